package emo.ss.embed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;
import com.android.a.a.ae;
import com.android.a.a.e.w;
import com.android.a.a.d.a;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;

import emo.editor.control.EditableObject;
import emo.book.model.AutoStatusHolder;
import emo.book.model.CellAttribute;
import emo.book.model.CellEditor;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.Sheet;
import emo.book.model.SheetChangeListener;
import emo.book.model.ViewStateListener;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.undo.UndoEdit;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.main.YozoApplication;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.UndoEditManager;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.explain.CellGrid;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.TableFunction;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.undo.SSStateEdit;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.shape.control.ShapeMediator;
import emo.ss.celleditor.SheetCellEditor;
import emo.ui.sizes.SheetSizes;
import app.wp.control.TextObject;
import java.util.Vector;

/**
 * Spreadsheet view that hosts the cell grid, its headers and its floating
 * objects.
 */
public class SheetView extends AbsoluteLayout implements
		View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener,
		View.OnTouchListener, com.android.a.a.e.w, Disposable, EventHandler, SheetChangeListener,
		IndexListener, ViewStateListener, FunctionHandler, TextDocumentListener,
		SelectionListener, Runnable {

	private ColumnHeader colHeader;

	private RowHeaderBean rowHeader2;

	private int containerType;
	private SelectionManager selectRange;

	private Workbook workbook;

	private Sheet activeSheet;
	// current active sheet index.
	private int activeSheetIndex;

	/* 影响画图操作 */
	private SheetDrawView borderDrawer;

	private VChart chartView;

	private Handler uiHandler;
	private ThreadWorker worker;

	private boolean disposed;

	private ScrollController scrollController;

	private CellMessageHandler cellMessageHandler;

	private Scroller scroller;

	private com.android.a.a.d.a transform;

	private ScaleCacheSS scaleCache;

	private Sheet lastSheet;

	private CellRange lastRange;

	private boolean layoutDirty;

	private boolean touching;

	private int pendingFlags;

	private int lastAction;

	// Handles the refresh message (what == 12345) posted to the worker thread.
	class RefreshCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false lets any other callback or handler process messages that are not
			// refresh requests.
			if (msg.what != 12345) {
				return false;
			}
			// The pending scroll is clamped and applied under the view lock. The redraw that
			// follows runs outside the lock, and the pending values are cleared afterwards under
			// the lock again.
			synchronized (SheetView.this) {
				dataChanged = true;
				mPendingColumn = scrollController.clampScrollX(pendingRow2);
				pendingRow = scrollController.clampScrollY(pendingScrollY);
				scrollController.scrollView(mPendingColumn, pendingRow);
				pendingRow2 = 0;
				pendingScrollY = 0;
			}
			boolean enableSystemScroll;
			// A missing obj means system scrolling stays off. The refresh task always sends TRUE.
			if (msg.obj != null) {
				enableSystemScroll = ((Boolean) msg.obj).booleanValue();
			} else {
				enableSystemScroll = false;
			}
			redrawAsync(enableSystemScroll);
			synchronized (SheetView.this) {
				mPendingColumn = 0;
				pendingRow = 0;
				resetScrollState();
			}

			dataChanged = true;
			postInvalidate();
			return true;
		}
	}

	// Dispatches cell requests that carry the region in obj and the cell in arg1/arg2.
	private class CellMessageHandler extends Handler {
		CellMessageHandler() {
		}

		@Override
		public void handleMessage(Message message) {
			// Only what 1 (hyperlink menu) and 2 (scroll cell into view) are valid, and obj must
			// be an Integer region id. Any other code throws.
			int what = message.what;
			if (what != 1) {
				if (what != 2) {
					throw new RuntimeException("Unknown message " + message);
				}
				scrollCellIntoView(((Integer) message.obj).intValue(), message.arg1, message.arg2);
			} else {
				showHyperlinkMenu(((Integer) message.obj).intValue(), message.arg1, message.arg2);
			}
		}
	}

	/**
	 * the instance of tabBar in document.
	 */
	private SheetTabBar tabBar;

	private boolean chartActive;

	/**
	 * the instance of document model.
	 * 
	 */
	private UndoEditManager document;

	private ShapeMediator mediator;

	// 表格内容区域
	protected CellGrid sheetModel2;
	/**
	 * 所有表格区域模型
	 */
	private ObjectLayout sheetModel;

	private float baseZoom;

	private CellAttribute cellAttribute;

	private int activeRegionViewId;

	public void invalidateHandleRange(int activeX) {
		if(!MainApp.getInstance().isEditView()){
			return;
		}
		// Nothing is invalidated until a pointer position and both drawables exist.
		if (columnPointerX == -1 || columnHeaderCenter == -1 || leftHandle == null
				|| leftDrawable == null) {
			return;
		}

		final int leftHandleW = leftHandle.getBounds().width();
		final int leftHandleH = leftHandle.getBounds().height();
		final int leftDrawableW = leftDrawable.getBounds().width();
		final int leftDrawableH = leftDrawable.getBounds().height();

		final int areaY1 = columnHeaderCenter - leftHandleH / 2;
		final int areaY2 = columnHeaderCenter + leftDrawableH / 2;
		final int oldLegth = columnPointerX;
		final int margin = drawMargin;
		int areaX1, areaX2;
		// The invalidated strip spans both the old and the new pointer position, so the handle is
		// erased and redrawn in one pass. For example, old 100, new 60, margin 4, handle width 10
		// and drawable width 12 give x from 46 to 116.
		if (activeX <= oldLegth) {
			areaX1 = activeX - margin - leftHandleW;
			areaX2 = oldLegth + margin + leftDrawableW;
		} else {
			areaX1 = oldLegth - margin - leftHandleW;
			areaX2 = activeX + margin + leftDrawableW;
		}
		columnPointerX = activeX;
		postInvalidate(areaX1, areaY1, areaX2, areaY2);
	}

	public boolean stopEditing() {
		mEditing = false;
		boolean succes;
		if(showDialogAtSelection()) {
			succes = getSsMainControl().getSheet().isVisible();

			EditableObject[] objs = null;
			// Selected objects are checked only for application types 1 and 2. Otherwise the
			// generic action is sent.
			if(MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1){
				objs = MainApp.getInstance().getActiveMediator().getSelectedObjects();
			}
			if(objs !=null && objs[0] != null && objs[0].getDataObject() instanceof ChartObject){
				YozoApplication.getInstance().performActionFromApplication(439, new Object[]{2,-1,null});
			}else {
				YozoApplication.getInstance().performActionFromApplication(439,
						new Object[]{3, -1, null});
			}
		} else {
			succes = true;
		}
		if(chartView != null) {
			chartView.stopEdit();
		}
		if(borderDrawer!=null&&borderDrawer.isTitleEditing()) {
			borderDrawer.stopChartEdit();
		}
		setInputFlag(-4);

		// Reports success only when the editor was visible (or no dialog applied) and the main
		// control is not in the bold state.
		return succes && getSsMainControl().isBold() == false;
	}

	public void exitEditMode() {
		MainApp.getInstance().getMainControl().formulaBar.stopAddressEditing();
		// The tab bar edit is committed only outside edit mode (see isEditMode).
		if (containerType == 0) {
			tabBar.commitEdit();
		}

		if (getSsMainControl().getSheet() != null) {
			getSsMainControl().getSheet().refresh();
		}
		else {
			AutoShapeDefaults.clear();
			AutoShapeDefaults.setState(true);
			getSelectRange().update();
		}
		
		EditUndoHelper.getUndoManager().resetStandardBar();
		// The active cell is reselected only when no dialog is shown at the selection.
		if (!showDialogAtSelection()) {
			selectCell(this.getActiveRegionViewID(), getActiveRow(), getActiveColumn());
		}
		YozoApplication.getInstance().performActionFromApplication(439,
				new Object[]{3, -1, null});
	}

	/**
	 * Activates the sheet at the given index.
	 * 
	 * @param sheetIndex
	 *            the sheet's index.
	 */
	public void activateSheet(final int sheetIndex) {
		scrollController.stopScroll();
		// cancel pending refresh tasks.
		removeCallbacks(refreshTask);
		removeCallbacks(mRefreshTask);
		Handler handler = worker.getHandler();
		// Drops refresh messages still queued on the worker so they cannot redraw the old sheet
		// after the switch.
		handler.removeMessages(12345);
		// The tab change goes through the worker queue and then back to the UI thread. It
		// therefore runs only after everything already queued on the worker, and touches the tab
		// bar only on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				post(new Runnable() {

					@Override
					public void run() {
						tabBar.setActiveSheet(sheetIndex);
						tabBar.setVisibleSheet(sheetIndex);
						YozoApplication.getInstance().performActionFromApplication(439,new Object[]{3,-1,null});
						if (MainApp.getInstance() != null && MainApp.getInstance().isHmConnect()) {
							YozoApplication.getInstance().performActionFromApplication(672, new String[]{String.valueOf(sheetIndex)});
						}
					}
				});

			}
		});
	}

	/**
	 * Focuses the sheet.
	 */
	public void focusSheet() {
		// if has float object, request focus.
		final AutoShapeManager asm = (AutoShapeManager) activeSheet.getShapeManager();
		// Floating objects take focus first. A hidden sheet with no floating objects gets no
		// layout refresh and no focus.
		if (asm.hasFloatingObjects()) {
			borderDrawer.requestFocus();
		} else if (!activeSheet.isHidden()) {
			refreshLayout();
			requestFocus();
		}
	}

	/**
	 * Selects the sheet tab.
	 * 
	 * @param sheetIndex
	 *            the sheet's index.
	 */
	public void showSheetTab(final int sheetIndex) {
		scrollController.stopScroll();
		// cancel pending refresh tasks.
		removeCallbacks(refreshTask);
		removeCallbacks(mRefreshTask);
		Handler handler = worker.getHandler();
		handler.removeMessages(12345);
		handler.post(new Runnable() {
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						tabBar.activateSheet(sheetIndex, true, true);
						tabBar.setVisibleSheet(sheetIndex);
						YozoApplication.getInstance().performActionFromApplication(439,new Object[]{3,-1,null});
					}
				});
			}
		});
	}

	public boolean isEditMode() {
		return containerType != 0;
	}

	private int[] anchorOffsets;

	/** Returns an anchor's row/column that has been clipped. */
	public int[] getClippedMargins(int anchor) {
		// Without a model, the result is {0, 0}.
		final int[] r = new int[2];
		ObjectLayout model = this.getSheetViewModel();
		if (model != null) {
			int textOffset = model.getAnchorRow();
			int columOffset = model.getLeft();
			final int flags = model.getFlagBits();
			if ((flags & 0) != 0) {
				r[0] = textOffset;
				r[1] = columOffset;
				return r;
			}
			// Flag values 8 and 4 each zero one offset for anchor 0. Value 12 combines them:
			// anchor 0 zeroes both, anchor 1 zeroes the column and anchor 2 zeroes the row.
			switch (flags) {
			case 8:
				if (anchor == 0)
					textOffset = 0;
				break;
			case 12:
				if (anchor == 0) {
					textOffset = 0;
					columOffset = 0;
					break;
				}
				if (anchor == 1)
					columOffset = 0;
				else if (anchor == 2)
					textOffset = 0;
				break;
			case 4:
				if (anchor == 0)
					columOffset = 0;
				break;
			default:
				break;
			}
			r[0] = textOffset;
			r[1] = columOffset;
		}
		return r;
	}

	public void restoreViewState() {
		float[] zoomAndPos = computeFitZoom();
		setZoom(zoomAndPos[0]);
		showHyperlinkMenu(getActiveRegionViewID(), (int) zoomAndPos[1],
				(int) zoomAndPos[2]);
		UndoEdit undo = (UndoEdit) EditUndoHelper.getUndoManager().editToBeUndone();
		// The undo entry is updated only when the latest edit is a sheet state edit, so undo
		// returns to the fitted position.
		if (undo != null && undo instanceof SSStateEdit) {

			((SSStateEdit) undo)
					.setViewModelStart((int) zoomAndPos[1], (int) zoomAndPos[2]);

		}
	}

	/**
	 * 计算当前视图状态的适合的zoom.
	 * 
	 * @return 包含三个数的数组. [zoom: 新的zoom, x: focusX, y: focusY]
	 */
	public float[] computeFitZoom() {
		int regionViewID = getActiveRegionViewID();
		int editWidth = getContentWidth(regionViewID);
		int editHeight = getContentHeight(regionViewID);
		int focusX = 0, focusY = 0;
		float width = 0, height = 0;
		final float oldZoom = getZoom();
		if (borderDrawer.isSelected()) {
			EditableObject[] objs = mediator.getSelectedObjects();
			// Start one past the largest row (0x000fffff) and column (0x3fff) so any real object
			// lowers them. With nothing selected, the sums stay zero, the ratios below become
			// infinite and the 4.0 cap applies.
			int row1 = 1048576, col1 = 16384;
			int row2 = 0, col2 = 0;
			for (EditableObject obj : objs) {
				if (row1 > obj.getStartRow()) {
					row1 = obj.getStartRow();
				}
				if (col1 > obj.getStartColumn()) {
					col1 = obj.getStartColumn();
				}
				if (row2 < obj.getEndRow()) {
					row2 = obj.getEndRow();
				}
				if (col2 < obj.getEndColumn()) {
					col2 = obj.getEndColumn();
				}
			}
			focusX = row1;
			focusY = col1;
			for (int r = row1; r <= row2; ++r) {
				height += activeSheet.getRowHeight(r);
			}
			for (int c = col1; c <= col2; ++c) {
				width += activeSheet.getColumnWidth(c);
			}
		} else {
			Vector<CellRange> ranges = getSelectVector();

			int row1 = 1048576, col1 = 16384;
			int row2 = 0, col2 = 0;

			for (int i = 0, len = ranges.size(); i < len; ++i) {
				CellRange range = ranges.elementAt(i);
				if (row1 > range.getStartRow()) {
					// A range covering every row (or below, every column) is narrowed to the
					// active row or column. Otherwise fitting a whole-column selection would try
					// to fit about a million rows.
					if ((range.getEndRow() - range.getStartRow()) >= 0x000fffff)
						row1 = getActiveRow();
					else
						row1 = range.getStartRow();
				}
				if (col1 > range.getStartColumn()) {
					if ((range.getEndColumn() - range.getStartColumn()) >= 0x00003fff)
						col1 = getActiveColumn();
					else
						col1 = range.getStartColumn();
				}
				if (row2 < range.getEndRow()) {
					if ((range.getEndRow() - range.getStartRow()) >= 0x000fffff)
						row2 = getActiveRow();
					else
						row2 = range.getEndRow();
				}
				if (col2 < range.getEndColumn()) {
					if ((range.getEndColumn() - range.getStartColumn()) >= 0x00003fff)
						col2 = getActiveColumn();
					else
						col2 = range.getEndColumn();
				}
			}

			focusX = row1;
			focusY = col1;
			for (int r = row1; r <= row2; ++r) {
				height += activeSheet.getZoomedRowHeight(r, oldZoom);
			}
			for (int c = col1; c <= col2; ++c) {
				width += activeSheet.getZoomedColumnWidth(c, oldZoom);
			}
		}

		float s1, s2;
		int headerHeight = 0;
		int headerWidth = 0;
		// Header sizes count toward the fitted extent only when the model clips text.
		if(sheetModel.isClipText()){
			headerHeight = colHeader != null ? colHeader
					.getRowHeightForZoom(oldZoom) : 0;
			headerWidth = rowHeader2 != null ?  rowHeader2.headerWidthFor(oldZoom)
					: 0;
		}
		// The scale is the smaller of the two fit ratios. For example, an 800 by 600 area and a
		// 400 by 600 selection give 2 and 1, so 1 times the old zoom is used.
		s1 = editWidth / (width + headerWidth);
		s2 = editHeight / (height + headerHeight);

		float s = s2 < s1 ? s2 : s1;
		s *= oldZoom;
		// Changes under 0.05 keep the old zoom, so refitting an already fitted selection does not
		// jitter.
		if (Math.abs(oldZoom - s) < 0.05f) {
			s = oldZoom;
		}
		// The result is always clamped to the range 0.1 to 4.0. Index 1 holds the start row and
		// index 2 the start column.
		if (s > 4.0) {
			s = 4.0f;
			return new float[] { s, focusX, focusY };
		}else if (s < 0.1) {
			s =0.1f;
			return new float[] { s, focusX, focusY };
		}
		return new float[] { s, focusX, focusY };
	}


	public void cancelMediatorEdit() {
		if (mediator == null) {
			return;
		} else if (mediator.getView().isSelected() || isEmbeddedTableChart()) {
			mediator.deselectAllObjects(false);
		}
	}

	public boolean isEmbeddedTableChart() {
		boolean res = false;
		if (getParent() instanceof EmbedTableOverlay) {
			boolean isChartTable = ((EmbedTableOverlay) getParent()).getEmbedTable() != null
					? ((EmbedTableOverlay) getParent()).getEmbedTable().isChartTable() : false;
			final MainApp app = MainApp.getInstance();
			// True only inside an embed overlay whose table is a chart table, for application
			// types 1 and 2, and for this specific view id.
			res = (app.getAppType() == 2 || app.getAppType() == 1) && getId() == R.id.a0000_pg_chart_embedtable_table
					&& isChartTable;
		}
		return res;
	}

	public void clearRangeSelection() {

		selectRange.clearRange();

	}

	public void dispose() {

	}

	public boolean isActiveRegionVisible() {
		int index = activeSheetIndex;
		// Visibility is checked for the current active sheet index.
		return activeSheet.isSheetVisible(index);
	}

	public boolean isMeasuring() {
		return disposed;
	}

	private static boolean modeFlag;
	private boolean enabled = false;
	
	private int[] boundsBuffer = new int[4];

	public Drawable leftHandle;
	public Drawable leftDrawable;
	public Drawable mArrowUp;
	public Drawable background;

	private int drawMargin;

	/** The position of the top-digit arrow. */
	private int bottomHandleX = -1;
	private int bottomHandleY = -1;

	public void invalidateTopHandle() {
		if(!MainApp.getInstance().isEditView()){
			return;
		}
		int ox = bottomHandleX, oy = bottomHandleY;
		// The stored position is reset before invalidating, so a second call finds -1 and does
		// nothing.
		bottomHandleX = bottomHandleY = -1;
		if (ox == -1 && oy == -1 || mArrowUp == null || background == null) {
			return;
		}
		final int arrowW = mArrowUp.getBounds().width();
		final int arrowH = mArrowUp.getBounds().height();
		final int bgW = background.getBounds().width();
		final int bgH = background.getBounds().height();
		final int areaX1 = ox - arrowW / 2, areaY1 = oy - drawMargin - arrowH, areaX2 = ox + bgW
				/ 2, areaY2 = oy + drawMargin + bgH;
		postInvalidate(areaX1, areaY1, areaX2, areaY2);
	}

	/** The position of the top-letter pointer. */
	private int columnPointerX = -1;
	private int columnHeaderCenter = -1;

	public void invalidateColumnHandle() {
		if(!MainApp.getInstance().isEditView()){
			return;
		}
		int ox = columnPointerX, oy = columnHeaderCenter;
		// The old area is invalidated and the position is forgotten, so the handle is not drawn
		// again until a new position is set.
		columnPointerX = columnHeaderCenter = -1;
		if (ox == -1 && oy == -1 || leftHandle == null || leftDrawable == null) {
			return;
		}

		final int leftHandleW = leftHandle.getBounds().width();
		final int leftHandleH = leftHandle.getBounds().height();
		final int leftDrawableW = leftDrawable.getBounds().width();
		final int leftDrawableH = leftDrawable.getBounds().height();

		final int areaX1 = ox - drawMargin - leftHandleW, areaX2 = ox
				+ drawMargin + leftDrawableW;
		final int areaY1 = oy - leftHandleH / 2, areaY2 = oy + leftDrawableH
				/ 2;
		postInvalidate(areaX1, areaY1, areaX2, areaY2);
	}

	private boolean mEditing = false;

	/**
	 * Refresh task.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			MainApp app = MainApp.getInstance();
			if(app == null || app.willDispose()){
				return ;
			}
			if (worker != null) {
				Handler handler = worker.getHandler();
				// The refresh runs on the worker thread. Nothing is sent once the application is
				// gone or being disposed.
				Message msg = handler.obtainMessage(12345, Boolean.TRUE);
				msg.sendToTarget();
			}
		}
	};
	
	/** Returns is region can edit TextObject. */
	public boolean canEditTextObject() {
		if(showDialogAtSelection()) {
			return true;
		}
		EditableObject[] selectObjs = getMediator().getSelectedObjects();
		// Text editing requires exactly one selected object, and that object must be a text box.
		if (selectObjs == null || selectObjs.length != 1) {
			return false;
		}
		return selectObjs[0].isTextBox();
	}

	/** Returns is selection has single TextObject. */
	public boolean hasSingleTextObject() {
		EditableObject[] selectObjs = getMediator().getSelectedObjects();
		return selectObjs != null && selectObjs.length == 1 && selectObjs[0].isTextBox();
	}

	public void showTextInputMethod() {
		if(showDialogAtSelection()) {
			final CellEditor editor = MainApp.getInstance().getMainControl().getSsMainControl().getSheet();
			if(editor != null && editor instanceof SheetCellEditor){
				editor.getWordModel().showSoftInput();
			}
		}else {
			EditableObject[] selectObjs = getMediator().getSelectedObjects();
			if (selectObjs != null && selectObjs.length == 1
					&& selectObjs[0].isTextBox()) {
				TextObject obj = (TextObject) selectObjs[0].getDataObject();
				if (obj != null) {
					obj.getEWord().showSoftInput();
				}
			}
		}
	}

	// for auto filter.
	public void toggleAutoFilter() {
		boolean isPerform = false;
		TableFunction func = (TableFunction) workbook
				.getFunction(10);

		Vector<CellRange> ranges = workbook.getSheet().getSelectRanges();

		if (func != null && ranges != null) {
			// get the first selection in spreadsheet.
			CellRange selection = ranges.elementAt(0);
			FilterDoor fd = func.findTableAt(workbook.getSheet(),
					selection.getStartRow(), selection.getStartColumn(),
					selection.getEndRow(), selection.getEndColumn());

			// A table covering the first selected range takes precedence. The sheet's own filter
			// is toggled only when no such table is found.
			if (fd != null) {
				isPerform = true;
				if (null != fd.getFilterState()) {
					fd.disableAutoFilter();
					activeSheet.fireUpdate(16777216L);
				} else {
					fd.enableAutoFilter();
					activeSheet.fireUpdate(16777216L);
				}
				invalidate();
			}
		}

		if (!isPerform) {
			final AutoStatusHolder holder = activeSheet.getAutoFilterHolder();
			AutoFilter autoFilter = null;
			if (holder != null) {
				autoFilter = holder.getAutoFilter();
				if (autoFilter == null) {
					autoFilter = new AutoFilter();
					holder.setAutoFilter(autoFilter);
				}
			} else {
				autoFilter = new AutoFilter();
			}
			autoFilter.toggleAutoFilter(activeSheet, null);
			activeSheet.fireUpdate(16777216L);
			invalidate();
		}
	}

	private boolean enterKeyEvent = false;
	public boolean isOverlayVisible() {
		return enterKeyEvent;
	}

	public boolean isUpdatePending() {
		return chartActive;
	}

	private IYozoApplication.AppScrollCallback mScrollCallback;

	public void notifyScrollOffsetChanged() {
			if (mScrollCallback != null) {
				mScrollCallback.onAppScrollOffsetChanged(mScrollInterface, true, true);
			}
	}

	public void notifyScrollParamChanged() {
			if (mScrollCallback != null) {
				mScrollCallback.onAppScrollParamChanged(mScrollInterface, true, true);
			}
	}

	/**
	 * Returns the pixel position of the specified column in the region, less
	 * the region's clipped offset when fromEdgeOrCenter is true.
	 *
	 * @param regionViewID
	 *            : The region ID.
	 * @param column
	 *            : The column number.
	 * @return the pixel of the specified column.
	 */
	public int getScreenPosition(int regionViewID, int column, boolean fromEdgeOrCenter) {
		final int[] a = getClippedMargins(regionViewID);
		return computeColumnPixel(regionViewID, column, fromEdgeOrCenter)
				- ((fromEdgeOrCenter) ? a[0] : 0);
	}

	/**
	 * Returns the edge position of the specified pane.
	 */
	public int getPaneEdge(int regionViewID, boolean isLeftEdge) {
		// Results are cached in three slots from this index: row at index, left edge at index + 1,
		// far edge at index + 2. Regions below 2 use slots 3 to 5 and the others use 12 to 14, so
		// the array needs at least 15 entries. A negative row slot means nothing is cached yet.
		final int index = regionViewID < 2 ? 3 : 12;
		if (anchorOffsets[index] >= 0) {
			return anchorOffsets[index + ((isLeftEdge) ? 1 : 2)];
		}

		// The px position of split bar.
		final int split = getSplitY();
		final int content = sheetModel.getViewY();
		final int contentHeight = sheetModel.getViewHeight();
		final int scrollLimit = content + contentHeight;
		// The split position is clamped to the bottom of the content area, so a split beyond the
		// visible content never extends the pane.
		final int splitY = split < scrollLimit ? split : scrollLimit;
		int x, y;
		if (regionViewID < 2) {
			x = content;
			y = getRowSpan(regionViewID);
			y += splitY == 0 ? contentHeight : splitY - x;
		} else {
			if ((sheetModel.getFlagBits() & 3) != 0) {
				y = splitY + SheetSizes.splitBarSize;
			} else {
				y = splitY;
			}
			x = content + contentHeight;
			y = getRowSpan(regionViewID) + x - y;
		}

		anchorOffsets[index + 2] = y;
		// The row lookup packs its answer: the low 20 bits hold the row, and the 0x40000000 bit,
		// when set, leaves the stored left edge untouched.
		x = rowAtPixelY(regionViewID | 0x20 | 0x10, y - 1, false);
		anchorOffsets[index] = x & 0x000fffff;
		if ((x & 0x40000000) == 0) {
			anchorOffsets[index + 1] = y;
		}

		return isLeftEdge ? anchorOffsets[index + 1] : y;
	}

	public com.android.a.a.ae getCellBounds(int regionViewID, int row, int column,
			boolean fromBottomEdgeOrCenter) {
		return fillCellBounds(new com.android.a.a.ae(0, 0, 0, 0), regionViewID, row, column,
				fromBottomEdgeOrCenter);
	}

	public com.android.a.a.ae fillCellBounds(com.android.a.a.ae buf, int regionViewID, int row,
			int column, boolean fromBottomEdgeOrCenter) {
		// Cells outside the sheet limits leave the buffer unchanged.
		if (row < 0 || column < 0 || row > 0x000fffff || column > 0x00003fff) {
			return buf;
		}

		buf.d = computeVerticalScroll(row);
		buf.c = getRowHeight(column);
		buf.a = computeColumnPixel(regionViewID, column, fromBottomEdgeOrCenter);
		buf.b = getCellPosition(regionViewID, row, fromBottomEdgeOrCenter);
		return buf;
	}

}
