/*
 * Plain view that shows an InkCanvas: onDraw asks the canvas to draw its content within its
 * bounds, then overlays the stroke being drawn, using the canvas offset and scale. Touch events go
 * to the same InkCanvas unless it is in mode 3, and each handled event repaints the view.
 */
package emo.commonkit.ink;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class PathView extends View {

    private InkCanvas util;

    public PathView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (util == null) return;
        util.drawView(canvas, util.bounds);

        if (util.strokePath != null) {
            // Saving and restoring keeps the translate and scale from affecting anything drawn
            // after the overlay.
            canvas.save();
            canvas.translate(util.offsetX, util.offsetY);
            canvas.scale(util.scaleX, util.scaleY);
            canvas.drawPath(util.strokePath.path, util.strokePaint);
            canvas.restore();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in mode 3 or with no canvas set lets the touch pass to views underneath.
        if (util == null || util.getMode() == 3) {
            return false;
        }
        util.handleTouch(event);
        invalidate();
        return true;
    }

    public void setIsfUtil(InkCanvas util) {
        this.util = util;
        // Passes this view to attach with a null first argument, so the canvas can use it later.
        this.util.attach(null, this);
    }
}
