/*
 * Maps screen points and document offsets onto a flowing table layout, so that editing code can
 * find the table, cell or row under a point and tell whether the point lies on a cell border, a
 * row edge or the strip beside the table. findTableView is the shared entry for getHitType,
 * getRowAtPoint and getNearestCell: it turns the point into a document offset, stores it in
 * currentOffset, resolves the table part view and then walks continuation parts and nested tables.
 * Bounds objects come from the NodeFactory pool, and the methods hand them back with
 * resetAndRecycle once they have read them. The static pointBuffer, hitFlags and currentOffset are
 * shared by all callers, so getCurrentOffset reports whatever the most recent findTableView call
 * stored. Hit classification returns 22, 23, 24 or 25, or -1 for no hit.
 */
package emo.table.view;

import com.android.a.a.ac;
import com.android.a.a.ae;
import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import app.table.view.node.CellView;
import app.table.view.node.LayoutStrategy;
import emo.iface.table.view.TableRowView;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import app.wp.control.ControlUtil;
import app.wp.control.ProtectionUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ParaView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WpTextUtils;

import java.util.Vector;

public class TableViewFactory {
    /**
     * Flag array passed to viewToModelAt by getOffsetAtPoint, which sets element 0 to true before
     * each call; every caller shares the same array.
     */
    public static final boolean[] hitFlags = new boolean[2];
    /**
     * Scratch point that holds zoomed coordinates. The offset conversion methods create it on
     * first use and then reuse it.
     */
    private static ac pointBuffer;
    /**
     * Offset found for the point last passed to findTableView; getHitType reads it back through
     * getCurrentOffset after the lookup.
     */
    private static long currentOffset;

    public TableViewFactory() {
    }

    /**
     * Asks the cell's own layout strategy to measure the cell. A collapsing strategy is given the
     * cell's preferred height, which casts the cell to TableCellView2; any other strategy gets the
     * fixed 1.337F. A missing or disposed strategy gives 0.
     */
    public static float getStrategyLength(CellView cell) {
        LayoutStrategy strategy = cell.getStrategy();
        return strategy != null && !strategy.isDisposed() ? strategy.measureCell(cell, strategy.isCollapsing() ? ((TableCellView2) cell).getPrefHeight() : 1.337F) : 0.0F; // choice: the first-commit guard FTView:1444-2189 writes as strategy != null && !strategy.isDisposed(); twin TableCellView2.getClampedSpan measures with the cached (preferred) height instead of 1.337F when layoutStrategy.isCollapsing()
    }

    /**
     * Returns the laid-out span on axis 0 of the table view that ends at offset, with 14.4 added
     * for an outer table in nested mode. The lookups use offset - 1, the last position before
     * offset. Any step that cannot resolve a table, a view node, an inner view or its parent gives
     * -1.
     */
    public static float getOffsetSpan(STWord word, long offset) {
        long prevOffset = offset - 1L;
        TableModel table = TableUtils.findTableAtOffset(prevOffset, word.getDocument());
        if (table == null) {
            return -1.0F;
        } else {
            // spansOffset is true when the table still runs past offset. In that case a separate,
            // nested table holding prevOffset must exist; if the containing table is the outer one
            // itself, there is nothing to measure. For example, a table ending at 50 with offset
            // 20 takes this branch.
            boolean spansOffset = (float) table.getEndOffset() > offset;
            TableModel innerTable;
            if (spansOffset) {
                innerTable = TableUtils.getTableContaining(prevOffset, word.getDocument());
                if (innerTable == table) {
                    return -1.0F;
                }
            } else {
                innerTable = null;
            }
            TableView tableView = null;
            LayoutView tableNode = TableUtils2.getTableNode(word, prevOffset);
            if (tableNode == null) {
                return -1.0F;
            } else {
                Document2 document = word.getDocument();
                tableView = ((FTView) tableNode).getStrategy().getTableView(prevOffset, table, document);
                if (spansOffset) {
                    TableView innerView = tableView.getStrategy().findView(prevOffset, innerTable, document);
                    LayoutView innerParent = innerView.getParent();
                    if (innerParent == null) {
                        return -1.0F;
                    }

                    // The inner view is used only when its parent is the outer table's cell at
                    // offset. Otherwise the null view leads to -1 below.
                    if (tableView.getStrategy().getCellAt(offset) == innerParent) { // choice: the view holding an inner table is its cell; the first-commit LayoutStrategy look-up by position is getCellAt(long)
                        tableView = innerView;
                    } else {
                        tableView = null;
                    }
                }

                if (tableView == null) {
                    return -1.0F;
                } else {
                    // The 14.4F is added only when the strategy is in nested mode and this view is
                    // not itself an inner table.
                    float bottomBorder = ((FlowTableStrategy) tableView.getStrategy()).isNestedMode() && !tableView.isInnerTable() ? 14.4F : 0.0F;
                    return bottomBorder + tableView.getLayoutSpan((byte) 0);
                }
            }
        }
    }

    /**
     * Same guard as getStrategyLength, but it uses the cell's table-context strategy and always
     * measures with 1.337F, with no collapsing case.
     */
    public static float getCellStrategyLength(TableCellView2 cell) {
        LayoutStrategy strategy = cell.getTableContext();
        return strategy != null && !strategy.isDisposed() ? strategy.measureCell(cell, 1.337F) : 0.0F; // choice: same guard as getStrategyLength (FTView's isDisposed); the length of a cell for an available height is the first-commit LayoutStrategy.measureCell(CellView, float)
    }

