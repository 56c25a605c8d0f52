/*
 * Vertical, zoomable Android view that stacks presentation pages in one column and paints them
 * from bitmaps rendered in the background through BrowserKit. init creates a PGPage per slide once
 * the view has a size, and invalidatePageSizesNoZoom stacks their bounds with gaps. Scroll
 * positions are zoomed pixels that scrollTo clamps to the top and bottom limits plus an overscroll
 * band. dispatchDraw paints low-resolution whole-page bitmaps, sharper per-part bitmaps on top,
 * and a zoom snapshot from zoomStart, and it queues whatever is missing. Two request queues are
 * drained one AsyncTask at a time, guarded by loadThreadRunning, and each task's onPostExecute
 * starts the next. Touch, fling and D-pad input move the view through an OverScroller, and run,
 * the Runnable handed to Stepper, settles the position once motion ends.
 */
package com.cyvelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.sysafen.browser.BrowserKit;
import com.cyvelia.events.DocumentViewEventListener;
import com.cyvelia.events.ZoomListener;
import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.pg.index.ObjectIndex;
import emo.presentation.view.PresentationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PGDocumentView extends FrameLayout implements
        GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener,
        ZoomListener, Runnable {
    /**
     * What values for ViewHandler; the UpdateView enum ordinal (0) is also sent as a what value,
     * so these codes are kept well away from it. MESSAGE_GOTO_NOTE_PAGE carries the page index in
     * msg.obj.
     */
    private static final int MESSAGE_GOTO_NOTE_PAGE = 2003;
    private static final int MESSAGE_INVALIDATE_PAGE_SIZE = 2004;
    /**
     * Used twice: to damp drags past a scroll limit (a 100 px finger move scrolls 30 px), and to
     * size whole-page bitmaps at 30% of the unzoomed page, e.g. a 1080 px wide page gets a 324 px
     * wide bitmap.
     */
    private static final float SCROLL_RATIO = 0.3f;
    /**
     * With tension 0 the overshoot interpolator reduces to a cubic ease-out that does not pass its
     * target.
     */
    private static final float OVERSHOOT_TENSION = 0.0f;
    private static final int SCROLL_OUT_MAX_VALUE = 100;
    /**
     * Overscroll band in pixels beyond the top and bottom limits, converted from 100 dp in the
     * constructor. It is static, so the most recently constructed view sets it for all of them.
     */
    private static int SCROLL_OUT_MAX;
    /**
     * Keyed 0..pageSum-1; loops use pages.size() as the bound and get(i), so they rely on the keys
     * being contiguous.
     */
    private final HashMap<Integer, PGPage> pages = new HashMap<>();
    private final Paint fillPaint;
    private final Paint scrollPaint;
    final ZoomModel zoomModel;
    private final Stepper mStepper;
    private final GestureDetector mGestureDetector;
    /**
     * Density-independent values; the constructor converts them to pixels in pageSpacing and
     * noteSpacing.
     */
    private final int PAGE_SPACING = 7;
    private final int NOTE_SPACING = 40;
    /**
     * 文档页面间距
     */
    private int pageSpacing = 7;
    /**
     * 注释页尺寸
     */
    private int noteSpacing = 40;
    private Context mContext;
    private boolean isInitialized = false;
    private DocumentViewEventListener mEventListener = null;
    private float mLastX;
    private float mLastY;
    private boolean isSetBackgroundColor = false;
    /**
     * Pending goto target, stored when goToPage runs before init. The distances are fractions of
     * the page's width and height, as produced by getDistanceXY.
     */
    private int pageToGoTo = 0;
    private float distanceX = 0;
    private float distanceY = 0;
    /**
     * Set by every goto and consumed by the next onScrollChanged, which then reports a direction
     * of 0 and checks the scroll limits.
     */
    private boolean isGotoPage = false;
    /**
     * True when the last scroll was driven by code (size change, snap to top), false from the next
     * touch. Together with speedY it decides whether the sharp part bitmaps are drawn and counted
     * as ready.
     */
    private boolean smartAction = false;
    private boolean mDragging = false;
    private boolean isDisposed;
    private int lastIndex = -1;
    /**
     * Decides which neighbouring page or part is preloaded and which edge of the view picks the
     * current page; only Up, Down and Stop are assigned.
     */
    private ScrollDirection mScrollDirection = ScrollDirection.Stop;
    /**
     * Screen-sized snapshot taken in zoomStart; mPatchBmRect holds the area it covers divided by
     * the zoom at capture time.
     */
    private Bitmap mPatchBm;
    private Canvas mPatchCanvas;
    private ViewHandler mHandler = new ViewHandler();
    /**
     * mLoadPages holds part requests and mLoadPagesBlur holds whole-page requests. doLoad serves
     * whole pages first, and the getters keep only the newest few entries of each.
     */
    private LinkedList<PagePartInfo> mLoadPages = new LinkedList<>();
    private LinkedList<PGPage> mLoadPagesBlur = new LinkedList<>();
    /**
     * Only one load task runs at a time: onPreExecute sets this and onPostExecute clears it before
     * posting the next doLoad.
     */
    private boolean loadThreadRunning = false;
    private int currentPageIndex = 0;
    /**
     * Pool caps for the part and whole-page bitmap lists, recomputed by setPartCount from how many
     * pages fit on screen.
     */
    private int pagePartViewMaxSize = 5;
    private int pageViewMaxSize = 4;
    /**
     * Number of horizontal bands each page is split into for sharp rendering; setPartCount sets it
     * to 1.
     */
    int partCount = 4;

    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaxVelocity;
    private int mMinVelocity;
    /**
     * Vertical fling speed above which the fast-scroll thumb appears: a quarter of the way from
     * minimum to maximum, e.g. 50 and 8000 px/s give 50 + 1987 = 2037.
     */
    private int mShowFastScrollBarVelocity;
    /**
     * Thumb length in pixels for the thin scroll bar, 0 when the content fits in the view.
     */
    private int mVScrollBarLength = 0;

    private boolean drawScrollBar = false;
    private boolean drawFastScrollBar = false;
    /**
     * True while the finger that went down on the fast-scroll thumb is still down; ACTION_MOVE
     * then drags the document proportionally.
     */
    private boolean downFastScrollThumb;
    private Drawable fastScrollThumb;
    private Runnable mScrollThumbRunnable = null;
    private float downX;
    private float downY;

    private Matrix mMatrix = new Matrix();
    private MultiTouchZoom multiTouchZoom;
    /**
     * Pages that fit on screen at the current zoom plus one; clearBitmapReady and zoomStart start
     * their scans this many pages before the current one.
     */
    private int showPages = 0;
    private boolean showNote = false;
    /**
     * Set by prepareConfigChange; load tasks then skip rendering.
     */
    private boolean stopGetPagePic = false;

    private ObjectIndex mPCommentHander;
    /**
     * Tap targets of the drawn comment icons, keyed by page index, replaced on each
     * drawCommentIcon and hit-tested in onSingleTapConfirmed.
     */
    private Map<Integer, RectF> mCommentRectMap = new HashMap<Integer, RectF>();

    /**
     * Absolute vertical pixel change of the last scroll step; run resets it to 0 once scrolling
     * stops.
     */
    private int speedY = 0;
    private Drawable checkNoteDrawable;

    /**
     * Each flag lets one "reached top" or "reached bottom" event through, then blocks the next for
     * 2 seconds.
     */
    private boolean allowPostBottomMessage = true;
    private boolean allowPostTopMessage = true;

    private boolean appointedScroll = false;

    /**
     * True from zoomChanged until the next finger-up; while set, part bitmaps, page numbers and
     * comment icons are not drawn.
     */
    private boolean inZoom;

    private BrowserKit browserKit;
    private float pgPageWidth;
    private float pgPageHeight;
    /**
     * Content size at zoom 1, filled by invalidatePageSizesNoZoom; totalWidth and totalHeight are
     * these multiplied by the current zoom.
     */
    float totalHeightNoZoom = 0;
    float totalWidthNoZoom = 0;
    float totalHeight = 0;
    float totalWidth = 0;

    private RectF mPatchBmRect = new RectF(0, 0, 0, 0);
    /**
     * Whether dispatchDraw should paint the zoom snapshot; cleared once the sharp parts are ready.
     */
    private boolean zoomPaint = false;

    /**
     * Direction of the next doubleClick2Zoom step: in while true, out while false.
     */
    private boolean isZoomOut = true;

    /**
     * Counts ThreadWaitRunnable retries, which stop after 21 waits of 150 ms.
     */
    private int thCount = 0;

    /**
     * Pool of part bitmaps, most recently assigned first; findPartFreeView keeps only entries for
     * the current zoom.
     */
    private List<PagePartView> allPartPageView = new ArrayList<>();

    /**
     * Pool of low-resolution whole-page bitmaps, most recently assigned first.
     */
    private List<PagePartView> allPageView = new ArrayList<>();

    /**
     * Last rect from getViewRect, set to null by scrollTo. clearBitmapReady reads this field
     * directly, and dispatchDraw and zoomStart call getViewRect before calling it.
     */
    private RectF viewRect;

    public PGDocumentView(Context context, DocumentViewEventListener listener, ZoomModel zoomModel, BrowserKit browserKit) {
        super(context);
        mContext = context;
        setKeepScreenOn(true);
        mEventListener = listener;
        fillPaint = fillPaint();
        scrollPaint = fillScrollPaint();
        this.browserKit = browserKit;

        // Registering makes zoomModel call zoomStart, zoomChanged and commitZoom on this view.
        this.zoomModel = zoomModel;
        zoomModel.addEventListener(this);

        mScroller = new OverScroller(getContext(), new OvershootInterpolator(OVERSHOOT_TENSION));
        mVelocityTracker = VelocityTracker.obtain();
        // A fixed 8 px drag threshold, shared by onInterceptTouchEvent and onTouchEvent.
        mTouchSlop = 8;
        mMaxVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        mShowFastScrollBarVelocity = mMinVelocity + (mMaxVelocity - mMinVelocity) / 4;

        setFocusable(true);
        setFocusableInTouchMode(true);
        initMultiTouchZoomIfAvailable(zoomModel);

        // Stepper receives this view and this object as its Runnable; run settles the scroll once
        // motion ends.
        mStepper = new Stepper(this, this);

        mGestureDetector = new GestureDetector(null, this, null);

        // From here on, spacings are in pixels.
        pageSpacing = Utils.dip2px(context, PAGE_SPACING);
        noteSpacing = Utils.dip2px(context, NOTE_SPACING);

        checkNoteDrawable = getResources().getDrawable(R.drawable.yozo_ui_pg_browser_note_check);

        fastScrollThumb = getResources().getDrawable(R.drawable.yozo_ui_icon_fast_scroll_thumb, null);
        SCROLL_OUT_MAX = Utils.dip2px(mContext, SCROLL_OUT_MAX_VALUE);

        mScrollThumbRunnable = new ScrollThumbRunnable();
    }

    /**
     * The instance gets every touch first in onTouchEvent and swallows events while it is handling
     * a pinch.
     */
    private void initMultiTouchZoomIfAvailable(ZoomModel zoomModel) {
        multiTouchZoom = new MultiTouchZoom(zoomModel);
    }

    /**
     * True only when not zooming, scrolling has settled or is slow (under 100 px per step), at
     * least one part is visible, and every visible part of every visible page has a bitmap for the
     * current zoom. If the first check fails, the loop breaks at the first visible page before any
     * part is seen, so the result is false.
     */
    private boolean clearBitmapReady() {
        boolean ready = true, singlePage = false;

        ready = !inZoom && (smartAction || speedY < 100);

        // Pages are stacked in index order, so the scan starts showPages before the current page
        // instead of at 0.
        int st = Math.max(0, currentPageIndex - showPages);
        for (int i = st; i < pages.size(); i++) {
            PGPage page = pages.get(i);
            if (page != null && page.isVisible(viewRect)) {
                if (!ready)
                    break;

                for (int j = 0; j < partCount; j++) {
                    if (page.isPartVisible(viewRect, j)) {
                        singlePage = true;
                        Bitmap bitmap = getPartBitmapByKey(page.getPartKey(getZoom(), j));
                        if (bitmap == null) {
                            ready = false;
                            break;
                        }
                    }
                }
            } else if (page == null || page.getBounds().top > viewRect.bottom + 300) {
                break;
            }
        }

        return ready && singlePage;
    }

    public void doConfigurationChangedInit() {
        if (isDisposed) return;
        // Posting defers init until after the new layout, when getWidth and getHeight reflect the
        // new configuration.
        post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Builds the page list once. Calls made before the view has a size return early, so posted and
     * delayed calls act as retries.
     */
    private void init() {
        if (!isInitialized && !isDisposed) {
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }

            int pageSum = browserKit.getPageSum();
            pgPageWidth = browserKit.getPageWidth();
            pgPageHeight = browserKit.getPageHeight();

            for (int i = 0; i < pageSum; i++) {
                pages.put(i, new PGPage(this, i));
                PGPage page = pages.get(i);
                // The slide size is truncated to ints before it is stored as the aspect ratio.
                page.setAspectRatio((int) pgPageWidth, (int) pgPageHeight);
                page.setAspectRatioReal((int) pgPageWidth, (int) pgPageHeight);
            }
            setPartCount();

            // showPages example: width 1080 with a 1920x1080 slide gives a page height of 607.5; a
            // view height of 2000 at zoom 1 gives ceil(3.29) + 1 = 5.
            float pageHeight = getWidth() * pgPageHeight / pgPageWidth;
            showPages = (int) Math.ceil(getHeight() / (pageHeight * zoomModel.getZoom())) + 1;

            // Must be set before invalidatePageSizesNoZoom, which returns early while the view is
            // uninitialised.
            isInitialized = true;

            invalidatePageSizesNoZoom();

            // Applies any goto requested before init, then reports the last page index to the
            // listener.
            goToPageImpl(pageToGoTo, distanceX, distanceY);
            mEventListener.onDocumentViewPageLayout(pageSum - 1);

        }
    }

    /**
     * Whole-page requests go first so a blurred preview appears before sharp parts are rendered.
     */
    private void doLoad() {
        if (mLoadPagesBlur.size() > 0) {
            doLoadPage();
        } else {
            doLoadPagePart();
        }
    }

    public void doLoadPage() {
        final PGPage page = getLoadPage();
        if (page != null) {
            LoadPageTask task = new LoadPageTask(page, this);
            task.execute();
        }
    }

    /**
     * A request made at an older zoom is dropped without rendering; the running flag is cleared
     * and the next queued request is tried, so the load chain does not stall.
     */
    public void doLoadPagePart() {
        PagePartInfo info = getLoadPagePart();
        if (info != null) {
            PGPage page = info.page;
            int index = info.partIndex;
            float zoom = info.zoom;
            if (zoom != zoomModel.getZoom()) {
                loadThreadRunning = false;
                if (mLoadPages.size() > 0) {
                    doLoad();
                }
                return;
            }
            LoadPagePartTask task = new LoadPagePartTask(page, info, index, zoom, this);
            task.execute();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position, which scrollTo clamps, and invalidate
        // schedules the next frame until the animation ends.
        if (mScroller.computeScrollOffset()) {
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            scrollTo(newX, newY);
            invalidate();
        }
    }

    /**
     * Recomputes showPages and the thumb length for the new size, then pulls the scroll position
     * back if the new bottom limit is above it. smartAction marks this as a code-driven scroll so
     * sharp parts are drawn.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float pageHeight = getWidth() * pgPageHeight / pgPageWidth;
        showPages = (int) Math.ceil(getHeight() / (pageHeight * zoomModel.getZoom())) + 1;

        // Thumb length is the visible fraction of the view height, at least 20 px: height 2000 and
        // total 10000 give 400 px.
        mVScrollBarLength = totalHeight > getHeight() ? Math.max(20, (mVScrollBarLength = (int) (getHeight() / totalHeight * getHeight()))) : 0;

        int newScrollY = getScrollY();
        int bottomLimit = getBottomLimit();
        if (newScrollY > bottomLimit) {
            newScrollY = bottomLimit;
        }
        smartAction = true;
        scrollTo(getScrollX(), newScrollY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Falls back to 1 when no zoom model is present.
     */
    public float getZoom() {
        if (zoomModel != null) {
            return zoomModel.getZoom();
        }
        return 1.0f;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mEventListener != null) {
            mEventListener.onDocumentViewSingleTapUp();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Returns where the view's top-left corner sits inside a page, as fractions of that page's
     * size, for goToPageImpl to restore later. With current true it uses the first visible page,
     * scanning from up to 10 pages back: a top of 1000, height 600 and view top 1150 give y =
     * 0.25. With current false it uses currentPageIndex and keeps y at 0 when the page starts
     * below the view top.
     */
    public PointF getDistanceXY(boolean current) {
        if (current) {
            RectF rect = getViewRect();
            int st = Math.max(0, currentPageIndex - 10);
            for (int i = st; i < pages.size(); i++) {
                PGPage page = pages.get(i);
                if (page != null && page.isVisible(rect)) {
                    RectF pageRect = page.getBounds();
                    float distanceX = (rect.left - pageRect.left) / (pageRect.width());
                    float distanceY = (rect.top - pageRect.top) / (pageRect.height());
                    return new PointF(distanceX, distanceY);
                }
            }
            return new PointF(0.0f, 0.0f);
        } else {
            RectF rect = getViewRect();
            PGPage page = pages.get(currentPageIndex);
            if (page != null && page.isVisible(rect)) {
                RectF pageRect = page.getBounds();
                float distanceX = (rect.left - pageRect.left) / (pageRect.width());
                float distanceY = 0;
                if (rect.top > pageRect.top) {
                    distanceY = (rect.top - pageRect.top) / (pageRect.height());
                }
                return new PointF(distanceX, distanceY);
            }
            return new PointF(0.0f, 0.0f);
        }
    }

    /**
     * Lays pages top to bottom at the view width, using each page's height at zoom 1, then derives
     * the zoomed totals and the thumb length. Synchronized because it is called from ViewHandler
     * as well as from init.
     */
    synchronized void invalidatePageSizesNoZoom() {
        if (!isInitialized) {
            return;
        }

        float zoom = zoomModel.getZoom();
        int rw = getWidth();
        float y = 0;
        for (int i = 0; i < pages.size(); i++) {
            PGPage page = pages.get(i);
            if (page != null) {
                page.setCurrentZoom(zoomModel.getZoom());
                float rh = page.getPageHeight(rw, 1);
                page.setBounds(0, y, rw, y + rh);
                page.setSizeNoZoom((float) rw, (float) rw / page.getAspectRatio());
                // Each page advances y by its height plus pageSpacing, then again by pageSpacing
                // or, when notes are shown and this page has one, by noteSpacing. With height 600,
                // spacing 20 and note 110, the next page starts 730 px lower.
                y = y + rh + pageSpacing;
                int spacing = pageSpacing;
                if (showNote) {
                    // noteState below 1 means the note status has not been fetched yet; it is
                    // queried from browserKit on demand, and 1 means the slide has a note.
                    if (page.noteState < 1) {
                        page.noteState = browserKit.getPgCurrentSlideNote(page.getIndex());
                    }
                    if (page.noteState == 1) {
                        spacing = noteSpacing;//注释空间
                    }
                }
                y += spacing;
            }
        }
        totalHeightNoZoom = y;
        totalWidthNoZoom = (float) rw;
        totalWidth = totalWidthNoZoom * zoom;
        totalHeight = totalHeightNoZoom * zoom;

        mVScrollBarLength = totalHeight > getHeight() ? Math.max(20, (mVScrollBarLength = (int) (getHeight() / totalHeight * getHeight()))) : 0;

        // A single page shorter than the view is moved down by half the spare height so it sits
        // centred; getTopLimit and getBottomLimit apply the same offset.
        if (getHeight() > totalHeight && pages.size() == 1) {
            float off = (getHeight() - totalHeight) / 2;
            PGPage page = pages.get(0);
            RectF pageRect = page.getBounds();
            pageRect.top += off;
            pageRect.bottom += off;
            page.setBounds(pageRect.left, pageRect.top, pageRect.right, pageRect.bottom);
        }
    }

    /**
     * Only rescales the totals, showPages and the thumb for a new zoom; page bounds are left as
     * they are.
     */
    void resetPageSizes() {
        if (!isInitialized) {
            return;
        }

        float zoom = zoomModel.getZoom();
        float pageHeight = getWidth() * pgPageHeight / pgPageWidth;
        showPages = (int) Math.ceil(getHeight() / (pageHeight * zoom)) + 1;

        totalWidth = totalWidthNoZoom * zoom;
        totalHeight = totalHeightNoZoom * zoom;

        mVScrollBarLength = totalHeight > getHeight() ? Math.max(20, (mVScrollBarLength = (int) (getHeight() / totalHeight * getHeight()))) : 0;
    }

    public void onOpenCompleted() {
        // Relays pages out one second after opening, through the handler, so it runs on the
        // handler's thread.
        Message msg = mHandler.obtainMessage(MESSAGE_INVALIDATE_PAGE_SIZE);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Turns fractions back into a scroll position: x = fraction x page width, y = page top +
     * fraction y page height, capped at the bottom limit. A top of 1300, height 600 and y fraction
     * 0.5 give 1600.
     */
    private void goToPageImpl(int pageIndex, float distanceX, float distanceY) {
        isGotoPage = true;

        final PGPage page = pages.get(pageIndex);
        if (page == null)
            return;

        RectF rect = page.getBounds();
        int destX = (int) (distanceX * rect.width());
        int destY = (int) (rect.top + distanceY * rect.height());

        int bottomLimit = getBottomLimit();
        if (destY > bottomLimit) {
            destY = bottomLimit;
        }
        goToByXY(destX, destY);
    }

    /**
     * Takes the gesture away from child views once the finger moves more than 8 px on either axis,
     * so the rest of the gesture reaches onTouchEvent. A disposed view intercepts everything.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDisposed) {
            return true;
        }

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                final float xx = ev.getRawX();
                final float yy = ev.getRawY();

                final int xDiff = (int) Math.abs(xx - mLastX);
                final int yDiff = (int) Math.abs(yy - mLastY);

                if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                    mDragging = true;
                    mVelocityTracker.addMovement(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling, and velocity tracking restarts from this event.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);

                // Raw screen coordinates, matching setLastPosition, so drag deltas stay consistent
                // between the two handlers.
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocityTracker.clear();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The visible area in content coordinates, the space in which page bounds are compared.
     */
    RectF getViewRect() {
        viewRect = new RectF(getScrollX(),
                getScrollY(),
                getScrollX() + getWidth(),
                getScrollY() + getHeight());
        return viewRect;
    }

    public void showPresentation() {
        // Runs init after half a second, giving the view time to be measured.
        postDelayed(new Runnable() {
            public void run() {
                init();
            }
        }, 500);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isDisposed) return;

        // The split colour is set once, the first time pages exist, and shows through the gaps
        // between pages.
        if (!isSetBackgroundColor && this.pages.size() > 0) {
            setBackgroundColor(getResources().getColor(R.color.yozo_ui_pg_readview_split_color));
            isSetBackgroundColor = true;
        }
        float zoom = getZoom();
        RectF rect = getViewRect();

        canvas.save();
        canvas.clipRect(rect);
        // When true, every visible part is sharp and ready, so the blurred whole-page layer and
        // the zoom snapshot are skipped.
        boolean clearBitmap = clearBitmapReady();
        // Draw
        int st = 0;
        for (int i = st; i < this.pages.size(); i++) {
            PGPage page = this.pages.get(i);
            if (page != null && page.isVisible(rect)) {
                RectF pageRect = page.getBounds();
                // The current page changes only while scrolling. Moving up, the page under the top
                // edge's centre becomes current; moving down, the page under the bottom edge's
                // centre. Stop leaves it unchanged.
                if (currentPageIndex != page.getIndex()) {
                    if (mScrollDirection == ScrollDirection.Up &&
                            pageRect.contains(rect.centerX(), rect.top)) {
                        currentPageIndex = page.getIndex();
                        mEventListener.onCurrentPageIndex(currentPageIndex);
                    } else if (mScrollDirection == ScrollDirection.Down &&
                            pageRect.contains(rect.centerX(), rect.bottom)) {
                        currentPageIndex = page.getIndex();
                        mEventListener.onCurrentPageIndex(currentPageIndex);
                    }
                }
                // The low-resolution bitmap is stretched to the page rect; a 324x182 bitmap on a
                // 1080x607 page scales by about 3.33 on each axis.
                Bitmap bmp = getPageBitmapByKey(page.getKey());
                if (bmp != null) {
                    if (!clearBitmap) {
                        float sx;
                        float sy;

                        mMatrix.reset();
                        sx = pageRect.width() / (float) bmp.getWidth();
                        sy = pageRect.height() / (float) bmp.getHeight();

                        mMatrix.setScale(sx, sy);
                        mMatrix.postTranslate(pageRect.left, pageRect.top);

                        canvas.drawBitmap(bmp, mMatrix, null);

                        //写评注
                        if (showNote) {
                            // While zooming, the note band under the previous page can be on
                            // screen while that page is not, so the band is drawn here.
                            if (inZoom) {
                                int index = page.getIndex();
                                if (index > 0) {
                                    PGPage note = pages.get(index - 1);
                                    if (note != null && !note.isVisible(rect)) {
                                        RectF rectNote = new RectF(note.getBounds());
                                        rectNote.top = rectNote.bottom;
                                        rectNote.bottom += noteSpacing * getZoom();
                                        if (RectF.intersects(rect, rectNote)) {
                                            drawPageNoteBounds(canvas, note);
                                        }
                                    }
                                }
                            }
                            drawPageNoteBounds(canvas, page);
                        }

                        if (!inZoom) {
                            drawPageNumber(canvas, pageRect, page.getIndex());
                            //画批注
                            if (isExistComment(page.getIndex())) {
                                drawCommentIcon(canvas, pageRect, page.getIndex());
                            }
                        }
                    }
                } else {
                    // The white fill stands in for the missing bitmap unless sharp parts will
                    // cover the page, and the page is queued for loading.
                    if (!clearBitmap) {
                        canvas.drawRect(pageRect, fillPaint);
                    }
                    LoadPageContent(page);
                }

                //预加载
                PGPage tempPage = null;
                // Preloads the next page in the scroll direction if it lies within the load rect,
                // which reaches 1.5 screens ahead.
                if (mScrollDirection == ScrollDirection.Down) {
                    tempPage = pages.get(page.getIndex() + 1);
                    if (page.getIndex() < pages.size() - 1
                            && tempPage != null
                            && tempPage.isVisible(getPageLoadRect())) {
                        LoadPageContent(tempPage);
                    }
                } else if (mScrollDirection == ScrollDirection.Up) {
                    tempPage = pages.get(page.getIndex() - 1);
                    if (page.getIndex() >= 1
                            && tempPage != null
                            && tempPage.isVisible(getPageLoadRect())) {
                        LoadPageContent(tempPage);
                    }
                } else {
                    // When not scrolling, page 1 is preloaded whenever page 0 is drawn.
                    tempPage = pages.get(1);
                    if (page.getIndex() == 0
                            && pages.size() > 1
                            && tempPage != null) {
                        LoadPageContent(tempPage);
                    }
                }

                // Sharp parts are drawn and requested only when not zooming and either the scroll
                // was code-driven or slower than 101 px per step.
                boolean showPartpage = ((!inZoom) && (smartAction || speedY <= 100));
                if (showPartpage) {
                    //绘制写评注部分
                    if (showNote) {
                        int index = page.getIndex();
                        if (index > 0) {
                            PGPage note = pages.get(index - 1);
                            if (note != null && !note.isVisible(rect)) {
                                RectF rectNote = new RectF(note.getPartBounds(partCount - 1));
                                rectNote.top = rectNote.bottom;
                                rectNote.bottom += noteSpacing * getZoom();
                                if (RectF.intersects(rect, rectNote)) {
                                    drawPageNoteBounds(canvas, note);
                                }
                            }
                        }
                    }

                    //分块绘制
                    for (int j = 0; j < partCount; j++) {
                        if (page.isPartVisible(rect, j)) {
                            Bitmap bm = getPartBitmapByKey(page.getPartKey(zoom, j));
                            if (bm != null) {
                                // A part is drawn when all visible parts are ready or the view is
                                // still, so a half-loaded set is not mixed in during motion.
                                if (clearBitmap || speedY == 0) {
                                    RectF bounds = page.getPartBounds(j);
                                    canvas.drawBitmap(bm, null, bounds, null);

                                    if (!inZoom) {
                                        drawPageNumber(canvas, bounds, page.getIndex());
                                        if (showNote) {
                                            drawPageNoteBounds(canvas, page);
                                        }
                                        //画批注
                                        if (isExistComment(page.getIndex())) {
                                            drawCommentIcon(canvas, pageRect, page.getIndex());
                                        }

                                    }
                                }
                            } else {
                                LoadPagePart(page, j, zoom);
                            }

                            // Also requests the neighbouring part in the scroll direction,
                            // crossing to the adjacent page at the first or last band. When
                            // stopped, neighbours are fetched only while a note page is focused.
                            if (mScrollDirection == ScrollDirection.Down) {
                                if (j == partCount - 1) {
                                    int index = page.getIndex();
                                    if (index < pages.size() - 1) {
                                        LoadPagePart(pages.get(index + 1), 0, zoom);
                                    }
                                } else {
                                    LoadPagePart(page, j + 1, zoom);
                                }
                            } else if (mScrollDirection == ScrollDirection.Up) {
                                if (j == 0) {
                                    int index = page.getIndex();
                                    if (index >= 1) {
                                        LoadPagePart(pages.get(index - 1), partCount - 1, zoom);
                                    }
                                } else {
                                    LoadPagePart(page, j - 1, zoom);
                                }
                            } else {
                                if (focusNotePage != -1) {
                                    int index = page.getIndex();
                                    if (index < pages.size() - 1) {
                                        LoadPagePart(pages.get(index + 1), 0, zoom);
                                    }
                                    if (index >= 1) {
                                        LoadPagePart(pages.get(index - 1), partCount - 1, zoom);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (page == null || page.getBounds().top > (rect.bottom + 300)) {
                break;
            }
        }

        // mPatchBmRect is stored divided by the capture zoom, so multiplying by the current zoom
        // stretches the snapshot with the pinch: 0,500–1080,2500 at zoom 1.5 becomes
        // 0,750–1620,3750.
        if (zoomPaint && !mPatchBmRect.isEmpty() && mPatchBm != null && !mPatchBm.isRecycled()) {
            if (clearBitmap) {
                zoomPaint = false;
                mPatchBmRect.setEmpty();
            } else {
                RectF zoomRect = new RectF(mPatchBmRect.left * zoom, mPatchBmRect.top * zoom,
                        (mPatchBmRect.left + mPatchBmRect.width()) * zoom, (mPatchBmRect.top + mPatchBmRect.height()) * zoom);
                if (RectF.intersects(zoomRect, rect)) {
                    float sx;
                    float sy;

                    mMatrix.reset();
                    sx = zoomRect.width() / (float) mPatchBm.getWidth();
                    sy = zoomRect.height() / (float) mPatchBm.getHeight();

                    mMatrix.setScale(sx, sy);
                    mMatrix.postTranslate(zoomRect.left, zoomRect.top);

                    canvas.drawBitmap(mPatchBm, mMatrix, null);
                }
            }
        }

        //可快速定位的scrollBar
        if ((drawScrollBar || drawFastScrollBar) && mVScrollBarLength > 0 && (totalHeight > getHeight())) {
            if (drawScrollBar) {
                // The thin bar's position is proportional to the scroll offset from the top limit.
                // Past the bottom limit it shrinks by the overscroll share of SCROLL_OUT_MAX, to
                // no less than 5 px: 150 px into a 300 px band leaves half of a 400 px thumb.
                int sY = getTopLimit();
                int maxSY = getScrollY() - sY;
                float scrollbarWidth = Utils.dip2px(getContext(), 3);
                float scrollbarLeftMargin = Utils.dip2px(getContext(), 2);
                float startY = getScrollY() + getHeight() * (maxSY / totalHeight);
                float len = mVScrollBarLength;

                if ((startY + mVScrollBarLength) > (totalHeight + sY)) {
                    float viewY = maxSY + getHeight() - totalHeight;
                    viewY = Math.min(viewY, SCROLL_OUT_MAX - 1);
                    len = (SCROLL_OUT_MAX - viewY) / SCROLL_OUT_MAX * mVScrollBarLength;
                    len = Math.max(len, 5f);
                    startY = getScrollY() + getHeight() - len;
                } else if (startY < sY) {
                    float viewY = Math.abs(maxSY);
                    viewY = Math.min(viewY, SCROLL_OUT_MAX - 1);
                    len = (SCROLL_OUT_MAX - viewY) / SCROLL_OUT_MAX * mVScrollBarLength;
                    len = Math.max(len, 5f);
                    startY = maxSY;
                }

                RectF scroll = new RectF(rect.right - scrollbarWidth - scrollbarLeftMargin, startY, rect.right - scrollbarLeftMargin, startY + len);

                canvas.drawRoundRect(scroll, 2, 2, scrollPaint);
            } else if (drawFastScrollBar) {
                // The fast-scroll thumb is 40 dp tall and 30 dp wide, placed by the fraction
                // scrolled: scrollY 4000, height 2000 and total 10000 give 4000 + 2000 x 0.5 =
                // 5000.
                float scrollbarWidth = Utils.dip2px(getContext(), 30);
                float scrollbarLeftMargin = Utils.dip2px(getContext(), 2);
                float fastScrollThumbHeight = Utils.dip2px(getContext(), 40);
                int stopPointT = (int) (getScrollY() + getHeight() - fastScrollThumbHeight * 1.5);
                int stopPointB = (int) (getScrollY() + fastScrollThumbHeight * 1.5);
                float currentY = getScrollY() + getHeight() * (getScrollY() / (totalHeight - getHeight()));
                // Within 1.5 thumb heights of either edge, the distance past the stop point is cut
                // to two thirds, easing the thumb toward the edge.
                if (currentY < stopPointB) {
                    currentY = stopPointB - (stopPointB - currentY) * 2 / 3;
                } else if (currentY > stopPointT) {
                    currentY = stopPointT + (currentY - stopPointT) * 2 / 3;
                }
                currentY = currentY - fastScrollThumbHeight / 2;
                // The thumb is centred on currentY, then pinned to the view top or bottom if it
                // would leave the content.
                if (currentY < 0) {
                    currentY = getScrollY();
                } else if ((currentY + fastScrollThumbHeight) > totalHeight) {
                    currentY = getScrollY() + getHeight() - fastScrollThumbHeight;
                }
                fastScrollThumb.setBounds((int) (rect.right - scrollbarWidth - scrollbarLeftMargin), (int) currentY,
                        (int) (rect.right - scrollbarLeftMargin), (int) (currentY + fastScrollThumbHeight));
                fastScrollThumb.draw(canvas);
            }
        }

        canvas.restore();
    }

    // Whether the zoom patch bitmap, scaled to the given zoom, fully covers the given rect
    private boolean patchBmCoverView(float zoom, RectF rect) {
        if (zoomPaint && !mPatchBmRect.isEmpty() && mPatchBm != null && !mPatchBm.isRecycled()) {
            RectF zoomRect = new RectF(mPatchBmRect.left * zoom, mPatchBmRect.top * zoom,
                    (mPatchBmRect.left + mPatchBmRect.width()) * zoom, (mPatchBmRect.top + mPatchBmRect.height()) * zoom);
            if (zoomRect.left <= rect.left && zoomRect.top <= rect.top
                    && zoomRect.right >= rect.right && zoomRect.bottom >= rect.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for an out-of-range index or a part already cached at this zoom. A request is
     * queued only if the part's load flag is clear, so a band is not queued twice, and the load
     * chain is started when it is idle.
     */
    private void LoadPagePart(PGPage page, int partIndex, float zoom) {
        if (partIndex < 0 || partIndex > partCount) {
            return;
        }
        Bitmap partPage = getPartBitmapByKey(page.getPartKey(zoom, partIndex));
        if (partPage != null) {  //分块页面是否存在
            return;
        }
        if (!page.partLoadFlag[partIndex]) {
            PagePartInfo info = new PagePartInfo(page, partIndex, zoom);
            addLoadPagePartQueue(info);
        }
        if (!loadThreadRunning) {
            doLoad();
        }
    }

    /**
     * Draws a rounded badge with the 1-based page number, 10 dp in from the rect's bottom-left
     * corner. The badge is 20x16 dp and widens in whole 20 dp steps for longer text: a 25 dp wide
     * label gets ceil(1.25) = 2 steps, 40 dp.
     */
    private void drawPageNumber(Canvas canvas, RectF rect, int index) {
        if (canvas != null && !rect.isEmpty() && index >= 0) {
            canvas.save();
            canvas.translate(rect.left, rect.top);//  画布重定位

            Paint paint = new Paint();

            paint.setColor(getResources().getColor(R.color.yozo_ui_pg_readview_split_color));
            paint.setAntiAlias(true);
            paint.setTextSize(Utils.dip2px(mContext, 13));
            int rectWidth = Utils.dip2px(mContext, 20);
            int rectHeight = Utils.dip2px(mContext, 16);
            //左下角
            int left = Utils.dip2px(mContext, 10);
            int top = (int) (rect.height() - left - rectHeight);
            String title = Integer.toString(index + 1);
            float textLength = paint.measureText(title);
            if (textLength > rectWidth) {
                rectWidth = rectWidth * (int) Math.ceil(textLength / rectWidth);
            }
            canvas.drawRoundRect(new RectF(left, top, left + (float) rectWidth, top + (float) rectHeight), 5, 5, paint);

            paint.setColor(Color.WHITE);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The baseline top + h/2 + (bottom − top)/2 − bottom centres the text's font box
            // vertically in the badge.
            canvas.drawText(title, left + (int) ((rectWidth - textLength) / 2), (int) (top + rectHeight / 2 + (fm.bottom - fm.top) / 2 - fm.bottom), paint);
            canvas.restore();
        }
    }

    /**
     * Fills the band of height noteSpacing x zoom just below the page, in the focus colour for the
     * focused note page, and centres the check icon in it, 20 dp x zoom from the left. Pages
     * without a known note are skipped.
     */
    private void drawPageNoteBounds(Canvas canvas, PGPage page) {

        if (canvas != null && page != null) {
            if (page.noteState < 1) return;

            canvas.save();
            RectF rect = page.getBounds();
            canvas.translate(rect.left, rect.bottom);//  画布重定位

            Paint paint = new Paint();
            if (focusNotePage == page.getIndex()) {
                paint.setColor(getResources().getColor(R.color.yozo_ui_pg_readview_page_note_focus_bounds_color));
            } else {
                paint.setColor(getResources().getColor(R.color.yozo_ui_pg_readview_page_note_bounds_color));
            }
            paint.setStyle(Paint.Style.FILL);
            RectF bounds = new RectF(0, 0, rect.width(), noteSpacing * getZoom());
            canvas.drawRect(bounds, paint);

            if (checkNoteDrawable != null) {
                int nodeSize = (int) (checkNoteDrawable.getIntrinsicWidth() * getZoom());
                int left = (int) (Utils.dip2px(mContext, 20) * getZoom());
                //y中心
                int top = (int) (bounds.top + (bounds.height() - nodeSize) / 2);

                checkNoteDrawable.setBounds(left, top, left + nodeSize, top + nodeSize);
                checkNoteDrawable.draw(canvas);
            }

            canvas.restore();
        }
    }

    /**
     * The icon is 60 px, scaled by the rect width over the snapshot width (1 with no snapshot),
     * and drawn 20 px inside the top-right corner. The highlighted drawable is used for MainApp's
     * current page. The hit rect, offset by rect.top into content coordinates, replaces this
     * page's previous entry.
     */
    private void drawCommentIcon(Canvas canvas, RectF rect, int page) {
        if (canvas != null && page >= 0) {
            canvas.save();
            canvas.translate(rect.left, rect.top);//  画布重定位

            float zoom = 1;
            if (mPatchBm != null) {
                zoom = rect.width() / (float) mPatchBm.getWidth();
            }

            int rectSize = (int) (60f * zoom + 0.5);
            Drawable drawable = null;
            if (MainApp.getInstance().mPgcurrentPage == page) {
                drawable = MainApp.getInstance().getCommentMultiDrawable();
            } else {
                drawable = MainApp.getInstance().getCommentDrawable();
            }

            RectF drawRect = new RectF(rect.right - rectSize - 20, 20, rect.right - 20, 20 + rectSize);
            drawable.setBounds(new Rect((int) drawRect.left, (int) drawRect.top, (int) drawRect.right, (int) drawRect.bottom));

            drawable.draw(canvas);

            mCommentRectMap.remove(page);
            RectF rf = new RectF(rect.right - rectSize - 20, rect.top + 20, rect.right - 20, rect.top + 20 + rectSize);
            mCommentRectMap.put(page, rf);

            canvas.restore();
        }
    }

    /**
     * A linear scan of the small pool for a matching key. Like the other pool methods it
     * synchronizes on the view, because load tasks assign entries.
     */
    private synchronized Bitmap getPageBitmapByKey(long key) {
        for (PagePartView partView : allPageView) {
            if (partView.key == key) {
                return partView.bitmap;
            }
        }

        return null;
    }

    private synchronized Bitmap getPartBitmapByKey(long key) {
        for (PagePartView partView : allPartPageView) {
            if (partView.key == key) {
                return partView.bitmap;
            }
        }

        return null;
    }

    /**
     * Returns the whole holder, because zoomStart needs the part's bounds as well as its bitmap.
     */
    private synchronized PagePartView getPartPageViewByKey(long key) {
        for (PagePartView partView : allPartPageView) {
            if (partView.key == key) {
                return partView;
            }
        }

        return null;
    }

    /**
     * Below the cap, creates a new RGB_565 bitmap and puts it first. At the cap, reuses the entry
     * whose bounds' centre is farthest from the view's vertical centre, so with centres at 500 and
     * 3000 and the view centre at 1000 the 3000 entry is reused. A reused entry keeps its own
     * bitmap, so width and height apply only to new ones.
     */
    private synchronized PagePartView findFreeView(int width, int height, RectF bound) {
        PagePartView view = null;
        float centerY = getScrollY() + getHeight() / 2;

        if (allPageView.size() < pageViewMaxSize) {
            Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
            view = new PagePartView(bitmap, bound);
            allPageView.add(0, view);
        } else {
            float maxDistance = 0;
            int index = allPageView.size() - 1;
            for (int i = allPageView.size() - 1; i >= 0; i--) {
                RectF rect = allPageView.get(i).bound;
                float distance = Math.abs(rect.centerY() - centerY);
                if (distance > maxDistance) {
                    index = i;
                    maxDistance = distance;
                }
            }
            view = allPageView.get(index);
            view.bound = bound;
            allPageView.remove(view);
            allPageView.add(0, view);
        }

        return view;
    }

    /**
     * Entries made at another zoom are recycled and removed first, so the part pool only holds
     * bitmaps for the current zoom; otherwise works as findFreeView.
     */
    private synchronized PagePartView findPartFreeView(int width, int height, RectF bound) {
        PagePartView view = null;
        float centerY = getScrollY() + getHeight() / 2;

        float zoom = zoomModel.getZoom();
        for (int i = allPartPageView.size() - 1; i >= 0; i--) {
            if (allPartPageView.get(i).zoom != zoom) {
                allPartPageView.get(i).bitmap.recycle();
                allPartPageView.remove(i);
            }
        }

        if (allPartPageView.size() < pagePartViewMaxSize) {
            Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
            view = new PagePartView(bitmap, bound, zoom);
            allPartPageView.add(0, view);
        } else {
            float maxDistance = 0;
            int index = allPartPageView.size() - 1;
            for (int i = allPartPageView.size() - 1; i >= 0; i--) {
                RectF rect = allPartPageView.get(i).bound;
                float distance = Math.abs(rect.centerY() - centerY);
                if (distance > maxDistance) {
                    index = i;
                    maxDistance = distance;
                }
            }
            view = allPartPageView.get(index);
            view.bound = bound;
            allPartPageView.remove(view);
            allPartPageView.add(0, view);
        }

        return view;
    }

    /**
     * On OutOfMemoryError, recycles every cached bitmap and returns null; the tasks then see a
     * null bitmap and skip rendering.
     */
    private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            clearBitmapCache();
        }

        return bitmap;
    }

    private synchronized void clearBitmapCache() {
        if (this.mPatchBm != null && !mPatchBm.isRecycled()) {
            this.mPatchBm.recycle();
            this.mPatchBm = null;
        }

        clearPartPageView();
        clearPageView();
    }

    /**
     * Keeps only the two newest whole-page requests, clearing the loading flag of the dropped ones
     * so they can be queued again, then takes the older of the two. With five queued, three are
     * dropped, the fourth is returned and the fifth stays.
     */
    private synchronized PGPage getLoadPage() {
        PGPage loadPage = null;
        if (mLoadPagesBlur.size() > 0) {
            while (mLoadPagesBlur.size() > 2) {
                loadPage = mLoadPagesBlur.removeFirst();
                if (loadPage != null) {
                    loadPage.setLoading(false);
                }
            }
            loadPage = mLoadPagesBlur.removeFirst();
        }

        return loadPage;
    }

    /**
     * Same trimming for parts, keeping the three newest; dropped parts get their load flag
     * cleared.
     */
    private synchronized PagePartInfo getLoadPagePart() {
        PagePartInfo info = null;

        if (mLoadPages.size() > 0) {
            while (mLoadPages.size() > 3) {
                info = mLoadPages.removeFirst();
                if (info != null) {
                    info.page.setPartLoadFlag(info.partIndex, false);
                }
            }
            info = mLoadPages.removeFirst();
        }

        return info;
    }

    /**
     * The region where loads are still useful: 1.5 screens beyond the view in the scroll
     * direction, or one screen above and below when stopped. Scrolling down at scrollY 4000 with
     * height 2000 covers 4000–9000.
     */
    private RectF getPageLoadRect() {
        if (mScrollDirection == ScrollDirection.Down) {
            return new RectF(
                    getScrollX(),
                    getScrollY(),
                    getScrollX() + getWidth(),
                    getScrollY() + getHeight() + getHeight() * 1.5f);
        } else if (mScrollDirection == ScrollDirection.Up) {
            return new RectF(
                    getScrollX(),
                    getScrollY() - getHeight() * 1.5f,
                    getScrollX() + getWidth(),
                    getScrollY() + getHeight());
        } else {
            return new RectF(
                    getScrollX(),
                    getScrollY() - getHeight(),
                    getScrollX() + getWidth(),
                    getScrollY() + getHeight() + getHeight());
        }
    }

    /**
     * Children are measured UNSPECIFIED, with their margins as the size hint, so their size does
     * not depend on this view's size.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.leftMargin
                        + lp.rightMargin,
                MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.topMargin
                        + lp.bottomMargin,
                MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Children are measured with no constraint, so each takes its own preferred size.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * The flag is set first so drawing, touch handling and gotos stop. Queued messages and load
     * requests are then dropped and bitmaps recycled before the listener is told. A task already
     * running still finishes.
     */
    public void dispose() {
        isDisposed = true;
        stopScroller();
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_GOTO_NOTE_PAGE);
            mHandler.removeMessages(MESSAGE_INVALIDATE_PAGE_SIZE);
        }
        if (mLoadPages.size() > 0) {
            mLoadPages.clear();
        }
        if (mLoadPagesBlur.size() > 0) {
            mLoadPagesBlur.clear();
        }
        clearBitmapCache();
        mEventListener.onDocumentViewDisposed();
    }

    /**
     * scrollTo clamps the target; prodding the stepper lets run apply spring-back and report the
     * stop.
     */
    private void goToByXY(int destX, int destY) {
        scrollTo(destX, destY);
        mStepper.prod();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getCurrentPage() {
        return currentPageIndex;
    }

    public RectF getPageBounds(int pageIndex) {
        PGPage pgPage = pages.get(pageIndex);
        if (pgPage != null) {
            return pgPage.getBounds();
        }

        return null;
    }

    /**
     * Looks up the comment index from the presentation's master slide the first time it is needed,
     * through MainApp's application pane, and reuses it afterwards.
     */
    private boolean isExistComment(int page) {
        if (mPCommentHander == null) {
            mPCommentHander = ((PresentationView) MainApp.getInstance().getApplicationPane())
                    .getPresentation().findMasterSlide(true);
        }
        if (mPCommentHander != null) {
            return mPCommentHander.hasPage(page);
        }

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and down move half a screen vertically, and left and right step horizontally.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    verticalDpadScroll(1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    verticalDpadScroll(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    lineByLineMoveTo(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    lineByLineMoveTo(1);
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Away from a side edge, scrolls half a view width sideways. At the edge, jumps to the other
     * side and moves 1/50 of the current page's height vertically. At zoom 2 and width 1080, going
     * right from x = 1080 scrolls by −1080, back to 0.
     */
    private void lineByLineMoveTo(int direction) {
        //如果当前已经拉到头了
        if (direction == 1 ? getScrollX() == getRightLimit() : getScrollX() == getLeftLimit()) {
            mScroller.startScroll(getScrollX(), getScrollY(), (getLeftLimit() - getRightLimit()) * direction, (int) (direction * pages.get(getCurrentPage()).getBounds().height() / 50));
        } else {
            mScroller.startScroll(getScrollX(), getScrollY(), direction * getWidth() / 2, 0);
        }
        invalidate();
    }

    private void verticalDpadScroll(int direction) {
        mScroller.startScroll(getScrollX(), getScrollY(), 0, direction * getHeight() / 2);
        invalidate();
    }

    public int getFocusNotePage() {
        return focusNotePage;
    }

    /**
     * Stores the focused note page and scrolls to it when value is true.
     */
    public void setFocusNotePage(int focusNotePage, boolean value) {
        this.focusNotePage = focusNotePage;
        if (value) {
            this.goToPage(focusNotePage);
        }
    }

    /**
     * −1 means no note page is focused; dispatchDraw prefetches neighbouring parts when stopped
     * only while a note page is focused.
     */
    private int focusNotePage = -1;

    /**
     * With notes hidden, noteSpacing drops to pageSpacing, and the note band height in drawing and
     * hit-testing shrinks with it. The relayout runs 100 ms later through the handler, which drops
     * further queued relayouts once one has run.
     */
    public void setShowNote(boolean value) {
        showNote = value;
        noteSpacing = showNote ? Utils.dip2px(mContext, NOTE_SPACING) : pageSpacing;

        Message msg = mHandler.obtainMessage(MESSAGE_INVALIDATE_PAGE_SIZE);
        mHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Reports curPage as current but scrolls to visualPage. Before init, the target is stored for
     * init to apply.
     */
    public void gotoVisualPage(int curPage, int visualPage, float distanceX, float distanceY) {
        if (isDisposed) return;

        if (visualPage >= 0 && visualPage < browserKit.getPageSum()) {
            currentPageIndex = curPage;
            mEventListener.onCurrentPageIndex(currentPageIndex);
            if (isInitialized) {
                stopScroller();
                isGotoPage = true;
                goToPageImpl(visualPage, distanceX, distanceY);
            } else {
                pageToGoTo = visualPage;
                this.distanceX = distanceX;
                this.distanceY = distanceY;
            }
        }
    }

    /**
     * Ignores indexes outside 0..pageSum-1; before init, stores the target for init to apply.
     */
    public void goToPage(int pageIndex, float distanceX, float distanceY) {
        if (isDisposed) return;

        if (pageIndex >= 0 && pageIndex < browserKit.getPageSum()) {
            currentPageIndex = pageIndex;
            mEventListener.onCurrentPageIndex(currentPageIndex);
            if (isInitialized) {
                stopScroller();
                isGotoPage = true;
                goToPageImpl(pageIndex, distanceX, distanceY);
            } else {
                pageToGoTo = pageIndex;
                this.distanceX = distanceX;
                this.distanceY = distanceY;
            }
        }
    }

    public void goToPage(int index) {
        goToPage(index, 0.0f, 0.0f);
    }

    /**
     * With current true, returns the first visible page, scanning from up to 10 pages before the
     * current one; otherwise returns currentPageIndex.
     */
    public int getPageToGoTo(boolean current) {
        if (current) {
            RectF rect = getViewRect();
            int st = Math.max(0, currentPageIndex - 10);
            for (int i = st; i < pages.size(); i++) {
                PGPage page = pages.get(i);
                if (page.isVisible(rect)) {
                    return i;
                }
            }
            return currentPageIndex;
        } else {
            return currentPageIndex;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Steps the zoom by 0.5 toward the maximum until it is reached, then back toward the minimum,
     * e.g. 2.8 → 3.0 at a maximum of 3, then 2.5, 2.0. zoomStart runs before setZoom so the
     * snapshot is taken at the old zoom. Nothing happens until the sharp parts are ready.
     */
    public void doubleClick2Zoom() {
        if (!clearBitmapReady()) return;

        float zoom = zoomModel.getZoom();
        if (zoom < zoomModel.getZoomValue_Max() && isZoomOut) {
            zoom = Math.min(zoomModel.getZoomValue_Max(), zoom + 0.5f);

            zoomStart();
            zoomModel.setZoom(zoom);
            if (zoom == zoomModel.getZoomValue_Max()) {
                isZoomOut = false;
            }
        } else {
            zoom = Math.max(zoomModel.getZoomValue_Min(), zoom - 0.5f);
            zoomStart();
            zoomModel.setZoom(zoom);
            if (zoom == zoomModel.getZoomValue_Min()) {
                isZoomOut = true;
            }
        }
    }

    public static Paint fillPaint() {
        // White placeholder fill for pages whose bitmap has not loaded.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    public static Paint fillScrollPaint() {
        // Gray fill for the thin scroll bar.
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    public void prepareConfigChange() {
        stopGetPagePic = true;
    }

    public void stopScroller() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    private synchronized void addLoadPageQueue(PGPage page) {
        // The loading flag stops LoadPageContent from queuing the same page again until the task
        // finishes or the page is dropped from the queue.
        page.setLoading(true);
        mLoadPagesBlur.add(page);
    }

    private synchronized void addLoadPagePartQueue(PagePartInfo pageInfo) {
        pageInfo.page.setPartLoadFlag(pageInfo.partIndex, true);
        mLoadPages.add(pageInfo);
    }

    /**
     * Queues a page only if it is not already loading and has no cached bitmap, and starts the
     * chain when idle.
     */
    private void LoadPageContent(PGPage page) {
        if (!page.isLoading()
                && getPageBitmapByKey(page.getKey()) == null) {
            addLoadPageQueue(page);
            if (!loadThreadRunning) {
                doLoad();
            }
        }
    }

    private synchronized void clearPageView() {
        for (PagePartView part : this.allPageView) {
            if (part.bitmap != null && !part.bitmap.isRecycled()) {
                part.bitmap.recycle();
                part.bitmap = null;
            }
        }

        allPageView.clear();
    }

    private synchronized void clearPartPageView() {
        for (PagePartView part : this.allPartPageView) {
            if (part.bitmap != null && !part.bitmap.isRecycled()) {
                part.bitmap.recycle();
            }
        }

        allPartPageView.clear();
    }

    /**
     * UpdateView.ordinal() is sent as a Message what, which ViewHandler answers with a repaint.
     */
    private enum HandlerMsg {
        UpdateView
    }

    private enum ScrollDirection {
        Left, Right, Up, Down, Stop;
    }

    /**
     * A pooled bitmap with its content key. The key stays −1 until a task first renders into it;
     * zoom is set only for part entries.
     */
    private class PagePartView {
        long key = -1;
        Bitmap bitmap;
        RectF bound;
        float zoom;

        PagePartView(Bitmap bitmap, RectF bound) {
            this.bitmap = bitmap;
            this.bound = bound;
        }

        PagePartView(Bitmap bitmap, RectF bound, float zoom) {
            this.bitmap = bitmap;
            this.bound = bound;
            this.zoom = zoom;
        }
    }

    /**
     * Describes one band of a page: full width, height = page height / partCount, y = band index x
     * that height. A height of 1200 with 4 bands gives band 2 at y 600, 300 tall.
     */
    private class PagePartInfo {
        public PGPage page;
        public int partIndex;
        public float zoom;
        public int x;
        public int y;
        public int width;
        public int height;

        PagePartInfo(PGPage page, int index, float zoom) {
            this.page = page;
            this.partIndex = index;
            this.zoom = zoom;

            RectF rect = page.getBounds();
            int width = (int) rect.width();
            int height = (int) (rect.height() / partCount);
            this.width = width;
            this.height = height;

            x = 0;
            y = height * index;
        }
    }

    /**
     * 加载文档页面任务
     */
    private class LoadPageTask extends android.os.AsyncTask<Void, Void, Void> {

        private PGPage page;
        private boolean needDoInBackground = false;
        private PagePartView pagePartView;
        private View view;

        LoadPageTask(PGPage page, View view) {
            this.page = page;
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Nothing is rendered when the page has left the load rect or no bitmap could be
            // obtained.
            if (needDoInBackground) {
                Bitmap bitmap = pagePartView.bitmap;
                if (!stopGetPagePic) {
                    browserKit.drawPgPage(bitmap, page.getIndex());
                    // The note status is fetched while rendering; discovering a note with notes
                    // shown triggers a relayout, because the spacing below the page grows.
                    if (page.noteState < 1) {
                        page.noteState = browserKit.getPgCurrentSlideNote(page.getIndex());
                        if (page.noteState == 1 && showNote) {
                            mHandler.obtainMessage(MESSAGE_INVALIDATE_PAGE_SIZE).sendToTarget();
                        }
                    }
                }

                // Keying the bitmap with the page's key makes getPageBitmapByKey return it to
                // dispatchDraw.
                pagePartView.key = page.getKey();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadThreadRunning = true;
            if (page.isVisible(getPageLoadRect())) {
                // The blurred preview is 30% of the unzoomed page size and is stretched when
                // drawn.
                int width = (int) (page.getWidthNoZoom() * SCROLL_RATIO);
                int height = (int) (page.getHeightNoZoom() * SCROLL_RATIO);
                PagePartView view = findFreeView(width, height, page.getBounds());

                this.pagePartView = view;

                if (view != null && view.bitmap != null) {
                    this.needDoInBackground = true;
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            page.setLoading(false);
            // Asks for a repaint only when no fling is running and the page is on screen;
            // otherwise scrolling frames repaint anyway.
            if (mScroller.isFinished() && page.isVisible(getViewRect())) {
                mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
            }

            loadThreadRunning = false;
            // Posting runs the next load after this callback returns, and only if nothing else has
            // started one in between.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!loadThreadRunning)
                        doLoad();
                }
            });
        }
    }

    /**
     * 加载文档页面分块任务
     */
    private class LoadPagePartTask extends android.os.AsyncTask<Void, Void, Void> {

        private PGPage page;
        private PagePartInfo pagePartInfo;
        private int partIndex;
        private float zoom;
        private boolean needDoInBackground = false;
        private PagePartView pagePartView;
        private View view;

        LoadPagePartTask(PGPage page, PagePartInfo pagePartInfo, int partIndex, float zoom, View view) {
            this.page = page;
            this.pagePartInfo = pagePartInfo;
            this.partIndex = partIndex;
            this.zoom = zoom;
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (needDoInBackground) {
                Bitmap bitmap = pagePartView.bitmap;
                if (!stopGetPagePic) {
                    browserKit.drawPgPage(bitmap, page.getIndex());
                    if (page.noteState < 1) {
                        page.noteState = browserKit.getPgCurrentSlideNote(page.getIndex());
                        if (page.noteState == 1 && showNote) {
                            mHandler.obtainMessage(MESSAGE_INVALIDATE_PAGE_SIZE).sendToTarget();
                        }
                    }
                }

                pagePartView.key = page.getPartKey(zoom, partIndex);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadThreadRunning = true;
            if (page.isPartVisible(getPageLoadRect(), partIndex)) {
                PagePartView view = findPartFreeView(pagePartInfo.width, pagePartInfo.height, pagePartInfo.page.getPartBounds(partIndex));

                this.pagePartView = view;

                if (view != null && view.bitmap != null) {
                    this.needDoInBackground = true;
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // The load flag is cleared, and a repaint requested, only if the zoom is unchanged.
            if (zoom == zoomModel.getZoom()) {
                page.setPartLoadFlag(partIndex, false);
                if (mScroller.isFinished() && page.isPartVisible(getViewRect(), partIndex)) {
                    mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
                }
            }

            loadThreadRunning = false;
            // Continues the chain only while part requests remain.
            if (mLoadPages.size() > 0) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!loadThreadRunning)
                            doLoad();
                    }
                });
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view. Background tasks send messages
     * here, so repaints and relayouts run on that thread.
     */
    private class ViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HandlerMsg.UpdateView.ordinal()) {
                postInvalidate();
            } else if (msg.what == MESSAGE_GOTO_NOTE_PAGE) {
                int pageIndex = (int) msg.obj;
                goToPage(pageIndex);
            } else if (msg.what == MESSAGE_INVALIDATE_PAGE_SIZE) {
                invalidatePageSizesNoZoom();
                postInvalidate();
                // Removes relayout messages queued while this one waited, so a burst results in
                // one pass.
                mHandler.removeMessages(MESSAGE_INVALIDATE_PAGE_SIZE);
            } else
                super.handleMessage(msg);
        }
    }

    class ScrollThumbRunnable implements Runnable {

        @Override
        public void run() {

            // Hides the fast-scroll thumb, posted 2 s after the finger lifts, unless the thumb is
            // being held again.
            if (!downFastScrollThumb) drawFastScrollBar = false;
            postInvalidate();
        }
    }

    private class ThreadWaitRunnable implements Runnable {

        @Override
        public void run() {
            // Waits in 150 ms steps while a load task is running, for up to 21 retries, then
            // recycles the caches and reports disposal.
            if (loadThreadRunning && thCount <= 20) {
                thCount++;
                if (mHandler != null) {
                    mHandler.postDelayed(this, 150);
                }
            } else {
                clearBitmapCache();
                mEventListener.onDocumentViewDisposed();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (appointedScroll) {
            super.onScrollChanged(l, t, oldl, oldt);
            appointedScroll = false;
            return;
        }

        int directionY = (t - oldt);
        // The vertical step size feeds the sharp-part rules in dispatchDraw and clearBitmapReady.
        speedY = Math.abs(directionY);

        if (!drawFastScrollBar) {
            drawScrollBar = true;
        }

        int topLimit = getTopLimit();
        int bottomLimit = getBottomLimit();
        // After a goto, or at or past a limit, the reported direction is 0. Strictly past a limit,
        // with multi-page content taller than the view, a throttled top or bottom event goes to
        // the listener.
        if (isGotoPage || getScrollY() >= bottomLimit || getScrollY() <= topLimit) {
            isGotoPage = false;

            if (totalHeight > getHeight() && pages.size() > 1) {
                if (getScrollY() > bottomLimit && allowPostBottomMessage) {
                    mEventListener.onScrollingTopOrBottom(false);
                    allowPostBottomMessage = false;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allowPostBottomMessage = true;
                        }
                    }, 2000);
                }
                if (getScrollY() < topLimit && allowPostTopMessage) {
                    mEventListener.onScrollingTopOrBottom(true);
                    allowPostTopMessage = false;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allowPostTopMessage = true;
                        }
                    }, 2000);
                }
            }
            directionY = 0;
        }

        mEventListener.onScrolling(directionY);

        if (MainApp.getInstance().isHmConnect()) {
            // Maps the scroll offset to a 1-based index: t / (first page height x n / (n + 3)),
            // rounded up. A page height of 600 with 10 pages gives a divisor of about 461.5, so t
            // = 1000 maps to 3. The action is sent only when the index changes and stays within
            // 1..n.
            int index = (int) Math.ceil(t / (getPageBounds(0).height() * pages.size() / (pages.size() + 3)));
            if (index != lastIndex) {
                if (index <= pages.size() && index > 0) {
                    String[] params = new String[]{String.valueOf(2), String.valueOf(index), "", ""};
                    YozoApplication.getInstance().performActionFromApplication(671, params);
                    lastIndex = index;
                }
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * The bottom of the last page plus its trailing gap (note gap when shown) minus the view
     * height: bottom 10000, gap 20 and height 2000 give 8020. When the content is shorter than the
     * view, it is 0 for several pages, or shifted by half the spare space for a single centred
     * page.
     */
    private int getBottomLimit() {
        if (pages == null) return 0;
        PGPage page = pages.get(pages.size() - 1);
        if (page == null) return 0;
        float spacing = pageSpacing * getZoom();
        if (showNote && page.noteState == 1) {
            spacing = noteSpacing * getZoom();//注释空间
        }
        int result = (int) (page.getBounds().bottom + spacing - getHeight());
        if (totalHeight < getHeight()) {
            if (pages.size() == 1) {
                result += (getHeight() - totalHeight) / 2;
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * The first page's top; for a single page shorter than the view, minus half the spare height,
     * so scrolling stops with the page centred.
     */
    private int getTopLimit() {
        if (pages == null) return 0;
        PGPage page = pages.get(0);
        if (page == null) return 0;
        int result;
        if (totalHeight < getHeight() && pages.size() == 1) { //单页且 页面高度小于view高度 扣除上下部分空白
            result = (int) (page.getBounds().top - (getHeight() - totalHeight) / 2);
        } else {
            result = (int) page.getBounds().top;
        }
        return result;
    }

    /**
     * How far a zoomed page overhangs the view: 0 at zoom 1, and 1080 for width 1080 at zoom 2.
     */
    private int getRightLimit() {
        return (int) (getWidth() * zoomModel.getZoom()) - getWidth();
    }

    private int getLeftLimit() {
        return 0;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Taps are ignored while annotating. Otherwise comment icons are checked first, then note
        // bands, then the tap is passed to the listener.
        if (((PresentationView) MainApp.getInstance().getApplicationPane()).getManager().isAnnotating()) {
            return false;
        }

        Set<Integer> keys = mCommentRectMap.keySet();
        // The tap x is multiplied by the zoom and y is offset by the scroll before testing against
        // the stored icon rects.
        float x = event.getX() * getZoom();
        float y = event.getY() + getScrollY();
        for (Integer i : keys) {
            RectF rf = mCommentRectMap.get(i);
            if (rf.contains(x, y)) {
                showPgCommentWindow(i);
                return true;
            }
        }

        if (showNote) {
            int index = getSingleTapUpNoteIndex(event);
            focusNotePage = index;
            if (index >= 0) {
                if (mEventListener != null) {
                    mEventListener.onDocumentViewNoteIndex(focusNotePage);
                }
                // Sent as a message so the scroll to the note page runs after the gesture
                // callbacks return.
                mHandler.obtainMessage(MESSAGE_GOTO_NOTE_PAGE, focusNotePage).sendToTarget();
                return false;
            }
        }

        if (mEventListener != null) {
            mEventListener.onDocumentViewSingleTapConfirmed();
        }

        return false;
    }

    private void showPgCommentWindow(int key) {
        ((PresentationView) MainApp.getInstance().getApplicationPane()).getManager().showCommentWindow(key);
    }

    /**
     * Converts the tap to content coordinates and returns the first page whose band of height
     * noteSpacing x zoom, directly below it, contains the point, or −1.
     */
    private int getSingleTapUpNoteIndex(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        float newX = x + getScrollX();
        float newY = y + getScrollY();

        for (int i = 0; i < pages.size(); i++) {
            PGPage page = pages.get(i);
            if (page != null) {
                RectF pageRect = new RectF(page.getBounds());
                pageRect.top = pageRect.bottom;
                pageRect.bottom += noteSpacing * getZoom();
                if (pageRect.contains(newX, newY)) {
                    return page.getIndex();
                }
            }
        }

        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDisposed) {
            return true;
        }
        // Finger-driven from here on, so slow-scroll rules apply to sharp-part drawing.
        smartAction = false;
        int action = event.getAction();

        mGestureDetector.onTouchEvent(event);
        mVelocityTracker.addMovement(event);
        if (multiTouchZoom != null) {
            // A pinch in progress consumes the event. After a pinch, the last position is reset so
            // the next drag does not jump by the distance the fingers moved.
            if (multiTouchZoom.onTouchEvent(event)) {
                return true;
            }

            if (multiTouchZoom.isResetLastPointAfterZoom()) {
                setLastPosition(event);

                multiTouchZoom.setResetLastPointAfterZoom(false);
            }

        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (drawFastScrollBar) {
                    downX = event.getX();
                    downY = event.getY();
                    // The thumb's bounds are in content coordinates, so the touch point is offset
                    // by the scroll.
                    downFastScrollThumb = fastScrollThumb.getBounds().contains((int) downX + getScrollX(), (int) downY + getScrollY());
                    if (downFastScrollThumb) {
                        fastScrollThumb.setAlpha(150);
                    }
                }
                // Returning true on down keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getRawX();
                final float y = event.getRawY();
                float distanceX = mLastX - x;
                float distanceY = mLastY - y;

                if (downFastScrollThumb) {
                    // Drags on the thumb map finger movement to document movement: 20 px on a 2000
                    // px view with 10000 px content scrolls (20/2000) x 8000 = 80 px, clamped to
                    // the content.
                    int offsetY = (int) ((event.getY() - downY) / getHeight() * (totalHeight - getHeight()));
                    if ((getScrollY() + offsetY) < 0) {
                        offsetY = -getScrollY();
                    } else if (getScrollY() + offsetY + getHeight() >= totalHeight) {
                        offsetY = (int) (totalHeight - getScrollY() - getHeight());
                    }
                    scrollBy(0, offsetY);
                    setLastPosition(event);
                    downY = event.getY();
                } else {
                    final float yDiff = Math.abs(distanceY);
                    final float xDiff = Math.abs(distanceX);
                    if ((xDiff > mTouchSlop || yDiff > mTouchSlop) && !mDragging) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        // At a limit, content shorter than the view moves only sideways, with the
                        // vertical delta passed to the listener. Taller content follows the finger
                        // at 30% as rubber-band overscroll.
                        if (getScrollY() <= getTopLimit() || getScrollY() >= getBottomLimit()) {
                            if (getHeight() > totalHeight) {
                                if (getScrollY() >= getBottomLimit()) {
                                    scrollBy((int) distanceX, 0);
                                    mEventListener.onDragging((int) distanceY);
                                    setLastPosition(event);
                                }
                            } else {
                                scrollBy((int) distanceX, (int) (distanceY * SCROLL_RATIO));
                                setLastPosition(event);
                            }
                        } else {
                            final float dx = Math.abs(distanceX);
                            final float dy = Math.abs(distanceY);
                            //normalize
                            if (dy != 0 && (dx / dy) > 3.2f) {
                                distanceY = 0;
                            }

                            // The listener can veto the move; the direction follows the sign of
                            // the delta, positive for Down.
                            if (mEventListener.onDragging((int) distanceY)) {
                                scrollBy((int) distanceX, (int) distanceY);
                                mScrollDirection = (distanceY > 0
                                        ? ScrollDirection.Down : ScrollDirection.Up);
                            }

                            setLastPosition(event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mEventListener.onDraggingEnd();
                // A zoom gesture ends at finger-up. For content shorter than the view that was
                // just zoomed, the view snaps to the top limit.
                boolean needShowBounds = inZoom;
                inZoom = false;

                mDragging = false;
                if (downFastScrollThumb) {
                    fastScrollThumb.setAlpha(255);
                    downFastScrollThumb = false;
                }
                mHandler.removeCallbacks(mScrollThumbRunnable);
                mHandler.postDelayed(mScrollThumbRunnable, 2000);

                if (getHeight() > totalHeight) {
                    smartAction = true;
                    if (needShowBounds) {
                        scrollTo(getScrollX(), getTopLimit());
                        mStepper.prod();
                    }

                    invalidate();
                } else {
                    // Velocity in px/s, capped at the system maximum; above 1000 it is cut by 30%
                    // to soften flings.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                    int initialXVelocity = (int) mVelocityTracker.getXVelocity();
                    int initialYVelocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(initialYVelocity) > 1000) {
                        initialYVelocity *= 0.7f;
                    }

                    // A negative y velocity (finger moving up) scrolls the content toward later
                    // pages, so it counts as Down.
                    mScrollDirection = (initialYVelocity < 0
                            ? ScrollDirection.Down : ScrollDirection.Up);

                    if (Math.abs(initialXVelocity) > mMinVelocity || Math.abs(initialYVelocity) > mMinVelocity) {
                        // Very fast flings are doubled and switch the thin bar to the draggable
                        // fast-scroll thumb.
                        if (Math.abs(initialYVelocity) > mShowFastScrollBarVelocity) {
                            initialYVelocity *= 2;
                            drawScrollBar = false;
                            drawFastScrollBar = true;
                        }
                        // The fling may enter the overscroll band beyond both vertical limits; run
                        // brings it back afterwards.
                        mScroller.fling(getScrollX(), getScrollY(), // start
                                -initialXVelocity, -initialYVelocity, // velocities
                                getLeftLimit(), getRightLimit(), // x
                                getTopLimit() - SCROLL_OUT_MAX, getBottomLimit() + SCROLL_OUT_MAX); // y
                        invalidate();
                        mStepper.prod();
                    }

                    // If the view is already past a limit, this spring-back replaces any fling
                    // just started.
                    if (getScrollY() < getTopLimit()) {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, getTopLimit() - getScrollY());
                        invalidate();
                        mStepper.prod();
                    } else if (getScrollY() > getBottomLimit()) {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, getBottomLimit() - getScrollY());
                        invalidate();
                        mStepper.prod();
                    } else {
                        // With no animation running, prodding the stepper lets run perform the
                        // stopped-state work.
                        if (mScroller.isFinished()) {
                            mStepper.prod();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void setLastPosition(MotionEvent e) {
        mLastX = e.getRawX();
        mLastY = e.getRawY();
    }

    /**
     * Cancels any fling, marks zooming so the snapshot is drawn, then rescrolls so the view centre
     * stays fixed. From scroll 0 with width 1080 and zoom 1 → 2, x = 540 x 2 − 540 = 540.
     */
    @Override
    public void zoomChanged(float newZoom, float oldZoom) {
        stopScroller();

        inZoom = true;
        zoomPaint = true;

        this.setPartCount();

        // new scroll position.
        float scale = newZoom / oldZoom;
        resetPageSizes();
        int x = (int) ((getScrollX() + getWidth() / 2) * scale - getWidth() / 2);
        int y = (int) ((getScrollY() + getHeight() / 2) * scale - getHeight() / 2);

        scrollTo(x, y);
        postInvalidate();
    }

    /**
     * One band per page. Both pool caps are the pages on screen, rounded, plus 3: height 2000 and
     * page height 607.5 give (int)(3.29 + 0.5) + 3 = 6.
     */
    private void setPartCount() {
        float textPageHeight = pgPageWidth / pgPageHeight;
        float pageHeight = getWidth() / textPageHeight * zoomModel.getZoom();
        partCount = 1;
        pagePartViewMaxSize = (int) (getHeight() / pageHeight + 0.5f) + 3;
        pageViewMaxSize = (int) (getHeight() / pageHeight + 0.5f) + 3;
    }

    @Override
    public void commitZoom() {
        // just redraw the screen.
        postInvalidate();
    }

    /**
     * Captures the current screen into a reusable bitmap before the zoom changes, reallocating
     * only when the view size changed. The bitmap is cleared to transparent and filled with sharp
     * parts if they are ready, otherwise with whole-page bitmaps. The covered area is stored
     * divided by the zoom so dispatchDraw can rescale it.
     */
    @Override
    public synchronized void zoomStart() {
        RectF rect = getViewRect();
        mPatchBmRect.setEmpty();
        if (mPatchBm == null || mPatchBm.isRecycled() || mPatchBm.getWidth() != rect.width() || mPatchBm.getHeight() != rect.height()) {
            if (mPatchBm != null && !mPatchBm.isRecycled()) {
                mPatchCanvas.setBitmap(null);
                mPatchBm.recycle();
            }
            mPatchBm = createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mPatchCanvas = new Canvas(mPatchBm);
        }
        if (mPatchBm == null || mPatchCanvas == null)
            return;
        mPatchCanvas.save();
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPatchCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // Translating by the view origin maps content coordinates onto the snapshot, whose size
        // matches the view.
        mPatchCanvas.translate(-rect.left, -rect.top);

        boolean clearBm = clearBitmapReady();
        int st = Math.max(0, currentPageIndex - showPages);
        for (int i = st; i < pages.size(); i++) {
            PGPage page = pages.get(i);
            if (page != null && page.isVisible(rect)) {
                Bitmap bm = null;
                if (clearBm) {
                    for (int j = 0; j < partCount; j++) {
                        if (page.isPartVisible(rect, j)) {
                            PagePartView partView = getPartPageViewByKey(page.getPartKey(zoomModel.getZoom(), j));
                            if (partView != null && partView.bitmap != null) {
                                bm = partView.bitmap;
                                RectF pageRect = partView.bound;
                                mMatrix.reset();
                                mMatrix.postScale(pageRect.width() / (float) bm.getWidth(),
                                        pageRect.height() / (float) bm.getHeight());
                                mMatrix.postTranslate(0, pageRect.top);

                                mPatchCanvas.drawBitmap(bm, mMatrix, null);
                            }
                        }
                    }
                } else {
                    bm = getPageBitmapByKey(page.getKey());
                    if (bm != null) {
                        RectF pageRect = page.getBounds();
                        mMatrix.reset();
                        mMatrix.postScale(pageRect.width() / (float) bm.getWidth(),
                                pageRect.height() / (float) bm.getHeight());
                        mMatrix.postTranslate(0, pageRect.top);

                        mPatchCanvas.drawBitmap(bm, mMatrix, null);
                    }
                }
            } else {
                if (page == null || page.getBounds().top > (rect.bottom + 300)) {
                    break;
                }
            }
        }
        mPatchCanvas.restore();

        // Stored in zoom-independent units: view 0–1080 x 3000–5000 at zoom 2 becomes 0–540 x
        // 1500–2500.
        mPatchBmRect.left = rect.left / zoomModel.getZoom();
        mPatchBmRect.top = rect.top / zoomModel.getZoom();
        mPatchBmRect.right = rect.right / zoomModel.getZoom();
        mPatchBmRect.bottom = rect.bottom / zoomModel.getZoom();
        zoomPaint = true;
    }

    /**
     * Called through Stepper. While the scroller runs it keeps prodding. Once stopped, it springs
     * back inside a limit if needed (bottom only when that limit is positive), resets speedY,
     * hides the bar and page number after 3 s without movement, sets Stop and notifies the
     * listener.
     */
    @Override
    public void run() {
        if (!mScroller.isFinished()) {
            mStepper.prod();
        } else {
            if (getScrollY() < getTopLimit()) {
                mScroller.startScroll(getScrollX(), getScrollY(), 0, getTopLimit() - getScrollY());
                mStepper.prod();
            } else if (getScrollY() > getBottomLimit() && getBottomLimit() > 0) {
                mScroller.startScroll(getScrollX(), getScrollY(), 0, getBottomLimit() - getScrollY());
                mStepper.prod();
            }
            speedY = 0;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (speedY == 0) {
                        drawScrollBar = false;
                        postInvalidate();
                        if (!isDisposed) {
                            mEventListener.onPageNumberDismiss();
                        }
                    }
                }
            }, 3000);

            mScrollDirection = ScrollDirection.Stop;
            mEventListener.onScrollingStopped();
            postInvalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // x is kept in 0..right limit and y within SCROLL_OUT_MAX of the top and bottom limits;
        // clearing viewRect makes the cached view rect stale until getViewRect runs again.
        super.scrollTo(Math.min(Math.max(x, getLeftLimit()), getRightLimit()),
                Math.min(Math.max(y, getTopLimit() - SCROLL_OUT_MAX), getBottomLimit() + SCROLL_OUT_MAX));

        viewRect = null;
    }

    @Override
    public void scrollBy(int x, int y) {
        // View.scrollBy goes through the overridden scrollTo, so drags are clamped too; each call
        // then passes action code 628 to the application.
        super.scrollBy(x, y);

        YozoApplication.getInstance().performActionFromApplication(628, null);
    }

}
