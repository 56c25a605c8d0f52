/*
 * Downloads one URL into a named file in a local directory on a background AsyncTask while a
 * horizontal progress dialog shows percent done. The constructor builds the dialog and wires its
 * Cancel button to onClick, and startDownload creates and runs a fresh task. onPreExecute shows
 * the dialog, doInBackground streams the bytes and publishes percentages for onProgressUpdate, and
 * onPostExecute or onCancelled closes the dialog and tells the listener. Unmounted external
 * storage or any exception ends as a failure.
 */
package com.syrotro.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.syrotro.office.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile implements DialogInterface.OnClickListener {

    private String mUrl;
    private String mLocalDirectory;
    private String mFileName;

    private DownLoadListener mListener;

    private ProgressDialog mProgressDlg;
    private DownloadFileTask mDownloadTask;

    /**
     * Result codes of doInBackground; onPostExecute maps success and failure to listener calls.
     */
    private final int DOWNLOAD_SUCCESS = 0;
    private final int DOWNLOAD_FAILURE = 1;
    private final int DOWNLOAD_CANCEL = 2;


    public DownloadFile(Context context, DownLoadListener listener, String downloadUrl, String localDirectory, String fileName) {
        this.mUrl = downloadUrl;
        this.mLocalDirectory = localDirectory;
        this.mFileName = fileName;
        this.mListener = listener;

        mProgressDlg = new ProgressDialog(context);
        mProgressDlg.setTitle(context.getString(R.string.download));
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setCanceledOnTouchOutside(false);
        // The negative button calls onClick below; outside touches do not close the dialog.
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), this);

    }


    /**
     * 取消下载
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel(false) only sets the flag; the read loop checks isCancelled before each 512-byte
        // read, so the copy stops at the next pass.
        if (mDownloadTask != null && mDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mDownloadTask.cancel(false);
        }
    }

    public void startDownload() {
        // A fresh task is made on each call because an AsyncTask runs only once; the field lets
        // the Cancel button reach it.
        mDownloadTask = new DownloadFileTask();
        mDownloadTask.execute();
    }

    private class DownloadFileTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int result = DOWNLOAD_FAILURE;
            try {
                //判断外部存储是否可用
                String state = Environment.getExternalStorageState();
                // If external storage is not mounted, nothing is fetched and failure is returned.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    //打开网络请求

                    URL url = new URL(mUrl);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A connect or read timeout throws and is caught below as failure.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(10000);

                    //start connect
                    conn.connect();
                    //get total size
                    int totalSize = conn.getContentLength();
                    //get input stream
                    InputStream in = conn.getInputStream();
                    //判断指定路径是否存在
                    File localDirectory = new File(mLocalDirectory);
                    if (!localDirectory.exists()) {
                        // mkdir makes only the last path component, so the parent of
                        // mLocalDirectory has to exist already.
                        localDirectory.mkdir();
                    }

                    File downLoadFile = new File(mLocalDirectory, mFileName);
                    FileOutputStream out = new FileOutputStream(downLoadFile);
                    byte[] buffer = new byte[512];
                    int count = 0;
                    while (true) {
                        // When cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
                        // the result set here is not reported.
                        if (isCancelled()) {
                            result = DOWNLOAD_FAILURE;
                            break;
                        }
                        int len = in.read(buffer);
                        count += len;

                        // Percent of Content-Length read so far; the long product avoids int
                        // overflow past about 21 MB. For example, 300 of 1200 bytes gives 25.
                        publishProgress((int) (count * 100L / totalSize));
                        // read returns -1 at end of stream, which ends the loop as success.
                        if (len > 0) {
                            out.write(buffer, 0, len);
                        } else {
                            result = DOWNLOAD_SUCCESS;
                            break;
                        }
                    }
                    out.close();
                    in.close();

                    // Shows 100% and holds the dialog for two seconds before onPostExecute closes
                    // it.
                    if (result == DOWNLOAD_SUCCESS) {
                        //显示下载进度的100%
                        publishProgress(100);
                        //延时2秒关闭对话框
                        try {
                            Thread.sleep(2000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            mProgressDlg.cancel();

            if (mListener != null) {
                mListener.onCancel();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute is skipped for cancelled tasks, so only success or failure arrive
            // here.
            mProgressDlg.cancel();

            if (mListener != null) {
                switch (result) {
                    case DOWNLOAD_SUCCESS:
                        mListener.onSuccess();
                        break;
                    case DOWNLOAD_FAILURE:
                        mListener.onFailure(0, null);
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            mProgressDlg.setMax(100);
            mProgressDlg.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDlg.setProgress(values[0]);
        }
    }

}
