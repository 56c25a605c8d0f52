/*
 * Full-screen dialog for building a custom filter on one spreadsheet column, anchored at the cell
 * that the FilterPopup reports. The constructor copies the popup's data and finds the active
 * filter model, checking the sheet's auto filter first and a table filter second. It then must run
 * initView, initSelectData and initColorData in that order: views and condition labels first, then
 * the stored rule or filter type, then the color swatches that depend on both. On OK, a content
 * rule is written into the filter model and sent as update type 5, or a chosen color is sent as
 * type 4; the average shortcuts send type 6 and the top-ten shortcut hands off to
 * FilterTopTenDialog. Every request goes through the popup's ViewListener with the anchor row and
 * column.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.a.a.aa;
import com.android.a.a.g;
import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.FilterSelectPopWindow;

import emo.book.model.AutoStatusHolder;
import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.main.AndroidScreenUtil;
import emo.main.Utils;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.TableFunction;
import emo.ss.model.data.FilterRule;
import emo.ss.model.event.ModelHost;
import emo.ss.model.event.ViewListener;
import emo.ss.explain.FilterPopup;
import emo.ss.lookup.CellLookup;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Implements OnClickListener itself, so one onClick handles every registered view by its id.
 */
public class CustomizeFilterDialog extends Dialog implements View.OnClickListener {

    private View mDialogLayout;
    private ImageView iv_back;
    private TextView tv_ok;
    private RadioButton rb_date;
    private RadioButton rb_digital;
    private RadioButton rb_text;
    private RadioButton rb_color;
    private RelativeLayout ll_filter_by_digital;
    private TextView tv_ten_items;
    private TextView tv_above_average;
    private TextView tv_below_average;
    private ImageView iv_content1;
    private ImageView iv_content2;
    private RelativeLayout rl_and_or;
    private TextView tv_and;
    private TextView tv_or;
    private TextView tv_condition1;
    private TextView tv_condition2;
    private EditText et_content1;
    private EditText et_content2;
    private RelativeLayout rl_input1;//输入内容1父容器
    private RelativeLayout rl_input2;//输入内容2父容器
    private LinearLayout ll_filter_color;
    private RecyclerView recyclerView;//颜色信息展示recyclerview
    private ColorRecyclerViewAdapter mViewAdapter; //颜色信息适配器
    private TextView tv_filter_color_type;//按颜色筛选，根据单元格还是字体

    /**
     * Swatch lists shown by the grid. A null entry stands for no fill or a null font color, and it
     * is always inserted at index 0, so the positions after it shift by one.
     */
    private Vector<Integer> vectorFontColor = new Vector<>();
    private Vector<Integer> vectorFillColor = new Vector<>();

    private boolean isSelectColor = false;//是否有选中颜色
    /**
     * Value handed to the color filter on OK: a fill index from fillIndexs, null for no fill, or
     * an entry of vectorFontColor when filtering by font color.
     */
    private Object filter_select = null;
    private boolean isAnd = true;//选择自定义条件的与或关系状态
    private Context mContext;
    private List<String> listConditions = null;//条件集合
    private boolean isSupportColor=false;//是否支持颜色筛选
    private boolean havaNoFill = false;//背景颜色是否有无颜色，无填充

