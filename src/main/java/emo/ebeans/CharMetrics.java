/*
 * Measures one character's advance width through a CompositeFont, choosing plain, Unicode or
 * fallback measurement by the character's class; it also detects secondary or tertiary mouse
 * presses.
 */
package emo.ebeans;

import android.view.MotionEvent;

import com.android.a.a.k;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.layout.CharStyle;

public class CharMetrics
{
	/**
	 * Compares the whole button state, so a press holding two buttons at once matches neither
	 * constant.
	 */
	public static boolean isSecondaryButton(MotionEvent event){
		return event.getButtonState() == MotionEvent.BUTTON_SECONDARY || event.getButtonState() == MotionEvent.BUTTON_TERTIARY;
	}

	public static float measureCharWidth(char ch, Object jkfont)
	{	
		if(ch == 0 || ch == 0xffff){
			return 0;
		}
		
		CompositeFont font = null;
        // A k is resolved through FontCache; any other type must already be a CompositeFont or the
        // cast throws.
        if(jkfont instanceof k){
        	font = FontCache.getFontMetrics((k) jkfont);
        }else{
        	font = (CompositeFont)jkfont;
        }
		    
		// Only bit 0x10 of the family flags is passed on; 0x100 is added for characters under 256.
		int flags = ((FontFamilyGroup) font.getFont()).flags&0x10;
        
        if(Character.isDigit(ch)){
        	if (ch < 256){
            	return font.measureCharWithFlags(ch, CharStyle.DEFAULT, false, flags | 0x100);
            } else {
            	return font.measureUnicodeChar(ch, CharStyle.DEFAULT, false, flags);
            }
        }
        
        // Control characters are measured as a space. The range 61440 to 61694 is shifted by 4096
        // with char wraparound, so 61505 becomes 65601, narrowed to 65, and the whole range lands
        // on 0 to 254.
        if(ch < 32){
            ch = 32;
        }else if(ch >= 61440 && ch < 61695){
        	ch += 4096;
        }
        
        boolean vertical = FontNameUtil.isVerticalTTFChar(ch); // choice: the vertical-form glyph test
        
        if (emo.commonkit.font.CharUtil.isAsianChar(ch, vertical, 1024)){ // choice: the fallback test is the Asian-char test TextLayoutUtil makes before measureCharWithFallback        
            return font.measureCharWithFallback(ch, CharStyle.DEFAULT, vertical, flags);
        } else {
            if (FontNameUtil.isSpecialChar(ch)){ 
            	if(!FontNameUtil.isZeroWidthChar(ch)){
            		return font.measureUnicodeChar(ch, CharStyle.DEFAULT, vertical, flags);
                }else{
                    return 0;
                } 
            }else{
				return	font.measureCharWithFlags(ch, CharStyle.DEFAULT, vertical, ch < 256? flags | 0x100 : flags);
            }
        }
	}
}
