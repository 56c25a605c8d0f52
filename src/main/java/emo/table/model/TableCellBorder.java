package emo.table.model;

import app.table.model.CellBorder;
import emo.style.BorderStyle;

/**
 * The border lines of one table cell, read from and written to the cell's attribute model. The
 * sides follow the model's layout of a BorderStyle: top line1Index/line1Color/line1Width, bottom
 * line1Style/line2Color/line2Width, left line2Style/line3Color/line3Width, right
 * line3Style/line4Color/line4Width, diagonal line5Style/line6Color/line6Width and anti-diagonal
 * line4Style/line5Color/line5Width. A style of -1 means the side is not set.
 */
public class TableCellBorder implements CellBorder {

    private static final int TOP = 0, LEFT = 1, BOTTOM = 2, RIGHT = 3, DIAGONAL = 4, ANTI_DIAGONAL = 5;

    private final CellAttrModel model;
    /** The style the next setter without a style argument applies (see setBorderStyle). */
    private BorderStyle current;
    private byte align;
    private boolean highlighted;

    /** Marks the border as drawn highlighted (selected). */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public TableCellBorder(CellAttrModel model) {
        this.model = model;
    }

    private BorderStyle border() {
        BorderStyle style = model.getBorder();
        return style != null ? style : new BorderStyle();
    }

    private int style(BorderStyle b, int side) {
        switch (side) {
            case TOP: return b.line1Index;
            case BOTTOM: return b.line1Style;
            case LEFT: return b.line2Style;
            case RIGHT: return b.line3Style;
            case DIAGONAL: return b.line5Style;
            default: return b.line4Style;
        }
    }

    private float width(BorderStyle b, int side) {
        switch (side) {
            case TOP: return b.line1Width;
            case BOTTOM: return b.line2Width;
            case LEFT: return b.line3Width;
            case RIGHT: return b.line4Width;
            case DIAGONAL: return b.line6Width;
            default: return b.line5Width;
        }
    }

    private com.android.a.a.g color(BorderStyle b, int side) {
        switch (side) {
            case TOP: return b.line1Color;
            case BOTTOM: return b.line2Color;
            case LEFT: return b.line3Color;
            case RIGHT: return b.line4Color;
            case DIAGONAL: return b.line6Color;
            default: return b.line5Color;
        }
    }

    /** Writes one side (style, colour, width) into the cell through the model. */
    private void apply(int side, int style, com.android.a.a.g color, float width) {
        BorderStyle b = (BorderStyle) border().clone();
        switch (side) {
            case TOP: b.line1Index = style; b.line1Color = color; b.line1Width = width; model.setTopBorder(b); break;
            case BOTTOM: b.line1Style = style; b.line2Color = color; b.line2Width = width; model.setBottomBorder(b); break;
            case LEFT: b.line2Style = style; b.line3Color = color; b.line3Width = width; model.setLeftBorder(b); break;
            case RIGHT: b.line3Style = style; b.line4Color = color; b.line4Width = width; model.setRightBorder(b); break;
            case DIAGONAL: b.line5Style = style; b.line6Color = color; b.line6Width = width; model.setDiagonalBorder(b); break;
            default: b.line4Style = style; b.line5Color = color; b.line5Width = width; model.setAntiDiagonalBorder(b); break;
        }
    }

    /** Copies one side of the given style onto the cell. */
    private void copySide(int side, BorderStyle from) {
        if (from != null) {
            apply(side, style(from, side), color(from, side), width(from, side));
        }
    }

    /** Shows a side with the current style, or hides it (style -1). */
    private void setVisible(int side, boolean visible) {
        BorderStyle b = current != null ? current : border();
        if (visible) {
            int style = style(b, side);
            apply(side, style < 0 ? 1 : style, color(b, side), width(b, side) <= 0 ? 0.5f : width(b, side));
        } else {
            apply(side, -1, null, 0);
        }
    }

    /**
     * A side is shown while the cell has a border whose line style for that side is set
     * (setVisible(side, false) clears it to -1).
     */
    private boolean isVisible(int side) {
        BorderStyle b = model.getBorder();
        return b != null && style(b, side) >= 0;
    }

    @Override
    public boolean isTopVisible() {
        return isVisible(TOP);
    }

    @Override
    public boolean isBottomVisible() {
        return isVisible(BOTTOM);
    }

    private void setSideColor(int side, int rgb) {
        BorderStyle b = border();
        apply(side, style(b, side) < 0 ? 1 : style(b, side), new com.android.a.a.g(rgb), width(b, side));
    }

    @Override
    public void reset() {
        current = null;
        for (int side = TOP; side <= ANTI_DIAGONAL; side++) {
            apply(side, -1, null, 0);
        }
    }

    @Override
    public void clear() {
        reset();
    }

    @Override
    public void setTopStyle(BorderStyle style) {
        copySide(TOP, style);
    }

    @Override
    public void setLeftStyle(BorderStyle style) {
        copySide(LEFT, style);
    }

    @Override
    public void setRightStyle(BorderStyle style) {
        copySide(RIGHT, style);
    }

    @Override
    public void setBottomStyle(BorderStyle style) {
        copySide(BOTTOM, style);
    }

    @Override
    public void setDiagonalStyle(BorderStyle style) {
        copySide(DIAGONAL, style);
    }

    @Override
    public void setCornerStyle(BorderStyle style) {
        copySide(ANTI_DIAGONAL, style);
    }

    /** A cell has no inner lines of its own: the inner style goes to its four sides. */
    @Override
    public void setInnerStyle(BorderStyle style) {
        setSideStyle(style);
    }

