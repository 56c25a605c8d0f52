package app.layout;

import com.android.a.a.ac;
import emo.editor.control.EditableObject;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeObject;

public class RadialLayout implements DiagramLayout {

    /**
     * Returns true as soon as any node has a non-null linked-shape array, even an empty one. Every
     * entry of nodes must be non-null.
     */
    private static boolean hasNestedChildren(EditableObject[] nodes) {
        for (int i = 0; i < nodes.length; ++i) {
            EditableObject[] linked = nodes[i].getLinkedShapes();
            if (linked != null) {
                return true;
            }
        }

        return false;
    }

    // Places one centre shape and its satellites around it.
    private static void layoutCluster(EditableObject group) {
        EditableObject[] children = group.getChildren();
        // Only a group with exactly one non-null child is laid out; any other group is left
        // unchanged.
        if (children != null && children.length == 1 && children[0] != null) {
            float left = group.getX();
            float top = group.getY();
            float width = group.getWidth();
            float height = group.getHeight();
            float side;
            if (width < height) {
                side = width;
            } else {
                side = height;
            }

            float offsetX = (width - side) / 2.0F;
            float offsetY = (height - side) / 2.0F;
            EditableObject[] satellites = children[0].getLinkedShapes();
            if (satellites != null && satellites.length != 0) {
                int count = satellites.length;
                float satelliteSize;
                EditableObject lastSatellite;
                float lastX;
                float lastY;
                if (count == 1) {
                    if (!group.isLeftToRight()) {
                        // satellite above the centre shape
                        double heightD = height;
                        float size = (float) (heightD / 2.8);
                        double widthD = width;
                        float marginY;
                        // When the stacked column of height 2.8 × size is also too wide for the
                        // box, size is recomputed from the width and the leftover height is split
                        // into a vertical margin.
                        if ((float) (widthD - size * 2.8) / 2.0F < 0.0F) {
                            size = (float) (widthD / 2.8);
                            marginY = (float) (heightD - size * 2.8) / 2.0F;
                        } else {
                            marginY = 0.0F;
                        }

                        float centerSize = size * 2.0F;
                        float marginX = (width - centerSize) / 2.0F;
                        if (children[0] != null) {
                            children[0].setRotation(0.0F);
                            // The centre shape sits 0.8 × size below the top satellite, so the two
                            // overlap by 0.2 × size.
                            children[0].setBounds(left + marginX, top + marginY + (float) (size * 0.8), centerSize, centerSize);
                        }

                        if (satellites[0] != null) {
                            satellites[0].setRotation(0.0F);
                            satellites[0].setBounds(left + marginX + (centerSize - size) / 2.0F, top + marginY, size, size);
                        }
                        return;
                    }

                    // satellite beside the centre shape
                    satelliteSize = (float) (height / 2.8);
                    double widthD = width;
                    // Side by side, the pair spans 2.8 × size horizontally: the centre is 2 × size
                    // and the satellite starts at 1.8 × size. marginX centres that span.
                    float marginX = (float) (widthD - satelliteSize * 2.8) / 2.0F;
                    float marginY = (height - satelliteSize * 2.0F) / 2.0F;
                    // Too wide for the box: size is taken from the width, the pair is centred
                    // vertically, and it sits flush left.
                    if (marginX < 0.0F) {
                        satelliteSize = (float) (widthD / 2.8);
                        marginY = (height - satelliteSize * 2.0F) / 2.0F;
                        marginX = 0.0F;
                    }

                    float centerSize = satelliteSize * 2.0F;
                    if (children[0] != null) {
                        children[0].setRotation(0.0F);
                        children[0].setBounds(left + marginX, top + marginY, centerSize, centerSize);
                    }

                    if (satellites[0] == null) {
                        return;
                    }

                    satellites[0].setRotation(0.0F);
                    lastSatellite = satellites[0];
                    lastX = left + marginX + (float) (satelliteSize * 1.8);
                    lastY = top + marginY + (centerSize - satelliteSize) / 2.0F;
                } else {
                    if (count == 2) {
                        double heightD = height;
                        float size = (float) (heightD / 3.6);
                        double widthD = width;
                        float marginY;
                        if ((float) (widthD - size * 3.6) / 2.0F < 0.0F) {
                            size = (float) (widthD / 3.6);
                            marginY = (float) (heightD - size * 3.6) / 2.0F;
                        } else {
                            marginY = 0.0F;
                        }

                        float centerSize = size * 2.0F;
                        float marginX = (width - centerSize) / 2.0F;
                        if (children[0] != null) {
                            children[0].setRotation(0.0F);
                            children[0].setBounds(left + marginX, top + marginY + (float) (size * 0.8), centerSize, centerSize);
                        }

                        if (satellites[0] != null) {
                            satellites[0].setRotation(0.0F);
                            satellites[0].setBounds(left + marginX + (centerSize - size) / 2.0F, top + marginY, size, size);
                        }

                        if (satellites[1] != null) {
                            satellites[1].setRotation(0.0F);
                            // The second satellite sits 2.6 × size below the first, which is 0.8 ×
                            // size plus the centre's 2 × size minus 0.2 × size of overlap.
                            satellites[1].setBounds(left + marginX + (centerSize - size) / 2.0F, top + marginY + (float) (size * 2.6), size, size);
                        }
                        return;
                    }

                    if (count == 3) {
                        double heightD = height;
                        // With three satellites, the group is 3.253724 × size wide and 2.951781 ×
                        // size tall. Size is first fitted to the height and shrunk to the width if
                        // needed.
                        float size = (float) (heightD / 3.253724);
                        double widthD = width;
                        float marginX = (float) (widthD - size * 3.253724) / 2.0F;
                        if (marginX < 0.0F) {
                            size = (float) (widthD / 3.253724);
                            marginX = 0.0F;
                        }

                        double sizeD = size;
                        float marginY = (float) (heightD - 2.951781 * sizeD) / 2.0F;
                        float centerSize = size * 2.0F;
                        // The two lower satellites share one row, 1.951781 × size below the top
                        // satellite.
                        float lowerRowOffset = (float) (1.951781 * sizeD);
                        EditableObject third;
                        float thirdX;
                        // Left-to-right puts satellite 1 at the right and satellite 2 at the left;
                        // the mirrored order swaps them.
                        if (group.isLeftToRight()) {
                            if (children[0] != null) {
                                children[0].setRotation(0.0F);
                                children[0].setBounds((width - centerSize) / 2.0F + left, top + marginY + (float) (sizeD * 0.8), centerSize, centerSize);
                            }

                            if (satellites[0] != null) {
                                satellites[0].setRotation(0.0F);
                                satellites[0].setBounds(left + (width - size) / 2.0F, top + marginY, size, size);
                            }

                            if (satellites[1] != null) {
                                satellites[1].setRotation(0.0F);
                                satellites[1].setBounds(left + marginX + (float) (sizeD * 2.253724), top + marginY + lowerRowOffset, size, size);
                            }

                            if (satellites[2] == null) {
                                return;
                            }

                            satellites[2].setRotation(0.0F);
                            third = satellites[2];
                            thirdX = left + marginX;
                        } else {
                            if (children[0] != null) {
                                children[0].setRotation(0.0F);
                                children[0].setBounds(left + (width - centerSize) / 2.0F, top + marginY + (float) (0.8 * sizeD), centerSize, centerSize);
                            }

                            if (satellites[0] != null) {
                                satellites[0].setRotation(0.0F);
                                satellites[0].setBounds(left + (width - size) / 2.0F, top + marginY, size, size);
                            }

                            if (satellites[1] != null) {
                                satellites[1].setRotation(0.0F);
                                satellites[1].setBounds(left + marginX, top + marginY + lowerRowOffset, size, size);
                            }

                            if (satellites[2] == null) {
                                return;
                            }

                            satellites[2].setRotation(0.0F);
                            third = satellites[2];
                            thirdX = left + marginX + (float) (sizeD * 2.253724);
                        }
                        third.setBounds(thirdX, top + marginY + lowerRowOffset, size, size);
                        return;
                    }

                    // Counts of 5 or more place the satellites on a ring. Count 4 skips this block
                    // and uses the fixed cross layout below.
                    if (count != 4) {
                        int extraStep = 1;
                        float scale;
                        if (count == 5) {
                            scale = 1.6F;
                        } else if (count == 6) {
                            scale = 1.4F;
                        } else if (count == 7) {
                            scale = 1.2F;
                        } else if (count == 8) {
                            scale = 1.0F;
                        } else if (count == 9) {
                            scale = 0.9F;
                        } else {
                            scale = 0.8F;
                        }

                        // For an even count the cosine term is cos(0) = 1, so spacingFactor is 2;
                        // for an odd count it is 1 + cos(pi/count), for example 1 + cos(36°) ≈
                        // 1.809 when count is 5.
                        float spacingFactor = 1.0F + (float) Math.cos(3.141592653589793 / count * (count % 2));
                        int stepAngle = 360 / count;
                        int quarter = count / 4;
                        float startAngle = 90 - stepAngle * quarter;
                        float endAngle = stepAngle * (quarter + count % 4 <= 0 ? 0 : extraStep) - 90;
                        // startAngle is compared with itself, so endAngle keeps the value computed
                        // above.
                        if (startAngle < startAngle) {
                            endAngle = startAngle;
                        }

                        float available = height;
                        // shrink the ring until it fits into the width
                        while (true) {
                            float weight = count * scale;
                            // Solves for the ring radius so that the ring plus one satellite size
                            // fills the available height. With count 6 (weight 8.4), spacingFactor
                            // 2 and available 100, radius = 840 / (16.8 + 6.283) ≈ 36.4 and size ≈
                            // 27.2.
                            float radius = weight * available / (float) (weight * spacingFactor + 6.283185307179586);
                            float size = available - radius * spacingFactor;
                            float halfSize = size / 2.0F;
                            // Width check for the ring: twice the distance from the centre to a
                            // satellite's outer edge, scaled by cos(endAngle). If it does not fit,
                            // available shrinks by 1% and the loop runs again. There is no lower
                            // bound, so the loop ends only when this test passes.
                            if ((radius + halfSize) * 2.0F * (float) Math.cos(endAngle * 3.141592653589793 / 180.0) <= width) {
                                float centerX = width / 2.0F;
                                float centerY = (height - available) / 2.0F + radius + halfSize;
                                float centerSize = size * 2.0F;
                                if (children[0] != null) {
                                    children[0].setRotation(0.0F);
                                    EditableObject center = children[0];
                                    float halfCenter = centerSize / 2.0F;
                                    center.setBounds(left + centerX - halfCenter, top + centerY - halfCenter, centerSize, centerSize);
                                }

                                if (group.isLeftToRight()) {
                                    for (int i = 0; i < count; i++) {
                                        if (satellites[i] != null) {
                                            // Integer division runs before the conversion to
                                            // float, so the angles are whole degrees; 7 satellites
                                            // give steps of 51 degrees, not 51.43.
                                            float angle = i * 360 / count;
                                            float x;
                                            float y;
                                            // Angles are measured clockwise from the top. Each
                                            // quadrant converts to an offset from the 90 or 270
                                            // degree axis, with the sign chosen so that y grows
                                            // downward.
                                            if (angle > 270.0F) {
                                                double radians = (angle - 270.0F) * 3.141592653589793 / 180.0;
                                                x = centerX - (float) Math.cos(radians) * radius;
                                                y = centerY - (float) Math.sin(radians) * radius;
                                            } else if (angle > 180.0F) {
                                                double radians = (270.0F - angle) * 3.141592653589793 / 180.0;
                                                x = centerX - (float) Math.cos(radians) * radius;
                                                y = (float) Math.sin(radians) * radius + centerY;
                                            } else if (angle > 90.0F) {
                                                double radians = (angle - 90.0F) * 3.141592653589793 / 180.0;
                                                x = (float) Math.cos(radians) * radius + centerX;
                                                y = (float) Math.sin(radians) * radius + centerY;
                                            } else {
                                                double radians = (90.0F - angle) * 3.141592653589793 / 180.0;
                                                x = (float) Math.cos(radians) * radius + centerX;
                                                y = centerY - (float) Math.sin(radians) * radius;
                                            }
                                            satellites[i].setRotation(0.0F);
                                            satellites[i].setBounds(x + left - halfSize, top + y - halfSize, size, size);
                                        }
                                    }
                                    return;
                                }

                                for (int i = 0; i < count; i++) {
                                    if (satellites[i] != null) {
                                        // The mirrored layout counts clockwise angles down from
                                        // 360, so satellite 0 stays at the top and the rest go
                                        // round counter-clockwise.
                                        float angle = 360 - i * 360 / count;
                                        float x;
                                        float y;
                                        if (angle > 270.0F) {
                                            double radians = (angle - 270.0F) * 3.141592653589793 / 180.0;
                                            x = centerX - (float) Math.cos(radians) * radius;
                                            y = centerY - (float) Math.sin(radians) * radius;
                                        } else if (angle > 180.0F) {
                                            double radians = (270.0F - angle) * 3.141592653589793 / 180.0;
                                            x = centerX - (float) Math.cos(radians) * radius;
                                            y = (float) Math.sin(radians) * radius + centerY;
                                        } else if (angle > 90.0F) {
                                            double radians = (angle - 90.0F) * 3.141592653589793 / 180.0;
                                            x = (float) Math.cos(radians) * radius + centerX;
                                            y = centerY + (float) Math.sin(radians) * radius;
                                        } else {
                                            double radians = (90.0F - angle) * 3.141592653589793 / 180.0;
                                            x = (float) Math.cos(radians) * radius + centerX;
                                            y = centerY - (float) Math.sin(radians) * radius;
                                        }
                                        satellites[i].setRotation(0.0F);
                                        satellites[i].setBounds(x + left - halfSize, top + y - halfSize, size, size);
                                    }
                                }
                                return;
                            }

                            available = (float) (available * 0.99);
                        }
                    }

                    // four satellites on the sides of the centre shape
                    satelliteSize = (float) (side / 3.6);
                    float centerSize = satelliteSize * 2.0F;
                    double sizeD = satelliteSize;
                    float spacing = (float) (1.3 * sizeD);
                    float centerOffset = (float) (sizeD * 0.8);
                    // Left-to-right puts satellites 0 to 3 at top, right, bottom and left; the
                    // mirrored order swaps right and left.
                    if (group.isLeftToRight()) {
                        if (children[0] != null) {
                            children[0].setRotation(0.0F);
                            children[0].setBounds(left + offsetX + centerOffset, top + offsetY + centerOffset, centerSize, centerSize);
                        }

                        if (satellites[0] != null) {
                            satellites[0].setRotation(0.0F);
                            satellites[0].setBounds(left + offsetX + spacing, top + offsetY, satelliteSize, satelliteSize);
                        }

                        if (satellites[1] != null) {
                            satellites[1].setRotation(0.0F);
                            satellites[1].setBounds(left + offsetX + spacing * 2.0F, top + offsetY + spacing, satelliteSize, satelliteSize);
                        }

                        if (satellites[2] != null) {
                            satellites[2].setRotation(0.0F);
                            satellites[2].setBounds(left + offsetX + spacing, top + offsetY + spacing * 2.0F, satelliteSize, satelliteSize);
                        }

                        if (satellites[3] == null) {
                            return;
                        }

                        satellites[3].setRotation(0.0F);
                        lastSatellite = satellites[3];
                        lastX = left + offsetX;
                    } else {
                        if (children[0] != null) {
                            children[0].setRotation(0.0F);
                            children[0].setBounds(left + offsetX + centerOffset, top + offsetY + centerOffset, centerSize, centerSize);
                        }

                        if (satellites[0] != null) {
                            satellites[0].setRotation(0.0F);
                            satellites[0].setBounds(left + offsetX + spacing, top + offsetY, satelliteSize, satelliteSize);
                        }

                        if (satellites[1] != null) {
                            satellites[1].setRotation(0.0F);
                            satellites[1].setBounds(left + offsetX, top + offsetY + spacing, satelliteSize, satelliteSize);
                        }

                        if (satellites[2] != null) {
                            satellites[2].setRotation(0.0F);
                            satellites[2].setBounds(left + offsetX + spacing, top + offsetY + spacing * 2.0F, satelliteSize, satelliteSize);
                        }

                        if (satellites[3] == null) {
                            return;
                        }

                        satellites[3].setRotation(0.0F);
                        lastSatellite = satellites[3];
                        lastX = left + offsetX + spacing * 2.0F;
                    }
                    lastY = top + offsetY + spacing;
                }
                // Shared tail for the one-satellite side layout and the four-satellite cross
                // layout: it places the last satellite using the position each branch set.
                lastSatellite.setBounds(lastX, lastY, satelliteSize, satelliteSize);
                return;
            }

            // With no satellites, the centre shape fills the largest centred square.
            children[0].setRotation(0.0F);
            children[0].setBounds(left + offsetX, top + offsetY, side, side);
        }
    }

