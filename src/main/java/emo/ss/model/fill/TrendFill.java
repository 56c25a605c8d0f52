/*
 * Fills ranges with a least-squares trend of the numbers already in them. readValues gathers
 * numeric cells into parallel x/y arrays, with x the cell's position in the run. prepareFit fits a
 * line, or a power curve when logScale is set, storing the intercept in doubleValue and the slope
 * or ratio in stepValue. fillTrend then writes intercept + x·slope, or intercept·ratio^x, into
 * each cell, while a neutral slope goes through fillSeries instead. fillSpan reads several ranges
 * as one continuous run, so the trend carries across them.
 */
package emo.ss.model.fill;

import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import app.doors.CellRange;

public class TrendFill extends SequenceFill {
    /**
     * Number of points gathered so far, which prepareFit also returns.
     */
    public int pointCount;
    private boolean logScale;
    private double[] yValues;
    private int[] xValues;

    /**
     * 重写填充方法
     */
    @Override
    protected void fillOne(int[] range, boolean isCopy, int index) {
        int step = this.computeStep(range);
        int col = range[0];
        int start = range[1];
        // count is the number of step-sized blocks: positions 3..8 with step 2 give 3.
        int count = (range[2] - start + 1) / step;
        if (count < 2) {
            return;
        }
        // For column fills the line and the start position trade places before being passed on.
        if (!this.byRow) {
            int tmp = start;
            start = col;
            col = tmp;
        }
        readValues(col, start, count, 0, multiCell); // choice: stopRequested/clearFirst read as multiCell/suppressUndo (AutoFill runs the same branches on those)
        if (prepareFit() > 0) {
            // The neutral step is 1 for a ratio and 0 for a slope; a fit that lands on it is
            // written through fillSeries rather than fillTrend.
            double baseVal = logScale ? 1.0 : 0.0;
            if (this.stepValue == baseVal) {
                this.fillSeries(col, start, count, false);
                return;
            }
            // Decides integer or double output before the first value is written.
            this.updateIntegerFlag();
            this.fillTrend(col, start, count);
        }
    }

    @Override
    protected void fillSpan(int[][] ranges, int startIndex, int endIndex) { // choice: fillBlock2 is the first-commit name of FillOperation.fillSpan (same signature, @Override)
        int[] range = ranges[startIndex];
        int step = this.computeStep(range);
        boolean continued = false;
        int col = range[0];
        int offset = 0;
        for (int i = startIndex; i <= endIndex; ++i) {
            int[] current = ranges[i];
            int start = current[1];
            int count = (current[2] - start + 1) / step;
            int column;
            if (this.byRow) {
                column = col;
            } else {
                column = start;
                start = col;
            }
            // offset accumulates, so x positions run on from one range into the next: two ranges
            // of 3 cells give x 0..2 and 3..5.
            readValues(column, start, count, offset, multiCell);
            offset += count;
        }
        if (prepareFit() > 0) {
            // Undo is queued only when at least one number was read.
            if (this.currentEdit != null) {
                this.currentEdit.addEdit(new FillUndo(this, ranges, startIndex, endIndex, step));
            }
            double baseVal = logScale ? 1.0 : 0.0;
            if (this.stepValue == baseVal) {
                for (int i = startIndex; i <= endIndex; ++i) {
                    int[] current = ranges[i];
                    int start = current[1];
                    int count = (current[2] - start + 1) / step;
                    if (this.byRow) {
                        // continued is false only for the first range, so only that range's first
                        // cell receives doubleValue through applyCellValue.
                        this.fillSeries(col, start, count, continued);
                    } else {
                        this.fillSeries(start, col, count, continued);
                    }
                    continued = true;
                }
            } else {
                this.updateIntegerFlag();
                for (int i = startIndex; i <= endIndex; ++i) {
                    int[] current = ranges[i];
                    int start = current[1];
                    int count = (current[2] - start + 1) / step;
                    if (this.byRow) {
                        this.fillTrend(col, start, count);
                    } else {
                        this.fillTrend(start, col, count);
                    }
                }
            }
            if (multiCell && this.inOperation) {
                for (int i = startIndex; i <= endIndex; ++i) {
                    int[] current = ranges[i];
                    int start = current[1];
                    // the first range keeps its leading step untouched
                    if (i == startIndex) {
                        start += step;
                    }
                    this.applyFillEdits(col, start, current[2]); // choice: applyCellsAlt read as applyFillEdits (as in CopyFill)
                }
            }
        }
    }

    @Override
    protected int getStep() {
        // Trend fills report no integer step, no step flag and no label.
        return 0;
    }

