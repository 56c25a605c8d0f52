/*
 * Paints one laid-out page of the host word's document into a caller's Bitmap or into a new image
 * object. Both entry points get the document's root view through getIRoot with 10, set its layout
 * state's renderMode to 2 while they look up the page view by index, and keep that page view in
 * currentBox. drawPageToBitmap scales the page to the bitmap's width, while renderPage paints at
 * scale 1 through renderBox and keeps the result in renderedImage.
 */
package app.wp.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;
import android.view.WindowManager;

import com.android.a.a.x;
import emo.commonkit.font.FontGraphics;
import emo.doors.settings.AppSettings;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.wp.layout.DocumentView;
import emo.wp.layout.LayoutInfo;

public class PageThumbnailer {
    /**
     * White fill drawn over the whole bitmap before the page is painted, so any area the page view
     * leaves unpainted shows as white.
     */
    private final Paint backgroundPaint;
    private x renderedImage;
    private STWord word;
    private Display display;
    private LayoutView currentBox;
    private int zoomLevel;

    public PageThumbnailer(STWord word) {
        this.backgroundPaint = createWhitePaint();
        this.zoomLevel = 1;
        this.word = word;
        this.display = ((WindowManager) this.word.getContext().getSystemService("window")).getDefaultDisplay();
    }

    public static Paint createWhitePaint() {
        final Paint paint = new Paint();
        // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
        paint.setColor(-1);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Returns 0 after painting and -1 when the root or the page view at pageIndex cannot be found.
     * The scale maps the page width onto the bitmap width: a 600-wide page into a 300-wide bitmap
     * gives 0.5, and the height shrinks by the same factor.
     */
    public int drawPageToBitmap(final Bitmap bitmap, final int pageIndex) {
        final RootView root = ContentTypeUtil.getManager().getIRoot(this.word.getDocument(), 10);
        root.getLayoutState().renderMode = 2;
        MainApp.getInstance().setNoThreadLoadImage(false);
        final boolean enabled = AppSettings.isEnabled();
        AppSettings.setEnabled(false);
        if (root != null) {
            this.currentBox = ((DocumentView) root).getPageView(pageIndex);
            if (this.currentBox != null) {
                final float width = this.currentBox.getWidth();
                final float scale = bitmap.getWidth() / width;
                final Canvas canvas = new Canvas(bitmap);
                canvas.drawPaint(this.backgroundPaint);
                final FontGraphics graphics = FontGraphics.createGraphics(MainTool.getContext(), canvas);
                graphics.setDeviceID(2);
                // Moves the scaled page origin to the bitmap's top-left corner: a page at (20,
                // 1000) with scale 0.5 gives translate(-10, -500).
                graphics.translate(-this.currentBox.getX() * scale, -this.currentBox.getY() * scale);
                final LayoutInfo info = new LayoutInfo();
                info.setFlag(true);
                this.currentBox.paint(canvas, graphics, info, 0.0f, 0.0f, scale);
                graphics.dispose();
                root.getLayoutState().renderMode = 0;
                MainApp.getInstance().setNoThreadLoadImage(true);
                return 0;
            }
        }
        root.getLayoutState().renderMode = 0;
        AppSettings.setEnabled(enabled);
        MainApp.getInstance().setNoThreadLoadImage(true);
        return -1;
    }

    public x renderPage(final int pageIndex) {
        final RootView root = ContentTypeUtil.getManager().getIRoot(this.word.getDocument(), 10);
        root.getLayoutState().renderMode = 2;
        if (root != null) {
            this.currentBox = ((DocumentView) root).getPageView(pageIndex);
            if (this.currentBox == null) {
                return null;
            }
        }
        root.getLayoutState().renderMode = 0;
        return this.renderedImage = this.renderBox(this.currentBox);
    }

    /**
     * Returns null for a null box. Otherwise the image takes the box size with fractions dropped,
     * so a 612.7 by 792.4 box gives 612 by 792, and the translate puts the box's top-left corner
     * at the image origin.
     */
    public x renderBox(final LayoutView box) {
        if (box == null) {
            return null;
        }
        final float width = box.getWidth();
        final float height = box.getHeight();
        final com.android.a.a.e.e image = new com.android.a.a.e.e((int)(width * 1.0f), (int)(height * 1.0f), 5);
        final FontGraphics graphics = FontGraphics.createGraphics(MainTool.getContext(), image.d());
        graphics.translate(-box.getX() * 1.0f, -box.getY() * 1.0f);
        box.paint(image.d(), graphics, null, 0.0f, 0.0f, 1.0f);
        graphics.dispose();
        return image;
    }
}
