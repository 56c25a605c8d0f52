/*
 * Supplies list rows for an array of files, each with an icon chosen by extension, the name with a
 * smaller extension, size, modification time, a selection check box and a "more" image. Selection
 * is kept as a set of File objects, not positions. Each row's check box carries its row position
 * as its view id, so onCheckedChanged maps a toggle back to a file through setSelected. selectMode
 * controls check box visibility, and selectMore controls the more image. The list setters replace
 * the array without calling notifyDataSetChanged; only addItem notifies.
 */
package com.syrotro.ui.launchui;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.office.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements OnCheckedChangeListener {
	/**
	 * Caches a row's child views on the row through setTag, so recycled rows skip findViewById;
	 * position is rewritten on every bind.
	 */
	static public class ViewHolder {
		TextView fileName;
		TextView fileSize;
		ImageView more;
		TextView fileModified;
		CompoundButton fileSelected;
		ImageView fileType;
		View comma;
		int position;
	}

	private static final long KB = 1024;
	private static final long MB = 1024 * KB;
	/**
	 * Minute-precision timestamp pattern shared by all rows through formatTime.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private File[] fileList;


	private boolean selectMode;

	private boolean selectMore=true;

	/**
	 * File equality compares paths, so a selection survives re-sorting or a new array holding the
	 * same paths, as long as the set is not cleared.
	 */
	private HashSet<File> selectedSet = new HashSet<File>();

	private OnClickListener listener;

	public FileListAdapter(File[] fileList, OnClickListener listener) {
		this.fileList = fileList;
		this.listener = listener;
		FileManagerUtility.sortFiles(fileList);
		this.selectedSet.clear();
	}

	/**
	 * 与上面的构造方法相同，但不对列表排序
	 * @param fileList
	 * @param con
	 * @param listener
	 */
	public FileListAdapter(File[] fileList, int con, OnClickListener listener) {
		this.fileList = fileList;
		this.listener = listener;
		this.selectedSet.clear();
	}




	/**
	 * Integer division truncates: 1023 gives "1023 B", 1536 gives "1 KB" and 5,000,000 gives "4
	 * MB". No unit above MB is used.
	 */
	private static String formatSize(long size) {
		String suffix = " B";
		if (size >= MB) {
			size /= MB;
			suffix = " MB";
		} else if (size >= KB) {
			size /= KB;
			suffix = " KB";
		}
		return String.valueOf(size) + suffix;
	}

	private static String formatTime(long time) {
		return dateFormat.format(new Date(time));
	}

	/**
	 * Appends at the end without sorting, by copying into an array one element longer. When the
	 * list is null the file is dropped. The selection is untouched.
	 */
	public void addItem(File file) {
		if (fileList == null || fileList.length < 0)
			return;
		File[] newFileList = new File[fileList.length + 1];
		System.arraycopy(fileList, 0, newFileList, 0, fileList.length);
		newFileList[newFileList.length - 1] = file;

		fileList = newFileList;

		notifyDataSetChanged();
	}

	public void cleanAllSelected() {
		selectedSet.clear();
	}

	@Override
	public int getCount() {
		return fileList != null ? fileList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return fileList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the selected files in list order and leaves out selected files that are no longer in
	 * the array. The result is empty when nothing is selected and null only when there is no list.
	 */
	public File[] getSelectedFile() {
		if (fileList != null) {
			List<File> list = new ArrayList<File>();
			for (int index = 0; index < fileList.length; ++index) {
				if (selectedSet.contains(fileList[index])) {
					list.add(fileList[index]);
				}
			}

			File[] retFiles = new File[list.size()];
			list.toArray(retFiles);

			return retFiles;
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder;
		// New rows are inflated and wired up once; recycled rows reuse the holder and the
		// listeners set here.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout._phone_file_list_view_item1, null);
			convertView.setBackgroundResource(R.drawable._phone_recent_list_background_new);
			holder = new ViewHolder();
			holder.fileType = (ImageView) convertView.findViewById(R.id._image_file_list_item_file_type);
			holder.fileName = (TextView) convertView.findViewById(R.id._text_file_list_item_file_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id._text_file_list_item_file_size);
			holder.fileModified = (TextView) convertView.findViewById(R.id._text_file_list_item_file_modified);
			holder.fileSelected = (CompoundButton) convertView
					.findViewById(R.id._image_file_list_item_check);
			holder.comma = convertView.findViewById(R.id._text_file_list_item_comma);
			// The adapter listens to every check box; the id set during binding tells it which row
			// changed.
			holder.fileSelected.setOnCheckedChangeListener(this);
			holder.more=(ImageView) convertView.findViewById(R.id._phone_more_img);
			holder.more.setOnClickListener(listener);
			convertView.setTag(holder);
			//本地文件列表中隐藏选项区域
			if(listener instanceof LocalFileFragment){
				((FrameLayout) convertView.findViewById(R.id._phone_file_list_item_option_container)).setVisibility(View.GONE);
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		File info = (File) getItem(position);
		String name = info.getName();
		// type stays empty for directories and for names without a dot; "archive." also yields an
		// empty type.
		String type = "";
		if (!info.isDirectory()) {
			int dot = name.lastIndexOf('.');
			if (dot >= 0)
				type = name.substring(dot + 1);
		}

		holder.position = position;
		if (info.isDirectory()) {
			holder.fileType.setImageResource(R.drawable._phone_file_list_item_file_type_folder);
		} else {
			// Lowercased so that "PDF" and "pdf" map to the same icon.
			type = type.toLowerCase();
			if ("doc".equals(type) || "docx".equals(type) || "wps".equals(type)) {
				holder.fileType.setImageResource(R.drawable.wp3);
			} else if (("xls".equals(type)) || ("xlsx".equals(type))) {
				holder.fileType.setImageResource(R.drawable.ss3);
			} else if (("ppt".equals(type)) || ("pptx".equals(type))) {
				holder.fileType.setImageResource(R.drawable.pg3);
			} else if (type.matches("(bmp|emz|emf|wma|wmf|pict|dib|jpg|jpeg|gif|png)")) {
				holder.fileType.setImageResource(R.drawable._phone_insert_pic1);
			}else if (type.matches("(tif|tiff)")) {
				holder.fileType.setImageResource(R.drawable.tiff);
			}else if("txt".equals(type)){
				holder.fileType.setImageResource(R.drawable.txt);
			}else if(type.equals("pdf")){
				holder.fileType.setImageResource(R.drawable.a0000_image_filemanager_pdf);
			}
			else if (type.equals("ofd")) {
				holder.fileType.setImageResource(R.drawable.ic_adapter_file_ofd);
			}
		}

		Resources res = context.getResources();
		int normalFontSize = res.getDimensionPixelSize(R.dimen._phone_file_list_item_file_name_text_size);
		// The dot must come after index 0, so ".nomedia" is shown as a plain name. For
		// "report.docx" the dot is at 6, so "report." gets the normal size and "docx" the smaller
		// one.
		if (!info.isDirectory() && name.lastIndexOf('.') > 0) {
			int smallerFontSize = res.getDimensionPixelSize(R.dimen._phone_file_list_item_ext_name_text_size);
			SpannableString spanName = SpannableString.valueOf(name);
			int dotIdx = name.lastIndexOf('.');
			spanName.setSpan(new AbsoluteSizeSpan(normalFontSize), 0, dotIdx + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			spanName.setSpan(new AbsoluteSizeSpan(smallerFontSize), dotIdx + 1, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			holder.fileName.setText(spanName);
		} else {
			holder.fileName.setText(name);
			// This branch sets the size on the view itself because no span carries it.
			holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
		}

		// Folders hide both the size and the comma separator.
		if (info.isDirectory()) {
			holder.fileSize.setVisibility(View.GONE);
			holder.comma.setVisibility(View.GONE);
		} else {
			holder.fileSize.setVisibility(View.VISIBLE);
			holder.fileSize.setText(formatSize(info.length()));
			holder.comma.setVisibility(View.VISIBLE);
		}

		holder.fileModified.setText(formatTime(info.lastModified()));
		// The id must change before setChecked, because setChecked can fire onCheckedChanged,
		// which reads this id. The toggle is then recorded against the current row, not the row
		// this view showed before. Since the checked state comes from selectedSet, that callback
		// only re-adds or re-removes the same file.
		holder.fileSelected.setId(position);
		holder.fileSelected.setChecked(selectedSet.contains(info));
		holder.fileSelected.setVisibility(selectMode?View.VISIBLE:View.GONE);

		holder.more.setVisibility(selectMore?View.VISIBLE:View.GONE);
		return convertView;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public boolean isSelected(int pos) {
		// Looks up the File now at pos, so the answer follows the current array.
		return selectedSet.contains(getItem(pos));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setSelected(buttonView.getId(), isChecked);
	}

	/**
	 * Sorts the new array and clears the selection; the list refreshes only once the caller
	 * notifies.
	 */
	public void setFileList(File[] fileList) {
		this.fileList = fileList;
		FileManagerUtility.sortFiles(this.fileList);
		this.selectedSet.clear();

	}

	/**
	 * 与上面的方法相同，但不对列表排序
	 *
	 * @param fileList
	 * @param con
	 */
	public void setFileList(File[] fileList, int con) {
		this.fileList = fileList;
		this.selectedSet.clear();
	}

	/**
	 * Keeps selectedSet, so files still present stay checked, because membership is by path.
	 */
	public void setFileListNoClearSelected(File[] fileList) {
		this.fileList = fileList;
	}

	public void setSelectMode(boolean b) {
		selectMode = b;
	}

	public void setSelectMore(boolean b){
		selectMore=b;
	}

	/**
	 * Adding a file that is already selected, or removing one that is not, leaves the set
	 * unchanged.
	 */
	public void setSelected(int pos, boolean selected) {
		File fileInfo = (File) getItem(pos);
		if (selected)
			selectedSet.add(fileInfo);
		else
			selectedSet.remove(fileInfo);
	}
}
