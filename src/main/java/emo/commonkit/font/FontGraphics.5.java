package emo.commonkit.font;

import com.android.a.a.aa;
import emo.commonkit.pool.PooledItem;

import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.StyleConstants;
import java.text.AttributedCharacterIterator;

public class FontGraphics extends com.android.a.a.q implements PooledItem, ShapeContentWriter {

	private int fontSize;				// 字号

	com.android.a.a.q mGraphics;

	private CharStyle fontAttrs = CharStyle.DEFAULT;
	private boolean spaceShow;
	private boolean returnShow;

	public ElementDecoration textEffectAttrs = null;			// 文本特效属性

	protected int showType;

    /**
     * 为东亚字符绘制删除线和下划线
     */
	private void drawSomeLine4Asian(char data[], int offset, int len, float x, float y, short atrr, float startPt, int realw, float scalefactor) {
		// Rounds to nearest only for non-negative values, e.g. 3.5 becomes 4.
		int _x = (int)(x + 0.5F);
		int _y = (int)(y + 0.5F);

		// Bit 0x80 of realw skips both strike-through and underline.
		if((realw & 0x80) != 0){
			return;
		}

		//画删除线
		if (fontAttrs.baseline == 1) {
			drawSingleStrikeThrough4Asian(_x, _y, (int)startPt, atrr, scalefactor);// 单删除线
		} else if (fontAttrs.baseline == 2){
			drawDoubleStrikeThrough4Asian(_x, _y, (int)startPt, atrr, scalefactor);// 双删除线
		}

		//画下划线
		if ((fontAttrs.borderStyle&0xff-0x20) == 1) {
			drawWordOnlyUnderline4Asian(_x, _y, (int)startPt, atrr != 0, atrr, realw, scalefactor);
		}
	}

	/**
	 * 按缩放比例绘制删除线和下划线，颜色取自传入的字符属性
	 */
	private void drawSomeLine4AutoShap0(CharStyle cs, float startPixel, float endPixel, float y, float height, short flag, float scalefactor) {

		com.android.a.a.q g = mGraphics;

		// Scaled values are truncated to whole pixels, e.g. 10.7 * 1.5 = 16.05 becomes 16.
		startPixel = (int) (startPixel * scalefactor);
		endPixel = (int) (endPixel * scalefactor);
		y = (int) (y * scalefactor);
		height = (int) (height * scalefactor);

		com.android.a.a.g color;
		aa paint2;

		if(cs.baseline == 1){//画删除线
			color = g.getColor();
			paint2 = g.getPaint();
			if (cs.visible && cs.shading != null) {
				g.setPaint(cs.shading);
			} else {
				g.setColor(cs.color);
			}
			// The strike line sits half the (truncated) height above y.
			drawSingleStrikeThrough4Latin((int) startPixel, (int) y - (int) height/2, (int) endPixel, flag, scalefactor);
			// Color and paint are restored after each line so later drawing is unaffected.
			g.setColor(color);
			g.setPaint(paint2);
		}else if(cs.baseline == 2){
			color = g.getColor();
			paint2 = g.getPaint();
			if (cs.visible && cs.shading != null) {
				g.setPaint(cs.shading);
			} else {
				g.setColor(cs.color);
			}
			drawDoubleStrikeThrough4Latin((int) startPixel, (int) y - (int) height/2, (int) endPixel, flag, scalefactor);
			g.setColor(color);
			g.setPaint(paint2);
		}
		if(cs.borderStyle == 1){	//画下划线
			color = g.getColor();
			paint2 = g.getPaint();
			if (cs.visible && cs.shading != null) {
				g.setPaint(cs.shading);
			} else {
				g.setColor(cs.color);
			}
			drawWordOnlyUnderline4Latin((int)startPixel, (int) y, (int) endPixel, flag != 0, flag, 0, scalefactor);
			g.setColor(color);
			g.setPaint(paint2);
		}

	}

