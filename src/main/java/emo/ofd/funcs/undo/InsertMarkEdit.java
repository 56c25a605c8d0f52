/*
 * Undo record for adding a path mark to a page. It keeps the handler, the mark, the page index and
 * the index the mark was inserted at, and replays the change through the handler. Undo calls
 * clearFromPage with the page and the stored insert index. Redo calls addToPage with the same mark
 * object and -1 as the last argument.
 */
package emo.ofd.funcs.undo;

import emo.doors.undo.Edit;
import emo.ofd.funcs.inkmark.PathMarkHandler;
import emo.ofd.oobject.OPathMark;
import emo.system.ErrorLog;
import emo.wp.model.edit.UndoEdit;

public class InsertMarkEdit extends UndoEdit{

    private PathMarkHandler pathHandler;
    private  OPathMark pathmark;
    private int pageIndex;
    private int insertIdx;
    
    private static final long serialVersionUID = -934245402738008323L;


    public static void dispose() {
       
        
    }

    public InsertMarkEdit(PathMarkHandler pathHandler, OPathMark pathmark, int pageIndex, int insertIdx) {
        super();
        this.pathHandler = pathHandler;
        this.pathmark = pathmark;
        this.pageIndex = pageIndex;
        this.insertIdx = insertIdx;
    }


    @Override
    public boolean addEdit(Edit anEdit) {
        // Adding this edit to itself is logged and refused with false; any other edit goes to the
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
           pathHandler.addToPage(pathmark, pageIndex, -1);
      
          
          
           return true;
        }

    /**
     * Undoes this edit.
     */
       
       
        @Override
        public boolean undo() {
            super.undo();
            
            pathHandler.clearFromPage(pageIndex, insertIdx);
            return true;
       }
    
}
