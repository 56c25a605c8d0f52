/*
 * Compound undo step that, once its child edits are undone or redone successfully, dispatches a
 * selection event of type 101 with mode All on the presentation model, so the model's listeners
 * are notified after each direction.
 */
package emo.pg.undo;

import emo.doors.undo.CompoundEdit;
import emo.i.view.ActionMode2;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.PresentationModel;

public final class ViewRefreshEdit extends CompoundEdit {
   private PresentationModel document;
   
   public ViewRefreshEdit(PresentationModel document) {
      this.document = document;
   }
   
   private void postEvent() {
	      // A new event is built on every call, so each undo and redo dispatches its own.
	      SelectionEvent event = new SelectionEvent(this.document, 101);
	      event.setMode(ActionMode2.All);
	      this.document.dispatchModelEvent(event);
   }
   
   @Override
   public void clear() {
	      super.clear();
	      this.document = null;
   }
   
   @Override
   public boolean redo() {
	      if (!super.redo()) {
	         return false;
	      } else {
	         this.postEvent();
	         return true;
	      }
   }

   @Override
   public boolean undo() {
	      if (!super.undo()) {
	         return false;
	      } else {
	         this.postEvent();
	         return true;
	      }
	   }
}
