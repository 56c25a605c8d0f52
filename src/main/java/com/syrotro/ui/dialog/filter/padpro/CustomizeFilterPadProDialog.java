/*
 * Shows a custom filter dialog for one column, where two conditions and their values are joined by
 * AND or OR. The constructor takes the anchor cell, the listener and the data type from the filter
 * popup. It then builds the views, resolves the model host and the condition list in initData, and
 * restores any stored rule in initSelectData; each step uses fields set by the one before it. On
 * confirm, customContentFilter turns the chosen labels into indexes of the condition list, stores
 * a FilterRule in the model host and asks the listener to apply it. Dropdown icons next to the
 * inputs offer the column's values taken from the popup.
 */
package com.syrotro.ui.dialog.filter.padpro;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.FilterSelectPopWindow;

import emo.book.model.AutoStatusHolder;
import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.main.MainApp;
import emo.main.Utils;
import emo.ss.embed.SheetView;
import emo.ss.explain.FilterPopup;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.TableFunction;
import emo.ss.model.event.ModelHost;
import emo.ss.model.event.ViewListener;
import emo.ss.model.data.FilterRule;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * 自定义筛选（文本筛选，数字筛选，日期筛选），都是通过这个弹窗
 */
public class CustomizeFilterPadProDialog extends Dialog implements View.OnClickListener {


    private Context mContext;
    private FilterPopup multiSelectPanel;           // 筛选面板显示渲染弹窗
    private int row;            // 当前单元格行索引
    private int column;         // 当前单元格列索引
    private int dataType;       // 数据类型，文本，数字，日期
    /**
     * 过滤状态容器
     */
    private ModelHost modelHost;
    private SheetView table;            // 表格组件
    private ViewListener filterPanelListener;       // 回调事件
    private TextView tv_dataType;
    private TextView tv_condition1;
    private TextView tv_condition2;
    private RadioGroup rg_operation;
    private TextView tv_ok, tv_cancel;

    private EditText et_content1, et_content2;
    private ImageView iv_content1, iv_content2;
    private RelativeLayout rl_input1;
    private RelativeLayout rl_input2;

    private int listIndex = -1;

    public CustomizeFilterPadProDialog(Context context, FilterPopup multiSelectPanel) {
        super(context);
        mContext = context;
        this.multiSelectPanel = multiSelectPanel;
        this.filterPanelListener = multiSelectPanel.getFilterCondition();
        this.row = multiSelectPanel.getAnchorRow();
        this.column = multiSelectPanel.getAnchorCol();
        this.dataType = multiSelectPanel.getSelectedIndex();
        initView();
        initData();
        initSelectData();
    }

    /**
     * 确定按钮点击后发现具体的过滤条件到modelHost中的过滤规则中,返回true表示正确；
     */
    private boolean customContentFilter() {
        FilterRule customRule = new FilterRule();
        // A first condition is required; with no label the user gets a toast and the method
        // returns false, so onClick keeps the dialog open.
        String arr1 = String.valueOf(tv_condition1.getText());
        if (arr1.equals("")) {
            Toast.makeText(mContext, R.string.yozo_ui_ss_text_filter_custom_prompt, Toast.LENGTH_SHORT).show();
            return false;
        }
        // 条件1
        int firstCondition = listConditions.indexOf(arr1);

        // 条件1内容
        String firstContent = String.valueOf(et_content1.getText()).trim();
        // The condition index is the label's position in listConditions. When the value is blank
        // and the index is 7 or more, the value becomes the wildcard * and the index is mapped by
        // parity: odd indexes become 1 and even ones become 2. So index 8 is stored as 2 and index
        // 9 as 1.
        if (firstContent.length() == 0 && firstCondition >= 7) {
            // 通配符：0个或多个字符
            firstContent = "*";
            firstCondition = (firstCondition & 1) != 0 ? 1 : 2;
        }
        customRule.setCompare1(firstCondition);
        customRule.setComData1(firstContent);

        // The second condition is optional: an empty or unknown label gives -1 from indexOf, which
        // is stored as is. The same blank-value wildcard mapping applies here.
        String arr2 = String.valueOf(tv_condition2.getText());
        //条件2
        int secondCondition = listConditions.indexOf(arr2);
        //条件2内容
        String secondContent = String.valueOf(et_content2.getText()).trim();
        if (secondContent.length() == 0 && secondCondition >= 7) {
            secondContent = "*";
            secondCondition = (secondCondition & 1) != 0 ? 1 : 2;
        }
        customRule.setCompare2(secondCondition);
        customRule.setComData2(secondContent);
        //true表示或者 false表示与
        customRule.setAndOrOr(rg_operation.getCheckedRadioButtonId() == R.id.radioButton_filter_operation_or);
        // The flag is cleared and the rule stored before customizeFilter runs, so the listener
        // sees the new rule. This dialog sends operator type 5, with where set to -1 and no key.
        modelHost.setFlag(false);
        modelHost.setModelData(customRule);
        customizeFilter(5, -1, null, false);
        return true;
    }

