package emo.simpletext.layout;

import com.android.a.a.e_2;
import emo.commonkit.font.CompositeFont;

/**
 * The font and strokes the paragraph view draws its page, column and section break marks with
 * (ParaView): a small symbol font for the label in the middle of the line, and the strokes of the
 * break line itself. They are the shared layout constants of StyleConstants.
 */
public final class LayoutResources {

    private LayoutResources() {
    }

    /** The font a break label is derived from when the line is smaller than breakFont. */
    public static final com.android.a.a.k breakBaseFont = StyleConstants.DEFAULT_FONT; // choice: the layout's default font (StyleConstants)

    /** The font of a break label. */
    public static final com.android.a.a.k breakFont = StyleConstants.DEFAULT_FONT;

    /** The metrics of breakFont. */
    public static final CompositeFont breakMetrics = StyleConstants.DEFAULT_FONT_METRICS;

    /** The line of a page (and section) break. */
    public static final e_2 pageBreakStroke = StyleConstants.DOT_STROKE; // choice: page break dotted, column break dashed

    /** The line of a column break. */
    public static final e_2 columnBreakStroke = StyleConstants.DASH_STROKE;
}
