/*
 * Lays out a floating text frame as one paragraph-like view that owns its own chain of paragraph
 * views. initFromStyle gathers the frame's paragraph and the following paragraphs that share its
 * PageSetup and text direction into a ViewList, and picks a layout direction. buildFrame then runs
 * layoutFrame, which sizes the box from the PageSetup and lays out each paragraph through the
 * shared ViewIterator in layoutLines. It then realigns the children, measures border overhang and
 * collects float objects for the parent host. The same PageSetup answers the FloatObject and
 * LayoutInfo queries, while painting, hit testing and caret movement are passed on to the child
 * paragraph views.
 */
package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.a.a.d_2;
import com.android.a.a.e_2;

import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import app.doors.Host;
import emo.display.common.LayoutConstants2;
import app.shape.edit.LayoutHelper;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.AttributeSet2;
import emo.iface.text.view.FloatObject;
import emo.iface.text.view.FloatObjectHost;
import emo.i.i.layout.RootView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.LayoutInfo;
import emo.iface.text.view.ViewCollection;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.layout.TextBlock;
import app.wp.control.EWord;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 文本框当做一个段落形式存在 此类主要负责创建文本框内的段落和布局
 */

public class FloatFrameView extends ParaView implements FloatObjectHost, FloatObject, LayoutInfo {
    /**
     * 虚线
     */
    private static e_2 dashStroke;

    static {
        // Equal dash and gap lengths of 2 for the stroke that paintSelection uses when a text
        // selection touches the frame but the frame itself is not the selected object.
        float dash[] = new float[2];
        dash[0] = 2;
        dash[1] = 2;

        // 选择的虚线边框
        dashStroke = new e_2(1, 0, 0, 10f, dash, 0);
    }

    /**
     * A single result object that both getScaledBounds and getObjBounds overwrite and return on
     * every call, so a caller sees it change when either method runs again; paintSelection passes
     * it straight on to getScaledHandles.
     */
    private com.android.a.a.d.p.b bounds;
    /**
     * 方向
     */
    private int textDirection;

    /**
     * Walks the views in fragmentSource during layoutLines; body index, direction, start state and
     * state are reset at the start of every layout, and dispose clears it.
     */
    private ViewIterator viewIterator;

    /**
     * Every paragraph view initFromStyle built for this frame, in document order. layoutLines
     * links only the visible, fitting ones as children, so this list can hold more views than the
     * child chain; computeBorderSpace, getChildCount and findChildAt read the list rather than the
     * chain.
     */
    private ViewCollection fragmentSource;

    private Document2 document;

    /**
     * Supplied by buildFrame; until the first buildFrame it is null, yet initFromStyle already
     * passes it to ViewUtil.isHiddenRange from the constructor.
     */
    private ParagraphAttributes paragraphAttributes;

    /**
     * Created from the document attributes by initFromStyle when still null, and replaced by the
     * caller's context on every buildFrame.
     */
    private LayoutContext layoutContext;

    /**
     * One scratch object reused for every paragraph: fillParaAttrForView overwrites it before each
     * paragraph is laid out, and it also carries the hidden-run fields (inHiddenRun, hiddenStart,
     * hiddenEnd) from one paragraph to the next.
     */
    private CharAttributes charAttributes;

    /**
     * Text extents from layoutLines: along the stacking axis the value is the summed end position
     * of all paragraphs, across it the running maximum of measured paragraph sizes; buildFrame
     * zeroes both before each layout.
     */
    private float contentWidth, contentHeight;

    /**
     * Width limit used when the horizontal layout mode is 2; layoutFrame overwrites it with the
     * parent's width when getInt1() is zero and that width is positive.
     */
    private float maxWidth = Float.MAX_VALUE;

    /**
     * Only read, never assigned in this class, so vertical layout mode 2 lays out against an
     * unbounded height until layoutFrame trims the result to the content.
     */
    private float maxHeight = Float.MAX_VALUE;

    /**
     * Frame style for the element, looked up in initFromStyle; most size, position and alignment
     * getters dereference it, so it must be set before they run.
     */
    private PageSetup pageSetup;

    /**
     * True when there is no PageSetup or when an earlier visible paragraph already starts a frame
     * with the same style and direction; an invalid frame builds no children, reports no
     * LayoutInfo and ignores setHidden and setHiddenParaStatus.
     */
    private boolean invalid;

    private byte relativeDiff;

    private byte coordinateState = 1;

    /**
     * Room that paragraph borders or overhanging children need outside the frame box, filled by
     * computeBorderSpace and added to the scaled bounds and to the level margins.
     */
    private float leftSpace, rightSpace, upSpace, downSpace;

    /**
     * Position without the transform; layoutFrame sets it from the PageSetup coordinates and setXY
     * with doneTransfer true sets it directly.
     */
    private float originX, originY;

    /**
     * When non-null, getX(false) and getY(false) add transform.a() and transform.b() to the
     * origin; setXY with doneTransfer false builds a new one from the distance to the origin.
     */
    private com.android.a.a.d.n transform;

    private float pageX, pageY;

    /**
     * 文本框包含对象
     */
    protected java.util.List<FloatObject> floatObjects;

    /**
     * 样式管理器
     */
    private AttributeStyleManager styleManager;


    /**
     * The ViewList serves both as the fragment source and as the iterator's collection, so the
     * views initFromStyle adds are exactly the views layoutLines walks. The style manager must be
     * fetched before initFromStyle, which reads the PageSetup and text direction through it.
     */
    public FloatFrameView(Paragraph paragraph, Document2 document) {
        this.elem = paragraph;
        this.document = document;
        this.charAttributes = new CharAttributes();

        ViewList viewList = new ViewList();
        this.fragmentSource = viewList;
        this.viewIterator = new ViewIterator(viewList, null, null, document);

        styleManager = (AttributeStyleManager) document.getAttributeStyleManager();

        // layoutContext is still null here, so this first pass creates one from the document
        // attributes; buildFrame later replaces it and runs initFromStyle again.
        this.initFromStyle();
    }


    /**
     * 计算段落的宽度
     */
    private float measureWidth(LayoutView section) {
        // The widest child plus the positive left and right insets; a negative inset adds nothing.
        // Example: lines of 80 and 120 with insets 5 and -3 give 120 + 5 + 0 = 125.
        LayoutView childView = section.getChildView();

        float width = 0.0f;
        float ret = 0.0f;
        // When the style allows English words to break inside a line, trailing spaces stay in the
        // width; otherwise every type 1 child, read as a CompositeView, loses its trailing space
        // width before it is compared.
        boolean noMeasureTrailingSpaces = section.getDocument().getAttributeStyleManager().isAllowEnglishNewLineInWord(section.getElement().getAttributes());
        while (childView != null) {
            width = childView.getLayoutSpan((byte) 0);
            if (childView.getType() == 1 && !noMeasureTrailingSpaces) {
                width = width - ((CompositeView) childView).getTrailingSpaceWidth();
            }
            ret = Math.max(ret, width);
            childView = childView.getNextView();
        }

        width = section.getLeftInset();
        ret = ret + (width > 0.0f ? width : 0.0f);
        width = section.getRightInset();
        return ret + (width > 0.0f ? width : 0.0f);
    }

    /**
     * 根据对齐属性重新计算子节点的坐标
     *
     * @param docWidth  水平排版时使用
     * @param docHeight 垂直排版时使用
     */
    private void layoutChildren(float docWidth, float docHeight) {
        // Moves each child across the stacking axis inside the width left after its paragraph's
        // left and right indents: alignment 1 takes half of the free space, alignment 2 all of it,
        // any other value none. Example: area 200, indents 10 and 10, a child 120 wide at
        // alignment 1 moves by (180 - 120) * 0.5 = 30.
        LayoutView childView = getChildView();
        Paragraph elem = null;
        float x, y;
        float localDocWidth;
        float localDocHeight;

        // Direction 2 measures free space against docWidth and moves children in x; directions 1
        // and 0 measure it against docHeight and move them in y, direction 1 adding the offset and
        // direction 0 subtracting it.
        if (direction == 2) {
            while (childView != null) {
                elem = childView.getElement();
                styleManager.fillParaAttrForView(layoutContext.textModel, elem, charAttributes);
                localDocWidth = docWidth - charAttributes.leftIndent - charAttributes.rightIndent;

                // Type 4 children are handed to TableUtils2.layoutTable with the alignment and
                // free width; type 3 children are sized to the free width and their locked lines
                // aligned by alignLockedChildren instead of being shifted as a whole.
                if (childView.getType() != 3) {
                    if (childView.getType() == 4) {
                        TableView tView = (TableView) childView;
                        emo.interfacekit.table.TableUtils2.layoutTable(tView, charAttributes.alignment, localDocWidth);
                    } else {
                        x = childView.getX();
                        localDocHeight = 0;
                        if (charAttributes.alignment == 1) {
                            localDocHeight = 0.5f;
                        } else if (charAttributes.alignment == 2) {
                            localDocHeight = 1.0f;
                        }

                        // localDocHeight is reused, first as the alignment factor and here as the
                        // offset in pixels.
                        localDocHeight = (localDocWidth - childView.getWidth()) * localDocHeight;
                        x += localDocHeight;
                        childView.setX(x);
                    }
                } else {
                    childView.setWidth(localDocWidth);
                    this.alignLockedChildren(document, charAttributes, childView, localDocWidth, (short) 2);
                }
                childView = childView.getNextView();
            }
        } else if (direction == 1) {
            while (childView != null) {
                elem = childView.getElement();
                styleManager.fillParaAttrForView(elem, charAttributes);
                localDocWidth = docHeight - charAttributes.leftIndent - charAttributes.rightIndent;

                if (childView.getType() != 3) {
                    if (childView.getType() == 4) {
                        TableView tView = (TableView) childView;
                        emo.interfacekit.table.TableUtils2.layoutTable(tView, charAttributes.alignment, localDocWidth);
                    } else {
                        y = childView.getY();
                        localDocHeight = 0;
                        if (charAttributes.alignment == 1) {
                            localDocHeight = 0.5f;
                        } else if (charAttributes.alignment == 2) {
                            localDocHeight = 1.0f;
                        }
                        localDocHeight = (localDocWidth - childView.getHeight()) * localDocHeight;
                        y += localDocHeight;
                        childView.setY(y);
                    }
                } else {
                    childView.setHeight(localDocWidth);
                    this.alignLockedChildren(document, charAttributes, childView, localDocWidth, (short) 1);
                }
                childView = childView.getNextView();
            }
        } else if (direction == 0) {
            while (childView != null) {
                elem = childView.getElement();
                styleManager.fillParaAttrForView(elem, charAttributes);
                localDocWidth = docHeight - charAttributes.leftIndent - charAttributes.rightIndent;

                if (childView.getType() != 3) {
                    if (childView.getType() == 4) {
                        TableView tView = (TableView) childView;
                        emo.interfacekit.table.TableUtils2.layoutTable(tView, charAttributes.alignment, localDocWidth);
                    } else {
                        y = childView.getY();
                        localDocHeight = 0;
                        if (charAttributes.alignment == 1) {
                            localDocHeight = 0.5f;
                        } else if (charAttributes.alignment == 2) {
                            localDocHeight = 1.0f;
                        }
                        localDocHeight = (localDocWidth - childView.getHeight()) * localDocHeight;
                        // Direction 0 subtracts the offset, so an aligned child moves toward
                        // smaller y.
                        y -= localDocHeight;
                        childView.setY(y);
                    }
                } else {
                    childView.setHeight(localDocWidth);
                    this.alignLockedChildren(document, charAttributes, childView, localDocWidth, (short) 0);
                }
                childView = childView.getNextView();
            }
        }
    }

