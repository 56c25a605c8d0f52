package emo.commonkit.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.internal.awt.AndroidGraphics2D;

/**
 * The graphics that a print job draws a page with. Views test for it to leave out what only the
 * screen shows (page backgrounds when printing is set to omit them, marks, selection).
 */
public class PrintGraphics extends AndroidGraphics2D {

    public PrintGraphics(Context ctx, Canvas canvas, Paint paint) {
        super(ctx, canvas, paint);
    }
}
