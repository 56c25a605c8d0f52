package emo.table.view;

import java.util.List;
import java.util.Vector;

import app.table.view.node.CellView;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.interfacekit.table.TableBorderHelper;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.ParaView;

/**
 * Paragraph-in-cell helpers of the table cell view: lays the paragraphs of a cell out through
 * the paragraph engine and compares the borders that two neighbouring cells share.
 */
public class RowSearch {

    private RowSearch() {
    }

    /**
     * Lays the paragraph view out in the cell area (x, y, width, height) up to endOffset. The
     * continued flag and the previous cell only matter to the caller, which has already placed
     * the view after the previous cell's content.
     */
    public static LayoutView layoutInCell(Document2 doc, LayoutContext context, ParagraphAttributes pa,
                                          CharAttributes ca, LayoutView view, List leftFloats, List rightFloats,
                                          float x, float y, float width, float height, long endOffset,
                                          boolean allowSplit, int flags, boolean continued, CellView prevCell) {
        return DirectionUtil.layoutParagraph(doc, context, pa, ca, view, leftFloats, rightFloats, x, y, width,
                height, endOffset, allowSplit, flags);
    }

    /** Lays the lines of the paragraph view out top-down from startOffset, with no width limit. */
    public static ViewBounds layoutRowsFrom(Document2 doc, LayoutContext context, ParagraphAttributes pa,
                                            CharAttributes ca, Vector lines, Vector objects, long startOffset,
                                            long endOffset, long stopOffset, int flags, ParaView view,
                                            boolean specialLayout) {
        return view.layout(doc, context, pa, ca, lines, objects, null, startOffset, endOffset, stopOffset,
                (short) 2, flags, Float.MAX_VALUE);
    }

    /** Lays the lines of the paragraph view out top-down from startOffset within maxWidth. */
    public static ViewBounds layoutRowsWithWidth(Document2 doc, LayoutContext context, ParagraphAttributes pa,
                                                 CharAttributes ca, Vector lines, Vector objects, long startOffset,
                                                 long endOffset, int flags, ParaView view, long stopOffset,
                                                 float maxWidth) {
        return view.layout(doc, context, pa, ca, lines, objects, null, startOffset, endOffset, stopOffset,
                (short) 2, flags, maxWidth);
    }

    /**
     * Decides which of two borders without a colour wins: 1 for the first, 2 for the second, 0
     * if neither is set.
     */
    public static int compareBorders(int firstType, float firstWidth, int secondType, float secondWidth) {
        return TableBorderHelper.compareBorders(firstType, firstWidth, null, secondType, secondWidth, null);
    }
}
