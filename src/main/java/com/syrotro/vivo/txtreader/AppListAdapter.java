/*
 * Builds the chooser rows in code, reusing recycled rows and filling each one from its app's map.
 * The items are the maps themselves, and the ids are the positions.
 */
package com.syrotro.vivo.txtreader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The rows of the "open with" chooser: each app's icon ("appIcon") and name ("app_name"); an item
 * is the app's map, with "packageName" and "className" to start it.
 */
public class AppListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, Object>> apps;

    public AppListAdapter(Context context, List<Map<String, Object>> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled LinearLayout is reused; anything else gets a fresh row whose child 0 is
        // the ImageView and child 1 the TextView, which are the indexes the lines below rely on.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(new ImageView(context));
            row.addView(new TextView(context));
        }
        Map<String, Object> app = apps.get(position);
        Object icon = app.get("appIcon");
        ((ImageView) row.getChildAt(0)).setImageDrawable(icon instanceof Drawable ? (Drawable) icon : null);
        Object name = app.get("app_name");
        ((TextView) row.getChildAt(1)).setText(name == null ? "" : name.toString());
        return row;
    }
}
