/*
 * Turns a binary BIFF record stream into a workbook model; the stream is either the Book or
 * Workbook stream of a compound document, or a raw file or byte array. buildFile picks a path from
 * the first BOF id. Each path creates the workbook, reads the global records (fonts, formats, XF
 * records, palette, names), builds shared cell styles from them in buildXfStyles, and only then
 * reads each sheet's cell records, which find their styles through xfStyles or getStyleIndex.
 * Every record reader saves the body start after the length field and ends by jumping to start
 * plus length, so the stream stays on record boundaries. Per-sheet fields are reset by readSheet
 * and readSheetStream, and dispose drops all state.
 */
package emo.fc.biff;

import emo.fc.util.ExceptionLogger;

import com.java.IntHashtable;

import app.doors.AttributeTable;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.chart.attr.ChartObject;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.FormatTypeResolver;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttrPool;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsSheet;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.g.style.CharAttrs;
import emo.ebeans.theme.UiColors;
import emo.fc.chart.ChartParser;
import emo.fc.compound.CompoundDocument;
import emo.fc.convert.FileContext;
import emo.fc.convert.OleEmbedExtractor;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.ss.model.data.DefinedName;
import emo.ss.autoshape.AutoShapeManager;
import emo.sheet.data.Formula;
import emo.style.FileBackedBuffer;
import emo.style.FileBuffer;
import emo.style.FormulaException;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.attr.ShapeStyleAttr;
import emo.system.MessageDialog;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Reads BIFF2 to BIFF8 spreadsheet streams into a workbook.
 */
public class BiffWorkbookReader extends AbstractBuilder implements Builder {
    /**
     * Colour table of 64 entries indexed by the file's colour indexes. A PALETTE record fills
     * entries 8 to 63. Without one, the whole table becomes FileUtil2.codeTable once the global
     * records have been read.
     */
    private com.android.a.a.g[] palette;
    /**
     * Maps a font index to its rich-text attribute pool index plus one, so a lookup of 0 means the
     * font has no attribute yet. It is only cleared by dispose, so it spans all sheets.
     */
    private IntHashtable richTextStyles;
    /**
     * BIFF2 style cache keyed by the font, format and attribute bytes, as packed in getStyleIndex.
     * Only readSingleSheetFile creates it, and while it is null getStyleIndex returns -1.
     */
    private IntHashtable biff2Styles;
    /**
     * One {colour index, underline or attribute value} pair for each entry of fonts, at the same
     * position. buildXfStyles hands both values to applyFontColors.
     */
    private Vector<int[]> fontColors;
    /**
     * Raw XF fields in record order: 26 decoded slots per record when biffVersion is 4, and 8 raw
     * values for the other layouts. The position in this vector is the XF index used as the key of
     * xfStyles.
     */
    private Vector<int[]> xfRecords;
    private boolean hasPalette;
    /**
     * Created by the first rich string of a sheet and set back to null by readSheet, so each
     * sheet's runs get their own document.
     */
    private Document2 richTextDocument;
    /**
     * The workbook record cache, assigned in readWorkbook. buildRichText adds each font's run
     * attributes to it once per font index.
     */
    private AttrPool attrPool;
    private int paragraphAttr;
    private int textAttr;
    /**
     * Column of book row 17 that receives the next defined name. readName advances it for every
     * NAME record, so the names keep record order.
     */
    private int nameIndex;
    /**
     * Index of the sheet being read. It advances per BOUNDSHEET on the workbook path and per
     * substream in readBiff4Workbook, and header and footer text is filed under it.
     */
    private int sheetIndex;
    /**
     * Cell and cached result of the last FORMULA record. A following ARRAY, SHRFMLA, STRING or
     * 55/566 record applies to this cell and reads these fields.
     */
    private int formulaRow;
    private int formulaColumn;
    /**
     * [0] holds headers and [1] footers, with one slot per sheet; the array is created with the
     * first non-empty text.
     */
    private String[][] headerFooters;
    private Object formulaValue;
    /**
     * Page-settings table 600006, with pageIndex naming the row that belongs to the current sheet.
     * Margin and printer records write into that row.
     */
    private DoorsRecord pageTable;
    private int pageIndex;
    /**
     * One int[5] per shared formula of the current sheet: first row, first column, last row, last
     * column and the sheet-table row holding the parsed formula. The position in this vector is
     * the index a Formula cell stores, and sharedFormulaTokens holds the matching token bytes at
     * the same position.
     */
    private Vector<int[]> sharedFormulaRanges;
    /**
     * Array formula ranges as {first row, first column, last row, last column}, parallel to
     * shapeRelatedFormulas. Both vectors are passed to every later formula parse.
     */
    private Vector<int[]> arrayRanges;
    private Vector<byte[]> sharedFormulaTokens;
    /**
     * Column count read from record 157, which sizes filterTypes and filterRows.
     */
    private int filterColumnCount;
    FormulaEncoder formulaEncoder;
    private int[] filterTypes;
    /**
     * Autofilter description saved as one sheet-table row: [0] the filter range, [1] the
     * per-column filter types, [2] the per-column condition rows.
     */
    private Object[] filterInfo;
    /**
     * Sheet-table rows of the saved filter descriptions of the current sheet, written to row 210
     * column 9 and then cleared.
     */
    private IntArrayList filterIndexes;
    /**
     * Per-column sheet-table rows of filter conditions. A 0 marks a column without a record 158,
     * which readSheet later fills with an empty condition.
     */
    private int[] filterRows;
    private int filterFirstRow;
    private int filterLastRow;
    /**
     * Custom (type 11) format codes met by getStyleIndex, saved by readSheetStream for BIFF2
     * streams.
     */
    private Vector<String> customFormats;
    private ResourceBundle numberFormats;
    /**
     * Set by the first WINDOW1 record so that later ones are skipped.
     */
    private boolean windowRead;
    /**
     * Pixel width of one character of the first font. buildFile starts it at 8 and readFont
     * replaces it after the first font; column widths are scaled by it.
     */
    private int charWidth;
    private boolean hasRowLevels;
    private boolean hasColumnLevels;
    /**
     * 12 when WINDOW2 reports the pane flag, otherwise 0. It is handed to the PANE reader (record
     * 65) later in the same sheet.
     */
    private int paneFlags;
    /**
     * Created by the first record 213 among the global records; it later gets the chance to load
     * records 176 on each sheet.
     */
    private BiffSheetReader pivotReader;
    private int version;
    private boolean readingChart;
    private FileContext styleCollector;
    private OleEmbedExtractor auxStyles;
    private ShapeUtil shapeUtil;
    protected Vector<ValueWrapper> shapeRelatedFormulas;
    private Workbook workbook;
    private emo.book.model.LibSet styleTable;
    private String fileName;
    private String filePath;
    private SheetView sheet;
    private DoorsRecord sheetTable;
    private CellAttrWriter cellWriter;
    private CompoundDocument compoundDocument;
    private DataStream stream;
    /**
     * Record layout selector: 0 for BOF id 9 (BIFF2), 1 for 521, 2 for 1033 without BOUNDSHEET
     * records, 3 for 1033 with them, 4 for a Book/Workbook stream. A raw stream with BOF 2057
     * starts at -1 until its first label record decides between 0 and 1.
     */
    private byte biffVersion;
    private ShapeRecordReader shapeReader;
    /**
     * Set when a sheet has notes or drawings, so the sheet ends with saveIds.
     */
    private boolean hasShapes;
    /**
     * Sheet-table row of the window created last by createDefaultStyles, which is window 0. Its
     * column 13 holds the row of the matching pane.
     */
    private int windowRow;
    /**
     * Book-sheet row of the book view created by initWindowSettings. It holds the active sheet,
     * the tab flags and the selection.
     */
    private int bookViewRow;
    /**
     * Number formats of the layouts other than 4, in record order, so an XF's format field indexes
     * this vector directly.
     */
    private Vector<String> formats;
    /**
     * Sheet names in BOUNDSHEET order. A null entry keeps the positions in line with the sheet
     * indexes.
     */
    private Vector<String> sheetTitles;
    private Vector<TextStyle> fonts;
    private int sheetCount;
    /**
     * Position just past the last BOUNDSHEET record of a BOF 1033 file, where readBiff4Workbook
     * starts.
     */
    private int sheetStartPos;
    /**
     * Font index of each BIFF2 XF record (67), shifted like readXf's. getStyleIndex maps a cell's
     * font byte through it.
     */
    private IntArrayList xfFonts;
    /**
     * Hidden row and column numbers of the current sheet, handed to shapeUtil as ranges before the
     * drawing records are read.
     */
    private IntArrayList hiddenRows = new IntArrayList();
    private IntArrayList hiddenColumns = new IntArrayList();
    /**
     * XF index to style table index plus one, filled by buildXfStyles; cell readers subtract the
     * one again.
     */
    private IntHashtable xfStyles = new IntHashtable();
    /**
     * Style table index for each distinct TextStyle value, so equal styles ask styleTable only
     * once.
     */
    private Hashtable<TextStyle, Integer> styleIndexes = new Hashtable<>();
    /**
     * Format codes of biffVersion 4 keyed by the hex form of their index, for example 164 under
     * a4.
     */
    private Hashtable<String, String> formatCodes = new Hashtable<>();
    /**
     * Scratch buffer for names and text. ensureBuffer grows it without keeping its contents.
     */
    private byte[] buffer = new byte[2048];
    /**
     * Boxed number caches used by decodeRk, so repeated cell values share one object until
     * dispose.
     */
    private Hashtable<Long, Long> longCache = new Hashtable<>();
    private Hashtable<Double, Double> doubleCache = new Hashtable<>();
    /**
     * Charset for sheet names and labels: the platform default, or GBK under a Chinese default
     * locale.
     */
    private Charset charset = Charset.defaultCharset();
    private File file;
    private byte[] data;

    /**
     * Reads from the compound document when one is given; otherwise buildFile opens the file as a
     * raw record stream. A single-sheet file's sheet is named after the file name.
     */
    public BiffWorkbookReader(CompoundDocument compoundDocument, File file) {
        initContext(compoundDocument, file.getName(), file.getAbsolutePath());
        this.file = file;
    }

    /**
     * Byte-array form. The name serves as both file name and path, and without a compound document
     * buildFile reads the bytes through a FileBackedBuffer of 2048.
     */
    public BiffWorkbookReader(CompoundDocument compoundDocument, byte[] data, String name) {
        initContext(compoundDocument, name, name);
        this.data = data;
    }

    /**
     * Reads one RK cell: row, column, XF index and an RK value that decodeRk turns into a shared
     * Long or Double. The XF lookup subtracts the one that buildXfStyles adds, so an unmapped XF
     * gives style -1.
     */
    private void readRk() {
        int length = stream.readInt();
        int start = stream.available();
        int row = stream.readInt();
        int column = stream.readInt();
        int style = xfStyles.get(stream.readInt()) - 1;
        cellWriter.setCellValue(row, column, decodeRk((long) stream.readUnsignedByte()), style);
        stream.setFlags(start + length);
    }

