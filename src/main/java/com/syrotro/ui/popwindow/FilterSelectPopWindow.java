/*
 * Drops a list of strings below an anchor view and reports the tapped string to a
 * FilterSelectItemClickListener, closing itself after each tap. The constructor builds the list
 * from the given array through a view-holder adapter. setViewWidth must be called before
 * showPopWindow, which sizes and places the popup relative to the anchor.
 */
package com.syrotro.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.main.SystemConfig;
import emo.main.Utils;
import emo.ss.beans.tabbar.MaxListView;

public class FilterSelectPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private Context mContext;
    private MaxListView listView;
    private SelectAdapter adapter;
    private String[] dataArrays;
    private int viewWidth;
    private View contentView;

    public FilterSelectPopWindow(Context context, String[] content){
        super(context);
        mContext = context;
        dataArrays = content;

        // Transparent background with focus and outside touch enabled, so a tap outside the popup
        // closes it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);

        initView();

    }

    private void initView() {
        contentView = View.inflate(mContext, R.layout.yozo_office_ss_filter_select,null);
        setContentView(contentView);

        listView = (MaxListView) contentView.findViewById(R.id.listView_filter_select);
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener a tap only closes the popup; position indexes dataArrays directly,
        // matching getItemId.
        if(mListener != null){
            mListener.onSelectItemClick(dataArrays[position]);
        }
        dismiss();
    }

    class SelectAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dataArrays.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row is inflated only when convertView is null, with its
            // TextView cached in the tag.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.yozo_office_ss_filter_select_item,null);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_content);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_content.setText(dataArrays[position]);
            return convertView;
        }

        class ViewHolder{
            TextView tv_content;
        }
    }


    private FilterSelectItemClickListener mListener = null;

    public void setItemClickListener(FilterSelectItemClickListener listener){
        mListener = listener;
    }

    public interface FilterSelectItemClickListener{
        void onSelectItemClick(String msg);
    }

    public void setViewWidth(int width){
        viewWidth = width;
    }

    public void showPopWindow(View parent,boolean isPad){
        int paddingLeft = (int) contentView.getPaddingLeft();
        contentView.getPaddingTop();

        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        int[] location2 = new int[2];
        parent.getLocationInWindow(location2);

        int x = 0;
        int y = 0;

        // x lines the list's inner edge up with the anchor by subtracting the content's left
        // padding; y drops it below the anchor's window position by 32dp on pad, otherwise by 28dp
        // on phone or 25dp.
        if(isPad){
            x = location2[0] - paddingLeft; // shift left by the content padding
            y = location2[1] + Utils.dip2px(mContext,32);
        }else{
            x = location2[0] - paddingLeft;
            y = location2[1] + Utils.dip2px(mContext,SystemConfig.PHONE ? 28 : 25);
        }

        // Width is viewWidth plus padding on both sides, so 200 with 8px padding gives 216; before
        // setViewWidth it is only the padding.
        setWidth(viewWidth + paddingLeft * 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);

    }
}
