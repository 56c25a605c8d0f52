/*
 * Draws a vertical stack of text balloons for one page, each joined by a line to its anchor point
 * on the page. The view scrolls itself vertically and handles taps. onDraw lays out every
 * balloon's text, stores each height and width on its Balloon, and sums the content height into
 * mHeight. getTouchPosition reuses those stored values, so hit testing reflects the last draw.
 * Tapping a balloon focuses it and shows confirm and cancel icons; tapping an icon on an already
 * focused balloon reports onChoose, and other balloon taps report onFocus.
 */
package com.syrotro.ui.balloon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrotro.office.base.R;

import java.util.ArrayList;

/**
 * 气泡View，气泡如果很长，支持下滑滚动，并找到合适的粒子，把气泡重力针固定
 */
public class BalloonView extends View {

    private static final String TAG = "BalloonView";

    private static final int PADDING = 10;// 文字四周间距
    private static final int MARGIN = 20;// 气泡四周留出的空间
    private static final int DIVIDER = 80;// 气泡间距

    /**
     * A fraction of mItemHeight; for example, a 1000 px page keeps 200 px of slack at the bottom
     * limit of scrolling.
     */
    private static final float OVER_SCROLL_HEIGHT = 0.2f;//向上滑动时，留出的最后气泡的空间
    /**
     * Balloons start this far from the left edge; the pointer line fills that strip, and taps
     * inside it are ignored.
     */
    private static final int WIDTH_LINE = 40;//粒子到圆球的长度
    private static final int BTN_CONFIRM = 1;//确认框
    private static final int BTN_CANCEL = 2;//关闭框
    private static final int MIN_DISTANCE = 5;//点击时，移动距离要小于5

    /**
     * After setData this is the adapter's own page list, so focus changes here also change the
     * adapter's Balloon objects.
     */
    private ArrayList<Balloon> mStrList;//字符串内容

    private TextPaint mTextPaint;
    /**
     * The page height passed in by the adapter; each balloon's location is multiplied by it.
     */
    private int mItemHeight;//气泡粒子高度
    /**
     * Rebuilt on every draw; getTouchPosition uses it as the lower bound for taps.
     */
    private int mHeight;

    private Drawable mTextBkg;
    private Drawable mTextBkgSelected;
    private Drawable mConfirmDrawable;
    private Drawable mCancelDrawable;

    /**
     * Moved forward only when a scroll step is applied, so at ACTION_UP it holds the last scrolled
     * point, while mLastX holds the ACTION_DOWN point.
     */
    private int mLastY;
    private int mLastX;
    /**
     * Set in onLayout only when the size changes; it stays 0 before the first layout.
     */
    private int mWidth;

    private OnSelectListener mListener;

    public BalloonView(Context context) {
        this(context, null);
    }

    public BalloonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BalloonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 获取当前的点击位置
     *
     * @param x
     * @param y
     * @return 返回坐标防线集合，0 表示气泡， 1表示气泡的点击 1为确认框，2为取消框
     */
    private int[] getTouchPosition(float x, float y) {

        // Returns {balloon index, button}; -1 in either slot means no balloon or no button.
        int[] area = new int[]{-1, -1};
        if (mStrList == null || mStrList.size() == 0) {
            return area;
        }
        if (x <= WIDTH_LINE || x >= mWidth - MARGIN) {
            return area;
        }

        // y is in view coordinates; getScrollY() is added below to compare against content
        // positions.
        if (y <= MARGIN || y >= mHeight - MARGIN) {
            return area;
        }

        //默认从第一个气泡顶部开始
        int topHeight = MARGIN;
        // Walks the same layout onDraw uses: MARGIN, then each height followed by DIVIDER. With
        // heights 100 and 150 the balloons span 20–120 and 200–350.
        for (int i = 0; i < mStrList.size(); i++) {
            int bottomY = topHeight + mStrList.get(i).getHeight();
            //是否点击到气泡区域
            if (topHeight < getScrollY() + y && bottomY > getScrollY() + y) {
                area[0] = i;
                //是否点击到确认框
                if (x > 50 && x < mConfirmDrawable.getIntrinsicWidth() + 50 &&
                        getScrollY() + y > bottomY - mConfirmDrawable.getIntrinsicHeight() - PADDING && getScrollY() + y < bottomY - PADDING) {
                    area[1] = BTN_CONFIRM;
                    //是否点击到取消框
                } else if (x > mWidth - MARGIN - PADDING - mCancelDrawable.getIntrinsicWidth() && x < mWidth - MARGIN - PADDING &&
                        getScrollY() + y > bottomY - mCancelDrawable.getIntrinsicHeight() - PADDING && getScrollY() + y < bottomY - PADDING) {
                    area[1] = BTN_CANCEL;
                }
            }

            topHeight = bottomY + DIVIDER;
        }
        return area;
    }

