/*
 * Builds, positions, paints and frees the comment and revision balloons (Balloon views) that hang
 * on the line views of paragraph layouts. During paragraph layout, layoutRevisions asks the track
 * handler's finder for revision items, and layoutRevisionRun turns each shown item into a Balloon.
 * That Balloon is filled with paragraph views laid out under a temporary TextModel, then attached
 * to the line's CompositeView and to ParagraphAttributes.balloons. Balloons that start before a
 * paragraph are carried into the next pass through the pending fields of CharAttributes, which
 * detachAnnotations sets and layoutRevisions reads first. layoutAnnotation places each balloon
 * against its anchor text and computeLayoutWidth supplies its width, while the find, merge, paint
 * and clear methods serve caret moves, page painting and re-layout. Callers share one lazily
 * created instance from getInstance.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import com.android.a.a.ae;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.view.node.TableView;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.FontGraphics;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.TextModel;
import emo.simpletext.table.TableHelper;
import emo.table.view.FlowTableStrategy;
import app.wp.control.TextObject;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.RevisionUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 修订布局的辅助类，提供修订、批注等一系列的方法.
 *
 */
public class RevisionLayoutHelper {

    /**
     * 计算批注区域的布局宽度。
     */
    private float getLayoutWidth(Document2 doc, long pos, LayoutView para) {

        // A negative offset is raised to 0, so the object and section lookups below never get a
        // negative offset.
        pos = Math.max(0L, pos);
        // 检查位置是否在浮动对象上，如果是，则改用浮动对象的锚点位置
        int viewType = ((WPDocument) doc).getRevisionEditor().getBalloonWidthType(); // choice: the balloon width unit (0 percent, 1 absolute points): computeLayoutWidth takes type 1 as points and type 0 as a percent of the page
        // Only width type 0 reads pos (to pick the section in computeLayoutWidth), so the remap to
        // a floating object's anchor is done just for that type.
        if (viewType == 0) {
            boolean inFrame = false;
            if (para != null) {
                RootView root = para.getRoot();
                // A root of type 47 is read as a page view by computeLayoutWidth, which then takes
                // width and margins from that page and never looks at pos, so the remap is
                // skipped.
                inFrame = root != null && root.getType() == 47;
            }
            if (!inFrame && ContentTypeUtil.getActiveWord() != null) {
                EditableObject object = TableHelper.findObjectAt(doc, pos);
                if (object != null) {
                    pos = WPShapeUtil.getShapeOffset(doc, object);
                }
            }
        }

        return computeLayoutWidth(doc, pos, para, viewType);
    }

    /**
     * Returns the balloon text width in pixels, never below 80. Type 1 converts the stored width
     * from points. Type 0 treats the stored width as a percent of a page width taken from a
     * type-47 root's layout info or from the section's paper and margins. Any other type leaves 0,
     * which the final max raises to 80. Example for type 0 from a section: paper 800, left margin
     * 100, right 90, side 0, width 25. Right becomes 100, then max(800*0.25-100, 5)+5 = 105, and
     * if the cap term exceeds 105 the result is 105+100-45 = 160.
     */
    public static float computeLayoutWidth(Document2 doc, long pos, LayoutView para, int viewType) {
        float availWidth = 0;
        if (viewType == 1) {
            availWidth = MeasureUtil.toPixelsInt(((WPDocument) doc)
                    .getRevisionEditor().getBalloonWidth()); // choice: the balloon width, in points for width type 1
        } else if (viewType == 0) {
            boolean isFrame = false;

            AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
            RootView root;
            float pageWidth;
            float left = 0;
            float right;
            if (para != null && (root = para.getRoot()) != null && root.getType() == 47) {
                ParagraphAttributes paraAttrs = ((PageView2) root).getLayoutInfo();
                float frameWidth = paraAttrs.paperWidth; // choice: the page layouter's paraAttrs hold the page width fillPageAttrForView stores as paperWidth, with the leftMargin/rightMargin read below; the other branch here takes the same paper width and margins from the section
                left = paraAttrs.leftMargin;
                right = paraAttrs.rightMargin;
                // Both margins are set to the smaller of the two and the page width shrinks by
                // their difference. Left 100 and right 60 give off 40, left 60, pageWidth
                // frameWidth-40. Left 60 and right 100 give off -40, right 60, pageWidth
                // frameWidth-40.
                float off = left - right;
                if (off > 0) {
                    left -= off;
                } else {
                    right = left;
                }
                if (off > 0) {
                    pageWidth = frameWidth - off;
                } else {
                    pageWidth = frameWidth + off;
                }
                isFrame = true;
            } else {
                // Placeholders that keep right and pageWidth definitely assigned; the section
                // branch below, the only path that follows from here, replaces both.
                right = 0;
                pageWidth = 0;
            }
            if (!isFrame) {
                Paragraph sectionView;
                Paragraph child = doc.getSection(pos);
                // 尾注位置类型为 1 时取正文最后一节的属性
                if (WpTextUtils.getAreaMask(pos) == 4611686018427387904L
                        && (manager.getEndNotePositionType((WPDocument) doc) == 1 || manager.getEndNotePositionType(child) == 1)) {
                    // getAreaEndOffset(0L) - 1 is the last offset of the area that starts at 0, so
                    // getSection returns the section holding the end of that area.
                    sectionView = doc.getSection(doc.getAreaEndOffset(0L) - 1L);
                } else {
                    sectionView = child;
                }
                AttributeSet2 attrs = sectionView.getAttributes();

                // The document's multi-page type decides how much of the paper counts as one page.
                // Type 2 halves it only when the margin direction is 0, types 3 and 4 always halve
                // it, and any other type keeps it whole; with paper 1200 px, type 3 gives 600.
                byte margin = (byte) manager.getMultiPageType((AttributeSet2) doc);
                short[] margins = manager.getSectionMargin(attrs);
                short[] paper = manager.getSectionPaper(attrs);
                int mlBook = manager.getMarginDirection(margins);
                // Paper width and margins are stored in points and converted to pixels here, so
                // all later arithmetic is in pixels.
                float paperWidth = manager.getPaperWidth(paper) * MeasureUtil.pixelsPerPoint;
                left = manager.getLeftMargin(margins) * MeasureUtil.pixelsPerPoint;
                right = manager.getRightMargin(margins) * MeasureUtil.pixelsPerPoint;
                switch (margin) {
                    case 2:
                        if (mlBook == 0) {
                            pageWidth = paperWidth / 2;
                        } else {
                            pageWidth = paperWidth;
                        }
                        break;
                    case 3:
                    case 4:
                        pageWidth = paperWidth / 2;
                        break;
                    default:
                        pageWidth = paperWidth;
                        break;
                }
            }
            if (((WPDocument) doc).getRevisionEditor().getBalloonSide() == 0) { // choice: the balloon side; the twin ViewUtil.computeBalloonWidth also takes the left margin for side 0 and the other one otherwise
                right = left;
            }
            float width = 0;
            float zoom = ((WPDocument) doc).getRevisionEditor().getBalloonWidth() / 100F; // choice: the balloon width, a percent of the page for width type 0
            // The first step takes the percent share of the page minus the margin beside the
            // balloon, never below 5, then adds 5. The next line caps that by a fixed limit less
            // the page width, adds the margin back and subtracts 45.
            width = Math.max(pageWidth * zoom - right, 5) + 5;
            width = Math.min(MeasureUtil.toPixelsInt(1491.1F) - pageWidth, width) + right - 45;

            availWidth = width;
        }
        // 80 px is the floor for every type, including type values that set nothing above.
        return Math.max(availWidth, 80.0F);
    }

    /**
     * Shared instance created on first use by getInstance; the helper holds no other field, so one
     * instance serves all callers.
     */
    private static RevisionLayoutHelper instance;

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized RevisionLayoutHelper getInstance() {
        if (instance == null) {
            instance = new RevisionLayoutHelper();
        }
        return instance;
    }