    /**
     * 布局文本
     */
    private void layoutLines(float docWidth, float docHeight, Vector paraBreakState, Vector paraViewLayoutState) {
        // Every call starts from the first body view, going forward, with no start state and the
        // iterator state reset, so the frame's paragraphs are always laid out from the beginning.
        getViewIterator().setBodyIndex(0);
        Paragraph beginElement = null;
        LayoutView view = getViewIterator().nextBody();
        getViewIterator().setBackward(false);

        getViewIterator().setStartState((ParagraphView) null);
        getViewIterator().setState(Integer.MAX_VALUE); // choice: the same reset as BasePageLayouter:3806 and PageView2:366 setState(Integer.MAX_VALUE)

        // Bit 6 starts cleared; each direction branch then sets bit 9 when the layout mode for its
        // axis is not 0.
        int flag = TextLayoutUtil.setBit(0, 6, false);
        if (view != null) {
            // The first view becomes the first child, so any previous link left over from an
            // earlier layout is cut.
            view.setPreView(null);
        }

        float wx = 0f;
        // 剩余可用的排版空间
        float remaining = Float.MAX_VALUE;
        if (direction == 2) {
            contentWidth = 0f;
            // In mode 1 or 2 each paragraph is laid out with alignment 0; for mode 2, layoutFrame
            // shifts the lines afterward through layoutChildren once the final width is known.
            boolean forceToForce = getHorLayoutMode() == 2 || getHorLayoutMode() == 1;
            int lineFlag = TextLayoutUtil.setBit(flag, 9, getHorLayoutMode() != 0);
            // Starts a fresh hidden run; the loop below records the start offset of the first
            // hidden paragraph and the end offset of the latest one in charAttributes.
            charAttributes.hiddenStart = -1;
            LayoutView pre = null;
            ManagedBorderBox preBox = null;
            float reminderEndX = 0f;
            while (view != null) {
                beginElement = view.getElement();
                // 跳过隐藏段落
                while (ViewUtil.isHiddenRange(document, styleManager, layoutContext, paragraphAttributes, beginElement)) {
                    // Each hidden paragraph view is marked hidden and skipped, and the next view's
                    // offset reset to 0; when the views run out during a hidden run, the run
                    // fields are reset to -1 so they do not leak into a later layout.
                    charAttributes.inHiddenRun = true;
                    if (charAttributes.hiddenStart == -1) {
                        charAttributes.hiddenStart = beginElement.getStartOffset(document);
                    }
                    charAttributes.hiddenEnd = beginElement.getEndOffset(document);
                    view.setHidden(true);
                    view = getViewIterator().nextBody();
                    if (view == null) {
                        charAttributes.inHiddenRun = false;
                        charAttributes.hiddenStart = -1;
                        charAttributes.hiddenEnd = -1;
                        break;
                    }
                    ((ParaView) view).setOffset(0);
                    beginElement = view.getElement();
                }
                if (view == null) {
                    break;
                }
                view.setHidden(false);
                long endOffset = beginElement.getEndOffset(document);

                // setNextView(null) first cuts any stale link from an earlier layout so the chain
                // always ends at the newest view; the first visible view is attached through
                // appendChild, later ones by linking to pre.
                view.setNextView(null);
                if (pre == null) {
                    appendChild(view);
                    view.setParent(this);
                } else {
                    view.setParent(this);
                    view.setPreView(pre);
                    pre.setNextView(view);
                }
                // charAttributes is refilled for this paragraph, then keepLinesTogether is turned
                // off for every paragraph inside the frame.
                styleManager.fillParaAttrForView(layoutContext.textModel, beginElement, charAttributes);
                charAttributes.keepLinesTogether = false;
                if (forceToForce) {
                    charAttributes.alignment = 0;
                }
                LayoutView layout = view;
                ParaView paragraphView = (ParaView) view;
                // middle is this paragraph's border box, computed against the previous view. When
                // the previous box has flagTwo set, the two borders collapse: the position moves
                // back by the previous box's bottom padding and bottom extent, and forward again
                // by this box's top padding when its fixedSide is 0.
                ManagedBorderBox middle = DirectionUtil.getCellBorder(pre, paragraphView, paragraphAttributes, charAttributes, (short) 2);
                float reminderStartX = 0f;
                boolean startLock = false;

                if (preBox != null && middle != null && preBox.flagTwo) {
                    float right = (preBox.bottomPadding + preBox.getBottomExtent());
                    wx -= right;
                    reminderEndX -= right;
                    if (middle.fixedSide == 0) {
                        wx += middle.topPadding;
                        reminderEndX += middle.topPadding;
                        reminderStartX = middle.topPadding;
                    }
                    startLock = true;
                }
                // A null result lets the loop fetch the next body view; a non-null result is the
                // view to continue from, which is marked invalid and set as the iterator's pending
                // body below.
                view = DirectionUtil.layoutParagraph(document, layoutContext, paragraphAttributes, charAttributes, paragraphView,
                        paraBreakState, paraViewLayoutState, 0f, wx, docWidth - 0f, remaining, endOffset, true, lineFlag);

                float span = layout.getLayoutSpan((byte) 1);
                remaining -= span;
                // Entered when space ran out, a continuation came back, or a paragraph after the
                // first took no space. If the continuation is this paragraph itself, it is
                // unlinked from the chain (and from the first child slot). The loop breaks only on
                // a span of zero or less or that self-continuation; otherwise this paragraph is
                // still measured and the loop goes on with the returned view.
                if (remaining < 0 || view != null || (pre != null && span <= 0)) {
                    if (view != null) {
                        view.setInvalidate(true);
                        getViewIterator().setBodyPending(view);
                    }

                    if (view == layout) {
                        if (layout.getPreView() != null) {
                            layout.getPreView().setNextView(null);
                        }
                        layout.setPreView(null);
                        if (layout == getChildView()) {
                            this.setChildView(null);
                        }
                    }
                    if (span <= 0 || view == layout) {
                        break;
                    }
                }
                span = layout.getLayoutSpan((byte) 1);

                // After a collapse the previous box is marked bottom-collapsed and its bottom
                // padding set to this paragraph's start adjustment: this box's top padding when
                // its fixedSide is 0, else 0.
                if (startLock) {
                    preBox.setBottomCollapsed(true);
                    preBox.bottomPadding = reminderStartX;
                }
                Document2 layoutArea = this.document;
                // Places the float objects anchored between this paragraph's start and end
                // offsets, passing paraBreakState, the same list layoutFrame later scans through
                // addFloatObjects.
                FloatLayout.layoutObjectsAll(layoutArea, this, null, layout.getStartOffset(layoutArea),
                        layout.getEndOffset(this.document), paraBreakState, false);

                if (this.getHorLayoutMode() == 1) {
                    alignLockedChildren(document, charAttributes, layout, docWidth, (short) 2);
                }
                float measured = measureWidth(layout);
                contentWidth = Math.max(contentWidth, measured);

                // wx is where the next paragraph starts along the stacking axis; nextEnd is the
                // end position after collapse adjustments and becomes contentHeight after the
                // loop. Example: paragraphs of 30 and 40 with no collapses end at 70.
                wx += span;
                float nextEnd = reminderEndX + span;

                long endOffset1 = layout.getEndOffset(this.document);
                // 当前段落的视图超出了段落元素的结束位置，下一个视图从该位置继续
                if (endOffset1 > layout.getElemEnd(this.document)) {
                    // The iterator jumps to that offset, and the next view is told to start there
                    // through setFragOffset, with its hidden-para status set to 3.
                    getViewIterator().seekBodyOffset(endOffset1);
                    LayoutView nextSection = getViewIterator().peekBody();
                    if (nextSection != null) {
                        ParaView pv = (ParaView) nextSection;
                        pv.setFragOffset(endOffset1, this.document);
                        pv.setHiddenParaStatus(2 + 1);
                    }
                } else {
                    // When the view did not pass its element end and there was no continuation,
                    // the next view starts from offset 0.
                    if (view == null) {
                        LayoutView nextSection = getViewIterator().peekBody();
                        if (nextSection != null) {
                            ParaView pv = (ParaView) nextSection;
                            pv.setOffset(0);
                        }
                    }
                }

                if (view == null) {
                    view = getViewIterator().nextBody();
                }
                float height = 0f;
                // After the last paragraph, when getInt3() is nonzero and getFloat4() points
                // converted to pixels exceed the used end, the last paragraph's border bottomSpace
                // grows by the gap and that height becomes the end. Example: a limit of 150
                // against an end of 120 adds 30.
                if (view == null && layout != null && pageSetup.getInt3() != 0
                        && (height = pageSetup.getFloat4() * MeasureUtil.pixelsPerPoint) > nextEnd
                        && paragraphView.border != null) {
                    paragraphView.border.bottomSpace += height - nextEnd;
                    reminderEndX = height;
                } else {
                    reminderEndX = nextEnd;
                }
                pre = layout;
                preBox = middle;
            }
            // In direction 2 contentHeight is the final stacked end, not a maximum.
            this.contentHeight = reminderEndX;
        } else if (direction == 1) {
            // Direction 1 stacks paragraphs along axis 0 with layoutParagraphVertical, summing
            // each axis-0 span, and afterward places them from right to left.
            contentHeight = 0f;
            boolean forceToForce = getVerLayoutMode() == 2 || getVerLayoutMode() == 1;
            int lineFlag = TextLayoutUtil.setBit(flag, 9, getVerLayoutMode() != 0);
            // An open hidden run from an earlier layout keeps its start offset here.
            if (!charAttributes.inHiddenRun) {
                charAttributes.hiddenStart = -1;
            }
            float reminderEndX = 0f;
            LayoutView pre = null;
            ManagedBorderBox preBox = null;
            boolean stop = false;
            float reminderStartY = 0f;
            while (view != null) {
                beginElement = view.getElement();
                // 跳过隐藏段落
                while (ViewUtil.isHiddenRange(document, styleManager, layoutContext, paragraphAttributes, beginElement)) {
                    charAttributes.inHiddenRun = true;
                    if (charAttributes.hiddenStart == -1) {
                        charAttributes.hiddenStart = beginElement.getStartOffset(document);
                    }
                    charAttributes.hiddenEnd = beginElement.getEndOffset(document);
                    view.setHidden(true);
                    view = getViewIterator().nextBody();
                    if (view == null) {
                        charAttributes.inHiddenRun = false;
                        charAttributes.hiddenStart = -1;
                        charAttributes.hiddenEnd = -1;
                        break;
                    }
                    ((ParaView) view).setOffset(0);
                    beginElement = view.getElement();
                }
                if (view == null) {
                    break;
                }
                long endOffset = beginElement.getEndOffset(document);
                // Type 4 views are skipped in directions 1 and 0 and never become children.
                if (view.getType() == 4) {
                    view = getViewIterator().nextBody();
                    continue;
                }
                view.setNextView(null);
                if (pre == null) {
                    appendChild(view);
                    view.setParent(this);
                } else {
                    view.setParent(this);
                    view.setPreView(pre);
                    pre.setNextView(view);
                }

                styleManager.fillParaAttrForView(beginElement, charAttributes);
                charAttributes.keepLinesTogether = false;
                if (forceToForce) {
                    charAttributes.alignment = 0;
                }
                LayoutView layout = view;
                ParaView paragraphView = (ParaView) view;
                ManagedBorderBox middle = DirectionUtil.getCellBorder(pre, paragraphView, paragraphAttributes, charAttributes, (short) 1);
                float reminderX = 0f;
                boolean startLock = false;

                // Collapse in direction 1 uses flagThree: the position moves back by the previous
                // box's thickness and left extent, and forward by this box's rightPadding when its
                // fixedSide is 3.
                if (preBox != null && middle != null && preBox.flagThree) {
                    float down = preBox.thickness + preBox.getLeftExtent();
                    reminderStartY -= down;
                    reminderEndX -= down;
                    if (middle.fixedSide == 3) {
                        reminderStartY += middle.rightPadding;
                        reminderEndX += middle.rightPadding;
                        reminderX = middle.rightPadding;
                    }
                    startLock = true;
                }
                view = DirectionUtil.layoutParagraphVertical(document, layoutContext, paragraphAttributes, charAttributes, paragraphView,
                        paraBreakState, paraViewLayoutState, reminderStartY, 0f, remaining, docHeight, endOffset, true, lineFlag);

                float span = layout.getLayoutSpan((byte) 0);
                remaining -= span;

                // Unlike directions 2 and 0, a continuation here sets stop, so the loop ends after
                // this paragraph's bookkeeping and leaves the continuation pending in the
                // iterator.
                if (remaining < 0 || view != null || (pre != null && span <= 0)) {
                    if (view != null) {
                        view.setInvalidate(true);
                        getViewIterator().setBodyPending(view);
                    }

                    if (view == layout) {
                        if (layout.getPreView() != null) {
                            layout.getPreView().setNextView(null);
                        }
                        layout.setPreView(null);
                        if (layout == getChildView()) {
                            this.setChildView(null);
                        }
                    }
                    if (span <= 0 || view == layout) {
                        break;
                    }
                    stop = true;
                }
                span = layout.getLayoutSpan((byte) 0);

                // After a collapse the previous box is marked left-collapsed and its thickness set
                // to this box's rightPadding (or 0 when fixedSide is not 3).
                if (startLock) {
                    preBox.setLeftCollapsed(true);
                    preBox.thickness = reminderX;
                }
                Document2 layoutHolder = this.document;
                FloatLayout.layoutObjectsAll(layoutHolder, this, null, layout.getStartOffset(layoutHolder), layout.getEndOffset(this.document), paraBreakState, false);

                if (this.getVerLayoutMode() == 1) {
                    alignLockedChildren(document, charAttributes, layout, docHeight, (short) 1);
                }

                // contentHeight across the stacking axis is the tallest paragraph, as measured by
                // measureHeight.
                float measured = this.measureHeight(layout);
                contentHeight = Math.max(contentHeight, measured);

                reminderStartY += span;
                reminderEndX += span;

                long endOffset1 = layout.getEndOffset(this.document);
                // 当前段落的视图超出了段落元素的结束位置，下一个视图从该位置继续
                if (endOffset1 > layout.getElemEnd(this.document)) {
                    getViewIterator().seekBodyOffset(endOffset1);
                    LayoutView nextSection = getViewIterator().peekBody();
                    if (nextSection != null) {
                        ParaView pv = (ParaView) nextSection;
                        pv.setFragOffset(endOffset1, this.document);
                        pv.setHiddenParaStatus(2 + 1);
                    }
                } else {
                    if (view == null) {
                        LayoutView nextSection = getViewIterator().peekBody();
                        if (nextSection != null) {
                            ParaView pv = (ParaView) nextSection;
                            pv.setOffset(0);
                        }
                    }
                }

                if (stop) {
                    break;
                }
                if (view == null) {
                    view = getViewIterator().nextBody();
                }
                pre = layout;
                preBox = middle;
            }
            this.contentWidth = reminderEndX;
            // The frame width is getFloat2() points in pixels when getInt1() is nonzero, maxWidth
            // when the horizontal mode is 0, otherwise 0; a width larger than the content widens
            // contentWidth so that placement starts from the frame's far edge.
            float frameWidth;
            if (pageSetup.getInt1() != 0) {
                frameWidth = pageSetup.getFloat2() * MeasureUtil.pixelsPerPoint;
            } else if (getHorLayoutMode() == 0) {
                frameWidth = maxWidth;
            } else {
                frameWidth = 0f;
            }
            if (frameWidth > reminderEndX) {
                contentWidth = frameWidth;
                reminderEndX = frameWidth;
            }
            // 从右向左依次放置段落
            for (LayoutView childView = getChildView(); childView != null; childView = childView.getNextView()) {
                // Each child ends where the previous one began: its x is the running edge minus
                // its span, plus its left inset, its border thickness and its border's left
                // extent. Example: edge 300, spans 100 and 80 give edges 200 and 120 before
                // insets.
                reminderEndX -= childView.getLayoutSpan((byte) 0);
                ManagedBorderBox border = (ManagedBorderBox) childView.getBorder();
                float x = childView.getLeftInset() + reminderEndX;
                float borderSpace;
                if (border != null) {
                    float leftWidth = border.getLeftExtent();
                    borderSpace = border.thickness + leftWidth;
                } else {
                    borderSpace = 0f;
                }
                childView.setX(x + borderSpace);
            }
            // The last child's border leftSpace grows by the gap between its x and that space,
            // which makes leftSpace equal to the child's x.
            if (frameWidth > reminderEndX) {
                ParaView lastChild = (ParaView) getLastChild();
                if (lastChild.border != null) {
                    float x = lastChild.getX() - lastChild.border.leftSpace;
                    lastChild.border.leftSpace += x;
                }
            }
        } else if (direction == 0) {
            // Direction 0 stacks paragraphs along axis 0 and keeps the positions
            // layoutParagraphVertical assigns, so they run in increasing x.
            contentHeight = 0f;
            boolean forceToForce = getVerLayoutMode() == 2 || getVerLayoutMode() == 1;
            int lineFlag = TextLayoutUtil.setBit(flag, 9, getVerLayoutMode() != 0);
            if (!charAttributes.inHiddenRun) {
                charAttributes.hiddenStart = -1;
            }
            LayoutView pre = null;
            ManagedBorderBox preBox = null;
            float reminderEndX = 0f;
            float reminderStartY = 0f;
            while (view != null) {
                beginElement = view.getElement();
                // 跳过隐藏段落
                while (ViewUtil.isHiddenRange(document, styleManager, layoutContext, paragraphAttributes, beginElement)) {
                    charAttributes.inHiddenRun = true;
                    if (charAttributes.hiddenStart == -1) {
                        charAttributes.hiddenStart = beginElement.getStartOffset(document);
                    }
                    charAttributes.hiddenEnd = beginElement.getEndOffset(document);
                    view.setHidden(true);
                    view = getViewIterator().nextBody();
                    if (view == null) {
                        charAttributes.inHiddenRun = false;
                        charAttributes.hiddenStart = -1;
                        charAttributes.hiddenEnd = -1;
                        break;
                    }
                    ((ParaView) view).setOffset(0);
                    beginElement = view.getElement();
                }
                if (view == null) {
                    break;
                }
                if (view.getType() == 4) {
                    view = getViewIterator().nextBody();
                    continue;
                }
                view.setNextView(null);
                if (pre == null) {
                    appendChild(view);
                    view.setParent(this);
                } else {
                    view.setParent(this);
                    view.setPreView(pre);
                    pre.setNextView(view);
                }

                styleManager.fillParaAttrForView(beginElement, charAttributes);
                charAttributes.keepLinesTogether = false;
                if (forceToForce) {
                    charAttributes.alignment = 0;
                }
                LayoutView layout = view;
                ParaView paragraphView = (ParaView) view;
                ManagedBorderBox middle = DirectionUtil.getCellBorder(pre, paragraphView, paragraphAttributes, charAttributes, (short) 0);
                float reminderX = 0f;
                boolean startLock = false;

                // Collapse in direction 0 uses flagFour: the position moves back by the previous
                // box's right padding and right extent, and forward by this box's thickness when
                // its fixedSide is 2; the previous box then becomes right-collapsed.
                if (preBox != null && middle != null && preBox.flagFour) {
                    float down = preBox.rightPadding + preBox.getRightExtent();
                    reminderStartY -= down;
                    reminderEndX -= down;
                    if (middle.fixedSide == 2) {
                        reminderStartY += middle.thickness;
                        reminderEndX += middle.thickness;
                        reminderX = middle.thickness;
                    }
                    startLock = true;
                }
                long endOffset = beginElement.getEndOffset(document);
                view = DirectionUtil.layoutParagraphVertical(document, layoutContext, paragraphAttributes, charAttributes, paragraphView,
                        paraBreakState, paraViewLayoutState, reminderStartY, 0f, remaining, docHeight, endOffset, true, lineFlag);

                float span = layout.getLayoutSpan((byte) 0);
                remaining -= span;

                if (remaining < 0 || view != null || (pre != null && span <= 0)) {
                    if (view != null) {
                        view.setInvalidate(true);
                        getViewIterator().setBodyPending(view);
                    }

                    if (view == layout) {
                        if (layout.getPreView() != null) {
                            layout.getPreView().setNextView(null);
                        }
                        layout.setPreView(null);
                        if (layout == getChildView()) {
                            this.setChildView(null);
                        }
                    }
                    if (span <= 0 || view == layout) {
                        break;
                    }
                }
                span = layout.getLayoutSpan((byte) 0);

                if (startLock) {
                    preBox.setRightCollapsed(true);
                    preBox.rightPadding = reminderX;
                }
                Document2 layoutHolder = this.document;
                FloatLayout.layoutObjectsAll(layoutHolder, this, null, layout.getStartOffset(layoutHolder), layout.getEndOffset(this.document), paraBreakState, false);

                if (this.getVerLayoutMode() == 1) {
                    alignLockedChildren(document, charAttributes, layout, docHeight, (short) 0);
                }

                float measured = this.measureHeight(layout);
                contentHeight = Math.max(contentHeight, measured);

                reminderStartY += span;
                float nextEnd = reminderEndX + span;

                long endOffset1 = layout.getEndOffset(this.document);
                // 当前段落的视图超出了段落元素的结束位置，下一个视图从该位置继续
                if (endOffset1 > layout.getElemEnd(this.document)) {
                    getViewIterator().seekBodyOffset(endOffset1);
                    LayoutView nextSection = getViewIterator().peekBody();
                    if (nextSection != null) {
                        ParaView pv = (ParaView) nextSection;
                        pv.setFragOffset(endOffset1, this.document);
                        pv.setHiddenParaStatus(2 + 1);
                    }
                } else {
                    if (view == null) {
                        LayoutView nextSection = getViewIterator().peekBody();
                        if (nextSection != null) {
                            ParaView pv = (ParaView) nextSection;
                            pv.setOffset(0);
                        }
                    }
                }

                if (view == null) {
                    view = getViewIterator().nextBody();
                }
                // After the last paragraph the end is stretched to the frame width, computed as in
                // direction 1, by growing the last paragraph's border rightSpace by the
                // difference.
                if (view == null && layout != null) {
                    float width;
                    if (pageSetup.getInt1() != 0) {
                        width = pageSetup.getFloat2() * MeasureUtil.pixelsPerPoint;
                    } else if (getHorLayoutMode() == 0) {
                        width = maxWidth;
                    } else {
                        width = 0f;
                    }
                    if (width > nextEnd && paragraphView.border != null) {
                        paragraphView.border.rightSpace += width - nextEnd;
                        reminderEndX = width;
                    } else {
                        reminderEndX = nextEnd;
                    }
                } else {
                    reminderEndX = nextEnd;
                }
                pre = layout;
                preBox = middle;
            }
            this.contentWidth = reminderEndX;
        }
        // 重新排版所在页的修订信息
        if (paragraphAttributes.revisionInfo != null && ((WPDocument) document).getRevisionEditor().getViewMode() == 2) {
            View container = this.getContainer();
            PageView pageView;
            if (container != null && container instanceof EWord) {
                pageView = ViewUtil.findPageForOffset((EWord) container, this.elem.getStartOffset(document));
            } else {
                pageView = null;
            }
            if (pageView != null) {
                pageView.setRevisionInfo(RevisionLayoutHelper.getInstance().mergeAnnotations(pageView, document, // choice: mergeAnnotations merges a page's balloons (it binds each to the PageView it gets), the same (view, doc, new list, view's list) step as BasePageLayouter's setAnnotations calls
                        paragraphAttributes.revisionInfo, (List<Balloon>) pageView.getRevisionInfo()), document);
                DocumentView pview = (DocumentView) pageView.getParent();
                if (pview != null) {
                    ((BasePageLayouter) pview.getRenderer()).layoutAnnotations(pageView, 2); // choice: 2 = comments and revisions of the page
                }
            }
        }
    }

