/*
 * A layout view for a floating object in a page layout: it holds the object, its transform and
 * object bounds, a column and row index, and a LayoutInfo with its placement settings. Its x and y
 * can be read relative or absolute and set either way, and it paints itself through an STWord and
 * a PaintContext with a left inset.
 */
package emo.i.i.layout;

import android.graphics.Canvas;

import emo.commonkit.font.FontGraphics;
import emo.doc.model.Document2;
import emo.simpletext.control.STWord;

/**
 *
 * 版面布局中浮动子对象的对象，包含浮动对象的相关属性信息
 */
public interface LayoutItem extends LayoutView {
	public void paint(STWord word, Canvas canvas, FontGraphics g, PaintContext context, float leftInset);
	public float getX(boolean absolute);
	public float getY(boolean absolute);
	public void setXY(float x, float y, boolean relAbs);
	public void setXY(com.android.a.a.d.n xy, float objPageWidth, float margin);
	public com.android.a.a.d.p.b getObjBounds();
	public void setTransform(com.android.a.a.d.n tr);
	public com.android.a.a.d.n getTransform();
	public float getObjViewMargin(byte ratioType);
	public Object getObject();
	public void setObject(Object object);
	public boolean isAlive(Document2 doc);
	public void setCol(int col);
	public int getCol();
	public void setRow(int row);
	public int getRow();
	public byte getRelativeDiff();
	public LayoutInfo getInfo();
	
	public void setRelativeDiff(byte relative);
		
}
