/*
 * Mediates editing of the objects drawn inside a chart, on top of CellChange, with a
 * ChartObjectList as its model and a ChartView as the view it measures. Selection, clearing,
 * escape and change events are handled against the chart's own objects. Clipboard and
 * document-level actions go to the holding EditorController given through setEditorController, and
 * only when one is set. clearContent picks a deletion path from the active chart's selected item,
 * an active anchor edit and whether the active sheet is a chart sheet. Change events first bring
 * the state in line with the changed objects and then repaint them.
 */
package emo.chart.view;

import android.view.View;

import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.book.model.PivotModel;
import emo.book.model.Workbook;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.editor.control.SolidObjectEditor;
import emo.doors.undo.MultiEdit;
import emo.doors.undo.UndoEdit;
import java.util.Vector;
import app.wp.control.TextObject;
import emo.simpletext.control.STWord;
import app.shape.edit.AnchorTool;
import app.shape.edit.CellChange;
import app.shape.edit.ObjectEditor;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;

/**
 * EditableObject应用协管类对于图表
 */
public class ChartController extends CellChange {
	/**
	 * The mediator of the document holding the chart. It stays null until setEditorController
	 * runs, and every member that forwards to it checks for null first.
	 */
	private EditorController editorController;

	public ChartController(EditModel editModel) {
		super(editModel);
	}

	public EditorController getEditorController() {
		return editorController;
	}

	public void setEditorController(EditorController editorController) {
		this.editorController = editorController;
	}

	/**
	 * 返回当前应用类型
	 */
	public int getAppType() {
		// Returns 3, the app type that setDefaultOthers stamps on objects and that
		// ChartView.getAppType also returns.
		return 3;
	}

	public DoorsRecord getActiveCellSheet() {
		// Casts the model, so the model must be a ChartObjectList; the answer is the sheet record
		// of that list's chart.
		return ((ChartObjectList) model).getChart().isheet;
	}

	@Override
	public void setDefaultOthers(EditableObject object) {
		super.setDefaultOthers(object);
		object.setAnchorMode(0); // choice: the anchor mode, which WPShapeMediator.setDefaultOthers also sets
		// 此属性用于职辨别图表对象和其它对象
		object.setAppType(3);
	}

	/**
	 * 返回视图大小和位置
	 */
	public com.android.a.a.ae getViewPortSize() {
		// A ChartView with positive width and height gives a rectangle built from 0, 0 and its
		// width and height, such as 0, 0, 300, 200 for a 300 by 200 view. Any other view, or a
		// view not yet measured, gives all zeros.
		if (this.view instanceof ChartView) {
			ChartView cv = (ChartView) this.view;
			if (cv.getWidth() > 0 && cv.getHeight() > 0) {
				return new com.android.a.a.ae(0, 0, cv.getWidth(), cv.getHeight());
			}
		}
		return new com.android.a.a.ae(0, 0, 0, 0);
	}

	public void formatAutoShape() {
	}

