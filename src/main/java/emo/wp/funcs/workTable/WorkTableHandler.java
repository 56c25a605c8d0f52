/*
 * Keeps paragraphs that carry an embedded table in step with the table objects stored under type
 * 91 in the document's auxiliary sheet record. Insertion adds an object to the record and writes
 * its column index into a new paragraph's attributes. Copy clones each tagged paragraph's object
 * into the copy context's sheet and stores range rows. Paste reads those rows back in the same
 * paragraph order, clones them into the destination record and retags the paragraphs. Insert,
 * paste and remove post undoable edits that keep the objects and columns they take out, so undo
 * and redo restore them at the same indices.
 */
package emo.wp.funcs.workTable;

import com.android.a.a.x;

import app.doors.AttributeTable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.wp.control.PasteController;
import emo.book.model.SheetObject;
import emo.chart.attr.ChartObject;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.edit.AbstractEdit;
import emo.ss.embed.EmbedTable;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.system.link.ClipItem;
import emo.commonkit.ShapeUtils2;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Iterator;

public class WorkTableHandler extends AbstractHandler {

	/**
	 * Document bound at construction; only remove() works on it, while insertWorkTable, copy and
	 * paste take their document as a parameter.
	 */
	private Document2 doc;

	public WorkTableHandler(Document2 doc) {
		this.doc = doc;
	}

    public int getHandlerType() {
        return 20;
    }

    /**
     * When offset falls inside a paragraph, that paragraph is first split with a newline so the
     * table gets a paragraph of its own; the object is then added to the aux record and its column
     * goes into b, the attribute set of the inserted paragraph mark.
     */
    public void insertWorkTable(SheetObject table, Document2 doc, long offset){
    	SimpleAttributeSet b = new SimpleAttributeSet ();
    	Paragraph p = doc.getParagraph(offset);
    	long pos = p.getStartOffset(doc);
		// Example: a paragraph starting at 10 with offset 14 is split first, while offset 10 goes
		// straight to insertion.
		if(pos != offset){
			STWord sw = ContentTypeUtil.getManager().getEWord(doc);
			AWHandler hand = (AWHandler) doc.getHandler(21);
			hand.handlerBreak(sw, offset, "\n", b);
			offset = doc.insertString(offset,"\n", b);
			// The table paragraph is placed one past the offset returned for the inserted newline.
			offset += 1L; 
		}
		DoorsRecord aux = doc.getAuxSheet();
    	// addObject returns the column index that both the paragraph attribute and the undo edit
    	// refer to.
    	int col = aux.addObject(91, table);
    	// The undo edit is posted only while the document's undo flag is set.
    	if(doc.getUndoFlag()){
    		doc.fireUndoableEditUpdate(new InsertWorkTable(col, aux));
    	}
    	AttributeStyleManager mgr = (AttributeStyleManager) doc.getAttributeStyleManager();
    	mgr.setParaWorkTable(b, col);
    	mgr.setParaSpecialType(b, -48);
    	// The paragraph mark carries the column and special type -48, so later getParaWorkTable
    	// calls on this paragraph return that column.
    	doc.insertWorkTable(offset, String.valueOf('\n'), b);
    	
    }

    /**
     * Sets the special type of the paragraphs in the range to Integer.MIN_VALUE, the value
     * getParaWorkTable returns for paragraphs without a table.
     */
    private void handleIrregularPara(long offset, long length){
    	SimpleAttributeSet para = new SimpleAttributeSet();
        SimpleAttributeSet temp = new SimpleAttributeSet();
        doc.getAttributeStyleManager().setParaSpecialType(temp, Integer.MIN_VALUE);
        ((WPDocument)doc).setParagraphAttributes(offset, length, temp);
    }

