/*
 * Static helpers for the word processor control that bracket a text edit, step paragraph indents
 * and find laid-out pages. beginEditSession freezes the caret, stops view events and stores the
 * caret edit state in a static field. endEditSession reads that field back, so the two must be
 * called in that order, one pair at a time. The indent methods compute a new indent value, move
 * the list or type 6 tab by the same amount, and write the attributes over the given range. The
 * page methods walk the page children of the page view root.
 */
package app.wp.control;

import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import app.table.action.DocumentChecker;
import app.table.action.EditorControl;
import app.table.action.PageRenderer;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ShapeUtils;
import emo.layout.TextUtils2;
import emo.main.MainApp;
import emo.simpletext.control.CaretInfo;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.ControlBase;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.simpletext.table.zoom.ZoomData2;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.LayoutUtil;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WpTextUtils;

/**
 * WordViewUtil — word processor static helpers.
 *
 * Static methods:
 *   - beginEditSession()     — before starting text edit (snapshot current state)
 *   - endEditSession()     — after text edit (apply zoom data, restore state, fire events)
 *   - setLeftIndent / setRightIndent — step the paragraph indent up or down
 *   - relayout()             — does nothing
 */
public final class WordViewUtil {
    /**
     * Caret edit state captured by beginEditSession and passed to ControlUtil.restoreEditState in
     * endEditSession; a second begin before the matching end overwrites it.
     */
    private static long savedCaretState;
    /**
     * Set from bit 2 of the application's shape mode at each beginEditSession.
     */
    private static boolean shapeModeActive;

