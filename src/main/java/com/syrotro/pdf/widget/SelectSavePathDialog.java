/*
 * Lets the user browse folders under the default save path and then opens SaveAsDialog for the
 * chosen folder. It starts inside an Office_Docs folder beneath that path and lists document files
 * and folders that do not start with a dot. The folder being shown lives in the ListView's tag.
 * Back, item clicks and next all read or replace that tag together with the adapter's list and the
 * title text. Back stops at the default path, and next refuses that path and any folder directly
 * under "/".
 */
package com.syrotro.pdf.widget;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.pdf.FileManagerUtility;
import com.syrotro.pdf.PDFActivity;
import com.syrotro.pdf.ui.widget.ToolButton;

import java.io.File;
import java.io.FileFilter;

/**
 * 选择保存路径对话框
 */
public class SelectSavePathDialog extends Dialog implements
        View.OnClickListener, AdapterView.OnItemClickListener, FileFilter {

    private ToolButton back;
    private Button cancel, next;
    private TextView pathName;
    private ListView directoryList;

    private PDFActivity activity;
    /**
     * The default save path; it is the upper limit for back and a target that next refuses.
     */
    private File root;
    /**
     * Unfiltered listing of root, taken once at setup; back shows it again when it reaches root.
     */
    private File[] rootFiles;
    /**
     * Passed to SaveAsDialog as savePdf; nothing in this class changes it from false.
     */
    private boolean isSavaPDF = false;
    private String DEFALT_SAVE_PATH;

    /**
     * 构造函数
     *
     * @param activity
     */
    public SelectSavePathDialog(PDFActivity activity, int value) {
        super(activity);

        DEFALT_SAVE_PATH = FileManagerUtility.getDefaultPath(activity);
        this.activity = activity;
        View layout = getLayoutInflater().inflate(
				R.layout.pdf_phone_dialog_select_save_path, null);
        this.setContentView(layout);

        // Gives the dialog half the screen height, e.g. 960 px on a 1920 px tall screen; the cast
        // relies on setContentView having added the view to a FrameLayout parent.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout
                .getLayoutParams();
        lp.height = (dm.heightPixels) / 2;
        layout.setLayoutParams(lp);
        initDialog();

        setTitle(activity.getString(R.string._save_path));
    }

    /**
     * 只保留文档文件和非隐藏文件夹
     */
    private java.io.FileFilter getFileFlieter() {
        java.io.FileFilter fileFilter = new java.io.FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The extension is the text after the last dot, lowercased; with no dot it is the
                // whole name, so "notes.DOCX" passes as "docx".
                String filename = pathname.getName().toLowerCase();
                String extension = filename.substring(
                        filename.lastIndexOf(".") + 1, filename.length())
                        .toLowerCase();
                // Document types pass by name alone; any other entry passes only as a folder not
                // starting with a dot, such as "Pictures" but not ".cache".
                if ("doc".equals(extension) || "docx".equals(extension)
                        || "xls".equals(extension) || "xlsx".equals(extension)
                        || "ppt".equals(extension) || "pptx".equals(extension)
                        || "pdf".equals(extension) || "ofd".equals(extension))
                    return true;
                else if (pathname.isDirectory()) {
                    if (pathname.getName().startsWith("."))
                        return false;
                    return true;
                } else
                    return false;
            }
        };
        return fileFilter;
    }

    /**
     * 初始化对话框和相关属性
     */
    private void initDialog() {
        back = (ToolButton) findViewById(R.id.select_save_path_btn_back);
        back.setOnClickListener(this);
        pathName = (TextView) findViewById(R.id.select_save_path_name);
        directoryList = (ListView) findViewById(R.id.select_save_path_list_dir);
        root = new File(DEFALT_SAVE_PATH);
        // Scans the root's entries and calls mkdirs for Office_Docs whenever an entry has another
        // name; mkdirs does nothing when the folder already exists.
        rootFiles = root.listFiles();
        for (int i = 0; i < rootFiles.length; i++) {
            if(!rootFiles[i].getName().toLowerCase().equalsIgnoreCase("Office_Docs")){
                File newRoot = new File(DEFALT_SAVE_PATH+"//Office_Docs");
                newRoot.mkdirs();
            }
        }

        // The list opens in Office_Docs, not at root, and the tag records it as the folder being
        // shown.
        File defDir = new File(DEFALT_SAVE_PATH+"//Office_Docs");

        DirectoryListAdapter dirListAdapter = new DirectoryListAdapter(
                defDir.listFiles(getFileFlieter()));
        directoryList.setAdapter(dirListAdapter);
        directoryList.setOnItemClickListener(this);
        directoryList.setTag(defDir);

        cancel = (Button) findViewById(R.id.select_save_path_btn_cancel);
        cancel.setOnClickListener(this);
        next =  (Button) findViewById(R.id.select_save_path_btn_next);
        next.setOnClickListener(this);

    }

    /**
     * 处理返回上一级按钮动作
     */
    public void handleBackAction() {
        // The tag holds the folder being shown; parentFile is one level up.
        File selectdir = (File) directoryList.getTag();
        File parentFile = selectdir.getParentFile();

        DirectoryListAdapter dirListAdapter = (DirectoryListAdapter) directoryList
                .getAdapter();

        // Moving up needs a parent that can be read, written and listed; otherwise the click does
        // nothing.
        if (parentFile.canRead() && parentFile.canWrite()&& parentFile.listFiles()!=null) {
            // The default save path is the top: going back stops there.
            if (selectdir.equals(root)) {
                return;
            } else if (parentFile.getPath().equals("/")) {
                return;
            } else if (parentFile != null && !"".equals(parentFile)) {
                // At root the cached unfiltered listing is restored rather than a filtered one.
                if (parentFile.equals(root)) {
                    dirListAdapter.setDirList(rootFiles);
                    directoryList.setTag(root);
                    dirListAdapter.notifyDataSetChanged();
                    pathName.setText(root.getName());

                } else {
                    // The parent is listed through the document filter, matching what onItemClick
                    // shows on the way down.
                    if (parentFile.getPath().toString().toLowerCase()
                            .contains("office_docs")) {
                        dirListAdapter.setDirList(parentFile
                                .listFiles(getFileFlieter()));
                    } else {
                        dirListAdapter.setDirList(parentFile
                                .listFiles(getFileFlieter()));
                    }
                    directoryList.setTag(parentFile);
                    dirListAdapter.notifyDataSetChanged();
                    pathName.setText(parentFile.getName());
                    // Any folder below root can be the target, so next is enabled.
                    next.setEnabled(true);
                }

            }

        }

    }

    /**
     * 处理下一步按钮动作
     */
    public void handleNextAction() {
        File dir = (File) directoryList.getTag();

        // Root itself and folders directly under "/" are rejected with a toast, and the dialog
        // stays open.
        if (dir.equals(root) || dir.getParentFile().getPath().equals("/")) {
			Toast.makeText(
					activity,
					getContext().getResources().getString(
							R.string._phone_thispathisnot),
					Toast.LENGTH_SHORT).show();
        } else {
            // This dialog closes before SaveAsDialog opens, so only one of them is shown.
            dismiss();

            String path = dir.getPath();
            // Falls back to the default path when the folder path is empty.
            if (path == null || "".equals(path)) {
                path = DEFALT_SAVE_PATH;
            }
            new SaveAsDialog(activity, path, isSavaPDF).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.select_save_path_btn_cancel) {
            dismiss();

        } else if (id == R.id.select_save_path_btn_back) {
            this.handleBackAction();

        } else if (id == R.id.select_save_path_btn_next) {
            this.handleNextAction();
        }
    }

    @Override
    public boolean accept(File pathname) {
        // Class-level filter that accepts only folders whose names do not start with a dot, and no
        // plain files.
        if (pathname.isDirectory()) {
            if (pathname.getName().startsWith("."))
                return false;
            return true;
        } else
            return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Items are File objects from the adapter's current list.
        File dir = (File) parent.getItemAtPosition(position);

        // A document file cannot be a save target, so tapping it only shows a toast.
        if (!dir.isDirectory()) {

			Toast.makeText(getContext(),
					getContext().getResources().getString(R.string._phone_fileisnotspace),
					Toast.LENGTH_SHORT).show();
        } else {
            String path = dir.getPath();

            path.toString().toLowerCase().contains("office_docs");

            // Descends into the folder: its filtered listing replaces the adapter's list, the tag
            // and title follow, and next is enabled.
            File[] files = dir.listFiles(getFileFlieter());

            DirectoryListAdapter dirListAdapter = (DirectoryListAdapter) parent
                    .getAdapter();
            dirListAdapter.setDirList(files);
            dirListAdapter.notifyDataSetChanged();
            directoryList.setTag(dir);
            pathName.setText(dir.getName());
            next.setEnabled(true);
        }
    }
}
