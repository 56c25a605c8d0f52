package app.layout;

import emo.editor.control.EditableObject;

/**
 * Arranges the one part returned by getParts() and its children in fixed patterns. The pattern is
 * chosen by how many children that part has. Each child's first own child is a small rotated badge
 * placed between it and the main part.
 */
public class RadialLayout implements Layout2 {

    /**
     * Only positions and rotates objects. It sets absolute bounds from the compound's x and y and
     * never changes the arrays it reads.
     */
    private static void layoutChildren(EditableObject compoundObject) {

        EditableObject[] compoundObjectParts = compoundObject.getParts();

        // Exactly one non-null part is required. Any other shape of parts leaves every object
        // where it was.
        if (compoundObjectParts == null
                || compoundObjectParts.length != 1
                || compoundObjectParts[0] == null) {
            return;
        }

        float x = compoundObject.getX();
        float y = compoundObject.getY();
        float w = compoundObject.getWidth();
        float h = compoundObject.getHeight();

        // Side of the largest centred square. For example, w=200 and h=120 give dim=120, margX=40
        // and margY=0.
        float dim = (w < h ? w : h);
        float margX = (w - dim) / 2;
        float margY = (h - dim) / 2;

        EditableObject[] group = compoundObjectParts[0].getChildren();

        // With no children, the part alone fills the centred square.
        if (group == null || group.length == 0) {

            compoundObjectParts[0].setRotation(0);
            compoundObjectParts[0].setBounds(x + margX, y + margY, dim, dim);

        } else {

            // Cases 1 to 4 use hand-tuned fixed positions. Five or more children go on a computed
            // ring.
            switch (group.length) {

                case 1: {

                    // Two squares are stacked vertically with a gap for the badge. dim is capped
                    // at w so the squares stay inside the width. With h=240 and w=100, dim=100 and
                    // pad=0.
                    dim = h / 2.4f;

                    if (dim > w) {
                        dim = w;
                    }

                    float pad = (w - dim) / 2;
                    // The badge spans part of the vertical gap h - 2*dim. With the numbers above,
                    // badgeD=(240-200)*0.53=21.2 and badgeH=34, which makes badgeOffY=-6.4.
                    float badgeD = (float) ((h - dim * 2) * 0.53);
                    float badgeH = (float) (dim * 0.34);
                    // Rotating by -90 swaps the badge's visual width and height. This offset
                    // corrects its position so the rotated badge appears centred in the gap.
                    float badgeOffY = (badgeD - badgeH) / 2;

                    // Main part
                    if (compoundObjectParts[0] != null) {
                        compoundObjectParts[0].setRotation(0f);
                        compoundObjectParts[0].setBounds(x + pad, y + h - dim, dim, dim);
                    }

                    // Child with badge
                    if (group[0] != null) {
                        group[0].setRotation(0f);
                        group[0].setBounds(x + pad, y, dim, dim);

                        EditableObject[] lidChildren = group[0].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            lidChildren[0].setRotation(-90f);
                            lidChildren[0].setBounds(x + pad + (dim - badgeH) / 2 - badgeOffY, y + (h - badgeD) / 2 + badgeOffY, badgeD, badgeH);
                        }
                    }

                    break;

                }

                case 2: {

                    // Three squares are stacked: child on top, main part in the middle, child at
                    // the bottom. The two gaps share h - 3*dim.
                    dim = h / 3.8f;

                    if (dim > w) {
                        dim = w;
                    }

                    float pad = (w - dim) / 2;
                    float badgeD = (float) ((h - dim * 3) * 0.265);
                    float badgeH = (float) (dim * 0.34);
                    // Vertical offset of each badge inside its gap, measured from the adjacent
                    // child.
                    float badgeOffY = (float) ((h - dim * 3) * 0.1175);
                    // Same rotation correction as in case 1, applied on both axes because the
                    // badges are turned by plus or minus 90.
                    float badgeOffX = (badgeD - badgeH) / 2;

                    // Main part
                    if (compoundObjectParts[0] != null) {
                        compoundObjectParts[0].setRotation(0f);
                        compoundObjectParts[0].setBounds(x + pad, y + (h - dim) / 2, dim, dim);
                    }

                    // Upper child with badge
                    if (group[0] != null) {
                        group[0].setRotation(0f);
                        group[0].setBounds(x + pad, y, dim, dim);

                        EditableObject[] lidChildren = group[0].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            lidChildren[0].setRotation(-90f);
                            lidChildren[0].setBounds(x + pad + (dim - badgeH) / 2 - badgeOffX, y + dim + badgeOffY + badgeOffX, badgeD, badgeH);
                        }
                    }

                    // Lower child with badge
                    if (group[1] != null) {
                        group[1].setRotation(0f);
                        group[1].setBounds(x + pad, y + h - dim, dim, dim);

                        EditableObject[] lidChildren = group[1].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            // Rotated the opposite way to the upper badge so that both badges
                            // point toward the main part.
                            lidChildren[0].setRotation(90f);
                            lidChildren[0].setBounds(x + pad + (dim - badgeH) / 2 - badgeOffX, y + h - dim - badgeOffY - badgeD + badgeOffX, badgeD, badgeH);
                        }
                    }

                    break;

                }

