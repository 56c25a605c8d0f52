/*
 * Fills a number series along rows or columns from a seed cell, adding stepValue at each step
 * until an optional endValue. initValue reads the seed as a Long or Double, advance moves it on
 * and switches to double arithmetic when the long sum overflows, and buildValues collects the
 * results. fillOne and fillSpan write those values backwards through setValue or setCellValueAt.
 * checkRangesAt trims each line to how far its seed can reach before endValue and rejects cell
 * areas that do not fit the fill direction. buildValues sets stepCount, which the writers read to
 * know how many values were built.
 */
package emo.ss.model.fill;

import app.doors.CellRange;
import emo.doors.object.FormulaCommonError;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;
import emo.sheet.Cell;
import emo.sheet.MergeMarker;

/**
 * 序列填充。
 */
public class SequenceFill extends FillOperation {

    /**
     * filled is set by buildValues even when it builds nothing.
     */
    protected boolean useDouble, filled;
    protected double doubleValue;
    public double stepValue;
    protected double endValue;
    /**
     * longStep is added in long mode, while stepValue gives the double sum used to detect
     * overflow.
     */
    protected long longValue, longStep;
    /**
     * excludeDouble makes resetType start in long mode; inclusive changes inRange's test;
     * reuseCells lets fillCell and valueAt reuse matching cells or values found further along the
     * line.
     */
    protected boolean excludeDouble, inclusive, reuseCells;
    /**
     * Without an end value, inRange accepts every value.
     */
    protected boolean hasEnd;
    protected int stepCount;

    /**
     * When this is 1 and the step is exactly 1, values are interned and new cells come from
     * CellCache.
     */
    protected static int fillMode;

    private void fillCell(SheetView sheet1, int r, int c, Object value, int attr) {
        if (reuseCells) {
            // share an identical cell found further along the fill line
            for (int i = (byRow ? c : r) +1 ; i < rangeCount; i++) {
                CellAttribute cell = byRow ? sheet1.getCell(r, i) : sheet1.getCell(i, c);
                if (null == cell) continue;
                if (cell.getCellValue() == value && cell.getAttrIndex() == attr) {
                    sheet1.setCellAttribute(r, c, cell, 1024);
                    return;
                }
            }
        }
        final CellAttribute cell0 = sheet1.getCellForEdit(r, c);
        // An existing cell is edited in place, with attr -1 stored as -2. New cells are a cached
        // cell in mode 1 with step 1, a MergeMarker when attr is given, or a plain Cell otherwise.
        final CellAttribute cell = cell0 != null ? cell0.setCellValue(value).setAttrIndex((attr == -1) ? -2 : attr)
                : ((fillMode == 1 && stepValue == 1D) ? CellCache.getCellWithAttr(value, attr) :
                (attr != -1 ? new MergeMarker(value, attr) : new Cell(value)));
        sheet1.setCellAttribute(r, c, cell, 1024);
    }

    private Object valueAt(int p, int start) {
        if (reuseCells) {
            for (int i = start + 1; i < rangeCount; i++) {
                // Looks on the line after p for a Double or Long equal to the current value and
                // returns that object.
                Object obj = byRow ? sheet.getCellValue(p + 1, i) : sheet.getCellValue(i, p + 1);
                if (useDouble) {
                    if (obj instanceof Double && ((Double)obj).doubleValue() == this.doubleValue)
                        return obj;
                }
                else {
                    if (obj instanceof Long && ((Long)obj).longValue() == this.longValue)
                        return obj;
                }
            }
        }
        if (fillMode == 1 && stepValue == 1D) {
            if (useDouble)
                return Double.isInfinite(doubleValue)? getErrorValue() : ConstantPool.internDouble(this.doubleValue);
            else return ConstantPool.internLong(this.longValue);
        }
        return useDouble ?
                (Double.isInfinite(doubleValue)? getErrorValue() : new Double(this.doubleValue)) : new Long(this.longValue);
    }

    @Override
    protected int getFillMode() {
        // 0xA0 when filling by row, 0x80 otherwise.
        return byRow ? 0xA0 : 0x80;
    }

