package emo.fc.convert;

import emo.style.IntArrayList;
import emo.chart.attr.ChartObject;
import app.doors.DocumentContext;
import app.doors.IntHashtable2;
import emo.editor.control.EditableObject;
import emo.i.build.DataStream;
import emo.book.model.SheetView;
import emo.fc.constants.Defaults;
import emo.fc.compound.CompoundDocument;
import emo.fc.compound.PagedStream;
import emo.fc.d.writer.WpRecordReader;
import emo.pg.model.group.ShapeGroup2;
import emo.ss.autoshape.AutoShapeManager;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Walks a stream of records, each with a 2-byte field that is skipped, a 2-byte unsigned id and a
 * 4-byte size, and routes each id to its reader. The result depends on mode and on whatever
 * setters ran before parsing.
 */
public class RecordParser {
    private DataStream st;
    private IntArrayList anchorMap;
    private int[] blockTable;
    private IntHashtable2 context2;

    private WPDocument wpDocument;
    private WPDocument targetDocument;

    private EditableObject currentShape;
    private ChartReader chartReader;
    private CompoundDocument attrCache;
    private boolean hasChart, skipShapeIndex;
    private ShapeGroup2 pageModel;
    private boolean isShapeLocked;
    private SheetView appContext;
    private ContentInfo contentInfo;

    private EditableObject[] childObjects;

    private HashMap<Integer, PageEntry> entries;

    private DataStream cellReader;
    private WpRecordReader cellWriter;
    private ChartObject chartObject;

    private ArrayList<Object> items;
    private int bookmark;
    private StyleRecord defaultStyle;
    private DocumentContext context;
    private FormulaParser formulaTable;
    private byte mode = -1;//文件类型
    private int alignmentType;
    private RecordHandler handler;
    private com.android.a.a.g[] fontFaces;

    public void initStream(DataStream st, byte mode, DocumentContext context, ContentInfo contentInfo) {
        this.st = st;
        this.mode = mode;
        this.context = context;
        this.contentInfo = contentInfo;

        items = contentInfo.getItems();
        // A block table is only taken in mode 2, and only from a paged stream.
        if (mode == 2 && st instanceof PagedStream) {
            this.blockTable = ((PagedStream) st).getBlockTable();
        }
        this.alignmentType = 2;
    }

    public void initWithDocument(DataStream st, byte mode, DocumentContext context, WPDocument doc, ContentInfo contentInfo) {
        this.initStream(st, mode, context, contentInfo);
        this.targetDocument = doc;
    }

    public void bindSession(DataStream dataSt2, IntArrayList ial, IntHashtable2 syncTable) {
        this.cellReader = dataSt2;
        this.anchorMap = ial;
        this.context2 = syncTable;
    }

    public void setBook(SheetView v, CompoundDocument doc2, boolean b, ChartObject obj) {
        this.appContext = v;
        this.context = v.getContext();
        this.attrCache = doc2;
        this.hasChart = b;
        chartObject = obj;
    }

    public void setPageModel(ShapeGroup2 pageModel, boolean isShapeLocked, WpRecordReader writer) {
        this.pageModel = pageModel;
        this.isShapeLocked = isShapeLocked;
        this.cellWriter = writer;
        // Assumes the writer is not null.
        cellWriter.settings.readMode = 1;
    }

    public void setItems(ArrayList<Object> items, int bookmark, FormulaParser fparser) {
        this.items = items;
        this.bookmark = bookmark;
        this.formulaTable = fparser;
    }

    public void setPageIndex(HashMap<Integer, PageEntry> entries) {
        this.entries = entries;
    }

    /**
     * A null array falls back to Defaults.FONT_FACES, so fontFaces is never null after this call.
     */
    public void setFontFaces(com.android.a.a.g[] fc) {
        this.fontFaces = fc;
        if (fontFaces == null) {
            this.fontFaces = Defaults.FONT_FACES;
        }
    }

