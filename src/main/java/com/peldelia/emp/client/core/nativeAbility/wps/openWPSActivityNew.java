/*
 * Opens a file in an external office app and keeps a placeholder screen up until that app reports
 * it has closed. onCreate builds the loading view, registers three broadcast receivers, then reads
 * the source path, destination path and JSON params from the launching intent and hands them to
 * openWPS, which resolves the paths and starts a CleanCopyThread. The thread chooses PDF,
 * presentation, spreadsheet or, by default, document handling, launches the office intent in a new
 * task and blocks on the office service until a handle for the opened file is returned, which it
 * stores in OfficeServiceUtils. The activity finishes, and unregisters its receivers, either on
 * the back key or on the custom close broadcast.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.wps.moffice.service.doc.Document;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.io.File;
import java.io.IOException;

public class openWPSActivityNew extends Activity {
    private WPSCloseBroadcastReceiver receiver;
    /**
     * Becomes true on the first onStop, so only resumes after the activity has been hidden show
     * the loading state again; the first resume after onCreate does not.
     */
    boolean flag = false;
    private TextView textView;
    /**
     * Set to this activity in onCreate before the receivers are registered; the custom close
     * receiver is registered and later unregistered through this field.
     */
    Context context;
    private HHEmptyView emptyView;
    private static final String rootPath = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    private CloseReceiver wpsCloseReceiver;
    private SaveReceiver wpsSaveReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "openwps_activity"));
        emptyView = (HHEmptyView) findViewById(ResourceUtil.getId(this, "hh_empty_view"));
        textView = (TextView) findViewById(ResourceUtil.getId(this, "name"));
        emptyView.bindView(textView);

        View view = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "openwps_loading_view"), null);
        //设置自定义加载布局
        emptyView.setCustomLoadingView(view);
        context = this;
        // Receivers are registered before openWPS launches the office app, so close and save
        // broadcasts sent while that app is open reach this activity.
        registReceiveWPSClose();
        Intent intent = getIntent();
        // The params extra must be a JSON object string; if it parses to a JSON array the cast
        // throws ClassCastException.
        openWPS(intent.getStringExtra("wpsSourcePath"), intent.getStringExtra("wpsDestinationPath"),
                (JSONObject) JSONObject.parse(intent.getStringExtra("params")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the office app has covered this activity and it comes back to the front, the
        // loading view is shown again.
        if (flag) {
            emptyView.loading();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("stop", "stop");
        // Records that the activity has been hidden, and clears the loading state while it is not
        // visible.
        flag = true;
        emptyView.success();
    }

    //注册wps关闭广播接收器
    private void registReceiveWPSClose() {
        IntentFilter filter = new IntentFilter();
        // The two office broadcasts go to receivers registered on the activity itself, while the
        // custom close action below is registered through the context field; all three are
        // unregistered together when the activity closes.
        filter.addAction("cn.wps.moffice.broadcast.AfterClosed");
        wpsCloseReceiver = new CloseReceiver();
        registerReceiver(wpsCloseReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("cn.wps.moffice.broadcast.AfterSaved");
        wpsSaveReceiver = new SaveReceiver();
        registerReceiver(wpsSaveReceiver, filter1);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.peldelia.mobile.onWPSClose");
        receiver = new WPSCloseBroadcastReceiver();
        context.registerReceiver(receiver, filter2);
    }

    public void openWPS(String wpsSourcePath, String wpsDestinationPath, JSONObject params) {
        // Incoming paths are relative to the install root and are turned into full paths here,
        // before the copy thread receives them.
        wpsSourcePath = ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath);
        wpsDestinationPath = ResourceManager.getResourcePathFromInstallRoot(wpsDestinationPath);
        cleanCopy(wpsSourcePath, wpsDestinationPath, params);
    }


    private void cleanCopy(final String wpsSourcePath, String wpsDestinationPath, JSONObject params) {
        // Without an office service nothing is launched, and the activity stays on its loading
        // screen until back is pressed or the close broadcast arrives.
        if (OfficeServiceUtils.getOfficeService() == null) {
            return;
        }
        // The office service calls in the thread block while waiting for the office app, so they
        // run off the main thread.
        new CleanCopyThread(wpsSourcePath, wpsDestinationPath, params).start();
    }

    /**
     * Carries the paths and params for one launch and performs the launch and the blocking wait in
     * run.
     */
    class CleanCopyThread extends Thread {
        private String wpsSourcePath;
        private String wpsDestinationPath;
        private JSONObject paramsData;

        public CleanCopyThread(String wpsSourcePath, String wpsDestinationPath, JSONObject paramsData) {
            this.wpsSourcePath = wpsSourcePath;
            this.wpsDestinationPath = wpsDestinationPath;
            this.paramsData = paramsData;
        }

        @Override
        public void run() {
            if (OfficeServiceUtils.getOfficeService() == null) {
                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                // The file type is tested on the source path in the order PDF, presentation,
                // spreadsheet, and anything else is opened as a word document; every branch builds
                // the same destination intent through Util.getOpenIntent.
                if (Util.isPDFFile(wpsSourcePath)) {
                    Log.d("进来的路径为", wpsSourcePath);
                    Intent destIntent = Util.getOpenIntent(getApplicationContext(), ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath),
                            ResourceManager.getResourcePathFromInstallRoot(wpsDestinationPath), paramsData, false);
                    File pdfFile = new File(ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath));
                    // A missing file is created empty so the office app and the wait call below
                    // have a real path; if creation fails the message is shown and the launch
                    // still goes ahead.
                    if (!pdfFile.exists()) {
                        try {
                            pdfFile.createNewFile();
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    // The office service builds the launch intent from the path and destIntent;
                    // the empty string is passed through unchanged.
                    Intent intent = OfficeServiceUtils.getOfficeService().getPDFReaders().getPDFReaderIntent(wpsSourcePath, "", destIntent);
                    // Pinned to one package so the intent resolves only to that app; NEW_TASK
                    // starts it in its own task rather than on top of this one.
                    intent.setPackage("com.kingsoft.moffice_pro");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent); // 启动WPS
                    // waitForPDFReader blocks until the service returns a reader for the file's
                    // absolute path, which is then stored as the current reader.
                    OfficeServiceUtils.setCurrentPdfReader(OfficeServiceUtils.getOfficeService().getPDFReaders().waitForPDFReader(pdfFile.getAbsolutePath()));
                } else if (Util.isPptFile(wpsSourcePath)) {
                    Intent destIntent = Util.getOpenIntent(getApplicationContext(), ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath),
                            ResourceManager.getResourcePathFromInstallRoot(wpsDestinationPath), paramsData, false);
                    File pptFile = new File(ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath));
                    if (!pptFile.exists()) {
                        try {
                            pptFile.createNewFile();
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    Intent intent = OfficeServiceUtils.getOfficeService().getPresentations().getPresentationIntent(wpsSourcePath, "", destIntent);
                    intent.setPackage("com.kingsoft.moffice_pro");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent); // 启动WPS
                    OfficeServiceUtils.setCurrentPresentation(OfficeServiceUtils.getOfficeService().getPresentations().waitForPresentation(pptFile.getAbsolutePath()));
                } else if (Util.isExcelFile(wpsSourcePath)) {
                    Intent destIntent = Util.getOpenIntent(getApplicationContext(), ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath),
                            ResourceManager.getResourcePathFromInstallRoot(wpsDestinationPath), paramsData, false);
                    File excelFile = new File(ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath));
                    if (!excelFile.exists()) {
                        try {
                            excelFile.createNewFile();
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    Intent intent = OfficeServiceUtils.getOfficeService().getWorkbooks().getBookExIntent(wpsSourcePath, "", destIntent);
                    intent.setPackage("com.kingsoft.moffice_pro");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent); // 启动WPS
                    OfficeServiceUtils.setCurrentWorkBook(OfficeServiceUtils.getOfficeService().getWorkbooks().waitForWorkbook(excelFile.getAbsolutePath()));
                } else {
                    Intent destIntent = Util.getOpenIntent(getApplicationContext(), ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath),
                            ResourceManager.getResourcePathFromInstallRoot(wpsDestinationPath), paramsData, false);
                    File wordFile = new File(ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath));
                    if (!wordFile.exists()) {
                        try {
                            wordFile.createNewFile();
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    // From API 24 a file URI passed to another app throws FileUriExposedException,
                    // so a content URI from the named FileProvider authority is used with a
                    // temporary read grant; older versions take the plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                        destIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri data = FileProvider.getUriForFile(context, "com.kingsoft.moffice_pro.fileprovider", wordFile);
                        destIntent.setData(data);
                    } else {
                        Uri data = Uri.fromFile(wordFile);
                        destIntent.setData(data);
                    }
                    Intent intent = OfficeServiceUtils.getOfficeService().getDocuments().getDocumentIntent(ResourceManager.getResourcePathFromInstallRoot(wpsSourcePath), "", destIntent);
                    intent.setPackage("com.kingsoft.moffice_pro");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Blocks until the service returns the document handle, which is stored before
                    // the load check below.
                    Document document = OfficeServiceUtils.getOfficeService().getDocuments().waitForDocument(wordFile.getAbsolutePath());
                    OfficeServiceUtils.setCurrentDocument(document);
                    // Polls isLoadOK up to 10 times with a 500 ms sleep after each failed check,
                    // so it waits at most about 5 seconds and then carries on silently whether or
                    // not loading finished.
                    for (int i = 0; i < 10; i++) {
                        if (document.isLoadOK()) {
                            break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RemoteException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once instead of the default handling; the three receivers are
        // unregistered inside a single try, and any exception there, such as
        // IllegalArgumentException for a receiver that is not registered, is only logged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            emptyView.success();
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
                unregisterReceiver(wpsCloseReceiver);
                wpsCloseReceiver = null;
                unregisterReceiver(wpsSaveReceiver);
                wpsSaveReceiver = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the custom close broadcast exactly as the back key does; the outer context field is
     * named explicitly because the onReceive parameter called context hides it.
     */
    private class WPSCloseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            emptyView.success();
            try {
                openWPSActivityNew.this.context.unregisterReceiver(receiver);
                receiver = null;
                unregisterReceiver(wpsCloseReceiver);
                wpsCloseReceiver = null;
                unregisterReceiver(wpsSaveReceiver);
                wpsSaveReceiver = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
