package emo.file.core.autosave;

import com.javax.swing.SwingUtilities;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.FileFormatUtil;
import emo.data.app.base.ConstantTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.ImagePictureObject;
import app.doors.ProtectedSheetModel;
import app.doors.ViewFactory;
import emo.doors.settings.AppSettings;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.main.SystemConfig;
import emo.book.model.SheetView;
import emo.office.model.Workbook;
import app.table.action.EditorState;
import emo.ss.model.TrackChanges;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import emo.system.SheetObjectUtils;
import emo.wp.model.WPDocument;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class BlockView implements Runnable {
    private static int formatVersion = 1;
    public static boolean converting;
    public static String realTimeSaveDir = BlockView.saveRoot + File.separatorChar + "RealTimeSave";
    private static final String[] macroExtensions = {"docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};
    public static final String[] textExtensions = {"txt", "csv", "dbf"};
    private byte[] data;
    private String content;
    private byte[] buffer;
    private byte[] blobBytes;
    private byte fileRevision;
    private boolean saveSkipped;
    private boolean autoRecovered;
    private int maxBackups;
    private File currentFile;
    private File backupFile2;
    private Object lastInput;
    private long prevSavedAt;
    private long prevSavedAtAlt;
    private long pageCursor;
    private long prevCreatedAtAlt;
    private int[] charMap;
    private int[] pageIndexes;
    private int[] prevCharMapAlt;
    private long[] blockOffsets;
    private long[] recordOffsetsAlt;
    private String authorName;
    private boolean modifiedFlag;
    private long docVersion;
    private int counter;
    private boolean tempCommitted;
    private String backupPath;
    private String lastPath;
    private long minOffset;
    private long prevModifiedAlt;
    private long endOffset2;
    private long lastTimeAlt;
    private long prevModifiedAt;
    private boolean backupNeeded;
    private int fontSize;
    private String savedPath;
    private boolean dirtyFlag;
    private boolean creatorFlag;
    private long lastFileModified;
    private boolean convertedFlag;
    private boolean pendingFlag;
    private int flags;
    private boolean fileFlag;
    private boolean textMode;
    long fileLength;
    long dataEnd;
    long dataSize;
    protected boolean protectedFlag;
    public boolean isNewDoc;
    public boolean isRenamed;
    long dataOffset;
    long endIndex;
    private boolean pendingSave;
    private boolean readOnly;
    private boolean autoSave = true;
    private boolean backupOnSave = true;
    private String label = "";
    private boolean newDocument = false;
    private boolean interactive = true;
    private boolean allowOverwrite = true;
    private boolean autoSaveOn = false;
    private boolean enabled = true;
    private int accessMode = 0;
    protected Vector<File> pendingFiles = new Vector<>();
    public Vector<File> recentFiles = new Vector<>();
    private long formatLimit = 8201L;
    private long flagsA = -1L;
    private long endOffset = -1L;
    private String defaultName = "";
    private Properties properties = null;
    private DoorsDocument document;

    public static boolean isEitFile(String extension) {
        return extension.toLowerCase().endsWith(".eit");
    }

    // Reads the stored timestamp from the record table; falls back to the file's modification time.
    private static long readFileDate(File file) {
        RecordStream stream = null;
        try {
            stream = new RecordStream(file, "r");
            long length = DocumentHeader.getHeaderSize();
            if (file.length() > 60L + length + 1L) {
                stream.seek(length);
                if ("1.2-0000-100".equals(DocumentHeader.readFixedString(30, stream))) {
                    stream.seek(DocumentHeader.getFooterSize());
                    int recordOffset = stream.readInt();
                    long position = 0L;
                    if (recordOffset == 0) {
                        return 0L;
                    }
                    stream.seek((long) recordOffset);
                    long fileLength = stream.length();
                    while (position < fileLength) {
                        Object record = stream.readObject();
                        position = stream.getPosition();
                        if (record instanceof ElementHeader) {
                            ElementHeader header = (ElementHeader) record;
                            if (header.flags != 7) {
                                break;
                            }
                            if (header.length == 5 && header.value instanceof Long) {
                                return (Long) header.value;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (!(e instanceof EOFException)) {
                ErrorLog.logException(e);
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return file.lastModified();
    }

    private boolean canSaveFormat(int format) {
        return format != 4 && !readOnly;
    }

    private long getFlagMask(boolean isA5A5) {
        if (isA5A5) {
            long flagsA = this.flagsA;
            if (flagsA < 0L || 8201L < (0xffffffffL & flagsA)) {
                this.flagsA = 27021597764231177L;
            }
            return this.flagsA;
        }
        long endOffset = this.endOffset;
        if (endOffset < 0L || 8201L > (0xffffffffL & endOffset)) {
            this.endOffset = 27021597764231177L;
        }
        return this.endOffset;
    }

    private void closeDoorTabs(int doorsId) {
        finishDocument(document);
        if (isRenamed) {
            DoorsRecord doorTab = document.getRecord(600001);
            if (doorTab != null) {
                for (int idx = 1; idx <= 4; idx++) {
                    if (doorTab.getValue(9, idx) != null) {
                        doorTab.setValue(9, idx, null, 0);
                    }
                }
            }
            if (doorsId == 6) {
                DoorsRecord record = document.getRecord(600004);
                if (record != null) {
                    record.dispose();
                }
            }
        }
        int[] ids = document.getRecordIds();
        for (int idx = ids.length - 1; idx >= 0; --idx) {
            DoorsRecord doorTab = document.getRecord(ids[idx]);

            if (!(doorTab.getType() == 1 || doorTab.getType() == 3)) {
                continue;
            }
            if (!(doorTab instanceof ViewFactory)) {
                continue;
            }
            if (isRenamed) {
                ((ViewFactory) doorTab).detached = true;
            }

            DoorsRecord innerTab = doorTab.getInner();
            if (innerTab instanceof ProtectedSheetModel) {
                if (formatLimit < 18L) {
                    innerTab.applyFlag(67);
                }
            }
        }
    }

    private boolean isSaveLocked(DoorsDocument doors) {
        if (doors.isShared()) {
            return true;
        }
        Workbook workbook = doors.getWorkbook();
        if (workbook == null) {
            return false;
        }
        Object st = workbook.getDoorsUnit(0, 1, 15);
        if (!(st instanceof int[])) {
            return false;
        }
        return (((int[]) st)[0] == 1);
    }

    private void setSaveMode(int mode) {
        if (!(mode == 2 || mode == 3)) {
            if (mode == 5 || mode == 6) {
                return;
            }
            mode = 1;
        }
        accessMode = mode;
    }

    private void flushPending(DoorsDocument doors) {
        if (pendingSave) {
            pendingSave = false;
            doors.getObjectManager().commit();
        }
    }

    private void commitTempFile(File doc) {
        File tempFile = backupFile2;
        if (tempFile != null) {
            writeTo(tempFile, doc, 0, -1L);
            backupFile2.delete();
            backupFile2 = null;
            tempCommitted = true;
        }
    }

    private void saveIfNeeded(boolean isNew) {
        if (isNew || modifiedFlag) {
            performSave();
        }
    }

    private static DoorsDocument openReadOnly(File file) {
        BlockView s = new BlockView();
        s.readOnly = true;
        return s.openDocument(file, "", 1, false);
    }

    private String mapTypeName(int type) {
        int count = FloatView.typeCodes == null ? 0 : FloatView.typeCodes.length;
        for (int idx = 0; idx < count; ++idx) {
            if (FloatView.typeCodes[idx] == type) {
                return FloatView.kashidaChars[idx];
            }
        }
        return null;
    }

    private void syncNavigation(DoorsDocument doors) {
        Vector<DoorsRecord> tmp = doors.getViews();
        if (tmp.size() > 0) {
            DoorsRecord ocx = tmp.get(0);
            if (!doors.getTitle().equals(ocx.getName())) {
                MainApp.getInstance().getMainControl().getNavigation();
                SheetObjectUtils.renameItem(doors, tmp.get(0), doors.getTitle());
            }
        }
    }

    private void resetState(boolean hasBackup) {
        savedPath = null;
        boolean changed = (dirtyFlag || pendingFlag);
        if (changed && hasBackup) {
            pageCursor = prevCreatedAtAlt;
            endOffset2 = lastTimeAlt;
            prevSavedAt = prevSavedAtAlt;
            minOffset = prevModifiedAlt;
            blockOffsets = recordOffsetsAlt;
            pageIndexes = prevCharMapAlt;
            if (maxBackups > 0) {
                fileLength = fileLength - dataEnd + dataOffset;
            }
            dataEnd = dataOffset;
            dataSize = endIndex;
            formatLimit = 8201L;
            authorName = SystemConfig.getVersion();
        }
        dirtyFlag = false;
        protectedFlag = false;
        pendingFlag = false;
    }

    private void savePendingEdits(int saveFlags) {
        ApplicationPane app = MainApp.getInstance().getApplicationPane();
        if (app instanceof EditorState) {
            EditorState s = (EditorState) app;
            s.getEditor().savePage();
            WPDocument doc = (WPDocument) s.getEditor().getDocument();
            doc.getPageManager().flush();
        }
    }

    private static void notifyDoorsSaved(DoorsDocument doors) {
        DoorsRecord formula = doors.getRecord(600002);
        if (formula != null) {
            Object[] arr = doors.getObjectManager().getObjects(536870979);
            if (arr != null) {
                for (int idx = 0, count = arr.length; idx < count; ++idx) {
                    ImagePictureObject pic = (ImagePictureObject) arr[idx];
                    if (pic != null) {
                        pic.resetImagePath();
                    }
                }
            }
        }
    }

    private static String getTypeLabel(int type) {
        if (MainControl.isWeb) {
            if (type == 0) {
                return "\u8868\u683c";
            }
            if (type == 1) {
                return "\u6587\u6863";
            }
            if (type == 2) {
                return "\u7b80\u62a5";
            }
        }
        return "\u6587\u4ef6";
    }

    private void deleteImportFiles(String title) {
        if (title == null && document == null) {
            return;
        }
        int count = 0;
        if (title == null) {
            title = document.getTitle();
        }
        while (true) {
            File importFile = new File(realTimeSaveDir + File.separatorChar + title + count + ".imp");
            if (importFile.length() <= 0L) {
                return;
            }
            importFile.delete();
            count++;
        }
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static int getFormatVersion() {
        return formatVersion;
    }

    public boolean isDirtyFlagSet() {
        return creatorFlag;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isConverted() {
        return convertedFlag;
    }

    public int getRetryCount() {
        return fontSize;
    }

    public boolean isCompressed() {
        return (flags & 2) != 0;
    }

    public boolean isLocked() {
        return (flags & 4) != 0;
    }

    public boolean isUpToDate() {
        Object timestamp = document.getAttribute(600001, 19, 2);
        if (timestamp instanceof Long) {
            long v1 = ((Long) timestamp).longValue();
            Object documentTimestamp = document.getAttribute(600001, 1, 6);
            if (documentTimestamp instanceof Long) {
                return v1 >= ((Long) documentTimestamp).longValue();
            }
            return true;
        }
        return false;
    }

    public boolean isNew() {
        return newDocument;
    }

    public boolean isTextFormat() {
        if (textMode && MainApp.getInstance().getAppType() == 0) {
            String path = document.getPath().toLowerCase();
            for (int idx = textExtensions.length - 1; idx >= 0; --idx) {
                if (path.endsWith(textExtensions[idx])) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getMappedValue(int index, int type) {
        if (charMap == null) charMap = FloatView.font;
        return charMap[index];
    }

    public int storeThumbnail(DoorsDocument doors, int offset) {
        if (offset <= 0) return offset;
        Object thumb = doors.getRecord(600001).getValue(16, offset);
        if (thumb == null || !(thumb instanceof byte[])) return 0;
        DoorsRecord sec = document.getRecord(600001);
        int count = sec.getCount(16);
        int idx = 1;
        for (; idx < count; ++idx) {
            if (sec.getValue(16, idx) == null) {
                break;
            }
        }
        sec.putValue(16, idx, (Object) ((byte[]) thumb).clone());
        return idx;
    }

    public DoorsDocument openFile(File file, int mode, String path) {
        return openFileWithOptions(file, mode, path, false);
    }

    public DoorsDocument openFileWithOptions(File file, int mode, String path, boolean sync) {
        if (this.document != null) return this.document;
        int type = FileFormatUtil.detectFileType(file);
        DoorsRecord targetView = null;
        if (type == -1 && mode != 65) {
            ErrorLog.logMessage("file not exists: " + file.getAbsolutePath());
            MessageDialog.showOnUiThread("w10072", file.getAbsolutePath(), "");
            return null;
        }
        if (type == 2) {
            this.docVersion = currentVersion();
            this.isRenamed = true;
            DoorsDocument doc = openDocument(file, "", mode > 63 ? 6 : 5, true);
            this.isRenamed = false;
            if (doc == null) {
                return null;
            }
            Vector<DoorsRecord> views = this.document.getViews();
            for (int idx = views.size() - 1; idx >= 0; --idx) {
                targetView = views.get(idx);
                targetView.putValue(0, 249, path);
            }
            DocumentRegistry.beginOpen();
            this.document.setAttribute(600001, 1, 5, Long.valueOf(System.currentTimeMillis()));
            attachDocument(file, this.document, true);
            accessMode = 0;
            updateState(true, true);
            this.isNewDoc = false;
            refreshState();
            DocumentRegistry.register(this.document, true);
            if (targetView != null) {
                int viewType = targetView.getType();
                if (viewType == 1) {
                    this.document.setActiveView(64, targetView);
                } else if (viewType == 2) {
                    this.document.setActiveView(128, targetView);
                } else if (viewType == 3) {
                    this.document.setActiveView(4096, targetView);
                }
            } else {
                SheetView sheet = this.document.getWorkbook().getSheet();
                if (sheet != null) {
                    this.document.setActiveSheet(32, sheet);
                }
            }
        } else if (type == 27 || type == 28 || type == 1 || type == 13 || type == 31) {
            converting = true;
            try {
                if (FileFormatUtil.getCanonicalPathOrEmpty(file) != null) {
                    try {
                        DoorsDocument df;
                        if (type == 1) {
                            Object[] fileInfo = MainApp.getInstance().getMainControl().fileMethods
                                    .processMSFile(file, 1, 1, false, sync);
                            if (fileInfo != null && fileInfo[1] != null) {
                                df = (DoorsDocument) fileInfo[1];
                                this.document = df;
                            }
                        } else {
                            df = MainApp.getInstance().getMainControl().fileMethods
                                    .processOtherFile(file, type != 28 && type != 27 ? 13 : type);
                            this.document = df;
                        }
                        DoorsDocument opened = this.document;
                        if (opened != null) {
                            BlockView s = opened.getBlockView();
                            s.accessMode = 0;
                            updateState(true, true);
                            s.isNewDoc = false;
                            s.currentFile = file;
                            s.lastInput = file;
                            s.backupPath = FileFormatUtil.getCanonicalPathOrEmpty(file);
                            refreshState();
                        }
                    } catch (Exception e) {
                        ErrorLog.logException(e);
                    }
                }
            } catch (Exception e) {
                ErrorLog.logException(e);
            } finally {
                converting = false;
            }
        }
        return this.document;
    }

    public DocumentHeader readRecord(long offset, RecordStream stream) {
        DocumentHeader header = readHeader(offset, stream);
        if (header == null) {
            return null;
        }
        loadState(header);
        return header;
    }

    public void clearSaveState() {
        saveIfNeeded(false);
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    public void setDoorValue(int sheetId, int coordinate, int property, Object value) {
        writeRecord(sheetId, coordinate, property, value);
    }

    public void setSourceFile(File file) {
        currentFile = file;
    }

    public void onAutoSave(boolean hadBackup) {
    }

    public boolean trySave(DoorsDocument doors) {
        try {
            return save(doors, false);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean save(DoorsDocument doors, boolean a) throws IOException {
        if (this.document == null) {
            this.document = doors;
        }
        if (this.hasPendingSave() && this.fileRevision > 1) {
            MessageDialog.showOnUiThread("w10847", this.backupPath == null ? "" : this.backupPath, "");
            return false;
        }
        if (accessMode != 2) {
            backupNeeded = false;
            ApplicationPane app = MainApp.getInstance().getApplicationPane();
            Workbook book = doors.getWorkbook();
            boolean isTableApp = (app != null && MainApp.getInstance().getAppType() == 0);
            int mode = accessMode;
            if (mode != 0 && (isNewDoc || mode != 1 || AppSettings.isAutoRecoveryEnabled()
                    || !containsName(ConstantTable.reservedNames, backupPath))
                    && (!isNewDoc || SheetObjectUtils.isSupportedFile(backupPath, 1))
                    && backupPath.indexOf("Temporary Internet Files") == -1
                    && (properties != null || FileFormatUtil.isWritableTarget(currentFile))
                    && !containsName(macroExtensions, backupPath)) {
                saveSkipped = false;
                if (isTableApp) {
                    boolean notifyEnabled = MainApp.getInstance().getMainControl().getSsMainControl().isNotifyEnabled();
                    MainApp.getInstance().getMainControl().getSsMainControl().setNotifyEnabled(false);
                    if (app.getApplicationInfo(23, null) != null) {
                        MainApp.getInstance().getMainControl().getSsMainControl().setNotifyEnabled(notifyEnabled);
                        return false;
                    }
                } else if (app != null && app.getApplicationInfo(23, null) != null) {
                    return false;
                }
                if (doors.isShared() && accessMode != 0 && currentFile.exists()) {
                    DoorsDocument saved = loadDocument(FileFormatUtil.getCanonicalPathOrEmpty(currentFile), true);
                    TrackChanges.copyTrackSheet(saved.getWorkbook(), doors.getWorkbook());
                    saved.close();
                    DocumentRegistry.refresh();
                }
                doors.setState(16384);

                boolean writable = doors.getState(3) == 0 && currentFile.exists();
                if (writable) {
                    if (!modifiedFlag) {
                        saveSkipped = true;
                        return true;
                    }
                    isTextFormat();
                }
                if (!modifiedFlag && !doors.getBlockView().isNew()
                        && !FileFormatUtil.checkCompatibility(doors.getPath())) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            MainApp.getInstance().getMainControl().fileMethods.saveAs(BlockView.this.document, 4);
                        }
                    });
                    return false;
                }
                if (!interactive && MessageDialog.showOnUiThread("w60231", backupPath, "") != 0) {
                    return false;
                }
                MainApp.getInstance().getMainControl().getNavigation().refreshItem(doors, doors.getPath());
                if (EditUndoHelper.getUndoState() == 1 && AppSettings.isTelemetryAllowed() && doors.getWorkbook() != null) {
                    doors.getWorkbook().recalculateWholeBook(doors.getWorkbook());
                }
                doors.setAttribute(600001, 1, 6, DateFormat.getDateTimeInstance().format(new Date()));
                if (AppSettings.isUseTemp()) {
                    String tmp = getCurrentFile().getName();
                    File bk = new File(getCurrentFile().getParent() + File.separator + "Backup of " + tmp + ".ebk");

                    writeTo(getCurrentFile(), bk, 0, -1L);
                }
                if (book != null && !book.checkReferedBookSaved()) {
                    return false;
                }
                saveIfNeeded(isNewDoc);
                boolean success;
                if (isNewDoc) {
                    dirtyFlag = true;
                    if (properties != null && !properties.isEmpty()) {
                        toBytes(doors);
                        success = false;
                    } else {
                        commitTempFile(currentFile);
                        success = saveToFile(currentFile, doors);
                    }
                } else {
                    if (MainApp.getInstance().getAppType() == 2 && this.backupPath.endsWith(".txt")) {
                        return MainApp.getInstance().getMainControl().fileMethods.saveAs(doors);
                    }
                    if (properties != null && !properties.isEmpty()) {
                        MainApp.getInstance().getMainControl().fileMethods.writeContents(doors, doors.getPath(), defaultName);
                        success = false;
                    } else {
                        success = MainApp.getInstance().getMainControl().fileMethods.writeFile(doors, this.backupPath, defaultName);
                    }
                    if (backupNeeded) {
                        success = MainApp.getInstance().getMainControl().fileMethods.saveAs(doors, 8);
                    }
                }
                if (success) {
                    fileFlag = !isNewDoc;
                    doors.setState(1);
                    lastFileModified = currentFile.lastModified();
                    textMode = true;
                    lastPath = backupPath;
                    if (isNewDoc) {
                        tempCommitted = AppSettings.isTempCleanOnExit();
                    }
                    return true;
                }
                return false;
            }
        }
        return MainApp.getInstance().getMainControl().fileMethods.saveAs(doors);
    }
}
