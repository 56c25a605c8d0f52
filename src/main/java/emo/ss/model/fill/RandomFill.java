/*
 * Fills a rectangular block of cells with random numbers, each nextDouble() times range plus
 * minValue, rounded by scale and optionally cut to a whole number. fillRegion applies a base style
 * and builds a number-format style with one zero after the point per decimal. It records undo for
 * the block, may set that style on whole columns or rows, then calls fillColumn on each column
 * from right to left. fillColumn writes one value per row from bottom to top, adjusting style and
 * row height, and may widen the column at the end. fillRegion sets fillDown and fillRight, and
 * fillColumn reads them to choose how much styling to do.
 */
package emo.ss.model.fill;

import app.doors.CellRange;
import app.doors.DocumentRegistry;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.MediaTypeDetector;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.ss.layout.SheetLayoutUtil;
import emo.style.PictureObject;
import emo.style.TextStyle;

import java.util.Random;

/**
 * 随机数填充。
 */
public class RandomFill extends FillOperation {

    private double minValue;
    private double maxValue;
    private int decimals;
    /**
     * Width of the random span: with minValue 5 and range 10, values fall in [5, 15) before
     * rounding.
     */
    private double range;
    private Random random;
    /**
     * Rounding factor for roundValue; with scale 100 values keep two decimals.
     */
    private long scale;
    private boolean asInteger, fillDown, fillRight;

