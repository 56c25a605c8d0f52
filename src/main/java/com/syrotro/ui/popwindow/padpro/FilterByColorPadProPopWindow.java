/*
 * Shows a popup with two vertical lists, one of fill entries and one of font entries, both read
 * from the filter panel, and applies a color filter when an entry is tapped. The constructor reads
 * the arrays and the listener from the panel, builds the views, then restores the checked entry
 * from the panel's current filter state. Both adapters report taps to OnViewItemClick with a list
 * code, 0 for fill and 1 for font. That method keeps at most one entry checked across both lists
 * and sends filter type 4 to the listener. The back arrow dismisses the popup and reopens the
 * FilterPadProDialog at the position last passed to showPopWindow.
 */
package com.syrotro.ui.popwindow.padpro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.a.a.aa;
import com.android.a.a.g;
import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.filter.padpro.FilterPadProDialog;

import emo.main.MainApp;
import emo.main.Utils;
import emo.ss.beans.tabbar.MaxRecyclerView;
import emo.ss.explain.FilterPopup;
import emo.ss.lookup.CellLookup;
import emo.ss.model.event.ViewListener;

public class FilterByColorPadProPopWindow extends PopupWindow implements View.OnClickListener, OnFilterRecyclerViewItemClickListener {

    private Context mContext;
    private View view;
    private ImageView iv_back;
    private LinearLayout ll_fill;
    private LinearLayout ll_font;
    private MaxRecyclerView maxRecyclerView_fill;
    private MaxRecyclerView maxRecyclerView_font;
    /**
     * Values from getFilterIndices; each one is resolved through CellLookup.getEntry when its row
     * is bound, and a value of -1 is sent as a null key when tapped.
     */
    private int[] fillIndexs;
    /**
     * Entries from getColors; a null element is shown as the no-font-color row and is sent as a
     * null key when tapped.
     */
    private g[] fontColors;
    private FillColorAdapter fillAdapter;
    private FontColorAdapter fontAdapter;
    private FilterPopup multiSelectPanel;
    private ViewListener filterPanelListener;
    private FilterPadProDialog backView;
    /**
     * Filter type read from the panel; only the value 4 makes initColorData restore a checked
     * entry.
     */
    private int listIndex = -1;
    private int compIndex = -1;    // 0:单元格颜色、1:字体颜色

    private int locationX;
    private int locationY;
    private boolean isViewBottom = true;
    private boolean isViewRight = true;
    /**
     * Stays true until the first tap, so the first tap skips onItemChanged and every later tap
     * calls it before applying the new filter.
     */
    private boolean isFirstFilter = true;

    public FilterByColorPadProPopWindow(Context context, FilterPopup multiSelectPanel) {
        super(context);
        this.mContext = context;
        this.multiSelectPanel = multiSelectPanel;

        // The arrays and listener must be read before initColorData runs, because it searches
        // these arrays and hands them to the adapters.
        fillIndexs = multiSelectPanel.getFilterIndices();
        fontColors = multiSelectPanel.getColors();
        filterPanelListener = multiSelectPanel.getFilterCondition();

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);

        // initView must run first: initColorData hides ll_fill and ll_font and sets adapters on
        // the recycler views that initView looks up.
        initView();
        initColorData();