    /**
     * Reads a 10-value selection after 4 skipped bytes and a tag. A positive tag means 4-byte
     * values with a 32-byte gap after the eighth. A tag of -16 means 2-byte values with a 16-byte
     * gap. Any other tag returns null after only the tag has been read.
     */
    public int[] readSelection(DataStream st) {
        st.skip(4);
        short tag = st.readShort();
        int[] rcc = null;
        int i = 0;
        if (tag > 0) {
            rcc = new int[10];
            for (; i < 8; i++) {
                rcc[i] = st.readInt();
            }
            st.skip(32);
            rcc[8] = st.readInt();
            rcc[9] = st.readInt();
        } else if (tag == -16) {
            rcc = new int[10];
            for (; i < 8; i++) {
                rcc[i] = st.readShort();
            }
            st.skip(16);
            rcc[8] = st.readShort();
            rcc[9] = st.readShort();
        }
        return rcc;
    }

    public void parseRecords() throws IOException {
        DataStream st = this.st;
        int off = st.getPosition();
        st.skip(2);
        int id = st.readUnsignedShort();
        // Leave the stream where it was when the first record is not 0xF002, so a caller can read
        // something else from the same spot.
        if (id != 0xF002) {//终止
            st.seek(off);
            return;
        }
        int size = st.readInt();
        // In mode 1 the limit is the stream length minus 8, not the size of the 0xF002 header. The
        // limit is compared against bytes consumed since off, so it counts the header too.
        int end = this.mode == 1 ? st.getLength() - 8 : size;

        // 逐条读取记录，直到超出范围
        while (true) {
            switch (id) {
                case 0xF002:
                    // 0xF002 is a container, so its children are read as the next records in the
                    // loop rather than skipped.
                    break;
                case 0xF003:
                    readRecordList(size);
                    break;
                case 0xF004:
                    readRecordBody(size, null, false);
                    break;
                case 0xF005:
                    skipRecords(size);
                    break;
                case 0xF008: {
                    int shapeID = st.readInt();
                    // Only the first 4 bytes are read. Any remaining bytes are skipped so the next
                    // header lines up, and a size of 4 or less skips nothing.
                    if (size > 4) {
                        st.skip(size - 4);
                    }
                    if (mode == 1 && !skipShapeIndex && !hasChart) {
                        // Shape ids in the record count from 1, so 5 becomes index 4. An id of
                        // zero or less leaves the index unchanged.
                        if (shapeID > 0) {
                            ((AutoShapeManager) appContext.getShapeManager()).setShapeIndex(shapeID - 1);
                        }
                    } else if (mode == 3 && shapeID > 0) {
                        pageModel.setShapeIndex(shapeID - 1);
                    }
                    break;
                }
                case 0xF119:
                    readExtendedRecord();
                    break;
                default:
                    st.skip(size);
                    break;
            }
            // Stop once the limit is reached, or when a size larger than the whole stream shows
            // the data cannot be trusted, or at end of stream. Without this the next header read
            // would run past the end.
            if ((st.getPosition() - off) >= end || size > st.getLength()
                    || st.getPosition() >= st.getLength()) {
                break;
            }
            st.skip(2);
            id = st.readUnsignedShort();
            size = st.readInt();
            // A negative size ends parsing before any reader is called with it.
            if (size < 0) {
                break;
            }
        }

        if (mode == 1) {
            wpDocument = null;
        }
    }

    public EditableObject getGraphicObject() {
        // A shape is returned only in mode 102, and null in every other mode.
        return mode == 102 ? currentShape : null;
    }

    public StyleRecord getResult() {
        return defaultStyle;
    }

    protected EditableObject[] getChildObjects() {
        return childObjects;
    }

    public void release() {
        pageModel = null;
        fontFaces = null;
        if (anchorMap != null) {
            anchorMap.dispose();
            anchorMap = null;
        }
        if (context2 != null) {
            context2.dispose();
            context2 = null;
        }
        if (handler != null) {
            handler.dispose();
            handler = null;
        }
        if (chartReader != null) {
            chartReader = null;
        }
    }
}