    /**
     * Classifies the point against the table under it. findTableView resolves the view and sets
     * currentOffset. The point is then rejected for protected spans in document types 6 and 7, for
     * some state-object and area cases in view type 0, and when it falls outside a non-wrapped
     * table's ancestor. Next comes the strip beside the table (25), and finally getHitArea with
     * the point made local to the view.
     */
    public static int getHitType(STWord word, com.android.a.a.d.n.b point) {
        float x = point.a;
        float y = point.b;
        FTView view = findTableView(word, x, y);
        if (view != null && view.getType() == 4) {
            Document2 document = word.getDocument();
            if (ContentTypeUtil.getDocumentType(document) == 6 || ContentTypeUtil.getDocumentType(document) == 7) {
                boolean innerTable = view.isInnerTable();
                long startOffset = view.getStartOffset(document);
                long endOffset;
                // For an inner table the protection range is the whole table model found at the
                // view's start, not just this view's own start and end.
                if (innerTable) {
                    TableModel table = TableUtils.findTableAtOffset(startOffset, document);
                    startOffset = table.getStartOffset();
                    endOffset = table.getEndOffset();
                } else {
                    endOffset = view.getEndOffset(document);
                }

                if (!ProtectionUtil.canEditSpanDoc(document, startOffset, endOffset)) {
                    return -1;
                }
            }

            if (word.getViewType() == 0) {
                EditableObject stateObject = word.getMediator().getContainStateObject(word.getMouseManager().getMouseInfo().getCaretPoint());
                if (stateObject != null) {
                    byte layoutType = stateObject.getLayoutType();
                    // While the caret is in a state object of layout type 5 or 6, a hit counts
                    // only if currentOffset has the area mask that findTableView treats as inside
                    // a shape.
                    if ((layoutType == 5 || layoutType == 6) && WpTextUtils.getAreaMask(getCurrentOffset()) != 5764607523034234880L) {
                        return -1;
                    }
                }

                // A non-wrapped table whose start offset has a zero area mask must have a table
                // ancestor. The point must also fall inside that ancestor's parent layout, or the
                // result is -1.
                if (!view.isWrap() && WpTextUtils.getAreaMask(view.getStartOffset(document)) == 0L) {
                    LayoutView ancestor = CellMetrics.findTableAncestor((LayoutView) view);
                    if (ancestor == null) {
                        return -1;
                    }

                    LayoutView parent = ancestor.getParent();
                    if (parent == null) {
                        return -1;
                    }

                    if (!parent.layoutContains(x, y)) {
                        return -1;
                    }
                }
            }

            // in view type 25 the row and column edge hits are not reported
            boolean edgesDisabled = word.getViewType() == 25;
            // Pooled bounds filled by getCellBounds. Once they are non-null, every later return
            // recycles them first.
            ViewBounds pooled = NodeFactory.getInstance();
            ViewBounds bounds = getCellBounds(word, x, y, view, pooled);
            if (bounds == null) {
                return -1;
            }
            float zoom = word.getZoom();
            // The side-strip tests below apply only when y lies within the table's vertical
            // extent.
            if (y >= bounds.getY() && y <= bounds.getY() + bounds.getHeight()) {
                // For surrounded tables the strip width is the level indent times zoom: on the
                // left for direction 0, on the right otherwise. For example, with bounds.x = 100,
                // getLevelLeft() = 20 and zoom 1.5, any x in [70, 100] returns 25.
                if (view.getTable().isSurrounded()) {
                    if (view.getTableDirection() == 0) {
                        if (x <= bounds.getX() && x >= bounds.getX() - view.getTable().getLevelLeft() * zoom) {
                            bounds.resetAndRecycle();
                            return 25;
                        }
                    } else if (x >= bounds.getX() + bounds.getWidth() && x <= bounds.getX() + bounds.getWidth() + view.getTable().getLevelRight() * zoom) {
                        bounds.resetAndRecycle();
                        return 25;
                    }
                } else {
                    // rect supplies the outer limit of the strip for outer tables. It stays null
                    // for inner tables, whose strip is measured from their offset inside the
                    // parent instead.
                    ae rect = null;
                    if (!view.isInnerTable()) {
                        rect = new ae();
                        // At a shape offset, the strip comes from the nearest ancestor of type 18.
                        // rect takes that ancestor's absolute origin minus its own x and y, and a
                        // width of zero for direction 0 or its insets plus content width
                        // otherwise. The loop requires such an ancestor to exist.
                        if (WpTextUtils.getAreaMask(getCurrentOffset()) == 5764607523034234880L) {
                            LayoutView root = view;

                            do {
                                root = root.getParent();
                            } while (root.getType() != 18);

                            ViewBounds rootBounds = NodeFactory.getInstance();
                            ViewUtil.getAbsoluteBounds(root, rootBounds);
                            rect.a((int) (rootBounds.x - root.getX()), (int) (rootBounds.y - root.getY()),
                                    view.getTableDirection() == 0 ? 0
                                    : (int) (root.getLeftInset() + root.getRightInset() + ((FlowRootView) root).getContentWidth()), 0);
                            rootBounds.resetAndRecycle();
                        } else {
                            // Outside shapes, ViewUtil.getWordRect fills rect for the point at
                            // scale 1.
                            ViewUtil.getWordRect(x, y, rect, word, 1.0F);
                        }
                    }

                    if (view.getTableDirection() == 0) {
                        if (view.isInnerTable()) {
                            // Inner table, direction 0: the strip is the gap between the parent's
                            // edge and the table, from bounds.x - view.getX() up to bounds.x. For
                            // example, with bounds.x = 60 and view x = 8, any x in [52, 60]
                            // returns 25.
                            if (x >= bounds.getX() - view.getX() && x <= bounds.getX()) {
                                bounds.resetAndRecycle();
                                return 25;
                            }
                        } else if (word.getComponentType() == 0) {
                            if (x <= bounds.getX() && x >= rect.a) {
                                bounds.resetAndRecycle();
                                return 25;
                            }
                        } else if (x <= bounds.getX()) {
                            bounds.resetAndRecycle();
                            return 25;
                        }
                    } else if (view.isInnerTable()) {
                        // rightSpace is the parent width left over after the table's width and x
                        // offset. For example, parent width 300, width 250 and x 20 leave a
                        // 30-unit strip past the right edge.
                        float rightSpace = view.getParent().getWidth() - (bounds.getWidth() + view.getX());
                        if (x >= bounds.getX() + bounds.getWidth() && x <= bounds.getX() + bounds.getWidth() + rightSpace) {
                            bounds.resetAndRecycle();
                            return 25;
                        }
                    } else if (x >= bounds.getX() + bounds.getWidth() && x <= rect.a + rect.c) {
                        bounds.resetAndRecycle();
                        return 25;
                    }
                }
            }

            // The pooled bounds are reused to carry the point relative to the view's origin into
            // getHitArea.
            bounds.x = x - bounds.x;
            bounds.y = y - bounds.y;
            int area = getHitArea(view, bounds.x, bounds.y, word.getZoom());
            if (edgesDisabled && (area == 22 || area == 23)) {
                area = -1;
            }

            bounds.resetAndRecycle();
            if (area != -1) {
                return area;
            }
        }
        return -1;
    }

