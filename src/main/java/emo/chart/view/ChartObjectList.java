/*
 * Keeps the ordered ids of the shapes placed on a chart as the chart's editing model, and getLayer
 * answers an object's position in that order. The shapes live in slots of kind 49 of the chart's
 * sheet record, and the slot index a shape gets there is the id kept here. The id array is
 * mirrored into a CellIndexList stored under kind 95, whose slot is remembered in the chart's
 * style attribute. saveObjectIds runs after every id change, and loadFromSheet reads the table
 * back. Object numbers come from a counter in the chart's attributes, and state events reach
 * StateListeners before the shapes are saved.
 */
package emo.chart.view;

import com.android.a.a.ac;
import com.javax.swing.event.EventListenerList;

import emo.attr.ShapeStyleAttr;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.chart.undo.ChartShapeUndo;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellIndexList;
import app.doors.CellRangeUtils;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.book.model.SheetView;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.StateListener;
import app.table.action.TextEditor;
import emo.autosave.DocumentSaver;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CanvasLayout;
import emo.drawing.shape.GroupShape2;

/**
 * 图表模型数据
 */
public class ChartObjectList implements EditModel {
	private SheetView sheetHandle;
	/**
	 * Sheet indexes of the chart's objects in layer order. Only the first count entries are live,
	 * and the array stays null until the first object is added or the ids are loaded.
	 */
	private int[] objectIds;
	/**
	 * The table that saveObjectIds fills with the trimmed ids and stores in the sheet record;
	 * loadObjectIds can replace it.
	 */
	private CellIndexList idTable;
	private VChart chart;
	private EventListenerList listeners;
	/**
	 * Number of live entries in objectIds, which can be below its length after ensureCapacity
	 * grows the array.
	 */
	private int count;
	private boolean layoutDirty = false;

	public ChartObjectList(VChart chart) {
		// Without a sheet record the handle stays null, and collectObjects then answers null.
		if (chart.isheet != null) {
			this.sheetHandle = (SheetView) chart.isheet.getSheetModel();
		}
		objectIds = null;
		this.chart = chart;
		listeners = new EventListenerList();
		idTable = new CellIndexList(49, null);
	}

	private int addToSheet(EditableObject obj) {
		// The sheet record picks the slot, and its index becomes both the object's sheet index and
		// the id returned.
		int index = chart.isheet.add(49, obj);
		obj.setSheetIndex(index);
		return index;
	}

	private int[] ensureCapacity(int[] array, int minCapacity) {
		// Grows to twice the requested size so runs of appends copy less often. For example,
		// length 3 with minimum 4 gives a new array of length 8 holding the first 3 ids.
		if (minCapacity < 0) {
			return array;
		}
		int oldCapacity = array.length;
		if (oldCapacity < minCapacity) {
			int[] newArray = new int[minCapacity * 2];
			System.arraycopy(array, 0, newArray, 0, array.length);
			return newArray;
		}
		return array;
	}

	public Object call(int id, Object param) {
		return null;
	}

	private void removeFromSheet(EditableObject obj) {
		chart.isheet.setValue(49, obj.getSheetIndex(), null);
	}

	private EditableObject[] collectObjects(int option) {
		// With no ids yet, the list is loaded from the sheet only while the document is
		// recovering; otherwise the answer is null.
		if (objectIds == null) {
			if (sheetHandle == null || sheetHandle.getDocument() == null) {
				return null;
			}
			// 对于模差要恢复
			else if (sheetHandle.getDocument().isRecovering()) {
				loadFromSheet();
			} else {
				return null;
			}
		}
		EditableObject[] array = null;
		if (count > 0) {
			int[] ids = objectIds;
			array = new EditableObject[count];
			int saveAt = 0;
			for (int i = 0; i < count; i++) {
				int ii = ids[saveAt++];
				EditableObject eble = getObject(ii);
				// 选项含 8 时跳过空对象和类型为 10 的对象
				if ((option & 8) == 0 || eble != null && eble.getObjectType() != 10) {
					array[i] = eble;
				}
			}
		}
		// Skipped entries leave null gaps, which compactNonNull removes, so the result can be
		// shorter than count.
		return (EditableObject[]) CellTextUtil.compactNonNull(array);
	}

