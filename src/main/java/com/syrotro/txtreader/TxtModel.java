/*
 * Turns a plain text file into a list of Paragraph objects, one per line of the file, and groups
 * their lines into PageView pages of at most maxLineCount lines. It renders pages onto a Canvas,
 * edits the paragraph list in place, writes the text back in the detected encoding, and exports
 * pages to PDF. The constructor sets margins, builds paints and the visible area with init(), and
 * starts the thumbnail poller with initTask(). readFile() then parses the file and pages it.
 * Drawing goes drawPageBitmap, then slicePage, then draw. Any change of margins, font or size has
 * to be followed by resetPageAndParagraph() and calculatePage(), because the calculate methods
 * only append pages.
 */
package com.syrotro.txtreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.format.Time;
import android.widget.ImageView;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.syrotro.office.base.R;

import emo.commonkit.MeasureUtil;
import emo.main.FileHelper;
import emo.main.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.mozilla.universalchardet.UniversalDetector;

public class TxtModel {

    /**
     * Fallback charset. txtCode starts with it, and getFileEncode returns it when detection fails,
     * gives null, or names a charset outside the accepted families.
     */
    private static final String GBK = "GBK";
    public static final int DEFAULT_FONT_SIZE = 16;
    //每切换一遍字体放大后调节2
    public static final int FONT_SIZE_ZOOM_STEP = 2;
    /**
     * MIN_FONT_SIZE and MAX_FONT_SIZE bound the sp value passed to setFontSize. A value outside
     * 10..28 is ignored without any change, so paints and line height stay as they were.
     */
    public static final int MIN_FONT_SIZE = 10;
    public static final int MAX_FONT_SIZE = 28;
    /**
     * The night colours are read by init, setFontSize and setNightMode. EYE_BG_COLOR is used only
     * by setEyeMode, and getProtectEyeModeColor returns the same rgb separately.
     */
    private static final int NIGHT_BG_COLOR = Color.rgb(43, 43, 43);
    private static final int NIGHT_TEXT_COLOR = Color.rgb(126, 126, 126);
    private static final int EYE_BG_COLOR = Color.rgb(206, 224, 206);
    /**
     * 页面模式下页与页之间的间距
     */
    private static final int PAGE_MODEL_DRIVER_HEIGHT = 5;
    /**
     * Paragraphs are laid out in blocks of this many, with one paraLayoutFlag entry per block. For
     * example, 650 paragraphs give 650/300+1 = 3 flags, and paragraph 612 falls in block 612/300 =
     * 2.
     */
    private static final int PARA_LAYOUT_NUMBER = 300;
    /**
     * 最大任务数
     */
    private static int mMaxTask = 30;
    /**
     * Polled by the saveToPdf methods before each page, so an export stops at a page boundary.
     */
    public interface ITaskCancelled {
        boolean isTaskCancelled();
    }

            /**
             * 线程池
             */
            private ExecutorService mThreadPool;
            /**是否正在保存文档*/
             private boolean isSavingFile;
            /**
             * 任务队列
             */
             private LinkedList<Runnable> mTasks;
             /**
              * 后台轮询线程
              */
              private Thread mPoolThread;
              /**
               * Created on the poller thread inside initTask and null until that thread has run.
               * addTask waits on mSemaphore while it is still null.
               */
              private Handler mPoolThreadHandler;
               /**
                * 从线程池中获取一个线程
                */
                private volatile Semaphore mPoolSemaphore;
                private Context mContext;
                /**
                 * 让 线程池  等待 handler
                 */
                private volatile Semaphore mSemaphore = new Semaphore(0);
                /**
                 * While true, draw() outputs glyph outlines through getTextPath instead of
                 * drawText, and calculatePage always does full line breaking whatever the file
                 * size. The saveToPdf methods set it for the length of an export.
                 */
                private boolean isPrintModel;
                /**段落布局标志*/
                private boolean[] paraLayoutFlag;
                /**
                 * Checked once per read line in calculateParagraph. Setting it from another thread
                 * makes readFile return false at the next line.
                 */
                private boolean loadFileCanceled;
                /**
                 * Unzoomed page size in pixels. Drawing and scroll positions multiply it by zoom.
                 */
                private int pageHeight;
                private int pageWidth;
                /**
                 * 文档路径
                 */
                private String filePath;
                /**
                 * 左右下上边距
                 */
                private int marginLeft = 45;
                /**
                 * Margins are unzoomed pixels. initMargin overwrites all four according to the
                 * turn-view and page-model flags, and setMargin sets them directly.
                 */
                private int marginRight = 45;
                private int marginTop = 0;
                private int marginBottom = 0;
                /**
                 * 显示区域宽度和高度
                 */
                private int visibleWidth;
                /**
                 * Area left for text after margins, already multiplied by zoom. visibleWidth is
                 * the width lines are broken to, and visibleHeight sets how many lines fit on a
                 * page.
                 */
                private int visibleHeight;
                /**
                 * 文档大小
                 */
                private long fileLength;
                /**
                 * 字符编码
                 */
                private String txtCode = GBK;
                /**
                 * 显示方向，横向或纵向
                 */
                private int direction = 1;
                /**
                 * 是否翻页效果
                 */
                private boolean isTurnView;
                /**
                 * 每页最大行数
                 */
                private int maxLineCount;
                /**
                 * 实际行距
                 */
                private float lineHeight;
                /**
                 * May be null, as in getPrintTxtModelInstance. Most callbacks check it first.
                 */
                private TxtEventListener txtEventListener;
                /**
                 * 段落数据
                 */
                private List<Paragraph> allParagraphs = new ArrayList<>();
                /**
                 * 页数据
                 */
                private List<PageView> allPages = new ArrayList<>();
                /**
                 * Stored as the result of Utils.sp2px. getFontSize converts it back with
                 * Utils.px2sp.
                 */
                private int fontSize = 40;
                private int fontColor = Color.BLACK;
                private int currentPageIndex = 0;
                private Paint paint;
                private Paint paintBottom;
                private Paint paintLine;
                /**
                 * Running character offsets used while calculateParagraph reads the file. They
                 * count characters of the decoded text, not bytes of the file.
                 */
                private long startOffset;
                private long endOffset;
                /**
                 * A saved reading position: a paragraph index and a character offset.
                 * getPageIndexByParaIndex uses it to find the same place again after re-paging.
                 */
                private int firstParaCurrentPage;
                private long markOffset;
                /**
                 * Scale applied to paint size, visible area, margins and page bounds. setZoom only
                 * stores it, and repaintByScale applies it.
                 */
                private float zoom = 1;
                /**
                 * The bgRes resource scaled to the unzoomed page size. When it is null, draw fills
                 * with bgColor instead.
                 */
                private Bitmap bgBitmap;
                /**
                 * Sum of the vertical steps of all pages, written by setPageData4ScrollView and
                 * reset to 0 by resetSize.
                 */
                private float totalHeight = 0;
                /**
                 * Background resource id. A value of 0 or less means no background bitmap.
                 */
                private int bgRes;
                private int bgColor = Color.WHITE;
    private boolean isNightMode = false;
    private boolean isEyeMode = false;
    /**
     * In page model the scroll layout leaves PAGE_MODEL_DRIVER_HEIGHT pixels between pages, and
     * initMargin uses print-like margins.
     */
    private boolean isPageModel;
                private boolean mustSave = false;

                /**
                 * Created lazily by loadImageByIndex with the no-argument Handler constructor. It
                 * is therefore bound to the Looper of the thread that first calls that method.
                 */
                private Handler mHandler;
                /**
                 * Thumbnail cache keyed by the page index as a decimal string. Its size budget is
                 * in bytes, counted by sizeOf in initTask.
                 */
                private LruCache<String, Bitmap> mLruCache;

                /**
                 * Same as the full constructor with isPageModel false.
                 */
                public TxtModel(Context mContext, TxtEventListener txtEventListener, String filePath, int pageWidth, int pageHeight, int fontSize, int fontColor, boolean isTurnView) {
                    this(mContext, txtEventListener, filePath, pageWidth, pageHeight, fontSize, fontColor, isTurnView, false);
                }


                /**
                 * Order matters. isTurnView and txtEventListener must be set before initMargin,
                 * which reads them. initMargin must run before init, which derives visibleWidth,
                 * visibleHeight and maxLineCount from the margins. The file is not read here;
                 * readFile() does that.
                 */
                public TxtModel(Context mContext, TxtEventListener txtEventListener, String filePath, int pageWidth, int pageHeight, int fontSize, int fontColor, boolean isTurnView, boolean isPageModel) {
                    this.mContext = mContext;
                    this.txtEventListener = txtEventListener;
                    this.filePath = filePath;
                    this.pageHeight = pageHeight;
                    this.pageWidth = pageWidth;
                    this.fontSize = Utils.sp2px(mContext, fontSize);
                    this.fontColor = fontColor;
                    this.isTurnView = isTurnView;
                    this.isPageModel = isPageModel;
                    initMargin();

                    init();
                    initTask();
                }

                /**
                 * Stores the bitmap only when the key has no entry yet and the bitmap is non-null,
                 * so an existing cached thumbnail is never replaced.
                 */
                private void addBitmapToLruCache(String key, Bitmap bitmap) {
                    if (getBitmapFromLruCache(key) == null) {
                        if (bitmap != null) {
                            mLruCache.put(key, bitmap);
                        }
                    }
                }

                /**
                 * Shares its monitor with getTask. If the poller's handler is not yet built, it
                 * blocks on mSemaphore, whose only permit is released once by the poller thread.
                 * An interrupt is swallowed, and the method goes on to enqueue. The handler
                 * ignores the message content, and each message pulls exactly one task.
                 */
                private synchronized void addTask(Runnable runnable) {
                    try {
                        // 请求一个信号量  在initTask内部的handler初始化之后 才会有信号量
                        if (mPoolThreadHandler == null)
                            mSemaphore.acquire();
                    } catch (InterruptedException e) {
                    }
                    mTasks.add(runnable);
                    // 执行了线程轮询
                    mPoolThreadHandler.sendEmptyMessage(272);
                }

                /**
                 * 重新分页
                 */
                private synchronized void adjustPage() {
                    // Re-pages the existing paragraphs from their current line counts. Once blocks
                    // are broken these are the real counts, not the estimates. PageView objects
                    // are reused by position, new ones are appended as needed, and surplus ones at
                    // the end are removed. allPages must hold at least one page, because get(0) is
                    // read first. Synchronized so two re-pagings cannot interleave.
                    PageView currentPage = allPages.get(0);

                    if (currentPage == null) {
                        return;
                    }

                    // Clears the reused page so it fills again from the first paragraph.
                    currentPage.reset(maxLineCount);
                    int tp = 0;
                    int size = allParagraphs.size();

                    for (int i = 0; i < size; i++) {
                        Paragraph paragraph = allParagraphs.get(i);
                        int lineCount = paragraph.getLineCount();
                        for (int j = 0; j < lineCount; j++) {
                            // A page is closed only when the next line does not fit. Its start and
                            // end offsets are fixed at that moment, before moving on.
                            if (currentPage.isFull()) {
                                setPageStartAndEndOffset(currentPage);
                                tp++;
                                if (tp < allPages.size()) {
                                    currentPage = allPages.get(tp);
                                } else {
                                    currentPage = new PageView(tp, maxLineCount);
                                    allPages.add(currentPage);
                                }
                                currentPage.reset(maxLineCount);
                            }

                            currentPage.addLine(paragraph.getParaIndex(), j);
                            // The final page never becomes full by itself, so its offsets are set
                            // after its last line.
                            if (i == size - 1 && j == lineCount - 1) {
                                setPageStartAndEndOffset(currentPage);
                            }
                        }
                    }

                    // Drops pages left over from an earlier, longer paging. For example, with 10
                    // old pages and the last line now on page 6, indexes 9, 8 and 7 are removed,
                    // and the loop stops at the first page that is not past the current one.
                    for (int i = allPages.size() - 1; i > 0; i--) {
                        PageView next = allPages.get(i);
                        if (next.getPageIndex() > currentPage.getPageIndex()) {
                            allPages.remove(i);
                        } else {
                            break;
                        }
                    }
                    // 给每页赋值

                    if (!isTurnView) {
                        // Page positions are only needed for the scrolling view. Turn view shows
                        // one page at a time.
                        setPageData4ScrollView();
                    }
                    // Lets the view refresh after page boundaries moved.
                    if (txtEventListener != null) {
                        txtEventListener.onCallback(TxtEventListener.CallbackType.LayoutChange);
                    }
                }


