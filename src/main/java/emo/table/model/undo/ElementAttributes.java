/*
 * Undoable edit that moves the paragraph rows of a table's cells into and out of the element that
 * contains the table. The constructor snapshots one row of two paragraphs (edgeRuns) from the
 * element's sheet. For operation 2, undo captures the rows between the two offsets, puts edgeRuns
 * back in their place, shares the captured rows among the cells by mergeMap and registers the
 * table. Redo splices every cell row back over the single row at startOffset and unregisters the
 * table. For operation 1, undo flattens the cell rows into the containing element, and the offsets
 * and extendLast it leaves behind decide what redo writes back.
 */
package emo.table.model.undo;

import emo.simpletext.model.ComposeElement;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetTagUtil;
import emo.wp.model.WpTextUtils;
import emo.simpletext.model.edit.AbstractEdit;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.TextLeafElement;
import emo.table.model.TableModelOps;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.lookup.PackedTable;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.AttributeSet2;
import app.table.model.TableModel;
import app.table.model.RowElement;
import app.doors.DoorsRecord;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Operation 1 and operation 2 are separate paths in both undo and redo; every path holds the
 * document write lock and releases it in a finally block.
 */
public class ElementAttributes extends AbstractEdit
{
	private Document2 document;
	private ComposeElement element;
	private TableModel table,parentTable;
	private long startOffset,endOffset;
	private int column;
	private int rowIndex;
	private int span;
	/**
	 * mergeMap[i][j] holds a {start, end} pair for the cell at row i, column j; end - start is the
	 * number of captured rows the cell receives, and -1 in either slot skips the cell.
	 */
	private int[][][] mergeMap;
	private int attrIndex;
	/**
	 * Only the values 1 and 2 select work in undo and redo; any other value makes both methods
	 * return true without changing the document.
	 */
	private int operation;
	private boolean trimLast;
	private Paragraph[][] rows;
	/**
	 * Set by operation-1 undo when startOffset had to be moved back to the table start;
	 * operation-1 redo then copies one extra row.
	 */
	private boolean extendLast;
	/**
	 * One row of two paragraphs: positions 0 and 1 of a sheet row. Operation-2 undo inserts it as
	 * the single replacement row.
	 */
	private Paragraph[][] edgeRuns = (Paragraph[][])Array.newInstance(Paragraph.class,1,2);
	
	public ElementAttributes(Document2 document, Paragraph element,
							 TableModel table, long startOffset, long endOffset, int column,
							 int rowIndex, int span, int[][][] mergeMap, int attrIndex, int operation) {
		

        ComposeElement ce = (ComposeElement) element;
        DoorsRecord sheet = ce.getSheet();
        // The row read here is the one numbered by `column`, not by rowIndex; redo operation 2
        // overwrites both slots later from the row at startOffset.
        edgeRuns[0][0] = AuxSheetUtil.getParagraph(sheet, column, 0);
        edgeRuns[0][1] = AuxSheetUtil.getParagraph(sheet, column, 1);
		
		this.document = document;
		this.element=(ComposeElement) element;
		this.table = table;
		// A null parent means the table sits directly under the root element; each path uses this
		// to choose where to look for the containing element.
		this.parentTable = (TableModel)table.getParent();
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.column = column;
		this.rowIndex = rowIndex;
		this.span = span;
		this.mergeMap = mergeMap;
		this.attrIndex = attrIndex;
		this.operation = operation;
	}
	
	/**
	 * Nothing is held that needs releasing.
	 */
	@Override
	public void die() {}