    /**
     * Counts positions after minPos the series can reach from value range, capped at 0xFFFFF by
     * row or 0x3FFF otherwise. Example: endValue 10, range 1, stepValue 2 gives (int)4.5 = 4; with
     * minPos 5 the sum 9 is below the cap, so 4 is returned. Out of range gives 0.
     */
    protected int countSteps(double range, int minPos) {
        if (!inRange(range))
            return 0;
        int fillCount = (int) ((endValue - range) / stepValue);
        int maxPos = byRow ? 0xFFFFF : 0x3FFF;
        if (fillCount <= maxPos && (fillCount += minPos) <= maxPos)
            maxPos = fillCount;
        return maxPos - minPos;
    }

    protected Object unwrap(Object obj) {
        // Strips nested ValueWrapper layers until a plain value remains.
        return obj instanceof ValueWrapper ? unwrap(((ValueWrapper)obj).getValue()) : obj;
    }

    /**
     * Walks the ranges from last to first and writes values backwards. valuesEnd counts down, so
     * values fill from the tail. With a null values array, only the cell span is passed to
     * applyFillEdits. The first range is shifted by one step so its seed cell is skipped.
     */
    protected void applyValues(int pos, int[][] ranges, int from, int end, int step, Object[] values, int valuesEnd) {
        while(end >= from) {
            int[] range = ranges[end];
            end--;
            // Example: range end 10 with step 2 gives start 9, writing at 9, 7, 5 and 3; for the
            // first range endPos rises from 3 to 5, so the seed block at 3 is not written.
            int start = range[2] - step + 1;
            int endPos = range[1];
            if (end < from)
                endPos += step;
            if (values != null) {
                while(start >= endPos) {
                    valuesEnd--;
                    setCellValueAt(pos, start, values[valuesEnd]);
                    start -= step;
                }
            }
            else if (endPos <= start)
                applyFillEdits(pos, endPos, start + step - 1);
        }
    }

    @Override
    protected void fillOne(int[] range, boolean svg, int viewType) {
        int step = computeStep(range);
        int main = range[1];
        int pos = range[0];
        int end = range[2];
        // Counts step-sized blocks after the seed, or from the range origin when the selection
        // says so.
        int size = (selection.fromOrigin ? end : end - main) / step;
        Object[] values = buildValues(pos, main, size);
        if (values == null)
            return;
        int fillEnd = stepCount;
        // The end is reset to cover the seed plus stepCount blocks: main 3, step 1 and stepCount 4
        // give 7, stored back into range[2].
        end = (fillEnd + 1) * step + main - 1;
        range[2] = end;
        if (multiCell) // choice: stopRequested/clearFirst read as multiCell/suppressUndo (AutoFill runs the same branches on those)
            applyFillEdits(pos, main + step, end);
        // A zero step repeats the single built value in every visible block.
        if (stepValue == 0D) {
            for (int i = end - step + 1; i > main; i -= step)
                if (!needsConfirm ||
                        (byRow ? !sheet.isRowHidden(i) : !sheet.isColumnVisible(i)))
                    setValue(pos, i, values[0]);
        } else {
            for (int i = end - step + 1; i > main; i -= step) {
                // fillEnd falls for hidden blocks too, so values[fillEnd] stays aligned with
                // buildValues, which left hidden slots null.
                if (needsConfirm && (byRow ? sheet.isRowHidden(i) : sheet.isColumnVisible(i)))
                    fillEnd--;
                else {
                    fillEnd--;
                    setCellValueAt(pos, i, values[fillEnd]);
                }
            }
        }
    }

    @Override
    protected String getLabel() { // choice: describe is the override of FillOperation.getLabel (the fill's parameter text)
        // The label is stepValue followed by endValue.
        StringBuffer sb = new StringBuffer(8);
        appendDouble(sb, stepValue);
        appendDouble(sb, endValue);
        return sb.toString();
    }

