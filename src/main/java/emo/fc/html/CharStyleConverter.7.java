package emo.fc.html;

import emo.commonkit.font.FontDescriptor;
import app.doors.DoorsDocument;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.model.text.attr.AttributeSet2;
import emo.model.text.attr.Paragraph;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import com.android.graphics.color.ColorValue;

import java.util.Hashtable;

import orge.dom4j.Element;
import orge.dom4j.tree.DefaultIValue;

public class CharStyleConverter {

	protected float minIndent;

	protected float charIndentSize;

	protected float defaultCharWidth;

	protected float defaultCharHeight;

	protected AttributeSet2 charElement;

	protected boolean baselineAlign;

	protected int nestingLevel;

	protected boolean inTable2;

	protected Hashtable<String, FontDescriptor> fontCache = new Hashtable<>();

	private WPDocument doc;

	private AttributeStyleManager pageModel;

	private DoorsDocument attrCache;
	
	protected void applyParaAttributes(AttributeSet2 element, DefaultIValue cssMap,
			Element parentElement, long listID, boolean hasIndexBreaker) {
		try {
			boolean isInList = writeListAttrs(element, cssMap,
					parentElement, listID);
			short[] attrs = element.getAttributes(doc);
			float temp;
			// SpaceBefore
			if (AttributeTextBuilder.hasAttribute(attrs, -324)) {
				// Automatic spacing is only taken when the auto attribute is also present;
				// otherwise the explicit value is written.
				if (AttributeTextBuilder.hasAttribute(attrs, -309)
						&& pageModel.getParaIsBeforeSpaceAuto(element)) {
					cssMap.addAttribute(
							"mso-margin-top-alt",
							"auto");
				} else {
					temp = pageModel
							.getParaBeforeSpace(element);
					// A negative space is clamped to 0, so margin-top is never negative.
					if (temp < 0) {
						temp = 0;
					}
					String spaceBefore = Float
							.toString(temp);
					if (pageModel
							.isParaBeforeSpaceByChar(element)) {
						// "gd" marks a value counted in grid lines instead of points.
						spaceBefore += "gd";
					} else {
						spaceBefore += "pt";
					}
					cssMap.addAttribute(
							"margin-top", spaceBefore);
				}
			}

			// paraRightIndent
			if (AttributeTextBuilder.hasAttribute(attrs, -326)) {
				float rightIndent = pageModel
						.getParaRightIndent(element);
				String mStr, pStr;
				if (pageModel.isParaRightIndentByChar(element)) {
					// A char-unit right indent is converted to points with the char height for
					// margin-right, and the raw count is kept in mso-para-margin-right.
					mStr = Float.toString(rightIndent * getCharHeight())
							+ "pt";
					pStr = Float.toString(rightIndent) + "gd";
					cssMap.addAttribute(
							"margin-right", mStr);
					cssMap.addAttribute(
							"mso-para-margin-right", pStr);
				} else {
					mStr = Float.toString(rightIndent) + "pt";
					cssMap.addAttribute(
							"margin-right", mStr);
				}
			}

			// SpaceAfter
			if (AttributeTextBuilder.hasAttribute(attrs, -323)) {
				if (AttributeTextBuilder.hasAttribute(attrs, -308)
						&& pageModel.getParaIsAfterSpaceAuto(element)) {
					cssMap.addAttribute(
							"mso-margin-bottom-alt",
							"auto");
				} else {
					temp = pageModel.getParaAfterSpace(element);
					if (temp < 0) {
						temp = 0;
					}
					String spaceAfter = "";
					spaceAfter = Float.toString(temp);
					if (pageModel
							.isParaAfterSpaceByChar(element)) {
						spaceAfter += "gd";
					} else {
						spaceAfter += "pt";
					}

					cssMap.addAttribute(
							"margin-bottom", spaceAfter);
				}
			}

			// The left indent is only collected here; it is written together with the special
			// indent below, because a hanging indent changes margin-left.
			float leftIndent = 0f;
			boolean leftIndentByChar = false;
			boolean hasLeftIndent = false;
			// left indent
			if (AttributeTextBuilder.hasAttribute(attrs, -327)) {
				hasLeftIndent = true;
				leftIndentByChar = pageModel
						.isParaLeftIndentByChar(element);
				leftIndent = pageModel.getParaLeftIndent(element);
			}

			// paraAlignment
			if (AttributeTextBuilder.hasAttribute(attrs, -329)) {
				int paraAlign = pageModel.getParaAlignType(element);
				if (paraAlign == 1) {
					cssMap
							.addAttribute("text-align",
									"center");
				} else if (paraAlign == 2) {
					cssMap
							.addAttribute("text-align",
									"right");
				} else if (paraAlign == 3) {
					cssMap
							.addAttribute("text-align",
									"justify");
					cssMap.addAttribute(
							"text-justify",
							"inter-ideograph");
				} else if (paraAlign == 4) {
					cssMap
							.addAttribute("text-align",
									"justify");
					cssMap.addAttribute(
							"text-justify",
							"distribute-all-lines");
				} else {
					cssMap.addAttribute(
							"text-align",
							"left");
				}

			}

			// special ident
			if (AttributeTextBuilder.hasAttribute(attrs, -325)) {
				boolean specialByChar = pageModel
						.isParaSpecialIndentByChar(element);
				int specialType = pageModel
						.getParaSpecialIndentType(element);
				float value = pageModel
						.getParaSpecialIndentValue(element);
				// Special type 2 is hanging: the stored value is positive and negated here, so
				// text-indent comes out negative and margin-left is pushed out by the same amount
				// so the first line still starts at the left indent. Example: left 20pt, hanging
				// 10pt gives margin-left 30pt and text-indent -10pt.
				if (specialType == 2) {
					value = -value;
					if (specialByChar) {
						// Char-unit indents are turned into points with the paragraph height here,
						// while char-unit left indents use the char height; both the pt value and
						// the raw count with mso-char-indent-size are written.
						float textIndent = getParagraphHeight() * value;
						float tempL;
						if (hasLeftIndent) {
							if (leftIndentByChar) {
								tempL = getCharHeight() * leftIndent - textIndent;
								cssMap
										.addAttribute(
												"margin-left",
												Float.toString(tempL) + "pt");
								cssMap.addAttribute(
										"mso-para-margin-left",
										Float.toString(leftIndent) + "gd");
							} else {
								tempL = leftIndent - textIndent;
								cssMap
										.addAttribute(
												"margin-left",
												Float.toString(tempL) + "pt");
							}
						} else {
							tempL = -textIndent;
							cssMap
							.addAttribute("margin-left",
									Float.toString(tempL) + "pt");
						}
						// minIndent tracks the smallest first-line start (margin plus text-indent)
						// over all paragraphs written; tempL + textIndent is where the first line
						// begins.
						minIndent = Math.min(minIndent, tempL + textIndent);
						cssMap
								.addAttribute(
										"text-indent",
										Float.toString(textIndent)
												+ "pt");
						cssMap.addAttribute(
								"mso-char-indent-count", Float.toString(value));
						cssMap.addAttribute(
								"mso-char-indent-size", Float.toString(charIndentSize));
					} else {
						float tempL;
						if (hasLeftIndent) {
							if (leftIndentByChar) {
								cssMap.addAttribute(
										"margin-left", Float
												.toString(getCharHeight() * leftIndent - value)
												+ "pt");
								cssMap.addAttribute(
										"mso-para-margin-left", Float.toString(leftIndent)
												+ "gd");
								tempL = leftIndent * getCharHeight() - value;
							} else {
								tempL = leftIndent - value;
								cssMap.addAttribute(
										"margin-left", Float
												.toString(tempL)
												+ "pt");
							}
						} else {
							// without an own left indent, the style element's left indent is used
							float lIndent = pageModel.getParaLeftIndent(charElement);
							boolean lByChar = pageModel.isParaLeftIndentByChar(charElement);
							String ss = null;
							if (lByChar) {
								lIndent = lIndent * getCharHeight() - value;
								ss = Float.toString(lIndent) + "pt";
							} else {
								lIndent = lIndent - value;
								ss = Float.toString(lIndent) + "pt";
							}
							cssMap.addAttribute(
									"margin-left", ss);
							tempL = lIndent;
						}
						minIndent = Math.min(minIndent, tempL + value);
						cssMap
								.addAttribute(
										"text-indent",
										Float.toString(value) + "pt");
						
						// When the style element gives its special indent in chars, the count and
						// size are reset to zero here, so a stale char count does not override the
						// pt text-indent written above.
						if (pageModel.isParaSpecialIndentByChar(charElement)) {
							cssMap.addAttribute("mso-char-indent-count", "0");
							cssMap.addAttribute("mso-char-indent-size", "0" + "pt");
						}
					}
				} else {
					if (hasLeftIndent) {
						if (leftIndentByChar) {
							cssMap.addAttribute(
									"margin-left", Float
											.toString(getCharHeight() * leftIndent)
											+ "pt");
							cssMap.addAttribute(
									"mso-para-margin-left", Float.toString(leftIndent)
											+ "gd");
							leftIndent = getCharHeight() * leftIndent;
						} else {
							cssMap.addAttribute(
									"margin-left", Float
											.toString(leftIndent)
											+ "pt");
						}
					} else {
						if (isInList) {
							cssMap.addAttribute(
									"margin-left", Float
											.toString(pageModel.getParaLeftIndent(element))
											+ "pt");
							leftIndent = pageModel.getParaLeftIndent(element);
						} else {
							// A style element with a hanging indent and zero left indent gets an
							// explicit zero margin, so the paragraph does not take on a margin
							// from that hanging indent.
							if (pageModel.getParaSpecialIndentType(charElement) == 2
									&& pageModel.getParaLeftIndent(charElement) == 0.0f) {
								cssMap.addAttribute("margin-left", "0pt");
							}
							leftIndent = 0f;
						}
					}
					// specialByChar is only assigned inside the hanging branch above, so this line
					// does not compile as it stands; in that branch it says whether value counts
					// characters.
					if (specialByChar) {
						float tempTI = getParagraphHeight() * value;
						cssMap
								.addAttribute(
										"text-indent",
										Float.toString(tempTI) + "pt");
						cssMap.addAttribute(
								"mso-char-indent-count", Float.toString(value));
						cssMap.addAttribute(
								"mso-char-indent-size", Float.toString(charIndentSize));
						minIndent = Math.min(minIndent, leftIndent + tempTI);
					} else {
						minIndent = Math.min(minIndent, leftIndent + value);
						cssMap
								.addAttribute(
										"text-indent",
										Float.toString(value) + "pt");
						
						if (pageModel.isParaSpecialIndentByChar(charElement)) {
							cssMap.addAttribute("mso-char-indent-count", "0");
							cssMap.addAttribute("mso-char-indent-size", "0" + "pt");
						}
					}
				}
			} else {
				if (hasLeftIndent) {
					if (leftIndentByChar) {
						cssMap.addAttribute(
								"margin-left", Float
										.toString(getCharHeight() * leftIndent)
										+ "pt");
						cssMap.addAttribute(
								"mso-para-margin-left", Float.toString(leftIndent)
										+ "gd");
						minIndent = Math.min(minIndent, leftIndent * getCharHeight());
					} else if (!isInList
							&& pageModel.isParaSpecialIndentByChar(charElement)) {
						cssMap.addAttribute(
								"margin-left", Float
										.toString(leftIndent)
										+ "pt");
						minIndent = Math.min(minIndent, leftIndent);
					} else {
						// Here the paragraph has a pt left indent but no own special indent, so
						// the special indent is read from element anyway; for hanging (type 2) it
						// is added to the margin and negated, as above.
						int spInt = (int) pageModel
								.getParaSpecialIndentType(element);
						float v = pageModel.getParaSpecialIndentValue(element);
						if (spInt == 2) {
							leftIndent = leftIndent + v;
							v = -v;
						}
						cssMap.addAttribute(
								"margin-left", Float
										.toString(leftIndent)
										+ "pt");
						// The text-indent is only written for list paragraphs; for others only
						// margin-left is output and leftIndent stays the margin.
						if (isInList) {
							cssMap.addAttribute(
									"text-indent",
									Float.toString(v) + "pt");
							
							if (pageModel.isParaSpecialIndentByChar(charElement)) {
								cssMap.addAttribute("mso-char-indent-count", "0");
								cssMap.addAttribute("mso-char-indent-size", "0" + "pt");
							}
							
							leftIndent = leftIndent + v;
						}
						minIndent = Math.min(minIndent, leftIndent);
					}
				} else {
					// With no left or special indent attribute, only list paragraphs get margins;
					// the indent comes from the list-resolved element values.
					if (isInList) {
						leftIndent = pageModel.getParaLeftIndent(element);
						int spInt = (int) pageModel
								.getParaSpecialIndentType(element);
						float v = pageModel.getParaSpecialIndentValue(element);
						if (spInt == 2) {
							leftIndent = leftIndent + v;
							v = -v;
						}
						cssMap.addAttribute(
								"margin-left", Float
										.toString(leftIndent)
										+ "pt");
						cssMap
								.addAttribute("text-indent",
										Float.toString(v) + "pt");
						minIndent = Math.min(minIndent, leftIndent + v);
						
						if (pageModel.isParaSpecialIndentByChar(charElement)) {
							cssMap.addAttribute("mso-char-indent-count", "0");
							cssMap.addAttribute("mso-char-indent-size", "0" + "pt");
						}
					}
				}
			}
			// lineSpace
			if (AttributeTextBuilder.hasAttribute(attrs, -322)
					|| AttributeTextBuilder.hasAttribute(attrs, -321)) {
				int lineSpaceMode = pageModel.getParaLineSpaceType(element);
				if (lineSpaceMode == 0) {
					cssMap.addAttribute("line-height",
							"normal");
				} else if (lineSpaceMode == 1) {
					cssMap.addAttribute("line-height",
							"150%");
				} else if (lineSpaceMode == 2) {
					cssMap.addAttribute("line-height",
							"200%");
				} else if (lineSpaceMode == 5) {
					float multl = pageModel.getParaLineSpaceValue(element);
					// Multiple spacing is written as a whole percentage and truncated. Example:
					// 1.15 gives 115%, and 1.157 also gives 115%.
					int weizhi = (int) (multl * 100);
					cssMap.addAttribute("line-height",
							weizhi + "%");
				} else if (lineSpaceMode == 4) {
					cssMap.addAttribute("line-height",
							pageModel
									.getParaLineSpaceValue(element)
									+ "pt");
					cssMap
							.addAttribute(
									"mso-line-height-rule",
									"exactly");
				} else if (lineSpaceMode == 3) {
					float spaceHigh = pageModel.getParaLineSpaceValue(element);
					// An at-least spacing below charIndentSize goes to mso-line-height-alt rather
					// than line-height, so a small minimum does not squash lines in a plain CSS
					// reader.
					if (spaceHigh < charIndentSize) {
						cssMap
								.addAttribute(
										"mso-line-height-alt",
										spaceHigh + "pt");
					} else {
						cssMap.addAttribute("line-height",
								spaceHigh + "pt");
					}
				}
			}

			// Attribute -319 is a bit set; each flag is written only if that bit is present, so
			// unset options leave the CSS untouched.
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -319, 512)) {
				if (pageModel.isNewPageBeforePara(element)) {
					cssMap.addAttribute("page-break-before", "always");
				} else {
					cssMap.addAttribute("page-break-before", "auto");
				}
			}
			// pagination options are combined into one mso-pagination value
			boolean hasFlowOption = false;
			boolean isolated = false;
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -319, 64)) {
				isolated = pageModel.isIsolatedParaControl(element);
				hasFlowOption = true;
			}
			boolean noNewPage = false;
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -319, 128)) {
				noNewPage = pageModel.isNoNewPageInPara(element);
				hasFlowOption = true;
			}
			boolean noLineNumber = false;
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -319, 1024)) {
				noLineNumber = pageModel.isNoLinenumber(element);
				hasFlowOption = true;
			}
			if (hasFlowOption) {
				String strFlow;
				if (isolated && noNewPage && noLineNumber) {
					strFlow = "widow-orphan lines-together no-line-numbers";
				} else if (isolated && noNewPage) {
					strFlow = "widow-orphan lines-together";
				} else if (isolated && noLineNumber) {
					strFlow = "widow-orphan no-line-numbers";
				} else if (noNewPage && noLineNumber) {
					strFlow = "lines-together no-line-numbers";
				} else if (isolated) {
					strFlow = "widow-orphan";
				} else if (noNewPage) {
					strFlow = "lines-together";
				} else if (noLineNumber) {
					strFlow = "no-line-numbers";
				} else {
					strFlow = "none";
				}
				cssMap.addAttribute("mso-pagination", strFlow);
			}
			
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -319, 256)) {
				if (pageModel.isInSamePageWithNextPara(element)) {
					cssMap.addAttribute("page-break-after", "avoid");
				} else {
					cssMap.addAttribute("page-break-after", "auto");
				}
			}
			if (AttributeTextBuilder.hasAttribute(attrs, -328)) {
				int level = pageModel.getParaLevel(element);
				if (level == 0) {
					cssMap.addAttribute("mso-outline-level", "body-text");
				} else {
					cssMap.addAttribute("mso-outline-level", Integer.toString(level));
				}
			}
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -319, 2048)) {
				if (pageModel.isNoDispartWord(element)) {
					cssMap.addAttribute("mso-hyphenate", "none");
				} else {
					cssMap.addAttribute("mso-hyphenate", "auto");
				}
			}
	
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -320, 32)) {
				if (pageModel.isParaSnapToGrid(element)) {
					cssMap.addAttribute("layout-grid-mode", "both");
				} else {
					cssMap.addAttribute("layout-grid-mode", "char");
				}
			}
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -320, 16)) {
				if (pageModel.isAutoFitRightIndentToGrid(element)) {
					cssMap.addAttribute("mso-layout-grid-align", "auto");
				} else {
					cssMap.addAttribute("mso-layout-grid-align", "none");
				}
			}
			// The same -318 bit 512 controls both leading punctuation trim and punctuation wrap,
			// so both properties are always written together.
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -318, 512)) {
				if (pageModel.isAllowLineStartPuncuationCompress(element)) {
					cssMap.addAttribute("punctuation-trim", "leading");
				} else {
					cssMap.addAttribute("punctuation-trim", "none");
				}
			}
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -318, 512)) {
				boolean isP = pageModel.isAllowPunctuationOverflow(element);
				String ss = null;
				if (isP) {
					ss = "hanging";
				} else {
					ss = "simple";
				}
				cssMap.addAttribute("punctuation-wrap", ss);
			}
			boolean hasAutoSpace = false;
			boolean autoFitNumberChinese = false;
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -318, 2048)) {
				autoFitNumberChinese = pageModel.isAutoFitChineseNumberSpace(element);
				hasAutoSpace = true;
			}
			boolean autoFitChineseEnglish = false;
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -318, 1024)) {
				autoFitChineseEnglish = pageModel.isAutoFitChineseEnglishSpace(element);
				hasAutoSpace = true;
			}
			// Both flags true give both keywords in one value; a flag present but false gives
			// "none".
			if (hasAutoSpace) {
				if (autoFitNumberChinese && autoFitChineseEnglish) {
					cssMap.addAttribute("text-autospace", "ideograph-numeric ideograph-other");
				} else {
					if (autoFitNumberChinese) {
						cssMap.addAttribute("text-autospace", "ideograph-numeric");
					} else {
						if (!autoFitChineseEnglish) {
							cssMap.addAttribute("text-autospace", "none");
						} else {
							cssMap.addAttribute("text-autospace", "ideograph-other");
						}
					}
				}
			}
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -318, 64)) {
				if (pageModel.isControlStartEndChar(element)) {
					cssMap.addAttribute("mso-line-break-override", "none");
				} else {
					cssMap.addAttribute("mso-line-break-override", "restrictions");
				}
			}
			
			// With baselineAlign set, baseline is forced and the paragraph's own -317 alignment is
			// ignored.
			if (baselineAlign) {
				cssMap.addAttribute("vertical-align", "baseline");
			} else {
				if (AttributeTextBuilder.hasAttribute(attrs, -317)) {
					int verticalAlign = pageModel.getChineseAlignType(element);
					if (verticalAlign == 0) {
						cssMap.addAttribute("vertical-align", "top");
					} else if (verticalAlign == 1) {
						cssMap.addAttribute("vertical-align", "middle");
					} else if (verticalAlign == 2) {
						cssMap.addAttribute("vertical-align", "baseline");
					} else if (verticalAlign == 3) {
						cssMap.addAttribute("vertical-align", "bottom");
					} else {
						cssMap.addAttribute("mso-vertical-align-alt", "auto");
					}
				}
			}
			if (AttributeTextBuilder.hasAttributeFlag(attrs, -318, 128)) {
				if (pageModel.isAllowEnglishNewLineInWord(element)) {
					cssMap.addAttribute("word-break", "break-all");
				} else {
					cssMap.addAttribute("word-break", "normal");
				}
			}
			if (AttributeTextBuilder.hasAttribute(attrs, -8)) {
				int value = pageModel.getDirection(element);
				cssMap.addAttribute("direction", (value == 1) ? "rtl" : "ltr");
			}
			writeTabStops(element, cssMap);
			writeParaBorder(element, cssMap);
			short[] shading = pageModel.getParaShading(element);
			addShadingAttrs(cssMap, shading);
			addFrameAttrs(element, cssMap, false, hasIndexBreaker);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}


	protected void applySectionAttributes(Paragraph para,
			DefaultIValue cssMap) {
		// Surround header and footer are always written as yes or no; the other section options
		// are only written when set.
		if (pageModel.getBorderIsSurroundHeader(doc)) {
			cssMap.addAttribute(
					"mso-page-border-surround-header", "yes");
		} else {
			cssMap.addAttribute(
					"mso-page-border-surround-header", "no");
		}
		
		if (pageModel.getBorderIsSurroundFooter(doc)) {
			cssMap.addAttribute(
					"mso-page-border-surround-footer", "yes");
		} else {
			cssMap.addAttribute(
					"mso-page-border-surround-footer", "no");
		}

		if (pageModel.getBorderAlignWithTableSection(doc)) {
			cssMap.addAttribute(
					"mso-page-border-aligned", "yes");
		}
		
		if (pageModel.getBindingLinePosition(doc) == 1) {
			cssMap.addAttribute("mso-gutter-position", "top");
		}
		
		if (pageModel.getSectionOddEvenPage(doc)) {
			cssMap.addAttribute("mso-facing-pages", "yes");
		}
		if (pageModel.getMultiPageType(doc) == 1) {
			cssMap.addAttribute(
					"mso-mirror-margins", "yes");
		}
		// Section flags are computed from the paragraph and document before its own attributes are
		// added.
		int flags = CellUtil.computeSectionFlags(para, doc);
		addParaAttributeSet(para.getAttributes(), cssMap, flags, true);
	}

	protected void cacheFont(String name) {
		// Each font name is created once; later calls with the same name reuse the cached
		// descriptor.
		if (!fontCache.containsKey(name)) {
			FontDescriptor fd = CellUtil.createFont(attrCache, name);
			fontCache.put(name, fd);
		}
	}

	protected void addShading(DefaultIValue cssMap, ColorValue backColor,
			ColorValue color, int pattern) {
		addShadingAttributes(cssMap, backColor, color, pattern, false);
	}

	protected void addShadingAttributes(DefaultIValue cssMap,
			ColorValue backColor, ColorValue color, int pattern,
			boolean useMSOShading) {
		// A pattern of zero or less means a solid fill; the foreground color is used, with
		// "transparent" when it is absent.
		if (pattern <= 0) {

			cssMap
					.addAttribute(
							useMSOShading ? "mso-shading"
									: "background", HtmlUtil.firstLineIndent(color,
											"transparent"));

		} else {
			// With useMSOShading, only the mso properties are written and no blended CSS
			// background.
			if (!useMSOShading) {
				// toZoomPercent returns tenths of a percent, so dividing by 1000 gives a 0 to 1
				// weight. Example: 250 gives 0.25, blending 25% back color with 75% color.
				float zoom = toZoomPercent(pattern) / 1000.0f;

				cssMap.addAttribute("background", HtmlUtil.firstLineIndent(
						blendColor(zoom, backColor, 1.0f - zoom, color),
						"auto"));
			}
			cssMap.addAttribute("mso-shading",
					HtmlUtil.firstLineIndent(color, "windowtext"));
			cssMap.addAttribute("mso-pattern",
					getPatternName(pattern) + " "
							+ HtmlUtil.firstLineIndent(backColor, "auto"));
		}
	}

}
