/*
 * Binds each item of a thumbnail grid, where the item string is a page index, to its thumbnail
 * image and selection widgets. While showIndex is -1 every bound item requests its thumbnail; once
 * set, only items within 7 pages of it do, so fast scrolling far from that page starts no renders.
 * App type 2 uses the ui_item_* views, and app type 1 the _wp views; for any other type no image
 * is requested. When setImageByIndex returns false the item shows the not-loaded placeholder. The
 * selection flag is mirrored into the number, stroke and, when present, background checkboxes.
 */
package emo.main.thumbnail;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.syrotro.office.base.R;

import emo.main.MainApp;

import java.util.List;

/**
 * 导读模式适配器
 */
public class MyAdapter extends CommonAdapter<String> {

    /**
     * -1 means no window; any other value restricts loading to indices strictly between
     * showIndex-8 and showIndex+8.
     */
    private int showIndex=-1;

    public MyAdapter(Context context, List<String> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, String item, boolean isSelected) {
        // Items must be numeric strings; Integer.valueOf throws NumberFormatException otherwise.
        int index = Integer.valueOf(item);

        if (showIndex==-1){
            if (MainApp.getInstance().getAppType() != 2 ){
                if (MainApp.getInstance().getAppType() == 1 ){
                    if (!viewHolder.setImageByIndex(R.id.ui_item_image_wp, index)){
                        viewHolder.setImageResource(R.id.ui_item_image_wp,R.drawable.ui_pictures_not_load);
                    }
                }

            }
            else{
                if (!viewHolder.setImageByIndex(R.id.ui_item_image, index)){
                    viewHolder.setImageResource(R.id.ui_item_image,R.drawable.ui_pictures_not_load);
                }

            }
        }
        else{
                //只显示showIndex附近的图片
                if (MainApp.getInstance().getAppType() != 2){
                    if (MainApp.getInstance().getAppType() == 1){
                        // E.g. showIndex 10 loads indices 3 to 17; items outside keep whatever
                        // image their recycled view already shows.
                        if (index>showIndex-8&&index<showIndex+8){
                            if (!viewHolder.setImageByIndex(R.id.ui_item_image_wp, index)){
                                viewHolder.setImageResource(R.id.ui_item_image_wp,R.drawable.ui_pictures_not_load);
                            }

                        }
                    }
                }
                else{
                    if (index>showIndex-8&&index<showIndex+8){
                        if (!viewHolder.setImageByIndex(R.id.ui_item_image, index)){
                            viewHolder.setImageResource(R.id.ui_item_image,R.drawable.ui_pictures_not_load);
                        }
                    }
                }

        }

        // App type 2 uses the plain ids and every other type the _wp ids, so the lookup can find
        // no view, for example in a layout without them.
        ImageView image = MainApp.getInstance().getAppType() == 2 ? (ImageView)viewHolder.getView(R.id.ui_item_image) : (ImageView)viewHolder.getView(R.id.ui_item_image_wp);
        if (image == null){
            return;
        }
        image.setClickable(false);
        CheckBox textNumber = MainApp.getInstance().getAppType() == 2 ? (CheckBox)viewHolder.getView(R.id.ui_item_number) : (CheckBox)viewHolder.getView(R.id.ui_item_number_wp);
        // Shows the page number 1-based, so index 0 appears as "1".
        textNumber.setText(Integer.toString(index+1));
        textNumber.setChecked(isSelected);

        CheckBox selectBox = MainApp.getInstance().getAppType() == 2 ? (CheckBox)viewHolder.getView(R.id.ui_item_select_stroke) : (CheckBox)viewHolder.getView(R.id.ui_item_select_stroke_wp);
        selectBox.setChecked(isSelected);

        CheckBox selectBack = MainApp.getInstance().getAppType() == 2 ? (CheckBox)viewHolder.getView(R.id.ui_item_select_background) : (CheckBox)viewHolder.getView(R.id.ui_item_select_background_wp);
        // The background checkbox is optional in the layout, unlike the number and stroke boxes.
        if (selectBack != null){
            selectBack.setChecked(isSelected);
        }
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }
}