    private static void layoutGrid(EditableObject group) {
        EditableObject[] children = group.getChildren();
        if (children != null && children.length != 0) {
            int count = children.length;
            float left = group.getX();
            float top = group.getY();
            float width = group.getWidth();
            float height = group.getHeight();
            ac grid = new ac();
            // Cells are 1.176471 times taller than wide, with column gaps of 0.15 × width and row
            // gaps of 0.1 × width. The grid object receives the columns and rows.
            float cellWidth = fitCellSize(width, height, count, 1.176471F, 0.15F, 0.1F, grid);
            double cellWidthD = cellWidth;
            float cellHeight = (float) (1.176471 * cellWidthD);
            float columnPitch = (float) (1.15 * cellWidthD);
            float columnGap = (float) (0.15 * cellWidthD);
            float rowGap = (float) (cellWidthD * 0.1);
            // The inset content width subtracts the row gap, which is used here as the horizontal
            // padding, half on each side.
            float innerWidth = cellWidth - rowGap;
            int columns = grid.x;
            int rows = grid.y;
            float rowPitch = cellHeight + rowGap;
            // Centres the rows vertically. One row gap is added back because the last row has no
            // gap below it.
            float startY = (height - rows * rowPitch + rowGap) / 2.0F;
            double cellHeightD = cellHeight;
            float titleHeight = (float) (cellHeightD * 0.65);
            float bodyHeight = (float) (cellHeightD * 0.27);
            float headerHeight = (float) (bodyHeight * 0.3704);
            float insetX = rowGap / 2.0F;
            float insetY = (cellHeight - titleHeight - bodyHeight) / 2.0F;
            boolean leftToRight = group.isLeftToRight();
            float startX = (width - columns * columnPitch + columnGap) / 2.0F;
            if (leftToRight) {
                int i = 0;
                int row = 0;
                int column = 0;
                while (i < count) {
                    if (i != 0 && i % columns == 0) {
                        row++;
                        // centre a partly filled last row
                        if (i + columns > count) {
                            startX = (width - (count - i) * columnPitch + columnGap) / 2.0F;
                        }
                        column = 0;
                    }

                    if (children[i] != null) {
                        EditableObject[] linked = children[i].getLinkedShapes();
                        if (linked != null && (linked.length > 0 && linked[0] != null)) {
                            linked[0].setRotation(0.0F);
                            linked[0].setBounds(left + startX + column * columnPitch, top + startY + row * rowPitch, cellWidth, cellHeight);
                        }

                        if (linked != null && linked.length > 1 && linked[1] != null) {
                            linked[1].setRotation(0.0F);
                            linked[1].setBounds(left + startX + column * columnPitch + insetX, top + startY + row * rowPitch + insetY, innerWidth, titleHeight);
                        }

                        children[i].setRotation(0.0F);
                        EditableObject[] nested = children[i].getChildren();
                        // When the child has a nested shape, the body splits into a header of
                        // 0.3704 × bodyHeight and the nested shape below it.
                        if (nested != null && nested.length > 0 && nested[0] != null) {
                            nested[0].setRotation(0.0F);
                            EditableObject child = children[i];
                            float x = left + startX + insetX + column * columnPitch;
                            float y = top + startY + insetY + row * rowPitch + titleHeight;
                            child.setBounds(x, y, innerWidth, headerHeight);
                            nested[0].setBounds(x, y + headerHeight, innerWidth, bodyHeight - headerHeight);
                        } else {
                            children[i].setBounds(left + startX + insetX + column * columnPitch, top + startY + insetY + row * rowPitch + titleHeight, innerWidth, bodyHeight);
                        }
                    }

                    i++;
                    column++;
                }
            } else {
                // The mirrored order fills each row from the right, starting at the right-most
                // cell's left edge.
                float startRight = width - startX - cellWidth;
                int row = 0;
                int column = 0;
                for (int i = 0; i < count; i++) {
                    if (i != 0 && i % columns == 0) {
                        row++;
                        // centre a partly filled last row
                        if (i + columns > count) {
                            startRight = width - (width - (count - i) * columnPitch + columnGap) / 2.0F - cellWidth;
                        }
                        column = 0;
                    }

                    if (children[i] != null) {
                        EditableObject[] linked = children[i].getLinkedShapes();
                        if (linked != null && linked.length > 0 && linked[0] != null) {
                            linked[0].setRotation(0.0F);
                            linked[0].setBounds(left + startRight - column * columnPitch, top + startY + row * rowPitch, cellWidth, cellHeight);
                        }

                        if (linked != null && linked.length > 1 && linked[1] != null) {
                            linked[1].setRotation(0.0F);
                            linked[1].setBounds(left + startRight + insetX - column * columnPitch, top + startY + insetY + row * rowPitch, innerWidth, titleHeight);
                        }

                        children[i].setRotation(0.0F);
                        EditableObject[] nested = children[i].getChildren();
                        if (nested != null && nested.length > 0 && nested[0] != null) {
                            nested[0].setRotation(0.0F);
                            EditableObject child = children[i];
                            float x = left + startRight + insetX - column * columnPitch;
                            float y = top + startY + insetY + row * rowPitch + titleHeight;
                            child.setBounds(x, y, innerWidth, headerHeight);
                            nested[0].setBounds(x, y + headerHeight, innerWidth, bodyHeight - headerHeight);
                        } else {
                            children[i].setBounds(left + startRight + insetX - column * columnPitch, top + startY + insetY + row * rowPitch + titleHeight, innerWidth, bodyHeight);
                        }
                    }

                    column++;
                }
            }
        }
    }

