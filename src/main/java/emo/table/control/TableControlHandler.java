/*
 * Works out a mouse-type code for a point over a document with tables, deselects shapes the caret
 * has left, and finds row or column boundary targets near a table's edges. getMouseType first asks
 * FTControlUtil for a selection type. When that type is non-negative, it tests the state's move,
 * resize, row and column handles and then the table itself, before falling back to buildCellInfo
 * and TableViewFactory.getHitType. buildCellInfo returns a three-slot array holding a direction
 * code, an absolute rectangle and a start offset. getMouseType hands that array to
 * TableHandleController.onObjectChanged, so the ftState argument must really be a
 * TableHandleController.
 */
package emo.table.control;

import com.android.a.a.d.n;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.state.PointBuffer;
import app.table.state.TableCellEditor;
import app.table.state.TextEditHandler;
import app.table.view.node.TableView;
import app.table.action.TextEditor;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ShapeUtils;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.STWord;
import emo.table.view.TableCellView2;
import emo.table.view.TableViewFactory;
import app.wp.control.TextObject;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ViewUtil;

public class TableControlHandler implements TextEditHandler {

	@Override
	public int getMouseType(STWord word, n.b logPoint, TableCellEditor ftState) {
		// A non-negative selection type takes the handle-testing branch; a negative one goes
		// straight to the boundary test further down.
		int i = FTControlUtil.getSelectionType(word, (byte)0);
		if (i >= 0)
		{
			// While drawing, -1 is returned before any handle is tested.
			if (ftState.isDrawing()) {
				return -1;
			}
			// Each handle hit passes null to onObjectChanged instead of a cell-info array.
			if (ftState.isOnMoveHandle(logPoint.a, logPoint.b)) {
				((TableHandleController)ftState).onObjectChanged((Object)null);
				return 27;
			}
			if (ftState.isOnResizeHandle(logPoint.a, logPoint.b)) {
				((TableHandleController)ftState).onObjectChanged((Object)null);
				// The resize code depends on the table direction: 28 for direction 0, 65 for any
				// other.
				if (ftState.getTableView().getTableDirection() == 0)
					return 28;
				else {
					return 65;
				}
			}
			if ((ftState.isOnRowHandle(logPoint.a, logPoint.b)) || (ftState.isOnColumnHandle(logPoint.a, logPoint.b)))
			{
				((TableHandleController)ftState).onObjectChanged((Object)null);
				return 1;
			}
			// 鼠标对表格修改操作
			TableHandleController fthost = (TableHandleController)ftState;
			// Inside the table the code is 24 if a column is selected, otherwise 25.
			if (fthost.hitTestTable(logPoint.a, logPoint.b)) {
				if (fthost.getSelectedColumn() >= 0)
				{
					return 24;
				}
				return 25;
			}
			// Boundary detection needs the document to hold tables, zoom view type 0 and a
			// component type other than 14.
			boolean isTable = (TableUtils.hasTables(word.getDocument())) && (word.getViewTypeForZoom() == 0);

			boolean isAreaShow = word.getComponentType() == 14;
			if ((!isAreaShow) && (isTable))
			{
				Object[] infoObject = buildCellInfo(word, logPoint, ftState);
				// The result is passed on even when it is null, so the controller's object matches
				// this point's hit test.
				fthost.onObjectChanged(infoObject);
				// Directions 2, 3, 5 and 6 are the narrower near-edge zones that buildCellInfo
				// picks; directions 1 and 4 fall through to getHitType.
				if ((infoObject != null) && (infoObject.length == 3) && (infoObject[1] != null)) {
					int direction = ((Integer)infoObject[0]).intValue();
					if ((direction == 2) || (direction == 3) || (direction == 5) || (direction == 6)) {
						return 1;
					}
				}
			}

			return TableViewFactory.getHitType(word, logPoint);
		}
		// With a negative selection type, the same boundary test runs without any handle checks.
		boolean isTable = (TableUtils.hasTables(word.getDocument())) && (word.getViewTypeForZoom() == 0);
		boolean isAreaShow = word.getComponentType() == 14;
		if ((!isAreaShow) && (isTable))
		{
			Object[] infoObject = buildCellInfo(word, logPoint, ftState);
			((TableHandleController)ftState).onObjectChanged(infoObject);
			if ((infoObject != null) && (infoObject.length == 3) && (infoObject[1] != null)) {
				int direction = ((Integer)infoObject[0]).intValue();
				if ((direction == 2) || (direction == 3) || (direction == 5) || (direction == 6)) {
					return 1;
				}
			}
		}
		// Hit types 22 and 23 become -1 only on this path; the non-negative branch returns them
		// unchanged.
		i = TableViewFactory.getHitType(word, logPoint);
		if((i == 23 || i == 22)){
			return -1;
		}
		
		return i;
	}

	@Override
	public PointBuffer getColumnHandler(STWord word, long pos) {
		// A new tracker is made on every call; if it cannot locate pos, it is reset and null is
		// returned, so callers must check for null.
		TableResizeTracker linebuffer = new TableResizeTracker();
		if (linebuffer.locate(word, pos)){
			return linebuffer;
		}
		linebuffer.reset();
		return null;
	}

