/*
 * Turns an array of image resource ids into grid cells of SelectedImageView, one cell per id,
 * reusing a recycled cell when the grid passes one in. The checked position, the disabled
 * positions, the checked background and the style are plain fields that getView reads each time it
 * builds a cell. A caller sets them and then has the grid redraw its cells to see the change.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrotro.office.R;

/**
 * The picture grids of the shape panels: one image per item, the checked item marked with the
 * selected background, and some items dimmed and not clickable. Style 1 puts the check mark in
 * the other corner.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final int[] mImages;
    /**
     * -1 matches no position, so no cell starts checked.
     */
    private int mPositionChecked = -1;
    /**
     * Null means no item is disabled.
     */
    private int[] mDisablePositions;
    private int mCheckedBackgroundId = R.color.autofunction_selected;
    private int mStyle;

    public ImageAdapter(Context c, int[] images) {
        mContext = c;
        mImages = images;
    }

    public int getCheckedPosition() {
        return mPositionChecked;
    }

    public void setCheckedPosition(int position) {
        mPositionChecked = position;
    }

    public void setDisableItems(int[] disable) {
        mDisablePositions = disable;
    }

    /** The background of the checked item. */
    public void setBackgroudId(int resId) {
        mCheckedBackgroundId = resId;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    @Override
    public int getCount() {
        // A null image array gives an empty grid instead of failing.
        return mImages == null ? 0 : mImages.length;
    }

    @Override
    public Object getItem(int position) {
        return mImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectedImageView imageView = convertView instanceof SelectedImageView ? (SelectedImageView) convertView
                : (SelectedImageView) View.inflate(mContext, R.layout.phone_image_color_grid_layout, null);
        // Style 1 gives icon position 0; every other style, including the default 0, gives 1.
        imageView.setIconPos(mStyle == 1 ? 0 : 1);
        imageView.setChecked(position == mPositionChecked);
        imageView.setImageResource(mImages[position]);
        imageView.setBackgroundResource(imageView.isChecked() ? mCheckedBackgroundId : R.color.white);
        // A recycled cell may have been dimmed for another position, so full opacity is set first
        // and the dimming is applied after it.
        imageView.setAlpha(0xff);
        if (mDisablePositions != null) {
            for (int disabled : mDisablePositions) {
                if (position == disabled) {
                    imageView.setAlpha(0x88);
                    // Clearing the click listener is what keeps a disabled cell from being clicked
                    // here.
                    imageView.setOnClickListener(null);
                    break;
                }
            }
        }
        return imageView;
    }
}
