/*
 * A table row in the layout chain. It holds its RowElement, reports its height, top, bottom and
 * span, and gives its cells by column index. New cells come from addCell, which takes a table
 * element, start and end rows, a minimum-height flag and a break type. Merge information is
 * attached through setMergeInfo.
 */
package app.table.view.node;

import app.table.model.MergeInfo;
import app.table.model.RowElement;
import app.table.model.TableElement;
import emo.doc.model.Document2;

public interface RowView extends FollowView {
	
	boolean hasBorder(byte side);

	public RowElement getRowElement();

	public CellView addCell(TableElement info, RowElement start, RowElement end, boolean minHeight, short breakType);
	
	float getRowHeight();

	float getRowTop();

	float getRowBottom();

	public float getRowSpan();

	@Override
	int getChildCount();

	@Override
	public void invalidateTree(boolean needLayout);

	@Override
	int getType1();

	@Override
	public long getEndOffset(Document2 doc);

	@Override
	public boolean containPosition(long position, boolean isStart);

	public boolean isLastRow();

	@Override
	public float getLayoutSpan(byte byte1);

	public int getCellCount();

	/**
	 * col is a column index, counted alongside getCellCount.
	 */
	public CellView getCell(int col);

	public void setMergeInfo(MergeInfo minfo);

	boolean isRowHidden();

	/** True for a table heading row (a row repeated at the top of each page). */
	boolean isHeaderRow();

	@Override
	TableView getTableView();

	@Override
	boolean isInvalide0();

	@Override
	void setInvalidate(boolean needLayout, boolean repaint);

	@Override
	void setLagPaint(boolean lagPaint);
	
	@Override
	boolean isHidden();

	@Override
	FollowView getNextFollow();

}