    /**
     * 设置子节点的坐标位置
     *
     * @param docWidth  设置水平坐标用
     * @param docHeight 设置垂直坐标用
     * @param direction 处理对齐方式用
     */
    private void alignChildren(float docWidth, float docHeight, short direction) {
        // Every child shifts by one bias taken from the free space between frame size and content
        // size: verticalAlign 1 uses half of it, 2 all of it, 3 spreads it between paragraphs.
        // Directions 1 and 3 subtract the bias. Example: direction 2, docHeight 200, contentHeight
        // 150, verticalAlign 1 move each child down by 25.
        float bias = 0;
        // 没有规定任何排列方式,说明靠左靠上排列
        if (paragraphAttributes.verticalAlign == 0) {
            return;
        }
        // 居中排列
        if (paragraphAttributes.verticalAlign == 1) {
            if (direction == 2) {
                bias = (docHeight - contentHeight) / 2.0f;
                LayoutView childView = getChildView();
                while (childView != null) {
                    childView.setY(childView.getY() + bias);
                    childView = childView.getNextView();
                }
            } else if (direction == 1) {
                bias = (docWidth - contentWidth) / 2.0f;
                LayoutView childView = getChildView();
                while (childView != null) {
                    childView.setX(childView.getX() - bias);
                    childView = childView.getNextView();
                }
            } else if (direction == 0) {

                bias = (docWidth - contentWidth) / 2.0f;
                LayoutView childView = getChildView();
                while (childView != null) {
                    childView.setX(childView.getX() + bias);
                    childView = childView.getNextView();
                }

            }
            if (direction == 3) {
                bias = (docHeight - contentHeight) / 2.0f;
                LayoutView childView = getChildView();
                while (childView != null) {
                    childView.setY(childView.getY() - bias);
                    childView = childView.getNextView();
                }

            }

        } else
        // 底端对齐
        if (paragraphAttributes.verticalAlign == 2) {
            if (direction == 2) {
                bias = docHeight - contentHeight;
                LayoutView childView = getChildView();
                while (childView != null) {
                    childView.setY(childView.getY() + bias);
                    childView = childView.getNextView();
                }
            } else if (direction == 0) {
                bias = docWidth - contentWidth;
                LayoutView childView = getChildView();
                while (childView != null) {
                    childView.setX(childView.getX() + bias);
                    childView = childView.getNextView();
                }

            } else if (direction == 1) {
                bias = docWidth - contentWidth;
                LayoutView childView = getChildView();
                while (childView != null) {
                    childView.setX(childView.getX() - bias);
                    childView = childView.getNextView();
                }
            } else {
                bias = docHeight - contentHeight;
                LayoutView childView = getChildView();
                while (childView != null) {
                    childView.setY(childView.getY() - bias);
                    childView = childView.getNextView();
                }

            }
        } else
        // 分散对齐
        if (paragraphAttributes.verticalAlign == 3) {
            // Child i, counting from 0, moves by i times the free space divided by the number of
            // gaps. Example: three paragraphs and 40 of free height give shifts of 0, 20 and 40. A
            // single paragraph or no free space leaves positions unchanged.
            LayoutView childView = getChildView();
            int count = 0;
            while (childView != null) {
                count++;
                childView = childView.getNextView();
            }
            count -= 1;
            // 只有一个段落,以左上角为起始点排列
            if (count < 1) {
                return;
            }
            if (direction == 2) {
                bias = (docHeight - contentHeight) / count;
                if (bias <= 0) {
                    // 此时高度正好合适,不进行两端对齐处理
                    return;
                }
                childView = getChildView();
                int i = 0;
                while (childView != null) {
                    childView.setY(childView.getY() + i * bias);
                    childView = childView.getNextView();
                    i++;
                }

            } else if (direction == 0) {
                bias = (docWidth - contentWidth) / count;
                if (bias <= 0) {
                    // 此时宽度正好合适,不进行两端对齐处理
                    return;
                }
                childView = getChildView();
                int i = 0;
                while (childView != null) {
                    childView.setX(childView.getX() + i * bias);
                    childView = childView.getNextView();
                    i++;
                }

            } else if (direction == 1) {
                bias = (docWidth - contentWidth) / count;
                if (bias <= 0) {
                    return;
                }
                childView = getChildView();
                int i = 0;
                while (childView != null) {
                    childView.setX(childView.getX() - i * bias);
                    childView = childView.getNextView();
                    i++;
                }
            } else {
                bias = (docHeight - contentHeight) / count;
                if (bias <= 0) {
                    return;
                }
                childView = getChildView();
                int i = 0;
                while (childView != null) {
                    childView.setY(childView.getY() - i * bias);
                    childView = childView.getNextView();
                    i++;
                }

            }
        }
    }

