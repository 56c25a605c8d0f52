/*
 * Shows one dot per screen of a ScrollLayout, at most eight at a time, with the current screen's
 * dot focused. bindScrollViewGroup records the screen count once and draws the dots for the
 * current screen. It then redraws them on every screen change the layout reports.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.R;

/**
 * 分页标记点：每屏一个点，当前屏高亮（与 PageControlViewDrag 相同，绑定普通分屏容器）
 * 
 * 
 */
public class PageControlView extends LinearLayout {
	private Context context;
	/**
	 * Screen count taken at bind time; with fewer than two screens no dots are drawn.
	 */
	private int count;

	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup
				.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
					@Override
					public void onScreenChange(int currentIndex) {
						generatePageControl(currentIndex);
					}
				});
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	private void generatePageControl(int currentPage) {
		removeAllViews();
		currentPage = currentPage + 1;
		int winCount = 8; // 宽度上有多少个点位置
		if (count > 1) {
			// Start of the window of eight that holds the 1-based page: page 8 gives 0 (dots 1 to
			// 8) and page 9 gives 8 (dots 9 to 16).
			int tCurIndex = (((currentPage % winCount) == 0) ? (currentPage / winCount) - 1
					: (currentPage / winCount)) * winCount;
			if (tCurIndex < 0) {
				tCurIndex = 0;
			}

			// A view goes before the dots when the window does not start at page 1, and one after
			// them when screens lie past the window.
			if (currentPage > winCount) {
				// 画左边的更多
				ImageView imageView = new ImageView(context);
				addView(imageView);
			}
			for (int i = 0; i < winCount; i++) {
				int v = tCurIndex + i + 1;
				if (v > count || count < 2) {
					break;
				} else {
					ImageView imageView = new ImageView(context);
					if (v == currentPage) {
						imageView
								.setImageResource(R.drawable.page_indicator_focused);
					} else {
						imageView.setImageResource(R.drawable.page_indicator);
					}
					addView(imageView);
				}
			}
			if ((count > tCurIndex + winCount)) {
				// 画右边的更多
				ImageView imageView = new ImageView(context);
				addView(imageView);
			}
		}
	}
}
