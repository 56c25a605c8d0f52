package emo.file.store.autosave;

import com.android.a.a.ae;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.data.attr.base.ConstantTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntObjectMap;
import emo.doors.codec.Delimiters;
import emo.main.SystemConfig;
import emo.ss1.sparse.CellIterator;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Hashtable;
import java.util.Vector;

public class BlockView implements Runnable {

    private static int version = 1;
    private static Vector<Integer> idBuffer = new Vector<Integer>();
    private static Vector<Long> offsetBuffer = new Vector<Long>();
    private byte[] readBuffer;
    private long length;
    private boolean bRead = false;
    private boolean bDocSaved;
    private CellAttribute prevTemplate;
    private DocumentHeader docHeader;
    private Checker templateCell2;
    private int[] idBuffer2;
    private String[] idBuffer3;
    long startOffset2;
    long endOffset2;

    private boolean autoSaveOn = false;
    private boolean autoRecover = true;
    protected Vector<File> files = new Vector<>();
    public Vector<File> htmlFiles = new Vector<>();
    private long offset = -1L;
    private long version2File = -1L;
    private boolean bEpus = false;
    private DoorsDocument sourceDoc;

    /**
     * 把整个文档写入文档
     */
    public static void writeDocument(RecordStream stream, DoorsDocument doc) throws IOException {
        int lastVersion = version;
        // Writers check this static field, so version 2 is in force only for this call and the
        // finally block restores the caller's value even when writing throws.
        version = 2;
        try {
            stream.attachContext(doc);
            // write header
            stream.writeLong(27021597764231177L);
            stream.writeChar(2);

            // Two longs are reserved here and filled in at the end, once the section lengths are
            // known.
            long offStart = stream.getLength();
            // placeholders for the two section lengths
            final int HDR_SIZE = 2;
            for (int h = 0; h < HDR_SIZE; h++) {
                stream.writeLong(-1);
            }

            /*****************************************************************************************************/
            /***************************create element index****************************/
            /*****************************************************************************************************/

            int[] elemKeys = null;
            // we need to write a index, which records the position index of every element
            Workbook workBook = doc.getWorkbook();
            if (workBook != null) {
                // drop unused data before the index is built
                workBook.clearUnusedData();
                // elements are sheets and emb
                Vector sheets = workBook.getSheetVector();
                Vector ftSheets = workBook.getFTSheetVector();
                Vector tableSheets = workBook.getTableSheetVector();
                int sheetSize = sheets == null ? 0 : sheets.size();
                int ftSheetSize = ftSheets == null ? 0 : ftSheets.size();
                int tableSheetSize = tableSheets == null ? 0 : tableSheets.size();
                int size = sheetSize + ftSheetSize + tableSheetSize;
                elemKeys = new int[size];
                int k = 0;
                for (int i = 0; i < sheetSize; i++, k++) {
                    elemKeys[k] = ((SheetView) sheets.get(i)).getId();
                }
                for (int i = 0; i < ftSheetSize; i++, k++) {
                    elemKeys[k] = ((SheetView) ftSheets.get(i)).getId();
                }

                for (int i = 0; i < tableSheetSize; i++, k++) {
                    elemKeys[k] = ((SheetView) tableSheets.get(i)).getId();
                }
            } else {
                // With no workbook an empty index is still written, so a reader always finds a
                // size field.
                elemKeys = new int[0];
            }

            // index size
            int size = elemKeys.length;
            // The size and every id go through writeChar, so each takes the width writeChar gives
            // in RecordStream.
            stream.writeChar(size);
            // index elements
            for (int i = 0; i < size; i++) {
                stream.writeChar(elemKeys[i]);
            }

            // variables
            long start = stream.getLength();

            int[] keys = doc.getTableIds();
            DoorsRecord vars;
            // write every table except the outline and style tables
            final int tbOutLine = ConstantTable.entries[20][0];
            final int tbStyle = ConstantTable.entries[6][0];
            int count = keys.length;

            for (int i = 0; i < count; i++) {
                // The outline and style tables are left out of this pass; the outline table goes
                // out later, after table 600002.
                if (keys[i] != tbOutLine && keys[i] != tbStyle) {
                    writeTable(stream, doc.getTable(keys[i]));
                }
            }

            /*****************************************************************************************************/
            /**************************************write elements***************************************************/
            /*****************************************************************************************************/

            if (workBook != null) {
                int size2;
                Vector sheets = workBook.getSheetVector();
                // write sheet
                if (sheets != null) {
                    size2 = sheets.size();
                    for (int i = 0; i < size2; i++) {
                        SheetView sheet = (SheetView) sheets.get(i);
                        if (sheet != null) {
                            writeSheet(stream, sheet);
                        }
                    }
                }
                //emb
                Vector embs = workBook.getTableSheetVector();
                if (embs != null) {
                    size2 = embs.size();
                    for (int i = 0; i < size2; i++) {
                        SheetView emb = (SheetView) embs.get(i);
                        if (emb != null) {
                            writeSheet(stream, emb);
                        }
                    }
                }

                //freetables
                Vector ftSheets = workBook.getFTSheetVector();
                if (ftSheets != null) {
                    size2 = ftSheets.size();
                    for (int i = 0; i < size2; i++) {
                        SheetView sheet = (SheetView) ftSheets.get(i);
                        if (sheet != null) {
                            writeSheet(stream, sheet);
                        }
                    }
                }
            }

            // offEnd marks the end of the tables and sheet elements; table 600002 and the outline
            // table come after it.
            long offEnd = stream.getLength();

            // table 600002
            vars = doc.getTable(600002);
            writeTable(stream, vars);

            keys = doc.getTableIds();
            count = keys.length;
            int key;
            // the outline table is written last

            vars = null;
            for (int i = 0; i < count; i++) {
                key = keys[i];

                // Only the first table whose id equals the outline id is written.
                if (key == tbOutLine) {
                    vars = doc.getTable(keys[i]);
                    break;
                }
            }

            if (vars != null) {
                writeTable(stream, vars);
                // Delimiters is reset only when an outline table was actually written.
                Delimiters.reset();
            }

            long end = stream.getLength();

            // write position

            stream.skipTo(offStart);
            stream.writeLong(offEnd - start);
            stream.writeLong(end - start);

            // Leave the stream positioned at the end so later writes append.
            stream.skipTo(end);
        } finally {
            version = lastVersion;
        }
    }

