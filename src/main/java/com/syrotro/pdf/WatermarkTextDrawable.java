/*
 * A Drawable that tiles a text watermark across its canvas at -30 degrees. On the first draw, the
 * text is rendered once into a bitmap as wide as the measured text and as tall as one line plus a
 * vertical gap. draw then stamps that bitmap row by row, using a rotate-then-translate matrix for
 * each tile. Sizes are dp values converted when the object is built. Alpha and color-filter calls
 * have no effect, and opacity is reported as unknown.
 */
package com.syrotro.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class WatermarkTextDrawable extends Drawable {
    private String watermarkText;

    /**
     * 图片背景, 用于平铺
     */
    private Bitmap mTileBitmap;
    /**
     * 文字颜色 默认:浅灰
     */
    private int mFillColor;
    /**
     * 文字大小
     */
    private float mTextSize;
    /**
     * 文字之间的横向间距
     */
    private float mOverlapX;
    /**
     * Y 轴上下的偏移量
     */
    private int mOffsetTop;
    private int mOffsetBottom;
    /**
     * 文字之间的纵向间距
     */
    private int mSpaceY;

    /**
     * Passing -1 selects the defaults: translucent black argb(30, 0, 0, 0) for the color and 40 dp
     * for the text size.
     */
    public WatermarkTextDrawable(Context context,String watermarkText, int drawableColor, int drawableSize) {
        this.watermarkText = watermarkText;
        mFillColor = drawableColor == -1 ? Color.argb(30, 0, 0, 0) : drawableColor;
        mTextSize = drawableSize == -1 ? dip2px(context,40) : drawableSize;

        mOverlapX = dip2px(context,100);
        mOffsetTop = dip2px(context,120);
        mOffsetBottom = dip2px(context,120);
        mSpaceY = dip2px(context,200);
    }

    private void initTileBitmap() {
        // Built only once; later draws reuse the same bitmap.
        if (mTileBitmap != null) return;
        Paint paint = new Paint();

        paint.setTextSize(mTextSize);
        float width = paint.measureText(watermarkText);    // 得到总长度
        // check
        if (!(0 < width)) {
            width = 0;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = -fm.ascent + fm.descent;           // 单行高度
        float bitmap_width = width;
        float bitmap_height = height + mSpaceY;
        // Bitmap
        mTileBitmap = Bitmap.createBitmap((int) bitmap_width, (int) bitmap_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mTileBitmap);
        // Draw
        float baseX = 0;
        // This works out to mSpaceY / 2 and is used as the text baseline, so glyphs rise above it;
        // with mSpaceY at 400 px the baseline is at y = 200.
        float baseY = bitmap_height / 2.f - height / 2.f;
        paint.setColor(mFillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        canvas.drawText(watermarkText, baseX, baseY, paint);
    }

    /**
     * Same rounding as Utils.dip2px: the value is scaled by density, 0.5 is added, and the result
     * is truncated.
     */
    public int dip2px(Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void draw(Canvas canvas) {
        if (watermarkText == null) return;
        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
        initTileBitmap();
        Matrix mx = new Matrix();
        mx.postRotate(-30);
        RectF bound = new RectF(0, 0, mTileBitmap.getWidth(), mTileBitmap.getHeight());
        // mapRect writes into the new RectF, so bound keeps the unrotated bitmap size, and rows
        // below advance by that height.
        mx.mapRect(new RectF(), bound);
        // Draw Bitmap
        final int displayW = canvas.getWidth();
        // The covered height is 1.5 times the canvas height, e.g. 1500 for a 1000 px canvas.
        final int displayH = canvas.getHeight() + canvas.getHeight() / 2;

        int offsetTop = mOffsetTop;
        RectF displayBound = new RectF(0, 0, displayW, displayH);
        Paint paint = new Paint();
        // 逐行平铺, 每行从左向右绘制
        do {
            int preTop = 20;
            do {
                mx.reset();
                mx.postRotate(-30);
                // The rotation is applied before the translation, so each tile turns about its own
                // top-left corner at (preTop, offsetTop).
                mx.postTranslate(preTop*1f, offsetTop);
                canvas.drawBitmap(mTileBitmap, mx, paint);

                // Example: a 1080 px wide canvas, a 300 px bitmap and a 200 px overlap give tiles
                // at x = 20, 520 and 1020; the next x, 1520, ends the row.
                preTop = (int) (preTop + (mTileBitmap.getWidth() + mOverlapX));
            } while (!(preTop > displayBound.right));
            offsetTop = (int) (offsetTop + bound.height());
        } while (!(offsetTop > displayBound.bottom - mOffsetBottom));

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