	private void updateObjects() {
		if (objectIds == null) {
			return;
		}
		// While recovering, each object's sheet index is restored from its id, and text editors
		// refresh their date and time.
		for (int i = 0; i < count; i++) {
			EditableObject obj = getObject(objectIds[i]);
			// 对于模差要恢复
			if (sheetHandle != null && sheetHandle.getDocument() != null
					&& sheetHandle.getDocument().isRecovering() && obj != null) {
				obj.setSheetIndex(objectIds[i]);
			}
			if (obj != null && obj.getElement() instanceof TextEditor) {
				((TextEditor) obj.getElement()).getEWord().updateDateAndTime();
			}
		}
	}

	public void saveObjectIds() {
		if (objectIds == null) {
			return;
		}
		// The array is trimmed to count first, so the stored table holds exactly the live ids.
		if (count < objectIds.length) {
			int[] newObjectIds = new int[count];
			System.arraycopy(objectIds, 0, newObjectIds, 0, count);
			objectIds = newObjectIds;
		}
		ShapeStyleAttr sa = (ShapeStyleAttr) chart.isheet.getObjects(chart.chartIndex)[0]; 
		idTable.setIndexes(objectIds);
		// The style attribute keeps the id table's slot under key 32703. If no table is found
		// there, a new slot is added; otherwise the old slot is overwritten. The slot is then
		// written back and the style applied again.
		int preId = CellRangeUtils.lookupRef(sa.getOthers(), 32703);
		CellIndexList table = (CellIndexList) chart.isheet.getRaw(95, preId);
		if(table == null){
            preId = chart.isheet.add(95, idTable);
        }else{
            chart.isheet.setValue(95, preId, idTable);
        }
        sa.setOthers(CellRangeUtils.setIntKeep(sa.getOthers(), 32703, preId,false));
        chart.isheet.setValue(chart.chartIndex, 0, sa);
        sa.applyStyle(chart.isheet.getDocument().getDocumentSaver(), chart.isheet,chart.chartIndex, 0, false, 0);
	}

	public int appendObjectId(int id) {
		if (objectIds == null) {
			objectIds = new int[1];
			objectIds[0] = id;
			count = 1;
		} else {
			// Returns the new id's layer: with 2 ids already present, the new id goes to position
			// 2.
			objectIds = ensureCapacity(objectIds, count + 1);
			objectIds[count] = id;
			count++;
		}
		saveObjectIds();
		return count - 1;
	}

	public void insertObjectId(int index, int id) {
		if (objectIds == null) {
			objectIds = new int[1];
			objectIds[0] = id;
			count = 1;
		} else {
			objectIds = ensureCapacity(objectIds, count + 1);
			// Shifts entries back to front so none is overwritten; index must lie between 0 and
			// count. For example, ids 5, 7 with index 1 and id 9 give 5, 9, 7.
			for (int i = count; i > index; i--) {
				objectIds[i] = objectIds[i - 1];
			}
			objectIds[index] = id;
			count++;
		}
		saveObjectIds();
	}

	public void rebindChart(VChart chart) {
		this.chart = chart;
		// Unlike the constructor, this needs the new chart to have a sheet record.
		this.sheetHandle = (SheetView) chart.isheet.getSheetModel();
	}

	public void loadObjectIds(CellIndexList value) {
		if (value == null) {
			return;
		}
		// Takes over the given table, so later saves write into it, and restores each object's
		// sheet index from its id.
		this.idTable = value;
		objectIds = idTable.getIndexes();
		if (objectIds != null) {
			count = objectIds.length;
			for (int i = 0; i < count; i++) {
				EditableObject other = getObject(objectIds[i]);
				if (other != null)
					other.setSheetIndex(objectIds[i]);
			}
		}
	}