    @Override
    public void setSideStyle(BorderStyle def) {
        copySide(TOP, def);
        copySide(LEFT, def);
        copySide(BOTTOM, def);
        copySide(RIGHT, def);
    }

    @Override
    public void setTopVisible(boolean visible) {
        setVisible(TOP, visible);
    }

    @Override
    public void setLeftVisible(boolean visible) {
        setVisible(LEFT, visible);
    }

    @Override
    public void setBottomVisible(boolean visible) {
        setVisible(BOTTOM, visible);
    }

    @Override
    public void setRightVisible(boolean visible) {
        setVisible(RIGHT, visible);
    }

    @Override
    public void setDiagonalVisible(boolean visible) {
        setVisible(DIAGONAL, visible);
    }

    @Override
    public void setInnerVisible(boolean visible) {
        setVisible(TOP, visible);
        setVisible(LEFT, visible);
        setVisible(BOTTOM, visible);
        setVisible(RIGHT, visible);
    }

    @Override
    public void setLeftColor(int rgb) {
        setSideColor(LEFT, rgb);
    }

    @Override
    public void setRightColor(int rgb) {
        setSideColor(RIGHT, rgb);
    }

    @Override
    public void setColor(int rgb) {
        for (int side = TOP; side <= RIGHT; side++) {
            setSideColor(side, rgb);
        }
    }

    /** The colour of the first side that is set, as an RGB int (black when none is). */
    @Override
    public int getColor() {
        BorderStyle b = border();
        for (int side = TOP; side <= ANTI_DIAGONAL; side++) {
            if (style(b, side) >= 0 && color(b, side) != null) {
                return color(b, side).getRgb();
            }
        }
        return 0xFF000000;
    }

    /** The cell's width (the callers pass the cell's getWidth(), as TableEditUtil sets it on the model). */
    @Override
    public void setWidth(float width) {
        model.setWidth(width);
    }

    /** 0 no side set, 1 only outer sides, 2 with a diagonal. */
    @Override
    public byte getMode() {
        return isEmpty() ? 0 : (byte) (isDiagonal() || isCorner() ? 2 : 1);
    }

    @Override
    public boolean isEmpty() {
        BorderStyle b = border();
        for (int side = TOP; side <= ANTI_DIAGONAL; side++) {
            if (style(b, side) >= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BorderStyle getDefault() {
        return border();
    }

    @Override
    public boolean isDiagonal() {
        return style(border(), DIAGONAL) >= 0;
    }

    @Override
    public boolean isCorner() {
        return style(border(), ANTI_DIAGONAL) >= 0;
    }

    /** True when any side that is set has a dashed (style above 1) line. */
    @Override
    public boolean isDashed() {
        BorderStyle b = border();
        for (int side = TOP; side <= RIGHT; side++) {
            if (style(b, side) > 1) {
                return true;
            }
        }
        return b.dashed;
    }

    @Override
    public boolean isSolid() {
        return !isEmpty() && !isDashed();
    }

    @Override
    public float getMaxWidth() {
        BorderStyle b = border();
        float max = 0;
        for (int side = TOP; side <= RIGHT; side++) {
            if (style(b, side) >= 0) {
                max = Math.max(max, width(b, side));
            }
        }
        return max;
    }

    @Override
    public float getRightWidth() {
        BorderStyle b = border();
        return style(b, RIGHT) >= 0 ? width(b, RIGHT) : 0;
    }

    @Override
    public float getLeftWidth() {
        BorderStyle b = border();
        return style(b, LEFT) >= 0 ? width(b, LEFT) : 0;
    }

    @Override
    public float getTopWidth() {
        BorderStyle b = border();
        return style(b, TOP) >= 0 ? width(b, TOP) : 0;
    }

    @Override
    public float getBottomWidth() {
        BorderStyle b = border();
        return style(b, BOTTOM) >= 0 ? width(b, BOTTOM) : 0;
    }

    @Override
    public BorderStyle getCurrent() {
        return current != null ? current : border();
    }

    /** Writes the cell's border (the pair of getBorderStyle; the next setter without a style argument uses it too). */
    @Override
    public void setBorderStyle(BorderStyle style) {
        this.current = style;
        model.setBorder(style);
    }

    /** The border of the cell, as the model reads it. */
    public BorderStyle getBorderStyle() {
        return border();
    }

    @Override
    public void setAlign(byte align) {
        this.align = align;
    }

    /** True when one of the four outer sides is set. */
    @Override
    public boolean isSide() {
        BorderStyle b = border();
        for (int side = TOP; side <= RIGHT; side++) {
            if (style(b, side) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFilled() {
        return border().filled;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    /** The index of the first side that is set (0 top, 1 left, 2 bottom, 3 right, 4, 5 diagonals), or -1. */
    @Override
    public int getIndex() {
        BorderStyle b = border();
        for (int side = TOP; side <= ANTI_DIAGONAL; side++) {
            if (style(b, side) >= 0) {
                return side;
            }
        }
        return -1;
    }

    /** The number of sides that are set. */
    @Override
    public int getCount() {
        BorderStyle b = border();
        int count = 0;
        for (int side = TOP; side <= ANTI_DIAGONAL; side++) {
            if (style(b, side) >= 0) {
                count++;
            }
        }
        return count;
    }

    /** The line type (style index) of the left side; -1 when the side is not set. */
    @Override
    public int getLeftType() {
        return style(border(), LEFT);
    }

    /** Sets the left side's line type, keeping its colour and width; -1 clears the side. */
    @Override
    public void setLeftType(int type) {
        BorderStyle b = border();
        if (type < 0) {
            apply(LEFT, -1, null, 0);
        } else {
            apply(LEFT, type, color(b, LEFT), width(b, LEFT));
        }
    }
}
