/*
 * Displays a multi-page document as one vertically scrolling, zoomable strip. Pages are laid out
 * top to bottom at the view's width, and each visible page is drawn from two bitmap caches that
 * are filled off the UI thread. dispatchDraw requests a low-resolution whole-page thumbnail and,
 * when the view is still, sharper horizontal part bitmaps at the current zoom. These requests go
 * into two queues that the loader drains one AsyncTask at a time, thumbnails first, and each
 * finished load posts an UpdateView message that repaints. Touch, key and fling input move the
 * scroll position, which scrollTo clamps to the page limits plus an overscroll margin that run()
 * springs back from. Zoom changes arrive through the ZoomModel listener; until showDocument has
 * run init(), goToPage only stores its target.
 */
package com.cyvelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.android.a.a.d.a;
import com.android.a.a.d.i;
import com.cyvelia.events.DocumentViewEventListener;
import com.cyvelia.events.ZoomListener;
import com.syrotro.office.base.R;

import emo.commonkit.ink.InkController;
import emo.commonkit.ink.ShapeList;
import emo.commonkit.ink.ShapeGeometry;
import emo.commonkit.ink.ShapeSurfaceView;
import emo.main.ApplicationPane;
import emo.ofd.control.OWord;
import emo.ofd.oobject.ODocument;
import emo.ofd.oobject.OPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

// 滚动页面显示的控件
public class OfdDocumentView extends FrameLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ZoomListener, ApplicationPane, Runnable {
    private static final String TAG = "OfdDocumentView";

    /**
     * Source of the page count, page sizes and page rendering through drawPage; setCore can
     * replace it later.
     */
    private OWord core;

    // zoom control
    final  ZoomModel zoomModel;

    // 整个文件总高度
    float totalHeightNoZoom = 0;
    /**
     * Size of the laid-out strip. The NoZoom pair is computed by invalidatePageSizesNoZoom at zoom
     * 1, and the plain pair is that pair times the current zoom, recomputed by resetPageSizes
     * after every zoom change.
     */
    float totalWidthNoZoom = 0;
    float totalHeight = 0;
    float totalWidth = 0;

    /**
     * Page objects keyed by index 0..pageCount-1, filled once by init(). Draw and lookup loops
     * walk the map by index up to pages.size(), so keys must stay contiguous.
     */
    private final HashMap<Integer, Page> pages = new HashMap<Integer,Page>();

    // 是否初始化完成
    private boolean isInitialized = false;
    // 跳转到指定页面
    private int pageToGoTo = 0;

    // 跳转到指定页面起始点坐标
    private float distanceX = 0f;
    /**
     * Together with pageToGoTo, this holds a goToPage target stored while the view is not
     * initialized; init() applies it through goToPageImpl once the layout exists.
     */
    private float distanceY = 0f;

    // 记录手指按下的点
    private float mLastX, mLastY;
    // 是否正在拖动
    private boolean mDragging = false;
    /**
     * Largest page width and height over all pages, in document units. invalidatePageSizesNoZoom
     * scales every page by viewWidth / pdfPageWidth, so the widest page exactly fills the view
     * width.
     */
    private float pdfPageWidth;
    private float pdfPageHeight;
    /**
     * Last scroll direction. It decides which way getPageLoadRect extends, which neighbouring page
     * or part dispatchDraw preloads, and when the current page index moves on.
     */
    private ScrollDirection mScrollDirection = ScrollDirection.Stop;
    /**
     * Set from outside before init(). init() only clears it, when any page height differs from the
     * first page's height, and setPartCount uses it to choose between splitting pages into parts
     * and fixed cache sizes.
     */
    public boolean isRegularPage;
    private ViewHandler mHandler = new ViewHandler();
    private ShapeSurfaceView isfView;
    private InkController isfKit;

    private final Paint fillPaint;
    private final Paint strokePaint;

    private final Paint scrollPaint;

    private final Paint pageTextPaint;
    /**
     * Set on goToPage paths so the next onScrollChanged reports a zero delta instead of a jump;
     * onScrollChanged clears it.
     */
    private boolean isGotoPage;
    //speedY 滚动速度
    private int speedY;

    /**
     * Throttles onScrollingTopOrBottom. While a flag is set, one edge notification is sent, the
     * flag is cleared, and a delayed task sets it again 2000 ms later.
     */
    private boolean allowPostBottomMessage;
    private boolean allowPostTopMessage;

    /**
     * Visible rectangle read by clearBitmapReady. getViewRect recreates it and scrollTo resets it
     * to null, so getViewRect has to run before readiness is checked after a scroll.
     */
    private RectF viewRect;

    /**
     * Page gap in dp, converted once into pageSpacing in pixels; at density 3, dip2px gives
     * (int)(9 + 0.5) = 9 px.
     */
    private final int PAGE_SPACING = 3; // 页面间的间隔
    // 优化相关，加载队列
    private LinkedList<PagePartInfo> mLoadPages = new LinkedList<PagePartInfo>();
    // 优化相关，加载队列
    private LinkedList<Page> mLoadPagesBlur = new LinkedList<Page>();

    /**
     * True while a loader task is between its visibility check and onPostExecute. LoadPageContent
     * and LoadPagePart only start doLoad when it is false, and dispose polls it before freeing
     * bitmaps.
     */
    private boolean loadThreadRunning = false;

    /**
     * Index of the page treated as current. dispatchDraw updates it as pages cross the view edge
     * in the scroll direction, and draw loops start scanning from ten pages before it.
     */
    private int currentPageIndex = 0;

    /**
     * Capacities of the part cache and the thumbnail cache. setPartCount resizes them. The
     * find*FreeView methods create new bitmaps until the capacity is reached, then reuse the entry
     * farthest from the view centre.
     */
    private int pagePartViewMaxSize = 1; // 每次索引分块View的最大循环值，每当超出此值后，就会重用之前的分片 bitmap，避免重新创建
    private int pageViewMaxSize = 5;
    int partCount = 4;

    /**
     * Scrollbar thumb length in pixels: view height squared divided by total height, at least 20,
     * or 0 when the whole strip fits on screen.
     */
    private int mVScrollBarLength = 0; // 垂直滚动条的长度

    private boolean drawScrollBar = false;
    private Matrix mMatrix = new Matrix();
    private DocumentViewEventListener mEventListener = null;
    private Canvas canvas = new Canvas();

    /**
     * Screen-sized snapshot taken by zoomStart. mPatchBmRect stores its area divided by the zoom
     * at snapshot time, so multiplying by a later zoom gives where to stretch it. zoomPaint marks
     * the snapshot valid until every visible part is ready.
     */
    private Bitmap mPatchBm; // 缩放前重绘部分图像
    private Canvas mPatchCanvas;
    private RectF mPatchBmRect = new RectF(0, 0, 0, 0); // 缓存位图范围
    private boolean zoomPaint = false;
    /**
     * True from zoomChanged until the part bitmaps for the new zoom are ready or the finger lifts.
     * While it is true, parts are not drawn and the page label and scrollbar stay hidden.
     */
    private boolean inZoom;

    //多点触控缩放
    private MultiTouchZoom multiTouchZoom;
    /**
     * Direction of the next double-tap step. While true, zoom rises by 0.5 until it equals the
     * maximum; after that it falls by 0.5 until it equals the minimum.
     */
    private boolean isZoomOut = true;

    RectF dst = new RectF();
    boolean isDisposed = false;

    private TextPaint textPaint;

    /**
     * Thumbnail cache and part cache, each kept with the most recently assigned entry at index 0.
     * Keys identify the page or the page, part and zoom; the bound is used to find the entry
     * farthest from the screen.
     */
    private List<PagePartView> allPartPageView = new ArrayList<>(); // 对于大页面的分块索引，保存绘图所需的位图
    private List<PagePartView> allPageView = new ArrayList<>();

    /**
     * ShapeList per page number, built by initEnvData and handed to the ink session as a whole.
     */
    private Hashtable<Integer, ShapeList> memoDataTable = new Hashtable<>();

    /**
     * fling
     */
    private VelocityTracker mVelocityTracker;
    private Context mContext;
    /**
     * Fixed at 4 px instead of the system touch slop, so drags are claimed from children after
     * very small movements.
     */
    private int mTouchSlop;
    private int mMaxVelocity;
    private int mMinVelocity;

    private OverScroller mScroller;
    private final Stepper mStepper;
    /**
     * Minimum time in ms between smoothScrollBy calls for the move to be animated; calls that come
     * faster jump directly.
     */
    static final int ANIMATED_SCROLL_GAP = 250;
    private long mLastScroll;

    private static final float OVERSHOOT_TENSION = 0.0f;
    /**
     *最大滑出距离
     */
    private static int SCROLL_OUT_MAX;

    /**
     * 最大滑出距离值
     */
    private static final int SCROLL_OUT_MAX_VALUE = 100;
    /**
     * Share of a vertical drag applied while over-scrolled: a 100 px drag beyond an edge moves the
     * content 30 px.
     */
    private static final float SCROLL_RATIO = 0.3f;

    static final float MAX_SCROLL_FACTOR = 0.5f;

    private final GestureDetector mGestureDetector;

    /**
     * Order matters here. SCROLL_OUT_MAX is set from the display density before any scrolling, and
     * the view registers as the zoom listener. backgroundPaint and pageSpacing are only assigned
     * at the end, so nothing earlier in the constructor may draw with them. multiTouchZoom stays
     * null if MultiTouchZoom cannot be built, and onTouchEvent then skips pinch handling.
     */
    public OfdDocumentView(Context context, final DocumentViewEventListener listener, final ZoomModel zoomModel, OWord core, final InkController isfKit) {
        super(context);
        this.mContext = context;
        mEventListener = listener;

        textPaint = textPaint(context);

        this.core = core;
        this.isfKit= isfKit;

        this.zoomModel = zoomModel;
        this.zoomModel.addEventListener(this);

        fillPaint = fillPaint(Color.WHITE);
        strokePaint = strokePaint();
        scrollPaint = fillScrollPaint();
        pageTextPaint = pageTextPaint();

        // SCROLL_OUT_MAX is static, so each new instance overwrites it with its own density's
        // value, for example 300 px at density 3.
        SCROLL_OUT_MAX = dip2px(context, SCROLL_OUT_MAX_VALUE);

        setKeepScreenOn(true);

        // With tension 0 the overshoot interpolator reduces to a cubic ease-out, so animated
        // scrolls stop without overshooting the target.
        mScroller = new OverScroller(getContext(), new OvershootInterpolator(OVERSHOOT_TENSION));
        mVelocityTracker = VelocityTracker.obtain();
        mTouchSlop = 4;
        mMaxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

        setFocusable(true);
        setFocusableInTouchMode(true); // 接收触屏模式里的事件

        initMultiTouchZoomIfAvailable(zoomModel);

        mStepper = new Stepper(this, this);

        setBackgroundColor(getResources().getColor(R.color.yozoofd_sign_dialog_split_bg));
        // This view is both the gesture listener and the double-tap listener. Only onDoubleTap and
        // onSingleTapConfirmed do work; scroll and fling callbacks return false because
        // onTouchEvent handles them directly.
        mGestureDetector = new GestureDetector(this);
        backgroundPaint = fillPaint(getResources().getColor(R.color.yozoofd_sign_dialog_split_bg));
        pageSpacing = dip2px(context, PAGE_SPACING);
    }

