/*
 * Turns touches on tables in a word-processor view into cell selections, border drags, table
 * resizes and table moves. onTouch sends a down event to handleTouchStart, which picks a mouse
 * type for the touched spot through FTControlUtil and lets handlePointerDown record the bounds,
 * views and start values the gesture needs. handleTouchMove feeds each new position to
 * handleDragEvent, which clamps it and, through constrainDrag, gives the TableHandleController a
 * preview. An up or cancel event reaches handleTouchEnd, where handleTouchUp applies the change
 * through the action manager or the table model. The phases share state in instance fields and in
 * static points shared by every instance, and reset() clears the per-gesture fields at the end of
 * handleTouchUp.
 */
package emo.table.control.touch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.d.n;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import app.table.model.ElementContainer;
import emo.api.table.model.RowLayout;
import app.table.model.TableModel;
import app.table.model.TableElement;
import app.table.state.TableCellEditor;
import app.table.state.TouchListener;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import app.table.action.TextEditor;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.MouseInfo;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.table.TableHelper;
import emo.system.MessageDialog;
import emo.table.control.TableControl;
import emo.table.control.TableControlUtil;
import emo.table.control.TableHandleController;
import emo.table.model.TableChangeEvent;
import emo.table.model.TableModelOps;
import emo.table.view.FTView;
import emo.table.view.RowView;
import emo.table.view.TableCellView2;
import emo.table.view.TableViewFactory;
import app.wp.control.ActionManager;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.ProtectionUtil;
import app.wp.control.TextObject;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.ParagraphView;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;

import java.util.ArrayList;
import java.util.Vector;

public class TableTouchHandler implements GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener, TouchListener, emo.api.table.control.FreeTableMouse {

	/**
	 * The view every method reads for its document, caret, mediator, action manager and touch
	 * state; getFTState is cast to TableHandleController wherever controller methods are needed.
	 */
	STWord wordView;
	/**
	 * Mouse info taken once from the view's mouse manager in the constructor; handlePointerDown
	 * sets its cursor to 102 or 103 when a break or end handle is touched.
	 */
	protected MouseInfo mouseManager;
	
	/**
	 * Static, so every handler shares it: the down position after convertPoint applied the view
	 * zoom. The mouse type, nearest cell, drag start and the handle hit tests on touch-up all read
	 * it, and handlePointerDown may overwrite b for type 24 or a for type 25.
	 */
	protected static n.b downPoint = new n.b();
	/**
	 * Set from the up event in handleTouchEnd; for type 27 handleTouchUp replaces it with the
	 * highlight rectangle's corner before looking up the drop offset.
	 */
	protected static n.b dragPoint = new n.b();
	/**
	 * The current move position, written by handleTouchMove and then clamped in place by
	 * handleDragEvent and constrainDrag, so the clamped value is what the controller previews.
	 */
	protected static n.b movePoint = new n.b();
	/**
	 * The position updateColumnView hit-tests when handlePointerDown refreshes the column view.
	 */
	protected static n.b zoomPoint = new n.b();
	/**
	 * Scratch origin for ShapeUtils2.snapToGrid in constrainDrag, refilled before every snap.
	 */
	static n.b tempPoint = new n.b();

	/**
	 * Document offset under the finger at touch-down, read from TableViewFactory.getCurrentOffset
	 * after the table lookup. It is the fixed end of range selections for types 24 to 26, the
	 * start for viewToModelAt on each move, and the offset isSelectionTarget tests.
	 */
	long downOffset;
	/**
	 * Cell info of the cell after a type 22 border, stored only when edit permission holds;
	 * handleTouchUp passes it to the cell and column width actions.
	 */
	protected ElementContainer currentCell;
	private ArrayList<ElementContainer[]> selectedCells;

	/**
	 * True when the caret's area mask differs from the area mask of the controller's current cell
	 * start at touch-down; syncShapeEditState uses it to decide whether to restart shape editing
	 * and move the caret.
	 */
	private boolean selectionChanged;
	/**
	 * Cleared on every handlePointerDown; read by updateDragLimits and getSelectionRange and
	 * passed as a flag to the width actions in handleTouchUp.
	 */
	private boolean inResize;
	/**
	 * Set on every move and at the start of a type 23 drag, cleared when a move stays within the
	 * start threshold; the type 27 drop and the 102/103 handle taps check it, so a handle acts
	 * only when no drag happened.
	 */
	private transient boolean dragging;
	/**
	 * -1 after construction and after reset.
	 */
	private int hitType;
	/**
	 * Latches, for selection types 25 and 26, that the moving offset has left every part of the
	 * table, so the selection stays a plain highlight for the rest of the gesture.
	 */
	private boolean pendingDrag;

	/**
	 * In a type 27 drop, a table that is not surrounded and moved at most 16 units vertically
	 * stays anchored and only shifts its horizontal offset.
	 */
	private static float LARGE_TOLERANCE = 16.0f;
	/**
	 * A type 23 row drag cannot bring the border closer than 8 units below the row's top.
	 */
	private static float HANDLE_TOLERANCE = 8.0f;
	/**
	 * A column border drag snaps to a column edge within 2 units.
	 */
	private static float SNAP_TOLERANCE = 2.0f;

	/**
	 * Bounds of the cell before the dragged border, from the nearest cell's preceding view, and
	 * null when there is none. It comes from a pool, so reset and handlePointerDown recycle it
	 * before replacing it.
	 */
	private ViewBounds leftBounds;
	/**
	 * Bounds of the cell nearest the down point for type 22; the border drag is tracked only while
	 * it is non-null.
	 */
	private ViewBounds rightBounds;

	/**
	 * Holds the preceding cell view of a type 22 drag, not a table view.
	 */
	private CellView currentTableView;
	/**
	 * The cell view nearest the down point for type 22.
	 */
	private TableCellView2 currentFTView;

	/**
	 * Layout of the touched row; handleTouchUp passes it to rejustRowHeight for type 23.
	 */
	private RowLayout currentRowLayout;
	/**
	 * Holds the row view under the down point for type 23.
	 */
	private RowView currentColumnLayout;

	/**
	 * Absolute bounds of that row view; the row drag is ignored while it is null.
	 */
	private ViewBounds rowBounds;
	/**
	 * Absolute bounds of the paragraph view under a point, filled by the type 23 and 27 drag
	 * handlers. The drop code in handleTouchUp and both createCell methods measure offsets from
	 * its x and y, so it must be filled before a type 27 drop.
	 */
	private ViewBounds contentBounds;

	/**
	 * Row height at touch-down; a row drag adds the moved distance to it.
	 */
	private float rowStartY;
	/**
	 * Start coordinate of a border drag: an x for type 22, but a y for type 23.
	 */
	private float dragStartX;
	/**
	 * The range a type 22 border may move within, computed by updateDragLimits while the
	 * controller's resize is not active.
	 */
	private float minAllowedX, maxAllowedX;
	/**
	 * Limits for the corner resizes 28 and 65, from updateSelectionBounds; for type 23 minY is
	 * instead the lowest y the row border may reach.
	 */
	private float minX, minY;
	private float[] columnEdges;


	final private float initialOffsetX = 16;
	final private float initialOffsetZ = 18;

	/**
	 * hitType starts at -1, the same value reset() restores.
	 */
	public TableTouchHandler(STWord wordView) {
		hitType = -1;
		this.wordView = wordView;
		mouseManager = wordView.getMouseManager().getMouseInfo();
	}

