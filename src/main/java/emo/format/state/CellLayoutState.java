package emo.format.state;

import emo.doc.model.Document2;

/**
 * What a table selection covers and the layout values its cells share, as
 * TableControl.getCellLayoutState collects them: the kind of selection (cell, row, column, range
 * or whole table), the selection mode, the common vertical alignment and the fit-text state.
 */
public class CellLayoutState {

    private final Document2 document;

    private boolean cellSelected;
    private boolean rowSelected;
    private boolean columnSelected;
    private boolean rangeSelected;
    private boolean tableSelected;
    private boolean partSelected;

    private boolean cellType;
    private boolean rowType;
    private boolean columnType;
    private boolean rangeType;

    /** 0 part of a paragraph, 1 whole paragraphs, 2 whole cells, 3 a cell selection. */
    private int mode;

    /** The vertical alignment shared by the selected cells, -1 when they differ. */
    private int align;
    private boolean alignMixed;
    private boolean tableAlignMixed;

    /** 0 no cell fits its text, 1 mixed, 2 every cell fits its text. */
    private byte fitState;

    public CellLayoutState(Document2 document) {
        this.document = document;
    }

    public Document2 getDocument() {
        return document;
    }

    public void setCellSelected(boolean cellSelected) {
        this.cellSelected = cellSelected;
    }

    public boolean isCellSelected() {
        return cellSelected;
    }

    public void setRowSelected(boolean rowSelected) {
        this.rowSelected = rowSelected;
    }

    public boolean isRowSelected() {
        return rowSelected;
    }

    public void setColumnSelected(boolean columnSelected) {
        this.columnSelected = columnSelected;
    }

    public boolean isColumnSelected() {
        return columnSelected;
    }

    public void setRangeSelected(boolean rangeSelected) {
        this.rangeSelected = rangeSelected;
    }

    public boolean isRangeSelected() {
        return rangeSelected;
    }

    public void setTableSelected(boolean tableSelected) {
        this.tableSelected = tableSelected;
    }

    public boolean isTableSelected() {
        return tableSelected;
    }

    public void setPartSelected(boolean partSelected) {
        this.partSelected = partSelected;
    }

    public boolean isPartSelected() {
        return partSelected;
    }

    public void setCellType(boolean cellType) {
        this.cellType = cellType;
    }

    public boolean isCellType() {
        return cellType;
    }

    public void setRowType(boolean rowType) {
        this.rowType = rowType;
    }

    public boolean isRowType() {
        return rowType;
    }

    public void setColumnType(boolean columnType) {
        this.columnType = columnType;
    }

    public boolean isColumnType() {
        return columnType;
    }

    public void setRangeType(boolean rangeType) {
        this.rangeType = rangeType;
    }

    public boolean isRangeType() {
        return rangeType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    public void setAlignMixed(boolean alignMixed) {
        this.alignMixed = alignMixed;
    }

    public boolean isAlignMixed() {
        return alignMixed;
    }

    public void setTableAlignMixed(boolean tableAlignMixed) {
        this.tableAlignMixed = tableAlignMixed;
    }

    public boolean isTableAlignMixed() {
        return tableAlignMixed;
    }

    public void setFitState(byte fitState) {
        this.fitState = fitState;
    }

    public byte getFitState() {
        return fitState;
    }
}