    private boolean fillColumn(int col, int startRow, int endRow, TextStyle style) {
        boolean hasChanged = false;
        boolean backHasNumericFmt = false;
        // The column-width check at the end runs when this is true, or when any filled cell's
        // style reports needsRebuild.
        boolean startToCol0 = sheet.getDefaultAttrIndex() >= 1
                || sheet.getWorkbook().getDefAttr() != null;
        sheet.prepareRange(col, startRow, 1, endRow - startRow + 1);
        // First pass: each media object still in the column is reported to MediaTypeDetector
        // before the second pass overwrites it; hidden rows are skipped when needsConfirm is set.
        for (int i = startRow; i <= endRow; i++) {
            if (this.needsConfirm && this.sheet.isRowHidden(i)) {
                continue;
            }
            Object obj = sheet.getCellValue(col, i);
            if (obj == null || !(obj instanceof MediaObject)) {
                continue;
            }
            MediaTypeDetector.onChanged(obj);
        }
        for (int i = endRow; i >= startRow; i--) {
            if (this.needsConfirm && this.sheet.isRowHidden(i)) {
                continue;
            }
            // Example: minValue 1, range 9 and nextDouble 0.5 give 5.5, which scale 10 keeps as
            // 5.5.
            double value = roundValue(this.random.nextDouble() * this.range + this.minValue);
            if (this.asInteger) {
                // The cast truncates toward zero, so 5.7 becomes 5 and -5.7 becomes -5.
                value = ConstantPool.internLong((long) value);
            }
            currentCell = loadCellRaw(i, col);
            // With no cell here, both branches below still write the value; they differ only in
            // style and row-height handling, which applies when the fill is neither down nor
            // right.
            if (currentCell == null) {
                if (!this.fillDown && !this.fillRight) {
                    TextStyle oldfrim = this.sheet.getCellStyle(col, i);
                    // The number format is applied only when the cell has no format or its
                    // frameType is 0 or 1; cells with other format types keep theirs.
                    if (oldfrim == null || !oldfrim.hasFrame
                            || (oldfrim.hasFrame && (oldfrim.frameType == 0 || oldfrim.frameType == 1))) {
                        this.sheet.setCellStyle(col, i, col, i, style, 1024);
                    }
                    this.setCellValue(i, col, value);
                    int heig = SheetLayoutUtil.getTextRowHeight(this.sheet, col, i, false);
                    // A row grows only when the text needs more height and its height is not
                    // custom; the change is added to the current undo edit.
                    if (heig > this.sheet.getRowHeight(i) && !this.sheet.isRowHeightCustom(i)) {
                        if (this.currentEdit != null) {
                            this.currentEdit.addEdit(this.sheet.setRowHeight(i, heig, false, 260));
                        }
                    }
                } else {
                    this.setCellValue(i, col, value);
                }
            } else {
                // Cleared before findCellArea, which can set it; a cell inside a found area is
                // written only when that lookup marks an exact hit, and otherwise the row is
                // skipped.
                this.exactHit = false;
                TextStyle settfissyle = this.sheet.getCellStyle(col, i);
                if (settfissyle == null) {
                    settfissyle = new TextStyle();
                } else {
                    settfissyle = (TextStyle) settfissyle.clone();
                }
                CellRange range = this.findCellArea(this.sheet, col, i);
                if (range != null) {
                    if (!this.exactHit) {
                        continue;
                    }
                }
                // Latches: once one cell style needs rebuilding, later cells cannot reset the
                // flag.
                backHasNumericFmt = backHasNumericFmt ? backHasNumericFmt : settfissyle.needsRebuild();
                // The picture is cleared before the number replaces it in the cell.
                if (this.currentCell.getCellValue() instanceof PictureObject) {
                    PictureObject po = (PictureObject) this.currentCell.getCellValue();
                    po.clear(this.sheet.self(), 24, this.sheet.self().getSheetIndex()); // choice: the sheet record, as RangeMover clears a picture
                }
                if (!this.fillDown && !this.fillRight) {
                    if (!settfissyle.hasFrame || (settfissyle.hasFrame && (settfissyle.frameType == 0 || settfissyle.frameType == 1))) {
                        this.sheet.setCellStyle(col, i, col, i, style, 1024);
                    }
                    this.setCellValue(i, col, value);
                    int heig = SheetLayoutUtil.getTextRowHeight(this.sheet, col, i, false);
                    if (heig > this.sheet.getRowHeight(i) && !this.sheet.isRowHeightCustom(i)) {
                        if (this.currentEdit != null) {
                            this.currentEdit.addEdit(this.sheet.setRowHeight(i, heig, false, 260));
                        }
                    }
                } else {
                    this.setCellValue(i, col, value);
                }
            }
            // True once any row passes the skip checks and receives a value.
            if (!hasChanged) {
                hasChanged = true;
            }
        }
        if (startToCol0 || backHasNumericFmt) {
            int heig = RowHeightCalc.getRowAutoHeight(this.sheet, col);
            // The column widens only when the computed size exceeds its width and the width is not
            // custom.
            if (heig > this.sheet.getColumnWidth(col) && !this.sheet.isColumnWidthCustom(col)) {
                if (this.currentEdit != null) {
                    this.currentEdit.addEdit(this.sheet.setColumnWidth(col, heig, false));
                }
            }
        }
        return hasChanged;
    }

    /**
     * Rounds half away from zero at the precision of scale by working on the absolute value and
     * restoring the sign. Example with scale 100: -2.346 becomes 234.6 + 0.5 = 235.1, floors to
     * 235, gives 2.35 and returns -2.35. Magnitudes above 1E20 are returned unrounded, and a
     * result of zero stays positive.
     */
    private double roundValue(double value) {
        boolean rv = false;
        if (value < 0.0) rv = true;
        if (rv) value = -value;
        if (value > 1E20) return rv ? -value : value;
        double val = Math.floor(value * (double) this.scale + 0.5) / (double) this.scale;
        if (rv && val != 0.0) val = -val;
        return val;
    }

    @Override
    protected int getFillMode() {
        // Puts decimals above 0x10: decimals 2 gives 0x12.
        return this.decimals + 0x10;
    }

    @Override
    protected void onStep(int idx) {
    }

    @Override
    protected void fillOne(int[] range, boolean svg, int viewType) {

    }

