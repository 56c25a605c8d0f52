/*
 * Turns a sheet cell's value and style into rendered cell text. fromCell reads the value and
 * TextStyle at a row and column, works out the font group, frame settings and available width, and
 * passes them all to FormatterFactory. fromNumber does the same for a number already in hand, and
 * formatText renders a number against a pattern to a plain string. resolveFont and
 * resolveParagraph supply the font group and character style for these calls. resolveParagraph
 * fills the one CharStyle kept in FormatterFactory.renderContext, which every call reuses, so a
 * returned style holds only until the next call.
 */
package emo.commonkit.format;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontFamilyGroup;
import app.doors.CellRange;
import emo.doors.settings.AppSettings;
import emo.simpletext.layout.CharStyle;
import emo.ss.font.cache.FallbackFontMetrics;
import emo.ss.font.cache.FontCache;
import emo.style.TextStyle;

import java.util.Vector;

public class CellTextInfos
{


    /**
     * With no sheet or no style it returns the shared default font, creating it on first use.
     * Otherwise the style's main and East Asian fonts are each looked up as linked fonts in
     * FontCache, falling back to the style's own font objects when none is found. The secondary
     * font is looked up by name, and getFontSet receives the style's three fonts plus these three.
     */
    public static FontFamilyGroup resolveFont(SheetView sheetview, TextStyle textstyle)
    {
        if(sheetview == null || textstyle == null)
        {
            if(FormatterFactory.defaultFont == null)
            {
                return FormatterFactory.getDefaultFont();
            } else
            {
                return FormatterFactory.defaultFont;
            }
        }
        com.android.a.a.k fontspec1 = FontCache.getLinkedFont(textstyle.fontName, textstyle.fontObj.j(), textstyle.fontSize);
        if(fontspec1 == null)
            fontspec1 = textstyle.fontObj;
        com.android.a.a.k fontspec2 = FontCache.getLinkedFont(textstyle.fontNameEa, textstyle.fontObjEa.j(), textstyle.fontSize);
        if(fontspec2 == null)
            fontspec2 = textstyle.fontObjEa;
        com.android.a.a.k fontspec3 = FontCache.getFont(textstyle.fontSecondary, textstyle.fontObjEa.j(), textstyle.fontSize);
        return FontCache.getFontSet(textstyle.fontObj, textstyle.fontObjEa, textstyle.fontObjDefault, fontspec3, fontspec1, fontspec2);
    }

    /**
     * Returns null for an empty cell. sheetview must be non-null because it is read before any
     * check. Without a frame, the default font, empty frame text and frame type 0 are used. The
     * width is the column's own width or, when the style sets indent, the summed widths of the
     * merged range holding the cell: a range over columns with widths 60, 70 and 80 gives 210.
     */
    public static CellFormatInfo fromCell(SheetView sheetview, int i, int j)
    {
        FontFamilyGroup fontfamilygroup;
        Object obj = sheetview.getCellValue(i, j);
        if(obj == null)
            return null;
        TextStyle textstyle = sheetview.getCellStyle(i, j);
        int k;
        String s;
        if(textstyle != null && textstyle.hasFrame)
        {
            k = textstyle.frameType;
            s = textstyle.frameText;
            fontfamilygroup = resolveFont(sheetview, textstyle);
        } else
        {
            fontfamilygroup = FormatterFactory.getDefaultFont();
            s = "";
            k = 0;
        }
        int l;
        if(textstyle != null && textstyle.indent)
        {
            Vector vector = sheetview.getMergedRanges();
            l = 0;
            // Ranges are scanned from last to first, and the first one containing the cell wins.
            // If none contains it, the width stays 0.
            for(int i1 = vector.size(); i1-- > 0;)
            {
                CellRange cellrange = (CellRange)vector.get(i1);
                if(j > cellrange.getEndColumn() || j < cellrange.getStartColumn() || i > cellrange.getEndRow() || i < cellrange.getStartRow())
                    continue;
                l = 0;
                for(int k1 = cellrange.getStartColumn(); k1 <= cellrange.getEndColumn(); k1++)
                    l += sheetview.getColumnWidth(k1);

                break;
            }

        } else
        {
            l = sheetview.getColumnWidth(j);
        }
        // Style type 6 also adds the height of the rows the cell spans to this value.
        if(textstyle != null && textstyle.type == 6)
            l += CellTextUtil.getRowSpanHeight(sheetview, i, j, 1.0F);
        int j1;
        // The value kind is passed as a code: 0 for Double, 1 for Long, 2 for String, 3 for a
        // ValueWrapper, which is unwrapped first, and -1 for anything else.
        if(obj instanceof Double)
        {
            j1 = 0;
        } else
        if(obj instanceof Long)
        {
            j1 = 1;
        } else
        if(obj instanceof String)
        {
            j1 = 2;
        } else
        if(obj instanceof ValueWrapper)
        {
            j1 = 3;
            obj = ((ValueWrapper)obj).getValue();
        } else
        {
            j1 = -1;
        }
        boolean flag = AppSettings.isRecalcOnChange(sheetview.getWorkbook().getParent());
        return FormatterFactory.renderObjectWithContext(j1, obj, k, s, fontfamilygroup, resolveParagraph(textstyle), l, flag);
    }

