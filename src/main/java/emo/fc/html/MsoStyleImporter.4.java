package emo.fc.html;

import com.android.a.a.g;
import com.javax.swing.text.AttributeSet;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.border.DefaultAttrs;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.TextStyle;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

public class MsoStyleImporter {

	private AttributeStyleManager attrModifier;

    private StyleRun currentEntry = new StyleRun();

    protected boolean changed = false;
    protected boolean inFooter = false;

    private WPDocument document;

    protected int listLevel = 0;
    
	/**
	 * Side borders are taken in precedence order: mso-border-alt over border for all four sides,
	 * then each per-side property over that, and the mso-*-alt form over the plain one. The
	 * per-side steps run last so they override the all-side values.
	 */
	private void applyParaBorders(AttributeSet mso, SimpleAttributeSet attr) {
		short[] bs=attrModifier.getBorderSetting(attr), bs1;
		float[] dif;
		String str;
		boolean sdEffect = false;
		boolean left = false, right = false, top = false, bottom = false;
		str = (String) mso.getAttribute("mso-border-shadow");
		// Any text in mso-border-shadow turns on the shadow and passes it to every later
		// parseBorderSpec call, so this must run first.
		if(StyleParser.hasText(str)){
    		bs = attrModifier.setBorderHasShadow(bs, true);
    		sdEffect = true;
    	}
    	str=(String)mso.getAttribute("mso-border-alt");
    	if(StyleParser.hasText(str)){
    		bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
    		attrModifier.setParaAboveBorder(attr, bs1);
			attrModifier.setParaLeftBorder(attr, bs1);
			attrModifier.setParaBelowBorder(attr, bs1);
			attrModifier.setParaRightBorder(attr, bs1);
			left = true;
			top = true;
			right = true;
			bottom = true;
    	}
    	else{
    		str=(String)mso.getAttribute("border");
    		if(StyleParser.hasText(str)){
    			String[] style;
        		bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
    			// Four border-style words are read in CSS order: top, right, bottom, left. Any
    			// other count applies bs1 unchanged to all sides.
    			style=StyleParser.splitWords((String)mso.getAttribute("border-style"));
    			if(style!=null && style.length==4){
    				if("none".equals(style[0])){
            			attrModifier.setParaAboveBorder(attr, DefaultAttrs.NO_BORDER);
            		}
            		else{
            			int type=this.parseBorderStyle(style[0]);
            			// Each side gets its own clone so setting one side's line type leaves bs1
            			// and the other sides untouched.
            			short[] obs=bs1.clone();
        				attrModifier.setBorderLineType(type, obs);
        				attrModifier.setParaAboveBorder(attr, obs);
            		}
            		if("none".equals(style[1])){
            			attrModifier.setParaRightBorder(attr, DefaultAttrs.NO_BORDER);
            		}
            		else{
            			int type=this.parseBorderStyle(style[1]);
            			short[] obs=bs1.clone();
            			attrModifier.setBorderLineType(type, obs);
        				attrModifier.setParaRightBorder(attr, obs);
            		}
            		if("none".equals(style[2])){
            			attrModifier.setParaBelowBorder(attr, DefaultAttrs.NO_BORDER);
            		}
            		else{
            			int type=this.parseBorderStyle(style[2]);
            			short[] obs=bs1.clone();
            			attrModifier.setBorderLineType(type, obs);
        				attrModifier.setParaBelowBorder(attr, obs);
            		}
            		if("none".equals(style[3])){
            			attrModifier.setParaLeftBorder(attr, DefaultAttrs.NO_BORDER);
            		}
            		else{
            			int type=this.parseBorderStyle(style[3]);
            			short[] obs=bs1.clone();
            			attrModifier.setBorderLineType(type, obs);
        				attrModifier.setParaLeftBorder(attr, obs);
            		}
    			}
    			else{
					attrModifier.setParaAboveBorder(attr, bs1);
					attrModifier.setParaLeftBorder(attr, bs1);
					attrModifier.setParaBelowBorder(attr, bs1);
					attrModifier.setParaRightBorder(attr, bs1);
    			}
        	}
    	}
		str=(String)mso.getAttribute("mso-border-top-alt");
		if(StyleParser.hasText(str)){
			bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
			attrModifier.setParaAboveBorder(attr, bs1);
			top = true;
		}
		else{
			str=(String)mso.getAttribute("border-top");
			if(StyleParser.hasText(str)){
				bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
				attrModifier.setParaAboveBorder(attr, bs1);
				top = true;
			}
		}
		str=(String)mso.getAttribute("mso-border-left-alt");
		if(StyleParser.hasText(str)){
			bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
			attrModifier.setParaLeftBorder(attr, bs1);
			left = true;
		}
		else{
			str=(String)mso.getAttribute("border-left");
			if(StyleParser.hasText(str)){
				bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
				attrModifier.setParaLeftBorder(attr, bs1);
				left = true;
			}
		}
		str=(String)mso.getAttribute("mso-border-bottom-alt");
		if(StyleParser.hasText(str)){
			bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
			attrModifier.setParaBelowBorder(attr, bs1);
			bottom = true;
		}
		else{
			str=(String)mso.getAttribute("border-bottom");
			if(StyleParser.hasText(str)){
				bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
				attrModifier.setParaBelowBorder(attr, bs1);
				bottom = true;
			}
		}
		str=(String)mso.getAttribute("mso-border-right-alt");
		if(StyleParser.hasText(str)){
			bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
			attrModifier.setParaRightBorder(attr, bs1);
			right = true;
		}
		else{
			str=(String)mso.getAttribute("border-right");
			if(StyleParser.hasText(str)){
				bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
				attrModifier.setParaRightBorder(attr, bs1);
				right = true;
			}
		}
		str=(String)mso.getAttribute("mso-border-between");
		if(StyleParser.hasText(str)){
			bs1=this.parseBorderSpec(str, mso, sdEffect, 1, false);
			attrModifier.setParaCentreBorder(attr, bs1);
		}
		str=(String)mso.getAttribute("mso-padding-alt");
		if(StyleParser.hasText(str)){
			dif=StyleParser.parseSpaceFloats(str);
			// Padding values are top, right, bottom, left, and each is applied only to a side
			// whose flag was set above. A list of any other length is ignored.
			if(dif!=null && dif.length==4){
				if(top){
					bs = attrModifier.setBorderDistanceTop(bs, dif[0]);
				}
				if(right){
					bs = attrModifier.setBorderDistanceRight(bs, dif[1]);
				}
				if(bottom){
					bs = attrModifier.setBorderDistanceBottom(bs, dif[2]);
				}
				if(left){
					bs = attrModifier.setBorderDistanceLeft(bs, dif[3]);
				}
			}
		}
		else {
			// Without mso-padding-alt, the border setting stored below is the based style's,
			// replacing bs.
			int baseStyle = attrModifier.getBasedStyle(attr);
			SimpleAttributeSet basedAttr = getSectionAttrs(baseStyle);
			bs = attrModifier.getBorderSetting(basedAttr);
		}
		attrModifier.setBorderSetting(attr, bs);
	}

