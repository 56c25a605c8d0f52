/*
 * Shows a full-screen, white loading dialog naming the file being opened, with an icon for its
 * document family. The three-argument constructor stores the name, path and context and then calls
 * initView. initView classifies the name, or the path as a fallback, with getFileType, sets the
 * icon and builds the title. The one-argument constructor only inflates the layout, so callers
 * fill in the title and icon through the getters. show stretches the window to the whole screen
 * after it opens.
 */
package emo.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.office.base.R;

import java.io.File;

public class OpenFileLoadingDialog extends Dialog {
    private String fileName;
    private String filePath;
    private ImageView fileTypeIcon;
    private TextView title;
    private Context context;
    private CallBack callBack;

    public interface CallBack {
        public void onFileLoadCancel(Dialog dialog);
    }

    /**
     * Leaves fileName, filePath and context null and never runs initView, so the caller must set
     * the title and icon through getTitle and getFileTypeIcon, as
     * ProgressDialogUtil.showLoadingDialog does.
     */
    public OpenFileLoadingDialog(final Context context) {
        super(context, R.style.full_screen_base_dialog_style);
        setContentView(R.layout.yozo_ui_layout_open_file_loading);
        // Passes this dialog and -1 to the application's action dispatcher under code 626; the
        // other constructor makes the same call.
        YozoApplication.getInstance().performActionFromApplication(626, new Object[] {this, -1});
        fileTypeIcon = (ImageView) findViewById(R.id.yozo_ui_file_icon);
        title = (TextView) findViewById(R.id.yozo_id_title);
    }


    public OpenFileLoadingDialog(final Context context, String fileName, String filePath) {
        super(context, R.style.full_screen_base_dialog_style);
        setContentView(R.layout.yozo_ui_layout_open_file_loading);
        YozoApplication.getInstance().performActionFromApplication(626, new Object[] {this,-1});
        this.fileName = fileName;
        this.filePath = filePath;
        this.context = context;
        // Must run after the three fields are assigned, because initView reads all of them.
        initView();
    }

    /**
     * Compares the raw suffix with no dot, and the first group that matches wins: "report.xlsx"
     * gives 0, "deck.ppsx" gives 1, "note.rtf" gives 2, "main.cpp" gives 3, "x.ofd" gives 4, and
     * "photo.png" gives -1. Callers pass a lowercased string, because the checks are
     * case-sensitive.
     */
    private int getFileType(String fileName) {
        if (fileName.endsWith("xls") || fileName.endsWith("xlsx") || fileName.endsWith("et") || fileName.endsWith("ett") ||
                fileName.endsWith("xlt") || fileName.endsWith("xltx") || fileName.endsWith("csv") || fileName.endsWith("xlsm")) {
            return 0;
        } else if (fileName.endsWith("ppt") || fileName.endsWith("pptx") || fileName.endsWith("dps") || fileName.endsWith("dpt") ||
                fileName.endsWith("pot") || fileName.endsWith("potx") || fileName.endsWith("pps") || fileName.endsWith("ppsx")||
                fileName.endsWith("pptm") || fileName.endsWith("potm") || fileName.endsWith("ppsm")) {
            return 1;
        } else if (fileName.endsWith("doc") || fileName.endsWith("docx") || fileName.endsWith("wpt") || fileName.endsWith("wps") ||
                fileName.endsWith("dot") || fileName.endsWith("dotx") || fileName.endsWith("docm") || fileName.endsWith("dotm")||
                fileName.endsWith("rtf")) {
            return 2;
        } else if (fileName.endsWith("txt") || fileName.endsWith("log") || fileName.endsWith("lrc") || fileName.endsWith("c")
                || fileName.endsWith("cpp") || fileName.endsWith("h") || fileName.endsWith("asm") || fileName.endsWith("s")
                || fileName.endsWith("java") || fileName.endsWith("asp") || fileName.endsWith("bat") || fileName.endsWith("bas")
                || fileName.endsWith("prg") || fileName.endsWith("cmd")) {
            return 3;
        }else if(fileName.endsWith("ofd")){
            return 4;
        }
        return -1;
    }

    private void initView() {
        fileTypeIcon = (ImageView) findViewById(R.id.yozo_ui_file_icon);
        title = (TextView) findViewById(R.id.yozo_id_title);
        // Falls back to the path when no display name is given, so at least one of the two must be
        // non-null or the toLowerCase call below throws.
        if (this.fileName == null) {
            this.fileName = filePath;
        }
        int type = getFileType(this.fileName.toLowerCase());
        // If the name has no known suffix, the path gets a second chance, for example name
        // "Untitled" with path "/sdcard/a.docx" gives 2.
        if (type == -1 && filePath != null) {
            type = getFileType(filePath.toLowerCase());
        }
        switch (type) {
            case 0:
                fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_ss1);
                break;
            case 1:
                fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_pg1);
                break;
            case 2:
                fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_wp1);
                break;
            case 3:
                fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_txt1);
                break;
            case 4:
                fileTypeIcon.setImageResource(R.drawable.ic_adapter_file_ofd);
                break;
            // Reached only when neither the name nor the path matched, so the inner switch finds
            // -1 again and the icon keeps whatever the layout sets.
            default:
                if (this.filePath != null) {
                    int type2 = getFileType(filePath.toLowerCase());
                    switch (type2) {
                        case 0:
                            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_ss1);
                            break;
                        case 1:
                            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_pg1);
                            break;
                        case 2:
                            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_wp1);
                            break;
                        case 3:
                            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_txt1);
                            break;
                        case 4:
                            fileTypeIcon.setImageResource(R.drawable.ic_adapter_file_ofd);
                            break;
                    }
                }
                break;
        }
        // Takes only the last path segment for the title, so "/sdcard/docs/a.docx" is shown as the
        // open-file prompt followed by "a.docx". This needs context, which only the three-argument
        // constructor sets.
        File file = new File(this.fileName);
        this.title.setText(context.getResources().getString(R.string.a0000_openfile) +
                file.getName());
    }

    public String getFileName() {
        return fileName;
    }

    public ImageView getFileTypeIcon() {
        return fileTypeIcon;
    }

    public TextView getTitle() {
        return title;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void show() {
        super.show();
        // Window attributes are changed after super.show() so the whole window fills the screen in
        // both directions, and the decor view background is painted white.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#ffffff"));
    }
}
