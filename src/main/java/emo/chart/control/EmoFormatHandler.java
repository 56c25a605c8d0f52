/*
 * Applies chart data-label formatting by reading and writing a six-bit flag, with bit 6 as an
 * extra marker, at three levels through AttrHelper and ChartEditUtil: a chart-wide default
 * (196608), per series (655360, keyed by series index), and per bar or point (327680, keyed by an
 * index whose upper 16 bits hold the series index). setSeriesDataLableFlag and
 * setPointDataLabelFlag merge a new flag with the inherited levels, and setSeriesDataLableFlag
 * uses setFlag for partial updates. delSeriesDate moves a flag up or down a level when entries are
 * removed. getChartUndoEdit inspects the active table, workbook and selection to choose which
 * ChartFormatUndo constructor records the edit, and uses getSelectObject for the in-chart case.
 */
package emo.chart.control;

import emo.chart.attr.ChartEditUtil;
import emo.chart.undo.ChartFormatUndo;
import emo.commonkit.AttrHelper;
import emo.commonkit.ShapeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import emo.api.chart.ChartContext;
import emo.editor.control.EditorController;
import emo.editor.control.EditableObject;
import emo.main.MainApp;
import emo.book.model.PivotModel;

/**
 * 仅供图表样式安排用
 */
public class EmoFormatHandler{

	/**
	 * With isValue the entries are the bars of series fn >> 16 in slot 327680; otherwise they are
	 * all series in slot 655360.
	 */
	public static void delSeriesDate( DoorsRecord dr, int cm, int fn, boolean isValue ){
		int[] array = null;

		array = isValue ? ChartEditUtil.getBarIndexesOfSeries( dr, cm, fn >> 16 ) : ChartEditUtil.getSeriesIndexes( dr, cm );

		if ( array == null ) return;

		// With a single series, the chart default and series fn's flag are both cleared. A single
		// bar leaves everything unchanged.
		if ( array.length == 1 ){
			if ( !isValue ){
				ChartEditUtil.applyChartAttr( dr, cm, -1, 196608, 31, -134, true);
				ChartEditUtil.applyChartAttr( dr, cm, 655360, fn, 31, -134, true);
			}
		} else {
			int[] ci = new int[array.length];
			int intAttr;

			for ( int i=0; i<array.length; i++ ){
				// An entry whose stored flag is exactly 0x40 (marker bit set, no label bits) is
				// set to -1 before cleanArray runs.
				intAttr = AttrHelper.getIntAttrB(dr, cm, isValue ? 327680 : 655360, array[i], 31, -134 );
				ci[i] = intAttr == 0x40 ? -1 : array[i];
			}
			int[] array2 = AttrHelper.cleanArray( ci );
			
			// Runs only when cleanArray returns exactly one index. That entry then takes over the
			// parent level's flag: the parent is read, cleared, every other sibling is cleared,
			// and the saved parent value is written onto the remaining entry.
			if ( array2 != null && array2.length == 1 ){
				int saveValue2 = 0;
				int slot = 0;

				if (isValue){
					slot = 655360;
					saveValue2 = AttrHelper.getIntAttrB(dr, cm, 655360, array2[0] >> 16, 31, -134 );
					// The parent of a bar is its series, found from the upper 16 bits of the bar
					// index.
					fn = array2[0] >> 16;
				} else {
					slot = 196608;
					saveValue2 = AttrHelper.getIntAttrAlt(dr, cm, slot, 31, -134 );
					// -1 addresses the chart-wide slot and no particular series.
					fn = -1;
				}

				ChartEditUtil.applyChartAttr( dr, cm, slot, fn, 31, -134, true);

				for ( int i=0; i<array.length; i++ ){
					if ( array[i] != array2[0] ){
						ChartEditUtil.applyChartAttr( dr, cm, isValue ? 327680 : 655360, array[i], 31, -134, true);
					}
				}

				AttrHelper.setIntAttrTwo(dr, cm, isValue ? 327680 : 655360, 
						array2[0], 31, -134, saveValue2 );
			}
		}
	}

	
	/**
	 * Defaults isValue to false.
	 */
	public static ChartFormatUndo getChartUndoEdit(VChart vc) {
		return getChartUndoEdit(vc, false);
	}
	
