/*
 * Adapts a host document pane to a paged browser by reporting page counts and sizes and by
 * rendering pages, slides or sheet regions into bitmaps. Each request checks the runtime type of
 * the pane given to the constructor and forwards to the matching helper, and other pane types get
 * fixed fallback values. pWidth and pHeight are filled by the first successful render and then
 * reused by the size getters in horizontal mode, so a size query can itself trigger rendering of
 * page 0. drawPgPage, drawSSpage and drawWpPage are synchronized on the kit itself, while
 * drawSlide locks SlideView.lock instead.
 */
package com.sysafen.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.RelativeLayout;

import com.android.a.a.q;
import com.android.a.a.x;
import com.android.a.a.e.e;

import emo.commonkit.EditUndoHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ink.ShapeGroup;
import emo.editor.control.EditableObject;
import emo.graphics.ObjectEditView;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.presentation.view.PresentationView;
import emo.presentation.view.SlideView;
import emo.ss.embed.SheetHost;
import emo.ss.embed.SheetView;
import emo.wp.insert.frame.InsertionUtil;
import app.wp.control.ControlUtil;
import emo.wp.layout.ViewUtil;
import app.wp.control.EWord;
import app.wp.control.PageThumbnailer;
import app.wp.control.WordProcessor;

import java.util.HashMap;
import java.util.List;

public class BrowserKit {


    /**
     * Pixel size of the first bitmap produced by a rendering getter, where zero means not yet
     * known. Both values are written only while pWidth is still zero, so later pages of another
     * size never change them.
     */
    private int pWidth;
    private int pHeight;
    private ApplicationPane iControl;
    /**
     * Created in the constructor only for word-processing panes, so it stays null for every other
     * pane type.
     */
    private PageThumbnailer pageToPicKit;

    public BrowserKit(ApplicationPane control) {
        iControl = control;
        if (iControl instanceof WordProcessor && pageToPicKit == null) {
            EWord view = (EWord) iControl.getView();
            pageToPicKit = new PageThumbnailer(view);
        }
    }

    public synchronized void drawPgPage(Bitmap bitmap, int pageIndex) {
        SlideHelper.paintSlideToBitmap(bitmap, ((PresentationView) iControl).getPresentation(), pageIndex);
    }

