package emo.fc.oox.anim;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public class AnimationWriter {

    private int idCounter;

    private Namespace presentationNs;

    private Namespace drawingNs;

    /**
     * Adds a "val" element under the given node and fills it with the value
     * that the effect group, its sub-type and the value index call for.
     */
    private void writeGuide(Element node, int groupId, int transition, int guideIndex) {
        // Every branch appends exactly one "val" child to node before checking guideIndex or
        // transition. An index or transition that no branch handles still leaves that "val" in
        // place, empty or holding an empty "strVal", rather than adding nothing.
        try {
            Element e;
            switch (groupId) {
                case 3:
                case 5: {
                    // Groups 3 and 5 always get a "strVal" child, even when the range checks below
                    // return early. A transition outside 0..7 therefore leaves "strVal" without a
                    // "val" attribute.
                    e = node.addElement(new QName("val", presentationNs));
                    e = e.addElement(new QName("strVal", presentationNs));
                    // Transition -1 is tested before guideIndex, so it writes an empty value
                    // whatever the index is.
                    if (transition == -1) {
                        e.addAttribute("val", "");
                    } else if (guideIndex == 1) {
                        if (transition < 0 || transition > 7) {
                            return;
                        }

                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        if (transition < 0 || transition > 7) {
                            return;
                        }

                        e.addAttribute("val", "#ppt_y");
                    }
                    // For transitions 0..7, a guideIndex other than 1 or 2 also ends here with an
                    // attribute-less "strVal".
                    return;
                }
                case 11: {
                    e = node.addElement(new QName("val", presentationNs));
                    e = e.addElement(new QName("strVal", presentationNs));
                    // In group 11 only transition picks the value and guideIndex is ignored.
                    // Transitions 0 and 3 both give the y guide, 1 and 2 give the x guide, and
                    // anything else leaves the "strVal" empty.
                    if (transition == 0) {
                        e.addAttribute("val", "#ppt_y");
                    } else if (transition == 1 || transition == 2) {
                        e.addAttribute("val", "#ppt_x");
                    } else if (transition == 3) {
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                }
                case 44: {
                    e = node.addElement(new QName("val", presentationNs));
                    // Indices 1 and 2 carry the shape's width and height as formula strings.
                    // Indices 3 and 4 are plain numbers, so they go in "fltVal" instead of
                    // "strVal".
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 3 || guideIndex == 4) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "1");
                    } else {
                        return;
                    }
                    return;
                }
                case 20: {
                    e = node.addElement(new QName("val", presentationNs));
                    // Here the order is the reverse of group 44: index 1 is the number 1 and index
                    // 2 is the height formula.
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "1");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else {
                        return;
                    }
                    return;
                }
                case 21:
                case 22:
                case 31: {
                    // Groups 21, 22 and 31 share one mapping. Changing it here changes all three.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else {
                        return;
                    }
                    return;
                }
                case 23:
                case 24: {
                    // Groups 23 and 24 share the width and height pair of groups 21, 22 and 31,
                    // and add a third index that holds the number 0.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else {
                        return;
                    }
                    return;
                }
                case 25:
                case 26:
                case 30:
                case 33: {
                    // Groups 25, 26, 30 and 33 map index 1 to x and index 2 to y, and nothing
                    // else.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                }
                case 27: {
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // For transitions 1 to 4, indices 1 and 2 write position (x, y). For any
                        // other transition, including negatives, they write size (w, h). Indices 3
                        // and 4 always write size.
                        if (transition != 1 && transition != 2 && transition != 3 && transition != 4) {
                            e.addAttribute("val", "#ppt_w");
                        } else {
                            e.addAttribute("val", "#ppt_x");
                        }
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        if (transition != 1 && transition != 2 && transition != 3 && transition != 4) {
                            e.addAttribute("val", "#ppt_h");
                        } else {
                            e.addAttribute("val", "#ppt_y");
                        }
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else {
                        return;
                    }
                    return;
                }
                case 28: {
                    // Index 2 sits slightly above the final position and index 3 returns to it.
                    // The offset is in the same slide-relative units as "#ppt_y", so -.03 is 3
                    // percent of the slide height.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y-.03");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                }
                case 29:
                case 40:
                case 50: {
                    // Groups 29, 40 and 50 list size first (w, h) and then position (x, y).
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                }
                case 34: {
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // The y offset of 0.31 is again slide-relative, so the value is the
                        // shape's y plus 31 percent of the slide height.
                        e.addAttribute("val", "#ppt_y+0.31");
                    } else {
                        return;
                    }
                    return;
                }
                case 35: {
                    e = node.addElement(new QName("val", presentationNs));
                    // Any guideIndex other than 1 falls into the "fltVal" branch here, including 0
                    // and negatives. So unlike most groups, this one never leaves "val" empty.
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "1");
                    }
                    return;
                }
                case 32:
                    // Group 32 ignores both transition and guideIndex. The colour element is in
                    // the drawing namespace and is nested inside the presentation-namespace
                    // "clrVal", so both namespace fields must be set.
                    e = node.addElement(new QName("val", presentationNs));
                    e = e.addElement(new QName("clrVal", presentationNs));
                    e = e.addElement(new QName("srgbClr", drawingNs));
                    e.addAttribute("val", "000000");
                    return;
                case 41:
                    e = node.addElement(new QName("val", presentationNs));
                    // Group 41 puts height before width (index 3 is h, index 4 is w), which is the
                    // reverse of groups 29, 40 and 50.
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else {
                        return;
                    }
                    return;
                case 42:
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // Index 2 lifts y by 0.354 of the width minus 0.172 of the height. For
                        // example, with w = 0.2 and h = 0.1 the value is y - (0.0708 - 0.0172) = y
                        // - 0.0536.
                        e.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // Index 3 uses the same lift as index 2 and goes up a further half of the
                        // height. With w = 0.2 and h = 0.1 that is y - 0.0536 - 0.05 = y - 0.1036.
                        e.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)-#ppt_h/2");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                case 46:
                    e = node.addElement(new QName("val", presentationNs));
                    // Groups 46 and 47 both start at index 1 with the number 0. After that, 46
                    // writes position (x, y) and 47 writes size, with height before width.
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                case 47:
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else {
                        return;
                    }
                    return;
                case 48:
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        // Group 48 writes size first, height then width, and then position at
                        // indices 3 and 4.
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                case 49:
                    // Group 49 branches on transition first. Transition 0 scales the height (index
                    // 1 is the number 1, index 2 is h), while transition 1 scales the width (index
                    // 1 is w, index 2 is the number 1). Any other transition or index leaves "val"
                    // empty.
                    e = node.addElement(new QName("val", presentationNs));
                    if (transition == 0) {
                        if (guideIndex == 1) {
                            e = e.addElement(new QName("fltVal", presentationNs));
                            e.addAttribute("val", "1");
                        } else if (guideIndex == 2) {
                            e = e.addElement(new QName("strVal", presentationNs));
                            e.addAttribute("val", "#ppt_h");
                        }
                    } else if (transition == 1) {
                        if (guideIndex == 1) {
                            e = e.addElement(new QName("strVal", presentationNs));
                            e.addAttribute("val", "#ppt_w");
                        } else if (guideIndex == 2) {
                            e = e.addElement(new QName("fltVal", presentationNs));
                            e.addAttribute("val", "1");
                        }
                    }
                    return;
                case 51:
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // "-1" moves y up by one full slide height.
                        e.addAttribute("val", "#ppt_y-1");
                    } else {
                        return;
                    }
                    return;
                case 37:
                    // Group 37 is the only one with seven indices. Index 1 is 0, index 2 is 5
                    // percent of the width, indices 3 and 4 are size, and indices 5 to 7 are
                    // position, with index 6 starting 10 percent of the slide height below the
                    // final y.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w*.05");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 5) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 6) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y+.1");
                    } else if (guideIndex == 7) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                case 38:
                    // Group 38 starts at index 2 offset left by 0.05 and at index 3 offset down by
                    // 0.1, then indices 4 and 5 give the final x and y.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x-0.05");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y+0.1");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 5) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                default:
                    // Groups with no case still get an empty "val", so callers always receive one
                    // child per call.
                    node.addElement(new QName("val", presentationNs));
                    break;
            }
        } catch (Exception exception) {
            // Any exception while building the elements is only printed, and the method returns
            // normally. The node may then hold a partly built "val".
            exception.printStackTrace();
        }
    }
}
