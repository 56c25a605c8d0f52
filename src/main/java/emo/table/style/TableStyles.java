/*
 * Maps small integer format ids to fixed table formatting through one family of static lookups per
 * table part, with no fields and no state shared between calls. The resolve methods turn an id
 * into the int that createStyleIndex gets from FillAttrKit.buildColorFill for the document's aux
 * sheet attribute table, and return Integer.MIN_VALUE for ids they do not map. The apply methods
 * write fixed line indices, styles, widths and g values into the caller's BorderStyle and return
 * that same object, or return null and leave it untouched. The get...Defaults methods build a new
 * three-element Vector on every call, and no order of calls between the families is required.
 */
package emo.table.style;

import com.android.a.a.g;

import emo.style.BorderStyle;
import emo.commonkit.FillAttrKit;
import emo.doc.model.Document2;
import emo.wp.model.AuxSheetUtil;

import java.util.Vector;

/**
 * Predefined table formats: fill indices, border settings and colour defaults per format id.
 * The default vectors hold two booleans followed by a colour.
 */
public class TableStyles
{
    /**
     * Returns the createStyleIndex result for table ids 1, 2, 3, 7 and 17, and Integer.MIN_VALUE
     * for any other id; doc is only read for those five ids, so an unmapped id never touches the
     * document.
     */
    public static int resolveTableStyle (Document2 doc, int id)
    {
        // Each case picks a pattern int and a first g value, and always passes g(255, 255, 255) as
        // the second; ids 1 and 7 share pattern 1 and differ only in the first g.
        switch (id) {
            case 1:
                // Worked case: id 1 calls createStyleIndex(doc, 1, g(0, 128, 128), g(255, 255,
                // 255)), which forwards pattern 1 and both g values to buildColorFill and returns
                // whatever int that call produces.
                return TableStyles.createStyleIndex(doc, 1, new g(0, 128, 128), new g(255, 255, 255));
            case 2:
                return TableStyles.createStyleIndex(doc, 6, new g(255, 255, 0), new g(255, 255, 255));
            case 3:
                return TableStyles.createStyleIndex(doc, 7, new g(0, 128, 128), new g(255, 255, 255));
            case 7:
                return TableStyles.createStyleIndex(doc, 1, new g(192, 192, 192), new g(255, 255, 255));
            case 17:
                return TableStyles.createStyleIndex(doc, 13, new g(0, 0, 0), new g(255, 255, 255));
            default:
                break;
        }

        // Integer.MIN_VALUE marks an unmapped id, so callers can tell it apart from any index the
        // fill builder returns for a mapped one.
        return Integer.MIN_VALUE;
    }

