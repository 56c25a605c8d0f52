/*
 * Fills the text panels of a shape from the array returned by getActionValue(52) and sends edits
 * back through one shared PanelTextStyleAttrHanding. In that array, index 0 is the size, 1 the
 * font name, 2 the color, 3 to 6 the bold, italic, underline and strikeout flags, 7 the horizontal
 * alignment and 12 the vertical alignment. The main text panel wires the font size, style
 * checkboxes, alignment groups and the color and font buttons. Those buttons open TabViewGetback
 * pages whose layouts, the color selector and the font family list, setAttributes routes to their
 * own fill methods. The back widget pops the shared animator and refreshes the page now shown.
 */
package com.syrotro.ui.control;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.syrotro.AppFrameActivity;
import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ColorPanel;
import com.syrotro.pdf.ui.widget.CustomListView;
import com.syrotro.pdf.ui.widget.ExpandSelector;
import com.syrotro.pdf.ui.widget.ITabView;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.TabViewGetback;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

public class ShapeTextCtl extends ShapeAttributeCtl implements View.OnClickListener {

    private ExpandSelector fontcolor = null;
    private ExpandSelector fontstyle = null;

    private NumberAdjust widgetFontSize = null;

    /**
     * Cast from the IFrameAction passed to the constructor, not from the app action interface.
     */
    private AppFrameActivity activity = null;
    private TabViewGetback mTabFontColor = null;
    private TabViewGetback mTabFontStyle = null;

    private CompoundButton btnBold = null;
    private CompoundButton btnItalic = null;
    private CompoundButton btnUnderline = null;
    private CompoundButton btnStrikeout = null;
    /**
     * One handler receives the size, style, alignment and color changes from every panel this
     * controller fills.
     */
    private PanelTextStyleAttrHanding mPanelTextStyleAttrHanding = new PanelTextStyleAttrHanding();

    public ShapeTextCtl(IFrameAction _activity, IAppActionInterface appActionInterface,
            ViewAnimatorEx animatorLayout) {
        super(_activity, appActionInterface, animatorLayout);
        // The IFrameAction passed in must be an AppFrameActivity, otherwise this cast throws
        // ClassCastException.
        activity = (AppFrameActivity) _activity;
    }

    private void processPanelFontColor(View v) {
        final ColorPanel colorPanel = (ColorPanel) v.findViewById(R.id._color_panel);
        colorPanel.setOnColorChangedListener(mPanelTextStyleAttrHanding);
        // focused text attributes
        Object[] value = (Object[]) getActionValue(52);
        // -16777216 is 0xFF000000, the value of android.graphics.Color.BLACK. It is used when no
        // text attributes or no color are reported.
        int color = -16777216;
        if (value != null && value[2] != null) {
            color = (Integer) value[2];
        }
        colorPanel.setSelectedColor(color);
    }