    /**
     * Read-mode paging for large files: every paragraph's line count is estimated from its
     * measured width; slicePage() breaks the lines of an area when it is shown and repages with
     * adjustPage() where the estimate was wrong.
     */
    private void calculatePageFast() {
        calculatePageFastForEdit(true);
    }

    /**
     * Edit-time fast paging. A paragraph that already has a line count, such as one just re-broken
     * after an edit, keeps it, and only paragraphs reporting 0 get the width estimate.
     */
    private void calculatePageFastForEdit() {
        calculatePageFastForEdit(false);
    }

                /**
                 * Paging for large files. A paragraph with no known line count (every paragraph when
                 * estimateAll, as in read mode) gets an estimate from its measured width divided by visibleWidth. This is the ceiling,
                 * so an empty paragraph gives 0 lines and adds nothing to any page.
                 */
                private void calculatePageFastForEdit(boolean estimateAll) {

                    PageView p = new PageView(0, maxLineCount);
                    allPages.add(p);
                    int size = allParagraphs.size();
                    int tp = 0;
                    for (int i = 0; i < size; i++) {
                        Paragraph next = allParagraphs.get(i);
                        String text = next.text;
                        int add = estimateAll ? 0 : next.getLineCount();
                        if (add == 0) {
                            // Worked example: text measuring 1000 px with visibleWidth 300 gives
                            // ceil(3.33) = 4 estimated lines. The estimate is kept in
                            // reckonLineCount, and the real breaking happens later, block by
                            // block, in layoutParaBat.
                            add = (int) Math.ceil(paint.measureText(text) / (float) visibleWidth);
                            next.reckonLineCount = add;
                        }
                        for (int j = 0; j < add; j++) {
                            if (p.isFull()) {
                                setPageStartAndEndOffset(p);
                                p = new PageView(++tp, maxLineCount);
                                allPages.add(p);
                            }

                            // Each line is recorded on the page as a pair of paragraph index and
                            // line index within that paragraph.
                            p.addLine(next.getParaIndex(), j);
                            if (i == size - 1 && j == add - 1) {
                                setPageStartAndEndOffset(p);
                            }
                        }
                    }
                    // 给每页赋值

                    if (!isTurnView) {
                        setPageData4ScrollView();
                    }
                }

    /**
     * Full paging. Every paragraph is broken to visibleWidth right away, so the counts are exact
     * and no later adjustPage is needed. calculatePage uses it for files up to 1 MiB and always in
     * print mode.
     */
    private void calculatePageNormal() {
        PageView p = new PageView(0, maxLineCount);
        allPages.add(p);
        int size = allParagraphs.size();
        int tp = 0;
        for (int i = 0; i < size; i++) {
            Paragraph next = allParagraphs.get(i);
            // breakText4SmallFile performs the break with the current paint and returns the number
            // of lines produced.
            int add = next.breakText4SmallFile(paint, visibleWidth);
            next.reckonLineCount = add;
            for (int j = 0; j < add; j++) {
                if (p.isFull()) {
                    setPageStartAndEndOffset(p);
                    p = new PageView(++tp, maxLineCount);
                    allPages.add(p);
                }
                // 给每页的每行赋值 参数为 段落索引 行索引
                p.addLine(next.getParaIndex(), j);
                if (i == size - 1 && j == add - 1) {
                    setPageStartAndEndOffset(p);
                }
            }
        }
        // 给每页赋值
        if (!isTurnView) {
            setPageData4ScrollView();
        }
    }

    /**
     * 有计算出行数的分页法
     */
    private void calculatePageNormalForEdit() {
        PageView p = new PageView(0, maxLineCount);
        allPages.add(p);
        int size = allParagraphs.size();
        int tp = 0;

        for (int i = 0; i < size; i++) {
            Paragraph next = allParagraphs.get(i);
            // A count of 0 means the paragraph has not been broken since its layout was reset.
            // Only those paragraphs are broken here, which keeps edit-time paging cheaper than
            // calculatePageNormal.
            int add = next.getLineCount();

            if (add == 0) {
                add = next.breakText4SmallFile(paint, visibleWidth);
                next.reckonLineCount = add;
            }

            for (int j = 0; j < add; j++) {
                if (p.isFull()) {
                    setPageStartAndEndOffset(p);
                    p = new PageView(++tp, maxLineCount);
                    allPages.add(p);
                }
                p.addLine(next.getParaIndex(), j);
                if (i == size - 1 && j == add - 1) {
                    setPageStartAndEndOffset(p);
                }
            }
        }

        if (!isTurnView) {
            setPageData4ScrollView();
        }
    }



    /**
     * Parses the file into paragraphs. It returns false when the file is missing or loading is
     * cancelled, and true after a full read. Offsets are cumulative character counts. For example,
     * "ab\ncd" gives "ab\n" at [0,3) and "cd\n" at [3,6), and the last text is then trimmed to
     * "cd".
     */
    private boolean calculateParagraph() {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        fileLength = file.length();

        // The charset is found in a separate pass over the same file before decoding starts, so
        // large files are opened twice.
        txtCode = getFileEncode(file);

        FileInputStream fileIn = null;
        LongTextBufferReader reader = null;
        int tp = 0;
        try {
            fileIn = new FileInputStream(filePath);
            //输入流转换为字符串
            reader = new LongTextBufferReader(new InputStreamReader(fileIn, txtCode));
            startOffset = 0;
            while (reader.ready()) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                // Returning here leaves the paragraphs read so far in allParagraphs.
                if (loadFileCanceled) {
                    return false;
                }

                // NUL characters become spaces. The length is unchanged, so offsets stay
                // consistent with the text.
                line = line.replaceAll("\0", " ");
                // The line terminator removed by readLine is put back as a single "\n". save()
                // writes paragraph texts back to back, so this newline is what separates lines in
                // the saved file.
                line += "\n";
                //第一个line时，参数为 0和长度
                endOffset = startOffset + line.length();
                Paragraph tempParagraph = new Paragraph(line, startOffset, endOffset, tp++);
                allParagraphs.add(tempParagraph);
                startOffset = endOffset;
            }
            // An empty file still yields one empty paragraph, so paging and drawing always have a
            // paragraph to work on. isEmpty() recognises this case.
            if (allParagraphs.size() == 0) {
                Paragraph tempParagraph = new Paragraph("", 0, 1, 0);
                allParagraphs.add(tempParagraph);
            } else {
                //去掉文本最后一行的\n
                Paragraph last = allParagraphs.get(allParagraphs.size() - 1);
                // Removes the newline added to the last line, so saving does not append a
                // terminator that the file may not have had.
                last.text = last.text.substring(0, last.text.length() - 1);
            }

            // One flag per block of PARA_LAYOUT_NUMBER paragraphs. All flags start false, meaning
            // no block has been broken into lines yet.
            paraLayoutFlag = new boolean[allParagraphs.size()/PARA_LAYOUT_NUMBER + 1];

            return true;
        } catch (OutOfMemoryError err) {
            allParagraphs.clear();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 出错时以布局标志是否已存在作为结果
        return paraLayoutFlag != null;
    }

                /**
                 * Paints one page: background, then the text lines, then the turn-view footer.
                 * When direction is not 1, the clip width and height are swapped. Worked example
                 * for the baseline: lineHeight 60, ascent -38 and descent 10 give h1 = 48 and
                 * offset = 6, so the first baseline is at top + 6 + 38 = 44 and each further line
                 * is 60 lower.
                 */
                private void draw(Canvas canvas, int currentPageIndex, Vector<String> lines) {
                    if (lines.size() > 0) {
                        canvas.save();
                        float w;
                        float h;

                        if (direction == 1) {
                            w = pageWidth * zoom;
                            h = pageHeight * zoom;
                        } else {
                            w = pageHeight * zoom;
                            h = pageWidth * zoom;
                        }

                        // Keeps text and background inside the (zoomed) page, even when the canvas
                        // is larger, as with a thumbnail bitmap.
                        canvas.clipRect(0, 0, w, h);

                        if (bgBitmap == null) {
                            canvas.drawColor(bgColor);
                        } else {
                            canvas.drawBitmap(bgBitmap, 0, 0, null);
                        }

                        float paddingTop = marginTop * zoom;

                        float startX = marginLeft * zoom;
                        float startY = 0;
                    float offset = 0;
                    Paint.FontMetrics fm = paint.getFontMetrics();

                    // Glyph box height. When the stretched lineHeight is taller, the extra space
                    // is split above and below each line.
                    float h1 = Math.abs(fm.ascent) + Math.abs(fm.descent);

                    if (lineHeight > h1) {
                        offset = (lineHeight - h1) / 2;
                    }

                    startY = paddingTop + offset;
                    startY += Math.abs(fm.ascent);

                    float xPos;
                    float yPos = startY;
                    String line;
                    Iterator<String> iterator = lines.iterator();
                    Path path = new Path();
                    while (iterator.hasNext()) {
                            line = iterator.next();
                            xPos = startX;
                            //打印模式下以路径方式绘制文字
                            if (isPrintModel) {
                                paint.getTextPath(line, 0, line.length(), xPos, yPos, path);
                                canvas.drawPath(path, paint);
                                path.reset();
                            } else {
                                canvas.drawText(line, xPos, yPos, paint);
                            }
                            yPos += lineHeight;
                        }
                        canvas.restore();
                    }


                    // The turn-view footer shows the clock on the left and "current/total" on the
                    // right. It uses paintBottom, which is half the font size, and unzoomed
                    // positions.
                    if (isTurnView) {
                        int pageCount = allPages.size();
                    DecimalFormat def = new DecimalFormat("#0.0");
                    String pageCur = (currentPageIndex + 1) + "/" + allPages.size();

                    Time time = new Time();
                    time.setToNow();
                    String timeStr;
                    // Pads single-digit minutes, so 14:05 prints as "14 : 05" and not "14 : 5".
                    if (time.minute < 10) {
                        timeStr = time.hour + " : 0";
                    } else {
                        timeStr = time.hour + " : ";
                    }
                    timeStr += time.minute;

                    int leftX = marginLeft + 20;
                    // Despite its name this is a width: the page counter's width plus leftX.
                    // Drawing at pageWidth minus this width puts the counter's right edge leftX
                    // pixels from the right side.
                    int bottomY = (int) paintBottom.measureText(pageCur) + leftX;
                    Paint.FontMetrics fm = paintBottom.getFontMetrics();
                    // fm.top is negative, so the baseline sits |top| below the top of the bottom
                    // margin, and the footer is drawn inside that margin.
                    float startY = pageHeight - marginBottom - fm.top;
                    canvas.drawText(timeStr, leftX, startY, paintBottom);
                    //（边距 - 字体） 作为右边的x
                    canvas.drawText(pageCur, pageWidth - bottomY, startY, paintBottom);
                }
            }

                private Bitmap getBitmapFromLruCache(String key) {
                    return mLruCache.get(key);
                }

