/*
 * Applies border presets to every selected range on the selected sheets and gathers the resulting
 * changes for undo. setBorder and setBorderWithFlag read the active workbook's selection and call
 * applyBorderStyleChecked. That method adjusts the flags and, for right-to-left tables, swaps the
 * left and right presets before applyBorderStyle does the work. applyBorderStyle turns each preset
 * number into calls to the four private side setters, or into one whole-range attribute change,
 * then refits row heights and captures shape state per sheet. All presets share the style and
 * width fields, and edits are kept in one CompoundEdit only when flag bit 0x4 is set.
 */
package emo.ss.border;

import com.android.a.a.g;

import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.attr.RowHeightCalc;
import emo.style.TextStyle;

import java.util.Vector;

public class BorderSetter {

    /**
     * Style index used by every preset except the bottom edges of presets 4 and 7; nothing here
     * assigns it, so it stays 0.
     */
    private int innerStyle;

    /**
     * Style index used only for the bottom edge of presets 4 and 7, which still use the thin
     * width.
     */
    private int thickStyle = 6;

    /**
     * The initializer is always replaced, because both constructors end in the two-argument one,
     * which clamps the value to at least 0.5.
     */
    private float thinWidth = 0.5F;

    /**
     * Width used by presets 5, 8 and 11, clamped like the thin width.
     */
    private float thickWidth = 1.5F;

    public BorderSetter()
    {
        this(0.75F, 1.5F);
    }

    /**
     * Widths below 0.5 are raised to 0.5 and larger ones pass unchanged: new BorderSetter(0.2F,
     * 3F) gives thin 0.5 and thick 3.
     */
    public BorderSetter(float thin, float thick)
    {
        float clampedThick = thick < 0.5F ? 0.5F : thick;
        this.thinWidth = (thin < 0.5F ? 0.5F : thin);
        this.thickWidth = clampedThick;
    }

    /**
     * Writes the first attribute slot along a single row from startColumn to endColumn, adding
     * flag bit 0x8000 to the caller's flags.
     */
    private Edit setTopBorder(Workbook book, emo.book.model.SheetView[] sheets, int row, int startColumn, int endColumn, int style, g color, float width, int flags)
    {
        TextStyle attr = new TextStyle();
        attr.hasFlagOne = true;
        attr.flagOneIndex = style;
        attr.flagOneColor = color;
        attr.flagOneRatio = width;
        return book.changeRangeAttribute(sheets, row, startColumn, row, endColumn, attr, (flags | 0x8000));
    }

    /**
     * Writes the third attribute slot down a single column from startRow to endRow, adding flag
     * bit 0x20000.
     */
    private Edit setRightBorder(Workbook book, emo.book.model.SheetView[] sheets, int startRow, int column, int endRow, int style, g color, float width, int flags)
    {
        TextStyle attr = new TextStyle();
        attr.hasFlagThree = true;
        attr.flagThreeIndex = style;
        attr.flagThreeColor = color;
        attr.flagThreeRatio = width;
        return book.changeRangeAttribute(sheets, startRow, column, endRow, column, attr, (flags | 0x20000));
    }

    /**
     * Writes the fourth attribute slot along a single row, adding flag bit 0x40000.
     */
    private Edit setBottomBorder(Workbook book, emo.book.model.SheetView[] sheets, int row, int startColumn, int endColumn, int style, g color, float width, int flags)
    {
        TextStyle attr = new TextStyle();
        attr.hasFlagFour = true;
        attr.flagFourIndex = style;
        attr.flagFourColor = color;
        attr.flagFourRatio = width;
        return book.changeRangeAttribute(sheets, row, startColumn, row, endColumn, attr, (flags | 0x40000));
    }

    /**
     * Writes the second attribute slot down a single column, adding flag bit 0x10000.
     */
    private Edit setLeftBorder(Workbook book, emo.book.model.SheetView[] sheets, int startRow, int column, int endRow, int style, g color, float width, int flags)
    {
        TextStyle attr = new TextStyle();
        attr.hasFlagTwo = true;
        attr.flagTwoIndex = style;
        attr.flagTwoColor = color;
        attr.flagTwoRatio = width;
        return book.changeRangeAttribute(sheets, startRow, column, endRow, column, attr, (flags | 0x10000));
    }

