/*
 * Builds and launches Android share intents for a local file. ShareCommonFiles targets an explicit
 * package and activity, optionally copying the file into the app cache under the display title so
 * the receiver sees that name. shareFile first checks that the target package is installed. It
 * then picks a component for a few known packages, uses a separate intent for the email package,
 * and otherwise leaves the choice to the system chooser. Both routes turn the file into a URI
 * through getUriFromFileProvider and grant the receiver read and write access.
 */
package com.syrotro.vivo.txtreader.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.syrotro.vivo.txtreader.R;
import com.syrotro.vivo.txtreader.FileCopier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileSystemShare {

    /**
     * The Share pachage qq.
     */
    public static final String share_pachage_qq = "com.tencent.mobileqq";
    /**
     * The Share pachage wechat.
     */
    public static final String share_pachage_wechat = "com.tencent.mm";
    /**
     * The Share pachage email.
     */
    public static final String share_pachage_email = "com.android.email";
    /**
     * The Share pachage ding.
     */
    public static final String share_pachage_ding = "com.alibaba.android.rimet";
    /**
     * The Share pachage skydrive.
     */
    public static final String share_pachage_skydrive = "com.microsoft.skydrive";
    /**
     * The Share class qq.
     */
    private static String share_class_qq = "com.tencent.mobileqq.activity.JumpActivity";
    /**
     * The Share class wechat.
     */
    private static String share_class_wechat = "com.tencent.mm.ui.tools.ShareImgUI";
    /**
     * The Share class email.
     */
    private static String share_class_email = "com.android.email.activity.MessageCompose";
    /**
     * The Share class ding.
     */
    private static String share_class_ding = "com.alibaba.android.rimet.biz.BokuiActivity";
    /**
     * The Context.
     */
    private Context context;

    /**
     * 分享文件到指定的应用组件
     */
    public static void ShareCommonFiles(String pkgName, String clsName, String showTitle, String filePath,
                                        Context context, boolean changeTitleName) {
        // Returns without feedback when the file is missing. Otherwise one URI is collected, for
        // either the original file or its renamed copy.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        // Resolved before any renaming so it can serve as the copy source below; it is null if the
        // FileProvider lookup fails.
        Uri fileUri = getUriFromFileProvider(context, file);

        //替换文件名称
        if (changeTitleName) {
            String fileName = file.getName();
            if (!TextUtils.isEmpty(showTitle)) {
                // Appends the file's extension when the title has no dot or ends in a different
                // extension. With file a.txt, the title notes becomes notes.txt, notes.md becomes
                // notes.md.txt, and b.txt stays as it is.
                if (!showTitle.contains(".") || !TextUtils.equals(showTitle.substring(showTitle.lastIndexOf(".")),
                        fileName.substring(fileName.lastIndexOf(".")))) {
                    if (fileName.lastIndexOf(".") != -1) {
                        showTitle = showTitle + fileName.substring(fileName.lastIndexOf("."));
                    }
                }
            }
            if (!TextUtils.isEmpty(showTitle)) {
                // A copy is made only when the final title differs from the real file name. It
                // lives in the cache directory's YozoTmpFile folder, named after the title, and a
                // previous file of that name is deleted first.
                if (!TextUtils.equals(showTitle, fileName)) {
                    try {
                        File neeFile = new File(context.getCacheDir() + File.separator + "YozoTmpFile");
                        if (!neeFile.exists()) {
                            neeFile.mkdirs();
                        }
                        File neeFile2 = new File(context.getCacheDir() + File.separator + "YozoTmpFile"
                                + File.separator + showTitle);
                        if (neeFile2.exists()) {
                            neeFile2.delete();
                        } else {
                            neeFile2.createNewFile();
                        }
                        // After a successful copy the renamed file's URI replaces the original. If
                        // an IOException is thrown, its stack trace is printed and the original
                        // URI is shared instead.
                        FileCopier.copyUriToFile(context, fileUri, neeFile2);
                        fileUri = getUriFromFileProvider(context, neeFile2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.d("FileShareDebug", "分享的文件：" + pkgName + ",,," + clsName + ",," + filePath + ",," + fileUri);
        imageUris.add(fileUri);

        Intent intent;
        if (imageUris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        } else { // 单个文件
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        }

        intent.setComponent(new ComponentName(pkgName, clsName));
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The grant flags give the receiving activity read and write access to the content URI in
        // EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // showTitle, possibly extended with an extension above, becomes the chooser title.
        context.startActivity(Intent.createChooser(intent, showTitle));
    }

    /**
     * Gets share apps.
     *
     * @param context the context
     * @return the share apps
     */
    public static List<ResolveInfo> getShareApps(Context context) {
        // Lists activities that accept ACTION_SEND with type text/plain; shareFile scans this list
        // for the activity class of one package. Extras take no part in intent matching, so the
        // empty EXTRA_STREAM does not narrow the result.
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_STREAM, "");
        intent.setDataAndType(null, "text/plain");
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }

    /**
     * get file provider uri.
     *
     * @param file the file
     *
     * @return uri
     */
    public static Uri getUriFromFileProvider(Context mContext, File file) {
        String packageName = "";
        Uri uri = null;
        //获得自己的packagname
        try {
            // Reads this app's own package name, which is what getPackageName returns; it stays
            // empty if the lookup throws.
            packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // From Android N, file URIs may not be handed to other apps. So a content URI is built
        // from the FileProvider whose authority is this package name plus .YozoTxtProvider. That
        // provider must be declared with a path covering the file, or getUriForFile throws and
        // null is returned. Older versions use a plain file URI.
        try {
            //获取file对应的uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, packageName + ".YozoTxtProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
        }
        return uri;
    }

    private static Uri getUriFromMediaStore(Context mContext, File file) {
        //获取文件绝对路径
        String filePath = file.getAbsolutePath();
        if (file.exists()) {
            Log.e("filePath11111", filePath);
        }

        String[] projection = {MediaStore.Files.FileColumns._ID};
        Uri uri = null;

        Cursor cursor = mContext.getContentResolver()
                .query(MediaStore.Files.getContentUri("internal"), projection, MediaStore.Files.FileColumns.DATA + " = ?",
                        new String[] {filePath}, null);

        if (cursor != null) {
            Log.e("cursor!=null)", "cursor!=null");
            if (cursor.getCount() > 0) {
                Log.e("cursor>0", "cursor.moveToFirst()");
                if (cursor.moveToFirst()) {
                    Log.e("cursor.to", "cursor.moveToFirst()");
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    uri = MediaStore.Files.getContentUri("internal", id);
                    Log.e("cursor>)", "" + uri.toString());
                }
                cursor.close();
            } else {
                //扫描文件

                MediaScannerConnection.scanFile(mContext, new String[] {file.getAbsolutePath()}, new String[] {
                        "application/msword", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-excel",
                        "application/x-png"
                }, null);
                Cursor cursor2 = mContext.getContentResolver()
                        .query(MediaStore.Files.getContentUri("internal"), projection, MediaStore.Files.FileColumns.DATA + " = ?",
                                new String[] {filePath}, null);
                if (cursor2.moveToFirst()) {
                    int id = cursor2.getInt(cursor2.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    uri = MediaStore.Files.getContentUri("internal", id);
                    Log.e("cursor<)", "" + uri.toString());
                }
                cursor2.close();

            }
        }
        return uri;
    }

    /**
     * getPackageInfo throws for a package that is not installed, leaving packageInfo null. In that
     * case a toast is shown, with a message chosen for the known package constants, and false is
     * returned, so callers only need to return.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            String MSG = "";
            if (pkgName.equals(share_pachage_qq)) {
                MSG = context.getResources().getString(R.string.yozo_txt_share_install_qq);
            } else if (pkgName.equals(share_pachage_wechat)) {
                MSG = context.getResources().getString(R.string.yozo_txt_share_install_wechat);
            } else if (pkgName.equals(share_pachage_ding)) {
                MSG = context.getResources().getString(R.string.yozo_txt_share_install_ding);
            } else if (pkgName.equals(share_pachage_skydrive)) {
                MSG = context.getResources().getString(R.string.yozo_ui_txt_install_skydrive);
            } else {
                if (pkgName.equals(share_pachage_email)) {
                    MSG = context.getResources().getString(R.string.yozo_txt_share_install_email);
                }
            }
            Toast.makeText(context, MSG, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Is photo boolean.
     *
     * @param file the file
     * @return the boolean
     */
    private static boolean isPhoto(File file) {

        return file.getName().endsWith(".png")
                || file.getName().endsWith(".PNG")
                || file.getName().endsWith(".JPG")
                || file.getName().endsWith(".jpg")
                || file.getName().endsWith(".jpeg");
    }

    /**
     * Share file.
     *
     * @param context the context
     * @param filePath the file path
     * @param pkgName the pkg name
     * @param showTitle the show title
     */
    public static void shareFile(Context context, String filePath, String pkgName, String showTitle) {
        // Preconditions run in order: a null context or empty path logs and returns, a missing
        // target app shows a toast, and a missing file returns silently.
        if (context == null || TextUtils.isEmpty(filePath)) {
            Log.e("fileShare", "shareFile context is null or filePath is empty");
            return;
        }
        if (!isAppInstalled(context, pkgName)) {
            return;
        }
        List<ResolveInfo> mApps = getShareApps(context);
        Intent intent = new Intent();
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        intent.setAction(Intent.ACTION_SEND);
        ComponentName comp;
        if (pkgName.equals(share_pachage_wechat)) {
            // Files over 10 * 1024 * 1024 = 10,485,760 bytes are refused for this package with a
            // toast before any intent is sent.
            if (file.length() > 10 * 1024 * 1024) {
                Toast.makeText(context, R.string.yozo_txt_file_weixin_to_big, Toast.LENGTH_SHORT).show();
                return;
            }
            comp = new ComponentName(share_pachage_wechat, share_class_wechat);
            intent.setComponent(comp);
        } else if (pkgName.equals(share_pachage_qq)) {
            comp = new ComponentName(share_pachage_qq, share_class_qq);
            intent.setComponent(comp);
        } else if (pkgName.equals(share_pachage_ding)) {
            String cls = "";
            // Takes the class of the first text/plain ACTION_SEND activity of this package from
            // getShareApps.
            for (int j = 0; j < mApps.size(); j++) {
                if (mApps.get(j).activityInfo.packageName.equals(pkgName)) {
                    cls = mApps.get(j).activityInfo.name;
                    break;
                }
            }
            intent.setComponent(new ComponentName(pkgName, cls));

        } else if (pkgName.equals(share_pachage_email)) {
            // The email package gets its own intent and returns early, so the flags and type set
            // after this branch never apply to it. Among the activities that accept the intent,
            // the first whose package name contains email, in any letter case, is chosen.
            List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("*/*");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String packageName = "";
            try {
                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(context, packageName + ".YozoTxtProvider", file));
            } else {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

            apps = context.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (int j = 0; j < apps.size(); j++) {
                if (apps.get(j).activityInfo.packageName.toLowerCase().contains("email")) {
                    emailIntent.setClassName(apps.get(j).activityInfo.packageName, apps.get(j).activityInfo.name);
                    break;
                }
            }
            context.startActivity(Intent.createChooser(emailIntent, showTitle));
            return;
        }

        // Packages outside the branches above reach here with no component set, so the chooser
        // offers every app that accepts the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri imageUri = null;
        imageUri = getUriFromFileProvider(context, file);
        // A null URI means the provider lookup failed, and nothing is shared.
        if (imageUri == null) {
            return;
        }

        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        if (isPhoto(file)) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
        }
        context.startActivity(Intent.createChooser(intent, showTitle));
    }

}