    /**
     * 对齐段落中锁定的子视图
     *
     * @param docWidth  可用的排版宽度
     * @param direction 排版方向
     */
    private void alignLockedChildren(Document2 doc, CharAttributes cloneAttributes,
                                     LayoutView clone, float docWidth, short direction) {
        // Each locked line is aligned in docWidth less a start indent. sign is true only when the
        // view begins at its element start; in that case the first line uses getStartIndent's
        // value for true and later lines its value for false, while otherwise every line shares
        // one indent. The bullet width is added to the first line only.
        ParaView pView = (ParaView) clone;
        LayoutView child = pView.getLockChildView();
        TextRun bn = pView.getBNView();
        float span = 0f;
        boolean sign = clone.getStartOffset(doc) == clone.getElemStart(doc);
        span = DirectionUtil.getStartIndent(paragraphAttributes, pView, cloneAttributes, sign);
        while (child != null) {
            if (bn != null) {
                // Layout mode 2 drops the indent before the bullet, so the bullet width alone
                // offsets the first line.
                if (layoutContext.layoutMode == 2) span = 0; // choice: the twin FlowRootView.layoutLockedChildren resets the indent on docStyle.layoutMode == 2 (first-commit z, joined to layoutMode)
                span += bn.getWidth(); // choice: the bullet view's width, as first-commit CharStyleConverter:202 (bnWidth = bnView.getWidth()) and FlowRootView:187 read it
            }
            // Type 40 children align as ObjectView, every other child as CompositeView.
            if (child.getType() == 40) {
                ((ObjectView) child).alignLine(layoutContext, paragraphAttributes, cloneAttributes, bn, docWidth - span, direction);
            } else {
                ((CompositeView) child).alignLine(layoutContext, paragraphAttributes, cloneAttributes, bn, docWidth - span, direction);
            }
            child = child.getNextView();
            if (sign) {
                span = DirectionUtil.getStartIndent(paragraphAttributes, pView, cloneAttributes, sign = !sign);
            }
            if (bn != null) {
                bn = null;
            }
        }

        // The lock is released only after the whole locked chain has been aligned.
        pView.unlockChild();
    }

    /**
     * 布局整个文本框
     *
     * @param paraBreakState
     * @param paraViewLayoutState
     */
    private void layoutFrame(Vector paraBreakState, Vector paraViewLayoutState) {

        // The list is emptied first so it is rebuilt only from this layout's state lists.
        if (this.floatObjects != null) {
            floatObjects.clear();
        }
        // 恢复文本框坐标值
        if (pageSetup.getInt5() < 2147483642) {
            // Values below 2147483642 are positions, scaled by pixelsPerPoint / 100, so 7200
            // becomes 72 * pixelsPerPoint; larger values are the codes that getHorAlignType and
            // getVerAlignType map, and they leave the position as it was.
            this.setX(pageSetup.getInt5() * MeasureUtil.pixelsPerPoint / 100.0F);
            originX = this.getX();
        }
        if (pageSetup.getInt8() < 2147483642) {
            this.setY(pageSetup.getInt8() * MeasureUtil.pixelsPerPoint / 100.0F);
            originY = this.getY();
        }

        float docWidth, docHeight;

        // The box starts as getFloat2() by getFloat4() points in pixels; when getInt1() is zero
        // and the parent has a positive width, the width comes from the parent and is also kept as
        // maxWidth.
        docWidth = pageSetup.getFloat2() * MeasureUtil.pixelsPerPoint;
        docHeight = pageSetup.getFloat4() * MeasureUtil.pixelsPerPoint;
        if (pageSetup.getInt1() == 0 && this.getParent() != null) {
            if (this.getParent().getWidth() > 0) {
                docWidth = this.getParent().getWidth();
                this.maxWidth = docWidth;

            }
        }
        // Mode 0 lays out against the box; mode 2 lays out against maxWidth and maxHeight, so the
        // content decides the size and the result is trimmed below.
        float frameWidth;
        if (getHorLayoutMode() == 0) {
            frameWidth = docWidth;
        } else {
            frameWidth = maxWidth;
        }
        float frameHeight;
        if (getVerLayoutMode() == 0) {
            frameHeight = docHeight;
        } else {
            frameHeight = maxHeight;
        }

        this.layoutLines(frameWidth, frameHeight, paraBreakState, paraViewLayoutState);

        // In direction 2 with horizontal mode 2 the width shrinks to the content, capped by a
        // positive frame width, and lines are realigned to it. Example: frameWidth 400 and
        // contentWidth 250 give 250.
        if (direction == 2) {
            if (getHorLayoutMode() == 2) {
                if (frameWidth > 0)
                    frameWidth = Math.min(contentWidth, frameWidth);
                else
                    frameWidth = contentWidth;

                this.layoutChildren(frameWidth, frameHeight);
            }
            float newHeight;
            if (this.getVerLayoutMode() == 2) {
                newHeight = contentHeight;
            } else {
                newHeight = docHeight;
            }
            // When getInt3() is 1, a content height smaller than the box is not applied, so the
            // box height acts as a minimum.
            if (pageSetup.getInt3() != 1 || !(newHeight < docHeight)) {
                docHeight = newHeight;
            }
        } else if (direction != 1 && direction != 0) {
            docHeight = frameHeight;
        } else {
            // For directions 1 and 0 with vertical mode 2 the height shrinks to the content within
            // frameHeight, with the same getInt3() minimum, and children are realigned; the width
            // becomes contentWidth in horizontal mode 2, docWidth otherwise.
            if (this.getVerLayoutMode() == 2) {
                float newHeight;
                if (frameHeight > 0) {
                    newHeight = Math.min(contentHeight, frameHeight);
                } else {
                    newHeight = contentHeight;
                }
                if (pageSetup.getInt3() != 1 || !(newHeight < docHeight)) {
                    docHeight = newHeight;
                }
                this.layoutChildren(frameWidth, docHeight);
            } else {
                docHeight = frameHeight;
            }
            frameWidth = getHorLayoutMode() == 2 ? contentWidth : docWidth;
        }

        // The size must be set before computeBorderSpace, which compares each child's right edge
        // with getWidth(); float objects from both state lists are collected before they are
        // pushed to the parent host.
        this.setWidth(frameWidth);
        this.setHeight(docHeight);
        alignChildren(frameWidth, docHeight, direction);
        computeBorderSpace();
        addFloatObjects(paraBreakState);
        addFloatObjects(paraViewLayoutState);
        notifyParentFloatObjects();
    }



