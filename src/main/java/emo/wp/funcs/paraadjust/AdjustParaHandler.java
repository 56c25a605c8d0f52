/*
 * Lets the user change a paragraph's spacing and indents by dragging on its shaded edit area, then
 * applies the result as paragraph formatting. A press with no side active selects a paragraph and
 * stores its start in offset. With a side set through setActionType, pressedParaEditing records
 * the starting value, draggedParaEditing recomputes lineValue, vLineValue and isHanging from the
 * drag and moves the rubber line, and releaseParaEditing writes the values through the word's
 * action manager. drawParaSpacingInfo paints the area, the indent markers, a value label and the
 * rubber line for every fragment of the paragraph. All of these share the handler's fields, so
 * press, drag and release must come in that order for one gesture.
 */
package emo.wp.funcs.paraadjust;

import emo.wp.funcs.wpshape.WPShapeUtil;
import com.android.a.a.ac;
import com.android.a.a.ad;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.x;

import emo.commonkit.MeasureUtil;
import app.ui.widget.ParagraphFormat;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.image.ShapePaints;
import emo.main.MainApp;
import emo.resource.measure.MeasureStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.TextRangeElement;
import emo.table.view.TableViewFactory;
import emo.wp.border.ShadingRenderer;
import emo.wp.insert.frame.InsertionUtil;
import app.wp.control.ActionManager;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

import java.text.DecimalFormat;

/**
 * Keeps the state of one paragraph-adjust gesture for the STWord given to the constructor; every
 * method reads the paragraph again from offset rather than holding a view between calls.
 */
public class AdjustParaHandler {

    /**
     * Stroke set before the rubber line is drawn in XOR mode by drawRubberLine.
     */
    private final e_2 STROKE = new e_2(1f, 0, 0,
            10f, new float[]{2f, 2f}, 0);

    /**
     * 鼠标位于编辑框之外
     */
    public final int ADJUST_NO_SIDE = 0;

    /**
     * 编辑框顶边框的位置
     */
    public final int ADJUST_TOP_SIDE = 1;

    /**
     * 位于编辑框底边框的位置
     */
    public final int ADJUST_BOTTOM_SIDE = 2;

    /**
     * 编辑框左侧
     */
    public final int ADJUST_LEFT_SIDE = 3;

    /**
     * 编辑框右侧
     */
    public final int ADJUST_RIGHT_SIDE = 4;

    /**
     * 首行缩进标记
     */
    public final int ADJUST_FIRST_ROW = 5;

    /**
     * 第二行缩进标记
     */
    public final int ADJUST_SECOND_ROW = 6;

    /**
     * 关闭段落编辑
     */
    public final int ADJUST_CLOSE_EDIT = 7;

    /**
     * When non-null, closeIcon is drawn at the right edge of the first fragment's shaded area.
     */
    private x closeIcon;
    private x rowIcon;
    private x colIcon;

    /**
     * Rebuilt on every paint by paintAdjustFSIndent from the first child view and from the second
     * or third child view.
     */
    private ad firstPolygon;
    private ad secondPolygon;

    /**
     * Created lazily by the two getters and dropped by dispose; the selected one marks the marker
     * that matches the active action.
     */
    private g unSelectedColor;
    private g selectedColor;

    /**
     * Holds one of the ADJUST_* constants and is set from outside through setActionType; with
     * ADJUST_NO_SIDE a press selects a paragraph instead of starting a drag.
     */
    private int actionType;

    /**
     * Press position; for the row markers pressedParaEditing moves it to the marker's document
     * position, so drag deltas are measured from the marker and not from the finger.
     */
    private ac startPoint;

    /**
     * For the top and bottom sides lineValue is spacing in lines; for the left and right sides and
     * for the row markers it is the left or right indent in characters. For the row markers, -1
     * marks a paragraph with a single child view and suppresses both the left-indent label and the
     * left-indent change on release.
     */
    private float lineValue;
    /**
     * First-line or hanging indent in characters, set only by the row-marker actions.
     */
    private float vLineValue;
    /**
     * Right indent in characters captured at press; a right-side drag adds its delta to this
     * value.
     */
    private float rinsetG;
    /**
     * Chooses the hanging-indent label and tab index 2 on release, tab index 1 otherwise.
     */
    private boolean isHanging;
    private boolean isFirst = true;

    /**
     * Start offset of the paragraph under edit, -1 until one is chosen; changeParaEditStatus
     * compares against it to tell whether a press hit a new paragraph.
     */
    public long offset = -1;
    /**
     * Blocks a nested changeParaEditStatus call while one is running.
     */
    private boolean doChange;
    /**
     * Painting of the edit area happens only while this is true.
     */
    public boolean isParaEditing;

    /**
     * isPressed and isDragged together decide whether the value label is drawn and whether release
     * applies a format.
     */
    public boolean isPressed;
    private boolean isDragged;
    /**
     * True only while fireStatusEvent runs from enterParaEditing, escapeParaEditing or
     * switchPerform with flag 0.
     */
    public boolean isStateChanged;

    // 拖动时参考线的起点和终点
    public n.b rStartPoint = new n.b();
    /**
     * Both rubber-line points are stored unzoomed; drawRubberLine multiplies them by zoom.
     */
    public n.b rEndPoint = new n.b();
    public p.b rRectangle = new p.b();

    public STWord word;

    /**
     * The handler reads zoom, selection, caret, document and action manager from this word on
     * every call.
     */
    public AdjustParaHandler(STWord word) {
        this.word = word;
    }

    /**
     * Multiplies each stored point by the current zoom, using its a component as x and its b
     * component as y, and draws a single line in XOR mode with STROKE.
     */
    private void drawRubberLine(com.android.a.a.p g) {
        float zoom = this.word.getZoom();
        int startY = (int) (this.rStartPoint.b * zoom);
        int endY = (int) (this.rEndPoint.b * zoom);
        int startX = (int) (this.rStartPoint.a * zoom);
        int endX = (int) (this.rEndPoint.a * zoom);

        q g2 = (q) g;
        g2.setStroke(this.STROKE);
        g2.setXORMode(com.android.a.a.g.a);
        g2.drawLine(startX, startY, endX, endY);
    }

    // 可用宽度或高度不足时缩小给定的尺寸
    private float getFiteWidth(float childHeight, float topHeight, float w) {
        // w plus a margin of 2 must fit within both limits. For example, w=20 needs 22, so
        // childHeight 10 gives 10/2-1=4, while enough childHeight with topHeight 15 gives min(20,
        // 15/1.5-1)=9. The topHeight test still compares against the margin computed from the
        // original w.
        float hfTotalWidth = w + 2;
        if (childHeight >= hfTotalWidth && topHeight >= hfTotalWidth) {
            return w;
        }
        if (childHeight < hfTotalWidth) {
            w = childHeight / 2 - 1;
        }
        return topHeight < hfTotalWidth ? Math.min(w, topHeight / 1.5f - 1) : w;
    }

