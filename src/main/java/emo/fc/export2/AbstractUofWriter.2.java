package emo.fc.export2;

import com.android.a.a.g;

import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.UofConstants;
import emo.fc.export.ColorUtil;
import emo.fc.i.export.BaseShapeWriter;
import emo.fc.export2.export.CellShapeExporter;
import emo.fc.i.export.ShapeExporter;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.editor.text.model.AttributeSet2;
import emo.editor.text.model.Document2;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.AttributeUtils;
import emo.fc.para.CellUtil;
import emo.wp.model.AttributeTextBuilder;
import emo.interfacekit.table.TableUtils;
import java.io.IOException;
import java.util.Vector;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public abstract class AbstractUofWriter {

   public BaseShapeWriter frameHelper;

   protected boolean hasInserts;
   protected Vector<Long> insertIds;
   protected Vector<Long> deleteIds;
   protected Vector<String> insertAuthors;
   protected Vector<String> endTags;
   protected Vector<String> deleteAuthors;

   protected boolean formatPending;
   protected Vector<Long> blockStarts;
   protected Vector<Long> blockEnds;
   protected Vector<String> formatDates;
   protected Vector<String> formatAuthors;
   protected boolean fieldPending;
   protected Vector<Long> insertStarts;
   protected Vector<Long> insertEnds;
   protected Vector<String> insertValues;
   protected IntArrayList fieldIds;
   protected AttributeSet2 attrCollector;

   protected Vector<Long> annotationOffsets;
   protected Vector<Long> bookmarkOffsets;   
   protected Vector<String> commentRefs;
   protected Vector<String> commentRefIds;
   
   private int currentLevel;
   private boolean groupPending;
   private Vector<Float> tabPositions;
   public Document2 layoutContext;
   public STAttrStyleManager styleManager;
   public Namespace borderNamespace;
   public Namespace docNamespace;
   public Namespace colorNamespace;
   public int exportMode;
   public String entryName;
   public AttributeTable attributeStore;

   private void writeRowProperties(Element rowObj, int row, SheetView sheetView) {
		Element rowPro = rowObj.addElement(new QName("表行属性_41BD", docNamespace));

		int rowType = 0;
		// Integer.MAX_VALUE means no height is stored; it becomes 0 so no height element is
		// written.
		int height = sheetView.getRowAttribute(row, 16260);
		if (height == Integer.MAX_VALUE)
			height = 0;

		if (height > 0) {
			Element rowHeight = rowPro.addElement(new QName("高度_41B8", docNamespace));
			// The stored value is in thousandths, so 15000 is written as "15.0".
			String attrVal = Float.toString(height / 1000f);
			int heightType = sheetView.getRowAttribute(row, 16269);
			// A type of 1 writes the height as a fixed value; any other type writes it as a
			// minimum.
			if (heightType == 1)
				rowHeight.addAttribute("固定值_41B9", attrVal); // 1 for exact value
			else
				rowHeight.addAttribute("最小值_41BA", attrVal);
		}

		String newPage = null;
		rowType = sheetView.getRowAttribute(row, 16261);
		if (rowType == 1) {
			newPage = Boolean.toString(true);
			rowPro.addElement(new QName("是否跨页_41BB", docNamespace)).addText(newPage);
		}

		rowType = sheetView.getRowAttribute(row, 16262);
		if (rowType == 1) {
			newPage = Boolean.toString(true);
			rowPro.addElement(new QName("是否表头行_41BC", docNamespace)).addText(newPage);
	   }

	}

   private void writeRevisionStart(Element parent, int paraOffset, String author, int annoType) {
		Element revisionElem = parent.addElement(new QName("修订开始_421F", docNamespace));

		// The counter is incremented first, so the first revision gets number 1. The revision id
		// and its info reference share that same number.
		String id = ColorUtil.buildId("xd", ++currentLevel);
		revisionElem.addAttribute("标识符_4220", id);

		String revType = null;
		// 2 is written as delete and 12 as format. Every other type, including unknown ones, is
		// written as insert.
		if (annoType == 2)
			revType = "delete";
		else if (annoType == 12)
			revType = "format";
		else
			revType = "insert";
		revisionElem.addAttribute("类型_4221", revType);

		String refId = ColorUtil.buildId("rev", currentLevel);
		revisionElem.addAttribute("修订信息引用_4222", refId);

		// The info entry is keyed by the same refId that the element points to.
		addRevisionInfo(refId, paraOffset, author);
	}

   private void writeRevisionEnd(Element parent, long posOCP) {
	   try {
		   // a matched entry is removed from the lists, so the index only advances on a miss
		   int i = 0;
		   if (hasInserts) {
			   i = 0;
			   while (i < insertIds.size()) {
				   if (insertIds.get(i).longValue() == posOCP) {
					   writeRangeStart(parent, endTags.get(i),
							   insertAuthors.get(i),
							   UofConstants.annotationTypes[0]);
					   removeItemAt(0, i, true);
					   continue;
				   }
				   i++;
			   }

			   i = 0;
			   while (i < deleteIds.size()) {
				   if (deleteIds.get(i).longValue() == posOCP) {
					   writeRangeEnd(parent, false, deleteAuthors.get(i));
					   removeItemAt(0, i, false);
					   // The insert group stays active until its delete list is empty; entries
					   // left only in insertIds do not keep it active.
					   if (deleteIds.size() == 0)
						   hasInserts = false;
					   continue;
				   }
				   i++;
			   }
		   }
		   if (groupPending) {
			   i = 0;
			   while (i < bookmarkOffsets.size()) {
				   if (bookmarkOffsets.get(i).longValue() == posOCP) {
					   writeRangeEnd(parent, false, commentRefIds.get(i));
					   removeItemAt(1, i, false);
					   // The group flag clears only when the bookmark list empties, whatever is
					   // left in annotationOffsets.
					   if (bookmarkOffsets.size() == 0)
						   groupPending = false;
					   continue;
				   }
				   i++;
			   }
			   i = 0;
			   while (i < annotationOffsets.size()) {
				   if (annotationOffsets.get(i).longValue() == posOCP) {
					   writeRangeStart(parent, commentRefs.get(i), null,
							   UofConstants.annotationTypes[1]);
					   removeItemAt(1, i, true);
					   continue;
				   }
				   i++;
			   }
		   }
		   if (formatPending) {
			   i = 0;
			   while (i < blockEnds.size()) {
				   if (posOCP == blockEnds.get(i).longValue()) {
					   writeRangeEnd(parent, false, formatAuthors.get(i));
					   removeItemAt(2, i, false);
					   // The format flag clears only when blockEnds empties, whatever is left in
					   // blockStarts.
					   if (blockEnds.size() == 0)
						   formatPending = false;
					   continue;
				   }
				   i++;
			   }
			   i = 0;
			   while (i < blockStarts.size()) {
				   if (posOCP == blockStarts.get(i).longValue()) {
					   writeRangeStart(parent, formatDates.get(i), null,
							   UofConstants.annotationTypes[3]);
					   removeItemAt(2, i, true);
					   continue;
				   }
				   i++;
			   }
		   }
	   } catch (Exception e) { e.printStackTrace(); }
	}

   private void writeCellShading(Element rowPro, TextStyle cellAttr2) {
	   // Nothing is written without an attribute table or when the cell has no fill flag.
	   if(attributeStore == null)return;

	   if(!cellAttr2.hasTabs)return;
	   
	   // A fill index of 0 is written as an automatic color rather than looked up.
	   if(cellAttr2.tabs == 0){
		   rowPro.addElement(new QName("填充_4134", docNamespace)).addElement(new QName("颜色_8004", colorNamespace)).addText("auto");
		   return;
	   }
	   
	   // A pattern is written only for a transparent fill whose effect index is 2, and only for
	   // pattern indexes 0 to 60.
	   if(FillAttrKit.isFillTransparent(this.attributeStore, 0x10000017, cellAttr2.tabs)
			   && FillAttrKit.getFillEffectIndex(this.attributeStore, 0x10000017, cellAttr2.tabs) == 2){
		   int fillTypeIndex = FillAttrKit.getFillTypeIndex(this.attributeStore, 0x10000017, cellAttr2.tabs);
		   if(fillTypeIndex<0 || fillTypeIndex>60) return;
		   
		   Element fillPro = rowPro.addElement(new QName("填充_4134", docNamespace));
		   Element texFill = fillPro.addElement(new QName("图案_800A", colorNamespace));
		   
		   String strType = ColorUtil.getPatternType(fillTypeIndex);
		   
		   if(strType!=null)texFill.addAttribute("类型_8008",strType);
		   
		   // Pattern index 0 gets only a background color.
		   if(fillTypeIndex > 0){
			   texFill.addAttribute("前景色_800B", ColorUtil.toColorString(
					   FillAttrKit.getFillColor(this.attributeStore, 0x10000017, cellAttr2.tabs)));
		   }
		   
		   texFill.addAttribute("背景色_800C", ColorUtil.toColorString(
				   FillAttrKit.getFillColor2(this.attributeStore, 0x10000017, cellAttr2.tabs)));
	   }
   }

   private void writeTableBorders(Element tableBody, TextStyle tableInfo, int lineValue, float lineWidth,
		   g lineColor, int lineslValue, float linesWidth, g linesColor) {

	   Element tableProperties = tableBody.addElement(new QName("文字表边框_4227", docNamespace));

	   //left
	   if(tableInfo.hasFlagTwo && tableInfo.flagTwoIndex!=-1)
			writeLineStyle(	
					tableProperties.addElement(new QName("左_C613",
							borderNamespace)), tableInfo.flagTwoIndex,
					tableInfo.flagTwoColor, tableInfo.flagTwoRatio);
	   //top
	   if(tableInfo.hasFlagOne && tableInfo.flagOneIndex!=-1)
		   writeLineStyle(
				   tableProperties.addElement(new QName("上_C614",
						   borderNamespace)), tableInfo.flagOneIndex,
						   tableInfo.flagOneColor, tableInfo.flagOneRatio);
	   //right
	   if(tableInfo.hasFlagThree && tableInfo.flagThreeIndex!=-1)
		   writeLineStyle(
				   tableProperties.addElement(new QName("右_C615",
						   borderNamespace)), tableInfo.flagThreeIndex, 
						   tableInfo.flagThreeColor, tableInfo.flagThreeRatio);
	   //bottom
	   if(tableInfo.hasFlagFour && tableInfo.flagFourIndex!=-1)
		   writeLineStyle(
				   tableProperties.addElement(new QName("下_C616",
						   borderNamespace)), tableInfo.flagFourIndex, 
						   tableInfo.flagFourColor, tableInfo.flagFourRatio);
	   
	   //不去判断有没有值，只要上了就得导出一条
	   if(lineValue != -2)
		   writeLineStyle(
				   tableProperties.addElement(new QName("内部横线_C619",
						   borderNamespace)), lineValue,
						   	lineColor, lineWidth);

	   // Inner lines are skipped only for -2, so any other value, even -1, writes a line.
	   if(lineslValue != -2)
		   writeLineStyle(
				   tableProperties.addElement(new QName("内部竖线_C61A",
						   borderNamespace)), lineslValue,
						   	linesColor, linesWidth);
   }

   /**
    * Each side uses the cell's own border first, where -1 means no cell border. Otherwise it uses
    * the table border on an outer edge, where -2 means none, or the inner line on an inner edge.
    */
   private void writeCellBorders(Element rowPro, TextStyle cellAttr1,
		   TextStyle tableAttr, int topborder, int leftborder, int rowAdd,
		   int colAdd, int rowLimit, int colLimit, boolean bMerge, int lineValue, float lineWidth,
		   g lineColor, int lineslValue, float linesWidth, g linesColor) {
	   Element cellBorders = rowPro.addElement(new QName("边框_4133",
			   docNamespace));
	   
	   //left
	   if (cellAttr1.hasFlagTwo && cellAttr1.flagTwoIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("左_C613", borderNamespace)),
				   cellAttr1.flagTwoIndex, cellAttr1.flagTwoColor, cellAttr1.flagTwoRatio );

	   } else if (leftborder == 0 && !bMerge) {
		   if(tableAttr.hasFlagTwo && tableAttr.flagTwoIndex!=-2)
			   writeLineStyle(
					   cellBorders.addElement(new QName("左_C613",
							   borderNamespace)), tableAttr.flagTwoIndex,
							   tableAttr.flagTwoColor, tableAttr.flagTwoRatio );
	   }else{
		   if(lineslValue != -2)
			   writeLineStyle(
					   	cellBorders.addElement(new QName("左_C613",
					   		borderNamespace)), lineslValue,
					   			linesColor, linesWidth);
	   }
	   
	   //top
	   if (cellAttr1.hasFlagOne && cellAttr1.flagOneIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("上_C614", borderNamespace)),
				   cellAttr1.flagOneIndex, cellAttr1.flagOneColor, cellAttr1.flagOneRatio);

	   } else if (topborder == 0 && !bMerge) {
		   if(tableAttr.hasFlagOne && tableAttr.flagOneIndex!=-2)
			   writeLineStyle(
				   cellBorders.addElement(new QName("上_C614",
						   borderNamespace)), tableAttr.flagOneIndex, 
						   	tableAttr.flagOneColor, tableAttr.flagOneRatio);
		   
	   }else{
		   if(lineValue != -2)
			   writeLineStyle(
					   	cellBorders.addElement(new QName("上_C614",
					   		borderNamespace)), lineValue,
					   			lineColor, lineWidth);
	   }
	   
	   //right
	   if (cellAttr1.hasFlagThree && cellAttr1.flagThreeIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("右_C615",
						   borderNamespace)), cellAttr1.flagThreeIndex, 
						   	cellAttr1.flagThreeColor, cellAttr1.flagThreeRatio);

	   } else if (colAdd != colLimit || bMerge) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("右_C615",
						   borderNamespace)), lineslValue, linesColor, linesWidth);

	   } else if (tableAttr.hasFlagThree && tableAttr.flagThreeIndex!=-2) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("右_C615",
						   borderNamespace)), tableAttr.flagThreeIndex, 
						   	tableAttr.flagThreeColor, tableAttr.flagThreeRatio);
	   }
	   
	   //bottom
	   if (cellAttr1.hasFlagFour && cellAttr1.flagFourIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("下_C616",
						   borderNamespace)), cellAttr1.flagFourIndex, 
						   cellAttr1.flagFourColor, cellAttr1.flagFourRatio);

	   } else if (rowAdd != rowLimit || bMerge) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("下_C616",
						   		borderNamespace)), lineValue,
						   			lineColor, lineWidth);
	   } else if (tableAttr.hasFlagFour && tableAttr.flagFourIndex!=-2) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("下_C616",
						   borderNamespace)), tableAttr.flagFourIndex, 
						   	tableAttr.flagFourColor, tableAttr.flagFourRatio);
	   }
	   
	   // Diagonals have no inner-line fallback: the cell value wins, then the table value.
	   if (cellAttr1.hasFlagFive && cellAttr1.flagFiveIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("对角线1_C617",
						   borderNamespace)), cellAttr1.flagFiveIndex, 
						   cellAttr1.flagFiveColor, cellAttr1.flagFiveRatio);

	   } else if (tableAttr.hasFlagFive && tableAttr.flagFiveIndex!=-2) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("对角线1_C617",
						   borderNamespace)), tableAttr.flagFiveIndex, 
						   tableAttr.flagFiveColor, tableAttr.flagFiveRatio);
	   }
	   
	   if (cellAttr1.hasFlagSix && cellAttr1.flagSixIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("对角线2_C618",
						   borderNamespace)), cellAttr1.flagSixIndex, 
						   cellAttr1.flagSixColor, cellAttr1.flagSixRatio);

	   } else if (tableAttr.hasFlagSix && tableAttr.flagSixIndex!=-2) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("对角线2_C618",
						   borderNamespace)), tableAttr.flagSixIndex, 
						   tableAttr.flagSixColor, tableAttr.flagSixRatio);
	   }
   }

   private void writeTableCell(Element rowData, DoorsRecord docInfo,
		   SheetView sheetView, int rowNum, int colNum, int rowAdd, int colAdd,
		   int rowLimit, int colLimit, TextStyle cellAttr1,
		   boolean bRelative, boolean bMerge, int[] margin, TextStyle cellAttr2 ,  int lineValue, float lineWidth,
		   g lineColor, int lineslValue, float linesWidth, g linesColor) throws IOException {
	   Element cell = rowData.addElement(new QName("单元格_41BE", docNamespace));
	   writeCellProperties(cell, sheetView, rowNum, colNum, rowAdd, colAdd, rowLimit, colLimit, cellAttr1, bRelative,
			   bMerge, margin, cellAttr2 , lineValue, lineWidth, lineColor, lineslValue, linesWidth, linesColor);
	   	Element content = cell;
	   	// Text is written only when the cell value is a CellRange and there is document data. Rows
	   	// from startRow for rowCount rows each become one paragraph, and a count of 0 writes none.
	   	Object obj=TableUtils.getCellValue(sheetView, rowNum, colNum);
	   	if(obj instanceof CellRange && docInfo!=null){
	   		CellRange range = (CellRange)obj;
	   		int count=range.getStartRow();
	   		int limit=count+range.getRowCount();
			while(count < limit)
			{
				writeParagraph(content, docInfo.getRowContent(count), docInfo.getRowOffset(count), null, null) ;
				count++;
			}
	   	}
   }

   
   private void writeShape(Element para, EditableObject obj) {
	   try{
	   if(obj!=null){
		   // Only modes 1 and 0 write a shape; other modes write nothing. Failures are logged and
		   // skipped.
		   if(exportMode == 1){
			   ((ShapeExporter)frameHelper).prepareShape(obj);
			   ((ShapeExporter)frameHelper).writeGroup(para, obj);
		   }else if(exportMode == 0){
			   ((CellShapeExporter)frameHelper).prepareShape(obj);
			   ((CellShapeExporter)frameHelper).writeGroup(para, obj);
		   }
	   }
	   }catch (Exception e){
		   	ShapeUtil.logException(e);
	   }
   }

   private void writeCellProperties(Element rowData, SheetView sheetView,
		   int rowNum, int colNum, int rowAdd, int colAdd, int rowLimit,
		   int colLimit, TextStyle cellAttr1, boolean bRelative, boolean bMerge,
		   int[] margin, TextStyle cellAttr2, int lineValue, float lineWidth,
		   g lineColor, int lineslValue, float linesWidth, g linesColor) {

	   try{
		   Element rowPro = rowData.addElement(new QName("单元格属性_41B7",
			docNamespace));

		   String attrVal = null;

		   int width = sheetView.getCellAttribute(rowNum, colNum, 16265);

		   // Integer.MAX_VALUE means no width is stored, so no width element is written.
		   if (width != Integer.MAX_VALUE && width > 0) {
			   Element cellWidth = rowPro.addElement(new QName("宽度_41A1", docNamespace));
			   String attrId = null;
			   if (!bRelative) {
				   int val = CellUtil.convertLength(width);
				   // Absolute widths are capped at 1584000, which is written as "1584.0".
				   if (val > 1584000)
					   val = 1584000;
				   attrId = "绝对值_41A2";
				   attrVal = Float.toString(val / 1000f);
			   } else {
				   attrId = "相对值_41A3";
				   // Relative widths are capped at 100000, which is written as "100.0".
				   if (width > 100000)
					   width = 100000;
				   attrVal = Float.toString(width / 1000f);
			   }
			   cellWidth.addAttribute(attrId, attrVal);
		   }

		   Element margins = rowPro.addElement(new QName("单元格边距_41A4", docNamespace));

		   int marginMode = sheetView.getCellAttribute(rowNum, colNum, 16267);
		   // Mode 0 takes the margins from the cell style. Any other mode reads the array as top,
		   // left, bottom, right at indexes 0 to 3.
		   if(marginMode == 0){
			   margins.addAttribute("左_C608", (cellAttr1.hasRotation ? Float
						.toString(CellUtil.convertLength(cellAttr1.rotation) /
										1000f) : "0"));
			   margins.addAttribute("上_C609", (cellAttr1.hasKerning ? Float
						.toString(CellUtil.convertLength(cellAttr1.kerning) /
										1000f) : "0"));
			   margins.addAttribute("右_C60A", (cellAttr1.hasScale ? Float
						.toString(CellUtil.convertLength(cellAttr1.scale) /
										1000f) : "0"));
			   margins.addAttribute("下_C60B", (cellAttr1.hasOffset ? Float
						.toString(CellUtil.convertLength(cellAttr1.offset) /
										1000f) : "0"));
		   }else{
			   if(margin!=null && margin.length>0){
			   		margins.addAttribute("左_C608", (Float.toString(margin[1] / 1000f)));
					margins.addAttribute("上_C609", (Float.toString(margin[0] / 1000f)));
					margins.addAttribute("右_C60A", (Float.toString(margin[3] / 1000f)));
					margins.addAttribute("下_C60B", (Float.toString(margin[2] / 1000f)));
						
	            	}
		   }
		   // Row and column are passed as topborder and leftborder, and row plus span and column
		   // plus span as rowAdd and colAdd. So the table's outer left and top borders apply only
		   // at row 0 or column 0, and right and bottom only when the span reaches rowLimit or
		   // colLimit.
		   writeCellBorders(rowPro, cellAttr1, cellAttr2, rowNum, colNum,
				rowNum + rowAdd, colNum + colAdd, rowLimit, colLimit, bMerge,
				lineValue, lineWidth, lineColor, lineslValue, linesWidth, linesColor);
		   writeCellShading(rowPro, cellAttr1);
		   int align = 0;
		   // The cell's own alignment wins over cellAttr2. An index outside the table, or no
		   // alignment at all, falls back to entry 0.
		   if(cellAttr1.hasVerticalAlign)
		   {
			   align = cellAttr1.verticalAlign;
			   if(align >= UofConstants.verticalAlignments.length || align < 0)
					align = 0;
		   }
		   else if(cellAttr2.hasVerticalAlign)
		   {
			   align = cellAttr2.verticalAlign;
			   if(align >= UofConstants.verticalAlignments.length || align < 0)
					align = 0;
		   }
		   rowPro.addElement(new QName("垂直对齐方式_41A5", docNamespace)).addText(
			   UofConstants.verticalAlignments[align]);
		   // A span of 1 or less writes no span element.
		   if (rowAdd > 1) {
			   rowPro.addElement(new QName("跨行_41A6", docNamespace)).addText(
				   Integer.toString(rowAdd));
		   }
		   if (colAdd > 1) {
			   rowPro.addElement(new QName("跨列_41A7", docNamespace)).addText(
				   Integer.toString(colAdd));
		   }
		   boolean wrap = cellAttr1.hasWrapText && cellAttr1.wrapText;
		   rowPro.addElement(new QName("是否自动换行_41A8", docNamespace)).addText(
			   Boolean.toString(wrap));

		   wrap = cellAttr1.hasFitText && cellAttr1.fitText;
		   rowPro.addElement(new QName("是否适应文字_41A9", docNamespace)).addText(
			   Boolean.toString(wrap));

		   // A direction is written only for codes 0 to 4, the range used to index the table.
		   if (cellAttr1.hasCharset && cellAttr1.charset >= 0 &&
				  cellAttr1.charset < 5) {
			   rowPro.addElement(new QName("文字排列方向_41AA", docNamespace)).addText(
				   UofConstants.textDirectionCodes[cellAttr1.charset]);
		   }
	   }catch(Exception e){
		   ShapeUtil.logException(e);
	   }
   }

   private void writeTabStops(Element paraBody, AttributeSet2 attr) {
		// Positions are cleared per paragraph. Within one paragraph they stop a cleared stop from
		// being written twice, but ordinary stops are not checked against them.
		tabPositions.clear();
		// The element is created detached and added to the paragraph only if at least one stop was
		// written.
		Element tabStops = DocumentHelper.createElement(new QName("制表位设置_418F",
				docNamespace));

		boolean hasTabsStop = false;

		float[] trackTabs = styleManager.getDeletedTabset(attr);
		if (trackTabs != null && trackTabs.length > 0) {
			int size = trackTabs.length;
			for (int i = 0; i < size; i++) {
				if (!tabPositions.contains(trackTabs[i])) {
					tabPositions.addElement(trackTabs[i]);
					Element singleTab = tabStops.addElement(new QName("制表位_4171",
							docNamespace));
					singleTab.addAttribute("位置_4172", Float
							.toString(trackTabs[i]));

					// Deleted stops carry the first alignment name, since no alignment is read for
					// them.
					singleTab.addAttribute("类型_4173",
							UofConstants.tabAlignments[0]);
					singleTab.addAttribute("取消制表位_4245", "true");
					hasTabsStop = true;
				}
			}
		}

		short[] tabs = styleManager.getTabset(attr);
		if (tabs != null) {
			int attnum = AttributeUtils.countAttrs(tabs);
			boolean flag = false;

			// tabs of the collected attributes that the paragraph no longer has are written as cleared
			short[] curTabs = styleManager.getTabset(attrCollector);
			if (curTabs != null) {
				int num = AttributeUtils.countAttrs(curTabs);
				for (int i = 0; i < num; i++) {
					float curTab = AttributeUtils.getFloatAttr(curTabs, i);

					// A collected stop counts as removed when no current stop has exactly the same
					// float position.
					flag = true;
					for (int j = 0; j < attnum; j++) {
						float tab = AttributeUtils.getFloatAttr(tabs, j);
						if (curTab == tab) {
							flag = false;
							break;
						}
					}

					if (flag && !tabPositions.contains(curTab)) {
						tabPositions.addElement(curTab);
						Element singleTab = tabStops.addElement(new QName("制表位_4171",
								docNamespace));
						singleTab.addAttribute("位置_4172", Float.toString(curTab));

						int x = AttributeTextBuilder.getTabAlign(curTabs, i);
						// An alignment outside the table falls back to the first entry.
						if(x>=0 && x < UofConstants.tabAlignments.length){
							singleTab.addAttribute("类型_4173", UofConstants.tabAlignments[x]);
						}else{
							singleTab.addAttribute("类型_4173", UofConstants.tabAlignments[0]);
						}
						
						String predefinitionType = ColorUtil.getLeaderName(AttributeTextBuilder.getTabLeader(curTabs, i));
						if (predefinitionType != null) {
							singleTab.addAttribute("前导符_4174", predefinitionType);
						}
						singleTab.addAttribute("取消制表位_4245", "true");
						hasTabsStop = true;
					}
				}
			}

			for (int i = 0; i < attnum; i++) {
				Element singleTab = tabStops.addElement(new QName("制表位_4171",
						docNamespace));
				singleTab.addAttribute("位置_4172", Float
						.toString(AttributeUtils.getFloatAttr(tabs, i)));
				int x = AttributeTextBuilder.getTabAlign(tabs, i);
				if(x>=0 && x < UofConstants.tabAlignments.length){
					singleTab.addAttribute("类型_4173", UofConstants.tabAlignments[x]);
				}else{
					singleTab.addAttribute("类型_4173", UofConstants.tabAlignments[0]);
				}

				String predefinitionType = ColorUtil.getLeaderName(AttributeTextBuilder.getTabLeader(tabs, i));
				if (predefinitionType != null) {
					singleTab.addAttribute("前导符_4174", predefinitionType);
				}
				hasTabsStop = true;
			}
		}

		if (hasTabsStop)
			paraBody.add(tabStops);
	}

   private void writeLinkField(Element content, AttributeSet2 attr,
		   int container, int fieldPart) {
		String refId;
		if (fieldPart == 0) {
			writeDomainStart(content, "link", false);
			Element content2 = addFieldCodeContainer(content);
			// The reference and state are consumed here, so each field start uses its entry
			// exactly once.
			refId = insertValues.elementAt(container);
			int state = fieldIds.get(container);
			insertValues.removeElementAt(container);
			fieldIds.removeAt(container);
			// field code with the entry name's backslashes doubled
			StringBuffer fullName=new StringBuffer("LINK Word.Document.8 \"");
			StringBuffer tRefName=new StringBuffer();
			int strlen=entryName.length();
			for(int i=0;i<strlen;i++){
				char c=entryName.charAt(i);
				if(c == '\\'){
					tRefName.append('\\');
				}
				tRefName.append(c);
			}
			// A state of 1 adds the \r switch; every other state adds \t.
			fullName.append(tRefName).append('\"').append(' ').append(refId).append(state==1?" \\a \\r":" \\a \\t");
			content2 = content2.addElement(new QName("句_419D", docNamespace));
			addTextElement(content2, fullName.toString());
		} else if (fieldPart == 1) {
			addFieldEnd(content);
			// Fields stay pending until every recorded end has been consumed.
			if (insertEnds.size() == 0)
				fieldPending = false;
		}
	}

   /**
    * A tag of 0 matches a field start and 1 matches a field end. With no matching id, or any other
    * tag, nothing is written.
    */
   private void removeRevision(Element revisionElem, AttributeSet2 attr,
		   long revId, int revTag) {
	   int size = 0, i = 0;
	   if (revTag == 0) {
		   size = insertStarts.size();
		   for (i = 0; i < size; i++) {
			   if (revId == insertStarts.elementAt(i).longValue()) {
				   // The position is removed before the field is written, and the same index is
				   // then used to take the entry from insertValues and fieldIds. The lists stay
				   // aligned only if they were filled in step.
				   insertStarts.removeElementAt(i);
				   writeLinkField(revisionElem, attr, i, 0);
				   return;
			   }
		   }
	   } else if (revTag == 1) {
		   size = insertEnds.size();
		   for (i = 0; i < size; i++) {
			   if (revId == insertEnds.elementAt(i).longValue()) {
				   insertEnds.removeElementAt(i);
				   writeLinkField(revisionElem, attr, i, 1);
				   return;
			   }
		   }
	   }
   }

}
