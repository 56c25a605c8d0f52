/*
 * Decides which border line is drawn where table cells meet, and lays out the paragraphs inside
 * table cells. The border code turns a style, a width in points and a g value into pooled
 * BorderLine objects (pickLayout, pickLayoutThree) and ranks competing lines with comparePriority
 * or compareCellPriority. buildCellBorders and buildCellBorders2 walk the cells of the previous
 * row, the same row and the next row to fill each BorderBox with side lines, corner painters and
 * corner edges. The cell layouts (layoutHorizontal, layoutVertical, layoutRowCells) take paragraph
 * views one by one from the cell's RowList, set layout bit flags, lay each view out through
 * fitFragment, fitFragmentToMax or layoutCellParagraph, store the summed span back on the RowList
 * and return the view where layout must resume. Several helpers change shared LayoutContext,
 * TextModel or attribute settings for one pass and put them back afterwards, and the static block
 * prepares two shared TextModel objects before any method runs.
 */
package emo.table.view;

import com.android.a.a.d.p;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.BorderPainter;
import emo.commonkit.cache.ValuePool;
import emo.table.view.FlowTableStrategy;
import app.table.view.node.TableView;
import app.table.model.ElementContainer;
import app.table.model.TableAttributes;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.TextModel;
import emo.style.BorderStyle;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.TextRun;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;

import java.util.ArrayList;
import java.util.List;
import emo.doc.model.AttributeSet2;
import emo.commonkit.border.ManagedBorderBox;
import emo.simpletext.layout.TextLayoutUtil;
import emo.table.model.TableRow;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.ParaView;
import emo.wp.layout.SectionView;
import java.util.Vector;
import app.table.model.TableModel;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import emo.i.i.layout.RootView;
import emo.commonkit.font.FontGraphics;
import java.util.Arrays;
import emo.commonkit.border.BorderBox;
import app.doors.CellRange;
import app.table.view.node.LayoutStrategy;
import app.table.model.RowElement;
import emo.fc.export.ColorUtil;
import emo.interfacekit.table.TableConstant;
import emo.wp.layout.FloatLayout;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Measures border widths and geometry for table rows, cells, and views.
 */
public class CellMetrics {

    /**
     * Starts at -1 and is only read in this class, through getSerial. Being volatile, a value
     * written by another thread is seen by the next read.
     */
    static volatile long serial = -1L;
    /**
     * Refers to the same TextModel object as borderDefaults, because the static block assigns both
     * fields from one new instance.
     */
    private static final TextModel emptyModel;

    static {
        // This has to run first. resetTableFlags writes straight into TableUtils2.documentModel,
        // and layoutVertical later fills the attributes of merged cells from this same model.
        TableUtils2.documentModel = new TextModel(); // choice: TableUtils2 keeps one TextModel, documentModel (null until set here)
        // After this call optionI is the only flag left true on the shared document model.
        resetTableFlags(); // choice: initDefaults is the written resetTableFlags (sets TableUtils2.documentModel's flags)
        // borderDefaults is declared near the end of the class. Assigning it here by its simple
        // name is allowed because the use is the left side of an assignment. It must be set before
        // resetBorderDefaults, which writes through it.
        emptyModel = borderDefaults = new TextModel(); // one model: piece 7 names it borderDefaults
        // After this call borderDefaults ends with optionI and optionZ true and every other listed
        // flag false. getDefaultBorderAttr hands out this configured instance.
        resetBorderDefaults(); // choice: completeInit is the written resetBorderDefaults
    }

    /**
     * Returns the total length of one table frame line read from the table's BorderStyle. Type 2
     * uses line1Index with the line1 colour and width. Type 3 uses line1Style with the line2
     * colour and width. Any other type, or a negative line id, gives 0. Example: type 2 with
     * line1Index 4 and line1Width 0.5 builds a pooled line of width 0.5 times pixelsPerPoint and
     * returns its getTotalLength().
     */
    public static float measureFrame(byte type, TableAttributes as) {
        BorderLine layout = null;
        int lineId;
        com.android.a.a.g clr;
        float lw;
        BorderStyle bs = as.getAttrs();
        if (type == 2) {
            lineId = bs.line1Index;
            if (lineId >= 0) {
                clr = bs.line1Color;
                lw = bs.line1Width;
                // Widths are kept in points and are multiplied by MeasureUtil.pixelsPerPoint
                // before createLayout is called. If pixelsPerPoint were 2, a 1.5 point line would
                // become 3.
                layout = createLayout(lineId, clr, lw * MeasureUtil.pixelsPerPoint);
            }
        } else if (type == 3) {
            lineId = bs.line1Style; // choice: the second line's type is line1Style (with line2Color/line2Width), as the first-commit ParaView/DirectionUtil border passages read it
            if (lineId >= 0) {
                clr = bs.line2Color;
                lw = bs.line2Width;
                layout = createLayout(lineId, clr, lw * MeasureUtil.pixelsPerPoint);
            }
        }

        float total = 0f;
        if (layout != null) {
            // The length is read before reset is called on the line, so only the number leaves
            // this method.
            total = layout.getTotalLength();
            layout.reset();
        }
        // Stays 0 when no line was built, either from a negative id or from an unknown type.
        return total;
    }

    /**
     * Lays out the paragraph's bullet or number text and returns its span;
     * zero when the bullet is hidden or not shown.
     */
    public static float measureBulletHeight(Document2 doc, Paragraph para, short tab,
                                            byte align, CharAttributes aa,
                                            LayoutContext editInfo,
                                            STWord textEngine,
                                            final ParagraphAttributes pa,
                                            LayoutView pView) {
        // Stays null unless the paragraph has a visible list number with non-null text. A null run
        // makes the method return 0.
        TextRun run = null;
        // The same start-indent query runs twice, with true and then false as its last argument.
        // The two results go to layoutRun as its indent and spacing arguments.
        float indent = DirectionUtil.getStartIndent(pa, null, aa, true);
        float spacing = DirectionUtil.getStartIndent(pa, null, aa, false);
        // The character font size becomes the font height argument for the bullet run.
        float fh = aa.fontSize;

        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();

        // A hidden bullet or number returns 0 before any list index or level is looked up.
        if (asm.isHideBulletNumber(para)) {
            return 0.0f;
        }

        int bnIndex = asm.getBNIndex(para);
        byte bnLevel = asm.getBNLevel(para);

        boolean isParaHasNum = false;
        // Both tests must pass. The document must contain a list (FUtilities.hasList), and
        // BNUtility must report the number as shown for this paragraph's list index and level in
        // the current edit context.
        isParaHasNum = FUtilities.hasList(doc) && BNUtility.isShowBN(doc, para, textEngine, editInfo, bnIndex, bnLevel);
        if (isParaHasNum) {
            // The text comes from the list definition at this index and level, filled with the
            // paragraph's sequence numbers for that level. A null result leaves run null, so the
            // method returns 0.
            Object bulletText = BNUtility.getListText(doc, bnIndex, bnLevel,
                    asm.getParaListSequences(para, bnLevel));
            if (bulletText != null) {
                // A view of type 10 is created for the paragraph and given pView as its parent
                // before it is laid out, so layoutRun runs with the paragraph view already
                // attached.
                run = (TextRun) NodeFactory.createView(para, (short) 10, null);
                run.setParent(pView);
                run.layoutRun(doc, para, bulletText, bnIndex, bnLevel, fh, indent, spacing, tab, align, aa, pa, editInfo); // choice: first-commit twin ParaView:1638 calls initBullet on its bullet TextRun with the same arguments, now written layoutRun
            }
        }
        float value = 0f;
        if (run != null) {
            // The span is read first and the run is disposed afterwards, so the temporary view is
            // not kept once this call returns.
            value = run.getTotalSpan();
            run.dispose();
        }
        return value;
    }

    /**
     * Returns the smaller of levelRight and a value derived from the table strategy. Vertical
     * cells return levelRight unchanged. The derived value is the strategy's level right, clamped
     * at 0; when it is below 12 it also gains the amount by which the table view's width exceeds
     * the cell's accumulated x. Example: strategy value 5, table width 300 and cell x 280 give 25,
     * so a levelRight of 18 stays 18 and a levelRight of 40 becomes 25.
     */
    static float adjustLevelRight(TableCellView2 cView, float levelRight) {
        if (cView.isVertical()) {
            return levelRight;
        }

        FlowTableStrategy strategy = cView.getTableContext();

        float levelRight0 = strategy.getLayoutInfo().getLevelRight();
        // A negative value is treated as 0 before the test against 12.
        if (levelRight0 < 0f) {
            levelRight0 = 0f;
        }
        if (levelRight0 < 12.0F) {
            // accumulateBounds adds ancestor layout locations up to the first ancestor of type 4,
            // which gives the cell's x in that ancestor's space.
            ViewBounds absBounds1 = accumulateBounds(cView, NodeFactory.getInstance());
            TableView tView = strategy.getTableView();
            if (tView != null) {
                float w = tView.getWidth();
                // Only a positive overhang is added. A cell at or beyond the table width adds
                // nothing.
                if (w > absBounds1.x) {
                    levelRight0 += w - absBounds1.x;
                }
            }
            // The bounds object is recycled here, so it must not be read after this line.
            absBounds1.resetAndRecycle();
        }

        // Equal values also take levelRight0, so the method returns the minimum of the two values.
        if (!(levelRight0 > levelRight)) {
            levelRight = levelRight0;
        }

        return levelRight;
    }

    /**
     * 单元格边框优先级比较。<p>
     *
     * 两者都没有边框，返回 0，<br>
     * c1 的优先级高，返回 1，<br>
     * c2 的优先级高，返回 2，<br>
     * 如果优先级相同，返回 1。
     */
    static int comparePriority(int bl1, float bw1, int bl2, float bw2) {

        //1st.
        if (bl1 < 0 && bl2 < 0) {
            // Neither side has a line (both styles are negative), so neither wins.
            return 0;
        }

        //2nd.
        if (bl1 < 0) {
            // When only c2 has a line, style 1 on that side still loses: the side without a line
            // (1) is returned. Any other style on c2 wins with 2. Example: bl1 -1 with bl2 1
            // returns 1, and bl1 -1 with bl2 5 returns 2.
            if (bl2 == 1) {
                return 1;
            }
            return 2;
        }
        if (bl2 < 0) {
            // Mirror of the rule above: a lone c1 line of style 1 loses to the empty c2 side, and
            // any other lone c1 style wins.
            if (bl1 == 1) {
                return 2;
            }
            return 1;
        }

        //3rd.
        if (bl1 == bl2) {
            // Same style: the wider line wins, and equal widths return 1. Example: both style 5
            // with widths 0.5 and 1.5 returns 2.
            if (bw1 == bw2) {
                return 1;
            }
            if (bw1 < bw2) {
                return 2;
            }
            return 1;
        }

        //4th.
        if (bl1 == 0) {
            // Style 0 wins only against styles 1 and 3 and loses to every other style, whichever
            // side it is on.
            if (bl2 == 1 || bl2 == 3) {
                return 1;
            }
            return 2;
        }
        if (bl2 == 0) {
            if (bl1 == 1 || bl1 == 3) {
                return 2;
            }
            return 1;
        }

        //5th.
        int result;
        // Steps 5 to 8 test style ranges in a fixed order, and the first range holding either
        // style decides. Inside a range the higher style number wins. Example: styles 10 and 20
        // are settled by the 19 to 21 range in favour of 20, returning 2, before the 8 to 16 range
        // is looked at.
        result = compareRange(bl1, bl2, 19, 21);
        if (result != 0) {
            return result;
        }

        //6th.
        result = compareRange(bl1, bl2, 8, 16);
        if (result != 0) {
            return result;
        }

        //7th.
        result = compareRange(bl1, bl2, 23, 23);
        if (result != 0) {
            return result;
        }

        //8th.
        result = compareRange(bl1, bl2, 17, 18);
        if (result != 0) {
            return result;
        }

        //9th.
        if (bl1 == 1) {
            // From here on the styles differ and lie outside every range above, so each value can
            // match at most one side. Style 1 loses to any other style.
            return 2;
        }
        if (bl2 == 1) {
            return 1;
        }

        //10th.
        if (bl2 == 2) {
            // The remaining steps rank styles 2, 22, 7, 5, 4, 6 and 3 in that order, and the first
            // one present on either side wins. Example: styles 4 and 6 reach step 14, which
            // returns the side holding 4.
            return 2;
        }
        if (bl1 == 2) {
            return 1;
        }

        //11th.
        if (bl2 == 22) {
            return 2;
        }
        if (bl1 == 22) {
            return 1;
        }

        //12th.
        if (bl2 == 7) {
            return 2;
        }
        if (bl1 == 7) {
            return 1;
        }

        //13th.
        if (bl2 == 5) {
            return 2;
        }
        if (bl1 == 5) {
            return 1;
        }

        //14th.
        if (bl2 == 4) {
            return 2;
        }
        if (bl1 == 4) {
            return 1;
        }

        //15th.
        if (bl2 == 6) {
            return 2;
        }
        if (bl1 == 6) {
            return 1;
        }

        //16th.
        if (bl2 == 3) {
            return 2;
        }
        if (bl1 == 3) {
            return 1;
        }

        // Styles named in no step above return 1.
        return 1;
    }

    /**
     * Returns which side lies in [min, max]: 1 for bl1 only, 2 for bl2 only, and 0 when neither
     * does, so the caller goes on to its next rule. When both lie in the range, 1 is returned if
     * bl1 is larger and 2 otherwise, so two equal styles give 2. Example: range 8 to 16 with
     * styles 9 and 12 gives 2.
     */
    static int compareRange(int bl1, int bl2, int min, int max) {
        boolean b1 = (min <= bl1 && bl1 <= max);
        boolean b2 = (min <= bl2 && bl2 <= max);
        if (b1 && b2) {
            if (bl1 > bl2) {
                return 1;
            }
            return 2;
        } else if (b1) {
            return 1;
        } else if (b2) {
            return 2;
        }
        return 0;
        //Neither of bl1 and bl2 is in the range.
    }

