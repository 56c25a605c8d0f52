/*
 * Fills the shape layout panels whenever setAttributes is called with one of their layout ids. It
 * handles the main layout panel, with its style grid and its order and margin buttons, the shape
 * order list and the shape margin editor. Current values are read with getActionValue and user
 * choices are sent with performAction, each under a numeric action code. Clicking the order or
 * margin button builds a TabViewGetback page the first time, keeps it in a field and pushes it
 * onto the shared ViewAnimatorEx. Later clicks only refresh that page. The page's back widget pops
 * the animator and refreshes the tab view that becomes current.
 */
package com.syrotro.ui.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.syrotro.AppFrameActivity;
import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ExpandSelector;
import com.syrotro.pdf.ui.widget.GridViewEx;
import com.syrotro.pdf.ui.widget.ITabView;
import com.syrotro.pdf.ui.widget.ImageAdapter;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.TabViewGetback;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShapeLayoutCtl extends ShapeAttributeCtl implements View.OnClickListener {

    /**
     * Set once in the constructor; used for string lookups and as the context for the
     * TabViewGetback pages.
     */
    private AppFrameActivity activity = null;
    private ExpandSelector order_bt = null;
    /**
     * Stays null when action 393 reports no margin support, because only then is the button looked
     * up and wired.
     */
    private ExpandSelector boder_padding = null;
    /**
     * The order page and the margin page are created on first use and reused afterwards, so each
     * is built at most once per controller.
     */
    private TabViewGetback mTabOrder = null;
    private TabViewGetback mTabBoderPadding = null;
    /**
     * Cached across calls so the six order rows are built only on the first fill of the order
     * panel and shared by every later list.
     */
    private SimpleAdapter adapter = null;
    /**
     * One handler shared by all four margin adjusters.
     */
    private PanelShapeAttrHanding mPanelShapeAttrHanding = new PanelShapeAttrHanding();
    public ShapeLayoutCtl(IFrameAction frameactionInterface,
            IAppActionInterface appActionInterface,
            ViewAnimatorEx animatorLayout) {
        super(frameactionInterface, appActionInterface, animatorLayout);
        // The interface held by the base class must be an AppFrameActivity, otherwise this cast
        // throws ClassCastException.
        activity = (AppFrameActivity) mActionInterface;
    }

    @Override
    public void setAttributes(int res, View v, View viewActive) {
        // The phone and non-phone variants of the layout panel are filled the same way.
        if (res == R.layout.phone_panel_layout_phone
                || res == R.layout.phone_panel_layout) {
            // whether the margin button is shown
            Boolean bHasMargin = (Boolean) getActionValue(393);
            // getActionValue(393) must return a non-null Boolean here, since unboxing null throws
            // NullPointerException.
            if (bHasMargin) {
                boder_padding = (ExpandSelector) v
                        .findViewById(R.id._phone_panel_border_padding);
                boder_padding.setVisibility(View.VISIBLE);
                boder_padding.setOnClickListener(this);
            }
            order_bt = (ExpandSelector) v.findViewById(R.id._phone_panel_order_bt);
            order_bt.setOnClickListener(this);

            GridViewEx gridView = (GridViewEx) v
                    .findViewById(R.id.eben_layout_gridview);

            // Five style images, so grid positions run from 0 to 4, the same range accepted when
            // the stored style is restored below.
            int[] list = new int[]{R.drawable.style1,
                    R.drawable.style2, R.drawable.style3,
                    R.drawable.style4, R.drawable.style5,};
            // Declared final so the click listener below can capture it.
            final ImageAdapter adapterShadow = new ImageAdapter(v.getContext(), list);
            adapterShadow.setBackgroudId(R.color.autofunction_selected);
            adapterShadow.setStyle(1);
            gridView.setAdapter(adapterShadow);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                        int position, long id) {
                    // Tapping the third cell gives position 2, which is highlighted, redrawn and
                    // then sent as performAction(186, 2).
                    adapterShadow.setCheckedPosition(position);
                    adapterShadow.notifyDataSetChanged();
                    // shape layout style
                    performAction(186, position);

                }
            });

            // Restores the highlight from the first element of the stored style. Values outside 0
            // to 4, or a null array, leave no cell preselected by this code.
            int[] iValue = (int[]) getActionValue(186);
            if (iValue != null && iValue[0] >= 0 && iValue[0] < 5) {
                adapterShadow.setCheckedPosition(iValue[0]);
            }

        } else if (res == R.layout.eben_panel_order) {
            ListView listView = (ListView) v.findViewById(R.id.panel_order_list);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Makes the list wrap its rows instead of using the height set in the layout.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(params);
            // Built only once, so the row texts come from the resources of the first view passed
            // in.
            if (adapter == null) {
                // The images and strings are aligned by index, so row i pairs imgIds[i] with
                // orderList[i].
                int[] imgIds = {R.drawable.first, R.drawable.last,
                        R.drawable.previous, R.drawable.next_layer,
                        R.drawable.top, R.drawable.bottom};
                String[] orderList = new String[6];
                orderList[0] = v.getResources().getString(
                        R.string.a0000_BRING_FRONT);
                orderList[1] = v.getResources().getString(
                        R.string.a0000_SEND_BACK);
                orderList[2] = v.getResources().getString(
                        R.string.a0000_BRING_FORWARD);
                orderList[3] = v.getResources().getString(
                        R.string.a0000_SEND_BACKWARD);
                orderList[4] = v.getResources().getString(
                        R.string.a0000_BRINGTOFRONT);
                orderList[5] = v.getResources().getString(
                        R.string.a0000_SENDTOBACK);

                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < 6; i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // SimpleAdapter binds "img" to the item image and "data" to the item name by
                    // their matching positions in the from and to arrays.
                    map.put("img", imgIds[i]);
                    map.put("data", orderList[i]);
                    list.add(map);
                }

                adapter = new SimpleAdapter(v.getContext(), list,
                        R.layout.eben_panel_order_list_item, new String[]{
                        "img", "data"}, new int[]{
                        R.id.eben_panel_order_list_item_img,
                        R.id.eben_panel_order_list_item_name});

            }
            listView.setAdapter(adapter);
            // The listener is set again on each fill, so a new ListView for this layout also sends
            // order actions.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // shape order action with the order value for each list entry
                    switch (position) {
                        case 0:
                            performAction(119, 4);
                            break;
                        case 1:
                            performAction(119, 3);
                            break;
                        case 2:
                            performAction(119, 2);
                            break;
                        case 3:
                            performAction(119, 1);
                            break;
                        case 4:
                            performAction(119, 5);
                            break;
                        case 5:
                            performAction(119, 6);
                            break;
                    }
                }
            });

        }  else if(res == R.layout.eben_shape_boder_padding) {
            processPanelShapeMargin(v);
        }
    }
    /**
     * Gives all four adjusters the same range and step, then loads their values from action 243,
     * then attaches the shared handler.
     */
    private void processPanelShapeMargin(View v) {
        NumberAdjust numberAdjust_top = (NumberAdjust) v.findViewById(R.id._phone_panel_boder_padding_top);
        NumberAdjust numberAdjust_bttom = (NumberAdjust) v.findViewById(R.id._phone_panel_boder_padding_bttom);
        NumberAdjust numberAdjust_left= (NumberAdjust) v.findViewById(R.id._phone_pageitem_textbox_margin_left);
        NumberAdjust numberAdjust_right = (NumberAdjust) v.findViewById(R.id._phone_pageitem_textbox_margin_right);

        // Every side accepts 0 to 55.88 in steps of 0.1.
        numberAdjust_top.setMaxValue(55.88f);
        numberAdjust_top.setMinValue(0.00f);
        numberAdjust_top.setStepValue(0.1f);

        numberAdjust_bttom.setMaxValue(55.88f);
        numberAdjust_bttom.setMinValue(0.00f);
        numberAdjust_bttom.setStepValue(0.1f);

        numberAdjust_left.setMaxValue(55.88f);
        numberAdjust_left.setMinValue(0.00f);
        numberAdjust_left.setStepValue(0.1f);

        numberAdjust_right.setMaxValue(55.88f);
        numberAdjust_right.setMinValue(0.00f);
        numberAdjust_right.setStepValue(0.1f);

        // margins: top, bottom, left, right
        float[] value = (float[]) getActionValue(243);
        // The stored values are used only if the array has exactly four entries. Otherwise the
        // adjusters keep whatever value they already had.
        if (value != null && value.length == 4) {
            numberAdjust_top.setValue(value[0]);
            numberAdjust_bttom.setValue(value[1]);
            numberAdjust_left.setValue(value[2]);
            numberAdjust_right.setValue(value[3]);
        }

        // Attached after the values are loaded. On a freshly inflated panel, any notification
        // raised by setValue therefore cannot reach the shared handler.
        numberAdjust_top.setOnNumberChangedListener(mPanelShapeAttrHanding);
        numberAdjust_bttom.setOnNumberChangedListener(mPanelShapeAttrHanding);
        numberAdjust_left.setOnNumberChangedListener(mPanelShapeAttrHanding);
        numberAdjust_right.setOnNumberChangedListener(mPanelShapeAttrHanding);
    }
    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each handled branch returns, so at most one branch runs per
        // click.
        int viewid = v.getId();
        if (viewid == R.id._phone_panel_order_bt) {
            // Without an animator there is nowhere to push the page, so the click is ignored.
            if (mAnimatorLayout == null) return;
            if (mTabOrder == null) {
                String[] tabTilents = new String[1];
                tabTilents[0] = activity.getString(R.string.a0000_order);
                final int[] layoutIds = new int[1];
                layoutIds[0] = R.layout.eben_panel_order;
                String title = v.getResources().getString(R.string.a0000_return_layout);
                // The page gets this controller, a title, a single tab title and the single layout
                // id that setAttributes fills as the order list.
                mTabOrder = new TabViewGetback(activity, this, title, tabTilents, layoutIds);
                mTabOrder.setId(R.id._phone_tabview_textbox_surrond);
                // Routes the page's back widget to the last branch of this method.
                mTabOrder.findViewById(R.id._phone_tabpage_getback_widget).setOnClickListener(this);

            } else {
                // The page already exists, so its contents are refreshed before it is shown again.
                mTabOrder.setPageAttirbutes();
            }
            mAnimatorLayout.pageNext(mTabOrder);
            return;
        } if(viewid == R.id._phone_panel_border_padding){
            if (mAnimatorLayout == null) return;
            if (mTabBoderPadding == null) {
                String[] tabTilents = new String[1];
                tabTilents[0] = activity.getString(R.string.a0000_margin);
                final int[] layoutIds = new int[1];
                layoutIds[0] = R.layout.eben_shape_boder_padding;
                String title = v.getResources().getString(R.string.a0000_margin);
                // Same construction as the order page, but it uses the margin layout that
                // setAttributes hands to processPanelShapeMargin.
                mTabBoderPadding = new TabViewGetback(activity, this, title, tabTilents, layoutIds);
                mTabBoderPadding.setId(R.id._phone_tabview_textbox_margin);
                mTabBoderPadding.findViewById(R.id._phone_tabpage_getback_widget).setOnClickListener(this);

            } else {
                mTabBoderPadding.setPageAttirbutes();
            }
            mAnimatorLayout.pageNext(mTabBoderPadding);
            return;
        }else if (viewid == R.id._phone_tabpage_getback_widget) {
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
}
