/*
 * Compound undo step that, after its child edits are undone or redone, lays out the text of one
 * target shape and/or an array of target shapes again and repaints them. relayout finds a view
 * controller from the slide model's edit controller or, failing that, from the application's
 * active mediator. It then hands the single target to layoutObject and the array to layoutObjects.
 * Groups are opened one level deep, and each child whose solid editor is a TextObject is laid out.
 * Chained text with attached content is collected so that each chain head is laid out once at the
 * end.
 */
package emo.pg.undo;

import emo.commonkit.ShapeUtils2;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import app.shape.edit.ShapeFlags;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor; // choice: the first commit's control ObjectHandler is the shape's SolidObjectEditor (the ShapeLayoutAction getSolidEditor pattern)
import emo.editor.control.ViewController; // choice: the first commit's control ObjectView is the view controller the selection and mediator hand back
import emo.editor.control.ViewController;
import emo.pg.model.SlideModel; // choice: the first commit's view ViewController (owner) is the slide model every caller passes (PresentationModel, SlideModel at PUtilities:1803)
import emo.layout.LayoutUpdater;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.TextObject;

import java.util.Vector;

public class LayoutEdit extends CompoundEdit {
   /**
    * When true, each TextObject starts view events before layout; setStartEvents can turn this
    * off.
    */
   protected boolean startEvents;
   protected SlideModel owner;
   protected EditableObject target;
   /**
    * Column read from the slide model at construction; WordCaretEdit replaces it with the model's
    * current index.
    */
   protected int savedCount;
   private EditableObject[] targets;

   public LayoutEdit(SlideModel doc, EditableObject object) {
      this.startEvents = true;
      this.owner = doc;
      this.target = object;
      // A null model is accepted; savedCount then stays 0, and relayout falls back to the target's
      // record to decide whether to look for a view.
      if (doc != null) {
         this.savedCount = doc.getColumn();
      }

   }

   public LayoutEdit(SlideModel doc, EditableObject[] objects) {
      this.startEvents = true;
      this.owner = doc;
      this.targets = objects;
      if (doc != null) {
         this.savedCount = doc.getColumn();
      }

   }

   /**
    * With startEvents set, dolayout runs only when the word's layout child view differs from this
    * TextObject's view; with it cleared, dolayout runs every time. Objects, or group children,
    * whose editor is not a TextObject are skipped entirely.
    */
   private void layoutObject(EditableObject obj, ViewController view) {
      SolidObjectEditor ho;
      if (obj.isGroup()) {
         EditableObject[] objs = obj.getChildren();
         if (objs != null) {
            for(int i = 0; i < objs.length; ++i) {
               ho = objs[i].getSolidEditor();
               if (ho instanceof TextObject) {
                  TextObject to = (TextObject)ho;
                  if (this.startEvents) {
                     STWord ww = to.getEWord();
                     ww.startViewEvent();
                     if (ww.getUI().getLayout().getChildView() != to.getView()) {
                        to.dolayout();
                     }
                  } else {
                     to.dolayout();
                  }

                  // The layout updater call with mode 2 follows every text layout, and link
                  // objects are also removed when the view's app type is 2.
                  LayoutUpdater.layoutEditObject(objs[i], view, 2);
                  if (view.getAppType() == 2) {
                     PasteLinkUtil.removeLinkObject(objs[i]);
                  }
               }
            }
         }
      } else {
         ho = obj.getSolidEditor();
         if (ho instanceof TextObject) {
            TextObject textObject = (TextObject)ho;
            if (this.startEvents) {
               STWord ww = textObject.getEWord();
               ww.startViewEvent();
               if (ww.getUI().getLayout().getChildView() != textObject.getView()) {
                  textObject.dolayout();
               }
            } else {
               textObject.dolayout();
            }

            LayoutUpdater.layoutEditObject(obj, view, 2);
            if (view.getAppType() == 2) {
               PasteLinkUtil.removeLinkObject(obj);
            }
         }
      }

   }