	public void release() {
	}

	@Override
	public void deselectShape(STWord word) {
		// Nothing is deselected for component type 14, the same type getMouseType treats as
		// area-show.
		if(word.getComponentType() != 14){
			// Selected objects of kind 2 are filtered by ShapeUtils; if none remain, any active
			// text edit is stopped and the method returns.
			EditableObject[] objs = ShapeUtils.filterSelectable(word.getMediator().getSelectedObjects(2));
			TextEditor te = word.getTextObject();
			if(objs == null) {
				if(te != null) {
					word.getMediator().getView().stopEdit();
				}
				return; 
			}
			// tLeft and tRight hold the active editor's offset range; they are read only when te
			// is non-null.
			long tLeft = 0, tRight = 0;
			if(te != null) {
				tLeft = te.getStartOffset();
				tRight = te.getEndOffset();
			}
		
			for(int i = 0, length = objs.length; i < length; i++) {
				boolean needCancel = false, isEdit = false;
				//光标不在文本框的位置范围内时，取消该图形对象的选中
				
				//获得文本框图形对象
				SolidObjectEditor shape;
				// Only a text object can stay selected, and only while the caret lies in [left,
				// right); any other object is cancelled.
				if(objs[i].getSolidObject() instanceof TextObject && (shape = objs[i].getSolidObject()) != null){
					TextObject tx = (TextObject)shape;
					long left = tx.getStartOffset();
					long right = tx.getEndOffset();
					//光标未在文本范围内，则需要取消图形对象的处理
					long caret = -1;
					// The caret is the table view's start offset; without a table state or view it
					// stays -1, and the caret >= 0 guard then keeps the text object selected.
					if(word.getFTState() != null && word.getFTState().getTableView() != null){
						caret = word.getFTState().getTableView().getStartOffset(word.getDocument());
					}
					isEdit = tx.isEditing();
					// Example: with left 10 and right 20, a caret at 20 cancels the selection, but
					// a caret at 19 keeps it.
					if((caret < left || caret >= right) && caret >= 0){
						needCancel = true;
					}
				} else {
					needCancel = true;
				}
				if(needCancel){
					// The object's top ancestor from ShapeUtils is deselected too, and editing of
					// the object stops only if it was being edited.
					word.getMediator().deSelect(objs[i]);
					if(isEdit){
						word.getMediator().getView().stopEdit(objs[i]);
					}
					EditableObject parent = ShapeUtils.getTopAncestor(objs[i]);
					if(parent != null){
						word.getMediator().deSelect(parent);
					}
					
					// If the object's document position falls inside the active editor's [tLeft,
					// tRight), the whole text edit is stopped as well.
					if(te != null) { 
						long tmp = word.getDocument().getPosition(objs[i].getPositionID());
						if(tmp >= tLeft && tmp < tRight) word.getMediator().getView().stopEdit(); 
					} 
				}
				
			}
		}
	}
	