    /**
     * The icon bounds are set once to their intrinsic size, because onDraw positions them by
     * translating the canvas.
     */
    private void init() {
        mStrList = new ArrayList<>();
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.BLUE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(50);


        mTextBkg = getResources().getDrawable(R.drawable.balloon_bkg);
        mTextBkgSelected = getResources().getDrawable(R.drawable.balloonbkg_selected);

        mConfirmDrawable = getResources().getDrawable(R.drawable.confirm);
        mCancelDrawable = getResources().getDrawable(R.drawable.cancel);

        mConfirmDrawable.setBounds(0, 0, mConfirmDrawable.getIntrinsicWidth(), mConfirmDrawable.getIntrinsicHeight());
        mCancelDrawable.setBounds(0, 0, mCancelDrawable.getIntrinsicWidth(), mCancelDrawable.getIntrinsicHeight());

        setClickable(true);
    }

    /**
     * 增加气泡
     *
     * @param index 气泡的位置
     * @param str   气泡内容
     * @param location 气泡所在页的位置
     */
    public void addText(int index, String str,float location) {
        // index must lie within 0..size, as ArrayList.add requires.
        Balloon content = new Balloon(str,location);
        mStrList.add(index, content);
        postInvalidate();
    }

    /**
     * 增加气泡
     * @param str   气泡内容
     * @param location 气泡所在页的位置
     */
    public void addText(String str,float location) {
        Balloon content = new Balloon(str,location);
        mStrList.add(content);
        postInvalidate();
    }

    /**
     * 获取气泡size
     *
     * @return 返回气泡大小
     */
    public int getDateSize() {
        if (mStrList == null) {
            return 0;
        }
        return mStrList.size();
    }

    /**
     * 绘制气泡
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mStrList == null || mStrList.size() == 0) {
            return;
        }
        // Keeps 80 px out of the text width for the line strip and margins; with a width of 600
        // the text wraps at 520, and the background is 540 wide, ending 20 px before the right
        // edge.
        int realWidth = getMeasuredWidth() - DIVIDER;

        if (realWidth < 0) {
            return;
        }

        canvas.save();
        canvas.translate(WIDTH_LINE, MARGIN);

        // Restarts at MARGIN each pass and tracks the content y of the current balloon's top.
        mHeight = MARGIN;
        for (int i = 0; i < mStrList.size(); i++) {
            // The text is re-wrapped on every draw, so width changes are picked up at once.
            StaticLayout staticLayout = new StaticLayout(mStrList.get(i).getContent(), mTextPaint, realWidth,
                    Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,false);

            int boundWidth = realWidth + MARGIN;
            int boundHeight = staticLayout.getHeight() + MARGIN;
            // Stored for getTouchPosition, which has no layout of its own.
            mStrList.get(i).setHeight(boundHeight);
            mStrList.get(i).setWidth(boundWidth);
            Drawable drawable;
            if (mStrList.get(i).isFocus()) {
                mTextBkgSelected.setBounds(0, 0, boundWidth, boundHeight);
                drawable = mTextBkgSelected;
            } else {
                mTextBkg.setBounds(0, 0, boundWidth, boundHeight);
                drawable = mTextBkg;
            }
            //绘制背景
            drawable.draw(canvas);
            //绘制线
            float top=mItemHeight * mStrList.get(i).getLocation()-mHeight;
            // top converts the anchor's page y into coordinates local to this balloon; adding
            // getScrollY() keeps the line's far end fixed on screen while the stack scrolls. For
            // page 1000, location 0.5 and mHeight 20, top is 480.
            canvas.drawLine(-WIDTH_LINE, getScrollY()+top, 0, 10, mTextPaint);

            //平移到文字起始位置
            canvas.translate(PADDING, PADDING);
            staticLayout.draw(canvas);
            //绘制是否按钮
            if (mStrList.get(i).isFocus()) {
                // Bottom-aligns the icons with the text; if the text is shorter than the icon, the
                // icon starts at the text top.
                int i1 = staticLayout.getHeight() - mConfirmDrawable.getIntrinsicHeight();
                int translateY = i1 > 0 ? i1 : 0;
                //平移到确认框区域
                canvas.translate(0, translateY);
                mConfirmDrawable.draw(canvas);
                //平移到取消框区域
                canvas.translate(realWidth - mCancelDrawable.getIntrinsicWidth(), 0);
                mCancelDrawable.draw(canvas);
                //恢复平移
                canvas.translate(-realWidth + mCancelDrawable.getIntrinsicWidth(), -translateY);
            }

            //恢复到原始位置
            canvas.translate(-PADDING, -PADDING);
            // The gap is added so the next balloon starts DIVIDER below this one.
            boundHeight+=DIVIDER;

                canvas.translate(0, boundHeight);
                mHeight += boundHeight;
            //最后一个气泡重新定位
                if (i == mStrList.size() - 1&&i!=0) {
                    // The trailing gap is swapped for WIDTH_LINE; with heights 100 and 150,
                    // mHeight goes from 430 to 390. A single-balloon list skips this step. Scroll
                    // is pulled back when it passes both the bottom limit and one page height.
                    mHeight=mHeight-DIVIDER+WIDTH_LINE;
                    measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
                    if(getScrollY() > mHeight - OVER_SCROLL_HEIGHT * mItemHeight&&getScrollY()>mItemHeight){
                        scrollTo(0, (int) (mHeight - OVER_SCROLL_HEIGHT * mItemHeight));
                    }
                }
        }

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Width is recorded only on a size change; measure calls in onDraw reuse it.
        if (changed) {
            mWidth = right - left;
        }
        super.onLayout(changed, left, top, right, bottom);

    }


    /**
     * 处理触摸事件
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = (int) event.getY();
                mLastX = (int) event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // A positive value means the finger moved up and the content should scroll down.
                int offsetY = mLastY - (int) event.getY();
                if (getScrollY() + offsetY < 0) {
                    //不再上滑动
                    scrollTo(0, 0);
                } else if (getScrollY() + offsetY + OVER_SCROLL_HEIGHT * mItemHeight > getMeasuredHeight()) {
                    //已到底部，不再滚动
                } else {
                    scrollBy(0, offsetY);
                    mLastY = (int) event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap counts only if the finger ended within 5 px of the last recorded point.
                if (Math.abs(event.getY() - mLastY) > MIN_DISTANCE || Math.abs(event.getX() - mLastX) > MIN_DISTANCE) {
                    break;
                }
                int[] touchPosition = getTouchPosition(event.getX(), event.getY());
                int touchIndex = touchPosition[0];
                // A tap outside every balloon clears all focus, since -1 matches no index.
                if (touchIndex < 0) {
                    setTextFocus(touchIndex);
                    break;
                }
                // Icons act only on a focused balloon, where they are drawn; with no listener, an
                // icon tap falls through to a focus tap.
                if(mStrList.get(touchIndex).isFocus()) {
                    if(mListener != null){
                        if (touchPosition[1] == BTN_CONFIRM ) {
                            mListener.onChoose(true,touchIndex,mStrList.get(touchIndex));
                            break;
                        } else if (touchPosition[1] == BTN_CANCEL) {
                            //点击了取消按钮
                            mListener.onChoose(false,touchIndex,mStrList.get(touchIndex));
                            break;
                        }
                    }
                }
                // onFocus runs before the flags change, so the listener still sees the previous
                // focus state.
                if(mListener != null){
                    mListener.onFocus(touchIndex,mStrList.get(touchIndex));
                }
                setTextFocus(touchIndex);
                break;
        }
        // Every event is consumed, so the parent never gets these touches.
        return true;
    }

    /**
     * 移除气泡
     *
     * @param position
     */
    public void removeText(int position) {
        if (mStrList == null || mStrList.size() == 0) {
            return;
        }
        // position must be a valid index or ArrayList.remove throws.
        mStrList.remove(position);
        invalidate();
    }

