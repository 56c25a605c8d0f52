/*
 * Builds and drives the phone chart-attribute panels: a chart-type list with a subtype grid, a
 * chart options panel, and separate x and y axis panels. setAttributes receives a panel layout id
 * and its inflated view. The first time each panel appears it reads the current chart values
 * through getActionValue and caches them in a listener it creates then; on every call it pushes
 * the cached values into the widgets with setupView and attaches that listener. Each listener
 * compares a widget change with its cached field and, only when they differ, stores the new value
 * and sends it through performAction with a numeric action id. After a chart type or subtype
 * change, setupTabViewByChartType shows or hides two tab indicators for that type.
 */
package com.syrotro.ui.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.CheckableImageGridAdapter;
import com.syrotro.pdf.ui.widget.CustomListView;
import com.syrotro.pdf.ui.widget.ExpandSelector;
import com.syrotro.pdf.ui.widget.ITabView;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.SwitchAdjust;
import com.syrotro.pdf.ui.widget.TabViewGetback;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

/**
 * Controller for the chart panels; it holds one lazily created listener per panel, so values the
 * user changed survive later openings of the same panel.
 */
public class ChartAttributeCtl extends Interactive {

    /**
     * Null until the chart-types panel is first set up; getChartType also reads it, so the type it
     * reports follows the user's last pick rather than rereading action 156.
     */
    private ChartTypesListener typesPanelListener;

    public ChartAttributeCtl(IFrameAction mFrameAction, IAppActionInterface mActionInterface, ViewAnimatorEx parent) {
        super(mFrameAction, mActionInterface, parent);
    }

    /**
     * Sets tab indicators 2 and 3 of the chart tab view from the chart type: types 3 and 6 hide
     * both, type 7 hides 2 and shows 3, and any other value, negatives included, shows both.
     * Example: type 7 leaves only indicator 3 visible.
     */
    public static void setupTabViewByChartType(ViewAnimatorEx parent, int type) {
        switch (type) {
            default:
                parent.setTabViewIndicatorVisibility(R.id._phone_tabview_chart, 2, true);
                parent.setTabViewIndicatorVisibility(R.id._phone_tabview_chart, 3, true);
                break;
            case 3:
            case 6:
                parent.setTabViewIndicatorVisibility(R.id._phone_tabview_chart, 2, false);
                parent.setTabViewIndicatorVisibility(R.id._phone_tabview_chart, 3, false);
                break;
            case 7:
                parent.setTabViewIndicatorVisibility(R.id._phone_tabview_chart, 2, false);
                parent.setTabViewIndicatorVisibility(R.id._phone_tabview_chart, 3, true);
                break;
        }
    }

