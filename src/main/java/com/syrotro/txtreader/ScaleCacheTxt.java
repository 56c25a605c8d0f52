/*
 * Renders the text view's content into scaled bitmap caches and draws them back while zooming.
 * init must be called with the scroll view first: it captures content size, zoom and the visible
 * rectangle, hands them to the inherited init, and keeps the view so prepareCache can paint into
 * each cache canvas. dispose drops that reference, after which prepareCache only fills the
 * background.
 */
package com.syrotro.txtreader;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;

import emo.main.ScaleCacheAbstract;

public class ScaleCacheTxt extends ScaleCacheAbstract
{
    private static final String TAG = "ScaleCacheTxt";
    private static final int VIEWPORT_GRAVITY = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    private TxtScrollView txtScrollView;

    @Override
    public void dispose()
    {
        super.dispose();
        txtScrollView = null;
    }

    @Override
    protected void drawCacheToCanvas(Canvas canvas, Cache cache, float scale, RectF clip)
    {
        // rate stretches the cache from the scale it was painted at to the requested one. drawLeft
        // maps the clip's offset inside the cache viewport into bitmap pixels: clip.left 150,
        // viewPort.left 100, width 500 and cache.width 1000 give 100.
        final float rate = scale / cache.scale;
        float drawLeft = (clip.left - cache.viewPort.left) / cache.viewPort.width() * cache.width;
        float drawTop = (clip.top - cache.viewPort.top) / cache.viewPort.height() * cache.height;
        canvas.save();
        canvas.scale(rate, rate);
        canvas.drawBitmap(cache.bitmap, -drawLeft, -drawTop, getCacheBitmapPaint());
        canvas.restore();
    }

    @Override
    protected void getDefaultScalePivot(PointF out)
    {
        out.set(0.5f, 0.5f);
    }

    @Override
    protected int getViewPortGravity()
    {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected void getViewPortPadding(RectF out)
    {
        out.setEmpty();
    }

    public void init(TxtScrollView txtScrollView)
    {
        final int maxWidth = txtScrollView.getContentWidth();
        final int maxHeight = txtScrollView.getContentHeight();

        final float scale = txtScrollView.getZoomValue();

        RectF viewPort = new RectF();

        viewPort.left = txtScrollView.getScrollX();
        viewPort.top = txtScrollView.getScrollY();

        viewPort.right = viewPort.left + txtScrollView.getWidth();
        viewPort.bottom = viewPort.top + txtScrollView.getHeight();

        // Center the content horizontally when it is narrower than the view
        float px = viewPort.left, py = viewPort.top;
        if (maxWidth < viewPort.width())
        {
            // e.g. content 600 wide in a 1000-wide view gives px = -200, a negative left edge that
            // prepareCache reproduces.
            px = (maxWidth - viewPort.width()) / 2;
        }
        viewPort.offsetTo(px, py);

        init(maxWidth, maxHeight, scale, viewPort);

        this.txtScrollView = txtScrollView;
    }

    @Override
    protected void prepareCache(Cache cache, float scale)
    {
        // Painted at the requested scale divided by 1.2, e.g. 1.2 becomes 1.0; stored in
        // cache.scale below so drawCacheToCanvas can rescale by the ratio.
        float theScale = scale / 1.2f;

        float appDrawScale = theScale / appScale;

        RectF vp = getScaledViewPort(appDrawScale, null, null);

        Canvas canvas = cache.canvas;
        canvas.save();

        canvas.drawColor(0xfffafafa);

        canvas.scale(appDrawScale, appDrawScale);
        // The inherited viewport left is negative only for narrow, centred content; translating by
        // it keeps the content centred in the cache.
        if (appViewPort.left < 0)
        {
            canvas.translate(appViewPort.left, 0);
        }

        canvas.translate(-vp.left, -vp.top);
        if (txtScrollView != null)
            txtScrollView.paintContent(canvas);
        canvas.restore();

        cache.scale = theScale;
        cache.viewPort.set(vp);
    }

}
