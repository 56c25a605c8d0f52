package emo.style;

import com.android.a.a.g;

public class BorderStyle {
    public g line1Color;
    public int line1Index;
    public float line1Width;
    public int line1Style;
    public g line2Color;
    public float line2Width;
    public int line2Style;
    public g line3Color;
    public float line3Width;
    public int line3Style;
    public g line4Color;
    public float line4Width;
    public int line4Style;
    public g line5Color;
    public float line5Width;
    public int line5Style;
    public g line6Color;
    public float line6Width;
    public int line6Style;
    public g line7Color;
    public float line7Width;
    public int line7Style;
    public g line8Color;
    public float line8Width;
    public int line8Style;
    public short[] xValues;
    public short[] yValues;
    public short[] zValues;
    public short[] indexValues;
    public short[] orderValues;
    public float offsetLeft;
    public float offsetTop;
    public float offsetRight;
    public float offsetBottom;
    public boolean filled;
    public boolean showTop;
    public boolean showLeft;
    public boolean showBottom;
    public boolean showRight;
    public boolean dashed;
    public boolean bold;

    /**
     * Fields not cleared here, such as line5, line6 colour and width and line4 style, keep their
     * old values after a reset.
     */
    public void reset() {
        this.xValues = null;
        this.line1Index = 0;
        this.line1Color = null;
        this.line1Width = 0.0f;
        this.yValues = null;
        this.line1Style = 0;
        this.line2Color = null;
        this.line2Width = 0.0f;
        this.zValues = null;
        this.line2Style = 0;
        this.line3Color = null;
        this.line3Width = 0.0f;
        this.indexValues = null;
        this.line3Style = 0;
        this.line4Color = null;
        this.line4Width = 0.0f;
        this.orderValues = null;
        this.line6Style = 0;
        this.line7Color = null;
        this.line7Width = 0.0f;
        this.line7Style = 0;
        this.line8Color = null;
        this.line8Width = 0.0f;
        this.filled = false;
        this.offsetLeft = 0.0f;
        this.offsetTop = 0.0f;
        this.offsetRight = 0.0f;
        this.offsetBottom = 0.0f;
        this.line8Style = 0;
        this.showTop = false;
        this.showLeft = false;
        this.showBottom = false;
        this.showRight = false;
        this.dashed = false;
        this.bold = false;
    }

    /**
     * Arrays are copied so the clone's arrays are independent, but the g colour objects are shared
     * with the original.
     */
    @Override
    public Object clone() {
        BorderStyle p = new BorderStyle();
        short[] sArr = this.xValues;
        p.xValues = sArr == null ? null : (short[]) sArr.clone();
        short[] sArr2 = this.yValues;
        p.yValues = sArr2 == null ? null : (short[]) sArr2.clone();
        short[] sArr3 = this.zValues;
        p.zValues = sArr3 == null ? null : (short[]) sArr3.clone();
        short[] sArr4 = this.indexValues;
        p.indexValues = sArr4 == null ? null : (short[]) sArr4.clone();
        short[] sArr5 = this.orderValues;
        p.orderValues = sArr5 == null ? null : (short[]) sArr5.clone();
        p.offsetLeft = this.offsetLeft;
        p.offsetTop = this.offsetTop;
        p.offsetRight = this.offsetRight;
        p.offsetBottom = this.offsetBottom;
        p.filled = this.filled;
        p.line1Index = this.line1Index;
        p.line1Color = this.line1Color;
        p.line1Width = this.line1Width;
        p.line1Style = this.line1Style;
        p.line2Color = this.line2Color;
        p.line2Width = this.line2Width;
        p.line2Style = this.line2Style;
        p.line3Color = this.line3Color;
        p.line3Width = this.line3Width;
        p.line3Style = this.line3Style;
        p.line4Color = this.line4Color;
        p.line4Width = this.line4Width;
        p.line4Style = this.line4Style;
        p.line5Color = this.line5Color;
        p.line5Width = this.line5Width;
        p.line5Style = this.line5Style;
        p.line6Color = this.line6Color;
        p.line6Width = this.line6Width;
        p.line6Style = this.line6Style;
        p.line7Color = this.line7Color;
        p.line7Width = this.line7Width;
        p.line7Style = this.line7Style;
        p.line8Color = this.line8Color;
        p.line8Width = this.line8Width;
        p.line8Style = this.line8Style;
        p.showTop = this.showTop;
        p.showLeft = this.showLeft;
        p.showBottom = this.showBottom;
        p.showRight = this.showRight;
        p.dashed = this.dashed;
        p.bold = this.bold;
        p.distanceFrom = this.distanceFrom;
        p.applyToFirstPage = this.applyToFirstPage;
        p.applyToOtherPage = this.applyToOtherPage;
        p.inFront = this.inFront;
        p.alignWithTableSection = this.alignWithTableSection;
        p.surroundHeader = this.surroundHeader;
        p.surroundFooter = this.surroundFooter;
        return p;
    }

    /**
     * Page border options of a section: where the distances are measured from (0 text, 1 page
     * edge), which pages get the border, whether it is drawn in front of the text, and whether it
     * aligns with tables and surrounds the header and footer.
     */
    public int distanceFrom;
    public boolean applyToFirstPage;
    public boolean applyToOtherPage;
    public boolean inFront;
    public boolean alignWithTableSection;
    public boolean surroundHeader;
    public boolean surroundFooter;
}