                case 3: {

                    // The triangle layout needs 3.1*dim of height and 3.4238*dim of width. dim is
                    // first fitted to the height.
                    dim = (float) (h / 3.1);

                    float pad = (float) (w - (dim * 3.4238)) / 2;
                    float offH = 0f;

                    // If the width is too small, dim is refitted to the width. The spare height
                    // then becomes the top offset offH, so the figure stays vertically centred.
                    if (pad < 0) {
                        dim = (float) (w / 3.4238);
                        offH = (float) (h - (dim * 3.1)) / 2;
                        pad = 0f;
                    }

                    float badgeD = (float) (dim * 0.212);
                    float badgeH = (float) (dim * 0.34);

                    // The rotated and unrotated branches differ only in which child takes the
                    // lower-right and lower-left slot. They also swap the 45 and 135 badge angles.
                    // Both branches must stay in step.
                    if (compoundObject.isRotated()) {

                        // Main part
                        if (compoundObjectParts[0] != null) {
                            compoundObjectParts[0].setRotation(0f);
                            compoundObjectParts[0].setBounds(x + (w - dim) / 2, y + offH + (float) (dim * 1.4), dim, dim);
                        }

                        // Child 1 with badge
                        if (group[0] != null) {
                            group[0].setRotation(0f);
                            group[0].setBounds(x + (w - dim) / 2, y + (offH + 0), dim, dim);

                            EditableObject[] lidChildren = group[0].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(-90f);
                                lidChildren[0].setBounds(x + w / 2 - badgeD / 2, y + offH + (float) (dim * 1.2) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                        // Child 2 with badge
                        if (group[1] != null) {
                            group[1].setRotation(0f);
                            // Lower-right slot: its x equals pad + 3.4238*dim - dim, so the child
                            // touches the right edge of the used width.
                            group[1].setBounds(x + pad + (float) (dim * 2.4238), y + offH + (float) (dim * 2.1), dim, dim);

                            EditableObject[] lidChildren = group[1].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(45f);
                                // 2.31785*dim and 1.10595*dim are the badge centres between the
                                // main part and the lower-right and lower-left children.
                                lidChildren[0].setBounds(x + pad + (float) (dim * 2.31785) - badgeD / 2, y + offH + (float) (dim * 2.25) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                        // Child 3 with badge
                        if (group[2] != null) {
                            group[2].setRotation(0f);
                            group[2].setBounds(x + pad + 0, y + offH + (float) (dim * 2.1), dim, dim);

                            EditableObject[] lidChildren = group[2].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(135f);
                                lidChildren[0].setBounds(x + pad + (float) (dim * 1.10595) - badgeD / 2, y + offH + (float) (dim * 2.25) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                    } else {

                        // Main part
                        if (compoundObjectParts[0] != null) {
                            compoundObjectParts[0].setRotation(0f);
                            compoundObjectParts[0].setBounds(x + (w - dim) / 2, y + offH + (float) (dim * 1.4), dim, dim);
                        }

                        // Child 1 with badge
                        if (group[0] != null) {
                            group[0].setRotation(0f);
                            group[0].setBounds(x + (w - dim) / 2, y + (offH + 0), dim, dim);

                            EditableObject[] lidChildren = group[0].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(-90f);
                                lidChildren[0].setBounds(x + w / 2 - badgeD / 2, y + offH + (float) (dim * 1.2) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                        // Child 2 with badge
                        if (group[1] != null) {
                            group[1].setRotation(0f);
                            group[1].setBounds(x + pad + 0, y + offH + (float) (dim * 2.1), dim, dim);

                            EditableObject[] lidChildren = group[1].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(135f);
                                lidChildren[0].setBounds(x + pad + (float) (dim * 1.10595) - badgeD / 2, y + offH + (float) (dim * 2.25) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                        // Child 3 with badge
                        if (group[2] != null) {
                            group[2].setRotation(0f);
                            group[2].setBounds(x + pad + (float) (dim * 2.4238), y + offH + (float) (dim * 2.1), dim, dim);

                            EditableObject[] lidChildren = group[2].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(45f);
                                lidChildren[0].setBounds(x + pad + (float) (dim * 2.31785) - badgeD / 2, y + offH + (float) (dim * 2.25) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                    }

                    break;

                }

                case 4: {

                    // children above, right, below and left of the main part
                    dim = (float) (dim / 3.8);

                    float step = (float) (dim * 1.4);
                    float badgeD = (float) (dim * 0.212);
                    float badgeH = (float) (dim * 0.34);
                    // Badge centre x for the upper and lower badges: main part left (step=1.4*dim)
                    // plus half its width (0.5*dim).
                    float badgeX = (float) (1.9 * dim);
                    float badgeGap = (float) (dim * 0.094);

                    // Main part
                    if (compoundObjectParts[0] != null) {
                        compoundObjectParts[0].setRotation(0f);
                        compoundObjectParts[0].setBounds(x + margX + step, y + margY + step, dim, dim);
                    }

                    // Upper child with badge
                    if (group[0] != null) {
                        group[0].setRotation(0f);
                        group[0].setBounds(x + margX + step, y + margY, dim, dim);

                        EditableObject[] lidChildren = group[0].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            lidChildren[0].setRotation(-90f);
                            lidChildren[0].setBounds(x + margX + badgeX - badgeD / 2, y + margY + 1.2f * dim - badgeH / 2, badgeD, badgeH);
                        }
                    }

                    // The orientation flag swaps only which of group[1] and group[3] goes right
                    // and which goes left. group[0] is always on top and group[2] always below.
                    if (compoundObject.isRotated()) {

                        // Right child with badge
                        if (group[1] != null) {
                            group[1].setRotation(0f);
                            group[1].setBounds(x + margX + step * 2, y + margY + step, dim, dim);

                            EditableObject[] lidChildren = group[1].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(0f);
                                // The right badge sits badgeGap past the main part's right edge.
                                lidChildren[0].setBounds(x + margX + step + dim + badgeGap, y + margY + step + (dim - badgeH) / 2, badgeD, badgeH);
                            }
                        }

                    } else {

                        // Left child with badge
                        if (group[1] != null) {
                            group[1].setRotation(0f);
                            group[1].setBounds(x + margX, y + margY + step, dim, dim);

                            EditableObject[] lidChildren = group[1].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(180f);
                                // The left badge sits badgeGap past the left child's right edge,
                                // so it lies between that child and the main part.
                                lidChildren[0].setBounds(x + margX + dim + badgeGap, y + margY + step + (dim - badgeH) / 2, badgeD, badgeH);
                            }
                        }

                    }

                    // Lower child with badge
                    if (group[2] != null) {
                        group[2].setRotation(0f);
                        group[2].setBounds(x + margX + step, y + margY + step * 2, dim, dim);

                        EditableObject[] lidChildren = group[2].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            lidChildren[0].setRotation(90f);
                            lidChildren[0].setBounds(x + margX + badgeX - badgeD / 2, y + margY + 2.6f * dim - badgeH / 2, badgeD, badgeH);
                        }
                    }

                    if (compoundObject.isRotated()) {

                        // Left child with badge
                        if (group[3] != null) {
                            group[3].setRotation(0f);
                            group[3].setBounds(x + margX, y + margY + step, dim, dim);

                            EditableObject[] lidChildren = group[3].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(180f);
                                lidChildren[0].setBounds(x + margX + dim + badgeGap, y + margY + step + (dim - badgeH) / 2, badgeD, badgeH);
                            }
                        }

                    } else {

                        // Right child with badge
                        if (group[3] != null) {
                            group[3].setRotation(0f);
                            group[3].setBounds(x + margX + step * 2, y + margY + step, dim, dim);

                            EditableObject[] lidChildren = group[3].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setRotation(0f);
                                lidChildren[0].setBounds(x + margX + step + dim + badgeGap, y + margY + step + (dim - badgeH) / 2, badgeD, badgeH);
                            }
                        }

                    }

                    break;

                }

                default: {

                    // The spring scales the reference ring radius. Fewer children get a larger
                    // factor, so small rings are not overly tight.
                    float spring;

                    switch (group.length) {
                        case 5: {
                            spring = 1.8f;
                            break;
                        }
                        case 6: {
                            spring = 1.5f;
                            break;
                        }
                        case 7: {
                            spring = 1.4f;
                            break;
                        }
                        default: {
                            spring = 1.3f;
                        }
                    }

                    // The ring's width is checked at lastA, the angle of the widest child. For
                    // id=5: ig=72, jg=1 and kg=1, giving firstA=18 and lastA=-18. For id=8: ig=45,
                    // jg=2 and kg=0, giving firstA=0 and lastA=-45.
                    int id = group.length;
                    int ig = 360 / id;
                    int jg = id / 4;
                    int kg = id % 4;
                    float roughnessCorrector = id % 2;
                    // Odd counts use 1+cos(pi/id), for example 1.809 for 5 children. Even counts
                    // always use 2.
                    float roughnessFactor = 1.0f + (float) Math.cos((Math.PI / id) * roughnessCorrector);
                    float firstA = 90 - ig * jg;
                    float lastA = ig * (jg + kg <= 0 ? 0 : 1) - 90;

                    // lastA is never allowed above firstA.
                    if (firstA < lastA) {
                        lastA = firstA;
                    }

                    float newH = h;
                    float startR = 0;
                    float d = 0;
                    float radius = 0;

                    boolean layoutFound = false;

                    // shrink the used height until the ring of children fits the width
                    while (!layoutFound) {

                        float refR = id * spring;
                        // Ring radius r and child diameter d split newH so that r*roughnessFactor
                        // + d = newH.
                        float r = refR * newH / (float) (refR * roughnessFactor + 2 * Math.PI);
                        d = newH - (r * roughnessFactor);
                        radius = d / 2;

                        if (2 * (r + radius) * (float) Math.cos(lastA * Math.PI / 180) <= w) {
                            // configuration OK
                            layoutFound = true;
                            startR = r;
                        } else {
                            newH = (float) (newH * 0.99);
                        }

                    }

                    float centerX = w / 2;
                    // The shrunken figure is centred vertically within the full height.
                    float centerY = (h - newH) / 2 + startR + radius;

                    dim = d;

                    // The main part grows relative to the child diameter as the count rises. Seven
                    // or more children divide d by 0.9, and fifteen or more divide it by 0.5. Six
                    // or fewer keep dim=d.
                    if (id > 14) {
                        dim = (float) (d / 0.5);
                    } else {
                        if (id > 12) {
                            dim = (float) (d / 0.6);
                        } else {
                            if (id > 10) {
                                dim = (float) (d / 0.7);
                            } else {
                                if (id > 8) {
                                    dim = (float) (d / 0.8);
                                } else if (id > 6) {
                                    dim = (float) (d / 0.9);
                                }
                            }
                        }
                    }

                    // The badge width takes a share of the radial space left between the main
                    // part's edge and the inner edge of a child.
                    float badgeW = (float) ((startR - dim / 2 - radius) * 0.53);
                    float badgeH = (float) (dim * 0.34);

                    // Main part
                    if (compoundObjectParts[0] != null) {
                        compoundObjectParts[0].setRotation(0f);
                        compoundObjectParts[0].setBounds(x + centerX - dim / 2, y + centerY - dim / 2, dim, dim);
                    }

                    // angle grows with the child index
                    if (compoundObject.isRotated()) {

                        for (int iLid = 0; iLid < id; iLid++) {

                            // Children
                            if (group[iLid] != null) {

                                // Integer division happens before the conversion to float. For
                                // example, id=7 and iLid=1 give 51, not 51.43.
                                float aLid = 360 * iLid / id;
                                float cX = 0;
                                float cY = 0;

                                // Angles are measured from the top, clockwise on screen because y
                                // grows downward. 0 is straight up and 90 is to the right. The
                                // four branches handle one quadrant each.
                                if (aLid > 270) {
                                    cX = centerX - startR * (float) Math.cos((aLid - 270) * Math.PI / 180);
                                    cY = centerY - startR * (float) Math.sin((aLid - 270) * Math.PI / 180);
                                } else if (aLid > 180) {
                                    cX = centerX - startR * (float) Math.cos((270 - aLid) * Math.PI / 180);
                                    cY = centerY + startR * (float) Math.sin((270 - aLid) * Math.PI / 180);
                                } else {
                                    if (aLid > 90) {
                                        cX = centerX + startR * (float) Math.cos((aLid - 90) * Math.PI / 180);
                                        cY = centerY + startR * (float) Math.sin((aLid - 90) * Math.PI / 180);
                                    } else {
                                        cX = centerX + startR * (float) Math.cos((90 - aLid) * Math.PI / 180);
                                        cY = centerY - startR * (float) Math.sin((90 - aLid) * Math.PI / 180);
                                    }
                                }

                                group[iLid].setRotation(0f);
                                // Children are circles of diameter d centred on the ring point.
                                group[iLid].setBounds(x + cX - radius, y + cY - radius, d, d);

                                EditableObject[] lidChildren = group[iLid].getChildren();

                                if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                    lidChildren[0].setRotation(aLid - 90);
                                    // The badge is centred halfway between the ring centre and the
                                    // child centre. Its rotation aLid-90 aligns it with that
                                    // spoke.
                                    lidChildren[0].setBounds(x + centerX + (cX - centerX - badgeW) / 2, y + centerY + (cY - centerY - badgeH) / 2, badgeW, badgeH);
                                }

                            }

                        }

                    } else {

                        // angle shrinks with the child index
                        for (int iLid = 0; iLid < id; iLid++) {

                            // Children
                            if (group[iLid] != null) {

                                // Starts at 360, which is straight up like 0, and goes
                                // counter-clockwise. This mirrors the rotated branch.
                                float aLid = 360 - 360 * iLid / id;
                                float cX = 0;
                                float cY = 0;

                                if (aLid > 270) {
                                    cX = centerX - startR * (float) Math.cos((aLid - 270) * Math.PI / 180);
                                    cY = centerY - startR * (float) Math.sin((aLid - 270) * Math.PI / 180);
                                } else {
                                    if (aLid > 180) {
                                        cX = centerX - startR * (float) Math.cos((270 - aLid) * Math.PI / 180);
                                        cY = centerY + startR * (float) Math.sin((270 - aLid) * Math.PI / 180);
                                    } else {
                                        if (aLid > 90) {
                                            cX = centerX + startR * (float) Math.cos((aLid - 90) * Math.PI / 180);
                                            cY = centerY + startR * (float) Math.sin((aLid - 90) * Math.PI / 180);
                                        } else {
                                            cX = centerX + startR * (float) Math.cos((90 - aLid) * Math.PI / 180);
                                            cY = centerY - startR * (float) Math.sin((90 - aLid) * Math.PI / 180);
                                        }
                                    }
                                }

                                group[iLid].setRotation(0f);
                                group[iLid].setBounds(x + cX - radius, y + cY - radius, d, d);

                                EditableObject[] lidChildren = group[iLid].getChildren();

                                if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                    lidChildren[0].setRotation(aLid - 90);
                                    lidChildren[0].setBounds(x + centerX + (cX - centerX - badgeW) / 2, y + centerY + (cY - centerY - badgeH) / 2, badgeW, badgeH);
                                }

                            }

                        }

                    }

                    break;

                }
            }

        }

    }

}
