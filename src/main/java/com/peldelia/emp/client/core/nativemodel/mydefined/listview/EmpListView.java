/*
 * Turns vertical drags past the top or bottom of the list into pull-down and pull-up callbacks
 * sent through EventManager, each named by modelId followed by the event name. While a drag lasts,
 * onTouchEvent divides the distance from the recorded raw Y by OFFSET_RADIO and passes it to
 * processScrollDown or processScrollUp. When the touch ends, it calls pullDownRelease or
 * pullUpRelease, which may send onLoadMore and start mScroller back to zero. computeScroll reports
 * each step of that bounce back. The list registers itself as its own scroll listener and forwards
 * to the one given to setOnScrollListener.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;

/**
 * 可下拉、上拉的列表（与 EmpListView 同样的拖动与事件，内容为普通列表）
 */
public class EmpListView extends ListView implements AbsListView.OnScrollListener  {

	/** 列表所在的容器（NativeListView 设置） */
	public ListViewContainer container;


	/**
	 * Both directions are off by default; with a flag off, the process and release methods of that
	 * side return at once.
	 */
	private boolean enablePullDown = false;// 表示是否允许下拉
	private boolean enablePullUp = false;// 表示是否允许上拉

	/**
	 * Raw Y that drags are measured from; it is set at ACTION_DOWN and moved along with the finger
	 * while neither end of the list applies.
	 */
	private float donwPos = 0;

	private String modelId = null ;

	public boolean isEnablePullDown() {
		return enablePullDown;
	}

	public void setEnablePullDown(boolean enablePullDown) {
		this.enablePullDown = enablePullDown;
	}

	public boolean isEnablePullUp() {
		return enablePullUp;
	}

	public void setEnablePullUp(boolean enablePullUp) {
		this.enablePullUp = enablePullUp;
	}

	public int getPullDownEndDistance() {
		return pullDownEndDistance;
	}

	public void setPullDownEndDistance(int pullDownEndDistance) {
		this.pullDownEndDistance = pullDownEndDistance;
	}

	public int getPullUpEndDistance() {
		return pullUpEndDistance;
	}

	public void setPullUpEndDistance(int pullUpEndDistance) {
		this.pullUpEndDistance = pullUpEndDistance;
	}

	public int getPullDownDistance() {
		return pullDownDistance;
	}

	public void setPullDownDistance(int pullDownDistance) {
		this.pullDownDistance = pullDownDistance;
	}

	public int getPullUpDistance() {
		return pullUpDistance;
	}

	public void setPullUpDistance(int pullUpDistance) {
		this.pullUpDistance = pullUpDistance;
	}
	/**
	 * Each flag stays true until the start (or end) event of that direction has been sent in the
	 * current drag, so each event goes out at most once; resetStatus sets them all back on
	 * release.
	 */
	boolean isStartScrollDown=true;
	boolean isEndScrollDown=true;
	boolean isStartScrollUp=true;
	boolean isEndScrollUp=true;

	/**
	 * Thresholds in pixels after division by OFFSET_RADIO. Past the end distance, the end event is
	 * sent during the drag and onLoadMore on release; the plain distance caps the reported drag
	 * and the bounce back.
	 */
	int pullDownEndDistance=200;
	int pullUpEndDistance=200;
	int pullDownDistance=300;
	int pullUpDistance=300;

	private Scroller mScroller; // used for scroll back
	private static final int SCROLL_DURATION = 450; // scroll back duration
	/**
	 * Which side's bounce back mScroller is running, so computeScroll knows which release event to
	 * send.
	 */
	boolean isPullDownRelease=false;
	boolean isPullUpRelease=false;


	private ListHeaderView mHeaderView;
	private ListFooterView mFooterView;
	private  AbsListView.OnScrollListener	mScrollListener;

	// 拖动距离与实际下拉距离的比例
	private static final float OFFSET_RADIO = 1.8f;



	public EmpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		this.setFadingEdgeLength(0);

