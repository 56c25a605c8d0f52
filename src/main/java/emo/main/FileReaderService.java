/*
 * Opens and incrementally builds documents on a dedicated background looper thread that is driven
 * by Android messages. A client first registers a path with onBind, which keys it by the path's
 * hash code. The client then sends messages through mMessenger with that key in arg1 and, for
 * opening, a file type in arg2. The handler detects passwords or encryption, verifies passwords,
 * opens the file by type and builds large documents step by step, answering through msg.replyTo.
 * Steps hand off to each other by re-posting a copy of the message under a new what code (for
 * example 277, then 260, then repeated 263), and mFileReaderMap holds the per-file object that
 * each step replaces until onUnbind or onDestroy releases it.
 */
package emo.main;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import emo.book.model.Workbook;
import emo.commonkit.font.FontNameUtil;
import app.doors.DoorsRecord;
import emo.fc.compound.CompoundDocument;
import emo.fc.d.charfmt.DocReadUtility;
import emo.fc.export2.UOTFile;
import emo.fc.ofd.OfdDocument;
import emo.fc.ooxml.EncryptedDocument;
import emo.sheet.WorkBook;
import emo.style.FormulaException;
import app.wp.control.EWord;
import app.wp.control.WordProcessor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class FileReaderService {
    private HandlerThread mFileReadThread;
    private Handler mFileReadHandler;
    /**
     * Per-file state keyed by the path's hashCode, the same value clients pass in arg1. The value
     * changes as the flow advances: null from onBind, a CompoundDocument from case 277, an
     * EncryptedDocument from cases 281 or 286, then a FileHelper.OpenFileResult once a reader
     * method has opened the file. Each case tests the value's type before using it.
     */
    private HashMap<Integer, Object> mFileReaderMap = new HashMap<>();
    /**
     * Key to path, filled only by onBind; most cases return without doing anything when arg1 has
     * no entry here.
     */
    private HashMap<Integer, String> mFilePathMap = new HashMap<>();
    public FileReaderService(){
        System.out.println("-----------onCreate--------- ThreadID: " + Thread.currentThread().getId());
        // The thread must be started before getLooper is called, because the Handler below binds
        // to that looper and runs every handleMessage call on this one thread, one message at a
        // time.
        mFileReadThread = new HandlerThread("file_read");
        mFileReadThread.start();
        mFileReadHandler = new Handler(mFileReadThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Any exception that escapes a case is caught here, so that message ends without a
                // reply and the looper keeps serving later messages.
                try{
                    boolean needNotifyDocChange;
                    switch(msg.what){
                        case 279:{ // verify the open password
                            // The path must have been registered and a reader entry must exist; a
                            // null entry left by onBind passes containsKey but matches neither
                            // instanceof test, so nothing is sent.
                            if(mFilePathMap.containsKey(msg.arg1) && mFileReaderMap.containsKey(msg.arg1)){
                                Object o = mFileReaderMap.get(msg.arg1);
                                if(o instanceof CompoundDocument){
                                    verifyMSOpenPassword(msg, (CompoundDocument) o, (String) msg.obj);
                                }else if(o instanceof EncryptedDocument){
                                    verifyOOXMLOpenPassword(msg, (EncryptedDocument)o, (String)msg.obj);
                                }
                            }
                            break;
                        }
                        case 283:{ // verify the edit password
                            // Stays false when the stored entry is of neither document type, so
                            // that case also gets the 284 reply.
                            boolean isMatch = false;
                            if(mFilePathMap.containsKey(msg.arg1) && mFileReaderMap.containsKey(msg.arg1)){
                                Object o = mFileReaderMap.get(msg.arg1);
                                if(o instanceof CompoundDocument){
                                    isMatch = verifyMSEditPassword(msg, (CompoundDocument)o, (String)msg.obj);
                                }else if(o instanceof EncryptedDocument){
                                    isMatch = verifyOOXMLEditPassword(msg, (EncryptedDocument)o, (String)msg.obj);
                                }
                            }
                            // On a match, the verify method has already re-posted the message as
                            // 260, so only the failure needs a reply here.
                            if(!isMatch){
                                Message replyMsg = Message.obtain();
                                replyMsg.what = 284;
                                sendUIMsg(msg.replyTo, replyMsg);
                            }
                            break;
                        }
                        case 281:{ // check an OOXML file for encryption
                            if(mFilePathMap.containsKey(msg.arg1)){
                                String filePath = mFilePathMap.get(msg.arg1);
                                Object o = mFileReaderMap.get(msg.arg1);
                                EncryptedDocument encryptedDoc;
                                // Reuses the EncryptedDocument left by case 286 or by a password
                                // check; otherwise it builds one straight from the path, with no
                                // compound container, and stores it in place of the old entry.
                                if(o instanceof EncryptedDocument){
                                    encryptedDoc = (EncryptedDocument)o;
                                }else{
                                    encryptedDoc = new EncryptedDocument(null, new File(filePath));
                                    mFileReaderMap.remove(msg.arg1);
                                    mFileReaderMap.put(msg.arg1, encryptedDoc);
                                }
                                // A write-protected file stops here with reply 282, and the flow
                                // resumes only when a later message arrives (case 283 re-posts 260
                                // after a matching edit password).
                                if(encryptedDoc.isWriteProtected()){
                                    Message replyMsg = Message.obtain();
                                    replyMsg.what = 282;
                                    sendUIMsg(msg.replyTo, replyMsg);
                                    break;
                                }
                                // Message.obtain(msg) copies what, arg1, arg2, obj and replyTo, so
                                // the file key and type travel on. Inside this anonymous Handler,
                                // sendMessage queues onto this same handler behind any messages
                                // already waiting.
                                Message newMsg = Message.obtain(msg);
                                newMsg.what = 260;
                                sendMessage(newMsg);
                            }
                            break;
                        }
                        case 277:{ // check an MS file for passwords
                            if(mFilePathMap.containsKey(msg.arg1)){
                                // Always starts from a fresh CompoundDocument, replacing whatever
                                // was stored, so cases 279, 283 and 260 find this instance
                                // afterwards.
                                CompoundDocument compoundDoc = new CompoundDocument();
                                mFileReaderMap.remove(msg.arg1);
                                mFileReaderMap.put(msg.arg1, compoundDoc);
                                try{
                                    File file = new File(mFilePathMap.get(msg.arg1));
                                    int pwState = checkMSHasPassword(file, compoundDoc);
                                    // -999 gets reply 278 and -998 gets reply 282, and the flow
                                    // waits for a password message; any other state re-posts the
                                    // message as 260 to open the file directly.
                                    if(pwState == -999 || pwState == -998){
                                        Message replyMsg = Message.obtain();
                                        replyMsg.what = (pwState == -999)
                                                ? 278
                                                : 282;
                                        sendUIMsg(msg.replyTo, replyMsg);
                                    }else{
                                        Message newMsg = Message.obtain(msg);
                                        newMsg.what = 260;
                                        sendMessage(newMsg);
                                    }
                                }catch (Exception ex){
                                    // The failure report is built from the exception type; passing
                                    // a null file leaves fileName unset.
                                    FileHelper.OpenFileResult obj = new FileHelper.OpenFileResult();
                                    obj.result = FileHelper.getExceptionType(ex);
                                    reportOpenCrashedOrSuccessed(msg, obj, null);
                                }
                            }
                            break;
                        }
                        case 286:{ // open a compound file that may hold an encrypted OOXML document
                            if(mFilePathMap.containsKey(msg.arg1)) {
                                CompoundDocument compoundDoc = new CompoundDocument();
                                try {
                                    compoundDoc.openFile(new File(mFilePathMap.get(msg.arg1)), false);
                                    // Only detected type 37 is handled; the compound file is then
                                    // wrapped as an EncryptedDocument that reuses the already
                                    // opened container.
                                    if(compoundDoc.detectType() == 37){
                                        EncryptedDocument encryptedDoc = new EncryptedDocument(compoundDoc, compoundDoc.file);
                                        mFileReaderMap.remove(msg.arg1);
                                        mFileReaderMap.put(msg.arg1, encryptedDoc);
                                        // If no default password unlocks it, reply 278 and wait
                                        // for case 279; otherwise go on to the write-protection
                                        // check in 281.
                                        if (!encryptedDoc.tryDefaultPasswords()) {
                                            Message replyMsg = Message.obtain();
                                            replyMsg.what = 278;
                                            sendUIMsg(msg.replyTo, replyMsg);
                                        } else {
                                            Message newMsg = Message.obtain(msg);
                                            newMsg.what = 281;
                                            sendMessage(newMsg);
                                        }
                                        // This break leaves the switch, so a type-37 file skips
                                        // the failure report below.
                                        break;
                                    }else{
                                        compoundDoc.close();
                                    }
                                }catch(IOException | FormulaException ex){
                                    ex.printStackTrace();
                                }
                                // Reached both for a compound file of another type and when
                                // opening or detection threw; both are reported as result 4.
                                FileHelper.OpenFileResult obj = new FileHelper.OpenFileResult();
                                obj.result = 4;
                                reportOpenCrashedOrSuccessed(msg, obj, null);
                            }
                            break;
                        }
                        case 263:{ // build the next part of an opened file
                            Object o = null;
                            if(mFileReaderMap.containsKey(msg.arg1)){
                                o = mFileReaderMap.get(msg.arg1);
                            }
                            if(o != null && o instanceof FileHelper.OpenFileResult){
                                FileHelper.OpenFileResult openResult = (FileHelper.OpenFileResult)o;
                                // Building needs both an open reader and a binder; without them
                                // the message is dropped with no reply.
                                if(openResult.reader == null || openResult.binder == null){
                                    break;
                                }
                                int arg = 265;
                                int fileType = openResult.fileType;
                                // For types 5 and 27, each message builds at most one sheet,
                                // chosen by openResult.mSheetIndex. Example with sheet IDs {7, 9}:
                                // the first message builds 7 and moves the index to 1, the next
                                // builds 9 and moves it to 2, and later ones skip the build and
                                // reply with obj 0.
                                if (fileType == 5
                                        || fileType == 27) {
                                    boolean oldResetFlg = false;
                                    Workbook book = openResult.binder.getWorkBook();
                                    int sheetIds[] = book.getSheetIDArray();
                                    Integer obj = 0;
                                    if(openResult.mSheetIndex < sheetIds.length){
                                        obj = sheetIds[openResult.mSheetIndex++];
                                        // The index has already advanced, so when buildFilePart
                                        // returns false the re-posted copy goes on to the next
                                        // sheet and nothing is replied for this one.
                                        if(!openResult.reader.buildFilePart(obj)) {
                                            Message newMsg = Message.obtain(msg);
                                            sendMessage(newMsg);
                                            break;
                                        }
                                    }
                                    // Once the reader reports everything built, the workbook's
                                    // reset flag is saved and cleared before initAndOpenCalc
                                    // starts calculation, and its old value goes back in arg1 as 1
                                    // or -1.
                                    needNotifyDocChange = openResult.reader.isBuildAll();
                                    if(needNotifyDocChange){
                                        oldResetFlg = book.getResetFlag();
                                        book.resetFlag(false);
                                        ((WorkBook)book).initAndOpenCalc();
                                    }
                                    Message replyMsg = Message.obtain();
                                    // A reply of 265 carries the sheet just built; for these types
                                    // nothing is re-posted, so another step runs only when a new
                                    // 263 message arrives.
                                    replyMsg.what = needNotifyDocChange ? 261 : arg;
                                    replyMsg.obj = obj;
                                    if(needNotifyDocChange){
                                        replyMsg.arg1 = oldResetFlg ? 1 : -1;
                                    }
                                    sendUIMsg(msg.replyTo, replyMsg);
                                }else if(fileType == 6 || fileType == 29){
                                    // For types 6 and 29 a single fixed buildFilePart(3) call is
                                    // made for each message, with reply 261 once all is built and
                                    // 265 otherwise.
                                    openResult.reader.buildFilePart(3);
                                    needNotifyDocChange = openResult.reader.isBuildAll();
                                    Message replyMsg = Message.obtain();
                                    replyMsg.what = needNotifyDocChange ? 261 : arg;
                                    sendUIMsg(msg.replyTo, replyMsg);
                                }else if(fileType == 4
                                      || fileType == 28
                                      || fileType == 32){
                                    needNotifyDocChange = false;
                                    // A non-null msg.obj is a new view target; it is kept in
                                    // openResult.obj and forces the update notification even when
                                    // the build is not finished.
                                    if(msg.obj != null) {
                                        needNotifyDocChange = true;
                                        openResult.obj = msg.obj;
                                    }
                                    // For types 4, 28 and 32, the build advances by one
                                    // buildFilePart(30) call for each message, and this case
                                    // re-posts itself until the reader reports everything built.
                                    openResult.reader.buildFilePart(30);
                                    if(openResult.reader.isBuildAll() || needNotifyDocChange){
                                        DocReadUtility.notifyDocUpdate(openResult.reader, openResult.obj);
                                        final EWord pptTarget = (EWord)openResult.obj;
                                        // The view start is posted 200 ms later on this same
                                        // looper thread, so it runs after any messages already
                                        // queued; its exceptions are printed and dropped.
                                        postDelayed(new Runnable() {
                                            public void run() {
                                                try{
                                                    pptTarget.startViewEvent();
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }, 200);
                                        if(openResult.reader.isBuildAll()){
                                            Message replyMsg = Message.obtain();
                                            replyMsg.what = 261;
                                            sendUIMsg(msg.replyTo, replyMsg);
                                            break;
                                        }
                                    }
                                    // obj is cleared on the re-posted copy so the next pass
                                    // notifies the view only when the build finishes, not on every
                                    // step.
                                    Message newMsg = Message.obtain(msg);
                                    newMsg.obj = null;
                                    sendMessage(newMsg);
                                }
                            }
                            break;
                        }
                        case 260:{ // open the file according to its type
                            if(mFilePathMap.containsKey(msg.arg1)){
                                String filePath = mFilePathMap.get(msg.arg1);
                                // arg2 picks the reader. Types 4, 6 and 5 need the
                                // CompoundDocument stored by case 277, and the type actually
                                // passed on is the one the container detects, not arg2.
                                int ft = msg.arg2;
                                if(ft == 4 ||
                                    ft == 6 ||
                                    ft == 5) {
                                    Object o = mFileReaderMap.get(msg.arg1);
                                    if(o instanceof CompoundDocument) {
                                        try{
                                            CompoundDocument compoundDoc = (CompoundDocument)o;
                                            readMSFile(msg, compoundDoc, compoundDoc.detectType());
                                            break;
                                        }catch(FormulaException ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                    // Reached when the entry is not a CompoundDocument or
                                    // detection threw; the progress dialog is closed and the error
                                    // is only logged, with no reply message.
                                    ProgressDialogUtil.Instance().dismissNewDlg();
                                    Log.e(TAG, "error, readMSFile caused an error!!! File type:" + ft);
                                }else if(ft == 37 ||
                                        ft == 28 ||
                                        ft == 29 ||
                                        ft == 27) {
                                    readOOXMLFile(msg, ft, new File(filePath));
                                }else if (ft == 24) {
                                    Object o = null;
                                    if(mFileReaderMap.containsKey(msg.arg1)){
                                        o = mFileReaderMap.get(msg.arg1);
                                    }
                                    CompoundDocument compoundDoc = o instanceof CompoundDocument ? (CompoundDocument) o : null;
                                    // The CompoundDocument is optional for type 24; a null path
                                    // becomes an empty file name instead of failing in the File
                                    // constructor.
                                    readXLSOLDFile(msg, new File(filePath == null ? "" : filePath), compoundDoc);
                                } else if (ft == 12) {
                                    readCSVFile(msg, new File(filePath));
                                } else if (ft == 8) {
                                    readHtmlFile(msg, new File(filePath));
                                }else if(ft == 31 || ft == 32){
                                    boolean bSucc = false;
                                    try{
                                        File file = new File(filePath);
                                        UOTFile uoFile = new UOTFile(file);
                                        int type = uoFile.getFileType();
                                        // Whether the file was listed as 31 or 32, the UOT reader
                                        // is used only when the file's own detected type is 32;
                                        // any other type, or an exception while probing, falls to
                                        // the result-4 report.
                                        if(type == 32){
                                            readUOTFile(msg, file, type, uoFile);
                                            bSucc = true;
                                        }
                                    } catch (Exception ex) {}
                                    if(!bSucc) {
                                        FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
                                        result.result = 4;
                                        // This branch reports the full path as fileName, while the
                                        // default branch below keeps only the part after the last
                                        // slash.
                                        result.fileName = filePath;
                                        reportOpenCrashed(msg, result);
                                    }
                                } else if (ft == 38) {
                                    readODFFile(msg, new File(filePath));
                                } else if (ft == 7) {
                                    readRTFFile(msg, new File(filePath));
                                } else {
                                    FileHelper.OpenFileResult obj = new FileHelper.OpenFileResult();
                                    obj.result = 4;
                                    if(filePath != null) {
                                        // Example: "/data/docs/a.xyz" yields "a.xyz"; a path
                                        // without a slash gives index -1 + 1 = 0, so the whole
                                        // string is kept.
                                        obj.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                                    }
                                    reportOpenCrashed(msg, obj);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }catch(Exception ex){}
            }
        };
        // Built only after the handler exists; onBind hands out this messenger's binder, so every
        // client message lands on the file_read thread.
        mMessenger = new Messenger(mFileReadHandler);
        System.out.println("-----------onServiceonCreate---------");
    }

    @SuppressWarnings("uncheck")
    private void readMSFile(Message msg, CompoundDocument compoundDoc, int ft){
        FileHelper.OpenFileResult result = null;
        try{
            // A non-empty file is opened head-first: the result is stored as this key's entry,
            // where case 263 later finds its reader and binder, and reply 264 goes out at once. An
            // empty file is opened in one step and reported as 256 or 285 instead.
            if(compoundDoc.file.length() > 0) {
                result = FileHelper.openFileHead(compoundDoc.file, compoundDoc, ft, true, null);
                // For type 4 the first record of the binder, if any, is turned into the document
                // object kept in result.obj.
                if (result.fileType == 4) {
                    Vector<DoorsRecord> v = result.binder.getRecords();
                    if(v != null && v.size() > 0){
                        result.obj = WordProcessor.createDOC(v.get(0));
                    }
                }
                // The verified password is applied second, so it wins when both passwords are
                // present.
                if(compoundDoc.getPassword() != null){
                    result.binder.setPassword(compoundDoc.getPassword());
                }
                if (compoundDoc.getVerifiedPassword() != null) {
                    result.binder.setPassword(compoundDoc.getVerifiedPassword());
                }
                mFileReaderMap.remove(msg.arg1);
                mFileReaderMap.put(msg.arg1, result);
                Message replyMsg = Message.obtain();
                replyMsg.what = 264;
                replyMsg.obj = result;
                sendUIMsg(msg.replyTo, replyMsg);
                return;
            }else{
                result = FileHelper.openFileDirectly(compoundDoc.file, compoundDoc, ft, true, null);
            }
        }catch(Exception ex){
            // If openFileHead succeeded but a later step threw, the partly filled result is
            // reported with the exception's error code; the map entry is updated only on full
            // success.
            if(result == null){
                result = new FileHelper.OpenFileResult();
            }
            result.result = FileHelper.getExceptionType(ex);
        }
        reportOpenCrashedOrSuccessed(msg, result, compoundDoc.file);
    }

    /**
     * Same split by length as readMSFile, but without a container. The head path replies 264 or
     * 285 through reportOpenCrashedOrCreateVuew, and the empty-file path replies 256 or 285.
     */
    private void readUOTFile(Message msg, File file, int type, UOTFile uot){
        long length = file.length();
        FileHelper.OpenFileResult result = null;
        if(length > 0) {
            try {
                result = FileHelper.openFileHead(file, null, type, true, uot);
                mFileReaderMap.remove(msg.arg1);
                mFileReaderMap.put(msg.arg1, result);
            } catch (Exception ex) {
                if (result == null) {
                    result = new FileHelper.OpenFileResult();
                }
                result.result = FileHelper.getExceptionType(ex);
            }
            reportOpenCrashedOrCreateVuew(msg, result);
            return;
        }else{
            try {
                result = FileHelper.openFileDirectly(file, null, type, true, uot);
            } catch (Exception ex) {
                result = new FileHelper.OpenFileResult();
                result.result = FileHelper.getExceptionType(ex);
            }
        }
        reportOpenCrashedOrSuccessed(msg, result, file);
    }

    private void readTextFile(Message msg, File file){
        // 1024 * 1024 = 1,048,576 bytes; anything larger is refused with result 5 before any
        // reading.
        if(file.length() > 1024*1024){// files larger than 1MB are not opened
            FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
            result.result = 5;
            reportOpenCrashed(msg, result);
        }else{
            FileHelper.OpenFileResult result = null;
            try {
                result = FileHelper.openFileDirectly(file, null,
                        40, true, null);
            } catch (Exception ex) {
                result = new FileHelper.OpenFileResult();
                result.result = FileHelper.getExceptionType(ex);
            }
            reportOpenCrashedOrSuccessed(msg, result, file);
        }
    }

    /**
     * Opens type 24 in one step, passing the container from case 277 when there is one, and
     * reports 256 on success or 285 with the file name on failure.
     */
    private void readXLSOLDFile(Message msg, File file, CompoundDocument compoundDoc){
        FileHelper.OpenFileResult result = null;
        try {
            result = FileHelper.openFileDirectly(file, compoundDoc,
                    24, true, null);
        } catch (Exception ex) {
            result = new FileHelper.OpenFileResult();
            result.result = FileHelper.getExceptionType(ex);
        }
        reportOpenCrashedOrSuccessed(msg, result, file);
    }

    private FileHelper.OpenFileResult readOOXMLFile(Message msg, int ft, File file){
        // An EncryptedDocument stored by case 281 or 286 means the decryption path; otherwise the
        // file is opened directly by type.
        Object o = mFileReaderMap.get(msg.arg1);
        EncryptedDocument encryptedDoc = null;
        if(o != null && o instanceof EncryptedDocument){
            encryptedDoc = (EncryptedDocument)o;
        }
        FileHelper.OpenFileResult obj = new FileHelper.OpenFileResult();
        if(encryptedDoc != null){
            obj.fileType = encryptedDoc.getFileType();
            obj.reader = encryptedDoc;
            // prepare, buildFile(1) and finish are called in this order on the same object, and
            // only after them is getDocument read for the binder.
            encryptedDoc.prepare();
            encryptedDoc.buildFile(1);
            encryptedDoc.finish();
            obj.binder = encryptedDoc.getDocument();
            if(obj.binder != null){
                // With a decryptor present, the binder gets the open password and the registered
                // path; a write-protected file then has its password replaced by the verified edit
                // password.
                if(encryptedDoc.hasDecryptor()){
                    obj.binder.setPassword(encryptedDoc.getPassword());
                    obj.binder.setFilePath(mFilePathMap.get(msg.arg1));
                }
                if(encryptedDoc.isWriteProtected()){
                    obj.binder.setPassword(encryptedDoc.getVerifiedPassword());
                }
                FontNameUtil.apply(obj.binder);
                obj.binder.setCellValue(600001, 1, 18, Boolean.valueOf(false));
                obj.binder.getDocumentSaver().attach(obj.binder);
            }else{
                // A null document is reported with result 3, and the result still replaces the map
                // entry.
                obj.result = 3;
            }
            mFileReaderMap.remove(msg.arg1);
            mFileReaderMap.put(msg.arg1, obj);
            reportOpenCrashedOrCreateVuew(msg, obj);
            return obj;
        }
        try {
            // On an exception the pre-built result keeps its defaults and only result is set, so
            // the caller still gets a non-null object.
            obj = FileHelper.openFileDirectly(file, null, ft, true, null);
        } catch (Exception ex) {
            obj.result = FileHelper.getExceptionType(ex);
        }
        reportOpenCrashedOrSuccessed(msg, obj, file);
        return obj;
    }

    /**
     * Type 12 is opened in one step and reported through reportOpenCrashedOrSuccessed.
     */
    private void readCSVFile(Message msg, File file) {
        FileHelper.OpenFileResult result = null;
        try {
            result = FileHelper.openFileDirectly(file, null,
                    12, true, null);
        } catch (Exception ex) {
            result = new FileHelper.OpenFileResult();
            result.result = FileHelper.getExceptionType(ex);
        }
        reportOpenCrashedOrSuccessed(msg, result, file);
    }

    /**
     * Type 8 follows the same one-step path as the CSV reader.
     */
    private void readHtmlFile(Message msg, File file) {
        FileHelper.OpenFileResult result = null;
        try {
            result = FileHelper.openFileDirectly(file, null,
                    8, true, null);
        } catch (Exception ex) {
            result = new FileHelper.OpenFileResult();
            result.result = FileHelper.getExceptionType(ex);
        }
        reportOpenCrashedOrSuccessed(msg, result, file);
    }

    private void readODFFile(Message msg, File file) {
        // result keeps its default fields unless the build produced a document.
        FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
        OfdDocument ofdDoc = new OfdDocument(file);
        try {
            ofdDoc.buildFile(1);
            // Only when the build produced a document is it stored on MainApp and reported as type
            // 38 through the 256 or 285 path.
            if(ofdDoc.getOfdDocument() != null){
                MainApp.getInstance().setODoc(ofdDoc.getOfdDocument());
                result.binder = ofdDoc.getDocument();
                result.fileType = 38;
                reportOpenCrashedOrSuccessed(msg, result, file);
            }
        } catch (Exception ex) {}
        // This 264 reply goes out whether the build succeeded, produced nothing or threw.
        Message replyMsg = Message.obtain();
        replyMsg.what = 264;
        replyMsg.obj = result;
        sendUIMsg(msg.replyTo, replyMsg);
    }

    /**
     * Type 7 is opened in one step like the CSV and HTML readers.
     */
    private void readRTFFile(Message msg, File file){
        FileHelper.OpenFileResult result = null;
        try {
            result = FileHelper.openFileDirectly(file, null,
                    7, true, null);
        } catch (Exception ex) {
            result = new FileHelper.OpenFileResult();
            result.result = FileHelper.getExceptionType(ex);
        }
        reportOpenCrashedOrSuccessed(msg, result, file);
    }

    private void verifyOOXMLOpenPassword(Message msg, EncryptedDocument encryptedDoc, String pw){
        if(encryptedDoc != null){
            // A null or empty password, or one that initDecryptor rejects, skips to the 280 reply
            // at the end.
            if(pw != null && pw.length() > 0){
                if(encryptedDoc.initDecryptor(pw)){
                    // After decrypting, a write-protected file asks for the edit password with
                    // 282; otherwise opening goes on through case 260 with the same key and type.
                    encryptedDoc.decryptSource(pw);
                    if(encryptedDoc.isWriteProtected()){
                        Message replyMsg = Message.obtain();
                        replyMsg.what = 282;
                        sendUIMsg(msg.replyTo, replyMsg);
                        return;
                    }else{
                        Message newMsg = Message.obtain(msg);
                        newMsg.what = 260;
                        mFileReadHandler.sendMessage(newMsg);
                        return;
                    }
                }
            }
        }
        Message replyMsg = Message.obtain();
        replyMsg.what = 280;
        sendUIMsg(msg.replyTo, replyMsg);
    }

    private boolean verifyOOXMLEditPassword(Message msg, EncryptedDocument doc, String pw){
        // Only a matching write password re-posts 260 and returns true; on false the caller sends
        // 284.
        if(doc.checkWritePassword(pw)){
            Message newMsg = Message.obtain(msg);
            newMsg.what = 260;
            mFileReadHandler.sendMessage(newMsg);
            return true;
        }
        return false;
    }

    /**
     * Opens the container and returns detectEncryption's state, which case 277 checks for -999 and
     * -998. An unknown type (-1) closes the container and throws FormulaException with code 4.
     */
    private int checkMSHasPassword(File file, CompoundDocument compoundDoc) throws FormulaException, IOException{
        int passwordState;
        try {
            compoundDoc.openFile(file, false);
            int type = compoundDoc.detectType();
            if (type == -1) {
                compoundDoc.close();
                throw new FormulaException("unknown MS file type", 4);
            }
            passwordState = compoundDoc.detectEncryption();
        }catch (IOException | FormulaException ex) {
            ex.printStackTrace();
            throw ex;
        }
        return passwordState;
    }

    /**
     * Same contract as verifyOOXMLEditPassword, using the container's password check.
     */
    private boolean verifyMSEditPassword(Message msg, CompoundDocument doc, String pw){
        if(doc.verifyPassword(pw)){
            Message newMsg = Message.obtain(msg);
            newMsg.what = 260;
            mFileReadHandler.sendMessage(newMsg);
            return true;
        }
        return false;
    }

    private void verifyMSOpenPassword(Message msg, CompoundDocument doc, String pw){
        try {
            // Null document, null or empty password, or a failed checkPassword all fall through to
            // the 280 reply.
            if(doc != null && pw != null
                    && pw.length() > 0
                    && doc.checkPassword(pw)){
                // saveWithPassword runs before readStoredPassword, and a true result from the
                // latter stops the flow with 282 so the edit password can be asked for.
                doc.saveWithPassword(pw);
                if(doc.readStoredPassword()){
                    Message replyMsg = Message.obtain();
                    replyMsg.what = 282;
                    sendUIMsg(msg.replyTo, replyMsg);
                    return;
                }
                Message newMsg = Message.obtain(msg);
                newMsg.what = 260;
                mFileReadHandler.sendMessage(newMsg);
                return;
            }
        }catch(IOException | FormulaException ex){
            ex.printStackTrace();
        }
        Message replyMsg = Message.obtain();
        replyMsg.what = 280;
        sendUIMsg(msg.replyTo, replyMsg);
    }

    /**
     * Result 0 gives reply 256, anything else 285. On failure with a file, fileName becomes the
     * bare name: "/x/y/report.doc" gives "report.doc".
     */
    private void reportOpenCrashedOrSuccessed(Message msg, FileHelper.OpenFileResult obj, File file){
        int result = obj.result;
        if(result != 0 && file != null){
            obj.fileName = file.getName();
        }
        Message replyMsg = Message.obtain();
        replyMsg.what = (result == 0)
                ? 256
                : 285;
        replyMsg.obj = obj;
        sendUIMsg(msg.replyTo, replyMsg);
    }
    /**
     * Used after head-first opens: 264 on success, 285 otherwise, with fileName left as the caller
     * set it.
     */
    private void reportOpenCrashedOrCreateVuew(Message msg, FileHelper.OpenFileResult obj){
        int result = obj.result;
        Message replyMsg = Message.obtain();
        replyMsg.what = (result == 0)
                ? 264
                : 285;
        replyMsg.obj = obj;
        sendUIMsg(msg.replyTo, replyMsg);
    }

    /**
     * Always 285, carrying whatever fileName the caller filled in.
     */
    private void reportOpenCrashed(Message msg, FileHelper.OpenFileResult obj){
        Message replyMsg = Message.obtain();
        replyMsg.what = 285;
        replyMsg.obj = obj;
        sendUIMsg(msg.replyTo, replyMsg);
    }

    private void sendUIMsg(Messenger replyTo, Message msg){
        try{
            // A RemoteException is printed and dropped, so callers cannot tell whether the reply
            // was delivered.
            replyTo.send(msg);
        }catch (RemoteException ex){
            ex.printStackTrace();
        }
    }

    private static String TAG = "FileReaderService";
    public Messenger mMessenger = null;
    /**
     * Only an existing file is registered, under path.hashCode(), which clients must send as arg1.
     * Registering the same path again puts a null reader entry in place of the stored one. The
     * binder is returned even when nothing was registered.
     */
    public IBinder onBind(String path){
        if(path != null){
            File file = null;
            if(path != null){
                file = new File(path);
            }
            if(file != null && file.exists()){
                mFileReaderMap.put(path.hashCode(), null);
                mFilePathMap.put(path.hashCode(), path);
            }
        }
        System.out.println("-----------onBind--------- ThreadID: " + Thread.currentThread().getId());
        return mMessenger.getBinder();
    }
    public boolean onUnbind(Intent intent) {
        System.out.println("-----------onUnbind begin---------");
        if(mFilePathMap != null && mFilePathMap.values() != null){
            // Each registered path's entry is removed; an opened result has its reader disposed
            // and dropped, and a CompoundDocument is closed.
            for(String path : mFilePathMap.values()){
                if(path == null){
                    continue;
                }
                if(mFileReaderMap.containsKey(path.hashCode())){
                    Object o = mFileReaderMap.remove(path.hashCode());
                    if(o instanceof FileHelper.OpenFileResult) {
                        FileHelper.OpenFileResult ofr = (FileHelper.OpenFileResult) o;
                        if(ofr.reader != null) {
                            ofr.reader.buildDispos();
                            ofr.reader = null;
                        }
                    }else if(o instanceof CompoundDocument){
                        CompoundDocument doc = (CompoundDocument)o;
                        if(doc != null){
                            doc.close();
                        }
                    }
                }
            }
            // The path map is emptied after the loop, so later messages for these keys do nothing;
            // the intent is not used and true is always returned.
            mFilePathMap.clear();
        }
        System.out.println("-----------onUnbind end---------");
        return true;
    }

    public void onDestroy() {
        try {
            // Readers are released first, then pending messages and delayed runnables such as the
            // view start are removed before the looper thread quits.
            onUnbind(null);
            if (mFileReadHandler != null) {
                mFileReadHandler.removeCallbacksAndMessages(null);
                mFileReadHandler = null;
            }
            if (mFileReadThread != null) {
                mFileReadThread.quit();
                mFileReadThread = null;
            }
        }catch(Exception e){}
        System.out.println("-----------Service onDestroy---------");
    }
}
