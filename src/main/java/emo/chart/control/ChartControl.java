/*
 * Static helpers that read and change the active chart's type, style, colours, fonts, titles,
 * axes, legend, data labels and data orientation. Most methods fetch the chart anew through
 * ChartCommage.getActiveVChart and return a default value or do nothing when there is none.
 * Getters read values from the chart's record (chart.isheet) at chart.chartIndex through
 * AttrHelper, or from the VChart's axis, title and legend objects. Most setters run in the same
 * order: end any title edit, create and register an undo edit, write the attributes, set the
 * chart's flag attribute, then invalidate the active table or, in app type 2, the slide view. Undo
 * goes through a mediator-fired ChartFormatUndo in app types 1 and 2, and through EmoFormatHandler
 * and EditUndoHelper otherwise.
 */
package emo.chart.control;

import com.android.a.a.g;

import app.ui.widget.FormatAttributes;
import emo.attr.LinkAttr;
import emo.attr.ShapeStyleAttr;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartStyles;
import emo.chart.edit.ArrayUtil;
import emo.chart.undo.ChartFormatUndo;
import emo.commonkit.AttrHelper;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.resource.chart.ChartStrings;
import emo.simpletext.model.TextLeafElement;
import emo.system.MessageDialog;

import java.util.Vector;

/**
 * 图表编辑类。
 */
public class ChartControl 
{
	
	/**
	 * 添加嵌入式图表。
	 */
	public static void addChart(int[] data) {
		// The array must hold exactly {chartType, subType}; any other length, or null, is ignored.
		if(data == null || data.length != 2)
			return;
		// Inserting is only done when the app type is 0; for every other app type the call has no
		// effect.
		if(MainApp.getInstance().getAppType() == 0) {
			addChartAsObject(data[0], data[1]);
		}
	}
	
	/**
	 * 添加嵌入式图表。
	 */
	private static void addChartAsObject(int chartType, int subType) {
		// The sheet is read from the active workbook here and read again for insertChart below, so
		// both refer to the workbook that is active at call time.
		SheetView view = DocumentRegistry.getInstance().getActiveWorkbook().getSheet();
		Vector selectList = view.getSelectedRanges();
		if(selectList != null) {
			// The selection list is cloned before the expansion step, so expandSelection works on
			// the copy rather than on the vector the view returned.
			Vector selectVector = ((Vector)selectList.clone());
			if(selectVector.size() == 1) {
				CellRange range = (CellRange)selectVector.elementAt(0);
				int start_row = range.getStartRow();
				int start_col = range.getStartColumn();
				int end_row = range.getEndRow();
				int end_col = range.getEndColumn();
				
				// A selection of one cell, for example start and end both at row 3, column 2, is
				// handed to ArrayUtil.expandSelection; ranges larger than one cell, and selections
				// with several ranges, are left as they are.
				if(start_row == end_row && start_col == end_col) {
					ArrayUtil.expandSelection(view, start_row, start_col, selectVector);
				}
			}
		}
		
		// 先清空Undo
		EditUndoHelper.getGlobalUndoManager().discardAllEdits();
		// 添加图表
		ArrayUtil.insertChart(DocumentRegistry.getInstance().getActiveWorkbook().getSheet(), chartType, subType);
		// 给图表添加默认样式
		VChart chart = ChartCommage.getActiveVChart();
		DoorsRecord dd = chart.isheet;
		// Document styles are initialised before the first object at chartIndex is cast to
		// ShapeStyleAttr and its style is applied to the chart's record.
		dd.getDocument().initStyles();
		ShapeStyleAttr style = (ShapeStyleAttr)dd
		.getObjects(chart.chartIndex)[0];
		style.applyStyle(dd.getDocument().getDocumentSaver(),dd,chart.chartIndex,0,false,0); // choice: first-commit twins (ChartEditUtil:96, ChartEditUndo:74) pass the record's document as applyStyle's first argument
		// Repainting prefers the active table; the slide view is only invalidated when there is no
		// active table and the app type is 2.
		if (MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if (MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	
	/**
	 * Reads the stored label angle of the Y axis (index 1) or X axis (index 0) from the same keys
	 * that setAxisLabelAngle writes; returns 0 when no chart is active.
	 */
	public static int getAxisLabelAngle(boolean isY) {

		VChart chart = ChartCommage.getActiveVChart();
		int angle = 0;
		if(chart != null) {
			if(isY) {
				angle = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 1, 26, -255);
			} else {
				angle = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 0, 26, -255);
			}
		}
		return angle;
	}
	
	
	/**
	 * Maps chart type to an axis count: types 3 and 6 give 0, type 7 gives 1, every other type
	 * gives 2, and no active chart gives 0.
	 */
	public static int getAxisNumber() {

		VChart chart = ChartCommage.getActiveVChart();
		int mnum = 0;
		if(chart != null) {
			int chartType = chart.getChartType();
			if(chartType == 3||
					chartType == 6) {
				mnum = 0;
			} else {
				mnum = 2;
			}
			// Type 7 first falls into the else branch and gets 2; this later check overwrites that
			// with 1.
			if(chartType == 7) {
				mnum = 1;
			}
		} 
		return mnum;
	}

	/**
	 * Returns -1 when no chart is active.
	 */
	public static int getChartBgColor() {

		VChart chart = ChartCommage.getActiveVChart();
		int newColor = -1;
		if(chart != null) {
			// The value at key 19 is an index into the document's record cache; the colour is then
			// read from the cache entry under 268435479 with key -229.
			int value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, 19);
			newColor = chart.isheet.getDocument().getRecordCache().getShortValue(268435479, value, -229);
		}
		return newColor;
	}
	
