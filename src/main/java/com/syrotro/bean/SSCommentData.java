/*
 * Describes a spreadsheet comment by its on-screen rectangle, cell row and column, and identifier.
 * selectCell starts null and is not set by the constructor.
 */
package com.syrotro.bean;

import android.graphics.Rect;

import app.doors.CellRange;

public class SSCommentData {

    // 位置
    public Rect rect;
    // 行号
    public int row;
    // 列号
    public int column;
    // 批注标识
    public int id;

    public CellRange[] selectCell = null;

    public SSCommentData(Rect rect, int row, int column, int id) {
        this.rect = rect;
        this.row = row;
        this.column = column;
        this.id = id;
    }

}