	public void clearContent() {
		// There are three cases, keyed on the active chart's selected item. With no active chart
		// or a negative item, whole selected objects are deleted. A positive item clears that
		// chart part or its title text. With item zero, the selected objects of the holding sheet
		// or chart sheet are deleted.
		VChart activeChart = ChartCommage.getActiveVChart();
		if (activeChart == null || activeChart.getSelectItem() < 0) {
			// An active anchor edit takes the delete instead, and the formula bar refresh below is
			// skipped on that path.
			if (AnchorTool.isAnchorActive()) {
				AnchorTool.applyAnchorDelete(true);
				return;
			} else {
				// The deletion becomes one undoable edit. The selection is then cleared, and the
				// holding mediator's state is brought in line with whatever it still has selected.
				Edit edit = deleteSelectObjects();
				fireUndoableEditUpdate(edit, "\u6e05\u9664");
				setObjectSelected(false);
				if (editorController != null
						&& editorController.getSelectedObjects() != null) {
					editorController.synchronizeState(editorController
							.getSelectedObjects());
				}
			}
			MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
			return;
		}
		PivotModel pivotModel = MainApp.getInstance().getActiveTable();
		// The tip is hidden before either part-clearing path below runs.
		activeChart.hideTip();
		if (activeChart.getSelectItem() > 0) {
			if (activeChart.isTitleEdit()) {
				// 是标题，采用文字编辑模式清除内容
				activeChart.getWord().getActionManager()
						.editClearContent(activeChart.getWord());
			} else {
				// Any selected part other than an edited title is deleted through ChartCommage.
				ChartCommage.delete(activeChart);
			}
		} else if (activeChart.getSelectItem() == 0) {
			// With no active table this branch just returns. On a worksheet, the stop of the chart
			// edit and the deletion of the selected objects are recorded as one compound edit.
			if (pivotModel == null
					|| !((Workbook) pivotModel.getPivotValue(23, null)).getSheet()
							.isChartSheet()) {
				if (pivotModel != null) {
					CompoundEdit compound = new CompoundEdit();
					EditorController editController = (EditorController) pivotModel
							.getPivotValue(21, null);
					// The selection is captured before the chart edit is stopped and the objects
					// are deleted. That array is what EditStopEdit gets and what is activated
					// again afterwards.
					EditableObject[] currentObjects = editController
							.getSelectedObjects();
					editController.getView().stopChartEdit();
					pivotModel.getPivotValue(41, null);
					compound.addEdit(new ObjectEditor.EditStopEdit(editController,
							currentObjects));
					compound.addEdit(editController.deleteSelectObjects());
					compound.end();
					editController
							.fireUndoableEditUpdate(
									compound,
									ChartWizardConstantsObj.CHART_FORMAT_UNDO[6]);
					// Requires at least one object to have been selected. The first one is
					// activated again in the view taken from the table, with false passed to
					// activate.
					currentObjects[0]
							.activate((ViewController) pivotModel
									.getPivotValue(22, null), false);
					editController.setObjectSelected(false);
					pivotModel.getPivotValue(43, Boolean.TRUE);
				} else
					return;
			} else {
			    // On a chart sheet, the table's own chart decides the path. With its item zero,
			    // the active chart is deleted through ChartCommage. Otherwise the ChartView
			    // holding the active chart stops its edit, and its mediator deletes the selected
			    // objects and records that for undo.
			    VChart chart = ((VChart) MainApp.getInstance()
                        .getActiveTable().getPivotValue(26, null));
			    if(chart.getSelectItem() == 0){
		            ChartCommage.delete(activeChart);
		        }else{
		            View chartView = activeChart.getParentComponent(); 
		            if(chartView != null && chartView instanceof ChartView){
		                ChartView chartView2 = (ChartView)chartView;
		                chartView2.stopChartEdit();
		                chartView2.getMediator().fireUndoableEditUpdate(chartView2.getMediator().deleteSelectObjects(), "\u6e05\u9664");
		            }
		        }
            }
		}
	}

	public void synchronizeState(EditableObject[] objects) {
		super.synchronizeState(objects);
	}

	public void deSelectAll(EditableObject memoryObject) {
		super.deSelectAll(memoryObject);
		// After the base deselect, the item is set to -2, so getSelectItem is negative and a later
		// clearContent takes the whole-object path.
		ChartObjectList objList = ((ChartObjectList) model);
		objList.getChart().setSelectedItem(-2);
	}

	@Override
	public Edit addObject(int type) {
		// Always answers null, so callers get no edit to record.
		return null;
	}

	public int getDefaultColumn() {
		return 1;
	}

	public void setObjectSelected(boolean value) {
		// True selects every object and false clears the selection, both through the base class.
		if (value) {
			selectAll();
		} else {
			deSelectAll();
		}
	}

	// choice: the chart's own mediator has no clipboard of its own; copy, cut and paste go to the
	// mediator of the document that holds the chart, when there is one.
	@Override
	public void copy(EditableObject obj) {
		if (editorController instanceof CellChange) {
			((CellChange) editorController).copy(obj);
		}
	}

	@Override
	public void cut(EditableObject obj) {
		if (editorController instanceof CellChange) {
			((CellChange) editorController).cut(obj);
		}
	}

	@Override
	public void paste(EditableObject obj) {
		if (editorController instanceof CellChange) {
			((CellChange) editorController).paste(obj);
		}
	}

	// ---- EditorController members. The objects of the chart are selected and edited here; the
	// document-level actions (ink marks, pictures, media, format painter, custom libraries, links,
	// fields, undo edits) go to the mediator of the document that holds the chart.
	// choice: with no holding mediator they do nothing and answer null, 0, -1 or false.

