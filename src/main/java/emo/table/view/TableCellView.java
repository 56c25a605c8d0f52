/*
 * Lays out and paints a table cell crossed by diagonal border lines, so that each of the first few
 * paragraphs flows inside its own polygon between those lines. When no paragraph has special type
 * 0, 1 or -48, createChildren or layoutAll builds TextWrapView children for the leading paragraphs
 * and sets cell type 37. Otherwise they build plain paragraph nodes, set type 35, and every
 * layout, paint and hit-test override hands off to TableCellView2. In the wrap case, layoutChain
 * rewinds layoutTable, lets layoutBorderShapesDir give each wrap view a polygon, rewinds again and
 * lays the views out, and paint then draws the matching lines through drawBorderLines.
 * useSpecialLayout and layoutTable's row cursor are the state these steps share.
 */
package emo.table.view;

import android.graphics.Canvas;

import com.android.a.a.af;

import app.table.model.ElementContainer;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.simpletext.layout.BaseView;
import app.table.view.node.CellView;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.font.FontGraphics;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.TextRangeElement;
import emo.wp.layout.NodeFactory;
import emo.wp.model.AttributeStyleManager;

import java.util.ArrayList;
import java.util.Vector;
import emo.table.view.FlowTableStrategy;

/**
 * Overrides the child building, layout, painting and position mapping of TableCellView2, and adds
 * the diagonal-region logic on top of it.
 */
public class TableCellView extends TableCellView2 {

    /**
     * Switch between the wrap-region layout and the inherited one. It starts true. createChildren
     * and layoutAll clear it when they meet a paragraph of special type 0, 1 or -48, and only
     * layoutAll sets it back to true. layoutChain, both modelToView overloads, viewToModel and
     * paint branch on it.
     */
    private boolean useSpecialLayout = true;

    /**
     * All setup happens in TableCellView2. Children are built later by createChildren or
     * layoutAll, and the wrap regions are assigned only during layoutChain.
     */
    public TableCellView(ElementContainer elem, int width, FlowTableStrategy viewModel) {
        super(elem, width, viewModel);
    }

