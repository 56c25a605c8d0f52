package emo.wp.model;
import app.doors.DoorsBaseObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;

/**
 * 构建段落与标题样式的属性集
 */
public class AttributeTextBuilder extends AttributeUtils {

    /**
     * Width of each of count equal items: the space left after both margins, the trailing amount
     * and count-1 gaps, divided by count. For example total 100, start 10, end 10, trailing 5,
     * gaps[0] 5 and count 3 give (100-10-10-5-10)/3 = 21.67. Only gaps[0] is read, so every gap is
     * taken to be the same. When count is 0 the float division yields Infinity or NaN rather than
     * throwing.
     */
    public static float computeEvenSpacing(int count, float total, float start, float end, float trailing, int mode, float[] gaps) {
        // Mode 1 leaves out the trailing amount entirely.
        trailing = mode == 1 ? 0.0F : trailing;
        return (total - start - end - trailing - gaps[0] * (float) (count - 1)) / (float) count;
    }

    public static SimpleAttributeSet buildStyleFromOtherAttr(Paragraph paragraph, Document2 doc) {
        short[] otherAttr = paragraph.getOtherAttr();
        short[] targetAttr = null;
        short[] baseAttr = null;

        int index;
        // Attributes are stored as triples {type, high, low}, so the scan steps by 3 from the last
        // triple backwards. A trailing partial triple (length not a multiple of 3) is never read,
        // and an empty array skips the loop and returns null.
        for (index = otherAttr.length - 3; index >= 0; index -= 3) {
            short type = otherAttr[index];
            // The two shorts are joined into one int value by packToInt; for type 16362 or 16363
            // that value is an index into the sheet's attribute library.
            int value = packToInt(otherAttr[index + 1], otherAttr[index + 2]);
            // With 16362 the shared attributes are the target and the sheet attributes are the
            // base. With 16363 the roles swap, so the resulting diff carries the values of
            // whichever side the marker names.
            if (type == 16362) {
                int sharedIndex = ((DoorsBaseObject) paragraph).getSharedAttrIndex();
                targetAttr = doc.getSharedAttrLib().getAttributes(ConvertResult.getElementAttrType(paragraph), sharedIndex);
                baseAttr = doc.getSysSheet().getModel().getAttrLib().getAttributes(ConvertResult.getElementAttrType(paragraph), value);
                // Only the last marker found from the end is used; any earlier marker is ignored.
                break;
            }

            if (type == 16363) {
                targetAttr = doc.getSysSheet().getModel().getAttrLib().getAttributes(ConvertResult.getElementAttrType(paragraph), value);
                int sharedIndex = ((DoorsBaseObject) paragraph).getSharedAttrIndex();
                baseAttr = doc.getSharedAttrLib().getAttributes(ConvertResult.getElementAttrType(paragraph), sharedIndex);
                break;
            }

            // attributes below the style markers end the search
            if (type < 16362) {
                break;
            }
        }

        // With no marker the paragraph has no style pair and null is returned. A null base is
        // accepted by computeStyleDiff, which then copies the whole target.
        return targetAttr == null ? null : computeStyleDiff(baseAttr, targetAttr, doc);
    }