    /**
     * Finds the leaf cell under the view-local point; hitLeafCell rewrites point to be cell-local.
     * The checks then run in this order: the leading edge of a cell with style flag 4, the
     * trailing cell edge (22), the top edge of the first row (24), row bottom or top edges (23),
     * and the leading border (22). The tolerance is 10 screen units divided by zoom, so zoom 2
     * gives 5.
     */
    private static int getHitArea(FTView view, float x, float y, float zoom) {
        int result = -1;
        com.android.a.a.d.n.b point = new com.android.a.a.d.n.b(x, y);
        TableCellView2 cell = hitLeafCell(view, point);
        if (cell != null) {
            // point.a is cell-local here, so this tests closeness to the cell's leading edge, and
            // only in direction 0.
            if ((cell.getStyleFlags() & 4) > 0 && point.a <= 10.0F / zoom && view.getTableDirection() == 0) {
                result = 22;
                return result;
            }

            float remaining = cell.getLayoutSpan((byte) 0) - point.a;
            float tolerance = 10.0F / zoom;
            // remaining is the distance to the cell's trailing edge. For example, span 80 and
            // local x 75 at zoom 1 give 5 ≤ 10, hence 22. In direction 0 only unmerged cells
            // qualify.
            if (remaining <= tolerance && (view.getTableDirection() == 1 || !cell.isMerged())) {
                result = 22;
                return result;
            }

            RowView row = cell.getParentFrag();
            // The parameter y is still relative to the view, while point.b is cell-local. The
            // top-edge test therefore needs the point above -10 in the view and near the cell top,
            // within the cell's width.
            if (!view.isFrag() && row.getPreView() == null) {
                if (y >= -10.0F && point.b <= tolerance && point.a >= 0.0F && point.a <= cell.getWidth()) {
                    result = 24;
                    return result;
                }

                // Last row with no following view or continuation: bottom edge when the row's
                // vertical location plus span is within tolerance of view-local y.
                if (row.getNextView() == null && row.getNextFollow() == null && Math.abs(row.getLayoutLocation((byte) 1) + row.getLayoutSpan((byte) 1) - y) <= tolerance) {
                    result = 23;
                    return result;
                }
            } else if (!cell.isMerged()) {
                if (row.getNextView() == null) {
                    // For a last row that has a preceding row but no preceding continuation, and a
                    // non-empty cell, the top of the row counts as a row edge.
                    if (row.getPreView() != null && row.getPreFollow() == null && !cell.getCellInfo().isEmpty() && y - row.getLayoutLocation((byte) 1) >= 0.0F && y - row.getLayoutLocation((byte) 1) <= tolerance) {
                        result = 23;
                        return result;
                    }

                    if (Math.abs(row.getLayoutLocation((byte) 1) + row.getLayoutSpan((byte) 1) - y) <= tolerance) {
                        result = 23;
                        return result;
                    }
                } else if (row.getPreView() != null && !cell.getCellInfo().isEmpty() && y - row.getLayoutLocation((byte) 1) >= 0.0F && y - row.getLayoutLocation((byte) 1) <= tolerance) { // choice: the same top-border test as the twin branch above (row with a predecessor, cell not continued: getCellInfo().isCovered())
                    result = 23;
                    return result;
                }
            }

            int type1 = cell.getType1();
            // Leading-border hits are excluded for cells whose type1 is 34.
            if (cell.isInLeadingBorder(point.a) && type1 != 34) {
                result = 22;
                return result;
            }
        }

        return result;
    }

    /**
     * Meaningful only after findTableView has run; it returns the offset computed for that call's
     * point.
     */
    public static long getCurrentOffset() {
        return currentOffset;
    }

    /**
     * Scales the point by the current view zoom and maps mode 1 and mode 2 to two fixed flag
     * values; any other mode passes 0. It then asks the word for the model offset, using the
     * shared pointBuffer.
     */
    public static final long viewToModelOffset(STWord word, float x, float y, int mode) {
        float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(word);
        if (pointBuffer == null) {
            pointBuffer = new ac();
        }

        pointBuffer.a(x * zoom, y * zoom);
        long flag = 0L;
        if (mode != 0) {
            if (mode == 1) {
                flag = 1152921504606846976L;
            } else if (mode == 2) {
                flag = 2305843009213693952L;
            }
        }

        return word.viewToModel(flag, pointBuffer.x, pointBuffer.y);
    }

    /**
     * Same as viewToModelOffset but with the flag supplied by the caller. findTableView passes the
     * caret's area mask here.
     */
    public static final long viewToModelOffsetWithFlag(STWord word, float x, float y, long flag) {
        float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(word);
        if (pointBuffer == null) {
            pointBuffer = new ac();
        }

        pointBuffer.a(x * zoom, y * zoom);
        return word.viewToModel(flag, pointBuffer.x, pointBuffer.y);
    }

    /**
     * Writes the smallest rectangle covering both inputs into target and returns it. For example,
     * (0,0,10,10) and (5,5,10,10) give (0,0,15,15).
     */
    private static ViewBounds unionBounds(ViewBounds first, ViewBounds target) {
        float minX = Math.min(first.x, target.x);
        float maxX = Math.max(first.x + first.width, target.x + target.width);
        float minY = Math.min(first.y, target.y);
        float maxY = Math.max(first.y + first.height, target.y + target.height);
        target.setBounds(minX, minY, maxX - minX, maxY - minY);
        return target;
    }

