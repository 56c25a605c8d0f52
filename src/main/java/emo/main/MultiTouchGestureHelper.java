/*
 * Turns raw touch events into one of four outcomes: events passed on to a dispatch callback, a
 * two-finger scale or pan of the whole app view, a two-finger scale or rotate of an object under
 * the fingers, or a multi-finger tap or long press. onTouch runs a small state machine that starts
 * in STATE_NONE on every ACTION_DOWN and enters a state for the rest of the gesture once the
 * dispatch callback claims the events or two-finger motion is classified. Finger positions are
 * kept in three pointer-id maps: the baseline when the second finger went down, the latest move,
 * and the points recorded for tap and long-press. A Handler posts a delayed message to detect the
 * long press. App scaling swaps the real view for a ScaleOperateView overlay until the gesture is
 * confirmed; the public zoom-animator methods drive the same overlay without touch.
 */
package emo.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrotro.office.base.R;

import emo.graphics.HitTester;
import emo.presentation.view.SlideView;
import emo.ss.embed.SheetView;
import app.wp.control.EWord;

/**
 * 多点触控手势操作类，支持触摸监听
 */

public class MultiTouchGestureHelper implements Handler.Callback, View.OnTouchListener {

    /**
     * Id of the delayed message posted on ACTION_DOWN; handleMessage reacts only to this id and
     * reports other ids as unhandled.
     */
    private static final int MESSAGE_LONG_PRESS = 1233;
    private static final int longPressTimeout = HitTester.longPressTimeout;
    /**
     * Milliseconds after the first ACTION_DOWN within which the final ACTION_UP must arrive for
     * the gesture to count as a tap.
     */
    private static final int tapTimeout = 200;
    /**
     * The long-press message fires this many milliseconds after the first ACTION_DOWN. A second
     * finger that lands later than this also closes the long-press window.
     */
    private static final int longPressDownTimeout = 300;
    /**
     * Largest distance a pointer may drift from its recorded position before tap and long-press
     * detection stop, and before two-finger movement is classified.
     */
    private static final float touchSlop = HitTester.hitSlop;
    /**
     * Gesture states. NONE is still undecided, APP_TRANSFORM moves the whole view,
     * OBJECT_TRANSFORM changes a hit object, and DISPATCH forwards every later event to
     * dispatchEventCallback.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_APP_TRANSFORM = 1;
    private static final int STATE_OBJECT_TRANSFORM = 2;
    private static final int STATE_DISPATCH = 3;
    /**
     * Result codes of getTransformType. They are stored in objectTransformType and
     * appTransformType, where NONE means no class has been chosen yet.
     */
    public static final int TRANSFORM_NONE = 0;
    public static final int TRANSFORM_SCALE = 1;
    public static final int TRANSFORM_ROTATE = 2;
    public static final int TRANSFORM_TRANSLATE = 3;
    /**
     * Pixels per centimetre, used to scale the movement thresholds to the screen. It is static, so
     * every instance shares the value set by the most recently built helper.
     */
    private static float oneCm;
    private Activity activity;
    private DispatchEventCallback dispatchEventCallback;
    private AppTransformCallback appTransformCallback;
    private ObjectTransformCallback objectTransformCallback;
    private MultiTouchTapCallback multiTouchTapCallback;
    private MultiTouchLongPressCallback multiTouchLongPressCallback;
    private ScaleOperateView scaleOperateView;
    private DispatchTouchDownCallBack dispatchTouchDownCallBack;
    /**
     * Own copies of the latest event of each action kind, made by saveEvent and recycled by
     * freeEvent on ACTION_UP. The pan callbacks receive these copies.
     */
    private MotionEvent downEvent;
    private MotionEvent pointerDownEvent;
    private MotionEvent moveEvent;
    private MotionEvent upEvent;
    /**
     * Uptime in milliseconds of the ACTION_DOWN that opened the tap and long-press windows. It is
     * set only while those windows are open.
     */
    private long firstDownTime;
    private Handler handler;
    private int currentState = STATE_NONE;
    private int objectTransformType;
    private int appTransformType;
    /**
     * Snapshots of appTransformCallback's abilities, taken on each ACTION_DOWN so they stay fixed
     * for the whole gesture.
     */
    private boolean canAppScale;
    private boolean canAppTranslate;
    /**
     * Set to true in the constructor and never changed in the code shown.
     */
    private boolean canLongPress;
    /**
     * True while the gesture can still end as a tap or a long press. Each is cleared for good,
     * until the next ACTION_DOWN, by movement, timing, extra pointers or a dispatch claim.
     */
    private boolean inMultiTouchTapRegion;
    private boolean inMultiTouchLongPressRegion;
    /**
     * Set on any ACTION_POINTER_UP. A finger that lands after another was lifted then ends tap and
     * long-press detection.
     */
    private boolean hasGotUpEvent;
    /**
     * Set when a third pointer lands while the state is NONE. It blocks two-finger transform
     * detection for the rest of the gesture.
     */
    private boolean hasGotMoreThan2Points;
    private boolean hasGotLongPress;
    /**
     * True while a MESSAGE_LONG_PRESS is queued, so it is removed only when one is pending.
     */
    private boolean hasLongPressMessage;
    private boolean hasSetupOperationView;
    /**
     * Reusable offscreen buffer managed by getScaleBufferBitmap and getScaleBufferCanvas.
     */
    private Bitmap scaleBufferBitmap;
    private Canvas scaleBufferCanvas;
    /**
     * Finger positions when exactly two pointers were down, keyed by pointer id. They are the
     * baseline for classifying and measuring a transform.
     */
    private SparseArray<PointF> pressedPoint = new SparseArray<>();
    /**
     * Pointer positions from the latest two-pointer ACTION_MOVE. They are compared against
     * pressedPoint.
     */
    private SparseArray<PointF> currentPoint = new SparseArray<>();
    /**
     * Pointers recorded for tap and long-press, from ACTION_DOWN and later pointer-downs while
     * those windows stay open. These points are handed to the tap and long-press callbacks.
     */
    private SparseArray<PointF> touchPointList = new SparseArray<>();

