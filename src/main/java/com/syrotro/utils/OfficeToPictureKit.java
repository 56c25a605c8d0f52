/*
 * Turns office documents into one image each, either through a queue or through one direct call.
 * addOfficeFile queues an office path with a PNG path, and startTask dequeues it into
 * doConversion, which opens the file in the shared YozoApplication with this object as callback.
 * openCompleted leads to layoutComplete, which after a short delay runs documentConversion; its
 * background task draws the first page, first slide or top-left sheet area and writes a PNG or
 * keeps the bitmap for the listener. onPostExecute then closes the file and moves on. isRunning
 * allows one file at a time, a one-second timer cancels opens that run past 20 seconds, and a
 * five-second timer restarts an idle queue.
 */
package com.syrotro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.a.a.j;
import com.android.a.a.ae;
import com.android.a.a.b.a;
import com.android.a.a.b.b;
import com.syrotro.office.IYozoApplication;

import emo.ebeans.ETimer;
import emo.editor.control.EditableObject;
import emo.book.model.Sheet;
import emo.i.i.layout.RootView;
import emo.graphics.ObjectEditView;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.embed.SheetView;
import app.wp.control.EWord;
import app.wp.control.PageThumbnailer;
import emo.wp.layout.DocumentView;
import emo.wp.layout.PageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own callback for the engine's open process and for both timers, so all of their
 * events arrive at methods of this one instance.
 */
public class OfficeToPictureKit implements com.android.a.a.b.b, IYozoApplication.OpenCallback, IOfficeToPictureKit {

    /**
     * Must be set through setConversionListener before any conversion starts, because every result
     * and progress report goes through it without a null check.
     */
    private IConversionListener conversionListener;

    /**
     * Background render job for the current file. documentConversion creates it, and cancelTask
     * cancels it, as does startTask before it begins the next file.
     */
    private AsyncTask<Void, Integer, Integer> task;

    /**
     * True from the moment doConversion or doConversion4FirstBitmap opens a file until that file
     * is closed. While it is true, further conversion requests are refused and startTask does not
     * dequeue.
     */
    private boolean isRunning = false;

    /**
     * Engine instance for the open document. It is set to null after each close so that a later
     * cancel does not close it again.
     */
    private YozoApplication yozoApplication;

    /**
     * Makes layoutComplete act only once per opened file; each conversion start resets it to
     * false.
     */
    private boolean layoutComplete = false;

    private String filePath;

    private String fileName;

    /**
     * Destination PNG path for queued conversions. In first-bitmap mode it is not written; the
     * image goes to the listener instead.
     */
    private String pictureSavePath;

    /**
     * Chooses between first-bitmap mode, which keeps the image in firstBitmap and does not advance
     * the queue, and queue mode, which writes a PNG and then starts the next entry.
     */
    private boolean isCreateBitmap = false;

    private Bitmap firstBitmap = null;

    private Context context;

    /**
     * FIFO queue of pending conversions; startTask always takes index 0.
     */
    private List<OfficeFileObject> fileList = new ArrayList<OfficeFileObject>();

    /**
     * White fill used to clear dest before each spreadsheet image is drawn, so any area outside
     * the clip stays white.
     */
    private static final Paint fillPaint = fillPaint();

    /**
     * Watchdog that ticks every second while the queue has work, comparing the current time with
     * startTime_OpenFile to detect opens that take longer than 20 seconds.
     */
    private ETimer timer = null;
    /**
     * Five-second timer created by addOfficeFile; it restarts the queue when nothing is running.
     */
    private ETimer timer_autoStart = null;
    /**
     * A value of zero or less means no open is being timed. It is set when a queue entry starts
     * and cleared on layout completion or cancel.
     */
    private long startTime_OpenFile = -1;

    /**
     * Screen size in pixels; the spreadsheet path renders into bitmaps of exactly this size.
     */
    protected int mScreenWidth, mScreenHeight;