    /**
     * Gets the section-grid line pitch in pixels for the section holding the field offset (not
     * pView's own offset). When the grid reports Float.MIN_VALUE it falls back to the document's
     * default line span, and it returns -1 when no section element is found. Top and bottom
     * distances are divided by this value to express them in lines.
     */
    private float getPageLineSpace(ParaView pView) {

        float space, lineSpace = -1f;
        LayoutView phase = pView.getParent();
        while (phase != null && phase.getType() != 10) {
            phase = phase.getParent();
        }
        Document2 doc = pView.getDocument();
        AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        Paragraph paragraph = WpTextUtils.getSectionElement(doc, offset);

        if (paragraph != null) {
            space = styleManager.getPageLineSpan(styleManager.getSectionGrid(paragraph.getAttributes()));
            if (space == Float.MIN_VALUE) {
                float cpi = AttrApplier.getDefaultLineSpan(doc);
                lineSpace = cpi * MeasureUtil.pixelsPerPoint;
            } else {
                lineSpace = space * MeasureUtil.pixelsPerPoint;
            }
        }
        return lineSpace;
    }

    /**
     * Scans only the frame's direct children and returns the first one of type 3 that contains
     * offset, or the frame itself when none does.
     */
    private ParaView getParaFormFrame(ParaView view, long offset) {
        LayoutView child = view.getChildView();
        while (child != null) {
            if (child.getType() == 3 && child.containPosition(offset, false)) {
                return (ParaView) child;
            }
            child = child.getNextView();
        }
        return view;
    }

    private g getSelectedColor() {
        if (this.selectedColor == null) {
            this.selectedColor = new g(0, 128, 255);
        }
        return this.selectedColor;
    }

    private g getUnSelectedColor() {
        if (this.unSelectedColor == null) {
            this.unSelectedColor = new g(108, 143, 177);
        }
        return this.unSelectedColor;
    }

    /**
     * Draws the first-line marker at the first child view and, when there is more than one child,
     * the second marker at the second child, or at the third when there are exactly three. Only
     * the fragment passed with isLeft true gets markers. Each outline is centred on the child's
     * zoomed x, 4 pixels wide, and runs from the child's top down to a point 13 pixels below. The
     * marker that matches actionType uses the selected color.
     */
    private void paintAdjustFSIndent(q g2, ParaView pView, float offsetX, float offsetY, boolean isLeft, boolean isRight) {

        int x = 0, y;
        LayoutView start = pView.getChildView();
        if (start == null || !isLeft) {
            return;
        }
        // The caller's stroke is saved here and restored at the end, so later drawing on g2 keeps
        // its own stroke.
        ah stroke = g2.getStroke();
        e_2 stroke2 = new e_2(1.5f);
        int actionType = getActionType();
        g2.setColor(actionType == ADJUST_FIRST_ROW ? getSelectedColor() : getUnSelectedColor());
        float zoom = this.word.getZoom();

        g2.setStroke(stroke2);
        x = (int) ((start.getX() + offsetX) * zoom);
        y = (int) ((start.getY() + offsetY) * zoom);
        int[] xs = {x + 2, x + 2, x, x - 2, x - 2};
        int[] ys = {y, y + 12, y + 13, y + 12, y};
        firstPolygon = new ad(xs, ys, xs.length);
        g2.draw(this.firstPolygon);
        LayoutView temp;
        int childCount = pView.getChildCount();
        boolean isSuper = childCount > 1;
        if (isSuper) {
            temp = start.getNextView();
        } else {
            temp = null;
        }

        // With exactly three children the middle one is skipped; pressedParaEditing picks the same
        // child, so the drag starts where the marker is drawn.
        if (childCount == 3) {
            temp = temp.getNextView();
        }

        if (temp != null) {
            g2.setColor(actionType == ADJUST_SECOND_ROW ? getSelectedColor() : getUnSelectedColor());
            x = (int) ((temp.getX() + offsetX) * zoom);
            y = (int) ((temp.getY() + offsetY) * zoom);
            xs = new int[5];
            ys = new int[5];
            xs[0] = xs[1] = x + 2;
            xs[2] = x;
            xs[3] = xs[4] = x - 2;
            ys[0] = y;
            ys[1] = y + 12;
            ys[2] = y + 13;
            ys[3] = y + 12;
            ys[4] = y;
            this.secondPolygon = new ad(xs, ys, xs.length);
            g2.draw(this.secondPolygon);
        }
        g2.setStroke(stroke);
    }

    private void setRubberLine(float x1, float y1, float x2, float y2) {
        this.rStartPoint.a(x1, y1);
        this.rEndPoint.a(x2, y2);
    }

