package app.layout;

import emo.editor.control.EditableObject;

/**
 * Arranges one root shape, its child items and each item's first child (a thin connector bar)
 * inside the bounds of the given object. The layout depends on how many items there are and on
 * isMirrored().
 */
public class RadialLayout implements Layout2 {

    private static void arrangeChildren2(final EditableObject obj) {
        float x;
        float y;
        float w;
        float h;
        float primarySide;
        float scale_factor;
        float selected_x;
        float currentX;
        EditableObject[] factors = obj.getItems();
        // Nothing is laid out unless there is exactly one non-null root shape. Every branch below
        // relies on factors[0] having been checked here.
        if (factors != null && factors.length == 1 && factors[0] != null) {
            x = obj.getX();
            y = obj.getY();
            w = obj.getWidth();
            h = obj.getHeight();
            if (w < h) {
                primarySide = w;
            } else {
                primarySide = h;
            }
            // selected_x and currentX are the horizontal and vertical margins that centre a
            // primarySide square in the box. For example, w=200 and h=100 give primarySide 100,
            // selected_x 50 and currentX 0. The three-item branch overwrites both margins.
            selected_x = (w - primarySide) / 2;
            currentX = (h - primarySide) / 2;
            EditableObject[] itemsDeep = factors[0].getChildren();
            if (itemsDeep != null && itemsDeep.length != 0) {
                if (itemsDeep.length == 1) {
                    if (obj.isMirrored()) {
                        // Mirrored single item: two squares side by side with a gap between them.
                        // w/2.3 makes the gap 0.3 of a square, since 2*sf + 0.3*sf = w. The square
                        // is clamped to h so it never exceeds the height.
                        scale_factor = w / 2.3f;
                        if (scale_factor > h) {
                            scale_factor = h;
                        }
                        // hGap centres the row vertically. vGap is the horizontal space left
                        // between the two squares, which the connector fills.
                        float hGap = h - scale_factor;
                        hGap /= 2.0f;
                        float vGap = w - 2.0f * scale_factor;
                        if (factors[0] != null) {
                            factors[0].setRotation(0.0f);
                            factors[0].setBounds(x, y + hGap, scale_factor, scale_factor);
                        }
                        // A null item stops the layout here, so its connector is not placed.
                        if (itemsDeep[0] == null) {
                            return;
                        }
                        itemsDeep[0].setRotation(0.0f);
                        itemsDeep[0].setBounds(w + x - scale_factor, y + hGap, scale_factor, scale_factor);
                        EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                        if (tertiaryDeep != null) {
                            if (tertiaryDeep.length > 0) {
                                if (tertiaryDeep[0] != null) {
                                    tertiaryDeep[0].setRotation(0.0f);
                                    // The connector is 0.5 thick, so subtracting 0.5 and halving
                                    // centres it vertically on the squares.
                                    tertiaryDeep[0].setBounds(x + scale_factor, y + hGap + (scale_factor - 0.5f) / 2.0f, vGap, 0.5F);
                                }
                            }
                        }
                    } else {
                        // Unmirrored single item: the same two squares stacked vertically. The
                        // item goes on top and the root at the bottom.
                        scale_factor = h / 2.3f;
                        if (scale_factor > w) {
                            scale_factor = w;
                        }
                        float hGap = w - scale_factor;
                        hGap /= 2.0f;
                        float vGap = h - 2.0f * scale_factor;
                        // labelWidth is half the difference between the connector's length and its
                        // 0.5 thickness. Shifting the unrotated box left and down by it puts the
                        // box's centre at the column middle, x+hGap+sf/2, and at the middle of the
                        // gap, y+sf+vGap/2.
                        float labelWidth = (vGap - 0.5f) / 2.0f;
                        if (factors[0] != null) {
                            factors[0].setRotation(0.0f);
                            factors[0].setBounds(x + hGap, y + h - scale_factor, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] == null) {
                            return;
                        }
                        itemsDeep[0].setRotation(0.0f);
                        itemsDeep[0].setBounds(x + hGap, y, scale_factor, scale_factor);
                        EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                        if (tertiaryDeep != null) {
                            if (tertiaryDeep.length > 0) {
                                if (tertiaryDeep[0] != null) {
                                    tertiaryDeep[0].setRotation(-90.0f);
                                    tertiaryDeep[0].setBounds(x + hGap + (scale_factor - 0.5f) / 2.0f - labelWidth, y + scale_factor + labelWidth, vGap, 0.5F);
                                }
                            }
                        }
                    }
                } else if (itemsDeep.length == 2) {
                    // Two items: three squares in a column with the root in the middle. h/3.6
                    // leaves two gaps of 0.3*sf each, since 3*sf + 2*0.3*sf = 3.6*sf.
                    scale_factor = h / 3.6f;
                    if (scale_factor > w) {
                        scale_factor = w;
                    }
                    float hGap = w - scale_factor;
                    hGap /= 2.0f;
                    // vGap is each of the two vertical gaps. It is recomputed from h, so it stays
                    // correct when sf is clamped to w.
                    float vGap = (h - 3.0f * scale_factor) / 2.0f;
                    float labelWidth = (vGap - 0.5f) / 2.0f;
                    if (factors[0] != null) {
                        factors[0].setRotation(0.0f);
                        factors[0].setBounds(x + hGap, (h - scale_factor) / 2.0f + y, scale_factor, scale_factor);
                    }
                    if (itemsDeep[0] != null) {
                        itemsDeep[0].setRotation(0.0f);
                        itemsDeep[0].setBounds(x + hGap, y, scale_factor, scale_factor);
                        EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                        if (tertiaryDeep != null) {
                            if (tertiaryDeep.length > 0) {
                                if (tertiaryDeep[0] != null) {
                                    tertiaryDeep[0].setRotation(-90.0f);
                                    tertiaryDeep[0].setBounds(x + hGap + (scale_factor - 0.5f) / 2.0f - labelWidth, y + scale_factor + labelWidth, vGap, 0.5F);
                                }
                            }
                        }
                    }
                    // A null second item ends the method, but the first item has already been
                    // placed.
                    if (itemsDeep[1] == null) {
                        return;
                    }
                    itemsDeep[1].setRotation(0.0f);
                    itemsDeep[1].setBounds(x + hGap, y + h - scale_factor, scale_factor, scale_factor);
                    EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                    if (tertiaryDeep != null) {
                        if (tertiaryDeep.length > 0) {
                            if (tertiaryDeep[0] != null) {
                                tertiaryDeep[0].setRotation(90.0f);
                                // The second connector sits in the lower gap, between the root
                                // (ending at y+2*sf+vGap) and the bottom item. The labelWidth
                                // shift again centres the box in that gap.
                                tertiaryDeep[0].setBounds(x + hGap + (scale_factor - 0.5f) / 2.0f - labelWidth, y + 2.0f * scale_factor + vGap + labelWidth, vGap, 0.5F);
                            }
                        }
                    }
                } else if (itemsDeep.length == 3) {
                    // Three items: fit by height first. If the resulting width does not fit
                    // (negative margin), refit by width and centre vertically instead. For
                    // example, h=100 and w=300 give sf≈33.88 and selected_x≈94.88. With h=300 and
                    // w=100, the width refit gives sf≈30.73 and currentX≈104.64.
                    scale_factor = (float) (h / 2.9518);
                    selected_x = (float) (w - scale_factor * 3.2537) / 2.0f;
                    if (selected_x < 0) {
                        scale_factor = (float) (w / 3.2537);
                        currentX = (float) (h - scale_factor * 2.9518) / 2.0f;
                        selected_x = 0.0f;
                    } else {
                        currentX = 0.0f;
                    }
                    // The vertical gap between the top item and the root is 0.3 of a square.
                    float vGap = (float) (0.3 * scale_factor);
                    if (obj.isMirrored()) {
                        if (factors[0] != null) {
                            factors[0].setRotation(0.0f);
                            // The root sits horizontally centred, one square plus one gap below
                            // the top of the layout.
                            factors[0].setBounds(x + (w - scale_factor) / 2.0f, y + currentX + scale_factor + vGap, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] != null) {
                            itemsDeep[0].setRotation(0.0f);
                            itemsDeep[0].setBounds(x + (w - scale_factor) / 2.0f, y + currentX, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(-90.0f);
                                        // The top connector is centred on x+w/2. It sits halfway
                                        // down the gap above the root.
                                        tertiaryDeep[0].setBounds(x + w / 2.0f - vGap / 2.0f, y + currentX + scale_factor + vGap / 2.0f - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[1] != null) {
                            itemsDeep[1].setRotation(0.0f);
                            // The lower-right square's position relative to selected_x. The
                            // mirrored branch puts items 1 and 2 on the right and left; the
                            // unmirrored branch swaps them.
                            itemsDeep[1].setBounds(x + selected_x + (float) (2.2537 * scale_factor), y + currentX + (float) (1.9518 * scale_factor), scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(45.0f);
                                        // The diagonal connectors are rotated 45 or 135 degrees.
                                        // Their box is centred near each lower square's inner top
                                        // corner.
                                        tertiaryDeep[0].setBounds(x + selected_x + (float) (2.2537 * scale_factor) - (0.2537f * scale_factor) / 4.0f - vGap / 2.0f, y + currentX + (float) (2.1259 * scale_factor) - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[2] != null) {
                            itemsDeep[2].setRotation(0.0f);
                            itemsDeep[2].setBounds(x + selected_x, y + currentX + (float) (1.9518 * scale_factor), scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[2].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(135.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + scale_factor + (0.2537f * scale_factor) / 4.0f - vGap / 2.0f, y + currentX + (float) (2.1259 * scale_factor) - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                    } else {
                        if (factors[0] != null) {
                            factors[0].setRotation(0.0f);
                            factors[0].setBounds(x + (w - scale_factor) / 2.0f, y + currentX + scale_factor + vGap, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] != null) {
                            itemsDeep[0].setRotation(0.0f);
                            itemsDeep[0].setBounds(x + (w - scale_factor) / 2.0f, y + currentX, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(-90.0f);
                                        tertiaryDeep[0].setBounds(x + w / 2.0f - vGap / 2.0f, y + currentX + scale_factor + vGap / 2.0f - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[1] != null) {
                            itemsDeep[1].setRotation(0.0f);
                            itemsDeep[1].setBounds(x + selected_x, y + currentX + (float) (1.9518 * scale_factor), scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(135.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + scale_factor + (0.2537f * scale_factor) / 4.0f - vGap / 2.0f, y + currentX + (float) (2.1259 * scale_factor) - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[2] != null) {
                            itemsDeep[2].setRotation(0.0f);
                            itemsDeep[2].setBounds(x + selected_x + (float) (2.2537 * scale_factor), y + currentX + (float) (1.9518 * scale_factor), scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[2].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(45.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + (float) (2.2537 * scale_factor) - (0.2537f * scale_factor) / 4.0f - vGap / 2.0f, y + currentX + (float) (2.1259 * scale_factor) - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                    }
                } else if (itemsDeep.length == 4) {
                    // Four items: a cross of five squares in the centred primarySide square. The
                    // span is 3*sf + 2*0.3*sf = 3.6*sf, so it fills primarySide exactly. scale is
                    // one square plus one gap, which is the step between cross positions.
                    scale_factor = (float) (primarySide / 3.6);
                    float radRatio = (float) (scale_factor * 0.3);
                    float scale = scale_factor + radRatio;
                    // Mirrored puts item 1 on the right and item 3 on the left. Unmirrored puts
                    // item 1 on the left and item 3 on the right. Top and bottom stay the same in
                    // both.
                    if (obj.isMirrored()) {
                        if (factors[0] != null) {
                            factors[0].setRotation(0.0f);
                            factors[0].setBounds(x + selected_x + scale, y + currentX + scale, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] != null) {
                            itemsDeep[0].setRotation(0.0f);
                            itemsDeep[0].setBounds(x + selected_x + scale, y + currentX, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(-90.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + scale + scale_factor / 2.0f - radRatio / 2.0f, y + currentX + scale_factor + radRatio / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[1] != null) {
                            itemsDeep[1].setRotation(0.0f);
                            itemsDeep[1].setBounds(x + selected_x + scale * 2.0f, y + currentX + scale, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(0.0f);
                                        // The horizontal connectors are centred vertically on h/2.
                                        // This line adds no currentX, while the left-side
                                        // connector adds currentX.
                                        tertiaryDeep[0].setBounds(x + selected_x + scale + scale_factor, y + h / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[2] != null) {
                            itemsDeep[2].setRotation(0.0f);
                            itemsDeep[2].setBounds(x + selected_x + scale, y + currentX + scale * 2.0f, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[2].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(90.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + scale + scale_factor / 2.0f - radRatio / 2.0f, y + currentX + scale + scale_factor + radRatio / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[3] != null) {
                            itemsDeep[3].setRotation(0.0f);
                            itemsDeep[3].setBounds(x + selected_x, y + currentX + scale, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[3].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(180.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + scale_factor, y + currentX + h / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                    } else {
                        if (factors[0] != null) {
                            factors[0].setRotation(0.0f);
                            factors[0].setBounds(x + selected_x + scale, y + currentX + scale, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] != null) {
                            itemsDeep[0].setRotation(0.0f);
                            itemsDeep[0].setBounds(x + selected_x + scale, y + currentX, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(-90.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + scale + scale_factor / 2.0f - radRatio / 2.0f, y + currentX + scale_factor + radRatio / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[1] != null) {
                            itemsDeep[1].setRotation(0.0f);
                            itemsDeep[1].setBounds(x + selected_x, y + currentX + scale, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(180.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + scale_factor, y + currentX + h / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[2] != null) {
                            itemsDeep[2].setRotation(0.0f);
                            itemsDeep[2].setBounds(x + selected_x + scale, y + currentX + scale * 2.0f, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[2].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(90.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + scale + scale_factor / 2.0f - radRatio / 2.0f, y + currentX + scale + scale_factor + radRatio / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[3] != null) {
                            itemsDeep[3].setRotation(0.0f);
                            itemsDeep[3].setBounds(x + selected_x + scale * 2.0f, y + currentX + scale, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[3].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setRotation(0.0f);
                                        tertiaryDeep[0].setBounds(x + selected_x + scale + scale_factor, y + h / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Five or more items: the first shape sits in the middle, the items on a ring around it.
                    if (itemsDeep.length == 5) {
                        // Five or more items: the weight per item is larger for exactly five,
                        // which gives a ring with bigger squares.
                        scale_factor = 1.65f;
                    } else {
                        scale_factor = 1.4f;
                    }
                    // rad is 2 for an even count, since cos(0)=1. For an odd count it is
                    // 1+cos(pi/n); for example, n=5 gives about 1.809.
                    float rad = 1.0f + (float) Math.cos(Math.PI / itemsDeep.length * (itemsDeep.length % 2));
                    // Integer division, so the angular step is truncated. For example, n=7 gives
                    // 51.
                    int offsetAngle = 360 / itemsDeep.length;
                    int quarter = itemsDeep.length / 4;
                    float aSide = 90 - offsetAngle * quarter;
                    float swap = offsetAngle * (quarter + itemsDeep.length % 4 > 0 ? 1 : 0) - 90;
                    // check is the angle, in degrees, whose cosine scales the ring's horizontal
                    // extent in the fit loop below.
                    float check = aSide < aSide ? aSide : swap;
                    float diameter = h;
                    float maxChordLength;
                    float itemSize;
                    float halfItem;
                    // Shrink the ring until its widest extent fits into the available width.
                    while (true) {
                        float weightedCount = itemsDeep.length * scale_factor;
                        // maxChordLength is the distance from the centre to each item's centre,
                        // and itemSize is what the diameter leaves for one square. For example,
                        // n=6 and h=100 give weightedCount 8.4, rad 2, maxChordLength ≈ 840/23.08
                        // ≈ 36.39 and itemSize ≈ 27.22.
                        maxChordLength = weightedCount * diameter / (float) (weightedCount * rad + 2 * Math.PI);
                        itemSize = diameter - maxChordLength * rad;
                        halfItem = itemSize / 2.0f;
                        float fullChord = (maxChordLength + halfItem) * 2.0f * (float) Math.cos(check * Math.PI / 180.0);
                        if (fullChord <= w) {
                            break;
                        }
                        diameter = (float) (diameter * 0.99);
                    }
                    float offsetX = w / 2.0f;
                    // offsetX and offsetY are the ring centre. Vertically, the fitted diameter is
                    // centred in h, and the centre is placed one radius plus half a square below
                    // its top.
                    float offsetY = (h - diameter) / 2.0f + maxChordLength + halfItem;
                    // connectorLength is the centre-to-centre distance minus half of each of the
                    // two squares, which is the free gap between the root and an item.
                    float connectorLength = maxChordLength - itemSize;
                    if (factors[0] != null) {
                        factors[0].setRotation(0.0f);
                        factors[0].setBounds(x + offsetX - halfItem, y + offsetY - halfItem, itemSize, itemSize);
                    }
                    if (obj.isMirrored()) {
                        for (int k = 0; k < itemsDeep.length; k++) {
                            if (itemsDeep[k] != null) {
                                // The angle is computed in integer arithmetic before becoming a
                                // float. For example, n=7 and k=1 give 51.
                                float offsetAngleDegrees = k * 360 / itemsDeep.length;
                                float posX;
                                float posY;
                                double angle;
                                // Each quadrant converts the angle from straight up into x and y
                                // offsets. An angle of 0 puts the item directly above the centre
                                // (smaller y), and the angle grows clockwise toward larger x.
                                if (offsetAngleDegrees > 270.0f) {
                                    angle = (offsetAngleDegrees - 270.0f) * Math.PI / 180.0;
                                    posX = offsetX - (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY - (float) Math.sin(angle) * maxChordLength;
                                } else if (offsetAngleDegrees > 180.0f) {
                                    angle = (270.0f - offsetAngleDegrees) * Math.PI / 180.0;
                                    posX = offsetX - (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY + (float) Math.sin(angle) * maxChordLength;
                                } else if (offsetAngleDegrees > 90.0f) {
                                    angle = (offsetAngleDegrees - 90.0f) * Math.PI / 180.0;
                                    posX = offsetX + (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY + (float) Math.sin(angle) * maxChordLength;
                                } else {
                                    angle = (90.0f - offsetAngleDegrees) * Math.PI / 180.0;
                                    posX = offsetX + (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY - (float) Math.sin(angle) * maxChordLength;
                                }
                                itemsDeep[k].setRotation(0.0f);
                                itemsDeep[k].setBounds(x + posX - halfItem, y + posY - halfItem, itemSize, itemSize);

                                EditableObject[] children = itemsDeep[k].getChildren();
                                if (children != null && children.length > 0 &&
                                        children[0] != null) {
                                    // The connector is rotated so that it points along the ray
                                    // from the centre to the item. Its box is centred at the
                                    // midpoint between the ring centre and the item's centre.
                                    children[0].setRotation(offsetAngleDegrees - 90.0f);
                                    children[0].setBounds(x + offsetX + (posX - offsetX - connectorLength) / 2.0f,
                                            y + offsetY + (posY - offsetY - 0.5f) / 2.0f, connectorLength, 0.5F);
                                }
                            }
                        }
                    } else {
                        for (int k = 0; k < itemsDeep.length; k++) {
                            if (itemsDeep[k] != null) {
                                // Unmirrored counts angles down from 360. Item 0 still lands at
                                // the top through the >270 branch, where the angle is 90 degrees,
                                // but the later items run counter-clockwise.
                                float offsetAngleDegrees = 360 - k * 360 / itemsDeep.length;
                                float posX;
                                float posY;
                                double angle;
                                if (offsetAngleDegrees > 270.0f) {
                                    angle = (offsetAngleDegrees - 270.0f) * Math.PI / 180.0;
                                    posX = offsetX - (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY - (float) Math.sin(angle) * maxChordLength;
                                } else if (offsetAngleDegrees > 180.0f) {
                                    angle = (270.0f - offsetAngleDegrees) * Math.PI / 180.0;
                                    posX = offsetX - (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY + (float) Math.sin(angle) * maxChordLength;
                                } else if (offsetAngleDegrees > 90.0f) {
                                    angle = (offsetAngleDegrees - 90.0f) * Math.PI / 180.0;
                                    posX = offsetX + (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY + (float) Math.sin(angle) * maxChordLength;
                                } else {
                                    angle = (90.0f - offsetAngleDegrees) * Math.PI / 180.0;
                                    posX = offsetX + (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY - (float) Math.sin(angle) * maxChordLength;
                                }

                                itemsDeep[k].setRotation(0.0f);
                                itemsDeep[k].setBounds(x + posX - halfItem,
                                        y + posY - halfItem, itemSize, itemSize);
                                EditableObject[] children = itemsDeep[k].getChildren();
                                if (children != null && children.length > 0 &&
                                        children[0] != null) {
                                    children[0].setRotation(offsetAngleDegrees - 90.0f);
                                    children[0].setBounds(x + offsetX + (posX - offsetX - connectorLength) / 2.0f,
                                            y + offsetY + (posY - offsetY - 0.5f) / 2.0f,
                                            connectorLength, 0.5F);
                                }
                            }
                        }
                    }
                }
            } else {
                // No items: centre the single shape as a square.
                factors[0].setRotation(0.0f);
                factors[0].setBounds(x + selected_x, y + currentX, primarySide, primarySide);
            }
        }
    }
}
