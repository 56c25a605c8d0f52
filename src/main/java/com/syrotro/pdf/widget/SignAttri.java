package com.syrotro.pdf.widget;

/**
 * One pen colour of the pen panel (a colour resource id) and whether it is the chosen one.
 */
public class SignAttri {

    private int color;
    private boolean selected;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
