/*
 * Tabbed panel like TabView, but it inflates its own getback layouts and lets the caller choose
 * the view id and the tab checked first. Each constructor inflates the tab page, hooks the
 * RadioGroup to onCheckedChanged, adds one text indicator per name with ids equal to positions,
 * and checks activatedIndex, which creates that tab's page. Checking a tab lazily inflates its
 * page layout into the ViewAnimator, caches the animator position in mViewIndex, displays the page
 * and passes it to the Interactive controller. The titled constructor also shows a title and
 * recolors each indicator's text as it is checked or unchecked.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.syrotro.office.R;
import com.syrotro.ui.control.Interactive;

import java.util.Hashtable;

/**
 * 一个TabViewGetback可以有多个分页，每个分页可以有多页，每页可以有多个属性
 *
 */
public class TabViewGetback extends LinearLayout implements
		RadioGroup.OnCheckedChangeListener, ITabView {

	/**
	 * Makes the first tab the one checked initially.
	 */
	public TabViewGetback(Context context, Interactive controller, int menuRawId,
			String menuText, String tabNames[], int[] pageLayouts) {
		this(context, controller, menuRawId, menuText, tabNames,
				pageLayouts, 0);
	}

	/**
	 *
	 * @param controller
	 *            视图控制器
	 * @param viewId
	 *            视图ID
	 * @param tabNames
	 *            分页名称列表
	 * @param pageLayouts
	 *            分页视图列表
	 */
	public TabViewGetback(Context context, Interactive controller, int viewId,
			String menuText, String tabNames[],
			int[] pageLayouts, int activatedIndex) {
		super(context);
		this.setId(viewId);
		mContext = context;
		mInteractive = controller;
		mPages = pageLayouts;
		// With a single name, the indicator gets no position layout and instead takes right
		// padding equal to the back-width dimension.
		if (tabNames.length == 1) {
			mSingleTab = true;
		}

		// 标签页
		LinearLayout tabPage = (LinearLayout) View.inflate(mContext,
				R.layout.phone_panel_tabpage_getback, null);
		mTabFrame = (ViewAnimator) tabPage
				.findViewById(R.id._phone_tabpage_tabframe);

		mIndicatorGroup = (RadioGroup) tabPage
				.findViewById(R.id._phone_tabpage_tabgroup);
		mIndicatorGroup.setOnCheckedChangeListener(this);

		for (int i = 0; i < tabNames.length; i++) {

			RadioButton indicator = null;
			if (mSingleTab) {
				indicator = (RadioButton) View.inflate(context,
						R.layout.phone_panel_indicator_nobackground, null);
				indicator.setPadding(0, 0, getResources()
						.getDimensionPixelSize(
								R.dimen.eben_widget_tabpage_back_width), 0);

			} else {
				// Position picks the indicator layout: first left, last right, others middle. A
				// two-tab set gets left and right.
				int layoutId = R.layout.phone_panel_indicator_getback_middle;
				if (0 == i) {
					layoutId = R.layout.phone_panel_indicator_getback_left;

				} else if (i == tabNames.length - 1) {
					layoutId = R.layout.phone_panel_indicator_getback_right;

				}
				indicator = (RadioButton) View.inflate(context, layoutId, null);

			}
			// Ids equal positions, which onCheckedChanged and setPageAttirbutes use to index
			// mPages.
			indicator.setId(i);
			indicator.setText(tabNames[i]);
			mIndicatorGroup.addView(indicator, new RadioGroup.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1));

		}

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// activatedIndex must lie within tabNames. Checking it fires onCheckedChanged, so that
		// page is built before the constructor returns.
		this.addView(tabPage, layoutParams);
		 ((RadioButton) mIndicatorGroup.getChildAt(activatedIndex)).setChecked(true);
	}

	public TabViewGetback(Context context, Interactive controller,
			int menuRawId, String menuText, String tabNames[],
			int[] pageLayouts, int activatedIndex, String title) {
		// Titled variant: sets the title text and, for multi-tab sets, picks both the indicator
		// layout and an explicit position background.
		super(context);
		this.setId(menuRawId);
		mContext = context;
		mInteractive = controller;
		mPages = pageLayouts;
		if (tabNames.length == 1) {
			mSingleTab = true;
		}
		// 标签页
		LinearLayout tabPage = (LinearLayout) View.inflate(context,
				R.layout.phone_panel_tab_page_getback1, null);
		mTabFrame = (ViewAnimator) tabPage
				.findViewById(R.id._phone_tabpage_tabframe);
		TextView tv_title = (TextView) tabPage.findViewById(R.id.tab_title);
		tv_title.setText(title);
		mIndicatorGroup = (RadioGroup) tabPage
				.findViewById(R.id._phone_tabpage_tabgroup);
		mIndicatorGroup.setOnCheckedChangeListener(this);
		for (int i = 0; i < tabNames.length; i++) {
			int backgroundId = 0;
			RadioButton indicator = null;
			if (mSingleTab) {
				indicator = (RadioButton) View.inflate(context,
						R.layout.phone_panel_indicator_nobackground, null);
				indicator.setPadding(0, 0, getResources()
						.getDimensionPixelSize(
								R.dimen.eben_widget_tabpage_back_width), 0);
			} else {
				if (0 == i) {
					indicator = (RadioButton) View.inflate(context,
							R.layout.phone_panel_indicator_getback_left, null);
					backgroundId = R.drawable.menu_left_bg;
				} else if (i == tabNames.length - 1) {
					indicator = (RadioButton) View
							.inflate(context,
									R.layout.phone_panel_indicator_getback_right,
									null);
					backgroundId = R.drawable.menu_right_bg;
				} else {
					indicator = (RadioButton) View
							.inflate(context,
									R.layout.phone_panel_indicator_getback_middle,
									null);
					backgroundId = R.drawable.menu_center_bg;
				}
				indicator.setBackgroundResource(backgroundId);
			}
			// Captured for the listener below, which can only see a final local.
			final RadioButton finalIndicator = indicator;
			indicator.setId(i);
			indicator.setTextColor(context.getResources().getColor(
					R.color._phone_black));
			// Attached before the initial check, so the activated indicator already starts white
			// and the rest stay black.
			indicator
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(finalIndicator.isChecked()){
								finalIndicator.setTextColor(context.getResources().getColor(
										R.color.white));
							}else{
								finalIndicator.setTextColor(context.getResources().getColor(
										R.color._phone_black));
							}
						}
					});

			indicator.setText(tabNames[i]);
			mIndicatorGroup.addView(indicator, new RadioGroup.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1));

		}
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(tabPage, layoutParams);
		//修改选中后的颜色
		((RadioButton) mIndicatorGroup.getChildAt(activatedIndex)).setChecked(true);
	}

	/**
	 * No view id: passes -1 and checks the first tab.
	 */
	public TabViewGetback(Context context, Interactive controller,
			String menuText, String tabNames[], int[] pageLayouts) {
		this(context, controller, -1, menuText, tabNames, pageLayouts);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mCheckedId = checkedId;
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			if (checkedId == group.getChildAt(i).getId()) {
				// 没有创建指定的分页视图
				if (!mViewIndex.containsKey(checkedId)) {
					// mIndex starts at -1, so pages get animator positions 0, 1, 2 in the order
					// tabs are first opened, not in tab order.
					View newView = View.inflate(mContext, mPages[i], null);

					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					mTabFrame.addView(newView, layoutParams);
					
					// 缓存视图对应的索引
					mViewIndex.put(checkedId, ++mIndex);
				}

				mTabFrame.setDisplayedChild(mViewIndex.get(checkedId));
				// Runs on every switch, so the controller can refresh a page that already exists.
				mInteractive.setAttributes(mPages[i],
						mTabFrame.getCurrentView(), this);
			}
		}
	}

	/**
	 * Does nothing unless the array holds exactly one string per indicator, so a partial rename
	 * never happens.
	 */
	public void setIndicatorsText(String[] text) {
		if (null == text)
			return;
		if (text.length != mIndicatorGroup.getChildCount()) {
			return;
		}
		for (int i = 0; i < text.length; i++) {
			final RadioButton indicator = (RadioButton) mIndicatorGroup
					.getChildAt(i);
			indicator.setText(text[i]);
		}
	}

	@Override
	public void setPageAttirbutes() {
		// Needs the checked page to exist, which the constructor's initial check ensures.
		int viewIndex = mViewIndex.get(mCheckedId);
		View page = mTabFrame.getChildAt(viewIndex);
		mInteractive.setAttributes(mPages[mCheckedId], page, this);
	}

	private Context mContext = null;
	private boolean mSingleTab = false;
	private Interactive mInteractive = null;

	private RadioGroup mIndicatorGroup = null;
	private ViewAnimator mTabFrame = null;

	private int[] mPages = null;
	/**
	 * Maps an indicator id to its child position in mTabFrame.
	 */
	private Hashtable<Integer, Integer> mViewIndex = new Hashtable<Integer, Integer>();
	private int mIndex = -1;
	private int mCheckedId = 0;

}
