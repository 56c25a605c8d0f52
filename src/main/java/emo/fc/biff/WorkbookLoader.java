package emo.fc.biff;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.ui.widget.FormatAttributes;
import emo.book.model.Workbook;
import emo.commonkit.font.FontFileParseKit;
import emo.editor.control.EditableObject;
import emo.fc.compound.CompoundDocument;
import emo.fc.convert.Bounds;
import emo.fc.convert.FileContext;
import emo.fc.convert.OleEmbedExtractor;
import emo.fc.para.ParaAttributes;
import emo.fileconvert.LoadTask;
import emo.i.build.AbstractBuilder;
import emo.i.build.DataStream;
import emo.style.FormulaException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads a BIFF8 workbook (the "Workbook" stream of a compound document) and holds the state the
 * BIFF readers share while it is read: the colour palette, the fonts, the number formats and the
 * drawing cache. BiffSheetReader2 reads the workbook globals into it; BinaryRecordParser reads the
 * cells of the sheets.
 */
public class WorkbookLoader extends AbstractBuilder {

    /** The colour palette of the workbook (PALETTE record, or the default table). */
    public com.android.a.a.g[] colorPalette;

    /** The built-in number formats of the file's version, loaded from the raw resource. */
    public Properties docProperties;

    /** The FONT records in file order: each the values BiffSheetReader2.readFontInfo keeps. */
    public Vector<int[]> fontInfos = new Vector<>();

    /** The font names of the FONT records, in the order of fontInfos. */
    public Vector<String> fontNames = new Vector<>();

    /** The FORMAT records: format code by the hex string of its index. */
    public Hashtable<String, String> resourceStrings = new Hashtable<>();

    /** The drawing records the shape reader puts aside, by shape id, for after the sheets are read. */
    public final DrawingState shapeLoader = new DrawingState();

    /** The comment (note) shapes of the sheets, by object id and in reading order. */
    public CommentShapes commentHolder = new CommentShapes();

    CompoundDocument compoundDocument;
    private File file;
    private String filePath;
    private LoadTask task;
    // choice: the fast-validation flag DocumentLoader passes is kept; no reader asks for it yet
    private boolean validateFast;
    private Workbook workbook;
    private FileContext layoutCache;
    private OleEmbedExtractor formatCache;

    public WorkbookLoader(CompoundDocument doc, File file, LoadTask task) {
        this(doc, file, task, false);
    }

    public WorkbookLoader(CompoundDocument doc, File file, LoadTask task, boolean validateFast) {
        this.compoundDocument = doc;
        this.file = file;
        this.filePath = file.getAbsolutePath();
        this.task = task;
        this.validateFast = validateFast;
    }

    public WorkbookLoader(CompoundDocument doc, String name, LoadTask task) {
        this.compoundDocument = doc;
        this.filePath = name;
        this.task = task;
    }

    /**
     * The drawing cache of the workbook (shapes, pictures and their attributes), made on first use,
     * as BiffWorkbookReader keeps its own.
     */
    public FileContext getLayoutCache() {
        if (layoutCache == null) {
            layoutCache = new FileContext();
        }
        return layoutCache;
    }

    /** The extractor of embedded objects and templates of the workbook, made on first use. */
    public OleEmbedExtractor getFormatCache() {
        if (formatCache == null) {
            formatCache = new OleEmbedExtractor();
        }
        return formatCache;
    }

    /**
     * The format code of a number format key: the FORMAT record of the file, else the built-in
     * format of that key ("INNER_" keys), else "General".
     */
    public String resolveFontName(String key) {
        String format = resourceStrings.get(key);
        if (format == null && docProperties != null) {
            format = docProperties.getProperty(key);
        }
        return format != null ? format : "General";
    }

    /**
     * The character format of a FONT record of the workbook by its BIFF index (index 4 is not
     * written, so later indexes move down one), as BiffSheetReader2 reads a font into a cell
     * style: name, size in points, italic, bold (weight 700) and the palette colour.
     */
    public FormatAttributes getFontFormat(int index) {
        FormatAttributes attr = new FormatAttributes();
        if (index >= 4) {
            index--;
        }
        if (index < 0 || index >= fontInfos.size()) {
            return attr;
        }
        int[] fontInfo = fontInfos.elementAt(index);
        // the slots of the twin ChartParser.createTextRecord (a chart FONT record): East Asian name in label, else text; bold 1 + italic 2 in alignment
        if (index < fontNames.size()) {
            String name = fontNames.elementAt(index);
            if (FontFileParseKit.isCJKFont(name)) {
                attr.setLabel(name);
            } else {
                attr.setText(name);
            }
        }
        attr.setPointSize(fontInfo[0] / 20F);
        attr.setAlignmentInt((fontInfo[4] == 0x02BC ? 1 : 0) + (fontInfo[1] == 1 ? 2 : 0));
        int colorIndex = fontInfo[3];
        if (colorIndex > 0x00 && colorIndex < 0x08) {
            colorIndex += 0x08;
        }
        if (colorPalette != null && colorIndex >= 0x08 && colorIndex < 0x40 && colorIndex < colorPalette.length
                && colorPalette[colorIndex] != null) {
            attr.setBackColor(colorPalette[colorIndex]);
        }
        return attr;
    }

