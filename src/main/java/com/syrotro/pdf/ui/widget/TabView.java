/*
 * Tabbed panel: a row of radio-button indicators above a ViewAnimator that holds one page per tab.
 * The public constructors delegate to the private one, which inflates the tab page and wires the
 * RadioGroup to onCheckedChanged. They then add one indicator per icon or name, with ids equal to
 * positions, and check the first. Each check lazily inflates the matching page layout, caches its
 * position in the animator in mViewIndex, shows it and hands it to the Interactive controller to
 * fill in. A photo page can also be shown in the same animator and left again with showMediaView.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import com.syrotro.office.R;
import com.syrotro.ui.control.Interactive;

import java.util.Hashtable;

/**
 * 一个TabView可以有多个分页，每个分页可以有多页，每页可以有多个属性
 *
 */
public class TabView extends LinearLayout implements
        RadioGroup.OnCheckedChangeListener, ITabView {
    /**
     * Key of the photo page in mViewIndex. Tab ids are positions, so this key stays apart from
     * them while there are at most 20 tabs.
     */
    public final int PHOTOVIEW_ID = 20;

    /**
     * Icon tabs: one ImageRadioButton per drawable in backgroundRes, whose length also sets the
     * tab count.
     */
    public TabView(Context context, Interactive controller,
                   int[] backgroundRes, int[] pageLayouts) {
        this(context, controller, backgroundRes.length, pageLayouts);
        for (int i = 0; i < backgroundRes.length; i++) {
            // Frame background by position: a lone tab uses the single background; otherwise the
            // first is left, the last right and the rest center. With three tabs that gives 0
            // left, 1 center, 2 right; with two, 0 left and 1 right.
            int backgroundId = 0;

            ImageRadioButton indicator = null;
            if (mSingleTab) {
                indicator = (ImageRadioButton) View.inflate(context,
                        R.layout.phone_panel_indicator_nobackground_image,
                        null);
                backgroundId = R.drawable._eben_dialog_tab_single_normal;
            } else {
                indicator = (ImageRadioButton) View.inflate(context,
                        R.layout.phone_panel_indicator_image, null);
                if (0 != i && i == backgroundRes.length - 1) {
                    backgroundId = R.drawable._eben_dialog_tab_right;
                } else {
                    if (0 == i) {
                        backgroundId = R.drawable._eben_dialog_tab_left;
                    } else {
                        if (i == backgroundRes.length - 1) {
                            backgroundId = R.drawable._eben_dialog_tab_right;
                        } else {
                            backgroundId = R.drawable._eben_dialog_tab_center;
                        }
                    }
                }
            }
            indicator.setBackgroundResource(backgroundId);

            // The id is the position, which onCheckedChanged and setPageAttirbutes rely on to
            // index mPages.
            indicator.setId(i);
            indicator.setButtonDrawable(backgroundRes[i]);
            mIndicatorGroup
                    .addView(indicator, new RadioGroup.LayoutParams(0,
                            LayoutParams.MATCH_PARENT, 1));
        }

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The tab page is added after the indicators are built. Checking the first indicator then
        // fires onCheckedChanged, so page 0 is created and shown at once.
        addView(mTabPage, layoutParams);
        final ImageRadioButton indicator = (ImageRadioButton) mIndicatorGroup
                .getChildAt(0);
        indicator.setChecked(true);
    }

    /**
     * Text tabs: same background and layout rules as the icon variant, with names instead of
     * drawables.
     */
    public TabView(Context context, Interactive controller, String tabNames[],
                   int[] pageLayouts) {
        this(context, controller, tabNames.length, pageLayouts);
        for (int i = 0; i < tabNames.length; i++) {
            int backgroundId = 0;

            RadioButton indicator = null;
            if (mSingleTab) {
                indicator = (RadioButton) View.inflate(context,
                        R.layout.phone_panel_indicator_nobackground, null);
                backgroundId = R.drawable._eben_dialog_tab_single_normal;
            } else {
                indicator = (RadioButton) View.inflate(context,
                        R.layout.phone_panel_indicator, null);
                if (0 != i && i == tabNames.length - 1) {
                    backgroundId = R.drawable._eben_dialog_tab_right;
                } else {
                    if (0 == i) {
                        backgroundId = R.drawable._eben_dialog_tab_left;
                    } else {
                        if (i == tabNames.length - 1) {
                            backgroundId = R.drawable._eben_dialog_tab_right;
                        } else {
                            backgroundId = R.drawable._eben_dialog_tab_center;
                        }
                    }
                }
            }
            indicator.setBackgroundResource(backgroundId);

            indicator.setId(i);
            indicator.setText(tabNames[i]);
            // The second tab of a five-tab set, when named with this literal, takes only the width
            // of its text; every other indicator shares the row equally with weight 1.
            final boolean is5Button = (i == 1 && "文本框"
                    .equals(tabNames[i]) && tabNames.length == 5);
            mIndicatorGroup
                    .addView(indicator,
                            is5Button ? new RadioGroup.LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.MATCH_PARENT)
                                    : new RadioGroup.LayoutParams(0,
                                    LayoutParams.MATCH_PARENT, 1));
        }

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mTabPage, layoutParams);
        final RadioButton indicator = (RadioButton) mIndicatorGroup
                .getChildAt(0);
        indicator.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Kept for setPageAttirbutes and showMediaView.
        mCheckedId = checkedId;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            if (checkedId == group.getChildAt(i).getId()) {
                // 没有创建指定的分页视图
                if (!mViewIndex.containsKey(checkedId)) {
                    // mIndex starts at -1, so the first page created gets position 0. Opening tab
                    // 0 and then tab 2 maps tab 0 to 0 and tab 2 to 1, matching the order the
                    // pages were appended to mTabFrame.
                    View newView = View.inflate(mContext, mPages[i], null);

                    LayoutParams layoutParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    mTabFrame.addView(newView, layoutParams);

                    // 缓存视图对应的索引
                    mViewIndex.put(checkedId, ++mIndex);
                }

                mTabFrame.setDisplayedChild(mViewIndex.get(checkedId));
                // Called on every switch, not only on creation, so the controller can refresh a
                // page that already exists.
                mInteractive.setAttributes(mPages[i],
                        mTabFrame.getCurrentView(), this);
            }
        }
    }

    /**
     * 设置Indicator隐藏/显示
     *
     * @param indicatorIndex 索引
     * @param visible        是否可见true表示可见
     */
    public void setIndicatorVisibility(int indicatorIndex, boolean visible) {
        // getChildAt returns null for an out-of-range index, which is then ignored. GONE takes the
        // indicator out of the layout, so the remaining weighted indicators widen.
        View view = mIndicatorGroup.getChildAt(indicatorIndex);
        if (null != view) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPageAttirbutes() {
        // Expects the checked tab's page to exist already, which the constructor's initial check
        // ensures.
        int viewIndex = mViewIndex.get(mCheckedId);
        View page = mTabFrame.getChildAt(viewIndex);
        mInteractive.setAttributes(mPages[mCheckedId], page, this);
    }

    /**
     * Returns from the photo page to the page of the checked tab.
     */
    public void showMediaView() {
        mTabFrame.setDisplayedChild(mViewIndex.get(mCheckedId));
    }

    public void showPotoView(final OnClickListener backListener) {
        // The photo page is inflated only once, and the back listener is bound only then, so later
        // calls keep the first listener.
        if (!mViewIndex.containsKey(PHOTOVIEW_ID)) {
            View newView = View.inflate(mContext,
                    R.layout._phone_insert_photo, null);
            View btnview = newView.findViewById(R.id.back_media);
            btnview.setOnClickListener(backListener);

            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mTabFrame.addView(newView, layoutParams);

            mViewIndex.put(PHOTOVIEW_ID, ++mIndex);

        }
        mTabFrame.setDisplayedChild(mViewIndex.get(PHOTOVIEW_ID));
        mInteractive.setAttributes(R.layout._phone_insert_photo,
                mTabFrame.getCurrentView(), this);
    }

    /**
     * Shared setup; count only decides whether the single-tab indicator style is used.
     */
    private TabView(Context context, Interactive controller, int count,
                    int[] pageLayouts) {
        super(context);
        mContext = context;
        mInteractive = controller;
        mPages = pageLayouts;
        if (count == 1) {
            mSingleTab = true;
        }

        // 标签页
        mTabPage = (LinearLayout) View.inflate(mContext,
                R.layout.phone_panel_tabpage, null);

        mTabFrame = (ViewAnimator) mTabPage
                .findViewById(R.id._phone_tabpage_tabframe);

        mIndicatorGroup = (RadioGroup) mTabPage
                .findViewById(R.id._phone_tabpage_tabgroup);
        mIndicatorGroup.setOnCheckedChangeListener(this);
    }

    private Context mContext = null;
    private boolean mSingleTab = false;
    private Interactive mInteractive = null;

    private LinearLayout mTabPage = null;
    private RadioGroup mIndicatorGroup = null;
    private ViewAnimator mTabFrame = null;

    private int[] mPages = null;

    /**
     * Maps an indicator id, or PHOTOVIEW_ID, to its child position in mTabFrame.
     */
    private Hashtable<Integer, Integer> mViewIndex = new Hashtable<Integer, Integer>();
    /**
     * Last animator position handed out.
     */
    private int mIndex = -1;
    private int mCheckedId = 0;

}
