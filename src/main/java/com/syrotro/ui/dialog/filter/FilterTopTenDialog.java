/*
 * Shows a dialog for a top-N filter on one sheet column: the user picks largest or smallest, a
 * count, and whether that count is items or a percent. The constructor inflates the views and then
 * fills them from the rule held by the model host, so the view lookup has to run first. On
 * confirm, onClick validates the count, writes a new FilterRule into the model host, notifies the
 * listener with the sheet view and the cell's row and column, and then closes the dialog.
 */
package com.syrotro.ui.dialog.filter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.FilterSelectPopWindow;

import emo.main.Utils;
import emo.ss.embed.SheetView;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.model.data.FilterRule;
import emo.ss.model.event.ModelHost;
import emo.ss.model.event.ViewListener;

/**
 * 根据top10筛选弹窗
 */
public class FilterTopTenDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tv_item_percent;
    private TextView tv_max_min;
    private TextView tv_ok;
    private TextView tv_cancel;
    private EditText et_input_count;

    private SheetView table;        // 表格组件
    private ViewListener filterPanelListener;       // 回调事件
    /**
     * 过滤状态容器
     */
    private ModelHost modelHost;
    /**
     * 当前单元格行索引
     */
    private int row;
    /**
     * 当前单元格列索引
     */
    private int column;

    /**
     * Each argument is kept exactly as given; row and column are passed back unchanged to the
     * listener when the rule is applied.
     */
    public FilterTopTenDialog(Context context, SheetView table, int row, int column,
                              ViewListener filterPanelListener, ModelHost modelHost) {
        super(context);
        mContext = context;
        this.table = table;
        this.row = row;
        this.column = column;
        this.filterPanelListener = filterPanelListener;
        this.modelHost = modelHost;
        initView();
        initTopData();
    }

    /**
     * 初始化话控件默认值
     */
    private void initTopData() {
        //弹窗默认值
        et_input_count.setText(String.valueOf(modelHost.getModelData().getHowMuch()));
        // The model host must be an AutoFilter for this cast to succeed. Operators 2 and 3 switch
        // the first label to the minimum text, and operators 3 and 6 switch the unit label to
        // percent. Any other value leaves the layout defaults in place.
        int operator = ((AutoFilter) (modelHost)).getCurrentOperator();
        switch (operator) {
            case 2:
                tv_max_min.setText(R.string.yozo_ui_ss_text_min);
                break;
            case 3:
                tv_max_min.setText(R.string.yozo_ui_ss_text_min);
                tv_item_percent.setText(R.string.yozo_ui_ss_text_percent);
                break;
            case 6:
                tv_item_percent.setText(R.string.yozo_ui_ss_text_percent);
                break;
        }
    }

    /**
     * Uses the window token of the clicked view, so any view inside this dialog can be passed in.
     */
    public void hideSoftInputWindow(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initView() {
        setContentView(R.layout.yozo_office_ss_filter_by_top_ten);
        tv_max_min = findViewById(R.id.tv_max_min);
        tv_item_percent = findViewById(R.id.tv_item_percent);
        tv_ok = findViewById(R.id.tv_ok);
        tv_cancel = findViewById(R.id.tv_cancel);
        et_input_count = findViewById(R.id.et_input_item_count);
        // Both option labels and both buttons are routed to onClick; the count field is read only
        // on confirm.
        tv_max_min.setOnClickListener(this);
        tv_item_percent.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Every click closes the keyboard first, so popups and toasts are not covered by it.
        hideSoftInputWindow(v);
        if (vid == R.id.tv_max_min) {
            // The picked text is written straight into the label, and confirm later compares that
            // label against string resources, so the array entries must match those resources
            // exactly.
            FilterSelectPopWindow popWindow = new FilterSelectPopWindow(mContext, mContext.getResources().getStringArray(R.array.filter_ten_top_max_min));
            popWindow.setViewWidth(Utils.dip2px(mContext, 85f));
            popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String content) {
                    tv_max_min.setText(content);
                }
            });
            popWindow.showPopWindow(v, false);
        } else if (vid == R.id.tv_item_percent) {
            FilterSelectPopWindow popWindow2 = new FilterSelectPopWindow(mContext, mContext.getResources().getStringArray(R.array.filter_ten_top_item_percent));
            popWindow2.setViewWidth(Utils.dip2px(mContext, 85f));
            popWindow2.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String content) {
                    tv_item_percent.setText(content);
                }
            });
            popWindow2.showPopWindow(v, false);
        } else if (vid == R.id.tv_cancel) {
            dismiss();
        } else if (vid == R.id.tv_ok) {
            String operator = String.valueOf(tv_max_min.getText());
            String howMuchStr = String.valueOf(et_input_count.getText());
            String unit = String.valueOf(tv_item_percent.getText());

            // An empty count is refused with a toast, and the dialog stays open.
            if (howMuchStr.equals("")) {
                Toast.makeText(mContext, R.string.yozo_ui_ss_text_top_ten_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            int howMuch = Integer.parseInt(howMuchStr);

            // The allowed range depends on the unit label: items allow 1 to 500, percent allows 1
            // to 100. For example, 150 passes as items but is refused as percent.
            if ((howMuch < 1 || howMuch > 500) && unit.equals(mContext.getString(R.string.yozo_ui_ss_text_item))) {
                Toast.makeText(mContext, R.string.yozo_ui_ss_text_top_ten_item_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            if ((howMuch < 1 || howMuch > 100) && unit.equals(mContext.getString(R.string.yozo_ui_ss_text_percent))) {
                Toast.makeText(mContext, R.string.yozo_ui_ss_text_top_ten_percent_limit, Toast.LENGTH_SHORT).show();
                return;
            }

            FilterRule topTenRule = new FilterRule();
            // The first flag is true for any label other than the maximum text, and the unit flag
            // is true for any text other than the item text, so a mismatch counts as minimum and
            // percent.
            topTenRule.setMiniOrMax(!operator.equals(mContext.getString(R.string.yozo_ui_ss_text_max)));
            topTenRule.setHowMuch(howMuch);
            topTenRule.setItemOrPer(!unit.equals(mContext.getString(R.string.yozo_ui_ss_text_item)));

            // The flag is cleared and the rule stored before the listener runs, so the update
            // reads the new rule.
            modelHost.setFlag(false);
            modelHost.setModelData(topTenRule);
            filterPanelListener.onViewUpdate(table, row, column, 6, 21, null, false);
            dismiss();
        }
    }
}