    /**
     * 查找指定段落和偏移所对应的修订.
     *
     * @param para           段落
     * @param pt             偏移
     * @param caretInSection 控制标记
     * @return
     */
    private Balloon findLinkAt(ParagraphView para, long pt, boolean caretInSection, boolean isStart) {
        // A null paragraph or a false caretInSection returns null before any balloon is examined.
        if (para == null) {
            return null;
        }
        if (caretInSection == false) {
            return null;
        }
        List<Balloon> lines = para.getLines();
        if (lines != null && lines.size() > 0) {
            for (Balloon line : lines) {
                byte style = line.getBalloonType();
                // Only balloons of type 1 or 2 are tested, and the first one in line order whose
                // range holds pt is returned, so overlapping balloons resolve to the earliest
                // listed.
                if (style == 1 || style == 2) {
                    if (line.containsPosition(pt, caretInSection, isStart)) { // choice: Balloon.containsPosition, the one position test of the balloon (it has no other caller)
                        return line;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 重置批注布局所用的文本模型开关。
     */
    public static void resetAttributes(byte type, TextModel t) {
        // Gives a balloon's fresh TextModel a fixed set of switches: options 01 to 20, 29 and 30
        // off, 21 to 28 and 31 on, and 47 on for every type.
        t.option01 = false;
        t.option02 = false;
        t.option03 = false;
        t.option04 = false;
        t.option05 = false;
        t.option06 = false;
        t.option07 = false;
        t.option08 = false;
        t.option09 = false;
        t.option10 = false;
        t.option11 = false;
        t.option12 = false;
        t.option13 = false;
        t.option14 = false;
        t.option15 = false;
        t.option16 = false;
        t.option17 = false;
        t.option18 = false;
        t.option19 = false;
        t.option20 = false;
        t.option21 = true;
        t.option22 = true;
        t.option23 = true;
        t.option24 = true;
        t.option25 = true;
        t.option26 = true;
        t.option27 = true;
        t.option28 = true;
        t.option29 = false;
        t.option30 = false;
        t.option31 = true;
        // For types 1 and 2, options 32 to 46 keep the values the model already holds; every other
        // type turns them off.
        if (type != 1 && type != 2) {
            t.option32 = false;
            t.option33 = false;
            t.option34 = false;
            t.option35 = false;
            t.option36 = false;
            t.option37 = false;
            t.option38 = false;
            t.option39 = false;
            t.option40 = false;
            t.option41 = false;
            t.option42 = false;
            t.option43 = false;
            t.option44 = false;
            t.option45 = false;
            t.option46 = false;
            t.option30 = false;
        }
        // getRevisionType looks for an enclosing balloon only when option47 is set, so views laid
        // out under this model can find the type of the balloon they sit in.
        t.option47 = true;
    }

    /**
     * 计算批注在所在视图中的位置和最大宽度。
     *
     * @param word
     * @param anno
     */
    private void layoutAnnotation(STWord word, Balloon anno, LayoutView view) {
        byte anno_style = anno.getBalloonType();
        Document2 doc = word.getDocument();
        long start = anno.getStartOffset(doc);
        // 浮动对象文本中的批注单独处理
        if (WpTextUtils.getAreaMask(start) == 5764607523034234880L) {
            layoutAnchoredAnnotation(word, anno, view);
            return;
        }
        // Point balloons (types other than 1 and 2) keep end equal to start, so before stays false
        // for them.
        long end = start;
        if (anno_style == 1 || anno_style == 2) {
            end = anno.getEndOffset(doc);
        }
        // before is true only for a non-empty range whose end already resolves to itself; it is
        // passed to modelToView together with start.
        boolean before = start != end && ViewUtil.resolvePosition(word, end, true) == end; // choice: the nearest valid offset is ViewUtil.resolvePosition (an offset in a floating object maps to its anchor)
        int layoutMode = ((WPDocument) doc).getRevisionEditor().getBalloonSide(); // choice: the balloon side picks which text edge the balloon connector runs to
        // The balloon's parent is its anchor view. The positioned branch runs only when that
        // parent exists and still has a document; otherwise the fallback at the end may place the
        // balloon at the top of the view.
        LayoutView para = anno.getParent();
        if (para != null && para.getDocument() != null) {
            short direction = para.getDirection();
            float spanY = para.getHeight();
            // Bounds are taken from NodeFactory and given back with resetAndRecycle before this
            // branch returns.
            ViewBounds rect = NodeFactory.getInstance();
            rect = para.modelToView(start, before, rect);
            // isMultiple holds when the parent view is the first of exactly two children of a
            // LayoutSettings; the y below then moves down by one extra parent height.
            boolean isMultiple = (para.getParent() instanceof LayoutSettings && para.getParent().getChildCount() == 2 && para.getParent().getChildView() == para);
            LinkRangeUtil.isLRPara(doc, end);

            int AY = 0;
            int AX = 0;
            float dx = AX;
            float dy = AY;
            // 获得父级容器左上角
            LayoutView parent = para;
            // Climbs from the parent view, adding each ancestor's x and y. It stops at the target
            // view or at the first ancestor of the same type, which turns rect from the parent's
            // space into the target's space.
            while (parent != null && parent.getParent() != null) {
                parent = parent.getParent();
                if (parent == view || parent.getType() == view.getType()) {
                    break;
                }
                dx += parent.getX();
                dy += parent.getY();
            }

            int x = (int) (dx + AX + rect.x);
            int maxWidth;
            // With side 1 the balloon edge is the right text edge (view width minus right space);
            // with any other side it is the left space.
            if (layoutMode == 1) {
                maxWidth = (int) (view.getWidth() - ((ParagraphView) view).getRightSpace());
            } else {
                maxWidth = (int) ((ParagraphView) view).getLeftSpace();
            }

            // Directions other than 2 and 3 put y below the anchor line. With dy 100, rect.y 20,
            // parent height 18 and no isMultiple, y = 100+20+18-2 = 136.
            if (direction != 2 && direction != 3) {
                int y = (int) (dy + AY + rect.y + spanY + (isMultiple ? spanY : 0)) - 2;
                anno.setX(x);
                anno.setY(y);
                anno.setRightEdge(maxWidth); // choice: the max width and end y are the connector's right and bottom edges (Balloon.getTriangleXs/Ys, shape 17)
                int paraY = y;

                // Type 17 raises the bottom edge by the height and top inset of the line at the
                // balloon's end, less 10: with y 136, height 18 and inset 2 the edge is 126.
                if (anno_style == 17) {
                    long offset = anno.getEndOffset(doc);
                    LayoutView flowView = ViewUtil.findView(ContentTypeUtil.getManager().getEWord(doc), offset, true); // choice: the line (type 1) at the balloon end, as the twin in layoutAnchoredAnnotation raises by the balloon's parent line (balloons hang on lines, CompositeView.addAnnotation)
                    if (flowView != null) {
                        paraY = (int) (paraY - flowView.getHeight() - flowView.getTopInset() + 10.0F);
                    }
                }
                anno.setBottomEdge(paraY);
            } else {
                // For directions 2 and 3, y is the top of the start rectangle (plus one parent
                // height when isMultiple), and the bottom edge equals y.
                int y = (int) (dy + AY + rect.y + (isMultiple ? spanY : 0)) - 2;

                anno.setX(x);
                anno.setY(y);
                anno.setRightEdge(maxWidth);
                anno.setBottomEdge(y);
            }

            rect.resetAndRecycle();
            return;
        }

        // Fallback when the balloon has no usable parent. Only a view without children gets a
        // position, at its top space, and that view must be a ParagraphView.
        if (view.getChildView() == null) {
            ParagraphView para1 = (ParagraphView) view;
            int y = (int) para1.getTopSpace();
            // 获得批注的最大宽度，批注的最大宽度可能是整个版面的宽度
            int maxWidth;
            if (layoutMode == 1) {
                maxWidth = (int) (para1.getWidth() - para1.getRightSpace());
            } else {
                maxWidth = (int) para1.getLeftSpace();
            }
            // 设置批注的y坐标、x坐标、最大宽度、结束处y坐标
            int x;
            short direction = para1.getDirection();
            // x follows text direction: the left space for directions other than 2 and 3,
            // otherwise width minus right space.
            if (direction != 2 && direction != 3) {
                x = (int) para1.getLeftSpace();
            } else {
                x = (int) (para1.getWidth() - para1.getRightSpace());
            }
            anno.setX(x);
            anno.setY(y);
            anno.setRightEdge(maxWidth);
            anno.setBottomEdge(y);
        }
    }

    /**
     * Trims a selection given as range[0] (begin) and range[1] (end) so it does not cut into a
     * comment balloon, using range[2] as the replacement end. The array is changed in place and
     * returned, so it needs at least three entries.
     */
    public static long[] adjustRange(STWord word, long[] range, boolean isBlock) {
        Document2 doc = word.getDocument();
        ParagraphView view;
        long begin = range[0];
        long end = range[1];
        view = ViewUtil.findViewAtOffset(word, begin);

        EditorControl controler = word.getCaret();
        // findAnnotationAt searches only when the balloon lock is on and findAnnotationByStart
        // only when it is off, so for one lock state at most one of anno and anno_E is found.
        Balloon anno = RevisionLayoutHelper.getInstance().findAnnotationAt(view, begin, controler.isBalloonLock()); // choice: the caret zone is the comment balloon the caret moves in (setBalloonLock, Balloon.getNextVisualPosition)
        Balloon anno_E = RevisionLayoutHelper.getInstance().findAnnotationByStart(view, end, controler.isBalloonLock(), word.getDocument()); // choice: the caret is word.getCaret(); CaretControl, the one EditorControl, reads its document as word.getDocument()

        // With no balloon at either end, the range is returned as it is.
        if (anno == null && anno_E == null) {
            return range;
        }

        // A range that exactly covers a balloon is kept unchanged, whichever lookup found it.
        if (anno != null && anno.getStartOffset(doc) == begin && anno.getEndOffset(doc) == end) {
            return range;
        }
        if (anno_E != null && anno_E.getEndOffset(doc) == end && anno_E.getStartOffset(doc) == begin) {
            return range;
        }
        // anno_E starts exactly at end, so this test holds when begin is at or past end. Begin 50
        // and end 50 with a balloon starting at 50 set range[1] to range[2].
        if (anno == null && anno_E != null) {
            long nextStart = anno_E.getStartOffset(doc);
            if (begin >= nextStart || end > nextStart) {
                range[1] = range[2];
                return range;
            }
        }
        // With the lock on and begin inside a balloon that the range does not exactly cover, end
        // is replaced by range[2].
        if (anno != null && anno_E == null) {
            range[1] = range[2];
            return range;
        }
        if (anno != null) {
            long start = anno.getStartOffset(doc);
            long eDoc = anno.getEndOffset(doc);
            if (end > eDoc) {
                if (begin == start) {
                    if (begin != range[2]) {
                        range[1] = eDoc;
                    }
                } else {
                    range[1] = eDoc;
                }
            } else if (end < start) {
                range[1] = start;
            }
        }
        return range;
    }


    /**
     * 布局位于浮动对象文本中的批注。
     *
     * @param word 控制柄
     * @param anno
     */
    private void layoutAnchoredAnnotation(STWord word, Balloon anno, LayoutView view) {
        byte anno_style = anno.getBalloonType();
        Document2 doc = word.getDocument();
        long start = anno.getClampedStartOffset(doc); // choice: the anchor is the balloon start clamped to its parent (the only Document2->long offset Balloon writes beside start/end)
        long end = start;
        if (anno_style == 1 || anno_style == 2) {
            end = anno.getEndOffset(doc);
        }
        int layoutMode = ((WPDocument) doc).getRevisionEditor().getBalloonSide(); // choice: the balloon side picks which text edge the balloon connector runs to
        // Only starts in the floating-object text area are handled here; any other start leaves
        // the balloon untouched.
        if (WpTextUtils.getAreaMask(start) != 5764607523034234880L) {
            return;
        }

        // end is pulled back inside the area of start: with an area end of 1000, an end of 1005
        // becomes 999. A negative result returns without placing the balloon.
        long areaEnd = doc.getAreaEndOffset(start);
        if (end >= areaEnd) {
            end = areaEnd - 1;
        }
        if (end < 0) {
            return;
        }
        // The leaf at end, resolved to its content view, gives the text direction; without one the
        // balloon is left where it was.
        LayoutView layoutView = ViewUtil.getLeafAt(word, end, false);
        layoutView = ViewUtil.toContentView(layoutView);
        if (layoutView == null) {
            return;
        }
        // 批注所在的浮动元素位于页眉、页脚区域时，改用锚点所在的段落视图
        EditableObject shapeObject = TableHelper.findObjectAt(doc, start);

        if (shapeObject != null) {
            long areaOffset = WPShapeUtil.getShapeOffset(doc, shapeObject);
            if (WpTextUtils.getAreaMask(areaOffset) == 1152921504606846976L || WpTextUtils.getAreaMask(areaOffset) == 2305843009213693952L) {
                view = ViewUtil.findViewAtOffset(word, start);
            }
        }

        short direction = layoutView.getDirection();
        ViewBounds semRect = NodeFactory.getInstance();
        // view's parent must be a DocumentView. start is mapped there, and x and y are then made
        // relative to view by subtracting its position.
        semRect = ((DocumentView) view.getParent()).modelToViewAt(start, false, null, semRect);

        LinkRangeUtil.isLRPara(doc, start);
        // 获得批注的x坐标
        int x = (int) (semRect.getX() - view.getX());

        // 获得批注的最大宽度，批注的最大宽度可能是整个版面的宽度
        int maxWidth;
        if (layoutMode == 1) {
            maxWidth = (int) (view.getWidth() - ((ParagraphView) view).getRightSpace());
        } else {
            maxWidth = (int) ((ParagraphView) view).getLeftSpace();
        }
        // 设置批注的y坐标、x坐标、最大宽度、结束处y坐标
        int y;
        // Directions other than 2 and 3 use the rectangle top: semRect.y 300 and view y 100 give y
        // 198, and the bottom edge equals y.
        if (direction != 2 && direction != 3) {
            y = (int) (semRect.y - view.getY()) - 2;
            anno.setX(x);
            anno.setY(y);
            anno.setRightEdge(maxWidth);
        } else {
            // For directions 2 and 3 the parent line height is added (20 gives 218). Type 17 then
            // raises y by that height plus the top inset less 10: inset 2 gives 218 - 12 = 206,
            // used as the bottom edge.
            float spanY = anno.getParent().getHeight();
            y = (int) (semRect.y - view.getY() + spanY) - 2;
            anno.setX(x);
            anno.setY(y);
            anno.setRightEdge(maxWidth);
            if (anno.getBalloonType() == 17) {
                LayoutView parent = anno.getParent();
                y -= (int) (parent.getHeight() + parent.getTopInset() - 10.0F);
            }
        }
        anno.setBottomEdge(y);
        // After its last read, semRect is handed back to NodeFactory.
        semRect.resetAndRecycle();
    }

    /**
     * Returns the type of editor's nearest enclosing balloon view (view type 54). It returns -1
     * when option47 is off in the context's text model or when no such ancestor exists.
     */
    public byte getRevisionType(LayoutContext context, LayoutView editor) { // choice: LayoutView, the type the body walks and the run views callers pass
        byte anno_style = -1;
        if (context.textModel.option47) {
            LayoutView spv = editor;
            while (spv != null && spv.getType() != 54) {
                spv = spv.getParent();
            }
            if (spv != null) {
                Balloon annoview = (Balloon) spv;
                anno_style = annoview.getBalloonType();
            }
        }
        return anno_style;
    }

    /**
     * Returns the begin offset for the span ending at end. mer is the earliest start of the
     * revisions shown at end, capped at end. When mer differs from end: -1 returns begin;
     * otherwise the iterator is marked done if mer is in another paragraph, and mer is returned.
     * When mer equals end, a type 1 or 2 balloon of view that holds end moves the result to the
     * balloon's start. Example: end 120 and a revision starting at 100 in the same paragraph
     * return 100 and leave the iterator running.
     */
    protected long trackFindOffset(STWord word, long begin, long end, ViewIterator it, LayoutView view, Document2 doc) {
        // Handler 22 is cast to TrackHandler, so the document must supply one under that id.
        TrackHandler handle = (TrackHandler) doc.getHandler(22);
        long mer = Math.min(end, handle.getTrackerFind().getMinRevisionStart(doc, end)); // choice: the finder's one public (doc, offset) -> offset: the earliest start of the revisions shown at end (as BasePageLayouter.18:257 uses it)
        long begOffset = begin;
        long endOffset = end;
        if (end != mer) {
            if (mer == -1) {
                return begOffset;
            }
            Paragraph pg = doc.getParagraph(endOffset);
            Paragraph merPg = doc.getParagraph(mer);
            if (pg != merPg) {
                it.setDone(true);
            }
            begOffset = mer;
        } else if (view != null) {
            EditorControl controler = word.getCaret();
            ParagraphView para = (ParagraphView) view;
            List<Balloon> lines = para.getLines();
            if (lines != null && lines.size() > 0) {
                for (Balloon anno : lines) {
                    // Balloons already detached from a document are skipped.
                    if (anno.getDocument() == null) {
                        continue;
                    }
                    byte type = anno.getBalloonType();
                    // The first type 1 or 2 balloon holding end decides the result. If end is its
                    // start, begin is returned and the iterator is not touched; otherwise its
                    // start is returned and the iterator is marked done.
                    if (anno.containPosition(end, controler.isBalloonLock())) {
                        if (type == 1 || type == 2) {
                            long annoStart = anno.getStartOffset(doc);
                            if (end != annoStart) {
                                begOffset = annoStart;
                                it.setDone(true);
                            }
                            return begOffset;
                        }
                    }
                }
            }
        }
        return begOffset;
    }

    /**
     * 根据偏移查找该点所对应的批注视图。
     *
     * @param para          所在的段落
     * @param pt            查找的位置
     * @param isCaretAtZone 为 false 时不查找
     * @return 找到的批注视图，没找到则为 null
     */
    public Balloon findAnnotationAt(ParagraphView para, long pt, boolean isCaretAtZone) {
        if (para == null) {
            return null;
        }
        if (para.getDocument() == null) {
            return null;
        }
        if (isCaretAtZone == false) {
            return null;
        }
        // A paragraph view without a document, or no active word, also gives null, since the caret
        // flag below comes from the active word.
        STWord word = ContentTypeUtil.getActiveWord();
        if (word == null) {
            return null;
        }
        boolean isCaretInSection = word.getCaret().isBalloonEnd(); // choice: the caret has reached a balloon's end (Balloon.getNextVisualPosition sets it), so the end offset counts as inside
        List<Balloon> lines = para.getLines();
        if (lines != null && lines.size() > 0) {
            for (Balloon line : lines) {
                byte styleType = line.getBalloonType();
                // Only types 1 and 2 count, and the first match in line order wins.
                if (styleType == 1 || styleType == 2) {
                    if (line.containPosition(pt, isCaretInSection)) {
                        return line;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据偏移查找该点，该点为批注的起始位置所对应的批注视图
     *
     * @param para
     * @param pt
     * @param isCaretAtZone
     * @return
     */
    public Balloon findAnnotationByStart(ParagraphView para, long pt, boolean isCaretAtZone, Document2 doc) {
        if (para == null) {
            return null;
        }
        // Searches only with the lock off, the opposite of findAnnotationAt, which searches only
        // with it on.
        if (isCaretAtZone == true) {
            return null;
        }
        List<Balloon> lines = para.getLines();
        if (lines != null && lines.size() > 0) {
            for (Balloon line : lines) {
                byte styleType = line.getBalloonType();
                if (styleType == 1 || styleType == 2) {
                    // Matches the exact start offset; a balloon that merely contains pt is not
                    // returned.
                    long st = line.getStartOffset(doc);
                    if (st == pt) {
                        return line;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 返回包含指定偏移的批注列表，只收集类型为 1、2 的批注。
     *
     * @param paraView 当前要计算的段落
     * @param offset   段落偏移量
     * @return 批注列表
     */
    public List<Balloon> getAnnotationsAt(ParagraphView paraView, long offset, Document2 doc) {
        return collectAnnotationsAt(paraView, offset, doc, true);
    }

    /**
     * 返回包含指定偏移的批注列表。
     *
     * @param paraView 当前要计算的段落
     * @param offset   段落偏移量
     * @param flag     为真时只收集类型为 1、2 的批注，为假时收集全部批注
     * @return 批注列表
     */
    public List<Balloon> collectAnnotationsAt(ParagraphView paraView, long offset, Document2 doc, boolean flag) {
        // Returns null only for a null paraView; otherwise it returns a new list, empty when
        // nothing matches.
        if (paraView == null) {
            return null;
        }
        List<Balloon> annoList = new Vector<Balloon>();
        List<Balloon> lines = paraView.getLines();
        if (lines != null && lines.size() > 0) {
            for (Balloon anno1 : lines) {
                // Both bounds are inclusive: a balloon over 10 to 20 is collected for offsets 10
                // and 20 but not 21.
                if (offset < anno1.getStartOffset(doc) || offset > anno1.getEndOffset(doc)) {
                    continue;
                }
                byte anno_type = anno1.getBalloonType();
                if (flag) {
                    if (anno_type == 1 || anno_type == 2) {
                        annoList.add(anno1);
                    }
                } else {
                    annoList.add(anno1);
                }
            }
        }
        return annoList;
    }

    /**
     * 合并页面中要绘制的批注并去重。
     *
     * @param pageView
     * @param settingList
     * @param annoList
     * @return
     */
    public List<Balloon> mergeAnnotations(ParagraphView pageView, Document2 doc, List<? extends LayoutView> settingList, List<Balloon> annoList) {
        // Returns null when either list is null.
        if (settingList == null || annoList == null) {
            return null;
        }
        // merge holds each balloon at most once, checked with contains before every add.
        List<Balloon> merge = new Vector<Balloon>();
        int size = settingList.size();
        // First pass: each settingList entry must be a Balloon. It is kept when it has an ancestor
        // of view type 3 that itself has a parent, and its parent layout becomes this page.
        for (int i = 0; i < size; i++) {
            Balloon anno = (Balloon) settingList.get(i);
            LayoutView root = anno.getParent();
            while (root != null) {
                if (root.getType() == 3) {
                    break;
                }
                root = root.getParent();
            }
            if (root != null && root.getParent() != null && !merge.contains(anno)) {
                merge.add(anno);
                anno.setParentLayout((PageView) pageView);
            }
        }
        // The page covers begOffset up to endOffset; floating-object balloons anchored in the main
        // area outside this span are dropped below.
        long begOffset = ViewUtil.getLastChildStart(pageView, doc); // choice: the page's range is its first child's start and last child's end (getLastChildStart, lastEndOffset)
        long endOffset = ViewUtil.lastEndOffset(pageView, doc);
        if (annoList != null) {
            size = annoList.size();
            for (int i = 0; i < size; i++) {
                Balloon anno = annoList.get(i);
                LayoutView root = anno.getParent();
                while (root != null) {
                    if (root.getType() == 3) {
                        break;
                    }
                    root = root.getParent();
                }
                // Second pass: an attached balloon is kept directly unless its type-3 ancestor
                // sits under a type-18 root, which holds the text of a shape.
                if (root != null && root.getParent() != null && !merge.contains(anno)) {
                    root = root.getParent();
                    if (root.getType() == 18) {
                        EditableObject obj = ((FlowRootView) root).getTextObject();
                        if (obj != null) {
                            long pos = doc.getPosition(obj.getPositionID());
                            // The position checked is that of the shape's top ancestor when there
                            // is one, otherwise the shape's own. A top ancestor with a negative
                            // position drops the balloon.
                            EditableObject root_ = ShapeUtils.getTopAncestor(obj);
                            if (root_ != null && doc.getPosition(root_.getPositionID()) < 0) {
                                continue;
                            }
                            if (root_ != null) {
                                pos = doc.getPosition(root_.getPositionID());
                            }
                            // A position outside the main area (nonzero mask) or inside the page
                            // span is kept unless a balloon already merged covers it. With a page
                            // span of 500 to 900, a shape at 620 and a merged balloon over 600 to
                            // 700, the balloon is dropped.
                            if (WpTextUtils.getAreaMask(pos) != 0
                                    || (pos >= begOffset
                                    && pos < endOffset)) {
                                boolean merged = false;
                                Iterator<Balloon> itr = merge.iterator();
                                while (itr.hasNext()) {
                                    Balloon lot = itr.next();
                                    if (pos >= lot.getStartOffset(doc)
                                            && pos < lot.getEndOffset(doc)) {
                                        merged = true;
                                        break;
                                    }
                                }
                                if (!merged) {
                                    merge.add(anno);
                                    anno.setParentLayout((PageView) pageView);
                                }
                            }
                        }
                    } else {
                        merge.add(anno);
                        anno.setParentLayout((PageView) pageView);
                    }
                } else {
                    LayoutView child = anno.getChildView();
                    while (child != null) {
                        ParaView para = (ParaView) child;
                        if (para.getCacheObj() != null) {
                            para.getCacheObj().dispose(); // choice: clearing the cache entry is its dispose, as Balloon.dispose does for its paragraphs
                        }
                        child = child.getNextView();
                    }
                }
            }
        }
        return merge;
    }

    /**
     * 绘制所有的批注渲染单元。
     *
     * @param g             图形上下文，向设备渲染
     * @param p             绘制所用的图形对象
     * @param offset        绘制上下文
     * @param lot           批注列表
     * @param mm            文档
     * @param isEditingText 是否正在编辑文本
     */
    public void paintAnnotations(Canvas g, FontGraphics p, PaintContext offset, float x, float y, float scale, List<Balloon> lot, Document2 mm,
                                 boolean isEditingText) {
        // The shifts below are made on drawRegion, a new object built from the clip bounds. Its
        // first two fields move by the paint origin times scale, and all four are divided by scale
        // for the paint-area test.
        com.android.a.a.ae temp = p.getClipBounds();
        com.android.a.a.ae drawRegion = new com.android.a.a.ae(temp);
        drawRegion.a -= x * scale;
        drawRegion.b -= y * scale;
        // The gray flag is saved here and restored after the loop, because balloons in header or
        // footer areas switch it while they paint.
        boolean flag = p.getGrayFlag();
        for (int i = 0; i < lot.size(); i++) {
            Balloon anno = lot.get(i);
            if (anno.isInPaintArea(drawRegion.a / scale, drawRegion.b / scale, drawRegion.c / scale, drawRegion.d / scale)) {
                long start = anno.getStartOffset(mm);
                // A balloon starting inside a floating object is judged by the object's anchor
                // offset, so a shape in a header or footer grays its balloons too.
                EditableObject view = TableHelper.findObjectAt(mm, start);

                if (view != null) {
                    start = WPShapeUtil.getShapeOffset(mm, view);
                }
                // 页眉、页脚区域中的批注
                if (WpTextUtils.getAreaMask(start) == 1152921504606846976L || WpTextUtils.getAreaMask(start) == 2305843009213693952L) {
                    p.setGrayFlag(!isEditingText);
                }
                anno.paint(g, p, offset, x, y, scale);
            }
        }
        p.setGrayFlag(flag);
    }

    /**
     * 对于文本浮动元素进行其批注的处理。
     *
     * @param content 当前的文本浮动元素。
     * @param style   当前要添加批注的段落属性。
     * @param view    当前段落视图。
     */
    public void addShapeAnnotations(EditableObject content, ParagraphAttributes style, ParagraphView view) {
        // Returns without change when the content is null or not a TextObject, or when it has no
        // simple root or that root has no excluded views.
        if (content == null) {
            return;
        }
        if (!(content.getContent() instanceof TextObject)) {
            return;
        }
        FlowRootView root = ((TextObject) content.getContent()).getSimpleRoot();
        if (root == null) {
            return;
        }
        List<Balloon> annos = (List<Balloon>) root.getExcludedViews(); // choice: the root's excluded views are the page's annotation balloons, as this passage reads them
        if (annos == null) {
            return;
        }
        List<Balloon> lines = view.getLines();
        for (int i = 0; i < annos.size(); i++) {
            Balloon anno = annos.get(i);
            // Balloons already on this paragraph view's lines are skipped.
            if (lines != null && lines.contains(anno)) {
                continue;
            }
            if (style.balloons == null) {
                style.balloons = new ArrayList<Balloon>();
            }
            style.balloons.add(anno);
            // A balloon still listed on another paragraph view is moved: it is removed from that
            // view's lines, which are then laid out again with this view's document.
            ParagraphView oview = anno.getParentLayout();
            if (oview != view && oview != null) {
                List<Balloon> ownerLine = oview.getLines();
                if (ownerLine.contains(anno)) {
                    ownerLine.remove(anno);
                    oview.layoutLines(ownerLine, view.getDocument());
                }
            }
        }
    }

    /**
     * 清空整个表格中内部的批注渲染单元。
     *
     * @param tableView 批注所在的表格
     */
    public void clearTableRevisions(TableView tableView) {
        // Rows come from the table strategy, which must be a FlowTableStrategy. Each row's
        // children are walked as cells, and each cell's children as paragraphs or nested tables.
        int rowcount = ((FlowTableStrategy) tableView.getStrategy()).getRowList().size();
        for (int i = 0; i < rowcount; i++) {
            LayoutView rowView = ((FlowTableStrategy) tableView.getStrategy()).getRowList().getRow(i).getChildView();
            while (rowView != null) {
                LayoutView cellView = rowView.getChildView();
                while (cellView != null) {
                    // A nested table (type 4) is cleared by recursion; anything else is treated as
                    // a ParaView.
                    if (cellView.getType() == 4) {
                        clearTableRevisions((TableView) cellView);
                    } else {
                        ParaView pview = (ParaView) cellView;
                        if (pview.hasRevisionView()) {
                            LayoutView child = cellView.getChildView();
                            while (child != null) {
                                LayoutView extension = child;

                                // From each child, the first-child chain is followed down to the
                                // first view of type 1. That view and each of its following
                                // siblings are then cleared as a CompositeView.
                                while (extension != null && extension.getType() != 1) {
                                    extension = extension.getChildView();

                                }
                                while (extension != null) {
                                    if (extension != null) {
                                        CompositeView composite = (CompositeView) extension;
                                        if (composite.hasAnnotations()) {
                                            Balloon anno = composite.firstAnnotation();
                                            Balloon next;
                                            while (anno != null) {
                                                // The next balloon is read before dispose, so the
                                                // walk does not rely on the links of a disposed
                                                // balloon.
                                                next = (Balloon) anno.getNextView();
                                                anno.dispose();
                                                anno = next;
                                            }
                                            // The head link is cleared once all balloons are
                                            // disposed, leaving the composite with no annotations.
                                            composite.setFirstAnnotation((Balloon) null);
                                        }
                                    }
                                    extension = extension.getNextView();
                                }
                                child = child.getNextView();
                            }
                        }
                    }
                    cellView = cellView.getNextView();
                }
                rowView = rowView.getNextView();
            }
        }
    }

    /**
     * 布局当前段落中的修订批注。
     *
     * @param context   布局上下文
     * @param style     当前的段落属性
     * @param attrs     当前的字符属性，记录遗留的修订范围
     * @param paragraph 当前段落
     * @param leaf      当前叶子元素
     * @param composite 记录批注的渲染单元
     * @param start     当前要渲染的起始点
     * @param flags     布局的特征值
     */
    public void layoutRevisions(Document2 mDoc, LayoutContext context, ParagraphAttributes style, CharAttributes attrs, Paragraph paragraph, Paragraph leaf, CompositeView composite, long start,
                                long end, int flags, int fieldID) {
        // Tracking is unsuspended while revisions are laid out; every return after the bit-29
        // check sets it back to true.
        context.trackingSuspended = false;
        // Flags with bit 29 set, as layoutRevisionRun passes for a balloon's own paragraphs, end
        // the call at once and leave trackingSuspended false.
        if (TextLayoutUtil.isBitSet(flags, 29)) {
            return;
        }

        AttributeStyleManager manager = (AttributeStyleManager) mDoc.getAttributeStyleManager();
        // 先布局上一段落遗留下来的修订
        if (attrs.hasPending && WpTextUtils.getAreaMask(start) == WpTextUtils.getAreaMask(attrs.pendingStart)) {
            // A range left pending by detachAnnotations is laid out first, but only when start
            // lies in the same area as the pending start.
            boolean handled = true;
            boolean isBlock = true;
            mDoc.getLeaf(start).getAttributes();
            long pos = attrs.pendingStart;
            // Each pass asks for items from pos to the pending end. handled is cleared per batch
            // and set again only when a type 1 or 2 item moves pos to its end, so a batch without
            // one ends the loop.
            while (pos < attrs.pendingEnd && handled == true) {
                // objects 每5个值为一组，依次含开始位置、结束位置、修订类型等
                Object[] objects = ((TrackHandler) mDoc.getHandler(22)).getTrackerFind().getRevisionItems( // choice: RevisionRangeFinder.getRevisionItems(doc, start, end or -1, carried) returns 5 entries per revision (start, end, type byte, .., shown flag), as read below
                        mDoc, pos, attrs.pendingEnd, true);
                if (objects != null && objects.length > 0) {
                    handled = false;
                    for (int i = 0; i < objects.length; i += 5) {
                        boolean isLayout = ((Boolean) objects[i + 4]);
                        if (!isLayout) {
                            continue;
                        }
                        Paragraph item = mDoc.getLeaf((Long) objects[i]);
                        Paragraph merPg = mDoc.getParagraph((Long) objects[i]);
                        // isBlock is set at index 0 of each batch and, while false, again by each
                        // later shown item. It therefore ends true once a shown item of the batch
                        // starts at or after start.
                        if (i == 0 || isBlock == false) {
                            isBlock = (Long) objects[i] >= start;
                        }
                        byte aType = (Byte) objects[i + 2];
                        if (aType == 1 || aType == 2) {
                            if (objects[i] == objects[i + 1]) {
                                break;
                            }
                            pos = (Long) objects[i + 1];
                            handled = true;
                            // After pos has moved, a comment item whose attribute -294 reads 1 is
                            // skipped without a balloon.
                            if (manager.getAttribute(item, merPg, -294) == 1) {
                                continue;
                            }
                        }
                        item = aType == 12 ? mDoc.getLeaf((Long) objects[i]) : item;
                        // Items of type 17 get no balloon in this pending pass.
                        if (aType != 17) {
                            layoutRevisionRun(mDoc, context, style, attrs, merPg, item, composite, (Long) objects[i], (Long) objects[i + 1], flags, i, objects);
                            // The line is marked as tracking once it holds a balloon, but only for
                            // documents that support track changes.
                            if (mDoc.isSupportTrackChange() && !composite.isTracking()) {
                                composite.setTracking(true);
                            }
                        }
                    }
                    continue;
                }
                // When nothing is found at pos, a hidden comment leaf is stepped over to its end
                // and the search goes on; any other leaf stops the pending pass.
                if (!manager.isCommentHidden(mDoc.getLeaf(pos).getAttributes())) {
                    break;
                }
                pos = mDoc.getLeafEndOffset(pos);
                handled = true;
            }
            // The pending range is consumed. When a pending item started at or after start, the
            // call ends here and revisions at start are not looked up.
            attrs.hasPending = false;
            attrs.pendingStart = -1;
            context.trackingSuspended = true;
            if (isBlock) {
                return;
            }
        }
        Paragraph item = leaf;
        int linkInfo[] = manager.getRevision(leaf);
        Paragraph para = paragraph;
        Object[] objects;
        // Revisions at start are looked up only when the leaf carries revision data, or when start
        // is the paragraph start and the paragraph carries it (the && binds before the ||).
        if (linkInfo != null || start == paragraph.getStartOffset(mDoc) && manager.getRevision(paragraph) != null) {
            objects = ((TrackHandler) mDoc.getHandler(22)).getTrackerFind().getRevisionItems( // choice: as above, the revisions at start only (end -1)
                    mDoc, start, -1L, false);
        } else {
            objects = null;
        }
        // With no items, the call ends with tracking suspended again.
        if (objects == null || objects.length == 0) {
            context.trackingSuspended = true;
            return;
        }
        for (int i = 0; i < objects.length; i += 5) {
            boolean isLayout = ((Boolean) objects[i + 4]);
            if (!isLayout) {
                continue;
            }
            byte aType = (Byte) objects[i + 2];
            // Types 1, 2 and 12 take the leaf at the item's start. Type 17 switches para to the
            // paragraph at the item's start and lets ViewUtil.handleTrackedParagraph handle it
            // with tracking suspended; no balloon is built when that returns true.
            if (aType == 1 || aType == 2) {
                item = mDoc.getLeaf((Long) objects[i]);
            } else if (aType == 12) {
                item = mDoc.getLeaf((Long) objects[i]);
            } else if (aType == 17) {
                para = mDoc.getParagraph((Long) objects[i]);
                context.trackingSuspended = true;
                boolean isAppend = ViewUtil.handleTrackedParagraph(mDoc, manager, context, style, para);
                context.trackingSuspended = false;
                if (isAppend) {
                    continue;
                }
            }
            layoutRevisionRun(mDoc, context, style, attrs, para, item, composite, (Long) objects[i], (Long) objects[i + 1], flags, i, objects);
            if (mDoc.isSupportTrackChange() && !composite.isTracking()) {
                composite.setTracking(true);
            }
        }
        context.trackingSuspended = true;
    }

    /**
     * 生成并布局一个修订批注视图。
     *
     * @param context   布局上下文
     * @param style     当前的段落属性，保存生成的批注
     * @param attrs     当前的字符属性
     * @param paragraph 修订所在的段落
     * @param leaf      修订所在的叶子元素
     * @param composite 记录批注的渲染单元
     * @param start     当前要渲染的修订起始点
     * @param end       当前要渲染的修订结束点
     */
    public void layoutRevisionRun(Document2 mDoc, LayoutContext context, ParagraphAttributes style,
                                  CharAttributes attrs, Paragraph paragraph,
                                  Paragraph leaf, CompositeView composite, long start, long end, int flags, int i, Object[] objects) {
        // cacheDoc is the document the balloon's paragraphs are read from: mDoc for comments, the
        // separate revision text document for other types.
        Document2 cacheDoc = mDoc;
        byte aType = (Byte) objects[i + 2];
        ParagraphView para;
        // For starts in floating-object text, a type 23 object gets no balloon. Neither does a
        // shape whose own editor already shows a type 1 or 2 balloon at the shape's offset. With
        // no object found, para stays null.
        if (WpTextUtils.getAreaMask(start) == 5764607523034234880L) {

            EditableObject shapeObject = TableHelper.findObjectAt(mDoc, start);
            if (shapeObject != null) {
                if (shapeObject.getType() == 23) {
                    return;
                }
                long shapeOffset = WPShapeUtil.getShapeOffset(mDoc, shapeObject);
                para = ViewUtil.findViewAtOffset(((TextObject) shapeObject.getContent()).getEWord(), WPShapeUtil.getShapeOffset(mDoc, shapeObject));
                if (para != null) {
                    List<Balloon> lots = RevisionLayoutHelper.getInstance().getAnnotationsAt(
                            para, shapeOffset, mDoc);
                    if (lots != null && lots.size() > 0) {
                        return;
                    }
                }
            } else {
                para = null;
            }
        } else {
            para = ViewUtil.toParagraphView(composite); // choice: the paragraph view holding the annotated line
        }


        // Without a paragraph view, the pending range is dropped and nothing is added.
        if (para == null) {
            attrs.hasPending = false;
            attrs.pendingStart = -1;
            attrs.pendingEnd = -1;
            return;
        }

        // VSPACE is the vertical padding: 6 for comments (types 1 and 2), 1 otherwise. It seeds
        // gheight and enters the final height.
        float VSPACE = 1;
        if (aType == 1 || aType == 2) {
            VSPACE = 6;
        }

        Document2 mDoc2;
        Balloon annotation;
        float width;
        // For non-comment types, the text comes from a separate document returned by
        // RevisionUtil.appendRevisionText (type 17 passes the paragraph alone); a null result
        // means no balloon.
        if (aType != 1 && aType != 2) {
            if (aType == 17) {
                mDoc2 = RevisionUtil.appendRevisionText(paragraph, null, mDoc);
            } else {
                mDoc2 = RevisionUtil.appendRevisionText(leaf, paragraph, mDoc);
            }
            if (mDoc2 == null) {
                return;
            }
            // start and end are rebased onto mDoc2's area: start becomes the area's base and end
            // its last offset, so a 12-character revision text gives end = base + 11.
            end = mDoc2.getLength(5764607523034234880L) + 5764607523034234880L - 1L;
            annotation = (Balloon) NodeFactory.createView(null, (short) 19, mDoc2);
            // 解析文本内容:获得内容
            annotation.initFromModel(mDoc, mDoc2, objects, i);
            // The text width is the layout width less 12, which setSize adds back: a layout width
            // of 160 gives 148 for the paragraphs and 160 for the balloon.
            width = getLayoutWidth(mDoc, start, para) - 12.0F;
            cacheDoc = mDoc2;
            start = 5764607523034234880L;
        } else {
            annotation = (Balloon) NodeFactory.createView(null, (short) 19, mDoc);
            // 解析文本内容:获得内容
            annotation.initFromModelAt(mDoc, objects, i);
            width = getLayoutWidth(mDoc, start, para) - 12.0F;
            mDoc2 = null;
        }
        // The balloon is attached to the line before its content is laid out, so it stays on the
        // composite even if the layout below produces nothing.
        composite.addAnnotation(annotation);

        // Bit 29 marks the paragraph layouts inside this balloon; layoutRevisions returns at once
        // for flags carrying it.
        flags = TextLayoutUtil.setBit(flags, 29, true);
        // 设置最大的高度
        float maxheight = para.getHeight() == 0 ? Float.MAX_VALUE : para.getHeight();
        AttributeStyleManager manager = (AttributeStyleManager) cacheDoc.getAttributeStyleManager();
        CharAttributes caTmp = new CharAttributes();
        TextModel strategy = context.textModel;
        // The caller's text model is swapped for a fresh one set by resetAttributes, and it is put
        // back on both exits after the loop.
        context.textModel = new TextModel();
        resetAttributes(aType, context.textModel);
        ParagraphAttributes saTmp = new ParagraphAttributes();
        saTmp.frameFlag = 0;

        DoorsRecord sheet;
        int fBegin;
        int fEnd;

        // The paragraphs to lay out are the children of the range's common element, from the index
        // of start to that of end-1. Without a common element, row indices in the section's sheet
        // are used instead.
        Paragraph common = ElementTreeUtil.commonElementOfRange(
                cacheDoc, start, end - start);
        long last = end - 1L;
        if (common != null) {
            sheet = common.getSheet(cacheDoc);
            fBegin = (int) common.getChildIndex(cacheDoc, start);
            fEnd = (int) common.getChildIndex(cacheDoc, last);
        } else {
            sheet = cacheDoc.getSection(start).getSheet(cacheDoc);
            fBegin = emo.simpletext.model.ElementFactory.findRowIndexByOffset(cacheDoc, start);
            fEnd = emo.simpletext.model.ElementFactory.findRowIndexByOffset(cacheDoc, last);
        }

        float gheight = VSPACE;
        long scopeEnd = end;
        ParaView lastView = null;
        boolean first = true;
        boolean needBottom = false;
        float VSPACEin = 0;
        ManagedBorderBox lastBorderBox = null;
        ManagedBorderBox borderBox = null;
        float bSpace = 0;

        while (fBegin <= fEnd && maxheight > 0) {
            // Bit 30 is set only while first is still true.
            flags = TextLayoutUtil.setBit(flags, 30, first);
            Paragraph item = (Paragraph) AuxSheetUtil.getItem(sheet, fBegin, 0);
            // A missing item ends the content early.
            if (item == null) {
                break;
            }

            int specialType = manager.getParaSpecialType(item.getAttributes());
            ParaView view;
            // A first item with extra attributes, or special type -48 or 1, is preceded by a fake
            // view of the document's last paragraph. That view is offset at its last character,
            // with scopeEnd at its end. fBegin-- below cancels the ++, so the same item is laid
            // out next, and first is cleared so that item starts at its own beginning.
            if (first && (ElementTreeUtil.hasExtraAttr(cacheDoc, item) || specialType == -48 || specialType == 1)) {
                // 首段含特殊内容时改用文档末段
                Paragraph lastPara = cacheDoc.getParagraph(cacheDoc.getLength(0L) - 1L);
                view = (ParaView) NodeFactory.createParaNode(
                        manager, lastPara, cacheDoc, false, false);
                view.setOffset((int) (lastPara.getEndOffset(cacheDoc) - 1L - lastPara.getStartOffset(cacheDoc)));
                view.setFakePara(true);
                scopeEnd = lastPara.getEndOffset(cacheDoc);
                first = false;
            } else {
                view = (ParaView) NodeFactory.createParaNode(
                        manager, item, cacheDoc, false, false);
            }

            if (first) {
                // The first real paragraph starts at start: an item from 100 with start 130 gets
                // offset 30.
                view.setOffset((int) (start - item.getStartOffset(cacheDoc)));
                first = false;
            }
            view.setDirection((short) 2);
            annotation.appendChild(view);
            try {
                // The style manager points at mDoc2 only while paragraph attributes are filled,
                // then goes back to its own document.
                Document2 oldDoc = manager.getDocument();
                if (mDoc2 != null) {
                    manager.setDocument(mDoc2);
                }
                manager.fillParaAttrForView(context.textModel, item, caTmp);
                manager.setDocument(oldDoc);
                // Comment balloons use line spacing type 5 with a value of 1.2, whatever the
                // text's own spacing is.
                if (aType == 1 || aType == 2) {
                    caTmp.lineSpacingType = 5;
                    caTmp.lineSpacing = 1.2F;
                }
                caTmp.keepFlag = false;
                // 如果当前存在边框，则进行边框的计算。
                borderBox = DirectionUtil.layoutBorderBox(lastView, view,
                        saTmp, caTmp, (short) 2, true);
                if (borderBox != null) {
                    caTmp.sideA = borderBox.thickness
                            + borderBox.getTopExtent();
                    caTmp.sideB = borderBox.rightPadding
                            + borderBox.getRightExtent();
                    caTmp.sideC = borderBox.topPadding
                            + borderBox.getLeftExtent();
                    caTmp.sideD = borderBox.bottomPadding
                            + borderBox.getBottomExtent();
                }
                // Adjacent borders collapse when the previous box has flagTwo and this paragraph
                // has a box. The previous bottom padding and extent are taken back from gheight
                // and returned to maxheight. With fixedSide 0, this box's top padding is added in
                // their place. With a previous bottom of 4 and a top padding of 3, gheight drops
                // by 1 and bSpace is 3.
                if (lastBorderBox != null && borderBox != null && lastBorderBox.flagTwo) {
                    float indent = lastBorderBox.bottomPadding
                            + lastBorderBox.getBottomExtent();
                    gheight -= indent;
                    maxheight += indent;
                    if (borderBox.fixedSide == 0) {
                        gheight += borderBox.topPadding;
                        maxheight -= borderBox.topPadding;
                        bSpace = borderBox.topPadding;
                    } else {
                        bSpace = 0;
                    }
                    needBottom = true;
                } else {
                    needBottom = false;
                    bSpace = 0;
                }
                // For a table view (type 4) reaching outside start..scopeEnd, the element source
                // is set for the layout and always reset to null in the finally block; tables also
                // receive the pending range.
                if (view.getType() == 4) {
                    long nStart = view.getStartOffset(cacheDoc);
                    long eEnd = view.getEndOffset(cacheDoc);
                    if (nStart < start || eEnd > scopeEnd) {
                        manager.setElementSource(view.getElement()); // choice: AttributeStyleManager.setElementSource (first commit, uncalled) is the only setter of the element the revision check composes (composeRoot)
                    }
                }
                if (view.getType() == 4) {
                    caTmp.pendingStart = attrs.pendingStart;
                    caTmp.pendingEnd = attrs.pendingEnd;
                }
                try {
                    // Tables inside a type 1 balloon are not laid out. gheight places each
                    // paragraph below the ones before it.
                    if (view.getType() != 4 || aType != 1) {
                        caTmp.layoutType = 4;
                        DirectionUtil.layoutParagraph(cacheDoc, context, saTmp, caTmp,
                                view, new Vector(), new Vector(), 6.0F, gheight, width, maxheight, scopeEnd,
                                true, flags);
                    }
                } finally {
                    manager.setElementSource((Paragraph) null);
                }
            } catch (Exception e) {
                // An exception is printed and the loop goes on, measuring the view as it stands.
                e.printStackTrace();
            }
            view.setInvalidate(false);
            // After this layout, the previous border box is marked collapsed and its bottom
            // padding set to bSpace.
            if (needBottom) {
                lastBorderBox.setBottomCollapsed(true);
                lastBorderBox.bottomPadding = bSpace;
            }
            // Each paragraph's height adds to gheight and VSPACEin and comes off maxheight.
            float span = view.getLayoutSpan((byte) 1);
            gheight += span;
            VSPACEin += span;
            maxheight -= span;

            // After the fake paragraph, fBegin is moved back and scopeEnd restored, so the real
            // first item follows.
            if (view.isFakePara()) {
                fBegin--;
                scopeEnd = end;
            }

            // The paragraph's cache object is disposed once its height has been read.
            if (view.getCacheObj() != null) {
                view.getCacheObj().dispose(); // choice: the first commit flushes/clears a paragraph's cache entry under flushCache, clearCache and clear; the others (line 809, Balloon.dispose) are its dispose
            }

            fBegin++;
            lastView = view;
            lastBorderBox = borderBox;
        }
        // When the content height is exactly 1, the balloon is not added to style.balloons and is
        // left unsized.
        if (VSPACEin == 1.0f) {
            context.textModel = strategy;
            return;
        }
        if (style.balloons == null) {
            style.balloons = new Vector<Balloon>();
        }
        style.balloons.add(annotation);
        context.textModel = strategy;
        // setLayout gets the text width and content height. The outer size adds 12 to the width,
        // and twice VSPACE to the height less 3 for comments or 1 otherwise: content 40 gives 49
        // for a comment and 41 for another type.
        annotation.setLayout(width, VSPACEin);
        float annoWidth;
        float annoHeight;
        if (aType != 1 && aType != 2) {
            annoWidth = width + 12.0F;
            annoHeight = VSPACEin + VSPACE * 2.0F - 1.0F;
        } else {
            annoWidth = width + 12.0F;
            annoHeight = VSPACEin + VSPACE * 2.0F - 3.0F;
        }
        annotation.setSize(annoWidth, annoHeight);
        caTmp.clearAll(); // choice: clear read as clearAll (CharAttributes) and reset (ParagraphAttributes)
        saTmp.reset();
    }

    /**
     * 将批注列表挂到段落的修订渲染单元上，并加入段落属性的批注列表。
     *
     * @param para  段落视图
     * @param style 段落属性
     * @param list  要挂接的批注
     */
    public void attachAnnotations(ParaView para, ParagraphAttributes style, List<Balloon> list) {
        // Only paragraph views (type 3) take balloons. The first-child chain is followed to the
        // first type 1 view, and nothing is attached when none exists or the list is empty.
        if (para.getType() != 3) {
            return;
        }
        LayoutView child = para.getChildView();
        int size = list.size();
        while (child != null) {
            if (child.getType() == 1) {
                break;
            }
            child = child.getChildView();
        }
        if (child != null && size != 0) {
            for (int i = 0; i < size; i++) {
                Balloon anno = list.get(i);
                ((CompositeView) child).addAnnotation(anno);
                if (style.balloons == null) {
                    style.balloons = new ArrayList<Balloon>();
                }
                style.balloons.add(anno);
            }
        }
    }

    /**
     * 释放段落或表格中的批注视图。
     *
     * @param view 当前所要处理的视图
     */
    public void clearRevisionViews(LayoutView view) {
        // Tables are cleared through clearTableRevisions, and paragraphs only when they have a
        // revision view and a cache object; other types are left alone.
        if (view.getType() == 4) {
            clearTableRevisions((TableView) view);
            return;
        }
        if (view.getType() == 3) {
            ParaView pview = (ParaView) view;
            if (pview.hasRevisionView() && pview.getCacheObj() != null) {
                LayoutView child = view.getChildView();
                while (child != null) {
                    LayoutView extension = child;
                    // Each child's first-child chain is followed down to a type 1 view, whose
                    // siblings are then cleared in turn.
                    while (extension != null) {
                        if (extension.getType() == 1) {
                            break;
                        }
                        extension = extension.getChildView();
                    }
                    while (extension != null) {
                        if (extension != null) {
                            CompositeView composite = (CompositeView) extension;
                            if (composite.hasAnnotations()) {
                                Balloon anno = composite.firstAnnotation();
                                Balloon next;
                                while (anno != null) {
                                    next = (Balloon) anno.getNextView();
                                    anno.dispose();
                                    anno = next;
                                }
                                composite.setFirstAnnotation((Balloon) null);
                            }
                        }
                        // At the last sibling, if its parent is not the paragraph, the walk climbs
                        // to that parent so it continues with the parent's next sibling.
                        if (extension.getNextView() == null && extension.getParent().getType() != 3) {
                            extension = extension.getParent();
                        }
                        extension = extension.getNextView();
                    }
                    child = child.getNextView();
                }
            }
        }
    }

    /**
     * 从段落属性的批注列表中移除段落渲染单元的批注，起始于段落之前的批注记录为待布局的修订。
     *
     * @param para  修订渲染单元
     * @param style 段落的预设属性
     * @param attrs 段落的预设字符属性
     * @param mDoc  当前的文档对象
     * @param views 段落中的浮动对象视图
     */
    public void detachAnnotations(LayoutView para, ParagraphAttributes style, CharAttributes attrs, Document2 mDoc, Vector views) {
        // Runs only for a type 1 view while style.balloons is non-empty.
        if (style.balloons != null && style.balloons.size() > 0 && para.getType() == 1) {
            CompositeView spv = (CompositeView) para;
            Balloon anno = spv.firstAnnotation();
            while (anno != null) {
                // Every balloon on this line leaves style.balloons. One starting before the line's
                // start is recorded as pending, and when several do, the last in line order is
                // kept.
                style.balloons.remove(anno);

                long pos = anno.getStartOffset(mDoc);
                if (pos < para.getStartOffset(mDoc)) {
                    attrs.hasPending = true;
                    attrs.pendingStart = anno.getStartOffset(mDoc);
                    attrs.pendingEnd = anno.getEndOffset(mDoc);
                }
                anno = (Balloon) anno.getNextView();
            }
            // The first child of type 22 takes the balloons still in style.balloons as its child
            // nodes.
            LayoutView auto = para.getChildView();
            while (auto != null) {
                if (auto.getType() == 22) {
                    break;
                }
                auto = auto.getNextView();
            }
            if (auto != null) {
                AutoShapeView autoShape = (AutoShapeView) auto;
                autoShape.setChildNodes(style.balloons);
            }
            if (views != null && views.size() > 0) {
                // For floating views that start in this line and whose shape holds a TextObject
                // with a view, the remaining balloons are taken out of that root's excluded list;
                // other entries are skipped.
                for (int i = views.size() - 1; i >= 0; i--) {
                    Object obj = views.get(i);
                    if (!(obj instanceof FloatObjectView)) {
                        continue;
                    }
                    FloatObjectView floatview = (FloatObjectView) obj;
                    long pos = floatview.getStartOffset(mDoc);
                    if (!para.containPosition(pos, false)) {
                        continue;
                    }
                    SolidObjectEditor object = ((ShapeObject) floatview.getObject()).getContentObject();
                    if (object instanceof TextObject) {
                        TextObject content = (TextObject) object;
                        if (content != null) {
                            FlowRootView rootView = content.getView();
                            if (rootView == null) {
                                continue;
                            }
                            rootView.removeExcluded(style.balloons);
                        }
                    }
                }
            }
        }
    }

    /***
     * 重新计算段落中各批注的位置。
     * @param mWord
     * @param para
     */
    public void refreshAnnotations(STWord mWord, ParagraphView para) {
        // Nothing is done for an empty line list or when the document's revision view mode is 1 or
        // 3. Otherwise each balloon is placed again by layoutAnnotation against this paragraph
        // view.
        List<Balloon> lines = para.getLines();
        if (lines != null && lines.size() > 0) {
            Document2 mDoc = mWord.getDocument();
            AttributeStyleManager manager = (AttributeStyleManager) mDoc.getAttributeStyleManager();
            int type = manager.getRevisionViewMode((AttributeSet2) mDoc);
            if (type != 1 && type != 3) {
                int size = lines.size();
                if (lines != null && size > 0) {
                    for (int i = 0; i < size; i++) {
                        layoutAnnotation(mWord, lines.get(i), para);
                    }
                }
            }
        }
    }

    /**
     * 从段落的修订渲染单元中摘下起始于段落元素之前的批注，收集到列表中。
     *
     * @param mDoc  当前文档的模型对象
     * @param para  当前需要进行收集的视图
     * @param lines 当前收集到的所有的批注视图
     */
    public void collectRevisionNodes(Document2 mDoc, ParaView para, List<Balloon> lines) {
        // Only paragraph views of type 3 are searched, through the first-child chain down to the
        // first type 1 composite.
        if (para.getType() != 3) {
            return;
        }
        LayoutView child = para.getChildView();
        while (child != null) {
            if (child.getType() == 1) {
                break;
            }
            child = child.getChildView();
        }
        if (child != null) {
            CompositeView composite = (CompositeView) child;
            if (composite.hasAnnotations()) {
                // posi is the paragraph element's start. Balloons starting before it are unlinked
                // from the composite's doubly linked chain and appended to lines in chain order.
                long posi = para.getElemStart(mDoc);
                LayoutView chView = composite.firstAnnotation();
                while (chView != null) {
                    if (chView.getStartOffset(mDoc) < posi) {
                        chView.setParent(null);
                        // Unlinking fixes the previous balloon's next link (or the head when there
                        // is none) and the next balloon's previous link. For A at 90 and B at 120
                        // with posi 100, A moves to lines and B becomes the head.
                        LayoutView pre = chView.getPreView();
                        if (pre != null) {
                            pre.setNextView(chView.getNextView());
                        } else {
                            composite.setFirstAnnotation((Balloon) chView.getNextView());
                        }
                        // next is read before the balloon's links are cleared, so the walk can go
                        // on from it.
                        LayoutView next = chView.getNextView();
                        if (next != null) {
                            next.setPreView(chView.getPreView());
                        }
                        chView.setPreView(null);
                        chView.setNextView(null);
                        lines.add((Balloon) chView);
                        chView = next;
                    } else {
                        chView = chView.getNextView();
                    }
                }
            }
        }
    }

    /**
     * 检查视图对象是否位于批注的渲染单元之中。
     *
     * @param view
     * @return 位于真
     */
    public boolean isInRevisionArea(LayoutView view) {
        // Walks up from view. A balloon view (type 54) returns true, while reaching a view of type
        // 5, 6 or 7, or the root, returns false.
        while (view != null) {
            if (view.getType() == 54) {
                return true;
            }
            if (view.getType() == 7 || view.getType() == 5
            || view.getType() == 6) {
                break;
            }
            view = view.getParent();
        }
        return false;
    }

}