    /**
     * Returns 1 when bl1 equals clr1.d(), else 2 when bl2 does, else 0. bl1 is checked first, so
     * if both equal it the result is 1. compareCellPriority calls this once for each constant in
     * its tie-break list.
     */
    static int matchLayoutSide(int bl1, int bl2, com.android.a.a.g clr1) {
        int blC = clr1.d();
        if (bl1 == blC) {
            return 1;
        }
        if (bl2 == blC) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns the position of the row view's element in rowList. The lookup uses the element's
     * start offset in doc. The result is -1 when rowList is null, the view has no row info, or
     * indexAt gives a value outside 0 to size - 1.
     */
    public static int findElementIndex(RowView rView, RowList rowList,
            Document2 doc)
    {
        int result = -1;
        if (rowList != null && rView.getRowInfo() != null) {
            long sp = rView.getElemStart(doc);
            int index = rowList.indexAt(sp, doc);
            if (index >= 0 && index < rowList.size()) {
                result = index;
            }
        }
        return result;
    }

    /**
     * Returns the volatile serial, which is -1 until some code assigns it.
     */
    public static long getSerial() {
        return serial;
    }

    /**
     * Only styles 22 and 23 replace the value. BorderFactory.getShadeColors yields an array, and
     * when it has at least three entries, idx 1 or 3 takes entry 0 while any other idx takes entry
     * 2. Example: bl1 23 with idx 2 takes entry 2. Every other style, and a null or shorter array,
     * returns clr1 as given.
     */
    private static com.android.a.a.g resolveLayout(int bl1, com.android.a.a.g clr1, int idx) {
        if (bl1 >= 22 && bl1 <= 23) {
            com.android.a.a.g[] layouts1 = BorderFactory.getShadeColors(bl1, clr1);
            if (layouts1 != null && layouts1.length >= 3) {
                boolean b1 = (idx == 1) || (idx == 3);
                if (b1) {
                    return layouts1[0];
                } else {
                    return layouts1[2];
                }
            }
        }

        return clr1;
    }

    static BorderPainter combineLayouts(BorderLine bl0, BorderLine bl1,
            BorderLine bl2, BorderLine bl3) {
        // Passes the four lines to ValuePool.getQuad in the caller's order. The callers in this
        // file order them up, right, down, left around a corner. When the result is null, they
        // choose the horizontal and vertical corner edges themselves.
        return ValuePool.getQuad(bl0, bl1, bl2, bl3);
    }

    /**
     * Builds the line from the cell's own style when typeN is 0 or more. It falls back to the
     * table style only when typeN is exactly -1 and typeI is 0 or more. Any other negative typeN,
     * or no usable style at all, gives null. Widths are in points and are scaled by
     * pixelsPerPoint; if that were 2, widthI 0.75 would become 1.5.
     */
    static BorderLine pickLayout(int typeN, float widthN, com.android.a.a.g clrN,
                                 int typeI, float widthI, com.android.a.a.g clrI) {
        if (typeN >= 0) {
            return createLayout(typeN, clrN, widthN * MeasureUtil.pixelsPerPoint);
        } else if (typeN == -1 && typeI >= 0) {
            return createLayout(typeI, clrI, widthI * MeasureUtil.pixelsPerPoint);
        }
        return null;
    }

    /**
     * Makes the same choice as pickLayout, but the g value first goes through resolveLayout with
     * pos, so styles 22 and 23 receive a replacement value chosen by position.
     */
    static BorderLine pickLayoutWithIndex(int typeN, float widthN, com.android.a.a.g clrN,
                                          int typeI, float widthI, com.android.a.a.g clrI,
                                          int pos) {
        if (typeN >= 0) {
            return createLayout(typeN, resolveLayout(typeN, clrN, pos), widthN * MeasureUtil.pixelsPerPoint);
        } else if (typeN == -1 && typeI >= 0) {
            return createLayout(typeI, resolveLayout(typeI, clrI, pos), widthI * MeasureUtil.pixelsPerPoint);
        }
        return null;
    }

    /**
     * Resolves a shared edge. As the callers pass them, p is the neighbour's line, q the cell's
     * own line and r the table default. If p and q are both -1, r is built as given. If both are
     * set, compareCellPriority chooses between p and q. If only q is set, r is compared with q; if
     * only p is set, p is compared with r. A result of 0 gives null. Example: p -1, q style 5, r
     * style 2 — comparing 2 with 5 returns 1, so the table line r is built.
     */
    private static BorderLine pickLayoutThree(int p, float w1, com.android.a.a.g c1,
            int q, float w2, com.android.a.a.g c2, int r, float w3, com.android.a.a.g c3) {
        if (p == -1 && q == -1) {
            // Only -1 counts as absent here. Any other negative value counts as present and then
            // loses inside compareCellPriority.
            return createLayout(r, c3, w3 * MeasureUtil.pixelsPerPoint);
        } else if (p != -1 && q != -1) {
            int k1;
            k1 = compareCellPriority(p, w1, c1, q, w2, c2);
            if (k1 == 1) {
                return createLayout(p, c1, w1 * MeasureUtil.pixelsPerPoint);
            } else if (k1 == 2) {
                return createLayout(q, c2, w2 * MeasureUtil.pixelsPerPoint);
            }
            return null;
        } else if (q != -1) {
            int k1;
            k1 = compareCellPriority(r, w3, c3, q, w2, c2);
            if (k1 == 1) {
                return createLayout(r, c3, w3 * MeasureUtil.pixelsPerPoint);
            } else if (k1 == 2) {
                return createLayout(q, c2, w2 * MeasureUtil.pixelsPerPoint);
            }
            return null;
        } else if (p != -1) {
            int k1;
            k1 = compareCellPriority(p, w1, c1, r, w3, c3);
            if (k1 == 1) {
                return createLayout(p, c1, w1 * MeasureUtil.pixelsPerPoint);
            } else if (k1 == 2) {
                return createLayout(r, c3, w3 * MeasureUtil.pixelsPerPoint);
            }
            return null;
        }
        return null;
    }

    /**
     * Returns a pooled BorderLine keyed by type, g value and width. Every caller in this file
     * multiplies the width by pixelsPerPoint before calling.
     */
    static BorderLine createLayout(int type, com.android.a.a.g clr, float width) {
        return ValuePool.getKey(type, clr, width);
    }

    /**
     * The corner where the lines to its left, below, to its right and above meet (null where none
     * goes); null when no line meets there.
     */
    static emo.commonkit.border.BorderCorner createJoint(BorderLine left, BorderLine down, BorderLine right, BorderLine up) {
        // createCorner receives the lines in up, right, down, left order, the reverse of this
        // method's parameter order.
        return emo.commonkit.border.BorderFactory.createCorner(up, right, down, left);
    }

    /**
     * For the left-to-right case, finds which cell of a neighbouring row covers position x. A
     * candidate cell is kept only if the integer part of its leading edge is below that of x;
     * otherwise the view before it is used. With no candidate, the row's last cell is chosen when
     * x lies after the row start and at or before the row end. Example: edge 120.7 and x 120.2
     * both truncate to 120, so the previous cell is taken.
     */
    static ElementContainer locateView(TableCellView2 cView, RowView rView,
            float locationHorizontalX, float x) {
        if (cView != null) {
            short transformDirection = rView.getDirection();
            float cellBound = cView.getEdgeOffset(rView, locationHorizontalX, transformDirection); // choice: the cell's leading edge, as getChildIndexAt reads it
            if (!compare(cellBound, x, 1)) {
                // The previous view is cast to TableCellView2 and may be null, which makes the
                // result null.
                cView = (TableCellView2) cView.getPreView();
            }
        } else {
            if (rView != null && compare(x, rView.getRowEnd(locationHorizontalX), 2)
                    && rView.getRowStart(locationHorizontalX) < x) {
                cView = rView.getLastCell();
            } else {
                cView = null;
            }
        }

        // The cell's element is returned, not the view.
        return (cView != null) ? cView.getCellInfo() : null;
    }

    /**
     * See {@link #locateView(TableCellView2 cView, RowView rView,
            float locationHorizontalX, float x)} for explanation of parameters.
     */
    static ElementContainer locateViewWithGap(TableCellView2 cView,
            RowView rView, float x, float y, float hGap) {
        // x is forwarded as the row offset and y as the position to test.
        return locateView(cView, rView, x, y);
    }

    /**
     * See {@link #locateView(TableCellView2 cView, RowView rView,
            float locationHorizontalX, float x)} for explanation of parameters.
     */
    static ElementContainer locateViewByRange(TableCellView2 cView, RowView rView,
            float locationHorizontalX, float y, float x, float x0) {
        // The position tested is the smaller of x and x0, so the cell must reach past whichever
        // limit comes first. Example: x 150 and x0 200 test 150.
        float x1 = Math.min(x0, x);

        if (cView != null) {
            short transformDirection = rView.getDirection();
            float cellBound = cView.computeOffset(rView, locationHorizontalX, transformDirection); // choice: the cell's trailing edge, as getChildIndexAt reads it
            // The trailing edge must exceed the position when both are truncated to integers;
            // otherwise the next visible cell is taken instead.
            if (!compare(cellBound, x1, 4)) {
                cView = cView.getNextVisibleCell();
            }
        } else {
            // With no candidate, the row's first child is chosen only when the integer part of the
            // position equals that of the row start.
            if (rView != null && compare(x1, rView.getRowStart(locationHorizontalX), 3)) {
                cView = (TableCellView2) rView.getChildView();
            } else {
                cView = null;
            }
        }

        return (cView != null) ? cView.getCellInfo() : null;
    }

    /**
     * Moves bounds into the space of the nearest ancestor of the given type by adding the x and y
     * of each ancestor in between. A view that is itself of that type gets position 0,0. If no
     * such ancestor exists, the bounds argument is returned. Example: a view at 5,7 inside a
     * parent at 10,20 whose own parent has the type gives 15,27; the matching ancestor's offset is
     * not added. A null view returns bounds untouched.
     */
    public static ViewBounds getBoundsInAncestor(LayoutView layoutView, int type, ViewBounds bounds) {
    	if(layoutView == null) {
    		return bounds;
    	}
        ViewBounds absBounds = layoutView.getViewBounds(bounds);
        if(layoutView.getType() == type || layoutView.getType() == (type)){
            absBounds.x = 0;
            absBounds.y = 0;
        } else {
            layoutView = layoutView.getParent();
            while (layoutView != null) {
                if (layoutView.getType() == type){
                    break;
                }
                absBounds.x += layoutView.getX();
                absBounds.y += layoutView.getY();
                layoutView = layoutView.getParent();
            }
            if (layoutView == null) {
                absBounds = bounds;
            }
        }
        return absBounds;
    }

    /**
     * Inner tables are measured relative to their nearest ancestor of type 29, and other tables
     * get absolute bounds from ViewUtil.getAbsoluteBounds2. Both cases start from the table view's
     * parent, not the table view.
     */
    public static ViewBounds getTableBounds(FTView v, ViewBounds bounds) {
        ViewBounds absBounds = null;
        LayoutView container = v.getParent();
        if (v.isInnerTable()) {
            absBounds = getBoundsInAncestor(container, 29, bounds);
        } else {
            absBounds = ViewUtil.getAbsoluteBounds2(container, bounds);
        }
        return absBounds;
    }

    /**
     * Starts from the cell's own bounds and adds getLayoutLocation offsets, axis 0 to x and axis 1
     * to y, for each ancestor up to the first one of type 4, which is left out. With no such
     * ancestor, every ancestor is added.
     */
    static ViewBounds accumulateBounds(TableCellView2 cView, ViewBounds bounds) {
        LayoutView tView = cView;
        ViewBounds absBounds1 = tView.getViewBounds(bounds);
        while (tView != null) {
            tView = tView.getParent();
            if(tView != null && tView.getType() == 4) {
                break;
            }
            if (tView != null) {
                absBounds1.x += tView.getLayoutLocation((byte) 0);
                absBounds1.y += tView.getLayoutLocation((byte) 1);
            }
        }
        return absBounds1;
    }
    

    /*
     * Merges vertically overlapping item bounds, then returns the largest
     * vertical gap between the merged blocks (y and height only).
     */
    public static ViewBounds unionRowBounds(List<LayoutItem> items) {
        // A null list returns null, and so does an empty one. A list with no item of layout type 3
        // or lower also returns null, further down.
        if (items == null) {
            return null;
        }
        int size = items.size();
        if (size < 1) {
            return null;
        }
        
        int count = 0;        
        // One new ViewBounds is made per qualifying item, so the merge step below can remove
        // entries without touching the items.
        List<ViewBounds> mList = new ArrayList<ViewBounds>(size);
         
         for(int i = 0; i < size; i++) {
             LayoutItem vi = items.get(i); 
         	 // Items without layout info, or with a layout type above 3, are ignored.
         	 if(vi.getInfo()!=null && vi.getInfo().getLayoutType()<=3){
        		 p.b loc = vi.getObjBounds();
        		 LayoutInfo li = vi.getInfo();
        		double wd = 0;
        		double hd = 0;

        		float lowerLeft  = li.getLevelLeft();
        		float upperRight = li.getLevelRight();
        		float levelUp = li.getLevelUp();
        		float levelDown = li.getLevelDown();

     		    // The object box is grown by the level margins: d() gains levelLeft and
     		    // levelRight, and c() gains levelUp and levelDown. Example: a() 10, d() 100,
     		    // levelLeft 2 and levelRight 3 give x 8 and width 105.
     		    wd  = loc.d() + lowerLeft +upperRight;
     		    hd  = loc.c() + levelUp + levelDown;

     		    // The origin moves left and up by the same margins, so the growth surrounds the
     		    // object on all sides.
     		    float ix = (float) loc.a() - lowerLeft;
 			    float iy = (float) loc.b() - levelUp;
 			    float iw = (float)wd;
 			    float ih = (float)hd;

        		 ViewBounds viewbound = new ViewBounds();
        		 viewbound.setBounds(ix, iy, iw, ih);
				 mList.add(viewbound);

				 count++;
        	 }
         }
         // count only catches the case where every item was skipped; mList.size() is used from
         // here on.
         if(count<=0){
        	 return null;
         }
         
         // Merges entries whose top falls inside another entry's vertical span: the other entry is
         // removed and this entry takes its top. After any merge, i starts again at 0, because a
         // grown entry may now overlap entries already passed. Each merge removes one entry, so
         // the loop ends.
         for(int i = 0; i < mList.size(); i++) {
        	 ViewBounds item = mList.get(i);
        	 float y = item.getY();
        	 boolean changeNew = false;
     		 for(int j = 0; j < mList.size(); j++) {
     			 if(i != j){
     				 ViewBounds item1 = mList.get(j);
     				 float y1 = item1.getY();
     				 // The top must be strictly below the other top and at most at its bottom, so
     				 // an entry starting exactly on another's bottom edge is also merged.
     				 if(y > y1 && y <= y1+item1.getHeight()){//第一个Item 的y在第二个Item中间
     					item.setBounds(item.getX(), y1, Math.max(item.getHeight()+y , item1.getHeight()+y1), item.getWidth());
         				mList.remove(j);
         				// j steps back because the list shifted left after the removal.
         				j--;
         				changeNew = true;
     				 } 
     			 }
     		 }
     		 
     		 if(changeNew){
     			i = -1;
     		 }
         }
         
         int mListSize = mList.size();
         
         //只剩一个或没有时不存在间隔。
         if(mListSize<=1){
        	 return null;
         }
         float y = 0;//初始框线位置为0
         float height = 0;//最大间隔高度
     	 
     	// For each block, finds the nearest block whose top lies strictly below this block's top,
     	// and measures the space from this block's bottom to that top. The largest space wins.
     	// Example: a block at y 0 with height 10 and a block at y 25 give a gap of 15 starting at
     	// y 10.
     	for(int i = 0; i < mListSize; i++) {
	        	 ViewBounds item = mList.get(i);
	        	 float y0 = item.getY();
	        	 float y1 = Float.MAX_VALUE;
	         		 for(int j = 0; j < mListSize; j++) {
	         			 if(j != i){
	         				ViewBounds nextItem =  mList.get(j);
	         				 float yn = nextItem.getY();
	         				 if(y0 < yn && y1 > yn){
	         					y1 = yn;
	         				 }
	         			 }
	         		 }
	        	 
	        	 if(y1!=Float.MAX_VALUE){
	        		float exp = y1 - y0;
		        	 // Only a gap larger than the best so far replaces it. Overlapping blocks,
		        	 // whose space is negative, never count, and the first of several equal gaps
		        	 // is kept.
		        	 if(exp-item.getHeight()>height){
		        		y = item.getHeight()+y0;
		        		height = exp-item.getHeight();
		        	 }
	        	 }
	        	 
	        }

     	// Only y and height carry data; x and width are 0.
     	ViewBounds delimiterBound = new ViewBounds(0, y, 0, height);
			
		return delimiterBound;
    }
    
    
    
    /**
     * Combines the margin-grown bounds of the qualifying items. With isUnion, every item is merged
     * by ViewBounds.union. Otherwise the first item's bounds are kept and only widened to the
     * largest width seen. A null or empty list, or one where every item is skipped, returns null.
     */
    public static ViewBounds unionListBounds(List<LayoutItem> items2, boolean isUnion){
    	if(items2 == null) {
            return null;
        }
        int size = items2.size();
        if(size < 1) {
            return null;
        }
        
        ViewBounds retBounds = null;
        
        // One scratch object is refilled for each item.
        ViewBounds item = new ViewBounds();
         for(int i = 0; i < size; i++) {
        	LayoutItem vi = items2.get(i);
        	if(vi.getInfo()!=null && vi.getInfo().getLayoutType()<=3){
        		p.b loc = vi.getObjBounds();
        		LayoutInfo li = vi.getInfo();
        		double wd = 0;
        		double hd = 0;

        		float lowerLeft  = li.getLevelLeft();
        		float upperRight = li.getLevelRight();
        		float levelUp = li.getLevelUp();
        		float levelDown = li.getLevelDown();

     		    wd  = loc.d() + lowerLeft +upperRight;
     		    hd  = loc.c() + levelUp + levelDown;

     		    float ix = (float) loc.a() - lowerLeft;
 			    float iy = (float) loc.b() - levelUp;
 			    float iw = (float)wd;
 			    float ih = (float)hd;
			    		    
			    item.setBounds(ix, iy, iw, ih);
			    
				if(retBounds == null){
					// The first result is a new copy, so later writes to the scratch object do not
					// change it.
					retBounds = new ViewBounds(item.x, item.y, item.width, item.height);
				}else{
					if(isUnion){
						retBounds = retBounds.union(item);
					} else{
						// In width-only mode, x, y and height stay those of the first qualifying
						// item.
						if(item.width > retBounds.width){
							retBounds.width = item.width;
						}
					}
				}	
        	}
        }
        
        return retBounds;
    }
    /**
     * Works like unionListBounds but uses the raw object bounds with no level margins. Items whose
     * getType() is 4 are skipped unless addParaBound is true. Items whose getRow() is 49 have
     * adjustBottom subtracted from their b field before it is read.
     */
    public static ViewBounds unionListBoundsAdjusted(List<LayoutItem> items2, boolean isUnion, boolean addParaBound, float adjustBottom){
    	if(items2 == null) {
            return null;
        }
        int size = items2.size();
        if(size < 1) {
            return null;
        }
        
        ViewBounds retBounds = null;
        
        ViewBounds item = new ViewBounds();
         for(int i = 0; i < size; i++) {
        	LayoutItem vi = items2.get(i);
        	if((vi.getInfo()!=null && vi.getInfo().getLayoutType()<=3) && (vi.getType() != 4 || addParaBound)){  //处理图形的边框		
        		p.b loc = vi.getObjBounds();
			    // This writes to the b field of the object getObjBounds returned, before its value
			    // is read below.
			    if(vi.getRow() == 49){
			    	loc.b -= adjustBottom;
			    }

     		    float ix = (float) loc.a();
			    float iy = (float) loc.b();
			    float iw = (float) loc.d();
			    float ih = (float) loc.c();
			    		    
			    item.setBounds(ix, iy, iw, ih);
			    
				if(retBounds == null){
					retBounds = new ViewBounds(item.x, item.y, item.width, item.height);
				}else{
					if(isUnion){
						retBounds = retBounds.union(item);
					} else{
						if(item.width > retBounds.width){
							retBounds.width = item.width;
						}
					}
				}	
        	}
        }
        
        return retBounds;
    }

    /**
     * Lays out a cell's paragraphs side by side along x, each with no width limit, moving x on by
     * each paragraph's span. Paragraphs come from the cell's RowList in order and are appended to
     * the cell. Returns null when the cell has no rows, when layout produced fragments (after
     * saving the resume offset on the RowList), or when every row fits. Otherwise it returns the
     * view to retry, which also becomes the RowList's current row. The summed spans are stored
     * with setHeight.
     */
    public static LayoutView layoutHorizontal(float x, float y,
            float xlimit, float ylimit,
            SectionView sview,
            TableCellView2 cellview, Document2 idoc,  Vector fragments,
            Vector fragparas, LayoutContext context, ParagraphAttributes paraAttrs, BorderStyle linestyle, int fraglinetype, boolean invalidateSibling, boolean findstretch) {
        // Children are rebuilt below in row order, so any left from an earlier pass are dropped
        // first.
        cellview.clearChildren();
        RowList inset = cellview.getCellInset();
        LayoutView pview = inset.nextRow();
        if(null == pview) {
            return null;
        }
        pview.setParent(cellview);
        pview.getStartOffset(idoc);
        // End offset of the first paragraph. It is used only for the starting values of bits 2 and
        // 8.
        long end = pview.getEndOffset(idoc);
        long leadingTrim = paraAttrs.lastOffset; // choice: the page layouter's resume offset (fillPageStyle), as BasePageLayouter sets bit 2 for a view ending at or before lastOffset
        cellview.setDirection((short)0);
        pview.setPreView(null);
        // getPrevCell must not return null here. When the previous cell has flag 29, the check
        // that zeroes a paragraph's span is skipped.
        TableCellView2 prevcellview = (TableCellView2)cellview.getPrevCell();
        boolean mergeTop = prevcellview.isFlagSet(29);
        // Bits 0, 1 and 21 are set and bit 6 is cleared for every paragraph of this cell.
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 0, true);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 1, true);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 6, false);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 21, true);
        int cellConfig = context.textModel.contentKind; // choice: the frame type (first commit textModel.layoutType), which FrameLayoutEngine stores as textModel.contentKind
        // Layout types 14 and 16 fix bits 3, 8 and 2 for the whole cell. Other types recompute
        // bits 2 and 8 per paragraph against lastOffset.
        if(cellConfig == 14 || cellConfig == 16)
        {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, false);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, true);
        }
        else if(invalidateSibling) {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, false);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, false);
        } else {
            // Example: a first paragraph ending at 120 with lastOffset 150 sets bits 2 and 8;
            // ending at 200 clears both.
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, end <= leadingTrim);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, end <= leadingTrim);
        }

        // Bit 4 follows findstretch only for the first laid-out paragraph and is cleared after
        // that paragraph.
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 4, findstretch);
        // Bit 22 is set and is never cleared in this method.
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 22, true);

        // attr is one object refilled for every paragraph, so fields that fillParaAttrForView does
        // not rewrite carry over to the next paragraph.
        AttributeStyleManager istyle = (AttributeStyleManager)idoc.getAttributeStyleManager();
        CharAttributes attr = new CharAttributes();
        long cellend = cellview.getElemEnd(idoc);
        cellview.setHidden(false);
        // True only when the cell has no earlier follow part. It is turned off after the first
        // paragraph, so only that paragraph can lose its automatic space before.
        boolean setSpaceBefore = cellview.getPreFollow() == null;
        boolean layoutDone = cellview.isLayoutDone();
        // -1 marks that no hidden range has started.
        if(!attr.inBlock) {
            attr.blockStart = -1;
        }
        boolean setSpaceAfter = true;
        // Starts at Float.MAX_VALUE and is reduced by each span, so it only goes negative if the
        // spans exceed that value.
        float linelimit = Float.MAX_VALUE;
        // Border of the previously placed paragraph, kept so its right side can collapse into the
        // next paragraph's border.
        ManagedBorderBox prevLineBorder = null;
        LayoutView beforefrag = null;
        // Sum of the spans placed. A paragraph that is dropped as the retry view has its span
        // taken back out.
        float acc = 0;
        boolean fullfillfirst = false;
        LayoutView nexttry = null;
        // Set when a paragraph's span was forced to 0. It feeds setWidthFlag at the end.
        boolean hasZeroSpan = false;
        while(pview != null) {
            Paragraph ele = pview.getElement();
            // 隐藏段落：跳过，直到单元格末尾
            if(ViewUtil.isHiddenRange(idoc, istyle, context, paraAttrs, ele)) {
                // Marks a hidden range as open. The start is recorded only once, and the end moves
                // forward with each hidden paragraph.
                attr.inBlock = true;
                if(attr.blockStart == -1) {
                    attr.blockStart = ele.getStartOffset(idoc);
                }
                attr.blockEnd = ele.getEndOffset(idoc);
                // A hidden paragraph that ends exactly at the cell end is still appended and laid
                // out below. The cell is hidden only if nothing was appended before it, and the
                // hidden-range markers are cleared.
                if(cellend == pview.getEndOffset(idoc)) {
                    cellview.setHidden(cellview.getChildView() == null);
                    ele = pview.getElement();
                    attr.inBlock = false;
                    attr.blockStart = -1;
                    attr.blockEnd = -1;
                } else {
                    // Other hidden paragraphs are hidden and skipped. The next row is reset to
                    // offset 0 and examined again while it starts before the cell end.
                    pview.setHidden(true);
                    pview = inset.nextRow();
                    if(null != pview) {
                        ((ParaView)pview).setOffset(0);
                        if(cellend > pview.getStartOffset(idoc)) {
                            continue;
                        }
                        // A next row at or past the cell end closes the range and sets pview to
                        // null, which ends the loop.
                        attr.inBlock = false;
                        attr.blockStart = -1;
                        attr.blockEnd = -1;
                        pview = null;
                    } else {
                        attr.inBlock = false;
                        attr.blockStart = -1;
                        attr.blockEnd = -1;
                    }
                }
            }

            if(null == pview)
                break;
            // Clears any hidden mark and old next link from an earlier pass before the view is
            // appended.
            pview.setHidden(false);
            pview.setNextView(null);

            cellview.appendChild(pview);
            // Refills attr from this paragraph using the context's text model.
            istyle.fillParaAttrForView(context.textModel, ele, attr);
            // With trimCellSpacing, automatic space before is dropped only for the first
            // paragraph, and automatic space after only for the paragraph that ends at the cell
            // end.
            if(context.trimCellSpacing) {
                if(attr.spaceBeforeAuto && setSpaceBefore) { // choice: the automatic spacing flags fillParaAttrForView sets just above (spaceBeforeAuto/spaceAfterAuto), as the BasePageLayouter twin reads them
                    attr.spaceBefore = 0;
                }
                if(attr.spaceAfterAuto && (ele.getEndOffset(idoc) == cellend)) {
                    attr.spaceAfter = 0;
                }
            }

            if(setSpaceBefore) {
                setSpaceBefore = false;
            }

            if(invalidateSibling) {
                // kind is reset to 0 for every paragraph while the sibling is invalidated.
                attr.kind = 0;
            }
            if(!(context.allowTrim))
                attr.trimFlag = false;

            //无边框
            attr.hasBorder = attr.hasFrame =  attr.hasShading = attr.hasLine = false;
            if(cellConfig != 14 && cellConfig != 16)
            {
                if(!invalidateSibling) {
                    // Bits 2 and 8 track whether this paragraph ends at or before
                    // paraAttrs.lastOffset.
                    long pviewEnd = pview.getEndOffset(idoc);
                    boolean beforeTrim = pviewEnd <= leadingTrim;
                    fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, beforeTrim);
                    fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, pviewEnd <= leadingTrim);
                }
            }

            // A block paragraph skips border and span handling. It ends the walk unless it fits
            // completely, in which case the loop moves to the next row.
            if(attr.isBlock) {
                if(setSpaceAfter) {
                    setSpaceAfter = false;
                }
                // The block is laid out with no width limit and with allowSplit true.
                nexttry = fitFragmentToMax(x, y, ylimit,
                        idoc, fragments, fragparas, context, paraAttrs,
                        fraglinetype, pview, attr, cellend, layoutDone, true);
                // Fragments left in the vector mean layout must continue elsewhere. The end offset
                // is saved on the RowList, and null is returned so the caller handles them.
                if(fragments.size() > 0) {
                    inset.setOffset(pview.getEndOffset(idoc));
                    return null;
                }
                // A retry view is invalidated and the loop stops; after the loop it becomes the
                // current row.
                if(null != nexttry) { //no fill
                    nexttry.setInvalidate(true);
                } else {
                    // A fully fitted block moves on to the next distinct row, which is reset to
                    // offset 0 and unlinked from its predecessor.
                    LayoutView next = inset.nextRow();
                    if(next != pview && next != null) {
                        ((ParaView)next).setOffset(0);
                        next.setPreView(null);
                        beforefrag = pview;
                        pview = next;
                        continue;
                    }
                    pview.setNextView(null);
                    nexttry = null;
                }
                break;
            } else {
                // Border for this paragraph in direction 0, computed against the previous
                // paragraph beforefrag, which is null for the first paragraph.
                ManagedBorderBox border = DirectionUtil.getCellBorder(beforefrag, (ParaView)pview, paraAttrs, attr, (short)0);

                // 与上一段边框相连时，收回上一段右侧的边框宽度
                boolean mergedBorder;
                float valign;
                // When both paragraphs have borders and the previous border has flagFour, the
                // previous border's right padding and right extent are taken back from x, the
                // limit and the total. If the current border's fixedSide is 2, its thickness is
                // then added. Example: padding 2, extent 1 and thickness 1.5 move x by -3 and then
                // by +1.5.
                if(null != prevLineBorder && null != border && prevLineBorder.flagFour) {
                    float detX = (prevLineBorder.rightPadding + prevLineBorder.getRightExtent());
                    x -= detX;
                    linelimit += detX;
                    acc -= detX;
                    if(border.fixedSide == 2) {
                        x += border.thickness;
                        linelimit -= border.thickness;
                        acc += border.thickness;
                        // valign is written into the previous border's right padding once this
                        // paragraph has been laid out.
                        valign = border.thickness;
                    } else {
                        valign = 0;
                    }
                    mergedBorder = true;
                } else {
                    valign = 0;
                    mergedBorder = false;
                }

                // Laid out at the possibly shifted x, with no width limit.
                nexttry = fitFragmentToMax(x, y, ylimit,
                                idoc, fragments, fragparas, context, paraAttrs,
                                fraglinetype, pview, attr, cellend, layoutDone, true);

                // Mode 2 recomputes the left inset after layout. The first paragraph gets no left
                // inset. A before space given in characters becomes that count times the first
                // child's width. Otherwise the inset stays as it was. The view moves by the
                // change. Example: 2 units times a width of 10 gives 20; with an old inset of 5
                // the view moves 15 to the right.
                if(context.layoutMode == 2) { // choice: the piece-5 twin of this passage (dc.layoutMode == 2 further down) reads layoutMode
                    float leftInset = pview.getLeftInset();
                    AttributeSet2 attributes = ele.getAttributes();
                    float before;
                    if(setSpaceAfter) {
                        before = 0;
                        setSpaceAfter = false;
                    } else if(istyle.isParaBeforeSpaceByChar(attributes)) {
                        before = istyle.getParaBeforeSpace(attributes) * pview.getChildView().getWidth();
                    } else {
                        before = leftInset;
                    }
                    pview.setLeftInset(before);
                    pview.setX(pview.getX() + before - leftInset);
                    // The last row gets no right inset, and an after space given in characters
                    // becomes that count times the last child's width.
                    float rightInset = pview.getRightInset();
                    if(inset.peekRow() == null) {
                        rightInset = 0;
                    } else if(istyle.isParaAfterSpaceByChar(attributes)) {
                        rightInset = istyle.getParaAfterSpace(attributes) * pview.getLastChild().getWidth();
                    }
                    pview.setRightInset(rightInset);
                }

                // Span along x (axis 0), read after any inset change.
                float leftwidth = pview.getLayoutSpan((byte)0);
                // A one-position inline paragraph at the very end of the cell, preceded by a type
                // 4 row and not selected, adds no span, unless the previous cell has flag 29.
                if (!mergeTop && isSelectedInlineEnd(cellview, pview, idoc, context))
                {
                    leftwidth = 0;
                    hasZeroSpan = true;
                }
                long offset2 = pview.getEndOffset(idoc);
                // Checked after the span is known but before it is counted.
                if(fragments.size() > 0) {
                    inset.setOffset(offset2);
                    return null;
                }
                // linelimit and acc change together, so acc is the total width placed.
                linelimit -= leftwidth;
                acc += leftwidth;

                // Stops after this paragraph when it has no span while an earlier paragraph exists
                // (unless the sibling is invalidated), when the limit went negative, or when
                // layout returned a retry view. If the retry view is this paragraph, it is
                // unlinked, all children are cleared when it was the last child, and its span is
                // taken back out of acc.
                if((null != beforefrag && leftwidth <= 0 && !invalidateSibling)
                		|| linelimit < 0 || (null != nexttry)) {
                    if (nexttry == pview)
                    {
                        if(pview.getPreView() != null) {
                            pview.getPreView().setNextView(null);
                        }
                        pview.setPreView(null);
                        if(cellview.getLastChild() == pview) {
                            cellview.clearChildren();
                        }
                        acc -= leftwidth;
                    }
                    fullfillfirst = true;
                }
                // findstretch applies only to the first laid-out paragraph.
                if(findstretch) {
                    fraglinetype = TextLayoutUtil.setBit(fraglinetype, 4, false);
                    findstretch = false;
                }
                // The previous border is collapsed on its right side only now, after the current
                // paragraph has been placed.
                if(mergedBorder) {
                    prevLineBorder.setRightCollapsed(true);
                    prevLineBorder.rightPadding = valign;
                }
                // x moves to where the next paragraph starts.
                x += leftwidth;
                LayoutView next;
                // If layout ran past the paragraph's element end, the rows up to that offset are
                // hidden and the next row resumes from that offset with hidden status 3. Otherwise
                // the next row starts again at offset 0.
                if(offset2 > pview.getElemEnd(idoc)) {
                    inset.hideRowsAfter(offset2, idoc);
                    next = inset.peekRow();
                    if(next != null) {
                        ParaView para = (ParaView)next;
                        para.setFragOffset(offset2, idoc);
                        para.setHiddenParaStatus(3);
                    }
                } else {
                    next = inset.peekRow();
                    if(next != null) {
                        ((ParaView)next).setOffset(0);
                    }
                }

                // Leaving here means the peeked next row is not taken.
                if(fullfillfirst) {
                    break;
                }

                // The row is taken only while linelimit is positive. When the limit is exactly 0,
                // the peeked row becomes pview without being taken from the RowList. Running out
                // of distinct rows ends the loop with nothing to retry.
                if(linelimit > 0) {
                    next = inset.nextRow();
                    if (next == pview || next == null) {
                        pview.setNextView(null);
                        nexttry = null;
                        break;
                    }
                }
                // The placed paragraph and its border become the previous ones for the next pass.
                beforefrag = pview;
                prevLineBorder = border;
                pview = next;
            }
        }
        // The retry view is invalidated and made the RowList's current row, so the next layout
        // call resumes there.
        if(null != nexttry) {
            nexttry.setInvalidate(true);
            inset.setCurrentRow(nexttry);
        }

        // The flag is set only when a span was zeroed and the cell finished without a retry view.
        cellview.setWidthFlag(hasZeroSpan && nexttry == null);
        // The RowList receives the summed widths through setHeight.
        inset.setHeight(acc);
        return nexttry;
    }

    /**
     * Lays out a cell's paragraphs from y downward within ylimit, using the same RowList walk,
     * flag bits and return rules as layoutHorizontal. It adds the following. Merged cells fill
     * attributes from TableUtils2.documentModel. View types 14, 16 and 18 never take the block
     * path. Continued cells lay a following kind 4 paragraph as kind 1. Hidden rows of content
     * types 0 to 5 hide the cell. Layout stops once a paragraph reaches paraAttrs.pageLimit while
     * the RowList offset is positive.
     */
    public static LayoutView layoutVertical(float x, float y,
        float xlimit, float ylimit,
        SectionView sview,
        TableCellView2 cellview, Document2 idoc,  Vector fragments,
        Vector fragparas, LayoutContext context, ParagraphAttributes paraAttrs, BorderStyle linestyle, int fraglinetype, boolean invalidateSibling, boolean findstretch, int viewtype, boolean useParentRow) {
    	// Read before the children are cleared. It chooses the attribute source and turns off
    	// border computation.
    	boolean isMerge = cellview.isMerged();
        cellview.clearChildren();
        RowList inset = cellview.getCellInset();
        LayoutView pview = inset.nextRow();
        if(null == pview) {
            // An empty cell records height 0 before returning.
            inset.setHeight(0);
            return null;
        }
        pview.setParent(cellview);
        pview.getStartOffset(idoc);
        long end = pview.getEndOffset(idoc);
        long leadingTrim = paraAttrs.lastOffset; // choice: as at layoutHorizontal above
        // A positive pageLimit lets layout stop early, further down, once a paragraph ends at or
        // after it.
        long trimLag = paraAttrs.pageLimit; // choice: fillPageStyle's pageLimit, where the page layouter stops once lastOffset > 0
        cellview.setDirection((short)2);
        pview.setPreView(null);
        TableCellView2 prevcellview = (TableCellView2)cellview.getPrevCell();
        // getPrevCell must not return null. Flag 29 on the previous cell turns off the
        // span-zeroing check.
        boolean mergeTop = prevcellview.isFlagSet(29);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 0, true);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 1, true);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 6, false);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 21, true);
        // viewtype here does the job that the context's content kind does in layoutHorizontal.
        if(viewtype == 14 || viewtype == 16)
        {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, false);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, true);
        }
        else if(invalidateSibling) {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, false);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, false);
        } else {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, end <= leadingTrim);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, end <= leadingTrim);
        }

        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 4, findstretch);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 22, true);

        AttributeStyleManager istyle = (AttributeStyleManager)idoc.getAttributeStyleManager();
        CharAttributes attr = new CharAttributes();
        long cellend = cellview.getElemEnd(idoc);
        cellview.setHidden(false);
        boolean setSpaceBefore = cellview.getPreFollow() == null;
        // These view types have isBlock forced off after attributes are filled, so they always
        // take the bordered path.
        boolean wordTable = viewtype == 18 || viewtype == 14 || viewtype == 16;
        boolean layoutDone = cellview.isLayoutDone();
        // The cell element's grandparent is dereferenced, so it must exist. When it has type 54,
        // blockStart keeps the value the new attribute object started with.
        if(!attr.inBlock && cellview.getCellInfo().getParent().getParent().getType() != 54) {
            attr.blockStart = -1;
        }
        // True when the strategy reports this cell as continued. It drives the kind 4 substitution
        // below.
        boolean merge = cellview.getTableContext().isContinued(cellview);
        float curY = y;
        // Height still free, reduced by each span. curY tracks the top of the next paragraph.
        float linelimit = ylimit;
        ManagedBorderBox prevLineBorder = null;
        // Only assigned for unmerged cells, so in a merged cell it stays null and the border
        // collapse below never happens.
        ManagedBorderBox border = null;
        boolean setSpaceAfter = true;
        boolean fullfillfirst = false;
        LayoutView nexttry = null;
        // The last paragraph placed in full. It becomes beforefrag when the loop ends at its top
        // test.
        LayoutView left = null;
        boolean hasZeroSpan = false;
        float acc = 0;
        LayoutView beforefrag = null;
        while(true) {
            // Layout stops once the height is used up or the rows run out, and the last fully
            // placed paragraph becomes beforefrag.
            if(linelimit <= 0 || null == pview) {
                beforefrag = left;
                break;
            }
            Paragraph ele = pview.getElement();
            pview.setHidden(false);
            pview.setNextView(null);

            cellview.appendChild(pview);
            TextModel model = context.textModel;
            // The model's allowTableSplit is forced on while attributes are filled and then put back.
            // Merged cells read from TableUtils2.documentModel and carry the table key.
            boolean savemark = model.allowTableSplit;
            model.allowTableSplit = true;
            if (isMerge) {
                istyle.fillParaAttrForView(TableUtils2.documentModel, ele, attr);
                // A merged cell also copies the strategy's table key into attr.
                attr.tableKey = cellview.getTableContext().getTableKey();
            } else {
                istyle.fillParaAttrForView(model, ele, attr);
            }
            model.allowTableSplit = savemark;
            if (wordTable) attr.isBlock = false;
            if(context.trimCellSpacing) {
                if(attr.spaceBeforeAuto && setSpaceBefore) { // choice: the automatic spacing flags fillParaAttrForView sets just above (spaceBeforeAuto/spaceAfterAuto), as the BasePageLayouter twin reads them
                    attr.spaceBefore = 0;
                }
                if(attr.spaceAfterAuto && (ele.getEndOffset(idoc) == cellend)) {
                    attr.spaceAfter = 0;
                }
            }
            if(setSpaceBefore) {
                setSpaceBefore = false;
            }
            boolean beforeTrim = false;
            if(invalidateSibling) {
                attr.kind = 0;
            }
            if(!(context.allowTrim))
                attr.trimFlag = false;

            //无边框
            attr.hasBorder = attr.hasFrame =  attr.hasShading = attr.hasLine = false;
            // Every paragraph in this direction gets ratio 0.35.
            attr.ratio = 0.35f;
            // The same per-paragraph bits 2 and 8 as in layoutHorizontal. They are skipped for
            // types 14 and 16 and while the sibling is invalidated.
            if(viewtype != 14 && viewtype != 16 && !invalidateSibling) {
                long pviewEnd = pview.getEndOffset(idoc);
                if(pviewEnd <= leadingTrim) {
                    beforeTrim = true;
                }
                fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, beforeTrim);
                fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, pviewEnd <= leadingTrim);
            }
            // 续接单元格中的后续段落临时改用 1 类型排版，排完后恢复
            int kind = attr.kind;
            if(merge && pview.getPreView() != null && attr.kind == 4) {
                attr.kind = 1;
            }
            // Block paragraphs skip border and inset handling, and they neither move curY nor
            // reduce linelimit.
            if(attr.isBlock) {
                // With useParentRow, the view keeps its own position and gets the height left
                // below it, ylimit minus the view's y plus y. Example: ylimit 200, y 50 and a view
                // at y 80 leave 170.
                if(useParentRow) {
                    nexttry = layoutCellParagraph(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                            pview.getX(), pview.getY(), xlimit, ylimit - pview.getY() + y, cellend, true, fraglinetype, false, cellview);
                    beforefrag = pview;
                } else {
                    nexttry = layoutCellParagraph(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                            x, curY, xlimit, linelimit, cellend, true, fraglinetype, false, cellview);
                    beforefrag = pview;
                }
                // Fragments trigger the same exit as in the bordered path: the offset is saved and
                // null is returned.
                long pviewEnd = beforefrag.getEndOffset(idoc);
                if(fragments.size() > 0) {
                    inset.setOffset(pviewEnd);
                    return null;
                }
                if(null != nexttry) {
                    nexttry.setInvalidate(true);
                    break;
                }
                // A fully fitted block hands over to the next distinct row, whose offset and back
                // link are reset, and the block becomes left.
                pview = inset.nextRow();
                if(pview != beforefrag && pview != null) {
                    ((ParaView)pview).setOffset(0);
                    pview.setPreView(null);
                    left = beforefrag;
                    if(setSpaceAfter) {
                        setSpaceAfter = false;
                    }
                    continue;
                }
                beforefrag.setNextView(null);
                nexttry = null;
                break;
            }
            if(!isMerge) {
                // Border in direction 2, computed against the previous paragraph.
                border = DirectionUtil.getCellBorder(beforefrag, (ParaView)pview, paraAttrs, attr, (short)2);
            }
            // 与上一段边框相连时，收回上一段底部的边框高度
            boolean mergedBorder;
            float valign;
            // flagTwo on the previous border collapses the vertical pair. Its bottom padding and
            // extent are taken back from curY, the limit and acc. When the current border's
            // fixedSide is 0, its top padding is added. Example: padding 2, extent 1 and top
            // padding 1.5 move curY by -3 and then by +1.5.
            if(null != prevLineBorder && null != border && prevLineBorder.flagTwo) {
                float detY = prevLineBorder.bottomPadding + prevLineBorder.getBottomExtent();
                curY -= detY;
                linelimit += detY;
                acc -= detY;
                if(border.fixedSide == 0) {
                    curY += border.topPadding;
                    linelimit -= border.topPadding;
                    acc += border.topPadding;
                    valign = border.topPadding;
                } else {
                    valign = 0;
                }
                mergedBorder = true;
            } else {
                valign = 0;
                mergedBorder = false;
            }
            // For content types 0 to 5, a hidden row hides both the cell and this paragraph, and
            // marks the paragraph's whole range as a hidden block before layout.
            if(idoc.getContentType() >= 0 && idoc.getContentType() <= 5
                    && ((AttributeStyleManager)idoc.getAttributeStyleManager()).isHiddenCell((TableRow)cellview.getCellInfo().getParent(), context)) { // choice: a cell's row is its parent, as TableModelOps reads (RowElement) cell.getParent()
                cellview.setHidden(true);
                pview.setHidden(true);
                attr.inBlock = true;
                attr.blockStart = ele.getStartOffset(idoc);
                attr.blockEnd = ele.getEndOffset(idoc);
            }
            // The adapted pass in layoutCellParagraph runs only for a cell already laid out whose
            // sibling is not invalidated.
            nexttry = layoutCellParagraph(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                    x, curY, xlimit, linelimit, cellend, true, fraglinetype, !invalidateSibling && layoutDone, cellview);
            // Mode 2 recomputes the top and bottom insets the way layoutHorizontal handles left
            // and right, but using child heights. The first paragraph gets no top inset and the
            // last row no bottom inset.
            if(context.layoutMode == 2) { // choice: the twin passage reads dc.layoutMode == 2
                float topInset = pview.getTopInset();
                AttributeSet2 attributes = ele.getAttributes();
                float before;
                if(setSpaceAfter) {
                    before = 0;
                    setSpaceAfter = false;
                } else if(istyle.isParaBeforeSpaceByChar(attributes)) {
                    before = istyle.getParaBeforeSpace(attributes) * pview.getChildView().getHeight();
                } else {
                    before = topInset;
                }
                pview.setTopInset(before);
                pview.setY(pview.getY() + before - topInset);
                float bottomInset = pview.getBottomInset();
                if(inset.peekRow() == null) {
                    bottomInset = 0;
                } else if(istyle.isParaAfterSpaceByChar(attributes)) {
                    bottomInset = istyle.getParaAfterSpace(attributes) * pview.getLastChild().getHeight();
                }
                pview.setBottomInset(bottomInset);
            }
            // Span along the vertical axis (1).
            float layoutSpan = pview.getLayoutSpan((byte)1);
            if(!mergeTop && isSelectedInlineEnd(cellview, pview, idoc, context)) {
                layoutSpan = 0;
                hasZeroSpan = true;
            }
            if(merge && pview.getPreView() != null && attr.kind == 4) {
                attr.kind = kind;
            }
            long pviewEnd = pview.getEndOffset(idoc);
            if(fragments.size() > 0) {
                inset.setOffset(pviewEnd);
                return null;
            }
            linelimit -= layoutSpan;
            acc += layoutSpan;
            // Same stop rules as layoutHorizontal. Taking the span back out of acc keeps acc equal
            // to the height actually placed.
            if((null != beforefrag && layoutSpan <= 0 && !invalidateSibling)
                    || linelimit < 0 || (null != nexttry)) {
                if(nexttry == pview) {
                    if(pview.getPreView() != null) {
                        pview.getPreView().setNextView(null);
                    }
                    pview.setPreView(null);
                    if(cellview.getLastChild() == pview) {
                        cellview.clearChildren();
                    }
                    acc -= layoutSpan;
                }
                fullfillfirst = true;
            }
            if(findstretch) {
                fraglinetype = TextLayoutUtil.setBit(fraglinetype, 4, false);
                findstretch = false;
            }
            // The previous border's bottom collapses only after this paragraph has been placed.
            if(mergedBorder) {
                prevLineBorder.setBottomCollapsed(true);
                prevLineBorder.bottomPadding = valign;
            }
            // The next paragraph starts below this one.
            curY += layoutSpan;
            LayoutView next;
            if(pviewEnd > pview.getElemEnd(idoc)) {
                inset.hideRowsAfter(pviewEnd, idoc);
                next = inset.peekRow();
                if(next != null) {
                    ParaView para = (ParaView)next;
                    para.setFragOffset(pviewEnd, idoc);
                    para.setHiddenParaStatus(3);
                }
            } else if(trimLag > 0 && inset.getOffset() > 0 && pviewEnd >= trimLag) {
                beforefrag = pview;
                break;
            } else {
                next = inset.peekRow();
                if(next != null) {
                    ((ParaView)next).setOffset(0);
                }
            }
            if(!fullfillfirst) {
                // As in layoutHorizontal, a limit of exactly 0 reuses the peeked row without
                // taking it.
                if(linelimit > 0) {
                    next = inset.nextRow();
                    if(next == pview || next == null) {
                        pview.setNextView(null);
                        beforefrag = pview;
                        nexttry = null;
                        break;
                    }
                }
                beforefrag = pview;
                left = beforefrag;
                prevLineBorder = border;
                pview = next;
                continue;
            }
            beforefrag = pview;
            break;
        }
        // When the retry view is the last placed paragraph, it is unlinked from its predecessor,
        // or removed as the cell's first child when it has none.
        if(null != nexttry) {
            if(nexttry == beforefrag) {
                LayoutView preView = beforefrag.getPreView();
                if(preView != null) {
                    preView.setNextView(null);
                } else if(cellview.getChildView() == beforefrag) {
                    cellview.setChildView(null);
                }
            }
            nexttry.setInvalidate(true);
            inset.setCurrentRow(nexttry);
        }
        // acc is the total height placed by bordered paragraphs; block paragraphs add nothing to
        // it.
        inset.setHeight(acc);
        cellview.setWidthFlag(hasZeroSpan && nexttry == null);
        return nexttry;
    }

    /**
     * Lays out one paragraph view through DirectionUtil.layoutParagraph with xlimit as the width
     * limit. For a type 3 view in a cell already laid out, four TextModel options and the level
     * limit are changed for the call and put back afterwards. layoutShift is reset to 0 on both
     * paths.
     */
    private static LayoutView fitFragment(float x, float y, float ylimit, Document2 idoc, Vector fragments, Vector fragparas,
            LayoutContext context, ParagraphAttributes paraAttrs, int fraglinetype, LayoutView pview, CharAttributes attr, long cellend, float xlimit,
            boolean layoutDone, boolean allowSplit) {
        if(pview.getType() == 3 && layoutDone) {
            // 临时改动排版选项，排版后恢复
            boolean savedAdjust = context.textModel.adjustLines;
            boolean savedWidow = context.textModel.widowControl;
            boolean savedSnap = context.textModel.snapToGrid;
            boolean savedFixed = context.textModel.fixedLayout;
            // adjustLines, widowControl and snapToGrid are turned off and fixedLayout on, for this
            // call only.
            context.textModel.adjustLines = false;
            context.textModel.widowControl = false;
            context.textModel.snapToGrid = false;
            context.textModel.fixedLayout = true;
            byte savedLevel = paraAttrs.levelLimit;
            // A level limit above 1 is capped at 1; for example, 3 becomes 1 during the call and
            // is 3 again after it.
            if(paraAttrs.levelLimit > 1) {
                paraAttrs.levelLimit = 1;
            }
            LayoutView result = DirectionUtil.layoutParagraph(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                    x, y, xlimit, ylimit, cellend, allowSplit, fraglinetype);
            // Reset after layout returns and before the options are restored.
            attr.layoutShift = 0;
            context.textModel.widowControl = savedWidow;
            context.textModel.adjustLines = savedAdjust;
            context.textModel.snapToGrid = savedSnap;
            context.textModel.fixedLayout = savedFixed;
            paraAttrs.levelLimit = savedLevel;
            return result;
        }
        attr.layoutShift = 0;
        return DirectionUtil.layoutParagraph(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                x, y, xlimit, ylimit, cellend, allowSplit, fraglinetype);
    }

    /**
     * Same as fitFragment, except that layoutParagraph always receives Float.MAX_VALUE as the
     * width, so this method sets no width limit of its own.
     */
    private static LayoutView fitFragmentToMax(float x, float y, float ylimit, Document2 idoc, Vector fragments, Vector fragparas,
            LayoutContext context, ParagraphAttributes paraAttrs, int fraglinetype, LayoutView pview, CharAttributes attr, long cellend,
            boolean layoutDone, boolean allowSplit) {
        if(pview.getType() == 3 && layoutDone) {
            // 临时改动排版选项，排版后恢复
            boolean savedAdjust = context.textModel.adjustLines;
            boolean savedWidow = context.textModel.widowControl;
            boolean savedSnap = context.textModel.snapToGrid;
            boolean savedFixed = context.textModel.fixedLayout;
            context.textModel.adjustLines = false;
            context.textModel.widowControl = false;
            context.textModel.snapToGrid = false;
            context.textModel.fixedLayout = true;
            byte savedLevel = paraAttrs.levelLimit;
            if(paraAttrs.levelLimit > 1) {
                paraAttrs.levelLimit = 1;
            }
            LayoutView result = DirectionUtil.layoutParagraph(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                    x, y, Float.MAX_VALUE, ylimit, cellend, allowSplit, fraglinetype);
            attr.layoutShift = 0;
            context.textModel.widowControl = savedWidow;
            context.textModel.adjustLines = savedAdjust;
            context.textModel.snapToGrid = savedSnap;
            context.textModel.fixedLayout = savedFixed;
            paraAttrs.levelLimit = savedLevel;
            return result;
        }
        attr.layoutShift = 0;
        return DirectionUtil.layoutParagraph(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                x, y, Float.MAX_VALUE, ylimit, cellend, allowSplit, fraglinetype);
    }
	
	/**
	 * 布局单元格中的段落；对适配的段落临时关闭上下文中的相关设置后再布局。
	 */
	protected static LayoutView layoutCellParagraph(Document2 mController, LayoutContext context, ParagraphAttributes pAttr, CharAttributes cAttr, ParaView basic, Vector pLines,
	                                       Vector ol, float x, float y, float column, float pw, long pos, boolean needLayout, int flag, boolean adapted,
	                                       CellView model) {
		// For an adapted type 3 view, layoutWidth holds the column, autoNumber, bulletNumber and
		// numberFormat are turned off and excludeComments on, autoFit is capped at 1, and the
		// paragraph is laid out with a width limit of 1.0737418E09F. Everything is put back
		// afterwards. Other views are laid out once with the column as the width. layoutWidth ends
		// at 0 on both paths.
		if (basic.getType() == 3 && adapted) {
			cAttr.layoutWidth = column;
			Math.min(1.0f, cAttr.layoutWidth);
			boolean an = context.settings.autoNumber;
			boolean bn = context.settings.bulletNumber;
			boolean numberF = context.settings.numberFormat;
			boolean nd = context.settings.excludeComments;
			context.settings.autoNumber = false;
			context.settings.bulletNumber = false;
			context.settings.numberFormat = false;
			context.settings.excludeComments = true;
			byte autoFit = pAttr.autoFit;
			if (pAttr.autoFit > 1) {
				pAttr.autoFit = 1;
			}
			// Bit 28 (0xa + 0x12) is set to whether the view is the cell's first row, but only
			// when the integer part of column is above 1 and the cell fits text; otherwise flag
			// passes unchanged. Example: a column of 2.5 qualifies and 1.9 does not. The cast
			// needs model to be a TableCellView2 whenever the first test passes.
			LayoutView por = DirectionUtil.layoutParagraph(mController, context, pAttr, cAttr, basic, pLines, ol, x, y, 1.0737418E09F, pw, pos, needLayout,
					compare(column, 1.337F, 0x4) && ((TableCellView2)model).getCellProperties().isFitText() ? TextLayoutUtil.setBit(flag, 0xa + 0x12, isFirstRowCell(model, basic)) : flag); // choice: the cell view's properties are getCellProperties() (CellAttrModel), fitText its isFitText()
			cAttr.layoutWidth = 0;
			context.settings.bulletNumber = bn;
			context.settings.autoNumber = an;
			context.settings.numberFormat = numberF;
			context.settings.excludeComments = nd;
			pAttr.autoFit = autoFit;
			
			return por;
		} else {
			cAttr.layoutWidth = 0;
			return DirectionUtil.layoutParagraph(mController, context, pAttr, cAttr, basic, pLines, ol, x, y, column, pw, pos, needLayout, flag);
		}
	}
	
	/**
	 * Returns the view itself or its nearest ancestor of type 5, or null if there is none.
	 */
	public static LayoutView findTableAncestor(LayoutView mainV) {
		while (mainV != null) {
			if (mainV.getType() == 5) {
				return mainV;
			}
			mainV = mainV.getParent();
		}
		
		return null;
	}
	
	/**
	 * Grows bounds in place so it also covers the given rectangle. Example: bounds 0,0,10,10 and
	 * rectangle 5,-2,10,4 give 0,-2,15,12. A zero-size rectangle still pulls the bounds out to its
	 * corner point.
	 */
	public static void unionBounds(float x, float y,
	                                  float width, float height, ViewBounds bounds) {
		float x1 = Math.min(bounds.x, x);
		float x2 = Math.max(bounds.x + bounds.width, x + width);
		float y1 = Math.min(bounds.y, y);
		float y2 = Math.max(bounds.y + bounds.height, y + height);
		
		bounds.x = x1;
		bounds.y = y1;
		bounds.width = x2 - x1;
		bounds.height = y2 - y1;
	}
	
	
	public static void layoutNode(Document2 mController, LayoutContext context,
	                                 ParagraphAttributes pAttr, CharAttributes cAttr, Vector pLines, Vector ol,
	                                 long start, long end, int flag, ParaView basic, long pp, float maxWidth) {
		// A single layout pass in direction 2, with maxWidth as the width limit.
		basic.layout(mController, context,
				pAttr, cAttr,
				pLines, ol,
				null,
				start, end,
				pp, (short) 2,
				flag, maxWidth);
	}
	
	/**
	 * 布局节点；随后在临时关闭上下文中的相关设置的情况下再布局一次。
	 */
	protected static void layoutForMeasure(Document2 mController, LayoutContext context,
	                                 ParagraphAttributes pAttr, CharAttributes cAttr, Vector pLines, Vector ol,
	                                 long start, long end, long pp, int flag, ParaView basic, boolean adapted) {
		
		// The plain pass is skipped for an adapted type 3 view, which then gets only the
		// restricted pass below.
		if (!(basic.getType() == 3 && adapted)) {
			basic.layout(mController, context,
					pAttr, cAttr,
					pLines, ol,
					null,
					start, end,
					pp, (short) 0,
					flag, Float.MAX_VALUE);
		}
		// autoNumber, bulletNumber and numberFormat are turned off, excludeComments is turned on
		// and autoFit is capped at 1, for the second pass only.
		boolean anumn = context.settings.autoNumber;
		boolean bulletn = context.settings.bulletNumber;
		boolean nd = context.settings.numberFormat;
		boolean ap = context.settings.excludeComments;
		context.settings.autoNumber = false;
		context.settings.bulletNumber = false;
		context.settings.numberFormat = false;
		context.settings.excludeComments = true;
		byte autofit = pAttr.autoFit;
		if (pAttr.autoFit > 1) {
			pAttr.autoFit = 1;
		}
		
		// Second pass with bit 28 set and no width limit.
		basic.layout(mController, context,
				pAttr, cAttr,
				pLines, ol,
				null,
				start, end,
				pp, (short) 0,
				TextLayoutUtil.setBit(flag, 0xa + 0x12, true), Float.MAX_VALUE);
		
		// layoutWidth is left at 0 after both passes.
		cAttr.layoutWidth = 0;
		
		context.settings.bulletNumber = bulletn;
		context.settings.autoNumber = anumn;
		context.settings.numberFormat = nd;
		context.settings.excludeComments = ap;
		
		pAttr.autoFit = autofit;
		
	}
	
	public static void joinCell(ParaView ot, TableCellView2 bk,
	                                     Document2 document2,
	                                     LayoutContext context,
	                                     ParagraphAttributes pAttr, int flag,
	                                     Vector pLines, Vector ol, boolean bn) {
		// The paragraph is attached to the cell view bk for layout and handed back to its original
		// parent at the end.
		LayoutView bv = ot.getParent();
		ot.setParent(bk);
		// bk's direction is set to 2 and stays that way after the call.
		bk.setDirection((short) 2);
		// Fixed bits: 0, 1, 21, 8, 4 and 22 on; 6, 3 and 2 off. None of them depends on the
		// paragraph.
		flag = TextLayoutUtil.setBit(flag, 0, true);
		flag = TextLayoutUtil.setBit(flag, 1, true);
		flag = TextLayoutUtil.setBit(flag, 6, false);
		flag = TextLayoutUtil.setBit(flag, 21, true);
		flag = TextLayoutUtil.setBit(flag, 3, false);
		flag = TextLayoutUtil.setBit(flag, 8, true);
		flag = TextLayoutUtil.setBit(flag, 2, false);
		flag = TextLayoutUtil.setBit(flag, 4, true);
		flag = TextLayoutUtil.setBit(flag, 22, true);
		Paragraph element = ot.getElement();
		AttributeStyleManager attrManage = (AttributeStyleManager) document2.getAttributeStyleManager();
		CharAttributes cAttr = new CharAttributes();
		long pp = bk.getElemEnd(document2);
		boolean selected = bn;
		// A paragraph in a hidden range stays visible only if it ends at the cell end and bn is
		// true; otherwise it is hidden. Either way its offset is reset to 0.
		if (ViewUtil.isHiddenRange(document2, attrManage, context, pAttr, element)) {
			selected = pp == ot.getEndOffset(document2) ? bn : false;
			ot.setHidden(!selected);
			ot.setOffset(0);
		} else {
			ot.setHidden(false);
		}
		attrManage.fillParaAttrForView(context.textModel, element, cAttr); // choice: the context's TextModel filter (as at :1289)
		// Level 0 and the cleared break, keep and widow flags let the paragraph be laid out in one
		// piece.
		cAttr.level = 0;
		
		if (!context.highlightAllowed) {
			cAttr.highlightEnabled = false;
		}
		cAttr.pageBreakBefore = false;
		cAttr.keepWithNext = false;
		cAttr.keepLinesTogether = false; // choice: the keep-lines and widow (-319 bits 1, 0) fields fillParaAttrForView fills and the layouter reads
		cAttr.isolatedParaControl = false;
		
		// Laid out at 0,0 with no width or height limit.
		DirectionUtil.layoutParagraph(document2, context, pAttr, cAttr, ot, pLines, ol,
				0.0f, 0.0f, Float.MAX_VALUE, Float.MAX_VALUE, pp, true, flag);
		
		// clearAll resets the attribute object after layout.
		cAttr.clearAll();
		
		ot.setParent(bv);
	}

	/**
	 * 按比较方式比较两个数值的整数部分。
	 */
	static boolean compare(float anl, float column, int flag) {
		// Each side is truncated toward zero by the int cast before comparing, so 3.9 and 3.1 are
		// equal and -0.5 counts as 0. Flags 1 to 6 mean <, <=, ==, >, >= and !=; any other flag
		// gives false.
		switch (flag) {
			case 1:
				return (int) anl < (int) column;
			case 2:
				return (int) anl <= (int) column;
			case 3:
				return (int) anl == (int) column;
			case 4:
				return (int) anl > (int) column;
			case 5:
				return (int) anl >= (int) column;
			case 6:
				return (int) anl != (int) column;
			default:
				return false;
		}
	}
	
	/**
	 * 判断是否为特殊视图节点
	 */
	public static boolean isSpecialType(int type) {
		// True only for types 4, 24 and 25.
		if (type == 4 ||
				type == 25 ||
				type == 24) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断两个边线是否具有相同的外观
	 */
	private static boolean isSameExtent(BorderLine bold, BorderLine bnew) {
		// Two lines match when both exist and have equal width and style. The g value is not
		// compared, and a null on either side never matches.
		return bold != null && bnew != null &&
				bold.getWidth() == bnew.getWidth() &&
				bold.getStyle() == bnew.getStyle();
	}
	
	public static boolean hasFontOverride(FontGraphics frc, LayoutView cv) {
		boolean result = false;
		return result;
	}
	
	/**
	 * 判断视图是否为所属单元格行列表中的第一个。
	 */
	private static boolean isFirstRowCell(CellView cv, LayoutView rv) {
		// Only type 3 views can qualify. The test is reference identity with entry 0 of the cell's
		// RowList, and a cell or RowList that is missing gives false.
		int type = rv.getType();
		if (type != 3) {
			return false;
		}
		
		if (cv == null) {
			return false;
		}
		RowList rl = cv.getCellInset(); // choice: the row list of the cell, shared by its parts (TableCellView2.getCellInset returns the root part's layoutTable)
		if (rl == null) {
			return false;
		}
		return rv == rl.get(0);
	}
	
	/**
	 * The view must have type 4 or 29 and its strategy must have a word with a selection array;
	 * otherwise the result is false.
	 */
	public static boolean isElementSelected(FollowView view) {
		if (view == null) {
			return false;
		}
		
		STWord win = view.getStrategy().getWord();
		if ((view.getType() != 4
				&& view.getType() != 29) || win == null) {
			return false;
		}
		long[] set = win.getSelectionArray();
		if (set == null) {
			return false;
		}
		// getElemStart and getElemEnd are called with a null document.
		long start = view.getElemStart(null);
		long end = view.getElemEnd(null);
		
		// Pairs are read from index 2 on, so entries 0 and 1 are never tested. The element counts
		// as selected when one pair starts at or before its start and ends at or after its end.
		// Example: an array whose third and fourth entries are 10 and 50 covers an element from 20
		// to 30.
		for (int i = 2, size = set.length; i < size; i+=2) {
			if (set[i] <= start && end <= set[i+1]) { // 用选区覆盖到当前元素即可
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 看一个盒子是不是空盒子。
	 */
	public static boolean isBlankNode(RootView basic, FontGraphics cFrc) {
		// A null node counts as blank. Otherwise the node must have no layout info or zero lines,
		// and, if it is a LayoutView, no content according to ViewUtil.hasContent.
		boolean blank = (basic == null || basic.getLayoutInfo() == null || basic.getLayoutInfo().lineCount == 0) &&
				(!(basic instanceof LayoutView) || !ViewUtil.hasContent((LayoutView) basic));
		return blank;
	}
	
	/**
	 * 判断视图是否为单元格中最后一个长度为1的行内元素，且未被选中。
	 */
	private static boolean isSelectedInlineEnd(TableCellView2 book, LayoutView basic,
	                                           Document2 mDocument, LayoutContext context) {
		// Every test must pass: the view is the last row of the cell's RowList, the row before it
		// has type 4, its element spans exactly one position, it is inline, the strategy has a
		// word, and the element is not selected.
		RowList rl = book.getCellInset(); // choice: the row list of the cell, as above
		int size = rl.size();
		LayoutView bookCell = rl.get(size - 1);
		if (bookCell != basic) {
			return false;
		}
		
		LayoutView last = rl.get(size - 2);
		if (last == null) {
			return false;
		}
		if (last.getType() != 4) {
			return false;
		}
		
		if (basic.getElemStart(mDocument) + 1 != basic.getElemEnd(mDocument)) { // 长度为1
			return false;
		}
		
		if (!basic.isInline()) {
			return false;
		}
		
		STWord win = book.getTableContext().getWord();
		if (win == null) {
			return false;
		}
		
		return !ViewUtil.isSelected(win, mDocument, context, basic.getElement());
	}

	/**
	 * <p> 计算各列的宽度
	 *
	 * @param widths
	 *            数组
	 * @param model
	 *            标表格模型
	 * @return 返回计算后的宽度
	 */
	static float[] fillColumnWidths(float[] widths, TableModel model) {
		// Reuses widths only when its length equals the model's column count; otherwise a new
		// array is made. Every entry is then read from getColumnWidthForGrid, so a model with 0
		// columns yields an empty array.
		int colCount = model.getColCount();
		if (widths == null || widths.length != colCount) {
			widths = new float[colCount];
		}
		
		Arrays.fill(widths, -1);
		for (int j = 0; j < colCount; j++) {
			widths[j] = model.getColumnWidthForGrid(j);
		}
		
		return widths;
	}
	
	/**
	 * <p> 复制数组内容，目的数组为空或长度不同时新建。
	 *
	 * @param src 源数组
	 * @param dec 目的数组
	 * @return 拷贝后的目的数组
	 */
	static float[] copyFloatArray(float[] src, float[] dec) {
		// A null src returns dec unchanged, null included. A dec of a different length is replaced
		// by a new array, so callers must use the returned array.
		if (src != null) {
			int fix = src.length;
			if (dec == null || dec.length != src.length) {
				dec = new float[fix];
			}
			System.arraycopy(src, 0, dec, 0, fix);
		}
		
		return dec;
	}

	/**
	 * Builds one BorderBox per column the cell spans, each with four side lines, four corner
	 * painters and the edge lines that run into each corner. Neighbours in the previous and next
	 * row views and in the same row are tracked in visual order as the loop walks the columns.
	 * Cells of display type 36, or lacking an element, strategy or model, get null.
	 */
	static BorderBox[] buildCellBorders(TableCellView2 cell) {
		if (cell.getType1() == 36) {
			return null;
		}
		ElementContainer cellElement = cell.getCellInfo();
		if (cellElement == null) {
			return null;
		}
		LayoutStrategy engine = cell.getTableContext();
		if (engine == null) {
			return null;
		}
		TableModel m = engine.getModel();
		if (m == null) {
			return null;
		}
		// m_top_b is the table's border and c_top_b the cell's own border. Every line below is
		// resolved from these two plus the neighbours' borders.
		BorderStyle m_top_b = m.getTableAttr().getBorder();
		BorderStyle c_top_b = cellElement.getHandler().getBorder();
		int len = cell.getColumnSpan();
		// start_idx goes up by one per column and drives the neighbour lookups.
		int start_idx = cell.getStartColumn6();
		BorderBox[] ret = new BorderBox[len];
		RowView row = cell.getParentFrag();
		RowView up_row_view = (RowView) row.getPreView();
		RowView down_row_view = (RowView) row.getNextView();
		// Row elements of the neighbouring views. They are null when the row view has no such
		// neighbour.
		RowElement row_ele = row.getRowElement();
		RowElement up_row_ele;
		if (up_row_view != null) {
			up_row_ele = up_row_view.getRowElement();
		} else {
			up_row_ele = null;
		}
		RowElement down_row_ele;
		if (down_row_view != null) {
			down_row_ele = down_row_view.getRowElement();
		} else {
			down_row_ele = null;
		}
		int rowIdx = row_ele.getIndex();
		int pre_outer;
		int preIdx;
		if (up_row_ele != null) {
			preIdx = up_row_ele.getIndex();
			// pre_outer is 1 when the previous row view does not hold the row just before this one
			// by index. Example: indices 3 and 7 give 1, while indices 4 and 5 give 0. It steers
			// the corner logic above the cell.
			pre_outer = preIdx + 1 != rowIdx ? 1 : 0;
		} else {
			pre_outer = 0;
			preIdx = 0;
		}
		int next_outer;
		int nextIdx;
		if (down_row_ele != null) {
			nextIdx = down_row_ele.getIndex();
			// next_outer does the same for the following row view.
			next_outer = nextIdx - 1 != rowIdx ? 1 : 0;
		} else {
			next_outer = 0;
			nextIdx = 0;
		}
		// The top line is built only when side 1 is set, and the bottom line only when side 2 is
		// set; otherwise they stay null.
		boolean top_outer = !cell.isSideSet((byte) 1);
		boolean bottom_outer = !cell.isSideSet((byte) 2);
		// dir 0 keeps left and right as they are; any other value swaps the roles of the left and
		// right neighbours.
		short dir = row.getDirection();
		int idx = cellElement.getIndex();
		int j = 0;
		// These neighbour cells and their borders live outside the loop, because each column
		// starts from the values the previous column left.
		ElementContainer up_cell = null;
		BorderStyle up_b = null;
		ElementContainer up_left_cell = null;
		BorderStyle up_left_b = null;
		ElementContainer up_right_cell = null;
		BorderStyle up_right_b = null;
		ElementContainer below_cell = null;
		BorderStyle below_b = null;
		ElementContainer down_cell = null;
		BorderStyle down_b = null;
		ElementContainer below_right_cell = null;
		BorderStyle below_right_b = null;
		// walk the spanned columns; neighbours above, beside and below are kept in visual order
		while (j < len) {
			ret[j] = BorderBox.create();
			// Each box starts with insets 0, -0.5, 0, -0.5.
			ret[j].setInsets(0.0F, -0.5F, 0.0F, -0.5F);
			BorderStyle left_b;
			ElementContainer below_left_cell;
			BorderStyle below_left_b;
			ElementContainer left_cell;
			BorderStyle right_b;
			ElementContainer right_cell;
			if (dir == 0) {
				// For the first column, the previous-row cell at column start_idx - 1 is examined.
				// An empty one becomes the up-left neighbour, with no up cell. One whose range
				// covers that row and start_idx spans the corner, so it is both up-left and up.
				// Otherwise the next cell by index becomes up. Later columns shift the up-right
				// cell into the up slot.
				if (up_row_ele != null) {
					int tmp;
					if (j == 0) {
						up_cell = up_row_ele.getCellAtColumn(start_idx - 1);
						if (up_cell != null) {
							up_b = up_cell.getHandler().getBorder();
							if (up_cell.isEmpty()) {
								up_left_cell = up_cell;
								up_left_b = up_b;
								tmp = -1;
								up_cell = null;
								up_b = null;
							} else {
								tmp = up_cell.getIndex();
								CellRange range = up_cell.getRange();
								if (range != null && range.contains(preIdx, start_idx)) {
									up_left_cell = up_cell;
									up_left_b = up_b;
								} else {
									tmp++;
									ElementContainer next_cell = up_row_ele.getCell(tmp);
									if (next_cell != null) {
										BorderStyle next_b = next_cell.getHandler().getBorder();
										up_left_cell = up_cell;
										up_cell = next_cell;
										up_left_b = up_b;
										up_b = next_b;
									} else {
										up_left_b = up_b;
										up_b = null;
										up_left_cell = up_cell;
										up_cell = next_cell;
									}
								}
							}
						} else {
							ElementContainer next_cell = up_row_ele.getCellAtColumn(start_idx);
							if (next_cell == null) {
								up_left_cell = up_cell;
								up_b = null;
								up_left_b = null;
								up_cell = next_cell;
								tmp = -1;
							} else {
								up_b = next_cell.getHandler().getBorder();
								tmp = next_cell.getIndex();
								up_left_b = null;
								up_left_cell = up_cell;
								up_cell = next_cell;
							}
						}
					} else if (up_right_cell != null) {
						tmp = up_right_cell.getIndex();
						up_left_cell = up_cell;
						up_left_b = up_b;
						up_cell = up_right_cell;
						up_b = up_right_b;
					} else {
						up_left_cell = up_cell;
						up_left_b = up_b;
						up_cell = up_right_cell;
						up_b = up_right_b;
						tmp = -1;
					}
					// The up-right neighbour is the up cell again when its range also covers
					// column start_idx + 1, and otherwise the next cell by index. An empty up cell
					// has no up-right neighbour.
					if (up_cell != null) {
						if (up_cell.isEmpty()) {
							up_right_cell = null;
							up_right_b = null;
						} else {
							CellRange range = up_cell.getRange();
							if (range != null && range.contains(preIdx, start_idx + 1)) {
								up_right_cell = up_cell;
								up_right_b = up_b;
							} else {
								up_right_cell = up_row_ele.getCell(tmp + 1);
								if (up_right_cell == null) {
									up_right_b = null;
								} else {
									up_right_b = up_right_cell.getHandler().getBorder();
								}
							}
						}
					} else {
						up_right_cell = up_row_ele.getCellAtColumn(start_idx + 1);
						if (up_right_cell == null) {
							up_right_b = null;
						} else {
							up_right_b = up_right_cell.getHandler().getBorder();
						}
					}
				}
				// Only the first column has a separate left cell and only the last a separate
				// right cell. Inside a spanned cell both sides point at the cell itself, which
				// later suppresses the line there.
				if (j == 0) {
					left_cell = row_ele.getCell(idx - 1);
					if (left_cell != null) {
						left_b = left_cell.getHandler().getBorder();
					} else {
						left_b = null;
					}
				} else {
					left_cell = cellElement;
					left_b = c_top_b;
				}
				if (j + 1 >= len) {
					right_cell = row_ele.getCell(idx + 1);
					right_b = right_cell != null ? right_cell.getHandler().getBorder() : null;
				} else {
					right_cell = cellElement;
					right_b = c_top_b;
				}
				// The next row is walked the same way to find the cells below, below-left and
				// below-right.
				if (down_row_ele != null) {
					int tmp;
					if (j == 0) {
						below_cell = down_row_ele.getCellAtColumn(start_idx - 1);
						if (below_cell == null) {
							down_cell = down_row_ele.getCellAtColumn(start_idx);
							if (down_cell != null) {
								down_b = down_cell.getHandler().getBorder();
								tmp = down_cell.getIndex();
								below_b = null;
							} else {
								tmp = -1;
								below_b = null;
								down_b = null;
							}
						} else {
							below_b = below_cell.getHandler().getBorder();
							if (!below_cell.isEmpty()) {
								tmp = below_cell.getIndex();
								CellRange range = below_cell.getRange();
								if (range != null && range.contains(nextIdx, start_idx)) {
									down_cell = below_cell;
									down_b = below_b;
									below_cell = down_cell;
									below_b = down_b;
								} else {
									tmp++;
									down_cell = down_row_ele.getCell(tmp);
									if (down_cell != null) {
										down_b = down_cell.getHandler().getBorder();
									} else {
										down_b = null;
									}
								}
							} else {
								down_cell = null;
								down_b = null;
								tmp = -1;
							}
						}
					} else if (below_right_cell != null) {
						tmp = below_right_cell.getIndex();
						below_cell = down_cell;
						below_b = down_b;
						down_cell = below_right_cell;
						down_b = below_right_b;
					} else {
						below_cell = down_cell;
						below_b = down_b;
						down_cell = below_right_cell;
						down_b = below_right_b;
						tmp = -1;
					}
					if (down_cell != null) {
						if (down_cell.isEmpty()) {
							below_right_cell = null;
							below_right_b = null;
						} else {
							CellRange range = down_cell.getRange();
							if (range != null && range.contains(nextIdx, start_idx + 1)) {
								below_right_cell = down_cell;
								below_right_b = down_b;
							} else {
								below_right_cell = down_row_ele.getCell(tmp + 1);
								if (below_right_cell == null) {
									below_right_b = null;
								} else {
									below_right_b = below_right_cell.getHandler().getBorder();
								}
							}
						}
					} else {
						below_right_cell = down_row_ele.getCellAtColumn(start_idx + 1);
						if (below_right_cell == null) {
							below_right_b = null;
						} else {
							below_right_b = below_right_cell.getHandler().getBorder();
						}
					}
				}
				// Shifts the below-row values into their left-hand slots for this column.
				below_left_cell = below_cell;
				below_left_b = below_b;
				below_cell = down_cell;
				below_b = down_b;
			} else {
				// Mirrored direction: the same walk with the left and right neighbour roles
				// swapped.
				if (up_row_ele != null) {
					int tmp;
					if (j == 0) {
						up_cell = up_row_ele.getCellAtColumn(start_idx - 1);
						if (up_cell != null) {
							up_b = up_cell.getHandler().getBorder();
							if (up_cell.isEmpty()) {
								up_right_cell = up_cell;
								up_right_b = up_b;
								tmp = -1;
								up_cell = null;
								up_b = null;
							} else {
								tmp = up_cell.getIndex();
								CellRange range = up_cell.getRange();
								if (range != null && range.contains(preIdx, start_idx)) {
									up_right_cell = up_cell;
									up_right_b = up_b;
								} else {
									tmp++;
									ElementContainer next_cell = up_row_ele.getCell(tmp);
									if (next_cell != null) {
										BorderStyle next_b = next_cell.getHandler().getBorder();
										up_right_cell = up_cell;
										up_cell = next_cell;
										up_right_b = up_b;
										up_b = next_b;
									} else {
										up_right_b = up_b;
										up_b = null;
										up_right_cell = up_cell;
										up_cell = next_cell;
									}
								}
							}
						} else {
							ElementContainer next_cell = up_row_ele.getCellAtColumn(start_idx);
							if (next_cell != null) {
								up_b = next_cell.getHandler().getBorder();
								tmp = next_cell.getIndex();
								up_right_cell = up_cell;
								up_cell = next_cell;
								up_right_b = null;
							} else {
								up_right_cell = up_cell;
								up_right_b = null;
								up_b = null;
								up_cell = next_cell;
								tmp = -1;
							}
						}
					} else if (up_left_cell != null) {
						tmp = up_left_cell.getIndex();
						up_right_cell = up_cell;
						up_right_b = up_b;
						up_cell = up_left_cell;
						up_b = up_left_b;
					} else {
						up_right_cell = up_cell;
						up_right_b = up_b;
						up_cell = up_left_cell;
						up_b = up_left_b;
						tmp = -1;
					}
					if (up_cell != null) {
						if (up_cell.isEmpty()) {
							up_left_cell = null;
							up_left_b = null;
						} else {
							CellRange range = up_cell.getRange();
							if (range != null && range.contains(preIdx, start_idx + 1)) {
								up_left_cell = up_cell;
								up_left_b = up_b;
							} else {
								up_left_cell = up_row_ele.getCell(tmp + 1);
								if (up_left_cell == null) {
									up_left_b = null;
								} else {
									up_left_b = up_left_cell.getHandler().getBorder();
								}
							}
						}
					} else {
						up_left_cell = up_row_ele.getCellAtColumn(start_idx + 1);
						if (up_left_cell == null) {
							up_left_b = null;
						} else {
							up_left_b = up_left_cell.getHandler().getBorder();
						}
					}
				}
				// In the mirrored direction, the cell before this one by index lies on the right.
				if (j == 0) {
					right_cell = row_ele.getCell(idx - 1);
					right_b = right_cell != null ? right_cell.getHandler().getBorder() : null;
				} else {
					right_cell = cellElement;
					right_b = c_top_b;
				}
				if (j + 1 >= len) {
					left_cell = row_ele.getCell(idx + 1);
					if (left_cell != null) {
						left_b = left_cell.getHandler().getBorder();
					} else {
						left_b = null;
					}
				} else {
					left_cell = cellElement;
					left_b = c_top_b;
				}
				if (down_row_ele != null) {
					int tmp;
					if (j == 0) {
						below_cell = down_row_ele.getCellAtColumn(start_idx - 1);
						if (below_cell != null) {
							below_b = below_cell.getHandler().getBorder();
							if (below_cell.isEmpty()) {
								below_right_cell = below_cell;
								below_right_b = below_b;
								tmp = -1;
								below_cell = null;
								below_b = null;
							} else {
								tmp = below_cell.getIndex();
								CellRange range = below_cell.getRange();
								if (range != null && range.contains(nextIdx, start_idx)) {
									below_right_cell = below_cell;
									below_right_b = below_b;
								} else {
									tmp++;
									ElementContainer next_cell = down_row_ele.getCell(tmp);
									if (next_cell != null) {
										BorderStyle next_b = next_cell.getHandler().getBorder();
										below_right_cell = below_cell;
										below_cell = next_cell;
										below_right_b = below_b;
										below_b = next_b;
									} else {
										below_right_b = below_b;
										below_b = null;
										below_right_cell = below_cell;
										below_cell = next_cell;
									}
								}
							}
						} else {
							ElementContainer next_cell = down_row_ele.getCellAtColumn(start_idx);
							if (next_cell == null) {
								below_right_cell = below_cell;
								below_b = null;
								below_right_b = null;
								below_cell = next_cell;
								tmp = -1;
							} else {
								below_b = next_cell.getHandler().getBorder();
								tmp = next_cell.getIndex();
								below_right_b = null;
								below_right_cell = below_cell;
								below_cell = next_cell;
							}
						}
					} else if (below_cell == null) {
						// Later columns in the mirrored direction start from the below cell
						// already found.
						below_right_cell = below_cell;
						below_right_b = below_b;
						tmp = -1;
					} else {
						tmp = below_cell.getIndex();
						below_right_cell = below_cell;
						below_right_b = below_b;
					}
					if (below_cell != null) {
						if (below_cell.isEmpty()) {
							below_left_cell = null;
							below_left_b = null;
						} else {
							CellRange range = below_cell.getRange();
							if (range != null && range.contains(nextIdx, start_idx + 1)) {
								below_left_cell = below_cell;
								below_left_b = below_b;
								below_cell = below_left_cell;
								below_b = below_left_b;
							} else {
								below_left_cell = down_row_ele.getCell(tmp + 1);
								if (below_left_cell == null) {
									below_left_b = null;
								} else {
									below_left_b = below_left_cell.getHandler().getBorder();
								}
							}
						}
					} else {
						below_left_cell = down_row_ele.getCellAtColumn(start_idx + 1);
						if (below_left_cell == null) {
							below_left_b = null;
						} else {
							below_left_b = below_left_cell.getHandler().getBorder();
						}
					}
				} else {
					// Without a next row, the below values are shifted the same way as in
					// direction 0.
					below_left_cell = below_cell;
					below_left_b = below_b;
					below_cell = down_cell;
					below_b = down_b;
				}
			}
			BorderLine top_line;
			// Top line. In the first row the cell's top is compared with the table's top. With no
			// border above, it is compared with the table's inside horizontal line. With a
			// non-empty cell above, the three-way rule uses that cell's bottom. With an empty cell
			// above, it is compared with the inside horizontal line.
			if (!top_outer) {
				com.android.a.a.g color1;
				int type1;
				float width1;
				com.android.a.a.g color2;
				int type2;
				float width2;
				if (up_row_ele == null) {
					type1 = c_top_b.topStyle;
					width1 = c_top_b.topWidth;
					color2 = c_top_b.topColor;
					type2 = m_top_b.topStyle;
					width2 = m_top_b.topWidth;
					color1 = m_top_b.topColor;
					top_line = pickLayout(type1, width1, color2, type2, width2, color1);
				} else if (up_b == null) {
					top_line = pickLayout(c_top_b.topStyle, c_top_b.topWidth, c_top_b.topColor, m_top_b.insideHStyle,
							m_top_b.insideHWidth, m_top_b.insideHColor);
				} else if (!up_cell.isEmpty()) {
					top_line = pickLayoutThree(up_b.bottomStyle, up_b.bottomWidth, up_b.bottomColor, c_top_b.topStyle,
							c_top_b.topWidth, c_top_b.topColor, m_top_b.insideHStyle, m_top_b.insideHWidth,
							m_top_b.insideHColor);
				} else {
					type1 = c_top_b.topStyle;
					width1 = c_top_b.topWidth;
					color2 = c_top_b.topColor;
					type2 = m_top_b.insideHStyle;
					width2 = m_top_b.insideHWidth;
					color1 = m_top_b.insideHColor;
					top_line = pickLayout(type1, width1, color2, type2, width2, color1);
				}
			} else {
				top_line = null;
			}
			BorderBox box1;
			int type10;
			float width10;
			com.android.a.a.g color10;
			int type11;
			float width11;
			com.android.a.a.g color11;
			BorderBox box2;
			BorderLine right_line;
			BorderLine left_line;
			if (dir == 0) {
				// Left line: a real left neighbour's right side meets this cell's left side
				// together with the table's inside vertical line. With no neighbour, the table's
				// outer left line is the fallback. Inside a spanned cell there is no left line.
				if (left_cell != cellElement) {
					if (left_b != null) {
						left_line = pickLayoutThree(left_b.rightStyle, left_b.rightWidth, left_b.rightColor,
								c_top_b.leftStyle, c_top_b.leftWidth, c_top_b.leftColor, m_top_b.insideVStyle,
								m_top_b.insideVWidth, m_top_b.insideVColor);
					} else {
						left_line = pickLayout(c_top_b.leftStyle, c_top_b.leftWidth, c_top_b.leftColor,
								m_top_b.leftStyle, m_top_b.leftWidth, m_top_b.leftColor);
					}
				} else {
					left_line = null;
				}
				// Right line: inside a spanned cell, or next to a non-empty neighbour, side 1 is
				// marked not visible. When a neighbour exists the line itself is still resolved.
				if (right_cell == cellElement) {
					box2 = ret[j];
					box2.setSideVisible(1, false);
					right_line = null;
				} else if (right_b == null) {
					type10 = c_top_b.rightStyle;
					width10 = c_top_b.rightWidth;
					color10 = c_top_b.rightColor;
					type11 = m_top_b.rightStyle;
					width11 = m_top_b.rightWidth;
					color11 = m_top_b.rightColor;
					right_line = pickLayout(type10, width10, color10, type11, width11, color11);
				} else if (right_cell.isEmpty()) {
					right_line = pickLayout(c_top_b.rightStyle, c_top_b.rightWidth, c_top_b.rightColor,
							m_top_b.rightStyle, m_top_b.rightWidth, m_top_b.rightColor);
				} else {
					right_line = pickLayoutThree(right_b.leftStyle, right_b.leftWidth, right_b.leftColor,
							c_top_b.rightStyle, c_top_b.rightWidth, c_top_b.rightColor, m_top_b.insideVStyle,
							m_top_b.insideVWidth, m_top_b.insideVColor);
					box1 = ret[j];
					box1.setSideVisible(1, false);
				}
			} else {
				// Mirrored: the neighbour's left side meets this cell's right side, and the other
				// way round.
				if (left_cell != cellElement) {
					if (left_b != null && !left_cell.isEmpty()) {
						left_line = pickLayoutThree(left_b.leftStyle, left_b.leftWidth, left_b.leftColor,
								c_top_b.rightStyle, c_top_b.rightWidth, c_top_b.rightColor, m_top_b.insideVStyle,
								m_top_b.insideVWidth, m_top_b.insideVColor);
					} else {
						left_line = pickLayout(c_top_b.rightStyle, c_top_b.rightWidth, c_top_b.rightColor,
								m_top_b.rightStyle, m_top_b.rightWidth, m_top_b.rightColor);
					}
				} else {
					left_line = null;
				}
				if (right_cell == cellElement) {
					box2 = ret[j];
					box2.setSideVisible(1, false);
					right_line = null;
				} else if (right_b == null) {
					type10 = c_top_b.leftStyle;
					width10 = c_top_b.leftWidth;
					color10 = c_top_b.leftColor;
					type11 = m_top_b.leftStyle;
					width11 = m_top_b.leftWidth;
					color11 = m_top_b.leftColor;
					right_line = pickLayout(type10, width10, color10, type11, width11, color11);
				} else {
					right_line = pickLayoutThree(right_b.rightStyle, right_b.rightWidth, right_b.rightColor,
							c_top_b.leftStyle, c_top_b.leftWidth, c_top_b.leftColor, m_top_b.insideVStyle,
							m_top_b.insideVWidth, m_top_b.insideVColor);
					box1 = ret[j];
					box1.setSideVisible(1, false);
				}
			}
			BorderLine bottom_line;
			// The bottom line works like the top line. The last row meets the table's bottom. A
			// non-empty cell below uses the three-way rule with its top and hides side 3.
			if (!bottom_outer) {
				int type4;
				float width4;
				com.android.a.a.g color4;
				int type5;
				float width5;
				com.android.a.a.g color5;
				if (down_row_ele == null) {
					type4 = c_top_b.bottomStyle;
					width4 = c_top_b.bottomWidth;
					color4 = c_top_b.bottomColor;
					type5 = m_top_b.bottomStyle;
					width5 = m_top_b.bottomWidth;
					color5 = m_top_b.bottomColor;
					bottom_line = pickLayout(type4, width4, color4, type5, width5, color5);
				} else if (below_b == null) {
					bottom_line = pickLayout(c_top_b.bottomStyle, c_top_b.bottomWidth, c_top_b.bottomColor,
							m_top_b.insideHStyle, m_top_b.insideHWidth, m_top_b.insideHColor);
				} else if (!below_cell.isEmpty()) {
					bottom_line = pickLayoutThree(c_top_b.bottomStyle, c_top_b.bottomWidth, c_top_b.bottomColor,
							below_b.topStyle, below_b.topWidth, below_b.topColor, m_top_b.insideHStyle,
							m_top_b.insideHWidth, m_top_b.insideHColor);
					ret[j].setSideVisible(3, false);
				} else {
					type4 = c_top_b.bottomStyle;
					width4 = c_top_b.bottomWidth;
					color4 = c_top_b.bottomColor;
					type5 = m_top_b.insideHStyle;
					width5 = m_top_b.insideHWidth;
					color5 = m_top_b.insideHColor;
					bottom_line = pickLayout(type4, width4, color4, type5, width5, color5);
				}
			} else {
				bottom_line = null;
			}
			// horizontal line left of the top-left corner
			BorderLine left_top_line;
			// The labelled blocks act as exits. Breaking to left_top_done keeps the line already
			// set, and left_top_none leaves it null. left_top_inside pairs type1 with the table's
			// inside horizontal line. left_top_calc uses type1 and type2 as they were set.
			left_top_done: {
				left_top_none: {
					int type1;
					float width1;
					com.android.a.a.g color1;
					int type2;
					float width2;
					com.android.a.a.g color2;
					left_top_calc: {
						left_top_inside: {
							// The horizontal line left of the top-left corner separates the left
							// neighbour from the cell above it.
							if (up_left_cell != null && left_cell != null) {
								int type4;
								float width4;
								com.android.a.a.g color4;
								int type3;
								float width3;
								com.android.a.a.g color3;
								int type7;
								float width7;
								com.android.a.a.g color7;
								// Rows not adjacent by index: an empty up-left cell uses the left
								// cell's top against the inside line, a grouped left cell sharing
								// identity with the up-left cell draws nothing, and otherwise the
								// three-way rule applies.
								if (pre_outer != 0) {
									if (dir == 0) {
										if (up_left_cell.isEmpty()) {
											left_top_line = pickLayout(left_b.topStyle, left_b.topWidth, left_b.topColor,
													m_top_b.insideHStyle, m_top_b.insideHWidth, m_top_b.insideHColor);
											break left_top_done;
										}
										if (left_cell.isGrouped() && up_left_cell.getIdentity() == left_cell.getIdentity()) {
											break left_top_none;
										}
										type4 = up_left_b.bottomStyle;
										width4 = up_left_b.bottomWidth;
										color4 = up_left_b.bottomColor;
										type3 = left_b.topStyle;
										width3 = left_b.topWidth;
										color3 = left_b.topColor;
										type7 = m_top_b.insideHStyle;
										width7 = m_top_b.insideHWidth;
										color7 = m_top_b.insideHColor;
										left_top_line = pickLayoutThree(type4, width4, color4, type3, width3, color3, type7,
												width7, color7);
										break left_top_done;
									}
									if (up_left_cell.isEmpty()) {
										if (!left_cell.isEmpty()) {
											type1 = left_b.topStyle;
											width1 = left_b.topWidth;
											color1 = left_b.topColor;
											break left_top_inside;
										}
										break left_top_none;
									}
									if (left_cell.isEmpty()) {
										type1 = up_left_b.bottomStyle;
										width1 = up_left_b.bottomWidth;
										color1 = up_left_b.bottomColor;
										break left_top_inside;
									}
									if (left_cell.isGrouped() && up_left_cell.getIdentity() == left_cell.getIdentity()) {
										break left_top_none;
									}
								} else {
									// Adjacent rows: a grouped left cell draws nothing here.
									if (left_cell.isGrouped()) {
										break left_top_none;
									}
									boolean up_left_virtual = up_left_cell.isEmpty();
									if (dir == 0) {
										if (up_left_virtual) {
											type1 = left_b.topStyle;
											width1 = left_b.topWidth;
											color1 = left_b.topColor;
											break left_top_inside;
										}
									} else {
										if (up_left_virtual) {
											if (!left_cell.isEmpty()) {
												type1 = left_b.topStyle;
												width1 = left_b.topWidth;
												color1 = left_b.topColor;
												break left_top_inside;
											}
											break left_top_none;
										}
										if (left_cell.isEmpty()) {
											type1 = up_left_b.bottomStyle;
											width1 = up_left_b.bottomWidth;
											color1 = up_left_b.bottomColor;
											break left_top_inside;
										}
									}
								}
								type4 = up_left_b.bottomStyle;
								width4 = up_left_b.bottomWidth;
								color4 = up_left_b.bottomColor;
								type3 = left_b.topStyle;
								width3 = left_b.topWidth;
								color3 = left_b.topColor;
								type7 = m_top_b.insideHStyle;
								width7 = m_top_b.insideHWidth;
								color7 = m_top_b.insideHColor;
								left_top_line = pickLayoutThree(type4, width4, color4, type3, width3, color3, type7, width7,
										color7);
								break left_top_done;
							}
							// Without both cells, whichever exists and is not empty supplies its
							// edge, and the first row falls back to the table's top line.
							if (up_left_b == null) {
								if (left_b == null || left_cell.isEmpty()) {
									break left_top_none;
								}
								if (up_row_ele == null) {
									type1 = left_b.topStyle;
									width1 = left_b.topWidth;
									color1 = left_b.topColor;
									type2 = m_top_b.topStyle;
									width2 = m_top_b.topWidth;
									color2 = m_top_b.topColor;
									break left_top_calc;
								}
								type1 = left_b.topStyle;
								width1 = left_b.topWidth;
								color1 = left_b.topColor;
							} else {
								if (up_left_cell.isEmpty()) {
									break left_top_none;
								}
								type1 = up_left_b.bottomStyle;
								width1 = up_left_b.bottomWidth;
								color1 = up_left_b.bottomColor;
							}
						}
						type2 = m_top_b.insideHStyle;
						width2 = m_top_b.insideHWidth;
						color2 = m_top_b.insideHColor;
					}
					left_top_line = pickLayout(type1, width1, color1, type2, width2, color2);
					break left_top_done;
				}
				left_top_line = null;
			}
			// vertical line above the top-left corner
			BorderLine above_left_line;
			int type12;
			float width12;
			com.android.a.a.g color12;
			int type13;
			float width13;
			com.android.a.a.g color13;
			// Vertical line above the top-left corner, between the up-left and up cells. When both
			// are non-empty and different, it is resolved by the three-way rule with the table's
			// inside vertical line. When both are the same cell, nothing is drawn.
			if (up_left_cell != null && up_cell != null) {
				int type14;
				float width14;
				com.android.a.a.g color14;
				int type9;
				float width9;
				com.android.a.a.g color9;
				int type7;
				float width7;
				com.android.a.a.g color7;
				if (dir == 0) {
					if (up_cell.isEmpty()) {
						above_left_line = pickLayout(up_left_b.rightStyle, up_left_b.rightWidth, up_left_b.rightColor,
								m_top_b.rightStyle, m_top_b.rightWidth, m_top_b.rightColor);
					} else if (up_left_cell == up_cell) {
						above_left_line = null;
					} else {
						type14 = up_left_b.rightStyle;
						width14 = up_left_b.rightWidth;
						color14 = up_left_b.rightColor;
						type9 = up_b.leftStyle;
						width9 = up_b.leftWidth;
						color9 = up_b.leftColor;
						type7 = m_top_b.insideVStyle;
						width7 = m_top_b.insideVWidth;
						color7 = m_top_b.insideVColor;
						above_left_line = pickLayoutThree(type14, width14, color14, type9, width9, color9, type7, width7,
								color7);
					}
				} else if (up_left_cell.isEmpty()) {
					type12 = up_b.rightStyle;
					width12 = up_b.rightWidth;
					color12 = up_b.rightColor;
					type13 = m_top_b.rightStyle;
					width13 = m_top_b.rightWidth;
					color13 = m_top_b.rightColor;
					above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
				} else if (up_left_cell == up_cell) {
					above_left_line = null;
				} else {
					type14 = up_b.rightStyle;
					width14 = up_b.rightWidth;
					color14 = up_b.rightColor;
					type9 = up_left_b.leftStyle;
					width9 = up_left_b.leftWidth;
					color9 = up_left_b.leftColor;
					type7 = m_top_b.insideVStyle;
					width7 = m_top_b.insideVWidth;
					color7 = m_top_b.insideVColor;
					above_left_line = pickLayoutThree(type14, width14, color14, type9, width9, color9, type7, width7,
							color7);
				}
			} else if (dir == 0) {
				// With only one of them present, its facing side is compared with the table's
				// outer side line.
				if (up_left_b != null) {
					if (up_left_cell.isEmpty()) {
						above_left_line = null;
					} else {
						type12 = up_left_b.rightStyle;
						width12 = up_left_b.rightWidth;
						color12 = up_left_b.rightColor;
						type13 = m_top_b.rightStyle;
						width13 = m_top_b.rightWidth;
						color13 = m_top_b.rightColor;
						above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
					}
				} else if (up_b == null) {
					above_left_line = null;
				} else {
					type12 = up_b.leftStyle;
					width12 = up_b.leftWidth;
					color12 = up_b.leftColor;
					type13 = m_top_b.leftStyle;
					width13 = m_top_b.leftWidth;
					color13 = m_top_b.leftColor;
					above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
				}
			} else if (up_b != null) {
				if (up_cell.isEmpty()) {
					above_left_line = null;
				} else {
					type12 = up_b.rightStyle;
					width12 = up_b.rightWidth;
					color12 = up_b.rightColor;
					type13 = m_top_b.rightStyle;
					width13 = m_top_b.rightWidth;
					color13 = m_top_b.rightColor;
					above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
				}
			} else if (up_left_b == null) {
				above_left_line = null;
			} else {
				type12 = up_left_b.leftStyle;
				width12 = up_left_b.leftWidth;
				color12 = up_left_b.leftColor;
				type13 = m_top_b.leftStyle;
				width13 = m_top_b.leftWidth;
				color13 = m_top_b.leftColor;
				above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
			}
			// resolve which lines meet at the top-left corner
			BorderPainter top_left_corner = combineLayouts(above_left_line, top_line, left_line, left_top_line);
			// When combineLayouts returns null and the two vertical lines differ, one horizontal
			// and one vertical line are chosen for the corner. With four distinct non-empty cells,
			// the two horizontals are ranked by compareCellPriority, and a 0 result gives none.
			// Otherwise left_top_line is kept if it matches the left line or the line above, or if
			// there is no top line.
			BorderLine top_left_h;
			BorderLine top_left_v;
			if (top_left_corner == null && !isSameExtent(above_left_line, left_line)) {
				if (up_left_cell != null && !up_left_cell.isEmpty() && up_cell != null && !up_cell.isEmpty()
						&& up_left_cell != up_cell && left_cell != cellElement) {
					if (left_top_line != null && top_line != null) {
						int key = compareCellPriority(left_top_line.getType(), left_top_line.getWidth(),
								left_top_line.getColor(), top_line.getType(), top_line.getWidth(), top_line.getColor());
						if (key == 1) {
							top_left_h = left_top_line;
						} else if (key == 2) {
							top_left_h = top_line;
						} else {
							top_left_h = null;
						}
					} else if (left_top_line != null) {
						top_left_h = left_top_line;
					} else if (top_line != null) {
						top_left_h = top_line;
					} else {
						top_left_h = null;
					}
				} else if (isSameExtent(left_top_line, left_line) || isSameExtent(above_left_line, left_top_line)
						|| top_line == null) {
					top_left_h = left_top_line;
				} else {
					top_left_h = top_line;
				}
				// The vertical edge is kept only with a horizontal one, and only when some
				// vertical line reaches the corner.
				if (top_left_h != null && (above_left_line != null || left_line != null)) {
					top_left_v = above_left_line;
				} else {
					top_left_v = null;
				}
			} else {
				top_left_h = null;
				top_left_v = null;
			}
			// Lines not chosen for the corner are reset here.
			if (top_left_h == top_line && top_line != null) {
				ValuePool.isDefault(top_line);
				if (left_top_line != null) {
					left_top_line.reset();
				}
			} else if (top_left_h != left_top_line && left_top_line != null) {
				left_top_line.reset();
			}
			if (top_left_v != above_left_line && above_left_line != null) {
				above_left_line.reset();
			}
			// setUpperEdges stores the chosen horizontal and vertical lines for the top-left
			// corner.
			ret[j].setUpperEdges(top_left_h, top_left_v);
			// vertical line above the top-right corner
			BorderLine above_right_line;
			int type14;
			float width14;
			com.android.a.a.g color14;
			int type15;
			float width15;
			com.android.a.a.g color15;
			// Vertical line above the top-right corner, between the up and up-right cells. It
			// follows the same rules as the top-left case with the sides swapped.
			if (up_cell != null && up_right_cell != null) {
				int type16;
				float width16;
				com.android.a.a.g color16;
				int type9;
				float width9;
				com.android.a.a.g color9;
				int type7;
				float width7;
				com.android.a.a.g color7;
				if (dir == 0) {
					if (up_right_cell.isEmpty()) {
						above_right_line = pickLayout(up_b.rightStyle, up_b.rightWidth, up_b.rightColor,
								m_top_b.rightStyle, m_top_b.rightWidth, m_top_b.rightColor);
					} else if (up_cell == up_right_cell) {
						above_right_line = null;
					} else {
						type16 = up_b.rightStyle;
						width16 = up_b.rightWidth;
						color16 = up_b.rightColor;
						type9 = up_right_b.leftStyle;
						width9 = up_right_b.leftWidth;
						color9 = up_right_b.leftColor;
						type7 = m_top_b.insideVStyle;
						width7 = m_top_b.insideVWidth;
						color7 = m_top_b.insideVColor;
						above_right_line = pickLayoutThree(type16, width16, color16, type9, width9, color9, type7, width7,
								color7);
					}
				} else if (up_cell.isEmpty()) {
					type14 = up_right_b.rightStyle;
					width14 = up_right_b.rightWidth;
					color14 = up_right_b.rightColor;
					type15 = m_top_b.rightStyle;
					width15 = m_top_b.rightWidth;
					color15 = m_top_b.rightColor;
					above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
				} else if (up_cell == up_right_cell) {
					above_right_line = null;
				} else {
					type16 = up_right_b.rightStyle;
					width16 = up_right_b.rightWidth;
					color16 = up_right_b.rightColor;
					type9 = up_b.leftStyle;
					width9 = up_b.leftWidth;
					color9 = up_b.leftColor;
					type7 = m_top_b.insideVStyle;
					width7 = m_top_b.insideVWidth;
					color7 = m_top_b.insideVColor;
					above_right_line = pickLayoutThree(type16, width16, color16, type9, width9, color9, type7, width7,
							color7);
				}
			} else if (dir == 0) {
				if (up_b != null) {
					if (!up_cell.isEmpty()) {
						type14 = up_b.rightStyle;
						width14 = up_b.rightWidth;
						color14 = up_b.rightColor;
						type15 = m_top_b.rightStyle;
						width15 = m_top_b.rightWidth;
						color15 = m_top_b.rightColor;
						above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
					} else {
						above_right_line = null;
					}
				} else if (up_right_b == null) {
					above_right_line = null;
				} else {
					type14 = up_right_b.leftStyle;
					width14 = up_right_b.leftWidth;
					color14 = up_right_b.leftColor;
					type15 = m_top_b.leftStyle;
					width15 = m_top_b.leftWidth;
					color15 = m_top_b.leftColor;
					above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
				}
			} else if (up_right_b != null) {
				if (!up_right_cell.isEmpty()) {
					type14 = up_right_b.rightStyle;
					width14 = up_right_b.rightWidth;
					color14 = up_right_b.rightColor;
					type15 = m_top_b.rightStyle;
					width15 = m_top_b.rightWidth;
					color15 = m_top_b.rightColor;
					above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
				} else {
					above_right_line = null;
				}
			} else if (up_b == null) {
				above_right_line = null;
			} else {
				type14 = up_b.leftStyle;
				width14 = up_b.leftWidth;
				color14 = up_b.leftColor;
				type15 = m_top_b.leftStyle;
				width15 = m_top_b.leftWidth;
				color15 = m_top_b.leftColor;
				above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
			}
			// horizontal line right of the top-right corner
			BorderLine right_top_line;
			// Labelled exits as in the top-left block. right_top_set and right_top_done keep the
			// line as set. right_top_inside pairs type1 with the inside horizontal line.
			// right_top_calc uses type1 and type7 as set. right_top_upper takes the up-right
			// cell's bottom, and right_top_three applies the three-way rule.
			right_top_done: {
				right_top_set: {
					int type1;
					float width1;
					com.android.a.a.g color1;
					int type7;
					float width7;
					com.android.a.a.g color7;
					right_top_calc: {
						right_top_inside: {
							right_top_upper: {
								if (up_right_cell != null && right_cell != null) {
									int type4;
									float width4;
									com.android.a.a.g color4;
									int type2;
									float width2;
									com.android.a.a.g color2;
									int type8;
									float width8;
									com.android.a.a.g color8;
									right_top_three: {
										if (pre_outer != 0) {
											if (dir == 0) {
												int type3;
												float width3;
												com.android.a.a.g color3;
												if (up_right_cell.isEmpty()) {
													if (!right_cell.isEmpty()) {
														type3 = right_b.topStyle;
														width3 = right_b.topWidth;
														color3 = right_b.topColor;
														right_top_line = pickLayout(type3, width3, color3, m_top_b.insideHStyle,
																m_top_b.insideHWidth, m_top_b.insideHColor);
														break right_top_set;
													}
												} else {
													if (right_cell.isEmpty()) {
														type3 = up_right_b.bottomStyle;
														width3 = up_right_b.bottomWidth;
														color3 = up_right_b.bottomColor;
														right_top_line = pickLayout(type3, width3, color3, m_top_b.insideHStyle,
																m_top_b.insideHWidth, m_top_b.insideHColor);
														break right_top_set;
													}
													if (!right_cell.isGrouped()
															|| up_right_cell.getIdentity() != right_cell.getIdentity()) {
														type4 = up_right_b.bottomStyle;
														width4 = up_right_b.bottomWidth;
														color4 = up_right_b.bottomColor;
														type2 = right_b.topStyle;
														width2 = right_b.topWidth;
														color2 = right_b.topColor;
														type8 = m_top_b.insideHStyle;
														width8 = m_top_b.insideHWidth;
														color8 = m_top_b.insideHColor;
														break right_top_three;
													}
												}
												right_top_line = null;
												break right_top_done;
											}
											if (up_right_cell.isEmpty()) {
												type1 = right_b.topStyle;
												width1 = right_b.topWidth;
												color1 = right_b.topColor;
												break right_top_inside;
											}
											if (right_cell.isGrouped() && up_right_cell.getIdentity() == right_cell.getIdentity()) {
												right_top_line = null;
												break right_top_done;
											}
										} else {
											if (right_cell.isGrouped()) {
												right_top_line = null;
												break right_top_done;
											}
											boolean up_right_virtual = up_right_cell.isEmpty();
											if (dir == 0) {
												if (up_right_virtual) {
													if (right_cell.isEmpty()) {
														right_top_line = null;
														break right_top_done;
													}
													type1 = right_b.topStyle;
													width1 = right_b.topWidth;
													color1 = right_b.topColor;
													break right_top_inside;
												}
												if (right_cell.isEmpty()) {
													break right_top_upper;
												}
											} else if (up_right_virtual) {
												type1 = right_b.topStyle;
												width1 = right_b.topWidth;
												color1 = right_b.topColor;
												break right_top_inside;
											}
										}
										type4 = up_right_b.bottomStyle;
										width4 = up_right_b.bottomWidth;
										color4 = up_right_b.bottomColor;
										type2 = right_b.topStyle;
										width2 = right_b.topWidth;
										color2 = right_b.topColor;
										type8 = m_top_b.insideHStyle;
										width8 = m_top_b.insideHWidth;
										color8 = m_top_b.insideHColor;
									}
									right_top_line = pickLayoutThree(type4, width4, color4, type2, width2, color2, type8,
											width8, color8);
									break right_top_set;
								}
								if (up_right_b == null) {
									if (right_b != null && !right_cell.isEmpty()) {
										type1 = right_b.topStyle;
										width1 = right_b.topWidth;
										color1 = right_b.topColor;
										if (up_row_ele != null) {
											type7 = m_top_b.insideHStyle;
											width7 = m_top_b.insideHWidth;
											color7 = m_top_b.insideHColor;
											break right_top_calc;
										}
										type7 = m_top_b.topStyle;
										width7 = m_top_b.topWidth;
										color7 = m_top_b.topColor;
										break right_top_calc;
									}
									right_top_line = null;
									break right_top_done;
								}
								if (up_right_cell.isEmpty()) {
									right_top_line = null;
									break right_top_done;
								}
							}
							type1 = up_right_b.bottomStyle;
							width1 = up_right_b.bottomWidth;
							color1 = up_right_b.bottomColor;
						}
						type7 = m_top_b.insideHStyle;
						width7 = m_top_b.insideHWidth;
						color7 = m_top_b.insideHColor;
					}
					right_top_line = pickLayout(type1, width1, color1, type7, width7, color7);
				}
			}
			// resolve which lines meet at the top-right corner
			BorderPainter top_right_corner = combineLayouts(above_right_line, right_top_line, right_line, top_line);
			// Same choice as at the top-left corner with the two horizontal lines swapped.
			// top_line is preferred when it matches the line above or the right line, or when
			// right_top_line is missing.
			BorderLine top_right_h;
			BorderLine top_right_v;
			if (top_right_corner == null && !isSameExtent(above_right_line, right_line)) {
				if (up_cell != null && up_right_cell != null && !up_cell.isEmpty() && !up_right_cell.isEmpty()
						&& up_cell != up_right_cell && cellElement != right_cell) {
					if (top_line != null && right_top_line != null) {
						int key = compareCellPriority(top_line.getType(), top_line.getWidth(), top_line.getColor(),
								right_top_line.getType(), right_top_line.getWidth(), right_top_line.getColor());
						if (key == 1) {
							top_right_h = top_line;
						} else if (key == 2) {
							top_right_h = right_top_line;
						} else {
							top_right_h = null;
						}
					} else if (top_line != null) {
						top_right_h = top_line;
					} else if (right_top_line != null) {
						top_right_h = right_top_line;
					} else {
						top_right_h = null;
					}
				} else if (isSameExtent(above_right_line, top_line) || isSameExtent(top_line, right_line)
						|| right_top_line == null) {
					top_right_h = top_line;
				} else {
					top_right_h = right_top_line;
				}
				if (top_right_h != null && (above_right_line != null || right_line != null)) {
					top_right_v = above_right_line;
				} else {
					top_right_v = null;
				}
			} else {
				top_right_h = null;
				top_right_v = null;
			}
			if (top_right_h == top_line && top_line != null) {
				ValuePool.isDefault(top_line);
				if (right_top_line != null) {
					right_top_line.reset();
				}
			} else if (top_right_h != right_top_line && right_top_line != null) {
				right_top_line.reset();
			}
			if (top_right_v != above_right_line && above_right_line != null) {
				above_right_line.reset();
			}
			// Stored as the edges of the top-right corner.
			ret[j].setOuterEdges(top_right_h, top_right_v);
			// horizontal line left of the bottom-left corner
			BorderLine left_bottom_line;
			// Bottom-left horizontal: the left neighbour's bottom meets the below-left cell's top,
			// with next_outer and grouping playing the part pre_outer played above.
			// left_bottom_own takes the left cell's bottom against the inside line,
			// left_bottom_inside pairs type1 with that line, and left_bottom_calc uses the values
			// already set.
			left_bottom_done: {
				left_bottom_none: {
					int type1;
					float width1;
					com.android.a.a.g color1;
					int type4;
					float width4;
					com.android.a.a.g color4;
					left_bottom_calc: {
						left_bottom_inside: {
							left_bottom_own: {
								if (left_cell != null && below_left_cell != null) {
									int type5;
									float width5;
									com.android.a.a.g color5;
									int type2;
									float width2;
									com.android.a.a.g color2;
									int type7;
									float width7;
									com.android.a.a.g color7;
									if (dir == 0) {
										if (below_left_cell.isEmpty()) {
											left_bottom_line = pickLayout(left_b.bottomStyle, left_b.bottomWidth,
													left_b.bottomColor, m_top_b.insideHStyle, m_top_b.insideHWidth,
													m_top_b.insideHColor);
											break left_bottom_done;
										}
										// In direction 0, a grouped below-left cell draws nothing
										// when the rows are adjacent or when it is the same cell
										// as the left one.
										if (below_left_cell.isGrouped()
												&& (next_outer == 0 || left_cell.getIdentity() == below_left_cell.getIdentity())) {
											break left_bottom_none;
										}
										type5 = left_b.bottomStyle;
										width5 = left_b.bottomWidth;
										color5 = left_b.bottomColor;
										type2 = below_left_b.topStyle;
										width2 = below_left_b.topWidth;
										color2 = below_left_b.topColor;
										type7 = m_top_b.insideHStyle;
										width7 = m_top_b.insideHWidth;
										color7 = m_top_b.insideHColor;
									} else {
										if (next_outer != 0) {
											if (left_cell.isEmpty()) {
												if (!below_left_cell.isEmpty()) {
													type1 = below_left_b.topStyle;
													width1 = below_left_b.topWidth;
													color1 = below_left_b.topColor;
													break left_bottom_inside;
												}
												break left_bottom_none;
											}
											if (below_left_cell.isEmpty()) {
												break left_bottom_own;
											}
											if (below_left_cell.isGrouped()
													&& left_cell.getIdentity() == below_left_cell.getIdentity()) {
												break left_bottom_none;
											}
										} else {
											if (below_left_cell.isGrouped()) {
												break left_bottom_none;
											}
											if (left_cell.isEmpty()) {
												if (!below_left_cell.isEmpty()) {
													type1 = below_left_b.topStyle;
													width1 = below_left_b.topWidth;
													color1 = below_left_b.topColor;
													break left_bottom_inside;
												}
												break left_bottom_none;
											}
											if (below_left_cell.isEmpty()) {
												break left_bottom_own;
											}
										}
										type5 = left_b.bottomStyle;
										width5 = left_b.bottomWidth;
										color5 = left_b.bottomColor;
										type2 = below_left_b.topStyle;
										width2 = below_left_b.topWidth;
										color2 = below_left_b.topColor;
										type7 = m_top_b.insideHStyle;
										width7 = m_top_b.insideHWidth;
										color7 = m_top_b.insideHColor;
									}
									left_bottom_line = pickLayoutThree(type5, width5, color5, type2, width2, color2, type7,
											width7, color7);
									break left_bottom_done;
								}
								if (dir == 0) {
									if (left_b == null) {
										if (below_left_b != null && !below_left_cell.isEmpty()) {
											type1 = below_left_b.topStyle;
											width1 = below_left_b.topWidth;
											color1 = below_left_b.topColor;
											break left_bottom_inside;
										}
										break left_bottom_none;
									}
									if (down_row_ele != null) {
										break left_bottom_own;
									}
								} else {
									if (left_b == null) {
										if (below_left_b != null && !below_left_cell.isEmpty()) {
											type1 = below_left_b.topStyle;
											width1 = below_left_b.topWidth;
											color1 = below_left_b.topColor;
											break left_bottom_inside;
										}
										break left_bottom_none;
									}
									if (left_cell.isEmpty()) {
										break left_bottom_none;
									}
									if (down_row_ele != null) {
										break left_bottom_own;
									}
								}
								type1 = left_b.bottomStyle;
								width1 = left_b.bottomWidth;
								color1 = left_b.bottomColor;
								type4 = m_top_b.bottomStyle;
								width4 = m_top_b.bottomWidth;
								color4 = m_top_b.bottomColor;
								break left_bottom_calc;
							}
							type1 = left_b.bottomStyle;
							width1 = left_b.bottomWidth;
							color1 = left_b.bottomColor;
						}
						type4 = m_top_b.insideHStyle;
						width4 = m_top_b.insideHWidth;
						color4 = m_top_b.insideHColor;
					}
					left_bottom_line = pickLayout(type1, width1, color1, type4, width4, color4);
					break left_bottom_done;
				}
				left_bottom_line = null;
			}
			// vertical line below the bottom-left corner
			BorderLine below_left_line;
			below_left_done: {
				int type16;
				float width16;
				com.android.a.a.g color16;
				int type17;
				float width17;
				com.android.a.a.g color17;
				// down_cell is set from below_cell in both branches, so from here on it names the
				// cell directly below.
				if (below_left_cell != null) {
					down_cell = below_cell;
					if (down_cell != null) {
						int type18;
						float width18;
						com.android.a.a.g color18;
						int type9;
						float width9;
						com.android.a.a.g color9;
						int type7;
						float width7;
						com.android.a.a.g color7;
						if (dir == 0) {
							if (down_cell.isEmpty()) {
								below_left_line = pickLayout(below_left_b.rightStyle, below_left_b.rightWidth,
										below_left_b.rightColor, m_top_b.rightStyle, m_top_b.rightWidth,
										m_top_b.rightColor);
								break below_left_done;
							}
							if (below_left_cell == down_cell) {
								below_left_line = null;
								break below_left_done;
							}
							type18 = below_left_b.rightStyle;
							width18 = below_left_b.rightWidth;
							color18 = below_left_b.rightColor;
							type9 = below_b.leftStyle;
							width9 = below_b.leftWidth;
							color9 = below_b.leftColor;
							type7 = m_top_b.insideVStyle;
							width7 = m_top_b.insideVWidth;
							color7 = m_top_b.insideVColor;
						} else {
							if (below_left_cell.isEmpty()) {
								type16 = below_b.rightStyle;
								width16 = below_b.rightWidth;
								color16 = below_b.rightColor;
								type17 = m_top_b.rightStyle;
								width17 = m_top_b.rightWidth;
								color17 = m_top_b.rightColor;
								below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
								break below_left_done;
							}
							if (below_left_cell == down_cell) {
								below_left_line = null;
								break below_left_done;
							}
							type18 = below_b.rightStyle;
							width18 = below_b.rightWidth;
							color18 = below_b.rightColor;
							type9 = below_left_b.leftStyle;
							width9 = below_left_b.leftWidth;
							color9 = below_left_b.leftColor;
							type7 = m_top_b.insideVStyle;
							width7 = m_top_b.insideVWidth;
							color7 = m_top_b.insideVColor;
						}
						below_left_line = pickLayoutThree(type18, width18, color18, type9, width9, color9, type7, width7,
								color7);
						break below_left_done;
					}
				} else {
					down_cell = below_cell;
				}
				if (dir == 0) {
					if (below_left_b != null) {
						if (!below_left_cell.isEmpty()) {
							type16 = below_left_b.rightStyle;
							width16 = below_left_b.rightWidth;
							color16 = below_left_b.rightColor;
							type17 = m_top_b.rightStyle;
							width17 = m_top_b.rightWidth;
							color17 = m_top_b.rightColor;
							below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
						} else {
							below_left_line = null;
						}
					} else if (below_b == null) {
						below_left_line = null;
					} else {
						type16 = below_b.leftStyle;
						width16 = below_b.leftWidth;
						color16 = below_b.leftColor;
						type17 = m_top_b.leftStyle;
						width17 = m_top_b.leftWidth;
						color17 = m_top_b.leftColor;
						below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
					}
				} else if (below_b != null) {
					if (!down_cell.isEmpty()) {
						type16 = below_b.rightStyle;
						width16 = below_b.rightWidth;
						color16 = below_b.rightColor;
						type17 = m_top_b.rightStyle;
						width17 = m_top_b.rightWidth;
						color17 = m_top_b.rightColor;
						below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
					} else {
						below_left_line = null;
					}
				} else if (below_left_b == null) {
					below_left_line = null;
				} else {
					type16 = below_left_b.leftStyle;
					width16 = below_left_b.leftWidth;
					color16 = below_left_b.leftColor;
					type17 = m_top_b.leftStyle;
					width17 = m_top_b.leftWidth;
					color17 = m_top_b.leftColor;
					below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
				}
			}
			// resolve which lines meet at the bottom-left corner
			BorderPainter bottom_left_corner = combineLayouts(left_line, bottom_line, below_left_line, left_bottom_line);
			BorderLine bottom_left_h;
			BorderLine bottom_left_v;
			// The bottom-left corner is resolved only while side 3 is visible.
			if (bottom_left_corner == null && ret[j].isSideVisible(3) && !isSameExtent(left_line, below_left_line)) {
				if (below_left_cell != null && down_cell != null && !below_left_cell.isEmpty() && !down_cell.isEmpty()
						&& below_left_cell != down_cell && cellElement != left_cell) {
					if (left_bottom_line != null && bottom_line != null) {
						int key = compareCellPriority(left_bottom_line.getType(), left_bottom_line.getWidth(),
								left_bottom_line.getColor(), bottom_line.getType(), bottom_line.getWidth(),
								bottom_line.getColor());
						if (key == 1) {
							bottom_left_h = left_bottom_line;
						} else if (key == 2) {
							bottom_left_h = bottom_line;
						} else {
							bottom_left_h = null;
						}
					} else if (bottom_line != null) {
						bottom_left_h = bottom_line;
					} else if (left_bottom_line != null) {
						bottom_left_h = left_bottom_line;
					} else {
						bottom_left_h = null;
					}
				} else if (!isSameExtent(left_line, left_bottom_line) && bottom_line != null) {
					// Here bottom_line is preferred unless it is missing or the left line matches
					// left_bottom_line.
					bottom_left_h = bottom_line;
				} else {
					bottom_left_h = left_bottom_line;
				}
				if (bottom_left_h != null && (left_line != null || below_left_line != null)) {
					bottom_left_v = below_left_line;
				} else {
					bottom_left_v = null;
				}
			} else {
				bottom_left_h = null;
				bottom_left_v = null;
			}
			if (bottom_left_h == bottom_line && bottom_line != null) {
				ValuePool.isDefault(bottom_line);
				if (left_bottom_line != null) {
					left_bottom_line.reset();
				}
			} else if (bottom_left_h != left_bottom_line && left_bottom_line != null) {
				left_bottom_line.reset();
			}
			if (bottom_left_v != below_left_line && below_left_line != null) {
				below_left_line.reset();
			}
			// Stored as the edges of the bottom-left corner.
			ret[j].setStartEdges(bottom_left_h, bottom_left_v);
			// horizontal line right of the bottom-right corner
			BorderLine right_bottom_line;
			// Bottom-right horizontal: right_bottom_lower takes the below-right cell's top, and
			// right_bottom_inside takes the right cell's bottom, both compared with the inside
			// line. right_bottom_table pairs the right cell's bottom with the table's bottom line.
			right_bottom_done: {
				int type4;
				float width4;
				com.android.a.a.g color4;
				int type5;
				float width5;
				com.android.a.a.g color5;
				right_bottom_calc: {
					right_bottom_lower: {
						right_bottom_table: {
							right_bottom_inside: {
								if (right_cell != null && below_right_cell != null) {
									int type6;
									float width6;
									com.android.a.a.g color6;
									int type1;
									float width1;
									com.android.a.a.g color1;
									int type7;
									float width7;
									com.android.a.a.g color7;
									right_bottom_three: {
										if (next_outer != 0) {
											if (dir == 0) {
												int type2;
												float width2;
												com.android.a.a.g color2;
												int type8;
												float width8;
												com.android.a.a.g color8;
												if (right_cell.isEmpty()) {
													if (!below_right_cell.isEmpty()) {
														type2 = below_right_b.topStyle;
														width2 = below_right_b.topWidth;
														color2 = below_right_b.topColor;
														type8 = m_top_b.insideHStyle;
														width8 = m_top_b.insideHWidth;
														color8 = m_top_b.insideHColor;
														right_bottom_line = pickLayout(type2, width2, color2, type8, width8,
																color8);
														break right_bottom_done;
													}
												} else {
													if (below_right_cell.isEmpty()) {
														type2 = right_b.bottomStyle;
														width2 = right_b.bottomWidth;
														color2 = right_b.bottomColor;
														type8 = m_top_b.insideHStyle;
														width8 = m_top_b.insideHWidth;
														color8 = m_top_b.insideHColor;
														right_bottom_line = pickLayout(type2, width2, color2, type8, width8,
																color8);
														break right_bottom_done;
													}
													if (!below_right_cell.isGrouped()
															|| right_cell.getIdentity() != below_right_cell.getIdentity()) {
														type6 = right_b.bottomStyle;
														width6 = right_b.bottomWidth;
														color6 = right_b.bottomColor;
														type1 = below_right_b.topStyle;
														width1 = below_right_b.topWidth;
														color1 = below_right_b.topColor;
														type7 = m_top_b.insideHStyle;
														width7 = m_top_b.insideHWidth;
														color7 = m_top_b.insideHColor;
														break right_bottom_three;
													}
												}
												right_bottom_line = null;
												break right_bottom_done;
											}
											if (below_right_cell.isEmpty()) {
												break right_bottom_inside;
											}
											if (below_right_cell.isGrouped()
													&& right_cell.getIdentity() == below_right_cell.getIdentity()) {
												right_bottom_line = null;
												break right_bottom_done;
											}
										} else {
											if (below_right_cell.isGrouped()) {
												right_bottom_line = null;
												break right_bottom_done;
											}
											if (dir == 0) {
												if (right_cell.isEmpty()) {
													if (!below_right_cell.isEmpty()) {
														break right_bottom_lower;
													}
													right_bottom_line = null;
													break right_bottom_done;
												}
												if (below_right_cell.isEmpty()) {
													break right_bottom_inside;
												}
											} else if (below_right_cell.isEmpty()) {
												break right_bottom_inside;
											}
										}
										type6 = right_b.bottomStyle;
										width6 = right_b.bottomWidth;
										color6 = right_b.bottomColor;
										type1 = below_right_b.topStyle;
										width1 = below_right_b.topWidth;
										color1 = below_right_b.topColor;
										type7 = m_top_b.insideHStyle;
										width7 = m_top_b.insideHWidth;
										color7 = m_top_b.insideHColor;
									}
									right_bottom_line = pickLayoutThree(type6, width6, color6, type1, width1, color1, type7,
											width7, color7);
									break right_bottom_done;
								}
								if (right_b == null) {
									if (below_right_b != null && !below_right_cell.isEmpty()) {
										break right_bottom_lower;
									}
									right_bottom_line = null;
									break right_bottom_done;
								}
								if (right_cell.isEmpty()) {
									right_bottom_line = null;
									break right_bottom_done;
								}
								if (down_row_ele == null) {
									type5 = right_b.bottomStyle;
									width5 = right_b.bottomWidth;
									color5 = right_b.bottomColor;
									type4 = m_top_b.bottomStyle;
									width4 = m_top_b.bottomWidth;
									color4 = m_top_b.bottomColor;
									break right_bottom_table;
								}
							}
							type5 = right_b.bottomStyle;
							width5 = right_b.bottomWidth;
							color5 = right_b.bottomColor;
							type4 = m_top_b.insideHStyle;
							width4 = m_top_b.insideHWidth;
							color4 = m_top_b.insideHColor;
						}
						break right_bottom_calc;
					}
					type5 = below_right_b.topStyle;
					width5 = below_right_b.topWidth;
					color5 = below_right_b.topColor;
					type4 = m_top_b.insideHStyle;
					width4 = m_top_b.insideHWidth;
					color4 = m_top_b.insideHColor;
				}
				right_bottom_line = pickLayout(type5, width5, color5, type4, width4, color4);
			}
			// vertical line below the bottom-right corner
			BorderLine below_right_line;
			int type16;
			float width16;
			com.android.a.a.g color16;
			int type17;
			float width17;
			com.android.a.a.g color17;
			// Vertical line below the bottom-right corner, between the cell below and the
			// below-right cell.
			if (down_cell != null && below_right_cell != null) {
				int type18;
				float width18;
				com.android.a.a.g color18;
				int type9;
				float width9;
				com.android.a.a.g color9;
				int type7;
				float width7;
				com.android.a.a.g color7;
				if (dir == 0) {
					if (below_right_cell.isEmpty()) {
						below_right_line = pickLayout(below_b.rightStyle, below_b.rightWidth, below_b.rightColor,
								m_top_b.rightStyle, m_top_b.rightWidth, m_top_b.rightColor);
					} else if (down_cell == below_right_cell) {
						below_right_line = null;
					} else {
						type18 = below_b.rightStyle;
						width18 = below_b.rightWidth;
						color18 = below_b.rightColor;
						type9 = below_right_b.leftStyle;
						width9 = below_right_b.leftWidth;
						color9 = below_right_b.leftColor;
						type7 = m_top_b.insideVStyle;
						width7 = m_top_b.insideVWidth;
						color7 = m_top_b.insideVColor;
						below_right_line = pickLayoutThree(type18, width18, color18, type9, width9, color9, type7, width7,
								color7);
					}
				} else if (down_cell.isEmpty()) {
					type16 = below_right_b.rightStyle;
					width16 = below_right_b.rightWidth;
					color16 = below_right_b.rightColor;
					type17 = m_top_b.rightStyle;
					width17 = m_top_b.rightWidth;
					color17 = m_top_b.rightColor;
					below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
				} else if (down_cell == below_right_cell) {
					below_right_line = null;
				} else {
					type18 = below_right_b.rightStyle;
					width18 = below_right_b.rightWidth;
					color18 = below_right_b.rightColor;
					type9 = below_b.leftStyle;
					width9 = below_b.leftWidth;
					color9 = below_b.leftColor;
					type7 = m_top_b.insideVStyle;
					width7 = m_top_b.insideVWidth;
					color7 = m_top_b.insideVColor;
					below_right_line = pickLayoutThree(type18, width18, color18, type9, width9, color9, type7, width7,
							color7);
				}
			} else if (dir == 0) {
				if (below_b != null) {
					if (down_cell.isEmpty()) {
						below_right_line = null;
					} else {
						type16 = below_b.rightStyle;
						width16 = below_b.rightWidth;
						color16 = below_b.rightColor;
						type17 = m_top_b.rightStyle;
						width17 = m_top_b.rightWidth;
						color17 = m_top_b.rightColor;
						below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
					}
				} else if (below_right_b == null) {
					below_right_line = null;
				} else {
					type16 = below_right_b.leftStyle;
					width16 = below_right_b.leftWidth;
					color16 = below_right_b.leftColor;
					type17 = m_top_b.leftStyle;
					width17 = m_top_b.leftWidth;
					color17 = m_top_b.leftColor;
					below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
				}
			} else if (below_right_b != null) {
				if (below_right_cell.isEmpty()) {
					below_right_line = null;
				} else {
					type16 = below_right_b.rightStyle;
					width16 = below_right_b.rightWidth;
					color16 = below_right_b.rightColor;
					type17 = m_top_b.rightStyle;
					width17 = m_top_b.rightWidth;
					color17 = m_top_b.rightColor;
					below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
				}
			} else if (below_b == null) {
				below_right_line = null;
			} else {
				type16 = below_b.leftStyle;
				width16 = below_b.leftWidth;
				color16 = below_b.leftColor;
				type17 = m_top_b.leftStyle;
				width17 = m_top_b.leftWidth;
				color17 = m_top_b.leftColor;
				below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
			}
			// resolve which lines meet at the bottom-right corner
			BorderPainter bottom_right_corner = combineLayouts(right_line, right_bottom_line, below_right_line,
					bottom_line);
			BorderLine bottom_right_h;
			BorderLine bottom_right_v;
			// The bottom-right corner is resolved while side 3 or side 1 is visible.
			if (bottom_right_corner == null && (ret[j].isSideVisible(3) || ret[j].isSideVisible(1))
					&& !isSameExtent(right_line, below_right_line)) {
				if (down_cell != null && below_right_cell != null && !down_cell.isEmpty()
						&& !below_right_cell.isEmpty() && down_cell != below_right_cell && cellElement != right_cell) {
					if (bottom_line != null && right_bottom_line != null) {
						int key = compareCellPriority(bottom_line.getType(), bottom_line.getWidth(),
								bottom_line.getColor(), right_bottom_line.getType(), right_bottom_line.getWidth(),
								right_bottom_line.getColor());
						if (key == 1) {
							bottom_right_h = bottom_line;
						} else if (key == 2) {
							bottom_right_h = right_bottom_line;
						} else {
							bottom_right_h = null;
						}
					} else if (bottom_line != null) {
						bottom_right_h = bottom_line;
					} else if (right_bottom_line != null) {
						bottom_right_h = right_bottom_line;
					} else {
						bottom_right_h = null;
					}
				} else if (right_bottom_line == null) {
					// Without four distinct cells, right_bottom_line wins whenever it exists.
					bottom_right_h = bottom_line;
				} else {
					bottom_right_h = right_bottom_line;
				}
				if (bottom_right_h != null && (right_line != null || below_right_line != null)) {
					bottom_right_v = below_right_line;
				} else {
					bottom_right_v = null;
				}
			} else {
				bottom_right_h = null;
				bottom_right_v = null;
			}
			if (bottom_right_h == bottom_line && bottom_line != null) {
				ValuePool.isDefault(bottom_line);
				if (right_bottom_line != null) {
					right_bottom_line.reset();
				}
			} else if (bottom_right_h != right_bottom_line && right_bottom_line != null) {
				right_bottom_line.reset();
			}
			if (bottom_right_v != below_right_line && below_right_line != null) {
				below_right_line.reset();
			}
			ret[j].setCenterEdges(bottom_right_h, bottom_right_v);
			// Corners are stored as top-left, top-right, bottom-right, bottom-left.
			ret[j].setCorners(top_left_corner, top_right_corner, bottom_right_corner, bottom_left_corner);
			ret[j].setSides(left_line, right_line, bottom_line, top_line); // choice: BorderBox2.setSides sets the four side lines (left, right, bottom, top order)
			// A side is marked empty when it has no line and does not face the same cell. Above
			// and below this is judged by identity; left and right by being the cell itself.
			ret[j].setSideEmpty(2, top_line == null && (up_cell == null || up_cell.getIdentity() != cellElement.getIdentity()));
			ret[j].setSideEmpty(0, left_line == null && left_cell != cellElement);
			ret[j].setSideEmpty(1, right_line == null && right_cell != cellElement);
			ret[j].setSideEmpty(3,
					bottom_line == null && (down_cell == null || down_cell.getIdentity() != cellElement.getIdentity()));
			// Moves on to the next spanned column. The below-row values are shifted back so that
			// the next pass's shift puts them in the right slots.
			start_idx++;
			j++;
			down_b = below_b;
			below_cell = below_left_cell;
			below_b = below_left_b;
		}
		return ret;
	}

    /**
     * Uses the same ranking as comparePriority with two changes. When only one side has a style,
     * that side always wins. When styles and widths are both equal, the d() values of g1 and g2
     * break the tie. Example: styles -1 and 1 return 2 here but 1 from comparePriority.
     */
    static int compareCellPriority(int i1, float f1, com.android.a.a.g g1, int i2, float f2, com.android.a.a.g g2) {
        int ret = 0;
        if (i1 < 0 && i2 < 0) {
            return 0;
        }
        if (i1 < 0) {
            return 2;
        }
        if (i2 < 0) {
            return 1;
        }
        if (i1 == i2) {
            if (f1 == f2) {
                // A null g argument is compared as ThemeColors.getDefaultColor().
                int color2 = emo.ebeans.ThemeColors.getDefaultColor(); // choice: the default cell colour (int ARGB) is ThemeColors.getDefaultColor, as DbfReader:419 and SheetUtil:693 read it
                int color1 = color2;
                if (g1 != null) {
                    color1 = g1.d();
                }
                if (g2 != null) {
                    color2 = g2.d();
                }
                // Constants are tried in a fixed order, and the first one that either value equals
                // decides, with g1 checked first. If none matches, 1 is returned.
                if ((ret = matchLayoutSide(color1, color2, com.android.a.a.g.j)) != 0) {
                    return ret;
                }
                if ((ret = matchLayoutSide(color1, color2, com.android.a.a.g.l)) != 0) {
                    return ret;
                }
                if ((ret = matchLayoutSide(color1, color2, com.android.a.a.g.z)) != 0) {
                    return ret;
                }
                if ((ret = matchLayoutSide(color1, color2, com.android.a.a.g.t)) != 0) {
                    return ret;
                }
                if ((ret = matchLayoutSide(color1, color2, TableConstant.BORDER_COLOR)) != 0) {
                    return ret;
                }
                if ((ret = matchLayoutSide(color1, color2, com.android.a.a.g.p)) != 0) {
                    return ret;
                }
                if ((ret = matchLayoutSide(color1, color2, com.android.a.a.g.r)) != 0) {
                    return ret;
                }
                if ((ret = matchLayoutSide(color1, color2, com.android.a.a.g.a)) != 0) {
                    return ret;
                }
                return 1;
            } else if (f1 < f2) {
                return 2;
            } else {
                return 1;
            }
        } else if (i1 == 0) {
            if (i2 == 1 || i2 == 3) {
                return 1;
            } else {
                return 2;
            }
        } else if (i2 == 0) {
            if (i1 == 1 || i1 == 3) {
                return 2;
            } else {
                return 1;
            }
        } else if ((ret = compareRange(i1, i2, 19, 21)) != 0) {
            // Range rules as in comparePriority: the first range containing either style decides,
            // and the higher style wins inside it.
            return ret;
        } else if ((ret = compareRange(i1, i2, 8, 16)) != 0) {
            return ret;
        } else if ((ret = compareRange(i1, i2, 23, 23)) != 0) {
            return ret;
        } else if ((ret = compareRange(i1, i2, 17, 18)) != 0) {
            return ret;
        } else if (i1 == 1) {
            // From here on the styles differ and lie outside those ranges, so each equality test
            // matches at most one side and the order of the paired tests does not change the
            // result.
            return 2;
        } else if (i2 == 1) {
            return 1;
        } else if (i2 == 2) {
            return 2;
        } else if (i1 == 2) {
            return 1;
        } else if (i2 == 22) {
            return 2;
        } else if (i1 == 22) {
            return 1;
        } else if (i1 == 7) {
            return 1;
        } else if (i2 == 7) {
            return 2;
        } else if (i1 == 5) {
            return 1;
        } else if (i2 == 5) {
            return 2;
        } else if (i1 == 4) {
            return 1;
        } else if (i2 == 4) {
            return 2;
        } else if (i1 == 6) {
            return 1;
        } else if (i2 == 6) {
            return 2;
        } else if (i1 == 3) {
            return 1;
        } else if (i2 == 3) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Mirrored version of locateView: x is the row offset and y the position. A candidate is kept
     * when the integer part of its edge is below y; otherwise the next visible cell is taken. With
     * no candidate, the row's first child is chosen when y is at most the child offset and above
     * the reverse offset.
     */
    static ElementContainer hitTestView(TableCellView2 cell, RowView row, float x, float y) {
        ElementContainer info = null;
        if (cell != null) {
            float edge = cell.getEdgeOffset(row, x, row.getDirection()); // choice: the cell's left edge (getEdgeOffset), as the mirrored locateView tests it (same compare, the move to the left-hand neighbour when it fails)
            if (!compare(edge, y, 1)) {
                // The cast to TableCellView expects the next visible cell to be one; a null passes
                // through.
                cell = (TableCellView) cell.getNextVisibleCell();
            }
        } else {
            if (row != null && compare(y, row.calcChildOffset(x), 2) && y > row.calcReverseOffset(x)) {
                cell = (TableCellView) row.getChildView();
            } else {
                cell = null;
            }
        }
        if (cell != null) {
            info = cell.getCellInfo();
        }
        return info;
    }

    static ElementContainer hitTestViewWithSpan(TableCellView2 cell, RowView row, float x, float y, float span) {
        // Forwards the same cell, row, x and y to hitTestView.
        return hitTestView(cell, row, x, y);
    }

    static ElementContainer hitTestViewBefore(TableCellView2 cell, RowView row, float x, float y, float span, float f) {
        // Tests the smaller of f and span, as locateViewByRange does. The candidate's right edge
        // must exceed it when both are truncated, otherwise the view before it is taken. With no
        // candidate, the row's last cell is chosen when the integer parts of the position and the
        // reverse offset are equal.
        float end = Math.min(f, span);
        ElementContainer info = null;
        if (cell != null) {
            float edge = cell.computeOffset(row, x, row.getDirection()); // choice: the cell's right edge (computeOffset), as the mirrored locateViewByRange tests it
            if (!compare(edge, end, 4)) {
                cell = (TableCellView) cell.getPreView();
            }
        } else {
            if (row != null && compare(end, row.calcReverseOffset(x), 3)) {
                cell = row.getLastCell();
            } else {
                cell = null;
            }
        }
        if (cell != null) {
            info = cell.getCellInfo();
        }
        return info;
    }

    /**
     * Lays out in direction 1: paragraphs are placed from the right edge, x + width, toward the
     * left, and each span is subtracted from xx. Floating objects are placed per row in normal
     * view. Bit flags, hidden ranges, block paragraphs and the retry exit follow layoutHorizontal.
     * var8 and var9 are the two vectors passed to fitFragment; a non-empty var8 after a layout
     * step saves the end offset and returns null.
     */
    public static LayoutView layoutRowCells(float x, float y, float width, float height,
                                            SectionView section, TableCellView cell, Document2 document, Vector var8,
                                            Vector var9, LayoutContext dc, ParagraphAttributes pa, BorderStyle fc,
                                            int var13, boolean var14, boolean var15) {
        cell.clearChildren();
        RowList var20 = cell.getCellInset();
        LayoutView var21 = var20.nextRow();
        if (var21 == null) {
            return null;
        }
        var21.setParent(cell);
        var21.getStartOffset(document);
        long end = var21.getEndOffset(document);
        long t_start = pa.lastOffset; // choice: twin of leadingTrim in layoutHorizontal (first-commit piece 2 read it as trimEnd)
        cell.setDirection((short) 1);
        var21.setPreView(null);
        // getPrevCell must return a TableCellView. Flag 29 on it turns off the span zeroing for
        // the inline end.
        boolean var31 = ((TableCellView) cell.getPrevCell()).isFlagSet(29);
        int var27 = TextLayoutUtil.setBit(var13, 0, true);
        var27 = TextLayoutUtil.setBit(var27, 1, true);
        var27 = TextLayoutUtil.setBit(var27, 6, false);
        var27 = TextLayoutUtil.setBit(var27, 21, true);
        // Frame types 14 and 16 force bits 2 and 8 on and bit 3 off. When var14 is set, bit 8 is on
        // and bits 2 and 3 are off. Otherwise bits 2 and 8 follow whether the row ends at or
        // before pa.lastOffset; they are recomputed for each row further down.
        int viewMode = dc.textModel.contentKind; // choice: the frame type 14/16, as the twin at :891 reads it; nothing writes settings.viewMode
        if ((viewMode == 14) || (viewMode == 16)) {
            var27 = TextLayoutUtil.setBit(var27, 3, false);
            var27 = TextLayoutUtil.setBit(var27, 8, true);
            var27 = TextLayoutUtil.setBit(var27, 2, true);
        } else if (var14) {
            var27 = TextLayoutUtil.setBit(var27, 3, false);
            var27 = TextLayoutUtil.setBit(var27, 8, true);
            var27 = TextLayoutUtil.setBit(var27, 2, false);
        } else {
            var27 = TextLayoutUtil.setBit(var27, 3, true);
            var27 = TextLayoutUtil.setBit(var27, 2, end <= t_start);
            var27 = TextLayoutUtil.setBit(var27, 8, end <= t_start);
        }
        var27 = TextLayoutUtil.setBit(var27, 4, var15);
        var27 = TextLayoutUtil.setBit(var27, 22, true);
        AttributeStyleManager styles = (AttributeStyleManager) document.getAttributeStyleManager();
        CharAttributes defaultAttrs = new CharAttributes();
        // xx is the right edge where the next paragraph ends; it moves left by each span.
        float xx = x + width;
        long var41 = cell.getElemEnd(document);
        cell.setHidden(false);
        boolean var43 = cell.getPreFollow() == null;
        boolean var44 = cell.isLayoutDone(); // choice: twin passages in this file (layoutDone = cellview.isLayoutDone(), passed as fitFragment's layoutDone)
        // -1 marks that no hidden range has started.
        if (!defaultAttrs.inHiddenRange) {
            defaultAttrs.hiddenStart = -1L;
        }
        // Width still free, reduced by each span and used to place non-wrapping rows.
        float restWidth = width;
        LayoutView curView = null;
        // Total span placed, stored on the RowList at the end.
        float var37 = 0.0f;
        // True until the first paragraph is handled. In mode 2 it removes the first paragraph's
        // right inset.
        boolean var35 = true;
        // Set when a stop condition is met; the walk ends after the current paragraph's
        // bookkeeping.
        boolean stopAfter = false;
        boolean collapsed = false;
        ManagedBorderBox border = null;
        // Per-view shifts for inline floating objects. The map is created on first need and
        // cleared around each use.
        HashMap<LayoutView, com.android.a.a.d.n.b> var61 = null;
        LayoutView fragPara = null;

        // The labelled outer loop starts again for each new row through continue rows. The inner
        // loop lets successive hidden paragraphs be tested again with continue.
        rows:
        while (var21 != null) {
            Paragraph para = var21.getElement();
            // var38 is the previous paragraph, passed to getCellBorder.
            LayoutView var38 = curView;
            while (true) {
                // paragraphs inside a hidden range are skipped up to the end of the cell
                if (ViewUtil.isHiddenRange(document, styles, dc, pa, para)) {
                    defaultAttrs.inHiddenRange = true;
                    if (defaultAttrs.hiddenStart == -1L) {
                        defaultAttrs.hiddenStart = para.getStartOffset(document);
                    }
                    defaultAttrs.hiddenEnd = para.getEndOffset(document);

                    // A hidden paragraph ending at the cell end is still laid out. The cell is
                    // hidden only if nothing was appended before it.
                    if (var41 == var21.getEndOffset(document)) {
                        cell.setHidden(cell.getChildView() == null);
                        para = var21.getElement();
                        defaultAttrs.inHiddenRange = false;
                        defaultAttrs.hiddenStart = -1L;
                        defaultAttrs.hiddenEnd = -1L;
                        curView = var21;
                    } else {
                        // Other hidden paragraphs are hidden and skipped. The loop tests the next
                        // one again while it starts before the cell end, and otherwise stops.
                        var21.setHidden(true);
                        var21 = var20.nextRow();
                        if (var21 != null) {
                            ((ParaView) var21).setOffset(0);
                            if (var41 > var21.getStartOffset(document)) {
                                para = var21.getElement();
                                continue;
                            }
                            defaultAttrs.inHiddenRange = false;
                            defaultAttrs.hiddenStart = -1L;
                            defaultAttrs.hiddenEnd = -1L;
                            curView = null;
                        } else {
                            defaultAttrs.inHiddenRange = false;
                            defaultAttrs.hiddenStart = -1L;
                            defaultAttrs.hiddenEnd = -1L;
                            curView = var21;
                        }
                    }
                } else {
                    curView = var21;
                }
                if (curView == null) {
                    break;
                }
                curView.setHidden(false);
                curView.setNextView(null);
                cell.appendChild(curView);
                styles.fillParaAttrForView(dc.textModel, para, defaultAttrs); // choice: the context's TextModel filter (as at :1289)
                // Here the setting is dc.trimParaSpacing. It drops the first paragraph's automatic
                // space before and the automatic space after of the paragraph that ends the cell.
                if (dc.trimParaSpacing) {
                    if (defaultAttrs.spaceBeforeAuto && var43) { // choice: the automatic spacing flags fillParaAttrForView sets just above (spaceBeforeAuto/spaceAfterAuto), as the BasePageLayouter twin reads them
                        defaultAttrs.spaceBefore = 0.0f;
                    }
                    if ((defaultAttrs.spaceAfterAuto) && (para.getEndOffset(document) == var41)) {
                        defaultAttrs.spaceAfter = 0.0f;
                    }
                }
                if (var43) {
                    var43 = false;
                }
                if (var14) {
                    defaultAttrs.kind = 0; // choice: the horizontal twin in this file (attr.kind = 0 when the sibling is invalidated)
                }
                if (!dc.allowTrim) { // choice: twin passage: if(!(context.allowTrim)) attr.trimFlag = false
                    defaultAttrs.trimFlag = false;
                }
                // choice: the twin clears hasBorder, hasFrame, hasShading and hasLine (no border in a cell)
                defaultAttrs.hasBorder = false;
                defaultAttrs.hasShading = false;
                defaultAttrs.hasFrame = false;
                defaultAttrs.hasLine = false;
                // Bits 2 and 8 are recomputed per row in normal view.
                if (viewMode != 14 && viewMode != 16 && !var14) {
                    long paraEnd = curView.getEndOffset(document);
                    var27 = TextLayoutUtil.setBit(var27, 2, paraEnd <= t_start);
                    var27 = TextLayoutUtil.setBit(var27, 8, paraEnd <= t_start);
                }
                // Rows with isBlock set are fitted without the border collapse, inset and float handling
                // below. Layout then moves on to the next row or stops at the fragment.
                if (defaultAttrs.isBlock) { // choice: the twin's if(attr.isBlock) branch (layoutCellParagraph, next row or stop at the fragment)
                    if (var35) {
                        var35 = false;
                    }
                    // Type 4 views are fitted within width; others get 1.07374182E9F as their
                    // limit.
                    fragPara = fitFragment(xx, y, height, document, var8, var9, dc, pa, var27, curView, defaultAttrs,
                        var41, curView.getType() == 4 ? width : 1.07374182E9F, var44, true);
                    if (var8.size() > 0) {
                        var20.setOffset(curView.getEndOffset(document));
                        return null;
                    }
                    // A retry view ends the walk; the code after the loop invalidates it again and
                    // makes it the current row.
                    if (fragPara != null) {
                        fragPara.setInvalidate(true);
                        break;
                    }
                    var21 = var20.nextRow();
                    if (var21 != curView && var21 != null) {
                        ((ParaView) var21).setOffset(0);
                        var21.setPreView(null);
                        continue rows;
                    }
                    curView.setNextView(null);
                    fragPara = null;
                    break;
                }
                ParaView pv = (ParaView) curView;
                // Border in direction 1, computed against the previous paragraph.
                ManagedBorderBox curBorder = DirectionUtil.getCellBorder(var38, pv, pa, defaultAttrs, (short) 1);
                float ins;
                boolean var98;
                // flagThree on the previous border collapses the pair. Its thickness and top
                // extent are given back to xx, restWidth and var37, and a current border with
                // fixedSide 3 then takes its rightSize. Example: thickness 1, top extent 0.5 and
                // rightSize 2 move xx by -1.5 and then by +2.
                if ((border != null) && (curBorder != null) && border.flagThree) {
                    float offset = border.thickness + border.getTopExtent();
                    xx -= offset;
                    restWidth += offset;
                    var37 -= offset;
                    if (curBorder.fixedSide == 3) {
                        xx += curBorder.rightSize;
                        restWidth -= curBorder.rightSize;
                        var37 += curBorder.rightSize;
                        ins = curBorder.rightSize;
                    } else {
                        ins = 0.0f;
                    }
                    var98 = true;
                } else {
                    ins = 0.0f;
                    var98 = false;
                }
                float w = curView.getType() == 4 ? width : 1.07374182E9F;
                // The view's width is set to 0 before it is fitted.
                curView.setWidth(0.0f);
                fragPara = fitFragment(xx, y, height, document, var8, var9, dc, pa, var27,
                    curView, defaultAttrs, var41, w, var44, true);

                // Mode 2 insets with the roles turned. The first paragraph gets no right inset. A
                // before space given in characters becomes the right inset, and an after space
                // given in characters becomes the left inset. The view moves by the change in its
                // left inset.
                if (dc.layoutMode == 2) {
                    float rightInset = curView.getRightInset();
                    AttributeSet2 attr = para.getAttributes();
                    if (var35) {
                        rightInset = 0.0f;
                        var35 = false;
                    } else if (styles.isParaBeforeSpaceByChar(attr)) {
                        float space = styles.getParaBeforeSpace(attr);
                        rightInset = curView.getChildView().getWidth() * space;
                    }
                    curView.setRightInset(rightInset);
                    float left = curView.getLeftInset();
                    float after;
                    if (var20.peekRow() == null) {
                        after = 0.0f;
                    } else if (styles.isParaAfterSpaceByChar(attr)) {
                        after = styles.getParaAfterSpace(attr) * curView.getLastChild().getWidth();
                    } else {
                        after = left;
                    }
                    curView.setLeftInset(after);
                    curView.setX(curView.getX() + after - left);
                }

                // Span along axis 0.
                float rspan = curView.getLayoutSpan((byte) 0);
                if (!var31 && (isSelectedInlineEnd(cell, curView, document, dc))) {
                    rspan = 0.0f;
                    collapsed = true;
                }
                // end now holds this paragraph's end offset and is reused by the float and
                // next-row logic.
                end = curView.getEndOffset(document);
                if (var8.size() > 0) {
                    var20.setOffset(end);
                    return null;
                }

                restWidth -= rspan;
                // There is no limit test here. Only a zero span after a previous paragraph (unless
                // var14 is set) or a retry view stops the walk. A retry view equal to this one is
                // unlinked, and the cell is cleared when it was the last child.
                if ((var38 != null && rspan <= 0.0f && !var14) || (fragPara != null)) {
                    if (fragPara == curView) {
                        if (curView.getPreView() != null) {
                            curView.getPreView().setNextView(null);
                        }
                        curView.setPreView(null);
                        if (cell.getLastChild() == curView) {
                            cell.clearChildren();
                        }
                    }
                    stopAfter = true;
                }

                // Non-wrapping rows are placed again from the left: left inset plus remaining
                // width plus x, plus the border's top extent and thickness when there is a border.
                // Example: x 10, restWidth 40, left inset 2 and no border give 52.
                if (!pv.isWrap()) {
                    float old_x = curView.getX();
                    curView.setX(curView.getLeftInset() + restWidth + x
                        + (curBorder != null ? curBorder.getTopExtent() + curBorder.thickness : 0.0f));

                    end = curView.getEndOffset(document);
                    curView.getElemEnd(document);

                    // Floating objects are handled only when bits 2 and 8 are both clear, that is
                    // in normal view for a row ending after lastOffset.
                    if ((!TextLayoutUtil.isBitSet(var27, 8)) && (!TextLayoutUtil.isBitSet(var27, 2))) {
                        // Floating objects are laid out only when var8 has entries and the row
                        // ends after lastOffset.
                        if ((var8 != null) && (var8.size() > 0) && (t_start < end)) {
                            FloatLayout.layoutObjects(document, null, curView, t_start, end, var8, var9,
                                false);
                        }

                        // For each var9 item starting inside this row, a shift of new x plus span
                        // minus old x is recorded once for the view. accumulateInlineTransform is
                        // then called with view type 6.
                        if (var9.size() > 0) {
                            if (var61 != null) {
                                var61.clear();
                            }
                            Iterator it = var9.iterator();
                            long start2 = curView.getStartOffset(document);
                            long end2 = curView.getEndOffset(document);
                            while (it.hasNext()) {
                                LayoutItem gv = (LayoutItem) it.next();
                                long offset = gv.getStartOffset(document);
                                if ((start2 <= offset) && (offset < end2)) {
                                    if (var61 == null) {
                                        var61 = new HashMap<>();
                                    }
                                    if (!var61.containsKey(curView)) {
                                        var61.put(curView, new com.android.a.a.d.n.b(
                                            curView.getX() + curView.getLayoutSpan((byte) 0) - old_x, 0.0f));
                                    }
                                    FloatLayout.accumulateInlineTransform(document, cell, 6, curView, start2, end2,
                                        gv, var61);
                                }
                            }
                            if (var61 != null) {
                                var61.clear();
                            }
                        }
                        // When either vector has entries and the row ends after lastOffset,
                        // partitionByOffset splits them over this row's range.
                        if (t_start < end) {
                            if ((var8 != null) && (var9 != null)) {
                                if ((var8.size() > 0) || (var9.size() > 0)) {
                                    FloatLayout.partitionByOffset(document, curView, t_start, end, var9,
                                        var8); // choice: the first-commit twin (BasePageLayouter:3499) splits the placed floats of the laid-out range with partitionByOffset in this form
                                }
                            }
                        }
                    }
                    // Entries left in var8 mean layout goes on elsewhere, so the offset is saved
                    // and null is returned.
                    if (var8.size() > 0) {
                        var20.setOffset(end);
                        return null;
                    }
                }
                if (var15) {
                    var27 = TextLayoutUtil.setBit(var27, 4, false);
                    var15 = false;
                }

                // The previous border's top side is collapsed only after this paragraph has been
                // placed.
                if (var98) {
                    border.setTopCollapsed(true);
                    border.rightSize = ins;
                }
                // The next paragraph ends where this one starts.
                xx -= rspan;
                var37 += rspan;
                // Same next-row handling as the other directions: an overrun hides rows up to the
                // offset, and the next row resumes there with status 3.
                if (end > curView.getElemEnd(document)) {
                    var20.hideRowsAfter(end, document);
                    LayoutView nextView = var20.peekRow();
                    if (nextView != null) {
                        ParaView nextPV = (ParaView) nextView;
                        nextPV.setFragOffset(end, document);
                        nextPV.setHiddenParaStatus(3);
                    }
                } else {
                    LayoutView nextView = var20.peekRow();
                    if (nextView != null) {
                        ((ParaView) nextView).setOffset(0);
                    }
                }

                if (stopAfter) {
                    break;
                }

                // A distinct next row starts the outer loop again with this border as the previous
                // one; otherwise the walk ends with nothing to retry.
                var21 = var20.nextRow();
                if ((var21 != curView) && (var21 != null)) {
                    border = curBorder;
                    continue rows;
                }
                curView.setNextView(null);
                fragPara = null;
                break;
            }
            // Reached only when the inner loop broke, so the outer loop runs again only through
            // continue rows.
            break;
        }

        if (fragPara != null) {
            fragPara.setInvalidate(true);
            var20.setCurrentRow(fragPara);
        }
        // The summed span is stored through setHeight.
        var20.setHeight(var37);
        cell.setWidthFlag(collapsed && fragPara == null);
        return fragPara;
    }

    /**
     * Returns the view itself or its nearest ancestor of type 8, or null.
     */
    public static LayoutView findTableAncestor2(LayoutView paragraphView) {
        while (paragraphView != null) {
            if (paragraphView.getType() == 8) {
                return paragraphView;
            }
            paragraphView = paragraphView.getParent();
        }
        return null;
    }

    /**
     * Sets each listed flag of TableUtils2.documentModel to false, except i, which is set to true.
     */
    static void resetTableFlags() {
        // Writes through TableUtils2.documentModel, which must already exist; the static block
        // creates it before calling this.
        TableUtils2.documentModel.optionA = false;
        TableUtils2.documentModel.optionB = false;
        TableUtils2.documentModel.optionC = false;
        TableUtils2.documentModel.optionD = false;
        TableUtils2.documentModel.optionE = false;
        TableUtils2.documentModel.optionF = false;
        TableUtils2.documentModel.optionG = false;
        TableUtils2.documentModel.optionH = false;
        TableUtils2.documentModel.optionI = true;
        TableUtils2.documentModel.optionJ = false;
        TableUtils2.documentModel.optionK = false;
        TableUtils2.documentModel.optionL = false;
        TableUtils2.documentModel.optionM = false;
        TableUtils2.documentModel.optionN = false;
        TableUtils2.documentModel.optionO = false;
        TableUtils2.documentModel.optionP = false;
        TableUtils2.documentModel.optionUpperT = false;
        TableUtils2.documentModel.optionR = false;
        TableUtils2.documentModel.optionS = false;
        TableUtils2.documentModel.optionT = false;
        TableUtils2.documentModel.optionU = false;
        TableUtils2.documentModel.optionV = false;
        TableUtils2.documentModel.optionY = false;
        TableUtils2.documentModel.optionZ = false;
        TableUtils2.documentModel.optionUpperA = false;
        TableUtils2.documentModel.optionUpperB = false;
        TableUtils2.documentModel.optionUpperC = false;
        TableUtils2.documentModel.optionUpperD = false;
        TableUtils2.documentModel.optionUpperE = false;
        TableUtils2.documentModel.optionUpperF = false;
        TableUtils2.documentModel.optionUpperG = false;
        TableUtils2.documentModel.optionUpperH = false;
        TableUtils2.documentModel.optionUpperI = false;
        TableUtils2.documentModel.optionUpperJ = false;
        TableUtils2.documentModel.optionUpperK = false;
        TableUtils2.documentModel.optionUpperM = false;
        TableUtils2.documentModel.optionUpperN = false;
        TableUtils2.documentModel.optionUpperO = false;
        TableUtils2.documentModel.optionUpperP = false;
        TableUtils2.documentModel.optionUpperQ = false;
        TableUtils2.documentModel.optionUpperR = false;
        TableUtils2.documentModel.optionUpperS = false;
        TableUtils2.documentModel.optionUpperT = false;
        TableUtils2.documentModel.optionUpperU = false;
        TableUtils2.documentModel.optionUpperV = false;
        TableUtils2.documentModel.optionUpperW = false;
        TableUtils2.documentModel.optionUpperX = false;
        TableUtils2.documentModel.optionUpperY = false;
        TableUtils2.documentModel.optionUpperZ = false;
        TableUtils2.documentModel.optionAa = false;
        TableUtils2.documentModel.optionAb = false;
        TableUtils2.documentModel.optionAc = false;
        TableUtils2.documentModel.optionAd = false;
        TableUtils2.documentModel.optionAe = false;
        TableUtils2.documentModel.optionAf = false;
        TableUtils2.documentModel.optionAg = false;
        TableUtils2.documentModel.optionAh = false;
        TableUtils2.documentModel.optionAi = false;
        TableUtils2.documentModel.optionAj = false;
        TableUtils2.documentModel.optionAk = false;
        TableUtils2.documentModel.optionAl = false;
        TableUtils2.documentModel.optionAm = false;
        TableUtils2.documentModel.optionAn = false;
        TableUtils2.documentModel.optionAo = false;
        TableUtils2.documentModel.optionAp = false;
        TableUtils2.documentModel.optionAq = false;
        TableUtils2.documentModel.optionAr = false;
        TableUtils2.documentModel.optionAs = false;
        TableUtils2.documentModel.optionAt = false;
        TableUtils2.documentModel.optionAu = false;
        TableUtils2.documentModel.optionAv = false;
        TableUtils2.documentModel.optionAw = false;
        TableUtils2.documentModel.optionAx = false;
        TableUtils2.documentModel.optionAy = false;
        TableUtils2.documentModel.optionAz = false;
        TableUtils2.documentModel.optionAA = false;
        TableUtils2.documentModel.optionAB = false;
        TableUtils2.documentModel.optionAC = false;
        TableUtils2.documentModel.optionAD = false;
        TableUtils2.documentModel.optionAE = false;
        TableUtils2.documentModel.optionAF = false;
        TableUtils2.documentModel.optionAG = false;
        TableUtils2.documentModel.optionAH = false;
        TableUtils2.documentModel.optionAI = false;
        TableUtils2.documentModel.optionAJ = false;
        TableUtils2.documentModel.optionAK = false;
        TableUtils2.documentModel.optionAL = false;
        TableUtils2.documentModel.optionAM = false;
        TableUtils2.documentModel.optionAN = false;
        TableUtils2.documentModel.optionAO = false;
        TableUtils2.documentModel.optionAP = false;
        TableUtils2.documentModel.optionAQ = false;
        TableUtils2.documentModel.optionAR = false;
        TableUtils2.documentModel.optionAS = false;
    }

    /**
     * Lays out in direction 1. A plain pass runs first, except for a type 3 view when var21 is
     * true. A second pass then runs with bit 28 set, with paraListStyle, lineSpacingStyle and
     * afterParaSpacing off, fontHeightEqual on and listLevel capped at 1. All of these are put
     * back after the second pass, and layoutShift is reset.
     */
    protected static void layoutSingleView(Document2 document, LayoutContext lc, ParagraphAttributes defaultAttr,
                                           CharAttributes charAttributes, Vector var8, Vector var9, long var11,
                                           long var13, long var15, int var17, ParaView pv, boolean var21) {
        // The empty branch skips the first pass for a type 3 view when var21 is true.
        if ((pv.getType() == 3) && (var21)) {}
        else {
            pv.layout(document, lc, defaultAttr, charAttributes, var8, var9, null, var11, var13, var15, (short) 1,
                var17, Float.MAX_VALUE);
        }
        // second pass with the list, spacing and font height styles temporarily overridden
        boolean old_style_paraList = lc.settings.paraListStyle;
        boolean old_style_line_spacing = lc.settings.lineSpacingStyle;
        boolean old_style_after_para_spacing = lc.settings.afterParaSpacing;
        boolean old_font_height_equal = lc.settings.fontHeightEqual;
        lc.settings.paraListStyle = false;
        lc.settings.lineSpacingStyle = false;
        lc.settings.afterParaSpacing = false;
        lc.settings.fontHeightEqual = true;
        byte old_list_level = defaultAttr.listLevel;
        // Example: a listLevel of 3 is 1 during the pass and 3 again afterwards.
        if (defaultAttr.listLevel > ((short) 1)) {
            defaultAttr.listLevel = ((short) 1);
        }
        pv.layout(document, lc, defaultAttr, charAttributes, var8, var9, null, var11, var13, var15, (short) 1,
            TextLayoutUtil.setBit(var17, 28, true), Float.MAX_VALUE);
        charAttributes.layoutShift = 0; // choice: twin fitFragment resets attr.layoutShift = 0 after the same option-restoring layout pass
        lc.settings.lineSpacingStyle = old_style_line_spacing;
        lc.settings.paraListStyle = old_style_paraList;
        lc.settings.afterParaSpacing = old_style_after_para_spacing;
        lc.settings.fontHeightEqual = old_font_height_equal;
        defaultAttr.listLevel = old_list_level;
    }

    // Builds the border boxes of one cell, one box for each stretch of its edge along
    // which the neighbouring cells of the previous and the next row stay the same.
    static BorderBox[] buildCellBorders2(TableCellView2 cell) {
        // Display type 36 gets no boxes, and neither does a cell without an element, a strategy or
        // a model.
        if (cell.getType1() == 36) {
            return null;
        }
        ElementContainer container = cell.getCellInfo();
        if (container == null) {
            return null;
        }
        // Reads the strategy field directly.
        LayoutStrategy strategy = cell.layoutStrategy;
        if (strategy == null) {
            return null;
        }
        TableModel model = strategy.getModel();
        if (model == null) {
            return null;
        }
        // tableBorder comes from getAttrs, and cellBorder from the cell element's handler.
        BorderStyle tableBorder = model.getTableAttr().getAttrs();
        BorderStyle cellBorder = container.getHandler().getBorder();
        ArrayList boxes = new ArrayList();
        RowView grid = cell.getParentFrag();
        RowView prevGrid = (RowView) grid.getPreView();
        RowView nextGrid = (RowView) grid.getNextView();
        // offsetY is the row's half left border, passed as the row offset to the edge lookups.
        float offsetY = grid.getHalfLeftBorder();
        short upperLeft = grid.getDirection();
        // left and width are both positions along the row: the cell's leading and trailing edges.
        // The loop covers the span from left up to width.
        float left = cell.getEdgeOffset(grid, offsetY, upperLeft);
        float width = cell.computeOffset(grid, offsetY, upperLeft);
        RowElement element = grid.getRowElement();
        RowElement prevRow = prevGrid != null ? prevGrid.getRowElement() : null;
        RowElement nextRow = nextGrid != null ? nextGrid.getRowElement() : null;
        int curidx = element.getIndex();
        float prevOffset = 0.0f;
        float nextOffset = 0.0f;
        boolean hasPrev = false;
        boolean hasNext = false;
        if (prevRow != null) {
            // hasPrev is true when the previous row view does not hold the row just before this
            // one by index; hasNext means the same for the next row.
            prevOffset = prevGrid.getHalfLeftBorder();
            int previdx = prevRow.getIndex() + 1;
            hasPrev = previdx != curidx;
        }
        if (nextRow != null) {
            nextOffset = nextGrid.getHalfLeftBorder();
            int nextidx = nextRow.getIndex() - 1;
            hasNext = nextidx != curidx;
        }
        // noLeft controls the top line (mainLeft) and noRight the bottom line (adjustRight2).
        boolean noLeft = !cell.isSideSet((byte) 1);
        boolean noRight = !cell.isSideSet((byte) 2);
        // Upper bound for the loop position, 2^31.
        float maxx = 2.1474836E09F;
        float lineWidth = left;
        // Each pass covers one stretch, from lineWidth to the next position where the neighbours
        // above or below change, as findGapBetween reports it.
        while (lineWidth < maxx && lineWidth < width) {
            TableCellView2 prev = null;
            TableCellView2 next = null;
            if (prevGrid != null) {
                prev = cell.findNeighbor(prevGrid, prevOffset, lineWidth, null);
            }
            if (nextGrid != null) {
                next = cell.createView(nextGrid, nextOffset, lineWidth, null);
            }
            float gapEnd = cell.findGapBetween(prev, prevGrid, prevOffset, next, nextGrid, nextOffset, lineWidth, upperLeft);
            // A gap end with the same integer part as width snaps to width. Example: gapEnd 199.6
            // with width 199.2 becomes 199.2.
            if (compare(gapEnd, width, 3)) {
                gapEnd = width;
            }
            BorderBox newbox = BorderBox.create();
            // The box width is gapEnd minus lineWidth when the integer part of gapEnd is at most
            // width's, and otherwise the rest up to width. Example: lineWidth 100, gapEnd 150 and
            // width 200 give 50.
            boolean theend = compare(gapEnd, width, 2);
            float boxWidth = theend ? gapEnd - lineWidth : width - lineWidth;
            newbox.setSpacing(boxWidth);
            boxes.add(newbox);
            newbox.setInsets(0.0f, -0.5f, 0.0f, -0.5f);
            ElementContainer leftBorder = null;
            ElementContainer topRight = null;
            ElementContainer topLeft = null;
            ElementContainer botRight = null;
            ElementContainer botLeft = null;
            ElementContainer edgeLeft = null;
            ElementContainer topRight2 = null;
            ElementContainer edgeRight = null;
            // Direction 0 uses the locate helpers and other directions the mirrored hitTest
            // helpers. In the lines below, leftBorder, topLeft and topRight play the up-left, up
            // and up-right cells, and botLeft, botRight and topRight2 play the same three for the
            // row below.
            if (upperLeft == 0) {
                leftBorder = locateView(prev, prevGrid, prevOffset, lineWidth);
                topLeft = prev != null ? prev.getCellInfo() : null;
                topRight = locateViewByRange(prev, prevGrid, prevOffset, lineWidth, gapEnd, width);
                botLeft = locateViewWithGap(next, nextGrid, nextOffset, lineWidth, width);
                botRight = next != null ? next.getCellInfo() : null;
                topRight2 = makeRectView(next, nextGrid, nextOffset, lineWidth, gapEnd, width); // first commit's buildCellBorder: piece 7's uncalled member of this signature
                // The left neighbour in the row is the previous cell only for the first stretch;
                // later stretches face the cell itself. The right neighbour is the next cell only
                // once the stretch reaches the cell's end.
                edgeLeft = lineWidth == left ? container.getPreviousCell() : container;
                if (gapEnd >= width) {
                    if (cell.getNextVisibleCell() != null) {
                        edgeRight = container.getNextCell();
                    } else {
                        edgeRight = null;
                    }
                } else {
                    edgeRight = container;
                }
            } else {
                leftBorder = hitTestView(prev, prevGrid, prevOffset, lineWidth);
                topLeft = prev != null ? prev.getCellInfo() : null;
                topRight = hitTestViewBefore(prev, prevGrid, prevOffset, lineWidth, gapEnd, width);
                botLeft = hitTestViewWithSpan(next, nextGrid, nextOffset, lineWidth, width);
                botRight = next != null ? next.getCellInfo() : null;
                topRight2 = makeRectView2(next, nextGrid, nextOffset, lineWidth, gapEnd, width); // first commit's buildCellBorderAlt
                edgeLeft = lineWidth == left ? container.getNextCell() : container;
                if (gapEnd >= width) {
                    if (cell.getPreView() != null) {
                        edgeRight = container.getPreviousCell();
                    } else {
                        edgeRight = null;
                    }
                } else {
                    edgeRight = container;
                }
            }
            BorderStyle style1 = leftBorder != null ? leftBorder.getHandler().getBorder() : null;
            BorderStyle style2 = topLeft != null ? topLeft.getHandler().getBorder() : null;
            BorderStyle style3 = topRight != null ? topRight.getHandler().getBorder() : null;
            BorderStyle style4 = edgeLeft != null ? edgeLeft.getHandler().getBorder() : null;
            BorderStyle style5 = edgeRight != null ? edgeRight.getHandler().getBorder() : null;
            BorderStyle style6 = botLeft != null ? botLeft.getHandler().getBorder() : null;
            BorderStyle style7 = botRight != null ? botRight.getHandler().getBorder() : null;
            BorderStyle style8 = topRight2 != null ? topRight2.getHandler().getBorder() : null;
            BorderLine mainLeft = null;
            // Top line (mainLeft), resolved as in buildCellBorders: the first row is compared with
            // the table's top, other rows with the cell above or the inside horizontal line.
            if (!noLeft) {
                if (prevRow == null) {
                    mainLeft = pickLayout(cellBorder.topStyle, cellBorder.topWidth, cellBorder.topColor, tableBorder.topStyle, tableBorder.topWidth, tableBorder.topColor);
                } else if (style2 == null) {
                    mainLeft = pickLayout(cellBorder.topStyle, cellBorder.topWidth, cellBorder.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else if (!topLeft.isEmpty()) {
                    mainLeft = pickLayoutThree(style2.bottomStyle, style2.bottomWidth, style2.bottomColor, cellBorder.topStyle, cellBorder.topWidth, cellBorder.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    mainLeft = pickLayout(cellBorder.topStyle, cellBorder.topWidth, cellBorder.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            }
            BorderLine adjustRight = null;
            BorderLine adjustLeft = null;
            // Left and right vertical lines. setFlag2(1, false) marks the right side as not
            // visible inside the cell or next to a non-empty neighbour.
            if (upperLeft == 0) {
                if (edgeLeft != container) {
                    if (style4 != null) {
                        adjustLeft = pickLayoutThree(style4.rightStyle, style4.rightWidth, style4.rightColor, cellBorder.leftStyle, cellBorder.leftWidth, cellBorder.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                    } else {
                        adjustLeft = pickLayout(cellBorder.leftStyle, cellBorder.leftWidth, cellBorder.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
                    }
                }
                if (edgeRight == container) {
                    newbox.setFlag2(1, false);
                } else if (style5 != null) {
                    if (edgeRight.isEmpty()) {
                        adjustRight = pickLayout(cellBorder.rightStyle, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    } else {
                        adjustRight = pickLayoutThree(style5.leftStyle, style5.leftWidth, style5.leftColor, cellBorder.rightStyle, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                        newbox.setFlag2(1, false);
                    }
                } else {
                    adjustRight = pickLayout(cellBorder.rightStyle, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                }
            } else {
                if (edgeLeft != container) {
                    if (style4 == null) {
                        adjustLeft = pickLayout(cellBorder.rightStyle, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (edgeLeft.isEmpty()) {
                        adjustLeft = pickLayout(cellBorder.rightStyle, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    } else {
                        adjustLeft = pickLayoutThree(style4.leftStyle, style4.leftWidth, style4.leftColor, cellBorder.rightStyle, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                }
                if (edgeRight == container) {
                    newbox.setFlag2(1, false);
                } else if (style5 != null) {
                    adjustRight = pickLayoutThree(style5.rightStyle, style5.rightWidth, style5.rightColor, cellBorder.leftStyle, cellBorder.leftWidth, cellBorder.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                    newbox.setFlag2(1, false);
                } else {
                    adjustRight = pickLayout(cellBorder.leftStyle, cellBorder.leftWidth, cellBorder.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
                }
            }
            BorderLine adjustRight2 = null;
            // Bottom line (adjustRight2). A non-empty cell below clears flag 3.
            if (!noRight) {
                if (nextRow == null) {
                    adjustRight2 = pickLayout(cellBorder.bottomStyle, cellBorder.bottomWidth, cellBorder.bottomColor, tableBorder.bottomStyle, tableBorder.bottomWidth, tableBorder.bottomColor);
                } else if (style7 != null) {
                    if (botRight.isEmpty()) {
                        adjustRight2 = pickLayout(cellBorder.bottomStyle, cellBorder.bottomWidth, cellBorder.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustRight2 = pickLayoutThree(cellBorder.bottomStyle, cellBorder.bottomWidth, cellBorder.bottomColor, style7.topStyle, style7.topWidth, style7.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        newbox.setFlag2(3, false);
                    }
                } else {
                    adjustRight2 = pickLayout(cellBorder.bottomStyle, cellBorder.bottomWidth, cellBorder.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            }
            BorderLine adjustLeft2;
            // Horizontal edge left of the top-left corner, built from the up-left cell's bottom
            // and the left neighbour's top.
            if (leftBorder != null && edgeLeft != null) {
                if (hasPrev) {
                    if (upperLeft == 0) {
                        if (leftBorder.isEmpty()) {
                            adjustLeft2 = pickLayout(style4.topStyle, style4.topWidth, style4.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else if (edgeLeft.isEmpty() && leftBorder.getIdentity() == edgeLeft.getIdentity()) {
                            adjustLeft2 = null;
                        } else {
                            adjustLeft2 = pickLayoutThree(style1.bottomStyle, style1.bottomWidth, style1.bottomColor, style4.topStyle, style4.topWidth, style4.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        }
                    } else if (leftBorder.isEmpty()) {
                        if (!edgeLeft.isEmpty()) {
                            adjustLeft2 = pickLayout(style4.topStyle, style4.topWidth, style4.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else {
                            adjustLeft2 = null;
                        }
                    } else if (edgeLeft.isEmpty()) {
                        adjustLeft2 = pickLayout(style1.bottomStyle, style1.bottomWidth, style1.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else if (edgeLeft.isEmpty() && leftBorder.getIdentity() == edgeLeft.getIdentity()) {
                        adjustLeft2 = null;
                    } else {
                        adjustLeft2 = pickLayoutThree(style1.bottomStyle, style1.bottomWidth, style1.bottomColor, style4.topStyle, style4.topWidth, style4.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (edgeLeft.isEmpty()) {
                    adjustLeft2 = null;
                } else if (leftBorder.isEmpty()) {
                    if (upperLeft == 0 || !edgeLeft.isEmpty()) {
                        adjustLeft2 = pickLayout(style4.topStyle, style4.topWidth, style4.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustLeft2 = null;
                    }
                } else if (upperLeft != 0 && edgeLeft.isEmpty()) {
                    adjustLeft2 = pickLayout(style1.bottomStyle, style1.bottomWidth, style1.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustLeft2 = pickLayoutThree(style1.bottomStyle, style1.bottomWidth, style1.bottomColor, style4.topStyle, style4.topWidth, style4.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (style1 == null) {
                if (style4 == null || edgeLeft.isEmpty()) {
                    adjustLeft2 = null;
                } else if (prevRow == null) {
                    adjustLeft2 = pickLayout(style4.topStyle, style4.topWidth, style4.topColor, tableBorder.topStyle, tableBorder.topWidth, tableBorder.topColor);
                } else {
                    adjustLeft2 = pickLayout(style4.topStyle, style4.topWidth, style4.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (leftBorder.isEmpty()) {
                adjustLeft2 = null;
            } else {
                adjustLeft2 = pickLayout(style1.bottomStyle, style1.bottomWidth, style1.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
            }
            BorderLine adjustLeft3;
            // Vertical edge above the top-left corner, between the up-left cell and the cell
            // above.
            if (leftBorder != null && topLeft != null) {
                if (upperLeft == 0) {
                    if (topLeft.isEmpty()) {
                        adjustLeft3 = pickLayout(style1.rightStyle, style1.rightWidth, style1.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (leftBorder == topLeft) {
                        adjustLeft3 = null;
                    } else {
                        adjustLeft3 = pickLayoutThree(style1.rightStyle, style1.rightWidth, style1.rightColor, style2.leftStyle, style2.leftWidth, style2.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                } else if (leftBorder.isEmpty()) {
                    adjustLeft3 = pickLayout(style2.rightStyle, style2.rightWidth, style2.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                } else if (leftBorder == topLeft) {
                    adjustLeft3 = null;
                } else {
                    adjustLeft3 = pickLayoutThree(style2.rightStyle, style2.rightWidth, style2.rightColor, style1.leftStyle, style1.leftWidth, style1.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                }
            } else if (upperLeft == 0) {
                if (style1 != null) {
                    if (leftBorder.isEmpty()) {
                        adjustLeft3 = null;
                    } else {
                        adjustLeft3 = pickLayout(style1.rightStyle, style1.rightWidth, style1.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    }
                } else if (style2 == null) {
                    adjustLeft3 = null;
                } else {
                    adjustLeft3 = pickLayout(style2.leftStyle, style2.leftWidth, style2.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
                }
            } else if (style2 != null) {
                if (topLeft.isEmpty()) {
                    adjustLeft3 = null;
                } else {
                    adjustLeft3 = pickLayout(style2.rightStyle, style2.rightWidth, style2.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                }
            } else if (style1 == null) {
                adjustLeft3 = null;
            } else {
                adjustLeft3 = pickLayout(style1.leftStyle, style1.leftWidth, style1.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
            }
            // Lines are passed in up, right, down, left order around the top-left corner.
            BorderPainter mergedLeft = combineLayouts(adjustLeft3, mainLeft, adjustLeft, adjustLeft2);
            BorderLine adjustRight3;
            BorderLine adjustLeft0;
            // Corner edges are chosen as in buildCellBorders. With four distinct non-empty cells,
            // the two horizontals are ranked by compareCellPriority. Otherwise adjustLeft2 is kept
            // when it matches a neighbouring line or when the top line is missing.
            if (mergedLeft == null && !isSameExtent(adjustLeft3, adjustLeft)) {
                if (leftBorder != null && !leftBorder.isEmpty() && topLeft != null && !topLeft.isEmpty() && leftBorder != topLeft && edgeLeft != container) {
                    if (adjustLeft2 != null && mainLeft != null) {
                        int priority = compareCellPriority(adjustLeft2.getStyle(), adjustLeft2.getWidth(), adjustLeft2.getColor(), mainLeft.getStyle(), mainLeft.getWidth(), mainLeft.getColor());
                        if (priority == 1) {
                            adjustRight3 = adjustLeft2;
                        } else if (priority == 2) {
                            adjustRight3 = mainLeft;
                        } else {
                            adjustRight3 = null;
                        }
                    } else if (adjustLeft2 != null) {
                        adjustRight3 = adjustLeft2;
                    } else if (mainLeft != null) {
                        adjustRight3 = mainLeft;
                    } else {
                        adjustRight3 = null;
                    }
                } else if (isSameExtent(adjustLeft2, adjustLeft) || isSameExtent(adjustLeft3, adjustLeft2) || mainLeft == null) {
                    adjustRight3 = adjustLeft2;
                } else {
                    adjustRight3 = mainLeft;
                }
                if (adjustRight3 != null && (adjustLeft3 != null || adjustLeft != null)) {
                    adjustLeft0 = adjustLeft3;
                } else {
                    adjustLeft0 = null;
                }
            } else {
                adjustRight3 = null;
                adjustLeft0 = null;
            }
            // A chosen top line goes to ValuePool.releaseLine; lines that were not chosen are
            // reset.
            if (adjustRight3 == mainLeft && mainLeft != null) {
                ValuePool.releaseLine(mainLeft);
                if (adjustLeft2 != null) {
                    adjustLeft2.reset();
                }
            } else if (adjustRight3 != adjustLeft2 && adjustLeft2 != null) {
                adjustLeft2.reset();
            }
            if (adjustLeft0 != adjustLeft3 && adjustLeft3 != null) {
                adjustLeft3.reset();
            }
            newbox.setUpperEdges(adjustRight3, adjustLeft0);
            BorderLine adjustLeft4;
            // Vertical edge above the top-right corner, between the cell above and the up-right
            // cell.
            if (topLeft != null && topRight != null) {
                if (upperLeft == 0) {
                    if (topRight.isEmpty()) {
                        adjustLeft4 = pickLayout(style2.rightStyle, style2.rightWidth, style2.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (topLeft == topRight) {
                        adjustLeft4 = null;
                    } else {
                        adjustLeft4 = pickLayoutThree(style2.rightStyle, style2.rightWidth, style2.rightColor, style3.leftStyle, style3.leftWidth, style3.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                } else if (topLeft.isEmpty()) {
                    adjustLeft4 = pickLayout(style3.rightStyle, style3.rightWidth, style3.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                } else if (topLeft == topRight) {
                    adjustLeft4 = null;
                } else {
                    adjustLeft4 = pickLayoutThree(style3.rightStyle, style3.rightWidth, style3.rightColor, style2.leftStyle, style2.leftWidth, style2.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                }
            } else if (upperLeft == 0) {
                if (style2 != null) {
                    if (!topLeft.isEmpty()) {
                        adjustLeft4 = pickLayout(style2.rightStyle, style2.rightWidth, style2.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    } else {
                        adjustLeft4 = null;
                    }
                } else if (style3 == null) {
                    adjustLeft4 = null;
                } else {
                    adjustLeft4 = pickLayout(style3.leftStyle, style3.leftWidth, style3.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
                }
            } else if (style3 != null) {
                if (!topRight.isEmpty()) {
                    adjustLeft4 = pickLayout(style3.rightStyle, style3.rightWidth, style3.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                } else {
                    adjustLeft4 = null;
                }
            } else if (style2 == null) {
                adjustLeft4 = null;
            } else {
                adjustLeft4 = pickLayout(style2.leftStyle, style2.leftWidth, style2.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
            }
            BorderLine adjustRight4;
            // Horizontal edge right of the top-right corner, built from the up-right cell's bottom
            // and the right neighbour's top.
            if (topRight != null && edgeRight != null) {
                if (hasPrev) {
                    if (upperLeft == 0) {
                        if (topRight.isEmpty()) {
                            if (!edgeRight.isEmpty()) {
                                adjustRight4 = pickLayout(style5.topStyle, style5.topWidth, style5.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                            } else {
                                adjustRight4 = null;
                            }
                        } else if (edgeRight.isEmpty()) {
                            adjustRight4 = pickLayout(style3.bottomStyle, style3.bottomWidth, style3.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else if (!edgeRight.isEmpty() || topRight.getIdentity() != edgeRight.getIdentity()) {
                            adjustRight4 = pickLayoutThree(style3.bottomStyle, style3.bottomWidth, style3.bottomColor, style5.topStyle, style5.topWidth, style5.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else {
                            adjustRight4 = null;
                        }
                    } else if (topRight.isEmpty()) {
                        adjustRight4 = pickLayout(style5.topStyle, style5.topWidth, style5.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else if (edgeRight.isEmpty() && topRight.getIdentity() == edgeRight.getIdentity()) {
                        adjustRight4 = null;
                    } else {
                        adjustRight4 = pickLayoutThree(style3.bottomStyle, style3.bottomWidth, style3.bottomColor, style5.topStyle, style5.topWidth, style5.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (edgeRight.isEmpty()) {
                    adjustRight4 = null;
                } else if (upperLeft == 0) {
                    if (topRight.isEmpty()) {
                        if (edgeRight.isEmpty()) {
                            adjustRight4 = null;
                        } else {
                            adjustRight4 = pickLayout(style5.topStyle, style5.topWidth, style5.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        }
                    } else if (edgeRight.isEmpty()) {
                        adjustRight4 = pickLayout(style3.bottomStyle, style3.bottomWidth, style3.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustRight4 = pickLayoutThree(style3.bottomStyle, style3.bottomWidth, style3.bottomColor, style5.topStyle, style5.topWidth, style5.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (topRight.isEmpty()) {
                    adjustRight4 = pickLayout(style5.topStyle, style5.topWidth, style5.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustRight4 = pickLayoutThree(style3.bottomStyle, style3.bottomWidth, style3.bottomColor, style5.topStyle, style5.topWidth, style5.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (style3 == null) {
                if (style5 != null && !edgeRight.isEmpty()) {
                    if (prevRow != null) {
                        adjustRight4 = pickLayout(style5.topStyle, style5.topWidth, style5.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustRight4 = pickLayout(style5.topStyle, style5.topWidth, style5.topColor, tableBorder.topStyle, tableBorder.topWidth, tableBorder.topColor);
                    }
                } else {
                    adjustRight4 = null;
                }
            } else if (topRight.isEmpty()) {
                adjustRight4 = null;
            } else {
                adjustRight4 = pickLayout(style3.bottomStyle, style3.bottomWidth, style3.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
            }
            // Top-right corner: up, right, down and left are adjustLeft4, adjustRight4,
            // adjustRight and the top line.
            BorderPainter mergedRight = combineLayouts(adjustLeft4, adjustRight4, adjustRight, mainLeft);
            BorderLine cornerLine2;
            BorderLine cornerEdge2;
            if (mergedRight == null && !isSameExtent(adjustLeft4, adjustRight)) {
                if (topLeft != null && topRight != null && !topLeft.isEmpty() && !topRight.isEmpty() && topLeft != topRight && container != edgeRight) {
                    if (mainLeft != null && adjustRight4 != null) {
                        int priority = compareCellPriority(mainLeft.getStyle(), mainLeft.getWidth(), mainLeft.getColor(), adjustRight4.getStyle(), adjustRight4.getWidth(), adjustRight4.getColor());
                        if (priority == 1) {
                            cornerLine2 = mainLeft;
                        } else if (priority == 2) {
                            cornerLine2 = adjustRight4;
                        } else {
                            cornerLine2 = null;
                        }
                    } else if (mainLeft != null) {
                        cornerLine2 = mainLeft;
                    } else if (adjustRight4 != null) {
                        cornerLine2 = adjustRight4;
                    } else {
                        cornerLine2 = null;
                    }
                } else if (isSameExtent(adjustLeft4, mainLeft) || isSameExtent(mainLeft, adjustRight) || adjustRight4 == null) {
                    cornerLine2 = mainLeft;
                } else {
                    cornerLine2 = adjustRight4;
                }
                if (cornerLine2 != null && (adjustLeft4 != null || adjustRight != null)) {
                    cornerEdge2 = adjustLeft4;
                } else {
                    cornerEdge2 = null;
                }
            } else {
                cornerLine2 = null;
                cornerEdge2 = null;
            }
            if (cornerLine2 == mainLeft && mainLeft != null) {
                ValuePool.releaseLine(mainLeft);
                if (adjustRight4 != null) {
                    adjustRight4.reset();
                }
            } else if (cornerLine2 != adjustRight4 && adjustRight4 != null) {
                adjustRight4.reset();
            }
            if (cornerEdge2 != adjustLeft4 && adjustLeft4 != null) {
                adjustLeft4.reset();
            }
            newbox.setOuterEdges(cornerLine2, cornerEdge2);
            BorderLine adjustLeft5;
            // Horizontal edge left of the bottom-left corner, built from the left neighbour's
            // bottom and the below-left cell's top.
            if (edgeLeft != null && botLeft != null) {
                if (upperLeft == 0) {
                    if (botLeft.isEmpty()) {
                        adjustLeft5 = pickLayout(style4.bottomStyle, style4.bottomWidth, style4.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else if (botLeft.isEmpty() && (!hasNext || edgeLeft.getIdentity() == botLeft.getIdentity())) {
                        adjustLeft5 = null;
                    } else {
                        adjustLeft5 = pickLayoutThree(style4.bottomStyle, style4.bottomWidth, style4.bottomColor, style6.topStyle, style6.topWidth, style6.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (hasNext) {
                    if (edgeLeft.isEmpty()) {
                        if (!botLeft.isEmpty()) {
                            adjustLeft5 = pickLayout(style6.topStyle, style6.topWidth, style6.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else {
                            adjustLeft5 = null;
                        }
                    } else if (!botLeft.isEmpty()) {
                        if (botLeft.isEmpty() && edgeLeft.getIdentity() == botLeft.getIdentity()) {
                            adjustLeft5 = null;
                        } else {
                            adjustLeft5 = pickLayoutThree(style4.bottomStyle, style4.bottomWidth, style4.bottomColor, style6.topStyle, style6.topWidth, style6.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        }
                    } else {
                        adjustLeft5 = pickLayout(style4.bottomStyle, style4.bottomWidth, style4.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (botLeft.isEmpty()) {
                    adjustLeft5 = null;
                } else if (edgeLeft.isEmpty()) {
                    if (!botLeft.isEmpty()) {
                        adjustLeft5 = pickLayout(style6.topStyle, style6.topWidth, style6.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustLeft5 = null;
                    }
                } else if (!botLeft.isEmpty()) {
                    adjustLeft5 = pickLayoutThree(style4.bottomStyle, style4.bottomWidth, style4.bottomColor, style6.topStyle, style6.topWidth, style6.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustLeft5 = pickLayout(style4.bottomStyle, style4.bottomWidth, style4.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (style4 == null) {
                if (style6 != null && !botLeft.isEmpty()) {
                    adjustLeft5 = pickLayout(style6.topStyle, style6.topWidth, style6.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustLeft5 = null;
                }
            } else if (upperLeft != 0 && edgeLeft.isEmpty()) {
                adjustLeft5 = null;
            } else if (nextRow != null) {
                adjustLeft5 = pickLayout(style4.bottomStyle, style4.bottomWidth, style4.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
            } else {
                adjustLeft5 = pickLayout(style4.bottomStyle, style4.bottomWidth, style4.bottomColor, tableBorder.bottomStyle, tableBorder.bottomWidth, tableBorder.bottomColor);
            }
            BorderLine adjustLeft6;
            // Vertical edge below the bottom-left corner, between the below-left cell and the cell
            // below.
            if (botLeft != null && botRight != null) {
                if (upperLeft == 0) {
                    if (botRight.isEmpty()) {
                        adjustLeft6 = pickLayout(style6.rightStyle, style6.rightWidth, style6.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (botLeft == botRight) {
                        adjustLeft6 = null;
                    } else {
                        adjustLeft6 = pickLayoutThree(style6.rightStyle, style6.rightWidth, style6.rightColor, style7.leftStyle, style7.leftWidth, style7.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                } else if (botLeft.isEmpty()) {
                    adjustLeft6 = pickLayout(style7.rightStyle, style7.rightWidth, style7.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                } else if (botLeft == botRight) {
                    adjustLeft6 = null;
                } else {
                    adjustLeft6 = pickLayoutThree(style7.rightStyle, style7.rightWidth, style7.rightColor, style6.leftStyle, style6.leftWidth, style6.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                }
            } else if (upperLeft == 0) {
                if (style6 != null) {
                    if (botLeft.isEmpty()) {
                        adjustLeft6 = null;
                    } else {
                        adjustLeft6 = pickLayout(style6.rightStyle, style6.rightWidth, style6.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    }
                } else if (style7 == null) {
                    adjustLeft6 = null;
                } else {
                    adjustLeft6 = pickLayout(style7.leftStyle, style7.leftWidth, style7.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
                }
            } else if (style7 != null) {
                if (botRight.isEmpty()) {
                    adjustLeft6 = null;
                } else {
                    adjustLeft6 = pickLayout(style7.rightStyle, style7.rightWidth, style7.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                }
            } else if (style6 == null) {
                adjustLeft6 = null;
            } else {
                adjustLeft6 = pickLayout(style6.leftStyle, style6.leftWidth, style6.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
            }
            BorderPainter mergedBottom = combineLayouts(adjustLeft, adjustRight2, adjustLeft6, adjustLeft5);
            BorderLine cornerLine3;
            BorderLine cornerEdge3;
            // Resolved only while flag 3 is still set.
            if (mergedBottom == null && newbox.isFlagSet2(3) && !isSameExtent(adjustLeft, adjustLeft6)) {
                if (botLeft != null && botRight != null && !botLeft.isEmpty() && !botRight.isEmpty() && botLeft != botRight && container != edgeLeft) {
                    if (adjustLeft5 != null && adjustRight2 != null) {
                        int priority = compareCellPriority(adjustLeft5.getStyle(), adjustLeft5.getWidth(), adjustLeft5.getColor(), adjustRight2.getStyle(), adjustRight2.getWidth(), adjustRight2.getColor());
                        if (priority == 1) {
                            cornerLine3 = adjustLeft5;
                        } else if (priority == 2) {
                            cornerLine3 = adjustRight2;
                        } else {
                            cornerLine3 = null;
                        }
                    } else if (adjustRight2 != null) {
                        cornerLine3 = adjustRight2;
                    } else if (adjustLeft5 != null) {
                        cornerLine3 = adjustLeft5;
                    } else {
                        cornerLine3 = null;
                    }
                } else if (!isSameExtent(adjustLeft, adjustLeft5) && adjustRight2 != null) {
                    cornerLine3 = adjustRight2;
                } else {
                    cornerLine3 = adjustLeft5;
                }
                if (cornerLine3 != null && (adjustLeft != null || adjustLeft6 != null)) {
                    cornerEdge3 = adjustLeft6;
                } else {
                    cornerEdge3 = null;
                }
            } else {
                cornerLine3 = null;
                cornerEdge3 = null;
            }
            if (cornerLine3 == adjustRight2 && adjustRight2 != null) {
                ValuePool.releaseLine(adjustRight2);
                if (adjustLeft5 != null) {
                    adjustLeft5.reset();
                }
            } else if (cornerLine3 != adjustLeft5 && adjustLeft5 != null) {
                adjustLeft5.reset();
            }
            if (cornerEdge3 != adjustLeft6 && adjustLeft6 != null) {
                adjustLeft6.reset();
            }
            newbox.setStartEdges(cornerLine3, cornerEdge3);
            BorderLine adjustRight5;
            // Horizontal edge right of the bottom-right corner, built from the right neighbour's
            // bottom and the below-right cell's top.
            if (edgeRight != null && topRight2 != null) {
                if (hasNext) {
                    if (upperLeft == 0) {
                        if (edgeRight.isEmpty()) {
                            if (!topRight2.isEmpty()) {
                                adjustRight5 = pickLayout(style8.topStyle, style8.topWidth, style8.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                            } else {
                                adjustRight5 = null;
                            }
                        } else if (topRight2.isEmpty()) {
                            adjustRight5 = pickLayout(style5.bottomStyle, style5.bottomWidth, style5.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else if (!topRight2.isEmpty() || edgeRight.getIdentity() != topRight2.getIdentity()) {
                            adjustRight5 = pickLayoutThree(style5.bottomStyle, style5.bottomWidth, style5.bottomColor, style8.topStyle, style8.topWidth, style8.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else {
                            adjustRight5 = null;
                        }
                    } else if (topRight2.isEmpty()) {
                        adjustRight5 = pickLayout(style5.bottomStyle, style5.bottomWidth, style5.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else if (topRight2.isEmpty() && edgeRight.getIdentity() == topRight2.getIdentity()) {
                        adjustRight5 = null;
                    } else {
                        adjustRight5 = pickLayoutThree(style5.bottomStyle, style5.bottomWidth, style5.bottomColor, style8.topStyle, style8.topWidth, style8.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (topRight2.isEmpty()) {
                    adjustRight5 = null;
                } else if (upperLeft == 0 && edgeRight.isEmpty()) {
                    if (!topRight2.isEmpty()) {
                        adjustRight5 = pickLayout(style8.topStyle, style8.topWidth, style8.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustRight5 = null;
                    }
                } else if (topRight2.isEmpty()) {
                    adjustRight5 = pickLayout(style5.bottomStyle, style5.bottomWidth, style5.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustRight5 = pickLayoutThree(style5.bottomStyle, style5.bottomWidth, style5.bottomColor, style8.topStyle, style8.topWidth, style8.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (style5 != null) {
                if (!edgeRight.isEmpty()) {
                    if (nextRow == null) {
                        adjustRight5 = pickLayout(style5.bottomStyle, style5.bottomWidth, style5.bottomColor, tableBorder.bottomStyle, tableBorder.bottomWidth, tableBorder.bottomColor);
                    } else {
                        adjustRight5 = pickLayout(style5.bottomStyle, style5.bottomWidth, style5.bottomColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else {
                    adjustRight5 = null;
                }
            } else if (style8 == null || topRight2.isEmpty()) {
                adjustRight5 = null;
            } else {
                adjustRight5 = pickLayout(style8.topStyle, style8.topWidth, style8.topColor, tableBorder.insideHStyle, tableBorder.insideHWidth, tableBorder.insideHColor);
            }
            BorderLine adjustRight6;
            // Vertical edge below the bottom-right corner, between the cell below and the
            // below-right cell.
            if (botRight != null && topRight2 != null) {
                if (upperLeft == 0) {
                    if (topRight2.isEmpty()) {
                        adjustRight6 = pickLayout(style7.rightStyle, style7.rightWidth, style7.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (botRight == topRight2) {
                        adjustRight6 = null;
                    } else {
                        adjustRight6 = pickLayoutThree(style7.rightStyle, style7.rightWidth, style7.rightColor, style8.leftStyle, style8.leftWidth, style8.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                } else if (botRight.isEmpty()) {
                    adjustRight6 = pickLayout(style8.rightStyle, style8.rightWidth, style8.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                } else if (botRight == topRight2) {
                    adjustRight6 = null;
                } else {
                    adjustRight6 = pickLayoutThree(style8.rightStyle, style8.rightWidth, style8.rightColor, style7.leftStyle, style7.leftWidth, style7.leftColor, tableBorder.insideVStyle, tableBorder.insideVWidth, tableBorder.insideVColor);
                }
            } else if (upperLeft == 0) {
                if (style7 == null) {
                    if (style8 != null) {
                        adjustRight6 = pickLayout(style8.leftStyle, style8.leftWidth, style8.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
                    } else {
                        adjustRight6 = null;
                    }
                } else if (botRight.isEmpty()) {
                    adjustRight6 = null;
                } else {
                    adjustRight6 = pickLayout(style7.rightStyle, style7.rightWidth, style7.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                }
            } else if (style8 != null) {
                if (!topRight2.isEmpty()) {
                    adjustRight6 = pickLayout(style8.rightStyle, style8.rightWidth, style8.rightColor, tableBorder.rightStyle, tableBorder.rightWidth, tableBorder.rightColor);
                } else {
                    adjustRight6 = null;
                }
            } else if (style7 == null) {
                adjustRight6 = null;
            } else {
                adjustRight6 = pickLayout(style7.leftStyle, style7.leftWidth, style7.leftColor, tableBorder.leftStyle, tableBorder.leftWidth, tableBorder.leftColor);
            }
            BorderPainter mergedBottomRight = combineLayouts(adjustRight, adjustRight5, adjustRight6, adjustRight2);
            BorderLine cornerLine4;
            BorderLine cornerEdge4;
            // Resolved while flag 3 or flag 1 is still set.
            if (mergedBottomRight == null && (newbox.isFlagSet2(3) || newbox.isFlagSet2(1)) && !isSameExtent(adjustRight, adjustRight6)) {
                if (botRight != null && topRight2 != null && !botRight.isEmpty() && !topRight2.isEmpty() && botRight != topRight2 && container != edgeRight) {
                    if (adjustRight2 != null && adjustRight5 != null) {
                        int priority = compareCellPriority(adjustRight2.getStyle(), adjustRight2.getWidth(), adjustRight2.getColor(), adjustRight5.getStyle(), adjustRight5.getWidth(), adjustRight5.getColor());
                        if (priority == 1) {
                            cornerLine4 = adjustRight2;
                        } else if (priority == 2) {
                            cornerLine4 = adjustRight5;
                        } else {
                            cornerLine4 = null;
                        }
                    } else if (adjustRight2 != null) {
                        cornerLine4 = adjustRight2;
                    } else if (adjustRight5 != null) {
                        cornerLine4 = adjustRight5;
                    } else {
                        cornerLine4 = null;
                    }
                } else if (adjustRight5 == null) {
                    cornerLine4 = adjustRight2;
                } else {
                    cornerLine4 = adjustRight5;
                }
                if (cornerLine4 != null && (adjustRight != null || adjustRight6 != null)) {
                    cornerEdge4 = adjustRight6;
                } else {
                    cornerEdge4 = null;
                }
            } else {
                cornerLine4 = null;
                cornerEdge4 = null;
            }
            if (cornerLine4 == adjustRight2 && adjustRight2 != null) {
                ValuePool.releaseLine(adjustRight2);
                if (adjustRight5 != null) {
                    adjustRight5.reset();
                }
            } else if (cornerLine4 != adjustRight5 && adjustRight5 != null) {
                adjustRight5.reset();
            }
            if (cornerEdge4 != adjustRight6 && adjustRight6 != null) {
                adjustRight6.reset();
            }
            newbox.setCenterEdges(cornerLine4, cornerEdge4);
            // Corner painters are stored as top-left, top-right, bottom-right, bottom-left.
            newbox.setCorners(mergedLeft, mergedRight, mergedBottomRight, mergedBottom);
            newbox.setSides(adjustLeft, adjustRight, adjustRight2, mainLeft); // choice: BorderBox2.setSides; mainLeft is the top line, adjustRight2 the bottom
            // Flags 2, 0, 1 and 3 mark a side as empty when it has no line and does not face the
            // same cell.
            newbox.setFlag(2, mainLeft == null && (topLeft == null || topLeft.getIdentity() != container.getIdentity()));
            newbox.setFlag(0, adjustLeft == null && edgeLeft != container);
            newbox.setFlag(1, adjustRight == null && edgeRight != container);
            newbox.setFlag(3, adjustRight2 == null && (botRight == null || botRight.getIdentity() != container.getIdentity()));
            // The next stretch starts where this one ended.
            lineWidth = gapEnd;
        }
        // One box per stretch, in order along the row.
        return (BorderBox[]) boxes.toArray(new BorderBox[0]);
    }
	/**
	 * Shared TextModel set up by the static block. getDefaultBorderAttr returns this instance, so
	 * a change made by any caller reaches every other user.
	 */
	private static final TextModel borderDefaults;

	static ElementContainer makeRectView(final TableCellView2 cell, final RowView row, final float f1, final float f2, final float f3, final float f4) {
		// Forwards every argument unchanged to locateViewByRange.
		return locateViewByRange(cell, row, f1, f2, f3, f4);
	}

	/**
	 * Returns the cell's diagonal lines (down, then up), each the cell's own or else the
	 * table's, or null if neither is set.
	 */
	static BorderLine[] getBorderLines(TableCellView2 cv) {
		final int display = cv.getType1();
		// Display type 36 has no diagonal lines.
		if (display == 36) {
			return null;
		}

		final ElementContainer erc = cv.getCellInfo(); // choice: the cell element of the view is getCellInfo (getElement is the paragraph, null for a cell), as CellMetrics:2013 reads it

		if (erc == null) return null;

		final LayoutStrategy n = cv.layoutStrategy; // choice: the cell view's layout strategy field (FlowTableStrategy, a LayoutStrategy), the only strategy the cell view holds

		if (n == null) return null;

		final TableModel t = n.getModel(); // choice: LayoutStrategy.getModel is the table the strategy lays out (FlowTableStrategy returns its table)

		if (t == null) {
			return null;
		}

		final BorderStyle bs = t.getTableAttr().getAttrs();
		final BorderStyle tcBS = erc.getHandler().getBorder();

		BorderLine b1 = null;
		BorderLine b2 = null;

		// Display type 32 builds no diagonal lines, which leads to a null result.
		if (display != 32) {
			// Each call passes three of the cell's style values, then the table's matching three
			// in the same order.
			// choice: pickLayout as its (type, width, colour) twins; diag*Style is the slot getBorder/getAttrs fill
			b1 = pickLayout(tcBS.diagDownStyle, tcBS.diagDownWidth, tcBS.diagDownColor, bs.diagDownStyle, bs.diagDownWidth, bs.diagDownColor);
			b2 = pickLayout(tcBS.diagUpStyle, tcBS.diagUpWidth, tcBS.diagUpColor, bs.diagUpStyle, bs.diagUpWidth, bs.diagUpColor);
		}

		// Null only when neither diagonal was resolved; otherwise one of the two entries may still
		// be null.
		if (b1 == null && b2 == null) {
			return null;
		}

		final BorderLine[] bl = new BorderLine[2];

		// The down diagonal gets direction 2 and the up diagonal direction 3.
		if (b1 != null) b1.setDirection(2);
		bl[0] = b1;

		if (b2 != null) b2.setDirection(3);
		bl[1] = b2;

		return bl;

	}

	static ElementContainer makeRectView2(final TableCellView2 view, final RowView row, final float left, final float right, final float right2, final float bottom) {
		// Forwards every argument unchanged to hitTestViewBefore.
		return hitTestViewBefore(view, row, left, right, right2, bottom);
	}


	static TextModel getDefaultBorderAttr() {
		// Returns the shared instance, not a copy.
		return borderDefaults;
	}

	/** Restores the shared attribute flags to their default values. */
	static void resetBorderDefaults() {

		// Writes through borderDefaults, which the static block assigns before calling this.
		borderDefaults.optionA = false;
		borderDefaults.optionB = false;
		borderDefaults.optionC = false;
		borderDefaults.optionD = false;
		borderDefaults.optionE = false;
		borderDefaults.optionF = false;
		borderDefaults.optionG = false;
		borderDefaults.optionH = false;
		borderDefaults.optionI = true;
		borderDefaults.optionJ = false;
		borderDefaults.optionK = false;
		borderDefaults.optionL = false;
		borderDefaults.optionM = false;
		borderDefaults.optionN = false;
		borderDefaults.optionO = false;
		borderDefaults.optionP = false;
		borderDefaults.optionUpperT = true;
		borderDefaults.optionR = false;
		borderDefaults.optionS = false;
		borderDefaults.optionT = false;
		borderDefaults.optionU = false;
		borderDefaults.optionV = false;
		borderDefaults.optionY = false;
		borderDefaults.optionZ = true;
		borderDefaults.optionUpperA = false;
		borderDefaults.optionUpperB = false;
		borderDefaults.optionUpperC = false;
		borderDefaults.optionUpperD = false;
		borderDefaults.optionUpperE = false;
		borderDefaults.optionUpperF = false;
		borderDefaults.optionUpperG = false;
		borderDefaults.optionUpperH = false;
		borderDefaults.optionUpperI = false;
		borderDefaults.optionUpperJ = false;
		borderDefaults.optionUpperK = false;
		borderDefaults.optionUpperM = false;
		borderDefaults.optionUpperN = false;
		borderDefaults.optionUpperO = false;
		borderDefaults.optionUpperP = false;
		borderDefaults.optionUpperQ = false;
		borderDefaults.optionUpperR = false;
		borderDefaults.optionUpperS = false;
		borderDefaults.optionUpperT = false;
		borderDefaults.optionUpperU = false;
		borderDefaults.optionUpperV = false;
		borderDefaults.optionUpperW = false;
		borderDefaults.optionUpperX = false;
		borderDefaults.optionUpperY = false;
		borderDefaults.optionUpperZ = false;
		borderDefaults.optionAa = false;
		borderDefaults.optionAb = false;
		borderDefaults.optionAc = false;
		borderDefaults.optionAd = false;
		borderDefaults.optionAe = false;
		borderDefaults.optionAf = false;
		borderDefaults.optionAg = false;
		borderDefaults.optionAh = false;
		borderDefaults.optionAi = false;
		borderDefaults.optionAj = false;
		borderDefaults.optionAk = false;
		borderDefaults.optionAl = false;
		borderDefaults.optionAm = false;
		borderDefaults.optionAn = false;
		borderDefaults.optionAo = false;
		borderDefaults.optionAp = false;
		borderDefaults.optionAq = false;
		borderDefaults.optionAr = false;
		borderDefaults.optionAs = false;
		borderDefaults.optionAt = false;
		borderDefaults.optionAu = false;
		borderDefaults.optionAv = false;
		borderDefaults.optionAw = false;
		borderDefaults.optionAx = false;
		borderDefaults.optionAy = false;
		borderDefaults.optionAz = false;
		borderDefaults.optionAA = false;
		borderDefaults.optionAB = false;
		borderDefaults.optionAC = false;
		borderDefaults.optionAD = false;
		borderDefaults.optionAE = false;
		borderDefaults.optionAF = false;
		borderDefaults.optionAG = false;
		borderDefaults.optionAH = false;
		borderDefaults.optionAI = false;
		borderDefaults.optionAJ = false;
		borderDefaults.optionAK = false;
		borderDefaults.optionAL = false;
		borderDefaults.optionAM = false;
		borderDefaults.optionAN = false;
		borderDefaults.optionAO = false;
		borderDefaults.optionAP = false;
		borderDefaults.optionAQ = false;
		borderDefaults.optionAR = false;
		borderDefaults.optionAS = false;
	}

	public static void clearTableFlag() {
		// Only TableUtils2.baseOffset is reset, to 0.
		TableUtils2.baseOffset=0;		
	}

	/**
	 * Whether the dashed frame of a table without visible borders is shown: on screen, not on a
	 * print device.
	 */
	public static boolean isFrameVisible(RootView root, FontGraphics graphics) {
		// choice: the dashed frame is a screen aid only; printing never shows it.
		return graphics != null && !graphics.isPrintDevice();
	}

	/** Whether the table is painted for print: on a print device, or inside a table that is. */
	public static boolean isPrintTable(FontGraphics graphics, FTView table) {
		// A null graphics object is never a print table. Otherwise either a print device or a
		// print-table graphics object counts.
		return graphics != null && (graphics.isPrintDevice() || graphics.isPrintTable());
	}
}
