package com.syrotro.temp;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BufferedImage {
    public static int TYPE_INT_RGB;
    public BufferedImage(int width, int height, int type)
    {

    }
    /**
     * Always returns null, so callers must handle a missing bitmap or canvas.
     */
    public Bitmap getBitmap()
    {
        return null;
    }
    public Canvas getCanvas()
    {
        return null;
    }
}