    /**
     * Renders the sheet region listed in sizeMap under the page index as a decimal string, whose
     * entry holds the sheet name at slot 0 and the region bounds at slot 1. A null map returns the
     * passed bitmap unchanged; otherwise the passed bitmap is not drawn into and a new one is
     * returned.
     */
    public synchronized Bitmap drawSSpage(Bitmap bitmap, int pageIndex, HashMap<String, Object[]> sizeMap) {
        if (sizeMap == null) {
            return bitmap;
        }

        // Raised for the sheet switch and capture, with the PDF-save flag set for the same span
        // and cleared again once the region has been drawn.
        EditUndoHelper.formatPaintingLocked = true;
        MainApp.getInstance().setSaveasPdf(true);
        SheetView ss = (SheetView) MainApp.getInstance().getActivePane();
        Object[] arrobject = sizeMap.get(pageIndex + "");
        Rect bounds = (Rect) arrobject[1];
        String sheetname = (String) arrobject[0];
        ss.getActiveSheet();
        // Fixing the zoom at half and scrolling to the origin before selecting the sheet means
        // every capture starts from the same view state.
        ss.setZoom(0.5f);
        ss.scrollTo(ss.getActiveRegionViewID(), 0, 0);
        ss.selectSheet(ss.getModel().getSheetIndex(sheetname));
        try {
            // 等待工作表切换完成后再生成图片
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        Bitmap cacheBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_4444);
        ss.drawRegionToBitmap(cacheBitmap, bounds);
        // A4纸张尺寸
        int w = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(21.0f))) * 2;
        int h = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(29.7f))) * 2;

        MainApp.getInstance().setSaveasPdf(false);

        // A region shorter than the page height minus 100 is centred on a white page-sized canvas,
        // and taller regions are returned as captured. For example, with h = 2000 a region 1500
        // high is centred with 250 above and 250 below.
        if (bounds.height() < h - 100) {
            Bitmap whitebm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(whitebm);
            canvas.drawColor(Color.WHITE);

            canvas.drawBitmap(cacheBitmap, (w - cacheBitmap.getWidth()) / 2, (h - cacheBitmap.getHeight()) / 2, null);//让其纠正在画布中间

            EditUndoHelper.formatPaintingLocked = false;
            return whitebm;
        } else {
            return cacheBitmap;
        }

    }

    /**
     * Locks SlideView.lock rather than this kit, so it serialises with other code holding that
     * object, not with this class's synchronized methods.
     */
    public void drawSlide(com.android.a.a.q g2, int pageIndex, PointF pageSize, RectF rect) {
        synchronized (SlideView.lock) {

            SlideHelper.paintSlideOutside(g2, ((PresentationView) iControl).getPresentation(), pageIndex, pageSize, rect);
        }
    }

    /**
     * Precondition: the kit was built for a word-processing pane, the only case in which
     * pageToPicKit is created.
     */
    public synchronized void drawWpPage(Bitmap bitmap, int pageIndex) {
        pageToPicKit.drawPageToBitmap(bitmap, pageIndex);
    }

    public RelativeLayout getPGOutlineView() {
        if (iControl instanceof PresentationView) {
            return ((PresentationView) iControl).getPGOutlineView();
        }
        return null;
    }


    /**
     * In horizontal mode a word-processing page reports the cached render height, rendering page 0
     * first if nothing is cached. Otherwise page 0's measured height is scaled by a fixed factor.
     * Presentations report the b component of the slide size, and any other pane gets 400.
     */
    public int getPageHeight() {
        if (iControl instanceof WordProcessor) {
            if (MainApp.getInstance().isHorizontal()) {
                if (pHeight == 0) {
                    // Called only so that pWidth and pHeight get filled; if that render fails they
                    // stay zero and zero is returned.
                    getPageView(0);
                }
                return pHeight;
            } else {
                return (int) (ControlUtil.getPageSize((EWord) (iControl.getView()), 0, false)[1] * 26.457245f); // choice: the page of offset 0, margins included
            }
        } else if (iControl instanceof PresentationView) {
            return ((PresentationView) iControl).getPresentation().getSlideSize().b;
        }

        return 400;
    }

    /**
     * Presentations report the larger of getSlideCount() and getPage(), and panes that are neither
     * word nor presentation report 0.
     */
    public int getPageSum() {
        if (iControl instanceof WordProcessor) {
            return ((EWord) (iControl.getView())).getPageCount();
        } else if (iControl instanceof PresentationView) {
            PresentationModel pModel = ((PresentationView) iControl).getPresentation();
            return Math.max(pModel.getSlideCount(), pModel.getPage());
        }
        return 0;

    }

    /**
     * Presentations render a slide thumbnail. Panes whose view is an EWord build a fresh
     * PageThumbnailer on each call rather than reusing pageToPicKit. Returns null for a null pane,
     * a failed render or any other pane type.
     */
    public Bitmap getPageView(int pageIndex) {
        if (iControl == null) return null;
        Bitmap tempBitmap = null;
        if (iControl instanceof PresentationView) {
            Bitmap image = SlideHelper.renderSlideThumbnail(((PresentationView) iControl).getPresentation(), pageIndex);
            tempBitmap = image;
            if (pWidth == 0 && image != null) {
                pWidth = image.getWidth();
                pHeight = image.getHeight();
            }
            return tempBitmap;

        } else if (iControl.getView() instanceof EWord) {
            EWord mView = (EWord) iControl.getView();
            com.android.a.a.x image2 = new PageThumbnailer(mView).renderPage(pageIndex);
            if (image2 != null) {
                tempBitmap = ((com.android.a.a.e.e) image2).getBitmap();
                if (pWidth == 0 && tempBitmap != null) {
                    pWidth = tempBitmap.getWidth();
                    pHeight = tempBitmap.getHeight();
                }
                return tempBitmap;
            }

        }
        return null;
    }

    public int getPageWidth() {

        if (iControl instanceof WordProcessor) {

            if (MainApp.getInstance().isHorizontal()) {
                if (pWidth == 0) {
                    getPageView(0);
                }
                return pWidth;
            } else {
                return (int) (ControlUtil.getPageSize((EWord) (iControl.getView()), 0, false)[0] * 26.457245f); // choice: the page of offset 0, margins included
            }
        } else if (iControl instanceof PresentationView) {
            return ((PresentationView) iControl).getPresentation().getSlideSize().a;
        }
        return 500;
    }

    //判断是否有备注,有返回1,无返回0,否则返回-1
    public int getPgCurrentSlideNote(int pageIndex) {
        if (iControl instanceof PresentationView) {
            try {
                Slide slideModel = ((PresentationView) iControl).getPresentation().getSlide(pageIndex);
                if (slideModel != null) {
                    SlidePlaceholder placeholder = slideModel.getPlaceholder();
                    Object obj = null;
                    if (placeholder != null) obj = placeholder.getObject(12);
                    boolean b = obj == null || slideModel.getTextStyle();
                    return b ? 0 : 1;
                }
            } catch (Exception ex) {
            }
        }
        return -1;
    }

    /**
     * Hands the slide and the bitmap to SlideHelper.drawInkEdit, and it does nothing for other
     * pane types.
     */
    public void getPgPageView(int pageIndex, Bitmap bitmap) {
        if (iControl instanceof PresentationView) {
            PresentationModel pModel = ((PresentationView) iControl).getPresentation();
            SlideHelper.drawInkEdit(pModel, pageIndex, bitmap);
            if (pWidth == 0 && bitmap != null) {
                pWidth = bitmap.getWidth();
                pHeight = bitmap.getHeight();
            }
        }
    }

    /**
     * 获取指定位置幻灯片图片
     *
     * @param pageIndex 幻灯片索引
     * @param canvas    目标画布
     * @param sizeX     页面宽度
     * @param sizeY     页面高度
     * @param tempX     视阈坐标x
     * @param tempY     视阈坐标y
     * @param cutWidth  宽度
     * @param cutHeight 高度
     */
    public void getPgPageView(int pageIndex, Bitmap canvas, int sizeX, int sizeY, int tempX, int tempY, int cutWidth, int cutHeight) {
        // Draws the slide laid out at sizeX by sizeY, cut to the cutWidth by cutHeight window at
        // (tempX, tempY). The size cache records the target bitmap's size, not sizeX and sizeY.
        if (iControl instanceof PresentationView) {
            PresentationView view = (PresentationView) iControl;
            PresentationModel pModel = view.getPresentation();
            Log.i("TAG1", "sizeX=" + sizeX + "sizeY=" + sizeY + "patchX=" + tempX + "patchY=" + tempY);
            SlideHelper.drawSlideCropped(pModel, pageIndex, canvas, sizeX, sizeY, tempX, tempY, cutWidth, cutHeight);
            if (pWidth == 0 && canvas != null) {
                pWidth = canvas.getWidth();
                pHeight = canvas.getHeight();
            }
        }
    }

    /**
     * Casts without a type check, so it is valid only for presentation panes.
     */
    public void getSlideObjectBounds(int pageIndex, PointF res, RectF rectF) {
        PresentationModel pModel = ((PresentationView) iControl).getPresentation();
        SlideHelper.getSlideBounds(pModel, pageIndex, res, rectF);
    }

    /**
     * For sheets, starts from the last used column and extends it to the furthest end column of
     * any object in the active mediator's view. It returns that column's x position or 1.3 times
     * the view width, whichever is larger; for example, a view width of 1000 makes 1300 the
     * minimum. Word panes return the document width, and all others return 0.
     */
    public int getTotalWidth() {
        if (iControl instanceof WordProcessor) {
            return ((EWord) iControl.getView()).getWordWidth();
        } else if (iControl instanceof SheetHost) {
            SheetView sheetView = (SheetView) iControl.getView();
            int verticalPos = sheetView.getActiveSheet().getUsedArea().getLastColumn();
            EditableObject[] groups = ((ObjectEditView) MainApp.getInstance().getActiveMediator().getView()).getCurrentObjects();
            if (groups != null) {
                for (int i = 0; i < groups.length; i++)
                    verticalPos = Math.max(groups[i].getEndColumn(), verticalPos);
            }

            return Math.max(sheetView.getColumnX(0, verticalPos), (int) (MainApp.getInstance().getViewWidth() * 1.3));
        }
        return 0;

    }

    public int getViewHeight() {
        return MainApp.getInstance().getViewHeight();
    }

    public int getViewWidth() {
        return MainApp.getInstance().getViewWidth();
    }

    /**
     * Word panes supply ink from the pane itself and presentations from the view's manager, while
     * other types get null.
     */
    public List<ShapeGroup> loadInkData(int pageIndex) {
        if (iControl instanceof WordProcessor) {
            return ((WordProcessor) iControl).loadInkData(pageIndex);
        } else if (iControl instanceof PresentationView) {
            return ((PresentationView) iControl).getManager().getInkData(pageIndex);
        }
        return null;
    }

    public void setZoomValue(float value) {
        iControl.actionEvent(13, value);
    }

}
