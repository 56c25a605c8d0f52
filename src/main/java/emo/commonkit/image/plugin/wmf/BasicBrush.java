/*
 * Holds the state of a metafile brush: a style, colour and hatch, or a bitmap for a DIB-pattern
 * brush. Its GDI type code is 0.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.e.e;
import com.android.a.a.g;
import com.android.a.a.q;

/**
 * <p>
 * 画刷对象
 * </P>
 */
public class BasicBrush implements GdiObject
{
    protected com.android.a.a.g lbColor;
    protected int lbHatch ;
    protected int lbStyle;
    protected boolean diBrush;
    protected com.android.a.a.e.e bitMap;
    
    public BasicBrush(int lbStyle, com.android.a.a.g lbColor, int lbHatch)
    {
        this(lbStyle, lbColor, lbHatch, false);        
    }
    
    protected BasicBrush(int lbStyle, com.android.a.a.g lbColor, int lbHatch, 
            boolean diBrush)
    {
        this.lbStyle = lbStyle;
        this.lbColor = lbColor;
        this.lbHatch = lbHatch;
        this.diBrush = diBrush;
    }
    
    /**
     * A bitmap brush gets style 0, no colour and hatch -1, and it is marked as a DIB brush so that
     * setBitMap will accept later images.
     */
    public BasicBrush(com.android.a.a.e.e map)
    {
        this(0, null, -1, true);
        this.bitMap = map; 
           
    }
    
    /**
     * Object.clone is shallow, so the copy shares its colour and bitmap references with the
     * original. The method gives null if cloning is refused.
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
    
    public com.android.a.a.e.e getBitMap()
    {
        return bitMap;
    }
    
    public int getGdiType()
    {
        return 0;
    }
    
    public com.android.a.a.g getLbColor()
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
    
    public void selectObject(com.android.a.a.q g, IDCEnvironment env)
    {
    }
    
    /**
     * The call is ignored unless the brush was built from a bitmap.
     */
    public void setBitMap(com.android.a.a.e.e wmfImage)
    {
        if(diBrush)
            this.bitMap = wmfImage;
    }    
	
}