	public static ChartFormatUndo getChartUndoEdit(VChart vc, boolean isValue) {
		// Records only the chart's own index.
		return  getChartUndoEdit(vc, isValue, new int[]{vc.chartIndex});
	}
	
	/**
	 * 当前激活的Excel的表格对象或编辑对象，为图表内部时
	 */
	private static final int EXCEL_CHART_INSIDE = 1;
	/**
	 * 当前使用工作表
	 */
	private static final int WORKSHEET = 2;
	
	/**
	 * 当前位图界面
	 */
	private static final int IMAGE = 3;
	
	/**
	 * 取得图表的undo对象
	 */
	public static ChartFormatUndo getChartUndoEdit(VChart vc, boolean isValue, int[] indexes) {
		ChartFormatUndo changeEdit = null;
		// Stays -1 when there is no active workbook, so no branch below matches and null is
		// returned.
		int range_type = -1;
		
		PivotModel app = MainApp.getInstance().getActiveTable();
		Workbook book = DocumentRegistry.getInstance().getActiveWorkbook();
		EditableObject object[] = null;
		
		if (book != null) {
			SheetView sheet = book.getSheet();
			if (sheet == null) {
				return null;
			} else {
				if (app != null) {
					// With an active table, the selection comes from its editor controller (pivot
					// value 21) and is filtered to selectable objects.
					EditableObject[] selObjects = ShapeUtils.filterSelectable(((EditorController) app.getPivotValue(21, null)).getSelectedObjects()); 
					object = selObjects;
				}
				
				// Without an active table, app types 1 and 2 take the selection from the active
				// mediator instead.
				if (app == null && (MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1)) {
					EditableObject[] selObjects = LayoutHelper.toEditableObjects((MainApp.getInstance().getActiveMediator().getSelectedObjects()));
					object = selObjects;
				}
				
				// A single selected object of type 3 or 14 means the edit happens inside an
				// embedded chart.
				if (object != null && object.length == 1 && (object[0].getType() == 3 || object[0].getType() == 14)) {
					range_type = EXCEL_CHART_INSIDE;
				} else if (!sheet.isNormalSheet()) { // choice: a worksheet is sheet type 0 (isNormalSheet); a chart sheet (type 1, setChart) takes the IMAGE path
					range_type = IMAGE;
				} else {
					// On a normal sheet, a chart context (pivot value 26) with exactly one
					// selected object of type 3 also counts as inside the chart. Any other
					// selection falls back to WORKSHEET.
					if (app != null && app.getPivotValue(26, null) != null) {
						VChart ec = (VChart)app.getPivotValue(26, null);
						EditableObject[] selObjects = ShapeUtils.filterSelectable(ec.getChartMediator().getSelectedObjects());
						
						if (selObjects != null && selObjects.length == 1 && selObjects[0].getType() == 3) {
							range_type = EXCEL_CHART_INSIDE;
						} else {
							range_type = WORKSHEET;
						}
					} else {
						range_type = WORKSHEET;
					}
				}
			}
		}
			
		if (range_type == WORKSHEET) {
			changeEdit =  new ChartFormatUndo(vc.isheet.getDocument().getWorkBook().getSheet(), vc.isheet, indexes, vc.getSelectItem(),
					vc.getDataIndex(), isValue);
		} else if (range_type == IMAGE) {
			// The IMAGE variant also passes the integers held in pivot values 10 and 8 of the
			// active table.
			changeEdit =  new ChartFormatUndo(vc.isheet.getDocument().getWorkBook().getSheet(), vc.isheet, indexes, vc.getSelectItem(),
					vc.getDataIndex(), isValue, ((Integer)app.getPivotValue(10, null)).intValue(), ((Integer)app.getPivotValue(8, null)).intValue());
		} else if (range_type == EXCEL_CHART_INSIDE) {
			// The in-chart variant records the selected chart object as found by getSelectObject.
			EditableObject obj = getSelectObject();
			changeEdit = new  ChartFormatUndo(vc.isheet.getDocument().getWorkBook().getSheet(), vc.isheet, indexes, vc.getSelectItem(),
					vc.getDataIndex(), obj, isValue);
		}
		
		return changeEdit;
	}
	
	
	/**
	 * 获得选择的对象
	 */
	public static EditableObject getSelectObject() {
		PivotModel app = MainApp.getInstance().getActiveTable();
		EditableObject[] selObjects = null;
		if (app != null) {
			boolean isChartSel = false;
			// isChartSel is true only when the chart context has exactly one selected object of
			// type 3.
			if (app.getPivotValue(26, null) != null) {
				EditableObject obj[] = ShapeUtils.filterSelectable(((ChartContext)app.getPivotValue(26, null)).getChartMediator().getSelectedObjects());
				if (obj != null && obj.length == 1 && obj[0].getType() == 3) {
					isChartSel = true;
				} else {
					isChartSel = false;
				}
			}
			
			if (!isChartSel) {
				// Without such a chart selection, the cell-editing selection (pivot value 21) is
				// used.
				selObjects = ShapeUtils.filterSelectable(((CellChange) app.getPivotValue(21, null)).getSelectedObjects());
			} else if (app.getPivotValue(16, null) != null) {
				selObjects = ShapeUtils.filterSelectable(((ChartContext)app.getPivotValue(26, null)).
						getChartMediator().getSelectedObjects());
			} else {
				selObjects = null;
			}
		}
		
		EditableObject editObject = null;
		// Only the first selected object is considered. It is returned only if it is editable and
		// of type 14 or 3, and null is returned otherwise.
		if (selObjects != null && selObjects[0].isEditable()) {
			if (selObjects[0].getType() == 14 || selObjects[0].getType() == 3) {
				editObject = selObjects[0];
			}
			
		}
		return editObject;
	}

