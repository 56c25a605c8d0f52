/*
 * Holds default table settings (row and column counts, auto-fit mode, column width, row and column
 * styles, column weights and a format value) and exposes them through getters and a text summary.
 */
package emo.style;

import emo.doc.model.AttributeSet2;

public class TableDefaults implements Cloneable{
    private int rows = 2, columns = 5, index = -1;
    private float columnWidth = -1;
    private AttributeSet2 rowStyle;
    private AttributeSet2 columnStyle;
    private String wildcard = "*";
    private int autoFit;
    private int[] weights;
    private int format;

    public TableDefaults(){}
    
    /**
     * The weights array is kept by reference, not copied, and index keeps its -1 default.
     */
    public TableDefaults(int row, int column, int autoFit, float columnWidth, int[] weights) {
        this.rows = row;
        this.columns = column;
        this.autoFit = autoFit;
        this.columnWidth = columnWidth;
        this.weights = weights;
    }

    public int getRows() {
        return rows;
    }

    public void setRowStyle(AttributeSet2 rowStyle) {
        this.rowStyle = rowStyle;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumnStyle(AttributeSet2 columnStyle) {
        this.columnStyle = columnStyle;
    }

    public int getAutoFit() {
        return autoFit;
    }

    public float getColumnWidth() {
        return columnWidth;
    }

    public AttributeSet2 getRowStyle() {
        return rowStyle;
    }

    public AttributeSet2 getColumnStyle() {
        return columnStyle;
    }

    /**
     * A null weights array yields a new five-entry default on each call. A given array is returned
     * as it is, so changes made by a caller reach this object.
     */
    public int[] getWeights() {
    	if(weights == null) 
    		return new int[] {0,2,2,2,2};
        return weights;
    }

    public int getIndex() {
        return index;
    }

    
    @Override
    public String toString() {
        // The summary lists rows, columns, autoFit, columnWidth and format; the styles, weights
        // and index are left out.
        String s = "TableDefault("
                +"[Row="+String.valueOf(rows)
                +"],[Column="+String.valueOf(columns)
                +"],[AutoFit="+String.valueOf(autoFit)
                +"],[ColumnWidth="+String.valueOf(columnWidth)
                +"],[Format="+String.valueOf(format)+"])";
        return s;
    }
}
