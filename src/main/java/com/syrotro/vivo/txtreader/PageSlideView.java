/*
 * Page-turning reader view. It keeps three off-screen bitmaps for the previous, current and next
 * page, which the TxtPager draws in updatePages, and onDraw slides the current bitmap over a
 * neighbour by offset. A touch is classed as a tap, reported to the PageListener by screen region,
 * or as a drag. A long or fast enough drag, or showNextPage/showPrevPage, moves the provider's
 * current page first; startSlideAnimation then steps offset on a background thread and posts
 * redraws through RefreshHandler. When the slide ends, updatePages redraws the caches and the
 * provider's position is synced.
 */
package com.syrotro.vivo.txtreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class PageSlideView extends View {

	private PageListener listener;
	/**
	 * A value of -1 means no page is cached in that slot; updatePages redraws a slot only when its
	 * stored index differs from the wanted one.
	 */
	private int[] pageIndexes = new int[] { -1, -1, -1 };//缓存三页的索引，0：前一页，1：当前页，2：下一页
	private SlideDirection direction = SlideDirection.None;//滑动方向
	private Bitmap prevBitmap, currentBitmap, nextBitmap;
	private Canvas prevCanvas, currentCanvas, nextCanvas;
	/**
	 * Offset is the current page's horizontal shift in pixels, clamped to [-width, width]:
	 * negative reveals the next page, positive reveals the previous one.
	 */
	private float offset = 0, downX, downY;
	private AsyncTask<Void, Void, Void> slideTask;
	private boolean toastShown = false;//是否已显示第一页或最后一页的提示（在触摸事件中使用）
	private float touchSlop;//用于滑动模式触发的条件
	private long downTime = -1;//按下时刻，用于在事件中判断点击事件，或滑动加速，当滑动距离超过一定值且速度较快时，松开后滑入动画立即执行，而不是自动回弹

	private int width, height;
	private TxtPager pageProvider;
	private int speedThreshold = 100;//滑动动画剩余距离小于此值时减小步长
	private RectF centerRect;//屏幕中央区域，点击此区域会触发onClick_Center事件
	private Context context;

	public PageSlideView(Context context, TxtPager pageProvider, PageListener listener, int width, int height) {
		super(context);
		this.setBackgroundColor(pageProvider.getBackgroundColor());

		this.context = context;
		this.pageProvider = pageProvider;
		this.listener = listener;
		this.width = width;
		this.height = height;
		// For example, a width of 1080 px gives a slop of 21.6 px before a drag picks a direction.
		touchSlop = width * 1 / 50.0f;
		paint.setColor(Color.GRAY);
		
		// 按视图宽高创建
		prevBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
		currentBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
		nextBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
		prevCanvas = new Canvas(prevBitmap);
		currentCanvas = new Canvas(currentBitmap);
		nextCanvas = new Canvas(nextBitmap);
		
		// At density 3, 75 dp becomes 225 px.
		speedThreshold = dpToPx(this.context, 75);
		// The middle third of the width at full height; with a width of 1080 it spans x from 360
		// to 720.
		int third = width/3;
		centerRect = new RectF(third, 0, third + third, height);
	}
	
	public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel before truncation: 75 dp at density 2.625 gives
        // 196.875 + 0.5, which becomes 197.
        return (int) (dp * scale + 0.5f);
    }

	/**
	 * cancelled is set by a touch-down to stop the slide loop at its next check; animating is set
	 * by the background task.
	 */
	private boolean cancelled = false, animating = false;
	
	/** 
     * 滑动动画（快速滑动） 
     */  
	private void startSlideAnimation() {
		// With a width of 1080, slowMove is 36 px and fastMove is 18 px, so steps halve near the
		// end of the slide.
		final int slowMove = width / 30;
		final int fastMove = width / 60;
		cancelled = false;
		slideTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				animating = true;
				try {
					if (direction == SlideDirection.Left) {
						// Once the remaining distance (offset + width) drops below speedThreshold,
						// the step shrinks and the sleep grows, easing the page to rest. With
						// width 1080 and a threshold of 225, an offset of -900 leaves 180, so the
						// task moves 18 px every 15 ms.
						while (offset > -width && !cancelled) {
							if (offset + width < speedThreshold) {
								offset -= fastMove;
								// The background thread cannot draw, so each step posts a message
								// that RefreshHandler turns into postInvalidate.
								handler.sendEmptyMessage(0);
								Thread.sleep(15);// 可通过不同的睡眠来控制滑动速度
							} else {
								offset -= slowMove;
								handler.sendEmptyMessage(0);
								Thread.sleep(10);// 可通过不同的睡眠来控制滑动速度
							}
						}
					} else if (direction == SlideDirection.Right) {
						while (offset < width && !cancelled) {
							if (width - offset < speedThreshold) {
								offset += fastMove;
								handler.sendEmptyMessage(0);
								Thread.sleep(15);
							} else {
								offset += slowMove;
								handler.sendEmptyMessage(0);
								Thread.sleep(10);// 可通过不同的睡眠来控制滑动速度
							}
						}
					}
				} catch (Exception e) {
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				animating = false;
				// The caches are redrawn only now, so the old page bitmap stays visible while it
				// slides. Resetting direction and offset afterwards makes onDraw show the new
				// current page alone.
				updatePages();
				pageProvider.syncPosition();
				direction = SlideDirection.None;
				offset = 0;
			}  
		};

		slideTask.execute();  
	}
	
	/**
	 * The isRecycled checks and the nulling let release be called more than once.
	 */
	private void recycleBitmaps() {
		if (prevBitmap != null && !prevBitmap.isRecycled()) {
			prevBitmap.recycle();
			prevBitmap = null;
		}
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (nextBitmap != null && !nextBitmap.isRecycled()) {
			nextBitmap.recycle();
			nextBitmap = null;
		}
	}
	
	public void release() {
		recycleBitmaps();
	}

	/** 
     * 设置当前页索引（重新绘制） 
     * @param page 当前页索引
     */
	public void setPage(int page) {
		pageProvider.setCurrentPage(page);
		updatePages();
		direction = SlideDirection.None;
		postInvalidate();
	}
		
	private Paint paint = new Paint();
	private RefreshHandler handler = new RefreshHandler();
	/** 
     * 滑动模式的刷新Handler 
     */  
	private class RefreshHandler extends Handler {
		  
        @Override
        public void handleMessage(Message msg) {  
            if (msg.what == 0) {
                PageSlideView.this.postInvalidate(); 
            }
            super.handleMessage(msg);
        }
    }
	
	/**
	 * Each slot is redrawn into its own canvas only when its index is stale, and the slot is
	 * marked only if drawPageAt succeeds, so a failed draw is retried on the next call. For
	 * example, moving from page 4 to 5 redraws page 5 into current, 4 into prev and 6 into next.
	 * At the first or last page the matching neighbour slot is set to -1.
	 */
	public synchronized void updatePages() {
		int pageIdx = pageProvider.getCurrentPage();
		if (pageIndexes[1] != pageIdx) {//和已缓存的当前页索引比较，不一致才重绘
			if (pageProvider.drawPageAt(pageIdx, currentCanvas)) {
				pageIndexes[1] = pageIdx;//重绘后更新缓存
			}
		}
		
		if (pageProvider.isFirstPage()) {
			pageIndexes[0] = -1;//第一页，设置缓存（前一页）为-1，标识不可见
		} else if (pageIndexes[0] != pageIdx - 1) {
			if (pageProvider.drawPageAt(pageIdx - 1, prevCanvas)) {
				pageIndexes[0] = pageIdx - 1;//重绘后更新缓存
			}
		}
		
		if (pageProvider.isLastPage()) {
			pageIndexes[2] = -1;//最后一页，设置缓存（下一页）为-1，标识不可见
		} else if (pageIndexes[2] != pageIdx + 1) {
			if (pageProvider.drawPageAt(pageIdx + 1, nextCanvas)) {
				pageIndexes[2] = pageIdx + 1;//重绘后更新缓存
			}
		}
		invalidate();
	}

	/** 
     * 显示下一页 
     */  
	public synchronized boolean showNextPage() {
		if (pageProvider.isLastPage()) {//是最后一页，显示提示，返回false
			Toast.makeText(context, getResources().getString(R.string.last_page), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (slideTask != null && animating) {//动画进行中时
			slideTask.cancel(true);
			updatePages();
			pageProvider.syncPosition();
			offset = 0;
			direction = SlideDirection.None;
		}
		direction = SlideDirection.Left;//向左滑动
		// The provider moves before the slide starts, while the bitmaps still hold the old pages,
		// so the old page slides left over the next-page bitmap.
		pageProvider.setCurrentPage(pageProvider.getCurrentPage() + 1);
		startSlideAnimation();
		return true;
	}

	/** 
     * 显示上一页 
     */  
	public synchronized boolean showPrevPage() {
		if (pageProvider.isFirstPage()) {//是第一页，显示提示，返回false
			Toast.makeText(context, getResources().getString(R.string.first_page), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (slideTask != null && animating) {//动画进行中时
			slideTask.cancel(true);
			updatePages();
			pageProvider.syncPosition();
			offset = 0;
			direction = SlideDirection.None;
		}
		direction = SlideDirection.Right;//向右滑动
		pageProvider.setCurrentPage(pageProvider.getCurrentPage() - 1);
		startSlideAnimation();
		return true;
	}
	
	/**
	 * Forces the next updatePages to redraw all three slots, for when the content at an unchanged
	 * index changes.
	 */
	public void resetPageIndexes() {
		pageIndexes[0] = -1;
		pageIndexes[1] = -1;
		pageIndexes[2] = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (direction == SlideDirection.Left && offset < 0) {//向左滑，要显示下一页
			canvas.drawBitmap(nextBitmap, 0, 0, null);
			canvas.save();
			canvas.clipRect(0, 0, offset + width, height);
		} else if (direction == SlideDirection.Right && offset > 0) {//向右滑，要显示上一页
			canvas.drawBitmap(prevBitmap, 0, 0, null);
			canvas.save();
			canvas.clipRect(offset, 0, width, height);
		} else {//无滑动
			canvas.drawBitmap(currentBitmap, 0, 0, null);
			return;
		}
		canvas.drawBitmap(currentBitmap, offset, 0, null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so multi-touch actions compare against the base
		// codes.
		switch(event.getAction()&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();//记录按下的X坐标
			downY = event.getY();
			downTime = System.currentTimeMillis();//记录按下的时刻
			// Setting cancelled stops the loop even if the interrupt is missed; the new touch
			// takes over from any slide in progress.
			cancelled = true;
			if (slideTask != null && animating) {//动画进行中时
				slideTask.cancel(true);
				updatePages();
				pageProvider.syncPosition();
			}
			offset = 0;
			this.direction = SlideDirection.None;
			return true;
		case MotionEvent.ACTION_MOVE:
			// The direction is fixed once the drag first passes touchSlop. Dragging back across
			// the start point then falls into the final else branch, which returns without a
			// redraw.
			offset = event.getX() - downX;
			if (direction == SlideDirection.None) {
				if (offset > touchSlop) {
					direction = SlideDirection.Right;//上一页
				} else if (offset < -touchSlop) {
					direction = SlideDirection.Left;//下一页
				}
			}
			
			if (offset > this.width) {//限制偏移量范围
				offset = this.width;
			}
			if (offset < -this.width) {
				offset = -this.width;
			}

			// At the last page the drag is cancelled, and the toast appears only once per gesture
			// because toastShown is cleared on ACTION_UP.
			if (direction == SlideDirection.Left && offset <= 0) {
				if (pageProvider.isLastPage()) {//已经是最后一页，返回，显示提示
					direction = SlideDirection.None;//重置滑动方向
					offset = 0;
					if (toastShown) {
						return true;
					}
					offset = 0;
					toastShown = true;
					Toast.makeText(context, getResources().getString(R.string.last_page), Toast.LENGTH_SHORT).show();
					return true;
				}
			} else if (direction == SlideDirection.Right && offset >= 0) {
				if (pageProvider.isFirstPage()) {//已经是第一页，返回，显示提示
					direction = SlideDirection.None;//重置滑动方向
					offset = 0;
					if (toastShown) {
						return true;
					}
					offset = 0;
					toastShown = true;
					Toast.makeText(context, getResources().getString(R.string.first_page), Toast.LENGTH_SHORT).show();
					return true;
				}
			} else {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			toastShown = false;
			// A tap means the finger moved under 5 px on both axes and was held under 200 ms.
			// Outside the centre third, x < width/2 effectively means x < width/3, so with a width
			// of 1080, Left covers 0..359 and Right covers 720 and up.
			if (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5 && System.currentTimeMillis() - downTime < 200) {//判断是否是点击，或是滑动
				downTime = -1;//重置
				if (centerRect.contains(event.getX(), event.getY())) {
					listener.onReaderEvent(PageListener.ReaderEvent.Onclick_Center);//点击屏幕中央区域
				} else {
					if (event.getX() < width / 2) {//点击屏幕左侧
						listener.onReaderEvent(PageListener.ReaderEvent.Onclick_Left);
					} else {
						listener.onReaderEvent(PageListener.ReaderEvent.Onclick_Right);
					}
				}
				return true;
			}
			//快速滑动超过阈值，或慢速滑动超过五分之一宽度时翻页
			if (direction != SlideDirection.None && Math.abs(offset) >= touchSlop && System.currentTimeMillis() - downTime <= 500 || direction != SlideDirection.None && System.currentTimeMillis() - downTime > 500 && Math.abs(offset) > width / 5) {
				if (direction == SlideDirection.Left && !pageProvider.isLastPage()) {//向左滑，下一页，并且未到达最后一页
					pageProvider.setCurrentPage(pageProvider.getCurrentPage() + 1);
					startSlideAnimation();//触发图书滑动动画
				} else if (direction == SlideDirection.Right && !pageProvider.isFirstPage()) {//向右滑，上一页，并且未到达第一页
					pageProvider.setCurrentPage(pageProvider.getCurrentPage() - 1);
					startSlideAnimation();//触发图书滑动动画
				}
			} else {//重置滑动方向
				direction = SlideDirection.None;//重置
				offset = 0;
			}
			break;
		// Other actions are consumed without a redraw.
		default:
			return true;
		}
		invalidate();
		return true;
	}
	
	/** 
     * 滑动方向 
     */ 
	enum SlideDirection { Left, Right, None };
}
