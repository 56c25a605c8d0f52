/*
 * Handles touch events for drawn objects in a word-processing view on top of the shared
 * ShapeTouchHandler logic, and classifies each touch by what it hits. isInWPShape makes that call
 * from the content type, protection, fields, comments and layout type, using the containState it
 * recomputes on down, up and cancel; mouseDragged recomputes it on every move. mousePressed,
 * mouseDragged, mouseReleased and mouseMoved adjust mode and drag flags around the superclass
 * onTouchDown, onTouchMove and onTouchUp calls. finishResizeOrMove and mouseReleased clear
 * isDragging and isMoveObject at the end of a gesture. setWPPageLocation and updateViewLocation
 * write the resulting positions back onto the object and the shape view.
 */
package emo.wp.funcs.wpshape;

import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeTouchHandler;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeFlags;
import emo.drawing.shape.ObjectContainer;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.ProtectionUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WpTextUtils;

public class WPShapeMouseEvent extends ShapeTouchHandler {

    /**
     * Set by setInsertMode: true once a drag starts in shape mode 1, and false again on release.
     */
    private boolean isInsert;

    private boolean isPressAnchor;

    private long anchorOldOffset = -1;

    /**
     * Field initializers run after the superclass constructor, so this reads the location from the
     * shapeView already in place; mousePressed then replaces it with each ink-mark press point.
     */
    private com.android.a.a.d.n lastInkPoint = this.shapeView.getViewLocation();

    /**
     * True when the latest ink-mark press landed in the same page view as the one before it; only
     * mousePressed writes it.
     */
    private boolean isInSamePage;

    private com.android.a.a.d.n oldAnchorLocation;

    private double widthViewScale1 = 1;
    private double heightViewScale1 = 1;
    private long anchorOldOffset1;
    private com.android.a.a.d.n viewLocation1;

    /**
     * Set only for the length of one updateViewLocation call from mouseDragged, to make that call
     * skip its app-type and layout checks.
     */
    private boolean needUpdateViewLocation;

    public WPShapeMouseEvent(ViewController shapeView) {
        super(shapeView);
    }

    /** The text offset an object dragged in the text is dropped at, for the release; null outside it. */
    private Long lastObjectPos;

    public void setLastObjectPos(Long pos) {
        this.lastObjectPos = pos;
    }

    /**
     * Ends a drag of the selected objects at x, y (view pixels): they are moved by the distance
     * dragged, and the drag flags are cleared. An object dragged in the text is put back with the
     * caret at the drop offset.
     */
    public void finishResizeOrMove(float x, float y) {
        // A missing mediator is treated like an empty selection, so only the caret and the flags
        // are updated.
        EditableObject[] selected = this.shapeView.getMediator() == null ? null
                : this.shapeView.getMediator().getSelectedObjects();
        if (selected != null && selected.length > 0) {
            moveObjects(selected, x, y);
        }
        // choice: the dropped in-text object leaves the caret at the drop offset
        STWord word = (STWord) this.shapeView.getComponent();
        // A null or negative drop offset leaves the caret where it is; the stored offset is not
        // cleared here, so it stays in effect until setLastObjectPos is called again.
        if (this.lastObjectPos != null && this.lastObjectPos >= 0 && word != null) {
            word.getCaret().setDot(this.lastObjectPos, false);
        }
        // Clearing both flags ends the gesture, so the next touch starts without drag or move
        // state.
        this.isDragging = false;
        this.isMoveObject = false;
    }


