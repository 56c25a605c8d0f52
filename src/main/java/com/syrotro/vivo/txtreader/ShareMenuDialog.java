/*
 * Builds a menu dialog of file actions for one document, anchored to the bottom of the screen. It
 * shows only the rows whose need* flags are true and labels each row for the language in
 * LanguageConfig. Most rows close the menu and start an activity inside this app with an action
 * string specific to that row, passing the file's name, path and identifiers as extras. The share
 * row opens a ShareDialog. The open-in row lists other apps that can view plain text and sends the
 * chosen app a URI, in some cases through a renamed copy in the cache. The rows read useCopy and
 * shareClickListener when they are tapped, so setters called after construction still take effect.
 */
package com.syrotro.vivo.txtreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.util.DensityUtil;
import com.syrotro.vivo.txtreader.share.FileSystemShare;
import com.syrotro.vivo.txtreader.share.FileTXTShareClickListener;
import com.syrotro.vivo.txtreader.share.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMenuDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener {

    /**
     * Used for intents, the package manager and the cache directory. It is also cast to Activity
     * to read the launching intent and, for preview, to finish it.
     */
    private Context context;
    /**
     * Replaced each time the open-in row builds and shows a chooser; null before the first such
     * tap.
     */
    private ListDialog appChooserDialog;

    /**
     * Can be set directly or through setShareClickListener. Each share tap hands the current value
     * to a new ShareDialog, so a value left null is passed on as null.
     */
    public FileTXTShareClickListener shareClickListener;

    /**
     * Defaults to false. It is read at tap time by the share row and by the open-in chooser, where
     * it turns on the renamed cache copy.
     */
    private boolean useCopy;

    /**
     * Inflation, visibility, listener wiring and labelling all happen here. context must be an
     * Activity, because the label code casts it and a ClassCastException would escape this
     * constructor. The listeners capture the final parameters, so each tap sends the values given
     * at construction. mediaId and cooperatePermissions may be null, and the handlers then leave
     * those extras out.
     */
    public ShareMenuDialog(final Context context, int theme, final String fileName, final String filePath, boolean needShare, boolean needForward, boolean needSaveToOrg, boolean needMove, boolean needDelete, boolean needMovToMyDoc, boolean needOpenWithWps, int oid, int spaceId, byte[] mediaId , boolean needOpenOther, boolean needOnlinePreview, boolean needOnlineEdit, boolean needCooperation, boolean needRename, boolean needCopy , int[] cooperatePermissions) {
        super(context, theme);
        this.context = context;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.yozotext_dialog_more_pop,null);
        // setContentView attaches the root to the window's content container, which gives it
        // layout params. The MarginLayoutParams cast below relies on this, and reading the params
        // before this call would return null.
        setContentView(view);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Stretches the content to the display width minus an inset converted from dp. Bottom
        // gravity then places the dialog along the lower edge of the screen.
        margin.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getContext(), 0.0F);
        margin.bottomMargin = DensityUtil.dip2px(getContext(), 0.0F);
        view.setLayoutParams(margin);
        getWindow().setGravity(Gravity.BOTTOM);

        // Looks up one container per action. The open-in row is cast to LinearLayout and the
        // others to RelativeLayout, so changing a row's view type in the layout means changing its
        // cast here.
        RelativeLayout menu_repeat = (RelativeLayout) view.findViewById(R.id.menu_repeat);
        RelativeLayout popup_menu_move2mydoc = (RelativeLayout) view.findViewById(R.id.popup_menu_move2mydoc);
        RelativeLayout popup_menu_save = (RelativeLayout) view.findViewById(R.id.popup_menu_save);
        RelativeLayout delete_layout = (RelativeLayout) view.findViewById(R.id.popup_menu_delete_txt);
        RelativeLayout shareMydoc = (RelativeLayout) view.findViewById(R.id.shareMydoc);
        RelativeLayout move_layout = (RelativeLayout) view.findViewById(R.id.popup_menu_move);
        LinearLayout other_open = (LinearLayout) view.findViewById(R.id.other_open_open);
        RelativeLayout yozotext_phone_needOnlinePreview = (RelativeLayout) view.findViewById(R.id.yozotext_phone_needOnlinePreview);
        RelativeLayout online_edit_layout = (RelativeLayout) view.findViewById(R.id.online_edit);
        RelativeLayout cooperation_layout = (RelativeLayout) view.findViewById(R.id.cooperation);
        RelativeLayout rename_layout = (RelativeLayout) view.findViewById(R.id.popup_menu_rename);
        RelativeLayout copy_layout = (RelativeLayout) view.findViewById(R.id.popup_menu_copy);
        RelativeLayout wps_layout = (RelativeLayout) view.findViewById(R.id.use_wps_open);
        // Each flag maps one row to VISIBLE or GONE. GONE removes the row from layout, so the
        // remaining rows close up with no gap.
        if(needForward){
            menu_repeat.setVisibility(View.VISIBLE);
        }else{
            menu_repeat.setVisibility(View.GONE);
        }
        if(needSaveToOrg){
            popup_menu_save.setVisibility(View.VISIBLE);
        }else{
            popup_menu_save.setVisibility(View.GONE);
        }
        if(needMovToMyDoc){
            popup_menu_move2mydoc.setVisibility(View.VISIBLE);
        }else{
            popup_menu_move2mydoc.setVisibility(View.GONE);
        }
        if(needMove){
            move_layout.setVisibility(View.VISIBLE);
        }else{
            move_layout.setVisibility(View.GONE);
        }
        if(needDelete){
            delete_layout.setVisibility(View.VISIBLE);
        }else{
            delete_layout.setVisibility(View.GONE);
        }
        // Finds the same open-in row again, this time through the dialog instead of the inflated
        // view. Both lookups return the one view, because that view is the dialog's content.
        View windows_open = findViewById(R.id.other_open_open);
        if(needOpenOther){
            windows_open.setVisibility(View.VISIBLE);
        }else{
            windows_open.setVisibility(View.GONE);
        }
        if(needShare){
            shareMydoc.setVisibility(View.VISIBLE);
        }else{
            shareMydoc.setVisibility(View.GONE);
        }
        if(needOnlinePreview){
            yozotext_phone_needOnlinePreview.setVisibility(View.VISIBLE);
        }else{
            yozotext_phone_needOnlinePreview.setVisibility(View.GONE);
        }
        if(needOnlineEdit){
            online_edit_layout.setVisibility(View.VISIBLE);
        }else{
            online_edit_layout.setVisibility(View.GONE);
        }
        if(needCooperation){
            cooperation_layout.setVisibility(View.VISIBLE);
        }else{
            cooperation_layout.setVisibility(View.GONE);
        }
        if(needRename){
            rename_layout.setVisibility(View.VISIBLE);
        }else{
            rename_layout.setVisibility(View.GONE);
        }
        if(needCopy){
            copy_layout.setVisibility(View.VISIBLE);
        }else{
            copy_layout.setVisibility(View.GONE);
        }
        if(needOpenWithWps){
            wps_layout.setVisibility(View.VISIBLE);
        }else{
            wps_layout.setVisibility(View.GONE);
        }




        // Closes the menu, then starts an activity for an action string limited by setPackage to
        // this app, so only components of this package can receive it. Any failure, such as no
        // matching activity, is printed and the tap has no further effect.
        online_edit_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_online_edit");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("oid", oid);
                    // The optional arrays are added only when non-null, so the receiver sees the
                    // extras as absent rather than holding null.
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                    }
                    intent.putExtra("spaceId",spaceId);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

        // Builds a fresh ShareDialog on every tap and copies in the current useCopy and
        // shareClickListener. The dialog uses the darkDialog style and can be cancelled.
        shareMydoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Log.e("useCopy", useCopy + "");
                ShareDialog shareDialog = new ShareDialog(context, fileName,filePath, R.style.darkDialog);
                shareDialog.setUseCopy(useCopy);
                shareDialog.setFileTXTShareClickListener(shareClickListener);
                shareDialog.setCancelable(true);
                shareDialog.show();
            }
        });


        // Sends the same extras as the online edit row: fileName, filePath, oid, spaceId and the
        // optional arrays. It also logs the mediaId byte count when mediaId is present.
        menu_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_share");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("oid", oid);
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                        Log.e("mediaId",mediaId.length+"");
                    }
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    intent.putExtra("spaceId",spaceId);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // Carries fileName, oid, filePath, spaceId and the optional arrays under its own action
        // string.
        popup_menu_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_save");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("oid",oid);
                    intent.putExtra("filePath", filePath);
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                    }
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    intent.putExtra("spaceId",spaceId);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });



        // Carries fileName, filePath, oid, spaceId and the optional arrays under its own action
        // string.
        popup_menu_move2mydoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_move2mydoc");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("oid",oid);
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                    }
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    intent.putExtra("spaceId",spaceId);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });


        // Unlike most rows, this intent carries no oid extra. Only fileName, filePath, spaceId and
        // the optional arrays are sent.
        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_delete");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", filePath);
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                    }
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    intent.putExtra("spaceId",spaceId);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

        // Like delete, this intent has no oid extra. It carries fileName, filePath, spaceId and
        // the optional arrays.
        move_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_move");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", filePath);
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                    }
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    intent.putExtra("spaceId",spaceId);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Sends only oid and the optional arrays, with no file name, path or space id. After
        // starting the activity it finishes the host Activity, which closes the reader. If the
        // launch throws, finish is skipped and the reader stays open. If only the cast throws, the
        // preview has already started.
        yozotext_phone_needOnlinePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                    //启动预览
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_online_preview");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("oid", oid);
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                    }

                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });
        // Carries fileName, filePath, oid, spaceId and the optional arrays under the rename action
        // string.
        rename_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_file_rename");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("oid",oid);
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                    }
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    intent.putExtra("spaceId",spaceId);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Carries the same extras as rename under the copy action string. The menu is dismissed
        // inside the try, before the intent is built.
        copy_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_file_copy");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("oid",oid);
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                    }
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    intent.putExtra("spaceId",spaceId);
                    context.startActivity(intent);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Carries fileName, filePath, oid, spaceId and the optional arrays. Only the order of the
        // two optional extras differs from the other rows.
        cooperation_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_invite_cooperation");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("oid",oid);
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    if(mediaId != null){
                        intent.putExtra("mediaId", mediaId);
                    }
                    intent.putExtra("spaceId",spaceId);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Builds a new app chooser on every tap, fills it from queryShareTargets and keeps a
        // reference to it once it is shown.
        other_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // An empty filePath ends the tap after the menu has closed, and no chooser
                // appears.
                final String path = filePath;
                if (path.length() < 1) {
                    return;
                }

                // The list is queried again on each tap, so apps installed or removed between taps
                // are reflected.
                List<Map<String, Object>> appInfo = queryShareTargets();
                final ListDialog chooser = new ListDialog(context);
                // The title defaults to the simplified Chinese text. zh_CN keeps it, while the
                // traditional variants, en_US and fr_FR replace it. Any other language value also
                // keeps the default.
                String title = "选择要使用的应用";
                if(LanguageConfig.language != LanguageConfig.Language.zh_CN){
                    if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
                        title = "選擇應用程式";
                    }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
                        title = "Select the application";
                    }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
                        title = "Sélectionner l'application";
                    }
                }
                chooser.setTitleText(title);
                ListView chooser_list = chooser.getListView();
                // The adapter receives the maps built by queryShareTargets. The item click below
                // reads back their packageName and className entries.
                AppListAdapter appListAdapter = new AppListAdapter(context, appInfo);
                chooser_list.setAdapter(appListAdapter);
                chooser_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chooser closes before the launch is attempted, so a failure below
                        // leaves no dialog on screen.
                        chooser.dismiss();
                        try {
                            parent.getAdapter().getItem(position);
                            Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);
                            // An explicit VIEW intent aimed at the chosen activity. The probe in
                            // queryShareTargets, by contrast, is only resolved and never sent.
                            Intent openintent = new Intent("android.intent.action.VIEW");
                            openintent.setClassName(item.get("packageName").toString(), item.get("className").toString());
                            // name is the file's name on disk. It is compared with the display
                            // name fileName and supplies a missing extension.
                            final String name = new File(path).getName();

                            String packageName = "";
                            try {
                                // Reads this app's package name to build the FileProvider
                                // authority. If the lookup fails, the name stays empty and the
                                // authority becomes only the fixed suffix.
                                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            Uri uri_ = null;
                            try {
                                File file = new File(path);
                                Uri fileUri;
                                // From API 24, passing a file URI to another app raises
                                // FileUriExposedException, so this app's FileProvider supplies a
                                // content URI instead. Older versions use a plain file URI.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    fileUri = FileProvider.getUriForFile(context, packageName + ".YozoTxtProvider", file);
                                } else {
                                    fileUri = Uri.fromFile(file);
                                }
                                // With useCopy set, the file is offered under the display name
                                // fileName whenever that differs from the disk name. Otherwise the
                                // original URI is sent.
                                if (useCopy) {
                                    // Worked cases with a disk name of "a1.txt". "notes" has no
                                    // dot, so the disk extension is appended, giving "notes.txt".
                                    // "notes.txt" has a matching extension and is kept. "notes.md"
                                    // differs and becomes "notes.md.txt". An empty fileName stays
                                    // empty.
                                    String outFileName = fileName;
                                    if (!TextUtils.isEmpty(fileName)) {
                                        if (fileName.contains(".") && TextUtils.equals(fileName.substring(fileName.lastIndexOf(".")),
                                                name.substring(name.lastIndexOf(".")))) {
                                            outFileName = fileName;
                                        } else {
                                            // If the disk name has no dot, fileName is kept
                                            // exactly as given, without an extension.
                                            if (name.lastIndexOf(".") != -1) {
                                                outFileName = fileName + name.substring(name.lastIndexOf("."));
                                            }
                                        }
                                    }
                                    //复制的文件名与文档文件名不一致，则文件名为fileName
                                    if (!TextUtils.isEmpty(outFileName) && !TextUtils.equals(outFileName, name)) {
                                        // The copy goes into a fixed folder under the app cache,
                                        // named outFileName, so the receiving app sees the display
                                        // name. The folder is created when it is missing.
                                        try {
                                            File tmpFolder = new File(context.getCacheDir() + File.separator + "YozoTmpFile");
                                            if (!tmpFolder.exists()) {
                                                tmpFolder.mkdirs();
                                            }
                                            File tmpFile = new File(context.getCacheDir() + File.separator + "YozoTmpFile" + File.separator + outFileName);
                                            // Removes an earlier copy with the same name before
                                            // copying, so content left from a previous tap is not
                                            // offered.
                                            if (tmpFile.exists()) {
                                                tmpFile.delete();
                                            } else {
                                                tmpFile.createNewFile();
                                            }
                                            // FileCopier.copy receives the source URI built above
                                            // and the target file. The copy is then shared through
                                            // a provider URI from FileSystemShare.
                                            com.syrotro.vivo.txtreader.FileCopier.copy(context, fileUri, tmpFile);
                                            uri_ = FileSystemShare.getUriFromFileProvider(context, tmpFile);
                                        } catch (IOException ioe) {
                                            ioe.printStackTrace();
                                            uri_ = fileUri;
                                        }
                                    } else {
                                        uri_ = fileUri;
                                    }
                                } else {
                                    uri_ = fileUri;
                                }
                            } catch (Exception ioe) {
                                ioe.printStackTrace();
                            }
                            if (uri_ == null) {
                                return;
                            }
                            // Grants the receiving activity read and write access to the URI for
                            // this intent. Without the grant, the other app cannot open a
                            // FileProvider content URI.
                            openintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // The MIME type is fixed to text/plain, the same type used when
                            // querying for handlers.
                            openintent.setDataAndType(uri_, "text/plain");
                            context.startActivity(openintent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The cancel label follows the same language rules as the title. The traditional
                // Chinese variants reuse the simplified text, and unlisted languages keep the
                // default.
                String cancle = "取消";
                if(LanguageConfig.language != LanguageConfig.Language.zh_CN){
                    if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
                        cancle = "取消";
                    }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
                        cancle = "Cancel";
                    }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
                        cancle = "Annuler";
                    }
                }
                chooser.setCancelButton(cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooser.dismiss();
                    }
                });
                // adjustWindow is called only after show, and the chooser is stored for
                // getAppChooserDialog only once it has been shown.
                chooser.show();
                chooser.adjustWindow();

                appChooserDialog = chooser;
            }
        });

        // Sends fileName, filePath and the optional permissions array, with no oid, mediaId or
        // spaceId. A failed launch is caught and nothing further happens.
        wps_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                try {
                    Intent intent = new Intent("com.lite.lanxin.Intent.action.YzFileOperation_open_using_wps");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", filePath);
                    if (cooperatePermissions != null) {
                        intent.putExtra("cooperate_permissions", cooperatePermissions);
                    }
                    context.startActivity(intent);
                }catch (Exception e){

                }

            }
        });

        // Row labels are set per language from here on. When LanguageConfig.language matches none
        // of the listed values, the layout's own text stays in place. Share uses one label for all
        // three Chinese variants.
        TextView share_tv = (TextView) findViewById(R.id.shareMydoc_tv);

        if(LanguageConfig.language == LanguageConfig.Language.zh_CN || LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            share_tv.setText("分享");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            share_tv.setText("Share");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            share_tv.setText("Partager");
        }

        // zh_CN and the two traditional variants each get their own text here, unlike the share
        // label.
        TextView online_edit_tv = (TextView) findViewById(R.id.online_edit_tv);

        if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
            online_edit_tv.setText("在线编辑");
        }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            online_edit_tv.setText("線上編輯");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            online_edit_tv.setText("Online Editing");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            online_edit_tv.setText("Édition en ligne");
        }

        // Uses the same four-way language choice as the online edit label.
        TextView cooperation_tv = (TextView) findViewById(R.id.cooperation_tv);

        if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
            cooperation_tv.setText("邀请协作");
        }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            cooperation_tv.setText("邀請協作");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            cooperation_tv.setText("Invite to Collaborate");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            cooperation_tv.setText("Inviter à collaborer");
        }


        // Traditional Chinese uses a different word from simplified Chinese for this row.
        TextView menu_repeat_tv = (TextView) findViewById(R.id.menu_repeat_tv);
        if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
            menu_repeat_tv.setText("转发");
        }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            menu_repeat_tv.setText("轉寄");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            menu_repeat_tv.setText("Forward");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            menu_repeat_tv.setText("Transfert");
        }
        TextView popup_menu_move2mydoc_tv = (TextView) findViewById(R.id.popup_menu_move2mydoc_tv);
        // A non-empty string extra on the launching Activity's intent replaces the built-in label
        // in every language. A missing or empty extra falls back to the language table.
        String str = ((Activity)context).getIntent().getStringExtra("Save_to_MyCloud_Drive_New_Show");
        if(TextUtils.isEmpty(str)){
            if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
                popup_menu_move2mydoc_tv.setText("转存到我的云盘");
            }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
                popup_menu_move2mydoc_tv.setText("儲存到我的雲碟");
            }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
                popup_menu_move2mydoc_tv.setText("Save to My Cloud Drive");
            }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
                popup_menu_move2mydoc_tv.setText("Enregistrer sur Mon Cloud Drive");
            }
        }else{
            popup_menu_move2mydoc_tv.setText(str);
        }

        TextView popup_menu_save_tv = (TextView) findViewById(R.id.popup_menu_save_tv);
        // Same override rule as the label above, with a separate extra key for the organisation
        // save row.
        String strTip = ((Activity)context).getIntent().getStringExtra("Save_to_Org_Cloud_Drive_New_Show");
        if(TextUtils.isEmpty(strTip)){
            if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
                popup_menu_save_tv.setText("转存到组织云盘");
            }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
                popup_menu_save_tv.setText("儲存到組織雲碟");
            }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
                popup_menu_save_tv.setText("Save to Org Cloud Drive");
            }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
                popup_menu_save_tv.setText("Enregistrer sur Org Cloud Drive");
            }
        }else{
            popup_menu_save_tv.setText(strTip);
        }

        // One Chinese label serves zh_CN and both traditional variants.
        TextView popup_menu_rename_tv = (TextView) findViewById(R.id.popup_menu_rename_tv);
        if(LanguageConfig.language == LanguageConfig.Language.zh_CN || LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            popup_menu_rename_tv.setText("重命名");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            popup_menu_rename_tv.setText("Rename");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            popup_menu_rename_tv.setText("Renommer");
        }

        // Simplified and traditional Chinese differ here, so there are four language cases.
        TextView popup_menu_copy_tv = (TextView) findViewById(R.id.popup_menu_copy_tv);
        if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
            popup_menu_copy_tv.setText("复制");
        }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            popup_menu_copy_tv.setText("複製");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            popup_menu_copy_tv.setText("Copy");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            popup_menu_copy_tv.setText("Copier");
        }

        // Four language cases, with separate simplified and traditional texts.
        TextView popup_menu_move_tv = (TextView) findViewById(R.id.popup_menu_move_tv);
        if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
            popup_menu_move_tv.setText("移动");
        }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            popup_menu_move_tv.setText("移動");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            popup_menu_move_tv.setText("Move");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            popup_menu_move_tv.setText("Déplacer");
        }

        // Four language cases, with separate simplified and traditional texts.
        TextView popup_menu_delete_txt_tv = (TextView) findViewById(R.id.popup_menu_delete_txt_tv);
        if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
            popup_menu_delete_txt_tv.setText("删除");
        }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            popup_menu_delete_txt_tv.setText("刪除");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            popup_menu_delete_txt_tv.setText("Delete");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            popup_menu_delete_txt_tv.setText("Supprimer");
        }

        // The simplified Chinese text is longer than the traditional one, but both label the same
        // preview row.
        TextView yozotext_phone_needOnlinePreview_tv = (TextView) findViewById(R.id.yozotext_phone_needOnlinePreview_tv);
        if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
            yozotext_phone_needOnlinePreview_tv.setText("使用在线预览方式");
        }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            yozotext_phone_needOnlinePreview_tv.setText("線上預覽");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            yozotext_phone_needOnlinePreview_tv.setText("Online Preview");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            yozotext_phone_needOnlinePreview_tv.setText("Aperçu en ligne");
        }
        // Labels the row whose handler starts the open-with action.
        TextView use_wps_open_tv = (TextView) findViewById(R.id.use_wps_open_tv);
        if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
            use_wps_open_tv.setText("使用WPS打开");
        }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            use_wps_open_tv.setText("使用WPS開啟");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            use_wps_open_tv.setText("Open with WPS");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            use_wps_open_tv.setText("Ouvrir avec WPS");
        }

        
        
        // The English and French labels end in an ellipsis, since the row leads on to the app
        // chooser.
        TextView other_open_open_tv = (TextView) findViewById(R.id.other_open_open_tv);
        if(LanguageConfig.language == LanguageConfig.Language.zh_CN){
            other_open_open_tv.setText("在其他应用中打开");
        }else if(LanguageConfig.language == LanguageConfig.Language.zh_Hant || LanguageConfig.language == LanguageConfig.Language.zh_Hant_HK){
            other_open_open_tv.setText("在其他App開啟");
        }else if(LanguageConfig.language == LanguageConfig.Language.en_US){
            other_open_open_tv.setText("Open in ...");
        }else if(LanguageConfig.language == LanguageConfig.Language.fr_FR){
            other_open_open_tv.setText("Ouvrir dans ...");
        }
    }


    /**
     * Row taps are handled by the separate listeners set in the constructor, and this method takes
     * no action.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    /**
     * Finds activities that can VIEW text/plain by resolving a probe intent whose data is a file
     * URI under external storage. Only resolution takes place, so that file does not have to
     * exist. Each accepted activity becomes a map with app_name, packageName, className, app_type
     * and appIcon. If an exception occurs, the entries gathered so far are returned, so the list
     * may be empty but is never null.
     */
    private List<Map<String, Object>> queryShareTargets() {
        List<Map<String, Object>> appInfo = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        try {
            Intent src = new Intent(Intent.ACTION_VIEW);
            String path = Environment.getExternalStorageDirectory() + File.separator + "example.txt";
            Uri res = Uri.fromFile(new File(path));
            src.setDataAndType(res, "text/plain");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> rinfos = pm.queryIntentActivities(src, 0);
            // Sorting by display label before filtering keeps the chooser in label order.
            Collections.sort(rinfos, new ResolveInfo.DisplayNameComparator(pm));
            for (ResolveInfo value : rinfos) {
                Map<String, Object> appInfoMap = new HashMap<>();
                ActivityInfo activityInfo = value.activityInfo;
                // Skips activities of this app, so the reader never offers itself as a target.
                if (activityInfo.packageName.equals(context.getPackageName())) continue;
                // Drops one activity matched by its full class name, while other activities from
                // the same package stay in the list.
                if("com.tencent.mobileqq.activity.JumpActivity".equals(activityInfo.name))continue;
                appInfoMap.put("app_name", value.loadLabel(pm).toString());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                i.setDataAndType(res, "text/plain");
                i.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                appInfoMap.put("packageName", activityInfo.packageName);
                appInfoMap.put("className", activityInfo.name);
                appInfoMap.put("app_type", "text/plain");
                // Loads each icon as a Drawable here, so the adapter gets icons that are ready to
                // show.
                appInfoMap.put("appIcon", activityInfo.loadIcon(pm));
                appInfo.add(appInfoMap);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * The share row reads this field when tapped, so setting it at any point before that tap takes
     * effect.
     */
    public void setShareClickListener(FileTXTShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * Passed on to ShareDialog on share taps. It also controls whether open-in taps make a renamed
     * cache copy.
     */
    public void setUseCopy(boolean useCopy) {
        this.useCopy = useCopy;
    }

    /**
     * Returns null until the open-in row has been tapped with a non-empty path. After that it
     * returns the latest chooser, which may already be dismissed.
     */
    public ListDialog getAppChooserDialog() {
        return appChooserDialog;
    }
}
