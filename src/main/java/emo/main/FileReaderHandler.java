/*
 * Opens a document and turns the outcome into UI callbacks and dialogs. readFile records the path,
 * type and read-only state and creates a ViewHandler on the calling thread. It then takes one of
 * two paths: an in-process FileReaderService is sent a request through a Messenger, or, for a new
 * file or a nearly empty template-type file, a temporary copy is opened on a background thread.
 * Both paths report back as Messages to the ViewHandler. That handler builds the view through
 * FileReadCallback, runs the password and error dialogs, and can send follow-up requests to the
 * service. dispose drops queued handler messages and nulls the shared fields.
 */
package emo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.syrotro.office.base.R;

import app.doors.DoorsDocument;
import emo.doc.model.Document2;
import emo.simpletext.control.ContentTypeUtil;
import emo.system.MessageDialog;

import java.io.File;

public class FileReaderHandler {
    private Context mContext;
    /**
     * Messenger taken from the in-process service, and the channel for every request made in
     * sendServiceMsg. It stays null unless readFile takes the service path, and dispose clears it
     * again.
     */
    private Messenger mServiceMsger;
    /**
     * Wraps mUIHandler so that service replies arrive in ViewHandler.handleMessage. It is set as
     * replyTo on every request.
     */
    private Messenger mReceiveReplyMsger;
    /**
     * True only while case 264 builds the view, so a caller polling isCreatingView can tell that a
     * build is in progress.
     */
    private boolean isCreatingView;
    /**
     * 新建文档标识
     */
    private boolean mIsNewFile;
    /**
     * Starts true for an existing file that FileHelper.canWrite rejects. Case 282 can also turn it
     * on when the user chooses to open read-only. It is applied to the binder when the view is
     * created.
     */
    private boolean mIsReadOnly;
    private FileReadCallback mFileReadCallback;
    private FileReaderService mFileReaderService;
    private String mFilePath;
    private Handler mUIHandler;
    /**
     * Current file type code. readFile sets it from the caller and remaps 42 to 24 before the
     * service request. Cases 256 and 264 then overwrite it with the type reported in
     * OpenFileResult.
     */
    private int msFileType;

    public FileReaderHandler(Context context) {
        mContext = context;

    }

