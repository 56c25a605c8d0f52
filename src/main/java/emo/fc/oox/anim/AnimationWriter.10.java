package emo.fc.oox.anim;
import emo.pg.model.shape.TextAnimation;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public class AnimationWriter {
    private AnimationContext context;
    private Namespace presentationNs;
    private Namespace drawingNs;
    private int animState;
    private int idCounter;

    // Writes an <animRot> behavior; the rotation amount depends on the effect type and the step.
    private void writeRotation(Element parent, int effectType, TextAnimation anim, String shapeId, int step) {
        try {
            Element animRot = parent.addElement(new QName("animRot", this.presentationNs));
            String byValue;
            if (effectType == 8) {
                float repeat = anim.getRepeatCount();
                // Angles are in 60000ths of a degree, as DrawingML uses. 21600000 is a full 360°
                // turn and is kept for every repeat count not listed. 0 gives 90°, 1 gives 180°
                // and 3 gives 720°.
                String angle = "21600000";
                if (repeat == 0.0F) {
                    angle = "5400000";
                } else if (repeat == 1.0F) {
                    angle = "10800000";
                } else if (repeat == 3.0F) {
                    angle = "43200000";
                }

                if (anim.getRotateMode() == 1) {
                    // Rotate mode 1 negates the angle, so the turn runs counter-clockwise.
                    angle = "-" + angle;
                }

                animRot.addAttribute("by", angle);
            } else if (effectType == 23) {
                // The five steps turn by 2°, -4°, 4°, -4° and 2°, which sum to zero, so the shape
                // ends where it started. A step outside 1 to 5 leaves the element with no "by"
                // attribute.
                byValue = "120000";
                if (step == 1) {
                    animRot.addAttribute("by", byValue);
                } else if (step == 2) {
                    byValue = "-240000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 3) {
                    byValue = "240000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 4) {
                    byValue = "-240000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 5) {
                    byValue = "120000";
                    animRot.addAttribute("by", byValue);
                }
            } else if (effectType == 27) {
                // The four steps turn by 25°, -25°, -25° and 25°, again summing to zero. Steps
                // outside 1 to 4 get no "by".
                byValue = "1500000";
                if (step == 1) {
                    animRot.addAttribute("by", byValue);
                } else if (step == 2) {
                    byValue = "-1500000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 3) {
                    byValue = "-1500000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 4) {
                    byValue = "1500000";
                    animRot.addAttribute("by", byValue);
                }
            } else if (effectType == 25) {
                // This is a single -8° turn. autoRev on its time node plays it back, returning the
                // shape to rest.
                byValue = "-480000";
                animRot.addAttribute("by", byValue);
            }

            Element behavior = animRot.addElement(new QName("cBhvr", this.presentationNs));
            Element timeNode = behavior.addElement(new QName("cTn", this.presentationNs));
            // The post-increment gives every time node from this writer a distinct, increasing id.
            // The order of writes therefore decides the numbering.
            timeNode.addAttribute("id", Integer.toString(this.idCounter++));
            if (effectType == 23) {
                // Duration and start delay come from the same speed table, so each step begins
                // when the previous one ends.
                timeNode.addAttribute("dur", this.getStepDelay(anim, step, true));
                timeNode.addAttribute("fill", "hold");
                String delay = this.getStepDelay(anim, step, false);
                this.addDelayCondition(timeNode, delay);
            } else if (effectType == 25) {
                timeNode.addAttribute("dur", this.getDuration(anim));
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                // The auto-reversing turn starts at once, with no delay of its own.
                String delay = "0";
                this.addDelayCondition(timeNode, delay);
            } else if (effectType == 27) {
                // Effect 27 uses the equal-slot table, so step 3 at speed 0 waits 2500 ms and
                // lasts 1250 ms.
                timeNode.addAttribute("dur", this.getDelayValue(anim, step, true));
                timeNode.addAttribute("fill", "hold");
                String delay = this.getDelayValue(anim, step, false);
                this.addDelayCondition(timeNode, delay);
            } else {
                timeNode.addAttribute("dur", this.getDuration(anim));
                timeNode.addAttribute("fill", "hold");
            }

            this.writeShapeTarget(behavior, anim, shapeId);
            Element attrList = behavior.addElement(new QName("attrNameLst", this.presentationNs));
            Element attrName = attrList.addElement(new QName("attrName", this.presentationNs));
            // Only the rotating types name the "r" attribute. For any other type, the attrName
            // element is left empty.
            if (effectType == 8 || effectType == 23 || effectType == 25 || effectType == 27) {
                attrName.addText("r");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes every timing node for one shape's effect. The entry effect is always added first. For
     * types that reach the end of the switch, the closing effect is added last. Types that return
     * early either add it before their steps or never add it.
     */
    private void writeShapeAnimation(Element parent, TextAnimation anim, String shapeId) {
        try {
            int effectType = anim.getEffectType();
            this.addAnimEffect(parent, effectType, anim, shapeId);
            // Types 2 and 12 get only the entry effect, with no steps and no closing effect.
            if (effectType != 2 && effectType != 12) {
                int i;
                switch (effectType) {
                    case 0:
                    case 1:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                    case 18:
                    case 19:
                        break;
                    case 2:
                    case 12:
                    // Types not listed return after the entry effect, without a closing effect.
                    default:
                        return;
                    case 3:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 5:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 11:
                        // Type 11 gets one step and then falls through to the closing effect
                        // below.
                        this.addAnimNode(parent, effectType, anim, shapeId, 1);
                        break;
                    case 16:
                        this.addAnimNode(parent, effectType, anim, shapeId, 1);
                        return;
                    case 20:
                        // For this type the closing effect is written before its steps, not after.
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 21:
                    case 22:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 23:
                    case 24:
                        for (i = 1; i < 4; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 25:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 26:
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 27:
                        // Flag 0 or -1 limits the steps to 1 and 2. Any other flag runs steps 1 to
                        // 4, the full range the delay table for type 27 covers.
                        int flag = anim.getCurrentFlag();
                        byte stepLimit = 5;
                        if (flag == 0 || flag == -1) {
                            stepLimit = 3;
                        }

                        for (int step = 1; step < stepLimit; ++step) {
                            this.addAnimNode(parent, effectType, anim, shapeId, step);
                        }

                        return;
                    case 28:
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        for (i = 1; i < 4; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 29:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        // Only flags 1 and 4 add the third and fourth steps. Other flags stop
                        // after step 2.
                        if (anim.getCurrentFlag() != 1 && anim.getCurrentFlag() != 4) {
                            return;
                        }

                        for (i = 3; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 30:
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 31:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 32:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        // The set behavior comes after both steps and uses step 0.
                        this.addSetBehavior(parent, effectType, anim, shapeId, 0);
                        return;
                    case 33:
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 34:
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        // Both variants are written, first with true and then with false. Their
                        // order sets the order of the output elements.
                        this.addAnimation(parent, effectType, anim, shapeId, true);
                        this.addAnimation(parent, effectType, anim, shapeId, false);
                        return;
                    case 35:
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        int j;
                        for (j = 1; j < 6; ++j) {
                            this.addAnimNode(parent, effectType, anim, shapeId, j);
                        }

                        // Eight scale steps follow the five animation nodes, each numbered from 1.
                        for (j = 1; j < 9; ++j) {
                            this.writeScale(parent, effectType, anim, shapeId, j);
                        }

                        return;
                    case 36:
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.writeScale(parent, effectType, anim, shapeId, i);
                        }

                        for (i = 1; i < 3; ++i) {
                            // The set behavior and the animation node alternate for each step, so
                            // step 1's pair precedes step 2's.
                            this.addSetBehavior(parent, effectType, anim, shapeId, i);
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 37:
                        for (i = 1; i < 8; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 38:
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        for (i = 1; i < 6; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 39:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        // The scale step sits between animation steps 2 and 3. This order is kept
                        // in the output.
                        this.writeScale(parent, effectType, anim, shapeId, 1);
                        this.addAnimNode(parent, effectType, anim, shapeId, 3);
                        return;
                    case 40:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 41:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 42:
                        // Here the set behavior with step 0 precedes the four steps.
                        this.addSetBehavior(parent, effectType, anim, shapeId, 0);

                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 43:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 44:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 45:
                        this.writeScale(parent, effectType, anim, shapeId, 1);
                        // The motion path is written after one scale step, and the closing effect
                        // follows both.
                        this.writeMotionPath(parent, effectType, anim, shapeId);
                        break;
                    case 46:
                        for (i = 1; i < 4; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 47:
                        this.addClosingEffect(parent, effectType, anim, shapeId);

                        for (i = 1; i < 4; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 48:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 49:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 50:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 51:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                }

                this.addClosingEffect(parent, effectType, anim, shapeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getTimeValue(TextAnimation anim) {
        float speed = anim.getStartIndexValue();
        if (speed == 0.0F) {
            return "4999";
        } else if (speed == 1.0F) {
            return "2999";
        } else if (speed == 2.0F) {
            return "1999";
        } else if (speed == 3.0F) {
            return "999";
        } else if (speed == 4.0F) {
            return "499";
        } else {
            // Preset speeds map to one millisecond less than a whole number of seconds, so 0 gives
            // 4999. Speed -1 uses the custom end-scale value as seconds, so 2.5 gives "2499". Any
            // other speed yields "".
            return speed == -1.0F ? Integer.toString((int)(anim.getEndScaleValue() * 1000.0F) - 1) : "";
        }
    }

    /**
     * Splits the effect into equal slots of one length per speed. A step's delay is (step - 1)
     * times that length. For example, at speed 1 each slot is 750 ms, so step 4 starts at 2250.
     * Step 2's delay equals the slot length, which is why it returns one value for both duration
     * and delay. Only steps 1 to 4 and speeds 0 to 4 give a value; anything else yields "".
     */
    private String getDelayValue(TextAnimation anim, int step, boolean isDuration) {
        float speed = anim.getStartIndexValue();
        if (speed == 0.0F) {
            if (step == 1) {
                return isDuration ? "1250" : "0";
            } else if (step == 2) {
                return "1250";
            } else if (step == 3) {
                return isDuration ? "1250" : "2500";
            } else {
                return step == 4 ? (isDuration ? "1250" : "3750") : "";
            }
        } else if (speed == 1.0F) {
            if (step == 1) {
                return isDuration ? "750" : "0";
            } else if (step == 2) {
                return "750";
            } else if (step == 3) {
                return isDuration ? "750" : "1500";
            } else {
                return step == 4 ? (isDuration ? "750" : "2250") : "";
            }
        } else if (speed == 2.0F) {
            if (step != 1 && step != 2) {
                return step == 3 ? (isDuration ? "500" : "1000") : (step == 4 ? (isDuration ? "500" : "1500") : "");
            } else {
                return "500";
            }
        } else if (speed == 3.0F) {
            if (step == 1) {
                return isDuration ? "250" : "0";
            } else if (step == 2) {
                return "250";
            } else if (step == 3) {
                return isDuration ? "250" : "500";
            } else {
                return step == 4 ? (isDuration ? "250" : "750") : "";
            }
        } else if (speed == 4.0F) {
            if (step == 1) {
                return isDuration ? "125" : "0";
            } else if (step == 2) {
                return "125";
            } else if (step == 3) {
                return isDuration ? "125" : "250";
            } else {
                return step == 4 ? (isDuration ? "125" : "375") : "";
            }
        } else {
            return "";
        }
    }

    /**
     * The long value is always four times the short one for speeds 0 to 4, for example 2400 and
     * 600. Any other speed falls back to "800" whether long or short.
     */
    private String getEndValue(TextAnimation anim, boolean isLong) {
        float speed = anim.getStartIndexValue();
        if (speed == 0.0F) {
            return isLong ? "4000" : "1000";
        } else if (speed == 1.0F) {
            return isLong ? "2400" : "600";
        } else if (speed == 2.0F) {
            return isLong ? "1600" : "400";
        } else if (speed == 3.0F) {
            return isLong ? "800" : "200";
        } else {
            return speed == 4.0F ? (isLong ? "400" : "100") : "800";
        }
    }
}
