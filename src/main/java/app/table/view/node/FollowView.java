/*
 * A layout view chained to the parts before and after it, with its table view, table element
 * model, invalidation flags and LayoutStrategy. CellView, RowView and TableView build on it. Only
 * the next link has a setter here.
 */
package app.table.view.node;

import emo.commonkit.border.Recyclable;
import app.table.model.TableElement;
import emo.i.i.layout.LayoutView;

public interface FollowView extends LayoutView {

	FollowView getPreFollow();

	FollowView getNextFollow();

	void setNextFollow(FollowView follow);

	int getCacheSize();

	TableView getTableView();

	int getType1();

	/**
	 * Three overloads take one, two or three booleans.
	 */
	void invalidateTree(boolean needLayout, boolean done, boolean b);

	void invalidateTree(boolean needLayout, boolean done);

	void setInvalidate(boolean needLayout, boolean done);

	void setBorder(Recyclable border);

	void deleteNextFrag();

	void clear();

	int getOffset();

	float getContentHeight();

	boolean contains(LayoutView v);

	TableElement getViewModel();
	
	boolean isInvalide0();
	
	void setLagPaint(boolean lagPaint);

	void invalidateTree(boolean needLayout);
	
	void setIsNeedLay(boolean isNow);

	LayoutStrategy getStrategy();


}
