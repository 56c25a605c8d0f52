/*
 * Caches one text segment's runs as parallel arrays (per-run start attribute sets, start offsets,
 * span lengths, styles and flags) plus a coarser list of segments with their own attribute sets
 * and start offsets, and answers offset lookups over them. Instances come from a synchronized
 * static pool through obtain, are filled by setup, queried, and handed back with recycle, which
 * clears them and returns the text segment to its own pool. Several lookups find the run holding
 * an offset by a linear scan that leaves its answer in the shared cursor field, so calls on one
 * instance must not overlap. Runs with a positive length are spans; when any exist the cache is
 * mapped, and adjustOffset moves offsets out of them before element, style, flag and character
 * lookups.
 */
package emo.simpletext.model;

import java.util.ArrayList;
import java.util.List;
import emo.commonkit.font.FontNameUtil;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;

/**
 * Pooled lookup table over a text segment: its runs with their attribute sets,
 * start offsets, span lengths, styles and flags.
 */
public class TextRunCache {
    /**
     * Set to true in the static block, so every check guarded by it below is skipped and never
     * throws.
     */
    private static final boolean assertionsDisabled;
    /**
     * Stack of idle instances; obtain pops the most recently recycled one and recycle pushes, both
     * under the class lock.
     */
    private static List<TextRunCache> pool;
    TextSegment text;
    /**
     * Indexed per segment, unlike startElements, which is indexed per run.
     */
    AttributeSet2[] startElements;
    AttributeSet2[] endElements;
    /**
     * Start offset of each run, expected ascending; the end of run i is offsets[i + 1], or
     * text.count for the last run.
     */
    int[] offsets;
    /**
     * Start offset of each segment, compared against offsets the same way run starts are.
     */
    int[] endOffsets;
    /**
     * Index of the first run of each segment, derived in setup and used by getElementsAtIndex.
     */
    private int[] segmentStarts;
    private int count;
    private int segmentCount;
    /**
     * Span length per run; a value above zero marks the run as a span that adjustOffset steps
     * over.
     */
    private int[] lengths;
    private int[] styles;
    private boolean[] flags;
    private boolean mapped;
    /**
     * True when every run has the style of run 0, letting getStyleAt skip the scan; uniformFlag
     * does the same for flags.
     */
    private boolean uniformStyle;
    private boolean uniformFlag;
    /**
     * Scratch run index written by each scan; its value after a call is the run the scan stopped
     * on.
     */
    private int cursor;

    static {
        assertionsDisabled = true;
        pool = new ArrayList(11);
    }

    private TextRunCache() {
    }

    /**
     * Clearing first hands the text segment back to its pool, so a segment obtained through
     * getText must not be used after this call.
     */
    public static synchronized void recycle(TextRunCache obj) {
        obj.clear();
        pool.add(obj);
    }

    public static synchronized TextRunCache obtain() {
        int size = pool.size();
        return (TextRunCache) (size > 0 ? pool.remove(size - 1) : new TextRunCache());
    }

    /**
     * Moves an offset out of the spans that have a positive length, forward to the
     * end of the span or backward by its length.
     */
    public int adjustOffset(int offset, boolean forward) {
        if (!this.mapped) {
            return offset;
        }
        // Finds the run holding offset: the cursor advances while the next run starts at or before
        // it, so offsets before run 0 stay at 0 and offsets past the last start land on the last
        // index.
        this.cursor = 0;
        while (true) {
            int index = this.cursor;
            if (index >= this.offsets.length - 1 || offset < this.offsets[index + 1]) {
                break;
            }
            this.cursor++;
        }
        while (true) {
            int index = this.cursor;
            // Stops on the first run with no positive length, or when the cursor walks off either
            // end of the runs.
            if (index < 0 || index >= this.lengths.length || this.lengths[index] <= 0) {
                break;
            }
            if (forward) {
                // With offsets {0,5,8}, lengths {0,3,0} and text.count 12, offset 6 sits in run 1,
                // becomes 8 here, then run 2 has length 0 and 8 is returned.
                offset = this.cursor + 1 == this.count ? this.text.count : this.offsets[this.cursor + 1];
                this.cursor++;
            } else {
                int[] spanLengths = this.lengths;
                int current = this.cursor;
                // Backward subtracts the span length instead of jumping to the run start: in the
                // same example, 6 becomes 3 and run 0 ends the loop.
                offset -= spanLengths[current];
                this.cursor = current - 1;
            }
        }
        return offset;
    }

