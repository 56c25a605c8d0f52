package emo.fc.html;

import emo.fc.convert.ShapeUtil;
import emo.interfaces.text.attrs.AttributeSet2;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import orge.dom4j.tree.DefaultIValue;

public class CharStyleConverter {

	protected AttributeSet2 charElement;
	
	protected float charWidth;
	
    /**
     * 最小的indent
     */
    protected float minIndent;
    
    protected boolean inTable2;

	protected float lineSpacing;

	protected int columnCount;

	private WPDocument document;

	private AttributeStyleManager pageModel;
	
    /**
     * 段落属性
     * 
     * @param attrSet 段落样式
     * @param elem    输出属性到elem
     */
    protected void writeParaStyle(AttributeSet2 attrSet, DefaultIValue elem) 
    {
		try {
			// List attributes go first, so the paragraph values written below come after them on
			// elem.
			writeListAttrs(attrSet, elem, null, -1);
			// Auto before-space writes only the mso auto marker and no margin-top. val stays 0 in
			// that case.
			boolean useAuto = pageModel.getParaIsBeforeSpaceAuto(attrSet);
			float val = 0;
			if (useAuto)
			{
			    elem.addAttribute("mso-margin-top-alt", "auto");
			} else {	
				val = pageModel.getParaBeforeSpace(attrSet);
				// Negative spacing is clamped to 0, and the unit is gd for char-based values and
				// pt otherwise.
				String sval = Float.toString(val < 0.0f ? 0.0f:val);
				if(pageModel.isParaBeforeSpaceByChar(attrSet))
				{
					sval += "gd";
				} else {
					sval += "pt";
				}
				elem.addAttribute("margin-top", sval);
			}
            val = pageModel.getParaRightIndent(attrSet);
            // A zero right indent writes no margin-right at all. Negative values are still written
            // because the test uses the absolute value.
            if (Math.abs(val) > 0.0f)
            {
                if (pageModel.isParaRightIndentByChar(attrSet)) {
                    elem.addAttribute("margin-right",
                            Float.toString(getCharHeight() * val) + "pt");
                    elem.addAttribute("mso-para-margin-right",
                            Float.toString(val) + "gd");
                } else {
                    elem.addAttribute("margin-right", Float.toString(val) + "pt");
                }
            }
            useAuto = pageModel.getParaIsAfterSpaceAuto(attrSet);
            if (useAuto)
            {
                elem.addAttribute("mso-margin-bottom-alt", "auto");
            } else {	
				val = pageModel.getParaAfterSpace(attrSet);
				String sval = Float.toString(val < 0.0f ? 0.0f:val);
				if(pageModel.isParaAfterSpaceByChar(attrSet))
				{
					sval += "gd";
				} else 
				{
					sval += "pt";
				}
				
                elem.addAttribute("margin-bottom", sval);
            }
            // Left indent is read here but written only after alignment, inside the special-indent
            // branches, because its margin depends on the hanging amount.
            boolean isByChar = pageModel.isParaLeftIndentByChar(attrSet);
            float val1 = pageModel.getParaLeftIndent(attrSet);
            
            if(pageModel.isNoSpaceBetweenSamePara(attrSet))
            {
                elem.addAttribute("mso-add-space", "auto");
            }
            // Alignment types 3 and 4 both map to justify and differ only in text-justify. Any
            // value outside 1 to 4 falls back to left.
            int pariAlignType = pageModel.getParaAlignType(attrSet);
            String ialign = "left";
			if(pariAlignType == 1)
			{
				ialign = "center";
                elem.addAttribute("text-align", ialign);

			} else if(pariAlignType == 2) {
				ialign = "right";
                elem.addAttribute("text-align", ialign);
                
			} else if(pariAlignType == 3)
			{
				ialign = "inter-ideograph";
				elem.addAttribute("text-align", "justify");
				elem.addAttribute("text-justify", ialign);
			}
			else if(pariAlignType == 4) {
                ialign = "distribute-all-lines";
                elem.addAttribute("text-align", "justify");
                elem.addAttribute("text-justify", ialign);
            }
			else {
			    elem.addAttribute("text-align", ialign);
			}
			boolean isByChar2 = pageModel.isParaSpecialIndentByChar(attrSet);
			// This flag is read from the charElement field, not from attrSet. When that style
			// indents by chars but this paragraph does not, the count and size are written as zero
			// so the inherited char indent is cancelled.
			boolean isCharByChar2 = pageModel.isParaSpecialIndentByChar(charElement);

			int differentFLIndent = pageModel.getParaSpecialIndentType(attrSet);
			
			float spev = pageModel.getParaSpecialIndentValue(attrSet);
			
			if(differentFLIndent == 2)
			{
				// Special indent type 2 is a hanging indent. Its stored value is negated, so
				// text-indent comes out negative and margin-left grows by the same amount. For
				// example, left 20pt with stored 10 gives spev -10, margin-left 30pt, text-indent
				// -10pt, and the first line starts at 20pt.
				spev = -spev;
				if(isByChar2)
				{
					// 按字符缩进时，每个字符按5pt计算
					float indentCount = spev;
					// A by-char special indent counts characters at a fixed 5pt each. indentCount
					// keeps the raw count for mso-char-indent-count, so 2 chars becomes 10pt here
					// and "2.0" there.
					spev = spev * 5.0f;
					float val2;
					if(isByChar)
					{
						// A by-char left indent is in characters, so it is scaled by
						// getCharHeight() into points before the hanging amount is taken off. The
						// gd value keeps the raw count.
						val2 = val1*getCharHeight() - spev;
						elem.addAttribute("margin-left", Float.toString(val2) + "pt");
					    elem.addAttribute("mso-para-margin-left", Float.toString(val1) + "gd");
					}
					else
					{
						val2 = val1 - spev; 
						elem.addAttribute("margin-left", Float.toString(val2) + "pt");
					}
					elem.addAttribute("text-indent", Float.toString(spev) + "pt");
					
					// minIndent only ever decreases. It records the smallest first-line start in
					// points (margin-left plus text-indent) seen over every paragraph written, so
					// it must be set before the first call.
					minIndent = Math.min(minIndent, val2 + spev);
					
					elem.addAttribute("mso-char-indent-count", Float.toString(indentCount));
					elem.addAttribute("mso-char-indent-size", "5.0pt");
					
				}
				else
				{
					float val2;
					if(isByChar)
					{
					    val2 = val1*getCharHeight() - spev; 
						elem.addAttribute("margin-left", Float.toString(val2) + "pt");
					    elem.addAttribute("mso-para-margin-left", Float.toString(val1) + "gd");
					}
					else 
					{
					    val2 = val1 - spev;
						elem.addAttribute("margin-left", Float.toString(val2) + "pt");
					}
					
					elem.addAttribute("text-indent", Float.toString(spev) + "pt");
					
					minIndent = Math.min(minIndent, val2 + spev);
					
					if(isCharByChar2)
					{
						elem.addAttribute("mso-char-indent-count", "0");
						elem.addAttribute("mso-char-indent-size", "0pt");
					}
				}
			}
			else
			{
				if(isByChar)
				{
					elem.addAttribute("margin-left", Float.toString(getCharHeight() * val1) + "pt");
				    elem.addAttribute("mso-para-margin-left", Float.toString(val1) + "gd");
					// From here val1 must be in points, so minIndent compares points and not
					// character counts.
					val1 *= getCharHeight();
				}
				else
				{
					elem.addAttribute("margin-left", Float.toString(val1) + "pt");
				}
				if(isByChar2)
				{
					float indentCount = spev;
					spev = spev * 5.0f;
					elem.addAttribute("text-indent", Float.toString(spev) + "pt");
					// Without a hanging indent, the first line starts at margin-left plus
					// text-indent. With 20pt and 2 chars, minIndent is compared against 30pt.
					minIndent = Math.min(minIndent, val1 + spev);
				    elem.addAttribute("mso-char-indent-count", Float.toString(indentCount));
					elem.addAttribute("mso-char-indent-size", "5.0pt");
					
				}
				else
				{
					elem.addAttribute("text-indent", Float.toString(spev) + "pt");
					
					minIndent = Math.min(minIndent, val1 + spev);
					if(isCharByChar2)
					{
						elem.addAttribute("mso-char-indent-count", "0");
						elem.addAttribute("mso-char-indent-size", "0pt");
					}
				}
			}
			
			
			// This variable is reused for the line-space type, and later for the outline level and
			// the Chinese align type.
			differentFLIndent = pageModel.getParaLineSpaceType(attrSet);
			
			if(differentFLIndent == 3) {
			    spev = pageModel.getParaLineSpaceValue(attrSet);
			    // Type 3 spacing below the font size goes into mso-line-height-alt instead of
			    // line-height. Equal or larger values use line-height.
			    if(spev < pageModel.getFontSize(attrSet)) {
                    elem.addAttribute("mso-line-height-alt", spev + "pt");
			    }
			    else {
                    elem.addAttribute("line-height", spev + "pt");
			    }
			} else if(differentFLIndent == 4) {
			    elem.addAttribute("line-height", pageModel.getParaLineSpaceValue(attrSet) + "pt");
			    elem.addAttribute("mso-line-height-rule", "exactly");
			} else if(differentFLIndent == 1) {
			    elem.addAttribute("line-height", "150%");
			    
			} else if(differentFLIndent == 2) {
			    elem.addAttribute("line-height", "200%");
			    
			} else if(differentFLIndent == 5) {
			    // Type 5 is a multiple turned into a whole percent by truncation. For example,
			    // 1.25 gives 125% and 1.257 also gives 125%.
			    int i = (int)(pageModel.getParaLineSpaceValue(attrSet) * 100);
			    elem.addAttribute("line-height", i + "%");
			} else {
			    elem.addAttribute("line-height", "normal");
			}
			
			if (pageModel.isNewPageBeforePara(attrSet))
            {
                elem.addAttribute("page-break-before", "always");
            }
			
			boolean allowWidowOrOrphan = pageModel.isIsolatedParaControl(attrSet);
			boolean keepLinesTogether = pageModel.isNoNewPageInPara(attrSet);
			boolean suppressLineNumbers = pageModel.isNoLinenumber(attrSet);
			
			// The three pagination flags become a single mso-pagination value. The combined cases
			// must be tested before the single ones, and none is written when no flag is set.
			if(allowWidowOrOrphan && keepLinesTogether && suppressLineNumbers)
			{	
				elem.addAttribute("mso-pagination", "widow-orphan lines-together no-line-numbers");
			} 
			else if(allowWidowOrOrphan && keepLinesTogether)
			{
				elem.addAttribute("mso-pagination", "widow-orphan lines-together");
			}
			else if(allowWidowOrOrphan && suppressLineNumbers)
			{
				elem.addAttribute("mso-pagination", "widow-orphan no-line-numbers");
			}
			else if(keepLinesTogether && suppressLineNumbers)
			{
				elem.addAttribute("mso-pagination", "lines-together no-line-numbers");
			}
			else if(allowWidowOrOrphan)
			{
				elem.addAttribute("mso-pagination", "widow-orphan");
			}
			else if(keepLinesTogether)
			{
				elem.addAttribute("mso-pagination", "lines-together");
			}
			else if(suppressLineNumbers)
			{
				elem.addAttribute("mso-pagination", "no-line-numbers");
			}
			else {
				elem.addAttribute("mso-pagination", "none");
			}
			
			if (pageModel.isInSamePageWithNextPara(attrSet)) {
			    elem.addAttribute("page-break-after", "avoid");
			}
			
			differentFLIndent = pageModel.getParaLevel(attrSet);
			// The outline level is written only in the range 1 to 9. Zero and values outside that
			// range write nothing.
			if (differentFLIndent > 0 && differentFLIndent <= 9) {
			    elem.addAttribute("mso-outline-level", Integer.toString(differentFLIndent));
			}
			
			if(pageModel.isNoDispartWord(attrSet)) {
			    elem.addAttribute("mso-hyphenate", "none");
			}
			
			if(!pageModel.isParaSnapToGrid(attrSet)) {
			    elem.addAttribute("layout-grid-mode", "char");
			}
			
			if(!pageModel.isAutoFitRightIndentToGrid(attrSet)) {
			    elem.addAttribute("mso-layout-grid-align", "none");
			}
			
			if(pageModel.isAllowLineStartPuncuationCompress(attrSet)) {
			    elem.addAttribute("punctuation-trim", "leading");
			}
			
			if(!pageModel.isAllowPunctuationOverflow(attrSet)) {
			    elem.addAttribute("punctuation-wrap", "simple");
			}
			
            boolean chineseNumberSpace = pageModel.isAutoFitChineseNumberSpace(attrSet);
            boolean  chineseEnglishSpace = pageModel.isAutoFitChineseEnglishSpace(attrSet);
            // Both switches off gives none. If only one is on, the value names the spacing that
            // stays active. Both on writes nothing.
            if(!chineseNumberSpace && !chineseEnglishSpace) {
                elem.addAttribute("text-autospace", "none");
            }
            else if(!chineseEnglishSpace) {
                elem.addAttribute("text-autospace", "ideograph-numeric");
            }
            else if(!chineseNumberSpace) {
                elem.addAttribute("text-autospace", "ideograph-other");
            }
            
            if(!pageModel.isControlStartEndChar(attrSet)) {
                elem.addAttribute("mso-line-break-override", "restrictions");
            }
            
            // Chinese align types 0 to 3 map to vertical-align. Any other value writes nothing.
            differentFLIndent = pageModel.getChineseAlignType(attrSet);
            if(differentFLIndent == 0) {
                elem.addAttribute("vertical-align", "top");
                
            } else if(differentFLIndent == 1) {
                elem.addAttribute("vertical-align", "middle");
                
            } else if(differentFLIndent == 2) {
                elem.addAttribute("vertical-align", "baseline");
                
            } else if(differentFLIndent == 3) {
                elem.addAttribute("vertical-align", "bottom");
            }
            
            if (pageModel.isAllowEnglishNewLineInWord(attrSet)) {
                elem.addAttribute("word-break", "break-all");
            }
            
            if(pageModel.getDirection(attrSet) == 1) {
                elem.addAttribute("direction", "rtl");
            }
            
            writeTabStops(attrSet, elem);
            
            writeParaBorder(attrSet, elem);
            
            addShadingAttrs(elem, pageModel.getParaShading(attrSet));
            
            addFrameAttrs(attrSet, elem, true, false);
            
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
    }
    
    /**
     * Each property is written only when the set holds its own entry for that key, so inherited
     * values are not repeated. replaceAttribute overwrites, which means a later block wins
     * whenever two blocks set the same name.
     */
    protected void writeCharStyle(AttributeSet2 attrSet, DefaultIValue element, int tagkey)
    {
		try {
            // The keys are looked up in the short array taken from this set for this document.
            short[] attrs = attrSet.getAttributes(document);
            if (AttributeTextBuilder.hasAttribute(attrs, -304)) {
                String fontSize = Float.toString(pageModel.getFontSize(attrSet));
                element.replaceAttribute("mso-ansi-font-size", fontSize + "pt");
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -302)) {
                String fontSize = Float.toString(pageModel.getFontSizeComplexText(attrSet));
                element.replaceAttribute("mso-bidi-font-size", fontSize + "pt");
            }
            
            if (AttributeTextBuilder.hasAttribute(attrs, 106)) {
                String asciiFontFamily = pageModel.getLatinNameForFC(attrSet);
                element.replaceAttribute("mso-ascii-font-family", asciiFontFamily);
                cacheFont(asciiFontFamily);
            }
            if (AttributeTextBuilder.hasAttribute(attrs, 107)) {
                String eastAsiaFontFamily = pageModel.getAsiaNameForFC(attrSet);
                element.replaceAttribute("mso-fareast-font-family", eastAsiaFontFamily);
                cacheFont(eastAsiaFontFamily);
            }
            if (AttributeTextBuilder.hasAttribute(attrs, 108)) {
                String csFontFamily = pageModel.getComplexTextName(attrSet);
                element.replaceAttribute("mso-bidi-font-family", csFontFamily);
                cacheFont(csFontFamily);
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -303)) {
                int fontColor = pageModel.getFontColor(attrSet);
                element.replaceAttribute("color", StyleParser.colorToString(fontColor, "windowtext"));
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -294)) {
                if (pageModel.isHidden(attrSet)) {
                    element.replaceAttribute("display", "none");
                    element.replaceAttribute("mso-hide", "all");
                } else {
                    element.replaceAttribute("mso-hide", "none");
                }
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -295)) {
                int capsStyle = pageModel.getCapsType(attrSet);
                if (capsStyle == 1) {
                    element.replaceAttribute("font-variant", "small-caps");
                } else if(capsStyle == 2) {
                    element.replaceAttribute("text-transform", "uppercase");
                } else {
                    // 需要返回普通状态
                    element.replaceAttribute("font-variant", "normal");
                    element.replaceAttribute("text-transform", "none");
                }
            }
            
            if (AttributeTextBuilder.hasAttribute(attrs, -292)) {
                float val = pageModel.getCharPosition(attrSet);
                int ptype = pageModel.getCharPositionType(attrSet);
                // Position type 2 lowers the text, so the value is negated. For example, 3 becomes
                // -3.0pt.
                if (ptype == 2) {
                    val = -val;
                }
                element.replaceAttribute("mso-text-raise",  Float.toString(val) + "pt");
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -293)) {
                float val = pageModel.getCharSpace(attrSet);
                // Char space type 2 is condensed spacing and gives a negative letter-spacing.
                int ptype = pageModel.getCharSpaceType(attrSet);
                if (ptype == 2) {
                    val = -val;
                }
                element.replaceAttribute("letter-spacing",  Float.toString(val) + "pt");
            }
            
            if (AttributeTextBuilder.hasAttribute(attrs, -290)) {
                // The zoom factor becomes a truncated percent. For example, 0.9 gives 90%.
                int val = (int)(pageModel.getCharZoom(attrSet) * 100);
                element.replaceAttribute("mso-font-width",  Integer.toString(val) + "%");
            }

            if (AttributeTextBuilder.hasAttribute(attrs, -371)) {
                String lang = toLanguageTag(pageModel.getNoFareastLanguageMark(attrSet));
                // An empty language tag writes nothing, so no blank language attribute appears.
                if(lang.length() > 0) {
                    element.replaceAttribute("mso-ansi-language", lang);
                }
            }
            
            boolean found = false;
            int emphaMaskType = 0;
            // The emphasis type is read this early because it decides the fareast language below.
            // font-emphasize itself is written later, only when found is true.
            if (AttributeTextBuilder.hasAttribute(attrs, -279)) {
                found = true;
                emphaMaskType = pageModel.hasEmphasisMark(attrSet);
            }
            // 着重号类型为2或3时，远东语言固定为JA
            if (emphaMaskType == 2
                    || emphaMaskType == 3) {
                element.replaceAttribute("mso-fareast-language", "JA");
            } else if (AttributeTextBuilder.hasAttribute(attrs, -268)) {
                String lang = toLanguageTag(pageModel.getLanguageMark(attrSet));
                if(lang.length() > 0) {
                    element.replaceAttribute("mso-fareast-language", lang);
                }
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -507)) {
                String lang = toLanguageTag(pageModel.getBidiLanguageMark(attrSet));
                if(lang.length() > 0) {
                    element.replaceAttribute("mso-bidi-language", lang);
                }
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -288)){
                String fontSize = Float.toString(pageModel.getAutoSpaceFontSize(attrSet));
                element.replaceAttribute("mso-font-kerning", fontSize + "pt");
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -296)) {
                int val = pageModel.getDecorateType(attrSet);
                if (val == 1) {  
                    element.replaceAttribute("text-shadow", "auto");
                } else if (val == 2) {
                    // 空心
                    element.replaceAttribute("text-effect", "outline");
                } else if (val == 3) {
                    element.replaceAttribute("text-shadow", "auto");
                    element.replaceAttribute("text-effect", "outline");
                } else if (val == 4) {
                    // 浮雕
                    element.replaceAttribute("text-effect", "emboss");
                } else if (val == 8) {
                    // 刻版
                    element.replaceAttribute("text-effect", "engrave");
                } else {
                    element.replaceAttribute("text-shadow", "none");
                    element.replaceAttribute("text-effect", "none");
                }
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -289)) {
                // grid
                 element.replaceAttribute("layout-grid-mode", 
                         pageModel.isCharSnapToGrid(attrSet) ? "both" : "line");
            }
            // Types 1 and 2 both give a dot and type 3 gives accent. Any other type written on the
            // set clears the emphasis with none.
            if(found) {
                if (emphaMaskType == 1 || emphaMaskType == 2) {
                    element.replaceAttribute("font-emphasize", "dot");
                    
                } 
                else if ( emphaMaskType == 3) {
                    element.replaceAttribute("font-emphasize", "accent");
                } else {
                    element.replaceAttribute("font-emphasize", "none");
                }
                
            }
            
            // fontWeight
            if (AttributeTextBuilder.hasAttribute(attrs, -306)) {
                if (pageModel.isBold(attrSet)) {
                    element.replaceAttribute("font-weight", "bold");
                } else {
                    element.replaceAttribute("font-weight", "normal");
                }
            } else if (tagkey == 87) {
                if (!pageModel.isBold(attrSet)) {
                    element.replaceAttribute("font-weight", "normal");
                }
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -284)) {
                if (pageModel.isBoldComplexText(attrSet)) {
                    element.replaceAttribute("mso-bidi-font-weight", "bold");
                } else {
                    element.replaceAttribute("mso-bidi-font-weight", "normal");
                }
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -305)) {
                if (pageModel.isItalic(attrSet)) {
                    element.replaceAttribute("font-style", "italic");
                } else {
                    element.replaceAttribute("font-style", "normal");
                }
            } else if (tagkey == 88 
                    || tagkey == 97
                    || tagkey == 99
                    || tagkey == 104) {
                if (!pageModel.isItalic(attrSet)) {
                    element.replaceAttribute("font-style", "normal");
                }
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -283)) {
                if (pageModel.isItalicComplexText(attrSet)) {
                    element.replaceAttribute("mso-bidi-font-style", "italic");
                } else {
                    element.replaceAttribute("mso-bidi-font-style", "normal");
                }
            }

            if (AttributeTextBuilder.hasAttribute(attrs, -299)) {
                int val = pageModel.getUnderlineColor(attrSet);
                element.replaceAttribute("text-underline", StyleParser.colorToString(val, "windowtext"));
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -301)) {
                int val = pageModel.getUnderlineType(attrSet);
                // The type is used as an index into underlineStyles. Zero, negative and
                // out-of-range values clear the underline instead of indexing.
                if(val <= 0 || val  >= PresetTables.underlineStyles.length) {
                    element.replaceAttribute("text-decoration", "none");
                    element.replaceAttribute("text-underline", "none");
                }
                else {
                    element.replaceAttribute("text-decoration", "underline");
                    element.replaceAttribute("text-underline", PresetTables.underlineStyles[val]);
                }
                
            }
            // Strike runs after underline and also writes text-decoration. When both keys are
            // present, this value replaces underline, and a strike type of 0 writes none.
            if (AttributeTextBuilder.hasAttribute(attrs, -298)) {
                int val = pageModel.getStrikeType(attrSet);
                if(val == 1) {
                    element.replaceAttribute("text-decoration", "line-through");
                }
                else if(val == 2) {
                    element.replaceAttribute("text-decoration", "line-through");
                    element.replaceAttribute("text-line-through", "double");
                }
                else {
                    element.replaceAttribute("text-decoration", "none");
                    element.replaceAttribute("text-line-through", "none");
                }
            }
            if (AttributeTextBuilder.hasAttribute(attrs, -297)) {
                int stype = pageModel.getScriptType(attrSet);
                // Script type 1 is super and 2 is sub. Every other value resets to baseline.
                element.replaceAttribute("vertical-align", stype ==  1 ? "super" : 
                    (stype == 2 ? "sub" : "baseline"));
            }
            
            // Shading and border are written every time, whether or not the set holds its own
            // entries.
            addShadingAttrs(element, pageModel.getCharShading(attrSet));
            
            writeCharBorder(attrSet, element);
            
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
    }

}