   private void layoutObjects(EditableObject[] objs, ViewController view) {
      // Created only when a chained object is met, so the final head pass is skipped otherwise.
      Vector linkTableObjs = null;

      for(int i = 0; i < objs.length; ++i) {
         EditableObject obj = objs[i];
         if (obj != null) {
            if (obj.isGroup()) {
               EditableObject[] subs = obj.getChildren();
               if (subs != null) {
                  for(int j = 0; j < subs.length; ++j) {
                     SolidObjectEditor ho = subs[j].getSolidEditor();
                     if (ho instanceof TextObject) {
                        TextObject textObject = (TextObject)ho;
                        if (this.startEvents) {
                           textObject.getEWord().startViewEvent();
                        }

                        textObject.dolayout();
                        LayoutUpdater.layoutEditObject(subs[j], view, 2);
                        if (view.getAppType() == 2) {
                           PasteLinkUtil.removeLinkObject(subs[j]);
                        }
                     }
                  }
               }
            } else {
               SolidObjectEditor ho = obj.getSolidEditor();
               if (ho instanceof TextObject) {
                  TextObject textObject;
                  EditableObject lt;
                  // Chained objects get dolayout(false) and skip the layout updater and link
                  // removal; their chain head is queued once, e.g. three shapes sharing one head
                  // add a single entry, so that head is laid out once after the loop.
                  if (view.getAppType() == 1 && ShapeUtils2.hasAttachedContent(obj)) {
                     if (linkTableObjs == null) {
                        linkTableObjs = new Vector();
                     }

                     textObject = (TextObject)ho;
                     textObject.dolayout(false);
                     lt = TableHelper.getFirstInChain(obj);
                     if (!linkTableObjs.contains(lt)) {
                        linkTableObjs.add(lt);
                     }
                  } else {
                     textObject = (TextObject)ho;
                     // Unlike the group path, starting view events here also needs a non-null
                     // owner.
                     if (this.startEvents && this.owner != null) {
                        textObject.getEWord().startViewEvent();
                     }

                     textObject.dolayout();
                     LayoutUpdater.layoutEditObject(obj, view, 2);
                     if (view.getAppType() == 2) {
                        PasteLinkUtil.removeLinkObject(obj);
                     }
                  }
               }
            }
         }
      }

      // Queued heads whose editor is not a TextObject are left untouched.
      if (linkTableObjs != null) {
         for(int x = 0; x < linkTableObjs.size(); ++x) {
            if (((EditableObject)linkTableObjs.get(x)).getSolidEditor() instanceof TextObject) {
               TextObject chainHead = (TextObject)((EditableObject)linkTableObjs.get(x)).getSolidEditor();
               chainHead.dolayout();
            }
         }
      }

   }

   /**
    * rec only gates the mediator fallback; targets[0] assumes a non-empty array. With no owner
    * controller and neither target nor targets set, as after clear, view stays null and nothing is
    * laid out or repainted.
    */
   protected void relayout() {
      DoorsRecord rec = null;
      ViewController view;
      if (this.owner != null && this.owner.getEditController() != null) { // choice: the model's current selection controller is its EditorController (getEditController, the presentation's controller)
         view = this.owner.getEditController().getView();
         rec = this.owner.getModel();
      } else {
         view = null;
      }

      if (rec == null && this.target != null) {
         rec = this.target.getRecord();
      } else if (rec == null && this.targets != null) {
         rec = this.targets[0].getRecord();
      }

      if (view == null && rec != null && MainApp.getInstance().getActiveMediator() != null) {
         view = MainApp.getInstance().getActiveMediator().getView();
      }

      if (view != null) {
         if (this.target != null) {
            // The single target is marked dirty and repainted before its layout, whereas the array
            // is laid out first and repainted afterwards.
            ShapeFlags.markDirty(new EditableObject[]{this.target});
            view.repaint(new EditableObject[]{this.target}, false);
            this.layoutObject(this.target, view);
         }

         if (this.targets != null) {
            this.layoutObjects(this.targets, view);
            view.repaint(this.targets, false);
         }

      }
   }

   public void setStartEvents(boolean set) {
      this.startEvents = set;
   }

   /**
    * The first call adopts the passed array itself; later calls build a new array with the old
    * entries first, e.g. 2 existing plus 3 new gives 5. A null argument is ignored.
    */
   public void addTargets(EditableObject[] objs) {
      if (this.targets == null) {
         this.targets = objs;
      } else if (objs != null) {
         EditableObject[] temp = new EditableObject[this.targets.length + objs.length];
         System.arraycopy(this.targets, 0, temp, 0, this.targets.length);
         System.arraycopy(objs, 0, temp, this.targets.length, objs.length);
         this.targets = temp;
      }

   }

   @Override
   public void clear() {
      this.target = null;
      this.targets = null;
      this.owner = null;
   }

   @Override
   public boolean redo() {
      if (!super.redo()) {
         return false;
      } else {
         this.relayout();
         return true;
      }
   }

   @Override
   public boolean undo() {
      if (!super.undo()) {
         return false;
      } else {
         if (this.owner != null) {
            this.owner.getColumn();
         }

         this.relayout();
         return true;
      }
   }
}