    /**
     * 设置气泡内容
     *
     * @param list
     */
    public void setData(ArrayList<Balloon> list, int itemHeight) {
        // The list is kept by reference, not copied; itemHeight is the page height used to place
        // pointer lines.
        mStrList = list;
        mItemHeight = itemHeight;
        invalidate();
    }

    /**
     * 设置气泡重力点高度
     *
     * @param itemHeight
     */
    public void setItemHeight(int itemHeight) {
        // Nothing is redrawn here; the new height applies on the next draw.
        this.mItemHeight = itemHeight;
    }

    /**
     * 气泡点击事件
     * @param l
     */
    public void setOnSelectListener(OnSelectListener l) {
        mListener = l;
    }

    /**
     * 选中气泡
     * @param position
     */
    public void setTextFocus(int position) {
        if (mStrList == null || mStrList.size() == 0) {
            return;
        }

        // Any position outside the list, such as -1, unfocuses every balloon; no redraw is
        // triggered here.
        for (int i = 0; i < mStrList.size(); i++) {
            Balloon content = mStrList.get(i);
            if (i == position) {
                content.setFocus(true);
            } else {
                content.setFocus(false);
            }

        }
    }

    /**
     * onFocus fires for a tap on a balloon's body, or on an unfocused balloon; onChoose fires only
     * for the icons of a focused balloon.
     */
    public interface OnSelectListener {
        /**
         * 点击了文字气泡
         * @param position 当前气泡位置
         * @param balloon 当前气泡
         */
        void onFocus(int position,Balloon balloon);

        /**
         * 点击了取消或者确认按钮
         * @param ischoose 是否是确定
         */
        void onChoose(boolean ischoose, int position,Balloon balloon);
    }
}
