package emo.iface.book;

/**
 * How a picture kept in a sheet cell is placed in its cell: alignment, margins, scales, rotation,
 * and whether it is shown, scaled alike both ways and fitted to the cell (see ReshapeEdit, which
 * swaps these values on undo and redo).
 */
public interface PictureLayout {

    int getHorizontalAlign();

    void setHorizontalAlign(int align);

    int getVerticalAlign();

    void setVerticalAlign(int align);

    int getLeftMargin();

    void setLeftMargin(int margin);

    int getTopMargin();

    void setTopMargin(int margin);

    /** The scale used both ways when isBoth is set. */
    float getBothScale();

    void setBothScale(float scale);

    float getHoriScale();

    void setHoriScale(float scale);

    float getVertScale();

    void setVertScale(float scale);

    int getRotation();

    void setRotation(int rotation);

    /** Whether one scale (getBothScale) is used both ways. */
    boolean isBoth();

    void setBoth(boolean both);

    boolean isDisplay();

    void setDisplay(boolean display);

    boolean isFitToCell();

    void setFitToCell(boolean fit);
}