    @Override
    protected boolean fillRegion(Workbook book, int[] range, int startRow, int endRow, int startCol, int endCol) {
        // The base style carries only the break flag, set off, and is applied to the whole block
        // through the undo edit.
        TextStyle baseStyle = new TextStyle();
        baseStyle.hasBreakFlag = true;
        baseStyle.breakFlag = false;
        if (this.currentEdit != null) {
            this.currentEdit.addEdit(this.sheet.setRangeAttribute(startCol, startRow, endCol, endRow, baseStyle, 4));
        }
        TextStyle frimStyle = new TextStyle();
        frimStyle.hasFrame = true;
        // Format text example: decimals 2 gives "0.00_ ", decimals 0 gives "0_ ".
        frimStyle.frameText = "0.";
        if (this.decimals != 0) {
            for (int i = 0; i < this.decimals; i++) {
                frimStyle.frameText += "0";
            }
            frimStyle.frameText += "_ ";
        } else {
            frimStyle.frameText = "0_ ";
        }
        frimStyle.frameType = 1;
        // Selection type 2 sets fillRight and widens the undo area one row up; type 1 sets
        // fillDown and widens it one column left; type 3 widens both ways without setting either
        // flag; any other type covers the block only.
        if (this.currentEdit != null && this.inOperation) {
            int selType =  CellTextUtil.getSelectionType(startCol, startRow,
                    endCol, endRow);
            if (2 == selType) {
                this.fillRight = true;
                this.currentEdit.addEdit(new RangeFormatUndo(this.sheet, startCol, startRow - 1, endCol, endRow,
                        1025));
            } else if (1 == selType) {
                this.fillDown = true;
                this.currentEdit.addEdit(new RangeFormatUndo(this.sheet, startCol - 1, startRow, endCol, endRow,
                        1025));
            } else if (3 == selType) {
                this.currentEdit.addEdit(new RangeFormatUndo(this.sheet, startCol - 1, startRow - 1, endCol, endRow,
                        1025));
            }
            else {
                this.currentEdit.addEdit(new RangeFormatUndo(this.sheet, startCol, startRow, endCol, endRow,
                        1025));
            }
        }
        // The format style is set on a whole column or row only when that line has no style of its
        // own, using its index in the workbook's style table.
        if(this.fillRight) {
            TableCursor libSet = this.sheet.getWorkbook().getLibSet();
            for(int jcol = startCol; jcol <= endCol; jcol++) {
                if(this.needsConfirm && this.sheet.isColumnVisible(jcol)) {
                    continue;
                }
                if(this.sheet.getColumnStyle(jcol) == null) { // choice: the column's own style (set below with setLineAttr)
                    this.sheet.setLineAttr(jcol, libSet.indexOf(frimStyle), 0);
                }
            }
        } else if(this.fillDown) {
            TableCursor libSet = this.sheet.getWorkbook().getLibSet();
            for(int irow = startRow; irow <= endRow; irow++) {
                if(this.needsConfirm && this.sheet.isRowHidden(irow)) {
                    continue;
                }
                if(this.sheet.getRowAttr(irow) == -1) { // choice: -1 is the row index of "no own style", as CellCopier reads getRowAttr
                    this.sheet.setRowAttr(irow, libSet.indexOf(frimStyle),0);
                }
            }

        }
        boolean hasChanged = false;
        // Columns go from right to left; the document is marked modified only when at least one
        // column reports a written value.
        for (int i = endCol; i >= startCol; i--) {
            if (this.needsConfirm && this.sheet.isColumnVisible(i)) {
                continue;
            }
            if (this.fillColumn(i, startRow, endRow, frimStyle)) {
                if (!hasChanged) {
                    hasChanged = true;
                }
            }
        }
        if (hasChanged) {
            DocumentRegistry.get(this.bookName).markModified();
        }
        return false;
    }

    @Override
    protected String getLabel() { // choice: describe is the override of FillOperation.getLabel (the fill's parameter text)
        // The label is minValue followed by maxValue, both added by appendDouble.
        StringBuffer sb = new StringBuffer(8);
        this.appendDouble(sb, this.minValue);
        this.appendDouble(sb, this.maxValue);
        return sb.toString();
    }

    @Override
    protected void fillSpan(int[][] ranges, int startIndex, int endIndex) {

    }

    @Override
    protected String getDescription() {
        return "随机数填充";
    }

    protected RandomFill() {
        super(null);
    }
}
