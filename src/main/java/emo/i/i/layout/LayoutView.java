/*
 * A node of the layout tree, tying a rectangle (from BoundsProvider, with setters added here) to a
 * paragraph of a document. Nodes link to a parent, a child, and previous and next views, and
 * isFrag and getNextFrag let a view be followed through its fragments. dolayout lays a node out
 * with a LayoutEngine, paint draws it with a PaintContext and a measure value, and viewToModel and
 * modelToView turn points into document offsets and back. Insets, borders and a shading sit around
 * the content.
 */
package emo.i.i.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.a.a.aa;

import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;

public interface LayoutView extends BoundsProvider {

	public void setInvalidate(boolean v);

	public boolean isInvalidate();

	public void setParent(LayoutView parent);

	public LayoutView getParent();

	public LayoutView getChildView();

	public void setChildView(LayoutView child);

	public short getDirection();

	public void setDirection(short newVal);

	public void setElement(Paragraph elem);

	public void changedUpdate(DocumentEvent e);

	public LayoutView getNextView();

	public void setNextView(LayoutView newVal);

	public LayoutView getPreView();

	public void setPreView(LayoutView newVal);

	/**
	 * The engine parameter is named parent but is the LayoutEngine doing the work, not the parent
	 * view kept by setParent; the laid-out LayoutView is returned to the caller.
	 */
	public LayoutView dolayout(float width, float height, float sy, float ey,
			LayoutEngine parent);

	public void paint(Canvas g, FontGraphics gh, PaintContext engine, float x,
			float y, float measure);

	/**
	 * Returns a document offset as a long; nBot is an array, which lets the implementer hand a
	 * boolean back besides that offset.
	 */
	public long viewToModel(float p0, float b,
			boolean[] nBot, boolean verticalX);

	public int getChildCount();

	public LayoutView getChildView(long rootx);

	public LayoutView getChildView(long offset, boolean after);
	
	public ViewBounds modelToView(long pos, boolean truthover, ViewBounds a);

	public ViewBounds modelToView(long pos, ViewBounds doc, boolean truthover,ViewBounds a);

	public boolean isFrag();

	public LayoutView getNextFrag();

	/**
	 * RootView is a separate interface, not a LayoutView; from it, getRootView leads back to the
	 * top LayoutView.
	 */
	public RootView getRoot();

	public View getContainer();

	public void close();

	public void appendChild(LayoutView comp);

	public boolean layoutContains(float x, float y);

	public void deleteChild(LayoutView comp, boolean reserv);

	/**
	 * getElemStart and getElemEnd, like getStartOffset and getEndOffset, resolve offsets as longs
	 * against the document passed in.
	 */
	public long getElemStart(Document2 doc);

	public long getElemEnd(Document2 doc);

	/**
	 * 
	 * @param offset
	 *            位置信息
	 * @param rightOfset
	 *            是否偏右
	 * @return
	 */
	public boolean containPosition(long offset, boolean rightOfset);

	/**
	 * 当前视图是否为内嵌视图
	 * 
	 * @return
	 */
	public boolean isInline();

	public long getPosStepCoord(long p0, boolean b, boolean useRoot,
			boolean[] nBot, boolean verticalX);

	public long getPosStepOffset(long p0, boolean b, boolean useRoot,
			boolean[] nBot, boolean verticalX);

	public Paragraph getElement();

	public void insertChild(LayoutView comp, LayoutView before);

	public int getType();

	public Document2 getDocument();

	public long getStartOffset(Document2 doc);

	public long getEndOffset(Document2 doc);

	public float getRightInset();

	public boolean isHidden();

	public void setHidden(boolean newVal);

	public LayoutView getLastChild();

	/**
	 * Returns a BoundsProvider even though the view is one itself, whereas getViewBounds takes a
	 * ViewBounds argument.
	 */
	public BoundsProvider getBounds();

	public ViewBounds getViewBounds(ViewBounds ba);

	public void setBounds(float a, float b, float c, float d);

	public long getNextVisualPosition(long offset, boolean b, boolean[] nBot,
			byte direction, float x, float x2, boolean ignoreSpace,
			boolean skipHidden);

	public Recyclable getBorder();

	/**
	 * 获取该版面元素对象超出上版面范围距离，向左或右是正值
	 */
	public float getAdjustPosition();

    /**
     * 获取左内边距。
     * @return 左内边距
     */
	public float getLeftInset();

	public void setX(float x1);

	/**
	 * Redeclared from BoundsProvider so it sits beside setX; the override adds no new contract.
	 */
	@Override
	public float getX();

	public void setY(float x1);

	@Override
	public float getY();

	public void setLocation(float i, float j);

	public void setWidth(float w);

	public void setHeight(float x1);

	@Override
	public float getWidth();

	@Override
	public float getHeight();

	public void setSize(float w, float h);

	public boolean isInPaintArea(float clipx, float y, float w, float h);

    public float getLayoutSpan(byte type);

    public float getLayoutLocation(byte type);

    public float getAlignment(int vertical);

    /**
     * 获取上内边距。
     *
     * @return 上内边距
     */
	public float getTopInset();

	public float getBottomInset();

	public void setRightInset(float rightInset);

	public void setLeftInset(float leftInset);

	public void dispose();

	public float getBorderSize(byte pos);

	public void setBottomInset(float f);

	public void setTopInset(float i);

    /**
     * 获取背景
     * @return the background
     */
    aa getShading();
}
