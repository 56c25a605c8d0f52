/*
 * Writes one rectangular area of a workbook's current sheet as a dBASE table, either into a file
 * or into an in-memory storage whose bytes are kept for toBytes. save chooses the area from a
 * sheet- or workbook-level "DataBase" name, or else from the single selection or active cell,
 * widening it with findDataBlock where needed, then clamps the column count and opens the output
 * stream. writeTable takes field names from the first row of the area and has computeFieldWidths
 * infer each column's type and width from the rows below. It then writes the header and field
 * descriptors and hands the remaining rows to writeRecords. The bounds, column arrays, output
 * stream and scratch buffer are instance state shared by these steps, so they only hold meaning
 * during or after one save call.
 */
package emo.fc.dbf;

import emo.commonkit.CellTextUtil;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.format.CellTextInfos;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.FormatTypeDetector;
import emo.commonkit.format.FormatTypeResolver;
import app.doors.CellRange;
import emo.doors.codec.DoorsTypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.book.model.CellAttribute;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;
import emo.style.FormulaToken;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.io.File;
import java.util.Vector;

/**
 * 表格dbf格式文件保存类
 */
public class SheetDbfWriter implements BuildStore {

    private SheetView sheet; // The selected sheet of the book to save.
    private int startRow; // The beginning row.
    private int endRow; // The ending row.
    private int startCol; // The beginning column.
    private int endCol; // The ending column.
    /**
     * Destination for header and record bytes; it is set only while save runs, and set back to
     * null once its bytes have been taken into data or an exception has been caught.
     */
    private DataStream output;
    private char[] colTypes; // The data type of the columns.
    private int[] colWidths; // The width of the columns.
    private int[] decimals; // The number of decimal places for columns
    private boolean date1904; // the date is 1904 format.
    /**
     * Bytes produced by the last save that got through writeTable, returned by toBytes; null until
     * such a save has run.
     */
    private byte[] data;
    /**
     * Scratch space reused by truncateToWidth: each call clears and refills it, so callers keep
     * only the returned String.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Type letters written into each field descriptor and tested throughout computeFieldWidths and
     * writeRecords; the numeric letter also prefixes generated field names such as N3.
     */
    private char typeDate = 'D';
    private char typeNumeric = 'N';
    private char typeCharacter = 'C';
    private char typeLogical = 'L';
    /**
     * Only the value 3 changes behaviour: it caps the table at 128 columns and picks a different
     * completion message in save, while any other value gets the 256-column cap.
     */
    private int version = 4; // version 4 default; version 3 also