    /**
     * 处理拷贝时嵌入表格属性，同时把嵌入表格重新克隆一个，把编号与此处的相对应
     */
    @Override
    public int[][] copy(Document2 doc2, long offset, long length,CopyContext copyContext) {
    	DoorsRecord aux = doc2.getAuxSheet();
        // With no type-91 objects in the source record, nothing is written to the copy context.
        if (AuxSheetUtil.getObjectCount(aux, 91) == 0) {
            return null;
        }
        // end is the last offset in the range, and a zero length still visits the paragraph at
        // offset. Example: offset 5 and length 3 give end 7.
        long end = offset + (length >0 ? length - 1 : 0);
        AttributeStyleManager amanager = (AttributeStyleManager) doc2.getAttributeStyleManager();
        int dataIndex = doc2.getAuxSheet().getSheetIndex();
        DoorsRecord destAux = copyContext.getDoc().getSheet(dataIndex); // choice: the document that holds the copied sheets, as ListHandler:303/1318 read them (getDoorsDocument = getDoc)
        ArrayList<Integer> newAuxRanges =null;
        while (offset <= end) {
            Paragraph p = doc2.getParagraph(offset);
            // offset jumps to the paragraph's end before the tag check, so the loop still advances
            // when continue skips an untagged paragraph.
            offset = p.getEndOffset(doc2);
            int embObjSheetIndex = amanager.getParaWorkTable(p);
            if (embObjSheetIndex == Integer.MIN_VALUE) {
            	continue ;
            }
			Object oldObj = aux.getObject(91, embObjSheetIndex);
			if (oldObj != null) {
				DoorsObject embedTab = (DoorsObject) oldObj;
				Object newObj = embedTab.clone(aux, 91, destAux, 91, dataIndex);

				int col = -1;
				// The source column is reused when it is free in the destination record; otherwise
				// the clone is appended and gets a new column.
				if (destAux.getObject(91, embObjSheetIndex) == null) {
					col = destAux.setObject(91, embObjSheetIndex, newObj);
				} else {
					col = destAux.addObject(91, newObj);
				}

				if(length == 1){
					copyContext.setFlag(9, true);
				}
				// With a current clipboard item, an image of the table is stored with it. A type-3
				// linked object of an edited table is rendered directly. Otherwise a temporary
				// shape from the editor controller is sized to the table and rendered, then its
				// pool entries are cleared and the shape is disposed.
				ClipItem item = PasteController.clipboard.getCurrentItem();
        		if(item != null){
	        		EmbedTable table = (EmbedTable) newObj;
	        		EditableObject obj = null;
					if (table.isEditing()) {
						obj = table.findObject(); // choice: the table's linked object (objectIds[0]), found among the sheet's current objects while it is edited
					} 
	        		if(obj != null && obj.getType() == 3){
	        			x img = ShapeUtils2.renderShapesToImage(new EditableObject[] {obj}, true);
	        			if(img != null){
	        				int tag = obj.getDataObject() instanceof ChartObject ? ((ChartObject)obj.getDataObject()).getChart().getChartType() : 0; // choice: the chart type lives on the object's VChart (getChartType reads attr 16209)
	        				AutoShapeDefaults.putImage(img, item, tag, table.getSheetData());
	        			}
	        		} else {
		        		STWord word = ContentTypeUtil.getManager().getEWord(doc2);
		        		if(word != null){
		        			EditorController con = word.getMediator();
		        			EditableObject rootObj = con.getSolidObject(table);
		        			rootObj.setBounds(rootObj.getGeometry().computeBounds(rootObj.getWidth(), rootObj.getHeight(), rootObj.getRotation(), false));
		        			rootObj.setSize(table.getWidth(true), table.getHeight(true));
		        			x img = ShapeUtils2.renderShapesToImage(new EditableObject[] {rootObj}, true);
		        			AutoShapeDefaults.putImage(img, item, -1, table.getSheetData());
		        			con.getActiveCellSheet().setObject(48, rootObj.getContentIndex(), null); // choice: the temporary shape's pool entries are emptied, as GroupShape.clear (first-commit records.setObject(48/26, index, null)) does
		        			con.getActiveCellSheet().setObject(26, rootObj.getSharedAttrIndex2(), null);
		        			rootObj.dispose();
		        		}
	        		}
        		}
				if(newAuxRanges == null){
					newAuxRanges = new ArrayList<Integer>();
				}
        		// Each copied table adds three values: 4653056, type 91 and its column in the
        		// destination record.
        		newAuxRanges.add(4653056);
				newAuxRanges.add(91);
				newAuxRanges.add(col);
			}

        }
        
        // No tagged paragraph with a stored object was found, so no rows are written.
        if (newAuxRanges == null) {
            return null;
        }
        int[][] nodes = SheetNode.buildRangeArray(newAuxRanges, dataIndex, 1); // choice: the (list, sheet id, 1) triples-to-rows build, as HyperlinkHandler:392 and WPShapeMediator:3430 make it
        copyContext.setRanges20(nodes); // choice: the ranges segment of handler 20 (this handler), as the shape handler (2) stores its rows with setRanges2
        // The method always returns null; the rows reach paste only through the copy context.
        return null;
    }

    
    /**
     * 处理粘贴行为
     */
    @Override
    public void paste(Document2 doc2, long offset, long length,CopyContext copyContext) {
        int[][] nodes = copyContext.getRanges20(); // choice: the segment copy() wrote with setRanges20
        // Nothing to do when copy stored no rows for this handler.
        if (nodes == null) {
            return;
        }
        DoorsRecord aux = doc2.getAuxSheet();
        if (aux.getMode() == 2) { // choice: the storage type is the record mode that CellGrid takes when SheetManager/BinderCache build it (mode 2)
            return;
        }
        int dataIndex = aux.getOwner().getId();
		// Pasting is skipped when the owner id is at most 65536 or lies in 465537 to 475536.
		if ((dataIndex <= 65536)
				|| ((dataIndex >= 465537) && (dataIndex <= 475536))) {
			return;
		}
        
        long end = offset + (length >0 ? length - 1 : 0);
        AttributeStyleManager amanager = (AttributeStyleManager) doc2.getAttributeStyleManager();
        int sourceDataIndex = doc2.getAuxSheet().getSheetIndex();
        DoorsRecord sourceAux = copyContext.getDoc().getSheet(sourceDataIndex); // choice: the document that holds the copied sheets (getDoc), as at line 102
        AttributeTable table = doc2.getSharedAttrLib();
        boolean paste = false ;
        // Auto captions are considered only for a one-character paste, and then only when the
        // outermost context has auto caption on.
        if(length == 1){
        	paste = true;
        }
        if(paste){
        	CopyContext root = copyContext;
    		 // Follows parent links up to the context that has no parent.
    		 while (root != null) {
    	            if (root.getParentNode() == null) {
    	                break;
    	            }
    	            root = root.getParentNode();
    	     }
    	     paste = root.isAutoCaption();
        }
        STWord sw = ContentTypeUtil.getManager().getEWord(doc2);
        long current = offset;
        // k counts only tagged paragraphs, so the k-th such paragraph pairs with row k, which copy
        // wrote in the same paragraph order.
        int k = 0;
        while (current <= end) {
        	Paragraph p = doc2.getParagraph(current);
            current = p.getEndOffset(doc2);
            int col = amanager.getParaWorkTable(p);
            if(col == Integer.MIN_VALUE){
            	continue;
            }

            int sourceRs = nodes[k][0];
            int sourceCol = nodes[k][2];
            int rowS = nodes[k][3];
            int colS = nodes[k][4];
            // The row's first, third, fourth and fifth values select the copied object in the
            // context.
            DoorsObject sourceEmb = (DoorsObject) copyContext.getAuxObject(sourceCol, sourceRs, rowS, colS);
            k++;
            
            if (sourceEmb != null) {
            	DoorsObject newEmb = sourceEmb.clone(sourceAux, 91, aux, 91, sourceDataIndex);
            	// The clone is always appended here, so col_ can differ from the column the
            	// paragraph was copied with.
            	int col_ = aux.addObject(91, newEmb);
                // The paragraph gets a new attribute id that carries special type -48 and col_.
                int newStyle = table.setInt(268435469, p.getAttrsID(), -48,col_);
                p.setAttrsID(newStyle, doc2);
            	if(paste && (offset < 1152921504606846976L || offset >= 5764607523034234880L)){
					int i = ((EmbedTable) sourceEmb).getRowHeightIndex() >= 0 ? 1 : 0; // choice: the linked object's id (-1 without one), so a table showing a chart gets the chart caption CHECK[0]
					((CaptionHandler)doc2.getHandler(16)).insertAutoCaption(CaptionConstantsObj.CHECK[i^1], sw, offset);
            	}
            } else {
            	// Without a copied object, the paragraph's table tag is cleared so it does not
            	// point at a column that holds nothing.
            	long pos =p.getStartOffset(doc2);
            	long span = current - pos;
            	handleIrregularPara(pos, span);
            }
        }
        if (doc2.getUndoFlag()) {
            // The edit keeps only the range and finds the tagged paragraphs again when it is
            // undone.
            doc2.fireUndoableEditUpdate(new PasteEmbedEdit(doc2, offset, length));
        }
    }

