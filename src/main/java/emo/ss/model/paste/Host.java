/*
 * Pastes text whose fields are split by tabs and whose rows are split by CR or LF into a sheet as
 * one compound edit. A Host instance stores the document, sheet, anchor cell and text, and execute
 * resolves the sheet and passes them to pasteText. pasteText splits the text into rows of fields
 * and checks merged ranges, permissions and size, then writes each cell through setCellValue, from
 * the bottom-right corner back to the anchor. It then runs LinkUtils.pasteLinksInRect and a range
 * recalculation, and keeps the last written cell in static state that getLastResult reads.
 */
package emo.ss.model.paste;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ViewState;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.link.FileLink;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.resource.measure.ChangeHistoryStrings;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.link.LinkUtils;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.TrackChanges;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.style.DoorRecord;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.util.Iterator;
import java.util.Vector;

public class Host {
   
    /**
     * Resolved through DocumentRegistry only when execute runs, so the workbook and sheet are
     * looked up at paste time, not at construction.
     */
    private int documentId;
   
    private int sheetIndex;

   
    private int startRow;
   
    private int startCol;

   
    /**
     * Raw text with cells split by tab and rows by CR or LF; null or empty text makes execute
     * return null.
     */
    private String text;
   
    private String command;

   
    public Host(int documentId, int sheetIndex, int startRow, int startCol,
            String text,
            String command) {
        this.documentId = documentId;
        this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        this.text = text;
        this.command = command;
    }
    
    /**
     * Builds a fresh TextStyle and copies a fixed set of font, color, alignment, underline, flag
     * and frame fields into it from a clone of source; any field not listed keeps the TextStyle
     * default. A null source yields a default style, not null.
     */
    public static TextStyle copyStyle(TextStyle source, Workbook book){
    	TextStyle result=new TextStyle();
    	if(source == null){
    		return result;
    	}
        TextStyle other = (TextStyle) source.clone();
        result.fontStyleOp = other.fontStyleOp;
        result.underlineOp = other.underlineOp;
        result.hasAutoSpacing = other.hasAutoSpacing;
        result.hasFontName = other.hasFontName;
        result.hasFontStyle = other.hasFontStyle;
        result.hasFontSize = other.hasFontSize;
        result.fontName = other.fontName;
        result.fontStyle = other.fontStyle;
        result.isBold = other.isBold;
        result.isItalic = other.isItalic;
        result.fontSize = other.fontSize;
        result.fontObj = other.fontObj;
        result.hasColor = other.hasColor; // choice: the flag that goes with color (as hasAlign with align)
        result.color = other.color;
        result.hasAlign = other.hasAlign;
        result.align = other.align;
        result.hasBgColor = other.hasBgColor;
        result.bgColor = other.bgColor;
        result.hasUnderline = other.hasUnderline;
        result.underline = other.underline;
        result.hasDecoration = other.hasDecoration;
        result.decoration = other.decoration;
        result.isSingleUnderline = other.isSingleUnderline;
        result.isDoubleUnderline = other.isDoubleUnderline;
        result.hasFlagBits = other.hasFlagBits;
        result.flagBits = other.flagBits;
        result.hasTextAlign = other.hasTextAlign;
        result.textAlign = other.textAlign;
        result.hasFrame = other.hasFrame;
        result.frameType = other.frameType;
        result.frameText = other.frameText;
    	return result;
    }