        // 预先测量，用于计算弹出位置
        view.measure(0, 0);
    }

    /**
     * Chooses at most one checked row and builds both adapters; a position left at -1 means no row
     * in that list is checked.
     */
    private void initColorData() {
        listIndex = multiSelectPanel.getFilterType();
        compIndex = multiSelectPanel.getActiveColumn();

        int fillIndex = -1;
        int fontIndex = -1;
        // A checked entry is restored only when the filter type is 4 and the panel has at least
        // one checked position.
        if (listIndex == 4) {
            int[] selFilterPos = multiSelectPanel.getCheckedPositions();
            if (selFilterPos != null && selFilterPos.length > 0) {
                // A first value of 0 means the second value is searched for in the active list.
                // For example, fillIndexs {5, 8, -1} with checked {0, 8} and compIndex 0 gives
                // fillIndex 1; with no match the position stays -1.
                if (selFilterPos[0] == 0) {
                    if (compIndex == 0) {
                        if (fillIndexs != null && fillIndexs.length > 0) {
                            for (int i = 0; i < fillIndexs.length; i++) {
                                if (fillIndexs[i] == selFilterPos[1]) {
                                    fillIndex = i;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (fontColors != null && fontColors.length > 0) {
                            for (int i = 0; i < fontColors.length; i++) {
                                if (fontColors[i] != null) {
                                    // Null elements are skipped, so this search can only match an
                                    // element whose d() equals the stored value.
                                    if (fontColors[i].d() == selFilterPos[1]) {
                                        fontIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Any other first value checks the last entry of the active list; with three
                    // fill entries, fillIndex becomes 2.
                    if (compIndex == 0) {
                        if (fillIndexs != null) {
                            fillIndex = fillIndexs.length - 1;
                        }
                    } else {
                        if (fontColors != null) {
                            fontIndex = fontColors.length - 1;
                        }
                    }
                }
            }
        }

        // 当单元格颜色或字体颜色为0时，隐藏颜色条目
        if (fillIndexs == null || fillIndexs.length == 0)
            ll_fill.setVisibility(View.GONE);

        if (fontColors == null || fontColors.length == 0)
            ll_font.setVisibility(View.GONE);

        // Adapters are created even for a hidden section; isNotify is false because the adapter is
        // not yet attached, so no refresh is needed.
        fontAdapter = new FontColorAdapter(fontColors);
        fontAdapter.setFontCheckedPosition(fontIndex, false);
        maxRecyclerView_font.setAdapter(fontAdapter);

        fillAdapter = new FillColorAdapter(fillIndexs);
        fillAdapter.setFillCheckedPosition(fillIndex, false);
        maxRecyclerView_fill.setAdapter(fillAdapter);

        // Both lists share this popup as their listener, so every tap reaches OnViewItemClick with
        // its list code.
        fontAdapter.setOnRecyclerViewItemClickListener(this);
        fillAdapter.setOnRecyclerViewItemClickListener(this);
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_padpro_ss_popwindow_filter_by_color, null);
        setContentView(view);

        iv_back = view.findViewById(R.id.imageView_back);
        ll_fill = view.findViewById(R.id.ll_filter_color_fill);
        ll_font = view.findViewById(R.id.ll_filter_color_font);
        maxRecyclerView_fill = view.findViewById(R.id.view_fill_color);
        maxRecyclerView_font = view.findViewById(R.id.view_font_color);

        // Each list gets its own LinearLayoutManager because RecyclerView does not allow one
        // layout manager to be attached to two views.
        LinearLayoutManager layoutManager_fill = new LinearLayoutManager(mContext);
        layoutManager_fill.setOrientation(LinearLayoutManager.VERTICAL);
        maxRecyclerView_fill.setLayoutManager(layoutManager_fill);

        LinearLayoutManager layoutManager_font = new LinearLayoutManager(mContext);
        layoutManager_font.setOrientation(LinearLayoutManager.VERTICAL);
        maxRecyclerView_font.setLayoutManager(layoutManager_font);

        iv_back.setOnClickListener(this);
    }

    /**
     * @param selPos 选中的item索引
     * @param selColor
     * 0:填充颜色
     * 1:字体颜色
     */
    @Override
    public void OnViewItemClick(int selPos, int selColor) {
        // From the second tap on, onItemChanged is called with the panel's host and anchor cell
        // before the new filter is sent.
        if (!isFirstFilter) {
            filterPanelListener.onItemChanged(multiSelectPanel.getHost(), multiSelectPanel.getAnchorRow(), multiSelectPanel.getAnchorCol());
        }

        // The key stays null for a fill value of -1, so the listener receives null for that row.
        Object bKey = null;
        if (selColor == 0) {
            if (fillIndexs[selPos] != -1)
                bKey = fillIndexs[selPos];

            // Checking a row in one list clears the other list, so at most one entry is checked
            // across both lists.
            fillAdapter.setFillCheckedPosition(selPos,true);
            if (fontAdapter != null && fontAdapter.getFontCheckedPosition() > -1)
                fontAdapter.setFontCheckedPosition(-1, true);
        } else if (selColor == 1) {
            bKey = fontColors[selPos];

            fontAdapter.setFontCheckedPosition(selPos,true);
            if (fillAdapter != null && fillAdapter.getFillCheckedPosition() > -1)
                fillAdapter.setFillCheckedPosition(-1, true);
        }

		// Sends the active table, the anchor cell, filter type 4, the list code and the key, so
		// the color filter is applied on each tap.
		filterPanelListener.onViewUpdate(MainApp.getInstance().getActiveTable(), multiSelectPanel.getAnchorRow(), multiSelectPanel.getAnchorCol(), 4, selColor, bKey, false);

        isFirstFilter = false;

        // Lets the dialog mark type 4 as the current filter kind.
        if (backView != null)
            backView.showSelectFlag(4);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then reopens the dialog with the coordinates and sides stored by
        // showPopWindow.
        if (v.getId() == R.id.imageView_back) {
            dismiss();
            if (backView != null)
                backView.showDialog(locationX, locationY, isViewBottom, isViewRight);
        }
    }

    public void setBackView(FilterPadProDialog backView) {
        this.backView = backView;
    }

    /**
     * Stores its arguments for the back arrow and offsets the position by the content padding. For
     * example, with isViewRight true, x 300 and left padding 12, startX is 288. When isViewBottom
     * is false, startY uses the height measured in the constructor.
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

        // 重置颜色选中状态
        if (backView != null && backView.getFilterType() != 4) {
            if (fontAdapter != null && fontAdapter.getFontCheckedPosition() > -1)
                fontAdapter.setFontCheckedPosition(-1, true);
            if (fillAdapter != null && fillAdapter.getFillCheckedPosition() > -1)
                fillAdapter.setFillCheckedPosition(-1, true);
        }
    }

    //字体颜色的适配器
    class FontColorAdapter extends RecyclerView.Adapter<FontColorAdapter.HolderView> {

        /**
         * Same array as the outer fontColors, so adapter positions are indices into it.
         */
        private g[] vectorFontData;
        private OnFilterRecyclerViewItemClickListener itemClickListener;
        /**
         * -1 means no row is checked.
         */
        private int fontCheckedPosition = -1;

        public FontColorAdapter(g[] fColor) {
            this.vectorFontData = fColor;
        }

        @Override
        public FontColorAdapter.HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_padpro_ss_popwindow_filter_by_color_item, parent, false);
            HolderView vh = new HolderView(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(FontColorAdapter.HolderView holder, int position) {
            // A null element has no backing value, so its row shows text with no background.
            if (vectorFontData[position] == null) {
                holder.textView.setBackground(null);
                holder.textView.setText(R.string.yozo_ui_ss_text_filter_no_font_color);
            } else {
                holder.textView.setBackgroundColor(vectorFontData[position].d());
                holder.textView.setText("");
            }

            // The checked row's background is replaced by a drawable with the same fill (white for
            // a null element) and a 2dp stroke, so the selection shows as a border.
            if (position == fontCheckedPosition) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(vectorFontData[position] != null
                        ? vectorFontData[position].d() : Color.WHITE);
                gd.setStroke(Utils.dip2px(mContext, 2),
                        Color.parseColor("#ffe3e3e3"));
                holder.textView.setBackground(gd);
            }
        }

        @Override
        public int getItemCount() {
            // A null array gives an empty list.
            return vectorFontData != null ? vectorFontData.length : 0;
        }

        class HolderView extends RecyclerView.ViewHolder {
            private TextView textView;

            public HolderView(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView_filter_color_item);

                // getAdapterPosition is read at click time, so the reported position follows the
                // row's current binding.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.OnViewItemClick(getAdapterPosition(), 1);
                    }
                });
            }
        }

        public int getFontCheckedPosition() {
            return fontCheckedPosition;
        }

        /**
         * With isNotify true every row is rebound, which is needed once the adapter is attached so
         * the old and new checked rows redraw.
         */
        public void setFontCheckedPosition(int fontCheckedPosition, boolean isNotify) {
            this.fontCheckedPosition = fontCheckedPosition;
            if (isNotify)
                notifyDataSetChanged();
        }

        public void setOnRecyclerViewItemClickListener(OnFilterRecyclerViewItemClickListener itemClick) {
            itemClickListener = itemClick;
        }
    }

    //填充颜色的适配器
    class FillColorAdapter extends RecyclerView.Adapter<FillColorAdapter.HolderView> {

        /**
         * Same array as the outer fillIndexs; each value is resolved only when its row is bound.
         */
        private int[] vectorFillData;
        private OnFilterRecyclerViewItemClickListener itemClickListener;
        private int fillCheckedPosition = -1;

        public FillColorAdapter(int[] fColor) {
            this.vectorFillData = fColor;
        }

        @Override
        public FillColorAdapter.HolderView onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_padpro_ss_popwindow_filter_by_color_item, viewGroup, false);
            HolderView vh = new HolderView(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(FillColorAdapter.HolderView holder, int position) {
            // The lookup runs against the active table's model on every bind; a null result shows
            // the no-fill-color text instead of a background.
            aa vKey = CellLookup.getEntry(MainApp.getInstance().getActiveTable().getModel(), vectorFillData[position]);
            if (vKey == null) {
                holder.textView.setBackground(null);
                holder.textView.setText(R.string.yozo_ui_ss_text_filter_no_fill_color);
            } else {
                holder.textView.setBackgroundColor(((g) vKey).d());
                holder.textView.setText("");
            }

            // Same checked-row border as the font list, using the looked-up entry or white when
            // the lookup returned null.
            if (position == fillCheckedPosition) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(vKey != null
                        ? ((g) vKey).d() : Color.WHITE);
                gd.setStroke(Utils.dip2px(mContext, 2),
                        Color.parseColor("#ffe3e3e3"));
                holder.textView.setBackground(gd);
            }
        }

        @Override
        public int getItemCount() {
            return vectorFillData != null ? vectorFillData.length : 0;
        }

        class HolderView extends RecyclerView.ViewHolder {
            private TextView textView;

            public HolderView(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView_filter_color_item);

                // Reports list code 0 so OnViewItemClick reads from fillIndexs.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.OnViewItemClick(getAdapterPosition(), 0);
                    }
                });
            }
        }

        public int getFillCheckedPosition() {
            return fillCheckedPosition;
        }

        /**
         * Passing -1 clears the check; isNotify has the same role as in the font adapter.
         */
        public void setFillCheckedPosition(int fillCheckedPosition,boolean isNotify) {
            this.fillCheckedPosition = fillCheckedPosition;
            if (isNotify)
                notifyDataSetChanged();
        }

        public void setOnRecyclerViewItemClickListener(OnFilterRecyclerViewItemClickListener itemClick) {
            itemClickListener = itemClick;
        }
    }
}
