/*
 * Selection snapshot for the popup: the start and end rectangles in host coordinates plus the
 * selected text. The point getters derive a fresh PointF from the corresponding rectangle or
 * return null when it is missing, which TextSelectDialog treats as no anchor and centres the menu.
 */
package com.syrotro.txtreader;

import android.graphics.PointF;
import android.graphics.RectF;

public class TextSelectedInfo {
    private RectF rcStartLF;//开始位置的矩形区域
    private RectF rcEndRB;	//结束位置的矩形区域
    private String selectedText;	//选中的文本
    
    public TextSelectedInfo(RectF rcStartLF, RectF rcEndRB, String selectedText)
    {
        this.rcStartLF = rcStartLF;
        this.rcEndRB = rcEndRB;
        this.selectedText = selectedText;
    }

    public RectF getEndRBRect()
    {
        return rcEndRB;
    }
    
    /**
     * Bottom-right corner of the end rectangle; setDialogLocation uses it when the popup flips
     * below the selection.
     */
    public PointF getEndRightBottom()
    {
        if(rcEndRB == null)
            return null;
        return new PointF(rcEndRB.right, rcEndRB.bottom);
    }
    
    public String getSelectedText()
    {
        return selectedText;
    }
    
    public RectF getStartLFRect()
    {
        return rcStartLF;
    }
    
    /**
     * Top-left corner of the start rectangle; setDialogLocation places the popup above this y.
     */
    public PointF getStartLeftTop()
    {
        if(rcStartLF == null)
            return null;
        return new PointF(rcStartLF.left, rcStartLF.top);
    }
}