    @Override
    public void remove(long offset, long length) {
        // Empties the aux slot of each tagged paragraph in the range and keeps the objects and
        // columns in parallel lists for undo. The paragraph tags are left unchanged.
        DoorsRecord aux = this.doc.getAuxSheet();
        if (AuxSheetUtil.getObjectCount(aux, 91) == 0) {
            return;
        }
        long end = offset + (length >0 ? length - 1 : 0);
        AttributeStyleManager amanager = (AttributeStyleManager) this.doc.getAttributeStyleManager();
        ArrayList<Object> obs = new ArrayList<Object>();
        ArrayList<Integer> colList = new ArrayList<Integer>();
        while (offset <= end) {
            Paragraph p = this.doc.getParagraph(offset);
            offset = p.getEndOffset(this.doc);
            int embObjSheetIndex = amanager.getParaWorkTable(p);
            if (embObjSheetIndex == Integer.MIN_VALUE) {
            	continue;
            }
        	Object obj = aux.getObject(91, embObjSheetIndex);
        	obs.add(obj);
        	colList.add(embObjSheetIndex);
        	aux.setObject(91, embObjSheetIndex, null);
        }
        // Posted without checking the undo flag, unlike in insertWorkTable and paste.
        doc.fireUndoableEditUpdate(new RemoveEmbedEdit(obs, colList, aux));
    }
    
