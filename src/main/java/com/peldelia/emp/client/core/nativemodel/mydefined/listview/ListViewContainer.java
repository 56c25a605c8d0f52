/*
 * A LinearLayout container that holds a refresh header as its first child, with the list body
 * placed after it, and plays the header's pull and snap-back movement. init picks the header by a
 * flag: an inflated layout, or an empty LinearLayout plus a gesture detector. Touches go straight
 * to listviewBody. finishRefresh starts the Scroller, and computeScroll then copies the scroller's
 * Y into the header's top margin on each frame. snapshot and snapshotoff swap the list for a
 * bitmap picture of itself on the snapshot view and back. No code here assigns listviewBody or
 * snapshot, so both must be set before touches or snapshot calls arrive.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.peldelia.emp.client.core.nativeAbility.wps.Define;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshListView;
import com.peldelia.emp.client.uitl.ResourceUtil;

/*
 * 下拉刷新控件
 */
public class ListViewContainer extends LinearLayout {
	private Context mContext;// 上下文
	PullToRefreshListView mPullRefreshListView=null;
	private static final float MIN_MOVE_DISTANCE = 5;
	private static final String TAG = "LILITH";
	public EmpListView listviewBody=null;
	public View snapshot=null;
	private RefreshListener refreshListener;// 刷新监听,回调
	private Status status = Status.NORMAL;// 刷新状态(默认正常)
	private View refreshView;// 刷新布局(显示刷新箭头,动画,时间,文字的view)
	private GestureDetector mGestureDetector;// 姿势检测器(判断手势意图)
	private Scroller scroller;// 系统弹性滚动器,主要是滚回去的动画
	/**
	 * Lower bound, in pixels, for the header's top margin in computeScroll, and also the relative
	 * distance used by finishRefresh.
	 */
	private int refreshTargetTop = -50;// 刷新头部目标坐标
	private TextView timeTextView; // 刷新的时间
	public interface RefreshListener {
		public void onRefresh(ListViewContainer view);// 回调接口
	}
	