    /**
     * Feeds the file in 4096-byte chunks to juniversalchardet's UniversalDetector until it is done
     * or the file ends. The detected name is kept only if its upper-case form contains ANSI, GBK,
     * UNICODE or UTF. For example, "UTF-8" is kept, while "WINDOWS-1252", "BIG5" or "GB18030" all
     * fall back to GBK.
     */
    private static String getFileEncode(File file) {
        if (!file.exists()) {
            return GBK;
        }

        byte[] buff = new byte[4096];
        int readByte;
        String encode = GBK;

        try {
            FileInputStream in = new FileInputStream(file);
            UniversalDetector detector = new UniversalDetector(null);
            //用于检查编码类型
            while ((readByte = in.read(buff)) > 0 && !detector.isDone()) {
                detector.handleData(buff, 0, readByte);
            }

            detector.dataEnd();
            encode = detector.getDetectedCharset();
            detector.reset();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return GBK;
        }

        if (encode == null) {
            encode = GBK;
        }

        String upperEncode = encode.toUpperCase();
        if (upperEncode.contains("ANSI") || upperEncode.contains(GBK) || upperEncode.contains("UNICODE")
                || upperEncode.contains("UTF")) {
            return encode;
        } else {
            return GBK;
        }
    }

    /**
     * Raw line height is 1.5 times the font size, with the half rounded down. For example, 40
     * gives 60 and 41 gives 61. getMaxLineCount later stretches it.
     */
    private float getLineHeight(Paint paint, int fontSize) {
        //计算行高
        return fontSize + (int) (fontSize / 2f);
    }

                /**
                 * Counts the lines that fit while the remaining height is strictly greater than
                 * lineHeight, then widens lineHeight so that count exactly fills visibleHeight.
                 * For example, 1000 and 60 give 16 lines at 62.5. With an exact fit such as 960
                 * and 60 it stops at 15 lines of 64. It reads and overwrites lineHeight, so every
                 * caller first resets lineHeight with getLineHeight; a second call on the
                 * stretched value would count fewer lines.
                 */
                private int getMaxLineCount() {
                    int visibleHeight = this.visibleHeight;
                    int count = 0;
                    while (visibleHeight > lineHeight) {
                        visibleHeight -= lineHeight;
                        count++;
                    }

                    // When visibleHeight is not above lineHeight, count is 0 and this float
                    // division makes lineHeight infinite.
                    lineHeight = ((float) this.visibleHeight / (float) count);
                    return count;
                }

                /**
                 * Maps a line number within a page to an absolute character offset. Each entry in
                 * mLines is a pair of start and end offsets relative to the paragraph start. It
                 * returns 0 when the page or a paragraph is missing or not yet broken. A line
                 * number past the page's lines falls back to the page's first line.
                 */
                private long getPageLineOffset(int pageIndex, int lineIndex) {
                    PageView currentPage = getPage(pageIndex);
                    if (currentPage == null) {
                        return 0;
                    }

                    int startParaIndex = currentPage.getStartParaIndex();
                    int endParaIndex = currentPage.getEndParaIndex();
                    int startLineIndex = currentPage.getStartLineIndex_startPara();
                    int endLineIndex = currentPage.getEndLineIndex_endPara();

                    // Single-paragraph page: the page's lines are consecutive entries of that
                    // paragraph's line list, starting at startLineIndex.
                    if (startParaIndex == endParaIndex) {
                        Paragraph paragraph = getParagraph(startParaIndex);
                        if (paragraph == null) {
                            return 0;
                        }

                        List<int[]> lines = paragraph.mLines;
                        if (lines == null || lines.size() == 0) {
                            return 0;
                        }

                        int[] line = null;
                        if (lines.size() > startLineIndex + lineIndex) {
                            line = lines.get(startLineIndex + lineIndex);
                        } else {
                            line = lines.get(startLineIndex);
                        }
                        return paragraph.getStartOffset() + line[0];
                    } else {
                        // Multi-paragraph page: every line on the page is collected in order as a
                        // Line with absolute offsets, so lineIndex can index straight into the
                        // list.
                        List<Line> lines = new LinkedList<Line>();
                        for (int i = startParaIndex; i <= endParaIndex; i++) {
                            Paragraph paragraph = getParagraph(i);
                            if (paragraph == null) {
                                return 0;
                            }

                            List<int[]> mLines = paragraph.mLines;
                            if (mLines == null || mLines.size() == 0) {
                                return 0;
                            }

                            if (i == startParaIndex) {
                                for (int j = startLineIndex; j < mLines.size(); j++) {
                                    int[] line = mLines.get(j);
                                    long startOffset = paragraph.getStartOffset() + line[0];
                                    long endOffset = paragraph.getStartOffset() + line[1];
                                    lines.add(new Line(i, startOffset, endOffset));
                                }
                            } else if (i == endParaIndex) {
                                // The end paragraph contributes only lines up to endLineIndex. If
                                // it has fewer broken lines than that, the result is 0.
                                for (int j = 0; j <= endLineIndex; j++) {
                                    if (j >= mLines.size()) {
                                        return 0;
                                    }

                                    int[] line = mLines.get(j);
                                    long startOffset = paragraph.getStartOffset() + line[0];
                                    long endOffset = paragraph.getStartOffset() + line[1];
                                    lines.add(new Line(i, startOffset, endOffset));
                                }
                            } else {
                                for (int j = 0; j < mLines.size(); j++) {
                                    int[] line = mLines.get(j);
                                    long startOffset = paragraph.getStartOffset() + line[0];
                                    long endOffset = paragraph.getStartOffset() + line[1];
                                    lines.add(new Line(i, startOffset, endOffset));
                                }
                            }
                        }

                        Line targetLine = null;
                        if (lines.size() > lineIndex) {
                            targetLine = lines.get(lineIndex);
                        } else {
                            targetLine = lines.get(0);
                        }
                        return targetLine.getStartOffset();
                    }
                }

                /**
                 * Block number used to index paraLayoutFlag, for example paragraph 612 is in block
                 * 2.
                 */
                private int getParaAreaIndex(int paraIndex) {
                    return paraIndex / PARA_LAYOUT_NUMBER;
                }


    /**
     * Builds a model for printing with a page-model layout. Worked numbers for dpi 480: dp =
     * 4800/254 = 18 (integer division) and dpi2dp = 6.667, so the page is 18*210/6.667 = 567 by
     * 18*297/6.667 = 801. setMargin then replaces the margins from initMargin and reruns init, and
     * readFile loads the file synchronously on the calling thread.
     */
    public static TxtModel getPrintTxtModelInstance(Context mContext, String filePath, int fontColor) {
        final int printPixel = 254;
        int dpi = mContext.getResources().getDisplayMetrics().densityDpi;
        int dp = 10 * dpi / printPixel;
        float dpi2dp = dpi / 72f;
        PointF mPageSize = new PointF(dp * 210, dp * 297);
        int pageWidth = (int) (mPageSize.x / dpi2dp);
        int pageHeight = (int) (mPageSize.y / dpi2dp);

        double textSizePt = 10.5;
        int textSize = (int) (MeasureUtil.pixelsPerPoint * textSizePt);
        int marginLeft = (int) (90 * MeasureUtil.pixelsPerPoint / dpi2dp);
        int margeTop = (int) (72 * MeasureUtil.pixelsPerPoint / dpi2dp);
        // textSize is converted with px2sp, and the constructor converts back with sp2px. Because
        // setFontSize is not used, the MIN/MAX range check does not apply to this size.
        TxtModel txtModel = new TxtModel(mContext, null, filePath, pageWidth, pageHeight, Utils.px2sp(mContext, textSize), fontColor, false, true);
        txtModel.setMargin(marginLeft, margeTop, marginLeft, margeTop);
        txtModel.setPrintModel(true);
        txtModel.readFile();
        return txtModel;
    }

    /**
     * 取出一个任务，超出最大任务数时丢弃最早的任务
     */
    private synchronized Runnable getTask() {
        if (mTasks.size() > 0) {
            while (mTasks.size() > mMaxTask) {
                mTasks.removeFirst();
            }
            return mTasks.removeLast();
        }
        return null;
    }

    /**
     * Rebuilds the text and footer paints from fontSize, zoom and night mode, then derives the
     * visible area and maxLineCount. It does not re-page, so callers that change geometry must
     * page again. The footer paint uses half the unzoomed font size and fontColor even in night
     * mode.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(fontSize * zoom);
        paint.setColor(isNightMode ? NIGHT_TEXT_COLOR : fontColor);
        // lineHeight must be reset here before getMaxLineCount, which reads it and stretches it.
        lineHeight = getLineHeight(paint, (int) (fontSize * zoom));

        paintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBottom.setTextAlign(Paint.Align.LEFT);
        paintBottom.setTextSize(fontSize >> 1);
        paintBottom.setColor(fontColor);

        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(Color.LTGRAY);

        visibleWidth = (int) (pageWidth * zoom - marginLeft * zoom - marginRight * zoom);
        visibleHeight = (int) (pageHeight * zoom - marginTop * zoom - marginBottom * zoom);
        maxLineCount = getMaxLineCount();
    }

    /**
     * Turn view takes precedence over page model. Turn view gets 20pt sides, a top margin from the
     * listener (0 without one) and a 30pt bottom. Page model gets 90pt sides and 72pt top and
     * bottom. Otherwise the sides are 45 px and the top and bottom are 0.
     */
    private void initMargin() {
        if (isTurnView) {
            marginLeft = marginRight = (int) (MeasureUtil.pixelsPerPoint * 20.0F);
            marginTop = txtEventListener != null ? txtEventListener.getTurnViewMarginTop() : 0;
            marginBottom = (int) (MeasureUtil.pixelsPerPoint * 30.0F);
        } else if (isPageModel) {
            marginLeft = marginRight = (int) (MeasureUtil.pixelsPerPoint * 90.0F);
            marginTop = marginBottom = (int) (MeasureUtil.pixelsPerPoint * 72.0F);
        } else {
            marginRight = 45;
            marginLeft = 45;
            marginBottom = 0;
            marginTop = 0;
        }
    }

