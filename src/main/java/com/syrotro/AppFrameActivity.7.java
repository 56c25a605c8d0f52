package com.syrotro;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.ui.control.IFrameAction;
import emo.main.SystemConfig;
import emo.main.YozoApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class AppFrameActivity extends AppCompatActivity

        implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        View.OnClickListener, View.OnTouchListener,
        IAppActionInterface,
        IYozoApplication.OpenCallback,
        IYozoApplication.SaveCallback, ToolRadioGroup.OnCheckedChangeListener,
        com.syrotro.temp.IYozoApplication.AppActionListener, IFrameAction
{

    private RelativeLayout allLayout;
    private FrameLayout application;
    private Hashtable<String, String> buttonText;
    private TextView closeText;
    private boolean hideInk;
    private boolean isNewFile;
    private View mClose;
    private View mSubmit;
    private View mTitleBar;
    private YozoApplication mYozoApplication = null;
    private int mAppType = 1;
    private String mTitle = "";
    private int isNewFileType = -1;
    private int startType = -1;
    private int reviseStatus = -2;
    private boolean canWrite = true;
    private boolean showReviseButton = false;
    private boolean saveAsFlag = false;
    private boolean isOA = true;
    private boolean updateText = false;
    private String downloadURL_OA = null;
    private String uploadURL_OA = null;
    private String documentFrom = null;
    private String xPara = null;
    private String xToken = null;
    private String resave_pdf_path = null;
    private String file_path_real = "";

    public void openFile(Intent intent) {
        if (intent.getBooleanExtra("forbid_copyandCut", false)) {
            mYozoApplication.setForbidCopyAndCut(true);
        }


        if (intent.getBooleanExtra("forbid_screenshot", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        String path;
        int type;
        String openFileName;
        String fileInfo[] = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            //是否需要打开新文件
            Object tempObj = bundle.get("isNew");
            if (tempObj != null) {
                if (tempObj instanceof Boolean) {
                    isNewFile = (Boolean) tempObj;
                } else {
                    isNewFile = tempObj.toString().equalsIgnoreCase("true");
                }

            }
            type = bundle.getInt("File_Type");
            //是否需要开启新文件
            if (isNewFile) {
                fileInfo = getNewFileInfo(type);
            }

            if (fileInfo != null) {
                bundle.getString("File_Name");
                openFileName = fileInfo[0];
                path = fileInfo[1];
                startType = 1;
            } else {
                path = bundle.getString("File_Path");

                if (path == null || path.length() < 5) {
                    path = Uri.decode(intent.getDataString());
                }

                if (path == null) {
                    path = "";
                }
                openFileName = "";
            }
        } else {
            openFileName = "";
            type = 0;
            path = null;
        }

        if (!isNewFile && "".equals(path)) {
            path = intent.getDataString();// 从其他应用打开
        }
        if (!isNewFile) {
            int index = path.indexOf("file:");//file:///storage/
            if (index >= 0 && path.length() > 7) {//如果来源不是本应用路径长度一定大7
                path = path.substring(index + 7);
            }

            if (path.startsWith("content:")) {
                try {
                    // 判断手机是否存在SD卡
                    String fileName = "";
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        InputStream inputStream = null;// 得到文件的输入流
                        Uri uri = Uri.parse(intent.getDataString());

                        ContentResolver resolver = getContentResolver();
                        ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");

                        if (pfd != null) {
                            FileDescriptor fileDescriptor = pfd.getFileDescriptor();
                            inputStream = new FileInputStream(fileDescriptor);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
                            String emailFolderPaths = SystemConfig.USER_TEMP_PATH + File.separator + simpleDateFormat.format(new Date());
                            File emailFolder = new File(emailFolderPaths);
                            if (!emailFolder.exists()) {
                                emailFolder.mkdirs();
                            }
                            fileName = Uri.decode(intent.getDataString());//解决中文乱码
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            if (!fileName.toLowerCase().matches("^.*?\\.(doc|docx|xls|xlsx|ppt|pptx|rtf|docm|dotm|et|ett|xlsm|pps|ppsx|dps|dpt|pptm|potm|ppsm|csv)$")) {
                                String proj[] = {MediaStore.Images.Media.DATA};
                                Cursor update = resolver.query(intent.getData(), proj, null, null, null);
                                if (update != null) {
                                    try {
                                        update.moveToFirst();
                                        fileName = update.getString(0);
                                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (!fileName.toLowerCase().matches("^.*?\\.(doc|docx|xls|xlsx|ppt|pptx|rtf|docm|dotm|et|ett|xlsm|pps|ppsx|dps|dpt|pptm|potm|ppsm|csv)$")) {
                                String[] wpsProj = {
                                        "_id",
                                        "_data",
                                        "_display_name",
                                        "_size",
                                };

                                Uri uri1 = intent.getData();
                                Cursor update = resolver.query(uri1, wpsProj, null, null, null);
                                if (update != null) {
                                    try {
                                        int displayColumn = update.getColumnIndex("_display_name");

                                        while (update.moveToNext()) {
                                            fileName = update.getString(displayColumn);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        update.close();
                                    }
                                }
                            }
                            fileName = lastPathSegment(fileName);
                            File file = new File(emailFolderPaths, fileName);

                            // 创建FileOutputStream对象
                            FileOutputStream outputStream = new FileOutputStream(file);
                            // 创建缓冲区
                            byte buffer[] = new byte[512];
                            int len;
                            // 循环读取文本内容
                            while ((len = inputStream.read(buffer)) > 0) {
                                // 写入到FileOutputStream对象
                                outputStream.write(buffer, 0, len);
                            }
                            //文件复制到本地后，path改为本地打开路径
                            outputStream.close();
                            inputStream.close();
                            path = emailFolderPaths + File.separator + fileName;
                            Bundle bundles = intent.getExtras();
                            if (bundles != null) {
                                bundle.getString("File_Path");
                                startType = bundles.getInt("Start_Type", -1);
                                boolean reviseFlag = bundles.getBoolean("Revise_Flag");
                                showReviseButton = bundles.getBoolean("Show_Revise_Button", false);
                                saveAsFlag = bundles.getBoolean("Save_As_File", false);
                                reviseStatus = bundles.getInt("Revise_Status", -2);
                                String name = bundles.getString("User_Name");
                                if (name != null) {
                                    performAction(477, name);
                                }

                                if (reviseFlag) {
                                    performAction(474, Boolean.valueOf(reviseFlag));
                                }
                                if (reviseStatus != -2) {
                                    performAction(479, reviseStatus);
                                }

                            }
                        } else {
                            // 无法获取文件描述符时，按显示名把内容复制到临时目录
                            Cursor update;
                            try {
                                update = resolver.query(Uri.parse(path),
                                        new String[]{"_id", "_data", "_display_name", "_size"}, null, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                update = null;
                            }
                            if (update != null) {
                                try {
                                    int displayColumn = update.getColumnIndex("_display_name");
                                    String displayName = "";
                                    while (update.moveToNext()) {
                                        displayName = update.getString(displayColumn);
                                    }
                                    path = SystemConfig.USER_TEMP_PATH + "/" + lastPathSegment(displayName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    path = SystemConfig.USER_TEMP_PATH + "/Email-"
                                            + (int) (Math.random() * 10000);
                                } finally {
                                    update.close();
                                }
                            } else {
                                path = SystemConfig.USER_TEMP_PATH + "/Email-"
                                        + (int) (Math.random() * 10000);
                            }
                            try {
                                InputStream is = resolver.openInputStream(getIntent().getData());
                                if (is != null) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    } else {
                                        File file2 = new File(SystemConfig.USER_TEMP_PATH);
                                        if (!file2.exists()) {
                                            file2.mkdirs();
                                        }
                                    }
                                    byte buf[] = new byte[10];
                                    int len = is.read(buf);
                                    if (len != -1) {
                                        FileOutputStream fos = new FileOutputStream(path, true);
                                        fos.write(buf, 0, len);

                                        buf = new byte[4096];
                                        while ((len = is.read(buf)) != -1) {
                                            fos.write(buf, 0, len);
                                        }
                                        fos.close();
                                    }
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("http:")) {
                try {
                    InputStream is = getContentResolver().openInputStream(getIntent().getData());
                    //文件不存在文件则保存到路径
                    if (is != null) {
                        String fileName = SystemConfig.USER_TEMP_PATH + "/Email-"
                                + (int) (Math.random() * 10000);
                        byte buf[] = new byte[10];
                        int len = is.read(buf);
                        if (len != -1) {
                            String fileType = new String(buf, 0, 10);
                            if (fileType.contains("PDF")) {
                                fileName = SystemConfig.USER_TEMP_PATH + "/Email-"
                                        + (int) (Math.random() * 10000) + ".pdf";
                            }
                            File file = new File(fileName);
                            if (file.exists()) {
                                file.delete();
                            } else {//URI到路径，因某些原因USER_TEMP_PATH没创建是创建它
                                File file2 = new File(SystemConfig.USER_TEMP_PATH);
                                if (!file2.exists()) {
                                    file2.mkdirs();
                                }
                            }

                            FileOutputStream fos = new FileOutputStream(fileName, true);
                            fos.write(buf, 0, len);

                            buf = new byte[4096];
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.close();
                        }
                        path = fileName;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int slashIndex = path.lastIndexOf("/");
                if (slashIndex > 0) {
                    openFileName = path.substring(slashIndex);
                }
            } else if (index == -1) {
                if (intent.getExtras() != null) {
                    openFileName = bundle.getString("File_Name");
                    path = bundle.getString("File_Path");
                    Object startTypeObj = bundle.get("Start_Type");
                    if (startTypeObj != null) {
                        if (startTypeObj instanceof Integer) {
                            startType = Integer.parseInt(startTypeObj.toString());

                        } else {
                            startType = -10;
                        }
                    }
                    boolean reviseFlag = bundle.getBoolean("Revise_Flag");
                    showReviseButton = bundle.getBoolean("Show_Revise_Button", false);
                    saveAsFlag = bundle.getBoolean("Save_As_File", false);
                    reviseStatus = bundle.getInt("Revise_Status", -2);
                    type = bundle.getInt("File_Type");
                    String name = bundle.getString("User_Name");
                    boolean penWriteFlag = bundle.getBoolean("Pen_Write");

                    String cdKey = intent.getStringExtra("CDKey1");
                    String cdKey2 = intent.getStringExtra("CDKey2");
                    hideInk = bundle.getBoolean("HIDE_INK");
                    canWrite = bundle.getBoolean("Can_Write", true);
                    updateText = bundle.getBoolean("Update_Text", false);
                    resave_pdf_path = bundle.getString("Resave_Pdf_Path");

                    if (startType == -10) {
                        String startTypeStr = bundle.getString("Start_Type", "");
                        if (startTypeStr.equalsIgnoreCase("read")) {
                            startType = 0;
                        } else if (startTypeStr.equalsIgnoreCase("edit")) {
                            startType = 1;
                        } else if (startTypeStr.equalsIgnoreCase("handwrite")) {
                            startType = 2;
                        } else {
                            startType = -1;
                        }
                    }

                    if (bundle.getString("ID_CLOSED") != null) {
                        if (buttonText == null) {
                            buttonText = new Hashtable<>();
                        }
                        String closeName = bundle.getString("ID_CLOSED");
                        buttonText.put("ID_CLOSED", closeName);
                        mClose.setVisibility(View.VISIBLE);
                        if (closeName != null) {
                            closeText.setText(closeName);
                        }
                    }


                    if (startType != 0 && bundle.getString("ID_SUBMIT") != null) {
                        if (buttonText == null) {
                            buttonText = new Hashtable<>();
                        }
                        buttonText.put("ID_SUBMIT",
                                bundle.getString("ID_SUBMIT"));
                        mSubmit.setVisibility(View.VISIBLE);
                        if (bundle.getString("ID_SUBMIT") != null) {
                            TextView view = (TextView) mTitleBar.findViewById(R.id.title_bar_submit_textview);
                            view.setText(bundle.getString("ID_SUBMIT"));
                        }
                    }

                    isOA = bundle.getBoolean("IS_OA", true);//默认OA控制权限
                    mYozoApplication.setIsOA(isOA);
                    if (cdKey == null) {
                        cdKey = "";
                    }
                    if (cdKey2 == null) {
                        cdKey2 = "";
                    }
                    mYozoApplication.setCDKey1(cdKey);
                    mYozoApplication.setCDKey2(cdKey2);

                    if (isNewFile) {
                        isNewFileType = type;
                        fileInfo = getNewFileInfo(type);
                        if (fileInfo != null) {
                            path = fileInfo[1];
                        }
                        startType = 1;
                    }

                    if (!canWrite) {
                        if (startType == 2) {
                            startType = 4;
                        } else if (startType == 2) {
                            startType = 0;
                        }
                    }
                    performAction(482, penWriteFlag);
                    if (name != null) {
                        performAction(477, name);
                    }

                    if (reviseFlag) {
                        performAction(474, Boolean.valueOf(reviseFlag));
                    }
                    if (reviseStatus != -2) {
                        performAction(479, reviseStatus);
                    }

                    downloadURL_OA = bundle.getString("File_Download", "");
                    uploadURL_OA = bundle.getString("File_Upload", "");
                    documentFrom = bundle.getString("documentFrom", "");
                    xPara = bundle.getString("xpara", "");
                    xToken = bundle.getString("xtoken", "");
                    mYozoApplication.setUploadURL(uploadURL_OA);
                    if (downloadURL_OA != null && downloadURL_OA.length() > 3) {
                        openOAWebFile(AppFrameActivity.this, downloadURL_OA, openFileName);
                        return;
                    }
                }
            }
        }

        if (!isNewFile && path != null) {
            File testFile = new File(path);
            if (!testFile.exists()) {
                AlertDialog dialog = new AlertDialog.Builder(AppFrameActivity.this)
                        .setTitle(getString(R.string.a0000_dialog_hint))
                        .setMessage(R.string.a0000_open_file_error)
                        .setPositiveButton(getString(R.string.a0000_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create();
                dialog.setCancelable(false);
                dialog.show();
                return;
            }
        }

        if (openFileName != null) {
            File file = new File(openFileName);
            if (!file.exists()) {
                mTitle = openFileName;
            } else {
                mTitle = file.getName();
            }
        } else if (path != null) {
            File temp = new File(path);
            if (temp.exists()) {
                mTitle = temp.getName();
            }
        }

        initActionBar(isNewFile);

        setFrameTheme(type);

        int startType = this.startType;
        String watermarkText = null;
        int watermarkSize = 0;
        int inkColor = 0;
        if (path == null) {
            // 从URI的查询参数读取打开参数
            Uri uri = getIntent().getData();
            path = uri.getQueryParameter("File_Path");
            if (!isNewFile) {
                File testFile = new File(path);
                if (!testFile.exists()) {
                    AlertDialog dialog = new AlertDialog.Builder(AppFrameActivity.this)
                            .setTitle(getString(R.string.a0000_dialog_hint))
                            .setMessage(R.string.a0000_open_file_error)
                            .setPositiveButton(getString(R.string.a0000_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).create();
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }
            }
            watermarkText = uri.getQueryParameter("WaterMarkText");
            if (TextUtils.isEmpty(watermarkText)) {
                inkColor = 0;
                watermarkSize = 0;
            } else {
                String sizeString = uri.getQueryParameter("WaterMarkSize");
                if (!TextUtils.isEmpty(sizeString)) {
                    watermarkSize = Integer.parseInt(sizeString);
                } else {
                    watermarkSize = 20;
                }
                String alphaString = uri.getQueryParameter("WaterMarkColor");
                if (!TextUtils.isEmpty(alphaString)) {
                    alphaString = "#" + alphaString;
                    inkColor = Color.parseColor(alphaString);
                }
            }
            String startTypeString = uri.getQueryParameter("Start_Type");
            if (!TextUtils.isEmpty(startTypeString)) {
                this.startType = Integer.parseInt(startTypeString);
            }
            String reviseString = uri.getQueryParameter("Revise_Status");
            if (!TextUtils.isEmpty(reviseString)) {
                reviseStatus = Integer.parseInt(reviseString);
            }
            if (reviseStatus != -2) {
                performAction(479, reviseStatus);
            }
            String userName = uri.getQueryParameter("User_Name");
            if (!TextUtils.isEmpty(userName)) {
                performAction(477, userName);
            }
            isOA = true;
            mYozoApplication.setIsOA(false);
        }

        String name = path.toLowerCase();
        if (name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".dot") ||
                name.endsWith(".dotx") || name.endsWith(".wps") || name.endsWith(".docm") || name.endsWith(".dotm") ||
                name.endsWith(".rtf")) {
            mAppType = 1;
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx") || name.endsWith(".xlt") || name.endsWith(".csv") || name.endsWith(".xltx") || name.endsWith(".xlsm") ||
                name.endsWith(".et") || name.endsWith(".ett")) {
            mAppType = 0;
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx") || name.endsWith(".pps") || name.endsWith(".ppsx") || name.endsWith(".pot") || name.endsWith(".potx") ||
                name.endsWith(".dps") || name.endsWith(".dpt") || name.endsWith(".pptm") || name.endsWith(".potm") || name.endsWith(".ppsm")) {
            mAppType = 2;
        }

        boolean tiled = true;

        if (TextUtils.isEmpty(watermarkText)) {
            watermarkText = bundle.getString("WaterMarkText", null);
            watermarkSize = bundle.getInt("WaterMarkSize", 25);
            inkColor = bundle.getInt("WaterMarkColor", Color.BLACK);
            tiled = bundle.getBoolean("WaterMarkTiled", true);

            if (!TextUtils.isEmpty(watermarkText)) {
                ImageView imageView = new ImageView(this);
                WatermarkTextDrawable drawable = new WatermarkTextDrawable(this, watermarkText, inkColor, watermarkSize);
                imageView.setImageDrawable(drawable);
                allLayout.addView(imageView, -1, -1);
            }
        }

        mYozoApplication.openFile(this, openFileName, path, null, -1L, isNewFile, -1,
                isNewFile ? 1 : this.startType, null, inkColor,
                watermarkSize, tiled, false);

        ViewGroup appContainer = (ViewGroup) findViewById(R.id.application_frame_container);
        application = (FrameLayout) mYozoApplication.getMainApp();
        if (application != null) {
            appContainer.addView(application, -1, -1);

        }

        initToolbar();

        file_path_real = path == null ? "" : path;
    }

    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String segment = name.substring(name.lastIndexOf('/') + 1);
        if (segment.equals(".") || segment.equals("..")) {
            return "";
        }
        return segment;
    }

}
