/*
 * Builds the app list once in the constructor from FileSystemShare.getShareApps, turning each
 * ResolveInfo into an AppInfo with its label, icon, package and activity name. It shows them in a
 * four-column grid through FileShareAdapter. A tap dismisses the dialog, hands the chosen app and
 * the file to FileSystemShare.ShareCommonFiles with the current useCopy, and then calls the
 * listener if one is set.
 */
package com.syrotro.vivo.txtreader.share;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The share sheet of the text reader: the apps that take a shared text file; picking one sends
 * the file there (a copy under the shown name when useCopy is set) and tells the listener.
 */
public class ShareDialog extends Dialog {

    private final String fileName;
    private final String filePath;
    /**
     * False unless setUseCopy is called; it is read when an app is tapped, so it can be set at any
     * time before that.
     */
    private boolean useCopy;
    private FileTXTShareClickListener listener;

    public ShareDialog(Context context, String fileName, String filePath, int theme) {
        super(context, theme);
        this.fileName = fileName;
        this.filePath = filePath;
        final List<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo ri : FileSystemShare.getShareApps(context)) {
            apps.add(new AppInfo(ri.loadLabel(pm).toString(), ri.loadIcon(pm),
                    ri.activityInfo.packageName, ri.activityInfo.name));
        }
        FileShareAdapter adapter = new FileShareAdapter(context, apps);
        adapter.setOnAppInfoClickListener(new OnAppInfoClickListener() {
            @Override
            public void onItemClick(AppInfo appInfo, int position) {
                share(appInfo);
            }
        });
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        setContentView(grid);
    }

    public void setUseCopy(boolean useCopy) {
        this.useCopy = useCopy;
    }

    public void setFileTXTShareClickListener(FileTXTShareClickListener listener) {
        this.listener = listener;
    }

    private void share(AppInfo app) {
        dismiss();
        FileSystemShare.ShareCommonFiles(app.getPackageName(), app.getClassName(), fileName, filePath,
                getContext(), useCopy);
        if (listener != null) {
            // Called after ShareCommonFiles returns, with the fixed type "txt".
            listener.callBack("txt", getContext());
        }
    }
}