    /**
     * Reads a BOOLERR cell. The byte after the value selects the kind: 1 stores an error from
     * FormulaEncoder.errorFromCode, and 0 stores a Boolean that is true for any non-zero value.
     * Any other marker stores nothing. Errors are logged and the record is still skipped in full.
     */
    private void readBoolErr() {
        int length = stream.readInt();
        int start = stream.available();
        try {
            int row = stream.readInt();
            int column = stream.readInt();
            int style;
            if (biffVersion == 0) {
                // BIFF2 cells carry three attribute bytes instead of an XF index. The first byte
                // always loses 64 here, while readLabel subtracts 64 only from values of 64 or
                // more.
                style = getStyleIndex(stream.readStatus() - 64, stream.readStatus(), stream.readStatus());
            } else {
                style = xfStyles.get(stream.readInt()) - 1;
            }
            int value = stream.readStatus();
            int isError = stream.readStatus();
            if (isError == 1) {
                sheet.setCell(row, column, CellCache.getCellWithAttr(FormulaEncoder.errorFromCode(value), style));
            } else if (isError == 0) {
                sheet.setCell(row, column, CellCache.getCellWithAttr(Boolean.valueOf(value != 0), style));
            }
        } catch (Exception e1) {
            ExceptionLogger.log(e1);
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads a MULRK record: after the row and first column come pairs of XF index and RK value,
     * one cell each in consecutive columns. The count excludes the 6 bytes of row, first column
     * and the trailing last-column field, so a body of 18 gives (18 - 6) / 6 = 2 cells. The
     * trailing field is never read; the final jump steps over it.
     */
    private void readMulRk() {
        int length = stream.readInt();
        int start = stream.available();
        int row = stream.readInt();
        int column = stream.readInt();
        int count = (length - 6) / 6;
        for (int index = 0; index < count; index++) {
            int style = xfStyles.get(stream.readInt()) - 1;
            sheet.setCell(row, column, CellCache.getCellWithAttr(decodeRk((long) stream.readUnsignedByte()), style));
            column++;
        }
        stream.setFlags(start + length);
    }

    /**
     * Builds a comment shape from a NOTE record and its continuation records. The shape is
     * anchored beside the cell, gets its text through the shape reader and is registered with the
     * sheet's shape manager and in shapeUtil.sheetObjects. The cell gets extended attribute 32716
     * holding the shape id, so the cell and the note can be matched.
     */
    private void readNote() {
        hasShapes = true;
        // end starts at the record id, two bytes back. Each loop adds that record's body length
        // plus its 4-byte header, so end finishes just past the last continuation record.
        int end = stream.available() - 2;
        int length = stream.readInt();
        int row = stream.readInt();
        int column = stream.readInt();
        int remaining = stream.readInt();
        String text = "";
        // the note text may continue over several NOTE records
        while (remaining > 0) {
            end += length + 4;
            // The 6 bytes of row, column and remaining length are not text, and a record with no
            // text left ends the loop. For example, one record with a body of 16 and remaining 10
            // moves end by 20, reads 10 text bytes and stops.
            length -= 6;
            if (length <= 0) {
                break;
            }
            ensureBuffer(length);
            stream.readBytes(buffer, 0, length);
            // Note text is decoded with the platform default charset, not the charset field used
            // for labels.
            text = text + new String(buffer, 0, length);
            remaining -= length;
            // These reads step into the next record's id, then its row, column and length fields.
            // After the last piece they read past the note, which the jump to end undoes.
            stream.truncate(2);
            length = stream.readInt();
            stream.truncate(6);
        }
        EditableObject note = new ShapeObject(sheet.getDataSheet(), 10, 1, null, null);
        note.setComment(true);
        ShapeRecordReader.applyDefaults(note, getStyleCollector());
        ShapeUtil.applyDefaultOthers(note); // choice: initShape is applyDefaultOthers: ShapeRecordReader follows applyDefaults with applyDefaultOthers where BiffWorkbookReader called initShape
        note.setLineType(0);
        note.setFillAttr(FillAttrKit.setFillColor(note.getAttributeTable(), note.getTypeCodeB(), note.getFillAttr(), ConstantPool.colorFromRgb(255, 255, 226)));
        note.setShadowAttr(CharAttrs.setCharStyle(note.getAttributeTable(), note.getTypeCodeE(), note.getShadowAttr(), 13)); // choice: the comment's shadow record: preset style 13, black, full opacity 255, the names twin MetafileWriter.writeBorderStyle reads back (getCharStyle/getCharBackground/getCharFont)
        note.setShadowAttr(CharAttrs.setCharColor(note.getAttributeTable(), note.getTypeCodeE(), note.getShadowAttr(), com.android.a.a.g.k));
        note.setShadowAttr(CharAttrs.setCharFont(note.getAttributeTable(), note.getTypeCodeE(), note.getShadowAttr(), 255));
        float rowOffset;
        // A note on row 0 cannot start on the row above, so it anchors on row 0 with offset 1.
        // Other notes start on the row above with offset 11. Horizontally the note starts one
        // column right of its cell.
        if (row == 0) {
            note.setAnchorRow(0);
            rowOffset = 1.0F;
        } else {
            note.setAnchorRow(row - 1);
            rowOffset = 11.0F;
        }
        note.setStartYOffset(rowOffset);
        note.setAnchorColumn(column + 1);
        note.setStartXOffset(14.0F);
        note.setSize(127.0F, 79.0F);
        note.setAdjust(row); // the note's cell under 16029/16030, read back by getFirstRow/getFirstColumn (NOTE writer, comment arrow)
        note.setOldPoint(column);
        // Created on first use and shared with drawing records (93) and chart drawings of later
        // sheets.
        if (shapeReader == null) {
            shapeReader = new ShapeRecordReader(compoundDocument, stream, biffVersion, palette, fonts, getAuxStyles());
        }
        shapeReader.readTextObject(stream, sheet.getDataSheet(), note, -1, text, -1, 0);
        note.setAttached(true);
        note.setInitialized(true);
        ((AutoShapeManager) sheet.getShapeManager()).deleteObject(note, false); // choice: deleteObject(x, false) appends a loaded shape (ShapeRecordReader:264/374)
        cellWriter.setCellExtAttr(row, column, 32716, note.getId());
        // Moves past every continuation record counted in the loop.
        stream.setFlags(end);
        // Notes are grouped per sheet view; readWorkbook passes the whole map to
        // shapeUtil.applySheetPaths after all sheets are read.
        Vector<EditableObject> notes = null;
        if (shapeUtil.sheetObjects == null) {
            shapeUtil.sheetObjects = new HashMap<>();
        } else {
            notes = shapeUtil.sheetObjects.get(sheet);
        }
        if (notes == null) {
            Vector<EditableObject> created = new Vector<>();
            created.add(note);
            shapeUtil.sheetObjects.put(sheet, created);
        } else {
            notes.add(note);
        }
    }

    /**
     * Reads the first WINDOW1 record into the window settings array (600001 row 5 column 2) and,
     * for biffVersion 4, into the book view row. Later WINDOW1 records are skipped whole.
     * initWindowSettings must have run first, because the int[] read back here is the one it
     * stores.
     */
    private void readWindow1() {
        if (windowRead) {
            stream.truncate(stream.readInt());
            return;
        }
        windowRead = true;
        DoorsRecord bookSheet = workbook.getDoorsSheet(0);
        int[] windowSettings = (int[]) workbook.getDoorsSheet(600001).getValue(5, 2);
        int length = stream.readInt();
        int start = stream.available();
        // Position and size are divided by the constants shown and truncated. A left of 1015 or
        // more, or a top of 536 or more, resets to 0. For example, a raw left of 1500 gives 1500 /
        // 15.02 = 99.87, stored as 99.
        int x = (int) (stream.readInt() / 15.02);
        int left = x >= 1015 ? 0 : x;
        int y = (int) (stream.readInt() / 15.45);
        int top = y >= 536 ? 0 : y;
        windowSettings[2] = left;
        windowSettings[3] = top;
        windowSettings[4] = (int) (stream.readInt() / 15.04);
        windowSettings[5] = (int) (stream.readInt() / 16.05);
        // Bit 0 wins over bit 1: with both set, slot 1 becomes 5, not 2. With neither set, it
        // keeps the default 1 from initWindowSettings.
        int flags = stream.readStatus();
        if ((flags & 1) == 1) {
            windowSettings[1] = 5;
        } else if ((flags & 2) == 2) {
            windowSettings[1] = 2;
        }
        // Bits 3 and 4 can only turn view columns 1 and 2 off, since their defaults are true,
        // while bit 5 sets column 3 either way. The active sheet is stored one-based. The
        // selection array has at least one slot, and only its first slot is filled, with the
        // zero-based active sheet; a selected count of 0 still gives one slot.
        if (biffVersion > 3) {
            if ((flags & 8) != 8) {
                bookSheet.setValue(bookViewRow, 1, Boolean.FALSE);
            }
            if ((flags & 0x10) != 16) {
                bookSheet.setValue(bookViewRow, 2, Boolean.FALSE);
            }
            bookSheet.setValue(bookViewRow, 3, Boolean.valueOf((flags & 0x20) == 32));
            stream.truncate(1);
            int activeSheet = stream.readInt();
            bookSheet.setValue(bookViewRow, 0, Integer.valueOf(activeSheet + 1));
            bookSheet.setValue(bookViewRow, 4, Integer.valueOf(stream.readInt()));
            int selectedCount = stream.readInt();
            int[] selected = new int[selectedCount >= 1 ? selectedCount : 1];
            selected[0] = activeSheet;
            bookSheet.setValue(bookViewRow, 6, selected);
        }
        stream.setFlags(start + length);
        workbook.getDoorsSheet(600001).setValue(5, 2, windowSettings);
    }

    /**
     * Only for biffVersion below 3 does record 77 yield values; other versions skip it whole.
     * After 4 skipped bytes comes the paper size, which also sets font-metric defaults through
     * NumberFormatHelper. It is followed by a value kept under paperSourceKey only when it lies
     * between 10 and 400.
     */
    private void readPrinterSettings() {
        int length = stream.readInt();
        int start = stream.available();
        if (biffVersion < 3) {
            stream.truncate(4);
            int paperSize = stream.readInt();
            pageTable.setAttribute(pageIndex, PageSettings.paperIndexKey, Integer.valueOf(paperSize));
            NumberFormatHelper.applyFontMetricsDefault(paperSize, pageIndex, pageTable);
            int scale = stream.readInt();
            if (scale > 9 && scale < 401) {
                pageTable.setAttribute(pageIndex, PageSettings.paperSourceKey, Integer.valueOf(scale));
            }
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads WINDOW2 flags into the window row and the top row and left column into its pane row.
     * Flags only move values away from their defaults: unset bits 1, 2 and 4 clear columns 3, 5
     * and 9, and a set bit 0 sets column 6. Column 7 is always reset to 0.
     */
    private void readWindow2() {
        int length = stream.readInt();
        int start = stream.available();
        DoorsRecord table = sheet.getDataSheet();
        int flags = stream.readStatus();
        if ((flags & 1) == 1) {
            table.setValue(windowRow, 6, Boolean.TRUE);
        }
        if ((flags & 2) != 2) {
            table.setValue(windowRow, 3, Boolean.FALSE);
        }
        if ((flags & 4) != 4) {
            table.setValue(windowRow, 5, Boolean.FALSE);
        }
        // paneFlags becomes 12 when bit 3 is set or when bit 0 of the next option byte is set.
        paneFlags = (flags & 8) == 8 ? 12 : 0;
        table.setValue(windowRow, 7, Integer.valueOf(0));
        if ((flags & 0x10) != 16) {
            table.setValue(windowRow, 9, Boolean.FALSE);
        }
        // A grid colour is taken only when bit 5 is clear and the index lies in 8 to 63, the range
        // a PALETTE record fills.
        boolean customGridColor = (flags & 0x20) != 32;
        if ((flags & 0x40) == 64) {
            table.setValue(201, 19, Boolean.TRUE);
        }
        if ((stream.readStatus() & 1) == 1) {
            paneFlags = 12;
        }
        // The pane row was stored in column 13 of the window row by createDefaultStyles, so that
        // call must come before any WINDOW2.
        int paneRow = (Integer) table.getValue(windowRow, 13);
        int topRow = stream.readInt();
        int leftColumn = stream.readInt();
        table.setValue(paneRow, 0, Integer.valueOf(topRow));
        table.setValue(paneRow, 1, Integer.valueOf(leftColumn));
        table.setValue(paneRow, 5, ConstantPool.integerZero);
        int colorIndex = stream.readUnsignedByte();
        if (customGridColor && colorIndex > 7 && colorIndex < 64) {
            table.setValue(windowRow, 4, Integer.valueOf(palette[colorIndex].d()));
        }
        stream.setFlags(start + length);
    }

    /**
     * Record 62 form of WINDOW2. Each flag is a whole byte compared with 0 or 1 instead of a bit,
     * the left column is a single byte, and the grid colour is three bytes of red, green and blue
     * rather than a palette index.
     */
    private void readWindow2Biff2() {
        int length = stream.readInt();
        int start = stream.available();
        DoorsRecord table = sheet.getDataSheet();
        if (stream.readStatus() == 1) {
            table.setValue(windowRow, 6, Boolean.TRUE);
        }
        if (stream.readStatus() == 0) {
            table.setValue(windowRow, 3, Boolean.FALSE);
        }
        if (stream.readStatus() == 0) {
            table.setValue(windowRow, 5, Boolean.FALSE);
        }
        paneFlags = stream.readStatus() == 1 ? 12 : 0;
        table.setValue(windowRow, 7, Integer.valueOf(0));
        if (stream.readStatus() == 0) {
            table.setValue(windowRow, 9, Boolean.FALSE);
        }
        int paneRow = (Integer) table.getValue(windowRow, 13);
        int topRow = stream.readInt();
        int leftColumn = stream.readStatus();
        table.setValue(paneRow, 0, Integer.valueOf(topRow));
        table.setValue(paneRow, 1, Integer.valueOf(leftColumn));
        table.setValue(paneRow, 5, ConstantPool.integerZero);
        int gridColor = ConstantPool.colorFromRgb(stream.readInt(), stream.readInt(), stream.readInt()).d();
        // A colour whose value is -16777216 is not stored, so the default grid colour stays.
        if (gridColor != -16777216) {
            table.setValue(windowRow, 4, Integer.valueOf(gridColor));
        }
        stream.setFlags(start + length);
    }

    // The fonts are cloned into cell styles, so strike goes in underline, the underline type in align,
    // its colour in bgColor and the script in decoration (StyleAttrCache -298, -301, -299, -297).
    private void readFont() {
        int length = stream.readInt();
        int start = stream.available();
        String fontName = "Arial";
        int fontSize;
        // biffVersion 4 has size, an attribute byte, colour, weight, script and underline fields.
        // The other layouts have size and attribute bits, and for versions 1 to 3 a colour byte.
        if (biffVersion == 4) {
            TextStyle font = new TextStyle();
            // Sizes are in twentieths of a point: 240 gives 12 and 210 gives 10.5, rounded to a
            // half by roundToHalf.
            float size = stream.readInt() / 20.0F;
            double difference = size - 12.0F;
            if (difference > 0.001 || difference < 0.001) {
                font.hasFontSize = true;
                font.fontSize = BiffSheetReader2.roundToHalf(size);
            }
            int attributes = stream.readStatus();
            if ((attributes & 2) == 2) {
                font.hasFontStyle = true;
                font.fontStyle |= 2;
                font.isItalic = true;
            }
            if ((attributes & 8) == 8) {
                font.hasUnderline = true;
                font.underline = 1;
            } else {
                font.underline = 0;
            }
            stream.truncate(1);
            int colorIndex = stream.readInt();
            // Only a weight of exactly 700 counts as bold; every other weight leaves the font
            // regular.
            if (stream.readInt() == 700) {
                font.isBold = true;
                font.hasFontStyle = true;
                font.fontStyle |= 1;
            }
            int script = stream.readInt();
            if (script == 1 || script == 2) {
                font.hasDecoration = true;
                font.decoration = script;
            }
            // Underline kinds 1 and 33 become underline type 2, and kinds 2 and 34 become type 3.
            // Any other value, 0 included, sets no type.
            int underline = stream.readStatus();
            if (underline != 1 && underline != 33) {
                if (underline == 2 || underline == 34) {
                    font.hasAlign = true;
                    font.align = 3;
                }
            } else {
                font.hasAlign = true;
                font.align = 2;
            }
            stream.truncate(3);
            // The name is a length byte followed by that many bytes, decoded with the platform
            // default charset. An empty name keeps Arial.
            int nameLength = stream.readStatus();
            if (nameLength > 0) {
                stream.readBytes(buffer, 0, nameLength);
                fontName = new String(buffer, 0, nameLength);
            }
            font.hasFontName = true;
            font.fontName = fontName;
            if (fontColors == null) {
                fontColors = new Vector<>();
            }
            if (fonts == null) {
                fonts = new Vector<>();
            }
            // The colour index and the raw underline byte are kept beside the font, so
            // buildXfStyles can resolve them once the palette is final.
            fontColors.addElement(new int[]{colorIndex, underline});
            fonts.addElement(font);
            stream.setFlags(start + length);
            // Only the first font sets charWidth; from the second font on, the method returns
            // before measuring. The size is truncated for the measurement, so 10.5 is measured as
            // 10.
            if (fonts.size() >= 2) {
                return;
            }
            fontSize = (int) size;
        } else {
            float size = stream.readInt() / 20.0F;
            TextStyle font = new TextStyle();
            double difference = size - 12.0F;
            if (difference > 0.001 || difference < 0.001) {
                font.hasFontSize = true;
                font.fontSize = BiffSheetReader2.roundToHalf(size);
            }
            // Attribute bits: 0 bold, 1 italic, 2 stored as underline type 2 in align, and 3
            // stored in the underline field.
            int attributes = stream.readInt();
            long bits = attributes;
            if (FileUtil2.extractBits(0, 1, bits) == 1) {
                font.isBold = true;
                font.hasFontStyle = true;
                font.fontStyle |= 1;
            }
            if (FileUtil2.extractBits(1, 1, bits) == 1) {
                font.hasFontStyle = true;
                font.fontStyle |= 2;
                font.isItalic = true;
            }
            if (FileUtil2.extractBits(2, 1, bits) == 1) {
                font.hasAlign = true;
                font.align = 2;
            }
            if (FileUtil2.extractBits(3, 1, bits) == 1) {
                font.hasUnderline = true;
                font.underline = 1;
            }
            // Versions without a colour byte start from index 24. Versions 1 to 3 read the colour
            // byte and skip the byte after it.
            int colorIndex = 24;
            byte currentVersion = biffVersion;
            if (currentVersion == 1 || currentVersion == 2 || currentVersion == 3) {
                colorIndex = stream.readStatus();
                stream.truncate(1);
            }
            int nameLength = stream.readStatus();
            if (nameLength > 0) {
                stream.readBytes(buffer, 0, nameLength);
                fontName = new String(buffer, 0, nameLength);
            }
            font.hasFontName = true;
            font.fontName = fontName;
            stream.setFlags(start + length);
            if (biffVersion == 0) {
                // BIFF2 keeps the font color in a following FONTCOLOR record
                if (stream.readInt() == 69) {
                    length = stream.readInt();
                    start = stream.available();
                    colorIndex = stream.readStatus();
                } else {
                    colorIndex = 64;
                }
                stream.setFlags(start + length);
            }
            // This branch relies on fontColors and fonts already created by readSingleSheetFile or
            // readBiff4Workbook. It keeps the whole attribute word, which applyFontColors tests
            // for bit 2.
            fontColors.addElement(new int[]{colorIndex, attributes});
            fonts.addElement(font);
            if (fonts.size() >= 2) {
                return;
            }
            fontSize = (int) size;
        }
        charWidth = NumberFormatHelper.getFontPixelSize(fontName, fontSize);
    }

    /**
     * Stores one XF record's fields in xfRecords for buildXfStyles. BIFF font index 4 is never
     * used, so indexes above 3 drop by one: XF font 5 picks element 4 of fonts.
     */
    private void readXf() {
        int length = stream.readInt();
        int start = stream.available();
        if (biffVersion == 4) {
            // The slots are read back by buildXfStyles as follows. Slot 0 is the font and 1 the
            // format; 3 sets the break flag. Slots 5 to 9 are horizontal type, keep-together,
            // vertical type, wrap and rotation. Slots 15 and 16 are the fill colours and 17 the
            // pattern. Slots 18 and 19 are the bottom border style and colour, 20 to 22 the top,
            // left and right styles, and 23 to 25 the top, left and right colours.
            int[] xf = new int[26];
            int fontIndex = stream.readInt();
            xf[0] = fontIndex > 3 ? fontIndex - 1 : fontIndex;
            xf[1] = stream.readInt();
            int typeFlags = stream.readInt();
            xf[2] = (typeFlags & 4) == 4 ? 1 : 0;
            xf[3] = (typeFlags & 8) == 8 ? 1 : 0;
            xf[4] = FileUtil2.extractBits(4, 12, (long) typeFlags);
            int alignment = stream.readInt();
            long alignBits = alignment;
            xf[5] = FileUtil2.extractBits(0, 3, alignBits);
            xf[6] = (alignment & 8) == 8 ? 1 : 0;
            xf[7] = FileUtil2.extractBits(4, 3, alignBits);
            xf[8] = (alignment & 0x80) == 128 ? 1 : 0;
            xf[9] = FileUtil2.extractBits(8, 2, alignBits);
            xf[10] = (alignment & 0x400) == 1024 ? 1 : 0;
            xf[11] = (alignment & 0x800) == 2048 ? 1 : 0;
            xf[12] = (alignment & 0x1000) == 4096 ? 1 : 0;
            xf[13] = (alignment & 0x2000) == 8192 ? 1 : 0;
            xf[14] = (alignment & 0x4000) == 16384 ? 1 : 0;
            long colorBits = stream.readInt();
            xf[15] = FileUtil2.extractBits(0, 7, colorBits);
            xf[16] = FileUtil2.extractBits(7, 7, colorBits);
            long fillBits = stream.readInt();
            xf[17] = FileUtil2.extractBits(0, 6, fillBits);
            xf[18] = FileUtil2.extractBits(6, 3, fillBits);
            xf[19] = FileUtil2.extractBits(9, 7, fillBits);
            long borderBits = stream.readInt();
            xf[20] = FileUtil2.extractBits(0, 3, borderBits);
            xf[21] = FileUtil2.extractBits(3, 3, borderBits);
            xf[22] = FileUtil2.extractBits(6, 3, borderBits);
            xf[23] = FileUtil2.extractBits(9, 7, borderBits);
            long borderColorBits = stream.readInt();
            xf[24] = FileUtil2.extractBits(0, 7, borderColorBits);
            xf[25] = FileUtil2.extractBits(7, 7, borderColorBits);
            if (xfRecords == null) {
                xfRecords = new Vector<>();
            }
            xfRecords.addElement(xf);
        } else {
            int fontIndex = stream.readStatus();
            int font = fontIndex > 3 ? fontIndex - 1 : fontIndex;
            int format = stream.readStatus();
            stream.truncate(2);
            int alignment = stream.readStatus();
            stream.truncate(1);
            int fill = stream.readInt();
            int top = stream.readStatus();
            int left = stream.readStatus();
            int bottom = stream.readStatus();
            int right = stream.readStatus();
            xfRecords.addElement(new int[]{font, format, alignment, fill, top, left, bottom, right});
        }
        stream.setFlags(length + start);
    }

    /**
     * Turns the collected fonts and XF records into shared cell styles; it runs after all style
     * records are read and the palette is settled. Font colours are resolved first, because each
     * XF starts from a clone of its font. Each finished style is looked up through addStyle and
     * stored in xfStyles under its XF index. Custom formats (type 11) are collected once each and
     * saved in book row 0 column 22.
     */
    private void buildXfStyles() {
        Vector<TextStyle> fonts = this.fonts;
        if (fonts != null) {
            for (int index = fonts.size() - 1; index >= 0; index--) {
                applyFontColors(this.fonts.elementAt(index), fontColors.elementAt(index)[1], fontColors.elementAt(index)[0]);
            }
        }
        float[] border = new float[2];
        Vector<String> customFormatList = new Vector<>(xfRecords.size() * 4 / 3 + 1);
        for (int index = xfRecords.size() - 1; index >= 0; index--) {
            int[] xf = xfRecords.elementAt(index);
            TextStyle style;
            try {
                // An XF whose font index is out of range starts from an empty style.
                style = (TextStyle) this.fonts.elementAt(xf[0]).clone();
            } catch (Exception e1) {
                style = new TextStyle();
            }
            if (biffVersion == 4) {
                int formatIndex = xf[1];
                // A format index below 59 that no FORMAT record defined is looked up in the
                // resource bundle under INNER_ plus its hex form, so 14 becomes INNER_e. Other
                // indexes use the hex form as the key, first in formatCodes and then in the
                // bundle, so 164 becomes a4.
                String format = lookupFormatName(formatIndex < 59 && formatCodes.get(Integer.toHexString(formatIndex)) == null
                        ? "INNER_".concat(Integer.toHexString(formatIndex)) : Integer.toHexString(formatIndex), formatCodes);
                // Any case of General is normalised to one spelling.
                if ("General".equalsIgnoreCase(format)) {
                    format = "General";
                }
                int formatType = FormatTypeResolver.detectFormatType(format);
                if (formatType != 0) {
                    style.hasFrame = true;
                    style.frameType = formatType;
                    style.frameText = format;
                    if (formatType == 11 && customFormatList.indexOf(format) < 0) {
                        customFormatList.addElement(format);
                    }
                }
                if (xf[3] == 1) {
                    style.hasBreakFlag = true;
                    style.breakFlag = true;
                }
                // Horizontal values above 7 fall back to 0, and vertical values above 3 clamp to
                // 3.
                int horizontal = xf[5];
                if (horizontal > 7) {
                    horizontal = 0;
                }
                if (horizontal >= 0) {
                    style.hasType = true;
                    style.type = horizontal;
                }
                if (xf[6] == 1) {
                    style.hasKeepTogether = true;
                    style.keepTogether = true;
                }
                int vertical = xf[7];
                if (vertical > 3) {
                    vertical = 3;
                }
                if (vertical >= 0) {
                    style.hasTextDirection = true;
                    style.textDirection = vertical;
                }
                if (xf[8] == 1) {
                    style.hasWrap = true;
                    style.wrap = true;
                }
                // Rotation values 2 and 3 give a leading of 90 and -90, and 1 turns wrapping on
                // through setWrap. Other values change nothing.
                int rotation = xf[9];
                if (rotation > 0) {
                    if (rotation == 2) {
                        style.hasLeading = true;
                        style.leading = 90;
                    } else if (rotation == 1) {
                        style.setWrap(true);
                    } else if (rotation == 3) {
                        style.hasLeading = true;
                        style.leading = -90;
                    }
                }
                int pattern = xf[17];
                if (pattern != 0) {
                    com.android.a.a.g foreground = ConstantPool.paletteBlack; // choice: the automatic (system) pattern foreground is window text, black; the background is the window color, white
                    com.android.a.a.g background = ConstantPool.paletteWhite;
                    // Only palette indexes 8 to 63 replace the default colours. With solid pattern
                    // 1 and no such foreground, the foreground is white rather than black.
                    int foregroundIndex = xf[15];
                    if (foregroundIndex > 7 && foregroundIndex < 64) {
                        foreground = palette[foregroundIndex];
                    } else if (pattern == 1) {
                        foreground = ConstantPool.paletteWhite;
                    }
                    int backgroundIndex = xf[16];
                    if (backgroundIndex > 7 && backgroundIndex < 64) {
                        background = palette[backgroundIndex];
                    }
                    style.hasTabs = true;
                    style.tabs = BiffSheetReader2.buildFormat(pattern, foreground, background, workbook.getSharedAttrLib());
                }
                // For each border side, a non-zero line style gives a width index and ratio from
                // getBorderWidths; a negative index sets neither. The colour index is then shifted
                // into the palette: 64 means no colour, indexes up to 7 move up by 8 and those
                // above 64 drop by 56. So 3 becomes 11 and 70 becomes 14. An index still at or
                // past the palette length leaves the colour unset.
                int bottomStyle = xf[18];
                int bottomColor = xf[19];
                if (bottomStyle != 0) {
                    BiffSheetReader2.getBorderWidths(bottomStyle, border);
                    if ((int) border[0] >= 0) {
                        style.hasFlagFour = true;
                        style.flagFourIndex = (int) border[0];
                        style.flagFourRatio = border[1];
                    }
                    if (bottomColor != 64) {
                        if (bottomColor <= 7) {
                            bottomColor += 8;
                        } else if (bottomColor > 64) {
                            bottomColor -= 56;
                        }
                        if (bottomColor < palette.length) {
                            style.flagFourColor = palette[bottomColor];
                        }
                    }
                }
                int topStyle = xf[20];
                int topColor = xf[23];
                if (topStyle != 0) {
                    BiffSheetReader2.getBorderWidths(topStyle, border);
                    if ((int) border[0] >= 0) {
                        style.hasFlagOne = true;
                        style.flagOneIndex = (int) border[0];
                        style.flagOneRatio = border[1];
                    }
                    if (topColor != 64) {
                        if (topColor <= 7) {
                            topColor += 8;
                        } else if (topColor > 64) {
                            topColor -= 56;
                        }
                        if (topColor < palette.length) {
                            style.flagOneColor = palette[topColor];
                        }
                    }
                }
                int topStyleAgain = xf[20];
                int topColorAgain = xf[23];
                if (topStyleAgain != 0) {
                    BiffSheetReader2.getBorderWidths(topStyleAgain, border);
                    if ((int) border[0] >= 0) {
                        style.hasFlagOne = true;
                        style.flagOneIndex = (int) border[0];
                        style.flagOneRatio = border[1];
                    }
                    if (topColorAgain != 64) {
                        if (topColorAgain <= 7) {
                            topColorAgain += 8;
                        } else if (topColorAgain > 64) {
                            topColorAgain -= 56;
                        }
                        if (topColorAgain < palette.length) {
                            style.flagOneColor = palette[topColorAgain];
                        }
                    }
                }
                int leftStyle = xf[21];
                int leftColor = xf[24];
                if (leftStyle != 0) {
                    BiffSheetReader2.getBorderWidths(leftStyle, border);
                    if ((int) border[0] >= 0) {
                        style.hasFlagTwo = true;
                        style.flagTwoIndex = (int) border[0];
                        style.flagTwoRatio = border[1];
                    }
                    if (leftColor != 64) {
                        if (leftColor <= 7) {
                            leftColor += 8;
                        } else if (leftColor > 64) {
                            leftColor -= 56;
                        }
                        if (leftColor < palette.length) {
                            style.flagTwoColor = palette[leftColor];
                        }
                    }
                }
                int rightStyle = xf[22];
                int rightColor = xf[25];
                if (rightStyle != 0) {
                    BiffSheetReader2.getBorderWidths(rightStyle, border);
                    if ((int) border[0] >= 0) {
                        style.hasFlagThree = true;
                        style.flagThreeIndex = (int) border[0];
                        style.flagThreeRatio = border[1];
                    }
                    if (rightColor != 64) {
                        if (rightColor <= 7) {
                            rightColor += 8;
                        } else if (rightColor > 64) {
                            rightColor -= 56;
                        }
                        if (rightColor < palette.length) {
                            style.flagThreeColor = palette[rightColor];
                        }
                    }
                }
                // Stored plus one, so that 0 can stand for an unmapped XF.
                xfStyles.put(index, addStyle(style) + 1);
            } else {
                // The older layouts index formats by record order, and an index past the end keeps
                // General.
                String format = "General";
                try {
                    format = formats.elementAt(xf[1]);
                } catch (Exception e1) {
                    // an unknown format index keeps the general format
                }
                if (format.equalsIgnoreCase("General")) {
                    format = "General";
                }
                int formatType = FormatTypeResolver.detectFormatType(format);
                if (formatType != 0) {
                    style.hasFrame = true;
                    style.frameType = formatType;
                    style.frameText = format;
                    if (formatType == 11 && customFormatList.indexOf(format) < 0) {
                        customFormatList.addElement(format);
                    }
                }
                // Alignment byte: bit 3 wraps text and bits 0 to 2 give the horizontal type.
                // Version 1 also sets vertical type 0 when wrapping. Later versions read the
                // vertical type from bits 4 and 5 and the orientation from bits 6 and 7, where 2
                // and 3 give leadings of 90 and -90 and 1 wraps.
                int alignment = xf[2];
                int fill = xf[3];
                int wrap = alignment & 8;
                if (wrap == 8) {
                    style.setWrapText(true);
                }
                long alignBits = alignment;
                short horizontal = FileUtil2.extractBits(0, 3, alignBits);
                if (horizontal >= 0 && horizontal <= 7) {
                    style.hasType = true;
                    style.type = horizontal;
                }
                if (biffVersion == 1) {
                    if (wrap == 8) {
                        style.hasTextDirection = true;
                        style.textDirection = 0;
                    }
                } else {
                    short vertical = FileUtil2.extractBits(4, 2, alignBits);
                    if (vertical >= 0 && vertical <= 4) {
                        style.hasTextDirection = true;
                        style.textDirection = vertical;
                    }
                    short orientation = FileUtil2.extractBits(6, 2, alignBits);
                    if (orientation == 2) {
                        style.hasLeading = true;
                        style.leading = 90;
                    } else if (orientation == 1) {
                        style.setWrap(true);
                    } else if (orientation == 3) {
                        style.hasLeading = true;
                        style.leading = -90;
                    }
                }
                long fillBits = fill;
                // The fill word packs the pattern in bits 0 to 5, the foreground in bits 6 to 10
                // and the background in bits 11 to 15. Indexes 24 and 25 keep the default colours,
                // as do indexes outside 8 to 63.
                short pattern = FileUtil2.extractBits(0, 6, fillBits);
                if (pattern != 0) {
                    com.android.a.a.g foreground = ConstantPool.paletteBlack; // choice: automatic foreground black, automatic background white (as above)
                    com.android.a.a.g background = ConstantPool.paletteWhite;
                    short foregroundIndex = FileUtil2.extractBits(6, 5, fillBits);
                    if (foregroundIndex > 7 && foregroundIndex < 64 && foregroundIndex != 24 && foregroundIndex != 25) {
                        foreground = palette[foregroundIndex];
                    } else if (pattern == 1) {
                        foreground = ConstantPool.paletteWhite;
                    }
                    short backgroundIndex = FileUtil2.extractBits(11, 5, fillBits);
                    if (backgroundIndex > 7 && backgroundIndex < 64 && backgroundIndex != 24 && backgroundIndex != 25) {
                        background = palette[backgroundIndex];
                    }
                    style.hasTabs = true;
                    style.tabs = BiffSheetReader2.buildFormat(pattern, foreground, background, workbook.getSharedAttrLib());
                }
                // Each border byte holds the line style in bits 0 to 2 and a colour in bits 3 to
                // 7. Colour 24 leaves the colour unset. With five colour bits the index is at most
                // 31, so after the +8 shift the palette lookup stays in range.
                long topBits = xf[4];
                short topStyle = FileUtil2.extractBits(0, 3, topBits);
                int topColor = FileUtil2.extractBits(3, 5, topBits);
                if (topStyle != 0) {
                    BiffSheetReader2.getBorderWidths(topStyle, border);
                    if ((int) border[0] >= 0) {
                        style.hasFlagOne = true;
                        style.flagOneIndex = (int) border[0];
                        style.flagOneRatio = border[1];
                    }
                    if (topColor != 24) {
                        if (topColor <= 7) {
                            topColor += 8;
                        } else if (topColor > 64) {
                            topColor -= 56;
                        }
                        style.flagOneColor = palette[topColor];
                    }
                }
                long leftBits = xf[5];
                short leftStyle = FileUtil2.extractBits(0, 3, leftBits);
                int leftColor = FileUtil2.extractBits(3, 5, leftBits);
                if (leftStyle != 0) {
                    BiffSheetReader2.getBorderWidths(leftStyle, border);
                    if ((int) border[0] >= 0) {
                        style.hasFlagTwo = true;
                        style.flagTwoIndex = (int) border[0];
                        style.flagTwoRatio = border[1];
                    }
                    if (leftColor != 24) {
                        if (leftColor <= 7) {
                            leftColor += 8;
                        } else if (leftColor > 64) {
                            leftColor -= 56;
                        }
                        style.flagTwoColor = palette[leftColor];
                    }
                }
                long bottomBits = xf[6];
                short bottomStyle = FileUtil2.extractBits(0, 3, bottomBits);
                int bottomColor = FileUtil2.extractBits(3, 5, bottomBits);
                if (bottomStyle != 0) {
                    BiffSheetReader2.getBorderWidths(bottomStyle, border);
                    if ((int) border[0] >= 0) {
                        style.hasFlagFour = true;
                        style.flagFourIndex = (int) border[0];
                        style.flagFourRatio = border[1];
                    }
                    if (bottomColor != 24) {
                        if (bottomColor <= 7) {
                            bottomColor += 8;
                        } else if (bottomColor > 64) {
                            bottomColor -= 56;
                        }
                        style.flagFourColor = palette[bottomColor];
                    }
                }
                long rightBits = xf[7];
                short rightStyle = FileUtil2.extractBits(0, 3, rightBits);
                int rightColor = FileUtil2.extractBits(3, 5, rightBits);
                if (rightStyle != 0) {
                    BiffSheetReader2.getBorderWidths(rightStyle, border);
                    if ((int) border[0] >= 0) {
                        style.hasFlagThree = true;
                        style.flagThreeIndex = (int) border[0];
                        style.flagThreeRatio = border[1];
                    }
                    if (rightColor != 24) {
                        if (rightColor <= 7) {
                            rightColor += 8;
                        } else if (rightColor > 64) {
                            rightColor -= 56;
                        }
                        style.flagThreeColor = palette[rightColor];
                    }
                }
                xfStyles.put(index, addStyle(style) + 1);
            }
        }
        // Nothing is written when no custom format was found, which leaves book row 0 column 22
        // untouched.
        if (customFormatList.size() > 0) {
            workbook.setDoorsRowArray(0, 22, customFormatList.toArray());
        }
    }

    /**
     * Record 67 contributes only its font index, shifted like readXf's.
     */
    private void readBiff2Xf() {
        int length = stream.readInt();
        int start = stream.available();
        int fontIndex = stream.readInt();
        int font = fontIndex > 3 ? fontIndex - 1 : fontIndex;
        xfFonts.add(font);
        stream.setFlags(start + length);
    }

    /**
     * Skips the first row and first column fields and stores a null cell at the row and column
     * read from the second and fourth fields.
     */
    private void readDimensions() {
        int length = stream.readInt();
        int start = stream.available();
        stream.truncate(2);
        int row = stream.readInt();
        stream.truncate(2);
        int column = stream.readInt();
        sheet.setCell(row, column, (CellAttribute) null);
        stream.setFlags(start + length);
    }

    /**
     * Composes all collected headers and footers in one call after every sheet is read. A failure
     * is logged and the workbook keeps no header or footer.
     */
    private void applyHeaderFooter() {
        if (headerFooters != null) {
            try {
                HeaderFooterComposer composer = new HeaderFooterComposer(workbook);
                composer.compose(headerFooters, null, null);
                composer.release();
            } catch (Exception e1) {
                ExceptionLogger.log(e1);
            }
        }
    }

    /**
     * Finds the cell style for BIFF2 attribute bytes, building and caching it on first use. The
     * key packs the values as 1000000 * font + 1000 * format + attributes, so font 2, format 5 and
     * attributes 3 give 2005003. The font is mapped through xfFonts when in range and then cloned.
     * The format, horizontal type, borders and pattern fill are set from the bytes.
     */
    private int getStyleIndex(int fontIndex, int formatIndex, int attributes) {
        int key = 1000000 * fontIndex + formatIndex * 1000 + attributes;
        IntHashtable cache = biff2Styles;
        if (cache == null) {
            return -1;
        }
        // A cached value is the style index plus one, so a stored 0 reads as -1 and means the
        // style is not built yet. A failed lookup is cached as its negative index: a stored -1
        // reads back as -2, so the style is not rebuilt and -1 is returned.
        int style = cache.get(key) - 1;
        if (style < 0 && style > -2) {
            if (fontIndex >= 0 && fontIndex < xfFonts.size()) {
                fontIndex = xfFonts.get(fontIndex);
            }
            TextStyle textStyle;
            if (fontIndex >= 0 && fontIndex < fonts.size()) {
                textStyle = (TextStyle) fonts.elementAt(fontIndex).clone();
            } else {
                textStyle = new TextStyle();
            }
            String format;
            if (formatIndex >= 0 && formatIndex < formats.size()) {
                format = formats.elementAt(formatIndex);
            } else {
                format = "General";
            }
            if (!"General".equalsIgnoreCase(format)) {
                int formatType = FormatTypeResolver.detectFormatType(format);
                if (formatType != 0) {
                    textStyle.hasFrame = true;
                    textStyle.frameType = formatType;
                    textStyle.frameText = format;
                    // Custom formats are collected once each in customFormats, which
                    // readSheetStream saves for BIFF2.
                    if (formatType == 11) {
                        if (customFormats == null) {
                            customFormats = new Vector<>();
                        }
                        if (customFormats.indexOf(format) < 0) {
                            customFormats.addElement(format);
                        }
                    }
                }
            }
            short horizontal = FileUtil2.extractBits(0, 3, (long) attributes);
            // Only horizontal values 0 to 4 are taken here, unlike the 0 to 7 the XF layouts
            // allow.
            if (horizontal >= 0 && horizontal <= 4) {
                textStyle.hasType = true;
                textStyle.type = horizontal;
            }
            // Bits 3, 4, 5 and 6 set thin borders with index 0 and ratio 1 on the flagTwo,
            // flagThree, flagOne and flagFour fields. buildXfStyles fills those same fields from
            // the left, right, top and bottom border bytes.
            if ((attributes & 8) == 8) {
                textStyle.hasFlagTwo = true;
                textStyle.flagTwoIndex = 0;
                textStyle.flagTwoRatio = 1.0F;
            }
            if ((attributes & 0x10) == 16) {
                textStyle.hasFlagThree = true;
                textStyle.flagThreeIndex = 0;
                textStyle.flagThreeRatio = 1.0F;
            }
            if ((attributes & 0x20) == 32) {
                textStyle.hasFlagOne = true;
                textStyle.flagOneIndex = 0;
                textStyle.flagOneRatio = 1.0F;
            }
            if ((attributes & 0x40) == 64) {
                textStyle.hasFlagFour = true;
                textStyle.flagFourIndex = 0;
                textStyle.flagFourRatio = 1.0F;
            }
            // Bit 7 adds pattern 17 in black on white.
            if ((attributes & 0x80) == 128) {
                textStyle.hasTabs = true;
                textStyle.tabs = BiffSheetReader2.buildFormat(17, ConstantPool.paletteBlack, ConstantPool.paletteWhite, workbook.getSharedAttrLib());
            }
            style = styleTable.indexOf(textStyle);
            if (style >= 0) {
                biff2Styles.put(key, style + 1);
            } else {
                biff2Styles.put(key, style);
            }
        }
        if (style < 0) {
            return -1;
        }
        return style;
    }

    /**
     * Returns the style table index for a style equal to the given one, so styleTable is asked
     * only for the first style of each value. The key is a clone, so later changes to the passed
     * object cannot alter a stored key. A null style gives -1.
     */
    private int addStyle(TextStyle style) {
        if (style == null) {
            return -1;
        }
        Integer cached = styleIndexes.get(style);
        if (cached != null) {
            return cached;
        }
        int index = styleTable.indexOf(style);
        styleIndexes.put((TextStyle) style.clone(), index);
        return index;
    }

    /**
     * Searches from the newest shared formula for one with identical token bytes, the same
     * columns, and a range ending on the row just above the new one. That range is extended down,
     * and the CellRange in its sheet-table row is replaced. For example, rows 2 to 4 in columns 1
     * to 3, plus an equal record for rows 5 to 7, become rows 2 to 7. Returns the extended index,
     * or -1 so the caller parses a new range.
     */
    private int mergeSharedFormula(byte[] tokens, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        for (int index = sharedFormulaTokens.size() - 1; index >= 0; index--) {
            if (Arrays.equals(tokens, sharedFormulaTokens.elementAt(index))) {
                int[] range = sharedFormulaRanges.elementAt(index);
                // extend a range that ends on the row just above this one
                if (firstColumn == range[1] && lastColumn == range[3] && firstRow == range[2] + 1) {
                    range[2] = lastRow;
                    CellRange cellRange = new CellRange(range[0], firstColumn, lastRow, lastColumn);
                    sheetTable.setValue(range[4], 2, cellRange);
                    sharedFormulaRanges.set(index, range);
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Builds the text attributes of one rich-text run from a font entry, using the same index
     * shift as XF records. It reverses the field mapping readFont uses: underline becomes the
     * strike type, align the underline type with bgColor as its colour, and decoration the script
     * type. Italic, bold and strike are always written, true or false.
     */
    private AttributeSet2 createCellStyle(int fontIndex, Document2 document) {
        SimpleAttributeSet attributes = new SimpleAttributeSet(DefaultAttrs.EMPTY);
        int index = fontIndex > 3 ? fontIndex - 1 : fontIndex;
        TextStyle font = (TextStyle) fonts.get(index).clone();
        if (font == null) {
            return attributes;
        }
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        float size = font.fontSize;
        if (size > 0.0F) {
            attributeStyleManager.setFontSize(attributes, BiffSheetReader2.roundToHalf(size));
        }
        if (font.isItalic) {
            attributeStyleManager.setItalic(attributes, true);
        } else {
            attributeStyleManager.setItalic(attributes, false);
        }
        if (font.hasUnderline && font.underline == 1) {
            attributeStyleManager.setStrikeType(attributes, 1);
        } else {
            attributeStyleManager.setStrikeType(attributes, 0);
        }
        // The font colour is always written, as null when the font has none.
        attributeStyleManager.setFontColor(attributes, font.hasColor && font.color != null ? font.color : null);
        if (font.isBold) {
            attributeStyleManager.setBold(attributes, true);
        } else {
            attributeStyleManager.setBold(attributes, false);
        }
        if (font.hasDecoration) {
            attributeStyleManager.setScriptType(attributes, font.decoration);
        }
        if (font.hasAlign) {
            attributeStyleManager.setUnderlineType(attributes, font.align);
            if (font.hasBgColor) {
                attributeStyleManager.setUnderlineColor(attributes, font.bgColor);
            }
        }
        if (font.hasFontName) {
            attributeStyleManager.setLatinName(attributes, font.fontName);
        }
        return attributes;
    }

    /**
     * Builds a compose element for a rich string. A range element and one leaf per run are stored
     * in a new sheet-table row, and the element points at that row. Runs are {start, font index,
     * length} in bytes of the raw text. For example, abcdefg with runs {0, 5, 3} and {3, 6, 4}
     * gives abc in font 5 and defg plus a paragraph end in font 6. A first run starting at 2 would
     * add a plain leaf for the first two bytes.
     */
    private ComposeElement buildRichText(int[][] runs, byte[] bytes) {
        if (richTextDocument == null) {
            // The document and its paragraph and text attributes are made once per sheet, since
            // readSheet clears richTextDocument.
            paragraphAttr = ((AttributeStyleManager) (richTextDocument = new WPDocument(sheetTable, -1)).getAttributeStyleManager()).createElementAttrs(-1, 268435468);
            textAttr = ((AttributeStyleManager) richTextDocument.getAttributeStyleManager()).addAttrToPool(DefaultAttrs.EMPTY, 268435469);
        }
        if (richTextStyles == null) {
            richTextStyles = new IntHashtable();
        }
        // Row counts below 250 are raised to 251, so rich text never lands in the low rows.
        int row = sheetTable.getRowCount();
        if (row < 250) {
            row = 251;
        }
        sheetTable.setValue(row, 0, new TextRangeElement(textAttr, 0L, 1L, richTextDocument));
        int firstRunStart = runs[0][0];
        // Run bytes are copied into this 255-byte scratch array and decoded with the platform
        // default charset.
        byte[] text = new byte[255];
        int runCount = runs.length;
        TextLeafElement[] leaves;
        int hasLeadingText;
        if (firstRunStart > 0) {
            leaves = new TextLeafElement[runCount + 1];
            System.arraycopy(bytes, 0, text, 0, firstRunStart);
            char[] chars = new String(text, 0, firstRunStart).toCharArray();
            int attr = textAttr = ((AttributeStyleManager) richTextDocument.getAttributeStyleManager()).addAttrToPool(DefaultAttrs.EMPTY, 268435470);
            leaves[0] = new TextLeafElement(attr, chars, sheetTable);
            hasLeadingText = 1;
        } else {
            leaves = new TextLeafElement[runCount];
            hasLeadingText = 0;
        }
        int lastRun = runCount - 1;
        for (int run = 0; run < runCount; run++) {
            int fontIndex = runs[run][1];
            // The pool entry for a font is added only once. The cached value is the pool index
            // plus one, and the decrement below restores the pool index.
            int attr = richTextStyles.get(fontIndex);
            if (attr == 0) {
                attr = attrPool.addAttributes(createCellStyle(fontIndex, richTextDocument).getAttributes(richTextDocument), 268435470) + 1;
                richTextStyles.put(fontIndex, attr);
            }
            System.arraycopy(bytes, runs[run][0], text, 0, runs[run][2]);
            char[] chars = new String(text, 0, runs[run][2]).toCharArray();
            TextLeafElement leaf;
            if (run != lastRun) {
                leaf = new TextLeafElement(--attr, chars, sheetTable);
            } else {
                // the last run closes the paragraph
                int charCount = chars.length;
                char[] withEnd = new char[charCount + 1];
                System.arraycopy(chars, 0, withEnd, 0, charCount);
                withEnd[charCount] = '\r';
                leaf = new TextLeafElement(--attr, withEnd, sheetTable);
            }
            leaves[hasLeadingText != 0 ? run + 1 : run] = leaf;
        }
        // Leaves fill columns 1 onward, with column 0 holding the range element.
        for (int index = leaves.length - 1; index >= 0; index--) {
            sheetTable.setValue(row, index + 1, leaves[index]);
        }
        ComposeElement element = new ComposeElement(sheetTable, row, row + 1, paragraphAttr, (short) 350);
        element.setDataByPointer(richTextDocument, sheetTable);
        return element;
    }

    /**
     * Returns one shared Double per distinct value, so cells with the same number share a boxed
     * object until dispose.
     */
    private Double internDouble(double value) {
        Double cached = doubleCache.get(value);
        if (cached == null) {
            cached = value;
            doubleCache.put(cached, cached);
        }
        return cached;
    }

    /**
     * Looks the key up in the given table first, then in the NumberFormat resource bundle,
     * normalising the bundle text. A key found in neither place, a missing bundle or any exception
     * gives null.
     */
    private String lookupFormatName(String key, Hashtable<String, String> table) {
        try {
            String value = table.get(key);
            if (value != null) {
                return value;
            }
            ResourceBundle bundle = numberFormats;
            if (bundle != null) {
                return BiffSheetReader2.normalizeNumFormat(bundle.getString(key));
            }
        } catch (Exception e1) {
            // a missing format key yields null
        }
        return null;
    }

    /**
     * Dispatches the global records: names, formats, fonts, WINDOW1, BIFF2 XF fonts, palette,
     * pivot cache and XF records. Every other record, including EOF (10), which ends the callers'
     * loops, is skipped by its length.
     */
    private void processRecord(int recordType, StringBuffer formatBuffer) {
        switch (recordType) {
            case 24:
            case 536:
                readName();
                break;
            case 30:
            case 1054:
                readFormatRecord(formatBuffer);
                break;
            case 49:
            case 561:
                readFont();
                break;
            case 61:
                readWindow1();
                break;
            case 67:
                readBiff2Xf();
                break;
            case 146:
                {
                    // The body must hold count * 4 bytes after the count, or the palette stays as
                    // it was. Entries go to slot 8 onward, four bytes each (red, green, blue and
                    // one skipped), capped at 56. Missing entries are copied from
                    // FileUtil2.codeTable, so count 16 fills slots 8 to 23 from the file and 24 to
                    // 63 from the table. Slots 0 to 7 stay empty.
                    hasPalette = true;
                    int length = stream.readInt();
                    int start = stream.available();
                    try {
                        int count = stream.readInt();
                        if (count * 4 <= length - 2) {
                            palette = new com.android.a.a.g[64];
                            for (int index = 0; index < count && index < 56; index++) {
                                palette[index + 8] = ConstantPool.colorFromRgb(stream.readStatus(), stream.readStatus(), stream.readStatus());
                                stream.truncate(1);
                            }
                            if (count < 56) {
                                com.android.a.a.g[] defaults = FileUtil2.codeTable;
                                int from = count + 8;
                                System.arraycopy(defaults, from, palette, from, 56 - count);
                            }
                        }
                    } catch (Exception e1) {
                        // a truncated palette keeps the colors read so far
                    }
                    stream.setFlags(length + start);
                    break;
                }
            case 213:
                {
                    int position = stream.available();
                    // Only the first record 213 starts the pivot reader. The stream moves back two
                    // bytes to the record id, so parseWorkbook reads the record itself. Later 213
                    // records restore the position and fall through to the skip.
                    if (pivotReader == null) {
                        pivotReader = new BiffSheetReader(compoundDocument, stream, true);
                        position -= 2;
                        stream.setFlags(position);
                        pivotReader.parseWorkbook(workbook); // choice: readCache is parseWorkbook (reads the pivot cache records 213/227)
                        break;
                    }
                    stream.setFlags(position);
                }
                // falls through to skip the record
            default:
                {
                    stream.truncate(stream.readInt());
                    break;
                }
            // XF record ids. They sit after default, so that 213 falls straight into the skip.
            case 224:
            case 579:
            case 1091:
                readXf();
                break;
        }
    }

    private void ignoreOffset(long offset) {}

    /**
     * Grows the scratch buffer to at least size bytes. The old contents are not kept, so callers
     * fill it right after.
     */
    private void ensureBuffer(int size) {
        if (buffer.length < size) {
            buffer = new byte[size];
        }
    }

    /**
     * Resolves a font's colour and underline colour against the palette. Indexes 8 to 63 other
     * than 29 are used directly, and 1 to 7 move up by 8, so 3 gives slot 11. Any other index, 0,
     * 29 and 64 included, leaves the font without colour and uses slot 0 for the underline colour.
     * The underline colour is set for biffVersion 4 kinds 1, 2, 33 and 34, and for other layouts
     * when attribute bit 2 is set.
     */
    private void applyFontColors(TextStyle font, int underline, int colorIndex) {
        com.android.a.a.g color;
        if (colorIndex > 7 && colorIndex < 64 && colorIndex != 29) {
            font.hasColor = true;
            color = palette[colorIndex];
            font.color = color;
        } else if (colorIndex <= 0 || colorIndex >= 8) {
            colorIndex = 0;
        } else {
            colorIndex += 8;
            font.hasColor = true;
            color = palette[colorIndex];
            font.color = color;
        }
        com.android.a.a.g underlineColor;
        if (biffVersion == 4) {
            if (underline != 1 && underline != 2 && underline != 33 && underline != 34) {
                return;
            }
            font.hasBgColor = true;
            underlineColor = palette[colorIndex];
        } else {
            if (FileUtil2.extractBits(2, 1, (long) underline) != 1) {
                return;
            }
            font.hasBgColor = true;
            underlineColor = palette[colorIndex];
        }
        font.bgColor = underlineColor;
    }

    /**
     * Adds one window row and one pane row per book window. The window count comes from 600001 row
     * 5 column 1 and defaults to 1. Window columns 3 and 5 start true, the pane starts at zero,
     * and the pane row is kept in window column 13. Rows are made from the last window down, so
     * windowRow ends as the row of window 0. The list of window rows goes to sheet row 210 column
     * 1.
     */
    private void createDefaultStyles(DoorsRecord table) {
        Integer windowCount = (Integer) workbook.getDoorsSheet(600001).getValue(5, 1);
        int count;
        if (windowCount != null) {
            count = windowCount;
        } else {
            count = 1;
        }
        int[] rows = new int[count];
        for (int index = count - 1; index >= 0; index--) {
            Object[] window = new Object[17];
            window[12] = index;
            Object[] pane = new Object[6];
            window[3] = Boolean.TRUE;
            window[5] = Boolean.TRUE;
            pane[0] = ConstantPool.integerZero;
            pane[1] = ConstantPool.integerZero;
            pane[2] = ConstantPool.integerZero;
            pane[3] = ConstantPool.integerZero;
            pane[4] = new CellRange();
            pane[5] = ConstantPool.integerZero;
            window[13] = table.addRow(pane);
            rows[index] = windowRow = table.addRow(window);
        }
        table.setValue(210, 1, rows);
    }

    /**
     * Shared by both constructors. Under a Chinese default locale, sheet names and labels are
     * decoded as GBK. Locale.CHINA matches zh_CN, and Locale.CHINESE matches only a plain zh
     * locale.
     */
    private void initContext(CompoundDocument document, String name, String path) {
        compoundDocument = document;
        fileName = name;
        filePath = path;
        readingChart = false;
        if (Locale.CHINA.equals(Locale.getDefault()) || Locale.CHINESE.equals(Locale.getDefault())) {
            charset = Charset.forName("GBK");
        }
    }

    /**
     * Reads a FORMAT record: replaces m/d/yy with yyyy-m-d, then normalises and cleans the code.
     * biffVersion 4 records carry an index and are stored under its hex form in formatCodes.
     * Versions 2 and 3 skip two bytes; all layouts other than 4 append to formats, so the position
     * is the index XF records use. A code that cleanFormatCode rejects is stored as General.
     */
    private void readFormatRecord(StringBuffer formatBuffer) {
        int length = stream.readInt();
        int start = stream.available();
        byte currentVersion = biffVersion;
        int formatIndex;
        if (currentVersion != 2 && currentVersion != 3) {
            if (currentVersion == 4) {
                formatIndex = stream.readInt();
            } else {
                formatIndex = 0;
            }
        } else {
            stream.truncate(2);
            formatIndex = 0;
        }
        int formatLength = stream.readStatus();
        String format = "General";
        String code;
        if (formatLength > 0) {
            stream.readBytes(buffer, 0, formatLength);
            code = new String(buffer, 0, formatLength);
        } else {
            code = "General";
        }
        String normalized = BiffSheetReader2.normalizeNumFormat(code.equalsIgnoreCase("m/d/yy") ? "yyyy-m-d" : code);
        try {
            format = BiffSheetReader2.cleanFormatCode(normalized, formatBuffer);
        } catch (Exception e1) {
            // an unsupported format code keeps the general format
        }
        if (biffVersion == 4) {
            formatCodes.put(Integer.toHexString(formatIndex), format);
        } else {
            formats.addElement(format);
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads record 157: the autofilter column count, which sizes filterTypes, and the filter range
     * among those readName kept in formulaEncoder.chunks. The search runs from the newest entry
     * and stops at one whose byte 0 is this sheet's index or whose column span equals the count;
     * if nothing stops it, the oldest entry is used. info[0] gets the range, with the last column
     * cut to first + count - 1 when the range is wider or reversed. So columns 2 to 10 with count
     * 3 give 2 to 4.
     */
    private void readSharedFormulaHeader(Object[] info) {
        int length = stream.readInt();
        int start = stream.available();
        try {
            filterTypes = new int[filterColumnCount = stream.readInt()];
            Vector databases = formulaEncoder.chunks;
            byte[] range = null;
            for (int index = databases.size() - 1; index >= 0; index--) {
                range = (byte[]) databases.get(index);
                if ((range[0] & 0xff) == sheet.getSheetIndex() || (range[11] & 0xff) - (range[8] & 0xff) + 1 == filterColumnCount) {
                    break;
                }
            }
            if (range != null) {
                int firstRow = filterFirstRow = range[6] << 8 | range[7] & 0xff;
                int firstColumn = range[8] & 0xff;
                int lastRow = filterLastRow = range[9] << 8 | range[10] & 0xff;
                int lastColumn = range[11] & 0xff;
                int count = filterColumnCount;
                int endColumn = lastColumn - firstColumn + 1 > count || lastColumn < firstColumn ? count + firstColumn - 1 : lastColumn;
                info[0] = new CellRange(firstRow, firstColumn, lastRow, endColumn);
            }
        } catch (Exception e1) {
            ExceptionLogger.log(e1);
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads a run of consecutive 158 records, one filter condition per column. Each condition goes
     * into a new sheet-table row whose index is stored in rows[column], and info[1] then gets the
     * filter types. The caller read the first record id, and the loop reads each next id to see
     * whether the run goes on. The position saved after each record lets the final jump undo that
     * look-ahead.
     */
    private void readCondFormats(Object[] info, int[] rows) {
        int[] seenColumns = new int[filterTypes.length];
        int position = stream.available();
        for (int recordType = 158; recordType == 158; recordType = stream.readInt()) {
            int length = stream.readInt();
            int start = stream.available();
            // Defaults for the eight slots: 0, 2 and 5 false, 1 the count 10, 3 and 6 the
            // operators 1 and 0, and 4 and 7 the two values.
            Object[] condition = new Object[8];
            condition[0] = Boolean.FALSE;
            condition[1] = 10;
            condition[2] = Boolean.FALSE;
            condition[3] = 1;
            condition[5] = Boolean.FALSE;
            condition[6] = 0;
            try {
                int column = stream.readInt();
                // A column at or past the count from record 157 throws; the record is logged and
                // skipped.
                seenColumns[column] = column;
                int flags = stream.readInt();
                int simple = (flags & 4) == 4 ? 1 : 0;
                int type = filterTypes[column];
                long bits = flags;
                // Join bits 0 and 1: 1 sets slot 5 and type 4, 0 gives type 1, and other values
                // keep the type stored for the column.
                short join = FileUtil2.extractBits(0, 2, bits);
                if (join == 1) {
                    condition[5] = Boolean.TRUE;
                    type = 4;
                } else if (join == 0) {
                    type = 1;
                }
                // A top-count filter needs bit 4 and a non-zero count in bits 7 to 15. Its type
                // then comes from the top bit (5) and the percent bit (6): top items 5, bottom
                // items 2, top percent 6, bottom percent 3. Slot 0 marks bottom and slot 2
                // percent, and the count replaces the default 10.
                short topCount = FileUtil2.extractBits(7, 9, bits);
                int percent;
                if ((flags & 0x40) == 64) {
                    percent = 1;
                } else {
                    percent = 0;
                }
                int top;
                if ((flags & 0x20) == 32) {
                    top = 1;
                } else {
                    top = 0;
                }
                if (topCount != 0 && (flags & 0x10) == 16) {
                    if (top == 1 && percent == 0) {
                        type = 5;
                    } else if (top == 0 && percent == 0) {
                        condition[0] = Boolean.TRUE;
                        type = 2;
                    } else if (top == 1 && percent == 1) {
                        condition[2] = Boolean.TRUE;
                        type = 6;
                    } else if (top == 0 && percent == 1) {
                        condition[0] = Boolean.TRUE;
                        condition[2] = Boolean.TRUE;
                        type = 3;
                    }
                    condition[1] = (int) topCount;
                }
                condition[4] = "";
                // Each value descriptor is a type byte, an operator byte and 8 bytes. Type 2 is an
                // RK value plus 4 skipped bytes, and 4 is a double. Type 6 is a string whose
                // length is the fifth byte and whose text follows both descriptors. Types 0, 8, 12
                // and 14 are skipped whole.
                int valueType = stream.readStatus();
                int operator1 = stream.readStatus();
                int textLength1 = 0;
                if (valueType == 2) {
                    condition[4] = decodeRk((long) stream.readUnsignedByte());
                    stream.truncate(4);
                } else if (valueType == 4) {
                    double number = stream.readDouble();
                    long whole = (long) number;
                    // Whole doubles are stored as Long, so 5.0 becomes 5.
                    if (number == whole) {
                        condition[4] = whole;
                    } else {
                        condition[4] = number;
                    }
                } else if (valueType == 6) {
                    stream.truncate(4);
                    textLength1 = stream.readStatus();
                    stream.truncate(3);
                } else if (valueType == 8 || valueType == 12 || valueType == 14 || valueType == 0) {
                    stream.truncate(8);
                }
                condition[7] = "";
                int secondType = stream.readStatus();
                int operator2 = stream.readStatus();
                int textLength2 = 0;
                if (secondType == 2) {
                    condition[7] = decodeRk((long) stream.readUnsignedByte());
                    stream.truncate(4);
                } else if (secondType == 4) {
                    double number = stream.readDouble();
                    long whole = (long) number;
                    if (number == whole) {
                        condition[7] = whole;
                    } else {
                        condition[7] = number;
                    }
                } else if (secondType == 6) {
                    stream.truncate(4);
                    textLength2 = stream.readStatus();
                    stream.truncate(3);
                } else if (secondType == 8 || secondType == 12 || secondType == 14 || secondType == 0) {
                    stream.truncate(8);
                }
                // leading and trailing '*' wildcards become match modes
                int wildcard1;
                if (textLength1 > 0) {
                    stream.readBytes(buffer, 0, textLength1);
                    String text = new String(buffer, 0, textLength1);
                    boolean startsWith = text.startsWith("*");
                    boolean endsWith = text.endsWith("*");
                    // For example, *abc* gives abc with mode 3, abc* gives abc with mode 1, *abc
                    // gives abc with mode 2, and abc keeps mode 0.
                    if (startsWith && endsWith) {
                        text = text.substring(1, text.length() - 1);
                        wildcard1 = 3;
                    } else if (endsWith) {
                        int textLength = text.length();
                        wildcard1 = 1;
                        text = text.substring(0, textLength - 1);
                    } else if (startsWith) {
                        text = text.substring(1, text.length());
                        wildcard1 = 2;
                    } else {
                        wildcard1 = 0;
                    }
                    condition[4] = text;
                } else {
                    wildcard1 = 0;
                }
                int wildcard2;
                if (textLength2 > 0) {
                    stream.readBytes(buffer, 0, textLength2);
                    String text = new String(buffer, 0, textLength2);
                    boolean startsWith = text.startsWith("*");
                    boolean endsWith = text.endsWith("*");
                    if (startsWith && endsWith) {
                        text = text.substring(1, text.length() - 1);
                        wildcard2 = 3;
                    } else if (endsWith) {
                        text = text.substring(0, text.length() - 1);
                        wildcard2 = 1;
                    } else if (startsWith) {
                        text = text.substring(1, text.length());
                        wildcard2 = 2;
                    } else {
                        wildcard2 = 0;
                    }
                    condition[7] = text;
                } else {
                    wildcard2 = 0;
                }
                // Each operator and wildcard mode combine into one stored operator code through
                // toConditionOperator.
                condition[3] = SheetRecordLoader.toConditionOperator(operator1, wildcard1);
                condition[6] = SheetRecordLoader.toConditionOperator(operator2, wildcard2);
                // The simple flag (bit 2) together with a non-zero top count forces filter type
                // 10.
                int filterType = simple != 0 && topCount != 0 ? 10 : type;
                filterTypes[column] = filterType;
                rows[column] = sheetTable.addRow(condition);
            } catch (Exception e1) {
                ExceptionLogger.log(e1);
            }
            stream.setFlags(length + start);
            position = stream.available();
        }
        stream.setFlags(position);
        info[1] = filterTypes;
    }

    // decodes an RK number: bit 0 marks a value divided by 100, bit 1 an integer
    private Object decodeRk(long value) {
        byte type = (byte) (int) (3L & value);
        double number;
        // Worked values: 402 has type 2 and gives 400 >> 2 = 100, a Long. 403 has type 3 and gives
        // 100 / 100 = 1, also a Long. Types 0 and 1 treat the value as the upper 32 bits of a
        // double, so 0x3FF00000 is 1.0 and 0x3FF00001 is 1.0 / 100 = 0.01.
        if (type != 0) {
            double scaled;
            if (type != 1) {
                if (type == 2) {
                    number = (value & ~3L) >> 2;
                } else {
                    if (type != 3) {
                        return null;
                    }
                    scaled = (value & ~3L) >> 2;
                    number = scaled / 100.0;
                }
            } else {
                scaled = Double.longBitsToDouble((value & ~3L) << 32);
                number = scaled / 100.0;
            }
        } else {
            number = Double.longBitsToDouble(value << 32);
        }
        // Whole results become shared Long objects through internLong, the rest shared Double
        // objects through internDouble.
        long whole = (long) number;
        if (whole == number) {
            return internLong(whole);
        }
        return internDouble(number);
    }

    /**
     * Checks whether a raw stream is a chart file: BOF id 9, 521 or 1033 followed, after 4 skipped
     * bytes, by substream type 32. The stream is always moved back to 0, so buildFile can reread
     * the BOF. A chart file becomes a one-sheet workbook whose sheet holds a chart object filled
     * by ChartParser. The result tells buildFile whether it is done.
     */
    private boolean tryLoadDocument(int mode) {
        int recordType = stream.readInt();
        int isChart;
        if (recordType == 9 || recordType == 521 || recordType == 1033) {
            stream.truncate(4);
            if (stream.readInt() == 32) {
                isChart = 1;
            } else {
                isChart = 0;
            }
        } else {
            isChart = 0;
        }
        stream.setFlags(0);
        if (isChart == 0) {
            return false;
        }
        // Mode 1 creates a new document, and any other mode opens one through DocumentRegistry.
        this.workbook = (mode == 1 ? DocumentRegistry.create(filePath, 1, true) : DocumentRegistry.open(filePath, 1)).getWorkBook();
        SheetView chartSheet = (SheetView) this.workbook.getSheetVector().elementAt(0);
        this.workbook.setFCFlag(24);
        formulaEncoder = new FormulaEncoder(this.workbook);
        initWindowSettings();
        chartSheet.setChart(true); // as the chart sheet of readSheet: setIApplicationChart keeps the chart only on a type 1 sheet
        chartSheet.getDataSheet().setValue(201, 3, Byte.valueOf((byte) 1));
        int chartRow = chartSheet.getDataSheet().addRow(new ShapeStyleAttr[]{new ShapeStyleAttr()});
        ChartObject chart = new ChartObject(chartSheet.getDataSheet(), chartRow);
        this.workbook.setIApplicationChart(chartSheet.getSheetIndex(), chart);
        ChartParser parser = new ChartParser(stream, chartSheet, chartRow, 1);
        parser.setPalette(palette);
        parser.parse();
        Workbook workbook = this.workbook;
        if (workbook != null) {
            workbook.getMainSave().setSaveState(1);
            applyExternSheets();
            this.workbook.recoverData();
        }
        return true;
    }

    private Long internLong(long value) {
        Long cached = longCache.get(value);
        if (cached == null) {
            cached = value;
            longCache.put(cached, cached);
        }
        return cached;
    }

    /**
     * Reads a Book or Workbook stream in three passes over the global records. The first collects
     * BOUNDSHEET names and the first BOUNDSHEET position. The second sends every record through
     * processRecord. The third walks the BOUNDSHEET records again and sends readSheet to each
     * sheet's offset. The order matters: the workbook needs the sheet count, the styles need the
     * palette and number formats, and the cells need the styles.
     */
    private void readWorkbook(int mode) throws FormulaException, UnsupportedEncodingException {
        if ((this.stream = compoundDocument.openNamedStream("Book")) == null && (this.stream = compoundDocument.openNamedStream("Workbook")) == null) {
            throw new FormulaException("This stream is not a workBook stream !", 3);
        }
        // Only BOF id 2057 is accepted; a file with neither stream name is rejected with the same
        // message.
        if (stream.readInt() != 2057) {
            throw new FormulaException("This stream is not a workBook stream !", 3);
        }
        version = stream.readVersion();
        // biffVersion 4 selects this path's record layout in every reader.
        biffVersion = 4;
        stream.truncate(stream.readInt());
        sheetCount = 0;
        int start = stream.available();
        sheetTitles = new Vector<>();
        int firstSheetPos = -1;
        int recordType;
        // first pass: collect the sheet names from the BOUNDSHEET records
        do {
            recordType = stream.readInt();
            if (recordType != 133) {
                stream.truncate(stream.readInt());
            } else {
                if (firstSheetPos == -1) {
                    // The BOUNDSHEET record id sits two bytes before the length field, so this is
                    // where the third pass starts.
                    firstSheetPos = stream.available() - 2;
                }
                int length = stream.readInt();
                int recordStart = stream.available();
                // Skips the stream offset and option bytes before the name length.
                stream.truncate(6);
                sheetCount++;
                int nameLength = stream.readStatus();
                if (nameLength > 0) {
                    stream.readBytes(buffer, 0, nameLength);
                    // Names are decoded with the charset field. A nameless sheet keeps a null
                    // entry, so positions still match sheet indexes.
                    sheetTitles.addElement(new String(buffer, 0, nameLength, charset));
                } else {
                    sheetTitles.addElement(null);
                }
                stream.setFlags(length + recordStart);
            }
        } while (recordType != 10);
        stream.setFlags(start);
        workbook = (mode == 1 ? DocumentRegistry.create(filePath, sheetCount, true) : DocumentRegistry.open(filePath, sheetCount)).getWorkBook();
        workbook.setFCFlag(24);
        (formulaEncoder = new FormulaEncoder(workbook)).setReader(stream);
        formulaEncoder.setContext(workbook);
        initWindowSettings();
        StringBuffer formatBuffer = new StringBuffer();
        // cellWriter writes into the workbook's style table, which addStyle and getStyleIndex also
        // use through styleTable.
        cellWriter = new CellAttrWriter(styleTable = workbook.getLibSet());
        attrPool = workbook.getParent().getRecordCache();
        ignoreOffset((long) stream.available());
        int globalRecord;
        do {
            globalRecord = stream.readInt();
            processRecord(globalRecord, formatBuffer);
        } while (globalRecord != 10);
        ignoreOffset((long) stream.available());
        // Without a PALETTE record, FileUtil2.codeTable is used as the palette.
        if (!hasPalette) {
            palette = FileUtil2.codeTable;
        }
        // The resource bundle must be loaded before buildXfStyles, whose format lookups fall back
        // on it.
        loadNumberFormats();
        buildXfStyles();
        stream.setFlags(firstSheetPos);
        Vector<SheetView> sheetVector = workbook.getSheetVector();
        // A sheet with a null title keeps the name the workbook gave it.
        for (int index = sheetVector.size() - 1; index >= 0; index--) {
            sheet = sheetVector.elementAt(index);
            if (sheetTitles.elementAt(index) != null) {
                sheet.setName(sheetTitles.elementAt(index));
            }
        }
        int sheetRecord;
        do {
            sheetRecord = stream.readInt();
            int length = stream.readInt();
            int recordStart = stream.available();
            if (sheetRecord == 133) {
                // The fields are the sheet's stream offset, the visibility in bits 0 and 1 of the
                // next byte, and the sheet type; the name is then skipped by its length byte.
                int sheetPosition = stream.readUnsignedByte();
                short visibility = FileUtil2.extractBits(0, 2, (long) stream.readStatus());
                int sheetType = stream.readStatus();
                sheet = sheetVector.elementAt(sheetIndex);
                stream.truncate(stream.readStatus());
                DoorsRecord table = sheet.getDataSheet();
                sheetTable = table;
                // Visibility 1 stores state 4, and visibility 2 or sheet type 6 stores 12, in
                // sheet row 201 column 4.
                if (visibility == 1) {
                    table.setValue(201, 4, Integer.valueOf(4));
                } else if (visibility == 2 || sheetType == 6) {
                    table.setValue(201, 4, Integer.valueOf(12));
                }
                createDefaultStyles(sheetTable);
                // Sheet types 6 and 1 get window rows but no content. Every other sheet is read by
                // readSheet, which moves the stream, so the jump below returns to the next
                // BOUNDSHEET.
                if (sheetType != 6 && sheetType != 1) {
                    readSheet(sheetPosition);
                }
                sheetIndex++;
            }
            stream.setFlags(length + recordStart);
        } while (sheetRecord != 10);
        // Once every sheet is read, the pivot reader gets the sheet names and is released.
        BiffSheetReader pivotReader = this.pivotReader;
        if (pivotReader != null) {
            pivotReader.readSheetRefs(sheetTitles); // choice: setSheetNames is readSheetRefs (the sheet names the pivot references resolve against)
            this.pivotReader.release(); // choice: the reader's one protected step not taken by readCache, setSheetNames or readView
        }
        applyHeaderFooter();
        if (workbook != null) {
            if (compoundDocument.isWrapped()) { // choice: the workbook sits in an ITEM000 storage; PptDocument marks its document from options.isWrapped() at the same step
                workbook.setScrap(true);
            }
            DoorsRecord bookSheet = workbook.getDoorsSheet(0);
            // a hidden or missing active sheet is replaced by the first visible one
            int activeIndex = ((Integer) bookSheet.getValue(bookViewRow, 0)).intValue() - 1;
            // The stored active sheet is one-based, as readWindow1 writes it. The replacement
            // stores getSheetIndex() and selects getSheetIndex() - 1, the same one-based and
            // zero-based pair.
            if (activeIndex < 0 || activeIndex >= sheetVector.size() || (sheet = sheetVector.elementAt(activeIndex)).isHidden()) {
                for (int index = 0; index < sheetVector.size(); index++) {
                    if (!(sheet = sheetVector.elementAt(index)).isHidden()) {
                        bookSheet.setValue(bookViewRow, 0, Integer.valueOf(sheet.getSheetIndex()));
                        int[] selected = {sheet.getSheetIndex() - 1};
                        bookSheet.setValue(bookViewRow, 6, selected);
                        break;
                    }
                }
            }
            applyExternSheets();
            workbook.setRefresh(true);
            workbook.getMainSave().setSaveState(1);
            workbook.recoverData();
            // Notes and shapes gathered in shapeUtil.sheetObjects are laid out once under FC flag
            // 24, and the previous flag is restored afterwards.
            if (shapeUtil.sheetObjects != null) {
                int fcFlag = workbook.getFCFlag();
                workbook.setFCFlag(24);
                shapeUtil.applySheetPaths(workbook); // choice: the workbook-level apply lays out each sheet's objects
                workbook.setFCFlag(fcFlag);
            }
        }
    }

    /**
     * Reads one sheet of a workbook stream from its BOF offset. It resets the per-sheet state,
     * opens the sheet's page-settings row, and then either parses a chart (substream type 32) or
     * runs processSheetRecord until EOF. Afterwards it stores the rows the readers collected under
     * sheet row 210: data tables in column 14, shared formulas in column 15, autofilters in column
     * 9. It also applies any outline levels.
     */
    private void readSheet(int position) throws UnsupportedEncodingException {
        int index = 0;
        Boolean unset = false;
        hasShapes = false;
        IntArrayList hiddenColumns = this.hiddenColumns;
        if (hiddenColumns != null) {
            hiddenColumns.clear();
        }
        IntArrayList hiddenRows = this.hiddenRows;
        if (hiddenRows != null) {
            hiddenRows.clear();
        }
        hasRowLevels = false;
        hasColumnLevels = false;
        richTextDocument = null;
        cellWriter.setSheet(sheet);
        // The page row is the table's next row, never below 2. The sheet finds it through
        // attribute 201/42, and margin records write into it.
        if ((pageIndex = (pageTable = workbook.getParent().getTable(600006)).getRowCount()) < 2) {
            pageIndex = 2;
        }
        sheetTable.setAttribute(201, 42, Integer.valueOf(pageIndex));
        pageTable.setAttribute(pageIndex, PageSettings.typeKey, Byte.valueOf((byte) 2)); // choice: typeKey 2 and sizeKey 0 open a settings row of table 600006, as PageSettings.createSettingRecord writes them (was ORIENTATION / PAGE_ORDER)
        pageTable.setAttribute(pageIndex, PageSettings.sizeKey, Byte.valueOf((byte) 0));
        // Left and right margins default to 1.9 through UnitConverter.toPrecise until margin
        // records replace them.
        Double margin = UnitConverter.toPrecise(1.9);
        pageTable.setAttribute(pageIndex, PageSettings.leftMarginKey, margin);
        pageTable.setAttribute(pageIndex, PageSettings.rightMarginKey, margin);
        getStyleCollector().setCurrentSheet(sheet.getModel().getId());
        stream.setFlags(position);
        ignoreOffset((long) position);
        // Reads the BOF id and length, skips two bytes and reads the substream type, then jumps
        // past the BOF.
        stream.readInt();
        int length = stream.readInt();
        int start = stream.available();
        stream.truncate(2);
        int substreamType = stream.readInt();
        stream.setFlags(length + start);
        if (substreamType == 32) {
            // chart sheet
            sheet.setChart(true);
            sheet.getDataSheet().setValue(201, 3, Byte.valueOf((byte) 1));
            int chartRow = sheet.getDataSheet().addRow(new ShapeStyleAttr[]{new ShapeStyleAttr()});
            ChartObject chart = new ChartObject(sheet.getDataSheet(), chartRow);
            workbook.setIApplicationChart(sheet.getSheetIndex(), chart);
            ChartParser parser = new ChartParser(stream, sheet, chartRow, 1);
            parser.setPalette(palette);
            parser.setFormats(fonts);
            parser.parse();
            // When the chart parser stopped at drawing records, the shapes are read from that
            // offset with readingChart set, and the stream is put back. The chart's objects are
            // then laid out at its stored width and height, scaled by MeasureUtil.SCALE.
            int drawingPosition = parser.getPendingOffset();
            if (drawingPosition != -1) {
                readingChart = true;
                int resumePosition = stream.available();
                stream.setFlags(drawingPosition);
                if (shapeReader == null) {
                    shapeReader = new ShapeRecordReader(compoundDocument, stream, biffVersion, palette, fonts, getAuxStyles());
                }
                stream.truncate(2);
                shapeReader.readShapes(sheet, chart, readingChart, getStyleCollector(), shapeUtil);
                stream.setFlags(resumePosition);
                float width = AttrHelper.getIntAttr(chart.getSheetData(), chartRow, 196608, 16197) * MeasureUtil.SCALE;
                float height = AttrHelper.getIntAttr(chart.getSheetData(), chartRow, 196608, 16198) * MeasureUtil.SCALE;
                shapeUtil.layoutChartObjects(chart.getSheetData(), chart, width, height); // choice: the chart size is applied by laying its objects out at that size
                ShapeUtil.applyTextFlags(chart.getSheetData()); // choice: after laying the objects out, as ShapeUtil:3687 after its layout
                readingChart = false;
            }
            return;
        }
        filterFirstRow = -1;
        filterLastRow = -1;
        // SheetRecordLoader.scale is static and shared; it is reset to 1 before each sheet's
        // records, and the PANE reader receives it.
        SheetRecordLoader.scale = 1.0F;
        int recordType;
        do {
            recordType = stream.readInt();
            processSheetRecord(recordType);
        } while (recordType != 10);
        // Data tables gathered by cellWriter become one-cell sheet-table rows, listed in row 210
        // column 14 when there is at least one.
        Vector extraRecords = cellWriter.dataTables;
        if (extraRecords != null) {
            int size = extraRecords.size();
            int[] rows = new int[size];
            for (int row = size - 1; row >= 0; row--) {
                rows[row] = sheetTable.addRow(new Object[]{extraRecords.elementAt(row)});
            }
            if (size > 0) {
                sheetTable.setValue(210, 14, rows);
            }
        }
        if (hasRowLevels) {
            workbook.dealLevelArray(sheet, true);
        }
        if (hasColumnLevels) {
            workbook.dealLevelArray(sheet, false);
        }
        if (hasRowLevels || hasColumnLevels) {
            workbook.clearLevelArray();
        }
        // A Formula's index is its position in sharedFormulaRanges, so the lists are cleared once
        // their rows are saved, and the next sheet's indexes start at 0.
        Vector<int[]> ranges = sharedFormulaRanges;
        if (ranges != null) {
            int size = ranges.size();
            if (size > 0) {
                int[] rows = new int[size];
                for (int row = size - 1; row >= 0; row--) {
                    rows[row] = sharedFormulaRanges.elementAt(row)[4];
                }
                sheetTable.setValue(210, 15, rows);
                sharedFormulaRanges.clear();
                sharedFormulaTokens.clear();
            }
        }
        cellWriter.updateDataBaseTables(workbook.getParent(), sheet.getSheetIndex(), workbook.getDoorsSheet(0));
        // Filter columns without a 158 record get an empty condition row. filterInfo then holds
        // the range, the types (zeros when no 158 came) and the condition rows, and is saved as
        // one row listed in row 210 column 9.
        if (this.filterRows != null) {
            Object[] emptyCondition = {unset, 10, unset, 1, "", unset, 0, ""};
            int columnCount = this.filterRows.length;
            for (; index < columnCount; index++) {
                int[] filterRows = this.filterRows;
                if (filterRows[index] == 0) {
                    filterRows[index] = sheetTable.addRow(emptyCondition);
                }
            }
            Object[] filterInfo = this.filterInfo;
            filterInfo[2] = this.filterRows;
            if (filterInfo[1] == null) {
                filterInfo[1] = new int[columnCount];
            }
            this.filterIndexes.add(sheetTable.addRow(filterInfo));
        }
        IntArrayList filterIndexes = this.filterIndexes;
        if (filterIndexes != null && filterIndexes.size() > 0) {
            sheetTable.setValue(210, 9, this.filterIndexes.toArray());
        }
        // Filter state is cleared so the next sheet starts without a filter.
        this.filterRows = null;
        this.filterInfo = null;
        filterTypes = null;
        IntArrayList indexes = this.filterIndexes;
        if (indexes != null) {
            indexes.clear();
            this.filterIndexes = null;
        }
        if (hasShapes) {
            ((AutoShapeManager) sheet.getShapeManager()).saveIds(); // choice: as the twin HtmlWorkbookImporter ends a sheet with shapes (saveIds stores the ids appended by deleteObject(x, false))
        }
        ignoreOffset((long) stream.available());
    }

    /**
     * Reads a stream holding one sheet and creates a one-sheet workbook for it. The page row gets
     * the default margins, and the sheet is named after the file without its extension: report.xls
     * gives report, and a name without a dot is kept. It creates the style collections, including
     * the BIFF2 style cache, and hands over to readSheetStream.
     */
    private void readSingleSheetFile(int mode) throws UnsupportedEncodingException {
        workbook = (mode == 1 ? DocumentRegistry.create(filePath, 1, true) : DocumentRegistry.open(filePath, 1)).getWorkBook();
        workbook.setFCFlag(24);
        formulaEncoder = new FormulaEncoder(workbook);
        // initWindowSettings must precede createDefaultStyles, which reads the window count it
        // stores.
        initWindowSettings();
        formulaEncoder.setReader(stream);
        formulaEncoder.setContext(workbook);
        cellWriter = new CellAttrWriter(styleTable = workbook.getLibSet());
        sheet = workbook.getSheet();
        if ((pageIndex = (pageTable = workbook.getParent().getTable(600006)).getRowCount()) < 2) {
            pageIndex = 2;
        }
        (sheetTable = sheet.getDataSheet()).setAttribute(201, 42, Integer.valueOf(pageIndex));
        pageTable.setAttribute(pageIndex, PageSettings.typeKey, Byte.valueOf((byte) 2)); // choice: typeKey 2 and sizeKey 0 open a settings row of table 600006, as PageSettings.createSettingRecord writes them (was ORIENTATION / PAGE_ORDER)
        pageTable.setAttribute(pageIndex, PageSettings.sizeKey, Byte.valueOf((byte) 0));
        Double margin = UnitConverter.toPrecise(1.9);
        pageTable.setAttribute(pageIndex, PageSettings.leftMarginKey, margin);
        pageTable.setAttribute(pageIndex, PageSettings.rightMarginKey, margin);
        SheetView current = sheet;
        String name = fileName;
        int extension = name.lastIndexOf(".");
        current.setName(extension >= 0 ? name.substring(0, extension) : name);
        createDefaultStyles(sheetTable);
        formats = new Vector<>();
        fonts = new Vector<>();
        fontColors = new Vector<>();
        xfFonts = new IntArrayList();
        biff2Styles = new IntHashtable();
        xfRecords = new Vector<>();
        getStyleCollector().setCurrentSheet(sheet.getModel().getId());
        readSheetStream();
    }

    /**
     * Reads a file whose sheets each have their own substream after the BOUNDSHEET list. The
     * stream moves to sheetStartPos, where record 143 is expected; without it, no sheet is read.
     * Each sheet gets a page row, its name, window rows and one readSheetStream. Fonts, formats
     * and XF lists are cleared after each sheet, since each substream defines its own.
     */
    private void readBiff4Workbook(int mode) throws UnsupportedEncodingException {
        workbook = (mode == 1 ? DocumentRegistry.create(filePath, sheetCount, true) : DocumentRegistry.open(filePath, sheetCount)).getWorkBook();
        workbook.setFCFlag(24);
        formulaEncoder = new FormulaEncoder(workbook);
        initWindowSettings();
        cellWriter = new CellAttrWriter(styleTable = workbook.getLibSet());
        Vector<SheetView> sheetVector = workbook.getSheetVector();
        stream.setFlags(sheetStartPos);
        formulaEncoder.setReader(stream);
        formulaEncoder.setContext(workbook);
        formats = new Vector<>();
        fonts = new Vector<>();
        fontColors = new Vector<>();
        xfFonts = new IntArrayList();
        xfRecords = new Vector<>();
        if (stream.readInt() == 143) {
            stream.truncate(stream.readInt());
            pageTable = workbook.getParent().getTable(600006);
            sheetIndex = 0;
            while (true) {
                int index = sheetIndex;
                if (index >= sheetCount) {
                    return;
                }
                sheet = sheetVector.elementAt(index);
                if ((pageIndex = pageTable.getRowCount()) < 2) {
                    pageIndex = 2;
                }
                (sheetTable = sheet.getDataSheet()).setAttribute(201, 42, Integer.valueOf(pageIndex));
                pageTable.setAttribute(pageIndex, PageSettings.typeKey, Byte.valueOf((byte) 2)); // choice: typeKey 2 and sizeKey 0 open a settings row of table 600006, as PageSettings.createSettingRecord writes them (was ORIENTATION / PAGE_ORDER)
                pageTable.setAttribute(pageIndex, PageSettings.sizeKey, Byte.valueOf((byte) 0));
                Double margin = UnitConverter.toPrecise(1.9);
                pageTable.setAttribute(pageIndex, PageSettings.leftMarginKey, margin);
                pageTable.setAttribute(pageIndex, PageSettings.rightMarginKey, margin);
                if (sheetTitles.elementAt(sheetIndex) != null) {
                    sheet.setName(sheetTitles.elementAt(sheetIndex));
                }
                createDefaultStyles(sheetTable);
                getStyleCollector().setCurrentSheet(sheet.getModel().getId());
                readSheetStream();
                formats.clear();
                fonts.clear();
                fontColors.clear();
                xfFonts.clear();
                xfRecords.clear();
                // Between sheets, one record is skipped by its id and length; after the last sheet
                // the count ends the loop.
                if (sheetIndex != sheetCount - 1) {
                    stream.truncate(2);
                    stream.truncate(stream.readInt());
                }
                sheetIndex++;
            }
        }
    }

    /**
     * Dispatches one cell-area record by id, for every layout. Unhandled ids fall to the final
     * skip by length, and so do handlers that decline: 157 and 158 without filter ranges, and 176
     * when the pivot reader does not take it.
     */
    private void processSheetRecord(int recordType) throws UnsupportedEncodingException {
        switch (recordType) {
            case 20:
            case 21:
                {
                    // header (20) and footer (21) text
                    int length = stream.readInt();
                    // The header array has one slot per sheet, or one when the sheet count is 0.
                    // Text is decoded with the platform default charset and filed under the
                    // current sheetIndex.
                    int start = stream.available();
                    int textLength = stream.readStatus();
                    if (textLength > 0) {
                        if (headerFooters == null) {
                            int sheets = sheetCount;
                            int count = sheets == 0 ? 1 : sheets;
                            headerFooters = new String[2][count];
                        }
                        stream.readBytes(buffer, 0, textLength);
                        headerFooters[recordType == 20 ? 0 : 1][sheetIndex] = new String(buffer, 0, textLength);
                    }
                    stream.setFlags(length + start);
                    return;
                }
            case 28:
                readNote();
                return;
            case 29:
                cellWriter.readCellStyle(stream, windowRow, sheet.getDataSheet());
                return;
            case 157:
                // Records 157 and 158 are read only when readName kept filter database ranges.
                // Record 157 creates the filter containers and sizes filterRows by the count it
                // reads.
                if (formulaEncoder.chunks != null) {
                    if (filterIndexes == null) {
                        filterIndexes = new IntArrayList();
                    }
                    if (filterInfo == null) {
                        filterInfo = new Object[3];
                    }
                    readSharedFormulaHeader(filterInfo);
                    if (filterRows == null) {
                        filterRows = new int[filterColumnCount];
                    }
                    return;
                }
                break;
            case 158:
                if (formulaEncoder.chunks != null) {
                    if (filterInfo == null) {
                        filterInfo = new Object[3];
                    }
                    readCondFormats(filterInfo, filterRows);
                    return;
                }
                break;
            case 189:
                readMulRk();
                return;
            case 190:
                readMulBlank();
                return;
            case 0:
                readDimensions();
                return;
            case 1:
            case 513:
                readBlank();
                return;
            case 2:
                readInteger();
                return;
            case 3:
            case 515:
                readNumber();
                return;
            case 4:
                // A raw BOF 2057 stream starts at biffVersion -1. The first label record decides
                // its layout: id 4 selects BIFF2 fields (0) and 516 the later ones (1). Records
                // read before that take the XF-index branch of each reader.
                if (biffVersion == -1) {
                    biffVersion = 0;
                }
                readLabel();
                return;
            case 516:
                if (biffVersion == -1) {
                    biffVersion = 1;
                }
                readLabel();
                return;
            case 5:
            case 517:
                readBoolErr();
                return;
            case 6:
            case 518:
            case 1030:
                readFormula();
                return;
            case 8:
            case 520:
                readRow();
                return;
            case 33:
            case 545:
                readArray();
                return;
            case 36:
            case 125:
                readColumnInfo();
                return;
            case 38:
                // The two skipped bytes are the length field; the body is a single double, rounded
                // by clampRound.
                stream.truncate(2);
                pageTable.setAttribute(pageIndex, PageSettings.leftMarginKey, UnitConverter.clampRound(stream.readDouble()));
                return;
            case 39:
                stream.truncate(2);
                pageTable.setAttribute(pageIndex, PageSettings.rightMarginKey, UnitConverter.clampRound(stream.readDouble()));
                return;
            case 40:
                stream.truncate(2);
                pageTable.setAttribute(pageIndex, PageSettings.topMarginKey, UnitConverter.clampRound(stream.readDouble()));
                return;
            case 41:
                stream.truncate(2);
                pageTable.setAttribute(pageIndex, PageSettings.bottomMarginKey, UnitConverter.clampRound(stream.readDouble()));
                return;
            case 55:
            case 566:
                cellWriter.readFormulaCell(stream, formulaRow, formulaColumn, formulaValue, biffVersion, workbook);
                return;
            case 62:
                readWindow2Biff2();
                return;
            case 65:
                cellWriter.readChartStyle(stream, windowRow, sheet.getDataSheet(), paneFlags, SheetRecordLoader.scale); // choice: readChartStyle reads the PANE record (split x/y, top row, left column)
                return;
            case 77:
                readPrinterSettings();
                return;
            case 85:
                readDefaultColumnWidth();
                return;
            case 93:
                {
                    hasShapes = true;
                    if (shapeReader == null) {
                        shapeReader = new ShapeRecordReader(compoundDocument, stream, biffVersion, palette, fonts, getAuxStyles());
                    }
                    IntArrayList rows = hiddenRows;
                    // Hidden rows and columns collected so far are handed to shapeUtil as ranges
                    // keyed by sheet index before the drawing is read.
                    if (rows != null && rows.size() != 0) {
                        if (shapeUtil.leftSpans == null) {
                            shapeUtil.leftSpans = new HashMap<>();
                        }
                        shapeUtil.leftSpans.put(sheet.getSheetIndex(), ShapeUtil.getRanges(hiddenRows));
                    }
                    IntArrayList columns = hiddenColumns;
                    if (columns != null && columns.size() != 0) {
                        if (shapeUtil.topSpans == null) {
                            shapeUtil.topSpans = new HashMap<>();
                        }
                        shapeUtil.topSpans.put(sheet.getSheetIndex(), ShapeUtil.getRanges(hiddenColumns));
                    }
                    shapeReader.readShapes(sheet, null, false, getStyleCollector(), shapeUtil);
                    return;
                }
            case 160:
                SheetRecordLoader.readZoom(stream, sheet.getDataSheet(), windowRow);
                return;
            case 171:
                readGlobalColumnWidths();
                return;
            case 176:
                // The pivot reader gets the stream rewound to the record id. If loadSheet takes
                // the records, the method returns; otherwise the position is restored and the
                // record skipped. A failure shows a message on the UI thread and also skips.
                if (pivotReader != null) {
                    int position = stream.available();
                    try {
                        stream.setFlags(position - 2);
                        if (pivotReader.loadSheet(workbook, sheetTable)) {
                            return;
                        }
                    } catch (Exception e1) {
                        MessageDialog.showOnUiThread("w11137");
                    }
                    stream.setFlags(position);
                }
                break;
            case 214:
                readRichString();
                return;
            case 549:
                readDefaultRowHeight();
                return;
            case 574:
                readWindow2();
                return;
            case 638:
                readRk();
                return;
            case 1212:
                readSharedFormula();
                return;
            default:
                break;
        }
        stream.truncate(stream.readInt());
    }

    /**
     * readFormula calls this after one skipped byte, where the anchor row and column of the shared
     * formula follow. The newest shared range whose anchor matches, or that contains that cell, is
     * referenced by index from a new Formula of type 1 on the current formula cell. With no match,
     * the cached result is stored as a plain value.
     */
    private void setSharedFormulaCell(int style) {
        int row = stream.readInt();
        int column = stream.readInt();
        Vector<int[]> ranges = sharedFormulaRanges;
        if (ranges != null) {
            for (int index = ranges.size() - 1; index >= 0; index--) {
                int[] range = sharedFormulaRanges.elementAt(index);
                if (row == range[0] && column == range[1] || row >= range[0] && row <= range[2] && column >= range[1] && column <= range[3]) {
                    ValueWrapper formula = new Formula(1);
                    formula.setIndex(index);
                    formula.setValue(formulaValue);
                    sheet.setCell(formulaRow, formulaColumn, CellCache.getCellWithAttr(formula, style));
                    return;
                }
            }
        }
        sheet.setCell(formulaRow, formulaColumn, CellCache.getCellWithAttr(formulaValue, style));
    }

    /**
     * A missing bundle is logged and numberFormats stays null, so lookupFormatName then finds only
     * formatCodes entries.
     */
    private void loadNumberFormats() {
        try {
            numberFormats = ResourceBundle.getBundle("emo/resource/NumberFormat");
        } catch (MissingResourceException e1) {
            ExceptionLogger.log(e1);
        }
    }

    /**
     * Writes the default window settings (600001 row 5 column 2) and a window count of 1. It also
     * writes a book view row with sheet 1 active and selection {0}, whose index becomes
     * bookViewRow and is listed in book row 11 column 1. It must run after the workbook is created
     * and before WINDOW1 and createDefaultStyles, which read these values.
     */
    private void initWindowSettings() {
        DoorsRecord settings = workbook.getDoorsSheet(600001);
        int[] window = new int[8];
        window[0] = 1;
        window[1] = 1;
        window[6] = 0;
        window[2] = 800;
        window[3] = 600;
        window[4] = 800;
        window[5] = 600;
        settings.setValue(5, 2, window);
        Object[] bookView = {ConstantPool.integerOne, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, ConstantPool.integerZero, 0.5, new int[]{0}, ConstantPool.integerZero};
        DoorsRecord bookSheet = workbook.getDoorsSheet(0);
        bookSheet.setValue(1, 8, ConstantPool.integerZero);
        settings.setValue(5, 1, Integer.valueOf(1));
        bookSheet.setValue(11, 1, new int[]{bookViewRow = workbook.setDoorsRowObject(0, bookView)});
    }

    /**
     * Reads a sheet stored as its own record run, for every layout except a Book/Workbook stream.
     * It makes two passes from the same start. processRecord first gathers fonts, formats, XFs and
     * the palette and builds the styles. processSheetRecord then reads the cells, whose XF indexes
     * are only mapped once every XF is known.
     */
    private void readSheetStream() throws UnsupportedEncodingException {
        hasShapes = false;
        IntArrayList hiddenColumns = this.hiddenColumns;
        if (hiddenColumns != null) {
            hiddenColumns.clear();
        }
        IntArrayList hiddenRows = this.hiddenRows;
        if (hiddenRows != null) {
            hiddenRows.clear();
        }
        int start = stream.available();
        stream.readInt();
        // Only multi-sheet files (biffVersion 3) arrive positioned on the sheet's BOF and check it
        // for a chart substream. The other layouts peek one record id and move back.
        if (biffVersion == 3) {
            int length = stream.readInt();
            int recordStart = stream.available();
            stream.truncate(2);
            int substreamType = stream.readInt();
            stream.setFlags(recordStart + length);
            if (substreamType == 32) {
                // chart sheet
                sheet.setChart(true); // as the BIFF8 twin above: setIApplicationChart keeps the chart only on a type 1 sheet
                sheet.getDataSheet().setValue(201, 3, Byte.valueOf((byte) 1));
                int chartRow = sheet.getDataSheet().addRow(new ShapeStyleAttr[]{new ShapeStyleAttr()});
                ChartObject chart = new ChartObject(sheet.getDataSheet(), chartRow);
                workbook.setIApplicationChart(sheet.getSheetIndex(), chart);
                ChartParser parser = new ChartParser(stream, sheet, chartRow, 1);
                parser.setPalette(palette);
                parser.parse();
                return;
            }
        } else {
            stream.setFlags(start);
        }
        cellWriter.setSheet(sheet);
        StringBuffer formatBuffer = new StringBuffer();
        ignoreOffset((long) stream.available());
        int recordType;
        do {
            recordType = stream.readInt();
            processRecord(recordType, formatBuffer);
        } while (recordType != 10);
        ignoreOffset((long) stream.available());
        if (!hasPalette) {
            palette = FileUtil2.codeTable;
        }
        buildXfStyles();
        stream.setFlags(start);
        sheetTable = sheet.getDataSheet();
        SheetRecordLoader.scale = 1.0F;
        int sheetRecord;
        do {
            sheetRecord = stream.readInt();
            processSheetRecord(sheetRecord);
        } while (sheetRecord != 10);
        // BIFF2 custom formats are collected by getStyleIndex during the cell pass and saved
        // afterwards.
        if (biffVersion == 0) {
            Vector<String> customFormats = this.customFormats;
            if (customFormats != null && customFormats.size() > 0) {
                workbook.setDoorsRowArray(0, 22, this.customFormats.toArray());
            }
        }
        cellWriter.updateDataBaseTables(workbook.getParent(), sheet.getSheetIndex(), workbook.getDoorsSheet(0));
        if (hasShapes) {
            ((AutoShapeManager) sheet.getShapeManager()).saveIds(); // choice: as the twin HtmlWorkbookImporter ends a sheet with shapes (saveIds stores the ids appended by deleteObject(x, false))
        }
    }

    /**
     * Reads COLWIDTH (36) or COLINFO (125) and fills the range's column cells with a style holding
     * the pixel width, options and outline level. A body shorter than 5 bytes switches the reader
     * to the BIFF2 layout for the rest of the stream. Widths are in 256ths of a character: 2560
     * with charWidth 8 gives 2560 * 8 / 256 + 0.5 = 80.5, stored as 80.
     */
    private void readColumnInfo() {
        int length = stream.readInt();
        short options = 0;
        if (length < 5) {
            this.biffVersion = 0;
        }
        int start = stream.available();
        int firstColumn;
        int lastColumn;
        if (this.biffVersion == 0) {
            firstColumn = stream.readStatus();
            lastColumn = stream.readStatus();
        } else {
            firstColumn = stream.readInt();
            lastColumn = stream.readInt();
        }
        int width = stream.readInt();
        byte currentVersion = this.biffVersion;
        int style = -1;
        short level;
        if (currentVersion > 0) {
            style = xfStyles.get(stream.readInt()) - 1;
            int flags = stream.readStatus();
            options = FileUtil2.extractBits(0, 2, (long) flags);
            // A hidden column of width 0 gets width -1. Any column with width 0 or less, or
            // hidden, is added to hiddenColumns.
            boolean hidden = (flags & 1) == 1;
            if (hidden && width == 0) {
                width = -1;
            }
            if (width <= 0 || hidden) {
                for (int column = firstColumn; column <= lastColumn; column++) {
                    this.hiddenColumns.add(column);
                }
            }
            // The outline level is bits 0 to 2 of the next byte. A non-zero level marks the sheet
            // for dealLevelArray at its end.
            level = FileUtil2.extractBits(0, 3, (long) stream.readStatus());
            if (level > 0) {
                hasColumnLevels = true;
                for (int column = firstColumn; column <= lastColumn; column++) {
                    workbook.setColumnLevel(column, level);
                }
            }
        } else {
            level = 0;
        }
        stream.setFlags(start + length);
        CellAttribute columnCell = CellCache.getCellWithAttr(CellCache.getStyle((int) (width * charWidth / 256.0F + 0.5), options, level, -16777216), style); // choice: the column cell style (width, flags, level, colour), as the DbfReader:421-424 twin builds column cells with CellCache.getStyle
        cellWriter.fillColumnCells(firstColumn, lastColumn, columnCell);
    }

    /**
     * Reads a ROW record and passes the height, options, level, style and last column to
     * cellWriter. The height is converted from twentieths of a point with MeasureUtil.SCALE and
     * rounded. A result of 588 or more is replaced by the sheet's default row height.
     */
    private void readRow() {
        int length = stream.readInt();
        int start = stream.available();
        int row = stream.readInt();
        stream.truncate(2);
        int lastColumn = stream.readInt();
        int height = (int) (stream.readInt() * MeasureUtil.SCALE / 20.0F + 0.5);
        if (height >= 588) {
            height = sheet.getDefaultRowHeight();
        }
        byte currentVersion = this.biffVersion;
        short level = 0;
        short options;
        int style;
        // BIFF2 rows: a height of 0 hides the row and becomes -1. When the flag byte is 1, three
        // attribute bytes follow 3 skipped bytes; they reach getStyleIndex as format, attributes
        // and font, in that order of reading.
        if (currentVersion == 0) {
            int hidden;
            if (height == 0) {
                this.hiddenRows.add(row);
                height = -1;
                hidden = 1;
            } else {
                hidden = 0;
            }
            stream.truncate(2);
            if (stream.readStatus() == 1) {
                stream.truncate(3);
                int format = stream.readStatus();
                int attributes = stream.readStatus();
                style = getStyleIndex(stream.readStatus(), format, attributes);
                options = (short) hidden;
            } else {
                options = (short) hidden;
                style = -1;
            }
        } else {
            // Other layouts: a flag byte gives the outline level in bits 0 to 2 and the options in
            // bits 5 and 6. Height 0 forces option bit 0, which records the row as hidden. Flag
            // 0x80 means an XF index follows in the low 12 bits of the next field.
            stream.truncate(4);
            int flags = stream.readStatus();
            long bits = flags;
            level = FileUtil2.extractBits(0, 3, bits);
            if (level > 0) {
                hasRowLevels = true;
                workbook.setRowLevel(row, level);
            }
            options = FileUtil2.extractBits(5, 2, bits);
            if (height == 0) {
                options |= 1;
            }
            if ((options & 1) == 1) {
                this.hiddenRows.add(row);
            }
            if ((flags & 0x80) == 128) {
                stream.truncate(1);
                short xf = FileUtil2.extractBits(0, 12, (long) stream.readInt());
                style = xfStyles.get(xf) - 1;
            } else {
                style = -1;
            }
        }
        stream.setFlags(start + length);
        cellWriter.setFontStyleColor(row, style, options, height, level, lastColumn, false); // choice: setFontStyleColor is the row writer (row, xf, options, height px vs defaultSize, level)
    }

    /**
     * Reads a label cell. BIFF2 has three attribute bytes and a one-byte length; the other layouts
     * have an XF index and a two-byte length. Text is decoded with the charset field, and an empty
     * label stores a null value with its style.
     */
    private void readLabel() {
        int length = stream.readInt();
        int start = stream.available();
        int row = stream.readInt();
        int column = stream.readInt();
        int style;
        int textLength;
        if (biffVersion == 0) {
            int fontByte = stream.readStatus();
            // The font byte loses 64 only when it is at least 64; smaller values pass unchanged.
            style = getStyleIndex(fontByte >= 64 ? fontByte - 64 : fontByte, stream.readStatus(), stream.readStatus());
            textLength = stream.readStatus();
        } else {
            style = xfStyles.get(stream.readInt()) - 1;
            textLength = stream.readInt();
        }
        if (textLength > 0) {
            ensureBuffer(textLength);
            stream.readBytes(buffer, 0, textLength);
            sheet.setCell(row, column, CellCache.getCellWithAttr(new String(buffer, 0, textLength, charset), style));
        } else {
            sheet.setCell(row, column, CellCache.getCellWithAttr(null, style));
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads record 214, a string with font runs; with no runs it becomes a plain text cell. Runs
     * are used only when the body is exactly the text plus 9 plus 2 bytes per run, so 10 text
     * bytes and 2 runs need 23. Each run's length is the next run's start, read ahead and rewound,
     * minus its own start, and the last run reaches the end: starts 0 and 4 in 10 bytes give 4 and
     * 6. A negative start or a non-positive length falls back to plain text.
     */
    private void readRichString() {
        int length = stream.readInt();
        int start = stream.available();
        int row = stream.readInt();
        int column = stream.readInt();
        int style = xfStyles.get(stream.readInt()) - 1;
        int textLength = stream.readInt();
        ensureBuffer(textLength);
        stream.readBytes(buffer, 0, textLength);
        String text = new String(buffer, 0, textLength);
        try {
            int runCount = stream.readStatus();
            CellAttribute cell;
            if (runCount == 0) {
                cell = CellCache.getCellWithAttr(text, style);
                sheet.setCell(row, column, cell);
            } else if (textLength + 9 + runCount * 2 == length) {
                int[][] runs = new int[runCount][3];
                int invalid = 0;
                for (int run = 0; run < runCount; run++) {
                    int runStart;
                    int fontIndex;
                    int runLength;
                    if (run < runCount - 1) {
                        runStart = stream.readStatus();
                        fontIndex = stream.readStatus();
                        int position = stream.available();
                        runLength = stream.readStatus() - runStart;
                        stream.setFlags(position);
                    } else {
                        runStart = stream.readStatus();
                        fontIndex = stream.readStatus();
                        runLength = textLength - runStart;
                    }
                    runs[run][0] = runStart;
                    runs[run][1] = fontIndex;
                    runs[run][2] = runLength;
                    if (invalid == 0 && (runStart < 0 || runLength <= 0)) {
                        invalid = 1;
                    }
                }
                if (invalid == 0) {
                    cell = CellCache.getCellWithAttr(buildRichText(runs, buffer), style);
                } else {
                    cell = CellCache.getCellWithAttr(text, style);
                }
                sheet.setCell(row, column, cell);
            }
        } catch (Exception e1) {
            ExceptionLogger.log(e1);
            sheet.setCell(row, column, CellCache.getCellWithAttr(text, style));
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads a NAME record. The name goes to book row 17 at column nameIndex, and its formula,
     * unless flag bit 2 is set, is parsed and added as a DefinedName to book row 21. Built-in
     * names (flag bit 5) get their text from builtinNameFor. Any exception abandons the rest of
     * the record, and the final jump still moves past it.
     */
    private void readName() {
        int length = stream.readInt();
        int start = stream.available();
        try {
            int flags = stream.readInt();
            stream.truncate(1);
            int nameLength = stream.readStatus();
            int formulaLength = stream.readInt();
            int sheetPosition;
            if (biffVersion == 4) {
                stream.truncate(2);
                sheetPosition = stream.readInt();
                stream.truncate(4);
            } else {
                sheetPosition = 0;
            }
            String name;
            if (nameLength > 0 && (flags & 0x20) != 32) {
                stream.readBytes(buffer, 0, nameLength);
                name = new String(buffer, 0, nameLength);
            } else {
                name = BiffSheetReader2.builtinNameFor(stream.readStatus());
            }
            // Extra parser data is what follows the formula: the body less the fixed header (14
            // for biffVersion 4, 6 otherwise), the name and the formula. A 30-byte body with a
            // 5-byte name and an 11-byte formula leaves 30 - 14 - 5 - 11 = 0. Extra bytes are read
            // ahead and the position restored, so parsing starts at the formula.
            int extraLength = (biffVersion == 4 ? length - 14 : length - 6) - nameLength - formulaLength;
            String definedName = CellTextUtil.sanitizeName(name);
            DoorsRecord bookSheet = workbook.getDoorsSheet(0);
            bookSheet.setValue(17, nameIndex, definedName);
            nameIndex++;
            if (extraLength > 0) {
                int position = stream.available();
                stream.truncate(formulaLength);
                formulaEncoder.extraData = new byte[extraLength];
                stream.readBytes(formulaEncoder.extraData, 0, extraLength);
                stream.setFlags(position);
            }
            if (formulaLength > 0 && (flags & 4) != 4) {
                ValueWrapper formula = formulaEncoder.parseTokensChecked(formulaLength, null, null, biffVersion);
                if (formula != null && definedName != null) {
                    byte[] tokens = formulaEncoder.getResult();
                    if (tokens != null) {
                        DefinedName entry = new DefinedName();
                        if (sheetPosition > 0) {
                            entry.setCount(sheetPosition);
                        }
                        entry.setName(definedName);
                        entry.setFormula(formula);
                        bookSheet.setValue(21, bookSheet.getRowLength(21), entry);
                        // remember autofilter ranges for the AUTOFILTER records
                        if (sheetPosition > 0 && ("_FilterDatabase".equals(definedName) || "_FilterDatenbank".equals(definedName))) {
                            // The token copy gets the sheet position in byte 0, which
                            // readSharedFormulaHeader compares with the sheet index.
                            if (formulaEncoder.chunks == null) {
                                formulaEncoder.chunks = new Vector<>();
                            }
                            byte[] range = (byte[]) tokens.clone();
                            range[0] = (byte) sheetPosition;
                            formulaEncoder.chunks.addElement(range);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            // a malformed name record is skipped
        }
        stream.setFlags(start + length);
    }

    /**
     * Record 2 always uses the three attribute bytes; the value read by readInt is stored as a
     * Long.
     */
    private void readInteger() {
        int length = stream.readInt();
        int start = stream.available();
        int row = stream.readInt();
        int column = stream.readInt();
        int style = getStyleIndex(stream.readStatus() - 64, stream.readStatus(), stream.readStatus());
        sheet.setCell(row, column, CellCache.getCellWithAttr(Long.valueOf(stream.readInt()), style));
        stream.setFlags(start + length);
    }

    /**
     * Whole numbers become Long and the rest Double, so 3.0 is stored as 3 and 2.5 stays a Double.
     */
    private void readNumber() {
        int length = stream.readInt();
        int start = stream.available();
        int row = stream.readInt();
        int column = stream.readInt();
        int style;
        if (biffVersion == 0) {
            style = getStyleIndex(stream.readStatus() - 64, stream.readStatus(), stream.readStatus());
        } else {
            style = xfStyles.get(stream.readInt()) - 1;
        }
        double number = stream.readDouble();
        long whole = (long) number;
        if (whole == number) {
            sheet.setCell(row, column, CellCache.getCellWithAttr(Long.valueOf(whole), style));
        } else {
            sheet.setCell(row, column, CellCache.getCellWithAttr(Double.valueOf(number), style));
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads a FORMULA record: cell, style, the cached result through readCellValue, then the token
     * length in the version's layout, the parsed tokens and, for string results, a following
     * STRING record. remaining counts the body bytes not yet read, so the bytes after the tokens
     * can go to the parser as extra data. For biffVersion 4 a body of 40 gives 40 - 4 - 2 - 8 - 8
     * = 18, so 14 token bytes leave 4 extra bytes.
     */
    private void readFormula() {
        int length = stream.readInt();
        int start = stream.available();
        formulaRow = stream.readInt();
        formulaColumn = stream.readInt();
        int remaining = length - 4;
        int style;
        if (this.biffVersion == 0) {
            style = getStyleIndex(stream.readStatus() - 64, stream.readStatus(), stream.readStatus());
            remaining -= 3;
        } else {
            style = xfStyles.get(stream.readInt()) - 1;
            remaining -= 2;
        }
        remaining -= 8;
        // formulaValue stays set after this record, because ARRAY and SHRFMLA records that follow
        // use it for the same cell.
        formulaValue = cellWriter.readCellValue(stream);
        byte currentVersion = this.biffVersion;
        int formulaLength;
        if (currentVersion == 0) {
            stream.truncate(1);
            formulaLength = stream.readStatus();
            remaining -= 2;
        } else if (currentVersion == 4) {
            int flags = stream.readInt();
            stream.truncate(4);
            formulaLength = stream.readInt();
            // part of a shared formula
            if ((flags & 8) == 8) {
                stream.truncate(1);
                setSharedFormulaCell(style);
                stream.setFlags(start + length);
                return;
            }
            remaining -= 8;
        } else {
            stream.truncate(2);
            formulaLength = stream.readInt();
            remaining -= 4;
        }
        int extraLength = remaining - formulaLength;
        if (extraLength > 0) {
            byte[] extra = new byte[extraLength];
            int position = stream.available();
            stream.readBytes(extra, 0, extraLength);
            formulaEncoder.extraData = extra;
            stream.setFlags(position);
        }
        ValueWrapper formula;
        // A parse failure leaves the cell unchanged and skips the record.
        try {
            formula = formulaEncoder.parseTokensChecked(formulaLength, shapeRelatedFormulas, arrayRanges, this.biffVersion);
        } catch (Exception e1) {
            stream.setFlags(start + length);
            return;
        }
        stream.setFlags(start + length);
        Object value = formulaValue;
        // The look-ahead runs when the cached result is null or is the very "" instance the
        // comparison names.
        if (value == null || value == "") {
            // a string result follows in a STRING record
            int position = stream.available();
            // Any id other than 7 or 519 moves the stream back. A STRING record is consumed to its
            // end, and its text becomes formulaValue.
            int nextType = stream.readInt();
            if (nextType != 7 && nextType != 519) {
                stream.setFlags(position);
            } else {
                int stringLength = stream.readInt();
                int textLength;
                if (this.biffVersion == 0) {
                    textLength = stream.readStatus();
                } else {
                    textLength = stream.readInt();
                }
                if (textLength > 0) {
                    ensureBuffer(textLength);
                    stream.readBytes(buffer, 0, textLength);
                    formulaValue = new String(buffer, 0, textLength);
                }
                stream.setFlags(position + stringLength + 4);
            }
        }
        if (formula != null) {
            formula.setValue(formulaValue);
            sheet.setCell(formulaRow, formulaColumn, CellCache.getCellWithAttr(formula, style));
        } else {
            // Without parsed tokens, an existing ValueWrapper of formula type 3 takes the new
            // value, and any other existing ValueWrapper is left untouched. A cell holding no
            // ValueWrapper gets the plain value.
            CellAttribute existing = cellWriter.getCell(formulaRow, formulaColumn);
            if (existing != null && existing.getCellValue() instanceof ValueWrapper) {
                ValueWrapper cellValue = (ValueWrapper) existing.getCellValue();
                if (cellValue.getFormulaType() == 3) {
                    cellValue.setValue(formulaValue);
                    sheet.setCell(formulaRow, formulaColumn, CellCache.getCellWithAttr(cellValue, style));
                }
            } else {
                sheet.setCell(formulaRow, formulaColumn, CellCache.getCellWithAttr(formulaValue, style));
            }
        }
    }

    /**
     * Reads an ARRAY record, which applies to the cell of the preceding FORMULA record. Rows are
     * two bytes and columns one byte each. The token length follows 6 skipped bytes for
     * biffVersion 4, 1 for BIFF2 and 2 otherwise. A clone of the parsed formula and its range go
     * to shapeRelatedFormulas and arrayRanges at the same position. The range is registered with
     * workbook.addKey, and the cell keeps its existing style.
     */
    private void readArray() throws UnsupportedEncodingException {
        int length = stream.readInt();
        int start = stream.available();
        int firstRow = stream.readInt();
        int lastRow = stream.readInt();
        int firstColumn = stream.readStatus();
        int lastColumn = stream.readStatus();
        byte currentVersion = this.biffVersion;
        int formulaLength;
        if (currentVersion == 4) {
            stream.truncate(6);
            formulaLength = stream.readInt();
        } else if (currentVersion <= 0) {
            stream.truncate(1);
            formulaLength = stream.readStatus();
        } else {
            stream.truncate(2);
            formulaLength = stream.readInt();
        }
        // Both vectors are created together and passed to every later formula parse.
        if (shapeRelatedFormulas == null) {
            shapeRelatedFormulas = new Vector<>(4);
            arrayRanges = new Vector<>(4);
        }
        ValueWrapper formula = formulaEncoder.parseTokensChecked(formulaLength, shapeRelatedFormulas, arrayRanges, this.biffVersion);
        if (formula != null) {
            formula.setFormulaType(2);
            shapeRelatedFormulas.addElement((ValueWrapper) ((DoorsObject) formula).clone());
            arrayRanges.addElement(new int[]{firstRow, firstColumn, lastRow, lastColumn});
            formula.setValue(formulaValue);
            workbook.addKey(workbook.getBookName(), sheet.getSheetIndex(), firstRow, firstColumn, lastRow, lastColumn); // choice: Workbook.addKey (same name and form) keeps array ranges in key 213, read back by SSToXLSX.processArrayFormula
            CellAttribute cell = cellWriter.getCell(formulaRow, formulaColumn);
            int style = cell != null ? cell.getAttrIndex() : -1;
            sheet.setCell(formulaRow, formulaColumn, CellCache.getCellWithAttr(formula, style));
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads a SHRFMLA record, applied to the cell of the preceding FORMULA record. Equal tokens on
     * the rows just below an existing range extend that range through mergeSharedFormula.
     * Otherwise the tokens are parsed relative to the range's first cell (rowBase and colBase) and
     * stored once in a new sheet-table row. The cell then gets a Formula of type 1 whose index is
     * the range's position.
     */
    private void readSharedFormula() {
        if (sharedFormulaRanges == null) {
            sharedFormulaRanges = new Vector<>(4);
            sharedFormulaTokens = new Vector<>();
        }
        int length = stream.readInt();
        int start = stream.available();
        try {
            int firstRow = stream.readInt();
            int lastRow = stream.readInt();
            int firstColumn = stream.readStatus();
            int lastColumn = stream.readStatus();
            stream.truncate(2);
            int formulaLength = stream.readInt();
            int tokenStart = stream.available();
            // The token bytes are the body less the 10 bytes of range, two skipped bytes and the
            // length field. Bytes past formulaLength are extra data, read ahead and rewound.
            int tokenLength = length - 10;
            byte[] tokens = new byte[tokenLength];
            stream.readBytes(tokens, 0, tokenLength);
            int index = mergeSharedFormula(tokens, firstRow, firstColumn, lastRow, lastColumn);
            if (index == -1) {
                stream.setFlags(tokenStart);
                int extraLength = tokenLength - formulaLength;
                if (extraLength > 0) {
                    stream.truncate(formulaLength);
                    formulaEncoder.extraData = new byte[extraLength];
                    stream.readBytes(formulaEncoder.extraData, 0, extraLength);
                    stream.setFlags(tokenStart);
                }
                index = sharedFormulaRanges.size();
                formulaEncoder.rowBase = firstRow;
                formulaEncoder.colBase = firstColumn;
                ValueWrapper parsed = formulaEncoder.parseTokensChecked(formulaLength, shapeRelatedFormulas, arrayRanges, biffVersion);
                if (parsed == null) {
                    stream.setFlags(start + length);
                    return;
                }
                Object[] shared = {firstRow, firstColumn, new CellRange(firstRow, firstColumn, lastRow, lastColumn), parsed};
                sharedFormulaRanges.addElement(new int[]{firstRow, firstColumn, lastRow, lastColumn, sheetTable.addRow(shared)});
                sharedFormulaTokens.addElement(tokens);
            }
            ValueWrapper formula = new Formula();
            formula.setFormulaType(1);
            formula.setIndex(index);
            formula.setValue(formulaValue);
            CellAttribute cell = cellWriter.getCell(formulaRow, formulaColumn);
            int style = cell != null ? cell.getAttrIndex() : -1;
            sheet.setCell(formulaRow, formulaColumn, CellCache.getCellWithAttr(formula, style));
        } catch (Exception e1) {
            ExceptionLogger.log(e1);
        }
        stream.setFlags(start + length);
    }

    /**
     * A blank cell keeps only its style; its value is null.
     */
    private void readBlank() {
        int length = stream.readInt();
        int start = stream.available();
        int row = stream.readInt();
        int column = stream.readInt();
        int style = biffVersion == 0 ? getStyleIndex(stream.readStatus() - 64, stream.readStatus(), stream.readStatus()) : xfStyles.get(stream.readInt()) - 1;
        stream.setFlags(start + length);
        sheet.setCell(row, column, CellCache.getCellWithAttr(null, style));
    }

    /**
     * Reads a MULBLANK record: one XF index per cell after the row and first column. The 6 bytes
     * of row, first column and last column are excluded, so a body of 12 gives (12 - 6) >> 1 = 3
     * cells. A run of equal XFs reuses one cell object.
     */
    private void readMulBlank() {
        int length = stream.readInt();
        int start = stream.available();
        try {
            int row = stream.readInt();
            int column = stream.readInt();
            int count = length - 6 >> 1;
            int lastXf = -1;
            CellAttribute cell = null;
            for (int index = 0; index < count; index++) {
                int xf = stream.readInt();
                if (xf >= 0) {
                    if (lastXf != xf) {
                        cell = CellCache.getCellWithAttr(null, xfStyles.get(xf) - 1);
                        lastXf = xf;
                    }
                    sheet.setCell(row, column + index, cell);
                }
            }
        } catch (Exception e1) {
            ExceptionLogger.log(e1);
        }
        stream.setFlags(start + length);
    }

    /**
     * Record 85 gives a default width in characters; one is added and the sum multiplied by
     * charWidth. So 8 with charWidth 8 gives (8 + 1) * 8 = 72 pixels, stored through
     * UnitConverter.fromInt in sheet row 201 column 7.
     */
    void readDefaultColumnWidth() {
        int length = stream.readInt();
        int start = stream.available();
        int width = (int) ((stream.readInt() + 1) * charWidth + 0.5);
        sheetTable.setValue(201, 7, Double.valueOf(UnitConverter.fromInt(width)));
        stream.setFlags(start + length);
    }

    /**
     * Entry point; only modes 1 (create) and 2 (open) do anything. With a compound document, the
     * Book/Workbook stream is read. Otherwise the raw stream is checked for a chart file and then
     * dispatched on its BOF id: 9 BIFF2, 521 version 1, 1033 multi-sheet (3) or single sheet (2),
     * and 2057 a single sheet decided later (-1). Other ids read nothing. Header and footer text,
     * save state, extern sheets and recovery are applied afterwards.
     */
    @Override
    public void buildFile(int mode) throws FormulaException, UnsupportedEncodingException {
        if (mode != 1 && mode != 2) {
            return;
        }
        shapeUtil = new ShapeUtil();
        // Default character width until the first font is read.
        charWidth = 8;
        if (compoundDocument != null) {
            readWorkbook(mode);
            return;
        }
        File file = this.file;
        DataStream input;
        if (file != null) {
            input = new FileBuffer(file, "r");
            this.stream = input;
        } else {
            byte[] data = this.data;
            if (data != null) {
                input = new FileBackedBuffer(data, "r", 2048);
                this.stream = input;
            }
        }
        if (tryLoadDocument(mode)) {
            return;
        }
        version = this.stream.readVersion();
        this.stream.setFlags(0);
        int bofType = this.stream.readInt();
        stream.truncate(stream.readInt());
        // the BOF record id tells the BIFF version
        if (bofType != 9) {
            if (bofType != 521) {
                if (bofType != 1033) {
                    if (bofType == 2057) {
                        biffVersion = (byte) -1;
                        readSingleSheetFile(mode);
                    }
                } else {
                    // For BOF 1033 the BOUNDSHEET records are counted first. sheetStartPos ends
                    // just past the last one, and a count of 0 means a single-sheet file.
                    sheetCount = 0;
                    int start = this.stream.available();
                    sheetTitles = new Vector<>();
                    int recordType;
                    do {
                        recordType = this.stream.readInt();
                        if (recordType != 133) {
                            stream.truncate(stream.readInt());
                        } else {
                            int length = this.stream.readInt();
                            int recordStart = this.stream.available();
                            // These BOUNDSHEET records begin with the name length, and the name is
                            // decoded with the platform default charset.
                            int nameLength = this.stream.readStatus();
                            if (nameLength > 0) {
                                this.stream.readBytes(buffer, 0, nameLength);
                                sheetTitles.addElement(new String(buffer, 0, nameLength));
                            } else {
                                sheetTitles.addElement(null);
                            }
                            sheetCount++;
                            this.stream.setFlags(length + recordStart);
                            sheetStartPos = this.stream.available();
                        }
                    } while (recordType != 10);
                    this.stream.setFlags(start);
                    if (sheetCount != 0) {
                        biffVersion = 3;
                        readBiff4Workbook(mode);
                    } else {
                        biffVersion = 2;
                        readSingleSheetFile(mode);
                    }
                }
            } else {
                biffVersion = 1;
                readSingleSheetFile(mode);
            }
        } else {
            biffVersion = 0;
            readSingleSheetFile(mode);
        }
        applyHeaderFooter();
        Workbook workbook = this.workbook;
        if (workbook != null) {
            workbook.getMainSave().setSaveState(1);
            this.workbook.setScrap(true);
            applyExternSheets();
            this.workbook.setRefresh(true);
            this.workbook.recoverData();
        }
    }

    /**
     * Record 549: flag bit 0 sets sheet row 201 column 5 to 1. Bit 1 sets bit 0 of column 4 and
     * asks cellWriter to refresh. The height, converted as in readRow, becomes cellWriter's
     * default size and is stored in column 6.
     */
    void readDefaultRowHeight() {
        int length = stream.readInt();
        int start = stream.available();
        int flags = stream.readStatus();
        if ((flags & 1) == 1) {
            sheetTable.setValue(201, 5, Integer.valueOf(1));
        }
        stream.truncate(1);
        if ((flags & 2) == 2) {
            Integer current = (Integer) sheetTable.getValue(201, 4);
            int value = current != null ? current.intValue() : 0;
            sheetTable.setValue(201, 4, Integer.valueOf(value | 1));
            cellWriter.setForceRefresh(true); // choice: default rows hidden (sheet flag bit 0 of 201,4), as HtmlWorkbookImporter's ZEROHEIGHT twin sets the same bit and calls setForceRefresh(true)
        }
        int height = (int) (stream.readInt() * MeasureUtil.SCALE / 20.0F + 0.5);
        cellWriter.setDefaultSize(height);
        sheetTable.setValue(201, 6, Double.valueOf(UnitConverter.fromInt(height)));
        stream.setFlags(length + start);
    }

    /**
     * Fixed file type code 5.
     */
    @Override
    public int getFileType() {
        return 5;
    }

    /**
     * Makes sure FileFormatUtil's directories exist before reading.
     */
    @Override
    public void prepare() {
        FileFormatUtil.ensureDirectories();
    }

    @Override
    public void finish() {}

    /**
     * Valid only after buildFile created the workbook.
     */
    @Override
    public DoorsDocument getDocument() {
        return workbook.getParent();
    }

    /**
     * Drops every collection and helper, releases the formula encoder, shape helpers and style
     * collector, and closes the compound document; the reader cannot be used afterwards.
     * formulaEncoder, styleIndexes, hiddenRows and hiddenColumns are used without a null check, so
     * it expects a completed buildFile and a single call.
     */
    @Override
    public void dispose() {
        Vector<String> formats = this.formats;
        if (formats != null) {
            formats.clear();
            this.formats = null;
        }
        Vector<TextStyle> fonts = this.fonts;
        if (fonts != null) {
            fonts.clear();
            this.fonts = null;
        }
        IntArrayList xfFonts = this.xfFonts;
        if (xfFonts != null) {
            xfFonts.clear();
            this.xfFonts = null;
        }
        DataStream stream = this.stream;
        if (stream != null) {
            stream.mark();
            this.stream = null;
        }
        ShapeRecordReader shapeReader = this.shapeReader;
        if (shapeReader != null) {
            shapeReader.dispose();
        }
        buffer = null;
        Vector<int[]> fontColors = this.fontColors;
        if (fontColors != null) {
            fontColors.clear();
            this.fontColors = null;
        }
        Vector<int[]> xfRecords = this.xfRecords;
        if (xfRecords != null) {
            xfRecords.clear();
            this.xfRecords = null;
        }
        Hashtable<String, String> formatCodes = this.formatCodes;
        if (formatCodes != null) {
            formatCodes.clear();
            this.formatCodes = null;
        }
        Vector<ValueWrapper> shapeRelatedFormulas = this.shapeRelatedFormulas;
        if (shapeRelatedFormulas != null) {
            shapeRelatedFormulas.clear();
            this.shapeRelatedFormulas = null;
        }
        Vector<int[]> arrayRanges = this.arrayRanges;
        if (arrayRanges != null) {
            arrayRanges.clear();
            this.arrayRanges = null;
        }
        Vector<int[]> sharedFormulaRanges = this.sharedFormulaRanges;
        if (sharedFormulaRanges != null) {
            sharedFormulaRanges.clear();
            this.sharedFormulaRanges = null;
        }
        Vector<byte[]> sharedFormulaTokens = this.sharedFormulaTokens;
        if (sharedFormulaTokens != null) {
            sharedFormulaTokens.clear();
            this.sharedFormulaTokens = null;
        }
        Vector<String> sheetTitles = this.sheetTitles;
        if (sheetTitles != null) {
            sheetTitles.clear();
            this.sheetTitles = null;
        }
        Vector<String> customFormats = this.customFormats;
        if (customFormats != null) {
            customFormats.clear();
            this.customFormats = null;
        }
        palette = null;
        styleIndexes.clear();
        styleIndexes = null;
        hiddenRows.clear();
        hiddenRows = null;
        hiddenColumns.clear();
        hiddenColumns = null;
        xfStyles = null;
        richTextStyles = null;
        formulaEncoder.release();
        formulaEncoder = null;
        FileContext styleCollector = this.styleCollector;
        if (styleCollector != null) {
            styleCollector.reset();
            this.styleCollector = null;
        }
        ShapeUtil shapeUtil = this.shapeUtil;
        if (shapeUtil != null) {
            shapeUtil.release();
            this.shapeUtil = null;
        }
        CompoundDocument document = compoundDocument;
        if (document != null) {
            document.close();
            compoundDocument = null;
        }
        data = null;
        Hashtable<Long, Long> longCache = this.longCache;
        if (longCache != null) {
            longCache.clear();
            this.longCache = null;
        }
        Hashtable<Double, Double> doubleCache = this.doubleCache;
        if (doubleCache != null) {
            doubleCache.clear();
            this.doubleCache = null;
        }
        auxStyles = null;
    }

    /**
     * Record 171 is a bit set over columns, 16 to a word. Each set bit gives that column the
     * standard column cell, whose style comes from the last cell of row 0. The first field divided
     * by 2 gives the word count, so 32 means 16 words and 256 columns, and an all-ones word fills
     * 16 columns at once. A null cell is stored at row 0 column 255 before the columns are filled.
     */
    void readGlobalColumnWidths() {
        int length = stream.readInt();
        int start = stream.available();
        int count = stream.readInt() / 2;
        int cellCount = sheet.rowLength(0);
        CellAttribute lastCell = sheet.getCell(0, cellCount - 1);
        int style = lastCell != null ? lastCell.getAttrIndex() : -1;
        CellAttribute standardColumn = CellCache.getCellWithAttr(CellCache.getStyle(-1, 0, 0, UiColors.getDefaultColor()), style); // choice: as :2381, the DbfReader:419 column cell twin
        sheet.setCell(0, 255, (CellAttribute) null);
        int column = 0;
        // each bit marks a column that uses the standard width
        for (int index = 0; index < count; index++) {
            int bits = stream.readInt();
            if (bits == 65535) {
                cellWriter.fillColumnCells(column, column + 15, standardColumn);
                column += 16;
            } else {
                for (int bit = 0; bit < 16; bit++) {
                    if (FileUtil2.extractBits(bit, 1, (long) bits) == 1) {
                        cellWriter.fillColumnCells(column, column, standardColumn);
                    }
                    column++;
                }
            }
        }
        stream.setFlags(length + start);
    }

    /**
     * Writes the extern sheet references collected by the formula encoder into the extern data
     * table. Row 2 describes the own book, and row 1 gets {0, first sheet, last sheet} at each
     * reference's position. Each entry is first * 10000 + last plus one, so 0 means unused, and
     * 20004 gives sheets 2 and 3. A first sheet past the sheet count becomes -1, and a last sheet
     * past it stays -1.
     */
    void applyExternSheets() {
        IntArrayList externSheets = formulaEncoder.indexList;
        if (externSheets == null) {
            return;
        }
        DoorsRecord table = workbook.getExternDataManagerFC().getTable();
        // choice: EMPTY/DEFAULT read as integerZero/integerOne, as the own-book entry in ExternalRefTable
        table.setValue(2, 2, ConstantPool.integerZero);
        table.setValue(2, 4, ConstantPool.integerOne);
        table.setValue(2, 5, Boolean.FALSE);
        int count = workbook.getSheetCount();
        for (int index = externSheets.size() - 1; index >= 0; index--) {
            int reference = externSheets.get(index) - 1;
            if (reference >= 0) {
                int firstSheet = reference / 10000;
                int lastSheet = -1;
                if (firstSheet >= count) {
                    firstSheet = -1;
                }
                int second = reference % 10000;
                if (second < count) {
                    lastSheet = second;
                }
                table.setValue(1, index, new int[]{0, firstSheet, lastSheet});
            }
        }
    }

    /**
     * Created on first use and shared by the notes, shapes and charts of all sheets; readSheet and
     * readSheetStream point it at the current sheet.
     */
    public FileContext getStyleCollector() {
        if (styleCollector == null) {
            styleCollector = new FileContext();
        }
        return styleCollector;
    }

    /**
     * Created on first use and passed to every ShapeRecordReader this reader makes.
     */
    public OleEmbedExtractor getAuxStyles() {
        if (auxStyles == null) {
            auxStyles = new OleEmbedExtractor();
        }
        return auxStyles;
    }
}
