package emo.commonkit.image.plugin.wmf;

import com.android.drawing.awt.image.Bitmap2;
import com.android.drawing.awt.ColorValue;
import com.android.drawing.awt.Graphics2;

/**
 * <p>
 * 画刷对象
 * </P>
 */
public class BasicBrush implements GdiObject
{
    protected ColorValue lbColor;
    protected int lbHatch ;
    protected int lbStyle;
    protected boolean diBrush;
    protected Bitmap2 bitMap;
    
    public BasicBrush(int lbStyle, ColorValue lbColor, int lbHatch)
    {
        // A plain brush is not a pattern brush and carries no bitmap.
        this(lbStyle, lbColor, lbHatch, false);        
    }
    
    protected BasicBrush(int lbStyle, ColorValue lbColor, int lbHatch, 
            boolean diBrush)
    {
        this.lbStyle = lbStyle;
        this.lbColor = lbColor;
        this.lbHatch = lbHatch;
        this.diBrush = diBrush;
    }
    
    public BasicBrush(Bitmap2 map)
    {
        // A pattern brush has style 0, no colour and hatch -1; its look comes from the bitmap.
        this(0, null, -1, true);
        this.bitMap = map; 
           
    }
    
    /**
     * Shallow copy: the colour and bitmap objects are shared with the original.
     */
    public BasicBrush clone()
    {
    	try
        {
	        return (BasicBrush)super.clone();
        }catch (CloneNotSupportedException e)
        {
        	return null;
        }
    }
    
    public Bitmap2 getBitMap()
    {
        return bitMap;
    }
    
    public int getGdiType()
    {
        return 0;
    }
    
    public ColorValue getLbColor()
    {
        return lbColor;
    }
    
    public int getLbHatch()
    {
        return lbHatch;
    }
    
    public int getLbStyle()
    {
        return lbStyle;
    }
    
    public boolean isDibBrush()
    {
        return diBrush;
    }
    
    public void selectObject(Graphics2 g, IDCEnvironment env)
    {
    }
    
    public void setBitMap(Bitmap2 wmfImage)
    {
        // Only a pattern brush accepts a bitmap; on other brushes the call is ignored.
        if(diBrush)
            this.bitMap = wmfImage;
    }    
	
}
