package com.github.barteksc.pdfviewer.isf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;

import com.belbevan.java.awt.geom.PathIterator;
import com.belbevan.java.awt.geom.Point2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.geom.Path2D;

/**
 * A finished pen stroke is drawn from the outline InkPathBuilder makes around its points: a band
 * whose half-width is the pen width scaled by 4/3 and by the pressure (1/4 at none, 5/8 at full).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InkPathBuilderTest {

    /** Builds the stroke as IsfTrackView does on lifting the pen, and returns its outline as a JDK path. */
    private static Path2D built(float penWidth, long pressure, float[][] points) {
        InkStroke stroke = new InkStroke(new PageRegion(0, 0, new RectF()));
        for (float[] p : points) {
            stroke.addPoint(new StrokePoint(new Point2D.Float(p[0], p[1]), pressure));
        }
        stroke.setColor(Color.BLACK);
        stroke.setWidth(penWidth);
        InkPathBuilder.buildStrokePath(stroke);
        Path2D.Float jdk = new Path2D.Float(Path2D.WIND_NON_ZERO);
        float[] c = new float[6];
        for (PathIterator it = stroke.getOutline().getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO: jdk.moveTo(c[0], c[1]); break;
                case PathIterator.SEG_LINETO: jdk.lineTo(c[0], c[1]); break;
                case PathIterator.SEG_QUADTO: jdk.quadTo(c[0], c[1], c[2], c[3]); break;
                case PathIterator.SEG_CUBICTO: jdk.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]); break;
                default: jdk.closePath(); break;
            }
        }
        return jdk;
    }

    private static final float[][] LINE = {{0, 0}, {10, 0}, {20, 0}, {30, 0}, {40, 0}};

    @Test
    public void aStraightStrokeIsABandAsWideAsItsPressure() {
        // pen 3 -> base 4; full pressure: 4/4 + 4*3/8 = 2.5 either side of the line
        Path2D full = built(3, 1023, LINE);
        assertTrue(full.contains(20, 2.3) && full.contains(20, -2.3));
        assertFalse(full.contains(20, 2.7) || full.contains(20, -2.7));
        // the band runs from the first point to the last
        assertTrue(full.contains(2, 0) && full.contains(38, 0));
        assertFalse(full.contains(-0.5, 0) || full.contains(40.5, 0));

        // no pressure: 4/4 = 1 either side
        Path2D none = built(3, 0, LINE);
        assertTrue(none.contains(20, 0.9) && none.contains(20, -0.9));
        assertFalse(none.contains(20, 1.1) || none.contains(20, -1.1));
    }

    @Test
    public void aBentStrokeKeepsItsBandOnBothSidesAfterTheTurn() {
        float[][] bend = {{0, 0}, {10, 0}, {20, 0}, {30, 0}, {30, 10}, {30, 20}, {30, 30}, {30, 40}};
        Path2D path = built(3, 1023, bend);
        // before the turn, the band lies across y = 0
        assertTrue(path.contains(15, 2.3) && path.contains(15, -2.3));
        assertFalse(path.contains(15, 2.7) || path.contains(15, -2.7));
        // after the turn, across x = 30
        assertTrue(path.contains(32.3, 25) && path.contains(27.7, 25));
        assertFalse(path.contains(32.7, 25) || path.contains(27.3, 25));
    }
}
