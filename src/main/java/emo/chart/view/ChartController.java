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
	 * Can be null, and clearContent checks for null before using it.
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
		return 3;
	}

	public DoorsRecord getActiveCellSheet() {
		// Assumes the model is a ChartObjectList; any other model makes this cast throw.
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
		if (this.view instanceof ChartView) {
			ChartView cv = (ChartView) this.view;
			// If the view has no positive size yet, this falls through to an empty 0x0 rectangle.
			if (cv.getWidth() > 0 && cv.getHeight() > 0) {
				return new com.android.a.a.ae(0, 0, cv.getWidth(), cv.getHeight());
			}
		}
		return new com.android.a.a.ae(0, 0, 0, 0);
	}

	public void formatAutoShape() {
	}

	public void clearContent() {
		VChart activeChart = ChartCommage.getActiveVChart();
		// With no active chart, or no item selected inside it, the whole selected objects or
		// anchor are deleted instead of a chart part.
		if (activeChart == null || activeChart.getSelectItem() < 0) {
			if (AnchorTool.isAnchorActive()) {
				AnchorTool.applyAnchorDelete(true);
				return;
			} else {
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
		activeChart.hideTip();
		// Item indexes above 0 are parts inside the chart; index 0 is the chart as a whole.
		if (activeChart.getSelectItem() > 0) {
			if (activeChart.isTitleEdit()) {
				// 是标题，采用文字编辑模式清除内容
				activeChart.getWord().getActionManager()
						.editClearContent(activeChart.getWord());
			} else {
				ChartCommage.delete(activeChart);
			}
		} else if (activeChart.getSelectItem() == 0) {
			// Embedded chart (not a chart sheet): stopping the edit and deleting are grouped into
			// one compound undo step.
			if (pivotModel == null
					|| !((Workbook) pivotModel.getPivotValue(23, null)).getSheet()
							.isChartSheet()) {
				if (pivotModel != null) {
					CompoundEdit compound = new CompoundEdit();
					EditorController editController = (EditorController) pivotModel
							.getPivotValue(21, null);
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
					// Uses element 0 of the selection captured before the delete; an empty
					// selection here throws.
					currentObjects[0]
							.updateView((ViewController) pivotModel
									.getPivotValue(22, null), false);
					editController.setObjectSelected(false);
					pivotModel.getPivotValue(43, Boolean.TRUE);
				} else
					return;
			} else {
			    VChart chart = ((VChart) MainApp.getInstance()
                        .getActiveTable().getPivotValue(26, null));
			    // On a chart sheet, the selected item of the sheet's own chart decides whether to
			    // delete the chart or the view's selected objects.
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
		ChartObjectList objList = ((ChartObjectList) model);
		// -2 marks no selection; this is distinct from -1, which is used elsewhere to clear a
		// single item.
		objList.getChart().setSelectedItem(-2);
	}

	@Override
	public Edit addObject(int type) {
		return null;
	}

	public int getDefaultColumn() {
		return 1;
	}

	public void setObjectSelected(boolean value) {
		if (value) {
			selectAll();
		} else {
			deSelectAll();
		}
	}

}
