package emo.fc.oox.anim;

import app.doors.DoorsRecord;
import emo.pg.model.shape.TextAnimation;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * Writes the target and value parts of text animation nodes into a dom4j tree. Element names are
 * qualified with presentationNs, and colour children with drawingNs. Both namespaces must be set
 * before any write method runs. idCounter and document are not read by the methods here.
 */
public class AnimationWriter {

    private static final String ATTR_VAL = "val";

    private int idCounter;
    private DoorsRecord document;

    private Namespace presentationNs;
    private Namespace drawingNs;

    /**
     * Adds a tgtEl/spTgt pair to parent that names the shape by spid. It may add a text sub-range
     * under it. Exactly one tgtEl is appended per call. At most one txEl is added, and a paragraph
     * range takes priority over a character range.
     */
    private void writeShapeTarget(Element parent, TextAnimation anim, String spid) {
        Element tgtEl = parent.addElement(new QName("tgtEl", presentationNs));
        Element spTgt = tgtEl.addElement(new QName("spTgt", presentationNs));
        spTgt.addAttribute("spid", spid);

        // A value of -1 means no single paragraph is targeted. Any other value, including other
        // negatives, is written as given.
        int paragraphIndex = anim.getParagraphIndex();
        if (paragraphIndex != -1) {
            Element txEl = spTgt.addElement(new QName("txEl", presentationNs));
            Element pRg = txEl.addElement(new QName("pRg", presentationNs));
            // Start and end are the same index, so the range covers exactly one paragraph. For
            // example, index 2 gives st="2" end="2".
            pRg.addAttribute("st", Integer.toString(paragraphIndex));
            pRg.addAttribute("end", Integer.toString(paragraphIndex));
        } else if (anim.getEffectType() == 3 && !anim.hasReversePath()) {
            Element txEl = spTgt.addElement(new QName("txEl", presentationNs));
            Element charRg = txEl.addElement(new QName("charRg", presentationNs));
            // The value is above Integer.MAX_VALUE, so it cannot come from Integer.toString on an
            // int and is kept as a literal string. Start and end are the same value.
            String lastCp = "4294967295";
            charRg.addAttribute("st", lastCp);
            charRg.addAttribute("end", lastCp);
        }
    }

