/*
 * Pairs one page's balloons with that page's pixel height; the list stays null until set, and the
 * adapter reads its size.
 */
package com.syrotro.ui.balloon;

import java.util.ArrayList;

public class BalloonPage {
    private ArrayList<Balloon> list;
    private float pageHeight;

    public ArrayList<Balloon> getList() {
        return list;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    public void setList(ArrayList<Balloon> list) {
        this.list = list;
    }

    public void setPageHeight(float pageHeight) {
        this.pageHeight = pageHeight;
    }
}