    /**
     * Accumulates the x and y of each ancestor up to the first ancestor of type 8, 16 or 14, which
     * acts as the origin. A node of one of those types gets (0,0). The result is null if no such
     * ancestor exists.
     */
    public static ViewBounds getAbsoluteBounds(LayoutView node) {
        if (node == null) {
            return null;
        } else {
            ViewBounds bounds = node.getViewBounds(new ViewBounds());
            if (node.getType() != 8 && node.getType() != 16 && node.getType() != 14) {
                do {
                    node = node.getParent();
                    if (node == null) {
                        return null;
                    }

                    if (node.getType() == 8 || node.getType() == 16 || node.getType() == 14) {
                        return bounds;
                    }

                    bounds.x += node.getX();
                    bounds.y += node.getY();
                } while (true);
            } else {
                bounds.x = 0.0F;
                bounds.y = 0.0F;
                return bounds;
            }
        }
    }

    /**
     * Looks for an ancestor of type 7. If one exists and has an ancestor of type 8 above it, the
     * node's bounds are translated against that type-8 view. Otherwise they are translated against
     * null, with the inType7 flag passed through.
     */
    public static ViewBounds fillNodeBounds(LayoutView node, ViewBounds bounds) {
        boolean inType7 = false;
        LayoutView ancestor = node;

        for (; ancestor != null; ancestor = ancestor.getParent()) {
            if (ancestor.getType() == 7) {
                inType7 = true;
                break;
            }
        }

        // The second search resumes from the type-7 ancestor itself and moves upward.
        if (inType7 && ancestor != null) {
            for (; ancestor != null; ancestor = ancestor.getParent()) {
                if (ancestor.getType() == 8) {
                    bounds.width = node.getWidth();
                    bounds.height = node.getHeight();
                    return ViewUtil.translateBoundsFromView(node, bounds, inType7, ancestor);
                }
            }
        }

        ancestor = null;
        bounds.width = node.getWidth();
        bounds.height = node.getHeight();
        return ViewUtil.translateBoundsFromView(node, bounds, inType7, ancestor);
    }

    /**
     * Picks the translation by the area type of the node's start offset. Types 1 and 2 translate
     * against the paragraph view found at the point; all others use absolute bounds. When bounds
     * is null, a pooled object is taken, so the caller must recycle the result.
     */
    public static ViewBounds getCellBounds(STWord word, float x, float y, LayoutView node, ViewBounds bounds) {
        int area = ControlUtil.getAreaType(node.getStartOffset(word.getDocument()));
        if (bounds == null) {
            bounds = NodeFactory.getInstance();
        }

        if (area != 1 && area != 2) {
            return ViewUtil.getAbsoluteBounds(node, bounds);
        } else {
            ParagraphView paragraph = ViewUtil.findViewAt(word, x, y);
            bounds.width = node.getWidth();
            bounds.height = node.getHeight();
            return ViewUtil.translateBoundsFromView(node, bounds, true, paragraph);
        }
    }

    /**
     * Unions the bounds of every part of a cell chain. It starts at the previous cell when this
     * cell is a fragment and follows getNextFollow to the end. result is reset first, so the
     * caller's object is overwritten.
     */
    public static ViewBounds getRowBounds(TableCellView2 cell, ViewBounds result) {
        if (result == null) {
            result = new ViewBounds();
        } else {
            result.reset();
        }

        // One pooled buffer serves every part in turn and is recycled once the loop ends.
        ViewBounds partBounds = NodeFactory.getInstance();
        CellView part;
        if (cell.isFrag()) {
            part = cell.getPrevCell();
        } else {
            part = cell;
        }

        while (part != null) {
            fillNodeBounds((LayoutView) part, partBounds);
            result = unionBounds(partBounds, result);
            part = (TableCellView2) part.getNextFollow();
        }

        partBounds.resetAndRecycle();
        return result;
    }

    /**
     * Returns the cell view at offset when the table strategy finds one, or the table view itself
     * when it does not. The result is null if the view at offset is not type 4.
     */
    public static LayoutView getTableCell(STWord word, long offset, boolean isEnd) {
        ParaView paraView = ViewUtil.getViewAt(word, offset, isEnd);
        if (paraView != null && paraView.getType() == 4) {
            FTView view = (FTView) paraView;
            LayoutView cell = view.getStrategy().getCellView(view, offset, isEnd);
            return cell != null ? cell : view;
        } else {
            return null;
        }
    }

    /** The table view (type 4) at the offset, or null when the view there is no table. */
    public static FTView findViewAtOffset(STWord word, long offset, boolean isEnd) {
        ParaView paraView = ViewUtil.getViewAt(word, offset, isEnd);
        return paraView != null && paraView.getType() == 4 ? (FTView) paraView : null;
    }

    /**
     * Like getTableCell, but the paragraph view is found with the point as well as the offset.
     */
    public static LayoutView getTableCellAt(STWord word, long offset, boolean isEnd, com.android.a.a.d.n.b point) {
        ParaView paraView = ViewUtil.findParaView(word, offset, isEnd, point); // choice: first-commit ViewUtil.findParaView(STWord,long,boolean,b) finds the para view at the offset with the point
        if (paraView != null && paraView.getType() == 4) {
            FTView view = (FTView) paraView;
            LayoutView cell = view.getStrategy().getCellView(view, offset, isEnd);
            if (cell != null) {
                return cell;
            }
            return view;
        } else {
            return null;
        }
    }