	/**
	 * Tests a point against row boundaries in a strip left of each row, and against column
	 * boundaries in a strip above the first row. It returns {direction Integer, absolute
	 * ViewBounds, start offset}, with 1 to 3 for rows and 4 to 6 for columns. It returns null when
	 * there is no table view or no boundary is near.
	 */
	public Object[] buildCellInfo(STWord word, n.b logPoint, TableCellEditor ftState) {
		TableView table = ftState.getTableView();
		if (table == null)
		{
			return null;
		}
		Object[] cellInfo = new Object[3];

		ViewBounds bounds = NodeFactory.getInstance();
		
		ViewBounds eb = TableViewFactory.getCellBounds(word, logPoint.a, logPoint.b, table, bounds);

		// 水平的偏移
		float offsetx = logPoint.a - eb.x;
		// 垂直的偏移
		float offsety = logPoint.b - eb.y;

		for (LayoutView view = table.getChildView(); view != null; view = view.getNextView()) {
			float x = view.getLayoutLocation((byte)0);
			float y = view.getLayoutLocation((byte)1);
			float rowSpan = view.getLayoutSpan((byte)1);
			view.getLayoutSpan((byte)0);
			// Example: a row at x 100 and offsetx 90 give diffx -10, which lies inside the 24-unit
			// strip from -24 to 0.
			float diffx = offsetx - x;
			float diffy = offsety - y;
			float diffVMax = diffy - rowSpan;

			// 行的上下边界附近
			if ((diffx <= 0.0F) && (24 + diffx >= 0.0F)) {
				boolean isTop = (diffy >= 0.0F) && (diffy <= 16.0F);
				boolean isBottom = (diffVMax + 16.0F >= 0.0F) && (diffVMax <= 0.0F);
				if ((isBottom && view.getNextView() != null) || (isTop && view.getPreView() != null)) {
					boolean toNext = isBottom && view.getNextView() != null;
					if (toNext) {
						// A bottom hit moves to the next row, whose top is taken as this row's y
						// plus its span.
						view = view.getNextView();
						y += rowSpan;
						x = view.getLayoutLocation((byte)0);
					}
					// 跳过隐藏的行
					LayoutView next = view;
					// Hidden rows are skipped forward. If every later row is hidden, the loop
					// below walks back to a visible row instead, and returns null when none exists
					// or when the visible one is the first row.
					while (next.isHidden()) {
						next = next.getNextView();
						if (next == null) {
							break;
						}
						if (!next.isHidden()) {
							view = next;
							break;
						}
					}
					if (next == null && view.isHidden()) {
						LayoutView prev = view;
						while (prev.isHidden()) {
							prev = prev.getPreView();
							if (prev == null) {
								return null;
							}
							if (prev.isHidden()) {
								continue;
							}
							if (prev.getPreView() == null) {
								return null;
							}
							view = prev;
							break;
						}
						if (prev == null) {
							return null;
						}
					}
					// Direction 1 is the default. A top hit within 12 of the top and 16 left of
					// the row becomes 3; a bottom hit within 12 of the bottom becomes 2.
					cellInfo[0] = Integer.valueOf(1);
					if ((diffy >= 0.0F) && (diffy <= 12.0F) && (diffx <= 0.0F) && (diffx + 16.0F >= 0.0F) && !toNext) {
						cellInfo[0] = Integer.valueOf(3);
					}
					if ((diffy <= rowSpan) && (diffy + 12.0F >= rowSpan) && (diffx <= 0.0F) && (diffx + 16.0F >= 0.0F) && toNext) {
						cellInfo[0] = Integer.valueOf(2);
					}
					// 累加父视图的位置，直到类型为 18 的视图
					LayoutView parent = view.getParent();
					// Parent offsets are summed up the chain; at the first type-18 parent its
					// absolute point is added and the walk stops.
					while (parent != null) {
						x += parent.getX();
						y += parent.getY();
						parent = parent.getParent();
						if (parent == null || parent.getType() != 18) {
							continue;
						}
						ViewBounds temp = NodeFactory.getInstance();
						ViewBounds origin = ((FlowRootView) parent).toAbsolutePoint(temp); // choice: twin ViewUtil:4607 takes the type-18 root's absolute point the same way
						x += origin.x;
						y += origin.y;
						origin.recycle();
						break;
					}
					// The row result is a strip 4 units tall and 12 narrower than the row, at the
					// row's top.
					cellInfo[1] = new ViewBounds(x, y, view.getWidth() - 12.0F, 4.0F);
					cellInfo[2] = view.getStartOffset(view.getDocument());
					return cellInfo;
				}
			}

			// 第一行上方的列边界附近
			if ((diffy <= 0.0F) && (24 + diffy >= 0.0F) && (view.getPreView() == null) && (table.isMasterView())) {
				for (LayoutView cellView = view.getChildView(); cellView != null
						&& !((TableCellView2) cellView).isMerged(); cellView = cellView.getNextView()) {
					TableCellView2 nextCell = (TableCellView2) cellView.getNextView();
					float cellX = cellView.getLayoutLocation((byte)0);
					cellView.getLayoutLocation((byte)1);
					float cellSpan = cellView.getLayoutSpan((byte)0);
					float cellOffsetX = diffx - cellX;
					// Within 16 of a cell's left edge counts only if a previous cell exists;
					// within 16 of its right edge counts only if the next cell exists and is not
					// merged.
					boolean isLeft = (cellOffsetX >= 0.0F) && (cellOffsetX <= 16.0F);
					boolean isRight = (cellOffsetX >= cellSpan - 16.0F) && (cellOffsetX <= cellSpan);
					if ((isRight && nextCell != null && !nextCell.isMerged()) || (isLeft && cellView.getPreView() != null)) {
						cellInfo[0] = Integer.valueOf(4);
						float diffHMax = cellOffsetX - cellSpan;
						// Within 16 above the row, the direction narrows to 6 near the left edge
						// or 5 near the right edge; 5 is checked last, so it wins when both apply.
						if ((diffy <= 0.0F) && (diffy + 16.0F >= 0.0F)) {
							if ((cellOffsetX >= 0.0F) && (cellOffsetX <= 12.0F)) {
								cellInfo[0] = Integer.valueOf(6);
							}
							if ((diffHMax <= 0.0F) && (diffHMax + 12.0F >= 0.0F)) {
								cellInfo[0] = Integer.valueOf(5);
							}
						}
						// A right-edge hit reports the next cell, so the boundary is described by
						// the cell to its right.
						if (isRight && nextCell != null && !nextCell.isMerged()) {
							cellView = nextCell;
						}
						ViewBounds obb = ViewUtil.getAbsoluteBounds(cellView, NodeFactory.getInstance());
						// The column result is 4 wide and as tall as the whole table, starting at
						// the chosen cell's absolute position.
						cellInfo[1] = new ViewBounds(obb.getX(), obb.getY(), 4.0F, table.getHeight());
						cellInfo[2] = cellView.getStartOffset(cellView.getDocument());
						return cellInfo;
					}
				}
			}
		}
		return null;
	}
}
