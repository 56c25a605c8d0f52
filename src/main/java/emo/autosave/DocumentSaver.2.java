package emo.autosave;

import emo.book.model.Workbook;
import emo.main.SystemConfig;
import emo.system.StoragePaths;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class DocumentSaver implements Runnable {
    private static boolean dirty;
    public static int saveCounter;
    public static String realTimeSaveDir = DocumentSaver.backupDir + File.separatorChar + "RealTimeSave";
    private byte[] data;
    private byte[] buffer;
    private byte[] blobBytes;
    private String docTitle;
    private emo.io.access.DocumentAccess access;
    private SaveTask saveTask;
    private byte fileRevision;
    private boolean pendingChange;
    private File currentFile;
    private long prevSavedAt;
    private long pageCursor;
    private int[] pageTable;
    private int[] charMap;
    private long blockSize;
    private int[] pageIndexes;
    private long[] blockOffsets;
    private String authorName;
    private long docVersion;
    private boolean compressFlag;
    private int activeIndex;
    private boolean autoRecover;
    private String appVersion;
    private long minOffset;
    private long endOffset2;
    private long lastTimeAlt2;
    private long docType;
    private byte[] extraBytes;
    private int pageIndex;
    private int pageCount;
    private long[] recordOffsets;
    private byte[] recordData;
    private int recordLength;
    private int[] recordFlags;
    private String fontName;
    private int fontSize;
    private int[] keyIds;
    private String[] keyNames;
    long dataEnd;
    private boolean enabled = true;
    private String protectionMode = "0";
    protected Vector<File> tempFiles = new Vector<>();
    public Vector<File> pendingFiles = new Vector<>();
    private long formatLimit = 8201L;
    private long flagsA = -1L;
    private long endOffset = -1L;
    private boolean autoSave2 = false;
    private byte[] thumbnail = null;

    public static app.doors.DoorsDocument openDocument(String path, boolean readOnly) {
        return openDocumentInternal(path, readOnly, false);
    }

    private static app.doors.DoorsDocument openDocumentInternal(String path, boolean readOnly, boolean disableCache) {
        File inputFile = new File(path);
        if (!inputFile.exists()) {
            return null;
        }
        // If the canonical path cannot be resolved, the file is opened through the path as given.
        try {
            inputFile = inputFile.getCanonicalFile();
        } catch (IOException e) {
        }

        int fileType = emo.commonkit.FileFormatUtil.detectFileType(inputFile);
        // Type 2 files go straight to the read-only opener and skip every converter below.
        if (fileType == 2) {
            return openReadOnly(inputFile);
        }

        app.doors.DoorsDocument doc = null;
        try {
            if (fileType == 1) {
                Object[] result = emo.main.MainApp.getInstance().getMainControl().fileMethods.processMSFile(inputFile, 2, true);
                if (result != null) {
                    doc = (app.doors.DoorsDocument) result[1];
                }
            } else if (fileType == 7 || fileType == 8 || fileType == 10 || fileType == 11 || fileType == 24 || fileType == 28 || fileType == 29 || fileType == 27 || fileType == 13 || fileType == 12 || fileType == 30) {
                doc = emo.main.MainApp.getInstance().getMainControl().fileMethods.processOtherFile(inputFile, fileType, 1, 2);
                if (doc == null) {
                    return null;
                }
            } else if (fileType == 26) {
                // A cached format is stubbed out while the file is processed. It is then restored,
                // so the cache keeps its value after the open.
                int cachedFormat = emo.commonkit.FileFormatUtil.getCachedFormat(inputFile);
                if (cachedFormat != -1) {
                    emo.commonkit.FileFormatUtil.stub(inputFile);
                }

                doc = emo.main.MainApp.getInstance().getMainControl().fileMethods.processOtherFile(inputFile, fileType, 1, 2);
                if (cachedFormat != -1) {
                    emo.commonkit.FileFormatUtil.restoreCachedFormat(inputFile, cachedFormat);
                }

                if (doc == null) {
                    return null;
                }
            } else if (path.toLowerCase().endsWith(".csv")) {
                doc = emo.main.MainApp.getInstance().getMainControl().fileMethods.processOtherFile(inputFile, 12, 1, 2);
                if (doc == null) {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any exception cancels the pending open and is logged, and null is returned.
            app.doors.DocumentManager.cancelOpen();
            emo.system.ErrorLog.logException(e);
            return null;
        }

        if (doc == null) {
            return null;
        } else {
            // Flags and modes are set only on a document that opened successfully.
            doc.setFlags(1073741824);
            doc.setOpenMode(17);
            doc.setSaveMode(17);
            return doc;
        }
    }

    private static RecordStream openRandomFile(Object doc) throws FileNotFoundException {
        return emo.commonkit.FileFormatUtil.openReader(doc);
    }

    private File getBackupFile(int tag, app.doors.DoorsDocument doc) {
        String type = null;
        if (doc != null && doc.getStorageType() != 0) {
            type = getCurrentFile().getParent();
        } else {
            type = realTimeSaveDir;
        }

        File f = new File(type);
        // A plain file sitting on the directory path is renamed with "backup" appended. The
        // directory can then be created under that path.
        if (f.isFile()) {
            File ff = new File(type.concat("backup"));
            f.renameTo(ff);
            f = new File(type);
        }

        if (!f.isDirectory()) {
            f.mkdirs();
        }

        String sf = "$";
        // Tag 4 uses the ".$" prefix only when dpiScaleX is 1.
        if (tag == 4 && emo.ebeans.ThemeColors.dpiScaleX == 1) {
            sf = ".$";
        }

        // Tag 4 places the backup beside the current file. Every other tag places it in the chosen
        // backup directory, always with a "$" prefix.
        String backupName = tag == 4 ? this.currentFile.getParent() + File.separatorChar + sf + this.currentFile.getName() : type + File.separatorChar + "$" + this.currentFile.getName();
        int i3 = 2;
        String suffix = "";
        if (tag == 1) {
            suffix = ".bak";
        } else if (tag == 2) {
            suffix = ".atr";
        } else if (tag == 3) {
            suffix = ".ets";
        }

        File result = new File(backupName.concat(suffix));
        if (tag != 4) {
            // Names are numbered from 2 until one is free. For example: $name.bak, then
            // $name(2).bak, then $name(3).bak. Tag 4 is never numbered.
            while (result.exists()) {
                String f1 = "(" + i3 + ")" + suffix;
                result = new File(backupName.concat(f1));
                ++i3;
            }
        }

        // An existing tag 4 file without the marker gives null, so such a file is not reused.
        if (tag == 4 && result.exists() && !emo.commonkit.FileFormatUtil.hasMarker(result)) {
            return null;
        } else {
            return result;
        }
    }

    public static File createTempFile(int backupType, boolean com) {
        return createTempFileInternal(backupType, com, false);
    }

    public static File createTempFileInternal(int backupType, boolean com, boolean sync) {
        // The counter advances for non-negative backup types, and also on first use. Negative
        // types reuse the current number unless the name is already taken.
        if (backupType >= 0 || saveCounter == 0) {
            ++saveCounter;
        }

        String tmpPath = StoragePaths.getPath(0);
        File f = new File(tmpPath);
        if (f.isFile()) {
            File ff = new File(tmpPath.concat("backup"));
            f.renameTo(ff);
            f = new File(tmpPath);
        }

        if (!f.isDirectory()) {
            f.mkdirs();
        }

        String type = getTypeLabel(backupType);
        String backupPath = tmpPath + File.separator + type;
        String suffix = getExtension(com, backupType, sync);
        String minorVer = backupPath + saveCounter + suffix;

        // Advance the counter until the numbered name is neither on disk nor open
        while (fileExists(minorVer) || app.doors.DocumentManager.findByPath(minorVer) != null) {
            minorVer = backupPath + ++saveCounter + suffix;
        }

        File result = new File(minorVer);
        if (backupType >= 0) {
            String tempDir = app.doors.DocumentManager.getTempDir();

            File dir = new File(tempDir);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
        }

        return result;
    }

    private File findBackupFile(File savingDoc, String backupdoc, int backupType) {
        backupdoc = this.getBackupPath(savingDoc, backupdoc);
        String suffix = "";
        if (backupType == 1) {
            suffix = ".bak";
        } else if (backupType == 2) {
            suffix = ".atr";
        } else if (backupType == 3) {
            suffix = ".ets";
        }

        File result = new File(backupdoc.concat(suffix));
        int i3 = 2;

        // The same numbered names as getBackupFile are walked. The first candidate whose stored
        // value equals the saving file's timestamp is returned, and null is returned once a name
        // does not exist.
        for (; result.exists(); ++i3) {
            // Types 1 and 2 compare the header value of the candidate. Other types compare the
            // candidate's timestamp.
            long savingDocVersion = backupType == 1 || backupType == 2 ? readHeaderMagic(result) : readStoredTimestamp(result);
            long currentDocVersion = readStoredTimestamp(savingDoc);
            if (savingDocVersion == currentDocVersion) {
                return result;
            }
            String f = "(" + i3 + ")" + suffix;

            result = new File(backupdoc + f);
        }

        return null;
    }

    public static String saveToTempFile(app.doors.DoorsDocument doc, int docType, emo.editor.control.EditableObject[] info) {
        String fileName = emo.commonkit.FileFormatUtil.newTempPath(".tmp");
        File file = new File(fileName);
        // The clipboard use state is 1 only while the temp clip is written. It is reset to 0 even
        // after an IOException.
        ClipBoard.setUseState(1);

        ClipItem tempClip = buildClipboard(doc, docType, info);
        ClipBoard.addClip(tempClip);

        try {
            RecordStream writer = new RecordStream(file, "rw");
            writeDocument2(writer, tempClip.getDocument());
            if (tempClip.getDocument() != null) {
                tempClip.getDocument().close();
            }

            tempClip.clearAll();
            // The temp file is removed when the JVM exits. Its path is returned only if the file
            // exists, and null otherwise.
            file.deleteOnExit();
            writer.close();
        } catch (IOException e) {
            emo.system.ErrorLog.logException(e);
        }

        ClipBoard.setUseState(0);
        String path = null;
        if (file.exists()) {
            path = fileName;
        }

        return path;
    }

    private String getBackupPath(File mainDoc, String backupdoc) {
        // Active index 0 puts the backup in the real-time save directory. Any other index puts it
        // beside the document. Both use the "$" prefix.
        return this.activeIndex == 0 ? realTimeSaveDir + File.separatorChar + "$" + mainDoc.getName() : mainDoc.getParent() + File.separatorChar + "$" + mainDoc.getName();
    }

    public static String getFileName(String path, int nFileType) {
        if (nFileType == 7) {
            // Both the platform separator and '/' are treated as separators. Only the name after
            // the last of them is kept, and only for type 7.
            int s1 = path.lastIndexOf(File.separatorChar);
            int s2 = path.lastIndexOf(47);
            int len = Math.max(s1, s2);
            if (len >= 0) {
                path = path.substring(len + 1);
            }
        }

        return path;
    }

    private static String getExtension(boolean com, int backupType, boolean sync) {
        String ext = null;
        // With sync, type 0 gives ".xls", type 2 gives ".ppt" and any other type gives ".doc".
        // Without sync, com chooses ".eit" and otherwise ".eio".
        ext = sync ? backupType != 0 ? (backupType != 2 ? ".doc" : ".ppt") : ".xls" : (com ? ".eit" : ".eio");
        return ext;
    }

    protected static String bytesToString(byte[] bts) {
        if (bts == null || bts.length < 1) {
            return null;
        } else {
            // The text ends at the first zero byte
            int len;
            for (len = 0; len < bts.length && bts[len] != 0; ++len) {
            }

            byte[] temp = new byte[len];
            System.arraycopy(bts, 0, temp, 0, len);
            String result = null;

            try {
                result = new String(temp, "UTF8");
            } catch (UnsupportedEncodingException e) {
            }

            // Text ends at the first zero byte. A null or empty array gives null, and so does the
            // text "RESERVED".
            return result != null && result.equals("RESERVED") ? null : result;
        }
    }

    private void writeDocument(app.doors.DoorsDocument doc, RecordStream writer, long startPos, long sectorLen) {
        this.writeRecords(writer, doc, startPos, sectorLen, false, 5);
    }

    private void writeDocumentBody(app.doors.DoorsDocument doc, RecordStream writer, long startPos, int[] sheetIds, int[] ignoreSheets, boolean ignoreForms) throws IOException {
        int[] ids = sheetIds;
        if (sheetIds == null) {
            ids = emo.system.SheetObjectUtils.collectSheetIds(doc);
        }

        // There is one offset slot per sheet id plus one, or a single slot when there are no ids.
        // recordSizes has 5 more slots than that. For example, 3 ids give 4 offsets and 9 sizes.
        int maxCount = ids == null ? 1 : ids.length + 1;
        long[] offsets = new long[maxCount];
        long[] recordSizes = new long[maxCount + 5];
        Workbook wb = doc.getWorkbook();
        app.doors.DoorsRecord rec = doc.getRecord(600001);
        rec.put(7, 1, 0);
        rec.put(7, 2, 0);
        rec.put(7, 3, 1);
        rec.put(7, 4, 0);
        rec.put(7, 5, this.docVersion);
        rec.put(7, 6, 0L);
        rec.put(7, 7, 0L);
        rec.put(7, 8, 0L);
        rec.put(7, 9, 0L);
        rec.put(7, 10, 0L);
        rec.put(7, 11, offsets);
        rec.put(7, 12, recordSizes);
        rec.put(7, 13, ConstantTable.columnWidths);
        rec.put(7, 14, collectSheetIds(rec, wb, ignoreForms, ignoreSheets));
        rec.put(7, 15, ids);
        rec.put(7, 16, (Object) null);
        rec.put(7, 17, encodeUtf8Padded(this.protectionMode, 90));
        rec.put(7, 19, encodeUtf8Padded(this.appVersion, 90));
        rec.put(7, 21, encodeUtf8Padded(SystemConfig.getVersion(), 90));
        rec.put(7, 22, encodeUtf8Padded(System.getProperty("java.version"), 90));
        rec.put(7, 27, this.readFileBytes());
        rec.put(7, 28, this.buildAuxHeader());
        rec.put(7, 33, this.buildTextRecord());
        long[] pageIndex = this.computeBlockOffsets();
        // Entry 29 gets one of two fixed values, chosen by whether computeBlockOffsets returned
        // offsets.
        rec.put(7, 29, pageIndex != null ? 315251973915942921L : 27021597764231177L);
        rec.put(7, 30, this.getFlagMask(true));
        rec.put(7, 31, this.getFlagMask(false));
        rec.put(7, 32, this.compressFlag);
        rec.put(7, 34, 3);
        rec.put(7, 35, this.pageCount);
        rec.put(7, 36, this.recordOffsets);
        rec.put(7, 37, this.recordData);
        rec.put(7, 38, this.recordLength);
        rec.put(7, 39, this.recordFlags);
        rec.put(7, 40, encodeUtf8Padded(emo.doors.settings.AppSettings.getUserName(), -1));
        rec.put(7, 41, doc.getViewState());
        this.collectKeys(wb, ignoreForms, sheetIds);
        rec.put(7, 42, this.keyIds);
        rec.put(7, 43, (Object) this.keyNames);
        rec.put(7, 44, this.computeStartOffset());
        // Entry 45 gets the thumbnail only when the document has at least one preview. Otherwise
        // entry 45 keeps whatever value it already had.
        if (doc.getPreviewCount() > 0) {
            rec.put(7, 45, this.thumbnail);
        }

        rec.put(7, 46, pageIndex);
        int count = doc.getRecord(600001).getCount(7);
        int offset = 0;
        ElementHeader elementHeader = new ElementHeader();

        // Entries 1 to count - 1 are written in order. Index 0 is never written.
        for (int i = 1; i < count; ++i) {
            elementHeader.set(600001, 7, i, doc.getValue(600001, 7, i));
            // Before entry 17 is written, the writer is reset and its current length is taken as
            // the offset. So the offset marks where entry 17 begins, and it stays 0 if count is 17
            // or less.
            if (i == 17) {
                writer.reset();
                offset = (int) writer.getLength();
            }

            writer.writeRecord(elementHeader, (byte) 3);
        }

        rec.put(7, 2, offset);
        // The writer is reset before the stream length is taken as the end offset.
        writer.reset();
        long lastOffset = writer.getLength();
        // Patch the header with the offset of entry 17 and the end position
        writer.skipTo(startPos + 38L + 2L);
        writer.writeInt(offset);
        writer.skipTo(startPos + 95L + 16L + 8L + 17L);
        writer.writeLong(lastOffset);
        writer.skipTo(lastOffset);
        // The thumbnail is put into entry 45 only for the duration of the write. It is cleared
        // again so the record does not keep holding the preview bytes.
        if (doc.getPreviewCount() > 0) {
            rec.put(7, 45, (Object) null);
        }
    }

    private static void fillSheetNames(app.doors.DoorsDocument doc, emo.fileinfo.FileInfo targetInfo) {
        Workbook workbook = doc.getWorkbook();
        // A document without a workbook reports an empty sheet list.
        String[] allSheetName = workbook == null ? new String[0] : doc.getWorkbook().getAllSheetName();
        Object[][] links = doc.getLinks();
        Vector localVector = new Vector<>();
        Vector selectedVector = new Vector<>();
        Vector traceVector = new Vector<>();
        int lenLinks;
        if (links != null) {
            lenLinks = links.length;

            for (int i = 0; i < lenLinks; ++i) {
                // The link type is element 1 of the int array in column 0, and the name is in
                // column 2. Types other than 1, 2 and 3 are dropped.
                int type = ((int[]) links[i][0])[1];
                if (type == 1) {
                    localVector.addElement((String) links[i][2]);
                } else if (type == 2) {
                    selectedVector.addElement((String) links[i][2]);
                } else if (type == 3) {
                    traceVector.addElement((String) links[i][2]);
                }
            }
        }

        lenLinks = localVector.size();
        String[] local = new String[lenLinks];
        if (localVector.size() != 0) {
            for (int i2 = 0; i2 < localVector.size(); ++i2) {
                local[i2] = (String) localVector.get(i2);
            }
        }

        int selectedLen = selectedVector.size();
        String[] selected = new String[selectedLen];
        if (selectedVector.size() != 0) {
            for (int i3 = 0; i3 < selectedVector.size(); ++i3) {
                selected[i3] = (String) selectedVector.get(i3);
            }
        }

        int traceLen = traceVector.size();
        String[] trace = new String[traceLen];
        if (traceVector.size() != 0) {
            for (int i4 = 0; i4 < traceVector.size(); ++i4) {
                trace[i4] = (String) traceVector.get(i4);
            }
        }

        // With no target info, the names are written into the document record and the document
        // manager is updated. Otherwise only the target is filled.
        if (targetInfo == null) {
            doc.setValue(600001, 1, 19, allSheetName);
            doc.setValue(600001, 1, 20, local);
            doc.setValue(600001, 1, 21, selected);
            doc.setValue(600001, 1, 31, trace);
            app.doors.DocumentManager.update(doc);
        } else {
            targetInfo.setSheetNames(allSheetName);
            targetInfo.setLocalNames(local);
            targetInfo.setSelectedNames(selected);
            targetInfo.setTraceNames(trace);
        }

    }

    public static void backupFile(app.doors.DoorsDocument temp, File src) {
        // Nothing is backed up unless keeping temp files is enabled.
        if (!emo.doors.settings.AppSettings.isKeepTemp()) {
            return;
        }

        String backupPath = emo.doors.settings.AppSettings.getSecondaryTempDir();
        File backupDir = new File(backupPath);

        String backupFilePath = backupPath + File.separator + src.getName();
        File backupFile = new File(backupFilePath);

        // If the secondary directory cannot be created, a warning is shown and nothing is copied.
        if (!backupDir.isDirectory() && !backupDir.mkdirs()) {
            emo.system.MessageDialog.showOnUiThread("w10727", backupFilePath, "");
            return;
        }

        writeTo(src, backupFile, 0, -1L);

        int format = emo.commonkit.FileFormatUtil.detectFormat(backupFile);
        // Only format 2 copies get the current timestamp. It is written at the position given by
        // the int read at the footer position, plus 109 (92 + 19 - 2). Failures are ignored and
        // leave the copy unstamped.
        if (format == 2) {
            try {
                RecordStream art = new RecordStream(backupFile, "rw");
                art.seek(DocumentHeader.getFooterSize());
                art.seek((long) (art.readIntValue() + 92 + 19 - 2));
                art.writeLongValue(currentTimestamp());
                art.close();
            } catch (Exception e) {
            }
        }

    }

    public static void onFileSaved(app.doors.DoorsDocument doc, String dst) {
    }

    private void writeRecord(app.doors.DoorsRecord targetRecord) {
        emo.simpletext.table.TableHelper.adjustObjectsAfterOpen(targetRecord);
    }

    private void loadState(DocumentHeader header) {
        this.docType = header.documentId;
        this.authorName = header.getCreator();
        this.docVersion = header.baseOffset;
        this.docTitle = header.getApplication();
        this.protectionMode = header.getLocale();
        this.pageTable = header.getPageIndexes();
        this.pageIndexes = header.getFontIndexes();
        this.autoRecover = header.isLandscape();
        this.charMap = header.getVersionParts();
        this.formatLimit = header.getFileFlagsUnsigned();
        this.blockSize = header.getFileFlags();
        this.flagsA = header.getStartOffset();
        this.endOffset = header.getEndOffset();
        this.compressFlag = header.isHidden();
        this.minOffset = header.getChecksumA();
        this.blockOffsets = header.getFontOffsets();
        // Keep no more offsets than there are indexes
        if (this.blockOffsets != null && this.blockOffsets.length - 1 > this.pageIndexes.length) {
            long[] mutil4Line = new long[this.pageIndexes.length + 1];
            System.arraycopy(this.blockOffsets, 0, mutil4Line, 0, mutil4Line.length);
            this.blockOffsets = mutil4Line;
        }

        this.pageCursor = header.getChecksumB();
        this.endOffset2 = header.getChecksumC();
        this.prevSavedAt = header.getFooterOffset();
        this.lastTimeAlt2 = header.getIndexOffset();
        this.data = header.getThumbnail();
        this.buffer = header.getPreview();
        this.blobBytes = header.getSignature();
        this.pageIndex = header.getRowCount();
        this.pageCount = header.getSheetCount();
        this.recordOffsets = header.getPageOffsets();
        this.recordData = header.getPageData();
        this.recordLength = header.getPageIndex();
        this.recordFlags = header.getPageSizes();
        this.fontName = header.getAuthor();
        this.fontSize = header.getRevision();
        this.keyIds = header.getPrinterSettings();
        this.keyNames = header.getSheetNames();
        this.thumbnail = header.getPreviewData();
        this.extraBytes = header.getExtraData();
        // For a non-extended header whose minOffset lies past the first block offset, minOffset is
        // forced to 10248.
        if (!header.extended && this.blockOffsets != null && this.minOffset > this.blockOffsets[0]) {
            this.minOffset = 10248L;
        }

        // A page cursor that lies before the last block offset is replaced by the stored index
        // offset.
        if (this.pageCursor < this.lastOffsetOf(this.blockOffsets)) {
            this.pageCursor = this.lastTimeAlt2;
        }

    }

    private void restoreDocument(DocumentHeader header, app.doors.DoorsDocument doc) {
        // The values are copied only for a non-extended header whose summary has exactly 16
        // entries. Any exception during the copy is logged, and the fields already set are left in
        // place.
        if (!header.extended) {
            Object[] summary = header.toValueArray((emo.fileinfo.FileInfo) null);
            if (summary != null && summary.length == 16) {
                try {
                    int i;
                    // Record 1001 row 1, items 1 to 4, go to 600001 row 1, items 3 to 6. Item 5
                    // goes to item 18.
                    for (i = 1; i < 5; ++i) {
                        doc.setValue(600001, 1, i + 2, doc.getValue(1001, 1, i));
                    }

                    doc.setValue(600001, 1, 18, doc.getValue(1001, 1, 5));

                    // Record 1001 row 2, items 1 to 9, go to 600001 row 1, items 7 to 15. Item 10
                    // goes to item 16.
                    for (i = 1; i < 10; ++i) {
                        doc.setValue(600001, 1, 6 + i, doc.getValue(1001, 2, i));
                    }

                    doc.setValue(600001, 1, 16, doc.getValue(1001, 2, 10));
                    doc.setValue(600001, 1, 17, doc.getValue(1001, 3, 1));

                    // Record 1001 row 3, items 2 and 3, go to 600001 row 1, items 1 and 2. Item 1
                    // goes to item 17.
                    for (i = 2; i < 4; ++i) {
                        doc.setValue(600001, 1, i - 1, doc.getValue(1001, 3, i));
                    }

                    doc.setValue(600001, 1, 17, doc.getValue(1001, 3, 1));
                } catch (Exception e) {
                    emo.system.ErrorLog.logException(e);
                }

            }
        }
    }
}
