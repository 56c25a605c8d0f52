/*
 * Holds the state of a metafile font read from a stream. A width argument of 0 selects the layout
 * with 16-bit fields and a byte-encoded face name decoded as GB2312. Any other width selects
 * 32-bit fields and a face name of 16-bit characters. getFont turns the stored italic flag, weight
 * and face name into a platform font of a requested size. Its GDI type code is 1.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.k;
import com.android.a.a.q;

import emo.ebeans.ThemeColors;

import java.io.IOException;

/**
 * <p>
 * 字体对象
 * </P>
 */
public class BasicFont implements GdiObject
{
	/**
	 * These defaults of size 12 and face "Dialog" apply only to fonts made with the no-argument
	 * constructor.
	 */
	protected int lfHeight = 12;
	protected int lfWidth = 12;
    protected int lfEscapement;
    protected int lfWeight;
    protected boolean lfUnderline;
    protected boolean lfItalic;
    protected boolean lfStrikeOut;
    protected int lfCharSet;
    protected String lfFaceName = "Dialog";
    
    protected int lfPitchAndFamily;
    
    public BasicFont(){
        
    }
    public BasicFont(MetaFileInputStream in, int width) throws IOException
    {
        String faceName ;
        boolean sign = (width == 0);
        if (sign)
        {
            // abs drops the sign of the height, so both height conventions give the same positive
            // size.
            lfHeight = Math.abs(in.readShort());
            lfWidth = Math.abs(in.readShort());
            lfEscapement = in.readShort();
            // This reads and discards the orientation field, which follows the escapement field.
            in.readUShort();
            lfWeight = in.readShort();
            lfItalic = (in.readByte()==0)?false:true;
            lfUnderline = (in.readByte()==0)?false:true;
            lfStrikeOut = (in.readByte()==0)?false:true;
            lfCharSet = in.readByte()&0xFF;
            // These three bytes are output precision, clip precision and quality, none of which
            // are kept.
            in.readByte();
            in.readByte();
            in.readByte();
            lfPitchAndFamily =in.readByte() & 0xFF;
            
            int j = 0;
            byte[] byteName = new byte[32] ;
            
            // The loop reads at most 32 bytes and stops at the first zero, which is consumed.
            // Bytes after the zero are left unread, so any padding stays in the stream.
            for (int i = 0; i < 32; i++)
            {
            	int b = in.readByte();
                if (b == 0)
                {

                    break;
                }
                byteName[j++] = (byte)b;
            }
            
            // Only the j bytes before the terminator are passed to TextUtil with the charset name
            // GB2312.
            byte[] bytes = new byte[j];
            for(int i=0;i<j;i++){
            	
            	bytes[i] = byteName[i];
            }
            
            faceName = TextUtil.decodeString(this, bytes, "GB2312");
        } else
        {
            lfHeight = Math.abs(in.readInt());
            lfWidth = Math.abs(in.readInt());
            lfEscapement = in.readInt();
            // This skips the 4-byte orientation field.
            in.skip(4);
            lfWeight = in.readInt();
            lfItalic = (in.readByte()==0)?false:true;
            lfUnderline = (in.readByte()==0)?false:true;
            lfStrikeOut = (in.readByte()==0)?false:true;
            lfCharSet = in.readByte()&0xFF;
            in.readByte();
            in.readByte();
            in.readByte();
            lfPitchAndFamily = in.readByte() & 0xFF;
            
            StringBuffer facename = new StringBuffer(16);
            // Up to 32 two-byte characters (MS-EMF LogFont FaceName, 64 bytes), stopping at the first zero.
            for (int i = 0; i < 32; i++)
            {
                int c = in.readUShort();
                if (c == 0)
                {

                    break;
                }
                facename.append((char) c);
            }
            faceName = facename.toString();
        }                
       
        lfFaceName = faceName;
    }
    
    public BasicFont clone()
    {
    	try
        {
	        return (BasicFont)super.clone();
        }catch (CloneNotSupportedException e)
        {
        	return null;
        }
    }
    
    /**
     * The stored height is scaled and truncated, so a height of 12 gives 18 at a scale of 1.5 and
     * 8 at 0.7.
     */
    public com.android.a.a.k getFont(double s)
    {
        return getFont((int)(lfHeight * s));
    }
    
    /**
     * Italic sets bit value 2, and a weight above 400 adds 1, so a font that is italic with weight
     * 700 gets type 3.
     */
    public com.android.a.a.k getFont(int size)
    {
        int type = this.lfItalic ? 2 : 0;
        if(this.lfWeight > 400){
            type |= 1;
        }
        
        String name = this.lfFaceName;
        // The fallback is written back into lfFaceName, so later getLfFaceName calls also return
        // it.
        if(name == null || name.length() <= 0)
        	this.lfFaceName = ThemeColors.fontFamilyFallback;
        return new com.android.a.a.k(this.lfFaceName, type,  size);
        
    }
    
    public int getGdiType()
    {
        return 1;
    }
    
    public int getLfCharSet()
    {
        return lfCharSet;
    }
    
    public int getLfEscapement()
    {
        return lfEscapement;
    }
    
    public String getLfFaceName()
    {
        return lfFaceName;
    }
    
    public int getLfHeight()
    {
        return lfHeight;
    }

    
    public int getLfWidth()
    {
        return lfWidth;
    }

    /**
     * Family is the high nibble of the packed byte and pitch is the low nibble, so 0x31 gives
     * family 3 and pitch 1.
     */
    public int getlfFamily(){
    	return (lfPitchAndFamily >> 4)&0x0F;
    }
    
    public int getlfPitch(){
    	return lfPitchAndFamily & 0x0F;
    }
    
    public boolean isLfItalic()
    {
        return lfItalic;
    }
    
    public boolean isLfStrikeOut()
    {
        return lfStrikeOut;
    }
    
    public boolean isLfUnderline()
    {
        return lfUnderline;
    }
        
    public void selectObject(com.android.a.a.q g, IDCEnvironment env)
    {
    }    
    
    public void setLfCharSet(int lfCharSet)
    {
        this.lfCharSet = lfCharSet;
    }
    
    public void setLfEscapement(int lfEscapement)
    {
        this.lfEscapement = lfEscapement;
    }
    
    public void setLfFaceName(String lfFaceName)
    {
        this.lfFaceName = lfFaceName;
    }
    public void setLfItalic(boolean lfItalic)
    {
        this.lfItalic = lfItalic;
    }
    
    public void setLfStrikeOut(boolean lfStrikeOut)
    {
        this.lfStrikeOut = lfStrikeOut;
    }
    
    public void setLfUnderline(boolean lfUnderline)
    {
        this.lfUnderline = lfUnderline;
    }       
	
}