	/**
	 * 为西文字符绘制删除线和下划线
	 */
	private void drawSomeLine4Latin(char data[], int offset, int len, float x,  float y, short flag, float startPt, int realw, float scalefactor) {
		int _x = (int)(x + 0.5F);
		int _y = (int)(y + 0.5F);

		// Bit 0x80 of realw skips both strike-through and underline.
		if((realw & 0x80) != 0){
			return;
		}

		//画删除线
		if (fontAttrs.baseline == 1) {
			drawSingleStrikeThrough4Latin(_x, _y, (int)startPt, flag, scalefactor);// 单删除线
		} else if (fontAttrs.baseline == 2){
			drawDoubleStrikeThrough4Latin(_x, _y, (int)startPt, flag, scalefactor);// 双删除线
		}

		//画下划线
		if ((fontAttrs.borderStyle&0xff-0x20) == 1) {
			drawWordOnlyUnderline4Latin(_x, _y, (int)startPt, flag != 0, flag, realw, scalefactor);
		}
	}
    /**
     * 为空格画删除线，显示空格时再画出空格标记
     */
    private void drawSpace0(float x, float y, int w, boolean htl, int y1, float startPt, int flag, short atrr, float scalefactor) {
    	x *= scalefactor;
    	y *= scalefactor;
    	startPt *= scalefactor;
    	int _w = (int)startPt;
    	if(htl){
    		// A negative width is clamped to 0 only once the end passes y1. The vertical case
    		// tests y, the horizontal case tests x.
    		if(y + startPt > y1 && _w < 0){
    			_w = 0;
    		}
    	}else if(x + startPt > y1 && _w < 0){
    		_w = 0;
    	}
    	int w_org = getOriginalAscent();
    	float _x, _y;
    	float size = fontSize;
    	if(htl){
    		_x = resetXAxisFromFont(size, x) + (w_org / 3f);
    		_y = y;
    	} else {
    		_y = resetYAxisFromFont(size, y);
    		_x = x;
        }

    	if (fontAttrs.baseline == 1) {
			drawSingleStrikeThrough4Latin((int)(_x + 0.5f), (int)(_y + 0.5f), _w, htl ? (short) 1 : (short) 0, scalefactor);
		} else if (fontAttrs.baseline == 2){
			drawDoubleStrikeThrough4Latin((int)(_x + 0.5f), (int)(_y + 0.5f), _w, htl ? (short) 1 : (short) 0, scalefactor);
		}

    	if(spaceShow){
    		int descent = getOriginalDescent();
    		// Mark diameter is half the descent rounded, e.g. descent 7 gives 4.
    		int w_plus = (int)(descent / 2F + 0.5F);
	    	// Each mark gets an equal share of startPt, e.g. 30 / 3 = 10, giving marks near 5, 15
	    	// and 25. With w of 0 the loops draw nothing.
	    	float w_share = startPt / w;

	    	if(htl){
	    		_x = resetXAxisFromFont((int)x) + w_org/2;
	    		_y = y + w_share/2 - descent/4;
	    		for(int i = 0; i < w; i++){
	    			fillSpecialOval((int)_x, (int)_y, w_plus, w_plus, null, flag, true);
	    			_y += w_share;
	    		}
	    	}else{
	    		_x = x + w_share/2 - descent/4;
	    		_y = resetYAxisFromFont((int)y) - w_org/3;
	    		for(int i = 0; i < w; i++){
	    			fillSpecialOval((int)_x, (int)_y, w_plus, w_plus, null, flag, false);
	    			_x += w_share;
	    		}
	    	}
    	}

    }

    /**
     * 按缩放比例在 (x, y) 处绘制回车标记
     */
    private void drawSpecialTTDEnter(int x, int y, float proportion) {
		com.android.a.a.q g = mGraphics;
    	com.android.a.a.g c = g.getColor();
    	aa p = g.getPaint();
    	g.setColor(com.android.a.a.g.f);
    	g.translate(x, y);
    	// Below 0.4 no mark is drawn. The three tiers draw progressively larger marks.
    	if(proportion >= 0.4D && proportion < 0.6D){
    		g.drawLine(-4, 2, -4, 2);
    		g.drawLine(-7, 3, -5, 3);
    	} else if(proportion >= 0.6D && proportion < 1){
    		g.drawLine(-4, 1, -4, 1);
    		g.drawLine(-5, 2, -3, 2);
    		g.drawLine(-4, 3, -4, 4);
    		g.drawLine(-8, 4, -5, 4);
    	}else if(proportion >= 1){
    		g.drawLine(-4, 1, -4, 1);
    		g.drawLine(-5, 2, -3, 2);
    		g.drawLine(-6, 3, -2, 3);
    		g.drawLine(-4, 4, -4, 6);
    		g.drawLine(-8, 7, -5, 7);
    	}
    	// Must undo the translate above, or every later drawing call is shifted.
    	g.translate(-x, -y);
    	g.setColor(c);
    	g.setPaint(p);
    }

