/*
 * Draws a circular magnifying lens over a bitmap. updateTarget records a view and a touch offset
 * and schedules a redraw. dispatchDraw acts only for an EWord target: it renders that view into
 * the lens object through a translation, then paints the source bitmap with the lens result
 * clipped to a circle on top.
 */
package emo.pg.animatic.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.android.a.a.e.e;

import app.wp.control.EWord;

public class Magnifier
        extends View {


    protected float scale = 3.5f;

    protected Bitmap source;
    protected Paint paint;
    protected Path clipPath;

    protected int width, height;
    protected int lensWidth, lensHeight;
    protected int offsetX, offsetY;
    protected View target;

    private e lens;

    public Magnifier(Context context, Bitmap source, View view) {
        super(context);

        this.source = source;

        this.width = source.getWidth();
        this.height = source.getHeight();

        this.paint = new Paint();
        this.clipPath = new Path();

        this.lensWidth = width;
        this.lensHeight = height;

        this.lens = new e(lensWidth, lensHeight, 5);

        // The clip circle is centred in the source bitmap, with a radius of half its height minus
        // 4; a bitmap 120 pixels high gives a radius of 56.
        clipPath.addCircle(source.getWidth() / 2, height / 2, height / 2 - 4, Path.Direction.CCW);

        setWillNotDraw(true);
        setScale(scale);
    }

    public void updateTarget(View view, int offsetX, int offsetY) {
        this.offsetX = offsetX;
        // 130 is added before storing, so the point placed at two-thirds of the lens height lies
        // 130 below the passed y, before zoom and scale are applied.
        this.offsetY = offsetY + 130;
        this.target = view;
        this.postInvalidate();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Null or non-EWord targets leave the canvas untouched.
        if (!(target instanceof EWord))
            return;

        EWord view = (EWord) target;
        float zoom = view.getZoom();

        // The magnifier paint flag is set only around this one dispatch, and save/restore keeps
        // the translation from adding up across frames.
        view.setMagnifierPaint(true);
        lens.d().save();
        // Example: a lens 300 wide, offsetX 100, zoom 2 and scale 3.5 give x = 150 - 175 = -25.
        lens.d().translate( lensWidth / 2 - offsetX / zoom * scale, lensHeight * 2 / 3 - offsetY / zoom * scale);

        view.dispatchDraw(lens.d());
        view.setMagnifierPaint(false);

        lens.d().restore();

        canvas.save();
        canvas.drawBitmap(source, 0, 0, paint);
        // The source is drawn before the clip is set, so only the lens result is cut to the
        // circle.
        canvas.clipPath(clipPath);
        canvas.drawBitmap(lens.c(), 0, 0, paint);
        canvas.restore();
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * 设置放大倍数
     */
    public void setScale(float scale) {
        // 最小放大倍数为1倍
        this.scale = Math.max(1, scale);
    }


    @Override
    protected void onDraw(Canvas canvas) {

    }
}