    /**
     * Everything the dialog needs is copied from multiSelectPanel here. The fields declared below
     * the constructor still get their initializers (listIndex and compIndex start at -1) before
     * this body runs, because Java applies all field initializers first.
     */
    public CustomizeFilterDialog(Context context, emo.ss.embed.SheetView table, FilterPopup multiSelectPanel, String[] filterDatas) {
        super(context, R.style.full_screen_base_dialog_style);
        mContext = context;
        this.table = table;
        this.multiSelectPanel = multiSelectPanel;
        row = multiSelectPanel.getAnchorRow();
        column = multiSelectPanel.getAnchorCol();
        filterData = filterDatas;
        fillIndexs = multiSelectPanel.getFilterIndices();
        fontColors = multiSelectPanel.getColors();
        dataType = multiSelectPanel.getSelectedIndex();
        filterPanelListener = multiSelectPanel.getFilterCondition();
        // The popup's isDirty flag decides whether the color section can be used at all.
        isSupportColor=multiSelectPanel.isDirty();
        Workbook module = table.getModel();
        Sheet sheet = module.getSheet();
        AutoStatusHolder autoStatusHolder;
        // initSelectData dereferences autoFilter, so the anchor cell is expected to lie under
        // either the sheet's auto filter or a table filter. The table is searched with a one-cell
        // range at the anchor.
        if (sheet.getAutoFilter() != null) {// 有筛选
            autoStatusHolder = sheet.getAutoFilter();
            autoFilter = autoStatusHolder.getAutoFilter();
        } else {
            // Function slot 10 is cast to TableFunction; a null result skips the table lookup.
            TableFunction tf = (TableFunction) module.getFunction(10);
            if (tf != null) {
                FilterDoor filterDoor = tf.findTableAt(sheet, row, column, row, column);
                if (filterDoor != null) {
                    autoStatusHolder = filterDoor.getFilterState();
                    autoFilter = autoStatusHolder.getAutoFilter();
                }
            }
        }
        // Order matters: initSelectData fills views and reads conditionArrays created by initView,
        // and initColorData needs the listIndex and compIndex values set by initSelectData.
        initView();
        initSelectData();
        initColorData();
    }

    /**
     * 填充颜色列表，背景色
     */
    private int[] fillIndexs;
    /**
     * 字体颜色列表，前景色
     */
    private g[] fontColors;
    /**
     * 数据类型，日期，数字，文本
     */
    private int dataType;
    private String[] filterData;
    private int row;
    private int column;

    private FilterPopup multiSelectPanel;
    private emo.ss.embed.SheetView table;
    private ViewListener filterPanelListener;
    private ModelHost autoFilter;
    /**
     * Filter type from the popup. A value of 4 marks an existing color filter, which makes
     * initSelectData return early and puts initColorData into restore mode.
     */
    private int listIndex = -1;//筛选类型

    /**
     * Rebuilds both swatch lists from fillIndexs and fontColors and picks which list the grid
     * shows first. When the current filter is a color filter it restores the previous choice, then
     * installs the adapter and its click handler.
     */
    private void initColorData() {
        vectorFontColor.clear();
        vectorFillColor.clear();
        if (fillIndexs != null) {
            for (int i = 0; i < fillIndexs.length; i++) {
                // Each fill index is resolved through CellLookup. A g entry contributes its d()
                // value and a null entry means no fill and goes first. Entries of any other type
                // are left out, so vectorFillColor can be shorter than fillIndexs.
                aa paint = CellLookup.getEntry(table.getModel(), fillIndexs[i]);
                if (paint instanceof g) {
                    vectorFillColor.add(((g) paint).d());
                } else if (paint == null) {
                    havaNoFill = true;
                    vectorFillColor.add(0, null);
                }
            }
        }
        if (fontColors != null) {
            for (int i = 0; i < fontColors.length; i++) {
                if (fontColors[i] != null) {
                    vectorFontColor.add(fontColors[i].d());
                } else {
                    vectorFontColor.add(0, null);
                }
            }
        }
        Vector data = new Vector();
        // The initial list matches the label that initView chose: with fewer than two font colors
        // the fill swatches are shown, otherwise the font swatches.
        data.addAll((vectorFontColor.size() < 2) ? vectorFillColor : vectorFontColor);
        int selected = -1;
        if (listIndex == 4) {
            rb_color.setChecked(true);
            String string = (compIndex == 0) ?
                    mContext.getString(R.string.yozo_office_ss_text_filter_cell_color) :
                    mContext.getString(R.string.yozo_office_ss_text_filter_font_color);
            tv_filter_color_type.setText(string);
            // Per the branches below, element 0 is 0 when a real color was chosen, with element 1
            // holding the fill index or the font color value. Any other element 0 restores the
            // no-fill entry at position 0.
            int[] userSelectColor = multiSelectPanel.getCheckedPositions();
            if (userSelectColor != null && userSelectColor.length > 0) {
                if (userSelectColor[0] == 0) {//选中颜色
                    int mcompIndex = compIndex;
                    data.clear();
                    if (mcompIndex == 0) {
                        data.addAll(vectorFillColor);
                        int index = -1;
                        if (fillIndexs != null && fillIndexs.length > 0) {
                            // Finds the stored fill index in fillIndexs, then maps its color to a
                            // grid position with indexOf, which returns the first swatch of equal
                            // color.
                            for (int i = 0; i < fillIndexs.length; i++) {
                                if (fillIndexs[i] == userSelectColor[1]) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        aa paint = CellLookup.getEntry(table.getModel(), fillIndexs[index]);
                        if (paint instanceof g) {
                            selected = vectorFillColor.indexOf(((g) paint).d());
                        } else if (paint == null && havaNoFill) {
                            selected = 0;
                        }
                    } else {
                        data.addAll(vectorFontColor);
                        // indexOf compares boxed Integers with equals, so a matching font color
                        // value yields its position and -1 leaves nothing highlighted.
                        selected = vectorFontColor.indexOf(userSelectColor[1]);
                    }
                } else {//无填充颜色
                    data.clear();
                    data.addAll((compIndex == 0) ? vectorFillColor : vectorFontColor);
                    selected = 0;
                }
            }
        }

        mViewAdapter = new ColorRecyclerViewAdapter(mContext, data);
        // No refresh is requested because the adapter is not attached yet; setAdapter below binds
        // with this position.
        mViewAdapter.setSelectedPosition(selected, false);
        recyclerView.setAdapter(mViewAdapter);

        // A tap marks a color as chosen for OK and turns the grid position back into a filter
        // value. Without no-fill, fillIndexs {5, 9} gives swatches [c5, c9], and tapping position
        // 1 stores 9. With a no-fill swatch, position 0 stores null and position p stores
        // fillIndexs[p - 1].
        mViewAdapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void OnViewItemClick(int position) {
                isSelectColor = true;
                rb_color.setChecked(true);
                int mFilterColorType = getFilterColorType();
                if (mFilterColorType == 0) {
                    if (havaNoFill) {//如果有无填充颜色
                        if (position == 0) {//则第一个是无填充颜色
                            filter_select = null;//应该是无颜色
                        } else {//填充颜色索引
                            filter_select = fillIndexs[position - 1];
                        }
                    } else {//都是填充颜色
                        filter_select = fillIndexs[position];
                    }
                } else if (mFilterColorType == 1) {
                    filter_select = vectorFontColor.get(position);
                }
                mViewAdapter.setSelectedPosition(position, true);
            }
        });
    }

