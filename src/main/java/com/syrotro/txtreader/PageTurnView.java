/*
 * Shows a text page as a bitmap and turns pages with a horizontal slide. Three off-screen bitmaps
 * hold the previous, current and next pages as drawn by TxtModel, and pageImageIndex records which
 * page each holds so loadPageData redraws only stale ones. A turn, whether from a swipe, a
 * tap-driven call or nextPage/prePage, first moves the model's current index and then steps
 * moveDistance through Handler messages while onDraw slides the old current bitmap away. The
 * UpdateDistanceEnd message resets the offset and reloads the bitmaps around the new index.
 */
package com.syrotro.txtreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.syrotro.office.base.R;

public class PageTurnView extends View implements Handler.Callback {
    /**
     * Page index held by the previous, current and next bitmaps, in that order; -1 means none,
     * which forces a redraw on the next loadPageData.
     */
    private final int[] pageImageIndex = {-1, -1, -1};
    private MoveType moveType = MoveType.None;
    /**
     * Signed pixel offset of the current page: negative while it moves left to show the next page,
     * positive while it moves right to show the previous one.
     */
    private float moveDistance = 0f;
    private float pressX;
    private float pressY;
    private boolean isShowToast = false;
    private long pressTime = -1;
    private Handler mHandler;
    /**
     * Uncovered distance below which the animation takes the smaller, slower step; replaced by
     * 75dp in pixels in the constructor.
     */
    private int slowDistance = 100;
    /**
     * Set on ACTION_DOWN so any animation step that still runs ends the turn; cleared by
     * moveAnimation before each new turn.
     */
    private boolean breakToEnd = false;
    /**
     * True from the first animation step until UpdateDistanceEnd; while set, a new turn or touch
     * first drops the pending steps and loads the bitmaps for the current index.
     */
    private boolean isTurning = false;

    public boolean isScrollFromTouch() {
        return isScrollFromTouch;
    }

    private boolean isScrollFromTouch = false;

    enum HandlerMsg {
        UpdateView, InvalidateView, UpdateDistance, UpdateDistanceEnd
    }

    enum MoveType {
        Left, Right, None
    }

    private TxtEventListener txtEventListener;

    public PageTurnView(Context context) {
        super(context);
    }

