/*
 * Builds the phone panels for a free table's style and options, its arrangement and its cell
 * formatting, and turns each widget change into a numbered action. setAttributes picks the panel
 * by layout id and creates one listener object per panel the first time. It seeds that listener's
 * fields from getActionValue, pushes the state into the widgets, and then attaches the listener.
 * Each listener keeps its own copy of the current values, ignores many callbacks that repeat the
 * stored value, and calls performAction with the new one. Sub-pages are built on first use through
 * getTabViewGetback, cached in listener fields, shown with pageNext and left through the shared
 * back widget; unhandled ids end in notHandViewEvent, which throws.
 */
package com.syrotro.ui.control;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ColorPanel;
import com.syrotro.pdf.ui.widget.CustomListView;
import com.syrotro.pdf.ui.widget.ExpandSelector;
import com.syrotro.pdf.ui.widget.ITabView;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.SwitchAdjust;
import com.syrotro.pdf.ui.widget.TabViewGetback;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

/**
 * The three listener fields are created on the first setAttributes call for their panel and then
 * kept, so reopening a panel shows the values the user last chose rather than values read again
 * from getActionValue.
 */
public class FreeTableAttributeCtl extends Interactive{
	/**
	 * Maps a row of the table style list to the style number sent with action 126. For example,
	 * position 3 sends 6 and position 11 sends 32; the list can have no more rows than these
	 * twelve entries.
	 */
	private Integer[] tableIndex = new Integer[]{
            0, 4, 5, 6, 9, 11, 13, 16, 19, 27, 31, 32
    };

    /**
     * Each listener holds the state of one panel and stays null until that panel's layout is first
     * set up.
     */
    private TableAttributePanelListener attrPanelListener;
    private TableArrangePanelListener arrangePanelListener;
    private TableCellPanelListener cellPanelListener;

    public FreeTableAttributeCtl(IFrameAction frameAction, IAppActionInterface phoneActionInterface, ViewAnimatorEx animatorLayout) {
        super(frameAction, phoneActionInterface, animatorLayout);
    }

    // 首次调用时创建页面并绑定返回按钮，否则刷新页面属性
    static TabViewGetback getTabViewGetback(TabViewGetback getback, Context context, Interactive interactive,
            int tabId, int titleResId, int nameResId, int layoutResId, View.OnClickListener listener) {
        // Callers store the returned instance in a field and pass it back in, so only the first
        // call inflates the page, with a title and a single tab name from string resources. On
        // that first call the back widget gets the given click listener and the tab id as its tag.
        // Later calls reuse the cached page and only refresh it.
        if (getback == null) {
            String title = context.getString(titleResId);
            String[] names = {context.getString(nameResId)};
            int[] layouts = {layoutResId};
            getback = new TabViewGetback(context, interactive, tabId, title, names, layouts);
            View back = getback.findViewById(R.id._phone_tabpage_getback_widget);
            back.setOnClickListener(listener);
            back.setTag(Integer.valueOf(tabId));
        } else {
            getback.setPageAttirbutes();
        }
        return getback;
    }

    /**
     * Every dispatch method below ends its unmatched branch here by throwing
     * IllegalArgumentException, whose message ends with the id. A view id that is wired to a
     * listener without a matching branch therefore fails at its first event.
     */
    static void notHandViewEvent(int id) {
        throw new IllegalArgumentException("\u4e0d\u5904\u7406\u8be5\u89c6\u56fe\u7684\u4e8b\u4ef6\uff0c\u89c6\u56feID:"
                + id);
    }

    /**
     * Overload that reports the id of the given view.
     */
    static void notHandViewEvent(View v) {
        notHandViewEvent(v.getId());
    }

