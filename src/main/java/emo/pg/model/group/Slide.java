/*
 * Represents one slide as a shape group: it holds the slide's placeholder objects, keeps a
 * reference to its master page, and answers header, footer and display queries. Those queries read
 * the slide's own attribute table `others` and fall back to the presentation model when a key is
 * not set. changeLayout is the main path: it records the current placeholders and matches each
 * slot of the new LayoutInfo to one of them with takeMatchingObject or takeBestObject. Slots with
 * no match get new shapes, and leftover placeholders are removed or detached, with every step
 * added to one CompoundEdit. removeEditedObjects then drops the animation entries of the removed
 * objects. updateFromLayout and refreshFromLayout re-point the master and push its attribute ids
 * onto the placeholders.
 */
package emo.pg.model.group;

import emo.commonkit.ChartAttributes;
import app.doors.CellRangeUtils;
import app.doors.Host;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.pg.model.group.MasterPage;
import emo.i.view.event.ShapeEvent;
import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.layout.TextUtils2;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.EffectUndo;
import emo.pg.undo.StringInsertEdit;
import emo.pg.undo.StyleUndo;
import emo.pg.undo.UndoObjectEdit;
import emo.pg.undo.UndoRemoveEdit;
import app.shape.edit.ObjectEditor;
import emo.graphics.shape.animation.AnimationObject;
import emo.simpletext.model.ComposeElement;
import emo.style2.ColorScheme;
import emo.style2.LayoutInfo;
import emo.system.link.paste.LinkOptions;
import app.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public final class Slide extends ShapeGroup2 {
   /**
    * The master page; only setLayout assigns it, and only with a non-null value. clone clears it
    * in the copy, and isAutoFitWidth, getModel and getMaster all return it.
    */
   private transient MasterPage layout;
   private transient int pendingIndex = -1;
   /**
    * Released together by getFontIndex, which clears indexCache and bodyCache without null checks
    * whenever viewCache is non-null, so the three must be set and cleared as a group.
    */
   private transient ArrayList<AnimationObject> viewCache;
   private transient ArrayList<Float> floatCache;
   private transient ArrayList<Integer> indexCache;
   private transient ArrayList<com.android.a.a.g> bodyCache;
   transient boolean visible = true;
   private transient boolean masterApplied = false;
   /**
    * Set true by attachToModel; nothing in this class sets it back to false.
    */
   public transient boolean attached = false;
   public transient boolean selectable = true;
   /**
    * isLocked and setLocked work on bit 0x8000 of attribute 16069, not on this field.
    */
   public transient boolean locked = false;
   /** Cleared by the readers while the slide's part is read, set again once the slide is built. */
   public transient boolean loaded = true; // choice: a slide made other than by a reader counts as loaded
   /** Set by the readers when the file holds a notes part for the slide. */
   private transient boolean hasNotes;
   /** Set by the XML readers when the slide has no notes element (an empty notes body sets setHidden2, the notes-prompt flag). */
   private transient boolean emptyNotes;

   @Override
   public ColorScheme[] getBorderStyles() {
      // Needs a master: with assertions off, a null master fails on the next line instead.
      assert this.isAutoFitWidth() != null;

      return this.isAutoFitWidth().getBorderStyles();
   }

   /**
    * Chooses a body-or-title candidate that has text content for a grouped slot. A candidate whose
    * group equals `group` wins at once. Otherwise, for a group above 1, the last content-bearing
    * candidate of the right family is taken. For group 0 or 1 without an exact group match,
    * nothing is returned. The chosen object is removed from the list, so no placeholder fills two
    * slots. Example: wanted group 2, candidates A (group 1) and B (group 3), both with text: no
    * exact match, so B, the last one seen, is returned.
    */
   private EditableObject takeBestObject(List<EditableObject> candidates, int wantedType, int group) {
      EditableObject fallback = null;
      EditableObject result = null;
      int size = candidates.size();

      for (int i = 0; i < size; i++) {
         EditableObject candidate = candidates.get(i);
         // Only candidates of the same type family whose data object has content count; the cast
         // assumes the data object is a TextObject.
         if (this.clearElementAt(candidate.getPlaceholderType(), wantedType) && ((TextObject) candidate.getDataObject()).hasContent()) {
            if (candidate.getPlaceholderGroup() == group) {
               result = fallback = candidate;
               break;
            }

            fallback = candidate;
         }
      }

      if (group > 1 && result == null) {
         result = fallback;
      }

      if (result != null) {
         candidates.remove(result);
      }

      return result;
   }

   /**
    * Returns and removes the first candidate whose type fits wantedType. For a non-title, non-body
    * wanted type, clearElementAt reduces to exact equality, so the else branch only reuses
    * placeholders of exactly that type.
    */
   private EditableObject takeMatchingObject(List<EditableObject> candidates, int wantedType) {
      int size = candidates.size();

      for (int i = 0; i < size; i++) {
         EditableObject candidate = candidates.get(i);
         int type = candidate.getPlaceholderType();
         if (ColorHelper.isBodyType(wantedType) || ColorHelper.isTitleType(wantedType)) {
            // text placeholders are only reused when they hold content
            if (this.clearElementAt(type, wantedType)) {
               Object data = candidate.getDataObject();
               if (!((TextObject) data).hasContent()) {
                  continue;
               }

               // Removing at i is safe inside the loop only because the method returns straight
               // after.
               candidates.remove(i);
               return candidate;
            }
         } else if (this.clearElementAt(type, wantedType)) {
            candidates.remove(i);
            return candidate;
         }
      }

      return null;
   }

   /**
    * A placeholder type fits a wanted type when they are equal or when both are title types or
    * both are body types.
    */
   private boolean clearElementAt(int type, int wantedType) {
      return type == wantedType
              || ColorHelper.isTitleType(wantedType) && ColorHelper.isTitleType(type)
              || ColorHelper.isBodyType(wantedType) && ColorHelper.isBodyType(type);
   }

   /**
    * Goes through the full-reapply path: partial is false and ids is null, so applyMaster gets
    * only the slide.
    */
   public void setLayoutAndApply(MasterPage newLayout, boolean useLinked) {
      this.refreshFromLayout(newLayout, useLinked, false, null);
   }

   /**
    * Fills a fresh slide with the placeholders of the layout built for layoutIndex, and makes that
    * layout the slide's fill style. Each created shape gets its slot number as both placeholder
    * index and group, the master format, and an immediate save. Shapes of object type 7 are also
    * laid out in the current view.
    */
   public void indexOfLayout(int slideIndex, int layoutIndex, boolean flag) {
      LayoutInfo info = SlideHelper.buildSlideLayout(layoutIndex);
      this.setFillStyle(info);
      int objCount;
      // Placeholders are created only in edit view or for a new file; otherwise the slide is left
      // empty.
      if (!MainApp.getInstance().isEditView() && !MainApp.getInstance().isNewFile()) {
         objCount = 0;
      } else {
         objCount = info.getPlaceholderCount();
      }

      // slideAdded is fired only when no placeholders are created, which includes a layout with
      // zero slots.
      if (objCount == 0) {
         PModelUtil.slideAdded(this.model, this, this.model.indexOfGroup(this));
      }

      for (int i = 0; i < objCount; i++) {
         EditableObject obj = SlideHelper.createShape(this, info.getSlot(i), flag);
         obj.setPlaceholderIndex(i);
         obj.setPlaceholderGroup(i);
         if (info.usesBodyIndex()) {
            PModelUtil.setBodyIndex(obj, i);
         }

         SlideHelper.applyLayoutFormat(this.model, this, obj);
         addChildToEnd(obj);
         if (obj.getObjectType() == 7) {
        	 LayoutUpdater.layoutEditObject(obj, this.getModel2().getSpanX().getView(), 0);
         }

         PUtilities.instantSaveObject(this.context, obj);
      }
   }

   public MasterPage isAutoFitWidth() {
      return this.layout;
   }

   /**
    * The key of the master the slide was laid out from, as setLayout keeps it: the master's shared
    * attribute index under key -32765 of the slide's own attributes (invalid when none is kept).
    */
   public int getMasterKey() {
      // Without an attribute table the result is Integer.MAX_VALUE.
      return this.document4 == null ? Integer.MAX_VALUE : this.document4.getShortValue(this.attrType, this.getSharedAttrIndex(), -32765);
   }

   public void setLayout(MasterPage newLayout) {
      if (newLayout != null) {
         this.layout = newLayout;
         // setInt returns the shared attribute index the slide must use afterwards, so it replaces
         // the current one.
         this.setSharedAttrIndex(this.document4.setInt(this.attrType, this.getSharedAttrIndex(), -32765, newLayout.getSharedAttrIndex()));
         // Copies the master's transition index into the slide's attribute 16072.
         this.isValidIndex(newLayout.getTransitionIndex());
      }
   }

   /**
    * Re-points the slide at newLayout, or at its linked master when useLinked is set, the slide
    * has a solid fill and the master has a linked one. Children with placeholder index -1 are
    * skipped. Title placeholders take the master's text ids, other placeholders take its shape
    * ids, and with applyFormat, visible placeholders get the layout format again. Last,
    * applyMaster runs on the whole slide, or in the partial case with the given ids.
    */
   public void updateFromLayout(MasterPage newLayout, boolean useLinked, boolean partial, boolean applyFormat, long[] ids) {
      if (useLinked && this.hasSolidFill() && newLayout.isLinked() && newLayout.getLinked() != null) {
         newLayout = newLayout.getLinked();
      }

      this.setLayout(newLayout);
      // Read back from the field, so it is the old master if setLayout ignored a null newLayout.
      MasterPage current = this.isAutoFitWidth();

      for (int i = 0; i < this.getChildCount(); i++) {
         EditableObject obj = this.getSlideAt(i);
         if (obj.getPlaceholderIndex() != -1) {
            if (ColorHelper.isTitleType(obj.getPlaceholderType())) {
               obj.applyAttrs(current.getTextIds(), this.getModel2().getSpanX());
            } else if (obj.isPlaceholder()) {
               obj.applyAttrs(current.getShapeIds(), this.getModel2().getSpanX());
            }

            if (applyFormat && obj.isPlaceholder() && !obj.isHidden()) {
               SlideHelper.applyLayoutFormat(this.model, this, obj);
            }
         }
      }

      if (partial) {
         // In this branch partial is true, so the flag passed is always false.
         PModelUtil.applyMaster(this, !partial, ids);
      } else {
         PModelUtil.applyMaster(this);
      }

   }

   public void refreshFromLayout(MasterPage newLayout, boolean useLinked, boolean partial, long[] ids) {
      // Always reapplies the layout format to the visible placeholders.
      this.updateFromLayout(newLayout, useLinked, partial, true, ids);
   }

   public int isAutoFitHeight() {
      // 1 when the fill type is 0, otherwise 0.
      return this.getFillType() == 0 ? 1 : 0;
   }

   @Override
   public void attachToModel(PresentationModel document) {
      super.attachToModel(document);
      this.attached = true;
      // A slide without layout info gets the one built for index 1.
      if (this.getFillStyle() == null) {
         this.setFillStyle(SlideHelper.buildSlideLayout(1));
      }

   }

   @Override
   public int getDoorsObjectType() {
      return 3358720;
   }

   @Override
   public int getInternalType() {
      return 3358720;
   }

   /**
    * Counts children whose placeholder index is between 0 and 7 inclusive; detached objects (-1)
    * are not counted. Example: indexes 0, 1, -1 and 9 give 2.
    */
   public int getFontStyle() {
      int count = 0;

      for (int i = 0; i < this.getChildCount(); i++) {
         EditableObject obj = this.getSlideAt(i);
         int index = obj.getPlaceholderIndex();
         if (index >= 0 && index < 8) {
            count++;
         }
      }

      return count;
   }

   public void getFontIndex() {
      if (this.viewCache != null) {
         this.viewCache.clear();
         this.viewCache = null;
         this.indexCache.clear();
         this.indexCache = null;
         this.bodyCache.clear();
         this.bodyCache = null;
      }

      // floatCache is released independently of the other three caches.
      if (this.floatCache != null) {
         this.floatCache.clear();
         this.floatCache = null;
      }

   }

   /**
    * If attribute 16062 is not set on the slide, the model's value is used, or false without a
    * model. The same fallback pattern appears in getCharSpacing (16063), getTextSize (16067),
    * getCurrentIndex (16066), getMode (16061), getTool (32742), getSelectionStart (16065) and
    * getSelectionEnd (32743).
    */
   @Override
   public boolean isAutoFit() {
      return !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 16062)) ? (this.model != null ? this.model.isAutoDate() : false)
              : super.isAutoFit();
   }

   @Override
   public int getCharSpacing() {
      return !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 16063)) ? (this.model != null ? this.model.getStartIndex() : 0) : super.getCharSpacing();
   }

   @Override
   public int getTextSize() {
      return !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 16067)) ? (this.model != null ? this.model.getMaxIndex() : 0) : super.getTextSize();
   }

   /**
    * Switches this slide to the given layout, reusing, creating and removing
    * placeholders as needed, and returns the compound undo edit.
    */
   public Edit changeLayout(LayoutInfo wantedLayout) {
      // Returns null without touching anything when no layout is given or the slide has no master.
      if (wantedLayout == null || this.layout == null) {
         return null;
      }
      // The link-dirty flag stays set for the whole change and is cleared just before the closing
      // StyleUndo.
      LinkOptions.setLinkDirty(true);

      CompoundEdit compoundEdit = new CompoundEdit();
      LayoutInfo oldLayout = this.getFillStyle();
      int fillIndex = this.getFillIndex();
      this.setFillStyle(wantedLayout);
      // The fill index before and after the switch is captured, so undo can restore the old layout
      // info.
      StyleUndo styleUndo = new StyleUndo(this, fillIndex, this.getFillIndex(), true);
      compoundEdit.addEdit(styleUndo);
      boolean undoUpgraded = false;
      // undoUpgraded is true exactly when one of the old and new layout types is 0 and the other
      // is not. Example: old 0, new 5 gives true; old 3, new 5 gives false.
      if ((wantedLayout.getLayoutType() != 0 || oldLayout.getLayoutType() == 0) && (wantedLayout.getLayoutType() == 0 || oldLayout.getLayoutType() != 0)) {
         undoUpgraded = false;
      } else {
         undoUpgraded = true;
      }
      // Crossing that zero boundary may also swap the master for its linked one.
      this.switchLayout(oldLayout, wantedLayout);
      styleUndo.setRelayout(undoUpgraded);

      int idx;
      EditableObject obj;
      LinkedList<EditableObject> editableObjectArr = new LinkedList<EditableObject>();
      // Every placeholder records its bounds before it is reset and becomes a reuse candidate.
      // Unmodified title placeholders also lose their formatting, and type 14 ones get their body
      // index cleared, both recorded for undo.
      for (idx = 0; idx < this.getChildCount(); ++idx) {
         obj = this.getSlideAt(idx);
         if (obj.isPlaceholder()) {
            compoundEdit.addEdit(new ObjectEditor.BoundsEdit(this.model.getSpanX(), new EditableObject[] {obj}));
            if (!obj.isModified() && ColorHelper.isTitleType(obj.getPlaceholderType())) {
               compoundEdit.addEdit(PModelUtil.clearFormat(obj));
            }
            obj.resetPlaceholder();
            editableObjectArr.add(obj);
            if (obj.getPlaceholderType() == 14) {
               compoundEdit.addEdit(PModelUtil.setBodyIndex(obj, -1));
            }
         }
      }

      // Slot positions start at the position of the last existing child that fits the first slot
      // type with any match, or at the end of the child list if none fits. Example: slots [title,
      // body] and children [picture, title, body] give 1. The placeholders are still children
      // here, so they take part in this search.
      int insertPos = this.appendChild(wantedLayout);
      int childCount = wantedLayout.getPlaceholderCount();

    for (int i = 0; i < childCount; i++) {
      int wantedType = wantedLayout.getSlot(i);
      EditableObject target = null;
      // Slot 0, and every slot of a layout without body groups or two bodies, takes the first
      // fitting candidate; later slots of grouped layouts use the group-aware takeBestObject.
      if (!wantedLayout.hasBodyGroups() && !wantedLayout.hasTwoBodies() || i <= 0) {
         target = takeMatchingObject(editableObjectArr, wantedType);
      } else {
         target = takeBestObject(editableObjectArr, wantedType, i);
      }

      if (target != null) {
         int currentPos = indexOf(target);
         // Slot i sits at insertPos + i, so a reused placeholder is moved there to keep slot
         // order.
         int desiredPos = insertPos + i;
         if (currentPos != desiredPos) {
            moveChild(currentPos, desiredPos);
         }
         // Index, type and group changes are each recorded as an UndoObjectEdit with kinds 2, 0
         // and 3 respectively, holding the old and the new value.
         int oldZorder = target.getPlaceholderIndex();
         if (oldZorder != i) {
            compoundEdit.addEdit(new UndoObjectEdit(target, 2, target.getPlaceholderIndex(), i));
            target.setPlaceholderIndex(i);
         }

         int oldObjectType = target.getPlaceholderType();
         if (oldObjectType != wantedType) {
            compoundEdit.addEdit(new UndoObjectEdit(target, 0, oldObjectType, wantedType));
            target.setPlaceholderType(wantedType);
         }

         if (wantedLayout.hasBodyGroups() && i > 0) {
            int oldGroup = target.getPlaceholderGroup();
            UndoObjectEdit groupEdit = new UndoObjectEdit(target, 3, oldGroup, i);
            target.setPlaceholderGroup(i);
            compoundEdit.addEdit(groupEdit);
            compoundEdit.addEdit(PModelUtil.setBodyIndex(target, i));
         }

         Edit applyEdit = SlideHelper.applyLayoutFormat(this.model, this, (EditableObject)target);
         if (applyEdit != null) {
            compoundEdit.addEdit(applyEdit);
         }

         // Body placeholders of type 16 get default text type 1, and other body types get 2.
         if (ColorHelper.isBodyType(wantedType)) {
            ((TextObject)target.getDataObject()).setDefaultTextType((byte)(wantedType == 16 ? 1 : 2));
            // A second-group body coming from a layout that did not use body indexes is newly
            // added to the presentation text, and this is recorded.
            if (target.getPlaceholderGroup() == 2 && !oldLayout.usesBodyIndex()) {
               compoundEdit.addEdit(PModelUtil.presentTextAdded(target, this.model, this.model.indexOfGroup(this), 2, false));
            }
         }

         if (ColorHelper.isTitleType(wantedType) || ColorHelper.isBodyType(wantedType)) {
            // Styles are reworked when the switch crosses the zero layout type, or when the
            // placeholder's index before the change was below zero.
            if (undoUpgraded || oldZorder < 0) {
               PModelUtil.changeStyleForLayout(target, this);
            }
            if (undoUpgraded) {
               // The master's title or body style is applied only when its index is above 0 and
               // differs from the placeholder's current style.
               int wantedStyle = -1;
               if (ColorHelper.isTitleType(wantedType) && this.layout.getTitleStyle() != null) {
                  wantedStyle = this.layout.getTitleStyle().getIndex();
               }
               if (ColorHelper.isBodyType(wantedType) && this.layout.getBodyStyle() != null) {
                  wantedStyle = this.layout.getBodyStyle().getIndex();
               }
               if (wantedStyle > 0 && target.getStyleIndex() != wantedStyle) {
                  compoundEdit.addEdit(this.model.getSpanX().getUndoEditKit().applyStyle(new EditableObject[]{target}, wantedStyle));
               }
            }

            Object bodyObj = target.getDataObject();
            // Types for which hasFlag holds need text flow 1 and all others need 0. Each change is
            // recorded and followed by a paper-size update of the text document.
            if (SlideHelper.hasFlag(wantedType)) {
               if (ChartAttributes.getLayout(this.getDocument7(), target.getTextAttrKind(), target.getTextAttrIndex()) != 1) { // choice: the text flow (-362) of the text box row that UndoObjectEdit kind 1 undoes through setLayout, as WPShapeMediator sets it
                  compoundEdit.addEdit(new UndoObjectEdit(target, 1, 0, 1));
                  target.setTextAttrIndex(ChartAttributes.setLayout(this.getDocument7(), target.getTextAttrKind(), target.getTextAttrIndex(), 1));
                  PUtilities.setPaperSize(((TextObject)bodyObj).getEWord().getDocument(), target);
               }
            } else if (ChartAttributes.getLayout(this.getDocument7(), target.getTextAttrKind(), target.getTextAttrIndex()) != 0) {
               compoundEdit.addEdit(new UndoObjectEdit(target, 1, 1, 0));
               target.setTextAttrIndex(ChartAttributes.setLayout(this.getDocument7(), target.getTextAttrKind(), target.getTextAttrIndex(), 0));
               PUtilities.setPaperSize(((TextObject)bodyObj).getEWord().getDocument(), target);
            }
            target.refresh();
         }
      } else {
         // No candidate fits, so a new shape is made for the slot and inserted at its slot
         // position. Body types also get the slot number as group and body index, and the
         // insertion is recorded with a StringInsertEdit.
         EditableObject createdShape = SlideHelper.createShape(this, wantedType, false);
         createdShape.setPlaceholderIndex(i);
         if (ColorHelper.isBodyType(wantedType)) {
            createdShape.setPlaceholderGroup(i);
            PModelUtil.setBodyIndex(createdShape, i);
         }

         SlideHelper.applyLayoutFormat(this.model, this, createdShape);
         addChild(insertPos + i, createdShape);
         compoundEdit.addEdit(new StringInsertEdit(this, createdShape));
         if (createdShape.getObjectType() == 7) {
            LayoutUpdater.layoutEditObject(createdShape, this.getModel2().getSpanX().getView(), 0);
         }
      }
    }

      // placeholders left over: unmodified ones are removed, modified ones are kept but detached
      Hashtable<Integer, Integer> removedMap = null;
      for(EditableObject unused : editableObjectArr) {
		if(!unused.isModified()) {
			if(removedMap==null) {
			    removedMap = new Hashtable<Integer, Integer>();
			}
			// Maps the object id to its store index, so removeEditedObjects can find its
			// animations and, for effect type 3, reach the object again.
			removedMap.put(unused.getId(), unused.getStoreIndex());
			// Child id lists are taken before and after the removal so the undo edit can restore
			// the order.
			int[] oldIds = this.getChildIds();
			this.removeChild(unused);
			int[] newIds = this.getChildIds();
			compoundEdit.addEdit(new UndoRemoveEdit(this, new EditableObject[]{unused}, oldIds, newIds, 0));
			if(ColorHelper.isBodyType(unused.getPlaceholderType())) {
				compoundEdit.addEdit(PModelUtil.removeOutlineBody(this.model, unused));
			}
		} else {
			// A modified leftover stays on the slide, but with placeholder index -1 and hidden.
			// Its previous hidden state is recorded as 1 or 0 under kind 4.
			compoundEdit.addEdit(new UndoObjectEdit(unused, 2, unused.getPlaceholderIndex(), -1));
			unused.setPlaceholderIndex(-1);
			boolean wasFixed = unused.isHidden();
			compoundEdit.addEdit(new UndoObjectEdit(unused, 4, wasFixed?1:0, 1));
			unused.setHidden(true);
			// A second-group body also leaves the outline body, and its group becomes -1.
			if(unused.getPlaceholderGroup()==2) {
				compoundEdit.addEdit(PModelUtil.removeOutlineBody(this.model, unused));
				compoundEdit.addEdit(new UndoObjectEdit(unused, 3, 2, -1));
				unused.setPlaceholderGroup(-1);
			}
		}
	}

      // Animation cleanup runs only when at least one placeholder was actually removed.
      if (removedMap != null) {
         this.removeEditedObjects(removedMap, compoundEdit);
      }

      LinkOptions.setLinkDirty(false);
      // A second StyleUndo with the same fill indexes closes the compound edit; the first was
      // built with true and this one with false.
      styleUndo = new StyleUndo(this, fillIndex, this.getFillIndex(), false);
      styleUndo.setRelayout(undoUpgraded);
      compoundEdit.addEdit(styleUndo);
      compoundEdit.end();
      return compoundEdit;
   }

   /**
    * Removes the animation entries that refer to removed objects; the table maps
    * object ids to their store indexes.
    */
   private void removeEditedObjects(Hashtable removed, CompoundEdit edit) {
      // Deletes every animation entry that refers to a removed object, each deletion as its own
      // undo edit added to `edit`. The main sequence is cleaned first, then the editor's id table,
      // whose rows start with an object id. Path animations (effect type 3) also lose their path
      // sub object from the removed object, which is found in the host under kind 49 by its store
      // index.
      GroupEditor editor = this.getObjectCache();
      ShapeGroup sequence = editor.getMainSequence();
      Host host = this.getHost();
      if (sequence != null) {
         int count = sequence.shapeCount();
         int[] ids = sequence.getPositions();

         // Walks backwards so removeAt(i) never shifts an entry that has not been visited yet.
         for (int i = count - 1; i >= 0; i--) {
            if (removed.get(ids[i]) != null) {
               EffectUndo undo = new EffectUndo(editor, this.model, 2);
               // Positions and shape ids are captured before and after each removal for undo.
               undo.setCodes(sequence.getPositions(), sequence.getShapeIds());
               TextAnimation animation = sequence.getShape(i);
               if (animation.getEffectType() == 3) {
                  EditableObject owner = (EditableObject) host.getObject(49, (Integer) removed.get(ids[i]));
                  int index = animation.getPathObjectId();
                  undo.setRemovedObject(owner.getSubObject(index));
                  owner.removeSubObject(index);
               }

               sequence.removeAt(i);
               undo.setEndCodes(sequence.getPositions(), sequence.getShapeIds());
               edit.addEdit(undo);
            }
         }
      }

      int[][] sequences = editor.getIdTable();
      if (sequences != null) {
         boolean changed = false;

         // Backward traversal lets a row be cut out without disturbing the rows still to visit.
         for (int i = sequences.length - 1; i >= 0; i--) {
            // A row whose first entry is a removed object's id is dropped as a whole; if it is the
            // only row, the table becomes null.
            if (removed.get(sequences[i][0]) != null) {
               if (sequences.length == 1) {
                  sequences = null;
                  changed = true;
                  break;
               }

               // Copies rows before i, then rows after i shifted down by one. Example: 3 rows with
               // i = 1 copy row 0, then one row (row 2) into slot 1.
               int[][] remaining = new int[sequences.length - 1][];
               System.arraycopy(sequences, 0, remaining, 0, i);
               System.arraycopy(sequences, i + 1, remaining, i, remaining.length - i);
               sequences = remaining;
               changed = true;
            } else {
               int[] entries = sequences[i];

               // Entries from index 1 on are animations; entry j corresponds to editor shape j - 1
               // of row i.
               for (int j = entries.length - 1; j >= 1; j--) {
                  TextAnimation animation = editor.getShapeAt(i, j - 1);
                  if (removed.get(animation.getNodeId()) != null) {
                     EditableObject removedObject = null;
                     if (animation.getEffectType() == 3) {
                        int storeIndex = (Integer) removed.get(animation.getNodeId());
                        EditableObject owner = (EditableObject) host.getObject(49, storeIndex);
                        removedObject = (EditableObject) owner.getSubObject(animation.getPathObjectId());
                        owner.removeSubObject(animation.getPathObjectId());
                     }

                     // The editor performs the removal and returns its undo, which is assumed to
                     // be an EffectUndo when a path object must be attached.
                     Edit removeEdit = editor.replaceIdsWithUndo(entries[0], i, j);
                     if (removedObject != null) {
                        ((EffectUndo) removeEdit).setRemovedObject(removedObject);
                     }

                     edit.addEdit(removeEdit);
                     changed = true;
                  }
               }
            }
         }

         // The table is written back only when something was removed.
         if (changed) {
            editor.setIds(sequences);
         }

      }
   }

   /**
    * Returns where the new layout's slots start among the current children; changeLayout adds the
    * slot number to it.
    */
   private int appendChild(LayoutInfo wantedLayout) {
      int count = wantedLayout.getPlaceholderCount();
      int position = this.getChildCount();
      int index = -1;

      for (int i = 0; i < count; ++i) {
         int objectType = wantedLayout.getSlot(i);

         for (int j = 0; j < position; ++j) {
            EditableObject obj = this.getSlideAt(j);
            if (this.clearElementAt(obj.getPlaceholderType(), objectType)) {
               // Keeps the last fitting child for this slot type, not the first.
               index = this.indexOf(obj);
            }
         }

         if (index >= 0) {
            break;
         }
      }

      if (index < 0) {
         index = position;
      }

      return index;
   }

   /**
    * Switches the slide to the current master's linked master in two cases: moving from a non-zero
    * to a zero layout type when a linked master exists, or from a zero to a non-zero type when the
    * master allows the switch. In every other case it returns false and leaves the master
    * unchanged.
    */
   private boolean switchLayout(LayoutInfo oldLayout, LayoutInfo newLayout) {
      MasterPage current;
      if (oldLayout.getLayoutType() != 0 && newLayout.getLayoutType() == 0) {
         current = this.isAutoFitWidth();
         if (current.getLinked() == null) {
            return false;
         }
      } else {
         if (oldLayout.getLayoutType() != 0 || newLayout.getLayoutType() == 0) {
            return false;
         }

         current = this.isAutoFitWidth();
         if (!current.canSwitchLayout()) {
            return false;
         }
      }

      this.assignLayout(current.getLinked());
      return true;
   }

   public boolean isLocked() {
      int ref = CellRangeUtils.lookupRef(this.others, 16069);
      if (!CellRangeUtils.isValid(ref)) {
         return false;
      } else {
         // Locked when bit 0x8000 of attribute 16069 is set; an unset attribute means not locked.
         return (ref & 0x8000) != 0;
      }
   }

   public void setLocked(boolean value) {
      int ref = CellRangeUtils.lookupRef(this.others, 16069);
      if (!CellRangeUtils.isValid(ref)) {
         // If the attribute is unset it is written as 0x8000 or 0 from value; otherwise only bit
         // 0x8000 of the stored value is flipped.
         ref = value ? 0x8000 : 0;
      } else {
         ref ^= 0x8000;
      }

      this.others = CellRangeUtils.setIntKeep(this.others, 16069, ref, false);
   }

   @Override
   public EditableObject getTitleObject() {
      // Title placeholders are looked up by type in the order 13, 15, 17.
      EditableObject title = this.findPlaceholder(13);
      if (title == null) {
         title = this.findPlaceholder(15);
      }

      if (title == null) {
         title = this.findPlaceholder(17);
      }

      return title;
   }

   @Override
   public EditableObject getBodyObject() {
      LayoutInfo info = this.getFillStyle();
      EditableObject body;
      // With a solid fill only a type 16 placeholder counts as the body.
      if (this.hasSolidFill()) {
         body = this.findPlaceholder(16);
         return body;
      } else {
         // Grouped layouts take the type 14 body of group 1, or that of group 2 when group 1 has
         // none.
         if (info.hasBodyGroups()) {
            body = this.findPlaceholder(14, 1);
            if (body == null) {
               body = this.findPlaceholder(14, 2);
            }
         } else if (info.getSlot(1) != 18 && info.getSlot(2) != 18) {
            body = this.findPlaceholder(14);
            if (body == null) {
               body = this.findPlaceholder(16);
            }

            if (body == null) {
               body = this.findPlaceholder(18);
            }
         } else {
            body = this.findPlaceholder(18);
            if (body == null) {
               body = this.findPlaceholder(14);
            }

            if (body != null) {
               return body;
            }

            body = this.findPlaceholder(16);
         }

         return body;
      }
   }

   @Override
   public EditableObject getSecondBody() {
      LayoutInfo info = this.getFillStyle();
      // Only layouts that use body indexes have a second body: the type 14 placeholder of group 2.
      if (info != null && info.usesBodyIndex()) {
         for (int i = 0; i < this.getChildCount(); i++) {
            EditableObject obj = this.getSlideAt(i);
            if (obj.getPlaceholderGroup() == 2 && obj.getPlaceholderType() == 14) {
                return obj;
            }
         }
      }

      return null;
   }

   @Override
   public MasterPage getModel() {
      return this.isAutoFitWidth();
   }

   /**
    * Creates a title placeholder with the master's text ids, type 15 when the fill type is 0 and
    * 13 otherwise. It is positioned as fractions of the slide size, given placeholder index 0,
    * appended, and announced with shape event 200.
    */
   public EditableObject createBodyObject(ComposeElement keyText) {
      int width = this.model.getSlideSize().a;
      int height = this.model.getSlideSize().b;
      int wizard = this.getFillType();
      int[] attrs = this.isAutoFitWidth().getTextIds();
      Host host = this.model.getModel();
      float o_size = (float)height;
      float st_ratio = (float)width;
      // The new text object gets no flow view and the host sheet's style table.
      TextObject txt = new TextObject(keyText, (emo.wp.layout.FlowRootView)null, host.getSheet().getStyles(), host, 10, (byte)0); // choice: the sheet's style table as the shared lib, as the other TextObject callers pass
      EditableObject eObj = this.model.getSpanX().getSolidObject(txt, attrs);
      txt.setSolidObject(eObj);
      float x_ratio;
      float y_ratio;
      // position and size are fractions of the slide size
      if (wizard == 0) {
         eObj.setPlaceholderType(15);
         x_ratio = 0.07519685F * st_ratio;
         y_ratio = 0.31076118F * o_size;
         st_ratio *= 0.8503937F;
         o_size *= 0.21417323F;
      } else {
         eObj.setPlaceholderType(13);
         x_ratio = 0.05F * st_ratio;
         y_ratio = 0.039895013F * o_size;
         st_ratio *= 0.9003937F;
         o_size *= 0.16692914F;
      }

      eObj.setFrame(x_ratio, y_ratio, st_ratio, o_size);
      PUtilities.setPaperSize(this.model.getDocument2(), eObj);
      eObj.setAngle(0.0F);
      eObj.setPlaceholderIndex(0);
      this.addChildToEnd(eObj);
      ShapeEvent event = new ShapeEvent(this, 200, eObj);
      this.model.fireShapeEvent(event);
      return eObj;
   }

   /**
    * Creates a body placeholder with the master's shape ids. It is type 16 with default text type
    * 1 when the fill type is 0, and type 14 with text type 2 otherwise. Its group is `ratio`, its
    * placeholder index 1, and it is appended and announced like createBodyObject's title.
    */
   public EditableObject addTextObject(ComposeElement keyText, int ratio) {
      int width = this.model.getSlideSize().a;
      int height = this.model.getSlideSize().b;
      int wizard = this.getFillType();
      int[] attrs = this.isAutoFitWidth().getShapeIds();
      Host host = this.model.getModel();
      float o_size = (float)height;
      float st_ratio = (float)width;
      TextObject txt = new TextObject(keyText, null, host.getSheet().getStyles(), host, 10, (byte)(wizard == 0 ? 1 : 2));
      EditableObject eObj = this.model.getSpanX().getSolidObject(txt, attrs);
      txt.setSolidObject(eObj);
      float x_ratio;
      float y_ratio;
      // position and size are fractions of the slide size
      if (wizard == 0) {
         eObj.setPlaceholderType(16);
         x_ratio = 0.15F * st_ratio;
         y_ratio = 0.56692916F * o_size;
         st_ratio *= 0.70039374F;
         o_size *= 0.25564304F;
      } else {
         eObj.setPlaceholderType(14);
         x_ratio = 0.05F * st_ratio;
         y_ratio = 0.2335958F * o_size;
         st_ratio *= 0.9003937F;
         o_size *= 0.6603675F;
      }

      eObj.setFrame(x_ratio, y_ratio, st_ratio, o_size);
      PUtilities.setPaperSize(this.model.getDocument2(), eObj);
      eObj.setAngle(0.0F);
      eObj.setPlaceholderGroup(ratio);
      eObj.setPlaceholderIndex(1);
      this.addChildToEnd(eObj);
      ShapeEvent event = new ShapeEvent(this, 200, eObj);
      this.model.fireShapeEvent(event);
      // The editor type is set only after the shape event has been fired.
      txt.setEditorType(10);
      return eObj;
   }

   /**
    * Only finds and returns the first object of type 7 in group 1 or 2, leaving the slide
    * unchanged; any other group gives null.
    */
   public EditableObject removeSlot(int group) {
      if (group != 1 && group != 2) {
         return null;
      } else {
         for (int i = 0; i < this.getChildCount(); i++) {
            EditableObject obj = this.getSlideAt(i);
            if (obj.getPlaceholderGroup() == group && obj.getObjectType() == 7) {
               return obj;
            }
         }

         return null;
      }
   }

   @Override
   public boolean getCurrentIndex() {
      return !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 16066)) ? (this.model != null ? this.model.isShowPageNumbers() : false) : super.getCurrentIndex();
   }

   @Override
   public boolean isDisplayed() {
      int ref = CellRangeUtils.lookupRef(this.others, 16102);
      // An unset attribute 16102 means displayed; a set value means displayed when it is non-zero.
      return !CellRangeUtils.isValid(ref) || ref != 0;
   }

   public void setDisplayed(boolean value) {
      this.others = CellRangeUtils.setIntKeep(this.others, 16102, value ? 1 : 0, false);
   }

   @Override
   public boolean isLayoutAttrUnset() {
      return !document4.hasAttr(268435473, this.getSharedAttrIndex(), 19);
   }

   public SlidePlaceholder getPlaceholder() {
      // Looks up the context object of kind 105 at the slide's open index; without a model or
      // context it returns null.
      return this.model != null && this.context != null ? (SlidePlaceholder)this.context.findObject(105, this.getOpenIndex()) : null;
   }

   @Override
   public boolean hasNoColorScheme() {
      int ref = CellRangeUtils.lookupRef(this.others, 32748);
      // True when the slide has no attribute 32748 of its own; assignLayout then clears the
      // slide's scheme so getColorScheme falls back to the master.
      return !CellRangeUtils.isValid(ref);
   }

   /**
    * True when some child has placeholder type 0, or when the slide is not displayed.
    */
   public boolean getSlideShowType() {
      boolean found = false;

      for (int i = 0; i < this.getChildCount(); i++) {
         EditableObject obj = this.getSlideAt(i);
         if (obj.getPlaceholderType() == 0) {
            found = true;
            break;
         }
      }

      return found || !this.isDisplayed();
   }

   public int getTransitionType() {
      return CellRangeUtils.lookupRef(this.others, 16072);
   }

   /**
    * Writes attribute 16072, the value getTransitionType reads; setLayout passes the master's
    * transition index here.
    */
   public void isValidIndex(int value) {
      this.others = CellRangeUtils.setIntKeep(this.others, 16072, value, false);
   }

   /**
    * True only when none of the keys 16061, 16062, 16063, 32742, 16065, 16066, 16067, 16099 and
    * 32744 is set on the slide, so every such value comes from the presentation.
    */
   public boolean getLastSlideIndex() {
      int ref = CellRangeUtils.lookupRef(this.others, 16061);
      if (CellRangeUtils.isValid(ref)) {
         return false;
      } else {
         ref = CellRangeUtils.lookupRef(this.others, 16062);
         if (CellRangeUtils.isValid(ref)) {
            return false;
         } else {
            ref = CellRangeUtils.lookupRef(this.others, 16063);
            if (CellRangeUtils.isValid(ref)) {
               return false;
            } else {
               ref = CellRangeUtils.lookupRef(this.others, 32742);
               if (CellRangeUtils.isValid(ref)) {
                  return false;
               } else {
                  ref = CellRangeUtils.lookupRef(this.others, 16065);
                  if (CellRangeUtils.isValid(ref)) {
                     return false;
                  } else {
                     ref = CellRangeUtils.lookupRef(this.others, 16066);
                     if (CellRangeUtils.isValid(ref)) {
                        return false;
                     } else {
                        ref = CellRangeUtils.lookupRef(this.others, 16067);
                        if (CellRangeUtils.isValid(ref)) {
                           return false;
                        } else {
                           ref = CellRangeUtils.lookupRef(this.others, 16099);
                           return CellRangeUtils.isValid(ref) ? false : !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 32744));
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public boolean getMode() {
      return !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 16061)) ? (this.model != null ? this.model.isShowDate() : false) : super.getMode();
   }

   @Override
   public String getTool() {
      return !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 32742)) ? (this.model != null ? this.model.getDisplayName(this.isAutoFit()) : "") : super.getTool();
   }

   @Override
   public boolean getSelectionStart() {
      return !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 16065)) ? (this.model != null ? this.model.isShowFooter() : false) : super.getSelectionStart();
   }

   @Override
   public String getSelectionEnd() {
      return !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 32743)) ? this.model.getFooterText() : super.getSelectionEnd();
   }

   @Override
   public String getName() {
      return this.getTitleText(false);
   }

   /**
    * A title stored on the slide (attribute 32741, read from the context as kind 24) always wins.
    * Otherwise numbered mode gives "slide" plus the slide's position added to the first index, for
    * example position 0 and first index 1 give "slide1". In the other mode the title placeholder's
    * first line is used, or a fixed prefix plus the same number when that is empty.
    */
   public String getTitleText(boolean numbered) {
      int titleRef = CellRangeUtils.lookupRef(this.others, 32741);
      String title;
      if (!CellRangeUtils.isValid(titleRef)) {
         if (!numbered) {
            if (this.getModel2() != null) {
               EditableObject titleObject = this.getTitleObject();
               title = null;
               if (titleObject != null) {
                  TextObject text = (TextObject) titleObject.getDataObject();
                  title = TextUtils2.getEditorText(this.context, text);
                  // only the first line is used
                  int lineEnd = title.indexOf('\r');
                  if (lineEnd == -1) {
                     lineEnd = title.indexOf('\n');
                     if (lineEnd != -1) {
                        title = title.substring(0, lineEnd);
                     }
                  } else {
                     title = title.substring(0, lineEnd);
                  }
               }

               if (title == null || title.length() < 1) {
                  title = "幻灯片 " + (this.model.indexOfGroup(this) + this.getModel2().getFirstIndex());
               }
            } else {
               title = "此幻灯片没有插入Model";
            }

            return title;
         }

         title = "slide" + (this.model.indexOfGroup(this) + this.getModel2().getFirstIndex());
      } else {
         title = (String) this.context.getObject(24, titleRef);
      }

      return title;
   }

   @Override
   public ColorScheme getColorScheme() {
      ColorScheme scheme = super.getColorScheme();
      // Falls back to the master's scheme when the slide has none and a master is set.
      return scheme == null && this.isAutoFitWidth() != null ? this.isAutoFitWidth().getColorScheme() : scheme;
   }

   @Override
   public String toString() {
      // Reports a 1-based slide number.
      return "TestInfo: Slide " + (this.getModel2().getSlideIndex(this) + 1) + ",layoutType = " + this.getFillStyle().getLayoutType();
   }

   public void setMasterApplied(boolean value) {
      this.masterApplied = value;
   }

   public void assignLayout(MasterPage newLayout) {
      this.setLayout(newLayout);
      if (this.hasNoColorScheme()) {
         this.setColorScheme((ColorScheme) null);
      }

   }

   public void assignLayoutKeepingState(MasterPage newLayout) {
      // Unlike assignLayout, this also reapplies the master to the placeholders, using the linked
      // master where updateFromLayout allows it.
      this.setLayoutAndApply(newLayout, true);
   }

   @Override
   public void clear(app.doors.DoorsRecord host, int type, int index) {
      super.clear(host, type, index);
      this.dispose();
      // The slide's placeholder object (kind 105 at its open index) is cleared and disposed along
      // with the slide.
      SlidePlaceholder placeholder = (SlidePlaceholder) this.context.findObject(105, this.getOpenIndex());
      if (placeholder != null) {
         placeholder.clear(host, 105, this.context.getIndex());
         placeholder.dispose();
      }

   }

   @Override
   public Object clone() {
      Slide copy = (Slide) super.clone();
      // The copy gets no master; one must be given to it through setLayout or one of its callers.
      copy.layout = null;
      return copy;
   }



   public MasterPage getMaster() {
      return this.isAutoFitWidth();
   }

   /** Redraws the slide in the view of its presentation. */
   public void refreshView() {
      PresentationModel presentation = getPresentation();
      // Does nothing when the slide has no presentation.
      if (presentation != null) {
         presentation.refreshRenderer();
      }
   }

   public void setMaster(MasterPage master) {
      // Only stores the master; the two-argument overload also reapplies it.
      this.setLayout(master);
   }

   public void setMaster(MasterPage master, boolean useLinked) {
      this.setLayoutAndApply(master, useLinked);
   }

   public void setComposeElement(ComposeElement element) {
      this.setComposeOffset(element);
   }

   /** The type of the slide's layout. */
   public int getLayoutId() {
      // -1 when the slide has no layout info.
      return this.getFillStyle() == null ? -1 : this.getFillStyle().getLayoutType();
   }

   public void setHasNotes(boolean hasNotes) {
      this.hasNotes = hasNotes;
   }

   public boolean hasNotes() {
      return this.hasNotes;
   }

   public void setEmptyNotes(boolean emptyNotes) {
      this.emptyNotes = emptyNotes;
   }

   /** The slide's notes text (key 32746), its range in the notes document (content type 11). */
   public ComposeElement getTextElement() {
      return this.getComposeElement();
   }

   /** Whether the slide is the meeting's action item slide (the "ActionItemSlide" tag). */
   private boolean actionItem;

   public void setActionItem(boolean actionItem) {
      this.actionItem = actionItem;
   }

   /** The index of the slide's master among the document's masters (cell objects of type 101), as the binary reader finds it. */
   private int masterIndex;

   public void setMasterIndex(int masterIndex) {
      this.masterIndex = masterIndex;
   }

   /** The text type of the slide's notes text, as the binary reader reads it with that text (TextLayout.getTextType). */
   private int textType;

   public void setTextType(int textType) {
      this.textType = textType;
   }
}