	@Override
	public boolean undo() {
		// Returns false only when canUndo refuses; every handled operation returns true once its
		// block has run.
		if(canUndo()) {
			switch(operation){
				case 1 :{
					document.writeLock();
					try{
						long tableStart = table.getStartOffset();
						long tableEnd = table.getEndOffset();
						// 起点落在表格内部时从表格开头算起
						if (startOffset > tableStart && startOffset < tableEnd) {
							// startOffset stays changed after this undo, so a later redo of
							// operation 1 starts from the table start as well.
							startOffset = tableStart;
							extendLast = true;
						}
						// endOffset is always reset to the table end, whether or not the start
						// moved.
						endOffset = tableEnd;
						// The containing element is looked up again on each call instead of
						// reusing the constructor's, because earlier edits may have replaced it.
						if(parentTable == null) {
							element = (ComposeElement) WpTextUtils.getRootElement(document, startOffset);
						} else {
							element = (ComposeElement) parentTable.getCell(startOffset, document).getValue();
						}
						int startIndex = (int)element.getChildIndex(document,startOffset);
						element.getChildIndex(document,endOffset);
						
						ChangeEvent ce = new ChangeEvent(document,startOffset,1L,1,0);
						
						// attrIndex is recomputed from the table element's attributes, and that
						// slot of aux value 89 is cleared; operation-2 undo later writes the table
						// back into the same slot.
						attrIndex = PackedTable.lookup(table.getElement().getOtherAttr(), 16048);
						AuxSheetUtil.setAuxValue(document,document.getAuxSheet(),89,attrIndex,null);
						
						//对表格对象进行修改
						TableUtils.getTableList((Document2)document).remove(table);
						
						// Sheet record that holds the cells' paragraph rows, read by row and cell
						// position.
						DoorsRecord t = TableUtils.getSheetRecord(table.getSheetID(), document);
						
						// Gathers every paragraph row of every non-empty cell, row by row and then
						// column by column, so the splice below sees them in reading order.
						ArrayList allRows = new ArrayList();
						int rowCount = table.getChildrenCount();
						for (int i = 0; i<rowCount;i++){
							RowElement row = table.getRow(i);
							int columnCount = row.getChildrenCount();
							for (int j = 0; j<columnCount;j++){
								Object value = row.getCell(j).getValue();
								if(value != null) {
									ComposeElement cpe = (ComposeElement) value;
				                        int startParaRow = cpe.getStartParaRow(document);
				                        int endParaRow = cpe.getEndParaRow(document);
				                        // 末段只剩段落标记时不计入
				                        if ((endParaRow - startParaRow) >= 2) {

			                                
			                                // r and rn are the last two rows of the cell; for a
			                                // cell whose rows run from 4 to 7, r is row 5 and rn
			                                // is row 6, and if trimLast is set, row 5 ends with a
			                                // trailing cell and row 6 spans one position, then the
			                                // loop below stops before row 6.
			                                TextRangeElement r = (TextRangeElement)AuxSheetUtil.getCell(t, endParaRow - 2, 0);
			                                TextRangeElement rn = (TextRangeElement)AuxSheetUtil.getCell(t, endParaRow - 1, 0);
			                                
			                                TextLeafElement cd = (TextLeafElement)AuxSheetUtil.getCell(
			                                		t, endParaRow - 2,
			                                		AuxSheetUtil.getCellCount(t, endParaRow - 2) - 1);
			                                        
			                                if (trimLast && TableModelOps.isTrailingCell(document, r, cd) && (rn.getEndPos() - rn.getStartPos()) == 1) {
			                                    endParaRow--;
			                                }
			                            }
				                        
			                            for (int s = startParaRow; s < endParaRow; s++) {
			                            	int rCount= AuxSheetUtil.getCellCount(t, s);
				                            Paragraph[] elems = new Paragraph[rCount];
				                            for (int n=0; n<rCount; n++)
				                            	elems[n] = (Paragraph)AuxSheetUtil.getCell(t, s, n);
				                            allRows.add(elems);
			                            }
								}
							}
						}
								
						// The ArrayList holds Paragraph[] rows and is copied into a jagged array
						// because insertComposeElement takes Paragraph[][].
						Paragraph[][] rowsr = new Paragraph[allRows.size()][];
                        for (int i=0; i<rowsr.length; i++)
                            rowsr[i] = (Paragraph[])allRows.get(i);
                        
						//把原段落值置入CompositeElement
						ParagraphEditor.INSTANCE.insertComposeElement(startOffset, element, startIndex, rowsr, rows.length, ce);
						
						//对表格整体进行修改
						TableUtils.reindexCellOffsets(table,startOffset);
						((WPDocument) document).fireInsertUpdate(ce);
						// Offsets are reindexed from the new start before listeners are told of
						// the insert, so they see up-to-date cell positions.
						document.getAttributeStyleManager().resetAttrMemory();
					}finally{
						document.writeUnlock();
					}
				}return true;
				// Captures the rows between the two offsets before they are replaced, so they can
				// be shared out to the cells afterwards.
				case 2 : {
					document.writeLock();
					try{
						if(parentTable == null) {
							element = (ComposeElement) WpTextUtils.getRootElement(document, startOffset);
						} else {
							element = (ComposeElement) parentTable.getCell(startOffset, document).getValue();
						}
						int startIndex = (int)element.getChildIndex(document,startOffset);
						int endIndex = (int)element.getChildIndex(document,endOffset);
						DoorsRecord sheet = element.getSheet();
						
						// Number of rows the edgeRuns row replaces; for child indexes 3 and 7 it
						// is 4, and rows 3, 4, 5 and 6 are copied into newrows.
						int span2 = endIndex - startIndex;
                        Paragraph[][] newrows = new Paragraph[span2][];
                        for (int i=0; i<span2; i++) {
                            int rowIndex = startIndex + i;
                            int count = AuxSheetUtil.getCount(sheet, rowIndex);
                            newrows[i] = new Paragraph[count];
                            for (int j=0; j<count; j++)
                                newrows[i][j] = AuxSheetUtil.getParagraph(sheet, rowIndex, j);
                        }

						// The event covers the whole span, unlike operation 1, which reports a
						// length of 1.
						ChangeEvent ce = new ChangeEvent(document,startOffset,endOffset-startOffset,1,0);
						
						//把原段落值置入CompositeElement
						ParagraphEditor.INSTANCE.insertComposeElement(startOffset, element, startIndex, edgeRuns, span2, ce); 
                        
						//重新整理表格数据
                        int rowCount =mergeMap.length;
                        // A cursor shared across all cells: with pairs {0,2} for cell (0,0) and
                        // {2,3} for cell (0,1), the first cell gets newrows[0] and newrows[1] and
                        // the second gets newrows[2]; only end - start matters, not start itself.
                        int rowIndex = 0;
                        TableUtils.getSheetRecord(table.getSheetID(), document);
                        
                        for (int i=0; i<rowCount; i++) {
                        	int colCount = mergeMap[i].length;
                        	for (int j=0; j<colCount; j++) {
	                            int start = mergeMap[i][j][0], end = mergeMap[i][j][1];

	                            // A cell marked with -1 consumes no rows, so the cursor stays put
	                            // for the next cell.
	                            if (start == -1 || end == -1)
	                                continue;
	                            
	                            
	                            Paragraph[][] newPara = new Paragraph[end - start][];
	                            for (int k=start; k<end; k++)
	                                newPara[k - start] = newrows[rowIndex++];
	                            
	                            // Each cell's whole current row range is replaced, starting at its
	                            // start row.
	                            Object value = table.getCell(i,j).getValue();
	                            if(value != null) {
		                            ComposeElement ce2 = (ComposeElement)value;
		                            ElementTreeUtil.applyRowsChange(ce2, document, ce2.getStartRow(),
		                                    newPara, ce2.getEndParaRow(document) - ce2.getStartRow());
	                            }
                        	}
                        }
                        //对table对象进行修改
						TableUtils.reindexCellOffsets(table,startOffset);
						Document2 d = (Document2)document;
						// Puts the table back into the aux slot that operation-1 undo and
						// operation-2 redo clear, before the table is registered again.
						AuxSheetUtil.setAuxValue(d,d.getAuxSheet(),89,attrIndex,table);
						
						TableUtils.registerTable((Document2)document, table);
						
						((WPDocument) document).fireInsertUpdate(ce);
						document.getAttributeStyleManager().resetAttrMemory();
	
					}finally{
						document.writeUnlock();
					}
				}return true;
			}
			// Reached only for operation values other than 1 and 2.
			return true;
		}
		return false;
	}

