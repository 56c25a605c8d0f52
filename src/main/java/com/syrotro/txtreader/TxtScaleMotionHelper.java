/*
 * Watches touches on a proxy frame and turns a two-finger pinch into a zoom of the TxtScrollView.
 * Events it does not consume go on to appView; once either finger has moved more than touchSlop
 * from where the two went down, appView is hidden, a TxtScaleOperateView is added over it, and
 * later moves go to that view, each preceded by a synthetic cancel sent through the callback. The
 * operate view reports live and final scale back through OnZoomChangedListener; onConfirm removes
 * it, applies the zoom as a percent capped at 2.0, shows appView again and relays the result to
 * the outer listener. A third finger turns pinching off until the next ACTION_DOWN.
 */
package com.syrotro.txtreader;

import android.graphics.PointF;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import emo.graphics.HitTester;

/**
 * 处理txtView的双指缩放操作
 */
public class TxtScaleMotionHelper implements View.OnTouchListener,
        TxtScaleOperateView.OnZoomChangedListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    /**
     * 如果双指移动幅度超过这个值，就认为正在移动
     */
    private final static float touchSlop = HitTester.hitSlop;

    /**
     * 是否正在缩放
     */
    private boolean scaling;

    /**
     * 是否已经发现三指操作
     */
    private boolean hasGotMoreThan2Points;

    /**
     * Receives the ACTION_CANCEL built by dispatchCancelEvent on every move while scaling.
     */
    private TxtDispatchEventCallback dispatchEventCallback;

    /**
     * 存储双指压下的点
     */
    private SparseArray<PointF> pressedPoint = new SparseArray<>();

    /**
     * 用于存储双指移动时的实时坐标
     */
    private SparseArray<PointF> currentPoint = new SparseArray<>();

    /**
     * Frame that hosts the operate view; its size gives the scale center.
     */
    private FrameLayout motionProxy;

    /**
     * Created in setupOperationView and reused for later gestures.
     */
    private TxtScaleOperateView operateView;

    /**
     * Receives unconsumed events; hidden while scaling.
     */
    private TxtScrollView appView;

    /**
     * Outer listener that gets live and confirmed scales after they are filtered or capped here.
     */
    private TxtScaleOperateView.OnZoomChangedListener zoomChangedListener;

    public TxtScaleMotionHelper(FrameLayout motionProxy, TxtScrollView appView,
                                TxtScaleOperateView.OnZoomChangedListener zoomChangedListener,
                                TxtDispatchEventCallback dispatchEventCallback) {
        this.motionProxy = motionProxy;
        this.appView = appView;
        this.zoomChangedListener = zoomChangedListener;
        // Fed every event in onTouch; every callback below returns false.
        mGestureDetector = new GestureDetector(appView.getContext(), this);
        this.dispatchEventCallback = dispatchEventCallback;
    }

    @Override
    public void onChanged(float scale) {
        if (currentPoint.size() < 1) {
            return;
        }
        PointF point1 = pressedPoint.valueAt(0);
        PointF point2 = pressedPoint.valueAt(1);

        PointF currentPointing1 = currentPoint.valueAt(0);
        PointF currentPointing2 = currentPoint.valueAt(1);
        if (checkPointsDistanceGT(currentPointing1, point1, touchSlop) || checkPointsDistanceGT(currentPointing2, point2, touchSlop)) {
            zoomChangedListener.onChanged(scale);
        }
    }

    @Override
    public void onConfirm(float scale, PointF scaleCenter) {
        // appView is shown and the operate view removed and freed before the new zoom is applied.
        appView.setVisibility(View.VISIBLE);
        motionProxy.removeView(operateView);
        operateView.freeBuffer();
        scaling = false;
        // Example: scale 2.5 is capped to 2.0, so the target is 200; with current zoom 1.5 (150)
        // the percents differ and setZoom(200) runs. The int cast truncates, so 1.257 becomes 125.
        float scaleToUse = Math.min(scale, 200f / 100);
        appView.setScalePointCenter(scaleCenter);
        int currentScalePercent = (int) (appView.getZoomValue() * 100);
        int destScalePercent = (int) (scaleToUse * 100);
        if (currentScalePercent != destScalePercent) {
            appView.setZoom(destScalePercent);
        }
        appView.requestFocus();
        zoomChangedListener.onConfirm(scaleToUse, scaleCenter);
    }

    private GestureDetector mGestureDetector;

    /**
     * 上次移动事件的触点数量
     */
    private int lastTouchMovePointerCount = 1;

    // 处理触屏事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees each event before the switch, whether or not it is consumed.
        mGestureDetector.onTouchEvent(event);
        boolean eventConsumed = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture clears the scaling and three-finger flags.
                scaling = false;
                // 重置,如果3指或以上,添加标志
                hasGotMoreThan2Points = false;
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // getPointerCount includes the pointer going down, so 2 means the second finger
                // just arrived.
                if (event.getPointerCount() == 2) {
                    eventConsumed = true;
                    // 记录双指压下的点
                    saveMultiTouchPoint(event, pressedPoint, true);
                } else if (event.getPointerCount() > 2) {
                    // Consumed so appView does not get the third finger; later two-finger moves
                    // are ignored until the next ACTION_DOWN.
                    eventConsumed = true;
                    hasGotMoreThan2Points = true;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                //2->1
                if (event.getPointerCount() == 1 && lastTouchMovePointerCount > 1) {
                    // After dropping from two fingers to one, moves are swallowed rather than
                    // scrolling appView; the count is only reset by ACTION_UP, so this holds for
                    // the rest of the gesture.
                    return true;
                }
                lastTouchMovePointerCount = event.getPointerCount();
                if (event.getPointerCount() == 2 && !hasGotMoreThan2Points) {
                    eventConsumed = true;
                    // Current positions are replaced on each move; the pressed points stay as
                    // recorded at the second finger's down.
                    saveMultiTouchPoint(event, currentPoint, true);
                    PointF point1 = pressedPoint.valueAt(0);
                    PointF point2 = pressedPoint.valueAt(1);
                    PointF currentPointing1 = currentPoint.valueAt(0);
                    PointF currentPointing2 = currentPoint.valueAt(1);

                    // The first move past touchSlop enters scaling; that move itself is not sent
                    // to the operate view.
                    if (!scaling) {
                        // 还没进入缩放, 就判断是否满足条件
                        if (checkPointsDistanceGT(currentPointing1, point1, touchSlop) || checkPointsDistanceGT(currentPointing2, point2, touchSlop)) {
                            setupOperationView();
                        }
                    } else {
                        // Each move while scaling sends a cancel, then the raw event, to the
                        // operate view.
                        dispatchCancelEvent();
                        operateView.dispatchTouchEvent(event);
                    }
                }
            }
            break;
            // Not consumed, so it still reaches appView.
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP: {
                // Lifting the last finger while scaling lets the operate view confirm, which leads
                // back to onConfirm here.
                eventConsumed = false;
                if (scaling) {
                    eventConsumed = true;
                    operateView.dispatchTouchEvent(event);
                }

                lastTouchMovePointerCount = 1;

            }
            break;
        }

        if (!eventConsumed) {
            appView.dispatchTouchEvent(event);
        }
        // 未消耗的事件已转给ScrollView处理, 这里始终返回true
        return true;

    }

    /**
     * Builds the operate view once, or detaches it from an old parent so addView does not fail. It
     * starts with no bitmap, the current finger positions, the proxy center as scale center (a
     * 1080×1920 proxy gives 540, 960), and a zoom range of 1.0 to 2.0.
     */
    private void setupOperationView() {
        if (operateView == null) {
            operateView = new TxtScaleOperateView(appView.getContext(), this);
        } else {
            ViewGroup parent = (ViewGroup) operateView.getParent();
            if (parent != null) parent.removeView(operateView);
        }
        float originScale = appView.getZoomValue();
        int viewTotalWidth = motionProxy.getWidth();
        int viewTotalHeight = motionProxy.getHeight();

        operateView.setBackgroundColor(0xfffafafa);
        PointF point1 = currentPoint.valueAt(0);
        PointF point2 = currentPoint.valueAt(1);
        operateView.init(null, point1, point2, new PointF(viewTotalWidth / 2.0f, viewTotalHeight / 2.0f),
                originScale, 1.0f,
                200f / 100);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Starts preparing the text cache before the view is shown.
        initOperationView();
        motionProxy.addView(operateView, layoutParams);
        // appView is hidden so only the operate view is drawn in its place.
        appView.setVisibility(View.INVISIBLE);
        scaling = true;
    }

    /**
     * 后续用于异步刷新的操作
     */
    private void initOperationView() {
        operateView.initForTxt(appView);
    }

    private static boolean checkPointsDistanceGT(PointF p1, PointF p2, float basis) {
        // Strictly greater, so a move of exactly touchSlop does not count.
        return PointF.length(p2.x - p1.x, p2.y - p1.y) > basis;
    }

    /**
     * 派发一个cancel事件
     */
    private void dispatchCancelEvent() {
        // Cancel at (0, 0) with no meta state; it is recycled as soon as the callback returns, so
        // the callback must not keep it.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchEventCallback.processEvent(event);
        event.recycle();
    }

    private static void saveMultiTouchPoint(MotionEvent motionEvent, SparseArray<PointF> saver, boolean replaced) {
        // Clearing drops pointers that are no longer down; without it, existing PointF objects are
        // updated in place by pointer id.
        if (replaced) {
            saver.clear();
        }
        int pointerCount = motionEvent.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            int multiId = motionEvent.getPointerId(i);
            float x = motionEvent.getX(i);
            float y = motionEvent.getY(i);
            PointF pressedPoint = saver.get(multiId);
            if (pressedPoint == null) {
                pressedPoint = new PointF();
                saver.append(multiId, pressedPoint);
            }
            pressedPoint.set(x, y);
        }
    }


    /**
     * 用于派发自定义的事件
     */
    public interface TxtDispatchEventCallback {
        /**
         * 处理缩放过程中伪造的事件
         *
         * @param fakeEvent 伪造的事件
         * @return 是否消耗
         */
        boolean processEvent(MotionEvent fakeEvent);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

}
