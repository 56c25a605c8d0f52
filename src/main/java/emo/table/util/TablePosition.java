package emo.table.util;

/**
 * The values of the table position dialog for a wrapped table, as TableCellUtil.applyTablePosition
 * applies them. Each value has a flag that the dialog raises when it sets the value, so only those
 * values are applied; the others keep the table's current value (the dialog is not in this tree).
 */
public class TablePosition {

    //水平对齐方式，0 到 4 之外的值为按 x 定位。
    private int horAlignType;
    private boolean horAlignTypeSet;

    //水平位置，用于按 x 定位。
    private float x;

    //水平方向的相对对象（页、页边距、栏等）。
    private int horAlignTo;
    private boolean horAlignToSet;

    //垂直对齐方式，-1 为按 y 定位。
    private int verAlignType;
    private boolean verAlignTypeSet;

    //垂直位置，用于按 y 定位。
    private float y;

    //垂直方向的相对对象。
    private int verAlignTo;
    private boolean verAlignToSet;

    //与正文上、下、左、右的距离。
    private float levelUp;
    private boolean levelUpSet;
    private float levelDown;
    private boolean levelDownSet;
    private float levelLeft;
    private boolean levelLeftSet;
    private float levelRight;
    private boolean levelRightSet;

    //随文字移动。
    private boolean movedByText;
    private boolean movedByTextSet;

    //允许重叠。
    private boolean allowOverlap;
    private boolean allowOverlapSet;

    public int getHorAlignType() {
        return horAlignType;
    }

    public boolean isHorAlignTypeSet() {
        return horAlignTypeSet;
    }

    /** The x position is applied together with the horizontal align type. */
    public float getX() {
        return x;
    }

    public int getHorAlignTo() {
        return horAlignTo;
    }

    public boolean isHorAlignToSet() {
        return horAlignToSet;
    }

    public int getVerAlignType() {
        return verAlignType;
    }

    public boolean isVerAlignTypeSet() {
        return verAlignTypeSet;
    }

    /** The y position is applied together with the vertical align type. */
    public float getY() {
        return y;
    }

    public int getVerAlignTo() {
        return verAlignTo;
    }

    public boolean isVerAlignToSet() {
        return verAlignToSet;
    }

    public float getLevelUp() {
        return levelUp;
    }

    public boolean isLevelUpSet() {
        return levelUpSet;
    }

    public float getLevelDown() {
        return levelDown;
    }

    public boolean isLevelDownSet() {
        return levelDownSet;
    }

    public float getLevelLeft() {
        return levelLeft;
    }

    public boolean isLevelLeftSet() {
        return levelLeftSet;
    }

    public float getLevelRight() {
        return levelRight;
    }

    public boolean isLevelRightSet() {
        return levelRightSet;
    }

    public boolean isMovedByText() {
        return movedByText;
    }

    public boolean isMovedByTextSet() {
        return movedByTextSet;
    }

    public boolean isAllowOverlap() {
        return allowOverlap;
    }

    public boolean isAllowOverlapSet() {
        return allowOverlapSet;
    }
}
