/*
 * Takes the page count from the browser kit, or 0 without one, and gives each position a PageView.
 * A recycled PageView is reused; otherwise a new one is made to fit the parent's current width and
 * height.
 */
package com.sysafen.browser.pg;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sysafen.browser.BrowserKit;

/**
 * The slides of the open presentation, one PageView each, for the reader.
 */
public class PageAdapter extends BaseAdapter {

    private final Context context;
    private final BrowserKit browserKit;

    public PageAdapter(Context context, BrowserKit browserKit) {
        this.context = context;
        this.browserKit = browserKit;
    }

    @Override
    public int getCount() {
        return browserKit == null ? 0 : browserKit.getPageSum();
    }

    @Override
    public Object getItem(int position) {
        // The item is the page index itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageView pageView;
        if (convertView instanceof PageView) {
            pageView = (PageView) convertView;
        } else {
            pageView = new PageView(context, browserKit, new Point(parent.getWidth(), parent.getHeight()));
        }
        // A reused view keeps the parent size it was made with; setPage skips redrawing when the
        // view already shows this page at this size.
        pageView.setPage(position, browserKit.getPageWidth(), browserKit.getPageHeight());
        return pageView;
    }
}