    /**
     * Starts a text editing session. Records the shape mode, stops view events,
     * saves the caret state and clears the highlighted selection.
     *
     * @param control the active word processor control
     * @return true if edit was successfully started, false if the control has no undo manager
     */
    public static boolean beginEditSession(STWord control) {
        // Without an undo manager nothing is changed, frozen or recorded, and false tells the
        // caller not to call endEditSession.
        if (control.getUndoManager() != null) {
            // Masks only bit value 2, so a shape mode of 6 counts as active and 4 does not.
            if ((MainApp.getInstance().getShapeMode() & 2) == 2) {
                shapeModeActive = true;
            } else {
                shapeModeActive = false;
            }

            // View events stay stopped until endEditSession calls startViewEvent; with addEdit
            // true they are not restarted there.
            control.stopViewEvent();
            control.getCaret().setCaretEnabled(false);
            control.getActionManager().actionBegin(control, 1006);
            EditorControl caret = control.getCaret();
            // Saved before freezing so the state restored later is the one from before the session
            // began.
            savedCaretState = caret.getEditState();
            caret.setFrozen(true);
            PageRenderer pHighlight = control.getHighlighter();
            // A non-null offsets array means a text selection is shown; it is cleared so the edit
            // does not draw over it.
            if (pHighlight.getSelectionOffsets() != null) {
                pHighlight.clearSelection();
            }

            // An index other than -1 means bounds are selected; they are dropped with a null
            // bounds array and alt-select mode is turned off.
            if (pHighlight.getSelectedIndex() != -1) {
                pHighlight.setBoundsSelection(false, (ViewBounds[])null, -1);
                control.setAltSelectMode(false);
            }

            // Objects stay selected while a line is being edited; otherwise every object is
            // deselected.
            if (!control.getMediator().getView().isLineEdit()) {
                control.getMediator().deSelectAll();
            }

            // The restoring flag stays on until endEditSession sets it false after scrolling.
            caret.setRestoring(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends text editing and restores the selection, caret and state saved before beginEditSession.
     *
     * @param control         the word processor control
     * @param viewDecoration  zoom data to apply, or null
     * @param focuses         passed to the view's setPictureClip
     */
    public static boolean endEditSession(STWord control, ZoomData2 viewDecoration, boolean focuses) {
        // Same as the four-argument form with addEdit false, so view events restart and ruler,
        // status and checker updates run.
        return endEditSession(control, viewDecoration, focuses, false);
    }

    /**
     * When addEdit is true, or becomes true because an object edit is started inside, view events
     * stay stopped and the final events and checker reset are skipped. Returns false, after
     * applying zoom data and event handling, when the control is no longer active.
     */
    public static boolean endEditSession(STWord control, ZoomData2 viewDecoration, boolean focuses, boolean addEdit) {
        // Zoom data goes to the content type manager before anything else so the scroll rectangles
        // computed below can use its ratio.
        if (viewDecoration != null) {
            ContentTypeUtil.getManager().setCurrentViewZoomData(control, viewDecoration);
        }

        if (!addEdit) {
            control.startViewEvent();
        }

        if (!control.isActive()) {
            return false;
        } else {
            final Document2 m = control.getDocument();
            PageRenderer hl = control.getHighlighter();
            // The selection is copied only when the first entry is non-zero, since the highlighter
            // may change its own array during the restore below.
            long[] offsets = hl.getSelectionOffsets();
            long[] oldSelectionOffsets = null;
            if (offsets != null && offsets[0] != 0L) {
                oldSelectionOffsets = new long[offsets.length];
                System.arraycopy(offsets, 0, oldSelectionOffsets, 0, offsets.length);
            }

            // Bounds, index, caret info, multi-select mode, caret start and end, selected objects
            // and line-edit mode are all read here, before restoreEditState, so they can be put
            // back afterwards.
            ViewBounds[] boundses = hl.getSelectionBounds();
            int index = hl.getSelectedIndex();
            EditorControl cr = control.getCaret();
            CaretInfo oldCaretInfo = cr.getCaretInfo();
            boolean isAlt = control.isMultiSelectMode();
            ControlBase state = control.getState();
            long startPoint = state.getCaretStart();
            long endPoint = state.getCaretEnd();
            WPShapeMediator sMediator = (WPShapeMediator)control.getMediator();
            ViewController vc = sMediator.getView();
            EditableObject[] oldEObjects = sMediator.getSelectedObjects();
            boolean lineEdit = vc.isLineEdit();
            // Uses the saved static caret state and the current caret offset from before the
            // restore.
            ControlUtil.restoreEditState(control, savedCaretState, oldCaretInfo.offset);
            // Only for offsets whose area mask equals this constant is an object looked up at the
            // caret and possibly put into edit.
            if(WpTextUtils.getAreaMask(oldCaretInfo.offset) == 5764607523034234880L){
                EditableObject eo = null;
                try {
                    // When the caret sits after the area's start, the lookup uses the offset one
                    // before it. Any exception from the lookup leaves eo null and skips the object
                    // handling.
                    eo = TableHelper.findObjectInWord(control, m.getAreaStartOffset(oldCaretInfo.offset) < oldCaretInfo.offset ? oldCaretInfo.offset - 1 : oldCaretInfo.offset);
                } catch (Exception ignored) {
                }
                if(eo != null){
                    EditableObject[] selObjs = control.getMediator().getSelectedObjects();
                    if(selObjs != null){
                        selObjs = ShapeUtils.filterSelectable(selObjs);
                    }
                    // If the first selectable selected object holds a TextObject, the view begins
                    // editing it; otherwise eo itself is put in edit. Either case sets addEdit,
                    // which suppresses the final events.
                    if(selObjs != null && selObjs.length > 0 && selObjs[0] != null && selObjs[0].getDataObject() instanceof TextObject){
                        if(!selObjs[0].isInEdit()){
                            vc.beginEdit(false);
                            addEdit = true;
                        }
                    } else if(!eo.isInEdit()){
                        vc.beginEdit(eo);
                        addEdit = true;
                    }

                    // Objects of type 23 re-layout the comments of their paragraph.
                    if(eo.getObjectType() == 23){
                        long offset = m.getPosition(eo.getStartPosition());
                        ParagraphView pv = ViewUtil.getParagraphViewAt(control, offset, false);
                        if(pv != null){
                            CommentHandler ch = (CommentHandler) m.getHandler(3);
                            ch.layoutAll(pv);
                        }
                    }
                }
            }
            vc.setPictureClip(focuses);
            vc.setLineEdit(lineEdit);
            long offset;
            // Three scroll cases in order: a selected object that is not layout type 6 while the
            // view is not editing, then a saved text selection, then an object found at the caret
            // in the masked area; the fallback scrolls to the caret.
            if (oldEObjects != null && oldEObjects[0] != null && oldEObjects[0].getLayoutType() != 6 && !sMediator.getView().isEditing() ) {
                offset = m.getPosition(oldEObjects[0].getPositionID());
                if (offset != -1L) {
                    ParagraphView pv = ViewUtil.getParagraphViewAt(control, offset, false);
                    if (pv != null && viewDecoration != null) {
                        // Object position is relative to its paragraph view, so the paragraph's y
                        // is added before scaling by the zoom ratio.
                        float y = pv.getY() + oldEObjects[0].getShapeY();
                        float x = oldEObjects[0].getShapeX();
                        float scale = viewDecoration.getRatio();
                        // The rectangle is in zoomed units: with ratio 2 and x 10, y 30, width 40,
                        // height 20 it becomes 20, 60, 80, 40.
                        com.android.a.a.ae rect = new com.android.a.a.ae((int)(x * scale), (int)(y * scale), (int)(oldEObjects[0].getShapeWidth() * scale), (int)(oldEObjects[0].getShapeHeight() * scale));
                        control.scrollRectToVisible(rect);
                    }
                }
            } else if (oldSelectionOffsets != null && oldSelectionOffsets[0] != 0L) {
                // Index into the saved array from its second entry: a value of 2 gives offset 6,
                // so entries 6 and 7 are selected when the array has at least 8 entries.
                offset = 2 * ((int)oldSelectionOffsets[1] + 1);
                // Bounds check so a short array only skips the reselect instead of throwing.
                if (offset + 1L < oldSelectionOffsets.length) {
                    ((WPCaretControl)cr).selectRange(oldSelectionOffsets[(int)offset], oldSelectionOffsets[(int)offset + 1], false);
                }
            }else if( WpTextUtils.getAreaMask(oldCaretInfo.offset) == 5764607523034234880L && oldEObjects != null ){
                EditableObject eo = TextUtils2.findTextObject(m.getAuxSheet(), oldCaretInfo.offset);
                if( eo != null && eo != oldEObjects[0] ){
                    offset = m.getPosition(eo.getPositionID());
                    if( offset != -1L ){
                        ParagraphView pv = ViewUtil.getParagraphViewAt(control, offset, false);
                        if( pv != null && viewDecoration != null ){
                            float y = pv.getY() + (int)eo.getShapeY();
                            float x = eo.getShapeX();
                            float scale = viewDecoration.getRatio();
                            com.android.a.a.ae rect = new com.android.a.a.ae((int)(x * scale), (int)(y * scale), (int)(oldEObjects[0].getShapeWidth() * scale), (int)(oldEObjects[0].getShapeHeight() * scale));
                            control.scrollRectToVisible(rect);
                        }
                    }
                } else {
                    ((WPCaretControl)cr).scrollToCaret(oldCaretInfo.offset, oldCaretInfo.isBack);
                }
            } else {
                ((WPCaretControl)cr).scrollToCaret(oldCaretInfo.offset, oldCaretInfo.isBack);
            }

            // Ends the restoring mode set at the end of beginEditSession.
            cr.setRestoring(false);
            int componentType = control.getComponentType();
            // Component types 1 and 2 are treated as text boxes below; for them the caret is not
            // unfrozen here.
            if (ControlUtil.hasActiveSubWord(control) && componentType != 1 && componentType != 2) {
                cr.setFrozen(false);
            }

            // With a saved selection the caret is hidden or the bounds selection is rebuilt;
            // without one the caret is made visible.
            if (oldSelectionOffsets != null && oldSelectionOffsets[0] != 0L) {
                // Repaint is disabled before the offsets and bounds are set together, and the
                // caret is unfrozen in this branch regardless of component type.
                if (boundses != null) {
                    hl.setRepaintEnabled(false);
                    cr.setFrozen(false);
                    hl.setSelectionOffsets(oldSelectionOffsets);
                    hl.setBoundsSelection(false, boundses, index);
                    control.setAltSelectMode(false);
                } else {
                    hl.setSelectionOffsets(oldSelectionOffsets);
                    cr.setCaretVisible(false);
                }
            } else {
                cr.setCaretVisible(true);
            }

            // Caret info, enabled state, multi-select mode and the caret start and end are put
            // back after scrolling and selecting, which may have moved them.
            cr.setCaretInfo(oldCaretInfo);
            cr.setCaretEnabled(true);
            control.setMultiSelectMode(isAlt);
            state.setCaretStart(startPoint);
            state.setCaretEnd(endPoint);
            boolean isTextBox = componentType == 1 || componentType == 2;
            // In a text box, any saved selection except a single layout type 6 object that counts
            // as a picture is dropped and the caret reset.
            if (isTextBox && oldEObjects != null && (oldEObjects[0] == null || oldEObjects.length != 1 || !(oldEObjects[0].getLayoutType() == 6 && WPShapeUtil.canConsiderAsPic(oldEObjects[0])))) {
                sMediator.deSelectAll();
                control.getCaret().reset();
            }

            // Synchronizing the mediator with the old objects and firing ruler and status events
            // run only when no nested edit was started.
            if (!addEdit) {
                sMediator.synchronizeState(oldEObjects);
                control.fireRulerEvent();
                control.setNeedFireStatusEvent(true);
                control.fireStatusBarEvent(false);
                control.fireStatusEvent();
            }

            control.getInputAttrManager().refreshAttributes();
            // The text frame select offset is saved around cr.refresh() and written back, so the
            // refresh does not leave a different value.
            offset = control.getTextFrameSelectOffset();
            cr.refresh();
            control.setTextFrameSelectOffset(offset);
            // Only an EngSpGmChecker is flagged and reset; a null or other checker is left alone.
            // The cast to EWord is made in this branch alone.
            if (!addEdit) {
                DocumentChecker checker = control.getChecker();
                if (checker != null && checker instanceof EngSpGmChecker) {
                    EngSpGmChecker engChecker = (EngSpGmChecker)checker;
                    engChecker.setSpGmCheckerFlag(true);
                    engChecker.resetChecker();
                }
                ((EWord) control).setShowLayoutFlag();
            }
            return true;
        }
    }

     public static void relayout(STWord ewp, float Cwidth, boolean isAfterFontSizeChange, emo.wp.layout.ParagraphView pP) {
        // Forwards with isFranceFrame false.
        relayout(ewp, Cwidth, isAfterFontSizeChange, pP, false);
    }

    public static void relayout(STWord ewp, float Cwidth, boolean isAfterFontSizeChange, emo.wp.layout.ParagraphView pP, boolean isFranceFrame){
    }

    /**
     * Increases or decreases the left indent of the paragraphs from startPoint to endPoint
     * by one character width (two when isBig), moving the indent tab along with it.
     */
     public static SimpleAttributeSet setLeftIndent(STWord iw, long startPoint, long endPoint, boolean isIncrease, boolean isBig ){
         Document2 m = iw.getDocument();
         STAttrStyleManager attrManager = m.getAttributeStyleManager();
         Paragraph para = m.getParagraph(startPoint);
         AttributeSet2 attr = para.getAttributes();
         SimpleAttributeSet newAttr = null;
         // ml is the section's character span; a normal step is one span and isBig makes it two.
         float ml = TextLayoutUtil.measureSectionSpan(m, startPoint);
         float minStep = ml;
         if( isBig ){
             minStep = 2 * ml;
         }
         // An indent stored in characters is converted to length by multiplying by ml, so all
         // arithmetic below is in the same unit as minStep.
         float nowLeftIndent = attrManager.getParaLeftIndent(attr);
         if( attrManager.isParaLeftIndentByChar(attr) ){
             nowLeftIndent *= ml;
         }
         float newIndent = 0.0F;
         // A null tabset means no tabs, so both loops over count do nothing.
         short[] tabAttr = attrManager.getTabset(attr);
         int count = 0;
         if(tabAttr == null){
             count = 0;
         }else{
             count = AttributeUtils.countAttrs(tabAttr);
         }
         newAttr = new SimpleAttributeSet();
         int type = 0;
         int leader = 0;
         float inchValue = 0.0F;
         // A list tab position, when present, is added to the deleted tabset in sorted place.
         Float listPosition = BNUtility.getListTabPosition(m, para);
         if( listPosition != null ){
             float listPos = listPosition;
             float[] deleteTabset = attrManager.getDeletedTabset(attr);
             float[] deletePosition = null;
             // Builds a copy one longer with listPos inserted before the first larger entry. For
             // {10, 30} and listPos 20 the result is {10, 20, 30}; for listPos 40 nothing is
             // larger, so it is appended as {10, 30, 40}. An entry equal to listPos stays before
             // it, giving a duplicate.
             if( deleteTabset != null ){
                 deletePosition = new float[deleteTabset.length + 1];
                 boolean deleteTemp = false;
                 int index = 0;
                 for(float del : deleteTabset){
                     if( !deleteTemp && del > listPos ){
                         deletePosition[index] = listPos;
                         deletePosition[index + 1] = del;
                         deleteTemp = true;
                     } else {
                         deletePosition[index + (deleteTemp ? 1 : 0)] = del;
                     }
                     index++;
                 }
                 if( !deleteTemp ){
                     deletePosition[deleteTabset.length] = listPos;
                 }
             } else {
                 deletePosition = new float[]{listPos};
             }
             attrManager.setDeletedTabset(newAttr, deletePosition);
         }
         // The list tab, or else the first tab of type 6, is moved along with the indent.
         boolean hasIndentTab = listPosition != null;
         // Without a list tab, tabPosition stays 0 and the leader stays 0 unless a type 6 tab is
         // found.
         float tabPosition = hasIndentTab ? listPosition : 0.0F;
         if( listPosition == null ){
             for(int i = 0; i < count; i++){
                 if( AttributeTextBuilder.getByteAttr(tabAttr, i) == 6 ){
                     tabPosition = AttributeUtils.getFloatAttr(tabAttr, i);
                     leader = AttributeTextBuilder.getHighByteAttr(tabAttr, i);
                     hasIndentTab = true;
                     break;
                 }
             }
         }
         // Decrease case: one step down, clamped at zero unless the special indent type 2 rule
         // above lets it go negative.
         if( !isIncrease ){
             newIndent = nowLeftIndent - minStep;
             // A type 2 special indent lets a small step go negative down to minus its value, so
             // the hanging lines (left indent plus the value) never move left of zero; e.g. a
             // hanging value of 12 allows -12.
             if(!isBig && attrManager.getParaSpecialIndentType(attr) == 2 ){
                 float spec = attrManager.getParaSpecialIndentValue(attr);
                 if( attrManager.isParaSpecialIndentByChar(attr) ){
                     // A special indent stored in characters is converted using the line height at
                     // startPoint, not ml.
                     spec *= LayoutUtil.computeLineHeight(m, startPoint);
                 }
                 float nega = -spec;
                 if( !(newIndent > nega) ){
                     newIndent = nega;
                 }
             } else {
                 // For example ml 10, current indent 25, small step: new indent 15 and inchValue
                 // 10; from 5 the result clamps to 0 and inchValue is 5.
                 newIndent = newIndent > 0.0F ? newIndent : 0.0F;
             }

             // inchValue is the actual distance moved after clamping, so the tab shift matches the
             // indent change.
             inchValue = nowLeftIndent - newIndent;
         }else{
             // Increase case: one step up, then capped so at least one step of width remains
             // before maxSpan.
             newIndent = nowLeftIndent + minStep;
             float maxSpan = 0.0F;
             // Outside the masked area the limit comes from the section: page width minus both
             // margins when there are no column widths, or the width of the column at startPoint.
             if( WpTextUtils.getAreaMask(startPoint) != 5764607523034234880L ){
                 AttributeSet2 sec = m.getSection(startPoint).getAttributes();
                 STAttrStyleManager sm = m.getAttributeStyleManager();
                 float[] col = sm.getColumnWidth(sec);
                 if( col == null ){
                     short[] margin = sm.getSectionMargin(sec);
                     float paperWidth = sm.getPaperWidth(sm.getSectionPaper(sec));
                     float left = sm.getLeftMargin(margin);
                     float right = sm.getRightMargin(margin);
                     maxSpan = paperWidth - left - right;
                 } else {
                     // A column index at or past the column count leaves maxSpan 0, which caps the
                     // new indent at minus one step.
                     int index = ViewUtil.getChildIndexAt(iw, startPoint, false, ViewUtil.getRootViewType(iw, 0));
                     if( index < col.length ){
                         maxSpan = col[index];
                     }
                 }
             }else{
                 // Inside the masked area the limit comes from the leaf view's parent; with no
                 // leaf at startPoint maxSpan stays 0.
                 LayoutView leaf = ViewUtil.getLeafAt(iw, startPoint, false);
                 if( leaf != null ){
                     short dir = leaf.getParent().getDirection();
                     // Direction 2 or 3 takes the parent's width, other directions its height; a
                     // FlowRootView with span policy 2 uses its maximum width or height instead. A
                     // parent that is not a FlowRootView leaves maxSpan 0.
                     if (dir == 2 || dir == 3) {
                         if (WpTextUtils.getAreaMask(startPoint) != 5764607523034234880L) {
                             maxSpan = leaf.getParent().getWidth();
                         } else if( leaf.getParent() instanceof FlowRootView ){
                             FlowRootView ff = (FlowRootView) leaf.getParent();
                             if( ff.getLayoutSpanPolicy((byte) 0) == 2 ){
                                 maxSpan = ff.getMaxWidth();
                             } else {
                                 maxSpan = leaf.getParent().getWidth();
                             }
                         }
                     } else if (WpTextUtils.getAreaMask(startPoint) != 5764607523034234880L) {
                         maxSpan = leaf.getParent().getHeight();
                     } else if( leaf.getParent() instanceof FlowRootView ){
                         FlowRootView ff = (FlowRootView) leaf.getParent();
                         if( ff.getLayoutSpanPolicy((byte) 0) == 2 ){
                             maxSpan = ff.getMaxHeight();
                         } else {
                             maxSpan = leaf.getParent().getHeight();
                         }
                     }

                     // Only the view-derived span passes through FontSizeUtil.scaleDown; the
                     // section-derived span is used as is.
                     maxSpan = FontSizeUtil.scaleDown(maxSpan);
                 } else {
                     maxSpan = 0.0F;
                 }
             }
             // With maxSpan 100, step 10 and current indent 85, the new value 95 is capped at 90
             // and inchValue becomes 5.
             if( newIndent >= (maxSpan - minStep) ){
                 newIndent = maxSpan - minStep;
             }
             inchValue = newIndent - nowLeftIndent;
         }
         // When the indent did not move, the tabs are rebuilt only if a list tab exists; when it
         // moved, only if a list tab or type 6 tab was found.
         if( inchValue <= 0 ? listPosition != null : hasIndentTab ){
             short[] newTabAttr = new short[0];
             // Every tab except type 6 is copied unchanged with its leader; all type 6 tabs are
             // dropped and one new one is appended.
             for(int i = 0; i < count; i++){
                 type = AttributeTextBuilder.getByteAttr(tabAttr, i);
                 float tab = AttributeUtils.getFloatAttr(tabAttr, i);
                 int tabLeader = AttributeTextBuilder.getHighByteAttr(tabAttr, i);
                 if( type != 6 ){
                     newTabAttr = AttributeTextBuilder.appendAttributes(newTabAttr, tab, type, tabLeader);
                 }
             }
             // The indent tab moves by the same distance as the indent: with tabPosition 25 and a
             // decrease of 10 it lands at 15.
             newTabAttr = AttributeTextBuilder.appendAttributes(newTabAttr, tabPosition + (!isIncrease ? -inchValue : inchValue), 6, leader);
             // The will-deleted tabset is set to the single value Float.MIN_VALUE together with
             // the rebuilt tabset.
             attrManager.setWillDeletedTabset(newAttr, new float[]{Float.MIN_VALUE});
             attrManager.setTabset(newAttr, newTabAttr);
         }
         // The indent is always written as a length, even when the paragraph stored it in
         // characters.
         attrManager.setParaLeftIndent(newAttr, newIndent);
         // Math.max keeps the length at least 1, so an empty range still changes the paragraph at
         // startPoint.
         m.setParagraphAttributes(startPoint, Math.max(1, endPoint - startPoint), newAttr);
         return newAttr;
     }

    /**
     * Increases or decreases the right indent of the paragraphs from startPoint to endPoint
     * by one character width (two when isBig), moving the indent tab along with it.
     */
    public static SimpleAttributeSet setRightIndent(STWord iw, long startPoint, long endPoint, boolean isIncrease, boolean isBig ){
        Document2 m = iw.getDocument();
        STAttrStyleManager attrManager = m.getAttributeStyleManager();
        Paragraph para = m.getParagraph(startPoint);
        AttributeSet2 attr = para.getAttributes();
        SimpleAttributeSet newAttr = null;
        // Unlike setLeftIndent, the span here comes from ViewUtil.sectionSpan and the tab count
        // from AttributeTextBuilder.getTabCount.
        float cw = ViewUtil.sectionSpan(m, startPoint); // choice: the character span (grid pitch or default char size) is the char size
        float minStep = cw;
        if( isBig ){
            minStep = 2 * cw;
        }
        // A right indent stored in characters is converted to length with cw, matching minStep.
        float nowRightIndent = attrManager.getParaRightIndent(attr);
        if( attrManager.isParaRightIndentByChar(attr) ){
            nowRightIndent *= cw;
        }
        float newIndent = 0.0F;
        short[] tabAttr = attrManager.getTabset(attr);
        int count = 0;
        if(tabAttr == null){
            count = 0;
        }else{
            count = AttributeTextBuilder.getTabCount(tabAttr);
        }
        newAttr = new SimpleAttributeSet();
        int type = 0;
        int leader = 0;
        float inchValue = 0.0F;
        // The list tab handling, the type 6 tab search and the tab shift below follow the same
        // steps as setLeftIndent.
        Float listPosition = BNUtility.getListTabPosition(m, para);
        if( listPosition != null ){
            float listPos = listPosition;
            float[] deleteTabset = attrManager.getDeletedTabset(attr);
            float[] deletePosition = null;
            if( deleteTabset != null ){
                deletePosition = new float[deleteTabset.length + 1];
                boolean deleteTemp = false;
                int index = 0;
                for(float del : deleteTabset){
                    if( !deleteTemp && del > listPos ){
                        deletePosition[index] = listPos;
                        deletePosition[index + 1] = del;
                        deleteTemp = true;
                    } else {
                        deletePosition[index + (deleteTemp ? 1 : 0)] = del;
                    }
                    index++;
                }
                if( !deleteTemp ){
                    deletePosition[deleteTabset.length] = listPos;
                }
            } else {
                deletePosition = new float[]{listPos};
            }
            attrManager.setDeletedTabset(newAttr, deletePosition);
        }
        // The list tab, or else the first tab of type 6, is moved along with the indent.
        boolean hasIndentTab = listPosition != null;
        float tabPosition = hasIndentTab ? listPosition : 0.0F;
        if( listPosition == null ){
            for(int i = 0; i < count; i++){
                if( AttributeTextBuilder.getByteAttr(tabAttr, i) == 6 ){
                    tabPosition = AttributeTextBuilder.getFloatAttr(tabAttr, i);
                    leader = AttributeTextBuilder.getHighByteAttr(tabAttr, i);
                    hasIndentTab = true;
                    break;
                }
            }
        }
        // Decrease: one step down, clamped at zero unless special indent type 2 allows down to
        // minus its value, the same rule as the left indent.
        if( !isIncrease ){      //减缩进
            newIndent = nowRightIndent - minStep;
            if(!isBig && attrManager.getParaSpecialIndentType(attr) == 2 ){
                float spec = attrManager.getParaSpecialIndentValue(attr);
                if( attrManager.isParaSpecialIndentByChar(attr) ){
                    spec *= LayoutUtil.computeLineHeight(m, startPoint);
                }
                float nega = -spec;
                if( !(newIndent > nega) ){
                    newIndent = nega;
                }
            } else {
                newIndent = newIndent > 0.0F ? newIndent : 0.0F;
            }

            inchValue = nowRightIndent - newIndent;
        }else{          //增加缩进
            // The increase limit is computed from the same section or view span as the left
            // indent, with no allowance for the left indent.
            newIndent = nowRightIndent + minStep;
            float maxSpan = 0.0F;
            if( WpTextUtils.getAreaMask(startPoint) != 5764607523034234880L ){
                AttributeSet2 sec = m.getSection(startPoint).getAttributes();
                STAttrStyleManager sm = m.getAttributeStyleManager();
                float[] col = sm.getColumnWidth(sec);
                if( col == null ){
                    short[] margin = sm.getSectionMargin(sec);
                    float paperWidth = sm.getPaperWidth(sm.getSectionPaper(sec));
                    float left = sm.getLeftMargin(margin);
                    float right = sm.getRightMargin(margin);
                    maxSpan = paperWidth - left - right;
                } else {
                    int index = ViewUtil.getChildIndexAt(iw, startPoint, false, ViewUtil.getRootViewType(iw, 0));
                    if( index < col.length ){
                        maxSpan = col[index];
                    }
                }
            }else{
                LayoutView leaf = ViewUtil.getLeafAt(iw, startPoint, false);
                if( leaf != null ){
                    short dir = leaf.getParent().getDirection();
                    if( dir == 2 || dir == 3 ){
                        if( WpTextUtils.getAreaMask(startPoint) != 5764607523034234880L ){
                            maxSpan = leaf.getParent().getWidth();
                        } else if( leaf.getParent() instanceof FlowRootView ){
                            FlowRootView ff = (FlowRootView) leaf.getParent();
                            if( ff.getLayoutSpanPolicy((byte) 0) == 2 ){
                                maxSpan = ff.getMaxWidth();
                            } else {
                                maxSpan = leaf.getParent().getWidth();
                            }
                        }
                    } else if( WpTextUtils.getAreaMask(startPoint) != 5764607523034234880L ){
                        maxSpan = leaf.getParent().getHeight();
                    } else if( leaf.getParent() instanceof FlowRootView ){
                        FlowRootView ff = (FlowRootView) leaf.getParent();
                        if( ff.getLayoutSpanPolicy((byte) 0) == 2 ){
                            maxSpan = ff.getMaxHeight();
                        } else {
                            maxSpan = leaf.getParent().getHeight();
                        }
                    }

                    maxSpan = FontSizeUtil.scaleDown(maxSpan);
                } else {
                    maxSpan = 0.0F;
                }
            }
            if( newIndent >= (maxSpan - minStep) ){
                newIndent = maxSpan - minStep;
            }
            inchValue = newIndent - nowRightIndent;
        }
        // Same tab rule as the left indent: the list or type 6 tab moves by inchValue, and for a
        // decrease it moves toward zero.
        if( inchValue <= 0 ? listPosition != null : hasIndentTab ){
            short[] newTabAttr = new short[0];
            for(int i = 0; i < count; i++){
                type = AttributeTextBuilder.getByteAttr(tabAttr, i);
                float tab = AttributeTextBuilder.getFloatAttr(tabAttr, i);
                int tabLeader = AttributeTextBuilder.getHighByteAttr(tabAttr, i);
                if( type != 6 ){
                    newTabAttr = AttributeTextBuilder.appendAttributes(newTabAttr, tab, type, tabLeader);
                }
            }
            newTabAttr = AttributeTextBuilder.appendAttributes(newTabAttr, tabPosition + (!isIncrease ? -inchValue : inchValue), 6, leader);
            attrManager.setWillDeletedTabset(newAttr, new float[]{Float.MIN_VALUE});
            attrManager.setTabset(newAttr, newTabAttr);
        }
        attrManager.setParaRightIndent(newAttr, newIndent);
        // The right indent is stored as a length over the range, at least one long.
        m.setParagraphAttributes(startPoint, Math.max(1, endPoint - startPoint), newAttr);
        return newAttr;
    }

    // ---- pages of the word's page view (root type 10)

    /** The page view root of the word's document, or null when the word shows no pages. */
    public static emo.wp.layout.DocumentView getDocumentView(STWord word) {
        // Asks the content type manager for the root of type 10; any other root class, or null,
        // gives null.
        emo.i.i.layout.RootView root = ContentTypeUtil.getManager().getIRoot(word.getDocument(), 10);
        return root instanceof emo.wp.layout.DocumentView ? (emo.wp.layout.DocumentView) root : null;
    }

    /** The page at x, y (layout units, zoom 1), or null. */
    public static emo.wp.layout.PageView getPageAt(STWord word, float x, float y) {
        emo.wp.layout.DocumentView root = getDocumentView(word);
        // With no page view root there is no page to find, so null is returned without a search.
        return root == null ? null : ViewUtil.findPageAt(root, x, y);
    }

    /** The page that holds offset; the last page when offset lies past the laid-out pages. */
    public static emo.wp.layout.PageView getPageAt(STWord word, long offset) {
        emo.wp.layout.DocumentView root = getDocumentView(word);
        if (root == null) {
            return null;
        }
        Document2 doc = word.getDocument();
        emo.wp.layout.PageView last = null;
        // Only PageView children are counted or tested; other child views are skipped.
        for (LayoutView child = root.getChildView(); child != null; child = child.getNextView()) {
            if (child instanceof emo.wp.layout.PageView) {
                last = (emo.wp.layout.PageView) child;
                // The range is half-open: an offset equal to a page's end offset belongs to the
                // next page.
                if (offset >= child.getStartOffset(doc) && offset < child.getEndOffset(doc)) {
                    return last;
                }
            }
        }
        // Null when the root has no page children; otherwise the last page seen, also for offsets
        // before the first page's start.
        return last;
    }

    /** The number of pages laid out in the word's page view. */
    public static int getPageCount(STWord word) {
        emo.wp.layout.DocumentView root = getDocumentView(word);
        int count = 0;
        if (root != null) {
            // Zero when there is no page view root.
            for (LayoutView child = root.getChildView(); child != null; child = child.getNextView()) {
                if (child instanceof emo.wp.layout.PageView) {
                    count++;
                }
            }
        }
        return count;
    }
}
