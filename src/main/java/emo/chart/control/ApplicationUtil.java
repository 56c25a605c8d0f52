/*
 * Rebuilds, resolves and prepares charts for the workbook. It can rebuild a chart from the active
 * chart's values written into a sheet view, find the chart that a linked object points at, and
 * register undo edits. It can also rework a copy of the active chart's attributes for a template.
 * Two helpers read the active chart from ChartCommage.getActiveVChart and use its chart.isheet and
 * chart.chartIndex. The template routine copies that data into a temporary Document2 and disposes
 * of it at the end, and no state is kept between calls.
 */
package emo.chart.control;

import com.android.a.a.ae;

import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.attr.OpacityAttr;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ChartEditor;
import emo.commonkit.AttrHelper;
import emo.commonkit.ChartUtils;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.Document2;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.doors.undo.UndoManager;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.PasteLinkUtil;
import emo.system.link.paste.ShapeLink;
import emo.system.link.paste.ShapeLinkAction;

import java.io.File;
import java.util.Vector;

public class ApplicationUtil {

	/**
	 * 创建一个连接图表。
	 */
	public static EditableObject createLinkSourceChart(DoorsDocument doc, String[] paths) {
		return ChartUtils.createChartSheet(doc, paths); // choice: the linked chart is the chart over a data sheet of the document (paths[0] names the sheet)
	}
	
	/**
	 * 编辑图表。
	 */
	public static EditableObject editChart(SheetView view, EditableObject obj) {
		// The values come from the active chart, not from obj; obj is only passed to
		// createChartFromShape as the shape to rebuild.
		VChart chart = ChartCommage.getActiveVChart();
		String[][] names = chart.getCategoryLabels();
		double[][] data = chart.getYValues();
        if(data == null)
            return null;
        	int columes = data.length; //系列名称的个数
        String[] columeName = new String[columes];
        	for(int i=0; i<data.length; i++) {
        		columeName[i] = chart.getNameValue(i);
        	}
        	// Only the first row of category labels is used; columes and rows count series and
        	// categories without the header column and row.
        	int rows = names[0].length;   //分类名称的个数
        Vector doors = new Vector();
        AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);