    private Activity mActivity = null;
    /**
     * Name of the last PNG written for a spreadsheet; it is public and is assigned from the
     * background thread.
     */
    public String currentPngName = "";
    /**
     * Timer events post message 1 (timeout) and message 2 (auto-start) to this handler.
     */
    private YozoHandler yozoHandler = new YozoHandler();

    /**
     * Set when the watchdog fires and cleared once the timeout message has cancelled the file; in
     * between it blocks further timeouts and auto-starts.
     */
    private boolean isStopBigFile = false;
    /**
     * Prevents another auto-start message from being posted until the previous one has been
     * handled.
     */
    private boolean isAutoStart = false;

    public OfficeToPictureKit(Activity activity) {
        this.context = activity;
        mActivity = activity;
        // Measures the default display once through the window manager; the sizes are assigned
        // only here.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        this.mScreenWidth = dm.widthPixels;
        this.mScreenHeight = dm.heightPixels;
    }

    /**
     * 获取已加载的行高
     *
     * @param sheetView 视图
     * @param firstRow  第一行（方便计算）
     * @param lastRow   最后一行
     */
    private static int getAllHeight(SheetView sheetView, int firstRow, int lastRow, int scrollY) {
        int id = sheetView.getActiveRegionViewID();
        // start is how far scrollY reaches past the top of firstRow, and subtracting it leaves
        // only the part counted from the scroll position. Example: firstRow at y 0 with scrollY 0
        // gives start 0, so rows of 20, 30 and 40 sum to 90.
        int start = scrollY - sheetView.getRowY(id, firstRow, false);
        int height = 0;
        for (int r = firstRow; r <= lastRow; r++) {
            int h = sheetView.getRowHeight(r);
            height += h;
        }
        return height - start;
    }

    /**
     * 获取已加载的列宽
     *
     * @param sheetView  视图
     * @param firstCol   第一列（方便计算）
     * @param lastCol    最后一列
     * @param sheetTotal 滚动宽度（如有）
     */
    private static int getAllWidth(SheetView sheetView, int firstCol, int lastCol, int sheetTotal) {
        int id = sheetView.getActiveRegionViewID();
        // With sheetTotal 0, as every caller here passes, start is minus the x of firstCol, so the
        // result is the summed widths plus that x position.
        int start = sheetTotal - sheetView.getColumnX(id, firstCol, false);
        int width = 0;
        for (int i = firstCol; i <= lastCol; i++) {
            width += sheetView.getColumnWidth(i);
        }
        return width - start;
    }

    /**
     * 获取全屏最大行
     *
     * @param sheetView
     * @param firstRow    开始行
     * @param sheetHeight 屏幕高度
     * @param scrollY     滚动高度（如有）
     */
    private static int getEndRowIndex(SheetView sheetView, int firstRow, int sheetHeight, int scrollY) {
        int id = sheetView.getActiveRegionViewID();
        // Begins with the first row's height less the scroll offset, then adds rows until the
        // total reaches sheetHeight, and returns the row that fills or crosses that edge. Example:
        // rows of 100, sheetHeight 250, starting at y 0: totals 100, 200, 300, so it returns row
        // 2.
        int start = scrollY - sheetView.getRowY(id, firstRow, false);
        int height = sheetView.getRowHeight(firstRow) - start;
        int r = firstRow;
        while (height < sheetHeight) {
            height += sheetView.getRowHeight(++r);
        }
        return r;
    }

    /**
     * 获取全屏最大列
     *
     * @param sheetView
     * @param firstRow   开始列
     * @param sheetWidth 屏幕宽度
     * @param scrollX    滚动宽度（如有）
     */
    private static int getEndColumnIndex(SheetView sheetView, int firstRow, int sheetWidth, int scrollX) {
        int id = sheetView.getActiveRegionViewID();
        // Applies the same walk to columns and returns the index of the column that reaches or
        // crosses sheetWidth, which here is the bitmap width.
        int start = scrollX - sheetView.getColumnX(id, firstRow, false);
        int height = sheetView.getColumnWidth(firstRow) - start;
        int r = firstRow;
        while (height < sheetWidth) {
            height += sheetView.getColumnWidth(++r);
        }
        return r;
    }

