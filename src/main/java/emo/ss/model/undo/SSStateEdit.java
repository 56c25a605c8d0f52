/*
 * Undoable compound edit that records where the user was on a sheet when it is built: anchor
 * sheet, active cell, selected ranges and the view's top-left region and cell. undo and redo first
 * let the child edits run, then call undoOrRedo, which returns to the anchor sheet and restores
 * either the object or chart selection or the stored cell ranges. After each restore the two
 * stored range vectors are swapped, so undo and redo alternate between them. uniteEdit folds a
 * later SSStateEdit into this one by merging or appending its children.
 */
package emo.ss.model.undo;

import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.chart.edit.ArrayUtil;
import emo.chart.view.ChartController;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.doors.settings.AppSettings;
import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.action.EditorState;
import emo.doc.model.UniteableEdit;
import emo.main.MainApp;
import app.shape.edit.CellChange;
import app.shape.edit.SelectionAttrs;
import emo.ss.embed.SheetView;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.model.sheetconfig.ObjectLayout;

import java.util.Vector;

public class SSStateEdit extends CompoundEdit implements UniteableEdit {

	private int code;
	
	/**
	 * When true, undoOrRedo stays on the current sheet instead of switching back to the sheet
	 * where the edit was recorded.
	 */
	private boolean checkUndoActiveSheet;

	/**
	 * 是否可撤销自选图形撤销方式
	 */
	private boolean isAutoShapeUndo;
	
	/**
	 * 是否是单元格编辑操作
	 */
	private boolean isTextEdit;
	
	/** The sheet id to record undo anchor sheet ID */
	private int anchorSheetID;

	/** The activeRow and activeColumn to record focus anchor on a sheet */
	private int activeRow, activeColumn;


	/**
	 * Deep-copied ranges applied by the next undo or redo; swapped with lastVector after every
	 * restore.
	 */
	private Vector selectVector;
	
	/**
	 * Ranges for the restore after next; null when the edit is built with keepLast false.
	 */
	private Vector lastVector; /*重做*/
	
	/**
	 * View ID captured at construction; it picks the region settings and view model read here and
	 * is passed back when ranges are restored.
	 */
	private int viewID;
	
	 /** 记录当前视图左上角所在的区域及单元格，撤销时据此恢复视图位置 */
	 private int regionID;
	 private int startViewRow, startViewCol;

	public SSStateEdit(Workbook workbook, boolean isAutoShapeUndo) {
		this(true, workbook, isAutoShapeUndo);
	}
	public SSStateEdit(boolean keepLast, Workbook workbook, boolean isAutoShapeUndo) {
		this(keepLast, workbook, false, isAutoShapeUndo, false);
	}
	
	/**
	 * Delegates with checkUndoActiveSheet and isTextEdit both false, then overwrites
	 * checkUndoActiveSheet with the given value.
	 */
	public SSStateEdit(boolean keepLast, Workbook workbook, boolean checkUndoActiveSheet, boolean isAutoShapeUndo) {
		this(keepLast, workbook, isAutoShapeUndo);
		this.checkUndoActiveSheet = checkUndoActiveSheet;
	}

	public SSStateEdit(boolean keepLast, Workbook workbook, boolean checkUndoActiveSheet, boolean isAutoShapeUndo, boolean isTextEdit) {
		// A false argument is only a default: it is recomputed as true when shape-manager call 8
		// returns anything, and on a chart sheet it is replaced by whether the active table's
		// chart has a selection. A true argument is kept unchanged.
		if(!isAutoShapeUndo) {
			if(workbook.getSheet().getShapeManager().call(8, null) != null) { // choice: the sheet's call dispatcher is its shape manager, as the first-commit RangeMover:164 and RangeFiller:80 call getShapeManager().call(17, ...); call 8 answers its floating objects
				isAutoShapeUndo = true;
			} else {
				isAutoShapeUndo = false;
			}
			
			//图表工作表根据图表的选中状态判断
			if(workbook != null && workbook.getSheet() != null && workbook.getSheet().isChartSheet()) {
				SheetView view = MainApp.getInstance().getActiveTable();
				if (view != null && view.getSheetChart() != null) {
					if(view.getSheetChart().getChartMediator().getSelectedObjects() != null) {
						isAutoShapeUndo = true;
					} else {
						isAutoShapeUndo = false;
					}
				}
			}
		}
		
		this.isAutoShapeUndo = isAutoShapeUndo;
		this.checkUndoActiveSheet = checkUndoActiveSheet;
		this.isTextEdit = isTextEdit;
		
		
		// Both vectors start as separate deep clones of the same ranges, so later changes to the
		// sheet's own vector do not reach them.
		anchorSheetID = workbook.getSheet().getSheetID();
		Sheet sheetView = workbook.getSheet(anchorSheetID);
		activeRow = sheetView.getActiveRow();
		activeColumn = sheetView.getActiveColumn();
		Vector v = sheetView.getSelectedRanges();
		if (v != null) {
			selectVector = (Vector) CellTextUtil.deepClone(v);
			lastVector = (Vector) CellTextUtil.deepClone(v);
		}
		if(!keepLast)
			lastVector = null;
		
		// regionID stays 0 when no region settings exist and the start cell stays 0,0 when the
		// view has no model; undoOrRedo passes those zeros on.
		viewID = workbook.getActiveViewID();
		emo.ss1.SheetView sheet = (emo.ss1.SheetView)sheetView;
		RegionSettings chart = sheet.getRegionSettings(viewID);
		if (chart != null) {
			 regionID = chart.getStyle();
		}
		if(sheet.getViewModel(viewID)!=null) {
			startViewRow = ((ObjectLayout) sheet.getViewModel(viewID)).getChildFirst(regionID);
			startViewCol = ((ObjectLayout) sheet.getViewModel(viewID)).getChildSecond(regionID);
		}
	}