       public static PasteResult pasteText(SheetView pasteSheet, int startRow, int startCol,
                                        String s, boolean canUndo, String sql) {
        // Reset first, so every early return, including for empty text, leaves getLastResult
        // reporting null.
        lastResultRange = null;
        int s_cnt, row, col;

        if ((s == null) || (s.length() == 0)) {
            return null;
        }
        
        s_cnt = s.length();

        Workbook book = pasteSheet.getWorkbook();
        CompoundEdit edit = new CompoundEdit();

        // set when a quoted field spans a line break
        boolean quotedLineBreak = false;

        
        // overlapRanges is static, so the list read here stays visible to later calls until the
        // next paste replaces it.
        overlapRanges = pasteSheet.getOverlapRanges();

        Vector parentVector = null;      //String vector's vector
        Vector atomVector = null;        //String vector

        
        // True while a field that began with a double quote has crossed a line break without
        // closing; the next segment then steps accum back one to keep that break.
        boolean inQuote = false;

        
        // Start index of the current field, always one past the last tab or line break seen.
        int accum = 0;

        
        // Largest zero-based field index over all rows; rows "a\tb" and "c" give 1, so the paste
        // is two columns wide.
        int maxCol = 0;
        row = startRow;

        // ^J  ^M
        int idx = s_cnt - 1;
        // Only one trailing CR or LF is dropped, so a final line break adds no empty row; "a\r\n"
        // becomes "a\r", and that CR still ends the row "a".
        if (isDelimiter(s.charAt(idx))) {
            s = s.substring(0, idx);
            s_cnt = idx;
        }
        
        String tmp = null;  
        TextStyle temp = null; 
        copyStyle(book.getStandardAttribute(), book).merge(copyStyle(book.getDefAttr(), book));

        
        for (int i = 0; i < s_cnt; i++) {
            char token = s.charAt(i);
            boolean leadingQuote;
            
            // Ordinary characters are skipped until a tab, a line break or the final character;
            // the final character is handled here because it ends the last field with no delimiter
            // after it.
            if (token != TAB_CHAR && !isDelimiter(token)) {
                if (i < s_cnt - 1) {
                    continue;
                }
                // the last field has no delimiter after it
                if (inQuote) {
                    // Inside an open quote the substring starts at accum - 1 to keep the skipped
                    // line break, and unlike the delimited path no quotes are stripped, so "x then
                    // a break then y" keeps both quote marks.
                    tmp = tmp.concat(s.substring(accum - 1, s_cnt));
                } else {
                    tmp = s.substring(accum, s_cnt);
                }
                if (parentVector == null) {
                    parentVector = new Vector();
                    atomVector = new Vector();
                }
                atomVector.add(tmp);
                // atomVector itself is stored rather than a clone, as no later field is appended
                // to it.
                parentVector.add(atomVector);
                if (maxCol < atomVector.size() - 1) {
                    maxCol = atomVector.size() - 1;
                }
                leadingQuote = false;
            } else {
                if (inQuote) {
                    // Stepping accum back one makes the substring start at the line break that
                    // ended the previous piece, so the cell keeps its embedded newline.
                    accum--;
                    String tmp1 = s.substring(accum, i);
                    tmp = tmp.concat(tmp1);
                } else {
                    tmp = s.substring(accum, i);
                }
                
                accum = i + 1;

                int length = tmp.length();
                if (length > 0) {
                    // A field opens a quote only when it starts with a double quote and is ended
                    // by a line break, and it stays open unless it also ends with a quote and is
                    // longer than one character; a tab never opens one.
                    if ((tmp.charAt(0) == '"') && isDelimiter(token)) {
                        inQuote = true;
                    } else {
                        inQuote = false;
                    }
                    if (inQuote) {
                        if ((tmp.charAt(length - 1) == '"') && length != 1) {
                            inQuote = false;
                        } else {
                            inQuote = true;
                        }
                    }

                    
                    // An open quote skips the strip, the row push and row++, leaving tmp to be
                    // extended by the next segment; quotedLineBreak then marks every cell of this
                    // paste, not only this one, for keepTogether in setCellValue.
                    if (inQuote) {
                        quotedLineBreak = true;
                        continue;
                    }
                }

                
                // True when a line break closes a row; it drives the row push below and row++.
                leadingQuote = (!inQuote) && (isDelimiter(token));
                int trailingQuote = ((token == TAB_CHAR) ? 1 : 0);

                if (length > 0) {
                    
                    boolean leftQuote = ((tmp.charAt(0) == '"') ? true : false);
                    boolean rightQuote = ((tmp.charAt(length - 1) == '"') ? true : false);

                    // a trailing quote is only stripped together with a leading one
                    if (leftQuote || !rightQuote) {
                        int offset_Start = ((leftQuote) ? 1 : 0);
                        int offset_end = ((rightQuote) ? (length - 1) : length);
                        tmp = tmp.substring(offset_Start, offset_end);
                    }
                }

                // A row is pushed as a clone at a line break, or when the very last character is a
                // tab or line break, and atomVector is then cleared for the next row; a tab in
                // mid-row only appends the field.
                if ((leadingQuote) || (i == s_cnt - 1)) {
                    if (parentVector == null) {
                        parentVector = new Vector();
                        atomVector = new Vector();
                    }
                    atomVector.add(tmp);
                    parentVector.add(atomVector.clone());
                    if (maxCol < atomVector.size() - 1) {
                        maxCol = atomVector.size() - 1;
                    }
                    atomVector.clear();
                } else if (trailingQuote != 0) {
                    if (parentVector == null) {
                        parentVector = new Vector();
                        atomVector = new Vector();
                    }
                    atomVector.add(tmp);
                }
            }

            
            if (leadingQuote) {
                row++;
            }
        }

        // One row per pushed vector; three rows from row 10 give endRow 12.
        int endRow = startRow;
        if (parentVector != null) {
            endRow = startRow - 1 + parentVector.size();
        }

        int endCol=startCol+maxCol;
        // The merge check, unmerge and cell-count prompt run only for pastes of two or more rows.
        if (endRow - startRow > 0) {
            boolean coveredOrOverlap = false;
            if ((overlapRanges!=null)) {
                int count=overlapRanges.size();
                for(int kk=0;kk<count;kk++){
                    CellRange range = (CellRange) overlapRanges.get(kk);
                    // The loop stops at the first range that overlaps the paste rectangle.
                    coveredOrOverlap = range.overlap(startRow,startCol,endRow,endCol);
                    if(coveredOrOverlap){
                        break;
                    }
                }
            }
            Edit mergeUndo = pasteSheet.unmerge(startRow, startCol, endRow, endCol, false); // choice: the sheet's block unmerge (null when nothing was merged)
            // If the rectangle overlaps a range but unmerge returned no edit, warning w10005 is
            // shown and the paste stops.
            if (coveredOrOverlap&&mergeUndo == null) {
                MessageDialog.showOnUiThread("w10005");
                return null;
            }
            edit.addEdit(mergeUndo);

            // The count multiplies the row and column spans, each one less than its count, so 3
            // rows by 2 columns give 2; a non-zero answer to the prompt aborts.
            int tmpCellCount = (endRow - startRow) * (endCol - startCol);
            if ((tmpCellCount > 500000) && (MessageDialog.showOnUiThread("w20493") != 0)) {
                return null;
            }
        }

        
        int rows = endRow - startRow + 1;
        int cols = endCol - startCol + 1;

        String resStr = validatePaste(pasteSheet, startRow, startCol, rows, cols);
        
        // For w20060 the user is asked and only answer 2 aborts; any other result than "CORRECT"
        // is shown and aborts. The != test compares references, which holds because validatePaste
        // returns the literal "CORRECT" and Java interns string literals.
        if ("w20060".equals(resStr)) {
            if(MessageDialog.showOnUiThread(resStr) == 2){
            	return null;
            }
        } else if (resStr != "CORRECT") {
            MessageDialog.showOnUiThread(resStr);
            return null;
        }
        boolean trackChanges = SheetRangeHelper.isTrackingChanges(book);

        if (parentVector != null) {
            int tempRows = parentVector.size();
            int oldEndRow = startRow + tempRows - 1;
            int oldEndCol = endCol;

            // The format undo covers the whole target rectangle and is added to edit ahead of any
            // cell edit.
            RangeFormatUndo rangeFormatUndo = new RangeFormatUndo(pasteSheet, startRow, startCol, oldEndRow, oldEndCol);
            edit.addEdit(rangeFormatUndo);

            // Cells are written from the last row and column back to the anchor; indexes past
            // 1048575 rows or 16383 columns, the bounds validatePaste also checks, are skipped
            // rather than written.
            for (int j = tempRows - 1; j >= 0; j--) {
                row = startRow + j;
                if (row > 1048575) {
                    continue;
                }
                atomVector = (Vector) parentVector.get(j);
                if (atomVector == null) {
                    continue;
                }

                int tmp_cols = atomVector.size();
                for (int k = cols - 1; k >= 0; k--) {
                    col = startCol + k;

                    if (col > 16383) {
                        continue;
                    }

                    Object cellVal = null;
                    // A row shorter than cols gets empty strings in its remaining columns, so
                    // every cell of the rectangle is overwritten; with rows "a\tb" and "c", the
                    // second cell of row two gets "".
                    if (tmp_cols < k + 1) { 
                        cellVal = "";
                    } else { 
                        // Text-formatted cells keep the raw field; other cells get the value the
                        // sheet parses from it.
                        if (book.isTextFormat(pasteSheet, row, col)) { 
                            cellVal = atomVector.get(k);
                        } else { 
                            cellVal = pasteSheet.lookupObject((String) atomVector.get(k), row, col); // choice: the sheet's typed-text parse, as the CSV reader (CsvFilter.adjustCellValue, first-commit sv.parseValue(value, row, col)) reads each field
                        }
                    }

                    
                    // A FileLink value gets the cell's existing style, or a new one, with color,
                    // alignment 1 and background set, and that style edit is recorded before the
                    // value edit.
                    if (cellVal instanceof FileLink) {
                        temp = pasteSheet.getLibItem(row, col, 1048576);
                        if (temp == null) {
                            temp = new TextStyle(); 
                        }
                        temp.hasColor = true;
                        temp.color = com.android.a.a.g.z; 
                        temp.hasAlign = true;
                        temp.align = 1;
                        temp.hasBgColor = true; 
                        temp.bgColor = com.android.a.a.g.z; 
                        Edit resultEdit = pasteSheet.setStyle(row, col, temp, 0);
                        edit.addEdit(resultEdit);
                    }

                    Edit editItem = setCellValue(book, pasteSheet, row, col, cellVal, quotedLineBreak, trackChanges);
                    edit.addEdit(editItem);
                }
            }

            edit.addEdit(pasteSheet.createRowEdit( // choice: ReplaceCommand's first-commit refreshRows(row, row, 4) is the same call, joined to createRowEdit (two-argument form makes the undo edit)
                    Math.min(startRow, 1048575),
                    Math.min(oldEndRow, 1048575)
            ));
        }

        if (parentVector != null) {
            parentVector.clear();
        }

        Math.min(row, 1048575);
        // left and right hold the clamped first and last row, and top_row and bot_col the clamped
        // first and last column; they bound the link paste, the recalculation and lastResultRange.
        int left = Math.min(startRow, 1048575);
        int right = Math.min(endRow, 1048575);
        int top_row = Math.min(startCol, 16383);
        int bot_col = Math.min(endCol, 16383);

        // edit is closed before it is recorded, and the link paste and recalculation below run
        // whether or not canUndo is set.
        edit.end();

        
        if (canUndo) {
            EditUndoHelper.recordEdit(edit, book, "\u7c98\u8d34");
            pasteSheet.markChanged(16777216L);
        }

        LinkUtils.pasteLinksInRect(left, top_row, right - left + 1, bot_col - top_row + 1, pasteSheet);
        FormulaRecalc.recalcSheetRange(book, pasteSheet, left, top_row, right, bot_col);
        
        // The last row and column of the paste; three rows by two columns from row 10, column 4
        // give {12, 5}.
        lastResultRange = new int[] { right, bot_col };
        return edit;
    }

    
    /**
     * Writes one cell and returns a compound edit holding only the track-change entry, or null
     * when changes are not tracked.
     */
    private static Edit setCellValue(Workbook book, SheetView pasteSheet, int row, int col, Object cellVal, boolean quoted, boolean trackChanges) {
        TextStyle textStyle = pasteSheet.getCellStyle(row, col);
        Object oldValue = null;
        // When quoted, keepTogether is set on the cell's own style object, or on a new one if the
        // cell has none.
        if (quoted) {
            if (textStyle == null) {
                textStyle = new TextStyle();
            }
            textStyle.hasKeepTogether = true;
             
            textStyle.keepTogether = true;
        }

        // The old value must be read before setCellValue so the tracked change can hold both values.
        oldValue = pasteSheet.getCellValue(row, col);
        CompoundEdit cEdit = null;
        if (cellVal != null) {
            // For a ValueWrapper while the undo state is 1, the wrapped value is replaced with
            // Integer 0 before the write.
            if (cellVal instanceof ValueWrapper && EditUndoHelper.getUndoState() == 1) { 
                ((ValueWrapper)cellVal).setValue(new Integer(0));
            }
            // The default result style is merged into a clone of the cell style, so the merge does
            // not alter the object getCellStyle returned; with no cell style the default is used
            // as is.
            TextStyle style = FormulaEvaluator.getDefaultResult(pasteSheet);
            if (textStyle == null) {
                textStyle = style;
            } else {
                textStyle = (TextStyle) textStyle.clone();
                textStyle.merge(style);
            }
        }
        AttrOps.applyAttrToRange(book, pasteSheet, row, col, row, col, textStyle, 3072);

        pasteSheet.setCellValue(row, col, cellVal);

        //trackchanges add cell change
        if (trackChanges) {
            // The change record is built by reflection from the sheet index, old and new values,
            // row and column, and is then stored on the cell as extended attribute 16249.
            ViewState object = (ViewState) ReflectionHelper.createInstanceWithArgs(
                    "emo.ss.model.data.DoorsSheetItem", new Object[] {ChangeHistoryStrings.cellChange, Integer.valueOf(pasteSheet.getSheetIndex()),
                    oldValue, cellVal, Integer.valueOf(row), Integer.valueOf(col), book});
            // choice: record is addTrackCounted, as CellCopier does for pasted cells.
            pasteSheet.setExtAttr(row, col, 16249, TrackChanges.addTrackCounted(book, object));
            
            cEdit = new CompoundEdit();

            // TrackRangeEdit takes the current static addedCount, and addedCount and limitReached
            // are then reset, so the next cell starts its own count.
            TrackChanges.TrackRangeEdit candleTrackEdit = new TrackChanges.TrackRangeEdit(book, TrackChanges.addedCount);
            cEdit.addEdit(candleTrackEdit);
            TrackChanges.addedCount = 0;            
            TrackChanges.limitReached = false;
        }

        if (cEdit != null) {
            cEdit.end();
        }

        return cEdit;
    }

    
    /**
     * Returns "CORRECT" or the message key of the first failing check, in this order: sheet edit
     * permission, cell edit permission, protection, size limit, then any DoorRecord value. A
     * permission failure turns RangeEditChecker checking off, and passing both turns it on, before
     * the later checks.
     */
    public static String validatePaste(SheetView pasteSheet, int startRow, int startCol,
                                       int rows, int cols) {
        Workbook book = pasteSheet.getWorkbook();
        String bookName = book.getBookName();
        RangeEditChecker.clearRecords(book); 
        int sheetIndex = pasteSheet.getSheetIndex();
        int endRow = startRow + rows - 1;
        int endCol = startCol + cols - 1;

        if (!RangeEditChecker.canEditSheet(bookName, sheetIndex, startRow, startCol, endRow, endCol)) {
            RangeEditChecker.setCheckEnabled(book, false);
            return "w10013";
        }
        if (!RangeEditChecker.canEditCells(bookName, pasteSheet.getSheetIndex(), startRow, startCol, endRow, endCol)) {
            RangeEditChecker.setCheckEnabled(book, false);
            return "w10203";
        }
        RangeEditChecker.setCheckEnabled(book, true);

        if (pasteSheet.getWorkbook().isProtected(pasteSheet, startRow, startCol, rows, cols)) {
            return "w21392";
        }

        // Takes the larger of the sheet's row and column counts minus one and the paste end, so
        // the size check and the DoorRecord scan reach from the anchor to that extent, not only
        // across the paste rectangle.
        int maxRow = Math.max(pasteSheet.getRowCount() - 1, endRow);
        int maxCol = Math.max(pasteSheet.getColumnCount() - 1, endCol);

        // w20060 is returned before the scan, so an oversized paste skips the DoorRecord check;
        // pasteText lets the user go on past it.
        if (maxRow > 1048575 || maxCol > 16383) {
            return "w20060";
        }
        Iterator it = pasteSheet.getCellsRange(startRow, startCol, maxRow, maxCol);

        while (it.hasNext()) {
            Object value = ((CellAttribute) it.next()).getCellValue();
            if (value instanceof DoorRecord) {
                return "w10505";
            }
        }
        return "CORRECT";
    }
    