    /**
     * 是否不同页面的高度都是一样的
     *
     * @param RatioY1:首页尺寸
     * @param RatioY2:其他页尺寸
     * @return boolean .true:长度相等;false 不是
     */
    public static boolean floatEquals(float RatioY1, float RatioY2) {
        // Returns true only when the values are exactly equal, because an absolute difference is
        // never below zero; 841.9 and 842.0 compare as different.
        return Math.abs(RatioY1 - RatioY2) <= 0f;
    }

    public void destroyOfdDocumentView() {
        // Posts dispose() to the view's message queue, so the teardown runs on the UI thread
        // between draws rather than inside the caller's stack.
        this.post(new Runnable() {
            @Override
            public void run() {
               dispose();
            }
        });
    }

    /**
     * 画笔效果_画线
     *
     * @return Paint
     */
    public static Paint strokePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        return paint;
    }

    /**
     * 画笔效果_画布北京
     *
     * @param colorValue :背景颜色值
     * @return Paint
     */
    public static Paint fillPaint(int colorValue) {
        Paint paint = new Paint();
        paint.setColor(colorValue);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * 画笔效果_画滚动条
     *
     * @return Paint
     */
    public static Paint fillScrollPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint pageTextPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.rgb(231, 231, 231));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * 大小转换
     *
     * @param context:上下文对象
     * @param dpValue:dp值
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel. At density 2.75, 18 dp gives (int)(49.5 + 0.5) = 50.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static TextPaint textPaint(Context context) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dip2px(context, 18));
        textPaint.setTextAlign(Paint.Align.LEFT);
        return textPaint;
    }

    /**
     * setImage的位图加载
     *
     * @param src:原位图
     * @param dst:目标位图
     */
    private void drawBitmap565(Bitmap src, Bitmap dst) {
        // Copies only when both bitmaps exist and have identical size; otherwise dst keeps its old
        // pixels. The shared canvas is detached afterwards so it holds no reference to dst.
        if (src == null || dst == null || src.getHeight() != dst.getHeight() || src.getWidth() != dst.getWidth()) {
            return;
        }
        canvas.setBitmap(dst);
        canvas.drawPaint(backgroundPaint);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.setBitmap(null);
    }

    /**
     * Bitmap的位图加载
     *
     * @param src:原位图
     * @param dst:目标位图
     * @param ret
     */
    private void drawBitmap565_dest(Bitmap src, Bitmap dst, Rect ret) {
        // Clears all of dst to the background colour, then copies only the ret area of src to the
        // same position, so everything outside ret shows the background. ret is used as both
        // source and destination, so it must lie in coordinates valid for both bitmaps.
        if (src == null || dst == null) {
            return;
        }
        canvas.setBitmap(dst);
        canvas.drawPaint(backgroundPaint);
        canvas.drawBitmap(src, ret, ret, null);
        canvas.setBitmap(null);
    }

    /**
     * 两个矩形的相交部分，不相交时返回null
     *
     * @return RectF
     */
    public static RectF unionRect(RectF RatioY1, RectF RatioY2) {
        // Returns the overlap, taking the larger left and top and the smaller right and bottom.
        // For example, (0,0,10,10) and (5,5,20,20) give (5,5,10,10). Disjoint rectangles, and
        // rectangles that only touch at an edge, give null.
        boolean isIntersects = RectF.intersects(RatioY1, RatioY2);
        if (!isIntersects) {
            return null;
        }
        RectF rect = new RectF(Math.max(RatioY1.left, RatioY2.left),
                Math.max(RatioY1.top, RatioY2.top),

                Math.min(RatioY1.right, RatioY2.right),
                Math.min(RatioY1.bottom, RatioY2.bottom));

        return rect;
    }

    private void LoadPageContent(Page page) {
        // Queues the thumbnail only when it is neither loading nor already cached, then starts the
        // loader if it is idle.
        if (!page.isLoading() && (getPageBitmapByKey(page.getKey()) == null)) {
            addLoadPageQueue(page);
            // 显式启动异步加载任务
            if (!loadThreadRunning) {
                doLoad();
            }
        }
    }

    private void LoadPagePart(Page page, int partIndex, float zoom) {
        // Out-of-range part indices are ignored, which lets callers ask for part j+1 or j-1
        // without bounds checks. A cached part is requested again only when refreshViewRect has
        // flagged it for reload.
        if (partIndex < 0 || partIndex >= page.getPartCount()) {
            return;
        }
        long key = page.getPartKey(zoom, partIndex);
        if (getPartBitmapByKey(key) != null && !getPartNeedReload(key)) {
            return;
        }
        // partLoadFlag marks a part as already queued or loading, so repeated draw passes do not
        // add duplicates. The flag is cleared when the queue drops the entry or its task finishes.
        if (!page.partLoadFlag[partIndex]) {
            addLoadPagePartQueue(new PagePartInfo(page, partIndex, zoom));
        }

        // The loader is kicked even when nothing new was queued, so a queue left with entries
        // resumes on the next draw.
        if (!loadThreadRunning) {
            doLoad();
        }
    }

    private void doLoad() {
        // Thumbnails take priority: parts load only while the thumbnail queue is empty, so a
        // blurred page appears before its sharp strips.
        if (mLoadPagesBlur.size() > 0) {
            // 先加载Page高清缩放图，小图加载
            doLoadPage();
        } else {
            // 再加载大图
            doLoadPagePart();
        }
    }

    /**
     * Marks the page as loading before it joins the queue, so LoadPageContent will not add it a
     * second time.
     */
    private synchronized void addLoadPageQueue(Page page) {
        page.setLoading(true);
        mLoadPagesBlur.add(page);
    }

    /**
     * Flags the part before it joins the queue; getLoadPagePart and the task's onPostExecute clear
     * the flag again.
     */
    private synchronized void addLoadPagePartQueue(PagePartInfo partInfo) {
        partInfo.page.setpartLoadFlag(partInfo.partIndex, true);
        mLoadPages.add(partInfo);
    }

    /**
     * Linear search of the thumbnail cache; returns the bitmap of the first entry with this key,
     * or null.
     */
    private synchronized Bitmap getPageBitmapByKey(long key) {
        for (PagePartView pagePartView : allPageView) {
            if (pagePartView.key == key) {
                return pagePartView.bitmap;
            }
        }
        return null;
    }

    private synchronized Bitmap getPartBitmapByKey(long key) {
        for (PagePartView pagePartView : allPartPageView) {
            if (pagePartView.key == key) {
                return pagePartView.bitmap;
            }
        }
        return null;
    }

    /**
     * A key that is not cached reports false, so LoadPagePart only skips work when the bitmap
     * exists and is not flagged.
     */
    private synchronized boolean getPartNeedReload(long key) {
        for (PagePartView pagePartView : allPartPageView) {
            if (pagePartView.key == key) {
                return pagePartView.reload;
            }
        }
        return false;
    }

    /**
     * Keeps only the two newest requests. For example, queue [A,B,C,D] drops A and B, clearing
     * their loading flags so a later draw can request them again, returns C and leaves D.
     */
    private synchronized Page getLoadPage() {
        if (mLoadPagesBlur.size() > 0) {
            // 保证新添加的在最前面
            while (mLoadPagesBlur.size() > 2) {
                Page page = mLoadPagesBlur.removeFirst();
                if (page != null) {
                    page.setLoading(false);
                }
            }
            return mLoadPagesBlur.removeFirst();
        }

        return null;
    }

    /**
     * Same trimming as getLoadPage, but keeps three entries: [p1..p5] drops p1 and p2, clears
     * their part flags, and returns p3.
     */
    private synchronized PagePartInfo getLoadPagePart() {
        if (mLoadPages.size() > 0) {
            // 保证新添加的在最前面
            while (mLoadPages.size() > 3) {
                PagePartInfo info = mLoadPages.removeFirst();
                if (info != null) {
                    info.page.setpartLoadFlag(info.partIndex, false);
                }
            }
            return mLoadPages.removeFirst();
        }

        return null;
    }

    /**
     * Renders one queued thumbnail in the background. onPostExecute resets the loading flag, asks
     * for a repaint when useful, and chains the next load, so only one task runs at a time in the
     * normal flow.
     */
    public void doLoadPage() {
        final Page page = getLoadPage();
        if (page != null) {
            AsyncTask<Void, Void, Void> loadPageT = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Pages that have left the extended load area are skipped without
                        // rendering; onPostExecute still clears their loading flag so they can be
                        // requested again.
                        if (!page.isVisible(getPageLoadRect())) {
                            return null;
                        }
                        loadThreadRunning = true;
                        // Thumbnails are rendered at 0.3 of the unzoomed page size; a 1080×1528
                        // page gives a 324×458 bitmap. dispatchDraw stretches it to the page
                        // bounds.
                        final float zoom = 0.3f;
                        int width = (int) (page.getWidthNoZoom() * zoom);
                        int height = (int) (page.getHeightNoZoom() * zoom);
                        Bitmap bitmap;
                        PagePartView pageView = findFreeView(width, height, page.getBounds());
                        if (pageView != null && pageView.bitmap != null) {
                            // For scale pages the page is rendered into a white target, and only a
                            // centred rectangle half the unzoomed page-bound size is copied into
                            // the cached bitmap; the rest keeps the background colour.
                            if (page.isScalePage()) {
                                System.out.println("isScalePage");
                                RectF pageBound = page.getPageBoundsNoZoom();
                                Rect rect = new Rect(0, 0, (int) (pageBound.width() * 0.5f), (int) (pageBound.height() * 0.5f));
                                bitmap = getCoreBitmap1_565(width, height);
                                int left = (bitmap.getWidth() - rect.width()) / 2;
                                int top = (bitmap.getHeight() - rect.height()) / 2;
                                core.drawPage(bitmap, page.getIndex());
                                drawBitmap565_dest(bitmap, pageView.bitmap, new Rect(left, top, left + rect.width(), top + rect.height()));
                                pageView.key = page.getKey();
                            } else {
                                System.out.println(" is not ScalePage");
                                bitmap = getCoreBitmap1_565(width, height);
                                core.drawPage(bitmap, page.getIndex());
                                drawBitmap565(bitmap, pageView.bitmap);
                                pageView.key = page.getKey();
                            }
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The repaint is requested only when no fling or spring is running and the
                    // page is in view; otherwise the next scroll-driven draw picks up the new
                    // bitmap.
                    page.setLoading(false);
                    if (mScroller.isFinished() && page.isVisible(getViewRect())) {
                        mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
                    }

                    loadThreadRunning = false;

                    // Chains only while thumbnails remain. Pending parts are started by the next
                    // dispatchDraw call through LoadPagePart.
                    if (mLoadPagesBlur.size() > 0) {
                        doLoad();
                    }
                }
            };
            loadPageT.execute();
        }
    }

    /**
     * Renders one queued part strip in the background. Entries queued at an old zoom are dropped
     * at once, and the loader moves on to the next queued part.
     */
    public void doLoadPagePart() {
        final PagePartInfo pagePartInfo = getLoadPagePart();
        if (pagePartInfo != null) {
            final Page page = pagePartInfo.page;
            final int partIndex = pagePartInfo.partIndex;
            final float zoom = pagePartInfo.zoom;
            // The zoom is compared exactly. A part queued before the last zoom change would be
            // cached under a stale key, so it is skipped.
            if (zoom != zoomModel.getZoom()) {
                loadThreadRunning = false;
                if (mLoadPages.size() > 0) {
                    doLoad();
                }
                return;
            }
            AsyncTask<Void, Void, Void> loadPagePartT = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Parts outside the direction-extended load rectangle are skipped;
                        // onPostExecute still clears their flag.
                        if (!page.isPartVisible(getPageLoadRect(), partIndex)) {
                            return null;
                        }
                        loadThreadRunning = true;
                        long key = page.getPartKey(zoom, partIndex);
                        PagePartView pageView = findPartFreeView(pagePartInfo.width, pagePartInfo.height, pagePartInfo.page.getPartbounds(partIndex));
                        if (pageView != null && pageView.bitmap != null) {
                            // Only the page's real area inside this strip is copied. Its top is
                            // rebased from page coordinates to strip coordinates by subtracting
                            // the strip's top; an empty overlap leaves the cache entry without a
                            // new key.
                            if (page.isScalePage()) {
                                RectF rect = page.getPagePartbounds(partIndex);
                                if (rect == null || rect.isEmpty()) {
                                    return null;
                                }
                                Bitmap bitmap = getCoreBitmap2_565(pagePartInfo.width, pagePartInfo.height);
                                // x and y are the strip's offset within the page, so the core
                                // renders just this slice into a width × height bitmap.
                                core.drawPage(bitmap, page.getIndex(), pagePartInfo.x, pagePartInfo.y);
                                int left = (int) rect.left;
                                int top = (int) (rect.top - page.getPartbounds(partIndex).top);
                                drawBitmap565_dest(bitmap, pageView.bitmap, new Rect(left, top, left + (int) rect.width(), top + (int) rect.height()));
                                pageView.key = key;
                                pageView.reload = false;
                                bitmap.recycle();
                            } else {
                                Bitmap bitmap = getCoreBitmap2_565(pagePartInfo.width, pagePartInfo.height);
                                core.drawPage(bitmap, page.getIndex(), pagePartInfo.x, pagePartInfo.y);
                                drawBitmap565(bitmap, pageView.bitmap);
                                pageView.key = key;
                                pageView.reload = false;
                                bitmap.recycle();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Clears the in-flight flag first so the part can be requested again. The
                    // repaint requires the zoom to be unchanged, the scroller to be idle and the
                    // strip to be on screen.
                    page.setpartLoadFlag(partIndex, false);
                    if ((zoom == zoomModel.getZoom()) && mScroller.isFinished() && page.isPartVisible(getViewRect(), partIndex)) {
                        mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
                    }

                    loadThreadRunning = false;

                    if (mLoadPages.size() > 0) {
                        doLoad();
                    }
                }
            };

            loadPagePartT.execute();
        }
    }

    /**
     * Reports whether every visible part of every visible page has a bitmap at the current zoom,
     * and whether at least one part is visible. It starts ten pages before the current one and
     * stops at a missing page or one more than 300 px below the view. When zooming or scrolling
     * faster than 100 px per event, it stops at the first visible page and returns false.
     */
    private boolean clearBitmapReady() {
        boolean ready = !inZoom && speedY < 100;
        boolean has = false;
        for (int i = Math.max(0, currentPageIndex - 10); i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page != null && page.isVisible(viewRect)) {
                if (!ready) {
                    break;
                }
                for (int j = 0; j < page.getPartCount(); j++) {
                    if (page.isPartVisible(viewRect, j)) {
                        Bitmap partBitmap = getPartBitmapByKey(page.getPartKey(getZoom(), j));
                        if (partBitmap == null) {
                            ready = false;
                        }
                        has = true;
                    }
                }
            } else {
                if (page == null || page.getBounds().top > viewRect.bottom + 300) {
                    break;
                }
            }
        }
        return ready && has;
    }

    /**
     * mPatchBmRect is stored in zoom-1 units. For example, (0,1000,540,1960) at zoom 2 covers
     * (0,2000,1080,3920), and the snapshot counts as covering only if that fully contains
     * viewRect.
     */
    private boolean patchBmCoverView(float zoom, RectF viewRect) {
        if (zoomPaint && !mPatchBmRect.isEmpty() && mPatchBm != null && !mPatchBm.isRecycled()) {
            RectF r = new RectF(mPatchBmRect.left * zoom, mPatchBmRect.top * zoom,
                    (mPatchBmRect.left + mPatchBmRect.width()) * zoom, (mPatchBmRect.top + mPatchBmRect.height()) * zoom);
            if (r.left <= viewRect.left && r.top <= viewRect.top && r.right >= viewRect.right && r.bottom >= viewRect.bottom) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // Drives both flings and startScroll animations: each frame moves to the scroller's
        // position through the clamping scrollTo and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Returns a thumbnail cache entry of exactly width × height, tagged with rect and moved to
     * index 0. Below capacity it allocates a new one. Otherwise it reuses the entry whose bound
     * centre is farthest from the view centre. A victim with a different size is recycled and
     * replaced.
     */
    private synchronized PagePartView findFreeView(int width, int height, RectF rect) {
        PagePartView pageView = null;
        float centerY = getScrollY() + getHeight() / 2;
        if (allPageView.size() < pageViewMaxSize) {
            Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPaint(fillPaint);
            canvas.setBitmap(null);
            pageView = new PagePartView(bitmap, rect);
            allPageView.add(0, pageView);
        } else {
            int index = -1;
            float maxY = 0;
            for (int i = allPageView.size() - 1; i >= 0; i--) {
                float distance = Math.abs(allPageView.get(i).bound.centerY() - centerY);
                // Only entries more than one view height from the centre can be evicted. With a
                // 1920 px view at scrollY 0 the centre is 960, so an entry centred at 5000
                // (distance 4040) qualifies and one at 2500 (distance 1540) does not.
                if (distance > maxY && distance > getHeight()) {
                    index = i;
                    maxY = distance;
                }
            }
            // When no entry is far enough away, the cache grows past pageViewMaxSize rather than
            // overwrite a page near the screen.
            if (index == -1) {
                Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawPaint(fillPaint);
                canvas.setBitmap(null);
                pageView = new PagePartView(bitmap, rect);
                allPageView.add(0, pageView);
            } else {
                pageView = allPageView.get(index);
                if (pageView.bitmap.getWidth() != width || pageView.bitmap.getHeight() != height) {
                    allPageView.remove(pageView);
                    if (pageView.bitmap != null && !pageView.bitmap.isRecycled()) {
                        pageView.bitmap.recycle();
                        pageView.bitmap = null;
                    }
                    Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawPaint(fillPaint);
                    canvas.setBitmap(null);
                    pageView = new PagePartView(bitmap, rect);
                    allPageView.add(0, pageView);
                } else {
                    // Same-size reuse keeps the pixels. The caller overwrites them and sets a new
                    // key, and the caller's bound replaces the old one.
                    pageView.bound = rect;
                    allPageView.remove(pageView);
                    allPageView.add(0, pageView);
                }
            }
        }
        return pageView;
    }

    /**
     * 创建BitMap位图
     *
     * @param width:  创建位图宽度
     * @param height: 创建位图高度
     * @param config: BitMap.Config
     * @return Bitmap
     */
    private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        // On OutOfMemoryError every cached bitmap, including the zoom snapshot, is recycled and
        // null is returned; the request itself is not retried. Widths over 3000 px are only
        // logged.
        Bitmap bitmap = null;
        try {
            if (width > 3000) {
                Log.w("createBitmap", "width = " + width + " --------------  height = " + height);
            }
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            clearBitmapCache();
        }

        return bitmap;
    }

    /*** 保存位图数据 */
    class PagePartView {
        /*** --数据key值 */
        long key = -1;
        /*** --是否重新加载 */
        boolean reload = false;
        /*** --位图 */
        Bitmap bitmap;
        /*** --指定显示范围 */
        RectF bound;
        /*** --缩放大小 */
        float zoom;

        /**
         * The two-argument form leaves zoom at 0 and is used for thumbnails. findPartFreeView
         * evicts any entry whose zoom differs from the current zoom, so part entries use the
         * three-argument form.
         */
        public PagePartView(Bitmap bitmap, RectF bound) {
            this.bitmap = bitmap;
            this.bound = bound;
        }

        public PagePartView(Bitmap bitmap, RectF bound, float zoom) {
            this.bitmap = bitmap;
            this.bound = bound;
            this.zoom = zoom;
        }
    }

    /**
     * Frees the zoom snapshot and both caches. It runs on OutOfMemoryError inside createBitmap and
     * from dispose; drawing then falls back to reloading.
     */
    private synchronized void clearBitmapCache() {
        if (mPatchBm != null && !mPatchBm.isRecycled()) {
            mPatchBm.recycle();
            mPatchBm = null;
        }
        clearPartPageView();
        clearPageView();
    }

    /**
     * Recycles and forgets every thumbnail; later lookups miss and draws queue fresh loads.
     */
    private synchronized void clearPageView() {
        for (PagePartView v : allPageView) {
            if (v.bitmap != null && !v.bitmap.isRecycled()) {
                v.bitmap.recycle();
                v.bitmap = null;
            }
        }
        allPageView.clear();
    }

    /**
     * Recycles every part bitmap and empties the list, forcing every strip to be rendered again.
     */
    private synchronized void clearPartPageView() {
        for (PagePartView v : allPartPageView) {
            if (v.bitmap != null && !v.bitmap.isRecycled()) {
                v.bitmap.recycle();
            }
        }
        allPartPageView.clear();
    }

    /**
     * Same placement policy as findFreeView for part strips. It first removes every cached part
     * rendered at a zoom other than the current one, so after a zoom change the cache refills only
     * with strips at the new zoom.
     */
    private synchronized PagePartView findPartFreeView(int width, int height, RectF rect) {
        PagePartView pageView = null;
        float centerY = getScrollY() + getHeight() / 2;
        float zoom = zoomModel.getZoom();
        // Walks backwards so removing index i does not shift entries not yet visited.
        for (int i = allPartPageView.size() - 1; i >= 0; i--) {
            if (allPartPageView.get(i).zoom != zoom) {
                allPartPageView.get(i).bitmap.recycle();
                allPartPageView.remove(i);
            }
        }
        if (allPartPageView.size() < pagePartViewMaxSize) {
            Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPaint(fillPaint);
            canvas.setBitmap(null);
            pageView = new PagePartView(bitmap, rect, zoom);
            allPartPageView.add(0, pageView);
        } else {
            int index = -1;
            float maxY = 0;
            for (int i = allPartPageView.size() - 1; i >= 0; i--) {
                float distance = Math.abs(allPartPageView.get(i).bound.centerY() - centerY);
                if (distance > maxY && distance > getHeight()) {
                    index = i;
                    maxY = distance;
                }
            }
            if (index == -1) {
                Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawPaint(fillPaint);
                canvas.setBitmap(null);
                pageView = new PagePartView(bitmap, rect, zoom);
                allPartPageView.add(0, pageView);
            } else {
                pageView = allPartPageView.get(index);
                if (pageView.bitmap.getWidth() != width || pageView.bitmap.getHeight() != height) {
                    allPartPageView.remove(pageView);
                    if (pageView.bitmap != null && !pageView.bitmap.isRecycled()) {
                        pageView.bitmap.recycle();
                        pageView.bitmap = null;
                    }
                    Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawPaint(fillPaint);
                    canvas.setBitmap(null);
                    pageView = new PagePartView(bitmap, rect, zoom);
                    allPartPageView.add(0, pageView);
                } else {
                    pageView.bound = rect;
                    allPartPageView.remove(pageView);
                    allPartPageView.add(0, pageView);
                }
            }
        }
        return pageView;
    }

    /**
     * 获取缩放的图片
     *
     * @param bitmap:原位图
     * @param outBitmap:目标位图
     * @param x:X轴截取位置
     * @param y:Y轴截取位置
     * @param w:截取图片宽度
     * @param h:截取图片高度
     * @param m:Matrix
     * @param filter:缩放后是否对图片进行处理
     */
    public static boolean cutBitmap(Bitmap bitmap, Bitmap outBitmap, int x, int y, int w, int h, Matrix m, boolean filter) {
        //判断截取区域是否在获取源范围内 否则返回
        //最大宽度
        if (x + w > bitmap.getWidth()) {
            // A region reaching past the source's right or bottom edge returns false without
            // drawing.
            return false;
        }
        //最大高度
        if (y + h > bitmap.getHeight()) {
            return false;
        }
        // An unchanged full copy of an immutable bitmap with no transform is refused and returns
        // false; otherwise true means outBitmap now holds the region.
        if (!bitmap.isMutable() && x == 0 && y == 0 && w == bitmap.getWidth() && h == bitmap.getHeight() && (m == null || m.isIdentity())) {
            return false;
        }

        Paint paint = null;
        Canvas canvas = new Canvas();

        //截取区域
        Rect src = new Rect(x, y, x + w, y + h);
        //目标区域
        RectF dst = new RectF(0, 0, w, h);
        // With a non-identity matrix, the canvas is shifted by the mapped destination's top-left
        // and then concatenated with m, so the transformed region starts at outBitmap's origin.
        // Non-rectangular results are also anti-aliased.
        if (m != null && !m.isIdentity()) {
            //如果变换后不再是矩形
            boolean transformed = !m.rectStaysRect();
            //变换后的区域
            RectF deviceR = new RectF();
            //计算变换后的目标区域
            m.mapRect(deviceR, dst);
            //使平移位移不产生叠加
            canvas.translate(-deviceR.left, -deviceR.top);
            //使画布扭曲
            canvas.concat(m);
            paint = new Paint();
            paint.setFilterBitmap(filter);
            if (transformed) {
                paint.setAntiAlias(true);
            }
        }

        // outBitmap takes over the source's alpha flag before drawing, so opaque sources produce
        // opaque output.
        outBitmap.setHasAlpha(bitmap.hasAlpha());
        canvas.setBitmap(outBitmap);
        canvas.drawBitmap(bitmap, src, dst, paint);
        canvas.setBitmap(null);
        return true;
    }

    /**
     * Assigned at the end of the constructor; used for clearing cache bitmaps, the gaps between
     * pages in the zoom snapshot, and the view background.
     */
    private Paint backgroundPaint;
    private int pageSpacing;

    /**
     * White-filled RGB_565 render target for core.drawPage. RGB_565 uses half the memory of
     * ARGB_8888 and has no alpha, so the white fill is the page background.
     */
    private Bitmap getCoreBitmap1_565(int width, int height) {
        Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);

        canvas.setBitmap(bitmap);
        canvas.drawPaint(fillPaint);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Same as getCoreBitmap1_565; used for part renders.
     */
    private Bitmap getCoreBitmap2_565(int width, int height) {
        Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
        canvas.setBitmap(bitmap);
        canvas.drawPaint(fillPaint);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Top scroll limit: the top of the first page's bounds, or 0 before init() has created pages.
     */
    private int getTopLimit() {
        if (pages == null) return 0;
        Page page = pages.get(0);
        if (page == null) return 0;
        return (int) page.getBounds().top;
    }

    private int getLeftLimit() {
        return 0;
    }

    /**
     * Horizontal scroll range grows with zoom: a 1080 px view at zoom 2 can scroll from 0 to 1080,
     * and at zoom 1 or below it cannot scroll at all.
     */
    private int getRightLimit() {
        return (int) Math.max(0, getWidth() * zoomModel.getZoom() - getWidth());
    }

    /**
     * Bottom scroll limit: the last page's bottom minus the view height, or 0 when the whole strip
     * is shorter than the view, so short documents stay pinned at the top.
     */
    private int getBottomLimit() {
        if (pages == null) return 0;
        Page page = pages.get(pages.size() - 1);
        if (page == null) return 0;
        int a = (int) (page.getBounds().bottom - getHeight());
        if (totalHeight < getHeight()) {
            a = 0;
        }
        return a;
    }

    /**
     * Caps the result at 1024 px even on wider views.
     */
    private int getPageMaxWidth() {
        return Math.min(1024, getWidth());
    }

    /**
     * Runs once, after layout, via showDocument. It records the largest page size, creates one
     * Page per index, sizes the part caches, lays pages out, then applies any deferred goToPage
     * target and reports the last page index to the listener. It is skipped after dispose.
     */
    private void init() {
        if (isInitialized || isDisposed) {
            return;
        }
        PointF size = core.getPageSize(0);
        pdfPageWidth = size.x;
        pdfPageHeight = size.y;

        int pageCount = core.getPageCount();

        for (int i = 0; i < pageCount; i++) {
            size = core.getPageSize(i);
            // Every page height is compared with the first page's height, which was read before
            // the loop started, so one differing page makes the document irregular.
            if (isRegularPage) {
                if (!floatEquals(size.y, pdfPageHeight)) {
                    isRegularPage = false;
                }
            }
            pdfPageWidth = Math.max(pdfPageWidth, size.x);
            pdfPageHeight = Math.max(pdfPageHeight, size.y);

            Page page = new Page(this,i);
            page.setAspectRatio((int) size.x, (int) size.y);
            page.setRealSize(size);
            pages.put(i, page);
        }
        // setPartCount needs the final maximum page size, and goToPageImpl needs the bounds that
        // invalidatePageSizesNoZoom sets, so these calls must stay in this order.
        setPartCount();
        isInitialized = true;
        invalidatePageSizesNoZoom();
        goToPageImpl(pageToGoTo, distanceX, distanceY);
        mEventListener.onDocumentViewPageLayout(pageCount - 1);
    }

    /**
     * Example for regular pages in a 1080×1920 view with 595×842 pages at zoom 1: the page is
     * 1528.3 px tall, above 0.7×1920 = 1344, so partCount = (int)(1528.3/960 + 0.5) = 2, with
     * caches of 6 parts and 4 thumbnails. At zoom 2 partCount becomes 3. Pages shorter than 1344
     * px use one part.
     */
    private void setPartCount() {
        float visibleHeightByScreen;
        float visibleHeightByScreen3 = getWidth() / (pdfPageWidth / pdfPageHeight);
        float visibleHeightByScreen2 = visibleHeightByScreen3 * zoomModel.getZoom();
        if (isRegularPage) {
            if (!(visibleHeightByScreen2 <= 0.70f * getHeight())) {
                partCount = (int) (visibleHeightByScreen2 / (getHeight() / 2) + 0.5f);
                pagePartViewMaxSize = 6;
                pageViewMaxSize = 4;
                return;
            }
            partCount = 1;
            visibleHeightByScreen = getHeight() / visibleHeightByScreen2;
        } else {
            // For irregular pages, partCount keeps its previous value and the part cache size
            // comes from integer division: 1920/300 = 6, giving 6 + 4 = 10 entries.
            visibleHeightByScreen = getHeight() / 300;
        }
        pagePartViewMaxSize = (int) (visibleHeightByScreen + 0.5f) + 4;
        // The thumbnail cache holds about as many pages as fit on screen plus four: 1920/1528.3
        // rounds to 1, so 5.
        pageViewMaxSize = (int) (getHeight() / visibleHeightByScreen2 + 0.5f) + 4;
    }

    /**
     * Queued request for one horizontal strip of a page at a given zoom. Its size and offset are
     * copied as ints when it is queued. y assumes equal strip heights: with 960 px strips, part 2
     * starts at y = 1920.
     */
    class PagePartInfo {
        public PagePartInfo(Page page, int partIndex, float zoom) {
            this.page = page;
            this.partIndex = partIndex;
            this.zoom = zoom;

            this.width = (int) page.getBounds().width();
            this.height = (int) ((int) page.getPartbounds(partIndex).height());
            this.x = 0;
            this.y = (int) ((int) page.getPartbounds(partIndex).height() * partIndex);
        }

        public Page page;
        public float zoom;
        public int partIndex;
        public int width;
        public int height;
        public int x;
        public int y;
    }


    /**
     * Returning false from onDown is harmless here because the return values of mGestureDetector
     * are ignored; touch handling is done in onTouchEvent.
     */
    @Override
    public boolean onDown(MotionEvent event) {

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        doubleClick2Zoom();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false; // for extra double tap events
    }

    @Override
    public void onShowPress(MotionEvent event) {
        // nothing
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // confirm
        mEventListener.onDocumentViewSingleTapConfirmed();
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * The framework passes (new x, new y, old x, old y), so scrollDelta is new scrollY minus old
     * scrollY, positive when moving down the document. Its absolute value becomes speedY, which
     * gates part drawing and loading.
     */
    @Override
    protected void onScrollChanged(int incrementX, int incrementY, int showPageLayoutX, int showPageLayoutY) {
        int oldScrollX = incrementY;
        int newScrollX = showPageLayoutY;
        int scrollDelta = oldScrollX - newScrollX;
        speedY = Math.abs(scrollDelta);

        drawScrollBar = true;
        int topLimit = getTopLimit();
        int bottomLimit = getBottomLimit();

        // After goToPage, or at or beyond either limit, the listener receives a zero delta instead
        // of the raw movement. Top and bottom notifications are sent only when the document is
        // taller than the view and has more than one page.
        if (isGotoPage || (newScrollX <= 0 && oldScrollX <= 0) || getScrollY() >= bottomLimit || getScrollY() <= topLimit) {
            isGotoPage = false;
            if (totalHeight > getHeight() && pages.size() > 1) {
                if (getScrollY() > bottomLimit) {
                    if (allowPostBottomMessage) {
                        mEventListener.onScrollingTopOrBottom(false);
                        allowPostBottomMessage = false;
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allowPostBottomMessage = true;
                            }
                        }, 2000);
                    }
                }

                if (getScrollY() < topLimit) {
                    if (allowPostTopMessage) {
                        mEventListener.onScrollingTopOrBottom(true);
                        allowPostTopMessage = false;
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allowPostTopMessage = true;
                            }
                        }, 2000);
                    }
                }
            }
            scrollDelta = 0;
        }
        mEventListener.onScrolling(scrollDelta);
        super.onScrollChanged(incrementX, incrementY, showPageLayoutX, showPageLayoutY);
    }

    // 获得当前页
    public int getCurrentPage() {
        return currentPageIndex;
    }

    /**
     * Attaching the ink view also syncs page areas and annotations to it through initEnvData.
     */
    public void addIsfView(ShapeSurfaceView isfView) {
        this.isfView = isfView;
        initEnvData();
    }

    @Override
    public Object getActionValue(int i, Object... objects) {
        return null;
    }

    @Override
    public void commitZoom() {
        postInvalidate();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean unselect() {
        return false;
    }

    @Override
    public void resizeView(int i, int i1) {
    }

    @Override
    public void actionEvent(int i, Object o) {
    }

    @Override
    public Object getApplicationInfo(int key, Object arg) {
        return null;
    }

    /**
     * Children are measured with no size limit, so overlays can be larger than this view.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // Margins are passed as the size hint, but UNSPECIFIED mode lets the child choose any
        // size.
        final int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, View.MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, View.MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1920 px view over a 9600 px strip gives a 1920/9600×1920 = 384 px thumb; very
        // long documents still get at least 20 px.
        mVScrollBarLength = totalHeight > getHeight()
                ? Math.max(20, (int) ((float) getHeight() / totalHeight * getHeight())) : 0;
    }

    /**
     * D-pad up and down scroll half a screen; left and right move across a zoomed page. Both are
     * consumed on key down; other keys go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    verticalDpadScroll(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    verticalDpadScroll(1);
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

    private void verticalDpadScroll(int direction) {
        mScroller.startScroll(getScrollX(), getScrollY(), 0, direction * getHeight() / 2);
        postInvalidate();
    }

    /**
     * Inside the horizontal range it moves half a view width. At the matching edge it wraps to the
     * opposite edge and moves vertically by 1/50 of the current page height. For example, at the
     * right limit with a 1528 px page it goes back to x = 0 and down 30 px.
     */
    private void lineByLineMoveTo(int direction) {
        if (direction == 1 ? getScrollX() == getRightLimit() : getScrollX() == getLeftLimit()) {
            mScroller.startScroll(
                    getScrollX(),
                    getScrollY(),
                    direction * (getLeftLimit() - getRightLimit()),
                    (int) (direction * (pages.get(getCurrentPage()).getBounds().height() / 50.0F))
            );
        } else {
            mScroller.startScroll(
                    getScrollX(),
                    getScrollY(),
                    direction * getWidth() / 2,
                    0
            );
        }
        postInvalidate();
    }

    /**
     * Sitting exactly on a limit also counts, so a drag that starts at the resting top position
     * moves vertically at SCROLL_RATIO.
     */
    private boolean isOverScrolled() {
        if (getScrollY() <= getTopLimit() || getScrollY() >= getBottomLimit()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flings are started from the VelocityTracker in onTouchEvent's ACTION_UP, not from this
     * callback.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * 拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // After dispose every touch is intercepted, so children receive nothing.
        if (isDisposed) return true;
        switch (ev.getAction()) {
            // A new touch stops any fling or spring immediately and restarts velocity tracking
            // from this point.
            case MotionEvent.ACTION_DOWN: {
                // 保证scroller 可被Fling
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                //将动作的属性追加到VelocityTracker对象中
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);

                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float currentX = ev.getRawX();
                float currentY = ev.getRawY();
                int deltaX = (int) Math.abs(currentX - mLastX);
                int deltaY = (int) Math.abs(currentY - mLastY);
                // Beyond 4 px in either axis the gesture is taken from children and arrives at
                // onTouchEvent, which scrolls relative to the position recorded on DOWN.
                if (deltaX > mTouchSlop || deltaY > mTouchSlop) {
                    mDragging = true;

                    //将动作的属性追加到VelocityTracker对象中
                    mVelocityTracker.addMovement(ev);

                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mDragging = false;

                mVelocityTracker.clear();
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 拖动页面时处理滑动距离并接收双指多点触控缩放事件
     * <p>
     * <p>
     * 多点触控在继续拖动后保持上一个点的位置，避免原有拖动动画在结束时发生瞬移
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDisposed) return true;
        // While an ink view is attached and the ink session state is not 3, every touch goes to
        // the ink view and the document does not scroll.
        if (isfView != null && isfKit.getSessionState() != 3) {
            isfView.onTouchEvent(ev);

            return true;
        }

        mGestureDetector.onTouchEvent(ev);

        mVelocityTracker.addMovement(ev);

        // A pinch consumes the event. After the second finger lifts, the last point is re-based so
        // that continuing to drag does not jump by the distance moved during the pinch.
        if (multiTouchZoom != null) {
            if (multiTouchZoom.onTouchEvent(ev)) {
                return true;
            }

            //在多点触控缩放后，如果抬起第二根手指后继续拖动，需重新设置上一个触点位置
            if (multiTouchZoom.isResetLastPointAfterZoom()) {
                setLastPosition(ev);
                multiTouchZoom.setResetLastPointAfterZoom(false);
            }
        }

        // Consuming DOWN makes the framework deliver the rest of the gesture to this view.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                float currentX = ev.getRawX();
                float currentY = ev.getRawY();
                float deltaX = mLastX - currentX;
                float deltaY = mLastY - currentY;
                if (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop) {
                    if (!mDragging) {
                        mDragging = true;
                    }
                }
                if (mDragging) {
                    // At or beyond an edge, vertical movement is damped by SCROLL_RATIO and the
                    // direction is left unchanged; horizontal movement is never damped.
                    if (isOverScrolled()) {
                        scrollBy((int) deltaX, (int) (deltaY * SCROLL_RATIO));
                    } else {
                        scrollBy((int) deltaX, (int) deltaY);

                        if (deltaY > 0) {
                            mScrollDirection = ScrollDirection.Down;
                        } else {
                            mScrollDirection = ScrollDirection.Up;
                        }
                    }
                    //触点位置更新
                    setLastPosition(ev);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mDragging = false;

                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                inZoom = false;

                mDragging = false;

                // Velocity is measured in px/s, capped at the system maximum and then halved, so
                // flings travel shorter distances. A negative Y velocity (finger moving up) means
                // scrolling down the document.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                int initialVelocityX = (int) (mVelocityTracker.getXVelocity() * (0.5f));
                int initialVelocityY = (int) (mVelocityTracker.getYVelocity() * (0.5f));

                if (initialVelocityY < 0) {
                    mScrollDirection = ScrollDirection.Down;
                } else {
                    mScrollDirection = ScrollDirection.Up;
                }

                // The fling may pass the limits by SCROLL_OUT_MAX minus 100. At density 3 that is
                // 300 - 100 = 200 px beyond the top or bottom, which run() later springs back
                // from.
                if (Math.abs(initialVelocityX) > mMinVelocity || Math.abs(initialVelocityY) > mMinVelocity) {
                    mScroller.fling(
                            getScrollX(),
                            getScrollY(),
                            -initialVelocityX,
                            -initialVelocityY,
                            getLeftLimit(),
                            getRightLimit(),
                            getTopLimit() - (SCROLL_OUT_MAX - SCROLL_OUT_MAX_VALUE),
                            getBottomLimit() + (SCROLL_OUT_MAX - SCROLL_OUT_MAX_VALUE)
                    );
                    postInvalidate();

                    mStepper.prod();
                }
                // Released above 0 or below the bottom limit, a spring-back starts; startScroll
                // replaces any fling just started.
                if (getScrollY() < 0 || getScrollY() > getBottomLimit()) {
                    if (getScrollY() < 0) {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, -getScrollY());
                    } else {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, getBottomLimit() - getScrollY());
                    }
                    postInvalidate();

                    mStepper.prod();
                } else {
                    if (mScroller.isFinished()) {
                        mStepper.prod();
                    }
                }
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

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
            }, 3000l);

            mScrollDirection = ScrollDirection.Stop;

            postInvalidate();
        }
    }

    /**
     * Snapshots the visible area before a zoom into a screen-sized bitmap, reallocated only when
     * its size changes. It uses part bitmaps when all are ready and thumbnails otherwise, and
     * fills the gap below each page. dispatchDraw then stretches this snapshot to cover the screen
     * until parts at the new zoom arrive.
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
            mPatchBm = createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            mPatchCanvas = new Canvas(mPatchBm);
        }
        if (mPatchBm == null || mPatchCanvas == null) {
            return;
        }

        mPatchCanvas.save();
        mPatchCanvas.drawPaint(fillPaint);
        mPatchCanvas.translate(-rect.left, -rect.top);
        // The bitmap source is chosen per snapshot: sharp parts only if every visible part exists,
        // otherwise scaled thumbnails, so the snapshot never mixes sharp and missing strips.
        boolean ready = clearBitmapReady();
        for (int i = Math.max(0, currentPageIndex - 10); i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page != null && page.isVisible(rect)) {
                RectF pageRect = page.getBounds();
                if (ready) {
                    for (int j = 0; j < page.getPartCount(); j++) {
                        if (page.isPartVisible(rect, j)) {
                            PagePartView partView = getPartPageViewByKey(page.getPartKey(zoomModel.getZoom(), j));
                            if (partView != null && partView.bitmap != null) {
                                mMatrix.reset();
                                mMatrix.postScale(partView.bound.width() / partView.bitmap.getWidth(), partView.bound.height() / partView.bitmap.getHeight());
                                mMatrix.postTranslate(0, partView.bound.top);
                                mPatchCanvas.drawBitmap(partView.bitmap, mMatrix, null);
                            }
                        }
                    }
                } else {
                    Bitmap bitmap = getPageBitmapByKey(page.getKey());
                    if (bitmap != null) {
                        mMatrix.reset();
                        mMatrix.postScale(pageRect.width() / bitmap.getWidth(), pageRect.height() / bitmap.getHeight());
                        mMatrix.postTranslate(0, pageRect.top);
                        mPatchCanvas.drawBitmap(bitmap, mMatrix, null);
                    }
                }
                // Fills the gap below each page with the background colour, scaled by zoom, so
                // stale pixels do not show between pages.
                mPatchCanvas.drawRect(new RectF(pageRect.left, pageRect.bottom, pageRect.right, pageRect.bottom + pageSpacing * zoomModel.getZoom()), backgroundPaint);
            } else {
                if (page == null || page.getBounds().top > rect.bottom + 300) {
                    break;
                }
            }
        }
        mPatchCanvas.restore();
        // Stores the snapshot area in zoom-1 units. View (0,2000,1080,3920) at zoom 2 becomes
        // (0,1000,540,1960); at zoom 3 it is later drawn at (0,3000,1620,5880).
        mPatchBmRect.left = rect.left / zoomModel.getZoom();
        mPatchBmRect.top = rect.top / zoomModel.getZoom();
        mPatchBmRect.right = rect.right / zoomModel.getZoom();
        mPatchBmRect.bottom = rect.bottom / zoomModel.getZoom();
        zoomPaint = true;
    }

    /**
     * Keeps the point at the view centre fixed. With scrollY 1000 in a 1920 px view going from
     * zoom 1 to 2, the centre 1960 becomes 3920, so scrollY becomes 3920 - 960 = 2960. Part caches
     * are resized first, and inZoom hides sharp parts until they are ready.
     */
    @Override
    public void zoomChanged(float newZoom, final float oldZoom) {
        stopScroller();
        inZoom = true;

        setPartCount();

        float originNewRatio = newZoom / oldZoom;
        resetPageSizes();
        int newScrollX = (int) ((originNewRatio * (getScrollX() + getWidth() / 2)) - getWidth() / 2);
        int newScrollY = (int) ((originNewRatio * (getScrollY() + getHeight() / 2)) - getHeight() / 2);

        scrollTo(newScrollX, newScrollY);
    }

    /**
     * Every scroll path goes through this clamp: x stays within [0, right limit] and y may exceed
     * the top or bottom limit by SCROLL_OUT_MAX. The cached viewRect is invalidated because it no
     * longer matches.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.min(Math.max(x, getLeftLimit()), getRightLimit()),
                Math.min(Math.max(y, getTopLimit() - SCROLL_OUT_MAX), getBottomLimit() + SCROLL_OUT_MAX));
        viewRect = null;
    }

    public void setCurrentPageIndexByPdfPlay(int currentPageIndex) {
        //当前生效active页码
        this.currentPageIndex = currentPageIndex;
    }

    /**
     * 滚动到指定页面
     *
     * @param pageIndex: 要滚动的页面下标
     */
    public void goToPage(int pageIndex) {
        goToPage(pageIndex, 0, 0);
    }

    // 设置初始化
    public void showDocument() {
        // init() needs the view's measured width and height, so it is posted to run after layout.
        post(new Runnable() {

            @Override
            public void run() {
                init();
            }

        });
    }

    /**
     * 滚动到指定页面的指定比例点
     *
     * @param pageIndex: 要滚动到页面的序号
     * @param distanceX: 水平偏移量（以页面宽度为1计量）
     * @param distanceY: 垂直偏移量
     */
    public void goToPage(int pageIndex, float distanceX, float distanceY) {
        // Out-of-range indices are ignored. Before init() the target is only stored. After init()
        // any fling stops and isGotoPage makes the resulting onScrollChanged report a zero delta.
        if (pageIndex < 0 || pageIndex >= core.getPageCount()) {
            return;
        }
        this.currentPageIndex = pageIndex;
        mEventListener.onCurrentPageIndex(pageIndex);
        if (!isInitialized) {
            pageToGoTo = pageIndex;
            this.distanceX = distanceX;
            this.distanceY = distanceY;
        } else {
            stopScroller();
            isGotoPage = true;
            goToPageImpl(pageIndex, distanceX, distanceY);
        }
    }

    /**
     * Like goToPage, but the index reported as current may differ from the page that is scrolled
     * to.
     */
    public void goToVisualPage(int currentPageIndex, int pageIndex, float distanceX, float distanceY) {
        if (pageIndex < 0 || pageIndex >= core.getPageCount()) {
            return;
        }
        this.currentPageIndex = currentPageIndex;
        mEventListener.onCurrentPageIndex(currentPageIndex);
        if (!isInitialized) {
            pageToGoTo = pageIndex;
            this.distanceX = distanceX;
            this.distanceY = distanceY;
        } else {
            stopScroller();
            isGotoPage = true;
            goToPageImpl(pageIndex, distanceX, distanceY);
        }
    }

    /**
     * Example: page top 3000, height 1500, distanceY 0.5 gives y = 3750, capped at the bottom
     * limit; x is the fraction of the page width, with distanceX 0.25 on a 2160 px wide page
     * giving 540.
     */
    private void goToPageImpl(int pageIndex, float distanceX, float distanceY) {
        isGotoPage = true;
        RectF bounds = pages.get(pageIndex).getBounds();
        int maxScrollY = getBottomLimit();

        int x = (int) (bounds.width() * distanceX);
        int y = (int) (bounds.top + bounds.height() * distanceY);
        y = y > maxScrollY ? maxScrollY : y;
        goToByXY(x, y);
    }

    private void goToByXY(int x, int y) {
        scrollTo(x, y);
        mStepper.prod();
    }

    /**
     * 获得当前可见区域
     */
    RectF getViewRect() {
        // Also refreshes the viewRect field read by clearBitmapReady.
        viewRect = new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        return viewRect;
    }

    /**
     * Extends the visible area by 1.5 view heights in the scroll direction, or by one height on
     * both sides when stopped. With scrollY 2000 in a 1920 px view scrolling down, the area spans
     * 2000 to 6800. Loader tasks skip pages and parts outside it.
     */
    private RectF getPageLoadRect() {
        RectF rect;
        if (mScrollDirection == ScrollDirection.Down) { // 向下滚动
            rect = new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight() + getHeight() * 1.5f);
        } else if (mScrollDirection == ScrollDirection.Up) { // 向上滚动
            rect = new RectF(getScrollX(), getScrollY() - getHeight() * 1.5f, getScrollX() + getWidth(), getScrollY() + getHeight());
        } else {
            rect = new RectF(getScrollX(), getScrollY() - getHeight(), getScrollX() + getWidth(), getScrollY() + getHeight() + getHeight());
        }

        return rect;
    }

    private synchronized PagePartView getPartPageViewByKey(long key) {
        for (PagePartView view : allPartPageView) {
            if (view.key == key) {
                return view;
            }
        }
        return null;
    }

    enum ScrollDirection {
        Left,
        Right,
        Up,
        Down,
        Stop
    }

    private void setLastPosition(MotionEvent ev) {
        mLastX = ev.getRawX();
        mLastY = ev.getRawY();
    }

    /**
     * Bound to the looper of the thread that constructs the view, so loader completions repaint
     * from there.
     */
    private class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HandlerMsg.UpdateView.ordinal()) {
                postInvalidate();
            }
            super.handleMessage(msg);
        }
    }

    private void initMultiTouchZoomIfAvailable(ZoomModel zoomModel) {
        try {
            multiTouchZoom = new MultiTouchZoom(zoomModel);
        } catch (Exception e) {
            System.out.println("Multi touch zoom is not available: " + e);
        }
    }

    enum HandlerMsg {
        UpdateView
    }

    /**
     * Ignored until all visible parts at the current zoom are loaded. With limits 1 and 3,
     * successive double taps go 1, 1.5, 2, 2.5, 3, then back down by the same steps to 1.
     */
    public void doubleClick2Zoom() {
        if (!clearBitmapReady()) {
            return;
        }
        float zoom = zoomModel.getZoom();
        if (zoom < zoomModel.getZoomValue_Max() && isZoomOut) {
            zoom = Math.min(zoomModel.getZoomValue_Max(), zoom + 0.5f);
            zoomModel.zoomStart();
            if (floatEquals(zoom, zoomModel.getZoomValue_Max())) {
                isZoomOut = false;
            }
        } else {
            zoom = Math.max(zoomModel.getZoomValue_Min(), zoom - 0.5f);
            zoomModel.zoomStart();
            if (floatEquals(zoom, zoomModel.getZoomValue_Min())) {
                isZoomOut = true;
            }
        }
        zoomModel.setZoom(zoom);
        zoomModel.commit();
    }

    /**
     * Recomputes only the zoomed totals and scrollbar length; page positions at zoom 1 stay as
     * invalidatePageSizesNoZoom set them.
     */
    void resetPageSizes() {
        if (!isInitialized) {
            return;
        }
        float zoom = zoomModel.getZoom();
        totalWidth = totalWidthNoZoom * zoom;
        totalHeight = totalHeightNoZoom * zoom;
        if (totalHeight > getHeight()) {
            mVScrollBarLength = Math.max(20, (int) (((float) getHeight() / totalHeight * getHeight())));
        } else {
            mVScrollBarLength = 0;
        }
    }

    /**
     * Lays pages out at zoom 1 with pageSpacing between them, but not after the last page.
     * Example: a 1080 px view, widest page 595 and a 595×842 page gives ratio 1.815 and a
     * 1080×1528.3 page, so the next page starts at 1528.3 + 9 at density 3.
     */
    void invalidatePageSizesNoZoom() {
        if (!isInitialized) {
            return;
        }
        float zoom = zoomModel.getZoom();
        // 算出页面适应屏幕的缩放比例，再乘系数，得到各页面在手机的真是显示大小
        float oriMultiRatio = getWidth() / pdfPageWidth;
        float top = 0;

        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            page.setCurrentZoom(zoomModel.getZoom());
            float realPageHeight = page.getRealSize().y * oriMultiRatio;
            float realPageWidth = page.getRealSize().x * oriMultiRatio;

            page.setTopNoZoom(top);
            page.setBounds(0, top, getWidth(), top + realPageHeight);
            page.setSizeNozoom(realPageWidth, realPageHeight);
            // Pages narrower than the widest one keep full-width bounds but get centred page
            // bounds: a 400-unit page becomes 726 px wide with left (1080 - 726)/2 = 177.
            if (!floatEquals(page.getRealSize().x, pdfPageWidth)) {
                float left = (getWidth() - realPageWidth) / 2f;
                page.setPageBounds(left, top, left + realPageWidth, top + realPageHeight);
            }
            // 记录当前的顶部位置
            top += realPageHeight;
            if (i < pages.size() - 1) {
                top += pageSpacing;
            }
        }
        totalHeightNoZoom = top;
        totalWidthNoZoom = getWidth();

        totalWidth = totalWidthNoZoom * zoom;
        totalHeight = totalHeightNoZoom * zoom;

        if (totalHeight > getHeight()) {
            mVScrollBarLength = Math.max(20, (int) (((float) getHeight() / totalHeight * getHeight())));
        } else {
            mVScrollBarLength = 0;
        }
    }

    /**
     * Collects the indices of all pages intersecting the current view.
     */
    public List<Integer> getVisiblePage() {
        List<Integer> pageNums = new ArrayList<>();
        RectF rectF = getViewRect();
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page == null || !page.isVisible(rectF)) {
                continue;
            }
            pageNums.add(page.index);

            if (page.getBounds().top > rectF.bottom + 300) {
                break;
            }
        }
        return pageNums;
    }

    /**
     * Runs on the handler thread. It aligns the ink view with the scroll offset and zoom, sends
     * the visible pages' areas in zoom-1 units to the ink session, and builds or re-indexes each
     * visible page's ShapeList from the document's path annotations. The whole table is handed
     * over even when no page is visible.
     */
    public void initEnvData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isfView == null) {
                    return;
                }
                int sheetIndex = isfKit.getSelectedIndex();
                isfView.updateBounds(-getScrollX(), -getScrollY(), getZoom(), getZoom());
                //获取当前视角内的页码
                List<Integer> pageNums = getVisiblePage();
                int size = pageNums.size();

                if (pageNums != null && size > 0) {
                    List<ShapeGeometry> bounds = new ArrayList<>();
                    float zoom = getZoom();
                    for (Integer pageNum : pageNums) {
                        RectF rectF = null;
                        Page page = pages.get(pageNum);
                        if (page == null) {
                            continue;
                        }
                        PointF pageNumRealSize = page.getRealSize();
                        float realZoom;
                        float realSize;
                        // Scale pages use the union of their part areas and compare widths; other
                        // pages use the full bounds and compare heights.
                        if (page.isScalePage()) {
                            int partCount = page.getPartCount();
                            for (int i = 0; i < partCount; i++) {
                                RectF rectPartBound = page.getPagePartbounds(i);
                                if (rectF == null) {
                                    rectF = new RectF(rectPartBound);
                                } else {
                                    rectF.union(rectPartBound);
                                }
                            }
                            realZoom = rectF.width() / zoom;
                            realSize = pageNumRealSize.x;
                        } else {
                            rectF = new RectF(page.getBounds());
                            realZoom = rectF.height() / zoom;
                            realSize = pageNumRealSize.y;
                        }
                        // Displayed size at zoom 1 per document unit: a page 1528.3 px tall at
                        // zoom 1 and 842 units tall gives about 1.815, used to place annotation
                        // bounds in view coordinates.
                        float isZoom = realZoom / realSize;
                        rectF.set(rectF.left / zoom, rectF.top / zoom, rectF.right / zoom, rectF.bottom / zoom);
                        ShapeGeometry bound = new ShapeGeometry(page.index, rectF, rectF);
                        bounds.add(bound);

                        // A page whose list already has the current selection index is left
                        // untouched. A list with another index is re-indexed and its items updated
                        // in place; otherwise a new list is created and filled.
                        ShapeList shapeList = memoDataTable.get(pageNum);
                        boolean isUpdate;
                        if (shapeList != null) {
                            if (sheetIndex == shapeList.getIndex()) {
                                continue;
                            }
                            shapeList.setIndex(sheetIndex);
                            isUpdate = true;
                        } else {
                            shapeList = new ShapeList(new ArrayList<>(), sheetIndex);
                            memoDataTable.put(pageNum, shapeList);
                            isUpdate = false;
                        }
                        for (OPath annot : core.getDocument().getOfdPathAnnots(pageNum)) {
                            if (isUpdate) {
                                shapeList.updateItem(pageNum, annot.getID(), annot.getBound().getViewRectF(rectF.left, rectF.top, isZoom), false);
                            } else {
                                shapeList.addItem(pageNum, annot.getID(), rectF, annot.getBound().getViewRectF(rectF.left, rectF.top, isZoom), false);
                            }
                        }
                    }
                    // The array is sized by the number of visible pages.
                    isfKit.getSession().setPageAreas(bounds.toArray(new ShapeGeometry[size]), null);
                }
                isfKit.getSession().setShapeLists(memoDataTable);
            }
        });
    }

    public OWord getOWord() {
        if (core != null) {
            return core;
        }
        return null;
    }

    /**
     * Forces every visible bitmap to be rendered again, for example after annotations change.
     * Parts keep drawing their old pixels until reloaded, while thumbnails get key -1 and are
     * requested again by the next draw.
     */
    public void refreshViewRect() {
        for (int i = allPartPageView.size() - 1; i >= 0; i--) {
            allPartPageView.get(i).reload = true;
        }
        synchronized (this) {
            for (PagePartView v : allPageView) {
                v.key = -1;
            }
        }
        postInvalidate();
    }

    public float getZoom() {
        if (zoomModel != null) {
            return zoomModel.getZoom();
        } else {
            return 1f;
        }
    }

    public ShapeSurfaceView getIsfView() {
        return isfView;
    }

    /**
     * Puts the ink session into mode 3, the same value onTouchEvent compares the session state
     * with, and detaches the view so touches scroll the document again.
     */
    public void removeIsfView() {
        isfKit.setSessionMode(3);
        isfView = null;

    }

    /**
     * When isLand is true, returns the first visible page scanning from five pages before the
     * current one; otherwise returns the current index.
     */
    public int getPageToGoTo(boolean isLand) {
        if (!isLand) {
            return currentPageIndex;
        } else {
            RectF rectF = getViewRect();
            for (int i = Math.max(0, currentPageIndex - 5); i < pages.size(); i++) {
                Page page = pages.get(i);
                if (page.isVisible(rectF)) {
                    return i;
                }
            }
            return currentPageIndex;
        }
    }

    /**
     * Returns the view's top-left as a fraction of a page's size, in the form goToPage accepts. A
     * view at y 3750 on a page with top 3000 and height 1500 gives 0.5. In the non-landscape case
     * a view starting above the page gives 0 instead of a negative value.
     */
    public PointF getDistanceXY(boolean orientationFlag) {
        if (orientationFlag) {
            RectF rectF = getViewRect();
            for (int i = Math.max(0, currentPageIndex - 5); i < pages.size(); i++) {
                Page page = pages.get(i);
                if (page.isVisible(rectF)) {
                    float disXOut = 0f;
                    float disYout = 0f;
                    core.getPageSize(i);
                    RectF bound = page.getBounds();
                    disXOut = (rectF.left - bound.left) / bound.width();
                    disYout = (rectF.top - bound.top) / bound.height();
                    return new PointF(disXOut, disYout);
                }
            }
        } else {
            RectF rectF = getViewRect();
            Page page = pages.get(currentPageIndex);
            if (page != null && page.isVisible(rectF)) {
                float disXOut = 0f;
                float disYout = 0f;
                RectF bound = page.getBounds();
                disXOut = (rectF.left - bound.left) / bound.width();
                if (rectF.top > bound.top) {
                    disYout = (rectF.top - bound.top) / bound.height();
                }
                return new PointF(disXOut, disYout);
            }
        }
        return new PointF(0, 0);
    }

    /**
     * Converts an ink rectangle from zoom-1 view pixels to document units by dividing by
     * widthNoZoom / page width. For example, 1080 / 595 ≈ 1.815 turns left 181.5 into 100. The
     * scale 1/ratio set on the object passed to transform matches that division. The view then
     * redraws with the new annotation.
     */
    public int addPathAnnot(com.android.a.a.d.i inkPath, RectF rectF, int annotID, int pageNo) {
        ODocument oDocument = core.getDocument();
        Page page = pages.get(pageNo);
        PointF pointF = core.getPageSize(pageNo);
        float ratio = page.getWidthNoZoom() / pointF.x;
        RectF rect = new RectF(rectF.left / ratio, rectF.top / ratio, rectF.right / ratio, rectF.bottom / ratio);
        com.android.a.a.d.a writer = new com.android.a.a.d.a();
        double scale = 1.0f / ratio;
        writer.setScale(scale, scale);
        inkPath.transform(writer);
        int pathAnnot = oDocument.addPathAnnot(inkPath, rect, annotID, pageNo);
        refreshViewRect();
        return pathAnnot;
    }

    /**
     * Removes the annotation from the document and reloads the visible bitmaps so it disappears
     * from the screen.
     */
    public void removePathAnnot(int ID, int pageNo) {
        core.getDocument().removePathAnnot(pageNo, ID);
        refreshViewRect();
    }

    public Hashtable<Integer, ShapeList> getMemoData() {
        return memoDataTable;
    }

    public ODocument getODocument() {
        if (core != null) {
            return core.getDocument();
        }
        return null;
    }

    public boolean isCataloguesInitialized() {
        return isInitialized;
    }

    public void setCore(OWord mpdfCore) {
        this.core = mpdfCore;
    }

    public void stopScroller() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * Animates only if more than 250 ms have passed since the previous call; rapid repeated calls
     * stop any animation and move immediately.
     */
    public final void smoothScrollBy(int dx, int dy) {
        long duration = AnimationUtils.currentAnimationTimeMillis() - mLastScroll;
        if (duration > ANIMATED_SCROLL_GAP) {
            mScroller.startScroll(getScrollX(), getScrollY(), dx, dy);
            postInvalidate();
        } else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            scrollBy(dx, dy);
        }
        mLastScroll = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Stops scrolling and drops queued loads, then waits up to 25 × 100 ms for a running loader
     * task before recycling every bitmap. isDisposed makes drawing and touch handling stop at
     * once.
     */
    @Override
    public void dispose() {
        isDisposed = true;
        stopScroller();
        if (mLoadPages.size() > 0) {
            mLoadPages.clear();
        }
        if (mLoadPagesBlur.size() > 0) {
            mLoadPagesBlur.clear();
        }
        // 等待线程结束，最多等待线程2.5s，绝对多数时候不至于这么空
        int count = 0;
        while (loadThreadRunning && count < 25) {
            count++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        clearBitmapCache();
        isfView = null;
    }

    /**
     * Draws every visible page from its thumbnail, then overlays sharp part strips when not
     * zooming or flinging fast. It queues missing bitmaps and preloads the neighbour in the scroll
     * direction, stretches the zoom snapshot until parts are ready, and finally draws the page
     * label and scrollbar. Pages are scanned from ten before the current one until one lies 300 px
     * below the view.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isDisposed) return;

        float zoom = getZoom();
        RectF rect = getViewRect();
        canvas.save();
        canvas.clipRect(rect);

        // One readiness value decides the whole frame: when true, thumbnails and the zoom snapshot
        // are skipped and only sharp parts are drawn.
        boolean ready = clearBitmapReady();

        for (int i = Math.max(0, currentPageIndex - 10); i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page != null && page.isVisible(rect)) {
                RectF pageRect = page.getBounds();
                //currentPageIndex 当前页面
                if (currentPageIndex != page.getIndex()) {
                    // The current page changes only while scrolling: going up, to the page under
                    // the view's top centre; going down, to the page under its bottom centre.
                    if ((mScrollDirection == ScrollDirection.Up && pageRect.contains(rect.centerX(), rect.top))
                            || (mScrollDirection == ScrollDirection.Down && pageRect.contains(rect.centerX(), rect.bottom))) {
                        currentPageIndex = page.getIndex();
                        mEventListener.onCurrentPageIndex(currentPageIndex);
                    }
                }
                Bitmap bitmap = getPageBitmapByKey(page.getKey());
                if (bitmap != null) {
                    // A thumbnail is drawn only when parts are not all ready and the zoom snapshot
                    // does not already cover the whole view. It is scaled uniformly by the smaller
                    // of the width and height ratios and placed at the page's top-left.
                    if (!ready && !patchBmCoverView(zoom, rect)) {
                        mMatrix.reset();
                        float ratio = Math.min(pageRect.width() / bitmap.getWidth(), pageRect.height() / bitmap.getHeight());
                        mMatrix.setScale(ratio, ratio);
                        mMatrix.postTranslate(pageRect.left, pageRect.top);
                        canvas.drawBitmap(bitmap, mMatrix, null);
                    }
                } else {
                    // A missing thumbnail shows as a white page while it loads.
                    if (!ready) {
                        canvas.drawRect(pageRect, fillPaint);
                    }
                    LoadPageContent(page);
                }
                // Preloads one neighbouring thumbnail in the scroll direction, if it falls in the
                // load area. When stopped, only page 1 is preloaded, and only while page 0 is
                // being drawn.
                if (mScrollDirection == ScrollDirection.Down) {
                    if (page.getIndex() < pages.size() - 1 && pages.get(page.getIndex() + 1).isVisible(getPageLoadRect())) { // 只预先加载下一页面
                        LoadPageContent(pages.get(page.getIndex() + 1));
                    }
                } else if (mScrollDirection == ScrollDirection.Up) {
                    if (page.getIndex() >= 1 && pages.get(page.getIndex() - 1).isVisible(getPageLoadRect())) { // 只预先加载上一页面
                        LoadPageContent(pages.get(page.getIndex() - 1));
                    }
                } else {
                    if (page.getIndex() == 0 && pages.size() > 1) {
                        LoadPageContent(pages.get(1));
                    }
                }

                // Parts are neither drawn nor requested while zooming or while the last scroll
                // step exceeded 100 px, which keeps fast flings on thumbnails only.
                if (!(!inZoom && speedY <= 100)) {
                    continue;
                }
                canvas.save();
                canvas.clipRect(page.getBounds());
                for (int j = 0; j < page.getPartCount(); j++) {
                    if (!page.isPartVisible(rect, j)) {
                        continue;
                    }
                    long key = page.getPartKey(zoom, j);
                    bitmap = getPartBitmapByKey(key);
                    if (bitmap != null) {
                        // A cached part is drawn when all parts are ready or the view is not
                        // moving, and a part flagged for reload still draws its old pixels while
                        // its replacement loads.
                        if (ready || speedY == 0) {
                            canvas.drawBitmap(bitmap, null, page.getPartbounds(j), null);
                            if (getPartNeedReload(key)) {
                                LoadPagePart(page, j, zoom);
                            }
                        }
                    } else {
                        LoadPagePart(page, j, zoom);
                    }
                    // Requests the next strip in the scroll direction, continuing onto the first
                    // strip of the next page or the last strip of the previous one; LoadPagePart
                    // ignores out-of-range indices.
                    if (mScrollDirection == ScrollDirection.Down) {
                        if (j == page.getPartCount() - 1) {
                            if (page.getIndex() < pages.size() - 1) {
                                Page nextPage = pages.get(page.getIndex() + 1);
                                LoadPagePart(nextPage, 0, zoom);
                            }
                        } else {
                            LoadPagePart(page, j + 1, zoom);
                        }
                    } else if (mScrollDirection == ScrollDirection.Up) {
                        if (j == 0) {
                            if (page.getIndex() >= 1) {
                                Page prevPage = pages.get(page.getIndex() - 1);
                                LoadPagePart(prevPage, prevPage.getPartCount() - 1, zoom);
                            }
                        } else {
                            LoadPagePart(page, j - 1, zoom);
                        }
                    }
                }
                canvas.restore();
            } else {
                // Pages are stacked in order, so the first missing page, or the first page
                // starting more than 300 px below the view, ends the scan.
                if (page == null || page.getBounds().top > rect.bottom + 300) {
                    break;
                }
            }
        }

        // The snapshot stretches over the view until all parts are ready; the first ready frame
        // discards it and ends zoom mode.
        if (zoomPaint && !mPatchBmRect.isEmpty() && mPatchBm != null && !mPatchBm.isRecycled()) {
            if (!ready) {
                dst.left = mPatchBmRect.left * zoom;
                dst.top = mPatchBmRect.top * zoom;
                dst.right = (mPatchBmRect.left + mPatchBmRect.width()) * zoom;
                dst.bottom = (mPatchBmRect.top + mPatchBmRect.height()) * zoom;
                if (RectF.intersects(dst, rect)) {
                    mMatrix.reset();
                    float ratioX = dst.width() / mPatchBm.getWidth();
                    float ratioY = dst.height() / mPatchBm.getHeight();
                    mMatrix.setScale(Math.min(ratioX, ratioY), Math.min(ratioX, ratioY));
                    mMatrix.postTranslate(dst.left, dst.top);
                    canvas.drawBitmap(mPatchBm, mMatrix, null);
                }
            } else {
                inZoom = false;
                zoomPaint = false;
                mPatchBmRect.setEmpty();
            }
        }

        //页码条

        if (!inZoom && drawScrollBar) {
            // Page label such as "3/10" in a rounded box at the view's top-left; rect is in
            // scrolled coordinates, so it stays fixed on screen.
            String page = (currentPageIndex + 1) + "/" + core.getPageCount();
            final float textMeasureWidth = textPaint.measureText(page);
            float rightPadding = dip2px(getContext(), 5);
            RectF r4 = new RectF(rect.left + rightPadding, rect.top + 2 * rightPadding, rect.left + rightPadding + textMeasureWidth + 2 * rightPadding, rect.top + 2 * rightPadding + textPaint.getTextSize() + rightPadding);
            canvas.drawRoundRect(r4, 3, 3, pageTextPaint);
            canvas.drawText(page, r4.left + rightPadding, r4.top + rightPadding * 3.5F, textPaint);

        }


        // 每次刷新，都重绘滚动条
        if (!inZoom && drawScrollBar && mVScrollBarLength > 0) {
            // The thumb is placed at scrollY plus the view height times the scrolled fraction.
            // With 9600 px total, a 1920 px view and scrollY 3840, it starts at 3840 + 768 = 4608
            // and is 384 px long.
            float moveUp = getTopLimit();
            float currentOffsetY = getScrollY() - moveUp;
            float scrollbarWidth = dip2px(getContext(), 3);
            float scrollbarMarginEnd = dip2px(getContext(), 2);

            float scrollbarTop = getScrollY() + getHeight() * (currentOffsetY / totalHeight);

            float scrollbarLength = mVScrollBarLength;

            // Past the bottom, the thumb shrinks with the overscroll and sticks to the view
            // bottom. At SCROLL_OUT_MAX 300, a 150 px overscroll gives 150/300 × 384 = 192 px,
            // never below 5.
            if (scrollbarTop + scrollbarLength > (totalHeight + moveUp)) {
                float move2 = currentOffsetY + getHeight() - totalHeight;

                float move;
                if (move2 >= SCROLL_OUT_MAX - 1) {
                    move = SCROLL_OUT_MAX - 1;
                } else {
                    move = move2;
                }
                scrollbarLength = Math.max((SCROLL_OUT_MAX - move) / SCROLL_OUT_MAX
                        * mVScrollBarLength, 5);
                scrollbarTop = getScrollY() + getHeight() - scrollbarLength;
            } else {
                // Above the top, the thumb shrinks the same way and starts at the view's top. At
                // scrollY -90 it is (300 - 90)/300 × 384 = 268.8 px long.
                if (scrollbarTop < moveUp) {
                    float move2 = Math.abs(currentOffsetY);

                    float move;

                    if (move2 >= SCROLL_OUT_MAX - 1) {
                        move = SCROLL_OUT_MAX - 1;
                    } else {
                        move = move2;
                    }

                    scrollbarLength = Math.max((SCROLL_OUT_MAX - move)/
                            SCROLL_OUT_MAX * mVScrollBarLength, 5);
                    // 超出顶部时，滚动条的位置取滑动偏移量
                    scrollbarTop = currentOffsetY;
                }
            }
            canvas.drawRoundRect(new RectF(rect.right - scrollbarWidth - scrollbarMarginEnd, scrollbarTop,
                    rect.right - scrollbarMarginEnd, scrollbarTop + scrollbarLength), 2, 2, scrollPaint);
        }
        // Restores the canvas state saved before the clip at the start of the draw.
        canvas.restore();
    }

}
