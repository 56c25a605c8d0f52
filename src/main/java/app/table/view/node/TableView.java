package app.table.view.node;

import emo.commonkit.border.Recyclable;
import app.table.model.TableModel;
import emo.wp.text.document.Document;
import emo.wp.text.document.DocumentEvent;
import emo.wp.text.view.LayoutItem;
import emo.wp.text.view.LayoutView;
import emo.wp.text.view.RootView;

/**
 * Root layout node of a table; it may be one fragment of a table split over pages.
 */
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
	long getStartOffset(Document doc);

	@Override
	float getLayoutLocation(byte byte1);

	@Override
	float getLayoutSpan(byte byte1);

	@Override
	float getBorderSize(byte byte1);

	TableModel getInfo();

	boolean isWrap();

	/**
	 * Tells the master view apart from continuation fragments.
	 */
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
	
	/**
	 * The positions are document offsets whose views need updating.
	 */
	void updateViewByOffset(long[] positions, Document doc);
	
	@Override
	LayoutStrategy getStrategy();

	float getTableLeftSpan();
	
	@Override
	boolean isFrag();

	public boolean isDispose();
	
	boolean needBackLayout();
}
