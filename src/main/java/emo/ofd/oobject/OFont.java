/*
 * Font record with an ID set through Base.setID, font and family names, a charset that defaults to
 * "unicode", and a style bit field read and set by the bold and italic helpers.
 */
package emo.ofd.oobject;

public class OFont extends Base{
	public static String UNICODE="unicode";
	private String fontName;
	private String familyName;
	private String charSet=UNICODE;
	private int style;
	/**
	 * bit0表示粗体
	 * bit1表示斜体
	 * 
	 */

	public OFont(int fontID){
		this.setID(fontID);
	}
	public void dispose(){
		fontName=null;
		familyName=null;
		charSet=null;
	}
	/**
	 * The same object is equal at once; otherwise style, font name, family name and charset must
	 * all match, and the ID is not compared.
	 */
	public boolean equals(OFont f){
		if(this==f)
			return true;
		if(style!=f.getStyle())
			return false;
		if(!getFontName().equals(f.getFontName()))
			return false;
		if(!getFamilyName().equals(f.getFamilyName()))
			return false;
		if(!getCharSet().equals(f.getCharSet()))
			return false;
		return true;
	}
	public String getCharSet() {
		return charSet;
	}
	public String getFamilyName() {
		return familyName;
	}
	public String getFontName() {
		return fontName;
	}
	public int getStyle() {
		return style;
	}
	/**
	 * Style 3 sets both bits, so isBold and isItalic are both true; style 2 is italic only.
	 */
	public boolean isBold(){
		return ((style&0x01)==1);
	}
	public boolean isItalic(){
		return ((style>>1&0x1)==1);
	}
	
	
	/**
	 * ORs bit 0 (value 1) in when b is true; passing false leaves style unchanged, while setStyle
	 * replaces all bits.
	 */
	public void setBold(boolean b){
		style=style|(b?0x01:0x00);
	}
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public void setItalic(boolean b){
		style=style|(b?0x02:0x00);
	}
	public void setStyle(int i){
		style=i;
	}
	public String toString(){
		StringBuilder desc = new StringBuilder();
		desc.append("fontName = ").append(getFontName());
		desc.append(" fontFamilyName = ").append(getFamilyName());
		desc.append(" style = ").append(getStyle());
		return desc.toString();
	}
}