    @Override
    public void paintInkMark(com.android.a.a.ag inkShape) {

    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /** Drops the object this handler holds as current, once the selection has been cleared. */
    public void clearCurrentObject() {
        // choice: the current object is the insert object of ShapeTouchHandler, its only "current" object
        currentInsertObject = null;
    }

    @Override
    public boolean isInText() {
        // True only when exactly one non-null object is selected and its layout type is 6; empty,
        // multiple or null selections give false.
        EditableObject[] eoSelected = this.shapeView.getMediator().getSelectedObjects();
        if (eoSelected == null || eoSelected.length != 1 || eoSelected[0] == null) {
            return false;
        }
        if ((eoSelected[0] != null && eoSelected[0].getLayoutType() == 6)) {
            return true;
        }
        return false;
    }

    /**
     * Same as the two-argument form with the editability checks switched on.
     */
    public int isInWPShape(MotionEvent me) {
        return isInWPShape(me, true);
    }

    /**
     * Returns 0 when the touch counts as hitting an object, -1 when it does not, and -2 for an
     * object of type 7 or 18 that protection forbids editing in content type 4. The checks run in
     * a fixed order and the first one that decides wins, so moving a check changes which rule has
     * priority.
     */
    public int isInWPShape(MotionEvent me, boolean needCheckEditable) {
        STWord wp = ((WPShapeMediator) shapeView.getMediator()).getWord();
        // While an anchor drag is under way, the touch always counts as on the object.
        if (isDragAnchor || isInAnchor(wp.getMousePoint(), wp)) {
            return 0;
        }
        // containState is recomputed only on down, up and cancel; move events reuse the state of
        // the last down, so a drag keeps the object it started on.
        if (me.getAction() == MotionEvent.ACTION_DOWN
                || me.getAction() == MotionEvent.ACTION_UP
                || me.getAction() == MotionEvent.ACTION_CANCEL) {
            containState = getContainState(wp.getMousePoint());
        }
        if (containState != null) {
            EditableObject target = containState.getObject();
            CommentHandler cmh = (CommentHandler) wp.getDocument().getHandler(3);
            EditableObject commentObject = cmh.getCommentSolidObejct(wp, me.getX(), me.getY());
            // A touch that also hits a comment does not count as on the object, unless the object
            // is of type 23 or itself lies inside a comment shape.
            if (commentObject != null && target != null && target.getType() != 23
                    && !cmh.isInCommentShape(wp.getDocument().getPosition(target.getPositionID()))) {
                return -1;
            }
            int docType = ContentTypeUtil.getContentType(wp.getDocument());
            // For content types 2, 6 and 7, a down on an object with anchor state -1, not of
            // layout type 6 and not hit with type 15, returns -1 when its offset is editable.
            // Every move returns -1, and other actions fall through to the shared checks below.
            if (needCheckEditable && (docType == 2 || docType == 6 || docType == 7)) {
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    if (target != null && target.getAnchorState() == -1 && target.getLayoutType() != 6 && containState.getHitType() != 15) {
                        long offset = wp.getDocument().getPosition(target.getPositionID());
                        if (ProtectionUtil.canEditAt(wp, offset)) {
                            return -1;
                        }
                    }
                } else if(me.getAction() == MotionEvent.ACTION_MOVE){
                    return -1;
                }
            } else if (needCheckEditable && docType == 4 && target != null) {
                // An object inside a container that does not carry a TextObject is checked as the
                // container itself.
                if ((target.getParent()) instanceof ObjectContainer && !(target.getDataObject() instanceof TextObject)) {
                    target = (EditableObject) target.getParent();
                }
                long offset = WPShapeUtil.getShapeOffset(wp.getDocument(), target);
                // Where editing is not allowed, types 7 and 18 get -2 and keep their hit index,
                // while other types have the index cleared and get -1.
                if (!ProtectionUtil.canEditWithFlag(wp, offset, true)) {
                    if (target.getType() != 7 && target.getType() != 18) {
                        containState.setIndex(-1);
                        return -1;
                    } else {
                        return -2;
                    }

                } else {
                    int sht = containState.getHitType();
                    // Hit types 0 to 7 and 10 are kept only on containers, which are given hit
                    // index 13; sht still holds the type read before that change.
                    if ((sht >= 0 && sht <= 7) || sht == 10) {
                        if (!(target instanceof ObjectContainer)) {
                            containState.setIndex(-1);
                            return -1;
                        } else {
                            containState.setIndex(13);
                        }
                    }
                    boolean isTextbox = false;
                    if (target.getParent() instanceof ObjectContainer) {
                        if (target.getDataObject() instanceof TextObject) {
                            isTextbox = true;
                        }
                    }
                    // Past this point only layout type 6 objects and text boxes remain, and a text
                    // box hit with type 14 is refused as well.
                    if ( (target.getLayoutType() != 6 && !isTextbox)
                            || (isTextbox && sht == 14)) {
                        containState.setIndex(-1);
                        return -1;
                    }
                }
            }
            if (target != null) {
                // In content type 3, resize and rotate handles always count as hits, and objects
                // that cannot be selected never do.
                if (docType == 3) {
                    if (containState.isOnResizeHandle() || containState.isOnRotateHandle()) {
                        return 0;
                    }
                    if (!target.isSelectable()) {
                        return -1;
                    }
                }
                if (ControlUtil.isPenMode(wp)
                        && target.getLayoutType() == 4) {
                    return -1;
                } else {
                    // Inside a field that can jump to its target, an object that is not editable
                    // in fields does not count as hit, and its hit index is cleared.
                    if (wp.getDocument().existHandler(4)) {
                        FieldHandler fh = (FieldHandler) wp.getDocument().getHandler(4);
                        long offset = wp.getDocument().getPosition(target.getPositionID());
                        if (fh.getInsideField(offset, true) != null) {
                            boolean canGoto = fh.canGotoAim(offset);
                            if (canGoto && !target.isEditableInField()) {
                                containState.setIndex(-1);
                                return -1;
                            }
                        }
                    }
                    int shapeType = target.getType();
                    if (draggedIndex == 100) {
                        return 0;
                    }
                    // Hit type 15 on the object already open for editing does not count as a hit.
                    if (shapeView.isEditing() && ((ObjectEditView) shapeView).getEditObject().equals(target) && containState.getHitType() == 15) {
                        return -1;
                    }
                    // For layout type 4, hit types 0 to 7 and 10 count as hits. Otherwise the
                    // touch counts only when no text view lies under the unzoomed point, and any
                    // exception from that lookup gives -1. Example: at zoom 2, a touch at (300,
                    // 500) is looked up at (150, 250).
                    if (target.getLayoutType() == 4) {
                        if ((containState.getHitType() >= 0 && containState.getHitType() < 8) || containState.getHitType() == 10) {
                            return 0;
                        }
                        try {
                            float scale = wp.getZoom();
                            if (ViewUtil.findViewAtPoint(wp, me.getX() / scale, me.getY() / scale, true, true, true, false) == null) {
                                return 0;
                            } else {
                                containState.setIndex(-1);
                                return -1;
                            }
                        } catch (Exception be) {
                            return -1;
                        }
                    } else if (target.getLayoutType() == 6 && wp.getSelectionArray() != null
                            && (wp.getSelectionArray()[0] != 1 || wp.getSelectionEnd() - wp.getSelectionStart() != 1)) {

                        // An object of one of the listed types that lies inside that selection
                        // does not count as hit.
                        if (WPShapeUtil.isInSelectedArea(wp, target) &&
                                (shapeType == 0 || shapeType == 2 ||
                                        shapeType == 3 || shapeType == 5 ||
                                        shapeType == 6 || shapeType == 14 ||
                                        shapeType == 8)) {
                            return -1;
                        }
                    }
                    // Layout type 6 objects that canConsiderAsPic accepts, hit outside types 0 to
                    // 7 and 10, are checked against their line band in isInWPShapeForInText, with
                    // the point divided by zoom.
                    if (target.getLayoutType() == 6 && WPShapeUtil.canConsiderAsPic(target) &&
                            (containState.getHitType() < 0 || containState.getHitType() > 7) && containState.getHitType() != 10) {
                        float scale = wp.getZoom();
                        return isInWPShapeForInText(me.getX() / scale, me.getY() / scale, target, wp);
                    }
                    return 0;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Returns false for every point, so isInWPShape relies on isDragAnchor alone and mouseMoved
     * always forwards the move.
     */
    public boolean isInAnchor(com.android.a.a.ac pt, STWord word) {
        return false;
    }

    @Override
    public boolean isInDiffrentPage(ObjectContainer container, com.android.a.a.ac pt) {
        STWord word = (STWord) this.shapeView.getComponent();
        long pos = word.getDocument().getPosition(container.getPositionID());
        float zoom = word.getZoom();
        // Both indices are taken in layout units, so the pixel point is divided by zoom: at zoom
        // 2, (400, 1000) becomes (200, 500). A different page view for the point than for the
        // container's offset means the point is on another page.
        return ViewUtil.getPageIndex((int) (pt.x / zoom), (int) (pt.y / zoom), word)
                != ViewUtil.getViewIndexAtOffset(pos, false, word);
    }

    /**
     * Returns false for every action code, so mouseReleased (code 2) and mouseDragged (code 1)
     * always go on to their own handling.
     */
    public boolean processAnchorAction(int x, int y, int action) {
        return false;
    }

    /**
     * Turns the object into a "公文域" field. Fill is switched off and three text-box attributes are
     * written. The object is fixed in place and not resizable, and it is given the next free
     * numbered name.
     */
    protected void processReleaseDocField(EditableObject eo) {
        eo.activate(shapeView, true);
        AttributeTable lta = eo.getAttrTable();
        int index = eo.getFillAttr();
        int sheet = eo.getFillSheet();
        eo.setFillAttr(FillAttrKit.setFillFlag(lta, sheet, index, false)); // the fill column, then its row

        lta = eo.getAttrTable();
        // Allocates a block of three shorts; the three writes below fill it with the values keyed
        // -430, -429 and -424.
        index = lta.allocShorts(3);
        lta.setShortsAtX(index, -430, 1);
        lta.setShortsAtX(index, -429, 2);
        lta.setShortsAtX(index, -424, 1);
        // removeShorts merges the temporary three-short block into the text-box attributes and frees
        // it, so the index is not reused afterwards.
        eo.setGroupIndex(lta.removeShorts(index, eo.getTypeCodeF(), eo.getCheckedState()));
        // With resizing and moving switched off, later drags neither resize nor move the field.
        eo.setShapeState(0);
        eo.setResizable(false);
        eo.setMovable(false);
        WPShapeMediator mediator = (WPShapeMediator) this.shapeView.getMediator();
        // Names are numbered from the mediator's counter, which advances with every name handed
        // out, including names dropped because of a clash.
        eo.setName("公文域" + (mediator.getDocFieldCount() + 1));
        mediator.setDocFieldCount(mediator.getDocFieldCount() + 1);
        // 名称重复时继续递增编号
        for (int i = 0; i < ShapeFlags.getAllShapes().length; i++) {
            if (ShapeFlags.hasSameName(eo)) {
                eo.setName("公文域" + (mediator.getDocFieldCount() + 1));
                mediator.setDocFieldCount(mediator.getDocFieldCount() + 1);
            } else {
                break;
            }
        }

        shapeView.beginEdit();
        shapeView.stopEdit();
        eo.refreshView();
    }

    /**
     * Passes the offset's x and y to the superclass form; a null array does nothing.
     */
    public void moveObjects(EditableObject[] eos, com.android.a.a.ac offPt) {
        if (eos != null) {
            super.moveObjects(eos, offPt.x, offPt.y);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return super.onDoubleTap(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return super.onSingleTapUp(event);
    }

    /**
     * Takes x and y in layout units, already divided by zoom. Returns -1 with the hit index
     * cleared only when the paragraph has line-spacing type 4, a composite view is found, the
     * object is larger than that view's line span and the point falls outside the band of the
     * object that fits the line; every other case returns 0.
     */
    public int isInWPShapeForInText(float x, float y, EditableObject eo, STWord wp) {
        float scale = wp.getZoom();
        com.android.a.a.d.n dp = shapeView.getViewLocation();
        // The view location is in pixels, so it is divided by zoom before being subtracted, which
        // gives the point relative to the shape view's location; that point is then tested against
        // the band built from the real bounds.
        float xt = (float) (x - dp.getX() / scale);
        float yt = (float) (y - dp.getY() / scale);

        Document2 doc = wp.getDocument();
        long pos = WPShapeUtil.getShapeOffset(doc, eo);
        LayoutView pv = null;
        STAttrStyleManager sttm = doc.getAttributeStyleManager();
        int paraDirProperty = sttm.getTextDirection(doc.getSection(pos));

        if (doc.getParagraph(pos) != null) {
            AttributeSet2 as = doc.getParagraph(pos).getAttributes();

            int align = sttm.getChineseAlignType(as);
            pv = ViewUtil.findCompositeView(wp, pos, x, y, true, scale);
            if (sttm.getParaLineSpaceType(as) == 4) {
                if (pv != null) {
                    com.android.a.a.d.p.b floatRect = new com.android.a.a.d.p.b();
                    com.android.a.a.d.p.b realRect = eo.getRealBounds();
                    // For directions 0 and 1, the height is compared with the span on axis 1, and
                    // the band runs the full width: align 0 puts it at the top, 1 in the centre
                    // and any other value at the bottom. Example: y 10, height 50, span 20 and
                    // align 1 give a band from 25 to 45.
                    if (pv.getDirection() == 0 || pv.getDirection() == 1){
                        float w = pv.getLayoutSpan((byte)1);
                        if (!(realRect.getHeight() > w)) {
                            return 0;
                        }
                        float by = align == 0 ? (float) realRect.getY()
                                : align == 1 ? (float) realRect.getY() + ((float) realRect.getHeight() - w) / 2f
                                : (float) realRect.getY() + (float) realRect.getHeight() - w;
                        floatRect.setRect((float) realRect.getX(), by, (float) realRect.getWidth(), w);
                    } else {
                        // Other directions compare the width with the span on axis 0 and build a
                        // full-height band whose left edge depends on the alignment and the
                        // section's text direction.
                        float w = pv.getLayoutSpan((byte)0);
                        if (!((float) realRect.getWidth() > w)) {
                            return 0;
                        }
                        float rx = (float) realRect.getX();
                        float rw = (float) realRect.getWidth();
                        float bx;
                        // Align 0 starts at the left edge for direction 2 and ends at the right
                        // edge otherwise. Align 1, or any align other than 2 and 3 with direction
                        // 1, is centred, and the rest mirror align 0. Example: x 0, width 60, span
                        // 20 and align 1 give bx 20.
                        if (align == 0) {
                            bx = paraDirProperty == 2 ? rx : rx + rw - w;
                        } else if (align == 1 || (align != 2 && align != 3 && paraDirProperty == 1)) {
                            bx = rx + (rw - w) / 2f;
                        } else {
                            bx = paraDirProperty == 2 ? rx + rw - w : rx;
                        }
                        floatRect.setRect(bx, (float) realRect.getY(), w, (float) realRect.getHeight());
                    }
                    if (!floatRect.contains(xt,yt)) {
                        containState.setIndex(-1);
                        return -1;
                    }
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    protected void setWPPageLocation(EditableObject sh, com.android.a.a.ac off) {
        // Only a moved object gets a new page coordinate; after that, any alignment (values 0 and
        // up) is dropped so the dragged position is kept.
        if (isMoveObject)
            WPShapeUtil.setPageCoordinate(sh, (WPShapeMediator) this.shapeView.getMediator(), off);
        if (isMoveObject) {
            if (sh.getHorAlignType() >= 0)
                sh.setHorAlignType((byte) -1);
            if (sh.getVerAlignType() >= 0)
                sh.setVerAlignType((byte) -1);
            // Layout type 6 also gets coordinate state 1, while every other layout type gets state
            // 0.
            if (sh.getLayoutType() == 6)// 移动时将对象偏移量置0
            {
                sh.setAnchorOffset(0, 0);
                sh.setCoordinateState((byte) 1);
            } else
                sh.setCoordinateState((byte) 0);
        } else {
            // When the object was not moved, shape type 28 has its attributes reapplied and its
            // text laid out again. For display mode 1, the text box is set visible and its mode is switched off.
            if (sh.getType() == 28) {
                AttrApplier.apply(sh);
                if (sh.getDisplayMode() == 1) {
                    sh.setGroupIndex(ChartAttributes.setMode(sh.getAttrTable(), sh.getTypeCodeF(), sh.getCheckedState(), false));
                    sh.setGroupIndex(ChartAttributes.setVisible(sh.getAttrTable(), sh.getTypeCodeF(), sh.getCheckedState(), true));
                }
                ((TextObject) sh.getDataObject()).dolayout();
                // Shape layout follows the text layout of its TextObject above.
                LayoutHelper.layoutShape(sh, shapeView);
            }
        }
    }

    @Override
    public void selectObject(EditableObject eo, boolean isSelectTableCell, boolean fromCollabration) {
        STWord word = (STWord) this.shapeView.getComponent();
        word.hideSoftInput();
        Document2 doc = word.getDocument();
        // In content types 4 and 6, a child of a container is selected as the whole container.
        if ((ContentTypeUtil.getContentType(doc) == 6
                || ContentTypeUtil.getContentType(doc) == 4)
                && (eo.getParent() instanceof ObjectContainer)) {
            eo = (EditableObject) eo.getParent();
        }
        super.selectObject(eo, isSelectTableCell, fromCollabration);
        long shapeOffset = WPShapeUtil.getShapeOffset(doc, eo);
        long offset = word.getCaret().getOffset(); //当前的caretPane不在锚点所在的段落，则将文档定位于锚点处
        // A shape offset of -1, a shape in the same area as the caret, or a held Ctrl key leaves
        // the caret alone; otherwise the caret moves into the shape's area and the status is
        // refreshed.
        if (shapeOffset != -1 && ControlUtil.getAreaType(shapeOffset) != ControlUtil.getAreaType(offset) &&
                !word.isCtrlPressed()) {
            ControlUtil.moveCaretToArea(word, shapeOffset, false);
            word.getStatusManager().updateIfReady();
        }
        word.repaint();
    }

    public void mousePressed(MotionEvent me) {
        STWord wp = (STWord) this.shapeView.getComponent();
        Document2 doc = wp.getDocument();
        if (FUtilities.hasComments(doc, 0)) {
            CommentHandler cmh = (CommentHandler) doc.getHandler(3);
            // 如果当前点到的不是批注，那么就停止编辑批注
            EditableObject eo = cmh.getCommentSolidObejct((STWord) this.shapeView.getComponent(), me.getX(), me.getY());
            if (eo == null) {
                FUtilities.stopEditingComment((STWord) this.shapeView.getComponent(), -1);
            }
        }
        EditableObject[] eos = this.shapeView.getMediator().getSelectedObjects(4);
        int type = ContentTypeUtil.getContentType(doc);
        // In content types 6 and 7, a press is ignored entirely while the first selected object is
        // of a type other than 5 or 6; with nothing selected, the press goes on.
        if ((type == 6 || type == 7)
                && (eos != null && (eos[0].getType() != 5 && eos[0].getType() != 6))) {
            return;
        }
        float zoom = wp.getZoom();

        // For ink marks, compares the page view under this press with the one under the previous
        // ink point, then stores this press as the new previous point.
        if (this.shapeView.isInkMark()) {
            if (ViewUtil.getViewIndex((int) (me.getX() / zoom), (int) (me.getY() / zoom), wp)
                    != ViewUtil.getViewIndex((int) ((float) this.lastInkPoint.getX() / zoom), (int) ((float) this.lastInkPoint.getY() / zoom), wp)) {
                isInSamePage = false;
            } else {
                isInSamePage = true;
            }
            this.lastInkPoint = wp.getMousePoint();
        }
        super.onTouchDown(wp, me);
    }


    public boolean mouseUp(View eventSource, MotionEvent me) {
        return super.onTouchUp(eventSource, me);
    }

    public void mouseReleased(MotionEvent me) {
        if (processAnchorAction((int) me.getX(), (int) me.getY(), 2)) {
            return;
        }
        EWord wp = (EWord) this.shapeView.getComponent();

        // Insert mode is reset before onTouchUp and the drag flags after it, so the superclass
        // still sees isMoveObject and isDragging as they were during the gesture.
        setInsertMode(false);
        super.onTouchUp(wp, me);
        this.isMoveObject = false;
        this.isDragging = false;
    }

    public void mouseMoved(MotionEvent me) {
        STWord wp = (STWord) this.shapeView.getComponent();
        if (isInAnchor(wp.getMousePoint(), wp)) {
            if (!this.shapeView.isNeedInsertLink()) {
                MainApp.getInstance().getShapeMode();
            }
            return;
        }
        super.onTouchMove(wp, me);
    }


    public void mouseDragged(MotionEvent me, MotionEvent me_move) {
        if (processAnchorAction((int) me_move.getX(), (int) me_move.getY(), 1)) {
            return;
        }
        EWord wp = (EWord) ((WPShapeMediator) this.shapeView.getMediator()).getWord();
        // Drags in shape mode 1 switch insert mode on, and mouseReleased switches it off.
        this.isDragging = true;
        if (MainApp.getInstance().getShapeMode() == 1) {
            setInsertMode(true);
        }
        // Pen shape mode (shape mode 1, ink marking, or a getYutongMode value above -1) skips the
        // content edge check at the end.
        boolean isWPPenShapeMode = (MainApp.getInstance().getShapeMode() == 1 || this.shapeView.isInkMark()
                || this.shapeView.getMediator().getYutongMode() > -1);
        // Unlike isInWPShape, the hit state is recomputed from the current mouse point on every
        // drag event.
        containState = getContainState(wp.getMousePoint());
        int shapeStat = containState.getHitType();
        EditableObject[] eos = this.shapeView.getMediator().getSelectedObjects(4);
        // For a single selected object hit with types 0 to 7, a rotated object of type 7 has its
        // view location follow the drag.
        if ((shapeStat >= 0 && shapeStat <= 7 ) && eos != null  && eos.length == 1 && eos[0] != null) {
            if (eos[0].getRotation() != 0 && eos[0].getType() == 7) {
                updateViewLocation(me_move);
            }
            EditableObject solidObject = WPShapeUtil.getSolidObjectByPoint(wp, wp.getMousePoint(), true);
            boolean sample = false;
            // sample is true when the object under the point is of type 7 and its text view starts
            // at the same whole-unit position as the shape view. Example: bounds (100.6, 40.2) and
            // a location of (201.4, 80.6) at zoom 2, which is (100.7, 40.3), both truncate to
            // (100, 40).
            if (solidObject != null && solidObject.getType() == 7) {
                ViewBounds viewBounds = NodeFactory.getInstance();
                TextObject objectContainer = (TextObject) solidObject.getDataObject();
                viewBounds = objectContainer.getView().getViewBounds(viewBounds);
                float viewX = viewBounds.getX();
                float viewY = viewBounds.getY();
                com.android.a.a.d.n layLoc = this.shapeView.getViewLocation();
                float layLocx = (float) layLoc.getX() / wp.getZoom();
                float layLocy = (float) layLoc.getY() / wp.getZoom();
                int boundsX = (int) viewX;
                int boundsY = (int) viewY;
                int locX = (int) layLocx;
                int locY = (int) layLocy;
                if (boundsX == locX && boundsY == locY) {
                    sample = true;
                }
            }

            // needUpdateViewLocation is set only around this call, so a type 21 object skips the
            // app-type and layout checks in updateViewLocation.
            if (sample && eos[0].getType() == 21) {
                needUpdateViewLocation = true;
                updateViewLocation(me_move);
                needUpdateViewLocation = false;
            }
        }
        // A hit of type 13 on the one selected layout type 6 object, hit at down and not being
        // edited, goes to the mouse manager, and a drag follows only if it accepts.
        if (shapeStat == 13 && !wp.getMediator().getView().isEditing()
                && downHitSelectedObject && eos != null && eos.length == 1
                && eos[0].getLayoutType() == 6) {
            boolean tempFlag = wp.getMouseManager().handleShapeTouch(me, eos[0]);
            if (tempFlag) {
                processMoveForDrag(me_move);
            }
        } else {
            // With several pointers, the original event is passed so the superclass gets all of
            // them; a single pointer uses the move event.
            if (me.getPointerCount() > 1) {
                super.onTouchMove(wp, me);
            } else {
                super.onTouchMove(wp, me_move);
            }
            // While objects are being moved, auto scrolling starts once updateAutoScroll returns
            // true for the event.
            if (isMoveObject()) {
                wp.getMouseManager().initAutoScroller();
                if (wp.getMouseManager().updateAutoScroll(me)) {
                    wp.getMouseManager().startAutoScroll();
                }
            }
        }
        // The content edge check is also skipped in pen mode with shape mode 1 or 4.
        if (me_move != null) {
            if (!isWPPenShapeMode) {
                if (ControlUtil.isPenMode(wp) && (MainApp.getInstance().getShapeMode() == 4 || MainApp.getInstance().getShapeMode() == 1)) {
                    return;
                }
                autoScrollContent(wp.getMousePoint(), wp);
            }
        }
    }

    public void updateViewLocation(MotionEvent me) {
        // Unless forced, only app types 1 and 3 update the location, and not while the insert
        // object has layout type 6. Shape mode 1 never updates, even when forced.
        if (!needUpdateViewLocation) {
            if ((MainApp.getInstance().getAppType() != 1 && MainApp.getInstance().getAppType() != 3)
                    || (currentInsertObject != null && currentInsertObject.getLayoutType() == 6)) {
                return;
            }
        }
       if(MainApp.getInstance().getShapeMode() == 1){
           return;
       }
        WPShapeView wpShapeView = (WPShapeView) shapeView;
        STWord word = wpShapeView.getComponent();
        com.android.a.a.ac point = word.getMousePoint();
        // During a resize, the location is not moved once the point leaves the paragraph view that
        // holds the shape's current location; if either view is missing, the update goes on.
        if (beginResize) {
            com.android.a.a.d.n shapeCoordinate = wpShapeView.getViewLocation();
            float scale = word.getZoom();
            ParagraphView start = ViewUtil.findViewAt(word, (int) (shapeCoordinate.getX() / scale),
                    (int) (shapeCoordinate.getY() / scale));
            ParagraphView end = ViewUtil.findViewAt(word, (int) (point.x / scale),
                    (int) (point.y / scale));
            if (start != null && end != null && !start.equals(end)) {
                return;
            }
        }
        // The page point is stored on the view first, and the handler's own location is then
        // copied from the view so both agree.
        wpShapeView.setViewLocation(WPShapeUtil.getPagePoint(word, point));
        setViewLocation(wpShapeView.getViewLocation());
    }


    private void autoScrollContent(com.android.a.a.ac pt, STWord word) {
        // 仅做边界判断，不执行滚动
        com.android.a.a.ae rect = word.getVisibleRect();
        if (pt.x < rect.a + 20) {
            if (rect.a <= 0) {
                return;
            }
        } else if (pt.x > rect.a + rect.c - 20 && rect.a + rect.c >= word.getWidth()) {
            return;
        }
        if (pt.y < rect.b + 20) {
            return;
        }
        if (pt.y > rect.b + rect.d - 20) {
            word.getHeight();
        }
    }

    public void setComponent(STWord w) {
        this.component = w;
    }

    /**
     * Replaces the view from which every handler method reads its mediator, component and
     * locations.
     */
    public void setView(ViewController view) {
        this.shapeView = view;
    }

    public void setInsertMode(boolean insert) {
        this.isInsert = insert;
    }

    public boolean isInsertMode() {
        return isInsert;
    }

    @Override
    public boolean canStopEdit(EditableObject eo) {
        // An editor that is not an EWord, null included, never allows stopping; a null object
        // always does.
        if (!(this.shapeView.getEditor() instanceof EWord)) {
            return false;
        }
        EWord wp = (EWord) this.shapeView.getEditor();
        if (wp == null || eo == null) {
            return true;
        }

        long pos = wp.getDocument().getPosition(eo.getPositionID());
        long offset = WpTextUtils.getAreaMask(pos);
        // Objects whose position falls in the area with this mask cannot stop editing; any other
        // area can.
        if (offset == 5764607523034234880L) {
            return false;
        }
        return true;
    }
}
