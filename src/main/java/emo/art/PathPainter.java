package emo.art;

import android.graphics.Matrix;
import android.graphics.Path;

import com.android.a.a.aa;
import com.android.a.a.d.i;
import com.android.a.a.d.n;
import com.android.a.a.q;

/**
 * Fills the android paths of path-based shapes on the drawing port's graphics: the path is
 * turned about its centre by the shape's rotation (in degrees) before it is filled.
 */
public final class PathPainter {

    private PathPainter() {
    }

    /**
     * The path in device space: scaled, moved by the offset, then turned by the rotation about
     * the centre (itself in device space).
     */
    public static Path transformPath(Path path, double scaleX, double scaleY, n offset, float rotation, n center) {
        Matrix m = new Matrix();
        m.setScale((float) scaleX, (float) scaleY);
        if (offset != null) {
            m.postTranslate((float) offset.a(), (float) offset.b());
        }
        Path out = new Path();
        path.transform(m, out);
        return rotate(out, rotation, center);
    }

    /** Fills the path turned by the rotation about the centre with the paint; the graphics' paint is put back. */
    public static void fillPath(Path path, float rotation, n center, q g, aa paint) {
        if (path == null || g == null) {
            return;
        }
        Path turned = rotate(path, rotation, center);
        aa old = g.getPaint();
        if (paint != null) {
            g.setPaint(paint);
        }
        g.fill(i.fromPath(turned));
        g.setPaint(old);
    }

    private static Path rotate(Path path, float rotation, n center) {
        if (rotation == 0 || center == null) {
            return path;
        }
        Matrix m = new Matrix();
        m.setRotate(rotation, (float) center.a(), (float) center.b());
        Path out = new Path();
        path.transform(m, out);
        return out;
    }
}