    @Override
    protected void fillSpan(int[][] ranges, int startIndex, int endIndex) {
        int[] start = ranges[startIndex];
        int span = computeStep(start);
        int pos = start[0];
        // The seed block is excluded from the count of values to build.
        Object[] values = buildValues(pos, start[1], countCells(ranges, startIndex, endIndex) / span - 1);
        if (values == null)
            return;
        int count = stepCount;
        int currCount = count;
        for (int i = startIndex; i <= endIndex; i++) {
            int[] r = ranges[i];
            int startPos = r[1];
            int size = (r[2] - startPos + 1) / span;
            // Example: stepCount 5, span 1, ranges of 3 and 4 cells; the first leaves 2, the
            // second holds more, so it is cut to start plus 2 and becomes the last range.
            if (size > currCount) {
                r[2] = startPos + (currCount + 1) * span - 1;
                endIndex = i;
                break;
            }
            currCount -= size;
        }
        // An edit pass over the cell spans with no values runs first, then the undo record, then
        // the real write.
        if (multiCell && inOperation)
            applyValues(pos, ranges, startIndex, endIndex, span, null, 0);
        if (currentEdit != null)
            currentEdit.addEdit(new FillUndo(this, ranges, startIndex, endIndex, span));
        applyValues(pos, ranges, startIndex, endIndex, span, values, count);
    }

    protected boolean inRange(double value) {
        if (!hasEnd)
            return true;
        // Inclusive: at or past endValue passes, and so does a value below it by less than half a
        // step (endValue 10, step 4: 8.5 passes, 7 fails).
        if (inclusive) {
            if (value >= endValue)
                return true;
            if (value < endValue && Math.abs(endValue - value) < Math.abs(stepValue) / 2D)
                return true;
            return false;
        }
        // Otherwise at or below endValue passes, and values just above pass within a relative
        // difference of 1E-10.
        if (value <= endValue)
            return true;
        double max = Math.max(Math.abs(value), Math.abs(endValue));
        return Math.abs(value - endValue) / max < 1.0E-10D;
    }

    protected void setValue(int pos, int offset, Object value) {
        boolean swap = byRow;
        int r = swap ? offset : pos;
        int c = swap ? pos : offset;
        if (value != null) {
            // The old value is read before the cell is replaced so the change record can hold both
            // values.
            if (trackChanges) {
                Object old = sheet.getCellValue(r, c);
                currentCell = currentCell.setCellValue(value);
                sheet.putCell(r, c, currentCell);
                trackChange(workBook, r, c, old, value);
            }
            else {
                currentCell = currentCell.setCellValue(value);
                sheet.putCell(r, c, currentCell);
            }
        } else
            setCellAt(c, r);
    }

    @Override
    protected int[][] checkRangesAt(SheetView sheet, int pos, int idx, int start, int end) {
        int[][] ranges = buildRangeArray(pos, idx, start, end);
        // Multi-position requests go to checkRanges, and a reported conflict gives null.
        if (start != end)
            return checkRanges(sheet, ranges) ? null : ranges;
        int[][] empty = new int[0][];
        // Without both an end value and a non-zero step, a single position yields no ranges.
        if (!hasEnd || !hasStep())
            return empty;
        int size = idx - pos + 1;
        boolean set = false;
        int i = 0;
        while (i < size) {
            int fillCount;
            int minPos;
            CellRange range = findCellArea(sheet, byRow ? start : pos, byRow ? pos : start);
            CellAttribute attr = sheet.getCell(byRow ? start : pos, byRow ? pos : start);
            Object obj;
            // Only a numeric seed, after unwrapping, gives a fill length; otherwise last[3] = -1
            // marks the line as not filled.
            if (attr != null && (obj = unwrap(attr.getCellValue())) instanceof Number)
                fillCount = countSteps(((Number)obj).doubleValue(), start);
            else
                fillCount = 0;
            int[] last = ranges[i];
            if (fillCount > 0) {
                last[2] = Math.min(last[2], start + fillCount);
                if (range == null && canFillAt(sheet, pos, start + 1, last[2]))
                    return null;
                set = true;
            } else
                last[3] = -1;
            // A cell area must be one cell thick across the fill direction and an exact hit, or
            // the whole check fails. The lines it covers are marked -1, and pos skips past them.
            if (range != null) {
                if (!exactHit)
                    return null;
                minPos = range.getEndColumn() - range.getStartColumn() + 1;
                int maxPos = range.getEndRow() - range.getStartRow() + 1;
                int inc;
                if (byRow) {
                    if (maxPos != 1)
                        return null;
                    inc = minPos;
                } else {
                    if (minPos != 1)
                        return null;
                    inc = maxPos;
                }
                last[4] = maxPos;
                for (int j = 1; j < inc; j++) {
                    if (i + j >= size)
                        break;
                    ranges[i + j][3] = -1;
                }
                if (fillCount > 0) {
                    last[3] = minPos;
                    if (extendFill(sheet, pos, start + 1, last[2], minPos, maxPos))
                        return null;
                }
                pos += inc - 1;
            }
            i++;
            pos++;
        }
        if (!set)
            return empty;
        // At least one line can be filled, so the trimmed ranges are returned and flagged as
        // changed.
        rangeChanged = true;
        return ranges;
    }