    /**
     * 获取段落的高度
     *
     * @param parent 段落视图
     */
    private float measureHeight(LayoutView parent) {
        // The tallest child (type 1 children less their extra height), plus positive top and
        // bottom insets, plus the bullet view's axis-1 span when there is one. Example: children
        // 12 and 18, insets 2 and -1, bullet 10 give 30.
        LayoutView child = parent.getChildView();

        float vel = 0.0F;
        float width = 0.0F;
        while (child != null) {
            width = child.getLayoutSpan((byte) 1);
            if (child.getType() == 1)
                width -= ((CompositeView) child).getExtraHeight(charAttributes); // choice: the same loop in the first-commit ParaView.getContentHeight(ca, inLock) (line 2480) takes getExtraHeight(ca) off each type-1 line
            vel = Math.max(vel, width);
            child = child.getNextView();
        }

        float vtop = parent.getTopInset();
        vtop = (vtop > 0.0F ? vtop : 0.0F);
        vel += vtop;
        vtop = parent.getBottomInset();
        vtop = (vtop > 0.0F ? vtop : 0.0F);
        vel += vtop;
        ParaView pv = (ParaView) parent;
        if (pv.getBNView() != null)
            vel += pv.getBNView().getLayoutSpan((byte) 1);
        return vel;
    }

    /**
     * 根据文本框样式创建段落视图
     */
    private void initFromStyle() {

        // With no PageSetup there is nothing to lay out: the view is hidden with status 2 and
        // marked invalid.
        pageSetup = styleManager.getPageSetup(elem);
        if (pageSetup == null) {
            this.setHiddenParaStatus(2);
            invalid = true;
            return;
        }
        Paragraph current = null;
        long beginOffset = elem.getStartOffset(document);

        // pre starts as the paragraph just before this one; if the nearest earlier visible
        // paragraph has an equal PageSetup, the same text direction and is not special, this view
        // becomes invalid, because the frame built from that earlier paragraph collects this one
        // in its own loop below.
        Paragraph pre = document.getParagraph0(beginOffset - 1);
        this.getFragmentSource().clear();

        this.textDirection = styleManager.getTextDirection(elem);

        if (layoutContext == null) {
            layoutContext = new LayoutContext();
            styleManager.fillDocAttrForView((AttributeSet2) document, layoutContext);
        }
        boolean beginCrea = !ViewUtil.isHiddenRange(document, styleManager, layoutContext, paragraphAttributes, elem);
        if (beginCrea) {
            // 前面的可见段落属于同一个文本框时不重新创建
            if (pre != null && pre != elem) {
                boolean hold = ViewUtil.isHiddenRange(document, styleManager, layoutContext, paragraphAttributes, pre);
                // Walks back over hidden paragraphs; if the document start is reached while still
                // hidden, hold stays true and this paragraph starts a new frame.
                while (pre != null && hold) {
                    current = document.getParagraph0(pre.getStartOffset(document) - 1);
                    if (current == null) {
                        break;
                    }
                    hold = ViewUtil.isHiddenRange(document, styleManager, layoutContext, paragraphAttributes, current);
                    pre = current;
                }
                PageSetup temp = styleManager.getPageSetup(pre);
                if (!hold && pageSetup.equals(temp)) {
                    int textDirection = styleManager.getTextDirection(pre);
                    if (this.textDirection == textDirection && !TextFrameUtil.isSpecialPara(document, pre)) {
                        beginCrea = false;
                    }
                }
            }
        }

        if (beginCrea) {
            this.setHiddenParaStatus(0);
            invalid = false;
            // Builds the first view for this paragraph, then one for each following paragraph up
            // to the area end, stopping at the first one with a different PageSetup, a different
            // text direction or a special paragraph. Every new view is marked for layout.
            LayoutView view = NodeFactory.createParaNode(styleManager, elem, document, false, false);
            getFragmentSource().add(view);
            view.setInvalidate(true);
            beginOffset = elem.getEndOffset(document);
            long regionEnd = document.getAreaEndOffset(beginOffset);
            // 后续样式和方向相同的段落属于同一个文本框
            while (beginOffset < regionEnd) {
                current = document.getParagraph0(beginOffset);
                if (current == null) {
                    continue;
                }
                PageSetup temp = styleManager.getPageSetup(current);
                if (!pageSetup.equals(temp)) {
                    break;
                }
                int textDirection = styleManager.getTextDirection(current);
                if (this.textDirection != textDirection || TextFrameUtil.isSpecialPara(document, current)) {
                    break;
                }

                beginOffset = current.getEndOffset(document);
                view = NodeFactory.createParaNode(styleManager, current, document, false, false);
                getFragmentSource().add(view);
                view.setInvalidate(true);
            }

            // textDirection 0 and 4 map to direction 2, 1, 3 and 5 to direction 1, and 2 to
            // direction 0; any other value leaves direction unchanged.
            switch (textDirection) {
                case 0:
                case 4:
                    direction = 2;
                    break;
                case 1:
                case 3:
                case 5:
                    direction = 1;
                    break;
                case 2:
                    direction = 0;
                    break;
            }
        } else {
            this.setHiddenParaStatus(2);
            invalid = true;
        }
    }

    /**
     * 判断是否自适应横向大小
     */
    private short getHorLayoutMode() {
        // Mode 2 only when getInt1() is zero, the frame holds a single paragraph and that
        // paragraph's align type is not 4; otherwise 0.
        if (pageSetup.getInt1() == 0 && this.getFragmentSource().getCount() == 1) {
            if (styleManager.getParaAlignType(this.getElement()) == 4) {
                return 0;
            }
            return 2;
        }
        return 0;
    }

    /**
     * 判断是否自适应纵向大小
     */
    private short getVerLayoutMode() {
        // getInt3() equal to 2 gives mode 0, so the box height is used; any other value gives 2,
        // where layoutFrame takes the height from the content.
        return pageSetup.getInt3() == 2 ? (short) 0 : (short) 2;
    }

    private ViewIterator getViewIterator() {
        return viewIterator;
    }

    private ViewCollection getFragmentSource() {
        return fragmentSource;
    }

    /**
     * 计算四边的空间
     */
    private void computeBorderSpace() {
        int count = this.getFragmentSource().getCount();
        this.leftSpace = 0.0f;
        this.rightSpace = 0.0f;
        this.upSpace = 0.0f;
        this.downSpace = 0.0f;
        if (direction == 2) {
            float preLeft = 0.0f;
            float postRight = 0.0f;
            ParaView child;
            for (int i = 0; i < count; i++) {
                child = (ParaView) this.getFragmentSource().get(i);

                float spaceBox = 0f;
                if (child.border != null) {
                    spaceBox = child.border.getLeftLineWidth() + child.border.leftSpace;
                }
                if (child.getX() < 0) {
                    spaceBox = spaceBox + Math.abs(child.getX());
                }
                preLeft = Math.max(preLeft, spaceBox);

                spaceBox = 0f;
                if (child.border != null) {
                    spaceBox = child.border.getRightLineWidth() + child.border.rightSpace;
                }
                if (child.getX() + child.getWidth() > this.getWidth()) {
                    spaceBox += child.getX() + child.getWidth() - this.getWidth();
                }
                postRight = Math.max(postRight, spaceBox);
            }
            leftSpace = preLeft;
            rightSpace = postRight;
        } else {
            float maxBottom = 0.0f;
            float maxTop = 0.0f;
            ParaView child;
            for (int i = 0; i < count; i++) {
                child = (ParaView) this.getFragmentSource().get(i);
                if (child.border != null) {
                    maxBottom = Math.max(maxBottom, child.border.getBottomLineWidth() + child.border.bottomSpace);
                    maxTop = Math.max(maxTop, child.border.getTopLineWidth() + child.border.topSpace);
                }
            }
            upSpace = maxTop;
            downSpace = maxBottom;
        }
    }

    @Override
    public float getDefaultSpan(byte axis) {
        return 0;
    }

    public com.android.a.a.d.p.b getScaledBounds(float scale) {
        if (this.bounds == null) {
            this.bounds = new com.android.a.a.d.p.b();
        }
        // Origin (with the transform offset that getX(false) adds) minus the left and top spaces,
        // and the size plus the spaces on both sides, all times scale. Example: x 100, leftSpace
        // 5, width 50, rightSpace 5 at scale 2 give 190 and 120.
        this.bounds.a((this.getX(false) - leftSpace) * scale, (this.getY(false) - upSpace) * scale,
                (this.getWidth() + leftSpace + rightSpace) * scale, (this.getHeight() + upSpace + downSpace) * scale);
        return this.bounds;
    }

    @Override
    public FloatObject findFloatObject(Object obj) {
        // Matches by identity of the wrapped object, not by equals.
        if (this.floatObjects != null) {
            for (FloatObject floatObject : this.floatObjects) {
                if (floatObject.getObject() == obj) {
                    return floatObject;
                }
            }
        }
        return null;
    }

    /**
     * 找到一个Offset包含在的View
     *
     * @return View
     */
    public LayoutView findChildAt(Document2 doc, long offset, boolean bias) {
        // Negative offsets clamp to 0. The offset steps back by one when bias is set and it lies
        // past the area start, or when it equals the area end, so a position on a boundary maps to
        // the view before it; with bias, offset 50 in an area starting at 10 looks up 49.
        if (offset < 0) {
            offset = 0;
        }
        if ((bias && offset > doc.getAreaStartOffset(offset)) || offset == doc.getAreaEndOffset(offset)) {
            offset--;
        }
        return ((ViewList) getFragmentSource()).getViewForOffset(offset, doc); // choice: the collection is the constructor's ViewList, whose getViewForOffset finds the view holding the offset
    }

    /**
     * 获取整个文本框样式
     */
    public PageSetup getFrameStyle() {
        return pageSetup;
    }