    /**
     * Forwards to the listener with the table, row and column captured in this dialog.
     */
    private void customizeFilter(int operatorType, int where, Object key, boolean fromPad) {
        filterPanelListener.onViewUpdate(table, row, column, operatorType, where, key, fromPad);
    }

    /**
     * Condition labels for the current data type; a label's position is the numeric compare code
     * saved in FilterRule and read back from it.
     */
    private List<String> listConditions = null;
    private String[] conditionArrays;
    /**
     * Column values from the popup, shown by the two dropdown icons; this stays null when the
     * popup has no items.
     */
    private String[] filterData;


    /**
     * 初始化数据
     */
    private void initData() {
        // 获取当前Activity下绑定的Table
        SheetView sheetView = MainApp.getInstance().getActiveTable();
        // The table comes from the active sheet view rather than from the popup, and that view's
        // model supplies the current sheet.
        table = sheetView;

        // 得到WorkBook对象及当前Sheet
        Workbook workbook = sheetView.getModel();
        Sheet sheet = workbook.getSheet();
        // 优先使用工作表上的过滤状态
        if (sheet.getAutoFilter() != null) {
            AutoStatusHolder asph = sheet.getAutoFilter();
            modelHost = asph.getAutoFilter();
        } else {
            //获取单元格所在表格的过滤状态
            TableFunction modelFunction = (TableFunction) workbook.getFunction(10);
            if (modelFunction != null) {
                FilterDoor doorFunction = modelFunction.findTableAt(sheet, row, column, row, column);
                if (doorFunction != null) {
                    AutoStatusHolder asph = doorFunction.getFilterState();
                    modelHost = asph.getAutoFilter();
                }
            }
        }
        // Types 0 and 1 share the content condition list, and any other type uses the date list.
        // The type label picks a separate string for 0, 1 and any other type, followed by a colon.
        conditionArrays = (dataType == 0
                || dataType == 1) ?
                mContext.getResources().getStringArray(R.array.filter_by_content)
                : mContext.getResources().getStringArray(R.array.filter_by_date);
        tv_dataType.setText((dataType == 0 ?
                mContext.getResources().getString(R.string.a0000_TYPE_ARRAY_1) : dataType == 1 ?
                mContext.getResources().getString(R.string.a0000_TYPE_ARRAY_3) : mContext.getResources().getString(R.string.a0000_TYPE_ARRAY_2)) +
                ":");
        listConditions = Arrays.asList(conditionArrays);

        // The early return leaves filterData null, and the dropdown popups then receive that null
        // array.
        Vector vector = multiSelectPanel.getItems();
        if (vector == null) {
            return;
        }
        filterData = (String[]) vector.toArray(new String[vector.size()]);
    }

