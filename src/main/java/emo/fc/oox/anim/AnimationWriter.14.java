package emo.fc.oox.anim;

import emo.api.shape.ShapeObject;
import app.doors.DoorsRecord;
import emo.graphics.path.ShapePath;
import emo.graphics.shape.BaseShape;
import emo.pg.model.shape.TextAnimation;

import java.util.Hashtable;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/*
 * Writes the animation behaviour nodes (animEffect, animClr, set and animMotion)
 * into the timing tree of a slide.
 */
public class AnimationWriter {

    private int idCounter;
    private int sequenceIndex;
    private int buildIndex;
    private Hashtable<String, TextAnimation> groupShapes = new Hashtable<>();
    private PresentationExporter exporter;
    private DoorsRecord document;
    private Namespace presentationNs;
    private Namespace drawingNs;

    /**
     * Adds one animEffect behaviour, always with transition "out", to container. Its cTn takes the
     * next idCounter value, so ids follow call order. Any exception is printed and swallowed,
     * which can leave a partly built node in container.
     */
    private void appendEffectAnim(Element container, int type, TextAnimation anim, String spidref) {
        try {
            Element animEffect = container.addElement(new QName("animEffect", presentationNs));
            animEffect.addAttribute("transition", "out");
            setTransitionFilter(anim, animEffect, type);

            Element cBhvr = animEffect.addElement(new QName("cBhvr", presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            String delayValue;

            // Types 34, 35, 36 and 38 read both the duration and the start delay from the same
            // getter, called once with true and once with false. The other types use getDuration
            // and add a delay condition only for type 37.
            if (type == 34) {
                cTn.addAttribute("dur", getDelayValue(anim, false));
                delayValue = getDelayValue(anim, true);
                addDelayCondition(cTn, delayValue);
            } else if (type == 35) {
                cTn.addAttribute("dur", getRotationAngle(anim, true));
                cTn.addAttribute("accel", "50000");
                delayValue = getRotationAngle(anim, false);
                addDelayCondition(cTn, delayValue);
            } else if (type == 36) {
                cTn.addAttribute("dur", getScaleValue(anim, true));
                cTn.addAttribute("accel", "100000");
                delayValue = getScaleValue(anim, false);
                addDelayCondition(cTn, delayValue);
            } else if (type == 38) {
                cTn.addAttribute("dur", getEndValue(anim, true));
                cTn.addAttribute("accel", "100000");
                delayValue = getEndValue(anim, false);
                addDelayCondition(cTn, delayValue);
            } else {
                cTn.addAttribute("dur", getDuration(anim));
                if (type == 37) {
                    cTn.addAttribute("accel", "50000");
                    delayValue = "0";
                    addDelayCondition(cTn, delayValue);
                } else if (type == 41) {
                    // tmFilter pairs are time,progress points. Progress stays at 0 until half the
                    // duration, then rises linearly to 1 at the end.
                    cTn.addAttribute("tmFilter", "0,0; .5, 0; 1, 1");
                }
            }

            // The target is written after cTn, so the cTn element comes before tgtEl inside cBhvr.
            writeShapeTarget(cBhvr, anim, spidref);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one animClr behaviour. flag selects which attribute types 9 to 26 animate: 1 is
     * style.color, 2 is fillcolor and 3 is stroke.color. Any other flag leaves attrName empty for
     * those types.
     */
    private void appendColorAnim(Element container, int type, TextAnimation anim, String spidref, int flag) {
        try {
            Element animClr = container.addElement(new QName("animClr", presentationNs));
            // These types animate toward an absolute colour in rgb, written under "to". All other
            // types shift by an hsl offset under "by", so this set must stay equal to the one that
            // picks "to" further down.
            if (type == 1 || type == 2 || type == 5 || type == 14 || type == 17 ||
                    type == 22 || type == 23 || type == 24 || type == 26) {
                animClr.addAttribute("clrSpc", "rgb");
            } else {
                animClr.addAttribute("clrSpc", "hsl");
            }

            animClr.addAttribute("dir", "cw");
            Element cBhvr = animClr.addElement(new QName("cBhvr", presentationNs));
            // The && binds tighter than ||, so type 5 always gets childStyle, while types 9 to 26
            // get it only when flag is 1.
            if (type == 5 || type >= 9 && type <= 26 && flag == 1) {
                cBhvr.addAttribute("override", "childStyle");
            }

            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            // Type 14 goes to the colour and automatically reverses. The tmFilter reaches full
            // progress at one third of the duration and then holds.
            if (type == 14) {
                cTn.addAttribute("dur", computeDuration(anim));
                cTn.addAttribute("accel", "50000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                cTn.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                addDelayCondition(cTn, "0");
            } else {
                cTn.addAttribute("dur", getDuration(anim));
                if (type == 24) {
                    cTn.addAttribute("autoRev", "1");
                }

                cTn.addAttribute("fill", "hold");
            }

            // Type 26 waits for one computed duration before starting, so it follows any earlier
            // step written with that same duration.
            if (type == 26) {
                addDelayCondition(cTn, computeDuration(anim));
            }

            writeShapeTarget(cBhvr, anim, spidref);
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
            Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
            String hVal;
            if (type == 1) {
                hVal = "fillcolor";
                attrName.addText(hVal);
            } else if (type == 2) {
                hVal = "stroke.color";
                attrName.addText(hVal);
            } else if (type == 5) {
                hVal = "style.color";
                attrName.addText(hVal);
            } else if (type == 9 || type == 10 || type == 11 || type == 12 || type == 14 || type == 15 || type == 17 || type == 19 || type == 22 || type == 23 || type == 24 || type == 26) {
                if (flag == 1) {
                    hVal = "style.color";
                    attrName.addText(hVal);
                } else if (flag == 2) {
                    hVal = "fillcolor";
                    attrName.addText(hVal);
                } else if (flag == 3) {
                    hVal = "stroke.color";
                    attrName.addText(hVal);
                }
            }

            // In this branch the local colorHSL actually holds the "to" element.
            Element colorHSL;
            String sVal;
            if (type == 1 || type == 2 || type == 5 || type == 14 || type == 17 || type == 22 || type == 23 || type == 24 || type == 26) {
                colorHSL = animClr.addElement(new QName("to", presentationNs));
                addColorElement(colorHSL, anim);
            } else {
                colorHSL = animClr.addElement(new QName("by", presentationNs)).addElement(new QName("hsl", presentationNs));
                // Types 10 and 11 rotate the hue only, with 11 turning the opposite way. Types
                // other than 9, 10, 11, 12, 15 and 19 get an hsl element with no attributes.
                if (type == 9) {
                    colorHSL.addAttribute("h", "0");
                    colorHSL.addAttribute("s", "12549");
                    colorHSL.addAttribute("l", "25098");
                } else if (type != 10 && type != 11) {
                    if (type == 12) {
                        colorHSL.addAttribute("h", "0");
                        colorHSL.addAttribute("s", "-70588");
                        colorHSL.addAttribute("l", "0");
                    } else if (type == 15) {
                        colorHSL.addAttribute("h", "10842353");
                        colorHSL.addAttribute("s", "0");
                        colorHSL.addAttribute("l", "0");
                    } else if (type == 19) {
                        colorHSL.addAttribute("h", "0");
                        colorHSL.addAttribute("s", "-12549");
                        colorHSL.addAttribute("l", "-25098");
                    }
                } else {
                    sVal = type == 11 ? "-7200000" : "7200000";
                    colorHSL.addAttribute("h", sVal);
                    colorHSL.addAttribute("s", "0");
                    colorHSL.addAttribute("l", "0");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes every behaviour for the preset index of rcdNew into parent, then one trailing set
     * node. The order of the calls inside each case sets the child order and the cTn ids. Unlisted
     * presets return before the trailing set is written.
     */
    private void appendShapeAnims(Element parent, TextAnimation rcdNew, String spidRef) {
        try {
            int type = rcdNew.getPresetIndex();
            switch (type) {
                case 0:
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 14:
                case 16:
                case 18:
                case 19:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                case 2:
                case 4:
                case 42:
                case 49:
                case 51:
                    // j runs from 1 to 2 and is passed to writeAnimation as its index or flag. The
                    // upper bound fixes how many behaviours each preset produces.
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 11:
                case 15:
                    this.writeAnimation(parent, type, rcdNew, spidRef, 1);
                    break;
                // This case writes nothing itself. The break still reaches addSetNode2 below,
                // while the default case does not.
                case 17:
                    // only the trailing set node is written
                    break;
                case 20:
                case 27:
                case 31:
                case 33:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 21:
                case 22:
                case 26:
                case 28:
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                case 23:
                    // Only indexes 1 and 2 are written when getCurrentFlag() is 0. Any other flag
                    // value also writes indexes 3 and 4.
                    for (int j = 1; j < 5 && (rcdNew.getCurrentFlag() != 0 || j < 3); ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 24:
                case 25:
                case 45:
                    for (int j = 1; j < 4; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                case 29:
                    int flagNum;
                    for (flagNum = 1; flagNum < 3; ++flagNum) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, flagNum);
                    }

                    // Flag 1 adds indexes 3 and 4. Flag 4 adds only index 3. Other flags add
                    // nothing beyond indexes 1 and 2.
                    if (rcdNew.getCurrentFlag() == 1) {
                        for (flagNum = 3; flagNum < 5; ++flagNum) {
                            this.writeAnimation(parent, type, rcdNew, spidRef, flagNum);
                        }
                    } else if (rcdNew.getCurrentFlag() == 4) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, 3);
                    }
                    break;
                case 30:
                case 46:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 4; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 32:
                case 39:
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    this.writeSetAnimation(parent, type, rcdNew, spidRef);
                    break;
                case 34:
                case 40:
                case 41:
                case 50:
                    for (int j = 1; j < 5; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                case 35:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 8; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }

                    // Type 35 writes seven writeAnimation nodes followed by eight writeAnimScale
                    // nodes, all after its effect.
                    for (int j = 1; j < 9; ++j) {
                        this.writeAnimScale(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 36:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimScale(parent, type, rcdNew, spidRef, j);
                    }

                    for (int j = 1; j < 5; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 37:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 8; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 38:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 6; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 43:
                case 44:
                case 47:
                    for (int j = 1; j < 5; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 48:
                    this.writeAnimScale(parent, type, rcdNew, spidRef, 1);
                    this.writeMotionPath(parent, type, rcdNew, spidRef);
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                default:
                    return;
            }

            // This is reached by every listed preset, including 17, because each case ends with
            // break rather than return.
            this.addSetNode2(parent, type, rcdNew, spidRef);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one set behaviour. index picks which of several properties this call sets for
     * multi-property types: 6 and 30 use 1 to 4, 13 and 21 use 1 to 3, and types 1, 14, 17, 23, 24
     * and 26 use 1 to 2.
     */
    private void appendSetAnim(Element parent, int type, TextAnimation anim, String shapeId, int index) {
        try {
            Element set = parent.addElement(new QName("set", presentationNs));
            Element cBhvr = set.addElement(new QName("cBhvr", presentationNs));
            String overrideName;
            String overrideVal;
            // This is a negated list. The types it names get override="childStyle": 4, 6, 20 and
            // 28 always, 13 and 21 at index 1, and 30 at index 1 or 2. Of the remaining types,
            // only 7 gets rctx.
            if (type != 4 && type != 6 && (type != 13 || index != 1) &&
                    type != 20 && (type != 21 || index != 1) && type != 28 &&
                    (type != 30 || index != 1 && index != 2)) {
                if (type == 7) {
                    overrideName = "rctx";
                    overrideVal = "PPT";
                    cBhvr.addAttribute(overrideName, overrideVal);
                }
            } else {
                overrideName = "override";
                overrideVal = "childStyle";
                cBhvr.addAttribute(overrideName, overrideVal);
            }

            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            cTn.addAttribute("dur", getDuration(anim));
            if (type == 13 || type == 24) {
                cTn.addAttribute("autoRev", "1");
            }

            // Type 30 always gets fill="hold". The second call sets the same value as the first,
            // so it does not matter whether isAnimatable passed.
            if (isAnimatable(anim)) {
                cTn.addAttribute("fill", "hold");
            }

            if (type == 30) {
                cTn.addAttribute("fill", "hold");
            }

            if (type == 26) {
                addDelayCondition(cTn, computeDuration(anim));
            }

            writeShapeTarget(cBhvr, anim, shapeId);
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
            Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
            // "fill.type" is the default attribute name. It is used as is for index 1 of the fill
            // types, for types 9 to 22 in the colour group, and for index 3 of types 13 and 21.
            overrideVal = "fill.type";
            // This attribute selection has to pair index for index with the value selection under
            // "to" below. Changing one branch without the other gives a set node whose value does
            // not fit its attribute.
            if (type != 1 && type != 14 && type != 17 && type != 23 && type != 24 && type != 26) {
                if (type == 2) {
                    overrideVal = "stroke.on";
                    attrName.addText(overrideVal);
                } else if (type != 4) {
                    if (type == 6) {
                        if (index == 1) {
                            overrideVal = "style.fontStyle";
                            attrName.addText(overrideVal);
                        } else if (index == 2) {
                            attrName.addText("style.fontWeight");
                        } else if (index == 3) {
                            attrName.addText("style.textDecorationUnderline");
                        }
                    } else if (type == 7) {
                        overrideVal = "style.opacity";
                        attrName.addText(overrideVal);
                    } else if (type != 9 && type != 10 && type != 11 && type != 12 && type != 15 && type != 19 && type != 22) {
                        if (type != 13 && type != 21) {
                            if (type == 20) {
                                attrName.addText("style.textDecorationUnderline");
                            } else if (type == 28) {
                                attrName.addText("style.fontWeight");
                            } else if (type == 30) {
                                if (index == 1) {
                                    overrideVal = "style.color";
                                    attrName.addText(overrideVal);
                                } else if (index == 2) {
                                    overrideVal = "style.fontStyle";
                                    attrName.addText(overrideVal);
                                } else if (index == 3) {
                                    attrName.addText("style.fontWeight");
                                } else if (index == 4) {
                                    attrName.addText("style.textDecorationUnderline");
                                }
                            }
                        } else if (index == 1) {
                            overrideVal = "style.color";
                            attrName.addText(overrideVal);
                        } else if (index == 2) {
                            overrideVal = "fillcolor";
                            attrName.addText(overrideVal);
                        } else if (index == 3) {
                            attrName.addText(overrideVal);
                        }
                    } else {
                        attrName.addText(overrideVal);
                    }
                } else {
                    overrideVal = "style.fontFamily";
                    attrName.addText(overrideVal);
                }
            } else if (index == 1) {
                attrName.addText(overrideVal);
            } else if (index == 2) {
                overrideVal = "fill.on";
                attrName.addText(overrideVal);
            }

            Element to = set.addElement(new QName("to", presentationNs));
            String overrideVal2;
            // Types 13 and 21 set a colour at indexes 1 and 2 and a solid fill at index 3,
            // matching the attribute names chosen above.
            if (type == 13 || type == 21) {
                if (index == 1 || index == 2) {
                    Element clrVal = to.addElement(new QName("clrVal", presentationNs));
                    addColorElement(clrVal, anim);
                } else if (index == 3) {
                    Element strValX = to.addElement(new QName("strVal", presentationNs));
                    strValX.addAttribute("val", "solid");
                }
            } else {
                Element strVal;
                if (type == 30) {
                    if (index == 1) {
                        strVal = to.addElement(new QName("clrVal", presentationNs));
                        addColorElement(strVal, anim);
                    } else if (index == 2) {
                        strVal = to.addElement(new QName("strVal", presentationNs));
                        strVal.addAttribute("val", "italic");
                    } else if (index == 3) {
                        strVal = to.addElement(new QName("strVal", presentationNs));
                        strVal.addAttribute("val", "bold");
                    } else if (index == 4) {
                        strVal = to.addElement(new QName("strVal", presentationNs));
                        strVal.addAttribute("val", "true");
                    }
                } else {
                    Element strVal2 = to.addElement(new QName("strVal", presentationNs));
                    if (type != 1 && type != 14 && type != 17 && type != 23 && type != 24 && type != 26) {
                        if (type != 2 && type != 20) {
                            if (type == 4) {
                                overrideVal2 = anim.getText();
                                strVal2.addAttribute("val", overrideVal2);
                            } else {
                                if (type == 6) {
                                    if (index == 1) {
                                        overrideVal2 = "normal";
                                        strVal2.addAttribute("val", overrideVal2);
                                    } else if (index == 2) {
                                        strVal2.addAttribute("val", "bold");
                                    } else if (index == 3) {
                                        overrideVal2 = "false";
                                        strVal2.addAttribute("val", overrideVal2);
                                    }
                                } else if (type == 7) {
                                    // Repeat counts 0 to 3 map to fixed opacities of 0.75, 0.5,
                                    // 0.25 and 0. Any other count uses 1 minus the scale value, so
                                    // a scale of 0.4 gives "0.6".
                                    int repeatCount = anim.getRepeatCount();
                                    if (repeatCount == 0) {
                                        overrideVal2 = "0.75";
                                    } else if (repeatCount == 1) {
                                        overrideVal2 = "0.5";
                                    } else if (repeatCount == 2) {
                                        overrideVal2 = "0.25";
                                    } else if (repeatCount == 3) {
                                        overrideVal2 = "0";
                                    } else {
                                        overrideVal2 = Float.toString(1.0F - anim.getScaleValue());
                                    }

                                    strVal2.addAttribute("val", overrideVal2);
                                } else if (type != 9 && type != 10 && type != 11 && type != 12 && type != 15 && type != 19 && type != 22) {
                                    // Types not covered here, other than 28, get a strVal with no
                                    // val attribute.
                                    if (type == 28) {
                                        strVal2.addAttribute("val", "bold");
                                    }
                                } else {
                                    strVal2.addAttribute("val", "solid");
                                }
                            }
                        } else {
                            strVal2.addAttribute("val", "true");
                        }
                    } else if (index == 1) {
                        strVal2.addAttribute("val", "solid");
                    } else if (index == 2) {
                        strVal2.addAttribute("val", "true");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes an animMotion along the paint bounds of the shape that getShapeById(49,
     * getStartMode()) returns. It returns without adding anything when that shape or its bounds
     * are null.
     */
    private void appendMotionAnim(Element container, TextAnimation anim, String spidref) {
        try {
            // The cast to BaseShape throws ClassCastException for any other shape type. The catch
            // below swallows it, and no node is written.
            ShapeObject s = (BaseShape) document.getShapes().getShapeById(49, anim.getStartMode());
            if (s == null) {
                return;
            }
            ShapePath anchor = s.getPaintBounds();
            if (anchor == null) {
                return;
            }
            String result = exporter.pathFormatter.toPathString(anchor);
            Element animMotion = container.addElement(new QName("animMotion", presentationNs));
            animMotion.addAttribute("origin", "layout");
            animMotion.addAttribute("path", result);
            // Selectable shapes get a fixed path. All others get a path relative to the shape.
            animMotion.addAttribute("pathEditMode", s.isSelectable2() ? "fixed" : "relative");
            if (anim.getPresetIndex() >= 18) {
            }

            // ptsTypes is always written, and always empty.
            animMotion.addAttribute("ptsTypes", "");
            Element cBhvr = animMotion.addElement(new QName("cBhvr", presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            cTn.addAttribute("dur", getDuration(anim));
            // A negative speed plays the motion in reverse at normal rate.
            if (s.isMovable()) {
                cTn.addAttribute("spd", "-100000");
            }

            cTn.addAttribute("fill", "hold");
            writeShapeTarget(cBhvr, anim, spidref);
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
            Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
            // Motion is declared over both ppt_x and ppt_y, in this order.
            attrName.addText("ppt_x");
            attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
            attrName.addText("ppt_y");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
