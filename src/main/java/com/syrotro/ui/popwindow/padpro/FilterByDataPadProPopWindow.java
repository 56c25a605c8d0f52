/*
 * Shows a popup with a checkable list of the panel's values and a select-all box, and reapplies
 * the filter after each change. The constructor reads the listener, filter type and previously
 * checked positions, then initView builds the list. Every item tap or select-all click calls
 * autoFilterData, which collects the checked values and sends type 9 or 10 to the listener. The
 * ListView holds the checked state, and the adapter copies it into each row's checkbox and the
 * select-all box on every bind. The back arrow dismisses the popup and reopens the dialog at the
 * position last passed to showPopWindow.
 */
package com.syrotro.ui.popwindow.padpro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.filter.padpro.FilterPadProDialog;

import emo.main.MainTool;
import emo.main.Utils;
import emo.ss.beans.tabbar.MaxListView;
import emo.ss.explain.FilterPopup;
import emo.ss.model.event.ViewListener;

import java.util.ArrayList;
import java.util.Vector;

public class FilterByDataPadProPopWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;
    private View view;
    private ImageView iv_back;
    private TextView tv_type;
    private CheckBox cb_all;
    private MaxListView maxListView;
    private FilterAdapter filterAdapter;
    private FilterPopup multiSelectPanel;
    private ViewListener filterPanelListener;
    private FilterPadProDialog backView;
    /**
     * Vector from getItems, shared with the adapter; its elements are shown and sent as filter
     * keys through String.valueOf.
     */
    private Vector filterData;
    /**
     * Checked positions from the panel; they are applied once, on the first bind, when the filter
     * type is 10.
     */
    private int[] selIndexs;
    private int listIndex = -1;  //筛选类型 4：颜色筛选；9：全部选中；10：手动选择
    /**
     * Cleared after the stored positions are applied once, so later binds do not check them again.
     */
    private boolean isFirstShow = true;

    private int locationX;
    private int locationY;
    private boolean isViewBottom = true;
    private boolean isViewRight = true;

    public FilterByDataPadProPopWindow(Context context, FilterPopup multiSelectPanel) {
        super(context);
        this.mContext = context;
        this.multiSelectPanel = multiSelectPanel;
        filterPanelListener = multiSelectPanel.getFilterCondition();
        listIndex = multiSelectPanel.getFilterType();
        selIndexs = multiSelectPanel.getCheckedPositions();
        isFirstShow = true;

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);

        initView();
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_padpro_ss_popwindow_filter_by_data, null);
        setContentView(view);

        iv_back = view.findViewById(R.id.imageView_back);
        tv_type = view.findViewById(R.id.textView_filter_data_type);
        cb_all = view.findViewById(R.id.checkbox_select_all);
        maxListView = view.findViewById(R.id.view_filter_data);

        // A value of 0 picks the text label, 1 the digital label, and any other value the date
        // label.
        int filterIndex = multiSelectPanel.getSelectedIndex();
        tv_type.setText(
                filterIndex == 0 ? R.string.yozo_office_ss_text_filter_by_text :
                        filterIndex == 1 ? R.string.yozo_office_ss_text_filter_by_digital : R.string.yozo_office_ss_text_filter_by_date);
        filterData = multiSelectPanel.getItems();
        // Multiple-choice mode makes the ListView track checked positions, which autoFilterData
        // reads back through getCheckedItemPositions.
        maxListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        filterAdapter = new FilterAdapter(filterData);
        maxListView.setAdapter(filterAdapter);

        // 全部选中的筛选类型时，所有条目全部选中
        if (listIndex == 9 && backView != null && backView.getFilterType() == listIndex) {
            for (int i = 0; i < filterAdapter.getCount(); i++) {
                maxListView.setItemChecked(i, true);
            }
            cb_all.setChecked(true);
            filterAdapter.notifyDataSetChanged();
        }

        iv_back.setOnClickListener(this);
        maxListView.setOnItemClickListener(this);
        cb_all.setOnClickListener(this);
        // Measured here so showPopWindow can use getMeasuredHeight before the popup is first
        // shown.
        view.measure(0, 0);
    }

    /**
     * 实现自动筛选
     */
    private void autoFilterData() {
        // Calls onItemChanged first on every run, then sends either the checked values or, when
        // none are checked, possibly all values.
        filterPanelListener.onItemChanged(multiSelectPanel.getHost(), multiSelectPanel.getAnchorRow(), multiSelectPanel.getAnchorCol());
        int type = 9;
        if (maxListView.getCheckedItemCount() > 0) {
            SparseBooleanArray sparseBooleanArray = maxListView.getCheckedItemPositions();
            ArrayList<String> selKeys = new ArrayList<>();
            for (int i = 0; i < sparseBooleanArray.size(); i++) {
                // ListView can keep unchecked positions as false entries in this array, so only
                // true entries are collected.
                if (sparseBooleanArray.get(sparseBooleanArray.keyAt(i))) {
                    int key = sparseBooleanArray.keyAt(i);
                    if(key < 0 || key >= filterAdapter.getCount())
                        continue;
                    selKeys.add(String.valueOf(filterAdapter.getListData().get(sparseBooleanArray.keyAt(i))));
                }
            }

            // Fewer checked values than total values makes the type 10; for example 3 of 5 gives
            // 10, while 5 of 5 keeps 9.
            if (selKeys.size() != filterData.size()) {
                type = 10;
            }
            // The flag is true when the blank-string resource is among the selected keys.
            boolean isHaveEmptyVal = selKeys.contains(MainTool.getContext().getString(R.string.a0000_BLANK_STR));
			filterPanelListener.onViewUpdate(multiSelectPanel.getSheetView(), multiSelectPanel.getAnchorRow(), multiSelectPanel.getAnchorCol(), type, -1, selKeys.toArray(), isHaveEmptyVal);
        } else if (multiSelectPanel.isSelectAllOnEmpty()) {
            boolean isHaveEmptyVal1 = filterData.contains(MainTool.getContext().getString(R.string.a0000_BLANK_STR));
			filterPanelListener.onViewUpdate(multiSelectPanel.getSheetView(), multiSelectPanel.getAnchorRow(), multiSelectPanel.getAnchorCol(), 9, -1, filterData.toArray(), isHaveEmptyVal1);
        }

        // The dialog receives the type even when nothing was sent to the listener, and then it is
        // 9.
        if (backView != null)
            backView.showSelectFlag(type);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imageView_back) {
            dismiss();
            if (backView != null)
                backView.showDialog(locationX, locationY, isViewBottom, isViewRight);
        } else if (id == R.id.checkbox_select_all) {
            // The click has already toggled the box, so isChecked gives the new state.
            if (cb_all.isChecked()) {
                // 设置条目全部选中
                for (int i = 0; i < filterAdapter.getCount(); i++) {
                    maxListView.setItemChecked(i, true);
                }
            } else {
                // 清空item选择
                maxListView.clearChoices();
            }
            // The refresh comes before filtering so the row checkboxes match the ListView state.
            filterAdapter.notifyDataSetChanged();
            autoFilterData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (filterAdapter != null) {
            autoFilterData();
            filterAdapter.notifyDataSetChanged();
        }
    }

    public void setBackView(FilterPadProDialog backView) {
        this.backView = backView;
    }

    /**
     * Uses the same positioning as the color popup and stores the arguments for the back arrow.
     */
    public void showPopWindow(View parent, int x, int y, boolean isViewBottom, boolean isViewRight) {
        int viewLeft = view.getPaddingLeft();
        int viewTop = view.getPaddingTop();

        setWidth(Utils.dip2px(mContext, 207));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.locationX = x;
        this.locationY = y;
        this.isViewBottom = isViewBottom;
        this.isViewRight = isViewRight;

        int startX = isViewRight ? x - viewLeft : x + viewLeft;
        int startY = isViewBottom ? y - viewTop
                : y - (view.getMeasuredHeight() - Utils.dip2px(mContext, 240.5f))+viewTop;
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, startX, startY);

        // 重置数据选中状态
        if (backView != null && backView.getFilterType() == 4) {
            if (maxListView != null && filterAdapter != null) {
                maxListView.clearChoices();
                filterAdapter.notifyDataSetChanged();
            }
        }
    }

    //筛选数据的适配器
    class FilterAdapter extends BaseAdapter {

        /**
         * Same Vector as filterData, so positions here are indices into the panel's values.
         */
        Vector listData;

        public FilterAdapter(Vector listData) {
            this.listData = listData;
        }

        @Override
        public int getCount() {
            return listData != null ? listData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null, and getItemId returns 0; values are read through getListData instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public Vector getListData() {
            return listData;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.yozo_ui_padpro_ss_popwindow_filter_by_data_item, null);
                viewHolder.tv_filter_data = convertView.findViewById(R.id.textView_filter_data);
                viewHolder.cb_filter = convertView.findViewById(R.id.checkBox_filter);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 手动选择时，首次显示预先选中已选条目
            if (listIndex == 10 && selIndexs != null && selIndexs.length > 0 && isFirstShow) {
                for (int i = 0; i < selIndexs.length; i++) {
                    maxListView.setItemChecked(selIndexs[i], true);
                }

                isFirstShow = false;
            }

            // Each bind copies the ListView state; the select-all box is checked only when the
            // checked count equals the number of values.
            viewHolder.cb_filter.setChecked(maxListView.isItemChecked(position));
            cb_all.setChecked(maxListView.getCheckedItemCount() == listData.size());

            if (listData.get(position) != null)
                viewHolder.tv_filter_data.setText(String.valueOf(listData.get(position)));

            return convertView;
        }
    }

    /**
     * Cached in the row view's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv_filter_data;
        CheckBox cb_filter;
    }
}
