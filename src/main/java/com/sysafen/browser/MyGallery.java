/*
 * Extends Gallery so that each page item, an AbsoluteLayout whose first child is a MyImageView,
 * can be pinch-zoomed, panned and written on with ink. The touch listener installed by init sees
 * events before the gallery's own handling. In signing mode it feeds them to the InkCanvas and
 * consumes them; otherwise it tracks two-finger zoom and clamps the scale on release. onScroll
 * decides per gesture whether to pan the zoomed image or let the gallery move between pages, and
 * onTouchEvent slides the image back into place on finger-up. flag, zoomFlag, needD and tempRectF
 * carry state between these callbacks within a gesture.
 */
package com.sysafen.browser;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;

import com.syrotro.office.base.R;

import emo.commonkit.ink.InkCanvas;
import emo.main.MainApp;

public class MyGallery extends Gallery {
    /**
     * Re-read from the selected item on each touch, scroll and release, and shared by the
     * listener, onScroll and onTouchEvent.
     */
    private MyImageView imageView;
    private AbsoluteLayout absoluteLayout;
    /**
     * Set once a pinch step has changed the zoom. Both the listener's release handling and
     * onTouchEvent clear it, and onTouchEvent returns early on an ACTION_UP that still finds it
     * set.
     */
    private boolean flag = false;
    /**
     * True while the current gesture has contained two-finger moves, which makes the release clamp
     * the scale.
     */
    private boolean zoomFlag = false;
    /**
     * Set by onScroll when the first or last page is dragged outward past the view edge, so that
     * on release onTouchEvent animates the image back towards tempRectF.
     */
    private boolean needD = false;
    /**
     * When true, the next ACTION_DOWN saves the image rectangle into tempRectF and clears this
     * flag. Any two-finger move sets it again, so tempRectF holds the rectangle from the first
     * touch after construction or after the latest pinch.
     */
    private boolean isNeedRemember = true;
    private RectF tempRectF;
    BrowserViewInterFace browserView;

    public MyGallery(BrowserViewInterFace browserView) {
        super(browserView.getContext());
        setId(R.id.pg_browser_gallery_view_id);
        this.browserView = browserView;
        init();
    }

    /**
     * Builds the on-screen rectangle from the matrix translation and the image size times the
     * scale. For example, a 400x600 image at scale 1.5 translated to (10, -20) gives (10, -20,
     * 610, 880).
     */
    private RectF getImageRect(MyImageView iv) {
        float _w = iv.getImageWidth() * iv.getScale();
        float _h = iv.getImageHeight() * iv.getScale();
        float[] f = new float[9];

        iv.getImageMatrix().getValues(f);
        float mX = f[Matrix.MTRANS_X];
        float mY = f[Matrix.MTRANS_Y];
        return new RectF(mX, mY, mX + _w, mY + _h);
    }

    /**
     * Gesture scroll distances are the previous position minus the current one, so the image is
     * translated by their negatives to follow the finger.
     */
    private void postImage(boolean left, boolean right, float distanceX, float distanceY, MyImageView iv) {
        // 判断是否第一张或者最后一张
        if (left || right) {// 如果是就让ImageView横向平移，不让gallery滑动
            imageView.postTranslate(-distanceX, -distanceY);
            myScroll(iv);
        }
    }

    /**
     * Taken from the app's ink kit session in init and replaceable through setUtil; while it is
     * null the signing branch of the listener is skipped.
     */
    InkCanvas util;
    public InkCanvas getUtil() {
        return util;
    }

