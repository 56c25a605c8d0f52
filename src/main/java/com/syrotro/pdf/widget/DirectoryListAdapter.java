/*
 * Adapts an array of files to list rows, each showing the file name and an icon. The icon depends
 * on whether the file is a directory or, if not, on its extension. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.syrotro.pdf.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.R;

import java.io.File;

public class DirectoryListAdapter extends BaseAdapter {

    private File[] dirList;

    public DirectoryListAdapter(File[] dirList){
        this.dirList = dirList;
    }

    @Override
    public int getCount() {
        // The array must not be null; an empty array gives an empty list.
        return dirList.length;
    }

    @Override
    public Object getItem(int position) {
        return dirList[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHoleder = null;
        // A new row is inflated, and its views cached in the tag, only when there is no row to
        // recycle. Reused rows reach their views through the tag.
        if(convertView == null){
            convertView = View.inflate(parent.getContext(),R.layout.pdf_phone_dialog_dir_list_item,null);
            viewHoleder = new ViewHolder();
            viewHoleder.dirName = (TextView) convertView.findViewById(R.id.directory_name);
            viewHoleder.imageview = (ImageView)convertView.findViewById(R.id.directory_nameimage);
            convertView.setTag(viewHoleder);
        }else{
            viewHoleder = (ViewHolder) convertView.getTag();
        }
        File file = (File) getItem(position);
        viewHoleder.dirName.setText(file.getName());

        // 根据文件类型设置图标
        String name = file.getName();
        if (file.isDirectory()) {
            viewHoleder.imageview.setImageResource(R.drawable._phone_select_save_path_folder);
        } else {
            // Takes the text after the last dot and lowercases it, so Report.PDF gives pdf. A name
            // with no dot is used whole, because lastIndexOf returns -1.
            name = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
            if ("doc".equals(name) || "docx".equals(name)) {
                viewHoleder.imageview.setImageResource(R.drawable._phone_file_list_item_file_type_doc);
            } else if ("xls".equals(name) || "xlsx".equals(name)) {
                viewHoleder.imageview.setImageResource(R.drawable._phone_file_list_item_file_type_xls);
            } else if ("ppt".equals(name) || "pptx".equals(name)) {
                viewHoleder.imageview.setImageResource(R.drawable._phone_file_list_item_file_type_ppt);
            } else if ("ofd".equals(name)) {
                viewHoleder.imageview.setImageResource(R.drawable.ic_adapter_file_ofd);
            } else if ("pdf".equals(name)) {
                viewHoleder.imageview.setImageResource(R.drawable.yozo_ui_local_file_pdf1);
            } else {
                viewHoleder.imageview.setImageResource(R.drawable._phone_other_icon);
            }
        }
        return convertView;
    }

    /**
     * Nothing here notifies observers, so the caller must call notifyDataSetChanged for the list
     * to show the new array.
     */
    public void setDirList(File[] dirList){
        this.dirList = dirList;
    }

    static class ViewHolder{
        TextView dirName;
        ImageView imageview;
    }

}