    /**
     * Reads the records between start and end into the document.
     */
    private void writeRange(RecordStream stream, DoorsDocument doc, long start, long end) {
        writeRecords(stream, doc, start, end, true, 1);
        DocumentRegistry.update(doc);
    }

    private void writeRecords(RecordStream stream, DoorsDocument doc, long start, long end, boolean testFlag, int type) {
        try {
            if (docHeader == null) {
                docHeader = new DocumentHeader();
            }

            // A dirty stream resumes from the header's data offset instead of the requested start.
            stream.seek(stream.dirty ? docHeader.getDataOffset() : start);

            Object o;
            SheetView sheet = null;
            long pos = start;
            DoorsRecord vars = null;
            int index = 0, col = 0, last = 0, count = 0, lastEnd = -1;

            while (pos < end) {
                try {
                    if (type == 6) {
                        o = stream.readRecord(doc, 1);
                    } else {
                        o = stream.readCellAt(sheet, index, col, last);
                    }
                } catch (Throwable t) {
                    if (t instanceof IOException) {
                        throw t;
                    }
                    // skip the damaged record and go on with the next one
                    ErrorLog.logException(t);
                    stream.findChunkMarker(1);
                    pos = stream.getPosition();

                    if (pos >= end) {
                        break;
                    }

                    continue;
                }

                // Cell ranges are stored 1-based. They are converted back with col - 1 and last -
                // 1 and applied only inside 1..1048576 rows and 1..16384 columns; the lower bound
                // of 0 lets a value of 0 reach -1.
                if (type == 2 || type == 3 || type == 4 || type == 1 || type == 6) {
                    if (o instanceof CellRange) {
                        CellRange cellRange = (CellRange) o;
                        index = cellRange.sheetId;
                        col = cellRange.row;
                        last = cellRange.column;
                        prevTemplate = cellRange.attribute;

                        // The sheet is looked up again only when the sheet id changes between
                        // consecutive records.
                        if (lastEnd != index) {
                            sheet = doc.getSheet(index);
                            lastEnd = index;
                        }

                        if (sheet != null && col >= 0 && col <= 1048576 && last >= 0 && last <= 16384) {
                            sheet.setAttribute(col - 1, last - 1, prevTemplate);
                        }
                    }
                }

                if (o instanceof ElementHeader) {
                    ElementHeader element = (ElementHeader) o;

                    // The table is switched only when the table id changes. The row -65536 record
                    // that writeTableRows puts first sets the maximum row, and it is picked up
                    // only at such a switch.
                    if (vars == null || vars.getId() != element.tableId) {
                        vars = doc.obtainTable(element.tableId);

                        if (element.row == -65536 && vars != null) {
                            vars.setMaxRow(((Integer) element.value).intValue());
                        }
                    }

                    // Negative row or column values, such as the -65536 header, are never stored
                    // as cells.
                    if (vars != null && element.row >= 0 && element.column >= 0) {
                        vars.setCell(element.row, element.column, element.value, 2);
                    }

                    if (count == 0 && testFlag && element.tableId == 0 && element.row == 0 && element.column == 20) {
                        count = 1;
                    }
                }

                // A Checker is applied only for type 6 reads that began at offset 40.
                if (type == 6 && o instanceof Checker && start == 40) {
                    templateCell2 = (Checker) o;
                    templateCell2.apply();
                }

                // Progress is taken from the stream position, so a record that does not advance
                // the position leaves the loop to rely on end.
                pos = stream.getPosition();

                if (pos >= end) {
                    break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void writeHeader(RecordStream stream, DoorsDocument document, long posDocHeader, long[] tableElements, long[] elemsFt) {
        final int size = elemsFt.length;

        // positions of the header fields that are patched below
        long posTable1 = 95L + posDocHeader + 16L + 8L + 17L + 19L + 8L;
        long posTable2 = posTable1 + 19L + 8L;
        long posTable3 = posTable2 + 19L + 8L;
        long posTable4 = posTable3 + 19L + 8L;
        long posElemsFt = posTable4 + 19L - 4L + 8L;
        long posAllElems = 19L + posElemsFt + size * 8 + 4L + 4L;

        long[] elemsFt2 = new long[size];

        for (int i = 0; i < size; i++) {
            elemsFt2[i] = elemsFt[i];
        }

        // l holds the table offsets first and then the free-table offsets. tableElements needs at
        // least five entries, because index 4 is read.
        int tableSize = tableElements.length;
        int size2 = size + tableSize;
        long[] l = new long[size2];

        for (int i = 0; i < size2; i++) {
            if (i < tableSize) {
                l[i] = tableElements[i];
            } else {
                l[i] = elemsFt2[i - tableSize];
            }
        }

        try {
            long offset = stream.getLength();
            stream.skipTo(DocumentHeader.getHeaderOffset());
            stream.writeChar((int) posDocHeader);
            stream.writeChar((int) (offset - tableElements[4]));
            stream.skipTo(posTable1);
            stream.writeLong(tableElements[1]);
            stream.skipTo(posTable2);
            stream.writeLong(tableElements[2]);
            stream.skipTo(posTable3);
            stream.writeLong(tableElements[3]);
            stream.skipTo(posTable4);
            stream.writeLong(tableElements[4]);
            stream.skipTo(posElemsFt);

            ObjectSerializer.instance.writeArray(elemsFt2, stream, null);
            stream.reset();

            stream.skipTo(posAllElems);
            ObjectSerializer.instance.writeArray(l, stream, null);
            stream.reset();

            // The flag is written last, so it is set only after every other header field has been
            // patched.
            stream.skipTo(DocumentHeader.getFlagOffset());
            stream.writeChar(1);

        } catch (IOException e) {
            // A write failure is reported to the user and logged; it is not passed on.
            MessageDialog.showOnUiThread("w10727", toStoredName(document.getName()), "");
            ErrorLog.logException(e);
        }
    }

    private static void writeTable(RecordStream stream, DoorsRecord table) throws IOException {
        writeTableRows(stream, table, -1);
    }

    private static void writeTableRows(RecordStream out, DoorsRecord table, int sheetId) throws IOException {
        if (table == null) {
            return;
        }

        int maxY, maxX, x, y;
        Object value;

        maxY = table.getMaxRow();

        // Passing -1 means the records use the table's own id.
        if (sheetId == -1) {
            sheetId = table.getId();
        }

        // Every table and sheet written records its id and start offset in the shared static
        // buffers; writeVariables later drains them into table 600001.
        idBuffer.add(sheetId);
        offsetBuffer.add(out.getLength());

        // the first record carries the last row index
        ElementHeader el = new ElementHeader();
        el.set(sheetId, -65536, -65536, ConstantPool.internInteger(maxY));
        out.writeRecord(el, (byte) 3);

        for (y = 0; y <= maxY; y++) {
            maxX = table.getMaxColumn(y);

            // Columns within a row go out from the highest index down; null cells are skipped.
            for (x = maxX; x >= 0; x--) {
                value = table.getValue(y, x);

                if (value == null) {
                    continue;
                }

                el.set(sheetId, y, x, value);
                out.writeRecord(el, (byte) 3);
            }
        }

        out.reset();
    }

    private static void writeSheet(RecordStream out, SheetView sheet) throws IOException {
        int id = sheet.getId();
        // remember the sheet's id and its offset in the stream
        idBuffer.add(id);
        offsetBuffer.add(out.getLength());

        CellRange el = new CellRange();
        // Only non-temporary sheets have their need-save state reset.
        if (!sheet.isTemporary()) {
            sheet.getModel().resetNeedSave();
        }
        Hashtable<CellAttribute, ae[]> margin = new Hashtable<CellAttribute, ae[]>();
        CellIterator<CellAttribute> it = sheet.cellIterator();

        while (it.hasNext()) {
            CellAttribute template = it.next();

            if (template.isEmpty()) {
                continue;
            }

            int row = it.row();
            int col = it.column();

            // Cells beyond 1048576 rows or 16384 columns (0-based limits 1048575 and 16383) are
            // not written.
            if (row > 1048575 || col > 16383) {
                continue;
            }

            // A cell already covered by a merged range written earlier is skipped, so each range
            // goes out once.
            if (containsCell(margin, row, col, template)) {
                continue;
            }

            ae r = findMergeRange(row, col, template, sheet, margin);

            if (r != null) {
                el.sheetId = sheet.getId();
                // Range coordinates are written 1-based. The end equals start + size - 1, so a
                // range at row 2 spanning 3 rows is written as 3..5.
                el.row = (int) r.b() + 1;
                el.column = (int) r.a() + 1;
                el.endRow = el.row + (int) r.c() - 1;
                el.endColumn = el.column + (int) r.d() - 1;
                el.attribute = template;
                out.writeRecordFlags(el, (byte) 125, (byte) 4);
                addMergeRecord(template, margin, r);

                continue;
            }

            // same attribute as the cell on the left (13) or above (14)
            int part = 0;
            CellAttribute subRun = sheet.getAttribute(row, col - 1);
            CellAttribute subRun2 = null;

            if (subRun != null && template == subRun) {
                part = 13;
                el.row = row + 1;
                el.column = col + 1;
                el.endColumn = col;
            } else {
                subRun2 = sheet.getAttribute(row - 1, col);

                if (subRun2 != null && template == subRun2) {
                    part = 14;
                    el.row = row + 1;
                    el.column = col + 1;
                    el.endRow = row;
                } else {
                    el.setValues(id, row + 1, col + 1, template);
                    out.writeCellRecord(el, (byte) 1);

                    continue;
                }
            }

            out.writeCellRecord(el, (byte) part);
        }

        margin.clear();
    }

    private void writeSheets(RecordStream out, Vector<SheetView> sheets) throws IOException {
        if (sheets == null) {
            return;
        }

        int i, size = sheets.size();
        SheetView sheet;

        for (i = 0; i < size; i++) {
            sheet = sheets.get(i);

            if (sheet != null) {
                writeTable(out, sheet.getTable());
                writeSheet(out, sheet);
            }
        }
    }

    private static void addMergeRecord(CellAttribute template, Hashtable<CellAttribute, ae[]> map, ae r) {
        // Each new range copies the array into one that is one slot longer, so a template with n
        // ranges costs n copies.
        ae[] subRuns = map.get(template);

        if (subRuns == null) {
            subRuns = new ae[1];
            subRuns[0] = r;
            map.put(template, subRuns);
        } else {
            ae[] subRuns2 = new ae[subRuns.length + 1];
            System.arraycopy(subRuns, 0, subRuns2, 0, subRuns.length);
            subRuns2[subRuns.length] = r;
            map.put(template, subRuns2);
        }
    }

    private void collectKeys(Workbook workBook, boolean defaultSheet, int[] items) {
        int[] keys;
        IntObjectMap temp = new IntObjectMap();
        Object[][] template;
        String name;

        // When the workbook has sheets, the first library default is seeded before the other keys.
        if (defaultSheet && workBook != null && workBook.getSheetVector().size() > 0) {
            keys = LibraryDefaults.keys;
            temp.put(keys[0], LibraryDefaults.names[0]);
        }

        int i, keyInt;
        int count = items == null ? 0 : items.length;

        if (count > 0) {
            // A key that already has a name is not looked up again.
            for (i = count - 1; i >= 0; i--) {
                keyInt = this.sourceDoc.getTable(items[i]).getTypeKey();
                name = (String) temp.get(keyInt);

                if (name != null) {
                    continue;
                }

                name = mapTypeName(keyInt);
                temp.put(keyInt, name);
            }
        } else {
            template = sourceDoc.getLibraryEntries();
            count = template == null ? 0 : template.length;
            for (i = 0; i < count; i++) {
                keyInt = ((int[]) template[i][0])[1];
                name = (String) temp.get(keyInt);

                if (name != null) {
                    continue;
                }

                name = mapTypeName(keyInt);

                if (name != null) {
                    temp.put(keyInt, name);
                }
            }
        }

        // Previous entries are kept only when mapTypeName has no name for the id and idBuffer3
        // holds one at the same index.
        count = idBuffer2 == null ? 0 : idBuffer2.length;

        for (i = 0; i < count; i++) {
            name = (String) temp.get(idBuffer2[i]);

            if (name != null) {
                continue;
            }

            name = mapTypeName(idBuffer2[i]);

            if (name != null) {
                continue;
            }

            if (idBuffer3 != null && idBuffer3.length > i) {
                temp.put(idBuffer2[i], idBuffer3[i]);
            }
        }

        // The collected map replaces both arrays, so idBuffer2 and idBuffer3 always end up the
        // same length and aligned.
        keys = temp.keys();
        count = keys.length;
        idBuffer2 = new int[count];
        idBuffer3 = new String[count];

        for (i = 0; i < count; i++) {
            idBuffer2[i] = keys[i];
            idBuffer3[i] = (String) temp.get(keys[i]);
        }

        temp.clear();
    }

    private void loadFile(File file, long what, boolean bEmb, boolean serVerPara) {
        long end = file.length();

        String fileName = FileFormatUtil.getFileName(file);

        // A file name ending in .bak, in any case, marks the document both as a backup and as
        // recovered.
        if (fileName.toLowerCase().endsWith(".bak")) {
            sourceDoc.setBackup(true);
            sourceDoc.setRecovered(true);
        }

        RecordStream in = null;

        try {
            in = new RecordStream(file, "r");

            in.setHeader(offset, length, version2File);

            in.attachContext(sourceDoc);

            // The reader is told the bEmb value as testFlag and type 6, which switches
            // writeRecords to full record reads.
            writeRecords(in, sourceDoc, what, end, bEmb, 6);

            in.close();
            in = null;

            if (sourceDoc.getWorkbook() != null) {
                sourceDoc.getWorkbook().getLibSet().refresh();
            }
        } catch (IOException ioe) {
            ErrorLog.logException(ioe);
        } finally {

            // in is set to null after a normal close, so the finally block closes it only when an
            // exception occurred first.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    ErrorLog.logException(ioe);
                }
            }

        }
    }

    public static void copyFileTo(File tempfile, RecordStream out) throws IOException {
        if (!tempfile.isFile()) {
            return;
        }

        byte[] buffer = new byte[8192];

        // At most the length seen at this point is copied, in 8192-byte chunks; a read that
        // returns nothing ends the copy early.
        long len = tempfile.length(), length = 0;

        out.reset();

        RecordStream in = new RecordStream(tempfile, "r");

        int max;
        while (true) {
            synchronized (buffer) {
                long remain = len - length;

                max = in.readBytes(buffer, 0, remain >= 8192L ? 8192 : (int) remain);
                if (max <= 0) {
                    break;
                }
                length += max;
                out.writeBytes(buffer, 0, max);
            }
            if (length >= len) {
                break;
            }
        }

        in.close();
    }

    private boolean containsId(int id, int[] items) {
        int i, total;

        if (items == null) {
            return false;
        }

        for (i = 0, total = items.length; i < total; i++) {
            if (id == items[i]) {
                return true;
            }
        }

        return false;
    }

    private boolean writeVariables(DoorsDocument doc, RecordStream out) throws IOException {
        int[] sIds;
        int i, total, k;

        // Sheet ids and offsets are copied out in the order they were buffered. Both buffers are
        // then cleared, so the next write starts empty.
        total = idBuffer.size();
        sIds = new int[total];

        for (k = 0; k < total; k++) {
            sIds[k] = idBuffer.get(k);
        }

        total = offsetBuffer.size();

        long[] offsets = new long[total];

        for (k = 0; k < total; k++) {
            offsets[k] = offsetBuffer.get(k);
        }
        DoorsRecord vars = doc.getTable(600001);
        vars.putValue(1, 24, sIds);
        vars.putValue(1, 25, offsets);

        idBuffer.clear();
        offsetBuffer.clear();
        // 增加版本号
        vars.putValue(1, 30, SystemConfig.getVersion());
        if (vars != null) {
            int count = vars.getMaxColumn(1);
            ElementHeader el = new ElementHeader();

            for (i = 0; i < count; i++) {
                el.set(600001, 1, i, doc.getValue(600001, 1, i));
                out.writeRecord(el, (byte) 3);
            }

            // end marker
            if (!(doc.getValue(600001, 1, count - 1) instanceof Long)) {
                el.set(600001, 1, count, new Long(-2158126927774613504L));
                out.writeRecord(el, (byte) 3);
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean copyChannelRange(File sourceFile, long sourceStart, long sourceEnd, File targetFile, long targetStart) {
        try {
            RecordStream in = new RecordStream(sourceFile, "r");
            FileChannel source = in.getFile().getChannel();
            RecordStream out = new RecordStream(targetFile, "rw");
            FileChannel target = out.getFile().getChannel();
            // The target is cut to targetStart before copying, so anything past that point is
            // discarded.
            out.truncate(targetStart);
            source.transferTo(sourceStart, sourceEnd, target);
            target.force(true);
            in.close();
            out.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