	/** The selected objects of the chart; flag 4 looks through all of them (as SheetMediator). */
	@Override
	public EditableObject[] getSelectedObjects(int flags) {
		if (model == null) {
			return null;
		}
		// For example, flags 5 has bit 4 set and reads the model's full list, while flags 2
		// refilters the plain selection. Either way only non-null, selected entries are kept.
		EditableObject[] objects = (flags & 4) != 0 ? model.getAllObjects(true) : getSelectedObjects();
		if (objects == null) {
			return null;
		}
		java.util.ArrayList<EditableObject> selected = new java.util.ArrayList<EditableObject>();
		for (EditableObject object : objects) {
			if (object != null && object.isSelected()) {
				selected.add(object);
			}
		}
		// An empty result becomes null, so callers must test for null rather than for length 0.
		return selected.isEmpty() ? null : selected.toArray(new EditableObject[selected.size()]);
	}

	@Override
	public EditableObject[] getSelectedObjectsAndComment(int type) {
		// A chart holds no comments, so its selected objects are the answer.
		return getSelectedObjects(type);
	}

	/** Clears the text of a text object, as one undoable edit (as SheetMediator). */
	@Override
	public Edit clearContent(EditableObject object) {
		// Only objects whose content is a TextObject are cleared; null or any other content gives
		// no edit.
		if (object == null || !(object.getContent() instanceof TextObject)) {
			return null;
		}
		// The group edit opens before the text is cleared and ends after it, so it spans the
		// change. The same single object is passed as both the old and the new array.
		ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(this,
				new EditableObject[]{object}, new EditableObject[]{object}, true);
		((TextObject) object.getContent()).clearContent();
		edit.end();
		return edit;
	}

	@Override
	public Edit addObject(EditableObject eobj) {
		// as SheetMediator: the one-argument add leaves the selection alone
		return addObject(eobj, false);
	}

	@Override
	public Edit deleteSelectObjects(boolean delete) {
		// The flag is ignored, and the base deletion of the selection is always used.
		return deleteSelectObjects();
	}

	@Override
	public ViewController getView(STWord stWord) {
		// Any STWord maps to this mediator's single view.
		return getView();
	}

	@Override
	public void changeTextAction(EditableObject object) {
		// A null object fires nothing, because the one-object fireChangeEvent would otherwise fall
		// back to the whole selection.
		if (object != null) {
			fireChangeEvent(object);
		}
	}

	@Override
	public void escAction() {
		// Escape first ends an open text edit and clears the selection only when nothing is being
		// edited, so leaving both takes two presses.
		if (view != null && view.isEditing()) {
			view.stopEdit();
		} else {
			deSelectAll();
		}
	}

	@Override
	public void stopEditingView() {
		if (view != null && view.isEditing()) {
			view.stopEdit();
		}
	}

	@Override
	public boolean isMouseInEditor() {
		// as SheetMediator: an open text edit counts as inside
		return view != null && view.isEditing();
	}

	@Override
	public void resetCursor() {
		// Redraws the view when it is an Android View; no cursor state is changed here.
		if (view instanceof View) {
			((View) view).invalidate();
		}
	}

	@Override
	public void setNodeDefaultColor(EditableObject node) {
		if (node != null) {
			// A node gets the chart defaults from setDefaultOthers, including anchor mode 0 and
			// app type 3.
			setDefaultOthers(node);
		}
	}

	@Override
	public void updateHolder(EditableObject[] objs, int type) {
		// The type is ignored; a non-empty array is refreshed through fireChangeEvent with item
		// type -1.
		if (objs == null || objs.length == 0) {
			return;
		}
		fireChangeEvent(objs, -1);
	}

	@Override
	public void changeEditorBackground() {
		if (editorController != null) {
			editorController.changeEditorBackground();
		}
	}

	@Override
	public Object handleLink(int event, Object... obj) {
		// Like every forwarding member below, this passes its arguments unchanged and answers
		// whatever the holding mediator answers.
		return editorController == null ? null : editorController.handleLink(event, obj);
	}

	@Override
	public UndoEdit getAddTextUndo(EditableObject object) {
		return editorController == null ? null : editorController.getAddTextUndo(object);
	}

	@Override
	public MultiEdit clearFormat(EditableObject object) {
		return editorController == null ? null : editorController.clearFormat(object);
	}

	@Override
	public EditableObject getSolidObject(DoorsRecord template, SolidObjectEditor callback) {
		return editorController == null ? null : editorController.getSolidObject(template, callback);
	}

	@Override
	public EditableObject getSolidObject(int type) {
		return editorController == null ? null : editorController.getSolidObject(type);
	}

	@Override
	public EditableObject getSolidObject(SolidObjectEditor callback) {
		return editorController == null ? null : editorController.getSolidObject(callback);
	}

	@Override
	public UndoEdit getSolidObjectUndoEdit(EditableObject[] stats, int command) {
		return editorController == null ? null : editorController.getSolidObjectUndoEdit(stats, command);
	}