	/**
	 * 获取空断的编号
	 * 
	 * @return int lastid
	 */
	public synchronized int nextObjectId() {
		// Reads the last number from the chart's attributes, where -1 means none yet. The first
		// call gives 1 and each later call the next integer, which is written back before
		// returning.
		int lastId = AttrHelper
				.getIntAttrNoDefault(chart.isheet,chart.chartIndex,
						196608,
						16383);
		if (lastId == -1) {
			lastId = 1;
		} else {
			lastId++;
		}
		AttrHelper.setAttrF(
				this.chart.isheet,
				this.chart.chartIndex,
				196608,
				16383, lastId);
		return lastId;
	}

	/**
	 * 插入对象
	 * 
	 * @param index
	 *            插入层次指数
	 * @param obj
	 *            可编辑对象
	 * @return Edit 返回操作记录
	 */
	public Edit placeObject(int index, EditableObject obj, boolean ignoreRecord) {
		if (index < 0) {
			return null;
		}
		if (obj == null) {
			return null;
		}
		// Only objects without an id are numbered, and a group's children are numbered only when
		// they lack an id too.
		if (obj.getObjectId() == -1) {
			obj.setObjectId(nextObjectId());
			if (obj instanceof GroupShape2) {
				EditableObject[] shapes = ((GroupShape2) obj).getChildren();
				for (int i = 0; i < shapes.length; i++) {
					if (shapes[i].getObjectId() == -1) {
						shapes[i].setObjectId(nextObjectId());
					}
				}
			}
		}
		// 计算图表相对图表区的屏幕坐标
		ChartCommage.setRelativePlace(obj, chart);
		int id = -1;
		ChartShapeUndo edit = null;
		id = obj.getSheetIndex();
		// An object already sitting in its own sheet slot, or any object when ignoreRecord is set,
		// is reused with an undo of kind 2. Any other object is added to the sheet with an undo of
		// kind 0.
		if (ignoreRecord
				|| (id != -1 && obj == chart.isheet.getRaw(49, id))) {
			edit = new ChartShapeUndo(2, -1, chart, index, id);
		} else {
			id = addToSheet(obj);
			edit = new ChartShapeUndo(0, -1, chart, index, id);
		}
		insertObjectId(index, id);
		return edit;
	}

	public Edit appendObject(EditableObject obj, boolean ignoreRecord) {
		Edit edit = null;
		if (!ignoreRecord) {
			layoutDirty = true;
		}
		if (obj == null) {
			return null;
		}
		// ignoreRecord true is the path addObject takes. It numbers the object and a group's
		// children afresh, places it relative to the chart, keeps it inside the chart canvas and
		// returns an undo. With false the object is only added, and null is returned.
		if (ignoreRecord) {
			if (obj instanceof GroupShape2) {
				obj.setObjectId(nextObjectId());
				EditableObject[] shapes = ((GroupShape2) obj).getChildren();
				for (int i = 0; i < shapes.length; i++) {
					shapes[i].setObjectId(nextObjectId());
				}
			} else {
				obj.setObjectId(nextObjectId());
			}
		}
		obj.setAppType(3);
		if (obj.isGroup()) {
			((GroupShape2) obj).unbindChildren(); // choice: unbindChildren points each child at this group (its comment)
		}
		// 计算图表相对图表区的屏幕坐标
		if (ignoreRecord)
			ChartCommage.setRelativePlace(obj, chart);
		// The object is added to the sheet before its index is appended, so the undo below can use
		// count - 1 as its layer.
		appendObjectId(addToSheet(obj));
		if (ignoreRecord) {
			edit = new ChartShapeUndo(0, -1, chart, count - 1, obj.getSheetIndex());
		} 
		chart.stopTitleEdit();

        if (ignoreRecord) {
			CanvasLayout.nudgeIntoBounds(
					ChartUtil.convertPlace(chart.getChartCanvas()), obj);
		}
		return edit;
	}

