/*
 * Binds each item of the long-picture preview list, where the item string is a page index, to its
 * preview image. Loading follows the same rules as the thumbnail grid: every item while showIndex
 * is -1, else only indices within 7 of it, and the not-loaded placeholder when setImageByIndex
 * returns false. App type 1 uses the _wp image and passes direction to setImageByIndex; app type 2
 * uses the plain image without it. Other app types request no image and leave the view untouched.
 */
package emo.main.thumbnail;

import android.content.Context;
import android.widget.ImageView;

import com.syrotro.office.base.R;

import emo.main.MainApp;

import java.util.List;

/**
 * 导图模式适配器
 */
public class MyPreviewAdapter extends CommonAdapter<String> {

    /**
     * Passed to setImageByIndex for app type 1 only; the three-argument constructor sets it to 1.
     */
    private int direction;
    private int showIndex=-1;
    public MyPreviewAdapter(Context context, List<String> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        direction = 1;
    }
    public MyPreviewAdapter(Context context, List<String> mDatas, int itemLayoutId,int direction) {
        super(context, mDatas, itemLayoutId);
        this.direction=direction;
    }


    @Override
    public void convert(ViewHolder viewHolder, String item,boolean isSelected) {

        // Items must be numeric strings; Integer.valueOf throws NumberFormatException otherwise.
        int index = Integer.valueOf(item);
        if (showIndex==-1){


            if (MainApp.getInstance().getAppType() != 2 ){
                if (MainApp.getInstance().getAppType() == 1){
                    if (!viewHolder.setImageByIndex(R.id.ui_longpic_preview_wp_item_image, index, direction)){
                        viewHolder.setImageResource(R.id.ui_longpic_preview_wp_item_image,R.drawable.ui_pictures_not_load);
                    }
                }

            }
            else{
                if (!viewHolder.setImageByIndex(R.id.ui_longpic_preview_item_image, index)){
                    viewHolder.setImageResource(R.id.ui_longpic_preview_item_image,R.drawable.ui_pictures_not_load);
                }

            }
        }
        else{
            if (MainApp.getInstance().getAppType() != 2){
                if (MainApp.getInstance().getAppType() == 1){
                    // E.g. showIndex 20 loads indices 13 to 27; other items keep their current
                    // image.
                    if (index>showIndex-8&&index<showIndex+8){

                        if (!viewHolder.setImageByIndex(R.id.ui_longpic_preview_wp_item_image, index, direction)){

                            viewHolder.setImageResource(R.id.ui_longpic_preview_wp_item_image,R.drawable.ui_pictures_not_load);

                        }

                    }
                }
            }
            else{
                if (index>showIndex-8&&index<showIndex+8){
                    if (!viewHolder.setImageByIndex(R.id.ui_longpic_preview_item_image, index)){
                        viewHolder.setImageResource(R.id.ui_longpic_preview_item_image,R.drawable.ui_pictures_not_load);
                    }
                }
            }
        }

        // Clicks are disabled only on the image for the current app type, and only types 1 and 2
        // are handled.
        if (MainApp.getInstance().getAppType() == 2){
            ImageView image = (ImageView) viewHolder.getView(R.id.ui_longpic_preview_item_image);
            image.setClickable(false);
        }

        if (MainApp.getInstance().getAppType() == 1){
            ImageView image = (ImageView) viewHolder.getView(R.id.ui_longpic_preview_wp_item_image);
            image.setClickable(false);
        }
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }
}
