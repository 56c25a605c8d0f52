package app.table.view.node;

import emo.simpletext.control.STWord;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;

/**
 * Holds the layout rules for one table: lookups by row or position, spans, and measuring.
 */
public interface LayoutStrategy {

	// 获取指定区域的span
	float getSpan(boolean isColSpan, byte areaType);

	RowView getRowAt(int rowIndex);

	CellView getCellAt(long position);

	void setValid(boolean valid);

	LayoutView locateView(TableView tableView, long startPos, boolean isDrawLeft);

	/**
	 * Positions passed as longs are document offsets; the operation code says how the range
	 * changed.
	 */
	void updateRange(long offset, long end, int operation);

	void updateCells(CellView updatedCell, int index, LayoutView[] preRows, LayoutView[] fllowRows, int operation);

	boolean isValid();

	/**
	 * Takes a float array and returns one, so callers must use the returned array.
	 */
	float[] adjust(float[] floats);

	float getOuterSpan(boolean isColSpan, byte areaType);

	CellView getCellBefore(long offset);

	TableView getTableView();

	float getTotalHeight();

	TableModel getModel();

	TableView findView(long offset, TableModel table, Document2 doc);

	TableView getViewOf(FollowView fv);

	/**
	 * Measures a cell's height against the height still available.
	 */
	float measureCell(CellView cell, float availHeight);

	boolean hasContent();

	STWord getWord();

	ViewFactory getFactory();

	float getMaxWidth();

	float getMinWidth();

	boolean isComplete();

	byte getMode();

	boolean isLocked();

	short getFlags();

	boolean isDone();

	/** Whether the strategy has been released (its shared layout state dropped). */
	boolean isDisposed();

	/** Whether cells are laid out at their preferred sizes (auto-fit, not fixed width); see FlowTableStrategy. */
	boolean isCollapsing();

	/** The table's right margin span (FTView.getTableX adds it when it places a right-aligned table). */
	float getRightSpan();

	/** Whether the table is split into more than one part (its master view has a following part). */
	boolean isSplit();

}
