package emo.table.view;

import emo.commonkit.border.BorderBox;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.BorderPainter;
import emo.commonkit.cache.ValuePool;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import app.table.view.node.LayoutStrategy;
import emo.style.BorderStyle;

import java.util.ArrayList;

// Works out the border lines drawn around table cells.
public class CellMetrics {

    // Builds the border boxes of one cell, one box for each stretch of its edge along
    // which the neighbouring cells of the previous and the next row stay the same.
    static BorderBox[] buildCellBorders2(TableCellView2 cell) {
        // Type 36 cells get no borders. Null, not an empty array, is also returned when the cell
        // info, layout strategy or table model is missing, so callers must check for null.
        if (cell.getType1() == 36) {
            return null;
        }
        ElementContainer container = cell.getCellInfo();
        if (container == null) {
            return null;
        }
        LayoutStrategy strategy = cell.layoutStrategy;
        if (strategy == null) {
            return null;
        }
        TableModel model = strategy.getTableModel();
        if (model == null) {
            return null;
        }
        BorderStyle tableBorder = model.getTableAttr().getBorderStyle();
        BorderStyle cellBorder = container.getCellElement().getStyle();
        ArrayList boxes = new ArrayList();
        RowView grid = cell.getParentFrag();
        RowView prevGrid = (RowView) grid.getPreView();
        RowView nextGrid = (RowView) grid.getNextView();
        float offsetY = grid.getHalfLeftBorder();
        short upperLeft = grid.getDirection();
        float left = cell.getEdgeOffset(grid, offsetY, upperLeft);
        float width = cell.computeOffset(grid, offsetY, upperLeft);
        RowElement element = grid.getRowElement();
        // Each row measures positions with its own half left border. So prevOffset and nextOffset
        // come from their own row views, and they stay 0, with hasPrev and hasNext false, when
        // that row is absent.
        RowElement prevRow = prevGrid != null ? prevGrid.getRowElement() : null;
        RowElement nextRow = nextGrid != null ? nextGrid.getRowElement() : null;
        int curidx = element.getIndex();
        float prevOffset = 0.0f;
        float nextOffset = 0.0f;
        boolean hasPrev = false;
        boolean hasNext = false;
        if (prevRow != null) {
            prevOffset = prevGrid.getHalfLeftBorder();
            // hasPrev is true when the previous row view does not hold the row directly before
            // this one. Previous index 4 with current 5 gives false; previous 3 with current 5
            // gives true. When it is false, a spanned edgeLeft or edgeRight drops the line
            // whatever its identity. When it is true, the line is dropped only if the identities
            // also match.
            int previdx = prevRow.getIndex() + 1;
            hasPrev = previdx != curidx;
        }
        if (nextRow != null) {
            nextOffset = nextGrid.getHalfLeftBorder();
            // This mirrors hasPrev for the row below. Next index 6 with current 5 gives false, and
            // next 7 gives true.
            int nextidx = nextRow.getIndex() - 1;
            hasNext = nextidx != curidx;
        }
        // Side 1 gates mainLeft, which is built from the top border fields, and side 2 gates
        // adjustRight2, built from the bottom fields. When a side is not set, that line stays
        // null.
        boolean noLeft = !cell.isSideSet((byte) 1);
        boolean noRight = !cell.isSideSet((byte) 2);
        float maxx = 2.1474836E09F;
        float lineWidth = left;
        // Each pass builds one box from lineWidth to gapEnd, then moves lineWidth to gapEnd.
        // Progress therefore depends on findGapBetween returning a value above lineWidth. maxx is
        // a fixed bound applied on top of width. If left is already at or past width, no box is
        // built and an empty array, not null, is returned.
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
            // Snapping gapEnd to width makes lineWidth equal width after this pass, which ends the
            // loop instead of starting another stretch.
            if (compareFloats(gapEnd, width, 3)) {
                gapEnd = width;
            }
            BorderBox newbox = BorderBox.create();
            boolean theend = compareFloats(gapEnd, width, 2);
            // For example, lineWidth 10, gapEnd 40 and width 100 give a box 30 wide when theend
            // holds, and 90 wide when it does not.
            float boxWidth = theend ? gapEnd - lineWidth : width - lineWidth;
            newbox.setSpacing(boxWidth);
            boxes.add(newbox);
            newbox.setMargins(0.0f, -0.5f, 0.0f, -0.5f);
            ElementContainer leftBorder = null;
            ElementContainer topRight = null;
            ElementContainer topLeft = null;
            ElementContainer botRight = null;
            ElementContainer botLeft = null;
            ElementContainer edgeLeft = null;
            ElementContainer topRight2 = null;
            ElementContainer edgeRight = null;
            // A direction of 0 takes the first set of lookups, and any other value takes the
            // mirrored set. That set uses the hitTest variants, takes edgeLeft from getNext and
            // edgeRight from getPrevious, and swaps the left and right border fields in the
            // branches below.
            if (upperLeft == 0) {
                leftBorder = locateView(prev, prevGrid, prevOffset, lineWidth);
                topLeft = prev != null ? prev.getCellInfo() : null;
                topRight = locateViewByRange(prev, prevGrid, prevOffset, lineWidth, gapEnd, width);
                botLeft = locateViewWithGap(next, nextGrid, nextOffset, lineWidth, width);
                botRight = next != null ? next.getCellInfo() : null;
                topRight2 = buildCellBorder(next, nextGrid, nextOffset, lineWidth, gapEnd, width);
                // On the first stretch edgeLeft is the cell before this one; on later stretches it
                // is this cell's own container. adjustLeft is only built when edgeLeft differs
                // from container, so only the first box gets a start side line. The exact float
                // test holds because lineWidth starts as left and only ever takes gapEnd.
                edgeLeft = lineWidth == left ? container.getPrevious() : container;
                // Only the stretch that reaches width faces the next cell, or null when there is
                // no next visible cell. Earlier stretches use container, so no end side line is
                // built for them.
                if (gapEnd >= width) {
                    if (cell.getNextVisibleCell() != null) {
                        edgeRight = container.getNext();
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
                topRight2 = buildCellBorderAlt(next, nextGrid, nextOffset, lineWidth, gapEnd, width);
                edgeLeft = lineWidth == left ? container.getNext() : container;
                if (gapEnd >= width) {
                    if (cell.getPreView() != null) {
                        edgeRight = container.getPrevious();
                    } else {
                        edgeRight = null;
                    }
                } else {
                    edgeRight = container;
                }
            }
            BorderStyle style1 = leftBorder != null ? leftBorder.getCellElement().getStyle() : null;
            BorderStyle style2 = topLeft != null ? topLeft.getCellElement().getStyle() : null;
            BorderStyle style3 = topRight != null ? topRight.getCellElement().getStyle() : null;
            BorderStyle style4 = edgeLeft != null ? edgeLeft.getCellElement().getStyle() : null;
            BorderStyle style5 = edgeRight != null ? edgeRight.getCellElement().getStyle() : null;
            BorderStyle style6 = botLeft != null ? botLeft.getCellElement().getStyle() : null;
            BorderStyle style7 = botRight != null ? botRight.getCellElement().getStyle() : null;
            BorderStyle style8 = topRight2 != null ? topRight2.getCellElement().getStyle() : null;
            BorderLine mainLeft = null;
            if (!noLeft) {
                // The top edge uses the table's top border on the first row and the inside
                // horizontal border otherwise. Only a visible cell above has its bottom border
                // weighed against this cell's top.
                if (prevRow == null) {
                    mainLeft = pickLayout(cellBorder.topType, cellBorder.topWidth, cellBorder.topColor, tableBorder.topType, tableBorder.topWidth, tableBorder.topColor);
                } else if (style2 == null) {
                    mainLeft = pickLayout(cellBorder.topType, cellBorder.topWidth, cellBorder.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else if (!topLeft.isHidden()) {
                    mainLeft = pickLayoutBetween(style2.bottomType, style2.bottomWidth, style2.bottomColor, cellBorder.topType, cellBorder.topWidth, cellBorder.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    mainLeft = pickLayout(cellBorder.topType, cellBorder.topWidth, cellBorder.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            }
            BorderLine adjustRight = null;
            BorderLine adjustLeft = null;
            if (upperLeft == 0) {
                // With no neighbouring cell at the start, the side line falls back to the table's
                // left border. Otherwise the neighbour's right border is weighed against this
                // cell's left border, using the inside vertical border.
                if (edgeLeft != container) {
                    if (style4 != null) {
                        adjustLeft = pickLayoutBetween(style4.rightType, style4.rightWidth, style4.rightColor, cellBorder.leftType, cellBorder.leftWidth, cellBorder.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                    } else {
                        adjustLeft = pickLayout(cellBorder.leftType, cellBorder.leftWidth, cellBorder.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
                    }
                }
                // Flag2 1 is cleared when this stretch does not reach the cell end, and also when
                // a visible neighbour shares the right line. getFlag2(1) is read at 723, so these
                // calls must stay ahead of the corner work. A hidden neighbour makes the cell use
                // the table's right border instead.
                if (edgeRight == container) {
                    newbox.setFlag2(1, false);
                } else if (style5 != null) {
                    if (edgeRight.isHidden()) {
                        adjustRight = pickLayout(cellBorder.rightType, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    } else {
                        adjustRight = pickLayoutBetween(style5.leftType, style5.leftWidth, style5.leftColor, cellBorder.rightType, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                        newbox.setFlag2(1, false);
                    }
                } else {
                    adjustRight = pickLayout(cellBorder.rightType, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                }
            } else {
                // In the mirrored direction, the cell's right border faces edgeLeft and its left
                // border faces edgeRight. The table's right and left borders serve as the outer
                // fallbacks.
                if (edgeLeft != container) {
                    if (style4 == null) {
                        adjustLeft = pickLayout(cellBorder.rightType, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (edgeLeft.isHidden()) {
                        adjustLeft = pickLayout(cellBorder.rightType, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    } else {
                        adjustLeft = pickLayoutBetween(style4.leftType, style4.leftWidth, style4.leftColor, cellBorder.rightType, cellBorder.rightWidth, cellBorder.rightColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                }
                if (edgeRight == container) {
                    newbox.setFlag2(1, false);
                } else if (style5 != null) {
                    adjustRight = pickLayoutBetween(style5.rightType, style5.rightWidth, style5.rightColor, cellBorder.leftType, cellBorder.leftWidth, cellBorder.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                    newbox.setFlag2(1, false);
                } else {
                    adjustRight = pickLayout(cellBorder.leftType, cellBorder.leftWidth, cellBorder.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
                }
            }
            BorderLine adjustRight2 = null;
            // The bottom line uses the table bottom border on the last row and the inside
            // horizontal border otherwise. A visible cell below is weighed against this cell's
            // bottom and clears flag2 3, which gates the lower corners at 584 and 723.
            if (!noRight) {
                if (nextRow == null) {
                    adjustRight2 = pickLayout(cellBorder.bottomType, cellBorder.bottomWidth, cellBorder.bottomColor, tableBorder.bottomType, tableBorder.bottomWidth, tableBorder.bottomColor);
                } else if (style7 != null) {
                    if (botRight.isHidden()) {
                        adjustRight2 = pickLayout(cellBorder.bottomType, cellBorder.bottomWidth, cellBorder.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustRight2 = pickLayoutBetween(cellBorder.bottomType, cellBorder.bottomWidth, cellBorder.bottomColor, style7.topType, style7.topWidth, style7.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        newbox.setFlag2(3, false);
                    }
                } else {
                    adjustRight2 = pickLayout(cellBorder.bottomType, cellBorder.bottomWidth, cellBorder.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            }
            BorderLine adjustLeft2;
            // adjustLeft2 is the horizontal line at the start corner between leftBorder above and
            // edgeLeft beside the cell. A hidden cell contributes no border, so only the visible
            // one is weighed against the inside horizontal border.
            if (leftBorder != null && edgeLeft != null) {
                if (hasPrev) {
                    if (upperLeft == 0) {
                        if (leftBorder.isHidden()) {
                            adjustLeft2 = pickLayout(style4.topType, style4.topWidth, style4.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else if (edgeLeft.isSpanned() && leftBorder.getIdentity() == edgeLeft.getIdentity()) {
                            adjustLeft2 = null;
                        } else {
                            adjustLeft2 = pickLayoutBetween(style1.bottomType, style1.bottomWidth, style1.bottomColor, style4.topType, style4.topWidth, style4.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        }
                    } else if (leftBorder.isHidden()) {
                        if (!edgeLeft.isHidden()) {
                            adjustLeft2 = pickLayout(style4.topType, style4.topWidth, style4.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else {
                            adjustLeft2 = null;
                        }
                    } else if (edgeLeft.isHidden()) {
                        adjustLeft2 = pickLayout(style1.bottomType, style1.bottomWidth, style1.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else if (edgeLeft.isSpanned() && leftBorder.getIdentity() == edgeLeft.getIdentity()) {
                        adjustLeft2 = null;
                    } else {
                        adjustLeft2 = pickLayoutBetween(style1.bottomType, style1.bottomWidth, style1.bottomColor, style4.topType, style4.topWidth, style4.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (edgeLeft.isSpanned()) {
                    adjustLeft2 = null;
                } else if (leftBorder.isHidden()) {
                    if (upperLeft == 0 || !edgeLeft.isHidden()) {
                        adjustLeft2 = pickLayout(style4.topType, style4.topWidth, style4.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustLeft2 = null;
                    }
                } else if (upperLeft != 0 && edgeLeft.isHidden()) {
                    adjustLeft2 = pickLayout(style1.bottomType, style1.bottomWidth, style1.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustLeft2 = pickLayoutBetween(style1.bottomType, style1.bottomWidth, style1.bottomColor, style4.topType, style4.topWidth, style4.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (style1 == null) {
                if (style4 == null || edgeLeft.isHidden()) {
                    adjustLeft2 = null;
                } else if (prevRow == null) {
                    adjustLeft2 = pickLayout(style4.topType, style4.topWidth, style4.topColor, tableBorder.topType, tableBorder.topWidth, tableBorder.topColor);
                } else {
                    adjustLeft2 = pickLayout(style4.topType, style4.topWidth, style4.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (leftBorder.isHidden()) {
                adjustLeft2 = null;
            } else {
                adjustLeft2 = pickLayout(style1.bottomType, style1.bottomWidth, style1.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
            }
            BorderLine adjustLeft3;
            // adjustLeft3 is the vertical line between leftBorder and topLeft in the previous row.
            // It is null when both are the same container; single-cell cases use the table's outer
            // right or left border.
            if (leftBorder != null && topLeft != null) {
                if (upperLeft == 0) {
                    if (topLeft.isHidden()) {
                        adjustLeft3 = pickLayout(style1.rightType, style1.rightWidth, style1.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (leftBorder == topLeft) {
                        adjustLeft3 = null;
                    } else {
                        adjustLeft3 = pickLayoutBetween(style1.rightType, style1.rightWidth, style1.rightColor, style2.leftType, style2.leftWidth, style2.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                } else if (leftBorder.isHidden()) {
                    adjustLeft3 = pickLayout(style2.rightType, style2.rightWidth, style2.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                } else if (leftBorder == topLeft) {
                    adjustLeft3 = null;
                } else {
                    adjustLeft3 = pickLayoutBetween(style2.rightType, style2.rightWidth, style2.rightColor, style1.leftType, style1.leftWidth, style1.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                }
            } else if (upperLeft == 0) {
                if (style1 != null) {
                    if (leftBorder.isHidden()) {
                        adjustLeft3 = null;
                    } else {
                        adjustLeft3 = pickLayout(style1.rightType, style1.rightWidth, style1.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    }
                } else if (style2 == null) {
                    adjustLeft3 = null;
                } else {
                    adjustLeft3 = pickLayout(style2.leftType, style2.leftWidth, style2.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
                }
            } else if (style2 != null) {
                if (topLeft.isHidden()) {
                    adjustLeft3 = null;
                } else {
                    adjustLeft3 = pickLayout(style2.rightType, style2.rightWidth, style2.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                }
            } else if (style1 == null) {
                adjustLeft3 = null;
            } else {
                adjustLeft3 = pickLayout(style1.leftType, style1.leftWidth, style1.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
            }
            // combineLayouts gets the four lines that meet at the start of this stretch's top
            // edge. These are the vertical line between leftBorder and topLeft, the top edge, the
            // side line, and the horizontal line between leftBorder and edgeLeft. On a null result
            // the code below picks one line to run along the edge and one to cross it.
            BorderPainter mergedLeft = combineLayouts(adjustLeft3, mainLeft, adjustLeft, adjustLeft2);
            BorderLine adjustRight3;
            BorderLine adjustLeft0;
            // The fallback runs only when combineLayouts returned null and isSameExtent finds the
            // two crossing lines different. Otherwise both upper edges stay null.
            if (mergedLeft == null && !isSameExtent(adjustLeft3, adjustLeft)) {
                if (leftBorder != null && !leftBorder.isHidden() && topLeft != null && !topLeft.isHidden() && leftBorder != topLeft && edgeLeft != container) {
                    if (adjustLeft2 != null && mainLeft != null) {
                        // compareCellPriority returning 1 keeps the first line and 2 keeps the
                        // second. Any other result leaves the edge line null.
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
                // The crossing line is kept only when an edge line was chosen and at least one of
                // the two crossing lines exists.
                if (adjustRight3 != null && (adjustLeft3 != null || adjustLeft != null)) {
                    adjustLeft0 = adjustLeft3;
                } else {
                    adjustLeft0 = null;
                }
            } else {
                adjustRight3 = null;
                adjustLeft0 = null;
            }
            // mainLeft is also passed to setSideLines below and feeds the end corner at 442, so it
            // is never recycled here. When it wins the edge it goes through ValuePool.releaseLine,
            // and adjustLeft2 is recycled. Every other line that setUpperEdges does not keep is
            // recycled, and side lines never are.
            if (adjustRight3 == mainLeft && mainLeft != null) {
                ValuePool.releaseLine(mainLeft);
                if (adjustLeft2 != null) {
                    adjustLeft2.recycle();
                }
            } else if (adjustRight3 != adjustLeft2 && adjustLeft2 != null) {
                adjustLeft2.recycle();
            }
            if (adjustLeft0 != adjustLeft3 && adjustLeft3 != null) {
                adjustLeft3.recycle();
            }
            newbox.setUpperEdges(adjustRight3, adjustLeft0);
            BorderLine adjustLeft4;
            // adjustLeft4 is the vertical line between topLeft and topRight in the previous row,
            // at the end of the stretch.
            if (topLeft != null && topRight != null) {
                if (upperLeft == 0) {
                    if (topRight.isHidden()) {
                        adjustLeft4 = pickLayout(style2.rightType, style2.rightWidth, style2.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (topLeft == topRight) {
                        adjustLeft4 = null;
                    } else {
                        adjustLeft4 = pickLayoutBetween(style2.rightType, style2.rightWidth, style2.rightColor, style3.leftType, style3.leftWidth, style3.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                } else if (topLeft.isHidden()) {
                    adjustLeft4 = pickLayout(style3.rightType, style3.rightWidth, style3.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                } else if (topLeft == topRight) {
                    adjustLeft4 = null;
                } else {
                    adjustLeft4 = pickLayoutBetween(style3.rightType, style3.rightWidth, style3.rightColor, style2.leftType, style2.leftWidth, style2.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                }
            } else if (upperLeft == 0) {
                if (style2 != null) {
                    if (!topLeft.isHidden()) {
                        adjustLeft4 = pickLayout(style2.rightType, style2.rightWidth, style2.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    } else {
                        adjustLeft4 = null;
                    }
                } else if (style3 == null) {
                    adjustLeft4 = null;
                } else {
                    adjustLeft4 = pickLayout(style3.leftType, style3.leftWidth, style3.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
                }
            } else if (style3 != null) {
                if (!topRight.isHidden()) {
                    adjustLeft4 = pickLayout(style3.rightType, style3.rightWidth, style3.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                } else {
                    adjustLeft4 = null;
                }
            } else if (style2 == null) {
                adjustLeft4 = null;
            } else {
                adjustLeft4 = pickLayout(style2.leftType, style2.leftWidth, style2.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
            }
            BorderLine adjustRight4;
            // adjustRight4 is the horizontal line at the end corner between topRight above and
            // edgeRight. It follows the same hidden and spanning rules as adjustLeft2.
            if (topRight != null && edgeRight != null) {
                if (hasPrev) {
                    if (upperLeft == 0) {
                        if (topRight.isHidden()) {
                            if (!edgeRight.isHidden()) {
                                adjustRight4 = pickLayout(style5.topType, style5.topWidth, style5.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                            } else {
                                adjustRight4 = null;
                            }
                        } else if (edgeRight.isHidden()) {
                            adjustRight4 = pickLayout(style3.bottomType, style3.bottomWidth, style3.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else if (!edgeRight.isSpanned() || topRight.getIdentity() != edgeRight.getIdentity()) {
                            adjustRight4 = pickLayoutBetween(style3.bottomType, style3.bottomWidth, style3.bottomColor, style5.topType, style5.topWidth, style5.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else {
                            adjustRight4 = null;
                        }
                    } else if (topRight.isHidden()) {
                        adjustRight4 = pickLayout(style5.topType, style5.topWidth, style5.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else if (edgeRight.isSpanned() && topRight.getIdentity() == edgeRight.getIdentity()) {
                        adjustRight4 = null;
                    } else {
                        adjustRight4 = pickLayoutBetween(style3.bottomType, style3.bottomWidth, style3.bottomColor, style5.topType, style5.topWidth, style5.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (edgeRight.isSpanned()) {
                    adjustRight4 = null;
                } else if (upperLeft == 0) {
                    if (topRight.isHidden()) {
                        if (edgeRight.isHidden()) {
                            adjustRight4 = null;
                        } else {
                            adjustRight4 = pickLayout(style5.topType, style5.topWidth, style5.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        }
                    } else if (edgeRight.isHidden()) {
                        adjustRight4 = pickLayout(style3.bottomType, style3.bottomWidth, style3.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustRight4 = pickLayoutBetween(style3.bottomType, style3.bottomWidth, style3.bottomColor, style5.topType, style5.topWidth, style5.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (topRight.isHidden()) {
                    adjustRight4 = pickLayout(style5.topType, style5.topWidth, style5.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustRight4 = pickLayoutBetween(style3.bottomType, style3.bottomWidth, style3.bottomColor, style5.topType, style5.topWidth, style5.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (style3 == null) {
                if (style5 != null && !edgeRight.isHidden()) {
                    if (prevRow != null) {
                        adjustRight4 = pickLayout(style5.topType, style5.topWidth, style5.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustRight4 = pickLayout(style5.topType, style5.topWidth, style5.topColor, tableBorder.topType, tableBorder.topWidth, tableBorder.topColor);
                    }
                } else {
                    adjustRight4 = null;
                }
            } else if (topRight.isHidden()) {
                adjustRight4 = null;
            } else {
                adjustRight4 = pickLayout(style3.bottomType, style3.bottomWidth, style3.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
            }
            // These are the lines meeting at the end of the top edge. adjustLeft4 crosses it,
            // adjustRight4 continues past the cell, adjustRight is the end side line and mainLeft
            // is the edge itself.
            BorderPainter mergedRight = combineLayouts(adjustLeft4, adjustRight4, adjustRight, mainLeft);
            BorderLine cornerLine2;
            BorderLine cornerEdge2;
            if (mergedRight == null && !isSameExtent(adjustLeft4, adjustRight)) {
                if (topLeft != null && topRight != null && !topLeft.isHidden() && !topRight.isHidden() && topLeft != topRight && container != edgeRight) {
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
            // This follows the same ownership rule as the start corner. mainLeft stays alive for
            // setSideLines, and adjustRight4 and adjustLeft4 are recycled unless setUpperEndEdges
            // keeps them.
            if (cornerLine2 == mainLeft && mainLeft != null) {
                ValuePool.releaseLine(mainLeft);
                if (adjustRight4 != null) {
                    adjustRight4.recycle();
                }
            } else if (cornerLine2 != adjustRight4 && adjustRight4 != null) {
                adjustRight4.recycle();
            }
            if (cornerEdge2 != adjustLeft4 && adjustLeft4 != null) {
                adjustLeft4.recycle();
            }
            newbox.setUpperEndEdges(cornerLine2, cornerEdge2);
            BorderLine adjustLeft5;
            // adjustLeft5 is the horizontal line between edgeLeft and botLeft in the next row.
            // Without hasNext, a spanned botLeft drops it regardless of identity.
            if (edgeLeft != null && botLeft != null) {
                if (upperLeft == 0) {
                    if (botLeft.isHidden()) {
                        adjustLeft5 = pickLayout(style4.bottomType, style4.bottomWidth, style4.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else if (botLeft.isSpanned() && (!hasNext || edgeLeft.getIdentity() == botLeft.getIdentity())) {
                        adjustLeft5 = null;
                    } else {
                        adjustLeft5 = pickLayoutBetween(style4.bottomType, style4.bottomWidth, style4.bottomColor, style6.topType, style6.topWidth, style6.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (hasNext) {
                    if (edgeLeft.isHidden()) {
                        if (!botLeft.isHidden()) {
                            adjustLeft5 = pickLayout(style6.topType, style6.topWidth, style6.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else {
                            adjustLeft5 = null;
                        }
                    } else if (!botLeft.isHidden()) {
                        if (botLeft.isSpanned() && edgeLeft.getIdentity() == botLeft.getIdentity()) {
                            adjustLeft5 = null;
                        } else {
                            adjustLeft5 = pickLayoutBetween(style4.bottomType, style4.bottomWidth, style4.bottomColor, style6.topType, style6.topWidth, style6.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        }
                    } else {
                        adjustLeft5 = pickLayout(style4.bottomType, style4.bottomWidth, style4.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (botLeft.isSpanned()) {
                    adjustLeft5 = null;
                } else if (edgeLeft.isHidden()) {
                    if (!botLeft.isHidden()) {
                        adjustLeft5 = pickLayout(style6.topType, style6.topWidth, style6.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustLeft5 = null;
                    }
                } else if (!botLeft.isHidden()) {
                    adjustLeft5 = pickLayoutBetween(style4.bottomType, style4.bottomWidth, style4.bottomColor, style6.topType, style6.topWidth, style6.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustLeft5 = pickLayout(style4.bottomType, style4.bottomWidth, style4.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (style4 == null) {
                if (style6 != null && !botLeft.isHidden()) {
                    adjustLeft5 = pickLayout(style6.topType, style6.topWidth, style6.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustLeft5 = null;
                }
            } else if (upperLeft != 0 && edgeLeft.isHidden()) {
                adjustLeft5 = null;
            } else if (nextRow != null) {
                adjustLeft5 = pickLayout(style4.bottomType, style4.bottomWidth, style4.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
            } else {
                adjustLeft5 = pickLayout(style4.bottomType, style4.bottomWidth, style4.bottomColor, tableBorder.bottomType, tableBorder.bottomWidth, tableBorder.bottomColor);
            }
            BorderLine adjustLeft6;
            // adjustLeft6 is the vertical line between botLeft and botRight in the next row. It is
            // null when both are the same container.
            if (botLeft != null && botRight != null) {
                if (upperLeft == 0) {
                    if (botRight.isHidden()) {
                        adjustLeft6 = pickLayout(style6.rightType, style6.rightWidth, style6.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (botLeft == botRight) {
                        adjustLeft6 = null;
                    } else {
                        adjustLeft6 = pickLayoutBetween(style6.rightType, style6.rightWidth, style6.rightColor, style7.leftType, style7.leftWidth, style7.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                } else if (botLeft.isHidden()) {
                    adjustLeft6 = pickLayout(style7.rightType, style7.rightWidth, style7.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                } else if (botLeft == botRight) {
                    adjustLeft6 = null;
                } else {
                    adjustLeft6 = pickLayoutBetween(style7.rightType, style7.rightWidth, style7.rightColor, style6.leftType, style6.leftWidth, style6.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                }
            } else if (upperLeft == 0) {
                if (style6 != null) {
                    if (botLeft.isHidden()) {
                        adjustLeft6 = null;
                    } else {
                        adjustLeft6 = pickLayout(style6.rightType, style6.rightWidth, style6.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    }
                } else if (style7 == null) {
                    adjustLeft6 = null;
                } else {
                    adjustLeft6 = pickLayout(style7.leftType, style7.leftWidth, style7.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
                }
            } else if (style7 != null) {
                if (botRight.isHidden()) {
                    adjustLeft6 = null;
                } else {
                    adjustLeft6 = pickLayout(style7.rightType, style7.rightWidth, style7.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                }
            } else if (style6 == null) {
                adjustLeft6 = null;
            } else {
                adjustLeft6 = pickLayout(style6.leftType, style6.leftWidth, style6.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
            }
            BorderPainter mergedBottom = combineLayouts(adjustLeft, adjustRight2, adjustLeft6, adjustLeft5);
            BorderLine cornerLine3;
            BorderLine cornerEdge3;
            // The lower start corner is resolved only while flag2 3 is still set, that is, while
            // no visible cell below shares the bottom line.
            if (mergedBottom == null && newbox.getFlag2(3) && !isSameExtent(adjustLeft, adjustLeft6)) {
                if (botLeft != null && botRight != null && !botLeft.isHidden() && !botRight.isHidden() && botLeft != botRight && container != edgeLeft) {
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
            // adjustRight2 is the bottom side line handed to setSideLines and is reused by the end
            // corner at 720, so it is released rather than recycled. adjustLeft5 and adjustLeft6
            // are recycled unless setLowerEdges keeps them.
            if (cornerLine3 == adjustRight2 && adjustRight2 != null) {
                ValuePool.releaseLine(adjustRight2);
                if (adjustLeft5 != null) {
                    adjustLeft5.recycle();
                }
            } else if (cornerLine3 != adjustLeft5 && adjustLeft5 != null) {
                adjustLeft5.recycle();
            }
            if (cornerEdge3 != adjustLeft6 && adjustLeft6 != null) {
                adjustLeft6.recycle();
            }
            newbox.setLowerEdges(cornerLine3, cornerEdge3);
            BorderLine adjustRight5;
            // adjustRight5 is the horizontal line between edgeRight and topRight2 in the next row.
            // It follows the same hidden and spanning rules as adjustLeft5, with hasNext.
            if (edgeRight != null && topRight2 != null) {
                if (hasNext) {
                    if (upperLeft == 0) {
                        if (edgeRight.isHidden()) {
                            if (!topRight2.isHidden()) {
                                adjustRight5 = pickLayout(style8.topType, style8.topWidth, style8.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                            } else {
                                adjustRight5 = null;
                            }
                        } else if (topRight2.isHidden()) {
                            adjustRight5 = pickLayout(style5.bottomType, style5.bottomWidth, style5.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else if (!topRight2.isSpanned() || edgeRight.getIdentity() != topRight2.getIdentity()) {
                            adjustRight5 = pickLayoutBetween(style5.bottomType, style5.bottomWidth, style5.bottomColor, style8.topType, style8.topWidth, style8.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                        } else {
                            adjustRight5 = null;
                        }
                    } else if (topRight2.isHidden()) {
                        adjustRight5 = pickLayout(style5.bottomType, style5.bottomWidth, style5.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else if (topRight2.isSpanned() && edgeRight.getIdentity() == topRight2.getIdentity()) {
                        adjustRight5 = null;
                    } else {
                        adjustRight5 = pickLayoutBetween(style5.bottomType, style5.bottomWidth, style5.bottomColor, style8.topType, style8.topWidth, style8.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else if (topRight2.isSpanned()) {
                    adjustRight5 = null;
                } else if (upperLeft == 0 && edgeRight.isHidden()) {
                    if (!topRight2.isHidden()) {
                        adjustRight5 = pickLayout(style8.topType, style8.topWidth, style8.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    } else {
                        adjustRight5 = null;
                    }
                } else if (topRight2.isHidden()) {
                    adjustRight5 = pickLayout(style5.bottomType, style5.bottomWidth, style5.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                } else {
                    adjustRight5 = pickLayoutBetween(style5.bottomType, style5.bottomWidth, style5.bottomColor, style8.topType, style8.topWidth, style8.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                }
            } else if (style5 != null) {
                if (!edgeRight.isHidden()) {
                    if (nextRow == null) {
                        adjustRight5 = pickLayout(style5.bottomType, style5.bottomWidth, style5.bottomColor, tableBorder.bottomType, tableBorder.bottomWidth, tableBorder.bottomColor);
                    } else {
                        adjustRight5 = pickLayout(style5.bottomType, style5.bottomWidth, style5.bottomColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
                    }
                } else {
                    adjustRight5 = null;
                }
            } else if (style8 == null || topRight2.isHidden()) {
                adjustRight5 = null;
            } else {
                adjustRight5 = pickLayout(style8.topType, style8.topWidth, style8.topColor, tableBorder.insideHType, tableBorder.insideHWidth, tableBorder.insideHColor);
            }
            BorderLine adjustRight6;
            // adjustRight6 is the vertical line between botRight and topRight2 in the next row.
            if (botRight != null && topRight2 != null) {
                if (upperLeft == 0) {
                    if (topRight2.isHidden()) {
                        adjustRight6 = pickLayout(style7.rightType, style7.rightWidth, style7.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                    } else if (botRight == topRight2) {
                        adjustRight6 = null;
                    } else {
                        adjustRight6 = pickLayoutBetween(style7.rightType, style7.rightWidth, style7.rightColor, style8.leftType, style8.leftWidth, style8.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                    }
                } else if (botRight.isHidden()) {
                    adjustRight6 = pickLayout(style8.rightType, style8.rightWidth, style8.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                } else if (botRight == topRight2) {
                    adjustRight6 = null;
                } else {
                    adjustRight6 = pickLayoutBetween(style8.rightType, style8.rightWidth, style8.rightColor, style7.leftType, style7.leftWidth, style7.leftColor, tableBorder.insideVType, tableBorder.insideVWidth, tableBorder.insideVColor);
                }
            } else if (upperLeft == 0) {
                if (style7 == null) {
                    if (style8 != null) {
                        adjustRight6 = pickLayout(style8.leftType, style8.leftWidth, style8.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
                    } else {
                        adjustRight6 = null;
                    }
                } else if (botRight.isHidden()) {
                    adjustRight6 = null;
                } else {
                    adjustRight6 = pickLayout(style7.rightType, style7.rightWidth, style7.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                }
            } else if (style8 != null) {
                if (!topRight2.isHidden()) {
                    adjustRight6 = pickLayout(style8.rightType, style8.rightWidth, style8.rightColor, tableBorder.rightType, tableBorder.rightWidth, tableBorder.rightColor);
                } else {
                    adjustRight6 = null;
                }
            } else if (style7 == null) {
                adjustRight6 = null;
            } else {
                adjustRight6 = pickLayout(style7.leftType, style7.leftWidth, style7.leftColor, tableBorder.leftType, tableBorder.leftWidth, tableBorder.leftColor);
            }
            BorderPainter mergedBottomRight = combineLayouts(adjustRight, adjustRight5, adjustRight6, adjustRight2);
            BorderLine cornerLine4;
            BorderLine cornerEdge4;
            // This corner is resolved while either flag2 3 or flag2 1 is still set.
            if (mergedBottomRight == null && (newbox.getFlag2(3) || newbox.getFlag2(1)) && !isSameExtent(adjustRight, adjustRight6)) {
                if (botRight != null && topRight2 != null && !botRight.isHidden() && !topRight2.isHidden() && botRight != topRight2 && container != edgeRight) {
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
            // This is the same rule for the last corner. adjustRight2 is released rather than
            // recycled, and adjustRight5 and adjustRight6 are recycled unless setLowerEndEdges
            // keeps them.
            if (cornerLine4 == adjustRight2 && adjustRight2 != null) {
                ValuePool.releaseLine(adjustRight2);
                if (adjustRight5 != null) {
                    adjustRight5.recycle();
                }
            } else if (cornerLine4 != adjustRight5 && adjustRight5 != null) {
                adjustRight5.recycle();
            }
            if (cornerEdge4 != adjustRight6 && adjustRight6 != null) {
                adjustRight6.recycle();
            }
            newbox.setLowerEndEdges(cornerLine4, cornerEdge4);
            // The corner order is start of top, end of top, end of bottom, start of bottom. It
            // matches the argument order combineLayouts was given above.
            newbox.setCorners(mergedLeft, mergedRight, mergedBottomRight, mergedBottom);
            newbox.setSideLines(mainLeft, adjustRight, adjustRight2, adjustLeft);
            // Each flag marks a side that has no line and does not continue into this same cell.
            // For the top and bottom that means the neighbour has another identity or is absent;
            // for the start and end it means the side faces a neighbour.
            newbox.setFlag(2, mainLeft == null && (topLeft == null || topLeft.getIdentity() != container.getIdentity()));
            newbox.setFlag(0, adjustLeft == null && edgeLeft != container);
            newbox.setFlag(1, adjustRight == null && edgeRight != container);
            newbox.setFlag(3, adjustRight2 == null && (botRight == null || botRight.getIdentity() != container.getIdentity()));
            // The next stretch begins where this one ended, so the boxes tile the edge in order
            // from left to width.
            lineWidth = gapEnd;
        }
        return (BorderBox[]) boxes.toArray(new BorderBox[0]);
    }
}
