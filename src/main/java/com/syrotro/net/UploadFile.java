/*
 * Uploads one local file by HTTP POST as multipart/form-data on a background AsyncTask while a
 * progress dialog shows percent done; three text fields, documentFrom, xpara and xtoken, come
 * before the file part. doUpload starts the task only if the path exists and is readable, and the
 * dialog's Cancel button calls onClick to request cancellation. On HTTP 200 the reply body goes to
 * the activity through setUploadURL and the listener gets onSuccess; other codes and IO errors
 * give onFailure, and cancelling gives onCancel.
 */
package com.syrotro.net;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.syrotro.AppFrameActivity;
import com.syrotro.office.R;

import emo.system.ErrorLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 * 上传文件
 */

public class UploadFile implements DialogInterface.OnClickListener{

    /**
     * Receives the server's reply text through setUploadURL after a 200 response.
     */
    private AppFrameActivity mContext;

    private ProgressDialog mProgressDlg;

    private UploadListener mListener;

    private UploadFileTask mUploadTask;

    private String mUploadURL;
    private String mPath;

    private String documentFrom;
    private String xPara;
    private String xToken;
    /**
     * Sent in the charset headers and used to encode the closing boundary.
     */
    private static final String CHARSET = "utf-8"; //设置编码
    /**
     * Results of doInBackground; onPostExecute turns success and failure into listener calls,
     * while a cancelled task reports through onCancelled.
     */
    private static final int UPLOAD_SUCCESS = 0;
    private static final int UPLOAD_FAILURE = 1;
    private static final int UPLOAD_CANCEL = 2;

