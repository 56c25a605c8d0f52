/*
 * Tablet filter popup for one spreadsheet column. It lists the column's values with counts and
 * lets the user tick values, search them by substring, sort, clear or select all. On Done it sends
 * the chosen values through the popup's filter listener at its anchor cell. Ticks live in each
 * FilterInfo's visible flag, which getView copies into the list's checked state. Searching shows a
 * subset holding the same FilterInfo objects, so ticks made while searching also change the full
 * list. Sorting, Done and Customize close the dialog.
 */
package com.syrotro.ui.dialog.filter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.MainTool;
import emo.ss.explain.FilterPopup;
import emo.ss.filter.FilterInfo;
import emo.ss.model.event.ViewListener;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 表格应用中平板上的筛选弹出框，包含输入框、排序、清除筛选和列表项筛选条件
 */
public class FilterDataPadDialog extends Dialog implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText et_text;
    private ImageView iv_clean;
    private ListView listView;
    private LinearLayout ll_asc, ll_desc, ll_customize, ll_clean;
    private TextView tv_select_all, tv_complete,tv_none;
    private Context mContext;
    private CheckBox cb_all;
    private ListViewAdapter adapter;
    /**
     * When true, getView forces the label to its cancel text and ticks the checkbox, whatever the
     * rows show.
     */
    private boolean isSelectAll = false;
    /**
     * When true, getView scans the current list and shows the select-all text and an unticked
     * checkbox if any item is unticked.
     */
    private boolean cancelSelectAll = false;
    private Handler mHandler = new Handler();
    /**
     * Reused search buffer: it is cleared and refilled on every search run and handed to the
     * adapter by reference.
     */
    private ArrayList<FilterInfo> newData = new ArrayList<>();
    /**
     * Full list of the column's values; the constructor replaces this initial empty list with the
     * caller's list.
     */
    private ArrayList<FilterInfo> filterList = new ArrayList<>();
    private ViewListener filterPanelListener;
    private FilterPopup multiSelectPanel;

    public FilterDataPadDialog(final Context context, final FilterPopup multiSelectPanel, final ArrayList<FilterInfo> list) {
        super(context);
        mContext = context;
        this.multiSelectPanel = multiSelectPanel;
        // Sort and Done requests go through this listener, together with the popup's anchor row
        // and column.
        filterPanelListener = multiSelectPanel.getFilterCondition();
        filterList = list;
        initView();
    }

    private void initView() {
        setContentView(R.layout.yozo_ui_ss_dialog_filter_minipad);
        ll_asc = findViewById(R.id.ll_ss_filter_asc);
        ll_desc = findViewById(R.id.ll_ss_filter_desc);
        ll_customize = findViewById(R.id.ll_ss_filter_customize);
        ll_clean = findViewById(R.id.ll_ss_filter_clean);
        tv_select_all = findViewById(R.id.tv_ss_filter_select_all);
        listView = findViewById(R.id.lv_ss_filter_data);
        tv_complete = findViewById(R.id.tv_ss_filter_complete);
        et_text = findViewById(R.id.edit_text_filter);
        iv_clean = findViewById(R.id.iv_clear_filter);
        cb_all = findViewById(R.id.checkbox_ss_filter_select_all);
        tv_none = findViewById(R.id.textView_no_result);
        ll_asc.setOnClickListener(this);
        ll_desc.setOnClickListener(this);
        ll_clean.setOnClickListener(this);
        ll_customize.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        iv_clean.setOnClickListener(this);
        cb_all.setOnClickListener(this);
        // Multiple-choice mode keeps one checked state per row, set through setItemChecked and
        // clearChoices and read back in getView.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        et_text.addTextChangedListener(this);
        // No adapter is made for a null or empty list, which is why several click handlers check
        // for a null adapter.
        if (filterList != null && filterList.size() > 0) {
            adapter = new ListViewAdapter(MainTool.getContext(), filterList);
            listView.setAdapter(adapter);
        }
    }

    private void setViewEnabled(View v, boolean isEnabled) {
        v.setEnabled(isEnabled);
        v.setAlpha(isEnabled ? 1.0F : 0.3F);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        iv_clean.setVisibility(s.toString().equals("") ? View.INVISIBLE : View.VISIBLE);
        // Each keystroke posts another search run 10 ms later on this dialog's handler. Every run
        // rebuilds its result from scratch, so extra runs only repeat the same work.
        mHandler.postDelayed(runnable, 10);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            newData.clear();
            String content = String.valueOf(et_text.getText());
            // Matching is a case-sensitive substring test on each name; for example, the query
            // "an" keeps "Bank" and "and" but not "AN".
            if(content != null && !content.equals("")) {
                for (int i = 0; i < filterList.size(); i++) {
                    if(String.valueOf(filterList.get(i).getName()).contains(content)){
                        newData.add(filterList.get(i));
                    }
                }
                adapter.setFilterDataList(newData);
            }else{
                adapter.setFilterDataList(filterList);
            }
            // With no matches, the empty-result text shows and the select-all checkbox is disabled
            // and dimmed.
            tv_none.setVisibility(adapter.getListData().size() == 0 ? View.VISIBLE : View.GONE);
            setViewEnabled(cb_all,adapter.getListData().size() == 0 ? false : true);
        }
    };


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_ss_filter_asc) {
            // Code 0 asks for an ascending sort at the popup's anchor cell; after the branch, the
            // dialog closes through the shared dismiss at the end.
            filterPanelListener.onViewUpdate(MainApp.getInstance().getActiveTable(), multiSelectPanel.getAnchorRow(), multiSelectPanel.getAnchorCol(), 0, -1, null, false);
        } else if (id == R.id.ll_ss_filter_desc) {
            // Code 1 asks for a descending sort, on the same path.
            filterPanelListener.onViewUpdate(MainApp.getInstance().getActiveTable(), multiSelectPanel.getAnchorRow(), multiSelectPanel.getAnchorCol(), 1, -1, null, false);
        } else if (id == R.id.ll_ss_filter_clean) {
            // Clear unticks every item currently listed, which during a search means only the
            // matches, and leaves the dialog open.
            tv_select_all.setText(v.getContext().getString(R.string.yozo_office_ss_filter_select_all));
            listView.clearChoices();
            if (adapter == null) return;
            for (int index = 0; index < adapter.getListData().size(); index++) {
                FilterInfo filterData = adapter.getListData().get(index);
                filterData.setVisible(false);
                adapter.getListData().set(index,filterData);
            }
            isSelectAll = false;
            cancelSelectAll = true;
            adapter.notifyDataSetChanged();
            return;
        } else if (id == R.id.ll_ss_filter_customize) {
            // Closes this popup first, then opens the custom filter dialog with the popup's items
            // copied into a String array. The copy relies on every item being a String.
            dismiss();
            if (multiSelectPanel.getItems() == null) return;
            String[] items = (String[]) multiSelectPanel.getItems().toArray(new String[multiSelectPanel.getItems().size()]);
            new CustomizeFilterPadDialog(mContext,MainApp.getInstance().getActiveTable(),multiSelectPanel,items).show();
            return;
        } else if (id == R.id.tv_ss_filter_select_all) {
            // The label's current text picks the action. The select-all text ticks every listed
            // item and switches the label to its cancel text; the cancel text does the reverse.
            if(adapter.getListData().size()<=0) return;
            String selectText = String.valueOf(tv_select_all.getText());
            if (selectText.equals(v.getContext().getString(R.string.yozo_office_ss_filter_select_all))) {
                for (int index = 0; index < adapter.getListData().size();index++) {
                    FilterInfo filterData = adapter.getListData().get(index);
                    filterData.setVisible(true);
                    adapter.getListData().set(index, filterData);
                }
                tv_select_all.setText(v.getContext().getString(R.string.yozo_office_ss_filter_select_all_cancel));
                isSelectAll = true;
                cancelSelectAll = false;
            }else if (selectText.equals(v.getContext().getString(R.string.yozo_office_ss_filter_select_all_cancel))) {
                tv_select_all.setText(v.getContext().getString(R.string.yozo_office_ss_filter_select_all));
                listView.clearChoices();
                for (int index = 0; index < adapter.getListData().size();index++) {
                    FilterInfo filterData = adapter.getListData().get(index);
                    filterData.setVisible(false);
                    adapter.getListData().set(index,filterData);
                }
                isSelectAll = false;
                cancelSelectAll = true;
            }
            if(adapter == null) return;
            adapter.notifyDataSetChanged();
            return;
        } else if (id == R.id.tv_ss_filter_complete) {
            // Collects the names of ticked items in the adapter's current list, so during a search
            // only ticked matches count.
            ArrayList<String> list = new ArrayList<String>();
            if(adapter != null && adapter.getListData().size() > 0){
                for (int i = 0; i < adapter.getListData().size(); i++) {
                    if(adapter.getListData().get(i).isVisible())list.add(adapter.getListData().get(i).getName());
                }
            }
            if(list.size() > 0){
                // Code 9 is used when the count equals all the popup's items, otherwise 10; for
                // example, 5 values with 3 ticked gives 10, and all 5 ticked gives 9.
                int item = list.size() == multiSelectPanel.getItems().size() ? 9 : 10;
                // hasBlank tells the listener whether the blank-cell entry is among the chosen
                // values.
                boolean hasBlank = list.contains(MainTool.getContext().getString(R.string.a0000_BLANK_STR));
                filterPanelListener.onViewUpdate(MainApp.getInstance().getActiveTable(), multiSelectPanel.getAnchorRow(), multiSelectPanel.getAnchorCol(), item, -1, list.toArray(), hasBlank);
            }else if(multiSelectPanel.isSelectAllOnEmpty()){
                boolean hasBlank = multiSelectPanel.getItems().contains(MainTool.getContext().getString(R.string.a0000_BLANK_STR));
                filterPanelListener.onViewUpdate(MainApp.getInstance().getActiveTable(), multiSelectPanel.getAnchorRow(), multiSelectPanel.getAnchorCol(), 9, -1, multiSelectPanel.getItems().toArray(), hasBlank);
            }
            listView.clearChoices();
        } else if (id == R.id.iv_clear_filter) {
            et_text.setText("");
            return;
        } else if (id == R.id.checkbox_ss_filter_select_all) {
            // The checkbox has already toggled when the click arrives, so isChecked gives the new
            // state. setChecked repeats it because getView also writes the checkbox.
            if(adapter == null || adapter.getListData().size() <= 0)return;
            if(cb_all.isChecked()){
                for (int index = 0; index < adapter.getListData().size(); index++) {
                    FilterInfo filterData = adapter.getListData().get(index);
                    filterData.setVisible(true);
                    adapter.getListData().set(index,filterData);
                }
                isSelectAll = true;
                cancelSelectAll = false;
                cb_all.setChecked(true);
            }else{
                listView.clearChoices();
                for (int index = 0; index < adapter.getListData().size(); index++) {
                    FilterInfo filterData = adapter.getListData().get(index);
                    filterData.setVisible(false);
                    adapter.getListData().set(index,filterData);
                }
                isSelectAll = false;
                cancelSelectAll = true;
                cb_all.setChecked(false);
            }
            adapter.notifyDataSetChanged();
            return;
        } else {
            // Other ids do nothing and keep the dialog open.
            return;
        }
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row tap sets the flags so that getView re-checks the whole list before choosing the
        // select-all label.
        isSelectAll = false;
        cancelSelectAll = true;
        if(adapter!=null) {
            FilterInfo filterData = adapter.getListData().get(position);
            // Toggles the tick of the row at this position in the current, possibly searched,
            // list.
            filterData.setVisible(!filterData.isVisible());
            adapter.getListData().set(position, filterData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over whichever list is current. It holds references to FilterInfo objects, so
     * changes to them show on the next redraw.
     */
    class ListViewAdapter extends BaseAdapter {

        ArrayList<FilterInfo> filterDataList;

        Vector listData;

        Context context;

        public ListViewAdapter(Context context, ArrayList<FilterInfo> list) {
            this.context = context;
            filterDataList = list;
        }

        public int getCount() {
            return filterDataList.size();
        }


        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Callers read and change items through this live list rather than through getItem.
         */
        public ArrayList<FilterInfo> getListData(){ return filterDataList; }

        public void setListData(Vector list) {
            listData = list;
            notifyDataSetInvalidated();
        }

        /**
         * Swaps the shown list and invalidates it so the ListView rebuilds all rows.
         */
        public void setFilterDataList(ArrayList<FilterInfo> list){
            filterDataList = list;
            notifyDataSetInvalidated();
        }

        class ViewHolder {
            TextView tv_filter_data, tv_count;
            ImageView iv_filter_select;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.yozo_ui_ss_listview_item_filter_minipad, null);
                viewHolder.tv_filter_data = view.findViewById(R.id.tv_ss_filter_data);
                viewHolder.iv_filter_select = view.findViewById(R.id.iv_ss_filter_select);
                viewHolder.tv_count = view.findViewById(R.id.tv_ss_filter_count);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_filter_data.setText(filterDataList.get(position).getName());
            viewHolder.tv_count.setText(filterDataList.get(position).getValue());
            // Copies the item's visible flag into the row's checked state, then styles the row
            // from that state.
            listView.setItemChecked(position, filterDataList.get(position).isVisible());
            // The label and checkbox are first set to the all-selected look, then reset if this
            // row is unticked. Without either flag, they therefore reflect only the last row
            // drawn.
            tv_select_all.setText(context.getString(R.string.yozo_office_ss_filter_select_all_cancel));
            cb_all.setChecked(true);
            if (listView.isItemChecked(position)) {
                viewHolder.iv_filter_select.setVisibility(View.VISIBLE);
                viewHolder.tv_filter_data.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_filter_item_selected));
            } else {
                viewHolder.iv_filter_select.setVisibility(View.INVISIBLE);
                viewHolder.tv_filter_data.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_filter_item_default));
                tv_select_all.setText(context.getString(R.string.yozo_office_ss_filter_select_all));
                cb_all.setChecked(false);
            }
            // The flags override the per-row result: isSelectAll forces the all-selected look.
            // cancelSelectAll only undoes that look when some item is unticked, so a fully ticked
            // list keeps the last row's look.
            if (isSelectAll) {
                tv_select_all.setText(context.getString(R.string.yozo_office_ss_filter_select_all_cancel));
                cb_all.setChecked(true);
            } else if (cancelSelectAll) {
                // 只要有一项未选中，就显示为"全选"
                for (FilterInfo filterData : filterDataList) {
                    if (!filterData.isVisible()) {
                        tv_select_all.setText(context.getString(R.string.yozo_office_ss_filter_select_all));
                        cb_all.setChecked(false);
                        break;
                    }
                }
            }
            return view;
        }
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
        super.dismiss();
    }

    /**
     * 弹框自定义显示位置
     */
    public void showDialog(int x,int y){
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = x; // 新位置X坐标
        lp.y = y; // 新位置Y坐标
        lp.dimAmount=0f;
        dialogWindow.setAttributes(lp);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        super.show();
    }
}
