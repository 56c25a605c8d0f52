/*
 * Wraps the font-aware drawing surface so that painting can be cut short once its owning scale
 * cache has been disposed. Every overridden drawing, query and state-changing method first calls
 * checkDisposed, which throws the unchecked AbortPaintException when the cache is null or reports
 * itself disposed, and only then forwards to the FontGraphics implementation. Instances are
 * normally built through the four-argument createGraphics factory, which attaches an
 * AndroidGraphics2D delegate for the given canvas and paint and then initialises the base class.
 * The only state shared across calls is the scaleCache reference, which is polled afresh on each
 * call, so a disposal that happens mid-paint takes effect at the next graphics call rather than in
 * the middle of one.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.a.a.h;
import com.android.a.a.r;
import com.android.a.a.x;
import com.android.a.a.ad;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.m;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.c.d;
import com.android.a.a.e.e;
import com.android.a.a.e.w;
import com.android.a.a.e.f;
import com.android.a.a.e.aj;
import com.android.a.a.e.a.b;
import com.android.internal.awt.AndroidGraphics2D;

import emo.commonkit.font.FontGraphics;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Map;

public class ScaleCacheGraphics2D extends FontGraphics {
	
	/**
	 * Cache whose disposal state gates every guarded call; a null value counts the same as a
	 * disposed cache. It is assigned once in the constructor and never reassigned in this class,
	 * and getCopy passes the same reference on, so copies abort at the same moment as the
	 * original.
	 */
	private ScaleCacheAbstract scaleCache;
	
	/**
	 * Stores the cache without checking it and sets no delegate, so a graphics built this way is
	 * not ready to draw. If the cache is already disposed, construction still succeeds and the
	 * first guarded call throws.
	 */
	public ScaleCacheGraphics2D(ScaleCacheAbstract scaleCache) {
		super();
		this.scaleCache = scaleCache;
	}
	
	/**
	 * Runs at the top of each guarded method, before any superclass work, so no drawing or state
	 * change reaches the canvas once the cache is gone. Because it throws instead of returning, a
	 * disposal unwinds the whole paint call chain up to whoever catches AbortPaintException.
	 */
	private void checkDisposed(){
		if(scaleCache == null || scaleCache.isDisposed()) {
			throw new AbortPaintException("强行退出绘制");
		}
	}
	
	/**
	 * Unchecked so it can leave any overridden method, including those whose superclass signatures
	 * declare no exceptions, without changing their signatures. The reason string is passed
	 * straight to RuntimeException as the message.
	 */
	public static class AbortPaintException extends RuntimeException{
		public AbortPaintException(String reason) {
			super(reason);
		}
	}
	
	
	/**
	 * The delegate is attached with setDelegate before init runs, so init already sees the
	 * AndroidGraphics2D built from the same context, canvas and paint. Neither setDelegate nor
	 * init is overridden here, so this factory completes even when the cache is already disposed;
	 * the abort only shows up on the first guarded call afterwards.
	 */
	public static ScaleCacheGraphics2D createGraphics(ScaleCacheAbstract scaleCache, Context context, Canvas canvas, Paint paint) {
		ScaleCacheGraphics2D g2d = new ScaleCacheGraphics2D(scaleCache);
		g2d.setDelegate(AndroidGraphics2D.getInstance(context, canvas, paint));
		g2d.init(context, canvas, paint);
		return g2d;
	}
	
	/**
	 * Check-then-forward is the pattern for nearly every override below: the disposal check comes
	 * first and the arguments are passed to super unchanged, so behaviour while the cache is live
	 * is exactly that of FontGraphics.
	 */
	public void addRenderingHints(Map arg0) {
		checkDisposed();
		super.addRenderingHints(arg0);
	}

	public int anotherLocation(float[] arg0, int arg1, boolean arg2, ArrayList<Integer> arg3) {
		checkDisposed();
		return super.anotherLocation(arg0, arg1, arg2, arg3);
	}

	public void clearRect(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		super.clearRect(arg0, arg1, arg2, arg3);
	}

	public void clip(com.android.a.a.ag arg0) {
		checkDisposed();
		super.clip(arg0);
	}

	public void clipRect(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		super.clipRect(arg0, arg1, arg2, arg3);
	}

	public void copyArea(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		checkDisposed();
		super.copyArea(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	/**
	 * The delegate is obtained through the overridden getDelegate, which performs the disposal
	 * check, and is then cast to q and passed to the single-argument createGraphics rather than
	 * this class's four-argument factory. The gray flag is read through super.getGrayFlag,
	 * skipping a second check, and is copied onto the new graphics so it renders with the same
	 * gray setting as this one.
	 */
	@Override
	public com.android.a.a.p create() {
		FontGraphics fontG = createGraphics((com.android.a.a.q)getDelegate().create());
		fontG.setGrayFlag(super.getGrayFlag());
		return fontG;
	}

	/**
	 * Guarded like drawing calls, so calling disposeView after the cache is disposed throws rather
	 * than silently doing nothing.
	 */
	public void disposeView() {
		checkDisposed();
		super.disposeView();
	}

	public void draw(com.android.a.a.ag arg0) {
		checkDisposed();
		super.draw(arg0);
	}

	public void draw3DRect(int arg0, int arg1, int arg2, int arg3, boolean arg4) {
		checkDisposed();
		super.draw3DRect(arg0, arg1, arg2, arg3, arg4);
	}

	public void drawArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		checkDisposed();
		super.drawArc(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawBitmap(Bitmap arg0, int arg1, int arg2, int arg3, int arg4, Paint arg5) {
		checkDisposed();
		super.drawBitmap(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawBitmap(Bitmap arg0, int arg1, int arg2, Paint arg3) {
		checkDisposed();
		super.drawBitmap(arg0, arg1, arg2, arg3);
	}

	public void drawBytes(byte[] arg0, int arg1, int arg2, int arg3, int arg4) {
		checkDisposed();
		super.drawBytes(arg0, arg1, arg2, arg3, arg4);
	}

	public void drawChars(char[] arg0, int arg1, int arg2, int arg3, int arg4) {
		checkDisposed();
		super.drawChars(arg0, arg1, arg2, arg3, arg4);
	}

	/**
	 * Each script-specific character routine is checked per call, so a long line drawn as several
	 * runs stops at the next run boundary after disposal rather than finishing the line.
	 */
	public void drawCharsInArabFont(char[] arg0, int arg1, int arg2, float arg3, float arg4, float arg5, short arg6, int arg7,
			float arg8) {
		checkDisposed();
		super.drawCharsInArabFont(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
	}

	public void drawCharsInAsianFont(char[] arg0, int arg1, int arg2, float arg3, float arg4, float arg5, float arg6, short arg7,
			int arg8, float arg9) {
		checkDisposed();
		super.drawCharsInAsianFont(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	public void drawCharsInHindiFont(char[] arg0, int arg1, int arg2, float arg3, float arg4, float arg5, float arg6, short arg7,
			int arg8, float arg9) {
		checkDisposed();
		super.drawCharsInHindiFont(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	public void drawCharsInNormalFont(char[] arg0, int arg1, int arg2, float arg3, float arg4, float arg5, float arg6, short arg7,
			int arg8, float arg9) {
		checkDisposed();
		super.drawCharsInNormalFont(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	public void drawComplexChars(int arg0, float arg1, float arg2, float arg3, float arg4, short arg5, int arg6, float arg7) {
		checkDisposed();
		super.drawComplexChars(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}

	public void drawDoubleStrikeThrough(float arg0, float arg1, float arg2, short arg3, boolean arg4, float arg5) {
		checkDisposed();
		super.drawDoubleStrikeThrough(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawDoubleStrikeThrough4Asian(int arg0, int arg1, int arg2, short arg3, float arg4) {
		checkDisposed();
		super.drawDoubleStrikeThrough4Asian(arg0, arg1, arg2, arg3, arg4);
	}

	/**
	 * Only this object's scaleCache is checked; the q graphics passed as the first argument is
	 * forwarded untouched with no disposal check of its own.
	 */
	public void drawEffectChars(com.android.a.a.q arg0, char[] arg1, int arg2, int arg3, int arg4, int arg5, com.android.a.a.k arg6, boolean arg7,
			int arg8, float arg9) {
		checkDisposed();
		super.drawEffectChars(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	public void drawFullwidthSpace(float arg0, float arg1, int arg2, boolean arg3, int arg4, float arg5, float arg6) {
		checkDisposed();
		super.drawFullwidthSpace(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public void drawGlyphVector(com.android.a.a.c.d arg0, float arg1, float arg2) {
		checkDisposed();
		super.drawGlyphVector(arg0, arg1, arg2);
	}

	public void drawImage(com.android.a.a.e.e arg0, f arg1, int arg2, int arg3) {
		checkDisposed();
		super.drawImage(arg0, arg1, arg2, arg3);
	}

	/**
	 * The boolean drawImage overloads throw instead of returning false after disposal, so callers
	 * that poll the return value to wait for image loading never get a false result from a
	 * disposed cache.
	 */
	public boolean drawImage(com.android.a.a.x arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8,
			com.android.a.a.e.w arg9) {
		checkDisposed();
		return super.drawImage(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	public boolean drawImage(com.android.a.a.x arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8,
			com.android.a.a.g arg9, com.android.a.a.e.w arg10) {
		checkDisposed();
		return super.drawImage(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
	}

	public boolean drawImage(com.android.a.a.x arg0, int arg1, int arg2, int arg3, int arg4, com.android.a.a.e.w arg5) {
		checkDisposed();
		return super.drawImage(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public boolean drawImage(com.android.a.a.x arg0, int arg1, int arg2, int arg3, int arg4, com.android.a.a.g arg5, com.android.a.a.e.w arg6) {
		checkDisposed();
		return super.drawImage(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public boolean drawImage(com.android.a.a.x arg0, int arg1, int arg2, com.android.a.a.e.w arg3) {
		checkDisposed();
		return super.drawImage(arg0, arg1, arg2, arg3);
	}

	public boolean drawImage(com.android.a.a.x arg0, int arg1, int arg2, com.android.a.a.g arg3, com.android.a.a.e.w arg4) {
		checkDisposed();
		return super.drawImage(arg0, arg1, arg2, arg3, arg4);
	}

	public boolean drawImage(com.android.a.a.x arg0, com.android.a.a.d.a arg1, com.android.a.a.e.w arg2) {
		checkDisposed();
		return super.drawImage(arg0, arg1, arg2);
	}

	/**
	 * Same gating as the other image calls; the string and float arguments reach the superclass
	 * unchanged.
	 */
	public boolean drawImageDirect(String arg0, com.android.a.a.x arg1, int arg2, int arg3, int arg4, int arg5,
			com.android.a.a.e.w arg6, float arg7, int arg8) {
		checkDisposed();
		return super.drawImageDirect(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
	}

	public void drawLine(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		super.drawLine(arg0, arg1, arg2, arg3);
	}

	public void drawNoBreakSpace(char arg0, float arg1, float arg2, float arg3, short arg4, float arg5) {
		checkDisposed();
		super.drawNoBreakSpace(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawNoBreakSpace0(char arg0, float arg1, float arg2, float arg3, float arg4, short arg5, int arg6, float arg7) {
		checkDisposed();
		super.drawNoBreakSpace0(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}

	public void drawOtherCtrlChar(char arg0, float arg1, float arg2, float arg3, short arg4, float arg5) {
		checkDisposed();
		super.drawOtherCtrlChar(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawOval(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		super.drawOval(arg0, arg1, arg2, arg3);
	}

	public void drawPolygon(com.android.a.a.ad arg0) {
		checkDisposed();
		super.drawPolygon(arg0);
	}

	public void drawPolygon(int[] arg0, int[] arg1, int arg2) {
		checkDisposed();
		super.drawPolygon(arg0, arg1, arg2);
	}

	public void drawPolyline(int[] arg0, int[] arg1, int arg2) {
		checkDisposed();
		super.drawPolyline(arg0, arg1, arg2);
	}

	public void drawRect(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		super.drawRect(arg0, arg1, arg2, arg3);
	}

	public void drawRenderableImage(com.android.a.a.e.a.b arg0, com.android.a.a.d.a arg1) {
		checkDisposed();
		super.drawRenderableImage(arg0, arg1);
	}

	public void drawRenderedImage(com.android.a.a.e.aj arg0, com.android.a.a.d.a arg1) {
		checkDisposed();
		super.drawRenderedImage(arg0, arg1);
	}

	public void drawReturn(float arg0, float arg1, short arg2, boolean arg3, float arg4) {
		checkDisposed();
		super.drawReturn(arg0, arg1, arg2, arg3, arg4);
	}

	public void drawRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		checkDisposed();
		super.drawRoundRect(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawSingleStrikeThrough(float arg0, float arg1, float arg2, short arg3, boolean arg4, float arg5) {
		checkDisposed();
		super.drawSingleStrikeThrough(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawSingleStrikeThrough4Asian(int arg0, int arg1, int arg2, short arg3, float arg4) {
		checkDisposed();
		super.drawSingleStrikeThrough4Asian(arg0, arg1, arg2, arg3, arg4);
	}

	public void drawSomeLine4AutoShap(CharStyle arg0, float arg1, float arg2, float arg3, float arg4, short arg5, float arg6) {
		checkDisposed();
		super.drawSomeLine4AutoShap(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public void drawSpace(float arg0, float arg1, int arg2, boolean arg3, int arg4, float arg5, int arg6, short arg7, float arg8) {
		checkDisposed();
		super.drawSpace(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
	}

	public void drawSpecialReturn(float arg0, float arg1, short arg2, float arg3) {
		checkDisposed();
		super.drawSpecialReturn(arg0, arg1, arg2, arg3);
	}

	public void drawSpecialTextBreak(float arg0, float arg1, short arg2, float arg3) {
		checkDisposed();
		super.drawSpecialTextBreak(arg0, arg1, arg2, arg3);
	}

	public void drawString(String arg0, float arg1, float arg2) {
		checkDisposed();
		super.drawString(arg0, arg1, arg2);
	}

	public void drawString(String arg0, int arg1, int arg2) {
		checkDisposed();
		super.drawString(arg0, arg1, arg2);
	}

	public void drawString(AttributedCharacterIterator arg0, float arg1, float arg2) {
		checkDisposed();
		super.drawString(arg0, arg1, arg2);
	}

	public void drawString(AttributedCharacterIterator arg0, int arg1, int arg2) {
		checkDisposed();
		super.drawString(arg0, arg1, arg2);
	}

	public void drawStringInAsianFont(String arg0, int arg1, int arg2, int arg3, short arg4, float arg5) {
		checkDisposed();
		super.drawStringInAsianFont(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawTab(float arg0, float arg1, float arg2, short arg3, int arg4, float arg5) {
		checkDisposed();
		super.drawTab(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawTextBreak(float arg0, float arg1, short arg2, boolean arg3, float arg4) {
		checkDisposed();
		super.drawTextBreak(arg0, arg1, arg2, arg3, arg4);
	}

	public void drawUnderline(float arg0, float arg1, float arg2, float arg3, int arg4, boolean arg5, boolean arg6, float arg7) {
		checkDisposed();
		super.drawUnderline(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}

	public void drawUnderline(int arg0, int arg1, int arg2, float arg3, float arg4) {
		checkDisposed();
		super.drawUnderline(arg0, arg1, arg2, arg3, arg4);
	}

	public void drawUnderline(int arg0, int arg1, int arg2, float arg3, float arg4, float arg5) {
		checkDisposed();
		super.drawUnderline(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawUnderline(int arg0, int arg1, int arg2, boolean arg3, float arg4) {
		checkDisposed();
		super.drawUnderline(arg0, arg1, arg2, arg3, arg4);
	}

	public void drawUnderline(int arg0, int arg1, int arg2, boolean arg3, float arg4, float arg5) {
		checkDisposed();
		super.drawUnderline(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawUnderline4Input(float arg0, float arg1, float arg2, float arg3, int arg4, boolean arg5, boolean arg6, float arg7,
			boolean arg8)
					{
		checkDisposed();
		super.drawUnderline4Input(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
	}

	public void drawUnderline4SS(float arg0, float arg1, int arg2, boolean arg3, float arg4) {
		checkDisposed();
		super.drawUnderline4SS(arg0, arg1, arg2, arg3, arg4);
	}

	public void drawUnicodeCtrlChar(char arg0, float arg1, float arg2, boolean arg3, boolean arg4, float arg5) {
		checkDisposed();
		super.drawUnicodeCtrlChar(arg0, arg1, arg2, arg3, arg4, arg5);
	}
	
	/**
	 * Both user-canvas line helpers are guarded as well, so lines drawn straight onto the user
	 * canvas stop along with ordinary drawing.
	 */
	public void drawlineUserCanvas(int xpos1, int y1, int xpos2, int y2) {
    	checkDisposed();
    	super.drawlineUserCanvas(xpos1, y1, xpos2, y2);
    }

	public void drawlineUserCanvas0(int x1, int y1, int x2, int y2) {
    	checkDisposed();
    	super.drawlineUserCanvas0(x1, y1, x2, y2);
    }
	
	public void fill(com.android.a.a.ag arg0) {
		checkDisposed();
		super.fill(arg0);
	}

	public void fill3DRect(int arg0, int arg1, int arg2, int arg3, boolean arg4) {
		checkDisposed();
		super.fill3DRect(arg0, arg1, arg2, arg3, arg4);
	}

	public void fillArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		checkDisposed();
		super.fillArc(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void fillOval(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		super.fillOval(arg0, arg1, arg2, arg3);
	}

	public void fillPolygon(com.android.a.a.ad arg0) {
		checkDisposed();
		super.fillPolygon(arg0);
	}

	public void fillPolygon(int[] arg0, int[] arg1, int arg2) {
		checkDisposed();
		super.fillPolygon(arg0, arg1, arg2);
	}

	public void fillRect(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		super.fillRect(arg0, arg1, arg2, arg3);
	}

	public void fillRect4Shading(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		super.fillRect4Shading(arg0, arg1, arg2, arg3);
	}

	public void fillRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		checkDisposed();
		super.fillRoundRect(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	/**
	 * Overridden with an empty body and no disposal check, so calling free on this class never
	 * throws and never reaches the superclass implementation.
	 */
	public void free() {
	}

	/**
	 * Geometry helpers that only compute and return arrays are guarded too, so layout work feeding
	 * a paint pass aborts as soon as the cache goes away, not just the final pixel output.
	 */
	public float[] getAnotherPoint(float arg0, float arg1, float arg2, float arg3, float arg4, float arg5, float[] arg6,
			double arg7, boolean arg8, com.android.a.a.ag arg9) {
		checkDisposed();
		return super.getAnotherPoint(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	public com.android.a.a.g getBackground() {
		checkDisposed();
		return super.getBackground();
	}

	/**
	 * Even plain getters check disposal, so code that only reads the canvas, clip, colour or font
	 * will also get AbortPaintException once the cache is disposed.
	 */
	public Canvas getCanvas() {
		checkDisposed();
		return super.getCanvas();
	}

	public com.android.a.a.ag getClip() {
		checkDisposed();
		return super.getClip();
	}

	public com.android.a.a.ae getClipBounds() {
		checkDisposed();
		return super.getClipBounds();
	}

	public com.android.a.a.ae getClipBounds(com.android.a.a.ae arg0) {
		checkDisposed();
		return super.getClipBounds(arg0);
	}

	public com.android.a.a.ae getClipRect() {
		checkDisposed();
		return super.getClipRect();
	}

	public com.android.a.a.g getColor() {
		checkDisposed();
		return super.getColor();
	}

	public com.android.a.a.h getComposite() {
		checkDisposed();
		return super.getComposite();
	}

	/**
	 * Returns a fresh instance bound to the same cache without checking disposal; no delegate is
	 * attached and init is not called here, unlike the four-argument createGraphics path.
	 */
	public Object getCopy() {
		return new ScaleCacheGraphics2D(scaleCache);
	}

	/**
	 * Because create reaches the delegate through this method, create inherits its disposal check
	 * from here.
	 */
	public com.android.a.a.q getDelegate() {
		checkDisposed();
		return super.getDelegate();
	}

	public com.android.a.a.r getDeviceConfiguration() {
		checkDisposed();
		return super.getDeviceConfiguration();
	}

	public int getDeviceID() {
		checkDisposed();
		return super.getDeviceID();
	}

	public com.android.a.a.k getFont() {
		checkDisposed();
		return super.getFont();
	}

	public CharStyle getFontAttr() {
		checkDisposed();
		return super.getFontAttr();
	}

	public com.android.a.a.m getFontMetrics() {
		checkDisposed();
		return super.getFontMetrics();
	}

	public com.android.a.a.m getFontMetrics(com.android.a.a.k arg0) {
		checkDisposed();
		return super.getFontMetrics(arg0);
	}

	public com.android.a.a.c.a getFontRenderContext() {
		checkDisposed();
		return super.getFontRenderContext();
	}

	/**
	 * A direct super.getGrayFlag call, as create makes, bypasses this check; calls through this
	 * method do not.
	 */
	public boolean getGrayFlag() {
		checkDisposed();
		return super.getGrayFlag();
	}

	public Paint getLineAndroidPaint() {
		checkDisposed();
		return super.getLineAndroidPaint();
	}

	public int getPageOrient() {
		checkDisposed();
		return super.getPageOrient();
	}

	public com.android.a.a.aa getPaint() {
		checkDisposed();
		return super.getPaint();
	}

	public Object getRenderingHint(com.android.a.a.af.a arg0) {
		checkDisposed();
		return super.getRenderingHint(arg0);
	}

	public com.android.a.a.af getRenderingHints() {
		checkDisposed();
		return super.getRenderingHints();
	}

	public String getReplaceFontName() {
		checkDisposed();
		return super.getReplaceFontName();
	}

	public float[] getScaleArray(float[] arg0, float[] arg1, float[] arg2, float arg3, com.android.a.a.ag arg4,
			ArrayList<Integer> arg5) {
		checkDisposed();
		return super.getScaleArray(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public Paint getShadingPaint() {
		checkDisposed();
		return super.getShadingPaint();
	}

	public int getShowType() {
		checkDisposed();
		return super.getShowType();
	}

	public Paint getSpaint() {
		checkDisposed();
		return super.getSpaint();
	}

	public com.android.a.a.ah getStroke() {
		checkDisposed();
		return super.getStroke();
	}

	/**
	 * As an override, this check also runs whenever superclass code calls getThickness through
	 * dynamic dispatch, not only when outside callers do.
	 */
	protected float getThickness(float arg0) {
		checkDisposed();
		return super.getThickness(arg0);
	}

	public com.android.a.a.d.a getTransform() {
		checkDisposed();
		return super.getTransform();
	}

	/**
	 * Throws rather than answering false after disposal, so hit-testing cannot be used to probe a
	 * disposed surface.
	 */
	public boolean hit(com.android.a.a.ae arg0, com.android.a.a.ag arg1, boolean arg2) {
		checkDisposed();
		return super.hit(arg0, arg1, arg2);
	}

	/**
	 * Clip tests are guarded like drawing, so a caller that uses hitClip to skip offscreen work
	 * gets the abort at that test rather than at the draw call.
	 */
	public boolean hitClip(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		return super.hitClip(arg0, arg1, arg2, arg3);
	}

	/**
	 * Protected hooks are guarded like public ones, so superclass code that calls initDeviceID
	 * through dispatch also hits the disposal check.
	 */
	protected void initDeviceID(){
		checkDisposed();
		super.initDeviceID();
	}

	public boolean isPaintAutofitToTextUnderLine() {
		checkDisposed();
		return super.isPaintAutofitToTextUnderLine();
	}

	public boolean isPaintRowCrunode() {
		checkDisposed();
		return super.isPaintRowCrunode();
	}

	public boolean isPaintShading() {
		checkDisposed();
		return super.isPaintShading();
	}

	public boolean isPrintDevice() {
		checkDisposed();
		return super.isPrintDevice();
	}

	public boolean isPrintTable() {
		checkDisposed();
		return super.isPrintTable();
	}

	public boolean isReturnShow() {
		checkDisposed();
		return super.isReturnShow();
	}

	public boolean isShowDashedFrame() {
		checkDisposed();
		return super.isShowDashedFrame();
	}

	public boolean isSpaceShow() {
		checkDisposed();
		return super.isSpaceShow();
	}

	public boolean isTabShow() {
		checkDisposed();
		return super.isTabShow();
	}

	public void mapSpecialFont(char[] arg0, int arg1, boolean arg2) {
		checkDisposed();
		super.mapSpecialFont(arg0, arg1, arg2);
	}

	/**
	 * The two ArrayList arguments go to the superclass unchanged; after disposal nothing is added
	 * to them because the throw comes first.
	 */
	public float[] parseShape(com.android.a.a.ag arg0, float[] arg1, ArrayList<Integer> arg2, ArrayList<Integer> arg3) {
		checkDisposed();
		return super.parseShape(arg0, arg1, arg2, arg3);
	}

	/**
	 * The transform mutators (rotate, scale, shear, translate, transform, setTransform) are all
	 * guarded, so after disposal the current transform is left as it was when the exception was
	 * thrown.
	 */
	public void rotate(double arg0) {
		checkDisposed();
		super.rotate(arg0);
	}

	public void rotate(double arg0, double arg1, double arg2) {
		checkDisposed();
		super.rotate(arg0, arg1, arg2);
	}

	public void scale(double arg0, double arg1) {
		checkDisposed();
		super.scale(arg0, arg1);
	}

	public void setBackground(com.android.a.a.g arg0) {
		checkDisposed();
		super.setBackground(arg0);
	}

	public void setBorderPaint(com.android.a.a.aa arg0) {
		checkDisposed();
		super.setBorderPaint(arg0);
	}

	public void setCharDirection(byte arg0) {
		checkDisposed();
		super.setCharDirection(arg0);
	}

	public void setClip(int arg0, int arg1, int arg2, int arg3) {
		checkDisposed();
		super.setClip(arg0, arg1, arg2, arg3);
	}

	public void setClip(com.android.a.a.ag arg0) {
		checkDisposed();
		super.setClip(arg0);
	}

	public void setColor(com.android.a.a.g arg0) {
		checkDisposed();
		super.setColor(arg0);
	}

	public void setComposite(com.android.a.a.h arg0) {
		checkDisposed();
		super.setComposite(arg0);
	}

	/**
	 * Setters are guarded as well, so configuration done after disposal fails loudly instead of
	 * changing state on an unusable surface.
	 */
	public void setDeviceID(int arg0) {
		checkDisposed();
		super.setDeviceID(arg0);
	}

	public void setEsealColor(com.android.a.a.g arg0) {
		checkDisposed();
		super.setEsealColor(arg0);
	}

	public void setFont(com.android.a.a.k arg0) {
		checkDisposed();
		super.setFont(arg0);
	}

	public void setFont(com.android.a.a.k arg0, CharStyle arg1) {
		checkDisposed();
		super.setFont(arg0, arg1);
	}

	public void setFontAttrs(CharStyle arg0) {
		checkDisposed();
		super.setFontAttrs(arg0);
	}

	/**
	 * This guarded setter applies only to this instance; create copies the flag to the new
	 * graphics by calling setGrayFlag on that object, not here.
	 */
	public void setGrayFlag(boolean arg0) {
		checkDisposed();
		super.setGrayFlag(arg0);
	}

	public void setIsPrintTable(boolean arg0) {
		checkDisposed();
		super.setIsPrintTable(arg0);
	}

	public void setLeafDir(byte arg0) {
		checkDisposed();
		super.setLeafDir(arg0);
	}

	public void setNeedF0(boolean arg0) {
		checkDisposed();
		super.setNeedF0(arg0);
	}

	public void setPageOrient(int arg0) {
		checkDisposed();
		super.setPageOrient(arg0);
	}

	public void setPaint(com.android.a.a.aa arg0) {
		checkDisposed();
		super.setPaint(arg0);
	}

	public void setPaintAutofitToTextUnderLine(boolean arg0) {
		checkDisposed();
		super.setPaintAutofitToTextUnderLine(arg0);
	}

	public void setPaintMode() {
		checkDisposed();
		super.setPaintMode();
	}

	public void setPaintRowCrunode(boolean arg0) {
		checkDisposed();
		super.setPaintRowCrunode(arg0);
	}

	public void setPaintShading(boolean arg0) {
		checkDisposed();
		super.setPaintShading(arg0);
	}

	/**
	 * Rendering hints, whether set one at a time or from a Map, are forwarded only while the cache
	 * is live.
	 */
	public void setRenderingHint(com.android.a.a.af.a arg0, Object arg1) {
		checkDisposed();
		super.setRenderingHint(arg0, arg1);
	}

	public void setRenderingHints(Map arg0) {
		checkDisposed();
		super.setRenderingHints(arg0);
	}

	public void setReplaceFontName(String arg0) {
		checkDisposed();
		super.setReplaceFontName(arg0);
	}

	public void setShowDashedFrame(boolean arg0) {
		checkDisposed();
		super.setShowDashedFrame(arg0);
	}

	public void setShowFormatMark(boolean arg0, boolean arg1, boolean arg2) {
		checkDisposed();
		super.setShowFormatMark(arg0, arg1, arg2);
	}

	public void setShowType(int arg0) {
		checkDisposed();
		super.setShowType(arg0);
	}

	public void setSpaint(Paint arg0) {
		checkDisposed();
		super.setSpaint(arg0);
	}

	public void setStroke(com.android.a.a.ah arg0) {
		checkDisposed();
		super.setStroke(arg0);
	}

	public void setTextEffectAttrs(ElementDecoration arg0) {
		checkDisposed();
		super.setTextEffectAttrs(arg0);
	}

	/**
	 * Replacing the whole transform is gated the same way as the incremental transform calls
	 * above.
	 */
	public void setTransform(com.android.a.a.d.a arg0) {
		checkDisposed();
		super.setTransform(arg0);
	}

	public void setXORMode(com.android.a.a.g arg0) {
		checkDisposed();
		super.setXORMode(arg0);
	}

	public void shear(double arg0, double arg1) {
		checkDisposed();
		super.shear(arg0, arg1);
	}

	public void transform(com.android.a.a.d.a arg0) {
		checkDisposed();
		super.transform(arg0);
	}

	/**
	 * The double and int translate overloads are each guarded separately, so whichever one the
	 * caller picks goes through the same disposal check.
	 */
	public void translate(double arg0, double arg1) {
		checkDisposed();
		super.translate(arg0, arg1);
	}

	public void translate(int arg0, int arg1) {
		checkDisposed();
		super.translate(arg0, arg1);
	}

}