    /**
     * 发送Message到Service
     */
    private void sendServiceMsg(int msId, int IntValue, int fileType, Object despath) {
        // Packs a request into one Message: arg1 carries the value (every caller passes the path's
        // hashCode), arg2 the file type, and obj an optional payload such as a password or a view.
        // A failed send is only printed, so callers get no error back.
        Message msg = Message.obtain(null, msId);
        msg.arg1 = IntValue;
        msg.arg2 = fileType;
        msg.obj = despath;
        msg.replyTo = mReceiveReplyMsger;
        try {
            mServiceMsger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes queued messages and callbacks before nulling the handler, so no pending reply runs
     * against the cleared fields. The service gets onDestroy before its reference is dropped.
     */
    public void dispose() {
        try {
            System.out.println("-----------unbindService---------");
            if (mUIHandler != null) {
                mUIHandler.removeCallbacksAndMessages(null);
                mUIHandler = null;
            }
            mContext = null;
            if (mFileReaderService != null) {
                mFileReaderService.onDestroy();
            }
            mFileReaderService = null;
            mReceiveReplyMsger = null;
            mServiceMsger = null;
            mFilePath = null;
            mFileReadCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCreatingView() {
        return isCreatingView;
    }

    /**
     * Must run on a thread with a Looper, because ViewHandler uses Handler's default constructor
     * and binds to the current thread. The watermark values are only stored in the handler.
     */
    public void readFile(final String fileName, final String filePath, boolean isNewFile, int fileType,
                         String waterMarkText, int waterMarkColor, int waterMarkSize, boolean isTitled,
                         FileReadCallback callback) {
        final File file = new File(filePath);
        msFileType = fileType;
        mFilePath = filePath;
        this.mIsNewFile = isNewFile;
        // A new file is never read-only. An existing one is read-only when it cannot be written.
        this.mIsReadOnly = !isNewFile && !FileHelper.canWrite(file);
        mFileReadCallback = callback;
        YozoApplication.getInstance().setOpenFilePath(filePath);
        mUIHandler = new ViewHandler(waterMarkText, waterMarkColor, waterMarkSize, isTitled);

        // 已有文件（空模板文件除外）交由Service读取
        if (!mIsNewFile && (
                (!(msFileType == 28 ||
                        msFileType == 27) &&
                        msFileType != 29) || file.length() > 1)) {
            // Reached for an existing file whose type is not 27, 28 or 29, or one of those types
            // whose length is over one byte. For example, type 28 with length 0 or 1 falls through
            // to the template branch below.
            mReceiveReplyMsger = new Messenger(mUIHandler);
            ProgressDialogUtil.Instance().showNewDialog(mContext, fileName, filePath);

            // The service object is created and bound directly in this process. Its mMessenger
            // field is read right after onBind, so onBind has to have set it.
            mFileReaderService = new FileReaderService();
            mFileReaderService.onBind(filePath);

            mServiceMsger = mFileReaderService.mMessenger;

            // The request code defaults to 260. Types 4, 5, 6 and 24 use 277, type 37 uses 286,
            // and types 27, 28 and 29 use 281. Type 42 keeps 260 and is then sent as type 24, so
            // fileType 42 gives what 260 with arg2 24.
            int msgWhat = 260;
            if (msFileType == 4 ||
                    msFileType == 5 ||
                    msFileType == 6 ||
                    msFileType == 24) {
                msgWhat = 277;
            } else if (msFileType == 37) {
                msgWhat = 286;
            } else if (msFileType == 28 ||
                    msFileType == 27 ||
                    msFileType == 29) {
                msgWhat = 281;
            }
            if (msFileType == 42) {
                msFileType = 24;
            }

            sendServiceMsg(msgWhat, mFilePath.hashCode(), msFileType, null);
            System.out.println("-----------onServiceConnected--------- ThreadID: " + Thread.currentThread().getId());
            return;
        }
        ProgressDialogUtil.Instance().showNewDialog(mContext, fileName, filePath);
        // The worker thread only builds a Message. The result reaches the UI thread through
        // mUIHandler after a 500 ms delay.
        new Thread() {
            @Override
            public void run() {
                Message message = Message.obtain();
                FileHelper.OpenFileResult openFileResult;
                int msg_that;
                // For a new file, a temp path is derived from fileName and filePath. A null path
                // or a failed open produces 276 (the open-failed prompt); otherwise 256 is sent
                // with the result.
                if (mIsNewFile) {
                    openFileResult = null;
                    String tempFilePath = FileHelper.getTempFilePath(
                            mContext,
                            fileName,
                            filePath);
                    if (tempFilePath != null) {
                        openFileResult = FileHelper.openTempFile(new File(tempFilePath), true);
                    }
                    msg_that = 256;
                    if (openFileResult == null) {
                        msg_that = 276;
                    }
                    message.what = msg_that;
                    message.obj = openFileResult;
                } else {
                    // Empty or one-byte template-type file: type 28 copies the word template, 29
                    // the ppt one, and any other type the excel one. The opened binder is renamed
                    // and its saver pointed at the real file, so a later save writes to that file
                    // rather than the template copy.
                    String tempFilePath = FileHelper.getTempFilePath(mContext, file.getName(), msFileType == 28 ? (
                            "template/word/06.dot") :
                            (msFileType == 29 ? "template/ppt/00.pot" :
                                    "template/excel/03.xlt"));
                    openFileResult = FileHelper.openTempFile(new File(tempFilePath),true);
                    msg_that = 256;
                    // Without a binder, 285 is sent with no obj, so case 285 shows its default
                    // w10272 text.
                    if (openFileResult == null || openFileResult.binder == null) {
                        openFileResult = new FileHelper.OpenFileResult();
                        openFileResult.result = 3;
                        message.what = 285;
                    } else {
                        openFileResult.binder.setName(file.getName());
                        openFileResult.binder.getDocumentSaver().setFile(file);
                        message.what = msg_that;
                        message.obj = openFileResult;
                    }
                }
                mUIHandler.sendMessageDelayed(message, 500);

            }
        }.start();
    }

    /**
     * Implemented by the host screen. ViewHandler calls setFileType before onCreateView. A local
     * open then calls onRefreshLayout and onFileEnd. A null return from onCreateView is treated as
     * an open error in case 264, except for type 38.
     */
    public interface FileReadCallback {
        void setFileType(int type);

        ApplicationPane onCreateView(DoorsDocument binder, Document2 doc);

        void onFileEnd(int status);

        void onFileClose();

        void onRefreshLayout();

        void onModelUpdate(int info);

        boolean isReadOnlyStartType();
    }

    /**
     * Runs on the thread that called readFile and handles both local results and service replies.
     * Each case runs inside one try block that prints and swallows any exception.
     */
    private class ViewHandler extends Handler {
        String waterMarkText;
        int waterMarkColor;
        int waterMarkSize;
        boolean isTiled;

        public ViewHandler(String waterMarkText, int waterMarkColor, int waterMarkSize, boolean isTiled) {
            this.waterMarkText = waterMarkText;
            this.waterMarkColor = waterMarkColor;
            this.waterMarkSize = waterMarkSize;
            this.isTiled = isTiled;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                int what = msg.what;
                switch (what) {
                    // 本地打开完成
                    case 256: {
                        // Local open finished: obj is the OpenFileResult built on the worker
                        // thread, never null for code 256.
                        FileHelper.OpenFileResult openFileResult = (FileHelper.OpenFileResult) msg.obj;
                        msFileType = openFileResult.fileType;
                        mFileReadCallback.setFileType(msFileType);
                        // The sheet table is disposed for every type except 4, 28 and 32; the same
                        // rule is used in case 264.
                        if (msFileType == 4
                                || msFileType == 28
                                || msFileType == 32
                        ) {
                        } else {
                            ContentTypeUtil.getManager().disposeSheetTable();
                        }
                        // The binder can be null on this path, so read-only state is applied only
                        // when one exists. onCreateView gets no Document2 here.
                        if (openFileResult.binder != null)
                            openFileResult.binder.setReadOnly(mIsReadOnly);
                        mFileReadCallback.onCreateView(openFileResult.binder, null);
                        mFileReadCallback.onRefreshLayout();
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        ProgressDialogUtil.Instance().dismissDlg();
                        // The worker never sets arg1, and Message.obtain starts it at 0, so
                        // onFileEnd receives 0 on this path.
                        mFileReadCallback.onFileEnd(msg.arg1);
                        break;
                    }
                    // Service读取完成，创建视图
                    case 264: {
                        // Set before and cleared after the view is built, so isCreatingView
                        // reports true only inside this block.
                        isCreatingView = true;
                        FileHelper.OpenFileResult openFileResult = (FileHelper.OpenFileResult) msg.obj;
                        msFileType = openFileResult.fileType;
                        mFileReadCallback.setFileType(msFileType);
                        if (msFileType == 4
                                || msFileType == 28
                                || msFileType == 32
                        ) {
                        } else {
                            ContentTypeUtil.getManager().disposeSheetTable();
                        }
                        openFileResult.binder.setReadOnly(mIsReadOnly);
                        // The service supplies the parsed Document2 in OpenFileResult.obj, unlike
                        // the local path, which passes null.
                        ApplicationPane panel = mFileReadCallback.onCreateView(openFileResult.binder, (Document2) openFileResult.obj);
                        final ApplicationPane applicationPane = panel;
                        if (panel != null) {
                            // Types 4, 28 and 32 send the created view back with request 263;
                            // other types send 263 with no view. The progress dialog closes 200 ms
                            // later.
                            if (msFileType == 4
                                    || msFileType == 28
                                    || msFileType == 32) {
                                sendServiceMsg(263, mFilePath.hashCode(), msFileType, applicationPane.getView());
                            } else {
                                sendServiceMsg(263, mFilePath.hashCode(), msFileType, null);
                            }
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogUtil.Instance().dismissNewDlg();
                                }
                            }, 200);
                        } else if (msFileType != 38) {
                            // A null pane becomes an open error through 285 with no obj. Type 38
                            // gets neither a request nor an error.
                            sendEmptyMessage(285);
                        }
                        isCreatingView = false;
                        break;
                    }
                    // 读取结束
                    case 261: {
                        // The dialog is dismissed first, so a reply that arrives after the
                        // callback was cleared still closes it.
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        if (mFileReadCallback == null) {
                            break;
                        }
                        mFileReadCallback.onFileEnd(msg.arg1);
                        break;
                    }
                    // 模型更新
                    case 265: {
                        // Ignored once dispose has cleared the callback or path. Only type 27 with
                        // an Integer obj forwards that value; otherwise onModelUpdate gets -1,
                        // e.g. type 24 always gets -1. Types other than 4, 28 and 32 then send 263
                        // again without a view.
                        if (mFileReadCallback != null && mFilePath != null) {
                            int info = -1;
                            if (msFileType == 27 && msg.obj instanceof Integer) {
                                info = ((int) msg.obj);
                            }
                            mFileReadCallback.onModelUpdate(info);
                            if (msFileType == 4
                                    || msFileType == 28
                                    || msFileType == 32) {
                            } else {
                                sendServiceMsg(263, mFilePath.hashCode(), msFileType, null);
                            }
                        }
                        break;
                    }
                    // 关闭文件
                    case 259: {
                        // Close request from the dialogs below or from the service: drops the
                        // progress dialog and tells the host to close.
                        ProgressDialogUtil.Instance().dismissDlg();
                        mFileReadCallback.onFileClose();
                        break;
                    }
                    // 输入打开密码
                    case 278: {
                        // Asks for the open password in dialog mode 0. OK sends the password as
                        // obj of 279 along with the path hash and type; cancel posts 259 to close.
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        new NewPasswordDialog(mContext, new NewPasswordDialog.InputPasswordListener() {
                            @Override
                            public void okClicked(String pwd) {
                                sendServiceMsg(279, mFilePath.hashCode(), msFileType, pwd);
                            }

                            @Override
                            public void cancelClicked() {
                                sendEmptyMessage(259);
                            }

                            @Override
                            public void readOnlyClicked() {

                            }
                        }, 0, mFilePath).show();
                        break;
                    }
                    // 打开失败提示
                    case 276: {
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        MessageDialog.show(mContext, "w10630", new MessageDialog.OnChoiceListener() {
                            @Override
                            public void onChoose(int i) {
                                sendEmptyMessage(259);
                            }
                        });
                        break;
                    }
                    // 提示后重新请求输入密码
                    case 280:
                    case 284: {
                        // Both codes show e10053 and then ask again: 280 returns to the
                        // open-password prompt (278), 284 to the modify-password prompt (282).
                        MessageDialog.show(mContext, "e10053", new MessageDialog.OnChoiceListener() {
                            @Override
                            public void onChoose(int i) {
                                sendEmptyMessage(what == 280 ? 278
                                        : 282);
                            }
                        });
                        break;
                    }

                    // 输入修改密码或只读打开
                    case 282: {
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        // When the host starts in read-only mode, no dialog appears. The file is
                        // marked read-only and requested again with 260.
                        if (mFileReadCallback.isReadOnlyStartType()) {
                            mIsReadOnly = true;
                            sendServiceMsg(260, mFilePath.hashCode(), msFileType, null);
                            break;
                        }
                        // Dialog mode 1 offers three ways out: OK sends the password as 283,
                        // cancel closes through 259, and read-only marks the file read-only and
                        // requests it again with 260.
                        new NewPasswordDialog(mContext, new NewPasswordDialog.InputPasswordListener() {
                            @Override
                            public void okClicked(String pwd) {
                                sendServiceMsg(283, mFilePath.hashCode(), msFileType, pwd);
                            }

                            @Override
                            public void cancelClicked() {
                                sendEmptyMessage(259);
                            }

                            @Override
                            public void readOnlyClicked() {
                                mIsReadOnly = true;
                                sendServiceMsg(260, mFilePath.hashCode(), msFileType, null);
                            }
                        }, 1, mFilePath).show();
                        break;
                    }
                    // 打开错误提示
                    case 285: {
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        // A null obj or an OpenFileResult shows the error dialog; any other obj
                        // type returns without showing anything.
                        if (msg.obj == null || msg.obj instanceof FileHelper.OpenFileResult) {
                            String str = mContext.getResources().getString(R.string.a0000_w10272);
                            if (msg.obj != null) {
                                FileHelper.OpenFileResult openFileResult = (FileHelper.OpenFileResult) msg.obj;
                                // The result code picks the text. -2, 4 and -110 format the file
                                // name into their strings, 1, -1 or 2, and 5 each have their own
                                // string, and 3 or any unlisted code keeps w10272.
                                int result = openFileResult.result;
                                if (result == -2) {
                                    str = String.format(mContext.getResources().getString(R.string.a0000_c10990), openFileResult.fileName);
                                } else if (result == 3) {
                                    str = mContext.getResources().getString(R.string.a0000_w10272);
                                } else if (result == 1) {
                                    str = mContext.getResources().getString(R.string.a0000_c10270);
                                } else if (result == -1 || result == 2) {
                                    str = mContext.getResources().getString(R.string.a0000_w10419);
                                } else if (result == 4 || result == -110) {
                                    str = String.format(mContext.getResources().getString(R.string.a0000_w10177), openFileResult.fileName);
                                } else if (result == 5) {
                                    str = mContext.getResources().getString(R.string.file_too_large);
                                }
                            }
                            AlertDialog build = new AlertDialog.Builder(mContext)
                                    .setTitle(mContext.getResources().getString(R.string.a0000_prompt))
                                    .setMessage(str)
                                    .setPositiveButton(mContext.getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            sendEmptyMessage(259);
                                        }
                                    })
                                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                                            sendEmptyMessage(259);
                                            return false;
                                        }
                                    })
                                    .create();
                            // Not cancelable, so the dialog ends through OK or the key listener,
                            // and both post 259 to close the file.
                            build.setCancelable(false);
                            build.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {

                                }
                            });
                            build.show();
                            // Recolored after show, because getButton returns the button only once
                            // the dialog has been shown.
                            build.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(YozoApplication.getInstance().getFileTypeColor()));
                            break;
                        } else {
                            return;
                        }
                    }
                } // end switch
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