    public void paintSelection(FontGraphics g, float scale) {
        // When the text-frame selection offset lies in this frame, the frame itself is selected: a
        // solid outline and a 6 by 6 square for each point from getScaledHandles are drawn.
        // Otherwise a dashed outline just outside the bounds is drawn, but only if a text
        // selection touches the frame.
        EWord control = (EWord) this.getContainer();
        if (control == null) return;
        long offset = control.getTextFrameSelectOffset();

        com.android.a.a.aa old;
        com.android.a.a.ah oldStroke;
        if (this.containPosition(offset, false)) { // 选中了文本框
            old = g.getPaint();
            oldStroke = g.getStroke();
            g.setPaint(LayoutHelper.createPaint(com.android.a.a.g.A, true));
            g.setStroke(LayoutHelper.selectionStroke);
            com.android.a.a.d.p.b bounds = this.getScaledBounds(scale);
            g.drawRect((int) (bounds.a), (int) (bounds.b), (int) (bounds.c), (int) (bounds.d));
            com.android.a.a.d.n[] handles = this.getScaledHandles(bounds);

            g.setPaint(com.android.a.a.g.k);
            for (int p = 0, len = handles.length; p < len; p++) {
                com.android.a.a.d.n handle = handles[p];
                g.fillRect((int) (handle.a() - 3.0), (int) (handle.b() - 3.0), 6, 6);
            }
        } else {
            long[] selectRegion = control.getSelectionArray();
            boolean containSelect;
            if (selectRegion == null) {
                containSelect = this.containPosition(control.getSelectionStart(), false);
            } else {
                long start = this.getStartOffset(this.document);
                long end = this.getEndOffset(this.document);
                containSelect = false;
                // selectRegion[0] holds the number of ranges, and range i sits at indexes 2i and
                // 2i+1. A range counts when its start lies in [start, end) or its end lies in
                // (start, end], so at least one end must fall inside the frame.
                for (int i = 1; i <= selectRegion[0]; i++) {
                    long selectStart = selectRegion[2 * i];
                    long selectEnd = selectRegion[2 * i + 1];
                    if ((selectStart >= start && selectStart < end) || (selectEnd > start && selectEnd <= end)) {
                        containSelect = true;
                    }
                }
            }

            if (!containSelect) {
                return;
            }
            old = g.getPaint();
            oldStroke = g.getStroke();
            g.setStroke(dashStroke);
            g.setPaint(com.android.a.a.g.A);
            com.android.a.a.d.p.b bounds = this.getScaledBounds(scale);
            g.drawRect((int) (bounds.a - 2), (int) (bounds.b - 2), (int) (bounds.c + 3.5), (int) (bounds.d + 3.5));
        }
        // Both branches that draw restore the saved stroke and paint; an early return happens
        // before either was changed.
        g.setStroke(oldStroke);
        g.setPaint(old);
    }

    /**
     * 将文本框内的浮动对象登记到上层的浮动对象宿主
     */
    @Override
    public void registerFloatObjects(Document2 doc, LayoutView hostView, java.util.List<FloatObject> breaks) {
        // Walks up to the nearest ancestor that is a RootView or a FloatObjectHost and registers
        // this frame's objects only when that ancestor is a host; meeting a RootView first ends
        // the walk without registering. breaks is not read.
        if (this.floatObjects == null) {
            return;
        }
        // 取得最近的布局根视图或浮动对象宿主
        LayoutView root = this.getParent();
        while (root != null && !(root instanceof RootView) && !(root instanceof FloatObjectHost)) {
            root = root.getParent();
        }

        if (root != null && root instanceof FloatObjectHost) {
            ((FloatObjectHost) root).registerFloatObjects(doc, this, this.floatObjects);
        }
    }

    @Override
    public void detachFloatObjects(LayoutView fromParent, LayoutView toView, java.util.List<FloatObject> breaks) {
        // Merges the given list into this frame's own objects; fromParent and toView are not read.
        mergeFloatObjects(breaks);
    }

    public void buildFrame(LayoutContext layoutContext, ParagraphAttributes paraAttributes, Vector paraBreakState, Vector paraViewLayoutState) {

        // The caller's context and attributes replace the stored ones, and the children and
        // content sizes are cleared before initFromStyle rebuilds the paragraph views, so every
        // call is a full relayout.
        this.layoutContext = layoutContext;
        this.paragraphAttributes = paraAttributes;
        this.setChildView(null);
        this.contentWidth = 0;
        this.contentHeight = 0;

        this.initFromStyle();

        if (!invalid) {
            // The frame joins ParaView.paraCache once; a non-null cache entry also makes
            // getEndOffset read the last child's end.
            if (getCacheObj() == null) {
                PooledCacheEntry ce = PooledCacheEntry.obtain(this);
                ParaView.paraCache.add(ce);
                this.setCacheObj(ce);
            }
            // The caller's textDirection is swapped for the frame's own during layoutFrame and
            // restored when it returns.
            byte b = paraAttributes.textDirection;
            paraAttributes.textDirection = (byte) textDirection;

            this.layoutFrame(paraBreakState, paraViewLayoutState);

            paraAttributes.textDirection = b;
        }
    }

    /**
     * 将起始位置在本文本框范围内的对象加入文本框的对象表
     *
     * @param objects 对象表
     */
    public void addFloatObjects(java.util.List objects) {
        // Only objects whose start offset lies in [start, end) are kept, and each one first
        // removes any equal entry, so the list holds one copy. Example: for a frame spanning 100
        // to 200, objects at 150 and 200 keep only the first.
        if (this.floatObjects == null) {
            this.floatObjects = new ArrayList<>();
        }

        Document2 doc = this.getDocument();
        long start = this.getStartOffset(doc);
        long end = this.getEndOffset(doc);
        for (FloatObject t : (List<FloatObject>) objects) {
            long off = t.getStartOffset(doc);
            if (off < start || off >= end) {
                continue;
            }
            // 不允许重复添加
            Iterator<FloatObject> iter = this.floatObjects.iterator();
            while (iter.hasNext()) {
                FloatObject t1 = iter.next();
                if (t.equals(t1)) {
                    iter.remove();
                }
            }
            this.floatObjects.add(t);
        }
    }

    public com.android.a.a.d.n[] getScaledHandles(com.android.a.a.d.p rect) {
        if (rect != null) {
            // Returns null for a null rect; otherwise a new array of eight points on every call.
            com.android.a.a.d.n[] handles = new com.android.a.a.d.n[8];
            handles[0] = new com.android.a.a.d.n.a(rect.a(), rect.b() + rect.c());// 左下
            handles[1] = new com.android.a.a.d.n.a(rect.a() + rect.d(), rect.b() + rect.c());// 右下
            handles[2] = new com.android.a.a.d.n.a(rect.a(), rect.b());// 左上
            handles[3] = new com.android.a.a.d.n.a(rect.a() + rect.d(), rect.b());// 右上
            handles[4] = new com.android.a.a.d.n.a(rect.a() + rect.d() / 2.0, rect.b());// 上中
            handles[5] = new com.android.a.a.d.n.a(rect.a() + rect.d() / 2.0, rect.b() + rect.c());// 下中
            handles[6] = new com.android.a.a.d.n.a(rect.a(), rect.b() + rect.c() / 2.0);// 左
            handles[7] = new com.android.a.a.d.n.a(rect.a() + rect.d(), rect.b() + rect.c() / 2.0);// 右
            return handles;
        }
        return null;
    }

    /**
     * 文本框内文档取得对象时需通知宿主视图
     */
    public void notifyParentFloatObjects() {
        // Uses the same ancestor walk as registerFloatObjects but merges the objects into the
        // host; nothing happens while the list is empty.
        if (this.floatObjects != null && this.floatObjects.size() > 0) {
            // 取得最近的布局根视图或浮动对象宿主
            LayoutView root = this.getParent();
            while (root != null && !(root instanceof RootView) && !(root instanceof FloatObjectHost)) {
                root = root.getParent();
            }

            if (root != null && root instanceof FloatObjectHost) {
                ((FloatObjectHost) root).mergeFloatObjects(this.floatObjects);
            }
        }
    }

    /**
     * 将起始位置在本文本框范围内且行号为 49 的对象加入文本框的对象表，同时移除空项和重复项
     *
     * @param objects 对象表
     */
    @Override
    public void mergeFloatObjects(java.util.List<FloatObject> objects) {
        // The list is created on the first accepted object; an object starting exactly at the
        // frame's end offset is excluded, as in addFloatObjects.
        Document2 doc = this.getDocument();
        long start = this.getStartOffset(doc);
        long end = this.getEndOffset(doc);
        for (FloatObject wrapper : objects) {
            long off = wrapper.getStartOffset(doc);
            if (off < start || off >= end || wrapper.getRow() != 49) {
                continue;
            }

            if (this.floatObjects == null) {
                this.floatObjects = new ArrayList<FloatObject>();
            }
            Iterator<FloatObject> iter = this.floatObjects.iterator();
            while (iter.hasNext()) {
                FloatObject t2 = iter.next();
                if (t2 == null || t2.equals(wrapper)) {
                    iter.remove();
                }
            }
            this.floatObjects.add(wrapper);
        }
    }

    @Override
    public void buildView(Document2 document, Host container, ViewCollection fragmentSource, boolean div, float pw, TextBlock textBlock, short layoutMode) {

        // The frame adds itself to the caller's collection and relays out with the context and
        // attributes kept from the last buildFrame, passing no state lists; document, container,
        // div, pw and layoutMode are not read.
        this.textBlock = textBlock;
        fragmentSource.add(this);
        this.buildFrame(layoutContext, paragraphAttributes, null, null);
    }

    public List getFloatObjects(List rct) {
        // Returns rct untouched when this frame has no list; otherwise creates rct if needed and
        // appends each non-null object whose row is not 49 or whose parent is this frame.
        if (this.floatObjects == null)
            return rct;
        if (rct == null)
            rct = new ArrayList();
        for (FloatObject t : this.floatObjects) {
            if (t == null)
                continue;
            if (t.getRow() != 49 || t.getParent() == this) {
                rct.add(t);
            }
        }
        return rct;
    }


    @Override
    public synchronized void dispose() {
        // The paragraph collection is released and the iterator cleared before all references are
        // dropped; getters that read pageSetup or document cannot be used after this.
        super.dispose();
        if (this.fragmentSource != null) {
            this.fragmentSource.release();
            this.fragmentSource = null;
        }
        if (this.viewIterator != null) {
            this.viewIterator.clearAll();
            this.viewIterator = null;
        }
        this.styleManager = null;
        this.layoutContext = null;
        this.paragraphAttributes = null;
        this.charAttributes = null;
        this.document = null;
        this.pageSetup = null;
        this.bounds = null;
        this.transform = null;
    }

    @Override
    public Recyclable getBorder() {
        // The frame has no border of its own; border room comes from its paragraphs through
        // computeBorderSpace.
        return null;
    }

    /**
     * 包含的段落数
     */
    @Override
    public int getChildCount() {
        return getFragmentSource().getCount();
    }

    @Override
    public int getCol() {
        return -1;
    }

    @Override
    public synchronized float getContentHeight() {
        return contentHeight;
    }

    @Override
    public synchronized float getContentWidth() {
        return contentWidth;
    }

    @Override
    public byte getCoordinateState() {
        return coordinateState;
    }

    @Override
    public Document2 getDocument() {
        return this.document;
    }

    @Override
    public long getElemEnd(Document2 document) {
        return this.getEndOffset(document);
    }

    @Override
    public long getEndOffset(Document2 document) {
        // Once cached and laid out, the end is the last child's end, which lies short of the
        // element end when layout stopped early; otherwise ParaView's own end.
        if (getCacheObj() != null && this.getChildView() != null) {
            return this.getLastChild().getEndOffset(document);
        } else {
            return super.getEndOffset(document);
        }
    }

    @Override
    public byte getHorAlignTo() {
        return (byte) pageSetup.getInt6();
    }

