/*
 * Lays out and paints the paragraphs of a text frame. initLayout builds one paragraph view per
 * paragraph of the range in a ViewList and sizes the frame from the page settings. layoutRange
 * then picks the available size from the size policies; layoutChildren walks the views through a
 * ViewIterator and places them for horizontal (2) or vertical (1, 0) text; stretchChildren,
 * layoutRotatedChildren, layoutAligned and alignCentered adjust the result. Frames of app type 1
 * form a chain that shares the head's view list, iterator and range, so a frame that runs out of
 * space leaves a pending view where the next one resumes. Edits arrive through handleEdit, which
 * splices views, and changedUpdate, which lays out again, both under the document read lock and
 * this root's monitor.
 */
package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.internal.awt.AndroidGraphics2D;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.d.a;
import com.android.a.a.d.n.b;

import emo.book.model.ControlObject;
import emo.editor.control.EditableObject;
import emo.api.shape.ObjectContent;
import app.table.view.node.CellView;
import app.table.view.node.TableView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ErrorPainter;
import emo.api.text.view.RootView2;
import emo.commonkit.spell.check.SpellChecker;
import emo.i.i.layout.ViewBounds;
import emo.api.text.view.FragmentSource;
import emo.layout.TextUtils2;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.ChartAttributes;
import emo.commonkit.border.Border;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.PrintGraphics;
import app.doors.AttributeTable;
import emo.display.common.LayoutConstants2;
import app.shape.edit.LayoutHelper;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextModel;
import app.wp.control.ControlKit;
import app.wp.control.EWord;
import app.wp.control.SelectionUtils;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import app.wp.control.AttrApplier;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.List;

/**
 * Acts as its own layout engine and its own root: getLayoutEngine, getDefaultLayoutEngine, getRoot
 * and getRootView all return this, and getType reports 18, the type that createLayout routes to
 * layoutRange.
 */
public class FlowRootView extends LayoutBaseView implements LayoutEngine, RootView, RootView2, emo.wp.view.TextBoxView {
    /**
     * Extent of the laid-out content along x. layoutChildren sets it to the widest paragraph in
     * horizontal text or to the summed paragraph spans in vertical text, and layoutRotatedChildren
     * replaces it with the rotated bounding width; getRootWidth and the shrink-to-content policy
     * read it.
     */
    private float contentWidth;
    /**
     * Extent along y, set the same way with the axes exchanged; layoutAligned and alignCentered
     * take the free space as the frame height minus this value.
     */
    private float contentHeight;
    /**
     * Frame width after the last layoutRange in horizontal text, or frame height in vertical text;
     * getFitWidth returns it.
     */
    private float lastSpan;
    /**
     * Both gaps are reset to Float.MAX_VALUE at the start of each layoutChildren pass and shrink
     * to the smallest free space any paragraph leaves on that side; alignCentered moves the root
     * by half their difference.
     */
    private float gapFirst; //与对象左端的间隙
    private float gapSecond; //与对象右端的间隙
    /**
     * Alignment of the most recent paragraph as read from its attributes, saved before
     * layoutChildren may force left alignment, so that the locked lines and the rotated rows can
     * later be aligned with the real value.
     */
    private byte alignment; //对齐方式
    /**
     * Paint origin for rotated text, computed by layoutRotatedChildren; paintContent translates to
     * it, plus the margin offset, before rotating.
     */
    private float originX;
    private float originY;
    private double rotation; //旋转角
    private boolean skipRotation; //是否忽略翻转
    /**
     * Only stored by setLegacyMode and returned by getLegacyMode.
     */
    private int mode;
    /**
     * Built by applyDocFill from the document fill and null when there is none; paintContent
     * paints it only when docStyle.layoutMode is 1 and the text is not rotated.
     */
    private com.android.a.a.aa pageBackground;
    private int contentType;
    private boolean pageStartFlag;
    /**
     * Set by applyTextStyle for content kind 23; while true, horizontal layout in layoutChildren
     * stops adding paragraphs once their summed height exceeds 1420.
     */
    private boolean keepLines;
    /**
     * Passed to ParaView.getContentWidth when horizontal paragraphs are measured.
     */
    private boolean wrapText;
    /**
     * Views handed over from pageStyle.revisionInfo by the last layout of linked text;
     * removeExcluded subtracts them from a caller's list.
     */
    private List<? extends LayoutView> excludedViews;
    /**
     * Root that owned the view just before the insertion point during the last
     * updateSplitChildren.
     */
    private FlowRootView flowRoot;
    /**
     * Created only by initFromParent; getPaintContext does not return it.
     */
    private PaintContext paintContext;
    /**
     * Backs both isAutoLayout and isReady; pauseLayoutTimer and resumeLayoutTimer switch it off
     * and on.
     */
    private boolean ready;
    protected boolean firstPage; //是否是首页
    protected boolean lastPage; //是否是尾页
    /**
     * Set by invalidateAll and by setPageStartFlagOrPending, read through isPendingLayout.
     */
    protected boolean pendingLayout;
    private com.android.a.a.g fillColor;
    /**
     * The change changedUpdate last laid out; setAllocation clears it and getDocumentModel returns
     * it.
     */
    private DocumentEvent lastChange;
    /**
     * Bounds given by setAllocation. layoutAligned moves its width field by the amount it moves
     * children in y and its y field by the amount it moves them in x; changedUpdate drops it.
     */
    private ViewBounds pendingOffset;
    /**
     * Object whose text this root shows. With app type 1 it is one frame in a chain of linked
     * frames, and viewIterator, viewStoreHolder and getRangeElement then resolve to the chain
     * head.
     */
    private EditableObject textObject;
    /**
     * Offset set by setOffset; paintContent adds it to the drawing position, and hit testing and
     * offset mapping add it to this root's position.
     */
    private float marginX;
    private float marginY;
    private Object infoObject;
    private Object sourceObject;
    /**
     * Limits used by layoutRange: horizontal policy 1 takes maxWidth minus the left and right
     * insets, policy 2 takes maxWidth as is; maxHeight is used the same way for the vertical
     * policy.
     */
    private float maxWidth = Float.MAX_VALUE;
    private float maxHeight = Float.MAX_VALUE;
    /**
     * Stays -2 until applyDocFill finds a document fill greater than zero; getFillType returns it.
     */
    private int docFillType = -2;
    private boolean wrapEnabled = true;
    private boolean editing;
    /**
     * Raw size policies; the effective getters return 0 instead whenever isResizable is false. In
     * layoutRange 0 keeps the frame size, 1 takes the maximum less insets, and 2 later shrinks the
     * frame to its content.
     */
    private short horizontalPolicy;
    private short verticalPolicy;
    private Document2 document;
    /**
     * Filled by fillDocStyle; its layoutMode and textModel steer spacing, background painting and
     * attribute lookups throughout this class.
     */
    private LayoutContext docStyle; //布局属性
    /**
     * Page and section settings (paper size, margins, direction, section alignment, grid) filled
     * per section by initLayout and applyChange.
     */
    private ParagraphAttributes pageStyle;
    /**
     * Scratch paragraph attributes shared by every paragraph; each layout step refills it through
     * fillParaAttrForView before reading it, so its values only hold for the paragraph being
     * handled.
     */
    private CharAttributes paraStyle;
    /**
     * This root's own list of paragraph views. Linked follower frames leave theirs unused in
     * layout because viewStoreHolder hands back the chain head's list.
     */
    private FragmentSource viewStore;
    /**
     * Iterator over the view list that carries the layout position between frames: body index,
     * pending fragment, context root and dirty flag.
     */
    private ViewIterator layoutManager;
    private boolean fromTemplate;
    private AttributeSet2 attributes;

    /**
     * Passes lock as true, so the root is also laid out at once.
     */
    public FlowRootView(Paragraph content, LayoutView parent, Document2 doc, short horizonPolicy, short verticalPolicy) {
        this(content, parent, doc, horizonPolicy, verticalPolicy, true);
    }

    /**
     * Takes the document directly and, unlike initFromParent, creates no paint context. The style
     * holders, view list and iterator must exist before initLayout, which fills them; with lock
     * false initLayout builds the paragraph views but skips layoutAll.
     */
    public FlowRootView(Paragraph paragraph, LayoutView parent, Document2 document, short horizontalPolicy, short verticalPolicy, boolean lock) {
        element = paragraph;
        this.horizontalPolicy = horizontalPolicy;
        this.verticalPolicy = verticalPolicy;
        setParent(parent);
        this.document = document;

        docStyle = new LayoutContext();
        pageStyle = new ParagraphAttributes();
        paraStyle = new CharAttributes();

        viewStore = new ViewList();
        layoutManager = new ViewIterator((ViewList) viewStore, null, null, this.document);
        initLayout(this.document, lock);
    }

    /**
     * initFromParent reads the document from parent, so parent must not be null, and it lays the
     * root out before returning.
     */
    public FlowRootView(Paragraph paragraph, LayoutView parent, short horizontalPolicy, short verticalPolicy) {
        element = paragraph;
        this.horizontalPolicy = horizontalPolicy;
        this.verticalPolicy = verticalPolicy;
        initFromParent(parent);
    }

    /**
     * The template flag and attributes are stored before initFromParent, because that call already
     * lays the root out.
     */
    public FlowRootView(Paragraph paragraph, LayoutView parent, short horizontalPolicy, short verticalPolicy, boolean formTemplate, AttributeSet2 attributes) {
        element = paragraph;
        this.horizontalPolicy = horizontalPolicy;
        this.verticalPolicy = verticalPolicy;
        fromTemplate = formTemplate;
        this.attributes = attributes;
        initFromParent(parent);
    }

    /**
     * Without a paragraph, initLayout falls back to the document's first section as both element
     * and range.
     */
    public FlowRootView(LayoutView parent, short horizontalPolicy, short verticalPolicy) {
        this.horizontalPolicy = horizontalPolicy;
        this.verticalPolicy = verticalPolicy;
        initFromParent(parent);
    }

    /**
     * 计算行块的锁定子块的跨度
     */
    private float measureLockedSpan(LayoutView line, boolean horizontal) {
        // The cast requires line to be a ParaView, also for the table case that is answered from
        // its plain size.
        ParaView paraView = (ParaView) line;
        LayoutView child = paraView.getLockChildView();
        // Tables (type 4) and views without locked lines report their plain width or height.
        // Otherwise the widest line is taken and the insets and border are added: lines of 100 and
        // 80 with a 12-wide bullet on the first give 112, and insets of 10 and 10 with no border
        // make 132.
        if (child != null && line.getType() != 4) {
            float borderSpan = 0.0F;
            float span = 0.0F;
            boolean first = true;
            for (; child != null; child = child.getNextView()) {
                float cspan;
                if (horizontal) {
                    cspan = child.getLayoutSpan((byte) 0);
                } else {
                    cspan = child.getLayoutSpan((byte) 1);
                }
                // The bullet view counts only on the first line; for page directions other than 0
                // and 4 its height is added instead of its width.
                if (first && paraView.getBNView() != null) {
                    cspan += pageStyle.direction != 0 && pageStyle.direction != 4 ? paraView.getBNView().getHeight() : paraView.getBNView().getWidth();
                    first = false;
                }
                // Composite lines (type 1) subtract the value their f() returns before the
                // comparison.
                span = Math.max(span, cspan - (child.getType() == 1 ? ((CompositeView) child).f() : 0.0F));
            }
            // Every path that called getLockChildView ends with unlockChild, including the early
            // return below.
            paraView.unlockChild();
            ManagedBorderBox border = (ManagedBorderBox) line.getBorder();
            float inset;
            if (horizontal) {
                inset = line.getLeftInset() + line.getRightInset();
                if (border != null) {
                    borderSpan = border.getTopExtent() + border.thickness + border.getRightExtent() + border.rightPadding;
                }
            } else {
                inset = line.getTopInset() + line.getBottomInset();
                if (border != null) {
                    borderSpan = border.getLeftExtent() + border.topPadding + border.getBottomExtent() + border.bottomPadding; // choice: the first commit has p() here and r() (getTopExtent with thickness) above; its named twin BasePageLayouter adds getLeftExtent + topPadding to getTopInset
                }
            }
            return span + (inset + borderSpan);
        }
        paraView.unlockChild();
        return horizontal ? line.getWidth() : line.getHeight();
    }

    /**
     * 获得当前对象的偏移量
     */
    private com.android.a.a.ae computeTrackOffset(Document2 doc, EditableObject obj, float x, float y, boolean trigger) {
        long pos;
        if (obj.getContentType() == 23) {
            pos = getDocument().getPosition(obj.getPositionID());
        } else {
            pos = WPShapeUtil.getShapeOffset(doc, obj);
        }
        com.android.a.a.ae track = new com.android.a.a.ae();
        if (trigger) {
            long posStat = WpTextUtils.getAreaMask(pos);
            if (posStat == 1152921504606846976L || posStat == 2305843009213693952L) {
                ViewUtil.getRectAtPointScaled(x, y, track, (STWord) getContainer(), 1.0F);
                return track;
            }
        }
        ViewUtil.getRectAtOffset(pos, false, track, (STWord) getContainer());
        return track;
    }

    /**
     * Lays out a single paragraph view in place, for createLayout with types 3 and 4.
     * paraStyle.inLayout is true only while this runs, and nothing happens without a document.
     */
    private void layoutFragment(float x, float y, float width, float height, ParaView child) {
        Document2 doc = getDocument();
        if (doc == null) {
            return;
        }
        paraStyle.inLayout = true;
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        Paragraph element = child.getElement();
        asm.fillParaAttrForView(docStyle.textModel, element, paraStyle);
        if (ShapeUtils2.hasAttachedContent(textObject)) {
            paraStyle.snapToGrid = false;
        }
        // Takes the later of the view's end and its element's end, so a fragment is laid out up to
        // the end of its element.
        long end = Math.max(child.getEndOffset(doc), child.getElemEnd(doc));
        // Layout mode 2 clears paraStyle.specialIndentValue.
        if (docStyle.layoutMode == 2) {
            paraStyle.specialIndentValue = 0.0F;
        }
        // Paragraphs in a merged cell skip the border pass; other cell paragraphs get it with
        // different flags from body paragraphs.
        if (child.getParent() instanceof CellView) {
            if (!((CellView) child.getParent()).isMerged()) {
                DirectionUtil.applyBorder(child.getPreView(), child, pageStyle, paraStyle, direction, false, true);
            }
        } else {
            DirectionUtil.applyBorder(child.getPreView(), child, pageStyle, paraStyle, direction, true, true);
        }
        ManagedBorderBox border = (ManagedBorderBox) child.getBorder();
        // When another fragment follows, the border side where the paragraph continues is
        // collapsed and its padding zeroed: bottom for direction 2, top for direction 1, right for
        // direction 0. A bordered view then uses its own layout location or span in place of the
        // passed size.
        if (border != null) {
            if (child.getNextFrag() != null) {
                if (direction == 2) {
                    border.setBottomCollapsed(true);
                    border.bottomPadding = 0.0F;
                } else if (direction == 1) {
                    border.setTopCollapsed(true);
                    border.thickness = 0.0F;
                    width = child.getLayoutLocation((byte) 0);
                } else if (direction == 0) {
                    border.setRightCollapsed(true);
                    border.rightPadding = 0.0F;
                }
            }
            if (direction == 2) {
                height = child.getLayoutSpan((byte) 1);
            } else {
                width = child.getLayoutLocation((byte) 0);
            }
        }
        // Horizontal text and any unknown direction get unlimited height; directions 1 and 0 get
        // unlimited width, so only the line-length axis limits the paragraph.
        if (child.getParent() instanceof CellView) {
            DirectionUtil.layoutInCell(doc, docStyle, pageStyle, paraStyle, null, null, child, x, y, width, height, 0);
        } else if (direction == 2) {
            DirectionUtil.layoutParagraph(doc, docStyle, pageStyle, paraStyle, child, null, null, x, y, width, Float.MAX_VALUE, end, false, 0);
        } else if (direction == 1) {
            DirectionUtil.layoutParagraphVertical(doc, docStyle, pageStyle, paraStyle, child, null, null, x, y, Float.MAX_VALUE, height, end, false, 0);
        } else if (direction == 0) {
            DirectionUtil.layoutParagraphVertical(doc, docStyle, pageStyle, paraStyle, child, null, null, x, y, Float.MAX_VALUE, height, end, false, 0);
        } else {
            DirectionUtil.layoutParagraph(doc, docStyle, pageStyle, paraStyle, child, null, null, x, y, width, Float.MAX_VALUE, end, false, 0);
        }
        paraStyle.inLayout = false;
    }

