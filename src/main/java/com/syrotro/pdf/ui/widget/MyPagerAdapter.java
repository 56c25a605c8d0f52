/*
 * Pages through a list of ImageViews. Each page's view is added to the container when the page is
 * instantiated and removed when it is destroyed. The page object is the view itself, which
 * isViewFromObject compares by identity.
 */
package com.syrotro.pdf.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    private List<ImageView> viewList;

    public MyPagerAdapter(List<ImageView> viewList, Dialog dialog,
                          Context context) {
        if (viewList != null && viewList.size() != 0) {
            // Appends the first view again to the caller's own list, so getCount is one more than
            // the original size; a null or empty list is stored unchanged.
            viewList.add(viewList.get(0));
        }
        this.viewList = viewList;
        this.dialog = dialog;
    }

    Dialog dialog;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
