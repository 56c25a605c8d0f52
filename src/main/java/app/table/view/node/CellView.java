/*
 * Describes a laid-out table cell, which is a FollowView and also an inset layout node. A cell
 * links to its row, to the previous cell and to the table view, and it reports four border widths,
 * its spacings, insets, vertical alignment and content height. Layout requests go through its
 * LayoutStrategy and the invalidateTree overloads. getParent has a default body that returns
 * getRow, so moving up the layout tree from a cell always reaches its RowView.
 */
package app.table.view.node;

import emo.style.BorderStyle;
import emo.interfacekit.table.RowList;
import emo.wp.table.model.CellFormat;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.LayoutView;

import java.util.List;

public interface CellView extends FollowView, InsetLayoutNode {

	void layoutAll(DocumentEvent event);

	LayoutView findChildAtPosition(long offset, boolean isLast);

	void setInnerTop(float paintLocation);

	ElementContainer getCellInfo();
	
	float getBorderTop();
	float getBorderBottom();
	float getBorderLeft();
	float getBorderRight();
	
	boolean isSelected();
	
	RowList getTableCell();
	
	RowList getCellInset();

	@Override
	default LayoutView getParent() {
		// An implementation that overrides getRow changes what getParent reports as well.
		return getRow();
	}

	@Override
	int getType1();

	@Override
	float getLayoutSpan(byte axisId);
	@Override
	float getBorderSize(byte border);
	
	@Override
	float getTopInset();

	@Override
	TableView getTableView();

	@Override
	FollowView getPreFollow();

	@Override
	FollowView getNextFollow();

	RowView getRow();

	CellView getPrevCell();

	BorderStyle getCellStyle();
	
	boolean isVertical();

	boolean isFirstCell();

	void updateBorders(BorderStyle border, boolean b, RowElement pre, RowElement next, RowElement last, short head);
	
	@Override
	long getStartOffset(Document2 doc);

	@Override
	long getElemStart(Document2 doc);

	@Override
	long getElemEnd(Document2 doc);

	@Override
	LayoutStrategy getStrategy();

	/**
	 * The two-flag form sits next to a three-flag form with an extra strategy flag.
	 */
	@Override
	void invalidateTree(boolean cal,boolean mark);

	ViewBounds getContentBounds(ViewBounds r, float border2);

	@Override
	void invalidateTree(boolean cal,boolean mark, boolean strategy);

	List collectItems(List cList);

	@Override
	boolean isFrag();
	
	@Override
	boolean isHidden();

	boolean isMerged();

	byte getVerticalAlign();

	@Override
	float getContentHeight();

	/**
	 * Sets the value that getContentHeight reports.
	 */
	void setContentHeight(float height);

	emo.table.model.CellAttrModel getCellProperties();

	// Members that TableCellView2 declares with @Override for this interface.
	long findNextVisualPosition(long pos, boolean forward, boolean[] b, byte direction, float tx, float ty,
			boolean end, boolean multi);

	void addRowTransforms(List<emo.i.i.layout.LayoutItem> items);

	/**
	 * The return type is emo.table.view.RowView, a different type from the RowView that getRow
	 * returns.
	 */
	emo.table.view.RowView getRowView();

	boolean isFlagSetNine();

	float getTopSpacing();

	float getBottomSpacing();

	float getRightSpacing();

	float getBottomInset2();

	boolean isCollapsedRow();

}