	@Override
	public boolean redo() {
		if(canRedo()) {
			switch(operation){
				case 1 :{
					document.writeLock();
					try{
						if(parentTable == null) {
							element = (ComposeElement) WpTextUtils.getRootElement(document, startOffset);
						} else {
							element = (ComposeElement) parentTable.getCell(startOffset, document).getValue();
						}
						
						int startIndex = (int)element.getChildIndex(document,startOffset);
						int endIndex = (int)element.getChildIndex(document,endOffset);
						DoorsRecord sheet = element.getSheet(document);
						
						// Row count taken from the current offsets; it is one larger when the
						// preceding undo moved the start to the table start.
						int nspan =  endIndex - startIndex;
                        if (extendLast)
                            nspan++;
                        Paragraph[][] newrows = new Paragraph[nspan][];
                        for (int i=0; i<nspan; i++) {
                            int rowIndex = startIndex + i;
                            int count = AuxSheetUtil.getCount(sheet, rowIndex);
                            newrows[i] = new Paragraph[count];
                            for (int j=0; j<count; j++)
                                newrows[i][j] = (Paragraph) AuxSheetUtil.getCell(sheet,rowIndex,j);
                        }
                       
                        // Reports a length of 1 at startOffset, matching operation-1 undo.
                        ChangeEvent ce = new ChangeEvent(document,startOffset,1L,1,0);
                        
                        DoorsRecord t = TableUtils.getSheetRecord(table.getSheetID(), document);
						
						int rowCount2 = table.getChildrenCount();
						int rowIndex = 0;
						for (int i = 0; i<rowCount2;i++){
							RowElement row = table.getRow(i);
							int columnCount = row.getChildrenCount();
							for (int j = 0; j<columnCount;j++){
								Object value = row.getCell(j).getValue();
								if(value != null) {
									ComposeElement cpe = (ComposeElement) value;
			                        int startParaRow = cpe.getStartParaRow(document);
			                        int endParaRow = cpe.getEndParaRow(document);
			                        // Cells are filled in reading order from newrows, and filling
			                        // stops once nspan rows are used, even if cells remain.
			                        for (int s = startParaRow; s < endParaRow && rowIndex < nspan; s++) {
			                        	Paragraph[] rowElems = newrows[rowIndex++];
			                        	
			                        	TextRangeElement r = (TextRangeElement)rowElems[0];
			                        	int count = AuxSheetUtil.getCount(t,s);
			                        	SheetTagUtil.setRowElements(document, t, s, 0, count, rowElems); // choice: the (doc, sheet, row, col, count, elements) row write, as first-commit WPDocument.applyRowChange calls it on SheetTagUtil
			        					// Last cell of the row just written; with r it decides
			        					// whether a paragraph mark must be written into the next
			        					// row.
			        					TextLeafElement terminate = (TextLeafElement)AuxSheetUtil.getCell(
			        							t, s, AuxSheetUtil.getCellCount(t,  s)-1);
			        				
			        					// 在下一段写入段落标记
			        					if (trimLast && TableModelOps.isTrailingCell(document, r, terminate)) {
			                                // Content of the new text element: a single carriage
			                                // return, placed right after r and spanning one
			                                // position.
			                                char[] content = {'\r'};
			        								
			                                Paragraph element = WpTextUtils.createTextElement(
			                    					document, null, content);
			                                long offset = r.getEndOffset(document);
			                                
			                                Paragraph newElementRange = WpTextUtils.createParagraph(
			                                		document, null, offset, offset + 1);
			                                AttributeSet2 oldAttrs = r.getAttributes();
			                                AttributeStyleManager attrMgr = (AttributeStyleManager)document.getAttributeStyleManager();
			                               
			                                SimpleAttributeSet paraAttrs = null;
			                                // Without previous attributes, paraAttrs stays null
			                                // and the new paragraph gets whatever addAttrToElement
			                                // gives for null.
			                                if (oldAttrs != null) {
			                    
			                                    paraAttrs = new SimpleAttributeSet();
			                                    int basedStyle = attrMgr.getBasedStyle(oldAttrs);
			                                    // The based style is copied only when it is not 1;
			                                    // the work-table and special-type values are set to
			                                    // Integer.MIN_VALUE, and all six border settings are
			                                    // cleared.
			                                    if (basedStyle != 1)
			                                        attrMgr.setBasedStyle(paraAttrs, basedStyle);
			                                    
			                                    attrMgr.setParaWorkTable(paraAttrs, Integer.MIN_VALUE);
			                                    attrMgr.setParaSpecialType(paraAttrs, Integer.MIN_VALUE);
			                    
			                                    attrMgr.setBorderSetting(paraAttrs, null);
			                                    attrMgr.setParaAboveBorder(paraAttrs, null);
			                                    attrMgr.setParaBelowBorder(paraAttrs, null);
			                                    attrMgr.setParaLeftBorder(paraAttrs, null);
			                                    attrMgr.setParaRightBorder(paraAttrs, null);
			                                    attrMgr.setParaCentreBorder(paraAttrs, null);
			                                } 
			                                // The attribute memory is reset right after the
			                                // attribute is added, so the next mark built in this
			                                // loop starts fresh.
			                                newElementRange.setAttrsID(attrMgr.addAttrToElement(newElementRange, null, paraAttrs), document);
			                                attrMgr.resetAttrMemory();
			        
			                                // The mark is written into the row after s, and this
			                                // increment together with the loop's own means that
			                                // row is not overwritten by the next snapshot row.
			                                s++;
			                                AuxSheetUtil.setElement(document, t, s, 0, newElementRange);
			                                AuxSheetUtil.setElement(document, t, s, 1, element);
			        					}
			        				}
								}
							}
						}
						
						//对表格整体做修改
						int insertIndex = PackedTable.lookup(table.getElement().getOtherAttr(), 16048);
						// The slot index is looked up again from the table element here instead of
						// using attrIndex.
						Document2 d = (Document2)document;
						AuxSheetUtil.setAuxValue(d,d.getAuxSheet(),89, insertIndex ,table);
						
						// Splices in the rows array, replacing nspan rows, after the aux slot
						// holds the table and before offsets are reindexed.
						ParagraphEditor.INSTANCE.insertComposeElement(startOffset, element, startIndex, rows, nspan, ce);
						
						TableUtils.reindexCellOffsets(this.table,startOffset);
						TableUtils.registerTable((Document2)document, table);
						
						//通知UI刷新
						((WPDocument) document).fireInsertUpdate(ce);
						document.getAttributeStyleManager().resetAttrMemory();
					}finally{
						document.writeUnlock();
					}
				}return true;
				// Gathers every cell row of the table and splices it over the single row at
				// startOffset, after first saving that row into edgeRuns.
				case 2:{
					document.writeLock();
					try{
						if(parentTable == null) {
							element = (ComposeElement) WpTextUtils.getRootElement(document, startOffset);
						} else {
							element = (ComposeElement) parentTable.getCell(startOffset, document).getValue();
						}
						int index = (int)element.getChildIndex(document, startOffset);
						
						DoorsRecord t = TableUtils.getSheetRecord(this.table.getSheetID(), document);
						
						
						//对文档进行修改
						int columnCount = table.getChildrenCount();
						// columnCount holds the table's row count, and the outer loop walks rows.
						ArrayList allRows = new ArrayList();
						for (int i = 0; i < columnCount; i++) {
							RowElement row = table.getRow(i);
							int countCell = row.getChildrenCount();
							for(int j=0; j < countCell; j++){
								Object value = row.getCell(j).getValue();
								if(value != null) {
									ComposeElement cpe = (ComposeElement) value;
			                        int startParaRow = cpe.getStartParaRow(document);
			                        int endParaRow = cpe.getEndParaRow(document);
			                        for (int s = startParaRow; s < endParaRow; s++) {
			                        	int count = AuxSheetUtil.getCellCount(t,s);
			                            Paragraph[] elems = new Paragraph[count];
			                            for (int n=0; n<count; n++)
			                            	elems[n] = (Paragraph)AuxSheetUtil.getCell(t, s, n);
			                            allRows.add(elems);
			                        }
								}
							}
						}
								
						Paragraph[][] rowsr = new Paragraph[allRows.size()][];
                        for (int i=0; i<rowsr.length; i++)
                            rowsr[i] = (Paragraph[])allRows.get(i);
                        
                        //把原段落值置入CompositeElement
                        ChangeEvent ce = new ChangeEvent(document,startOffset,table.getEndOffset()-startOffset,1,0);
						// The event is told its child is the containing element, and its length
						// reaches to the table's end offset.
						ce.setChildren(new Paragraph[]{element});
						
						ComposeElement ce2 = (ComposeElement) element;
		                DoorsRecord sheet = ce2.getSheet();
		                // The row about to be replaced is saved here, so the next operation-2 undo
		                // restores this row rather than the constructor's snapshot.
		                edgeRuns[0][0] = AuxSheetUtil.getParagraph(sheet, index, 0);
		                edgeRuns[0][1] = AuxSheetUtil.getParagraph(sheet, index, 1);
						
						// Exactly one row at index is replaced by all gathered cell rows.
						ParagraphEditor.INSTANCE.insertComposeElement(startOffset, element, index, rowsr, 1, ce);
						
						//对表格对象进行修改
						TableUtils.getTableList((Document2)document).remove(table);
						// The aux slot is cleared only when it still holds a value.
						Object tl = AuxSheetUtil.getAuxValue(((Document2)document).getAuxSheet(), 89, attrIndex);
						if(tl != null) {
							AuxSheetUtil.setAuxValue((Document2)document,((Document2)document).getAuxSheet(),89,attrIndex,null);
						}
						
						((WPDocument) document).fireInsertUpdate(ce);
					}finally{
						document.writeUnlock();
					}
				}return true;
			}
			// Reached only for operation values other than 1 and 2.
			return true;
		}
		return false;
	}
	
}
