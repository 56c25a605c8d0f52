/*
 * Measures text with an Android Paint built from a font spec and reports font metrics as ints. The
 * constructor picks a typeface from FontCache, fakes bold or italic when that typeface lacks the
 * requested style, and records ascent, descent and leading at the paint's size. Sizes under 100
 * are painted at 100 times their size, and the metric getters and width methods divide back.
 * Widths are also multiplied by the horizontal scale of the font's transform.
 */
package emo.commonkit.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.d.a;

public class PaintFontMetrics extends  com.android.a.a.m {

	/** 支持对小字号做特别基准缩放 */
	private boolean scaled;
	/** 字体因子，放大后计算 */
	private float smallTextScale;

	public Paint paint;

	/** 字体 */
	private com.android.a.a.k font;
	private float ascent;
	private float descent;
	private float leading;
	private float maxAdvance;
	private float maxAscent;
	private float maxDescent;

	/**
	 * 宽度水平拉伸
	 */
	private float widthScale = 1.0F;

	/**
	 * 高度竖直拉伸
	 */
	private float heightScale = 1.0F;

	/**
	 * 字符宽度缓冲区,减少临时对象产生
	 */
	private float[] charWidthBuffer;

	/** 字符间隔数组 */
	private int[] widths;

	
	public PaintFontMetrics(com.android.a.a.k fontSpec) {
		super(fontSpec);
		smallTextScale = 100;
		scaled = false;
		charWidthBuffer = new float[1];
		this.font = fontSpec;
		paint = new Paint();

		float fontSizeAbs = Math.abs(fontSpec.getSize2D());
		float actualSize = fontSizeAbs;

		// Small sizes are measured enlarged for precision: size 12 paints at 1200, a raw width of
		// 600 is returned as 600 / 100 = 6, and size 100 or more is painted as is.
		if (actualSize < 100) {
			actualSize *= smallTextScale;
			scaled = true;
		}
		paint.setTextSize(actualSize);
		int requiredStyle = fontSpec.getStyle();
		Typeface baseFace = FontCache.getTypeface(fontSpec.getFamilyName(),
				requiredStyle);
		paint.setTypeface(baseFace);
		int appliedStyle = baseFace.getStyle();
		// When the typeface's own style differs from the requested one, the typeface's style picks
		// the fake: 1 (bold) sets fake bold, 3 (bold italic) sets fake bold and a -0.2 skew, 2
		// (italic) sets the skew only.
		if (requiredStyle != appliedStyle) {
			if (appliedStyle == 1) {
				paint.setFakeBoldText(true);
			} else if (appliedStyle == 3) {
				paint.setFakeBoldText(true);
				paint.setTextSkewX(-0.2f);
			} else if (appliedStyle == 2) {
				paint.setTextSkewX(-0.2f);
			}
		}

		// Paint.ascent() is negative above the baseline, so it is negated to keep a positive
		// distance like descent.
		ascent = -paint.ascent();
		descent = paint.descent();
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		leading = metrics.leading;

		com.android.a.a.d.a mode = fontSpec.getTransform();
		// Only a non-identity transform changes the stretch factors; widthScale multiplies every
		// width below.
		if (!mode.isIdentity()) {

			widthScale = (float) mode.getScaleX();
			heightScale = (float) mode.getScaleY();
		}

		this.maxAscent = ascent;
		this.maxDescent = descent;
	}

	private float measureCharWidth(char c) {
		char[] chars = new char[] { c };
		charWidthBuffer[0] = 0.0f;
		paint.getTextWidths(chars, 0, 1, charWidthBuffer);

		charWidthBuffer[0] = scaled ? charWidthBuffer[0] / smallTextScale : charWidthBuffer[0];
		return charWidthBuffer[0];
	}
	
	private float measureTextWidth(char[] text) {
		// Only size and typeface are copied, so the fake bold and skew set in the constructor do
		// not affect this width.
		TextPaint tempPaint = new TextPaint();
		tempPaint.setTextSize(paint.getTextSize());
		tempPaint.setTypeface(paint.getTypeface());

		float ret = tempPaint.measureText(String.valueOf(text));

		ret = scaled ? ret/smallTextScale : ret;

		return ret;
	}

	public int measureCharsWidth(char[] text) {
		return (int) (measureTextWidth(text) * widthScale);
	}

	@Override
	public int charWidth(char ch) {
		return (int) (measureCharWidth(ch) * widthScale);
	}

	@Override
	public int charWidth(int ch) {
		return (int) (measureCharWidth((char) ch) * widthScale);
	}

	@Override
	public int getAscent() {
		return (int) (scaled ? ascent / smallTextScale : ascent);
	}

	@Override
	public int getDescent() {
		return (int) (scaled ? descent / smallTextScale : descent);
	}

	@Override
	public int getLeading() {
		return (int) (scaled ? leading / smallTextScale : leading);
	}

	@Override
	public int getMaxAdvance() {
		return (int) (scaled ? maxAdvance / smallTextScale : maxAdvance);
	}

	@Override
	public int getMaxAscent() {
		return (int) (scaled ? maxAscent / smallTextScale : maxAscent);
	}

	@Override
	public int getMaxDescent() {
		return (int) (scaled ? maxDescent / smallTextScale : maxDescent);
	}

	@Override
	public int[] getWidths() {
		return this.widths;
	}

	@Override
	public int stringWidth(String str) {
		int result = 0;
		// Each character's width is truncated before summing, so three characters of 6.7 each give
		// 18, not 20.
		for (int i = 0; i < str.length(); i++) {
			result += charWidth(str.charAt(i));
		}
		return result;
	}
}
