package com.syrotro.temp;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BufferedImage {
    public static int TYPE_INT_RGB;
    private final Bitmap bitmap;
    private final Canvas canvas;

    /** An image of width by height pixels; the type is not used (the bitmap is ARGB_8888). */
    public BufferedImage(int width, int height, int type)
    {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }
    /**
     * The image's pixels.
     */
    public Bitmap getBitmap()
    {
        return bitmap;
    }
    /** A canvas that draws into the image. */
    public Canvas getCanvas()
    {
        return canvas;
    }
}