    /**
     * In color mode 0 means cell color and any other value means font color, as read by
     * initColorData.
     */
    private int compIndex = -1;
    /**
     * Condition labels chosen by dataType. A rule's compare codes index into this array, and
     * customContentFilter maps labels back to codes by position.
     */
    private String[] conditionArrays;

    /**
     * Grid adapter over a list of color ints. checkedPosition drives the selected drawable state,
     * and clicks are forwarded by position to the outer handler.
     */
    class ColorRecyclerViewAdapter extends RecyclerView.Adapter<ColorRecyclerViewAdapter.HolderView> {
        private Context context;
        private Vector<Integer> vectorData;
        private int checkedPosition = -1;//选中的position
        private OnRecyclerViewItemClickListener itemClickListener;

        public ColorRecyclerViewAdapter(Context context, Vector<Integer> vectorList) {
            this.context = context;
            vectorData = vectorList;
        }

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View dialogLayout = View.inflate(context, R.layout.yozo_office_ss_filter_by_color_item, null);
            HolderView viewHolder = new HolderView(dialogLayout);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(HolderView holder, final int position) {
            // Null entries are drawn according to the color type read from the outer label: a
            // black circle for font color, or the no-fill icon with a transparent tint for cell
            // color.
            if (vectorData.get(position) == null) {
                if (getFilterColorType() == 1) {
                    holder.iv_color.setImageResource(R.drawable.yozo_ui_ss_shape_circle_bg);
                    holder.iv_color.setColorFilter(mContext.getResources().getColor(R.color.black));
                } else {
                    holder.iv_color.setImageResource(R.drawable.yozo_ui_ss_icon_filter_color_null);
                    holder.iv_color.setColorFilter(mContext.getResources().getColor(R.color.a0000_transparent));
                }
            } else {
                // A real color only tints the item's image with the stored int.
                holder.iv_color.setColorFilter(vectorData.get(position));
            }

            if (position == checkedPosition) {
                holder.iv_color.setSelected(true);
            } else {
                holder.iv_color.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return vectorData.size();
        }

        /**
         * flash decides whether to rebind at once. Callers pass false when the adapter is about to
         * be attached or its data replaced anyway.
         */
        public void setSelectedPosition(int position, boolean flash) { //position为选中的位置
            checkedPosition = position;
            if (flash) {
                notifyDataSetChanged();
            }

        }

        public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * Swaps the whole list and rebinds every item; used when the user switches between cell
         * and font color.
         */
        public void setVectorData(Vector<Integer> vectorData) {
            this.vectorData = vectorData;
            notifyDataSetChanged();
        }

        class HolderView extends RecyclerView.ViewHolder {
            ImageView iv_color;

            public HolderView(View itemView) {
                super(itemView);
                iv_color = itemView.findViewById(R.id.iv_filter_color_item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // getAdapterPosition gives the item's current position, which the
                            // outer handler maps to a filter value.
                            itemClickListener.OnViewItemClick(getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * recyclerview的Item点击事件接口
     */
    public interface OnRecyclerViewItemClickListener {
        public void OnViewItemClick(int position);
    }

    /**
     * Reads the stored rule from the filter model and the filter type from the popup. For anything
     * but a color filter with a stored rule, it restores both conditions, both values and the
     * and/or toggle.
     */
    private void initSelectData() {
        FilterRule rule = autoFilter.getModelData();
        listIndex = multiSelectPanel.getFilterType();
        compIndex = multiSelectPanel.getActiveColumn();
        if (listIndex == 4 || rule == null) {
            return;
        }
        // Compare codes are used directly as indexes into conditionArrays, so they must lie inside
        // the array built for this dataType.
        tv_condition1.setText(conditionArrays[rule.getCompare1()]);//条件1
        tv_condition2.setText(conditionArrays[rule.getCompare2()]);//条件2
        et_content1.setText(rule.getComData1());//内容1
        et_content2.setText(rule.getComData2());//内容2
        // isAndOrOr true means OR. The OR half then gets the highlight drawable and white text,
        // and isAnd mirrors this state for customContentFilter.
        if (rule.isAndOrOr()) {
            tv_and.setBackground(null);
            tv_and.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_or));
            tv_or.setBackgroundResource(R.drawable.yozo_ui_bg_bottom_right);
            tv_or.setTextColor(mContext.getResources().getColor(R.color.white));
            isAnd = false;
        } else {
            tv_or.setBackground(null);
            tv_or.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_or));
            tv_and.setBackgroundResource(R.drawable.yozo_ui_bg_bottom_left);
            tv_and.setTextColor(mContext.getResources().getColor(R.color.white));
            isAnd = true;
        }
    }

    /**
     * Inflates the layout and wires every clickable view to this dialog. It locks the data-type
     * radios to the popup's dataType and decides whether the color section can be used.
     */
    private void initView() {
        mDialogLayout = View.inflate(mContext, R.layout.yozo_office_ss_filter_by_customize_layout, null);
        setContentView(mDialogLayout);
        recyclerView = mDialogLayout.findViewById(R.id.recyclerview_ss_filter_color);
        // Swatches are laid out six per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 6);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        iv_back = (ImageView) mDialogLayout.findViewById(R.id.iv_ss_customize_back);
        tv_ok = (TextView) mDialogLayout.findViewById(R.id.tv_ss_filter_ok);
        rb_date = (RadioButton) mDialogLayout.findViewById(R.id.rb_filter_by_date);
        rb_digital = (RadioButton) mDialogLayout.findViewById(R.id.rb_filter_by_digital);
        rb_text = (RadioButton) mDialogLayout.findViewById(R.id.rb_filter_by_text);
        rb_color = (RadioButton) mDialogLayout.findViewById(R.id.rb_filter_by_color);
        ll_filter_by_digital = (RelativeLayout) mDialogLayout.findViewById(R.id.ll_filter_by_digital);
        tv_ten_items = (TextView) mDialogLayout.findViewById(R.id.tv_ten_items);
        tv_above_average = (TextView) mDialogLayout.findViewById(R.id.tv_above_average);
        tv_below_average = (TextView) mDialogLayout.findViewById(R.id.tv_below_average);
        tv_condition1 = (TextView) mDialogLayout.findViewById(R.id.tv_filter_condition1);
        tv_condition2 = (TextView) mDialogLayout.findViewById(R.id.tv_filter_condition2);
        rl_and_or = (RelativeLayout) mDialogLayout.findViewById(R.id.rl_filter_and_or);
        tv_and = (TextView) mDialogLayout.findViewById(R.id.tv_filter_and);
        tv_or = (TextView) mDialogLayout.findViewById(R.id.tv_filter_or);
        rl_input1 = (RelativeLayout) mDialogLayout.findViewById(R.id.rl_input1);
        rl_input2 = (RelativeLayout) mDialogLayout.findViewById(R.id.rl_input2);
        et_content1 = (EditText) mDialogLayout.findViewById(R.id.et_filter_input_content1);
        et_content2 = (EditText) mDialogLayout.findViewById(R.id.et_filter_input_content2);
        iv_content1 = (ImageView) mDialogLayout.findViewById(R.id.iv_filter_input_content1);
        iv_content2 = (ImageView) mDialogLayout.findViewById(R.id.iv_filter_input_content2);
        ll_filter_color = (LinearLayout) mDialogLayout.findViewById(R.id.ll_ss_filter_by_color);
        tv_filter_color_type = (TextView) mDialogLayout.findViewById(R.id.tv_filter_color_type);
        // The cell/font selector stays inert unless both color lists have something to choose
        // from.
        tv_filter_color_type.setEnabled(false);
        tv_filter_color_type.setClickable(false);
        tv_ok.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_ten_items.setOnClickListener(this);
        tv_above_average.setOnClickListener(this);
        tv_below_average.setOnClickListener(this);
        tv_condition1.setOnClickListener(this);
        tv_condition2.setOnClickListener(this);
        rl_and_or.setOnClickListener(this);
        iv_content1.setOnClickListener(this);
        iv_content2.setOnClickListener(this);
        tv_filter_color_type.setOnClickListener(this);

        // dataType 0 is text, 1 is numbers and 2 is dates, and only the matching radio stays
        // clickable. The numeric shortcuts panel stays visible only for 1. Only these three values
        // assign conditionArrays, which the next statement needs.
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

        listConditions = Arrays.asList(conditionArrays);

        // Color filtering needs the popup's flag and at least one color list, and a list of one
        // entry counts as nothing to choose. If font colors are absent or single, the label
        // becomes cell color when there are several fills; otherwise it keeps the layout text.
        // With several font colors the label becomes font color, and the drop-down arrow appears
        // only if several fills exist too.
        if(isSupportColor&&(!(fillIndexs == null && fontColors == null))){

            if (fontColors == null || fontColors.length == 1) {//字体无颜色
                if (fillIndexs == null || fillIndexs.length <= 1) {//且背景也没颜色

                } else {
                    tv_filter_color_type.setText(R.string.yozo_office_ss_text_filter_cell_color);
                }
            } else {
                if (fillIndexs == null || fontColors == null || fillIndexs.length <= 1 || fontColors.length <= 1) {//背景或者字体无颜色

                } else {
                    tv_filter_color_type.setEnabled(true);
                    tv_filter_color_type.setClickable(true);
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.yozo_ui_icon_arrow_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_filter_color_type.setCompoundDrawables(null, null, drawable, null);
                }
                tv_filter_color_type.setText(R.string.yozo_office_ss_text_filter_font_color);
            }
        }else{
            // INVISIBLE hides the section but keeps its space in the layout, and the color radio
            // is greyed out and made unclickable.
            ll_filter_color.setVisibility(View.INVISIBLE);
            rb_color.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_default));
            rb_color.setChecked(false);
            rb_color.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_ss_customize_back) {
            dismissDialog(v);
        } else if (id == R.id.tv_ss_filter_ok) {
            // Color mode closes the dialog first and sends a color filter only if a swatch was
            // tapped. Content mode keeps the dialog open when customContentFilter rejects the
            // input.
            if (rb_color.isChecked()) {
                dismissDialog(v);
                if (isSelectColor) {//如果选择了颜色
                    customizeFilter(4, getFilterColorType(), filter_select, false);
                }
            } else {
                boolean isSuccess = customContentFilter();
                if(isSuccess){
                    dismissDialog(v);
                }
            }
            // Cleared after every OK, so a later OK needs a fresh tap before it sends a color
            // filter.
            isSelectColor = false;
        } else if (id == R.id.tv_filter_color_type) {
            hideSoftInputWindow(v);
            // Captured before the popup opens, so picking the same type again changes nothing.
            String lastColorType = String.valueOf(tv_filter_color_type.getText());
            FilterSelectPopWindow filterSelectPopWindow = new FilterSelectPopWindow(mContext, mContext.getResources().getStringArray(R.array.filter_by_color_type));
            int[] screenHeightWidth = AndroidScreenUtil.getScreenHeightWidth(mContext);
            // The popup width is the second value from getScreenHeightWidth minus 44dp.
            filterSelectPopWindow.setViewWidth(screenHeightWidth[1] - Utils.dip2px(mContext, 44));
            filterSelectPopWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String content) {
                    if (!lastColorType.equals(content)) {
                        tv_filter_color_type.setText(content);
                        rb_color.setChecked(true);
                        if (mViewAdapter != null) {
                            // Clearing the highlight and swapping the list keep the grid positions
                            // in step with the new color type, which OnViewItemClick reads through
                            // getFilterColorType.
                            mViewAdapter.setSelectedPosition(-1, false);//check是false
                            mViewAdapter.setVectorData(getFilterColorType() == 0 ? vectorFillColor : vectorFontColor);
                        }
                    }
                }
            });
            filterSelectPopWindow.showPopWindow(v, true);
        } else {
            if (id == R.id.tv_ten_items) {
                dismissDialog(v);
                // Top-ten filtering moves to its own dialog, which gets the same table, anchor,
                // listener and filter model.
                FilterTopTenDialog dialog = new FilterTopTenDialog(mContext, table, row, column, filterPanelListener,autoFilter);
                dialog.show();
            } else {
                // type stays 0 in branches that only edit the form, so only the two average
                // shortcuts send a request at the end.
                int type = 0;
                if (id == R.id.tv_above_average) {
                    dismissDialog(v);
                    type = 22;
                } else if (id == R.id.tv_below_average) {
                    dismissDialog(v);
                    type = 23;
                } else if (id == R.id.tv_filter_condition1 || id == R.id.tv_filter_condition2) {
                    hideSoftInputWindow(v);
                    FilterSelectPopWindow filterSelectPopWindow = new FilterSelectPopWindow(mContext, conditionArrays);
                    filterSelectPopWindow.setViewWidth(Utils.dip2px(mContext, 133));
                    filterSelectPopWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                        @Override
                        public void onSelectItemClick(String content) {
                            // v is the tapped condition label, so the chosen text lands on the
                            // label that opened the popup.
                            TextView tv = (TextView) v;
                            tv.setText(content);
                        }
                    });
                    filterSelectPopWindow.showPopWindow(v, true);
                } else if (id == R.id.rl_filter_and_or) {
                    // A non-null background on the AND half means AND is active. Each tap moves
                    // the highlight to the other half and flips isAnd.
                    if (tv_and.getBackground() != null) {
                        tv_and.setBackground(null);
                        tv_and.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_or));
                        tv_or.setBackgroundResource(R.drawable.yozo_ui_bg_bottom_right);
                        tv_or.setTextColor(mContext.getResources().getColor(R.color.white));
                        isAnd = false;
                    } else {
                        tv_or.setBackground(null);
                        tv_or.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_or));
                        tv_and.setBackgroundResource(R.drawable.yozo_ui_bg_bottom_left);
                        tv_and.setTextColor(mContext.getResources().getColor(R.color.white));
                        isAnd = true;
                    }
                } else if (id == R.id.iv_filter_input_content1) {
                    hideSoftInputWindow(v);
                    // Suggestions are the column values passed in as filterData. The popup is
                    // anchored to the input's container rather than to the icon.
                    FilterSelectPopWindow filterSelectPopWindow = new FilterSelectPopWindow(mContext, filterData);
                    filterSelectPopWindow.setViewWidth(Utils.dip2px(mContext, 133));
                    filterSelectPopWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                        @Override
                        public void onSelectItemClick(String content) {
                            et_content1.setText(content);
                        }
                    });
                    filterSelectPopWindow.showPopWindow(rl_input1, true);
                } else if (id == R.id.iv_filter_input_content2) {
                    hideSoftInputWindow(v);
                    FilterSelectPopWindow filterSelectPopWindow = new FilterSelectPopWindow(mContext, filterData);
                    filterSelectPopWindow.setViewWidth(Utils.dip2px(mContext, 133));
                    filterSelectPopWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                        @Override
                        public void onSelectItemClick(String content) {
                            et_content2.setText(content);
                        }
                    });
                    filterSelectPopWindow.showPopWindow(rl_input2, true);
                }
                if (type != 0) {
                    // Update type 6 carries key 22 for the above-average view and 23 for the
                    // below-average view.
                    customizeFilter(6, type, null, false);
                }
            }
        }
    }

    /**
     * 将筛选请求交给筛选面板监听器处理
     */
    private void customizeFilter(int type, int keyType, Object data, boolean isClickDate){
        // Every request carries the table and anchor cell. type picks the request kind as this
        // class uses it (4 color, 5 stored rule, 6 average), and keyType and data refine it.
        filterPanelListener.onViewUpdate(table,row,column,type,keyType,data,isClickDate);
    }

    /***
     * 按文本日期数字内容筛选
     */
    private boolean customContentFilter() {
        // Builds a FilterRule from the form, stores it in the filter model and asks the listener
        // to apply it. Returns false only when the first condition label is empty.
        String condition=null;
        FilterRule ruleObj = new FilterRule();
        //设置条件1
        condition = String.valueOf(tv_condition1.getText());
        if(condition.equals("")){
            Toast.makeText(mContext,R.string.yozo_ui_ss_text_filter_custom_prompt,Toast.LENGTH_SHORT).show();
            return false;
        }
        // Labels map back to compare codes by list position. A label not in the list, such as an
        // empty second condition, gives -1.
        int conditindex1 = listConditions.indexOf(condition);
        //设置条件2
        condition = String.valueOf(tv_condition2.getText());
        int conditindex2 = listConditions.indexOf(condition);
        //设置与或关系
        ruleObj.setAndOrOr(!isAnd);
        //设置内容1
        condition = String.valueOf(et_content1.getText()).trim();
        // An empty value with a code of 7 or more is replaced by the pattern "*", and the code
        // becomes 2 when even or 1 when odd. For example, code 8 becomes 2 and code 7 becomes 1.
        if(condition.length()==0&&conditindex1>=7){
            condition="*";
            conditindex1=(conditindex1&1)==0?2:1;
        }
        ruleObj.setCompare1(conditindex1);
        ruleObj.setComData1(condition);
        //设置内容2
        condition = String.valueOf(et_content2.getText()).trim();
        if(condition.length()==0&&conditindex2>=7){
            condition="*";
            conditindex2=(conditindex2&1)==0?2:1;
        }
        ruleObj.setCompare2(conditindex2);
        ruleObj.setComData2(condition);

        // The rule is stored on the model before the type-5 request, because that request carries
        // no rule of its own.
        autoFilter.setFlag(false);
        autoFilter.setModelData(ruleObj);
        customizeFilter(5, -1, null, false);
        return true;
    }

    /**
     * 获取按颜色筛选、的子选项，单元格or字体颜色
     * @return
     */
    private int getFilterColorType(){
        // The color type comes from the label text: the cell-color string gives 0, the font-color
        // string gives 1, and any other text, such as the layout default, falls back to 0.
        String str = String.valueOf(tv_filter_color_type.getText());
        if (str.equals(mContext.getString(R.string.yozo_office_ss_text_filter_cell_color))) {
            return 0;
        } else if (str.equals(mContext.getString(R.string.yozo_office_ss_text_filter_font_color))) {
            return 1;
        }
        return 0;
    }

    public void dismissDialog(View v) {
        // Resets the no-fill marker, hides the keyboard for the view's window and closes the
        // dialog.
        havaNoFill = false;
        hideSoftInputWindow(v);
        dismiss();
    }

    public void hideSoftInputWindow(View view){
        // Uses the view's window token, so any view attached to this dialog can be passed.
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void show() {
        super.show();
        // After showing, the window is stretched to match the parent in both directions. The decor
        // padding is removed so content reaches the edges, and the decor background is painted
        // white.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

}
