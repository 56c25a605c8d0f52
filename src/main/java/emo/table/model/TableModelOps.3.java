package emo.table.model;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.ViewBounds;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.ParagraphEditor;
import emo.style.BorderStyle;
import emo.style.TableDefaults;
import emo.style.TextStyle;
import emo.system.link.ClipItem;
import emo.table.model.copy.TableCopier;
import emo.table.model.copy.TableEditor;
import emo.table.model.undo.TableStructureEdit;
import app.shape.edit.LayoutHelper;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class TableModelOps {

    /**
     * 在指定位置插入一个表格。
     *
     * @param doc               文档
     * @param is_PargraphHead   插入位置与段落关系
     * @return  表格
     */
    public static TableModel insertTable(Document2 doc,
                                         long offset,
                                         AttributeSet2 tableAttr,
                                         TableDefaults tableModel,
                                         ViewBounds viewBounds,
                                         float documentWidth,
                                         boolean is_PargraphHead,
                                         Vector<CellRange> selection){

        TableModel tm = null;
        try {

            doc.writeLock();
            STAttrStyleManager asm = doc.getAttributeStyleManager();

            Paragraph p = (is_PargraphHead) ? doc.getParagraph(offset) : doc.getParagraph0(offset);
            Paragraph oldLeaf = doc.getLeaf(offset);

            int sheetID = TableUtils.addNewSheetId(doc);
            TableUtils.setupTableSheet(sheetID, doc);
            SheetView sv = TableUtils.getWorkSheet(doc, sheetID);
            sv.setRanges(selection);

            // 为选中的单元格区域设置属性
            TextStyle ts = new TextStyle();
            ts.hasIndentAttr = true;
            ts.indent = true;
            int rangeCount = selection.size();
            for (int i = 0; i < rangeCount; i++) {
                CellRange cr = selection.get(i);
                sv.getAttributes().addAttributes(sv,
                        cr.r0(), cr.c0(),
                        cr.r1(), cr.c1(), ts, 3073);
            }

            boolean b = offset != p.getStartOffset(doc);
            fillTableCells(sheetID, doc, tableModel, viewBounds,
                    offset + ((b) ? "\n\n" : "\n").length() - 1,
                    documentWidth, p.getAttributes(), oldLeaf.getAttributes());

            // 三种创建表格的方式
            if (tableModel != null) {
                tm = createTable(-1, offset, tableAttr, b, doc, sheetID, tableModel.getRows() - 1, tableModel.getColumns(), false);
                if (tableModel.getAutoFit() == 0) {
                    if (tableModel.getColumnWidth() > 0) {
                        tm.getTableAttr().setTableFlag((byte) 3);
                        TableUtils.refreshTable(tm);
                    } else
                        tm.getTableAttr().setTableFlag((byte) 4);
                } else {
                    if (tableModel.getAutoFit() == 1) {
                        tm.getTableAttr().setTableFlag((byte) 0);
                    } else if (tableModel.getAutoFit() == 2) {
                        tm.getTableAttr().setTableFlag((byte) 1);
                    }
                }
            } else {
                tm = createTableAt(offset, tableAttr, b, doc, sheetID, 0, 1, false);
                tm.getTableAttr().setTableFlag((byte) 3);
            }

            // 修订模式下为新表格记录插入修订
            if (doc.isTrackRevisions() && !ContentTypeUtil.isLineBoundary(doc, offset)) {
                SimpleAttributeSet attrSet = new SimpleAttributeSet();
                asm.setRevision(attrSet, ((WPDocument)doc).getRevisionTracker().createRevision(
                        false
                        , null
                        , AppSettings.getUserName()
                        , 1
                        , Calendar.getInstance().getTimeInMillis()));
                ((WPDocument) doc).applyRevisionAttr(tm.getStartOffset(),
                        tm.getEndOffset() - tm.getStartOffset(), attrSet);
            }

            asm.setShareCountSave(true);
            asm.resetAttrMemory();
        } finally {
            doc.writeUnlock();
        }
        return tm;
    }

	/**合并表格，
	 * @param doc，文档
	 * @param table1，表格1 
	 * @param table2，表格2
	 * @return，合并后的表格。*/
	public static TableModel mergeTables(Document2 doc, TableModel table1, TableModel table2) {
        long startOfTable1 = table1.getStartOffset();
        ChangeEvent evt = new ChangeEvent(doc, startOfTable1, 1, 1, 0);

        // 保存表格1的 others 数据
        short[] sur = ((FTModel)table1).getOthers();
        short[] oldPosition = sur!=null ? sur.clone() : sur;
        // 获取合并前两个表格范围内的表格
        TableModel[] old1 = TableUtils.getTablesInRange(doc, table1.getStartOffset(), table1.getEndOffset());
        TableModel[] old2 = TableUtils.getTablesInRange(doc, table2.getStartOffset(), table2.getEndOffset());
        // 获取两个表格的行范围
        int[][] frag1 = buildRowRanges(table1);
        int[][] frag2 = buildRowRanges(table2);
        TableModel table;
        try {
        	doc.writeLock();
            // 保存两张表的内容
        	Object[][] cellValues1 = collectCellValues(doc, table1, frag1);
        	Object[][] cellValues2 = collectCellValues(doc, table2, frag2);
        	// 保存两张表的格式
        	BorderStyle[][] cellData1 = getCellData(doc, table1, frag1);
        	BorderStyle[][] cellData2 = getCellData(doc, table2, frag2);
        	int[][] is1 = getColumnIndexes(doc, table1, frag1);
        	int[][] is2 = getColumnIndexes(doc, table2, frag2);
        	// 获得表格风格
            BorderStyle tableBorderStyle = table1.getTableAttr().getBorderStyle();
            // 获得表格行属性
            CellAttribute[] rowAttr = collectSheetRows(doc, table1, table2);
        	
        	// 设置表格列宽
            float table1Width = table1.getTableAttr().getWidth();
            float table2Width = table2.getTableAttr().getWidth();
        	boolean widthFlag = ((table1Width - table2Width) < 1);
        	float[] cellPos1 = computeColumnWidths(table1, table1Width, widthFlag);
        	float[] cellPos2 = computeColumnWidths(table2, table2Width, widthFlag);
        	// 计算两个表格每个单元格所占的范围
        	float[][] cell1Range = computeCellBounds(doc, table1, cellPos1, frag1);
        	float[][] cell2Range = computeCellBounds(doc, table2, cellPos2, frag2);
        	// 单元格范围不满足条件时不合并
        	if(!allSpansAtLeastTwo(cell1Range) || !allSpansAtLeastTwo(cell2Range)){
        		table = table2;
        		return table2;
        	}
        	// 获得合并后表格的列位置
        	float[] cellPos = mergeSortedCoords(cellPos1, cellPos2);
        	// 记录合并的第一个表格开始偏移量
        	long offset1 = table1.getStartOffset();
        	// 两个表格共同所在的元素
            Paragraph p = ElementTreeUtil.commonElementOfRange(doc, offset1, table2.getEndOffset() - offset1);
        	// 合并的第一个表格在父元素中的位置
            long index = p.getChildIndex(doc, startOfTable1);
            Paragraph[][] paras = createParagraphMarkers(doc, p, offset1);
        	table = buildMergedTable(doc, p, paras, table1, table2, cellPos.length);
        	// 更新表格列宽
            int length = cellPos.length;
            for(int i = 1; i < length; i++){
            	table.setColumnWidthForGrid(i - 1, cellPos[i] - cellPos[i - 1]);
            }
            table.setColumnWidthForGrid(length - 1, 12);
        	// 获得表格表号
            int index1 = table1.getSheetID(), index2 = table2.getSheetID(),
            		index3 = table.getSheetID();
            SheetView sv1 = TableUtils.getWorkSheet(doc, index1),
            		sv2 = TableUtils.getWorkSheet(doc, index2),
            		sv3 = TableUtils.getWorkSheet(doc, index3);
            Object[] loadStyleData = sv1.getRecord().getObjects(203);
            if (loadStyleData != null) {
            	sv3.getRecord().setObjects(203, loadStyleData.clone());
            }
            // 设置表格Sheet页面格式
            setSheetStyle(doc, index3, copyRowAttributes(doc, index1));
        	// 设置表格单元格大小
            applyCellSizes(doc, table, cellPos, cell1Range, cell2Range);
    		// 还原两个表格的内容到新行
            restoreRowData(doc, table, cellValues1, cellValues2, cellData1, cellData2, is1, is2, sv1,sv2);
            // 更新表格行属性
            setRowAttributes(doc, table, rowAttr);
            cutCellsBetween(doc, table, (DocumentEvent) null, (DocumentEvent) null, false);
        	// 若不启用 undo/redo 则不需要处理
        	if (doc.getUndoFlag()) {
                DoorsRecord sheet = p.getSheet(doc);
        		Paragraph[][] cell = new Paragraph[2][];
				for (int i=0; i < 2; i++) {
					int rowIndex = (int)index + i;
					int paraCount = AuxSheetUtil.createEnum(sheet, rowIndex);
					cell[i] = new Paragraph[paraCount];
					for (int j=0; j < paraCount; j++) {
						cell[i][j] = (Paragraph) AuxSheetUtil.getAuxElement(sheet, rowIndex, j);
					}
				}
                doc.fireUndoableEditUpdate(
                		new TableStructureEdit(doc, table1, table2, table,
                				offset1, p, (int)index, cell, paras,old1,old2));
            }
            
            // 更新表格
            TableUtils.refreshTables(doc, old1);
            TableUtils.refreshTables(doc, old2);
            ParagraphEditor.insertComposeElement(offset1, p, (int)index, paras, 2, evt);
            // 重新布局
            doc.addHandler(17, new Layout2(doc));
            setAttrMemory(doc, table);
            TableUtils.refreshTable(table);
			TableUtils.applyTableWidth(table, table.getWidth());
        	// 设置为合并前表格1的风格
        	table.getTableAttr().setTableStyle(tableBorderStyle);
        	// 设置表格位置
        	if(table.isSurrounded()){
                 ((FTModel) table).setOthers(oldPosition);
        	}
            clearCellContents(doc, table);
        	TableUtils.registerTable(doc, table);
        	// 触发插入事件
            ((WPDocument) doc).fireInsertUpdate(evt);
            doc.getAttributeStyleManager().resetAttrMemory();
        } finally {
			doc.writeUnlock();
		}
        return table;
    }
	
	/**构造合并后的表格
	 * @param doc，文档
	 * @param p，父段落
	 * @param paras，段落信息
	 * @param old1，合并前表格1
	 * @param old2，合并前表格2
	 * @param cols，合并后的表格列数
	 * @return，合并后的表格。*/
	private static TableModel buildMergedTable(Document2 doc, Paragraph p,
            Paragraph[][] paras, TableModel old1, TableModel old2, int cols) {
        long offset = old1.getStartOffset();
		int rows = old1.getChildrenCount() + old2.getChildrenCount();
		TableModel result = createTableBlock(doc, offset, rows, 
				cols, paras, old1.getElement().getAttributes());
		RowElement[] rowel= new RowElement[rows];
		int count1 = old1.getChildrenCount();
		int count2 = old2.getChildrenCount();
		for (int i=0; i<count1; i++) {
			RowElement rowe = old1.getRow(i);
			rowel[i] = copyRowGroup(rowe, result);
		}
		for (int i=0; i<count2; i++) {
			RowElement rowe = old2.getRow(i);
			int row = count1+i;
			rowel[row] = copyRowGroup(rowe, result);
		}
		result.replace(doc, 0, 0, rowel, false);
		// 调整旧表格合并后的行范围
		for (int i=count1; i<rows; i++) {
			RowElement rowe = result.getRow(i);
			int count = rowe.getChildrenCount();
			for (int j=0; j<count; j++) {
				ElementContainer ec = rowe.getCellAt(j);
				CellRange range = ec.getRange();
				ec.setRange(new CellRange(range.getStartRow()+count1,
						range.getStartColumn(),
						range.getEndRow()+count1, range.getEndColumn()));
			}
		}
		return result;
	}
	
    /**把一个表格从指定偏移量处打散。
     */
    public static TableModel splitTableAt(STWord word, TableModel table, long offset) {
    	return splitTableAt(word, table, offset, false);
    }

    /**把一个表格从指定偏移量处打散。
     */
    private static TableModel splitTableAt(STWord word, TableModel table, long offset,
            boolean paste) {
    	Document2 doc = word.getDocument();
    	Paragraph p = doc.getParagraph0(offset);
    	if(p ==null){
    		return table;
    	}
    	if(offset == table.getStartOffset() || p.getStartOffset(doc) == table.getEndOffset()){
    		return table;
    	}
        int b = table.getEndRow(), s = table.getStartRow();
        int ra = b - s + 1;
        long[] olds = new long[(ra + 1) * 2];
        olds[0] = ra;
        olds[1] = 0;
        for (int i = 0; i < ra; i++) {
            RowElement row = table.getRow(i + s);
            olds[(i + 1) * 2] = row.getStartOffset();
            olds[(i + 1) * 2 + 1] = row.getEndOffset();
        }
        ClipItem ci = TableCopier.copySelection(olds, doc, null);
        boolean inTable = TableUtils.getTableContaining(offset, doc) != null;
        p = (inTable) ? doc.getParagraph(offset) : doc.getParagraph0(offset);
        removeRange(table);

        offset = p.getStartOffset(doc);
        TableEditor copier = TableCopier.createHandler(ci);
        copier.setSuspended(true);
        TableModel tabled = (inTable || paste) ? copier.applyEdit(p.getAttributes(), new long[]{offset, offset}, doc, word)
                : copier.pasteRange(p.getAttributes(), new long[]{offset, offset}, doc, word);
        return tabled;
    }

    /**扩展一个表格到指定范围。
     * @param offset，开始偏移量。
     */
    public static TableModel extendTableAt(STWord word, TableModel table, long offset,
            boolean paste, boolean strict) {
    	return extendTableAt(word, table, offset, paste, strict, false);
    }
    
    /**扩展一个表格到指定范围。
     * @param offset，开始偏移量。
     */
    public static TableModel extendTableAt(STWord word, TableModel table, long offset,
            boolean paste, boolean strict, boolean keepOld) {
        Document2 doc = word.getDocument();
        Paragraph p = doc.getParagraph(offset);
        if( p== null){
        	return table;
        }
        boolean inTable = TableUtils.getTableContaining(table.getEndOffset(), doc)!=null;
        if (strict
				&& ((offset == table.getStartOffset()) || 
						((p.getStartOffset(doc) == table.getEndOffset()) && !inTable ))) {
			if (!keepOld) {
				return table;
			}
		}
		if (TableUtils.getTableContaining(offset, doc) != null 
				&& TableUtils.isTableCellAt(table, offset, doc)) {
			return table;
		}
		if (doc.existHandler(1)
				&& (((LinkRangeHandler)doc.getHandler(1)).isInsideLinkEnd(offset)
						|| ((LinkRangeHandler)doc.getHandler(1)).isInLinkRange(offset))) {
			return table;
		}
		boolean e = TableUtils.getTableContaining(offset, doc) != null;
		p = (e) ? doc.getParagraph(offset) : doc.getParagraph0(offset);
		long start = p.getStartOffset(doc);
		if (paste && doc.existHandler(1)
				&& (((LinkRangeHandler)doc.getHandler(1)).isInsideLinkEnd(start)
						|| ((LinkRangeHandler)doc.getHandler(1)).isInLinkRange(start))) {
			return table;
		}
        int b = table.getEndRow(), s = table.getStartRow();
        int ra = b - s + 1;
        long[] olds = new long[(ra + 1) * 2];
        olds[0] = ra;
        olds[1] = 0;
        for (int i = 0; i < ra; i++) {
            RowElement row = table.getRow(i + s);
            olds[(i + 1) * 2] = row.getStartOffset();
            olds[(i + 1) * 2 + 1] = row.getEndOffset();
        }
        ClipItem ci = TableCopier.copySelection(olds, doc, null);
        if (!keepOld) {
        	removeRange(table);
		}
        if (paste) {
			start = p.getStartOffset(doc);
			return TableCopier.createHandler(ci).applyEdit(p.getAttributes(),
					new long[] { start, start }, doc, null);
        }
        return TableCopier.createHandler(ci).applyEdit(p.getAttributes(),
				new long[] { offset, offset }, doc, word);
    }

	/**创建特殊的文档变化事件。
	 * @param document，文档
	 * @param offset，变化的起始偏移量。
	 * @param length，变化数据的长度。
	 * @param type，变化类型。
	 * @return，文档变化事件。*/
	protected static DocumentEvent createSpecialEvent2(Document2 document, long offset, long length, int type){
		if (length < 1) length = 1;
		if (offset < 0) offset = 0;
		return ((WPDocument) document).createSpecialEvent(document, offset, length, type, 0);
	}

	/**把一个复合元素插入到指定的偏移处。
	 */
	protected static ComposeElement insertComposeElement(DoorsRecord sheet,
			Document2 document, long offset) {
		Paragraph np = WpTextUtils.createTextParagraph(document, null,
				new char[] {});
		ComposeElement ce = (ComposeElement) ElementFactory
				.createElementWithSheetAndSize(document, sheet,
						(short) 10000);
		int index = ce.getStartParaRow(document);
		AuxSheetUtil
				.setElementAt(document, sheet, index, 0, WpTextUtils
						.createRangeParagraph(document, null, offset, offset
								+ 1L));
		AuxSheetUtil.setElementAt(document, sheet, index, 1, np);
		return ce;
	}

	protected static ComposeElement insertStyledComposeElement(
			DoorsRecord sheet, Document2 document, long offset, int basedStyle) {
		Paragraph np = WpTextUtils.createTextParagraph(document, null,
				new char[] {});
		ComposeElement ce = (ComposeElement) ElementFactory
				.createElementWithSheetAndSize(document, sheet,
						(short) 10000);
		int index = ce.getStartParaRow(document);
		SimpleAttributeSet sas = new SimpleAttributeSet();
		STAttrStyleManager asm = document.getAttributeStyleManager();
		asm.setBasedStyle(sas, basedStyle);
		asm.setHideBulletNumber(sas, true);
		asm.setParaSpecialIndentValue(sas, 0);
		AuxSheetUtil
				.setElementAt(document, sheet, index, 0, WpTextUtils
						.createRangeParagraph(document, sas, offset, offset
								+ 1L));
		AuxSheetUtil.setElementAt(document, sheet, index, 1, np);
		return ce;
	}

    /**利用属性创建一个复合元素并插入到指定的位置。
     * @param sheet，工作簿。
     * @param document，文档。
     * @param offset，标记段落的插入点。
     * @param auxAttributes，携带属性的标记段落属性集。
     * @param paraAttrs，文档段落属性集。
     */
    public static ComposeElement insertComposeElementWithAttrs(
			DoorsRecord sheet, Document2 document, long offset,
			AttributeSet2 auxAttributes, AttributeSet2 paraAttrs) {
		LayoutHelper.getInstance().applyLayout(paraAttrs, document);
		SimpleAttributeSet saas = null;
		STAttrStyleManager asm = document.getAttributeStyleManager();
		if (auxAttributes != null) {
			saas = new SimpleAttributeSet(auxAttributes, document);
			asm.setParaWorkTable(saas, Integer.MIN_VALUE);
			asm.setParaSpecialType(saas, Integer.MIN_VALUE);
			asm.setNeedRaoPai(saas, false);
			AttributeTextBuilder
					.setAttributeFlag(
							saas,
							16362,
							Integer.MIN_VALUE);
		}
		Paragraph np = WpTextUtils
				.createTextParagraph(document, paraAttrs, new char[] {});
		ComposeElement ce = (ComposeElement) ElementFactory
				.createElementWithSheetAndSize(document, sheet,
						(short) 10000);
		int index = ce.getStartParaRow(document);
		Paragraph cp = WpTextUtils.createRangeParagraph(document, saas, offset,
				offset + 1L);
		int setIndex = asm.addAttrToElement(cp, null, saas);
		cp.setAttrsID(setIndex, document);
		asm.resetAttrMemory();
		AuxSheetUtil.setElementAt(document, sheet, index, 0, cp);
		AuxSheetUtil.setElementAt(document, sheet, index, 1, np);
		return ce;
	}

	/**获得某单元格的单元格值。
	 * @param document，文档。
	 * @param sheetID，表格编号。
	 * @param rowIndex，行索引。
	 * @param columnIndex，列索引。
	 * @return，单元格的单元格值。*/
	protected static Object getCellValue(Document2 document, int sheetID, int rowIndex, int columnIndex){
		SheetView sv_Table = TableUtils.getWorkSheet(document, sheetID);
		Object result = TableUtils.getCellValue(sv_Table, rowIndex, columnIndex);
		return result;
	}

	/**获得一个表格包含的文本内容
	 */
	public static String getTableText(TableModel table, DoorsDocument document) {
		int rowStart = table.getStartRow();
		int rowEnd = table.getEndRow();
		int columnStart = table.getStartCol();
		int columnEnd = table.getEndCol() - 1;
		SheetView sheet = (SheetView)document.getSheetById(table.getSheetID());
		DoorsRecord rec = sheet.getRecord();
		DoorsRecord rec1 = document.resolveRecord(rec.getOwner().getId());
		String text = "";
		for (; rowStart <= rowEnd; rowStart++) {
			for (int column = columnStart; column <= columnEnd; column++) {
				Object value = TableUtils.getCellValue(sheet, rowStart, column);
				if (value != null) {
					if (value instanceof ComposeElement) {
						ComposeElement ce = (ComposeElement) value;
						int startRow = ce.getStartParaRow(null);
						int endRow = ce.getEndParaRow(null);
						for(; startRow < endRow; startRow++) {
							TextRangeElement tre = (TextRangeElement)AuxSheetUtil.getAuxElement(rec, startRow, 0);
	    					int index = tre.getOtherAttr();
	    		            int i = PackedTable.lookup(index, 16048);
	    		            // 嵌套表格
	    		            TableModel tm = (TableModel)rec1.getObject(89, i);
	    		            if (tm != null) {
	    		            	text = text.concat(getTableText(tm, document));
	    		            } else {
		    					int rangeCount = AuxSheetUtil.getChildCount(rec, startRow);
								for (int j = 0; j < rangeCount; j++) {
									Object childEle = AuxSheetUtil
											.getAuxElement(rec, startRow, j + 1);
									if (childEle instanceof TextLeafElement) {
										text = text.concat(((TextLeafElement) childEle)
												.getText());
									}
								}
	    		            }
	    	            }
					}
				}
				if (column == columnEnd) {
					if (text.length() > 0) {
						if (text.endsWith("\r")) {
							text = text.substring(0, text.length()-1) + "\n";
						}
					}
				}
			}
		}
		return text;
	}

	/**
	 * 获取表格底下所有段落（包含嵌套表格）
	 */
	public static ArrayList<Paragraph> collectParagraphs(FTModel table, Document2 doc){
		ArrayList<Paragraph> ret = new ArrayList<Paragraph>();
		collectComposeElements(table, doc, ret);
		return ret;
	}

	/**
	 * 将表格的列宽与行高按比例缩放
	 * @param rateW 列宽的缩放比例
	 * @param rateH 行高的缩放比例
	 */
	public static void scaleTable(float rateW, float rateH, float[] nodesX, float[] nodesY, TableModel table, float rotate){
		table.getTableAttr().setTableFlag((byte) 3);
		int i = 0;
		for (i = 0; i < nodesX.length; i++){
			float x = nodesX[i];
		}
		if (rateW == 1 && rateH == 1){
			return;
		}
		for (i = 0; i < nodesX.length; i++){
			table.setColumnWidthForGrid(i,
					table.getColumnWidthForGrid(i) * rateW);
		}
		for (i = 0; i < nodesY.length; i++){
			table.setRowHeightForGrid(i, nodesY[i] * rateH);
		}
		resetLayout(table, rotate);
		TableUtils.applyTableWidth(table, rotate);
		refreshCells(table);
	}

}