    /**
     * 按缩放比例在 (x, y) 处绘制回车标记（线条向上方绘制）
     */
    private void drawSpecialDTTEnter(int x, int y, float proportion) {
		com.android.a.a.q g = mGraphics;
    	com.android.a.a.g c = g.getColor();
    	aa p = g.getPaint();
    	g.setColor(com.android.a.a.g.f);
    	g.translate(x, y);
    	if(proportion >= 0.4D && proportion < 0.6D){
    		g.drawLine(-4, -2, -4, -2);
    		g.drawLine(-7, -3, -5, -3);
    	} else if(proportion >= 0.6D && proportion < 1){
    		g.drawLine(-4, -1, -4, -1);
    		g.drawLine(-5, -2, -3, -2);
    		g.drawLine(-4, -3, -4, -4);
    		g.drawLine(-8, -4, -5, -4);
    	}else if(proportion >= 1){
    		g.drawLine(-4, -1, -4, -1);
    		g.drawLine(-5, -2, -3, -2);
    		g.drawLine(-6, -3, -2, -3);
    		g.drawLine(-4, -4, -4, -6);
    		g.drawLine(-8, -7, -5, -7);
    	}
    	g.translate(-x, -y);
    	g.setColor(c);
    	g.setPaint(p);
    }
    /**
     * 在按缩放比例偏移后的位置绘制文本换行标记
     */
	private void drawSpecialTTDTextBreak(int x, int y, float proportion) {
		// Shifts up and left by proportion * 8 truncated, e.g. 1.5 gives 12 pixels.
		int i = (int)(proportion * 8F);
		x -= i;
		y -= i;
		mGraphics.drawLine(x, y + 4, x + 8, y + 4);
		mGraphics.drawLine(x + 6, y + 2, x + 6, y + 2 + 4);
		mGraphics.drawLine(x + 7, y + 3, x + 7, y + 3 + 2);
	}

	private void drawSpecialDTTTextBreak(int x, int y, float proportion) {
	}
	private void drawSpecialReturn0(float x, float y, short type, float scalefactor){
		x *= scalefactor;
		y *= scalefactor;
		int x_new = (int)x;
		int y_new = (int)y;
		// Marks are drawn only when returnShow is set, and only for types 2 and 3. The scale
		// factor is passed on as the mark size.
		if(returnShow){
			x_new = resetXAxisFromFont(x_new);
			if(type == 2){
				drawSpecialTTDEnter(x_new, y_new, scalefactor);
			}else if(type == 3){
				drawSpecialDTTEnter(x_new, y_new, scalefactor);
			}
		}
	}

	private void drawSpecialTextBreak0(float x, float y, short type, float scalefactor){
		x *= scalefactor;
		y *= scalefactor;
		int x_new = (int)x;
		int y_new = (int)y;
		if(returnShow){
			x_new = resetXAxisFromFont(x_new);
			// The fixed mark color is applied only around the break mark, then the previous color
			// comes back.
			com.android.a.a.g color = mGraphics.getColor();
			mGraphics.setColor(com.android.a.a.g.f);
			if(type == 2){
				drawSpecialTTDTextBreak(x_new, y_new, scalefactor);
			}else if(type == 3){
				drawSpecialDTTTextBreak(x_new, y_new, scalefactor);
			}
			mGraphics.setColor(color);
		}
	}

