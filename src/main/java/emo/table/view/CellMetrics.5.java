package emo.table.view;

import emo.commonkit.border.ManagedBorderBox;
import emo.fc.export.ColorUtil;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableConstant;
import emo.interfacekit.table.TableUtils2;
import app.table.model.BorderStyle;
import app.table.model.ElementContainer;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.doc.model.AttributeSet2;
import emo.api.text.model.Document;
import emo.doc.model.Paragraph;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.FloatLayout;
import emo.wp.layout.ParaView;
import emo.wp.layout.SectionView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CellMetrics {

    /**
     * Returns 1 to prefer the first set (i1, f1, g1) and 2 to prefer the second. It returns 0 only
     * when both kinds are negative, and a negative kind always loses to a non-negative one. Every
     * tie that is not decided below resolves to 1, so the first set wins.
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
        // For equal kinds the larger f wins. Equal f falls through to the colour comparison.
        if (i1 == i2) {
            if (f1 == f2) {
                // A null g counts as the default colour, so one missing side still compares
                // against a real colour.
                int color2 = ColorUtil.getDefaultColor();
                int color1 = color2;
                if (g1 != null) {
                    color1 = g1.d();
                }
                if (g2 != null) {
                    color2 = g2.d();
                }
                // The colours are compared against a fixed sequence of reference values. The first
                // value that separates them decides, so the order of these checks sets the
                // precedence.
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
            return ret;
        } else if ((ret = compareRange(i1, i2, 8, 16)) != 0) {
            return ret;
        } else if ((ret = compareRange(i1, i2, 23, 23)) != 0) {
            return ret;
        } else if ((ret = compareRange(i1, i2, 17, 18)) != 0) {
            return ret;
        } else if (i1 == 1) {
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
     * Starting from a cell, moves to the next visible cell when the edge and y fail the mode-1
     * comparison. Without a cell, it takes the row's first child only when y lies within the row's
     * two offsets. Returns null when no cell results.
     */
    static ElementContainer hitTestView(TableCellView cell, RowView row, float x, float y) {
        ElementContainer info = null;
        if (cell != null) {
            float edge = cell.computeEdge(row, x, row.getDirection());
            if (!compareFloats(edge, y, 1)) {
                cell = cell.getNextVisibleCell();
            }
        } else {
            if (row != null && compareFloats(y, row.calcChildOffset(x), 2) && y > row.calcReverseOffset(x)) {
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

    static ElementContainer hitTestViewWithSpan(TableCellView cell, RowView row, float x, float y, float span) {
        return hitTestView(cell, row, x, y);
    }

    /**
     * Uses the smaller of f and span as the end. Steps back to the previous cell when the edge
     * fails the mode-4 check, and falls back to the row's last cell when there is no starting
     * cell.
     */
    static ElementContainer hitTestViewBefore(TableCellView cell, RowView row, float x, float y, float span, float f) {
        float end = Math.min(f, span);
        ElementContainer info = null;
        if (cell != null) {
            float edge = cell.measureEdge(row, x, row.getDirection());
            if (!compareFloats(edge, end, 4)) {
                cell = (TableCellView) cell.getPreView();
            }
        } else {
            if (row != null && compareFloats(end, row.calcReverseOffset(x), 3)) {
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
     * Appends the cell's rows from its RowList to the cell one after another and returns the view
     * where layout stopped as a fragment. It returns null when every row fits. It also returns
     * null early whenever var8 gains entries; the list offset is then left at the current row's
     * end so the next call resumes there.
     */
    public static LayoutView layoutRowCells(float x, float y, float width, float height,
                                            SectionView section, TableCellView cell, Document document, Vector var8,
                                            Vector var9, LayoutContext dc, ParagraphAttributes pa, BorderStyle fc,
                                            int var13, boolean var14, boolean var15) {
        // Children are cleared first because every visible row is appended again inside the loop.
        cell.clearChildren();
        RowList var20 = cell.getCellInset();
        LayoutView var21 = var20.nextRow();
        if (var21 == null) {
            return null;
        }
        var21.setParent(cell);
        var21.getStartOffset(document);
        long end = var21.getEndOffset(document);
        long t_start = pa.layoutStart;
        cell.setDirection((short) 1);
        var21.setPreView(null);
        boolean var31 = ((TableCellView) cell.getPrevCell()).isFlagSet(29);
        int var27 = TextLayoutUtil.setBit(var13, 0, true);
        var27 = TextLayoutUtil.setBit(var27, 1, true);
        var27 = TextLayoutUtil.setBit(var27, 6, false);
        var27 = TextLayoutUtil.setBit(var27, 21, true);
        // View modes 14 and 16 force bits 2 and 8 on and bit 3 off. When var14 is set, bit 8 is on
        // and bits 2 and 3 are off. Otherwise bits 2 and 8 follow whether the row ends at or
        // before pa.layoutStart; they are recomputed for each row further down.
        int viewMode = dc.settings.viewMode;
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
        // xx starts at x + width and moves back by each row's span. var37 adds up the same spans
        // and becomes the height of the row list.
        float xx = x + width;
        long var41 = cell.getElemEnd(document);
        cell.setHidden(false);
        // var43 is true only for the first row appended, so only that row can have its space
        // before trimmed.
        boolean var43 = cell.getPreFollow() == null;
        boolean var44 = cell.aU();
        // A hiddenStart of -1 means no hidden range is open. The start of a range is therefore
        // recorded once, while its end moves with every hidden paragraph.
        if (!defaultAttrs.inHiddenRange) {
            defaultAttrs.hiddenStart = -1L;
        }
        float restWidth = width;
        LayoutView curView = null;
        float var37 = 0.0f;
        boolean var35 = true;
        boolean stopAfter = false;
        boolean collapsed = false;
        ManagedBorderBox border = null;
        HashMap<LayoutView, com.android.a.a.d.n.b> var61 = null;
        LayoutView fragPara = null;

        rows:
        while (var21 != null) {
            Paragraph para = var21.getElement();
            LayoutView var38 = curView;
            while (true) {
                // paragraphs inside a hidden range are skipped up to the end of the cell
                if (ViewUtil.isHiddenRange(document, styles, dc, pa, para)) {
                    defaultAttrs.inHiddenRange = true;
                    if (defaultAttrs.hiddenStart == -1L) {
                        defaultAttrs.hiddenStart = para.getStartOffset(document);
                    }
                    defaultAttrs.hiddenEnd = para.getEndOffset(document);

                    // A hidden paragraph that reaches the cell end is still kept as the current
                    // row, so the cell always ends with a row. The cell is marked hidden only when
                    // nothing was appended before it.
                    if (var41 == var21.getEndOffset(document)) {
                        cell.setHidden(cell.getChildView() == null);
                        para = var21.getElement();
                        defaultAttrs.inHiddenRange = false;
                        defaultAttrs.hiddenStart = -1L;
                        defaultAttrs.hiddenEnd = -1L;
                        curView = var21;
                    } else {
                        var21.setHidden(true);
                        var21 = var20.nextRow();
                        if (var21 != null) {
                            ((ParaView) var21).setOffset(0);
                            // Hidden rows keep being skipped while the next row starts before the
                            // cell end. Otherwise curView becomes null and the whole loop ends.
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
                styles.fillParaAttrForView(dc.settings, para, defaultAttrs);
                // Space before is trimmed only on the first row, and space after only on the row
                // whose paragraph ends at the cell end.
                if (dc.trimParaSpacing) {
                    if (defaultAttrs.trimSpaceBefore && var43) {
                        defaultAttrs.spaceBefore = 0.0f;
                    }
                    if ((defaultAttrs.trimSpaceAfter) && (para.getEndOffset(document) == var41)) {
                        defaultAttrs.spaceAfter = 0.0f;
                    }
                }
                if (var43) {
                    var43 = false;
                }
                if (var14) {
                    defaultAttrs.c = 0;
                }
                if (!dc.h) {
                    defaultAttrs.q = false;
                }
                defaultAttrs.r = false;
                defaultAttrs.t = false;
                defaultAttrs.s = false;
                defaultAttrs.u = false;
                if (viewMode != 14 && viewMode != 16 && !var14) {
                    long paraEnd = curView.getEndOffset(document);
                    var27 = TextLayoutUtil.setBit(var27, 2, paraEnd <= t_start);
                    var27 = TextLayoutUtil.setBit(var27, 8, paraEnd <= t_start);
                }
                // Rows with K set are fitted without the border collapse, inset and float handling
                // below. Layout then moves on to the next row or stops at the fragment.
                if (defaultAttrs.K) {
                    if (var35) {
                        var35 = false;
                    }
                    fragPara = fitFragment(xx, y, height, document, var8, var9, dc, pa, var27, curView, defaultAttrs,
                        var41, curView.getType() == 4 ? width : 1.07374182E9F, var44, true);
                    if (var8.size() > 0) {
                        var20.setOffset(curView.getEndOffset(document));
                        return null;
                    }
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
                ManagedBorderBox curBorder = DirectionUtil.getCellBorder(var38, pv, pa, defaultAttrs, (short) 1);
                float ins;
                boolean var98;
                // Two bordered paragraphs in a row can collapse their shared border. The previous
                // border's thickness plus top extent is given back. With thickness 1 and top
                // extent 2, xx moves back by 3 and restWidth and var37 each grow by 3. When
                // fixedSide is 3, curBorder.rightSize is taken again and kept in ins so it can be
                // written to the previous border after this row fits.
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
                curView.setWidth(0.0f);
                fragPara = fitFragment(xx, y, height, document, var8, var9, dc, pa, var27,
                    curView, defaultAttrs, var41, w, var44, true);

                // In layout mode 2, the first row gets no right inset. A later row takes its right
                // inset from the character-based space before, multiplied by the width of its
                // first child. The left inset becomes the space after: 0 for the last row,
                // character-based space after times the last child's width when set, otherwise
                // unchanged. X shifts by the difference; with left 4 and after 10, X grows by 6.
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

                float rspan = curView.getLayoutSpan((byte) 0);
                // A row that is a selected inline end takes no span unless the previous cell has
                // flag 29. The cell's width flag is then set only if layout finishes without a
                // fragment.
                if (!var31 && (isSelectedInlineEnd(cell, curView, document, dc))) {
                    rspan = 0.0f;
                    collapsed = true;
                }
                end = curView.getEndOffset(document);
                if (var8.size() > 0) {
                    var20.setOffset(end);
                    return null;
                }

                restWidth -= rspan;
                // Layout stops after this row when the fit returned a fragment, or when a row
                // other than the first has no span and var14 is false. If the fragment is this row
                // itself, it is unlinked. When it is also the cell's last child, the cell's
                // children are cleared.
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

                // A non-wrapping row is placed at its left inset plus the width still left plus x
                // plus its border extent. For example, inset 2, rest 30, x 100 and border 3 gives
                // 135.
                if (!pv.isWrap()) {
                    float old_x = curView.getX();
                    curView.setX(curView.getLeftInset() + restWidth + x
                        + (curBorder != null ? curBorder.getTopExtent() + curBorder.thickness : 0.0f));

                    end = curView.getEndOffset(document);
                    curView.getElemEnd(document);

                    // Floating objects are handled only when bits 2 and 8 are both clear, that is
                    // in normal view for a row ending after layoutStart.
                    if ((!TextLayoutUtil.isBitSet(var27, 8)) && (!TextLayoutUtil.isBitSet(var27, 2))) {
                        if ((var8 != null) && (var8.size() > 0) && (t_start < end)) {
                            FloatLayout.layoutObjects(document, null, curView, t_start, end, var8, var9,
                                false);
                        }

                        if (var9.size() > 0) {
                            // var61 is cleared before and after each row, so shifts recorded for
                            // one row never reach another. Each row gets one entry, holding how
                            // far it moved from its old X.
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
                        if (t_start < end) {
                            if ((var8 != null) && (var9 != null)) {
                                if ((var8.size() > 0) || (var9.size() > 0)) {
                                    FloatLayout.resetCoordinateStates(document, curView, t_start, end, var9,
                                        var8);
                                }
                            }
                        }
                    }
                    if (var8.size() > 0) {
                        var20.setOffset(end);
                        return null;
                    }
                }
                if (var15) {
                    var27 = TextLayoutUtil.setBit(var27, 4, false);
                    var15 = false;
                }

                if (var98) {
                    border.setTopCollapsed(true);
                    border.rightSize = ins;
                }
                xx -= rspan;
                var37 += rspan;
                // When the row ends past its element end, the rows up to that offset are hidden.
                // The next row then starts at that offset with hidden status 3. Otherwise the next
                // row starts at offset 0.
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

                var21 = var20.nextRow();
                if ((var21 != curView) && (var21 != null)) {
                    // This row's border becomes the previous border for the next row's collapse
                    // check.
                    border = curBorder;
                    continue rows;
                }
                curView.setNextView(null);
                fragPara = null;
                break;
            }
            break;
        }

        // The fragment is marked invalid and made the current row, so the next call continues from
        // it.
        if (fragPara != null) {
            fragPara.setInvalidate(true);
            var20.setCurrentRow(fragPara);
        }
        var20.setHeight(var37);
        cell.setWidthFlag(collapsed && fragPara == null);
        return fragPara;
    }

    /**
     * Returns the nearest view of type 8, starting with the given view itself and then its
     * ancestors, or null when there is none.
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
     * Sets each listed TableUtils2 flag to false, except i, which is set to true.
     */
    static void resetTableFlags() {
        TableUtils2.a = false;
        TableUtils2.b = false;
        TableUtils2.c = false;
        TableUtils2.d = false;
        TableUtils2.e = false;
        TableUtils2.f = false;
        TableUtils2.g = false;
        TableUtils2.h = false;
        TableUtils2.i = true;
        TableUtils2.j = false;
        TableUtils2.k = false;
        TableUtils2.l = false;
        TableUtils2.m = false;
        TableUtils2.n = false;
        TableUtils2.o = false;
        TableUtils2.p = false;
        TableUtils2.T = false;
        TableUtils2.r = false;
        TableUtils2.s = false;
        TableUtils2.t = false;
        TableUtils2.u = false;
        TableUtils2.v = false;
        TableUtils2.y = false;
        TableUtils2.z = false;
        TableUtils2.A = false;
        TableUtils2.B = false;
        TableUtils2.C = false;
        TableUtils2.D = false;
        TableUtils2.E = false;
        TableUtils2.F = false;
        TableUtils2.G = false;
        TableUtils2.H = false;
        TableUtils2.I = false;
        TableUtils2.J = false;
        TableUtils2.K = false;
        TableUtils2.M = false;
        TableUtils2.N = false;
        TableUtils2.O = false;
        TableUtils2.P = false;
        TableUtils2.Q = false;
        TableUtils2.R = false;
        TableUtils2.S = false;
        TableUtils2.T = false;
        TableUtils2.U = false;
        TableUtils2.V = false;
        TableUtils2.W = false;
        TableUtils2.X = false;
        TableUtils2.Y = false;
        TableUtils2.Z = false;
        TableUtils2.aa = false;
        TableUtils2.ab = false;
        TableUtils2.ac = false;
        TableUtils2.ad = false;
        TableUtils2.ae = false;
        TableUtils2.af = false;
        TableUtils2.ag = false;
        TableUtils2.ah = false;
        TableUtils2.ai = false;
        TableUtils2.aj = false;
        TableUtils2.ak = false;
        TableUtils2.al = false;
        TableUtils2.am = false;
        TableUtils2.an = false;
        TableUtils2.ao = false;
        TableUtils2.ap = false;
        TableUtils2.aq = false;
        TableUtils2.ar = false;
        TableUtils2.as = false;
        TableUtils2.at = false;
        TableUtils2.au = false;
        TableUtils2.av = false;
        TableUtils2.aw = false;
        TableUtils2.ax = false;
        TableUtils2.ay = false;
        TableUtils2.az = false;
        TableUtils2.aA = false;
        TableUtils2.aB = false;
        TableUtils2.aC = false;
        TableUtils2.aD = false;
        TableUtils2.aE = false;
        TableUtils2.aF = false;
        TableUtils2.aG = false;
        TableUtils2.aH = false;
        TableUtils2.aI = false;
        TableUtils2.aJ = false;
        TableUtils2.aK = false;
        TableUtils2.aL = false;
        TableUtils2.aM = false;
        TableUtils2.aN = false;
        TableUtils2.aO = false;
        TableUtils2.aP = false;
        TableUtils2.aQ = false;
        TableUtils2.aR = false;
        TableUtils2.aS = false;
    }

    /**
     * The first pass is skipped only for type-3 views when var21 is set. The second pass always
     * runs, with bit 28 set, list, line spacing and after-paragraph styles off, equal font height
     * on, and the list level capped at 1. Every overridden value is restored afterwards.
     */
    protected static void layoutSingleView(Document document, LayoutContext lc, ParagraphAttributes defaultAttr,
                                           CharAttributes charAttributes, Vector var8, Vector var9, long var11,
                                           long var13, long var15, int var17, ParaView pv, boolean var21) {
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
        if (defaultAttr.listLevel > ((short) 1)) {
            defaultAttr.listLevel = ((short) 1);
        }
        pv.layout(document, lc, defaultAttr, charAttributes, var8, var9, null, var11, var13, var15, (short) 1,
            TextLayoutUtil.setBit(var17, 28, true), Float.MAX_VALUE);
        charAttributes.a = 0.0f;
        lc.settings.lineSpacingStyle = old_style_line_spacing;
        lc.settings.paraListStyle = old_style_paraList;
        lc.settings.afterParaSpacing = old_style_after_para_spacing;
        lc.settings.fontHeightEqual = old_font_height_equal;
        defaultAttr.listLevel = old_list_level;
    }

}