    /**
     * Lays the content out for a rotated frame or, when rotation is skipped or too small, hands
     * over to layoutAligned. The angle counts as zero when angle × 1000 truncates to 0, i.e. below
     * 0.001 radians.
     */
    private void layoutRotatedChildren(float width, float height, short direction) {
        if (!skipRotation) {
            double angle = rotation;
            if ((int) (angle * 1000.0) != 0) {
                float cos = (float) Math.cos(Math.abs(angle));
                float sin = (float) Math.sin(Math.abs(rotation));
                float boxWidth;
                // Policy 2 sizes the box to the rotated content: content 100 × 50 at π/6 (cos
                // 0.866, sin 0.5) gives boxWidth 86.6 + 25 = 111.6 and boxHeight 50 + 43.3 = 93.3.
                // Other policies keep the frame size.
                if (getEffectiveHorizontalPolicy() == 2) {
                    boxWidth = contentWidth * cos + contentHeight * sin;
                } else {
                    boxWidth = this.width;
                }
                float boxHeight;
                if (getEffectiveVerticalPolicy() == 2) {
                    boxHeight = contentWidth * sin + contentHeight * cos;
                } else {
                    boxHeight = this.height;
                }
                float leftInset = originX = getLeftInset();
                double currentAngle = rotation;
                float newWidth;
                float newHeight;
                // Matches angles from 1.570 to just under 1.571 radians, a quarter turn (π/2 ≈
                // 1.5708): content width and height swap, and the origin starts at the bottom of
                // the box.
                if ((int) (currentAngle * 1000.0) == 1570) {
                    originY = getTopInset() + boxHeight;
                    if (alignment == 1) {
                        originX += (boxWidth - contentHeight) * 0.5F;
                    } else if (alignment == 2) {
                        originX += boxWidth - contentHeight;
                    }
                    float flipFlag;
                    // sectionAlignType 0 lifts the origin by the whole free height and 1 by half
                    // of it; flipFlag then moves each line by that share of the difference between
                    // the content width and its own width, so lines line up at the far or middle
                    // edge.
                    if (pageStyle.sectionAlignType == 0) {
                        originY -= boxHeight - contentWidth;
                        flipFlag = 1.0F;
                    } else if (pageStyle.sectionAlignType == 1) {
                        originY -= (boxHeight - contentWidth) * 0.5F;
                        flipFlag = 0.5F;
                    } else {
                        flipFlag = 0.0F;
                    }
                    for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                        for (LayoutView line = child.getChildView(); line != null; line = line.getNextView()) {
                            line.setX(line.getX() + (contentWidth - line.getWidth()) * flipFlag);
                        }
                    }
                    newWidth = contentHeight;
                    newHeight = contentWidth;
                } else if ((int) (-currentAngle * 1000.0) != 1570) {
                    if (currentAngle > 0.0) {
                        LayoutView child = getChildView();
                        originY = boxHeight + getTopInset();
                        float alignFlag = 0.0F;
                        if (alignment == 1) {
                            alignFlag = 0.5F;
                        } else if (alignment == 2) {
                            alignFlag = 1.0F;
                        }
                        float rowSpan = 0.0F;
                        float maxExtent = 0.0F;
                        float startY = 0.0F;
                        float shiftX = 0.0F;
                        boolean first = true;
                        while (child != null) {
                            // Only paragraph views (type 3) have rows placed; any other child
                            // keeps its position.
                            if (child.getType() != 3) {
                                child = child.getNextView();
                                continue;
                            }
                            ParaView pView = (ParaView) child;
                            LayoutView row = pView.getLockChildView();
                            float rowY = startY;
                            for (; row != null; row = row.getNextView()) {
                                float rowHeight = row.getHeight();
                                // The first row fixes the starting shift and y from its projected
                                // height; each later row adds its projected height divided by sin,
                                // so successive rows step sideways along the slanted edge, and
                                // rowSpan gathers that sideways extent.
                                if (first) {
                                    float projected = rowHeight * cos;
                                    shiftX += projected * sin;
                                    startY = rowY - projected * cos;
                                    rowSpan = rowHeight * sin;
                                    rowY = startY;
                                    first = false;
                                } else {
                                    float projected = rowHeight * cos;
                                    shiftX += projected / sin;
                                    rowSpan += rowHeight * sin + projected * cos / sin;
                                }
                                row.setLocation(shiftX + row.getX()
                                        + (contentWidth - row.getWidth()) * alignFlag, rowY);
                                // With oldWidth the width before rotation, the rotated content is
                                // cos × oldWidth + rowSpan wide and maxExtent + oldWidth × sin
                                // high, maxExtent being the largest projected row height.
                                maxExtent = Math.max(maxExtent, rowHeight * cos);
                                rowY += rowHeight;
                            }
                            // Releases the locked rows taken at the start of this paragraph.
                            pView.unlockChild();
                            child = child.getNextView();
                        }
                        float oldWidth = contentWidth;
                        newWidth = cos * oldWidth + rowSpan;
                        newHeight = maxExtent + oldWidth * sin;
                        originX += (boxWidth - newWidth) * alignFlag;
                        if (pageStyle.sectionAlignType == 0) {
                            originY -= boxHeight - newHeight;
                        } else if (pageStyle.sectionAlignType == 1) {
                            originY -= (boxHeight - newHeight) * 0.5F;
                        }
                    } else {
                        // Negative angles walk from the last paragraph and its last row backwards,
                        // stacking paragraphs upward from 0 through cursorY.
                        LayoutView child = getLastChild();
                        originY = getTopInset();
                        float alignFlag;
                        if (alignment == 1) {
                            alignFlag = 0.5F;
                        } else if (alignment == 2) {
                            alignFlag = 1.0F;
                        } else {
                            alignFlag = 0.0F;
                        }
                        float cursorY = 0.0F;
                        float startY = 0.0F;
                        newWidth = 0.0F;
                        newHeight = 0.0F;
                        float shiftX = 0.0F;
                        float rowSpan = 0.0F;
                        boolean first = true;
                        while (child != null) {
                            child.setY(cursorY);
                            if (child.getType() != 3) {
                                child = child.getNextView();
                                continue;
                            }
                            LayoutView row = child.getLastChild();
                            float rowY = startY;
                            for (; row != null; row = row.getPreView()) {
                                float rowHeight = row.getHeight();
                                float rowWidth = row.getLayoutSpan((byte) 0);
                                if (first) {
                                    float projected = rowHeight * cos;
                                    shiftX += projected * sin;
                                    rowY += -rowHeight + projected * cos;
                                    rowSpan = rowHeight * sin;
                                    startY = rowY;
                                    first = false;
                                } else {
                                    float projected = rowHeight * cos;
                                    shiftX += projected / sin;
                                    rowSpan += rowHeight * sin + projected * cos / sin;
                                }
                                row.setLocation(shiftX + row.getX() + (contentWidth - row.getWidth()) * alignFlag, rowY);
                                newHeight = Math.max(newHeight, rowHeight * cos + rowWidth * sin);
                                newWidth = Math.max(newWidth, rowWidth * cos + rowSpan);
                                rowY -= rowHeight;
                            }
                            cursorY -= child.getLayoutSpan((byte) 1);
                            child = child.getPreView();
                        }
                        // After the backward walk each paragraph moves down by the content height
                        // minus its span and its lines by that span, so the stack sits inside the
                        // content box again.
                        for (LayoutView link = getChildView(); link != null; link = link.getNextView()) {
                            link.setY(contentHeight + link.getY() - link.getLayoutSpan((byte) 1));
                            LayoutView line = link.getChildView();
                            float linkSpan = link.getLayoutSpan((byte) 1);
                            for (; line != null; line = line.getNextView()) {
                                line.setY(line.getY() + linkSpan);
                            }
                        }
                        // The origin moves right by contentHeight × sin and, at the end, up by
                        // contentHeight × cos; sectionAlignType 2 and 1 first move it down by all
                        // or half of the free height.
                        originX += contentHeight * sin + (boxWidth - newWidth) * alignFlag;
                        if (pageStyle.sectionAlignType == 2) {
                            originY += boxHeight - newHeight;
                        } else if (pageStyle.sectionAlignType == 1) {
                            originY += (boxHeight - newHeight) * 0.5F;
                        }
                        originY -= contentHeight * cos;
                    }
                } else {
                    // A quarter turn the other way: the origin starts at the left inset plus the
                    // content height, at the top, and sectionAlignType 2 or 1 moves it down by all
                    // or half of the free space.
                    originX = leftInset + contentHeight;
                    originY = getTopInset();
                    if (alignment == 1) {
                        originX += (boxWidth - contentHeight) * 0.5F;
                    } else if (alignment == 2) {
                        originX += boxWidth - contentHeight;
                    }
                    float flipFlag;
                    if (pageStyle.sectionAlignType == 2) {
                        originY += boxHeight - contentWidth;
                        flipFlag = 1.0F;
                    } else if (pageStyle.sectionAlignType == 1) {
                        originY += (boxHeight - contentWidth) * 0.5F;
                        flipFlag = 0.5F;
                    } else {
                        flipFlag = 0.0F;
                    }
                    for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                        for (LayoutView line = child.getChildView(); line != null; line = line.getNextView()) {
                            line.setX(line.getX() + (contentWidth - line.getWidth()) * flipFlag);
                        }
                    }
                    newWidth = contentHeight;
                    newHeight = contentWidth;
                }
                // The content sizes now hold the rotated extent reported by getRootWidth and
                // getRootHeight; the return skips layoutAligned because the origin already carries
                // the alignment.
                contentHeight = newHeight;
                contentWidth = newWidth;
                return;
            }
        }
        layoutAligned(width, height, direction);
    }

    /**
     * 向视图区间中插入视图容器
     *
     * @param offset 插入位置
     * @param index  索引
     * @param added  新增的视图数组
     * @param remove 删除的视图数组
     */
    private void spliceViewsInternal(long offset, int index, LayoutView[] added, LayoutView[] remove) {
        // Removal comes first; inserting first would push the old entries past index and the new
        // views would be the ones removed.
        if (remove != null && remove.length > 0) {
            viewStoreHolder().removeRange(index, remove.length);
        }
        if (added != null && added.length > 0) {
            viewStoreHolder().insertAll(index, added);
        }
    }

    /**
     * Draws the revision bars next to the paragraphs. Mode 0 draws nothing. For horizontal text
     * mode 2 puts the bar a gap past the right edge and other modes a gap before the left edge;
     * directions 0 and 1 choose top or bottom the same way but in opposite senses.
     */
    private void paintTrackLines(FontGraphics g, float x, float y, float zoom) {
        Document2 doc = getDocument();
        if (doc == null) {
            return;
        }
        WPDocument wpDocument = (WPDocument) doc;
        int trackMode = wpDocument.getRevisionEditor().getTrackLineMode(); // choice: the revision settings live on the document's RevisionEditor
        if (trackMode == 0) {
            return;
        }
        com.android.a.a.g lineColor = wpDocument.getRevisionEditor().getTrackLineColor();
        float lineX = x + getX();
        float lineY = y + getY();
        short direction = getDirection();
        Object state = com.android.a.a.d_2.a(g);
        com.android.a.a.ae clipBounds = g.getClipBounds();
        com.android.a.a.ae area = new com.android.a.a.ae(clipBounds);
        // The gap follows the zoom, but below 100% it is 10 × zoom in place of the configured
        // offset; at zoom 0.5 it is 5.
        float gap = LayoutConstants2.trackLineOffset * zoom;
        if (zoom < 1.0) {
            gap = 10.0F * zoom;
        }
        if (direction == 2) {
            float width;
            // A fixed-size frame uses its own width, a growing one its content width, so the bar
            // follows a frame that grows with its text.
            if (getEffectiveHorizontalPolicy() == 0) {
                width = getWidth();
            } else {
                width = getRootWidth();
            }
            lineX = lineX * zoom + (trackMode == 2 ? width * zoom + gap : -gap);
            // The clip is widened along the bar's side to span the frame plus twice its offset,
            // clamped at 0, so a bar outside the text area still shows.
            area.a = (int) (x * zoom);
            if (area.a < 0) {
                area.a = 0;
            }
            area.c = (int) ((width + getX() * 2.0F) * zoom);
            com.android.a.a.d_2.a(g, area.a, clipBounds.b, area.c, clipBounds.d);
        } else if (direction == 0) {
            float height;
            if (getEffectiveVerticalPolicy() == 0) {
                height = getHeight();
            } else {
                height = getRootHeight();
            }
            lineY = lineY * zoom + (trackMode == 2 ? -gap : height * zoom + gap);
            area.b = (int) (y * zoom - gap);
            if (area.b < 0) {
                area.b = 0;
            }
            area.d = (int) ((height + getY() * 2.0F) * zoom) + (int) (gap * 2.0F);
            com.android.a.a.d_2.a(g, clipBounds.a, area.b, clipBounds.c, area.d);
        } else if (direction == 1) {
            float height;
            if (getEffectiveVerticalPolicy() == 0) {
                height = getHeight();
            } else {
                height = getRootHeight();
            }
            lineY = lineY * zoom + (trackMode == 2 ? height * zoom + gap : -gap);
            area.b = (int) (y * zoom - gap);
            if (area.b < 0) {
                area.b = 0;
            }
            area.d = (int) ((height + getY() * 2.0F) * zoom) + (int) (gap * 2.0F);
            com.android.a.a.d_2.a(g, clipBounds.a, area.b, clipBounds.c, area.d);
        }
        // The colour in use before the bars is kept and set back after them.
        com.android.a.a.g oldColor = g.getColor();
        LayoutView child = getChildView();
        g.setColor(lineColor);
        // The clip is turned back into unzoomed coordinates relative to this root, with 2 units of
        // slack before and 5 after, to choose which paragraphs draw a bar.
        area.a = (int) (area.a - x * zoom);
        area.b = (int) (area.b - y * zoom);
        area.a = (int) (area.a / zoom) - 2;
        area.b = (int) (area.b / zoom) - 2;
        area.c = (int) (area.c / zoom) + 5;
        area.d = (int) (area.d / zoom) + 5;
        for (; child != null; child = child.getNextView()) {
            if (child.isInPaintArea(area.a, area.b, area.c, area.d)) {
                ((ParaView) child).paintTrackLine(doc, g, lineX, lineY, zoom, trackMode);
            }
        }
        com.android.a.a.d_2.a(g, state);
        g.setColor(oldColor);
    }

    /**
     * Walks the paragraph views from the iterator and lays each out, chaining them as children,
     * until the text ends or space runs out. Direction 2 stacks paragraphs down the y axis;
     * directions 1 and 0 place them side by side along x. Content sizes, gap fields and, for
     * linked text, the pending restart point are left for layoutRange and the next frame.
     */
    private void layoutChildren(Document2 doc, long start, long end, float width, float height) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        // Only the chain head or unlinked text restarts at the first paragraph; a follower frame
        // keeps the index where the previous frame stopped.
        if (SelectionUtils.isContainerRoot(this) || textObject.getAppType() != 1) {
            viewIterator().setBodyIndex(0);
        }
        // The old child chain is dropped; firstChild is kept so that its parent link can be
        // cleared when the first new view takes its place.
        LayoutView view = viewIterator().nextBody();
        LayoutView firstChild = getChildView();
        setChildView(null);
        // The iterator starts the walk with no dirty flag, no context root and no upper index
        // limit.
        viewIterator().setDirty(false);
        viewIterator().setContext((FlowRootView) null);
        viewIterator().setLastIndex(Integer.MAX_VALUE);
        applyTextStyle(docStyle.textModel);
        if (textObject != null) {
            docStyle.textModel.contentKind = textObject.getContentType();
        }
        // Emptied so that the block at the end of this method only sees what this pass collects.
        if (pageStyle.revisionInfo != null) {
            pageStyle.revisionInfo.clear();
        }
        // Section alignment types 4, 5 and 6 are finished by alignCentered, which needs the gaps
        // gathered below.
        boolean centered = pageStyle.sectionAlignType == 4 || pageStyle.sectionAlignType == 5 || pageStyle.sectionAlignType == 6;
        // Space is unlimited unless the frame has a linked successor; then the frame height (or
        // width for vertical text) limits it and the rest flows on.
        float remaining = Float.MAX_VALUE;
        gapFirst = Float.MAX_VALUE;
        gapSecond = Float.MAX_VALUE;
        long endOffset = getEndOffset(doc);
        // Linked frames with attached content lay out up to the end of the whole chain's range
        // instead of this root's own end.
        long layoutEnd = ShapeUtils2.hasAttachedContent(textObject) && textObject.getAppType() == 1 ? getRangeElement().getEndOffset(doc) : endOffset;
        // Bits 6 and 4 start set. Bit 4 is cleared after the first paragraph, so only the first
        // laid-out paragraph carries it; bit 9 is added when the policy along the line axis is not
        // fixed.
        int flags = TextLayoutUtil.setBit(TextLayoutUtil.setBit(0, 6, true), 4, true);
        if (view != null) {
            // The first view may still link back to a view in a previous frame; the link is cut so
            // this root's chain starts here.
            view.setPreView(null);
        }
        if (direction == 2) {
            // 水平排版
            if (getTextObject() != null && getTextObject().getNext() != null && textObject.getAppType() == 1) {
                remaining = height;
            }
            // Gaps are only gathered for the centered types, and not when the frame already
            // shrinks to its content along this axis.
            boolean trackGaps = centered && getEffectiveHorizontalPolicy() != 2;
            contentWidth = 0.0F;
            // When the frame shrinks to content, has raw policy 1 or is rotated, paragraphs are
            // laid out left-aligned; the real alignment stays in the alignment field and is
            // applied later by layoutLockedChildren, stretchChildren or the rotation code, once
            // the final width is known.
            boolean forceLeft = getEffectiveHorizontalPolicy() == 2 || horizontalPolicy == 1;
            boolean rotated = !skipRotation && (int) (rotation * 1000.0) != 0;
            int layoutFlags = TextLayoutUtil.setBit(flags, 9, getEffectiveHorizontalPolicy() != 0);
            // A hidden run carried over from the previous frame keeps its recorded start;
            // otherwise the start is cleared.
            if (!paraStyle.inHiddenRun) {
                paraStyle.hiddenStart = -1L;
            }
            float y = 0.0F;
            float totalHeight = 0.0F;
            ManagedBorderBox prevBorder = null;
            LayoutView prev = null;
            boolean firstPara = true;
            boolean stop = false;
            while (view != null) {
                Paragraph element = view.getElement();
                if (element == null) {
                    view.getElement();
                }
                // Hidden paragraphs are marked and skipped while paraStyle records the first start
                // and last end of the hidden run; if the list ends inside the run, the run is
                // closed and the walk ends.
                for (; ViewUtil.isHiddenRange(doc, asm, docStyle, pageStyle, element); element = view.getElement()) {
                    paraStyle.inHiddenRun = true;
                    if (paraStyle.hiddenStart == -1L) {
                        paraStyle.hiddenStart = element.getStartOffset(doc);
                    }
                    paraStyle.hiddenEnd = element.getEndOffset(doc);
                    view.setHidden(true);
                    view = viewIterator().nextBody();
                    if (view == null) {
                        paraStyle.inHiddenRun = false;
                        paraStyle.hiddenStart = -1L;
                        paraStyle.hiddenEnd = -1L;
                        break;
                    }
                    ((ParaView) view).setOffset(0);
                }
                if (view == null) {
                    break;
                }
                // A visible view becomes the next child: the first one replaces the old chain,
                // later ones are linked after prev.
                view.setHidden(false);
                view.setNextView(null);
                if (prev == null) {
                    if (firstChild != null && firstChild.getParent() == this) {
                        firstChild.setParent(null);
                    }
                    appendChild(view);
                    view.setParent(this);
                } else {
                    view.setParent(this);
                    view.setPreView(prev);
                    prev.setNextView(view);
                }
                asm.fillParaAttrForView(docStyle.textModel, element, paraStyle);
                if (ShapeUtils2.hasAttachedContent(textObject)) {
                    paraStyle.snapToGrid = false;
                }
                // Content kind 23 with paragraph direction 1 is laid out with alignment 2.
                if (docStyle.textModel.contentKind == 23 && paraStyle.direction == 1) {
                    paraStyle.alignment = 2;
                }
                // Keep-lines-together is turned off before every paragraph laid out in this root.
                paraStyle.keepLinesTogether = false;
                alignment = paraStyle.alignment;
                if (forceLeft || rotated) {
                    paraStyle.alignment = 0;
                }
                ParaView para = (ParaView) view;
                ManagedBorderBox border = DirectionUtil.getCellBorder(prev, para, pageStyle, paraStyle, (short) 2);
                boolean merged;
                float restored;
                // When consecutive paragraphs are both bordered and the previous border has
                // flagTwo, the borders merge: y goes back by the previous bottom padding and
                // extent, then forward by this border's top padding if fixedSide is 0. Padding 4,
                // extent 1 and top padding 3 move y back by 2, and 3 becomes the previous border's
                // bottom padding after layout.
                if (prevBorder != null && border != null && prevBorder.flagTwo) {
                    float overlap = prevBorder.bottomPadding + prevBorder.getBottomExtent();
                    y -= overlap;
                    totalHeight -= overlap;
                    if (border.fixedSide == 0) {
                        y += border.topPadding;
                        totalHeight += border.topPadding;
                        restored = border.topPadding;
                    } else {
                        restored = 0.0F;
                    }
                    merged = true;
                } else {
                    restored = 0.0F;
                    merged = false;
                }
                float borderLeft;
                float borderSpan;
                // For content kind 23 the paragraph starts after the border's leading side and is
                // narrowed by both sides less 2; sides of 3 and 3 give x = 3 and width minus 4.
                // Collapsed sides count as 0.
                if (docStyle.textModel.contentKind == 23 && border != null) {
                    if (!border.isTopCollapsed()) { // choice: the side of getTopExtent + thickness, which setTopCollapsed collapses with thickness = 0 (line 272, as BasePageLayouter/CellMetrics name it), as isRightCollapsed guards getRightExtent + rightPadding below
                        borderLeft = border.getTopExtent() + border.thickness;
                    } else {
                        borderLeft = 0.0F;
                    }
                    float borderTotal = 0.0F + borderLeft;
                    if (!border.isRightCollapsed()) {
                        borderTotal += border.getRightExtent() + border.rightPadding;
                    }
                    borderSpan = borderTotal - 2.0F;
                } else {
                    borderLeft = 0.0F;
                    borderSpan = 0.0F;
                }
                // Returns the view to continue with when the paragraph did not fit (a fragment, or
                // the view itself when nothing fitted) or null when it was laid out completely.
                LayoutView next = DirectionUtil.layoutParagraph(doc, docStyle, pageStyle, paraStyle, para, null, null, 0.0F + borderLeft, y, width - borderSpan, remaining, layoutEnd, true, layoutFlags);
                layoutFlags = TextLayoutUtil.setBit(layoutFlags, 4, false);
                float span = view.getLayoutSpan((byte) 1);
                remaining -= span;
                // Stops when space is used up, the paragraph was split, or a paragraph after the
                // first took no space. A split remainder is marked invalid and handed to the
                // iterator as pending, so the next frame starts with it.
                if (remaining < 0.0F || next != null || prev != null && span <= 0.0F) {
                    if (next != null) {
                        next.setInvalidate(true);
                        viewIterator().setBodyPending(next);
                    }
                    // Nothing of this paragraph fitted, so it is unlinked from this root entirely.
                    if (next == view) {
                        if (view.getPreView() != null) {
                            view.getPreView().setNextView(null);
                        }
                        view.setPreView(null);
                        if (view == getChildView()) {
                            setChildView(null);
                        }
                    }
                    // Zero span or nothing fitted ends the walk at once; otherwise this paragraph
                    // stays and the walk ends after its bookkeeping.
                    if (span <= 0.0F || next == view) {
                        break;
                    }
                    stop = true;
                }
                // In layoutMode 2, complete paragraphs get their spacing recomputed: none before
                // the first, none after the last, and by-character spacing times the first or last
                // line height, so 0.5 with a 20-high line gives 10. The view moves by the change
                // in its top inset.
                if (next == null && docStyle.layoutMode == 2) {
                    float topInset = view.getTopInset();
                    AttributeSet2 attrs = element.getAttributes();
                    float before;
                    if (firstPara) {
                        before = 0.0F;
                        firstPara = false;
                    } else if (asm.isParaBeforeSpaceByChar(attrs)) {
                        before = asm.getParaBeforeSpace(attrs) * view.getChildView().getHeight();
                    } else {
                        before = topInset;
                    }
                    view.setTopInset(before);
                    view.setY(view.getY() + before - topInset);
                    float bottomInset = view.getBottomInset();
                    if (viewIterator().peekBody() == null) {
                        bottomInset = 0.0F;
                    } else if (asm.isParaAfterSpaceByChar(attrs)) {
                        bottomInset = asm.getParaAfterSpace(attrs)
                                * view.getLastChild().getHeight();
                    }
                    view.setBottomInset(bottomInset);
                }
                float paraSpan = view.getLayoutSpan((byte) 1);
                if (merged) {
                    prevBorder.setBottomCollapsed(true);
                    prevBorder.bottomPadding = restored;
                }
                prev = view;
                // With policy 1 the locked lines are aligned now, across the full frame width,
                // with the paragraph's real alignment.
                if (!rotated && getEffectiveHorizontalPolicy() == 1) {
                    paraStyle.alignment = alignment;
                    layoutLockedChildren(doc, paraStyle, prev, this.width, (short) 2);
                }
                // Each paragraph narrows the gaps: centered leaves half its free space on each
                // side (width 200 and measured 150 give 25 and 25), alignment 2 puts all of it
                // before and none after, any other alignment the reverse.
                if (trackGaps) {
                    float measured = measureLockedSpan(prev, true);
                    if (paraStyle.alignment == 1) {
                        float gap = (this.width - measured) / 2.0F;
                        gapFirst = Math.min(gapFirst, gap);
                        gapSecond = Math.min(gapSecond, gap);
                    } else if (paraStyle.alignment == 2) {
                        gapFirst = Math.min(gapFirst, this.width - measured);
                        gapSecond = 0.0F;
                    } else {
                        gapFirst = 0.0F;
                        gapSecond = Math.min(gapSecond, this.width - measured);
                    }
                }
                // Paragraph views measure themselves with the shrink flag and wrapText; other
                // views report their own content width.
                float paraWidth = prev.getType() == 3 ? para.getContentWidth(paraStyle, getEffectiveHorizontalPolicy() == 2, wrapText) : para.getContentWidth();
                contentWidth = Math.max(contentWidth, paraWidth);
                y += paraSpan;
                totalHeight += paraSpan;
                // When the view runs past its element's end, the iterator is moved to that offset
                // and the next pending view becomes a fragment starting there with
                // hidden-paragraph status 3; after a paragraph that finished normally, the next
                // pending view's offset is reset to 0.
                long paraEnd = prev.getEndOffset(doc);
                if (paraEnd > prev.getElemEnd(doc)) {
                    viewIterator().seekBodyOffset(paraEnd);
                    LayoutView pending = viewIterator().peekBody();
                    if (pending != null) {
                        ParaView frag = (ParaView) pending;
                        frag.setFragOffset(paraEnd, doc);
                        frag.setHiddenParaStatus(3);
                    }
                } else if (next == null) {
                    LayoutView pending = viewIterator().peekBody();
                    if (pending != null) {
                        ((ParaView) pending).setOffset(0);
                    }
                }
                if (stop) {
                    break;
                }
                if (next != null) {
                    view = next;
                } else {
                    view = viewIterator().nextBody();
                }
                // With keepLines on (see applyTextStyle) the walk stops once the paragraphs
                // together are taller than 1420.
                if (keepLines && totalHeight > 1420.0F) {
                    break;
                }
                // prevBorder advances only when the walk goes on, so the merge test always looks
                // at the paragraph right before.
                prevBorder = border;
            }
            contentHeight = totalHeight;
        } else if (direction == 1) {
            // 竖排，段落从右向左排列
            if (getTextObject() != null && getTextObject().getNext() != null) {
                // For vertical text the successor limit is the frame width, and unlike direction 2
                // it applies whatever the app type.
                remaining = width;
            }
            boolean trackGaps = centered && getEffectiveVerticalPolicy() != 2;
            contentHeight = 0.0F;
            // Vertical text is laid out with alignment 0 when the vertical policy is 1 or 2.
            boolean forceLeft = getEffectiveVerticalPolicy() == 2 || getEffectiveVerticalPolicy() == 1;
            int layoutFlags = TextLayoutUtil.setBit(flags, 9, getEffectiveVerticalPolicy() != 0);
            if (!paraStyle.inHiddenRun) {
                paraStyle.hiddenStart = -1L;
            }
            boolean stop = false;
            boolean firstPara = true;
            float x = 0.0F;
            float totalWidth = 0.0F;
            ManagedBorderBox prevBorder = null;
            LayoutView prev = null;
            while (view != null) {
                Paragraph element;
                for (element = view.getElement(); ViewUtil.isHiddenRange(doc, asm, docStyle, pageStyle, element); element = view.getElement()) {
                    paraStyle.inHiddenRun = true;
                    if (paraStyle.hiddenStart == -1L) {
                        paraStyle.hiddenStart = element.getStartOffset(doc);
                    }
                    paraStyle.hiddenEnd = element.getEndOffset(doc);
                    view.setHidden(true);
                    view = viewIterator().nextBody();
                    if (view == null) {
                        paraStyle.inHiddenRun = false;
                        paraStyle.hiddenStart = -1L;
                        paraStyle.hiddenEnd = -1L;
                        break;
                    }
                    ((ParaView) view).setOffset(0);
                }
                if (view == null) {
                    break;
                }
                // Table views (type 4) are skipped in vertical text and never linked as children.
                if (view.getType() == 4) {
                    view = viewIterator().nextBody();
                    continue;
                }
                view.setNextView(null);
                if (prev == null) {
                    if (firstChild != null && firstChild.getParent() == this) {
                        firstChild.setParent(null);
                    }
                    appendChild(view);
                    view.setParent(this);
                } else {
                    view.setParent(this);
                    view.setPreView(prev);
                    prev.setNextView(view);
                }
                // The vertical branches fill paragraph attributes without the text model.
                asm.fillParaAttrForView(element, paraStyle);
                if (ShapeUtils2.hasAttachedContent(textObject)) {
                    paraStyle.snapToGrid = false;
                }
                paraStyle.keepLinesTogether = false;
                alignment = paraStyle.alignment;
                if (forceLeft) {
                    paraStyle.alignment = 0;
                }
                ParaView para = (ParaView) view;
                ManagedBorderBox border = DirectionUtil.getCellBorder(prev, para, pageStyle, paraStyle, (short) 1);
                boolean merged;
                float restored;
                // Borders merge as in direction 2 but along x: the previous border needs
                // flagThree, the overlap is its thickness plus top extent, and right padding is
                // restored when fixedSide is 3.
                if (prevBorder != null && border != null && prevBorder.flagThree) {
                    float overlap = prevBorder.thickness + prevBorder.getTopExtent();
                    x -= overlap;
                    totalWidth -= overlap;
                    if (border.fixedSide == 3) {
                        x += border.rightPadding;
                        totalWidth += border.rightPadding;
                        restored = border.rightPadding;
                    } else {
                        restored = 0.0F;
                    }
                    merged = true;
                } else {
                    restored = 0.0F;
                    merged = false;
                }
                LayoutView next = DirectionUtil.layoutParagraphVertical(doc, docStyle, pageStyle, paraStyle, para, null, null, x, 0.0F, remaining, height, layoutEnd, true, layoutFlags);
                layoutFlags = TextLayoutUtil.setBit(layoutFlags, 4, false);
                float span = view.getLayoutSpan((byte) 0);
                remaining -= span;
                if (remaining < 0.0F || next != null || prev != null && span <= 0.0F) {
                    if (next != null) {
                        next.setInvalidate(true);
                        viewIterator().setBodyPending(next);
                    }
                    if (next == view) {
                        if (view.getPreView() != null) {
                            view.getPreView().setNextView(null);
                        }
                        view.setPreView(null);
                        if (view == getChildView()) {
                            setChildView(null);
                        }
                    }
                    if (span <= 0.0F || next == view) {
                        break;
                    }
                    stop = true;
                }
                // The layoutMode 2 spacing rule of direction 2, with space before on the right
                // inset and space after on the left inset, by-character values scaled by line
                // width, and the view moved by the change in its left inset.
                if (next == null && docStyle.layoutMode == 2) {
                    float rightInset = view.getRightInset();
                    AttributeSet2 attrs = element.getAttributes();
                    if (firstPara) {
                        rightInset = 0.0F;
                        firstPara = false;
                    } else if (asm.isParaBeforeSpaceByChar(attrs)) {
                        rightInset = asm.getParaBeforeSpace(attrs) * view.getChildView().getWidth();
                    }
                    view.setRightInset(rightInset);
                    float leftInset = view.getLeftInset();
                    float after;
                    if (viewIterator().peekBody() == null) {
                        after = 0.0F;
                    } else if (asm.isParaAfterSpaceByChar(attrs)) {
                        after = asm.getParaAfterSpace(attrs) * view.getLastChild().getWidth();
                    } else {
                        after = leftInset;
                    }
                    view.setLeftInset(after);
                    view.setX(view.getX() + after - leftInset);
                }
                float paraSpan = view.getLayoutSpan((byte) 0);
                if (merged) {
                    prevBorder.setTopCollapsed(true);
                    prevBorder.thickness = restored;
                }
                prev = view;
                if (getEffectiveVerticalPolicy() == 1) {
                    paraStyle.alignment = alignment;
                    layoutLockedChildren(doc, paraStyle, view, this.height, (short) 1);
                }
                if (trackGaps) {
                    float measured = measureLockedSpan(prev, false);
                    if (paraStyle.alignment == 1) {
                        float gap = (this.height - measured) / 2.0F;
                        gapFirst = Math.min(gapFirst, gap);
                        gapSecond = Math.min(gapSecond, gap);
                    } else if (paraStyle.alignment == 2) {
                        gapFirst = Math.min(gapFirst, this.height - measured);
                        gapSecond = 0.0F;
                    } else {
                        gapFirst = 0.0F;
                        gapSecond = Math.min(gapSecond, this.height - measured);
                    }
                }
                float paraHeight;
                if (prev.getType() == 3) {
                    paraHeight = para.getContentHeight(paraStyle, getEffectiveVerticalPolicy() == 2);
                } else {
                    paraHeight = para.getContentHeight();
                }
                contentHeight = Math.max(contentHeight, paraHeight);
                x += paraSpan;
                totalWidth += paraSpan;
                long paraEnd = prev.getEndOffset(doc);
                if (paraEnd > prev.getElemEnd(doc)) {
                    viewIterator().seekBodyOffset(paraEnd);
                    LayoutView pending = viewIterator().peekBody();
                    if (pending != null) {
                        ParaView frag = (ParaView) pending;
                        frag.setFragOffset(paraEnd, doc);
                        frag.setHiddenParaStatus(3);
                    }
                } else if (next == null) {
                    LayoutView pending = viewIterator().peekBody();
                    if (pending != null) {
                        ((ParaView) pending).setOffset(0);
                    }
                }
                if (stop) {
                    break;
                }
                view = next != null ? next : viewIterator().nextBody();
                prevBorder = border;
            }
            // Paragraphs were laid out from x = 0; now they are placed from the right edge.
            // totalWidth starts at the frame width (content width under policy 2), and each child
            // goes where the width left after subtracting the spans so far ends: width 300 and
            // spans 100 and 80 put the first at 200 and the second at 120, plus inset and border.
            contentWidth = totalWidth;
            LayoutView child = getChildView();
            if (getEffectiveHorizontalPolicy() != 2) {
                totalWidth = this.width;
            }
            for (; child != null; child = child.getNextView()) {
                totalWidth -= child.getLayoutSpan((byte) 0);
                ManagedBorderBox childBorder = (ManagedBorderBox) child.getBorder();
                child.setX(child.getLeftInset() + totalWidth + (childBorder != null ? childBorder.getTopExtent() + childBorder.thickness : 0.0F));
            }
        } else if (direction == 0) {
            // 竖排，段落从左向右排列
            if (getTextObject() != null && getTextObject().getNext() != null) {
                remaining = width;
            }
            boolean trackGaps = centered && getEffectiveVerticalPolicy() != 2;
            contentHeight = 0.0F;
            boolean forceLeft = getEffectiveVerticalPolicy() == 2 || getEffectiveVerticalPolicy() == 1;
            int layoutFlags = TextLayoutUtil.setBit(flags, 9, getEffectiveVerticalPolicy() != 0);
            if (!paraStyle.inHiddenRun) {
                paraStyle.hiddenStart = -1L;
            }
            float x = 0.0F;
            float totalWidth = 0.0F;
            ManagedBorderBox prevBorder = null;
            LayoutView prev = null;
            boolean firstPara = true;
            boolean stop = false;
            while (view != null) {
                Paragraph element;
                for (element = view.getElement(); ViewUtil.isHiddenRange(doc, asm, docStyle, pageStyle, element); element = view.getElement()) {
                    paraStyle.inHiddenRun = true;
                    if (paraStyle.hiddenStart == -1L) {
                        paraStyle.hiddenStart = element.getStartOffset(doc);
                    }
                    paraStyle.hiddenEnd = element.getEndOffset(doc);
                    view.setHidden(true);
                    view = viewIterator().nextBody();
                    if (view == null) {
                        paraStyle.inHiddenRun = false;
                        paraStyle.hiddenStart = -1L;
                        paraStyle.hiddenEnd = -1L;
                        break;
                    }
                    ((ParaView) view).setOffset(0);
                }
                if (view == null) {
                    break;
                }
                if (view.getType() == 4) {
                    view = viewIterator().nextBody();
                    continue;
                }
                view.setNextView(null);
                if (prev == null) {
                    if (firstChild != null && firstChild.getParent() == this) {
                        firstChild.setParent(null);
                    }
                    appendChild(view);
                    view.setParent(this);
                } else {
                    view.setParent(this);
                    view.setPreView(prev);
                    prev.setNextView(view);
                }
                asm.fillParaAttrForView(element, paraStyle);
                if (ShapeUtils2.hasAttachedContent(textObject)) {
                    paraStyle.snapToGrid = false;
                }
                paraStyle.keepLinesTogether = false;
                alignment = paraStyle.alignment;
                if (forceLeft) {
                    paraStyle.alignment = 0;
                }
                ParaView para = (ParaView) view;
                ManagedBorderBox border = DirectionUtil.getCellBorder(prev, para, pageStyle, paraStyle, (short) 0);
                boolean merged;
                float restored;
                // Merging here needs flagFour on the previous border; the overlap is its right
                // padding plus right extent, and thickness is restored when fixedSide is 2.
                if (prevBorder != null && border != null && prevBorder.flagFour) {
                    float overlap = prevBorder.rightPadding + prevBorder.getRightExtent();
                    x -= overlap;
                    totalWidth -= overlap;
                    if (border.fixedSide == 2) {
                        x += border.thickness;
                        totalWidth += border.thickness;
                        restored = border.thickness;
                    } else {
                        restored = 0.0F;
                    }
                    merged = true;
                } else {
                    restored = 0.0F;
                    merged = false;
                }
                LayoutView next = DirectionUtil.layoutParagraphVertical(doc, docStyle, pageStyle, paraStyle, para, null, null, x, 0.0F, remaining, height, layoutEnd, true, layoutFlags);
                layoutFlags = TextLayoutUtil.setBit(layoutFlags, 4, false);
                float span = view.getLayoutSpan((byte) 0);
                remaining -= span;
                if (remaining < 0.0F || next != null || prev != null && span <= 0.0F) {
                    if (next != null) {
                        next.setInvalidate(true);
                        viewIterator().setBodyPending(next);
                    }
                    if (next == view) {
                        if (view.getPreView() != null) {
                            view.getPreView().setNextView(null);
                        }
                        view.setPreView(null);
                        if (view == getChildView()) {
                            setChildView(null);
                        }
                    }
                    if (span <= 0.0F || next == view) {
                        break;
                    }
                    stop = true;
                }
                if (next == null && docStyle.layoutMode == 2) {
                    float leftInset = view.getLeftInset();
                    AttributeSet2 attrs = element.getAttributes();
                    float before;
                    if (firstPara) {
                        before = 0.0F;
                        firstPara = false;
                    } else if (asm.isParaBeforeSpaceByChar(attrs)) {
                        before = asm.getParaBeforeSpace(attrs) * view.getChildView().getWidth();
                    } else {
                        before = leftInset;
                    }
                    view.setLeftInset(before);
                    view.setX(view.getX() + before - leftInset);
                    float rightInset = view.getRightInset();
                    if (viewIterator().peekBody() == null) {
                        rightInset = 0.0F;
                    } else if (asm.isParaAfterSpaceByChar(attrs)) {
                        rightInset = asm.getParaAfterSpace(attrs) * view.getLastChild().getWidth();
                    }
                    view.setRightInset(rightInset);
                }
                float paraSpan = view.getLayoutSpan((byte) 0);
                if (merged) {
                    prevBorder.setRightCollapsed(true);
                    prevBorder.rightPadding = restored;
                }
                prev = view;
                if (getEffectiveVerticalPolicy() == 1) {
                    paraStyle.alignment = alignment;
                    layoutLockedChildren(doc, paraStyle, view, this.height, (short) 0);
                }
                // In this direction gapSecond takes the role gapFirst has in the others, and the
                // other way round.
                if (trackGaps) {
                    float measured = measureLockedSpan(prev, false);
                    if (paraStyle.alignment == 1) {
                        float gap = (this.height - measured) / 2.0F;
                        gapSecond = Math.min(gapSecond, gap);
                        gapFirst = Math.min(gapFirst, gap);
                    } else if (paraStyle.alignment == 2) {
                        gapSecond = Math.min(gapSecond, this.height - measured);
                        gapFirst = 0.0F;
                    } else {
                        gapSecond = 0.0F;
                        gapFirst = Math.min(gapFirst, this.height - measured);
                    }
                }
                float paraHeight = prev.getType() == 3 ? para.getContentHeight(paraStyle, getEffectiveVerticalPolicy() == 2) : para.getContentHeight();
                contentHeight = Math.max(contentHeight, paraHeight);
                x += paraSpan;
                totalWidth += paraSpan;
                long paraEnd = prev.getEndOffset(doc);
                if (paraEnd > prev.getElemEnd(doc)) {
                    viewIterator().seekBodyOffset(paraEnd);
                    LayoutView pending = viewIterator().peekBody();
                    if (pending != null) {
                        ParaView frag = (ParaView) pending;
                        frag.setFragOffset(paraEnd, doc);
                        frag.setHiddenParaStatus(3);
                    }
                } else if (next == null) {
                    LayoutView pending = viewIterator().peekBody();
                    if (pending != null) {
                        ((ParaView) pending).setOffset(0);
                    }
                }
                if (stop) {
                    break;
                }
                view = next != null ? next : viewIterator().nextBody();
                prevBorder = border;
            }
            // Direction 0 keeps the left-to-right positions from layout, so unlike direction 1 no
            // placement pass follows.
            contentWidth = totalWidth;
        }
        if (ContentTypeUtil.isCellType(doc.getContentType())) {
            TextUtils2.updateCommentPositions(this, doc, getStartOffset(doc), getEndOffset(doc)); // choice: TextUtils2's twin (comment-supported type, then comment positions)
        }
        // Word text objects (app type 1) that collected wrap objects in pageStyle.revisionInfo update the enclosing
        // section (type 8), then ask its container to relayout that section.
        if (getTextObject() != null && textObject.getAppType() == 1 && pageStyle.revisionInfo != null) {
            LayoutView parent;
            // Climbs to the nearest ancestor of type 8; with none, the page is looked up by the
            // anchor offset, which needs an EWord container.
            for (parent = getParent(); parent != null && parent.getType() != 8; parent = parent.getParent()) {}
            PageView section; // choice: type 8 is PageView's; this block is FloatFrameView's page relayout twin
            if (parent != null) {
                section = (PageView) parent;
            } else {
                View container = getContainer();
                if (container != null && container instanceof EWord) {
                    section = ViewUtil.findPageForOffset((EWord) container, WPShapeUtil.getShapeOffset(doc, textObject));
                } else {
                    section = null;
                }
            }
            if (section != null) {
                section.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(section, doc, pageStyle.revisionInfo, section.getBalloons()), doc); // choice: the page's balloons merged with the collected ones
                // The collected objects also become this root's excluded views, which
                // removeExcluded later takes out of other lists.
                setExcludedViews(pageStyle.revisionInfo);
                DocumentView holder = (DocumentView) section.getParent();
                if (holder != null) {
                    ((BasePageLayouter) holder.getRenderer()).layoutAnnotations(section, 2); // choice: 2 = comments and revisions of the page
                }
            }
        }
    }

    /**
     * Fills document layout attributes. The WPDocument mode maps to layoutMode: 2 gives 1, 1 gives 2, and
     * anything else gives 0. Inside a page-preview root (type 47) the four page flags are turned off
     * as PageView2 turns them off.
     */
    private void fillDocStyle(Document2 doc, LayoutContext ctx) {
        ctx.hideProprietaryFormat = ViewUtil.f(this); // choice: the one context field fillDocAttrForView reads and nothing else sets
        doc.getAttributeStyleManager().fillDocAttrForView((AttributeSet2) doc, ctx);
        // Only WPDocument gets the edit-mode mapping; other documents keep the layoutMode the fill
        // left.
        if (doc instanceof WPDocument) {
            byte m = ((WPDocument) doc).getEditMode(); // choice: m() is the document's edit mode (1 or 2, see WPDocument.clone)
            if (m == 2) {
                ctx.layoutMode = 1;
            } else if (m == 1) {
                ctx.layoutMode = 2;
            } else {
                ctx.layoutMode = 0;
            }
        }
        byte layoutMode = ctx.layoutMode;
        LayoutView parent = getParent();
        if (parent != null) {
            parent.getChildView();
            if (ViewUtil.isInSpecialRoot(this)) { // choice: twin PageView2.resetViewAttrs, the type-47 root this tests, turns the same four flags off after the fill
                ctx.showPageFrame = false;
                ctx.showHeaderFooter = false;
                ctx.showPageBreak = false;
                ctx.showMargins = false;
            }
        }
    }

    /**
     * Aligns each locked line of a paragraph within span minus its start indent. The first line
     * uses the first-line indent only when the view begins at its element's start, so a
     * continuation fragment never does. Span 300, indent 20 and a 12-wide bullet leave 268 for the
     * first line.
     */
    private void layoutLockedChildren(Document2 doc, CharAttributes charAttr, LayoutView line, float span, short axis) {
        ParaView pView = (ParaView) line;
        LayoutView child = pView.getLockChildView();
        TextRun bnView = pView.getBNView();
        boolean firstRow;
        if (line.getStartOffset(doc) == line.getElemStart(doc)) {
            firstRow = true;
        } else {
            firstRow = false;
        }
        float indent = DirectionUtil.getStartIndent(pageStyle, pView, charAttr, firstRow);
        while (child != null) {
            if (bnView != null) {
                // In layoutMode 2 the first line's indent is the bullet width alone.
                if (docStyle.layoutMode == 2) {
                    indent = 0.0F;
                }
                indent += bnView.getWidth();
            }
            // Type 40 lines are aligned as ObjectView, all others as CompositeView.
            if (child.getType() == 40) {
                ((ObjectView) child).alignLine(docStyle, pageStyle, charAttr, bnView, span - indent, axis);
            } else {
                ((CompositeView) child).alignLine(docStyle, pageStyle, charAttr, bnView, span - indent, axis);
            }
            child = child.getNextView();
            if (firstRow) {
                indent = DirectionUtil.getStartIndent(pageStyle, pView, charAttr, false);
                firstRow = false;
            }
            if (bnView != null) {
                bnView = null; //apply the same BNV(indent) on one line only.
            }
        }
        pView.unlockChild();
    }

    /**
     * Prepares the root under read lock 2: resolves element and range, fills document and page
     * settings, picks the direction, builds one invalid paragraph view per paragraph and sizes the
     * frame from paper and margins. The finally releases the lock on every return, including the
     * early ones.
     */
    private void initLayout(Document2 doc, boolean layout) {
        try {
            doc.readLock(2);
            // Simple-editor content is treated as content type 13 from here on.
            if (ContentTypeUtil.isSimpleEditor(contentType = doc.getContentType())) {
                contentType = 13;
            }
            Paragraph range = getRangeElement();
            Paragraph element = getElement();
            // A missing range falls back to the element, and a missing element to the document's
            // first section, used as both; if that lookup throws, nothing is prepared.
            if (range == null || element == null) {
                if (range == null) {
                    range = element;
                }
                if (element == null) {
                    try {
                        element = doc.getSection(0L);
                        range = element;
                    } catch (Exception e) {
                        return;
                    }
                }
            }
            if (range == null) {
                return;
            }
            long start = range.getStartOffset(doc);
            // firstPage and lastPage describe the section holding the range start.
            firstPage = ViewUtil.isFirstSection(doc, doc.getSection(start));
            lastPage = ViewUtil.isLastSection(doc, doc.getSection(start));
            int pcount = doc.getParagraphCount0(start);
            STAttrStyleManager asm = doc.getAttributeStyleManager();
            fillDocStyle(doc, docStyle);
            applyTextStyle(docStyle.textModel);
            asm.fillPageAttrForView(docStyle.textModel, contentType, element, pageStyle);
            long stat = WpTextUtils.getAreaMask(getStartPosition());
            // pageStyle.inHeaderFooter is set when the area mask of the start position equals
            // either of the two masks.
            pageStyle.inHeaderFooter = stat == 1152921504606846976L || stat == 2305843009213693952L;
            applyGridSettings();
            // Page direction 0 or 4 gives direction 2, 1, 3 or 5 give direction 1, and 2 gives
            // direction 0; other values leave direction unchanged. applyChange repeats this
            // mapping and must stay in step with it.
            if (pageStyle.direction != 0 && pageStyle.direction != 4) {
                if (pageStyle.direction != 1 && pageStyle.direction != 3 && pageStyle.direction != 5) {
                    if (pageStyle.direction == 2) {
                        direction = 0;
                    }
                } else {
                    direction = 1;
                }
            } else {
                direction = 2;
            }
            // Only the chain head or unlinked text builds views, followers share the head's list.
            // Each view comes from the paragraph at start, which then moves to that paragraph's
            // end: paragraphs 0–10, 10–25 and 25–40 give three views.
            if (SelectionUtils.isContainerRoot(this) || textObject.getAppType() != 1) {
                for (int i = 0; i < pcount; i++) {
                    Paragraph pe = doc.getParagraph0(start);
                    LayoutView hiddenView = NodeFactory.createParaNode(asm, pe, doc, false, false);
                    viewStoreHolder().append(hiddenView);
                    start = pe.getEndOffset(doc);
                    hiddenView.setInvalidate(true);
                }
            }
            setElement(element);
            // The frame is the paper minus the margins (600 wide with margins 50 and 50 gives
            // 500), and the margins also become the insets and the location.
            this.width = pageStyle.paperWidth - pageStyle.leftMargin - pageStyle.rightMargin;
            this.height = pageStyle.paperHeight - pageStyle.aboveMargin - pageStyle.belowMargin;
            setInsets(pageStyle.leftMargin, pageStyle.rightMargin, pageStyle.aboveMargin, pageStyle.belowMargin);
            setLocation(pageStyle.leftMargin, pageStyle.aboveMargin);
            if (layout) {
                layoutAll();
            }
            return;
        } finally {
            doc.readUnlock(2);
        }
    }

    /**
     * parent is dereferenced at once, so it must not be null; the root is laid out before
     * returning.
     */
    private void initFromParent(LayoutView parent) {
        setParent(parent);
        document = parent.getDocument();
        docStyle = new LayoutContext();
        pageStyle = new ParagraphAttributes();
        paraStyle = new CharAttributes();
        viewStore = new ViewList();
        layoutManager = new ViewIterator((ViewList) viewStore, null, null, document);
        paintContext = new LayoutInfo();
        initLayout(document, true);
    }

    /**
     * Closes every child, empties the view list (the shared one for linked text), zeroes sizes and
     * offset, then rebuilds the views and lays out again through initLayout.
     */
    private void clearChildren() {
        LayoutView next;
        for (LayoutView sibling = getChildView(); sibling != null; sibling = next) {
            next = sibling.getNextView();
            sibling.close();
        }
        setChildView(null);
        viewStoreHolder().clear();
        contentWidth = 0.0F;
        contentHeight = 0.0F;
        setOffset(0.0F, 0.0F);
        initLayout(document, true);
    }

    /**
     * Rebuilds linked frames after a reset. The chain head clears itself and reinitialises every
     * following frame in order. Another frame finds the root to resume from, the iterator's
     * context or else findPrecedingView: a head is cleared and the frames after it reinitialised;
     * otherwise, unless textObject.dr() returns true, the tail of paragraph views is rebuilt, then
     * that root and its followers are reinitialised.
     */
    private void refreshLinkedViews() {
        if (SelectionUtils.isContainerRoot(this)) {
            FlowRootView frame = SelectionUtils.getContainerRoot(this);
            if (frame != null) {
                frame.clearChildren();
            }
            EditableObject obj = this.textObject;
            while (true) {
                TextObject object = (TextObject) TableHelper.getNextObjectModel(obj);
                if (object == null) {
                    return;
                }
                FlowRootView simpleRoot = object.getSimpleRoot();
                if (simpleRoot == null) {
                    // A frame without a root gets one created before it is reinitialised.
                    simpleRoot = object.createView(false);
                }
                simpleRoot.contentWidth = 0.0F;
                simpleRoot.contentHeight = 0.0F;
                simpleRoot.setOffset(0.0F, 0.0F);
                simpleRoot.initLayout(document, true);
                obj = object.getSolidObject();
            }
        }
        //先恢复之前删除的视图
        FlowRootView root = viewIterator().getContext();
        TextObject object = null;
        if (root == null) {
            root = findPrecedingView();
        }
        boolean isSimpleTable;
        if (root != null && SelectionUtils.isContainerRoot(root)) {
            root.clearChildren();
            object = (TextObject) TableHelper.getNextObjectModel(root.getTextObject());
            isSimpleTable = true;
        } else {
            isSimpleTable = false;
        }
        if (!isSimpleTable && root != null) {
            if (!this.textObject.dr()) {
                AttributeStyleManager asm = (AttributeStyleManager) document.getAttributeStyleManager();
                // Views from the iterator's body index to the end of the range are replaced by
                // fresh invalid ones; pos ends tail past its start, so pos - tail is the first
                // replaced index. With 10 paragraphs and body index 6, views 6 to 9 are replaced.
                long start = getRangeElement().getStartOffset(document);
                int pcount = document.getParagraphCount0(start);
                int pos = viewIterator().getBodyIndex();
                int tail = pcount - pos;
                LayoutView[] hiddenViews = new LayoutView[tail];
                LayoutView[] views = new LayoutView[tail];
                int j = 0;
                while (j < tail) {
                    views[j] = NodeFactory.createParaNode(asm, viewStoreHolder().getAt(pos).getElement(), document, false, false);
                    views[j].setInvalidate(true);
                    j++;
                    pos++;
                }
                spliceViewsInternal(-1L, pos - tail, views, hiddenViews);
            }
            object = (TextObject) root.getTextObject().getEditor();
        }
        //设置剩余的视图
        for (; object != null; object = (TextObject) TableHelper.getNextObjectModel(object.getSolidObject())) {
            FlowRootView simpleRoot = object.getSimpleRoot();
            if (simpleRoot == null) {
                simpleRoot = object.createView(false);
            }
            simpleRoot.contentWidth = 0.0F;
            simpleRoot.contentHeight = 0.0F;
            simpleRoot.setOffset(0.0F, 0.0F);
            simpleRoot.initLayout(document, true);
            EditableObject obj = this.textObject;
            if (obj != null) {
                obj.dr();
            }
        }
    }

    /**
     * Moves the children for section alignment of unrotated text. Type 0 does nothing; 1 shifts by
     * half the free space and only when it is positive; 2 by all of it; 3 spreads it between
     * paragraphs; other types go to alignCentered. Direction 1 shifts toward negative x because
     * its paragraphs run right to left, and pendingOffset moves with the children.
     */
    private void layoutAligned(float width, float height, short direction) {
        if (pageStyle.sectionAlignType == 0) {
            return;
        }
        if (pageStyle.sectionAlignType == 1) {
            if (direction == 2) {
                float half = (height - contentHeight) / 2.0F;
                if (half <= 0.0F) {
                    return;
                }
                for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                    child.setY(child.getY() + half);
                }
                ViewBounds offset = pendingOffset;
                if (offset != null) {
                    offset.width += half;
                }
            } else if (direction == 1) {
                float half = (width - contentWidth) / 2.0F;
                if (half <= 0.0F) {
                    return;
                }
                for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                    child.setX(child.getX() - half);
                }
                ViewBounds offset = pendingOffset;
                if (offset != null) {
                    offset.y -= half;
                }
            } else if (direction == 0) {
                float half = (width - contentWidth) / 2.0F;
                if (half <= 0.0F) {
                    return;
                }
                for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                    child.setX(child.getX() + half);
                }
                ViewBounds offset = pendingOffset;
                if (offset != null) {
                    offset.y += half;
                }
            }
            // Only direction 3 reaches the code below, which moves children up by half the free
            // height.
            if (direction != 3) {
                return;
            }
            float shift = (height - contentHeight) / 2.0F;
            if (shift <= 0.0F) {
                return;
            }
            for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                child.setY(child.getY() - shift);
            }
            if (pendingOffset == null) {
                return;
            }
            pendingOffset.width -= shift;
            return;
        }
        if (pageStyle.sectionAlignType == 2) {
            if (direction == 2) {
                float shift = height - contentHeight;
                for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                    child.setY(child.getY() + shift);
                }
                if (pendingOffset == null) {
                    return;
                }
                pendingOffset.width += shift;
            } else if (direction == 0) {
                float shift = width - contentWidth;
                for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                    child.setX(child.getX() + shift);
                }
                if (pendingOffset == null) {
                    return;
                }
                pendingOffset.y += shift;
            } else if (direction == 1) {
                float shift = width - contentWidth;
                for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                    child.setX(child.getX() - shift);
                }
                if (pendingOffset == null) {
                    return;
                }
                pendingOffset.y -= shift;
            } else {
                float shift = height - contentHeight;
                for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                    child.setY(child.getY() - shift);
                }
                if (pendingOffset == null) {
                    return;
                }
                pendingOffset.width -= shift;
            }
            return;
        }
        if (pageStyle.sectionAlignType != 3) {
            alignCentered(width, height, direction);
            return;
        }
        // 两端分散排列
        int gaps = 0;
        // gaps counts the spaces between children, one fewer than the children; a single child has
        // nothing to spread.
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            gaps++;
        }
        if (--gaps < 1) {
            return;
        }
        int index = 0;
        // Child k moves by k × step: a free height of 100 over three children gives step 50 and
        // moves of 0, 50 and 100, while pendingOffset moves by the child count times step, 150
        // here.
        if (direction == 2) {
            float step = (height - contentHeight) / gaps;
            if (step <= 0.0F) {
                return;
            }
            LayoutView child = getChildView();
            while (child != null) {
                child.setY(child.getY() + index * step);
                child = child.getNextView();
                index++;
            }
            if (pendingOffset == null) {
                return;
            }
            pendingOffset.width += index * step;
        } else if (direction == 0) {
            float step = (width - contentWidth) / gaps;
            if (step <= 0.0F) {
                return;
            }
            LayoutView child = getChildView();
            while (child != null) {
                child.setX(child.getX() + index * step);
                child = child.getNextView();
                index++;
            }
            if (pendingOffset == null) {
                return;
            }
            pendingOffset.y += index * step;
        } else if (direction == 1) {
            float step = (width - contentWidth) / gaps;
            if (step <= 0.0F) {
                return;
            }
            LayoutView child = getChildView();
            while (child != null) {
                child.setX(child.getX() - index * step);
                child = child.getNextView();
                index++;
            }
            if (pendingOffset == null) {
                return;
            }
            pendingOffset.y -= index * step;
        } else {
            float step = (height - contentHeight) / gaps;
            if (step <= 0.0F) {
                return;
            }
            LayoutView child = getChildView();
            while (child != null) {
                child.setY(child.getY() - index * step);
                child = child.getNextView();
                index++;
            }
            if (pendingOffset == null) {
                return;
            }
            pendingOffset.width -= index * step;
        }
    }

    /**
     * Brings attribute state up to date after an edit from the change flags: 0x100000 refills
     * document settings, and any of 0x40000, 0x20000 or 0x80000 marks the iterator dirty and
     * refills page settings, grid, frame size, insets, location, direction and document fill. No
     * layout runs here.
     */
    private void applyChange(DocumentEvent change) {
        Document2 h = getDocument();
        int inc = change.getFlags();
        AttributeStyleManager stylemgr = (AttributeStyleManager) h.getAttributeStyleManager();
        if ((0x100000 & inc) != 0) {
            fillDocStyle(h, docStyle);
        }
        if ((0x40000 & inc) != 0 || (0x20000 & inc) != 0 || (inc & 0x80000) != 0) {
            viewIterator().setDirty(true);
            Paragraph range = getRangeElement();
            Paragraph ele = getElement();
            // Uses the element, or section 0 of the document when there is no element.
            Paragraph section = (range == null || ele == null) && ele == null ? h.getSection(0L) : ele;
            applyTextStyle(docStyle.textModel);
            stylemgr.fillPageAttrForView(docStyle.textModel, contentType, section, pageStyle);
            long stat = WpTextUtils.getAreaMask(getStartPosition());
            pageStyle.inHeaderFooter = stat == 1152921504606846976L || stat == 2305843009213693952L;
            applyGridSettings();
            this.width = pageStyle.paperWidth - pageStyle.leftMargin - pageStyle.rightMargin;
            this.height = pageStyle.paperHeight - pageStyle.aboveMargin - pageStyle.belowMargin;
            //重置边界的偏移
            setInsets(pageStyle.leftMargin, pageStyle.rightMargin, pageStyle.aboveMargin, pageStyle.belowMargin);
            setLocation(pageStyle.leftMargin, pageStyle.aboveMargin);
            if (pageStyle.direction != 0 && pageStyle.direction != 4) {
                if (pageStyle.direction != 1 && pageStyle.direction != 3 && pageStyle.direction != 5) {
                    if (pageStyle.direction == 2) {
                        direction = 0;
                    }
                } else {
                    direction = 1;
                }
            } else {
                direction = 2;
            }
            applyDocFill(h);
        }
    }

    /**
     * Handles types 4, 5 and 6 by moving the whole root rather than its children. Along the lines
     * the root moves by half the gap difference (gapFirst 10 and gapSecond 30 move it 10 toward
     * the second side), except when it already shrinks to its content. Across them, 5 centers and
     * 6 moves to the far end; 4 stops after the first move.
     */
    private void alignCentered(float width, float height, short direction) {
        if (pageStyle.sectionAlignType != 4 && pageStyle.sectionAlignType != 5 && pageStyle.sectionAlignType != 6) {
            return;
        }
        boolean horizontal = pageStyle.direction == 0 || pageStyle.direction == 4;
        float offset = (gapSecond - gapFirst) / 2.0F;
        if (horizontal) {
            if (getEffectiveHorizontalPolicy() != 2) {
                setX(getLeftInset() + offset);
            }
            float top;
            if (pageStyle.sectionAlignType == 5) {
                top = getTopInset() + (height - contentHeight) / 2.0F;
            } else {
                if (pageStyle.sectionAlignType != 6) {
                    return;
                }
                top = getTopInset() + height - contentHeight;
            }
            setY(top);
        } else {
            // Direction 1 runs right to left, so its cross-axis shift goes toward negative x.
            float rot = direction == 0 ? 1.0F : -1.0F;
            if (getEffectiveVerticalPolicy() != 2) {
                setY(getTopInset() + offset);
            }
            float shift;
            if (pageStyle.sectionAlignType == 5) {
                shift = (width - contentWidth) / 2.0F;
            } else {
                if (pageStyle.sectionAlignType != 6) {
                    return;
                }
                shift = width - contentWidth;
            }
            setX(getLeftInset() + shift * rot);
        }
    }

    /**
     * True only when the change offset and the range start agree in their upper 32 bits; false
     * without a range, without a sheet for it, or without a cell at its starting row in column 0.
     * The range element must be a ComposeElement.
     */
    private boolean isChangeInRange(DocumentEvent change) {
        ComposeElement ce = (ComposeElement) getRangeElement();
        if (ce == null) {
            return false;
        }
        if (ce.getSheet(document) == null) {
            return false;
        }
        Document2 doc = change.getDocument();
        if (ce.getSheet(doc).getCell(ce.getStartParaRow(doc), 0) == null) {
            return false;
        }
        return (ce.getStartOffset(doc) & ~0xffffffffL) == (~0xffffffffL & change.getOffset());
    }

    /**
     * Gives each child the final line length after a shrink-to-content policy: paragraph views get
     * the length less their indents and, unless rotated, realigned locked lines; tables (type 4)
     * go to TableUtils2.a with the alignment and length; other views move by the alignment share
     * of their free space (length 200, child 150, centered: 25).
     */
    private void stretchChildren(float width, float height) {
        boolean rotated = !skipRotation && (int) (rotation * 1000.0) != 0;
        AttributeStyleManager stylemgr = (AttributeStyleManager) document.getAttributeStyleManager();
        LayoutView c = getChildView();
        if (direction == 2) {
            for (; c != null; c = c.getNextView()) {
                Paragraph pe = c.getElement();
                stylemgr.fillParaAttrForView(docStyle.textModel, pe, paraStyle);
                if (ShapeUtils2.hasAttachedContent(textObject)) {
                    paraStyle.snapToGrid = false;
                }
                float w = width - paraStyle.leftIndent - paraStyle.rightIndent;
                if (c.getType() != 3) {
                    if (c.getType() == 4) {
                        TableUtils2.a((TableView) c, paraStyle.alignment, w);
                    } else {
                        float rate = paraStyle.alignment == 1 ? 0.5F : paraStyle.alignment == 2 ? 1.0F : 0.0F;
                        c.setX((w - c.getWidth()) * rate + c.getX());
                    }
                } else {
                    c.setWidth(w);
                    if (!rotated) {
                        layoutLockedChildren(document, paraStyle, c, w, (short) 2);
                    }
                }
            }
        } else if (direction == 1) {
            for (; c != null; c = c.getNextView()) {
                stylemgr.fillParaAttrForView(c.getElement(), paraStyle);
                if (ShapeUtils2.hasAttachedContent(textObject)) {
                    paraStyle.snapToGrid = false;
                }
                float w = height - paraStyle.leftIndent - paraStyle.rightIndent;
                if (c.getType() != 3) {
                    if (c.getType() == 4) {
                        TableUtils2.a((TableView) c, paraStyle.alignment, w);
                    } else {
                        float rate = paraStyle.alignment == 1 ? 0.5F : paraStyle.alignment == 2 ? 1.0F : 0.0F;
                        c.setY((w - c.getHeight()) * rate + c.getY());
                    }
                } else {
                    c.setHeight(w);
                    if (!rotated) {
                        layoutLockedChildren(document, paraStyle, c, w, (short) 1);
                    }
                }
            }
        } else if (direction == 0) {
            for (; c != null; c = c.getNextView()) {
                stylemgr.fillParaAttrForView(c.getElement(), paraStyle);
                if (ShapeUtils2.hasAttachedContent(textObject)) {
                    paraStyle.snapToGrid = false;
                }
                float w = height - paraStyle.leftIndent - paraStyle.rightIndent;
                if (c.getType() != 3) {
                    if (c.getType() == 4) {
                        TableUtils2.a((TableView) c, paraStyle.alignment, w);
                    } else {
                        float rate = paraStyle.alignment == 1 ? 0.5F : paraStyle.alignment == 2 ? 1.0F : 0.0F;
                        // Direction 0 moves the other way in y than direction 1.
                        c.setY(c.getY() - (w - c.getHeight()) * rate);
                    }
                } else {
                    c.setHeight(w);
                    if (!rotated) {
                        layoutLockedChildren(document, paraStyle, c, w, (short) 0);
                    }
                }
            }
        }
    }

    /**
     * Updates the shared view list for linked text and sets where the next layout restarts. Added
     * paragraphs get views parented to the root holding the view before the insertion point. The
     * restart is the paragraph before the change: at or before the range start it is the chain
     * head at index 0, otherwise the first valid view of the root showing that paragraph, stepping
     * back past roots whose first view is invalid or a fragment.
     */
    private void updateSplitChildren(DocumentEvent change) {
        AttributeStyleManager asm = (AttributeStyleManager) document.getAttributeStyleManager();
        long offset = change.getOffset();
        int bizType = TableUtils2.a(change, this, false);
        NodeInfo ni = change.getNodeInfo();
        if (ni != null && bizType == -1) {
            int lineOff = ni.getStartIndex();
            Paragraph[] removePara = ni.getChildren();
            Paragraph[] addedPara = ni.getSpans();
            long sect = change.getOffset();
            LayoutView[] hiddenViews = new LayoutView[removePara.length];
            LayoutView[] views = new LayoutView[addedPara.length];
            FragmentSource holder = viewStoreHolder();
            if (holder != null) {
                LayoutView anchor = holder.getAt(lineOff > 0 ? lineOff - 1 : 0);
                LayoutView parent;
                if (anchor != null) {
                    parent = anchor.getParent();
                } else {
                    parent = null;
                }
                flowRoot = (FlowRootView) parent;
                for (int j = 0; j < addedPara.length; j++) {
                    views[j] = NodeFactory.createParaNode(asm, addedPara[j], document, false, false);
                    views[j].setParent(parent);
                    views[j].setInvalidate(true);
                }
                spliceViewsInternal(sect, lineOff, views, hiddenViews);
            }
            viewIterator().setDirty(true);
        }
        long start = getRangeElement().getStartOffset(document);
        long end = getRangeElement().getEndOffset(document);
        // Offsets at or past the area end are clamped to its last position.
        if (offset >= document.getAreaEndOffset(end)) {
            offset = document.getAreaEndOffset(end) - 1L;
        }
        Paragraph lp = document.getParagraph0(offset);
        if (lp != null) {
            int pos = WpTextUtils.getParagraphIndex(document, offset);
            LayoutView lf = viewStoreHolder().getAt(pos);
            // A view without a predecessor is the first piece of its paragraph, so the restart
            // moves to the paragraph's start.
            if (lf != null && lf.getPreView() == null) {
                offset = lp.getStartOffset(document);
            }
        }
        long prevOffset = offset - 1L;
        if (prevOffset > start) {
            Paragraph prevPara = document.getParagraph0(prevOffset);
            if (prevPara != null) {
                prevOffset = prevPara.getStartOffset(document);
            }
        }
        if (prevOffset <= start) {
            viewIterator().setLastIndex(0);
            viewIterator().setBodyIndex(0);
            viewIterator().setContext(SelectionUtils.getContainerRoot(this));
            return;
        }
        int pos = WpTextUtils.getParagraphIndex(document, prevOffset);
        FlowRootView root = ViewUtil.getParentRow(viewStoreHolder().getAt(pos));
        if (root != null) {
            // A root with no earlier root restarts from the chain head.
            if (SelectionUtils.getPreviousRoot(root) != null) {
                outer: while (true) {
                    LayoutView linkedView;
                    for (linkedView = root.getChildView(); linkedView != null
                            && (linkedView.isInvalidate() || linkedView.isFrag()); linkedView = null) {
                        root = SelectionUtils.getPreviousRoot(root);
                        if (root != null) {
                            continue outer;
                        }
                    }
                    if (linkedView == null) {
                        break;
                    }
                    long linkedStart = linkedView.getStartOffset(document);
                    int linkedPos = WpTextUtils.getParagraphIndex(document, linkedStart);
                    // A restart later than the iterator's current index is not applied; the
                    // iterator keeps its earlier position.
                    if (linkedPos > layoutManager.getBodyIndex()) {
                        return;
                    }
                    viewIterator().setLastIndex(linkedPos);
                    viewIterator().setBodyIndex(linkedPos);
                    viewIterator().setContext(root);
                    return;
                }
            }
        }
        viewIterator().setLastIndex(0);
        viewIterator().setBodyIndex(0);
        viewIterator().setContext(SelectionUtils.getContainerRoot(this));
    }

    /**
     * Line length for a fixed horizontal policy. Unrotated it is the frame width. Rotated, it is
     * height / sin|θ| minus two terms built from the tallest font in the range; at θ = π/2 (sin 1,
     * cos 0) both terms vanish and the result equals the frame height. element must not be null
     * here.
     */
    private float computeRotatedExtent(Document2 h) {
        if (!skipRotation && (int) (rotation * 1000.0) != 0) {
            AttributeStyleManager asm = (AttributeStyleManager) h.getAttributeStyleManager();
            float fontHeight = 0.0F;
            long offset1 = element.getStartOffset(h);
            long offset2 = element.getEndOffset(h);
            AttributeSet2 lastParaAttr = null;
            long maxEnd = offset1;
            for (; offset1 < offset2; offset1 = h.getLeafEndOffset(offset1)) {
                // Paragraph attributes are fetched only when a leaf passes the current paragraph's
                // end, not for every leaf.
                if (offset1 >= maxEnd) {
                    Paragraph pe = h.getParagraph0(offset1);
                    lastParaAttr = pe.getAttributes();
                    maxEnd = pe.getEndOffset(h);
                }
                fontHeight = Math.max(fontHeight,
                        FontCache.getFontInfo(FontCache.getFontSetForAttrCached(h.getLeaf(offset1).getAttributes(), lastParaAttr,
                        asm, false)).measureHeight(CharStyle.DEFAULT)); // choice: as RootTextView's twin loop; v read as the default char style
            }
            double absX = Math.abs(rotation);
            double a = this.height / Math.sin(absX);
            double lineHeight = fontHeight;
            return (float) (a - Math.cos(absX) * lineHeight * Math.sin(absX) - lineHeight * Math.pow(Math.cos(absX), 3.0) / Math.sin(absX));
        }
        return this.width;
    }

    /**
     * A policy applies only when isResizable() allows it; linked frames always report fixed (0).
     */
    public short getEffectiveHorizontalPolicy() {
        if (horizontalPolicy != 0 && isResizable()) {
            return horizontalPolicy;
        }
        return 0;
    }

    public short getEffectiveVerticalPolicy() {
        if (verticalPolicy != 0 && isResizable()) {
            return verticalPolicy;
        }
        return 0;
    }

    public short getVerticalPolicy() {
        return verticalPolicy;
    }

    public short getHorizontalPolicy() {
        return horizontalPolicy;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    /**
     * Copies the section's grid into pageStyle for an anchored text object. Cell content and roots
     * without a text object are skipped, as are negative anchors, anchors whose area mask equals
     * either of the two masks, and areas that end at 0; an anchor at or past the area end uses its
     * last position.
     */
    public void applyGridSettings() {
        // 网格线
        if (textObject != null && !ContentTypeUtil.isCellType(contentType)) {
            Document2 h = getDocument();
            AttributeStyleManager asm = (AttributeStyleManager) h.getAttributeStyleManager();
            long offset;
            if (textObject.getContentType() == 23) {
                offset = h.getPosition(textObject.getPositionID());
            } else {
                offset = WPShapeUtil.getShapeOffset(h, textObject);
            }
            if (offset >= 0L) {
                long stat = WpTextUtils.getAreaMask(offset);
                if (stat != 1152921504606846976L && stat != 2305843009213693952L) {
                    long sectionEndOff = h.getAreaEndOffset(offset);
                    if (sectionEndOff == 0L) {
                        return;
                    }
                    Paragraph pe = WpTextUtils.getSectionElement(h,
                            offset >= sectionEndOff ? sectionEndOff - 1L : offset);
                    if (pe != null) {
                        short[] properties = asm.getSectionGrid(pe.getAttributes());
                        pageStyle.gridType = (byte) asm.getGridType(properties);
                        pageStyle.lineCharSpan = asm.getLineCharSpan(properties) * MeasureUtil.b;
                        pageStyle.lineCharCount = (short) asm.getLineCharCount(properties);
                        float pageLineSpan = asm.getPageLineSpan(properties);
                        // Float.MIN_VALUE marks a missing page line span, and the document's
                        // default line span is used then; all spans are multiplied by
                        // MeasureUtil.b.
                        if (pageLineSpan == Float.MIN_VALUE) {
                            float docLineSpan = AttrApplier.getDefaultLineSpan(h);
                            pageStyle.pageLineSpan = docLineSpan * MeasureUtil.b;
                        } else {
                            pageStyle.pageLineSpan = pageLineSpan * MeasureUtil.b;
                        }
                        pageStyle.pageLineCount = (short) asm.getPageLineCount(properties);
                    }
                }
            }
        }
    }

    public double getRotation() {
        return rotation;
    }

    public boolean isSkipRotation() {
        return skipRotation;
    }

    public int getLegacyMode() {
        return mode;
    }

    /**
     * The position of the text object, or of its parent when the parent has content type 21; 0
     * without a text object or for cell content.
     */
    public long getStartPosition() {
        long position;
        if (textObject != null && !ContentTypeUtil.isCellType(contentType)) {
            EditableObject parent = (EditableObject) textObject.getParent();
            position = parent != null && parent.getContentType() == 21 ? document.getPosition(parent.getPositionID()) : document.getPosition(textObject.getPositionID());
        } else {
            position = 0L;
        }
        return position;
    }

    public boolean isPendingLayout() {
        return pendingLayout;
    }

    protected boolean isFirstPage() {
        return firstPage;
    }

    protected boolean isLastPage() {
        return lastPage;
    }

    public AttributeSet2 getAttributes3() {
        return attributes;
    }

    public boolean isFromTemplate() {
        return fromTemplate;
    }

    /**
     * Refills document settings and the grid without laying out again.
     */
    public void reloadStyle() {
        fillDocStyle(document, docStyle);
        applyGridSettings();
    }

    /** This root's own list of child views (the store its layout fills). */
    public ViewList getChildViews() {
        return (ViewList) viewStore;
    }

    /** The head root of this root's chain of linked text frames (this root when it is not linked). */
    public FlowRootView getFirstLinkedRoot() {
        return SelectionUtils.getContainerRoot(this);
    }

    /**
     * The roots of the frames that follow this one in its chain of linked text frames, in chain
     * order; empty when the frame is not linked.
     */
    public List<FlowRootView> getLinkedViews() {
        List<FlowRootView> views = new java.util.ArrayList<>();
        EditableObject obj = this.textObject;
        while (obj != null) {
            TextObject object = (TextObject) TableHelper.getNextObjectModel(obj);
            if (object == null) {
                break;
            }
            if (object.getSimpleRoot() != null) {
                views.add(object.getSimpleRoot());
            }
            obj = object.getSolidObject();
        }
        return views;
    }

    /** The pages of the text: this frame and the linked frames that follow it (one when not linked). */
    @Override
    public int getPageCount() {
        return 1 + getLinkedViews().size();
    }

    /** The rows of the text laid out: the frames it runs through, this one and the linked ones. */
    @Override
    public int getRowCount() {
        // choice: a frame root's rows are its frames, as a document view's rows are its pages
        return 1 + getLinkedViews().size();
    }

    /** The number of views laid out in this root. */
    public int getLayoutCount() {
        int count = 0;
        for (LayoutView view = getChildView(); view != null; view = view.getNextView()) {
            count++;
        }
        return count;
    }

    /** Marks every laid-out view invalid and the root as waiting for a layout pass. */
    public void invalidateAll() {
        for (LayoutView view = getChildView(); view != null; view = view.getNextView()) {
            view.setInvalidate(true);
        }
        pendingLayout = true;
    }

    /**
     * Stops the root laying itself out while the document view rebuilds; resumeLayoutTimer starts
     * it again.
     */
    public void pauseLayoutTimer() {
        // choice: a text root has no timer of its own; pausing turns its automatic layout off
        setAutoLayout(false);
    }

    public void resumeLayoutTimer() {
        setAutoLayout(true);
    }

    /**
     * While false, isResizable returns false, which makes both effective policies 0.
     */
    private boolean autoResize = true;

    /**
     * Whether the size policies may grow the root to its content; painting turns this off while
     * it paints through an enlarged clip (see TextObject's paint).
     */
    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
    }

    /** Whether the root holds any laid-out view. */
    public boolean hasContent() {
        return getChildView() != null;
    }

    public FragmentSource getViewStore() {
        return viewStore;
    }

    /**
     * Start offsets of every line: paragraph views add each of their lines, other children their
     * own start. The array grows by 10 slots when full (an eleventh entry grows it to 20) and is
     * trimmed to the exact count at the end; null when nothing was found.
     */
    public long[] getChildOffsets() {
        LayoutView child = getChildView();
        int count = 10;
        long[] offsets = new long[10];
        int index = 0;
        for (; child != null; child = child.getNextView()) {
            if (child.getType() != 3) {
                offsets[index] = child.getStartOffset(document);
                if (++index >= count) {
                    count += 10;
                    long[] newoffsets = new long[count];
                    System.arraycopy(offsets, 0, newoffsets, 0, offsets.length);
                    offsets = newoffsets;
                }
            } else {
                for (LayoutView inner = child.getChildView(); inner != null; inner = inner.getNextView()) {
                    offsets[index] = inner.getStartOffset(document);
                    if (++index >= count) {
                        count += 10;
                        long[] newoffsets = new long[count];
                        System.arraycopy(offsets, 0, newoffsets, 0, offsets.length);
                        offsets = newoffsets;
                    }
                }
            }
        }
        if (index > 0) {
            if (index < count) {
                long[] newoffsets = new long[index];
                System.arraycopy(offsets, 0, newoffsets, 0, index);
                offsets = newoffsets;
            }
            return offsets;
        }
        return null;
    }

    public boolean isPageStartFlag() {
        return pageStartFlag;
    }

    public boolean isKeepLines() {
        return keepLines;
    }

    public boolean hasBreakType() {
        EditableObject object = this.textObject;
        if (object == null) {
            return false;
        }
        int t = object.bJ();
        return t != -1 && t != Integer.MAX_VALUE;
    }

    public EditableObject getTextObject() {
        return textObject;
    }

    /**
     * For app type 1 every linked frame uses the range of the chain head, reached by following
     * getPrevious to its end; other roots use their own element.
     */
    public Paragraph getRangeElement() {
        if (this.textObject != null && this.textObject.getAppType() == 1) {
            EditableObject obj = this.textObject;
            EditableObject next = obj.getPrevious();
            EditableObject bottom = obj;
            while (next != null) {
                bottom = next;
                next = next.getPrevious();
            }
            return ((TextObject) bottom.getEditor()).getRangeForFC();
        }
        return getElement();
    }

    /**
     * For app type 1 the iterator is the chain head's, taken from the container root or else from
     * the first object in the chain, so all frames continue one walk; null when neither is found,
     * and callers use the result without a check.
     */
    public ViewIterator viewIterator() {
        if (textObject != null && textObject.getAppType() == 1) {
            FlowRootView parent = SelectionUtils.getContainerRoot(this); // 父窗口
            if (parent != null) {
                return parent.layoutManager;
            }
            EditableObject obj = TableHelper.getFirstInChain(this.textObject);
            if (obj != null) {
                return ((TextObject) obj.getEditor()).getView().layoutManager;
            }
            return null;
        }
        return layoutManager;
    }

    /**
     * Same lookup as viewIterator, returning the shared view list.
     */
    public FragmentSource viewStoreHolder() {
        if (textObject != null && textObject.getAppType() == 1) {
            FlowRootView parent = SelectionUtils.getContainerRoot(this); // 父窗口
            if (parent != null) {
                return parent.viewStore;
            }
            EditableObject obj = TableHelper.getFirstInChain(this.textObject);
            if (obj != null) {
                return ((TextObject) obj.getEditor()).getView().viewStore;
            }
            return null;
        }
        return viewStore;
    }

    public int getLayoutSpanPolicy(byte axis) {
        if (isResizable()) {
            return axis == 0 ? (int) horizontalPolicy : (int) verticalPolicy;
        }
        return 0;
    }

    /**
     * Non-zero when the root sizes itself along the axis (0 horizontal, 1 vertical), so the caret
     * need not scroll it; same as {@link #getLayoutSpanPolicy}.
     */
    public int getScrollLock(byte axis) {
        return getLayoutSpanPolicy(axis); // choice: scroll lock read as the axis' size policy
    }

    /**
     * Maps an offset to bounds only within the laid-out part, up to the iterator's body offset
     * (that offset itself only when forward); otherwise bounds comes back as passed, possibly
     * null. The result is shifted by the root position, the margin and, for anchored objects, the
     * anchor rectangle.
     */
    public ViewBounds modelToViewWithOffset(long offset, boolean forward, com.android.a.a.d.n.b trackOffset, ViewBounds bounds) {
        long p1 = viewIterator().getBodyOffset();
        if (offset <= p1 && (offset != p1 || forward)) {
            LayoutView line = getViewByPosition(offset, forward);
            ViewBounds off = null;
            // A table that contains the offset keeps it; any other line has the offset pulled up
            // to its start, or moved to the next line's start when it lies past the end.
            if (line != null && (line.getType() != 4 || !line.containPosition(offset, forward))) {
                long startOffset = line.getStartOffset(document);
                if (offset < startOffset) {
                    offset = startOffset;
                    forward = false;
                } else {
                    long endOffset = line.getEndOffset(document);
                    if (offset > endOffset || offset == endOffset && !forward) {
                        line = line.getNextView();
                        if (line != null) {
                            offset = line.getStartOffset(document);
                            forward = false;
                        }
                    }
                }
            }
            if (line != null) {
                off = line.modelToView(offset, forward, bounds);
            }
            if (off == null) {
                return bounds == null ? new ViewBounds() : bounds;
            }
            off.y += this.x + marginX;
            off.width += this.y + marginY;
            if (this.textObject != null && !ContentTypeUtil.isCellType(contentType)) {
                float trackX;
                float trackY;
                boolean trigger;
                if (trackOffset != null) {
                    trackX = trackOffset.a;
                    trackY = trackOffset.b;
                    trigger = true;
                } else {
                    trackX = 0.0F;
                    trackY = 0.0F;
                    trigger = false;
                }
                com.android.a.a.ae rect = computeTrackOffset(document, this.textObject, trackX, trackY, trigger);
                // choice: the object's bounds placed at the anchor, as getNextVisualPosition adds getX()/getY() to it
                rect.d(LayoutHelper.getEditorBounds(this.textObject, 1.0, 1.0, new com.android.a.a.d.n.b(rect.a, rect.b)));
                off.y += (float) rect.a;
                off.width += (float) rect.b;
            }
            return off;
        }
        return bounds;
    }

    /**
     * Routes a layout request under the read lock and this root's monitor: paragraph and table
     * views (types 3 and 4) are laid out in place, and type 18, this root's own type, runs
     * layoutRange, which takes the read lock again inside. The result is always null.
     */
    @Override
    public LayoutView createLayout(float x, float y, float width, float height, long sect, long sectEnd, LayoutView line) {
        Document2 doc = getDocument();
        if (doc == null) {
            return null;
        }
        try {
            doc.readLock();
            synchronized (this) {
                int type = line.getType();
                if (type == 3 || type == 4) {
                    layoutFragment(x, y, width, height, (ParaView) line);
                } else if (type == 18) {
                    layoutRange(sect, sectEnd);
                }
            }
        } finally {
            doc.readUnlock();
        }
        return null;
    }

    @Override
    public LayoutView getViewAt(int pos, long offset) {
        return viewStoreHolder().getAt(pos);
    }

    @Override
    public LayoutView getViewByOffset(long offset) {
        return getViewByPosition(offset, false);
    }

    @Override
    public LayoutView getViewByPosition(long offset, boolean forward) {
        return findViewAt(getDocument(), offset, forward);
    }

    /**
     * Negative offsets become 0. The lookup key backs up one position when searching backward away
     * from an area start, or when the offset is the area end: with an area ending at 100, offset
     * 100 looks up 99.
     */
    public LayoutView findViewAt(Document2 h, long offset, boolean backward) {
        if (offset < 0L) {
            offset = 0L;
        }
        long key = backward && offset > h.getAreaStartOffset(offset) || offset == h.getAreaEndOffset(offset) ? offset - 1L : offset;
        return viewStoreHolder().getViewForOffset(key, h);
    }

    @Override
    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public void setDocumentSize(float x, float y) {}

    public void setLegacyMode(int mode) {
        this.mode = mode;
    }

    /**
     * Full layout pass: takes the available size from the policies, lays the paragraphs out, then
     * applies shrink-to-content, stretching and rotation or section alignment.
     */
    public void layoutRange(long start, long end) {
        Document2 doc = getDocument();
        if (doc == null) {
            return;
        }
        try {
            doc.readLock();
            synchronized (this) {
                float width;
                // Width for policy 0 is the rotated extent (the frame width when unrotated), for 1
                // maxWidth less insets, for 2 maxWidth; height follows the same rule without the
                // rotation step.
                if (getEffectiveHorizontalPolicy() == 0) {
                    width = computeRotatedExtent(doc);
                } else if (getEffectiveHorizontalPolicy() == 1) {
                    width = maxWidth - leftInset - rightInset;
                } else {
                    width = maxWidth;
                }
                float height;
                if (getEffectiveVerticalPolicy() == 0) {
                    height = this.height;
                } else if (getEffectiveVerticalPolicy() == 1) {
                    height = maxHeight - topInset - bottomInset;
                } else {
                    height = maxHeight;
                }
                boolean autoFit = false;
                // A fixed frame without positive size lays nothing out; the head resets the
                // iterator so the next pass starts at the first paragraph.
                if (width <= 0.0F && getEffectiveHorizontalPolicy() == 0 || height <= 0.0F && getEffectiveVerticalPolicy() == 0) {
                    if (SelectionUtils.isContainerRoot(this) || textObject.getAppType() != 1) {
                        viewIterator().setBodyIndex(0);
                    }
                    return;
                }
                layoutChildren(doc, start, end, width, height);
                EditableObject object = getTextObject();
                boolean shrinkOnOverflow;
                boolean hasDistributedPara;
                // A shrink-to-content frame keeps its full size only with auto-fit on, shrink off
                // and some paragraph of align type 4. hasDistributedPara ends false unless the
                // scan breaks out of this block.
                check: {
                    if (object != null) {
                        AttributeTable table = object.getAttributeTable();
                        int ct = object.getFrameTableId();
                        int av = object.getFrameAttrId();
                        autoFit = ChartAttributes.isVisible(table, ct, av); // choice: the auto-fit/shrink pair as SheetDrawView reads it
                        shrinkOnOverflow = ChartAttributes.isShrinkToFit(table, ct, av);
                        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
                        long elemStart = getElemStart(doc);
                        long elemEnd = getElemEnd(doc);
                        long next;
                        for (; elemStart < elemEnd; elemStart = next) {
                            Paragraph paragraph = doc.getParagraph(elemStart);
                            if (asm.getParaAlignType(paragraph.getAttributes()) == 4) {
                                hasDistributedPara = true;
                                break check;
                            }
                            // Paragraphs are stepped by end + 1; the check stops the scan if that
                            // fails to move forward.
                            next = paragraph.getEndOffset(doc) + 1L;
                            if (next == elemStart) {
                                break;
                            }
                        }
                    } else {
                        shrinkOnOverflow = false;
                    }
                    hasDistributedPara = false;
                }
                if (direction == 2) {
                    // Shrink-to-content narrows the width to the content (content 180 in a 250
                    // frame gives 180) and restretches the paragraphs to it.
                    if (getEffectiveHorizontalPolicy() == 2) {
                        if (!autoFit || shrinkOnOverflow || !hasDistributedPara) {
                            width = Math.min(contentWidth, width);
                        }
                        stretchChildren(width, height);
                    }
                    // For a section alignment the height is the content height under policy 2,
                    // else the frame height.
                    if (pageStyle.sectionAlignType != 0) {
                        height = getEffectiveVerticalPolicy() == 2 ? contentHeight : this.height;
                    }
                } else if (direction == 1 || direction == 0) {
                    if (getEffectiveVerticalPolicy() == 2) {
                        if (autoFit && !shrinkOnOverflow && hasDistributedPara) {
                            // In this case the height takes the width's value.
                            height = width;
                        } else {
                            height = Math.min(contentHeight, height);
                        }
                        stretchChildren(width, height);
                    }
                    if (pageStyle.sectionAlignType != 0) {
                        if (getEffectiveHorizontalPolicy() == 2) {
                            width = contentWidth;
                        } else {
                            width = this.width;
                        }
                    }
                }
                layoutRotatedChildren(width, height, direction);
                // Stores the frame width for horizontal text and the height otherwise, for
                // getFitWidth.
                lastSpan = direction != 2 ? height : width;
            }
        } finally {
            doc.readUnlock();
        }
    }

    @Override
    public void updateRange(long start, long end, long offset) {}

    /**
     * Paints children rotated about the computed origin, or paints the page background, children
     * and revision bars unrotated. Graphics state is always restored. A FontGraphics wrapper
     * created here is also disposed.
     */
    public synchronized void paintContent(Canvas canvas, com.android.a.a.p graphics, PaintContext context, float x, float y, float zoom) {
        // The margin offset moves all drawing.
        float left = x + marginX;
        float top = y + marginY;
        FontGraphics g;
        boolean created;
        // Any graphics that is not a FontGraphics must be a PrintGraphics or an AndroidGraphics2D,
        // because it is cast to one of them for wrapping.
        if (graphics instanceof FontGraphics) {
            g = (FontGraphics) graphics;
            created = false;
        } else {
            g = FontGraphics.createGraphics(graphics instanceof PrintGraphics ? (PrintGraphics) graphics
                    : (com.android.internal.awt.AndroidGraphics2D) graphics);
            created = true;
        }
        Object state = com.android.a.a.d_2.a(g);
        com.android.a.a.ae clipBounds = g.getClipBounds();
        // Children are drawn at 0,0 because the translation already holds the origin and the
        // margin; the transform read before is set back afterwards.
        if (!skipRotation && rotation != 0.0) {
            com.android.a.a.d.a transform = g.getTransform();
            g.translate((originX + left) * zoom, (originY + top) * zoom);
            g.rotate(-rotation);
            com.android.a.a.ae area = new com.android.a.a.ae(clipBounds);
            area.a = (int) (area.a - left * zoom);
            area.b = (int) (area.b - top * zoom);
            for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                child.paint(canvas, g, context, 0.0F, 0.0F, zoom);
            }
            g.setTransform(transform);
        } else {
            // Background only in layoutMode 1, covering the frame plus insets and one extra unit
            // of width, and at least the frame height even when the content is shorter.
            if (pageBackground != null && docStyle.layoutMode == 1) {
                float bgHeight = Math.max(getRootHeight(), this.height);
                ViewUtil.fillWithPaint(g, left, top, this.width + leftInset + rightInset + 1.0F, bgHeight + topInset + bottomInset, zoom, this, pageBackground);
            }
            super.paint(canvas, g, context, left, top, zoom);
            paintTrackLines(g, left, top, zoom);
        }
        com.android.a.a.d_2.a(g, state);
        if (created) {
            g.dispose();
        }
    }

    public void setFillColor(com.android.a.a.g fillColor) {
        this.fillColor = fillColor;
    }

    public void setTextObject(EditableObject txtobj2) {
        textObject = txtobj2;
    }

    /**
     * Applies an edit to the view structure without laying out. Change types 32, 64 and 2048 are
     * ignored, as are the change recorded by the previous call and changes outside the range.
     * Structural changes go to ViewUtil.updateStructures; linked text goes through
     * updateSplitChildren and applyChange on every root from the iterator's context on; other text
     * gets its paragraph views spliced before applyChange.
     */
    @Override
    public void handleEdit(DocumentEvent change) {
        if (change.getChangeType() != 32 && change.getChangeType() != 64 && change.getChangeType() != 2048) {
            if (change.equals(getModelObject())) {
                return;
            }
            if (!isChangeInRange(change)) {
                return;
            }
            Document2 doc = getDocument();
            if (doc == null) {
                return;
            }
            try {
                doc.readLock();
                synchronized (this) {
                    // Recording the change first lets a second delivery of the same event stop at
                    // the equality check above.
                    setInfoObject(change);
                    AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
                    NodeInfo ni = change.getNodeInfo();
                    int bizType;
                    if (ControlKit.b(doc)) {
                        bizType = TableUtils2.a(change, this, false);
                    } else {
                        bizType = -1;
                    }
                    if (bizType != -1) {
                        ViewUtil.updateStructures(bizType, change, this);
                        viewIterator().setDirty(true);
                    }
                    if (ShapeUtils2.hasAttachedContent(textObject) && textObject.getAppType() == 1) {
                        updateSplitChildren(change);
                        // Each root in the chain from the restart context onward refreshes its
                        // attribute state.
                        for (FlowRootView nc = viewIterator().getContext(); nc != null; nc = SelectionUtils.getNextRoot(nc)) {
                            nc.applyChange(change);
                        }
                    } else {
                        // The paragraph index is made relative to this root's first paragraph (a
                        // change at paragraph 7 in a root starting at 5 gives 2); new views are
                        // made for the added paragraphs, and as many entries are removed as
                        // paragraphs were deleted.
                        if (ni != null && bizType == -1) {
                            int lineOff = ni.getStartIndex();
                            long sect = change.getOffset();
                            int rootOff;
                            try {
                                rootOff = doc.getIterator(sect).getStartParaIndex(sect);
                            } catch (Exception e) {
                                return;
                            }
                            int piece = lineOff - rootOff;
                            Paragraph[] removePara = ni.getChildren();
                            Paragraph[] addedPara = ni.getSpans();
                            LayoutView[] hiddenViews = new LayoutView[removePara.length];
                            LayoutView[] views = new LayoutView[addedPara.length];
                            for (int j = 0; j < addedPara.length; j++) {
                                views[j] = NodeFactory.createParaNode(asm, addedPara[j], doc, false, false);
                                views[j].setParent(this);
                            }
                            spliceViewsInternal(sect, piece, views, hiddenViews);
                            viewIterator().setDirty(true);
                        }
                        applyChange(change);
                    }
                }
            } finally {
                doc.readUnlock();
            }
            return;
        }
    }

    /**
     * Switches to another document. The same document does nothing, and null is stored with
     * nothing else done. Linked text clears the chain head and reinitialises every following
     * frame; other roots close their children, empty the list and lay out again.
     */
    @Override
    public synchronized void onDocumentChange(Document2 doc) {
        if (doc == getDocument()) {
            return;
        }
        document = doc;
        if (doc == null) {
            return;
        }
        try {
            doc.readLock();
            if (ShapeUtils2.hasAttachedContent(textObject) && textObject.getAppType() == 1) {
                FlowRootView frame = SelectionUtils.getContainerRoot(this);
                if (frame != null) {
                    frame.clearChildren();
                }
                while (true) {
                    frame = SelectionUtils.getNextRoot(frame);
                    if (frame == null) {
                        return;
                    }
                    frame.contentWidth = 0.0F;
                    frame.contentHeight = 0.0F;
                    frame.setOffset(0.0F, 0.0F);
                    frame.initLayout(doc, true);
                }
            }
            LayoutView next;
            for (LayoutView sibling = getChildView(); sibling != null; sibling = next) {
                next = sibling.getNextView();
                sibling.close();
            }
            setChildView(null);
            viewStoreHolder().clear();
            contentWidth = 0.0F;
            contentHeight = 0.0F;
            initLayout(doc, true);
        } finally {
            doc.readUnlock();
        }
    }

    @Override
    public void setAllocation(ViewBounds offset) {
        // A new allocation also forgets the last laid-out change.
        pendingOffset = offset;
        lastChange = null;
    }

    /**
     * Resets keepLinesMode to 0 on every call. Document content type 11 fills the model by type
     * and stops there. A text object of content kind 23 gets a fixed set of model options and
     * keepLines from textObject.bJ(), with keepLinesMode 1 when keepLines is on and 2 otherwise.
     */
    public void applyTextStyle(TextModel model) {
        pageStyle.keepLinesMode = 0;
        if (document.getContentType() == 11) {
            TextUtils2.initPageSettings(model, 18); // choice: TextUtils2's twin (TextModel filled per type, 18 checked)
            return;
        }
        if (textObject != null) {
            docStyle.textModel.contentKind = textObject.getContentType();
            if (docStyle.textModel.contentKind == 23) {
                model.optionY = false;
                model.optionZ = false;
                model.optionUpperA = false;
                model.optionUpperB = false;
                model.optionUpperC = false;
                model.optionUpperD = false;
                model.optionUpperE = false;
                model.optionUpperF = false;
                model.optionUpperG = false;
                model.optionUpperH = false;
                model.optionUpperI = false;
                model.optionUpperJ = false;
                model.optionUpperK = false;
                model.optionUpperM = false;
                model.optionUpperN = false;
                model.optionUpperO = false;
                model.optionUpperP = false;
                model.optionUpperQ = false;
                model.optionUpperR = false;
                model.optionUpperS = false;
                model.optionUpperT = true;
                model.optionUpperV = true;
                model.optionUpperW = true;
                model.optionUpperX = true;
                model.optionUpperY = true;
                model.optionUpperZ = true;
                model.optionAa = true;
                model.optionAb = false;
                // keepLines is only assigned on this path; elsewhere it keeps its previous value.
                keepLines = textObject.bJ() != -1;
                pageStyle.keepLinesMode = (byte) (keepLines ? 1 : 2);
            }
        }
    }

    public void setSourceObject(Object source) {
        sourceObject = source;
    }

    public void setExcludedViews(List<? extends LayoutView> excluded) {
        excludedViews = excluded;
    }

    public void setHorizontalPolicy(short hpolicy) {
        horizontalPolicy = hpolicy;
    }

    public void setPolicies(short hpolicy, short vpolicy) {
        horizontalPolicy = hpolicy;
        verticalPolicy = vpolicy;
    }

    @Override
    public void setAutoLayout(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean isAutoLayout() {
        return ready;
    }

    /**
     * Finds the root whose first valid view the next layout should restart at and points the
     * iterator at it. The chain head returns itself at index 0. Another frame returns null when
     * the head has no root yet or its first child lies in a different part of the document;
     * otherwise it looks at the paragraph before its first child, steps back past roots with
     * invalid or fragment first views, and falls back to the head at index 0.
     */
    public FlowRootView findPrecedingView() {
        boolean linked = SelectionUtils.isContainerRoot(this);
        int index = 0;
        FlowRootView frame;
        if (linked) {
            frame = SelectionUtils.getContainerRoot(this);
        } else {
            TextObject object = (TextObject) TableHelper.getFirstInChain(textObject).getEditor();
            if (object.getSimpleRoot() == null) {
                // The head has no root yet; getView is called on it and no root is returned this
                // time.
                object.getView();
                return null;
            }
            long start = getRangeElement().getStartOffset(document);
            LayoutView view1 = getChildView();
            long offset;
            if (view1 != null) {
                long childStart = view1.getStartOffset(document);
                if (WpTextUtils.getHighBits(start) != WpTextUtils.getHighBits(childStart)) { //校验段落是一样的
                    return null;
                }
                Paragraph lp = document.getParagraph0(childStart);
                if (lp != null) { //布局有可能被刷新
                    int pos = WpTextUtils.getParagraphIndex(document, childStart);
                    LayoutView lf = viewStoreHolder().getAt(pos);
                    // The first piece of its paragraph moves the search to that paragraph's start.
                    if (lf != null && lf.getPreView() == null) {
                        childStart = lp.getStartOffset(document);
                    }
                }
                offset = childStart - 1L;
            } else {
                offset = start;
            }
            if (offset > start) {
                Paragraph lp = document.getParagraph0(offset);
                if (lp != null) {
                    offset = lp.getStartOffset(document);
                }
            }
            if (offset > start) {
                int pos = WpTextUtils.getParagraphIndex(document, offset);
                frame = (FlowRootView) viewStoreHolder().getAt(pos).getParent();
                if (!SelectionUtils.isContainerRoot(this) && frame != null) {
                    outer: while (true) {
                        LayoutView linkedView;
                        for (linkedView = frame.getChildView(); linkedView != null
                                && (linkedView.isInvalidate() || linkedView.isFrag()); linkedView = null) {
                            frame = SelectionUtils.getPreviousRoot(frame);
                            if (frame != null) {
                                continue outer;
                            }
                        }
                        if (linkedView == null) {
                            break;
                        }
                        long linkedStart = linkedView.getStartOffset(document);
                        index = WpTextUtils.getParagraphIndex(document, linkedStart);
                        viewIterator().setBodyIndex(index);
                        viewIterator().setContext(frame);
                        return frame;
                    }
                }
            }
            frame = SelectionUtils.getContainerRoot(this);
        }
        viewIterator().setBodyIndex(index);
        viewIterator().setContext(frame);
        return frame;
    }

    /**
     * Rebuilds paragraph views from the document and marks the iterator dirty; nothing happens
     * without a text object. The head rebuilds the whole list, a follower replaces the views from
     * the iterator's body index to the end.
     */
    public void refreshParagraphs() {
        if (textObject != null) {
            AttributeStyleManager asm = (AttributeStyleManager) document.getAttributeStyleManager();
            FragmentSource holder = viewStoreHolder();
            long start = getRangeElement().getStartOffset(document);
            int pcount = document.getParagraphCount0(start);
            if (TableHelper.isChainHead(textObject)) { // the javadoc above: the whole store is rebuilt for a chain head
                holder.clear();
                for (int j = 0; j < pcount; j++) {
                    Paragraph pe = document.getParagraph0(start);
                    LayoutView hiddenView = NodeFactory.createParaNode(asm, pe, document, false, false);
                    viewStoreHolder().append(hiddenView);
                    start = pe.getEndOffset(document);
                    hiddenView.setInvalidate(true);
                }
            } else if (holder != null) {
                // The views being replaced are taken by advancing the iterator, and its index is
                // set back before the splice.
                int offset = viewIterator().getBodyIndex();
                int tail = pcount - offset;
                LayoutView[] removedLines = new LayoutView[tail];
                LayoutView[] addedLines = new LayoutView[tail];
                int pos = offset;
                int j = 0;
                while (j < tail) {
                    removedLines[j] = viewIterator().nextBody();
                    addedLines[j] = NodeFactory.createParaNode(asm, document.getParagraph0(start, pos), document, false, false);
                    addedLines[j].setInvalidate(true);
                    j++;
                    pos++;
                }
                viewIterator().setBodyIndex(offset);
                spliceViewsInternal(start, offset, addedLines, removedLines);
            }
            viewIterator().setDirty(true);
        }
    }

    public boolean isWrapEnabled() {
        return wrapEnabled;
    }

    public List<? extends LayoutView> getExcludedViews() {
        return excludedViews;
    }

    /**
     * Axis 0 gives width, any other axis height; a text object's size is used in place of the
     * layout span when present.
     */
    public float getAxisSpanValue(byte axis) {
        EditableObject v = textObject;
        if (axis == 0) {
            return v == null ? getLayoutSpan(axis) : v.getWidth();
        }
        return v == null ? getLayoutSpan(axis) : v.getHeight();
    }

    /**
     * Turns a point local to this root into an absolute one. Without a text object or for cell
     * content, ancestor positions are added up to and including the first of type 11; anchored
     * objects start from the anchor rectangle moved by the editor bounds. Both add this root's
     * position and margin at the end.
     */
    public ViewBounds toAbsolutePoint(ViewBounds vb) {
        if (textObject == null || ContentTypeUtil.isCellType(contentType)) {
            for (LayoutView parent = getParent(); parent != null; parent = parent.getParent()) {
                vb.x += parent.getX(); // choice: x and y, the fields getAbsoluteBounds reads back (the first commit's b, c)
                vb.y += parent.getY();
                if (parent.getType() == 11) {
                    break;
                }
            }
        } else {
            long offset = textObject.getContentType() == 23 ? getDocument().getPosition(textObject.getPositionID()) : WPShapeUtil.getShapeOffset(document, textObject);
            com.android.a.a.ae track = new com.android.a.a.ae();
            ViewUtil.getRectAtOffset(offset, false, track, (STWord) getContainer());
            track.d(LayoutHelper.getEditorBounds(textObject, 1.0, 1.0, new com.android.a.a.d.n.b(track.a, track.b)));
            vb.x = track.a;
            vb.y = track.b;
        }
        vb.x += this.x + marginX;
        vb.y += this.y + marginY;
        return vb;
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Deprecated
    public void setLayoutMode(int layoutMode) {}

    public void setDocument(Document2 doc) {
        document = doc;
        ViewIterator iterator = layoutManager;
        if (iterator != null) {
            iterator.setTextRange(doc);
        }
    }

    public void setInfoObject(Object ob) {
        infoObject = ob;
    }

    /**
     * Changes list in place, removing every view this root recorded as excluded.
     */
    public void removeExcluded(List<? extends LayoutView> list) {
        List<? extends LayoutView> excluded = this.excludedViews;
        if (excluded != null && excluded.size() > 0) {
            for (LayoutView lv : this.excludedViews) {
                list.remove(lv);
            }
        }
    }

    public void setVerticalPolicy(short vpolicy) {
        verticalPolicy = vpolicy;
    }

    public void setSkipRotation(boolean skipRotation) {
        this.skipRotation = skipRotation;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /** Directions 0 and 4 run the text horizontally; the others are vertical (as the bullet span reads them). */
    @Override
    public boolean isHorizontal() {
        return pageStyle == null || pageStyle.direction == 0 || pageStyle.direction == 4;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    @Override
    public boolean isPositionInRange(long mcRangeStart, long anchoredViewOffset, long mcRangeEnd) {
        return false;
    }

    @Override
    public LayoutEngine getLayoutEngine() {
        return this;
    }

    @Override
    public void setOffset(float mx, float my) {
        marginX = mx;
        marginY = my;
    }

    /** The x offset setOffset last set. */
    @Override
    public float getOffsetX() {
        return marginX;
    }

    /** The y offset setOffset last set. */
    @Override
    public float getOffsetY() {
        return marginY;
    }

    /**
     * Builds the page background from the document fill; a fill of 0 or less clears it. Fill types
     * 0 and 3 are sized to the paper, 600 × 800 at scale 1; type 3 in layoutMode 1 is scaled by
     * the zoom of the active word view when one is found. Other types get no size.
     */
    public void applyDocFill(Document2 h) {
        int fill = h.getAttributeStyleManager().getDocFill((AttributeSet2) h);
        com.android.a.a.ae size = null;
        if (fill > 0) {
            AttributeTable table = h.getSharedAttrLib();
            int fillType = FillAttrKit.getFillEffectIndex(table, 268435479, fill);
            docFillType = fillType;
            float scale = 1.0F;
            if (fillType == 0 || fillType == 3) {
                if (fillType == 3 && docStyle.layoutMode == 1) {
                    ControlObject cob = (ControlObject) MainApp.getInstance().getActiveTable().getPivotValue(13, (Object) null);
                    if (cob != null) {
                        STWord word = cob.getWord();
                        if (word != null) {
                            scale = ContentTypeUtil.getManager().getCurrentViweZoom(word);
                        }
                    }
                }
                size = new com.android.a.a.ae((int) (pageStyle.paperWidth * scale), (int) (pageStyle.paperHeight * scale));
            }
            pageBackground = FillAttrKit.a(table, 268435479, fill, size, false);
        } else {
            pageBackground = null;
        }
    }

    public void setPageStartFlagOrPending(boolean p) {
        pendingLayout = p;
    }

    /**
     * Lays out again after a change, under read lock 2. Skips the ignored change types, the change
     * recorded by the previous call and changes outside the range. Records the change, drops
     * pendingOffset, refreshes document settings when change type bit 4 and flag 0x100000 are set,
     * updates the page flags for the changed section, and passes this root to createLayout.
     * Exceptions are printed; the lock is still released.
     */
    @Override
    public void changedUpdate(DocumentEvent change) {
        try {
            document.readLock(2);
            if (change.getChangeType() == 32 || change.getChangeType() == 64 || change.getChangeType() == 2048 || change.equals(getViewObject()) || !isChangeInRange(change)) {
                return;
            }
            setSourceObject(change);
            long sect = change.getOffset();
            this.lastChange = change;
            pendingOffset = null;
            try {
                if ((change.getChangeType() & 4) != 0 && (change.getFlags() & 0x100000) != 0) {
                    fillDocStyle(document, docStyle);
                    applyGridSettings();
                }
                firstPage = ViewUtil.isFirstSection(document, document.getSection(sect));
                lastPage = ViewUtil.isLastSection(document, document.getSection(sect));
                // The line argument is this root, whose type 18 sends createLayout to layoutRange.
                createLayout(0.0F, 0.0F, this.width, this.height, sect, change.b() + sect, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            document.readUnlock(2);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Linked text reports the start of its first laid-out child, or -1 without children; other
     * roots report their own start.
     */
    public long getFirstChildStart(Document2 doc) {
        if (ShapeUtils2.hasAttachedContent(getTextObject()) && textObject.getAppType() == 1) {
            LayoutView child = getChildView();
            if (child != null) {
                return child.getStartOffset(doc);
            }
            return -1L;
        }
        return getStartOffset(doc);
    }

    @Override
    public LayoutEngine getDefaultLayoutEngine() {
        return this;
    }

    public void setPageStartFlag(boolean p) {
        pageStartFlag = p;
    }

    /**
     * After this the list, iterator, styles and document are gone, and initLayout, layoutRange and
     * the event handlers all read them, so the root must not be used again.
     */
    @Override
    public synchronized void dispose() {
        super.dispose();
        infoObject = null;
        sourceObject = null;
        FragmentSource store = viewStore;
        if (store != null) {
            store.dispose();
            viewStore = null;
        }
        ViewIterator iterator = layoutManager;
        if (iterator != null) {
            iterator.clearAll();
            layoutManager = null;
        }
        attributes = null;
        textObject = null;
        docStyle = null;
        pageStyle = null;
        paraStyle = null;
        document = null;
    }

    public long getLastChildEnd(Document2 doc) {
        if (ShapeUtils2.hasAttachedContent(getTextObject()) && textObject.getAppType() == 1) {
            LayoutView child = getLastChild();
            if (child != null) {
                return child.getEndOffset(doc);
            }
            return -1L;
        }
        return getEndOffset(doc);
    }

    public void setWrapText(boolean b) {
        wrapText = b;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void invalidateLayout() {}

    /**
     * A text-box root lays out in place and has no background steps (invalidateLayout does
     * nothing), so it never asks the layout thread for more. choice: always false.
     */
    @Override
    public boolean isLayoutValid() {
        return false;
    }

    public void setWrapEnabled(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
    }

    /** Marks whether the text object of this root is being edited (TextObject passes its state on). */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** Whether the text object of this root is being edited. */
    public boolean isEditing() {
        return editing;
    }

    /**
     * The spell checker of an STWord container; null for any other container.
     */
    @Override
    public ErrorPainter getErrorPainter() {
        View container = getContainer();
        if (container != null && container instanceof STWord) {
            return ((STWord) container).getChecker();
        }
        return null;
    }

    @Override
    public Border getBorder() {
        return null;
    }

    @Override
    public Document2 getDocument() {
        return document;
    }

    /**
     * Moves the caret from offset. The view at the offset is found and the position corrected to
     * its start, or to the next view's start when the offset lies past it; a table holding the
     * offset keeps it. Box mode depends on the view direction: direction 2 takes dir 0, 2 and 4;
     * direction 1 takes 1 and 3; direction 3 takes 0 and 2; any other takes 1 and 3.
     */
    @Override
    public long getNextVisualPosition(long offset, boolean backward, boolean[] rtl, byte dir, float xalloc, float yalloc, boolean forward,
            boolean collapse) {
        Document2 h = getDocument();
        LayoutView seek = findViewAt(h, offset, backward);
        long result = -1L;
        if (seek == null) {
            return -1L;
        }
        long position;
        if (seek.getType() != 4 || !seek.containPosition(offset, backward)) {
            position = seek.getStartOffset(h);
            if (offset >= position) {
                long endOffset = seek.getEndOffset(h);
                if (offset <= endOffset && (offset != endOffset || backward)) {
                    position = offset;
                } else {
                    seek = seek.getNextView();
                    if (seek == null) {
                        position = offset;
                    } else {
                        position = seek.getStartOffset(h);
                        backward = false;
                    }
                }
            } else {
                backward = false;
            }
        } else {
            position = offset;
        }
        if (seek == null) {
            return -1L;
        }
        short direction = seek.getDirection();
        boolean box = true;
        if (direction == 2) {
            if (dir != 2 && dir != 4) {
                box = dir == 0;
            }
        } else if (direction == 1) {
            if (dir != 3) {
                box = dir == 1;
            }
        } else if (direction == 3) {
            if (dir != 2) {
                box = dir == 0;
            }
        } else if (dir != 1) {
            box = dir == 3;
        }
        // Box mode makes the point local to this root, less the anchor for anchored objects,
        // clamps it to the root size and asks views in turn: -1 moves to the previous view,
        // another negative result to the next. Running off either end sets rtl[0] to backward and
        // returns the corrected position.
        if (box) {
            rtl[1] = false;
            float x1;
            float y1;
            if (textObject != null && !ContentTypeUtil.isCellType(contentType)) {
                com.android.a.a.ae rect = computeTrackOffset(h, textObject, xalloc, yalloc, true);
                x1 = textObject.getX() + rect.a + 0.0F;
                y1 = textObject.getY() + rect.b + 0.0F;
            } else {
                x1 = 0.0F;
                y1 = 0.0F;
            }
            // A fixed policy uses the layout span; a growing frame uses its content size plus
            // insets.
            float width = getEffectiveHorizontalPolicy() == 0 ? getLayoutSpan((byte) 0) : getRootWidth() + getLeftInset() + getRightInset();
            float height = getEffectiveVerticalPolicy() == 0 ? getLayoutSpan((byte) 1) : getRootHeight() + getTopInset() + getBottomInset();
            float localX = ViewUtil.clamp(0.0F, width, xalloc - getX() - x1);
            float localY = ViewUtil.clamp(0.0F, height, yalloc - getY() - y1);
            long lastPos = -1L;
            result = position;
            while (seek != null) {
                result = seek.getNextVisualPosition(result, backward, rtl, dir, localX, localY, forward, collapse);
                if (result >= 0L) {
                    return result;
                }
                if (result == -1L) {
                    seek = seek.getPreView();
                } else {
                    seek = seek.getNextView();
                }
                if (seek == null) {
                    rtl[0] = backward;
                    return position;
                }
                lastPos = result;
            }
            return lastPos;
        }
        // Otherwise each view is asked with the position itself and a result above 0 wins. -2 goes
        // on with the view found at this one's end, searching forward; any other result with the
        // view found at its start, searching backward. When the lookup returns the same view, the
        // walk ends with the last result.
        rtl[1] = true;
        while (seek != null) {
            result = seek.getNextVisualPosition(position, backward, rtl, dir, xalloc, yalloc, forward, collapse);
            if (result > 0L) {
                return result;
            }
            LayoutView nextSeek = null;
            if (result == -2L) {
                LayoutView found = findViewAt(h, seek.getEndOffset(h), false);
                if (found != seek) {
                    nextSeek = found;
                }
                seek = nextSeek;
                backward = false;
            } else {
                LayoutView found = findViewAt(h, seek.getStartOffset(h), true);
                if (found != seek) {
                    nextSeek = found;
                }
                seek = nextSeek;
                backward = true;
            }
            position = result;
        }
        return result;
    }

    @Override
    public RootView getRoot() {
        return this;
    }

    @Override
    public com.android.a.a.aa getShading() {
        return null;
    }

    @Override
    public int getType() {
        return 18;
    }

    /**
     * Paragraph marks in a text box follow the word that shows it.
     * choice: read from the container's show-paragraph-mark setting.
     */
    @Override
    public boolean isShowParaMarks() {
        View container = getContainer();
        return container instanceof STWord && ((STWord) container).isShowParaMark();
    }

    @Override
    public Object getViewObject() {
        return sourceObject;
    }

    @Override
    public Object getModelObject() {
        return infoObject;
    }

    /** The last change handleEdit took in (kept in the model object); a second call skips it. */
    @Override
    public DocumentEvent getIgnoredEvent() {
        return infoObject instanceof DocumentEvent ? (DocumentEvent) infoObject : null;
    }

    /** The last change changedUpdate laid out (kept in the view object); only listeners need it again. */
    @Override
    public DocumentEvent getListenerOnlyEvent() {
        return sourceObject instanceof DocumentEvent ? (DocumentEvent) sourceObject : null;
    }

    /** The bounds setAllocation last stored. */
    @Override
    public ViewBounds getAllocation() {
        return pendingOffset;
    }

    /** Same as {@link #getLayoutContext}, under the name RootView gives it. */
    @Override
    public LayoutContext getAttributeSet() {
        return getLayoutContext();
    }

    /** Same as {@link #handleEdit}, under the name RootView gives it. */
    @Override
    public void update(DocumentEvent event) {
        handleEdit(event);
    }

    @Override
    public LayoutView findAncestorView() {
        for (LayoutView parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent.getType() == 11) {
                return (PageView) parent;
            }
        }
        return null;
    }

    @Override
    public com.android.a.a.aa getBorderInfo() {
        return null;
    }

    /**
     * A text-box root keeps no background image: its document fill is built as a paint in
     * {@link #applyDocFill}. choice: null, as for the other fill accessors of this root.
     */
    @Override
    public com.android.a.a.x getShadingArea() {
        return null;
    }

    /** The fill type of the document background (RootView's slot). */
    @Override
    public int getFillType() {
        return docFillType;
    }

    @Override
    public PaintContext getPaintContext() {
        return null;
    }

    /** The root of the layout tree is this view. */
    @Override
    public LayoutView getRootView() {
        return this;
    }

    @Override
    public ViewBounds modelToView(long offset, boolean backward, ViewBounds bounds) {
        return modelToViewWithOffset(offset, backward, null, bounds);
    }

    @Override
    public int getRootKind() {
        return 3;
    }

    @Override
    public ViewBounds getDirtyBounds() {
        return null;
    }

    @Override
    public DocumentEvent getDocumentModel() {
        return lastChange;
    }

    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext context, float x, float y, float zoom) {
        paintContent(canvas, g, context, x, y, zoom);
    }

    @Override
    public LayoutContext getLayoutContext() {
        return docStyle;
    }

    /**
     * Policies are disabled for linked frames (app type 1 with a link before or after), because
     * their size must stay fixed for overflow to work.
     */
    @Override
    public boolean isResizable() {
        if (!autoResize) {
            return false;
        }
        if (horizontalPolicy != 0 || verticalPolicy != 0) {
            EditableObject object = this.textObject;
            if (object != null && object.getAppType() == 1 && (this.textObject.getPrevious() != null || this.textObject.getNext() != null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The content width, plus one unit when the page direction is 4, or 0 on any page but the
     * first; getRootHeight adds the unit for every direction except 0 and 4.
     */
    @Override
    public synchronized float getRootWidth() {
        if (!firstPage && pageStyle.direction == 0 || pageStyle.direction == 4) {
            return contentWidth + 1.0F;
        }
        return contentWidth;
    }

    @Override
    public synchronized float getRootHeight() {
        if (pageStyle.direction != 0 && pageStyle.direction != 4) {
            return contentHeight + 1.0F;
        }
        return contentHeight;
    }

    @Override
    public float getFitWidth() {
        return lastSpan;
    }

    public float getScrollY() {
        return marginY;
    }

    /**
     * Maps a point to an offset, or -1 without container, element or line. The point is made local
     * by removing the root position, margin and, for anchored objects, the anchor rectangle.
     */
    @Override
    public long viewToModel(float dx, float dy, boolean[] isTrailing, boolean b) {
        if (getContainer() != null && element != null) {
            float localX = dx - this.x - marginX;
            float localY = dy - this.y - marginY;
            if (textObject != null && !ContentTypeUtil.isCellType(contentType)) {
                com.android.a.a.ae track = computeTrackOffset(document, textObject, dx, dy, true);
                track.d(LayoutHelper.getEditorBounds(textObject, 1.0, 1.0, new com.android.a.a.d.n.b(track.a, track.b)));
                localX -= (float) track.a;
                localY -= (float) track.b;
            }
            getRootWidth();
            getRootHeight();
            LayoutView line = null;
            LayoutView preLine;
            // Horizontal text takes the first paragraph whose bottom lies below y, the first
            // paragraph when y ≤ 0, and the last one when y is past all of them.
            if (direction == 2 || direction == 3) {
                if (localY <= 0.0F) {
                    line = getChildView();
                } else {
                    LayoutView child = getChildView();
                    while (true) {
                        preLine = line;
                        line = child;
                        if (line == null || localY < line.getLayoutLocation((byte) 1) + line.getLayoutSpan((byte) 1)) {
                            break;
                        }
                        child = line.getNextView();
                    }
                    //move the boundary
                    if (line == null) {
                        line = preLine;
                    }
                }
            } else {
                // Direction 1 and any other direction except 0 scan from the last child backwards
                // for the first whose right edge passes x, falling back to the first child;
                // direction 0 scans forward the same way, taking the first child when x ≤ 0 and
                // the last one visited when none passes.
                if (direction != 0) {
                    LayoutView child = getLastChild();
                    LayoutView target;
                    while (true) {
                        target = line;
                        line = child;
                        if (line == null || localX < line.getLayoutLocation((byte) 0) + line.getLayoutSpan((byte) 0)) {
                            break;
                        }
                        child = line.getPreView();
                    }
                    preLine = line;
                    line = target;
                } else if (localX <= 0.0F) {
                    preLine = getChildView();
                } else {
                    LayoutView next;
                    for (preLine = getChildView(); preLine != null
                            && !(localX < preLine.getLayoutLocation((byte) 0) + preLine.getLayoutSpan((byte) 0)); preLine = next) {
                        next = preLine.getNextView();
                        line = preLine;
                    }
                }
                if (preLine != null) {
                    line = preLine;
                }
            }
            if (line == null) {
                return -1L;
            }
            return line.viewToModel(localX, localY, isTrailing, b);
        }
        return -1L;
    }

    public float getScrollX() {
        return marginX;
    }

    /**
     * Discards the layout and rebuilds it under the read lock: linked text makes sure the chain
     * head has a root, clearing a newly made one at once, then rebuilds the chain through
     * refreshLinkedViews; other roots use clearChildren.
     */
    public synchronized void resetLayout() {
        Document2 doc = getDocument();
        if (doc == null) {
            return;
        }
        try {
            doc.readLock();
            if (ShapeUtils2.hasAttachedContent(textObject) && textObject.getAppType() == 1) {
                EditableObject head = TableHelper.getFirstInChain(textObject);
                if (head != textObject) {
                    TextObject object = (TextObject) head.getEditor();
                    if (object.getSimpleRoot() == null) {
                        object.createView(false).clearChildren();
                    }
                }
                refreshLinkedViews();
            } else {
                clearChildren();
            }
        } finally {
            doc.readUnlock();
        }
    }

    /**
     * Only a TextObject editor is told to drop its view, and only then is the text object
     * reference cleared.
     */
    public void disposeTextObject() {
        EditableObject object = this.textObject;
        if (object != null) {
            ObjectContent content = object.getEditor();
            if (content != null && content instanceof TextObject) {
                ((TextObject) content).disposeView();
                this.textObject = null;
            }
        }
    }

    public void layoutAll() {
        layoutRange(-1L, -1L);
    }

    /** Rebuilds the paragraph views from the document and lays the whole root out again. */
    public void refresh() { // choice: refreshParagraphs then layoutAll (callers restore the document first)
        refreshParagraphs();
        layoutAll();
    }

    /** Width of the laid-out content, before insets and the extra unit that getRootWidth adds. */
    public float getContentWidth() {
        return contentWidth;
    }

    /** Height of the laid-out content, before insets and the extra unit that getRootHeight adds. */
    public float getContentHeight() {
        return contentHeight;
    }

    /** Start of the text this root lays out. */
    public long getLayoutStartOffset(Document2 doc) {
        return getFirstChildStart(doc);
    }

    /** End of the text this root lays out. */
    public long getLayoutEndOffset(Document2 doc) {
        return getLastChildEnd(doc);
    }
}