    /**
     * embedTableList and colList are parallel: entry j is the object that was taken out of column
     * j of colList.
     */
    private static class RemoveEmbedEdit extends AbstractEdit {

		private ArrayList<Object> embedTableList ;
		private ArrayList<Integer> colList;
		private DoorsRecord sheet;

		RemoveEmbedEdit(ArrayList<Object> embedTableList, ArrayList<Integer> colList, DoorsRecord sheet) {
			this.embedTableList = embedTableList;
			this.colList = colList;
			this.sheet = sheet;
		}

		/**
		 * Disposes the objects this edit still holds once it is discarded.
		 */
		public void die() {
			for (Object obj : embedTableList) {
				if (obj instanceof SheetObject) {
					((SheetObject) obj).dispose(); // choice: as the die() twins (ComposeBase, ParagraphLayout) dispose type-91 SheetObjects
				}
			}
		}

		/**
		 * Takes the objects out of the same columns again and refills embedTableList, which undo
		 * emptied; colList is kept for the next undo.
		 */
		public boolean redo() {
			int num = colList.size();
			for (int j = 0; j < num; j++) {
				int col = colList.get(j);
				Object obj = sheet.getObject(91, col);
				embedTableList.add(obj);
				sheet.setObject(91, col, null);
			}
			return true;
		}

		public boolean undo() {
			// Works from the end back, so removing entry k never shifts the entries that still
			// have to be matched with colList.
			for(int k = embedTableList.size() - 1; k >= 0; k--){
				Object obj = embedTableList.remove(k);
				int col = colList.get(k);
				sheet.setObject(91, col, obj);
			}
			return true;
		}

	}
    
    /**
     * Keeps only the range at construction; embedTableList and colList stay null until the first
     * undo fills them, and redo drains them.
     */
    private static class PasteEmbedEdit extends AbstractEdit {

		private Document2 doc;
		private long offset;
		private long length;
		private ArrayList<Object> embedTableList;
		private ArrayList<Integer> colList;

		PasteEmbedEdit(Document2 doc, long offset, long length) {
			this.doc = doc;
			this.offset = offset;
			this.length = length;
		}

