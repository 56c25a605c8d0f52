package emo.wp.model;

import emo.doc.model.Document2;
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
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.find.FindUtility;
import emo.wp.funcs.list.BNUtility;

/**
 * Builds human-readable descriptions of attribute arrays by turning each known key into a
 * localized label and appending the pieces with ", " separators.
 */
public class AttributeTextBuilder extends AttributeUtils {

    /**
     * Returns the description for a packed attribute array; null, empty or sub-triple input yields
     * the auto-update label when mode is 3 and an empty string otherwise. Mode -1 and a present
     * paragraph style make "off" values visible; modes 0 and 2 name the base paragraph font.
     */
    public static String describeAttributes(short[] attrs, int mode, Document2 doc) {
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        String empty = "";
        if (attrs != null && attrs.length != 0) {
            if (attrs.length < 3) {
                return mode == 3 ? "".concat(ResourceStrings.styleAutoUpdate) : empty;
            }
            boolean debugMode = AppSettings.isDebugMode();
            short[] styleAttrs = new short[0];

            // attributes are stored as triples: key, then the value split over two shorts;
            // the paragraph style (-307) starts the description
            String text = "";
            boolean hasStyle = false;
            for (int k = 0; k < attrs.length; k += 3) {
                short key = attrs[k];
                // Each triple's two value shorts are recombined into one int; Integer.MIN_VALUE
                // means unset and -2147483647 means inherited or automatic throughout this method.
                int value = packToInt(attrs[k + 1], attrs[k + 2]);
                if (key != -307) {
                    continue;
                }
                // Only the first -307 triple is considered because the loop breaks after it, even
                // when it yields no text.
                if (value == Integer.MIN_VALUE && (mode == 0 || mode == 2)) {
                    text = "".concat(ResourceStrings.baseParagraphFont).concat(" + ");
                } else if (value == Integer.MIN_VALUE && mode == -1) {
                    text = "".concat(ResourceStrings.defaultParagraphFont + " + ");
                } else if (value >= 0) {
                    String styleName;
                    // getStyleName is called twice; a null name falls back to a generic label
                    // chosen by mode rather than dropping the prefix.
                    if (attributeStyleManager.getStyleName(value) == null) {
                        styleName = new StringBuilder()
                                .append(mode != 0 && mode != 2 ? ResourceStrings.normalText
                                        : ResourceStrings.defaultParagraphFont)
                                .append(" + ").toString();
                    } else {
                        styleName = attributeStyleManager.getStyleName(value) + " + ";
                    }
                    text = "".concat(styleName);
                    // hasStyle gates every later comparison against the style's own attributes, so
                    // it is set only for a real non-negative style index.
                    hasStyle = true;
                }
                break;
            }

            int styleIndex;
            if (hasStyle) {
                // Rereading the value through getAttrValue returns the -307 entry that hasStyle
                // was derived from.
                styleIndex = getAttrValue(attrs, -307);
                styleAttrs = attributeStyleManager.getStyle(styleIndex);
            } else {
                styleIndex = -1;
            }

            // look for border attributes (47 top, 48 bottom, 49 left, 50 right, 153, 151)
            boolean hasBorder = false;
            boolean hasBorderLine = false;
            // -2147483647 here doubles as "no border index found"; the box-border branch later
            // refuses to run while it still holds this value.
            int borderIndex = -2147483647;
            for (int k = 0; k < attrs.length; k += 3) {
                short key = attrs[k];
                int value = packToInt(attrs[k + 1], attrs[k + 2]);
                // Keys 47 to 50 and 153 are the per-side borders; 151 joins them only to detect
                // inherited borders.
                if (key == 47 || key == 48 || key == 49 || key == 50 || key == 153 || key == 151) {
                    if (value == -2147483647) {
                        // An inherited 151 counts as a border only when the style itself defines a
                        // side border, so styles without borders add no border title.
                        if (key == 151 && (mode == -1 || hasStyle)
                                && (hasAttrSafe(styleAttrs, 47) || hasAttrSafe(styleAttrs, 48)
                                        || hasAttrSafe(styleAttrs, 49) || hasAttrSafe(styleAttrs, 50)
                                        || hasAttrSafe(styleAttrs, 153))) {
                            hasBorder = true;
                        }
                    } else {
                        // 268435478 selects the border table in the attribute library; the same
                        // code is used for every border lookup below.
                        short[] border = attributeStyleManager.getLib().getAttrArray(268435478, value);
                        if (border != null && border.length != 0) {
                            // value is never -2147483647 inside this else branch, so this
                            // condition is always false and the else path always runs, taking
                            // borderIndex from key 47.
                            if (hasStyle && value == -2147483647 && !hasAttrSafe(styleAttrs, 47)
                                    && !hasAttrSafe(styleAttrs, 48) && !hasAttrSafe(styleAttrs, 49)
                                    && !hasAttrSafe(styleAttrs, 50) && !hasAttrSafe(styleAttrs, 153)) {
                                hasBorderLine = true;
                                borderIndex = -2147483647;
                            } else {
                                borderIndex = getAttrValue(attrs, 47);
                                hasBorderLine = true;
                            }
                            hasBorder = true;
                            // The scan stops at the first side that resolves to a non-empty
                            // border, so borderIndex is fixed by that point.
                            break;
                        }
                        // An unresolved or empty border entry still marks hasBorder, so the border
                        // section runs even when no line can be printed.
                        hasBorder = true;
                    }
                }
            }

            String borderText;
            if (hasBorder) {
                boolean styleHasTop = false;
                boolean styleHasBottom = false;
                boolean styleHasLeft = false;
                boolean styleHasRight = false;
                boolean styleHasBetween = false;
                if (hasStyle) {
                    // Records which sides the paragraph style defines so that explicit "none"
                    // values on the paragraph are reported only when they override a styled side.
                    for (int k = 0; k < styleAttrs.length; k += 3) {
                        short key = styleAttrs[k];
                        int value = packToInt(styleAttrs[k + 1], styleAttrs[k + 2]);
                        if ((key == 47 || key == 48 || key == 49 || key == 50 || key == 153 || key == 151)
                                && value != Integer.MIN_VALUE) {
                            short[] border = attributeStyleManager.getLib().getAttrArray(268435478, value);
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
                // The title is compared against later to detect that no side text was appended at
                // all.
                String title = "".concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[89].concat(": "));
                short[] borderSetting = attributeStyleManager.getBorderSetting(new SimpleAttributeSet(attrs));
                // An empty but non-null setting is treated like an inherited value, letting "none"
                // be reported for styled sides.
                boolean emptyBorderSetting = borderSetting != null && borderSetting.length == 0;

                boolean hasDistance = false;
                int topDistanceValue = (int) attributeStyleManager.getBorderDistanceTop(borderSetting, true);
                String topDistance = "";
                // Distances of 1 on top and bottom and 4 on left and right are left out as the
                // usual defaults; only other positive values are shown, and any shown value blocks
                // the shadow and box summaries.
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

                // A shadowed border with no custom distances is summarised as a single shadow box
                // instead of per-side entries.
                if (borderSetting != null && borderSetting.length > 0
                        && attributeStyleManager.getBorderHasShadow(borderSetting) && !hasDistance) {
                    short[] border = attributeStyleManager.getLib().getAttrArray(268435478, borderIndex);
                    // When the paragraph's own index resolves to nothing, the style's first
                    // resolvable side border is used, still keyed by the style's key 47.
                    if ((border == null || border.length == 0) && hasStyle) {
                        // take the border from the paragraph style instead
                        for (int k = 0; k < styleAttrs.length; k += 3) {
                            short key = styleAttrs[k];
                            int value = packToInt(styleAttrs[k + 1], styleAttrs[k + 2]);
                            if (value != Integer.MIN_VALUE) {
                                short[] styleBorder = attributeStyleManager.getLib().getAttrArray(268435478, value);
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
                    short[] shadowBorder = attributeStyleManager.getLib().getAttrArray(268435478, borderIndex);
                    // Without hasBorderLine nothing resolved to a drawable line, so the border is
                    // reported as the "none" setting.
                    if (shadowBorder != null && hasBorderLine) {
                        String all = title.concat(WpmodelObj.NAME_BORDER_SETTING[1]).concat(": ").concat("( ")
                                .concat(ResourceStrings.borderWithShading);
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
                    String rightText = "";
                    String bottomText = "";
                    String leftText = "";
                    String topText = "";
                    String betweenText = "";
                    // Each side is described at most once per key; a later triple for the same key
                    // overwrites the side text because side starts from the previous text only to
                    // keep its prefix.
                    for (int k = 0; k < attrs.length; k += 3) {
                        short key = attrs[k];
                        int value = packToInt(attrs[k + 1], attrs[k + 2]);
                        switch (key) {
                            case 47: {
                                // Explicit borders need hasBorderLine as well, so sides found
                                // after the first-scan break are still printed only when some
                                // border resolved.
                                if (value >= 0 && hasBorderLine) {
                                    short[] border = attributeStyleManager.getLib().getAttrArray(268435478, value);
                                    if (border == null) {
                                        break;
                                    }
                                    String side = topText.concat(WpmodelObj.BORDERSIDE[0]).concat(": ").concat("( ");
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
                                    if (topDistance.length() > 0) {
                                        side = side.concat(", ").concat(ResourceStrings.distanceFromNormalText)
                                                .concat(": ").concat(topDistance);
                                    }
                                    topText = side.concat(" ), ");
                                    break;
                                }
                                // Top and bottom group the && conditions differently from left,
                                // right and between: here either the sentinel or an empty setting
                                // suffices, while those sides need a styled side and then either.
                                if (styleHasTop && (value == -2147483647 || emptyBorderSetting)) {
                                    topText = topText.concat(WpmodelObj.BORDERSIDE[0]).concat(": ").concat("( ")
                                            .concat(WpmodelObj.NAME_BORDER_SETTING[0]).concat(" ), ");
                                }
                                break;
                            }
                            case 48: {
                                String side;
                                if (value >= 0 && hasBorderLine) {
                                    short[] border = attributeStyleManager.getLib().getAttrArray(268435478, value);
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
                                    short[] border = attributeStyleManager.getLib().getAttrArray(268435478, value);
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
                                    short[] border = attributeStyleManager.getLib().getAttrArray(268435478, value);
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
                                    short[] border = attributeStyleManager.getLib().getAttrArray(268435478, value);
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
                        short[] border = attributeStyleManager.getLib().getAttrArray(268435478, borderIndex);
                        String all = title.concat(WpmodelObj.NAME_BORDER_SETTING[1]).concat(": ").concat("( ");
                        borderText = (attributeStyleManager.getBorderLineType(border) >= 0
                                ? all.concat(WpmodelObj.NAME_BORDER_STYLE[attributeStyleManager.getBorderLineType(border)])
                                : all).concat(", ")
                                .concat(FormatUtil.colorName(attributeStyleManager.getBorderColor(border)))
                                .concat(", ").concat(Float.toString(attributeStyleManager.getBorderWidth(border)))
                                .concat(MeasureUtil.getDefaultUnitLabel()).concat(" ), ");
                    } else {
                        borderText = title.concat(topText).concat(bottomText).concat(leftText).concat(rightText)
                                .concat(betweenText);
                        // When no side text was added the border description collapses to empty
                        // rather than a bare title.
                        if (borderText.equals(WpmodelObj.ATTRIBUTE_KEY_NAMES[89].concat(": "))) {
                            borderText = "";
                        }
                    }
                }
            } else {
                borderText = "";
            }

            // One flag per text-data category, so each category label appears once however many of
            // its keys occur; only indices 0 to 5 are used.
            boolean[] textDataShown = new boolean[7];
            boolean fontSizeShown = false;
            String textData = "";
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
                        // Whole values of 0 or 1 are skipped, so stored values from -199 to 199
                        // print nothing.
                        int wholePart = value / 100;
                        if (wholePart != 0 && wholePart != 1) {
                            // Stored in hundredths; 1250 becomes 12.5, which is shown as a number
                            // with the unit when no named size matches it.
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
                        if (value == Integer.MIN_VALUE) {
                            text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[220]).concat(": ")
                                    .concat(WpmodelObj.NAME_BORDER_SETTING[0]).concat(", ");
                        } else if (value == -2147483647) {
                            // The inherited automatic colour is shown only for mode -1 or styled
                            // paragraphs, matching how other "off" values are hidden.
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
                            text = text.concat(ResourceStrings.noInfo.concat("\u5e26\u5708\u5b57\u7b26")).concat(", ");
                        } else {
                            text = text.concat("\u5e26\u5708\u5b57\u7b26").concat(", ");
                        }
                        break;
                    case -279:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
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
                        // Both sentinels fall through to the "none" label; non-negative values
                        // print the resolved border, and other negatives print nothing.
                        if (value != Integer.MIN_VALUE && value != -2147483647) {
                            if (value >= 0) {
                                short[] border = attributeStyleManager.getLib().getAttrArray(268435478, value);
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
                        if (value >= 0) {
                            // 268435479 selects the shading table; a negative pattern index means
                            // no shading and adds nothing.
                            short[] shading = attributeStyleManager.getLib().getAttrArray(268435479, value);
                            if (attributeStyleManager.getShadingIndex(shading) < 0) {
                                break;
                            }
                            // Pattern index 0 is solid fill, so only the background colour is
                            // listed; other patterns also list the foreground.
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
                        short[] tabs = (short[]) attributeStyleManager.getLib().getEntry(536870969, value);
                        short[] tabset;
                        String tabsInfo;
                        // With a styled paragraph the tab list is merged with the style's tab
                        // positions before description so inherited stops are included.
                        if (styleIndex >= 0
                                && (tabset = attributeStyleManager.getTabset(new SimpleAttributeSet(styleAttrs))) != null
                                && tabset.length != 0) {
                            // tab stops inherited from the paragraph style
                            int count = AttributeUtils.getTabCount(tabset);
                            float[] positions = new float[count];
                            for (int n = 0; n < count; n++) {
                                positions[n] = AttributeUtils.getTabPosition(tabset, n);
                            }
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
                            short[] shading = attributeStyleManager.getLib().getAttrArray(268435479, value);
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
                        String name = WpmodelObj.ATTRIBUTE_KEY_NAMES[key == -327 ? 71 : 72];
                        // the lowest bit marks a value given in characters
                        if ((value & 1) == 0 && (value != 0 || !AppSettings.isCharUnitDefault())) {
                            if (debugMode) {
                                // Debug mode prints pixels: for 2400, 2400 >> 1 = 1200, which is
                                // 12 points, and 12 * 1.3333536 + 0.5 truncates to 16.
                                float points = (value >> 1) / 100.0F;
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitLabel()).concat(", ");
                                break;
                            }
                            // Zero or negative indents are hidden unless mode is -1 or a style is
                            // present, so unstyled paragraphs omit default values.
                            if (value <= 0 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, MeasureUtil.pointsToUnit((value >> 1) / 100.0F)))
                                    .concat(MeasureUtil.getUnitLabel()).concat(", ");
                        } else {
                            if (debugMode) {
                                float points = MeasureUtil.charsToPoints((value >> 1) / 100.0F);
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitLabel()).concat(", ");
                                break;
                            }
                            // In character units the bare marker value 1 encodes zero, so values
                            // up to 1 are treated as empty.
                            if (value <= 1 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, (value >> 1) / 100.0F))
                                    .concat(MeasureUtil.getCharUnitLabel()).concat(", ");
                        }
                        break;
                    }
                    case -325: {
                        // A first-line value equal to the style's, ignoring the unit bit, is
                        // skipped because it adds nothing over the style.
                        if (value == Integer.MIN_VALUE || (hasStyle && attributeStyleManager.getAttribute(
                                new SimpleAttributeSet(styleAttrs), -325) >> 1 == value >> 1)) {
                            break;
                        }
                        // Positive values use the first-line label and negative ones the hanging
                        // label; zero in mode -1 or styled paragraphs uses the first-line label.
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
                                // Math.abs(value) <= 0 is true only for zero, which is then hidden
                                // for unstyled paragraphs outside mode -1.
                                if (Math.abs(value) <= 0 && mode != -1 && !hasStyle) {
                                    break;
                                }
                                text = text.concat(FontSizeUtil.formatNumber(2,
                                        MeasureUtil.pointsToUnit(Math.abs(value >> 1) / 100.0F)))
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
                                        .concat(MeasureUtil.getCharUnitLabel()).concat(", ");
                                break;
                            }
                            points = MeasureUtil.charsToPoints(Math.abs(value >> 1) / 100.0F);
                        }
                        text = text.concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                .concat(MeasureUtil.getPixelUnitLabel()).concat(", ");
                        break;
                    }
                    case -324: {
                        if (value == Integer.MIN_VALUE || (hasStyle && attributeStyleManager.getAttribute(
                                new SimpleAttributeSet(styleAttrs), -324) >> 1 == value >> 1)) {
                            break;
                        }
                        String name = WpmodelObj.ATTRIBUTE_KEY_NAMES[73];
                        // Automatic spacing replaces the numeric amount entirely.
                        if (attributeStyleManager.getParaIsBeforeSpaceAuto(new SimpleAttributeSet(attrs))) {
                            text = text.concat(name).concat(": ").concat(ResourceStrings.autoSpace).concat(", ");
                            break;
                        }
                        // Unlike indents, this spacing uses the default unit for points and the
                        // line unit for the unit-bit case.
                        if ((value & 1) == 0 && (value != 0 || !AppSettings.isCharUnitDefault())) {
                            if (debugMode) {
                                float points = (value >> 1) / 100.0F;
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitLabel()).concat(", ");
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
                                        .concat(MeasureUtil.getPixelUnitLabel()).concat(", ");
                                break;
                            }
                            // This branch checks <= 0 while after-spacing checks <= 1, so a
                            // before-spacing value of 1 is printed as zero lines.
                            if (value <= 0 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, (value >> 1) / 100.0F))
                                    .concat(MeasureUtil.getLineUnitLabel()).concat(", ");
                        }
                        break;
                    }
                    case -323: {
                        if (value == Integer.MIN_VALUE || (hasStyle && attributeStyleManager.getAttribute(
                                new SimpleAttributeSet(styleAttrs), -323) >> 1 == value >> 1)) {
                            break;
                        }
                        String name = WpmodelObj.ATTRIBUTE_KEY_NAMES[74];
                        if (attributeStyleManager.getParaIsAfterSpaceAuto(new SimpleAttributeSet(attrs))) {
                            text = text.concat(name).concat(": ").concat(ResourceStrings.autoSpace).concat(", ");
                            break;
                        }
                        if ((value & 1) == 0 && (value != 0 || !AppSettings.isCharUnitDefault())) {
                            if (debugMode) {
                                float points = (value >> 1) / 100.0F;
                                text = text.concat(name).concat(": ")
                                        .concat(FontSizeUtil.formatNumber(2, (int) (points * 1.3333536F + 0.5)))
                                        .concat(MeasureUtil.getPixelUnitLabel()).concat(", ");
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
                                        .concat(MeasureUtil.getPixelUnitLabel()).concat(", ");
                                break;
                            }
                            if (value <= 1 && mode != -1 && !hasStyle) {
                                break;
                            }
                            text = text.concat(name).concat(": ")
                                    .concat(FontSizeUtil.formatNumber(2, (value >> 1) / 100.0F))
                                    .concat(MeasureUtil.getLineUnitLabel()).concat(", ");
                        }
                        break;
                    }
                    case -322:
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[75]).concat(": ")
                                .concat(WpmodelObj.LINE_SPACE[value]).concat(", ");
                        break;
                    case -321: {
                        if (value == Integer.MIN_VALUE || value < 0) {
                            break;
                        }
                        int spacingType = getAttrValue(attrs, -322);
                        // Line spacing types 3 and 4 are absolute amounts in the default unit; all
                        // other types are multiples. The value is in hundredths, so 150 reads as
                        // 1.5.
                        text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[76]).concat(": ")
                                .concat(FontSizeUtil.formatNumber(2, value / 100.0F))
                                .concat(spacingType != 3 && spacingType != 4 ? MeasureUtil.getMultipleLabel()
                                        : MeasureUtil.getDefaultUnitLabel())
                                .concat(", ");
                        break;
                    }
                    case -320: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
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
                                    text = text.concat(ResourceStrings.autoAdjustRightIndent).concat(", ");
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
                        // Same scheme with mask bits 0x40 to 0x800 paired with value bits 1 to
                        // 0x20; a set flag is shown only when the style lacks it and a cleared one
                        // only when the style has it.
                        if ((value & 0x40) != 0) {
                            if ((value & 1) == 1) {
                                if (!isolatedParaControl) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[81]).concat(", ");
                                }
                            } else if (isolatedParaControl) {
                                text = text.concat(ResourceStrings.noWidowControl).concat(", ");
                            }
                        }
                        if ((value & 0x80) != 0) {
                            if ((value & 2) == 2) {
                                if (!inSamePageWithNextPara) {
                                    text = text.concat(WpmodelObj.ATTRIBUTE_KEY_NAMES[83]).concat(", ");
                                }
                            } else if (inSamePageWithNextPara) {
                                text = text.concat(ResourceStrings.noKeepWithNext).concat(", ");
                            }
                        }
                        if ((value & 0x100) != 0) {
                            if ((value & 4) == 4) {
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
                        // Same mask-and-value pairing as the pagination flags, drawing labels from
                        // the paragraph Chinese-setting tables.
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
                        text = text.concat(WpmodelObj.ATTRIBUTE_PARA_CHINESESETTING[6]).concat(": ")
                                .concat(WpmodelObj.WORDALIGNMENT[value]).concat(", ");
                        break;
                    case -306:
                    case -305: {
                        if (value == Integer.MIN_VALUE) {
                            break;
                        }
                        String name = WpmodelObj.ATTRIBUTE_KEY_NAMES[key == -306 ? 3 : 4];
                        // The low bit is the on flag; an explicit off is shown only for mode -1 or
                        // styled paragraphs.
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
                            text = text.concat((key == -304 ? WpmodelObj.ATTRIBUTE_KEY_NAMES[2]
                                    : "\u590d\u6742\u6587\u79cd\u5b57\u53f7").concat(": "));
                            // Sizes are stored in thousandths of a point: 10500 becomes 10.5.
                            float size = value / 1000.0F;
                            boolean named = false;
                            // With Chinese size names enabled an exact match in the size table
                            // prints its name instead of the number; float equality means only
                            // exact table values match.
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
                        // Shadow and hollow are independent bits, while emboss and engrave share
                        // the low nibble values 4 and 8.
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
                        // Whole multiples of 100 print as integers, so 200 gives "2" and 250 gives
                        // "2.5"; the sign goes into the direction label, not the number.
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
                        // Position magnitude is always formatted to two decimals, unlike spacing
                        // above.
                        String amount = FontSizeUtil.formatNumber(2, Math.abs(value) / 100.0F);
                        text = position.concat(amount).concat(MeasureUtil.getDefaultUnitLabel()).concat(", ");
                        break;
                    }
                    default:
                        break;
                }
            }
            // Border text is appended after all per-key text and before text-data categories, so
            // the order in the result is style name, key descriptions, borders, text data.
            if (hasBorder) {
                text = text.concat(borderText);
            }
            if (textData.length() > 0) {
                text = text.concat(textData);
            }
            // Mode 3 keeps the trailing ", " so the auto-update label reads as one more item;
            // every other mode trims it instead.
            if (mode == 3) {
                text = text.concat(ResourceStrings.styleAutoUpdate);
            } else if (text.length() > 2) {
                // drop the trailing ", "
                text = text.substring(0, text.length() - 2);
            }
            // A single-triple array keyed -271 gets the base paragraph font label appended after
            // any trimming, so it is never stripped with the trailing separator.
            return attrs.length == 3 && attrs[0] == -271 ? text.concat(ResourceStrings.baseParagraphFont) : text;
        }
        return mode == 3 ? "".concat(ResourceStrings.styleAutoUpdate) : "";
    }
}