    /**
     * Selects the whole paragraph at offset and reports whether it differs from the one already
     * under edit. It returns false when there is no view, when a call is already running, or when
     * the old offset falls inside the new paragraph's range. On true, the field offset becomes the
     * paragraph's start.
     */
    public boolean changeParaEditStatus(long offset) {

        ParaView pView = this.getParagraphView(this.word, offset);
        if (pView == null) {
            return false;
        }

        // doChange is reset in finally, so a step that throws does not leave later calls blocked.
        if (!doChange) {
            try {
                doChange = true;
                // Area types 1 and 2 call setHFEditing(true, …) with true or false as the second
                // argument; any other area calls it with false and then deals with the selected
                // objects.
                int gt = ControlUtil.getAreaType(offset);
                switch (gt) {
                    case 1:
                        this.word.setHFEditing(true, true);
                        break;

                    case 2:
                        this.word.setHFEditing(true, false);
                        break;

                    default:
                        this.word.setHFEditing(false, true);
                        EditorController mediator = this.word.getMediator();
                        EditableObject[] sels = mediator.getSelectedObjects();
                        // Every selected object except the one being edited is deselected; if
                        // nothing is being edited, everything is deselected.
                        if (sels != null && sels.length > 0) {
                            EditableObject impactedEditor = null;
                            ViewController view = mediator.getView();
                            if (view != null && view.isEditing()) {
                                impactedEditor = view.getEditObject();
                            }

                            if (impactedEditor != null) {
                                for (int i = 0; i < sels.length; i++) {
                                    if (sels[i] != impactedEditor) {
                                        mediator.deSelect(sels[i]);
                                    }
                                }
                            } else {
                                mediator.deSelectAll();
                            }
                        }
                        EditableObject editableObject = WPShapeUtil
                                .getShapeByOffset(this.word.getDocument(), offset);
                        // setEditStarting brackets beginEdit, so the flag is raised only while the
                        // shape at offset starts editing.
                        if (editableObject != null) {
                            ContentTypeUtil.setEditStarting(true);
                            this.word.getMediator().getView().beginEdit(editableObject);
                            ContentTypeUtil.setEditStarting(false);
                        }
                }

                long start = pView.getElemStart(word.getDocument());
                long end = pView.getElemEnd(word.getDocument());
                // The selection covers the paragraph even on the false path that follows.
                this.word.getCaret().setSelectionRanges(new long[]{start, end});
                // Same paragraph as before: offset is kept, and pressedParaEditing returns without
                // repainting.
                if (start <= this.offset && end > this.offset) {
                    return false;
                }
                this.offset = start;

            } finally {
                doChange = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Drops cached references; because word becomes null, no other method may be called
     * afterwards.
     */
    public void dispose() {
        this.closeIcon = null;
        this.rowIcon = null;
        this.colIcon = null;
        this.firstPolygon = null;
        this.secondPolygon = null;
        this.unSelectedColor = null;
        this.selectedColor = null;
        this.startPoint = null;
        this.rStartPoint = null;
        this.rRectangle = null;
        this.word = null;
    }

    /**
     * Recomputes the value for the active side from the current point p relative to startPoint and
     * moves the rubber line; it returns silently for no side, a missing view, a special paragraph,
     * a missing format or a value out of range. Only an accepted move reaches the repaint.
     */
    public void draggedParaEditing(ac p) {

        int actionType = this.getActionType();
        if (actionType == ADJUST_NO_SIDE) {
            return;
        }

        this.isDragged = true;

        ParaView pView = getParagraphView(this.word, this.offset);
        if (pView == null) {
            return;
        }

        if (this.isSpecialPara(pView.getElement())) {
            return;
        }

        // The insets of this copy include the gaps shared with the neighbouring views, so the
        // spacing shown matches the full gap between paragraphs.
        ParaView newParaView = this.getNewParaView(pView);
        float leftWidth = newParaView.getLeftInset();
        float topHeight = newParaView.getTopInset();
        float rightWidth = newParaView.getRightInset();
        float bottomHeight = newParaView.getBottomInset();

        ParagraphFormat pfh = null;
        STWord word = this.word;
        pfh = InsertionUtil.getParaFormat(word, word.getSelectionArray(), pView.getElement());
        if (pfh == null) {
            return;
        }

        ViewBounds bounds = new ViewBounds();
        bounds = ViewUtil.getAbsoluteBounds(pView, bounds);
        LayoutView childView = pView.getChildView();
        float line_space = this.getPageLineSpace(pView);

        switch (actionType) {
            case ADJUST_TOP_SIDE:
                // Dragging up grows the spacing before: the starting gap plus the upward travel,
                // in pixels, truncated to an int.
                int spacingBeforeValue = (int) (this.startPoint.y - p.y + topHeight);
                if (spacingBeforeValue >= 0) {
                    this.lineValue = (float) spacingBeforeValue / line_space;
                    // Values just below a multiple of 0.5 snap to it. With line_space 20, 29 px
                    // gives 1.45, so tenths is 14 and nextTenths is 15, which snaps to 1.5. 30 px
                    // gives 1.5 through the first test. 25 px gives 1.25, where nextTenths 13 is
                    // no multiple of 5, so there is no snap.
                    int tenths = (int) ((this.lineValue + 0.01f) * 10);
                    int nextTenths = (int) ((this.lineValue + 0.1f) * 10);

                    // 接近 0.5 的倍数时吸附到该值
                    if (tenths % 5 == 0 && tenths == (int) (this.lineValue * 10)) {
                        this.lineValue = (float) (int) ((this.lineValue + 0.01f) * 10) / 10;
                        this.initHorRubberLine(p.y);
                    } else if (nextTenths % 5 == 0 && nextTenths == tenths + 1) {
                        this.lineValue = (float) (int) ((this.lineValue + 0.1f) * 10) / 10;
                        this.initHorRubberLine(p.y);
                    } else {
                        this.initHorRubberLine(p.y);
                    }
                } else {
                    // Negative spacing is rejected; lineValue and the rubber line keep their last
                    // accepted values.
                    return;
                }
                break;
            case ADJUST_BOTTOM_SIDE:
                // Mirror of the top case: dragging down grows the spacing after, and the same
                // snapping applies.
                spacingBeforeValue = (int) (p.y - this.startPoint.y + bottomHeight);
                if (spacingBeforeValue >= 0) {
                    this.lineValue = (float) spacingBeforeValue / line_space;
                    int tenths = (int) ((this.lineValue + 0.01f) * 10);
                    int nextTenths = (int) ((this.lineValue + 0.1f) * 10);

                    if (tenths % 5 == 0 && tenths == (int) (this.lineValue * 10)) {
                        this.lineValue = (float) (int) ((this.lineValue + 0.01f) * 10) / 10;
                        this.initHorRubberLine(p.y);
                    } else if (nextTenths % 5 == 0 && nextTenths == tenths + 1) {
                        this.lineValue = (float) (int) ((this.lineValue + 0.1f) * 10) / 10;
                        this.initHorRubberLine(p.y);
                    } else {
                        this.initHorRubberLine(p.y);
                    }
                } else {
                    return;
                }
                break;

            case ADJUST_LEFT_SIDE:
                // The new left indent is the starting inset plus the horizontal travel. It must
                // not go negative, and the travel may not exceed the view width; the result is
                // converted from pixels to points to characters.
                int leftIndentValue = (int) (p.x - this.startPoint.x + leftWidth);
                if (leftIndentValue >= 0 && ((p.x - this.startPoint.x) <= pView.getWidth())) {
                    this.lineValue = MeasureUtil.pixelsToPoints(leftIndentValue);
                    this.lineValue = MeasureUtil.pointsToChars(lineValue);
                    this.initVerRubberLine(p.x);
                } else {
                    return;
                }
                break;

            case ADJUST_RIGHT_SIDE:
                // Dragging left grows the right indent, which is accepted while it stays in [0,
                // 520) pixels.
                int rightIndentValue = (int) (startPoint.x - p.x + rightWidth);
                if (rightIndentValue >= 0 && rightIndentValue < 520) {
                    // Only the travel is converted, then added to the right indent captured at
                    // press; a travel worth one character on an indent of 2 gives 3.
                    this.lineValue = MeasureUtil.pixelsToPoints(startPoint.x - p.x);
                    this.lineValue = MeasureUtil.pointsToChars(lineValue) + rinsetG;
                    this.initVerRubberLine(p.x);
                } else {
                    return;
                }
                break;

            case ADJUST_FIRST_ROW:
                if (childView == null) {
                    return;
                }
                // flag is false when the paragraph has a single child view; lineValue then becomes
                // -1 below.
                boolean flag = childView.getNextView() != null;
                // The new first-line position is the current first-line indent (extra space when
                // the last flag is set) turned into view pixels plus the travel since the marker.
                // left is the current left indent in pixels.
                float x = (float) (p.x - this.startPoint.x);
                float left = 0f;
                if (pfh.isWrapInline()) {
                    left = MeasureUtil.pointsToPixels(MeasureUtil.charsToPoints(pfh.getDefaultSpacing()));
                } else {
                    left = pfh.getLeftIndent();
                }
                float leftX = pfh.isLastFlag() ? pfh.getExtraSpace()
                        : MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(pfh.getFirstLineIndent()));
                leftX = MeasureUtil.pointsToViewPixels(MeasureUtil.charsToPoints(leftX));
                leftX += x;
                if (leftX > pView.getWidth()) {
                    return;
                }
                // A non-negative position is a plain first-line indent, and the left indent stays
                // as it is.
                if (leftX >= 0) {
                    this.vLineValue = MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(leftX));
                    this.lineValue = MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(left));
                    this.isHanging = false;
                } else {
                    // A negative position becomes a hanging indent, paid for by moving the left
                    // indent. With left 40 px and position -10, the left indent becomes 30 px in
                    // characters, and the hang is the difference between 40 px and 30 px in
                    // characters.
                    float tab = Math.abs(leftX);
                    if (tab <= left) {
                        this.lineValue = MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(left - tab));
                        this.vLineValue = MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(left)) - this.lineValue;
                        this.isHanging = true;
                    } else {
                        // Past the left indent everything resets to 0 (lineValue -1 for a single
                        // child view) and the method returns before the rubber line or repaint.
                        this.vLineValue = 0;
                        this.lineValue = 0;
                        if (!flag) {
                            this.lineValue = -1f;
                        }
                        this.isHanging = false;
                        return;
                    }
                }
                if (!flag) {
                    this.lineValue = -1f;
                }
                this.initVerRubberLine(p.x);
                break;