	/**
	 * Merges oldflag and newflag bit by bit for bits 0–5, using currentKey as the mask. sld is the
	 * inherited flag the result is compared with, and the merged flag is stored at index mk in the
	 * series slot (isSeries) or the point slot. An oldflag of -1 means nothing is stored, so the
	 * call does nothing.
	 */
	public static void setFlag(DoorsRecord dr, int cm, int oldflag, int newflag,  int sld, 
			int currentKey, int mk, boolean isSeries){
		if (oldflag != -1) {
			//按currentKey的各位取旧值或新值
			int cf = 0;
			for (int i = 0; i < 6; i ++) {
				// Example: oldflag 0b000101, newflag 0b000011 and currentKey 0b000001 take bit 0
				// from old (1) and bits 1–5 from new, giving cf = 0b000011.
				cf |= ((currentKey >> i) & 1) == 1 ? oldflag & (1 << i) : newflag & (1 << i);
			}
			//是否改变属性值
			boolean isCp = false;
			for (int i = 0; i < 6; i ++) {
				// Bit 6 is set when any bit present in sld is missing from cf. Continuing the
				// example, sld 0b000101 has bit 2, which cf lacks, so cf becomes 0x43.
				if (((sld >> i) & 1) == 1 && ((cf >> i)&1) == 0) {
					isCp = true;
					break;
				}
			}
			if (isCp){
				cf = cf | 0x40;
			}else{
				cf = cf & 0x3f;
			}
			// A result equal to the inherited flag, with no marker bit, is redundant, so the
			// stored attribute is cleared and the level inherits again.
			if (((cf >> 6) & 1) == 0 && cf == sld) {
				ChartEditUtil.applyChartAttr(dr, cm, isSeries ? 655360 : 327680, 
						mk, -1, 31, true);
			} else {
				//保存标志
				AttrHelper.setIntAttrTwo(dr, cm, isSeries ? 655360 : 327680, 
						mk, 31, -134, cf);
			}
		}
	}