    /**
     * Resolves the table part view under a screen point, or null. The offset comes from the
     * editor, MV or shape path, depending on component type and whether the mouse is in the
     * editor. The offset is then checked for edit protection. A point just above the table is
     * accepted, and continuation parts are searched forward and then backward. For inner tables, a
     * point on the parent cell's border yields the enclosing table; otherwise pickNeighborView
     * decides.
     */
    public static FTView findTableView(STWord word, float x, float y) {
        ViewBounds bounds = NodeFactory.getInstance();

        try {
            FTView view;
            if (word.getComponentType() == 0) {
                if (((WPShapeMediator) word.getMediator()).isMouseInEditor()) {
                    // This assignment and the ones below set the offset that getCurrentOffset
                    // later reports.
                    currentOffset = getOffsetAtPoint(word, x, y);
                    view = (FTView) TableUtils2.getTablePartView(word, currentOffset);
                    if (view == null) {
                        return null;
                    }
                } else {
                    // getMVOffset also creates pointBuffer if needed, which the shape lookup a few
                    // lines below relies on.
                    currentOffset = getMVOffset(word, x, y);
                    long pointArea = WpTextUtils.getAreaMask(currentOffset);
                    long caretArea = WpTextUtils.getAreaMask(word.getCaret().getOffset());
                    // an offset inside a shape is replaced by the shape's own offset
                    if (pointArea == 5764607523034234880L) {
                        pointBuffer.a(word.getZoom() * x, word.getZoom() * y);
                        EditableObject object = WPShapeUtil.getSolidObjectByPoint(word, pointBuffer); // choice: the shape at the point, as ControlUtil.getSolidObjectOffset finds it
                        if (object == null) {
                            return null;
                        }

                        pointArea = WpTextUtils.getAreaMask(WPShapeUtil.getShapeOffset(word.getDocument(), object));
                    }

                    if (caretArea == 5764607523034234880L) {
                        if (word.getTextObject() == null) {
                            return null;
                        }

                        caretArea = WpTextUtils.getAreaMask(WPShapeUtil.getShapeOffset(word.getDocument(), word.getTextObject().getSolidObject()));
                    }

                    // When exactly one of the caret and the point is in one of the two flagged
                    // areas, the offset is recomputed with the caret's area as the flag, so the
                    // hit resolves in the caret's area. Wrapped tables touching those areas are
                    // rejected.
                    if (isBoundaryChange(caretArea, pointArea)) {
                        currentOffset = viewToModelOffsetWithFlag(word, x, y, caretArea);
                        view = (FTView) TableUtils2.getTablePartView(word, currentOffset);
                        if (view == null) {
                            return null;
                        }

                        if (view.isWrap()) {
                            long offsetArea = WpTextUtils.getAreaMask(currentOffset);
                            if (offsetArea == 1152921504606846976L || offsetArea == 2305843009213693952L || caretArea == 1152921504606846976L || caretArea == 2305843009213693952L) {
                                return null;
                            }
                        }
                    } else {
                        view = (FTView) TableUtils2.getTablePartView(word, currentOffset);
                        if (view == null) {
                            return null;
                        }
                    }
                }
            } else {
                currentOffset = getOffsetAtPoint(word, x, y);
                view = (FTView) TableUtils2.getTablePartView(word, currentOffset);
                if (view == null) {
                    return null;
                }
            }

            // Offsets where the word cannot be edited never yield a table view.
            if (!ProtectionUtil.canEditAt(word, currentOffset)) {
                return null;
            }
            bounds = getCellBounds(word, x, y, view, bounds);
            if (bounds == null) {
                return null;
            }
            // A point up to 10 units above the table's top still selects this view. For example,
            // bounds.y = 200 and y = 195 pass, since 195 < 200 and 205 > 200.
            if (y < bounds.y && 10.0F + y > bounds.y) {
                return view;
            }

            FTView part;
            ViewBounds partBounds;
            if (view.getNextFollow() != null) {
                part = view;

                // The point is converted into the view's coordinates as view.getX() + x -
                // bounds.x. Each later part's bounds replace bounds, so the test uses that part's
                // own screen origin. If no part contains the point, view stays the first one.
                while (!part.contains(view.getX() + x - bounds.x, view.getY() + y - bounds.y)) {
                    part = (FTView) part.getNextFollow();
                    if (part == null) {
                        break;
                    }

                    partBounds = getCellBounds(word, x, y, part, NodeFactory.getInstance());
                    if (partBounds == null) {
                        return null;
                    }

                    bounds.setBounds(partBounds.x, partBounds.y, partBounds.width, partBounds.height);
                    if (part.contains(view.getX() + x - bounds.x, view.getY() + y - bounds.y)) {
                        partBounds.resetAndRecycle();
                        view = part;
                        break;
                    }

                    partBounds.resetAndRecycle();
                }
            }

            // The backward search starts from whatever view the forward search kept. If that part
            // already contains the point, the loop does not run.
            if (view.getPreFollow() != null) {
                part = view;

                while (!part.contains(view.getX() + x - bounds.x, view.getY() + y - bounds.y)) {
                    part = (FTView) part.getPreFollow();
                    if (part == null) {
                        break;
                    }

                    partBounds = getCellBounds(word, x, y, part, NodeFactory.getInstance());
                    if (partBounds == null) {
                        return null;
                    }

                    bounds.setBounds(partBounds.x, partBounds.y, partBounds.width, partBounds.height);
                    if (part.contains(view.getX() + x - bounds.x, view.getY() + y - bounds.y)) {
                        partBounds.resetAndRecycle();
                        view = part;
                        break;
                    }

                    partBounds.resetAndRecycle();
                }
            }

            // Outer tables are returned as found; the checks below only separate an inner table
            // from its parent cell.
            if (!view.isInnerTable()) {
                return view;
            }
            partBounds = getCellBounds(word, x, y, view, NodeFactory.getInstance());
            if (partBounds == null) {
                return null;
            }
            bounds.setBounds(partBounds.x, partBounds.y, partBounds.width, partBounds.height);
            partBounds.resetAndRecycle();
            if (bounds.contains(x, y)) {
                return view;
            }
            // The bounds are widened by 12 units on the right. If they then enclose the parent
            // cell's bounds, a point within 1 unit of the parent cell's trailing edge (direction
            // 0) or leading edge (direction 1) selects the table view that holds the parent cell.
            bounds.setBounds(bounds.x, bounds.y, bounds.width + 12.0F, bounds.height);
            ViewBounds parentBounds = getCellBounds(word, x, y, view.getParent(), NodeFactory.getInstance());
            if (bounds.containsRect((BoundsProvider) parentBounds)) {
                if (view.getTableDirection() == 0) {
                    if (x >= parentBounds.x + parentBounds.width - 1.0F && x <= parentBounds.x + parentBounds.width + 1.0F) {
                        parentBounds.resetAndRecycle();
                        return ((TableCellView2) view.getParent()).getParentView();
                    }
                } else if (x >= parentBounds.x - 1.0F && x <= parentBounds.x + 1.0F) {
                    parentBounds.resetAndRecycle();
                    return ((TableCellView2) view.getParent()).getParentView();
                }
            }

            if (bounds.contains(x, y)) {
                return view;
            }
            parentBounds.resetAndRecycle();
            // Otherwise the choice between this inner view and the view its strategy reports as
            // parent is made by x.
            return pickNeighborView((FTView) view.getStrategy().findParentView(view), view, x, y);
        } finally {
            // bounds may have been reassigned by getCellBounds, so this recycles whichever pooled
            // object it last refers to.
            if (bounds != null) {
                bounds.resetAndRecycle();
            }

        }
    }