		public void die() {
			// Stays null when the edit is discarded before any undo.
			if (embedTableList != null) {
				Iterator<Object> iterator = embedTableList.iterator();
				while (iterator.hasNext()) {
					Object obj = iterator.next();
					if (obj instanceof SheetObject) {
						((SheetObject) obj).dispose(); // choice: as the die() twins (ComposeBase, ParagraphLayout) dispose type-91 SheetObjects
					}
				}
			}
		}

		/**
		 * Scans the range the same way remove() does and empties the slot of each tagged
		 * paragraph.
		 */
		public boolean undo() {
			long offset = this.offset;
			long end = this.offset + (length > 0 ? length - 1 : 0);
			AttributeStyleManager amanager = (AttributeStyleManager) doc.getAttributeStyleManager();
			DoorsRecord aux = doc.getAuxSheet();
			ArrayList<Object> obs = new ArrayList<Object>();
			ArrayList<Integer> colList = new ArrayList<Integer>();
			while (offset <= end) {
				Paragraph p = doc.getParagraph(offset);
				offset = p.getEndOffset(doc);
				int embObjSheetIndex = amanager.getParaWorkTable(p);
				if (embObjSheetIndex == Integer.MIN_VALUE) {
					continue;
				}
				Object obj = aux.getObject(91, embObjSheetIndex);

				obs.add(obj);
				colList.add(embObjSheetIndex);

				aux.setObject(91, embObjSheetIndex, null);
			}
			this.embedTableList = obs;
			this.colList = colList;
			return true;
		}

		public boolean redo() {
			long offset = this.offset;
			long end = this.offset + (length > 0 ? length - 1 : 0);
			AttributeStyleManager amanager = (AttributeStyleManager) doc.getAttributeStyleManager();
			DoorsRecord aux = doc.getAuxSheet();
			AttributeTable table = doc.getSharedAttrLib();
			int k = 0;
			while (offset <= end) {
				Paragraph p = doc.getParagraph(offset);
				offset = p.getEndOffset(doc);
				int embObjSheetIndex = amanager.getParaWorkTable(p);
				if (embObjSheetIndex ==Integer.MIN_VALUE) {
					continue;
				}
				// Stops when there are more tagged paragraphs than saved entries.
				if (k >= embedTableList.size() || k >= colList.size()) {
					break;
				}
				DoorsObject sourceEmb = (DoorsObject) embedTableList.get(k);
				if(sourceEmb != null){
					// k advances only for non-null saved objects.
					int col_ = colList.get(k++);
					// The column returned by setObject is compared with the paragraph's tag, and
					// the paragraph is retagged only when they differ.
					col_ = aux.setObject(91, col_, sourceEmb);
					if(col_ != embObjSheetIndex){
						int newStyle = table.setInt(268435469, p.getAttrsID(),
								-48, col_);
						p.setAttrsID(newStyle, doc);
					}
				}
			}
			// Both lists are cleared so that a die() after redo cannot dispose objects that are
			// back in the record.
			embedTableList.clear();
			colList.clear();
			return true;
		}

	}

    /**
	 * 插入编辑类
	 */
	private static class InsertWorkTable extends AbstractEdit {
		/**
		 * col is the column returned by addObject. embedObject holds the table only between undo
		 * and redo, so die() disposes it only while the insertion is undone.
		 */
		int col;
		DoorsRecord sheet;
		Object embedObject;

		InsertWorkTable(int col, DoorsRecord sheet) {
			this.col = col;
			this.sheet = sheet;
		}

		public void die() {
			if(embedObject instanceof SheetObject){
				((SheetObject)embedObject).dispose(); // choice: as the die() twins (ComposeBase, ParagraphLayout) dispose type-91 SheetObjects
			}
		}

		public boolean redo() {
			// Puts the table back at its original column and drops the edit's reference to it.
			sheet.setObject(91, col, embedObject);
			embedObject = null;
			return true;
		}

		public boolean undo() {
			// Keeps the table so redo can put it back, and empties its slot.
			embedObject = sheet.getObject(91, col);
			sheet.setObject(91, col, null);
			return true;
		}
	}
}
