package emo.fc.oox.anim;

import app.doors.Host;
import emo.pg.model.shape.TextAnimation;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

// Writes the timing, motion, scale, effect and start-condition nodes of shape animations.
public class AnimationWriter {

    private int idCounter;
    private int animState;

    private AnimationContext context;
    private Host document;
    private Namespace presentationNs;
    private Namespace drawingNs;

    /**
     * Adds the timing attributes of one effect node, chosen by type and ctrl; a pair with no
     * matching branch adds nothing, and any exception is printed and swallowed, so the node may be
     * left partly written.
     */
    private void writeTiming(Element parent, int type, TextAnimation anim, int ctrl) {
        try {
            switch(type) {
                case 30:
                    if (ctrl == 1) {
                        parent.addAttribute("dur", getDuration(anim));
                    } else if (ctrl == 2) {
                        parent.addAttribute("dur", getDelayValue(anim, false));
                        parent.addAttribute("decel", "100000");
                    } else if (ctrl == 3) {
                        parent.addAttribute("dur", getDelayValue(anim, true));
                        parent.addAttribute("accel", "100000");
                    }
                    break;
                case 34:
                    if (ctrl == 1 || ctrl == 3) {
                        // For type 34, ctrl 1 and 3 use the first repeat duration and ctrl 2 and 4
                        // the second, matching writeStartCondition, where 2 and 4 start after
                        // getRepeatDuration(anim, false).
                        parent.addAttribute("dur", getRepeatDuration(anim, false));
                        parent.addAttribute("decel", "50000");
                    } else if (ctrl == 2 || ctrl == 4) {
                        parent.addAttribute("dur", getRepeatDuration(anim, true));
                    }
                    break;
                case 35:
                    // The duration is set for every ctrl, but only 1, 3 and 4 to 6 add a tmFilter;
                    // ctrl 7 adds accel 50000, and 2 and 8 add nothing else.
                    parent.addAttribute("dur", getDurationValue(anim, ctrl, true));
                    if (ctrl == 1) {
                        // Each tmFilter is a list of "time,progress" pairs from 0,0 to 1,1; the
                        // pairs in between bend the progress curve.
                        parent.addAttribute("tmFilter", "0,0; 0.14,0.31; 0.43,0.73; 0.71,0.91; 1.0,1.0");
                    } else if (ctrl == 3) {
                        parent.addAttribute("tmFilter", "0.0,0.0;0.25,0.07;0.50,0.2;0.75,0.467;1.0,1.0");
                    } else if (ctrl != 4 && ctrl != 5 && ctrl != 6) {
                        if (ctrl == 7) {
                            parent.addAttribute("accel", "50000");
                        }
                    } else {
                        // Ctrl 4, 5 and 6 share this nine-point filter, which passes through
                        // 0.5,0.5 at the midpoint.
                        parent.addAttribute("tmFilter", "0, 0; 0.125,0.2665; 0.25,0.4; 0.375,0.465; 0.5,0.5;  0.625,0.535; 0.75,0.6; 0.875,0.7335; 1,1");
                    }
                    break;
                case 36:
                    if (ctrl == 1 || ctrl == 3) {
                        String durVal = getScaleValue(anim, false);
                        parent.addAttribute("dur", durVal);
                        parent.addAttribute("decel", "100000");
                    } else if (ctrl == 2 || ctrl == 4) {
                        String durVal = getScaleValue(anim, true);
                        parent.addAttribute("dur", durVal);
                    }
                    break;
                case 37:
                    // Only ctrl 4 takes the plain duration; every other ctrl takes the effect
                    // duration, with decel for 2 and 6 and accel otherwise.
                    if (ctrl == 4) {
                        parent.addAttribute("dur", getDuration(anim));
                    } else {
                        parent.addAttribute("dur", getEffectDuration(anim));
                        if (ctrl == 2 || ctrl == 6) {
                            parent.addAttribute("decel", "50000");
                        } else {
                            parent.addAttribute("accel", "50000");
                        }
                    }
                    break;
                case 38:
                    // Ctrl 1, 4 and 5 return here with accel 100000; writeStartCondition delays
                    // exactly these ctrls by getEndValue(anim, false).
                    if (ctrl == 1 || ctrl == 4 || ctrl == 5) {
                        parent.addAttribute("dur", getEndValue(anim, true));
                        parent.addAttribute("accel", "100000");
                        return;
                    }

                    // Every other ctrl of type 38 takes the shorter end value with full
                    // deceleration.
                    parent.addAttribute("dur", getEndValue(anim, false));
                    parent.addAttribute("decel", "100000");
                    break;
                case 39:
                    if (ctrl == 1) {
                        parent.addAttribute("dur", getDuration(anim));
                        return;
                    }

                    // Ctrl values other than 1 and 2 leave type 39 without a dur attribute.
                    if (ctrl == 2) {
                        parent.addAttribute("dur", getEndValue(anim, false));
                        parent.addAttribute("accel", "50000");
                        return;
                    }
                    break;
                case 43:
                    if (ctrl == 1) {
                        parent.addAttribute("dur", getEffectDuration(anim));

                    } else if (ctrl == 2) {
                        parent.addAttribute("dur", getEffectDuration(anim));
                        parent.addAttribute("decel", "50000");

                    } else {
                        // This break skips autoRev, so only ctrl 1 and 2 of type 43 reverse
                        // automatically.
                        parent.addAttribute("dur", getDuration(anim));
                        break;
                    }

                    parent.addAttribute("autoRev", "1");
                    break;
                default:
                    parent.addAttribute("dur", getDuration(anim));
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds an animMotion node for shapes that move along a path; the path and easing depend on
     * both the effect class and the type.
     */
    private void writeMotionPath(Element parent, int type, TextAnimation anim, String id) {
        try {
            Element ele = parent.addElement(new QName("animMotion", this.presentationNs));
            ele.addAttribute("origin", "layout");
            String pathPoints;
            // Only three class and type pairs get a path; any other pair still gets the motion
            // node and its behavior, but with no path attribute.
            if (anim.getEffectClass() == 0 && type == 45) {
                pathPoints = "M -0.46736 0.92887  C -0.37517 0.88508  -0.02552 0.75279  0.0908 0.66613  C  0.20747 0.57948  0.21649 0.50394  0.23177 0.40825  C 0.24705 0.31256  0.22118 0.15964   0.18264 0.09152  C 0.1441 0.02341  0.03802 0.0  0.0 0.0  ";
                ele.addAttribute("path", pathPoints);
            } else if (anim.getEffectClass() == 1 && type == 27) {
                pathPoints = "M 0.0 0.0 L 0.0 -0.07213";
                ele.addAttribute("path", pathPoints);
            } else if (anim.getEffectClass() == 2 && type == 48) {
                // This curve runs the class 0, type 45 curve backwards, from the origin out to
                // about -0.467, 0.929.
                pathPoints = "M 0.0000 0.0000 C 0.03802 0.0 0.1441 0.02341 0.1826 0.0915 C 0.22118 0.15964 0.24705 0.31256 0.2318 0.4083 C 0.21649 0.50394 0.20747 0.57948 0.0908 0.6661 C -0.02552 0.75279 -0.37517 0.88508 -0.4674 0.9289";
                ele.addAttribute("path", pathPoints);
            }

            // The path coordinates are read relative to the shape, which is why each path starts
            // at or returns to 0 0.
            ele.addAttribute("pathEditMode", "relative");
            ele.addAttribute("ptsTypes", "");
            Element cBhvr = ele.addElement(new QName("cBhvr", this.presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", this.presentationNs));
            // Every cTn takes the next id from the shared counter, so ids stay unique only while
            // all writers in this class draw from idCounter.
            cTn.addAttribute("id", Integer.toString(this.idCounter++));
            cTn.addAttribute("dur", this.getDuration(anim));
            if (anim.getEffectClass() == 0 && type == 45) {
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("fill", "hold");
            } else if (anim.getEffectClass() == 1 && type == 27) {
                cTn.addAttribute("accel", "50000");
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
            } else if (anim.getEffectClass() == 2 && type == 48) {
                cTn.addAttribute("accel", "50000");
            }

            this.addDelayCondition(cTn, "0");
            this.writeShapeTarget(cBhvr, anim, id);
            // ppt_x and ppt_y are the position attributes that the motion path drives.
            Element lst = cBhvr.addElement(new QName("attrNameLst", this.presentationNs));
            lst.addElement(new QName("attrName", this.presentationNs)).addText("ppt_x");
            lst.addElement(new QName("attrName", this.presentationNs)).addText("ppt_y");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds an animScale node: the cTn timing, start delay and target first, then the from and to
     * sizes, all chosen by type and ctrl.
     */
    private void writeScale(Element parent, int type, TextAnimation anim, String id, int ctrl) {
        try {
            Element ele = parent.addElement(new QName("animScale", this.presentationNs));
            Element cBhvr = ele.addElement(new QName("cBhvr", this.presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", this.presentationNs));
            cTn.addAttribute("id", Integer.toString(this.idCounter++));
            String dur;
            String delay;
            if (type == 35) {
                // For type 35 the same helper, getOffsetValue, gives the duration when its flag is
                // true and the start delay when it is false.
                dur = this.getOffsetValue(anim, ctrl, true);
                cTn.addAttribute("dur", dur);
                if (ctrl == 2 || ctrl == 4 || ctrl == 6 || ctrl == 8) {
                    cTn.addAttribute("decel", "50000");
                }

                dur = this.getOffsetValue(anim, ctrl, false);
                this.addDelayCondition(cTn, dur);
            } else if (type == 36) {
                // Type 36 fills in only ctrl 1 and 2; other ctrls get a cTn with an id but no dur.
                if (ctrl == 1) {
                    cTn.addAttribute("dur", this.getDuration(anim));
                    cTn.addAttribute("decel", "100000");
                } else if (ctrl == 2) {
                    dur = this.getEffectDuration(anim);
                    cTn.addAttribute("dur", dur);
                    cTn.addAttribute("accel", "100000");
                    cTn.addAttribute("fill", "hold");
                    // The second stage starts after getDuration(anim), when the first stage ends.
                    dur = this.getDuration(anim);
                    this.addDelayCondition(cTn, dur);
                }
            } else if (type == 39) {
                dur = this.getEffectDuration(anim);
                cTn.addAttribute("dur", dur);
                cTn.addAttribute("decel", "100000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                dur = this.getDuration(anim);
                this.addDelayCondition(cTn, dur);
            } else if (type == 45) {
                dur = this.getDuration(anim);
                cTn.addAttribute("dur", dur);
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("fill", "hold");
                delay = "0";
                this.addDelayCondition(cTn, delay);
            }

            this.writeShapeTarget(cBhvr, anim, id);
            Element to;
            // For type 35, x stays at 100000 and y grows with the odd ctrl (1 gives 60000, 7 gives
            // 95000); the even ctrls restore y to 100000.
            if (type == 35) {
                to = ele.addElement(new QName("to", this.presentationNs));
                to.addAttribute("x", "100000");
                if (ctrl == 1) {
                    to.addAttribute("y", "60000");
                } else if (ctrl == 3) {
                    to.addAttribute("y", "80000");
                } else if (ctrl == 5) {
                    to.addAttribute("y", "90000");
                } else if (ctrl == 7) {
                    to.addAttribute("y", "95000");
                } else if (ctrl == 2 || ctrl == 4 || ctrl == 6 || ctrl == 8) {
                    to.addAttribute("y", "100000");
                }
            } else if (type == 36) {
                Element from = ele.addElement(new QName("from", this.presentationNs));
                to = ele.addElement(new QName("to", this.presentationNs));
                // Ctrl 1 grows from 10000 to 200000 by 450000, and ctrl 2 starts at that size and
                // returns to 100000 by 100000.
                if (ctrl == 1) {
                    from.addAttribute("x", "10000");
                    from.addAttribute("y", "10000");
                    to.addAttribute("x", "200000");
                    to.addAttribute("y", "450000");
                } else if (ctrl == 2) {
                    from.addAttribute("x", "200000");
                    from.addAttribute("y", "450000");
                    to.addAttribute("x", "100000");
                    to.addAttribute("y", "100000");
                }
            } else if (type == 39) {
                Element from = ele.addElement(new QName("from", this.presentationNs));
                from.addAttribute("x", "100000");
                from.addAttribute("y", "100000");
                to = ele.addElement(new QName("to", this.presentationNs));
                to.addAttribute("x", "80000");
                to.addAttribute("y", "100000");
            } else if (type == 45) {
                Element from = ele.addElement(new QName("from", this.presentationNs));
                from.addAttribute("x", "250000");
                from.addAttribute("y", "250000");
                to = ele.addElement(new QName("to", this.presentationNs));
                to.addAttribute("x", "100000");
                to.addAttribute("y", "100000");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the animation's child nodes in a childTnLst and sends the work by effect class 0 to 4;
     * any other class leaves the list empty.
     */
    private void writeChildren(Element parent, TextAnimation anim, String id) {
        try {
            Element child = parent.addElement(new QName("childTnLst", this.presentationNs));
            int type = anim.getEffectClass();
            if (type == 0) {
                this.writeShapeAnimation(child, anim, id);
            } else if (type == 1) {
                this.addAnimations(child, anim, id);
            } else if (type == 2) {
                this.appendShapeAnims(child, anim, id);
            } else if (type == 3) {
                this.appendMotionAnim(child, anim, id);
            } else if (type == 4) {
                this.writeCommand(child, anim, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the preset id and the speed to a duration string; speeds 0 to 4 each use a fixed value,
     * shrinking as the speed rises.
     */
    private String computeDuration(TextAnimation shape) {
        int type = shape.getPresetId();
        float subType = shape.getSpeed();
        if (subType == 0.0F) {
            // Presets 14 and 16 always take ten times the value of preset 26, so for example speed
            // 1 gives 1500 against 150.
            if (type == 14 || type == 16) {
                return "2500";
            }

            if (type == 26) {
                return "250";
            }
        } else if (subType == 1.0F) {
            if (type == 14 || type == 16) {
                return "1500";
            }

            if (type == 26) {
                return "150";
            }
        } else if (subType == 2.0F) {
            if (type == 14 || type == 16) {
                return "1000";
            }

            if (type == 26) {
                return "100";
            }
        } else if (subType == 3.0F) {
            if (type == 14 || type == 16) {
                return "500";
            }

            if (type == 26) {
                return "50";
            }
        } else {
            if (subType == 4.0F) {
                if (type == 14 || type == 16) {
                    return "250";
                }

                if (type == 26) {
                    return "25";
                }

                // At speed 4 any other preset returns "" here; at speeds 0 to 3 such a preset
                // falls through to the final return "".
                return "";
            }

            // Any speed other than 0 to 4 scales the span between end and start time; for example
            // a span of 2.0 with preset 14 gives 2.0 * 500 = "1000".
            float duration = shape.getEndTime() - shape.getStartTime();
            float scale;
            if (type == 14 || type == 16) {
                scale = 500.0F;
            } else if (type == 26) {
                scale = 50.0F;
            } else {
                return "";
            }

            // The cast drops the fraction, so a span of 0.333 with preset 26 gives (int)16.65 =
            // "16".
            return Integer.toString((int)(duration * scale));
        }
        return "";
    }

    /**
     * Gives delay strings for ctrl 1 to 3 at each speed, returning "" for any other speed or ctrl;
     * each speed step below 4 scales the speed 4 values, for example speed 0 is ten times speed 4,
     * with 500 against 50.
     */
    private String getTimingValue(TextAnimation anim, int nSubType, boolean first) {
        float subType = anim.getSpeed();
        String delay = "";
        if (subType == 0.0F) {
            if (nSubType == 1) {
                delay = first ? "500" : "0";
            } else if (nSubType == 2) {
                delay = "500";
            } else if (nSubType == 3) {
                delay = first ? "1500" : "3500";
            }
        } else if (subType == 1.0F) {
            if (nSubType == 1) {
                delay = first ? "300" : "0";
            } else if (nSubType == 2) {
                delay = "300";
            } else if (nSubType == 3) {
                delay = first ? "900" : "2100";
            }
        } else if (subType == 2.0F) {
            if (nSubType == 1) {
                delay = first ? "200" : "0";
            } else if (nSubType == 2) {
                delay = "200";
            } else if (nSubType == 3) {
                delay = first ? "600" : "1400";
            }
        } else if (subType == 3.0F) {
            if (nSubType == 1) {
                delay = first ? "100" : "0";
            } else if (nSubType == 2) {
                delay = "100";
            } else if (nSubType == 3) {
                delay = first ? "300" : "700";
            }
        } else if (subType == 4.0F) {
            if (nSubType == 1) {
                delay = first ? "50" : "0";
            } else if (nSubType == 2) {
                delay = "50";
            } else if (nSubType == 3) {
                delay = first ? "150" : "350";
            }
        }

        return delay;
    }

    /**
     * The speed 3 pair, 385 and 615, scaled by 5, 3, 2 and 0.5 gives the other speeds, for example
     * 385 * 5 = 1925; speed 4 is rounded to 193 and 308.
     */
    private String getScaleValue(TextAnimation anim, boolean first) {
        float subType = anim.getSpeed();
        // Any speed outside 0 to 4 falls back to 385 for both halves.
        String delay = "385";
        if (subType == 0.0F) {
            delay = first ? "1925" : "3075";
        } else if (subType == 1.0F) {
            delay = first ? "1155" : "1845";
        } else if (subType == 2.0F) {
            delay = first ? "770" : "1230";
        } else if (subType == 3.0F) {
            delay = first ? "385" : "615";
        } else if (subType == 4.0F) {
            delay = first ? "193" : "308";
        }

        return delay;
    }

    /**
     * Adds the start condition to a node, chosen by type and ctrl; pairs with no condition start
     * with no delay.
     */
    private void writeStartCondition(Element parent, int nMainType, TextAnimation anim, int nSubType) {
        try {
            String delay;
            if (nMainType == 30) {
                if (nSubType == 3) {
                    delay = this.getDelayValue(anim, false);
                    this.addDelayCondition(parent, delay);
                }
            } else if (nMainType == 34) {
                if (nSubType == 1 || nSubType == 3) {
                    delay = "0";
                    this.addDelayCondition(parent, delay);
                } else if (nSubType == 2 || nSubType == 4) {
                    delay = this.getRepeatDuration(anim, false);
                    this.addDelayCondition(parent, delay);
                }
            } else if (nMainType == 35) {
                delay = this.getDurationValue(anim, nSubType, false);
                this.addDelayCondition(parent, delay);
            } else if (nMainType == 36) {
                if (nSubType == 2 || nSubType == 4) {
                    delay = this.getScaleValue(anim, false);
                    this.addDelayCondition(parent, delay);
                }
            } else if (nMainType == 37) {
                // Type 37 builds its condition directly, and ctrl 4 gets none, which matches
                // writeTiming, where only ctrl 4 uses the plain duration.
                if (nSubType != 4) {
                    Element stCond = parent.addElement(new QName("stCondLst", this.presentationNs));
                    Element cond = stCond.addElement(new QName("cond", this.presentationNs));
                    // Ctrl 2, 3, 6 and 7 wait one effect duration; the rest start at once.
                    if (nSubType != 2 && nSubType != 3 && nSubType != 6 && nSubType != 7) {
                        cond.addAttribute("delay", "0");
                    } else {
                        String durVal = this.getEffectDuration(anim);
                        cond.addAttribute("delay", durVal);
                    }
                }
            } else if (nMainType == 38) {
                if (nSubType == 1 || nSubType == 4 || nSubType == 5) {
                    delay = this.getEndValue(anim, false);
                    this.addDelayCondition(parent, delay);
                }
            } else if (nMainType == 39 || nMainType == 42 || nMainType == 43) {
                delay = "0";
                this.addDelayCondition(parent, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds an animEffect node; type 7 sets an image opacity, type 16 fades out, and any other type
     * gets the behavior alone.
     */
    private void writeEffect(Element parent, int type, TextAnimation anim, String id) {
        try {
            Element effect = parent.addElement(new QName("animEffect", this.presentationNs));
            String transition;
            if (type == 7) {
                effect.addAttribute("filter", "image");
                int increase = anim.getTransparencyLevel();
                // A level of -1 means the opacity comes from the transparency itself; levels 0 to
                // 3 lower opacity in steps of 0.25, and any other level adds no prLst.
                if (increase != -1) {
                    if (increase == 0) {
                        effect.addAttribute("prLst", "opacity: 0.75");
                    } else if (increase == 1) {
                        effect.addAttribute("prLst", "opacity: 0.5");
                    } else if (increase == 2) {
                        effect.addAttribute("prLst", "opacity: 0.25");
                    } else if (increase == 3) {
                        effect.addAttribute("prLst", "opacity: 0");
                    }
                } else {
                    // For example a transparency of 0.3 gives "opacity: 0.7".
                    transition = "opacity: " + Float.toString(1.0F - anim.getTransparency());
                    effect.addAttribute("prLst", transition);
                }
            } else if (type == 16) {
                effect.addAttribute("transition", "out");
                effect.addAttribute("filter", "fade");
            }

            Element behavior = effect.addElement(new QName("cBhvr", this.presentationNs));
            if (type == 7) {
                behavior.addAttribute("rctx", "IE");
            }

            Element timing = behavior.addElement(new QName("cTn", this.presentationNs));
            timing.addAttribute("id", Integer.toString(this.idCounter++));
            timing.addAttribute("dur", this.getDuration(anim));
            if (type == 16) {
                // This filter rises to half progress at 0.2, holds until 0.8, then falls back to
                // 0.
                timing.addAttribute("tmFilter", "0, 0; .2, .5; .8, .5; 1, 0");
            }

            this.writeShapeTarget(behavior, anim, id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
