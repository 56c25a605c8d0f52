package com.belbevan.java.awt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbevan.java.awt.geom.AffineTransform;
import com.belbevan.java.awt.geom.GeneralPath;
import com.belbevan.java.awt.geom.PathIterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.Random;

/**
 * The PDF viewer's pen strokes are outlined with this copy's BasicStroke, walked with its
 * GeneralPath/AffineTransform and written to the PDF with colours split by its Color, so each must
 * give what the JDK's java.awt classes give on the same input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwtCopyTest {

    private static Path2D toJdk(GeneralPath g) {
        Path2D.Float p = new Path2D.Float(g.getWindingRule());
        float[] c = new float[6];
        for (PathIterator it = g.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO: p.moveTo(c[0], c[1]); break;
                case PathIterator.SEG_LINETO: p.lineTo(c[0], c[1]); break;
                case PathIterator.SEG_QUADTO: p.quadTo(c[0], c[1], c[2], c[3]); break;
                case PathIterator.SEG_CUBICTO: p.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]); break;
                default: p.closePath(); break;
            }
        }
        return p;
    }

    /** A round pen over each piece of a stroke, built as InkPathBuilder builds it, covers what the JDK's does. */
    @Test
    public void strokedOutlineCoversSameAreaAsJdk() {
        Random r = new Random(11);
        float prevX = 100, prevY = 100;
        for (int i = 0; i < 12; i++) {
            float w = 1 + r.nextFloat() * 8;
            // piece 5 repeats its point: a zero-length piece still leaves a round dot
            float x = i == 5 ? prevX : prevX + (float) r.nextGaussian() * 20;
            float y = i == 5 ? prevY : prevY + (float) r.nextGaussian() * 20;
            float midX = (x + prevX) / 2, midY = (y + prevY) / 2;
            GeneralPath g = new GeneralPath(0);
            g.moveTo(prevX, prevY);
            g.quadTo(prevX, prevY, midX, midY);
            Path2D mine = toJdk(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(g));
            Shape ref = new java.awt.BasicStroke(w, 1, 1).createStrokedShape(toJdk(g));
            int inside = 0;
            for (float px = prevX - 30; px < prevX + 30; px += 0.5f) {
                for (float py = prevY - 30; py < prevY + 30; py += 0.5f) {
                    boolean want = ref.contains(px, py);
                    // points within a pixel of the JDK's edge may fall either way (flattening)
                    if (ref.contains(px - 1, py) != want || ref.contains(px + 1, py) != want
                            || ref.contains(px, py - 1) != want || ref.contains(px, py + 1) != want) {
                        continue;
                    }
                    inside += want ? 1 : 0;
                    assertEquals("piece " + i + " at " + px + "," + py, want, mine.contains(px, py));
                }
            }
            assertTrue(inside > 0);
            prevX = x;
            prevY = y;
        }
        // two pieces in one path stay two outlines, with nothing filled between them
        GeneralPath two = new GeneralPath(0);
        two.moveTo(20, 20);
        two.lineTo(120, 20);
        two.moveTo(20, 60);
        two.lineTo(120, 60);
        Path2D both = toJdk(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(two));
        assertTrue(both.contains(70, 20) && both.contains(70, 60) && !both.contains(70, 40));
    }

    /** Segments read back through a transform, as the ink writer walks an outline, match the JDK's. */
    @Test
    public void pathIteratorAndTransformMatchJdk() {
        Random r = new Random(3);
        for (int t = 0; t < 200; t++) {
            double[] m = {r.nextGaussian(), r.nextGaussian(), r.nextGaussian(), r.nextGaussian(), 9, -4};
            AffineTransform at = new AffineTransform(m[0], m[1], m[2], m[3], m[4], m[5]);
            java.awt.geom.AffineTransform jat = new java.awt.geom.AffineTransform(m);
            GeneralPath g = new GeneralPath(t & 1);
            Path2D.Float h = new Path2D.Float(t & 1);
            g.moveTo(1, 2);
            h.moveTo(1, 2);
            for (int s = 0; s < 20; s++) {
                float[] c = new float[6];
                for (int i = 0; i < 6; i++) {
                    c[i] = (float) r.nextGaussian() * 50;
                }
                switch (r.nextInt(5)) {
                    case 0: g.moveTo(c[0], c[1]); h.moveTo(c[0], c[1]); break;
                    case 1: g.lineTo(c[0], c[1]); h.lineTo(c[0], c[1]); break;
                    case 2: g.quadTo(c[0], c[1], c[2], c[3]); h.quadTo(c[0], c[1], c[2], c[3]); break;
                    case 3: g.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]); h.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]); break;
                    default: g.closePath(); h.closePath(); break;
                }
            }
            boolean mapped = r.nextBoolean();
            PathIterator it = g.getPathIterator(mapped ? at : null);
            java.awt.geom.PathIterator jt = h.getPathIterator(mapped ? jat : null);
            assertEquals(jt.getWindingRule(), it.getWindingRule());
            for (; !jt.isDone(); it.next(), jt.next()) {
                float[] c1 = new float[6], c2 = new float[6];
                assertEquals(jt.currentSegment(c2), it.currentSegment(c1));
                assertArrayEquals(c2, c1, 0f);
            }
            assertTrue(it.isDone());
        }
    }

    /** Splitting a pen colour into channels, as YozoAnnot.setColor does, matches java.awt.Color. */
    @Test
    public void colorChannelsMatchJdk() {
        Random r = new Random(5);
        for (int t = 0; t < 500; t++) {
            int argb = r.nextInt();
            int cr = r.nextInt(256), cg = r.nextInt(256), cb = r.nextInt(256), ca = r.nextInt(256);
            // an Android colour int keeps its own alpha, like java.awt.Color(argb, true)
            Color[] mine = {new Color(argb), new Color(argb, false), new Color(cr, cg, cb, ca)};
            java.awt.Color[] ref = {new java.awt.Color(argb, true), new java.awt.Color(argb, false),
                    new java.awt.Color(cr, cg, cb, ca)};
            for (int i = 0; i < mine.length; i++) {
                assertArrayEquals(
                        new int[] {ref[i].getRGB(), ref[i].getRed(), ref[i].getGreen(), ref[i].getBlue(), ref[i].getAlpha()},
                        new int[] {mine[i].getRGB(), mine[i].getRed(), mine[i].getGreen(), mine[i].getBlue(), mine[i].getAlpha()});
            }
        }
    }
}