	/**
	 * Walks the column edges from the view's absolute left x, adding each column width, and
	 * returns the first edge within SNAP_TOLERANCE of targetX, or targetX itself when none is
	 * near. Only the left edge of each column is tested. Example: left 100, widths 50 and 60,
	 * target 151: edges 100 and 150 are tested, |150 - 151| = 1 is at most 2, so 150 is returned.
	 */
	private float findNearestColumnEdge(FTView followView, float targetX) {
		ViewBounds bounds = ViewUtil.getAbsoluteBounds(followView,
				NodeFactory.getInstance());
		float edgeX = bounds.x;
		// The bounds were taken from NodeFactory.getInstance(), so they go back to the pool as
		// soon as x has been read.
		bounds.recycle();

		int columnCount = followView.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			if (Math.abs(edgeX - targetX) <= SNAP_TOLERANCE) {
				return edgeX;
			}
			edgeX += followView.getColumnWidth(i);
		}
		return targetX;
	}

	/**
	 * Returns type unchanged unless it is 5. For 5 it returns the area type of the offset where
	 * the shape holding position is anchored, falling back to the shape's top ancestor when the
	 * shape's own position id gives -1. A shape of type 23 gives -1.
	 */
	private int resolveMouseType(int type, long position, STWord wordView) {
		if (type == 5) {
			EditableObject shapeObj = TableHelper.findObjectInWord(wordView,
					position);
			if (shapeObj.getType() == 23) {
				return -1;
			}
			long textboxPos = wordView.getDocument().getPosition(shapeObj.getPositionID());
			if (textboxPos == -1) {
				EditableObject topEAO = ShapeUtils.getTopAncestor(shapeObj);
				if (topEAO != null) {
					textboxPos = wordView.getDocument().getPosition(topEAO.getPositionID());
				}
			}
			type = ControlUtil.getAreaType(textboxPos);
		}
		return type;
	}

	/**
	 * Re-anchors a dragged table at a drop point with a free position. If the paragraph at
	 * posOffset is not laid out in the view under the point, a newline is inserted at the start of
	 * that view's first paragraph and the table goes right after it. The table is then extended
	 * there through TableModelOps.extendTableAt and positioned by setCellOffset relative to
	 * contentBounds, which must already be filled.
	 */
	private TableModel createCellAtPoint(STWord wordView, float x,
			float y, long posOffset, TableModel routeModel) {
		LayoutView view = ViewUtil.findViewAt(wordView, x, y);
		// True when the view under the point is the section layout holding the table's start;
		// extendTableAt receives it as its last flag.
		boolean sameLayout = view == ViewUtil.findSectionLayout(wordView,
				routeModel.getStartOffset(), false);

		Document2 doc = wordView.getDocument();
		if (ViewUtil.findViewAtOffset(wordView,
				doc.getParagraph(posOffset).getStartOffset(doc)) != view) {
			long paraStart = view.getChildView().getChildView().getStartOffset(doc);
			doc.insertString(paraStart, "\n", null);
			// Example: paraStart 500 gives posOffset 501, the offset right after the inserted
			// newline.
			posOffset = 1L + paraStart;
		}

		routeModel = TableModelOps.extendTableAt(wordView, routeModel,
				posOffset, true, sameLayout);

		float originRef = contentBounds.x;
		float headerHeight = 0f;
		// A drop at or left of the content's left edge gets horizontal offset 0. Otherwise the
		// offset is x minus contentBounds.x plus the value TableUtils2.getTableHeight returns for
		// the table's view, or 0 with no view. Example: x 180, contentBounds.x 100 and that value
		// 12 give 92.
		if (x <= originRef) {
			setCellOffset(wordView, routeModel, 0, y - contentBounds.y);
		} else {
			TableView ft = TableUtils2.findTableView(routeModel, wordView);
			float height = ft != null ? TableUtils2.getTableHeight((FTView) ft) : headerHeight;
			setCellOffset(wordView, routeModel, x - contentBounds.x
					+ height, y - contentBounds.y);
		}

		return routeModel;
	}

	/**
	 * Moves the table into the table at posOffset by splitting it there. With adjustOffset the
	 * result is positioned from contentBounds, as in createCellAtPoint. Otherwise it gets a
	 * leading space: 0 in area types 3, 4 and 5, and elsewhere x minus the left of the cell found
	 * at posOffset, or x itself when no cell view is found.
	 */
	private TableModel createCellAtOffset(STWord wordView, long posOffset,
			boolean reuseExisting, Document2 doc, TableModel routeModel,
			float x, float y, boolean adjustOffset) {
		LayoutView cellView = TableUtils2.findCell((FTView) TableViewFactory
				.findViewAtOffset(wordView, posOffset, reuseExisting), posOffset, reuseExisting);

		// The target cell's bounds are taken before splitTableAt runs, so the leading space is
		// measured against the cell as laid out before the move.
		ViewBounds boxB = (cellView == null) ? null : ViewUtil
				.getAbsoluteBounds(cellView, new ViewBounds(0f, 0f,
						cellView.getWidth(), cellView.getHeight()));
		routeModel = TableModelOps.splitTableAt(wordView, routeModel, posOffset);

		if (adjustOffset) {
			setCellOffset(wordView, routeModel, x - contentBounds.x, y
					- contentBounds.y);
		} else {
			int typeC = ControlUtil.getAreaType(posOffset);
			if (typeC == 5 || typeC == 3 || typeC == 4) {
				TableModelOps.setLeadingSpace(doc, routeModel, 0f);
			} else {
				TableModelOps.setLeadingSpace(doc, routeModel, x
						- ((boxB != null) ? boxB.x : 0f));
			}
		}

		return routeModel;
	}

	// A table without its own width keeps the current view width once it would reach past the shape.
	private void updateDragState(EditableObject shapeObj, TableModel table, float offset) {
		if (table.getTableAttr().getWidth() == 0.0F
				&& TableUtils2.findTableView(table, wordView) != null) {
			float width = TableUtils2.findTableView(table, wordView).getWidth();
			// Example: shape width 300, offset 120 and view width 200 give 320, which exceeds 300,
			// so width 200 is written to the table.
			if (shapeObj.getWidth() < offset + width) {
				table.getTableAttr().setWidth(width);
			}
		}
	}

	/**
	 * Fills minAllowedX and maxAllowedX for a type 22 border drag from the cells on both sides of
	 * the border. For table direction 0 the lower limit follows leftBounds and the upper limit
	 * rightBounds; for other directions the roles swap. The limit from the right-hand cell is
	 * skipped while inResize is set or when that cell's type1 is 36, which leaves the page limits.
	 */
	private void updateDragLimits(TableHandleController control, float scale) {
		boolean flag1 = (wordView.getComponentType() == 14);
		// Component type 14 starts with a range of about plus or minus 2.1e9, which is effectively
		// no page limit. Other views are bounded by 0 and the view width divided by the zoom, e.g.
		// width 1000 at zoom 2 gives 500.
		minAllowedX = flag1 ? -2.1474836E9F : 0f;
		maxAllowedX = flag1 ? 2.1474836E9F : (wordView.getWidth() / scale);

		if (control.followView.getTableDirection() == 0) {
			if (leftBounds != null) {
				// A cell with no preceding view also adds half its left border size.
				if (currentTableView.getPreView() == null) {
					minAllowedX += currentTableView.getBorderSize((byte) 0) / 2.0F;
				}
				minAllowedX += leftBounds.getX() + TableViewFactory
						.getCellStrategyLength((TableCellView2) currentTableView)
						- currentTableView.getLeftInset();
			}
			if (!inResize && currentFTView.getType1() != 36) {
				float adjustment = 0f;
				// Without a left cell, a table with span enabled lowers the upper limit by half
				// its indent.
				if (leftBounds == null
						&& control.selectedTable.getTableAttr().isSpanEnabled()) {
					adjustment = control.selectedTable.getTableAttr()
							.getIndent() / 2.0F;
				}
				maxAllowedX = rightBounds.getX() - currentFTView
						.getLeftInset()
						+ currentFTView.getLayoutSpan((byte) 0)
						- TableViewFactory.getCellStrategyLength(currentFTView)
						- adjustment;
			}
		} else {
			if (leftBounds != null) {
				maxAllowedX = leftBounds.getX() + currentTableView
						.getLayoutSpan((byte) 0)
						- TableViewFactory.getCellStrategyLength((TableCellView2) currentTableView)
						- currentTableView.getLeftInset();
			}
			if (!inResize && currentFTView.getType1() != 36) {
				minAllowedX = rightBounds.getX()
						+ TableViewFactory.getCellStrategyLength(currentFTView)
						- currentFTView.getRightInset();
			}
		}
	}

	/**
	 * Computes minX and minY, the smallest corner positions for a 28 or 65 resize, after passing
	 * the current move point once to the controller. Fragment views allow a box of at least 36 by
	 * 24 from the selection bounds. Other tables allow 16 per column and 18 per row, using the
	 * largest cell count of any row: at most 4 cells, 3 rows and selection corner (100, 50) give
	 * minX 148 and minY 104 for type 28. handleTouchUp uses the same 16 and 18 as its minimum.
	 */
	private void updateSelectionBounds(TableHandleController control, int type) {
		control.getDownPointOnce(movePoint.a, movePoint.b);

		if (control.followView.isFrag()) {
			minX = (type == 28) ? (control.getSelectionBounds().x + 36f)
					: (control.getSelectionBounds().x
							+ control.getSelectionBounds().width - 36f);
			minY = control.getSelectionBounds().y + 24f;
		} else {
			int maxRows = 0;
			for (int i = control.selectedTable.getChildrenCount() - 1; i >= 0; i--) {
				int cols = control.selectedTable.getRow(i).getChildrenCount();
				if (cols > maxRows) {
					maxRows = cols;
				}
			}
			// Type 28 limits the right edge from the selection's left; type 65 limits the left
			// edge back from the start handle's a value.
			minX = (type == 28) ? ((maxRows - 1) * 16f + control.getSelectionBounds().x)
					: (control.getStartHandlePos().a - (maxRows - 1) * 16f);
			minY = control.selectedTable.getChildrenCount() * 18f
					+ control.getSelectionBounds().y;
		}
	}

	/**
	 * Decides whether a dragged table may be dropped at anchorPos. The drop is refused when the
	 * offset is outside the editable range, in a diagonal cell, or in a linked range outside a
	 * link-range paragraph. It is also refused in areas 3, 4 or 5 while the table's range holds a
	 * table, or at a leaf of type 66 whose text direction is not 0 or 4. Further per-area checks
	 * follow.
	 */
	private boolean canStartDrag(long anchorPos, long downPos, STWord wordView,
			Document2 doc, TableModel routeModel) {
		if (!ProtectionUtil.checkEditRange(wordView, anchorPos, 0, true)) {
			return false;
		}
		int type = ControlUtil.getAreaType(anchorPos);

		if (FTControlUtil.isInsideDiagonalCell(wordView, anchorPos))
			return false;

		// Handler 1 is cast to LinkRangeHandler; an offset where it finds a link start, outside a
		// link-range paragraph, blocks the drop.
		if (doc.existHandler(1)
				&& !LinkRangeUtil.isLRPara(doc, anchorPos)
				&& ((LinkRangeHandler) doc.getHandler(1)).findLinkStart(anchorPos) != -1) {
			return false;
		}

		long tableStart = routeModel.getStartOffset();
		if ((type == 3 || type == 4 || type == 5)
				&& TableUtils.isRangeInTable(wordView.getDocument(), tableStart,
						routeModel.getEndOffset())) {
			MessageDialog.showOnUiThread("w11130");
			return false;
		}

		LayoutView lv = ViewUtil.getLeafAt(wordView, anchorPos, false);
		if (lv != null && lv.getType() == 66) {
			int dir = doc.getAttributeStyleManager().getTextDirection(lv.getElement());
			if (dir != 0 && dir != 4) {
				return false;
			}
		}

		long tableLength = routeModel.getEndOffset() - tableStart;

		// For a shape target the mediator must allow the table's range, the shape must not be type
		// 23, its text direction must be 0 or 4, and the shape's anchor must not lie inside the
		// table being moved, since that would put the table into a shape anchored inside itself.
		if (type == 5) {
			if (!((WPShapeMediator) wordView.getMediator())
					.canDragForFT(wordView.getDocument(), tableStart,
							tableLength)) {
				return false;
			}
			EditableObject shapeObj = TableHelper.findObjectInWord(wordView,
					anchorPos);
			if (shapeObj.getType() == 23) {
				return false;
			}
			TextObject textObj = (TextObject) shapeObj.getContentObject();
			int textDir = doc.getAttributeStyleManager().getTextDirection(
					textObj.getRange());
			if (textDir != 0 && textDir != 4) {
				return false;
			}
			long innerPos = wordView.getDocument().getPosition(
					shapeObj.getPositionID());
			if (innerPos >= routeModel.getStartOffset()
					&& innerPos < routeModel.getEndOffset()) {
				return false;
			}
		} else if (type == 3 || type == 4) {
			// Area 3 takes the footnote and area 4 the endnote at the offset; a note anchored
			// inside the table refuses the drop.
			ComposeElement le = (ComposeElement) ((type == 3) ? doc
					.getFootNote(anchorPos) : doc.getEndNote(anchorPos));
			if (routeModel.containOffset(le.getLocation(doc))) {
				return false;
			}
		}
		return true;
	}

	// Searches the following parts of a split table when forward, the preceding parts otherwise.
	private boolean isOffsetFree(TableHandleController control, long queryPos,
			boolean forward) {
		// Returns true only when neither the current part nor any part in the searched direction
		// contains queryPos; parts in the other direction are not checked. The drag cases treat
		// true as the offset having left the table.
		FollowView current = control.followView;
		if (current.containPosition(queryPos, false))
			return false;

		if (!forward) {
			while (true) {
				current = current.getPreFollow();
				if (current == null)
					return true;
				if (current.containPosition(queryPos, false))
					return false;
			}
		}
		while (true) {
			current = current.getNextFollow();
			if (current == null)
				return true;
			if (current.containPosition(queryPos, false))
				return false;
		}
	}

	/**
	 * Returns the caret ranges for a selection type from TableControlUtil.getTableRange, or null
	 * when inResize is set and the type is not an FT control type.
	 */
	private long[] getSelectionRange(int mouseType, n.b downPt,
			TableCellEditor fts) {
		if (inResize && !FTControlUtil.isFTControlMouse(mouseType)) {
			return null;
		}
		// Cleared before the range is computed; handlePointerDown passes it to setSelectionArray
		// right after as the orientation.
		FTControlUtil.selectOrientation = 0;
		return TableControlUtil.getTableRange(wordView,
				mouseType, downPt, fts);
	}

	/**
	 * For component types 0 and 25, when the current view starts in shape text and that offset
	 * lies outside the view's text editor range, starts editing the shape object there. An object
	 * that is not yet the edit target is first bound to the mediator's view and synchronised. Link
	 * ranges are deselected during table edit, and ShapeUtils2.dirty is cleared on every path.
	 */
	private void prepareShapeEdit() {
		if (wordView.getComponentType() == 0
				|| wordView.getComponentType() == 25) {
			long startOffset = wordView.getFTState().getCurrentView()
					.getStartOffset(wordView.getDocument());
			// type tag of an offset inside a shape's text
			if (WpTextUtils.getAreaMask(startOffset) == 5764607523034234880L) {
				boolean isFTT = false;
				TextEditor ftt = wordView.getTextObject();
				if (ftt != null) {
					long start = ftt.getStartOffset();
					long end = ftt.getEndOffset();
					// Start is inclusive and end exclusive, so an offset equal to the end counts
					// as outside.
					if (startOffset >= start && startOffset < end) {
						isFTT = true;
					} else {
						isFTT = false;
					}
				}
				if (!isFTT) {
					EditableObject eObj = TableHelper.findObjectAt(
							wordView.getDocument(), startOffset);
					if (eObj.isEditTarget()) {
						if (!wordView.getMediator().getView().isEditing()) {
							// Edit suspension is switched on only for the beginEdit call and off
							// right after it.
							ContentTypeUtil.setEditSuspended(true);
							wordView.getMediator().getView().beginEdit(eObj);
							ContentTypeUtil.setEditSuspended(false);
						}
					} else {
						eObj.bindView(wordView.getMediator().getView(), true);
						wordView.getMediator().synchronizeState(eObj);
						ContentTypeUtil.setEditSuspended(true);
						wordView.getMediator().getView().beginEdit(eObj);
						ContentTypeUtil.setEditSuspended(false);
					}
				}
			}
			if (LinkRangeUtil.isInTableEdit(wordView)) {
				LinkRangeUtil.deSelectAllLR(wordView);
			}
		}
		// Also cleared for other component types, undoing the dirty mark handlePointerDown sets
		// for touches other than border drags.
		ShapeUtils2.dirty = false;
	}

	/**
	 * Realigns shape editing and the caret after a type 22 or 23 drag ends, for component type 0
	 * only. In shape text with a changed selection, a single selected text object is kept;
	 * otherwise selections are dropped and the shape at the cell start is put into edit with the
	 * caret at the current offset. Outside shape text, shape editing or a single text-object
	 * selection is ended and the caret moved; with neither, the caret moves only when
	 * selectionChanged is set.
	 */
	private void syncShapeEditState() {
		if (wordView.getComponentType() == 0) {
			long startOffset = wordView.getFTState().getCurrentCell()
					.getStartOffset();
			long typeTag = WpTextUtils.getAreaMask(startOffset);
			boolean shouldEditText = true;
			if (typeTag == 5764607523034234880L) {
				if (selectionChanged) {
					EditableObject eObjs[] = wordView.getMediator()
							.getSelectedObjects();
					boolean keepSelection;
					if (eObjs != null) {
						// Several selected objects are all dropped; a single non-text object is
						// deselected together with its top ancestor.
						if (eObjs.length > 1) {
							wordView.getMediator().deSelectAll();
							keepSelection = false;
						} else if (eObjs[0].getContentObject() instanceof TextObject) {
							keepSelection = true;
						} else {
							wordView.getMediator().deSelect(eObjs[0]);
							EditableObject top = ShapeUtils.getTopAncestor(eObjs[0]);
							if (top != null) {
								wordView.getMediator().deSelect(top);
							}
							keepSelection = false;
						}
					} else {
						keepSelection = false;
					}
					if (!keepSelection) {
						EditableObject obj = TableHelper.findObjectAt(
								wordView.getDocument(), startOffset);
						boolean alreadyEditing = obj.isEditTarget();
						// Type 23 objects are checked for text editing and others for being the
						// edit target; editing is started only when that check is false.
						if (obj.getType() == 23 ? !obj.isTextEditing() : !alreadyEditing) {
							obj.bindView(wordView.getMediator().getView(), true);
							wordView.getMediator().synchronizeState(obj);
							ContentTypeUtil.setEditSuspended(true);
							wordView.getMediator().getView().beginEdit(obj);
							ContentTypeUtil.setEditSuspended(false);
							wordView.getCaret().setCaretOffset(
									TableViewFactory.getCurrentOffset());
						}
					}
				}
			} else {
				if (wordView.getMediator().getView().isEditing()) {
					wordView.getMediator().getView().stopEdit();
					wordView.getMediator().deSelectAll();
					shouldEditText = false;
				} else {
					EditableObject objs[] = wordView.getMediator()
							.getSelectedObjects();
					if (objs != null
							&& objs.length == 1
							&& objs[0].getContentObject() instanceof TextObject) {
						wordView.getMediator().deSelectAll();
					} else {
						shouldEditText = false;
					}
				}
				// shouldEditText stays true only when a single text-object selection was just
				// dropped.
				if (selectionChanged || shouldEditText) {
					wordView.getCaret().moveCaret(
							TableViewFactory.getCurrentOffset());
				}
			}
			if (LinkRangeUtil.isInTableEdit(wordView)) {
				LinkRangeUtil.deSelectAllLR(wordView);
			}
		}
	}

	/**
	 * Overridable hook through which updateTouchTarget gets the mouse type; this version asks
	 * FTControlUtil with the view, point and controller.
	 */
	protected int getMouseType(TableView ft, STWord wordView, n.b pt,
			TableHandleController control) {
		return FTControlUtil.getFTMouseType(wordView, pt, control);
	}

	/**
	 * Clears per-gesture state after a touch-up or a cancelled drop: pooled bounds are recycled
	 * before being dropped and the view references are nulled. The static points, inResize and
	 * selectionChanged are left as they are.
	 */
	public void reset() {
		dragging = false;
		rowBounds = null;
		currentColumnLayout = null;
		if (leftBounds != null) {
			leftBounds.recycle();
			leftBounds = null;
		}
		if (rightBounds != null) {
			rightBounds.recycle();
			rightBounds = null;
		}
		currentTableView = null;
		currentFTView = null;
		currentRowLayout = null;
		currentCell = null;
		if (contentBounds != null) {
			contentBounds.recycle();
			contentBounds = null;
		}
		pendingDrag = false;
		columnEdges = null;
		selectedCells = null;
		hitType = -1;
	}

	/**
	 * Per-move handling by mouse type: 28 and 65 resize the selection box from a corner, 22 moves
	 * a border in x, 23 moves a border in y, 24, 25 and 26 extend a selection, and 27 moves the
	 * selection box. Previews go to the controller and are redrawn with postInvalidate.
	 */
	protected void handleDragEvent(int mouseType, MotionEvent ev,
			TableHandleController control, float zoom, boolean[] bias, long offset) {
		switch (mouseType) {
		case 28:
		case 65:
			// Squared distance against 36: a move under 6 units from the down point is ignored and
			// dragging is cleared. Example: dx 3 and dy 4 give 25 and are ignored; dx 6 and dy 0
			// give 36 and are handled.
			if ((movePoint.a - downPoint.a) * (movePoint.a - downPoint.a)
					+ (movePoint.b - downPoint.b) * (movePoint.b - downPoint.b) < 36f) {
				dragging = false;
				control.setDragEnabled(false);
				return;
			}
			ViewBounds selBounds = control.getSelectionBounds();
			if (selBounds != null) {
				// While the controller's resize is not active the limits are computed; once it is,
				// the corner is kept at or past minX (at most minX for 65) and at or below minY.
				if (!control.isResizeActive()) {
					updateSelectionBounds(control, mouseType);
				} else {
					if (mouseType == 28) {
						if (movePoint.a < minX) {
							movePoint.a = minX;
						}
					} else {
						if (movePoint.a > minX) {
							movePoint.a = minX;
						}
					}
					if (movePoint.b < minY) {
						movePoint.b = minY;
					}
				}
				// The preview is drawn only with edit permission.
				if (ProtectionUtil.checkEditPermission(wordView, false)) {
					constrainDrag(mouseType, movePoint, 2, zoom, true);
					wordView.postInvalidate();
				}
				return;
			}
			control.cancelTouch();
			System.out.println("Error 此处不应该发生区域为空的情况!!!");
			return;
		// A column-edge snap that moves x turns grid snapping off, unless the selection is locked,
		// so constrainDrag keeps the column edge instead of a grid point.
		case 22:
			if (wordView.isSelectObject()) return;
			if (rightBounds != null) {
				if (!control.isResizeActive()) {
					updateDragLimits(control, zoom);
				}
				if (ProtectionUtil.checkEditPermission(wordView, false)) {
					boolean doSnap = true;
					float adjustedX = findNearestColumnEdge(control.followView,
							movePoint.a);
					if (adjustedX != movePoint.a && !control.isSelectionLocked()) {
						movePoint.a = adjustedX;
						doSnap = false;
					}
					constrainDrag(mouseType, movePoint, 2, zoom, doSnap);
					wordView.postInvalidate();
				}
			}
			return;
		case 23:
			if (wordView.isSelectObject()) return;
			if (rowBounds != null) {
				if (!control.isResizeActive()) {
					// While the controller's resize is not active, minY becomes the bottom of the
					// paragraph view at the down point, or is unbounded for component types 14 and
					// 12; constrainDrag then stops the border there.
					int type3 = wordView.getComponentType();
					float limitY;
					if (type3 != 14 && type3 != 12) {
						ParagraphView lv23 = ViewUtil.findViewAt(wordView,
								downPoint.a, downPoint.b);
						if (contentBounds == null) {
							contentBounds = NodeFactory.getInstance();
						}
						ViewUtil.getAbsoluteBounds(lv23, contentBounds);
						limitY = contentBounds.y + contentBounds.height;
					} else {
						limitY = 2.1474836E9F;
					}
					minY = limitY;
				}
				n.b pt2 = movePoint;
				// Example: a row top of 200 keeps y at 208 or more.
				if (pt2.b - (rowBounds.getY() + HANDLE_TOLERANCE) <= 0f) {
					pt2.b = rowBounds.getY() + HANDLE_TOLERANCE;
				}
				if (ProtectionUtil.checkEditPermission(wordView, false)) {
					constrainDrag(mouseType, pt2, 2, zoom, true);
				}
			}
			return;
		case 24:
			TableView tv24 = control.getSelectedTableView();
			TableModel table24 = tv24.getTable();
			if (!table24.getTableAttr().isTableEnabled())
				return;
			// With forward bias the character before offset is used.
			long pos24 = bias[0] ? offset - 1 : offset;
			// A true result means pos24 lies in no part after the current one; in that case the
			// gesture turns into a type 26 highlight. Otherwise whole columns from the down cell
			// to the current cell are selected.
			boolean blocked24 = isOffsetFree(control, pos24, true);
			if (tv24 != null && !blocked24) {
				ElementContainer cell24 = table24.getCell(downOffset,
						table24.getDocument());
				if (cell24 == null) {
					control.cancelTouch();
					return;
				}
				ElementContainer endCell24 = table24.getCell(pos24,
						table24.getDocument());
				int startC = cell24.getRange().getStartColumn();
				int endC = endCell24.getRange().getEndColumn();
				// The column span is ordered: a down cell at column 3 and a current cell at column
				// 1 give columns 1 to 3, the start of the current cell to the end of the down
				// cell.
				if (startC > endC) {
					startC = endCell24.getRange().getStartColumn();
					endC = cell24.getRange().getEndColumn();
				}
				// The selection direction is 1 when dragging back before downOffset, else 0.
				long[] colRange24 = FTControlUtil.getColumnRange(startC, endC,
						table24);
				((WPCaretControl) wordView.getCaret()).setSelectionArray(
						colRange24, downOffset > pos24 ? 1 : 0, false, true);
			} else {
				control.setMouseType(26);
				FTControlUtil.selectHighlight(downOffset, pos24,
						bias[0], wordView, -1, -1, -1, false);
			}
			return;
		case 25:
			TableModel table25 = control.getSelectedTableView().getTable();
			if (!table25.getTableAttr().isTableEnabled())
				return;
			// Rows from the row holding the earlier offset to the row holding the later one are
			// selected, with direction 2 when moving back; once the offset is outside the table,
			// the type switches to 26.
			boolean forward25 = offset > downOffset;
			pendingDrag = isOffsetFree(control, offset, forward25);
			if (pendingDrag) {
				control.setMouseType(26);
				FTControlUtil.selectHighlight(downOffset, offset, bias[0],
						wordView, -1, -1, -1, false);
			} else {
				long rowStart25 = table25.getRow(
						forward25 ? downOffset : offset, wordView.getDocument())
						.getStartOffset();
				long rowEnd25 = table25.getRow(
						forward25 ? offset : downOffset, wordView.getDocument())
						.getEndOffset();
				long[] rowArr = { rowStart25, rowEnd25 };
				int dir25 = offset <= downOffset ? 2 : 0;
				wordView.getCaret().setSelectionArray(rowArr, dir25);
			}
			return;
		case 26:
			if (!control.selectedTable.getTableAttr().isTableEnabled())
				return;
			// Once set, pendingDrag is not recomputed for the rest of the gesture, and
			// selectHighlight then gets -1 instead of 26.
			if (!pendingDrag) {
				pendingDrag = isOffsetFree(control, offset, offset > downOffset);
			}
			FTControlUtil.selectHighlight(downOffset, offset, bias[0],
					wordView, pendingDrag ? -1 : 26, -1, -1, false);
			return;
		case 27:
			if (control == null)
				return;
			// The threshold here is 8 units (64 squared) while the controller's resize is not
			// active.
			if (!control.isResizeActive()
					&& (movePoint.a - downPoint.a) * (movePoint.a - downPoint.a)
							+ (movePoint.b - downPoint.b)
							* (movePoint.b - downPoint.b) < 64f) {
				dragging = false;
				return;
			}
			if (control.selectionBounds == null) {
				control.cancelTouch();
				System.out.println("Error 此处不应该发生区域为空的情况!!!");
				return;
			}
			// contentBounds becomes the paragraph view under the finger; constrainDrag keeps the
			// box inside it.
			ParagraphView lv27 = ViewUtil.findViewAt(wordView, movePoint.a,
					movePoint.b);
			if (contentBounds == null) {
				contentBounds = NodeFactory.getInstance();
			}
			ViewUtil.getAbsoluteBounds(lv27, contentBounds);
			// Before the resize is active, the start point is passed once to the controller and
			// the box starts at the selection's corner; later the box follows the finger's offset
			// from TableHandleController.lastPoint. Example: lastPoint (50, 50), finger (70, 60)
			// and selection corner (100, 200) give (120, 210).
			if (!control.isResizeActive()) {
				control.getDownPointOnce(downPoint.a, downPoint.b);
				movePoint.a = control.selectionBounds.x;
				movePoint.b = control.selectionBounds.y;
			} else {
				n.b pt27 = movePoint;
				pt27.a = pt27.a - TableHandleController.lastPoint.a
						+ control.selectionBounds.x;
				pt27.b = pt27.b - TableHandleController.lastPoint.b
						+ control.selectionBounds.y;
			}
			if (ProtectionUtil.checkEditPermission(wordView, false)) {
				constrainDrag(mouseType, movePoint, 2, zoom, true);
				wordView.postInvalidate();
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Shapes a drag point for a mouse type. Phase 0, at touch-down, records the border start for
	 * 22 and 23; phase 2, on moves, clamps pt and hands the preview to the controller. Other phase
	 * values change nothing.
	 */
	void constrainDrag(int mouseType, n.b pt, int phase, float zoom,
			boolean snapEnabled) {
		TableHandleController control = (TableHandleController) wordView
				.getFTState();
		EditModel model = wordView.getMediator().getModel();
		float offset = 0.0F;

		// In phase 2 the grid snap runs first when snapping is allowed, the selection is not
		// locked and the edit model constrains to the grid; its origin is the layout view under
		// the point in view type 0, else (0, 0).
		if (phase == 2 && !control.isSelectionLocked() && snapEnabled && model.isConstrainGrid()) {
			if (wordView.getViewType() == 0) {
				LayoutView lv = ViewUtil.findViewAt(wordView, pt.a, pt.b);
				tempPoint.a(lv.getX(), lv.getY());
			} else {
				tempPoint.a(0.0F, 0.0F);
			}
			ShapeUtils2.snapToGrid(model, false, pt, 1.0D, tempPoint);
		}
		switch (mouseType) {
		case 22:
			// Start x of a column border: the following cell's left minus its left inset, or in
			// other directions its right plus width and right inset, corrected by half a border
			// width when the table is not locked. A merged cell whose left neighbour does not
			// contain the down point instead uses the right edge of the cell found at the down
			// point, which replaces leftBounds. Example: rightBounds.x 200, left inset 5 and a
			// first cell with left border 1 give 195 + 0.5 = 195.5.
			if (phase == 0) {
				boolean left = currentFTView.getParentView().getTableDirection() == 0;
				if (left) {
					if (currentFTView.getPreView() == null) {
						if (!currentFTView.getTableContext().isTableLocked())
							offset = currentFTView.getBorderSize((byte) 0) / 2.0F;
					} else if (currentFTView.isMerged()
							&& !currentFTView.getTableContext().isTableLocked()) {
						offset = -currentTableView.getBorderSize((byte) 1) / 2.0F;
					}
				} else if (currentFTView.getPreView() == null
						&& !currentFTView.getTableContext().isTableLocked()) {
					offset = -currentFTView.getBorderSize((byte) 1) / 2.0F;
				}
				float edge;
				if (currentFTView.isMerged()
						&& left
						&& !leftBounds.contains(downPoint.a, downPoint.b)) {
					TableCellView2 cell = TableViewFactory
							.getCellAtPoint(wordView, (FTView) control.getCurrentView(),
									downPoint.a, downPoint.b);
					this.leftBounds = TableViewFactory
							.getCellBounds(wordView, downPoint.a,
									downPoint.b, cell, null);
					edge = leftBounds.x + leftBounds.width;
				} else {
					edge = left ? (rightBounds.x - currentFTView
							.getLeftInset()) : (rightBounds.x
							+ currentFTView.getWidth()
							+ currentFTView.getRightInset());
				}
				dragStartX = edge + offset;
				control.setDragStart(dragStartX);
			} else {
				if (phase == 2) {
					// Example: limits 50 to 400 and a finger at 420 send 400 to setDragWidth.
					if (pt.a < minAllowedX || pt.a > maxAllowedX) {
						pt.a = (pt.a < minAllowedX) ? minAllowedX
								: maxAllowedX;
					}
					control.setDragWidth(pt.a);
				}
			}
			break;
		case 23:
			if (phase == 0) {
				// Start y of a row border: the row's bottom plus half its bottom border, or plus
				// offset, which is 0 here, when span is enabled.
				dragStartX = rowBounds.y + rowBounds.height
						+ (!control.selectedTable.getTableAttr().isSpanEnabled()
								? currentColumnLayout.getHalfBottomBorder() : offset);
				control.setDragPosition(dragStartX);
				dragging = true;
			} else {
				if (phase == 2) {
					if (pt.b > minY) {
						pt.b = minY;
					}
					// The border may not pass minY, set by handleDragEvent.
					control.setDragPosition2(pt.b);
				}
			}
			break;
		case 27:
			if (phase != 2 || control.getSelectionBounds() == null) {
				break;
			}
			// Keeps the moved box inside contentBounds: a box wider than it or left of it is
			// pinned to its left, and one crossing its right edge is shifted left to fit; the same
			// holds vertically. Example: content x 0 and width 500, box width 200, pt.a 350: 550
			// passes 500, so pt.a becomes 300.
			if (control.getSelectionBounds().width > contentBounds.width
					|| pt.a < contentBounds.x) {
				pt.a = contentBounds.x;
			} else if (pt.a + control.getSelectionBounds().width
					> contentBounds.x + contentBounds.width) {
				pt.a = contentBounds.x + contentBounds.width
						- control.getSelectionBounds().width;
			}
			if (pt.b < contentBounds.y) {
				pt.b = contentBounds.y;
			} else if (pt.b + control.getSelectionBounds().height
					> contentBounds.y + contentBounds.height) {
				pt.b = contentBounds.y + contentBounds.height
						- control.getSelectionBounds().height;
			}
			control.setDragBounds(pt.a, pt.b, control.getSelectionBounds().width,
					control.getSelectionBounds().height);
			break;
		case 28:
		case 65:
			if (phase != 2 || control.getSelectionBounds() == null) {
				break;
			}
			float left;
			float top;
			float right;
			float subtrahend;
			// Type 28 drags the right edge and 65 the left edge; the top stays fixed and the
			// height is the finger's y minus the top. Example: type 28 with selection x 100 and
			// finger at 180 gives width 80.
			if (mouseType == 28) {
				left = control.getSelectionBounds().x;
				top = control.getSelectionBounds().y;
				right = pt.a;
				subtrahend = control.getSelectionBounds().x;
			} else {
				left = pt.a;
				top = control.getSelectionBounds().y;
				right = control.getSelectionBounds().x
						+ control.getSelectionBounds().width;
				subtrahend = pt.a;
			}
			control.setDragBounds(left, top, (right - subtrahend),
					pt.b - control.getSelectionBounds().y);
			break;
		}
	}

	/**
	 * Positioning hook that both createCell methods use, so a subclass can change where a moved
	 * table lands.
	 */
	protected void setCellOffset(STWord fv, TableModel table, float offset, float offsetY) {
		TableModelOps.resetTableAttr(fv, table, offset, offsetY); // choice: the first commit's only TableModelOps member of this signature (a floating table at the drop point)
	}

	/**
	 * Updates the controller's selection for the cell at zoomPoint. When the point lies outside
	 * the cell bounds found in an inner table and its strategy finds a parent view, the parent
	 * table's view and bounds are used instead. The pooled bounds are recycled after the
	 * controller has used them.
	 */
	protected void updateColumnView(FTView ft, TableCellEditor fts) {
		if (ft == null) {
			return;
		}
		ViewBounds vb = NodeFactory.getInstance();
		vb = TableViewFactory.getCellBounds(wordView,
				zoomPoint.a, zoomPoint.b, ft, vb);

		FTView fv;
		if (!vb.contains(zoomPoint.a, zoomPoint.b) && ft.isInnerTable()
				&& (fv = (FTView) ft.getStrategy().findParentView(ft)) != null) {
			vb = TableViewFactory.getCellBounds(wordView,
					zoomPoint.a, zoomPoint.b, fv, vb);
		} else {
			fv = ft;
		}

		((TableHandleController) fts).updateSelection(wordView, fv.getTable(), vb, fv,
				zoomPoint.a, zoomPoint.b);
		vb.recycle();
	}

	/**
	 * Selects a whole cell's content on a double tap. Nothing happens on a document that is not
	 * editable or when FTControlUtil.pupopToolBar returns false. Otherwise the cell holding
	 * downOffset in the table under the point is selected by setting the caret to its start while
	 * locked and moving the dot to its end; true is returned only when such a cell exists.
	 */
	@Override
	public boolean handleTouch(MotionEvent ev) {
		if (!AttrApplier.isDocumentEditable(wordView.getDocument())) {
			return false;
		}
		if (!FTControlUtil.pupopToolBar(wordView, null, wordView.getFTState(),
				false)) {
			return false;
		}
		n.b dpt = new n.b(ev.getX(), ev.getY());
		float scale = ContentTypeUtil.getManager().getCurrentViweZoom(
				wordView);
		TableCellEditor fts = wordView.getFTState();
		TableViewFactory.convertPoint(dpt.a, dpt.b, downPoint, scale);
		fts.setTouchPoint(downPoint.a, downPoint.b);
		FTView ft = TableViewFactory.findTableView(wordView,
				downPoint.a, downPoint.b);
		if (ft != null) {
			this.downOffset = TableViewFactory.getCurrentOffset();
			TableCellView2 view = (TableCellView2) TableUtils2.findCell(ft, downOffset, false);
			if (view != null) {
				ElementContainer cell = view.getCellInfo();
				long startOffset = cell.getStartOffset();
				long endOffset = cell.getEndOffset();
				wordView.getCaret().setLocked(true);
				wordView.getCaret().setCaretOffset(startOffset);
				wordView.getCaret().setLocked(false);
				wordView.getCaret().moveDot(endOffset);
				return true;
			}
		}
		return false;
	}

	/**
	 * Classifies the down point and prepares the gesture: it picks a mouse type and adjusts
	 * selection, anchor and shape state, then per type computes a selection range or stores the
	 * bounds and views that moves and touch-up read. prepareTouch and finishTouch bracket the
	 * per-type work. It returns true for the drag and selection types so the down event is
	 * consumed.
	 */
	protected boolean handlePointerDown(MotionEvent motionEvent,
			n.b pt) {
		TableCellEditor control = wordView.getFTState();
		float scale = ContentTypeUtil.getManager().getCurrentViweZoom(
				wordView);
		FTView ft = TableViewFactory.findTableView(wordView,
				downPoint.a, downPoint.b);
		control.setTouching(true);
		this.downOffset = TableViewFactory.getCurrentOffset();
		// With cells already selected, downOffset moves to the selection end opposite the touch:
		// range [40, 80] with offset 90 gives 40, and offset 10 gives 79.
		if (control.isSelectingCells()) {
			long[] cellRange = TableControlUtil.getRangesForType(wordView, 26);
			if (cellRange != null && cellRange.length > 1) {
				long offset = this.downOffset;
				if (offset >= cellRange[0] && offset >= cellRange[1]) {
					this.downOffset = Math.min(cellRange[0], cellRange[1]);
				} else if (offset <= cellRange[0] && offset <= cellRange[1]) {
					this.downOffset = Math.max(cellRange[0], cellRange[1]) - 1;
				}
			}
			wordView.getCaret().setCaretVisible(false);
			((TableHandleController) control).resetSelection();
			long[] arr = { wordView.getSelectionStart(), wordView.getSelectionEnd() };
			if (FTControlUtil.selectCell(wordView, wordView.getSelectionStart(), arr)) {
				wordView.getCaret().setCaretOffset(arr[0]);
				wordView.getCaret().moveDot(arr[1], true);
			}
		}
		int mouseType = FTControlUtil.getFTMouseType(wordView,
				downPoint, control);
		// Nothing was hit, so the controller leaves touching. In app type 1 with selected cells,
		// the listed selection kinds turn the touch into a type 26 highlight and claim it.
		if (mouseType == -1) {
			control.setMouseType(-1);
			control.setTouching(false);
			FTControlUtil.getSuitedRange(wordView);
			if (MainApp.getInstance().getAppType() == 1
					&& control.isSelectingCells()) {
				int recommend = FTControlUtil.getSelectionType(wordView, (byte) 0);
				switch (recommend) {
				case 0:
				case 2:
				case 3:
				case 4:
				case 6:
				case 8:
				case 9:
				case 10:
				case 16:
				case 17:
					control.setMouseType(26);
					return true;
				default:
					return false;
				}
			}
			return false;
		}
		// A new type hides the selection box for border drags. For types that are not FT control
		// types, type 24 moves the down point 10 below the last touch y and type 25 moves it to
		// the last touch x, both hide the caret, and the column view is refreshed.
		if (mouseType != control.getMouseType()) {
			if (mouseType == 22 || mouseType == 23) {
				control.setSelectionVisible(false);
			}
			if (!FTControlUtil.isFTControlMouse(mouseType)) {
				if (mouseType == 24) {
					downPoint.b = ((TableHandleController) control).getLastTouchY() + 10.0F;
					wordView.getCaret().setCaretVisible(false);
				}
				if (mouseType == 25) {
					downPoint.a = ((TableHandleController) control).getLastTouchX();
					wordView.getCaret().setCaretVisible(false);
				}
				updateColumnView(TableViewFactory.findTableView(wordView, downPoint.a, downPoint.b),
						control);
			}
			control.setMouseType(mouseType);
		}
		int selectionMode = control.getMouseType();
		if (selectionMode == 27) {
			control.setDragEnabled(false);
		}
		inResize = false;
		long currentTypeTag = WpTextUtils.getAreaMask(wordView.getCaret().getCaretOffset());
		long cellEditX = WpTextUtils.getAreaMask(control.getCurrentCell().getStartOffset());
		selectionChanged = (cellEditX != currentTypeTag);
		// The down position passed in becomes the controller's lastPoint, from which type 27
		// measures each move.
		TableHandleController.lastPoint = pt;
		if (inResize) {
			if (selectionChanged) {
				if (!FTControlUtil.isFTControlMouse(selectionMode)) {
					control.setTouching(false);
					return true;
				}
			} else if (currentTypeTag == 5764607523034234880L
					&& !FTControlUtil.isFTControlMouse(selectionMode)
					&& wordView.getDocument().existHandler(3)) {
				CommentHandler comHandler = (CommentHandler) wordView
						.getDocument().getHandler(3);
				boolean initInCommentShape = comHandler.isInCommentShape(this.downOffset);
				if (comHandler.isInCommentShape(wordView.getCaret().getCaretOffset()) ^ initInCommentShape) {
					selectionChanged = true;
					control.setTouching(false);
					return true;
				}
			}
			if (!control.hasAnchor()) {
				control.setAnchorOffset(wordView.getCaret().getCaretOffset());
				control.setAnchorSet(true);
			}
		} else {
			control.setAnchorSet(false);
			// A multi-finger touch of type 24 that misses every leaf cell sets MV state 5 and ends
			// the touch.
			if (motionEvent.getPointerCount() > 1
					&& selectionMode == 24) {
				ViewBounds bounds = ViewUtil.getAbsoluteBounds(
						ft, NodeFactory.getInstance());
				TableCellView2 cv = TableViewFactory
						.findLeafAt(
								ft,
								downPoint.a - bounds.x,
								downPoint.b - bounds.y);
				bounds.recycle();
				if (cv == null) {
					wordView.getViewState().getMVInfo().setState(5);
					control.setTouching(false);
					return true;
				}
			}
		}
		// Every type except the border drags deselects shapes, marking ShapeUtils2.dirty when the
		// selection did not change; prepareShapeEdit clears the mark again for the selection
		// types.
		if (selectionMode != 23
				&& selectionMode != 22) {
			if (!selectionChanged) {
				ShapeUtils2.dirty = true;
			}
			EditableObject eAObjs[] = ShapeUtils.getTopAncestors(wordView.getMediator()
					.getSelectedObjects(2));
			if (eAObjs != null) {
				int limit = eAObjs.length;
			}
			FTControlUtil.deSelectShape(wordView);
		}
		control.prepareTouch();
		long[] range = null;
		switch (selectionMode) {
		case 28:
		case 65:
			prepareShapeEdit();
			range = getSelectionRange(selectionMode, downPoint, control);
			ProtectionUtil.checkEditPermission(wordView, true);
			break;
		case 24:
		case 25:
		case 26:
		case 27:
			prepareShapeEdit();
			range = getSelectionRange(selectionMode, downPoint, control);
			break;
		// Column border: the nearest cell and its preceding cell give rightBounds and leftBounds,
		// and with edit permission the border's start is recorded through constrainDrag phase 0. A
		// touch while an object is selected, or with no nearby cell, ends here.
		case 22: {
			if (wordView.isSelectObject()) {
				return true;
			}
			TableCellView2 ftView = TableViewFactory.getNearestCell(wordView,
					downPoint);
			currentFTView = ftView;
			if (ftView == null) {
				control.cancelTouch();
				control.setTouching(false);
				return true;
			}
			TableCellView2 preView = (ftView == null) ? null
					: (TableCellView2) ftView.getPreView();
			this.currentTableView = preView;
			if (preView != null) {
				if (leftBounds != null) {
					leftBounds.recycle();
				}
				this.leftBounds = TableViewFactory
						.getCellBounds(wordView, downPoint.a,
								downPoint.b, currentTableView, null);
			}
			if (currentFTView != null) {
				if (rightBounds != null) {
					rightBounds.recycle();
				}
				this.rightBounds = TableViewFactory
						.getCellBounds(wordView, downPoint.a,
								downPoint.b, currentFTView, null);
				if (ProtectionUtil.checkEditPermission(wordView, false)) {
					this.currentCell = currentFTView.getCellInfo();
					constrainDrag(selectionMode, downPoint, 0, scale, true);
				}
			}
			break;
		}
		// Row border: the row view and its bounds are stored, the touch ends when either is
		// missing, and the row layout and start height are stored only with edit permission.
		case 23: {
			if (wordView.isSelectObject()) {
				return true;
			}
			this.currentColumnLayout = TableViewFactory.getRowAtPoint(
					wordView, downPoint);
			if (currentColumnLayout == null) {
				control.cancelTouch();
				control.setTouching(false);
				return true;
			}
			if (rowBounds != null) {
				rowBounds.recycle();
			}
			this.rowBounds = TableViewFactory
					.getCellBounds(wordView, downPoint.a, downPoint.b,
							currentColumnLayout, null);
			if (rowBounds == null) {
				control.cancelTouch();
				control.setTouching(false);
				return true;
			}
			if (ProtectionUtil.checkEditPermission(wordView, false)) {
				this.currentRowLayout = currentColumnLayout.getLayout();
				this.rowStartY = currentColumnLayout.getRowHeight();
			}
			constrainDrag(selectionMode, downPoint, 0, scale, true);
			break;
		}
		// A touch on the breaking or end handle switches to type 102 or 103 with edit permission
		// and sets the cursor; handleTouchUp acts on those types.
		case 1:
		case 102:
		case 103: {
			if (control.isBreakingHandle(downPoint.a, downPoint.b)) {
				if (ProtectionUtil.checkEditPermission(wordView, true)) {
					mouseManager.getMVInfo().setCursor(102);
					control.setMouseType(102);
				}
			} else if (control.isEndHandle(downPoint.a, downPoint.b)
					&& ProtectionUtil.checkEditPermission(wordView, true)) {
				mouseManager.getMVInfo().setCursor(103);
				control.setMouseType(103);
			}
			TableHandleController ftCon = (TableHandleController) control;
			long ftDropShape = ftCon.getUnusedLong();
			// For type 1 with a stored offset of 0 or more, the stored state picks a delete action
			// (states 2, 3, 5 or 6) that runs at once and ends the touch before finishTouch.
			if (selectionMode == 1 && ftDropShape >= 0) {
				int state = ftCon.getUnusedInt();
				if (state == 2) {
					((TableControl) wordView.getTableManager()
							.getTableActionManager()).deleteRows(wordView, ftDropShape);
					return true;
				}
				if (state == 3) {
					((TableControl) wordView.getTableManager()
							.getTableActionManager()).deleteTableRange(wordView, ftDropShape);
					return true;
				}
				if (state == 5) {
					((TableControl) wordView.getTableManager()
							.getTableActionManager()).deleteColumns(wordView, ftDropShape);
					return true;
				}
				if (state == 6) {
					((TableControl) wordView.getTableManager()
							.getTableActionManager()).deleteTableColumnAt(wordView, ftDropShape);
					return true;
				}
			}
			break;
		}
		default:
			break;
		}
		control.finishTouch();

		// A computed range becomes the caret selection: the caret is moved to its start while
		// locked, the start becomes the controller's anchor, and the range is set with the
		// orientation getSelectionRange left.
		if (range != null) {
			wordView.getCaret().setLocked(true);
			((WPCaretControl) wordView.getCaret()).moveCaretTo(range[0], false, false, false, false);
			control.setSelectionActive(true);
			control.setAnchorOffset(range[0]);
			wordView.getCaret().setLocked(false);
			
			wordView.getCaret().setSelectionArray(range,
					FTControlUtil.selectOrientation);
			// The controller's selection type is derived from its current mouse type.
			control.setSelectionType(FTControlUtil.tranFTSelection(control.getMouseType()));
		}
		if (selectionMode == 28
				|| selectionMode == 65
				|| selectionMode == 22
				|| selectionMode == 23
				|| selectionMode == 24
				|| selectionMode == 25
				|| selectionMode == 27) {
			return true;
		}

		return false;
	}

	/**
	 * Entry for a down event. It converts the point with the current zoom into downPoint and gives
	 * it to the controller, lets a touch on the border below or above the selection start text
	 * edit or a cell drag, and resets the type while cells are selected. Outside app type 1,
	 * updateTouchTarget picks the type first; then handlePointerDown does the work. The selection
	 * rectangle is refreshed in a posted Runnable that runs after this event.
	 */
	public boolean handleTouchStart(View v, MotionEvent event) {
		if (!AttrApplier.isDocumentEditable(wordView.getDocument()))
			return false;
		n.b dp = new n.b(event.getX(),
				event.getY());
		float scale = ContentTypeUtil.getManager().getCurrentViweZoom(
				wordView);
		final TableHandleController control = (TableHandleController) wordView
				.getFTState();
		TableViewFactory.convertPoint(dp.a, dp.b, downPoint, scale);
		control.setTouchPoint(downPoint.a, downPoint.b);
		control.setLastPoint(downPoint.a, downPoint.b);
		boolean ret = false;

		try {
			if (control.isBorderBelow(downPoint.a, downPoint.b)) {
				control.enterTextEdit();
				control.saveSelectionRect();
			} else if (control.isBorderAbove(downPoint.a, downPoint.b)) {
				control.startCellDrag();
				control.saveSelectionRect();
			}
			if (control.isSelectingCells()) {
				control.setSelectionType(6);
				control.setMouseType(-1);
			}

			FTView ft = TableViewFactory.findTableView(wordView,
					downPoint.a, downPoint.b);
			if (MainApp.getInstance().getAppType() != 1) {
				updateTouchTarget(ft, wordView, downPoint, control, dp);
			}
			ret = handlePointerDown(event, dp);

			wordView.post(new Runnable() {
				@Override
				public void run() {
					control.updateSelectionRect(); 
				}
			});

		} catch (Exception e) {
			// Any exception clears ShapeUtils2.dirty, cancels the touch and returns false.
			e.printStackTrace();
			ShapeUtils2.dirty = false;
			control.cancelTouch();
			return false;
		}
		return ret;
	}

	/**
	 * Tells whether a type 22 drag should resize only the selected cells. The caret ranges must
	 * start in this table, end in it, and reach past the first cell. Then it is true when
	 * downOffset lies in the ranges, or, for direction 0, when the preceding cell (its owner table
	 * for type1 32) holds downOffset and the following cell's start (its owner table's start for
	 * type1 32) lies in them; for other directions the following cell must hold downOffset and the
	 * preceding cell's start must lie in the ranges.
	 */
	protected boolean isSelectionTarget(TableView tableView, long[] ranges) {
		TableModel table = tableView.getTable();
		if (ranges != null && table.containOffset(ranges[0])
				&& table.containOffset(ranges[ranges.length - 1] - 1)
				&& !table.getCell(ranges[0], wordView.getDocument())
						.containOffset(ranges[ranges.length - 1])) {
			if (TableControlUtil.isOffsetInRanges(downOffset, ranges)) {
				return true;
			}
			if (tableView.getTableDirection() == 0) {
				if (currentTableView != null
						&& (currentTableView.getType1() == 32 ? 
								currentTableView.getCellInfo()
								.getOwnerTable() : currentTableView.getCellInfo())
								.containOffset(downOffset)
						&& TableControlUtil.isOffsetInRanges(
								currentFTView.getType1() == 32 ? 
										currentFTView.getCellInfo()
										.getOwnerTable()
										.getStartOffset()
										: currentFTView
										.getStartOffset(wordView.getDocument()),
										ranges)) {
					return true;
				}
			} else {
				if (currentTableView != null
						&& currentFTView.getCellInfo().containOffset(
								downOffset)
						&& TableControlUtil.isOffsetInRanges(
								currentTableView.getStartOffset(wordView
										.getDocument()), ranges)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Applies the gesture at touch-up according to the controller's mouse type, then sets the type
	 * to -1, resets and returns false; cases that return early skip that ending.
	 */
	protected boolean handleTouchUp(TableHandleController control,
			MotionEvent event, n.b pt) {
		int mouseType = control.getMouseType();
		control.clearHitState();
		switch (mouseType) {
		case 28:
		case 65: {
			if (!ProtectionUtil.checkEditPermission(wordView, false)) {
				return true;
			}
			TableModel rebuildT = control.selectedTable;
			n.b lastP = TableHandleController.lastPoint;
			// Nothing happens with no lastPoint or a move of 6 units or less (36 squared) between
			// lastPoint and dragPoint.
			if (lastP == null || (lastP.a - dragPoint.a) * (lastP.a - dragPoint.a)
					+ (lastP.b - dragPoint.b) * (lastP.b - dragPoint.b) <= 36) {
				break;
			}
			float freeW = TableHandleController.highlightRect.c;
			float freeH = TableHandleController.highlightRect.d;
			// A box of 16 by 18 or smaller is ignored, the same minimum updateSelectionBounds
			// allows per column and row.
			if (freeW <= 16f || freeH <= 18f) {
				break;
			}
			FTView lastView = (FTView) TableUtils2.getTablePartView(wordView,
					rebuildT.getEndOffset() - 1);
			if (lastView == null) {
				System.out.println("ERROR freetable view is null");
				return true;
			}

			// Both arrays are read from the part holding the table's end and are passed to
			// rejustTableSize together with the scale factors.
			float[] rowHeights = TableUtils2.adjustHeights(null, lastView);
			float[] columnWidths = TableViewFactory.getRowHeights(lastView, 0, lastView
					.getTable().getChildrenCount() - 1);

			ViewBounds lastBounds = new ViewBounds();
			ViewBounds firstBounds = new ViewBounds();
			Vector lstViews = new Vector();
			lstViews.add(lastView);
			FTView firstView = lastView;
			// After both walks lastView holds the first part of the split table and firstView the
			// last, so the height below spans every part from the first top to the last bottom.
			while (lastView.getPreFollow() != null) {
				lastView = (FTView) lastView.getPreFollow();
				lstViews.insertElementAt(lastView, 0);
			}
			while (firstView.getNextFollow() != null) {
				firstView = (FTView) firstView.getNextFollow();
				lstViews.add(firstView);
			}

			ViewUtil.getAbsoluteBounds(firstView, lastBounds);
			ViewUtil.getAbsoluteBounds(lastView, firstBounds);
			// The scale factors are the new box size over the old. Example: width 300 for a
			// selection 200 wide gives 1.5, and height 150 over parts spanning 100 gives 1.5.
			float trueWidth = freeW / control.selectionBounds.width;
			float trueHeight = freeH
					/ (lastBounds.y + lastBounds.getHeight() - firstBounds.y);
			wordView.getActionManager().rejustTableSize(wordView,
					trueWidth, trueHeight, rowHeights, columnWidths,
					rebuildT);
			break;
		}
		// Column border drop. sub is the signed move, start minus end for direction 0 and end
		// minus start otherwise: start 200 and end 230 in direction 0 give -30. A move of 0.01 or
		// less, or one with no following cell, only repaints a 2-unit strip at the start x.
		case 22: {
			if (rightBounds == null) {
				control.cancelTouch();
				reset();
				return true;
			}
			syncShapeEditState();
			FTView ft = TableViewFactory.findTableView(wordView,
					downPoint.a, downPoint.b);
			if (ft == null) {
				control.cancelTouch();
				reset();
				return true;
			}
			float sub = ft.getTableDirection() == 0 ? (dragStartX - control
					.getEndPoint().a) : (control.getEndPoint().a - dragStartX);
			if (control.getEndPoint().a != dragStartX
					&& Math.abs(sub) > 0.01 && currentFTView != null) {
				boolean handled;
				// Drag mode 3 never resizes only the selected cells.
				if (control.getDragMode() != 3) {
					handled = isSelectionTarget(ft,
							((WPCaretControl) wordView.getCaret()).getSelectionArray());
				} else {
					handled = false;
				}
				if (handled) {
					// Only selection kinds 2, 8, 9 and 10 resize the selected cells, along the row
					// when the root is a table container and along the column otherwise; when no
					// cells are found the code falls back below.
					int selection = FTControlUtil.getSelection(wordView);
					if (selection == 2
							|| selection == 8
							|| selection == 9
							|| selection == 10) {
						boolean selectedChanged[] = { inResize };
						boolean shouldHandleRow = TableUtils2.isTableContainer(ft.getRoot());
						ElementContainer cells[] = (shouldHandleRow ? TableControlUtil
								.getCellsAlongRow(
										wordView,
										ft,
										currentCell,
										sub, selectedChanged)
								: TableControlUtil.getCellsAlongColumn(
										wordView, ft,
										currentCell, sub,
										selectedChanged));
						if (cells != null) {
							if (shouldHandleRow)
								((ActionManager) wordView
										.getActionManager())
										.rejustCellsWidth(wordView,
												ft.getTable(),
												cells, sub,
												selectedChanged[0],
												inResize, true);
							else
								wordView.getActionManager()
										.rejustCellsWidth(
												wordView,
												ft.getTable(),
												cells, sub,
												selectedChanged[0],
												inResize);
						} else {
							handled = false;
						}
					} else {
						handled = false;
					}
				}
				if (!handled) {
					// For a table-container root, the fallback resizes cells along the row and
					// ends the gesture here itself.
					if (TableUtils2.isTableContainer(ft.getRoot())) {
						boolean[] dragged = { inResize };
						ElementContainer cells[] = TableControlUtil
								.getCellsAlongRow(wordView,
										ft, currentCell, sub,
										dragged);
						if (cells != null) {
							((ActionManager) wordView.getActionManager())
									.rejustCellsWidth(wordView,
											ft.getTable(),
											cells, sub,
											dragged[0], inResize, true);
							control.setMouseType(-1);
							reset();
							return false;
						}
					}

					boolean changed = false;
					// For an outer table, a move outside resize or a positive move checks, when
					// the fixed-width attribute is set, whether a non-empty cell starting at the
					// column (or the cell after it for positive moves) lacks room; any such cell
					// sets changed, which rejustColumnWidth receives.
					if ((!ft.isInnerTable())
							&& (inResize == false || sub > 0)) {
						int colIdx = currentCell.getRange().getStartColumn();

						if (ft.getTable().getTableAttr()
								.isFixedWidth()) // choice: fixed columns read as the fixed table width (not fitted to content)
							for (int r = ft.getTable()
									.getRowCount() - 1; r >= 0; r--) {
								ElementContainer cell = ft.getTable()
										.getCellForGrid(r, colIdx);
								if (cell != null
										&& cell.getRange()
												.getStartColumn() == colIdx) {
									if (sub > 0) {
										cell = cell.getNextCell();
										if (cell == null) {
											continue;
										}
									}
									if (!cell.isEmpty()
											&& !TableControlUtil
													.hasRoomForResize(
															ft,
															cell,
															sub)) {
										changed = true;
										break;
									}
								}
							}
					}
					wordView.getActionManager().rejustColumnWidth(wordView,
							currentCell, sub, changed,
							inResize);

				}
			} else {
				wordView.repaint((int) dragStartX - 1, 0, 2,
						wordView.getHeight());
			}
			break;
		}
		// Row border drop: the new height is the old height plus the moved distance, at least 22
		// in table mode 1 and at least 2 otherwise. Example: height 30, start 300 and end 280 give
		// 10, raised to 22 in mode 1.
		case 23: {
			if (rowBounds == null) {
				control.cancelTouch();
				reset();
				return true;
			}
			syncShapeEditState();
			if (control.getEndPoint().b != dragStartX) {
				float height = control.getEndPoint().b - dragStartX
						+ rowStartY;
				if (currentRowLayout.getTable().getMode() == 1) {
					if (height < 22F)
						height = 22F;
				} else {
					height = height < 2F ? 2F : height;
				}
				wordView.getActionManager().rejustRowHeight(wordView,
						currentRowLayout, height);
			}
			break;
		}
		// Table move drop. The action must begin, or nothing happens; view events are stopped and
		// a compound edit opened, and a path that reaches the end fires one change event, restarts
		// view events and ends the action with the MOVE_FREE_TABLE undo label. The branches pick
		// by the area type of the table's start (typeA) and of the drop offset (typeB): the table
		// keeps its anchor and shifts its offset, or is re-anchored with createCellAtPoint,
		// createCellAtOffset or splitTableAt plus a leading space.
		case 27: {
			if (!dragging) {
				break;
			}
			// Any copy-paste popup is closed before the drop is handled.
			CopyPasteDialog.closeCopyPasteInstance(); 
			TableModel table = control.selectedTable;
			if (table == null || control.selectionBounds == null) {
				break;
			}
			if (TableHandleController.lastPoint == null) {
				reset();
				return true;
			}
			if (!wordView.getActionManager().actionBegin(wordView, 1023)) {
				return true;
			}
			Document2 doc = wordView.getDocument();
			// The drop point is the highlight box's corner moved 2 units down, and its document
			// offset is read from the view.
			dragPoint.a = TableHandleController.highlightRect.a;
			dragPoint.b = TableHandleController.highlightRect.b + 2.0F;
			int typeA = ControlUtil.getAreaType(table.getStartOffset());
			long startPos = TableViewFactory.getOffsetAtPoint(wordView, dragPoint.a, dragPoint.b);
			int typeB = ControlUtil.getAreaType(startPos);
			// A drop at negative coordinates, with no offset, or refused by canStartDrag clears
			// the drag state before view events stop.
			if (dragPoint.a < 0 || dragPoint.b < 0 || startPos == -1
					|| !canStartDrag(startPos, table.getStartOffset(), wordView, doc, table)) {
				control.resetDragState();
				control.cancelTouch();
				reset();
				return true;
			}
			wordView.stopViewEvent();
			wordView.initActiveCompoundEdit();

			// Table in shape text: a drop into shape text must resolve to the same area as the
			// table's shape, or the move is cancelled.
			if (typeA == 5) {
				int resolvedA = resolveMouseType(typeA, table.getStartOffset(),
						wordView);
				boolean insertAtOffset = false;
				if (typeB == 5) {
					if (resolvedA != resolveMouseType(typeB, startPos, wordView)) {
						wordView.startViewEvent();
						control.cancelTouch();
						reset();
						return true;
					}
					boolean shiftOffset = true;
					if (table.getParent() == null) {
						// A drop inside the table itself re-measures its offset from the text
						// box's left and the content's left, and a table without width takes the
						// current view width.
						if (table.getEndOffset() > startPos
								&& table.getStartOffset() <= startPos) {
							EditableObject textBox = (ShapeObject) wordView
									.getTextObject().getSolidObject();
							float x = dragPoint.a - (textBox.getLeft() + contentBounds.x);
							updateDragState(textBox, table, x);
							table.getTableAttr().setOffset(x);
							if (table.getTableAttr().getWidth() == 0.0F) {
								table.getTableAttr().setWidth(
										control.followView.getWidth());
							}
							shiftOffset = false;
						} else if (TableUtils.getTableContaining(startPos, doc) != null) {
							TableModel tm = TableUtils.getTableContaining(
									startPos, doc);
							if (tm != null
									&& TableUtils.isAtTableEnd(tm, startPos, doc)) {
								return true;
							}
							insertAtOffset = true;
							shiftOffset = false;
						} else if (table.getTableAttr().getWidth() == 0.0F) {
							table.getTableAttr().setWidth(
									TableUtils2.findTableView(table, wordView).getWidth());
						}
					} else if (table == null) {
						shiftOffset = false;
					} else if (table.getEndOffset() <= startPos
							|| table.getStartOffset() > startPos) {
						TableModel duplicateRegion = TableUtils
								.getTableContaining(startPos, doc);
						long splitPos = duplicateRegion != null
								&& TableUtils.isAtTableEnd(
										duplicateRegion, startPos, doc) ? startPos - 1 : startPos;
						if (table != null) {
							table = TableModelOps.splitTableAt(
									wordView, table, splitPos);
							TableModelOps.setLeadingSpace(doc,
									table, 0.0F);
						}
						shiftOffset = false;
					}
					// Otherwise the horizontal offset grows by the move: old offset 10, drop x 150
					// and selection x 120 give 40.
					if (shiftOffset) {
						float offset = table.getTableAttr().getOffset();
						table.getTableAttr().setOffset(
								dragPoint.a - control.selectionBounds.x + offset);
					}
				} else {
					// A drop outside shapes in another area continues only when the table's area
					// resolves to 0, 1 or 2, and the offset is then recomputed in that area.
					if (typeB != resolvedA) {
						if (resolvedA != 0 && resolvedA != 1 && resolvedA != 2) {
							wordView.startViewEvent();
							control.cancelTouch();
							reset();
							return true;
						}
						startPos = TableViewFactory.viewToModelOffset(
								wordView, dragPoint.a, dragPoint.b, resolvedA);
					} else {
						resolvedA = typeB;
					}
					if (resolvedA != 1 && resolvedA != 2) {
						table = createCellAtPoint(wordView, dragPoint.a, dragPoint.b,
								startPos, table);
					} else if (TableUtils.getTableContaining(startPos, doc) == null) {
						if (table != null) {
							table = TableModelOps.splitTableAt(wordView, table, startPos);
							ParagraphView pageView = ViewUtil.findViewAt(wordView,
									dragPoint.a, dragPoint.b);
							float x = dragPoint.a - contentBounds.x
									- pageView.getContentView().getX();
							TableModelOps.setLeadingSpace(doc, table, x);
						}
					} else if (table != null) {
						insertAtOffset = true;
					}
				}
				if (insertAtOffset) {
					table = createCellAtOffset(wordView, startPos, false, doc,
							table, dragPoint.a, dragPoint.b, false);
				}
			} else if (typeA == 0) {
				// Table in the body: a drop into shape text of the same area joins a table there
				// or is split into the text box with a leading space measured from the box; a drop
				// in area 3 or 4 is split there with no leading space; areas 1 and 2 end the
				// method.
				if (typeB == 5) {
					if (resolveMouseType(typeB, startPos, wordView) != typeA) {
						wordView.startViewEvent();
						control.cancelTouch();
						reset();
						return true;
					}
					TableModel tm = TableUtils.getTableContaining(
							startPos, doc);
					if (tm != null) {
						startPos = TableUtils.isAtTableEnd(tm, startPos,
								doc) ? startPos - 1 : startPos;
						table = createCellAtOffset(wordView, startPos, false, doc,
								table, dragPoint.a, dragPoint.b, false);
					} else if (table != null) {
						TableModel other = TableUtils.getTableContaining(startPos, doc);
						if (other != null
								&& TableUtils.isAtTableEnd(other, startPos, doc)) {
							startPos = other.getEndOffset();
						}
						EditableObject textBox = WPShapeUtil.getTextBoxByOffset(wordView,
								startPos);
						float nX = dragPoint.a - (textBox.getLeft() + contentBounds.x);
						updateDragState(textBox, table, nX);
						table = TableModelOps.splitTableAt(wordView, table, startPos);
						TableModelOps.setLeadingSpace(doc, table, nX);
					}
				} else if (typeB == 3 || typeB == 4) {
					table = TableModelOps.splitTableAt(wordView, table, startPos);
					TableModelOps.setLeadingSpace(doc, table, 0.0F);
				} else {
					if (typeB == 1 || typeB == 2) {
						return true;
					}
					// A drop outside the table's own range: a surrounded table is re-anchored at
					// the point. Over another table, a drop within 2 units of this table's top
					// only shifts its offset unless the target cell differs from the table's
					// parent view; other drops are re-anchored at the point.
					if (table.getEndOffset() <= startPos
							|| table.getStartOffset() > startPos) {
						if (table.isSurrounded()) {
							TableModel tm = TableUtils.getTableContaining(startPos, doc);
							startPos = tm != null
									&& TableUtils.isAtTableEnd(tm, startPos, doc)
									? tm.getEndOffset() : startPos;
							table = createCellAtPoint(wordView, dragPoint.a,
									dragPoint.b, startPos, table);
						} else {
							TableModel tm = TableUtils.getTableContaining(startPos, doc);
							if (tm != null) {
								if (TableUtils.isAtTableEnd(tm, startPos, doc)) {
									startPos = tm.getEndOffset();
								}
								LayoutView tView = TableUtils2
										.findTableView(table, wordView);
								ViewBounds vb = ViewUtil
										.getAbsoluteBounds(tView, NodeFactory
												.getInstance());
								if (dragPoint.b >= vb.y - 2f
										&& dragPoint.b <= vb.y + 2f) {
									TableModel tmp = TableUtils.getTableContaining(startPos,
											doc);
									if (tmp == null) {
										float offset = table.getTableAttr().getOffset();
										table.getTableAttr().setOffset(
												dragPoint.a
														- control.selectionBounds.x
														+ offset);
									} else {
										CellView tEndView = TableUtils2.findCell(
												TableUtils2.findTableView(tmp,
														wordView), startPos, false);
										LayoutView tViewP = tView.getParent();
										if (tEndView == null
												|| tViewP == null
												|| tEndView == tViewP) {
											float offset = table.getTableAttr().getOffset();
											table.getTableAttr().setOffset(
													dragPoint.a
															- control.selectionBounds.x
															+ offset);
										} else {
											table = createCellAtPoint(wordView,
													dragPoint.a, dragPoint.b,
													startPos, table);
										}
									}
								} else {
									table = createCellAtPoint(wordView,
											dragPoint.a, dragPoint.b,
											startPos, table);
								}
								vb.recycle();
							} else if (table.getParent() == null
									&& Math.abs(dragPoint.b
											- control.selectionBounds.y) < 5.0F) {
								float offset = table.getTableAttr().getOffset();
								table.getTableAttr().setOffset(
										dragPoint.a
												- control.selectionBounds.x
												+ offset);
							} else {
								ViewBounds vb = ViewUtil
										.getAbsoluteBounds(TableUtils2.findTableView(table, wordView),
												NodeFactory.getInstance());
								if (!(dragPoint.b >= vb.y - 2f)
										|| !(dragPoint.b <= vb.y + 2f)) {
									table = createCellAtPoint(wordView, dragPoint.a,
											dragPoint.b, startPos, table);
								} else {
									float offset = table.getTableAttr().getOffset();
									table.getTableAttr().setOffset(
											dragPoint.a
													- control.selectionBounds.x
													+ offset);
								}
								vb.recycle();
							}
						}
					} else if (!table.isSurrounded()
							&& !(Math.abs(dragPoint.b
									- control.selectionBounds.y) > LARGE_TOLERANCE)) {
						// Inside its own range, a table that is not surrounded and moved at most
						// LARGE_TOLERANCE vertically only shifts its offset, which stays at 0 or
						// more when the table is nested.
						float offset = table.getTableAttr().getOffset();
						float moved = dragPoint.a - control.selectionBounds.x + offset;
						if (moved < 0 && table.getParent() != null)
							moved = 0;
						table.getTableAttr().setOffset(moved);
						if (table.getTableAttr().getWidth() == 0.0F) {
							table.getTableAttr().setWidth(
									control.followView.getWidth());
						}
					} else if (dragPoint.a <= contentBounds.x) {
						// Otherwise the table is reset to a free position measured from
						// contentBounds, with offset 0 when dropped at or left of the content's
						// left.
						TableModelOps.resetTableAttr(wordView, table, 0.0F, dragPoint.b
								- contentBounds.y);
					} else {
						FTView firstView = (FTView) TableUtils2.findTableView(
								table, wordView);
						float headerHeight = firstView != null ? TableUtils2
								.getTableHeight(firstView) : 0.0F;
						TableModelOps.resetTableAttr(wordView, table, dragPoint.a
								- contentBounds.x + headerHeight, dragPoint.b
								- contentBounds.y);
					}
				}
			} else if (typeA == 1 || typeA == 2) {
				// Table in area 1 or 2 dropped outside shapes: for areas 0, 3 and 4 the offset is
				// read again from the view.
				if (typeB != 5) {
					if (typeB == 0 || typeB == 3 || typeB == 4) {
						startPos = TableViewFactory.getOffsetAtPoint(wordView,
								dragPoint.a, dragPoint.b);
					}
					// A table that is not surrounded shifts its offset when it is top-level and
					// the drop is inside it or in no table. Otherwise it leaves its parent by a
					// split, joins the other table through createCellAtOffset, or is placed after
					// that table when dropped at its end.
					if (!table.isSurrounded()) {
						TableElement parent = table.getParent();
						TableModel tm = TableUtils.getTableContaining(startPos, doc);
						if (parent == null && (table.getStartOffset() <= startPos
								&& table.getEndOffset() > startPos || tm == null)) {
							if (table.getTableAttr().getWidth() == 0.0F) {
								table.getTableAttr().setWidth(
										TableUtils2.findTableView(table, wordView).getWidth());
							}
							float offset = table.getTableAttr().getOffset();
							table.getTableAttr().setOffset(
									dragPoint.a - control.selectionBounds.x + offset);
						} else if (parent == null || table.getStartOffset() > startPos
								|| table.getEndOffset() <= startPos) {
							if (tm == null && parent != null) {
								if (table != null) {
									if (table.getTableAttr().getWidth() == 0.0F) {
										table.getTableAttr().setWidth(
												TableUtils2.findTableView(table, wordView)
														.getWidth());
									}
									table = TableModelOps.splitTableAt(wordView, table, startPos);
									TableModelOps.setLeadingSpace(doc, table, 0.0F);
								}
							} else if (!TableUtils.isAtTableEnd(tm, startPos, doc)) {
								table = createCellAtOffset(wordView, startPos, false, doc,
										table, dragPoint.a, dragPoint.b, true);
							} else {
								if (tm.isSurrounded()) {
									startPos -= 1;
								} else {
									startPos = tm.getEndOffset();
								}
								if (table != null) {
									table = TableModelOps.splitTableAt(wordView, table, startPos);
									TableModelOps.setLeadingSpace(doc, table, 0.0F);
								}
							}
						} else if (table != null) {
							float offset = table.getTableAttr().getOffset();
							table.getTableAttr().setOffset(
									dragPoint.a - control.selectionBounds.x + offset);
						}
					} else {
						// A surrounded table is reset at the point inside its own range,
						// re-anchored at the point elsewhere, or split after a table whose end it
						// lands on.
						TableModel tm = TableUtils.getTableContaining(startPos, doc);
						if (!TableUtils.isAtTableEnd(tm, startPos, doc)) {
							if (table.getStartOffset() <= startPos
									&& table.getEndOffset() > startPos) {
								if (table != null) {
									TableModelOps.resetTableAttr(wordView, table,
											dragPoint.a - contentBounds.x,
											dragPoint.b - contentBounds.y);
								}
							} else {
								table = createCellAtPoint(wordView, dragPoint.a,
										dragPoint.b, startPos, table);
							}
						} else {
							if (tm.isSurrounded()) {
								startPos -= 1;
							} else {
								startPos = tm.getEndOffset();
							}
							if (table != null) {
								table = TableModelOps.splitTableAt(wordView, table, startPos);
								TableModelOps.setLeadingSpace(doc, table, 0.0F);
							}
						}
					}
				} else {
					// A drop into shape text must resolve to the table's area; it then joins a
					// table there or is split into the text box with a leading space.
					if (resolveMouseType(typeB, startPos, wordView) != typeA) {
						wordView.startViewEvent();
						control.cancelTouch();
						reset();
						return true;
					}
					TableModel tm = TableUtils.getTableContaining(startPos, doc);
					if (tm != null) {
						startPos = TableUtils.isAtTableEnd(tm, startPos, doc)
								? startPos - 1 : startPos;
						table = createCellAtOffset(wordView, startPos, false, doc,
								table, dragPoint.a, dragPoint.b, false);
					} else {
						EditableObject textBox = WPShapeUtil.getTextBoxByOffset(wordView,
								startPos);
						float x = dragPoint.a - (textBox.getLeft() + contentBounds.x);
						updateDragState(textBox, table, x);
						if (table != null) {
							table = TableModelOps.splitTableAt(wordView, table, startPos);
							TableModelOps.setLeadingSpace(doc, table, x);
						}
					}
				}
			} else if (typeA == 3 || typeA == 4) {
				// Table in area 3 or 4: a drop in area 1 or 2 is read again with
				// viewToModelOffsetWithFlag and treated as area 0, and is cancelled when no offset
				// results.
				if (typeB == 1 || typeB == 2) {
					startPos = TableViewFactory.viewToModelOffsetWithFlag(wordView,
							dragPoint.a, dragPoint.b, 0L);
					if (startPos < 0L) {
						wordView.startViewEvent();
						control.cancelTouch();
						reset();
						return true;
					}
					typeB = 0;
				}
				// Shape targets resolving to area 1 or 2 are cancelled.
				if (typeB == 5) {
					int resolvedB = resolveMouseType(typeB, startPos, wordView);
					if (resolvedB == 1 || resolvedB == 2) {
						wordView.startViewEvent();
						control.cancelTouch();
						reset();
						return true;
					}
					if (TableUtils.getTableContaining(startPos, doc) != null) {
						table = createCellAtOffset(wordView, startPos, false, doc,
								table, dragPoint.a, dragPoint.b, false);
					} else if (table != null) {
						EditableObject textBox = WPShapeUtil.getTextBoxByOffset(wordView,
								startPos);
						float x = dragPoint.a - (textBox.getLeft() + contentBounds.x);
						updateDragState(textBox, table, x);
						table = TableModelOps.splitTableAt(wordView, table, startPos);
						TableModelOps.setLeadingSpace(doc, table, x);
					}
				} else if (typeB == 0) {
					if (TableUtils.getTableContaining(startPos, doc) != null) {
						table = createCellAtOffset(wordView, startPos, false, doc,
								table, dragPoint.a, dragPoint.b, true);
					} else {
						table = createCellAtPoint(wordView, dragPoint.a, dragPoint.b,
								startPos, table);
					}
				} else if (!table.isSurrounded()) {
					// A table that is not surrounded shifts its offset inside its own range, joins
					// another table at the drop, shifts when both areas match, and is otherwise
					// split at the drop with offset 0.
					if (table.getStartOffset() <= startPos
							&& table.getEndOffset() > startPos) {
						if (table.getTableAttr().getWidth() == 0.0F) {
							table.getTableAttr().setWidth(
									TableUtils2.findTableView(table, wordView).getWidth());
						}
						float offset = table.getTableAttr().getOffset();
						table.getTableAttr().setOffset(
								dragPoint.a - control.selectionBounds.x + offset);
					} else {
						TableModel tm = TableUtils.getTableContaining(startPos, doc);
						if (tm != null) {
							long insertPos = TableUtils.isAtTableEnd(tm, startPos, doc)
									? startPos - 1 : startPos;
							table = createCellAtOffset(wordView, insertPos, false, doc,
									table, dragPoint.a, dragPoint.b, false);
						} else if (typeA == typeB) {
							if (table.getTableAttr().getWidth() == 0.0F) {
								table.getTableAttr().setWidth(
										TableUtils2.findTableView(table, wordView).getWidth());
							}
							float offset = table.getTableAttr().getOffset();
							table.getTableAttr().setOffset(
									dragPoint.a - control.selectionBounds.x + offset);
						} else {
							table = TableModelOps.splitTableAt(wordView, table, startPos);
							table.getTableAttr().setOffset(0.0F);
						}
					}
				} else {
					table = createCellAtPoint(wordView, dragPoint.a, dragPoint.b,
							startPos, table);
				}
			}
			if (table != null) {
				TableModelOps.refreshTable(table); // choice: the table is laid out again before its 65536 table change event at its start is fired, as TableInsertEdit.applyInsert does
				// One change event of length 1 at the table's new start carries a TableChangeEvent
				// of kind 65536; view events resume only after it is fired, and the caret then
				// moves to the table's start.
				DocumentEvent changeEvent = new ChangeEvent(doc,
						table.getStartOffset(), 1L, 1, 0);
				changeEvent.addChange(new TableChangeEvent(table, table, -1,
						null, null, 65536));
				((WPDocument) doc).fireChangedUpdate(changeEvent);
				wordView.startViewEvent();

				long pos = table.getStartOffset();
				ControlUtil.moveCaretToArea(wordView, pos, false);
				wordView.fireUndoableEditUpdate(CommandLabels.MOVE_FREE_TABLE);
				wordView.getActionManager().actionEnd(wordView, 15);
			}
			break;
		}
		case 102:
		case 103:
			// A tap without drag on the breaking handle runs handleBreakHandle. With revision
			// tracking on and the caret's dot not editable, a dialog asks first: OK turns tracking
			// off, runs the action and turns tracking back on, while Cancel only closes it.
			// Without a context nothing runs.
			if (control.isBreakingHandle(downPoint.a, downPoint.b) && !dragging) {
				if (wordView.getDocument().isTrackRevisions()
						&& !ContentTypeUtil.canEditWithCaret(wordView
								.getDocument(), wordView.getCaret()
								.getDot())) { // choice: the caret dot (an offset, as canEditWithCaret takes) for getCaretMode
					if (wordView.getContext() != null) {
						AlertDialog.Builder floatdlg = new AlertDialog.Builder(
								wordView.getContext());
						floatdlg.setTitle(R.string.a0000_prompt)
								.setMessage(R.string.a0000_q21048)
								.setPositiveButton(R.string.a0000_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												wordView
														.getDocument()
														.setTrackRevisions(
																false);
												((TableControl) wordView
														.getTableManager()
														.getTableActionManager())
														.handleBreakHandle(wordView);
												wordView
														.getDocument()
														.setTrackRevisions(
																true);

											}
										})
								.setNegativeButton(R.string.a0000_key_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).create().show();
					}
				} else {
					if (wordView != null) {
						((TableControl) wordView.getTableManager()
								.getTableActionManager())
								.handleBreakHandle(wordView);
					}
				}
				// After a handle action the selection is reset and true returned, skipping the
				// common ending.
				control.resetSelection();
				return true;
			}
			// The end handle follows the same pattern with handleEndHandle.
			if (control.isEndHandle(downPoint.a, downPoint.b) && !dragging) {
				if (wordView.getDocument().isTrackRevisions()
						&& !ContentTypeUtil.canEditWithCaret(wordView
								.getDocument(), wordView.getCaret()
								.getDot())) {
					if (wordView.getContext() != null) {
						AlertDialog.Builder floatdlg = new AlertDialog.Builder(
								wordView.getContext());
						floatdlg.setTitle(R.string.a0000_prompt)
								.setMessage(R.string.a0000_q21048)
								.setPositiveButton(R.string.a0000_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												wordView
														.getDocument()
														.setTrackRevisions(
																false);
												((TableControl) wordView
														.getTableManager()
														.getTableActionManager())
														.handleEndHandle(wordView);
												wordView
														.getDocument()
														.setTrackRevisions(
																true);

											}
										})
								.setNegativeButton(R.string.a0000_key_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).create().show();
					}
				} else {
					if (wordView != null) {
						((TableControl) wordView.getTableManager()
								.getTableActionManager()).handleEndHandle(wordView);
					}
				}
				control.resetSelection();
				return true;
			}
			break;
		default:
			break;
		}
		control.setMouseType(-1);
		reset();
		return false;
	}

	/**
	 * Picks the mouse type before handlePointerDown. With no table under the point and no follow
	 * view, the touch mode is cleared and the touch cancelled. Without edit permission types 22
	 * and 23 become 0; under root view type 47 types 27 and 28 become -1. The type is kept when it
	 * is not -1 and is not 2 while a follow view exists, when the controller contains the point,
	 * or when a table was hit; true is returned only when the touch was cancelled.
	 */
	protected boolean updateTouchTarget(FTView ft, STWord ov,
			n.b point, TableHandleController control,
			n.b pt2) {
		if (ft == null && !control.hasFollowView()) {
			control.setTouchMode((Object) null);
			control.cancelTouch();
			return true;
		}
		int newType = getMouseType(ft, ov, point, control);
		if (!ProtectionUtil.checkEditPermission(ov, false)
				&& (newType == 22 || newType == 23)) {
			newType = 0;
		}
		if (ViewUtil.getRootViewType(ov, 0) == 47
				&& (newType == 27 || newType == 28)) {
			newType = -1;
		}
		if (newType != -1 && (newType != 2 || !control.hasFollowView())
				|| control.containsPoint(point.a, point.b)
				|| ft != null) {
			if (newType != control.getMouseType())
				control.setMouseType(newType);
			if (ft != null) {
				control.setSelectionVisible(true);
				control.locateSelection(ft, point);
			}
			return false;
		}
		control.cancelTouch();
		return true;
	}

	/**
	 * Handles each move. Types 24 and 25 return right after resetSelection. Otherwise the point
	 * goes into movePoint, dragging is set before handleDragEvent so that method can clear it for
	 * short moves, and drag is enabled only if it stayed set. It returns false on every path.
	 */
	public boolean handleTouchMove(View v, MotionEvent event) {

		ac mp = new ac((int) event.getX(), (int) event.getY());
		final TableHandleController control = (TableHandleController) wordView
				.getFTState();
		control.resetSelection();
		int type = control.getMouseType();
		if (type == 25 || type == 24) {
			return false;
		}
		try {
			// A scroll caused by the move marks the controller for a later reset.
			if (FTControlUtil.processScroll(wordView, mp)) {
				control.markResetPending();
			}

			float scale = ContentTypeUtil.getManager()
					.getCurrentViweZoom(wordView);
			TableViewFactory.convertPoint(mp.x, mp.y, movePoint,
					scale);
			control.setLastPoint(movePoint.a, movePoint.b);
			dragging = true;

			boolean[] point = FTControlUtil.getBias();
			point[0] = wordView.getCaret().isBiasForward();
			// The document offset under the raw event point is found from downOffset, using the
			// shared bias array after the caret's forward bias was written into it.
			long offset = wordView.getUI().viewToModelAt(downOffset,
					event.getX(), event.getY(), point, true);

			control.prepareTouch();
			handleDragEvent(type, event, control, scale, point, offset);
			if (dragging) {
				control.setDragEnabled(true);
			}

			wordView.post(new Runnable() {
				@Override
				public void run() {
					control.updateSelectionRect();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			control.cancelTouch();
		}
		return false;
	}

	/**
	 * Handles up and cancel. A drag without edit permission is dropped. The point is converted
	 * into dragPoint and an active selection is finished; with cells selected, edit modes end and
	 * handleTouchUp is skipped. After handleTouchUp the selection box is relocated at the caret's
	 * rectangle divided by the zoom, in a Runnable posted to run after this event.
	 */
	public boolean handleTouchEnd(View v, MotionEvent event) {
		if (!AttrApplier.isDocumentEditable(wordView.getDocument()))
			return false;
		final TableHandleController control = (TableHandleController) wordView.getFTState();
		if (dragging && !ProtectionUtil.checkEditPermission(wordView, false)) {
			reset();
			control.cancelTouch();
			return false;
		}
		n.b dpt = new n.b(event.getX(), event.getY());
		final float scale = ContentTypeUtil.getManager().getCurrentViweZoom(wordView);
		TableViewFactory.convertPoint(dpt.a, dpt.b, dragPoint,
				scale);
		if (control.isSelectionActive())
			control.finishSelection();
		try {
			if (control.isSelectingCells()) {
				control.exitEditModes();
				return true;
			}
			boolean res = handleTouchUp(control, event, dpt);
			wordView.postInvalidate();

			wordView.post(new Runnable() {
				@Override
				public void run() {
					long caretOffset = wordView.getCaret().getCaretOffset();
					ae rect = wordView.modelToView(caretOffset, false);
					FTView ta = TableViewFactory.findTableView(wordView,
							(int) (rect.o() / scale), (int) (rect.p() / scale));
					if (ta != null) {
						control.locateSelection(ta, new n.b(rect.a / scale, rect.b / scale));
					}
				}
			});
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		control.cancelTouch();
		return false;
	}

	/**
	 * The GestureDetector and click callbacks do nothing and return false; touch work goes through
	 * onTouch.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/** A double tap is handleTouch, as WPTouchController.handleDoubleTap calls it. */
	public boolean handleDoubleTap(MotionEvent event) {
		return handleTouch(event);
	}

	/**
	 * Only down, up and cancel are routed, and a cancel is treated like an up, so a cancelled drag
	 * is still applied by handleTouchUp. Moves are not handled here, and other actions return
	 * false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			ret = handleTouchStart(v, event);
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			ret = handleTouchEnd(v, event);
			break;
		}
		}
		return ret;
	}

}