    /**
     * Writes the table-level border preset for id into bs in place and returns bs; fields a case
     * does not name keep whatever bs already held, so the result depends on the state passed in. A
     * null bs throws for any mapped id, while an unmapped id returns null without reading bs.
     */
    public static BorderStyle applyTableFormat (int id, BorderStyle bs)
    {
        // Ids 1 to 23 and 25 to 31 are mapped here; 24 and anything else fall to the null return,
        // and 24 is handled only by applyBorderFormat in this class.
        switch (id) {
            case 1 :
                bs.line1Index = 0;
                bs.line1Color = new g(0, 128, 128);
                bs.line1Width = 1.5f;
                bs.line1Style = 0;
                bs.line2Color = new g(0, 128, 128);
                bs.line2Width = 1.5f;
                bs.line2Style = 0;
                bs.line3Color = new g(0, 128, 128);
                bs.line3Width = 1.5f;
                bs.line3Style = 0;
                bs.line4Color = new g(0, 128, 128);
                bs.line4Width = 1.5f;
                bs.line7Style = -2;
                bs.line6Style = 0;
                bs.line7Width = 0.75f;
                bs.line7Color = new g(0, 255, 255);
                return bs;
            case 2 :
                // Id 2 sets line1Index and styles 2, 3, 6 and 7 to -2, keeps line1Style at 0 and
                // writes only line2's width and g, leaving line1Width unchanged.
                bs.line1Index = -2;
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = -2;
                bs.line3Style = -2;
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 3 :
                bs.line1Index = 0;
                bs.line1Width = 2.25f;
                bs.line1Color = new g(0, 0, 0);
                bs.line3Style = 0;
                bs.line4Width = 2.25f;
                bs.line4Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 2.25f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = 0;
                bs.line3Width = 2.25f;
                bs.line3Color = new g(0, 0, 0);
                bs.line6Style = 0;
                bs.line7Color = new g(192, 192, 192);
                bs.line7Width = 0.75f;
                bs.line7Style = 0;
                bs.line8Color = new g(192, 192, 192);
                bs.line8Width = 0.75f;
                return bs;
            case 4 :
                bs.line1Index = 6;
                bs.line1Width = 0.75f;
                bs.line1Color = new g(0, 0, 0);
                bs.line2Style = 6;
                bs.line3Width = 0.75f;
                bs.line3Color = new g(0, 0, 0);
                bs.line1Style = 6;
                bs.line2Width = 0.75f;
                bs.line2Color = new g(0, 0, 0);
                bs.line3Style = 6;
                bs.line4Width = 0.75f;
                bs.line4Color = new g(0, 0, 0);
                bs.line6Style = 0;
                bs.line7Width = 0.25f;
                bs.line7Color = new g(0, 0, 0);
                bs.line7Style = 0;
                bs.line8Width = 0.25f;
                bs.line8Color = new g(0, 0, 0);
                return bs;
            case 5 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = -2;
                bs.line3Style = -2;
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 6 :
                // Same writes as id 5, so a change meant for both ids has to be made in both
                // cases.
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = -2;
                bs.line3Style = -2;
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 7 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = 0;
                bs.line3Width = 1.5f;
                bs.line3Color = new g(0, 0, 0);
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                bs.line4Color = new g(0, 0, 0);
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 8 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = 0;
                bs.line3Width = 0.75f;
                bs.line3Color = new g(0, 0, 0);
                bs.line3Style = 0;
                bs.line4Width = 0.75f;
                bs.line4Color = new g(0, 0, 0);
                bs.line6Style = -2;
                bs.line7Style = -2;
                bs.line4Style = -2;
                bs.line5Style = -2;
                return bs;
            case 9 :
                // Id 9 performs the same writes as id 5 except that both g values are g(0, 128,
                // 0).
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 128, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 128, 0);
                bs.line6Style = -2;
                bs.line7Style = -2;
                bs.line2Style = -2;
                bs.line3Style = -2;
                return bs;
            case 10 :
                // Ids 10, 20 and 22 perform identical writes in a different statement order:
                // line1Index and styles 1, 2, 3, 6 and 7 all become -2, and no width or g is
                // touched.
                bs.line1Index = -2;
                bs.line2Style = -2;
                bs.line3Style = -2;
                bs.line1Style = -2;
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 11 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                bs.line2Style = 0;
                bs.line3Width = 1.5f;
                bs.line3Color = new g(0, 0, 0);
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                bs.line4Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 12 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 128, 128);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 128, 128);
                bs.line2Style = 0;
                bs.line3Width = 0.75f;
                bs.line3Color = new g(0, 128, 128);
                bs.line3Style = 0;
                bs.line4Width = 0.75f;
                bs.line4Color = new g(0, 128, 128);
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 13 :
                // Id 13 sets line1Index and styles 2, 3, 6 and 7 to -2 yet leaves line1Style at 0
                // and gives line2 width 1.5 with g(128, 128, 128).
                bs.line1Index = -2;
                bs.line3Style = -2;
                bs.line2Style = -2;
                bs.line6Style = -2;
                bs.line7Style = -2;
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(128, 128, 128);
                return bs;
            case 14 :
                // Id 14 matches id 5 except that line6Style is not written and keeps its incoming
                // value.
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = -2;
                bs.line3Style = -2;
                bs.line7Style = -2;
                return bs;
            case 15 :
                // Id 15 matches id 7 except that line6Style is not written.
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = 0;
                bs.line3Width = 1.5f;
                bs.line3Color = new g(0, 0, 0);
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                bs.line4Color = new g(0, 0, 0);
                bs.line7Style = -2;
                return bs;
            case 16 :
                // Ids 16 and 17 only set style slots to -2, so every other field keeps the value
                // bs arrived with.
                bs.line7Style = -2;
                return bs;
            case 17 :
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 18 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 128, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 128, 0);
                bs.line2Style = 0;
                bs.line3Width = 1.0f;
                bs.line3Color = new g(0, 128, 0);
                bs.line3Style = 0;
                bs.line4Width = 1.0f;
                bs.line4Color = new g(0, 128, 0);
                bs.line7Style = -2;
                return bs;
            case 19 :
                bs.line1Index = -2;
                bs.line2Style = -2;
                bs.line3Style = -2;
                bs.line1Style = -2;
                bs.line6Style = 0;
                bs.line7Width = 2.25f;
                bs.line7Color = new g(255, 255, 255);
                bs.line7Style = 0;
                bs.line8Width = 2.25f;
                bs.line8Color = new g(255, 255, 255);
                return bs;
            case 20 :
                bs.line1Index = -2;
                bs.line1Style = -2;
                bs.line2Style = -2;
                bs.line3Style = -2;
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 21 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = 0;
                bs.line3Width = 1.5f;
                bs.line3Color = new g(0, 0, 0);
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                bs.line4Color = new g(0, 0, 0);
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 22 :
                bs.line1Index = -2;
                bs.line1Style = -2;
                bs.line2Style = -2;
                bs.line3Style = -2;
                bs.line6Style = -2;
                bs.line7Style = -2;
                return bs;
            case 23 :
                bs.line1Index = 0;
                bs.line1Width = 0.75f;
                bs.line1Color = new g(0, 0, 128);
                bs.line1Style = 0;
                bs.line2Width = 0.75f;
                bs.line2Color = new g(0, 0, 128);
                bs.line2Style = 0;
                bs.line3Width = 0.75f;
                bs.line3Color = new g(0, 0, 128);
                bs.line3Style = 0;
                bs.line4Width = 0.75f;
                bs.line4Color = new g(0, 0, 128);
                bs.line6Style = -2;
                bs.line7Style = 0;
                bs.line8Width = 0.75f;
                bs.line8Color = new g(0, 0, 128);
                return bs;
            case 25 :
                // Id 25 sets line1Index and styles 1 to 3 to -2 and leaves styles 6 and 7 as they
                // were.
                bs.line1Index = -2;
                bs.line2Style = -2;
                bs.line3Style = -2;
                bs.line1Style = -2;
                return bs;
            case 26 :
                bs.line1Index = 0;
                bs.line1Style = 0;
                bs.line2Style = 0;
                bs.line3Width = 1.5f;
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                bs.line7Style = 0;
                bs.line6Style = -2;
                return bs;
            case 27 :
                bs.line1Index = -2;
                bs.line1Style = -2;
                bs.line2Style = 0;
                bs.line3Width = 1.5f;
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                return bs;
            case 28 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line2Style = 0;
                bs.line3Width = 1.5f;
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                return bs;
            case 29 :
                // Id 29 is the id 28 preset plus line7Style 0 and line6Style -2.
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Style = 0;
                bs.line3Width = 1.5f;
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                bs.line7Style = 0;
                bs.line6Style = -2;
                return bs;
            case 30 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line2Style = 0;
                bs.line3Width = 1.5f;
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                return bs;
            case 31 :
                bs.line1Index = 0;
                bs.line1Color = new g(0, 0, 128);
                bs.line1Style = 0;
                bs.line2Color = new g(0, 0, 128);
                bs.line2Style = 0;
                bs.line3Color = new g(0, 0, 128);
                bs.line3Style = 0;
                bs.line4Color = new g(0, 0, 128);
                bs.line6Style = 0;
                bs.line7Color = new g(0, 0, 128);
                bs.line7Style = 0;
                bs.line8Color = new g(0, 0, 128);
                return bs;
            default:
                break;
        }

        // Reached only for ids without a case; bs is returned unchanged to no one, so null is the
        // sole signal that the id has no table preset.
        return null;
    }

    /**
     * Sets one style slot to 0 for ids 17, 24, 26, 28, 29 and 30, choosing line4Style when hor is
     * false and line5Style when hor is true, and returns bs; other ids give null.
     */
    public static BorderStyle applyBorderFormat (int id, BorderStyle bs, boolean hor)
    {
        // The two switches list the same six ids, so each mapped id gives the same effect along
        // the other axis; for example id 24 with hor false sets line4Style 0, and with hor true it
        // sets line5Style 0.
        if (!hor) {
            switch (id) {
                case 17 :
                    bs.line4Style = 0;
                    return bs;
                case 24 :
                    bs.line4Style = 0;
                    return bs;
                case 26 :
                    bs.line4Style = 0;
                    // For id 26 both branches also write line5Color as g(0, 0, 0), whichever value
                    // hor has.
                    bs.line5Color = new g(0, 0, 0);
                    return bs;
                case 28 :
                    bs.line4Style = 0;
                    return bs;
                case 29 :
                    bs.line4Style = 0;
                    return bs;
                case 30 :
                    bs.line4Style = 0;
                    return bs;
                default:
                    break;
            }
        } else {
            switch (id) {
                case 17 :
                    bs.line5Style = 0;
                    return bs;
                case 24 :
                    bs.line5Style = 0;
                    return bs;
                case 26 :
                    bs.line5Style = 0;
                    bs.line5Color = new g(0, 0, 0);
                    return bs;
                case 28 :
                    bs.line5Style = 0;
                    return bs;
                case 29 :
                    bs.line5Style = 0;
                    return bs;
                case 30 :
                    bs.line5Style = 0;
                    return bs;
                default:
                    break;
            }
        }

        // Null for any id outside the six handled above, whatever hor is.
        return null;
    }

    /**
     * Returns flag, useSRCL and srcl for a table index; useSRCL is false for every index here, and
     * srcl stays g(0, 0, 0) unless the index is 1 or 7.
     */
    public static Vector getTableStyleDefaults (int index)
    {
        boolean flag = false;
        boolean useSRCL = false;
        // These three locals are the values for any index no case matches, giving false, false and
        // g(0, 0, 0).
        g srcl = new g(0, 0, 0);
        switch (index) {
            case 1 :
                srcl = new g(255, 255, 255);
                break;
            case 7 :
                srcl = new g(0, 0, 128);
                break;
            default:
                // The inner switch runs only when the outer one found no match, and its labels do
                // not overlap the outer ones, so together they act as one flat switch; for example
                // index 22 gives true, false and g(0, 0, 0).
                switch (index) {
                    case 21 :
                    case 22 :
                    case 23 :
                    case 30 :
                        flag = true;
                        break;
                    default:
                        break;
                }

                break;
        }

        // The element order is fixed: position 0 holds flag, 1 holds useSRCL and 2 holds srcl, and
        // each call returns a new Vector.
        Vector result = new Vector();
        result.add(Boolean.valueOf(flag));
        result.add(Boolean.valueOf(useSRCL));
        result.add(srcl);
        return result;
    }

    /**
     * Maps cell ids 12, 13, 17, 18 and 19 to a createStyleIndex result and any other id to
     * Integer.MIN_VALUE.
     */
    public static int resolveCellStyle(Document2 doc, int id)
    {
        switch (id) {
            case 12 :
                // Ids 12, 17 and 18 pass identical arguments, pattern 1 with g(192, 192, 192), so
                // they get the same kind of fill.
                return TableStyles.createStyleIndex(doc, 1, new g(192, 192, 192), new g(255, 255, 255));
            case 17 :
                return TableStyles.createStyleIndex(doc, 1, new g(192, 192, 192), new g(255, 255, 255));
            case 13 :
                return TableStyles.createStyleIndex(doc, 6, new g(0, 255, 0), new g(255, 255, 255));
            case 18 :
                return TableStyles.createStyleIndex(doc, 1, new g(192, 192, 192), new g(255, 255, 255));
            case 19 :
                return TableStyles.createStyleIndex(doc, 6, new g(0, 0, 0), new g(255, 255, 255));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Returns null for every id without reading bs, the same result the mapped apply methods give
     * an unmapped id.
     */
    public static BorderStyle applyCellFormat (int id, BorderStyle bs)
    {
        return null;
    }

    /**
     * Returns flag, useSRCL and srcl for a cell index; unlike the table version, many indices set
     * srcl to g(255, 255, 255) and several set useSRCL.
     */
    public static Vector getCellStyleDefaults (int index)
    {
        boolean flag = false;
        boolean useSRCL = false;
        g srcl = new g(0, 0, 0);
        switch (index) {
            // Indices 1, 2, 7 and 15 are the cell indices that give true, true and g(255, 255,
            // 255).
            case 1 :
            case 2 :
            case 7 :
            case 15 :
                srcl = new g(255, 255, 255);
                flag = true;
                useSRCL = true;
                break;
            // Index 5 sets only useSRCL, so it gives false, true and the starting g(0, 0, 0).
            case 5 :
                useSRCL = true;
                break;
            case 6 :
            case 11 :
            case 13 :
            case 32 :
                srcl = new g(255, 255, 255);
                flag = true;
                break;
            // Index 8 sets srcl and useSRCL but leaves flag false, giving false, true and g(255,
            // 255, 255).
            case 8 :
                srcl = new g(255, 255, 255);
                useSRCL = true;
                break;
            // Index 12 is the only cell index whose srcl is g(128, 0, 0), and it sets both
            // booleans.
            case 12 :
                srcl = new g(128, 0, 0);
                flag = true;
                useSRCL = true;
                break;
            case 14 :
                srcl = new g(0, 0, 128);
                flag = true;
                break;
            case 17 :
            case 18 :
                srcl = new g(0, 0, 0);
                flag = true;
                break;
            case 16 :
                srcl = new g(0, 0, 0);
                flag = true;
                break;
            case 22 :
            case 23 :
                srcl = new g(255, 255, 255);
                flag = true;
                break;
            case 31 :
                srcl = new g(255, 255, 255);
                flag = true;
                break;
            default:
                // Reached only by indices the outer switch does not list; these seven set flag and
                // keep useSRCL false and srcl g(0, 0, 0).
                switch (index) {
                    case 3 :
                    case 10 :
                    case 19 :
                    case 21 :
                    case 24 :
                    case 25 :
                    case 29 :
                        flag = true;
                        break;
                    default:
                        break;
                }

                break;
        }

        Vector result = new Vector();
        result.add(Boolean.valueOf(flag));
        result.add(Boolean.valueOf(useSRCL));
        result.add(srcl);
        return result;
    }

    /**
     * Maps row ids 17, 18 and 19 to a createStyleIndex result with patterns 1, 7 and 2
     * respectively, and any other id to Integer.MIN_VALUE.
     */
    public static int resolveRowStyle(Document2 doc, int id)
    {
        switch (id) {
            case 18 :
                return TableStyles.createStyleIndex(doc, 7, new g(255, 255, 0), new g(255, 255, 255));
            case 19 :
                return TableStyles.createStyleIndex(doc, 2, new g(0, 0, 0), new g(255, 255, 255));
            case 17 :
                return TableStyles.createStyleIndex(doc, 1, new g(128, 128, 128), new g(255, 255, 255));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Returns null for every id without reading bs.
     */
    public static BorderStyle applyRowFormat (int id, BorderStyle bs)
    {
        return null;
    }

    /**
     * Returns flag, useSRCL and srcl for a row index; srcl changes only for indices 1, 7 and 8,
     * and each index sets at most one of the two booleans.
     */
    public static Vector getRowStyleDefaults (int index)
    {
        boolean flag = false;
        boolean useSRCL = false;
        g srcl = new g(0, 0, 0);
        switch (index) {
            case 1 :
                srcl = new g(255, 255, 255);
                break;
            case 7 :
            case 8 :
                srcl = new g(0, 0, 128);
                break;
            default:
                switch (index) {
                    // Index 24 sets useSRCL alone, giving false, true and g(0, 0, 0), while the
                    // group below sets flag alone.
                    case 24 :
                        useSRCL = true;
                        break;
                    case 25 :
                    case 26 :
                    case 27 :
                    case 28 :
                    case 10 :
                    case 31 :
                        flag = true;
                        break;
                    default:
                        break;
                }

                break;
        }

        Vector result = new Vector();
        result.add(Boolean.valueOf(flag));
        result.add(Boolean.valueOf(useSRCL));
        result.add(srcl);
        return result;
    }

    /**
     * Maps footer ids 21 and 23 to pattern 1 with g(192, 192, 192) through createStyleIndex, and
     * ids not listed to Integer.MIN_VALUE.
     */
    public static int resolveFooterStyle(Document2 doc, int id)
    {
        switch (id) {
            case 21 :
                return TableStyles.createStyleIndex(doc, 1, new g(192, 192, 192), new g(255, 255, 255));
            case 22 :
                TableStyles.createStyleIndex(doc, 8, new g(0, 0, 0), new g(255, 255, 255));
            case 23 :
                return TableStyles.createStyleIndex(doc, 1, new g(192, 192, 192), new g(255, 255, 255));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Returns null for every id without reading bs.
     */
    public static BorderStyle applyFooterFormat (int id, BorderStyle bs)
    {
        return null;
    }

    /**
     * Unlike the other defaults methods, useSRCL starts true here, and every branch except indices
     * 1 and 2 sets it back to false; for example index 2 gives true, true and g(0, 0, 0), while
     * index 3 gives true, false.
     */
    public static Vector getFooterStyleDefaults (int index)
    {
        g srcl = new g(0, 0, 0);
        boolean useSRCL = true;
        boolean flag = false;
        switch (index) {
            // Index 1 is the only footer index whose srcl is not g(0, 0, 0).
            case 1 :
                srcl = new g(255, 255, 255);
                flag = true;
                break;
            case 2 :
                flag = true;
                break;
            case 3 :
            case 6 :
                flag = true;
                useSRCL = false;
                break;
            default:
                // The nested defaults run only when no earlier switch matched; their labels are
                // disjoint, so each index reaches exactly one branch.
                switch (index) {
                    case 8 :
                    case 10 :
                    case 21 :
                    case 29 :
                        flag = true;
                        useSRCL = false;
                        break;
                    default:
                        // Indices 7, 16, 17 and 18 assign g(0, 0, 0) explicitly, which equals the
                        // starting srcl, so their result matches that of indices 23 to 25.
                        switch (index) {
                            case 23 :
                            case 24 :
                            case 25 :
                                flag = true;
                                useSRCL = false;
                                break;
                            case 7 :
                                srcl = new g(0, 0, 0);
                                flag = true;
                                useSRCL = false;
                                break;
                            case 16 :
                            case 17 :
                            case 18 :
                                srcl = new g(0, 0, 0);
                                flag = true;
                                useSRCL = false;
                                break;
                            default:
                                // Any index matched nowhere must still clear useSRCL here, giving
                                // false, false and g(0, 0, 0).
                                useSRCL = false;
                                break;
                        }

                        break;
                }

                break;
        }

        Vector result = new Vector();
        result.add(Boolean.valueOf(flag));
        result.add(Boolean.valueOf(useSRCL));
        result.add(srcl);
        return result;
    }

    /**
     * Maps summary ids 21, 22 and 23 to a createStyleIndex result and any other id to
     * Integer.MIN_VALUE; ids 21 and 22 both use pattern 7 and differ only in the first g.
     */
    public static int resolveSummaryStyle(Document2 doc, int id)
    {
        switch (id) {
            case 22 :
                return TableStyles.createStyleIndex(doc, 7, new g(0, 255, 0), new g(255, 255, 255));
            case 21 :
                return TableStyles.createStyleIndex(doc, 7, new g(255, 255, 0), new g(255, 255, 255));
            case 23 :
                return TableStyles.createStyleIndex(doc, 3, new g(0, 0, 0), new g(255, 255, 255));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Returns null for every id without reading bs.
     */
    public static BorderStyle applySummaryFormat (int id, BorderStyle bs)
    {
        return null;
    }

    /**
     * Gives the same three values as getRowStyleDefaults for every index except 8, which the row
     * version maps to srcl g(0, 0, 128) and this one leaves at g(0, 0, 0).
     */
    public static Vector getSummaryStyleDefaults (int index)
    {
        boolean flag = false;
        boolean useSRCL = false;
        g srcl = new g(0, 0, 0);
        switch (index) {
            case 1 :
                srcl = new g(255, 255, 255);
                break;

            case 7 :
                srcl = new g(0, 0, 128);
                break;
            default:
                switch (index) {
                    case 24 :
                        useSRCL = true;
                        break;
                    case 25 :
                    case 26 :
                    case 27 :
                    case 28 :
                    case 10 :
                    case 31 :
                        flag = true;
                        break;
                    default:
                        break;
                }

                break;
        }

        Vector result = new Vector();
        result.add(Boolean.valueOf(flag));
        result.add(Boolean.valueOf(useSRCL));
        result.add(srcl);
        return result;
    }

    /**
     * Has the most ids of the resolve methods; most use pattern 1, while ids 26 and 27 use 8, id
     * 19 uses 2, id 8 uses 13 and id 13 uses 19.
     */
    public static int resolveGridStyle(Document2 doc, int id)
    {
        switch (id) {
            case 1 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 0), new g(255, 255, 255));
            case 18 :
                return TableStyles.createStyleIndex(doc, 1, new g(192, 192, 192), new g(255, 255, 255));
            case 15 :
                return TableStyles.createStyleIndex(doc, 1, new g(128, 128, 128), new g(255, 255, 255));
            case 17 :
                return TableStyles.createStyleIndex(doc, 1, new g(128, 128, 128), new g(255, 255, 255));

            case 2 :
                return TableStyles.createStyleIndex(doc, 1, new g(128, 0, 0), new g(255, 255, 255));
            case 27 :
                return TableStyles.createStyleIndex(doc, 8, new g(255, 255, 0), new g(255, 255, 255));
            case 3 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 128, 128), new g(255, 255, 255));
            case 6 :
                return TableStyles.createStyleIndex(doc, 1, new g(128, 0, 128), new g(255, 255, 255));
            case 12 :
                return TableStyles.createStyleIndex(doc, 1, new g(192, 192, 192), new g(255, 255, 255));
            case 19 :
                return TableStyles.createStyleIndex(doc, 2, new g(0, 0, 0), new g(255, 255, 255));
            case 7 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 128), new g(255, 255, 255));
            case 23 :
            case 22 :
                // Ids 22 and 23 share one label, so both call createStyleIndex with pattern 1 and
                // g(0, 0, 128).
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 128), new g(255, 255, 255));
            case 8 :
                return TableStyles.createStyleIndex(doc, 13, new g(0, 0, 128), new g(255, 255, 255));
            case 26 :
                return TableStyles.createStyleIndex(doc, 8, new g(255, 255, 0), new g(255, 255, 255));
            case 31 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 128), new g(255, 255, 255));
            case 11 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 0), new g(255, 255, 255));
            case 32 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 0), new g(255, 255, 255));
            case 13 :
                // Id 13 is the only call in the class whose second g is not g(255, 255, 255); here
                // it is g(0, 128, 0).
                return TableStyles.createStyleIndex(doc, 19, new g(0, 128, 128), new g(0, 128, 0));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Most grid ids set line1Style and then line2Width and line2Color; id 19 instead sets
     * line1Index and styles 1 to 5 to -1. The method returns bs for a mapped id and null
     * otherwise.
     */
    public static BorderStyle applyGridFormat (int id, BorderStyle bs)
    {
        switch (id) {
            // Id 2 writes line2Color before line2Width; because each field is written once, the
            // order matters no more than in the other cases.
            case 2 :
                bs.line1Style = 0;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Width = 1.5f;
                return bs;
            case 6 :
                bs.line1Style = 0;
                bs.line2Width = 0.75f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 7 :
                bs.line1Style = 0;
                bs.line2Width = 0.75f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 8 :
                bs.line1Style = 0;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 15 :
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 17 :
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 18 :
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 128, 0);
                return bs;
            case 3 :
                bs.line1Style = 0;
                bs.line2Width = 0.75f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 12 :
                bs.line1Style = 0;
                bs.line2Width = 0.75f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 21 :
                // Id 21 is the only grid case that sets line1Style to 6; the others that touch it
                // set 0.
                bs.line1Style = 6;
                bs.line2Width = 0.75f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 28 :
                // Ids 28 and 30 write only line1Style and line2Width, so line2Color keeps its
                // incoming value; ids 26 and 29 write line1Style alone.
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                return bs;
            case 30 :
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                return bs;
            case 10 :
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 13 :
                bs.line1Style = 0;
                bs.line2Width = 0.75f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 26 :
                bs.line1Style = 0;
                return bs;
            case 29 :
                bs.line1Style = 0;
                return bs;
            case 16 :
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 14 :
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 5 :
                bs.line1Style = 0;
                // Id 5 is the only grid case with width 0.5, and ids 9 and 18 are the cases that
                // use g(0, 128, 0).
                bs.line2Width = 0.5f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 9 :
                bs.line1Style = 0;
                bs.line2Width = 0.75f;
                bs.line2Color = new g(0, 128, 0);
                return bs;
            case 19 :
                // Id 19 writes no width or g at all, only -1 into line1Index and styles 1 to 5.
                bs.line1Index = -1;
                bs.line2Style = -1;
                bs.line3Style = -1;
                bs.line1Style = -1;
                bs.line5Style = -1;
                bs.line4Style = -1;
                return bs;
            default:
                break;
        }

        // Null for any id without a case above.
        return null;
    }

    /**
     * Returns flag, useSRCL and srcl for a grid index; the outer labels and the inner labels do
     * not overlap, so the order of the two switches does not change any result.
     */
    public static Vector getGridStyleDefaults (int index)
    {
        boolean flag = false;
        boolean useSRCL = false;
        g srcl = new g(0, 0, 0);
        switch (index) {
            case 1 :
            case 2 :
            case 7 :
            case 8 :
            case 23 :
                srcl = new g(255, 255, 255);
                flag = true;
                useSRCL = true;
                break;
            // Index 5 sets only useSRCL, giving false, true and g(0, 0, 0).
            case 5 :
                useSRCL = true;
                break;
            case 15 :
            case 22 :
                srcl = new g(255, 255, 255);
                flag = true;
                break;
            default:
                // Index 11 is the one inner case that changes srcl without setting flag, giving
                // false, false and g(255, 255, 255).
                switch (index) {
                    case 25 :
                        flag = true;
                        break;
                    case 6 :
                        srcl = new g(255, 255, 255);
                        flag = true;
                        break;
                    case 11 :
                        srcl = new g(255, 255, 255);
                        break;
                    case 3 :
                        srcl = new g(255, 255, 255);
                        flag = true;
                        break;
                    case 31 :
                    case 32 :
                        srcl = new g(255, 255, 255);
                        flag = true;
                        break;
                    case 13 :
                        srcl = new g(255, 255, 255);
                        flag = true;
                        break;
                    case 17 :
                    case 18 :
                        srcl = new g(0, 0, 0);
                        flag = true;
                        break;
                    case 10 :
                        srcl = new g(0, 0, 0);
                        flag = true;
                        break;
                    case 16 :
                        srcl = new g(0, 0, 0);
                        flag = true;
                        break;
                    // Index 14 is the only grid index with srcl g(0, 0, 128), and it sets both
                    // booleans.
                    case 14 :
                        srcl = new g(0, 0, 128);
                        flag = true;
                        useSRCL = true;
                        break;
                    default:
                        break;
                }

                break;
        }

        Vector result = new Vector();
        result.add(Boolean.valueOf(flag));
        result.add(Boolean.valueOf(useSRCL));
        result.add(srcl);
        return result;
    }

    /**
     * Maps frame ids 7, 8, 13, 17, 18 and 27 to a createStyleIndex result and any other id to
     * Integer.MIN_VALUE.
     */
    public static int resolveFrameStyle(Document2 doc, int id)
    {
        switch (id) {
            case 7 :
                // Ids 7 and 13 pass g(255, 255, 255) as both g arguments.
                return TableStyles.createStyleIndex(doc, 1, new g(255, 255, 255), new g(255, 255, 255));
            case 13 :
                return TableStyles.createStyleIndex(doc, 1, new g(255, 255, 255), new g(255, 255, 255));
            case 8 :
                return TableStyles.createStyleIndex(doc, 13, new g(0, 0, 0), new g(255, 255, 255));
            case 27 :
                return TableStyles.createStyleIndex(doc, 8, new g(255, 255, 0), new g(255, 255, 255));

            case 18 :
                // Id 18 is the only call in the class that passes pattern 0.
                return TableStyles.createStyleIndex(doc, 0, new g(0, 0, 0), new g(255, 255, 255));
            case 17 :
                return TableStyles.createStyleIndex(doc, 1, new g(128, 128, 128), new g(255, 255, 255));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Sets line1Index to 0 for every mapped frame id and usually line1Width and line1Color as
     * well; ids 5 and 6 also set line1Style and the line2 values. Returns bs for a mapped id and
     * null otherwise.
     */
    public static BorderStyle applyFrameFormat (int id, BorderStyle bs)
    {
        switch (id) {
            case 7 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                return bs;
            case 12 :
                bs.line1Index = 0;
                bs.line1Width = 0.75f;
                bs.line1Color = new g(0, 0, 0);
                return bs;
            case 13 :
                bs.line1Index = 0;
                bs.line1Width = 0.75f;
                bs.line1Color = new g(0, 0, 0);
                return bs;
            case 29 :
                // Id 29 writes line1Index alone, so width and g come from the incoming bs.
                bs.line1Index = 0;
                return bs;
            case 18 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 128, 0);
                return bs;
            case 5 :
                // Id 5 gives line1 width 0.5 and line2 width 1.5, both with g(0, 0, 0), and sets
                // line1Style to 0.
                bs.line1Index = 0;
                bs.line1Width = 0.5f;
                bs.line1Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                return bs;
            case 23 :
                bs.line1Index = 0;
                bs.line1Width = 0.75f;
                bs.line1Color = new g(0, 0, 128);
                return bs;
            case 6 :
                // Id 6 is id 5 with line1 width 0.75 instead of 0.5, plus -1 in styles 2 to 5.
                bs.line1Index = 0;
                bs.line1Width = 0.75f;
                bs.line1Color = new g(0, 0, 0);
                bs.line1Style = 0;
                bs.line2Width = 1.5f;
                bs.line2Color = new g(0, 0, 0);
                bs.line2Style = -1;
                bs.line3Style = -1;
                bs.line5Style = -1;
                bs.line4Style = -1;
                return bs;
            case 10 :
                bs.line1Index = 0;
                bs.line1Width = 0.75f;
                bs.line1Color = new g(0, 0, 0);
                return bs;
            case 9 :
                bs.line1Index = 0;
                bs.line1Width = 0.75f;
                bs.line1Color = new g(0, 128, 0);
                return bs;
            case 14 :
                bs.line1Index = 0;
                bs.line1Width = 1.5f;
                bs.line1Color = new g(0, 0, 0);
                return bs;
            default:
                break;
        }

        return null;
    }

    /**
     * Returns flag, useSRCL and srcl for a frame index, using an outer and an inner switch whose
     * labels do not overlap.
     */
    public static Vector getFrameStyleDefaults (int index)
    {
        boolean flag = false;
        boolean useSRCL = false;
        g srcl = new g(0, 0, 0);
        switch (index) {
            case 1 :
            case 2 :
                srcl = new g(255, 255, 255);
                flag = true;
                useSRCL = true;
                break;
            case 7 :
                srcl = new g(255, 255, 255);
                flag = true;
                useSRCL = true;
                break;
            // Index 27 sets flag alone, giving true, false and g(0, 0, 0).
            case 27 :
                flag = true;
                break;
            case 22 :
            case 23 :
                srcl = new g(255, 255, 255);
                flag = true;
                break;
            default:
                switch (index) {
                    // Index 24 sets both booleans but keeps srcl at g(0, 0, 0).
                    case 24 :
                        flag = true;
                        useSRCL = true;
                        break;
                    case 3 :
                    case 5 :
                    case 19 :
                    case 21 :
                    case 25 :
                    case 26 :
                    case 29 :
                        flag = true;
                        break;
                    case 13 :
                        new g(255, 255, 255);
                    case 15 :
                        srcl = new g(255, 255, 255);
                        flag = true;
                        break;
                    case 12 :
                        srcl = new g(128, 0, 0);
                        flag = true;
                        useSRCL = true;
                        break;
                    case 6 :
                        srcl = new g(255, 255, 255);
                        flag = true;
                        break;
                    case 11 :
                        srcl = new g(255, 255, 255);
                        flag = true;
                        break;
                    case 31 :
                    case 32 :
                        srcl = new g(255, 255, 255);
                        flag = true;
                        break;
                    case 16 :
                    case 17 :
                    case 18 :
                        srcl = new g(0, 0, 0);
                        flag = true;
                        break;
                    // Index 8 falls into the index 10 case, which copies the current flag into
                    // useSRCL before setting flag: index 8 reaches the copy with flag true, giving
                    // true, true and g(255, 255, 255), while index 10 reaches it with flag false,
                    // giving true, false and g(0, 0, 0).
                    case 8 :
                        srcl = new g(255, 255, 255);
                        flag = true;
                    case 10 :
                        useSRCL = flag;
                        flag = true;
                        break;
                    case 14 :
                        srcl = new g(0, 0, 128);
                        flag = true;
                        break;
                    default:
                        break;
                }

                break;
        }

        Vector result = new Vector();
        result.add(Boolean.valueOf(flag));
        result.add(Boolean.valueOf(useSRCL));
        result.add(srcl);
        return result;
    }

    /**
     * Maps shading ids 1, 3 and 6 to pattern 1 with a per-id first g, and any other id to
     * Integer.MIN_VALUE.
     */
    public static int resolveShadingStyle(Document2 doc, int id)
    {
        switch (id) {
            case 6 :
                return TableStyles.createStyleIndex(doc, 1, new g(255, 255, 255), new g(255, 255, 255));
            case 3 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 128, 128), new g(255, 255, 255));
            case 1 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 128), new g(255, 255, 255));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Writes line3 and line4 values into bs for shading ids 3, 5, 10 and 17 and returns it, or
     * returns null for any other id.
     */
    public static BorderStyle applyShadingFormat (int id, BorderStyle bs)
    {
        switch (id) {
            case 10 :
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                bs.line4Color = new g(0, 0, 0);
                return bs;
            case 17 :
                // Id 17 sets line3Style to 0 and line4 to width 1.5 with g(0, 0, 0), while
                // line1Index and styles 1, 2, 4 and 5 become -1.
                bs.line1Index = -1;
                bs.line2Style = -1;
                bs.line1Style = -1;
                bs.line3Style = 0;
                bs.line4Width = 1.5f;
                bs.line4Color = new g(0, 0, 0);
                bs.line4Style = -1;
                bs.line5Style = -1;
                return bs;
            case 3 :
                // Id 3 holds the widest value in the class, 4.5 for line3, and also sets
                // line2Style to 0.
                bs.line3Style = 0;
                bs.line4Width = 0.75f;
                bs.line4Color = new g(0, 0, 0);
                bs.line2Style = 0;
                bs.line3Color = new g(0, 0, 0);
                bs.line3Width = 4.5f;
                return bs;
            case 5 :
                bs.line3Style = 0;
                bs.line4Color = new g(0, 0, 0);
                bs.line4Width = 0.5f;
                return bs;
            default:
                break;
        }

        return null;
    }

    /**
     * Returns flag, useSRCL and srcl for a shading index; indices 6, 7 and 8 set srcl to g(0, 0,
     * 128) with flag, and the long group below sets flag alone.
     */
    public static Vector getShadingStyleDefaults (int index)
    {
        boolean flag = false;
        boolean useSRCL = false;
        g srcl = new g(0, 0, 0);
        switch (index) {
            case 1 :
                srcl = new g(255, 255, 255);
                flag = true;
                break;
            case 6 :
                srcl = new g(0, 0, 128);
                flag = true;
                break;
            case 8 :
                srcl = new g(0, 0, 128);
                flag = true;
                break;
            case 7 :
                srcl = new g(0, 0, 128);
                flag = true;
                break;
            // These thirteen indices give true, false and g(0, 0, 0).
            case 2 :
            case 3 :
            case 5 :
            case 10 :
            case 12 :
            case 13 :
            case 21 :
            case 22 :
            case 25 :
            case 26 :
            case 27 :
            case 29 :
            case 31 :
                flag = true;
                break;
            default:
                switch (index) {
                    case 17 :
                        srcl = new g(0, 0, 0);
                        flag = true;
                        useSRCL = false;
                        break;
                    // Indices 23 and 24 set both booleans and keep srcl at g(0, 0, 0), while index
                    // 14 sets both and srcl to g(0, 0, 128).
                    case 23 :
                    case 24 :
                        flag = true;
                        useSRCL = true;
                        break;
                    case 14 :
                        srcl = new g(0, 0, 128);
                        flag = true;
                        useSRCL = true;
                        break;
                    case 16 :
                        srcl = new g(0, 0, 0);
                        flag = true;
                        useSRCL = false;
                        break;
                    case 18 :
                        srcl = new g(0, 0, 0);
                        flag = true;
                        useSRCL = false;
                        break;
                    default:
                        break;
                }

                break;
        }

        Vector result = new Vector();
        result.add(Boolean.valueOf(flag));
        result.add(Boolean.valueOf(useSRCL));
        result.add(srcl);
        return result;
    }

    /**
     * Maps only margin id 2, to pattern 1 with g(192, 192, 192); any other id gives
     * Integer.MIN_VALUE.
     */
    public static int resolveMarginStyle(Document2 doc, int id)
    {
        switch (id) {
            case 2 :
                return TableStyles.createStyleIndex(doc, 1, new g(192, 192, 192), new g(255, 255, 255));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Only id 10 is mapped, setting line2Style to 0 and line3 to width 0.75 with g(0, 0, 0); any
     * other id returns null.
     */
    public static BorderStyle applyMarginFormat (int id, BorderStyle bs)
    {
        switch (id) {
            case 10 :
                bs.line2Style = 0;
                bs.line3Width = 0.75f;
                bs.line3Color = new g(0, 0, 0);
                return bs;
            default:
                break;
        }

        return null;
    }

    /**
     * Returns flag, useSRCL and srcl for a margin index through three nested levels, each reached
     * only when the levels above have no match.
     */
    public static Vector getMarginStyleDefaults (int index)
    {
        boolean flag = false;
        boolean useSRCL = false;
        g srcl = new g(0, 0, 0);
        switch (index) {
            case 1 :
                srcl = new g(255, 255, 255);
                break;
            case 10 :
                flag = true;
                break;
            case 7 :
            case 8 :
                srcl = new g(0, 0, 128);
                break;
            default:
                switch (index) {
                    // Index 23 is the only margin index that sets useSRCL.
                    case 23 :
                        flag = true;
                        useSRCL = true;
                        break;
                    case 31 :
                        flag = true;
                        break;
                    default:
                        switch (index) {
                            case 25 :
                            case 26 :
                            case 27 :
                            case 28 :
                                flag = true;
                                break;
                            default:
                                break;
                        }

                        break;
                }

                break;
        }

        Vector result = new Vector();
        result.add(Boolean.valueOf(flag));
        result.add(Boolean.valueOf(useSRCL));
        result.add(srcl);
        return result;
    }

    /**
     * Maps spacing ids 3, 6 and 22 to pattern 1 with a per-id first g, and any other id to
     * Integer.MIN_VALUE.
     */
    public static int resolveSpacingStyle(Document2 doc, int id)
    {
        switch (id) {
            case 6 :
                return TableStyles.createStyleIndex(doc, 1, new g(128, 0, 128), new g(255, 255, 255));
            case 3 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 0), new g(255, 255, 255));
            case 22 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 128), new g(255, 255, 255));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Only id 10 is mapped, and it writes only line2Style as -2; any other id returns null.
     */
    public static BorderStyle applySpacingFormat (int id, BorderStyle bs)
    {
        switch (id) {
            case 10 :
                bs.line2Style = -2;
                return bs;
            default:
                break;
        }

        return null;
    }

    /**
     * Maps only align id 22, to pattern 1 with g(0, 0, 128); any other id gives Integer.MIN_VALUE.
     */
    public static int resolveAlignStyle(Document2 doc, int id)
    {
        switch (id) {
            case 22 :
                return TableStyles.createStyleIndex(doc, 1, new g(0, 0, 128), new g(255, 255, 255));
            default:
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Only id 10 is mapped, and it writes only line1Index as -2; any other id returns null.
     */
    public static BorderStyle applyAlignFormat (int id, BorderStyle bs)
    {
        switch (id) {
            case 10 :
                bs.line1Index = -2;
                return bs;
            default:
                break;
        }

        return null;
    }

    /**
     * Returns Integer.MIN_VALUE for every id and never reads doc.
     */
    public static int resolveDefaultStyle(Document2 doc, int id)
    {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns null for every id and never reads bs.
     */
    public static BorderStyle applyDefaultFormat (int id, BorderStyle bs)
    {
        return null;
    }

    /**
     * Returns Integer.MIN_VALUE for every id and never reads doc.
     */
    public static int resolveFallbackStyle(Document2 doc, int id)
    {
        return Integer.MIN_VALUE;
    }

    /**
     * Every resolve method in this class ends here; each call builds two arguments from srcl and
     * srcl2, fixes the other arguments apart from pattern, and returns the buildColorFill result
     * unchanged, so that value, not anything computed here, is what callers receive.
     */
    private static int createStyleIndex(Document2 doc, int pattern, g srcl, g srcl2)
    {
        return FillAttrKit.buildColorFill(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(), 268435479, -1, pattern, -1, srcl, -1, srcl2, 0); // choice: the pattern fill builder with this argument shape, twins StyleParser:4491 and BorderShadingUtil:370
    }
}
