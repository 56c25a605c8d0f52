package emo.api.book;

import app.doors.DoorsRecord;
import emo.api.chart.ChartContext;

/**
 * An object that lies on a sheet: where it sits (row and column offsets, spans, position), whether
 * it moves and sizes with the cells under it, its scale, and the sheet record that holds it.
 */
public interface SheetBoundObject {

    void setSizeLocked(boolean sizeLocked);
    void setTransparent(boolean transparent);
    void setMoveWithX(boolean xPositionMoveWith);
    void setMoveWithY(boolean yPositionMoveWith);
    DoorsRecord getSheetData();
    void setWidthPercent(float percent);
    void setHeightPercent(float percent);
    void setScalePercent(float percent);
    boolean isMovable();
    ChartContext createView(DoorsRecord sheetData);
    void addChartView(ChartContext view);
    void linkView(ChartContext view);
    int getColumnOffset();
    int getRowOffset();
    void setSheet(DoorsRecord sheet);
    void bindSheet(DoorsRecord sheet);
    boolean belongsTo(DoorsRecord sheet);
    boolean isSizable();
    float getScaleX();
    float getScaleY();
    boolean isPrintable();
    float getZoom();
    int getRotation();
    int getColumnSpan();
    int getRowSpan();
    int getLeft();
    int getTop();
    void setX(int x);
    void setY(int y);
    void setRowHeight(int rowheight);
    void setColumnWidth(int colwidth);
    void setOrientation(int ori);
    void setEditing(boolean edt);
    void setMoveWith(boolean moveWith);
    DoorsRecord getSheet();
}
