/*
 * Lets the user browse folders and pick where to save, then passes the chosen folder path to a
 * SaveAsDialog. The list view's tag always holds the directory being shown. Item clicks move down
 * into a directory, the back button moves up to its parent, and the next button reads the tag to
 * decide whether to continue. Inside any path that contains "office_docs" (in any letter case),
 * listings also show Word, Excel and PowerPoint files; elsewhere they show only directories that
 * are not hidden. On creation the dialog opens at the Office_Docs folder under the default save
 * path.
 */
package com.syrotro.pdf;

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
import com.syrotro.pdf.ui.widget.ToolButton;
import com.syrotro.pdf.widget.DirectoryListAdapter;
import com.syrotro.pdf.widget.SaveAsDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class SavePdfPathDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, FileFilter {

	/**
	 * Mounted folders shown when the user goes back to the root; stays null if getAllMountedFolder
	 * throws.
	 */
	private File[] rootFiles;
	/**
	 * Mount root from FileManagerUtility.DEF_MOUNTED; going back stops here and next refuses it.
	 */
	private File root;

	private ToolButton back;
	private TextView pathName;
	private ListView directoryList;
	private Button cancel;
	private Button next;
	/**
	 * Passed unchanged to SaveAsDialog; nothing in this class changes it from false.
	 */
	private boolean isSavaPDF = false;

	PDFActivity activity;

	/**
	 * The extension is the text after the last dot, so "Report.DOCX" gives "docx" and is accepted;
	 * a name with no dot is compared whole. Anything else is accepted only if it is a directory
	 * whose name does not start with a dot, the same rule as accept.
	 */
	private FileFilter getFileFlieter() {
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName().toLowerCase();
				String ext = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
				if ("doc".equals(ext) || "docx".equals(ext) || "xls".equals(ext)
						|| "xlsx".equals(ext) || "ppt".equals(ext) || "pptx".equals(ext))
					return true;
				return pathname.isDirectory() && !pathname.getName().startsWith(".");
			}
		};
		return filter;
	}



	// 默认保存路径
	private String DEFALT_SAVE_PATH;

	public SavePdfPathDialog(PDFActivity activity, int theme) {
		super(activity);
		DEFALT_SAVE_PATH = FileManagerUtility.getDefaultPath(activity);
		this.activity = activity;
		View dialogView = getLayoutInflater().inflate(R.layout._phone_dialog_pdf_save_path, null);
		this.setContentView(dialogView);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The inflated view's parameters are cast to FrameLayout.LayoutParams after setContentView
		// has placed it in the dialog.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
		// Half the display height, e.g. 960 px on a 1920 px tall screen.
		layoutParams.height = dm.heightPixels / 2;
		dialogView.setLayoutParams(layoutParams);
		this.initDialog();
		this.setTitle(activity.getString(R.string._save_path));
	}

	@SuppressWarnings("unused")
	private void initDialog() {
		back = (ToolButton) findViewById(R.id.select_save_path_btn_back);
		back.setOnClickListener(this);
		pathName = (TextView) findViewById(R.id.select_save_path_name);
		directoryList = (ListView) findViewById(R.id.select_save_path_list_dir);
		try {
			rootFiles = FileManagerUtility.getAllMountedFolder(activity);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		root = new File(FileManagerUtility.DEF_MOUNTED);
		File file = new File(DEFALT_SAVE_PATH);
		File[] files = file.listFiles();
		// Creates Office_Docs under the default path when that folder holds any entry not named
		// Office_Docs; mkdirs leaves an existing folder as it is.
		for (int i = 0; i < files.length; i++) {
			if (!files[i].getName().toLowerCase().equalsIgnoreCase("Office_Docs")) {
				new File(DEFALT_SAVE_PATH + "//Office_Docs").mkdirs();
			}
		}

		File officeDocsDir = new File(DEFALT_SAVE_PATH + "//Office_Docs");
		DirectoryListAdapter adapter = new DirectoryListAdapter(officeDocsDir.listFiles(getFileFlieter()));
		directoryList.setAdapter(adapter);
		directoryList.setOnItemClickListener(this);
		// The tag records the shown directory; the back, next and item-click handlers all read it.
		directoryList.setTag(officeDocsDir);
		cancel = (Button) findViewById(R.id.select_save_path_btn_cancel);
		cancel.setOnClickListener(this);
		next = (Button) findViewById(R.id.select_save_path_btn_next);
		next.setOnClickListener(this);

	}

	/**
	 * Filter used outside office_docs paths: only directories whose names do not start with a dot.
	 */
	@Override
	public boolean accept(File pathname) {
		return pathname.isDirectory() && !pathname.getName().startsWith(".");
	}

	/**
	 * Moves the listing up one level only when the parent exists, can be read, written and listed,
	 * the current directory is not the root, and the parent is not "/".
	 */
	public void handleBackAction() {

		File current = (File) directoryList.getTag();
		File parent = current.getParentFile();
		DirectoryListAdapter adapter = (DirectoryListAdapter) directoryList.getAdapter();
        if(parent!=null){
            if(parent.canRead() && parent.canWrite() && parent.listFiles()!=null){
                if(!current.equals(root)&&!parent.getPath().equals("/")){
                    if (parent == null || "".equals(parent)) {
                    }
                    else {
                        // Reaching the mount root shows the stored mounted-folder list instead of
                        // a directory listing.
                        if (parent.equals(root)) {
                                adapter.setDirList(rootFiles);
                                directoryList.setTag(root);
                                adapter.notifyDataSetChanged();
                                pathName.setText(root.getName());
                        } else {
                            // A parent such as .../Office_Docs keeps document files visible; other
                            // parents show folders only.
                            if(parent.getPath().toString().toLowerCase().contains("office_docs")){
                                adapter.setDirList(parent.listFiles(getFileFlieter()));
                            }else {
                                adapter.setDirList(parent.listFiles(this));
                            }

                            directoryList.setTag(parent);
                            adapter.notifyDataSetChanged();
                            pathName.setText(parent.getName());
                            next.setEnabled(true);
                        }
                    }
                }
            }
        }
	}

	public void handleNextAction() {
		// Refuses the root and any directory directly under "/", e.g. "/sdcard", and shows a toast
		// instead.
		if(!((File)directoryList.getTag()).equals(root) && !((File)directoryList.getTag()).getParentFile().getPath().equals("/")){
			// The dialog is dismissed before the SaveAsDialog opens, so only one of the two is
			// shown.
			this.dismiss();
			String path = ((File) directoryList.getTag()).getPath();
			if (path == null || "".equals(path)) {
				path = DEFALT_SAVE_PATH;
			}
			SaveAsDialog dialog = new SaveAsDialog(activity, path,isSavaPDF);
			dialog.show();
		} else {
			Toast.makeText(activity,getContext().getResources().getString(R.string._phone_thispathisnot), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.select_save_path_btn_back) {
			handleBackAction();
		} else if (id == R.id.select_save_path_btn_cancel) {
			this.dismiss();
		} else if (id == R.id.select_save_path_btn_next) {
			handleNextAction();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Document files can appear in the list; clicking one shows a toast instead of opening it.
		File file = (File) parent.getItemAtPosition(position);
		if (file.isDirectory()) {
			File[] dirList;
			if(file.getPath().toString().toLowerCase().contains("office_docs")){
				 dirList = file.listFiles(getFileFlieter());
			}else {
				dirList = file.listFiles(this);
			}
				DirectoryListAdapter adapter = (DirectoryListAdapter) parent.getAdapter();
				adapter.setDirList(dirList);
				adapter.notifyDataSetChanged();
				directoryList.setTag(file);
				pathName.setText(file.getName());
				next.setEnabled(true);

		} else {
			Toast.makeText(getContext(), getContext().getResources().getString(R.string._phone_fileisnotspace), Toast.LENGTH_SHORT).show();
		}
	}

}