	enum Status {// 状态枚举
		NORMAL, DRAGGING, REFRESHING,
	}
	public ListViewContainer(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		Log.d("Define.isNewListViewFresh", String.valueOf(Define.isNewListViewFresh));
		if(Define.isNewListViewFresh){
			scroller = new Scroller(mContext);
			try {
				// If inflation throws, the exception is only printed and init carries on.
				refreshView = (RelativeLayout) LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "pm_pull_to_refresh_listview"), null);
			}catch (Exception e) {
				System.out.println(e.toString());
			}
			addView(refreshView);
		}else{
			scroller = new Scroller(mContext);// 弹性滚动对象
			refreshView = new LinearLayout(mContext);// 刷新的头部
			addView(refreshView);// 添加刷新头部
			mGestureDetector = new GestureDetector(new MyGestureDetector());// 手势识别器
		}
	}
	/**
	 * 添加head
	 * @param view
	 */
	public void addHead(View view){
		((LinearLayout)(refreshView)).addView(view);
		// The header fills the container's width and takes its content's height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshView.setLayoutParams(lp);
	}
	/**
	 * 设置刷新文本
	 * @param text
	 */
	private void setRefreshText(String text) {
		timeTextView.setText(text);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {//触摸事件交给列表处理
		int action = event.getAction();//获得触摸动作类型
		// The container reports a touch as handled exactly when the list does, so listviewBody
		// must be non-null by then.
		return listviewBody.onTouchEvent(event);
	}
	/**
	 * 负责处理原点的移动，界面移动处理，原点控制
	 */
	@Override
	public void computeScroll() {
		// While the animation runs, each pass sets the margin and postInvalidate asks for another
		// draw, which calls computeScroll again; the loop stops once computeScrollOffset returns
		// false.
		if (scroller.computeScrollOffset()) {//判断弹性球的移动，移动状态返回true和为停止状态为false
			Log.i(TAG, "----->computeScroll()");
			int currY = (int) scroller.getCurrY();//获得当前位置
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
			// Example: a current Y of -20 gives max(-20, -50) = -20, while -70 is held at -50.
			lp.topMargin = Math.max(currY, refreshTargetTop);//lp.topMargin不小于刷新头部目标坐标
			refreshView.setLayoutParams(lp);//设置刷新布局位置
			this.postInvalidate();
		}
	}

	/**
	 * 执行具体的移动过程：页面跟随手指移动效果
	 * @param moveY
	 */
	public void doMovement(int moveY) {
		status = Status.DRAGGING;  //设置拖住状态
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();//获的线性布局刷新布局信息
		int currentMarginTop = lp.topMargin;
		Log.e(TAG, " moveY:" + moveY);
		// Scrolls the whole container rather than changing the margin, so a positive moveY (finger
		// moving down) shifts the content down.
		scrollBy(0, -moveY);//控制整个布局移动
		this.invalidate();
	}

	
	/**
	 * 设置刷新的时间
	 * @param time
	 */
	public void setRefreshTime(String time) {
		timeTextView.setText("更新于:"+time);
	}
	
	/**
	 * 设置刷新监听
	 * @param refreshListener
	 */
	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	
	
	/**
	 * 完成刷新
	 */
	public void finishRefresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		int top = lp.topMargin;//获得上层线性刷新布局顶点的位置信息
		// The fourth argument is a distance, not a target. A top of 0 ends at -50, and a top of 30
		// ends at -20.
		scroller.startScroll(0, top, 0, refreshTargetTop);//回到原点
		this.invalidate();//刷新页面
		// The status goes back to NORMAL straight away, while the snap-back animation is still
		// running.
		status = Status.NORMAL;//设置
	}



	
	/**
	 * 是否可以下拉(判断是否在顶部)
	 * 
	 * @return
	 */
	private boolean canScroll() {
		// Index 0 is the header added in init, so the scrollable body is expected at index 1.
		if (this.getChildCount() > 1) {//如果存在子视图
			View childView = this.getChildAt(1);
			if (childView instanceof ListView) {//类型判断
				int top = ((ListView) childView).getChildAt(0).getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// At the top when the first item is showing and its top lies within 3px of the
				// list's top padding. Example: top 12 and padding 10 gives a gap of 2, which is
				// under 3, so the list counts as at the top.
				if ((Math.abs(top - pad) < 3
						&& ((ListView) childView).getFirstVisiblePosition() == 0)) {//判断是否处于边界位置
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof ScrollView) {//判断滚动视图是否处于顶部
				if (((ScrollView) childView).getScrollY() == 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * dip转为PX
	 */
	public static int getPixelByDip(Context context, int dip) {
		// Example: density 1.5 and 7dip give 10.5 + 0.5 = 11.0, which becomes 11px.
		float pixel = context.getResources().getDisplayMetrics().density * dip
				+ 0.5f;// 加0.5后取整,即四舍五入
		return (int) pixel;
	}
	
	/* 将View转换成Bitmap 
	 *  @param View 要转换成Bitmap的View 
	 * @param width 设置的Bitmap宽度 
	 * @param height 设置的Bitmap高度
	 *  @return 
	 */  
	public static Bitmap convertViewToBitmap(View view,int width, int height) {  
	    //创建bitmap  
	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
	    //利用bitmap生成画布  
	    Canvas canvas = new Canvas(bitmap);  
	    //把view中的内容绘制在画布上  
	    view.draw(canvas);  
	    return bitmap;  
	}
	/**
	 * 包含move事件的手势识别类
	 * 
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * 滚动的时候,在Touch的时候,如果我们上下滑动,那么判定其为 竖直方向的移动,否则为横向移动 distanceX、distanceY
		 * 表示上一次的移动距离
		 * 
		 * @param e1
		 *            ACTION_DOWN事件的信息
		 * @param e2
		 *            ACTION_MOVE事件的信息
		 * @param distanceX
		 *            距离上次事件的偏移量 注意是偏移量
		 * @param distanceY
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// 返回值 true表示消耗（执行），false表示不消耗
			// distanceY是距离上一次移动的偏移量
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {// 偏移量
				// Ties count as vertical, so an equal sideways and upward move is consumed.
				return true;
			}
			return false;
		}
	}

	 public void  snapshot(){
		// Uses the list's current size; Bitmap.createBitmap throws when the width or height is 0,
		// so the list must already be laid out. The bitmap is kept in a field so snapshotoff can
		// free it.
		bitMapGlobal = ListViewContainer.convertViewToBitmap(listviewBody, listviewBody.getWidth(), listviewBody.getHeight());
        listviewBody.setVisibility(View.INVISIBLE);
        snapshot.setBackgroundDrawable(  new  BitmapDrawable(bitMapGlobal));  
	}
    private Bitmap bitMapGlobal;
	public void snapshotoff(){
		listviewBody.setVisibility(View.VISIBLE);
    	 // Color.alpha(0) is 0, a fully transparent color. This replaces the bitmap drawable
    	 // before the bitmap is recycled, so the freed bitmap is never drawn.
    	 snapshot.setBackgroundColor(Color.alpha(0));
    	 if (bitMapGlobal!=null){
    		 bitMapGlobal.recycle();
  			 System.gc();
    	 }
    }
}