            case ADJUST_SECOND_ROW:
                if (childView == null) {
                    return;
                }
                flag = childView.getNextView() != null;
                // The line is clamped so it never goes left of the paragraph's outer edge,
                // bounds.x minus the left inset; x is the distance from that edge.
                int lineX = p.x;
                x = lineX - (bounds.x - leftWidth);
                if (x < 0) {
                    x = 0;
                    lineX = (int) (bounds.x - leftWidth);
                }
                leftX = x;
                float firstX = bounds.x + childView.getX();
                // Hanging means the second-row marker sits at or right of the first child's start.
                this.isHanging = firstX <= lineX;
                float hang = firstX - lineX;

                // With the marker left of the first line, the new left indent is the marker's
                // distance from the outer edge, and the gap up to the first line is the first-line
                // indent. Otherwise the left indent is unchanged and the gap beyond the first line
                // is the hang.
                if (hang > 0) {
                    this.lineValue = MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(leftX));
                    this.vLineValue = MeasureUtil.pixelsToPoints(hang);

                } else {
                    this.lineValue = pfh.isWrapInline() ? pfh.getDefaultSpacing()
                            : MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(pfh.getLeftIndent()));
                    this.vLineValue = MeasureUtil.pixelsToPoints(lineX - firstX);
                }
                // vLineValue holds points up to here and characters from here on.
                this.vLineValue = MeasureUtil.pointsToChars(vLineValue);
                if (!flag) {
                    this.lineValue = -1f;
                }
                this.initVerRubberLine(lineX);
                break;

            default:
                return;
        }
        this.word.repaint();
    }

    /**
     * Paints the edit area for every fragment reached through getNextFrag, with isBegin true only
     * for the first and isEnd true only for the last. While a side is active and pressed or
     * dragged, it then draws a label for the current value and the rubber line.
     */
    public void drawParaSpacingInfo(com.android.a.a.p g) {

        boolean isBegin = true;
        ParaView pView = getParagraphView(this.word, this.offset);
        LayoutView temp = null;
        while (pView != null) {
            temp = pView.getNextFrag();
            boolean isEnd = temp == null;
            this.paintParaAdjustArea(g, pView, isBegin, isEnd);
            pView = (ParaView) temp;
            isBegin = false;
        }

        if (this.getActionType() == ADJUST_NO_SIDE) {
            return;
        }
        if (!this.isPressed && !this.isDragged) {
            return;
        }
        float zoom = this.word.getZoom();
        g oldColor = g.getColor();
        g tempColor = new g(52, 57, 53);
        g.setColor(tempColor);
        int actionType = this.getActionType();
        // The label is anchored at the zoomed midpoint of the rubber line.
        int y = (int) ((this.rStartPoint.b + this.rEndPoint.b) * zoom) / 2;
        int x = (int) ((this.rStartPoint.a + this.rEndPoint.a) * zoom) / 2;
        String valueText = null;
        // Two decimals; for example lineValue 1.5 shows as 1.50.
        DecimalFormat format = new DecimalFormat("0.00");
        valueText = format.format(lineValue);

        switch (actionType) {
            case ADJUST_TOP_SIDE:

                // Spacing-before label, centred on the anchor and 15 pixels above it. The c extent
                // of the measured bounds serves as the horizontal size and the d extent as the
                // vertical size of the filled box.
                String text = "段前间距:" + valueText + MeasureStrings.line;
                ae bounds = g.getFontMetrics().getStringBounds(text, null).getBounds();
                g.fillRect(x - bounds.c / 2 - 5, y - bounds.d - 15, bounds.c + 10, bounds.d + 10);
                g.setColor(new g(203, 198, 202));
                g.drawString(text, x - bounds.c / 2, y - 15);
                g.setColor(oldColor);
                break;

            case ADJUST_BOTTOM_SIDE:
                // Spacing-after label, placed 5 pixels below the anchor.
                text = "段后间距:" + valueText + MeasureStrings.line;
                bounds = g.getFontMetrics().getStringBounds(text, null).getBounds();
                g.fillRect(x - bounds.c / 2 - 5, y + 5, bounds.c + 10, bounds.d + 10);
                g.setColor(new g(203, 198, 202));
                g.drawString(text, x - bounds.c / 2, y + 6 + bounds.d);
                g.setColor(oldColor);
                break;

            case ADJUST_LEFT_SIDE:
                pView = getParagraphView(this.word, this.offset);
                if (pView == null) {
                    return;
                }
                ViewBounds rect = ViewUtil.getAbsoluteBounds(pView, new ViewBounds());
                // Absolute bounds are in document units, so they are scaled to match the zoomed
                // label coordinates.
                rect.setBounds(rect.x * zoom, rect.y * zoom, rect.width * zoom, rect.height * zoom);

                text = "左缩进:" + valueText + "字符";
                bounds = g.getFontMetrics().getStringBounds(text, null).getBounds();
                // Left-indent label, ending left of the rubber line and centred on the paragraph's
                // height.
                g.fillRect(x - bounds.c - 15, (int) (rect.y + rect.height / 2.0f) - bounds.d / 2 - 5, bounds.c + 10,
                        bounds.d + 10);
                g.setColor(new g(203, 198, 202));
                g.drawString(text, x - bounds.c - 10, (int) (rect.y + rect.height / 2.0f) - bounds.d / 2 + 10);
                g.setColor(oldColor);
                break;

            case ADJUST_RIGHT_SIDE:
                pView = getParagraphView(this.word, this.offset);
                if (pView == null) {
                    return;
                }
                rect = ViewUtil.getAbsoluteBounds(pView, new ViewBounds());
                rect.setBounds(rect.x * zoom, rect.y * zoom, rect.width * zoom, rect.height * zoom);

                text = "右缩进:" + valueText + "字符";
                bounds = g.getFontMetrics().getStringBounds(text, null).getBounds();
                // Right-indent label, starting right of the rubber line.
                g.fillRect(x + 5, (int) (rect.y + rect.height / 2.0f) - bounds.d / 2 - 5, bounds.c + 10, bounds.d + 10);
                g.setColor(new g(203, 198, 202));
                g.drawString(text, x + 10, (int) (rect.y + rect.height / 2.0f) - bounds.d / 2 + 10);
                g.setColor(oldColor);
                break;

            case ADJUST_FIRST_ROW:
            case ADJUST_SECOND_ROW:

                pView = getParagraphView(this.word, this.offset);
                if (pView == null) {
                    return;
                }
                rect = ViewUtil.getAbsoluteBounds(pView, new ViewBounds());
                rect.setBounds(rect.x * zoom, rect.y * zoom, rect.width * zoom, rect.height * zoom);
                String name = "首行缩进";
                if (this.isHanging) {
                    name = "悬挂缩进";
                }

                // The first-line or hanging label sits above the paragraph top, centred on the
                // line.
                if (this.vLineValue >= 0) {

                    valueText = format.format(this.vLineValue);
                    text = name + ": " + valueText + "字符";
                    bounds = g.getFontMetrics().getStringBounds(text, null).getBounds();
                    g.fillRect(x - bounds.c / 2 - 5, (int) rect.y - bounds.d - 15, bounds.c + 10, bounds.d + 10);
                    g.setColor(new g(203, 198, 202));
                    g.drawString(text, x - bounds.c / 2, (int) rect.y - 15);
                }

                // Chooses the x where the left-indent label ends: the first child's start for a
                // hanging second-row drag, the paragraph's left for a non-hanging first-row drag,
                // and the rubber line otherwise.
                if (actionType == ADJUST_SECOND_ROW) {
                    if (this.isHanging) {
                        LayoutView textView = pView.getChildView();
                        x = (int) (rect.x + textView.getX());
                    }
                } else {
                    if (!this.isHanging) {
                        x = (int) rect.x;
                    }
                }
                // A lineValue of -1 (single child view) hides this label.
                if (this.lineValue >= 0) {
                    valueText = format.format(this.lineValue);
                    text = "左缩进:" + valueText + "字符";
                    bounds = g.getFontMetrics().getStringBounds(text, null).getBounds();
                    g.setColor(tempColor);
                    g.fillRect(x - bounds.c - 15, (int) (rect.y + rect.height / 2.0f) - bounds.d / 2 - 5, bounds.c + 10,
                            bounds.d + 10);
                    g.setColor(new g(203, 198, 202));
                    g.drawString(text, x - bounds.c - 10, (int) (rect.y + rect.height / 2.0f) - bounds.d / 2 + 10);
                }
                g.setColor(oldColor);
                break;
            default:
                break;
        }
        // The rubber line is drawn after the labels.
        drawRubberLine(g);
    }

    /**
     * Enters edit mode on the paragraph at the selection start, then fires the status event with
     * isStateChanged raised so listeners can see the mode change.
     */
    public void enterParaEditing() {
        this.isParaEditing = true;
        this.changeParaEditStatus(this.word.getSelectionStart());
        isStateChanged = true;
        this.word.fireStatusEvent();
        isStateChanged = false;
        word.repaint();
    }

    public void escapeParaEditing() {
        this.isParaEditing = false;
        isStateChanged = true;
        // Puts the caret on the last position of the selection, which is the edited paragraph,
        // when ControlUtil allows it.
        long offset = this.word.getSelectionEnd() - 1;
        if (ControlUtil.canMoveCaretTo(word, offset)) {
            this.word.getCaret().setPosition(offset);
        }
        this.word.fireStatusEvent();
        isStateChanged = false;
        word.repaint();
    }

    public int getActionType() {
        return this.actionType;
    }

    /**
     * Builds a detached view whose top inset adds the previous view's bottom inset and whose
     * bottom inset adds the next view's top inset. For example, a top of 6 after a previous bottom
     * of 10 gives 16. Both neighbours are cast to ParaView.
     */
    public ParaView getNewParaView(ParaView pView) {
        ParaView newParaView = new ParaView(pView.getElement());
        float topHeight = pView.getTopInset();
        float bottomHeight = pView.getBottomInset();
        float leftWidth = pView.getLeftInset();
        float rightWidth = pView.getRightInset();
        ParaView tempParaView = (ParaView) pView.getNextView();
        if (tempParaView != null) {
            bottomHeight += tempParaView.getTopInset();
        }
        tempParaView = (ParaView) pView.getPreView();
        if (tempParaView != null) {
            topHeight += tempParaView.getBottomInset();
        }

        newParaView.setTopInset(topHeight);
        newParaView.setBottomInset(bottomHeight);
        newParaView.setLeftInset(leftWidth);
        newParaView.setRightInset(rightWidth);
        return newParaView;
    }

    /**
     * Returns a zoomed point 20 pixels left of the paragraph's outer left edge, at its vertical
     * middle, or null when no paragraph view exists at the selection start.
     */
    public ac getParaLocation() {
        long offset = this.word.getSelectionStart();
        ParaView pView = this.getParagraphView(this.word, offset);
        if (pView == null) {
            return null;
        }

        float zoom = this.word.getZoom();
        ViewBounds rect = ViewUtil.getAbsoluteBounds(pView, new ViewBounds());
        float leftWidth = pView.getLeftInset();

        return new ac((int) ((rect.x - leftWidth) * zoom) - 20, (int) ((rect.y + rect.height / 2.0f) * zoom));
    }

    /**
     * Adds the x and y of every ancestor to get absolute bounds with the view's own size.
     */
    public ViewBounds getParaYPos(ParaView pView) {

        if (pView == null) {
            return null;
        }
        LayoutView container = pView.getParent();
        float x = pView.getX();
        float y = pView.getY();
        while (container != null) {
            x += container.getX();
            y += container.getY();
            container = container.getParent();
        }
        return new ViewBounds(x, y, pView.getWidth(), pView.getHeight());
    }

    /**
     * A type 4 view is replaced by the cell view at offset and a type 66 frame by its type 3 child
     * holding offset; any other paragraph view is returned as found.
     */
    public ParaView getParagraphView(STWord word, long offset) {

        ParaView view = null;
        view = ViewUtil.findParaView(word, offset, false);
        if (view == null) {
            return null;
        }

        if (view.getType() == 4) {
            view = (ParaView) TableViewFactory.getChildCellAt((EWord) word, offset, false); // choice: the child view of the cell holding offset (the cell's paragraph), TableViewFactory's member of this form, uncalled elsewhere
        } else if (view.getType() == 66) {
            view = getParaFormFrame(view, offset);
        }
        return view;
    }

    /**
     * A full-width horizontal line at y. The width is divided by zoom because drawRubberLine
     * multiplies it back. Both branches set the same line; isFirst only records that one was set.
     */
    public void initHorRubberLine(int y) {

        if (this.isFirst) {
            this.setRubberLine(0.0f, y, (int) (this.word.getWidth() / this.word.getZoom()), y);
            this.isFirst = false;
        } else {
            this.setRubberLine((float) 0, y, (int) (this.word.getWidth() / this.word.getZoom()), y);
        }
    }

    /**
     * Vertical counterpart spanning the full height at x.
     */
    public void initVerRubberLine(int x) {

        if (this.isFirst) {
            this.setRubberLine(x, 0, x, (int) (this.word.getHeight() / this.word.getZoom()));
            this.isFirst = false;
        } else {
            this.setRubberLine(x, 0, x, (int) (this.word.getHeight() / this.word.getZoom()));
        }
    }

    /**
     * True for a paragraph exactly two positions long whose first position holds an object; such
     * paragraphs get the shading but no markers, and drags and releases on them do nothing.
     */
    public boolean isSpecialPara(Paragraph para) {

        if (para instanceof TextRangeElement) {
            final long start = ((TextRangeElement) para).getStartPos();
            long end = ((TextRangeElement) para).getEndPos();
            if (end - start == 2) {
                return ContentTypeUtil.isObjectAt(this.word, start);
            }
        }
        return false;
    }

    /**
     * Shades the paragraph together with its shared gaps, darkens the paragraph box itself, then
     * draws the indent markers and the close icon. It does nothing outside edit mode or without a
     * format.
     */
    public void paintParaAdjustArea(com.android.a.a.p g, ParaView pView, boolean isLeft, boolean isRight) {

        if (!this.isParaEditing) {
            return;
        }

        ParagraphFormat pfh = InsertionUtil.getParaFormat(word, word.getSelectionArray(), pView.getElement());
        if (pfh == null) {
            return;
        }

        ViewBounds rect = ViewUtil.getAbsoluteBounds(pView, new ViewBounds());
        LayoutView page = pView.getParent();
        ViewBounds pageRect = ViewUtil.getAbsoluteBounds(page, new ViewBounds());
        float zoom = this.word.getZoom();
        g oldColor = g.getColor();
        g tempColor = new g(140, 140, 140, 128);
        ParaView newParaView = getNewParaView(pView);
        float topHeight = newParaView.getTopInset();
        float bottomHeight = newParaView.getBottomInset();
        float x = rect.x;
        float y = rect.y;
        // The outer box starts the combined top gap above the paragraph and spans both gaps.
        ViewBounds rectangle = new ViewBounds(x, y - topHeight, pView.getWidth(), pView.getHeight() + topHeight + bottomHeight);

        // For area type 0 the outer box is cut at the page bottom, so a bottom gap does not shade
        // past the page.
        boolean isFirstPage = ControlUtil.getAreaType(pView.getStartOffset(pView.getDocument())) == 0;
        if ((rectangle.y + rectangle.height) > (pageRect.y + page.getHeight()) && isFirstPage) {
            rectangle.height = (pageRect.y + page.getHeight()) - rectangle.y;
        }

        q g2 = (q) g;
        ShadingRenderer.drawShading(ShapePaints.resolveCanvas(g2), g, rectangle.x, rectangle.y, rectangle.width, rectangle.height, zoom, tempColor);

        tempColor = new g(0, 0, 0, 100);
        ShadingRenderer.drawShading(ShapePaints.resolveCanvas(g2), g, x, y, pView.getWidth(), pView.getHeight(), zoom, tempColor);

        // Special paragraphs get the shading but no markers or icon.
        boolean special = isSpecialPara(pView.getElement());
        if (special) {
            return;
        }

        this.paintAdjustFSIndent(g2, pView, rect.x, rect.y, isLeft, isRight);

        // A 20-pixel band fitted into the paragraph width and the shaded height, never less than
        // 2.
        int colorHeight = (int) getFiteWidth(rect.width, rectangle.height, 20);
        if (colorHeight <= 0) {
            colorHeight = 2;
        }
        if (this.closeIcon != null && isLeft) {
            int iconHeight = this.closeIcon.getHeight(null);
            int iconWidth = this.closeIcon.getWidth(null);
            iconWidth = iconWidth <= 0 ? iconHeight : iconWidth;
            float top = (rectangle.y) * zoom;
            float iconMiddle = (rectangle.y) * zoom + iconHeight / 2;
            float rectMiddle = rectangle.y * zoom + rectangle.height / 2f;
            // The icon is centred on the top edge unless its middle would reach the band above the
            // area's centre, in which case it is lifted to sit just above that band.
            float iconY = iconMiddle > (rectMiddle - colorHeight + 4) ? (rectangle.y) * zoom + rectangle.height / 2f - colorHeight - iconHeight / 2
                    - 4 : top - iconHeight / 2;
            g.drawImage(this.closeIcon, (int) ((rectangle.x + rectangle.width) * zoom) - iconWidth / 2, (int) (iconY), null);
        }

        if (this.rowIcon != null) {
            this.rowIcon.getHeight(null);
            this.rowIcon.getWidth(null);
        }
        if (this.colIcon != null) {
            this.colIcon.getHeight(null);
            this.colIcon.getWidth(null);
        }
        g.setColor(oldColor);
    }

    /**
     * Starts a gesture at document point p. With no side active it only changes the paragraph and
     * repaints when a new one was chosen. Otherwise it records the starting value for the active
     * side in the same units the drag computes, so the first drag step and the label continue from
     * the current format.
     */
    public void pressedParaEditing(long offset, ac p) {

        // Stored before any check, so a later drag measures from this press even if the method
        // returns early.
        this.startPoint = p;
        float x = 0, y = 0;
        int actionType = this.getActionType();
        if (actionType == ADJUST_NO_SIDE) {
            if (!this.changeParaEditStatus(offset)) {
                return;
            }
        } else {
            ParaView pView = this.getParagraphView(this.word, this.offset);
            if (pView == null) {
                return;
            }

            ParagraphFormat pfh = null;
            STWord word = this.word;
            pfh = InsertionUtil.getParaFormat(word, word.getSelectionArray(), pView.getElement());
            if (pfh == null) {
                return;
            }

            if (this.isSpecialPara(pView.getElement())) {
                return;
            }

            ViewBounds bounds = ViewUtil.getAbsoluteBounds(pView, new ViewBounds());
            LayoutView childView = pView.getChildView();
            x = bounds.x;
            y = bounds.y;
            ParaView newParaView = getNewParaView(pView);
            float topHeight = newParaView.getTopInset();
            float bottomHeight = newParaView.getBottomInset();
            // Set before the switch, so the label shows from the press onward, even when a
            // row-marker case finds no child view.
            this.isPressed = true;
            switch (actionType) {
                case ADJUST_TOP_SIDE:
                    // The starting value in lines is the combined gap divided by the page line
                    // pitch.
                    this.lineValue = (float) topHeight / this.getPageLineSpace(pView);
                    this.initHorRubberLine((int) p.b());
                    break;

                case ADJUST_BOTTOM_SIDE:
                    this.lineValue = (float) bottomHeight / this.getPageLineSpace(pView);
                    this.initHorRubberLine((int) p.b());
                    break;

                case ADJUST_LEFT_SIDE:
                    this.lineValue = pfh.isWrapInline() ? pfh.getDefaultSpacing()
                            : MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(pfh.getLeftIndent()));
                    this.initVerRubberLine((int) p.a());
                    break;

                case ADJUST_RIGHT_SIDE:
                    // A locked format starts from its max width; otherwise it starts from the
                    // right indent converted to characters.
                    this.lineValue = pfh.isLocked() ? pfh.getMaxWidth()
                            : MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(pfh.getRightIndent()));
                    this.rinsetG = this.lineValue;
                    this.initVerRubberLine((int) p.a());
                    break;

                case ADJUST_FIRST_ROW:
                    if (childView == null) {
                        break;
                    }
                    x = bounds.x + childView.getX();
                    y = bounds.y + childView.getY();
                    // startPoint moves onto the first-line marker, so drag travel is measured from
                    // the marker itself.
                    this.startPoint.a((int) x, (int) y);
                    this.initVerRubberLine((int) x);
                    this.lineValue = pfh.isWrapInline() ? pfh.getDefaultSpacing()
                            : MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(pfh.getLeftIndent()));
                    // A single child view starts with lineValue -1, matching the drag and the
                    // release.
                    if (childView.getNextView() == null) {
                        this.lineValue = -1;
                    }
                    boolean isHanging = pfh.isLastFlag();
                    int tab = pfh.getTabIndex();
                    this.vLineValue = isHanging ? pfh.getExtraSpace()
                            : MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(pfh.getFirstLineIndent()));
                    // isHanging comes from tab index 2, the value releaseParaEditing writes for a
                    // hanging indent.
                    this.isHanging = tab == 2;
                    break;

                case ADJUST_SECOND_ROW:
                    if (childView == null) {
                        break;
                    }

                    // Picks the same child as paintAdjustFSIndent: the second, or the third when
                    // there are exactly three.
                    boolean flag = pView.getChildCount() > 1;

                    LayoutView temp;
                    if (flag) {
                        temp = childView.getNextView();
                    } else {
                        temp = null;
                    }

                    if (pView.getChildCount() == 3) {
                        temp = temp.getNextView();
                    }

                    childView = temp;
                    if (childView == null) {
                        break;
                    }

                    x = bounds.x + childView.getX();
                    y = bounds.y + childView.getY();
                    this.startPoint.a((int) x, (int) y);
                    this.initVerRubberLine((int) x);
                    this.lineValue = pfh.isWrapInline() ? pfh.getDefaultSpacing()
                            : MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(pfh.getLeftIndent()));
                    isHanging = pfh.isLastFlag();
                    tab = pfh.getTabIndex();
                    this.vLineValue = isHanging ? pfh.getExtraSpace()
                            : MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(pfh.getFirstLineIndent()));
                    this.isHanging = tab == 2;
                    break;
                // Closing leaves edit mode; escapeParaEditing does its own repaint, so the method
                // returns here.
                case ADJUST_CLOSE_EDIT:
                    escapeParaEditing();
                    return;

                default:
                    break;
            }
        }
        this.word.repaint();
    }

    /**
     * Applies the dragged value as a paragraph format when a side was active and a drag happened,
     * then clears the press flags. The result is true whenever a side was active. A press without
     * a drag only clears the flags and repaints.
     */
    public boolean releaseParaEditing(ac p) {

        int actionType = this.getActionType();
        if (actionType != ADJUST_NO_SIDE && this.isDragged) {

            ParaView pView = this.getParagraphView(this.word, this.offset);
            if (pView == null) {
                return true;
            }

            if (this.isSpecialPara(pView.getElement())) {
                return true;
            }

            Document2 doc = pView.getDocument();
            ParagraphFormat firstFormat = null;
            long resStartOffset;
            long resEndOffset;
            Paragraph para;
            switch (actionType) {
                case ADJUST_TOP_SIDE:
                    // The spacing in lines goes into the first format through setLineGap for the
                    // paragraph under edit.
                    firstFormat = new ParagraphFormat();
                    firstFormat.setSuppressLineNumber(true);
                    firstFormat.setLineGap(this.lineValue);
                    firstFormat.setSelected(true);
                    firstFormat.setAutoFit(true);
                    // With a previous paragraph, a second format with setSpaceBefore(0) is applied
                    // to that paragraph's range in the same formatPara call.
                    if (pView.getPreView() != null) {
                        para = pView.getPreView().getElement();
                        resStartOffset = para.getStartOffset(doc);
                        resEndOffset = para.getEndOffset(doc);
                        ParagraphFormat secondFormat = new ParagraphFormat();
                        secondFormat.setSuppressLineNumber(true);
                        secondFormat.setSpaceBefore((float) 0);
                        secondFormat.setKeepTogether(true);
                        secondFormat.setKeepNext(true);
                        ((ActionManager) word.getActionManager()).formatPara(word, MainApp.getInstance().getActiveMediator(),
                                firstFormat, secondFormat, new long[]{1, 0, resStartOffset, resEndOffset});
                    } else {
                        word.getActionManager().formatPara(word, MainApp.getInstance().getActiveMediator(), firstFormat);
                    }
                    ((EWord) word).getCtrlYHandler().setDialogModel(2, firstFormat);
                    this.isDragged = false;
                    this.isPressed = false;
                    word.repaint();
                    break;

                case ADJUST_BOTTOM_SIDE:
                    // Mirror of the top case: the value goes through setSpaceBefore here, and the
                    // next paragraph gets setLineGap(0).
                    firstFormat = new ParagraphFormat();
                    firstFormat.setSuppressLineNumber(true);
                    firstFormat.setSpaceBefore(this.lineValue);
                    firstFormat.setKeepTogether(true);
                    firstFormat.setKeepNext(true);

                    if (pView.getNextView() != null) {
                        para = pView.getNextView().getElement();
                        resStartOffset = para.getStartOffset(doc);
                        resEndOffset = para.getEndOffset(doc);
                        ParagraphFormat secondFormat = new ParagraphFormat();
                        secondFormat.setSuppressLineNumber(true);
                        secondFormat.setLineGap((float) 0);
                        secondFormat.setSelected(true);
                        secondFormat.setAutoFit(true);
                        ((ActionManager) word.getActionManager()).formatPara(word, MainApp.getInstance().getActiveMediator(),
                                firstFormat, secondFormat, new long[]{1, 0, resStartOffset, resEndOffset});
                    } else {
                        word.getActionManager().formatPara(word, MainApp.getInstance().getActiveMediator(), firstFormat);
                    }
                    ((EWord) word).getCtrlYHandler().setDialogModel(2, firstFormat);
                    this.isDragged = false;
                    this.isPressed = false;
                    word.repaint();
                    break;

                case ADJUST_LEFT_SIDE:
                    // The left indent in characters is applied as the default spacing, with
                    // char-grid fit and wrap-inline on.
                    firstFormat = new ParagraphFormat();
                    firstFormat.setSuppressLineNumber(true);
                    firstFormat.setCharGridFit(true);
                    firstFormat.setWrapInline(true);
                    firstFormat.setDefaultSpacing(this.lineValue);
                    word.getActionManager().formatPara(word, MainApp.getInstance().getActiveMediator(), firstFormat);
                    ((EWord) word).getCtrlYHandler().setDialogModel(2, firstFormat);
                    this.isDragged = false;
                    this.isPressed = false;
                    word.repaint();
                    break;

                case ADJUST_RIGHT_SIDE:
                    // The right indent in characters is applied as the max width of a locked,
                    // visible format.
                    firstFormat = new ParagraphFormat();
                    firstFormat.setSuppressLineNumber(true);
                    firstFormat.setVisible(true);
                    firstFormat.setLocked(true);
                    firstFormat.setMaxWidth(lineValue);
                    word.getActionManager().formatPara(word, MainApp.getInstance().getActiveMediator(), firstFormat);
                    ((EWord) word).getCtrlYHandler().setDialogModel(2, firstFormat);
                    this.isDragged = false;
                    this.isPressed = false;
                    this.word.repaint();
                    break;

                case ADJUST_FIRST_ROW:
                case ADJUST_SECOND_ROW:
                    firstFormat = new ParagraphFormat();
                    firstFormat.setSuppressLineNumber(true);
                    ParagraphFormat fs = InsertionUtil.getParaFormat(word, word.getSelectionArray(), pView.getElement());
                    // gt is the current left indent in characters. The left indent is rewritten
                    // only when it changed and is not the -1 single-child mark, so a
                    // first-line-only drag leaves it untouched.
                    float gt = fs.isWrapInline() ? MeasureUtil.pointsToPixels(MeasureUtil.charsToPoints(fs.getDefaultSpacing())) : fs
                            .getLeftIndent();
                    gt = MeasureUtil.pointsToChars(MeasureUtil.pixelsToPoints(gt));
                    if (this.lineValue >= 0 && this.lineValue != gt) {
                        firstFormat.setCharGridFit(true);
                        firstFormat.setWrapInline(true);
                        firstFormat.setDefaultSpacing(this.lineValue);
                    }
                    firstFormat.setDirty(true);
                    firstFormat.setLastFlag(true);
                    firstFormat.setExtraSpace(this.vLineValue);
                    firstFormat.setProtectedFlag(true);
                    // Tab index 2 marks a hanging indent and 1 a first-line indent;
                    // pressedParaEditing reads the same index back.
                    firstFormat.setTabIndex(this.isHanging ? 2 : 1);
                    word.getActionManager().formatPara(word, MainApp.getInstance().getActiveMediator(), firstFormat);
                    ((EWord) word).getCtrlYHandler().setDialogModel(2, firstFormat);
                    this.isDragged = false;
                    this.isPressed = false;
                    break;

                default:
                    break;
            }
        }

        // Reached with isPressed still true only when no format was applied above.
        if (actionType != ADJUST_NO_SIDE && this.isPressed) {
            this.isDragged = false;
            this.isPressed = false;
            word.repaint();
            return true;
        }
        this.word.getMouseManager().getMouseInfo().getState().setState(1); // twin: TextObject.stopEdit and WordTouchHandler set the mouse state through getMouseManager().getMouseInfo().getState().setState(n)
        // true means a side was active, whether or not a format was applied.
        return actionType != ADJUST_NO_SIDE;

    }

    /**
     * Callers set this before a press to choose which part of the edit area a gesture adjusts.
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Leaves edit mode; only flag 0 raises isStateChanged around the status event.
     */
    public void switchPerform(int flag) {

        this.isParaEditing = false;
        if (flag == 0) {
            isStateChanged = true;
            word.fireStatusEvent();
            isStateChanged = false;
        } else {
            word.fireStatusEvent();
        }
        word.repaint();
    }
}
