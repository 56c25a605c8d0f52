package emo.fc.html;

import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.model.text.attr.AttributeSet2;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import orge.dom4j.tree.DefaultIValue;

public class CharStyleConverter {
	protected int textFitCount;
	protected int lastTextFitWidth;
	protected int combineCount;
	protected float charWidth, lineSpacing;
	protected boolean autoSpacing;
	private WPDocument document;

	private AttributeStyleManager pageModel;
	protected AttributeSet2 charElement;
	protected boolean inTable, inTable2;
	private IntArrayList combineIdPool = new IntArrayList();
	protected int lastKuoHaoType = -1;
	protected short[] borderAttributes;
	protected byte alignment;
	protected boolean borderSuppressed;

	/**
	 * Writes the plain CSS subset of the character formatting of elem onto ele. elem2 supplies the
	 * inherited values used in tables. Any exception is logged and the remaining properties are
	 * skipped.
	 */
	protected void writeFontStyle(emo.model.text.attr.AttributeSet2 elem, emo.model.text.attr.AttributeSet2 elem2, DefaultIValue ele) {
		try {
			short[] array = elem.getAttributes(document);

			String str;
			// In a table the font size is always written, and it is resolved from both elem and
			// elem2. Outside a table it is written only when the run carries its own size
			// attribute.
			if(inTable) {
				str = Float.toString(pageModel.getFontSize(elem, elem2)) + "pt";
				ele.addAttribute("font-size", str);
			} else if(AttributeTextBuilder.hasAttribute(array, -304)) {
				str = Float.toString(pageModel.getFontSize(elem)) + "pt";
				ele.addAttribute("font-size", str);
			}

			// Font family resolution: a replacement font name wins. Otherwise the Asian name is
			// used only when the attribute is present and the run is in far-east script. Otherwise
			// the Latin name is used.
			ele.addAttribute("font-family",
					AttributeTextBuilder.hasAttribute(array, 109) ? pageModel.getReplaceFontName(elem)
							: (AttributeTextBuilder.hasAttribute(array, -58))
									&& pageModel.isFarEastScript(elem)
											? pageModel.getAsiaNameForFC(elem, elem2)
											: pageModel.getLatinNameForFC(elem, elem2));

			// In a table, a missing effective color writes "windowtext". If the table color is
			// present, the color is still taken from the run's own attribute alone.
			if(inTable && pageModel.getFontColor(elem, elem2) == null) {
				ele.addAttribute("color", "windowtext");
			} else {
				if(AttributeTextBuilder.hasAttribute(array, -303)) {
					str = StyleParser.colorToString(pageModel.getFontColor(elem), "windowtext");
					ele.addAttribute("color", str);
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -294)) {
				if(pageModel.isHidden(elem)) {
					ele.addAttribute("display", "none");
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -295)) {
				int type = pageModel.getCapsType(elem);
				if(type == 1) {
					ele.addAttribute("font-variant", "small-caps");
				} else if(type == 2) {
					ele.addAttribute("text-transform", "uppercase");
				} else {
					ele.addAttribute("font-variant", "normal");
					ele.addAttribute("text-transform", "none");
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -293)) {
				float schar = pageModel.getCharSpace(elem);
				if(pageModel.getCharSpaceType(elem) == 2)
					schar = -schar;
				str = Float.toString(schar) + "pt";
				ele.addAttribute("letter-spacing", str);
			}

			if(AttributeTextBuilder.hasAttribute(array, -296)) {
				int type = pageModel.getDecorateType(elem);
				if(type == 1) {
					ele.addAttribute("text-shadow", "auto");
				} else if(type == 2) {
					ele.addAttribute("text-effect", "outline");
				} else if(type == 3) {
					ele.addAttribute("text-shadow", "auto");
					ele.addAttribute("text-effect", "outline");
				} else if(type == 4) {
					ele.addAttribute("text-effect", "emboss");
				} else if(type == 8) {
					ele.addAttribute("text-effect", "engrave");
				} else {
					ele.addAttribute("text-shadow", "none");
					ele.addAttribute("text-effect", "none");
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -289)) {
				if(pageModel.isCharSnapToGrid(elem)) {
					ele.addAttribute("layout-grid-mode", "both");
				} else {
					ele.addAttribute("layout-grid-mode", "line");
				}
			}

			// The dot and accent cases replace any existing font-emphasize value instead of adding
			// another one.
			if(AttributeTextBuilder.hasAttribute(array, -279)) {
				int type = pageModel.hasEmphasisMark(elem);
				if(type == 1 || type == 2) {
					ele.replaceAttribute("font-emphasize", "dot");
				} else if(type == 3) {
					ele.replaceAttribute("font-emphasize", "accent");
				} else {
					ele.addAttribute("font-emphasize", "none");
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -306)) {
				if(pageModel.isBold(elem)) {
					ele.addAttribute("font-weight", "bold");
				} else {
					ele.addAttribute("font-weight", "normal");
				}
			}
			if(AttributeTextBuilder.hasAttribute(array, -305)) {
				if(pageModel.isItalic(elem)) {
					ele.addAttribute("font-style", "italic");
				} else {
					ele.addAttribute("font-style", "normal");
				}
			}

			String u1 = "";
			String u2 = "";
			String u3 = "";
			boolean fu1 = false;
			boolean fu2 = false;
			boolean fu3 = false;

			if(AttributeTextBuilder.hasAttribute(array, -299)) {
				u1 = StyleParser.colorToString(pageModel.getUnderlineColor(elem), "windowtext");
				fu1 = true;
			}

			if(AttributeTextBuilder.hasAttribute(array, -298)) {
				int type = pageModel.getStrikeType(elem);
				if(type == 1) {
					u2 = "line-through";
					fu2 = true;
					u3 = "";
					fu3 = false;
				} else if(type == 2) {
					u2 = "line-through";
					u3 = "double";
					fu2 = true;
					fu3 = true;
				} else if(pageModel.getStrikeType(charElement) != 0) {
					u2 = "none";
					u3 = "none";
					fu2 = true;
					fu3 = true;
				} else {
					fu2 = true;
				}
			}

			// Inside a table, an effective underline type of 0 forces "none" into both underline
			// strings. This happens whether or not the run has its own underline attribute. When a
			// strike value or underline color was already collected, "none" is appended after a
			// space rather than replacing it.
			if(inTable && pageModel.getUnderlineType(elem, elem2) == 0) {
				u1 = u1 + (fu1 ? " none" : "none");
				u2 = u2 + (fu2 ? " none" : "none");
				fu1 = fu2 = true;
			} else if(AttributeTextBuilder.hasAttribute(array, -301)) {
				int type = pageModel.getUnderlineType(elem);
				// Only indexes 1 up to underlineStyles.length-1 are looked up. Zero, negative and
				// out-of-range types fall through to "none", so the array is never indexed out of
				// bounds.
				if(type > 0 && type < PresetTables.underlineStyles.length) {
					// Values are joined with a single space, so a colored underline gives "<color>
					// <style>" in text-underline. Likewise "line-through underline" in
					// text-decoration.
					u1 = u1 + (fu1 ? (" " + PresetTables.underlineStyles[type]) : PresetTables.underlineStyles[type]);
					u2 = u2 + (fu2 ? " underline" : "underline");
					fu1 = fu2 = true;
				} else {
					u1 = u1 + (fu1 ? " none" : "none");
					u2 = u2 + (fu2 ? " none" : "none");
					fu1 = fu2 = true;
				}
			}

			if(fu1)
				ele.addAttribute("text-underline", u1);
			if(fu2)
				ele.addAttribute("text-decoration", u2);
			if(fu3)
				ele.addAttribute("text-line-through", u3);

			if(AttributeTextBuilder.hasAttribute(array, -297)) {
				int type = pageModel.getScriptType(elem);
				ele.addAttribute("vertical-align", type == 1 ? "super" : (type == 2 ? "sub" : "baseline"));
			}

			// This is written after the hidden check, so a run with autoSpacing set ends up with
			// display:none even when it is not hidden.
			if(autoSpacing)
				ele.addAttribute("display", "none");

			// Highlight takes precedence over shading here. A highlighted run never has its
			// shading written by this method.
			if(AttributeTextBuilder.hasAttribute(array, -287)) {
				str = StyleParser.colorToString(pageModel.getHighlightColor(elem), "yellow");
				ele.addAttribute("background", str);
			} else if(AttributeTextBuilder.hasAttribute(array, 62)) {
				short[] shading = pageModel.getCharShading(elem);
				if(shading != null && shading.length != 0) {
					addShadingOutput(ele, shading);
				} else {
					ele.addAttribute("background", "transparent");
				}
			}

			addCharBorderAttributes(elem, ele);

			if(AttributeTextBuilder.hasAttribute(elem.getOtherAttr(), 16428)) {
				short fitWidth = pageModel.getTextAdjustWidth(elem);
				if(fitWidth > 0) {
					// The stored width is divided by 20 to give points, for example 240 becomes
					// "12.0pt". Values of 0 or less are not written.
					ele.addAttribute("text-fit", fitWidth / 20f + "pt");
				}
			}

			if(pageModel.getDoubleline(elem) > 0) {
				ele.addAttribute("text-combine", "lines");
			}
		} catch(Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * This is the richer variant: it writes the mso-* companions for complex-script, far-east and
	 * ASCII faces as well. When flag is set and there is no replacement font, the Asian name
	 * becomes the primary font-family.
	 */
	protected void writeMsoFontStyle(emo.model.text.attr.AttributeSet2 elem, emo.model.text.attr.AttributeSet2 elem2, DefaultIValue ele,
			boolean flag) {
		try {
			String str;
			short[] array = elem.getAttributes(document);

			// The size is always resolved from elem and elem2 here, regardless of whether the run
			// has a size attribute.
			str = Float.toString(pageModel.getFontSize(elem, elem2)) + "pt";
			ele.addAttribute("font-size", str);

			if(AttributeTextBuilder.hasAttribute(array, -302)) {
				str = Float.toString(pageModel.getFontSizeComplexText(elem)) + "pt";
				ele.addAttribute("mso-bidi-font-size", str);
			}

			String eastName;
			boolean flag2 = false;
			if(AttributeTextBuilder.hasAttribute(array, 109)) {
				str = pageModel.getReplaceFontName(elem);
				ele.addAttribute("font-family", str);
				flag2 = true;
			}

			// With a replacement font, font-family holds the replacement. The Latin and Asian
			// names go only to the mso-* companions.
			if(flag2) {
				str = pageModel.getLatinName(elem, elem2);
				ele.addAttribute("mso-ascii-font-family", str);
				eastName = pageModel.getAsiaName(elem, elem2);
				ele.addAttribute("mso-fareast-font-family", eastName);
			} else if(flag) {
				eastName = pageModel.getAsiaName(elem, elem2);
				ele.addAttribute("font-family", eastName);
				str = pageModel.getLatinName(elem, elem2);
				ele.addAttribute("mso-ascii-font-family", str);
			} else {
				str = pageModel.getLatinName(elem, elem2);
				ele.addAttribute("font-family", str);
				ele.addAttribute("mso-ascii-font-family", str);
				eastName = pageModel.getAsiaName(elem, elem2);
				ele.addAttribute("mso-fareast-font-family", eastName);
			}

			if(AttributeTextBuilder.hasAttribute(array, 108)) {
				str = pageModel.getComplexTextName(elem);
				ele.replaceAttribute("mso-bidi-font-family", str);
			}

			str = StyleParser.colorToString(pageModel.getFontColor(elem, elem2), "windowtext");
			ele.addAttribute("color", str);

			if(AttributeTextBuilder.hasAttribute(array, -294)) {
				if(pageModel.isHidden(elem)) {
					ele.addAttribute("display", "none");
					ele.addAttribute("mso-hide", "all");
				} else {
					ele.addAttribute("mso-hide", "none");
				}
			}

			// The caps type and the script type further down are resolved from both elements
			// unconditionally. Both the font-variant and text-transform properties are always
			// written, so neither is left over from another style.
			int capsType = pageModel.getCapsType(elem, elem2);
			if(capsType == 1) {
				ele.addAttribute("font-variant", "small-caps");
				ele.addAttribute("text-transform", "none");
			} else if(capsType == 2) {
				ele.addAttribute("font-variant", "normal");
				ele.addAttribute("text-transform", "uppercase");
			} else {
				ele.addAttribute("font-variant", "normal");
				ele.addAttribute("text-transform", "none");
			}

			if(AttributeTextBuilder.hasAttribute(array, -292)) {
				float cposition = pageModel.getCharPosition(elem);
				if(pageModel.getCharPositionType(elem) == 2)
					cposition = -cposition;
				str = Float.toString(cposition) + "pt";
				ele.addAttribute("mso-text-raise", str);
			}

			if(AttributeTextBuilder.hasAttribute(array, -293)) {
				float schar = pageModel.getCharSpace(elem);
				if(pageModel.getCharSpaceType(elem) == 2)
					schar = -schar;
				str = Float.toString(schar) + "pt";
				ele.addAttribute("letter-spacing", str);
			}

			if(AttributeTextBuilder.hasAttribute(array, -290)) {
				float zoom = pageModel.getCharZoom(elem);
				// The zoom is truncated to a whole percent, for example 0.905 becomes "90%".
				str = Integer.toString((int) (100 * zoom)) + "%";
				ele.addAttribute("mso-font-width", str);
			}

			if(AttributeTextBuilder.hasAttribute(array, -371)) {
				int noFarAsiaLanguageType = pageModel.getNoFareastLanguageMark(elem);
				String noFarAsiaLanguage = toLanguageTag(noFarAsiaLanguageType);
				// An empty language tag means the mark has no tag, so the property is omitted
				// rather than written empty.
				if(noFarAsiaLanguage.length() > 0) {
					ele.addAttribute("mso-ansi-language", noFarAsiaLanguage);
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -268)) {
				int languageType = pageModel.getLanguageMark(elem);
				String asiaLanguage = toLanguageTag(languageType);
				if(asiaLanguage.length() > 0) {
					ele.addAttribute("mso-fareast-language", asiaLanguage);
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -507)) {
				int ComplexTextLanguageType = pageModel.getComplexTextLanguageMark(elem);
				String ComplexTextLanguage = toLanguageTag(ComplexTextLanguageType);
				if(ComplexTextLanguage.length() > 0) {
					ele.addAttribute("mso-bidi-language", ComplexTextLanguage);
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -288)) {
				float size = pageModel.getAutoSpaceFontSize(elem);
				str = Float.toString(size) + "pt";
				ele.addAttribute("mso-font-kerning", str);
			}

			if(AttributeTextBuilder.hasAttribute(array, -296)) {
				int type = pageModel.getDecorateType(elem);
				if(type == 1) {
					ele.addAttribute("text-shadow", "auto");
				} else if(type == 2) {
					ele.addAttribute("text-effect", "outline");
				} else if(type == 3) {
					ele.addAttribute("text-shadow", "auto");
					ele.addAttribute("text-effect", "outline");
				} else if(type == 4) {
					ele.addAttribute("text-effect", "emboss");
				} else if(type == 8) {
					ele.addAttribute("text-effect", "engrave");
				} else {
					ele.addAttribute("text-shadow", "none");
					ele.addAttribute("text-effect", "none");
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -289)) {
				if(pageModel.isCharSnapToGrid(elem)) {
					ele.addAttribute("layout-grid-mode", "both");
				} else {
					ele.addAttribute("layout-grid-mode", "line");
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -279)) {
				int type = pageModel.hasEmphasisMark(elem);
				if(type == 1 || type == 2) {
					ele.addAttribute("font-emphasize", "dot");
				} else if(type == 3) {
					ele.addAttribute("font-emphasize", "accent");
				} else {
					ele.addAttribute("font-emphasize", "none");
				}
			}

			if(AttributeTextBuilder.hasAttribute(array, -306)) {
				if(pageModel.isBold(elem)) {
					ele.addAttribute("font-weight", "bold");
				} else {
					ele.addAttribute("font-weight", "normal");
				}
			}
			if(AttributeTextBuilder.hasAttribute(array, -284)) {
				if(pageModel.isBoldComplexText(elem)) {
					ele.addAttribute("mso-bidi-font-weight", "bold");
				} else {
					ele.addAttribute("mso-bidi-font-weight", "normal");
				}
			}
			if(AttributeTextBuilder.hasAttribute(array, -305)) {
				if(pageModel.isItalic(elem)) {
					ele.addAttribute("font-style", "italic");
				} else {
					ele.addAttribute("font-style", "normal");
				}
			}
			if(AttributeTextBuilder.hasAttribute(array, -283)) {
				if(pageModel.isItalicComplexText(elem)) {
					ele.addAttribute("mso-bidi-font-style", "italic");
				} else {
					ele.addAttribute("mso-bidi-font-style", "normal");
				}
			}

			String u1 = "";
			String u2 = "";
			String u3 = "";
			boolean fu1 = false;
			boolean fu2 = false;
			boolean fu3 = false;

			if(AttributeTextBuilder.hasAttribute(array, -299)) {
				u1 = StyleParser.colorToString(pageModel.getUnderlineColor(elem), "windowtext");
				fu1 = true;
			}

			if(AttributeTextBuilder.hasAttribute(array, -298)) {
				int type = pageModel.getStrikeType(elem);
				if(type == 1) {
					u2 = "line-through";
					fu2 = true;
					u3 = "";
					fu3 = false;
				} else if(type == 2) {
					u2 = "line-through";
					u3 = "double";
					fu2 = true;
					fu3 = true;
				} else if(pageModel.getStrikeType(charElement) != 0) {
					u2 = "none";
					u3 = "none";
					fu2 = true;
					fu3 = true;
				} else {
					fu2 = true;
				}
			}

			if(inTable && pageModel.getUnderlineType(elem, elem2) == 0) {
				u1 = u1 + (fu1 ? " none" : "none");
				u2 = u2 + (fu2 ? " none" : "none");
				fu1 = fu2 = true;
			} else if(AttributeTextBuilder.hasAttribute(array, -301)) {
				int type = pageModel.getUnderlineType(elem);
				if(type > 0 && type < PresetTables.underlineStyles.length) {
					u1 = u1 + (fu1 ? (" " + PresetTables.underlineStyles[type]) : PresetTables.underlineStyles[type]);
					u2 = u2 + (fu2 ? " underline" : "underline");
					fu1 = fu2 = true;
				} else {
					u1 = u1 + (fu1 ? " none" : "none");
					u2 = u2 + (fu2 ? " none" : "none");
					fu1 = fu2 = true;
				}
			}

			if(fu1)
				ele.addAttribute("text-underline", u1);
			if(fu2)
				ele.addAttribute("text-decoration", u2);
			if(fu3)
				ele.addAttribute("text-line-through", u3);

			int type = pageModel.getScriptType(elem, elem2);
			ele.addAttribute("vertical-align", type == 1 ? "super" : (type == 2 ? "sub" : "baseline"));

			// mso-hide:screen is added alongside display:none for runs with autoSpacing set, after
			// any hidden-text values.
			if(autoSpacing) {
				ele.addAttribute("display", "none");
				ele.addAttribute("mso-hide", "screen");
			}

			String highlight = null;
			if(AttributeTextBuilder.hasAttribute(array, -287)) {
				highlight = StyleParser.colorToString(pageModel.getHighlightColor(elem), "yellow");
				ele.addAttribute("background", highlight);
				ele.addAttribute("mso-highlight", highlight);
			}

			// Shading is written even when highlight is set. The highlight flag is passed on so
			// the shading output can avoid overwriting the highlight background. Empty shading
			// with a highlight writes mso-shading:transparent, which keeps the highlight's
			// background value.
			if(AttributeTextBuilder.hasAttribute(array, 62)) {
				short[] shading = pageModel.getCharShading(elem);
				if(shading != null && shading.length != 0) {
					addShadingAttributes(ele, pageModel.getShadingForeground(shading),
							pageModel.getShadingBackground(shading), pageModel.getShadingIndex(shading),
							highlight != null);
				} else {
					if(highlight != null) {
						ele.addAttribute("mso-shading", "transparent");
					} else {
						ele.addAttribute("background", "transparent");
					}
				}
			}

			// When borderSuppressed is false, borders are written only for runs carrying the
			// border attribute. If charElement holds a non-empty border, the inline border is
			// cleared to "none" and only the alternate border from borderAttributes is emitted.
			if(!borderSuppressed) {
				if(AttributeTextBuilder.hasAttribute(array, -307)) {
					if(AttributeTextBuilder.hasAttribute(array, 51)) {
						short[] border = pageModel.getCharBorder(charElement);
						if(border != null && border.length > 0) {
							ele.addAttribute("border", "none");

							if((borderAttributes != null) && (borderAttributes.length > 0)) {
								addBorderLineAlt(borderAttributes, ele, alignment, true, "mso-border-alt");
							}
						} else {
							if(AttributeTextBuilder.isAttributeDefined(charElement, 51, document)) {
								addBorderLineAlt(borderAttributes, ele, alignment, true, "mso-border-alt");
							}
						}
					} else {
						writeCharBorder(elem, ele);
					}
				}
			} else {
				writeCharBorder(elem, ele);
			}

			// consecutive runs with the same fit width share one text-fit id
			if(AttributeTextBuilder.hasAttribute(elem.getOtherAttr(), 16428)) {
				short fitWidth = pageModel.getTextAdjustWidth(elem);
				if(fitWidth > 0) {
					ele.addAttribute("text-fit", fitWidth / 20f + "pt");
					if(fitWidth == lastTextFitWidth) {
						ele.addAttribute("mso-text-fit-id", Integer.toString(textFitCount));
					} else {
						ele.addAttribute("mso-text-fit-id", Integer.toString(++textFitCount));
						lastTextFitWidth = fitWidth;
					}
				}
			} else {
				// A run without fit-width data resets lastTextFitWidth and bumps the counter. A
				// later fitted run therefore never joins the group of an earlier one, even if the
				// widths match.
				lastTextFitWidth = 0;
				textFitCount++;
			}

			if(pageModel.getDoubleline(elem) > 0) {
				int kuoHaoType = pageModel.getKuoHaoType(elem);
				String brackets = CellUtil.getCombineBrackets(kuoHaoType);
				if(StyleParser.hasText(brackets))
					ele.addAttribute("mso-text-combine-brackets", brackets);
				ele.addAttribute("text-combine", "lines");
				if(AttributeTextBuilder.hasAttribute(array, -489)) {
					// An explicit id is written as given and remembered in combineIdPool.
					// Auto-numbered runs that come later then skip it. combineCount is not
					// advanced on this path.
					int icombineID = pageModel.getDoublelineID(elem);
					ele.addAttribute("mso-text-combine-id", Integer.toString(icombineID));
					combineIdPool.append(icombineID);
				} else {
					// Consecutive combined runs share one auto id only while the bracket type
					// stays the same. A change of bracket type starts a new id. lastKuoHaoType
					// starts at -1, so the first auto-numbered run always increments.
					if(kuoHaoType != lastKuoHaoType) {
						combineCount++;
						lastKuoHaoType = kuoHaoType;
					}
					// skip ids already taken by explicitly numbered runs
					while(combineIdPool.contains(combineCount))
						combineCount++;
					ele.addAttribute("mso-text-combine-id", Integer.toString(combineCount));
				}
			} else {
				// A run that is not combined still advances combineCount, so combined runs on
				// either side of it get different ids.
				combineCount++;
			}
		} catch(Exception e) {
			ShapeUtil.logException(e);
		}
	}
}