    private void processPanelFontStyle(View v) {
        // The list shows exactly this array, and the click listener captures it, so a clicked
        // position indexes the same name that was displayed.
        final String[] fontFamilies = WPTextAttributeCtl.getSystemFonts();
        CustomListView font_group = (CustomListView) v.findViewById(R.id._phone_panel_fontgroup);
        font_group.setText(fontFamilies);

        Object[] value = (Object[]) getActionValue(52);
        if (value != null && value[1] != null) {
            String selectFont = (String) value[1];
            // Matching ignores case and does not stop at the first hit, so if several names match,
            // each one is selected in turn.
            for (int i = 0; i < fontFamilies.length; i++) {
                if (selectFont.compareToIgnoreCase(fontFamilies[i]) == 0) {
                    font_group.setSelection(i);
                    font_group.setItemChecked(i, true);
                }
            }
        }
        font_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // set the font face
                performAction(60, fontFamilies[position]);
            }
        });
    }

    private void processPanelTextboxTextAttr(View v) {
        fontcolor = (ExpandSelector) v.findViewById(R.id._phone_panel_text_fontsetting_fontcolor);
        fontstyle = (ExpandSelector) v.findViewById(R.id._phone_panel_text_fontsetting_fontstyle);
        fontcolor.setOnClickListener(this);
        fontstyle.setOnClickListener(this);

        widgetFontSize = (NumberAdjust) v
                .findViewById(R.id._phone_panel_text_fontsetting_fontsize);
        // The size adjuster accepts whole sizes from 1 to 1638.
        widgetFontSize.setMaxValue(1638);
        widgetFontSize.setMinValue(1);
        widgetFontSize.setOnNumberChangedListener(mPanelTextStyleAttrHanding);

        btnBold = (CheckBox) v
                .findViewById(R.id._phone_pageitem_fonteffects_bold);
        btnItalic = (CheckBox) v
                .findViewById(R.id._phone_pageitem_fonteffects_italic);
        btnUnderline = (CheckBox) v
                .findViewById(R.id._phone_pageitem_fonteffects_underline);
        btnStrikeout = (CheckBox) v
                .findViewById(R.id._phone_pageitem_fonteffects_strikeout);

        // Listeners are cleared first because setChecked below notifies any attached listener, and
        // loading stored state must not be sent back as user edits.
        btnBold.setOnCheckedChangeListener(null);
        btnItalic.setOnCheckedChangeListener(null);
        btnUnderline.setOnCheckedChangeListener(null);
        btnStrikeout.setOnCheckedChangeListener(null);

        RadioGroup tabs_alignment = (RadioGroup) v
                .findViewById(R.id._phone_pageitem_textalignment);

        RadioGroup tab_ver_alignment = (RadioGroup) v
                .findViewById(R.id._phone_pageitem_text_ver_alignment);
        Object[] value = (Object[]) getActionValue(52);
        // With no stored attributes, the widgets keep their layout defaults, but the listeners are
        // still attached below.
        if (value != null) {
            btnBold.setChecked((Boolean) value[3]);
            btnItalic.setChecked((Boolean) value[4]);
            btnUnderline.setChecked((Boolean) value[5]);
            btnStrikeout.setChecked((Boolean) value[6]);
            // The size arrives as an Integer, so adding 0.5 and truncating gives the same number
            // back. For example, 12 becomes 12.5 and then 12.
            final float fontSize = (Integer) value[0];
            int ui_fontsize = (int) (fontSize + 0.5f);
            widgetFontSize.setValue(ui_fontsize);
            String selectFont = (String) value[1];
            fontcolor.setColor(value[2] != null ? (Integer) value[2] : -16777216);
            fontstyle.setText(selectFont);
            // Values 0 to 3 select left, center, right and both-side alignment. Any other value
            // leaves the group's checked button unchanged.
            switch ((Integer) value[7]) {
                case 0:
                    tabs_alignment.check(R.id._phone_pageitem_textalignment_left);
                    break;

                case 1:
                    tabs_alignment.check(R.id._phone_pageitem_textalignment_center);
                    break;

                case 2:
                    tabs_alignment.check(R.id._phone_pageitem_textalignment_right);
                    break;

                case 3:
                    tabs_alignment.check(R.id._phone_pageitem_textalignment_bothside);
                    break;

            }
            // Values 0 to 2 select top, center and bottom. Any other value leaves the group
            // unchanged.
            switch ((Integer) value[12]) {
                case 0:
                    tab_ver_alignment.check(R.id._phone_pageitem_text_ver_alignment_top);
                    break;
                case 1:
                    tab_ver_alignment.check(R.id._phone_pageitem_text_ver_alignment_center);
                    break;
                case 2:
                    tab_ver_alignment.check(R.id._phone_pageitem_text_ver_alignment_bottom);
                    break;

            }
        }
        // Reattached only after all stored values are applied, so later checks come from the user.
        btnBold.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
        btnItalic.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
        btnUnderline.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
        btnStrikeout.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
        tabs_alignment.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
        tab_ver_alignment.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each handled branch returns, so at most one branch runs per
        // click.
        int viewid = v.getId();
        if (viewid == R.id._phone_panel_text_fontsetting_fontcolor) {
            if (mAnimatorLayout == null) return;
            if (mTabFontColor == null) {
                String[] tabTilents = new String[1];
                tabTilents[0] = activity.getString(R.string.a0000_font_color);
                final int[] layoutIds = new int[1];
                layoutIds[0] = R.layout.eben_panel_color_selector;
                String title = v.getResources().getString(R.string.a0000_return_layout);
                // The page gets this controller and the color selector layout, which setAttributes
                // passes to processPanelFontColor.
                mTabFontColor = new TabViewGetback(activity, this, title, tabTilents, layoutIds);
                mTabFontColor.setId(R.id._phone_tabview_text_fontcolor);
                mTabFontColor.findViewById(R.id._phone_tabpage_getback_widget).setOnClickListener(
                        this);
            } else {
                // The page already exists, so its contents are refreshed before it is shown again.
                mTabFontColor.setPageAttirbutes();
            }
            mAnimatorLayout.pageNext(mTabFontColor);
            return;
        }
        if (viewid == R.id._phone_panel_text_fontsetting_fontstyle) {
            if (mAnimatorLayout == null) return;
            if (mTabFontStyle == null) {
                String[] tabTilents = new String[1];
                tabTilents[0] = activity.getString(R.string.a0000_font_style);
                final int[] layoutIds = new int[1];
                layoutIds[0] = R.layout.eben_format_fontstyle;
                String title = v.getResources().getString(R.string.a0000_return_layout);
                // Same construction as the color page, but with the font style layout that
                // setAttributes passes to processPanelFontStyle.
                mTabFontStyle = new TabViewGetback(activity, this, title, tabTilents, layoutIds);
                mTabFontStyle.setId(R.id._phone_tabview_text_fontstyle);
                mTabFontStyle.findViewById(R.id._phone_tabpage_getback_widget).setOnClickListener(
                        this);
            } else {
                mTabFontStyle.setPageAttirbutes();
            }
            mAnimatorLayout.pageNext(mTabFontStyle);
            return;
        }
        if (viewid == R.id._phone_tabpage_getback_widget) {
            // Pops one page and refreshes the page now shown, if it is a tab view, so it reflects
            // the color or font just chosen.
            if (mAnimatorLayout != null) {
                final ViewAnimatorEx viewAnimator = mAnimatorLayout;
                viewAnimator.pageBack();
                View activeView = viewAnimator.getCurrentView();
                if (activeView instanceof ITabView) {
                    ((ITabView) activeView).setPageAttirbutes();
                }
            }
            return;
        }

    }

    @Override
    public void setAttributes(int res, View v, View viewActive) {
        // The main text panel is filled here. The other two layouts arrive from the pages opened
        // by its color and font buttons, and any other id is ignored.
        if (res == R.layout.eben_panel_shape_text) {
            processPanelTextboxTextAttr(v);
        } else if (res == R.layout.eben_panel_color_selector) {
            processPanelFontColor(v);
        } else if (res == R.layout.eben_format_fontstyle) {
            processPanelFontStyle(v);
        }
    }
}