	@Override
	public void addOrganization(EditableObject object) {
		if (editorController != null) {
			editorController.addOrganization(object);
		}
	}

	@Override
	public void nudgeObjects(int layoutCode, boolean shiftPress) {
		if (editorController != null) {
			editorController.nudgeObjects(layoutCode, shiftPress);
		}
	}

	@Override
	public int getDocFieldCount() {
		return editorController == null ? 0 : editorController.getDocFieldCount();
	}

	@Override
	public EditableObject[] deleteLinkAction(Vector<EditableObject> objs, MultiEdit multiEdit) {
		return editorController == null ? null : editorController.deleteLinkAction(objs, multiEdit);
	}

	@Override
	public void copyFormatInfo() {
		if (editorController != null) {
			editorController.copyFormatInfo();
		}
	}

	@Override
	public void pasteFormatInfo() {
		if (editorController != null) {
			editorController.pasteFormatInfo();
		}
	}

	@Override
	public void setMarkRubberMode(boolean rubberMode) {
		if (editorController != null) {
			editorController.setMarkRubberMode(rubberMode);
		}
	}

	@Override
	public int getYutongMode() {
		return editorController == null ? -1 : editorController.getYutongMode();
	}

	@Override
	public boolean getMarkRubberMode() {
		return editorController != null && editorController.getMarkRubberMode();
	}

	@Override
	public int getMarkPenType() {
		return editorController == null ? 0 : editorController.getMarkPenType();
	}

	@Override
	public double getMarkLineWidth() {
		return editorController == null ? 0 : editorController.getMarkLineWidth();
	}

	@Override
	public void insertPicture(String uri) {
		if (editorController != null) {
			editorController.insertPicture(uri);
		}
	}

	@Override
	public Object getMarkTexture() {
		return editorController == null ? null : editorController.getMarkTexture();
	}

	@Override
	public void startInkMark() {
		if (editorController != null) {
			editorController.startInkMark();
		}
	}

	@Override
	public void endInkMark() {
		if (editorController != null) {
			editorController.endInkMark();
		}
	}

	@Override
	public boolean isMarkHide() {
		return editorController != null && editorController.isMarkHide();
	}

	@Override
	public void focusNext(boolean up) {
		if (editorController != null) {
			editorController.focusNext(up);
		}
	}

	@Override
	public void stopMedia() {
		if (editorController != null) {
			editorController.stopMedia();
		}
	}

	@Override
	public int[] getActiveMasterLibs() {
		return editorController == null ? null : editorController.getActiveMasterLibs();
	}

	@Override
	public int getCustomThreeDLib() {
		return editorController == null ? 0 : editorController.getCustomThreeDLib();
	}

	@Override
	public int getCustomWordArtLib() {
		return editorController == null ? 0 : editorController.getCustomWordArtLib();
	}

	@Override
	public int getCustomAutoShapeLib() {
		return editorController == null ? 0 : editorController.getCustomAutoShapeLib();
	}

	@Override
	public int getCustomSolidObjectLib() {
		return editorController == null ? 0 : editorController.getCustomSolidObjectLib();
	}

	@Override
	public int getCustomShadowLib() {
		return editorController == null ? 0 : editorController.getCustomShadowLib();
	}

	@Override
	public int getCustomLineLib() {
		return editorController == null ? 0 : editorController.getCustomLineLib();
	}

	@Override
	public int getCustomReflectLib() {
		return editorController == null ? 0 : editorController.getCustomReflectLib();
	}

	@Override
	public int getCustomShineLib() {
		return editorController == null ? 0 : editorController.getCustomShineLib();
	}

	@Override
	public int getCustomFillLib() {
		return editorController == null ? 0 : editorController.getCustomFillLib();
	}

	@Override
	public void fireChangeEvent(EditableObject obj) {
		// Wraps one object into an array. A null object passes on as null, which the array form
		// turns into the current selection.
		fireChangeEvent(obj == null ? null : new EditableObject[]{obj}, -1);
	}

	/** Objects changed (the selection when none is given): the state follows them and the view repaints them. */
	@Override
	public void fireChangeEvent(EditableObject[] objs, int itemType) {
		if (objs == null || objs.length == 0) {
			objs = getSelectedObjects();
		}
		// State is synchronized before the repaint, so the view draws with the updated state. The
		// true flag is passed to repaint as is.
		synchronizeState(objs);
		if (view != null) {
			view.repaint(objs, true);
		}
	}

}