	private void drawString0(String text, float x, float y) {
		char[] chars = text.toCharArray();
		// Coordinates are truncated toward zero here, not rounded.
		drawChars0(chars, 0, chars.length, (int)x, (int)y);
	}
	private void drawString0(String text, int x, int y) {
		char[] chars = text.toCharArray();
		drawChars0(chars, 0, chars.length, x, y);
	}
	private void drawString0(AttributedCharacterIterator iterator, float x, float y) {
		mGraphics.drawString(iterator, x, y);
	}
	private void drawString0(AttributedCharacterIterator iterator, int x, int y) {
		mGraphics.drawString(iterator, x, y);
	}

	private void drawStringInAsianFont0(String s, int x, int y, int align, short atrr, float scalefactor) {
		char[] chars = s.toCharArray();
		drawCharsInAsianFont0(chars, 0, chars.length, x, y, align, 0.0F, atrr, 0, scalefactor);
	}
	private void drawStyleChars(char[] chars, int offset, int len, float x, float y, float orgX, com.android.a.a.k realFont, boolean isVerticalFlag, int showpassw, float scalefactor){
		int _x = (int)(x + 0.5F);
		int _y = (int)(y + 0.5F);
		if (isVerticalFlag){
			// 竖排时根据标志调整首字符的编码区
			if (((showpassw & 0x10) != 0) && (showpassw & 1) == 0 || (showpassw & 4) != 0) {
				if (chars[0] < 0x2000 || chars[0] > 0x2500) {
					if ( (chars[0] & 0xF000) == 0 ){
						// Moves a character whose top nibble is zero into the 0xF000 block, e.g.
						// 0x0041 becomes 0xF041.
						chars[0] += 0xF000;
					} else {
						// Clears bits 8-11 while keeping the top nibble, e.g. 0xF141 becomes
						// 0xF041.
						chars[0] &= 0xF0FF;
					}
				}
			} else if ((showpassw & 2) != 0) {
				if ( (chars[0] & 0xF000) == 0 ){
					chars[0] += 0xF000;
				}
			}
		}
		if(textEffectAttrs != null){
			// Nothing is drawn for a type-0 border with no style, or with a style below type 2
			// whose width is 0.
			if((textEffectAttrs.border != null && textEffectAttrs.border.type == 0 && textEffectAttrs.style == null)
					|| (textEffectAttrs.border != null && textEffectAttrs.border.type == 0 && textEffectAttrs.style != null && textEffectAttrs.style.type < 2 && textEffectAttrs.style.width == 0F)){
				return;
			}
		}
		_drawStyleChars(mGraphics, chars, offset, len, x, y, orgX, realFont, isVerticalFlag, showpassw, scalefactor, _x, _y);
	}