	/**
	 * Shared tail of undo and redo, run after the child edits; does nothing when there is no
	 * active table.
	 */
	private void undoOrRedo() {

		SheetView sview = MainApp.getInstance().getActiveTable();
		if (sview == null) {
			return;
		}
		Sheet sheetView = sview.getActiveSheet();
		int cursheet = sheetView.getSheetID();
		if (cursheet != anchorSheetID &&  !checkUndoActiveSheet) {
			sview.setActiveSheet(anchorSheetID);
		}
		Sheet activeSheet = sview.getActiveSheet();
		if (activeSheet.isDirty() && !activeSheet.isLocked()) {
			activeSheet.markChanged(1073741824L); 
		}
		
		// Restores the view position captured at construction or set through setViewModelStart.
		sview.showHyperlinkMenu(regionID, startViewRow, startViewCol);
				
		
		CellChange mediator = sview.getMediator();
		EditableObject[] dobj = mediator.getSelectedObjects();
		MainApp.getInstance().getMainControl().getAutoShapeManager();
		boolean isAutoShapeFlag = AutoShapeDefaults.getMode() != 0; // the auto-shape mode test, as the first-commit touch handler of emo.ss.embed.SheetView writes it (AutoShapeDefaults.getMode() != 0)
		// Object selection survives only for an auto-shape edit while auto-shape mode is on or the
		// document is read-only. Otherwise every chart and object selection is cleared and dobj is
		// set to null, so the cell-selection path below runs.
		if( isAutoShapeUndo && ((isAutoShapeFlag) || AppSettings.isReadOnlyDoc())){
			if (!isTextEdit && bookSheetFlag != null && bookSheetFlag[0] != null && !bookSheetFlag[0].startsWith("c")) {
				FormulaRecalc.recalcBook(activeSheet.getWorkbook());
			}
			VChart chart = sview.getSheetChart();
			if (chart != null && dobj!=null) {
				chart.setSelectedItem(-1);
			}
		}else{
				if (activeSheet.isChartSheet() && !AppSettings.isReadOnlyDoc() && sview.getSheetChart() != null) {
					sview.getSheetChart().getChartMediator().deSelectAll();
				}
				
				EditorController mediatorCC = sview.getChartMediator();
				if(mediatorCC instanceof ChartController){
					if(mediatorCC.getSelectedObjects()!=null){
						mediatorCC.deSelectAll();
					}
				}
				
				
						if (dobj != null) {
							mediator.deSelectAll();
						}
						dobj = null;
		}	
		// Three outcomes: selected objects get focus back and leave cell editing unless this is a
		// text edit; a chart sheet with nothing selected fires event 32 with editing attributes
		// and blanks the formula-bar address; any other sheet gets its stored ranges and active
		// cell back.
		if (dobj != null) {
			if (sview.getMediatorComponent().getEditMode() != 1) {
				sview.getMediator().synchronizeState(dobj);
			}
			if(dobj.length == 1 && dobj[0].getObjectType() == 3 && dobj[0].getDataObject() instanceof ChartObject) {
				VChart vchart = ((ChartObject)dobj[0].getDataObject()).getChart();
				if( vchart.getSelectItem()==0)
				    ArrayUtil.showEditBar(vchart); // choice: twin of VChart:624 (item 0 selected shows the chart's data area)
			}
			if (sview.getMediatorComponent().isEditing() && !isTextEdit) {
				sview.getMediatorComponent().stopEdit();
			}
			sview.deactivateIfActive(false);
			sview.getMediatorComponent().requestFocus();
			sview.invalidate();
		}
		else if(sview.getActiveSheet().isChartSheet()){
			EditorController mediatorCC = sview.getChartMediator();
			boolean noSelectObjs = true;
			if(mediatorCC!=null && mediatorCC instanceof ChartController &&
					(mediatorCC.getView().isEditing() || mediatorCC.getSelectedObjects()!=null ||
					(sview.getSheetChart()!=null && sview.getSheetChart().getChartMediator().getSelectedObjects()!=null)
							)){
				noSelectObjs = false;
			}
			if(noSelectObjs){
				sview.hasSelection();
				SelectionAttrs containerAttrs = new SelectionAttrs(sview.getMediator());
				containerAttrs.setEditing(true);
				MainApp.getInstance().getMainControl().getAutoShapeManager().fireEvents(new int[]{32}, containerAttrs);
			if(MainApp.getInstance().getMainControl().formulaBar!=null)
				MainApp.getInstance().getMainControl().formulaBar.setAddress("");
			}
		}
		else {
			sview.getMediator().synchronizeState((EditableObject)null);
			
			Object[] selContainerObjs = sview.getSolidAndVChart();
			if( selContainerObjs==null || selContainerObjs[1]==null) {
				// The ranges are cloned again, so the sheet never holds the vector kept for the
				// next swap.
				if (selectVector != null && selectVector.size() > 0) {
					ArrayUtil.hideEditBar(); // choice: twin of SheetMediator:1441 (no chart among the container objects clears the data area)
					sview.getActiveSheet().refreshRegions((Vector)CellTextUtil.deepClone(selectVector), activeRow, activeColumn, viewID, false); // choice: the written (ranges, row, column, viewId, fire) selection setter
					sview.cancelMediatorEdit();
					sview.setGainFocus(false);
					
					// Notification is turned off around the scroll refresh and then set back to
					// its earlier state, so a caller that had it off keeps it off.
					boolean silent = !MainApp.getInstance().getMainControl().getSsMainControl().isNotifyEnabled();
					MainApp.getInstance().getMainControl().getSsMainControl().setNotifyEnabled(false);
					sview.refreshScrollState(true);
					MainApp.getInstance().getMainControl().getSsMainControl().setNotifyEnabled(!silent);
					sview.stopScroll();
				}
			}
					
			MainApp.getInstance().getMainControl().getSsMainControl().updateSheetStatus(activeSheet);
		}
		if (sview.getMediatorComponent().getEditMode() != 1) {
			sview.getMediator().synchronizeState(dobj);
		}
		// Swap the selection information ...
		Vector s = (Vector)CellTextUtil.deepClone(lastVector);
		lastVector = selectVector;
		selectVector = s;
	}
	
