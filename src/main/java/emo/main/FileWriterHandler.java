/*
 * Saves a document to a chosen file. save_file checks the binder and path, creates the parent
 * directory, and rejects targets that clash with the document's current file or cannot be written;
 * each rejection shows a message and stops. Accepted saves run saveAs on a new thread and post 289
 * or 290 to ViewHandler on the constructing thread. That handler announces the file to the media
 * scanner and calls FileWriteCallback. writeFile shows the save dialog, stores the callback and
 * calls save_file with resaveable true.
 */
package emo.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.syrotro.office.base.R;

import app.doors.DoorsDocument;
import emo.commonkit.SequenceCounter;
import emo.system.MessageDialog;

import java.io.File;

public class FileWriterHandler {
    private Context mContext;
    private View mActiveView;
    /**
     * Created in the constructor, so it binds to the constructing thread's Looper and save results
     * are handled there.
     */
    private ViewHandler mUIHandler;

    public FileWriterHandler(Context context, View activeView) {
        mContext = context;
        mActiveView = activeView;
        mUIHandler = new ViewHandler();
    }

    /**
     * Target, binder and close flag of the latest save. They are stored just before the worker
     * starts and read by the result handler, so a second save before that replaces them.
     */
    private File mNewFile;
    private DoorsDocument mBinder;
    private boolean mCloseBinder;
    private FileWriteCallback mFileWriteCallback;

    public void save_file(final DoorsDocument binder, final File file,
                          final String oldName, final boolean resaveable, final boolean closeBinder) {
        // A null file becomes an empty path and is rejected together with a null binder.
        String filePath = file != null ? file.getAbsolutePath() : "";
        if (binder == null || filePath.length() <= 0) {
            ProgressDialogUtil.Instance().dissmissSaveNewDialog();
            MessageDialog.showOnUiThread(
                    "w1a001");
            return;
        }
        String str = "";
        // The parent directory is the text before the last separator, e.g. /a/b/c.doc gives /a/b.
        // It must exist or be creatable.
        String str2 = filePath.substring(0, filePath.lastIndexOf(File.separator));
        if (!FileHelper.mkDir(str2)) {
            ProgressDialogUtil.Instance().dissmissSaveNewDialog();
            MessageDialog.showOnUiThread("c10266", str2, str);
            return;
        }
        String name = FileHelper.getShowFileName(file);
        // Taken for an existing file whose shown name differs from oldName. Writing over the
        // document's own current file is refused, and so is a target that cannot be written.
        if (resaveable && file.exists() && !name.equalsIgnoreCase(oldName)) {
            boolean flagSame = false;
            if (binder.getDocumentSaver().getFile() != null) {
                ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                flagSame = binder.getDocumentSaver().getFile().getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath());
            }
            if (!flagSame) {
                if (!FileHelper.canWrite(file)) {
                    ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                    MessageDialog.show(mContext,
                            "w10851",
                            binder.getDocName(), str);
                    return;
                }
            } else {
                ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                MessageDialog.show(mContext,
                        "w10851",
                        binder.getDocName(), str);
                return;
            }
        } else {
            // Otherwise, saving to the path the document already has shows w10625 and stops. An
            // unwritable target shows w10040 when the path from FileHelper.getFilePath is also
            // unwritable, else w10725.
            if (binder.getDocumentSaver().getFile() != null && binder.getDocumentSaver().getFile().getPath().equalsIgnoreCase(file.getPath())) {
                ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                MessageDialog.show(mContext,
                        "w10625",
                        binder.getDocName(), str, new MessageDialog.OnChoiceListener() {
                            @Override
                            public void onChoose(int dialogIndex) {
                            }
                        });
                return;
            }
            if (!FileHelper.canWrite(file)) {
                if (!FileHelper.canWrite(new File(FileHelper.getFilePath(file)))) {
                    ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                    MessageDialog.show(mContext,
                            "w10040",
                            binder.getDocName(), str);
                } else {
                    MessageDialog.showOnUiThread("w10725");
                }
                return;
            }
        }
        mNewFile = file;
        mBinder = binder;
        mCloseBinder = closeBinder;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Pads the save to at least one second: a 300 ms save sleeps 700 ms before the
                // result is posted.
                long start = System.currentTimeMillis();
                boolean success = false;
                success = binder.getDocumentSaver().saveAs(file, binder, mActiveView);
                long end = System.currentTimeMillis();
                if (end - start < 1000) {
                    try {
                        //保证保存过程至少持续一秒
                        Thread.sleep(1000 - (end - start));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = mUIHandler.obtainMessage();
                msg.what = success ? 289 : 290;
                mUIHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 文件写入本地
     * @param binder 文件doorsDocument
     * @param isCloseActivity 是否关闭界面
     * @param localPath 路径+文件全名
     * @param hint 文件名 没有后缀
     * @param callback 回调处理
     */
    public void writeFile(DoorsDocument binder, boolean isCloseActivity, String localPath, String hint,
                          boolean resaveable, FileWriteCallback callback) {
        mFileWriteCallback = callback;
        ProgressDialogUtil.Instance().showSaveNewDlg(mContext);
        ProgressDialogUtil.Instance().dismissDlg();
        save_file(binder, new File(localPath), hint, true, isCloseActivity);
    }

    public interface FileWriteCallback {
        void onSaveFileEnd(File file, DoorsDocument doorsDocument, boolean isCloseActivity);

        void onSaveError();

        void onReSave(File file, boolean copy);

    }

    private class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 保存成功
                case 289: {
                    ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                    //发送广播通知有新文件被创建
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI asks the media
                    // scanner to index the saved file.
                    Uri uri = Uri.fromFile(mNewFile);
                    intent.setData(uri);
                    mContext.sendBroadcast(intent);

                    mFileWriteCallback.onSaveFileEnd(mNewFile, mBinder, mCloseBinder);
                    break;
                }
                // 保存失败
                case 290: {
                    ProgressDialogUtil.Instance().dismissDlg();
                    ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                    // A target name ending in pdf gets a toast instead of the message dialog, and
                    // SequenceCounter is reset.
                    if (mNewFile != null &&
                            mNewFile.getName().endsWith("pdf")) {
                        Toast.makeText(mContext, R.string.a0001_w1_export_fail, Toast.LENGTH_SHORT).show();
                        SequenceCounter.getInstance().resetValue();
                    } else {
                        MessageDialog.showOnUiThread(
                                "w1a001");
                    }
                    if (mFileWriteCallback != null) {
                        mFileWriteCallback.onSaveError();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