    @Override
    public void setAttributes(int id, View view, View v) {
        // Dispatches on layout id. The cases are the style page, the arrange page in either of its
        // two layouts and the cell page; any other layout throws through notHandViewEvent.
        if (id == R.layout._phone_panel_freetable_attribute) {
            //表格样式
            final CustomListView freetables = view.findViewById(R.id._table_attribute_style_list);
            // A new item-click listener is attached each time this layout is set up. The list is
            // captured as final so the listener can mark the tapped row checked.
            freetables.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position , long id) {
                    freetables.setItemChecked(position, true);
                    // The row position is translated through tableIndex rather than sent raw, so
                    // position 0 sends 0 and position 9 sends 27.
                    performAction(126, new Integer(tableIndex[position]));
                }
            });

            // 创建面板的Listener
            if (attrPanelListener == null) {
                // These defaults apply when an action returns null: every option starts off except
                // canRepeat, which starts true so that the repeat switch stays enabled unless
                // action 431 reports otherwise.
                boolean gridVisible = false;
                boolean titleRow = false, lastRow = false, firstColumn = false, lastColumn = false;
                boolean canRepeat = true, titleRepeat = false;

                Object value = getActionValue(136);
                if (value != null) {
                    gridVisible = ((Boolean) value).booleanValue();
                }
                value = getActionValue(127);
                if (value != null) {
                    // Action 127 returns an int array in which slots 1 to 4 hold the title row,
                    // last row, first column and last column, and a slot counts as on only when it
                    // equals 2. For example, {0, 2, 1, 2, 0} turns on titleRow and lastRow and
                    // leaves the others off; slot 0 is not read.
                    int[] options = (int[]) value;
                    titleRow = options[1] == 2;
                    firstColumn = options[3] == 2;
                    lastRow = options[2] == 2;
                    lastColumn = options[4] == 2;
                }

                Object obj = getActionValue(431);
                if (obj != null) {
                    canRepeat = ((Boolean) obj).booleanValue();
                }

                value = getActionValue(131);
                if (value != null) {
                    titleRepeat = ((Boolean) value).booleanValue();
                }

                // The fields are written directly after construction. This block runs once per
                // controller, so a later visit to the panel keeps the listener's values.
                attrPanelListener = new TableAttributePanelListener(this);
                attrPanelListener.gridVisible = gridVisible;
                attrPanelListener.titleRow = titleRow;
                attrPanelListener.firstColumn = firstColumn;
                attrPanelListener.lastRow = lastRow;
                attrPanelListener.lastColumn = lastColumn;
                attrPanelListener.titleRepeat = titleRepeat;
                attrPanelListener.titleCanRepeat = canRepeat;
            }

            // Only the more-options entry is wired here; the option switches are wired later, when
            // that sub-page's own setAttributes runs on the listener.
            setupClickableViewListener(view, TableAttributePanelListener.ATTR_CLICKABLE_VIEW_IDS,
                    attrPanelListener);
        } else if (id == R.layout.phone_panel_freetable_arrange_phone ||
                id == R.layout._phone_panel_freetable_arrange) {
            // Seeded once, like the style listener: the arrangement row, follow-text flag,
            // overlap, text distance and table level start at 0 or false when the matching action
            // returns null.
            if (arrangePanelListener == null) {
                int arrangeIndex = 0;
                boolean followText = false;
                int overlap = 0;
                float space = 0;
                int level = 0;

                Object obj = getActionValue(135);
                // Action 135 is reduced to a choice between two rows: any value other than -1
                // selects row 1, while null or -1 keeps row 0. For example, a value of 4 gives row
                // 1.
                if (obj != null && ((Integer) obj).intValue() != -1) {
                    arrangeIndex = 1;
                }

                obj = getActionValue(132);
                if (obj != null) {
                    followText = ((Boolean) obj).booleanValue();
                }

                obj = getActionValue(133);
                if (obj != null) {
                    overlap = ((Integer) obj).intValue();
                }

                obj = getActionValue(134);
                if (obj != null) {
                    space = ((Float) obj).floatValue();
                }

                // The level from action 432 is used only by setupView, where any non-zero level
                // disables the overlap switch.
                obj = getActionValue(432);
                if (obj != null) {
                    level = ((Integer) obj).intValue();
                }

                arrangePanelListener = new TableArrangePanelListener(this);
                arrangePanelListener.arrangeIndex = arrangeIndex;
                arrangePanelListener.followText = followText;
                arrangePanelListener.overlap = overlap;
                arrangePanelListener.space = space;
                arrangePanelListener.tableLevel = level;
            }
            // State is pushed into the widgets before the listeners are attached below, so seeding
            // the widgets is not handled as a user change.
            arrangePanelListener.setupView(view);

            setupSwitchAdjustListener(view, TableArrangePanelListener.ARRANGE_SWITCH_ADJUST_IDS,
                    arrangePanelListener);
            setupNumberAdjustListener(view, TableArrangePanelListener.ARRANGE_NUMBER_ADJUST_IDS,
                    arrangePanelListener);

            // Row taps on the wrap list go to the listener's onItemClick, which sends the row
            // together with the current spacing.
            final ListView arrangeList = view.findViewById(R.id._table_option_arrange_surround_list);
            arrangeList.setOnItemClickListener(arrangePanelListener);
        } else if (id == R.layout._phone_panel_freetable_cell) {
            // Defaults are a font size of 11, opaque black for the font and border colors, the
            // 0xFFFFFF fill value and no bold, italic, underline, strike or wrap.
            if (cellPanelListener == null) {
                boolean fontBold = false, fontItalic = false, fontUnderline = false, fontStrike = false;
                int fontSize = 11, fontColor = 0xFF000000,
                        hAlign = 0, vAlign = 0;
                int fillColor = 0xFFFFFF;        // 背景色
                int borderIndex = 0;        // 边框样式
                int borderColor = 0xFF000000;        // 边框颜色
                String fontName = "";
                boolean autoWrap = false;        // 自动换行

                Object value = getActionValue(52);
                if (value != null) {
                    // Action 52 yields an Object array that is read by position: size, name,
                    // color, bold, italic, underline, strike and horizontal alignment. Only the
                    // color slot may be null, in which case it falls back to opaque black; a null
                    // in any other slot fails when it is unboxed.
                    Object[] attributes = (Object[]) value;
                    int index = 0;
                    fontSize = (Integer) attributes[index++];
                    fontName = (String) attributes[index++];
                    fontColor = attributes[index] != null ? ((Integer) attributes[index]).intValue() :
                            0xFF000000;
                    // The index is advanced on its own line because the color slot is read twice,
                    // once for the null test and once for the value.
                    index++;
                    fontBold = (Boolean) attributes[index++];
                    fontItalic = (Boolean) attributes[index++];
                    fontUnderline = (Boolean) attributes[index++];
                    fontStrike = (Boolean) attributes[index++];
                    hAlign = (Integer) attributes[index++];
                }

                value = getActionValue(235);
                if (value != null) {
                    vAlign = ((Integer) value).intValue();
                }

                value = getActionValue(144);
                if (value != null) {
                    fillColor = ((Integer) value).intValue();
                }

                Object obj = getActionValue(142);
                // Action 142 returns the border style index in slot 0 and the border color in slot
                // 1. The same two-slot shape is sent back whenever either value changes.
                if (obj != null) {
                    Object[] attrs = (Object[]) obj;
                    borderIndex = ((Integer) attrs[0]).intValue();
                    borderColor = ((Integer) attrs[1]).intValue();
                }

                obj = getActionValue(138);
                if (obj != null) {
                    autoWrap = ((Boolean) obj).booleanValue();
                }

                // 设置项的相关信息
                cellPanelListener = new TableCellPanelListener(this);
                // As with the other panels, this copy of the state becomes the listener's own
                // record and is updated only by its callbacks.
                cellPanelListener.fontBold = fontBold;
                cellPanelListener.fontItalic = fontItalic;
                cellPanelListener.fontUnderline = fontUnderline;
                cellPanelListener.fontStrike = fontStrike;
                cellPanelListener.fontSize = fontSize;
                cellPanelListener.fontColor = fontColor;
                cellPanelListener.fontName = fontName;
                cellPanelListener.hAlign = hAlign;
                cellPanelListener.vAlign = vAlign;
                cellPanelListener.fillColor = fillColor;
                cellPanelListener.borderIndex = borderIndex;
                cellPanelListener.borderColor = borderColor;
                cellPanelListener.autoWrap = autoWrap;
            }

            // setChecked on a checkable view notifies any registered OnCheckedChangeListener.
            // Seeding the widgets before the listeners are attached keeps the initial values of a
            // freshly inflated view from being performed as actions.
            cellPanelListener.setupView(view);

            // 事件监听
            setupClickableViewListener(view, TableCellPanelListener.CELL_CLICKABLE_VIEW_IDS,
                    cellPanelListener);
            setupCheckableViewListener(view, TableCellPanelListener.CELL_CHECKABLE_VIEW_IDS,
                    cellPanelListener);
            setupSwitchAdjustListener(view, TableCellPanelListener.CELL_SWITCH_ADJUST_IDS,
                    cellPanelListener);
            setupNumberAdjustListener(view, TableCellPanelListener.CELL_NUMBER_ADJUST_IDS,
                    cellPanelListener);
        } else {
            // Reached for any layout not handled above, and always throws.
            notHandViewEvent(v);
        }
    }

    @Override
    public void setImageRes(int imgResID) {
    }

    /**
     * Extends Interactive so that it can act as the Interactive of the more-options sub-page and
     * receive that page's setAttributes call. It shares the parent controller's frame action,
     * action interface and animator layout.
     */
    private static class TableAttributePanelListener extends Interactive
            implements View.OnClickListener, SwitchAdjust.OnSwitchChangedListener {
        private static final int[] ATTR_CLICKABLE_VIEW_IDS = {
                R.id._table_attribute_more_options,
        };

        private static final int[] TABLE_STYLE_INDEX = {
                13, 19, 27, 6, 31, 32
        };

        /**
         * These switches live on the more-options sub-page and are all dispatched in
         * onSwitchChanged.
         */
        private static final int[] ATTR_OPTIONS_SWITCH_ADJUST_IDS = {
                R.id._table_attr_options_gridlines,
                R.id._table_attr_options_title_row,
                R.id._table_attr_options_first_col,
                R.id._table_attr_options_last_row,
                R.id._table_attr_options_last_col,
                R.id._table_attr_options_title_row_repeat,
        };

        /**
         * These fields mirror the switch states. titleCanRepeat is never sent as an action; it
         * only enables or disables the repeat switch.
         */
        private boolean gridVisible;
        private boolean titleRow;
        private boolean firstColumn;
        private boolean lastRow;
        private boolean lastColumn;
        private boolean titleCanRepeat;
        private boolean titleRepeat;

        /**
         * The more-options page, built on the first click and reused afterward.
         */
        private TabViewGetback tableMoreOption;

        public TableAttributePanelListener(Interactive actionCtl) {
            super(actionCtl.mFrameAction, actionCtl.mActionInterface,
                    actionCtl.mAnimatorLayout);
        }

        /**
         * Handles two kinds of click: the more-options entry, which opens the sub-page, and that
         * sub-page's back widget, which returns to the previous page.
         */
        public void onClick(View v) {
            Context context = v.getContext();
            ViewAnimatorEx detail = mAnimatorLayout;
            TabViewGetback getback = null;
            int id = v.getId();
            if (id == R.id._table_attribute_more_options) {
                getback = FreeTableAttributeCtl.getTabViewGetback(tableMoreOption, context, this,
                        R.id._phone_tabview_freetable_attribute_options, R.string.a0000_table,
                        R.string.a0000_table_option, R.layout._phone_panel_freetable_attribute_options,
                        this);
                tableMoreOption = getback;
                // This listener was passed in as the back widget's click listener, so the back
                // press on this page arrives in the second branch below.
                detail.pageNext(getback);
            } else if (id == R.id._phone_tabpage_getback_widget) {
                if (detail != null) {
                    detail.pageBack();

                    // After pageBack, the page now showing is refreshed so that it reflects values
                    // changed on the sub-page.
                    View currentView = detail.getCurrentView();
                    if (currentView instanceof ITabView) {
                        ((ITabView) currentView).setPageAttirbutes();
                    }
                }
            } else {
                FreeTableAttributeCtl.notHandViewEvent(v);
            }
        }

        /**
         * Each switch returns early when its stored value already matches, and otherwise stores
         * the value and performs its own action id with the boolean. For example, turning the
         * last-row switch on sends action 128 with true, and a repeated on sends nothing. The
         * title row sends action 127 with a boolean, even though action 127 returned an int array
         * during seeding.
         */
        public void onSwitchChanged(View v, boolean on) {
            int id = v.getId();
            int actionId = 0;
            if (id == R.id._table_attr_options_gridlines) {
                if (gridVisible == on) {
                    return;
                }
                gridVisible = on;
                actionId = 136;
            } else if (id == R.id._table_attr_options_title_row) {
                if (titleRow == on) {
                    return;
                }
                titleRow = on;
                actionId = 127;
            } else if (id == R.id._table_attr_options_first_col) {
                if (firstColumn == on) {
                    return;
                }
                firstColumn = on;
                actionId = 129;
            } else if (id == R.id._table_attr_options_last_row) {
                if (lastRow == on) {
                    return;
                }
                lastRow = on;
                actionId = 128;
            } else if (id == R.id._table_attr_options_last_col) {
                if (lastColumn == on) {
                    return;
                }
                lastColumn = on;
                actionId = 130;
            } else if (id == R.id._table_attr_options_title_row_repeat) {
                if (titleRepeat == on) {
                    return;
                }
                titleRepeat = on;
                actionId = 131;
            } else {
                FreeTableAttributeCtl.notHandViewEvent(v);
                return;
            }

            performAction(actionId, on);
        }

        public void setImageRes(int imgResID) {
        }

        /**
         * Seeds the option switches from the stored fields and only then attaches this listener,
         * so the early-return checks in onSwitchChanged also absorb any callback carrying an
         * unchanged value.
         */
        public void setAttributes(int id, View view, View v) {
            if (id == R.layout._phone_panel_freetable_attribute_options) {
                ((SwitchAdjust) view.findViewById(R.id._table_attr_options_gridlines))
                        .setSwitchOn(gridVisible);
                ((SwitchAdjust) view.findViewById(R.id._table_attr_options_title_row))
                        .setSwitchOn(titleRow);
                ((SwitchAdjust) view.findViewById(R.id._table_attr_options_first_col))
                        .setSwitchOn(firstColumn);
                ((SwitchAdjust) view.findViewById(R.id._table_attr_options_last_row))
                        .setSwitchOn(lastRow);
                ((SwitchAdjust) view.findViewById(R.id._table_attr_options_last_col))
                        .setSwitchOn(lastColumn);

                // The repeat switch is checked for null before use, and its enabled state follows
                // titleCanRepeat.
                SwitchAdjust repeat = (SwitchAdjust) view
                        .findViewById(R.id._table_attr_options_title_row_repeat);
                if (repeat != null) {
                    repeat.setEnabled(titleCanRepeat);
                    repeat.setSwitchOn(titleRepeat);
                }

                setupSwitchAdjustListener(view, ATTR_OPTIONS_SWITCH_ADJUST_IDS, this);
            } else {
                FreeTableAttributeCtl.notHandViewEvent(v);
            }
        }
    }

    /**
     * Unlike the other two listeners, this one does not extend Interactive. It keeps the
     * controller in ctl and uses ctl's animator layout and performAction. It opens no sub-pages,
     * so onClick only handles the back widget.
     */
    private static class TableArrangePanelListener implements View.OnClickListener,
            AdapterView.OnItemClickListener,
            NumberAdjust.OnNumberChangedListener, SwitchAdjust.OnSwitchChangedListener {
        private static final int[] ARRANGE_SWITCH_ADJUST_IDS = {
                R.id._table_option_arrange_follow_text,
                R.id._table_option_arrange_overlap,
        };

        private static final int[] ARRANGE_NUMBER_ADJUST_IDS = {
                R.id._table_option_arrange_space,
        };

        private Interactive ctl;
        private int arrangeIndex;        // 表格位置
        private boolean followText;        // 随文字移动
        private int overlap;            // 重叠
        private float space;            // 文字边界距离
        private int tableLevel;            // 表格层次

        private TableArrangePanelListener(Interactive actionCtl) {
            ctl = actionCtl;
        }

        public void onClick(View v) {
            ViewAnimatorEx detail = ctl.mAnimatorLayout;
            int id = v.getId();
            if (id == R.id._phone_tabpage_getback_widget) {
                if (detail != null) {
                    detail.pageBack();

                    View currentView = detail.getCurrentView();
                    if (currentView instanceof ITabView) {
                        ((ITabView) currentView).setPageAttirbutes();
                    }
                }
            } else {
                FreeTableAttributeCtl.notHandViewEvent(v);
            }
        }

        /**
         * Tapping the row that is already selected sends nothing. Any other row is stored and sent
         * as action 135 with an array holding the row index and the current spacing; for example,
         * row 1 with a spacing of 0.5 sends {1, 0.5f}.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int pid = parent.getId();
            if (pid == R.id._table_option_arrange_surround_list) {
                if (arrangeIndex == position) {
                    return;
                }
                arrangeIndex = position;

                Object[] value = {new Integer(arrangeIndex), new Float(space)};

                ctl.performAction(135, value);
            } else {
                FreeTableAttributeCtl.notHandViewEvent(view);
            }
        }

        /**
         * The spacing is compared as an exact float. An unchanged value returns early; otherwise
         * action 134 receives the new Float.
         */
        public void onNumberChanged(View v, Number value) {
            int id = v.getId();
            if (id == R.id._table_option_arrange_space) {
                float number = value.floatValue();
                if (space == number) {
                    return;
                }
                space = number;
                ctl.performAction(134, new Float(space));
            } else {
                FreeTableAttributeCtl.notHandViewEvent(v);
            }
        }

        /**
         * Overlap is stored as the int 1 or 0 but sent as a Boolean. Turning it on sets overlap to
         * 1 and sends action 133 with true, and turning it on again while overlap is already 1
         * sends nothing.
         */
        public void onSwitchChanged(View v, boolean on) {
            int id = v.getId();
            int actionId = 0;
            if (id == R.id._table_option_arrange_follow_text) {
                if (followText == on) {
                    return;
                }
                followText = on;
                actionId = 132;
                ctl.performAction(actionId, new Boolean(on));
            } else if (id == R.id._table_option_arrange_overlap) {
                if (overlap == (on ? 1 : 0)) {
                    return;
                }
                overlap = on ? 1 : 0;
                actionId = 133;
                ctl.performAction(actionId, new Boolean(on));
            } else {
                FreeTableAttributeCtl.notHandViewEvent(v);
                return;
            }

        }

        public void setupView(View view) {
            // 表格位置
            ListView list = (ListView) view
                    .findViewById(R.id._table_option_arrange_surround_list);
            // A negative index clears the list's choices and scrolls to the first row instead of
            // checking a row.
            if (arrangeIndex >= 0) {
                list.setItemChecked(arrangeIndex, true);
                list.setSelection(arrangeIndex);
            } else {
                list.clearChoices();
                list.setSelection(0);
            }

            ((SwitchAdjust) view.findViewById(R.id._table_option_arrange_follow_text))
                    .setSwitchOn(followText);
            SwitchAdjust overlapAdjust = (SwitchAdjust) view
                    .findViewById(R.id._table_option_arrange_overlap);
            overlapAdjust.setSwitchOn(overlap == 1);
            // The overlap switch is enabled only when overlap is not -1 and tableLevel is 0. For
            // example, overlap 1 at level 0 is enabled, while any non-zero level disables it.
            if (!(overlap == -1 || tableLevel != 0)) {
                overlapAdjust.setEnabled(true);
            } else {
                overlapAdjust.setEnabled(false);
            }
            ((NumberAdjust) view.findViewById(R.id._table_option_arrange_space)).setValue(space);
        }
    }

    /**
     * Extends Interactive because it serves as the Interactive for its five sub-pages (font name,
     * font color, fill color, border style and border color) and receives their setAttributes
     * calls.
     */
    private static class TableCellPanelListener extends Interactive
            implements View.OnClickListener, AdapterView.OnItemClickListener,
            CompoundButton.OnCheckedChangeListener, ColorPanel.OnColorChangedListener,
            NumberAdjust.OnNumberChangedListener, SwitchAdjust.OnSwitchChangedListener {
        /**
         * Each of these entries opens a sub-page in onClick.
         */
        private static final int[] CELL_CLICKABLE_VIEW_IDS = {
                R.id._phone_panel_text_fontsetting_fontstyle,
                R.id._phone_panel_text_fontsetting_fontcolor,
                R.id._phone_panel_cell_fill_color,
                R.id._phone_panel_cell_border_style,
                R.id._phone_panel_cell_border_color,
        };

        /**
         * Four font toggles, then the four buttons of the horizontal alignment group and the three
         * of the vertical group.
         */
        private static final int[] CELL_CHECKABLE_VIEW_IDS = {
                R.id._phone_pageitem_fonteffects_bold,
                R.id._phone_pageitem_fonteffects_italic,
                R.id._phone_pageitem_fonteffects_underline,
                R.id._phone_pageitem_fonteffects_strikeout,
                R.id._phone_pageitem_text_hor_alignment_left,
                R.id._phone_pageitem_text_hor_alignment_center,
                R.id._phone_pageitem_text_hor_alignment_right,
                R.id._phone_pageitem_text_hor_alignment_bothside,

                R.id._phone_pageitem_text_ver_alignment_top,
                R.id._phone_pageitem_text_ver_alignment_center,
                R.id._phone_pageitem_text_ver_alignment_bottom,
        };

        private static final int[] CELL_SWITCH_ADJUST_IDS = {
                R.id._phone_panel_cell_auto_wrap,
        };

        private static final int[] CELL_NUMBER_ADJUST_IDS = {
                R.id._phone_panel_text_fontsetting_fontsize,
        };

        /**
         * These icons are indexed by borderIndex for the border-style selector. There are eleven
         * entries and the last is transparent, so index 10 shows no style picture; indexes outside
         * 0 to 10 leave the icon unchanged.
         */
        private static final int[] CELL_BORDER_STYLE_ICON_IDS = {
                R.drawable._phone_cell_border_style01,
                R.drawable._phone_cell_border_style02,
                R.drawable._phone_cell_border_style03,
                R.drawable._phone_cell_border_style04,
                R.drawable._phone_cell_border_style05,
                R.drawable._phone_cell_border_style06,
                R.drawable._phone_cell_border_style07,
                R.drawable._phone_cell_border_style08,
                R.drawable._phone_cell_border_style09,
                R.drawable._phone_cell_border_style10,
                android.R.color.transparent,
        };

        private boolean fontBold;
        private boolean fontItalic;
        private boolean fontUnderline;
        private boolean fontStrike;
        private int fontSize;
        private int fontColor;
        private String fontName;
        private int hAlign;        // 水平对齐方式
        private int vAlign;            // 垂直对齐方式
        private int fillColor;        // 背景色
        private int borderIndex;    // 边框样式
        private int borderColor;    // 边框颜色
        private boolean autoWrap;    // 自动换行

        /**
         * These sub-pages are built on first open and reused afterward. Three of them share the
         * color selector layout and are told apart by their tab ids.
         */
        private TabViewGetback cellTextOptionFontName;
        private TabViewGetback cellTextOptionColor;
        private TabViewGetback cellFillColor;
        private TabViewGetback cellBorderStyle;
        private TabViewGetback cellBorderColor;
        private TabViewGetback cellTextOption;

        private TableCellPanelListener(Interactive actionCtl) {
            super(actionCtl.mFrameAction, actionCtl.mActionInterface,
                    actionCtl.mAnimatorLayout);
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            int actionId = 0;
            Object action = null;
            // The four font toggles have no early return, so every change of check state, whether
            // on or off, performs its action.
            if (id == R.id._phone_pageitem_fonteffects_bold) {
                fontBold = isChecked;
                actionId = 53;
                action = new Boolean(fontBold);
            } else if (id == R.id._phone_pageitem_fonteffects_italic) {
                fontItalic = isChecked;
                actionId = 54;
                action = new Boolean(fontItalic);
            } else if (id == R.id._phone_pageitem_fonteffects_underline) {
                fontUnderline = isChecked;
                actionId = 57;
                action = new Boolean(fontUnderline);
            } else if (id == R.id._phone_pageitem_fonteffects_strikeout) {
                fontStrike = isChecked;
                actionId = 56;
                action = new Boolean(fontStrike);
            } else if (id == R.id._phone_pageitem_text_hor_alignment_left) {
                // An alignment group reports both the button losing its check and the one gaining
                // it. Returning on false means only the newly checked button performs an action.
                if (!isChecked) {
                    return;
                }
                hAlign = 0;
                actionId = 46;
                action = new Integer(hAlign);
            } else if (id == R.id._phone_pageitem_text_hor_alignment_center) {
                if (!isChecked) {
                    return;
                }
                hAlign = 1;
                actionId = 45;
                action = new Integer(hAlign);
            } else if (id == R.id._phone_pageitem_text_hor_alignment_right) {
                if (!isChecked) {
                    return;
                }
                hAlign = 2;
                actionId = 47;
                action = new Integer(hAlign);
            } else if (id == R.id._phone_pageitem_text_hor_alignment_bothside) {
                // Justified alignment is sent here directly as an autoboxed hAlign of 3 and then
                // returns, instead of going through the shared performAction at the end.
                if (isChecked) {
                    hAlign = 3;
                    performAction(48, hAlign);
                }
                return;
            } else if (id == R.id._phone_pageitem_text_ver_alignment_top) {
                if (!isChecked) {
                    return;
                }
                vAlign = 0;
                // For vertical alignment the payload is null, because the action id alone (139,
                // 140 or 141) carries the choice.
                actionId = 139;
                action = null;
            } else if (id == R.id._phone_pageitem_text_ver_alignment_center) {
                if (!isChecked) {
                    return;
                }
                vAlign = 1;
                actionId = 140;
                action = null;
            } else if (id == R.id._phone_pageitem_text_ver_alignment_bottom) {
                if (!isChecked) {
                    return;
                }
                vAlign = 2;
                actionId = 141;
                action = null;
            } else {
                FreeTableAttributeCtl.notHandViewEvent(buttonView);
                return;
            }

    		performAction(actionId, action);
    	}
    	
    	public void onClick(View v) {
    		Context context = v.getContext();
    		ViewAnimatorEx detail = mAnimatorLayout;
    		TabViewGetback getback = null;
    		
    		int id = v.getId();
        	// Each entry fetches its cached page, creating it on first use, stores it back in its
        	// field and falls through to pageNext. This listener is passed as the page's
        	// back-widget listener.
        	if (id == R.id._phone_panel_text_fontsetting_fontstyle) {
        		getback = FreeTableAttributeCtl.getTabViewGetback(cellTextOptionFontName, context, this,
        				R.id._phone_tabview_freetable_cell_text_option_fontname,
        				R.string.a0000_cell,
        				R.string.a0000_font_style,
        				R.layout._phone_format_fontstyle,
        				this);
        		cellTextOptionFontName = getback;
        	} else if (id == R.id._phone_panel_text_fontsetting_fontcolor) {
        		getback = FreeTableAttributeCtl.getTabViewGetback(cellTextOptionColor, context, this,
        				R.id._phone_tabview_freetable_cell_text_option_color,
        				R.string.a0000_cell,
        				R.string.a0000_font_color,
        				R.layout._phone_panel_color_selector,
        				this);
        		cellTextOptionColor = getback;
        	} else if (id == R.id._phone_panel_cell_fill_color) {
        		getback = FreeTableAttributeCtl.getTabViewGetback(cellFillColor, context, this,
        				R.id._phone_tabview_freetable_cell_fill_color,
        				R.string.a0000_cell,
        				R.string.a0000_fill_color,
        				R.layout._phone_panel_color_selector,
        				this);
        		cellFillColor = getback;
        	} else if (id == R.id._phone_panel_cell_border_style) {
        		getback = FreeTableAttributeCtl.getTabViewGetback(cellBorderStyle, context, this,
        				R.id._phone_tabview_freetable_cell_border_style,
        				R.string.a0000_cell,
        				R.string.a0000_border_style,
        				R.layout._phone_panel_freetable_cell_border_style,
        				this);
        		cellBorderStyle = getback;
        	} else if (id == R.id._phone_panel_cell_border_color) {
        		getback = FreeTableAttributeCtl.getTabViewGetback(cellBorderColor, context, this,
        				R.id._phone_tabview_freetable_cell_border_color,
        				R.string.a0000_cell,
        				R.string.a0000_border_color,
        				R.layout._phone_panel_color_selector,
        				this);
        		cellBorderColor = getback;
        	} else if (id == R.id._phone_tabpage_getback_widget) {
        		if (detail != null) {
        			detail.pageBack();
        			
        			View currentView = detail.getCurrentView();
        			if (currentView instanceof ITabView) {
        				((ITabView)currentView).setPageAttirbutes();
        			}
        		}
        		
        		// The return skips pageNext, which is reached only by the five branches that open
        		// a page.
        		return;
        	} else {
        		FreeTableAttributeCtl.notHandViewEvent(v);
        		
        		return;
        	}

            detail.pageNext(getback);
		}
		
		/**
		 * The panel's tag holds the tab id that setAttributes stored on it, and that id tells
		 * which of the three color values is being edited. An unchanged color returns early.
		 */
		public void onColorChanged(ColorPanel panel, int color) {
			int id = ((Integer)panel.getTag()).intValue();
			if (id == R.id._phone_tabview_freetable_cell_fill_color) {
				if (fillColor == color) {
					return;
				}
				
				fillColor = color;
				performAction(144, fillColor);
			} else if (id == R.id._phone_tabview_freetable_cell_border_color) {
				if (borderColor == color) {
					return;
				}
				
				// The border color is sent together with the current borderIndex, in the same
				// two-slot shape that was read from action 142.
				borderColor = color;
				Object[] action = {borderIndex, borderColor};
				performAction(142,action);
			} else if (id == R.id._phone_tabview_freetable_cell_text_option_color) {
				if (fontColor == color) {
					return;
				}
				
				fontColor = color;
				performAction(58, fontColor);
			} else {
				FreeTableAttributeCtl.notHandViewEvent(id);
			}
		}
		
		/**
		 * Serves two sub-pages, the border-style list and the font list, which are told apart by
		 * the parent's view id.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int pid = parent.getId();
			if (pid == R.id._phone_table_cell_border_style_list_view) {
				if (borderIndex == position) {
					return;
				}
				
				// For example, tapping row 2 stores 2 and sends {2, borderColor}; tapping the row
				// already stored sends nothing.
				borderIndex = position;
				Object[] action = {borderIndex, borderColor};
				performAction(142, action);
			} else if (pid == R.id._phone_panel_fontgroup) {
				// 这里去到的字串并非位于资源中的字串，
				// 而是系统当前配置的字体名称。
				String[] fonts = WPTextAttributeCtl.getSystemFonts();
				// The position indexes a fresh call to getSystemFonts, so it must give the fonts
				// in the same order as the call that filled the list in setAttributes.
				String name = fonts[position];
				// The match here is exact, while setAttributes matches the stored name ignoring
				// case.
				if (name.equals(fontName)) {
					return;
				}
				fontName = name;
				
				performAction(60, fontName);
			} else {
				FreeTableAttributeCtl.notHandViewEvent(parent);
			}
		}
		
		/**
		 * The size is truncated to an int for comparison and storage, then sent as a float. For
		 * example, 12 is sent as 12.0f, and a value of 10.6 is stored as 10.
		 */
		public void onNumberChanged(View v, Number value) {
			if (v.getId() == R.id._phone_panel_text_fontsetting_fontsize) {
				int number = value.intValue();
				if (fontSize == number) {
					return;
				}
				fontSize = number;
				performAction(124, (float)fontSize);
			} else {
				FreeTableAttributeCtl.notHandViewEvent(v);
			}
		}
		
		public void onSwitchChanged(View v, boolean on) {
			if (v.getId() == R.id._phone_panel_cell_auto_wrap) {
				// There is no comparison with the stored value here, so every callback performs
				// action 138.
				autoWrap = on;
				performAction(138, autoWrap);
			} else {
				FreeTableAttributeCtl.notHandViewEvent(v);
			}
		}
		
		/**
		 * Sets up whichever sub-page is being shown, choosing by its layout id. All three color
		 * pages share one layout, so they are told apart by the id of v, which is compared against
		 * the tab ids used when the pages were created.
		 */
		public void setAttributes(int id, View view, View v) {
			if (id == R.layout._phone_panel_color_selector) {
				int colorValue = 0;
				int vid = v.getId();
				if (vid == R.id._phone_tabview_freetable_cell_fill_color) {
					ColorPanel panel = (ColorPanel)view.findViewById(R.id._color_panel);
					panel.setOnColorChangedListener(this);
					// This tag is what onColorChanged reads to route the chosen color back to the
					// right field.
					panel.setTag(vid);
					
					colorValue = fillColor;
				} else if (vid == R.id._phone_tabview_freetable_cell_border_color) {
					ColorPanel panel = (ColorPanel)view.findViewById(R.id._color_panel);
					panel.setOnColorChangedListener(this);
					panel.setTag(vid);
					
					colorValue = borderColor;
				} else if (vid == R.id._phone_tabview_freetable_cell_text_option_color) {
					ColorPanel panel = (ColorPanel)view.findViewById(R.id._color_panel);
					panel.setOnColorChangedListener(this);
					panel.setTag(vid);
					
					colorValue = fontColor;
				} else {
					FreeTableAttributeCtl.notHandViewEvent(view);
					return;
				}
				
				((ColorPanel)view.findViewById(R.id._color_panel)).setSelectedColor(colorValue);
			} else if (id == R.layout._phone_panel_freetable_cell_border_style) {
				// The border-style layout's root is the list itself. The stored index is checked
				// and scrolled to, and taps come back to onItemClick.
				CustomListView list = (CustomListView)view;
				
				list.setItemChecked(borderIndex, true);
				list.setSelection(borderIndex);
				list.setOnItemClickListener(this);
			} else if (id == R.layout._phone_format_fontstyle) {
		        CustomListView group = (CustomListView)view;
		        group.setOnItemClickListener(this);
		        
		        String[] systemFonts = WPTextAttributeCtl.getSystemFonts();
		        group.setText(systemFonts);
		        
		        // The stored name is looked up ignoring case, so "arial" would match "Arial". When
		        // no font matches, the list's choices are cleared and it scrolls to the top.
		        int index = -1;
		        for (int i = 0; i < systemFonts.length; i++) {
		        	if (fontName.compareToIgnoreCase(systemFonts[i]) == 0) {
		        		index = i;
		        		break;
		        	}
		        }
		        
		        if (index >= 0) {
	        		group.setItemChecked(index, true);
	        		group.setSelection(index);
		        } else {
		        	group.clearChoices();
		        	group.setSelection(0);
		        }
			} else {
				FreeTableAttributeCtl.notHandViewEvent(v);
			}
		}
		
		public void setImageRes(int imgResID) {
		}
		
		/**
		 * Copies every stored cell value into the cell panel's widgets. It runs before the
		 * listeners are attached in the controller's setAttributes.
		 */
		public void setupView(View view) {
	        ((Checkable)view.findViewById(R.id._phone_pageitem_fonteffects_bold)).setChecked(fontBold);
			((Checkable)view.findViewById(R.id._phone_pageitem_fonteffects_italic)).setChecked(fontItalic);
			((Checkable)view.findViewById(R.id._phone_pageitem_fonteffects_underline)).setChecked(fontUnderline);
			((Checkable)view.findViewById(R.id._phone_pageitem_fonteffects_strikeout)).setChecked(fontStrike);
			((NumberAdjust)view.findViewById(R.id._phone_panel_text_fontsetting_fontsize)).setValue(fontSize);
			((ExpandSelector)view.findViewById(R.id._phone_panel_text_fontsetting_fontstyle)).setText(fontName);
			((ExpandSelector)view.findViewById(R.id._phone_panel_text_fontsetting_fontcolor)).setColor(fontColor);
			((ExpandSelector)view.findViewById(R.id._phone_panel_cell_fill_color)).setColor(fillColor);
			RadioGroup group = (RadioGroup)view.findViewById(R.id._phone_pageitem_text_hor_alignment);
			// Only the values 0 to 3 check a button; any other stored hAlign leaves the group as
			// it is.
			switch (hAlign) {
			case 0:
				group.check(R.id._phone_pageitem_text_hor_alignment_left);
				break;
			case 2:
				group.check(R.id._phone_pageitem_text_hor_alignment_right);
				break;
			case 1:
				group.check(R.id._phone_pageitem_text_hor_alignment_center);
				break;
			case 3:
				group.check(R.id._phone_pageitem_text_hor_alignment_bothside);
				break;
			}
			group = (RadioGroup)view.findViewById(R.id._phone_pageitem_text_ver_alignment);
			// Likewise, only the values 0 to 2 select a vertical alignment button.
			switch (vAlign) {
			case 0:
				group.check(R.id._phone_pageitem_text_ver_alignment_top);
				break;
			case 1:
				group.check(R.id._phone_pageitem_text_ver_alignment_center);
				break;
			case 2:
				group.check(R.id._phone_pageitem_text_ver_alignment_bottom);
				break;
			}
			
			ExpandSelector selector = (ExpandSelector)view.findViewById(R.id._phone_panel_cell_border_style);
			// The bounds check guards the icon lookup. For example, a borderIndex of 3 shows the
			// fourth style icon, while -1 or 11 keeps whatever icon is already set.
			if (borderIndex >= 0 && borderIndex < CELL_BORDER_STYLE_ICON_IDS.length) {
				selector.setIconResource(CELL_BORDER_STYLE_ICON_IDS[borderIndex]);
			}
			
			((ExpandSelector)view.findViewById(R.id._phone_panel_cell_border_color)).setColor(borderColor);
			((SwitchAdjust)view.findViewById(R.id._phone_panel_cell_auto_wrap)).setSwitchOn(autoWrap);
		}
	}
}
