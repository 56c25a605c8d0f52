/*
 * Feeds a list of AppInfo entries to an AdapterView. Each row shows an entry's icon and name, and
 * a tap on the row's container passes that entry and its position to the registered
 * OnAppInfoClickListener. The list is held by reference, so edits to it, or a new list from
 * setData, show only after the adapter is told its data changed.
 */
package com.syrotro.vivo.txtreader.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.vivo.txtreader.R;

import java.util.List;

public class FileShareAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> appInfoList;

    private OnAppInfoClickListener onAppInfoClickListener;

    /**
     * Instantiates a new File share adapter.
     *
     * @param context the context
     * @param appInfoList the app info list
     */
    public FileShareAdapter(Context context, List<AppInfo> appInfoList) {
        super();
        this.context = context;
        this.appInfoList = appInfoList;
    }

    @Override
    public int getCount() {
        return appInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so an id follows the row slot rather than the entry.
        return position;
    }

    public OnAppInfoClickListener getOnAppInfoClickListener() {
        return onAppInfoClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a new row only when no recycled view is supplied; otherwise the passed view
            // is rebound.
            convertView = View.inflate(context, R.layout.yozo_ui_share_list_item, null);
        }
        ImageView shareIcon = convertView.findViewById(R.id.iv_share_item_icon);
        TextView shareName = convertView.findViewById(R.id.tv_share_item_name);
        LinearLayout container = convertView.findViewById(R.id.ll_shareitem);
        if (appInfoList.size() > 0) {
            shareIcon.setImageDrawable(appInfoList.get(position).getAppIcon());
            shareName.setText(appInfoList.get(position).getAppName());
        }
        // A fresh listener is attached on every bind so a recycled row reports its current
        // position. The field is read at click time, so a listener set after binding still
        // receives taps.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAppInfoClickListener != null) {
                    onAppInfoClickListener.onItemClick(appInfoList.get(position), position);
                }
            }
        });

        return convertView;
    }

    /**
     * Sets data.
     *
     * @param appInfoList the app info list
     */
    public void setData(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    /**
     * Sets on app info click listener.
     *
     * @param onAppInfoClickListener the on app info click listener
     */
    public void setOnAppInfoClickListener(OnAppInfoClickListener onAppInfoClickListener) {
        this.onAppInfoClickListener = onAppInfoClickListener;
    }
}