    private static void layoutStaggeredGrid(EditableObject group) {
        EditableObject[] children = group.getChildren();
        if (children != null && children.length != 0) {
            int count = children.length;
            float left = group.getX();
            float top = group.getY();
            float width = group.getWidth();
            float height = group.getHeight();
            ac grid = new ac();
            // Cells are 0.763359 times as tall as wide. The circle takes the cell's top-left part,
            // and the label overlaps its lower right.
            float cellWidth = fitCellSize(width, height, count, 0.763359F, 0.1145F, 0.1F, grid);
            double cellWidthD = cellWidth;
            float cellHeight = (float) (0.763359 * cellWidthD);
            float columnPitch = (float) (1.1145 * cellWidthD);
            float columnGap = (float) (0.1145 * cellWidthD);
            float rowGap = (float) (0.1 * cellWidthD);
            int columns = grid.x;
            int rows = grid.y;
            float rowPitch = cellHeight + rowGap;
            float startX = (width - columns * columnPitch + columnGap) / 2.0F;
            float circleWidth = (float) (cellWidthD * 0.94);
            double cellHeightD = cellHeight;
            float startY = (height - rows * rowPitch + rowGap) / 2.0F;
            float circleHeight = (float) (cellHeightD * 0.91);
            float labelWidth = (float) (cellWidthD * 0.81);
            float labelHeight = (float) (cellHeightD * 0.255);
            float labelOffsetX = (float) (cellWidthD * 0.19);
            float labelOffsetY = (float) (cellHeightD * 0.745);
            if (group.isLeftToRight()) {
                int i = 0;
                int row = 0;
                int column = 0;
                while (i < count) {
                    if (i != 0 && i % columns == 0) {
                        row++;
                        // centre a partly filled last row
                        if (i + columns > count) {
                            startX = (width - (count - i) * columnPitch + columnGap) / 2.0F;
                        }
                        column = 0;
                    }

                    if (children[i] != null) {
                        EditableObject[] linked = children[i].getLinkedShapes();
                        if (linked != null && (linked.length > 0 && linked[0] != null)) {
                            linked[0].setRotation(0.0F);
                            linked[0].setBounds(left + startX + column * columnPitch, top + startY + row * rowPitch, circleWidth, circleHeight);
                        }

                        children[i].setRotation(0.0F);
                        children[i].setBounds(left + startX + labelOffsetX + column * columnPitch, top + startY + labelOffsetY + row * rowPitch, labelWidth, labelHeight);
                    }

                    i++;
                    column++;
                }
            } else {
                float startRight = width - startX - cellWidth;
                // When mirrored, the circle is shifted to the right edge of the cell and the label
                // is kept at the cell's left edge.
                float circleShift = cellWidth - circleWidth;
                int row = 0;
                int column = 0;
                for (int i = 0; i < count; i++) {
                    if (i != 0 && i % columns == 0) {
                        row++;
                        // centre a partly filled last row
                        if (i + columns > count) {
                            startRight = width - (width - (count - i) * columnPitch + columnGap) / 2.0F - cellWidth;
                        }
                        column = 0;
                    }

                    if (children[i] != null) {
                        EditableObject[] linked = children[i].getLinkedShapes();
                        if (linked != null && linked.length > 0 && linked[0] != null) {
                            linked[0].setRotation(0.0F);
                            linked[0].setBounds(left + startRight + circleShift - column * columnPitch, top + startY + row * rowPitch, circleWidth, circleHeight);
                        }

                        children[i].setRotation(0.0F);
                        children[i].setBounds(left + startRight - column * columnPitch, top + startY + labelOffsetY + row * rowPitch, labelWidth, labelHeight);
                    }

                    column++;
                }
            }
        }
    }