	@Override
	public void clear() {
		// The vectors are emptied before being dropped, which also empties a lastVector shared
		// with another edit through uniteEdit.
		super.clear();
		if(selectVector!=null) {
			selectVector.removeAllElements();
			selectVector = null;
		}
		if(lastVector!=null) {
			lastVector.removeAllElements();
			lastVector = null;
		}
	}

	@Override
	public boolean redo() {
		// Child edits are redone first; the view state is restored only after them.
		super.redo();
		undoOrRedo();
		return true;
	}
	
	/**
	 * Overrides the active cell restored by undoOrRedo.
	 */
	public void setActiveRowCol(int row, int col) {
		activeRow = row;
		activeColumn = col;
	}
	
	public void setSelectVector(Vector v) {
		selectVector = (Vector) CellTextUtil.deepClone(v);
	}
	
	public void setSelectVector(Vector v, Vector v1) {
		selectVector = (Vector) CellTextUtil.deepClone(v);
	    lastVector = (Vector) CellTextUtil.deepClone(v1);
	}
	
	/**
	 * Builds one-range vectors from arrays of at least four entries, passing them to CellRange in
	 * the order 1, 0, 3, 2; range1 is applied by the next restore and range2 by the one after.
	 */
	public void setSelectVector(int[] range1, int[] range2) {
		selectVector = new Vector();
		selectVector.add(new CellRange(range1[1], range1[0], range1[3], range1[2]));
		lastVector = new Vector();
		lastVector.add(new CellRange(range2[1], range2[0], range2[3], range2[2]));
	}
	
	/**
	 * Overrides the top-left cell passed to showHyperlinkMenu; regionID is left unchanged.
	 */
	public void setViewModelStart( int row, int col ) {
		startViewRow = row;
		startViewCol = col;
	}

	@Override
	public boolean undo() {
		super.undo();
		undoOrRedo();
		return true;
	}
	
	@Override
	public boolean uniteEdit(UniteableEdit e) {
		// Returns false only for itself or a non-SSStateEdit; every other case returns true and
		// consumes e.
		if ( ( this == e ) || ( !(e instanceof SSStateEdit) ) ) {
			return false;
		}
		SSStateEdit ssse = (SSStateEdit)e;
		boolean done = false;
		// Both edits need at least one child, because Vector.lastElement throws on an empty
		// vector. If each holds exactly one child of the same uniteable class, those children are
		// merged; if not, or if that merge declines, e's children are appended here and e's list
		// is cleared.
		Vector v1 = getEdits();
		Vector v2 = ssse.getEdits();
		Object o1 = v1.lastElement();
		Object o2 = v2.lastElement();
		if ((v1.size() == 1) && (o1 instanceof UniteableEdit) &&
			(v2.size() == 1) && (o2 instanceof UniteableEdit) &&
			(o1.getClass() == o2.getClass())) {
			UniteableEdit cse = (UniteableEdit)o1;
			done = cse.uniteEdit((UniteableEdit)o2);
		}
		if (!done) {
			v1.addAll(v2);
			v2.clear();
		}
		// The merged edit takes e's second-restore ranges, and e is then disposed.
		lastVector = ssse.lastVector;
		ssse.die();
		return true;
	}

}
