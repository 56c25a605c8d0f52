/*
 * Shows a six-page pager of shape pickers and turns a tap into a shape-insert request.
 * setAttributes finds the pager and builds one adapter that pairs six layouts, index by index,
 * with six id arrays. It also builds one page listener over six indicator dots, and it keeps the
 * adapter and listener for reuse on later calls. A tap lands in onClick, which reads the group
 * from the grandparent's id and the position from the view's String tag. It maps them to a {group,
 * shape} pair through the shapeIndex tables, sends the pair as action 38 and hides the panel.
 */
package com.syrotro.ui.control;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

/**
 * dispose is inherited from InsertCtl and is called by InsertCtl.setAttributes before another
 * insert panel takes over.
 */
class InsertAutoshapeCtl extends InsertCtl implements View.OnClickListener {
    private ViewPager pager;
    private InsertUtil.MyPagerAdapter myAdapter;
    private InsertUtil.MyOnPageChangeListener myListener;

    /**
     * Array n goes with layout n in setAttributes, and its length matches shapeIndexn: 15 here,
     * and 9 for group 2.
     */
    private final int[] AUTOSHAPE_1_IDS = //0~14
            new int[]{
            R.id.autoshape_1_1, R.id.autoshape_1_2, R.id.autoshape_1_3, R.id.autoshape_1_4, R.id.autoshape_1_5,
            R.id.autoshape_1_6, R.id.autoshape_1_7, R.id.autoshape_1_8, R.id.autoshape_1_9, R.id.autoshape_1_10,
            R.id.autoshape_1_11, R.id.autoshape_1_12, R.id.autoshape_1_13, R.id.autoshape_1_14, R.id.autoshape_1_15
    };

    private final int[] AUTOSHAPE_2_IDS = //0~8
            new int[]{
            R.id.autoshape_2_1, R.id.autoshape_2_2, R.id.autoshape_2_3, R.id.autoshape_2_4, R.id.autoshape_2_5,
            R.id.autoshape_2_6, R.id.autoshape_2_7, R.id.autoshape_2_8, R.id.autoshape_2_9
    };

    private final int[] AUTOSHAPE_3_IDS = //0~14
            new int[]{
            R.id.autoshape_3_1, R.id.autoshape_3_2, R.id.autoshape_3_3, R.id.autoshape_3_4, R.id.autoshape_3_5,
            R.id.autoshape_3_6, R.id.autoshape_3_7, R.id.autoshape_3_8, R.id.autoshape_3_9, R.id.autoshape_3_10,
            R.id.autoshape_3_11, R.id.autoshape_3_12, R.id.autoshape_3_13, R.id.autoshape_3_14, R.id.autoshape_3_15
    };

    private final int[] AUTOSHAPE_4_IDS = //0~14
            new int[]{
            R.id.autoshape_4_1, R.id.autoshape_4_2, R.id.autoshape_4_3, R.id.autoshape_4_4, R.id.autoshape_4_5,
            R.id.autoshape_4_6, R.id.autoshape_4_7, R.id.autoshape_4_8, R.id.autoshape_4_9, R.id.autoshape_4_10,
            R.id.autoshape_4_11, R.id.autoshape_4_12, R.id.autoshape_4_13, R.id.autoshape_4_14, R.id.autoshape_4_15
    };

    private final int[] AUTOSHAPE_5_IDS = //0~14
            new int[]{
            R.id.autoshape_5_1, R.id.autoshape_5_2, R.id.autoshape_5_3, R.id.autoshape_5_4, R.id.autoshape_5_5,
            R.id.autoshape_5_6, R.id.autoshape_5_7, R.id.autoshape_5_8, R.id.autoshape_5_9, R.id.autoshape_5_10,
            R.id.autoshape_5_11, R.id.autoshape_5_12, R.id.autoshape_5_13, R.id.autoshape_5_14, R.id.autoshape_5_15
    };

    private final int[] AUTOSHAPE_6_IDS = //0~14
            new int[]{
            R.id.autoshape_6_1, R.id.autoshape_6_2, R.id.autoshape_6_3, R.id.autoshape_6_4, R.id.autoshape_6_5,
            R.id.autoshape_6_6, R.id.autoshape_6_7, R.id.autoshape_6_8, R.id.autoshape_6_9, R.id.autoshape_6_10,
            R.id.autoshape_6_11, R.id.autoshape_6_12, R.id.autoshape_6_13, R.id.autoshape_6_14, R.id.autoshape_6_15
    };

    /**
     * Maps a view's tag to the shape number sent in params[1]. For group 1 the first two entries
     * go with group 0 and the rest with group 2, so tags 0 and 2 both send shape 1 but under
     * different groups.
     */
    private Integer[] shapeIndex1 = new Integer[]{1, 2, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14};