    /**
     * Only CR and LF end rows; a tab, checked separately, ends a field within a row.
     */
    private static boolean isDelimiter(char c) {
        return (c == LINE_FEED_CHAR || c == CARRIAGE_RETURN_CHAR);
    }
        
    /**
     * Set to the last pasted row and column on success, and reset to null at the start of every
     * pasteText call.
     */
    private static int[] lastResultRange = null;

    /**
     * The char codes are held as int and compared with char values by numeric promotion.
     */
    private static int TAB_CHAR = 9;
    private static int LINE_FEED_CHAR = 10;
    private static int CARRIAGE_RETURN_CHAR = 13;
    private static Vector overlapRanges;
    /**
     * Returns the static array itself, not a copy; it is null when the latest paste was empty or
     * aborted.
     */
    public static int[] getLastResult() {
        return (int[]) lastResultRange;
    }

    /**
     * Resolves the workbook by documentId and the sheet by sheetIndex on each call, then passes
     * the stored fields to pasteText, with command as its sql parameter.
     */
    public PasteResult execute(boolean canUndo) {
        SheetView pasteSheet = DocumentRegistry.findBinderById(documentId)
                .getWorkBook().getSheet(sheetIndex);
        return pasteText(pasteSheet, startRow, startCol, text, canUndo, command);
    }
}