    @Override
    protected boolean hasStep() {
        return false;
    }

    @Override
    protected String getLabel() { // choice: describe is the override of FillOperation.getLabel (as in SequenceFill)
        return null;
    }

    void readValues(int column, int startRow, int count, int offset, boolean reversed) {
        // Offset 0 starts a new run: the point count is reset and both arrays are sized for count
        // points.
        if (offset == 0) {
            this.pointCount = 0;
            this.yValues = new double[count];
            this.xValues = new int[count];
        }
        for (int i = 0; i < count; ++i) {
            CellAttribute cell;
            if (i == 0) {
                // The first cell goes through loadCell, and a missing one still sets currentCell,
                // which fillTrend builds each written cell from.
                cell = this.loadCell(column, startRow);
                if (cell == null) {
                    this.currentCell = CellCache.getCell((Object)null);
                }
            } else {
                cell = this.sheet.getCell(startRow, column);
            }
            if (this.byRow) {
                // The walk advances before the value test, so blanks and text still use up an x
                // position: the numbers 2, blank, 6 give points (0,2) and (2,6).
                startRow += reversed ? this.fillCols : 1;
            } else {
                column += reversed ? this.fillRows : 1;
            }
            if (cell == null) continue;
            Object value = this.unwrap(cell.getCellValue());
            if (!(value instanceof Number)) continue;
            // The arrays are sized for the first range only; later ranges of a span grow them by
            // 16384 slots at a time, copying the points already held.
            if (this.pointCount >= this.yValues.length) {
                double[] newY = new double[this.pointCount + 16384];
                System.arraycopy(this.yValues, 0, newY, 0, this.pointCount);
                this.yValues = newY;
                int[] newX = new int[this.yValues.length];
                System.arraycopy(this.xValues, 0, newX, 0, this.pointCount);
                this.xValues = newX;
            }
            // x is the position within the whole run, not a sheet coordinate.
            this.xValues[this.pointCount] = i + offset;
            this.yValues[this.pointCount++] = ((Number)value).doubleValue();
        }
    }

    /**
     * Solves the normal equations n·b + Σx·k = Σy and Σx·b + Σx²·k = Σxy and returns {b, k}. With
     * logScale it fits ln y and returns {e^b, e^k}, so y = e^b·(e^k)^x, and any y ≤ 0 returns
     * null. Example: x 0,1,2 and y 1,3,5 give Σx 3, Σy 9, Σxy 13 and Σx² 5, so k = (13−9)/(5−3) =
     * 2 and b = (9−3·2)/3 = 1.
     */
    protected static double[] fitLine(int[] xs, double[] ys, boolean logScale, int count) {
        double sumX = 0.0;
        double sumY = 0.0;
        double sumXY = 0.0;
        double sumXX = 0.0;
        for (int i = 0; i < count; ++i) {
            double x = xs[i];
            sumX += x;
            double y = ys[i];
            if (logScale) {
                if (y <= 0.0) {
                    return null;
                }
                y = Math.log(y);
            }
            sumY += y;
            sumXX += x * x;
            sumXY += x * y;
        }
        double n = count;
        double scale;
        double lead;
        double crossTerm;
        double baseTerm;
        double squareTerm;
        double linearTerm;
        // when the sum of x exceeds the count, the count and the sum of x swap roles
        if (n < Math.abs(sumX)) {
            scale = sumX;
            lead = n;
            crossTerm = sumY;
            baseTerm = sumXY;
            squareTerm = sumX;
            linearTerm = sumXX;
        } else {
            scale = n;
            lead = sumX;
            crossTerm = sumXY;
            baseTerm = sumY;
            squareTerm = sumXX;
            linearTerm = sumX;
        }
        double ratio = lead / scale;
        double k = (crossTerm - ratio * baseTerm) / (squareTerm - ratio * linearTerm);
        double b = (baseTerm - linearTerm * k) / scale;
        if (logScale) {
            return new double[]{Math.exp(b), Math.exp(k)};
        }
        return new double[]{b, k};
    }

    @Override
    protected boolean extendFill(SheetView sheetView, int col, int endRow, int offset, int fillRows, int fillCols) {
        // remaining counts the positions endRow..offset inclusive (endRow 5, offset 10 gives 6).
        // Whole blocks are consumed while checkRangeEmpty returns a CellRange, and any positions
        // left, from a partial block or a block that was not a CellRange, make the result true.
        int remaining = offset - (endRow - 1);
        if (this.byRow) {
            while (remaining >= fillCols && this.checkRangeEmpty(sheetView, col, endRow, fillRows, fillCols) instanceof CellRange) {
                remaining -= fillCols;
                endRow += fillCols;
            }
        } else {
            while (remaining >= fillRows && this.checkRangeEmpty(sheetView, endRow, col, fillRows, fillCols) instanceof CellRange) {
                remaining -= fillRows;
                endRow += fillRows;
            }
        }
        return remaining != 0;
    }

