/*
 * Routes imports, saves, save-as and office exports for open documents, mostly by forwarding to a
 * FileManager that getFCMethod creates on first use. The import, save and save-as paths follow one
 * pattern: if FileFormatUtil reports a cached format for the file, the file is stubbed before work
 * and passed back to detectFormatLegacy in a finally block, so the value is handed back on early
 * returns and exceptions too. Before writing, editing in the active view is stopped, and the
 * active table's clipboard and paste options and the active word view's paste panel are cleared.
 * The static fields msFileNames, lastSaveAsPath and encoding are shared by all instances and read
 * through static getters after a save.
 */
package emo.system.file;

import com.javax.swing.SwingUtilities;

import emo.commonkit.FileFormatUtil;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.ebeans.methods.MethodDispatcher;
import emo.fileconvert.DocumentLoader2;
import emo.autosave.DocumentSaver;
import app.table.action.EditorState;
import emo.interfaces.app.action.FileMethods;
import emo.book.model.PivotModel;
import emo.book.model.Workbook;
import emo.i.build.FileManager;
import emo.editor.control.ViewController;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.sheet.WorkBook;
import emo.style.FormulaException;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import emo.system.SheetObjectUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class DocumentFileHandler extends MethodDispatcher implements FileMethods {
    private static boolean saveFlag;
    /**
     * Created on first use by getFCMethod; the reading, writing and export methods below all go
     * through it, apart from the type 2 import, which uses DocumentSaver.
     */
    private FileManager fcMethod;
    private String savedFilter;
    private Vector<String> unimportFiles;
    /**
     * Names written by the last save-as or office export. It is set to null at the start of
     * saveAsForFC, so an early return there leaves null; saveToAllMS sets it to null when no names
     * come back.
     */
    private static String[] msFileNames;
    /**
     * Only read here, by getLastSaveAsPath and by the null check that saveAs makes for a
     * never-saved document.
     */
    private static String lastSaveAsPath;
    /**
     * HTML encoding shared by every instance through setHtmlEncoding and getHtmlEncoding.
     */
    private static String encoding;

    /**
     * Creates a type 3 application through newApplication, then reads the application type of the
     * active pane only when that pane is an EditorState; a null pane or any other kind returns
     * early.
     */
    private void creatFpbyDB(Object obj) {
        Vector _vec = (Vector) obj;
        newApplication(false, 3);
        ApplicationPane app = MainApp.getInstance().getApplicationPane();
        if (app == null) {
            return;
        }
        if (!(app instanceof EditorState)) {
            return;
        }
        ((EditorState) app).getAPPType();
    }

    /**
     * Makes a DocumentLoader2 on the first call and reuses it afterwards, so callers should use
     * this method rather than read the field directly.
     */
    private FileManager getFCMethod() {
        if (this.fcMethod == null) {
            this.fcMethod = new DocumentLoader2();
        }

        return this.fcMethod;
    }

    //依据类型创建应用程序
    public void newApp(boolean doc_load, int type) {
        newApplication(doc_load, type);
    }

    public static String getHtmlEncoding() {
        return encoding;
    }

    public static String getLastSaveAsPath() {
        return lastSaveAsPath;
    }

    public static String[] getMsFileNames() {
        return msFileNames;
    }

    /**
     * True when the workbook or any record reached through the cell table carries the password
     * mark. The first entry of each cell row is an int array, and its element at index 2 is the id
     * passed to getRecord. The scan stops at the first match, and a null cell table counts as zero
     * rows.
     */
    private boolean hasMSPassword(DoorsDocument app) {
        boolean hasPwd = false;
        Workbook book = app.getWorkBook();
        Workbook ssBook = app.getWorkBook();
        if (ssBook != null && book.hasMSPassword()) {
            hasPwd = true;
        }

        Object[][] docs = app.getCells();
        int len = (docs == null ? 0 : docs.length);
        if (!hasPwd) {
            for (int i = 0; i < len; i++) {
                DoorsRecord doc = app.getRecord(((int[]) docs[i][0])[2]);
                if (doc != null && doc.hasMSPassword()) {
                    hasPwd = true;
                    break;
                }
            }
        }

        return hasPwd;
    }

    //依据type创建应用程序
    public DoorsDocument newApplication(boolean doc_load, int type) {
        return newApplication(doc_load, type, null);
    }

    /**
     * Asks DocumentSaver for a temporary file of the given type, flagging whether the type is 3,
     * and returns null for any input.
     */
    private DoorsDocument newApplication0(int type, Object params) {
        DocumentSaver.createTempFile(type, type == 3).length();
        return null;
    }

    /**
     * Clears the password mark on the workbook and on every record reached through the cell table,
     * using the same index-2 lookup as hasMSPassword; null records are skipped.
     */
    private void resetMSPassword(DoorsDocument app) {
        Workbook book = app.getWorkBook();
        if (book != null) {
            book.setMSPassword(false);
        }

        Object[][] docs = app.getCells();
        int len = (docs == null ? 0 : docs.length);
        for (int i = 0; i < len; i++) {
            DoorsRecord doc = app.getRecord(((int[]) docs[i][0])[2]);
            if (doc != null) {
                doc.setMSPassword(false);
            }
        }
    }

    public static void setHtmlEncoding(String encod) {
        encoding = encod;
    }

    /**
     * For app type 0 with a pane, edit-enabled is switched off first. If the pane then reports a
     * value for info key 23, the old flag is put back and false is returned. Otherwise any view in
     * edit mode 2 is told to stop editing and true is returned. saveAsForFC returns 0 when this
     * gives false.
     */
    private boolean stopEdit() {
        ApplicationPane app = MainApp.getInstance().getApplicationPane();

        if (app != null && MainApp.getInstance().getAppType() == 0) {
            boolean enable = MainApp.getInstance().getMainControl().getSsMainControl().isEditEnabled();
            MainApp.getInstance().getMainControl().getSsMainControl().setEditEnabled(false);
            if (app.getApplicationInfo(23, null) != null) {
                MainApp.getInstance().getMainControl().getSsMainControl().setEditEnabled(enable);
                return false;
            }
        }
        if (MainApp.getInstance().getActiveMediator() != null) {
            ViewController vc = MainApp.getInstance().getActiveMediator().getView();
            if (vc != null && vc.getEditMode() == 2) {
                vc.stopEdit();
            }
        }
        return true;
    }

    /**
     * Dispatch hook that returns null for every command.
     */
    public Object doAction(Object com, int i, int e) {
        return null;
    }

    public Vector exportFile(DoorsDocument app, File f, int file_type, int versionType) {
        return this.getFCMethod().listObjects(app, f, file_type, versionType);
    }

    //文件导入
    public boolean importFile(File f, DoorsDocument app, boolean is_shortFileName, int type) throws FormulaException, IOException, InterruptedException {
        int backContent = -1;
        // Only type 26 imports look up a cached format; the value is handed back to
        // detectFormatLegacy on every exit path below.
        if (type == 26) {
            backContent = FileFormatUtil.getCachedFormat(f);
            if (backContent != -1) {
                FileFormatUtil.stub(f);
            }
        }

        DoorsDocument data = null;
        File fCopy = f;
        boolean isCut = false;
        if (type == 1) {
            Object[] objs = processMSFile(f, 2);
            int err_code = objs != null ? ((Integer) objs[0]).intValue() : 0;

            data = objs == null ? null : (DoorsDocument) objs[1];
        } else if (type == 2) {
            String fPath = FileFormatUtil.getCanonicalPathOrEmpty(f);
            boolean sameFile = f.getAbsolutePath().equals(app.getFilePath());
            // When importing the document's own file, the file is copied into the backup directory
            // and the copy is opened instead; isCut makes the copy be deleted once importBinder
            // has run.
            if (sameFile) {
                fCopy = FileFormatUtil.getCanonicalFileOrSelf(DocumentSaver.backupDir + File.separator + f.getName());
                DocumentSaver.writeTo(f, fCopy, 0, -1L);

                isCut = true;
            }
            String path = FileFormatUtil.getCanonicalPathOrEmpty(fCopy);
            data = DocumentSaver.openDocument(path, false);
        } else {
            data = processOtherFile(f, type, 1, 2);
        }

        if (data == null) {
            if (data != null) {
                data.dispose();
                DocumentRegistry.cleanUp();
            }
            // This return is outside the try/finally, so the format value has to be handed back
            // here as well.
            if (backContent != -1) {
                FileFormatUtil.detectFormatLegacy(fCopy, backContent);
            }
            return false;
        }

        try {
            Workbook tmpBook = data.getWorkBook();
            // singleBook holds when the loaded data has any cell rows, and spreadSheet when its
            // workbook has sheets. Cell rows take precedence: they are confirmed with mode 1,
            // sheet-only data with mode 0, and at most one prompt is shown.
            boolean singleBook = data.getCells() != null && data.getCells().length > 0;
            boolean spreadSheet = tmpBook != null && tmpBook.getSheetVector().size() > 0;

            if (singleBook) {
                if (!DocumentSaver.confirmOverwrite(app, 1)) {
                    return false;
                }
            }

            if (!singleBook && spreadSheet) {
                if (!DocumentSaver.confirmOverwrite(app, 0)) {
                    return false;
                }
            }

            String filePath = null;
            // A canonical path goes to importBinder only for short file names; otherwise filePath
            // stays null.
            if (is_shortFileName) {
                filePath = FileFormatUtil.getCanonicalPathOrEmpty(fCopy);
            }

            // Carries the password mark over to the target, making a WorkBook for app when it has
            // none.
            if (spreadSheet && tmpBook.hasMSPassword()) {
                Workbook ssBook = app.getWorkBook();
                if (ssBook == null) {
                    ssBook = new WorkBook(app);
                }

                ssBook.setMSPassword(true);
            }

            // wait until the loader has finished opening
            while (DocumentLoader2.openStatus > -1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }

            Workbook ssBook = app.getWorkBook();
            int oldCount = ssBook == null ? 0 : ssBook.getSheetCount();
            int act = -1;
            act = DocumentRegistry.importBinder(data, app, -1, -1, true, filePath);

            if (isCut) {
                fCopy.delete();
            }
            // If app had no workbook before the import, it is read again so the new sheet count is
            // measured.
            if (ssBook == null) {
                ssBook = app.getWorkBook();
            }
            int newCount = ssBook == null ? 0 : ssBook.getSheetCount();


            // Import counts as failed only when both signals are empty. For example, 3 sheets
            // before, 3 after and act -1 returns false, while 3 before and 5 after returns true.
            if (newCount - oldCount == 0 && act == -1) {
                return false;
            }
            // finishImport and refreshView run only on success; the finally block below disposes
            // the temporary document in every case.
            DocumentRegistry.finishImport(app);
            app.refreshView();
            return true;
        } finally {
            if (data != null) {
                data.dispose();
                DocumentRegistry.cleanUp();
            }
            if (backContent != -1) {
                FileFormatUtil.detectFormatLegacy(fCopy, backContent);
            }
        }
    }

    //导入office文档
    public boolean importMSFile(File f) throws FormulaException, IOException, InterruptedException {
        // Imports into the active binder from DocumentRegistry.
        return importMSFile(f, DocumentRegistry.getActiveBinder());
    }

    //导入office文档
    public boolean importMSFile(File f, DoorsDocument app) throws FormulaException, IOException, InterruptedException {
        return importMSFile(f, app, false);
    }

    //导入office文档
    public boolean importMSFile(File f, DoorsDocument app, boolean is_shortFileName) throws FormulaException, IOException, InterruptedException {
        // Every importMSFile overload ends here as an importFile call of type 1.
        return importFile(f, app, is_shortFileName, 1);
    }

    //依据type创建应用程序
    public DoorsDocument newApplication(boolean doc_load, int type, Object params) {
        // newApp and the two-argument newApplication forward here with null params; this returns
        // null for any input.
        return null;

    }

    //转换固定格式的office文档为系统格式,使用类型可固定
    public Object[] processMSFile(File f, int type) {
        // With the boolean overload below, this reaches readArray with file_type 1 and preview
        // import false; importFile calls it with type 2.
        return processMSFile(f, type, false);
    }

    //转换固定格式的office文档为系统格式,使用类型可固定
    public Object[] processMSFile(File f, int type, int file_type) {
        // Differs from the (File, int, boolean) overload only in the type of the third argument,
        // so a literal int here picks this one.
        return processMSFile(f, type, file_type, false);
    }

    //转换固定格式的office文档为系统格式,使用类型可固定
    public Object[] processMSFile(File f, int type, int file_type, boolean is_previewImport) {
        return getFCMethod().readArray(f, type, file_type, is_previewImport);
    }

    //转换固定格式的office文档为系统格式,使用类型可固定
    public Object[] processMSFile(File f, int type, int file_type, boolean is_previewImport, boolean isStrkBreakinExport) {
        // Same as readArray but also passes the strike-break flag to readArrayEx.
        return getFCMethod().readArrayEx(f, type, file_type, is_previewImport, isStrkBreakinExport);
    }

    //转换固定格式的office文档为系统格式,使用类型可固定
    public Object[] processMSFile(File f, int type, boolean is_previewImport) {
        // file_type is fixed at 1.
        return processMSFile(f, type, 1, is_previewImport);
    }

    //转换固定格式的office文档为系统格式,使用类型可固定
    public Object[] processMSFile(byte data[], String path, int type, int file_type) {
        // Converts in-memory bytes; path is passed to readFromBytes along with the data.
        return getFCMethod().readFromBytes(data, path, type, file_type);
    }

    //处理所有类型的文件
    public DoorsDocument processOtherFile(File f, int file_type) throws FormulaException, IOException, InterruptedException {
        // versionType and viewId both default to 1.
        return processOtherFile(f, file_type, 1, 1);
    }

    //处理所有类型的文件
    public DoorsDocument processOtherFile(File f, int file_type, int versionType) throws FormulaException, IOException, InterruptedException {
        // viewId defaults to 1.
        return processOtherFile(f, file_type, versionType, 1);
    }

    //处理所有类型的文件
    public DoorsDocument processOtherFile(File f, int file_type, int versionType, int viewId) throws FormulaException, IOException, InterruptedException {
        return getFCMethod().loadFile(f, file_type, versionType, viewId);
    }

    //处理所有类型字节的文件
    public DoorsDocument processOtherFile(byte fstr[], String name, int file_type, int file_typeId, int versionType) throws FormulaException, IOException {
        return getFCMethod().loadBytes(fstr, name, file_type, file_typeId, versionType);
    }

    /**
     * Saves through the document's DocumentSaver. Save state 0 marks a first save, and then
     * handleEvent(16) is skipped because of short-circuiting; for any other state it must accept.
     * On success the paste UI is reset, and after a non-first save event 512 is fired.
     */
    public boolean save(DoorsDocument app) {
        if (MainApp.getInstance().getAppType() == 2) {
            ViewController vc = MainApp.getInstance().getActiveMediator().getView();
            if (!(vc == null || !vc.isEditing())) {
                // For app type 2, an active edit is committed before saving so its text is
                // included.
                vc.stopEdit();
            }
        }
        DocumentSaver saver = app.getDocumentSaver();
        boolean firstSave = saver.getSaveState() == 0;
        if (saver == null) {
            return false;
        }
        if (!(firstSave || app.handleEvent(16, null))) {
            return false;
        }
        File file = saver.getCurrentFile();
        // The cached format of the current file is looked up before trySave and handed back in the
        // finally block, even when trySave fails.
        int backContent = -1;
        try {
            String path = app.getFilePath();
            backContent = FileFormatUtil.getCachedFormat(file);
            if (backContent != -1) {
                FileFormatUtil.stub(file);
            }
            boolean saveFlag;
            try {
                // trySave may throw an undeclared IOException
                if (false) {
                    throw (IOException) null;
                }
                saveFlag = saver.trySave(app);
            } catch (IOException e) {
                // An I/O failure is logged and shown as warning w10727 with the document path, and
                // the method returns false.
                ErrorLog.logException(e);
                MessageDialog.showOnUiThread("w10727", path, "");
                return false;
            }
            STWord tw;
            PivotModel to = MainApp.getInstance().getActiveTable();
            // The clipboard is cleared even when trySave reports false; paste options are hidden
            // only after a successful save.
            if (to != null) {
                ((Workbook) to.getPivotValue(23, null)).clearClipboard();
            }
            if (saveFlag == false) {
                return false;
            }
            if (to != null) {
                ((Workbook) to.getPivotValue(23, null)).getPasteManager().setOptionShown(false);
            }
            if ((tw = ContentTypeUtil.getActiveWord()) != null) {
                tw.hidePasteOptionPanel();
            }
            if (firstSave == false) {
                // The service is set to true only around event 512 and reset to null straight
                // after, so it is present only while that event is handled.
                MainApp.getInstance().registerService("ApplicationEvent.AFTER_SAVE_BINDER", true);
                app.handleEvent(512, null);
                MainApp.getInstance().registerService("ApplicationEvent.AFTER_SAVE_BINDER", null);
            }
            boolean bl = true;
            return bl;
        } finally {
            if (backContent != -1) {
                FileFormatUtil.detectFormatLegacy(file, backContent);
            }
        }

    }

    /**
     * out_type defaults to 0.
     */
    public boolean saveAppToMSFile(Object mantles, File f) {
        return saveAppToMSFile(mantles, f, 0);
    }

    //保存应用程序的文档为office文档
    public boolean saveAppToMSFile(Object mantles, File f, int out_type) {
        return getFCMethod().writeFile(mantles, f, out_type);
    }

    public boolean saveAppToMSFileForClose(Object p, File f, DoorsRecord app) {
        return getFCMethod().writeFileWith(p, f, app);
    }

    //当前显示文档按要求另存为固定文档
    public boolean saveAs(DoorsDocument app) {
        if (MainApp.getInstance().getAppType() == 2) {
            ViewController vc = MainApp.getInstance().getActiveMediator().getView();
            if (!(vc == null || !vc.isEditing())) {
                vc.stopEdit();
            }
        }
        boolean flag = false;
        if (saveAs(app, 0)) {
            flag = true;
            MainApp.getInstance().registerService("ApplicationEvent.AFTER_SAVE_BINDER", true);
            app.handleEvent(512, null);
            MainApp.getInstance().registerService("ApplicationEvent.AFTER_SAVE_BINDER", null);
        }
        return flag;
    }

    //针对界面变换，进行另存为之前的处理
    public boolean saveAs(DoorsDocument doc, int formatId) {
        ApplicationPane app;
        app = MainApp.getInstance().getApplicationPane();

        if (doc == null) {
            return false;
        }
        if (!doc.handleEvent(16, null)) {
            return false;
        }

        if (app != null && app.getApplicationInfo(3, null) instanceof PivotModel) {
            boolean enable = MainApp.getInstance().getMainControl().getSsMainControl().isEditEnabled();
            MainApp.getInstance().getMainControl().getSsMainControl().setEditEnabled(false);
            if (app.getApplicationInfo(23, null) != null) {
                MainApp.getInstance().getMainControl().getSsMainControl().setEditEnabled(enable);
                return false;
            }

        }
        Workbook book;
        DocumentSaver saver;
        doc.getFilePath();
        saver = doc.getDocumentSaver();

        // A never-saved document is marked dirty before the remaining checks.
        if (saver.getSaveState() == 0) {
            if (lastSaveAsPath == null) {
                AppSettings.getPrimaryTempDir();
            }
            doc.markDirty();
        }

        saver.getSaveState();
        if ((book = doc.getWorkBook()) != null && !book.checkReferedBookSaved()) {
            return false;
        }

        // Commits an edit in progress in mode 2 so the saved copy matches what is shown.
        if (MainApp.getInstance().getActiveMediator() != null) {
            ViewController vc = MainApp.getInstance().getActiveMediator().getView();
            if (vc != null && vc.getEditMode() == 2) {
                vc.stopEdit();
            }
        }
        PivotModel to = MainApp.getInstance().getActiveTable();
        if (to != null) {
            ((Workbook) to.getPivotValue(23, null)).clearClipboard();
            ((Workbook) to.getPivotValue(23, null)).getPasteManager().setOptionShown(false);
        }
        STWord tw;
        if ((tw = ContentTypeUtil.getActiveWord()) != null) {
            tw.hidePasteOptionPanel();
        }
        return true;
    }

    //系统自定义文件另存为处理
    public int saveAsForFC(String fullPath, String doc_id, String filterStr, int formatId, int pivotFilter) throws IOException {
        return saveAsForFC(fullPath, doc_id, filterStr, formatId, pivotFilter, false);
    }

    //系统自定义文件另存为处理
    public int saveAsForFC(String fullPath, String doc_id, String filterStr, int formatId, int pivotFilter, boolean keepOriginal) throws IOException {
        int backContent = -1;
        File file = new File(fullPath);

        try {
            msFileNames = null;

            final DoorsDocument doc = DocumentRegistry.findBinder(doc_id);
            DocumentSaver saver = doc.getDocumentSaver();
            if (!stopEdit()) {
                return 0;
            }
            if (filterStr.startsWith("全部 Microsoft Office 格式") || filterStr.startsWith("全部 Microsoft Office 模板格式")) {
                // readObjects gets the negation of keepOriginal and whether the filter names the
                // template formats. For example, keepOriginal false with the template filter
                // passes true, true.
                Object[] objs = getFCMethod().readObjects(doc, file, keepOriginal ? false : true, filterStr.startsWith("全部 Microsoft Office 模板格式"));
                if (!(Boolean) objs[0]) {
                    return 0;
                }
                DocumentSaver.backupFile(doc, file);
                return 2;
            }
            if (file.exists()) {
                // A file with a cached format is stubbed. Otherwise, opening it read-write checks
                // that it can be written; if that fails, w10851 is shown and 0 is returned.
                if ((backContent = FileFormatUtil.getCachedFormat(file)) != -1) {
                    FileFormatUtil.stub(file);
                } else {
                    // make sure the existing file can be written
                    try {
                        RandomAccessFile accFile = new RandomAccessFile(file, "rw");
                        try {
                            accFile.close();
                        } catch (Exception e) {
                        }
                    } catch (IOException e) {
                        MessageDialog.showOnUiThread("w10851", file.getPath(), "");

                        return 0;
                    }
                }
            }
            int outState = 0;
            String path = fullPath.toLowerCase();
            if (FileFormatUtil.checkCompatibility(path) == false) {
                // A path that fails the compatibility check schedules a format 4 saveAs on the
                // Swing event thread and returns 0 at once, without writing.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        MainApp.getInstance().getMainControl().fileMethods.saveAs(doc, 4);
                    }
                });
                return outState;
            }

            // A native save needs keepOriginal false and either a type 1 supported file or a
            // non-PDF path whose document DocumentSaver reports as present. For example,
            // report.pdf goes to writeFile unless isSupportedFile accepts it.
            if (!keepOriginal && (SheetObjectUtils.isSupportedFile(fullPath, 1) || (!path.endsWith(".pdf") && DocumentSaver.isPresent(doc)))) {
                // The save state is cleared before saveDocument runs.
                saver.clearSaveState();
                if (saver.saveDocument(file, doc, filterStr, pivotFilter, formatId, true)) {
                    // A successful native save makes a temporary document permanent and sets file
                    // state 1.
                    if (doc.isTemporary()) {
                        doc.setTemporary(false);
                    }

                    doc.setFileState(1);
                    outState = 1;
                } else {
                    return 0;
                }

            } else if (path.endsWith(".bmp") || path.endsWith(".png") || path.endsWith(".gif") || path.endsWith(".jpg") || path.endsWith(".tiff")) {
                // Extensions are compared on the lower-cased path, so a .PNG target also returns 0
                // without writing.
                return 0;
            } else {
                if (writeFile(doc, fullPath, filterStr)) {
                    outState = 2;
                } else {
                    return 0;
                }
            }

            if (!keepOriginal) {
                // The backup is made only after a successful write, and only when keepOriginal is
                // false.
                DocumentSaver.backupFile(doc, file);
            }
            msFileNames = new String[]{fullPath};

            return outState;
        } finally {
            if (backContent != -1) {
                FileFormatUtil.detectFormatLegacy(file, backContent);
            }

        }
    }

    /**
     * Runs the save-as checks only; unlike saveAs(app), no event 512 is fired.
     */
    public boolean saveAsWithoutEvent(DoorsDocument app) {
        return saveAs(app, 0);
    }

    public boolean saveToAllMS(DoorsDocument app, File file, boolean is_withCommonImage) {
        return saveToAllMS(app, file, is_withCommonImage, false);
    }

    /**
     * Returns false for null arguments, or when a password-marked document's warning w50991 gets
     * any answer but 0. Otherwise it exports through readObjects, whose result holds the success
     * flag at index 0 and a vector of written names at index 1.
     */
    public boolean saveToAllMS(DoorsDocument app, File file, boolean is_withCommonImage, boolean is_noneStrike) {
        if (app == null || file == null) {
            return false;
        }

        if (hasMSPassword(app)) {
            int msg = MessageDialog.showOnUiThread("w50991");
            if (msg != 0) {
                return false;
            }

        }
        Object[] objs = getFCMethod().readObjects(app, file, is_withCommonImage, is_noneStrike);
        boolean flag = (Boolean) objs[0];
        Vector fileNames = (Vector) objs[1];
        int size = fileNames.size();
        if (size > 0) {
            // onFileSaved is skipped while forEIOConvert is set.
            if (!MainControl.forEIOConvert) {
                DocumentSaver.onFileSaved(app, FileFormatUtil.getCanonicalPathOrEmpty(file));
            }

            // The names are copied into a fresh array before the source vector is cleared below,
            // so msFileNames keeps them.
            msFileNames = new String[size];
            int length = fileNames.size();

            for (int i = 0; i < length; i++) {
                msFileNames[i] = (String) fileNames.get(i);
            }
        } else {
            msFileNames = null;
        }
        fileNames.clear();

        return flag;
    }

    public boolean saveToMSFile(DoorsDocument app, File f) {
        return getFCMethod().exportTo(app, f);
    }

    /**
     * Returns the document encoded as bytes by the file manager with the given charset name.
     */
    public byte[] writeContents(DoorsDocument app, String fName, String encoding) throws IOException {
        return getFCMethod().encode(app, fName, encoding);
    }

    /**
     * saveAsForFC uses this for non-native targets, passing the filter string as type.
     */
    public boolean writeFile(DoorsDocument app, String fPath, String type) throws IOException {
        return getFCMethod().saveAs(app, fPath, type);
    }

    /**
     * Forwards the backup argument to saveAsWithFormat.
     */
    public boolean writeFile(DoorsDocument app, String fPath, String type, int backup) throws IOException {
        return getFCMethod().saveAsWithFormat(app, fPath, type, backup);
    }

    /**
     * Forwards formatId and shouldFilter to saveAsWithOptions.
     */
    public boolean writeFile(DoorsDocument app, String fPath, String type, int formatId, boolean shouldFilter) throws IOException {
        return getFCMethod().saveAsWithOptions(app, fPath, type, formatId, shouldFilter);
    }

}