    /**
     * 按斜线类型为前几个段落设置文字环绕区域。
     * @return 已设置的段落数。
     */
    private synchronized int layoutBorderShapes(int borderType, ArrayList<Paragraph> paras) {
        // Each layoutTable.nextRow() call below moves the row cursor one step, so region n goes to
        // the view of paragraph n, and the caller must have set the cursor to 0. The return value
        // is the number of wrap views layoutChain will lay out. It is at most 2 for types 1 and 2,
        // 3 for types 3 to 6 and 4 for type 7, and it is never more than count.
        int count = paras.size();
        // The rect is computed at origin (0,0) with scale 1. Hit points take its edges, startX to
        // clientX2 and startY to clientY2, while points take the raw box from 0 to width and 0 to
        // height. It is released with recycle() after the switch.
        ViewBounds clientRect = computeBorderRect(0f, 0f, this.width, this.height, 1f);
        float rectW = clientRect.getWidth();
        float rectH = clientRect.getHeight();
        float startX = clientRect.getX();
        float startY = clientRect.getY();
        int r;
        switch (borderType) {
            // Type 1 has one line from top-left to bottom-right, which gives two triangles. The
            // first paragraph gets the upper-right triangle and the second gets the lower-left
            // one.
            case 1: {
                // 左上角斜线
                if (count <= 0) {
                    r = 0;
                    break;
                }
                // clientX2 and clientY2 are the far edges of the border rect. If the rect were at
                // x 1, y 1 with width 98 and height 48, they would be 99 and 49, while cellW and
                // cellH would still be the cell's own size, for example 100 and 50.
                float clientX2 = rectW + startX;
                float clientY2 = rectH + startY;
                float cellW = this.width;
                float cellH = this.height;
                // The first nextRow() returns the first paragraph's row. A row that is not a
                // TextWrapView gets no shape, but the cursor has still advanced past it.
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    // Only the type 1 and type 2 regions, in both this method and the mirrored
                    // one, call setClosed(false). Every other region leaves the view's closed flag
                    // as it was.
                    wrap.setClosed(false);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, startX, startY);
                    wrap.setHitPoint(2, clientX2, clientY2);
                    // The points repeat the hit-point triangle in cell coordinates, with corners
                    // at 0 and width or height, ignoring any offset of the border rect.
                    wrap.setPoint(0, cellW, 0f);
                    wrap.setPoint(1, 0f, 0f);
                    wrap.setPoint(2, cellW, cellH);
                }
                // With a single paragraph, no second row is requested and 1 is returned.
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setClosed(false);
                    wrap.setHitPoint(0, startX, clientY2);
                    wrap.setHitPoint(1, startX, startY);
                    wrap.setHitPoint(2, clientX2, clientY2);
                    wrap.setPoint(0, 0f, this.height);
                    wrap.setPoint(1, 0f, 0f);
                    wrap.setPoint(2, cellW, cellH);
                    r = 2;
                    break;
                }
                // Reached only when the second row is not a TextWrapView, so just the first region
                // is counted.
                r = 1;
                break;
            }
            // Type 2 has one line from top-right to bottom-left. The first paragraph gets the
            // upper-left triangle and the second gets the lower-right one, which is the mirror
            // image of type 1.
            case 2: {
                // 右上角斜线
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                float clientX2 = rectW + startX;
                float clientY2 = rectH + startY;
                float cellW = this.width;
                float cellH = this.height;
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setClosed(false);
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, clientX2, startY);
                    wrap.setHitPoint(2, startX, clientY2);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, cellW, 0f);
                    wrap.setPoint(2, 0f, cellH);
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setClosed(false);
                    wrap.setHitPoint(0, clientX2, clientY2);
                    wrap.setHitPoint(1, clientX2, startY);
                    wrap.setHitPoint(2, startX, clientY2);
                    wrap.setPoint(0, this.width, this.height);
                    wrap.setPoint(1, cellW, 0f);
                    wrap.setPoint(2, 0f, cellH);
                    r = 2;
                    break;
                }
                r = 1;
                break;
            }
            // Type 3 has two lines that meet at the bottom-right corner, one from the top midpoint
            // and one from the left midpoint. The regions are the upper-right triangle, then the
            // middle four-sided wedge, then the lower-left triangle.
            case 3: {
                float clientX2 = rectW + startX;
                float clientY2 = rectH + startY;
                // halfX is clientX2 / 2, measured from 0 rather than from startX. With startX 2
                // and clientX2 102 it is 51, and halfW is half the cell width, for example 50 for
                // a width of 100.
                float halfX = clientX2 / 2.0F;
                float cellW = this.width;
                float cellH = this.height;
                float halfW = this.width / 2.0F;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    // Both branches list the same triangle, and the test only decides which vertex
                    // comes first. It compares the top edge's run, clientX2 - halfX, with the
                    // right edge's height. For a rect at (0,0) sized 100 by 40, halfX is 50, and
                    // since 50 > 40 the else branch runs and the list starts at (50,0).
                    if (Math.abs(clientX2 - halfX) <= Math.abs(clientY2 - startY)) {
                        wrap.setHitPoint(0, clientX2, clientY2);
                        wrap.setHitPoint(1, clientX2, startY);
                        wrap.setHitPoint(2, halfX, startY);
                    } else {
                        wrap.setHitPoint(0, halfX, startY);
                        wrap.setHitPoint(1, clientX2, clientY2);
                        wrap.setHitPoint(2, clientX2, startY);
                    }
                    // Same ordering test in cell coordinates: the run from halfW to cellW against
                    // cellH. For a 100 by 40 cell that is 50 against 40, so the list starts at
                    // (halfW, 0).
                    if (Math.abs(cellW - halfW) <= Math.abs(cellH - 0.0F)) {
                        wrap.setPoint(0, cellW, cellH);
                        wrap.setPoint(1, cellW, 0f);
                        wrap.setPoint(2, halfW, 0f);
                    } else {
                        wrap.setPoint(0, halfW, 0f);
                        wrap.setPoint(1, cellW, cellH);
                        wrap.setPoint(2, cellW, 0f);
                    }
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                // halfY and halfH are needed only from the second region onwards, so they are
                // computed after the single-paragraph exit.
                float halfY = clientY2 / 2.0F;
                float halfH = this.height / 2.0F;
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    // The middle wedge needs four vertices: the bottom-right corner, the top
                    // midpoint, the top-left corner and the left midpoint. Both point counts are
                    // therefore raised to 4 for this row.
                    wrap.setHitPointCount(4);
                    wrap.setPointCount(4);
                    wrap.setHitPoint(0, clientX2, clientY2);
                    wrap.setHitPoint(1, halfX, startY);
                    wrap.setHitPoint(2, startX, startY);
                    wrap.setHitPoint(3, startX, halfY);
                    wrap.setPoint(0, cellW, cellH);
                    wrap.setPoint(1, halfW, 0f);
                    wrap.setPoint(2, 0f, 0f);
                    wrap.setPoint(3, 0f, halfH);
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    float bottomH = this.height;
                    // Lower-left triangle: the left edge's lower half, clientY2 - halfY, is
                    // compared with the full width to choose the starting vertex. For a 100 by 40
                    // rect at (0,0), 20 <= 100, so the list starts at the bottom-right corner.
                    if (Math.abs(clientY2 - halfY) <= Math.abs(clientX2 - startX)) {
                        wrap.setHitPoint(0, clientX2, clientY2);
                        wrap.setHitPoint(1, startX, clientY2);
                        wrap.setHitPoint(2, startX, halfY);
                    } else {
                        wrap.setHitPoint(0, startX, halfY);
                        wrap.setHitPoint(1, clientX2, clientY2);
                        wrap.setHitPoint(2, startX, clientY2);
                    }
                    // Both branches end with r = 3; they differ only in vertex order. For a 100 by
                    // 50 cell the test is 25 <= 100, so the list starts at (cellW, cellH).
                    if (Math.abs(bottomH - halfH) <= Math.abs(cellW - 0.0F)) {
                        wrap.setPoint(0, cellW, cellH);
                        wrap.setPoint(1, 0f, bottomH);
                        wrap.setPoint(2, 0f, halfH);
                        r = 3;
                        break;
                    }
                    wrap.setPoint(0, 0f, halfH);
                    wrap.setPoint(1, cellW, cellH);
                    wrap.setPoint(2, 0f, bottomH);
                    r = 3;
                    break;
                }
                // The third row is not a TextWrapView, so two regions are reported.
                r = 2;
                break;
            }
            // Type 4 has two lines from the top-left corner, one to the bottom midpoint and one to
            // the right midpoint. The regions are the upper-right triangle, the middle four-sided
            // wedge and the lower-left triangle.
            case 4: {
                float right = rectW + startX;
                float clientY2 = rectH + startY;
                float halfY = clientY2 / 2.0F;
                float cellW = this.width;
                float halfH = this.height / 2.0F;
                float localRight = this.width;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    // Upper-right triangle: the top edge's width is compared with the upper half
                    // of the right edge, and the larger top edge puts the top-left corner first.
                    // For a 100 by 40 rect at (0,0), 100 >= 20 takes the first branch.
                    if (Math.abs(startX - right) >= Math.abs(halfY - startY)) {
                        wrap.setHitPoint(0, startX, startY);
                        wrap.setHitPoint(1, right, halfY);
                        wrap.setHitPoint(2, right, startY);
                    } else {
                        wrap.setHitPoint(0, right, halfY);
                        wrap.setHitPoint(1, right, startY);
                        wrap.setHitPoint(2, startX, startY);
                    }
                    if (Math.abs(0.0F - localRight) >= Math.abs(halfH - 0.0F)) {
                        wrap.setPoint(0, 0f, 0f);
                        wrap.setPoint(1, cellW, halfH);
                        wrap.setPoint(2, localRight, 0f);
                    } else {
                        wrap.setPoint(0, cellW, halfH);
                        wrap.setPoint(1, localRight, 0f);
                        wrap.setPoint(2, 0f, 0f);
                    }
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                // When the second row is a TextWrapView, right and localRight are narrowed to half
                // the width and edgeY and localEdgeY move to the bottom. The third triangle's last
                // vertex is then the bottom midpoint shared with the wedge, for example (50,50) in
                // a 100 by 50 cell. If the second row is not a wrap view, that vertex stays at the
                // top-right corner, (100,0).
                child = layoutTable.nextRow();
                float localEdgeY;
                float edgeY;
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(4);
                    wrap.setPointCount(4);
                    float halfX = right / 2.0F;
                    localRight = this.width / 2.0F;
                    localEdgeY = this.height;
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, right, halfY);
                    wrap.setHitPoint(2, right, clientY2);
                    wrap.setHitPoint(3, halfX, clientY2);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, cellW, halfH);
                    wrap.setPoint(2, this.width, this.height);
                    wrap.setPoint(3, localRight, localEdgeY);
                    edgeY = clientY2;
                    right = halfX;
                } else {
                    edgeY = startY;
                    localEdgeY = 0.0F;
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    float bottomH = this.height;
                    // The ordering test compares the left edge's height with the distance from
                    // startX to right, which by now may already be the halved value.
                    if (Math.abs(startY - clientY2) >= Math.abs(startX - right)) {
                        wrap.setHitPoint(0, startX, startY);
                        wrap.setHitPoint(1, startX, clientY2);
                        wrap.setHitPoint(2, right, edgeY);
                    } else {
                        wrap.setHitPoint(0, right, edgeY);
                        wrap.setHitPoint(1, startX, startY);
                        wrap.setHitPoint(2, startX, clientY2);
                    }
                    if (Math.abs(0.0F - bottomH) >= Math.abs(0.0F - localRight)) {
                        wrap.setPoint(0, 0f, 0f);
                        wrap.setPoint(1, 0f, bottomH);
                        wrap.setPoint(2, localRight, localEdgeY);
                    } else {
                        wrap.setPoint(0, localRight, localEdgeY);
                        wrap.setPoint(1, 0f, 0f);
                        wrap.setPoint(2, 0f, bottomH);
                    }
                }
                // r is 3 whether or not the third row is a TextWrapView; only types 1 to 3 and 7
                // drop the count when their last row is not one.
                r = 3;
                break;
            }
            // Type 5 has a full diagonal and a line to the right midpoint, both from the top-left
            // corner. The regions are the upper-right triangle, the thin wedge between the two
            // lines, and the lower-left triangle.
            case 5: {
                float clientX2 = rectW + startX;
                float clientY2 = rectH + startY;
                float halfY = clientY2 / 2.0F;
                float cellW = this.width;
                float halfH = this.height / 2.0F;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, clientX2, halfY);
                    wrap.setHitPoint(2, clientX2, startY);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, cellW, halfH);
                    wrap.setPoint(2, cellW, 0f);
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                float localEdgeY;
                float edgeY;
                // As in type 4, edgeY and localEdgeY reach the bottom edge only if the wedge was
                // built. Otherwise the third triangle's first vertex falls back to the top-right
                // corner instead of the bottom-right.
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    localEdgeY = this.height;
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, clientX2, halfY);
                    wrap.setHitPoint(2, clientX2, clientY2);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, cellW, halfH);
                    wrap.setPoint(2, cellW, localEdgeY);
                    edgeY = clientY2;
                } else {
                    edgeY = startY;
                    localEdgeY = 0.0F;
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    float bottomH = this.height;
                    wrap.setHitPoint(0, clientX2, edgeY);
                    wrap.setHitPoint(1, startX, startY);
                    wrap.setHitPoint(2, startX, clientY2);
                    wrap.setPoint(0, cellW, localEdgeY);
                    wrap.setPoint(1, 0f, 0f);
                    wrap.setPoint(2, 0f, bottomH);
                }
                r = 3;
                break;
            }
            // Type 6 has a full diagonal and a line to the bottom midpoint, both from the top-left
            // corner. The regions are the upper-right triangle, the wedge between the lines, and
            // the lower-left triangle.
            case 6: {
                float right = rectW + startX;
                float clientY2 = rectH + startY;
                float cellW = this.width;
                float cellH = this.height;
                float localRight = this.width;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, right, startY);
                    wrap.setHitPoint(2, right, clientY2);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, localRight, 0f);
                    wrap.setPoint(2, cellW, cellH);
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                float localEdgeY;
                float edgeY;
                // A built wedge narrows right and localRight to the bottom midpoint, for example x
                // 50 in a 100-wide cell, and the third triangle closes on that point. Without the
                // wedge it closes on the top-right corner.
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    float halfX = right / 2.0F;
                    localRight = this.width / 2.0F;
                    localEdgeY = this.height;
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, right, clientY2);
                    wrap.setHitPoint(2, halfX, clientY2);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, cellW, cellH);
                    wrap.setPoint(2, localRight, localEdgeY);
                    edgeY = clientY2;
                    right = halfX;
                } else {
                    edgeY = startY;
                    localEdgeY = 0.0F;
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    float bottomH = this.height;
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, startX, clientY2);
                    wrap.setHitPoint(2, right, edgeY);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, 0f, bottomH);
                    wrap.setPoint(2, localRight, localEdgeY);
                }
                r = 3;
                break;
            }
            // Type 7 has three lines from the top-left corner: to the right midpoint, to the
            // bottom-right corner and to the bottom midpoint. That makes four regions: the
            // upper-right triangle, two thin wedges on either side of the diagonal, and the
            // lower-left triangle.
            case 7: {
                float right = rectW + startX;
                float clientY2 = rectH + startY;
                float halfY = clientY2 / 2.0F;
                float localW = this.width;
                float halfH = this.height / 2.0F;
                float cellW = this.width;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, right, halfY);
                    wrap.setHitPoint(2, right, startY);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, localW, halfH);
                    wrap.setPoint(2, cellW, 0f);
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                float localEdgeY;
                float edgeY;
                // The second wedge ends at the bottom-right corner, and edgeY and localEdgeY
                // record that corner for the third region. If this row is not a wrap view, they
                // stay on the top edge.
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    localEdgeY = this.height;
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, right, halfY);
                    wrap.setHitPoint(2, right, clientY2);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, localW, halfH);
                    wrap.setPoint(2, cellW, localEdgeY);
                    edgeY = clientY2;
                } else {
                    edgeY = startY;
                    localEdgeY = 0.0F;
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    // The third region narrows right and localW to half the width after using
                    // them. The fourth triangle therefore closes on the bottom midpoint, for
                    // example (50,50) in a 100 by 50 cell, but only if this third row was a wrap
                    // view.
                    float halfX = right / 2.0F;
                    localW = this.width / 2.0F;
                    float bottomH = this.height;
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, halfX, clientY2);
                    wrap.setHitPoint(2, right, edgeY);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, localW, bottomH);
                    wrap.setPoint(2, cellW, localEdgeY);
                    right = halfX;
                }
                if (3 >= count) {
                    r = 3;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    float bottomH = this.height;
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, right, clientY2);
                    wrap.setHitPoint(2, startX, edgeY);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, localW, bottomH);
                    wrap.setPoint(2, 0f, localEdgeY);
                    // Four regions are reported only when the fourth row is a TextWrapView;
                    // otherwise the count stays at 3.
                    r = 4;
                    break;
                }
                r = 3;
                break;
            }
            // Any other type, 0 included, shapes nothing and reads no rows, so layoutChain lays
            // out no wrap views.
            default:
                r = 0;
                break;
        }
        if (clientRect != null) {
            clientRect.recycle();
        }
        return r;
    }

    /**
     * 与 layoutBorderShapes 相同，但在文字方向不为 0 时使用镜像的区域。
     */
    private synchronized int layoutBorderShapesDir(int borderType, ArrayList<Paragraph> paras, int direction) {
        // Direction 0 uses the regions above. Any other value takes the mirrored branches below,
        // which match the mirrored lines drawBorderLines draws for a non-zero direction.
        if (direction == 0) {
            return layoutBorderShapes(borderType, paras);
        }
        int count = paras.size();
        ViewBounds clientRect = computeBorderRect(0f, 0f, this.width, this.height, 1f);
        float rectW = clientRect.getWidth();
        float rectH = clientRect.getHeight();
        float startX = clientRect.getX();
        float startY = clientRect.getY();
        int r;
        switch (borderType) {
            // Mirrored type 1 runs its line from top-right to bottom-left, so its regions are
            // those of unmirrored type 2: the upper-left triangle first, then the lower-right one.
            case 1: {
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                float clientX2 = rectW + startX;
                float clientY2 = rectH + startY;
                float cellW = this.width;
                float cellH = this.height;
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setClosed(false);
                    wrap.setHitPoint(0, startX, startY);
                    wrap.setHitPoint(1, clientX2, startY);
                    wrap.setHitPoint(2, startX, clientY2);
                    wrap.setPoint(0, 0f, 0f);
                    wrap.setPoint(1, cellW, 0f);
                    wrap.setPoint(2, 0f, cellH);
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setClosed(false);
                    wrap.setHitPoint(0, clientX2, clientY2);
                    wrap.setHitPoint(1, clientX2, startY);
                    wrap.setHitPoint(2, startX, clientY2);
                    wrap.setPoint(0, this.width, this.height);
                    wrap.setPoint(1, cellW, 0f);
                    wrap.setPoint(2, 0f, cellH);
                    r = 2;
                    break;
                }
                r = 1;
                break;
            }
            // Mirrored type 2 runs its line from top-left to bottom-right and reuses the regions
            // of unmirrored type 1: the upper-right triangle, then the lower-left one.
            case 2: {
                if (count <= 0) {
                    r = 0;
                    break;
                }
                float clientX2 = rectW + startX;
                float clientY2 = rectH + startY;
                float cellW = this.width;
                float cellH = this.height;
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setClosed(false);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, startX, startY);
                    wrap.setHitPoint(2, clientX2, clientY2);
                    wrap.setPoint(0, cellW, 0f);
                    wrap.setPoint(1, 0f, 0f);
                    wrap.setPoint(2, cellW, cellH);
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setClosed(false);
                    wrap.setHitPoint(0, startX, clientY2);
                    wrap.setHitPoint(1, startX, startY);
                    wrap.setHitPoint(2, clientX2, clientY2);
                    wrap.setPoint(0, 0f, this.height);
                    wrap.setPoint(1, 0f, 0f);
                    wrap.setPoint(2, cellW, cellH);
                    r = 2;
                    break;
                }
                r = 1;
                break;
            }
            // Mirrored type 3 has both lines meeting at the bottom-left corner. The first region
            // is the upper-left triangle reaching to the top midpoint, and the third is the
            // lower-right triangle reaching to the right midpoint.
            case 3: {
                float clientY2 = rectH + startY;
                float clientX2 = rectW + startX;
                float halfX = clientX2 / 2.0F;
                float cellH = this.height;
                float halfW = this.width / 2.0F;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    // The top edge's run from startX to halfX is compared with the height to
                    // choose which vertex comes first. Both branches describe the same upper-left
                    // triangle.
                    if (Math.abs(startX - halfX) <= Math.abs(clientY2 - startY)) {
                        wrap.setHitPoint(0, startX, clientY2);
                        wrap.setHitPoint(1, startX, startY);
                        wrap.setHitPoint(2, halfX, startY);
                    } else {
                        wrap.setHitPoint(0, halfX, startY);
                        wrap.setHitPoint(1, startX, clientY2);
                        wrap.setHitPoint(2, startX, startY);
                    }
                    if (Math.abs(0.0F - halfW) <= Math.abs(cellH - 0.0F)) {
                        wrap.setPoint(0, 0f, cellH);
                        wrap.setPoint(1, 0f, 0f);
                        wrap.setPoint(2, halfW, 0f);
                    } else {
                        wrap.setPoint(0, halfW, 0f);
                        wrap.setPoint(1, 0f, cellH);
                        wrap.setPoint(2, 0f, 0f);
                    }
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                float halfY = clientY2 / 2.0F;
                float cellW = this.width;
                float halfH = this.height / 2.0F;
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(4);
                    wrap.setPointCount(4);
                    wrap.setHitPoint(0, startX, clientY2);
                    wrap.setHitPoint(1, halfX, startY);
                    wrap.setHitPoint(2, clientX2, startY);
                    wrap.setHitPoint(3, halfY, startY);
                    wrap.setPoint(0, 0f, cellH);
                    wrap.setPoint(1, halfW, 0f);
                    wrap.setPoint(2, cellW, 0f);
                    wrap.setPoint(3, halfH, 0f);
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    if (Math.abs(clientY2 - halfY) <= Math.abs(startX - clientX2)) {
                        wrap.setHitPoint(0, startX, clientY2);
                        wrap.setHitPoint(1, clientX2, clientY2);
                        wrap.setHitPoint(2, clientX2, halfY);
                    } else {
                        wrap.setHitPoint(0, clientX2, halfY);
                        wrap.setHitPoint(1, startX, clientY2);
                        wrap.setHitPoint(2, clientX2, clientY2);
                    }
                    if (Math.abs(cellH - halfH) <= Math.abs(0.0F - cellW)) {
                        wrap.setPoint(0, 0f, cellH);
                        wrap.setPoint(1, cellW, cellH);
                        wrap.setPoint(2, cellW, halfH);
                        r = 3;
                        break;
                    }
                    wrap.setPoint(0, cellW, halfH);
                    wrap.setPoint(1, 0f, cellH);
                    wrap.setPoint(2, cellW, cellH);
                    r = 3;
                    break;
                }
                r = 2;
                break;
            }
            // Mirrored type 4 has lines from the top-right corner to the left midpoint and to the
            // bottom midpoint. The regions are the upper-left triangle, the four-sided middle
            // wedge and the lower-right triangle.
            case 4: {
                float clientX2 = rectW + startX;
                float clientY2 = rectH + startY;
                float halfY = clientY2 / 2.0F;
                float cellW = this.width;
                float halfH = this.height / 2.0F;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    if (Math.abs(clientX2 - startX) >= Math.abs(halfY - startY)) {
                        wrap.setHitPoint(0, clientX2, startY);
                        wrap.setHitPoint(1, startX, halfY);
                        wrap.setHitPoint(2, startX, startY);
                    } else {
                        wrap.setHitPoint(0, startX, halfY);
                        wrap.setHitPoint(1, startX, startY);
                        wrap.setHitPoint(2, clientX2, startY);
                    }
                    if (Math.abs(cellW - 0.0F) >= Math.abs(halfH - 0.0F)) {
                        wrap.setPoint(0, cellW, 0f);
                        wrap.setPoint(1, 0f, halfH);
                        wrap.setPoint(2, 0f, 0f);
                    } else {
                        wrap.setPoint(0, 0f, halfH);
                        wrap.setPoint(1, 0f, 0f);
                        wrap.setPoint(2, cellW, 0f);
                    }
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(4);
                    wrap.setPointCount(4);
                    wrap.setHitPoint(0, clientX2, startY);
                    // The bottom midpoint is computed inline as clientX2 / 2 and, in cell
                    // coordinates, as width / 2.
                    wrap.setHitPoint(1, clientX2 / 2.0F, clientY2);
                    wrap.setHitPoint(2, startX, clientY2);
                    wrap.setHitPoint(3, startX, halfY);
                    wrap.setPoint(0, this.width, 0f);
                    wrap.setPoint(1, this.width / 2.0F, this.height);
                    wrap.setPoint(2, 0f, this.height);
                    wrap.setPoint(3, 0f, this.height / 2.0F);
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    // Unlike the unmirrored type 4, the third triangle always closes on the bottom
                    // midpoint, whether or not the wedge row was a wrap view.
                    float halfX = clientX2 / 2.0F;
                    float localW = this.width;
                    float halfW = this.width / 2.0F;
                    float cellH = this.height;
                    if (Math.abs(startY - clientY2) >= Math.abs(clientX2 - clientX2)) {
                        wrap.setHitPoint(0, clientX2, startY);
                        wrap.setHitPoint(1, halfX, clientY2);
                        wrap.setHitPoint(2, clientX2, clientY2);
                    } else {
                        wrap.setHitPoint(0, clientX2, clientY2);
                        wrap.setHitPoint(1, clientX2, startY);
                        wrap.setHitPoint(2, halfX, clientY2);
                    }
                    if (Math.abs(0.0F - cellH) >= Math.abs(localW - localW)) {
                        wrap.setPoint(0, localW, 0f);
                        wrap.setPoint(1, halfW, cellH);
                        wrap.setPoint(2, localW, cellH);
                        r = 3;
                        break;
                    }
                    wrap.setPoint(0, localW, cellH);
                    wrap.setPoint(1, localW, 0f);
                    wrap.setPoint(2, halfW, cellH);
                }
                r = 3;
                break;
            }
            // Mirrored type 5 has lines from the top-right corner to the left midpoint and to the
            // bottom-left corner. The regions are the upper-left triangle, the wedge between the
            // lines and the lower-right triangle, in that order.
            case 5: {
                float clientX2 = rectW + startX;
                float clientY2 = rectH + startY;
                float halfY = clientY2 / 2.0F;
                float cellW = this.width;
                float halfH = this.height / 2.0F;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, startX, halfY);
                    wrap.setHitPoint(2, startX, startY);
                    wrap.setPoint(0, cellW, 0f);
                    wrap.setPoint(1, 0f, halfH);
                    wrap.setPoint(2, 0f, 0f);
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, startX, halfY);
                    wrap.setHitPoint(2, startX, clientY2);
                    wrap.setPoint(0, this.width, 0f);
                    wrap.setPoint(1, 0f, this.height / 2.0F);
                    wrap.setPoint(2, 0f, this.height);
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, startX, clientY2);
                    wrap.setHitPoint(1, clientX2, clientY2);
                    wrap.setHitPoint(2, clientX2, startY);
                    wrap.setPoint(0, 0f, this.height);
                    wrap.setPoint(1, this.width, this.height);
                    wrap.setPoint(2, this.width, 0f);
                }
                r = 3;
                break;
            }
            // Mirrored type 6 has lines from the top-right corner to the bottom-left corner and to
            // the bottom midpoint. The regions are the upper-left triangle, the wedge between the
            // lines and the lower-right triangle.
            case 6: {
                float clientX2 = startX + rectW;
                float clientY2 = rectH + startY;
                float cellH = this.height;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, startX, startY);
                    wrap.setHitPoint(2, startX, clientY2);
                    // The local x here is rectW, the border-rect width, while the other regions
                    // use this.width.
                    wrap.setPoint(0, rectW, 0f);
                    wrap.setPoint(1, 0f, 0f);
                    wrap.setPoint(2, 0f, cellH);
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, startX, clientY2);
                    wrap.setHitPoint(2, clientX2 / 2.0F, clientY2);
                    wrap.setPoint(0, this.width, 0f);
                    wrap.setPoint(1, 0f, this.height);
                    wrap.setPoint(2, this.width / 2.0F, this.height);
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, clientX2, clientY2);
                    wrap.setHitPoint(2, clientX2 / 2.0F, clientY2);
                    wrap.setPoint(0, this.width, 0f);
                    wrap.setPoint(1, this.width, this.height);
                    wrap.setPoint(2, this.width / 2.0F, this.height);
                }
                r = 3;
                break;
            }
            // Mirrored type 7 has three lines from the top-right corner, to the left midpoint, the
            // bottom-left corner and the bottom midpoint. That gives four regions: the upper-left
            // triangle, two wedges on either side of the diagonal, and the lower-right triangle.
            case 7: {
                float clientX2 = rectW + startX;
                float clientY2 = rectH + startY;
                float halfY = clientY2 / 2.0F;
                float cellW = this.width;
                float halfH = this.height / 2.0F;
                if (count <= 0) {
                    r = 0;
                    break;
                }
                LayoutView child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, startX, halfY);
                    wrap.setHitPoint(2, startX, startY);
                    wrap.setPoint(0, cellW, 0f);
                    wrap.setPoint(1, 0f, halfH);
                    wrap.setPoint(2, 0f, 0f);
                }
                if (1 >= count) {
                    r = 1;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, startX, halfY);
                    wrap.setHitPoint(2, startX, clientY2);
                    wrap.setPoint(0, this.width, 0f);
                    wrap.setPoint(1, 0f, this.height / 2.0F);
                    wrap.setPoint(2, 0f, this.height);
                }
                if (2 >= count) {
                    r = 2;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, clientX2 / 2.0F, clientY2);
                    wrap.setHitPoint(2, startX, clientY2);
                    wrap.setPoint(0, this.width, 0f);
                    wrap.setPoint(1, this.width / 2.0F, this.height);
                    wrap.setPoint(2, 0f, this.height);
                }
                if (3 >= count) {
                    r = 3;
                    break;
                }
                child = layoutTable.nextRow();
                if (child instanceof TextWrapView) {
                    TextWrapView wrap = (TextWrapView) child;
                    wrap.setHitPointCount(3);
                    wrap.setPointCount(3);
                    wrap.setHitPoint(0, clientX2, startY);
                    wrap.setHitPoint(1, clientX2 / 2.0F, clientY2);
                    wrap.setHitPoint(2, clientX2, clientY2);
                    wrap.setPoint(0, this.width, 0f);
                    wrap.setPoint(1, this.width / 2.0F, this.height);
                    wrap.setPoint(2, this.width, this.height);
                    // Four is reported only if the fourth row is a TextWrapView; otherwise the
                    // fallback below returns 3.
                    r = 4;
                    break;
                }
                r = 3;
                break;
            }
            default:
                r = 0;
                break;
        }
        if (clientRect != null) {
            clientRect.recycle();
        }
        return r;
    }

    /**
     * 创建一个段落视图。
     * @param para 段落
     * @param table 段落中的表格
     * @param lastCell 是否最后一个单元格
     * @param layoutView 当前表格视图
     * @return 返回段落视图。
     */
    private FTView newFTView(Paragraph para, TableModel table, boolean lastCell, TableCellView2
            layoutView) {
        // A thin wrapper that is used by layoutAll for paragraphs of special type 0, which always
        // pass lastCell as false.
        return new FTView(para, table, lastCell, layoutView);
    }

    /**
     * 绘制单元格中的斜线。
     */
    private void drawBorderLines(FontGraphics g, float absX, float absY, float devScaleX) {
        // Saves the current colour and the af.b rendering hint, then draws with colour g.k and
        // hint value af.c. Both are restored after the switch, so painting that follows this cell
        // sees the old settings.
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(com.android.a.a.g.k);
        Object aa = g.getRenderingHint(af.b);
        g.setRenderingHint(af.b, af.c);
        // The type is read again on each paint. The same handler value drives the region shapes in
        // layoutChain, so the lines and the text regions follow the same type.
        int borderType = viewModel.getHandler().getDiagonalType();

        // A direction of 0 draws the lines unmirrored; any other value mirrors every line left to
        // right, as layoutBorderShapesDir does for the regions.
        short textDirection = getParentFrag().getDirection();
        // Unlike the layout pass, this rect is built in paint space. It uses the cell's x and y
        // plus the paint offset, getWidth(), getHeightAbove(devScaleX) as the height, and
        // devScaleX as the scale.
        ViewBounds bounds = computeBorderRect(getX() + absX, getY() + absY, getWidth(), getHeightAbove
                (devScaleX), devScaleX);
        float startX = bounds.x;
        float startY = bounds.y;
        float clientX2 = bounds.width + startX;
        float clientY2 = bounds.height + startY;
        // The midpoints lie halfway between the rect's edges. For a rect spanning x 10 to 110 and
        // y 20 to 70, clientMidX is 60 and clientMidY is 45.
        float clientMidX = (startX + clientX2) / 2;
        float clientMidY = (startY + clientY2) / 2;

        // With direction 0, types 4 to 7 fan out from the top-left corner and type 3 meets at the
        // bottom-right corner; the other branch mirrors each line. Each (int) cast truncates
        // toward zero, so a coordinate of 10.9 is drawn at 10.
        switch (borderType) {
            case 1:
                // 左上角斜线
                if (textDirection == 0) {
                    g.drawLine((int) startX, (int) startY, (int) clientX2, (int) clientY2);
                }
                else {
                    g.drawLine((int) clientX2, (int) startY, (int) startX, (int) clientY2);
                }
                break;
            case 2:
                // 右上角斜线
                if (textDirection == 0) {
                    g.drawLine((int) clientX2, (int) startY, (int) startX, (int) clientY2);
                }
                else {
                    g.drawLine((int) startX, (int) startY, (int) clientX2, (int) clientY2);
                }
                break;
            case 3:
                if (textDirection == 0) {
                    // The line from the left midpoint and the line from the top midpoint both end
                    // at the bottom-right corner, matching the three type 3 regions.
                    g.drawLine((int) startX, (int) clientMidY, (int) clientX2, (int) clientY2);
                    g.drawLine((int) clientMidX, (int) startY, (int) clientX2, (int) clientY2);
                }
                else {
                    g.drawLine((int) startX, (int) clientY2, (int) clientMidX, (int) startY);
                    g.drawLine((int) startX, (int) clientY2, (int) clientX2, (int) clientMidY);
                }
                break;
            case 4:
                if (textDirection == 0) {
                    g.drawLine((int) startX, (int) startY, (int) clientMidX, (int) clientY2);
                    g.drawLine((int) startX, (int) startY, (int) clientX2, (int) clientMidY);
                }
                else {
                    g.drawLine((int) clientX2, (int) startY, (int) clientMidX, (int) clientY2);
                    g.drawLine((int) clientX2, (int) startY, (int) startX, (int) clientMidY);
                }
                break;
            case 5:
                if (textDirection == 0) {
                    g.drawLine((int) startX, (int) startY, (int) clientX2, (int) clientY2);
                    g.drawLine((int) startX, (int) startY, (int) clientX2, (int) clientMidY);
                }
                else {
                    g.drawLine((int) clientX2, (int) startY, (int) startX, (int) clientMidY);
                    g.drawLine((int) clientX2, (int) startY, (int) startX, (int) clientY2);
                }
                break;
            case 6:
                if (textDirection == 0) {
                    g.drawLine((int) startX, (int) startY, (int) clientX2, (int) clientY2);
                    g.drawLine((int) startX, (int) startY, (int) clientMidX, (int) clientY2);
                }
                else {
                    g.drawLine((int) clientX2, (int) startY, (int) startX, (int) clientY2);
                    g.drawLine((int) clientX2, (int) startY, (int) clientMidX, (int) clientY2);
                }
                break;
            case 7:
                if (textDirection == 0) {
                    g.drawLine((int) startX, (int) startY, (int) clientMidX, (int) clientY2);
                    g.drawLine((int) startX, (int) startY, (int) clientX2, (int) clientMidY);
                    // The three lines of type 7 end at the bottom midpoint, the right midpoint and
                    // the bottom-right corner, in that order.
                    g.drawLine((int) startX, (int) startY, (int) clientX2, (int) clientY2);
                }
                else {
                    g.drawLine((int) clientX2, (int) startY, (int) startX, (int) clientMidY);
                    g.drawLine((int) clientX2, (int) startY, (int) clientMidX, (int) clientY2);
                    g.drawLine((int) clientX2, (int) startY, (int) startX, (int) clientY2);
                }
                break;
            default:
                break;
        }
        g.setColor(oldColor);
        g.setRenderingHint(af.b, aa);
        if (bounds != null) {
            bounds.recycle();
        }
    }

    @Override
    public CellView createChildren(TableElement me) {
        // Builds one child per paragraph and appends each, in paragraph order, as a row of a new
        // layoutTable. The shape methods later walk exactly these rows with nextRow().
        ArrayList<Paragraph> paras = viewModel.getParagraphs();
        layoutTable = new RowList(paras.size());
        Document2 doc = me.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        int borderType = viewModel.getHandler().getDiagonalType();
        // The number of leading paragraphs that become wrap views. It is 2 for diagonal types up
        // to 2 (type 0 included), 3 for types 3 to 6, and 4 for 7 and above, the same limits the
        // shape methods return. Type 5, for example, gives 3.
        int nullCount = 2;
        if (borderType > 2) {
            if (borderType >= 7)
                nullCount = 4;
            else
                nullCount = 3;
        }
        // useSpecialLayout is not reset here, so it keeps its current value. Once a paragraph of
        // type 0, 1 or -48 clears it, every later paragraph becomes a plain node, while earlier
        // paragraphs within nullCount have already become TextWrapViews.
        for (int i = 0, size = paras.size(); i < size; i++) {
            int paraType = asm.getParaSpecialType(paras.get(i).getAttributes());
            switch (paraType) {
                case 0:
                case 1:
                case -48:
                    useSpecialLayout = false;
                    break;
            }

            LayoutView child;
            if (useSpecialLayout && i < nullCount) {
                child = new TextWrapView(3, paras.get(i));
            } else {
                // These are the same paragraph nodes the inherited layout uses; the two false
                // flags are passed unchanged to NodeFactory.
                child = NodeFactory.createParaNode(asm, paras.get(i), doc, false, false);
            }

            // The view is registered with the layout strategy, marked for layout, attached as a
            // child and appended as a row. The row order is the order nextRow() later follows.
            layoutStrategy.addView(child);
            child.setInvalidate(true);
            appendChild(child);
            layoutTable.appendRow(child);
            // Children of type 4 are cast to FTView and their strategy is switched into cell mode.
            if (child.getType() == 4)
                ((FTView) child).getStrategy().setCellMode(true);
        }
        // Cell type 37 is set while the wrap layout is in use and 35 otherwise. The return is null
        // because the children are attached directly to this view.
        setCellType(useSpecialLayout ? 37 : 35);
        return null;
    }

    @Override
    public ViewBounds layoutChain(Document2 doc, LayoutContext layoutCXT,
                                  ParagraphAttributes pAttr, CharAttributes dAttr, Vector
                                          startBookmarks, Vector endBookmarks, long
                                          viewStart, long viewEnd, short pEndTag, int layoutStyle,
                                  float availableWidth, boolean needSplit, boolean updateTile) {

        // dAttr is not read. A fresh CharAttributes is used in both branches, and in the wrap
        // branch it is filled from the first row's paragraph before any layout.
        CharAttributes attr = new CharAttributes();
        if (useSpecialLayout) {
            // pAttr belongs to the caller, so its span is saved here and restored afterwards. With
            // flowMode 14 the span becomes 0. Otherwise getSpan() is used unless the flow is mixed
            // and getSpan() is 0: in a mixed flow, a getSpan() of 0 keeps the caller's span, while
            // a getSpan() of 2 sets it to 2.
            int hh = pAttr.span;
            if (layoutStrategy.rootStrategy.flowMode == 14) {
                pAttr.span = 0;
            } else {
                int sf = getSpan();
                if (!layoutStrategy.isMixedFlow() || sf != 0) {
                    pAttr.span = sf;
                }
            }

            setDirection((short) 2);
            if (childViews != null) {
                childViews.clear();
            }
            // The wrap views get a layout style built from 0. Bit 16 is copied from layoutStyle,
            // bit 29 is set only if layoutStyle has it, bits 15 and 22 are set, and bits 2 and 3
            // are cleared. Every other bit of layoutStyle is dropped, so a layoutStyle with bits
            // 16 and 5 set yields bits 15, 16 and 22.
            boolean needDropCap = TextLayoutUtil.isBitSet(layoutStyle, 29);
            int flag = TextLayoutUtil.setBit(0, 16, TextLayoutUtil.isBitSet(layoutStyle, 16));
            flag = needDropCap ? TextLayoutUtil.setBit(flag, 29, true) : flag;
            flag = TextLayoutUtil.setBit(flag, 2, false);
            flag = TextLayoutUtil.setBit(flag, 15, true);
            flag = TextLayoutUtil.setBit(flag, 3, false);
            flag = TextLayoutUtil.setBit(flag, 22, true);

            ArrayList<Paragraph> paras = viewModel.getParagraphs();
            // All current children are removed (childViews was cleared above as well). Only the
            // wrap views laid out below are appended again, so paragraphs from index count onwards
            // are not children after this pass.
            clearChildren();

            // The cursor must be at row 0 before the shape pass, because each region takes the
            // next row. It is reset again afterwards because that pass moved it forward by up to
            // count rows.
            layoutTable.setCursor(0);
            short pDir = getParentFrag().getDirection();
            int count = layoutBorderShapesDir(viewModel.getHandler().getDiagonalType(), paras, pDir);
            layoutTable.setCursor(0);
            // va starts at the first row, and that row's element supplies the character attributes
            // for every wrap view laid out below.
            LayoutView va = layoutTable.nextRow();
            ((AttributeStyleManager) doc.getAttributeStyleManager()).fillParaAttrForView
                    (layoutCXT.textModel, va.getElement(), attr);
            byte align = pAttr.alignment;
            // The alignment is forced to 0 while wrap views are laid out and restored afterwards;
            // getAlignmentType also reports 0 for this cell.
            pAttr.alignment = 0;

            // Row i is paired with paragraph i. nextRow() advances even when a row is not a
            // TextWrapView, which keeps the pairing for later rows. Only indexes below count act;
            // the rest of the loop does nothing.
            for (int i = 0; i < paras.size(); i++) {
                if (i < count) {
                    if (va instanceof TextWrapView) {
                        TextWrapView t = (TextWrapView) va;
                        // Rebinds the wrap view to the current paragraph object before layout. The
                        // view range and end tag are passed as 0, and the shaped polygon limits
                        // where the text goes.
                        t.setElement((TextRangeElement) paras.get(i));
                        t.layout(doc, layoutCXT, pAttr, attr, startBookmarks,
                                endBookmarks, null, 0L, 0L, 0L, (short) 0, flag, availableWidth);
                        appendChild(va);
                    }
                    va = layoutTable.nextRow();
                }
            }

            pAttr.span = hh;
            pAttr.alignment = align;
            // A selected cell acts on itself; otherwise the cell returned by getPrevCell() is
            // used. With updateTile that cell's tree is invalidated; without it, its invalidate
            // flag is cleared.
            TableCellView2 owService;
            if (isSelected()) {
                owService = this;
            } else {
                owService = (TableCellView2) getPrevCell();
            }
            if (updateTile) {
                owService.invalidateTree(false, false, true);
            } else {
                owService.setInvalidate(false);
            }

            // Start bookmarks become transforms only when bit 16 came through from layoutStyle and
            // the list is not empty.
            if (TextLayoutUtil.isBitSet(flag, 16) && startBookmarks != null && startBookmarks.size() > 0) {
                addTransforms(startBookmarks);
                flushTransforms(false);
            }

            // The wrap branch returns an empty ViewBounds; only the inherited branch returns
            // whatever TableCellView2 computes.
            return new ViewBounds();
        } else {
            return super.layoutChain(doc, layoutCXT, pAttr, attr, startBookmarks, endBookmarks, viewStart, viewEnd, pEndTag, layoutStyle, availableWidth, needSplit, updateTile);
        }
    }

    @Override
    public void layoutAll(DocumentEvent e) {
        // Decides the mode from scratch. The flag is set true, and the first non-null paragraph of
        // special type 0, 1 or -48 clears it; setting i to pcount ends the scan early. Null
        // paragraphs are skipped in both loops.
        useSpecialLayout = true;
        Document2 doc = e.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        ArrayList<Paragraph> paras = viewModel.getParagraphs();
        int pcount = paras.size();
        for (int i = 0; i < pcount; i++) {
            Paragraph p = paras.get(i);
            if (p == null) {
                continue;
            }
            int pt = asm.getParaSpecialType(p.getAttributes());
            switch (pt) {
                case 0:
                case 1:
                case -48:
                    useSpecialLayout = false;
                    i = pcount;
                    break;
            }
        }

        // One slot per paragraph. A slot stays null for a null paragraph, because the loop
        // continues before filling it or registering it with the strategy.
        LayoutView[] layouts = new LayoutView[pcount];
        TableModel table = null;
        int borderType = viewModel.getHandler().getDiagonalType();
        // Same per-type limit as nullCount in createChildren: 2, 3 or 4 leading wrap views
        // depending on the diagonal type.
        int textCount = 2;
        if (borderType > 2) {
            if (borderType >= 7)
                textCount = 4;
            else
                textCount = 3;
        }
        for (int i = 0; i < pcount; i++) {
            Paragraph p = paras.get(i);
            if (p == null) {
                continue;
            }

            int pt = asm.getParaSpecialType(p.getAttributes());
            // A type 0 paragraph holds a table, which is loaded and wrapped in an FTView. Such a
            // paragraph has already turned useSpecialLayout off, so every other paragraph in this
            // cell becomes a plain node.
            if (pt == 0) {
                table = TableUtils.loadTableOfParagraph(p, doc);
                layouts[i] = newFTView(p, table, false, this);
            } else {
                // The pt checks repeat the first scan's outcome. While useSpecialLayout is true,
                // no non-null paragraph has type 1 or -48, so in effect the first textCount
                // paragraphs become TextWrapViews.
                if (useSpecialLayout && pt != 1 && pt != -48 && i < textCount) {
                    layouts[i] = new TextWrapView(3, p);
                } else {
                    layouts[i] = NodeFactory.createParaNode(asm, p, doc, false, false);
                }
            }
            layoutStrategy.addView(layouts[i]);
            layouts[i].setParent(this);
        }
        setCellType(useSpecialLayout ? 37 : 35);
        // Every row of layoutTable is removed before the new views go to
        // layoutStrategy.updateCells, starting at index 0 with mode 5.
        layoutTable.removeRows(0, layoutTable.size());
        layoutStrategy.updateCells(this, 0, layouts, null, 5);
    }

    @Override
    public ViewBounds modelToView(long position, ViewBounds t, boolean leading, ViewBounds rect) {
        if (!useSpecialLayout) {
            return super.modelToView(position, t, leading, rect);
        }
        // Asks the first child whose range holds the position. Before delegating, the cell's x and
        // y are subtracted from t, moving t into cell coordinates. If no child holds the position,
        // rect is returned untouched.
        LayoutView v = getChildView();
        while (v != null) {
            if (v.containPosition(position, leading)) {
                t.x -= getX();
                t.y -= getY();
                return v.modelToView(position, t, leading, rect);
            }
            v = v.getNextView();
        }
        return rect;
    }

    @Override
    public ViewBounds modelToView(long position, boolean leading, ViewBounds t) {
        if (!useSpecialLayout) {
            return super.modelToView(position, leading, t);
        }
        // Child results are in cell coordinates and are shifted by the cell's x and y into the
        // parent's. For a cell at (40,10), a child result of (5,3) becomes (45,13).
        LayoutView v = getChildView();
        while (v != null) {
            if (v.containPosition(position, leading)) {
                ViewBounds found = v.modelToView(position, leading, t);
                if (found != null) {
                    found.x += getX();
                    found.y += getY();
                }
                return found;
            }
            v = v.getNextView();
        }
        // No child claimed the position, so the first child is asked anyway and its answer is
        // shifted the same way. A null answer returns t unshifted, as does a cell with no
        // children.
        if (getChildView() != null) {
            ViewBounds found = getChildView().modelToView(position, leading, t);
            if (found == null) {
                return t;
            }
            found.x += getX();
            found.y += getY();
            return found;
        }
        return t;
    }

    @Override
    public synchronized void paint(Canvas g, FontGraphics fg, PaintContext ptx,
                                   float x, float y, float lwp) {
        // The lines are drawn after the inherited painting, so they sit on top of the cell
        // content. In the plain layout, no lines are drawn by this class.
        super.paint(g, fg, ptx, x, y, lwp);
        if (useSpecialLayout)
            drawBorderLines(fg, x, y, lwp);
    }

    @Override
    public byte getAlignmentType() {
        // Always 0, matching the alignment forced on pAttr while wrap views are laid out.
        return 0;
    }

    @Override
    public long viewToModel(float viewX, float viewY, boolean[] biasReturn, boolean useCaster) {
        if (!useSpecialLayout) {
            return super.viewToModel(viewX, viewY, biasReturn, useCaster);
        }
        // The point is made cell-relative first, and the first child that contains it answers. For
        // a cell at (40,10), a point at (45,13) becomes (5,3).
        viewX -= getX();
        viewY -= getY();
        LayoutView v = getChildView();
        while (v != null) {
            if (v.contains(viewX, viewY)) {
                return v.viewToModel(viewX, viewY, biasReturn, useCaster);
            }
            v = v.getNextView();
        }
        // A point outside every child goes to the last TextWrapView child, found by walking
        // backwards from the last child. If there is no wrap view, position 0 is returned.
        v = getLastChild();
        while (v != null) {
            if (v instanceof TextWrapView) {
                break;
            }
            v = v.getPreView();
        }
        if (v == null) {
            return 0L;
        }
        return v.viewToModel(viewX, viewY, biasReturn, useCaster);
    }
}