    @Override
    protected boolean checkConflict(SheetView sheetView, int[][] ranges) {
        // Both the conflict and the partial check delegate to checkMerged.
        return super.checkMerged(sheetView, ranges);
    }

    @Override
    protected boolean checkPartial(SheetView sheetView, int[][] ranges) {
        return super.checkMerged(sheetView, ranges);
    }

    private int prepareFit() {
        double[] ys = this.yValues;
        int[] xs = this.xValues;
        // The point arrays are detached from the fields, so they are not kept once the fit is
        // made.
        this.yValues = null;
        this.xValues = null;
        if (this.pointCount > 0) {
            if (this.pointCount > 1) {
                double[] fit = TrendFill.fitLine(xs, ys, this.logScale, this.pointCount);
                // null comes only from a log fit over a non-positive value, and returning 0 makes
                // the callers write nothing.
                if (fit == null) {
                    return 0;
                }
                this.stepValue = fit[1];
                this.doubleValue = fit[0];
            } else {
                // A single point gets slope 1 through it: the number 5 at x 2 gives doubleValue 3,
                // so a linear run is written 3, 4, 5, 6.
                this.stepValue = 1.0;
                this.doubleValue = ys[0] - (double)xs[0];
            }
        }
        // 0 means no number was found, and the callers then leave the range alone.
        return this.pointCount;
    }

    @Override
    protected int getFillMode() {
        // Row fills report 224 and column fills 192, with bit 1 added for the log scale.
        int mode = this.byRow ? 224 : 192;
        if (this.logScale) {
            mode |= 1;
        }
        return mode;
    }

    private void fillSeries(int startCol, int startRow, int count, boolean uniform) {
        int step = 1;
        // With multiCell, the cells of the run are fillCols or fillRows apart rather than
        // adjacent.
        if (multiCell) {
            step = this.byRow ? this.fillCols : this.fillRows;
        }
        this.fillCellAt(startRow, startCol, count, step);
        // uniform is true for every range after the first in a span, so those ranges do not
        // re-seed their first cell with doubleValue.
        if (!uniform) {
            this.applyCellValue(startCol, startRow, TrendFill.toCellValue(this.doubleValue));
        }
        // The remaining count−1 cells are visited at the same spacing through setCellAt.
        for (int i = 1; i < count; ++i) {
            if (this.byRow) {
                startRow += step;
            } else {
                startCol += step;
            }
            this.setCellAt(startCol, startRow);
        }
    }

    private void fillTrend(int col, int startRow, int count) {
        int step = 1;
        if (multiCell) {
            step = this.byRow ? this.fillCols : this.fillRows;
        }
        this.fillCellAt(startRow, col, count, step);
        double value = this.doubleValue;
        for (int i = 0; i < count; ++i) {
            Object cellValue;
            // With useDouble, values are stored as doubles and an infinite one becomes the error
            // value; otherwise each value is truncated to a long, so 3.0 is stored as 3.
            if (this.useDouble) {
                cellValue = Double.isInfinite(value) ? this.getErrorValue() : ConstantPool.internDouble(value);
            } else {
                cellValue = ConstantPool.internLong((long)value);
            }
            // Each written cell is built from currentCell and the cell already at the target, and
            // then becomes the new currentCell.
            this.currentCell = this.buildCell(this.currentCell, cellValue, this.sheet.getCell(startRow, col));
            this.setCellRaw(col, startRow, this.currentCell);
            if (this.byRow) {
                startRow += step;
            } else {
                col += step;
            }
            value = this.logScale ? (value *= this.stepValue) : (value += this.stepValue);
            // The test runs on the next value before it is written, so the first value a long
            // cannot hold exactly is already stored as a double, and double output stays on for
            // the rest of the fill.
            if (this.useDouble || !(value != (double)((long)value))) continue;
            this.useDouble = true;
        }
        // The value after the last written cell is kept, so a following range in fillSpan
        // continues the trend instead of restarting it.
        this.doubleValue = value;
    }

    private void updateIntegerFlag() {
        // Integer output needs both the intercept and the step to be whole: intercept 1 with step
        // 2 gives longs, while step 2.5 gives doubles.
        this.useDouble = this.doubleValue != (double)((long)this.doubleValue) || this.stepValue != (double)((long)this.stepValue);
    }
}
