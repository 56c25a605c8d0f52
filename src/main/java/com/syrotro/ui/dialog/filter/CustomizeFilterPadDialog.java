/*
 * Shows a compact filter dialog for one spreadsheet column. The user can filter by up to two
 * conditions joined by AND or OR, by above or below average, through FilterTopTenDialog, or by a
 * fill or font colour. The constructor reads the anchor cell, the colour data and a ViewListener
 * from the FilterPopup, finds a ModelHost in the sheet's or table's filter state, then runs
 * initView, initSelectData and initColorData in that order. Every choice goes to the listener
 * through customizeFilter; custom conditions are first stored as a FilterRule on the ModelHost.
 * ColorRecyclerViewAdapter draws the swatches and reports taps back to the dialog.
 */
package com.syrotro.ui.dialog.filter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.a.a.g;
import com.android.a.a.aa;
import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.FilterSelectPopWindow;

import emo.book.model.AutoStatusHolder;
import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.main.Utils;
import emo.ss.beans.tabbar.MaxRecyclerView;
import emo.ss.embed.SheetView;
import emo.ss.explain.FilterPopup;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.TableFunction;
import emo.ss.lookup.CellLookup;
import emo.ss.model.data.FilterRule;
import emo.ss.model.event.ModelHost;
import emo.ss.model.event.ViewListener;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class CustomizeFilterPadDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View mDialogLayout;

    private RadioButton rb_date;
    private RadioButton rb_digital;
    private RadioButton rb_text;
    private RadioButton rb_color;

    /**
     * 按颜色筛选部分
     */
    private LinearLayout ll_filter_color;
    private MaxRecyclerView recyclerView;
    private TextView tv_filter_color_type;

    /**
     * 按数字筛选
     */
    private RelativeLayout ll_filter_by_digital;
    private TextView tv_ten_items;
    private TextView tv_above_average;
    private TextView tv_below_average;


    private TextView tv_condition1;
    private TextView tv_condition2;
    private RadioGroup rg_and_or;
    private RadioButton rb_and;
    private RadioButton rb_or;
    private RelativeLayout rl_input1;
    private RelativeLayout rl_input2;
    private EditText et_content1;
    private EditText et_content2;
    private ImageView iv_content1;
    private ImageView iv_content2;
    private TextView tv_back;
    private TextView tv_ok;
    private String[] conditionArrays;
    private ColorRecyclerViewAdapter mViewAdapter;
    /**
     * Colours from getRGB() of each non-null fontColors entry; a null entry is inserted at index
     * 0, so it is drawn as the first swatch.
     */
    private Vector<Integer> vectorFontColor = new Vector<>();
    /**
     * Swatch colours for fillIndexs, built the same way: an index with no lookup entry is inserted
     * as null at the front and sets havaNoFill.
     */
    private Vector<Integer> vectorFillColor = new Vector<>();
    /**
     * Set only by a swatch tap; OK applies a colour filter only when this is true, and it is
     * cleared after every OK press.
     */
    private boolean isSelectColor = false;
    /**
     * Holds a fill index (Integer, or null for the no-fill swatch) in cell colour mode, or an RGB
     * value in font colour mode, ready for customizeFilter.
     */
    private Object filter_select = null;
    private boolean isAnd = true;
    private Context mContext;
    private SheetView table;
    private FilterPopup multiSelectPanel;
    private List<String> listConditions = null;
    /**
     * Taken from multiSelectPanel.isDirty(); when false, initView hides the colour section and
     * disables rb_color.
     */
    private boolean isSupportColor = false;
    /**
     * Tells the tap handler that position 0 is the no-fill swatch, so every later position is
     * shifted by one against fillIndexs.
     */
    private boolean havaNoFill = false;
    /**
     * Both stay -1 until initSelectData copies the popup's filter type and active column;
     * initColorData reads them to restore a colour selection.
     */
    private int listIndex = -1;
    private int compIndex = -1;

    private int row, column;
    private String[] filterData;
    private int[] fillIndexs;
    private com.android.a.a.g[] fontColors;
    private int dataType;
    private ViewListener filterPanelListener;
    private ModelHost modelHost;

    /**
     * All column data comes from multiSelectPanel; filterData only feeds the value pickers next to
     * the two input fields.
     */
    public CustomizeFilterPadDialog(Context context, SheetView table, FilterPopup multiSelectPanel, String[] filterData) {
        super(context);
        mContext = context;
        this.table = table;
        this.multiSelectPanel = multiSelectPanel;
        row = multiSelectPanel.getAnchorRow();
        column = multiSelectPanel.getAnchorCol();
        this.filterData = filterData;
        fillIndexs = multiSelectPanel.getFilterIndices();
        fontColors = multiSelectPanel.getColors();
        dataType = multiSelectPanel.getSelectedIndex();
        filterPanelListener = multiSelectPanel.getFilterCondition();
        isSupportColor = multiSelectPanel.isDirty();

        Workbook workbook = table.getModel();
        Sheet book = workbook.getSheet();
        AutoStatusHolder helper;
        // Uses the sheet's auto-filter when present; otherwise it looks up function 10 as a
        // TableFunction and the table covering the single anchor cell. Later calls on modelHost
        // need one of these branches to set it.
        if (book.getAutoFilter() != null) {
            helper = book.getAutoFilter();
            modelHost = helper.getAutoFilter();
        } else {
            TableFunction dialogFunction = (TableFunction) workbook.getFunction(10);
            if (dialogFunction != null) {
                FilterDoor dialog = dialogFunction.findTableAt(book, row, column, row, column);
                if (dialog != null) {
                    helper = dialog.getFilterState();
                    modelHost = helper.getAutoFilter();
                }
            }
        }
        // Order matters: initView binds the views and sets conditionArrays, initSelectData fills
        // them and sets listIndex and compIndex, and initColorData relies on both.
        initView();
        initSelectData();
        initColorData();
    }

    /**
     * 自定义筛选
     */
    private boolean customContentFilter() {
        // An empty first condition shows a toast and returns false, so onClick keeps the dialog
        // open. Conditions are stored as their index in listConditions, the same order
        // initSelectData uses to turn them back into text.
        FilterRule customFilter = new FilterRule();
        String type1Str = String.valueOf(tv_condition1.getText());
        if (type1Str.equals("")) {
            Toast.makeText(mContext, R.string.yozo_ui_ss_text_filter_custom_prompt, Toast.LENGTH_SHORT).show();
            return false;
        }
        int type1 = listConditions.indexOf(type1Str);
        String content1 = String.valueOf(et_content1.getText());
        content1 = content1.trim();
        // A condition at index 7 or above with empty input becomes compare 1 (odd index) or 2
        // (even index) with "*" as data; for example index 7 turns into 1 and index 8 into 2.
        if (content1.length() == 0 && type1 >= 7) {
            if ((type1 & 1) != 0) {
                type1 = 1;
            } else {
                type1 = 2;
            }
            content1 = "*";
        }
        customFilter.setCompare1(type1);
        customFilter.setComData1(content1);

        String type2Str = String.valueOf(tv_condition2.getText());
        // The second condition may be left blank; indexOf then gives -1, and that value is stored
        // unchanged.
        int type2 = listConditions.indexOf(type2Str);
        String content2 = String.valueOf(et_content2.getText());
        content2 = content2.trim();
        if (content2.length() == 0 && type2 >= 7) {
            if ((type2 & 1) != 0) {
                type2 = 1;
            } else {
                type2 = 2;
            }
            content2 = "*";
        }
        customFilter.setCompare2(type2);
        customFilter.setComData2(content2);

        // The rule's flag is true for OR, the inverse of isAnd; initSelectData reads it back the
        // same way.
        customFilter.setAndOrOr(!isAnd);
        modelHost.setFlag(false);
        modelHost.setModelData(customFilter);
        customizeFilter(5, -1, null, false);
        return true;
    }


    /**
     * Single exit point for every filter action: it forwards the anchor row and column with the
     * type, subtype and value to the popup's ViewListener.
     */
    private void customizeFilter(int type, int subType, Object filterValue, boolean isSimple) {
        filterPanelListener.onViewUpdate(table, row, column, type, subType, filterValue, isSimple);
    }


    /**
     * Maps the label text back to a mode by comparing it with the resource strings: cell colour
     * gives 0, font colour gives 1, and any other text (such as the layout's default) falls back
     * to 0.
     */
    private int getFilterColorType() {
        String type = String.valueOf(tv_filter_color_type.getText());
        if (type.equals(mContext.getString(R.string.yozo_office_ss_text_filter_cell_color)))
            return 0;
        else if (type.equals(mContext.getString(R.string.yozo_office_ss_text_filter_font_color)))
            return 1;
        return 0;
    }

    /**
     * Builds both colour lists, picks which one to show, restores any saved colour selection, and
     * wires swatch taps to filter_select.
     */
    private void initColorData() {
        vectorFontColor.clear();
        vectorFillColor.clear();
        if (fillIndexs != null) {
            int length = fillIndexs.length;
            for (int i = 0; i < length; i++) {
                com.android.a.a.aa entry = CellLookup.getEntry(table.getModel(), fillIndexs[i]);
                if (entry instanceof com.android.a.a.g) {
                    vectorFillColor.add(((com.android.a.a.g) entry).getRGB());
                } else {
                    if (entry == null) {
                        havaNoFill = true;
                        vectorFillColor.add(0, null);
                    }
                }
            }
        }

        if (fontColors != null) {
            int length = fontColors.length;
            for (int i = 0; i < length; i++) {
                if (fontColors[i] != null) {
                    vectorFontColor.add(fontColors[i].getRGB());
                } else {
                    vectorFontColor.add(0, null);
                }
            }
        }

        int selection = -1;
        Vector<Integer> vector = new Vector<>();
        // The font list is shown only when it holds at least two colours; for example, three font
        // colours show the font list, and a single one shows the fill list.
        vector.addAll(vectorFontColor.size() < 2 ? vectorFillColor : vectorFontColor);
        // A filter type of 4 means a colour filter is being restored: the mode label follows
        // compIndex (0 for cell colour) and the checked swatch is recomputed.
        if (listIndex == 4) {
            rb_color.setChecked(true);
            if (compIndex == 0) {
                tv_filter_color_type.setText(mContext.getString(R.string.yozo_office_ss_text_filter_cell_color));
            } else {
                tv_filter_color_type.setText(mContext.getString(R.string.yozo_office_ss_text_filter_font_color));
            }
            int[] param = multiSelectPanel.getCheckedPositions();
            if (param != null && param.length > 0) {
                // When param[0] is 0, param[1] holds the saved fill index (cell mode) or RGB value
                // (font mode); any other param[0] selects swatch 0 of the list for compIndex.
                if (param[0] == 0) {
                    // The labelled block lets a missing fill index skip the selection while the
                    // list is still shown.
                    color_auto:
                    {
                        vector.clear();
                        if (compIndex == 0) {
                            vector.addAll(vectorFillColor);
                            int index = -1;
                            // Finds where the saved fill index sits in fillIndexs, then looks that
                            // entry up again to find its swatch by colour.
                            if (fillIndexs != null && fillIndexs.length > 0) {
                                int length = fillIndexs.length;
                                for (int i = 0; i < length; i++) {
                                    if (fillIndexs[i] == param[1]) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                            // 所选填充色已不在列表中时不做选中
                            if (index == -1) {
                                break color_auto;
                            }
                            com.android.a.a.aa entry = CellLookup.getEntry(table.getModel(), fillIndexs[index]);

                            if (entry instanceof com.android.a.a.g) {
                                selection = vectorFillColor.indexOf(((com.android.a.a.g) entry).getRGB());
                            } else {
                                // A saved index with no lookup entry matches the no-fill swatch,
                                // which exists only when havaNoFill put it at position 0.
                                if (entry == null && havaNoFill) {
                                    selection = 0;
                                }
                            }
                        } else {
                            vector.addAll(vectorFontColor);
                            selection = vectorFontColor.indexOf(param[1]);
                        }
                    }
                } else {
                    selection = 0;
                    vector.clear();
                    vector.addAll(compIndex == 0 ? vectorFillColor : vectorFontColor);
                }
            }
        }
        mViewAdapter = new ColorRecyclerViewAdapter(mContext, vector);
        // No notify is needed yet because the adapter is set on recyclerView only on the next
        // line.
        mViewAdapter.setSelectedPosition(selection, false);
        recyclerView.setAdapter(mViewAdapter);
        // A tap checks rb_color, records the filter value for the current mode, and redraws with
        // the tapped swatch highlighted.
        mViewAdapter.setOnRecyclerViewItemClickListener(new CustomizeFilterDialog.OnRecyclerViewItemClickListener() {
            @Override
            public void OnViewItemClick(int position) {
                isSelectColor = true;
                rb_color.setChecked(true);
                int colorType = getFilterColorType();
                if (colorType == 0) {
                    // With a no-fill swatch, position 0 yields null and position p yields
                    // fillIndexs[p - 1] (position 2 gives fillIndexs[1]); without it, position p
                    // maps straight to fillIndexs[p].
                    Integer color_type_index = havaNoFill
                            ? (position == 0 ? null : Integer.valueOf(fillIndexs[position - 1]))
                            : Integer.valueOf(fillIndexs[position]);
                    filter_select = color_type_index;
                } else if (colorType == 1) {
                    filter_select = vectorFontColor.get(position);
                }
                mViewAdapter.setSelectedPosition(position, true);
            }
        });
    }

    /**
     * Prefills the condition pickers, inputs and AND/OR choice from the stored FilterRule, unless
     * the popup reports a colour filter (type 4), which initColorData restores instead.
     */
    private void initSelectData() {
        FilterRule filterRule = modelHost.getModelData();
        listIndex = multiSelectPanel.getFilterType();
        compIndex = multiSelectPanel.getActiveColumn();
        if (listIndex != 4 && filterRule != null) {
            boolean isAnd;
            // getCompare1 and getCompare2 are used as indexes into conditionArrays, so they must
            // lie in its range.
            tv_condition1.setText(conditionArrays[filterRule.getCompare1()]);
            tv_condition2.setText(conditionArrays[filterRule.getCompare2()]);
            et_content1.setText(filterRule.getComData1());
            et_content2.setText(filterRule.getComData2());
            if (filterRule.isAndOrOr()) {
                rg_and_or.check(R.id.rb_filter_or);
                isAnd = false;
            } else {
                rg_and_or.check(R.id.rb_filter_and);
                isAnd = true;
            }
            // The local isAnd hides the field inside this block and is copied to it here.
            this.isAnd = isAnd;
        }
    }

    /**
     * Inflates the layout, binds the views and routes clicks to onClick; dataType then picks which
     * type radio is fixed and which condition list is used.
     */
    private void initView() {
        mDialogLayout = View.inflate(mContext, R.layout.yozo_ui_ss_filter_by_customize_layout_minipad, null);
        setContentView(mDialogLayout);

        recyclerView = mDialogLayout.findViewById(R.id.recyclerview_ss_filter_color);
        // Colour swatches are laid out six per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 6);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        tv_back = mDialogLayout.findViewById(R.id.tv_ss_customize_back);
        tv_ok = mDialogLayout.findViewById(R.id.tv_ss_filter_ok);
        rb_date = mDialogLayout.findViewById(R.id.rb_filter_by_date);
        rb_digital = mDialogLayout.findViewById(R.id.rb_filter_by_digital);
        rb_text = mDialogLayout.findViewById(R.id.rb_filter_by_text);
        rb_color = mDialogLayout.findViewById(R.id.rb_filter_by_color);


        ll_filter_by_digital = mDialogLayout.findViewById(R.id.ll_filter_by_digital);
        tv_ten_items = mDialogLayout.findViewById(R.id.tv_ten_items);
        tv_above_average = mDialogLayout.findViewById(R.id.tv_above_average);
        tv_below_average = mDialogLayout.findViewById(R.id.tv_below_average);


        tv_condition1 = mDialogLayout.findViewById(R.id.tv_filter_condition1);
        tv_condition2 = mDialogLayout.findViewById(R.id.tv_filter_condition2);
        rg_and_or = mDialogLayout.findViewById(R.id.rg_filter_and_or);
        rb_and = mDialogLayout.findViewById(R.id.rb_filter_and);
        rb_or = mDialogLayout.findViewById(R.id.rb_filter_or);
        rl_input1 = mDialogLayout.findViewById(R.id.rl_input1);
        rl_input2 = mDialogLayout.findViewById(R.id.rl_input2);
        et_content1 = mDialogLayout.findViewById(R.id.et_filter_input_content1);
        et_content2 = mDialogLayout.findViewById(R.id.et_filter_input_content2);
        iv_content1 = mDialogLayout.findViewById(R.id.iv_filter_input_content1);
        iv_content2 = mDialogLayout.findViewById(R.id.iv_filter_input_content2);

        ll_filter_color = mDialogLayout.findViewById(R.id.ll_ss_filter_by_color);
        tv_filter_color_type = mDialogLayout.findViewById(R.id.tv_filter_color_type);
        // The colour type selector starts disabled and is enabled further down only when both
        // colour lists have more than one entry.
        tv_filter_color_type.setEnabled(false);
        tv_filter_color_type.setClickable(false);

        tv_ok.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_ten_items.setOnClickListener(this);
        tv_above_average.setOnClickListener(this);
        tv_below_average.setOnClickListener(this);
        tv_condition1.setOnClickListener(this);
        tv_condition2.setOnClickListener(this);
        iv_content1.setOnClickListener(this);
        iv_content2.setOnClickListener(this);
        tv_filter_color_type.setOnClickListener(this);
        rg_and_or.setOnCheckedChangeListener(this);

        // Only the radio that matches dataType stays checked; the other type radios lose their
        // clickability. Text (0) and date (2) also hide the numeric shortcuts, and date uses its
        // own condition list.
        if (dataType == 0) {
            rb_text.setChecked(true);
            rb_text.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_item_default));
            rb_date.setChecked(false);
            rb_date.setClickable(false);
            rb_digital.setChecked(false);
            rb_digital.setClickable(false);

            ll_filter_by_digital.setVisibility(View.GONE);
            conditionArrays = mContext.getResources().getStringArray(R.array.filter_by_content);
        } else if (dataType == 1) {
            rb_digital.setChecked(true);
            rb_digital.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_item_default));
            rb_text.setChecked(false);
            rb_text.setClickable(false);
            rb_date.setChecked(false);
            rb_date.setClickable(false);
            conditionArrays = mContext.getResources().getStringArray(R.array.filter_by_content);
        } else if (dataType == 2) {
            rb_date.setChecked(true);
            rb_date.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_item_default));
            rb_text.setChecked(false);
            rb_text.setClickable(false);
            rb_digital.setChecked(false);
            rb_digital.setClickable(false);

            ll_filter_by_digital.setVisibility(View.GONE);
            conditionArrays = mContext.getResources().getStringArray(R.array.filter_by_date);
        }
        // listConditions views conditionArrays as a List so customContentFilter can turn the
        // chosen text back into an index with indexOf.
        listConditions = Arrays.asList(conditionArrays);

        // With a single font colour, the cell colour label is set only when there are at least two
        // fill indices; otherwise the method returns with the layout's default label.
        if (isSupportColor && (fillIndexs != null || fontColors != null)) {

            if (fontColors == null || fontColors.length == 1) {
                if (fillIndexs == null || fillIndexs.length <= 1) {
                    return;
                }
                tv_filter_color_type.setText(R.string.yozo_office_ss_text_filter_cell_color);
                return;
            }
            tv_filter_color_type.setText(R.string.yozo_office_ss_text_filter_font_color);
            // The mode can only be switched when both lists have more than one entry; the
            // right-hand arrow drawable marks the label as tappable.
            if (fillIndexs != null && fontColors != null && fillIndexs.length > 1 && fontColors.length > 1) {
                tv_filter_color_type.setEnabled(true);
                tv_filter_color_type.setClickable(true);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.yozo_ui_icon_arrow_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_filter_color_type.setCompoundDrawables(null, null, drawable, null);
            }
        } else {
            // INVISIBLE keeps the colour section's space in the layout while hiding it.
            ll_filter_color.setVisibility(View.INVISIBLE);
            rb_color.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_default));
            rb_color.setChecked(false);
            rb_color.setClickable(false);
        }
    }


    /**
     * Resets havaNoFill, hides the keyboard through the view's window token, then dismisses.
     */
    public void dismissDialog(View view) {
        havaNoFill = false;
        hideSoftInputWindow(view);
        dismiss();
    }

    public void hideSoftInputWindow(View winView) {
        InputMethodManager imm = (InputMethodManager) winView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(winView.getWindowToken(), 0);
    }

    /**
     * Keeps isAnd in step with the AND/OR radio group; customContentFilter reads it when OK is
     * pressed.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_filter_and) {
            isAnd = true;
        } else if (checkedId == R.id.rb_filter_or) {
            isAnd = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ss_customize_back) {
            dismissDialog(v);
        } else if (id == R.id.tv_ss_filter_ok) {
            // In colour mode the dialog closes first, and a filter is sent only if a swatch was
            // tapped since the last OK. In condition mode it closes only after customContentFilter
            // succeeds.
            if (rb_color.isChecked()) {
                dismissDialog(v);
                if (isSelectColor) {
                    customizeFilter(4, getFilterColorType(), filter_select, false);
                }
            } else {
                if (customContentFilter()) {
                    dismissDialog(v);
                }
            }
            isSelectColor = false;
        } else if (id == R.id.tv_filter_color_type) {
            hideSoftInputWindow(v);
            // The label text before the popup opens is captured, so picking the same mode again
            // changes nothing.
            final String lastColorType = String.valueOf(tv_filter_color_type.getText());
            FilterSelectPopWindow colorPopWindow = new FilterSelectPopWindow(mContext, mContext.getResources()
                    .getStringArray(R.array.filter_by_color_type));
            // The popup is 44 dp narrower than the dialog.
            colorPopWindow.setViewWidth(mContext.getResources().getDimensionPixelSize(R.dimen
                    .yozo_ui_custom_filter_dialog_minipad_width) - Utils.dip2px(mContext, 44.0F));
            colorPopWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String selectText) {
                    if (!lastColorType.equals(selectText)) {
                        tv_filter_color_type.setText(selectText);
                        rb_color.setChecked(true);
                        if (mViewAdapter != null) {
                            // Switching modes clears the highlight and swaps in the other list
                            // without rebuilding the adapter.
                            mViewAdapter.setSelectedPosition(-1, false);
                            mViewAdapter.setVectorData(getFilterColorType() == 0 ?
                                    vectorFillColor : vectorFontColor);
                        }
                    }
                }
            });
            colorPopWindow.showPopWindow(v, true);
        } else if (id == R.id.tv_ten_items) {
            dismissDialog(v);
            // Average shortcuts send type 6, with subtype 22 for above and 23 for below; the
            // top-ten button opens FilterTopTenDialog with the same anchor, listener and ModelHost
            // instead.
            new FilterTopTenDialog(mContext, table, row, column, filterPanelListener, modelHost).show();
        } else if (id == R.id.tv_above_average) {
            dismissDialog(v);
            customizeFilter(6, 22, null, false);
        } else if (id == R.id.tv_below_average) {
            dismissDialog(v);
            customizeFilter(6, 23, null, false);
        } else {
            // Both condition labels share one picker over conditionArrays, and the picked text is
            // written into whichever label was tapped.
            if (id == R.id.tv_filter_condition1 || id == R.id
                    .tv_filter_condition2) {
                hideSoftInputWindow(v);
                FilterSelectPopWindow operationPopWindow = new FilterSelectPopWindow(mContext, conditionArrays);
                operationPopWindow.setViewWidth(Utils.dip2px(mContext, 128.0F));
                operationPopWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                    @Override
                    public void onSelectItemClick(String selectText) {
                        ((TextView) v).setText(selectText);
                    }
                });
                operationPopWindow.showPopWindow(v, true);
            } else if (id == R.id.iv_filter_input_content1) {
                hideSoftInputWindow(v);
                // The picker lists filterData and is anchored to the input row rather than the
                // icon; the picked value replaces the text in that row's field.
                FilterSelectPopWindow inputPopWindow = new FilterSelectPopWindow(mContext, filterData);
                inputPopWindow.setViewWidth(Utils.dip2px(mContext, 128.0F));
                inputPopWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                    @Override
                    public void onSelectItemClick(String selectText) {
                        et_content1.setText(selectText);
                    }
                });
                inputPopWindow.showPopWindow(rl_input1, true);
            } else if (id == R.id.iv_filter_input_content2) {
                hideSoftInputWindow(v);
                FilterSelectPopWindow inputPopWindow = new FilterSelectPopWindow(mContext, filterData);
                inputPopWindow.setViewWidth(Utils.dip2px(mContext, 128.0F));
                inputPopWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                    @Override
                    public void onSelectItemClick(String selectText) {
                        et_content2.setText(selectText);
                    }
                });
                inputPopWindow.showPopWindow(rl_input2, true);
            }
        }
    }

    /**
     * After showing, the window is sized to the minipad width with wrapped height, decor padding
     * is removed and the background is set to white.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_custom_filter_dialog_minipad_width);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Draws one swatch per list entry and highlights checkedPosition; the list can be replaced
     * with setVectorData when the colour mode changes.
     */
    class ColorRecyclerViewAdapter extends RecyclerView.Adapter<ColorRecyclerViewAdapter.HolderView> {
        private Context context;
        private Vector<Integer> vectorData;
        /**
         * -1 means no swatch is highlighted.
         */
        private int checkedPosition = -1;
        private CustomizeFilterDialog.OnRecyclerViewItemClickListener itemClickListener;

        public ColorRecyclerViewAdapter(Context context, Vector<Integer> data) {
            this.context = context;
            this.vectorData = data;
        }

        @Override
        public int getItemCount() {
            return vectorData.size();
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            int color;
            // A null entry is drawn from getFilterColorType(): in font mode a circle tinted black,
            // in cell mode the no-colour icon with a transparent tint.
            if (vectorData.get(position) == null) {
                if (getFilterColorType() == 1) {
                    holder.iv_color.setImageResource(R.drawable.yozo_ui_ss_shape_circle_bg);
                    color = mContext.getResources().getColor(R.color.black);
                } else {
                    holder.iv_color.setImageResource(R.drawable.yozo_ui_ss_icon_filter_color_null);
                    color = mContext.getResources().getColor(R.color.a0000_transparent);
                }
            } else {
                color = vectorData.get(position);
            }
            // The swatch colour is applied as a colour filter on the item's image.
            holder.iv_color.setColorFilter(color);
            int temPos = checkedPosition;
            ImageView imageView = holder.iv_color;
            if (position == temPos) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
        }

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = View.inflate(context, R.layout.yozo_ui_ss_filter_by_color_item_minipad, null);
            return new HolderView(itemView);
        }

        public void setOnRecyclerViewItemClickListener(CustomizeFilterDialog.OnRecyclerViewItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Callers pass false before the adapter is attached, or when they refresh by other means,
         * and true after a tap so the highlight moves.
         */
        public void setSelectedPosition(int position, boolean isNotify) {
            checkedPosition = position;
            if (isNotify) {
                notifyDataSetChanged();
            }
        }

        public void setVectorData(Vector<Integer> data) {
            this.vectorData = data;
            notifyDataSetChanged();
        }

        class HolderView extends RecyclerView.ViewHolder {
            ImageView iv_color;

            public HolderView(View itemViews) {
                super(itemViews);
                iv_color = itemViews.findViewById(R.id.iv_filter_color_item);

                // The tap reports getAdapterPosition() to itemClickListener, if one is set.
                itemViews.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.OnViewItemClick(getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * Callback that receives the adapter position of a tapped item.
     */
    public interface OnRecyclerViewItemClickListener {
        void OnViewItemClick(int position);
    }
}
