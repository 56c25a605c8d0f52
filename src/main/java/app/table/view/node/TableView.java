/*
 * A table part in the layout tree that is both a FollowView and a LayoutItem. It reaches its
 * TableModel, its rows by index, its border and its strategy. It also tells whether it is the
 * master view, a fragment, an inner table or disposed. updateStructure rebuilds it from a document
 * event against a root view and view type, and updateViewByOffset updates it from an array of
 * positions.
 */
package app.table.view.node;

import emo.commonkit.border.Recyclable;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;

public interface TableView extends FollowView , LayoutItem{

	int getLineViewCount();

	RowView getRowView(int index);

	TableModel getTable();

	Recyclable getFTBorder();

	@Override
	int getChildCount();

	@Override
	LayoutView getChildView(long offset, boolean isLast);

	@Override
	long getStartOffset(Document2 doc);

	@Override
	float getLayoutLocation(byte byte1);

	@Override
	float getLayoutSpan(byte byte1);

	@Override
	float getBorderSize(byte byte1);

	/**
	 * Returns a TableModel just as getTable does.
	 */
	TableModel getInfo();

	boolean isWrap();

	public boolean isMasterView();

	short getTableDirection();
	
	boolean isContainsKeepSamePageWidthNextPara();

	float getLeftIndent();

	@Override
	FollowView getPreFollow();

	@Override
	FollowView getNextFollow();

	boolean isInnerTable();

	void updateStructure(DocumentEvent event, RootView master, int viewType);

	// 返回当前整个view的宽度
	float getWindowWidth();

	@Override
	void setLagPaint(boolean isLagPaint);
	
	void updateViewByOffset(long[] positions, Document2 doc);
	
	@Override
	LayoutStrategy getStrategy();

	float getTableLeftSpan();
	
	@Override
	boolean isFrag();

	public boolean isDispose();
	
	boolean needBackLayout();

	/** The height still free for layout on the page this table part lies on. */
	float getCanlayHeight();
}
