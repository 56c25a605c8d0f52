/*
 * Picks a substitute OFont for a given one. getSimilarFont first tries swapping between the GB2312
 * and plain forms of two families. Next, for names starting with "方正", it adds or strips a "_GBK"
 * suffix. Otherwise it falls back on whether the name starts with a CJK ideograph. Available fonts
 * come from TextObject.fontTree and FontFileParseKit.asianName, and getInstance creates one shared
 * instance on first call.
 */
package emo.ofd.oobject;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontConstants;

public class OFDSimilarFont {
	
    private static OFDSimilarFont similarFont;

    public static OFDSimilarFont getInstance(){
        if(similarFont == null){
            similarFont = new OFDSimilarFont();
        }
        return similarFont;
    }

    /**
     * The mapping works in both directions for each family, and returns the counterpart only when
     * fontTree contains it, else null.
     */
    private String handleGB2312Font(String family){    	
		if(FontConstants.fangSongGb2312Font.equals(family)){
			if(TextObject.fontTree.contains(FontConstants.fangSongFont)){
				return FontConstants.fangSongFont;
			}
			
		}else if(FontConstants.kaiTiGb2312Font.equals(family)){
			if(TextObject.fontTree.contains(FontConstants.kaiTiFont)){
				return FontConstants.kaiTiFont;
			}
			
		}else if(FontConstants.fangSongFont.equals(family)){
			if(TextObject.fontTree.contains(FontConstants.fangSongGb2312Font)){
				return FontConstants.fangSongGb2312Font;
			}
			
		}else if(FontConstants.kaiTiFont.equals(family)){
			if(TextObject.fontTree.contains(FontConstants.kaiTiGb2312Font)){
				return FontConstants.kaiTiGb2312Font;
			}
		} 	
    	return null;
    }
    
	public OFont createFirstFont(ODocument doc,OFont oldFont){
		OFont font = new OFont(doc.getObjectID());
		// Uses the first entry of fontTree by the tree's order. The new font's ID is taken from
		// the document even when oldFont is returned instead.
		Object obj =TextObject.fontTree.first();
		if(obj!=null){
			font.setFontName(obj.toString());
			font.setFamilyName(obj.toString());
			font.setCharSet("unicode");
			font.setStyle(oldFont.getStyle());
		}else{
			return oldFont;
		}
		return font;
	}
    
    public OFont getSimilarFont(ODocument doc,OFont oldFont){
    	String familyName = oldFont.getFontName();
    	OFont font = new OFont(doc.getObjectID());
    	String fontName = handleGB2312Font(familyName);
    	
    	// A name X_GBK becomes X, and X becomes X_GBK, each kept only if asianName contains the
    	// result.
    	if(fontName==null && familyName.startsWith("方正")){
    		int index = familyName.indexOf("_GBK");
			if(index > -1){				
				fontName = familyName.substring(0, index);
				if(!FontFileParseKit.asianName.contains(fontName)){
					fontName = null;
				}
			}else{
				fontName = familyName + "_GBK";
				if(!FontFileParseKit.asianName.contains(fontName)){
					fontName = null;
				}
			}
		}
    	
    	if(fontName != null){
    		font.setFontName(fontName);
    	}
    	else{
	    	String firstCharacter = familyName.substring(0, 1);
	        if(firstCharacter.matches("[\u4e00-\u9fa5]"))//汉字
	        {
	    		if(TextObject.fontTree.contains("Arial Unicode MS")){
	    			font.setFontName("Arial Unicode MS");
	    			font.setFamilyName("Arial Unicode MS");
	    		}else{
	    			font.setFontName(FontConstants.chineseFallbackFont);
	    			font.setFamilyName(FontConstants.chineseFallbackFont);
	    		}
		    	font.setCharSet("unicode");
		    	font.setStyle(oldFont.getStyle());
				return font;
	        }else{
	    		font.setFontName(FontConstants.latinUiFontName);
	    		fontName = FontConstants.latinUiFontName;
	        }   		
		}
    	
    	font.setFamilyName(fontName);
    	font.setCharSet("unicode");
    	font.setStyle(oldFont.getStyle());
    	return font;
    }
}
