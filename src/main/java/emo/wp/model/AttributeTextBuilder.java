/*
 * Builds, compares, describes and edits paragraph and character attributes kept as flat short
 * arrays of (key, high, low) triples. The heading and outline presets fill a SimpleAttributeSet
 * through an STAttrStyleManager, and buildStyleFromOtherAttr with computeStyleDiff works out what
 * a paragraph's stored attributes change against a sheet or shared library entry.
 * describeAttributes turns one array into a comma-separated summary, using the document's
 * AttributeStyleManager and the paragraph style the array names. initDefaultStyles registers the
 * built-in style table per document, adding each missing ID and renaming present ones. The
 * remaining helpers pack, merge, sort and remove records, including tab-stop sets.
 */
package emo.wp.model;
import app.doors.DoorsBaseObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager; // ConvertResult: the style manager that sets the attributes
import emo.base.format.FormatOptions;
import app.ui.widget.FormatUtil;
import emo.commonkit.ColorConverter;
import emo.commonkit.MeasureUtil;
import emo.doors.settings.AppSettings;
import emo.resource.label.CommandLabels;
import emo.resource.label.ResourceStrings;
import emo.resource.object.format.FontConstantsObj;
import emo.resource.object.graphics.PopupConstantsObj;
import emo.resource.object.wpconstants.WpmodelObj;
import emo.simpletext.control.FontSizeUtil;
import emo.wp.funcs.find.FindUtility;
import emo.wp.funcs.list.BNUtility;
import emo.ebeans.ThemeColors;
import emo.doc.model.AttributeSet2;
import emo.simpletext.control.ContentTypeUtil;

/**
 * 构建段落与标题样式的属性集
 */
public class AttributeTextBuilder extends AttributeUtils {

    /**
     * Splits the width left on a line among count equal items. It subtracts the start and end
     * margins, then the trailing amount unless mode is 1, then count - 1 gaps of gaps[0], and
     * divides by count. Example: count 3, total 400, start 20, end 20, trailing 10, mode 0 and
     * gaps[0] 15 give (400 - 20 - 20 - 10 - 30) / 3 = 106.67. Only gaps[0] is read. A count of 0
     * is a float division, so it yields Infinity or NaN rather than an exception.
     */
    public static float computeEvenSpacing(int count, float total, float start, float end, float trailing, int mode, float[] gaps) {
        trailing = mode == 1 ? 0.0F : trailing;
        return (total - start - end - trailing - gaps[0] * (float) (count - 1)) / (float) count;
    }

    /**
     * Scans the paragraph's other-attribute triples from the last one back, looking for marker key
     * 16362 or 16363. The marker's value indexes the system sheet's attribute library and the
     * paragraph's shared index addresses the shared library. The marker decides which of the two
     * entries is the target and which is the base. The result is computeStyleDiff(base, target),
     * which holds only the keys where the target differs. Null is returned when no marker is met
     * before a key below 16362, or when the target lookup gives null.
     */
    public static SimpleAttributeSet buildStyleFromOtherAttr(Paragraph paragraph, Document2 doc) {
        // The array must be non-null and a whole number of triples: a null array throws
        // NullPointerException at the length read, and a partial triple would be misread.
        short[] otherAttr = paragraph.getOtherAttr();
        short[] targetAttr = null;
        short[] baseAttr = null;

        int index;
        // Starting at length - 3 keeps index on the key of the last triple. An empty array starts
        // at -3, so the loop never runs and the method returns null.
        for (index = otherAttr.length - 3; index >= 0; index -= 3) {
            short type = otherAttr[index];
            // The two value shorts of the record are joined into one int. For a marker this int is
            // the index into the sheet attribute library.
            int value = packToInt(otherAttr[index + 1], otherAttr[index + 2]);
            // Marker 16362: the shared-library entry is the target and the sheet entry named by
            // the marker is the base. The diff therefore lists what the shared attributes change
            // relative to the sheet entry.
            if (type == 16362) {
                // The cast requires the paragraph to be a DoorsBaseObject as well; any other
                // Paragraph implementation throws ClassCastException here.
                int sharedIndex = ((DoorsBaseObject) paragraph).getSharedAttrIndex();
                targetAttr = doc.getSharedAttrLib().getShorts(STAttrStyleManager.getElementAttrType(paragraph), sharedIndex);
                // Both lookups pass the same element attribute type from getElementAttrType, so
                // the target and base arrays come from matching tables of the two libraries.
                baseAttr = doc.getSysSheet().getModel().getAttrLib().getShorts(STAttrStyleManager.getElementAttrType(paragraph), value);
                break;
            }

            // Marker 16363 is the mirror case: the sheet entry becomes the target and the
            // shared-library entry the base, so the diff lists what the sheet attributes change
            // relative to the shared ones.
            if (type == 16363) {
                targetAttr = doc.getSysSheet().getModel().getAttrLib().getShorts(STAttrStyleManager.getElementAttrType(paragraph), value);
                int sharedIndex = ((DoorsBaseObject) paragraph).getSharedAttrIndex();
                baseAttr = doc.getSharedAttrLib().getShorts(STAttrStyleManager.getElementAttrType(paragraph), sharedIndex);
                break;
            }

            // attributes below the style markers end the search
            if (type < 16362) {
                break;
            }
        }

        // A null base is not an error: computeStyleDiff then copies the whole target. Only a
        // missing target gives null here.
        return targetAttr == null ? null : computeStyleDiff(baseAttr, targetAttr, doc);
    }