    /**
     * Only activity and the dispatch callback are required. Every other callback may be null,
     * which turns off that feature: a null appTransformCallback means no app scale or pan, and a
     * null tap or long-press callback means that gesture is never reported.
     */
    public MultiTouchGestureHelper(Activity activity, AppTransformCallback callback1,
                                   ObjectTransformCallback callback2, DispatchEventCallback callback3,
                                   MultiTouchTapCallback callback4, MultiTouchLongPressCallback callback5,
                                   DispatchTouchDownCallBack dispatchTouchDownCallBack) {
        if (activity == null || callback3 == null) {
            throw new NullPointerException("some params (activity and callback3) must not be null !");
        }

        this.activity = activity;
        appTransformCallback = callback1;
        objectTransformCallback = callback2;
        dispatchEventCallback = callback3;
        multiTouchTapCallback = callback4;
        multiTouchLongPressCallback = callback5;
        this.dispatchTouchDownCallBack = dispatchTouchDownCallBack;
        // Dividing a 10 cm dimension by 10 gives pixels per centimetre, so a resource worth 400 px
        // gives oneCm = 40 px.
        oneCm = activity.getResources().getDimension(R.dimen.size_10_cm) / 10;
        canLongPress = true;
        // The handler uses the constructing thread's Looper and routes messages to handleMessage.
        handler = new Handler(this);
    }

    // 判断两个角度之差（考虑360度循环）是否在给定范围内
    private static boolean checkDegrees(float degree1, float range, float degree2) {
        float diff = fixDegrees360(degree2) - fixDegrees360(degree1);
        float absRange = Math.abs(range);
        if (diff < absRange && diff > -absRange) {
            return true;
        }
        float diffPlus = diff + 360;
        if (diffPlus < absRange && diffPlus > -absRange) {
            return true;
        }
        float diffMinus = diff - 360;
        return diffMinus < absRange && diffMinus > -absRange;
    }

    /**
     * True while the current time is still inside the 300 ms long-press window that began at
     * firstDownTime.
     */
    private boolean checkLongPressDownTime() {
        return SystemClock.uptimeMillis() < firstDownTime + longPressDownTimeout;
    }

