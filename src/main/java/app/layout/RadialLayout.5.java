package app.layout;

import emo.editor.control.EditableObject;

public class RadialLayout implements Layout2 {

    // Places the children inside a centred square: one child fills it, four or nine children
    // tile it as rows of upright and inverted cells (rotation 0 / 180).
    private static void arrangeChildren(EditableObject c) {
        EditableObject[] children = c.getChildren();
        if ((children == null) || (children.length == 0)) {
            return;
        }

        int length = children.length;
        final float cx = c.getX();
        final float cy = c.getY();
        final float cw = c.getWidth();
        final float ch = c.getHeight();
        // The square side is the shorter edge. For example, a 200x100 parent gives width 100.
        float width = cw > ch ? ch : cw;

        // These offsets centre the square on the longer axis. The 200x100 parent gives sx 50 and
        // sy 0.
        float sx = (cw - width) / 2;
        float sy = (ch - width) / 2;
        // Only counts of 1, 4 and 9 are placed; any other count leaves every child's bounds and
        // rotation unchanged.
        if (length == 1) {
            children[0].setRotation(0.0F);
            children[0].setBounds(cx + sx, cy + sy, width, width);
        } else if (length == 4) {
            float cellSize = (float) (width*0.5);
            // Cells step by half their own width, so neighbours in a row overlap by half. With
            // width 100, cells are 50 wide at offsets 0, 25 and 50.
            float ignoreWidth = (float) (width*0.25);
            children[0].setRotation(0.0F);
            children[0].setBounds(cx + sx + ignoreWidth, cy + sy, cellSize, cellSize);
            float y = sy + cellSize;
            if (c.isLeftToRight()) {
                for (int i = 1; i < length; i++) {
                    children[i].setRotation(i%2 == 1 ? 0.0F : 180.0F);
                    children[i].setBounds(cx + sx + (i - 1) * ignoreWidth, cy + y, cellSize, cellSize);
                }
            } else {
                for (int i = 1; i < length; i++) {
                    children[i].setRotation(i%2 == 1 ? 0.0F : 180.0F);
                    // Right-to-left mirrors the row: i = 1..3 gives offsets 50, 25 and 0.
                    children[i].setBounds(cx + sx + (3 - i) * ignoreWidth, cy + y, cellSize, cellSize);
                }
            }
        } else if (length == 9) {
            float cellSize = (float) (width*0.33);
            // The step is again half a cell, 0.165 being half of 0.33.
            float ignoreWidth = (float) (width*0.165);
            children[0].setRotation(0.0F);
            children[0].setBounds(cx + sx + cellSize, cy + sy, cellSize, cellSize);
            float y = sy + cellSize;
            if (c.isLeftToRight()) {
                for (int i = 1; i < 4; i++) {
                    children[i].setRotation(i%2 == 1 ? 0.0F : 180.0F);
                    children[i].setBounds(cx + sx + i * ignoreWidth, cy + y, cellSize, cellSize);
                }
                y += cellSize;
                for (int i = 4; i < length; i++) {
                    // The parity flips from the row above, so i = 4 starts this row upright.
                    children[i].setRotation(i%2 == 0 ? 0.0F : 180.0F);
                    children[i].setBounds(cx + sx + (i - 4) * ignoreWidth, cy + y, cellSize, cellSize);
                }
            } else {
                for (int i = 1; i < 4; i++) {
                    children[i].setRotation(i%2 == 1 ? 0.0F : 180.0F);
                    children[i].setBounds(cx + sx + (4 - i) * ignoreWidth, cy + y, cellSize, cellSize);
                }
                y += cellSize;
                for (int i = 4; i < length; i++) {
                    children[i].setRotation(i%2 == 0 ? 0.0F : 180.0F);
                    children[i].setBounds(cx + sx + (8 - i) * ignoreWidth, cy + y, cellSize, cellSize);
                }
            }
        }
    }
}