    /**
     * An infinite value is rendered as 0. Without a style, frame type 0, empty frame text, no
     * rotation and no snapping are used.
     */
    public static CellFormatInfo fromNumber(Number number, TextStyle textstyle, int i, int j, boolean flag, FontFamilyGroup fontfamilygroup, FallbackFontMetrics fallbackfontmetrics, CharStyle charstyle, float f)
    {
        double d = number.doubleValue();
        if(Double.isInfinite(d))
            d = 0.0D;
        String s;
        int k;
        int l;
        boolean flag1;
        if(textstyle == null)
        {
            k = 0;
            l = 0;
            s = "";
            flag1 = false;
        } else
        {
            k = textstyle.frameType;
            s = textstyle.frameText;
            // Rotation is scaled by 28 and f and rounded half up, so rotation 1 with f 0.6 gives
            // 16.8 and then 17.
            l = textstyle.hasRotation ? (int)(textstyle.rotation * 28 * f + 0.5D) : 0;
            flag1 = textstyle.snap;
        }
        return FormatterFactory.renderNumberFull(k, d, s, fontfamilygroup, fallbackfontmetrics, charstyle, i, j, flag1, flag, l);
    }

    /**
     * Overwrites the shared CharStyle field by field rather than making a new one, so each caller
     * gets the same object. Each attribute is copied only when the style's matching has-flag is
     * set; otherwise it is cleared to 0 or null.
     */
    public static CharStyle resolveParagraph(TextStyle textstyle)
    {
        boolean flag;
        if(FormatterFactory.renderContext == null)
            FormatterFactory.renderContext = new CharStyle();
        CharStyle charstyle = FormatterFactory.renderContext;
        if(textstyle == null)
        {
            charstyle.textAlign = 0;
            charstyle.decoration = 0;
            charstyle.underline = 0;
            charstyle.indent = 0;
            charstyle.bgColor = null;
            charstyle.align = 0;
            charstyle.flagKind = 0;
            charstyle.flagBit = false;
        } else
        {
            if(textstyle.hasTextAlign)
                charstyle.textAlign = (byte)textstyle.textAlign;
            else
                charstyle.textAlign = 0;
            if(textstyle.hasDecoration)
                charstyle.decoration = (byte)textstyle.decoration;
            else
                charstyle.decoration = 0;
            if(textstyle.hasUnderline)
                charstyle.underline = (byte)textstyle.underline;
            else
                charstyle.underline = 0;
            if(textstyle.hasBgColor)
                charstyle.bgColor = textstyle.bgColor;
            else
                charstyle.bgColor = null;
            if(textstyle.hasAlign)
                charstyle.align = (byte)textstyle.align;
            else
                charstyle.align = 0;
            // Bit 1 sets flagBit. Bits 2, 4 and 8 give flagKind 1, 2 and 3, with the lowest set
            // bit winning, so flagBits 12 gives flagKind 2 and flagBit false.
            if(textstyle.hasFlagBits)
            {
                charstyle.flagBit = (textstyle.flagBits & 1) != 0;
                boolean flag1 = (textstyle.flagBits & 2) != 0;
                boolean flag2 = (textstyle.flagBits & 4) != 0;
                flag = (textstyle.flagBits & 8) != 0;
                byte byte0 = 0;
                if(flag1)
                    byte0 = 1;
                else
                if(flag2)
                    byte0 = 2;
                else
                if(flag)
                    byte0 = 3;
                charstyle.flagKind = byte0;
            } else
            {
                charstyle.flagBit = false;
                charstyle.flagKind = 0;
            }
        }
        return FormatterFactory.renderContext;
    }

    public static String formatText(SheetView sheetview, double d, int i, String s, boolean flag, TextStyle textstyle)
    {
        StringBuffer stringbuffer = new StringBuffer(s);
        StringBuffer stringbuffer1 = new StringBuffer();
        // Each '_' is dropped together with the character after it, and so is each '*' followed by
        // a space, so "0.00_)" becomes "0.00" before rendering.
        for(int j = 0; j < stringbuffer.length(); j++)
            if(stringbuffer.charAt(j) != '_' && (stringbuffer.charAt(j) != '*' || stringbuffer.charAt(j + 1) != ' '))
                stringbuffer1.append(stringbuffer.charAt(j));
            else
                j++;

        String s1 = stringbuffer1.toString();
        FontFamilyGroup fontfamilygroup = resolveFont(sheetview, textstyle);
        CellFormatInfo cellformatinfo = FormatterFactory.renderNumberFull(i, d, s1, fontfamilygroup, FontCache.getFontSetWrapper(fontfamilygroup), resolveParagraph(textstyle), 10000, 0, false, flag, 0);
        s1 = cellformatinfo.getLabel();
        stringbuffer.setLength(0);
        stringbuffer.append(s1);
        int k;
        // Only trailing spaces of the rendered label are removed; leading and inner spaces stay.
        for(k = stringbuffer.length() - 1; k >= 0 && stringbuffer.charAt(k) == ' '; k--)
            stringbuffer.deleteCharAt(k);

        return stringbuffer.toString();
    }
}