    @Override
    public byte getHorAlignType() {
        // The codes 2147483646 through 2147483642 map to 0, 2, 1, 3 and 4 in that order; any other
        // value is a position and yields -1, matching the test in layoutFrame.
        int align = pageSetup.getInt5();
        switch (align) {
            case 2147483646:
                return 0;
            case 2147483645:
                return 2;
            case 2147483644:
                return 1;
            case 2147483643:
                return 3;
            case 2147483642:
                return 4;
            default:
                // 有可能设置了具体的x坐标
                break;
        }
        return -1;
    }

    @Override
    public LayoutInfo getInfo() {
        // Invalid frames and frames without a PageSetup report no layout info.
        return invalid || pageSetup == null ? null : this;
    }

    @Override
    public float getLayoutSpan(byte axis) {
        // Axis 1 gives the height, any other axis the width.
        return (axis == 1 ? getHeight() : getWidth());
    }

    @Override
    public byte getLayoutType() {
        return pageSetup.getInt0() == 0 ? (byte) 3 : (byte) 0;
    }

    @Override
    public float getLevelDown() {

        // Vertical margins are getFloat10() points in pixels plus the border space on that side;
        // the horizontal ones use getFloat7() the same way.
        return pageSetup.getFloat10() * MeasureUtil.pixelsPerPoint + downSpace;
    }

    @Override
    public float getLevelLeft() {
        // When the left edge less leftSpace, in points, lies less than 74 past getFloat7() and x
        // is positive, the margin becomes x itself. Example: x equal to 30 points, leftSpace 0 and
        // getFloat7() 10 give 20, so x is returned.
        float leftOffset = pageSetup.getFloat7() * MeasureUtil.pixelsPerPoint + leftSpace;
        float setLevelLeft = MeasureUtil.pixelsToPoints(this.getX() - leftSpace);
        if (setLevelLeft - pageSetup.getFloat7() < 74 && this.getX() > 0) {
            leftOffset = this.getX();
        }
        return leftOffset;
    }

    @Override
    public float getLevelRight() {
        return pageSetup.getFloat7() * MeasureUtil.pixelsPerPoint + rightSpace;
    }

    @Override
    public float getLevelUp() {
        return pageSetup.getFloat10() * MeasureUtil.pixelsPerPoint + upSpace;
    }

    /**
     * 统计所有段落和表格的行数
     *
     * @return
     */
    @Override
    public short getLineCount() {
        // Tables contribute getLineViewCount and paragraphs their line count floored at 0; the
        // total is cast to short, so sums above 32767 wrap.
        int count = 0;
        LayoutView child = getChildView();
        while (child != null) {
            count += child.getType() == 4 ? ((TableView) child).getLineViewCount() : Math.max(0, ((ParaView) child)
                    .getLineCount());
            child = child.getNextView();
        }
        return (short) count;
    }

    /**
     * 根据偏移量和移动方向取得下一个可视位置
     *
     * @param pos    偏移量，-1 表示来自上部，-2 表示来自下部
     * @param bias   偏移的前后倾向
     * @param action 移动方向
     * @return
     */
    @Override
    public long getNextVisualPosition(long pos, boolean bias, boolean[] ps, byte action, float x, float y, boolean left, boolean lock) {
        // An invalid frame leaves the position unchanged; -1 and -2 return the last or first
        // offset and clear ps[0].
        if (invalid) {
            return pos;
        }

        // 来自上部
        if (pos == -1) {
            ps[0] = false;
            return getEndOffset(document) - 1;
        }
        // 来自下部
        if (pos == -2) {
            ps[0] = false;
            return getStartOffset(document);
        }
        long startOffset = -1;
        LayoutView dest = null;
        // Lines are built on demand when uncached. A position before the found child moves to its
        // start; one past its end, or at its end without bias, moves to the next child's start
        // with bias false.
        if (getCacheObj() == null)
            buildLine();
        // 找到指定偏移位置当前所在的段落
        dest = findChildAt(document, pos, bias);
        if (dest == null)
            return -1;

        if (dest.getType() != 4 || !dest.containPosition(pos, bias)) {
            startOffset = dest.getStartOffset(document);
            if (pos < startOffset) {
                pos = startOffset;
                bias = false;
            } else {
                long endOffset = dest.getEndOffset(document);
                if (pos > endOffset || (pos == endOffset && !bias)) {
                    dest = dest.getNextView();
                    if (dest != null) {
                        pos = dest.getStartOffset(document);
                        bias = false;
                    }
                }
            }
        }
        if (dest == null)
            return -1;

        // 判断移动方向是否沿段落排列方向
        short destDirection = dest.getDirection();
        // crossing is 0, 1 or 2 by direction and action. In direction 2, actions 2 and 4 give 2,
        // action 0 gives 1 and any other gives 0; the other directions follow the same pattern
        // with their own action values.
        int crossing = 2;
        if (destDirection == 2) {
            if (action != 2 && action != 4) {
                crossing = action != 0 ? 0 : 1;
            }
        } else if (destDirection == 1) {
            if (action != 3) {
                crossing = action != 1 ? 0 : 1;
            }
        } else if (destDirection == 3) {
            if (action != 2) {
                crossing = action != 0 ? 0 : 1;
            }
        } else if (action != 1) {
            crossing = action != 3 ? 0 : 1;
        }

        // x and y become frame-relative and clamped to the box, or to the content plus insets in
        // mode 2. A child result of -1 moves to the previous child, any other negative result to
        // the next, until a non-negative position comes back or the children run out.
        if (crossing != 0) {
            ps[1] = false;
            long ret = -1;
            float width = (getHorLayoutMode() == 0 ? getLayoutSpan((byte) 0) : getContentWidth() + getLeftInset() + getRightInset());
            float height = (getVerLayoutMode() == 0 ? getLayoutSpan((byte) 1) : getContentHeight() + getTopInset() + getBottomInset());
            x = ViewUtil.clamp(0, width, x - getX() - 0);
            y = ViewUtil.clamp(0, height, y - getY() - 0);
            while (dest != null) {
                ret = dest.getNextVisualPosition(pos, bias, ps, action, x, y, left, lock);
                if (ret >= 0) {
                    return ret;
                }
                dest = (ret == -1 ? dest.getPreView() : dest.getNextView());
                if (dest == null) {
                    return ret;
                }
                pos = ret;
            }
            return ret;
        } else {
            // Here only a positive result ends the loop. A result of -2 moves to the view holding
            // this child's end offset, any other to the view holding its start with bias true; the
            // loop ends when findChildAt returns the same child.
            ps[1] = true;
            long ret = -1;
            while (dest != null) {
                ret = dest.getNextVisualPosition(pos, bias, ps, action, x, y, left, lock);
                if (ret > 0) {
                    return ret;
                }
                LayoutView next = null;
                if (ret == -2) {
                    long endOffset = dest.getEndOffset(document);
                    LayoutView found = findChildAt(document, endOffset, false);
                    if (found != dest) {
                        next = found;
                    }
                    dest = next;
                    bias = false;
                } else {
                    long startOffset2 = dest.getStartOffset(document);
                    LayoutView found = findChildAt(document, startOffset2, true);
                    if (found != dest) {
                        next = found;
                    }
                    dest = next;
                    bias = true;
                }
                pos = ret;
            }
            return ret;
        }

    }

    @Override
    public com.android.a.a.d.p.b getObjBounds() {
        if (this.bounds == null)
            this.bounds = new com.android.a.a.d.p.b();
        // Unscaled and without the border spaces, unlike getScaledBounds.
        this.bounds.a(this.getX(false), this.getY(false), this.getWidth(), this.getHeight());
        return this.bounds;
    }

    @Override
    public float getObjViewMargin(byte axis) {
        return 0;
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public long getOldOffset() {
        return 0;
    }

    @Override
    public float getPageX() {
        return pageX;
    }

    @Override
    public float getPageY() {
        return pageY;
    }

    @Override
    public int getPositionID() {
        return -1;
    }

    @Override
    public byte getRelativeDiff() {
        return relativeDiff;
    }

    @Override
    public int getRow() {
        return -1;
    }

    @Override
    public com.android.a.a.aa getShading() {
        return null;
    }

    @Override
    public com.android.a.a.d.n getTransform() {
        return transform;
    }

    @Override
    public int getType() {
        return 66;
    }

    @Override
    public byte getVerAlignTo() {
        return (byte) pageSetup.getInt9();
    }

    @Override
    public byte getVerAlignType() {
        int align = pageSetup.getInt8();
        switch (align) {
            case 2147483646:
                return 0;
            case 2147483645:
                return 2;
            case 2147483644:
                return 1;
            case 2147483643:
                return 3;
            case 2147483642:
                return 4;
            default:
                // 有可能设置了具体的y坐标
                break;
        }
        return -1;
    }

    @Override
    public byte getWrapTextType() {
        return 0;
    }

    @Override
    public float getX(boolean useTransform) {
        // getX(true) returns originX alone; getX(false) adds transform.a() when a transform is
        // set. getY follows the same rule with transform.b().
        return (float) (originX + (useTransform ? 0 : (transform == null ? 0 : transform.a())));
    }

    @Override
    public float getY(boolean useTransform) {
        return (float) (originY + (useTransform ? 0 : (transform == null ? 0 : transform.b())));
    }

    @Override
    public boolean isAlive(Document2 doc) {
        return !this.invalid;
    }

    @Override
    public boolean isAllowOverlap() {
        return true;
    }

    @Override
    public boolean isAnchorLock() {
        return pageSetup.isFlag11();
    }

    @Override
    public boolean isInPaintArea(float x, float y, float width, float height) {
        // The rectangle is ignored; any visible frame is painted.
        return !isHidden();
    }

    @Override
    public boolean isInline() {
        return false;
    }

    @Override
    public boolean isMovedByText() {
        return pageSetup.isType2();
    }

    @Override
    public boolean isTableLayout() {
        return false;
    }

    @Override
    public boolean isWrap() {
        return true;
    }

    @Override
    public ViewBounds layout(Document2 doc, LayoutContext layoutContext, ParagraphAttributes paraAttributes, CharAttributes c,
                              Vector paraBreakState, Vector paraViewLayoutState, ViewBounds destCache, long topMargin, long leftMargin, long rightMargin,
                              short d, int column, float dir) {

        // Does no layout and hands back destCache unchanged; frames are laid out through
        // buildFrame.
        return destCache;
    }

    @Override
    public ViewBounds modelToView(long pos, boolean forward, ViewBounds bounds) {
        if (getCacheObj() == null) {
            buildLine();
        }
        // A position past the iterator's body offset, or equal to it without forward bias, is
        // outside the laid-out text, so bounds is returned unchanged.
        long endMargin = getViewIterator().getBodyOffset(); // choice: the end of the laid-out range is the main text end the iterator reached
        if (pos > endMargin || (pos == endMargin && !forward)) {
            return bounds;
        }
        LayoutView destCache = null;
        destCache = findChildAt(document, pos, forward);
        if (destCache != null && (destCache.getType() != 4 || !destCache.containPosition(pos, forward))) {
            long startOffset = destCache.getStartOffset(document);
            if (pos < startOffset) {
                pos = startOffset;
                forward = false;
            } else {
                long endOffset = destCache.getEndOffset(document);
                if (pos > endOffset || (pos == endOffset && !forward)) {
                    destCache = destCache.getNextView();
                    if (destCache != null) {
                        pos = destCache.getStartOffset(document);
                        forward = false;
                    }
                }
            }
        }
        // The child's answer is shifted by the frame's position; without a child answer, bounds,
        // or a new ViewBounds when it is null, is returned.
        ViewBounds suggest = (destCache == null ? null : destCache.modelToView(pos, forward, bounds));
        if (suggest == null) {
            return (bounds == null ? new ViewBounds() : bounds);
        }

        suggest.x += this.getX();
        suggest.y += this.getY();

        return suggest;
    }

    @Override
    public float getExtentTop() {
        return 0f;
    }

    @Override
    public void paint(STWord word, Canvas canvas, FontGraphics g, PaintContext cr, float zoom) {

        // Frames without a PageSetup paint nothing; otherwise lines are built on demand and the
        // cache entry promoted before painting.
        if (pageSetup == null) {
            return;
        }

        if (getCacheObj() == null) {
            this.buildLine();
        }

        paraCache.promote(this.getCacheObj());
        Object oldClip = d_2.a(g);
        com.android.a.a.d.a oldTransform = g.getTransform();

        com.android.a.a.d.p.b bounds = this.getScaledBounds(zoom);
        // Clips to the scaled bounds with small margins and paints each child against the frame
        // origin that getX(false) and getY(false) give; the previous transform and clip are
        // restored afterward.
        g.clipRect((int) bounds.a() - 1, (int) bounds.b() - 1, (int) bounds.d() + 2 + 8, (int) bounds.c() + 2);
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            child.paint(canvas, g, cr, this.getX(false), this.getY(false), zoom);
        }
        g.setTransform(oldTransform);
        d_2.a(g, oldClip);
    }

