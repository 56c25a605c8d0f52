package emo.wp.layout;

import emo.i.i.layout.StyledView;
import emo.doc.model.Document2;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;

public final class ViewUtil {

	/**
	 * 逐字累计宽度，直到超过最大宽度或遇到换行、分页字符为止，并把结果写入container。
	 * @return 0 全部放下，1 超出宽度，2 行结束，3 分页或分节符
	 */
	public static int fitLine(char[] chars, CompositeFont fonts, CharStyle charStyle, float maxWidth, TextLayoutEngine engine, int offset, boolean numInWord, int language, StyledView container, int typesetAttr, LayoutContext context, ParagraphAttributes pas, int lineBreakIndex) {
		int action = 0;
		float lwidth = 0;
		float charWidth = 0;
		boolean isLastCharInDoc = false;
		char nextChar = 0;
		char ch = 0;

		float pre_w = 0;
		int len = chars.length;
		int k = 0;

		Document2 doc = container.getDocument();
		boolean isInParge = TextLayoutUtil.isBitSet(typesetAttr, 5);
		boolean inFirstLineOfParaOrBox = TextLayoutUtil.isBitSet(typesetAttr, 4);
		// Every character advances by this one value, the normal font's height for the style.
		charWidth = fonts.normalFont.getHeightFor(charStyle);
		while(k < len) {//累计宽度到最大宽度停止
			ch = chars[k];
			isLastCharInDoc = k == len -1 ? true : false;
			nextChar = isLastCharInDoc ? 0 : chars[k+1];
			if(language == 2 && Character.isDigit(ch)) {
				if(lineBreakIndex != 512) {
					// Digits are rewritten in the caller's array, so the converted character is
					// what follows.
					FontNameUtil.convertDigits(chars, k, 1, language);
					ch = chars[k];
				}
				lwidth += charWidth;
				if(engine != null && charStyle.keepTogether) {
					lwidth += engine.getExtraWidth(k + offset, ch, nextChar, charStyle, fonts.normalFont, isLastCharInDoc);
				}
			} else if(FontNameUtil.isSimpleChar(ch, numInWord, lineBreakIndex) ||
					ch == ' ' ||
					FontNameUtil.isSpaceLike(ch) || ch == '\t') {
				lwidth += charWidth;
			} else if(TextLayoutUtil.isComposite(ch)) {//合成或多字节
				if(FontNameUtil.isPlaceholderChar(ch)){
					lwidth += charWidth;
					int id = 0;
					if(engine != null) {
						id = engine.getCharFlags(k+offset);
						
					}
					if(id != 0) {
						// The top byte of the flags counts extra height-sized widths, e.g.
						// 0x03000000 adds three times the measured height.
						int spec = (id & 0xFF000000)>>24;
						if(spec != 0) {//有占位符
							float h = fonts.measureHeight(charStyle);
							lwidth += h*spec;
						}
					}

					
				} else {
					lwidth += charWidth;
					if(engine != null && charStyle.keepTogether) {
						lwidth += engine.getExtraWidth(k + offset, ch, nextChar, charStyle, fonts.normalFont, isLastCharInDoc);
					}
					
				}

			} else {
				if(ch == 11  || ch == '\n' || ch == '\r') {
					// The line-ending character is consumed so the next line starts after it.
					k = k + 1;
					action = 2;
					container.setScale(8.0F);
					break;
				} else if(ch == '\f' || ch == 0x000E || ch == 0x000F)  {
					if(!TextLayoutUtil.isBitSet(typesetAttr, 22)) {
						if(!isInParge || (k <= 0 && container.getPreView() == null) || ((inFirstLineOfParaOrBox) && (k == 0))) {
							k = k + 1;
							if(ch == 0x000F && !context.skipBreakJoin) {
								long offset1 = container.getStartOffset(doc);
								// At the array's end the following character is read from the
								// document; k is already past 0x0F here.
								if(isLastCharInDoc) {
									nextChar = doc.getChar(k + offset1);
								}
								if((nextChar == '\r' || nextChar == '\n' || nextChar == 12) && (k + offset1 + 1) != doc.getLength(offset1)) {
									k = k + 1;
									container.setScale(8.0F);
									action = 2;
									break;
								}
							}
							float w1 = maxWidth - lwidth;
							container.setScale(w1);
							container.setScale(w1);
						}
						action = 3;
						break;
					}

				}
			}
			// Widths are compared at 1/1000 precision after truncation, so 100.0004 against 100.0
			// both give 100000 and the character still fits.
			if((int)(lwidth * 1000) > (int)(maxWidth * 1000)) {
				//行最后一个字符为Latin或数字时，需要考虑在单词内是否可断开
				if(inFirstLineOfParaOrBox && k == 0) {
					// The first character of a paragraph's or box's first line is kept even when
					// too wide, so that line never ends empty.
					k = k + 1;
				} else if(engine != null && engine.hasWordBreakRule()) {
					int loc = doc.getContentType();
					if(loc == 0 && (container.getStartOffset(doc) & 0xFFFFFFFF00000000L) == 0x5000000000000000L) {
						loc = 13;
					}
					if(FontNameUtil.canBreakAfter(chars[k], loc)) {//当前字符后可以断开
						k = k + 1;
						pre_w = lwidth;
					}
					// Falls back to the width before this character; when a break after it is
					// allowed, pre_w was just set to include it.
					lwidth = pre_w;
				} else {
					lwidth = pre_w;
				}
				action = 1;
				break;
			} else {
				k++;
				pre_w = lwidth;
			}
		}
		// The stored index is absolute: array start plus characters consumed.
		container.setIndex(k + offset);
		short direct =  container.getDirection();
		// Directions 0 and 1 store the run as width, any other as height.
		if(direct == 0 || direct == 1) {
			container.setWidth(lwidth);
		} else {
			container.setHeight(lwidth);
		}
		return action;
	}

}
