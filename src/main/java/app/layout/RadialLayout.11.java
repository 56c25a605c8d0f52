package app.layout;

import com.android.a.a.ac;

import emo.editor.control.EditableObject;
import app.table.action.TextEditor;
import emo.simpletext.model.ComposeElement;

public class RadialLayout implements Layout2 {

    /**
     * Lays the group's cells out in a centred grid, filled row by row. Each cell's first sub-shape
     * gets the upper band of the slot (height 0.857118 * size), and the cell itself gets a text
     * band starting 0.7 * width below the slot top. Null cells still take a slot, because col
     * still advances.
     */
    private static void arrangeGridA(EditableObject group) {
        EditableObject[] cells = group.getChildNodes();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        // fitCellSize chooses the cell length and fills grid with the column count (a) and row
        // count (b). The ratio 0.857118 and the 0.1 gaps passed here must match the stepX, gap and
        // width multipliers below, or the grid will not fit the box it was sized for.
        float cellLength = fitCellSize(availW, availH, N, 0.857118f, 0.1f, 0.1f, grid);
        double size = cellLength;
        float width = (float) (0.857118 * size);
        float stepX = (float) (1.1 * size);
        float gap = (float) (size * 0.1);
        int columns = grid.a;
        int rows = grid.b;
        float stepY = width + gap;
        // Rows are centred horizontally: a full row spans columns * stepX minus the trailing gap.
        // Example: availW 500, columns 3, stepX 110, gap 10 gives startX (500 - 330 + 10) / 2 =
        // 90.
        float startX = (availW - columns * stepX + gap) / 2.0f;
        float startY = (availH - rows * stepY + gap) / 2.0f;
        double widthD = width;
        float iconH = (float) (widthD * 0.7);
        float textH = (float) (widthD * 0.24);

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    // Only the last row can hold fewer than columns cells. Its start is recomputed
                    // from the N - i cells left, so a short last row is centred rather than
                    // left-aligned.
                    if (i + columns > N) {
                        startX = (availW - (N - i) * stepX + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        // Rotation is reset before setBounds so the bounds are applied to an
                        // unrotated shape.
                        children[0].setRotation(0.0f);
                        children[0].setBounds(originX + startX + col * stepX,
                                originY + startY + row * stepY,
                                cellLength, width);
                    }
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + startX + col * stepX,
                            originY + startY + iconH + row * stepY,
                            cellLength, textH);
                }
                col++;
            }
        } else {
            // In right-to-left order the first column is anchored at the mirror of startX, and
            // each later column moves left by stepX.
            float x = availW - startX - cellLength;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        // This mirrors the re-centred start of a short last row: availW minus the
                        // left-to-right start, minus one cell length, gives the x of its rightmost
                        // cell.
                        x = availW - (availW - (N - i) * stepX + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        children[0].setBounds(originX + x - col * stepX,
                                originY + startY + row * stepY,
                                cellLength, width);
                    }
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + x - col * stepX,
                            originY + startY + iconH + row * stepY,
                            cellLength, textH);
                }
                col++;
            }
        }
    }

    /**
     * Same grid walk as arrangeGridA, but each slot is split into a wide shape at the top right
     * (children[0]) and a square cell at the bottom left. These are mirrored in right-to-left
     * order.
     */
    private static void arrangeGridB(EditableObject group) {
        EditableObject[] cells = group.getChildNodes();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        // The margin variant gets separate horizontal (0.127973) and vertical (0.110374) gap
        // ratios. stepX = 1.127973 * size and gapY = 0.110374 * size must stay in step with them.
        float cellLength = fitCellSizeWithMargin(availW, availH, N, 0.652468f, 0.127973f, 0.110374f, 0.1f, grid);
        double size = cellLength;
        float height = (float) (0.652468 * size);
        float stepX = (float) (1.127973 * size);
        float gapX = (float) (0.127973 * size);
        float gapY = (float) (0.110374 * size);
        int columns = grid.a;
        int rows = grid.b;
        float stepY = height + gapY;
        float offsetY = (availH - rows * stepY + gapY) / 2.0f;
        float scaledWidth = (float) (size * 0.728578);
        float offsetX = (availW - columns * stepX + gapX) / 2.0f;
        float scaledHeight = (float) (size * 0.612786);
        float smallScaled = (float) (size * 0.394863);
        // dx pushes the wide child to the right edge of the slot, and dy drops the square cell to
        // the bottom edge.
        float dx = cellLength - scaledWidth;
        float dy = height - smallScaled;

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        offsetX = (availW - (N - i) * stepX + gapX) / 2.0f;
                        col = 0;
                    } else {
                        col = 0;
                    }
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        children[0].setBounds(originX + offsetX + dx + col * stepX,
                                originY + offsetY + row * stepY,
                                scaledWidth, scaledHeight);
                    }
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + offsetX + col * stepX,
                            originY + offsetY + dy + row * stepY,
                            smallScaled, smallScaled);
                }
                col++;
            }
        } else {
            float rightX = availW - offsetX - cellLength;
            // In right-to-left order, the square cell moves to the right edge of the slot by the
            // width it does not fill.
            float shiftX = cellLength - smallScaled;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepX + gapX) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        children[0].setBounds(originX + rightX - col * stepX,
                                originY + offsetY + row * stepY,
                                scaledWidth, scaledHeight);
                    }
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + rightX + shiftX - col * stepX,
                            originY + offsetY + dy + row * stepY,
                            smallScaled, smallScaled);
                }
                col++;
            }
        }
    }

    /**
     * Grid of square slots (ratio 1.0). The first child fills the top 0.8 of the slot, and the
     * cell sits as a 0.89 by 0.28 band at the bottom. The band is shifted 0.09 * size in
     * left-to-right order and 0.02 * size in right-to-left order.
     */
    private static void arrangeGridC(EditableObject group) {
        EditableObject[] cells = group.getChildNodes();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        float cellLength = fitCellSize(availW, availH, N, 1.0f, 0.1f, 0.1f, grid);
        double size = cellLength;
        float stepX = (float) (1.1 * size);
        float gap = (float) (0.1 * size);
        int columns = grid.a;
        int rows = grid.b;
        float stepY = cellLength + gap;
        float offsetY = (availH - rows * stepY + gap) / 2.0f;
        float offsetX = (availW - columns * stepX + gap) / 2.0f;
        float topH = (float) (size * 0.8);
        float bottomW = (float) (size * 0.89);
        float bottomH = (float) (size * 0.28);
        float xShiftLtr = (float) (size * 0.09);
        float dy = cellLength - bottomH;

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        offsetX = (availW - (N - i) * stepX + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        children[0].setBounds(originX + offsetX + col * stepX,
                                originY + offsetY + row * stepY,
                                cellLength, topH);
                    }
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + offsetX + xShiftLtr + col * stepX,
                            originY + offsetY + dy + row * stepY,
                            bottomW, bottomH);
                }
                col++;
            }
        } else {
            float rightX = availW - offsetX - cellLength;
            float xShift = (float) (size * 0.02);
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepX + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        children[0].setBounds(originX + rightX - col * stepX,
                                originY + offsetY + row * stepY,
                                cellLength, topH);
                    }
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + rightX + xShift - col * stepX,
                            originY + offsetY + dy + row * stepY,
                            bottomW, bottomH);
                }
                col++;
            }
        }
    }

    /**
     * Each slot holds three parts: the cell as a thin top strip, children[0] as the main body
     * beneath it, and an optional children[1] as a side panel. The panel sits at the right in
     * left-to-right order and at the left in right-to-left order. children[1] is placed only if
     * the sub-shape array has at least two entries.
     */
    private static void arrangeGridD(EditableObject group) {
        EditableObject[] cells = group.getChildNodes();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        float cellLength = fitCellSizeWithMargin(availW, availH, N, 0.752304f, 0.1f, 0.1f, 0.01f, grid);
        double size = cellLength;
        float height = (float) (0.752304 * size);
        float stepX = (float) (1.1 * size);
        float gap = (float) (0.1 * size);
        int columns = grid.a;
        int rows = grid.b;
        float stepY = height + gap;
        float offsetY = (availH - rows * stepY + gap) / 2.0f;
        float offsetX = (availW - columns * stepX + gap) / 2.0f;
        float topW = (float) (size * 0.7457);
        double heightD = height;
        // These heights are fractions of the slot height, not of size. mainDy (0.160143) plus
        // mainH (0.839857) adds up to exactly 1, so the main body ends at the slot bottom.
        float topH = (float) (heightD * 0.14462);
        float sideW = (float) (size * 0.3536);
        float mainH = (float) (heightD * 0.839857);
        float sideH = (float) (heightD * 0.489202);
        float dx = cellLength - sideW;
        float sideDy = (float) (heightD * 0.277671);
        float mainDy = (float) (heightD * 0.160143);

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        offsetX = (availW - (N - i) * stepX + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    cells[i].setRotation(0.0f);
                    EditableObject cell = cells[i];
                    float rowX = originX + offsetX;
                    float colOffset = col * stepX;
                    float x = rowX + colOffset;
                    float rowY = originY + offsetY;
                    float rowOffset = row * stepY;
                    cell.setBounds(x, rowY + rowOffset, topW, topH);

                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        children[0].setBounds(x, rowY + mainDy + rowOffset, topW, mainH);
                    }
                    if (children != null && children.length > 1 && children[1] != null) {
                        children[1].setRotation(0.0f);
                        children[1].setBounds(rowX + dx + colOffset, rowY + sideDy + rowOffset, sideW, sideH);
                    }
                }
                col++;
            }
        } else {
            float rightX = availW - offsetX - cellLength;
            // In right-to-left order the top strip and body are right-aligned inside the slot by
            // the width they do not fill.
            float mainDx = cellLength - topW;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepX + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    cells[i].setRotation(0.0f);
                    EditableObject cell = cells[i];
                    float rowX = originX + rightX;
                    float colOffset = col * stepX;
                    float x = rowX + mainDx - colOffset;
                    float rowY = originY + offsetY;
                    float rowOffset = row * stepY;
                    cell.setBounds(x, rowY + rowOffset, topW, topH);

                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        children[0].setBounds(x, rowY + mainDy + rowOffset, topW, mainH);
                    }
                    if (children != null && children.length > 1 && children[1] != null) {
                        children[1].setRotation(0.0f);
                        children[1].setBounds(rowX - colOffset, rowY + sideDy + rowOffset, sideW, sideH);
                    }
                }
                col++;
            }
        }
    }

    /**
     * Returns the number of text rows in the cell's editor range, that is end minus start plus
     * one. Returns 0 when the cell, its editor or its range is null. The editor is cast to
     * TextEditor, so an editor of another type throws.
     */
    private static int countRows(EditableObject cell) {
        if (cell == null) {
            return 0;
        }
        TextEditor editor = (TextEditor) cell.getEditor();
        if (editor == null) {
            return 0;
        }
        ComposeElement comp = editor.getRangeForFC();
        if (comp == null) {
            return 0;
        }
        return comp.getEndRow() - comp.getStartRow() + 1;
    }

    /**
     * Plain grid with no sub-shapes: each cell takes a cellLength by 0.6 * size slot, and rows
     * advance by 0.7 * size, which leaves a 0.1 * size vertical gap.
     */
    private void arrangeGridE(EditableObject group) {
        EditableObject[] cells = group.getChildNodes();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        float cellLength = fitCellSize(availW, availH, N, 0.6f, 0.1f, 0.1f, grid);
        double size = cellLength;
        float cellSize = (float) (0.6 * size);
        float stepW = (float) (1.1 * size);
        float gap = (float) (0.1 * size);
        float stepH = (float) (size * 0.7);

        int columns = grid.a;
        int rows = grid.b;
        float offsetX = (availW - columns * stepW + gap) / 2.0f;
        float offsetY = (availH - rows * stepH + gap) / 2.0f;

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        offsetX = (availW - (N - i) * stepW + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + offsetX + col * stepW,
                            originY + offsetY + row * stepH,
                            cellLength, cellSize);
                }
                col++;
            }
        } else {
            float rightX = availW - offsetX - cellLength;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepW + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + rightX - col * stepW,
                            originY + offsetY + row * stepH,
                            cellLength, cellSize);
                }
                col++;
            }
        }
    }

    /**
     * For two cells, swaps them. Otherwise keeps cells[0] first and reverses the rest, so [a, b,
     * c, d] becomes [a, d, c, b]. Returns null for a null input. An empty array gives an
     * ArrayIndexOutOfBoundsException at reversed[0].
     */
    private static EditableObject[] reverseCells(EditableObject[] cells) {
        if (cells == null) {
            return null;
        }
        int N = cells.length;
        EditableObject[] reversed = new EditableObject[N];
        if (N == 2) {
            reversed[0] = cells[1];
            reversed[1] = cells[0];
        } else {
            reversed[0] = cells[0];
            for (int i = 1; i < N; i++) {
                reversed[i] = cells[N - i];
            }
        }
        return reversed;
    }

    /**
     * Stacks the cells vertically as overlapping rows, alternating between two mirrored placements
     * by index parity. Right-to-left order simply swaps which parity gets which placement.
     */
    private static void arrangePairedCells(EditableObject group) {
        EditableObject[] cells = group.getChildNodes();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float maxWidth = group.getWidth();
        float maxHeight = group.getHeight();
        float cellWidth = maxWidth;
        float cellHeight;
        float totalHeight;
        // Shrink the width until the overlapping rows fit into the available height.
        while (true) {
            cellHeight = (float) (0.277778 * (double) cellWidth);
            // Neighbouring rows overlap by 0.042 * cellWidth, so there are N - 1 overlaps.
            // Example: cellWidth 360 and N 3 give cellHeight 100 and totalHeight 300 - 30.24 =
            // 269.76.
            totalHeight = N * cellHeight - (float) (0.042 * (double) cellWidth * (N - 1));
            if (totalHeight <= maxHeight) {
                break;
            }
            // Shrinks by 1% per pass until the stack fits. This loop only ends once the width is
            // small enough. With N of 1 the stack must be no taller than maxHeight. With a very
            // large N the overlap term can keep totalHeight at or below maxHeight from the first
            // pass.
            cellWidth = (float) ((double) cellWidth * 0.99);
        }

        float originX = group.getX() + (maxWidth - cellWidth) / 2.0f;
        float originY = group.getY() + (maxHeight - totalHeight) / 2.0f;

        float bgWidth = (float) (0.18 * (double) cellWidth);
        float bgLength = (float) (0.31 * (double) cellWidth);
        float startY = (float) (0.441 * (double) cellWidth);
        float cellLength = (float) ((double) cellHeight * 0.87);
        float halfLength = (float) ((double) cellWidth * 0.3);
        float dY = (float) ((double) cellWidth * 0.235778);
        // The rotated cells are 90 degrees off, so their bounds are given as height by length.
        // offsetX moves them by half the size difference, and that keeps the rotated shape centred
        // on the intended spot.
        float offsetX = (cellHeight - cellLength) / 2.0f;
        float textStartX = (float) (0.571 * (double) cellWidth);
        float textEndX = (float) (0.69 * (double) cellWidth);
        float textHeight = (float) ((double) cellHeight * 0.6);
        float textOffsetY = (float) ((double) cellHeight * 0.2);

        if (group.isLeftToRight()) {
            float offsetY = 0.0f;
            for (int i = 0; i < N; i++) {
                if (cells[i] != null) {
                    cells[i].setRotation(90.0f);
                    if (i % 2 == 0) {
                        cells[i].setBounds(originX + startY - offsetX,
                                originY + offsetY + offsetX,
                                cellHeight, cellLength);
                    } else {
                        cells[i].setBounds(originX + bgLength - offsetX,
                                originY + offsetY + offsetX,
                                cellHeight, cellLength);
                    }

                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 1 && children[1] != null) {
                        children[1].setRotation(90.0f);
                        if (i % 2 == 0) {
                            children[1].setBounds(originX + bgWidth - offsetX,
                                    originY + offsetY + offsetX,
                                    cellHeight, cellLength);
                        } else {
                            children[1].setBounds(originX + textStartX - offsetX,
                                    originY + offsetY + offsetX,
                                    cellHeight, cellLength);
                        }
                    }
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        if (i % 2 == 0) {
                            children[0].setBounds(originX + textEndX,
                                    originY + offsetY + textOffsetY,
                                    bgLength, textHeight);
                        } else {
                            children[0].setBounds(originX,
                                    originY + offsetY + textOffsetY,
                                    halfLength, textHeight);
                        }
                    }
                    // offsetY grows only for non-null cells, so a null cell leaves no empty row.
                    // This differs from the grid layouts.
                    offsetY += dY;
                }
            }
        } else {
            float offsetY = 0.0f;
            for (int i = 0; i < N; i++) {
                if (cells[i] != null) {
                    cells[i].setRotation(90.0f);
                    if (i % 2 == 1) {
                        cells[i].setBounds(originX + startY - offsetX,
                                originY + offsetY + offsetX,
                                cellHeight, cellLength);
                    } else {
                        cells[i].setBounds(originX + bgLength - offsetX,
                                originY + offsetY + offsetX,
                                cellHeight, cellLength);
                    }

                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 1 && children[1] != null) {
                        children[1].setRotation(90.0f);
                        if (i % 2 == 1) {
                            children[1].setBounds(originX + bgWidth - offsetX,
                                    originY + offsetY + offsetX,
                                    cellHeight, cellLength);
                        } else {
                            children[1].setBounds(originX + textStartX - offsetX,
                                    originY + offsetY + offsetX,
                                    cellHeight, cellLength);
                        }
                    }
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        if (i % 2 == 1) {
                            children[0].setBounds(originX + textEndX,
                                    originY + offsetY + textOffsetY,
                                    bgLength, textHeight);
                        } else {
                            children[0].setBounds(originX,
                                    originY + offsetY + textOffsetY,
                                    halfLength, textHeight);
                        }
                    }
                    offsetY += dY;
                }
            }
        }
    }

    /**
     * Like arrangeGridA with a slot ratio of 1.06: the icon child takes the top 65% of the slot
     * and the cell takes the remaining 35% below it. Rows step by 1.16 * size, so the vertical gap
     * is 0.1 * size.
     */
    private void arrangeGridF(EditableObject group) {
        EditableObject[] cells = group.getChildNodes();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        float cellLength = fitCellSize(availW, availH, N, 1.06f, 0.1f, 0.1f, grid);
        double size = cellLength;
        float stepW = (float) (1.1 * size);
        float gap = (float) (0.1 * size);
        int columns = grid.a;
        int rows = grid.b;
        float stepH = (float) (size * 1.16);
        float startY = (availH - rows * stepH + gap) / 2.0f;
        // cellHeight is rounded to float before it is widened to double, so iconH plus textH match
        // the float slot height.
        double cellHeight = (float) (1.06 * size);
        float startX = (availW - columns * stepW + gap) / 2.0f;
        float iconH = (float) (cellHeight * 0.65);
        float textH = (float) (cellHeight * 0.35);

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        startX = (availW - (N - i) * stepW + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        children[0].setBounds(originX + startX + col * stepW,
                                originY + startY + row * stepH,
                                cellLength, iconH);
                    }
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + startX + col * stepW,
                            originY + startY + row * stepH + iconH,
                            cellLength, textH);
                }
                col++;
            }
        } else {
            float rightX = availW - startX - cellLength;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepW + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setRotation(0.0f);
                        children[0].setBounds(originX + rightX - col * stepW,
                                originY + startY + row * stepH,
                                cellLength, iconH);
                    }
                    cells[i].setRotation(0.0f);
                    cells[i].setBounds(originX + rightX - col * stepW,
                            originY + startY + row * stepH + iconH,
                            cellLength, textH);
                }
                col++;
            }
        }
    }
}