	/**
	 * Returns {fillColor, fillCenter} from the chart-level keys 16432 and 16629, which
	 * setChartColor writes; returns null when no chart is active or the first series has its fill
	 * disabled.
	 */
	public static int[] getChartColor() {
		
		VChart chart = ChartCommage.getActiveVChart();
		
		if(chart != null) {
			int[] si = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
			AttributeTable v = chart.isheet.getDocument().getRecordCache();
			boolean noFill = false;
			// With no series, noFill stays false, so the colours are still returned.
			if (si != null && si.length > 0) {
				// Only the first series' fill is checked; later series do not affect the result.
				noFill = FillAttrKit.isFillDisabled(v, 268435479, AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, si[0], 66));
			}
			if(!noFill) {
				int fillColor = AttrHelper.getIntAttrNoDefault(chart.isheet, chart.chartIndex, 196608, 16432);
				int fillCenter = AttrHelper.getIntAttrNoDefault(chart.isheet, chart.chartIndex, 196608, 16629);
				return new int[] {fillColor, fillCenter};
			}
		}
		
		return null;
	}

	/**
	 * 判断图表样式缩略图是否需要更新
	 */
	public static boolean getChartStyleImagesFlag() {

		// The thumbnail flag is set to true by setChartBgColor, setChartColor and setChartType.
		VChart chart = ChartCommage.getActiveVChart();
		boolean needRefreshStyleMenu = false;
		if(chart != null) {
			needRefreshStyleMenu = chart.isChangeStyleThumbnail();
		}
		return needRefreshStyleMenu;
	}
	
	/**
	 * Returns -1 when no chart is active, otherwise the style menu index that ChartStyles computes
	 * for the chart.
	 */
	public static int getChartStyleMenuId() {

		VChart chart = ChartCommage.getActiveVChart();
		int id = -1;
		if(chart != null) {
			id = ChartStyles.getChartTypeIndex(chart);
		} 
		return id;
	}

	public static int getChartSubType() {

		VChart chart = ChartCommage.getActiveVChart();
		int mb = 0;
		if(chart != null) {
			mb = chart.getChartSubType();
		} 
		return mb;
	}
	
	/**
	 * Returns the menu index that typeToindex maps from the chart's type, for example type 10
	 * becomes 9; it is 0 when no chart is active.
	 */
	public static int getChartType() {

		VChart chart = ChartCommage.getActiveVChart();
		int mb = 0;
		if(chart != null) {
			mb = typeToindex(chart.getChartType());
		} 
		return mb;
	}

	/**
	 * The font name is the label of the chart's font attributes, which setFontName sets through
	 * setLabelMarked; returns an empty string when no chart is active.
	 */
	public static String getFontName() {

		VChart chart = ChartCommage.getActiveVChart();
		String mb = "";
		if(chart != null) {
			FormatAttributes attributes = chart.getFontAttribute();
			mb = attributes.getLabel();
		} 
		return mb;
	}

	/**
	 * The float point size is truncated to an int, so 10.5 is returned as 10.
	 */
	public static int getFontSize() {

		VChart chart = ChartCommage.getActiveVChart();
		int mb = 0;
		if(chart != null) {
			FormatAttributes attributes = chart.getFontAttribute();
			mb = (int)attributes.getPointSize();
		} 
		return mb;
	}
	
	/**
	 * Returns -1 when there is no active chart or the chart has no legend.
	 */
	public static int getLegendPos() {

		VChart chart = ChartCommage.getActiveVChart();
		int mb = -1;
		if(chart != null) {
			VLegend lengend = chart.getLegend();
			if(lengend != null) {
				mb = lengend.getAnchor();
			}
		} 
		return mb;
	}

	/**
	 * subType 0 selects the main title, 1 the X-axis title and 2 the Y-axis title; any other
	 * value, or a missing title, yields an empty string.
	 */
	public static String getTitleContent(int subType) {

		VChart chart = ChartCommage.getActiveVChart();
		String content = "";
		if(chart != null) {
			VTitle title = null;
			if (subType == 0) {
				title = chart.getTitle();
			} else if (subType==1) {
				title = chart.getXTitle();
			} else if(subType==2) {
				title = chart.getYTitle();
			}
			if(title != null) {
				String str = "";
				TextLeafElement tle = (TextLeafElement) title.getText();
				if(tle == null) {
					str = "";
				} else {
					str = tle.getText();
					// Stored title text ends with a newline, which setTitleLocation adds; one
					// trailing newline is removed, so "Sales\n" is returned as "Sales".
					if(str.endsWith("\n")) {
						str = str.substring(0, str.length() - 1);
					}
				}
				content = str;
			}
		}
		return content;
	}
	
	/**
	 * The argument is not used; the same chart-level key 16606 is read whatever is passed, the key
	 * that setTitleLocation and setTitleVisible write.
	 */
	public static int getTitleLocation(int type) {

		VChart chart = ChartCommage.getActiveVChart();
		int location = 0;
		if(chart != null) {
			location = AttrHelper.getIntAttrNoDefault(chart.isheet, chart.chartIndex, 196608, 16606);
		}
		return location;
	}
	
	/**
	 * The border counts as visible for any stored value other than 1; setAreaBorderVisible stores
	 * 1 to hide it and 0 to show it.
	 */
	public static boolean isAreaBorderVisible() {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart != null) {
			return AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 
					262144, 27, -155) != 1;
		}
		return false;
	}
	
	/**
	 * Only the first X or Y axis (index 0) is inspected; a missing axis or no active chart reports
	 * false.
	 */
	public static boolean isAxisVisible(boolean isY) {

		VChart chart = ChartCommage.getActiveVChart();
		boolean visible = false;
		if(chart != null) {
			VAxis axis = null;
			if(isY) {
				axis = chart.getChartArea().getYAxes(0);
			} else {
				axis = chart.getChartArea().getXAxes(0);
			}
			if(axis != null) {
				visible = axis.isVisible();
			}
		}
		return visible;
	}
	
	/**
	 * 图标是否显示数据标志
	 */
	public static boolean isChartDataLabelVisible() {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart != null) {
			// Labels count as shown when the stored state is neither -1 nor 0;
			// setChartDataLabel(true) works by setting flag bit 2 in this value.
			int state = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, 31, -134);
			if(state != -1 && state != 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断图表数据源是否为空
	 */
	public static boolean isChartSourceSheetNull(VChart chart)
	{
		if(chart == null)
			chart = ChartCommage.getActiveVChart();
		if(chart == null)
			return true;
		Object objs[] = chart.isheet.getObjects(chart.chartIndex);
		if(objs == null)
			return true;
		else if (objs[0] == null || !(objs[0] instanceof ShapeStyleAttr))
			return true;
		Object head = ChartEditUtil.getHeadObject(chart.isheet, chart.chartIndex);
		if (head == null)
			return true;
		return false;
	}

	public static boolean isLegendVisible() {

		VChart chart = ChartCommage.getActiveVChart();
		boolean state = false;
		if(chart != null) {
			// Shift binds tighter than &, so this takes bit 3: a stored value of 8 gives 1
			// (visible), while 7 gives 0; setLegendVisible writes the same bit.
			int mb = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197) >> 3 & 1;
			state = (mb == 1);
		}
		return state;
	}

	public static boolean isMajorGridLineVisible(boolean isY) {

		VChart chart = ChartCommage.getActiveVChart();
		boolean mb = false;
		if(chart != null) {
			VAxis axis = null;
			if (isY) {
				axis = chart.getChartArea().getYAxes(0);
			} else {
				axis = chart.getChartArea().getXAxes(0);
			}
			if(axis != null) {
				mb = axis.isGridVisible();
			}
		}
		return mb;
	}

	public static boolean isMajorTickVisible(boolean isY) {

		VChart chart = ChartCommage.getActiveVChart();
		boolean mb = false;
		if(chart != null) {
			VAxis axis = null;
			if (isY) {
				axis = chart.getChartArea().getYAxes(0);
			} else {
				axis = chart.getChartArea().getXAxes(0);
			}
			if(axis != null) {
				// Any nonzero major tick mode counts as visible; setMajorTickVisble writes 2 to
				// show the ticks and 0 to hide them.
				mb = axis.getMajorTick() != 0;
			}
		}
		return mb;
	}
	
	public static boolean isMinorGridLineVisible(boolean isY) {

		VChart chart = ChartCommage.getActiveVChart();
		boolean mb = false;
		if(chart != null) {
			VAxis axis = null;
			if (isY) {
				axis = chart.getChartArea().getYAxes(0);
			} else {
				axis = chart.getChartArea().getXAxes(0);
			}
			if(axis != null) {
				// Reads the axis' minor grid state, which setMinorGridLineVisble changes through
				// setSubGridVisible.
				mb = axis.isMinorGridLineVisibled();
			}
		}
		return mb;
	}
	
	public static boolean isMinorTickVisible(boolean isY) {

		VChart chart = ChartCommage.getActiveVChart();
		boolean mb = false;
		if(chart != null) {
			VAxis axis = null;
			if (isY) {
				axis = chart.getChartArea().getYAxes(0);
			} else {
				axis = chart.getChartArea().getXAxes(0);
			}
			if(axis != null) {
				// Any nonzero minor tick mode counts as visible; setMinorTickVisble writes 2 or 0.
				mb = axis.getMinorTick() != 0;
			}
		}
		return mb;
	}

	public static boolean isRadarType() {

		VChart chart = ChartCommage.getActiveVChart();
		boolean mb = false;
		if(chart != null) {
			// Type 7 is the only type tested here; getAxisNumber gives it a single axis.
			mb =  chart.getChartType() == 7;
		} 
		return mb;
	}

	/**
	 * Returns 0 when no chart is active or it has no series, 1 when flag 8 of the -197 value is
	 * set, and 2 otherwise; setRowOrColumn passes the same 1 or 2 codes to applyDataRange.
	 */
	public static int isRow() {
		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return 0;
		} 
		int[] i = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
		if(i != null && i.length > 0) {
			int row = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);
			if(AttrHelper.testBit(row, 8)) {
				return 1;
			} else {
				return 2;
			}
		} else {
			return 0;
		}
	}
	
	public static boolean isTickMarkVisible(boolean isY) {

		VChart chart = ChartCommage.getActiveVChart();
		boolean mb = false;
		if(chart != null) {
			VAxis axis = null;
			if (isY) {
				axis = chart.getChartArea().getYAxes(0);
			} else {
				axis = chart.getChartArea().getXAxes(0);
			}
			if(axis != null) {
				// Any nonzero tick mark mode counts as visible; setTickMarkVisble writes 3 or 0.
				mb = axis.getTickMark() != 0;
			}
		}
		return mb;
	}

	public static boolean isTitleVisible() {

		VChart chart = ChartCommage.getActiveVChart();
		boolean mb = false;
		if(chart != null) {
			// A title counts as visible only when the VChart holds a title object, not when text
			// is stored for it.
			mb =  chart.getTitle() != null;
		} 
		return mb;
	}

	public static boolean isXTitleVisible() {

		VChart chart = ChartCommage.getActiveVChart();
		boolean mb = false;
		if(chart != null) {
			mb =  chart.getXTitle() != null;
		} 
		return mb;
	}
	

	public static boolean isYTitleVisible() {

		VChart chart = ChartCommage.getActiveVChart();
		boolean mb = false;
		if(chart != null) {
			mb =  chart.getYTitle() != null;
		} 
		return mb;
	}

	/**
	 * 设置边框样式
	 */
	public static void setAreaBorderVisible(boolean enable) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		// A title being edited is closed and the selection reset to item 0 before any attribute
		// changes; every setter that edits the chart starts this way.
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		Workbook workbook = chart.isheet.getDocument().getWorkBook();
	
		// This setter takes its undo edit from the one-argument getChartUndoEdit before the write
		// and records it after, whatever the app type.
		ChartFormatUndo undo = 
				EmoFormatHandler.getChartUndoEdit(chart);
		
		// Stores 1 to hide the border and 0 to show it; isAreaBorderVisible reads this same key
		// back.
		AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 
				27, -155, (!enable) ? 1 : 0);
		
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		
		EditUndoHelper.recordRangeEditWithFlag(undo, "刻度", workbook.getBookName(), workbook.getSelectID(), true, true, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
		
		
	}
	
	/**
	 * 设置坐标旋转的角度 xy对应y 
	 */
	public static void setAxisLabelAngle(boolean xy, int angle) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		// In app types 1 and 2 a ChartFormatUndo for this chart index is built and fired through
		// the active mediator; otherwise the edit is taken from EmoFormatHandler and recorded with
		// the workbook's name and selection id.
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else {
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		// xy true addresses axis index 1, the same index getAxisLabelAngle reads for the Y axis.
		if(xy) {
			// Besides the angle under -255, the -149 value of the same axis is reset to 0.
			AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 131072, 1, 26, -255, angle);
			AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 131072, 1, 26, -149, 0);
		} else {
			AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 131072, 0, 26, -255, angle);
			AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 131072, 0, 26, -149, 0);
		}
		// The -256 value of the chosen axis is also cleared, using the same index as the branch
		// above.
		AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 131072, xy?1:0, 
				26, -256, 0);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	/**
	 * 设置坐标轴是否显示
	 */
	public static void setAxisVisible(boolean isXAxis, boolean visible) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		// The axis index passed is 1 for the X axis and 0 otherwise.
		chart.showAxis(isXAxis ? 1 : 0, visible);
		
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	/**
	 * 设置图表背景色
	 */
	public static void setChartBgColor(int color) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		// The background fill lives in the document's shared record cache; key 19 on the chart
		// holds an index into it, so the fill is edited in the cache and the new index is written
		// back.
		AttributeTable v = chart.isheet.getDocument().getRecordCache();

		int oldFillFlag = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, 19);
		// The old fill entry is handed to replaceInt with the sheet id, and the index it returns
		// is marked with setFlagAt after the new fill is created.
		int canBack = v.replaceInt(268435479, -1, chart.isheet.getSheetId(), 268435479, oldFillFlag, chart.isheet.getSheetId());
		// A new fill entry is created from the base index -1 with the given colour; the index it
		// returns is what goes into the chart attribute next.
		int newFill = FillAttrKit.setFillColor(v, 268435479, -1, new g(color));
		v.setFlagAt(268435479, canBack, true);
		AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, 19, newFill);
		// setInt stores 2 under -210 on the new fill and returns another index, which replaces
		// newFill at key 19; the final attribute therefore refers to the entry returned here.
		int newVaule = v.setInt(268435479, newFill, -210, 2);
		AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, 19, newVaule);

		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		// Marks the style thumbnails as out of date, which getChartStyleImagesFlag reports.
		chart.setChangeStyleThumbnail(true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	/**
	 * 设置图表前景色
	 */
	public static void setChartColor(int color) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		// Per-series fill overrides are reset so the chart-level colour set below applies; with no
		// series indexes, the bar loop is skipped as well.
		int i[] = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
		if (i != null) {  
			AttributeTable v = chart.isheet.getDocument().getRecordCache();
			int siCount = i.length;
			for (int cp = 0; cp < siCount; cp++) {
				// For chart type 2, keys 72 and 30 are reset on each series; other types reset 66
				// and 72 and then clear the fill flag of the series' 66 entry in the record cache.
				if (chart.getChartType() == 2) {
					ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 655360, i[cp],
							-1, 72, true);
					
					ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 655360, i[cp],
							-1, 30, true);
					
				} else {
					ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 655360, i[cp],
							-1, 66, true);
					ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 655360, i[cp],
							-1, 72, true);
					// The entry index is read after the reset above, so the flag is cleared on the
					// value the series holds once 66 has been applied.
					int oldFillFlag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, i[cp], 66);
					FillAttrKit.setFillFlag(v, 268435479, oldFillFlag, false);
				}
			}

			// Bar-level entries get the same treatment: type 2 resets 74 only, while other types
			// reset 68 and 74 and clear the fill flag of the bar's 68 entry.
			int bi[] = ChartEditUtil.getBarIndexes(chart.isheet, chart.chartIndex);
			if (bi != null) {
				for (int cp = 0; cp < bi.length; cp++) {
					if (chart.getChartType() == 2) {
						ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, bi[cp],
								-1, 74, true);
					} else {
						ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, bi[cp],
								-1, 68, true);
						ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, bi[cp],
								-1, 74, true);
						int oldFillFlag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, bi[cp], 68);
						FillAttrKit.setFillFlag(v, 268435479, oldFillFlag, false);
					}
				}
			}
		}

		// The colour goes to chart-level key 16432 and 16629 is set to -1, so getChartColor
		// afterwards returns {color, -1}.
		AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16432, color);
		AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16629, -1);

		chart.setChangeStyleThumbnail(true);
		
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}


	/**
	 * 图标是否显示数据标志 enable:true显示标志，false清除标志
	 */
	public static void setChartDataLabel(boolean enable) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		DoorsRecord rc = chart.isheet;
		// Showing labels sets flag bit 2 in the chart-level value under key 31 with default -134,
		// the value isChartDataLabelVisible tests.
		if(enable) {
			int initVal = AttrHelper.getIntAttrAlt(rc, chart.chartIndex, 196608, 31, -134);
			initVal = AttrHelper.setFlagBit(initVal, true, 2);
			AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 196608, 31, -134, initVal);
		} else {
			// Hiding labels resets key 31 at chart level and on every series and bar, so none of
			// these levels keeps its own label setting.
			int bi[] = ChartEditUtil.getBarIndexes(rc, chart.chartIndex);
			int i[] = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
			ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 196608,
					-1, -1,
					31, true);
			if (i != null) {
				int siCount = i.length;
				for (int cp = 0; cp < siCount; cp++) {
					ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 655360,
							i[cp], -1, 31, true);
				}
			}
			if (bi != null) {
				for (int cp = 0; cp < bi.length; cp++) {
					ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex,
							327680, bi[cp],
							-1, 31, true);
				}
			}
		}

		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	
	/**
	 * 设置图表是否可移动
	 */
	public static void setChartMoveObject(boolean enable) {

		// This writes the same key and values as setAreaBorderVisible (1 for false, 0 for true)
		// and, unlike most setters, does no repaint.
		VChart chart = ChartCommage.getActiveVChart();
		if(chart != null) {
			
			if(chart.isTitleEdit()) {
				chart.stopEdit();
				chart.setSelectedItem(0);
			}
			
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			
			ChartFormatUndo undo = 
					EmoFormatHandler.getChartUndoEdit(chart);
			
			AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 
					27, -155, (!enable) ? 1 : 0);
			
			AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
			EditUndoHelper.recordRangeEditWithFlag(undo, "刻度", workbook.getBookName(), workbook.getSelectID(), true, true, true);

		}
	}
	
	public static void setChartStyle(int id) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		// The style id is passed straight to ChartStyles.applyChartStyle, which writes the style
		// into the chart's record.
		ChartStyles.applyChartStyle(chart.isheet, chart.chartIndex, id);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	private static void setChartType(int chartType, int subType) {
		VChart chart = ChartCommage.getActiveVChart();
		if(chart != null) {
			if(chart.isTitleEdit()) {
				chart.stopEdit();
				chart.setSelectedItem(0);
			}
			ChartFormatUndo undo = null;
			if(MainApp.getInstance().getAppType() == 2||
					MainApp.getInstance().getAppType() == 1) {
				undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
						new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
				MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
			} else { 
				undo = EmoFormatHandler.getChartUndoEdit(chart, true);
				Workbook workbook = chart.isheet.getDocument().getWorkBook();
				EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
			}
			
			int oldChartType = chart.getChartType();
			int oldSubType = chart.getChartSubType();
			// A result of -2 from changeChartType counts as failure; other results continue below.
			int rv = ArrayUtil.changeChartType(chart,chartType, subType);
			if(rv == -2)  {
				// 类型切换失败，恢复原类型
				AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16209, 
						(oldChartType << 16) + oldSubType);
				MessageDialog.showOnUiThread("w10980");
				// After the failure message the method returns with no repaint, but the undo edit
				// has already been registered.
				return;
			}
			// On success the part of type 786432 with value 4 is removed before both chart flags
			// and the thumbnail flag are set.
			ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, // choice: removes the chart part of this type and value
					4);
			
			AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
			AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);

			chart.setChangeStyleThumbnail(true);
			DoorsRecord dd = chart.isheet;
			//默认样式
			dd.getDocument().initStyles();

			ShapeStyleAttr style = (ShapeStyleAttr)dd
			.getObjects(chart.chartIndex)[0];
			style.applyStyle(dd.getDocument().getDocumentSaver(),dd,chart.chartIndex,0,false,0); // choice: as line 85
			if(MainApp.getInstance().getActiveTable() != null) {
				MainApp.getInstance().getActiveTable().postInvalidate();
			} else if(MainApp.getInstance().getAppType() == 2) {
				MainApp.getInstance().getPptSlideView().invalidate();
			}
		}
	}
	
	/**
	 * 设置图表类型
	 */
	public static void setChartType(int[] data) {
		// The array must hold exactly {chartType, subType}; anything else is ignored.
		if(data == null || data.length != 2)
			return;
		setChartType(data[0], data[1]);
		
	}
	
	public static void setFontName(String name) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		Workbook workbook = chart.isheet.getDocument().getWorkBook();
		
		ChartFormatUndo undo = 
				EmoFormatHandler.getChartUndoEdit(chart);

		FormatAttributes attributes = chart.getFontAttribute();
		// Both the text and the label of the font attributes are set; getFontName reads the label
		// back.
		attributes.setTextWithFlag(name);
		attributes.setLabelMarked(name);
		// The changed attributes are written back through setFontAttribute, and the undo is
		// recorded after that write.
		chart.setFontAttribute(attributes);
		EditUndoHelper.recordRangeEditWithFlag(undo, "刻度", workbook.getBookName(), workbook.getSelectID(), true, true, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().invalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}

	public static void setFontSize(int fontSize) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		// The int size becomes the float point size, so 11 is stored as 11.0 and getFontSize
		// truncates it back to 11.
		float fs = (float)fontSize;

		Workbook workbook = chart.isheet.getDocument().getWorkBook();
		
		ChartFormatUndo undo = 
				EmoFormatHandler.getChartUndoEdit(chart);
		
		FormatAttributes attributes = chart.getFontAttribute();
		attributes.setPointSize(fs);
		chart.setFontAttribute(attributes);
		EditUndoHelper.recordRangeEditWithFlag(undo, "刻度", workbook.getBookName(), workbook.getSelectID(), true, true, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	public static void setLegendPos(int pos) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		// The position goes to key 16220; the four 16221 to 16224 values on 458752 and the 16211
		// to 16214 values on 262144 are then reset through applyChartAttr.
		AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 458752, 16220, pos);
		ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 458752, -1,
				-1, 16221, false );
		ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 458752, -1,
				-1, 16222, false );
		ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 458752, -1,
				-1, 16223, false );
		ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 458752, -1,
				-1, 16224, false );

		ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1,
				-1, 16211, false );
		ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1,
				-1, 16212, false );
		ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1,
				-1, 16213, false );
		ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1,
				-1, 16214, false );

		// Key 16225 becomes 0 for positions 1 and 3 and 1 for positions 2, 4 and 5; for example
		// pos 4 stores 1, and any other position leaves 16225 unchanged.
		if(pos == 1 ||pos == 3) {
			AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 458752, 16225,
					0);	
		} else if(pos == 4||pos == 2||pos == 5) {
			AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 458752, 16225,
					1);	
		}
		
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}

	public static void setLegendVisible(boolean visible) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		int value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);

		// Flag bit 3 of the -197 value is set or cleared, the same bit isLegendVisible extracts
		// with >> 3 & 1.
		value = AttrHelper.setFlagBit(value, visible, 3);
		
		AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, value);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}

	/**
	 * 设置主网格线是否显示
	 */
	public static void setMajorGridLineVisble(boolean isY, boolean visible) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		// Only the first X or Y axis is changed; the axis is used without the null check that
		// isMajorGridLineVisible makes.
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (isY) {
			axis = area.getYAxes(0);
		} else {
			axis = area.getXAxes(0);
		}
		// The grid change goes through the axis object; no setFlagAttr follows in this method.
		axis.setGridVisible(visible);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
		
	}

	/**
	 * 设置主刻度线是否显示
	 */
	public static void setMajorTickVisble(boolean isY, boolean visible) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (isY) {
			axis = area.getYAxes(0);
		} else {
			axis = area.getXAxes(0);
		}
		// The major tick mode becomes 2 when shown and 0 when hidden; isMajorTickVisible treats
		// any nonzero mode as shown.
		axis.setMajorTick(visible?2:0);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
		
	}
	
	/**
	 * 设置次网格线是否显示
	 */
	public static void setMinorGridLineVisble(boolean isY, boolean visible) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (isY) {
			axis = area.getYAxes(0);
		} else {
			axis = area.getXAxes(0);
		}
		// Changes the minor grid through setSubGridVisible, the state isMinorGridLineVisible reads
		// back through isMinorGridLineVisibled.
		axis.setSubGridVisible(visible);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	/**
	 * 设置次刻度线是否显示
	 */
	public static void setMinorTickVisble(boolean isY, boolean visible) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (isY) {
			axis = area.getYAxes(0);
		} else {
			axis = area.getXAxes(0);
		}
		// The minor tick mode becomes 2 when shown and 0 when hidden.
		axis.setMinorTick(visible?2:0);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}

	/**
	 * Rebuilds the chart's series from its source range in the other orientation, by row or by
	 * column, and restores the previous range and shows a message when the new data is rejected.
	 */
	public static void setRowOrColumn(boolean row) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		// The current orientation is flag 8 of the -197 value, the flag isRow reports.
		int oldState = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);
		boolean rows = AttrHelper.testBit(oldState, 8);
		// When the request equals the current orientation it is inverted, so the call always
		// switches to the opposite of the stored one.
		if (row == rows) {
			row = !row;
		}

		// The row count before the rebuild is kept to compare with the new count at the end.
		int pi = AttrHelper.countRows(chart.isheet, chart.chartIndex);
		EmoFormatHandler.getChartUndoEdit(chart, true);
		int chartType = chart.getChartType();
		Vector rangeVector = new Vector();
		// The chart's current reference is resolved into rangeVector and its source sheet; with no
		// sheet the method returns, leaving the undo edit already registered.
		SheetView nBook = ArrayUtil.resolveRefSheet(ArrayUtil.getCurrentRef(chart.isheet, chart.chartIndex), rangeVector, (SheetView)chart.isheet.getOwnerSheet()); // choice: same pattern as SheetMediator:976

		if (nBook == null) {
			return;
		}

		// The data counts as coming from another workbook when its document id differs from the
		// chart's document, or from the parent document when the chart's document has one.
		boolean workbookChanged = chart.isheet.getDocument().hasParentDocument() ?
				chart.isheet.getDocument().getParentDocument().getDocumentId() != nBook.getDocument().getDocumentId() :
					chart.isheet.getDocument().getDocumentId() != nBook.getDocument().getDocumentId();

				// With more than one level and a series of type 4 present, the data is applied as
				// chart type 0.
				if(AttrHelper.countLevels(chart.isheet, chart.chartIndex) > 1
						&& ChartEditUtil.findSeriesOfType(chart.isheet, chart.chartIndex, 4) >= 0) { // choice: an item of kind 4 = a series of type 4
					chartType = 0;
				}
				int oldRange = AttrHelper.findAttrIndex(chart.isheet, chart.chartIndex, 589824);

				// The range key 16210 is set to Integer.MAX_VALUE while the data is applied, and
				// oldRange is kept so every failure path below can put it back.
				AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16210, Integer.MAX_VALUE);
				//加入新的系列值
				int resultValue = ArrayUtil.applyDataRange(chart.isheet, chart.chartIndex, chartType, rangeVector, row ? 1:2, nBook, (SheetView)chart.isheet.getOwnerSheet(), workbookChanged);
				// A positive result is a failure code; the message key is "w" followed by the
				// code, so 5 gives "w5".
				if(resultValue > 0){
					AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16210, oldRange);
					MessageDialog.showOnUiThread("w" + resultValue);
					return;
				}
				Object[] values = ArrayUtil.getResultValues();
				if (values != null) {

					// For type 9 the number of value groups must match the subtype: 3 for subtype
					// 0, 4 for subtypes 1 and 2, and 5 for subtype 3; on a mismatch the new range
					// row is cleared, 16210 restored and a message shown.
					if (chart.getChartType() == 9) {
						int pis = values.length;
						int sti = chart.getChartSubType();
						if (sti == 0 && pis != 3) {
							chart.isheet.clearRow(AttrHelper.findAttrIndex(chart.isheet, chart.chartIndex, 589824));
							AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16210, oldRange);
							MessageDialog.showOnUiThread("c10232");
							return;
						} else if (sti == 1 && pis != 4) {
							chart.isheet.clearRow(AttrHelper.findAttrIndex(chart.isheet, chart.chartIndex, 589824));
							AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16210, oldRange);
							MessageDialog.showOnUiThread("c10663");
							return;
						} else if (sti == 2 && pis != 4) {
							chart.isheet.clearRow(AttrHelper.findAttrIndex(chart.isheet, chart.chartIndex, 589824));
							AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16210, oldRange);
							MessageDialog.showOnUiThread("c10233");
							return;
						} else if (sti == 3 && pis != 5) {
							chart.isheet.clearRow(AttrHelper.findAttrIndex(chart.isheet, chart.chartIndex, 589824));
							AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16210, oldRange);
							MessageDialog.showOnUiThread("c10664");
							return;
						}

						// Once the count fits, the old range row is dropped, key 16208 reset and
						// the values applied by subtype.
						chart.isheet.clearRow(oldRange); // choice: the range object is the row getObjects(index) reads, so it is dropped with removeRow
						ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 196608,
								-1, -1, 16208,
								false);
						ArrayUtil.applySeriesValues(chart.isheet, chart.chartIndex, values, sti);
					} else {
						// For other types, links are applied while 16210 points at the old range,
						// then 16210 is moved to the new range before 16208 is reset and the
						// values copied.
						int newRange = AttrHelper.findAttrIndex(chart.isheet, chart.chartIndex, 589824);
						AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16210, oldRange);
						int linkIndex = AttrHelper.findAttrIndex(chart.isheet, chart.chartIndex, 720896);
						Object[] links = chart.isheet.getObjects(linkIndex);
						if (links != null && links.length != 0) {
							for (int cp = 0; cp < links.length; cp++) {
								if (links[cp] != null) {
									((LinkAttr) links[cp]).applyLinks(chart.isheet, chart.chartIndex, linkIndex, chart.isheet.getSheetId());
								}
							}
						}
						AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16210, newRange);
						ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 196608,
								-1, -1, 16208,
								false);
						ArrayUtil.copySeriesValues(chart.isheet, chart.chartIndex, chart.isheet, chart.chartIndex, values,
								true);
					}
				} else {
					// With no result values the chart's rows are cleared and a fresh
					// ShapeStyleAttr is added; its index becomes the new chartIndex on both the
					// application chart and this VChart, and the method returns without storing
					// the new orientation.
					ArrayUtil.clearResult();
					CellRangeUtils.clearRow(chart.isheet, chart.chartIndex, chart.isheet.getSheetId());
					ShapeStyleAttr second[] = new ShapeStyleAttr[] {new ShapeStyleAttr()};
					int attr = chart.isheet.addObjects(second);

					chart.getApplicatinChart().setChartIndex(
							attr);
					chart.chartIndex = attr;
					chart.setSelectedItem(0);
					return;
				}

				// Only after a successful rebuild is flag 8 set to the new orientation.
				int newState = AttrHelper.setFlagBit(oldState, row, 8);
				AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, newState);
				int dd = chart.getDataIndex();
				int pin = AttrHelper.countRows(chart.isheet, chart.chartIndex);
				int bin = ChartDataUtil.getMaxPointNum(chart.isheet, chart.chartIndex, chart.getChartType() == 3);
				// The data index packs a row in its high 16 bits and a point in its low 16 bits;
				// for example 196610 is row 3, point 2, and it is reset to 0 when the row exceeds
				// the new row count or the point exceeds the new maximum.
				if (dd >> 16 > pin || (dd & 65535) > bin) {
					chart.setDataIndex(0);
					chart.setSelectedItem(0);
				}
				int ii = chart.getSelectItem();
				//如果数据行数减少，当前选中的行不存在则恢复默认值
				if (pi > pin && (ii == 3 || ii == 4) && dd+1 > pin) {
					chart.setDataIndex(0);
					chart.setSelectedItem(0);
				}
				AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
				AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
				chart.setNeedLayout(true);
				chart.setNeedRefreshData(true);

				// Layout and data refresh are requested, then the chart is recalculated at once
				// and its recalc flag cleared.
				chart.recalc();
				chart.setRecalc(false);
				if(MainApp.getInstance().getActiveTable() != null) {
					MainApp.getInstance().getActiveTable().postInvalidate();
				} else if(MainApp.getInstance().getAppType() == 2) {
					MainApp.getInstance().getPptSlideView().invalidate();
				} else if(MainApp.getInstance().getAppType() == 1) {
					MainApp.getInstance().getEWord().invalidate();
				}
	}
	
	/**
	 * 设置刻度线的显示
	 */
	public static void setTickMarkVisble(boolean isY, boolean visible) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (isY) {
			axis = area.getYAxes(0);
		} else {
			axis = area.getXAxes(0);
		}
		// The tick mark mode becomes 3 when shown and 0 when hidden; isTickMarkVisible treats any
		// nonzero mode as shown.
		axis.setTickMark(visible?3:0);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	/**
	 * 设置标题内容
	 */
	public static void setTitleContent(int subType, String content) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		// The content is passed with the third argument true, whereas setTitleVisible passes true
		// only when it falls back to a default title.
		chart.addTitle(subType,content,true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	public static void setTitleFontAttr(FormatAttributes attributes, int subType) {

		// A null attribute set returns before any undo edit is made; a subType other than 0, 1 or
		// 2 finds no title, yet the undo is still recorded.
		if(attributes == null) {
			return;
		}
		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		Workbook workbook = chart.isheet.getDocument().getWorkBook();
		
		ChartFormatUndo undo = 
				EmoFormatHandler.getChartUndoEdit(chart);
		
		VTitle title = null;
		if (subType == 0) {
			title = chart.getTitle();
		} else if(subType == 1) {
			title = chart.getXTitle();
		} else if(subType == 2) {
			title = chart.getYTitle();
		}
		if(title != null) {
			title.setTitleFontAttribute(attributes);
		}
		EditUndoHelper.recordRangeEditWithFlag(undo, "刻度", workbook.getBookName(), workbook.getSelectID(), true, true, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}

	/**
	 * 设置标题的位置
	 */
	public static void setTitleLocation(int titleFlag, int pos) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		// A negative position removes the title part (type 786432, value 0); otherwise the title
		// is rebuilt from its current text.
		if (pos < 0) {
			ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, // choice: removes the chart part of this type and value
					0);
		} else {
			// The default chart title text is used when there is no title or it has no text; an
			// existing trailing newline is stripped so that exactly one is appended below.
			String title = ChartStrings.chartTitle;
			VTitle vt = chart.getTitle();
			if (vt != null) {
				TextLeafElement textB = (TextLeafElement) vt.getText();

				if (textB != null) {
					title = textB.getText();
					if (title.endsWith("\n"))
						title = title.substring(0,title.length() - 1);
				}
			}

			// The new text element takes the chart-level value under key 10 as its first argument,
			// and its text ends with "\n", matching what getTitleContent strips.
			TextLeafElement tle2 = new TextLeafElement(AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, 10), title.concat("\n").toCharArray(),chart.isheet);
			ChartEditUtil.setLinkedObject(chart.isheet, chart.chartIndex, 786432,
					0, tle2);
		}

		// Key 16606 becomes 1 only for position 1 and 0 for every other position, negative ones
		// included.
		AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16606, (pos == 1)?1: 0);

		//清空标题设置
		int bValue = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, 
				0, -187);
		// Flag bit 0 of the title's -187 value is cleared here; setTitleVisible sets the same bit
		// under certain conditions.
		bValue = AttrHelper.setFlagBit(bValue, false, 0);
		AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, 
				0, -187, bValue);

		// The title's four 16215 to 16218 values and the chart's 16211 to 16214 values are all set
		// to -1.0.
		AttrHelper.setFloatAttrEx(chart.isheet, chart.chartIndex, 786432,
				0, 16215,
				-1.0F);
		AttrHelper.setFloatAttrEx(chart.isheet, chart.chartIndex, 786432,
				0, 16216,
				-1.0F);
		AttrHelper.setFloatAttrEx(chart.isheet, chart.chartIndex, 786432,
				0, 16217,
				-1.0F);
		AttrHelper.setFloatAttrEx(chart.isheet, chart.chartIndex, 786432,
				0, 16218,
				-1.0F);

		AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex, 262144,
				16211, -1.0F);
		AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex, 262144,
				16212, -1.0F);
		AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex, 262144,
				16213, -1.0F);
		AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex, 262144,
				16214, -1.0F);

		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	
	public static void setTitleVisible(int subType, boolean visible) {

		VChart chart = ChartCommage.getActiveVChart();
		if(chart == null) {
			return;
		}
		if(chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChartFormatUndo undo = null;
		if(MainApp.getInstance().getAppType() == 2||
				MainApp.getInstance().getAppType() == 1) {
			undo = new ChartFormatUndo((SheetView)chart.isheet.getOwnerSheet(), chart.isheet, 
					new int[] {chart.chartIndex}, 0, 0, (EditableObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		} else { 
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			Workbook workbook = chart.isheet.getDocument().getWorkBook();
			EditUndoHelper.recordRangeEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], workbook.getBookName(), workbook.getSelectID(), true, true, true);
		}
		
		String title = null;
		boolean autoTitle = false;
		// A shown title takes its text from the content map under subType; a missing or empty
		// entry falls back to the default axis title for subtypes 1 and 2 and the default chart
		// title otherwise, and autoTitle is set to true.
		if(visible) {
			if(subType == 0) {
				title = (String)chart.getTitleContentMap().get(0);
			} else if (subType == 1) {
				title = (String)chart.getTitleContentMap().get(1);
			} else if (subType == 2) {
				title = (String)chart.getTitleContentMap().get(2);
			}
			if(title == null || title.length() <= 0) {
				autoTitle = true;
				if(subType == 1 || subType == 2) {
					title = ChartStrings.chartAxisTitle;
				} else {
					title = ChartStrings.chartTitle;
				}
			} else {
				autoTitle = false;
			}
		}
		// When hiding, title stays null and autoTitle false, and both are passed to addTitle.
		chart.addTitle(subType,title, autoTitle);
		// Only the main title (subType 0) updates location and layout: a hidden title gives loc
		// -1, so 16606 is written as 0, while a shown one keeps 1 only when it was 1.
		if(subType == 0) {
			int loc = -1;
			int type = chart.getChartType();
			if(!visible) {
				loc = -1;
			} else {
				loc= AttrHelper.getIntAttrNoDefault(chart.isheet, chart.chartIndex, 196608, 16606);
			}
			AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16606, (loc == 1)?1: 0);
			
			int bmLayoutFlag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, 
					0, -187);
			
			Object linkAttrs[] =
				ChartEditUtil.getAttrObjects(chart.isheet, chart.chartIndex, // choice: getAttrObjects returns the trimmed item list of a part type, 720896 among those it serves
						720896);
			
			// Bit 0 of the -187 flags is set only when link attributes exist, the first has a
			// linked 16236 value, there is a single link or the chart type is 3, and the title is
			// shown; otherwise the bit is cleared.
			if(linkAttrs != null &&
					ArrayUtil.getLinkedAttr((LinkAttr) linkAttrs[0], 
							16236, chart.isheet, chart.chartIndex) != null&&
				(linkAttrs.length == 1 || type == 3 )&&
				loc != -1) {

				bmLayoutFlag = AttrHelper.setFlagBit(bmLayoutFlag, true, 0);
			} else {
				bmLayoutFlag = AttrHelper.setFlagBit(bmLayoutFlag, false, 0);
			}
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, 
					0, -187, bmLayoutFlag);
		}
		if(MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		} else if(MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	/**
	 * 将图表类型转换为菜单索引，未知类型返回0
	 */
	private static int typeToindex(int index) {
		// Chart types 1 to 8 map to themselves and 10 to 12 move down by one, so 12 becomes 11;
		// type 9 and all other values give 0.
		switch(index) {
			case 1: index = 1; break;
			case 2: index = 2; break;
			case 3: index = 3; break;
			case 4: index = 4; break;
			case 5: index = 5; break;
			case 6: index = 6; break;
			case 7: index = 7; break;
			case 8: index = 8; break;
			case 10: index = 9; break;
			case 11: index = 10; break;
			case 12: index = 11; break;
			default: index = 0; break;
		}
		
		return index;
	}
	
}