    // Shrinks the cell size until count cells fit; stores columns and rows in grid.
    private static float fitCellSize(float width, float height, int count, float aspect, float columnGapRatio, float rowGapRatio, float marginRatio, ac grid) {
        // The first guess is the side for which count cells of width s and height s*aspect fill
        // width*height exactly. For 200×100 with 4 cells and aspect 1.0 it gives sqrt(5000) ≈
        // 70.7.
        double sqrt = Math.sqrt(width * height / (count * aspect));
        float size;
        int columns;
        while (true) {
            size = (float) sqrt;
            float columnGap = size * columnGapRatio;
            float rowGap = size * rowGapRatio;
            float margins = size * marginRatio * 2.0F;
            columns = (int) ((width + columnGap - margins) / (columnGap + size));
            // The loop stops once the rows times columns that fit can hold count, or once size
            // drops below 10. Below 10 the result may not fit at all.
            if ((int) ((height + rowGap - margins) / (rowGap + size * aspect)) * columns >= count || size < 10.0F) {
                break;
            }

            // Each pass shrinks the size by 1%, starting from the size that would cover the whole
            // area with count cells of this aspect.
            sqrt = size * 0.99;
        }

        // Columns is clamped to [1, count], which keeps the row division below from dividing by
        // zero. For example, count 7 with 3 columns gives 3 rows.
        if (columns > count) {
            columns = count;
        }
        if (columns < 1) {
            columns = 1;
        }

        grid.x = columns;
        // Rows is the ceiling of count / columns.
        grid.y = count / columns + (count % columns > 0 ? 1 : 0);
        return size;
    }

    private static float fitCellSize(float width, float height, int count, float aspect, float columnGapRatio, float rowGapRatio, ac grid) {
        return fitCellSize(width, height, count, aspect, columnGapRatio, rowGapRatio, 0.0F, grid);
    }

    /**
     * Acts only when the connector's shape is an ElbowConnector and all three objects are
     * non-null. It attaches both ends first, then sets the indices, then relinks the points.
     */
    private static void applyLabelStyle(EditableObject connector, EditableObject start, int startIndex, EditableObject end, int endIndex) {
        if (connector != null && start != null && end != null) {
            ShapeObject shape = connector.getShapeObject();
            if (shape instanceof ElbowConnector) {
                ElbowConnector elbow = (ElbowConnector) shape;
                elbow.setStartShapeAndUpdate(connector, start, false);
                elbow.setStepIndex(startIndex);
                elbow.setEndShapeAndUpdate(connector, end, false);
                elbow.setIndex(endIndex);
                elbow.relinkPoints(connector);
            }
        }
    }
}