    /**
     * If view contains the point, a point within 1 unit of view's left edge keeps view. Otherwise
     * other wins only when its left edge lies right of x. If view does not contain the point, the
     * search recurses to view's parent as long as its strategy reports an adjacent table.
     */
    public static FTView pickNeighborView(FTView view, FTView other, float x, float y) {
        ViewBounds viewBounds = ViewUtil.getAbsoluteBounds(view, NodeFactory.getInstance());
        if (viewBounds.contains(x, y)) {
            if (viewBounds.x + 1.0F >= x) {
                return view;
            }
            ViewBounds otherBounds = ViewUtil.getAbsoluteBounds(other, NodeFactory.getInstance());
            float otherX = otherBounds.x;
            otherBounds.resetAndRecycle();
            viewBounds.resetAndRecycle();
            if (otherX > x) {
                return other;
            }
            return view;
        }
        viewBounds.resetAndRecycle();
        return view.getStrategy().getAdjacentTable() != null ? pickNeighborView((FTView) view.getStrategy().findParentView(view), view, x, y) : view;
    }

    /**
     * Makes the point relative to the table view, then descends to the leaf cell there.
     */
    public static TableCellView2 getCellAtPoint(STWord word, FTView view, float x, float y) {
        ViewBounds bounds = getCellBounds(word, x, y, view, NodeFactory.getInstance());
        bounds.x = x - bounds.x;
        bounds.y = y - bounds.y;
        TableCellView2 cell = hitLeafBounds(view, bounds);
        bounds.resetAndRecycle();
        return cell;
    }

    /**
     * Depth-first descent using view-relative coordinates. Each matching child's x and y are
     * subtracted before its children are searched, and the first type-29 child found is the
     * result. For type1 32, 33 or 34 that cell's previous cell is returned instead.
     */
    public static TableCellView2 findLeafAt(FTView view, float x, float y) {
        LayoutView child = view.getChildView();

        while (child != null) {
            if (child.contains(x, y)) {
                if (child.getType() == 29) {
                    TableCellView2 cell = (TableCellView2) child;
                    int type1 = cell.getType1();
                    return (TableCellView2) (type1 == 33 || type1 == 34 || type1 == 32 ? cell.getPrevCell() : child);
                }

                x -= child.getX();
                y -= child.getY();
                child = child.getChildView();
                continue;
            }
            child = child.getNextView();
        }

        return null;
    }

    /**
     * Same descent as findLeafAt but with layout locations, and the cell-local coordinates are
     * written back into point. When the view's vertical location is 0, a non-wrapped table clamps
     * a negative y to 0, so points just above the first row still hit it. point.b keeps that clamp
     * even when no cell is found.
     */
    private static TableCellView2 hitLeafCell(FTView view, com.android.a.a.d.n.b point) {
        float x = point.a;
        float y = point.b;
        if (view.getLayoutLocation((byte) 1) == 0.0F && y < view.getLayoutLocation((byte) 1) && !view.isWrap()) {
            point.b = view.getLayoutLocation((byte) 1);
            y = point.b;
        }

        LayoutView child = view.getChildView();

        while (child != null) {
            if (child.contains(x, y)) {
                if (child.getType() == 29) {
                    point.a = x - child.getLayoutLocation((byte) 0);
                    point.b = y - child.getLayoutLocation((byte) 1);
                    return (TableCellView2) child;
                }

                x -= child.getLayoutLocation((byte) 0);
                y -= child.getLayoutLocation((byte) 1);
                child = child.getChildView();
                continue;
            }
            child = child.getNextView();
        }

        return null;
    }

    /**
     * Takes the view-local point from bounds and returns the cell-local point in bounds. x and y
     * are zeroed first, so on a miss they read 0.
     */
    private static TableCellView2 hitLeafBounds(FTView view, ViewBounds bounds) {
        float x = bounds.x;
        float y = bounds.y;
        bounds.x = 0.0F;
        bounds.y = 0.0F;
        LayoutView child = view.getChildView();

        while (child != null) {
            if (child.contains(x, y)) {
                if (child.getType() == 29) {
                    bounds.x = x - child.getLayoutLocation((byte) 0);
                    bounds.y = y - child.getLayoutLocation((byte) 1);
                    return (TableCellView2) child;
                }

                x -= child.getLayoutLocation((byte) 0);
                y -= child.getLayoutLocation((byte) 1);
                child = child.getChildView();
                continue;
            }
            child = child.getNextView();
        }

        return null;
    }

    /**
     * Delegates to FTControlUtil.convertPoint with the same arguments.
     */
    public static final void convertPoint(float x, float y, com.android.a.a.d.n.b point, float zoom) {
        FTControlUtil.convertPoint(x, y, point, zoom);
    }

