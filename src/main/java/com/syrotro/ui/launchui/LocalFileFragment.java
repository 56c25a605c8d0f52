/*
 * Hosts the phone UI for browsing and searching local office documents. A ViewFlipper switches
 * between a category page (Word, PowerPoint, Excel, other files) and a file list. The list's
 * browsing history is a stack of directories kept in the ListView's tag, and every directory
 * fetch, delete refresh and search starts from its top entry. Keyword and category searches walk
 * the file tree on a background thread and post the matching paths to fileSearchHandler, which
 * fills the shared FileListAdapter. While hasMenu is true, taps on list items toggle their
 * selection and a cancel/delete bar is shown.
 */
package com.syrotro.ui.launchui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.syrotro.AppFrameActivity;
import com.syrotro.ShowPicActivity;
import com.syrotro.office.R;
import com.syrotro.pdf.PDFActivity;
import com.syrotro.pdf.ui.widget.CreateFloderDialog;
import com.syrotro.ui.fileManager.FileInfoEntity;
import com.syrotro.ui.fileManager.NativeFileAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class LocalFileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener {
	private Activity activity;
	private FileInfoEntity fileInfo;
	private EditText searchEdit;
	private TextView filepath;
	/**
	 * Marks the root of the directory stack. currIsRoot compares stack entries to this exact
	 * instance, so showRoot must push this object and not a new File("/").
	 */
	private File rootPath = new File("/");
	/**
	 * Mounted storage folders loaded in onCreateView. If loading throws IOException this stays
	 * null, and showRoot then passes null to the adapter.
	 */
	private File[] rootFiles;
	private ListView localFileList;
	private ViewFlipper flipper;
	private LinearLayout yozocloud;
	private LinearLayout localW;
	private LinearLayout localP;
	private LinearLayout localE;
	private LinearLayout otherfile;
	private ImageView createFloder;
	private ImageView searchFile;
	private View upline;
	/**
	 * Read by the delete-confirm branch of onClick. A value of 1, set when "other files" is
	 * opened, keeps the flipper on the list page after a delete.
	 */
	private int navigationLevel;
	private String otherfilepath;
	private File uploadFile;
	private LinearLayout local_file_menu;
	private FileListAdapter mFileListAdapter;
	private NativeFileAdapter adapter;
	private Dialog dialog;
	private Button cancel;
	private Button sure;
	String destFilePath;
	/**
	 * Position of the last clicked list item. onResume and scroll use it to restore the list
	 * position, for example after returning from a viewer started by onItemClick.
	 */
	int toLocation;
	private static final int SEARCH_FILE_BY_KEY = 1;
	/**
	 * Set to the most recent instance in onCreateView, so LocalFile() returns null until a view
	 * has been created.
	 */
	private static LocalFileFragment fileFragment;
	private ProgressDialog progressDialog;

	public static LocalFileFragment LocalFile() {
		if (fileFragment != null) {
			return fileFragment;
		} else {
			return null;
		}
	}

	/**
	 * The adapter's current selection must still exist here. closeMenu clears it, so callers must
	 * delete before they close the menu.
	 */
	private void deleteSelectedFile() {
		File[] selectedFile = mFileListAdapter.getSelectedFile();
		for (int i = 0; i < selectedFile.length; i++) {
			deleteSingleFiel(selectedFile[i]);

		}
	}

	/**
	 * Deletes depth first, because File.delete cannot remove a directory that still has entries.
	 * When listFiles returns null (an I/O error) or an empty array, only the directory itself is
	 * deleted. Boolean results from delete are not checked.
	 */
	private void deleteSingleFiel(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return;
			} else {
				for (File f : files) {
					deleteSingleFiel(f);
				}
				file.delete();
			}

		}

	}

	@SuppressWarnings("unchecked")
	public static File getStackTop(View view) {
		// The stack lives in the view's tag, so it is shared by every caller holding this
		// ListView, including the CreateFloderDialog built in onClick.
		ArrayList<File> stack = (ArrayList<File>) view.getTag();
		if (stack == null || stack.isEmpty()) {
			return null;
		}
		return stack.get(stack.size() - 1);
	}

	/**
	 * True while the cancel/delete bar is shown and the adapter is in select mode. onItemClick
	 * uses it to choose between opening an item and toggling its selection.
	 */
	private boolean hasMenu = false;

	@SuppressWarnings("unchecked")
	public static File popFileStack(View view) {
		ArrayList<File> stack = (ArrayList<File>) view.getTag();
		if (stack == null || stack.isEmpty()) {
			return null;
		}
		// Removes and returns the top entry, so the caller gets the directory it is leaving. The
		// new top becomes the directory that getStackTop returns.
		return stack.remove(stack.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static void pushFileStack(View view, File f) {
		ArrayList<File> stack = (ArrayList<File>) view.getTag();
		// The first push creates the list and stores it in the tag. Later pushes append to that
		// same list.
		if (stack == null) {
			stack = new ArrayList<File>();
			view.setTag(stack);
		}
		stack.add(f);
	}

	private void initMenu() {
		final View inflate = View.inflate(getActivity(), R.layout._phone_local_file_menu, null);
		View cancel = inflate.findViewById(R.id.local_file_cancel);
		View delete = inflate.findViewById(R.id.local_file_delete);
		cancel.setOnClickListener(this);
		delete.setOnClickListener(this);
		// Gives the inflated bar a fixed pixel height from resources and stretches it to the
		// parent's width.
		int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen._phone_recent_file_menu_height);
		local_file_menu.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, dimensionPixelSize);
	}

	public void closeMenu() {
		// Does nothing when no menu is open. Otherwise it turns select mode off, sets multi-select
		// back on, drops every selection, removes the bar and reattaches the adapter to the list.
		if (hasMenu) {
			mFileListAdapter.setSelectMode(false);
			mFileListAdapter.setSelectMore(true);
			mFileListAdapter.cleanAllSelected();
			mFileListAdapter.notifyDataSetChanged();
			local_file_menu.removeAllViews();
			localFileList.setAdapter(mFileListAdapter);
			hasMenu = false;
		}
	}

	public boolean currIsRoot() {
		// Returns true for an empty stack and for the sentinel pushed by showRoot. The comparison
		// is by reference, as noted on rootPath.
		File top = getStackTop(localFileList);
		return top == null || top == rootPath;
	}

	public TextView getFilepath() {
		return filepath;
	}

	public ViewFlipper getFlipper() {
		return flipper;
	}

	public ListView getLocalFileList() {
		return localFileList;
	}

	public int getN() {
		return navigationLevel;
	}

	public EditText getSearchEdit() {
		return searchEdit;
	}

	public View getUpline() {
		return upline;
	}

	public boolean hasMenu() {
		return hasMenu;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5) {
			getActivity();
		}
	}

	private Handler fileSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both search threads send this what value. thread2 sends the literal 1, which equals
			// SEARCH_FILE_BY_KEY.
			if (msg.what == SEARCH_FILE_BY_KEY) {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				// Stops any directory fetch still running, so a late fetch result cannot overwrite
				// the search results.
				FetchFileTask.stopFetch();
				@SuppressWarnings("unchecked")
				File[] f = FileManagerUtility.vectorToFileArray((Vector<String>) msg.obj);
				mFileListAdapter.setFileList(f);
				mFileListAdapter.notifyDataSetChanged();
				// An empty result leaves the list cleared and shows a toast.
				if (f.length <= 0) {
					Toast.makeText(getActivity(), R.string._string_0102, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			final String key = s.toString();
			if (key != null && !"".equals(key)) {
				flipper.setDisplayedChild(1);
				filepath.setVisibility(View.GONE);
				upline.setVisibility(View.GONE);
				final String filePath = FileManagerUtility.getDefaultPath(activity);
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.show();
				progressDialog.setContentView(R.layout._phone_autocycle);
				new Thread() {

					@Override
					public void run() {
						Vector<String> fileVector = new Vector<String>();
						searchLocalFile(key, filePath, fileVector);
						Message msg = new Message();
						msg.what = SEARCH_FILE_BY_KEY;
						msg.obj = fileVector;
						fileSearchHandler.sendMessage(msg);
					}
				}.start();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.create_folder) {
			closeMenu();
			// The dialog receives the ListView, so it can reach the directory stack stored in the
			// view's tag.
			CreateFloderDialog createFloder = new CreateFloderDialog(getActivity(), R.style._no_title_transparent_dialog_nofullscreen, localFileList);
			createFloder.show();
		} else if (v.getId() == R.id.local_file_cancel) {
			closeMenu();
		} else if (v.getId() == R.id.local_file_delete) {
			File[] seFile = mFileListAdapter.getSelectedFile();
			// With nothing selected, no confirmation dialog opens and the tap is ignored.
			if (seFile.length > 0) {
				dialog = new Dialog(getActivity(), R.style._no_title_transparent_dialog_nofullscreen);
				dialog.setContentView(R.layout._phone_deleteforsurel);
				sure = (Button) dialog.findViewById(R.id._phone_delete_sure);
				cancel = (Button) dialog.findViewById(R.id._phone_delete_cancel);
				sure.setOnClickListener(this);
				cancel.setOnClickListener(this);
				dialog.show();
			}

		} else if (v.getId() == R.id._phone_delete_sure) {
			// deleteSelectedFile runs before closeMenu because closeMenu clears the selection it
			// reads. After that, the directory on top of the stack is fetched again to show what
			// remains.
			deleteSelectedFile();
			closeMenu();
			dialog.dismiss();
			final FetchFileTask.Callback callback = new FetchFileTask.Callback() {

				@Override
				public void onFetchBegin() {
					// Empties the list first, so deleted entries disappear before the fresh
					// listing arrives.
					mFileListAdapter.setFileList(null);
					mFileListAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFetchEnd() {
				}

				@Override
				public void onFileFetched(File[] files) {
					final File[] finalFiles = files;
					// The fetched array reaches the adapter through runOnUiThread, so the adapter
					// is only changed on the UI thread.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mFileListAdapter.setFileListNoClearSelected(finalFiles);
							mFileListAdapter.cleanAllSelected();
							mFileListAdapter.notifyDataSetChanged();
						}
					});
				}
			};
			FetchFileTask.startFetch(getStackTop(localFileList), callback);

			if (getN() == 1) {
				return;
			}
			flipper.setDisplayedChild(0);
		} else if (v.getId() == R.id._phone_delete_cancel) {
			dialog.dismiss();
			closeMenu();
		} else if (v.getId() == R.id._phone_word) {
			flipper.setDisplayedChild(1);
			FetchFileTask.stopFetch();
			mFileListAdapter.setFileList(null);
			mFileListAdapter.notifyDataSetChanged();
			thread2 thread = new thread2();
			// No key is set here, so searchLocalFile matches on these substrings. ".doc" also
			// matches "x.docx".
			thread.setFileNames(new String[] { ".doc", ".pdf" });
			filepath.setVisibility(View.VISIBLE);
			upline.setVisibility(View.VISIBLE);
			filepath.setText(R.string._string_0111);
			thread.start();
		} else if (v.getId() == R.id._phone_ppt) {
			flipper.setDisplayedChild(1);
			FetchFileTask.stopFetch();
			mFileListAdapter.setFileList(null);
			mFileListAdapter.notifyDataSetChanged();
			thread2 thread = new thread2();
			// Used as a key, so the match is a substring test: ".ppt" finds both "a.ppt" and
			// "a.pptx". The Excel branch below works the same way with ".xls".
			thread.setFileName(".ppt");
			filepath.setVisibility(View.VISIBLE);
			upline.setVisibility(View.VISIBLE);
			filepath.setText(R.string._string_0112);
			thread.start();
		} else if (v.getId() == R.id._phone_excel) {
			flipper.setDisplayedChild(1);
			FetchFileTask.stopFetch();
			mFileListAdapter.setFileList(null);
			mFileListAdapter.notifyDataSetChanged();
			thread2 thread = new thread2();
			thread.setFileName(".xls");
			filepath.setVisibility(View.VISIBLE);
			upline.setVisibility(View.VISIBLE);
			filepath.setText(R.string._string_0113);
			thread.start();
		} else if (v.getId() == R.id._phone_otherfile) {
			flipper.setDisplayedChild(1);
			filepath.setVisibility(View.VISIBLE);
			upline.setVisibility(View.VISIBLE);
			// The "other files" page browses from the mounted folders and not from a search.
			// setN(1) changes the list page that a later delete leaves showing.
			this.setN(1);
			this.showRoot();

		} else if (v.getId() == R.id._phone_local_file_back) {
			flipper.setDisplayedChild(0);
			filepath.setVisibility(View.GONE);
			upline.setVisibility(View.GONE);
		} else if (v.getId() == R.id._phone_more_img) {
			// A second tap while the menu is open does nothing, so initMenu cannot add a second
			// bar.
			if (!hasMenu) {
				mFileListAdapter.setSelectMode(true);
				mFileListAdapter.setSelectMore(false);
				mFileListAdapter.notifyDataSetChanged();
				initMenu();
				hasMenu = true;
			}
		} else if (v.getId() == R.id._phone_searchimg_go) {
			// The key is lowercased because searchLocalFile compares it with lowercased file
			// names.
			final String key = searchEdit.getText().toString().trim().toLowerCase();
			if (key == null || "".equals(key)) {
				Toast.makeText(getActivity(), R.string._string_0101, Toast.LENGTH_SHORT).show();
				return;
			}
			flipper.setDisplayedChild(1);
			mFileListAdapter.setFileList(null);
			mFileListAdapter.notifyDataSetChanged();
			filepath.setVisibility(View.GONE);
			upline.setVisibility(View.GONE);
			String searchPath = null;
			// At the root, or with an empty stack, the search starts at the default path.
			// Otherwise it covers only the directory currently shown.
			if (currIsRoot()) {
				searchPath = FileManagerUtility.getDefaultPath(activity);
			} else {
				File topDir = getStackTop(localFileList);
				searchPath = topDir.getAbsolutePath();
			}
			// The progress dialog is stored in a field, so fileSearchHandler can dismiss it. A
			// newer search replaces the reference.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.show();
			progressDialog.setContentView(R.layout._phone_autocycle);
			final String filePath = searchPath;
			new Thread() {

				@Override
				public void run() {
					Vector<String> fileVector = new Vector<String>();
					searchLocalFile(key, filePath, fileVector);
					Message msg = new Message();
					msg.what = SEARCH_FILE_BY_KEY;
					msg.obj = fileVector;
					fileSearchHandler.sendMessage(msg);
				}
			}.start();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with the activity's inflater and no parent. The supplied inflater and container
		// are left unused.
		LayoutInflater inflater1 = getActivity().getLayoutInflater();
		View view = inflater1.inflate(R.layout._phone_local_file_manager_viewfliper, null);
		try {
			// An IOException is only printed and rootFiles stays null (see its field comment).
			rootFiles = FileManagerUtility.getAllMountedFolder(getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity = getActivity();
		mFileListAdapter = new FileListAdapter(new File[] {}, this);
		localFileList = (ListView) view.findViewById(R.id.local_file_list_view);
		searchEdit = (EditText) view.findViewById(R.id.local_file_search_edit);
		createFloder = (ImageView) view.findViewById(R.id.create_folder);
		createFloder.setOnClickListener(this);
		searchFile = (ImageView) view.findViewById(R.id._phone_searchimg_go);
		searchFile.setOnClickListener(this);
		localFileList.setAdapter(mFileListAdapter);
		localFileList.setOnItemClickListener(this);
		localFileList.setOnItemLongClickListener(this);
		searchEdit.setOnEditorActionListener(this);
		local_file_menu = (LinearLayout) view.findViewById(R.id.local_file_menu);
		flipper = (ViewFlipper) view.findViewById(R.id._phone_yozoloal_view_flipper);
		yozocloud = (LinearLayout) view.findViewById(R.id._phone_yozocloud);
		yozocloud.setOnClickListener(this);
		localW = (LinearLayout) view.findViewById(R.id._phone_word);
		localW.setOnClickListener(this);
		localP = (LinearLayout) view.findViewById(R.id._phone_ppt);
		localP.setOnClickListener(this);
		localE = (LinearLayout) view.findViewById(R.id._phone_excel);
		localE.setOnClickListener(this);
		otherfile = (LinearLayout) view.findViewById(R.id._phone_otherfile);
		otherfile.setOnClickListener(this);
		filepath = (TextView) view.findViewById(R.id._phone_local_file_back);
		filepath.setOnClickListener(this);
		upline = view.findViewById(R.id._phone_upline);
		// Publishes this instance through the static LocalFile() accessor.
		fileFragment = this;
		TextView cloud_file_name = (TextView) view.findViewById(R.id._phone_cloud_save);
		// The cloud entry and its label are hidden, although the cloud entry still gets a click
		// listener above.
		cloud_file_name.setVisibility(View.GONE);
		yozocloud.setVisibility(View.GONE);
		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action starts a search. Other editor actions fall through and return
		// false.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			final String key = v.getText().toString().trim().toLowerCase();
			if (key == null || "".equals(key)) {
				Toast.makeText(getActivity(), R.string._string_0101, Toast.LENGTH_SHORT).show();
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
			flipper.setDisplayedChild(1);
			mFileListAdapter.setFileList(null);
			mFileListAdapter.notifyDataSetChanged();
			filepath.setVisibility(View.GONE);
			upline.setVisibility(View.GONE);
			String searchPath = null;
			// Chooses the search root the same way as the search button in onClick, from the top
			// of the directory stack.
			if (currIsRoot()) {
				searchPath = FileManagerUtility.getDefaultPath(getActivity());
			} else {
				File topDir = getStackTop(localFileList);
				searchPath = topDir.getAbsolutePath();
			}
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.show();
			progressDialog.setContentView(R.layout._phone_autocycle);
			final String filePath = searchPath;
			new Thread() {
				@Override
				public void run() {
					Vector<String> fileVector = new Vector<String>();
					searchLocalFile(key, filePath, fileVector);
					Message msg = new Message();
					msg.what = SEARCH_FILE_BY_KEY;
					msg.obj = fileVector;
					fileSearchHandler.sendMessage(msg);
				}
			}.start();
		}

		return false;
	}

	@Override
	public void onItemClick(final AdapterView<?> finalParent, View arg1, final int position, long arg3) {
		// This branch and the one below can never both run for one tap, because neither of them
		// changes hasMenu.
		if (finalParent == localFileList && !hasMenu) {
			File file = (File) finalParent.getItemAtPosition(position);
			file.getName();
			if (file.isDirectory()) {
				otherfilepath = file.getAbsolutePath();
				// Pushing before the fetch makes the new directory the stack top, so later
				// searches and delete refreshes use it.
				pushFileStack(finalParent, file);

				filepath.setText(otherfilepath);
				File topDir = file;
				FetchFileTask.Callback callback = new FetchFileTask.Callback() {

					@Override
					public void onFetchBegin() {
						// Entering a directory turns long-click and multi-select back on, which
						// showRoot turns off at the root level.
						FileListAdapter adapter = (FileListAdapter) finalParent.getAdapter();
						finalParent.setLongClickable(true);
						adapter.setSelectMore(true);
						adapter.setFileList(null);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFetchEnd() {
					}

					@Override
					public void onFileFetched(File[] files) {
						final File[] finalFiles = files;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								FileListAdapter adapter = (FileListAdapter) finalParent.getAdapter();
								adapter.setFileListNoClearSelected(finalFiles);
								adapter.notifyDataSetChanged();
							}
						});
					}
				};
				FetchFileTask.startFetch(topDir, callback);

			} else if (file.getName().toLowerCase().matches("^.*?\\.(tif|tiff|bmp|emz|emf|wma|wmf|pict|dib|jpg|jpeg|gif|png)$")) {
				FetchFileTask.stopFetch();
				Intent intent = new Intent(getActivity(), ShowPicActivity.class);
				intent.putExtra("File_Path", file.getPath());
				startActivity(intent);

			} else {
				// Names ending in .pdf open in PDFActivity, and all other names open in
				// AppFrameActivity. Both get the path and Start_Type -1 and are started with
				// request code 200.
				boolean isPDFDocument = file.getName().toLowerCase().endsWith(".pdf");
				Intent intent = null;
				FetchFileTask.stopFetch();
				if (isPDFDocument) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setClass(getActivity(), PDFActivity.class);
				} else {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setClass(getActivity(), AppFrameActivity.class);
				}
				intent.putExtra("File_Path", file.getPath());
				intent.putExtra("Start_Type", -1);
				startActivityForResult(intent, 200);
			}
			// Both branches record the tapped position, so the list can later scroll back to it.
			toLocation = position;
		}

		if (finalParent == localFileList && hasMenu) {
			boolean selected = mFileListAdapter.isSelected(position);
			// In menu mode a tap only flips this item's selection, and no file is opened.
			mFileListAdapter.setSelected(position, !selected);
			mFileListAdapter.notifyDataSetChanged();
			toLocation = position;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> finalParent, View view, int position, long id) {
		// Returns false, so a long press is not consumed and its click handling can continue.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the fragment always leaves menu mode, dropping any selection made before.
		if (hasMenu) {
			closeMenu();
		}
		localFileList.setAdapter(mFileListAdapter);
		localFileList.setSelection(toLocation);

	}

	public boolean scroll() {
		int count = localFileList.getCount();
		// Only positions inside the current list are restored. For example, with 5 items and
		// toLocation 7 nothing happens and the method returns false.
		if (count > toLocation) {
			localFileList.setSelection(toLocation);
			return true;
		}

		return false;

	}

	public void searchLocalFile(final String key, final String path, Vector<String> files) {
		// With no suffix list, only the key decides a match.
		searchLocalFile(key, null, path, files);
	}

	public void searchLocalFile(final String key, final String keySuffix[], final String path, Vector<String> files) {

		// listFiles returns null for unreadable or non-directory paths, and the loop condition
		// then skips them.
		File[] childFile = new File(path).listFiles();
		for (int i = 0; childFile != null && i < childFile.length; i++) {
			File file = childFile[i];
			// Every subdirectory is searched recursively, whatever its name.
			if (file.isDirectory()) {
				searchLocalFile(key, keySuffix, file.getPath(), files);
				continue;
			}

			String fileName = childFile[i].getName().toLowerCase();
			// Only names ending in .doc, .docx, .xls, .xlsx, .ppt, .pptx or .pdf can match at all.
			// For example "notes.txt" is skipped even if it contains the key.
			if (!fileName.endsWith(".doc") && !fileName.endsWith(".docx") && !fileName.endsWith(".xls")
					&& !fileName.endsWith(".xlsx") && !fileName.endsWith(".ppt") && !fileName.endsWith(".pptx")
					&& !fileName.endsWith(".pdf")) {
				continue;
			}
			boolean isContainSearchKey = false;
			// A substring test on the lowercased name. For example key "rep" matches
			// "Q1-Report.docx", because its lowercased form is "q1-report.docx".
			if (key != null && fileName.contains(key)) {
				isContainSearchKey = true;
			}

			boolean isContainSuffix = false;
			if (keySuffix != null) {
				for (String s : keySuffix) {
					if (fileName.contains(s)) {
						isContainSuffix = true;
						break;
					}
				}
			}

			// Without a search key, the file matches on any of the given suffixes
			if (key == null) {

				if (isContainSuffix) {
					files.add(file.getPath());
				}

			} else {

				// When a key is given, the suffix list is ignored.
				if (isContainSearchKey) {
					files.add(file.getPath());
				}
			}

		}

	}

	public void setN(int n) {
		this.navigationLevel = n;
	}

	public void showRoot() {
		// The root lists mounted folders, so long-click and both select modes are turned off here.
		localFileList.setLongClickable(false);
		mFileListAdapter.setSelectMode(false);
		mFileListAdapter.setSelectMore(false);
		mFileListAdapter.setFileList(rootFiles);
		mFileListAdapter.notifyDataSetChanged();
		if (localFileList != null) {
			if (localFileList.getAdapter().getCount() > 0) {
				// The path label shows the parent of the first mounted folder. For example, a
				// first item "/storage/emulated/0" gives "/storage/emulated".
				filepath.setText(((File) localFileList.getAdapter().getItem(0)).getParent());
			}
		} else {
			filepath.setText("");
		}
		// Pushes the sentinel instance that currIsRoot compares against. Each call adds another
		// entry to the stack.
		pushFileStack(localFileList, rootPath);

	}

	/**
	 * Runs a category search under the default path's "Documents" folder. Either fileName (used as
	 * the key) or fileNames (used as suffixes) is set before start.
	 */
	private class thread2 extends Thread {
		private String[] fileNames;
		private String fileName;

		@Override
		public void run() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Vector<String> fileVector = new Vector();
			String defaultPath = FileManagerUtility.getDefaultPath(activity);
			// A non-null fileName makes searchLocalFile ignore fileNames, so the two setters each
			// clear the other field.
			searchLocalFile(fileName, fileNames, defaultPath + "/Documents", fileVector);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = fileVector;
			// Results use the same message path as keyword searches, so fileSearchHandler fills
			// the list with them.
			fileSearchHandler.sendMessage(msg);
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
			fileNames = null;
		}

		public void setFileNames(String[] fileNames) {
			this.fileNames = fileNames;
			fileName = null;
		}

	}

}
