/*
 * Undo manager for this module, built on UndoEditManager. It adds a way to throw away the active
 * compound edit and routes clearUndo to the inherited discardAllEditsInCertainSheet(String, int).
 * It also gates the three notification overrides on checkActiveEdit(). When that check fails,
 * insertFlag is reset to 0 and the superclass never receives the notification.
 */
package emo.ofd.funcs.undo;

import emo.doors.undo.CompoundEdit;
import emo.doc.model.Document2;
import emo.simpletext.model.UndoEditManager;

public class OUndoManager extends UndoEditManager
{
    

    public OUndoManager(int documentType, int restrictCount)
    {
    	super(restrictCount);
    }

     
      
     public void clearActiveCompoundEdit()
      {
          // The list of child edits is emptied before the reference is dropped, so any other
          // holder of that compound edit sees it with no edits.
          if (activeEdit == null) {
              return;
          }
          else {
              if (activeEdit.getEdits() != null)
              {
                  activeEdit.getEdits().clear();
              }
              
              activeEdit = null;
          }
      }

      @Override
      public void clearUndo(Document2 document, String sheetName, int operation) {
          discardAllEditsInCertainSheet(sheetName, operation);   
      }
      
      @Override
      public synchronized void discardAllEdits()
      {
      	super.discardAllEdits();
              
          
      }


      @Override
      public void discardAllEditsInCertainBook(String arg0)
      {

        
      }
      
      public void discardAllEditsInCertainSheet(Document2 sheet) {
          // This acts only when no edits are recorded; while any edit exists, the active compound
          // edit is left as it is.
          if (getEdits().size() == 0) {
              clearActiveCompoundEdit();
          }
      }
      
      @Override
      public void fireUndoActionName(String name) {
          if(!checkActiveEdit()) {
              insertFlag = 0;
              return;
          }
          super.fireUndoActionName(name);
      }

      @Override
      public void fireUndoActionName(String name , String operationName , long rowColSize , boolean isRow)
      {
          if(!checkActiveEdit()) {
              insertFlag = 0;
              return;
          }
          super.fireUndoActionName(name, operationName, rowColSize, isRow);
      }

      @Override
      public void fireUndoEdit(CompoundEdit compoundEdit,String editName) {
          if(!checkActiveEdit()) {
              insertFlag = 0;
              return;
          }
          super.fireUndoEdit(compoundEdit,editName);
          
      }

      

}
