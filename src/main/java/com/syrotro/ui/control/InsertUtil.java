/*
 * Builds ViewPager pages from layout resources, wires each page's clickable views to one listener,
 * and keeps a row of tab views in step with the selected page. MyPagerAdapter inflates page i from
 * layoutIDs[i] through setupViewList, which registers the listener on each id in viewIDs[i].
 * MyOnPageChangeListener marks the tab of the current page as selected and turns tab clicks into
 * page changes. Of the two setupViewList overloads, the Context one inflates the layout and then
 * hands it to the View one, which only attaches listeners.
 */
package com.syrotro.ui.control;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.Hashtable;

class InsertUtil {

    /**
     * layoutIDs and viewIDs are parallel by page index. getCount uses layoutIDs.length, so viewIDs
     * needs at least that many rows or instantiateItem fails on the extra pages.
     */
    static class MyPagerAdapter extends PagerAdapter {
        /**
         * Maps a page position to the view built for it, so destroyItem can find what to remove. A
         * page that is built again replaces its entry.
         */
        Hashtable<Integer, View> table = null;
        int[] layoutIDs = null;
        int[][] viewIDs = null;
        View.OnClickListener listener;

        public MyPagerAdapter(int[] layoutIDs, int[][] viewIDs, View.OnClickListener listener) {
            this.layoutIDs = layoutIDs;
            this.viewIDs = viewIDs;
            this.listener = listener;
            table = new Hashtable<Integer, View>();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return layoutIDs.length;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // 移除该页对应的view
            Log.w("insertUtil", "=====destroy " + position + "  =====");
            if (table != null && table.get(position) != null) {
                ((ViewPager) container).removeView(table.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            System.out.println("container = " + container + " : " + position);
            ViewPager pager = (ViewPager) container;
            // Each call inflates a fresh view; nothing already in table is reused.
            View rview = setupViewList(container.getContext(), layoutIDs[position], viewIDs[position], listener);
            table.put(position, rview);
            pager.addView(rview);
            return rview;
        }

    }


    /**
     * views is indexed like the pages: tab i must belong to page i and carry the string form of i
     * as its tag.
     */
    static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        View[] views = null;
        /**
         * -1 means no tab is selected yet, so the first selection has nothing to clear.
         */
        int oldPosition = -1;

        // 点击标签时切换到tag中记录的页
        MyOnPageChangeListener(final ViewPager pager, View[] views) {
            this.views = views;

            for (int i = 0; i < views.length; i++) {
                views[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The tag must be a String holding a decimal page number, so "2" selects
                        // page 2. Any other tag throws on the cast or the parse.
                        pager.setCurrentItem(Integer.parseInt((String) view.getTag()));
                    }
                });
            }
        }

        public void setDefaultSelected() {
            if (oldPosition != -1) {
                views[oldPosition].setSelected(false);
            }
            // Assumes views holds at least one tab.
            views[0].setSelected(true);
            oldPosition = 0;
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (oldPosition != -1) {
                views[oldPosition].setSelected(false);
            }
            // The previous tab is cleared before the new one is marked, so at most one tab stays
            // selected. Moving from page 1 to page 3 unselects views[1] and then selects views[3].
            views[position].setSelected(true);
            oldPosition = position;
        }
    }


    /*
     * 加载布局，返回完成注册事件的view
     * listener 为要注册的listener
     * viewids 为要注册的view list
     * menuResId为xml资源文件id
     * */
    static View setupViewList(Context ctx, int menuResId, int[] viewids, View.OnClickListener listener) {
        //加载layout
        View layout = View.inflate(ctx, menuResId, null);
        return setupViewList(layout, viewids, listener);
    }

    static View setupViewList(View layout, int[] viewids, View.OnClickListener listener) {
        //获得view数组
        if (layout != null) {
            // Ids not found in layout are skipped silently. A null layout is returned unchanged
            // without reading viewids.
            for (int id : viewids) {
                View view = layout.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
        return layout;
    }

}
