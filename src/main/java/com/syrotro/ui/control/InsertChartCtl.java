/*
 * Shows a twelve-page pager of chart pickers and turns a tap into a chart-insert request.
 * setAttributes pairs twelve layouts with twelve id arrays in one adapter and twelve indicator
 * dots in one page listener. It creates each of these once and reattaches them on every call.
 * onClick reads a family number from the tag of the tapped view's grandparent and a subtype from
 * the view's own tag, sends both as action 41 and hides the panel.
 */
package com.syrotro.ui.control;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

class InsertChartCtl extends InsertCtl implements View.OnClickListener {
    private ViewPager pager;
    private InsertUtil.MyPagerAdapter myAdapter;
    private InsertUtil.MyOnPageChangeListener myListener;

    /**
     * Array n goes with layout n in setAttributes; the page sizes are 7, 6, 6, 6, 5, 3, 2, 3, 1,
     * 7, 7 and 7.
     */
    private static final int[] CHART_1_IDS =
            new int[]{
            R.id.chart_1_1, R.id.chart_1_2, R.id.chart_1_3, R.id.chart_1_4, R.id.chart_1_5,
            R.id.chart_1_6, R.id.chart_1_7
    };

    private static final int[] CHART_2_IDS =
            new int[]{
            R.id.chart_2_1, R.id.chart_2_2, R.id.chart_2_3, R.id.chart_2_4,
            R.id.chart_2_5, R.id.chart_2_6,
    };

    private static final int[] CHART_3_IDS =
            new int[]{
            R.id.chart_3_1, R.id.chart_3_2, R.id.chart_3_3, R.id.chart_3_4, R.id.chart_3_5, R.id.chart_3_6
    };

    private static final int[] CHART_4_IDS =
            new int[]{
            R.id.chart_4_1, R.id.chart_4_2, R.id.chart_4_3, R.id.chart_4_4, R.id.chart_4_5, R.id.chart_4_6
    };

    private static final int[] CHART_5_IDS =
            new int[]{
            R.id.chart_5_1, R.id.chart_5_2, R.id.chart_5_3, R.id.chart_5_4, R.id.chart_5_5
    };

    private static final int[] CHART_6_IDS =
            new int[]{
            R.id.chart_6_1, R.id.chart_6_2, R.id.chart_6_3
    };

    private static final int[] CHART_7_IDS =
            new int[]{
            R.id.chart_7_1, R.id.chart_7_2
    };

    private static final int[] CHART_8_IDS =
            new int[]{R.id.chart_8_1, R.id.chart_8_2, R.id.chart_8_3};

    private static final int[] CHART_9_IDS =
            new int[]{R.id.chart_9_1,};

    private static final int[] CHART_10_IDS =
            new int[]{R.id.chart_10_1, R.id.chart_10_2, R.id.chart_10_3, R.id.chart_10_4, R.id.chart_10_5,
                    R.id.chart_10_6, R.id.chart_10_7};

    private static final int[] CHART_11_IDS =
            new int[]{
                    R.id.chart_11_1, R.id.chart_11_2, R.id.chart_11_3, R.id.chart_11_4,
                    R.id.chart_11_5, R.id.chart_11_6, R.id.chart_11_7};

    private static final int[] CHART_12_IDS =
            new int[]{R.id.chart_12_1, R.id.chart_12_2, R.id.chart_12_3, R.id.chart_12_4, R.id.chart_12_5,
                    R.id.chart_12_6, R.id.chart_12_7};

    InsertChartCtl(IFrameAction action, IAppActionInterface mActionInterface, ViewAnimatorEx mAnimatorLayout) {
        super(action, mActionInterface, mAnimatorLayout);
    }

    @Override
    public void dispose() {
        if (pager != null)
            pager.removeAllViews();
    }

    @Override
    public void onClick(View view) {
        // Unlike the shape picker, the group is read from the grandparent's tag, not its id, so
        // each page layout must set a numeric String tag on that LinearLayout.
        LinearLayout parent = (LinearLayout) view.getParent().getParent();
        String tattag = (String) parent.getTag();
        String tag = (String) view.getTag();
        // Both tags must parse as decimal integers; otherwise NumberFormatException is thrown and
        // nothing is sent.
        int familyType = Integer.parseInt(tattag);
        int subType = Integer.parseInt(tag);

        // Example: a view tagged "2" inside a group tagged "3" sends {3, 2}; the numbers pass
        // through unchanged, with no lookup table.
        performAction(41, new int[]{familyType, subType});
        panelHide();
    }

    @Override
    public void setAttributes(int resId, View parent, View menu) {

        // The pager is found once and cached; dispose clears its child views when InsertCtl
        // switches panels.
        if (pager == null) {
            pager = (ViewPager) parent.findViewById(R.id.chart_viewPager);
        }
        if (myAdapter == null) {
            int[] layoutIds = new int[]{R.layout._phone_insert_chart_1, R.layout._phone_insert_chart_2, R.layout._phone_insert_chart_3
                    , R.layout._phone_insert_chart_4, R.layout._phone_insert_chart_5, R.layout._phone_insert_chart_6
                    , R.layout._phone_insert_chart_7, R.layout._phone_insert_chart_8, R.layout._phone_insert_chart_9
                    , R.layout._phone_insert_chart_10, R.layout._phone_insert_chart_11, R.layout._phone_insert_chart_12};
            // Twelve arrays, index-aligned with the twelve layouts above.
            int[][] ids = new int[][]{CHART_1_IDS, CHART_2_IDS, CHART_3_IDS, CHART_4_IDS, CHART_5_IDS, CHART_6_IDS, CHART_7_IDS, CHART_8_IDS, CHART_9_IDS
                    , CHART_10_IDS, CHART_11_IDS, CHART_12_IDS};
            myAdapter = new InsertUtil.MyPagerAdapter(layoutIds, ids, this);
        }
        pager.setAdapter(myAdapter);

        // Built once; the twelve dots follow the same page order as the layouts.
        if (myListener == null) {
            View[] pointViews =
                    new View[]{parent.findViewById(R.id.chart_circl_1), parent.findViewById(R.id.chart_circl_2)
                            , parent.findViewById(R.id.chart_circl_3), parent.findViewById(R.id.chart_circl_4)
                            , parent.findViewById(R.id.chart_circl_5), parent.findViewById(R.id.chart_circl_6)
                            , parent.findViewById(R.id.chart_circl_7), parent.findViewById(R.id.chart_circl_8)
                            , parent.findViewById(R.id.chart_circl_9), parent.findViewById(R.id.chart_circl_10)
                            , parent.findViewById(R.id.chart_circl_11), parent.findViewById(R.id.chart_circl_12)};

            myListener = new InsertUtil.MyOnPageChangeListener(pager, pointViews);
        }
        // This runs on every call, before the listener is set on the pager again.
        myListener.setDefaultSelected();
        pager.setOnPageChangeListener(myListener);
    }


}
