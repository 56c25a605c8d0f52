/*
 * Describes a placed sheet object. It gives the object's position both in pixels (left, top,
 * width, height) and as a cell (row, column), along with its z-order, visibility, lock state,
 * style, owner and bounds. The getFormula default returns getShape, so implementers supply only
 * getShape.
 */
package emo.book.model;

import emo.style.CellSpan;

import java.util.Vector;
import emo.ss1.cell.CellRegion;

public abstract interface ObjectProperties{

	
	/** The formula the object applies over its cells (FormulaRegion's @Override getShape names it). */
	public abstract ValueWrapper getShape();

	
	/**
	 * Takes an int, while getShape returns a ValueWrapper, so the two are not a matching getter
	 * and setter.
	 */
	public abstract void setShape(int shape);

	
	public abstract ValueWrapper getBounds();

	
	public abstract CellSpan getPoint();

	
	public abstract void setStyle(SheetView style);

	
	public abstract SheetView getStyle();

	
	public abstract Object getOwner();

	
	public abstract int getZOrder();

	
	public abstract int getLeft();

	
	public abstract void setZOrder(int zOrder);

	
	public abstract void setVisible(boolean visible);

	
	public abstract int getTop();

	
	public abstract void setRange(ValueWrapper range);

	
	public abstract int getHeight();

	
	public abstract int getWidth();

	
	public abstract void reset();

	
	public abstract void setRow(int row);

	
	public abstract void setColumn(int column);

	
	public abstract boolean sameAs(ObjectProperties other);

	
	public abstract int getRow();

	
	public abstract int getColumn();

	
	public abstract void setHeight(int height);

	
	public abstract void setWidth(int width);

	
	public abstract void setTop(int top);

	
	public abstract void setLeft(int left);

	
	/**
	 * All cell spans, unlike getPoint, which returns a single span.
	 */
	public abstract Vector<CellSpan> getPoints();

	
	public abstract boolean isLocked();

	/** The formula the object applies over its cells (see getShape). */
	public default ValueWrapper getFormula() {
		return getShape();
	}
}