    @Override
    protected String getDescription() {
        return "序列填充";
    }

    protected void setCellValueAt(int pos, int col, Object value) {
        // Swaps the indexes when not filling by row so fillCell gets row then column.
        if (!byRow) {
            int tmp = col;
            col = pos;
            pos = tmp;
        }
        if (value != null) {
            if (trackChanges) {
                Object old = sheet.getCellValue(col, pos);
                trackChange(workBook, col, pos, old, value);
            }
            fillCell(sheet, col, pos, value, cellAttrIndex);
        } else
            setCellAt(pos, col);
    }

    protected Object[] buildValues(int pos, int range, int len) {
        filled = true;
        if (!initValue(pos, range) || len <= 0)
            return null;
        if (stepValue == 0D) {
            // With a zero step a single value is built, and a wrapped value is replaced by the
            // plain number.
            if (currentValue instanceof ValueWrapper)
                currentValue = useDouble ? doubleValue : longValue;
            stepCount = len;
            return new Object[]{currentValue};
        }
        Object[] values = new Object[len];
        int i;
        for (i = 0; i < len; i++) {
            // Hidden slots stay null but still use an index; the loop stops when advance leaves
            // the range, and stepCount is the number of slots reached.
            if (needsConfirm && (byRow ? sheet.isRowHidden(range + i + 1) : sheet.isColumnVisible(range + i + 1)))
                continue;
            if (!advance())
                break;
            values[i] = valueAt(range + i, pos);
        }
        if (i > 0) {
            stepCount = i;
            return values;
        }
        return null;
    }

    protected boolean initValue(int pos, int range) {
        resetType();
        // Reads the seed through loadCell, then takes its value from currentValue.
        CellAttribute attr = loadCell(byRow ? pos : range, byRow ? range : pos);
        if (attr == null)
            return false;
        double d;
        Object obj = unwrap(currentValue);
        // A Double seed forces double mode; a Long keeps long mode unless resetType already chose
        // double.
        if (obj instanceof Double) {
            useDouble = true;
            doubleValue = ((Double)obj).doubleValue();
            d = doubleValue;
        } else if (obj instanceof Long) {
            longValue = ((Long)obj).longValue();
            if (useDouble)
                doubleValue = longValue;
            d = longValue;
        } else
            return false;
        return inRange(d);
    }

    protected void resetType() {
        useDouble = !excludeDouble;
    }

    protected boolean advance() {
        if (useDouble) {
            doubleValue += stepValue;
            // An infinite sum ends the series only when there is an end value.
            if (Double.isInfinite(doubleValue))
                return !hasEnd;
            return inRange(doubleValue);
        }
        double d = longValue + stepValue;
        long l = longValue + longStep;
        // Overflow shows as a sign mismatch or a double outside the long range: Long.MAX_VALUE
        // plus 1 wraps negative in l while d stays positive, so double mode takes over.
        if (((long)d ^ l) < 0L || d > 9.2233720368547758E+018D || d < -9.2233720368547758E+018D) {
            useDouble = true;
            doubleValue = d;
            return inRange(d);
        }
        longValue = l;
        return inRange(l);
    }

    protected boolean hasStep() {
        return stepValue != 0D;
    }

    protected Object getErrorValue() {
        return FormulaCommonError.getError(12);
    }

    protected SequenceFill() {
        super(null);
    }
}
