package emo.fc.html;

import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.api.text.attribute.AttributeSet2;
import emo.main.MainControl;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import orge.dom4j.tree.DefaultIValue;

/**
 * 字符转换
 */
public class CharStyleConverter  {
	
	protected boolean autoSpacing;

	protected int combineCount;
	private IntArrayList combineIdPool = new IntArrayList();

	protected float lineSpacing;
	
	protected AttributeSet2 charElement;
	
	protected int lastTextFitWidth;
	protected int textFitCount;
	protected int lastKuoHaoType = -1;
	
	protected boolean inTable;
	protected boolean inTable2;
	protected int level;
	
	private WPDocument document;
	private AttributeStyleManager pageModel;


	/**
	 * Writes the CSS/mso style properties of character attribute set a into attr. Most properties
	 * are written only when a defines them itself. Conversion state such as the fit and combine
	 * counters carries over between calls, so runs must be passed in document order.
	 */
	protected void addCharAttributes(AttributeSet2 a, AttributeSet2 baseCharElement,
			DefaultIValue attr, boolean isAscii, boolean isSB, boolean isEast, boolean isBroken) {
		try {
			String key;
			String value;
			
			short[] aset = a.getAttributes(document);
			// Inside a table the font size is always written, resolved against baseCharElement.
			// Outside a table it is written only when the run sets it.
			if (inTable) {
				key = "font-size";
				value = Float.toString(pageModel.getFontSize(a, baseCharElement))+"pt";
				attr.addAttribute(key, value);

			} else if (AttributeTextBuilder.hasAttr(aset, -304)) {
				float fs = pageModel.getFontSize(a);
				// For single-byte ASCII runs the size goes to mso-ansi-font-size, so the
				// double-byte size in font-size is left alone.
				if (isAscii && isSB) {// 分别设置单字节和双字节的字体大小
					key = "mso-ansi-font-size";
					value = Float.toString(fs)+"pt";
					attr.addAttribute(key, value);
				} else {
					key = "font-size";
					value = Float.toString(fs)+"pt";
					attr.addAttribute(key, value);
					// When the run size differs from the base size, line-height is scaled by level
					// percent.
					if (fs != pageModel.getFontSize(baseCharElement) && (level>0)) 
						attr.addAttribute("line-height", level + "%");// 导出的一行文字(属性一致)的LineHeight等比率放大
				}
			}

			if (AttributeTextBuilder.hasAttr(aset, -302)) { // mso-bidi-font-size
				float fs = pageModel.getFontSizeComplexText(a);
				attr.addAttribute("mso-bidi-font-size", Float.toString(fs)+"pt");
			}

			if (isAscii) {
				// Far-east ASCII runs put the Asian font in font-family and the Latin font in
				// mso-ascii-font-family. This is the reverse of the else branch.
				if (isEast && AttributeTextBuilder.hasAttr(aset, -58) && pageModel.isFarEastScript(a)) {
					if (AttributeTextBuilder.hasAttr(aset, 107)) {
						String name = pageModel.getAsiaNameForFC(a);
						attr.addAttribute("font-family", name);
						cacheFont(name);
					}
					if (AttributeTextBuilder.hasAttr(aset, 106)) { // fn
						String name = pageModel.getLatinNameForFC(a);
						attr.addAttribute("mso-ascii-font-family", name);
						cacheFont(name);
					}
				} else{
					if(AttributeTextBuilder.hasAttr(aset, 106)) { // fn
						String name = pageModel.getLatinNameForFC(a);
						attr.addAttribute("font-family", name);
						cacheFont(name);
					}

					if (AttributeTextBuilder.hasAttr(aset, 107)) {
						String name = pageModel.getAsiaNameForFC(a);
						attr.addAttribute("mso-fareast-font-family", name);
						cacheFont(name);
					}
				}

			} else {
				boolean replaceFont = false;
				if(AttributeTextBuilder.hasAttr(aset, 109)){
					String name = pageModel.getReplaceFontName(a);
					attr.addAttribute("font-family", name);
					cacheFont(name);
					replaceFont = true;
				}
				// A replacement font takes font-family. The Latin and Asian names are then written
				// to their mso-specific slots only.
				if(replaceFont){
					String name = pageModel.getLatinNameForFC(a, baseCharElement);
					attr.addAttribute("mso-ascii-font-family", name);
					cacheFont(name);
					name = pageModel.getAsiaNameForFC(a, baseCharElement);
					attr.addAttribute("mso-fareast-font-family", name);
					cacheFont(name);
				} else {
					if (!isEast) {
						String name = pageModel.getLatinNameForFC(a, baseCharElement);
						// 非东亚属性的范围，font-family设置为 FE
						attr.addAttribute("font-family", name);
						attr.addAttribute("mso-ascii-font-family", name);
						cacheFont(name);
						name = pageModel.getAsiaNameForFC(a, baseCharElement);
						attr.addAttribute("mso-fareast-font-family", name);
						cacheFont(name);
					} else {
						String name = pageModel.getAsiaNameForFC(a,baseCharElement);
						attr.addAttribute("font-family", name);
						cacheFont(name);

						name = pageModel.getLatinNameForFC(a, baseCharElement);
						attr.addAttribute("mso-ascii-font-family", name);
						cacheFont(name);
					}
				}
			}
			if (AttributeTextBuilder.hasAttr(aset, 108)) {
				String name = pageModel.getComplexTextName(a);
				// replaceAttribute is used so that a bidi family already present on attr is
				// overwritten rather than duplicated.
				attr.replaceAttribute("mso-bidi-font-family", name);
				cacheFont(name);
			}

			// In a table with no resolved colour, windowtext is written so that the default black
			// can be read back.
			if (inTable && (pageModel.getFontColor(a, baseCharElement) == null)) {
				attr.addAttribute("color", "windowtext");// 默认黑色，否则无法还原回去
			} else if (AttributeTextBuilder.hasAttr(aset, -303)) {
				// 颜色的引用
				attr.addAttribute("color", StyleParser.colorToString(pageModel.getFontColor(a), "windowtext"));
			}

			if (AttributeTextBuilder.hasAttr(aset, -294)) {
				if (pageModel.isHidden(a)) {
					attr.addAttribute("display", "none");
					attr.addAttribute("mso-hide", "all");
				} else {
					attr.addAttribute("mso-hide", "none");
				}
			}

			if (AttributeTextBuilder.hasAttr(aset, -295)) {
				// Caps type 1 is small caps and 2 is uppercase. Any other value resets both
				// properties explicitly.
				int caps = pageModel.getCapsType(a);
				if (caps == 1) {
					key = "font-variant";
					value = "small-caps";
					attr.addAttribute(key, value);

				} else if (caps == 2) {
					key = "text-transform";
					value = "uppercase";
					attr.addAttribute(key, value);

				} else {
					attr.addAttribute("font-variant", "normal");
					attr.addAttribute("text-transform", "none");
				}
			}

			if (AttributeTextBuilder.hasAttr(aset, -292)) {
				float pos = pageModel.getCharPosition(a);
				int f = pageModel.getCharPositionType(a);
				// Type 2 flips the sign before both outputs. For example, pos 3 with type 2 gives
				// top:3pt and mso-text-raise:-3pt.
				if (f == 2) {
					pos = -pos;
				}
				attr.addAttribute("position", "relative");
				// top has the opposite sign of the raise, so a positive raise moves text up.
				attr.addAttribute("top", Float.toString(-pos)+"pt");
				attr.addAttribute("mso-text-raise", Float.toString(pos)+"pt");
			}

			if (AttributeTextBuilder.hasAttr(aset, -293)) {
				float spc = pageModel.getCharSpace(a);
				int f = pageModel.getCharSpaceType(a);
				if (f == 2) {
					spc = -spc;
				}
				attr.addAttribute("letter-spacing", Float.toString(spc)+"pt");
			}

			if (AttributeTextBuilder.hasAttr(aset, -290)) {
				float scale = pageModel.getCharZoom(a);
				// The zoom factor is written as a truncated percentage. For example, 1.25 becomes
				// "125%" and 0.999 becomes "99%".
				attr.addAttribute("mso-font-width", Integer.toString((int)(scale*100))+"%");
			}

			if (!isAscii && AttributeTextBuilder.hasAttr(aset, -371)) {
				int id = pageModel.getNoFareastLanguageMark(a);
				String str = toLanguageTag(id);
				// An empty tag from toLanguageTag means no language property is written.
				if (str.length() > 0) {
					attr.addAttribute("mso-ansi-language", str);
				}
			}
			int enp = 0;
			boolean ismsoEaEmphasis = false;
			if (AttributeTextBuilder.hasAttr(aset, -279)) {
				enp = pageModel.hasEmphasisMark(a);
				ismsoEaEmphasis = true;
			}
			if (!isAscii) {
				// Emphasis types 2 and 3 force the Japanese far-east language. The emphasis value
				// is read first for this reason, although font-emphasize itself is written later.
				if (enp == 2 || enp == 3) {
					attr.replaceAttribute("mso-fareast-language", "JA");
				} else if (AttributeTextBuilder.hasAttr(aset, -268)) {
					String lan = toLanguageTag(pageModel.getLanguageMark(a));
					if(lan.length() > 0 ) attr.addAttribute("mso-fareast-language", lan);
				}
				if (AttributeTextBuilder.hasAttr(aset, -507)) {
					String lan = toLanguageTag(pageModel.getBidiLanguageMark(a));
					if (lan.length() > 0) attr.addAttribute("mso-bidi-language", lan);
				}
			}

			if (AttributeTextBuilder.hasAttr(aset, -288)) {
				key = "mso-font-kerning";
				float value1 = pageModel.getAutoSpaceFontSize(a);
				value = Float.toString(value1)+"pt";
				attr.addAttribute(key, value);
			}
			
			if (AttributeTextBuilder.hasAttr(aset, -296)) {
				int effect = pageModel.getDecorateType(a);
				if (effect == 1) {
					attr.addAttribute("text-shadow", "auto");
				} else if (effect == 2) {
					key = "text-effect";
					value = "outline";
					attr.addAttribute(key, value);

				} else if (effect == 3) {
					attr.addAttribute("text-shadow", "auto");
					key = "text-effect";
					value = "outline";
					attr.addAttribute(key, value);

				} else if (effect == 4) {
					key = "text-effect";
					value = "emboss";
					attr.addAttribute(key, value);
				} else if (effect == 8) {
					key = "text-effect";
					value = "engrave";
					attr.addAttribute(key, value);
				} else {
					attr.addAttribute("text-shadow", "none");
					attr.addAttribute("text-effect", "none");
				}
			}

			if (AttributeTextBuilder.hasAttr(aset, -289)) {
				boolean value1 = pageModel.isCharSnapToGrid(a);
				attr.addAttribute("layout-grid-mode", value1 ? "both" : "line");
			}

			// Emphasis types 1 and 2 both map to "dot" and type 3 maps to "accent". Any other
			// value, including 0, writes "none".
			if (ismsoEaEmphasis) {
				switch (enp) {
				case 1:
				case 2:
					attr.replaceAttribute("font-emphasize", "dot");
					break;
				case 3:
					attr.replaceAttribute("font-emphasize", "accent");
					break;
				default:
					attr.addAttribute("font-emphasize", "none");
					break;
				}
			}

			if (AttributeTextBuilder.hasAttr(aset, -306)) {
				// ASCII runs write bold and italic to mso-ansi-* keys, while other runs use the
				// plain CSS keys.
				key = isAscii ? "mso-ansi-font-weight" : "font-weight";
				if (pageModel.isBold(a)) {
					value = "bold";
				} else {
					value = "normal";
				}
				attr.addAttribute(key, value);
			}
			if(AttributeTextBuilder.hasAttr(aset, -284)) {
				if (pageModel.isBoldComplexText(a)) {
					attr.addAttribute("mso-bidi-font-weight", "bold");
				} else {
					attr.addAttribute("mso-bidi-font-weight", "normal");
				}
			}

			if (AttributeTextBuilder.hasAttr(aset, -305)) {
				key = isAscii ? "mso-ansi-font-style" : "font-style";
				if (pageModel.isItalic(a)) {
					value = "italic";
				} else {
					value = "normal";
				}
				attr.addAttribute(key, value);
			}
			if(AttributeTextBuilder.hasAttr(aset, -283)) {
				if (pageModel.isItalicComplexText(a)) {
					attr.addAttribute("mso-bidi-font-style", "italic");
				} else {
					attr.addAttribute("mso-bidi-font-style", "normal");
				}
			}

			String linetype = "";
			String otherlineType = "";
			String linethroughType = "";
			boolean line = false;
			boolean otherline = false;
			boolean linethrough = false;

			if (AttributeTextBuilder.hasAttr(aset, -299)) { // 下划线颜色
				linetype = StyleParser.colorToString(pageModel.getUnderlineColor(a), "windowtext");
				line = true;
			}

			if (AttributeTextBuilder.hasAttr(aset, -298)) {
				int value1 = pageModel.getStrikeType(a);
				if (value1 == 1) {
					otherlineType = "line-through";
					otherline = true;

				} else if (value1 == 2) {
					// 双删除线
					linethrough = true;
					otherline = true;
					linethroughType = "double";
					otherlineType = "line-through";
				} else if (pageModel.getStrikeType(charElement) == 0) {
					otherline = true;
				} else {
					linethrough = true;// 设置无格式删除线
					otherline = true;
					linethroughType = "none";
					otherlineType = "none";
				}
			}

			// In a table, an effective underline type of 0 is written out explicitly as "none".
			// This appends to any underline colour or strike value already collected, so
			// text-underline and text-decoration carry both.
			if (inTable && (pageModel.getUnderlineType(a, baseCharElement) == 0)) {
				if (line) {
					linetype += " none";
				} else  {
					linetype = "none";
				}
				if (otherline) {
					otherlineType += " none";
				} else  {
					otherlineType = "none";
				}
				line = true;
				otherline = true;
			} else if (AttributeTextBuilder.hasAttr(aset, -301)) {

				int ulinetype = pageModel.getUnderlineType(a);
				// Index 0 and out-of-range values fall through to "none" rather than indexing past
				// underlineStyles.
				if (ulinetype > 0 && ulinetype < PresetTables.underlineStyles.length) {
					if (line) {
						linetype += " " + PresetTables.underlineStyles[ulinetype];
					} else {
						linetype = PresetTables.underlineStyles[ulinetype];
					}
					if (otherline) {
						otherlineType += " underline";
					} else {
						otherlineType = "underline";
					}
				} else {
					if (line) {
						linetype += " none";
					} else  {
						linetype = "none";
					}
					if (otherline) {
						otherlineType += " none";
					} else  {
						otherlineType = "none";
					}
				}
				line = true;
				otherline = true;
			}

			if (line) {
				attr.addAttribute("text-underline", linetype);
			}
			if (otherline) {
				attr.addAttribute("text-decoration", otherlineType);
			}
			if (linethrough) {
				attr.addAttribute("text-line-through", linethroughType);
			}

			if (AttributeTextBuilder.hasAttr(aset, -297)) {
				int scriptype = pageModel.getScriptType(a);
				// Super and subscript are written only for ASCII runs. Baseline is written for any
				// other script type on every run.
				if (scriptype == 1) {
					if (isAscii) {
						key = "vertical-align";
						value = "super";
						attr.addAttribute(key, value);
					}
				} else if (scriptype == 2) {
					if (isAscii) {
						key = "vertical-align";
						value = "sub";
						attr.addAttribute(key, value);
					}
				} else {
					key = "vertical-align";
					value = "baseline";
					attr.addAttribute(key, value);
				}
			}

			if (!isAscii) {
				// With autoSpacing set, non-ASCII runs are hidden on screen only.
				if (autoSpacing) {
					attr.addAttribute("display", "none");
					attr.addAttribute("mso-hide", "screen");
				}
				String bkColor = null;
				if (AttributeTextBuilder.hasAttr(aset, -287)) {
					bkColor = StyleParser.colorToString(pageModel.getHighlightColor(a), "yellow");
					attr.addAttribute("background", bkColor);
					attr.addAttribute("mso-highlight", bkColor);
						
				}

				if (AttributeTextBuilder.hasAttr(aset, 62)) {
					
					short [] mask = pageModel.getCharShading(a);
	      		    // When there is no shading mask, a highlight already written as background is
	      		    // kept. In that case mso-shading is set to transparent instead of background.
	      		    if(mask==null||mask.length==0){
						if (bkColor != null) { // 考虑到背景色与底纹单一生效的情况
	      				attr.addAttribute("mso-shading", "transparent");
						} else {
							attr.addAttribute("background", "transparent");
						}
	     		    }else {
						writeShading(attr, pageModel.getShadingForeground(mask), pageModel.getShadingBackground(mask),
								pageModel.getShadingIndex(mask), bkColor != null);
	     		    }
				}

				// 导出字符边框
				if (!MainControl.forEIOConvert || !isBroken) {
					writeCharBorder(a, attr);
				}

				short value1 = 0;
				if (AttributeTextBuilder.hasAttr(a.getOtherAttr(), 16428)) {
					value1 = pageModel.getTextAdjustWidth(a);
					if (value1 > 0) {
						// The width is divided by 20 to give points. For example, 2400 becomes
						// "120.0pt".
						attr.addAttribute("text-fit", value1 / 20f + "pt");
						if (value1 == lastTextFitWidth) {
							// Runs of equal text-fit width share one mso-text-fit-id. A width
							// change, or any run without the attribute, advances textFitCount, so
							// the next fitted run gets a new id even if its width repeats an
							// earlier one.
							attr.addAttribute("mso-text-fit-id", Integer.toString(textFitCount));
						} else {
							attr.addAttribute("mso-text-fit-id", Integer.toString(++textFitCount));
							lastTextFitWidth = value1;
						}
					}
				} else {
					// A run without text-fit still bumps the counter and resets the width, so two
					// fitted runs separated by an unfitted run never share an id.
					textFitCount++;
					lastTextFitWidth = value1;
				}
				if (pageModel.getDoubleline(a) > 0) {
					int kuohaoType = pageModel.getKuoHaoType(a);
					String kuohao = CellUtil.kuoHaoBracket(kuohaoType);
					if (StyleParser.hasText(kuohao)) {
						attr.addAttribute("mso-text-combine-brackets", kuohao);
					}
					value = "lines";
					key = "text-combine";
					attr.addAttribute(key, value);
					if (AttributeTextBuilder.hasAttr(aset, -489)) {
						int next = pageModel.getDoublelineID(a);
						key = "mso-text-combine-id";
						value = Integer.toString(next);
						attr.addAttribute(key, value);
						combineIdPool.append(next);
					} else {
						// Consecutive combined runs with the same bracket type keep the same
						// generated id. A change of bracket type starts a new id.
						if (kuohaoType != lastKuoHaoType) {
							combineCount++;
							lastKuoHaoType = kuohaoType;
						}
						// 跳过已被占用的合并编号
						while (combineIdPool.contains(combineCount)) {
							combineCount++;
						}
						key = "mso-text-combine-id";
						value = Integer.toString(combineCount);
						attr.addAttribute(key, value);
					}
				} else {
					// Any run that is not combined advances the counter, so combined runs on
					// either side of it get different ids.
					combineCount++;
				}
			}

		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		}
	}

}