	private void applyTabs(String value, SimpleAttributeSet attr) {
        String[] tk;
        short[] result, basedTabs, styleAttrs;
        float[] deletes, baseDeletes;
        int baseStyle;
        float f=0, leftBarPoint = -1.0F, nowBarPoint;
        int type = 0, pat=0, total, current, i, j, ijCounts;
		// For a list paragraph, leftBarPoint holds the list level's tab position, or -1. A stop at
		// the same point cancels it; otherwise it is written as a deleted tab below.
		boolean isListStyle = AttributeTextBuilder.isListStyle(attr, -10, document);
		if (isListStyle) {
			int listIndex = attrModifier.getBNIndex(attr);
			if (listIndex > -1) {
				byte level = attrModifier.getBNLevel(attr);
				if (level > -1) {
					TextStyle style = BNUtility.getSysListLevel(document, listIndex, level);
					if(style!=null && !style.hasNoTab()){
						leftBarPoint = style.getTabPosition();
					}
				}
			}
		}
		tk = StyleParser.splitWords(value);
		result = null;
		// Alignment and leader words apply to every following "pt" stop until another such word
		// appears. For example, "right dotted 36pt 72pt" gives two right-aligned dotted stops. If
		// no "pt" word appears, result stays null.
		for (int k=0, length=tk.length; k<length; k++) {
			String val = tk[k];
			if (val.endsWith("pt")) {
				f = StyleParser.parseFloatValue(val, f);
				result = AttributeTextBuilder.appendAttributes(result, f, type, pat);
				if (f == leftBarPoint) {
					leftBarPoint = -1.0F;
				}
			} else if (bulletNameToIndex(val) == -1) {
				// A word that is neither a leader nor a known alignment sets type to -1.
				type = tabAlignmentToIndex(val);
			} else {
				pat = bulletNameToIndex(val);
			}
		}
        this.attrModifier.setTabset(attr, result);
        baseDeletes=new float[1];
        ijCounts=0;
        baseStyle = this.attrModifier.getBasedStyle(attr);
		// tab stops of the based style that are not set here any more are recorded as deleted
		if (baseStyle > -1 && (styleAttrs = attrModifier.getStyle(baseStyle)) != null) {
			basedTabs = this.attrModifier.getTabset(new SimpleAttributeSet(styleAttrs));
			total = AttributeUtils.countAttrs(basedTabs);
			// There is room for every based stop plus leftBarPoint, the most that can be recorded.
			baseDeletes=new float[total+1];
			current = AttributeUtils.countAttrs(result);
			j=0;
			for(i=0;i<total;i++){
				f = AttributeUtils.getFloatAttr(basedTabs, i);
				// j is not reset between based stops, so the scan expects both tab lists in
				// ascending order. For example, based 36, 72, current 72 and leftBarPoint 18 give
				// deletes 18, 36.
				for(;j<current;j++){
					nowBarPoint=AttributeUtils.getFloatAttr(result, j);
					if(f==nowBarPoint){
						break;
					}
					else if(f<nowBarPoint){
						if(leftBarPoint > -1){
							if(leftBarPoint<f){
								baseDeletes[ijCounts]=leftBarPoint;
								ijCounts++;
								leftBarPoint=-1;
							}
							else if(leftBarPoint==f){
								leftBarPoint=-1;
							}
						}
						baseDeletes[ijCounts] = f;
						ijCounts++;
						break;
					}
				}
			}
		}
		// Without a usable based style, baseDeletes has length 1, which is enough for this single
		// entry.
		if(leftBarPoint!=-1){
			baseDeletes[ijCounts] = leftBarPoint;
			ijCounts++;
		}
		if(ijCounts>0){
			deletes=new float[ijCounts];
			for(i=0;i<ijCounts;i++){
				deletes[i]=baseDeletes[i];
			}
	        this.attrModifier.setDeletedTabset(attr, deletes);
		}
    }