	private void drawStyleLine4Other(int x1, int y1, int x2, int y2, float A, boolean isVerticalAlphabet) {
		com.android.a.a.q g = mGraphics;
		com.android.a.a.g color = g.getColor();
		aa paint2 = g.getPaint();

		// Italic values 2 and 3 draw in gray unless showType is 1. Any other non-zero showType
		// uses a fixed color, and only showType 0 uses the font's shading or color.
		if((fontAttrs.italic == 2 || fontAttrs.italic == 3) && showType != 1){
			g.setColor(StyleConstants.GRAY_COLOR);
		} else if (showType != 0) {
			g.setColor(com.android.a.a.g.k);
		} else if (fontAttrs.visible && (fontAttrs.shading != null)){
			g.setPaint(fontAttrs.shading);
		} else if (fontAttrs.color != null) {
			g.setColor(fontAttrs.color);
		}

		if(fontAttrs.italic == 1 && fontAttrs.borderStyle <= 4){
			// With thickness A of at least 3, the line is drawn as a rectangle A - 1 pixels thick
			// instead of a single line.
			if(A >= 3){
				g.setStroke(StrokeFactory.createStroke(1, 1F, null));
				if(fontAttrs.bold && showType != 2){
					g.setColor(com.android.a.a.g.d);
					// fontSize / 20 is integer division before the 0.9 factor: size 30 gives
					// round(0.9) = 1, and any size below 20 gives no offset.
					float delta1 = (fontSize / 20 * 0.9F);
					int delta = Math.round(delta1);
					if(isVerticalAlphabet){
						g.drawRect(x1+delta, y1+delta, (int)(A-1), y2 - y1);
					} else {
						g.drawRect(x1+delta, y1+delta, x2 - x1, (int)(A-1));
					}
					// The color saved on entry is restored after the offset copy, so the main
					// rectangle uses that color, not the font color.
					mGraphics.setColor(color);
				}
				if(isVerticalAlphabet){
					g.drawRect(x1, y1, (int)(A-1), y2 - y1);
				} else {
					g.drawRect(x1, y1, x2 - x1, (int)(A-1));
				}
			} else {
				if(fontAttrs.bold && showType != 2){
					float delta1 = (fontSize / 20 * 0.9F);
					int delta = Math.round(delta1);
					mGraphics.setColor(com.android.a.a.g.d);
					mGraphics.drawLine(x1 + delta, y1 + delta, x2 + delta, y2 + delta);
					mGraphics.setColor(color);
				}
				g.drawLine(x1, y1, x2, y2);
			}
		} else {
			if(fontAttrs.bold && showType != 2){
				float delta1 = (fontSize / 20 * 0.9F);
				int delta = Math.round(delta1);
				mGraphics.setColor(com.android.a.a.g.d);
				mGraphics.drawLine(x1 + delta, y1 + delta, x2 + delta, y2 + delta);
				mGraphics.setColor(color);
			}
			if(fontAttrs.visible && fontAttrs.shading != null){
				g.setPaint(fontAttrs.shading);
			} else if (fontAttrs.color != null){
				g.setColor(fontAttrs.color);
			} else {
				g.setColor(color);
			}
			g.drawLine(x1, y1, x2, y2);

			// Italic 2 adds a copy one pixel up-left, italic 3 one pixel down-right.
			if(showType != 2 && fontAttrs.italic == 2){
				g.drawLine(x1 - 1, y1 - 1, x2 - 1, y2 - 1);
			} else if(showType != 2 && fontAttrs.italic == 3){
				g.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
			}
		}
		g.setColor(color);
		g.setPaint(paint2);
	}

   /**
    * 按缩放比例在 (x + 4, y) 处绘制回车标记
    */
    private void drawTTDEnter(int x, int y, float proportion){

    	// Shifts right by 4 so the marks drawn at -4 line up with the original x.
    	x += 4;
    	com.android.a.a.q g = mGraphics;
    	com.android.a.a.g color = g.getColor();
    	aa paint2 = g.getPaint();
    	g.setColor(com.android.a.a.g.f);
    	g.translate(x, y);
    	if(proportion >= 0.4 && proportion < 0.6){
    		g.drawLine(-4, 0 + 1, -4, 0 + 1);
    		g.drawLine(-4 + 1, 0 + 3, -4 + 3, 0 + 3);
    	} else if(proportion >= 0.6 && proportion < 1){
    		g.drawLine(-4, 0 + 1, -4, 0 + 1);
    		g.drawLine(-4 - 1, 0 + 2, -4 + 1, 0 + 2);
    		g.drawLine(-4, 0 + 3, -4, 0 + 3);
    		g.drawLine(-4 + 1, 0 + 4, -4 + 4, 0 + 4);
    	} else if(proportion >= 1){
    		g.drawLine(-4, 0 + 1, -4, 0 + 1);
    		g.drawLine(-4 - 1, 0 + 2, -4 + 1, 0 + 2);
    		g.drawLine(-4 - 2, 0 + 3, -4 + 2, 0 + 3);
    		g.drawLine(-4, 0 + 4, -4, 0 + 6);
    		g.drawLine(-4 + 1, 0 + 7, -4 + 4, 0 + 7);
    	}
    	g.translate(-x, -y);
    	g.setColor(color);
    	g.setPaint(paint2);
    }

    /**
     * 在按缩放比例左移后的位置绘制文本换行标记
     */
    private void drawTTDTextBreak(int x, int y, float proportion) {
		// Only x moves here. The vertical position is left unchanged.
		int x_new = x - (int) (proportion * 8);
		mGraphics.drawLine(x_new, y + 4, x_new + 8, y + 4);
		mGraphics.drawLine(x_new + 1, y + 3, x_new + 1, y + 3 + 2);
		mGraphics.drawLine(x_new + 2, y + 2, x_new + 2, y + 2 + 4);
	}
}