    /**
     * Find the contiguous data block surrounding the given cell.
     */
    private void findDataBlock(Workbook document, int sR, int sC) {
        // Reads the sheet from the given workbook into a local that hides the sheet field; only
        // the bounds fields are written, at the end.
        SheetView sheet = document.getSheet();
        // The four temp values hold the current box, starting as the single cell (sR, sC). Each
        // pass of the loop below tries to push each side out by one row or column, and the loop
        // repeats until no side moves, leaving the bounding box of cells joined to the start cell
        // through non-null neighbours, diagonals included. For example, from (5,2) with only (4,2)
        // and (3,2) filled, the first pass moves the top to 3 and the second finds nothing more,
        // giving rows 3 to 5 of column 2.
        int tempRow1 = sR, tempRow2 = sR, tempCol1 = sC, tempCol2 = sC;
        int r, c;
        boolean topChanged, bottomChanged, leftChanged, rightChanged;
        do {
            // now test whether it's contiguous with surrounding block.
            r = tempRow1 - 1;
            int r2 = tempRow2 + 1;
            c = tempCol1 - 1;
            int c2 = tempCol2 + 1;
            // test if the block should be expanded.
            if (r >= 0 && c >= 0 && sheet.getCell(r, c) != null) {
                // A filled cell diagonally above-left grows the top and left sides together, which
                // the side scans alone would miss since they only look straight out from the box.
                tempRow1 = r;
                tempCol1 = c;
            }
            // 16383 is the last column index the scans allow; the above-right diagonal grows top
            // and right together.
            if (r >= 0 && c2 <= 16383) // last column index
            {
                if (sheet.getCell(r, c2) != null) {
                    tempRow1 = r;
                    tempCol2 = c2;
                }
            }
            // When no diagonal moved the top, scan each box column upward from the row just above
            // the box. The first column with a filled cell there sets the new top to the highest
            // row of that unbroken run; if no column has one, row falls back to the current top.
            if (tempRow1 != r) {
                int row = r;
                int i = tempCol1;
                while (true) {
                    if (i > tempCol2) {
                        row = tempRow1;
                        break;
                    }
                    // The loop has no body; it only walks row upward while cells stay non-null,
                    // leaving row on the first empty or negative row.
                    for (; row >= 0 && sheet.getCell(row, i) != null; row--) {
                    }
                    if (row < r) {
                        row++;
                        break;
                    }
                    i++;
                }
                // The side counts as changed only when the scan moved it; both branches store the
                // same value.
                if (tempRow1 == row) {
                    tempRow1 = row;
                    topChanged = false;
                } else {
                    tempRow1 = row;
                    topChanged = true;
                }
            } else {
                // A diagonal already moved the top in this pass, so another pass is forced.
                topChanged = true;
            }
            // 1048575 is the last row index the scans allow; the below-left diagonal grows bottom
            // and left together.
            if (c >= 0 && r2 <= 1048575) // last row index
            {
                if (sheet.getCell(r2, c) != null) {
                    tempRow2 = r2;
                    tempCol1 = c;
                }
            }
            // Same scan as the top side, turned sideways: walk left along each box row from the
            // column just left of the box, stopping at the first row whose run reaches that
            // column.
            if (tempCol1 != c) {
                int col = c;
                int i = tempRow1;
                while (true) {
                    if (i > tempRow2) {
                        col = tempCol1;
                        break;
                    }
                    for (; col >= 0 && sheet.getCell(i, col) != null; col--) {
                    }
                    if (col < c) {
                        col++;
                        break;
                    }
                    i++;
                }
                if (tempCol1 == col) {
                    tempCol1 = col;
                    leftChanged = false;
                } else {
                    tempCol1 = col;
                    leftChanged = true;
                }
            } else {
                leftChanged = true;
            }
            // The below-right diagonal grows bottom and right together.
            if (c2 <= 16383 && r2 <= 1048575) {
                if (sheet.getCell(r2, c2) != null) {
                    tempRow2 = r2;
                    tempCol2 = c2;
                }
            }
            // The downward scan mirrors the upward one, bounded by the last row index rather than
            // zero.
            if (tempRow2 != r2) {
                int row = r2;
                int i = tempCol1;
                while (true) {
                    if (i > tempCol2) {
                        row = tempRow2;
                        break;
                    }
                    for (; row <= 1048575 && sheet.getCell(row, i) != null; row++) {
                    }
                    if (row > r2) {
                        row--;
                        break;
                    }
                    i++;
                }
                if (tempRow2 == row) {
                    tempRow2 = row;
                    bottomChanged = false;
                } else {
                    tempRow2 = row;
                    bottomChanged = true;
                }
            } else {
                bottomChanged = true;
            }
            // The rightward scan mirrors the leftward one, bounded by the last column index.
            if (tempCol2 != c2) {
                int col = c2;
                int i = tempRow1;
                while (true) {
                    if (i > tempRow2) {
                        col = tempCol2;
                        break;
                    }
                    for (; col <= 16383 && sheet.getCell(i, col) != null; col++) {
                    }
                    if (col > c2) {
                        col--;
                        break;
                    }
                    i++;
                }
                if (tempCol2 == col) {
                    tempCol2 = col;
                    rightChanged = false;
                } else {
                    tempCol2 = col;
                    rightChanged = true;
                }
            } else {
                rightChanged = true;
            }
        } while (topChanged || leftChanged || bottomChanged || rightChanged);
        // Only the final box is stored, overwriting whatever bounds save had chosen before.
        startRow = tempRow1;
        endRow = tempRow2;
        startCol = tempCol1;
        endCol = tempCol2;
    }

