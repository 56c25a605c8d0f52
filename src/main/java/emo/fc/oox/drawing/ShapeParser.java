/*
 * Translates between the integer codes and adjust values this editor keeps for shapes and the
 * attribute strings, angles and fixed-point numbers found in DrawingML markup. Most methods are
 * stateless lookups in matched pairs, such as parsePenDash with getPenDashName, parseCompoundType
 * with getCompoundName, getTileRectType with getTileRectValues, and the anchor parsers with
 * getAnchorName. computeAdjustments and parseGeometryAdjust convert adjust values in opposite
 * directions for the same shape types 700–727, so a change to one case's formula needs the
 * matching change in the other. parseGradientStopsInContext is the only method that touches shared
 * state: it borrows the document's ThemeColorParser and must leave its luminance mode off when it
 * returns.
 */
package emo.fc.oox.drawing;

import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.drawing.shape.ShapeObject;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.MeasureUtil;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.ThemeColorParser;
import emo.style.IntArrayList;
import com.android.a.a.g;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Declares no fields, so one instance can serve any number of callers; state lives only in the
 * arguments and in the ThemeColorParser borrowed during gradient parsing.
 */
public class ShapeParser {

    /**
     * Maps only the eight exact multiples of 45 degrees to an index from 0 to 7, for example 45
     * gives 0 and 0 gives 3; any other angle, including 360 or a negative angle, gives -1.
     */
    public int angleToPresetIndex(int angleDeg) {
        switch (angleDeg) {
            case 0:
                return 3;
            case 45:
                return 0;
            case 90:
                return 1;
            case 135:
                return 2;
            case 180:
                return 4;
            case 225:
                return 7;
            case 270:
                return 6;
            case 315:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Returns the same nine names as getAnchorName for codes 0 to 8 in reading order, top-left
     * first; any other code gives null, so callers must check before writing an attribute.
     */
    public String anchorNameOrNull(int anchor) {
        switch (anchor) {
            case 0:
                return "tl";
            case 1:
                return "t";
            case 2:
                return "tr";
            case 3:
                return "l";
            case 4:
                return "ctr";
            case 5:
                return "r";
            case 6:
                return "bl";
            case 7:
                return "b";
            case 8:
                return "br";
            default:
                return null;
        }
    }

    /**
     * Matching is case-sensitive, so "Rnd" or null falls through to -1, which callers can use to
     * tell "no cap given" from flat (0).
     */
    public int parseLineCap(String cap) {
        if ("rnd".equals(cap)) {
            return 1;
        }
        if ("sq".equals(cap)) {
            return 2;
        }
        if ("flat".equals(cap)) {
            return 0;
        }
        return -1;
    }

    /**
     * Inverse of parseAnchorPosition: code 4 gives "ctr" and parseAnchorPosition("ctr") gives 4
     * again; any code outside 0 to 8 gives null.
     */
    public String getAnchorName(int anchor) {
        switch (anchor) {
            case 0:
                return "tl";
            case 1:
                return "t";
            case 2:
                return "tr";
            case 3:
                return "l";
            case 4:
                return "ctr";
            case 5:
                return "r";
            case 6:
                return "bl";
            case 7:
                return "b";
            case 8:
                return "br";
            default:
                return null;
        }
    }

    /**
     * Unlike most parsers here, an unknown or null value gives 0 rather than -1, so 0 means "none
     * of shape, circle or rect".
     */
    public int parsePathShape(String pathShapeVal) {
        if ("shape".equals(pathShapeVal)) {
            return 3;
        }
        if ("circle".equals(pathShapeVal)) {
            return 1;
        }
        if ("rect".equals(pathShapeVal)) {
            return 2;
        }
        return 0;
    }

    /**
     * Recognises five fixed tile rectangles whose edges are ±100000 or 50000 and returns 4 to 8;
     * any other combination, including all zeros, gives -1.
     */
    public int getTileRectType(int left, int top, int right, int bottom) {
        if (left == 100000 && top == 100000 && right == -100000 && bottom == -100000) {
            return 4;
        }
        if (top == 100000 && right == 100000 && left == -100000 && bottom == -100000) {
            return 5;
        }
        if (left == 50000 && top == 50000 && right == 50000 && bottom == 50000) {
            return 6;
        }
        if (left == 100000 && bottom == 100000 && top == -100000 && right == -100000) {
            return 7;
        }
        if (right == 100000 && bottom == 100000 && left == -100000 && top == -100000) {
            return 8;
        }
        return -1;
    }

    /**
     * Inverse of getTileRectType, with values in left, top, right, bottom order: type 7 gives
     * {100000, -100000, -100000, 100000}, which getTileRectType maps back to 7. Any other type
     * gives all zeros, which getTileRectType does not recognise.
     */
    public int[] getTileRectValues(int tileRectType) {
        switch (tileRectType) {
            case 4:
                return new int[]{100000, 100000, -100000, -100000};
            case 5:
                return new int[]{-100000, 100000, 100000, -100000};
            case 6:
                return new int[]{50000, 50000, 50000, 50000};
            case 7:
                return new int[]{100000, -100000, -100000, 100000};
            case 8:
                return new int[]{-100000, -100000, 100000, 100000};
            default:
                return new int[]{0, 0, 0, 0};
        }
    }

    /**
     * Same case-sensitive mapping as parseAnchorPosition, except that an unknown or null value
     * falls back to 7 ("b") instead of -1, so the caller always gets a usable position.
     */
    public int parseAnchorPositionDefault(String value) {
        if ("tl".equals(value)) {
            return 0;
        }
        if ("t".equals(value)) {
            return 1;
        }
        if ("tr".equals(value)) {
            return 2;
        }
        if ("l".equals(value)) {
            return 3;
        }
        if ("ctr".equals(value)) {
            return 4;
        }
        if ("r".equals(value)) {
            return 5;
        }
        if ("bl".equals(value)) {
            return 6;
        }
        if ("b".equals(value)) {
            return 7;
        }
        // Only the final test differs from parseAnchorPosition: the fallback here is 7.
        return "br".equals(value) ? 8 : 7;
    }

    /**
     * Inverse of parsePenDash for codes 0 to 7; any other code, including -1, gives null.
     */
    public String getPenDashName(int dash) {
        switch (dash) {
            case 0:
                return "solid";
            case 1:
                return "sysDot";
            case 2:
                return "sysDash";
            case 3:
                return "dash";
            case 4:
                return "dashDot";
            case 5:
                return "lgDash";
            case 6:
                return "lgDashDot";
            case 7:
                return "lgDashDotDot";
            default:
                return null;
        }
    }

    /**
     * Looks only at the direct children of the blip element, and the first alphaModFix found
     * decides the result; if none is found the result is 0.
     */
    public int parseAlphaModFix(Element blipEl) {
        List<Node> blipChildren = blipEl.content();
        if (blipChildren != null) {
            int count = blipChildren.size();
            for (int i = 0; i < count; i++) {
                Node node = blipChildren.get(i);
                // Node type 1 is the DOM element node type, which keeps text and comment nodes out
                // of the cast below; the name match ignores case.
                if (node.getNodeType() == 1 && "alphaModFix".equalsIgnoreCase(node.getName())) {
                    Element fix = (Element) node;
                    String amtStr = fix.attributeValue("amt");
                    // A missing or unparseable amt takes the default 100000 (ECMA-376 alphaModFix),
                    // which gives no transparency (0).
                    int amt = NumberParser2.parseInt(amtStr, 100000);
                    // Converts the kept fraction into a transparency percentage with integer
                    // division, for example amt 40000 gives (100000 - 40000) / 1000 = 60, and amt
                    // 33333 gives 66.
                    return (100000 - amt) / 1000;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Builds one packed int per entry of colors from the low 24 bits returned by d(), with the top
     * byte derived from the matching entry of alphas. alphas may be shorter than colors; entries
     * past its end keep a zero top byte. The alpha values use the same 0 to 100 transparency scale
     * that parseAlphaModFix returns.
     */
    public int[] applyAlphaToColors(g[] colors, int[] alphas) {
        int len = colors.length;
        int[] argb = new int[len];
        for (int i = 0; i < len; i++) {
            g c = colors[i];
            int rgb = c.d();
            // Masking with 0xFFFFFF clears whatever top byte d() returned, so only the alpha
            // computed below ends up there.
            argb[i] = rgb & 16777215;
            if (i < alphas.length) {
                // Turns a transparency percentage into an opacity byte, for example 60 gives (100
                // - 60) * 255 / 100 = 102, which is stored as 0x66 in bits 24 to 31.
                int alpha = (100 - alphas[i]) * 255 / 100;
                argb[i] = argb[i] | (alpha << 24);
            }
        }
        return argb;
    }

    /**
     * Shifts only the first two inset values, left and top, by a small fixed amount that depends
     * on the preset geometry code. inset must hold at least two entries, and any code without a
     * case leaves both unchanged. For example, code 1 with inset {10, 20} gives {4, 26}.
     */
    public int[] adjustTextRectInset(int prstGeom, int[] inset) {
        int left = inset[0];
        int top = inset[1];
        switch (prstGeom) {
            case 0:
                left += 6;
                top += 6;
                break;
            case 1:
                left -= 6;
                top += 6;
                break;
            case 4:
                left += 6;
                top -= 6;
                break;
            case 5:
                left -= 6;
                top -= 6;
                break;
            case 8:
            case 9:
                left += 6;
                top += 6;
                break;
            case 12:
                left += 3;
                top += 3;
                break;
            case 13:
                left -= 2;
                top -= 2;
                break;
            case 16:
                left -= 1;
                top -= 1;
                break;
            case 17:
                left += 1;
                top += 1;
                break;
        }
        // The result always has just two entries, so any right and bottom values in inset are not
        // carried over.
        return new int[]{left, top};
    }

    /**
     * Fills a four-slot set of shorts with fixed values for keys -233, -480, -231 and -104, then
     * returns whatever table.removeShorts yields for that set, target and mode.
     */
    public int createDefaultAttributes(AttributeTable table, int target, int mode) {
        int set = table.allocShorts(4);
        table.setShortsAtX(set, -233, 1);
        table.setShortsAtX(set, -480, 0);
        table.setShortsAtX(set, -231, 0);
        table.setShortsAtX(set, -104, 0);
        return table.removeShorts(set, target, mode);
    }

    /**
     * Like createDefaultAttributes, but the two-slot set holds the given int and float arrays as
     * pending objects under keys 112 and 99, each with its own type flag.
     */
    public int createArrayAttributes(AttributeTable table, int target, int mode, int[] intValues, float[] floatValues) {
        int set = table.allocShorts(2);
        table.setPendingObject(set, 112, intValues, 536870967);
        table.setPendingObject(set, 99, floatValues, 536870968);
        return table.removeShorts(set, target, mode);
    }

    /**
     * Case-insensitive inverse of getCompoundName; null or any other string gives -1, and no input
     * gives 0.
     */
    public int parseCompoundType(String val) {
        if ("dbl".equalsIgnoreCase(val)) {
            return 1;
        }
        if ("thickThin".equalsIgnoreCase(val)) {
            return 2;
        }
        if ("thinThick".equalsIgnoreCase(val)) {
            return 3;
        }
        return "tri".equalsIgnoreCase(val) ? 4 : -1;
    }

    /**
     * Covers codes 1 to 4 only; 0 and every other code give null.
     */
    public String getCompoundName(int compound) {
        switch (compound) {
            case 1:
                return "dbl";
            case 2:
                return "thickThin";
            case 3:
                return "thinThick";
            case 4:
                return "tri";
            default:
                return null;
        }
    }

    /**
     * Reads the val attribute of the given element and matches it without regard to case, so
     * "SYSDASH" gives 2; a missing attribute or an unknown name gives -1.
     */
    public int parsePenDash(Element contentEl) {
        String val = contentEl.attributeValue("val");
        if ("solid".equalsIgnoreCase(val)) {
            return 0;
        }
        if ("sysDot".equalsIgnoreCase(val)) {
            return 1;
        }
        if ("sysDash".equalsIgnoreCase(val)) {
            return 2;
        }
        if ("dash".equalsIgnoreCase(val)) {
            return 3;
        }
        if ("dashDot".equalsIgnoreCase(val)) {
            return 4;
        }
        if ("lgDash".equalsIgnoreCase(val)) {
            return 5;
        }
        if ("lgDashDot".equalsIgnoreCase(val)) {
            return 6;
        }
        return "lgDashDotDot".equalsIgnoreCase(val) ? 7 : -1;
    }

    /**
     * Case-sensitive mapping of the nine anchor names to 0 to 8 in reading order; null or any
     * other string gives -1.
     */
    public int parseAnchorPosition(String hNode) {
        if ("tl".equals(hNode)) {
            return 0;
        }
        if ("t".equals(hNode)) {
            return 1;
        }
        if ("tr".equals(hNode)) {
            return 2;
        }
        if ("l".equals(hNode)) {
            return 3;
        }
        if ("ctr".equals(hNode)) {
            return 4;
        }
        if ("r".equals(hNode)) {
            return 5;
        }
        if ("bl".equals(hNode)) {
            return 6;
        }
        if ("b".equals(hNode)) {
            return 7;
        }
        return "br".equals(hNode) ? 8 : -1;
    }

    /**
     * Converts the adjust values stored on the shape object into the 0 to 100000 style scale used
     * in markup, choosing the formula by shape type. It returns null when there is no shape object
     * or geometry, when the object type is 731, when there are no adjust values, when the shape
     * type has no case, or when a case's size or count check fails. parseGeometryAdjust performs
     * the reverse conversion for the same types.
     */
    public int[] computeAdjustments(EditableObject shape) {
        ShapeObject so = shape.getShapeObject();
        int[] result = null;
        if (so != null && so.getGeometry() != null) {
            // Object type 731 is excluded before any adjust values are read.
            if (so.getType() == 731) {
                return null;
            }
            int[] somGeomAdjs = so.getAdjustValues();
            if (somGeomAdjs == null) {
                return null;
            }
            // The conversions below write into the array, so they work on a copy and leave the
            // shape object's own values untouched.
            somGeomAdjs = (int[]) somGeomAdjs.clone();
            int count = somGeomAdjs.length;
            int adjIndex = shape.getShapeType();
            // shape size converted to EMU
            int shapeWidth = (int) (shape.getWidth() * 12700.0f / MeasureUtil.pixelsPerPoint);
            int shapeHeight = (int) (shape.getHeight() * 12700.0f / MeasureUtil.pixelsPerPoint);
            // Most cases first clamp each value into its legal range, then rescale it, so an
            // out-of-range stored value still gives a bounded result.
            switch (adjIndex) {
                case 700:
                    if (shapeWidth <= 0 || shapeHeight <= 0) {
                        return null;
                    }
                    if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    }
                    // Equals width * 73490 / height; for a square shape it is 73490, so a stored
                    // 5400 becomes (5400 / 10800) * 73490 = 36745.
                    float up_length = shapeWidth / (shapeHeight / 73490.0f);
                    somGeomAdjs[0] = (int) (((10800 - somGeomAdjs[0]) / 10800.0f) * up_length);
                    break;
                case 701:
                    if (shapeWidth <= 0 || shapeHeight <= 0) {
                        return null;
                    }
                    if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    }
                    // Inverts and rescales 0 to 10800 onto 100000 to 0, for example 2700 gives
                    // (8100 / 10800) * 100000 = 75000.
                    somGeomAdjs[0] = (int) (((10800 - somGeomAdjs[0]) / 10800.0f) * 100000.0f);
                    break;
                case 702:
                    if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    } else if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    }
                    // Scales 0 to 21600 onto 0 to 100000, for example 5400 gives 25000.
                    somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 21600.0f) * 100000.0f);
                    break;
                case 703:
                    if (count != 3) {
                        return null;
                    }
                    if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    }
                    // The clamped originals are saved before being overwritten, because the new
                    // second value needs all three. For example, {5400, 2700, 1000} becomes
                    // {50000, -17129, 37500}.
                    int tempSomGeomAdj0 = somGeomAdjs[0];
                    somGeomAdjs[0] = (int) ((((10800 - somGeomAdjs[0]) / 10800.0f) * 100000.0f));
                    if (somGeomAdjs[1] > 10800) {
                        somGeomAdjs[1] = 10800;
                    } else if (somGeomAdjs[1] < 0) {
                        somGeomAdjs[1] = 0;
                    }
                    if (somGeomAdjs[2] > 10800) {
                        somGeomAdjs[2] = 10800;
                    } else if (somGeomAdjs[2] < 0) {
                        somGeomAdjs[2] = 0;
                    }
                    int tempSomGeomAdj1 = somGeomAdjs[1];
                    int tempSomGeomAdj2 = somGeomAdjs[2];
                    // Taken from the clamped second value, so it must be computed before that slot
                    // is overwritten on the next line.
                    somGeomAdjs[2] = (int) ((((10800 - somGeomAdjs[1]) / 21600.0f) * 100000.0f));
                    // Combines the saved first, second and third values; the result can be
                    // negative, and the float-to-int cast truncates toward zero.
                    somGeomAdjs[1] = (int) (((tempSomGeomAdj1 + tempSomGeomAdj0 - 10800 - tempSomGeomAdj2) * 100000.0f) / 21600.0f);
                    break;
                case 704:
                    if (count != 2) {
                        return null;
                    }
                    if (somGeomAdjs[1] > 10800) {
                        somGeomAdjs[1] = 10800;
                    } else if (somGeomAdjs[1] < 0) {
                        somGeomAdjs[1] = 0;
                    }
                    // The second value is converted first because the first value's formula
                    // subtracts half of its converted result.
                    somGeomAdjs[1] = (int) ((((10800 - somGeomAdjs[1]) / 10800.0f) * 100000.0f));
                    if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    }
                    // With {5400, 5400}, the second value becomes 50000 and the first becomes
                    // 25000 - 50000 / 2 = 0.
                    somGeomAdjs[0] = (int) ((((((10800 - somGeomAdjs[0]) / 21600.0f) * 100000.0f)) - (somGeomAdjs[1] / 2)));
                    break;
                case 705:
                    if (count != 3) {
                        return null;
                    }
                    if (somGeomAdjs[2] > 10800) {
                        somGeomAdjs[2] = 10800;
                    } else if (somGeomAdjs[2] < 0) {
                        somGeomAdjs[2] = 0;
                    }
                    // The third value is converted first because the first value's formula
                    // subtracts it.
                    somGeomAdjs[2] = (int) ((((10800 - somGeomAdjs[2]) / 10800.0f) * 100000.0f));
                    if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    }
                    // The float result is cast to int before the integer halving; for {0, x,
                    // 5400}, the third value becomes 50000 and the first becomes (100000 - 50000)
                    // / 2 = 25000.
                    somGeomAdjs[0] = (int) ((((10800 - somGeomAdjs[0]) / 10800.0f) * 100000.0f) - somGeomAdjs[2]) / 2;
                    if (somGeomAdjs[1] > 21600) {
                        somGeomAdjs[1] = 21600;
                    } else if (somGeomAdjs[1] < 0) {
                        somGeomAdjs[1] = 0;
                    }
                    // Whatever the clamp above produced, the second value always ends as 10800.
                    somGeomAdjs[1] = 10800;
                    break;
                case 709:
                case 710:
                    if (count != 2) {
                        return null;
                    }
                    // angles: 16.16 fixed-point degrees to 60000ths of a degree, swapped
                    int tempAdj1 = somGeomAdjs[0];
                    float temp1 = somGeomAdjs[1] / 65536.0f;
                    // A negative angle is wrapped into 0 to 360 first, for example -90 * 65536
                    // becomes 270 degrees and then 16200000. The two slots trade places, so the
                    // new first value comes from the old second.
                    somGeomAdjs[0] = (int) ((temp1 < 0.0f ? temp1 + 360.0f : temp1) * 60000.0f);
                    float temp = tempAdj1 / 65536.0f;
                    somGeomAdjs[1] = (int) ((temp < 0.0f ? temp + 360.0f : temp) * 60000.0f);
                    break;
                case 711:
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    }
                    // Only a lower clamp applies; 0 maps to -100000, 10800 to 0 and 21600 to
                    // 100000, and larger values keep growing past 100000.
                    somGeomAdjs[0] = (int) (((somGeomAdjs[0] - 10800) / 10800.0f) * 100000.0f);
                    break;
                case 712:
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    }
                    // The clamp to 10800 caps the result at 50000.
                    somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 21600.0f) * 100000.0f);
                    break;
                case 713:
                    if (count != 2) {
                        return null;
                    }
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    // Both values are clamped to 0 to 21600 independently and scaled to 0 to
                    // 100000.
                    somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 21600.0f) * 100000.0f);
                    if (somGeomAdjs[1] < 0) {
                        somGeomAdjs[1] = 0;
                    } else if (somGeomAdjs[1] > 21600) {
                        somGeomAdjs[1] = 21600;
                    }
                    somGeomAdjs[1] = (int) ((somGeomAdjs[1] / 21600.0f) * 100000.0f);
                    break;
                case 714:
                    if (count != 2) {
                        return null;
                    }
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    // Unlike the second value, the first is inverted, so 0 gives 100000 and 21600
                    // gives 0.
                    somGeomAdjs[0] = (int) (((21600 - somGeomAdjs[0]) / 21600.0f) * 100000.0f);
                    if (somGeomAdjs[1] < 0) {
                        somGeomAdjs[1] = 0;
                    } else if (somGeomAdjs[1] > 21600) {
                        somGeomAdjs[1] = 21600;
                    }
                    somGeomAdjs[1] = (int) ((somGeomAdjs[1] / 21600.0f) * 100000.0f);
                    break;
                case 715:
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 21600.0f) * 100000.0f);
                    break;
                case 716:
                    if (somGeomAdjs[0] < 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    // The clamp keeps the value in 10800 to 21600, so the inverted result lies
                    // between 50000 and 0; 16200 gives 25000.
                    somGeomAdjs[0] = (int) (((21600 - somGeomAdjs[0]) / 21600.0f) * 100000.0f);
                    break;
                case 717:
                    if (count != 2) {
                        return null;
                    }
                    if (somGeomAdjs[0] < 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    somGeomAdjs[0] = (int) (((21600 - somGeomAdjs[0]) / 21600.0f) * 100000.0f);
                    if (somGeomAdjs[1] < 0) {
                        somGeomAdjs[1] = 0;
                    } else if (somGeomAdjs[1] > 10800) {
                        somGeomAdjs[1] = 10800;
                    }
                    // Clamped to 0 to 10800, this lands in 0 to 50000.
                    somGeomAdjs[1] = (int) ((somGeomAdjs[1] / 21600.0f) * 100000.0f);
                    break;
                case 718:
                case 719:
                case 722:
                    if (count != 2) {
                        return null;
                    }
                    if (somGeomAdjs[0] < 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    // The old second value is saved because that slot is overwritten first; the
                    // two values swap roles, and the saved one is scaled without any clamp.
                    int temp5 = somGeomAdjs[1];
                    somGeomAdjs[1] = (int) (((21600 - somGeomAdjs[0]) / 21600.0f) * 100000.0f);
                    somGeomAdjs[0] = (int) ((temp5 / 21600.0f) * 100000.0f);
                    break;
                case 720:
                    if (somGeomAdjs[0] < 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    somGeomAdjs[0] = (int) (((21600 - somGeomAdjs[0]) / 21600.0f) * 100000.0f);
                    break;
                case 721:
                    if (count != 2) {
                        return null;
                    }
                    if (somGeomAdjs[0] < 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    somGeomAdjs[0] = (int) (((21600 - somGeomAdjs[0]) / 21600.0f) * 100000.0f);
                    // The second value is scaled without a clamp, so values above 21600 give
                    // results above 100000.
                    somGeomAdjs[1] = (int) ((somGeomAdjs[1] / 21600.0f) * 100000.0f);
                    break;
                case 723:
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    }
                    // The integer division truncates the width-to-height ratio before scaling, for
                    // example width 150 and height 100 give 1 * 100000 / 2 = 50000.
                    int heightAdj = (int) (shapeWidth / shapeHeight * 100000.0f / 2.0f);
                    somGeomAdjs[0] = (int) (((float) somGeomAdjs[0] * heightAdj / 10800.0f));
                    break;
                case 724:
                case 725:
                case 726:
                case 727:
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    }
                    // Inverts 0 to 10800 onto 50000 to 0, for example 5400 gives 25000.
                    somGeomAdjs[0] = (int) ((((10800 - somGeomAdjs[0]) / 10800.0f) * 50000.0f));
                    break;
                // Shape types outside this list have no conversion, so the caller gets null rather
                // than unconverted values.
                default:
                    return null;
            }
            result = somGeomAdjs;
        }
        return result;
    }

    /**
     * Reverse of computeAdjustments: reads adj guide values from the gd children of custGeomEl and
     * maps them back into the stored adjust scale for the shape type. It returns null when there
     * are no children, when the type has no case, or when a case's size or count check fails.
     */
    public int[] parseGeometryAdjust(EditableObject shape, Element custGeomEl, int shapeWidth, int shapeHeight) {
        List<Node> gdList = custGeomEl.content();
        if (gdList != null && gdList.size() > 0) {
            int adjIndex = shape.getShapeType();
            int count = gdList.size();
            // Slots follow positions in content(), so any child that is not a usable adj guide
            // leaves a 0 in its slot, and count includes such children; the count checks below
            // compare against that total.
            int[] somGeomAdjs = new int[count];
            for (int i = 0; i < count; i++) {
                // content() can include non-element nodes, and the instanceof test skips them.
                Object node = gdList.get(i);
                if (node != null && (node instanceof Element)) {
                    Element gdEl = (Element) node;
                    String nodeName = gdEl.getName();
                    if (nodeName.equals("gd")) {
                        String gdName = gdEl.attributeValue("name");
                        if (gdName != null && gdName.startsWith("adj")) {
                            String gdFmla = gdEl.attributeValue("fmla");
                            // Accepts formulas such as "val 50000"; at least five characters are
                            // required so that there is a digit after the prefix.
                            if (gdFmla != null && gdFmla.startsWith("val") && gdFmla.length() >= 5) {
                                // substring(4) skips "val" and the separator that follows it; text
                                // that cannot be parsed stores -1.
                                somGeomAdjs[i] = NumberParser2.parseInt(gdFmla.substring(4), -1);
                            }
                        }
                    }
                }
            }
            switch (adjIndex) {
                case 700:
                    if (shapeWidth > 0 && shapeHeight > 0) {
                        float up_length = shapeWidth / (shapeHeight / 73490.0f);
                        // Undoes case 700 of computeAdjustments for the sizes passed in; for a
                        // square shape, 36745 gives 10800 - 5400 = 5400.
                        somGeomAdjs[0] = 10800 - ((int) ((somGeomAdjs[0] / up_length) * 10800.0f));
                        if (somGeomAdjs[0] > 10800) {
                            somGeomAdjs[0] = 10800;
                        } else if (somGeomAdjs[0] < 0) {
                            somGeomAdjs[0] = 0;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 701:
                    if (shapeWidth > 0 && shapeHeight > 0) {
                        // Undoes case 701, for example 75000 gives 10800 - 8100 = 2700.
                        somGeomAdjs[0] = 10800 - ((int) ((somGeomAdjs[0] / 100000.0f) * 10800.0f));
                        if (somGeomAdjs[0] > 10800) {
                            somGeomAdjs[0] = 10800;
                        } else if (somGeomAdjs[0] < 0) {
                            somGeomAdjs[0] = 0;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 702:
                    // Undoes case 702, for example 25000 gives 5400.
                    somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f);
                    if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    } else if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    }
                    return somGeomAdjs;
                case 703:
                    if (count == 3) {
                        // The raw first and second guides are saved, because the third result is
                        // built from all three raw guides after two slots have been replaced.
                        int adj1 = somGeomAdjs[0];
                        somGeomAdjs[0] = 10800 - ((int) ((somGeomAdjs[0] / 100000.0f) * 10800.0f));
                        if (somGeomAdjs[0] > 10800) {
                            somGeomAdjs[0] = 10800;
                        } else if (somGeomAdjs[0] < 0) {
                            somGeomAdjs[0] = 0;
                        }
                        int adj2 = somGeomAdjs[1];
                        int adj3 = somGeomAdjs[2];
                        // Built from the third guide, which holds what computeAdjustments wrote as
                        // its third value; 37500 gives 10800 - 8100 = 2700.
                        somGeomAdjs[1] = 10800 - ((int) ((somGeomAdjs[2] / 100000.0f) * 21600.0f));
                        if (somGeomAdjs[1] > 10800) {
                            somGeomAdjs[1] = 10800;
                        } else if (somGeomAdjs[1] < 0) {
                            somGeomAdjs[1] = 0;
                        }
                        // Rebuilds the stored third value from the first guide plus the sum of the
                        // second and third, and then clamps it to 0 to 10800.
                        somGeomAdjs[2] = 10800 - ((int) (((adj1 / 100000.0f) * 10800.0f) + (((adj2 + adj3) / 100000.0f) * 21600.0f)));
                        if (somGeomAdjs[2] > 10800) {
                            somGeomAdjs[2] = 10800;
                        } else if (somGeomAdjs[2] < 0) {
                            somGeomAdjs[2] = 0;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 704:
                    if (count == 2) {
                        // Uses the raw second guide, so it must run before that slot is converted;
                        // with {0, 50000}, both results are 5400.
                        somGeomAdjs[0] = 10800 - ((int) (((somGeomAdjs[0] + somGeomAdjs[1] / 2) / 100000.0f) * 21600.0f));
                        if (somGeomAdjs[0] > 10800) {
                            somGeomAdjs[0] = 10800;
                        } else if (somGeomAdjs[0] < 0) {
                            somGeomAdjs[0] = 0;
                        }
                        somGeomAdjs[1] = 10800 - ((int) ((somGeomAdjs[1] / 100000.0f) * 10800.0f));
                        if (somGeomAdjs[1] > 10800) {
                            somGeomAdjs[1] = 10800;
                        } else if (somGeomAdjs[1] < 0) {
                            somGeomAdjs[1] = 0;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 705:
                    if (count == 3) {
                        // Doubles the first guide and adds the third, inverting case 705's
                        // halving, before mapping onto 10800 to 0.
                        somGeomAdjs[0] = 10800 - ((int) ((((somGeomAdjs[0] * 2) + somGeomAdjs[2]) / 100000.0f) * 10800.0f));
                        if (somGeomAdjs[0] > 10800) {
                            somGeomAdjs[0] = 10800;
                        } else if (somGeomAdjs[0] < 0) {
                            somGeomAdjs[0] = 0;
                        }
                        // As in computeAdjustments, the second value is fixed at 10800, so the
                        // clamp that follows never changes it.
                        somGeomAdjs[1] = 10800;
                        if (somGeomAdjs[1] > 21600) {
                            somGeomAdjs[1] = 21600;
                        } else if (somGeomAdjs[1] < 0) {
                            somGeomAdjs[1] = 0;
                        }
                        somGeomAdjs[2] = 10800 - ((int) ((somGeomAdjs[2] / 100000.0f) * 10800.0f));
                        if (somGeomAdjs[2] > 10800) {
                            somGeomAdjs[2] = 10800;
                        } else if (somGeomAdjs[2] < 0) {
                            somGeomAdjs[2] = 0;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 709:
                case 710:
                    if (count == 2) {
                        int temp5 = somGeomAdjs[1];
                        // Swaps the slots back and converts from 60000ths of a degree to 16.16
                        // fixed point, for example 5400000 gives 5898240; angles above 180 degrees
                        // stay positive rather than being turned back into negative values.
                        somGeomAdjs[1] = (int) ((somGeomAdjs[0] / 60000.0f) * 65536.0f);
                        somGeomAdjs[0] = (int) ((temp5 / 60000.0f) * 65536.0f);
                        return somGeomAdjs;
                    }
                    break;
                case 711:
                    // Undoes case 711, so -100000 gives 0 and 100000 gives 21600; only the lower
                    // bound is clamped.
                    somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 100000.0f) * 10800.0f) + 10800;
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    }
                    return somGeomAdjs;
                case 712:
                    somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f);
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    }
                    // A value above 50000 would scale past 10800 and is clamped to 10800.
                    return somGeomAdjs;
                case 713:
                    if (count == 2) {
                        somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f);
                        if (somGeomAdjs[0] < 0) {
                            somGeomAdjs[0] = 0;
                        } else if (somGeomAdjs[0] > 21600) {
                            somGeomAdjs[0] = 21600;
                        }
                        somGeomAdjs[1] = (int) ((somGeomAdjs[1] / 100000.0f) * 21600.0f);
                        if (somGeomAdjs[1] < 0) {
                            somGeomAdjs[1] = 0;
                        } else if (somGeomAdjs[1] > 21600) {
                            somGeomAdjs[1] = 21600;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 714:
                    if (count == 2) {
                        // The first guide is inverted, matching case 714 of computeAdjustments, so
                        // 100000 gives 0.
                        somGeomAdjs[0] = 21600 - ((int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f));
                        if (somGeomAdjs[0] < 0) {
                            somGeomAdjs[0] = 0;
                        } else if (somGeomAdjs[0] > 21600) {
                            somGeomAdjs[0] = 21600;
                        }
                        somGeomAdjs[1] = (int) ((somGeomAdjs[1] / 100000.0f) * 21600.0f);
                        if (somGeomAdjs[1] < 0) {
                            somGeomAdjs[1] = 0;
                        } else if (somGeomAdjs[1] > 21600) {
                            somGeomAdjs[1] = 21600;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 715:
                    somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f);
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    return somGeomAdjs;
                case 716:
                    somGeomAdjs[0] = 21600 - ((int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f));
                    if (somGeomAdjs[0] < 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    return somGeomAdjs;
                case 717:
                    if (count == 2) {
                        somGeomAdjs[0] = 21600 - ((int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f));
                        if (somGeomAdjs[0] < 10800) {
                            somGeomAdjs[0] = 10800;
                        } else if (somGeomAdjs[0] > 21600) {
                            somGeomAdjs[0] = 21600;
                        }
                        somGeomAdjs[1] = (int) ((somGeomAdjs[1] / 100000.0f) * 21600.0f);
                        if (somGeomAdjs[1] < 0) {
                            somGeomAdjs[1] = 0;
                        } else if (somGeomAdjs[1] > 10800) {
                            somGeomAdjs[1] = 10800;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 718:
                case 719:
                case 722:
                    if (count == 2) {
                        int temp3 = somGeomAdjs[0];
                        // The guides are swapped back, and the new first value comes from the
                        // second guide; the raw first guide is kept in temp3 for the second slot.
                        somGeomAdjs[0] = 21600 - ((int) ((somGeomAdjs[1] / 100000.0f) * 21600.0f));
                        if (somGeomAdjs[0] < 10800) {
                            somGeomAdjs[0] = 10800;
                        } else if (somGeomAdjs[0] > 21600) {
                            somGeomAdjs[0] = 21600;
                        }
                        somGeomAdjs[1] = (int) ((temp3 / 100000.0f) * 21600.0f);
                        if (somGeomAdjs[1] < 0) {
                            somGeomAdjs[1] = 0;
                        } else if (somGeomAdjs[1] > 10800) {
                            somGeomAdjs[1] = 10800;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 720:
                    somGeomAdjs[0] = 21600 - ((int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f));
                    if (somGeomAdjs[0] < 10800) {
                        somGeomAdjs[0] = 10800;
                    } else if (somGeomAdjs[0] > 21600) {
                        somGeomAdjs[0] = 21600;
                    }
                    return somGeomAdjs;
                case 721:
                    if (count == 2) {
                        somGeomAdjs[0] = 21600 - ((int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f));
                        if (somGeomAdjs[0] < 10800) {
                            somGeomAdjs[0] = 10800;
                        } else if (somGeomAdjs[0] > 21600) {
                            somGeomAdjs[0] = 21600;
                        }
                        somGeomAdjs[1] = (int) ((somGeomAdjs[1] / 100000.0f) * 21600.0f);
                        if (somGeomAdjs[1] < 0) {
                            somGeomAdjs[1] = 0;
                        } else if (somGeomAdjs[1] > 10800) {
                            somGeomAdjs[1] = 10800;
                        }
                        return somGeomAdjs;
                    }
                    break;
                case 723:
                    // Mirrors case 723 of computeAdjustments only approximately: for a shape no
                    // wider than it is tall the guide is scaled directly, and for a wider one it
                    // is divided by the width-to-height ratio times 100000. For example, width 200
                    // and height 100 turn 50000 into 5400.
                    if (shapeWidth <= shapeHeight) {
                        somGeomAdjs[0] = (int) ((somGeomAdjs[0] / 100000.0f) * 21600.0f);
                    } else {
                        // The float cast keeps the fractional ratio here, unlike the integer
                        // division in computeAdjustments.
                        float height_adj = (shapeWidth / (float) shapeHeight) * 100000.0f;
                        somGeomAdjs[0] = (int) (((somGeomAdjs[0] / height_adj) * 21600.0f));
                    }
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    }
                    return somGeomAdjs;
                case 724:
                case 725:
                case 726:
                case 727:
                    // Undoes cases 724 to 727, for example 25000 gives 10800 - 5400 = 5400.
                    somGeomAdjs[0] = 10800 - ((int) ((somGeomAdjs[0] / 50000.0f) * 10800.0f));
                    if (somGeomAdjs[0] < 0) {
                        somGeomAdjs[0] = 0;
                    } else if (somGeomAdjs[0] > 10800) {
                        somGeomAdjs[0] = 10800;
                    }
                    return somGeomAdjs;
                default:
                    break;
            }
        }
        // Reached when there are no children, when the type has no case, or when a case's count or
        // size check fails and breaks out.
        return null;
    }

    /**
     * Uses no owner color and a clrIndex of -1; passing null for intensityOffsets also keeps
     * luminance mode off for every stop.
     */
    public void parseGradientStops(Element EGEl, OoxmlDocument doc, IntArrayList stops, ArrayList<g> colors, IntArrayList percents, IntArrayList intensityOffsets) {
        parseGradientStopsInContext(EGEl, doc, stops, colors, percents, intensityOffsets, null, -1);
    }

    /**
     * For each direct gs child, appends exactly one entry to stops, colors and percents, and to
     * intensityOffsets when it is not null, so entries at the same index describe the same stop.
     * The three required lists must not be null. Children that are not gs elements add nothing.
     */
    public void parseGradientStopsInContext(Element EGEl, OoxmlDocument doc, IntArrayList stops, ArrayList<g> colors, IntArrayList percents, IntArrayList intensityOffsets, g ownerColor, int clrIndex) {
        List<Node> children = EGEl.content();
        if (children != null) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Node node = children.get(i);
                if (node.getNodeType() == 1 && "gs".equalsIgnoreCase(node.getName())) {
                    Element child = (Element) node;
                    String posStr = child.attributeValue("pos");
                    // A missing or unparseable pos is recorded as -1 rather than being skipped, so
                    // the lists stay aligned.
                    int pos = NumberParser2.parseInt(posStr, -1);
                    stops.add(pos);
                    // The parser comes from the document and is shared, so the mode set here has
                    // to be switched off again after each stop.
                    ThemeColorParser themeColorParser = doc.getRelationshipHelper();
                    // Luminance mode is on only when the caller asked for intensity offsets, and
                    // getLumOffset is read only in that case.
                    themeColorParser.setLumMode(intensityOffsets != null);
                    themeColorParser.parseColor(child, ownerColor, clrIndex);
                    colors.add(themeColorParser.getColor());
                    percents.add(themeColorParser.getAlpha());
                    if (intensityOffsets != null) {
                        intensityOffsets.add(themeColorParser.getLumOffset());
                    }
                    // Turned off after every stop so that later users of the shared parser do not
                    // inherit this call's mode.
                    themeColorParser.setLumMode(false);
                }
            }
        }
    }
}