    public TextSegment getSubText(Document2 document, long docOffset, long localOffset, long length) {
        // When the requested range runs past the cached characters it is fetched from the
        // document; otherwise a pooled segment is laid over the cached array.
        return localOffset + length > ((long) this.text.count) ? document.getText(docOffset, length) : TextSegment.obtain().init(this.text.getArray(), docOffset, (int) localOffset, (int) length);
    }

    public TextRunCache setup(TextSegment textSegment, AttributeSet2[] starts, AttributeSet2[] ends, int[] runOffsets, int[] runLengths, int[] segmentOffsets, int[] runStyles, boolean[] runFlags) {
        this.text = textSegment;
        this.count = starts.length;
        this.segmentCount = ends.length;
        this.startElements = starts;
        this.endElements = ends;
        this.offsets = runOffsets;
        this.lengths = runLengths;
        this.endOffsets = segmentOffsets;
        // Entries for segments that no run reaches keep their default of 0.
        this.segmentStarts = new int[this.segmentCount];
        this.styles = runStyles;
        this.flags = runFlags;
        // first run index of every segment
        int segment = 0;
        for (int run = 0; run < this.count; run++) {
            // Each run advances at most one segment: with run offsets {0,4,9} and segment offsets
            // {0,9}, run 0 starts segment 0 and run 2 starts segment 1.
            if (runOffsets[run] >= segmentOffsets[segment]) {
                this.segmentStarts[segment] = run;
                segment++;
                if (segment >= this.segmentCount) {
                    break;
                }
            }
        }
        // The cache becomes mapped as soon as one run has a positive span length.
        int spanRun = 0;
        while (true) {
            if (spanRun < this.count) {
                if (runLengths[spanRun] <= 0) {
                    spanRun++;
                } else {
                    this.mapped = true;
                    break;
                }
            } else {
                break;
            }
        }
        // runStyles and runFlags must each hold at least one entry, because entry 0 is the
        // reference both uniformity checks compare against.
        int firstStyle = runStyles[0];
        this.uniformStyle = true;
        int styleIndex = 1;
        while (true) {
            if (styleIndex >= runStyles.length) {
                break;
            }
            if (runStyles[styleIndex] == firstStyle) {
                styleIndex++;
            } else {
                this.uniformStyle = false;
                break;
            }
        }
        this.uniformFlag = true;
        boolean firstFlag = runFlags[0];
        int flagIndex = 1;
        while (true) {
            if (flagIndex >= runFlags.length) {
                break;
            }
            if (runFlags[flagIndex] == firstFlag) {
                flagIndex++;
            } else {
                this.uniformFlag = false;
                break;
            }
        }
        return this;
    }

    public void setMapped(boolean mapped) {
        this.mapped = mapped;
    }

    public boolean isMapped() {
        return this.mapped;
    }

    public boolean hasSpanAt(int offset) {
        this.cursor = 0;
        while (true) {
            int index = this.cursor;
            if (index >= this.offsets.length - 1 || offset < this.offsets[index + 1]) {
                break;
            }
            this.cursor++;
        }
        return this.lengths[this.cursor] > 0;
    }

    public boolean isSpanCovering(int offset, int length) {
        this.cursor = 0;
        while (true) {
            int index = this.cursor;
            if (index >= this.offsets.length - 1 || offset < this.offsets[index + 1]) {
                break;
            }
            this.cursor++;
        }
        int end = offset + length;
        // A positive length must end before the run's end; offsets {0,5,8}, offset 2, length 2
        // gives end 4 < 5, so true. A zero length needs only end at or past the run start.
        return length > 0 ? end < (this.cursor + 1 == this.count ? this.text.count : this.offsets[this.cursor + 1]) : end >= this.offsets[this.cursor];
    }

    public AttributeSet2[] getBoundaryElements(int offset, int mode, AttributeSet2[] elements) {
        if (mode > 0) {
            // Mode 2 moves the offset forward out of a span and any other positive mode moves it
            // backward; zero or below uses it as given.
            offset = adjustOffset(offset, mode == 2);
        }
        if (!assertionsDisabled && elements == null) {
            throw new AssertionError();
        }
        // A run matches only when a later run starts after the offset, so offsets in the last run
        // or before run 0 fall through to the fallback after the loop.
        for (int run = 0; run < this.count; run++) {
            if (offset >= this.offsets[run]) {
                int nextRun = run + 1;
                if (nextRun < this.count && offset < this.offsets[nextRun]) {
                    elements[0] = this.startElements[run];
                    // the segment containing the offset, or the last one
                    for (int segment = 0; segment < this.segmentCount; segment++) {
                        // An offset before the first segment start matches no range and ends at
                        // the last segment.
                        if ((offset >= this.endOffsets[segment] && segment + 1 < this.segmentCount && offset < this.endOffsets[segment + 1]) || segment + 1 == this.segmentCount) {
                            elements[1] = this.endElements[segment];
                            return elements;
                        }
                    }
                    return elements;
                }
            }
        }
        // The last run and last segment are used here; with no runs both slots are set to null.
        // The caller's array needs at least two slots.
        if (this.count > 0) {
            elements[0] = this.startElements[this.count - 1];
            elements[1] = this.endElements[this.segmentCount - 1];
        } else {
            elements[0] = null;
            elements[1] = null;
        }
        return elements;
    }

