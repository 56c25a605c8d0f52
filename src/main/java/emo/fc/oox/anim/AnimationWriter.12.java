package emo.fc.oox.anim;
import emo.pg.model.shape.TextAnimation;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * PPTX 动画参数写入器
 *
 * <p>负责将效果值、set 节点和 animScale 节点转换为 DrawingML XML。</p>
 */
public class AnimationWriter {
    private int idCounter;
    private AnimationContext context;
    private Namespace presentationNs;
    private Namespace drawingNs;

    /**
     * Picks a timing table by the animation's start index. The comparison is exact on the float,
     * so only 0, 1, 2, 3 and 4 match; any other value, including a fractional one, returns an
     * empty string.
     */
    private String getDurationValue(TextAnimation animation, int animationType, boolean isDuration) {
        float y = animation.getStartIndexValue();

        if (y == 0.0F) {
            return getDurationValue_0_start(animationType, isDuration);
        }
        if (y == 1.0F) {
            return getDurationValue_1_start(animationType, isDuration);
        }
        if (y == 2.0F) {
            return getDurationValue_2_start(animationType, isDuration);
        }
        if (y == 3.0F) {
            return getDurationValue_3_start(animationType, isDuration);
        }
        if (y == 4.0F) {
            return getDurationValue_4_start(animationType, isDuration);
        }
        // An empty string here goes straight to the caller, so callers writing it as an attribute
        // get an empty value.
        return "";
    }

    /**
     * Timing value for start index 0.
     */
    private String getDurationValue_0_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                // Type 1 never has a delay: every start-index table returns "0" here, so only its
                // duration changes with the start index.
                return (isDuration) ? "4555" : "0";

            case 2:
                return (isDuration) ? "445" : "4555";

            case 3:
                return (isDuration) ? "1660" : "0";

            case 4:
                return "1660";

            case 5:
                return (isDuration) ? "830" : "3310";

            case 6:
                return (isDuration) ? "410" : "4140";

