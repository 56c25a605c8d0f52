/*
 * Undo record for deleting a graphic unit from a page, the counterpart of the insert edit. It
 * keeps the handler, the removed unit, its page index and the index it was removed from. Redo
 * calls clearFromPage with that page and index again. Undo calls addToPage with the same unit
 * object at the same page and index.
 */
package emo.ofd.funcs.undo;

import emo.doors.undo.Edit;
import emo.ofd.funcs.inkmark.PathMarkHandler;
import emo.ofd.oobject.GraphicUnit;
import emo.system.ErrorLog;
import emo.wp.model.edit.UndoEdit;

public class RemoveMarkEdit extends UndoEdit{

    private PathMarkHandler pathHandler;
    private GraphicUnit pathmark;
    private int pageIndex;
    private int removeIdx;
    
    private static final long serialVersionUID = -934245402738008323L;


    public static void dispose() {
       
        
    }

    public RemoveMarkEdit(PathMarkHandler pathHandler, GraphicUnit pathmark, int pageIndex, int removeIdx) {
        super();
        this.pathHandler = pathHandler;
        this.pathmark = pathmark;
        this.pageIndex = pageIndex;
        this.removeIdx = removeIdx;
    }


    @Override
    public boolean addEdit(Edit anEdit) {
        // Self-addition is logged and rejected with false; every other edit is passed to the
        // superclass.
        if (anEdit == this){
               ErrorLog.logException(new Exception("Edit cann't add itself"));
               return false;
        }
        return super.addEdit(anEdit);
     }
     

     

  
       @Override
        public void die() {
            pathHandler = null;
            pathmark = null;
      }

       /**
        * Redoes this edit.
        */
     @Override
        public boolean redo() {
           super.redo();
           pathHandler.clearFromPage(pageIndex, removeIdx);
          
           return true;
        }

    /**
     * Undoes this edit.
     */
       
       
        @Override
        public boolean undo() {
            super.undo();
            
            pathHandler.addToPage(pathmark, pageIndex, removeIdx);
            return true;
       }
    
}