    public void init() {
        util = MainApp.getInstance().getIsfKit().getSession();

        setSpacing(20);
        setOnTouchListener(new View.OnTouchListener() {
            // baseValue is the finger distance at the first two-finger move, where zero means not
            // captured yet; originalScale is the image scale at ACTION_DOWN.
            float baseValue;
            float originalScale;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until the document has finished loading, every touch is consumed, so neither the
                // gallery nor its items react.
                if (!MainApp.getInstance().isReadfileEnd()) {
                    return true;
                }
                View view = getSelectedView();
                if (view instanceof AbsoluteLayout) {
                    absoluteLayout = (AbsoluteLayout) view;
                    imageView = (MyImageView) absoluteLayout.getChildAt(0);
                    if (imageView == null) return true;
                    // 手写签名模式下由墨迹画布处理触摸事件
                    if (util != null && MainApp.getInstance().isSignView() &&
                            (MainApp.getInstance().is_split_control != 1 || (MainApp.getInstance().is_split_control == 1 &&
                                    (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
                                            || event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER)))) {
                        // Reached in signing mode for any input, or only for stylus and eraser
                        // input when is_split_control is 1, so fingers can still pan there. A
                        // stroke's first event passes the image's current translation and scale to
                        // the canvas.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            util.setViewBounds(imageView.getTransX(), imageView.getTransY(), imageView.getScale(), imageView.getScale());

                        }
                        util.handleTouch(event);
                        // In mode 1 a pending change marks the ink as modified and repaints just
                        // the clip rectangle, and the event is consumed either way.
                        if (util.getMode() == 1) {
                            if (util.isChanged()) {
                                util.clearChanged(); // choice: committing the stroke consumes the changed flag
                                browserView.setInkModifyFlag(true);
                                imageView.invalidate(util.clipRect); // choice: the dirty area in view coordinates is the clip rect updateBounds maps from the stroke bounds
                            }
                            return true;
                        }
                        // With no stroke in progress the event is consumed without repainting.
                        if (util.currentPath == null) {
                            return true;
                        }
                        if (util.isChanged()) {
                            util.clearChanged();
                            browserView.setInkModifyFlag(true);
                        }
                        imageView.invalidate(util.clipRect);
                        return true;
                    }
                    // A new gesture resets pinch tracking and records the starting scale.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        baseValue = 0;
                        originalScale = imageView.getScale();
                        if (isNeedRemember) {
                            tempRectF = getImageRect(imageView);
                            setIsNeedRemeber(false);
                        }
                        zoomFlag = false;
                    }
                    // getAction() carries pointer-index bits only for pointer down and up actions,
                    // so this test matches plain moves with exactly two fingers.
                    if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
                        if (baseValue == 0) {
                            baseValue = value;
                        } else {
                            float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
                            // x + getX(1) equals getX(0), so the zoom centres on the first finger.
                            // For example, fingers 300 apart when first tracked and 450 apart now,
                            // starting from scale 1.0, give scale 1.5.
                            imageView.zoomTo(originalScale * scale, x + event.getX(1), y
                                    + event.getY(1));
                            // The app-wide zoom is kept as a whole percentage; for example, scale
                            // 1.234 becomes 123.
                            MainApp.getInstance().setZoomValue(Math.round(imageView.getScale() * 100));
                            myScroll(imageView);
                            flag = true;
                            browserView.showToast(imageView.getZoom());
                        }
                        // Any pinch arms the saving of the image rectangle at the next
                        // finger-down.
                        setIsNeedRemeber(true);
                        zoomFlag = true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float _scale = imageView.getScale();
                        if (zoomFlag) {
                            // After a pinch, a scale that ended within 0.1 of a zoom limit, or
                            // beyond it, is brought back to 0.1 inside that limit through
                            // reZoomTo. For example, with mMaxZoom 4 a release at 3.95 settles at
                            // 3.9.
                            if (_scale > imageView.mMaxZoom - 0.1f) {
                                _scale = imageView.mMaxZoom - 0.1f;
                                imageView.reZoomTo(_scale, event.getX(), event.getY(), 200f);
                            } else if (_scale < imageView.mMinZoom + 0.1f) {
                                _scale = imageView.mMinZoom + 0.1f;
                                imageView.reZoomTo(_scale, event.getX(), event.getY(), 200f);
                            }
                            flag = false;
                        }
                        zoomFlag = false;
                    }

                }
                // Returning false lets the gallery's own onTouchEvent and gesture detection handle
                // the event as well.
                return false;
            }
        });

    }

    public void myScroll(MyImageView iv) {

        float[] f = new float[9];
        iv.getImageMatrix().getValues(f);

    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode = 0;
        if (e1 != null && e2 != null && e2.getX() - e1.getX() > 20) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (e1 != null && e2 != null && e2.getX() - e1.getX() < -20) {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            return false;
        }
        onKeyDown(keyCode, null);
        return true;


    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View view = getSelectedView();
        if (view instanceof AbsoluteLayout) {
            absoluteLayout = (AbsoluteLayout) view;
            imageView = (MyImageView) absoluteLayout.getChildAt(0);
            float[] f = new float[9];
            imageView.getImageMatrix().getValues(f);
            // 图片实际宽度
            float imageWidth = imageView.getImageWidth() * imageView.getScale();
            // 图片实际高度
            float imageHeight = imageView.getImageHeight() * imageView.getScale();
            // 获取图片在容器中的左顶点x坐标
            float imgLeft = f[Matrix.MTRANS_X];
            // 获取图片在容器中的右顶点x坐标
            float imgRight = imgLeft + imageWidth;
            //当前图片的位置
            int currPos = getSelectedItemPosition();
            //有多少图片元素
            int count = getCount();
            // 判断是否第一张和最后一张，让其滑动gallery,否则让图片平移
            boolean left = (currPos == 0) && (distanceX < 0);
            boolean right = (currPos == count - 1) && (distanceX > 0);
            // When the image fits vertically, edge panning on the end pages stays horizontal.
            boolean rightZoom = imageHeight <= browserView.getViewHeight();


            // On the end pages, pushing outward pans the image instead of the gallery. If the
            // image's edge then leaves the view edge, needD makes the release animate it back.
            if (left || right) {
                postImage(left, right, distanceX, rightZoom ? 0 : distanceY, imageView);
                if (left && imgLeft > 0 || right && imgRight < browserView.getViewWidth())
                    needD = true;
                return false;
            }
            // Only images that overflow the view are panned here; an image that fits falls through
            // to the gallery's page scroll.
            if ((int) imageWidth > browserView.getViewWidth()
                    || (int) imageHeight > browserView.getViewHeight()) {
                Rect rect = new Rect();
                imageView.getGlobalVisibleRect(rect);
                // Wider but not taller: the image pans horizontally until its edge meets the view
                // edge, then the scroll goes to the gallery so the neighbouring page can follow.
                // With no horizontal movement nothing moves.
                if (imageHeight < browserView.getViewHeight() && imageWidth > browserView.getViewWidth()) {
                    if (distanceX > 0) {
                        if (rect.left > 0 || imgRight < browserView.getViewWidth()) {
                            super.onScroll(e1, e2, distanceX, 0);
                            return false;
                        }
                    } else if (distanceX < 0) {
                        if (rect.right < browserView.getViewWidth() || imgLeft > 0) {
                            super.onScroll(e1, e2, distanceX, 0);
                            return false;
                        }
                    } else {
                        return false;
                    }
                    imageView.postTranslate(-distanceX, -0);
                    myScroll(imageView);
                    return false;
                } else if (imageHeight > browserView.getViewHeight() && imageWidth < browserView.getViewWidth()) {
                    if (Math.abs(distanceY) - Math.abs(distanceX) > 20) {
                        imageView.postTranslate(-0, -distanceY);//只上下滚动
                        myScroll(imageView);
                        return false;
                    }
                } else if (imageHeight > browserView.getViewHeight() && imageWidth > browserView.getViewWidth()) {
                    if (distanceX > 0) {
                        if (rect.left <= 0 && imgRight >= browserView.getViewWidth()) {
                            imageView.postTranslate(-distanceX, -distanceY);
                            myScroll(imageView);
                            return false;
                        }
                    } else if (distanceX < 0) {
                        if (rect.right >= browserView.getViewWidth() && imgLeft <= 0) {
                            imageView.postTranslate(-distanceX, -distanceY);
                            myScroll(imageView);
                            return false;
                        }
                    } else {
                        imageView.postTranslate(-0, -distanceY);
                        myScroll(imageView);
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        super.onScroll(e1, e2, distanceX, distanceY);
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // In full-screen mode, taps within 100 pixels of the left edge are consumed before the
        // gallery sees them.
        if (e.getX() < 100 && MainApp.getInstance().isFullScreen()) return true;
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        //根据动作处理
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //缩放手势结束后不再处理本次抬起事件
            if (flag) {
                flag = false;
                return true;
            }
            View view = getSelectedView();
            //确保图片在正中间显示
            if (view instanceof AbsoluteLayout) {
                absoluteLayout = (AbsoluteLayout) view;
                imageView = (MyImageView) absoluteLayout.getChildAt(0);
                //计算图片实际显示宽度
                float imageWidth = imageView.getImageWidth()
                        * imageView.getScale();
                //计算图片实际显示高度
                float imageHeight = imageView.getImageHeight()
                        * imageView.getScale();

                // Only overflowing images, or an end page that onScroll flagged as dragged out,
                // need re-aligning.
                if ((int) imageWidth > browserView.getViewWidth()
                        || (int) imageHeight > browserView
                        .getViewHeight() || needD) {
                    float[] f = new float[9];
                    //获取矩阵
                    imageView.getImageMatrix().getValues(f);
                    //x,y平移动值
                    float deltaX = 0, deltaY = 0;


                    final float topT = f[Matrix.MTRANS_Y];
                    float bottomT = topT + imageHeight;
                    final float leftT = f[Matrix.MTRANS_X];
                    float rightT = leftT + imageWidth;

                    if (imageHeight < browserView.getViewHeight() && !needD) {
                        //无需处理
                    } else {
                        //图片移动后边界不在屏幕内处理。
                        if (needD) {
                            // Without a saved rectangle there is no position to return to.
                            if (tempRectF == null) {
                                return super.onTouchEvent(event);
                            }
                            int position = getSelectedItemPosition();
                            // On the first page the left edge returns to the saved left, or to 0
                            // if the saved left was off-screen; for example, now at 120 with a
                            // saved 30, the image moves left by 90. Other pages bring the right
                            // edge back to the saved right, capped at the view width.
                            if (position == 0) {
                                if (tempRectF.left < 0) deltaX = leftT - 0;
                                else deltaX = leftT - tempRectF.left;


                            } else {
                                float right;
                                if (tempRectF.right < browserView.getWidth())
                                    right = tempRectF.right;
                                else
                                    right = browserView.getWidth();
                                deltaX = rightT - right;

                            }

                            // Vertically, a positive saved top is restored; failing that, a gap at
                            // the top or bottom is closed.
                            if (tempRectF.top > 0)
                                deltaY = topT - tempRectF.top;
                            else if (topT > 0)
                                deltaY = topT;
                            else if (bottomT < browserView.getViewHeight())
                                deltaY = bottomT - browserView
                                        .getViewHeight();
                            imageView.postTranslateDur2(-deltaX, -deltaY,
                                    200F);
                            needD = false;
                            // 400 ms later, FullScreen() is called again if full-screen mode is
                            // on.
                            postDelayed(new Runnable() {
                                public void run() {
                                    if (MainApp.getInstance().isFullScreen()) MainApp.getInstance().FullScreen();
                                }
                            }, 400L);
                        } else {
                            // A gap above or below the image is closed by sliding it vertically,
                            // for example a top at 50 gives deltaY -50, while horizontal position
                            // is left alone.
                            if (topT > 0) {
                                //上面
                                deltaY = -topT;

                                imageView.postTranslateDur(deltaY, 200F);
                            } else if (bottomT < browserView.getViewHeight()) {
                                deltaY = browserView.getViewHeight() - bottomT;

                                imageView.postTranslateDur(deltaY, 200F);
                            } else {
                                //上下无影响
                            }
                        }
                    }
                }
            }
        }
        // Reached for every event except the early return after a pinch, so Gallery still
        // processes the release.
        return super.onTouchEvent(event);
    }

    /**
     * Replaces the ink canvas, and null turns off the signing branch of the touch listener.
     */
    public void setUtil(InkCanvas util){
        this.util = util;
    }

    public void setIsNeedRemeber(boolean isNeedRemember){
        this.isNeedRemember = isNeedRemember;
    }
}
