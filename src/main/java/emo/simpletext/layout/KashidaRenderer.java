package emo.simpletext.layout;

import android.graphics.Canvas;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.STAttrStyleManager;

/**
 * The kashida (U+0640, 阿拉伯延长符) drawn in front of a right-to-left line whose last Arabic word
 * is broken at a kashida point (BidiLayout): it takes the font of the element the break falls in,
 * starts at the line's old position, and the line moves right by its width so the kashida is
 * painted in the space freed before the line.
 */
public class KashidaRenderer {

    private static final char[] KASHIDA = {'\u0640'};

    private CompositeFont font;
    private CharStyle charStyle;
    private com.android.a.a.g color;
    /** Width of the kashida glyph. */
    private float fillWidth;
    /** Location in the parent of the line. */
    private float x;
    private float y;

    /** Takes the font, style and colour of leaf and measures the kashida in that font. */
    public void prepare(Document2 doc, ParagraphAttributes pa, CharAttributes ca, Paragraph paragraph, Paragraph leaf) {
        AttributeSet2 textAttr = leaf.getAttributes();
        AttributeSet2 ppAttr = paragraph == null ? null : paragraph.getAttributes();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        font = FontCache.getFontInfo(FontCache.getFontSetForAttr(textAttr, ppAttr, asm));
        charStyle = asm.getCharFontAttrsForView(textAttr, ppAttr, leaf.getOtherAttr());
        color = asm.getFontColorForView(textAttr, ppAttr);
        fillWidth = font.measureReservedChar(KASHIDA[0], charStyle, FontNameUtil.isKashidaEnabled(), 0);
    }

    public float getFillWidth() {
        return fillWidth;
    }

    /** The x the line had before it was moved right by the fill. */
    public float getFillOffset() {
        return x;
    }

    /** Space the kashida takes on the line. */
    public float getWidth() {
        return fillWidth;
    }

    public float getX() {
        return x;
    }

    public void setOrigin(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Paints the kashida at its location, on the baseline of its font. */
    public void paint(Canvas canvas, FontGraphics g, float posX, float posY, float pixelsPerPoint) {
        if (font == null || charStyle == null) {
            return;
        }
        CharStyle oldStyle = g.getFontAttr();
        com.android.a.a.g oldColor = g.getColor();
        g.setFontAttrs(charStyle);
        if (color != null) {
            g.setColor(color);
        }
        float baseline = posY + y + font.measureAscent(charStyle);
        g.drawCharsInArabFont(KASHIDA, 0, 1, posX + x, baseline, fillWidth, (short) 0, 0, 1.0F);
        g.setColor(oldColor);
        if (oldStyle != null) {
            g.setFontAttrs(oldStyle);
        }
    }

    public void dispose() {
        font = null;
        charStyle = null;
        color = null;
    }
}