    /**
     * Starts a poller thread with its own Looper. Each message on it takes one task with getTask,
     * hands it to a two-thread pool, then takes a mPoolSemaphore permit, which the task gives back
     * after posting its bitmap. With two permits the poller blocks on the third dispatch until a
     * running task finishes. mThreadPool, mPoolSemaphore and mTasks are assigned after start(),
     * and the handler uses them only when a message arrives, which only addTask sends.
     */
    private void initTask() {
        // Locks on the class object, so initTask calls of different instances run one at a time.
        synchronized (TxtModel.class) {
            // 后台轮询线程，收到消息后从任务队列取任务交给线程池
            mPoolThread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    mPoolThreadHandler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            Runnable runnable = getTask();
                            if (runnable != null) {
                                mThreadPool.execute(runnable);
                                try {
                                    mPoolSemaphore.acquire();
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    };
                    // handler 初始化完成，释放信号量
                    mSemaphore.release();
                    Looper.loop();
                }
            };
            mPoolThread.start();
            // The budget is a thirty-second of the VM's maximum heap, in bytes, because sizeOf
            // returns bytes. For example, 256 MiB gives 8 MiB, enough for two 1080x1920 RGB_565
            // bitmaps of 2160*1920 = 4147200 bytes each.
            int cacheSize = (int) Runtime.getRuntime().maxMemory() / 32;
            mLruCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
            mThreadPool = Executors.newFixedThreadPool(2);
            mPoolSemaphore = new Semaphore(2);
            mTasks = new LinkedList<>();
        }
    }

                /**
                 * True for characters in the CJK ideograph blocks and also in the CJK symbols,
                 * general punctuation and half/full-width form blocks. So '—' (U+2014) or '，'
                 * counts, while ASCII letters and digits do not.
                 */
                public static boolean isChinese(char c) {
                    Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
                    if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                            || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                            || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                            || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                            || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                            || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                        return true;
                    }
                    return false;
                }

                //纯中文
                public static boolean isChinese2(char ch) {
                    // Only U+4E00..U+9FBB, part of the CJK Unified Ideographs block. Punctuation
                    // and full-width forms give false, unlike isChinese.
                    if (ch >= 0x4e00 && ch <= 0x9fbb)
                        return true;
                    return false;
                }

                //数字
                public static boolean isNumber(char ch) {
                    // ASCII '0'..'9' only. Full-width digits give false.
                    if (ch >= 0x30 && ch <= 0x39)
                        return true;
                    return false;
                }

                /**
                 * ASCII 'A'..'Z' only.
                 */
                public static boolean isUpperEn(char ch) {
                    if (ch >= 0x41 && ch <= 0x5A)
                        return true;
                    return false;
                }

                /**
                 * ASCII 'a'..'z' only.
                 */
                public static boolean isLowerEn(char ch) {
                    if (ch >= 0x61 && ch <= 0x7A)
                        return true;
                    return false;
                }

                /**
                 * Breaks every not-yet-broken paragraph of one block into lines. For example,
                 * block 2 of 650 paragraphs covers 600..649, because the end is clamped to the
                 * last paragraph. The flag is set even if some break reports failure. A false
                 * return tells the caller that the line counts may have changed and adjustPage is
                 * needed.
                 */
                private boolean layoutParaBat(int pareAreaIndex) {
                    int startPara = Math.max(pareAreaIndex * PARA_LAYOUT_NUMBER, 0);
                    int endPara = Math.min(startPara + PARA_LAYOUT_NUMBER - 1, allParagraphs.size() - 1);
                    boolean calculateAll = true;
                    for (int i = startPara; i <= endPara; i++) {
                        Paragraph paragraph = allParagraphs.get(i);
                        // Paragraphs broken earlier, for example by an edit or by
                        // getPageIndexByPara, are not broken again.
                        if (!paragraph.breakTextOk()) {
                            if (!paragraph.breakText(paint, visibleWidth)) {
                                calculateAll = false;
                            }
                        }
                    }
                    paraLayoutFlag[pareAreaIndex] = true;
                    return calculateAll;
                }
        
                /**
                 * Renumbers paragraphs from startPara onward and chains their offsets, starting
                 * from startPara's current start offset. For example, a start of 100 and texts of
                 * length 5 and 3 give [100,105) and [105,108). Only the first paragraph's start
                 * needs to be right beforehand, and edit methods set it before calling.
                 */
                private void recalculateParagraph(int startPara) {
                    if (startPara >= allParagraphs.size()) {
                        return;
                    }
                    long startOffset = allParagraphs.get(startPara).getStartOffset();
                    for (int i = startPara; i < allParagraphs.size(); i++) {
                        Paragraph now = allParagraphs.get(i);
                        now.setParaIndex(i);
                        now.setStartOffset(startOffset);
                        startOffset += now.text.length();
                        now.setEndOffset(startOffset);
                    }
                }

                /**
                 * Order matters. Fonts and lineHeight come first, then the visible area and
                 * maxLineCount for the new size, then pages and layouts are cleared. Only then is
                 * the model paged again and the block holding the saved reading position laid out.
                 */
                private void resetFontAndPageSize(int fontSize, int pageWidth, int pageHeight) {
                    setFontSize(fontSize);
                    resetSize(pageWidth, pageHeight);
                    resetPageAndParagraph();
                    calculatePage();
                    layoutParaByPageIndex(getPageIndexByParaIndex());
                }

                /**
                 * Stacks pages vertically for the scrolling view. For example, pageHeight 800 at
                 * zoom 1.5 in page model gives pages 1200 tall placed every (int)(805*1.5) = 1207
                 * pixels. totalHeight is page count times that step, so it includes the gap after
                 * the last page.
                 */
                private void setPageData4ScrollView() {
                    int pageHeight = (int) (this.pageHeight * (zoom * 100) / 100);
                    int split = (int) ((this.pageHeight + (isPageModel ? PAGE_MODEL_DRIVER_HEIGHT : 0)) * (zoom * 100) / 100);
                    int size = allPages.size();
                    int startY = 0;
                    PageView next;
                    for (int i = 0; i < size; i++) {
                        next = allPages.get(i);
                        next.setSize(pageWidth * zoom, pageHeight);
                        next.setTop(startY);
                        next.setBounds(0, startY, pageWidth * zoom, startY + pageHeight);
                        startY += split;
                    }
                    totalHeight = startY;
                }

                /**
                 * The page's start is its first paragraph's start plus the first offset of the
                 * page's first line. Its end is the last paragraph's start plus the second offset
                 * of the page's last line. Both paragraphs must exist, because getParagraph
                 * returns null out of range and it is dereferenced directly.
                 */
                private void setPageStartAndEndOffset(PageView cur) {
                    Paragraph firstParagraph = getParagraph(cur.getStartParaIndex());
                    long startOffset = firstParagraph.getStartOffset() + firstParagraph.getLinePos(cur.getStartLineIndex_startPara())[0];
                    Paragraph lastParagraph = getParagraph(cur.getEndParaIndex());
                    long endOffset = lastParagraph.getStartOffset() + lastParagraph.getLinePos(cur.getEndLineIndex_endPara())[1];
                    cur.setStartOffset(startOffset);
                    cur.setEndOffset(endOffset);
                }

                /**
                 * Fills lines with the text lines of one page. The index is clamped to the valid
                 * range. The blocks holding the page's first and last paragraph are broken first.
                 * If breaking changed any count, the model is re-paged and the method runs again.
                 * Because layoutParaBat sets flags even on failure, the retry breaks only blocks
                 * the re-paged page newly reaches.
                 */
                private void slicePage(int pageIndex, Vector<String> lines) {
                    if (allPages.size() == 0 || allParagraphs.size() == 0) {
                        return;
                    }

                    if (pageIndex >= allPages.size()) {
                        pageIndex = allPages.size() - 1;
                    }

                    if (pageIndex < 0) {
                        pageIndex = 0;
                    }

                    PageView currentPage = allPages.get(pageIndex);
                    // Guards against a list whose positions and page numbers disagree. In that
                    // case lines is left unchanged.
                    if (currentPage == null || currentPage.getPageIndex() != pageIndex) {
                        return;
                    }

                    int startParaAreaIndex = getParaAreaIndex(currentPage.getStartParaIndex());
                    int endParaAreaIndex = getParaAreaIndex(currentPage.getEndParaIndex());

                    boolean blnLayout = false;
                    // Short-circuit evaluation: layoutParaBat runs only for an unflagged block.
                    // Usually both ends are in the same block, so the second test is just a flag
                    // hit.
                    blnLayout = paraLayoutFlag[startParaAreaIndex] || layoutParaBat(startParaAreaIndex);
                    blnLayout = (paraLayoutFlag[endParaAreaIndex] || layoutParaBat(endParaAreaIndex)) && blnLayout;

                    if (!blnLayout) {
                        adjustPage();
                        slicePage(pageIndex, lines);
                        return;
                    }

                    // Cleared only after layout has settled, so the recursive call above is what
                    // fills the caller's vector.
                    lines.clear();
                    for (int i = currentPage.getStartParaIndex(); i <= currentPage.getEndParaIndex(); i++) {
                        Paragraph paragraph = allParagraphs.get(i);
                        Vector<String> currentLines = paragraph.getLines();
                        for (int j = 0; j < currentLines.size(); j++) {
                            String line = null;
                            // Selection rule: a page within one paragraph takes lines
                            // startLine..endLine. The first paragraph of a longer page takes lines
                            // from startLine on, middle paragraphs give all their lines, and the
                            // last takes lines up to endLine.
                            if (i == currentPage.getStartParaIndex()) {
                                if (i == currentPage.getEndParaIndex()) {
                                    if (j >= currentPage.getStartLineIndex_startPara() && j <= currentPage.getEndLineIndex_endPara()) {
                                        line = currentLines.get(j);
                                    }
                                } else {
                                    if (j >= currentPage.getStartLineIndex_startPara()) {
                                        line = currentLines.get(j);
                                    }
                                }
                            } else {
                                if (i != currentPage.getEndParaIndex()) {
                                    line = currentLines.get(j);
                                } else if (j <= currentPage.getEndLineIndex_endPara()) {
                                    line = currentLines.get(j);
                                }
                            }

                            if (line != null) {
                                lines.add(line);
                            }
                        }
                    }
                }

                /**
                 * 根据开始位置和结束位置插入段落
                 */
                TxtEditorInfo addParagraph(int startX, int endX, int startParaIndex, int endParaIndex) {
                    // Only a collapsed selection within one paragraph can be split. A range gives
                    // null, and nothing changes.
                    if (startX != endX || startParaIndex != endParaIndex) {
                        return null;
                    }
                    //在段落内插入换行符，需要先 substring 拆分段落，后面的段落需要重新计算
                    Paragraph paragraph = allParagraphs.get(startParaIndex);
                    // The first half gets its own newline, and the second half keeps the original
                    // ending. For example, "hello\n" split at 2 becomes "he\n" and "llo\n". The
                    // new paragraph's index 0 is corrected when recalculateParagraph renumbers the
                    // list.
                    String curText = paragraph.text.substring(0, startX) + "\n";
                    String nextText = paragraph.text.substring(startX);
                    paragraph.text = curText;
                    paragraph.setEndOffset(paragraph.getStartOffset() + paragraph.text.length());
                    paragraph.resetLayout();
                    if (!paragraph.breakTextOk()) {
                        paragraph.breakText(paint, visibleWidth);
                    }

                    Paragraph newParagraph = new Paragraph(nextText, paragraph.getEndOffset(),
                            paragraph.getEndOffset() + nextText.length(), 0);
                    allParagraphs.add(startParaIndex + 1, newParagraph);
                    // 前 + 1 后全部重新计算
                    recalculateParagraph(startParaIndex);

                    TxtEditorInfo txtEditorInfo = new TxtEditorInfo();
                    txtEditorInfo.paragraph = newParagraph;
                    txtEditorInfo.cursorIndex = 0;
                    return txtEditorInfo;
                }

                /**
                 * Files over 1 MiB use calculatePageFast(), which pages on estimated line counts,
                 * unless printing. Print mode always paginates fully.
                 */
                public void calculatePage() {
                    // The threshold compares the file's byte length measured at load time, not the
                    // current text length, so editing does not switch paging strategy.
                    if (fileLength > 1 * 1024 * 1024 && !isPrintModel) {
                        calculatePageFast();
                    } else {
                        calculatePageNormal();
                    }
                }

    /**
     * 编辑时对文件进行分页
     */
    public void calculatePageForEdit() {
        // Same threshold as calculatePage, but print mode does not force full paging here.
        if (fileLength <= 1 * 1024 * 1024) {
            calculatePageNormalForEdit();
        } else {
            calculatePageFastForEdit();
        }
    }

                /**
                 * Thread.stop is wrapped in a try because the platform can throw from it, and any
                 * exception is ignored. The thumbnail cache is then emptied. The thread pool and
                 * the task queue are left as they are.
                 */
                public void clearCache() {
                    try {
                        if (mPoolThread != null && mPoolThread.isAlive()) {
                            mPoolThread.stop();
                        }
                    } catch (Exception ex) {

                    }
                    if (mLruCache != null) {
                        mLruCache.evictAll();
                    }
                }

    /**
     * Removes thumbnail tasks that the poller has not yet taken. Tasks already running in the pool
     * continue.
     */
    public void clearTask() {
        if (mTasks != null) {
            mTasks.clear();
        }
    }

                /**
                 * 根据两点坐标删除段落
                 *
                 * @param startX         起始点X坐标
                 * @param endX           终点X坐标
                 * @param startParaIndex 段落索引
                 * @param endParaIndex   段落索引
                 */
                TxtEditorInfo deleteParagraph(int startX, int endX, int startParaIndex, int endParaIndex) {
                    //起始和终点位置相同且不是第一个段落时，与上一个段落合并
                    if (startX == endX && startParaIndex == endParaIndex && startParaIndex > 0) {
                        Paragraph preparagraph = allParagraphs.get(startParaIndex - 1);
                        Paragraph paragraph = allParagraphs.get(startParaIndex);
                        // replace removes every newline in the previous text, not only a trailing
                        // one.
                        String preText = preparagraph.text.replace("\n", "");
                        int cursorIndex = preText.length();
                        preparagraph.text = preText + paragraph.text;
                        preparagraph.setEndOffset(preparagraph.getStartOffset() + preparagraph.text.length());
                        allParagraphs.remove(paragraph);
                        //重算段落index和长度和起始
                        recalculateParagraph(startParaIndex - 1);
                        TxtEditorInfo txtEditorInfo = new TxtEditorInfo();
                        txtEditorInfo.paragraph = preparagraph;
                        txtEditorInfo.cursorIndex = cursorIndex;
                        return txtEditorInfo;
                    }

                    //删除段落内部字符
                    Paragraph startParagraph = allParagraphs.get(startParaIndex);
                    Paragraph endParagraph = allParagraphs.get(endParaIndex);
                    //如果删除的是 全文
                    if (startParaIndex == 0 && endParaIndex == allParagraphs.size() - 1) {
                        if (startX == 0 && endX == endParagraph.text.length()) {
                            allParagraphs.clear();
                            Paragraph paragraph = new Paragraph("", 0, 1, 0);
                            allParagraphs.add(paragraph);
                            recalculateParagraph(0);
                            TxtEditorInfo txtEditorInfo = new TxtEditorInfo();
                            txtEditorInfo.paragraph = paragraph;
                            txtEditorInfo.cursorIndex = 0;
                            return txtEditorInfo;
                        }
                    }

                    Paragraph globalParagraph = null;
                    int cursorIndex = 0;

                    List<Paragraph> removeList = new ArrayList<>();
                    if (startParaIndex == endParaIndex) {
                        // A whole paragraph is removed, and the caret goes to the start of the
                        // next one. If it was the last paragraph, the caret goes to the end of the
                        // previous one, one character before its trailing newline. A partial
                        // deletion within one paragraph adds nothing here and is handled by the
                        // splice below.
                        if (startX == 0 && endX == startParagraph.text.length()) {
                            removeList.add(startParagraph);
                            //处理最后一段情况，如果最后一个段落被删，则接到前面的那一个段落
                            if (startParaIndex < allParagraphs.size() - 1) {
                                globalParagraph = allParagraphs.get(startParaIndex + 1);
                                cursorIndex = 0;
                            } else {
                                globalParagraph = allParagraphs.get(startParaIndex - 1);
                                cursorIndex = globalParagraph.text.length() - 1;
                            }
                        }
                    } else {
                        // Across paragraphs, the first is removed only when the selection starts
                        // at its beginning, and middle paragraphs are always removed. The last
                        // depends on whether the selection reaches its end and whether it starts
                        // at column 0.
                        for (int i = startParaIndex; i <= endParaIndex; i++) {
                            if (i == startParaIndex) {
                                if (startX == 0) {
                                    removeList.add(startParagraph);
                                }
                            } else if (i == endParaIndex) {
                                if (endX == endParagraph.text.length()) {
                                    removeList.add(endParagraph);
                                    if (startX == 0 && endParaIndex < allParagraphs.size() - 1) {
                                        globalParagraph = allParagraphs.get(endParaIndex + 1);
                                        cursorIndex = 0;
                                    } else {
                                        //处理最后一段情况，如果最后一个段落被删，则接到前面的那一个段落
                                        if (startX == 0 && startParaIndex > 0) {
                                            globalParagraph = allParagraphs.get(startParaIndex - 1);
                                            cursorIndex = globalParagraph.text.length() - 1;
                                        }
                                    }
                                } else {
                                    //终点不是最后一个字符时，起点不在段首则移除终点段落，否则保留终点段落的剩余部分
                                    if (startX != 0) {
                                        removeList.add(endParagraph);
                                    } else {
                                        endParagraph.text = endParagraph.text.substring(endX);
                                        globalParagraph = endParagraph;
                                        cursorIndex = 0;
                                    }
                                }
                            } else {
                                removeList.add(allParagraphs.get(i));
                            }
                        }
                    }
                    if (!removeList.isEmpty()) {
                        allParagraphs.removeAll(removeList);
                    }

                    // When no other paragraph takes the caret, the head of the start paragraph is
                    // joined to the tail of the end paragraph. For example, "abcd\n" from 2 and
                    // "wxyz\n" from 1 give "abxyz\n" with the caret at 2. The end paragraph was
                    // already removed from the list, so only its tail survives here.
                    if (globalParagraph == null) {
                        startParagraph.text = startParagraph.text.substring(0, startX).concat(endParagraph.text.substring(endX));
                        globalParagraph = startParagraph;
                        cursorIndex = startX;
                    }
                    // Whatever paragraph is now at startParaIndex starts where startParagraph did,
                    // also when startParagraph itself was removed.
                    if (startParaIndex < allParagraphs.size()) {
                        allParagraphs.get(startParaIndex).setStartOffset(startParagraph.getStartOffset());
                    }
                    recalculateParagraph(startParaIndex);
                    TxtEditorInfo txtEditorInfo = new TxtEditorInfo();
                    txtEditorInfo.paragraph = globalParagraph;
                    txtEditorInfo.cursorIndex = cursorIndex;
                    return txtEditorInfo;
                }

                /**
                 * Drops paragraphs and pages and recycles the background bitmap. The thumbnail
                 * cache and poller thread are handled separately by clearCache.
                 */
                public void dispose() {
                    allPages.clear();
                    allParagraphs.clear();
                    if (bgBitmap != null && !bgBitmap.isRecycled()) {
                        bgBitmap.recycle();
                        bgBitmap = null;
                    }
                }

                /**
                 * 将指定页绘制到画布上
                 */
                public boolean drawPageBitmap(int pageIndex, Canvas canvas) {
                    // Out-of-range indexes return false without drawing. With a null canvas,
                    // slicePage still runs, so blocks can be laid out and pages adjusted without
                    // painting.
                    if (pageIndex < 0 || pageIndex >= allPages.size()) {
                        return false;
                    }
                    Vector<String> lines = new Vector<>();
                    slicePage(pageIndex, lines);
                if (canvas != null){
                    draw(canvas, pageIndex, lines);
                }
                    lines.clear();
                    return true;
                }

                /**
                 * This is the stretched value from getMaxLineCount, not the raw 1.5 times the font
                 * size.
                 */
                public float getActualLineHeight() {
                    return lineHeight;
                }

                /**
                 * The live list is returned, so a caller's change to it changes the model's
                 * paging.
                 */
                public List<PageView> getAllPages() {
                    return allPages;
                }

                public List<Paragraph> getAllParagraphs() {
                    return allParagraphs;
                }

                public int getBgColor() {
                    return bgColor;
                }

    public int getBgRes() {
        return bgRes;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

                public int getDirection() {
                    return direction;
                }

                public long getFileLength() {
                    return fileLength;
                }

                int getFirstParaCurrentPage() {
                    return firstParaCurrentPage;
                }

                int getFontColor() {
                    return fontColor;
                }

    /**
     * Returns sp, the unit setFontSize expects, by converting the stored pixel size back.
     */
    public int getFontSize() {
        return Utils.px2sp(mContext, fontSize);
    }

                /**
                 * The margin getters return zoomed values, while the fields stay unzoomed.
                 */
                public float getMarginBottom() {
                    return marginBottom * zoom;
                }

                public float getMarginLeft() {
                    return marginLeft * zoom;
                }

                public float getMarginRight() {
                    return marginRight * zoom;
                }

                public float getMarginTop() {
                    return marginTop * zoom;
                }

                public long getMarkOffset() {
                    return markOffset;
                }

                /**
                 * Returns null rather than throwing for an index outside the page list.
                 */
                public PageView getPage(int index) {
                    if (index < 0 || index >= allPages.size()) {
                        return null;
                    }

                    return allPages.get(index);
                }

                public PointF getPageContentSize() {
                    return new PointF(pageWidth * zoom, pageHeight * zoom);
                }

                public int getPageCount() {
                    return allPages.size();
                }

                /**
                 * 根据段落对象得到页码
                 * @param paragraph
                 * @param offset 偏移位置
                 */
                public int getPageIndexByPara(Paragraph paragraph, long offset) {
                    // Scans pages in order and skips those ending before the paragraph. When the
                    // paragraph is a page's first, the page start is paragraph start plus the
                    // lengths of the lines before startLine, and the page is returned if offset
                    // lies after that start (and not after the page end on a one-paragraph page).
                    // When it is a page's last, the offset past endLine must exceed offset. A
                    // middle paragraph returns at once.
                    PageView currentPage = null;
                    int pageIndex = 0;
                    int size = allPages.size();
                    for (int i = 0; i < size; i++) {
                        currentPage = allPages.get(i);

                        // 如果段落在当前页之后
                        if (paragraph.getParaIndex() > currentPage.getEndParaIndex()) {
                            continue;
                        }

                        // 遍历当前页的段落
                        for (int j = currentPage.getStartParaIndex(); j <= currentPage.getEndParaIndex(); j++) {
                            Paragraph temp = allParagraphs.get(j);
                            if (temp.getParaIndex() == paragraph.getParaIndex()) {
                                // 如果是当前页的开始段落
                                if (j == currentPage.getStartParaIndex()) {
                                    Paragraph first = allParagraphs.get(j);
                                    // Line strings are needed to measure offsets, so an unbroken
                                    // paragraph is broken here. That can change its line count
                                    // without re-paging.
                                    if (!first.breakTextOk()) {
                                        first.breakText(paint, visibleWidth);
                                    }

                                    //每行的文字
                                    Vector<String> lines = first.getLines();

                                    //找到当前页真正起点offset，使用段落自带的起点作为计算基础
                                    long startOffset = first.startOffset;
                                    for (int n = 0; n < lines.size(); n++) {
                                        if (n < currentPage.getStartLineIndex_startPara()) {
                                            startOffset += lines.get(n).length();
                                        }
                                    }

                                    // 如果开始段落和结束段落是同一段落
                                    if (currentPage.getStartParaIndex() == currentPage.getEndParaIndex()) {
                                        long endOffset = startOffset;
                                        for (int n = currentPage.getStartLineIndex_startPara(); n < lines.size(); n++) {
                                            if (n <= currentPage.getEndLineIndex_endPara()) {
                                                endOffset += lines.get(n).length();

                                            }
                                        }

                                        if (startOffset < offset && endOffset >= offset) {
                                            return i;
                                        }
                                    } else {
                                        // The comparison is strict, so an offset exactly at the
                                        // page start does not match this page. The page is only
                                        // recorded as a fallback in pageIndex.
                                        if (startOffset < offset) {
                                            return i;
                                        }
                                    }
                                    pageIndex = i;
                                } else if (j == currentPage.getEndParaIndex()) {
                                    Paragraph end = allParagraphs.get(j);
                                    if (!end.breakTextOk()) {
                                        end.breakText(paint, visibleWidth);
                                    }

                                    Vector<String> lines = end.getLines();
                                    long startOffset = end.startOffset;
                                    for (int n = 0; n < lines.size(); n++) {
                                        if (n <= currentPage.getEndLineIndex_endPara()) {
                                            startOffset += lines.get(n).length();
                                        }
                                    }

                                    if (startOffset > offset) {
                                        return i;
                                    }
                                    if (temp.getParaIndex() == paragraph.getParaIndex()) {
                                        pageIndex = i;
                                    }
                                } else {
                                    return i;
                                }
                            }
                        }
                    }

                    // Falls back to the last page that held the paragraph without matching the
                    // offset, or 0 when the paragraph never appeared.
                    return pageIndex;
                }

                /**
                 * Same search as getPageIndexByPara, but for the saved firstParaCurrentPage and
                 * markOffset. It is used after re-paging to land on the page that was being read.
                 * A match on a middle paragraph only records the page and leaves the inner loop,
                 * so later pages can still override it.
                 */
                public int getPageIndexByParaIndex() {
                    PageView currentPage = null;
                    int pageIndex = 0;
                    int size = allPages.size();
                    for (int i = 0; i < size; i++) {
                        currentPage = allPages.get(i);
                        if (firstParaCurrentPage > currentPage.getEndParaIndex()) {
                            continue;
                        }

                        for (int j = currentPage.getStartParaIndex(); j <= currentPage.getEndParaIndex(); j++) {
                            Paragraph temp = allParagraphs.get(j);
                            if (temp.getParaIndex() == firstParaCurrentPage) {
                                if (j == currentPage.getStartParaIndex()) {
                                    Paragraph first = allParagraphs.get(firstParaCurrentPage);
                                    if (!first.breakTextOk()) {
                                        first.breakText(paint, visibleWidth);
                                    }

                                    Vector<String> lines = first.getLines();
                                    long startOffset = first.startOffset;
                                    for (int n = 0; n < lines.size(); n++) {
                                        if (n < currentPage.getStartLineIndex_startPara()) {
                                            startOffset += lines.get(n).length();
                                        }
                                    }

                                    // setMarkOffset() adds the first page line's own length into
                                    // markOffset, so for a non-empty line the mark is strictly
                                    // after this page start and this test succeeds.
                                    if (startOffset < markOffset) {
                                        return i;
                                    }

                                    pageIndex = i;
                                } else if (j == currentPage.getEndParaIndex()) {
                                    Paragraph end = allParagraphs.get(firstParaCurrentPage);

                                    if (!end.breakTextOk()) {
                                        end.breakText(paint, visibleWidth);
                                    }

                                    Vector<String> lines = end.getLines();
                                    long startOffset = end.startOffset;
                                    for (int n = 0; n < lines.size(); n++) {
                                        if (n <= currentPage.getEndLineIndex_endPara()) {
                                            startOffset += lines.get(n).length();
                                        }
                                    }

                                    if (startOffset > markOffset) {
                                        return i;
                                    }

                                    pageIndex = i;
                                } else {
                                    pageIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    return pageIndex;
                }

                /**
                 * rangeType 1 selects all pages, 2 selects 1-based page numbers from rangeList,
                 * and 3 selects the current page. parityForEven 0 keeps both parities. For
                 * example, with 5 pages and odd only, indexes 0, 2 and 4 are returned. The list
                 * ["2","7","4"] with even gives pages 2 and 4, and 7 is dropped because it is past
                 * the count. An unknown rangeType gives an empty list.
                 */
                public List<PageView> getPageLists(int rangeType, int parityForEven, List<String> rangeList, int currentPageIndex) {
                    List<PageView> printList = new ArrayList<>();
                    switch (rangeType) {
                        // 全部页
                        case 1: {
                            switch (parityForEven) {
                                // 奇数页
                                case 2:
                                    for (PageView pageView : allPages) {
                                        if ((pageView.getPageIndex() + 1) % 2 != 0) {
                                            printList.add(pageView);
                                        }
                                    }
                                    break;
                                // 偶数页
                                case 1:
                                    for (PageView pageView : allPages) {
                                        if ((pageView.getPageIndex() + 1) % 2 == 0) {
                                            printList.add(pageView);
                                        }
                                    }
                                    break;
                                case 0:
                                    printList.addAll(allPages);
                                    break;
                            }
                        }
                        break;
                        // 选定页
                        case 2: {
                            switch (parityForEven) {
                                case 2:
                                    for (String index : rangeList) {
                                        // parseInt throws NumberFormatException for an entry that
                                        // is not a plain integer.
                                        int indexNum = Integer.parseInt(index);
                                        if (indexNum <= allPages.size() && indexNum % 2 == 1) {
                                            printList.add(allPages.get(indexNum - 1));
                                        }
                                    }
                                    break;
                                case 1:
                                    for (String index : rangeList) {
                                        int indexNum = Integer.parseInt(index);
                                        if (indexNum <= allPages.size() && indexNum % 2 == 0) {
                                            printList.add(allPages.get(indexNum - 1));
                                        }
                                    }
                                    break;
                                case 0:
                                    for (String index : rangeList) {
                                        int indexNum = Integer.parseInt(index);
                                        if (indexNum <= allPages.size()) {
                                            printList.add(allPages.get(indexNum - 1));
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                        // 当前页
                        case 3: {
                            printList.add(allPages.get(currentPageIndex));
                        }
                        break;
                    }
                    return printList;
                }

                /**
                 * Includes the inter-page gap of page model, unlike getPageContentSize.
                 */
                public PointF getPageSize() {
                    return new PointF(pageWidth * zoom, (pageHeight + (isPageModel ? PAGE_MODEL_DRIVER_HEIGHT : 0)) * zoom);
                }

                public Paint getPaint() {
                    return paint;
                }

                /**
                 * Returns null rather than throwing for an index outside the list.
                 */
                public Paragraph getParagraph(int index) {
                    if (index < 0 || index >= allParagraphs.size()) {
                        return null;
                    }
                    return allParagraphs.get(index);
                }

                public int getParagraphCount() {
                    if (allParagraphs != null) {
                        return allParagraphs.size();
                    }
                    return 0;
                }

                public float getTotalHeight() {
                    return totalHeight;
                }

                int getVisibleHeight() {
                    return visibleHeight;
                }

                public int getVisibleWidth() {
                    return visibleWidth;
                }

    public float getZoomValue() {
        return zoom;
    }

                /**
                 * Inserts text at character xPos of a paragraph. Splitting with limit -1 keeps
                 * trailing empty parts. For example, in "abcd\n" at 2, "X\nY" gives "abX\n" and
                 * "Ycd\n" with the caret at 1 in the second, while "X\n" gives "abX\n" and "cd\n"
                 * with the caret at 0. Without a newline the text goes in place and the caret
                 * moves past it.
                 */
                public TxtEditorInfo insertString(String insertText, int paragraphIndex, int xPos) {
                    String[] temps = insertText.split("\n", -1);
                    int size = temps.length;
                    //xPos 为插入位置在段落中的字符索引

                    TxtEditorInfo txtEditorInfo = new TxtEditorInfo();
                    Paragraph firstParagraph = getParagraph(paragraphIndex);
                    if (firstParagraph == null) {
                        return null;
                    }
                    String text = firstParagraph.text.substring(0, xPos);
                    String nextText = firstParagraph.text.substring(xPos);
                    if (size == 1) {
                        StringBuilder newText = new StringBuilder(firstParagraph.text);
                        newText.insert(xPos, insertText);
                        firstParagraph.text = newText.toString();
                        firstParagraph.setEndOffset(firstParagraph.getStartOffset() + firstParagraph.text.length());
                        recalculateParagraph(paragraphIndex);
                        txtEditorInfo.paragraph = firstParagraph;
                        txtEditorInfo.cursorIndex = xPos + insertText.length();
                    } else {
                        long offset = 0;
                        Paragraph pa = firstParagraph;
                        for (int i = 0; i < size; i++) {
                            if (i == 0) {
                                // The first paragraph is cut at xPos, re-terminated and re-broken
                                // immediately. Its old tail is carried to the last new paragraph.
                                pa.text = text + temps[i] + "\n";
                                offset = pa.getStartOffset() + pa.text.length();

                                pa.setEndOffset(offset);
                                pa.resetLayout();
                                if (!pa.breakTextOk()) {
                                    pa.breakText(paint, visibleWidth);
                                }
                            } else if (i == size - 1) {
                                // 如果有换行符，这是最后一个
                                String lastText1 = temps[i] + nextText;
                                // The last paragraph receives the original tail, including the
                                // original newline if there was one. It is not broken here, so
                                // edit-time paging breaks it because its count is 0.
                                pa = new Paragraph(lastText1, offset, offset + lastText1.length());
                                allParagraphs.add(paragraphIndex + i, pa);
                                xPos = temps[i].length();
                            } else {
                                String curText = temps[i] + "\n";
                                pa = new Paragraph(curText, offset, offset + curText.length());
                                pa.breakText(paint, visibleWidth);
                                allParagraphs.add(paragraphIndex + i, pa);
                                offset = pa.getEndOffset();
                            }
                        }
                        // Renumbers the inserted paragraphs and re-chains every offset from the
                        // edited paragraph onward.
                        recalculateParagraph(paragraphIndex);
                        txtEditorInfo.paragraph = pa;
                        txtEditorInfo.cursorIndex = xPos;
                    }
                    return txtEditorInfo;
                }

                public boolean isEmpty() {
                    // && binds tighter than ||, so the last clause means exactly one paragraph
                    // with empty text, as after loading an empty file or deleting everything.
                    return allParagraphs == null || allParagraphs.size() == 0 || allParagraphs.size() == 1 && allParagraphs.get(0).text.isEmpty();
                }

    public boolean isEyeMode() {
        return isEyeMode;
    }

    public boolean isFirstPage() {
        return currentPageIndex <= 0;
    }

                /**
                 * With no pages the comparison is against -1, so it returns true.
                 */
                public boolean isLastPage() {
                    return currentPageIndex >= allPages.size() - 1;
                }

    public boolean isNightMode() {
        return isNightMode;
    }

                public boolean isPageModel() {
                    return isPageModel;
                }

                boolean isTurnView() {
                    return isTurnView;
                }

                /**
                 * Makes sure the blocks at both ends of a page are broken into lines, re-paging
                 * and retrying when counts changed, like slicePage but without collecting lines.
                 * It does nothing before a file is loaded, while paraLayoutFlag is still null.
                 */
                public void layoutParaByPageIndex(int pageIndex) {
                    boolean blnLayout = false;
        if (paraLayoutFlag == null) {
            return;
        }

        if (pageIndex < 0) {
            pageIndex = 0;
        }

                    if (pageIndex >= allPages.size()) {
                        pageIndex = allPages.size() - 1;
                    }

                    PageView currentPage = allPages.get(pageIndex);
                    if (currentPage == null || currentPage.getPageIndex() != pageIndex) {
                        return;
                    }

                    int startParaAreaIndex = getParaAreaIndex(currentPage.getStartParaIndex());
                    int endParaAreaIndex = getParaAreaIndex(currentPage.getEndParaIndex());
                    blnLayout = paraLayoutFlag[startParaAreaIndex] || layoutParaBat(startParaAreaIndex);
                    blnLayout = (paraLayoutFlag[endParaAreaIndex] || layoutParaBat(endParaAreaIndex)) && blnLayout;

        if (!blnLayout) {
            adjustPage();
            layoutParaByPageIndex(pageIndex);
        }
                }
        
                /**
                 * Breaks every not-yet-flagged block touched by a paragraph range. For example,
                 * 0..700 covers blocks 0, 1 and 2. It then re-pages once if any block was newly
                 * broken, whether or not the breaking reported success.
                 */
                public void layoutSectionalPara(int startParaIndex, int endParaIndex) {
                    boolean adjustPage = false;
                    for (int i = startParaIndex; i <= endParaIndex; i++) {
                        int area = getParaAreaIndex(i);
                        if (!paraLayoutFlag[area]) {
                            layoutParaBat(area);
                            if (!adjustPage) {
                                adjustPage = true;
                    }
                    }
                    }
                if (adjustPage){
                    adjustPage();
                }
                }

                public void loadImageByIndex(final int pageIndex, final ImageView image) {
                    // The tag records the latest requested page. A recycled ImageView then ignores
                    // results for pages it no longer shows, because the handler compares the tag
                    // with holder.path.
                    image.setTag(String.valueOf(pageIndex));

                    if (mHandler == null) {
                        // Created on the calling thread's Looper, so the first call must come from
                        // a thread that has one, normally the main thread, where setImageBitmap
                        // must run.
                        mHandler = new Handler() {

                            @Override
                            public void handleMessage(Message message) {
                                ImgBeanHolder holder = (ImgBeanHolder) message.obj;
                                ImageView imageView = holder.imageView;
                                Bitmap bitmap = holder.bitmap;
                                String path = holder.path;

            if (imageView.getTag().toString().equals(path)){
                imageView.setImageBitmap(bitmap);
            }
                            }

                        };
                    }

                    // 尝试从内存缓存中读取图片
                    Bitmap bm = getBitmapFromLruCache(String.valueOf(pageIndex));

                    if (bm != null) {
                        image.setImageBitmap(bm);
                    } else {
                        // On a cache miss, the page is rendered on a pool thread into an RGB_565
                        // bitmap of the page's size, with width and height swapped when direction
                        // is not 1. The result is posted to mHandler. The semaphore release at the
                        // end lets the poller dispatch the next queued task.
                        addTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int imageWidth;
                                    int imageHeight;
                                    PageView page = getPage(pageIndex);
                                    if (direction == 1) {
                                        imageWidth = (int) (page.getWidth());
                                        imageHeight = (int) (page.getHeight());
                                    } else {
                                        imageHeight = (int) (page.getWidth());
                                        imageWidth = (int) (page.getHeight());
                                    }
                                    Bitmap bm = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                                    Canvas canvas = new Canvas(bm);
                drawPageBitmap(page.getPageIndex(), canvas);
                Message message = Message.obtain();
                ImgBeanHolder holder = new ImgBeanHolder();
                                    // A bitmap already cached for the page is preferred over the
                                    // one just drawn.
                                    holder.bitmap = getBitmapFromLruCache(String.valueOf(pageIndex));
                                    if (holder.bitmap == null) {
                                        holder.bitmap = bm;
                                    }

                                    holder.imageView = image;
                                    holder.path = String.valueOf(pageIndex);
                                    message.obj = holder;

                                    mHandler.sendMessage(message);
                                    mPoolSemaphore.release();
                                } catch (Exception ex) {
                                    return;
                                }
                            }
                        });
        }
    }

                public boolean mustSave() {
                    return mustSave;
                }

    /**
     * 护眼模式背景色
     */
    public static int getProtectEyeModeColor() {
        return Color.rgb(206, 224, 206);
    }

                /**
                 * Draws corner marks at the four corners of the text area. Each mark is two
                 * 24-unit strokes (times zoom) pointing away from the text, and a corner is drawn
                 * only where both of its margins are positive. For example, marginLeft 90 and
                 * marginTop 72 at zoom 1 give a vertical stroke at x 90 from y 48 to 72, and a
                 * horizontal one at y 72 from x 66 to 90.
                 */
                protected void paintPageMargine(Canvas canvas, float zoom) {
                    if (marginTop > 0) {
                        if (marginLeft > 0) {
                            canvas.drawLine(marginLeft * zoom, (marginTop - 24) * zoom, marginLeft * zoom, marginTop * zoom, paintLine);
                            canvas.drawLine((marginLeft - 24) * zoom, marginTop * zoom, marginLeft * zoom, marginTop * zoom, paintLine);
                        }

                        if (marginRight > 0) {
                            canvas.drawLine((pageWidth - marginRight) * zoom, (marginTop - 24) * zoom,
                                    (pageWidth - marginRight) * zoom, marginTop * zoom, paintLine);
                            canvas.drawLine((pageWidth - marginRight) * zoom, marginTop * zoom,
                                    (pageWidth - marginRight + 24) * zoom, marginTop * zoom, paintLine);
                        }
                    }

                    if (marginBottom > 0) {
                        if (marginLeft > 0) {
                            canvas.drawLine(marginLeft * zoom, (pageHeight - marginBottom) * zoom, marginLeft * zoom,
                                    (pageHeight - marginBottom + 24) * zoom, paintLine);
                            canvas.drawLine((marginLeft - 24) * zoom, (pageHeight - marginBottom) * zoom,
                                    marginLeft * zoom, (pageHeight - marginBottom) * zoom, paintLine);
                        }

                        if (marginRight > 0) {
                            canvas.drawLine((pageWidth - marginRight) * zoom, (pageHeight - marginBottom) * zoom,
                                    (pageWidth - marginRight) * zoom, (pageHeight - marginBottom + 24) * zoom, paintLine);
                            canvas.drawLine((pageWidth - marginRight) * zoom, (pageHeight - marginBottom) * zoom,
                                    (pageWidth - marginRight + 24) * zoom, (pageHeight - marginBottom) * zoom, paintLine);
                        }
                    }
                }

                /**
                 * Runs synchronously on the calling thread. It parses the file and then pages it.
                 * It returns false when the file is missing, loading was cancelled, or parsing
                 * failed, and in that case calculatePage is not run.
                 */
                public boolean readFile() {
                    if (!calculateParagraph()) {
                        return false;
                    }

                    calculatePage();
                    return true;
                }

                /**
                 * Applies a new zoom to paints, visible area and page positions. Paragraph line
                 * breaks and page line assignments stay as they were.
                 */
                void repaintByScale() {
                    init();
                    setPageData4ScrollView();
                }

                /**
                 * Must run before calculatePage, because the calculate methods append to allPages
                 * without clearing it. It also resets every paragraph's line layout and all block
                 * flags, so later slicing breaks lines again with the current paint.
                 */
                public void resetPageAndParagraph() {
                    paraLayoutFlag = new boolean[allParagraphs.size() / PARA_LAYOUT_NUMBER + 1];
                    allPages.clear();
                    int size = allParagraphs.size();
                    for (int i = 0; i < size; i++) {
                        allParagraphs.get(i).resetLayout();
                    }
                }

                /**
                 * Only the edited paragraph is reset and broken again. Every other paragraph keeps
                 * its line count, which calculatePageForEdit then reuses. paragraphIndex must be a
                 * valid index.
                 */
                public void resetPageAndParagraphByEdit(int paragraphIndex) {
                    paraLayoutFlag = new boolean[allParagraphs.size() / PARA_LAYOUT_NUMBER + 1];
                    allPages.clear();
                    Paragraph paragraph = allParagraphs.get(paragraphIndex);
                    paragraph.resetLayout();
                    if (!paragraph.breakTextOk()) {
                        paragraph.breakText(paint, visibleWidth);
                    }
                }

                /**
                 * Order matters. Margins and the visible area are set for the new mode before
                 * setFontSize, which recomputes lineHeight and maxLineCount against visibleHeight.
                 * After that come clearing, paging and laying out the block at the saved position.
                 */
                public void resetPageModel(boolean isPageMode, int fontSize) {
                    isPageModel = isPageMode;
                    zoom = 1f;
                    initMargin();

                    visibleWidth = (int) (pageWidth * zoom - marginLeft * zoom - marginRight * zoom);
                    visibleHeight = (int) (pageHeight * zoom - marginTop * zoom - marginBottom * zoom);
                    setFontSize(fontSize);

                    resetPageAndParagraph();
                    calculatePage();
                    layoutParaByPageIndex(getPageIndexByParaIndex());
                }

                /**
                 * Resets paragraph line layouts and block flags but keeps the current page list.
                 */
                public void resetParagraph() {
                    paraLayoutFlag = new boolean[allParagraphs.size() / PARA_LAYOUT_NUMBER + 1];
                    int size = allParagraphs.size();
                    for (int i = 0; i < size; i++) {
                        allParagraphs.get(i).resetLayout();
                    }
                }

                /**
                 * Recomputes the geometry for a new page size. If a background resource is set, it
                 * is rescaled. lineHeight is reset before getMaxLineCount, which depends on that.
                 * It does not re-page.
                 */
                public void resetSize(int pageWidth, int pageHeight) {
                    paraLayoutFlag = new boolean[allParagraphs.size() / PARA_LAYOUT_NUMBER + 1];
                    this.totalHeight = 0;
                    this.pageHeight = pageHeight;
                    this.pageWidth = pageWidth;

                    if (bgRes > 0) {
                        setBgBitmap(bgRes);
                    }

                    lineHeight = getLineHeight(paint, (int) (fontSize * zoom));

                    this.visibleWidth = (int) (pageWidth * zoom - marginLeft * zoom - marginRight * zoom);
                    this.visibleHeight = (int) (pageHeight * zoom - marginTop * zoom - marginBottom * zoom);
                    this.maxLineCount = getMaxLineCount();
                }

                /**
                 * Same sequence as resetPageModel, but for switching turn view. lineHeight is
                 * reset explicitly before getMaxLineCount, because the font is not changed here.
                 */
                public void resetTurnModel(boolean isTurnView) {
                    this.isTurnView = isTurnView;
                    zoom = 1f;
                    initMargin();

                    visibleWidth = (int) (pageWidth * zoom - marginLeft * zoom - marginRight * zoom);
                    visibleHeight = (int) (pageHeight * zoom - marginTop * zoom - marginBottom * zoom);
                    lineHeight = getLineHeight(paint, (int) (fontSize * zoom));
                    maxLineCount = getMaxLineCount();

                    resetPageAndParagraph();
                    calculatePage();
                    layoutParaByPageIndex(getPageIndexByParaIndex());
                }

                /**
                 * 保存文档
                 *
                 * @param newFilePath 如果保存新文件，则会另存为新文档
                 * @param clearData   保存后是否清除需要保存的标记
                 * @return 返回保存的文件路径
                 */
                public String save(String newFilePath, boolean clearData) {
        // isSavingFile makes a call that overlaps a running save return null at once.
        if (isSavingFile) {
            return null;
        }
        if (newFilePath == null) {
            newFilePath = filePath;
        }
        if (newFilePath.length() <= 0) {
            return null;
        }
        // The parent directory is created first. If FileHelper.mkDir reports failure, nothing is
        // written and null is returned.
        String dir = newFilePath.substring(0, newFilePath.lastIndexOf(File.separator));
        if (!FileHelper.mkDir(dir)) {
            return null;
        }

        isSavingFile = true;
        File fout = new File(newFilePath);

        OutputStreamWriter out = null;

        try {
            // Writes with the charset detected at load, so a GBK file is saved as GBK. Paragraph
            // texts go out back to back, separated only by the newlines they carry.
            out = new OutputStreamWriter(new FileOutputStream(fout), txtCode);
            for (Paragraph paragraph : allParagraphs) {
                out.write(paragraph.text);
                    }

                    out.flush();
            if (clearData) {
                mustSave = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            isSavingFile = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
        }
            }
        }
        isSavingFile = false;
        return fout.getPath();
    }

    /**
     * 将txt文件保存为pdf
     * @param outPdf pdf 输出文件
     * @param cancel 任务取消
     */
                public void saveToPdf(File outPdf, ITaskCancelled cancel) {
                    if (outPdf == null)
                        return;
                    // Renders each page with glyph outlines into a reused RGB_565 bitmap. The
                    // bitmap is compressed to PNG and embedded as an image on a PDF page of
                    // pageWidth by pageHeight with zero margins. Cancellation returns early, and
                    // finally then closes the document and stream and clears print mode.
                    isPrintModel = true;
        Document pdfDocument = null;
        FileOutputStream outputStream = null;
        Image pageBitmap = null;
        Bitmap bitmap = null;
                    try {
                        String filePath = outPdf.getAbsolutePath();
            File file = new File(filePath);
              if (file.exists()) {
                  file.delete();
              }
                        outputStream = new FileOutputStream(filePath);

                        PointF mPageSize = new PointF(1920, 2560);
                        int width = (int) mPageSize.x;
                        int height = (int) mPageSize.y;
                        float widthPoint = mPageSize.y;
                        float heightPoint = mPageSize.x;
                        int maxSize = (int) 2560;
                        int pdfWidtd = height > width ? Math.min(maxSize, height) : Math.min(maxSize, width);
                        // 如果已经取消则不再生成页面
                        if (cancel.isTaskCancelled()) {
                            return;
                }

            pdfDocument = new Document(null, 0, 0, 0, 0);
                        // 设置PDF文档的大小
                        pdfDocument.setPageSize(new Rectangle(pageWidth, pageHeight));
            PdfWriter.getInstance(pdfDocument, outputStream);
            pdfDocument.open();

            for (int i = 0; i < getPageCount(); i++) {
                                // 如果已经取消则不再生成页面
                                if (cancel.isTaskCancelled()) {
                                    return;
                }
                PageView pageView = getPage(i);
                            int w = (int) pageView.getWidth();
                            int h = (int) pageView.getHeight();

                            // A new bitmap is allocated only when a page's size differs from the
                            // previous one.
                            if (bitmap == null) {
                                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                            } else {
                                if (bitmap.getHeight() != h || bitmap.getWidth() != w) {
                                    bitmap.recycle();
                                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                                }
                }
                            Canvas canvas = new Canvas(bitmap);
                drawPageBitmap(pageView.getPageIndex(), canvas);

                // 保存为png数据
                            ByteArrayOutputStream bt = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument of 100 does not affect the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bt);
                // 为pdf文档准备的Image数据
                            pageBitmap = Image.getInstance(bt.toByteArray());
                pageBitmap.setAlignment(Image.MIDDLE);
    
                            pdfDocument.newPage();
                            pdfDocument.add(pageBitmap);
                            bt.close();
            }

                    } catch (Exception e) {
            // On failure the partly written PDF file is deleted.
            e.printStackTrace();
            File tempFile = new File(outPdf.getAbsolutePath());
                        tempFile.delete();
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
                    } finally {
                        isPrintModel = false;

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            if (pdfDocument != null) {
                pdfDocument.close();
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将txt文件保存为pdf
     * @param outPdf 输出 pdf 文件
     * @param cancel 任务取消
     */
    public void saveToPdf3(File outPdf, ITaskCancelled cancel) {
        PdfDocument document = new PdfDocument();
                    try {
                        FileOutputStream outputStream = new FileOutputStream(outPdf);
                        // Pages are drawn straight onto PdfDocument page canvases, so the text
                        // stays vector paths rather than images. Each PDF page takes its size from
                        // the PageView, and its page number follows the loop index.
                        isPrintModel = true;
                        for (int i = 0; i < this.getPageCount(); i++) {
                            // 如果已经取消则不再生成页面
                            if (cancel.isTaskCancelled()) {
                                return;
                }

                PageView pageView = this.getPage(i);
                            int width = (int) pageView.getWidth();
                            int height = (int) pageView.getHeight();

                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, i).create();
                            PdfDocument.Page page = document.startPage(pageInfo);

                            this.drawPageBitmap(pageView.getPageIndex(), page.getCanvas());
                            document.finishPage(page);
                            if (i % 200 == 0) {
                                document.writeTo(outputStream);
                                outputStream.flush();
                            }
                        }
                        document.writeTo(outputStream);
                        outputStream.flush();
                        outputStream.close();

                    } catch (Exception ex) {
        ex.printStackTrace();
                    } finally {
                        // Print mode is cleared and the document closed on every exit, including
                        // cancellation.
                        isPrintModel = false;
                        try {
                            document.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }

    public void saveToPdf3(File outPdf, ITaskCancelled cancel, int rangeType, int parityForEven, List<String> rangeList, int currentPageIndex) {
        PdfDocument document = new PdfDocument();
                    try {
            isPrintModel = true;
            List<PageView> printList = getPageLists(rangeType, parityForEven, rangeList, currentPageIndex);
            // Toast.makeText needs a Looper on the calling thread. After the message, the export
            // continues with the empty selection.
            if (printList.size() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.yozo_ui_print_selected_range_error), Toast.LENGTH_SHORT).show();
                            }
            FileOutputStream outputStream = new FileOutputStream(outPdf);
            int k = 0;
            for (PageView pageView : printList) {
                // 如果已经取消则不再生成页面
                if (cancel.isTaskCancelled()) {
                    return;
                }

                int width;
                int height;
                // When direction is not 1, the PDF page is landscape, matching the swapped clip
                // used by draw.
                if (direction == 1) {
                    width = (int) pageView.getWidth();
                    height = (int) pageView.getHeight();
                } else {
                    height = (int) pageView.getWidth();
                    width = (int) pageView.getHeight();
                }
                // k counts output pages, so PDF page numbers run from 0 in selection order,
                // whatever the source page index.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, k).create();

                PdfDocument.Page page = document.startPage(pageInfo);

                this.drawPageBitmap(pageView.getPageIndex(), page.getCanvas());
                document.finishPage(page);
                k++;
                if (k % 200 == 0) {
                    document.writeTo(outputStream);
                    outputStream.flush();
                }
                            }
                            document.writeTo(outputStream);
                            outputStream.flush();
                            outputStream.close();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            isPrintModel = false;
                            try {
                                document.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                    }

                }

                public boolean savingFile() {
                    return isSavingFile;
                }

                /**
                 * Recycles any previous background, then decodes the resource and scales it to the
                 * unzoomed page size. A value of 0 or less clears the background, so draw falls
                 * back to bgColor.
                 */
                public void setBgBitmap(int bg) {
                    bgRes = bg;
                    if (bgBitmap != null && !bgBitmap.isRecycled()) {
                        bgBitmap.recycle();
                        bgBitmap = null;
                    }

                    if (bg <= 0) {
                        bgBitmap = null;
                    } else {
                        Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), bg);
                        bgBitmap = Bitmap.createScaledBitmap(pic, pageWidth, pageHeight, true);
                    }
                }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

                /**
                 * Clamps the index to the page range. With no pages it ends at -1. The listener is
                 * notified without a null check.
                 */
                public void setCurrentPageIndex(int pageIndex) {
                    currentPageIndex = Math.max(pageIndex, 0);
                    if (currentPageIndex >= allPages.size()) {
                        currentPageIndex = allPages.size() - 1;
                    }
                    txtEventListener.onCallback(TxtEventListener.CallbackType.CurrentPageChange);
                }

    public void setDirection(int direction) {
        this.direction = direction;
    }

                public void setEyeMode(boolean isEyeModel) {
                    this.isEyeMode = isEyeModel;
                    // Night mode and eye mode both overwrite bgColor, so whichever setter ran last
                    // decides the background.
                    bgColor = isEyeModel ? EYE_BG_COLOR : Color.WHITE;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

                /**
                 * Saves a reading position in one call, for getPageIndexByParaIndex to use after
                 * re-paging.
                 */
                public void setFirstParaAndMark(int firstParaCurrentPage, long offset) {
                    this.firstParaCurrentPage = firstParaCurrentPage;
                    this.markOffset = offset;
                }

                public void setFontSize(int s) {
        // Takes sp and ignores values outside MIN_FONT_SIZE..MAX_FONT_SIZE. It rebuilds both
        // paints, resets lineHeight, then recomputes maxLineCount against the current
        // visibleHeight. It neither resets layouts nor re-pages, so callers follow it with
        // resetPageAndParagraph and calculatePage.
        if (s < MIN_FONT_SIZE || s > MAX_FONT_SIZE) {
            return;
        }
                    this.fontSize = Utils.sp2px(mContext, s);
        lineHeight = getLineHeight(paint, (int) (fontSize * zoom));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(fontSize * zoom);
                    paint.setColor(isNightMode ? NIGHT_TEXT_COLOR : fontColor);

        paintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBottom.setTextAlign(Paint.Align.LEFT);
        paintBottom.setTextSize(fontSize >> 1);
                    paintBottom.setColor(fontColor);
                    maxLineCount = getMaxLineCount();
                }

                public void setLoadFileCanceled(boolean loadFileCanceled) {
                    this.loadFileCanceled = loadFileCanceled;
                }

                /**
                 * 设置边距
                 */
                public void setMargin(int marginLeft, int marginTop, int marginRight, int marginBottom) {
                    this.marginLeft = marginLeft;
                    this.marginTop = marginTop;
                    this.marginRight = marginRight;
                    this.marginBottom = marginBottom;
                    init();
                }

                public void setMarginTop(int marginTop) {
                    this.marginTop = marginTop;
                    init();
                }

                public void setMark(long offset) {
                    markOffset = offset;
                }

                public void setMarkOffset() {
                    if (allPages == null || allPages.size() == 0) {
                        return;
                    }

                    PageView currentPage = allPages.get(currentPageIndex);
                    if (currentPage == null) {
                        return;
                    }

                    firstParaCurrentPage = currentPage.getStartParaIndex();
                    Paragraph first = allParagraphs.get(firstParaCurrentPage);
                    if (first == null) {
                        return;
                    }

                    if (!first.breakTextOk()) {
                        first.breakText(paint, visibleWidth);
                    }

                    Vector<String> lines = first.getLines();
                    long startOffset = first.startOffset;
                    for (int n = 0; n < lines.size(); n++) {
                        if (n <= currentPage.getStartLineIndex_startPara()) {
                            startOffset += lines.get(n).length();
                        }
                    }
                    markOffset = startOffset;
                }

                /**
                 * Turns a scroll fraction of the current page into an offset. pos = maxLine *
                 * scroll, and the line is ceil(pos) - 1 unless the fraction part exceeds 0.95. For
                 * example, 20 lines at 0.33 gives 6.6, then 7 - 1 = 6. At 0.349 it gives 6.98, so
                 * the line is 7. A pos of 0 gives -1, which is clamped to 0. A missing page gives
                 * offset 0.
                 */
                public void setMarkOffset(float scroll) {
                    PageView currentPage = getPage(currentPageIndex);
                    long markOffset = 0;
                    if (currentPage == null) {
                        markOffset = 0;
                    } else {
                        int maxLine = currentPage.getMaxLine();
                        double pos = maxLine * scroll;
                        int add = 0;
                        double diff = pos - (int) pos;
                        if (diff > 0.95) {
                            add = 0;
                        } else {
                            add = 1;
                        }

                        int pageLinePos = (int) Math.ceil(pos) - add;
                        if (pageLinePos < 0) {
                            pageLinePos = 0;
                        }

                        markOffset = getPageLineOffset(currentPageIndex, pageLinePos);
                    }

                    this.markOffset = markOffset;
                }

                /**
                 * 设置是否需要保存，为 true 时通知 txtEventListener 内容已改变
                 */
                public void setMustSave(boolean mustSave) {
        this.mustSave = mustSave;
        if (mustSave) {
            if (txtEventListener != null) {
                txtEventListener.onCallback(TxtEventListener.CallbackType.ContentChange);
            }
        }
    }

                /**
                 * 设置夜间模式
                 */
                public void setNightMode(boolean isNightModel) {
        this.isNightMode = isNightModel;
                    bgColor = isNightModel ? NIGHT_BG_COLOR : Color.WHITE;
                    // Only the body paint changes colour. The footer paint keeps fontColor.
                    paint.setColor(isNightModel ? NIGHT_TEXT_COLOR : fontColor);

    }

    public void setPrintModel(boolean isPrintModel) {
        this.isPrintModel = isPrintModel;
    }

    public void setTurnView(boolean isTurnView) {
        this.isTurnView = isTurnView;
    }

    /**
     * Stores the zoom only. repaintByScale or a reset that re-runs init applies it.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Carries a finished thumbnail to the main-thread handler. path is the page index string that
     * is compared with the ImageView's tag.
     */
    private static class ImgBeanHolder {
        Bitmap bitmap;
        ImageView imageView;
        String path;
    }

}