    public AttributeSet2[] getElementsAtIndex(int index, AttributeSet2[] elements) {
        if (!assertionsDisabled && (index < 0 || index >= this.count)) {
            throw new AssertionError();
        }
        elements[0] = this.startElements[index];
        for (int segment = 0; segment < this.segmentCount; segment++) {
            // The segment whose run range [segmentStarts[s], segmentStarts[s + 1]) holds the
            // index, else the last segment; with no segments elements[1] is left as passed in.
            if (index >= this.segmentStarts[segment] && ((segment + 1 < this.segmentCount && index < this.segmentStarts[segment + 1]) || segment + 1 == this.segmentCount)) {
                elements[1] = this.endElements[segment];
                return elements;
            }
        }
        return elements;
    }

    public char charAt(int offset, int mode) {
        // Unmapped reads text.charAt(offset) directly; mapped adds text.begin after the optional
        // adjustment, and a negative result or text.begin + offset at or past text.count yields
        // '\0'.
        return this.mapped ? (mode <= 0 || (offset = adjustOffset(offset, mode == 2)) >= 0) ? (offset < 0 || this.text.begin + offset >= this.text.count) ? (char) 0 : this.text.charAt(this.text.begin + offset) : (char) 0 : this.text.charAt(offset);
    }

    public int getStyleAt(int offset) {
        if (this.uniformStyle) {
            return this.styles[0];
        }
        // Adjusting forward first makes an offset inside a span take the style of the run after
        // it.
        int adjusted = adjustOffset(offset, true);
        this.cursor = 0;
        while (true) {
            int index = this.cursor;
            if (index >= this.offsets.length - 1 || adjusted < this.offsets[index + 1]) {
                break;
            }
            this.cursor++;
        }
        return this.styles[this.cursor];
    }

    public boolean isAllSpanned() {
        this.cursor = 0;
        while (true) {
            int index = this.cursor;
            if (index >= this.lengths.length) {
                return true;
            }
            // Only an exact zero counts as unspanned; an empty length array returns true, while
            // hasAnySpan returns false for it.
            if (this.lengths[index] == 0) {
                return false;
            }
            this.cursor++;
        }
    }

    public AttributeSet2 getElementAt(int offset, int mode) {
        if (mode > 0) {
            offset = adjustOffset(offset, mode == 2);
        }
        for (int run = 0; run < this.count; run++) {
            if (offset >= this.offsets[run]) {
                int nextRun = run + 1;
                if (nextRun < this.count && offset < this.offsets[nextRun]) {
                    return this.startElements[run];
                }
            }
        }
        // With no runs a new, empty attribute set is returned on each call.
        return this.count > 0 ? this.startElements[this.count - 1] : new SimpleAttributeSet();
    }

    public boolean hasAnySpan() {
        this.cursor = 0;
        while (true) {
            int index = this.cursor;
            if (index >= this.lengths.length) {
                return false;
            }
            if (this.lengths[index] > 0) {
                return true;
            }
            this.cursor++;
        }
    }

    public boolean getFlagAt(int offset) {
        if (this.uniformFlag) {
            return this.flags[0];
        }
        int adjusted = adjustOffset(offset, true);
        this.cursor = 0;
        while (true) {
            int index = this.cursor;
            if (index >= this.offsets.length - 1 || adjusted < this.offsets[index + 1]) {
                break;
            }
            this.cursor++;
        }
        return this.flags[this.cursor];
    }

    public TextSegment getText() {
        return this.text;
    }