    /**
     * Fills a run's character attributes from a FONT record of the workbook by its BIFF index
     * (index 4 is not written, so later indexes move down one), with the fields and codes
     * BiffSheetReader2.applyFormatToStyle takes into a cell style: name, size in points, italic,
     * strike, palette colour, bold (weight 700), super/subscript and single/double underline.
     * Every run field is written (no colour is the automatic one, no script or underline is 0), so
     * a refill in place leaves nothing of the previous font. With clear set the entries of the
     * previous fill are dropped first. An unknown index leaves the attributes as they are.
     */
    public void fillStyle(int index, ParaAttributes attr, boolean clear) {
        if (clear) {
            attr.clear();
        }
        if (index >= 4) {
            index--;
        }
        if (index < 0 || index >= fontInfos.size()) {
            return;
        }
        int[] fontInfo = fontInfos.elementAt(index);
        if (index < fontNames.size()) {
            // choice: a cell font names both the Latin and the East Asian font (StyleParser rFonts ascii/eastAsia)
            attr.setTextD(fontNames.elementAt(index));
            attr.setTextE(fontNames.elementAt(index));
        }
        attr.setFontSize(fontInfo[0] / 20F);
        attr.setItalic(fontInfo[1] == 1);
        attr.setStrike(fontInfo[2] == 1 ? 0x01 : 0x00);
        int colorIndex = fontInfo[3];
        if (colorIndex > 0x00 && colorIndex < 0x08) {
            colorIndex += 0x08;
        }
        if (colorPalette != null && colorIndex >= 0x08 && colorIndex < 0x40 && colorIndex < colorPalette.length) {
            attr.setColor(colorPalette[colorIndex]);
        } else {
            colorIndex = 0;
            attr.setColor(null);
        }
        attr.setBold(fontInfo[4] == 0x02BC);
        attr.setInt297(fontInfo[5] == 0x01 || fontInfo[5] == 0x02 ? fontInfo[5] : 0);
        int underline = fontInfo[6];
        if (underline == 0x01 || underline == 0x21 || underline == 0x02 || underline == 0x22) {
            attr.setUnderline(underline == 0x01 || underline == 0x21 ? 2 : 3);
            if (colorPalette != null && colorIndex < colorPalette.length) {
                attr.setColor299(colorPalette[colorIndex]);
            }
        } else {
            attr.setUnderline(0);
        }
    }

    /**
     * The value of an RK number: bit 0 divides by 100, bit 1 marks a 30-bit integer, else the bits
     * are the high 30 bits of an IEEE double. A whole value is a Long, else a Double.
     */
    public Object decodeRkNumber(long value) {
        boolean divided = (value & 1L) != 0;
        double number;
        if ((value & 2L) != 0) {
            number = (int) value >> 2;
        } else {
            number = Double.longBitsToDouble((value & 0xFFFFFFFCL) << 32);
        }
        if (divided) {
            number /= 100.0;
        }
        long whole = (long) number;
        if (whole == number) {
            return Long.valueOf(whole);
        }
        return Double.valueOf(number);
    }

    /** Counts the BOUNDSHEET records of the globals and puts the stream back at its start. */
    private int countSheets(DataStream stream) {
        int start = stream.available();
        int count = 0;
        int recordType;
        do {
            recordType = stream.readInt();
            stream.truncate(stream.readInt());
            if (recordType == 133) {
                count++;
            }
        } while (recordType != 10);
        stream.setFlags(start);
        return count;
    }

    @Override
    public void buildFile(int mode) throws FormulaException, IOException {
        if (mode != 1 && mode != 2) {
            return;
        }
        DataStream stream = compoundDocument.openNamedStream("Workbook");
        if (stream == null) {
            // choice: a BIFF5 file keeps its globals in the "Book" stream
            stream = compoundDocument.openNamedStream("Book");
        }
        if (stream == null) {
            throw new FormulaException("no workbook stream", 4);
        }
        int sheetCount = Math.max(1, countSheets(stream));
        workbook = (mode == 1 ? DocumentRegistry.create(filePath, sheetCount, true) : DocumentRegistry.open(filePath, sheetCount)).getWorkBook();
        FormulaEncoder encoder = new FormulaEncoder(workbook);
        encoder.setReader(stream);
        encoder.setContext(workbook);
        BiffSheetReader2 globals = new BiffSheetReader2();
        globals.setWorkbookData(this);
        globals.parseSheet(workbook, stream, filePath, encoder, compoundDocument, false);
        stream.setFlags(0);
        BinaryRecordParser cells = new BinaryRecordParser(stream, workbook, this);
        cells.setStyleIndexes(globals.styleIndexes);
        cells.parse();
    }

    @Override
    public int getFileType() {
        return 5;
    }

    @Override
    public void finish() {
        if (workbook != null) {
            workbook.setRefresh(true);
        }
    }

    @Override
    public DoorsDocument getDocument() {
        return workbook != null ? workbook.getParent() : null;
    }

    @Override
    public void dispose() {
        fontInfos.clear();
        fontNames.clear();
        resourceStrings.clear();
        colorPalette = null;
        docProperties = null;
        layoutCache = null;
        formatCache = null;
    }

    /**
     * Drawing data of the sheets kept by shape id while the records are read (RecordParser fills
     * each map on first use): the deferred connector records, the adjust values of shapes read
     * without their rotation, the anchor bounds of shapes outside a chart, and the connection of
     * each connector (start shape index, end shape index, start site, end site).
     */
    public static class DrawingState {
        public HashMap<Integer, int[]> shapeCache;
        public HashMap<Integer, int[]> shapeOverrides;
        public HashMap<Integer, Bounds> boundsMap;
        public HashMap<Integer, int[]> fontNames;
    }

    /** The comment shapes of the sheets: by object id (the NOTE records refer to it) and in order. */
    public static class CommentShapes {
        public HashMap<Integer, EditableObject> shapeMap;
        public Vector<EditableObject> shapeList;
    }
}
