package emo.iface.text.view;

import app.doors.Host;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextBlock;

import java.util.Vector;

/**
 * A floating item that holds text of its own (a text frame): besides its placement as a layout
 * item, it builds and lays out its content views and reports how far its content reaches out of
 * its bounds (the extents).
 */
public interface FloatObject extends LayoutItem {

    /** The default size of the frame along axis (0 across, 1 along the text). */
    float getDefaultSpan(byte axis);

    /** Whether the content reaches out of the frame's bounds. */
    boolean isExtentEnabled();

    float getExtentTop();

    float getExtentBottom();

    float getExtentLeft();

    float getExtentRight();

    /** Builds the frame's content views into fragmentSource. */
    void buildView(Document2 document, Host container, ViewCollection fragmentSource, boolean div, float width,
                   TextBlock textBlock, short layoutMode);

    /** Lays the frame's content out, returning its bounds. */
    ViewBounds layout(Document2 doc, LayoutContext context, ParagraphAttributes paraAttributes, CharAttributes charAttributes,
                      Vector breakState, Vector layoutState, ViewBounds dest, long top, long left, long right,
                      short direction, int column, float width);
}