    /**
     * Builds a copy of the text without the spans of positive length that follow
     * the run at the given offset; null when there are none.
     */
    public TextSegment getSpanText(int offset) {
        if (!this.mapped) {
            return null;
        }
        this.cursor = 0;
        while (true) {
            int index = this.cursor;
            if (index >= this.offsets.length - 1 || offset < this.offsets[index + 1]) {
                break;
            }
            this.cursor++;
        }
        int spanTotal = 0;
        // The sum starts at the run holding the offset, so a span in that run alone is enough to
        // build a copy.
        for (int run = this.cursor; run < this.count; run++) {
            spanTotal += this.lengths[run];
        }
        if (spanTotal == 0) {
            return null;
        }
        // The buffer keeps the full text length, so the characters of skipped spans leave '\0' at
        // the end.
        char[][] chars = new char[1][this.text.count];
        // The text up to the end of the offset's run is copied as is, including that run even when
        // it is a span.
        this.text.getChars(0, this.cursor + 1 == this.count ? this.text.count : this.offsets[this.cursor + 1], chars[0], 0);
        int writePos = this.cursor + 1 == this.count ? this.text.count : this.offsets[this.cursor + 1];
        int copyEnd = writePos;
        int copyStart = copyEnd;
        // Non-span runs extend the pending range [copyStart, copyEnd); each span flushes it and
        // restarts after itself. With offsets {0,5,8}, lengths {0,3,0}, text.count 12 and offset
        // 2, [0,5) and then [8,12) are copied, giving 9 characters and 3 zeros.
        for (int run = this.cursor + 1; run < this.count; run++) {
            if (this.lengths[run] > 0) {
                if (copyEnd > copyStart) {
                    this.text.getChars(copyStart, copyEnd, chars[0], writePos);
                    writePos += copyEnd - copyStart;
                }
                copyStart = run + 1 == this.count ? this.text.count : this.offsets[run + 1];
            } else {
                copyEnd = run + 1 == this.count ? this.text.count : this.offsets[run + 1];
            }
        }
        if (copyEnd > copyStart) {
            this.text.getChars(copyStart, copyEnd, chars[0], writePos);
        }
        return TextSegment.obtain().initChunks(chars, offset, 0, chars[0].length);
    }

    public int getCount() {
        return this.count;
    }

    public int findSegmentIndex(int offset) {
        // Despite its name this returns a run index: offsets before run 0 give 0, and the last run
        // takes every offset from its start on.
        if (offset < this.offsets[0]) {
            return 0;
        }
        for (int run = 0; run < this.count; run++) {
            if (offset >= this.offsets[run] && (run + 1 >= this.count || offset < this.offsets[run + 1])) {
                return run;
            }
        }
        return this.count - 1;
    }

    public int getOffset(int index) {
        if (!assertionsDisabled && (index < 0 || index >= this.count)) {
            throw new AssertionError();
        }
        return this.offsets[index];
    }

    public void clear() {
        // Returns the text segment to its pool and drops all arrays.
        TextSegment.recycle(this.text);
        this.text = null;
        this.count = 0;
        this.segmentCount = 0;
        this.startElements = null;
        this.endElements = null;
        this.offsets = null;
        this.endOffsets = null;
        this.segmentStarts = null;
        this.styles = null;
        this.lengths = null;
        this.flags = null;
    }

    public int getEndOffset(int index) {
        if (!assertionsDisabled && (index < 0 || index >= this.count)) {
            throw new AssertionError();
        }
        // The last run ends at the text length, matching the run ends used by adjustOffset and
        // getSpanText.
        return index + 1 < this.count ? this.offsets[index + 1] : this.text.count;
    }

    /** Replaces the text with a converted copy and makes the offsets start at zero. */
    public void normalizeOffsets() {
        TextSegment oldText = this.text;
        char[] chars = oldText.toCharArray();
        // Works in place on the fresh array, so the old segment is not changed before it is
        // recycled.
        FontNameUtil.reorderChars(chars, 0, chars.length, 0);
        this.text = TextSegment.obtain().initChunks(new char[][]{chars}, oldText.begin, 0, chars.length);
        TextSegment.recycle(oldText);
        // The base is read before the loop because offsets[0] itself becomes 0 on the first pass:
        // {10,15,18} turns into {0,5,8}. The segment offsets are shifted by their own first entry
        // in the same way.
        int base = this.offsets[0];
        for (int run = 0; run < this.count; run++) {
            int[] values = this.offsets;
            values[run] = values[run] - base;
        }
        int segmentBase = this.endOffsets[0];
        for (int segment = 0; segment < this.segmentCount; segment++) {
            int[] segmentValues = this.endOffsets;
            segmentValues[segment] = segmentValues[segment] - segmentBase;
        }
    }

    /**
     * Whether the cached text holds a shape anchor ('\b', the character an inline or floating
     * shape sits on), so that a line measure has to look at the shapes' heights.
     */
    public boolean hasShapes() {
        if (this.text == null) {
            return false;
        }
        // Indexes from text.begin, so only the characters this segment covers are checked; a
        // cleared cache has no text and returns false above.
        for (int i = this.text.begin, end = this.text.begin + this.text.count; i < end; i++) {
            if (this.text.charAt(i) == '\b') {
                return true;
            }
        }
        return false;
    }
}
