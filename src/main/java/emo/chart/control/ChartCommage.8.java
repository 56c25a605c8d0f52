package emo.chart.control;

import emo.book.model.PivotModel;
import emo.book.model.Workbook;
import emo.chart.attr.ChartEditUtil;
import emo.chart.undo.VChartUndoEdit;
import emo.commonkit.AttrHelper;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.format.FormatTypeResolver;
import emo.commonkit.format.NumberFormatParser;
import app.doors.AttributeTable;
import emo.doors.settings.AppSettings;
import emo.resource.object.graphics.ChartWizardConstantsObj;

public class ChartCommage {
	/**
	 * Shared by all charts. Used as the fallback format for a series or point that has no stored
	 * format attribute.
	 */
	private static int numberCategory;
	private static String numberFormat;
	
	/**
	 * Applies a number-format change to the selected axis, series or data point. Type 0 applies a
	 * currency format picked by index, 1 a percentage, 2 a fixed number format; 3 adds one decimal
	 * place to the current format and 4 removes one. Types 3 and 4 return without recording undo
	 * or repainting when there is nothing to change.
	 */
	public static void setFormatStyle(VChart chart, int type, int index){
		int selectitem = chart.getSelectItem();
		int formatType = 0;
		String formatString = null;
		if(type == 0){
			formatType = AppSettings.getStartupMode();
			formatString = AppSettings.getDefaultTemplateName();
			// Index 8 keeps the type and string read from AppSettings. Every other index forces
			// type 3.
			if(index != 8){
				switch (index) {
				case 0:
					formatString = "_ [$\uFFE5-804]* #,##0.00_ ;_ [$\uFFE5-804]* -#,##0.00_ ;_ [$\uFFE5-804]* \"-\"??_ ;_ @_ ";
					break;
				case 1:
					formatString = "_-[$NT$-404]* #,##0.00_-;-[$NT$-404]* #,##0.00_-;_-[$NT$-404]* \"-\"??_-;_-@_-";
					break;
				case 2:
					formatString = "_-[$$-409]* #,##0.00_ ;_-[$$-409]* -#,##0.00 ;_-[$$-409]* \"-\"??_ ;_-@_ ";
					break;
				case 3:
					formatString = "_-[$\u00A5-411]* #,##0.00_-;-[$\u00A5-411]* #,##0.00_-;_-[$\u00A5-411]* \"-\"??_-;_-@_-";
					break;
				case 4:
					formatString = "_ [$SFr.-100C] * #,##0.00_ ;_ [$SFr.-100C] * -#,##0.00_ ;_ [$SFr.-100C] * \"-\"??_ ;_ @_ ";
					break;
				case 5:
					formatString = "_-[$\u00A3-809]* #,##0.00_-;-[$\u00A3-809]* #,##0.00_-;_-[$\u00A3-809]* \"-\"??_-;_-@_-";
					break;
				case 6:
					formatString = "_ [$\u20AC-2] * #,##0.00_ ;_ [$\u20AC-2] * -#,##0.00_ ;_ [$\u20AC-2] * \"-\"??_ ;_ @_ ";
					break;
				case 9:
					formatString = "_-[$\u00a5-804]* #,##0.00_-;-[$\u00a5-804]* #,##0.00_-;_-[$\u00a5-804]* \"-\"??_-;_-@_-";
					break;
				case 10:
					formatString = "_ * #,##0.00  [$\u20ac-1]_-;_ * #,##0.00  [$\u20ac-1]-;_ * \"-\"??[$\u20ac-1]_- ;_ @_";
					break;
				default:
					break;
				}
				formatType = 3;
			}
		}else if(type == 1){
			formatType = 6;
			formatString = "0%";
		}else if(type == 2){
			formatType = 3;
			formatString = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
		}else if(type == 3){
			String formatstr = null;
			VAxis axis = null;
			if(selectitem == 6 || selectitem == 5
					|| selectitem == 20 || selectitem == 19 || selectitem == 33){
				int chartindex = 0;
				if(selectitem == 5){
					axis = chart.getChartArea().getYAxes(0);
					chartindex = 1;
				}else if(selectitem == 6){
					axis = chart.getChartArea().getXAxes(0);
					chartindex = 0;
				}else if(selectitem == 20){
					axis = chart.getChartArea().getXAxes(1);
					chartindex = 2;
				}else if(selectitem == 33){
					axis = chart.getChartArea().getZAxes(0);
					chartindex = 4;
				}else {
					axis = chart.getChartArea().getYAxes(1);
					chartindex = 3;
				}
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, chartindex, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				// A stored index of -1 means the axis has no format attribute, so the axis's own
				// current format is used.
				if(num == -1){
					formatType = axis.getFormatTypeForTB();
					formatString = axis.getFormatStrForTB();
				}
				formatstr = axis.getFormatValueForBar();
			}else if(selectitem == 32){
				int dataindex = chart.getDataIndex();
				// row in the high 16 bits, column in the low 16 bits
				int code = ((dataindex >> 16) - 1 << 16) + ((dataindex & 0xffff) - 1);
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, code, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
			}else if(selectitem == 17){
				// Only the high half is used here, so 0x00040001 gives column 3.
				int col = (chart.getDataIndex() >> 16) - 1;
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, col, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
				if(num == -1){
					formatType = numberCategory;
					formatString = numberFormat;
				}
			}else if(selectitem == 18){
				int dataindex = chart.getDataIndex();
				// Converts both halves to zero-based. For example, dataindex 0x00030005 (row 3,
				// column 5) gives code 0x00020004.
				int code = ((dataindex >> 16) - 1 << 16) + ((dataindex & 0xffff) - 1);
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, code, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
				if(num == -1){
					formatType = numberCategory;
					formatString = numberFormat;
				}
			}
			// A series with no displayed value has nothing to base the step on. Returning here
			// also skips undo and repaint.
			if(selectitem == 17 && formatstr == null)
				return;
			// Types 4, 5, 7, 9 and 10 are left alone. Type 11 is parsed to its real category and
			// the same check is applied to that.
			if (formatType != 0 && formatType != -1) {
				if (formatType == 4 ||
						formatType == 5 ||
						formatType == 7 ||
						formatType == 10 ||
						formatType == 9)
			           return;
				if (formatType == 11 &&
			    		formatString != null){
					int i = NumberFormatParser.getFormatType(formatString);
					if (i == 4 ||i == 5 ||
				    	i == 7 ||	i == 10 || i == 9)
						return;
				}
				StringBuffer str = new StringBuffer();
					
				// A null result means the string is treated as one section.
				String[] arr = FormatTypeResolver.splitFormatSections(formatString);
				if(arr == null)
					arr = new String[]{formatString};
				for(int i = 0; i<arr.length;i++){
					formatString = arr[i];
					
					// Searching from the closing bracket skips digits inside a tag such as
					// [$NT$-404]. With no bracket, pos is -1, which indexOf treats as 0.
					int pos = formatString.indexOf(']');
					int num1 = formatString.indexOf('0',pos);
					if(num1 != -1){// add one decimal place to this section
						str.setLength(0);
						if(formatString.equals("0E+00")){
							arr[i] = "0.0E+00";
							continue;
						}
						int num2 = formatString.indexOf('.', pos);
						// With no decimal point, ".0" goes after a zero. For example, "#,##0_ "
						// becomes "#,##0.0_ ".
						if(num2 == -1){
							num1 = pos;
							while(true){
								num1 = formatString.indexOf('0', num1);
								if(num1 == -1)
									break;
								str.append(formatString.substring(0, num1+1).concat(".0"));
								formatString = formatString.substring(num1+1, formatString.length());
							}
						}else{
							// With a point, one zero is inserted right after it. For example,
							// "0.00" becomes "0.000".
							num1 = pos;
							while(true){
								num1 = formatString.indexOf('.', num1);
								if(num1 == -1)
									break;
								str.append(formatString.substring(0, num1+1).concat("0"));
								formatString = formatString.substring(num1+1, formatString.length());
							}
						}
						str.append(formatString);
						arr[i] = str.toString();
					}
				}
				// Sections are joined again with ';'. Only up to four sections are rebuilt.
				switch(arr.length){
				case 1: formatString = arr[0];break;
				case 2: formatString = arr[0]+';'+arr[1];break;
				case 3: formatString = arr[0]+';'+arr[1]+';'+ arr[2];break;
				case 4: formatString = arr[0]+';'+arr[1]+';'+ arr[2]+ ';' + arr[3];break;
				}
			}else{
				// No stored type, so the format is built from the displayed text with one more
				// decimal than shown. "1.25" gives num 3 and "0.000_ ". Text with no point gives
				// "0.0". The cap of 10 limits the result to 10 decimals.
				StringBuffer buf = new StringBuffer("0.0");
				if(formatstr != null)
					formatstr = formatstr.trim();
				if(formatstr != null && formatstr.contains("E")){
					buf.setLength(0);
					buf.append("0.0E+00");
					formatType = 8;
					if(formatstr.indexOf('.') != -1){
						// Counts the digits between the point and 'E'. "1.5E+03" gives 1 and
						// produces "0.00E+00".
						int num =formatstr.indexOf('E') - formatstr.indexOf('.')-1;
						if(num>10)num=10;
						while(num-->0)
							buf.insert(formatstr.indexOf('.')+1, "0");
					}
					formatString = buf.toString();
				}else{
					if(formatstr != null && formatstr.indexOf('.') != -1){
						int num = formatstr.length()-formatstr.indexOf('.');
						if(num>10)num=10;
						for(int i=0;i<num-1;i++)
							buf.append("0");
						buf.append("_ ");
					}
					formatString = buf.toString();
					formatType = 1;
				}
			}
		}else if(type == 4){
			String formatstr = null;
			VAxis axis = null;
			StringBuffer formatbuf = new StringBuffer();
			if(selectitem == 6 || selectitem == 5
					|| selectitem == 20 || selectitem == 19 || selectitem == 33){
				int chartindex = 0;
				if(selectitem == 5){
					axis = chart.getChartArea().getYAxes(0);
					chartindex = 1;
				}
				else if(selectitem == 6){
					axis = chart.getChartArea().getXAxes(0);
					chartindex = 0;
				}else if(selectitem == 20){
					axis = chart.getChartArea().getXAxes(1);
					chartindex = 2;
				}else if(selectitem == 33){
					axis = chart.getChartArea().getZAxes(0);
					chartindex = 4;
				}else{
					axis = chart.getChartArea().getYAxes(1);
					chartindex = 3;
				}
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, chartindex, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				if(num == -1){
					formatType = axis.getFormatTypeForTB();
					formatString = axis.getFormatStrForTB();
				}
				formatstr = axis.getFormatValueForBar();
			}else if(selectitem == 32){
				int dataindex = chart.getDataIndex();
				int code = ((dataindex >> 16) - 1 << 16) + ((dataindex & 0xffff) - 1);
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, code, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
			}else if(selectitem == 17){
				int col = (chart.getDataIndex() >> 16) - 1;
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, col, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
				if(num == -1){
					formatString = numberFormat;
					formatType = numberCategory;
				}
			}else if(selectitem == 18){
				int dataindex = chart.getDataIndex();
				int code = ((dataindex >> 16) - 1 << 16) + ((dataindex & 0xffff) - 1);
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, code, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
				if(num == -1){
					formatString = numberFormat;
					formatType = numberCategory;
				}
			}
			if(selectitem == 17 && formatstr == null)
				return;
			if(formatString != null){
				if (formatType == 4 ||
						formatType == 5 ||
						formatType == 7 ||
						formatType == 10 ||
						formatType == 9)
			           return;
				if (formatType == 11){
					int i = NumberFormatParser.getFormatType(formatString);
					if (i == 4 ||i == 5 ||
				    	i == 7 ||	i == 10 || i == 9)
						return;
				}
				// A format with no ".0" has no decimal place to remove.
				if(formatString.indexOf(".0") == -1)
					return;
				String[] arr = FormatTypeResolver.splitFormatSections(formatString);
				if(arr == null)
					arr = new String[]{formatString};
				for(int i = 0; i<arr.length;i++){
					String section = arr[i];
					//当需要去除小数点位的样式末位含有小数点
					int num1 = section.indexOf('.', section.indexOf(']'));
					if(num1 != -1){
						// The scientific form drops to "0E+00" and becomes type 11. The break
						// leaves any later sections unchanged.
						if(num1 == 1 && section.equals("0.0E+00")){
							arr[i] = "0E+00";
							formatType = 11;
							break;
						}
						formatbuf.setLength(0);
						//判断是不是只有一个.0
						if(section.indexOf(".0") != -1 && section.indexOf(".00") == -1){
							for(; section.indexOf(".0") != -1; section = section.substring(num1+2, section.length()))
								formatbuf.append(section.substring(0, num1));
						}else{
							for(; section.indexOf(".0") != -1; section = section.substring(num1+2, section.length()))
								formatbuf.append(section.substring(0, num1+1));
						}
						formatbuf.append(section);
						arr[i] = formatbuf.toString();
					}
				}
				switch(arr.length){
				case 1: formatString = arr[0];break;
				case 2: formatString = arr[0]+';'+arr[1];break;
				case 3: formatString = arr[0]+';'+arr[1]+';'+ arr[2];break;
				case 4: formatString = arr[0]+';'+arr[1]+';'+ arr[2]+ ';' + arr[3];break;
				// More than four sections leaves no format string.
				default: formatString = null;
				}
			}else{
				if(formatstr != null)
					formatstr = formatstr.trim();
				// A value shown without a point already has no decimals to remove.
				if(formatstr == null || formatstr.indexOf('.') == -1)
					return;
				if(formatstr.contains("E")){
					// Digits between the point and 'E'. "1.234E+05" gives 3: "0.0E+00" gets one
					// more zero, giving "0.00E+00". One digit gives "0E+00".
					int num2 = formatstr.indexOf('E')-formatstr.indexOf('.')-1;
					if(num2>10)num2=10;
					switch(num2){
					case 1: formatbuf.append("0E+00"); break;
					default:formatbuf.append("0.0E+00");
						int temp = formatstr.indexOf('.')+1;
						num2-=2;
						while(num2-->0)
							formatbuf.insert(temp, 0);
					}
				}else{
					if(formatstr.indexOf('.') == -1)
						return;
					// The count includes the point, so 2 means one decimal and yields "0_ ".
					// "3.125" gives 4 and "0.00_ ".
					int num2 = formatstr.length()-formatstr.indexOf('.');
					if(num2>10)num2=10;
					switch(num2){
					case 2: formatbuf.append("0_ ");break;
					default:formatbuf.append("0.");
						for(int i=0;i<num2-2;i++)
							formatbuf.append("0");
						formatbuf.append("_ ");
					}
				}
				formatString = formatbuf.toString();
				formatType = 1;
			}
		}
		// Writes the new type and string back through the same attribute slot that was read above.
		// findAttrI applies the type first, and findStringAttr then applies the string to that
		// result.
		VChartUndoEdit undo = null;
		String string = null;
		if(selectitem == 6 || selectitem == 5
				|| selectitem == 20 || selectitem == 19|| selectitem == 33){
			string = ChartWizardConstantsObj.CHART_FORMAT_UNDO[3];
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int chartindex = 0;
			if(selectitem == 5)
				chartindex = 1;
			else if(selectitem == 6)
				chartindex = 0;
			else if(selectitem == 20)
				chartindex = 2;
			else if(selectitem == 33){
				chartindex = 4;
			}else {
				chartindex = 3;
			}
			int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, chartindex, 25);
			int attr = AttrHelper.findAttrI(chart.isheet, 268435485, num, -260, formatType);
			attr = AttrHelper.findStringAttr(chart.isheet, 268435485, attr, 124, formatString);
			AttrHelper.setAttrValue(chart.isheet, chart.chartIndex, 131072, chartindex, 25, attr);
			int attrstyle = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, chartindex, -190);
			int bit = 4;
			// Bit 4 of the axis style attribute is cleared whenever a format is written.
			attrstyle = AttrHelper.setFlagBit(attrstyle, false, bit);									// false clears the flag bit
			AttrHelper.setAttrValue(chart.isheet, chart.chartIndex, 131072, chartindex, -190, attrstyle);
		}else if(selectitem == 32){
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataindex = chart.getDataIndex();
			int code = (dataindex & 0xffff) - 1 + ((dataindex >> 16) - 1 << 16);
			int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, code, 25);
			int attr = AttrHelper.findAttrI(chart.isheet, 268435485, num, -260, formatType);
			AttributeTable table = chart.isheet.getModel().getAttributeTable();
			// Only the data-point branch copies the attribute after each lookup before storing it.
			attr = table.copyAttribute(268435485, -1, chart.isheet.getSheetID(), 268435485, attr, chart.isheet.getSheetID());
			attr = AttrHelper.findStringAttr(chart.isheet, 268435485, attr, 124, formatString);
			attr = table.copyAttribute(268435485, -1, chart.isheet.getSheetID(), 268435485, attr, chart.isheet.getSheetID());
			AttrHelper.setAttrValue(chart.isheet, chart.chartIndex, 851968, code, 25, attr);
			int attrstyle = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, code, -172), false, 1);
			AttrHelper.setAttrValue(chart.isheet, chart.chartIndex, 851968, code, -172, attrstyle);
			string = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
		}else if(selectitem == 17){
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int col = (chart.getDataIndex() >> 16) - 1;
			int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, col, 25);
			int attr = AttrHelper.findAttrI(chart.isheet, 268435485, num, -260, formatType);
			attr = AttrHelper.findStringAttr(chart.isheet, 268435485, attr, 124, formatString);
			AttrHelper.setAttrValue(chart.isheet, chart.chartIndex, 655360, col, 25, attr);
			// Every point in the series also has its attributes 25 and -177 updated through
			// setDataAttr.
			int[] indexss = ChartEditUtil.getColValueFromCode(chart.isheet, chart.chartIndex, col);
			if(indexss != null){
				int size = indexss.length;
				for(int i=0;i<size;i++){
					ChartEditUtil.setDataAttr(chart.isheet, chart.chartIndex, 327680, indexss[i], -1, 25, true);
					ChartEditUtil.setDataAttr(chart.isheet, chart.chartIndex, 327680, indexss[i], -1, -177, true);
				}
			}
			AttrHelper.setAttrValue(chart.isheet, chart.chartIndex, 655360, col, -175, 0);
			string = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
		}else if(selectitem == 18){
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataindex = chart.getDataIndex();
			int code = (dataindex & 0xffff) - 1 + ((dataindex >> 16) - 1 << 16);
			int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, code, 25);
			int attr = AttrHelper.findAttrI(chart.isheet, 268435485, num, -260, formatType);
			attr = AttrHelper.findStringAttr(chart.isheet, 268435485, attr, 124, formatString);
			AttrHelper.setAttrValue(chart.isheet, chart.chartIndex, 327680, code, 25, attr);
			AttrHelper.setAttrValue(chart.isheet, chart.chartIndex, 327680, code, -177, 0);
			string = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
		}
		Workbook book = chart.isheet.getModel().getWorkbook();
		// Pivot charts that are not sheet charts record undo on the chart's own undo manager.
		// Other charts record it as a range edit of the workbook.
		if ((chart.getParent() instanceof PivotModel)
				&& !chart.isSheetChart()) {
			ApplicationUtil.fireUndo(
					chart.getUndoManager(), undo,
					string);
		} else {
			EditUndoHelper.recordRangeEditWithFlag(undo,
					string,
					book.getBookName(),
					book.getSelectID(), true, true,
					true);
		}
		// Layout and recalc run before the format bar is refreshed and the chart is repainted.
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		chart.setNeedLayout(true);
		chart.recalc();
		setFormatBarStates(chart);
		chart.repaint();
		ApplicationUtil.repaintMTable(book, false);
		chart.isheet.getModel().refreshView();	
	}

}
