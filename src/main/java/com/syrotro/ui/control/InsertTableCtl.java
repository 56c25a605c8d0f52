/*
 * Wires twelve table-style buttons and turns a tap into a table-insert request. setAttributes sets
 * this control as the click listener on the six views of each of two groups. onClick reads the
 * view's String tag as a position, maps it through TABLE_INDEX to a style number, sends it as
 * action 40 and hides the panel.
 */
package com.syrotro.ui.control;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

class InsertTableCtl extends InsertCtl implements View.OnClickListener {

    /**
     * Holds one entry per button: the tag is the index and the value is the style sent. Example:
     * tag "4" sends 9, and tag "11" sends 32.
     */
    static final int[] TABLE_INDEX = new int[]{0, 4, 5, 6, 9, 11, 13, 16, 19, 27, 31, 32};

    /**
     * Lists the first group's views; setAttributes looks each one up by id directly rather than
     * iterating this array.
     */
    static final int[] TABLE_1_IDS =
            new int[]{
            R.id.table_1_1, R.id.table_1_2, R.id.table_1_3, R.id.table_1_4, R.id.table_1_5,
            R.id.table_1_6,
    };

    static final int[] TABLE_2_IDS =
            new int[]{
            R.id.table_2_1, R.id.table_2_2, R.id.table_2_3, R.id.table_2_4, R.id.table_2_5,
            R.id.table_2_6,
    };
    private ViewPager pager;
    private InsertUtil.MyPagerAdapter myAdapter;
    private InsertUtil.MyOnPageChangeListener myListener;

    public InsertTableCtl(IFrameAction action, IAppActionInterface actionInterface, ViewAnimatorEx mAnimatorLayout) {
        super(action, actionInterface, mAnimatorLayout);

    }

    @Override
    public void dispose() {
        if (pager != null)
            pager.removeAllViews();
    }

    @Override
    public void onClick(View view) {
        // The tag must parse to a value from 0 to 11; a larger value or a missing tag throws.
        int tag = Integer.parseInt((String) view.getTag());
        performAction(40, new Integer(TABLE_INDEX[tag]));
        panelHide();
    }

    @Override
    public void setAttributes(int resId, View parent, View menu) {

        // Every id must exist under parent; otherwise findViewById returns null and this call
        // throws.
        parent.findViewById(R.id.table_1_1).setOnClickListener(this);
        parent.findViewById(R.id.table_1_2).setOnClickListener(this);
        parent.findViewById(R.id.table_1_3).setOnClickListener(this);
        parent.findViewById(R.id.table_1_4).setOnClickListener(this);
        parent.findViewById(R.id.table_1_5).setOnClickListener(this);
        parent.findViewById(R.id.table_1_6).setOnClickListener(this);

        parent.findViewById(R.id.table_2_1).setOnClickListener(this);
        parent.findViewById(R.id.table_2_2).setOnClickListener(this);
        parent.findViewById(R.id.table_2_3).setOnClickListener(this);
        parent.findViewById(R.id.table_2_4).setOnClickListener(this);
        parent.findViewById(R.id.table_2_5).setOnClickListener(this);
        parent.findViewById(R.id.table_2_6).setOnClickListener(this);
    }

}
