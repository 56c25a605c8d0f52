package emo.chart.control;
import com.android.a.a.g;

import emo.book.model.PivotModel;
import emo.book.model.Workbook;
import app.table.action.TextEditor;
import emo.chart.attr.ChartEditUtil;
import emo.chart.undo.ChartFormatUndo;
import emo.commonkit.AttrHelper;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.EditUndoHelper;
import app.doors.AttributeTable;
import app.doors.DoorsBaseObject;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;

public class ChartCommage {

	private static STAttrStyleManager asm = (STAttrStyleManager) ReflectionHelper.createInstanceWithArgs("emo.simpletext.model.STAttrStyleManager", new Object[] {null,19});
	
	
	/**
	 * 图表-设置图标上的文字：字号，字体颜色
	 * @param fontName 字体名
	 * @param fontSize 字号
	 */
	public static void setFontIndex(VChart chart, String fontName, float fontSize, boolean bold, int ds, com.android.a.a.g fontColor, int colorType){
		// The undo edit is fetched before any attribute is touched, and every branch below ends in
		// the single record made after the if-chain.
		ChartFormatUndo formatUndo = EmoFormatHandler.getChartUndoEdit(chart,false);
		int selectItem = chart.getSelectItem();
		int index;
		String undoName = null;
		// The style manager is static and shared by every chart, so it is pointed at this sheet's
		// attribute table on every call before any font set is read or stored.
		asm.setLib(chart.isheet.getSheetModel().getAttributeTable());
		if(selectItem==0){//整个图表
			undoName = ChartWizardConstantsObj.CHART_FORMAT_UNDO[0];
			int flag = AttrHelper.getObjectFlagAttr(chart.isheet, chart.chartIndex, 196608, 10);
			if(flag==-1){
				// Each element first looks for its own stored font flag; -1 means none is stored,
				// and the chart's shared text attribute index is used as the base instead.
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getSheetModel().getAttributeTable();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			
			AttrHelper.setObjectFlagAttr(chart.isheet,chart.chartIndex,196608,10,index);
			// This runs after the new index has been written to the chart object and is handed
			// that same index.
			deleteChartTextIndex(chart, index);
		} else if(selectItem==2){//图例
			undoName = ChartWizardConstantsObj.CHART_FORMAT_UNDO[4];
			int flag = AttrHelper.getObjectFlagAttr(chart.isheet, chart.chartIndex, 458752, 10);
			if(flag==-1){
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getSheetModel().getAttributeTable();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			
			AttrHelper.setObjectFlagAttr(chart.isheet,chart.chartIndex,458752,10,index);
			deleteLegendTextIndex(chart);
		} else if(selectItem==3){
			undoName = "图例项格式";
			int dataIndex = chart.getDataIndex();
			int flag = AttrHelper.getIndexedFlagAttr(chart.isheet, chart.chartIndex, 524288, dataIndex, 10);
			if(flag==-1){
				// A legend entry with no font of its own inherits the whole legend's font before
				// falling back to the shared default.
				flag = AttrHelper.getObjectFlagAttr(chart.isheet, chart.chartIndex, 458752, 10);
			}
			if(flag==-1){
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getSheetModel().getAttributeTable();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			
			AttrHelper.setIndexedFlagAttr(chart.isheet,chart.chartIndex,524288,dataIndex,10,index);
		} else if(selectItem==7||selectItem==9||selectItem==8||selectItem==15||selectItem==16||
				selectItem==24||selectItem==25||selectItem==22||selectItem==23||selectItem==34){//标题
			// Maps the selected title to its slot under 786432. The final else can only be
			// selectItem 23, because the guard above admits no other value.
			int idx;
			if(selectItem==7){
				idx = 0;
				undoName = "图表标题格式";
			} else if(selectItem==9){
				idx = 1;
				undoName = "坐标轴标题格式";
			} else if(selectItem==8){
				undoName = "坐标轴标题格式";
				idx = 2;
			} else if(selectItem==15){
				undoName = "坐标轴标题格式";
				idx = 5;
			} else if(selectItem==16){
				undoName = "坐标轴标题格式";
				idx = 6;
			} else if(selectItem==24){
				undoName = "坐标轴标题格式";
				idx = 7;
			} else if(selectItem==25){
				undoName = "坐标轴标题格式";
				idx = 8;
			} else if(selectItem==34){
				undoName = "坐标轴标题格式";
				idx = 9;
			} else if(selectItem==22){
				undoName = "坐标轴标题格式";
				idx = 3;
			} else {
				undoName = "坐标轴标题格式";
				idx = 4;
			}
			
			// For colorType 6 and 7, only integer attribute 26 is written, plus the ds value. Text
			// held in a text editor object (type 3670016) also gets the attributes applied
			// directly, and no shared font set is created.
			if(colorType==6){
				AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 786432, idx, 26, -259,ds);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, idx);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 1);
				}
			} else if(colorType==7){
				AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 786432, idx, 26,-258, ds);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, idx);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 2);
				}
			} else {
				// A title backed by a text editor object is formatted in place. Only a plain title
				// gets a new font set in the attribute table.
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, idx);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 0);
				} else {
					int flag = AttrHelper.getIndexedFlagAttr(chart.isheet, chart.chartIndex, 786432, idx, 10);
					if(flag==-1){
						flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
					}
					AttributeTable table = chart.isheet.getSheetModel().getAttributeTable();
					SimpleAttributeSet attrSet = getFontSet(flag,table);
					setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
					//保存自定义的字体属性
					index = setFontSet(attrSet, table, chart.isheet.getDocId());
					deleteChartTitleIndex(chart, 786432,index,idx);
					AttrHelper.setIndexedFlagAttr(chart.isheet, chart.chartIndex, 786432,idx, 10,index);
				}
			}
		} else if(selectItem==6||selectItem==5||selectItem==20||selectItem==19||selectItem==33){//坐标轴
			int idx;
			boolean radar = false;
			if(selectItem==6){
				idx = 0;
			} else if(selectItem==5){
				idx = 1;
			} else if(selectItem==20){
				idx = 2;
			} else if(selectItem==33){
				idx = 4;
			} else {
				// Only selectItem 19 reaches this branch.
				idx = 3;
			}
			// Only the two X axes are checked for radar, and the result changes only the undo
			// name.
			if(selectItem==6){
				VAxis axis = chart.getChartArea().getXAxes(0);
				if(axis!=null && axis.invalidateRadar()){
					radar = true;
				}
			} else if(selectItem==20){
				VAxis axis = chart.getChartArea().getXAxes(1);
				if(axis!=null && axis.invalidateRadar()){
					radar = true;
				}
			}
			undoName = radar ? "分类标志格式" : "坐标轴格式";
			
			int flag = AttrHelper.getIndexedFlagAttr(chart.isheet, chart.chartIndex, 131072, idx, 10);
			if(flag==-1){
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getSheetModel().getAttributeTable();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			
			AttrHelper.setIndexedFlagAttr(chart.isheet, chart.chartIndex, 131072,idx, 10,index);
		} else if(selectItem == 32){//数据节点标志
			// dataIndex packs a 1-based series number in its high 16 bits and a 1-based point
			// number in its low 16 bits; the combined key is 0-based in both halves. For example,
			// series 3 point 5 is (3<<16)|5 = 196613, which gives (2<<16)+4 = 131076.
			int dataIndex = chart.getDataIndex();
			//系列序号与点序号合并为一个索引
			int  attr = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0xFFFF) - 1);
			if(colorType==6){
				AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 851968,attr, 26, -259, ds);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 851968, attr);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 1);
				}
			} else if(colorType==7){
				AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 851968,attr, 26, -258, ds);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 851968, attr);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 2);
				}
			} else {
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 851968, attr);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 0);
				} else {
					int flag = AttrHelper.getIndexedFlagAttr(chart.isheet, chart.chartIndex, 851968, attr, 10);
					if(flag==-1){
						flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);				
					}
					AttributeTable table = chart.isheet.getSheetModel().getAttributeTable();
					SimpleAttributeSet attrSet = getFontSet(flag,table);
					setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
					//保存自定义的字体属性
					index = setFontSet(attrSet, table, chart.isheet.getDocId());
					deleteChartTitleIndex(chart, 851968,index,attr);
					AttrHelper.setIndexedFlagAttr(chart.isheet, chart.chartIndex, 851968,attr, 10,index);
				}
			}
			// This is set after the branch, so it holds for every colorType path above.
			undoName = "数据标志格式";
		} else if(selectItem==17 || selectItem==18){ //系列或数据点标志
			int dataIndex = chart.getDataIndex();
			undoName = "数据标志格式";
			if(colorType==6){
				if(selectItem==17){
					AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 655360,(dataIndex >> 16) - 1, 26, -259, ds);
					deleteLabelVHIndex(chart,true);
				} else {
					int attr = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0xFFFF) - 1);
					AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 327680,attr, 26, -259, ds);
					DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 327680, attr);
					if(obj!=null && obj.getDoorsObjectType()==3670016){
						SimpleAttributeSet sa = new SimpleAttributeSet();
						setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
						ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 1);
					}
				}
			} else if(colorType==7){
				if(selectItem==17){
					AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 655360,(dataIndex >> 16) - 1, 26,-258, ds);
					deleteLabelVHIndex(chart,false);
				} else {
					int attr = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0xFFFF) - 1);
					AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 327680,attr, 26,-258, ds);
					DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 327680, attr);
					if(obj!=null && obj.getDoorsObjectType()==3670016){
						SimpleAttributeSet sa = new SimpleAttributeSet();
						setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
						ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 2);
					}
				}
			} else if(selectItem==17){
				// The high half of dataIndex, made 0-based, selects the series.
				int series = (dataIndex >> 16) - 1;
				int flag = AttrHelper.getIndexedFlagAttr(chart.isheet, chart.chartIndex, 655360, series, 10);
				if(flag==-1){
					flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
				}
				AttributeTable table = chart.isheet.getSheetModel().getAttributeTable();
				SimpleAttributeSet attrSet = getFontSet(flag,table);
				setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
				//保存自定义的字体属性
				index = setFontSet(attrSet, table, chart.isheet.getDocId());
				AttrHelper.setIndexedFlagAttr(chart.isheet, chart.chartIndex, 655360,series,10,index);
				//系列中各数据点的文字随系列设置
				int[] points = ChartEditUtil.getSeriesPointIndexes(chart.isheet, chart.chartIndex, series);
				if(points!=null){
					for(int k=0;k<points.length;k++){
						DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 327680, points[k]);
						if(obj!=null && obj.getDoorsObjectType()==3670016){
							SimpleAttributeSet sa = new SimpleAttributeSet();
							setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
							ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 0);
						} else {
							deleteDataPointTextIndex(chart, points[k]);
							ChartEditUtil.setDataAttr(chart.isheet, chart.chartIndex, 327680, points[k], -1, 10, true);
						}
					}
				}
			} else {
				int attr = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0xFFFF) - 1);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 327680, attr);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 0);
				} else {
					int flag = AttrHelper.getIndexedFlagAttr(chart.isheet, chart.chartIndex, 327680, attr, 10);
					//用系列标签的设置
					if(flag==-1){
						// attr>>16 recovers the 0-based series, so a point with no font of its own
						// starts from its series label font.
						flag = AttrHelper.getIndexedFlagAttr(chart.isheet, chart.chartIndex, 655360, attr>>16, 10);
					}
					if(flag==-1){
						flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
					}
					AttributeTable table = chart.isheet.getSheetModel().getAttributeTable();
					SimpleAttributeSet attrSet = getFontSet(flag,table);
					setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
					//保存自定义的字体属性
					index = setFontSet(attrSet, table, chart.isheet.getDocId());
					AttrHelper.setIndexedFlagAttr(chart.isheet, chart.chartIndex, 327680,attr,10,index);
				}
			}
		} else if(selectItem==12){ //数据表
			undoName = "数据表格式";
			int flag = AttrHelper.getObjectFlagAttr(chart.isheet, chart.chartIndex, 393216, 10);
			if(flag==-1){
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getSheetModel().getAttributeTable();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			AttrHelper.setObjectFlagAttr(chart.isheet,chart.chartIndex,393216, 10, index);
		}
		// If selectItem matched none of the branches, undoName stays null, but the undo record and
		// redraw below still run.
		Workbook book = chart.isheet.getSheetModel().getWorkbook();
		// A pivot chart that is not a sheet chart records undo through the chart's own undo
		// manager. Every other chart records a range edit on the workbook.
		if(chart.getParent() instanceof PivotModel&&!chart.isSheetChart()){
			ApplicationUtil.fireUndo(chart.getUndoManager(), formatUndo, undoName);
		}else
			EditUndoHelper.recordRangeEditWithFlag(formatUndo,undoName,book.getBookName(),book.getSelectID(),true, true, true);
		AttrHelper.setChartChanged(chart.isheet, chart.chartIndex, true);
		//重新计算值
		chart.dataChange();
		chart.setNeedLayout(true);
		chart.recalc();
		chart.repaint();
		ApplicationUtil.repaintMTable(book,false);
		chart.isheet.getSheetModel().update();
	}
	
	/**
	 * 设置图表上文字的字体名
	 */
	public static void setFontIndex(VChart chart, String fontName, int colorType) {
		// Passes -1 for size and ds, false for bold and a null colour to the full overload. How
		// those values are handled is decided by setESimpleAttributeSet.
		setFontIndex(chart, fontName, -1.0F, false, -1, null, colorType);
	}
	
	/**
	 * Adds the attribute set to the table under key 268435470 and registers the resulting entry
	 * for this document. The returned index is what the element flag attributes store.
	 */
	private static int setFontSet(SimpleAttributeSet attrSet, AttributeTable table, int docID) {
		return table.replaceInt(268435470, -1, docID, 268435470,table.addAttributes(attrSet.getAttributes(null), 268435470), docID);
	}
}
