/*
 * Holds the drawing state of a metafile device context: background and text settings, the current
 * GDI pen, brush, font and palette, stroke, paint, path and clip objects, window and viewport
 * mapping, and the current pen position. The adjust methods return coordinates unchanged.
 * getViewport and getWindow fall back to the header's bounds and frame when an origin or size is
 * unset. clone gives the copy its own clip, GDI objects, transforms and window and viewport
 * values.
 */
package emo.commonkit.image.plugin.emf;

import com.android.a.a.j;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.g;
import com.android.a.a.d.c;
import com.android.a.a.d.i;
import com.android.a.a.d.a;
import com.android.a.a.aa;

import emo.commonkit.image.plugin.wmf.BasicBrush;
import emo.commonkit.image.plugin.wmf.BasicFont;
import emo.commonkit.image.plugin.wmf.BasicPen;
import emo.commonkit.image.plugin.wmf.GdiPalette;
import emo.commonkit.image.plugin.wmf.IDCEnvironment;
import emo.commonkit.image.plugin.wmf.MFHeader;

public final class DCEnvironment implements IDCEnvironment, Cloneable
{
	/* 图元、MF参数 */
	protected int bkMode = 2;
	protected g bkColor;
	protected int polyFillMode;
	protected int rop2Mode;
	protected int stretchBltMode;
	protected int textAlign;
	protected g textColor;
	
	/* 文件头 */
	protected MFHeader header;

	/* WMF创建的笔、刷、字体 */
	protected BasicPen gdiPen;
	protected BasicBrush gdiBrush;
	protected BasicFont gdiFont;
	protected GdiPalette gdiPalette;
	
	/* 绘图参数 */
	protected ah stroke;
	protected aa paint;
	protected i path;
	protected boolean useCreatePen;
	protected a transform_g2;
	protected a pathTransform;
	protected c clip;
	
	/* 变换参数 */
	protected int mapMode;
	protected ac windowOrigin = null;
	protected ac viewportOrigin = null;
	protected j windowSize = null;
	protected j viewportSize = null;
	protected double mapXRate = 1;
	protected double mapYRate = 1;
	/** 副镜像 **/
	protected int scaleMode;
	protected ae mfBounds;// MF坐标边界(画布坐标?)
	protected ae mfFrame;// MF在原创作环境下的坐标边界(窗口变换和副镜像后的坐标边界，MF直接使用可以不作变换)
	
	protected int meterLimit;
	
	/* 线绘制方向 */
	protected int arcDirection = 1;
	public int windingRule;
	public int lastX, lastY;
	
	DCEnvironment()
	{
	}
	
	/* 变换后的设备坐标 */
	public int adjustX(int x)
	{
		return x;
	}
	
	public int adjustY(int y)
	{
		return y;
	}
	
	public double adjustY_(int y)
	{
		return y;
	}
	
	public double adjustX_(int x)
	{
		return x;
	}
	
	public ae getViewport()
	{
		// The header fallback applies when either value is null, so header must be set by then.
		if(viewportOrigin == null || viewportSize == null) return header.getMFBounds();
		return new ae(viewportOrigin, viewportSize);
	}
	
	public ae getWindow()
	{
		if(windowOrigin == null || windowSize == null) return header.getMFFrame();
		return new ae(windowOrigin, windowSize);
	}

	/**
	 * Flat list of pairs: each even index holds a color to match and the next index its
	 * replacement.
	 */
	private g[] changeColor;
	
	public g[] getChangeColor()
	{
		return changeColor;
	}

	public void setChangeColor(g[] changeColor)
	{
		this.changeColor = changeColor;
	}

	public g changeColor(g color)
	{
		g[] colorMap = getChangeColor();
		if(colorMap != null)
		{
			int len = colorMap.length;
			// Steps by two, and the first match wins: with [red, blue, green, white], green
			// becomes white. With no map or no match the input comes back unchanged; with a map
			// present, color must be non-null.
			for(int i = 0;i < len;i += 2)
			{
				if(color.equals(colorMap[i]))
				{
					return colorMap[i + 1];
				}
			}
		}
		return color;
	}
	
	public g getBKColor()
	{
		return bkColor;
	}
	
	public int getBKMode()
	{
		return bkMode;
	}
	
	public BasicBrush getCurrentBrush()
	{
		return gdiBrush;
	}
	
	public ac getCurrentPos() 
	{
		// Builds a new ac from lastX and lastY on each call.
		return new ac(lastX,lastY);
	}
	
	public int getTextAlign()
	{
		return textAlign;
	}
	
	public g getTextColor()
	{
		return textColor;
	}
	
	/**
	 * Only records the position that getCurrentPos later reports.
	 */
	public void moveTo(int x, int y)
	{
		lastX = x;
		lastY = y;
	}
	
	public void setCurrentFont(BasicFont newFont)
	{
		
	}
	
	public void setCurrentPen(BasicPen newPen)
	{
		
	}
	
	public DCEnvironment clone()
	{
		try
		{
			// The shallow copy shares primitives and references such as bkColor, stroke, paint and
			// header; the steps below replace the shared references one by one.
			DCEnvironment env = (DCEnvironment) super.clone();
			
			if(clip != null)
				env.clip = new c(new i(clip));
			if(gdiBrush != null)
				env.gdiBrush = gdiBrush.clone();
			if(gdiFont != null)
				env.gdiFont = gdiFont.clone();
			if(gdiPalette != null)
				env.gdiPalette = gdiPalette.clone();
			if(gdiPen != null)
				env.gdiPen = gdiPen.clone();
			env.transform_g2 = (a) transform_g2.clone();
			// The copy's mfBounds and mfFrame come from the header, not from this object's own
			// fields.
			if(header != null)
			{
				env.mfBounds = (ae) header.getMFBounds().clone();
				env.mfFrame = (ae) header.getMFFrame().clone();
			}
			if(pathTransform != null)
				env.pathTransform = (a) pathTransform.clone();
			if(path != null)
				path = new i(path);
			if(windowOrigin != null)
				env.windowOrigin = new ac(windowOrigin);
			if(viewportOrigin != null)
				env.viewportOrigin = new ac(viewportOrigin);
			if(windowSize != null)
				env.windowSize = new j(windowSize);
			if(viewportSize != null)
				env.viewportSize = new j(viewportSize);
			return env;
		}
		catch(CloneNotSupportedException e)
		{
			// Unreachable in practice because the class implements Cloneable.
			return null;
		}
	}
}
