package emo.fc.oox.anim;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * 动画写入器: 负责写入 PPTX 动画相关的 XML。
 */
public class AnimationWriter {
    private int idCounter;

    /** 动画上下文信息 */
    private AnimationContext context;

    /** 动画值元素 (val/strVal/fltVal/clrVal) 使用的命名空间 */
    private Namespace presentationNs;
    /** 颜色元素 (srgbClr) 使用的命名空间 */
    private Namespace drawingNs;

    /**
     * 在 tavLstElement 下添加一个 val 元素, 并按效果编号、子类型和值序号写入
     * strVal、fltVal 或 clrVal。未覆盖的组合只留下空的 val 元素。
     */
    private void writeEffectValue(Element tavLstElement, int nAttrNo,
            int nType, int nValue) {
        // Failures are caught and printed rather than thrown, so a val element added before the
        // failure stays in the list and the caller cannot tell that anything went wrong.
        try {
            // One val element is always added before the switch. Any effect number not handled
            // below, or any sub-type or value index that no branch matches, leaves this val
            // element empty rather than skipping it.
            Element tavElement = tavLstElement.addElement(new QName("val",
                    this.presentationNs));
            switch (nAttrNo) {
            case 3:
            // Effects 3 and 5 share one table. Value index 1 picks an x expression and index 2
            // picks a y expression, both chosen by nType. The strVal child is added before
            // anything is checked, so it is present even when no expression is found.
            case 5: {
                Element strVal = tavElement.addElement(new QName("strVal", this.presentationNs));
                String pszTmp = null;
                // A sub-type of -1 writes an empty val attribute for any value index. This differs
                // from the null case below, where the attribute is left out.
                if (nType == -1) {
                    pszTmp = "";
                } else if (nValue == 1) {
                    switch (nType) {
                    case 0:
                    case 3:
                        pszTmp = "#ppt_x";
                        break;
                    case 1:
                    case 4:
                    case 6:
                        pszTmp = "0-#ppt_w/2";
                        break;
                    case 2:
                    case 5:
                    case 7:
                        pszTmp = "1+#ppt_w/2";
                        break;
                    default:
                        break;
                    }
                } else if (nValue == 2) {
                    // Sub-types 0, 4 and 5 start below the bottom edge, 1 and 2 keep the current
                    // y, and 3, 6 and 7 start above the top edge. Each pairs with the x choice for
                    // the same sub-type above.
                    switch (nType) {
                    case 0:
                    case 4:
                    case 5:
                        pszTmp = "1+#ppt_h/2";
                        break;
                    case 1:
                    case 2:
                        pszTmp = "#ppt_y";
                        break;
                    case 3:
                    case 6:
                    case 7:
                        pszTmp = "0-#ppt_h/2";
                        break;
                    default:
                        break;
                    }
                }
                // When pszTmp stays null (a value index other than 1 or 2, or a sub-type outside
                // 0..7), strVal is written with no val attribute.
                if (pszTmp != null) {
                    strVal.addAttribute("val", pszTmp);
                }
                break;
            }
            case 11: {
                // strVal is added even when nType is outside 0..3, in which case it is left
                // without a val attribute. The 1.125 factor moves the shape 1.125 of its own size
                // along the chosen axis. For example, a height of 0.2 moves it by 0.225.
                Element strVal = tavElement.addElement(new QName("strVal", this.presentationNs));
                if (nType == 0)
                    strVal.addAttribute("val", "#ppt_y+#ppt_h*1.125000");
                else if (nType == 1)
                    strVal.addAttribute("val", "#ppt_x-#ppt_w*1.125000");
                else if (nType == 2)
                    strVal.addAttribute("val", "#ppt_x+#ppt_w*1.125000");
                else if (nType == 3)
                    strVal.addAttribute("val", "#ppt_y-#ppt_h*1.125000");
                break;
            }
            // This effect writes a constant 0 whatever nType and nValue are.
            case 44:
                tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                break;
            case 37: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "-90");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w*.05");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                } else if (nValue == 5) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x+.4");
                } else if (nValue == 6) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-.2");
                } else if (nValue == 7) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+.1");
                }
                break;
            }
            case 38: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "-90");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x+0.4");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-0.4");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-0.05");
                } else if (nValue == 5) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+0.1");
                }
                break;
            }
            case 20: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                }
                break;
            }
            // This effect writes a constant 0 whatever nType and nValue are.
            case 21:
                tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                break;
            case 22: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w*0.70");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                }
                break;
            }
            case 23: {
                if ((nValue == 1) || (nValue == 2)) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "90");
                }
                break;
            }
            case 24: {
                if ((nValue == 1) || (nValue == 2)) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "360");
                }
                break;
            }
            case 25: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-.2");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 26: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+.1");
                }
                break;
            }
            case 27: {
                if (nValue == 1) {
                    // In this effect nType selects among four layouts. Sub-types outside 1..4
                    // still get a value for index 1 (a float 0) and index 2 (the full height). For
                    // indexes 3 and 4 they get nothing, leaving an empty val.
                    if ((nType == 1) || (nType == 4)) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-#ppt_w/2");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x+#ppt_w/2");
                    } else {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    }
                } else if (nValue == 2) {
                    if (nType == 1) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+#ppt_h/2");
                    } else if ((nType == 2) || (nType == 3)) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                    } else if (nType == 4) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-#ppt_h/2");
                    } else {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                    }
                } else if (nValue == 3) {
                    // Indexes 3 and 4 swap roles between the sub-type pairs. Sub-types 1 and 4 go
                    // from the full width to 0, and 2 and 3 go from 0 to the full height.
                    if ((nType == 1) || (nType == 4)) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w");
                    } else if ((nType == 2) || (nType == 3)) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    }
                } else if (nValue == 4) {
                    if ((nType == 1) || (nType == 4)) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if ((nType == 2) || (nType == 3)) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                    }
                }
                break;
            }
            case 28: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+1");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-.03");
                }
                break;
            }
            case 29: {
                if (nValue == 1) {
                    // Sub-types 0 and 1 start both size values at 0. Indexes 3 and 4 then differ:
                    // sub-type 0 stays at 0 while sub-type 1 uses 0.5.
                    if ((nType == 0) || (nType == 1)) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "2/3*#ppt_w");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4*#ppt_w");
                    } else if (nType == 4) {
                        // The area w*h is clamped to the range 0.3 to 1 before it is scaled. At
                        // 0.3 this gives (1.8-7.4)/-0.7 = 8, so 8*#ppt_w. At 1 it gives
                        // (6-7.4)/-0.7 = 2, so 2*#ppt_w. Smaller shapes therefore get a larger
                        // factor, bounded between 2 and 8.
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_w");
                    } else if (nType == 5) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4/3*#ppt_w");
                    }
                } else if (nValue == 2) {
                    if ((nType == 0) || (nType == 1)) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "2/3*#ppt_h");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4*#ppt_h");
                    } else if (nType == 4) {
                        // This uses the same clamped factor as for the width, between 2 and 8,
                        // applied to the height instead.
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h");
                    } else if (nType == 5) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4/3*#ppt_h");
                    }
                } else if (nValue == 3) {
                    if (nType == 0) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nType == 1) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0.5");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "2/3*#ppt_w");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4*#ppt_w");
                    } else if (nType == 4) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0.5");
                    } else if (nType == 5) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4/3*#ppt_w");
                    }
                } else if (nValue == 4) {
                    if (nType == 0) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nType == 1) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0.5");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "2/3*#ppt_h");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4*#ppt_h");
                    } else if (nType == 4) {
                        // Here the factor multiplies h/2 and then adds 1. For an area at or below
                        // 0.3 and h = 0.2, this gives 1 + 8*0.2/2 = 1.8.
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "1+(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h/2");
                    } else if (nType == 5) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4/3*#ppt_h");
                    }
                }
                break;
            }
            case 30: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-.1");
                }
                break;
            }
            case 31: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w+.3");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                }
                break;
            }
            case 32:
                // tavElement is reassigned twice so that srgbClr ends up nested in clrVal. The
                // colour element uses the drawing namespace, unlike every other value element. The
                // colour is a fixed black whatever nType and nValue are.
                tavElement = tavElement.addElement(new QName("clrVal", this.presentationNs));
                tavElement = tavElement.addElement(new QName("srgbClr", this.drawingNs));
                tavElement.addAttribute("val", "000000");
                break;
            case 33: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-.1");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 34: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+0.31");
                }
                break;
            }
            case 35: {
                // 弹跳效果: 公式写在 tav 列表元素上
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-0.25");
                } else if (nValue == 2) {
                    // Each later index divides the arc by another 3: 3, 9, 27, 81. At $ = 0.5,
                    // sin(pi*$) is 1, so the peak lift drops from 1/3 to 1/81 of a slide unit,
                    // which gives a decaying bounce.
                    tavLstElement.addAttribute("fmla", "#ppt_y-sin(pi*$)/3");
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0.5");
                } else if (nValue == 3) {
                    tavLstElement.addAttribute("fmla", "#ppt_y-sin(pi*$)/9");
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 4) {
                    tavLstElement.addAttribute("fmla", "#ppt_y-sin(pi*$)/27");
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 5) {
                    tavLstElement.addAttribute("fmla", "#ppt_y-sin(pi*$)/81");
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                }
                break;
            }
            // The value indexes for this effect run 1..4, covering two sizes followed by two
            // positions. Any other index leaves an empty val.
            case 40: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w*0.05");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-.2");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 41: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h/10");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w/10");
                }
                break;
            }
            case 42: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "-45");
                } else if (nValue == 2) {
                    // Indexes 3 and 4 write the same expression. 0.354*w - 0.172*h is the vertical
                    // offset applied to the shape for this effect.
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-1");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                }
                break;
            }
            case 46: {
                if (nValue == 1) {
                    // -1 is written here as a plain float and is not an expression.
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "90");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "-1");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 47: {
                if (nValue == 1) {
                    // 720 is two full turns, and indexes 2 and 3 both return to 0.
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "720");
                } else if ((nValue == 2) || (nValue == 3)) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                }
                break;
            }
            case 48: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h/20");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w+.3");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-.3");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 49: {
                // In this effect, only sub-types 0 and 1 write anything. Sub-type 0 goes from zero
                // width to the full height, and sub-type 1 goes from the full width to zero
                // height. Any other sub-type leaves an empty val.
                if (nType == 0) {
                    if (nValue == 1) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nValue == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                    }
                } else if (nType == 1) {
                    if (nValue == 1) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w");
                    } else if (nValue == 2) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    }
                }
                break;
            }
            case 50: {
                if (nValue == 1) {
                    // Index 1 starts at 2.5 times the width and index 2 at 1% of the height.
                    // Indexes 3 and 4 then place the shape at the current x and one slide height
                    // below the current height value.
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w*2.5");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h*0.01");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h+1");
                }
                break;
            }
            case 51: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+1");
                }
                break;
            }
            // Unknown effect numbers are not an error. They leave the empty val element added
            // above.
            default:
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
