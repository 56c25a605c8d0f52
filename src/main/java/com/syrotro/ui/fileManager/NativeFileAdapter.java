/*
 * Feeds a list view with rows for entries that are either local File objects or FileInfoEntity
 * items, drawing each as an icon, name, size and modification time. getView takes those values
 * from whichever type is at the position and hands them to initViewData, which inflates or reuses
 * the row view, records it in allItem by position and fills it. sortFiles reorders the backing
 * list in place, folders first and then by name ignoring case. Callers add items, may sort, and
 * then the list view calls getCount and getView.
 */
package com.syrotro.ui.fileManager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ImageCompoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NativeFileAdapter extends BaseAdapter {

	// 自定义的监听器，用于获取文件的选中情况的变化，以更新UI中的按钮
	public interface FileSelectChangeListener {
		public void onFilesSelectChange();
	}

	protected FileSelectChangeListener listener;

	/**
	 * 1024-based units used by formatSize.
	 */
	private static final long MB = 1024 * 1024;
	private static final long KB = 1024;
	/**
	 * Raw list of File and FileInfoEntity objects. getView draws any other type with empty texts
	 * and a file icon.
	 */
	protected List list = new ArrayList();
	/**
	 * Row views indexed by list position. The array grows in initViewData and is dropped only by
	 * clear.
	 */
	protected View[] allItem;
	protected CheckBox selectCheckBox;
	private Context context;
	private int statusType;

	public NativeFileAdapter(Context context, int statusType) {
		this.context = context;
		this.statusType = statusType;
	}

	public void add(File file) {
		list.add(file);
	}

	public void add(FileInfoEntity file) {
		list.add(file);
	}

	public void clear() {
		list.clear();
		// Each slot is set to null before the array itself is dropped, so no row view stays
		// reachable through it.
		if (allItem != null) {
			for (int i = allItem.length - 1; i >= 0; i--) {
				View v = allItem[i];
				allItem[i] = null;
			}
			allItem = null;
		}
	}

	/**
	 * 返回列表项数量
	 * 
	 * @return size
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * 返回指定位置对象item
	 * 
	 * @return 对象
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 返回指定位置id
	 */
	public long getItemId(int position) {
		return position;
	}

	public List getSelectedFiles() {
		List result = new ArrayList();
		if (allItem != null) {
			for (int i = allItem.length - 1; i >= 0; i--) {
				View v = allItem[i];
			}
		}
		return result;
	}

	public boolean getSelecteditem() {
		if (allItem != null) {
			for (int i = allItem.length - 1; i >= 0; i--) {
				View v = allItem[i];
			}
		}
		return false;

	}

	/**
	 * 根据position值遍历容器，返回容器中列表item的视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// item
		Object obj = list.get(position);
		String name = "";
		String size = "";
		String modified = "";
		boolean isFolder = false;

		if (obj instanceof File) {
			File file = (File) obj;
			// Lowercased so that extension checks also match names like "A.DOCX". The name is
			// shown lowercased too.
			name = file.getName().toLowerCase();
			// Local files get a size built by formatSize and an empty modified text.
			size = formatSize(file.length());
			isFolder = file.isDirectory();
		} else if (obj instanceof FileInfoEntity) {
            FileInfoEntity file = (FileInfoEntity) obj;

            name = file.getName().toLowerCase();
            // Entity size and time are shown as the strings they carry.
            size = file.getSize();
            modified = file.getModifyTime();
            isFolder = file.isFolder();
        }
		return initViewData(position, convertView, isFolder, name, size,
				modified);
	}

	protected View initViewData(int position, View convertView,
			boolean isFolder, String name, String size, String modified) {
		View v = null;
		// The first call sizes the array to the current count. Later calls grow it only when the
		// count is larger, e.g. from 3 to 5 slots with the 3 old views copied over. It never
		// shrinks here.
		if (allItem == null) {
			int len = getCount();
			allItem = new View[len];
		} else {
			int oldLen = allItem.length;
			int newLen = getCount();
			if (newLen > oldLen) {
				View[] tmp = new View[newLen];
				System.arraycopy(allItem, 0, tmp, 0, oldLen);
				allItem = tmp;
			}
		}

		if (convertView == null) {
			v = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout._phone_file_list_view_item1, null);
			allItem[position] = v;
			// With statusType -1, non-folder rows get a light grey background, on both new and
			// reused views.
			if (statusType == -1 && !isFolder) {
				v.setBackgroundColor(Color.rgb(238, 238, 238));
			}
		} else {
			v = convertView;
			allItem[position] = v;
			if (statusType == -1 && !isFolder) {
				v.setBackgroundColor(Color.rgb(238, 238, 238));
			}
		}
		TextView fileSize = (TextView) v
				.findViewById(R.id._text_file_list_item_file_size);
		TextView commaText = (TextView) v
				.findViewById(R.id._text_file_list_item_comma);
		TextView fileModified = (TextView) v
				.findViewById(R.id._text_file_list_item_file_modified);

		final ImageCompoundButton ic = (ImageCompoundButton) v
				.findViewById(R.id._image_file_list_item_check);
		// The check button and the more icon are hidden on every bind.
		ic.setVisibility(View.GONE);
		
		ImageView ivMoreImg = (ImageView) v
				.findViewById(R.id._phone_more_img);
		ivMoreImg.setVisibility(View.GONE);

		final ImageView fileImage = (ImageView) v
				.findViewById(R.id._image_file_list_item_file_type);

		// Folder rows hide size, comma and modified time and show only the name.
		if (isFolder) {
			fileImage
					.setImageResource(R.drawable._phone_file_list_item_file_type_folder);// 文件夹图标
			fileSize.setVisibility(View.GONE);
			commaText.setVisibility(View.GONE);
			fileModified.setVisibility(View.GONE);
		} else {
			// Tested in this order on the lowercased name. Anything unmatched gets the generic
			// icon.
			if (name.endsWith(".doc") || name.endsWith(".docx")) {
				fileImage.setImageResource(R.drawable.wp3);// word文档图标
			} else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
				fileImage.setImageResource(R.drawable.ss3);// excel文档图标
			} else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
				fileImage.setImageResource(R.drawable.pg3);// ppt文档图标
			} else if (name.endsWith(".pdf")) {
				fileImage.setImageResource(R.drawable.a0000_image_filemanager_pdf);// pdf文档图标
			} else if (name.endsWith(".tiff")) {
				fileImage.setImageResource(R.drawable.tiff);// tiff文档图标
			} else {
				fileImage.setImageResource(R.drawable.user_iv);// 未知类型文档图标
			}

			fileSize.setText(size);
			fileModified.setText(modified);
		}
		TextView fileName = (TextView) v
				.findViewById(R.id._text_file_list_item_file_name);
		fileName.setText(name);

		return v;
	}

	/**
	 * 判断文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		// Compares the stored names exactly, with their original case, unlike the lowercased names
		// shown in rows. Items that are not File are cast to FileInfoEntity.
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			String name = "";
			if (obj instanceof File)
				name = ((File) obj).getName();
			else
				name = ((FileInfoEntity) obj).getName();
			if (name.equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Integer division truncates: 1536 gives "1 KB", 5,242,880 gives "5 MB" and 1023 gives "1023
	 * B".
	 */
	private static String formatSize(long fileSize) {
		if (fileSize >= MB)
			return String.valueOf(fileSize / MB) + " MB";
		else if (fileSize >= KB)
			return String.valueOf(fileSize / KB) + " KB";
		else
			return String.valueOf(fileSize) + " B";
	}

	public void setListener(FileSelectChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * dst is cast to src's type, so the list must hold only one of the two types when sorted.
	 * Folders come before files, and items of the same kind are ordered by name ignoring case. A
	 * null src returns -1, and a null dst with a non-null src returns 1.
	 */
	Comparator comparator = new Comparator() {
		public int compare(Object src, Object dst) {
			if (src != null && dst != null) {
				boolean srcIsDirectory = false;
				String srcName = "";
				boolean dstIsDirectory = false;
				String dstName = "";
				if (src instanceof File) {
					File file = (File) src;
					srcIsDirectory = file.isDirectory();
					srcName = file.getName();
					file = (File) dst;
					dstIsDirectory = file.isDirectory();
					dstName = file.getName();
				} else {
					FileInfoEntity file = (FileInfoEntity) src;
					srcIsDirectory = file.isFolder();
					srcName = file.getName();
					file = (FileInfoEntity) dst;
					dstIsDirectory = file.isFolder();
					dstName = file.getName();
				}
				if (srcIsDirectory && dstIsDirectory) {
					return srcName.compareToIgnoreCase(dstName);
				} else if (srcIsDirectory && !dstIsDirectory) {
					return -1;
				} else if (dstIsDirectory && !srcIsDirectory) {
					return 1;
				} else {
					return srcName.compareToIgnoreCase(dstName);
				}
			} else if (src == null) {
				return -1;
			}
			return 1;
		}
	};

	/**
	 * Reorders the list that getItem and getView read from, in place.
	 */
	public void sortFiles() {
		Collections.sort(list, comparator);
	}
}