	public static void setPointDataLabelFlag(DoorsRecord dr, int cm, int fn, int cp){
		// value is the chart-wide default flag. fp and fpp are the stored flags of the parent
		// series and of point fn.
		int value = AttrHelper.getIntAttrAlt(dr, cm, 196608, 31, -134);
		//保存父系列flag
		int fni = fn >> 16;
		int fp = AttrHelper.getIntAttrB(dr, cm, 655360, fni, 31, -134);
		int fpp = AttrHelper.getIntAttrB(dr, cm, 327680, fn, 31, -134);
		//父系列无独立标签样式
		if (((fp >> 6)&1) == 0) {
			//以默认样式值为父系列独立标签值
			fp = fp | value;
		}
		// A point without the bit-6 marker inherits the series' effective flag. oldCp below is
		// this merged value.
		if (((fpp >> 6)&1) == 0) {
			fpp = fpp | fp;
		}
		if (cp != 0) {
			boolean isCp = false;
			int oldCp = fpp;
			//比对父系列属性值是否改变
			for (int i = 0; i < 6; i ++) {
				// The marker bit is computed against the series' effective flag, not the chart
				// default.
				if (((fp >> i) & 1) == 1 && ((cp >> i)&1) == 0) {
					isCp = true;
					break;
				}
			}
			if (isCp){
				cp = cp | 0x40;
			}else{
				cp = cp & 0x3f;
			}
			//保存标志
			AttrHelper.setIntAttrTwo(dr, cm, 327680, fn, 31, -134, cp);
			
			int eindex = AttrHelper.getAttrOrDefault(dr, cm, fni)>>16;
			// The follow-up attribute updates at the end happen only when the series' attribute
			// type (upper 16 bits) is 3 or 6 and bit 3 is set in the old or new point flag.
			if ((eindex != 3 && eindex != 6) || (((oldCp >> 3)&1) != 1 && ((cp >> 3)&1) != 1)){
				return;
			}
		} else {
			if (fpp != 0) {
				// Clearing labels on a point that had a flag stores a bare 0x40 marker, so the
				// point does not inherit the series' labels. With no flag, the attribute is
				// removed, and the point's label text and listed attributes are cleared.
				AttrHelper.setIntAttrTwo(dr, cm, 327680, fn, 31, -134, 0x40);
			} else {
				ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 31, true);
			}
			ChartEditUtil.updateText(dr, cm, 327680, fn, null, -1);
			ChartEditUtil.applyChartAttr( dr, cm, 327680, fn, -1, 0x7ffd, false);
			ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 0x45, false);
			ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 0x4b, false);
			ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 0x1a, false);
			ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 0x3f62, false);
			ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 0x3f63, false);
			ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 0x403f, false);
			ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 0x4040, false);
			ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 0x3f64, false);
			ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 0x3f65, false);
		}
		
		ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, 25, true);
		ChartEditUtil.applyChartAttr(dr, cm, 327680, fn, -1, -177, true);
	}


	public static void setSeriesDataLableFlag(DoorsRecord dr, int cm, int fn, int cp, int dn){
		// value is the chart-wide default and fp the series' effective flag, merged with the
		// default when the series has no bit-6 marker. dn selects which bits of cp apply, through
		// setFlag.
		int value = AttrHelper.getIntAttrAlt(dr, cm, 196608, 31, -134);
		//保存父系列flag
		int fp = AttrHelper.getIntAttrB(dr, cm, 655360, fn, 31, -134);
		
		//父系列无独立标签样式
		if (((fp >> 6)&1) == 0) {
			//以默认样式值为父系列独立标签值
			fp = fp | value;
		}
		int[] dIndexes = ChartEditUtil.getBarIndexesOfSeries(dr, cm, fn);
		if (cp == 0) {
			// If a chart default exists, the series gets a bare 0x40 marker so it hides labels
			// despite the default.
			if (value != 0) {
				AttrHelper.setIntAttrTwo(dr, cm, 655360, fn, 31, -134, 0x40);
				boolean rcVlaue = false;
				for (int dn1 : ChartEditUtil.getSeriesIndexes(dr, cm)) {
					int sc = AttrHelper.getIntAttrEx(dr, cm, 655360, dn1, 31, -134, false);
					// The chart default is removed only when every series has a stored flag with
					// bit 6 set. Integer.MAX_VALUE is treated as not stored, and an empty series
					// list leaves the default in place.
					if (sc != Integer.MAX_VALUE && (sc >> 6 &1) ==1) {
						rcVlaue = true;
					} else {
						rcVlaue = false;
						break;
					}
				}				
				if (rcVlaue) {
					ChartEditUtil.applyChartAttr(dr, cm, 196608, -1, -1, 31, true);
				}
			} else {
				// With no chart default, the series' flag and the listed series attributes are
				// simply removed.
				ChartEditUtil.applyChartAttr(dr, cm, 655360, fn, -1, 31, true);
				ChartEditUtil.applyChartAttr(dr, cm, 655360, fn, -1, 0x43, true);
				ChartEditUtil.applyChartAttr(dr, cm, 655360, fn, -1, 0x49, true);
				ChartEditUtil.applyChartAttr(dr, cm, 655360, fn, -1, 0x1a, true);
				ChartEditUtil.applyChartAttr(dr, cm, 655360, fn, -1, -179, true);
			}
			ChartEditUtil.applyChartAttr(dr, cm, 655360, fn, -1, 25, true);
			ChartEditUtil.applyChartAttr(dr, cm, 655360, fn, -1, -175, true);
			if (dIndexes == null) {
				return;
			}
			// Turning a series' labels off also clears every bar's flag, label text and
			// point-level label attributes.
			for (int dn1 : dIndexes) {
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 31, true);
				ChartEditUtil.updateText(dr, cm, 327680, dn1, null, -1);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x7ffd, false);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x45, true);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x4b, true);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x1a, true);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x3f62, false);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x3f63, false);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x403f, false);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x4040, false);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x3f64, false);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x3f65, false);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 25, true);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, -177, true);
				ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, -176, true);
			}
		} else {
			int op = AttrHelper.getAttrOrDefault(dr, cm, fn);
			// With dn 0, cp replaces the whole series flag. Every bar's point-level flag and text
			// are cleared first so the bars inherit from the series.
			if (dn == 0) {
				if (dIndexes != null) {
					for (int dn1 : dIndexes) {
						ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 31, true);
						ChartEditUtil.updateText(dr, cm, 327680, dn1, null, -1);
						ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 0x7ffd, false);
						ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 25, true);
						ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, -177, true);
					}
				}
				
				int tsc = 0;
				for (int i = 0; i < 6; i ++) {
					if (((value >> i) & 1) == 1 && ((cp >> i)&1) == 0) {
						tsc = 1;
						break;
					}
				}
				
				int saveValue = 0;
				if (tsc ==1){
					saveValue = cp | 0x40;
				} else {
					saveValue = cp & 0x3f;
				}
				
				//系列
				AttrHelper.setIntAttrTwo(dr, cm, 655360, fn, 31, -134, saveValue);
				// The last two series attribute updates run only for attribute type 3 or 6 (upper
				// 16 bits of op) when bit 3 is set in the old effective flag or the saved one.
				int ct = op>> 16;		
				if ((ct != 3 && ct != 6) || (((fp >> 3)&1) != 1 && ((saveValue >> 3)&1) != 1)){
					return;
				}
			} else {
				int dpValue = AttrHelper.getIntAttrB(dr, cm, 655360, fn, 31, -134);
				// Updates the series flag first, so the loop below merges each bar's flag against
				// the series' new stored flag. A bar with no stored flag (0) is left to inherit.
				setFlag(dr, cm, fp, cp, value, dn, fn, true);
				if (dIndexes != null) {
					for (int dn1 : dIndexes) {
						int pValue = AttrHelper.getIntAttrB(dr, cm, 327680, dn1, 31, -134);
						dpValue = AttrHelper.getIntAttrB(dr, cm, 655360, fn, 31, -134);
						if (pValue != 0){
							setFlag(dr, cm, pValue, cp, dpValue, dn, dn1, false);
						}
						ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, 25, true);
						ChartEditUtil.applyChartAttr(dr, cm, 327680, dn1, -1, -177, true);
					}
				}

				int ct = op>> 16;		
				// If the series has no bars, dpValue still holds the value read before setFlag.
				if ((ct != 3 && ct != 6) || (((fp >> 3)&1) != 1 && ((dpValue >> 3)&1) != 1)){
					return;
				}
			}
			ChartEditUtil.applyChartAttr(dr, cm, 655360, fn, -1, 25, true);
			ChartEditUtil.applyChartAttr(dr, cm, 655360, fn, -1, -175, true);
		}
	}
}
