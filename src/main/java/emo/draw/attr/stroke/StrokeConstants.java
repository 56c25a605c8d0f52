package emo.draw.attr.stroke;

import com.android.a.a.ah;
import com.android.a.a.e_2;

/**
 * Strokes shared by the views that draw slide frames, grids and guides.
 */
public final class StrokeConstants {

    /** A plain solid stroke one unit wide. */
    public static final ah DEFAULT = new e_2(1f);

    private StrokeConstants() {
    }
}