    /**
     * Returns true only if every pointer in the event has a recorded position in pointArray and
     * lies within slop of it. A pointer that was never recorded counts as having left the slop.
     */
    private static boolean checkMultiTouchSlop(MotionEvent event, SparseArray<PointF> pointArray, float slop) {
        PointF point2 = new PointF();
        int count = event.getPointerCount();

        for (int index = 0; index < count; ++index) {
            int id = event.getPointerId(index);
            float x = event.getX(index);
            float y = event.getY(index);
            PointF point1 = pointArray.get(id);
            if (point1 == null) {
                return false;
            }

            point2.set(x, y);
            if (checkPointsDistanceGT(point2, point1, slop)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True while the current time is still inside the 200 ms tap window that began at
     * firstDownTime.
     */
    private boolean checkMultiTouchTapTimeout() {
        return SystemClock.uptimeMillis() < firstDownTime + tapTimeout;
    }

    /**
     * Compares only the pointer ids, not the positions. SparseArray keeps its keys sorted, so
     * equal sizes and equal keys at each index mean the same fingers, and valueAt(0) and
     * valueAt(1) then pair up as the same finger in both maps.
     */
    private static boolean checkPointsAreSame(SparseArray<PointF> pointArray1, SparseArray<PointF> pointArray2) {
        int count = pointArray1.size();
        if (count != pointArray2.size()) {
            return false;
        } else {
            for (int index = 0; index < count; ++index) {
                if (pointArray1.keyAt(index) != pointArray2.keyAt(index)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Strict comparison: a point exactly distance away does not count as moved.
     */
    private static boolean checkPointsDistanceGT(PointF point1, PointF point2, float distance) {
        float dx = point2.x - point1.x;
        float dy = point2.y - point1.y;
        return PointF.length(dx, dy) > distance;
    }

    /**
     * Reads the final scale from the overlay for the last two finger positions, shows the real
     * view again, detaches and frees the overlay, and only then reports the scale and its center.
     */
    private void confirmAppScale() {
        float scale = scaleOperateView.confirmScale(currentPoint.valueAt(0), currentPoint.valueAt(1));
        PointF point = scaleOperateView.getPointCenter();
        View view = appTransformCallback.getAppView();
        ViewGroup viewContainer = appTransformCallback.getViewContainer();
        view.setVisibility(View.VISIBLE);
        viewContainer.removeView(scaleOperateView);
        scaleOperateView.freeBuffer();
        appTransformCallback.onScaleConfirm(scale, point);
    }

    private void confirmAppTransform() {
        // Scale is confirmed only if the overlay was set up in this gesture. There is no
        // confirmation step for TRANSFORM_NONE.
        if (appTransformType == TRANSFORM_SCALE && hasSetupOperationView) {
            confirmAppScale();
        } else if (appTransformType == TRANSFORM_TRANSLATE) {
            confirmAppTranslate();
        }
    }

    /**
     * Reports the final midpoint of the two fingers from the last move, together with the saved
     * ACTION_UP copy, which saveEvent stores before the switch in onTouch.
     */
    private void confirmAppTranslate() {
        PointF point1 = currentPoint.valueAt(0);
        PointF point2 = currentPoint.valueAt(1);
        float x = (point1.x + point2.x) / 2;
        float y = (point1.y + point2.y) / 2;
        appTransformCallback.onTranslateFinished(x, y, upEvent);
    }

    /**
     * Sends a synthetic ACTION_CANCEL at (0, 0) to the dispatch callback. This tells it to drop
     * the gesture it has seen so far once the helper takes the gesture over as a transform.
     */
    private void dispatchCancelEvent() {
        long downTime;
        downTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchEventCallback.processEvent(event);
        event.recycle();
    }

    /**
     * Wraps an angle into [0, 360) by repeated steps of 360, so -30 becomes 330 and 725 becomes 5.
     */
    private static float fixDegrees360(float degree) {
        while (degree < 0) {
            degree += 360;
        }
        while (degree >= 360) {
            degree -= 360;
        }
        return degree;
    }

    /**
     * Recycles and clears each saved copy so no MotionEvent outlives its gesture. It is called at
     * ACTION_UP.
     */
    private void freeEvent() {
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }

        if (pointerDownEvent != null) {
            pointerDownEvent.recycle();
            pointerDownEvent = null;
        }

        if (moveEvent != null) {
            moveEvent.recycle();
            moveEvent = null;
        }

        if (upEvent != null) {
            upEvent.recycle();
            upEvent = null;
        }
    }

    /**
     * Keeps one ARGB_8888 bitmap. A bitmap of a different size is recycled and a new one is made,
     * so asking for 800x600 twice allocates once.
     */
    private Bitmap getScaleBufferBitmap(int width, int height) {
        if (scaleBufferBitmap != null &&
                (scaleBufferBitmap.getWidth() != width || scaleBufferBitmap.getHeight() != height)) {
            scaleBufferBitmap.recycle();
            scaleBufferBitmap = null;
        }

        if (scaleBufferBitmap == null) {
            scaleBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        return scaleBufferBitmap;
    }

    /**
     * Keeps one Canvas and points it at the given bitmap instead of creating a new Canvas each
     * time.
     */
    private Canvas getScaleBufferCanvas(Bitmap bitmap) {
        if (scaleBufferCanvas == null) {
            scaleBufferCanvas = new Canvas(bitmap);
        } else {
            scaleBufferCanvas.setBitmap(bitmap);
        }

        return scaleBufferCanvas;
    }

    /**
     * Classifies two-finger motion from the baseline points to the current points. Translate is
     * checked first, then rotate, and scale is the fallback, with each allowed only if its flag is
     * set. If both fingers moved less than a positive movePtThreshold, nothing is chosen.
     */
    private static int getTransformType(PointF pressedPt1, PointF pressedPt2, PointF currentPt1, PointF currentPt2,
                                        float movePtThreshold, boolean canTranslate, boolean canScale, boolean canRotate) {
        float dx1 = currentPt1.x - pressedPt1.x;
        float dy1 = currentPt1.y - pressedPt1.y;
        float dx2 = currentPt2.x - pressedPt2.x;
        float dy2 = currentPt2.y - pressedPt2.y;
        float dist1 = PointF.length(dx1, dy1);
        float dist2 = PointF.length(dx2, dy2);
        if (movePtThreshold > 0 && dist1 < movePtThreshold &&
                dist2 < movePtThreshold) {
            return TRANSFORM_NONE;
        }

        // deg2 is the direction of the line from finger 1 to finger 2 at press time and deg1 is
        // the reverse direction. deg3 is the current direction of that line, and deg4 and deg5 are
        // the directions each finger travelled.
        float dx3 = pressedPt2.x - pressedPt1.x;
        float dy3 = pressedPt2.y - pressedPt1.y;
        float deg1 = (float) Math.toDegrees(Math.atan2(-dy3, -dx3));
        float deg2 = (float) Math.toDegrees(Math.atan2(dy3, dx3));
        float deg3 = (float) Math.toDegrees(Math.atan2(currentPt2.y - currentPt1.y, currentPt2.x - currentPt1.x));
        float dist3 = PointF.length(dx3, dy3);
        float dist4 = PointF.length(currentPt2.x - currentPt1.x, currentPt2.y - currentPt1.y);
        float deg4 = (float) Math.toDegrees(Math.atan2(dy1, dx1));
        float deg5 = (float) Math.toDegrees(Math.atan2(dy2, dx2));
        // Tolerance of half a centimetre, both for how much the finger gap may change and for how
        // much the two travel distances may differ in a pan.
        float dist5 = oneCm * 0.5f;
        boolean translate;
        boolean rotate;

        // A pan keeps the finger gap and the line direction (within 30°), and both fingers move
        // similar distances in the same quadrant or within 30° of each other. Example: fingers 100
        // px apart both move 50 px right. The gap and direction stay the same, dy is 0 so the
        // quadrant test fails, but deg4 = deg5 = 0 passes.
        translate = Math.abs(dist4 - dist3) <= dist5 &&
                dist1 > 0 &&
                dist2 > 0 &&
                Math.abs(dist2 - dist1) <= dist5 &&
                checkDegrees(deg2, 30, deg3) &&
                ((dx1 * dx2 > 0 && dy1 * dy2 > 0) || checkDegrees(deg4, 30, deg5));
        // Rotation is judged on the finger that travelled farther. It counts when that finger
        // moves within 45° of a perpendicular to the line joining the fingers.
        if (dist1 > dist2) {
            rotate = checkDegrees(deg1 + 90, 45, deg4) || checkDegrees(deg1 - 90, 45, deg4);
        } else {
            rotate = checkDegrees(deg2 + 90, 45, deg5) || checkDegrees(deg2 - 90, 45, deg5);
        }

        return translate && canTranslate ? TRANSFORM_TRANSLATE : (rotate && canRotate ? TRANSFORM_ROTATE : (canScale ? TRANSFORM_SCALE : TRANSFORM_NONE));
    }

    /**
     * Offers the number of recorded pointers to the callback. If it accepts, passes their points
     * in pointer-id order and returns true so onTouch marks the long press as taken.
     */
    private boolean notifyMultiTouchLongPress() {
        int count = touchPointList.size();
        if (multiTouchLongPressCallback.acceptMultiTouchLongPress(count)) {
            PointF[] pointArr = new PointF[count];

            for (int index = 0; index < count; ++index) {
                pointArr[index] = touchPointList.valueAt(index);
            }

            multiTouchLongPressCallback.onMultiTouchLongPress(pointArr);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The array holds every pointer recorded in touchPointList, which can be a single finger if no
     * second one landed.
     */
    private void notifyMultiTouchTap() {
        int count = touchPointList.size();
        PointF[] pointArr = new PointF[count];

        for (int index = 0; index < count; ++index) {
            pointArr[index] = touchPointList.valueAt(index);
        }

        multiTouchTapCallback.onMultiTouchTap(pointArr);
    }

    /**
     * Returns {{scale}, {rotation in degrees}, {dx, dy of the midpoint}} from baseline to current.
     * Example: pressed (0,0),(100,0) and current (0,0),(0,200) give scale 2, rotation 90, and
     * shift (-50, 100). The rotation is a plain atan2 difference, so it can fall anywhere from
     * -360 to 360.
     */
    private float[][] processObjectTransform() {
        PointF pressedPt1 = pressedPoint.valueAt(0);
        PointF pressedPt2 = pressedPoint.valueAt(1);
        PointF currentPt1 = currentPoint.valueAt(0);
        PointF currentPt2 = currentPoint.valueAt(1);
        float pressedDx = pressedPt2.x - pressedPt1.x;
        float pressedDy = pressedPt2.y - pressedPt1.y;
        float currentDx = currentPt2.x - currentPt1.x;
        float currentDy = currentPt2.y - currentPt1.y;
        float pressedCenterX = (pressedPt1.x + pressedPt2.x) / 2;
        float pressedCenterY = (pressedPt1.y + pressedPt2.y) / 2;
        float currentCenterX = (currentPt1.x + currentPt2.x) / 2;
        float currentCenterY = (currentPt1.y + currentPt2.y) / 2;
        float scaleValue = PointF.length(currentDx, currentDy) / PointF.length(pressedDx, pressedDy);
        float rotateValue = (float) Math.toDegrees(Math.atan2(currentDy, currentDx) - Math.atan2(pressedDy, pressedDx));
        return new float[][]{{scaleValue}, {rotateValue}, {currentCenterX - pressedCenterX,
                currentCenterY - pressedCenterY}};
    }

    /**
     * Replaces the stored copy for this action kind with a fresh MotionEvent.obtain copy. This is
     * needed because the event passed to onTouch may be reused by the framework after the call
     * returns. Other action kinds are not saved.
     */
    private void saveEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (downEvent != null) {
                    downEvent.recycle();
                    downEvent = null;
                }

                downEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerDownEvent != null) {
                    pointerDownEvent.recycle();
                    pointerDownEvent = null;
                }

                pointerDownEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveEvent != null) {
                    moveEvent.recycle();
                    moveEvent = null;
                }

                moveEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_UP:
                if (upEvent != null) {
                    upEvent.recycle();
                    upEvent = null;
                }

                upEvent = MotionEvent.obtain(event);
        }

    }

    /**
     * Writes every pointer's position into pointArray under its id, reusing existing PointF
     * objects. With isClear false, pointers already stored but absent from the event keep their
     * old positions.
     */
    private static void saveMultiTouchPoint(MotionEvent event, SparseArray<PointF> pointArray, boolean isClear) {
        if (isClear) {
            pointArray.clear();
        }

        int count = event.getPointerCount();

        for (int index = 0; index < count; ++index) {
            int id = event.getPointerId(index);
            float x = event.getX(index);
            float y = event.getY(index);
            PointF point = pointArray.get(id);
            if (point == null) {
                point = new PointF();
                pointArray.append(id, point);
            }

            point.set(x, y);
        }

    }

    /**
     * Prepares the scale overlay from the current two finger positions. It reuses one
     * ScaleOperateView detached from any old parent, sets the zoom limits and center for the view
     * type, covers the container with it and hides the real view.
     */
    private void setupOperationView() {
        FrameLayout.LayoutParams params;
        if (scaleOperateView == null) {
            scaleOperateView = new ScaleOperateView(activity);
        } else {
            ViewGroup container = (ViewGroup) scaleOperateView.getParent();
            if (container != null) {
                container.removeView(scaleOperateView);
            }
        }

        // The value is treated as a zoom percent: it is divided by 100 and defaults to 100 when
        // absent.
        Object value = MainApp.getInstance().getActionValue(13);
        float zoomValue = value != null ? ((Number) value).floatValue() : 100.0F;
        ViewGroup viewContainer = appTransformCallback.getViewContainer();
        View view = appTransformCallback.getAppView();
        PointF point1 = currentPoint.valueAt(0);
        PointF point2 = currentPoint.valueAt(1);
        // By default scaling is centered on the container's middle.
        PointF pointCenter = new PointF(viewContainer.getWidth() / 2f, viewContainer.getHeight() / 2f);
        float zoomCurrent = zoomValue / 100f;
        float zoomMin = 0.3F, zoomMax = 4F;

        // For EWord on a phone, the lower zoom limit becomes the fit zoom when that is below 4,
        // but never less than 0.3. Otherwise the minimum stays 0.3.
        if (view instanceof EWord) {
            if (!SystemConfig.PHONE) {
                zoomMin = 0.3F;
            }else {
                float fitZoom = MainApp.getInstance().getWpFitZoom(true)/100f;
                if(fitZoom < 4){
                    zoomMin = Math.max(0.3f,fitZoom);
                }
            }
        } else if (view instanceof SheetView) {
            SheetView sheetView = (SheetView) view;
            // A sheet that scales from its origin uses (0, 0) as the center instead of the
            // container middle.
            if (sheetView.scalesFromOrigin()) {
                pointCenter.set(0, 0);
            }
            scaleOperateView.setBackgroundResource(android.R.color.white);
        } else if (view instanceof SlideView) {
            // Slides may zoom out to their initial zoom when that is below 0.3.
            zoomMin = Math.min(0.3F, appTransformCallback.getInitZoomValue());
            scaleOperateView.setBackgroundColor(0xfffafafa);

        }
        scaleOperateView.init(null, point1, point2, pointCenter, zoomCurrent, zoomMin, zoomMax);
        // -1 is MATCH_PARENT in both directions, so the overlay covers the whole container.
        params = new FrameLayout.LayoutParams(-1, -1);
        if (view instanceof EWord) {
            scaleOperateView.initForWP((EWord) view);
        } else if (view instanceof SheetView) {
            scaleOperateView.initForSS((SheetView) view);
        } else if (view instanceof SlideView) {
            scaleOperateView.initForPG((SlideView) view);
        }
        viewContainer.addView(scaleOperateView, params);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports the overlay's scale for the latest finger positions on every move.
     */
    private void updateAppScale() {
        float scale = scaleOperateView.updateScale(currentPoint.valueAt(0), currentPoint.valueAt(1));
        appTransformCallback.onScaleChanged(scale);
    }

    /**
     * The first call in a gesture classifies the motion, allowing pan and scale as permitted but
     * never rotate. Later calls reuse the chosen type. While the type stays NONE, each move
     * retries the classification.
     */
    private void updateAppTransform() {
        if (appTransformType == TRANSFORM_NONE) {
            appTransformType = getTransformType(pressedPoint.valueAt(0), pressedPoint.valueAt(1),
                    currentPoint.valueAt(0), currentPoint.valueAt(1), 0.2f * oneCm, canAppTranslate, canAppScale, false);
            if (appTransformType == TRANSFORM_SCALE) {
                // The flag lets confirmAppTransform know the overlay exists and must be removed at
                // ACTION_UP.
                setupOperationView();
                hasSetupOperationView = true;
                appTransformCallback.onScaleStarted();
            } else if (appTransformType == TRANSFORM_TRANSLATE) {
                PointF point1 = pressedPoint.valueAt(0);
                PointF point2 = pressedPoint.valueAt(1);
                float x = (point1.x + point2.x) / 2;
                float y = (point1.y + point2.y) / 2;

                // Before the pan starts, both saved down events are moved to the first pointer's
                // position in the latest move, and the callback receives them with the baseline
                // midpoint.
                downEvent.setLocation(moveEvent.getX(), moveEvent.getY());
                pointerDownEvent.setLocation(moveEvent.getX(), moveEvent.getY());

                appTransformCallback.onTranslateStarted(x, y, downEvent);

                appTransformCallback.onTranslateStarted(x, y, pointerDownEvent);

            }
        }

        if (appTransformType == TRANSFORM_TRANSLATE) {
            updateAppTranslate();
        } else if (appTransformType == TRANSFORM_SCALE) {
            updateAppScale();
        }
    }

    private void updateAppTranslate() {
        PointF point1 = currentPoint.valueAt(0);
        PointF point2 = currentPoint.valueAt(1);
        float x = (point1.x + point2.x) / 2;
        float y = (point1.y + point2.y) / 2;

        appTransformCallback.onTranslateChanged(x, y, moveEvent);
    }

    /**
     * Object gestures are classified with translation disabled, so the type becomes scale or
     * rotate once the fingers move past 0.2 cm. The callback then gets only the array that matches
     * the chosen type, with the others null.
     */
    private void updateObjectTransform() {
        float[][] matrixArr;

        if (objectTransformType == TRANSFORM_NONE) {
            objectTransformType = getTransformType(pressedPoint.valueAt(0), pressedPoint.valueAt(1),
                    currentPoint.valueAt(0), currentPoint.valueAt(1), 0.2f * oneCm, false, true, true);
        }

        if (objectTransformType != TRANSFORM_NONE) {
            matrixArr = processObjectTransform();
            if (matrixArr != null && matrixArr.length >= 3) {
                objectTransformCallback.onTransformChange(objectTransformType == TRANSFORM_SCALE ?
                                matrixArr[0] : null, objectTransformType == TRANSFORM_ROTATE ? matrixArr[1] : null,
                        objectTransformType == TRANSFORM_TRANSLATE ? matrixArr[2] : null);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MESSAGE_LONG_PRESS:
                if (inMultiTouchLongPressRegion) {
                    hasGotLongPress = notifyMultiTouchLongPress();
                }

                hasLongPressMessage = false;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int count;
        // Saving first makes the copy of this event available to the translate and confirm steps
        // below. It is freed at the end of ACTION_UP.
        saveEvent(event);
        switch (event.getActionMasked()) {
            // Resets all per-gesture state. The dispatch callback sees the down first; if it
            // returns true it claims the whole gesture, and tap, long-press and transforms are all
            // skipped.
            case MotionEvent.ACTION_DOWN:
                currentState = STATE_NONE;
                objectTransformType = TRANSFORM_NONE;
                canAppScale = appTransformCallback != null && appTransformCallback.canScale();
                canAppTranslate = appTransformCallback != null && appTransformCallback.canTranslate();
                inMultiTouchTapRegion = multiTouchTapCallback != null;
                inMultiTouchLongPressRegion = canLongPress && multiTouchLongPressCallback != null;
                touchPointList.clear();
                hasGotUpEvent = false;
                hasGotMoreThan2Points = false;
                hasGotLongPress = false;
                hasLongPressMessage = false;
                hasSetupOperationView = false;
                if (dispatchEventCallback.processEvent(event)) {
                    currentState = STATE_DISPATCH;
                }

                // Opens the tap and long-press windows only when nothing claimed the down,
                // recording the first finger and starting the 300 ms long-press timer.
                if (currentState == STATE_NONE && (inMultiTouchTapRegion || inMultiTouchLongPressRegion)) {
                    firstDownTime = SystemClock.uptimeMillis();
                    saveMultiTouchPoint(event, touchPointList, false);
                    if (inMultiTouchLongPressRegion) {
                        handler.sendEmptyMessageDelayed(MESSAGE_LONG_PRESS, longPressDownTimeout);
                        hasLongPressMessage = true;
                    }
                }
                //通知外部按下事件
                if (dispatchTouchDownCallBack != null) {
                    dispatchTouchDownCallBack.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Additional fingers are offered to the dispatch callback only while undecided.
                // With exactly two fingers the baseline for transforms is recorded, and a third
                // finger rules out transforms.
                if (currentState == STATE_NONE) {
                    if (dispatchEventCallback.processEvent(event)) {
                        currentState = STATE_DISPATCH;
                    }

                    if (currentState == STATE_NONE) {
                        count = event.getPointerCount();
                        if (count == 2) {
                            saveMultiTouchPoint(event, pressedPoint, true);
                        } else if (count > 2) {
                            hasGotMoreThan2Points = true;
                        }
                    }

                    // A finger landing after another lifted, or after a long press was reported,
                    // ends both tap and long-press detection.
                    if (hasGotUpEvent || hasGotLongPress) {
                        inMultiTouchTapRegion = false;
                        inMultiTouchLongPressRegion = false;
                    }
                    //判断是否超过长按时间
                    if (inMultiTouchLongPressRegion && !checkLongPressDownTime()) {
                        inMultiTouchLongPressRegion = false;
                    }
                    //不在长按区域则移除长按消息
                    if (!inMultiTouchLongPressRegion && hasLongPressMessage) {
                        handler.removeMessages(MESSAGE_LONG_PRESS);
                        hasLongPressMessage = false;
                    }

                    // Later fingers join the tap and long-press points only while a window is
                    // still open.
                    if (currentState == STATE_NONE && (inMultiTouchTapRegion || inMultiTouchLongPressRegion)) {
                        saveMultiTouchPoint(event, touchPointList, false);
                    }
                } else if (currentState == STATE_OBJECT_TRANSFORM && objectTransformCallback != null &&
                        event.getPointerCount() == 2) {
                    // A new second finger during an object transform restarts it: a fresh
                    // baseline, a new start notification, and the type is classified again.
                    saveMultiTouchPoint(event, pressedPoint, true);
                    objectTransformCallback.onTransformStart();
                    objectTransformType = TRANSFORM_NONE;
                } else if (currentState == STATE_DISPATCH) {
                    // Once claimed, events go straight to the dispatch callback with no other
                    // handling.
                    dispatchEventCallback.processEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After a long press is taken, moves in the undecided state are ignored entirely,
                // including dispatch.
                if (currentState == STATE_NONE && !hasGotLongPress) {
                    // Transform detection needs exactly two fingers, the same two that set the
                    // baseline, and at least one transform consumer.
                    if ((objectTransformCallback != null || canAppScale || canAppTranslate) &&
                            event.getPointerCount() == 2 && !hasGotMoreThan2Points) {
                        saveMultiTouchPoint(event, currentPoint, true);
                        if (checkPointsAreSame(pressedPoint, currentPoint)) {
                            PointF pressedPt1 = pressedPoint.valueAt(0);
                            PointF pressedPt2 = pressedPoint.valueAt(1);
                            PointF currentPt1 = currentPoint.valueAt(0);
                            PointF currentPt2 = currentPoint.valueAt(1);
                            // Nothing is classified until a finger leaves touchSlop. Even then,
                            // TRANSFORM_NONE leaves the state undecided, so the next move tries
                            // again.
                            if (checkPointsDistanceGT(currentPt1, pressedPt1, touchSlop) ||
                                    checkPointsDistanceGT(currentPt2, pressedPt2, touchSlop)) {
                                int objTransform = getTransformType(pressedPoint.valueAt(0), pressedPoint.valueAt(1),
                                        currentPoint.valueAt(0), currentPoint.valueAt(1), 0.2f * oneCm, true, true, true);
                                if (objTransform != TRANSFORM_NONE) {
                                    // A non-pan gesture whose baseline points hit an object
                                    // transforms that object. Otherwise the gesture transforms the
                                    // app view if it can scale or pan, which is also where every
                                    // pan goes.
                                    if (objTransform != TRANSFORM_TRANSLATE && objectTransformCallback != null &&
                                            objectTransformCallback.hitObjectBounds(pressedPt1.x, pressedPt1.y, pressedPt2.x,
                                                    pressedPt2.y)) {
                                        currentState = STATE_OBJECT_TRANSFORM;
                                        objectTransformCallback.onTransformStart();
                                        objectTransformType = TRANSFORM_NONE;
                                        updateObjectTransform();
                                    } else if (canAppScale || canAppTranslate) {
                                        currentState = STATE_APP_TRANSFORM;
                                        appTransformType = TRANSFORM_NONE;
                                        updateAppTransform();
                                    }
                                }
                            }
                        }
                    }

                    // While still undecided the move is offered to the dispatch callback. If a
                    // transform was just entered, the dispatch callback is cancelled and tap and
                    // long-press are closed.
                    if (currentState == STATE_NONE) {
                        if (dispatchEventCallback.processEvent(event)) {
                            currentState = STATE_DISPATCH;
                        }
                    } else {
                        dispatchCancelEvent();
                        inMultiTouchTapRegion = false;
                        inMultiTouchLongPressRegion = false;
                    }

                    // Moving beyond touchSlop closes both windows. Still moving after the 200 ms
                    // tap window closes only the tap window.
                    if (currentState == STATE_NONE && (inMultiTouchTapRegion || inMultiTouchLongPressRegion)) {
                        boolean moveSlop = checkMultiTouchSlop(event, touchPointList, touchSlop);
                        if (!moveSlop || !checkMultiTouchTapTimeout()) {
                            inMultiTouchTapRegion = false;
                        }

                        if (!moveSlop) {
                            inMultiTouchLongPressRegion = false;
                        }
                    }
                    //当移动了则屏蔽掉长按事件
                    if (!inMultiTouchLongPressRegion && hasLongPressMessage) {
                        handler.removeMessages(MESSAGE_LONG_PRESS);
                        hasLongPressMessage = false;
                    }
                } else if (currentState == STATE_APP_TRANSFORM && (canAppScale || canAppTranslate)) {
                    // During a transform, moves count only with exactly two fingers whose ids
                    // match the baseline, so a swapped finger stops updates until a matching pair
                    // returns.
                    if (event.getPointerCount() == 2) {
                        saveMultiTouchPoint(event, currentPoint, true);
                        if (checkPointsAreSame(pressedPoint, currentPoint)) {
                            updateAppTransform();
                        }
                    }
                } else if (currentState == STATE_OBJECT_TRANSFORM && objectTransformCallback != null) {
                    if (event.getPointerCount() == 2) {
                        saveMultiTouchPoint(event, currentPoint, true);
                        if (checkPointsAreSame(pressedPoint, currentPoint)) {
                            updateObjectTransform();
                        }
                    }
                } else if (currentState == STATE_DISPATCH) {
                    dispatchEventCallback.processEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // In the undecided state the up is dispatched first. A tap is reported only if no
                // long press was taken, the window is still open and the up arrives within 200 ms
                // of the first down.
                if (currentState == STATE_NONE) {
                    dispatchEventCallback.processEvent(event);
                    if (!hasGotLongPress && inMultiTouchTapRegion && checkMultiTouchTapTimeout()) {
                        inMultiTouchTapRegion = false;
                        notifyMultiTouchTap();
                    }

                    inMultiTouchLongPressRegion = false;
                    if (hasLongPressMessage) {
                        handler.removeMessages(MESSAGE_LONG_PRESS);
                        hasLongPressMessage = false;
                    }
                } else if (currentState == STATE_DISPATCH) {
                    dispatchEventCallback.processEvent(event);
                } else if (currentState == STATE_APP_TRANSFORM) {
                    if ((canAppScale || canAppTranslate)) {
                        // The final ACTION_UP carries a single pointer, and confirmation uses the
                        // last two-finger positions kept in currentPoint.
                        if (event.getPointerCount() == 1) {
                            confirmAppTransform();
                            currentState = STATE_NONE;
                        }
                    }
                }
                // Every gesture ends back in the undecided state with its saved event copies
                // released, whatever state it was in.
                currentState = STATE_NONE;
                freeEvent();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends long-press detection. A tap is still possible unless the
                // event was claimed or a long press was taken.
                hasGotUpEvent = true;
                if (currentState == STATE_NONE) {
                    if (dispatchEventCallback.processEvent(event)) {
                        currentState = STATE_DISPATCH;
                    }
                    if (currentState != STATE_NONE || hasGotLongPress) {
                        inMultiTouchTapRegion = false;
                    }

                    inMultiTouchLongPressRegion = false;
                    if (hasLongPressMessage) {
                        handler.removeMessages(MESSAGE_LONG_PRESS);
                        hasLongPressMessage = false;
                    }
                } else if (currentState == STATE_OBJECT_TRANSFORM && objectTransformCallback != null) {
                    // A pointer-up event still lists the lifting finger, so a count of 2 means the
                    // pair is breaking up. The last move's positions then produce the final values
                    // for onTransformEnd, and the type is reset.
                    if (event.getPointerCount() == 2 && objectTransformType != TRANSFORM_NONE) {
                        float[][] matrixArr = processObjectTransform();
                        if (matrixArr != null && matrixArr.length >= 3) {
                            objectTransformCallback.onTransformEnd(objectTransformType == TRANSFORM_SCALE ?
                                            matrixArr[0] : null, objectTransformType == TRANSFORM_ROTATE ? matrixArr[1] : null,
                                    objectTransformType == TRANSFORM_TRANSLATE ? matrixArr[2] : null);
                        }

                        objectTransformType = TRANSFORM_NONE;
                    }
                } else if (currentState == STATE_DISPATCH) {
                    dispatchEventCallback.processEvent(event);
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are offered to the dispatch callback only
                // while undecided or already claimed.
                if (currentState == STATE_NONE) {
                    if (dispatchEventCallback.processEvent(event)) {
                        currentState = STATE_DISPATCH;
                    }
                } else if (currentState == STATE_DISPATCH) {
                    dispatchEventCallback.processEvent(event);
                }
        }
        return true;
    }

    /**
     * Starts a zoom that is not driven by touch. It attaches and prepares the overlay the way
     * setupOperationView does, but without finger points or zoom limits. Requires
     * appTransformCallback, and must be called before updateZoomAnimator and stopZoomAnimator,
     * which use the overlay it creates.
     */
    public void startZoomAnimator() {
        ViewGroup.LayoutParams params;
        if (scaleOperateView == null) {
            scaleOperateView = new ScaleOperateView(activity);
        } else {
            ViewGroup container = (ViewGroup) scaleOperateView.getParent();
            if (container != null) {
                container.removeView(scaleOperateView);
            }
        }

        Object value = MainApp.getInstance().getActionValue(13);
        float zoomValue = value != null ? ((Number) value).floatValue() : 100.0F;
        ViewGroup viewContainer = appTransformCallback.getViewContainer();
        View view = appTransformCallback.getAppView();
        PointF pointCenter = new PointF(viewContainer.getWidth() / 2f, viewContainer.getHeight() / 2f);
        float zoomCurrent = zoomValue / 100f;

        if (!(view instanceof EWord)) {
            if (view instanceof SheetView) {
                SheetView sheetView = (SheetView) view;
                if (sheetView.scalesFromOrigin()) {
                    pointCenter.set(0, 0);
                }
                scaleOperateView.setBackgroundResource(android.R.color.white);
            } else if (view instanceof SlideView) {
                scaleOperateView.setBackgroundColor(0xfffafafa);
            }
        }
        // init2 takes only the center and the current zoom, which is read as a percent divided by
        // 100.
        scaleOperateView.init2(null, pointCenter, zoomCurrent);
        params = new ViewGroup.LayoutParams(-1, -1);
        if (view instanceof EWord) {
            scaleOperateView.initForWP((EWord) view);
        } else if (view instanceof SheetView) {
            scaleOperateView.initForSS((SheetView) view);
        } else if (view instanceof SlideView) {
            scaleOperateView.initForPG((SlideView) view);
        }
        viewContainer.addView(scaleOperateView, params);
        view.setVisibility(View.INVISIBLE);
        appTransformCallback.onScaleStarted();
    }

    /**
     * Restores the real view and removes the overlay, then confirms with the caller's zoomValue
     * rather than a scale read from the overlay. The center is read after freeBuffer.
     */
    public void stopZoomAnimator(float zoomValue) {
        View view = appTransformCallback.getAppView();
        ViewGroup viewContainer = appTransformCallback.getViewContainer();
        view.setVisibility(View.VISIBLE);
        viewContainer.removeView(scaleOperateView);
        scaleOperateView.freeBuffer();
        PointF pointCenter = scaleOperateView.getPointCenter();
        appTransformCallback.onScaleConfirm(zoomValue, pointCenter);
    }

    /**
     * Pushes the given scale to the overlay and reports the same value to the callback.
     */
    public void updateZoomAnimator(float scale) {
        scaleOperateView.update2(scale);
        appTransformCallback.onScaleChanged(scale);
    }

    /**
     * Receives whole-view scale and pan results. The container and app view it returns are where
     * the overlay is added and which view is hidden.
     */
    public interface AppTransformCallback {
        /**
         * Gets the final scale and the center point the overlay scaled around.
         */
        void onScaleConfirm(float f, PointF pointf);

        void onScaleStarted();

        void onScaleChanged(float f);

        boolean canScale();

        /**
         * Receives the midpoint of the two baseline fingers and a saved down event. It is called
         * twice at pan start, once with the first down and once with the second.
         */
        void onTranslateStarted(float f1, float f2, MotionEvent event);

        void onTranslateChanged(float f1, float f2, MotionEvent event);

        boolean canTranslate();

        /**
         * Receives the final finger midpoint and the saved ACTION_UP copy.
         */
        void onTranslateFinished(float f1, float f2, MotionEvent event);

        ViewGroup getViewContainer();

        View getAppView();

        /**
         * Used only for SlideView, to allow zooming below 0.3 down to this value.
         */
        float getInitZoomValue();
    }

    public interface DispatchEventCallback {
        /**
         * Returning true claims the gesture, and every later event of it is forwarded here. It
         * also receives a synthetic ACTION_CANCEL when a transform takes the gesture over.
         */
        boolean processEvent(MotionEvent event);
    }

    public interface MultiTouchLongPressCallback {
        /**
         * Gets the number of recorded pointers. Returning false drops the long press and lets a
         * tap still be reported.
         */
        boolean acceptMultiTouchLongPress(int count);

        void onMultiTouchLongPress(PointF[] pointArr);
    }

    public interface MultiTouchTapCallback {
        void onMultiTouchTap(PointF[] pointArr);
    }

    public interface ObjectTransformCallback {
        /**
         * Gets the two baseline finger positions as x1, y1, x2, y2. Returning true sends a scale
         * or rotate gesture to the object instead of the app view.
         */
        boolean hitObjectBounds(float f1, float f2, float f3, float f4);

        /**
         * Exactly one array is non-null: scale holds {ratio}, rotate holds {degrees} and translate
         * holds {dx, dy}, all measured from the baseline.
         */
        void onTransformChange(float[] scalePoints, float[] rotatePoints, float[] translatePoints);

        void onTransformEnd(float[] scalePoints, float[] rotatePoints, float[] translatePoints);

        void onTransformStart();
    }

    public interface DispatchTouchDownCallBack {
        /**
         * Called on every ACTION_DOWN, after the dispatch callback has seen it and any long-press
         * timer has been started.
         */
        void onTouchDown();
    }

}