    /**
     * test if a String begins with a digit.
     */
    private boolean startsWithDigit(String str) {
        // Only the first character is parsed, so any string whose first char is a digit that
        // Integer.parseInt accepts passes; a lone sign or a letter throws NumberFormatException
        // and gives false.
        try {
            Integer.parseInt(str.substring(0, 1));
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Counts display width: a no-break space and chars 0 to 0x7E count one, every other char
     * counts two, so two ASCII letters plus one CJK ideograph give 4; null gives 0.
     */
    private int displayWidth(String s) {
        if (s == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\u00A0' || (ch >= 0 && ch <= 0x7e)) {
                width++;
            } else {
                width += 2;
            }
        }
        return width;
    }

    /**
     * Builds, in the shared buffer, a prefix of s whose width, counted as in displayWidth, stays
     * within maxWidth. With maxWidth 5, two ASCII letters followed by two CJK chars keep the first
     * three (width 4), because the fourth would reach 6.
     */
    private String truncateToWidth(String s, int maxWidth) {
        buffer.setLength(0);
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // A no-break space becomes a plain space and is appended without the width check,
            // though it still adds one to the running width.
            if (ch == '\u00A0') {
                buffer.append(' ');
                width++;
            } else {
                if (ch >= 0 && ch <= 0x7e) {
                    width++;
                } else {
                    width += 2;
                }
                // Stops at the first char that would exceed the limit, so later narrower chars are
                // not used to fill the gap.
                if (width > maxWidth) {
                    break;
                } else {
                    buffer.append(ch);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Compute the field types and widths of each column.
     */
    private void computeFieldWidths(int sR)
    {
        // Types and widths accumulate in colTypes and colWidths across every row from sR to
        // endRow, indexed by column offset from startCol. The character type absorbs: every branch
        // either sets it or leaves a character column as character, so one text, error or empty
        // cell anywhere in a column makes the whole field character. Widths of character fields
        // only grow, to the widest cell seen.
        for (int r = sR; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                int cellTypeID;
                CellAttribute cellData = sheet.getCellAttribute(r, c);
                Object cellValue;
                if (cellData == null) {
                    cellValue = null;
                } else {
                    cellValue = cellData.getCellValue();
                }
                if (cellValue != null) {
                    cellTypeID = DoorsTypeRegistry.typeIdOf(cellValue.getClass());
                } else {
                    // An absent attribute or a null value gets type 0, which falls to the default
                    // branch and forces the column to character without widening it.
                    cellTypeID = 0;
                }
                int col = c - startCol;
                String contentText;
                int cellWidth;
                switch (cellTypeID) {
                    case -1879048210: // numeric values
                    case -1879048209:
                    case -1879048208:
                    case -1879048207: {
                        contentText = cellValue.toString();
                        // Once the column is character, a number only widens it by the length of
                        // its toString text; no format is looked up.
                        if (colTypes[col] == typeCharacter) {
                            if (colWidths[col] < contentText.length()) {
                                colWidths[col] = contentText.length();
                            }
                            break;
                        }
                        TextStyle tempTextStyle = sheet.getTextStyle(r, c);
                        // A missing text style gives -1, which none of the checks below match, so
                        // the number is treated as numeric.
                        int cellFormatType =
                                tempTextStyle == null ? -1 : FormatTypeResolver.detectFormatType(tempTextStyle.frameText);
                        if (cellFormatType == 11) {
                            cellFormatType = FormatTypeDetector.detectFormatType(tempTextStyle.frameText);
                        }
                        // Format type 9 turns the column into character, sized to the number's raw
                        // text.
                        if (cellFormatType == 9) {
                            if (colWidths[col] < contentText.length()) {
                                colWidths[col] = contentText.length();
                            }
                            colTypes[col] = typeCharacter;
                            break;
                        }
                        // Any format other than 4 or 5 makes a numeric field. Only the integer
                        // part counts: the text is cut at the first dot, and if more than 9
                        // characters remain the width is 13, otherwise 9. The width is assigned
                        // rather than compared, so the last numeric cell in the column decides;
                        // for 1234567890.5 the integer part has 10 characters, giving 13.
                        if (cellFormatType != 4 && cellFormatType != 5) {
                            colTypes[col] = typeNumeric;
                            if (contentText.indexOf(".") > 0) {
                                contentText = contentText.substring(0, contentText.indexOf("."));
                            }
                            if (contentText.length() > 9) {
                                colWidths[col] = 13;
                                break;
                            }
                            colWidths[col] = 9;
                            break;
                        }
                        // Formats 4 and 5 give a date field of width 8, the length of the yyyymmdd
                        // text writeRecords produces.
                        colTypes[col] = typeDate;
                        colWidths[col] = 8;
                        break;
                    }
                    case -1879048201: // plain strings
                        contentText = cellValue.toString();
                        // Strings are measured after cutting to 255 display units, so a single
                        // long cell never pushes the width past the cap writeTable applies anyway.
                        cellWidth = displayWidth(truncateToWidth(contentText, 255));
                        if (colWidths[col] < cellWidth) {
                            colWidths[col] = cellWidth;
                        }
                        colTypes[col] = typeCharacter;
                        break;
                    case 995328: // rich text
                        cellWidth = displayWidth(truncateToWidth(CellTextUtil.getPlainText((ComposeElement) cellValue), 255));
                        if (colWidths[col] < cellWidth) {
                            colWidths[col] = cellWidth;
                        }
                        colTypes[col] = typeCharacter;
                        break;
                    case -1879048203: // booleans
                        // A boolean makes a logical field of width 1 unless the column is already
                        // character, in which case its text widens it.
                        if (colTypes[col] != typeCharacter) {
                            colTypes[col] = typeLogical;
                            colWidths[col] = 1;
                        } else {
                            cellWidth = displayWidth(cellValue.toString());
                            if (colWidths[col] < cellWidth) {
                                colWidths[col] = cellWidth;
                            }
                        }
                        break;
                    case 2883584: // wrapped values

                        // A wrapped value is dispatched on its inner object: numbers follow the
                        // same format rules as direct numbers, booleans the same rules as direct
                        // booleans, and formula errors or any other object make a character field
                        // sized to their text.
                        ValueWrapper v = (ValueWrapper) cellValue;
                        Object obj = v.getValue();
                        contentText = obj.toString();
                        if (obj instanceof Number) {
                            TextStyle tempTextStyle = sheet.getTextStyle(r, c);
                            int cellFormatType =
                                    tempTextStyle == null ? -1 : FormatTypeResolver.detectFormatType(tempTextStyle.frameText);
                            if (cellFormatType == 11) {
                                // general format: detect the type again
                                cellFormatType = FormatTypeDetector.detectFormatType(tempTextStyle.frameText);
                            }

                            // Here the format is looked up first, but the character test still
                            // wins over any format, as in the direct numeric case.
                            if (colTypes[col] == typeCharacter) {
                                cellWidth = displayWidth(obj.toString());
                                if (colWidths[col] < cellWidth) {
                                    colWidths[col] = cellWidth;
                                }
                            } else if (cellFormatType == 4
                                    || cellFormatType == 5) {
                                colTypes[col] = typeDate;
                                colWidths[col] = 8;
                            } else if (cellFormatType == 9) {
                                colTypes[col] = typeCharacter;
                                cellWidth = displayWidth(obj.toString());
                                if (colWidths[col] < cellWidth) {
                                    colWidths[col] = cellWidth;
                                }
                            } else {
                                colTypes[col] = typeNumeric;
                                int length = contentText.indexOf(".");
                                if (length > 0) {
                                    contentText = contentText.substring(0, contentText.indexOf("."));
                                }
                                if (contentText.length() > 9) {
                                    colWidths[col] = 13;
                                } else {
                                    colWidths[col] = 9;
                                }
                            } // end if
                        } else if (obj instanceof Boolean) {
                            if (colTypes[col] == typeCharacter) {
                                cellWidth = displayWidth(obj.toString());
                                if (colWidths[col] < cellWidth) {
                                    colWidths[col] = cellWidth;
                                }
                            } else {
                                colTypes[col] = typeLogical;
                                colWidths[col] = 1;
                            }
                        } else if (obj instanceof FormulaCommonError) {
                            // Formula errors are sized by their error string rather than by
                            // toString.
                            FormulaCommonError formulaError = (FormulaCommonError) obj;
                            contentText = formulaError.getCommonErrorString();
                            colTypes[col] = typeCharacter;
                            if (colWidths[col] < contentText.length()) {
                                colWidths[col] = contentText.length();
                            }
                        } else {
                            colTypes[col] = typeCharacter;
                            if (colWidths[col] < contentText.length()) {
                                colWidths[col] = contentText.length();
                            }
                        }
                        break;
                    default:
                        // Any other type, including empty cells, makes the column character; the
                        // width grows only when there is a value to measure.
                        colTypes[col] = typeCharacter;
                        if (cellValue != null) {
                            contentText = cellValue.toString();
                            cellWidth = displayWidth(contentText);
                            if (colWidths[col] < cellWidth) {
                                colWidths[col] = cellWidth;
                            }
                        }
                        break;
                } // end switch
            } // end for (int c = startCol; c <= endCol; c++)
        } // end for (int r = sR; r <= endRow; r++)
    }  // end computeFieldWidths(int sR)

    /**
     * 判断该表是否为空
     * 
     */
    private boolean isSheetEmpty() {
        // Scans the whole area and returns false at the first cell holding a value; cells that
        // exist but hold no value still count as empty.
        for (int i = startRow; i <= endRow; i++)
            for (int j = startCol; j <= endCol; j++) {
                CellAttribute cellData = sheet.getCellAttribute(i, j);
                if (cellData != null) {
                    Object cellValue = cellData.getCellValue();
                    if (cellValue != null) {
                        return false;
                    }
                }
            }
        return true;
    }  //end isSheetEmpty()

    /**
     * Build the dbf header and records. Be careful to structures of dbf file header.
     */
    private void writeTable() {
        char[] tempFieldName = null;
        String fieldName = null;
        String tempStr = "";
        char ch;
        String tempStr2 = "";
        Object cellValue;
        int cellTypeID;
        // One entry per column of the area; the arrays are rebuilt on each call so nothing carries
        // over from an earlier save. decimals is never written after this, so every field gets
        // zero decimals.
        String[] fieldNames = new String[endCol - startCol + 1];
        colTypes = new char[endCol - startCol + 1];
        colWidths = new int[endCol - startCol + 1];
        decimals = new int[endCol - startCol + 1];
        // Starts at 1 for the deletion flag byte that begins each record.
        int recordLength = 1;

        // first, set field name.
        for (int i = startCol; i <= endCol; i++) {
            // Field names come from the area's first row only.
            CellAttribute cellData = sheet.getCellAttribute(startRow, i);
            if (cellData == null) {
                cellValue = null;
            } else {
                cellValue = cellData.getCellValue();
            }
            if (cellData != null && cellValue != null) {
                cellTypeID = DoorsTypeRegistry.typeIdOf(cellValue.getClass());
                switch (cellTypeID) {
                    case 2883584: // wrapped values

                        ValueWrapper valueWrapper = (ValueWrapper) cellValue;
                        Object value = valueWrapper.getValue();
                        if (value instanceof String) {
                            tempStr2 = value.toString();
                            // Textual headers go through fieldName, which replaces a digit-led
                            // name; a non-text wrapped value, like any other non-text or empty
                            // header, gets the numeric letter plus the 1-based column position, so
                            // the third column becomes N3.
                            fieldName = fieldName(tempStr2, i - startCol + 1);
                        } else {
                            fieldName = "" + typeNumeric + (i - startCol + 1);
                        }
                        break;
                    case -1879048201: // plain strings
                        tempStr2 = cellValue.toString();
                        fieldName = fieldName(tempStr2, i - startCol + 1);
                        break;
                    case 995328: // rich text
                        tempStr2 = CellTextUtil.getPlainText((ComposeElement) cellValue);
                        fieldName = fieldName(tempStr2, i - startCol + 1);
                        break;
                    default:
                        fieldName = "" + typeNumeric + (i - startCol + 1);
                        break;
                } // end switch
            } else {
                fieldName = "" + typeNumeric + (i - startCol + 1);
            }  // end if (cellData != null)
            tempFieldName = new char[fieldName.length()];
            tempStr = "";
            for (int x = 0; x < tempFieldName.length; x++) {
                ch = fieldName.charAt(x);
                // Newlines, ASCII spaces and ideographic spaces (U+3000) are dropped before the
                // length limit is applied.
                if (ch != '\n' && ch != ' ' && ch != '　') {
                    tempStr = tempStr + ch;
                }
            }
            // The cleaned name is cut to 10 display units and then upper-cased with the default
            // locale.
            fieldNames[i - startCol] = truncateToWidth(tempStr, 10).toUpperCase();
        } // end for (int i = startCol; i <= endCol; i++)

        // second, determine the type of the fields.
        computeFieldWidths(startRow != endRow ? startRow + 1 : startRow);
        // Then, write the header.
        output.writeInt(3); // version number flag.
        // The three date bytes are fixed values written as they stand, not taken from the clock.
        byte[] yymmdd = new byte[3]; // the last update date.
        yymmdd[0] = 'l'; // year
        yymmdd[1] = 8; // month
        yymmdd[2] = 8; // day
        output.writeBytes(yymmdd);
        // endRow - startRow is the number of data records, since the first row of the area holds
        // the names and is not written as a record.
        output.skip(endRow - startRow);
        // Header length under the dBASE layout: 32 bytes for the file header, 32 for each field
        // descriptor and one terminator byte, so three fields give 4 * 32 + 1 = 129.
        output.seek((fieldNames.length + 1) * 32 + 1);
        // Widths are finalised before summing: logical fields are forced to 1 and character fields
        // capped at 255, while numeric and date widths come straight from computeFieldWidths. A
        // character field of 12, a numeric of 9 and a logical of 1 give recordLength 1 + 12 + 9 +
        // 1 = 23.
        for (int i = colWidths.length - 1; i >= 0; --i) {
            if (colTypes[i] == typeLogical) {
                colWidths[i] = 1;
            } else if (colTypes[i] == typeCharacter) {
                if (colWidths[i] > 255) {
                    colWidths[i] = 255;
                }
            }
            recordLength += colWidths[i];
        }

        output.seek(recordLength);
        // The counts passed to setMark in this method line up with the gaps of the dBASE header:
        // 20 reserved bytes after the record length, each name padded to 10 bytes plus one
        // terminating byte, 4 bytes after the type and 14 after the decimal count. Each descriptor
        // thus comes to 10 + 1 + 1 + 4 + 1 + 1 + 14 = 32 bytes, the size the header length
        // assumes.
        output.setMark(20);
        for (int i = 0; i < fieldNames.length; i++) {
            byte[] tmp = fieldNames[i].getBytes();
            output.writeBytes(tmp);
            if (tmp.length < 10) {
                output.setMark(10 - tmp.length);
            }
            output.setMark(1);
            output.writeInt(colTypes[i]);
            output.setMark(4);
            output.writeInt(colWidths[i]);
            output.writeInt(decimals[i]);
            output.setMark(14);
        } // end for (int i = 0; i < fieldNames.length; i++)

        // 13 is the dBASE header terminator byte that follows the last field descriptor.
        output.writeInt(13);
        // A one-row area produces a header with no records; its field types were taken from that
        // same row.
        if (endRow > startRow) {
            writeRecords();
        }
        // Add 1A to the end of the file.
        output.writeInt(26);
    }

    /**
     * Write field data records.
     */
    private void writeRecords() {
        CellAttribute cellData;
        Object cellValue;
        int cellTypeID;
        String str;
        int width;
        byte[] tmp;
        ValueWrapper v;
        Object obj;

        // Each row after the first becomes one record, written field by field in column order with
        // no separators, so the widths summed in writeTable are the space each record is expected
        // to occupy.
        for (int i = startRow + 1; i <= endRow; i++) {
            output.writeInt(32); // deletion flag of the record
            for (int j = startCol; j <= endCol; j++) {
                cellData = sheet.getCellAttribute(i, j);
                if (cellData == null) {
                    cellValue = null;
                } else {
                    cellValue = cellData.getCellValue();
                }
                if (cellValue != null) {
                    cellTypeID = DoorsTypeRegistry.typeIdOf(cellValue.getClass());
                } else {
                    cellTypeID = 0;
                }

                // Type and width come from the arrays writeTable finalised, so widths here already
                // carry the 255 cap and the logical width of 1.
                char ft = colTypes[j - startCol];
                width = colWidths[j - startCol];
                // Character fields hold text left-aligned and padded with spaces; numbers use the
                // text CellTextInfos builds for the cell, and errors, direct or wrapped, their
                // error string.
                if (ft == typeCharacter) {
                    switch (cellTypeID) {
                        case -1879048201: // plain strings
                            str = cellValue.toString();
                            break;
                        case 995328: // rich text
                            str = CellTextUtil.getPlainText((ComposeElement) cellValue);
                            break;
                        case 2752512: // formula errors
                            str = ((FormulaCommonError) cellValue).getCommonErrorString();
                            break;
                        case 2883584: // wrapped values
                            v = (ValueWrapper) cellValue;
                            obj = v.getValue();
                            if (obj instanceof FormulaCommonError) {
                                FormulaCommonError formulaError = (FormulaCommonError) obj;
                                str = formulaError.getCommonErrorString();
                            } else {
                                str = obj.toString();
                            }
                            break;
                        case -1879048210: // numeric values
                        case -1879048209:
                        case -1879048208:
                        case -1879048207:
                            CellFormatInfo cellTextInfos = CellTextInfos.fromCell(sheet, i, j);
                            str = cellTextInfos.getName();
                            break;
                        default:
                            if (cellValue != null) {
                                str = cellValue.toString();
                            } else {
                                str = "";
                            }
                            break;
                    } // end switch
                    // An empty or null text fills the whole field with spaces.
                    if (str == null || str.length() == 0) {
                        for (int k = width; --k >= 0;) {
                            output.writeInt(32);
                        }
                    } else {
                        // Text is cut to the field width in display units, and the rest of the
                        // field is filled with spaces counted from the byte length.
                        str = truncateToWidth(str, width);
                        tmp = str.getBytes();
                        output.writeBytes(tmp);
                        for (int k = width - tmp.length; --k >= 0;) {
                            output.writeInt(32);
                        }
                    }
                } else if (ft == typeNumeric) {
                    String tmp2;
                    switch (cellTypeID) {
                        case -1879048210: // numeric values
                        case -1879048209:
                        case -1879048208:
                        case -1879048207:
                            // Numeric fields are right-aligned: spaces first, then the cell's text
                            // from CellTextInfos cut at its first dot.
                            CellFormatInfo cellTextInfos = CellTextInfos.fromCell(sheet, i, j);
                            tmp2 = cellTextInfos.getName();
                            if (tmp2.indexOf(".") > 0)
                                tmp2 = tmp2.substring(0, tmp2.indexOf("."));
                            tmp = tmp2.getBytes();
                            for (int k = width - tmp.length; --k >= 0;) {
                                output.writeInt(32);
                            }
                            output.writeBytes(tmp);
                            break;
                        case 2883584: // wrapped values
                            v = (ValueWrapper) cellValue;
                            obj = v.getValue();
                            // A wrapped Double 42.75 gives the text 42, written after seven spaces
                            // in a field of width 9.
                            if (obj instanceof Number) {
                                tmp2 = obj.toString();
                                if (tmp2.indexOf(".") > 0)
                                    tmp2 = tmp2.substring(0, tmp2.indexOf("."));
                                tmp = tmp2.getBytes();
                                for (int k = width - tmp.length; --k >= 0;) {
                                    output.writeInt(32);
                                }
                                output.writeBytes(tmp);
                            }
                            break;
                        default:
                            break;
                    } // end switch
                } else if (ft == typeDate) {
                    TextStyle textStyle;
                    switch (cellTypeID) {
                        case -1879048210: // numeric values
                        case -1879048209:
                        case -1879048208:
                        case -1879048207:
                            textStyle = sheet.getTextStyle(i, j);
                            if (textStyle == null) {
                                textStyle = new TextStyle();
                            }
                            // The cell's number is formatted with the yyyymmdd pattern and the
                            // workbook's 1904 setting; a cell without a style gets a fresh default
                            // TextStyle.
                            str = CellTextInfos.formatText(sheet, ((Number) cellValue).doubleValue(), 4, "yyyymmdd", date1904,
                                    textStyle);
                            output.writeUtf(str);
                            break;
                        case 2883584: // wrapped values

                            v = (ValueWrapper) cellValue;
                            obj = v.getValue();
                            if (obj instanceof Number) {
                                textStyle = sheet.getTextStyle(i, j);
                                if (textStyle == null) {
                                    textStyle = new TextStyle();
                                }
                                str = CellTextInfos.formatText(sheet, ((Number) obj).doubleValue(), 4, "yyyymmdd", date1904,
                                        textStyle);
                                output.writeUtf(str);
                            }
                            break;
                        default:
                            break;
                    } // end switch
                } else if (ft == typeLogical) {
                    switch (cellTypeID) {
                        case -1879048203: // booleans

                            // Logical fields get a single T or F, matching their forced width of
                            // 1.
                            if ((Boolean) cellValue) {
                                output.writeUtf("T");
                            } else {
                                output.writeUtf("F");
                            }
                            break;
                        case 2883584: // wrapped values

                            v = (ValueWrapper) cellValue;
                            obj = v.getValue();
                            if (obj instanceof Boolean) {
                                if ((Boolean) obj) {
                                    output.writeUtf("T");
                                } else {
                                    output.writeUtf("F");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } // end if
            } // end for (int j = startCol; j <= endCol; j++)
        } // end for (int i = startRow + 1; i <= endRow; i++)
    }  // end writeRecords()

    /**
     * Whether the start cell has no neighbouring cells on the sheet.
     * 
     */
    private boolean isIsolated() {
        boolean isIsolatedCell = false;

        // Checks the eight cells around the start cell; true only when getCell returns null for
        // all of them.
        if (sheet.getCell(startRow, startCol - 1) == null
                && sheet.getCell(startRow, startCol + 1) == null
                && sheet.getCell(startRow + 1, startCol) == null
                && sheet.getCell(startRow + 1, startCol - 1) == null
                && sheet.getCell(startRow + 1, startCol + 1) == null
                && sheet.getCell(startRow - 1, startCol) == null
                && sheet.getCell(startRow - 1, startCol - 1) == null
                && sheet.getCell(startRow - 1, startCol + 1) == null) {
            isIsolatedCell = true;
        }
        return isIsolatedCell;
    }  // isIsolated()

    /**
     * Returns the field name; a name starting with a digit is replaced by
     * the numeric type letter and the column number.
     */
    public String fieldName(String fieldName, int num) {
        String newFieldName;
        // A header that startsWithDigit accepts is replaced by the numeric letter plus num, for
        // example N2; any other name is returned unchanged.
        if (startsWithDigit(fieldName)) {
            newFieldName = "" + typeNumeric + num;
        } else {
            newFieldName = fieldName;
        }
        return newFieldName;
    }

    /**
     * Nothing to prepare; all work happens in save.
     */
    @Override
    public void open() {
    }

    /**
     * Set the version number of the file.
     * 
     */
    public void setVersion(int tempVersion) {
        // Takes effect on the next save, through the column cap and the choice of completion
        // message.
        version = tempVersion;
    }

    /**
     * To save a Workbook in dbf format.
     * 
     */
    @Override
    public boolean save(Object obj, final File oFile, String s1) {
        int totalSelections = 0;
        CellAttribute cellData;
        int strRight;

        // Only the workbook's current sheet is saved; without one the save fails at once.
        sheet = ((Workbook) obj).getSheet();
        if (sheet == null) {
            return false;
        }
        try {
            boolean isDataBase = false;
            // -1 marks all four bounds as unset until a name, the selection or the active cell
            // supplies them.
            endCol = startCol = endRow = startRow = -1;
            Vector<DocumentStore> DbArr = ((Workbook) obj).getNamedVector();
            int nSheetCount = sheet.getSheetIndex();
            String tempSheetName = sheet.getName();
            // Look for a "DataBase" name defining the area to save.
            if (DbArr != null && DbArr.size() > 0) {
                // Names are searched from last to first. The first "DataBase" entry matching
                // either scope ends the search even when it yields no items, in which case the
                // selection is used instead.
                for (int i = DbArr.size() - 1; i >= 0; i--) {
                    DocumentStore rz = DbArr.elementAt(i);

                    // A sheet-level name matches when its count equals the sheet's index; end
                    // indices of -1 mean a single row or column.
                    if (rz != null && rz.getCount() == nSheetCount
                            && "DataBase".equals(rz.getPath())) {
                        FormulaToken[] items = rz.getItemsFor(sheet);

                        if (items != null && items.length > 0) {
                            startRow = items[0].indexA;
                            endRow = items[0].indexC;
                            if (endRow == -1) {
                                endRow = startRow;
                            }
                            startCol = items[0].indexB;
                            endCol = items[0].indexD;
                            if (endCol == -1) {
                                endCol = startCol;
                            }
                            isDataBase = true;
                        }
                        break;
                    }
                    // A workbook-level name must refer to the current sheet.
                    else if (rz != null && rz.getCount() == -1 && "DataBase".equals(rz.getPath())) {
                        // A workbook-level name has count -1 and is used only when its first item
                        // names this sheet.
                        FormulaToken[] items = rz.getItemsFor(sheet);
                        if (items != null && items.length > 0
                                && tempSheetName.equals(items[0].sheetName)) {
                            startRow = items[0].indexA;
                            endRow = items[0].indexC;

                            if (endRow == -1) {
                                endRow = startRow;
                            }
                            startCol = items[0].indexB;
                            endCol = items[0].indexD;
                            if (endCol == -1) {
                                endCol = startCol;
                            }
                            isDataBase = true;
                        }
                        break;
                    }
                }
            }

            // Without a usable name, the area comes from the selection, or from the active cell
            // when there is no selection list.
            if (!isDataBase) {
                Vector<CellRange> selections = sheet.getSelectedRanges();
                int activeRow = sheet.getActiveRow();
                int activeCol = sheet.getActiveColumn();
                cellData = sheet.getCellAttribute(activeRow, activeCol);
                if (selections != null) {
                    totalSelections = selections.size();
                    // With more than one selected range the save stops with a warning and writes
                    // nothing.
                    if (totalSelections > 1) {
                        MessageDialog.showOnUiThread("w11378");
                        return false;
                    }
                    CellRange range = selections.elementAt(0);
                    startRow = range.getStartRow();
                    endRow = range.getEndRow();
                    if (endRow == -1) {
                        endRow = startRow;
                    }
                    startCol = range.getStartColumn();
                    endCol = range.getEndColumn();
                    if (endCol == -1) {
                        endCol = startCol;
                    }
                    // A single empty cell with no filled neighbours has nothing to export and
                    // stops the save.
                    if (startRow == endRow && startCol == endCol
                            && ((cellData == null) || (cellData.getCellValue() == null))
                            && isIsolated()) {
                        MessageDialog.showOnUiThread("w11379");
                        return false;
                    }

                } else {
                    endCol = startCol = activeCol;
                    endRow = startRow = activeRow;
                    if ((cellData == null || cellData.getCellValue() == null)
                            && isIsolated()) {
                        MessageDialog.showOnUiThread("w11379");
                        return false;
                    }
                }
                // If the selected cells are all empty in the sheet,
                // then try to select the data block surrounding those cells.
                int lastRow = sheet.getLastRow();
                int lastCol = sheet.getLastColumn();
                // the test for the special case.
                int[] origin = sheet.getColumnOffsets(); // choice: the used area's start {first row, first column}, as SheetCopyUtil and CellRange read it
                // When the selection lies beyond the used area, the range becomes the span from
                // the used area's start to the last used row and column.
                if (origin != null && (startRow > lastRow || startCol > lastCol)) {
                    startRow = origin[0];
                    startCol = origin[1];
                    endRow = lastRow;
                    endCol = lastCol;
                } else if (isSheetEmpty()) {
                    // An area with no values but filled neighbours is replaced by the data block
                    // around its first cell; with no neighbours there is nothing to find and the
                    // save stops.
                    if (isIsolated()) {
                        MessageDialog.showOnUiThread("w11379");
                        return false;
                    } else {
                        findDataBlock((Workbook) obj, startRow, startCol);
                    }
                }
                else if (startRow == endRow && startCol == endCol) {
                    // A single filled cell also expands to its surrounding block, so picking one
                    // cell exports the whole table around it.
                    findDataBlock((Workbook) obj, startRow, startCol);
                }
            }//END IF

            // Only one sheet is written, so with several sheets the user is asked first; a result
            // of 2 cancels and any other result continues.
            int workbookCount = ((Workbook) obj).getSheetVector().size();

            if (workbookCount > 1) {
                strRight = MessageDialog.showOnUiThread("w20045");
                if (strRight == 2) {
                    return false;
                }
            }

            // If the area equals one of these ranges, use the data block around its first cell.
            CellRange mcArr[] = (CellRange[]) sheet.getProperty(201, 17);
            // Equality is tested on all four bounds; a match collapses the area to its top-left
            // cell before searching around it.
            if (mcArr != null && mcArr.length > 0) {
                for (int m = 0; m < mcArr.length; m++) {
                    CellRange pMC = mcArr[m];
                    if (startRow == pMC.getStartRow()
                            && endRow == pMC.getEndRow()
                            && startCol == pMC.getStartColumn()
                            && endCol == pMC.getEndColumn()) {
                        startRow = endRow = startRow;
                        startCol = endCol = startCol;
                        findDataBlock((Workbook) obj, startRow, startCol);
                        break;
                    }
                }
            }
            // endCol is held below the last column index 16383 before the count cap is applied.
            if (endCol >= 16383) {
                endCol = 16382;
            }
            // Version 3 supports only 128 columns.
            if (version == 3) {
                // With version 3, startCol 10 and endCol 300, the count 291 exceeds 128 and endCol
                // becomes 137; other versions cap at 256 columns the same way.
                if (endCol - startCol + 1 > 128) {
                    endCol = startCol + 127;
                }
            } else if (endCol - startCol + 1 > 256) {
                endCol = startCol + 255;
            }
            // Read once here and used by writeRecords when formatting date fields.
            date1904 = sheet.getWorkbook().is1904DateSystem();

            // In byte-array mode the table goes to an empty in-memory storage instead of the given
            // file.
            output = MainControl.isbyteArrayMode() ? FileUtil2.createEmptyStorage() : FileUtil2.openStorage(oFile, "rw", false);
            output.writeLongAt(0L);

            // writeTable relies on every field set above: sheet, the bounds, output and date1904.
            writeTable();
            // The bytes are taken from the stream before mark is called and the reference dropped,
            // so toBytes returns this save's result.
            this.data = output.toByteArray();
            output.mark();
            output = null;
            // The completion message differs only by version; a nonzero answer runs the extra
            // FileFormatUtil step.
            if (version == 3)
                strRight = MessageDialog.showOnUiThread("c51638", oFile.getName(), "");
            else
                strRight = MessageDialog.showOnUiThread("c51381", oFile.getName(), "");
            if (strRight != 0) {
                FileFormatUtil.placeholder();
            }

            return true;
        } catch (Exception ex) {
            // Any exception, whether from the dialogs or from writing the table, calls mark on the
            // stream if it was opened, logs the error and reports failure.
            if(output!=null){
                output.mark();
                output=null;
            }
            ShapeUtil.logException(ex);
            return false;
        }
    }  //end save 

    @Override
    public void release() {
    }

    @Override
    public void dispose() {
        // Only the scratch buffer is released; data stays available to toBytes.
        buffer = null;
    }

    @Override
    public byte[] toBytes() {
        // Returns the bytes stored by the last save that got through writeTable, or null before
        // any did.
        return data;
    }
}