    public static SimpleAttributeSet applyHeadingStyle(ConvertResult converter,
                                                       SimpleAttributeSet attrs,
                                                       int styleKind, int level, boolean altAlign) {
        // Every level that uses alignType gets 2 when altAlign is set, otherwise 0. Branches that
        // pass a literal 1 keep that alignment whatever altAlign is.
        int alignType = altAlign ? 2 : 0;
        // styleKind selects a heading scheme and level is a 0-based depth. Levels 0 to 8 are
        // styled; any other level goes to isDefaultSheet. An unknown styleKind returns attrs
        // unchanged.
        switch (styleKind) {
            case 0:
                switch (level) {
                    case 0:
                        converter.setBold(attrs, true);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaBeforeSpace(attrs, 18.0F);
                        break;
                    case 1:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setBold(attrs, true);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaBeforeSpace(attrs, 12.0F);
                        break;
                    case 2:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaLeftIndent(attrs, 10.5F);
                        break;
                    case 3:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaLeftIndent(attrs, 21.0F);
                        break;
                    case 4:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaLeftIndent(attrs, 31.5F);
                        break;
                    case 5:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaLeftIndent(attrs, 42.0F);
                        break;
                    case 6:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaLeftIndent(attrs, 52.5F);
                        break;
                    case 7:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaLeftIndent(attrs, 63.0F);
                        break;
                    case 8:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaLeftIndent(attrs, 73.5F);
                        break;
                    default:
                        isDefaultSheet(attrs);
                }
                break;
            case 1:
                switch (level) {
                    case 0:
                        converter.setBoldItalicType(attrs, 3);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaBeforeSpace(attrs, 6.0F);
                        break;
                    case 1:
                        converter.setFontSize(attrs, 11.0F);
                        converter.setBold(attrs, true);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaBeforeSpace(attrs, 6.0F);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setParaAlignType(attrs, alignType);
                        // For levels 2 to 8 this gives 10.5 points per level above 1, so level 2
                        // is indented 10.5 and level 8 is indented 73.5.
                        converter.setParaLeftIndent(attrs, (level - 1) * 10.5F);
                        break;
                    default:
                        isDefaultSheet(attrs);
                }
                break;
            case 2:
                switch (level) {
                    case 0:
                        converter.setFontSize(attrs, 11.0F);
                        converter.setBold(attrs, true);
                        converter.setUnderlineType(attrs, 2);
                        converter.setCapsType(attrs, 2);
                        converter.setParaAlignType(attrs, alignType);
                        converter.setParaBeforeSpace(attrs, 18.0F);
                        converter.setParaAfterSpace(attrs, 18.0F);
                        break;
                    case 1:
                        converter.setFontSize(attrs, 11.0F);
                        converter.setBold(attrs, true);
                        converter.setCapsType(attrs, 1);
                        converter.setParaAlignType(attrs, alignType);
                        break;
                    case 2:
                        converter.setFontSize(attrs, 11.0F);
                        converter.setCapsType(attrs, 1);
                        converter.setParaAlignType(attrs, alignType);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        converter.setFontSize(attrs, 11.0F);
                        converter.setParaAlignType(attrs, alignType);
                        break;
                    default:
                        isDefaultSheet(attrs);
                }
                break;
            case 3:
                // In scheme 3 the before and after spacing is set for every level, including
                // levels that are out of range.
                converter.setParaBeforeSpace(attrs, 6.0F);
                converter.setParaAfterSpace(attrs, 6.0F);
                switch (level) {
                    case 0:
                        converter.setBoldItalicType(attrs, 3);
                        converter.setParaAlignType(attrs, 1);
                        converter.setParaBelowBorder(attrs, converter.createBorderAttribute(com.android.a.a.g.j, 6, 0.75F));
                        break;
                    case 1:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setBoldItalicType(attrs, 2);
                        converter.setParaAlignType(attrs, 1);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setParaAlignType(attrs, 1);
                        converter.setParaLeftIndent(attrs, (level - 1) * 10.5F);
                        break;
                    default:
                        isDefaultSheet(attrs);
                }
                break;
            case 4:
                converter.setParaAlignType(attrs, alignType);
                // Here the indent is applied before the level switch and is level*10.5 (level 0
                // gets 0, level 8 gets 84). It is also written for out-of-range levels, where the
                // value is negative or large.
                converter.setParaLeftIndent(attrs, level * 10.5F);
                switch (level) {
                    case 0:
                        converter.setBoldItalicType(attrs, 1);
                        converter.setFontSize(attrs, 10.0F);
                        converter.setCapsType(attrs, 2);
                        converter.setParaBeforeSpace(attrs, 6.0F);
                        converter.setParaAfterSpace(attrs, 6.0F);
                        break;
                    case 1:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setCapsType(attrs, 1);
                        break;
                    case 2:
                        converter.setFontSize(attrs, 10.0F);
                        converter.setBoldItalicType(attrs, 2);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        converter.setFontSize(attrs, 9.0F);
                        break;
                    default:
                        isDefaultSheet(attrs);
                }
                break;
            case 5:
                converter.setParaAlignType(attrs, alignType);
                converter.setFontSize(attrs, 10.0F);
                // Levels 2 to 8 add nothing beyond the shared font size, alignment and indent set
                // above.
                converter.setParaLeftIndent(attrs, level * 10.5F);
                switch (level) {
                    case 0:
                        converter.setBoldItalicType(attrs, 1);
                        converter.setParaBeforeSpace(attrs, 12.0F);
                        converter.setParaAfterSpace(attrs, 6.0F);
                        break;
                    case 1:
                        converter.setBoldItalicType(attrs, 2);
                        converter.setParaBeforeSpace(attrs, 6.0F);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        break;
                    default:
                        isDefaultSheet(attrs);
                }
                break;
            default:
                return attrs;
        }

        return attrs;
    }

