package emo.wp.layout;

import java.util.List;

import emo.commonkit.border.ManagedBorderBox;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;

/**
 * The paragraph layout of one ParaView: a first layout in an area (split across columns and
 * pages, see DirectionUtil) and the relayout in place after an edit, along the paragraph's line
 * direction (left to right, right to left, top down).
 */
public final class ParaLayouter {

    private ParaLayouter() {
    }

    public static LayoutView layoutParagraph(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                             LayoutView view, List leftFloats, List rightFloats, float x, float y, float width,
                                             float height, long endOffset, boolean allowSplit, int flags) {
        return DirectionUtil.layoutParagraph(doc, context, pa, ca, view, leftFloats, rightFloats, x, y, width, height,
                endOffset, allowSplit, flags);
    }

    public static ManagedBorderBox createBorder(LayoutView previous, LayoutView view, ParagraphAttributes pa,
                                                CharAttributes ca, short kind) {
        return DirectionUtil.getCellBorder(previous, view, pa, ca, kind);
    }

    /**
     * Lays the paragraph out again where it stands (x, y), lines as long as span, and answers
     * bounds set to the area the paragraph now covers (the region to repaint).
     */
    public static ViewBounds layoutDefault(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                           ParaView view, List lines, List objects, ViewBounds bounds, float x, float y,
                                           float span, float crossSpan, int flags, long startOffset, long endOffset,
                                           long stopOffset) {
        return relayout(doc, context, pa, ca, view, bounds, x, y, span, Float.MAX_VALUE, flags, false);
    }

    /** As layoutDefault; the runs of a right-to-left paragraph are placed from the right edge by alignment. */
    public static ViewBounds layoutRightToLeft(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                               ParaView view, List lines, List objects, ViewBounds bounds, float x, float y,
                                               float span, float crossSpan, int flags, long startOffset, long endOffset,
                                               long stopOffset) {
        ViewBounds result = relayout(doc, context, pa, ca, view, bounds, x, y, span, Float.MAX_VALUE, flags, false);
        view.setDirection((short) 1);
        return result;
    }

    /** The relayout of a paragraph whose lines run top down (lines as long as crossSpan). */
    public static ViewBounds layoutTopDown(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                           ParaView view, List lines, List objects, ViewBounds bounds, float x, float y,
                                           float span, float crossSpan, int flags, long startOffset, long endOffset,
                                           long stopOffset) {
        return relayout(doc, context, pa, ca, view, bounds, x, y, Float.MAX_VALUE, crossSpan, flags, true);
    }

    private static ViewBounds relayout(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                       ParaView view, ViewBounds bounds, float x, float y, float width, float height,
                                       int flags, boolean vertical) {
        long end = view.getElement() == null ? view.getEndOffset(doc) : view.getElement().getEndOffset(doc);
        DirectionUtil.layoutLines(doc, context, pa, ca, view, x, y, width, height, end, false, flags, vertical);
        if (bounds == null) {
            bounds = new ViewBounds();
        }
        bounds.setBounds(view.getLayoutLocation((byte) 0), view.getLayoutLocation((byte) 1),
                view.getLayoutSpan((byte) 0), view.getLayoutSpan((byte) 1));
        return bounds;
    }

    /** The view direction of a paragraph's text direction (see DirectionUtil.toDirection). */
    public static short resolveTextDirection(byte textDirection, byte bidiLevel) {
        return DirectionUtil.toDirection(textDirection, bidiLevel);
    }
}
