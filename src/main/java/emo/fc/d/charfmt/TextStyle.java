/*
 * Holds text character and layout settings as public fields; the defaults are spacing 2, scale 1
 * and all three show flags true. copyOf and copy both make a field-by-field duplicate, clone
 * delegates to copy, and equalsStyle compares two styles field by field.
 */
package emo.fc.d.charfmt;

public class TextStyle
implements Cloneable {
    public byte fontSize;
    public byte fontFamily;
    public byte alignment;
    public boolean bold;
    public byte italic;
    public boolean underline;
    public byte spacing = 2;
    public byte indent;
    public int rotation;
    public int wrapColumn;
    public boolean showLeft = true;
    public boolean showRight = true;
    public boolean showTop = true;
    public short tabWidth;
    public short scale = 1;
    public boolean strike;
    public boolean shadowFlag;
    public short leftMargin;
    public short rightMargin;

    /**
     * A copy of every field, as copy() makes, or null for null; a paragraph changes the copy of
     * its style's frame, not the style's own.
     */
    public static TextStyle copyOf(TextStyle ts) {
        if (ts == null) {
            return null;
        }
        // The new instance starts from the defaults, but every one of them is overwritten below,
        // so the result matches ts in all nineteen fields.
        TextStyle style = new TextStyle();
        style.fontSize = ts.fontSize;
        style.fontFamily = ts.fontFamily;
        style.alignment = ts.alignment;
        style.bold = ts.bold;
        style.italic = ts.italic;
        style.spacing = ts.spacing;
        style.indent = ts.indent;
        style.rotation = ts.rotation;
        style.wrapColumn = ts.wrapColumn;
        style.showLeft = ts.showLeft;
        style.showRight = ts.showRight;
        style.showTop = ts.showTop;
        style.tabWidth = ts.tabWidth;
        style.scale = ts.scale;
        style.leftMargin = ts.leftMargin;
        style.rightMargin = ts.rightMargin;
        style.underline = ts.underline;
        style.strike = ts.strike;
        style.shadowFlag = ts.shadowFlag;
        return style;
    }

    public TextStyle copy() {
        TextStyle ts;
        try {
            // Every field is primitive, so the shallow super.clone already produces an independent
            // copy.
            ts = (TextStyle)super.clone();
        }
        catch (CloneNotSupportedException e) {
            // This runs only if the class stopped implementing Cloneable; the result would then
            // carry the declared defaults.
            ts = new TextStyle();
        }
        return ts;
    }

    /**
     * Compares eighteen of the nineteen fields and returns at the first difference. shadowFlag is
     * skipped, so two styles that differ only there count as equal; a null argument returns false.
     */
    public boolean equalsStyle(TextStyle ts) {
        if (ts == null) {
            return false;
        }
        if (ts.fontSize != this.fontSize) {
            return false;
        }
        if (ts.fontFamily != this.fontFamily) {
            return false;
        }
        if (ts.alignment != this.alignment) {
            return false;
        }
        if (ts.bold != this.bold) {
            return false;
        }
        if (ts.italic != this.italic) {
            return false;
        }
        if (ts.spacing != this.spacing) {
            return false;
        }
        if (ts.indent != this.indent) {
            return false;
        }
        if (ts.rotation != this.rotation) {
            return false;
        }
        if (ts.wrapColumn != this.wrapColumn) {
            return false;
        }
        if (ts.showLeft != this.showLeft) {
            return false;
        }
        if (ts.showRight != this.showRight) {
            return false;
        }
        if (ts.showTop != this.showTop) {
            return false;
        }
        if (ts.tabWidth != this.tabWidth) {
            return false;
        }
        if (ts.scale != this.scale) {
            return false;
        }
        if (ts.leftMargin != this.leftMargin) {
            return false;
        }
        if (ts.rightMargin != this.rightMargin) {
            return false;
        }
        if (ts.underline != this.underline) {
            return false;
        }
        if (ts.strike != this.strike) {
            return false;
        }
        return true;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
