/*
 * Turns a text-art shape's text into Android Path outlines, either stacked in rows or bent around
 * an ellipse. prepareLines splits the text at line breaks, gets per-glyph paths from
 * ShapePaints.textToPaths and measures each line. getPath then calls buildHorizontalPath or
 * buildCircularPath, and both append into the shared resultPath. Two bits of pendingFlags gate the
 * work: bit 1 means the lines must be prepared again, bit 2 means the output path must be rebuilt,
 * and setFlags is how callers mark either one as stale. computeBreaks, advanceLine and
 * computeLineRanges split lines into groups the same way for the modes that use groups.
 */
package emo.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.android.a.a.ac;
import com.android.a.a.d.m;
import com.android.a.a.d.n;
import com.android.a.a.k;

import emo.commonkit.font.FontNameUtil;
import emo.image.ShapePaints;

import java.util.ArrayList;

/**
 * Cloneable: clone copies the per-line arrays one level deep and leaves the copy with a fresh
 * empty result path and no glyph paths.
 */
public final class TextPathLayout implements Cloneable {
    /**
     * Characters isQuoteChar matches. In buildCircularPath an unstretched glyph in this set gets
     * the same vertical offset as a glyph whose top lies below the reference glyph's top.
     */
    private static final char[] QUOTE_CHARS = new char[]{'’', '”', '＇', '‘', '“', '｀', '\'', '\"', '`', '^', '~'};
    /**
     * Shared by every instance. prepareLines clears it before each ShapePaints.textToPaths call
     * and then takes element 0 as that line's chars, so the clear must come first.
     */
    private static ArrayList<char[]> charBuffer = new ArrayList<>(1);
    /**
     * Width of each line in unscaled glyph units, including the extra spacing prepareLines adds;
     * lines without glyphs have 0. maxWidth holds the largest width and longestLine its index, the
     * first one on ties.
     */
    private double[] lineWidths;
    private double maxWidth;
    private int longestLine;
    /**
     * Total vertical extent of the rows as measureGap returns it; buildHorizontalPath divides the
     * target height by it to get the vertical scale.
     */
    private double arcLength;
    /**
     * Font descent minus bottom minus top, so a negative top adds the full ascent; each empty line
     * counts as this much height.
     */
    private double lineHeight;
    /**
     * Taken from shape.isInsetEnabled(). It reverses row order and the direction groups are
     * walked, and it turns wide non-upright glyphs by -90 degrees.
     */
    private boolean reversed;
    private char[][] lineChars;
    private String[] lineTexts;
    /**
     * Starts as each line's length including its line break; prepareLines then lowers it to the
     * count of characters without the break. It is also the starting capacity of the angles array.
     */
    private int[] lineGlyphCounts;
    private int lineCount;
    /**
     * Reused output: getPath resets it and the builders append to it, so a caller holding the
     * returned Path sees it refilled on each rebuild.
     */
    private Path resultPath;
    /**
     * Chooses the arrangement: 9 to 12 bend the text around the ellipse, 31 splits rows into two
     * groups, 32 and 16 into three, and other values keep a single group.
     */
    private int layoutMode;
    private float leading;
    /**
     * Glyph outlines indexed [line][glyph]; a line with no characters holds null.
     */
    private Path[][] glyphPaths;
    /**
     * Width of two spaces as the text paint measures them; it is the unit used for blank glyphs
     * and whitespace indents.
     */
    private float spaceWidth;
    /**
     * Bit 1 means the lines must be prepared and bit 2 means the result path must be rebuilt. Both
     * bits start set.
     */
    private int pendingFlags = 3;

    /**
     * Maps a point on the ellipse inside a box of width 2·centerX to an angle in [0, 2π], measured
     * from the right end. The x offset divided by the half-width gives the cosine. acos only
     * covers [0, π], so a point below the centre (larger screen y) becomes 2π minus that value.
     * Example: x = centerX with y > centerY gives acos(0) = π/2, which becomes 3π/2.
     */
    private final double computeArcAngle(double x, double y, double centerX, double centerY) {
        double cos = (x - centerX) / centerX;
        // Points from the path can sit just outside the box, and acos of a value outside [-1, 1]
        // is NaN, so the ratio is clamped first.
        if (cos < -1.0D) {
            cos = -1.0D;
        } else if (cos > 1.0D) {
            cos = 1.0D;
        }

        double angle = Math.acos(cos);
        if (y > centerY) {
            angle = 6.283185307179586D - angle;
        }

        while (angle < 0.0D) {
            angle += 6.283185307179586D;
        }

        while (angle > 6.283185307179586D) {
            angle -= 6.283185307179586D;
        }

        return angle;
    }

    private final double measureGap(Path[] paths, int start, int end) {
        int length = paths.length;
        RectF[] bounds = new RectF[length];
        int lastPresent = 0;
        for (int i = 0; i < length; i++) {
            bounds[i] = new RectF();
            if (paths[i] != null) {
                paths[i].computeBounds(bounds[i], true);
                lastPresent = i;
            } else {
                double bottom = bounds[lastPresent].bottom;
                double height = this.lineHeight;
                bounds[i].set(0.0F, (float) (bottom + (i - lastPresent - 1) * height), 100.0F, (float) height);
            }
        }

        double total = 0.0D;
        // leading empty lines
        for (; start < end && (paths[start] == null || bounds[start].height() == 0.0F); start++) {
            total += this.lineHeight;
        }
        // trailing empty lines
        for (; start < end; end--) {
            int last = end - 1;
            if (paths[last] != null && bounds[last].height() != 0.0F) {
                break;
            }
            total += this.lineHeight;
        }

        if (start < end) {
            RectF first = bounds[start];
            int last = end - 1;
            RectF lastBounds = start != last ? bounds[last] : first;
            float span;
            float height;
            // With reversed rows the first line sits lowest on screen, so its top is the larger
            // value.
            if (!this.reversed) {
                span = lastBounds.top - first.top;
                height = lastBounds.height();
            } else {
                span = first.top - lastBounds.top;
                height = first.height();
            }
            total += (double) (span + height);
        }

        return total;
    }