    private static final int TIME_OUT = 10*1000; //超时时间
    public UploadFile(AppFrameActivity context, UploadListener listener, String filePath, String uploadURL, String documentFrom, String xPara, String xToken) {

        this.mContext = context;
        this.mPath = filePath;
        this.mUploadURL = uploadURL;
        this.mListener = listener;
        this.documentFrom = documentFrom;
        this.xPara = xPara;
        this.xToken = xToken;

        // The dialog is only built here; onPreExecute shows it once the task starts.
        mProgressDlg = new ProgressDialog(context);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), this);

    }


    public void doUpload() {
        File uploadFile = null;
        try {
            uploadFile= new File(mPath);
            // A missing or unreadable file starts no task, so the listener gets no callback at
            // all.
            if (uploadFile.exists()&&uploadFile.canRead()){
                mUploadTask = new UploadFileTask(uploadFile);
                mUploadTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel(false) only raises the flag; the upload loop checks it between 512-byte chunks
        // and returns early.
        if (mUploadTask != null && mUploadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mUploadTask.cancel(false);
        }

    }



    private class UploadFileTask extends AsyncTask<Void, Integer, Integer> {

        private File mFile;
        public UploadFileTask(File file){
            mFile = file;
        }


        @Override
        protected Integer doInBackground(Void... params) {
            int result = UPLOAD_FAILURE;
            HttpURLConnection conn = null;
            //边界标识   随机生成
            String BOUNDARY = UUID.randomUUID().toString();

            String PREFIX = "--", LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data";   //内容类型
            try {

                URL url = new URL(mUploadURL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoInput(true);  //允许输入流
                conn.setDoOutput(true); //允许输出流
                conn.setUseCaches(false);  //不允许使用缓存
                conn.setRequestMethod("POST");  //请求方式
                conn.setRequestProperty("Accept-Charset", CHARSET);  //设置编码
                conn.setRequestProperty("Charset", CHARSET);
                conn.setRequestProperty("connection", "keep-alive");
                // The boundary goes in Content-Type so the server can split the body into parts.
                conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
                ErrorLog.logMessage("HttpURLConnection== "+conn);
                    // mFile is the checked file from doUpload; were it null, nothing would be sent
                    // and the result would stay failure.
                    if (mFile != null) {
                        /**
                         * 当文件不为空，把文件包装并且上传
                         */
                        OutputStream outputSteam = conn.getOutputStream();
                        DataOutputStream dos = new DataOutputStream(outputSteam);
                        StringBuffer sb = new StringBuffer();
                        sb.append(PREFIX);
                        sb.append(BOUNDARY);
                        sb.append(LINE_END);
                        // Each text part is --boundary, a Content-Disposition line naming the
                        // field, a blank line, the value and CRLF; a null value is sent as an
                        // empty field rather than left out.
                        sb.append("Content-Disposition: form-data; name=" + "\"documentFrom\"" + LINE_END);
                        sb.append(LINE_END);
                        if (documentFrom == null){
                            sb.append("");
                        }else {
                            sb.append(documentFrom);
                        }
                        sb.append(LINE_END);
                        dos.write(sb.toString().getBytes());
                        dos.flush();

                        // The xpara and xtoken parts follow the same layout as documentFrom.
                        StringBuffer sb2 = new StringBuffer();
                        sb2.append(PREFIX);
                        sb2.append(BOUNDARY);
                        sb2.append(LINE_END);
                        sb2.append("Content-Disposition: form-data; name=" + "\"xpara\"" + LINE_END);
                        sb2.append(LINE_END);
                        if (xPara == null){
                            sb2.append("");
                        }else {
                            sb2.append(xPara);
                        }

                        sb2.append(LINE_END);

                        dos.write(sb2.toString().getBytes());


                        dos.flush();

                        StringBuffer sb3 = new StringBuffer();
                        sb3.append(PREFIX);
                        sb3.append(BOUNDARY);
                        sb3.append(LINE_END);
                        sb3.append("Content-Disposition: form-data; name=" + "\"xtoken\"" + LINE_END);
                        sb3.append(LINE_END);
                        if (xToken == null){
                            sb3.append("");
                        }else {
                            sb3.append(xToken);
                        }
                        sb3.append(LINE_END);
                        dos.write(sb3.toString().getBytes());
                        dos.flush();

                        StringBuffer sb1 = new StringBuffer();
                        sb1.append(PREFIX);
                        sb1.append(BOUNDARY);
                        sb1.append(LINE_END);
                        /**
                         * 这里重点注意：
                         * name里面的值为服务器端需要key   只有这个key 才可以得到对应的文件
                         * filename是文件的名字，包含后缀名的   比如:abc.jpg
                         */

                        sb1.append("Content-Disposition: form-data; name=\"" + "fileUpload" + "\";" + "filename=\""
                                + (mFile.getName()) + "\"" + LINE_END);
                        // The file part header names the field fileUpload, carries the file's own
                        // name and marks the content as octet-stream; raw file bytes follow the
                        // blank line.
                        sb1.append("Content-Type: " + "application/octet-stream; charset=utf-8"
                                + LINE_END);
                        sb1.append(LINE_END);
                        ErrorLog.logMessage("DataOutputStream== "+sb1.toString());
                        dos.write(sb1.toString().getBytes());
                        dos.flush();

                        InputStream is = null;

                        is = new FileInputStream(mFile);
                         // File length is the progress denominator; the loop scales to 90% and
                         // leaves the last 10% for the server reply. For example, 1000 of 2000
                         // bytes sent shows 45.
                         long count = mFile.length();
                         byte[] bytes = new byte[512];
                         int len = 0;
                         long total = 0;

                     while ((len = is.read(bytes)) != -1) {
                         // Returning here skips the closing boundary and the response; AsyncTask
                         // then calls onCancelled and ignores this value.
                         if (isCancelled()) {
                             return UPLOAD_CANCEL;
                         }
                        dos.write(bytes, 0, len);
                        total += len;
                            publishProgress((int) (total*90/count));
                    }
                        is.close();
                        // CRLF ends the file content and --boundary-- closes the multipart body;
                        // the request is incomplete without it.
                        dos.write(LINE_END.getBytes());
                        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(CHARSET);


                        dos.write(end_data);
                        dos.flush();
                           /**
                         * 获取响应码  200=成功
                         * 当响应成功，获取响应的流
                         */
                        int res = conn.getResponseCode();
                        // getResponseCode completes the request and waits for the reply; only 200
                        // counts as success.
                        if (res == 200) {
                            InputStream inputStream = conn.getInputStream();
                            StringBuffer sb4 = new StringBuffer();
                            int ss;
                            // Reads the reply byte by byte, casting each byte to one char.
                            while ((ss = inputStream.read()) != -1) {
                                sb4.append((char) ss);
                            }
                            // Re-encodes that text as UTF-8 and decodes it with the platform
                            // default charset before handing it to the activity.
                            String newResult = new String(sb4.toString().getBytes("UTF-8"));

                            mContext.setUploadURL(newResult);

                            // Shows 100% and holds the dialog for one second before onPostExecute
                            // closes it.
                            publishProgress(100);

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e){
                                e.printStackTrace();
                            }
                           result = UPLOAD_SUCCESS;
                        }else {
                            result = UPLOAD_FAILURE;

                        }

                        // Disconnects after the response has been read, on both the 200 branch and
                        // the other branch.
                        conn.disconnect();
                    }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = UPLOAD_FAILURE;
            } catch (IOException e) {
                e.printStackTrace();
                result = UPLOAD_FAILURE;
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute for a cancelled task, whether the loop returned early
            // or doInBackground had already finished; it closes the dialog and reports onCancel.
            mProgressDlg.cancel();

            if (mListener != null) {
                mListener.onCancel();
            }
        }


        @Override
        protected void onPostExecute(Integer result) {
            // UPLOAD_CANCEL needs no case here, since a cancelled task never reaches
            // onPostExecute.
            mProgressDlg.cancel();

            if (mListener != null) {
                switch (result) {
                    case UPLOAD_SUCCESS:
                        mListener.onSuccess();
                        break;
                    case UPLOAD_FAILURE:
                        mListener.onFailure(0, null);
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The scale of 0 to 100 matches the percentages published from doInBackground.
            mProgressDlg.setMax(100);
            mProgressDlg.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDlg.setProgress(values[0]);
        }
    }
}