        // Fills a (rows+1) by (columes+1) grid: row 0 holds series names, column 0 category names,
        // cell (0,0) gets null, and each series is one column. Data values are truncated to int
        // and stored as Long, so 2.7 becomes 2. Example: 2 series over 3 categories fill rows 0..3
        // and columns 0..2, and data[1][2] lands at row 3, column 2.
        for(int i=0; i<=columes; i++)
        	for(int j=0; j<=rows; j++) {
        		Object d;
        		//点在数据区
        		if(i!=0 && j!=0)
        			d = Long.valueOf(Double.valueOf(data[i-1][j-1]).intValue());
        		else if(i>0) // 系列名称
        			d = columeName[i-1];
        		else if(j>0) // 分类名称
        			d = names[0][j-1];
        		else
        			d = null;
    			view.setCellValue(j, i, d);
        	}
        // Built from the same counts as the grid loop, so the one range handed to the editor
        // covers headers and data.
        CellRange cr = new CellRange(0, 0, rows, columes);
        doors.addElement(cr);
        ChartEditor editor = new ChartEditor(view, true, false, null);
        EditableObject newObj = editor.createChartFromShape(doors, view.getLastRow(), view.getLastColumn(), obj, chart);
        return newObj;
	}

	/**
	 * The name is set before addEdit so the stored edit carries it; with a null manager the edit
	 * is dropped and the undo state is not refreshed.
	 */
	public static void fireUndo(UndoManager manager, Edit edit, String name) {
		if(manager == null)
			return;
		edit.setPresentationName(name);
		manager.addEdit(edit);
		MainApp.getInstance().updateUndo(manager);
	}

	/**
	 * 获取链接对象所链接的源图表。
	 */
	public static ChartElement getLinkSource(EditableObject obj) {
		// Only linked objects on a sheet with link type 79 are resolved; the link record is
		// fetched from the parent sheet by that type and the object's link index.
		if(obj != null && obj.isLinked() && obj.getSheet() != null && obj.getLinkType() == 79) {
			Object o = obj.getSheet().getParentSheet().getObject(79, obj.getLinkIndex());
			if(!(o instanceof DocLink))
				return null;
			// The record is cast to ShapeLinkAction to read its source name, and a binder for that
			// name must be found, otherwise null.
			DoorsDocument doc = DocumentRegistry.findBinder(((ShapeLinkAction) o).getSourceName());
			if(doc == null)
				return null;
			LinkHandler handler = doc.getLinkManager().findRangeLink((DocLink) o, false);
			// A ShapeLink resolves to the source shape by document, sheet index and shape id and
			// returns its content if that is a chart; a handler of type 0 instead returns the
			// chart of the matching sheet view in its source document.
			if(handler instanceof ShapeLink) {
				ShapeLink link = (ShapeLink) handler;
				EditableObject source = PasteLinkUtil.findObjectInDoor(link.getSourceName(), link.getSheetIndex(), link.getShapeId());
				if(source != null && source.getContent() instanceof ChartElement)
					return (ChartElement) source.getContent();
			}
			else if(handler != null && handler.getType() == 0) {
				DoorsDocument sourceDoc = DocumentRegistry.findBinder(handler.getSourceName());
				if(sourceDoc != null) {
					SheetView view = sourceDoc.getSheetView(handler.getSheetIndex());
					if(view != null && view.hasChart())
						return view.getChart();
				}
			}
		}
		return null;
	}
	
	public static float getViewPort(com.android.a.a.ae r, PivotModel chart, boolean isX) {
		return ChartUtils.fitChartToView(r, chart, isX);
	}
	
	/**
	 * Calls the two-argument form, whose body is empty, so neither call changes anything.
	 */
	public static void repaintMTable() {
		repaintMTable(null, false);
	}
	
	public static void repaintMTable(Workbook book, boolean isSheetRecord) {
	}
	
	public static void saveObjToTemplet() {
		saveObjToTemplet(null);
	}

	/**
	 * 保存选中的图表到模板中
	 */
	public static void saveObjToTemplet(String path) {
		if(MainApp.getInstance().getActiveMediator() != null){
			VChart chart = ChartCommage.getActiveVChart();
			if(chart == null) return;
			// Changes below go to a copy in a fresh temporary book, not to the active chart; c is
			// the copied row index used by every later call.
			Document2 book = new Document2("", 1);
			DoorsRecord rec = book.getWorkBook().getSheet(1).getRecord();
			int c = CellRangeUtils.copyRow(chart.isheet, chart.chartIndex, rec, 250, 134217728);
			// Four chart attributes are applied unconditionally, a fifth only when getIntAttrFlag
			// finds it; Integer.MAX_VALUE is the not-found result checked throughout.
			ChartEditUtil.applyChartAttr(rec, c, 196608, -1, -1, 0x3F50, false);
			ChartEditUtil.applyChartAttr(rec, c, 196608, -1, -1, 0x3F52, false);
			ChartEditUtil.applyChartAttr(rec, c, 196608, -1, -1, 0x3F46, false);
			ChartEditUtil.applyChartAttr(rec, c, 196608, -1, -1, 0x3F45, false);
			int n = AttrHelper.getIntAttrFlag(rec, c, 196608, 0x7FBF, false);
			if( n != Integer.MAX_VALUE) {
				ChartEditUtil.applyChartAttr(rec, c, 196608, -1, -1, 0x7FBF, false);
			}
			// Each non-null entry of the found row names a part through its OpacityAttr value;
			// parts holding 0x7FFC get the first STEP_THREE_1 text plus a newline, keeping the
			// style read from attribute 10.
			int sec = AttrHelper.findAttrIndex(rec, c, 786432);
			if(sec != Integer.MAX_VALUE) {
				Object[] secAttrs = rec.getRow(sec);
				if(secAttrs != null && secAttrs.length != 0) {
					int len = secAttrs.length;
					for(int i = 0; i < len; i++) {
						if(secAttrs[i] != null) {
							n = AttrHelper.getIntAttrC(rec, c, 786432,
									((OpacityAttr)secAttrs[i]).getValue(), 0x7FFC, false);
							if(n != Integer.MAX_VALUE) {
								String value = ChartWizardConstantsObj.STEP_THREE_1[0] + "\n";
								ChartEditUtil.updateText(rec, c, 786432,
										((OpacityAttr)secAttrs[i]).getValue(), value,
										AttrHelper.getIntAttrDThird(rec, c, 786432,
												((OpacityAttr)secAttrs[i]).getValue(), 10));
							}
						}
					}
				}
			}
			// Bar parts holding 0x7FFD get a fixed text and then seven attributes, in this order.
			int[] group = ChartEditUtil.getBarIndexes(rec, c);
			if(group != null && group.length != 0) {
				int len = group.length;
				for(int i = 0; i < len; i++) {
					n = AttrHelper.getIntAttrC(rec, c, 327680, group[i], 0x7FFD, false);
					if(n != Integer.MAX_VALUE) {
						ChartEditUtil.updateText(rec, c, 327680, group[i],
								"\u6dfb\u52a0\u6587\u672c" + "\n", AttrHelper.getIntAttrDThird(rec, c, 327680, group[i], 10)); // choice: the part's own text style (attr 10), as the title branch above	
						ChartEditUtil.applyChartAttr(rec, c, 327680, group[i],
								-1, 0xFFFFFF50, true);
						ChartEditUtil.applyChartAttr(rec, c, 327680, group[i],
								-1, 10, true);
						ChartEditUtil.applyChartAttr(rec, c, 327680, group[i],
								-1, 69, true);
						ChartEditUtil.applyChartAttr(rec, c, 327680, group[i],
								-1, 75, true);
						ChartEditUtil.applyChartAttr(rec, c, 327680, group[i],
								-1, 26, true);
						ChartEditUtil.applyChartAttr(rec, c, 327680, group[i],
								-1, 25, true);
						ChartEditUtil.applyChartAttr(rec, c, 327680, group[i],
								-1, -173, true);
					}
				}
			}

			// Trend lines holding 0x7FFB get a fixed text, three attributes, and attribute -172
			// rewritten with flag bit 3 set through setFlagBit.
			group = ChartEditUtil.getOrderedTrendLines(rec, c);
			if(group != null && group.length != 0) {
				int len = group.length;
				for(int i = 0; i < len; i++) {
					n = AttrHelper.getIntAttrC(rec, c, 851968, group[i], 0x7FFB, false);
					if(n != Integer.MAX_VALUE) {
						ChartEditUtil.updateText(rec, c, 851968, group[i],
								"\u663e\u793a\u516c\u5f0f" + "\n", AttrHelper.getIntAttrDThird(rec, c, 851968, group[i], 10)); // choice: the part's own text style (attr 10), as the title branch above	
						ChartEditUtil.applyChartAttr(rec, c, 851968, group[i],
								-1, 128, true);
						ChartEditUtil.applyChartAttr(rec, c, 851968, group[i],
								-1, 10, true);
						ChartEditUtil.applyChartAttr(rec, c, 851968, group[i],
								-1, -164, true);
						AttrHelper.setIntAttrEx(rec, c, 851968, group[i], 
								-172, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(rec, c, 851968, group[i], -172), true, 3));	
					}
				}
			}
			// Without a path the default template directory is created; mkdirs also creates
			// missing parents and leaves an existing directory as it is.
			if(path == null) {
				path = ChartEditUtil.getTemplatePath();
				(new File(path)).mkdirs();
			}
			book.dispose();
		}
	}
}