    /**
     * 创建画笔
     */
    public static Paint fillPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }


    private void cancelTask() {
        // Clears the watchdog start and the running flag before closing, so timer ticks during the
        // close return early. Close errors are ignored, and the engine reference is dropped either
        // way.
        try {
            startTime_OpenFile = -1;
            isRunning = false;
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }

            if (null != yozoApplication) {
                try {
                    yozoApplication.closeFile();
                } catch (Exception e) {
                }
            }
            yozoApplication = null;
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the conversion under way: the task stops and the opened document is closed.
     */
    @Override
    public void cancel() {
        cancelTask();
    }

    private void initYozoApplication() {
        // Requires filePath, fileName and conversionListener to be set. It passes this object as
        // the callback, whose openCompleted and layoutComplete drive the rest of the conversion.
        yozoApplication = YozoApplication.getInstance();
        yozoApplication.init(mActivity, null);
        conversionListener.onConversionUpdate(0, "正在打开文件");
        yozoApplication.openFile(this, fileName, filePath, null, 0, false, -1, -1, null, -1, -1, false, false);
    }

    private void startTask() {
        // With an empty queue it only stops timers. Otherwise it makes sure the watchdog runs and
        // dequeues only when no conversion is running.
        if (fileList.size() > 0) {
            if (timer == null) {
                timer = new ETimer(1000, this);
                timer.start();
            } else {
                if (timer != null && !timer.isRunning()) {
                    timer.restart();
                }
            }
            if (!isRunning()) {
                // The watchdog measures from this timestamp; a file still opening 20 seconds later
                // is cancelled.
                startTime_OpenFile = System.currentTimeMillis();
                OfficeFileObject officeFileObject = fileList.get(0);
                fileList.remove(0);
                if (task != null && !task.isCancelled()) {
                    task.cancel(true);
                }
                task = null;
                // The entry's savePath is handed on as picName and becomes the PNG destination.
                doConversion(officeFileObject.filePath, officeFileObject.savePath);
            }
        } else {
            // The watchdog keeps running while a conversion is under way, so it can still time out
            // that file.
            if (!isRunning()) {
                if (timer != null && timer.isRunning()) {
                    timer.stop();
                }
            }
            if (timer_autoStart != null && timer_autoStart.isRunning()) {
                timer_autoStart.stop();
            }
        }
    }

    /**
     * The engine interfaces require these callbacks, but this class does not use them, so they are
     * left empty.
     */
    @Override
    public void callBack(int i, Object o, Object o1) {

    }

    @Override
    public void scrollView() {

    }

    @Override
    public void calculateCompleted(RectF rectF) {

    }

    @Override
    public void appViewCreated(int i, int i1) {

    }

    @Override
    public void createBitmap(Bitmap bitmap) {

    }

    @Override
    public void closeFile() {

    }

    @Override
    public void actionPerformed(com.android.a.a.b.a actionEvent) {
        // A watchdog tick does nothing until 20000 ms have passed since startTime_OpenFile. Then
        // it stops itself and posts message 1 so the cancel runs on the handler. Example: for an
        // open started at t, a tick at t+19000 returns and a tick at t+21000 fires.
        if (actionEvent.getSource() == timer) {
            long gap = 1000 * 20;
            long currentTime = System.currentTimeMillis();
            if (this.isStopBigFile) {
                return;
            }
            if (startTime_OpenFile <= 0 || (currentTime - startTime_OpenFile < gap)) {
                return;
            }
            this.isStopBigFile = true;
            timer.stop();
            startTime_OpenFile = -1;
            Message message = yozoHandler.obtainMessage();
            message.what = 1;
            yozoHandler.sendMessage(message);
        } else if (actionEvent.getSource() == timer_autoStart) {
            if (isAutoStart) {
                return;
            }
            if (this.isStopBigFile) {
                return;
            }
            if (isRunning()) {
                return;
            }
            if (fileList.size() <= 0) {
                return;
            }
            this.isAutoStart = true;
            yozoHandler.removeMessages(2);
            Message message = yozoHandler.obtainMessage();
            message.what = 2;
            yozoHandler.sendMessage(message);
        }
    }

    public void addOfficeFile(String officePath, String picName) {
        // Null or empty arguments are not queued, but the auto-start timer and startTask still
        // run, so such a call just nudges the queue.
        if (officePath != null && !officePath.isEmpty() && picName != null && !picName.isEmpty()) {
            fileList.add(new OfficeFileObject(officePath, picName));
        }
        if (timer_autoStart == null) {
            timer_autoStart = new ETimer(5000, this);
            timer_autoStart.start();
        } else {
            if (timer_autoStart != null && !timer_autoStart.isRunning()) {
                timer_autoStart.restart();
            }
        }
        startTask();
    }

    public void doConversion(String officePath, String picName) {
        // Each failed check sends its own -1 result, and startTask then tries the next queue
        // entry; it dequeues only when nothing is running.
        boolean isRun = true;
        File file = new File(officePath);
        if (!file.exists()) {
            conversionListener.onConversionResult(officePath, -1, "该文件不存在");
            isRun = false;
        }
        if (isRunning) {
            conversionListener.onConversionResult(officePath, -1, "已有文件正在转换");
            isRun = false;
        }
        if (!isRun) {
            startTask();
            return;
        }

        layoutComplete = false;
        isRunning = true;
        task = null;
        filePath = officePath;
        // fileName is the text after the last '/'. With no '/', lastIndexOf returns -1 and the
        // whole path is used. Example: /x/y/report.docx gives report.docx.
        int idx = officePath.lastIndexOf("/");
        fileName = filePath.substring(idx + 1);
        pictureSavePath = picName;
        isCreateBitmap = false;
        initYozoApplication();
    }

    @Override
    public void doConversion4FirstBitmap(String jpgPath) {
        // Runs outside the queue. Failures return without calling startTask, and success ends in
        // onConversionResult4FirstBitmap rather than in a PNG file.
        File file = new File(jpgPath);
        if (!file.exists()) {
            conversionListener.onConversionResult(jpgPath, -1, "该文件不存在");
            return;
        }
        if (isRunning) {
            conversionListener.onConversionResult(jpgPath, -1, "已有文件正在转换");
            return;
        }
        // Only this entry point checks the version; queued conversions do not.
        if (!checkVersion()) {
            conversionListener.onConversionResult(jpgPath, -1, "版本已过期");
            return;
        }
        layoutComplete = false;
        isRunning = true;
        task = null;
        filePath = jpgPath;
        int idx = jpgPath.lastIndexOf("/");
        fileName = filePath.substring(idx + 1);
        isCreateBitmap = true;
        firstBitmap = null;
        initYozoApplication();
    }

    private boolean checkVersion() {
        // Returns false once the current time is past the fixed timestamp in d. If parsing fails,
        // the result stays true.
        boolean res = true;
        String d = "2023-04-30:13:30";
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd:hh:mm");
        try {
            if (simpleDateFormat.parse(d).getTime() < System.currentTimeMillis()) {
                res = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void setConversionListener(IConversionListener conversionListener) {
        this.conversionListener = conversionListener;
    }

    @Override
    public void layoutComplete(int num) {
        // Every call clears the watchdog start, so a layout report ends the open timeout even when
        // the rest of the method skips it.
        startTime_OpenFile = -1;
        if (!layoutComplete && isRunning) {
            layoutComplete = true;
            // A num of 1 means success, and openCompleted always passes 1. Rendering then waits
            // 500 ms, or 700 ms for .xlsx, on a handler of the calling thread.
            if (num == 1) {
                boolean isxlsx = (filePath != null && filePath.toLowerCase().endsWith(".xlsx"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        conversionListener.onConversionUpdate(0, "正在转换");
                        documentConversion();
                    }
                }, isxlsx ? 700 : 500);
            } else {
                // Any other value closes the file and reports failure. Only in queue mode does it
                // also post message 2 to move on to the next entry.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yozoApplication.closeFile();
                        isRunning = false;
                        yozoApplication = null;
                        conversionListener.onConversionResult(filePath, -1, "文件打开失败");
                        if (!isCreateBitmap) {
                            Message message = yozoHandler.obtainMessage();
                            message.what = 2;
                            yozoHandler.sendMessage(message);
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void manuscriptSaveComplete(String s) {

    }

    @Override
    public void onPGEndPlaying() {

    }

    @Override
    public void openCompleted(int result) {
        // Ignores result and always reports layout 1, so every completed open takes the render
        // path.
        layoutComplete(1);
    }

    @Override
    public void openDownloadFile(String s) {

    }

    @Override
    public void openInitView(int i) {

    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Must run after the file is open and laid out. The background job reads whichever pane is
     * active in MainApp and renders only the first page, the first slide or the top-left sheet
     * area.
     */
    public void documentConversion() {
        task = new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // The pane type selects the renderer. A pane of any other type falls through
                    // to the final return of 0.
                    View activePane = MainApp.getInstance().getActivePane();
                    if (activePane != null && activePane instanceof EWord) {
                        EWord eWord = (EWord) activePane;
                        PageThumbnailer plotter = new PageThumbnailer(eWord);
                        Bitmap bitmap = null;
                        // Only child 0 of the document view is drawn. A missing page returns -1,
                        // which onPostExecute reports as unsupported in queue mode.
                        RootView root = ContentTypeUtil.getManager().getIRoot(eWord.getDocument(), 10);
                        if (root != null) {
                            DocumentView document = (DocumentView) root;
                            PageView page = (PageView) document.getChildView(0);
                            if (page == null) {
                                return -1;
                            }
                            int w = (int) (page.getWidth() * 1.0F);
                            int h = (int) (page.getHeight() * 1.0F);
                            // isRunning is checked again so that a cancel between opening and
                            // rendering skips the drawing.
                            if (page != null && isRunning) {
                                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                                plotter.drawPageToBitmap(bitmap, 0);
                                // In first-bitmap mode the bitmap returns early and is not
                                // recycled, because the listener receives it.
                                if (isCreateBitmap) {
                                    firstBitmap = bitmap;
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    return 0;
                                } else {
                                    // An existing file at the target is deleted before writing.
                                    // Write errors are swallowed, so the result still reports
                                    // success.
                                    File desFile = new File(pictureSavePath);
                                    if (desFile.exists()) {
                                        desFile.delete();
                                    }
                                    try {
                                        FileOutputStream fos = new FileOutputStream(desFile);
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        fos.flush();
                                        fos.close();
                                        publishProgress(1, 1);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                        // Reached only in queue mode or when nothing was drawn, so recycling
                        // cannot free a bitmap the listener holds.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    } else if (activePane != null && activePane instanceof PresentationView) {
                        PresentationModel epresentation = ((PresentationView) activePane).getPresentation();
                        com.android.a.a.j d = epresentation.getSlideSize();
                        int width = d.a, height = d.b;
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        // The loop covers only slide index 0. The progress values are 2 and the
                        // slide number.
                        for (int i = 0; i < 1; i++) {
                            if (!isRunning) {
                                break;
                            }
                            SlideHelper.paintSlideToBitmap(bitmap, epresentation, i);
                            if (isCreateBitmap) {
                                firstBitmap = bitmap;
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            } else {
                                File desFile = new File(pictureSavePath);
                                if (desFile.exists()) {
                                    desFile.delete();
                                }
                                try {
                                    FileOutputStream fos = new FileOutputStream(desFile);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    publishProgress(2, i + 1);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    } else if (activePane != null && activePane instanceof SheetView) {
                        // Both bitmaps are screen-sized: src receives the raw region drawing, and
                        // dest holds the cropped copy that is saved or returned.
                        SheetView sheetView = (SheetView) activePane;
                        sheetView.getModel().getSheetVector();
                        int totalSheet = 0;
                        int viewWidth = mScreenWidth;
                        int viewHeight = mScreenHeight;
                        Bitmap src = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
                        Bitmap dest = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
                        Sheet sv = sheetView.getActiveSheet();
                        ((emo.book.model.SheetView) sv).prepareRows(); // the active sheet is a sheet view; its row bounds feed getUsedArea
                        ObjectEditView view = (ObjectEditView) sheetView.getMediator().getView();
                        // The extent is the used area, grown to reach the last row and column of
                        // any current objects in the edit view. Example: a used area of 10 columns
                        // and an object ending at column 14 give a listWidth of 14.
                        int listWidth = sv.getUsedArea().getColumnCount();
                        int listHeight = sv.getUsedArea().getRowCount();
                        EditableObject[] editableObjects = view.getCurrentObjects();
                        if (editableObjects != null) {
                            for (int i = 0; i < editableObjects.length; i++) {
                                listWidth = Math.max(editableObjects[i].getEndColumn(), listWidth);// sv.getDataRange().getColumnCount()
                                listHeight = Math.max(editableObjects[i].getEndRow(), listHeight);// sv.getDataRange().getRowCount()
                            }
                        }
                        // The bounds of the bottom-right cell (zero-based, hence minus one) give
                        // the right edge listEnd and the bottom edge lastListEnd in pixels.
                        com.android.a.a.ae rect = sheetView.getCellBounds(sheetView.getActiveRegionViewID(), listHeight - 1, listWidth - 1, false);
                        int listEnd = (int) (rect.getX() + rect.getWidth());
                        int lastListEnd = (int) (rect.getY() + rect.getHeight());

                        int start = 0, end = 0; // 列
                        int startRow = 0, endRow = 0; // 行
                        // The first pass that finds a positive bottom edge draws the top-left
                        // screen and returns, so each sheet yields one image.
                        while (listEnd > 0) {
                            totalSheet += 1;
                            if (totalSheet > 200) {
                                continue;
                            }
                            if (lastListEnd > 0) {
                                // Draws a region the size of src from the top left, then finds the
                                // row and column that reach the bitmap's bottom and right edges.
                                sheetView.drawRegionToBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()));
                                endRow = getEndRowIndex(sheetView, startRow, src.getHeight(), 0);
                                end = getEndColumnIndex(sheetView, start, src.getWidth(), 0);
                                boolean isCompleteLanscape = true; //横版截屏状态（取不超过一列的值）
                                // A partly shown last column is dropped if the columns before it
                                // leave 25% or less of the width free, or if that column is 25% or
                                // less of the width. Example: width 1000 and earlier columns
                                // totalling 800 give s1 200 <= 250, so end moves back one.
                                if (start != end) {
                                    int s1 = viewWidth - getAllWidth(sheetView, start, end - 1, 0);//统计
                                    int surplus = sheetView.getColumnWidth(end);
                                    if (s1 <= viewWidth * 0.25 || surplus <= viewWidth * 0.25) {
                                        isCompleteLanscape = false;
                                        end = end - 1;
                                    }
                                }
                                boolean isCompletePortrait = true; //竖版截屏状态（取不超过一行的值）
                                // The same 25% rule trims a partly shown last row against the
                                // screen height.
                                if (startRow != endRow) {
                                    int s2 = viewHeight - getAllHeight(sheetView, startRow, endRow - 1, 0);//统计
                                    int surplus = sheetView.getRowHeight(endRow);
                                    if (s2 <= viewHeight * 0.25 || surplus <= viewHeight * 0.25) {
                                        isCompletePortrait = false;
                                        endRow = endRow - 1;
                                    }
                                }
                                // Without trimming, the size stays the full screen. With trimming,
                                // it is the summed size of the kept columns or rows.
                                int newWidth = isCompleteLanscape ? viewWidth : getAllWidth(sheetView, start, end, 0);
                                int newHeight = isCompletePortrait ? viewHeight : getAllHeight(sheetView, startRow, endRow, 0);
                                // dest is filled white and src is drawn through the clip, so the
                                // trimmed strip becomes white while the bitmap keeps its full
                                // size.
                                Canvas canvas = new Canvas(dest);
                                canvas.drawPaint(fillPaint);
                                canvas.clipRect(new Rect(0, 0, newWidth, newHeight));
                                canvas.drawBitmap(src, 0, 0, null);
                                if (isCreateBitmap) {
                                    // dest goes to the listener without being recycled, while src
                                    // is freed.
                                    firstBitmap = dest;
                                    if (src != null) {
                                        src.recycle();
                                    }
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    return 0;
                                } else {
                                    File desFile = new File(pictureSavePath);
                                    if (desFile.exists()) {
                                        desFile.delete();
                                    }
                                    try {
                                        FileOutputStream fos = new FileOutputStream(desFile);
                                        dest.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        fos.flush();
                                        fos.close();
                                        // The progress values starting with 3 are ignored by
                                        // onProgressUpdate, which acts only on -10000.
                                        currentPngName = desFile.getName();
                                        publishProgress(3, totalSheet, 1);
                                    } catch (Exception ex) {
                                    }
                                    if (src != null) {
                                        src.recycle();
                                    }
                                    if (dest != null) {
                                        dest.recycle();
                                    }
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    return 0;
                                }
                            }
                            start = 1;
                        }

                        if (src != null) {
                            src.recycle();
                        }
                        if (dest != null) {
                            dest.recycle();
                        }
                    }
                } catch (Exception e) {

                }
                // Paths that did not return earlier pause 100 ms and report 0. Because exceptions
                // are swallowed, a failed render also ends here with 0.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Only the code -10000 refreshes the sheet view; the publishProgress calls in this
                // job send 1, 2 or 3.
                if (values[0].intValue() == -10000) {
                    SheetView sheetView = (SheetView) MainApp.getInstance().getActivePane();
                    sheetView.updateView(values[1].intValue() != 0);
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the main thread. It closes the file and clears isRunning so that the
                // next request can start, then reports the outcome.
                try {
                    yozoApplication.closeFile();
                } catch (Exception e) {
                    System.out.println(e.toString());
                }

                isRunning = false;
                yozoApplication = null;
                // First-bitmap mode sends the image, which can be null when no pane was rendered,
                // then a success code, and stops. Queue mode reports and calls startTask 200 ms
                // later.
                if (isCreateBitmap) {
                    conversionListener.onConversionResult4FirstBitmap(filePath, firstBitmap);
                    conversionListener.onConversionResult(filePath, 0, "转换完成");
                } else {
                    conversionListener.onConversionResult(filePath, 0, result == -1 ? "不支持" : "成功");
                    yozoHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTask();
                        }
                    }, 200);
                }
            }
        };
        task.execute();
    }

    /**
     * Queue entry that pairs the office file path with the PNG path it is saved to.
     */
    class OfficeFileObject {
        public String filePath;
        public String savePath;

        public OfficeFileObject(String file, String save) {
            this.filePath = file;
            this.savePath = save;
        }
    }

    /**
     * Message 1 is the watchdog timeout: it cancels the current file, allows timeouts again and
     * restarts the queue after 500 ms. Message 2 is an auto-start: it runs startTask and then
     * allows the next auto-start.
     */
    class YozoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("timeout", filePath);
                    Looper.prepare();
                    cancelTask();
                    isStopBigFile = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTask();
                        }
                    }, 500);
                    Looper.loop();
                    break;
                case 2:
                    Log.d("startTask", "AutoStart");
                    Looper.prepare();
                    startTask();
                    isAutoStart = false;
                    Looper.loop();
                    break;

            }
            super.handleMessage(msg);
        }
    }
}