    /**
     * Returns null when sheets or ranges is null, and also when flag bit 0x4 is clear, because the
     * individual edits are then not kept. Ranges are processed in list order and must be CellRange
     * objects, or the cast fails. An unmatched type sets no borders but still runs the row-height
     * and shape steps.
     */
    public Edit applyBorderStyle(Workbook book, emo.book.model.SheetView[] sheets, Vector ranges, int type, g color, int flags)
    {
        if ((sheets == null) || (ranges == null)) {
            return null;
        }
        CompoundEdit compoundEdit = null;

        // The book's reset flag is off for the whole operation and restored in finally, so it
        // regains its prior value even if a change throws.
        boolean resetFlag = book.getResetFlag();
        book.resetFlag(false);
        try
        {
            if ((flags & 0x4) != 0) {
                compoundEdit = new CompoundEdit();
            }
            int size = ranges.size();
            for (int j = 0; j < size; j++)
            {
                Edit edit;
                CellRange range = (CellRange) ranges.get(j);
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int endRow = range.getEndRow();
                int endColumn = range.getEndColumn();
                switch (type)
                {
                    // Preset 0 sets index -1 in all six attribute slots over every cell of the
                    // range, not only its edges. It uses the caller's flags without the per-side
                    // bits, unless an earlier preset 9 range already added them.
                    case 0:
                        TextStyle clearAttr = new TextStyle();
                        clearAttr.hasFlagSix = true;
                        clearAttr.hasFlagFive = true;
                        clearAttr.hasFlagTwo = true;
                        clearAttr.hasFlagFour = true;
                        clearAttr.hasFlagThree = true;
                        clearAttr.hasFlagOne = true;
                        clearAttr.flagSixIndex = -1;
                        clearAttr.flagFiveIndex = -1;
                        clearAttr.flagTwoIndex = -1;
                        clearAttr.flagFourIndex = -1;
                        clearAttr.flagThreeIndex = -1;
                        clearAttr.flagOneIndex = -1;
                        edit = book.changeRangeAttribute(sheets, startRow, startColumn, endRow, endColumn, clearAttr, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    // Presets 1 to 3 draw one thin edge: the bottom row, the start column or the
                    // end column of the range.
                    case 1:
                        edit = setBottomBorder(book, sheets, endRow, startColumn, endColumn, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    case 2:
                        edit = setLeftBorder(book, sheets, startRow, startColumn, endRow, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    case 3:
                        edit = setRightBorder(book, sheets, startRow, endColumn, endRow, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    // Preset 4 draws the bottom edge with the alternate style at thin width;
                    // preset 5 uses the normal style at thick width.
                    case 4:
                        edit = setBottomBorder(book, sheets, endRow, startColumn, endColumn, this.thickStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    case 5:
                        edit = setBottomBorder(book, sheets, endRow, startColumn, endColumn, this.innerStyle, color, this.thickWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    // Presets 6 to 8 add a thin top edge to the bottom edges of presets 1, 4 and
                    // 5, each side as its own edit.
                    case 6:
                        edit = setTopBorder(book, sheets, startRow, startColumn, endColumn, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }

                        edit = setBottomBorder(book, sheets, endRow, startColumn, endColumn, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    case 7:
                        edit = setTopBorder(book, sheets, startRow, startColumn, endColumn, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }

                        edit = setBottomBorder(book, sheets, endRow, startColumn, endColumn, this.thickStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    case 8:
                        edit = setTopBorder(book, sheets, startRow, startColumn, endColumn, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }

                        edit = setBottomBorder(book, sheets, endRow, startColumn, endColumn, this.innerStyle, color, this.thickWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    // Preset 9 sets all four slots on every cell in one call, so boundaries
                    // between cells are drawn as well. Preset 10 draws only the outer frame.
                    case 9:
                        TextStyle allAttr = new TextStyle();
                        allAttr.hasFlagTwo = true;
                        allAttr.hasFlagFour = true;
                        allAttr.hasFlagThree = true;
                        allAttr.hasFlagOne = true;
                        allAttr.flagTwoIndex = this.innerStyle;
                        allAttr.flagFourIndex = this.innerStyle;
                        allAttr.flagThreeIndex = this.innerStyle;
                        allAttr.flagOneIndex = this.innerStyle;
                        allAttr.flagTwoColor = color;
                        allAttr.flagFourColor = color;
                        allAttr.flagThreeColor = color;
                        allAttr.flagOneColor = color;
                        allAttr.flagTwoRatio = this.thinWidth;
                        allAttr.flagFourRatio = this.thinWidth;
                        allAttr.flagThreeRatio = this.thinWidth;
                        allAttr.flagOneRatio = this.thinWidth;
                        // stays set for the following ranges and the row height update
                        flags |= 0x78000;
                        edit = book.changeRangeAttribute(sheets, startRow, startColumn, endRow, endColumn, allAttr, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    case 10:
                        // Preset 10 draws the outer frame with thin lines as four edits, in the
                        // order top, right, bottom, left.
                        edit = setTopBorder(book, sheets, startRow, startColumn, endColumn, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }

                        edit = setRightBorder(book, sheets, startRow, endColumn, endRow, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }

                        edit = setBottomBorder(book, sheets, endRow, startColumn, endColumn, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }

                        edit = setLeftBorder(book, sheets, startRow, startColumn, endRow, this.innerStyle, color, this.thinWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    case 11:
                        // whole columns get no top or bottom border, whole rows no right border
                        if (range.getRowCount() != 1048576)
                        {
                            // For example, a selection of three whole columns has row count
                            // 1048576, so only its right and left edges get the thick line. The
                            // left edge is set in every case.
                            edit = setTopBorder(book, sheets, startRow, startColumn, endColumn, this.innerStyle, color, this.thickWidth, flags);

                            if (compoundEdit != null) {
                                compoundEdit.addEdit(edit);
                            }

                            edit = setBottomBorder(book, sheets, endRow, startColumn, endColumn, this.innerStyle, color, this.thickWidth, flags);

                            if (compoundEdit != null) {
                                compoundEdit.addEdit(edit);
                            }
                        }

                        if (range.getColumnCount() != 16384)
                        {
                            edit = setRightBorder(book, sheets, startRow, endColumn, endRow, this.innerStyle, color, this.thickWidth, flags);

                            if (compoundEdit != null) {
                                compoundEdit.addEdit(edit);
                            }
                        }

                        edit = setLeftBorder(book, sheets, startRow, startColumn, endRow, this.innerStyle, color, this.thickWidth, flags);

                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        break;
                }
            }
            // Sheets are walked from last to first. Each one gets its row heights refit for the
            // same ranges, followed by an edit of its shape state. The flags here include any side
            // bits that preset 9 or the caller added.
            for (int k = sheets.length - 1; k >= 0; k--)
            {
                Edit rowEdit = RowHeightCalc.autoFitRangeSet(sheets[k], ranges, false, flags);

                if (compoundEdit != null) {
                    compoundEdit.addEdit(rowEdit);
                }

                // The cast throws unless the sheet's shape manager is an AutoShapeManager.
                AutoShapeManager shapeManager = (AutoShapeManager) sheets[k].getShapeManager();
                Edit shapeEdit = shapeManager.getShapeState().createEdit();
                if (compoundEdit != null) {
                    compoundEdit.addEdit(shapeEdit);
                }
            }
            if (compoundEdit != null) {
                compoundEdit.end();
            }
            // Only the book's current sheet is marked with mask 4194304, even when several sheets
            // were edited.
            Sheet activeSheet = book.getSheet();
            if (activeSheet != null) {
                activeSheet.markChanged(4194304L);
            }
        }
        finally
        {
            book.resetFlag(resetFlag);
        }
        return compoundEdit;
    }

    /**
     * When limitToChangedSides is false, all four side bits, 0x8000 + 0x10000 + 0x20000 + 0x40000
     * = 0x78000, go into every attribute change, including preset 0. In right-to-left tables,
     * preset 2 runs as preset 3 and draws at the end column instead of the start column, and
     * preset 3 runs as preset 2. AutoShapeDefaults is reset before the presets are applied.
     */
    public Edit applyBorderStyleChecked(Workbook book, emo.book.model.SheetView[] sheets, Vector ranges, int type, g color, boolean limitToChangedSides, int flags)
    {
        if (!limitToChangedSides) {
            flags |= 0x78000;
        }

        if (book.getRightToLeftForTable())
        {
            switch (type)
            {
                case 2:
                    type = 3;
                    break;
                case 3:
                    type = 2;
                    break;
            }

        }

        AutoShapeDefaults.reset();
        return applyBorderStyle(book, sheets, ranges, type, color, flags);
    }

    public void setBorder(int type, g color)
    {
        // Passes limitToChangedSides as false, so every change carries all four side bits.
        setBorderWithFlag(type, color, false);
    }

    public void setBorderWithFlag(int type, g color, boolean limitToChangedSides)
    {
        Workbook book = DocumentRegistry.getInstance().getActiveWorkbook();
        emo.book.model.SheetView[] sheets = book.getSelectSheets();
        Vector ranges = book.getSelectVector();

        // 3364 = 2048 + 1024 + 256 + 32 + 4 includes bit 0x4, so a compound edit is built unless
        // the selection is null. That edit is recorded with a fixed undo label.
        Edit edit = applyBorderStyleChecked(book, sheets, ranges, type, color, limitToChangedSides, 3364);

        EditUndoHelper.recordEdit(edit, book, "设置边框");
    }
}