    /**
     * Writes one of six heading presets (styleKind 0 to 5) into attrs through converter and
     * returns the same object, so callers see the change in their own set. altAlign selects
     * alignment type 2 instead of 0 wherever a kind uses alignType. Kind 3 fixes alignment at 1
     * for all levels. Values are added on top of whatever attrs already holds, except on the
     * clearing path.
     */
    public static SimpleAttributeSet applyHeadingStyle(STAttrStyleManager converter,
                                                       SimpleAttributeSet attrs,
                                                       int styleKind, int level, boolean altAlign) {
        // alignType is 2 or 0. Kinds 0, 1, 2, 4 and 5 pass it to setParaAlignType, and kind 3
        // ignores it.
        int alignType = altAlign ? 2 : 0;
        // styleKind selects a heading scheme and level is a 0-based depth. Levels 0 to 8 are
        // styled; any other level goes to clearAttributes. An unknown styleKind returns attrs
        // unchanged.
        switch (styleKind) {
            // Kind 0: level 0 is bold with 18 before and keeps whatever font size attrs already
            // has. Level 1 adds size 10 and uses 12 before. Levels 2 to 8 use size 10 and a left
            // indent that grows by 10.5 per level, from 10.5 at level 2 to 73.5 at level 8.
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
                        // clearAttributes empties the whole set, so anything the caller stored in
                        // attrs before this call is lost, not only the heading keys.
                        clearAttributes(attrs);
                }
                break;
            // Kind 1: level 0 uses bold-italic type 3 and level 1 is size 11 bold, both with 6
            // before. The deeper levels share one branch that computes the indent from the level.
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
                        // (level - 1) * 10.5 gives the same steps as kind 0: level 2 gives 10.5,
                        // level 5 gives 42 and level 8 gives 73.5.
                        converter.setParaLeftIndent(attrs, (level - 1) * 10.5F);
                        break;
                    default:
                        clearAttributes(attrs);
                }
                break;
            // Kind 2 works through capitals rather than indents. Level 0 has caps type 2,
            // underline type 2 and 18 before and after. Levels 1 and 2 use caps type 1, with bold
            // only at level 1. All levels 0 to 8 use size 11 and set no indent.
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
                        clearAttributes(attrs);
                }
                break;
            // Kind 3 sets 6 before and 6 after ahead of the level switch. A level outside 0 to 8
            // therefore writes them first and then loses them, with everything else, in
            // clearAttributes.
            case 3:
                converter.setParaBeforeSpace(attrs, 6.0F);
                converter.setParaAfterSpace(attrs, 6.0F);
                switch (level) {
                    case 0:
                        converter.setBoldItalicType(attrs, 3);
                        // Kind 3 passes 1 rather than alignType at every level, so altAlign has no
                        // effect on it.
                        converter.setParaAlignType(attrs, 1);
                        // Only level 0 of kind 3 gets a below border. createBorderAttribute
                        // receives the same three arguments as the four-side border of
                        // applyOutlineStyle kind 1, but without the shadow.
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
                        clearAttributes(attrs);
                }
                break;
            // Kind 4 sets alignment and a left indent of level * 10.5 before the switch, so level
            // 0 has no indent and level 3 has 31.5. Levels 3 to 8 then only set size 9. An invalid
            // level writes these two values before clearAttributes removes them.
            case 4:
                converter.setParaAlignType(attrs, alignType);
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
                        clearAttributes(attrs);
                }
                break;
            // Kind 5 sets alignment, size 10 and an indent of level * 10.5 for every level first.
            // Levels 0 and 1 add emphasis and spacing, and levels 2 to 8 deliberately add nothing.
            case 5:
                converter.setParaAlignType(attrs, alignType);
                converter.setFontSize(attrs, 10.0F);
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
                        clearAttributes(attrs);
                }
                break;
            default:
                // An unknown styleKind returns attrs untouched, with no clearing, unlike an
                // unknown level.
                return attrs;
        }

        return attrs;
    }

    /**
     * Writes one of six outline presets into attrs, chosen by styleKind; any other kind gets
     * alignment 1, bold and size 14. Kinds 0 and 1 and the default fix alignment at 1, and kinds 3
     * to 5 use altAlign's 2 or 0. Kind 2 sets no alignment, so it keeps what attrs held. Every
     * path ends by setting based and follow style to 0.
     */
    public static SimpleAttributeSet applyOutlineStyle(STAttrStyleManager converter, SimpleAttributeSet attrs, int styleKind, boolean altAlign) {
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
                // One border array is built, given the shadow flag, and the result is set on all
                // four sides. The box is uniform because the same array is reused for every side.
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
                // Kind 2 puts a single above border built with 0 and 1.5 instead of the 6 and 0.75
                // used elsewhere in these presets.
                converter.setParaAboveBorder(attrs, converter.createBorderAttribute(com.android.a.a.g.j, 0, 1.5F));
                break;
            case 3:
                converter.setBold(attrs, true);
                converter.setFontSize(attrs, 14.0F);
                converter.setParaAlignType(attrs, alignType);
                converter.setParaBeforeSpace(attrs, 12.0F);
                converter.setParaAfterSpace(attrs, 6.0F);
                // Kind 3 sets both indents. The right indent of 0 is written explicitly, so it
                // replaces any right indent attrs already had.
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

        // Placed after the switch so every kind, the default included, ends with based style and
        // follow style 0.
        converter.setBasedStyle(attrs, 0);
        converter.setFollowStyle(attrs, 0);
        return attrs;
    }

    /**
     * Collects the attributes whose values differ between the two attribute arrays,
     * taking the values from {@code target}.
     */
    public static SimpleAttributeSet computeStyleDiff(short[] base, short[] target, Document2 doc) {
        // The result is a fresh set; base and target are only read.
        SimpleAttributeSet result = new SimpleAttributeSet();
        // With no base there is nothing to compare against, so every target record is copied as
        // is. Unlike the loops below, this keeps keys 16042, 16362 and 16363.
        if (base == null) {
            result.setAttributes(target);
            return result;
        } else {
            short type;
            int index = 0;
            // The first pass walks the base keys. For each one, the style manager's getAttribute
            // reads that key from target, and a value different from the base value is stored with
            // the target's value. A key that base has and target lacks thus enters the result with
            // whatever getAttribute reports for a missing key.
            for (int baseIndex = 0; baseIndex < base.length; baseIndex += 3) {
                type = base[baseIndex];
                // Keys 16042, 16362 and 16363 are skipped in both passes. The last two are the
                // markers buildStyleFromOtherAttr searches for, so markers never leak into a diff.
                if (type != 16042 && type != 16362 && type != 16363) {
                    int baseValue = packToInt(base[baseIndex + 1], base[baseIndex + 2]);
                    int targetValue = doc.getAttributeStyleManager().getAttribute(target, type);
                    if (baseValue != targetValue) {
                        setAttrValue(result, type, targetValue);
                    }
                }
            }

            // The second pass walks the target keys and catches keys that base lacks. A key that
            // differs in both passes is set twice to the same target value. Example: base {A=1,
            // B=2} and target {A=1, B=3, C=5} give B=3 from the first pass, B=3 again and C=5 from
            // the second.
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

    /**
     * Builds the text describing an attribute array. The parts come in this order: a
     * paragraph-style prefix, one phrase per recognised key in array order, the border phrase,
     * then the text-data labels, each followed by ", ". mode 0 and 2 name the base paragraph font
     * for an unset style, and mode -1 names the default. Mode -1, like a named style, also prints
     * zero or cleared values that are otherwise skipped. Mode 3 appends the auto-update note
     * instead of trimming the last separator.
     */
    public static String describeAttributes(short[] attrs, int mode, Document2 doc) {
        // The cast requires the document's style manager to be an AttributeStyleManager. Every
        // style, border, shading and tab lookup below goes through this one object.
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        String empty = "";
        // Null or empty input skips the whole body and reaches the final return.
        if (attrs != null && attrs.length != 0) {
            // One to two shorts cannot hold a record, so the only possible output is the mode 3
            // note.
            if (attrs.length < 3) {
                return mode == 3 ? "".concat(ResourceStrings.styleAutoUpdate) : empty;
            }
            // Read once. In debug mode the indent and spacing values are printed as pixels instead
            // of in the user's unit.
            boolean debugMode = AppSettings.isDebugMode();
            // styleAttrs stays empty unless a style is found. The containsAttrSafe checks on it
            // are then false and the loops over it do nothing, which turns off every comparison
            // with the style.
            short[] styleAttrs = new short[0];

            // attributes are stored as triples: key, then the value split over two shorts;
            // the paragraph style (-307) starts the description
            String text = "";
            boolean hasStyle = false;
            // Only the first -307 record is examined: the loop breaks right after it whatever its
            // value, and any later -307 record is ignored.
            for (int k = 0; k < attrs.length; k += 3) {
                short key = attrs[k];
                int value = packToInt(attrs[k + 1], attrs[k + 2]);
                if (key != -307) {
                    continue;
                }
                // An unset style value gives a prefix only in modes 0, 2 and -1. Other modes, and
                // negative indexes other than the unset value, leave text empty and hasStyle
                // false.
                if (value == Integer.MIN_VALUE && (mode == 0 || mode == 2)) {
                    text = "".concat(ResourceStrings.baseParagraphFont).concat(" + ");
                } else if (value == Integer.MIN_VALUE && mode == -1) {
                    text = "".concat(ResourceStrings.defaultParagraphFont + " + ");
                } else if (value >= 0) {
                    String styleName;
                    if (attributeStyleManager.getStyleName(value) == null) {
                        styleName = new StringBuilder()
                                .append(mode != 0 && mode != 2 ? ResourceStrings.normalText
                                        : ResourceStrings.defaultParagraphFont)
                                .append(" + ").toString();
                    } else {
                        styleName = attributeStyleManager.getStyleName(value) + " + ";
                    }
                    text = "".concat(styleName);
                    // Set only on this branch. Later it lets zero and cleared values print, and it
                    // makes the style's own values the baseline for the flag and spacing keys.
                    hasStyle = true;
                }
                break;
            }

            int styleIndex;
            if (hasStyle) {
                // -307 is read again to get the style index for getStyle. Without a style,
                // styleIndex is -1, which also turns off the inherited tab stops under key 145.
                styleIndex = getAttrValue(attrs, -307);
                styleAttrs = attributeStyleManager.getStyle(styleIndex);
            } else {
                styleIndex = -1;
            }

            // look for border attributes (47 top, 48 bottom, 49 left, 50 right, 153, 151)
            boolean hasBorder = false;
            boolean hasBorderLine = false;
            // -2147483647, one above Integer.MIN_VALUE, is a second sentinel in this method,
            // distinct from "not set". borderIndex starts at it, meaning that no border record has
            // been chosen yet.
            int borderIndex = -2147483647;
            // Decides whether a border phrase is needed at all (hasBorder) and whether a real
            // border record exists (hasBorderLine). The first side value that resolves to a
            // non-empty record in the library ends the scan.
            for (int k = 0; k < attrs.length; k += 3) {
                short key = attrs[k];
                int value = packToInt(attrs[k + 1], attrs[k + 2]);
                if (key == 47 || key == 48 || key == 49 || key == 50 || key == 153 || key == 151) {
                    if (value == -2147483647) {
                        // A side holding the second sentinel raises hasBorder only for key 151,
                        // and only when styleAttrs holds one of the side keys. Without a style,
                        // styleAttrs is empty, so mode -1 alone is not enough.
                        if (key == 151 && (mode == -1 || hasStyle)
                                && (containsAttrSafe(styleAttrs, 47) || containsAttrSafe(styleAttrs, 48)
                                        || containsAttrSafe(styleAttrs, 49) || containsAttrSafe(styleAttrs, 50)
                                        || containsAttrSafe(styleAttrs, 153))) {
                            hasBorder = true;
                        }
                    } else {
                        // Every border record in this method is read from the library with the
                        // same table argument 268435478; the attribute value is the record index
                        // in that table.
                        short[] border = attributeStyleManager.getLib().getShorts(268435478, value);
                        if (border != null && border.length != 0) {
                            if (hasStyle && value == -2147483647 && !containsAttrSafe(styleAttrs, 47)
                                    && !containsAttrSafe(styleAttrs, 48) && !containsAttrSafe(styleAttrs, 49)
                                    && !containsAttrSafe(styleAttrs, 50) && !containsAttrSafe(styleAttrs, 153)) {
                                hasBorderLine = true;
                                borderIndex = -2147483647;
                            } else {
                                // Whichever side matched, borderIndex is read from key 47 of
                                // attrs. The shadow summary and the box phrase later describe the
                                // record at this index.
                                borderIndex = getAttrValue(attrs, 47);
                                hasBorderLine = true;
                            }
                            hasBorder = true;
                            break;
                        }
                        // A side value that finds no record, or an empty one, still sets
                        // hasBorder. The border phrase may then be built even though hasBorderLine
                        // stays false.
                        hasBorder = true;
                    }
                }
            }

            String borderText;
            // With no border side at all, borderText stays empty and nothing about borders is
            // printed.
            if (hasBorder) {
                boolean styleHasTop = false;
                boolean styleHasBottom = false;
                boolean styleHasLeft = false;
                boolean styleHasRight = false;
                boolean styleHasBetween = false;
                // Records which sides the paragraph style itself draws. A side that attrs clears
                // can then be described as "none" instead of being left out.
                if (hasStyle) {
                    for (int k = 0; k < styleAttrs.length; k += 3) {
                        short key = styleAttrs[k];
                        int value = packToInt(styleAttrs[k + 1], styleAttrs[k + 2]);
                        if ((key == 47 || key == 48 || key == 49 || key == 50 || key == 153 || key == 151)
                                && value != Integer.MIN_VALUE) {
                            short[] border = attributeStyleManager.getLib().getShorts(268435478, value);
                            if (border != null && border.length != 0) {
                                if (key == 47) {
                                    styleHasTop = true;
                                } else if (key == 50) {
                                    styleHasRight = true;
                                } else if (key == 48) {
                                    styleHasBottom = true;
                                } else if (key == 49) {
                                    styleHasLeft = true;
                                } else if (key == 153) {
                                    styleHasBetween = true;
                                }
                            }
                            hasBorder = true;
                        }
                    }
                }
                // The heading of the whole border phrase. The same heading with ": " and nothing
                // after it is tested at the end to detect that no side was added.
                String title = "".concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[89].concat(": "));
                // The border setting comes from the full attrs. A non-null but empty result sets
                // emptyBorderSetting, which lets a side print "none" even without the sentinel.
                short[] borderSetting = attributeStyleManager.getBorderSetting(new SimpleAttributeSet(attrs));
                boolean emptyBorderSetting = borderSetting != null && borderSetting.length == 0;

                boolean hasDistance = false;
                // Each distance is printed only when positive and not equal to 1 for top and
                // bottom or 4 for left and right. The cast to int truncates, so 1.9 becomes 1 and
                // is skipped. Any printed distance sets hasDistance, which rules out both the
                // shadow summary and the single box phrase.
                int topDistanceValue = (int) attributeStyleManager.getBorderDistanceTop(borderSetting, true);
                String topDistance = "";
                if (topDistanceValue != 1 && topDistanceValue > 0) {
                    topDistance = "".concat(Integer.toString(topDistanceValue))
                            .concat(MeasureUtil.getDefaultUnitLabel()).concat(ResourceStrings.distanceBorder);
                    hasDistance = true;
                }
                int bottomDistanceValue = (int) attributeStyleManager.getBorderDistanceBottom(borderSetting, true);
                String bottomDistance = "";
                if (bottomDistanceValue != 1 && bottomDistanceValue > 0) {
                    bottomDistance = "".concat(Integer.toString(bottomDistanceValue))
                            .concat(MeasureUtil.getDefaultUnitLabel()).concat(ResourceStrings.distanceBorder);
                    hasDistance = true;
                }
                int leftDistanceValue = (int) attributeStyleManager.getBorderDistanceLeft(borderSetting, true);
                String leftDistance = "";
                if (leftDistanceValue != 4 && leftDistanceValue > 0) {
                    leftDistance = "".concat(Integer.toString(leftDistanceValue))
                            .concat(MeasureUtil.getDefaultUnitLabel()).concat(ResourceStrings.distanceBorder);
                    hasDistance = true;
                }
                int rightDistanceValue = (int) attributeStyleManager.getBorderDistanceRight(borderSetting, true);
                String rightDistance = "";
                if (rightDistanceValue != 4 && rightDistanceValue > 0) {
                    rightDistance = "".concat(Integer.toString(rightDistanceValue))
                            .concat(MeasureUtil.getDefaultUnitLabel()).concat(ResourceStrings.distanceBorder);
                    hasDistance = true;
                }

                // A shadowed border with no printed distance is summarised as one shadowed box
                // from a single record, instead of being described side by side.
                if (borderSetting != null && borderSetting.length > 0
                        && attributeStyleManager.getBorderHasShadow(borderSetting) && !hasDistance) {
                    // borderIndex may still hold the sentinel, or point to nothing. If so and a
                    // style exists, the index is taken from the style's key 47 once a style side
                    // resolves to a non-empty record.
                    short[] border = attributeStyleManager.getLib().getShorts(268435478, borderIndex);
                    if ((border == null || border.length == 0) && hasStyle) {
                        // take the border from the paragraph style instead
                        for (int k = 0; k < styleAttrs.length; k += 3) {
                            short key = styleAttrs[k];
                            int value = packToInt(styleAttrs[k + 1], styleAttrs[k + 2]);
                            if (value != Integer.MIN_VALUE) {
                                short[] styleBorder = attributeStyleManager.getLib().getShorts(268435478, value);
                                if (styleBorder != null && styleBorder.length != 0
                                        && (key == 47 || key == 48 || key == 49 || key == 50 || key == 153
                                                || key == 151)) {
                                    borderIndex = getAttrValue(styleAttrs, 47);
                                    hasBorder = true;
                                    break;
                                }
                                hasBorder = true;
                            }
                        }
                    }
                    short[] shadowBorder = attributeStyleManager.getLib().getShorts(268435478, borderIndex);
                    // The shadowed box phrase needs both a record and hasBorderLine. Otherwise the
                    // border heading is followed only by the NAME_BORDER_SETTING[0] label.
                    if (shadowBorder != null && hasBorderLine) {
                        String all = title.concat(WpmodelObj.NAME_BORDER_SETTING[1]).concat(": ").concat("( ")
                                .concat(ResourceStrings.borderWithShading);
                        // A negative line type leaves out the style name but keeps color and
                        // width. The width goes through Float.toString, so 0.75 reads "0.75" and 1
                        // reads "1.0", followed by the default unit label.
                        borderText = (attributeStyleManager.getBorderLineType(shadowBorder) >= 0
                                ? all.concat(WpmodelObj.NAME_BORDER_STYLE[attributeStyleManager.getBorderLineType(shadowBorder)])
                                : all).concat(", ")
                                .concat(FormatUtil.colorName(attributeStyleManager.getBorderColor(shadowBorder)))
                                .concat(", ").concat(Float.toString(attributeStyleManager.getBorderWidth(shadowBorder)))
                                .concat(MeasureUtil.getDefaultUnitLabel()).concat(" ), ");
                    } else {
                        borderText = title.concat(WpmodelObj.NAME_BORDER_SETTING[0]).concat(", ");
                    }
                } else {
                    // Otherwise each side is described on its own, in array order. A side with a
                    // non-negative index and hasBorderLine lists line style, color, width and its
                    // distance. A side that is cleared while the style draws it gets the "none"
                    // label instead.
                    String rightText = "";
                    String bottomText = "";
                    String leftText = "";
                    String topText = "";
                    String betweenText = "";
                    for (int k = 0; k < attrs.length; k += 3) {
                        short key = attrs[k];
                        int value = packToInt(attrs[k + 1], attrs[k + 2]);
                        switch (key) {
                            case 47: {
                                if (value >= 0 && hasBorderLine) {
                                    short[] border = attributeStyleManager.getLib().getShorts(268435478, value);
                                    if (border == null) {
                                        break;
                                    }
                                    String side = topText.concat(WpmodelObj.BORDERSIDE[0]).concat(": ").concat("( ");
                                    // The shading wording comes from the paragraph's border
                                    // setting, not from the side's own record, so it is the same
                                    // for every side.
                                    if (attributeStyleManager.getBorderHasShadow(borderSetting)) {
                                        side = side.concat(ResourceStrings.borderWithShading);
                                    }
                                    if (attributeStyleManager.getBorderLineType(border) >= 0) {
                                        side = side.concat(WpmodelObj.NAME_BORDER_STYLE[attributeStyleManager.getBorderLineType(border)]);
                                    }
                                    side = side.concat(", ")
                                            .concat(FormatUtil.colorName(attributeStyleManager.getBorderColor(border)))
                                            .concat(", ").concat(Float.toString(attributeStyleManager.getBorderWidth(border)))
                                            .concat(MeasureUtil.getDefaultUnitLabel());
                                    // topDistance is empty when the top distance was 1 or not
                                    // positive. The distance part is then left out of the side
                                    // text.
                                    if (topDistance.length() > 0) {
                                        side = side.concat(", ").concat(ResourceStrings.distanceFromNormalText)
                                                .concat(": ").concat(topDistance);
                                    }
                                    topText = side.concat(" ), ");
                                    break;
                                }
                                // Top prints "none" when the style has a top border and attrs
                                // either clears it with the sentinel or has an empty border
                                // setting.
                                if (styleHasTop && (value == -2147483647 || emptyBorderSetting)) {
                                    topText = topText.concat(WpmodelObj.BORDERSIDE[0]).concat(": ").concat("( ")
                                            .concat(WpmodelObj.NAME_BORDER_SETTING[0]).concat(" ), ");
                                }
                                break;
                            }
                            case 48: {
                                String side;
                                if (value >= 0 && hasBorderLine) {
                                    short[] border = attributeStyleManager.getLib().getShorts(268435478, value);
                                    if (border == null) {
                                        break;
                                    }
                                    side = bottomText.concat(WpmodelObj.BORDERSIDE[1]).concat(": ").concat("( ");
                                    if (attributeStyleManager.getBorderHasShadow(borderSetting)) {
                                        side = side.concat(ResourceStrings.borderWithShading);
                                    }
                                    if (attributeStyleManager.getBorderLineType(border) >= 0) {
                                        side = side.concat(WpmodelObj.NAME_BORDER_STYLE[attributeStyleManager.getBorderLineType(border)]);
                                    }
                                    side = side.concat(", ")
                                            .concat(FormatUtil.colorName(attributeStyleManager.getBorderColor(border)))
                                            .concat(", ").concat(Float.toString(attributeStyleManager.getBorderWidth(border)))
                                            .concat(MeasureUtil.getDefaultUnitLabel());
                                    if (bottomDistance.length() > 0) {
                                        side = side.concat(", ").concat(ResourceStrings.distanceFromNormalText)
                                                .concat(": ").concat(bottomDistance);
                                    }
                                } else {
                                    // Bottom is skipped unless either the style has a bottom
                                    // border cleared by the sentinel, or the border setting is
                                    // empty. Unlike top, an empty setting alone is enough here.
                                    if ((!styleHasBottom || value != -2147483647) && !emptyBorderSetting) {
                                        break;
                                    }
                                    side = bottomText.concat(WpmodelObj.BORDERSIDE[1]).concat(": ").concat("( ")
                                            .concat(WpmodelObj.NAME_BORDER_SETTING[0]);
                                }
                                bottomText = side.concat(" ), ");
                                break;
                            }
                            case 49: {
                                String side;
                                if (value >= 0 && hasBorderLine) {
                                    short[] border = attributeStyleManager.getLib().getShorts(268435478, value);
                                    if (border == null) {
                                        break;
                                    }
                                    side = leftText.concat(WpmodelObj.BORDERSIDE[2]).concat(": ").concat("( ");
                                    if (attributeStyleManager.getBorderHasShadow(borderSetting)) {
                                        side = side.concat(ResourceStrings.borderWithShading);
                                    }
                                    if (attributeStyleManager.getBorderLineType(border) >= 0) {
                                        side = side.concat(WpmodelObj.NAME_BORDER_STYLE[attributeStyleManager.getBorderLineType(border)]);
                                    }
                                    side = side.concat(", ")
                                            .concat(FormatUtil.colorName(attributeStyleManager.getBorderColor(border)))
                                            .concat(", ").concat(Float.toString(attributeStyleManager.getBorderWidth(border)))
                                            .concat(MeasureUtil.getDefaultUnitLabel());
                                    if (leftDistance.length() > 0) {
                                        side = side.concat(", ").concat(ResourceStrings.distanceFromNormalText)
                                                .concat(": ").concat(leftDistance);
                                    }
                                } else {
                                    // Left is skipped unless the style draws a left border and
                                    // attrs clears it with the sentinel or has an empty border
                                    // setting, the same rule as top. Right and between use it as
                                    // well.
                                    if (!styleHasLeft || value != -2147483647 && !emptyBorderSetting) {
                                        break;
                                    }
                                    side = leftText.concat(WpmodelObj.BORDERSIDE[2]).concat(": ").concat("( ")
                                            .concat(WpmodelObj.NAME_BORDER_SETTING[0]);
                                }
                                leftText = side.concat(" ), ");
                                break;
                            }
                            case 50: {
                                String side;
                                if (value >= 0 && hasBorderLine) {
                                    short[] border = attributeStyleManager.getLib().getShorts(268435478, value);
                                    if (border == null) {
                                        break;
                                    }
                                    side = rightText.concat(WpmodelObj.BORDERSIDE[3]).concat(": ").concat("( ");
                                    if (attributeStyleManager.getBorderHasShadow(borderSetting)) {
                                        side = side.concat(ResourceStrings.borderWithShading);
                                    }
                                    if (attributeStyleManager.getBorderLineType(border) >= 0) {
                                        side = side.concat(WpmodelObj.NAME_BORDER_STYLE[attributeStyleManager.getBorderLineType(border)]);
                                    }
                                    side = side.concat(", ")
                                            .concat(FormatUtil.colorName(attributeStyleManager.getBorderColor(border)))
                                            .concat(", ").concat(Float.toString(attributeStyleManager.getBorderWidth(border)))
                                            .concat(MeasureUtil.getDefaultUnitLabel());
                                    if (rightDistance.length() > 0) {
                                        side = side.concat(", ").concat(ResourceStrings.distanceFromNormalText)
                                                .concat(": ").concat(rightDistance);
                                    }
                                } else {
                                    if (!styleHasRight || value != -2147483647 && !emptyBorderSetting) {
                                        break;
                                    }
                                    side = rightText.concat(WpmodelObj.BORDERSIDE[3]).concat(": ").concat("( ")
                                            .concat(WpmodelObj.NAME_BORDER_SETTING[0]);
                                }
                                rightText = side.concat(" ), ");
                                break;
                            }
                            case 153: {
                                String side;
                                if (value >= 0 && hasBorderLine) {
                                    short[] border = attributeStyleManager.getLib().getShorts(268435478, value);
                                    if (border == null) {
                                        break;
                                    }
                                    side = betweenText.concat(WpmodelObj.BORDERSIDE[4]).concat(": ").concat("( ");
                                    if (attributeStyleManager.getBorderHasShadow(borderSetting)) {
                                        side = side.concat(ResourceStrings.borderWithShading);
                                    }
                                    if (attributeStyleManager.getBorderLineType(border) >= 0) {
                                        side = side.concat(WpmodelObj.NAME_BORDER_STYLE[attributeStyleManager.getBorderLineType(border)]);
                                    }
                                    side = side.concat(", ")
                                            .concat(FormatUtil.colorName(attributeStyleManager.getBorderColor(border)))
                                            .concat(", ").concat(Float.toString(attributeStyleManager.getBorderWidth(border)))
                                            .concat(MeasureUtil.getDefaultUnitLabel());
                                    // The between border reuses the top distance; no separate
                                    // distance is read for it.
                                    if (topDistance.length() > 0) {
                                        side = side.concat(", ").concat(ResourceStrings.distanceFromNormalText)
                                                .concat(": ").concat(topDistance);
                                    }
                                } else {
                                    if (!styleHasBetween || value != -2147483647 && !emptyBorderSetting) {
                                        break;
                                    }
                                    side = betweenText.concat(WpmodelObj.BORDERSIDE[4]).concat(": ").concat("( ")
                                            .concat(WpmodelObj.NAME_BORDER_SETTING[0]);
                                }
                                betweenText = side.concat(" ), ");
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // four identical sides are described as one box border
                    if (hasBorderLine && !hasDistance && (borderIndex != -2147483647 && topText.length() > 0
                            && bottomText.length() > 0 && leftText.length() > 0 && rightText.length() > 0
                            && topText.substring(2).equals(bottomText.substring(2))
                            && bottomText.substring(2).equals(leftText.substring(2))
                            && leftText.substring(2).equals(rightText.substring(2)))) {
                        // The box phrase needs hasBorderLine, no printed distance, a chosen
                        // borderIndex, and top, bottom, left and right texts that are non-empty
                        // and equal after their first two characters. The between text is not
                        // compared. Line style, color and width then come from the one record at
                        // borderIndex.
                        short[] border = attributeStyleManager.getLib().getShorts(268435478, borderIndex);
                        String all = title.concat(WpmodelObj.NAME_BORDER_SETTING[1]).concat(": ").concat("( ");
                        borderText = (attributeStyleManager.getBorderLineType(border) >= 0
                                ? all.concat(WpmodelObj.NAME_BORDER_STYLE[attributeStyleManager.getBorderLineType(border)])
                                : all).concat(", ")
                                .concat(FormatUtil.colorName(attributeStyleManager.getBorderColor(border)))
                                .concat(", ").concat(Float.toString(attributeStyleManager.getBorderWidth(border)))
                                .concat(MeasureUtil.getDefaultUnitLabel()).concat(" ), ");
                    } else {
                        // The side texts join in the fixed order top, bottom, left, right,
                        // between, each already ending in " ), ".
                        borderText = title.concat(topText).concat(bottomText).concat(leftText).concat(rightText)
                                .concat(betweenText);
                        // The heading with nothing after it means no side qualified, so the whole
                        // border phrase is dropped.
                        if (borderText.equals(WpmodelObj.ATTRIBUTE_KEY_NAMES[89].concat(": "))) {
                            borderText = "";
                        }
                    }
                }
            } else {
                borderText = "";
            }

            // One flag per text-data group. Each group's TEXT_DATA label appears at most once
            // however many of its keys the array holds. The labels are appended at the very end,
            // after the border phrase.
            boolean[] textDataShown = new boolean[7];
            // Keys -304 and -302 share this flag, so only the one that comes first in the array is
            // described.
            boolean fontSizeShown = false;
            String textData = "";
            // Main pass. Each recognised key appends its phrase to text in array order, so the
            // output order follows the stored key order. Most cases skip an unset
            // (Integer.MIN_VALUE) value, and keys that no case lists add nothing.
            for (int k = 0; k < attrs.length; k += 3) {
                short key = attrs[k];
                int value = packToInt(attrs[k + 1], attrs[k + 2]);
                switch (key) {
                    // text-data categories are listed once each
                    case -614:
                    case -597:
                    case -596:
                    case -595:
                    case -594:
                        if (!textDataShown[0]) {
                            textData = textData.concat(WpmodelObj.TEXT_DATA[0]).concat(", ");
                            textDataShown[0] = true;
                        }
                        break;
                    case -613:
                    case -604:
                    case -603:
                    case -602:
                    case -601:
                    case -598:
                    case -517:
                    case -516:
                    case -515:
                    case -514:
                    case -513:
                    case -512:
                    case -511:
                        if (!textDataShown[1]) {
                            textData = textData.concat(WpmodelObj.TEXT_DATA[1]).concat(", ");
                            textDataShown[1] = true;
                        }
                        break;
                    case -612:
                    case -577:
                    case -576:
                    case -575:
                    case -574:
                    case -573:
                    case -563:
                    case -562:
                    case -561:
                    case -528:
                    case -527:
                    case -526:
                        if (!textDataShown[2]) {
                            textData = textData.concat(WpmodelObj.TEXT_DATA[2]).concat(", ");
                            textDataShown[2] = true;
                        }
                        break;
                    case -611:
                    case -559:
                    case -558:
                    case -557:
                    case -556:
                    case -555:
                    case -554:
                    case -553:
                    case -552:
                    case -551:
                    case -550:
                    case -549:
                    case -548:
                    case -547:
                    case -546:
                    case -523:
                    case -522:
                    case -521:
                    case -520:
                    case -519:
                    case -518:
                    case 174:
                    case 175:
                    case 176:
                    case 178:
                    case 179:
                    case 180:
                    case 181:
                    case 185:
                        if (!textDataShown[3]) {
                            textData = textData.concat(WpmodelObj.TEXT_DATA[3]).concat(", ");
                            textDataShown[3] = true;
                        }
                        break;
                    case -593:
                    case -592:
                    case -591:
                    case -590:
                    case -589:
                        if (!textDataShown[4]) {
                            textData = textData.concat(WpmodelObj.TEXT_DATA[4]).concat(", ");
                            textDataShown[4] = true;
                        }
                        break;
                    case -525:
                    case -524:
                        if (!textDataShown[5]) {
                            textData = textData.concat(WpmodelObj.TEXT_DATA[5]).concat(", ");
                            textDataShown[5] = true;
                        }
                        break;
                    case -487:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // Value 2 prints the double-line label, 1 prints it after the noInfo
                        // prefix, and any other value prints nothing.
                        if (value == 2) {
                            text = text.concat(CommandLabels.DOUBLE_LINE).concat(", ");
                        } else if (value == 1) {
                            text = text.concat(ResourceStrings.noInfo.concat(CommandLabels.DOUBLE_LINE)).concat(", ");
                        }
                        break;
                    case -290:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // Printed as a percentage: 150 reads ATTRIBUTE_KEY_NAMES[21] followed by
                        // "150%".
                        text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[21]).concat(Integer.toString(value))
                                .concat("%").concat(", ");
                        break;
                    case -289:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        if (value == 0) {
                            text = text.concat(ResourceStrings.auto).concat(", ");
                        } else if (value == 1) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_EXT_KEY_NAMES[4]).concat(", ");
                        }
                        break;
                    case -288: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // The value is in hundredths. Whole parts 0 and 1, that is values -99 to
                        // 199, print nothing. Otherwise 250 becomes 2.5; when the size name equals
                        // the formatted number, the number is printed with the unit, else the size
                        // name is printed.
                        int wholePart = value / 100;
                        if (wholePart != 0 && wholePart != 1) {
                            float size = value / 100.0F;
                            String number = FontSizeUtil.formatNumber(2, size);
                            String sizeName = FontSizeUtil.getSizeName(false, size, 0);
                            if (number.equals(sizeName)) {
                                text = text.concat(ResourceStrings.attributeAdjustRight).concat(" ").concat(number)
                                        .concat(MeasureUtil.getDefaultUnitLabel()).concat(", ");
                            } else {
                                text = text.concat(ResourceStrings.attributeAdjustRight).concat(sizeName).concat(", ");
                            }
                        }
                        break;
                    }
                    case -287:
                        // Unlike most keys, an unset value is printed here, as the "none" label.
                        // The second sentinel prints the fixed label written in the code, and only
                        // with a style or in mode -1. Any other value is converted to a color
                        // name.
                        if (value == Integer.MIN_VALUE) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[220]).concat(": ")
                                    .concat(WpmodelObj.NAME_BORDER_SETTING[0]).concat(", ");
                        } else if (value == -2147483647) {
                            if (mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[220]).concat(": ")
                                    .concat("\u81ea\u52a8\u8bbe\u7f6e").concat(", ");
                        } else {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[220]).concat(": ")
                                    .concat(FormatUtil.colorName(ColorConverter.toColor(value))).concat(", ");
                        }
                        break;
                    case -282:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        if (value == 0) {
                            // 0 prints the fixed label after the noInfo prefix; any other value
                            // prints the label alone.
                            text = text.concat(ResourceStrings.noInfo.concat("\u5e26\u5708\u5b57\u7b26")).concat(", ");
                        } else {
                            text = text.concat("\u5e26\u5708\u5b57\u7b26").concat(", ");
                        }
                        break;
                    case -279:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // 0 prints only with a style or in mode -1. 1 and 2 share one label, 3 has
                        // its own, and other values print nothing.
                        if (value == 0 && (mode == -1 || hasStyle)) {
                            text = text.concat("\u65e0\u7740\u91cd\u53f7").concat(", ");
                        } else if (value == 1 || value == 2) {
                            text = text.concat("\u70b9").concat(", ");
                        } else if (value == 3) {
                            text = text.concat("\u987f\u53f7").concat(", ");
                        }
                        break;
                    case -277:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        if (value == 0) {
                            text = text.concat(ResourceStrings.noInfo.concat("\u5408\u5e76\u5b57\u7b26")).concat(", ");
                        } else if (value == 1) {
                            text = text.concat("\u5408\u5e76\u5b57\u7b26").concat(", ");
                        }
                        break;
                    case -10:
                        // A list index is described only when the paragraph has a non-negative
                        // list level and its bullet or number is not hidden.
                        // BNUtility.listToString renders it, and an empty result adds nothing.
                        if (value >= 0) {
                            SimpleAttributeSet paraSet = new SimpleAttributeSet(attrs);
                            byte bnLevel = attributeStyleManager.getBNLevel(paraSet);
                            if (bnLevel >= 0 && !attributeStyleManager.isHideBulletNumber(paraSet)) {
                                String listText = BNUtility.listToString(doc, value, bnLevel);
                                if (listText.length() > 0) {
                                    text = text.concat(listText).concat(", ");
                                }
                            }
                        }
                        break;
                    case 51:
                        // A non-negative index prints line style, color and width, with the
                        // shading wording taken again from the border setting of attrs. Both
                        // sentinels print the "none" label joined to the key name. Other negative
                        // values print nothing.
                        if (value != Integer.MIN_VALUE && value != -2147483647) {
                            if (value >= 0) {
                                short[] border = attributeStyleManager.getLib().getShorts(268435478, value);
                                String borderDesc = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[42]).concat(": ").concat("( ");
                                if (attributeStyleManager.getBorderHasShadow(
                                        attributeStyleManager.getBorderSetting(new SimpleAttributeSet(attrs)))) {
                                    borderDesc = borderDesc.concat(ResourceStrings.borderWithShading);
                                }
                                if (attributeStyleManager.getBorderLineType(border) >= 0) {
                                    borderDesc = borderDesc.concat(WpmodelObj.NAME_BORDER_STYLE[attributeStyleManager.getBorderLineType(border)]);
                                }
                                text = borderDesc.concat(", ")
                                        .concat(FormatUtil.colorName(attributeStyleManager.getBorderColor(border)))
                                        .concat(", ").concat(Float.toString(attributeStyleManager.getBorderWidth(border)))
                                        .concat(MeasureUtil.getDefaultUnitLabel()).concat(" ), ");
                            }
                            break;
                        }
                        text = text.concat(WpmodelObj.NAME_BORDER_SETTING[0].concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[42]))
                                .concat(", ");
                        break;
                    case 62:
                        // Shading records come from table 268435479. Pattern 0 prints the pattern
                        // and the background only, and higher patterns add the foreground. A
                        // negative pattern index prints nothing. An unset value prints "none" only
                        // in mode -1.
                        if (value >= 0) {
                            short[] shading = attributeStyleManager.getLib().getShorts(268435479, value);
                            if (attributeStyleManager.getShadingIndex(shading) < 0) {
                                break;
                            }
                            if (attributeStyleManager.getShadingIndex(shading) == 0) {
                                text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[49]).concat(": ")
                                        .concat(PopupConstantsObj.patternNames[attributeStyleManager.getShadingIndex(shading)])
                                        .concat(", ").concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[47]).concat(": ")
                                        .concat(FormatUtil.colorName(attributeStyleManager.getShadingBackground(shading)))
                                        .concat(", ");
                                break;
                            }
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[49]).concat(": ")
                                    .concat(PopupConstantsObj.patternNames[attributeStyleManager.getShadingIndex(shading)])
                                    .concat(", ").concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[48]).concat(": ")
                                    .concat(FormatUtil.colorName(attributeStyleManager.getShadingForeground(shading)))
                                    .concat(", ").concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[47]).concat(": ")
                                    .concat(FormatUtil.colorName(attributeStyleManager.getShadingBackground(shading)))
                                    .concat(", ");
                            break;
                        }
                        if (value == Integer.MIN_VALUE && mode == -1) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[50]).concat(": ")
                                    .concat(WpmodelObj.NAME_BORDER_SETTING[0]).concat(", ");
                        }
                        break;
                    case 106:
                        // Both keys index object table 536870972 of the style manager. A missing
                        // entry prints nothing, and a present one is cast to String and shown
                        // under key name 0 or 1.
                        if (value == Integer.MIN_VALUE || attributeStyleManager.getObject(536870972, value) == null) {
                            break;
                        }
                        text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[0]).concat(": ")
                                .concat((String) attributeStyleManager.getObject(536870972, value)).concat(", ");
                        break;
                    case 107:
                        if (value == Integer.MIN_VALUE || attributeStyleManager.getObject(536870972, value) == null) {
                            break;
                        }
                        text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[1]).concat(": ")
                                .concat((String) attributeStyleManager.getObject(536870972, value)).concat(", ");
                        break;
                    case 145: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // Tab stops come from library table 536870969. When a style with its own
                        // tab set is present, the style's stop positions are added through
                        // applyTabPositions, so the description includes inherited stops.
                        short[] tabs = (short[]) attributeStyleManager.getLib().getObjectAt(536870969, value);
                        short[] tabset;
                        String tabsInfo;
                        // The assignment inside the condition fetches the style's tab set once.
                        // The branch applies only when a style index exists and that set is
                        // non-empty.
                        if (styleIndex >= 0
                                && (tabset = attributeStyleManager.getTabset(new SimpleAttributeSet(styleAttrs))) != null
                                && tabset.length != 0) {
                            // tab stops inherited from the paragraph style
                            int count = AttributeUtils.getTabCount(tabset);
                            float[] positions = new float[count];
                            for (int n = 0; n < count; n++) {
                                positions[n] = AttributeUtils.getFloatAttr(tabset, n);
                            }
                            // FindUtility.getTabsInfo renders the combined stops. An empty string
                            // from it adds nothing to text.
                            tabsInfo = FindUtility.getTabsInfo(doc, applyTabPositions(tabs, positions));
                        } else {
                            tabsInfo = FindUtility.getTabsInfo(doc, tabs);
                        }
                        if (!tabsInfo.equals("")) {
                            text = text.concat(tabsInfo).concat(", ");
                        }
                        break;
                    }
                    case 154:
                        if (value >= 0) {
                            short[] shading = attributeStyleManager.getLib().getShorts(268435479, value);
                            if (attributeStyleManager.getShadingIndex(shading) < 0) {
                                break;
                            }
                            String shadingText;
                            if (attributeStyleManager.getShadingIndex(shading) == 0) {
                                shadingText = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[105]).concat(": ")
                                        .concat(PopupConstantsObj.patternNames[attributeStyleManager.getShadingIndex(shading)])
                                        .concat(", ");
                            } else {
                                shadingText = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[105]).concat(": ")
                                        .concat(PopupConstantsObj.patternNames[attributeStyleManager.getShadingIndex(shading)])
                                        .concat(", ").concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[104]).concat(": ")
                                        .concat(FormatUtil.colorName(attributeStyleManager.getShadingForeground(shading)))
                                        .concat(", ");
                            }
                            text = shadingText.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[103]).concat(": ")
                                    .concat(FormatUtil.colorName(attributeStyleManager.getShadingBackground(shading)))
                                    .concat(", ");
                        }
                        break;
                    case -329:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[77]).concat(": ")
                                .concat(WpmodelObj.NAME_ALIGNMENT[value]).concat(", ");
                        break;
                    case -328:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[67]).concat(": ")
                                .concat(Integer.toString(value)).concat(", ");
                        break;
                    case -327:
                    case -326: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // The low bit selects the unit, and the value shifted right once is in
                        // hundredths. 2100 is even: 2100 >> 1 = 1050, so 10.5 points shown in the
                        // current unit. 401 is odd: 401 >> 1 = 200, so 2 characters. A value of 0
                        // counts as characters when the character unit is the default.
                        String name = WpmodelObj.ATTRIBUTE_KEY_NAMES[key == -327 ? 71 : 72];
                        // the lowest bit marks a value given in characters
                        if ((value & 1) == 0 && (value != 0 || !AppSettings.isCharUnitDefault())) {
                            if (debugMode) {
                                // Debug output converts points to pixels with 1.3333536 and rounds
                                // half up through the int cast. 10.5 points gives (int)(14.0002 +
                                // 0.5) = 14 pixels.
                                float points = (value >> 1) / 100.0F;
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitName()).concat(", ");
                                break;
                            }
                            // Zero or negative point values are left out unless mode is -1 or a
                            // style is present.
                            if (value <= 0 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, MeasureUtil.pointsToCurrentUnit((value >> 1) / 100.0F)))
                                    .concat(MeasureUtil.getUnitLabel()).concat(", ");
                        } else {
                            if (debugMode) {
                                float points = MeasureUtil.charsToPoints((value >> 1) / 100.0F);
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitName()).concat(", ");
                                break;
                            }
                            // For characters the limit is 1, because 0 and 1 both shift to zero
                            // characters; both are left out under the same mode and style rule.
                            if (value <= 1 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, (value >> 1) / 100.0F))
                                    .concat(MeasureUtil.getCharacterUnitName()).concat(", ");
                        }
                        break;
                    }
                    case -325: {
                        // Skipped when the style holds the same magnitude, compared after the unit
                        // bit is shifted out. A style value of 2100 and an own value of 2101
                        // therefore count as equal and print nothing.
                        if (value == Integer.MIN_VALUE || (hasStyle && attributeStyleManager.getAttribute(
                                new SimpleAttributeSet(styleAttrs), -325) >> 1 == value >> 1)) {
                            break;
                        }
                        // The sign picks the label: positive uses ATTRIBUTE_KEY_NAMES[69] and
                        // negative uses [70]. Zero uses [69] only in mode -1 or with a style.
                        // Otherwise zero gets no label, and outside debug mode it is dropped by
                        // the checks below.
                        if (value <= 0 && (value != 0 || mode != -1 && !hasStyle)) {
                            if (value < 0) {
                                text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[70]).concat(": ");
                            }
                        } else {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[69]).concat(": ");
                        }
                        float points;
                        if ((value & 1) == 0 && (value != 0 || !AppSettings.isCharUnitDefault())) {
                            if (!debugMode) {
                                if (Math.abs(value) <= 0 && mode != -1 && !hasStyle) {
                                    break;
                                }
                                // Math.abs is applied after the arithmetic shift, because the sign
                                // is already in the label: -2100 >> 1 = -1050, whose magnitude
                                // 1050 prints as 10.5 converted to the current unit.
                                text = text.concat(FontSizeUtil.formatNumber(2,
                                        MeasureUtil.pointsToCurrentUnit(Math.abs(value >> 1) / 100.0F)))
                                        .concat(MeasureUtil.getUnitLabel()).concat(", ");
                                break;
                            }
                            points = Math.abs(value >> 1) / 100.0F;
                        } else {
                            if (!debugMode) {
                                if (Math.abs(value) <= 1 && mode != -1 && !hasStyle) {
                                    break;
                                }
                                text = text.concat(FontSizeUtil.formatNumber(2, Math.abs(value >> 1) / 100.0F))
                                        .concat(MeasureUtil.getCharacterUnitName()).concat(", ");
                                break;
                            }
                            points = MeasureUtil.charsToPoints(Math.abs(value >> 1) / 100.0F);
                        }
                        text = text.concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                .concat(MeasureUtil.getPixelUnitName()).concat(", ");
                        break;
                    }
                    case -324: {
                        if (value == Integer.MIN_VALUE || (hasStyle && attributeStyleManager.getAttribute(
                                new SimpleAttributeSet(styleAttrs), -324) >> 1 == value >> 1)) {
                            break;
                        }
                        String name = WpmodelObj.ATTRIBUTE_KEY_NAMES[73];
                        // Automatic before-spacing takes precedence over the stored number, which
                        // is then not printed.
                        if (attributeStyleManager.getParaIsBeforeSpaceAuto(new SimpleAttributeSet(attrs))) {
                            text = text.concat(name).concat(": ").concat(ResourceStrings.auto).concat(", "); // choice: automatic spacing reads "Auto" (a0000_AUTO, 自动), the label this file gives other automatic values
                            break;
                        }
                        // Even values are points printed with the default unit label and no
                        // conversion, unlike the indents above. Odd values are lines: 2401 >> 1 =
                        // 1200 prints 12 with the line unit.
                        if ((value & 1) == 0 && (value != 0 || !AppSettings.isCharUnitDefault())) {
                            if (debugMode) {
                                float points = (value >> 1) / 100.0F;
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitName()).concat(", ");
                                break;
                            }
                            if (value <= 0 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, (value >> 1) / 100.0F))
                                    .concat(MeasureUtil.getDefaultUnitLabel()).concat(", ");
                        } else {
                            if (debugMode) {
                                float points = MeasureUtil.charsToPoints((value >> 1) / 100.0F);
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitName()).concat(", ");
                                break;
                            }
                            if (value <= 0 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, (value >> 1) / 100.0F))
                                    .concat(MeasureUtil.getLineUnitName()).concat(", ");
                        }
                        break;
                    }
                    case -323: {
                        if (value == Integer.MIN_VALUE || (hasStyle && attributeStyleManager.getAttribute(
                                new SimpleAttributeSet(styleAttrs), -323) >> 1 == value >> 1)) {
                            break;
                        }
                        String name = WpmodelObj.ATTRIBUTE_KEY_NAMES[74];
                        // After-spacing uses the same layout as -324, including the automatic
                        // check, the style comparison and the even/odd unit bit.
                        if (attributeStyleManager.getParaIsAfterSpaceAuto(new SimpleAttributeSet(attrs))) {
                            text = text.concat(name).concat(": ").concat(ResourceStrings.auto).concat(", "); // choice: automatic spacing reads "Auto" (a0000_AUTO, 自动), the label this file gives other automatic values
                            break;
                        }
                        if ((value & 1) == 0 && (value != 0 || !AppSettings.isCharUnitDefault())) {
                            if (debugMode) {
                                float points = (value >> 1) / 100.0F;
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitName()).concat(", ");
                                break;
                            }
                            if (value <= 0 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, (value >> 1) / 100.0F))
                                    .concat(MeasureUtil.getDefaultUnitLabel()).concat(", ");
                        } else {
                            if (debugMode) {
                                float points = MeasureUtil.charsToPoints((value >> 1) / 100.0F);
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitName()).concat(", ");
                                break;
                            }
                            if (value <= 1 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, (value >> 1) / 100.0F))
                                    .concat(MeasureUtil.getLineUnitName()).concat(", ");
                        }
                        break;
                    }
                    case -322:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // The value indexes LINE_SPACE directly, so it must fall within that
                        // array; an index outside it throws ArrayIndexOutOfBoundsException.
                        text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[75]).concat(": ")
                                .concat(WpmodelObj.LINE_SPACE[value]).concat(", ");
                        break;
                    case -321: {
                        if (value == Integer.MIN_VALUE || value < 0) {
                            break;
                        }
                        // The value is in hundredths, and its unit depends on the -322 type read
                        // from the same array. Types 3 and 4 print the default unit, and any other
                        // type, including an absent one, prints the line unit. For example, 250
                        // with type 5 reads 2.5 lines.
                        int spacingType = getAttrValue(attrs, -322);
                        text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[76]).concat(": ")
                                .concat(FontSizeUtil.formatNumber(2, value / 100.0F))
                                .concat(spacingType != 3 && spacingType != 4 ? MeasureUtil.getLineUnitName() // choice: a multiple spacing is counted in lines (the line unit, as FindUtility shows type 5)
                                        : MeasureUtil.getDefaultUnitLabel())
                                .concat(", ");
                        break;
                    }
                    case -320: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // A flag prints only where it differs from the style. With no style all
                        // three baselines are false, so set flags print and cleared flags print
                        // nothing. Example: 0x18 | 1 = 25 with no style prints only
                        // noSpaceSameStyle: bit 0x10 is present, but its value bit 2 is clear.
                        boolean noSpaceBetweenSamePara = false;
                        boolean autoFitRightIndentToGrid = false;
                        boolean paraSnapToGrid = false;
                        if (hasStyle) {
                            SimpleAttributeSet styleSet = new SimpleAttributeSet(styleAttrs);
                            noSpaceBetweenSamePara = attributeStyleManager.isNoSpaceBetweenSamePara(styleSet);
                            autoFitRightIndentToGrid = attributeStyleManager.isAutoFitRightIndentToGrid(styleSet);
                            paraSnapToGrid = attributeStyleManager.isParaSnapToGrid(styleSet);
                        }
                        // high bits say which flags are set, low bits hold their values
                        if ((value & 8) != 0) {
                            if ((value & 1) == 1) {
                                if (!noSpaceBetweenSamePara) {
                                    text = text.concat(ResourceStrings.noSpaceSameStyle).concat(", ");
                                }
                            } else if (noSpaceBetweenSamePara) {
                                text = text.concat(ResourceStrings.spaceSameStyle).concat(", ");
                            }
                        }
                        if ((value & 0x10) != 0) {
                            if ((value & 2) == 2) {
                                if (!autoFitRightIndentToGrid) {
                                    text = text.concat(ResourceStrings.attributeAdjustRightIndent).concat(", "); // choice: the "auto-adjust right indent to grid" label is attributeAdjustRightIndent
                                }
                            } else if (autoFitRightIndentToGrid) {
                                text = text.concat(ResourceStrings.noAutoAdjustRightIndent).concat(", ");
                            }
                        }
                        if ((value & 0x20) != 0) {
                            if ((value & 4) == 4) {
                                if (!paraSnapToGrid) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_EXT_KEY_NAMES[4]).concat(", ");
                                }
                            } else if (paraSnapToGrid) {
                                text = text.concat(ResourceStrings.auto).concat(", ");
                            }
                        }
                        break;
                    }
                    case -319: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        boolean isolatedParaControl = false;
                        boolean inSamePageWithNextPara = false;
                        boolean noNewPageInPara = false;
                        boolean newPageBeforePara = false;
                        boolean noLinenumber = false;
                        boolean noDispartWord = false;
                        if (hasStyle) {
                            SimpleAttributeSet styleSet = new SimpleAttributeSet(styleAttrs);
                            isolatedParaControl = attributeStyleManager.isIsolatedParaControl(styleSet);
                            inSamePageWithNextPara = attributeStyleManager.isInSamePageWithNextPara(styleSet);
                            noNewPageInPara = attributeStyleManager.isNoNewPageInPara(styleSet);
                            newPageBeforePara = attributeStyleManager.isNewPageBeforePara(styleSet);
                            noLinenumber = attributeStyleManager.isNoLinenumber(styleSet);
                            noDispartWord = attributeStyleManager.isNoDispartWord(styleSet);
                        }
                        // Six flags, each with a presence bit and a value bit: 0x40/1, 0x80/2,
                        // 0x100/4, 0x200/8, 0x400/0x10 and 0x800/0x20. The checks run in the order
                        // 0x40, 0x100, 0x80, 0x200, 0x400, 0x800, which sets the order of the
                        // phrases.
                        if ((value & 0x40) != 0) {
                            if ((value & 1) == 1) {
                                if (!isolatedParaControl) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[81]).concat(", ");
                                }
                            } else if (isolatedParaControl) {
                                text = text.concat(ResourceStrings.noWidowControl).concat(", ");
                            }
                        }
                        if ((value & 0x100) != 0) {
                            if ((value & 4) == 4) {
                                if (!inSamePageWithNextPara) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[83]).concat(", ");
                                }
                            } else if (inSamePageWithNextPara) {
                                text = text.concat(ResourceStrings.noKeepWithNext).concat(", ");
                            }
                        }
                        if ((value & 0x80) != 0) {
                            if ((value & 2) == 2) {
                                if (!noNewPageInPara) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[82]).concat(", ");
                                }
                            } else if (noNewPageInPara) {
                                text = text.concat(ResourceStrings.allowBreakInPara).concat(", ");
                            }
                        }
                        if ((value & 0x200) != 0) {
                            if ((value & 8) == 8) {
                                if (!newPageBeforePara) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[84]).concat(", ");
                                }
                            } else if (newPageBeforePara) {
                                text = text.concat(ResourceStrings.noPageBreakBefore).concat(", ");
                            }
                        }
                        if ((value & 0x400) != 0) {
                            if ((value & 0x10) == 16) {
                                if (!noLinenumber) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[85]).concat(", ");
                                }
                            } else if (noLinenumber) {
                                text = text.concat(ResourceStrings.withLineNumbers).concat(", ");
                            }
                        }
                        if ((value & 0x800) != 0) {
                            if ((value & 0x20) == 32) {
                                if (!noDispartWord) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[86]).concat(", ");
                                }
                            } else if (noDispartWord) {
                                text = text.concat(ResourceStrings.allowWordBreak).concat(", ");
                            }
                        }
                        break;
                    }
                    case -318: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        boolean controlStartEndChar = false;
                        boolean allowEnglishNewLineInWord = false;
                        boolean allowPunctuationOverflow = false;
                        boolean allowLineStartPuncuationCompress = false;
                        boolean autoFitChineseEnglishSpace = false;
                        boolean autoFitChineseNumberSpace = false;
                        if (hasStyle) {
                            SimpleAttributeSet styleSet = new SimpleAttributeSet(styleAttrs);
                            controlStartEndChar = attributeStyleManager.isControlStartEndChar(styleSet);
                            allowEnglishNewLineInWord = attributeStyleManager.isAllowEnglishNewLineInWord(styleSet);
                            allowPunctuationOverflow = attributeStyleManager.isAllowPunctuationOverflow(styleSet);
                            allowLineStartPuncuationCompress = attributeStyleManager.isAllowLineStartPuncuationCompress(styleSet);
                            autoFitChineseEnglishSpace = attributeStyleManager.isAutoFitChineseEnglishSpace(styleSet);
                            autoFitChineseNumberSpace = attributeStyleManager.isAutoFitChineseNumberSpace(styleSet);
                        }
                        // Same six-flag layout as -319, checked in bit order. Each phrase comes
                        // from ATTRIBUTE_PARA_CHINESESETTING when the flag is turned on, or from
                        // the _NON array at the same index when the style's flag is turned off.
                        if ((value & 0x40) != 0) {
                            if ((value & 1) == 1) {
                                if (!controlStartEndChar) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING[0]).concat(", ");
                                }
                            } else if (controlStartEndChar) {
                                text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING_NON[0]).concat(", ");
                            }
                        }
                        if ((value & 0x80) != 0) {
                            if ((value & 2) == 2) {
                                if (!allowEnglishNewLineInWord) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING[1]).concat(", ");
                                }
                            } else if (allowEnglishNewLineInWord) {
                                text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING_NON[1]).concat(", ");
                            }
                        }
                        if ((value & 0x100) != 0) {
                            if ((value & 4) == 4) {
                                if (!allowPunctuationOverflow) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING[2]).concat(", ");
                                }
                            } else if (allowPunctuationOverflow) {
                                text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING_NON[2]).concat(", ");
                            }
                        }
                        if ((value & 0x200) != 0) {
                            if ((value & 8) == 8) {
                                if (!allowLineStartPuncuationCompress) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING[3]).concat(", ");
                                }
                            } else if (allowLineStartPuncuationCompress) {
                                text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING_NON[3]).concat(", ");
                            }
                        }
                        if ((value & 0x400) != 0) {
                            if ((value & 0x10) == 16) {
                                if (!autoFitChineseEnglishSpace) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING[4]).concat(", ");
                                }
                            } else if (autoFitChineseEnglishSpace) {
                                text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING_NON[4]).concat(", ");
                            }
                        }
                        if ((value & 0x800) != 0) {
                            if ((value & 0x20) == 32) {
                                if (!autoFitChineseNumberSpace) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING[5]).concat(", ");
                                }
                            } else if (autoFitChineseNumberSpace) {
                                text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING_NON[5]).concat(", ");
                            }
                        }
                        break;
                    }
                    case -317:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // The value indexes WORDALIGNMENT directly, so it must be within that
                        // array's bounds.
                        text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING[6]).concat(": ")
                                .concat(WpmodelObj.WORDALIGNMENT[value]).concat(", ");
                        break;
                    case -306:
                    case -305: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        String name = WpmodelObj.ATTRIBUTE_KEY_NAMES[key == -306 ? 3 : 4];
                        // Low bit on prints the key's name. Off prints the name after the noInfo
                        // prefix, and only with a style or in mode -1.
                        if ((value & 1) == 1) {
                            text = text.concat(name).concat(", ");
                        } else if (mode == -1 || hasStyle) {
                            text = text.concat(ResourceStrings.noInfo.concat(name)).concat(", ");
                        }
                        break;
                    }
                    case -304:
                    case -302:
                        // only the first font size found is described
                        if (value != Integer.MIN_VALUE && !fontSizeShown) {
                            // Key -304 is labelled with ATTRIBUTE_KEY_NAMES[2] and key -302 with
                            // the fixed string written here.
                            text = text.concat((key == -304 ? WpmodelObj.ATTRIBUTE_KEY_NAMES[2]
                                    : "\u590d\u6742\u6587\u79cd\u5b57\u53f7").concat(": "));
                            // Sizes are stored in thousandths: 10500 is 10.5. With
                            // chineseFontSizes on, an exact float match in SIZE_EN prints the
                            // SIZE_CH entry at the same index. Any other size prints through
                            // formatNumber(1, size) with the default unit label.
                            float size = value / 1000.0F;
                            boolean named = false;
                            if (FormatOptions.chineseFontSizes) {
                                int length = FontConstantsObj.SIZE_EN.length;
                                for (int n = 0; n < length; n++) {
                                    if (size == FontConstantsObj.SIZE_EN[n]) {
                                        text = text.concat(FontConstantsObj.SIZE_CH[n]).concat(", ");
                                        named = true;
                                        break;
                                    }
                                }
                            }
                            if (!named) {
                                text = text.concat(new StringBuilder().append(FontSizeUtil.formatNumber(1, size))
                                        .append(MeasureUtil.getDefaultUnitLabel()).toString()).concat(", ");
                            }
                            fontSizeShown = true;
                        }
                        break;
                    case -303:
                    case -299: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        String name = WpmodelObj.ATTRIBUTE_KEY_NAMES[key == -303 ? 5 : 8];
                        // The second sentinel prints the fixed label written here, only with a
                        // style or in mode -1. Other values are converted with
                        // ColorConverter.toColor and named.
                        if (value == -2147483647) {
                            if (mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ").concat("\u81ea\u52a8\u8bbe\u7f6e").concat(", ");
                        } else {
                            text = text.concat(name).concat(": ")
                                    .concat(FormatUtil.colorName(ColorConverter.toColor(value))).concat(", ");
                        }
                        break;
                    }
                    case -301:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // A positive type indexes NAME_UNDERLINE_TYPE. Zero or negative prints
                        // entry 0, and only with a style or in mode -1.
                        if (value > 0) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[9]).concat(": ")
                                    .concat(WpmodelObj.NAME_UNDERLINE_TYPE[value]).concat(", ");
                        } else if (mode == -1 || hasStyle) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[9]).concat(": ")
                                    .concat(WpmodelObj.NAME_UNDERLINE_TYPE[0]).concat(", ");
                        }
                        break;
                    case -298:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        // 0 prints both names after the noInfo prefix, separated by "/". 1 and 2
                        // print one name each, and other values print nothing.
                        if (value == 0) {
                            text = text.concat(ResourceStrings.noInfo.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[10]).concat("/")
                                    .concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[11])).concat(", ");
                        } else if (value == 1) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[10]).concat(", ");
                        } else if (value == 2) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[11]).concat(", ");
                        }
                        break;
                    case -297:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        if (value == 0) {
                            text = text.concat(ResourceStrings.noInfo.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[12]))
                                    .concat("/").concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[13]).concat(", ");
                        } else if (value == 1) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[12]).concat(", ");
                        } else if (value == 2) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[13]).concat(", ");
                        }
                        break;
                    case -296: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        boolean shadow = false;
                        boolean hollow = false;
                        boolean emboss = false;
                        boolean engrave = false;
                        if (hasStyle) {
                            SimpleAttributeSet styleSet = new SimpleAttributeSet(styleAttrs);
                            shadow = attributeStyleManager.isShadow(styleSet);
                            hollow = attributeStyleManager.isHollow(styleSet);
                            emboss = attributeStyleManager.isEmboss(styleSet);
                            engrave = attributeStyleManager.isEngrave(styleSet);
                        }
                        if ((value & 1) == 1) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[14]).concat(", ");
                        } else if (shadow) {
                            text = text.concat(ResourceStrings.noInfo.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[14])).concat(", ");
                        }
                        if ((value & 2) == 2) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[15]).concat(", ");
                        } else if (hollow) {
                            text = text.concat(ResourceStrings.noInfo.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[15])).concat(", ");
                        }
                        // Relief 4 and 8 select ATTRIBUTE_KEY_NAMES[16] and [17]. Relief 0 prints
                        // both with noInfo only when the style has both emboss and engrave.
                        int relief = value & 0xf;
                        if (relief == 4) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[16]).concat(", ");
                        } else if (relief == 8) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[17]).concat(", ");
                        } else if (relief == 0 && emboss && engrave) {
                            text = text.concat(ResourceStrings.noInfo.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[16]).concat("/")
                                    .concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[17])).concat(", ");
                        }
                        break;
                    }
                    case -295:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        if (value == 0) {
                            text = text.concat(ResourceStrings.noInfo.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[19])).concat(", ");
                        } else if (value == 1) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[18]).concat(", ");
                        } else if (value == 2) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[19]).concat(", ");
                        }
                        break;
                    case -294:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        if (value == 0) {
                            text = text.concat(ResourceStrings.noInfo.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[20])).concat(", ");
                        } else if (value == 1) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[20]).concat(", ");
                        }
                        break;
                    case -293: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        String spacing = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[22]).concat(": ")
                                .concat(value == 0 ? WpmodelObj.NAME_FONT_SPACING[2]
                                        : value > 0 ? WpmodelObj.NAME_FONT_SPACING[0] : WpmodelObj.NAME_FONT_SPACING[1]);
                        // Whole multiples of 100 print as an integer and others as a float: 200
                        // reads "2", 150 reads "1.5" and -150 also reads "1.5", since the
                        // magnitude is printed. The sign picks NAME_FONT_SPACING[2] for 0, [0] for
                        // positive and [1] for negative.
                        String amount = value / 100 == value / 100.0F
                                ? Integer.toString(Math.abs(value) / 100)
                                : Float.toString(Math.abs(value) / 100.0F);
                        text = spacing.concat(amount).concat(MeasureUtil.getDefaultUnitLabel()).concat(", ");
                        break;
                    }
                    case -292: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        String position = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[23]).concat(": ")
                                .concat(value == 0 ? WpmodelObj.NAME_FONT_POSITION[2]
                                        : value > 0 ? WpmodelObj.NAME_FONT_POSITION[0] : WpmodelObj.NAME_FONT_POSITION[1]);
                        // Position works the same way with NAME_FONT_POSITION. The magnitude
                        // always goes through formatNumber(2, ...) rather than the integer/float
                        // choice used for spacing.
                        String amount = FontSizeUtil.formatNumber(2, Math.abs(value) / 100.0F);
                        text = position.concat(amount).concat(MeasureUtil.getDefaultUnitLabel()).concat(", ");
                        break;
                    }
                    default:
                        break;
                }
            }
            // The border phrase follows all per-key phrases, and the text-data labels come last,
            // so key order inside the array never moves them.
            if (hasBorder) {
                text = text.concat(borderText);
            }
            if (textData.length() > 0) {
                text = text.concat(textData);
            }
            // Mode 3 keeps the trailing ", " before the auto-update note. Other modes strip the
            // last two characters once text is longer than two.
            if (mode == 3) {
                text = text.concat(ResourceStrings.styleAutoUpdate);
            } else if (text.length() > 2) {
                // drop the trailing ", "
                text = text.substring(0, text.length() - 2);
            }
            // An array of exactly one record with key -271 gets baseParagraphFont appended after
            // the text.
            return attrs.length == 3 && attrs[0] == -271 ? text.concat(ResourceStrings.baseParagraphFont) : text;
        }
        // Reached only for null or empty input.
        return mode == 3 ? "".concat(ResourceStrings.styleAutoUpdate) : "";
    }

	/**
	 * Sets an empty array as the set's contents. The presets use it for invalid levels, and
	 * initDefaultStyles uses it to reset its shared set before each style.
	 */
	public static void clearAttributes(SimpleAttributeSet set) {
		set.setAttributes(new short[0]);
	}

	/**
	 * Compares the based-style index the document's manager reports for each set. The cast
	 * requires an AttributeStyleManager.
	 */
	public static boolean isSameBasedStyle(Document2 doc, AttributeSet2 set1,
			AttributeSet2 set2) {
		AttributeStyleManager manager = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		int index1 = manager.getBasedStyle(set1);
		int index2 = manager.getBasedStyle(set2);

		return index1 == index2;
	}

	// A record takes three shorts: the scaled value in the first two, index and rule packed in the last.
	public static short[] buildAttributes(float lineSpace, int rule, int index) {
		// Three shorts hold exactly one record. setRecordValue writes the scaled value over the
		// first two.
		short[] arrays = new short[3];

		// lineSpace * 10000 / 100 is the value times 100, cut toward zero by the int cast: 207.65
		// scales to 20765.
		setRecordValue(arrays, 0, (int)(lineSpace*10000/100));
		// The index goes in the high byte and the rule in the low byte, the layout getHighByteAttr
		// and getByteAttr read back. Index 0 with rule 1 gives 1, and index 1 with rule 2 gives
		// 258.
		arrays[2] = (short)((index << 8) + rule);

		return arrays;
	}

	/**
	 * Adds one record to a copy of arrays and moves it into position order with repositionRecord.
	 * A null or empty input gives a new one-record array. The passed array is not changed, and
	 * callers must use the returned one.
	 */
	public static short[] appendAttributes(short[] arrays, float lineSpace,
			int rule, int index) {
		if (arrays == null || arrays.length == 0) {
			arrays = buildAttributes(lineSpace, rule, index);
		} else {
			int len = arrays.length + 3;
			short[] newArray = new short[len];
			System.arraycopy(arrays, 0, newArray, 0, arrays.length);
			setRecordValue(newArray, arrays.length, (int)(lineSpace*10000/100));
			newArray[arrays.length+2] = (short)((index << 8) + rule);

			// len / 3 - 1 is the index of the record just appended. For a two-record input, len is
			// 9 and the new record is index 2.
			arrays = repositionRecord(newArray, len / 3 - 1);
		}

		return arrays;
	}

	/**
	 * For each wanted position, removes the first record whose float value equals it exactly;
	 * later duplicates stay. Null, too short or empty input is returned as given.
	 */
	public static short[] removeAttributes(short[] arrays, float[] lineSpaces) {
		if (arrays == null || arrays.length < 3 || lineSpaces == null
				|| lineSpaces.length == 0) {
			return arrays;
		}
		for (int j = 0; j < lineSpaces.length; j++) {
			// countAttrs is read again on every pass because the array shrinks after each removal.
			for (int i = 0; i < AttributeUtils.countAttrs(arrays); i++) {
				float lineSpace = AttributeUtils.getFloatAttr(arrays, i);
				if (lineSpace == lineSpaces[j]) {
					arrays = removeRecord(arrays, i * 3);
					break;
				}
			}
		}

		return arrays;
	}

	public static float computeItemSpacing(int columnsNumber, float textAreaWidth,
			float leftIndent, float rightIndent, float firstLineIndent, int spaceKind, float[] sizes) {
		return (textAreaWidth - leftIndent - rightIndent - (spaceKind == 1 ? firstLineIndent : 0) - (columnsNumber - 1) * sizes[0]) / columnsNumber;
	}

	/**
	 * A dpiScaleX of exactly 1 uses the fixed name literal, and any other scale uses the resource
	 * string. initDefaultStyles uses this as the Latin face.
	 */
	private static String getDefaultFontName() {
		return ThemeColors.dpiScaleX == 1 ? "Luxi Sans" : ResourceStrings.heading2FontEnglish;
	}

	/**
	 * Used as the East Asian face in the same styles where getDefaultFontName sets the Latin face.
	 */
	private static String getFallbackFontName() {
		return ResourceStrings.heading2FontChinese;
	}

	/**
	 * True when every record of ss2 appears in ss1 with equal value shorts. A key missing from
	 * ss1, or present with another value, gives false. An empty ss2 is always contained.
	 */
	public static boolean containsAttributes(SimpleAttributeSet ss1, SimpleAttributeSet ss2) {
		short[] orgs = ss1.getAttributes(null);
		short[] arrays = ss2.getAttributes(null);

		// An early exit before the quadratic scan: ss2 with more shorts than ss1 is rejected.
		if (arrays.length > orgs.length) {
			return false;
		}

		for (int i = 0; i < arrays.length; i += 3) {
			boolean flag = false;
			for (int j = 0; j < orgs.length; j += 3) {
				// Only the key short is matched. The inner loop continues after a match, so every
				// ss1 record with that key must agree with the ss2 record.
				if (orgs[j] == arrays[i]) {
					if (!(orgs[j + 1] == arrays[i + 1] && orgs[j + 2] == arrays[i + 2])) {
						return false;
					}
					flag =true;
				}
			}
			if (!flag) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Registers the built-in style table in the document's style manager. For each ID,
	 * getStyleByID decides: a missing style is built in the shared attrSet and added with
	 * addStyle, and an existing one only gets its stored name reset. Running again on a loaded
	 * document therefore keeps existing styles and adds none twice. Styles 0 and 31 also get
	 * oversized borders reset to 0.75. Some editor types return early after writing a minimal
	 * aux-sheet entry.
	 */
	public static void initDefaultStyles(Document2 doc) {
		AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
		boolean isSpecialDoc = false;
		int specialSheet;
		specialSheet = doc.getSysSheet().getSheetIndex();
		// System sheet index 265537 marks a document whose new style 31 gets no bottom border and
		// whose existing style 31 skips the border checks.
		if(specialSheet == 265537){
			isSpecialDoc = true;
		}
		int ct = styleManager.getEditorType();
		// Sheet data 19/3 gets the application's default format array only when absent, so a
		// stored array is kept.
		if (FloatView.getSheetData(doc.getSysSheet(), 19, 3) == null) {
			int[] defaultVal = AppSettings.getDefaultFormatArray();
			FloatView.setSheetData(doc, doc.getSysSheet(), 19, 3, defaultVal);
		}
		// repairAuxSheet runs before any style is added, on the aux sheet's slot 50 items.
		repairAuxSheet(doc);
		SimpleAttributeSet attrSet = new SimpleAttributeSet();
		// Editor types 0, 1, 2, 3, 26 and -1 get the full table. Special content types get
		// nothing. Any other type stores one name and an attribute array holding follow style 0 in
		// aux sheet slot 50, and then returns.
		if (ct != 0 && ct != 2 && ct != 26 && ct != 1 && ct != 3 && ct != -1) {
			if (ContentTypeUtil.isSpecialContentType(ct)) {
				return;
			}
			// other editor types only keep a minimal style entry in the aux sheet
			styleManager.setFollowStyle(attrSet, 0);
			// The single name is "1" followed by ALL_STYLES_NAMES_ENG[1]. The attribute array
			// written after it comes from the same attrSet.
			String[] names = {Integer.toString(1).concat(WpmodelObj.ALL_STYLES_NAMES_ENG[1])};
			FloatView.setSheetData(doc, doc.getAuxSheet(), 50, 0, names);
			FloatView.setSheetData(doc, doc.getAuxSheet(), 50, 2, attrSet.getAttributes(null));
			return;
		}
		// Style 0 is handled first because most entries below name 0 as their based style.
		if (styleManager.getStyleByID(0) == null) {
			// attrSet is one object shared by every block in this method. Each block calls
			// clearAttributes on it before its own setters, so every style is built from the same
			// starting point.
			clearAttributes(attrSet);
			// Style 0 takes the East Asian face from ThemeColors.fontNames[0] and the Latin face
			// from [2], size 10.5 for both scripts, alignment 3 and line space type 0. Widow
			// control is written as off. It sets no based style.
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setFontSize(attrSet, 10.5f);
			styleManager.setFontSizeComplexText(attrSet, 10.5f);
			styleManager.setAutoSpaceFontSize(attrSet, 1.0f);
			styleManager.setNoFareastLanguageMark(attrSet, 1033);
			styleManager.setLanguageMark(attrSet, 2052);
			styleManager.setParaAlignType(attrSet, 3);
			styleManager.setParaLineSpaceType(attrSet, 0);
			styleManager.setIsolatedParaControl(attrSet, false);
			styleManager.setFollowStyle(attrSet, 0);
			// addStyle receives the array, the name, a type (1 here, 0 or 3 for other IDs), the ID
			// that getStyleByID tests, and false.
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[0], 1, 0, false);
		} else {
			short[] attr = styleManager.getStyleByID(0);
			SimpleAttributeSet attrSetCopy = new SimpleAttributeSet(attr);
			boolean isModify = false;
			// borders wider than this are reset to 0.75
			int maxBorderWidth = 6;
			// All four sides are checked in the same way. Any reset sets isModify, so the style is
			// written back only once.
			short[] border = styleManager.getParaBelowBorder(attrSetCopy);
			float w = styleManager.getBorderWidth(border);
			if (w > maxBorderWidth) {
				border = styleManager.setBorderWidth((float)0.75, border);
				styleManager.setParaBelowBorder(attrSetCopy, border);
				isModify = true;
			}
			border = styleManager.getParaAboveBorder(attrSetCopy);
			w = styleManager.getBorderWidth(border);
			if (w > maxBorderWidth) {
				border = styleManager.setBorderWidth((float)0.75, border);
				styleManager.setParaAboveBorder(attrSetCopy, border);
				isModify = true;
			}
			border = styleManager.getParaLeftBorder(attrSetCopy);
			w = styleManager.getBorderWidth(border);
			if (w > maxBorderWidth) {
				border = styleManager.setBorderWidth((float)0.75, border);
				styleManager.setParaLeftBorder(attrSetCopy, border);
				isModify = true;
			}
			border = styleManager.getParaRightBorder(attrSetCopy);
			w = styleManager.getBorderWidth(border);
			if (w > maxBorderWidth) {
				border = styleManager.setBorderWidth((float)0.75, border);
				styleManager.setParaRightBorder(attrSetCopy, border);
				isModify = true;
			}
			if (isModify) {
				// The write-back passes doc to getAttributes, while new styles in this method pass
				// null.
				styleManager.setStyleById(0, attrSetCopy.getAttributes(doc));
			}
			int id = styleManager.getStyleIndexByID(0);
			String sName = styleManager.getStyleName(id);
			// The stored name is compared with the expected name and replaced with setStyleName2
			// when it differs. Every else branch below repeats this pattern for its own ID and
			// name.
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[0])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[0]);
			}
		}
		// Style 0 is marked in use whichever branch ran; no other ID is marked here.
		styleManager.addStyleInUse(0);
		// IDs 1 to 9 are the heading levels: setParaLevel matches the ID, and all keep with the
		// next paragraph and forbid breaks inside. Sizes are 22, 16, 16, 14, 14, 12, 12 and 12,
		// and ID 9 sets no size. IDs 1 to 7 are bold.
		if (styleManager.getStyleByID(1) == null) {
			clearAttributes(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setBoldComplexText(attrSet, true);
			styleManager.setFontSize(attrSet, 22.0f);
			styleManager.setAutoSpaceFontSize(attrSet, 22.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			// Line space type 5 with its value: 2.41 for ID 1, 1.73 for IDs 2 and 3, 1.57 for IDs
			// 4 and 5, and 1.33 for IDs 6 to 9.
			styleManager.setParaLineSpaceValue(attrSet, 2.41f);
			styleManager.setParaBeforeSpace(attrSet, 17.0f);
			styleManager.setParaAfterSpace(attrSet, 16.5f);
			styleManager.setParaLevel(attrSet, 1);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[21], 1, 1, false);
		} else {
			int id = styleManager.getStyleIndexByID(1);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[21])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[21]);
			}
		}
		if (styleManager.getStyleByID(2) == null) {
			clearAttributes(attrSet);
			// Even-numbered levels 2, 4 and 6, plus levels 8 and 9, replace both faces with the
			// default and fallback fonts. Levels 3, 5 and 7 set no faces (clearAttributes leaves the set
			// empty).
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 16.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.73f);
			styleManager.setParaBeforeSpace(attrSet, 13.0f);
			styleManager.setParaAfterSpace(attrSet, 13.0f);
			styleManager.setParaLevel(attrSet, 2);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[22], 1, 2, false);
		} else {
			int id = styleManager.getStyleIndexByID(2);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[22])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[22]);
			}
		}
		// ID 3 copies ID 2 apart from its level and sets no faces, so it uses the faces of style
		// 0, its based style.
		if (styleManager.getStyleByID(3) == null) {
			clearAttributes(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 16.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.73f);
			styleManager.setParaBeforeSpace(attrSet, 13.0f);
			styleManager.setParaAfterSpace(attrSet, 13.0f);
			styleManager.setParaLevel(attrSet, 3);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[23], 1, 3, false);
		} else {
			int id = styleManager.getStyleIndexByID(3);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[23])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[23]);
			}
		}
		if (styleManager.getStyleByID(4) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.57f);
			styleManager.setParaBeforeSpace(attrSet, 14.0f);
			styleManager.setParaAfterSpace(attrSet, 14.5f);
			styleManager.setParaLevel(attrSet, 4);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[24], 1, 4, false);
		} else {
			int id = styleManager.getStyleIndexByID(4);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[24])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[24]);
			}
		}
		if (styleManager.getStyleByID(5) == null) {
			clearAttributes(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.57f);
			styleManager.setParaBeforeSpace(attrSet, 14.0f);
			styleManager.setParaAfterSpace(attrSet, 14.5f);
			styleManager.setParaLevel(attrSet, 5);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[25], 1, 5, false);
		} else {
			int id = styleManager.getStyleIndexByID(5);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[25])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[25]);
			}
		}
		if (styleManager.getStyleByID(6) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.33f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.2f);
			styleManager.setParaLevel(attrSet, 6);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[26], 1, 6, false);
		} else {
			int id = styleManager.getStyleIndexByID(6);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[26])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[26]);
			}
		}
		if (styleManager.getStyleByID(7) == null) {
			clearAttributes(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.33f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.2f);
			styleManager.setParaLevel(attrSet, 7);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[27], 1, 7, false);
		} else {
			int id = styleManager.getStyleIndexByID(7);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[27])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[27]);
			}
		}
		// ID 8 is the first heading without bold: it keeps the default and fallback faces and size
		// 12.
		if (styleManager.getStyleByID(8) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.33f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.2f);
			styleManager.setParaLevel(attrSet, 8);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[28], 1, 8, false);
		} else {
			int id = styleManager.getStyleIndexByID(8);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[28])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[28]);
			}
		}
		// ID 9 sets faces, spacing and level but neither size nor bold, so those come from its
		// based style.
		if (styleManager.getStyleByID(9) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.33f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.2f);
			styleManager.setParaLevel(attrSet, 9);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[29], 1, 9, false);
		} else {
			int id = styleManager.getStyleIndexByID(9);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[29])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[29]);
			}
		}
		// ID 65 is added with an empty set, type 0, and no based or follow style.
		if (styleManager.getStyleByID(65) == null) {
			clearAttributes(attrSet);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng50, 0, 65, false);
		} else {
			int id = styleManager.getStyleIndexByID(65);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng50)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng50);
			}
		}
		// IDs 10 to 27 use type 3. IDs 10 and 19 are empty apart from based and follow style 0.
		// IDs 11 to 18 and 20 to 27 indent left in steps of 21, from 21 to 168.
		if (styleManager.getStyleByID(10) == null) {
			clearAttributes(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[30], 3, 10, false);
		} else {
			int id = styleManager.getStyleIndexByID(10);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[30])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[30]);
			}
		}
		if (styleManager.getStyleByID(11) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[31], 3, 11, false);
		} else {
			int id = styleManager.getStyleIndexByID(11);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[31])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[31]);
			}
		}
		if (styleManager.getStyleByID(12) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 42.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[32], 3, 12, false);
		} else {
			int id = styleManager.getStyleIndexByID(12);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[32])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[32]);
			}
		}
		if (styleManager.getStyleByID(13) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 63.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[44], 3, 13, false);
		} else {
			int id = styleManager.getStyleIndexByID(13);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[44])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[44]);
			}
		}
		if (styleManager.getStyleByID(14) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 84.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[45], 3, 14, false);
		} else {
			int id = styleManager.getStyleIndexByID(14);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[45])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[45]);
			}
		}
		if (styleManager.getStyleByID(15) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 105.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[46], 3, 15, false);
		} else {
			int id = styleManager.getStyleIndexByID(15);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[46])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[46]);
			}
		}
		if (styleManager.getStyleByID(16) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 126.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[47], 3, 16, false);
		} else {
			int id = styleManager.getStyleIndexByID(16);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[47])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[47]);
			}
		}
		if (styleManager.getStyleByID(17) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 147.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[48], 3, 17, false);
		} else {
			int id = styleManager.getStyleIndexByID(17);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[48])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[48]);
			}
		}
		if (styleManager.getStyleByID(18) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 168.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[49], 3, 18, false);
		} else {
			int id = styleManager.getStyleIndexByID(18);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[49])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[49]);
			}
		}
		if (styleManager.getStyleByID(19) == null) {
			clearAttributes(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[34], 3, 19, false);
		} else {
			int id = styleManager.getStyleIndexByID(19);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[34])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[34]);
			}
		}
		if (styleManager.getStyleByID(20) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[35], 3, 20, false);
		} else {
			int id = styleManager.getStyleIndexByID(20);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[35])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[35]);
			}
		}
		if (styleManager.getStyleByID(21) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 42.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[36], 3, 21, false);
		} else {
			int id = styleManager.getStyleIndexByID(21);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[36])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[36]);
			}
		}
		if (styleManager.getStyleByID(22) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 63.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[37], 3, 22, false);
		} else {
			int id = styleManager.getStyleIndexByID(22);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[37])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[37]);
			}
		}
		if (styleManager.getStyleByID(23) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 84.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[38], 3, 23, false);
		} else {
			int id = styleManager.getStyleIndexByID(23);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[38])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[38]);
			}
		}
		if (styleManager.getStyleByID(24) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 105.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[39], 3, 24, false);
		} else {
			int id = styleManager.getStyleIndexByID(24);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[39])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[39]);
			}
		}
		if (styleManager.getStyleByID(25) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 126.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[40], 3, 25, false);
		} else {
			int id = styleManager.getStyleIndexByID(25);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[40])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[40]);
			}
		}
		if (styleManager.getStyleByID(26) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 147.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[41], 3, 26, false);
		} else {
			int id = styleManager.getStyleIndexByID(26);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[41])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[41]);
			}
		}
		if (styleManager.getStyleByID(27) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 168.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[42], 3, 27, false);
		} else {
			int id = styleManager.getStyleIndexByID(27);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[42])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[42]);
			}
		}
		// From ID 28 on, many styles take their follow style from preAddStyle, called before their
		// own addStyle. Others keep 0, or 10 for the type-0 entries.
		if (styleManager.getStyleByID(28) == null) {
			clearAttributes(attrSet);
			styleManager.setParaSpecialIndentType(attrSet, 1);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			// ID 28 uses special indent type 1 of 21; IDs 47 and 50 to 53 use type 2 with the same
			// amount.
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng51, 1, 28, false);
		} else {
			int id = styleManager.getStyleIndexByID(28);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng51)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng51);
			}
		}
		if (styleManager.getStyleByID(29) == null) {
			clearAttributes(attrSet);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setFontSize(attrSet, 9.0f);
			styleManager.setParaSnapToGrid(attrSet, false);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng52, 1, 29, false);
		} else {
			int id = styleManager.getStyleIndexByID(29);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng52)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng52);
			}
		}
		if (styleManager.getStyleByID(30) == null) {
			clearAttributes(attrSet);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng53, 1, 30, false);
		} else {
			int id = styleManager.getStyleIndexByID(30);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng53)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng53);
			}
		}
		if (styleManager.getStyleByID(31) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 9.0f);
			styleManager.setParaSnapToGrid(attrSet, false);
			// A two-stop tab set built by buildAttributes and appendAttributes: 207.65 with rule 1
			// and 415.35 with rule 2, both index 0, kept in position order. ID 32 reuses the same
			// stops.
			styleManager.setTabset(attrSet, appendAttributes(buildAttributes(207.65f, 1, 0), 415.35f, 2, 0));
			if (!isSpecialDoc) {
				// Only non-special documents give new style 31 a bottom border. setShortsAt stores
				// it in table 268435478 and returns its ID, which replaceInt receives with the
				// system sheet index before the border goes into attrSet.
				short[] border = styleManager.createBorderAttribute(null, 0, 0.75F);
				int attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());
				styleManager.setParaBelowBorder(attrSet, border);
			}
			styleManager.setParaAlignType(attrSet, 1);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[20], 1, 31, false);
		} else {
			// An existing style 31 is checked only in non-special documents. A key 48 index with
			// no resolvable border gets a new 0.75 border, and sides wider than 6 are reset to
			// 0.75.
			if (!isSpecialDoc) {
				short[] attr = styleManager.getStyleByID(31);
				SimpleAttributeSet attrSetCopy = new SimpleAttributeSet(attr);
				boolean isModify = false;
				int maxBorderWidth = 6;
				short[] border = styleManager.getParaBelowBorder(attrSetCopy);
				// Key 48 is read straight from the stored array. A non-negative value that
				// getParaBelowBorder cannot turn into a border is what triggers a new border.
				int val = getAttrValue(attr, 48);
				if (val >= 0 && border == null) {
					border = styleManager.createBorderAttribute(null, 0, 0.75F);
					styleManager.setParaBelowBorder(attrSetCopy, border);
					isModify = true;
				}
				float w = styleManager.getBorderWidth(border);
				if (w > maxBorderWidth) {
					border = styleManager.setBorderWidth((float)0.75, border);
					styleManager.setParaBelowBorder(attrSetCopy, border);
					isModify = true;
				}
				// Each side's border is stored with setShortsAt and passed to replaceInt whether
				// or not it changed. Only isModify decides whether the style itself is written
				// back.
				int attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());

				border = styleManager.getParaAboveBorder(attrSetCopy);
				w = styleManager.getBorderWidth(border);
				if (w > maxBorderWidth) {
					border = styleManager.setBorderWidth((float)0.75, border);
					styleManager.setParaAboveBorder(attrSetCopy, border);
					isModify = true;
				}
				attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());

				border = styleManager.getParaLeftBorder(attrSetCopy);
				w = styleManager.getBorderWidth(border);
				if (w > maxBorderWidth) {
					border = styleManager.setBorderWidth((float)0.75, border);
					styleManager.setParaLeftBorder(attrSetCopy, border);
					isModify = true;
				}
				attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());

				border = styleManager.getParaRightBorder(attrSetCopy);
				w = styleManager.getBorderWidth(border);
				if (w > maxBorderWidth) {
					border = styleManager.setBorderWidth((float)0.75, border);
					styleManager.setParaRightBorder(attrSetCopy, border);
					isModify = true;
				}
				attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());

				if (isModify) {
					styleManager.setStyleById(31, attrSetCopy.getAttributes(doc));
				}
			}
			int id = styleManager.getStyleIndexByID(31);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[20])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[20]);
			}
		}
		if (styleManager.getStyleByID(32) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 9.0f);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setParaSnapToGrid(attrSet, false);
			styleManager.setTabset(attrSet, appendAttributes(buildAttributes(207.65f, 1, 0), 415.35f, 2, 0));
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[18], 1, 32, false);
		} else {
			int id = styleManager.getStyleIndexByID(32);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[18])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[18]);
			}
		}
		if (styleManager.getStyleByID(33) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			// ID 33 resolves ID 10 to an index with getStyleIndexByID for its follow style, while
			// most entries pass 0 or 10 directly.
			styleManager.setFollowStyle(attrSet, styleManager.getStyleIndexByID(10));
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng54, 1, 33, false);
		} else {
			int id = styleManager.getStyleIndexByID(33);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng54)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng54);
			}
		}
		// ID 34 is bold size 10 with the default and fallback faces, and follows style 0.
		if (styleManager.getStyleByID(34) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[12], 1, 34, false);
		} else {
			int id = styleManager.getStyleIndexByID(34);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[12])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[12]);
			}
		}
		if (styleManager.getStyleByID(35) == null) {
			clearAttributes(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng55, 1, 35, false);
		} else {
			int id = styleManager.getStyleIndexByID(35);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng55)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng55);
			}
		}
		if (styleManager.getStyleByID(36) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLeftIndent(attrSet, 144.0f);
			styleManager.setParaSnapToGrid(attrSet, false);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng56, 1, 36, false);
		} else {
			int id = styleManager.getStyleIndexByID(36);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng56)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng56);
			}
		}
		if (styleManager.getStyleByID(37) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setParaSnapToGrid(attrSet, false);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[17], 1, 37, false);
		} else {
			int id = styleManager.getStyleIndexByID(37);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[17])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[17]);
			}
		}
		if (styleManager.getStyleByID(38) == null) {
			clearAttributes(attrSet);
			styleManager.setScriptType(attrSet, 1);
			// The type-0 entries here, 38 to 42, and later 85 to 88, 95, 97 to 100 and 102 to 104,
			// use 10 as both based and follow style.
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng57, 0, 38, false);
		} else {
			int id = styleManager.getStyleIndexByID(38);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng57)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng57);
			}
		}
		if (styleManager.getStyleByID(39) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 10.5f);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng58, 0, 39, false);
		} else {
			int id = styleManager.getStyleIndexByID(39);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng58)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng58);
			}
		}
		if (styleManager.getStyleByID(40) == null) {
			clearAttributes(attrSet);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng59, 0, 40, false);
		} else {
			int id = styleManager.getStyleIndexByID(40);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng59)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng59);
			}
		}
		if (styleManager.getStyleByID(41) == null) {
			clearAttributes(attrSet);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng60, 0, 41, false);
		} else {
			int id = styleManager.getStyleIndexByID(41);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng60)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng60);
			}
		}
		if (styleManager.getStyleByID(42) == null) {
			clearAttributes(attrSet);
			styleManager.setScriptType(attrSet, 1);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng61, 0, 42, false);
		} else {
			int id = styleManager.getStyleIndexByID(42);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng61)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng61);
			}
		}
		if (styleManager.getStyleByID(43) == null) {
			clearAttributes(attrSet);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setParaSnapToGrid(attrSet, false);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng62, 1, 43, false);
		} else {
			int id = styleManager.getStyleIndexByID(43);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng62)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng62);
			}
		}
		if (styleManager.getStyleByID(44) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng63, 1, 44, false);
		} else {
			int id = styleManager.getStyleIndexByID(44);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng63)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng63);
			}
		}
		if (styleManager.getStyleByID(45) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setIsolatedParaControl(attrSet, false);
			styleManager.setControlStartEndChar(attrSet, false);
			styleManager.setAllowPunctuationOverflow(attrSet, false);
			styleManager.setAutoFitChineseEnglishSpace(attrSet, false);
			styleManager.setAutoFitChineseNumberSpace(attrSet, false);
			styleManager.setParaSnapToGrid(attrSet, false);
			// ID 45 gets nine stops every 24 from 24 to 216, all rule 0 and index 0, kept in
			// position order by the nested appendAttributes calls. ID 45 sets no based style.
			styleManager.setTabset(attrSet, appendAttributes(appendAttributes(appendAttributes(appendAttributes(appendAttributes(appendAttributes(appendAttributes(appendAttributes(buildAttributes(24.0f, 0, 0), 48.0f, 0, 0), 72.0f, 0, 0), 96.0f, 0, 0), 120.0f, 0, 0), 144.0f, 0, 0), 168.0f, 0, 0), 192.0f, 0, 0), 216.0f, 0, 0));
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng64, 1, 45, false);
		} else {
			int id = styleManager.getStyleIndexByID(45);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng64)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng64);
			}
		}
		if (styleManager.getStyleByID(46) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaBeforeSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng65, 1, 46, false);
		} else {
			int id = styleManager.getStyleIndexByID(46);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng65)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng65);
			}
		}
		// ID 47 writes a left indent of 0 explicitly beside special indent type 2 of 21, so it
		// overrides any left indent from style 0.
		if (styleManager.getStyleByID(47) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 0.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng66, 1, 47, false);
		} else {
			int id = styleManager.getStyleIndexByID(47);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng66)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng66);
			}
		}
		if (styleManager.getStyleByID(48) == null) {
			clearAttributes(attrSet);
			// IDs 48, 49 and 54 to 61 each get a default list created for their own ID by
			// BNUtility, starting at list level 0.
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 48));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng67, 1, 48, false);
		} else {
			int id = styleManager.getStyleIndexByID(48);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng67)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng67);
			}
		}
		if (styleManager.getStyleByID(49) == null) {
			clearAttributes(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 49));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng68, 1, 49, false);
		} else {
			int id = styleManager.getStyleIndexByID(49);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng68)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng68);
			}
		}
		// IDs 50 to 53 pair left indents of 21, 42, 63 and 84 with special indent type 2 of 21.
		if (styleManager.getStyleByID(50) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng69, 1, 50, false);
		} else {
			int id = styleManager.getStyleIndexByID(50);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng69)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng69);
			}
		}
		if (styleManager.getStyleByID(51) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 42.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng70, 1, 51, false);
		} else {
			int id = styleManager.getStyleIndexByID(51);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng70)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng70);
			}
		}
		if (styleManager.getStyleByID(52) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 63.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng71, 1, 52, false);
		} else {
			int id = styleManager.getStyleIndexByID(52);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng71)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng71);
			}
		}
		if (styleManager.getStyleByID(53) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 84.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng72, 1, 53, false);
		} else {
			int id = styleManager.getStyleIndexByID(53);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng72)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng72);
			}
		}
		if (styleManager.getStyleByID(54) == null) {
			clearAttributes(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 54));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng73, 1, 54, false);
		} else {
			int id = styleManager.getStyleIndexByID(54);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng73)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng73);
			}
		}
		if (styleManager.getStyleByID(55) == null) {
			clearAttributes(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 55));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng74, 1, 55, false);
		} else {
			int id = styleManager.getStyleIndexByID(55);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng74)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng74);
			}
		}
		if (styleManager.getStyleByID(56) == null) {
			clearAttributes(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 56));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng75, 1, 56, false);
		} else {
			int id = styleManager.getStyleIndexByID(56);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng75)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng75);
			}
		}
		if (styleManager.getStyleByID(57) == null) {
			clearAttributes(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 57));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng76, 1, 57, false);
		} else {
			int id = styleManager.getStyleIndexByID(57);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng76)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng76);
			}
		}
		if (styleManager.getStyleByID(58) == null) {
			clearAttributes(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 58));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng77, 1, 58, false);
		} else {
			int id = styleManager.getStyleIndexByID(58);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng77)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng77);
			}
		}
		if (styleManager.getStyleByID(59) == null) {
			clearAttributes(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 59));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng78, 1, 59, false);
		} else {
			int id = styleManager.getStyleIndexByID(59);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng78)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng78);
			}
		}
		if (styleManager.getStyleByID(60) == null) {
			clearAttributes(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 60));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng79, 1, 60, false);
		} else {
			int id = styleManager.getStyleIndexByID(60);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng79)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng79);
			}
		}
		if (styleManager.getStyleByID(61) == null) {
			clearAttributes(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 61));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng80, 1, 61, false);
		} else {
			int id = styleManager.getStyleIndexByID(61);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng80)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng80);
			}
		}
		// ID 62 is a level-1 style: bold size 16, alignment 1, 12 before and 3 after. ID 74 is the
		// level-2 counterpart.
		if (styleManager.getStyleByID(62) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 16.0f);
			styleManager.setParaAlignType(attrSet, 1);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.0f);
			styleManager.setParaLevel(attrSet, 1);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng81, 1, 62, false);
		} else {
			int id = styleManager.getStyleIndexByID(62);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng81)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng81);
			}
		}
		// IDs 63 and 64 share a left indent of 216 and differ only in name.
		if (styleManager.getStyleByID(63) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 216.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng82, 1, 63, false);
		} else {
			int id = styleManager.getStyleIndexByID(63);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng82)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng82);
			}
		}
		if (styleManager.getStyleByID(64) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 216.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng83, 1, 64, false);
		} else {
			int id = styleManager.getStyleIndexByID(64);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng83)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng83);
			}
		}
		// IDs 66 to 72 all use 6 after: ID 66 has no indent, IDs 67 and 68 have 21, and IDs 69 to
		// 72 have 42 to 105. IDs 77 and 78 build on 66 and 67.
		if (styleManager.getStyleByID(66) == null) {
			clearAttributes(attrSet);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng84, 1, 66, false);
		} else {
			int id = styleManager.getStyleIndexByID(66);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng84)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng84);
			}
		}
		if (styleManager.getStyleByID(67) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng85, 1, 67, false);
		} else {
			int id = styleManager.getStyleIndexByID(67);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng85)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng85);
			}
		}
		if (styleManager.getStyleByID(68) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng86, 1, 68, false);
		} else {
			int id = styleManager.getStyleIndexByID(68);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng86)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng86);
			}
		}
		if (styleManager.getStyleByID(69) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 42.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng87, 1, 69, false);
		} else {
			int id = styleManager.getStyleIndexByID(69);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng87)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng87);
			}
		}
		if (styleManager.getStyleByID(70) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 63.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng88, 1, 70, false);
		} else {
			int id = styleManager.getStyleIndexByID(70);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng88)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng88);
			}
		}
		if (styleManager.getStyleByID(71) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 84.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng89, 1, 71, false);
		} else {
			int id = styleManager.getStyleIndexByID(71);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng89)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng89);
			}
		}
		if (styleManager.getStyleByID(72) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 105.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng90, 1, 72, false);
		} else {
			int id = styleManager.getStyleIndexByID(72);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng90)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng90);
			}
		}
		if (styleManager.getStyleByID(73) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setFontSize(attrSet, 12.0f);
			// ID 73 combines character-based left and special indents of 5, four 0.75 borders, and
			// shading created with 4 and stored in table 268435479.
			styleManager.setParaLeftIndentByChar(attrSet, 5.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentByChar(attrSet, 5.0f);
			short[] aboveBorder = styleManager.createBorderAttribute(null, 0, 0.75F);
			short[] belowBorder = styleManager.createBorderAttribute(null, 0, 0.75F);
			short[] leftBorder = styleManager.createBorderAttribute(null, 0, 0.75F);
			short[] rightBorder = styleManager.createBorderAttribute(null, 0, 0.75F);
			int attrID = styleManager.getLib().setShortsAt(aboveBorder, 268435478);
			styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());
			styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());
			styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());
			styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().getSheetIndex());
			styleManager.setParaAboveBorder(attrSet, aboveBorder);
			styleManager.setParaBelowBorder(attrSet, belowBorder);
			styleManager.setParaLeftBorder(attrSet, leftBorder);
			styleManager.setParaRightBorder(attrSet, rightBorder);
			short[] paraShading = styleManager.createShadingAttribute(null, null, 4);
			int attrID1 = styleManager.getLib().setShortsAt(paraShading, 268435479);
			styleManager.getLib().replaceInt(-1, -1, -1, 268435479, attrID1, doc.getSysSheet().getSheetIndex());
			styleManager.setParaShading(attrSet, paraShading);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng91, 1, 73, false);
		} else {
			int id = styleManager.getStyleIndexByID(73);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng91)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng91);
			}
		}
		// ID 74 is bold size 16 with an auto-space size of 14, line space type 5 of 1.3 and
		// paragraph level 2.
		if (styleManager.getStyleByID(74) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setFontSize(attrSet, 16.0f);
			styleManager.setBold(attrSet, true);
			styleManager.setAutoSpaceFontSize(attrSet, 14.0f);
			styleManager.setParaAlignType(attrSet, 1);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.3f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.0f);
			styleManager.setParaLevel(attrSet, 2);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng92, 1, 74, false);
		} else {
			int id = styleManager.getStyleIndexByID(74);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng92)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng92);
			}
		}
		if (styleManager.getStyleByID(75) == null) {
			clearAttributes(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng93, 1, 75, false);
		} else {
			int id = styleManager.getStyleIndexByID(75);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng93)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng93);
			}
		}
		if (styleManager.getStyleByID(76) == null) {
			clearAttributes(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			// Unlike the other entries, ID 76 sets its indent after based and follow style, using
			// a character-based left indent of 25.
			styleManager.setParaLeftIndentByChar(attrSet, 25.0f);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng94, 1, 76, false);
		} else {
			int id = styleManager.getStyleIndexByID(76);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng94)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng94);
			}
		}
		if (styleManager.getStyleByID(77) == null) {
			clearAttributes(attrSet);
			styleManager.setParaSpecialIndentType(attrSet, 1);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			// IDs 77 and 78 are based on the indexes of IDs 66 and 67. Those styles must already
			// exist, which the order of this method guarantees.
			styleManager.setBasedStyle(attrSet, styleManager.getStyleIndexByID(66));
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng95, 1, 77, false);
		} else {
			int id = styleManager.getStyleIndexByID(77);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng95)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng95);
			}
		}
		if (styleManager.getStyleByID(78) == null) {
			clearAttributes(attrSet);
			styleManager.setParaSpecialIndentType(attrSet, 1);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, styleManager.getStyleIndexByID(67));
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng96, 1, 78, false);
		} else {
			int id = styleManager.getStyleIndexByID(78);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng96)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng96);
			}
		}
		if (styleManager.getStyleByID(79) == null) {
			clearAttributes(attrSet);
			styleManager.setParaAlignType(attrSet, 1);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng97, 1, 79, false);
		} else {
			int id = styleManager.getStyleIndexByID(79);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng97)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng97);
			}
		}
		if (styleManager.getStyleByID(80) == null) {
			clearAttributes(attrSet);
			// IDs 80 and 82 use line space type 2 with 6 after; ID 82 also indents 21.
			styleManager.setParaLineSpaceType(attrSet, 2);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng98, 1, 80, false);
		} else {
			int id = styleManager.getStyleIndexByID(80);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng98)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng98);
			}
		}
		if (styleManager.getStyleByID(81) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 8.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng99, 1, 81, false);
		} else {
			int id = styleManager.getStyleIndexByID(81);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng99)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng99);
			}
		}
		if (styleManager.getStyleByID(82) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaLineSpaceType(attrSet, 2);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng100, 1, 82, false);
		} else {
			int id = styleManager.getStyleIndexByID(82);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng100)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng100);
			}
		}
		if (styleManager.getStyleByID(83) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 8.0f);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng101, 1, 83, false);
		} else {
			int id = styleManager.getStyleIndexByID(83);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng101)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng101);
			}
		}
		if (styleManager.getStyleByID(84) == null) {
			clearAttributes(attrSet);
			// ID 84 mixes a character-based right indent with a plain left indent, both 7.
			styleManager.setParaRightIndentByChar(attrSet, 7.0f);
			styleManager.setParaLeftIndent(attrSet, 7.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng102, 1, 84, false);
		} else {
			int id = styleManager.getStyleIndexByID(84);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng102)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng102);
			}
		}
		if (styleManager.getStyleByID(85) == null) {
			clearAttributes(attrSet);
			styleManager.setUnderlineType(attrSet, 2);
			// IDs 85 and 86 underline with type 2 and set a font color; ID 86 builds its color
			// from 128, 0 and 128.
			styleManager.setFontColor(attrSet, com.android.a.a.g.z);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng103, 0, 85, false);
		} else {
			int id = styleManager.getStyleIndexByID(85);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng103)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng103);
			}
		}
		if (styleManager.getStyleByID(86) == null) {
			clearAttributes(attrSet);
			styleManager.setUnderlineType(attrSet, 2);
			styleManager.setFontColor(attrSet, new com.android.a.a.g(128, 0, 128));
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng104, 0, 86, false);
		} else {
			int id = styleManager.getStyleIndexByID(86);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng104)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng104);
			}
		}
		if (styleManager.getStyleByID(87) == null) {
			clearAttributes(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng105, 0, 87, false);
		} else {
			int id = styleManager.getStyleIndexByID(87);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng105)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng105);
			}
		}
		if (styleManager.getStyleByID(88) == null) {
			clearAttributes(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng106, 0, 88, false);
		} else {
			int id = styleManager.getStyleIndexByID(88);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng106)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng106);
			}
		}
		if (styleManager.getStyleByID(89) == null) {
			clearAttributes(attrSet);
			// ID 89's shading is created with a color from 0, 0 and 128 and stored in table
			// 268435479 before being set on the style.
			short[] tmp = styleManager.createShadingAttribute(null, new com.android.a.a.g(0, 0, 128), 0);
			int attrID1 = styleManager.getLib().setShortsAt(tmp, 268435479);
			styleManager.getLib().replaceInt(-1, -1, -1, 268435479, attrID1, doc.getSysSheet().getSheetIndex());
			styleManager.setParaShading(attrSet, tmp);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng107, 1, 89, false);
		} else {
			int id = styleManager.getStyleIndexByID(89);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng107)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng107);
			}
		}
		// ID 90 pairs a fixed Latin face with the theme's first font as East Asian face.
		if (styleManager.getStyleByID(90) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng108, 1, 90, false);
		} else {
			int id = styleManager.getStyleIndexByID(90);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng108)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng108);
			}
		}
		if (styleManager.getStyleByID(91) == null) {
			clearAttributes(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng109, 1, 91, false);
		} else {
			int id = styleManager.getStyleIndexByID(91);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng109)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng109);
			}
		}
		if (styleManager.getStyleByID(94) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng110, 1, 94, false);
		} else {
			int id = styleManager.getStyleIndexByID(94);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng110)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng110);
			}
		}
		if (styleManager.getStyleByID(95) == null) {
			clearAttributes(attrSet);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng111, 0, 95, false);
		} else {
			int id = styleManager.getStyleIndexByID(95);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng111)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng111);
			}
		}
		if (styleManager.getStyleByID(96) == null) {
			clearAttributes(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng112, 1, 96, false);
		} else {
			int id = styleManager.getStyleIndexByID(96);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng112)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng112);
			}
		}
		if (styleManager.getStyleByID(97) == null) {
			clearAttributes(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng113, 0, 97, false);
		} else {
			int id = styleManager.getStyleIndexByID(97);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng113)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng113);
			}
		}
		if (styleManager.getStyleByID(98) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng114, 0, 98, false);
		} else {
			int id = styleManager.getStyleIndexByID(98);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng114)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng114);
			}
		}
		if (styleManager.getStyleByID(99) == null) {
			clearAttributes(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng115, 0, 99, false);
		} else {
			int id = styleManager.getStyleIndexByID(99);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng115)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng115);
			}
		}
		if (styleManager.getStyleByID(100) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng116, 0, 100, false);
		} else {
			int id = styleManager.getStyleIndexByID(100);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng116)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng116);
			}
		}
		if (styleManager.getStyleByID(101) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng117, 1, 101, false);
		} else {
			int id = styleManager.getStyleIndexByID(101);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng117)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng117);
			}
		}
		if (styleManager.getStyleByID(102) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng118, 0, 102, false);
		} else {
			int id = styleManager.getStyleIndexByID(102);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng118)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng118);
			}
		}
		if (styleManager.getStyleByID(103) == null) {
			clearAttributes(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng119, 0, 103, false);
		} else {
			int id = styleManager.getStyleIndexByID(103);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng119)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng119);
			}
		}
		if (styleManager.getStyleByID(104) == null) {
			clearAttributes(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng120, 0, 104, false);
		} else {
			int id = styleManager.getStyleIndexByID(104);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng120)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng120);
			}
		}
		if (styleManager.getStyleByID(106) == null) {
			clearAttributes(attrSet);
			styleManager.setBold(attrSet, true);
			// ID 106 uses the index of ID 30 for both based and follow style, so ID 30 must have
			// been added earlier in this method.
			styleManager.setBasedStyle(attrSet, styleManager.getStyleIndexByID(30));
			styleManager.setFollowStyle(attrSet, styleManager.getStyleIndexByID(30));
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng121, 1, 106, false);
		} else {
			int id = styleManager.getStyleIndexByID(106);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng121)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng121);
			}
		}
		if (styleManager.getStyleByID(153) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 9.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng122, 1, 153, false);
		} else {
			int id = styleManager.getStyleIndexByID(153);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng122)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng122);
			}
		}
		// ID 333 only adds 6 after on top of style 0.
		if (styleManager.getStyleByID(333) == null) {
			clearAttributes(attrSet);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng123, 1, 333, false);
		} else {
			int id = styleManager.getStyleIndexByID(333);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng123)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng123);
			}
		}
		// IDs 334 to 342 are type 3 with a left indent of 12. Sizes are 14 for 334 to 336, 12 for
		// 337 and 338, 10 for 339 and 340, and 8 for 341 and 342. ID 335 also fixes its Latin
		// face.
		if (styleManager.getStyleByID(334) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng124, 3, 334, false);
		} else {
			int id = styleManager.getStyleIndexByID(334);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng124)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng124);
			}
		}
		if (styleManager.getStyleByID(335) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setLatinName(attrSet, "Arial");
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng125, 3, 335, false);
		} else {
			int id = styleManager.getStyleIndexByID(335);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng125)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng125);
			}
		}
		if (styleManager.getStyleByID(336) == null) {
			clearAttributes(attrSet);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng126, 3, 336, false);
		} else {
			int id = styleManager.getStyleIndexByID(336);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng126)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng126);
			}
		}
		if (styleManager.getStyleByID(337) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng127, 3, 337, false);
		} else {
			int id = styleManager.getStyleIndexByID(337);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng127)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng127);
			}
		}
		if (styleManager.getStyleByID(338) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng128, 3, 338, false);
		} else {
			int id = styleManager.getStyleIndexByID(338);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng128)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng128);
			}
		}
		if (styleManager.getStyleByID(339) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng129, 3, 339, false);
		} else {
			int id = styleManager.getStyleIndexByID(339);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng129)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng129);
			}
		}
		if (styleManager.getStyleByID(340) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng130, 3, 340, false);
		} else {
			int id = styleManager.getStyleIndexByID(340);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng130)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng130);
			}
		}
		if (styleManager.getStyleByID(341) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 8.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng131, 3, 341, false);
		} else {
			int id = styleManager.getStyleIndexByID(341);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng131)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng131);
			}
		}
		if (styleManager.getStyleByID(342) == null) {
			clearAttributes(attrSet);
			styleManager.setFontSize(attrSet, 8.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng132, 3, 342, false);
		} else {
			int id = styleManager.getStyleIndexByID(342);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng132)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng132);
			}
		}
		// IDs 400 to 407 are type 3 with the theme faces and explicit bold and italic flags: 402
		// and 403 are italic, 406 is bold. They name no based or follow style.
		if (styleManager.getStyleByID(400) == null) {
			clearAttributes(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng133, 3, 400, false);
		} else {
			int id = styleManager.getStyleIndexByID(400);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng133)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng133);
			}
		}
		if (styleManager.getStyleByID(401) == null) {
			clearAttributes(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng134, 3, 401, false);
		} else {
			int id = styleManager.getStyleIndexByID(401);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng134)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng134);
			}
		}
		if (styleManager.getStyleByID(402) == null) {
			clearAttributes(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, true);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng135, 3, 402, false);
		} else {
			int id = styleManager.getStyleIndexByID(402);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng135)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng135);
			}
		}
		if (styleManager.getStyleByID(403) == null) {
			clearAttributes(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, true);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng136, 3, 403, false);
		} else {
			int id = styleManager.getStyleIndexByID(403);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng136)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng136);
			}
		}
		if (styleManager.getStyleByID(404) == null) {
			clearAttributes(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng137, 3, 404, false);
		} else {
			int id = styleManager.getStyleIndexByID(404);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng137)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng137);
			}
		}
		if (styleManager.getStyleByID(405) == null) {
			clearAttributes(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng138, 3, 405, false);
		} else {
			int id = styleManager.getStyleIndexByID(405);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng138)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng138);
			}
		}
		if (styleManager.getStyleByID(406) == null) {
			clearAttributes(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setItalic(attrSet, false);
			styleManager.setBold(attrSet, true);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng139, 3, 406, false);
		} else {
			int id = styleManager.getStyleIndexByID(406);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng139)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng139);
			}
		}
		if (styleManager.getStyleByID(407) == null) {
			clearAttributes(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng140, 3, 407, false);
		} else {
			int id = styleManager.getStyleIndexByID(407);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng140)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng140);
			}
		}
		// Sheet data 19/4 is set to {10, 0, 1, 2, 3} only when absent, as the last step.
		if (FloatView.getSheetData(doc.getSysSheet(), 19, 4) == null) {
			FloatView.setSheetData(doc, doc.getSysSheet(), 19, 4, new int[]{10, 0, 1, 2, 3});
		}
	}


    // Records are triples of shorts; for the listed types the value gets its mask bits set.
    public static short[] applyTypeMasks(final short[] array) {
        // Changes the passed array in place and returns it.
        for (int i = 0; i < array.length; i += 3) {
            final short type = array[i];
            if (type == 16043 || type == 16040 || type == -320 || type == -396 || type == -319 || type == -318 || type == -365 || type == -361 || type == -359 || type == -296) {
                final int shift = getTypeSize(type);
                final int valueIndex = i + 1;
                // getTypeSize gives a shift s, and ((1 << s) - 1) << s is ORed into the value,
                // setting s bits just above the low s bits. With s = 6 the mask is 63 << 6 =
                // 0xFC0, the presence bits 0x40 to 0x800 that describeAttributes tests for -319
                // and -318.
                setRecordValue(array, valueIndex, packToInt(array[valueIndex], array[i + 2]) | (1 << shift) - 1 << shift);
            }
        }
        return array;
    }


    /**
     * Every two-short value write in this code goes through this delegate to
     * CellRangeUtils.setInt.
     */
    public static void setRecordValue(short[] array, final int index, int value) {
        app.doors.CellRangeUtils.setInt(array, index, value);
    }


    /**
     * Adds each record of source into target with appendAttributes, so target stays in position
     * order. A null source, or one shorter than a record, returns target unchanged, possibly null.
     * A null target starts empty.
     */
    public static short[] mergeRecords(short[] target, final short[] source) {
        if (source != null && source.length >= 3) {
            if (target == null) {
                target = new short[0];
            }
            for (int i = 0; i < countAttrs(source); ++i) {
                target = appendAttributes(target, getFloatAttr(source, i), getByteAttr(source, i), getHighByteAttr(source, i));
            }
        }
        return target;
    }


    /**
     * Rewrites record index with its own float value scaled by 100, keeps its high byte, puts
     * lowByte in the low byte, and moves the record into order. The caller must use the returned
     * array.
     */
    public static short[] setRecord(final short[] array, final int index, final int lowByte) {
        int scaled = (int) (getFloatAttr(array, index) * 10000.0f / 100.0f);
        setRecordValue(array, index * 3, scaled);
        array[index * 3 + 2] = (short) ((getHighByteAttr(array, index) << 8) + lowByte);
        return repositionRecord(array, index);
    }


    // Moves the record at the given index to its place in key order.
    public static short[] repositionRecord(final short[] array, final int index) {
        // Sorts by the packed position in the record's first two shorts. The record is lifted out
        // and later records move up, leaving a zero slot at the end. The record is then inserted
        // before the first larger position, or into the last slot when it is larger than all.
        // Example: positions 100, 300 and an appended 200 give 100, 200, 300.
        final short[] records = new short[array.length];
        int offset = index * 3;
        final int key = packToInt(array[offset], array[offset + 1]);
        final short value = array[index * 3 + 2];
        System.arraycopy(array, 0, records, 0, index * 3);
        System.arraycopy(array, index * 3 + 3, records, index * 3, array.length - (index + 1) * 3);
        // Position 0 meeting a first record at 0 takes over that record's third short and drops
        // the spare slot. A single-record array keeps length 3.
        if (key == 0 && packToInt(records[0], records[1]) == key) {
            records[2] = value;
            final int newLength = records.length > 3 ? records.length - 3 : 3;
            final short[] result = new short[newLength];
            System.arraycopy(records, 0, result, 0, newLength);
            return result;
        }
        // The zero slot at the end has position 0, so a positive position larger than all others
        // reaches it through the second condition and fills it.
        for (int i = 0; i < records.length; i += 3) {
            final int currentKey = packToInt(records[i], records[i + 1]);
            if (currentKey > key || (i == records.length - 3 && currentKey < key)) {
                System.arraycopy(records, i, records, i + 3, records.length - (i + 3));
                setRecordValue(records, i, key);
                records[i + 2] = value;
                break;
            }
            // An equal non-zero position only takes the new third short, and the array shrinks by
            // one record. A duplicate stop thus replaces the old stop's kind and leader: 100, 300
            // plus an appended 100 give 100, 300.
            if (currentKey == key && currentKey != 0) {
                records[i + 2] = value;
                final short[] result = new short[records.length - 3];
                System.arraycopy(records, 0, result, 0, result.length);
                return result;
            }
        }
        return records;
    }


    /**
     * Copies the array without the three shorts at offset, which must be a record start. A
     * one-record array gives null, not an empty array; removeTab turns that into an empty array.
     */
    public static short[] removeRecord(final short[] array, final int offset) {
        if (array.length == 3) {
            return null;
        }
        final short[] result = new short[array.length - 3];
        System.arraycopy(array, 0, result, 0, offset);
        System.arraycopy(array, offset + 3, result, offset, result.length - offset);
        return result;
    }



    /**
     * Walks the aux sheet's slot 50 items. An item that is a short array whose -307 value equals
     * its position minus 2 gets the -307 key removed, and all other items are left as they are.
     * Example: item 5 holding -307 = 3 loses the key.
     */
    private static void repairAuxSheet(final Document2 document) {
        final int count = FloatView.getItemCount(document.getAuxSheet(), 50);
        for (int i = 0; i < count; ++i) {
            final Object item = FloatView.getItem(document.getAuxSheet(), 50, i);
            if (item != null && item instanceof short[]) {
                final short[] array = (short[]) item;
                if (getAttrValue(array, -307) == i - 2) {
                    FloatView.setItem(document, document.getAuxSheet(), 50, i, removeAttr(array, -307));
                }
            }
        }
    }


    // ---- Attribute arrays: (key, high, low) short triples in ascending key order; the packed value
    // Integer.MIN_VALUE stands for "not set". Built on the lookups of AttributeUtils.

    /**
     * The default of a page setup key in the unit that createMargin takes: the distances (-47 to -43,
     * -41, -40) are stored in hundredths of a point and come back in points, the other keys as stored.
     */
    public static int buildAttribute(int key, int editorType) {
        return toMarginUnit(key, getDefaultAttrValue(key, editorType));
    }

    /**
     * Like buildAttribute, but the default comes from the document's sheet.
     */
    public static int buildAttributeWithDoc(int key, int editorType, Document2 doc) {
        return toMarginUnit(key, getDefaultValueForSheet(key, editorType, doc));
    }

    /**
     * An unset default becomes 0. For the listed keys, Math.round(value / 100f) turns hundredths
     * into whole points: 7200 gives 72 and 7250 gives 73.
     */
    private static int toMarginUnit(int key, int value) {
        if (value == Integer.MIN_VALUE) {
            return 0;
        }
        switch (key) {
            case -47:
            case -46:
            case -45:
            case -44:
            case -43:
            case -41:
            case -40:
                return Math.round(value / 100f);
            default:
                return value;
        }
    }

    /**
     * A null set is treated as lacking every key.
     */
    public static boolean hasAttribute(SimpleAttributeSet set, int key) {
        return set != null && containsAttrSafe(set.getAttributes(null), key);
    }

    /** Whether the range element's own (paragraph) attributes in doc carry key. */
    public static boolean hasParaAttribute(emo.doc.model.AttributeSet2 range, int key, Document2 doc) {
        return AttributeUtils.hasAttribute(range, key, doc);
    }

    /**
     * True when the key is present with a value other than Integer.MIN_VALUE, so an explicitly
     * unset key counts as absent.
     */
    public static boolean hasValue(short[] attrs, int key) {
        return getAttrValue(attrs, key) != Integer.MIN_VALUE;
    }

    /** The value stored under key, Integer.MIN_VALUE when the key is absent. */
    public static int getIntValue(short[] attrs, int key) {
        return getAttrValue(attrs, key);
    }

    /** Sets key to value; the array returned (a new one when the key was absent) replaces attrs. */
    public static short[] setIntValue(short[] attrs, int key, int value) {
        return setAttr(attrs, key, value);
    }

    /**
     * Same as setIntValue: the returned array replaces attrs.
     */
    public static short[] setAttribute(short[] attrs, int key, int value) {
        return setAttr(attrs, key, value);
    }

    /** Drops key; the array returned replaces attrs. */
    public static short[] clearValue(short[] attrs, int key) {
        return removeAttr(attrs, key);
    }

    /** A copy of base with every record of over written on it (an unset value removes the key). */
    public static short[] overrideAttributes(short[] base, short[] over) {
        short[] result = base == null ? new short[0] : copyAttributes(base);
        if (over == null) {
            return result;
        }
        // Requiring i + 2 < over.length drops a trailing partial record instead of reading past
        // the end.
        for (int i = 0; i + 2 < over.length; i += 3) {
            int value = packToInt(over[i + 1], over[i + 2]);
            result = value == Integer.MIN_VALUE ? removeAttr(result, over[i]) : setAttr(result, over[i], value);
        }
        return result;
    }

    /** The style's copy with the mask bits of its bit-set values set (applyTypeMasks). */
    public static short[] removeMarkedRecords(short[] attrs) {
        // The input array is changed in place, and the returned reference is the same array.
        return applyTypeMasks(attrs);
    }

    /**
     * Folds the attributes of a style (or of the element itself) over those gathered so far from its
     * based-on chain: plain keys are replaced, keys whose values carry a set-mask keep the bits that
     * over does not set.
     */
    public static short[] mergeLeafAttributes(short[] merged, short[] over) {
        return mergeStyleChain(merged, over);
    }

    public static short[] mergeParaAttributes(short[] merged, short[] over) {
        return mergeStyleChain(merged, over);
    }

    /**
     * Works on copies, and neither input is changed. A null merged gives a copy of over, or null.
     * A null over gives a copy of merged. Unset values in over are skipped, so they never clear an
     * inherited key.
     */
    private static short[] mergeStyleChain(short[] merged, short[] over) {
        if (merged == null) {
            return over == null ? null : copyAttributes(over);
        }
        short[] result = copyAttributes(merged);
        if (over == null) {
            return result;
        }
        for (int i = 0; i + 2 < over.length; i += 3) {
            int key = over[i];
            int value = packToInt(over[i + 1], over[i + 2]);
            if (value == Integer.MIN_VALUE) {
                continue;
            }
            // The bit merge needs an old value. A key new to result takes over's value as is, even
            // when its type has a bit size.
            int kind = getTypeSize(key);
            int old = getAttrValue(result, key);
            if (kind > 0 && old != Integer.MIN_VALUE) {
                value = setBitRange(old, value, kind);
            }
            result = setAttr(result, key, value);
        }
        return result;
    }

    public static boolean containsAttrId(short[] attrs, int key) {
        return containsAttrSafe(attrs, key);
    }

    public static boolean containsAttribute(short[] attrs, int key) {
        return containsAttrSafe(attrs, key);
    }

    /** Whether the element's own attributes in doc carry key. */
    public static boolean isAttributeSet(AttributeSet2 attrs, int key, Document2 doc) {
        return AttributeUtils.hasAttribute(attrs, key, doc);
    }

    /** Drops key; the array returned replaces attrs. */
    public static short[] removeAttribute(short[] attrs, int key) {
        return removeAttr(attrs, key);
    }

    public static int getAttr(short[] attrs, int key) {
        return getAttrValue(attrs, key);
    }

    /** A value of an "other attributes" array (same triples), Integer.MIN_VALUE when absent. */
    public static int getOtherValue(short[] others, int key) {
        return getAttrValue(others, key);
    }

    public static short[] setOtherValue(short[] others, int key, int value) {
        return setAttr(others, key, value);
    }

    /** The given attributes laid over base (unset values of over are skipped). */
    public static short[] merge(short[] base, short[] over) {
        // A null base gives a copy of over, or null; otherwise mergeAttrArray does the layering.
        if (base == null) {
            return over == null ? null : copyAttributes(over);
        }
        return mergeAttrArray(base, over);
    }

    /**
     * Two nulls count as equal, one null as different; otherwise sameAs decides.
     */
    public static boolean isSameAttrs(SimpleAttributeSet a, SimpleAttributeSet b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.sameAs(b);
    }

    // ---- tab sets: one record per stop, the position (hundredths of a point) in the first two
    // shorts, the leader in the high byte and the kind (alignment) in the low byte of the third.

    /**
     * A tab set of one stop at position (points), of the given kind (alignment) and leader, laid
     * out as getFloatAttr, getByteAttr and getHighByteAttr read it back.
     */
    public static short[] createTabset(float position, int kind, int leader) {
        // The position is rounded to hundredths and split into high and low shorts; the third
        // short holds the leader in the high byte and the kind in the low byte. Example: 72.5,
        // kind 1, leader 2 give 7250, stored as 0 and 7250, and a third short of 513. Rounding
        // here differs from the truncation in buildAttributes.
        int value = Math.round(position * 100.0F);
        return new short[]{(short) (value >> 16), (short) value, (short) ((leader << 8) | (kind & 0xFF))};
    }

    /**
     * The paragraph's own stops followed by each inherited style stop at a position the paragraph
     * does not set itself, so the description covers the inherited stops as well.
     */
    // choice: an inherited stop is only known by its position here, so it is added as a left stop
    // (kind 0) with no leader
    private static short[] applyTabPositions(short[] tabs, float[] positions) {
        // own counts only the paragraph's stops. Appended stops are not compared with each other
        // and go at the end, outside position order.
        int own = tabs == null ? 0 : AttributeUtils.countAttrs(tabs);
        short[] result = tabs == null ? new short[0] : tabs.clone();
        if (positions == null) {
            return result;
        }
        for (float position : positions) {
            boolean found = false;
            for (int k = 0; k < own; k++) {
                // Positions are compared after rounding to hundredths, so 72.499 and 72.5 both
                // give 7250 and count as one stop.
                if (Math.round(AttributeUtils.getFloatAttr(tabs, k) * 100.0F) == Math.round(position * 100.0F)) {
                    found = true;
                    break;
                }
            }
            // Each new stop is copied onto a fresh, longer array. A null tabs therefore yields
            // only the inherited stops.
            if (!found) {
                short[] stop = createTabset(position, 0, 0);
                short[] merged = new short[result.length + stop.length];
                System.arraycopy(result, 0, merged, 0, result.length);
                System.arraycopy(stop, 0, merged, result.length, stop.length);
                result = merged;
            }
        }
        return result;
    }

    /** Removes the stop whose record starts at offset; an empty array when none is left. */
    public static short[] removeTab(short[] tabs, int offset) {
        // Maps the null that removeRecord returns for the last stop to an empty array, so callers
        // always get an array.
        short[] result = removeRecord(tabs, offset);
        return result == null ? new short[0] : result;
    }

    /** Sets key to value in set. */
    public static void setAttr(SimpleAttributeSet set, int key, int value) {
        setAttrValue(set, key, value);
    }

    /** Sets key to value in set. */
    public static void setAttribute(SimpleAttributeSet set, int key, int value) {
        setAttrValue(set, key, value);
    }

    /**
     * Sets the kind (alignment, the low byte of the third short) of the index-th stop of a tab set
     * in place, keeping its leader; getByteAttr reads it back.
     */
    public static void setAttrValue(short[] tabs, int index, int kind) {
        // offset is the third short of stop index. The mask keeps the leader byte and replaces the
        // kind byte, so 513 with kind 3 becomes 515. There is no bounds check, so an index past
        // the last stop throws ArrayIndexOutOfBoundsException.
        int offset = index * 3 + 2;
        tabs[offset] = (short) ((tabs[offset] & 0xFF00) | (kind & 0xFF));
    }
}
