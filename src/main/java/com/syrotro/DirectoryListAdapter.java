/*
 * Feeds a list of files to an AdapterView, one row per entry, showing the file name and an icon
 * picked from whether it is a directory and, if not, from its extension. The array is passed
 * through FileManagerUtility.sortFiles both when built and when replaced, and rows are recycled
 * through a ViewHolder stored in each view's tag.
 */
package com.syrotro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.office.R;
import com.syrotro.ui.launchui.FileManagerUtility;

import java.io.File;

public class DirectoryListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's array reference as given, after sortFiles has been called on it.
	 */
	private File[] dirList;
	public DirectoryListAdapter(File[] dirList) {
		FileManagerUtility.sortFiles(dirList);
		this.dirList = dirList;
	}

	@Override
	public int getCount() {
		return this.dirList.length;
	}

	@Override
	public Object getItem(int position) {
		return this.dirList[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow a file when the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// A new row is inflated only when there is nothing to recycle; a recycled row reuses the
		// holder saved in its tag.
		if(convertView == null) {
			view = View.inflate(parent.getContext(), R.layout._phone_dialog_dir_list_item, null);
			holder = new ViewHolder();
			holder.dirName = (TextView)view.findViewById(R.id.directory_name);
			holder.imageview = (ImageView)view.findViewById(R.id.directory_nameimage);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		File file = (File)getItem(position);
		holder.dirName.setText(file.getName());
		// Only the bare name is used, so the extension test below never sees the directory part of
		// the path.
		String path = file.getName();
		if (file.isDirectory()) {
			holder.imageview
					.setImageResource(R.drawable._phone_select_save_path_folder);
		} else {
			// Takes the text after the last dot and lowercases it: "Report.Final.DOCX" gives
			// "docx", and a name with no dot such as "README" gives the whole name "readme", which
			// falls through to the generic icon.
			String s = path.substring(path.lastIndexOf(".") + 1, path.length())
					.toLowerCase();
			if ("doc".equalsIgnoreCase(s) || "docx".equals(s)) {
				holder.imageview
						.setImageResource(R.drawable._phone_file_list_item_file_type_doc);
			} else if ("xls".equalsIgnoreCase(s) || "xlsx".equalsIgnoreCase(s)) {
				holder.imageview
						.setImageResource(R.drawable._phone_file_list_item_file_type_xls);
			} else if ("ppt".equalsIgnoreCase(s) || "pptx".equalsIgnoreCase(s)) {
				holder.imageview
						.setImageResource(R.drawable._phone_file_list_item_file_type_ppt);
			} else if ("pdf".equalsIgnoreCase(s)) {
				// no icon is set for PDF files
			} else {
				holder.imageview
						.setImageResource(R.drawable._phone_other_icon);
			}
		}
		return view;
	}

	static class ViewHolder {
		TextView dirName;
		ImageView imageview;
	}

	/**
	 * It does not call notifyDataSetChanged, so the list shows the new entries only once the
	 * caller notifies it.
	 */
	public void setDirList(File[] dirList) {
		FileManagerUtility.sortFiles(dirList);
		this.dirList = dirList;
	}

}
