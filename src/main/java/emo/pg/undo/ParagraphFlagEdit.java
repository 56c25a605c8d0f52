/*
 * Undo step that sets one shape-group property, chosen by the integer kind, on an array of
 * ShapeGroup2 objects and can restore the earlier values. The int constructor saves each group's
 * current value for kinds -243, -239, -236 and -242 and stores one new value for all groups. The
 * boolean constructor saves each group's flag for kinds -235, -234 and -241 and keeps one new
 * flag. redo writes the new values and undo writes the saved ones; both then post a selection
 * event on the model of the first group.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.i.view.ActionMode2;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;

public final class ParagraphFlagEdit extends PasteResult {
   /**
    * Groups changed by this step; position i lines up with intValues, savedIntValues and
    * savedFlags.
    */
   ShapeGroup2[] edits;
   PresentationModel document;
   int kind;
   int[] intValues;
   int[] savedIntValues;
   boolean flag;
   boolean[] savedFlags;

   public ParagraphFlagEdit(ShapeGroup2[] edits, int kind, int value) {
      this.edits = edits;
      // The model comes from the first group, so an empty array makes construction throw.
      this.document = edits[0].getModel2();
      this.kind = kind;
      // Every slot receives the same new value, while savedIntValues keeps each group's own prior
      // value.
      this.intValues = new int[edits.length];
      this.savedIntValues = new int[edits.length];

      for(int i = 0; i < edits.length; ++i) {
         if (kind == -243) {
            this.savedIntValues[i] = edits[i].getFillMode();
            this.intValues[i] = value;
         } else if (kind == -239) {
            this.savedIntValues[i] = edits[i].getRotationStep();
            this.intValues[i] = value;
         } else if (kind == -236) {
            this.savedIntValues[i] = edits[i].getShadowOffset();
            this.intValues[i] = value;
         } else if (kind == -242) {
            this.savedIntValues[i] = edits[i].getLineMode();
            this.intValues[i] = value;
         }
      }

   }

   public ParagraphFlagEdit(ShapeGroup2[] edits, int kind, boolean flag) {
      this.edits = edits;
      this.document = edits[0].getModel2();
      this.kind = kind;
      this.flag = flag;
      // redo applies this one flag to every group, while undo restores each group's own saved flag
      // from this array.
      this.savedFlags = new boolean[edits.length];

      for(int i = 0; i < edits.length; ++i) {
         if (kind == -235) {
            this.savedFlags[i] = edits[i].isHidden();
         } else if (kind == -234) {
            this.savedFlags[i] = edits[i].isVisibleFlag();
         } else if (kind == -241) {
            this.savedFlags[i] = edits[i].isShadowed();
         }
      }

   }

   /**
    * Event 113 with mode All is dispatched once per redo or undo, after all groups are set, not
    * once per group.
    */
   private void postEvent() {
      SelectionEvent event = new SelectionEvent(this.document, 113);
      event.setMode(ActionMode2.All);
      this.document.dispatchModelEvent(event);
   }

   @Override
   public void clear() {
      super.clear();
   }

   @Override
   public boolean redo() {
      if (!super.redo()) {
         return false;
      } else {
         // The same setter runs for every group, e.g. kind -239 with value 5 calls
         // setRotationStep(5) on each one.
         for(int i = 0; i < this.edits.length; ++i) {
            if (this.kind == -243) {
               this.edits[i].setFillMode(this.intValues[i]);
            } else if (this.kind == -239) {
               this.edits[i].setRotationStep(this.intValues[i]);
            } else if (this.kind == -236) {
               this.edits[i].setShadowOffset(this.intValues[i]);
            } else if (this.kind == -235) {
               this.edits[i].setHidden(this.flag);
            } else if (this.kind == -234) {
               this.edits[i].setVisibleFlag(this.flag);
            } else if (this.kind == -241) {
               this.edits[i].setShadowed(this.flag);
            } else if (this.kind == -242) {
               this.edits[i].setLineMode(this.intValues[i]);
            }
         }

         this.postEvent();
         return true;
      }
   }

   @Override
   public boolean undo() {
      if (!super.undo()) {
         return false;
      } else {
         // Each group gets its own saved value back, so groups that started with different values
         // return to different states.
         for(int i = 0; i < this.edits.length; ++i) {
            if (this.kind == -243) {
               this.edits[i].setFillMode(this.savedIntValues[i]);
            } else if (this.kind == -239) {
               this.edits[i].setRotationStep(this.savedIntValues[i]);
            } else if (this.kind == -236) {
               this.edits[i].setShadowOffset(this.savedIntValues[i]);
            } else if (this.kind == -235) {
               this.edits[i].setHidden(this.savedFlags[i]);
            } else if (this.kind == -234) {
               this.edits[i].setVisibleFlag(this.savedFlags[i]);
            } else if (this.kind == -241) {
               this.edits[i].setShadowed(this.savedFlags[i]);
            } else if (this.kind == -242) {
               this.edits[i].setLineMode(this.savedIntValues[i]);
            }
         }

         this.postEvent();
         return true;
      }
   }
}