    private final int advanceLine(int index, int group, int[] breaks) {
        int mode = this.layoutMode;
        if (mode == 31) {
            boolean vertical = this.reversed;
            if (!vertical && group == 0 && index >= breaks[0]) {
                group++;
            } else if (vertical && group == 1 && this.lineCount - 1 - index < breaks[0]) {
                group--;
            }
            return group;
        }

        // Modes other than 31, 32 and 16 have a single group and a null breaks array, so breaks
        // must not be read for them.
        if (mode != 32 && mode != 16) {
            return group;
        }

        if (!this.reversed) {
            if (group == 0 && index >= breaks[0] && index < breaks[1] || group == 1 && index >= breaks[1]) {
                group++;
            }
        } else {
            int reverseIndex = this.lineCount - 1 - index;
            if (group == 2 && reverseIndex < breaks[1] || group == 1 && reverseIndex < breaks[0]) {
                group--;
            }
        }

        return group;
    }

    /**
     * Returns the width of whitespace at the start of text, plus the whitespace at the end when
     * leadingOnly is false. Space, no-break space and tab each count one spaceWidth; ideographic
     * space counts two. The sum is cut to int after each step. Example: with spaceWidth 5.5, a
     * space followed by an ideographic space gives 5, then 16.
     */
    private final int measureIndent(String text, boolean leadingOnly) {
        int length = text.length();
        int leadingCount = 0;
        int indent = 0;

        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            float width;
            if (ch != ' ' && ch != '\u00a0' && ch != '\t') {
                if (ch != '\u3000') {
                    break;
                }

                width = indent + this.spaceWidth * 2.0F;
            } else {
                width = indent + this.spaceWidth;
            }
            indent = (int) width;
            leadingCount++;
        }

        if (!leadingOnly) {
            // The loop stops at leadingCount so a line of only whitespace is not counted twice;
            // the first other character found from the end returns the total.
            for (int i = length - 1; i >= leadingCount; i--) {
                char ch = text.charAt(i);
                float base;
                float extra;
                if (ch != ' ' && ch != '\u00a0' && ch != '\t') {
                    if (ch != '\u3000') {
                        return indent;
                    }

                    base = indent;
                    extra = this.spaceWidth * 2.0F;
                } else {
                    base = indent;
                    extra = this.spaceWidth;
                }
                indent = (int) (base + extra);
            }
        }

