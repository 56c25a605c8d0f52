package app.layout;

import emo.editor.control.EditableObject;
import emo.drawing.geom.ShapeGeometry;

// Layout routines that place child shapes in zigzag rows, alternating pairs, arcs, opposing
// columns, rotated bars, bands, stacks, fanned bars and two-level trees.
public class RadialLayout implements Layout2 {

    // Zigzag Rows — full-width rows with a label on the left (reversed) or on the right
    private void layoutZigzagRows(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // Sized so that n rows plus n - 1 gaps of 0.1 * itemH fill h exactly, e.g. n = 3, h = 320
        // gives itemH = 100, gap = 10 and step = 110.
        float itemH = h / (float) (n * 1.1 - 0.1);
        float bgW = (float) (w * 0.2);
        float textW = (float) (0.8 * itemH);
        float gap = (float) (itemH * 0.1);
        float step = itemH + gap;

        if (obj.isReversed()) {
            float cy = 0;
            for (int i = 0; i < n; i++) {
                // Background
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setBounds(x, y + cy, w, itemH);
                    // The left inset keeps the item's own text clear of the label placed over the
                    // first 20% of the width.
                    items[i].setInsets(bgW + gap, 0, 0, 0);
                    // Label in the inset area
                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setBounds(x + gap, y + cy + gap, bgW, textW);
                    }
                }
                cy += step;
            }
        } else {
            float cy = 0;
            // Label x in the non-reversed layout: right-aligned, with one gap of margin.
            float bx = w - gap - bgW;
            for (int i = 0; i < n; i++) {
                // Background
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setBounds(x, y + cy, w, itemH);
                    items[i].setInsets(0, 0, bgW + gap, 0);
                    // Label in the inset area
                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setBounds(x + bx, y + cy + gap, bgW, textW);
                    }
                }
                cy += step;
            }
        }
    }


    // Synchronized Alternating Pairs — text beside background, alternating sides
    private void layoutAlternatingPairs(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // Row height follows the width (w / 3.3); the vertical gap between rows is 0.05 * w, which
        // equals 0.165 * itemH.
        float itemH = (float) (w / 3.3);
        float startY = (h - n * itemH - (float) (w * 0.05 * (n - 1))) / 2f;
        float offX = 0;

        // Clamp if overflow: fit the rows to the height and center horizontally
        if (startY < 0) {
            itemH = h / (float) (n * 1.165 - 0.165);
            float fitW = (float) (itemH * 3.3);
            startY = 0;
            offX = (w - fitW) / 2f;
            w = fitW;
        }

        // Widths are taken after any clamping, so they are fractions of the fitted width.
        float bgW = (float) (0.67 * w);
        float textW = (float) (0.3 * w);
        float bg1X = (float) (0.33 * w) + offX; // background x on the right-hand side
        float bg2X = (float) (w * 0.7) + offX;  // text x on the right-hand side
        float step = (float) (w * 0.05) + itemH;

        if (obj.isReversed()) {
            float cy = startY;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    // Even and odd rows swap sides, so the background and label alternate left and
                    // right.
                    int pairIdx = i % 2;
                    if (pairIdx == 0) {
                        items[i].setBounds(x + bg1X, y + cy, bgW, itemH);

                        EditableObject[] textChildren = items[i].getSubChildren();
                        if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                            textChildren[0].setRotation(0);
                            textChildren[0].setBounds(x + offX, y + cy, textW, itemH);
                        }
                    } else {
                        items[i].setBounds(x + offX, y + cy, bgW, itemH);

                        EditableObject[] textChildren = items[i].getSubChildren();
                        if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                            textChildren[0].setRotation(0);
                            textChildren[0].setBounds(x + bg2X, y + cy, textW, itemH);
                        }
                    }
                }
                cy += step;
            }
        } else {
            float cy = startY;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    int pairIdx = i % 2;
                    if (pairIdx == 0) {
                        items[i].setBounds(x + offX, y + cy, bgW, itemH);

                        EditableObject[] textChildren = items[i].getSubChildren();
                        if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                            textChildren[0].setRotation(0);
                            textChildren[0].setBounds(x + bg2X, y + cy, textW, itemH);
                        }
                    } else {
                        items[i].setBounds(x + bg1X, y + cy, bgW, itemH);

                        EditableObject[] textChildren = items[i].getSubChildren();
                        if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                            textChildren[0].setRotation(0);
                            textChildren[0].setBounds(x + offX, y + cy, textW, itemH);
                        }
                    }
                }
                cy += step;
            }
        }
    }


    // Arc Blocks — each item = arc-shaped body + square label at its rounded end
    private static void layoutArcs(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // n rows plus n - 1 gaps of a quarter row; gap below is the matching step of 1.25 * itemH,
        // e.g. n = 2, h = 225 gives itemH = 100 and a step of 125.
        float rows = (float) (n * 1.25 - 0.25);
        float itemH = h / rows;
        // The full arc width is about three times the row height (itemH / 0.335 ≈ 298.5 for itemH
        // = 100).
        float arcW = (float) (itemH / 0.335);
        float tW = (float) (0.665 * arcW);
        float tX = (float) (arcW * 0.08375);
        float gap = itemH / 4f + itemH;
        float cy;

        if (arcW > w) {
            // Horizontal overflow — shrink item height to the width, center vertically
            itemH = (float) (w * 0.335);
            cy = (h - rows * itemH) / 2f;
        } else {
            // Fits width — spread body and label over the spare width
            float spare = w - itemH;
            tX = (float) (tX + spare * 0.1);
            tW = w - spare / 5f - itemH;
            cy = 0;
        }

        if (obj.isReversed()) {
            float half = itemH / 2f;
            float bodyX = tX + half;

            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    // The arc is turned 180 degrees so its rounded end, and the square label, sit
                    // on the left.
                    items[i].setRotation(180);
                    float rowY = y + cy;
                    items[i].setBounds(x + bodyX, rowY, tW, itemH);
                    items[i].setInsets(half, 0, 0, 0);

                    ShapeGeometry shape1 = items[i].getShape();
                    if (shape1 != null && shape1.getType() == 15) {
                        // Proportional arc adjust
                        float ratio = (tW - half) * 21600f / tW;
                        shape1.setAdjustValue(0, (int) ratio);
                    }

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setBounds(x + tX, rowY, itemH, itemH);
                    }
                }
                cy += gap;
            }
        } else {
            float half = itemH / 2f;
            float labelX = tX + tW - half;

            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    float rowY = y + cy;
                    items[i].setBounds(x + tX, rowY, tW, itemH);
                    items[i].setInsets(0, 0, half, 0);

                    ShapeGeometry shape = items[i].getShape();
                    if (shape != null && shape.getType() == 15) {
                        float ratio = (tW - half) * 21600f / tW;
                        shape.setAdjustValue(0, (int) ratio);
                    }

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setBounds(x + labelX, rowY, itemH, itemH);
                    }
                }
                cy += gap;
            }
        }
    }


    // Opposing Columns — two sides, background 0.36W, text on the side
    private void layoutOpposingColumns(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        float bgW = (float) (w * 0.36);
        float itemsW = w - bgW;
        // n rows with gaps of 0.05 * itemH fill h exactly; step is the matching 1.05 * itemH.
        float itemH = h / (float) (n * 1.05 - 0.05);
        float textW = (float) (0.8 * itemH);
        float step = (float) (itemH * 1.05);
        float textStart = (itemsW - textW) / 2f;
        // Vertical offset that centers the label (textW tall) within its row.
        float bty_offset = (itemH - textW) / 2f;

        // Check whether any item has a label child
        boolean allNull = true;
        for (int i = 0; i < n; i++) {
            if (items[i] != null) {
                EditableObject[] textChildren = items[i].getSubChildren();
                if (textChildren != null && textChildren.length > 0) { allNull = false; break; }
            }
        }

        if (obj.isReversed()) {
            float bgX = 0;
            if (allNull) {
                bgX = itemsW / 2f;
            }
            float cy = 0;
            float ty = bty_offset;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setBounds(x + bgX, y + cy, bgW, itemH);

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(90);
                        // Label bounds are given before the 90-degree turn; it is itemsW long and
                        // textW thick, and subtracting textStart recenters it after the turn.
                        textChildren[0].setBounds(x + bgW + textStart, y + ty - textStart, textW, itemsW);
                    }
                }
                cy += step;
                ty = cy + bty_offset;
            }
        } else {
            float bgX = allNull ? itemsW / 2f : itemsW;
            float cy = 0;
            float ty = bty_offset;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setBounds(x + bgX, y + cy, bgW, itemH);

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(-90);
                        textChildren[0].setBounds(x + textStart, y + ty - textStart, textW, itemsW);
                    }
                }
                cy += step;
                ty = cy + bty_offset;
            }
        }
    }


    // Rotated Bars — rows turned by 90 degrees, overlapping when the columns are capped
    private static void layoutRotatedBars(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        float gap = 20f;
        // Row height is chosen so that n rows overlapping by gap fill h, e.g. n = 3, h = 260 gives
        // rowH = 100 and colW = 70.
        float rowH = (h + (n - 1) * gap) / n;
        float colW = (float) (rowH * 0.7);
        float maxColW = (float) (w * 0.4);
        float textH = w - colW;
        float startY, pieSize;

        // colW is capped at 40% of the width; the excess becomes pieSize, which is used both as
        // the row overlap and as the top and bottom insets.
        if (colW > maxColW) {
            // Cap the column width; rows overlap by the excess
            textH = w - maxColW;
            startY = (maxColW - maxColW) * (n - 1) / 2f;
            pieSize = colW - maxColW;
            colW = maxColW;
        } else {
            startY = 0;
            pieSize = 0;
        }

        // arcW is the row length minus half a column; the arc adjust below is this as a fraction
        // of rowH, scaled to 21600.
        float arcW = rowH - (float) (colW * 0.5);
        float pieX = (rowH - colW) / 2f;
        float pieY = (arcW - textH) / 2f;

        if (obj.isReversed()) {
            float cy = startY;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(90);
                    float rowY = y + cy;
                    // Bounds are given before the 90-degree turn; the pieX shift makes the turned
                    // box (colW wide, rowH tall) land at the intended spot.
                    items[i].setBounds(x - pieX, rowY + pieX, rowH, colW);

                    ShapeGeometry shape = items[i].getShape();
                    if (shape != null && shape.getType() == 55) {
                        float ratio = arcW * 21600f / rowH;
                        shape.setAdjustValue(0, (int) ratio);
                    }

                    items[i].setInsets(0, pieSize, 0, pieSize);

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(90);
                        textChildren[0].setBounds(x + colW - pieY, rowY + pieY, arcW, textH);
                    }

                    // cy advances only for non-null items, so a null child leaves no empty slot in
                    // this layout, unlike the others.
                    cy += rowH - pieSize;
                }
            }
        } else {
            float cy = startY;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(90);
                    float rowY = y + cy;
                    items[i].setBounds(x + textH - pieX, rowY + pieX, rowH, colW);

                    ShapeGeometry shape = items[i].getShape();
                    if (shape != null && shape.getType() == 55) {
                        float ratio = arcW * 21600f / rowH;
                        shape.setAdjustValue(0, (int) ratio);
                    }

                    items[i].setInsets(0, pieSize, 0, pieSize);

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(-90);
                        textChildren[0].setBounds(x - pieY, rowY + pieY, arcW, textH);
                    }

                    cy += rowH - pieSize;
                }
            }
        }
    }


    // Bands — label column (0.4W) beside a text column, one row per item
    private void layoutBands(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        float labelW = (float) (w * 0.4);
        float textW = w - labelW;
        // n rows with gaps of 0.1 * itemH fill h exactly.
        float itemH = h / (float) (n * 1.1 - 0.1);
        float step = (float) (itemH * 1.1);

        if (obj.isReversed()) {
            float cy = 0;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    float rowY = y + cy;
                    items[i].setBounds(x, rowY, labelW, itemH);

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setBounds(x + labelW, rowY, textW, itemH);
                    }
                }
                cy += step;
            }
        } else {
            float cy = 0;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    float rowY = y + cy;
                    items[i].setBounds(x + textW, rowY, labelW, itemH);

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        // The text is turned 180 degrees in the non-reversed layout, where it sits
                        // left of the label column.
                        textChildren[0].setRotation(180);
                        textChildren[0].setBounds(x, rowY, textW, itemH);
                    }
                }
                cy += step;
            }
        }
    }

    // ==================== VERTICAL STACK ====================

    // Vertical Stack — each item is turned upright and placed side by side
    private void layoutVerticalStack(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // n units with gaps of 0.075 * unitW fill w exactly, e.g. w = 422.5 and n = 4 give unitW =
        // 100.
        float unitW = w / (float) (n * 1.075 - 0.075);
        // Bounds are h wide and unitW tall before the ±90-degree turn; shifting by half in x and
        // -half in y makes the turned shape cover unitW by h at its slot.
        float half = (unitW - h) / 2f;
        float step = (float) (unitW * 1.075);
        float cx = 0;

        if (obj.isReversed()) {
            // Left to right
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(-90);
                    float px = x + cx + half;
                    float py = y - half;
                    items[i].setBounds(px, py, h, unitW);
                }
                cx += step;
            }
        } else {
            // Right to left
            cx = w - unitW;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(90);
                    float px = x + cx + half;
                    float py = y - half;
                    items[i].setBounds(px, py, h, unitW);
                }
                cx -= step;
            }
        }
    }

    // ==================== FANNED BARS ====================

    // Fanned Bars — vertical bars at decreasing heights, sized from a per-count table
    private static void layoutFannedBars(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        // Seven children at most: the switch below has factors only for counts 1 to 7, so a larger
        // count leaves every bar where it was.
        if (items == null || items.length == 0 || items.length > 7) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();

        // Lookup table: total width to height, bar width, spacing, height step
        float wFactor, bwFactor, spFactor, osFactor;
        switch (n) {
            case 1: wFactor=0.5516f; bwFactor=0.7146f; spFactor=0f;      osFactor=0f;       break;
            case 2: wFactor=0.9804f; bwFactor=0.4021f; spFactor=0.0372f; osFactor=0.12f;    break;
            case 3: wFactor=1.4097f; bwFactor=0.2796f; spFactor=0.02545f; osFactor=0.125f;  break;
            case 4: wFactor=1.8305f; bwFactor=0.2153f; spFactor=0.01793f; osFactor=0.125f;  break;
            case 5: wFactor=2.0125f; bwFactor=0.1759f; spFactor=0.01608f; osFactor=0.125f;  break;
            case 6: wFactor=2.4006f; bwFactor=0.1473f; spFactor=0.01382f; osFactor=0.1f;    break;
            // Only a count of 7 reaches this branch, because of the guard above.
            default: // 7
                    wFactor=2.7874f; bwFactor=0.1269f; spFactor=0.01186f; osFactor=0.083333f; break;
        }

        // Each factor scales the bar group from the height, e.g. n = 2, h = 100 gives totalW =
        // 98.04 and barW = 0.4021 * 98.04 ≈ 39.4.
        float totalW = h * wFactor;
        boolean fitsWidth;
        float startY;

        // When the group is too wide, height is derived back from the width so the proportions
        // stay the same, and the bars are centered vertically.
        if (totalW > w) {
            // Scale to width, center vertically
            float fitH = w / wFactor;
            totalW = w;
            fitsWidth = false;
            startY = (h - fitH) / 2f;
            h = fitH;
        } else {
            startY = 0f;
            fitsWidth = true;
        }

        float barW = bwFactor * totalW;
        float embW = (float) (barW * 0.71);
        float gap = totalW * spFactor;
        float step = barW + gap;
        float heightStep = osFactor * h;
        // Centered within the full width w, not within totalW.
        float startX = (w - n * barW - gap * (n - 1)) / 2f;

        // The 2-unit margin is applied only when the height was not already shrunk to fit the
        // width.
        if (fitsWidth) {
            // Small margin above and below
            h -= 4f;
            startY += 2f;
        }

        if (obj.isReversed()) {
            // Bars run left to right
            float bx = startX;

            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    // Each later bar starts lower by heightStep and keeps the same bottom edge, so
                    // heights fall off step by step.
                    float dy = i * heightStep;
                    items[i].setRotation(0);
                    float barX = x + bx;
                    float barY = y + startY + dy;
                    float barH = h - dy;
                    items[i].setBounds(barX, barY, barW, barH);
                    // The label strip takes the left 71% of the bar; the bottom inset is 10% of
                    // this bar's own height.
                    items[i].setInsets(embW, 0, 0, barH * 0.1f);

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setBounds(barX, barY, embW, barH);
                    }
                }
                bx += step;
            }
        } else {
            // Bars run right to left
            float bx = w - startX - barW;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    float dy = i * heightStep;
                    items[i].setRotation(0);
                    float barX = x + bx;
                    float barY = y + startY + dy;
                    float barH = h - dy;
                    items[i].setBounds(barX, barY, barW, barH);
                    items[i].setInsets(embW, 0, 0, barH * 0.1f);

                    EditableObject[] textChildren = items[i].getSubChildren();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setBounds(barX, barY, embW, barH);
                    }
                }
                bx -= step;
            }
        }
    }

    // ==================== TWO-LEVEL TREE ====================

    // Two-Level Tree — parent top + children row + band below
    private void layoutTwoLevelTree(EditableObject obj) {
        EditableObject[] root = obj.getChildren();
        if (root == null || root.length == 0) return;

        // Children of the first node form the middle row
        EditableObject[] items = root[0].getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // Height split: 30% parent, 63% children row, and the remaining 7% for the band below.
        float parentH = (float) (0.3 * h);
        float bgH = (float) (h * 0.63);
        float spaceH = h - parentH - bgH;
        // Children share the width equally; a null child still keeps its slot.
        float itemW = w / n;

        // Parent at top
        root[0].setRotation(0);
        root[0].setBounds(x, y, w, parentH);

        // Children row
        if (obj.isReversed()) {
            float lx = 0;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setBounds(x + lx, y + parentH, itemW, bgH);
                }
                lx += itemW;
            }
        } else {
            // Non-reversed places the first child at the right end.
            float rx = w - itemW;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setBounds(x + rx, y + parentH, itemW, bgH);
                }
                rx -= itemW;
            }
        }

        // Band below the children row
        EditableObject[] groupBgs = obj.getSubChildren();
        if (groupBgs != null && groupBgs.length > 0 && groupBgs[0] != null) {
            groupBgs[0].setRotation(0);
            groupBgs[0].setBounds(x, y + parentH + bgH, w, spaceH);
        }
    }

}
