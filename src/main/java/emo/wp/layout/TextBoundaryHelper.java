package emo.wp.layout;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.STAttrStyleManager;

/**
 * The bounds of the double-line run (two lines in one) that holds an offset: the neighbouring
 * leaves, within the offset's area, that carry the same double-line value as the leaf at the
 * offset. Without a double-line value the bounds are those of the leaf itself.
 */
public final class TextBoundaryHelper {

    private static final TextBoundaryHelper INSTANCE = new TextBoundaryHelper();

    private TextBoundaryHelper() {
    }

    public static TextBoundaryHelper getInstance() {
        return INSTANCE;
    }

    // choice: the boundary is that of the double-line run (attribute -487) at the offset
    /** The start offset of the double-line run at pos. */
    public long getStart(Document2 doc, STAttrStyleManager asm, long pos) {
        Paragraph leaf = doc.getLeaf(pos);
        if (leaf == null) {
            return pos;
        }
        long start = leaf.getStartOffset(doc);
        int value = asm.getDoubleline(leaf);
        if (value <= 0) {
            return start;
        }
        long areaStart = doc.getAreaStartOffset(pos);
        while (start > areaStart) {
            Paragraph previous = doc.getLeaf(start - 1L);
            if (previous == null || asm.getDoubleline(previous) != value) {
                break;
            }
            long previousStart = previous.getStartOffset(doc);
            if (previousStart >= start) {
                break;
            }
            start = previousStart;
        }
        return start;
    }

    /** The end offset (exclusive) of the double-line run at pos. */
    public long getEnd(Document2 doc, STAttrStyleManager asm, long pos) {
        Paragraph leaf = doc.getLeaf(pos);
        if (leaf == null) {
            return pos;
        }
        long end = leaf.getEndOffset(doc);
        int value = asm.getDoubleline(leaf);
        if (value <= 0) {
            return end;
        }
        long areaEnd = doc.getAreaEndOffset(pos);
        while (end < areaEnd) {
            Paragraph next = doc.getLeaf(end);
            if (next == null || asm.getDoubleline(next) != value) {
                break;
            }
            long nextEnd = next.getEndOffset(doc);
            if (nextEnd <= end) {
                break;
            }
            end = nextEnd;
        }
        return end;
    }
}