    /**
     * Needs the final view size, since the bitmaps, centerArea and step sizes derive from it.
     * Handler(Callback) binds mHandler to the constructing thread's Looper, so animation steps run
     * there. RGB_565 bitmaps have no alpha and use two bytes per pixel. For a width of 1080,
     * mMoveValid is 21.6, centerArea spans 360 to 720, move1 is 36 and move2 is 18.
     */
    public PageTurnView(Context context, TxtModel txtModel, TxtEventListener eventListener, int viewWidth, int viewHeight) {
        this(context);
        setBackgroundColor(txtModel.getBgColor());
        mContext = context;
        mTxtModel = txtModel;
        txtEventListener = eventListener;
        mHandler = new Handler(this);
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        mMoveValid = viewWidth / 50.0f;
        mPrePageBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.RGB_565);
        mCurPageBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.RGB_565);
        mNextPageBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.RGB_565);
        preCanvas = new Canvas(mPrePageBitmap);
        curCanvas = new Canvas(mCurPageBitmap);
        nextCanvas = new Canvas(mNextPageBitmap);
        slowDistance = dip2px(mContext, 75);
        centerArea = new RectF(viewWidth / 3, 0, viewWidth / 3 + viewWidth / 3, mViewHeight);
        leftRightGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x33333333, 0x00333333});
        leftRightGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        rightLeftGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x33333333, 0x00333333});
        rightLeftGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientShadowWidth = dip2px(context, 10);
        move1 = viewWidth / 30;
        move2 = viewWidth / 60;
    }

    /**
     * Scales by display density and adds 0.5 before truncating, rounding to the nearest pixel:
     * 75dp at density 2.75 gives 206.25 + 0.5 = 206.75, so 206.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void moveAnimation() {
        breakToEnd = false;
        updateDistance();
    }

    private void recycleBitmap() {
        if (mPrePageBitmap != null && !mPrePageBitmap.isRecycled()) {
            mPrePageBitmap.recycle();
            mPrePageBitmap = null;
        }
        if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
            mCurPageBitmap.recycle();
            mCurPageBitmap = null;
        }
        if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
            mNextPageBitmap.recycle();
            mNextPageBitmap = null;
        }
    }

    /**
     * Runs one animation step and schedules the next through handleMessage. Far from the end it
     * moves move1 every 10 ms; once the uncovered distance is below slowDistance it moves move2
     * every 15 ms. With width 1080 and slowDistance 206, a left turn from 0 steps by 36 down to
     * -900, then by 18 down to -1080. Past a full width, with breakToEnd set, with no direction,
     * or on an exception, it posts UpdateDistanceEnd instead.
     */
    private void updateDistance() {
        isTurning = true;
        try {
            if (moveType == MoveType.Left && moveDistance > -mViewWidth && !breakToEnd) {
                if (mViewWidth + moveDistance < slowDistance) {
                    this.moveDistance -= move2;
                    postInvalidate();
                    mHandler.sendEmptyMessageDelayed(HandlerMsg.UpdateDistance.ordinal(), 15);
                } else {
                    this.moveDistance -= move1;
                    postInvalidate();
                    mHandler.sendEmptyMessageDelayed(HandlerMsg.UpdateDistance.ordinal(), 10);
                }
                return;
            } else if (moveType == MoveType.Right && moveDistance < mViewWidth && !breakToEnd) {
                if (mViewWidth - moveDistance < slowDistance) {
                    this.moveDistance += move2;
                    postInvalidate();
                    mHandler.sendEmptyMessageDelayed(HandlerMsg.UpdateDistance.ordinal(), 15);
                } else {
                    this.moveDistance += move1;
                    postInvalidate();
                    mHandler.sendEmptyMessageDelayed(HandlerMsg.UpdateDistance.ordinal(), 10);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.sendEmptyMessage(HandlerMsg.UpdateDistanceEnd.ordinal());
    }

    public void dispose() {
        recycleBitmap();
    }

    public void gotoPage(int pageIndex) {
        mTxtModel.setCurrentPageIndex(pageIndex);
        loadPageData();
        moveType = MoveType.None;
        postInvalidate();
    }

    /**
     * UpdateDistanceEnd completes a turn: the index was moved when the turn began, so loadPageData
     * now redraws the bitmaps around it, after which the model's setMarkOffset runs. UpdateView
     * also tells the listener that a page load finished.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == HandlerMsg.UpdateView.ordinal()) {
            postInvalidate();
            if (txtEventListener != null) {
                txtEventListener.onViewPageLoadFinished();
            }
        } else if (message.what == HandlerMsg.InvalidateView.ordinal()) {
            postInvalidate();
        } else if (message.what == HandlerMsg.UpdateDistance.ordinal()) {
            updateDistance();
        } else if (message.what == HandlerMsg.UpdateDistanceEnd.ordinal()) {
            isTurning = false;
            moveType = MoveType.None;
            moveDistance = 0f;
            loadPageData();
            mTxtModel.setMarkOffset();
        }
        return false;
    }

    /**
     * Redraws a bitmap only where pageImageIndex differs from the wanted page; a failed
     * drawPageBitmap leaves the slot stale so the next call retries. On the first or last page the
     * missing neighbour slot is set to -1 without drawing. It both invalidates directly and posts
     * UpdateView.
     */
    public synchronized void loadPageData() {
        int currentPageIndex = mTxtModel.getCurrentPageIndex();
        if (pageImageIndex[1] != currentPageIndex) {
            if (mTxtModel.drawPageBitmap(currentPageIndex, curCanvas)) {
                pageImageIndex[1] = currentPageIndex;
            }
        }
        if (mTxtModel.isFirstPage()) {
            pageImageIndex[0] = -1;
        } else {
            int tmpIndex = currentPageIndex - 1;
            if (pageImageIndex[0] != tmpIndex) {
                if (mTxtModel.drawPageBitmap(tmpIndex, preCanvas)) {
                    pageImageIndex[0] = tmpIndex;
                }
            }
        }
        if (mTxtModel.isLastPage()) {
            pageImageIndex[2] = -1;
        } else {
            int tmpIndex = currentPageIndex + 1;
            if (pageImageIndex[2] != tmpIndex) {
                if (mTxtModel.drawPageBitmap(tmpIndex, nextCanvas)) {
                    pageImageIndex[2] = tmpIndex;
                }
            }
        }
        mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
        invalidate();
    }

    /**
     * On the last page it shows a toast and returns false. If a turn is still running, its steps
     * are dropped and the bitmaps are loaded for the already-advanced index before the index
     * advances again, so the slide reveals the right page.
     */
    public synchronized boolean nextPage() {
        if (mTxtModel.isLastPage()) {
            Toast.makeText(mContext, getResources().getString(R.string.last_page), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isTurning) {
            mHandler.removeMessages(HandlerMsg.UpdateDistance.ordinal());
            loadPageData();
            mTxtModel.setMarkOffset();
            moveDistance = 0f;
            moveType = MoveType.None;
        }
        moveType = MoveType.Left;
        // The index moves before the animation while the bitmaps do not, so mNextPageBitmap
        // already shows the page being turned to.
        mTxtModel.setCurrentPageIndex(mTxtModel.getCurrentPageIndex() + 1);
        moveAnimation();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (moveType == MoveType.Left && moveDistance < 0f) {
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
            canvas.save();
            int moveX = (int) (mViewWidth + moveDistance);
            canvas.clipRect(0, 0, moveX, mViewHeight);
            canvas.drawBitmap(mCurPageBitmap, moveDistance, 0, null);
            canvas.restore();
            // A page fully off screen has no edge to shade.
            if (moveX <= 0) {
                return;
            }
            leftRightGradientDrawable.setBounds(moveX, 0, moveX + gradientShadowWidth, mViewHeight);
            leftRightGradientDrawable.draw(canvas);
        } else if (moveType == MoveType.Right && moveDistance > 0f) {
            canvas.drawBitmap(mPrePageBitmap, 0, 0, null);
            canvas.save();
            canvas.clipRect(moveDistance, 0f, mViewWidth, mViewHeight);
            canvas.drawBitmap(mCurPageBitmap, moveDistance, 0, null);
            canvas.restore();
            if ((int) moveDistance < mViewWidth) {
                rightLeftGradientDrawable.setBounds((int) moveDistance - gradientShadowWidth, 0, (int) moveDistance, mViewHeight);
                rightLeftGradientDrawable.draw(canvas);
            }
        } else {
            canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A new touch ends a running turn at once: queued steps are removed and the bitmaps
            // jump to the current index.
            case MotionEvent.ACTION_DOWN:
                isScrollFromTouch = true;
                pressX = event.getX();
                pressY = event.getY();
                pressTime = System.currentTimeMillis();
                breakToEnd = true;
                if (isTurning) {
                    mHandler.removeMessages(HandlerMsg.UpdateDistance.ordinal());
                    loadPageData();
                    mTxtModel.setMarkOffset();
                }
                moveDistance = 0;
                moveType = MoveType.None;
                break;
            // The offset follows the finger from the press point; direction locks when it first
            // exceeds mMoveValid either way and holds until reset.
            case MotionEvent.ACTION_MOVE:
                moveDistance = event.getX() - pressX;
                if (moveType == MoveType.None) {
                    if (moveDistance > mMoveValid) {
                        moveType = MoveType.Right;
                    } else if (moveDistance < -mMoveValid) {
                        moveType = MoveType.Left;
                    }
                }
                if (moveDistance > mViewWidth) {
                    moveDistance = mViewWidth;
                }
                if (moveDistance < -mViewWidth) {
                    moveDistance = -mViewWidth;
                }
                // Dragging toward a missing page cancels the slide; the toast shows once per
                // gesture because isShowToast is cleared only on ACTION_UP.
                if (moveType == MoveType.Left && moveDistance <= 0f) {
                    if (mTxtModel.isLastPage()) {
                        moveType = MoveType.None;
                        moveDistance = 0f;
                        if (isShowToast) {
                            return true;
                        }
                        moveDistance = 0f;
                        isShowToast = true;
                        Toast.makeText(mContext, getResources().getString(R.string.last_page), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else if (moveType == MoveType.Right && moveDistance >= 0f) {
                    if (mTxtModel.isFirstPage()) {
                        moveType = MoveType.None;
                        moveDistance = 0f;
                        if (isShowToast) {
                            return true;
                        }
                        moveDistance = 0f;
                        isShowToast = true;
                        Toast.makeText(mContext, getResources().getString(R.string.first_page), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else {
                    return true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                isShowToast = false;
                // A tap moves under 5 pixels on each axis within 200 ms; the middle third reports
                // a center click, otherwise the half that was hit decides left or right.
                if ((Math.abs(pressX - event.getX()) < 5) && ((Math.abs(pressY - event.getY()) < 5)) && ((System.currentTimeMillis() - pressTime) < 200)) {
                    pressTime = -1;
                    if (centerArea.contains(event.getX(), event.getY())) {
                        txtEventListener.onCallback(TxtEventListener.CallbackType.Onclick_Center);
                    } else {
                        if (event.getX() < mViewWidth / 2.0f) {
                            txtEventListener.onCallback(TxtEventListener.CallbackType.Onclick_Left);
                        } else {
                            txtEventListener.onCallback(TxtEventListener.CallbackType.Onclick_Right);
                        }
                    }
                    isScrollFromTouch = false;
                    return true;
                }
                // A turn commits as a quick flick (within 500 ms and past mMoveValid) or as a
                // slower drag covering over a fifth of the width, 216 pixels for 1080; the
                // animation continues from the finger's offset. Anything else snaps back.
                if ((moveType != MoveType.None && Math.abs(moveDistance) >= mMoveValid && ((System.currentTimeMillis() - pressTime) <= 500))
                        || (moveType != MoveType.None && ((System.currentTimeMillis() - pressTime) > 500) && Math.abs(moveDistance) > mViewWidth / 5.0f)) {
                    if (moveType == MoveType.Left&&!mTxtModel.isLastPage()) {
                        mTxtModel.setCurrentPageIndex(mTxtModel.getCurrentPageIndex() + 1);
                        moveAnimation();
                    } else if (moveType == MoveType.Right&&!mTxtModel.isFirstPage()) {
                        mTxtModel.setCurrentPageIndex(mTxtModel.getCurrentPageIndex() - 1);
                        moveAnimation();
                    }
                } else {
                    moveType = MoveType.None;
                    moveDistance = 0f;
                }
                invalidate();
                isScrollFromTouch = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isScrollFromTouch = false;
                break;
        }
        return true;
    }

    public synchronized boolean prePage() {
        if (mTxtModel.isFirstPage()) {
            Toast.makeText(mContext, getResources().getString(R.string.first_page), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isTurning) {
            mHandler.removeMessages(HandlerMsg.UpdateDistance.ordinal());
            loadPageData();
            mTxtModel.setMarkOffset();
            moveDistance = 0f;
            moveType = MoveType.None;
        }
        moveType = MoveType.Right;
        mTxtModel.setCurrentPageIndex(mTxtModel.getCurrentPageIndex() - 1);
        moveAnimation();
        return true;
    }

    /**
     * Clearing every slot makes loadPageData redraw all three bitmaps even though the index is
     * unchanged.
     */
    public void reloadView() {
        resetPageImageFlag();
        loadPageData();
        postInvalidate();
    }

    public void resetPageImageFlag() {
        pageImageIndex[0] = -1;
        pageImageIndex[1] = -1;
        pageImageIndex[2] = -1;
    }

    public void setBackground(int res) {
        mTxtModel.setBgBitmap(res);
    }

    public void setBgColor(int textColor) {
        mTxtModel.setBgBitmap(-1);
        mTxtModel.setBgColor(textColor);
    }

    public void setEyeMode(boolean eyeMode) {
        mTxtModel.setBgBitmap(-1);
        mTxtModel.setEyeMode(eyeMode);
    }

    public void setNightMode(boolean val) {
        mTxtModel.setBgBitmap(-1);
        mTxtModel.setNightMode(val);
    }

    private TxtModel mTxtModel;

    private Context mContext;

    private Bitmap mCurPageBitmap, mNextPageBitmap, mPrePageBitmap;

    private Canvas curCanvas, nextCanvas, preCanvas;

    /**
     * Minimum travel, a fiftieth of the width, that fixes a drag's direction and lets a quick
     * flick commit.
     */
    private float mMoveValid;
    private int mViewWidth, mViewHeight;
    private RectF centerArea;
    private GradientDrawable leftRightGradientDrawable, rightLeftGradientDrawable;
    /**
     * gradientShadowWidth is the 10dp shadow strip; move1 and move2 are the fast and slow steps, a
     * thirtieth and a sixtieth of the width.
     */
    private int gradientShadowWidth, move1, move2;
}
