/*
 * Directory browser that picks where to save and then opens SaveAsDialog for that directory. It
 * starts in an Office_Docs folder under the default path, creating it when needed, and lists
 * subdirectories plus office, PDF and OFD files. The list view's tag always holds the directory
 * being shown: item clicks move into a directory, the back button moves to its parent, and the
 * next button validates the tag and passes its path on. At the mounted root the list shows the
 * mounted folders instead of a plain listing.
 */
package com.syrotro.pdf.ui.widget;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.AppFrameActivity;
import com.syrotro.DirectoryListAdapter;
import com.syrotro.office.R;
import com.syrotro.ui.launchui.FileManagerUtility;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class SelectSavePathDialog extends Dialog implements FileFilter,View.OnClickListener,AdapterView.OnItemClickListener{
	
	AppFrameActivity activity;
	private Button next;
	private ToolButton back;
	private Button cancel;

	private ListView directoryList;
	private TextView pathName;

	private File root;
	private File[] rootFiles;

	private boolean isSavaPDF = false;
	/**
	 * Default save directory from FileManagerUtility, also the fallback path in handleNextAction.
	 */
	private String DEFALT_SAVE_PATH ;

	private boolean isFinish = false;

	public SelectSavePathDialog(AppFrameActivity activity,int titleId,boolean isfinish){
		super(activity);
		DEFALT_SAVE_PATH = FileManagerUtility.getDefaultPath(activity);
		this.activity = activity;
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout._phone_dialog_select_save_path, null);
		setContentView(dialogView);
		
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		FrameLayout.LayoutParams layoutParams =  (android.widget.FrameLayout.LayoutParams) dialogView.getLayoutParams();
		// Fixes the dialog content to half the screen height.
		layoutParams.height = dm.heightPixels/2;
		dialogView.setLayoutParams(layoutParams);
		
		// Runs before isFinish is set; initDialog does not read it, and it is only used later in
		// handleNextAction.
		initDialog();
		this.isFinish = isfinish;
		setTitle(activity.getString(R.string._save_path));
	}
	
	private FileFilter getFileFlieter() {
		return new FileFilter(){
			@Override
			public boolean accept(File file) {
				// The extension is the text after the last dot, or the whole name when there is
				// none, so an entry named plainly "pdf" also matches.
				String name = file.getName().toLowerCase();
				int pos = name.lastIndexOf(".");
				String strExtent = name.substring(pos+1,name.length());
				strExtent = strExtent.toLowerCase();

				// The extension test comes first, so even an entry starting with a dot, such as
				// ".pdf", is accepted here.
				if("doc".equals(strExtent)
						|| "docx".equals(strExtent)
						|| "xls".equals(strExtent)
						|| "xlsx".equals(strExtent)
						|| "ppt".equals(strExtent)
						|| "pptx".equals(strExtent)
						|| "pdf".equals(strExtent)
						|| "ofd".equals(strExtent)
				){
					return true;
					
				}else if (file.isDirectory() && !file.getName().startsWith(".")) {
					return true;
				}else {
					return false;
				}
			}
		};
	}

	
	private void initDialog(){
		
		back = (ToolButton)findViewById(R.id.select_save_path_btn_back);
		back.setOnClickListener(this);
		
		pathName = (TextView)findViewById(R.id.select_save_path_name);
		
		directoryList = (ListView)findViewById(R.id.select_save_path_list_dir);
		try {
			// On failure rootFiles stays null, and stepping back to root would then hand null to
			// the adapter.
			rootFiles = FileManagerUtility.getAllMountedFolder(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}

		root = new File(FileManagerUtility.DEF_MOUNTED);
		File[] rootFille = new File(DEFALT_SAVE_PATH).listFiles();
		// Creates Office_Docs when any entry has another name; once it exists mkdirs changes
		// nothing. With an empty listing the loop body never runs.
		for(int i = 0; i < rootFille.length; i++){
			String str = rootFille[i].getName().toLowerCase();
			if(!str.equalsIgnoreCase("Office_Docs")){
				new File(DEFALT_SAVE_PATH + "//" + "Office_Docs").mkdirs();
			}
		}
		File file	=	new File(DEFALT_SAVE_PATH + "//" + "Office_Docs");
		DirectoryListAdapter adapter = new DirectoryListAdapter(file.listFiles(getFileFlieter()));

		directoryList.setAdapter(adapter);
		directoryList.setOnItemClickListener(this);
		// The tag is the current directory, read by back, next and item clicks.
		directoryList.setTag(file);

		cancel = (Button)findViewById(R.id.select_save_path_btn_cancel);
		cancel.setOnClickListener(this);
		
		next = (Button)findViewById(R.id.select_save_path_btn_next);
		next.setOnClickListener(this);
	}
	
	@Override
	public boolean accept(File file) {
		if (file.isDirectory() && !file.getName().startsWith(".")) {
			return true;
		}else {
			return false;
		}
	}
	
	
	public void handleBackAction(){
		File current = (File)directoryList.getTag();
		File parent = current.getParentFile();
		DirectoryListAdapter adapter = (DirectoryListAdapter)directoryList.getAdapter();
		
		// Stays put when the parent cannot be read, written or listed, when already at root, or
		// when the parent is the filesystem root "/".
		if (!parent.canRead() || !parent.canWrite() || parent.listFiles() == null ) {
			return;
		}else if (current.equals(root)
				|| parent.getPath().equals("/")
				|| parent == null || "".equals(parent)) {
			return;
		}
		

		// Moving up to root shows the mounted folders rather than root's own listing.
		if(parent.equals(root)){
			adapter.setDirList(rootFiles);
			directoryList.setTag(root);
			adapter.notifyDataSetChanged();
			pathName.setText(root.getName());
		}else{
			if(parent.getPath().toString().toLowerCase().contains("office_docs")){
				adapter.setDirList(parent.listFiles(getFileFlieter()));
			}else{
				adapter.setDirList(parent.listFiles(getFileFlieter()));
			}
			directoryList.setTag(parent);
			adapter.notifyDataSetChanged();
			
			pathName.setText(parent.getName());
			next.setEnabled(true);
		}
	}
	
	public void handleNextAction(){				
		// The mounted root and any directory directly under "/" are refused as save targets with a
		// toast.
		if(((File)directoryList.getTag()).equals(root) || ((File)directoryList.getTag()).getParentFile().getPath().equals("/")){
			Toast.makeText(activity, getContext().getResources().getString(R.string._phone_thispathisnot), Toast.LENGTH_SHORT).show();
			return;
		} 
		
		// Closes this dialog before opening the name dialog, so only one is shown at a time.
		dismiss();
		CharSequence path = ((File)directoryList.getTag()).getPath();
		// Falls back to the default save path if the directory path is empty.
		path = path ==null || "".equals(path)?DEFALT_SAVE_PATH:path;
		new SaveAsDialog(activity,path,isSavaPDF,isFinish).show();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.select_save_path_btn_back:
			handleBackAction();
			break;
		case R.id.select_save_path_btn_cancel:
			
			dismiss();
			break;
		case R.id.select_save_path_btn_next:
			handleNextAction();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		File file = (File)parent.getItemAtPosition(position);
		// Tapping a file does not navigate; only directories become the new current directory.
		if(!file.isDirectory()){
			Toast.makeText(getContext(), getContext().getResources().getString(R.string._phone_fileisnotspace), Toast.LENGTH_SHORT).show();
			return;
		}
		String strPath = file.getPath().toString().toLowerCase();
		File[] files;
		boolean isWordPath = strPath.contains("office_docs");
		if(isWordPath){
			files = file.listFiles(getFileFlieter());
		}else{
			files = file.listFiles(getFileFlieter());
		}
		
		DirectoryListAdapter adapter = (DirectoryListAdapter)parent.getAdapter();
		adapter.setDirList(files);
		adapter.notifyDataSetChanged();

		directoryList.setTag(file);
		pathName.setText(file.getName());
		// Next is re-enabled whenever a directory is entered.
		next.setEnabled(true);
	}

}