    /**
     * Appends one val element to parent and fills it with the value for the given spec and step.
     * Most specs use pathIndex (the current flag) to choose between formula variants. The val
     * element is added before the switch. Any call whose spec, step or pathIndex has no match
     * still leaves an empty val child under parent. Callers that loop over steps get one val per
     * call either way.
     */
    private void writeAnimValue(Element parent, int spec, TextAnimation anim, int step) {
        // Any exception from building the elements is printed and swallowed. Nodes already
        // appended before the failure stay in the tree.
        try {
            Element val = parent.addElement(new QName("val", presentationNs));
            int pathIndex = anim.getCurrentFlag();
            Element child;
            String attr;
            // Branches finish in one of two ways. Some add the element and its attribute directly,
            // then return. Others set child and attr and break, and the attribute is then added
            // after the switch. A branch that breaks must assign both, or the code after the
            // switch will not compile.
            switch (spec) {
                case 2:
                case 4: {
                    // The string value node is written for every step, even when no value follows
                    child = val.addElement(new QName("strVal", presentationNs));
                    if (step == 1) {
                        // Step 1 picks the x expression from pathIndex. Indexes outside 0 to 7
                        // return and leave the strVal without an attribute.
                        switch (pathIndex) {
                            case 0:
                            case 3:
                                attr = "ppt_x";
                                break;
                            case 1:
                            case 4:
                            case 6:
                                attr = "0-ppt_w/2";
                                break;
                            case 2:
                            case 5:
                            case 7:
                                attr = "1+ppt_w/2";
                                break;
                            default:
                                return;
                        }
                    } else if (step == 2) {
                        // Step 2 picks the y expression. The same index can start off one edge in
                        // x and another in y. For example, pathIndex 4 gives "0-ppt_w/2" at step 1
                        // and "1+ppt_h/2" at step 2.
                        switch (pathIndex) {
                            case 0:
                            case 4:
                            case 5:
                                attr = "1+ppt_h/2";
                                break;
                            case 1:
                            case 2:
                                attr = "ppt_y";
                                break;
                            case 3:
                            case 6:
                            case 7:
                                attr = "0-ppt_h/2";
                                break;
                            default:
                                return;
                        }
                    } else {
                        // Steps other than 1 and 2 also leave an attribute-less strVal, because it
                        // was added above.
                        return;
                    }
                    break;
                }
                case 11:
                    // This value does not depend on step, so every step writes "visible".
                    child = val.addElement(new QName("strVal", presentationNs));
                    attr = "visible";
                    break;
                case 20:
                    // Only step 2 produces a value. Every other step leaves val empty.
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    return;
                case 21:
                    // Written for every step, whatever step and pathIndex are.
                    val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                    return;
                case 22:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w*0.70");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    return;
                case 23:
                    // For case 23, each step has its own pathIndex table. Indexes without an entry
                    // for that step leave val empty. For example, pathIndex 0 has values only at
                    // steps 1 and 2.
                    if (step == 1) {
                        if (pathIndex == 0) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                            return;
                        }
                        if (pathIndex == 1 || pathIndex == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                            return;
                        }
                        if (pathIndex == 2) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-ppt_w/2");
                            return;
                        }
                        if (pathIndex == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x+ppt_w/2");
                            return;
                        }
                        return;
                    }
                    if (step == 2) {
                        if (pathIndex == 0) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                            return;
                        }
                        if (pathIndex == 1) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+ppt_h/2");
                            return;
                        }
                        if (pathIndex == 2 || pathIndex == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y");
                            return;
                        }
                        if (pathIndex == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y-ppt_h/2");
                            return;
                        }
                        return;
                    }
                    if (step == 3) {
                        if (pathIndex == 1 || pathIndex == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w");
                            return;
                        }
                        if (pathIndex == 2 || pathIndex == 3) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                            return;
                        }
                        return;
                    }
                    if (step == 4) {
                        if (pathIndex == 1 || pathIndex == 4) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                            return;
                        }
                        if (pathIndex == 2 || pathIndex == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                            return;
                        }
                        return;
                    }
                    return;
                case 24:
                    if (step == 1 || step == 2) {
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                    if (step == 3) {
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "90");
                        return;
                    }
                    return;
                case 25:
                    if (step == 1 || step == 2) {
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                    if (step == 3) {
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "360");
                        return;
                    }
                    return;
                case 26:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-.2");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y");
                        return;
                    }
                    return;
                case 27:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y-.1");
                        return;
                    }
                    return;
                case 28:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w+.3");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    return;
                case 29:
                    if (step == 1) {
                        // pathIndex 0 and 1 write a float 0 at steps 1 and 2. Indexes 2 to 5 write
                        // size-scaled expressions instead.
                        if (pathIndex != 0 && pathIndex != 1) {
                            if (pathIndex == 2) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "2/3*ppt_w");
                                return;
                            }
                            if (pathIndex == 3) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "4*ppt_w");
                                return;
                            }
                            if (pathIndex == 4) {
                                // The area ppt_w*ppt_h is clamped to the range .3 to 1 before
                                // scaling. With an area of 0.5: (6*0.5-7.4)/-.7 = 6.29, so the
                                // value is about 6.29*ppt_w. An area of 1 or more gives 2*ppt_w,
                                // and an area of .3 or less gives 8*ppt_w.
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_w");
                                return;
                            }
                            if (pathIndex == 5) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "4/3*ppt_w");
                                return;
                            }
                            return;
                        }
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                    if (step == 2) {
                        if (pathIndex != 0 && pathIndex != 1) {
                            if (pathIndex == 2) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "2/3*ppt_h");
                                return;
                            }
                            if (pathIndex == 3) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "4*ppt_h");
                                return;
                            }
                            if (pathIndex == 4) {
                                // Same clamp as the width formula at step 1, applied to ppt_h, so
                                // both axes scale by the same factor.
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h");
                                return;
                            }
                            if (pathIndex == 5) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "4/3*ppt_h");
                                return;
                            }
                            return;
                        }
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                    if (step == 3) {
                        if (pathIndex == 1) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0.5");
                            return;
                        }
                        if (pathIndex == 4) {
                            // Reuses the step 1 and 2 factor, halved and applied to ppt_h, then
                            // offset by 1.
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "1+(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h/2");
                            return;
                        }
                        return;
                    }
                    // Only pathIndex 1 has a value at step 4. All other indexes leave val empty.
                    if (step == 4) {
                        if (pathIndex == 1) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0.5");
                            return;
                        }
                        return;
                    }
                    return;
                case 30:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y-.03");
                        return;
                    }
                    // Step 3 goes through the shared attribute write after the switch. Steps after
                    // 3 return with val empty.
                    if (step == 3) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y+1";
                        break;
                    } else {
                        return;
                    }
                case 31:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+.1");
                        return;
                    }
                    return;
                case 32:
                    // The colour value is built under clrVal in drawingNs, not presentationNs. It
                    // is the same for every step.
                    child = val.addElement(new QName("clrVal", presentationNs)).addElement(new QName("srgbClr", drawingNs));
                    child.addAttribute(ATTR_VAL, "000000");
                    return;
                case 33:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-.1");
                        return;
                    }
                    // Every step other than 1, including 0 and negatives, falls through to
                    // "ppt_y".
                    child = val.addElement(new QName("strVal", presentationNs));
                    attr = "ppt_y";
                    break;
                case 34:
                    // Only steps 2 and 4 have values. Steps 1 and 3 leave val empty.
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                        return;
                    }
                    if (step == 4) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y";
                        break;
                    } else {
                        return;
                    }
                case 35:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        // This value starts with '#', unlike the other expressions. It is written
                        // exactly as shown.
                        attr = "#ppt_x+0.25";
                        break;
                    } else if (step == 2) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x";
                        break;
                    } else if (step == 7) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y+ppt_h";
                        break;
                    } else {
                        return;
                    }
                case 37:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+.1");
                        return;
                    } else if (step == 2) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y-.1";
                        break;
                    } else {
                        if (step == 3) {
                            child = val.addElement(new QName("strVal", presentationNs));
                            attr = "ppt_x+.4";
                            break;
                        }
                        if (step == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                            return;
                        }
                        if (step == 5) {
                            child = val.addElement(new QName("strVal", presentationNs));
                            attr = "ppt_w*.05";
                            break;
                        } else if (step == 6) {
                            child = val.addElement(new QName("strVal", presentationNs));
                            // This divides by .05, whereas step 5 multiplies by it. For example,
                            // ppt_w = 0.5 gives 0.025 at step 5 and 10 at step 6.
                            attr = "ppt_w/.05";
                            break;
                        } else if (step == 7) {
                            // Step 7 writes a float angle, not an expression string.
                            child = val.addElement(new QName("fltVal", presentationNs));
                            attr = "-90";
                            break;
                        } else {
                            return;
                        }
                    }
                case 38:
                    if (step == 1) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "-90";
                        break;
                    } else {
                        if (step == 2) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-0.05");
                            return;
                        }
                        if (step == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+0.1");
                            return;
                        }
                        if (step == 4) {
                            // The offsets add up to ppt_x+0.45 and ppt_y-0.5. They are kept as
                            // separate terms in the string.
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x+0.4+0.05");
                            return;
                        }
                        if (step == 5) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y-0.4-0.1");
                            return;
                        }
                        return;
                    }
                case 40:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w*0.05");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    if (step == 3) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-.2");
                        return;
                    }
                    if (step == 4) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y";
                        break;
                    } else {
                        return;
                    }
                case 41:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x";
                        break;
                    } else if (step == 2) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y";
                        break;
                    } else if (step == 3) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_h/10";
                        break;
                    } else if (step == 4) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_w/10";
                        break;
                    } else {
                        return;
                    }
                case 42:
                    if (step == 1) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "45";
                        break;
                    } else {
                        if (step == 2) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+1");
                            return;
                        }
                        return;
                    }
                case 44:
                    val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                    return;
                case 45:
                    if (step == 1) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "90";
                        break;
                    } else if (step == 2) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "-1";
                        break;
                    } else {
                        if (step == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y");
                            return;
                        }
                        return;
                    }
                case 46:
                    if (step == 1) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "720";
                        break;
                    } else {
                        // Every step other than 1, including 0 and negatives, writes a float 0.
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                case 47:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_h/20";
                        break;
                    } else if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w+.3");
                        return;
                    } else if (step == 3) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x-.3";
                        break;
                    } else {
                        if (step == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y");
                            return;
                        }
                        return;
                    }
                case 49:
                    // This reads the same flag as pathIndex and ignores step. Flag 0 gives "ppt_h"
                    // and flag 1 gives "ppt_w", and any other flag leaves val empty.
                    int flag = anim.getCurrentFlag();
                    if (flag == 0) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    if (flag == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_w";
                        break;
                    } else {
                        return;
                    }
                case 50:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_w*2.5";
                        break;
                    } else if (step == 2) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_h*0.01";
                        break;
                    } else if (step == 3) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x";
                        break;
                    } else {
                        if (step == 4) {
                            child = val.addElement(new QName("strVal", presentationNs));
                            // Only steps 1 to 4 have values. Step 4 ends the chain, and later
                            // steps leave val empty.
                            attr = "ppt_h+1";
                            break;
                        }
                        return;
                    }
                case 51:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x";
                        break;
                    } else if (step == 2) {
                        // Steps above 2 leave val empty.
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+1");
                        return;
                    } else {
                        return;
                    }
                // Specs not listed, such as 36, 39, 43 and 48, return with val empty.
                default:
                    return;
            }
            // This is reached only through a break, so child and attr were both set in the branch
            // that was taken.
            child.addAttribute(ATTR_VAL, attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