        return indent;
    }

    /**
     * Counts null or zero-height lines at the front (fromStart) or the back of [start, end). A
     * range with no ink counts end - start either way. Bounds are computed for every path, not
     * only those in the range.
     */
    private final int countEmptyLines(Path[] paths, int start, int end, boolean fromStart) {
        int length = paths.length;
        RectF[] bounds = new RectF[length];
        int count = 0;

        for (int i = 0; i < length; i++) {
            bounds[i] = new RectF();
            if (paths[i] != null) {
                paths[i].computeBounds(bounds[i], true);
            }
        }

        if (fromStart) {
            for (; start < end && (paths[start] == null || bounds[start].height() == 0.0F); start++) {
                count++;
            }
        } else {
            for (int i = end - 1; i >= start && (paths[i] == null || bounds[i].height() == 0.0F); i--) {
                count++;
            }
        }

        return count;
    }

    private boolean isQuoteChar(char ch) {
        char[] quotes = QUOTE_CHARS;

        for (int i = quotes.length - 1; i >= 0; i--) {
            if (quotes[i] == ch) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns one angle per glyph, marking where that glyph's centre falls along the iterator's
     * points, or null when the line has no glyphs. distance accumulates as segments pass. Each
     * match within 0.5 records an angle and keeps the overshoot in distance, so errors do not
     * build up from glyph to glyph. bounds must hold this line's glyph boxes, already scaled.
     */
    private double[] computeGlyphAngles(RectF[] bounds, double width, double height, double startAngle,
            double sweepAngle, double pathLength, int line, int alignment) {
        if (this.glyphPaths[line] == null) {
            return null;
        }

        int capacity = this.lineGlyphCounts[line];
        double[] angles = new double[capacity];
        m iterator = new com.android.a.a.d.b.a(0.0D, 0.0D, width, height, Math.toDegrees(startAngle),
                Math.toDegrees(sweepAngle), 0).getPathIterator(null, 0.0D);
        double[] coords = new double[2];
        double centerX = width / 2.0D;
        double centerY = height / 2.0D;
        double halfGlyph = bounds[0].width() / 2.0F;
        double offset;
        // Alignments 2 and 3 start the first glyph after a lead. The lead is half (2) or all (3)
        // of the line's spare width, converted from glyph units to path length, plus half the
        // first glyph. Example: maxWidth 200, line width 100, pathLength 400 and alignment 2 give
        // 50 · 400 / 200 = 100, plus halfGlyph. Other alignments start at 0 and let state 0 find
        // the first centre.
        if (alignment == 2) {
            double shift = (this.maxWidth - this.lineWidths[line]) / 2.0D;
            offset = shift * pathLength / this.maxWidth + halfGlyph;
        } else if (alignment != 3) {
            offset = 0.0D;
        } else {
            double shift = this.maxWidth - this.lineWidths[line];
            offset = shift * pathLength / this.maxWidth + halfGlyph;
        }

        double remaining = offset < 0.0D ? 0.0D : offset;
        // 0: looking for a glyph centre, 1: looking for the end of a glyph, 2: skipping a gap
        int state = 0;
        double distance = 0.0D;
        int count = 0;
        double x = 0.0D;
        double y = 0.0D;
        double gap = 0.0D;
        int glyph = 0;
        while (!iterator.isDone()) {
            // Segment code 0 only moves the current point; code 1 adds ac.b of the previous and
            // new points to distance.
            int segment = iterator.currentSegment(coords);
            if (segment != 0) {
                if (segment == 1) {
                    distance += ac.b(x, y, coords[0], coords[1]);
                    x = coords[0];
                    y = coords[1];
                }
            } else {
                x = coords[0];
                y = coords[1];
            }
            iterator.next();

            double nextHalf = 0.5D;
            // While a lead is pending, the first angle is taken when distance reaches the lead;
            // the walk then continues as if a centre had just been found.
            if (remaining != 0.0D) {
                double diff = distance - remaining;
                if (Math.abs(diff) < 0.5D) {
                    angles[count] = this.computeArcAngle(x, y, centerX, centerY);
                    count++;
                    distance = diff;
                    state = 1;
                    remaining = 0.0D;
                }
            } else {
                double diff;
                // In state 0 a match marks a glyph centre; in state 1 matching the same half width
                // again marks that glyph's far edge.
                if (state != 2 && Math.abs(diff = distance - halfGlyph) < 0.5D) {
                    if (state == 0) {
                        // When count reaches capacity the array grows by one before the write.
                        if (count >= capacity) {
                            capacity++;
                            double[] grown = new double[count + 1];
                            System.arraycopy(angles, 0, grown, 0, count);
                            angles = grown;
                        }
                        angles[count] = this.computeArcAngle(x, y, centerX, centerY);
                        count++;
                        distance = diff;
                        state = 1;
                        continue;
                    }

                    if (state != 1) {
                        continue;
                    }

                    int next = glyph + 1;
                    // There is no glyph after the last one to measure a gap to, so the walk
                    // switches to state 2 here.
                    if (next >= capacity) {
                        distance = diff;
                        state = 2;
                        continue;
                    }

                    // Gap from this glyph's right edge to the next glyph's left edge; halfGlyph
                    // switches to the next glyph before either branch runs.
                    gap = bounds[next].left - (bounds[glyph].left + bounds[glyph].width());
                    halfGlyph = bounds[next].width() / 2.0F;
                    // A positive gap is walked in state 2 before the walk looks for the next
                    // centre.
                    if (!(gap <= 0.0D)) {
                        glyph = next;
                        distance = diff;
                        state = 2;
                        continue;
                    }

                    if (count > capacity - 1) {
                        break;
                    }

                    // Touching or overlapping glyphs fold half of the non-positive gap into the
                    // next half width, falling back to 0.5 if the result goes negative. Example: a
                    // next width of 10 and a gap of -2 give 5 - 1 = 4.
                    double adjusted = halfGlyph + gap / 2.0D;
                    if (!(adjusted < 0.0D)) {
                        nextHalf = adjusted;
                    }
                    glyph = next;
                    gap = 0.0D;
                    halfGlyph = nextHalf;
                    distance = diff;
                } else {
                    if (state != 2) {
                        continue;
                    }

                    // State 2 ends once the gap has been walked, carrying the overshoot forward,
                    // and the walk returns to state 0.
                    double gapDiff = distance - gap;
                    if (!(Math.abs(gapDiff) < 0.5D)) {
                        continue;
                    }

                    if (count > capacity - 1) {
                        break;
                    }

                    distance = gapDiff;
                }
                state = 0;
            }
        }

        // If a slot is left over, the angle at the iterator's last point fills it.
        if (count <= capacity - 1) {
            angles[count] = this.computeArcAngle(x, y, centerX, centerY);
        }

        return angles;
    }

    /**
     * Returns the length of each line including its break: CR LF counts 2, and a lone CR or LF
     * counts 1. Text that ends in a break adds no empty last line, and empty text gives {0}.
     * Example: ab, CR, LF, cd gives {4, 2}; ab, LF gives {3}.
     */
    private final int[] splitLineLengths(String text) {
        ArrayList<Integer> lengths = new ArrayList<>();
        int length = text.length();
        int run = 0;

        for (int i = 0; i < length; i++) {
            run++;
            char ch = text.charAt(i);
            if (ch == '\r') {
                // CR LF is treated as one break: the LF is folded into this run and skipped.
                if (i < length - 1 && text.charAt(i + 1) == '\n') {
                    run++;
                    i++;
                }
            } else if (ch != '\n') {
                // The last line has no break to close it, so its run is stored when the final
                // character is reached.
                if (i == length - 1) {
                    lengths.add(run);
                }
                continue;
            }

            lengths.add(run);
            run = 0;
        }

        int size = lengths.size();
        if (size == 0) {
            size++;
            lengths.add(text.length());
        }

        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = lengths.get(i);
        }

        return result;
    }

    /**
     * Returns, for each group g, the number of empty lines at its front in [2g] and at its back in
     * [2g+1], using the same line ranges as computeBreaks. buildHorizontalPath reads the front
     * counts. When there are fewer lines than groups, the later groups are left out.
     */
    private final int[] computeLineRanges(Path[] paths, int groupCount, int[] breaks) {
        int[] ranges = new int[groupCount * 2];
        int mode = this.layoutMode;
        if (mode == 31) {
            int first = breaks[0];
            ranges[0] = this.countEmptyLines(paths, 0, first, true);
            ranges[1] = this.countEmptyLines(paths, 0, first, false);
            if (groupCount > 1) {
                ranges[2] = this.countEmptyLines(paths, first, this.lineCount, true);
                ranges[3] = this.countEmptyLines(paths, first, this.lineCount, false);
            }
        } else if (mode != 32 && mode != 16) {
            ranges[0] = this.countEmptyLines(paths, 0, this.lineCount, true);
            ranges[1] = this.countEmptyLines(paths, 0, this.lineCount, false);
        } else {
            int first = breaks[0];
            int second = breaks[1];
            ranges[0] = this.countEmptyLines(paths, 0, first, true);
            ranges[1] = this.countEmptyLines(paths, 0, first, false);
            if (groupCount > 1) {
                ranges[2] = this.countEmptyLines(paths, first, second, true);
                ranges[3] = this.countEmptyLines(paths, first, second, false);
            }

            if (groupCount > 2) {
                ranges[4] = this.countEmptyLines(paths, second, this.lineCount, true);
                ranges[5] = this.countEmptyLines(paths, second, this.lineCount, false);
            }
        }

        return ranges;
    }

    /**
     * Stacks the lines as rows, aligns each row, splits the rows into groups by layout mode, then
     * scales every group into width × height and appends it to resultPath, which must already
     * exist.
     */
    private Path buildHorizontalPath(TextArtShape shape, float[] xs, float[] ys, float width, float height) {
        double lineStep = this.lineHeight + this.leading;
        int mode = this.layoutMode;
        int groups = 2;
        // Mode 31 tightens the row step by height · 0.0625, spread over half the line count.
        if (mode == 31) {
            int count = this.lineCount;
            if (count / 2 > 0) {
                lineStep -= height * 0.0625D / (count / 2);
            }
        } else if (mode != 32 && mode != 16) {
            groups = 1;
        } else {
            groups = 3;
        }

        Path[] groupPaths;
        // With fewer lines than groups, each line gets its own group.
        if (this.lineCount >= groups && groups != 0) {
            groupPaths = new Path[groups];
        } else {
            groupPaths = new Path[this.lineCount];
        }

        // The value shape.halfHeight() returns acts as the alignment. 3 shifts a line right by its
        // spare width, 1 and 4 leave it at 0, and other values centre it. Alignment 4 also
        // stretches every line to maxWidth further down.
        int alignment = shape.halfHeight();
        // When set, each glyph is scaled vertically about its centre to lineHeight.
        boolean stretch = shape.isOutlineEnabled();
        int groupCount = groupPaths.length;
        int[] breaks = this.computeBreaks(groupCount);
        Path[] linePaths = new Path[this.lineCount];
        Matrix matrix = new Matrix();
        RectF bounds = new RectF();

        for (int line = 0; line < this.lineCount; line++) {
            if (this.glyphPaths[line] != null) {
                double shiftX;
                if (alignment != 1) {
                    if (alignment == 3) {
                        shiftX = this.maxWidth - this.lineWidths[line];
                    } else if (alignment != 4) {
                        shiftX = (this.maxWidth - this.lineWidths[line]) / 2.0D;
                    } else {
                        shiftX = 0.0D;
                    }
                } else {
                    shiftX = 0.0D;
                }

                double row;
                if (!this.reversed) {
                    row = line;
                } else {
                    row = this.lineCount - line;
                }

                double shiftY = row * lineStep;
                int glyphCount = this.glyphPaths[line].length;
                Path linePath = new Path();

                for (int i = 0; i < glyphCount; i++) {
                    Path glyph = this.glyphPaths[line][i];
                    matrix.reset();
                    matrix.setTranslate((float) shiftX, (float) shiftY);
                    if (stretch) {
                        this.glyphPaths[line][i].computeBounds(bounds, true);
                        if (bounds.height() != 0.0F) {
                            matrix.postScale(1.0F, (float) (this.lineHeight / bounds.height()), bounds.centerX(),
                                    bounds.centerY());
                        }
                    }

                    Path moved = new Path();
                    glyph.transform(matrix, moved);
                    linePath.addPath(moved);
                }

                // Justified lines and the longest line are scaled horizontally so their ink width
                // plus whitespace indents equals maxWidth. They are then moved so the ink starts
                // at the leading indent.
                if (alignment == 4 || line == this.longestLine) {
                    linePath.computeBounds(bounds, true);
                    if (bounds.width() != 0.0F) {
                        matrix.reset();
                        matrix.setScale((float) (this.maxWidth
                                / (bounds.width() + this.measureIndent(this.lineTexts[line], false))), 1.0F);
                        matrix.postTranslate(-bounds.left + this.measureIndent(this.lineTexts[line], true), 0.0F);
                        linePath.transform(matrix);
                    }
                }

                linePaths[line] = linePath;
            }
        }

        // Every group gets an empty path first, since the loop below adds into whichever group
        // advanceLine picks.
        int lastGroup = groupCount - 1;
        for (int i = lastGroup; i >= 0; i--) {
            groupPaths[i] = new Path();
        }

        // Measured on the unscaled rows before grouping; the vertical scale below divides by it.
        this.arcLength = this.measureGap(linePaths, 0, this.lineCount);
        int group = !this.reversed ? 0 : lastGroup;
        for (int line = 0; line < this.lineCount; line++) {
            if (linePaths[line] != null) {
                group = this.advanceLine(line, group, breaks);
                groupPaths[group].addPath(linePaths[line]);
            }
        }

        int[] ranges = this.computeLineRanges(linePaths, groupCount, breaks);
        int currentMode = this.layoutMode;
        double scaleY;
        // The vertical scale fits the measured extent into a share of height: 0.9375 of it for
        // mode 31, 0.9183... for mode 32, and all of it otherwise. The result is then divided by
        // the group count set above. Example: height 300, extent 150 and one group give 2.
        if (currentMode == 31) {
            scaleY = height * 0.9375D / this.arcLength;
        } else {
            scaleY = (currentMode == 32 ? height * 0.9183333333333333D : height) / this.arcLength;
        }

        double groupScaleY = scaleY / groups;
        for (int i = 0; i < groupCount; i++) {
            Path path = groupPaths[i];
            if (path != null) {
                path.computeBounds(bounds, true);
                matrix.reset();
                matrix.setScale((float) (width / this.maxWidth), (float) groupScaleY);
                // Each group is offset by its own front empty lines times lineHeight, so blank
                // lines still take up room.
                matrix.postTranslate(0.0F, (float) (-bounds.top + ranges[i * 2] * this.lineHeight));
                path.transform(matrix);
                groupPaths[i] = path;
            }
        }

        for (int i = 0; i < groupCount; i++) {
            this.resultPath.addPath(groupPaths[i]);
        }

        return this.resultPath;
    }

    /**
     * Returns the first line index of each later group. Mode 31 splits at lineCount - lineCount /
     * 2, so an odd count puts the extra line in the first group (5 lines split at 3). Modes 32 and
     * 16 give the first group ceil(n / 3) lines and the second (n + 1) / 3, so 5 lines give {2, 4}
     * and 7 lines give {3, 5}. Other modes have a single group and return null.
     */
    private int[] computeBreaks(int groupCount) {
        int mode = this.layoutMode;
        int[] breaks;
        if (mode == 31) {
            breaks = new int[1];
            breaks[0] = this.lineCount - this.lineCount / 2;
        } else if (mode != 32 && mode != 16) {
            breaks = null;
        } else {
            int count = this.lineCount;
            int first = count / 3;
            if (count % 3 != 0) {
                first++;
            }

            breaks = new int[]{first, first + (count + 1) / 3};
        }

        return breaks;
    }

    /**
     * Lays each line's glyphs along an arc of the ellipse that fills width × height, with the
     * arc's ends set by the handle at xs[0], ys[0], given as fractions of the box. Glyphs are
     * scaled so the widest line spans the arc length. They are then placed by computeGlyphAngles,
     * pushed off the arc by line, turned to the tangent and appended to resultPath. Returns null
     * when the sweep comes out as zero.
     */
    private Path buildCircularPath(TextArtShape shape, float[] xs, float[] ys, float width, float height) {
        double handleX = xs[0] * width;
        double handleY = ys[0] * height;
        double centerX = width / 2.0F;
        double centerY = height / 2.0F;
        double handleAngle = Geometry.angleBetween(centerX, centerY, handleX, handleY) - 3.141592653589793D;
        double boxWidth = width;
        double boxHeight = height;
        double angle = Geometry.ellipseAngle(boxWidth, boxHeight, Math.toDegrees(handleAngle)) * 3.141592653589793D
                / 180.0D;
        // A negative angle is wrapped to positive. The int cast truncates, so only angles at or
        // past -1 degree are moved.
        if ((int) Math.toDegrees(angle) <= -1) {
            angle += 6.283185307179586D;
        }

        double sweep;
        // Mode 11 sweeps a full turn less twice the angle. Other modes use twice the angle's
        // distance from π/2, folded by π when the angle is past π/2. Example: an angle of π/6
        // gives 2(π/2 − π/6) = 2π/3.
        if (this.layoutMode == 11) {
            sweep = 6.283185307179586D - angle * 2.0D;
        } else {
            sweep = (angle >= 1.5707963267948966D
                    ? 3.141592653589793D - (angle - 1.5707963267948966D) % 3.141592653589793D
                    : 1.5707963267948966D - angle) * 2.0D;
        }

        if (sweep < 0.0D) {
            sweep += 6.283185307179586D;
        }

        // A zero sweep returns null, which getPath then stores and returns as the result.
        if (sweep == 0.0D) {
            return null;
        }

        double startAngle = 3.141592653589793D - angle;
        double sweepAngle = -sweep;
        double measuredLength = Geometry.arcLength(boxWidth, boxHeight, startAngle, sweepAngle);
        double pathLength = measuredLength == 0.0D ? 1.0E-16D : measuredLength;

        // lines split into top, middle and bottom groups
        int count = this.lineCount;
        // Same split as computeBreaks: the top group gets ceil(n / 3) lines, the middle (n + 1) /
        // 3 and the bottom the rest, so 4 lines give 2, 1, 1.
        int third = count / 3;
        int middleCount = (count + 1) / 3;
        int topCount = count % 3 != 0 ? third + 1 : third;
        int bottomCount = count - topCount - middleCount;
        int widthCount = this.lineWidths.length;
        double widest = 0.0D;

        for (int line = 0; line < widthCount; line++) {
            // Mode 12 leaves its middle lines out of the widest measure, since they are laid
            // straight across the box rather than on the arc.
            if (this.layoutMode != 12 || line < topCount || line >= topCount + middleCount) {
                widest = Math.max(widest, this.lineWidths[line]);
            }
        }

        // Converts glyph units to arc length so that the widest line spans the whole arc.
        double scale = pathLength / widest;
        Matrix matrix = new Matrix();
        Path[][] paths = new Path[this.lineCount][];
        RectF[][] glyphBounds = new RectF[this.lineCount][];
        boolean stretch = shape.isOutlineEnabled();
        int alignment = shape.halfHeight();
        Path reference = new Path();
        // An H outline gives the reference height used to offset glyphs off the arc and to space
        // the lines.
        ShapePaints.createTextPaint(shape.getTextStyle()).getTextPath("H", 0, 1, 0.0F, 0.0F, reference);
        int firstStretch = 1;
        double justify = 1.0D;

        for (int line = 0; line < this.lineCount; line++) {
            int glyphCount = this.lineGlyphCounts[line];
            if (glyphCount > 0) {
                paths[line] = new Path[glyphCount];
                glyphBounds[line] = new RectF[glyphCount];
                // Justify stretches each line to a target width: maxWidth in glyph units, or for
                // mode 12 the box width for middle lines and the arc length for the others,
                // compared in scaled units.
                if (alignment == 4) {
                    double target = this.maxWidth;
                    double lineWidth = this.lineWidths[line];
                    if (this.layoutMode == 12) {
                        if (line >= topCount && line < topCount + middleCount) {
                            lineWidth = this.lineWidths[line] * scale;
                            target = boxWidth;
                        } else {
                            lineWidth = this.lineWidths[line] * scale;
                            target = pathLength;
                        }
                    }
                    justify = target / lineWidth;
                }

                for (int i = 0; i < glyphCount; i++) {
                    Path glyph = new Path(this.glyphPaths[line][i]);
                    if (stretch) {
                        matrix.reset();
                        RectF stretchBounds = new RectF();
                        glyph.computeBounds(stretchBounds, true);
                        if (stretchBounds.height() > 0.0F) {
                            matrix.setTranslate(0.0F, -stretchBounds.right);
                            matrix.postScale(1.0F, (float) (this.lineHeight / stretchBounds.height()));
                            glyph.transform(matrix);
                        }

                        // Only the first stretch matrix is applied to the reference H, so later
                        // glyphs do not rescale it.
                        if (firstStretch != 0) {
                            reference.transform(matrix);
                            firstStretch = 0;
                        }
                    }

                    matrix.reset();
                    double scaleX = scale * justify;
                    matrix.setScale((float) scaleX, (float) scale);
                    glyph.transform(matrix);
                    paths[line][i] = glyph;
                    glyphBounds[line][i] = new RectF();
                    glyph.computeBounds(glyphBounds[line][i], true);
                    // computeGlyphAngles measures these bounds, so without them a space would take
                    // no room on the arc. Double-width characters get two space widths, scaled by
                    // scaleX.
                    if (glyphBounds[line][i].width() == 0.0F) {
                        // blank glyphs take the width of a space
                        double blankWidth = (FontNameUtil.isDoubleWidth(this.lineChars[line][i], true)
                                ? this.spaceWidth * 2.0F : this.spaceWidth) * scaleX;
                        RectF original = new RectF();
                        this.glyphPaths[line][i].computeBounds(original, true);
                        float left = original.left;
                        float top = original.top;
                        glyphBounds[line][i].set((float) (left * scale * justify), (float) (top * scale),
                                (float) blankWidth, glyphBounds[line][i].height());
                    }
                }
            }
        }

        matrix.reset();
        float referenceScale = (float) scale;
        matrix.setScale(referenceScale, referenceScale);
        reference.transform(matrix);
        RectF referenceBounds = new RectF();
        reference.computeBounds(referenceBounds, true);
        // Half the scaled H height is the unit for the line offsets below.
        double halfReference = referenceBounds.height() / 2.0F;

        for (int line = 0; line < this.lineCount; line++) {
            double[] angles = this.computeGlyphAngles(glyphBounds[line], boxWidth, boxHeight, startAngle, sweepAngle,
                    pathLength, line, alignment);
            if (angles != null) {
                n point = new n.b();
                int lines = this.lineCount;
                // By default lines spread around the middle line of the whole block; mode 12
                // replaces pivot and odd for each group further down.
                int pivot = lines / 2;
                int odd = lines % 2;
                double middleShift;
                // Only mode 12 middle lines use this shift: the spare box width for alignment 3,
                // or half of it for alignment 2.
                if (line >= topCount && line < topCount + middleCount) {
                    if (alignment == 3) {
                        middleShift = boxWidth - this.lineWidths[line] * scale;
                    } else if (alignment == 2) {
                        middleShift = (boxWidth - this.lineWidths[line] * scale) / 2.0D;
                    } else {
                        middleShift = 0.0D;
                    }
                } else {
                    middleShift = 0.0D;
                }

                int glyphCount = this.lineGlyphCounts[line];
                for (int i = 0; i < glyphCount; i++) {
                    Path glyph = paths[line][i];
                    int mode = this.layoutMode;
                    double theta;
                    // Mode 10 mirrors the angles across the vertical axis, mode 12 bottom lines
                    // mirror them across the horizontal axis, and mode 12 middle lines sit at π/2.
                    // The loops below keep theta within [0, 2π].
                    if (mode == 10) {
                        theta = 3.141592653589793D - angles[i];
                    } else if (mode == 12 && line >= topCount + middleCount) {
                        theta = 6.283185307179586D - angles[i];
                    } else if (mode == 12 && line >= topCount) {
                        theta = 1.5707963267948966D;
                    } else {
                        theta = angles[i];
                    }

                    while (theta < 0.0D) {
                        theta += 6.283185307179586D;
                    }

                    while (theta > 6.283185307179586D) {
                        theta -= 6.283185307179586D;
                    }

                    // The ellipse point for theta goes to point, with the sine subtracted because
                    // screen y grows downward.
                    point.a(centerX + Math.cos(theta) * centerX, centerY - Math.sin(theta) * centerY);
                    int degrees = (int) (theta * 180.0D / 3.141592653589793D);
                    double rotation;
                    // For x = a·cos θ, y = b·sin θ the tangent slope is -(b/a)/tan θ, and b/a is
                    // height/width. At 0 and 180 degrees the tangent is vertical, so -π/2 is used;
                    // 90 degrees is set to 0 rather than computed through tan. From 180 degrees
                    // on, π is added, turning the rotation on the lower half by half a turn.
                    if (degrees != 0 && degrees != 180) {
                        if (degrees != 90 && degrees != 180) {
                            rotation = Math.atan(-height / width / Math.tan(theta));
                        } else {
                            rotation = 0.0D;
                        }
                    } else {
                        rotation = -1.5707963267948966D;
                    }

                    if (degrees >= 180) {
                        rotation += 3.141592653589793D;
                    }

                    RectF bounds = glyphBounds[line][i];
                    double rise = referenceBounds.top - bounds.top;
                    char ch = this.lineChars[line][i];
                    double offset;
                    // Unstretched glyphs whose top lies below the reference H top, and quote
                    // characters, are moved by half their height plus that drop, less half the
                    // reference height.
                    if (!stretch && (rise < 0.0D || this.isQuoteChar(ch))) {
                        double drop = -rise;
                        if (this.reversed && FontNameUtil.isMidPunct(ch)) { // choice: the centred punctuation (interpunct, middle dot) FontNameUtil names isMidPunct
                            offset = bounds.height() / 2.0F - referenceBounds.height() / 2.0F;
                        } else {
                            offset = bounds.height() / 2.0F + drop - referenceBounds.height() / 2.0F;
                        }
                    } else {
                        offset = 0.0D;
                    }

                    int currentMode = this.layoutMode;
                    if (currentMode == 12) {
                        if (line < topCount) {
                            pivot = topCount / 2;
                            odd = topCount % 2;
                        } else {
                            int bottomStart = topCount + middleCount;
                            if (line >= bottomStart) {
                                pivot = bottomStart + bottomCount / 2;
                                odd = bottomCount % 2;
                            } else {
                                pivot = middleCount / 2 + topCount;
                                odd = middleCount % 2;
                            }
                        }
                    }

                    // Mode 12 middle lines are placed from the left by their box rather than by
                    // the arc, at the vertical centre.
                    if (currentMode == 12 && line >= topCount && line < topCount + middleCount) {
                        point.a(middleShift + glyphBounds[line][i].left + glyphBounds[line][i].width() / 2.0F,
                                centerY);
                    }

                    // spread the lines around the pivot line
                    if (odd != 0) {
                        if (line < pivot) {
                            int steps = pivot - line;
                            offset -= (steps * 2 - 1) * (this.leading / 2.0F + halfReference)
                                    + (steps - 1) * halfReference / 2.0D + halfReference * 2.0D;
                        } else if (line > pivot) {
                            int steps = line + 1 - pivot;
                            offset += (steps * 2 - 1) * (this.leading / 2.0F + halfReference)
                                    + steps * halfReference / 2.0D - 3.0D * halfReference / 2.0D;
                        }
                    } else if (line < pivot) {
                        int steps = pivot - line;
                        offset -= (steps * 2 - 1) * (this.leading / 2.0F + halfReference)
                                + (steps - 1) * halfReference / 2.0D;
                    } else {
                        int steps = line + 1 - pivot;
                        offset += (steps * 2 - 1) * (this.leading / 2.0F + halfReference)
                                + steps * halfReference / 2.0D;
                    }

                    int placeMode = this.layoutMode;
                    // The offset is applied along the normal; mode 10 and mode 12 bottom lines go
                    // the other way and turn half a turn more.
                    if (placeMode != 10 && (placeMode != 12 || line < topCount + middleCount)) {
                        point.a(point.a() + Math.sin(rotation) * offset, point.b() + offset * Math.cos(rotation));
                    } else {
                        point.a(point.a() - Math.sin(rotation) * offset, point.b() - offset * Math.cos(rotation));
                        rotation += 3.141592653589793D;
                    }

                    RectF box = glyphBounds[line][i];
                    matrix.reset();
                    // The glyph's box centre is moved to point, its bounds are recomputed, and the
                    // rotation is taken about that new centre.
                    matrix.setTranslate((float) (point.a() - box.centerX()), (float) point.b() - box.centerY());
                    glyph.transform(matrix);
                    glyph.computeBounds(box, true);
                    matrix.reset();
                    matrix.setRotate((float) -rotation, box.centerX(), box.centerY());
                    glyph.transform(matrix);
                    this.resultPath.addPath(glyph);
                }
            }
        }

        return this.resultPath;
    }

    /**
     * Rebuilds all per-line data when bit 1 of pendingFlags is set, then clears that bit by
     * subtracting 1. The text is split with splitLineLengths and each line is turned into glyph
     * paths. Glyphs are laid side by side, with the value getFontSize returns scaling each
     * advance, and the line widths, maxWidth and longestLine are recorded.
     */
    private final void prepareLines(TextArtShape shape, int flags) {
        if ((this.pendingFlags & 1) != 0) {
            this.reversed = shape.isInsetEnabled();
            String text = shape.getAltText(); // choice: the art text is what TextArtShape keeps and getAltText returns (as SheetMediator reads it)
            com.android.a.a.c.a context = TextArtShape.sharedContext;
            k font = shape.getTextStyle();
            double spacing = shape.getFontSize();
            int lines = (this.lineGlyphCounts = this.splitLineLengths(text)).length;
            this.lineCount = lines;
            this.lineTexts = new String[lines];
            this.glyphPaths = new Path[lines][];
            this.lineChars = new char[lines][];
            this.lineWidths = new double[lines];
            RectF bounds = new RectF();
            this.maxWidth = 0.0D;
            Paint paint = ShapePaints.createTextPaint(font);
            this.spaceWidth = paint.measureText("  ");
            Paint.FontMetrics metrics = paint.getFontMetrics();
            this.lineHeight = metrics.descent - metrics.bottom - metrics.top;
            this.leading = metrics.leading;
            Matrix matrix = new Matrix();
            font.isItalic();
            int start = 0;

            for (int line = 0; line < this.lineCount; line++) {
                int end = this.lineGlyphCounts[line] + start;
                int last = end - 1;
                // A line of length 0 (empty text) is skipped, keeping its null glyph paths and
                // width 0.
                if (last >= 0) {
                    char lastChar = text.charAt(last);
                    String lineText;
                    // The break is cut from both the text and the count: CR LF removes two
                    // characters, a lone CR or LF removes one. Example: ab, CR, LF gives the text
                    // ab and a count of 2.
                    if (lastChar != '\n' && lastChar != '\r') {
                        last++;
                        lineText = text.substring(start, last);
                    } else {
                        int beforeLast = last - 1;
                        if (beforeLast >= start && text.charAt(beforeLast) == '\r') {
                            lineText = text.substring(start, beforeLast);
                            this.lineGlyphCounts[line]--;
                        } else {
                            lineText = text.substring(start, last);
                        }
                        this.lineGlyphCounts[line]--;
                    }

                    charBuffer.clear();
                    // Lines that hold only a break get no glyph paths, width 0 and null chars.
                    this.glyphPaths[line] = this.lineGlyphCounts[line] > 0
                            ? ShapePaints.textToPaths(context, lineText, font, this.reversed, charBuffer)
                            : null;
                    this.lineTexts[line] = lineText;
                    if (this.glyphPaths[line] == null) {
                        this.lineWidths[line] = 0.0D;
                    } else {
                        this.lineChars[line] = charBuffer.get(0);
                        int glyphCount = this.glyphPaths[line].length;
                        double lineWidth = 0.0D;
                        double advance = 0.0D;

                        for (int i = 0; i < glyphCount; i++) {
                            Path glyph = this.glyphPaths[line][i];
                            char ch = this.lineChars[line][i];
                            boolean upright = emo.commonkit.font.CharUtil.isUprightChar(ch);
                            boolean wide = FontNameUtil.isDoubleWidth(ch, true);
                            // wide glyphs lie on their side in vertical text
                            if (this.reversed && wide && !upright) {
                                glyph.computeBounds(bounds, true);
                                matrix.reset();
                                matrix.setRotate(-90.0F, bounds.centerX(), bounds.centerY());
                                glyph.transform(matrix);
                            }

                            glyph.computeBounds(bounds, true);
                            // Widening by the left edge on both sides moves left to 0 and right to
                            // right + left, so the width counts the left bearing twice; a glyph
                            // spanning 2 to 10 measures 12.
                            bounds.inset(-bounds.left, 0.0F);
                            double glyphWidth = bounds.width();
                            // Zero-width glyphs such as spaces take spaceWidth instead.
                            lineWidth += glyphWidth != 0.0D ? glyphWidth : this.spaceWidth;

                            // Each glyph after the first is moved right by the sum of the earlier
                            // widths times spacing.
                            if (advance != 0.0D) {
                                matrix.reset();
                                matrix.setTranslate((float) (advance * spacing), 0.0F);
                                glyph.transform(matrix);
                            }

                            if (i != glyphCount - 1) {
                                advance += glyphWidth != 0.0D ? glyphWidth : this.spaceWidth;
                            } else {
                                // On the last glyph the width gains the spacing's extra share of
                                // the advances. Example: three glyphs of width 10 with spacing 1.2
                                // are placed at 0, 12 and 24, and the width is 30 + 0.2 · 20 = 34.
                                lineWidth += (spacing - 1.0D) * advance;
                            }
                        }

                        this.lineWidths[line] = lineWidth;
                        if (lineWidth > this.maxWidth) {
                            this.maxWidth = lineWidth;
                            this.longestLine = line;
                        }
                    }

                    start = end;
                }
            }

            this.pendingFlags--;
        }
    }

    /**
     * Prepares the lines if they are stale and returns the widest line in glyph units.
     */
    float measureMaxWidth(TextArtShape shape, int flags) {
        this.prepareLines(shape, flags);
        return (float) this.maxWidth;
    }

    /**
     * Prepares the lines, then rebuilds the output only when bit 2 is set, clearing that bit
     * afterwards; otherwise the previous path is returned unchanged. Modes 9 to 12 go to the
     * circular builder and the rest to the horizontal one.
     */
    public Path getPath(TextArtShape shape, float[] xs, float[] ys, float width, float height) {
        shape.halfWidth();
        this.layoutMode = 1;
        this.prepareLines(shape, 1);
        if ((this.pendingFlags & 2) != 0) {
            Path current = this.resultPath;
            // Both builders append into resultPath, so it must exist and be empty before they run.
            if (current == null) {
                this.resultPath = new Path();
            } else {
                current.reset();
            }

            int mode = this.layoutMode;
            this.resultPath = mode >= 9 && mode <= 12
                    ? this.buildCircularPath(shape, xs, ys, width, height)
                    : this.buildHorizontalPath(shape, xs, ys, width, height);
            this.pendingFlags -= 2;
        }

        return this.resultPath;
    }

    /**
     * Marking the lines stale (1) also marks the path stale, since the path is built from the
     * lines. Marking only the path (2) keeps a pending bit 1, so pending preparation is not
     * dropped. Example: pendingFlags 1 followed by setFlags(2) gives 3. Any other value is stored
     * as given.
     */
    public void setFlags(int flags) {
        if (flags == 1) {
            flags |= 2;
        } else if (flags == 2 && (this.pendingFlags & 1) != 0) {
            flags |= 1;
        }

        this.pendingFlags = flags;
    }

    /**
     * Height of all lines in font units, without leading.
     */
    float measureTotalHeight(TextArtShape shape, int flags) {
        this.prepareLines(shape, flags);
        return (float) (this.lineHeight * this.lineCount);
    }

    @Override
    public Object clone() {
        TextPathLayout copy = null;

        try {
            copy = (TextPathLayout) super.clone();
            if (this.lineWidths != null) {
                copy.lineWidths = (double[]) this.lineWidths.clone();
            }

            if (this.lineChars != null) {
                copy.lineChars = (char[][]) this.lineChars.clone();
            }

            if (this.lineTexts != null) {
                copy.lineTexts = (String[]) this.lineTexts.clone();
            }

            if (this.lineGlyphCounts != null) {
                copy.lineGlyphCounts = (int[]) this.lineGlyphCounts.clone();
            }

            if (this.resultPath != null) {
                copy.resultPath = new Path();
                copy.pendingFlags = 1;
            }

            if (this.glyphPaths != null) {
                copy.glyphPaths = null;
            }
        } catch (Exception e) {
        }

        return copy;
    }
}