    @Override
    public void paintTrackLine(Document2 doc, FontGraphics g, float indentX, float baseY, float zoom, int count) {
        // Nothing is drawn for count 0 or a hidden frame.
        if (count == 0 || this.isHidden())
            return;
        // 取得当前文档修订线颜色
        com.android.a.a.g color = ((WPDocument) doc).getRevisionEditor().getTrackLineColor();

        float trackX = indentX + this.getX();
        float trackY = baseY + this.getY();
        short alignment = this.getDirection();

        Object oldClip = d_2.a(g);
        com.android.a.a.ae clipBounds = g.getClipBounds();
        com.android.a.a.ae clip = new com.android.a.a.ae(clipBounds);
        float track = LayoutConstants2.trackLineGap * zoom;
        // track is trackLineGap * zoom. In direction 2, count 2 puts the line one gap past the
        // frame width (the content width in mode 2), any other count one gap before the frame. In
        // direction 0, count 2 puts it before the frame and other counts after the height;
        // direction 1 does the opposite.
        if (alignment == 2) {

            float docWidth;
            if (getHorLayoutMode() == 0) {
                docWidth = this.getWidth();
            } else {
                docWidth = this.getContentWidth();
            }
            trackX = trackX * zoom + (count == 2 ? docWidth * zoom + track : -track);
            clip.a = (int) (indentX * zoom);
            if (clip.a < 0) {
                clip.a = 0;
            }
            clip.c = (int) ((docWidth + this.getX() * 2.0f) * zoom);
            d_2.a(g, clip.a, clipBounds.b, clip.c, clipBounds.d);
        } else if (alignment == 0) {
            float docHeight;
            if (getVerLayoutMode() == 0) {
                docHeight = this.getHeight();
            } else {
                docHeight = this.getContentHeight();
            }
            trackY = trackY * zoom + (count == 2 ? -track : docHeight * zoom + track);
            clip.b = (int) (baseY * zoom - track);
            if (clip.b < 0) {
                clip.b = 0;
            }
            clip.d = (int) ((docHeight + this.getY() * 2.0f) * zoom) + (int) (track * 2.0f);
            d_2.a(g, clipBounds.a, clip.b, clipBounds.c, clip.d);
        } else if (alignment == 1) {
            float docHeight;
            if (getVerLayoutMode() == 0) {
                docHeight = this.getHeight();
            } else {
                docHeight = this.getContentHeight();
            }
            trackY = trackY * zoom + (count == 2 ? docHeight * zoom + track : -track);
            clip.b = (int) (baseY * zoom - track);
            if (clip.b < 0) {
                clip.b = 0;
            }
            clip.d = (int) ((docHeight + this.getY() * 2.0f) * zoom) + (int) (track * 2.0f);
            d_2.a(g, clipBounds.a, clip.b, clipBounds.c, clip.d);
        }

        com.android.a.a.g old = g.getColor();
        LayoutView child = getChildView();

        g.setColor(color);
        // 将剪切区域换算到文本框内的坐标，并留出边框空间
        clip.a = (int) (clip.a - indentX * zoom);
        clip.b = (int) (clip.b - baseY * zoom);
        // Dividing by zoom undoes the scaling; the first two values then drop by 2 and the other
        // two grow by 5, so children near the edge still pass the paint-area test.
        clip.a = (int) (clip.a / zoom) - 2;
        clip.b = (int) (clip.b / zoom) - 2;
        clip.c = (int) (clip.c / zoom) + 5;
        clip.d = (int) (clip.d / zoom) + 5;
        while (child != null) {
            if (child.isInPaintArea(clip.a, clip.b, clip.c, clip.d)) {
                ((ParaView) child).paintTrackLine(doc, g, trackX, trackY, zoom, count);
            }
            child = child.getNextView();
        }

        d_2.a(g, oldClip);
        g.setColor(old);

    }

    @Override
    public float getExtentBottom() {
        return 0f;
    }

    @Override
    public float getExtentLeft() {
        return 0f;
    }

    @Override
    public float getExtentRight() {
        return 0f;
    }

    /**
     * The empty FloatObject setters here and below ignore their values; the matching getters
     * answer from the PageSetup or from constants.
     */
    @Override
    public void setAllowOverlap(boolean allow) {

    }

    @Override
    public void setAnchorLock(boolean islock) {
    }

    @Override
    public void setCol(int col) {
    }

    @Override
    public void setCoordinateState(byte optimizable) {
        this.coordinateState = optimizable;
    }

    /**
     * 无效的文本框不改变隐藏状态
     */
    @Override
    public void setHidden(boolean hidden) {
        if (!invalid) {
            super.setHidden(hidden);
        }
    }

    @Override
    public void setHiddenParaStatus(int paraStatus) {
        if (!invalid) {
            this.hiddenStatus = paraStatus;
        }
    }

    @Override
    public void setHorAlignTo(byte pr) {
    }

    @Override
    public void setHorAlignType(byte layoutValue) {
    }

    @Override
    public void setInvalidate(boolean flag) {
        // When cleared, the position becomes relative to an ancestor: the direct parent's x and y
        // are always subtracted, then each further ancestor's until the next one up is type 8.
        // Example: a frame at 150 under a parent at 50 whose own parent is type 8 ends at 100.
        super.setInvalidate(flag);
        if (!flag) {
            float x = this.getX(false);
            float y = this.getY(false);
            // 换算为相对于类型为 8 的祖先视图的坐标
            LayoutView parent = this.getParent();
            while (parent != null) {
                x -= parent.getX();
                y -= parent.getY();
                parent = parent.getParent();
                if (parent.getType() == 8) {
                    break;
                }
            }
            this.setX(x);
            this.setY(y);
        }
    }

    @Override
    public void setLayoutType(byte layoutValue) {
    }

    @Override
    public void setLevelDown(float levelDown) {
    }

    @Override
    public void setLevelLeft(float levelLeft) {

    }

    @Override
    public void setLevelRight(float oeRight) {
    }

    @Override
    public void setLevelUp(float horizontal) {
    }

    @Override
    public void setMovedByText(boolean moved) {
    }

    @Override
    public void setObject(Object obj) {
    }

    @Override
    public void setOldOffset(long oldOffset) {
    }

    @Override
    public void setPageX(float horizontal) {
        this.pageX = horizontal;
    }

    @Override
    public void setPageY(float vertical) {
        this.pageY = vertical;
    }

    @Override
    public void setPositionID(int positionID) {
    }

    @Override
    public void setRelativeDiff(byte diff) {
        this.relativeDiff = diff;
    }

    @Override
    public void setRow(int row) {
    }

    @Override
    public void setTableLayout(boolean isTable) {
    }

    @Override
    public void setTransform(com.android.a.a.d.n transform) {
        this.transform = transform;
    }

    @Override
    public void setVerAlignTo(byte pr) {
    }

    @Override
    public void setVerAlignType(byte layoutValue) {
    }

    @Override
    public void setWrapTextType(byte pd) {
    }

    @Override
    public void setXY(float x, float y, boolean doneTransfer) {
        // With doneTransfer the point becomes the new origin; otherwise the origin stays and a new
        // transform stores x - getX(true) and y - getY(true).
        if (doneTransfer) {
            this.originX = x;
            this.originY = y;
        } else {
            com.android.a.a.d.n.b transform = new com.android.a.a.d.n.b();
            transform.a = x - this.getX(true);
            transform.b = y - this.getY(true);
            this.setTransform(transform);
        }
    }

    @Override
    public void setXY(com.android.a.a.d.n doublePoint, float transform, float wraptextType) {
        // The two floats, named transform and wraptextType, become the origin, then doublePoint is
        // installed as the transform.
        this.setXY(transform, wraptextType, true);
        this.setTransform(doublePoint);
    }

    @Override
    public boolean isExtentEnabled() {
        return false;
    }


    @Override
    public long viewToModel(float x, float y, boolean[] arr, boolean leftOrRight) {
        // Returns -1 without a container or element, and builds lines on demand before searching.
        if (this.getContainer() == null || elem == null) {
            return -1;
        }
        if (getCacheObj() == null) {
            buildLine();
        }

        LayoutView view = null, lastLine = null;

        float xDes = x - this.getX();
        float yDes = y - this.getY();
        getContentWidth();
        getContentHeight();

        // Directions 2 and 3 pick the first child whose axis-1 end lies past y, direction 0 does
        // the same along x, and both fall back to the last child checked; other directions search
        // along x from the last child backward, matching the right-to-left placement of direction
        // 1.
        if (direction == 2 || direction == 3) {
            if (yDes <= 0) {
                view = getChildView();
            } else {
                view = getChildView();
                while (view != null && !(yDes < view.getLayoutLocation((byte) 1) + view.getLayoutSpan((byte) 1))) {
                    lastLine = view;
                    view = view.getNextView();
                }
                if (view == null) {
                    view = lastLine;
                }
            }
        } else if (direction != 0) {
            // 从最后一个段落向前查找
            view = getLastChild();
            while (view != null && !(xDes < view.getLayoutLocation((byte) 0) + view.getLayoutSpan((byte) 0))) {
                lastLine = view;
                // Stops when a view is its own previous view, so a self-linked chain cannot loop
                // forever.
                if (view == view.getPreView()) {
                    break;
                }
                view = view.getPreView();
            }
            if (view == null) {
                view = lastLine;
            }
        } else {
            if (xDes <= 0) {
                view = getChildView();
            } else {
                view = getChildView();
                while (view != null && !(xDes < view.getLayoutLocation((byte) 0) + view.getLayoutSpan((byte) 0))) {
                    lastLine = view;
                    view = view.getNextView();
                }
                if (view == null) {
                    view = lastLine;
                }
            }
        }

        return (view == null ? -1 : view.viewToModel(xDes, yDes, arr, leftOrRight));
    }
}
