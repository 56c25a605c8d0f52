package com.syrotro.pdf.scrollview;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * What is selected on the document: its kind (1 text, 3 an image, 109 everything on a page), the
 * selected text, its areas, and the rectangles and corners at its start and end, where the
 * selection dialog is placed.
 */
public class PdfSelectedInfo {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_ALL = 109;

    private final int infoType;
    private final String selectedText;
    private final List<SelectedArea> selectedAreaList = new ArrayList<SelectedArea>();
    private RectF startLFRect;
    private RectF endRBRect;

    public PdfSelectedInfo(int infoType, String selectedText) {
        this.infoType = infoType;
        this.selectedText = selectedText;
    }

    public int getInfoType() {
        return infoType;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public List<SelectedArea> getSelectedAreaList() {
        return selectedAreaList;
    }

    /**
     * Adds an area; the first one fixes the start rectangle and every one moves the end.
     */
    public void addSelectedArea(SelectedArea area) {
        selectedAreaList.add(area);
        if (startLFRect == null) {
            startLFRect = new RectF(area.getRect());
        }
        endRBRect = new RectF(area.getRect());
    }

    /** The screen rectangle where the selection starts. */
    public RectF getStartLFRect() {
        return startLFRect;
    }

    public void setStartLFRect(RectF rect) {
        startLFRect = rect;
    }

    /** The screen rectangle where the selection ends. */
    public RectF getEndRBRect() {
        return endRBRect;
    }

    public void setEndRBRect(RectF rect) {
        endRBRect = rect;
    }

    public PointF getStartLeftTop() {
        return startLFRect == null ? new PointF() : new PointF(startLFRect.left, startLFRect.top);
    }

    public PointF getEndRightBottom() {
        return endRBRect == null ? new PointF() : new PointF(endRBRect.right, endRBRect.bottom);
    }
}
