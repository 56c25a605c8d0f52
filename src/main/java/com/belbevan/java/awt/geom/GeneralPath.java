/*
 * Keeps segment types in a byte array and their coordinates in a parallel float array, with two
 * counts marking the used part; both arrays grow on demand. The iterator holds only two indexes
 * and reads the path's current arrays and counts, using POINTS to know how many x/y pairs each
 * type owns.
 */
package com.belbevan.java.awt.geom;

import java.util.Arrays;

/**
 * A path of move/line/quad/cubic/close segments in float coordinates, which the ink code builds
 * stroke outlines with and the annotation writer walks with a PathIterator.
 */
public class GeneralPath {

    /**
     * Indexed by SEG_ constant: moveto and lineto own one pair, quadto two, cubicto three, close
     * none.
     */
    private static final int[] POINTS = {1, 1, 2, 3, 0};

    private byte[] types = new byte[16];
    private float[] coords = new float[32];
    private int numTypes;
    private int numCoords;
    private int windingRule;

    public GeneralPath() {
        this(PathIterator.WIND_NON_ZERO);
    }

    public GeneralPath(int rule) {
        windingRule = rule;
    }

    public int getWindingRule() {
        return windingRule;
    }

    private void add(int type, float... pts) {
        // A full type array doubles, 16 to 32; coords grows to twice the needed length, so 30 used
        // plus a cubic's 6 gives 72.
        if (numTypes == types.length) {
            types = Arrays.copyOf(types, numTypes * 2);
        }
        if (numCoords + pts.length > coords.length) {
            coords = Arrays.copyOf(coords, (numCoords + pts.length) * 2);
        }
        types[numTypes++] = (byte) type;
        System.arraycopy(pts, 0, coords, numCoords, pts.length);
        numCoords += pts.length;
    }

    public synchronized void moveTo(float x, float y) {
        // two moves in a row: the second replaces the first
        if (numTypes > 0 && types[numTypes - 1] == PathIterator.SEG_MOVETO) {
            coords[numCoords - 2] = x;
            coords[numCoords - 1] = y;
        } else {
            add(PathIterator.SEG_MOVETO, x, y);
        }
    }

    public synchronized void lineTo(float x, float y) {
        add(PathIterator.SEG_LINETO, x, y);
    }

    public synchronized void quadTo(float x1, float y1, float x2, float y2) {
        add(PathIterator.SEG_QUADTO, x1, y1, x2, y2);
    }

    public synchronized void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        add(PathIterator.SEG_CUBICTO, x1, y1, x2, y2, x3, y3);
    }

    public synchronized void closePath() {
        // Adds nothing on an empty path or right after another close, so repeated calls leave one
        // SEG_CLOSE.
        if (numTypes > 0 && types[numTypes - 1] != PathIterator.SEG_CLOSE) {
            add(PathIterator.SEG_CLOSE);
        }
    }

    public synchronized void reset() {
        // Only the counts drop: capacity and the winding rule stay, and old values are overwritten
        // by later segments.
        numTypes = numCoords = 0;
    }

    /**
     * Walks the segments, each mapped through at when it is not null.
     */
    public PathIterator getPathIterator(final AffineTransform at) {
        return new PathIterator() {
            private int typeIdx;
            private int coordIdx;

            public int getWindingRule() {
                return windingRule;
            }

            public boolean isDone() {
                return typeIdx >= numTypes;
            }

            public void next() {
                // Reads the type before typeIdx moves, so coordIdx skips the pairs of the segment
                // just passed; like currentSegment, it is meant for use only while isDone is
                // false.
                coordIdx += 2 * POINTS[types[typeIdx++]];
            }

            public int currentSegment(float[] out) {
                int type = types[typeIdx];
                // out needs room for 2 * n floats, six for a cubic; a close copies none but still
                // returns its type.
                int n = POINTS[type];
                if (at != null) {
                    at.transform(coords, coordIdx, out, 0, n);
                } else {
                    System.arraycopy(coords, coordIdx, out, 0, 2 * n);
                }
                return type;
            }
        };
    }
}