    private void applyTextShadow(AttributeSet mso, SimpleAttributeSet attr) {
		String str;
		float f;
		int i=2;
		float charUp,charDown, charZoom, charWidth, charSpace;
		str=(String)mso.getAttribute("mso-effects-shadow-align");
		if (StyleParser.hasText(str) && !str.equals("none")) {
			str=(String)mso.getAttribute("mso-effects-shadow-pctsx");
			if(StyleParser.hasText(str)){
				// The value must contain "%", or substring(0, -1) throws. For example, "50%" gives
				// 0.5.
				charWidth=NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F)/100;
			}
			else{
				charWidth=1F;
			}
			str=(String)mso.getAttribute("mso-effects-shadow-pctsy");
			if(StyleParser.hasText(str)){
				charDown=NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F)/100;
			}
			else{
				charDown=1F;
			}
			str=(String)mso.getAttribute("mso-effects-shadow-anglekx");
			charUp=NumberParser2.parseFloat(str, 0F)/10000000;
			str=(String)mso.getAttribute("mso-effects-shadow-angleky");
			charSpace=NumberParser2.parseFloat(str, 0F)/10000000;
			// The scale uses the first positive of the x and y percentages. If neither is
			// positive, it is 0 and setCharScale is skipped.
			if(charWidth>0){
				charZoom=charWidth;
			}
			else if(charDown>0){
				charZoom=charDown;
			}
			else{
				charZoom = 0F;
			}
			CharAttrs.setCharEmphasis(attr, charWidth);
			CharAttrs.setCharFontScale(attr, charDown);
			CharAttrs.setCharKerningRatio(attr, charUp);
			CharAttrs.setCharFontRatio(attr, charSpace);
			str=(String)mso.getAttribute("mso-effects-shadow-align");
			if("topleft".equals(str)){
				i=0;
			}
			else if("top".equals(str)){
				i=1;
			}
			else if("topright".equals(str)){
				i=2;
			}
			else if("left".equals(str)){
				i=3;
			}
			else if("center".equals(str)){
				i=4;
			}
			else if("right".equals(str)){
				i=5;
			}
			else if("bottomleft".equals(str)){
				i=6;
			}
			else if("bottom".equals(str) || !"bottomright".equals(str)){
				i=7;
			}
			else{
				i=8;
			}
			CharAttrs.setCharUnderlineStyle(attr, i);
			// i ends as 1 when an alignment is given and stays 2 otherwise; that value goes to
			// setCharSize.
			i=1;
		}
		else{
			charZoom=0F;
		}
		g color=StyleParser.parseColor((String)mso.getAttribute("mso-effects-shadow-color"));
		str=(String)mso.getAttribute("mso-effects-shadow-alpha");
		if(StyleParser.hasText(str)){
			// Alpha is stored inverted. For example, "30%" gives 70.
			f=NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F);
			f=100-f;
		}
		else{
			f=0;
		}
		str=(String)mso.getAttribute("mso-effects-shadow-angledirection");
		// The angle is read in 60000ths of a degree. For example, 2700000 gives 45.
		charWidth=NumberParser2.parseInt(str, 0)/60000.0F;
		str=(String)mso.getAttribute("mso-effects-shadow-dpidistance");
		if(StyleParser.hasText(str)){
			// The distance must contain "p", as in "4pt"; the text before it is parsed.
			charSpace=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			charSpace=0F;
		}
		str=(String)mso.getAttribute("mso-effects-shadow-dpiradius");
		if(StyleParser.hasText(str)){
			charUp=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			charUp=0F;
		}
		CharAttrs.setCharSize(attr, i);
		if (color != null){
			CharAttrs.setCharColor(attr, color);
		}
		if (f != -1.0F) {
			CharAttrs.setCharSpacing(attr, f);
		}
		if(charZoom>0){
			CharAttrs.setCharScale(attr, charZoom*100);
		}
		if (charUp != -1.0F) {
			CharAttrs.setCharOffset(attr, charUp);
		}
		if (charWidth != -1.0F) {
			CharAttrs.setCharWidth(attr, charWidth);
		}
		if (charSpace != -1.0F) {
			CharAttrs.setCharKerning(attr, charSpace);
		}
	}

	private void applyFontColor(String strColor, SimpleAttributeSet attr) {
		// windowtext stores null instead of a parsed color.
		if("windowtext".equals(strColor)){
			this.attrModifier.setFontColor(attr, null);
		}
		else{
			g color=StyleParser.parseColor(strColor);
	        this.attrModifier.setFontColor(attr, color);
		}
    }

    private void applyTextReflection(AttributeSet mso, SimpleAttributeSet attr) {
		int type;
		String str;
		float r, d, pos;
		str=(String)mso.getAttribute("mso-effects-reflection-pctalphastart");
		if(StyleParser.hasText(str)){
			// The start alpha is inverted and truncated to int. For example, "35.5%" gives 65. It
			// is applied only in the range 0 to 100.
			type=100 - (int) NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F);
		}
		else{
			type=0;
		}
		str=(String)mso.getAttribute("mso-effects-reflection-dpiradius");
		if(StyleParser.hasText(str)){
			r=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			r=0F;
		}
		str=(String)mso.getAttribute("mso-effects-reflection-dpidistance");
		if(StyleParser.hasText(str)){
			d=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			d=0F;
		}
		str=(String)mso.getAttribute("mso-effects-reflection-pctendpos");
		if(StyleParser.hasText(str)){
			pos=NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F);
		}
		else{
			// A missing end position defaults to 100.
			pos=100F;
		}
		ParagraphAttrs.setLeftIndent(attr, 1);
		if(type>=0&&type<=100){
			ParagraphAttrs.setRightIndent(attr, type);
		}
		ParagraphAttrs.setSpaceBefore(attr, pos);
		ParagraphAttrs.setLineSpacing(attr, r);
		ParagraphAttrs.setSpaceAfter(attr, d);
	}

    private void applyBold(String strValue, SimpleAttributeSet attr) {
		boolean bold;
        // Matching is exact and case-sensitive. Only these keywords and weights 600 to 900 set
        // bold; "500", "Bold" or "normal" clear it.
        if (strValue.equals("bold") || strValue.equals("bolder")||
        		strValue.equals("600") || strValue.equals("700")||
        		strValue.equals("800") || strValue.equals("900")) {
        	bold=true;
        } else {
        	bold=false;
        }
        this.attrModifier.setBold(attr, bold);
    }
    
    /**
     * Matching ignores case, and an unknown family returns 0.
     */
    private byte toFontFamilyCode(String family) {
		if("roman".equalsIgnoreCase(family)){
			return 1;
		}
		else if("swiss".equalsIgnoreCase(family)){
			return 2;
		}
		else if("modern".equalsIgnoreCase(family)){
			return 3;
		}
		else if("script".equalsIgnoreCase(family)){
			return 4;
		}
		else if("decorative".equalsIgnoreCase(family)){
			return 5;
		}
		return 0;
	}

    private void applyTextGlow(AttributeSet mso, SimpleAttributeSet attr) {
		String str;
		float r;
		g color;
		int transparent;
		
		str=(String)mso.getAttribute("mso-effects-glow-rad");
		if(StyleParser.hasText(str)){
			r=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			r=0F;
		}
		color=StyleParser.parseColor((String)mso.getAttribute("mso-effects-glow-color"));
		str=(String)mso.getAttribute("mso-effects-glow-alpha");
		if(StyleParser.hasText(str)){
			// For example, "60%" gives 40.
			transparent=100 - (int) NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F);
		}
		else{
			transparent=0;
		}
		ParagraphAttrs.setOutlineLevel(attr, 1);
		ParagraphAttrs.setSpaceAfter2(attr, r);
		ParagraphAttrs.setBackColor(attr, color);
		ParagraphAttrs.setOpacity(attr, transparent);
	}

    private void applyItalic(String str, SimpleAttributeSet attr) {
		// Only the exact word "italic" sets italic; "oblique" clears it.
		this.attrModifier.setItalic(attr, str.equals("italic"));
    }

    // Weight of a selector: a class part counts 10, an id part 100, a pseudo part 10, a bare name 1.
    private int getNumberFormatType(String str) {
        // For example, "p.MsoNormal" gives 11, "#x" gives 100, "a:link" gives 11, and a lone "."
        // gives 0. A colon counts only if something follows it.
        int type=0, tok=0, k = str.length();
        if((tok=str.indexOf("."))>=0){
        	if(tok+1<k){
        		type=10;
        	}
        	if(tok>0){
        		type++;
        	}
        }
        else if((tok=str.indexOf("#"))>=0){
        	if(tok+1<k){
        		type=100;
        	}
        	if(tok>0){
        		type++;
        	}
        }
        else{
        	type=1;
        }
        if((tok=str.indexOf(":"))>=0 && tok+1<k){
    		type=type+10;
    	}
    	return type;
    }

    private void applyBoldComplex(String str, SimpleAttributeSet attr) {
    	this.attrModifier.setBoldComplexText(attr, str.equals("bold"));
	}

    /**
     * This starts a fresh entry: offset and position are set to 1, not added to.
     */
    private void pushParseItem(String token) {
        this.currentEntry.tokens.addElement(token);
        this.currentEntry.offset = 1;
        this.currentEntry.position = 1;
    }

    private void applyItalicComplex(String str, SimpleAttributeSet attr) {
    	this.attrModifier.setItalicComplexText(attr, str.equals("italic"));
    }

    /**
     * Each word adds 1 to offset and its selector weight to position. The word list must not be
     * empty, or the last index is -1.
     */
    private String addParseItems(String fontNamesStr) {
		String[] fontNames = StyleParser.splitWords(fontNamesStr);
        for (int i=0,length=fontNames.length; i<length; i++) {
			this.currentEntry.tokens.addElement(fontNames[i]);
            this.currentEntry.offset++;
            this.currentEntry.position += getNumberFormatType(fontNames[i]);
        }
        return fontNames[fontNames.length - 1];
    }

    /**
     * Matching ignores case, and an unknown name returns 0. Indexes 1, 5 and 11 are never returned
     * here.
     */
    private int colorNameToIndex(String name) {
		if("black".equalsIgnoreCase(name)){
			return 2;
		}
		else if("blue".equalsIgnoreCase(name)){
			return 3;
		}
		else if("aqua".equalsIgnoreCase(name)){
			return 4;
		}
		else if("gray".equalsIgnoreCase(name)){
			return 6;
		}
		else if("lime".equalsIgnoreCase(name)){
			return 7;
		}
		else if("silver".equalsIgnoreCase(name)){
			return 8;
		}
		else if("fuchsia".equalsIgnoreCase(name)){
			return 9;
		}
		else if("olive".equalsIgnoreCase(name)){
			return 10;
		}
		else if("red".equalsIgnoreCase(name)){
			return 12;
		}
		else if("white".equalsIgnoreCase(name)){
			return 13;
		}
		else if("yellow".equalsIgnoreCase(name)){
			return 14;
		}
		else if("navy".equalsIgnoreCase(name)){
			return 15;
		}
		else if("teal".equalsIgnoreCase(name)){
			return 16;
		}
		else if("green".equalsIgnoreCase(name)){
			return 17;
		}
		else if("purple".equalsIgnoreCase(name)){
			return 18;
		}
		else if("maroon".equalsIgnoreCase(name)){
			return 19;
		}
        return 0;
    }

    /**
     * -1 means the word is not a leader name; applyTabs uses this to tell leaders from alignments.
     */
    private int bulletNameToIndex(String name) {
		if(name.equalsIgnoreCase("Blank")){
			return 0;
		}
		else if(name.equalsIgnoreCase("dotted")){
			return 1;
		}
		else if(name.equalsIgnoreCase("dashed")){
			return 2;
		}
		else if(name.equalsIgnoreCase("lined")){
			return 3;
		}
		else if(name.equalsIgnoreCase("middot")){
			return 4;
		}
		return -1;
	}

    private int tabAlignmentToIndex(String name) {
		// "List" is taken as a left stop.
		if(name.equalsIgnoreCase("left") || name.equalsIgnoreCase("List")){
			return 0;
		}
		else if(name.equalsIgnoreCase("center")){
			return 1;
		}
		else if(name.equalsIgnoreCase("right")){
			return 2;
		}
		else if(name.equalsIgnoreCase("Decimal")){
			return 3;
		}
		else if(name.equalsIgnoreCase("Bar")){
			return 4;
		}
		return -1;
	}

    /**
     * Matching is case-sensitive, and an unknown name returns -1. Indexes 8 and 9 each have two
     * names.
     */
    private int numberingNameToIndex(String name) {
        if("arabic".equals(name)){
			return 0;
		}
        if("roman-upper".equals(name)){
			return 1;
		}
        if("roman-lower".equals(name)){
			return 2;
		}
        if("alpha-upper".equals(name)){
			return 3;
		}
        if("alpha-lower".equals(name)){
			return 4;
		}
        if("decimal-full-width".equals(name)){
			return 5;
		}
        if("ideograph-traditional".equals(name)){
			return 6;
		}
        if("ideograph-zodiak".equals(name)){
			return 7;
		}
        if("chinese-legal-simplified".equals(name)
        		|| "ideograph-legal-traditional".equals(name)){
			return 8;
		}
        if("taiwanese-counting-thousand".equals(name)
        		|| "chinese-counting-thousand".equals(name)){
			return 9;
		}
        if("num-in-dash".equals(name)){
			return 10;
		}
        if("japanese-counting".equals(name)){
			return 11;
		}
        if("japanese-legal".equals(name)){
			return 12;
		}
        if("decimal-enclosed-circle".equals(name)){
			return 13;
		}
        return -1;
    }

}