            case 7:
                return (isDuration) ? "450" : "4550";
        }
        return value;
    }

    /**
     * Same layout as the start-index-0 table with smaller values. Type 2 adds up to 3000 (267 +
     * 2733) and type 7 to 3000 (270 + 2730).
     */
    private String getDurationValue_1_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                return (isDuration) ? "2733" : "0";

            case 2:
                return (isDuration) ? "267" : "2733";

            case 3:
                return (isDuration) ? "996" : "0";

            case 4:
                return "996";

            case 5:
                return (isDuration) ? "498" : "1986";

            case 6:
                return (isDuration) ? "246" : "2484";

            case 7:
                return (isDuration) ? "270" : "2730";
        }
        return value;
    }

    /**
     * Same layout. Type 2 adds up to 2000 (178 + 1822) and type 7 to 2000 (180 + 1820).
     */
    private String getDurationValue_2_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                return (isDuration) ? "1822" : "0";

            case 2:
                return (isDuration) ? "178" : "1822";

            case 3:
                return (isDuration) ? "664" : "0";

            case 4:
                return "664";

            case 5:
                return (isDuration) ? "332" : "1324";

            case 6:
                return (isDuration) ? "164" : "1656";

            case 7:
                return (isDuration) ? "180" : "1820";
        }
        return value;
    }

    /**
     * Same layout. Type 2 adds up to 1000 (89 + 911) and type 7 to 1000 (90 + 910).
     */
    private String getDurationValue_3_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                return (isDuration) ? "911" : "0";

            case 2:
                return (isDuration) ? "89" : "911";

            case 3:
                return (isDuration) ? "332" : "0";

            case 4:
                return "332";

            case 5:
                return (isDuration) ? "166" : "662";

            case 6:
                return (isDuration) ? "82" : "828";

            case 7:
                return (isDuration) ? "90" : "910";
        }
        return value;
    }

    /**
     * Same layout. Type 2 adds up to 500 (45 + 455) and type 7 to 500 (45 + 455).
     */
    private String getDurationValue_4_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                return (isDuration) ? "455" : "0";

            case 2:
                return (isDuration) ? "45" : "455";

            case 3:
                return (isDuration) ? "166" : "0";

            case 4:
                return "166";

            case 5:
                return (isDuration) ? "83" : "331";

            case 6:
                return (isDuration) ? "41" : "414";

            case 7:
                return (isDuration) ? "45" : "455";
        }
        return value;
    }

    /**
     * Adds one val child under paramNode and fills it according to animationType and paramIndex
     * (1-based). A combination with no matching branch leaves val empty, or leaves an empty strVal
     * for types 2 and 4. Any exception is printed and swallowed, so a partly built val can stay in
     * the tree.
     */
    private void writeParamValue(Element paramNode, int animationType, TextAnimation animation, int paramIndex) {
        try {
            // The val element is added before the type is checked, so every call leaves a val
            // node, even for the default branch.
            Element valNode = paramNode.addElement(new QName("val", presentationNs));
            int directionFlag = animation.getCurrentFlag();
            Element strValNode;
            Element fltValNode;
            switch (animationType) {
                case 2:
                case 4:
                    // the strVal node is written even when no value follows
                    strValNode = valNode.addElement(new QName("strVal", presentationNs));
                    // A direction flag outside 0 to 7 stops before any attribute is written. The
                    // same happens when paramIndex is neither 1 nor 2.
                    if (directionFlag < 0 || directionFlag > 7) {
                        break;
                    }
                    if (paramIndex == 1) {
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 2) {
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Ignores paramIndex: every call writes "hidden".
                case 11:
                    strValNode = valNode.addElement(new QName("strVal", presentationNs));
                    strValNode.addAttribute("val", "hidden");
                    break;

                // Only the second parameter gets a value; parameter 1 and all others leave val
                // empty.
                case 20:
                    if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    }
                    break;

                case 21:
                case 22:
                case 28:
                case 44:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    }
                    break;

                // For the first two parameters the value depends on the direction flag: 0 gives
                // width and height, 1 to 4 give x and y. Any other flag leaves val empty.
                case 23:
                    if (paramIndex == 1) {
                        if (directionFlag == 0) {
                            strValNode = valNode.addElement(new QName("strVal", presentationNs));
                            strValNode.addAttribute("val", "ppt_w");
                        } else if (directionFlag >= 1 && directionFlag <= 4) {
                            strValNode = valNode.addElement(new QName("strVal", presentationNs));
                            strValNode.addAttribute("val", "ppt_x");
                        }
                    } else if (paramIndex == 2) {
                        if (directionFlag == 0) {
                            strValNode = valNode.addElement(new QName("strVal", presentationNs));
                            strValNode.addAttribute("val", "ppt_h");
                        } else if (directionFlag >= 1 && directionFlag <= 4) {
                            strValNode = valNode.addElement(new QName("strVal", presentationNs));
                            strValNode.addAttribute("val", "ppt_y");
                        }
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    }
                    break;

                case 24:
                case 25:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 3) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    }
                    break;

                case 26:
                case 27:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Parameter 3 reads the current flag again. A flag of exactly 1 gives ppt_x; any
                // other value, including out-of-range ones, gives ppt_y.
                case 29:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        if (animation.getCurrentFlag() == 1) {
                            strValNode.addAttribute("val", "ppt_x");
                        } else {
                            strValNode.addAttribute("val", "ppt_y");
                        }
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Any paramIndex other than 1 yields ppt_y, including indices above 2.
                case 30:
                case 31:
                case 33:
                    strValNode = valNode.addElement(new QName("strVal", presentationNs));
                    if (paramIndex == 1) {
                        strValNode.addAttribute("val", "ppt_x");
                    } else {
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Ignores paramIndex and always writes the fixed colour 000000 in the drawing
                // namespace under clrVal.
                case 32:
                    Element colorValNode = valNode
                            .addElement(new QName("clrVal", presentationNs))
                            .addElement(new QName("srgbClr", drawingNs));
                    colorValNode.addAttribute("val", "000000");
                    break;

                // Only even parameters 2 and 4 get a value; odd parameters leave val empty.
                case 34:
                    if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Parameters 3 to 6 intentionally get no value here; only 1, 2 and 7 are filled.
                case 35:
                    if ((paramIndex == 1) || (paramIndex == 2)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 7) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 37:
                    if ((paramIndex == 1) || (paramIndex == 2)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if ((paramIndex == 5) || (paramIndex == 6)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 7) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    }
                    break;

                case 38:
                    if (paramIndex == 1) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    } else if ((paramIndex == 2) || (paramIndex == 4)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if ((paramIndex == 3) || (paramIndex == 5)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 40:
                case 50:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 41:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    }
                    break;

                case 42:
                    if (paramIndex == 1) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 45:
                    if (paramIndex == 1) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 46:
                    if (paramIndex == 1) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    }
                    break;

                case 47:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Chooses the value by the current flag, not by paramIndex, so every parameter of
                // one animation gets the same value. Flags other than 0 and 1 leave val empty.
                case 49:
                    int currentFlag = animation.getCurrentFlag();
                    if (currentFlag == 0) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (currentFlag == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    }
                    break;

                case 51:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        // The value is the expression string "ppt_y-1", written as text, not a
                        // number.
                        strValNode.addAttribute("val", "ppt_y-1");
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes a set behaviour whose cTn takes the next id from idCounter. Type 39 sets "xshear" to
     * "-1.0", with its duration and delay from getEndValue. Every other type sets "fill.type" to
     * "solid" and uses the shared duration.
     */
    private void writeSetAnimation(Element behaviorNode, int animationType, TextAnimation animation, String shapeId) {
        try {
            Element setNode = behaviorNode.addElement(new QName("set", presentationNs));
            Element behaviorNode1 = setNode.addElement(new QName("cBhvr", presentationNs));
            Element commonNode = behaviorNode1.addElement(new QName("cTn", presentationNs));
            // The post-increment keeps the ids unique across every node this writer emits; an id
            // is used up even if a later step throws.
            commonNode.addAttribute("id", Integer.toString(this.idCounter++));

            if (animationType == 39) {
                String dur = getEndValue(animation, true);
                commonNode.addAttribute("dur", dur);
                dur = getEndValue(animation, false);
                // The second getEndValue call reuses dur as the delay value passed to the delay
                // condition.
                addDelayCondition(commonNode, dur);
            } else {
                commonNode.addAttribute("dur", getDuration(animation));
            }
            // The target must be written before attrNameLst so the children of cBhvr come out in
            // that order.
            writeShapeTarget(behaviorNode1, animation, shapeId);
            Element attrNameLstNode = behaviorNode1.addElement(new QName("attrNameLst", presentationNs));
            Element attrNameNode = attrNameLstNode.addElement(new QName("attrName", presentationNs));
            String fill = (animationType == 39) ? "xshear" : "fill.type";
            attrNameNode.addText(fill);

            Element toNode = setNode.addElement(new QName("to", presentationNs));
            Element strValNode = toNode.addElement(new QName("strVal", presentationNs));
            String value = (animationType == 39) ? "-1.0" : "solid";
            strValNode.addAttribute("val", value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes an animScale node. The first switch sets the timing on cTn; the second switch writes
     * the from, to or by values. Cases that return early skip the shared y attribute at the end.
     */
    private void writeScaleAnimation(Element expandNode, int animationType, TextAnimation animation, String shapeId, int paramIndex) {
        try {
            // Default y for the shared tail. Only type 16 keeps it, giving by x=105000 and
            // y=105000. Types 0 (frame 0) and 25 replace it with 100000.
            String value = "105000";
            Element animScaleNode = expandNode.addElement(new QName("animScale", presentationNs));
            Element behaviorNode = animScaleNode.addElement(new QName("cBhvr", presentationNs));
            Element commonNode = behaviorNode.addElement(new QName("cTn", presentationNs));
            commonNode.addAttribute("id", Integer.toString(this.idCounter++));
            // Delay passed to addDelayCondition for types 14 and 25, so they start without a
            // delay. Type 26 replaces it with its own timing value.
            String dur = "0";
            switch (animationType) {
                case 14:
                    commonNode.addAttribute("dur", computeDuration(animation));
                    commonNode.addAttribute("accel", "50000");
                    commonNode.addAttribute("autoRev", "1");
                    commonNode.addAttribute("fill", "hold");
                    // The time filter maps progress 0 to 0 and reaches full value at one third,
                    // then holds at 1 until the end.
                    commonNode.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                    addDelayCondition(commonNode, dur);
                    break;

                case 16:
                    commonNode.addAttribute("dur", computeDuration(animation));
                    commonNode.addAttribute("autoRev", "1");
                    commonNode.addAttribute("fill", "hold");
                    break;

                case 25:
                    commonNode.addAttribute("dur", getDuration(animation));
                    commonNode.addAttribute("autoRev", "1");
                    commonNode.addAttribute("fill", "hold");
                    addDelayCondition(commonNode, dur);
                    break;

                case 26:
                    commonNode.addAttribute("dur", getTimingValue(animation, paramIndex, true));
                    commonNode.addAttribute("fill", "hold");
                    dur = getTimingValue(animation, paramIndex, false);
                    addDelayCondition(commonNode, dur);
                    break;

                default:
                    commonNode.addAttribute("dur", getDuration(animation));
                    commonNode.addAttribute("fill", "hold");
                    break;
            }
            writeShapeTarget(behaviorNode, animation, shapeId);
            Element valNode;

            // Types 0, 16 and 25 fall through to the shared y attribute. Every other type either
            // returns or, in the default branch, writes no values at all.
            switch (animationType) {
                case 0:
                    valNode = animScaleNode.addElement(new QName("by", presentationNs));
                    int frameIndex = animation.getFrameIndex();
                    // Frame 0 sets x from the timing and then falls through to y=100000. Frames 1
                    // and 2 write their own y and return. Any other frame returns with the by node
                    // left without attributes.
                    if (frameIndex == 0) {
                        addTimeAttribute(valNode, "x", animation);
                    } else if (frameIndex == 1) {
                        valNode.addAttribute("x", "100000");
                        addTimeAttribute(valNode, "y", animation);
                        return;
                    } else if (frameIndex == 2) {
                        addTimeAttribute(valNode, "x", animation);
                        addTimeAttribute(valNode, "y", animation);
                        return;
                    } else {
                        return;
                    }
                    value = "100000";
                    break;

                case 14:
                    Element fromNode = animScaleNode.addElement(new QName("from", presentationNs));
                    fromNode.addAttribute("x", "100000");
                    fromNode.addAttribute("y", "100000");
                    Element toNode = animScaleNode.addElement(new QName("to", presentationNs));
                    toNode.addAttribute("x", "100000");
                    toNode.addAttribute("y", "140000");
                    // Grows only vertically, from 100% to 140%. Together with autoRev set above,
                    // it plays back to 100%.
                    return;

                case 16:
                    valNode = animScaleNode.addElement(new QName("by", presentationNs));
                    valNode.addAttribute("x", "105000");
                    break;

                case 25:
                    valNode = animScaleNode.addElement(new QName("to", presentationNs));
                    valNode.addAttribute("x", "80000");
                    value = "100000";
                    break;

                case 26:
                    // Three stages of one effect: 1 squashes y down to 5000, 2 grows from there to
                    // x=120000 and y=150000, and 3 holds at that size. Any other paramIndex adds
                    // no value node.
                    if (paramIndex == 1) {
                        Element startNode = animScaleNode.addElement(new QName("from", presentationNs));
                        Element endNode = animScaleNode.addElement(new QName("to", presentationNs));
                        startNode.addAttribute("x", "100000");
                        startNode.addAttribute("y", "100000");
                        endNode.addAttribute("x", "100000");
                        endNode.addAttribute("y", "5000");
                    } else if (paramIndex == 2) {
                        Element startNode = animScaleNode.addElement(new QName("from", presentationNs));
                        Element endNode = animScaleNode.addElement(new QName("to", presentationNs));
                        startNode.addAttribute("x", "100000");
                        startNode.addAttribute("y", "5000");
                        endNode.addAttribute("x", "120000");
                        endNode.addAttribute("y", "150000");
                    } else if (paramIndex == 3) {
                        valNode = animScaleNode.addElement(new QName("to", presentationNs));
                        value = "150000";
                        valNode.addAttribute("x", "120000");
                        valNode.addAttribute("y", value);
                    }
                    return;

                default:
                    return;
            }
            // Reached only by types 0 (frame 0), 16 and 25, after each of them has set x.
            valNode.addAttribute("y", value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
