package emo.ss.model.pivot2;

import emo.book.model.FilterBase;
import emo.book.model.PivotCell;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.RowModel;
import emo.style.TextStyle;
import java.util.Vector;

public class BorderCalc implements Disposable, SheetDataProvider {
    BorderSpec owner;
    private RowModel model;
    private PivotLayout arrayInfo;
    private CellRange headRange;
    private CellRange bodyRange;
    private int[] pairBuffer = new int[2];
    private int lastIndex = -1;

    /**
     * Applies the border styles of the pivot cells to the sheet and collects the merged spans.
     * Returns, per column, the state left behind by the header rows.
     */
    private int[] computeCellBorders(SheetView sheet, int axis, int rowOffset, int colOffset, boolean merge, Vector<CellRange> spans) {
        PivotCell[][] cells = arrayInfo.getPivotCell();
        TextStyle style = new TextStyle();
        Workbook book = sheet.getWorkbook();
        // With a single field, or two where one is the data field, merging is turned off for the
        // whole table.
        if ((model.getFields().size() == 1 || model.getFields().size() == 2 && arrayInfo.hasDataField())) {
            merge = false;
        }
        if (cells == null) {
            // With no pivot cells, the caller receives an all-zero per-column state one shorter
            // than the body width.
            int[] buffer = new int[bodyRange.getColumnCount() - 1];
            // Axis codes outside -1..20 get no styling here at all. Further down they reach
            // applyRangeStyle with a null style.
            if (axis < -1 || axis > 20) {
                return buffer;
            }
            if (axis == -1 || axis == 13) {
                // no extra attributes
            } else if (axis == 10 || axis == 14 || axis == 16 || axis == 19) {
                style.setSharedAttr(book, com.android.a.a.g.k);
                style.colorEnabled = true;
                style.color = com.android.a.a.g.c;
                style.setBold(true);
            } else if (axis == 11) {
                style.setSharedAttr(book, com.android.a.a.g.e);
            } else if (axis == 15) {
                style.setSharedAttr(book, ConstantPool.paletteOliveDark);
            } else if (axis == 17 || axis == 18) {
                style.setSharedAttr(book, com.android.a.a.g.c);
            }
            style.hasFlagOne = true;
            style.hasFlagFour = true;
            style.flagOneIndex = 0;
            style.flagFourIndex = 0;
            style.flagOneRatio = 0.25F;
            style.flagFourRatio = 0.25F;
            applyRangeStyle(sheet, rowOffset + this.bodyRange.r0(),
                    colOffset + this.bodyRange.c0(),
                    rowOffset + this.bodyRange.r1(),
                    colOffset + this.bodyRange.c1(), style);
            return buffer;
        }
        style.setBold(axis != -1);
        style.hasFlagTwo = true;
        style.flagTwoIndex = 0;
        style.flagTwoRatio = 0.25F;
        int startCol = colOffset + this.bodyRange.c0();
        int row = rowOffset + this.bodyRange.r0();
        int headCol = startCol;
        if (axis == 10 || axis == -1) {
            style.hasFlagOne = true;
            style.flagOneIndex = 0;
            style.flagOneRatio = 0.25F;
            if (axis == -1) {
                style.hasFlagThree = true;
                style.flagThreeIndex = 0;
                style.flagThreeRatio = 0.25F;
            }
            // Styles one cell per pivot row, moving right from the body's left edge. The first-row
            // range below then starts after those cells.
            int count = cells.length;
            while (true) {
                int next = count - 1;
                if (count <= 0) break;
                this.applyCellStyle(sheet, row, headCol, style);
                ++headCol;
                count = next;
            }
            style.resetAll();
            style.hasFlagOne = true;
            style.flagOneIndex = 0;
            style.flagOneRatio = 0.25F;
        } else if (axis == 15) {
            style.setSharedAttr(book, ConstantPool.paletteOliveDark);
            style.hasFlagTwo = false;
            style.flagTwoIndex = -1;
            style.flagTwoRatio = 0.0F;
        } else {
            style.flagTwoColor = com.android.a.a.g.c;
        }
        // Every row is taken to be as wide as cells[0], and cells must not be empty.
        int maxColumn = cells[0].length;
        this.applyRangeStyle(sheet, row, headCol, row, maxColumn + startCol - 1, axis < -1 || axis > 20 ? null : style);
        row += 1;
        int maxRow = cells.length;
        int[] column = new int[cells[0].length];
        int[] style2 = this.buildStyleIds(book, axis, merge, maxRow);
        int lastOneCol = 0;
        if (maxRow > 1) {
            // lastOneCol is 1 only when the axis item before the last row is a PivotField with no
            // ids. It selects state 11 over 10 for the last row.
            FilterBase item = this.arrayInfo.getAxisItem(maxRow - 2);
            lastOneCol = item instanceof PivotField && ((PivotField) item).getIds().length == 0 ? 1 : 0;
        }
        // currentState indexes style2 and the offsets +1, +2 and +3 below. Rows between the first
        // and the last keep the state set by earlier rows.
        int currentState = 0;
        int r = 0;
        while (r < maxRow) {
            PivotCell[] rowArray = cells[r];
            if (axis == -1 || axis == 16 || axis == 14 || axis == 13 || axis == 12) {
                if (r == maxRow - 1) {
                    if (lastOneCol != 0 && r >= 1) {
                        currentState = 11;
                    } else {
                        currentState = 10;
                    }
                } else if (r == 0) {
                    currentState = 0;
                }
            } else if (r == 0) {
                currentState = 0;
            } else if (r == maxRow - 1) {
                currentState = 10;
            }
            int mergeValue = 0;
            for (int col = 0; col < maxColumn; col++) {
                int placeColumn = col + startCol;
                if (rowArray[col] == null) {
                    // An empty cell under a disabled one gets only the flagFour border, so the
                    // edge of the cell above is closed off.
                    if (r - 1 >= 0 && cells[r - 1][col] != null && !((CellValue) cells[r - 1][col]).enabled) {
                        TextStyle temp = new TextStyle();
                        temp.hasFlagFour = true;
                        temp.flagFourIndex = 0;
                        temp.flagFourRatio = 0.25F;
                        this.applyCellStyle(sheet, row, placeColumn, temp);
                    }
                    // For axis 12, mergeValue counts non-blank cells seen so far in the first row.
                    // Its parity toggles the state between 0 and 10.
                    if (axis == 12 && r != maxRow - 1 && r == 0 && mergeValue % 2 != 0 && currentState == 0) {
                        column[col] = 3;
                    }
                }
                if (rowArray[col] != null) {
                    if (axis == 12 && r != maxRow - 1 && r == 0) {
                        if (mergeValue % 2 != 0) {
                            currentState = 10;
                        } else {
                            column[col] = 3;
                            currentState = 0;
                        }
                        if (!rowArray[col].isBlank()) {
                            mergeValue++;
                        }
                    }
                    if (!rowArray[col].isBlank() && ((CellValue) rowArray[col]).enabled) {
                        if (currentState != 10 && currentState != 11 && merge) {
                            // A span of n styles and records n-1 columns. With n=3 at placeColumn
                            // 5, columns 5..6 are covered and col moves on by 2. A span below 1
                            // leaves the cell unstyled.
                            int cols = rowArray[col].getColumnSpan();
                            if (cols > 1) {
                                int lastCol = placeColumn + cols - 2;
                                this.applyRangeStyleId(sheet, row, placeColumn, row, lastCol, style2[currentState]);
                                spans.addElement(new CellRange(row, placeColumn, row, lastCol));
                                col += cols - 2;
                                continue;
                            }
                            if (cols != 1) {
                                continue;
                            }
                        }
                        this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, style2[currentState]);
                        continue;
                    }
                    if (currentState == 10 || currentState == 11) {
                        this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, style2[currentState]);
                        continue;
                    }
                    // Records the 1-based pivot row where this blank or disabled cell began. Later
                    // rows read it from column[col].
                    column[col] = r + 1;
                    if (merge && maxRow - r - 1 > 0) {
                        // Merge down to the last pivot row. With maxRow=4, r=1 and row=10, the
                        // span covers rows 10..12.
                        int rowSpan = row + maxRow - r - 1;
                        this.applyRangeStyleId(sheet, row, placeColumn, rowSpan, placeColumn, style2[currentState + 2]);
                        spans.addElement(new CellRange(row, placeColumn, rowSpan, placeColumn));
                        continue;
                    }
                    this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, style2[currentState + 2]);
                    int i = currentState + 3;
                    // A style id of -2 means the rows below get no style.
                    if (style2[i] != -2) {
                        this.applyRangeStyleId(sheet, row + 1, placeColumn, row + maxRow - r - 1, placeColumn, style2[i]);
                    }
                } else {
                    int styleId;
                    if (column[col] != 1 && column[col] != 2 && currentState != 10) {
                        styleId = style2[currentState + 1];
                    } else {
                        if (currentState != 10) {
                            continue;
                        }
                        if (column[col] <= 0) {
                            this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, style2[10]);
                            continue;
                        }
                        if (column[col] == 1 && !merge) {
                            styleId = style2[4];
                        } else {
                            if (column[col] <= 1 || merge) {
                                continue;
                            }
                            styleId = style2[9];
                        }
                    }
                    this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, styleId);
                }
            }
            ++r;
            ++row;
        }
        // Per-column start rows (or 3 for axis 12 marks), left by the header pass.
        return column;
    }

    /**
     * Binary search for target in treePaths[startField] between fromIdx and toIdx.
     * Returns the first and last index of the run of equal values, or null if target is absent.
     */
    private int[] findRunBounds(int[][] treePaths, int fromIdx, int toIdx, int target, int startField) {
        // Ascending order of treePaths[startField] between fromIdx and toIdx is assumed. The
        // returned array is the shared pairBuffer, so the next call overwrites it and callers must
        // read or copy it first.
        int[] path = treePaths[startField];
        if (toIdx >= path.length) {
            toIdx = path.length - 1;
        }
        int lower = fromIdx;
        int upper = toIdx;
        while (lower < upper) {
            // Addition binds tighter than >>>, so this is (lower + upper) >>> 1. The unsigned
            // shift keeps mid non-negative even if the sum overflows int.
            int mid = lower + upper >>> 1;
            if (path[mid] == target) {
                // A match can be anywhere inside a run of equal values. The scan widens it
                // leftward, but never below the caller's fromIdx.
                int scan = mid - 1;
                while (true) {
                    if (scan < fromIdx) {
                        fromIdx = mid;
                        break;
                    }
                    if (path[scan] != target) {
                        fromIdx = scan + 1;
                        break;
                    }
                    if (scan == fromIdx) break;
                    --scan;
                }
                // Widen the run rightward in the same way, never past the clamped toIdx.
                scan = mid + 1;
                while (true) {
                    if (scan > toIdx) {
                        toIdx = mid;
                        break;
                    }
                    if (path[scan] != target) {
                        toIdx = scan - 1;
                        break;
                    }
                    if (scan == toIdx) break;
                    ++scan;
                }
                this.pairBuffer[0] = fromIdx;
                this.pairBuffer[1] = toIdx;
                return this.pairBuffer;
            }
            if (target > path[mid]) {
                lower = mid + 1;
                continue;
            }
            upper = mid - 1;
        }
        // The loop exits with one candidate left unchecked when the range narrows to a single
        // slot. An empty or inverted range returns null.
        if (lower == upper && path[lower] == target) {
            this.pairBuffer[0] = lower;
            this.pairBuffer[1] = upper;
            return this.pairBuffer;
        }
        return null;
    }

}
