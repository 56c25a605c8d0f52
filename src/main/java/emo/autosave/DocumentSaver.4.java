package emo.autosave;

import android.view.View;

import emo.book.model.Workbook;
import emo.book.view.layout.RootView;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.SequenceCounter;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.LongHashtable;
import app.doors.SaveAdjustable;
import emo.doors.cache.SaveCache;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.autosave.CipherConfig;
import emo.file.crypto.PasswordEncoder;
import emo.file.crypto.PasswordUtil;
import emo.main.ApplicationPane;
import emo.main.FileHelper;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.cache.text.TextCache;
import emo.ss.embed.SheetView;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import emo.system.StoragePaths;
import app.wp.control.EWord;
import emo.wp.layout.DocumentView;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentSaver implements Runnable{
    private static File pendingFile;
    private static int formatVersion = 1;
    public static boolean converting;
    public static boolean documentOpened;
    public static String backupDir = StoragePaths.getPath(6);
    // Stands for a stored null value in the pending value tables.
    private static final Object lock = new Object();
    private byte[] passwordKey;
    private String password;
    private String tag;
    private byte[] cachedKey;
    private String verifiedPassword;
    private CipherConfig keys;
    private ProtectionSettings protection;
    private byte pendingPieces;
    private boolean opened;
    private boolean recovered;
    private int openMode;
    private RecordStream journal;
    private File journalFile;
    private File workFile;
    private File backupFile;
    private File currentFile;
    private File backupFile2;
    private Object lastInput;
    private String defaultTitle;
    private boolean modifiedFlag;
    private boolean forceSave;
    private long docVersion;
    private boolean embedded;
    private int counter;
    private boolean replaced;
    private boolean tempCleanOnExit;
    private String backupPath;
    private String lastPath;
    private long openTime;
    private boolean retryRequested;
    private boolean silent;
    private int selectedIndex;
    private int startIndex;
    private String savedPath;
    private boolean saveStarted;
    private long oldLastModified;
    private DoorsRecord pageSetup;
    private String encodingName;
    private int[] pageRange;
    private boolean lastRemote;
    private int stateFlags;
    private boolean fileFlag;
    private boolean pendingFlag;
    transient boolean deferred;
    long saveStart;
    protected boolean isWebURL;
    public boolean isNewDoc;
    public boolean fileAssigned;
    long saveSize;
    long saveTime;
    private boolean busy;
    transient Hashtable<Integer, LongHashtable> pendingValues = new Hashtable<>();
    transient Vector<Integer> pendingTables = new Vector<>();
    private boolean readOnly2 = false;
    private boolean firstOpen = true;
    private boolean writing = false;
    private boolean enabled = true;
    private int saveState = 0;
    protected Vector<File> pendingWebInfos = new Vector<>();
    public Vector<File> recentFiles = new Vector<>();
    private long formatLimit = 8201L;
    private boolean deleteOldFile = true;
    private boolean exported = false;
    private String defaultName = "";
    private DoorsDocument doc;

    public boolean trySave(RecordStream stream, DoorsDocument doc, boolean append, int mode) {
        try {
            // The retry flag is cleared first, so a flag left over from an earlier save cannot
            // cause a second pass. At most two passes are made.
            this.retryRequested = false;
            if (this.saveInternal(stream, doc, append, mode)) {
                return true;
            }
            // One more attempt when the first pass asked for it.
            if (this.retryRequested) {
                return this.saveInternal(stream, doc, append, mode);
            }
            return false;
        }
        catch (Exception ex) {
            ErrorLog.logException(ex);
            return false;
        }
    }

    public boolean saveToFile(File file, DoorsDocument doc) {
        return this.saveWithTemp(file, doc, false, 0);
    }

    public boolean saveAs(File file, DoorsDocument doc, View view) {
        boolean bit = false;
        // A PDF target is only exported. The current file, save state and document path are left
        // unchanged.
        if (SystemConfig.WORD_SAVEAS_PDF && file != null && file.getAbsolutePath().endsWith(".pdf")) {
            // Thread image loading is turned off just for the export and turned back on
            // afterwards.
            MainApp.getInstance().setNoThreadLoadImage(false);
            // Image-based export is used only when the sequence counter reads 1.
            boolean byImage = SequenceCounter.getInstance().getValue() == 1;
            if (view instanceof EWord) {
                bit = byImage ? FileHelper.SaveWordToPdfByImage(view, file, null) : FileHelper.saveWordToPdf(view, file, null);
            }
            else if (view instanceof PresentationView) {
                bit = byImage ? FileHelper.savePptToPdfByImage(view, file, null) : FileHelper.savePptToPdf(view, file, null);
            }
            else if (view instanceof SheetView) {
                bit = byImage ? FileHelper.saveXlsToPdfByImage(view, file, MainApp.getInstance().getSStoPdfType(), null) : FileHelper.saveXlsToPdf(view, file, MainApp.getInstance().getSStoPdfType(), null);
            }
            MainApp.getInstance().setNoThreadLoadImage(true);
            return bit;
        }
        if (view instanceof EWord) {
            RootView rootModel = (RootView) ContentTypeUtil.getInstance().getIRoot(((EWord) view).getDocument(), 10);
            if (rootModel != null) {
                DocumentView layoutView = (DocumentView) rootModel;
                try {
                    // Wait until the layout is complete before writing.
                    while (!layoutView.isLayoutFinished()) {
                        Thread.sleep(100L);
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.doc == null) {
            this.doc = doc;
        }
        String pPath = file.getAbsolutePath();
        String tempName = doc.getPath();
        // The document takes the new name before writing, and the old path is put back if the
        // write fails.
        doc.setPath(toDocumentName(pPath));
        // Any handle held on the previous file is released before writing, since the target may be
        // the same file.
        if (FileFormatUtil.getHandleState(this.currentFile) != -1) {
            FileFormatUtil.releaseFile(this.currentFile);
        }
        if (!FileHelper.saveToMSFile(doc, file, view)) {
            doc.setPath(tempName);
            return false;
        }
        this.isNewDoc = false;
        // The old file is deleted only in state 0, when saving is not forced and deleting is
        // enabled, and only if the new path differs and lies outside the manuscript directory.
        if (this.saveState == 0) {
            File pFile = this.currentFile;
            if (pFile != null && !this.forceSave && this.deleteOldFile) {
                String s1 = pFile.getAbsolutePath();
                String s2 = file.getAbsolutePath();
                if (!s1.equals(s2) && s2 != null && !s2.contains(StoragePaths.manuscriptDir)) {
                    this.currentFile.delete();
                }
            }
        }
        this.currentFile = file;
        this.oldLastModified = file.lastModified();
        this.saveState = 4;
        this.backupPath = pPath;
        File pFile = this.currentFile;
        if (pFile != null && pFile.exists()) {
            String lower = this.backupPath.toLowerCase();
            // Files ending in .ppt or .pot get full format detection with mode 2. All other files
            // get the quick check.
            if (!lower.endsWith(".ppt") && !lower.endsWith(".pot")) {
                FileFormatUtil.detectFormatQuick(this.currentFile);
            }
            else {
                FileFormatUtil.detectFormat(this.currentFile, 2);
            }
        }
        return true;
    }

    public boolean saveDocument(File file, DoorsDocument doc, String password, int pagesize, int orient, boolean hasRemoveCmd) throws IOException {
        if (this.doc != doc) {
            ErrorLog.logMessage("binder is not fit");
            this.doc = doc;
        }
        if ((!this.isPartialSave() || this.pendingPieces <= 1) && this.currentFile.getParent() != null) {
            this.currentFile.getParent().toLowerCase();
        }
        String storagePath = FileFormatUtil.getCanonicalPathOrEmpty(file);
        String previous = storagePath.toLowerCase();
        // Native and template formats are written through the temp-file route. Every other format
        // goes through the main control's file writer.
        boolean tipFormat = isNativeFormat(previous) || isTemplateFormat(previous);
        this.defaultName = password;
        this.counter = pagesize;
        // The orient argument is stored in the static format version, so it applies to every saver
        // instance.
        DocumentSaver.formatVersion = orient;
        this.lastPath = storagePath;
        String pPath = doc.getPath();
        String pageOnlyPath = doc.getWorkPath();
        doc.setPath(toDocumentName(storagePath));
        this.docVersion = currentVersion();
        // A template target is marked as a web document, and attribute 16 is set on the document
        // without notification.
        if (isTemplateFormat(previous)) {
            this.isWebURL = true;
            doc.setAttributeQuiet(600001, 1, 16, Boolean.TRUE);
        }
        if (FileFormatUtil.getHandleState(this.currentFile) != -1) {
            FileFormatUtil.releaseFile(this.currentFile);
        }
        this.saveStarted = true;
        // The whole book is recalculated before writing only when the undo state is 1, telemetry
        // is allowed and a model exists.
        if (EditUndoHelper.getUndoState() == 1 && AppSettings.isTelemetryAllowed() && doc.getModel() != null) {
            doc.getModel().recalculateWholeBook(doc.getModel());
        }
        doc.setAttribute(600001, 1, 18, Boolean.TRUE);
        if (!tipFormat) {
            if (!MainApp.getInstance().getMainControl().fileMethods.writeFile(doc, storagePath, this.defaultName)) {
                doc.setPath(pPath);
                return false;
            }
            if (doc.getCount(3) != 0) {
                this.fileFlag = true;
            }
            this.isNewDoc = false;
        }
        else {
            // In state 2, set by attach for read-only documents, saving back over the same path is
            // refused with a warning.
            if (this.saveState == 2 && storagePath.equals(this.backupPath)) {
                MessageDialog.showOnUiThread("w10625", storagePath, "");
                doc.setPath(pPath);
                return false;
            }
            if (!this.modifiedFlag) {
                this.prepareSave();
            }
            this.commitTempFile(file);
            if (!this.saveToFile(file, doc)) {
                doc.setPath(pPath);
                return false;
            }
            this.isNewDoc = true;
            this.fileFlag = false;
        }
        this.defaultName = password;
        // A partial save with more than one pending piece is treated like a first save here, so
        // the old file may be replaced.
        if (this.saveState == 0 || this.isPartialSave() && this.pendingPieces > 1) {
            this.replaced = true;
            if (this.currentFile != null && !this.forceSave && this.deleteOldFile) {
                // Paths are compared case-sensitively only when the horizontal DPI scale equals 1.
                // Otherwise both are lower-cased first.
                boolean caseSensitive = ThemeColors.dpiScaleX == 1;
                String url1 = this.currentFile.getAbsolutePath();
                String url2 = file.getAbsolutePath();
                if (!caseSensitive) {
                    url1 = url1.toLowerCase();
                    url2 = url2.toLowerCase();
                }
                if (!url1.equals(url2)) {
                    this.currentFile.delete();
                }
            }
        }
        String newPath = doc.getPath();
        // The previous file is kept as backup bytes only if the document was already tied to a
        // file and its path actually changed, ignoring case.
        if (this.saveState != 0 && !pPath.equalsIgnoreCase(newPath)) {
            this.toBackupBytes((Object) this.currentFile);
        }
        File oldBackup = this.backupFile2;
        if (oldBackup != null) {
            oldBackup.delete();
            this.backupFile2 = null;
        }
        // For a PDF target the method stops here, leaving the current file, save state and journal
        // unchanged.
        if (previous.endsWith(".pdf")) {
            return true;
        }
        this.currentFile = file;
        this.lastInput = file;
        this.oldLastModified = file.lastModified();
        // State 4 marks a document that has been saved to its current file. Attach sets 1 or 2,
        // and setFile sets 0.
        this.saveState = 4;
        this.pendingFlag = true;
        this.backupPath = storagePath;
        File savedFile = this.currentFile;
        if (savedFile != null && savedFile.exists()) {
            this.tempCleanOnExit = AppSettings.isTempCleanOnExit();
            String lower = this.backupPath.toLowerCase();
            // Protection is cleared after a native-route save. Format detection runs only for
            // unprotected documents.
            if (doc.isProtected() && !this.isNewDoc) {
                doc.setProtected(false);
            }
            if (!doc.isProtected()) {
                if (!lower.endsWith(".ppt") && !lower.endsWith(".pot")) {
                    FileFormatUtil.detectFormatQuick(this.currentFile);
                }
                else {
                    FileFormatUtil.detectFormat(this.currentFile, 2);
                }
            }
        }
        // While pieces are still pending, only the counter is reset and the journal stays open.
        // Otherwise the journal and work files are closed.
        if (this.isPartialSave() && this.pendingPieces > 1) {
            this.pendingPieces = 0;
        }
        else {
            this.closeJournal(pageOnlyPath);
        }
        return true;
    }

    public boolean saveToFile(File file, DoorsDocument doc, boolean append) {
        return this.saveWithTemp(file, doc, append, 0);
    }

    public boolean saveWithTemp(File target, DoorsDocument doc, boolean append, int mode) {
        boolean success = false;
        if (target == null || doc == null) {
            MessageDialog.showOnUiThread("w10727", target != null ? target.getAbsolutePath() : "", "");
            return false;
        }
        File temp = null;
        RecordStream stream = null;
        try {
            ensureBackupDir();
            // The current time in milliseconds keeps the temp name apart from earlier temp files
            // in the same backup directory.
            temp = new File(backupDir + File.separatorChar + "Template.tem" + System.currentTimeMillis());
            stream = new RecordStream(temp, "rw");
            this.savedPath = target.getAbsolutePath();
            // A save counts as remote when the target path differs, ignoring case, from the path
            // last opened or saved.
            this.lastRemote = !target.getPath().equalsIgnoreCase(this.backupPath);
            success = this.trySave(stream, doc, append, mode);
            if (success) {
                // The temp data is forced to disk before it replaces the target, so a crash cannot
                // leave a target that points at unwritten data.
                stream.getRandomAccess().getFD().sync();
                // If the commit fails, the method returns false even though the write pass
                // succeeded. The finally block still resets state and deletes the temp file.
                if (this.commitWithBackup(target, temp)) {
                    this.onSaved(doc, target);
                }
                else {
                    return false;
                }
            }
        }
        catch (IOException e) {
            return false;
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException exception) {}
            // State is reset with the outcome on every path, including early returns and I/O
            // failures.
            this.resetState(success);
            temp.delete();
        }
        return success;
    }

    public boolean acceptName(String name) {
        return true;
    }

    public synchronized boolean updateReadOnly(boolean update, boolean on) {
        if (update) {
            this.readOnly2 = on;
        }
        return this.readOnly2;
    }

    public int getOption(int key) {
        // When no default is given, 200000 is returned for a missing key.
        return this.getOption(key, 200000);
    }

    public void releaseResources() {
        String url = this.doc.getPath();
        EditUndoHelper.getGlobalUndoManager().release(url, 2);
        String pageID = String.valueOf(System.identityHashCode(this.doc));
        TextCache.release(pageID);
        ApplicationPane pane = MainApp.getInstance().getApplicationPane();
        // A presentation pane gets request 257 as part of releasing this document.
        if (pane != null && pane instanceof PresentationView) {
            pane.getApplicationInfo(257, null);
        }
        if (MainApp.getInstance().getMainControl().getAutoShapeManager() != null && MainApp.getInstance().getMainControl().getAutoShapeManager().shapeCache != null) {
            MainApp.getInstance().getMainControl().getAutoShapeManager().shapeCache.release(this.doc);
        }
        Workbook book = this.doc.getModel();
        if (book != null) {
            book.clearUnusedData();
        }
    }

    public void saveToPendingFile(DoorsDocument doc, String name) {
        File pending = DocumentSaver.pendingFile;
        if (pending != null) {
            this.saveToFile(pending, doc);
        }
    }

    public void setFile(File file) {
        this.saveState = 0;
        this.isNewDoc = false;
        this.currentFile = file;
        this.backupPath = file.getAbsolutePath();
        this.fileAssigned = true;
    }

    public void setPassword(String password, boolean markDirty) {
        if (markDirty) {
            this.doc.markDirty();
        }
        // A null or empty password only replaces the stored one. No protection settings or key
        // bytes are set up.
        if (password != null && password.length() != 0) {
            (this.protection = new ProtectionSettings()).load();
            // Key configuration for strong encryption is created only once and reused afterwards.
            if (this.protection.isStrongEncryption() && this.keys == null) {
                this.keys = new CipherConfig();
            }
            else if (this.protection.isStandardEncryption()) {
                this.protection.setPassword(password);
                this.protection.apply();
            }
            else if (this.protection.isLegacyEncryption()) {
                this.protection.reset();
                this.protection.setLegacyPassword(password);
                this.protection.apply();
            }
            this.password = password;
            this.passwordKey = PasswordUtil.toKeyBytes(password);
            return;
        }
        this.password = password;
    }

    public void onFlag(boolean on) {
    }

    public void defer() {
        this.deferred = true;
    }

    public void attach(DoorsDocument doc) {
        if (doc == null) {
            return;
        }
        this.doc = doc;
        documentOpened = true;
        this.lastPath = this.backupPath = doc.getPath();
        File file = new File(this.backupPath);
        this.currentFile = file;
        this.lastInput = file;
        this.oldLastModified = file.lastModified();
        if (doc.isReadOnly()) {
            // Read-only documents enter state 2, which later blocks saving over their own path.
            // Others enter state 1.
            this.saveState = 2;
        }
        else {
            this.saveState = 1;
        }
        // Settings are loaded after the file fields are set, and the attributes written next mark
        // the document as opened.
        this.firstOpen = false;
        this.loadSettings(doc);
        doc.setAttribute(600001, 1, 30, "EIO2006");
        doc.setAttribute(600001, 1, 18, Boolean.valueOf(true));
        doc.setOpenTime(System.currentTimeMillis());
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public boolean checkPassword(String password, int index) {
        // Slot 0 means no password, so it matches only null or an empty string.
        if (index == 0) {
            return password == null || password.length() == 0;
        }
        byte[] key = this.cachedKey;
        // The cached key is tried before the stored table entry, and a match is remembered as the
        // verified password.
        if (key != null && this.matchesKey(password, key)) {
            this.verifiedPassword = password;
            return true;
        }
        return this.matchesKey(password, (byte[]) this.doc.getTable(600001).get(16, index));
    }

    public String getPassword(boolean ignored) {
        return this.password;
    }

    public void flushPending() {
        this.deferred = false;
        if (this.doc != null && this.journal != null) {
            try {
                boolean wasSaving = DocumentRegistry.saving;
                SaveCache.reset();
                int size = this.pendingTables.size();
                CellRecord record = new CellRecord();
                for (int i = 0; i < size; i++) {
                    int tableId = this.pendingTables.get(i).intValue();
                    LongHashtable values = this.pendingValues.get(tableId);
                    DoorsRecord table = this.doc.getTable(tableId);
                    if (table != null) {
                        long[] positions = values.keys();
                        // Sorting puts the writes in row-then-column order, because the row sits
                        // in the high 32 bits. For example, row 2, column 5 is (2 << 32) | 5 =
                        // 8589934597, which sorts before row 3, column 0 = 12884901888. This holds
                        // while rows are non-negative.
                        Arrays.sort(positions);
                        for (long position : positions) {
                            Object value = values.get(position);
                            // The lock marker means a null was pending for this cell, so null is
                            // what gets journaled.
                            if (value == lock) {
                                value = null;
                            }
                            // The global saving flag stays raised only around each single record
                            // write and is put back to its earlier value right after.
                            DocumentRegistry.saving = true;
                            boolean adjustable = value instanceof SaveAdjustable;
                            // Adjustable values get a hook before the record is built and another
                            // after it is written, with the same table, row and column.
                            if (adjustable) {
                                ((SaveAdjustable) value).adjustBeforeSave(table, (int) (position >> 32), (int) position);
                            }
                            // The position keeps the row in its high and the column in its low 32 bits.
                            int row = (int) (position >> 32);
                            int column = (int) position;
                            record.set(tableId, row, column, value);
                            this.writing = false;
                            this.journal.write(record, (byte) 3);
                            this.writing = true;
                            DocumentRegistry.saving = wasSaving;
                            if (adjustable) {
                                ((SaveAdjustable) value).adjustAfterSave(table, row, column);
                            }
                        }
                    }
                    // Each table's pending values are cleared after it is written, even when the
                    // document has no such table and nothing was written.
                    values.clear();
                }
                this.journal.flush();
                DocumentRegistry.saving = wasSaving;
            }
            catch (IOException e) {
                // If any journal write fails, the whole journal is dropped, but the pending maps
                // are still cleared below.
                this.discardJournal();
            }
        }
        else {
            // With no document or no journal, pending values are thrown away rather than kept for
            // a later flush.
            for (LongHashtable values : this.pendingValues.values()) {
                values.clear();
            }
        }
        this.pendingValues.clear();
        this.pendingTables.clear();
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public byte[] toBytes(DoorsDocument doc) {
        RecordStream stream = null;
        byte[] bytes = null;
        try {
            stream = new RecordStream();
            if (this.trySave(stream, doc, false, 0)) {
                bytes = stream.toByteArray();
            }
            // When temp files are cleaned on exit, the exporter's output replaces the bytes just
            // written to the stream.
            if (AppSettings.isTempCleanOnExit()) {
                bytes = FormatHandlers.get(this.lastInput).getExporter().export(this.lastInput);
            }
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {}
            }
            // The reset counts the save as successful only if bytes were produced, including bytes
            // from the exporter.
            this.resetState(bytes != null);
        }
        return bytes;
    }

    public void prepareBackup() {
        File file = this.getBackupFile(4, this.doc);
        this.backupFile = file;
        if (file != null) {
            FileFormatUtil.prepare(file);
            FileFormatUtil.detectFormatQuick(this.backupFile);
        }
    }

    public void removePassword(int index) {
        this.doc.getTable(600001).set(16, index, (Object) null);
        this.doc.markDirty();
    }

    public void setFirstFlag(boolean on) {
        // Bit 0 of the state flags holds this setting. The other bits are left unchanged.
        this.stateFlags = on ? this.stateFlags | 1 : this.stateFlags & ~1;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isExported() {
        return this.exported;
    }

    public DoorsRecord getPageSetup() {
        return this.pageSetup;
    }

    public void closeJournal(String path) throws IOException {
        RecordStream stream = this.journal;
        if (stream != null) {
            stream.close();
            File file = this.journalFile;
            if (file != null) {
                file.delete();
            }
            this.resetJournal(path);
        }
        File file = this.workFile;
        if (file != null) {
            // The file handle is released before deleting, because deleting a file still held open
            // may fail.
            FileFormatUtil.releaseFile(file);
            this.workFile.delete();
            this.workFile = null;
        }
        File file1 = this.backupFile;
        if (file1 != null) {
            FileFormatUtil.releaseFile(file1);
            this.backupFile.delete();
            this.backupFile = null;
        }
        this.cleanupTempFiles();
    }

    public String getEncodingName() {
        return this.encodingName;
    }

    public void setPassword(String password) {
        this.setPassword(password, true);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int[] getPageRange() {
        return this.pageRange;
    }

    public int addPassword(String password) {
        this.doc.markDirty();
        if (password != null && password.length() != 0) {
            DoorsRecord table = this.doc.getTable(600001);
            int count = table.getRowCount(16);
            int index;
            // Takes the first free slot after the first one.
            for (index = 1; index < count && table.get(16, index) != null; index++) {}
            table.set(16, index, PasswordEncoder.encode(password));
            return index;
        }
        // An empty password returns 0, the same index that means no password.
        return 0;
    }

    public File getFile() {
        return this.currentFile;
    }

    public String getBackupPath() {
        return this.backupPath;
    }

    public void discardJournal() {
        try {
            RecordStream stream = this.journal;
            if (stream != null) {
                stream.close();
                this.journal = null;
                this.journalFile.delete();
            }
            this.resetJournal(null);
        }
        catch (IOException e) {}
        // The writing flag is cleared even when closing the journal throws.
        this.writing = false;
    }

    public int getSaveState() {
        return this.saveState;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isShared() {
        return false;
    }

    public long getFormatLimit() {
        return this.formatLimit;
    }

    public boolean isDefaultFormatLimit() {
        // 8201 is the starting format limit, so this reports whether the limit has never been
        // changed.
        return this.formatLimit == 8201L;
    }

    @Override
    public void run() {}

    public void close() {
        converting = false;
        File file = this.currentFile;
        if (file != null && FileFormatUtil.getHandleState(file) != -1) {
            FileFormatUtil.releaseFile(this.currentFile);
        }
        DoorsDocument doc = this.doc;
        if (doc != null) {
            DocumentRegistry.unregister(doc);
            // The field is cleared before dispose, so nothing reaches the document through this
            // saver while it is being torn down.
            this.doc = null;
            doc.dispose();
        }
        SaveCache.setEnabled(false);
    }

    public String getDefaultTitle() {
        return this.defaultTitle;
    }

    public String getSavedPath() {
        return this.savedPath;
    }

    public boolean isEmbedded() {
        return this.embedded;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public String getPassword() {
        return this.getPassword(false);
    }

    public String getTag() {
        return this.tag;
    }
}