    /**
     * 初始化选择过的内容（保留上次修改的状态）
     */
    private void initSelectData() {
        // When the model host already holds a rule, its two compare codes are used as indexes into
        // conditionArrays, both values are refilled and OR or AND is checked, so reopening shows
        // the last confirmed filter.
        FilterRule filterRule = modelHost.getModelData();
        listIndex = multiSelectPanel.getFilterType();

        if (filterRule != null) {
            tv_condition1.setText(conditionArrays[filterRule.getCompare1()]);
            tv_condition2.setText(conditionArrays[filterRule.getCompare2()]);
            et_content1.setText(filterRule.getComData1());
            et_content2.setText(filterRule.getComData2());
            rg_operation.check(filterRule.isAndOrOr() ? R.id.radioButton_filter_operation_or :
                    R.id.radioButton_filter_operation_and);
        }
    }

    private void initView() {
        setContentView(R.layout.yozo_ui_padpro_ss_dialog_filter_customize);
        tv_dataType = findViewById(R.id.textView_filter_dataType);
        tv_condition1 = findViewById(R.id.tv_filter_condition1);
        tv_condition2 = findViewById(R.id.tv_filter_condition2);

        rl_input1 = findViewById(R.id.rl_input1);
        rl_input2 = findViewById(R.id.rl_input2);

        et_content1 = findViewById(R.id.et_filter_input_content1);
        et_content2 = findViewById(R.id.et_filter_input_content2);

        iv_content1 = findViewById(R.id.iv_filter_input_content1);
        iv_content2 = findViewById(R.id.iv_filter_input_content2);

        tv_ok = findViewById(R.id.textView_filter_ok);
        tv_cancel = findViewById(R.id.textView_filter_cancel);
        rg_operation = findViewById(R.id.radioGroup_filter_operation);

        // The condition labels, both dropdown icons and both buttons go to onClick; the text
        // fields are read only on confirm.
        tv_condition1.setOnClickListener(this);
        tv_condition2.setOnClickListener(this);
        iv_content1.setOnClickListener(this);
        iv_content2.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

    }

    /**
     * The keyboard is hidden first, while the view is still attached and has a window token.
     */
    public void dismissDialog(View v) {

        hideSoftInputWindow(v);

        dismiss();
    }

    public void hideSoftInputWindow(View view) {

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.textView_filter_ok) {
            // A failed check keeps the dialog open; only a stored rule leads to dismissal.
            if (!customContentFilter()) {
                return;
            }
            dismissDialog(v);
        } else if (vid == R.id.textView_filter_cancel) {
            dismissDialog(v);
        } else if (vid == R.id.tv_filter_condition1 || vid == R.id.tv_filter_condition2) {

            hideSoftInputWindow(v);
            // One popup serves both condition labels. The chosen text goes into whichever label
            // was clicked, and customContentFilter later maps that text back to its index.
            FilterSelectPopWindow popWindow = new FilterSelectPopWindow(mContext, conditionArrays);
            popWindow.setViewWidth(Utils.dip2px(mContext, 137f));
            popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String content) {
                    ((TextView) v).setText(content);
                }
            });
            popWindow.showPopWindow(v, false);
        } else if (vid == R.id.iv_filter_input_content1) {
            hideSoftInputWindow(v);
            // The value list is anchored to the whole input row rather than to the icon, and a
            // pick replaces the text of the first field.
            FilterSelectPopWindow fiv1 = new FilterSelectPopWindow(mContext, filterData);
            fiv1.setViewWidth(Utils.dip2px(mContext, 137f));
            fiv1.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String content) {
                    et_content1.setText(content);
                }
            });
            fiv1.showPopWindow(rl_input1, false);
        } else if (vid == R.id.iv_filter_input_content2) {
            hideSoftInputWindow(v);
            // Works like the first dropdown, but fills the second field and anchors to the second
            // input row.
            FilterSelectPopWindow fiv2 = new FilterSelectPopWindow(mContext, filterData);
            fiv2.setViewWidth(Utils.dip2px(mContext, 137f));
            fiv2.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String content) {
                    et_content2.setText(content);
                }
            });
            fiv2.showPopWindow(rl_input2, false);
        }

    }
}
