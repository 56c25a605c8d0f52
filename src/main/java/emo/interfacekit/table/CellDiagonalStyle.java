/*
 * Holds the drawing settings of a table cell's diagonal line: a caption, an angle that starts at
 * 45, left and top margins, and int codes for line style and color. Only the margins, style and
 * color can be set; nothing in this class changes the caption or angle.
 */
package emo.interfacekit.table;

public class CellDiagonalStyle implements Cloneable {
	
	////////////////////////////////////////////////////////////////////////////////////
    //   表格斜线数据信息。
    ////////////////////////////////////////////////////////////////////////////////////
    
    /** 标题。 */
    private String    caption = "";

    /** 角度。 */
    private float     angle    = 45;
    /** 边距左边间隙。 */
    private float     leftMargin;

    /** 边距上边间隙。 */
    private float     topMargin;

    /** 斜线类型。 */
    private int lineStyle;

    /** 斜线颜色。 */
    private int lineColor;
    
    /**
     * 设置斜线左边距。
     * @param leftMargin
     */
    public void setLeftMargin(float leftMargin) {
    	// Stored as given, with no range check.
    	this.leftMargin = leftMargin;
    }
    
    /**
     * 设置斜线线型。
     * @param lineStyle
     */
    public void setLineStyle(int lineStyle) {
    	this.lineStyle = lineStyle;
    }
    
    /**
     * 设置斜线顶边距。
     * @param topMargin
     */
    public void setTopMargin(float topMargin) {
    	this.topMargin = topMargin;
    }
    
    /**
     * 设置斜线颜色。
     * @param lineColor
     */
    public void setLineColor(int lineColor) {
    	this.lineColor = lineColor;
    }
    
}
