/*
 * Draws semi-transparent overlay scroll thumbs for a word view onto a canvas. A shared instance is
 * built in the static initializer and returned by getInstance. Each draw recomputes the thumb
 * sizes and positions into the thumb fields from the word's zoom, zoomed content size, scroll
 * offsets and visible rect. It then paints rounded rectangles with the Canvas on API 21 and later,
 * or with FontGraphics on older releases.
 */
package app.wp.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import emo.commonkit.font.FontGraphics;
import emo.main.MainTool;
import emo.simpletext.control.STWord;

public class ScrollBarRenderer {
    /**
     * Lower bound for thumbX and thumbY, set to 5 in the constructor.
     */
    int minThickness;
    private int thumbY;
    private int thumbHeight;
    private int thumbWidth;
    private int thumbX;
    private static ScrollBarRenderer instance;
    private boolean disabled;

    public ScrollBarRenderer() {
        this.disabled = false;
        this.minThickness = 5;
    }

    public static ScrollBarRenderer getInstance() {
        return ScrollBarRenderer.instance;
    }

    public void drawScrollBar(final STWord word, final Canvas canvas, final boolean redraw) {
        if (this.disabled) {
            return;
        }
        // Each exit after this point calls restore, so the canvas state is left as it was found.
        canvas.save();
        if (!word.getViewState().getMVInfo().isScheduled()) {
            canvas.restore();
            return;
        }
        final float zoom = word.getZoom();
        final Paint paint = new Paint();
        paint.setColor(com.android.a.a.g.h_3.d());
        // Alpha 128 out of 255 draws the thumbs about half transparent.
        paint.setAlpha(128);
        final com.android.a.a.ae visibleRect = word.getVisibleRect();
        final float wordWidth = word.getWordWidth() * zoom;
        final float wordHeight = word.getWordHeight() * zoom;
        final float scrollX = word.getScrollX();
        // The vertical offset is floored at 5 and the horizontal offset at 0 before they are used
        // for the thumb positions.
        final float max = Math.max(word.getScrollY(), 5.0f);
        final float max2 = Math.max(scrollX, 0.0f);
        // Thumb length is c squared over the zoomed width: c = 600 and wordWidth = 1200 give 300.
        // The length is then held to at least 10 and at most c - 20. The upper bound is applied
        // last, so it wins when c is below 30; for example, c = 25 gives 5.
        this.thumbWidth = (int)(visibleRect.c * visibleRect.c / wordWidth);
        this.thumbWidth = Math.max(this.thumbWidth, 10);
        this.thumbWidth = Math.min(this.thumbWidth, visibleRect.c - 20);
        this.thumbHeight = (int)(visibleRect.d * visibleRect.d / wordHeight);
        this.thumbHeight = Math.max(this.thumbHeight, 10);
        this.thumbHeight = Math.min(this.thumbHeight, visibleRect.d - 20);
        // Position is the scroll offset scaled by c over the zoomed width, plus the offset itself:
        // c = 600, wordWidth = 1200 and scrollX = 400 give 200 + 400 = 600.
        this.thumbX = (int)(visibleRect.c / wordWidth * max2);
        final int thumbStart = Math.max((int)max2 + this.thumbX, this.minThickness);
        this.thumbX = thumbStart;
        // A thumb that would end within 10 of the zoomed width is pulled back by 10, but not below
        // minThickness. The vertical thumb below follows the same rule with 5.
        if (this.thumbWidth + thumbStart > wordWidth - 10.0f) {
            this.thumbX = thumbStart - 10;
            this.thumbX = Math.max(this.thumbX, this.minThickness);
        }
        this.thumbY = (int)(visibleRect.d / wordHeight * max);
        this.thumbY = Math.max((int)max + this.thumbY, this.minThickness);
        if (this.thumbHeight + this.thumbY > wordHeight - 5.0f) {
            this.thumbY -= 5;
            this.thumbY = Math.max(this.thumbY, this.minThickness);
        }
        FontGraphics graphics = null;
        if (Build.VERSION.SDK_INT < 21) {
            graphics = FontGraphics.createGraphics(MainTool.getContext(), canvas);
            graphics.setColor(com.android.a.a.g.h_3);
        }
        // The horizontal thumb appears only when the zoomed content is wider than the view; the
        // vertical one is drawn on every pass that reaches this point.
        if (wordWidth > word.getWidth()) {
            if (Build.VERSION.SDK_INT >= 21) {
                canvas.drawRoundRect(new RectF(this.thumbX, visibleRect.b + visibleRect.d - 8, this.thumbX + this.thumbWidth, visibleRect.b + visibleRect.d - 8 + 5), 3.0f, 3.0f, paint);
            }
            else {
                graphics.fillRoundRect(this.thumbX, visibleRect.b + visibleRect.d - 8, this.thumbWidth, 5, 3, 3);
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawRoundRect(new RectF(visibleRect.a + visibleRect.c - 10, this.thumbY, visibleRect.a + visibleRect.c - 10 + 5, this.thumbY + this.thumbHeight), 3.0f, 3.0f, paint);
        }
        else {
            graphics.fillRoundRect(visibleRect.a + visibleRect.c - 10, this.thumbY, 5, this.thumbHeight, 3, 3);
        }
        if (graphics != null) {
            graphics.dispose();
        }
        canvas.restore();
    }

    public void setDisabled(final boolean disabled) {
        this.disabled = disabled;
    }

    static {
        ScrollBarRenderer.instance = new ScrollBarRenderer();
    }
}