    public static SimpleAttributeSet applyOutlineStyle(ConvertResult converter, SimpleAttributeSet attrs, int styleKind, boolean altAlign) {
        int alignType = altAlign ? 2 : 0;
        switch (styleKind) {
            case 0:
                converter.setBold(attrs, true);
                converter.setFontSize(attrs, 13.0F);
                converter.setParaBeforeSpace(attrs, 12.0F);
                converter.setParaAfterSpace(attrs, 6.0F);
                converter.setParaAlignType(attrs, 1);
                break;
            case 1:
                converter.setBold(attrs, true);
                converter.setFontSize(attrs, 11.0F);
                converter.setParaBeforeSpace(attrs, 12.0F);
                converter.setParaAfterSpace(attrs, 6.0F);
                converter.setParaAlignType(attrs, 1);
                // The same border array is passed to all four sides, so they share one instance.
                short[] border = converter.setBorderHasShadow(converter.createBorderAttribute(com.android.a.a.g.j, 6, 0.75F), true);
                converter.setParaAboveBorder(attrs, border);
                converter.setParaBelowBorder(attrs, border);
                converter.setParaLeftBorder(attrs, border);
                converter.setParaRightBorder(attrs, border);
                break;
            case 2:
                converter.setBold(attrs, true);
                converter.setItalic(attrs, true);
                converter.setFontSize(attrs, 13.0F);
                converter.setParaBeforeSpace(attrs, 18.0F);
                converter.setParaAfterSpace(attrs, 12.0F);
                converter.setParaAboveBorder(attrs, converter.createBorderAttribute(com.android.a.a.g.j, 0, 1.5F));
                break;
            case 3:
                converter.setBold(attrs, true);
                converter.setFontSize(attrs, 14.0F);
                converter.setParaAlignType(attrs, alignType);
                converter.setParaBeforeSpace(attrs, 12.0F);
                converter.setParaAfterSpace(attrs, 6.0F);
                converter.setParaLeftIndent(attrs, 7.1F);
                converter.setParaRightIndent(attrs, 0.0F);
                break;
            case 4:
                converter.setBold(attrs, true);
                converter.setFontSize(attrs, 10.0F);
                converter.setParaAlignType(attrs, alignType);
                converter.setParaBeforeSpace(attrs, 6.0F);
                converter.setParaAfterSpace(attrs, 6.0F);
                break;
            case 5:
                converter.setFontSize(attrs, 10.0F);
                converter.setParaAlignType(attrs, alignType);
                break;
            default:
                converter.setParaAlignType(attrs, 1);
                converter.setBold(attrs, true);
                converter.setFontSize(attrs, 14.0F);
        }

        // These two calls run for every styleKind, including the default branch, after the
        // per-kind attributes have been set.
        converter.setBasedStyle(attrs, 0);
        converter.setFollowStyle(attrs, 0);
        return attrs;
    }

    /**
     * Collects the attributes whose values differ between the two attribute arrays,
     * taking the values from {@code target}.
     */
    public static SimpleAttributeSet computeStyleDiff(short[] base, short[] target, Document2 doc) {
        SimpleAttributeSet result = new SimpleAttributeSet();
        if (base == null) {
            result.setAttributes(target);
            return result;
        } else {
            short type;
            int index = 0;
            for (int baseIndex = 0; baseIndex < base.length; baseIndex += 3) {
                type = base[baseIndex];
                if (type != 16042 && type != 16362 && type != 16363) {
                    int baseValue = packToInt(base[baseIndex + 1], base[baseIndex + 2]);
                    // The target value is looked up through the style manager, so a type missing
                    // from target is compared against the manager's value for it.
                    int targetValue = doc.getAttributeStyleManager().getAttribute(target, type);
                    if (baseValue != targetValue) {
                        // A type present in both arrays may be set by both passes; the value is
                        // the same both times because both passes take it from target.
                        setAttrValue(result, type, targetValue);
                    }
                }
            }

            // This pass catches types that appear only in target, which the first pass cannot see.
            for (; index < target.length; index += 3) {
                type = target[index];
                if (type != 16042 && type != 16362 && type != 16363) {
                    int targetValue = packToInt(target[index + 1], target[index + 2]);
                    if (targetValue != doc.getAttributeStyleManager().getAttribute(base, type)) {
                        setAttrValue(result, type, targetValue);
                    }
                }
            }

            return result;
        }
    }

}