    /**
     * Turns an array resource of drawable references into plain resource ids. An entry that is not
     * a resource reference becomes 0, the default passed to getResourceId. The TypedArray is
     * recycled only after every id is copied out, because it cannot be read once recycled.
     */
    static int[] getIconIdArray(Context context, int indicator) {
        TypedArray icons = context.getResources().obtainTypedArray(indicator);
        int count = icons.length();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = icons.getResourceId(i,0);
        }
        icons.recycle();
        return ids;
    }

    @Override
    public void setImageRes(int imgId) {

    }

    /**
     * Dispatches on the panel layout id. Action values are read only while the panel's listener is
     * null; afterwards the listener's own fields, kept current by user changes, are what setupView
     * shows. Any other panel id is handed to FreeTableAttributeCtl.notHandViewEvent.
     */
    @Override
    public void setAttributes(int panelId, View flipper, View child) {
        if (panelId == R.layout._phone_panel_chart_types) {
            if (null == typesPanelListener) {
                // Action 156 is expected to be an int array holding the type at index 0 and the
                // subtype at index 1; when it is absent both default to 0.
                Object obj = getActionValue(156);
                int type = 0;
                int subType = 0;
                if (null != obj) {
                    int[] chartTypes = (int[]) obj;
                    type = chartTypes[0];
                    subType = chartTypes[1];
                }
                typesPanelListener = new ChartTypesListener(this);
                typesPanelListener.type = type;
                typesPanelListener.subType = subType;
            }
            // Runs on every call, not only at creation, because flipper may be a freshly inflated
            // view that carries no values or listeners yet.
            typesPanelListener.setupView(flipper);
            setupClickableViewListener(flipper, ChartTypesListener.CLICKABLE_VIEW_IDS, typesPanelListener);
            ListView list = (ListView) flipper.findViewById(R.id._phone_chart_types_list_view);
            list.setOnItemClickListener(typesPanelListener);
        } else if (panelId == R.layout._phone_panel_chart_options) {
            // Each value falls back to a default when its action returns null: false for the
            // switches, an empty font name and a font size of 11.
            if (null == optionPanelListener) {
                Object obj = getActionValue(157);
                boolean title = false;
                if (null != obj) {
                    title = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(160);
                boolean ensample = false;
                if (null != obj) {
                    ensample = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(162);
                boolean border = false;
                if (null != obj) {
                    border = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(165);
                String fontName = "";
                if (null != obj) {
                    fontName = (String) obj;
                }
                obj = getActionValue(164);
                int fontSize = 11;
                if (null != obj) {
                    fontSize = ((Integer) obj).intValue();
                }
                // Action 163 is read as a Boolean, stored as 1 or 0 and turned back into a boolean
                // below, so labelVisible ends up as the same boolean, or false when the value is
                // absent.
                obj = getActionValue(163);
                int label = 0;
                if (null != obj) {
                    label = ((Boolean) obj).booleanValue() ? 1 : 0;
                }
                optionPanelListener = new ChartOptionListener(this);
                optionPanelListener.titleVisible = title;
                optionPanelListener.ensampleVisible = ensample;
                optionPanelListener.borderVisible = border;
                optionPanelListener.fontName = fontName;
                optionPanelListener.fontSize = fontSize;
                optionPanelListener.labelVisible = label != 0;
            }
            optionPanelListener.setupView(flipper);
            setupClickableViewListener(flipper, ChartOptionListener.CLICKABLE_VIEW_IDS, optionPanelListener);
            setupSwitchAdjustListener(flipper, ChartOptionListener.SWITCH_ADJUST_IDS, optionPanelListener);
            setupNumberAdjustListener(flipper, ChartOptionListener.NUMBER_ADJUST_IDS, optionPanelListener);
        } else if (panelId == R.layout._phone_panel_chart_axis_x) {
            // The x axis reads actions 166 to 174. The value-label, subordinate-grid and
            // subordinate-scale fields are not set here and stay false for the x listener.
            if (null == xAxisPanelListener) {
                Object obj = getActionValue(166);
                boolean sortLabel = false;
                if (null != obj) {
                    sortLabel = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(167);
                int LabelAngle = 0;
                if (null != obj) {
                    LabelAngle = ((Integer) obj).intValue();
                }
                obj = getActionValue(168);
                boolean masterGrid = false;
                if (null != obj) {
                    masterGrid = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(170);
                boolean masterScaleValue = false;
                if (null != obj) {
                    masterScaleValue = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(172);
                boolean titleValue = false;
                if (null != obj) {
                    titleValue = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(174);
                int axisValue = 0;
                if (null != obj) {
                    axisValue = ((Boolean) obj).booleanValue() ? 1 : 0;
                }
                // Passing true makes the shared listener send the x-axis action ids for the
                // controls the two axes share.
                xAxisPanelListener = new ChartAxisPanelListener(this, true);
                xAxisPanelListener.sortLabelVisible = sortLabel;
                xAxisPanelListener.labelAngleValue = LabelAngle;
                xAxisPanelListener.masterGridVisible = masterGrid;
                xAxisPanelListener.masterScaleVisible = masterScaleValue;
                xAxisPanelListener.titleVisible = titleValue;
                xAxisPanelListener.axisVisible = axisValue != 0;
            }
            xAxisPanelListener.setupView(flipper);
            setupSwitchAdjustListener(flipper, ChartAxisPanelListener.SWITCH_ADJUST_IDS, xAxisPanelListener);
            setupNumberAdjustListener(flipper, ChartAxisPanelListener.NUMBER_ADJUST_IDS, xAxisPanelListener);
        } else if (panelId == R.layout._phone_panel_chart_axis_y) {
            // The y axis reads actions 175 to 183 and leaves sortLabelVisible false, since sort
            // label is read only for the x axis.
            if (null == yAxisPanelListener) {
                Object obj = getActionValue(175);
                boolean valueLabelValue = false;
                if (null != obj) {
                    valueLabelValue = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(176);
                int LabelAngle = 0;
                if (null != obj) {
                    LabelAngle = ((Integer) obj).intValue();
                }
                obj = getActionValue(177);
                boolean masterGrid = false;
                if (null != obj) {
                    masterGrid = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(178);
                boolean subGrid = false;
                if (null != obj) {
                    subGrid = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(179);
                boolean masterScaleValue = false;
                if (null != obj) {
                    masterScaleValue = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(180);
                boolean subScaleValue = false;
                if (null != obj) {
                    subScaleValue = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(181);
                boolean titleValue = false;
                if (null != obj) {
                    titleValue = ((Boolean) obj).booleanValue();
                }
                obj = getActionValue(183);
                boolean axisValue = false;
                if (null != obj) {
                    axisValue = ((Boolean) obj).booleanValue();
                }
                // Passing false selects the y-axis action ids inside the shared listener.
                yAxisPanelListener = new ChartAxisPanelListener(this, false);
                yAxisPanelListener.valueLabelVisible = valueLabelValue;
                yAxisPanelListener.labelAngleValue = LabelAngle;
                yAxisPanelListener.masterGridVisible = masterGrid;
                yAxisPanelListener.subordinationGridVisible = subGrid;
                yAxisPanelListener.masterScaleVisible = masterScaleValue;
                yAxisPanelListener.subordinationScaleVisible = subScaleValue;
                yAxisPanelListener.titleVisible = titleValue;
                yAxisPanelListener.axisVisible = axisValue;
            }
            yAxisPanelListener.setupView(flipper);
            setupSwitchAdjustListener(flipper, ChartAxisPanelListener.SWITCH_ADJUST_IDS, yAxisPanelListener);
            setupNumberAdjustListener(flipper, ChartAxisPanelListener.NUMBER_ADJUST_IDS, yAxisPanelListener);
        } else {
            FreeTableAttributeCtl.notHandViewEvent(flipper);
        }
    }

    /**
     * Prefers the type cached in the types listener; without one it reads index 0 of action 156,
     * and returns 0 when that is also absent.
     */
    public int getChartType() {
        if (null != typesPanelListener) {
            return typesPanelListener.type;
        }
        Object values = getActionValue(156);
        if (null != values) {
            return ((int[]) values)[0];
        }
        return 0;
    }

    /**
     * Owns the selected chart type and subtype and handles both the type list and the subtype
     * grid, which opens on its own page.
     */
    private static class ChartTypesListener extends Interactive implements View.OnClickListener, AdapterView.OnItemClickListener {

        private static final int[] CLICKABLE_VIEW_IDS = new int[]{R.id._phone_chart_types_subtype,};
        /**
         * One icon array per chart type, indexed by type, so with twelve entries the type must be
         * 0 to 11 when the subtype page is built.
         */
        private static final int[] SUBTYPE_ICON_ARRAY_IDS = new int[]{
                R.array._phone_chart_options_chart_subtype_icon_01,
                R.array._phone_chart_options_chart_subtype_icon_02,
                R.array._phone_chart_options_chart_subtype_icon_03,
                R.array._phone_chart_options_chart_subtype_icon_04,
                R.array._phone_chart_options_chart_subtype_icon_05,
                R.array._phone_chart_options_chart_subtype_icon_06,
                R.array._phone_chart_options_chart_subtype_icon_07,
                R.array._phone_chart_options_chart_subtype_icon_08,
                R.array._phone_chart_options_chart_subtype_icon_09,
                R.array._phone_chart_options_chart_subtype_icon_10,
                R.array._phone_chart_options_chart_subtype_icon_11,
                R.array._phone_chart_options_chart_subtype_icon_12
        };
        /**
         * Created by getTabViewGetback on the first subtype click and passed back in on later
         * clicks.
         */
        private TabViewGetback chartOptionsSubType;


        private int type;
        private int subType;

        public ChartTypesListener(Interactive container) {
            // Shares the container's frame action, action interface and animator, so its actions
            // and page changes reach the same targets as the outer controller.
            super(container.mFrameAction, container.mActionInterface, container.mAnimatorLayout);
        }

        @Override
        public void setImageRes(int imgId) {

        }

        @Override
        public void setAttributes(int panelId, View flipper, View child) {
            // Builds the subtype grid for the current type. An existing adapter is reused: its
            // icons and checked index are replaced, and notifyDataSetChanged makes the grid
            // redraw. The adapter receives the unclamped subtype, while the selection below is
            // clamped.
            if (panelId == R.layout._phone_panel_chart_subtypes) {
                int type = this.type;
                int subType = this.subType;
                int[] ids = getIconIdArray(child.getContext(), SUBTYPE_ICON_ARRAY_IDS[type]);
                GridView grid = (GridView) flipper;
                grid.setOnItemClickListener(this);
                CheckableImageGridAdapter adapter = (CheckableImageGridAdapter) grid.getAdapter();
                if (null == adapter) {
                    adapter = new CheckableImageGridAdapter(ids, subType, grid);
                    grid.setAdapter(adapter);
                } else {
                    adapter.setIconIds(ids);
                    adapter.setCheckedIndex(subType);
                    adapter.notifyDataSetChanged();
                }
                // The clamp affects only the scroll position passed to setSelection; a negative
                // subtype still reaches the adapter as its checked index.
                if (subType < 0) {
                    subType = 0;
                }
                grid.setSelection(subType);
                // Stores the type the grid was built for on the grid itself.
                grid.setTag(type);
            } else {
                FreeTableAttributeCtl.notHandViewEvent(flipper);
            }
        }

        @Override
        public void onClick(View v) {
            Context context =  v.getContext();
            ViewAnimatorEx parent = mAnimatorLayout;
            int id = v.getId();
            // Opens the subtype page with pageNext; this listener is passed twice, once to fill
            // the page and once to handle its clicks.
            if (id == R.id._phone_chart_types_subtype) {
                int tabViewId = R.id._phone_tabview_chart_options_subtypes;
                int titleRes = R.string.a0000_chart_types;
                int labelRes = R.string.a0000_sub_chart_types;
                int panelId = R.layout._phone_panel_chart_subtypes;
                chartOptionsSubType = FreeTableAttributeCtl.getTabViewGetback(chartOptionsSubType, context, this, tabViewId, titleRes, labelRes, panelId, this);
                parent.pageNext(chartOptionsSubType);
            } else if (id == R.id._phone_tabpage_getback_widget) {
                if (null != parent) {
                    parent.pageBack();
                    View parentView = parent.getCurrentView();
                    if (parentView instanceof ITabView) {
                        ((ITabView) parentView).setPageAttirbutes();
                    }
                }
            } else {
                FreeTableAttributeCtl.notHandViewEvent(v);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewAnimatorEx animator = mAnimatorLayout;
            int parentId = parent.getId();
            if (parentId == R.id._phone_chart_types_list_view) {
                CustomListView list = (CustomListView) parent;
                list.setItemChecked(position, true);
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                if (type == position) {
                    return;
                }
                type = position;
                subType = 0;
                performAction(156, new int[]{position, 0});
            } else if (parentId == R.id._phone_chart_options_type_sub_grid_view) {
                if (subType == position) {
                    return;
                }
                subType = position;
                performAction(156, new int[]{type, position});
            } else {
                FreeTableAttributeCtl.notHandViewEvent(parent);
                return;
            }
            setupTabViewByChartType(animator, type);
        }

        /**
         * Checks and scrolls to the row for the cached type; a negative type clears every check
         * and scrolls to the top.
         */
        public void setupView(View root) {
            ListView list = (ListView) root.findViewById(R.id._phone_chart_types_list_view);
            int type = this.type;
            int position;
            if (type >= 0) {
                list.setItemChecked(type, true);
                position = type;
            } else {
                list.clearChoices();
                position = 0;
            }
            list.setSelection(position);
        }
    }

    /**
     * Null until the options panel is first set up, then reused so the user's changes persist.
     */
    private ChartOptionListener optionPanelListener;

    /**
     * Handles the options panel: switches for title, ensample, border and label, a number control
     * for font size, and a font-name row that opens a page listing the system fonts.
     */
    private static class ChartOptionListener extends Interactive implements View.OnClickListener, AdapterView.OnItemClickListener, NumberAdjust.OnNumberChangedListener, SwitchAdjust.OnSwitchChangedListener {

        /**
         * These id arrays are what setAttributes hands to the matching setup helpers, so a control
         * missing from its array gets no listener.
         */
        private static final int[] CLICKABLE_VIEW_IDS = new int[]{R.id._chart_attr_options_font_name};
        private static final int[] SWITCH_ADJUST_IDS = new int[]{R.id._chart_attr_options_title, R.id._chart_attr_options_cutline, R.id._chart_attr_options_border, R.id._chart_attr_options_label, };
        private static final int[] NUMBER_ADJUST_IDS = new int[]{R.id._chart_attr_options_font_size,};

        public ChartOptionListener(Interactive container) {
            super(container.mFrameAction, container.mActionInterface, container.mAnimatorLayout);
        }

        private boolean titleVisible;
        private boolean ensampleVisible;
        private boolean borderVisible;
        private boolean labelVisible;
        private String fontName;
        private int fontSize;

        private TabViewGetback chartOptionsFontName;

        @Override
        public void setImageRes(int imgId) {

        }

        @Override
        public void setAttributes(int panelId, View flipper, View child) {
            // Fills the font page with the system fonts and checks the entry that matches fontName
            // without regard to case; with no match the choices are cleared and the list scrolls
            // to the top. fontName must not be null here.
            if (panelId == R.layout._phone_format_fontstyle) {
                CustomListView list = (CustomListView) flipper;
                list.setOnItemClickListener(this);
                String[] fonts = WPTextAttributeCtl.getSystemFonts();
                list.setText(fonts);
                int checkedIndex = -1;
                for (int i = 0; i < fonts.length; i++) {
                    // compareToIgnoreCase returns 0 only for strings equal apart from case; for
                    // example "serif" matches "Serif".
                    if (fontName.compareToIgnoreCase(fonts[i]) == 0) {
                        checkedIndex = i;
                        break;
                    }
                }
                if (checkedIndex >= 0) {
                    list.setItemChecked(checkedIndex,true);
                    list.setSelection(checkedIndex);
                } else {
                    list.clearChoices();
                    list.setSelection(0);
                }
            } else {
                FreeTableAttributeCtl.notHandViewEvent(flipper);
            }
        }

        @Override
        public void onClick(View v) {
            Context context =  v.getContext();
            ViewAnimatorEx parent = mAnimatorLayout;
            int id = v.getId();
            if (id == R.id._chart_attr_options_font_name) {
                int tabViewId = R.id._phone_tabview_chart_options_font_attr;
                int titleRes = R.string.a0000_chart_option;
                int labelRes = R.string.a0000_chart_font;
                int panelId = R.layout._phone_format_fontstyle;
                chartOptionsFontName = FreeTableAttributeCtl.getTabViewGetback(chartOptionsFontName, context, this, tabViewId, titleRes, labelRes, panelId, this);
                parent.pageNext(chartOptionsFontName);
            } else if (id == R.id._phone_tabpage_getback_widget) {
                if (null != parent) {
                    parent.pageBack();
                    View parentView = parent.getCurrentView();
                    if (parentView instanceof ITabView) {
                        ((ITabView) parentView).setPageAttirbutes();
                    }
                }
            } else {
                FreeTableAttributeCtl.notHandViewEvent(v);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int parentId = parent.getId();
            if (parentId == R.id._phone_panel_fontgroup) {
                // Indexes a fresh getSystemFonts result by the tapped position, which depends on
                // it returning the same order as the list filled in setAttributes. This comparison
                // is case-sensitive, unlike the matching used to check the row.
                String name = WPTextAttributeCtl.getSystemFonts()[position];
                if (!name.equals(fontName)) {
                    fontName = name;
                    performAction(165, name);
                }
            } else {
                FreeTableAttributeCtl.notHandViewEvent(parent);
            }
        }

        @Override
        public void onNumberChanged(View source, Number value) {
            int id = source.getId();
            if (id == R.id._chart_attr_options_font_size) {
                // intValue drops any fraction, and the size is sent as a float. Example: a
                // reported 12 sends performAction(164, 12.0f), and a second 12 sends nothing
                // because fontSize already matches.
                int size = value.intValue();
                if (fontSize != size) {
                    fontSize = size;
                    performAction(164, (float) size);
                }
            } else {
                FreeTableAttributeCtl.notHandViewEvent(source);
            }
        }

        @Override
        public void onSwitchChanged(View view, boolean value) {
            // Each switch id maps to its cached field and action id. An unchanged value returns
            // without sending, and an unknown id returns after notHandViewEvent, so actionId is
            // always assigned when performAction is reached.
            int actionId;
            int id = view.getId();
            if (id == R.id._chart_attr_options_title) {
                if (titleVisible == value) {
                    return;
                }
                titleVisible = value;
                actionId = 157;
            } else if (id == R.id._chart_attr_options_cutline) {
                if (ensampleVisible == value) {
                    return;
                }
                ensampleVisible = value;
                actionId = 160;
            } else if (id == R.id._chart_attr_options_border) {
                if (borderVisible == value) {
                    return;
                }
                borderVisible = value;
                actionId = 162;
            } else if (id == R.id._chart_attr_options_label) {
                if (labelVisible == value) {
                    return;
                }
                labelVisible = value;
                actionId = 163;
            } else {
                FreeTableAttributeCtl.notHandViewEvent(view);
                return;
            }
            performAction(actionId,value);
        }

        /**
         * Copies the cached values into the panel widgets. There are no null checks, so every one
         * of these views must be present in root.
         */
        public void setupView(View root) {
            SwitchAdjust adjust = (SwitchAdjust) root.findViewById(R.id._chart_attr_options_title);
            adjust.setSwitchOn(titleVisible);
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_attr_options_cutline);
            adjust.setSwitchOn(ensampleVisible);
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_attr_options_border);
            adjust.setSwitchOn(borderVisible);
            ExpandSelector selector = (ExpandSelector) root.findViewById(R.id._chart_attr_options_font_name);
            selector.setText(fontName);
            NumberAdjust number = (NumberAdjust) root.findViewById(R.id._chart_attr_options_font_size);
            number.setValue(fontSize);
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_attr_options_label);
            adjust.setSwitchOn(labelVisible);
        }
    }

    /**
     * Created with isX true the first time the x-axis panel is set up.
     */
    private ChartAxisPanelListener xAxisPanelListener;

    /**
     * One class serves both axes and, unlike the other listeners, does not extend Interactive; it
     * sends actions through chartCtl. isX picks the id for controls both axes share. Sort label
     * always sends 166, and value label, subordinate grid and subordinate scale always send their
     * y-axis ids.
     */
    private static class ChartAxisPanelListener implements NumberAdjust.OnNumberChangedListener, SwitchAdjust.OnSwitchChangedListener {

        private static final int[] SWITCH_ADJUST_IDS = new int[]{R.id._chart_axis_sort_label, R.id._chart_axis_value_label, R.id._chart_axis_main_gridlines, R.id._chart_axis_subordination_gridlines, R.id._chart_axis_scale_line, R.id._chart_axis_subordination_scale_line, R.id._chart_axis_title, R.id._chart_axis_axes};
        private static final int[] NUMBER_ADJUST_IDS = new int[]{R.id._chart_axis_lable_angle,};

        private ChartAxisPanelListener(ChartAttributeCtl container, boolean x) {
            chartCtl = container;
            isX = x;
        }

        private ChartAttributeCtl chartCtl;
        private boolean isX;

        private boolean sortLabelVisible;
        private int labelAngleValue;
        private boolean masterGridVisible;
        private boolean subordinationGridVisible;
        private boolean masterScaleVisible;
        private boolean subordinationScaleVisible;
        private boolean titleVisible;
        private boolean axisVisible;
        private boolean valueLabelVisible;

        @Override
        public void onNumberChanged(View source, Number value) {
            int id = source.getId();
            if (id == R.id._chart_axis_lable_angle) {
                int angle = value.intValue();
                if (labelAngleValue != angle) {
                    labelAngleValue = angle;
                    // The angle is sent as a float under the id for this axis. Example: 45 on the
                    // x axis sends performAction(167, 45.0f), and on the y axis performAction(176,
                    // 45.0f).
                    chartCtl.performAction(isX ? 167 : 176, (float) angle);
                }
            } else {
                FreeTableAttributeCtl.notHandViewEvent(source);
            }
        }

        @Override
        public void onSwitchChanged(View view, boolean value) {
            int actionId;
            ChartAttributeCtl ctl = chartCtl;
            int id = view.getId();
            if (id == R.id._chart_axis_sort_label) {
                if (sortLabelVisible == value) {
                    return;
                }
                sortLabelVisible = value;
                actionId = 166;
            } else if (id == R.id._chart_axis_value_label) {
                if (valueLabelVisible == value) {
                    return;
                }
                valueLabelVisible = value;
                actionId = 175;
            } else if (id == R.id._chart_axis_main_gridlines) {
                if (masterGridVisible == value) {
                    return;
                }
                masterGridVisible = value;
                // Shared control: the same switch id sends 168 for x and 177 for y, and the scale,
                // title and axes branches below follow the same pattern.
                actionId = isX ? 168 : 177;
            } else if (id == R.id._chart_axis_subordination_gridlines) {
                if (subordinationGridVisible == value) {
                    return;
                }
                subordinationGridVisible = value;
                actionId = 178;
            } else if (id == R.id._chart_axis_scale_line) {
                if (masterScaleVisible == value) {
                    return;
                }
                masterScaleVisible = value;
                actionId = isX ? 170 : 179;
            } else if (id == R.id._chart_axis_subordination_scale_line) {
                if (subordinationScaleVisible == value) {
                    return;
                }
                subordinationScaleVisible = value;
                actionId = 180;
            } else if (id == R.id._chart_axis_title) {
                if (titleVisible == value) {
                    return;
                }
                titleVisible = value;
                actionId = isX ? 172 : 181;
            } else if (id == R.id._chart_axis_axes) {
                if (axisVisible == value) {
                    return;
                }
                axisVisible = value;
                actionId = isX ? 174 : 183;
            } else {
                FreeTableAttributeCtl.notHandViewEvent(view);
                return;
            }
            // Reached only after a branch has stored a changed value and chosen its id.
            ctl.performAction(actionId,value);
        }

        /**
         * The sort-label, value-label, subordinate-grid and subordinate-scale views are
         * null-checked, so an axis layout may leave them out. The angle, main grid, scale line,
         * title and axes views have no check and must be present.
         */
        public void setupView(View root) {
            SwitchAdjust adjust = (SwitchAdjust) root.findViewById(R.id._chart_axis_sort_label);
            if (null != adjust) {
               adjust.setSwitchOn(sortLabelVisible);
            }
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_axis_value_label);
            if (null != adjust) {
               adjust.setSwitchOn(valueLabelVisible);
            }
            NumberAdjust number = (NumberAdjust) root.findViewById(R.id._chart_axis_lable_angle);
            number.setValue(labelAngleValue);
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_axis_main_gridlines);
            adjust.setSwitchOn(masterGridVisible);
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_axis_subordination_gridlines);
            if (null != adjust) {
                adjust.setSwitchOn(subordinationGridVisible);
            }
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_axis_scale_line);
            adjust.setSwitchOn(masterScaleVisible);
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_axis_subordination_scale_line);
            if (null != adjust) {
                adjust.setSwitchOn(subordinationScaleVisible);
            }
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_axis_title);
            adjust.setSwitchOn(titleVisible);
            adjust = (SwitchAdjust) root.findViewById(R.id._chart_axis_axes);
            adjust.setSwitchOn(axisVisible);
        }
    }

    /**
     * Created with isX false the first time the y-axis panel is set up, and kept separate from the
     * x listener so each axis keeps its own cached values.
     */
    private ChartAxisPanelListener yAxisPanelListener;


}
