/*
 * Shows a grid of icons from an array of drawable resource ids, one ImageView cell per id, and
 * gives the cell whose position equals selectItem a highlight background. Callers change icons,
 * selection or backgrounds through the setters, then refresh the grid themselves, because no
 * setter notifies the adapter's observers.
 */
package com.syrotro.pdf.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syrotro.office.R;

public class ImageGridAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the first cell is highlighted until another position is set.
     */
    private int selectItem;
    private int[] iconIds;
    private int defaultbg;
    private int bg;

    public ImageGridAdapter(int[] iconIds) {
        this.iconIds = iconIds;
    }

    @Override
    public int getCount() {
        if (iconIds != null) {
            return iconIds.length;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return iconIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(parent.getContext(),
                    R.layout._phone_widget_gridview_image_item, null);
        }
        // The cast relies on the root of the item layout being an ImageView.
        ImageView imageView = (ImageView) convertView;
        imageView.setImageResource((Integer) getItem(position));
        int bg;
        if (selectItem == position) {
            bg = this.bg;
            // A background id of 0 means none was set, so a built-in drawable is used; defaultbg
            // below follows the same rule.
            if (bg == 0) {
                bg = R.drawable.eben_rect_backgroud;
            }
        } else {
            bg = defaultbg;
            if (bg == 0) {
                bg = R.color._phone_transparent;
            }
        }
        imageView.setBackgroundResource(bg);
        return convertView;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public void setDefaultbg(int defaultbg) {
        this.defaultbg = defaultbg;
    }

    public void setIconIds(int[] iconIds) {
        this.iconIds = iconIds;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

}