    private Integer[] shapeIndex2 = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9};

    private Integer[] shapeIndex3 = new Integer[]{1, 3, 5, 7, 8, 9, 10, 11, 12, 13, 15, 17, 20, 21, 25};

    private Integer[] shapeIndex4 = new Integer[]{5, 6, 7, 8, 9, 10, 11, 14, 15, 17, 18, 19, 20, 23, 24};

    private Integer[] shapeIndex5 = new Integer[]{1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16};

    private Integer[] shapeIndex6 = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 17, 18, 19};

    InsertAutoshapeCtl(IFrameAction action, IAppActionInterface actionInterface, ViewAnimatorEx mAnimatorLayout) {
        super(action, actionInterface, mAnimatorLayout);
    }

    @Override
    public void dispose() {
        // The guard is needed because dispose can run before setAttributes has found the pager.
        if (pager != null) {
            pager.removeAllViews();
        }
    }

    @Override
    public void onClick(View view) {
        // The tapped view must sit two levels below a LinearLayout whose id names its group; any
        // other parent type throws ClassCastException.
        LinearLayout parent = (LinearLayout) view.getParent().getParent();
        int groupTag = parent.getId();
        // The tag must be a String holding a decimal integer that is a valid index into the
        // group's table (0 to 14, or 0 to 8 for group 2); otherwise parsing or indexing throws.
        int tag = Integer.parseInt((String) view.getTag());
        int[] params = new int[2];
        if (groupTag == R.id.insert_autoshape_1) {
            // Example: tag 1 gives {0, 2}, since shapeIndex1[1] is 2, and tag 5 gives {2, 4},
            // since shapeIndex1[5] is 4.
            params[0] = tag < 2 ? 0 : 2; //tag 前两个 [线条 rect] 类型为0 ; 其它类型为 2[基本形状]
            params[1] = shapeIndex1[tag];
        } else if (groupTag == R.id.insert_autoshape_2) {
            params[0] = 1; //embedded shape group  id
            params[1] = shapeIndex2[tag];
        } else if (groupTag == R.id.insert_autoshape_3) {
            params[0] = 3;//fangzhi shape group id
            params[1] = shapeIndex3[tag];
        } else if (groupTag == R.id.insert_autoshape_4) {
            params[0] = 4;//箭头 shape group id
            params[1] = shapeIndex4[tag];
        } else if (groupTag == R.id.insert_autoshape_5) {
            params[0] = 5;//其它 shape group id
            params[1] = shapeIndex5[tag];
        } else if (groupTag == R.id.insert_autoshape_6) {
            params[0] = 6;//文字框 shape group id
            params[1] = shapeIndex6[tag];
        }

        // If the grandparent id matched no group, params is still {0, 0} when it is sent.
        performAction(38, params);
        panelHide();

    }

    @Override
    public void setAttributes(int resId, View parent, View menu) {
        // The pager is looked up only on the first call; later calls reuse it even if a different
        // parent is passed.
        if (pager == null)
            pager = (ViewPager) parent.findViewById(R.id.autoshape_viewPager);

        if (myAdapter == null) {
            int[] layoutIds = new int[]{R.layout._phone_insert_autoshape_1, R.layout._phone_insert_autoshape2, R.layout._phone_insert_autoshape3
                    , R.layout._phone_insert_autoshape4, R.layout._phone_insert_autoshape5, R.layout._phone_insert_autoshape6};
            int[][] groupIds = new int[][]{AUTOSHAPE_1_IDS, AUTOSHAPE_2_IDS, AUTOSHAPE_3_IDS, AUTOSHAPE_4_IDS, AUTOSHAPE_5_IDS, AUTOSHAPE_6_IDS};
            myAdapter = new InsertUtil.MyPagerAdapter(layoutIds, groupIds, this);
        }
        // The adapter is attached on every call, so showing the panel again reuses the same
        // adapter.
        pager.setAdapter(myAdapter);

        // The listener is built once with this pager; the six dots are index-aligned with the six
        // pages.
        if (myListener == null) {
            View[] pointViews = new View[]{parent.findViewById(R.id.autoshape_circl_1), parent.findViewById(R.id.autoshape_circl_2), parent.findViewById(R.id.autoshape_circl_3), parent.findViewById(R.id.autoshape_circl_4), parent.findViewById(R.id.autoshape_circl_5), parent.findViewById(R.id.autoshape_circl_6)};
            myListener = new InsertUtil.MyOnPageChangeListener(pager, pointViews);
        }
        // This runs on every call, before the listener is registered on the pager again.
        myListener.setDefaultSelected();
        pager.setOnPageChangeListener(myListener);
    }

}
