/*
 * Undo step that calls updateHolder on the presentation controller for the stored objects and
 * index: on undo when forUndo is true, on redo when it is false. In either direction the base step
 * must succeed first, and SlideHelper.hasAnimatedShapes must accept the objects; otherwise only
 * the base result is returned.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.pg.model.SlideHelper;
import emo.presentation.view.PresentationController;

public final class HolderUpdateEdit extends PasteResult {
   private PresentationController view;
   private EditableObject[] objs;
   private int index;
   /**
    * Picks the single direction in which the holder update runs.
    */
   private boolean forUndo;
   
   public HolderUpdateEdit(PresentationController view, EditableObject[] objs, int index, boolean forUndo) {
      this.view = view;
      this.objs = objs;
      this.index = index;
      this.forUndo = forUndo;
   }
   
   @Override
   public boolean redo() {
	      if (!super.redo()) {
	         return false;
	      } else {
	         if(!forUndo) {
	 			if(SlideHelper.hasAnimatedShapes(objs)) {
	 				this.view.updateHolder(objs, index);
	 			}
	 		}
	         return true;
	      }
	   }

	   @Override
	   public boolean undo() {
	      if (!super.undo()) {
	         return false;
	      } else {
	         if(forUndo) {
	 			if(SlideHelper.hasAnimatedShapes(objs)) {
	 				this.view.updateHolder(objs, index);
	 			}
	 		}
	         return true;
	      }
	   }
}
