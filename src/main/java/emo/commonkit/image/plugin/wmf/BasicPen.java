/*
 * Holds the state of a metafile pen. The constructor turns a style code into a dash pattern and a
 * visibility flag, adjusts the width, and builds one stroke object from these values and fixed
 * cap, join, miter and phase settings. Its GDI type code is 3.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;

/**
 * <p>
 * 画笔对象
 * </P>
 */
public class BasicPen implements GdiObject
{
	protected com.android.a.a.g penColor = com.android.a.a.g.DEFAULT;
	
    protected float[] strokeDash;
	
    protected float strokeLineWidth = 1.0f;
    
    protected int strokeCap = 1;
	
    protected int strokeJoin = 0;
	
    protected float strokeMiterlimit = 1.0f;
	
    protected float strokeDashPhase = 1.0f;
    
    protected com.android.a.a.e_2 penStroke;

    protected boolean visible;
    /**
     * Creates new Pen
     */
    public BasicPen(int style, float lineWidth, com.android.a.a.g color)
    {        
        // Styles 1 to 4 get on/off dash lengths, and every other style gets null, meaning a solid
        // line. Only style 5 makes the pen invisible.
        strokeDash = getPenStyle(style);
        
        visible = style != 5;
        strokeLineWidth = lineWidth;
        // A width above 0 and up to 1 becomes 1, while 0 and widths above 1 are kept. For example,
        // 0.5 becomes 1, 0 stays 0 and 3 stays 3.
        if(lineWidth <= 1 && lineWidth != 0)//宽度不大于1且非0时取1
            lineWidth = 1;
        this.strokeLineWidth = lineWidth;
        penColor = color;
        
        // The stroke is built once here with cap 1, join 0, miter limit 1 and phase 1. setPenWidth
        // and setColor change the fields but leave this stroke object as it is.
        penStroke = new com.android.a.a.e_2(strokeLineWidth, strokeCap, strokeJoin,
                strokeMiterlimit, strokeDash, strokeDashPhase);
    }
    
    /**
     * 创建画笔的风格
     */
    private float[] getPenStyle(int style)
    {
        float[] dash = null;
        
        switch (style)
        {
        case 1:
            dash = new float[] { 10f, 5f };
            break;
        case 2:
            dash = new float[] { 4f, 4f };
            break;
        case 3:
            dash = new float[] { 12f, 4f, 3f, 4f };
            break;
        case 4:
            dash = new float[] { 12f, 4f, 3f, 4f, 3f, 4f };
            break;
        }
        
        return dash;
    }
    
    /**
     * The copy is shallow, so it shares the colour, dash array and stroke object with the
     * original.
     */
    public BasicPen clone()
    {
    	try
        {
	        return (BasicPen)super.clone();
        }catch (CloneNotSupportedException e)
        {
        	return null;
        }
    }
    
    public com.android.a.a.g getColor()
    {
        return penColor;
    }
    
    public int getGdiType()
    {
        return 3;
    }
    
    public float getPenWidth()
    {
        return strokeLineWidth;
    }
    
    public com.android.a.a.e_2 getStroke()
    {
        return penStroke;
    }
        
    public boolean isVisible()
    {
        return visible;
    }
    
    public void selectObject(com.android.a.a.q g, IDCEnvironment env)
    {
    }
    
    public void setColor(com.android.a.a.g color)
    {
        this.penColor = color;
    }
    
    public void setPenWidth(float width)
    {
        this.strokeLineWidth = width;
    }


	
}