    // true when exactly one of the two offset areas is 1152921504606846976L or 2305843009213693952L
    private static boolean isBoundaryChange(long first, long second) {
        if (first == 1152921504606846976L || first == 2305843009213693952L) {
            if (second == 1152921504606846976L || second == 2305843009213693952L) {
                return false;
            }

            return true;
        } else if (second == 1152921504606846976L || second == 2305843009213693952L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Content heights of rows firstRow through lastRow inclusive, or null when that range is
     * empty. Hidden rows, and rows the view cannot supply, read 0. With uniform borders, a row of
     * height 30, bottom 2, span 1 and border width 1 that has both borders 1 and 2 gives 30 - 4 -
     * 0.5 - 0.5 = 25. Otherwise getRowHeight is subtracted, plus getRowTop when border 2 is
     * present.
     */
    public static float[] getRowHeights(FTView view, int firstRow, int lastRow) {
        float[] heights;
        int count = lastRow - firstRow + 1;
        float borderWidth = view.getStrategy().getBorderWidth();
        boolean uniformBorder = view.getStrategy().isUniformBorder();
        if (count > 0) {
            heights = new float[count];
            if (view == null) {
                return heights;
            }

            // firstRow doubles as the loop counter while index tracks the output slot, so index
            // advances even for missing rows.
            for (int index = 0; firstRow <= lastRow; ++firstRow) {
                TableRowView row = view.getRowView(firstRow);
                if (row != null) {
                    if (row.isHidden()) {
                        heights[index] = 0.0F;
                    } else {
                        float height = row.getHeight();
                        float contentHeight;
                        if (uniformBorder) {
                            contentHeight = height - (row.getRowBottom() + row.getRowSpan() + borderWidth);
                            if (row.hasBorder((byte) 1)) {
                                contentHeight -= borderWidth / 2.0F;
                            }

                            if (row.hasBorder((byte) 2)) {
                                contentHeight -= borderWidth / 2.0F;
                            }
                        } else {
                            contentHeight = height - row.getRowHeight();
                            if (row.hasBorder((byte) 2)) {
                                contentHeight -= row.getRowTop();
                            }
                        }

                        heights[index] = contentHeight;
                    }
                }

                ++index;
            }

            return heights;
        } else {
            heights = null;
            return heights;
        }
    }

    /**
     * Takes the non-vertical cell at offset and finds its leading position in its row. For each
     * row of the view, it then collects the element start of the cell at that position. A hidden
     * row reuses the last visible row's cell at this cell's start column, and only if that cell
     * starts exactly at the column. The array is empty when no cell or parent row exists.
     */
    public static long[] getElementStarts(FTView view, long offset, boolean isEnd) {
        CellView found = TableUtils2.findCell(view, offset, isEnd);
        if (found != null && !found.isVertical()) {
            TableCellView2 cell = (TableCellView2) found;
            // The cell is fetched again from the row view by its cell index, so the position is
            // taken from the row view's own cell.
            TableRowView row = view.getRowView(found.getRow().getRowElement().getIndex()); // choice: the row view interface holds its model row; RowView.getRowIndex reads the same rowModel.getIndex()
            if (row != null) {
                cell = (TableCellView2) row.getCell(found.getCellInfo().getIndex());
            }

            if (cell != null) {
                RowView parentRow = cell.getParentFrag();
                if (parentRow != null) {
                    float position = cell.getEdgeOffset(cell.getParentFrag(), parentRow.getHalfLeftBorder(), parentRow.getDirection()); // twin: TableCellView2.findGapBetween/getChildIndexAt take a cell's leading x in its row as getEdgeOffset(row, offset, row direction)
                    int childCount = view.getChildCount();
                    long[] starts = new long[childCount];
                    RowView lastVisibleRow = null;
                    int count = 0;

                    for (int i = 0; i < childCount; ++i) {
                        RowView current = (RowView) view.getRowView(i);
                        if (current != null) {
                            if (current.isHidden()) {
                                if (lastVisibleRow != null) {
                                    TableCellView2 columnCell = lastVisibleRow.getCellAtColumn(cell.getStartColumn6());
                                    if (columnCell != null && columnCell.getStartColumn6() == cell.getStartColumn6()) {
                                        starts[count++] = columnCell.getElemStart(null);
                                    }
                                }
                            } else {
                                TableCellView2 positionCell = current.getCellAtPosition(position);
                                if (positionCell != null) {
                                    starts[count++] = positionCell.getElemStart(null);
                                }

                                lastVisibleRow = current;
                            }
                        }
                    }

                    // starts was sized to the child count; only the filled prefix is copied out.
                    long[] result = new long[count];
                    if (count != 0) {
                        System.arraycopy(starts, 0, result, 0, count);
                    }

                    return result;
                }
            }
            return new long[0];
        } else {
            return new long[0];
        }
    }

    /**
     * Scales the point by the current view zoom into pointBuffer and hit-tests it through the view
     * state's MV info, passing false.
     */
    public static final long getMVOffset(STWord word, float x, float y) {
        float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(word);
        if (pointBuffer == null) {
            pointBuffer = new ac();
        }

        pointBuffer.a(x * zoom, y * zoom);
        return word.getViewState().getMVInfo().hitTestOffset(pointBuffer, false);
    }

    /**
     * Returns the child of the table cell at offset whose position range holds offset. The result
     * is null when there is no table cell, no leaf cell, or no such child.
     */
    public static LayoutView getChildCellAt(STWord word, long offset, boolean isEnd) {
        LayoutView node = getTableCell(word, offset, isEnd);
        if (node != null) {
            LayoutView cell = TableUtils2.findCell(node, offset, isEnd);
            if (cell == null) {
                return cell;
            }

            for (node = cell.getChildView(); node != null; node = node.getNextView()) {
                if (node.containPosition(offset, isEnd)) {
                    return node;
                }
            }
        }

        return node;
    }

    /**
     * Returns a row only when the point lies within 10/zoom of a row edge. Near the top it returns
     * the preceding row if there is one, else this row; near the bottom it returns this row.
     * Anywhere else it returns null.
     */
    public static RowView getRowAtPoint(STWord word, com.android.a.a.d.n.b point) {
        FTView view = findTableView(word, point.a, point.b);
        if (view != null && view.getType() == 4) {
            ViewBounds pooled = NodeFactory.getInstance();
            ViewBounds bounds = getCellBounds(word, point.a, point.b, view, pooled);
            bounds.x = point.a - bounds.x;
            bounds.y = point.b - bounds.y;
            RowView row = hitRow(view, bounds);
            float localY = bounds.y;
            bounds.resetAndRecycle();
            if (row != null) {
                float tolerance = 10.0F / word.getZoom();
                if (localY <= tolerance) {
                    return row.getPreView() != null ? (RowView) row.getPreView() : row;
                }

                if (row.getLayoutSpan((byte) 1) - localY <= tolerance) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Same descent as hitLeafBounds but stops at type-28 children and uses getX and getY instead
     * of layout locations.
     */
    private static RowView hitRow(FTView view, ViewBounds bounds) {
        float x = bounds.x;
        float y = bounds.y;
        bounds.x = 0.0F;
        bounds.y = 0.0F;
        LayoutView child = view.getChildView();

        while (child != null) {
            if (child.contains(x, y)) {
                if (child.getType() == 28) {
                    bounds.x = x - child.getX();
                    bounds.y = y - child.getY();
                    return (RowView) child;
                }

                x -= child.getX();
                y -= child.getY();
                child = child.getChildView();
                continue;
            }
            child = child.getNextView();
        }

        return null;
    }

    /**
     * Start offsets of the children of the cell at offset, or of the view itself when that view is
     * not type 4. The result is null for a null word or no view.
     */
    public static Vector<Long> getChildStartOffsets(STWord word, long offset) {
        if (word == null) {
            return null;
        } else {
            Document2 document = word.getDocument();
            Vector<Long> offsets = new Vector<>();
            LayoutView node = ViewUtil.getViewAt(word, offset, false);
            if (node != null && node.getType() == 4) {
                node = TableUtils2.findCellInView((FTView) node, offset, false);
            }

            if (node != null) {
                for (LayoutView child = node.getChildView(); child != null; child = child.getNextView()) {
                    offsets.add(Long.valueOf(child.getStartOffset(document)));
                }

                return offsets;
            } else {
                return null;
            }
        }
    }

    /**
     * Looks up a solid object at the unscaled point, truncated to ints, while the model lookups
     * use zoomed coordinates. A negative container offset falls back to plain viewToModel;
     * otherwise the offset is resolved inside that container with hitFlags.
     */
    public static final long getOffsetAtPoint(STWord word, float x, float y) {
        float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(word);
        boolean[] flags = hitFlags;
        flags[0] = true;
        long containerOffset = ControlUtil.getSolidObjectOffset(word, new ac((int) x, (int) y)); // choice: twin MVInfo.hitTestOffset (solid object offset, < 0 falls back to viewToModel)
        if (containerOffset < 0L) {
            return word.viewToModel(x * zoom, y * zoom);
        }
        return word.getUI().viewToModelAt(containerOffset, x * zoom, y * zoom, flags, false);
    }

    /**
     * Finds the cell whose leading edge is near the point. An inner table the point lies outside
     * of is first replaced via pickNeighborView against the adjacent table. In direction 0, a
     * point near the cell's left edge returns the cell and a point near its right edge moves to
     * the next cell. Other points return null. In direction 1 the hit cell is returned as is.
     */
    public static TableCellView2 getNearestCell(STWord word, com.android.a.a.d.n.b point) {
        FTView view = findTableView(word, point.a, point.b);
        if (view == null) {
            return null;
        } else {
            if (view.isInnerTable()) {
                ViewBounds pooled = NodeFactory.getInstance();
                ViewBounds bounds = getCellBounds(word, point.a, point.b, view, pooled);
                if (!bounds.contains(point.a, point.b)) {
                    view = pickNeighborView((FTView) view.getStrategy().getAdjacentTable(), view, point.a, point.b);
                }

                bounds.resetAndRecycle();
            }

            if (view != null) {
                ViewBounds pooled = NodeFactory.getInstance();
                ViewBounds bounds = getCellBounds(word, point.a, point.b, view, pooled);
                bounds.x = point.a - bounds.x;
                bounds.y = point.b - bounds.y;
                TableCellView2 cell = hitLeafBounds(view, bounds);
                float localX = bounds.x;
                bounds.resetAndRecycle();
                if (cell != null) {
                    float zoom = word.getZoom();
                    if (view.getTableDirection() == 0) {
                        float tolerance = 10.0F / zoom;
                        if (localX <= tolerance) {
                            return cell;
                        }

                        if (!(cell.getLayoutSpan((byte) 0) - localX <= tolerance)) {
                            return null;
                        }

                        // For a last cell that is a fragment, the chain is walked back through
                        // getPreFollow until a selected part is reached, and the next-cell step
                        // then starts from there.
                        if (cell.getNextView() == null && cell.isFrag()) {
                            do {
                                cell = (TableCellView2) cell.getPreFollow();
                            } while (!cell.isSelected());
                        }

                        if (cell.getNextView() != null) {
                            cell = (TableCellView2) cell.getNextView();
                        }
                    }

                    return cell;
                }
            }

            return null;
        }
    }

    /**
     * Absolute bounds of each child of the cell at offset, or of the view itself when it is not
     * type 4. Each child is sized to its own width and height. The vector is empty when no view is
     * found and null only for a null word.
     */
    public static Vector<ViewBounds> getChildBounds(STWord word, long offset) {
        if (word == null) {
            return null;
        } else {
            Vector<ViewBounds> boundsList = new Vector<>();
            LayoutView node = ViewUtil.getViewAt(word, offset, false);
            if (node != null) {
                for (LayoutView child = (node.getType() == 4 ? TableUtils2.findCellInView((FTView) node, offset, false) : node)
                        .getChildView(); child != null; child = child.getNextView()) {
                    ViewBounds childBounds = TableUtils2.getAbsoluteLocation(child, new ViewBounds());
                    childBounds.setBounds(childBounds.getX(), childBounds.getY(), child.getWidth(), child.getHeight());
                    boundsList.add(childBounds);
                }
            }

            return boundsList;
        }
    }

}