	public void saveObjectsState(ShapeSelectionEvent event) {
		if (objectIds == null) {
			return;
		}
		EditableObject[] shapes = event.getShapes();
		if (shapes == null) {
			return;
		}
		DocumentSaver saver = sheetHandle.getDocument().getDocumentSaver();
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i] == null) {
				continue;
			}
			// Event index 2 is passed to save as its flag. For index 1, a shape's owning canvas is
			// also saved into the same slot.
			shapes[i].save(saver, chart.isheet,
					49, shapes[i].getSheetIndex(),
					event.getIndex() == 2, 0);
			if (event.getIndex() == 1
					&& CanvasLayout.findOwningCanvas(shapes[i]) != null) {
				CanvasLayout.findOwningCanvas(shapes[i]).save(saver,
						chart.isheet,
						49,
						shapes[i].getSheetIndex(), false, 0);
			}
		}
	}

	public void notifyStateChanged(ShapeSelectionEvent event) {
		Object[] listener = listeners.getListenerList();
		// The listener list holds class and listener pairs, so it is walked backward two at a
		// time. After notifying, the chart's third flag attribute is set.
		for (int i = listener.length - 2; i >= 0; i -= 2) {
			if (listener[i] == StateListener.class) {
				((StateListener) listener[i + 1]).stateChanged(event);
			}
		}
		if (chart != null)
			AttrHelper
					.setFlagAttrThird(chart.isheet, chart.chartIndex, true);
	}

	public Edit addObject(EditableObject obj) {
		return appendObject(obj, true);
	}

	public VChart getChart() {
		return chart;
	}

	public void setChart(VChart chart) {
		this.chart = chart;
	}

	public EditableObject[] getAllObjects(boolean firstID) {
		return null;
	}

	public EditableObject[] getAllObjectsForTabAction() {
		return (EditableObject[]) null;
	}

	public EditableObject[] getCurrentObjects() {
		return collectObjects(0);
	}

	public EditableObject getObject(int id) {
		if (chart.isheet == null) {
			return null;
		}
		// Reads slot id of kind 49 and casts whatever is there; without a sheet record there are
		// no objects.
		Object element = chart.isheet.getRaw(49, id);
		return element != null ? (EditableObject) element : null;
	}

	public double getGridHeight() {
		return 1;
	}

	public double getGridWidth() {
		return 1;
	}

	public int getLayer(EditableObject obj) {
		// Answers the position of the first entry equal to obj; an object not found also answers
		// 1.
		if (objectIds != null) {
			for (int i = 0; i < count; i++) {
				EditableObject other = getObject(objectIds[i]);
				if (other != null && other.equals(obj))
					return i;
			}
		}
		return 1;
	}

	public com.android.a.a.d.n getOrigin() {
		return new ac(0, 0);
	}

	public void loadFromSheet() {
		ShapeStyleAttr sa = (ShapeStyleAttr) chart.isheet.getObjects(chart.chartIndex)[0]; 
		int preId = CellRangeUtils.lookupRef(sa.getOthers(), 32703);
		CellIndexList table = (CellIndexList) chart.isheet
				.getRaw(95, preId);
		// With no stored table, objectIds and count keep their old values before updateObjects
		// runs.
		if (table != null) {
			objectIds = table.getIndexes();
			if (objectIds != null)
				count = objectIds.length;
		}
		updateObjects();
	}

	public void reset() {
		// Dropping the ids and the handle makes collectObjects answer null until objects are added
		// again.
		objectIds = null;
		sheetHandle = null;
	}

	public boolean isConstrainGrid() {
		return false;
	}

	public Edit insertObject(int index, EditableObject obj, int compounceEdit) {
		return placeObject(index, obj, false);
	}

	public Edit insertObjects(EditableObject[] objs, int index,
			int compounceEdit, boolean ignoreRecord) {
		CompoundEdit compEdit = new CompoundEdit();
		// An index of -1 appends each object through addObject; otherwise objects go in at index,
		// index + 1 and so on. With ignoreRecord false, the compound edit is killed and null is
		// returned.
		for (int i = 0; i < objs.length; i++) {
			if (index == -1) {
				compEdit.addEdit(addObject(objs[i]));
			} else {
				compEdit.addEdit(placeObject(index, objs[i], false));
				index++;
			}
		}
		compEdit.end();
		if (ignoreRecord) {
			return compEdit;
		}
		compEdit.die();
		return null;
	}

	public Edit removeObject(EditableObject obj, int compounceEdit) {
		if (obj == null) {
			return null;
		}
		// The id is removed and the table saved first, and the undo records the layer the object
		// had. A compounceEdit other than 0 disposes objects of type 10, and 2 leaves the object
		// in its sheet slot.
		int index = removeObjectId(obj.getSheetIndex());
		Edit edit = null;
		if (compounceEdit != 0) {
			if (obj.getObjectType() == 10) {
				obj.dispose();
			}
		}
		CompoundEdit comEdit = new CompoundEdit();
		if (index != -1) {
			edit = new ChartShapeUndo(1, compounceEdit,
					chart, index, obj.getSheetIndex());
			comEdit.addEdit(edit);
			comEdit.end();
			edit = comEdit;
		}
		if (compounceEdit != 2) {
			removeFromSheet(obj);
		}
		return edit;
	}

	public Edit removeObjects(EditableObject[] objs, int compounceEdit) {
		CompoundEdit compEdit = new CompoundEdit();
		for (int i = 0; i < objs.length; i++) {
			compEdit.addEdit(removeObject(objs[i], compounceEdit));
		}
		compEdit.end();
		return compEdit;
	}

	public int removeObjectId(int id) {
		// Copies the entries before and after the match into an array one shorter. For example, 5,
		// 9, 7 without 9 gives 5, 7 and answers 1. An unknown id answers -1 and saves nothing.
		for (int i = 0; i < count; i++) {
			if (objectIds[i] == id) {
				int[] intArray = new int[count - 1];
				System.arraycopy(objectIds, 0, intArray, 0, i);
				if (i != count - 1) {
					System.arraycopy(objectIds, i + 1, intArray, i, count - i
							- 1);
				}
				objectIds = intArray;
				count--;
				saveObjectIds();
				return i;
			}
		}
		return -1;
	}

	public void setObjectID(EditableObject obj) {
		obj.setObjectId(nextObjectId());
	}

	public void addStateChangeListener(StateListener state) {
		int size = listeners.getListenerCount();
		// A listener already present, compared by equals, is not added again.
		for (int i = 0; i < size; i++) {
			if (state.equals(listeners.getListeners(StateListener.class)[i]))
				return;
		}
		listeners.add(StateListener.class, state);
	}

	public void removeStateChangeListener(StateListener state) {
		listeners.remove(StateListener.class, state);
	}

	public void fireStateChangeEvent(Object directReceiver) {
		if (directReceiver instanceof ShapeSelectionEvent) {
			ShapeSelectionEvent event = (ShapeSelectionEvent) directReceiver;
			notifyStateChanged(event);
			// Events 101 and 102 only notify; all others also save the shapes and mark the
			// document for saving. The event is recycled at the end, so it must not be used after
			// this call.
			if ((event.getIndex() == 101 || event
					.getIndex() == 102)) {
				// do nothing
			} else {
				saveObjectsState(event);
				sheetHandle.getDocument().mustSave();
			}
			ShapeSelectionEvent.recycle(event);
		}
	}

	public void fireUndoableEditUpdate(Edit edit, String presentationName) {
		// The edit is recorded against the document's book name and selected sheet id, and the
		// document is then marked for saving.
		EditUndoHelper.recordRangeEditWithFlag(edit, presentationName,
				sheetHandle.getDocument().getBookName(),
				sheetHandle.getDocument().getWorkBook().getSelectID(), true, true, true);
		sheetHandle.getDocument().mustSave();
	}
}