		initWithContext(context);
	}

	public EmpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		initWithContext(context);
	}

	private GestureDetector mGestureDetector;

	/**
	 * getContext must be an Activity, since every event is sent with the context cast to Activity.
	 */
	public EmpListView(Context context,String modelId) {
		super(context);
		this.modelId = modelId;
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		this.setDivider(null);
		this.setFadingEdgeLength(0);

		initWithContext(context);
	}


	private boolean isMutliDispatch;


	private void initWithContext(Context context) {
		// The Scroller drives the bounce back after release; the decelerating interpolator slows
		// it as it nears zero.
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// 自身作为滚动监听，外部监听器由 setOnScrollListener 保存并转发
		super.setOnScrollListener(this);

		LinearLayout headerLin = new LinearLayout(context);
		headerLin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,100));
		headerLin.setBackgroundColor(Color.BLUE);
		mHeaderView = new ListHeaderView(context);
		mFooterView = new ListFooterView(context);
		
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() { 
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

	}

	/**
	 * 为ScrollListView设置适配器
	 * 
	 * @param adapter
	 *            ScrollListView适配器
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		
		super.setAdapter(adapter);
		
	}


	
	private  class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// 纵向滑动
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Same steps as processScrollDown, for a drag up at the last item, with deltaY passed in as a
	 * positive distance.
	 */
	public void processScrollUp(float deltaY) {
		if (!enablePullUp)
			return;
		if (isStartScrollUp) {
			// fire start event
			fireStartScrollUpEvent(deltaY);
			isStartScrollUp = false;
		}

		// fire scrolling event
		if (deltaY > pullUpEndDistance && isEndScrollUp) {
			fireEndScrollUpEvent(pullUpDistance);
			isEndScrollUp = false;
		}
		if (deltaY < pullUpDistance)
			fireOnScrollUpEvent((int) deltaY);
		else
			fireOnScrollUpEvent(pullUpDistance);
	}

	public void fireStartScrollUpEvent(float dst) {
		EventManager.callBack((Activity) getContext(), modelId
				+ "onStartScrollUp",dst);
	}

	public void fireOnScrollUpEvent(int dst) {
		EventManager.callBack((Activity) getContext(), modelId + "onScrollUp",
				dst);
	}

	public void fireEndScrollUpEvent(int dst) {
		EventManager.callBack((Activity) getContext(), modelId
				+ "onEndScrollUp", dst);
	}

	/**
	 * Release at the bottom: above pullUpEndDistance it sends onLoadMore with "pullUp", then
	 * bounces back from the drag capped at pullUpDistance.
	 */
	private void pullUpRelease(float height) {
		if (!enablePullUp)
			return;
		resetStatus();

		if (height > pullUpEndDistance) {
			EventManager.callBack((Activity) getContext(),
					modelId + "onLoadMore", "pullUp", "");
		}
		if (height < pullUpDistance)
			resetFooterHeight((int) height);
		else
			resetFooterHeight(pullUpDistance);
	}
	/**
	 *  滑动
	 */
	public void processScrollDown(float deltaY) {// detaY表示下拉的距离

		// With the default distances, a raw drag of 450 px gives deltaY 250. The first call sends
		// the start event, 250 passes 200 so the end event goes out once with 200, and
		// onScrollDown gets 250. A drag giving 400 reports 300.
		if (!enablePullDown)
			return;

		if (isStartScrollDown) {
			// fire start event
			fireStartScrollDownEvent(deltaY);
			isStartScrollDown = false;
		}

		// fire scrolling event
		if (deltaY > pullDownEndDistance && isEndScrollDown) {

			fireEndScrollDownEvent(pullDownEndDistance);
			isEndScrollDown = false;
		}
		if (deltaY < pullDownDistance)
			fireOnScrollDownEvent((int) deltaY);
		else
			fireOnScrollDownEvent(pullDownDistance);
	}

	public void fireStartScrollDownEvent(float dst) {
		EventManager.callBack((Activity) getContext(), modelId
				+ "onStartScrollDown");
	}

	public void fireOnScrollDownEvent(int dst) {
		EventManager.callBack((Activity) getContext(), modelId + "onScrollDown",
				dst);
	}

	public void fireEndScrollDownEvent(float dst) {
		EventManager.callBack((Activity) getContext(), modelId
				+ "onEndScrollDown", dst);
	}

	public void resetStatus() {
		isStartScrollDown = true;
		isEndScrollDown = true;
		isStartScrollUp = true;
		isEndScrollUp = true;
	}
	/**
	 * 下拉松手后的效果
	 * @param height 下拉的距离
	 */
	private void pullDownRelease(float height) {
		if (!enablePullDown)
			return;

		// Clearing the once-only flags here lets the next drag send its start and end events
		// again.
		resetStatus();
		// fire refreshing event
		if (height > pullDownEndDistance) {
			EventManager.callBack((Activity) getContext(),
					modelId + "onLoadMore", "pullDown", "");
		}

		// The bounce back starts from the drag capped at pullDownDistance, so 400 becomes 300.
		if (height < pullDownDistance)
			resetHeaderHeight((int) height);
		else
			resetHeaderHeight(pullDownDistance);
		
	}

	private void fireOnPullDownRelease(int dist) {

		EventManager.callBack((Activity) getContext(), modelId
				+ "onScrollDownRelease", dist);
	}

	private void fireOnPullUpRelease(int dist) {
		EventManager.callBack((Activity) getContext(), modelId
				+ "onScrollUpRelease", dist);
	}

	/**
	 * Moves mScroller's y from minusHeight to 0 over SCROLL_DURATION ms; invalidate makes the view
	 * call computeScroll, which reports the steps.
	 */
	private void resetHeaderHeight(int minusHeight) {
		isPullDownRelease = true;
		isPullUpRelease = false;
		mScroller.startScroll(0, minusHeight, // start y
				0, -minusHeight, // vertical distance
				SCROLL_DURATION);
		invalidate();
	}

	private void resetFooterHeight(int minusHeight) {
		isPullDownRelease = false;
		isPullUpRelease = true;
		mScroller.startScroll(0, minusHeight, // start y
				0, -minusHeight, // vertical distance
				SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
	
				donwPos = ev.getRawY();

			break;
			// Every action other than down and move, such as up or cancel, ends the drag:
			// whichever end is showing gets its release, with the first item checked before the
			// last.
			default:
				float deltaY = (ev.getRawY() - donwPos) / OFFSET_RADIO;
				if (getFirstVisiblePosition() == 0) {
					pullDownRelease(deltaY);
				} else if (getLastVisiblePosition() == getCount() - 1) {
					pullUpRelease(-deltaY);
				}


			break;

			case MotionEvent.ACTION_MOVE:
				 deltaY = (ev.getRawY() - donwPos)
						/ OFFSET_RADIO; // 移动的距离除以OFFSET_RADIO


			// A pull down goes on while the header's getVisiableHeight is above zero, even if
			// deltaY is not positive; the bottom works the same with the footer's getBottomMargin.
			if (getFirstVisiblePosition() == 0  && (mHeaderView.getVisiableHeight() > 0
					|| deltaY > 0)) { // deltaY 为正表示下拉
				// the first item is showing, handle the pull down.
				processScrollDown(deltaY);

			} else if (getLastVisiblePosition() == getCount() - 1  && ( mFooterView.getBottomMargin() > 0 ||
					deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				processScrollUp(-deltaY);
			}else {
					// In the middle of the list the start point follows the finger, so once an end
					// is reached the drag is measured from there rather than from the first touch.
					donwPos = ev.getRawY();
			}
			break;
		}
			// The list's own scrolling gets every event too, so it scrolls normally while the pull
			// events are sent.
			return super.onTouchEvent(ev);


	}



	/*
	 * 回弹过程中持续回调当前位置
	 */
	@Override
	public void computeScroll() {
		// While the bounce back runs, each frame reports the current y to the side that started
		// it, and postInvalidate keeps computeScroll coming; once it is done, both flags clear.
		if (mScroller.computeScrollOffset()) {
			if (isPullDownRelease)
				fireOnPullDownRelease(mScroller.getCurrY());
			else if (isPullUpRelease)
				fireOnPullUpRelease(mScroller.getCurrY());
			postInvalidate();
		} else {
			isPullDownRelease = false;
			isPullUpRelease = false;
		}
		super.computeScroll();
	}



	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sits left of the && so it sees every event; the list intercepts only when
		// ListView would and the detector reports a scroll at least as vertical as it is
		// horizontal.
		boolean b = super.onInterceptTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev) && b;
	}


	/**
	 * 设置视图的可见高度
	 * 
	 * @param v
	 * @param height
	 */
	private void setVisiableHeight(View v, int height) {

		if (height <= 0) {
			v.setVisibility(1);
		} else {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}

	public void setMyListViewListener(MyListViewListener mListViewListener) {
	}

	// the interface to trigger refresh and load more.
	public interface MyListViewListener {
		public void onRefresh();// 下拉刷新 监听

		public void onLoadMore();// 上拉刷新
	}


	public interface OnMyScrollListener extends AbsListView.OnScrollListener {
		public void onMyScrolling(View view);
	}
}
