package app.wp.control;

import com.android.a.a.ac;
import emo.editor.control.EditableObject;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import app.table.action.EditorControl;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeLayoutAction;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.table.control.TableControlUtil;
import emo.table.model.TableModelOps;
import emo.table.model.undo.ColumnWidthEdit;
import emo.table.view.FTView;
import emo.wp.funcs.find.FindHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.Balloon;
import emo.wp.layout.BlockView;
import emo.wp.layout.DocumentView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.RevisionLayoutHelper;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

/**
 * 该类对编辑器的操作进行处理。
 */
public class ActionManager extends WordControlAdapter {

	/**
	 * 调整多个单元格的宽度
	 */
	public void rejustCellsWidth(STWord text, TableModel table, ElementContainer[] cells,
									float expectWidth,boolean lastCellInColumn, boolean isAdjustBySelection, boolean isAverage) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		// The compound edit is opened first, so every model change up to fireUndoableEditUpdate
		// ends up under one command label.
		text.initActiveCompoundEdit();
		text.stopViewEvent();
		if (lastCellInColumn) {
			table.getTableAttr().setLayoutFlag(false);
		}
		Document2 doc = text.getDocument();
		int[][] cellRange = null;
		int indexCount = 0;
		if (isAdjustBySelection) {
			FTCaret c = (FTCaret) text.getCaret();
			long[] selectRanges = c.getSelectionArray();
			// With no multi-range array, the plain selection is treated as one start/end pair.
			if (selectRanges == null) {
				selectRanges = new long[] { text.getSelectionStart(), text.getSelectionEnd() };
			}
			// The array holds start/end pairs, so four longs give two ranges.
			indexCount = selectRanges.length / 2;
			cellRange = new int[indexCount][3];
			for (int i = 0, offsetIndex = 0; i < indexCount; i++, offsetIndex += 2) {
				ElementContainer c1 = table.getCell(selectRanges[offsetIndex], doc);
				cellRange[i][0] = c1.getParent().getIndex();
				cellRange[i][1] = c1.getIndex();
				// The end offset is exclusive, so end - 1 is used to find the cell holding the
				// last selected character.
				cellRange[i][2] = table.getCell(selectRanges[offsetIndex + 1] - 1, doc).getIndex();
			}
		}
		FTView v = (FTView) TableUtils2.findTableView(table, text);
		if (v == null) {
			return;
		}

		if(isAverage){
			TableModelOps.mergeCellRanges(doc, table, cells, expectWidth, v.getWindowWidth());
		}else {
			TableModelOps.resizeCellsByMode(doc, table, cells, expectWidth, v.getWindowWidth(),
					isAdjustBySelection);
		}
		text.startViewEvent();

		// 按调整前记录的行列位置恢复单元格选区
		if (isAdjustBySelection) {
			long[] ranges = new long[indexCount * 2];
			for (int i = 0, offsetIndex = 0; i < indexCount; i++, offsetIndex += 2) {
				ranges[offsetIndex] = table.getCell(cellRange[i][0], cellRange[i][1]).getStartOffset();
				ranges[offsetIndex + 1] = table.getCell(cellRange[i][0], cellRange[i][2]).getEndOffset();
			}
			long startOffset = text.getCaret().getStartPos();
			long endOffset = text.getCaret().getEndPos();
			int startColumn = table.getCell(startOffset, doc).getRange().getStartColumn();
			int endColumn = table.getCell(endOffset, doc).getRange().getStartColumn();
			// A selection whose start offset lies after its end offset passes 0 here, otherwise 1.
			int selectOrient = FTControlUtil.getSelectOrient(startOffset > endOffset ? 0 : 1, endColumn, startColumn);
			text.getCaret().setSelectionRanges(ranges, selectOrient);
		}
		text.fireUndoableEditUpdate(CommandLabels.DRAG_COLUMN);
		actionEnd(text, 0);
	}


	@Override
	public void rejustColumnWidth(STWord text, ElementContainer cell, float width, boolean lastCellInColumn, boolean isEven) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		text.initActiveCompoundEdit();
		text.stopViewEvent();
		rejustColumnWidth0(text, cell, width, lastCellInColumn, isEven);
		text.startViewEvent();
		text.fireUndoableEditUpdate(CommandLabels.DRAG_COLUMN);
		actionEnd(text, 0);
	}

	/**
	 * 调整列的宽度
	 */
	public void rejustColumnWidth0(STWord text, ElementContainer cell, float width, boolean lastCellInColumn, boolean isEven) {
		Document2 doc = text.getDocument();
		// The cell must sit in a row whose parent is the TableModel, or this cast fails.
		TableModel table = (TableModel) cell.getParent().getParent();
		// The ColumnWidthEdit is registered before any width changes, and only while the
		// document's undo flag is set.
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ColumnWidthEdit(table));
		}
		if (lastCellInColumn == true) {
			((TableModel) cell.getParent().getParent()).getTableAttr().setLayoutFlag(false);
		}

		TextEditor editor = text.getTextObject();

		// 调整首列宽度时，按宽度变化量移动所在图形
		if (cell.getRange().getStartColumn() == 0 && editor != null && MainApp.getInstance().getAppType() == 2) {
			EditableObject t1 = (ShapeObject) editor.getSolidObject();
			// The layout action is built before moveTo and fired after it.
			ShapeLayoutAction sla = new ShapeLayoutAction(ColorHelper.getSheetFromDocument(doc).getEditing(),
					new EditableObject[] { t1 }, 6);
			t1.moveTo(t1.getLeft() - width, t1.getTop(), true);
			doc.fireUndoableEditUpdate(sla);
		}

		FTView v = (FTView) TableUtils2.findTableView(table, text);
		if (v == null) {
			return;
		}

		TableModelOps.resizeColumnDistributed(width, cell, v.getWindowWidth(), isEven);
	}

	/**
	 * 调整行的高度
	 */
	@Override
	public void rejustRowHeight(STWord text, RowElement row, float height) {
		if (!actionBegin(text, 1023)) {
			return;
		}

		text.initActiveCompoundEdit(); // 为undo创建一些东西
		text.stopViewEvent();

		TableModelOps.adjustRowHeight(height, row);
		text.startViewEvent();
		text.fireUndoableEditUpdate(CommandLabels.DRAG_ROW);
		actionEnd(text, 0);
	}

	/**
	 * 调整表格的大小
	 */
	@Override
	public void rejustTableSize(STWord text, float padding, float distance, float[] cellIndex, float[] rowIndex,
								TableModel table) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		text.initActiveCompoundEdit();
		text.stopViewEvent();
		// The table start offset is read before resizing, and deleteSelection runs at that offset
		// only after view events restart.
		long offset = table.getStartOffset();
		rejustTableSize0(text, padding, distance, cellIndex, rowIndex, table);
		text.startViewEvent();
		ControlUtil.deleteSelection(text, offset, false);
		text.fireUndoableEditUpdate(CommandLabels.ADJUST_TABLE);
		actionEnd(text, 0);
	}

	/**
	 * 调整表格的大小
	 */
	protected void rejustTableSize0(STWord text, float distance, float padding, float[] cellIndex, float[] rowIndex,
			TableModel table) {
		if (table.getTableAttr().getTableType() == 1) {
			TableControlUtil.applyTableState(text, 0, false);
		}
		TableModelOps.scaleTable(distance, padding, cellIndex, rowIndex, table,
				TableUtils2.findTableView(table, text).getParent().getWidth());
		ArrayList<TableModel> changedTables = TableUtils.findTables(table, text.getDocument());
		for (int i = changedTables.size() - 1; i >= 0; i--) {
			TableModel t = changedTables.get(i);
		}
	}

	/**
	 * 删除指定的单元格
	 */
	@Override
	public void removeFTCell(STWord text, boolean justShiftLeft) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		if (FTControlUtil.popUpRevision(text)) {
			return;
		}
		if (!AttrApplier.checkEditable(text.getSelectionStart(), text)) {
			return;
		}
		
		text.stopViewEvent();

		text.initActiveCompoundEdit();

		long selectStart = text.getSelectionStart();
		long[] range = FTControlUtil.getSuitedRange(text);
		TableModel table = FTControlUtil.getCorrectTable(text.getDocument(), range[0], range[range.length - 1]);
		// A locked table shows a message and is left unchanged.
		if(table.getTableAttr().isLocked()){
			MessageDialog.showOnUiThread("w11070");
			return;
		}
		// For component type 14, if this check passes, the removal is handed to deleteSelection
		// and the method returns before view events are stopped.
		if(text.getComponentType() == 14){
			if(TableModelOps.canDeleteRange(text.getDocument(), table, range)){
				TextUtils2.deleteSelection();
				return;
			}
		}
		if (TableControlUtil.allCellsMerged(table, range)) {
			MessageDialog.showOnUiThread("w11022");
			return;
		}
		ElementContainer cell = table.getCell(selectStart, text.getDocument());
		cell.getParent().getIndex();
		cell.getRange().getStartColumn();
		table.getStartOffset();
	}

	/**
	 * 删除指定的列
	 */
	@Override
	public void removeFTColumn(STWord text) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		if (!AttrApplier.checkEditable(text.getSelectionStart(), text)) {
			return;
		}
		
		long[] range = FTControlUtil.getSuitedRange(text);
		long start = range[0];
		TableModel table = FTControlUtil.getCorrectTable(text.getDocument(), range[0], range[range.length - 1]);
		if (table == null)
			return;
		if(table.getTableAttr().isLocked()){
			MessageDialog.showOnUiThread("w11070");
			return;
		}
		if(text.getComponentType() == 14){
			if(TableModelOps.applyByMode(text.getDocument(), table, range, 1)){
				TextUtils2.deleteSelection();
				return;
			}
		}
	
		if (table == null)
			return;
		text.stopViewEvent();
		text.initActiveCompoundEdit();
		if (TableControlUtil.isRightmostCell(table, range)) {
			MessageDialog.showOnUiThread("w11022");
			return;
		}

		// The caret target and the first column index are read before removal, while the range
		// offsets are still valid.
		long offsetInTable = table.getStartOffset();
		int firstColumnIndex = table.getCell(start, text.getDocument()).getRange().getStartColumn(); // 新的列索引
		
		TableView v = TableUtils2.findTableView(table, text);
		if (v==null){
			return;
		}
		// The width before removal is kept so updateTableWidth can compare against it.
		float oldWidth = v.getWindowWidth();

		TableModelOps.applyRangeChanges2(text.getDocument(), range);

		// If the table is no longer in the document's table list, the caret falls back to the
		// table start offset read earlier.
		if (((WPDocument) text.getDocument()).getTableList().contains(table)) {
			ElementContainer c = table.getCellForGrid(0,
					firstColumnIndex);
			
			// When the first removed column was the last one, row 0 has no cell there, so its last
			// column is used, e.g. endColumn 5 gives column 4.
			if (c == null) {
				c = table.getCellForGrid(0, table.getRow(0).getRange().getEndColumn() - 1);
			} else if (c.isMerged()) {
				// A merged cell is replaced by its merge head so the caret lands on a cell start.
				c = c.getMergeHead();
			}
	
			offsetInTable = c.getStartOffset();			
			TableUtils.updateTableWidth(table, oldWidth);			
		}
		
		TableControlUtil.deselectObjects(text, true);
		text.startViewEvent();
		text.getCaret().setCaretOffset(offsetInTable);
		text.fireUndoableEditUpdate(CommandLabels.DELETE_COLUMN);
		actionEnd(text, 5);
	}

	/**
	 * 删除指定的行
	 */
	@Override
	public void removeFTRow(STWord text) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		if (!AttrApplier.checkEditable(text.getSelectionStart(), text)) {
			return;
		}
		
		long[] range = FTControlUtil.getSuitedRange(text);
		boolean isBroke = false;
		TableModel table;
		// In state 29 the table comes from getT1(), the range is stretched to the table end and
		// rebuilt, and the component type 14 shortcut below is skipped.
		if (text.getFTState().getStateCode() == 29) {
			table = FTControlUtil.getT1()[0];
			range[1] = table.getEndOffset();
			range = FTControlUtil.transformRange(range[0], range[1], table);
			isBroke = true;
		} else {
			table = FTControlUtil.getCorrectTable(text.getDocument(), range[0], range[range.length - 1]);
		}
		if (table == null)
			return;
		if(table.getTableAttr().isLocked()){
			MessageDialog.showOnUiThread("w11070");
			return;
		}
		if(!isBroke&&text.getComponentType() == 14){
			if(TableModelOps.applyByMode(text.getDocument(), table, range, 2)){
				TextUtils2.deleteSelection();
				return;
			}
		}
		
		if (range != null) {
			text.stopViewEvent();
			text.initActiveCompoundEdit();
			long offsetInTable = table.getRow(range[0], text.getDocument()).getStartOffset();
			// 删除的行延伸到表格末行时，光标移到前一行
			if (!isBroke && text.getComponentType() == 14
					&& table.getRow(range[0]==range[1]?range[0]:range[range.length -1] -1, text.getDocument()).getRange()
							.getEndRow() == table.getEndRow()) {
				offsetInTable = table.getRow(offsetInTable-1, text.getDocument()).getStartOffset();
			}
			FTView v = (FTView) TableUtils2.findTableView(table, text);
			if(v==null){
				return;
			}
			float oldWidth = v.getWindowWidth();
			
			TableModelOps.applyRangeChanges(text.getDocument(), range);

			if (((WPDocument) text.getDocument()).getTableList().contains(table)) {
				TableUtils.updateTableWidth(table, oldWidth);
			}
			
			TableControlUtil.deselectObjects(text, true);
			text.startViewEvent();
			text.getCaret().setCaretOffset(offsetInTable);
			text.fireUndoableEditUpdate(CommandLabels.DELETE_ROW);
			actionEnd(text, 15);
		}
	}

	/**
	 * 删除整张表
	 */
	@Override
	public void removeFTTable(STWord text) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		long[] range = FTControlUtil.getSuitedRange(text);
		TableModel table = FTControlUtil.getCorrectTable(text.getDocument(), range[0], range[range.length - 1]);

		if (table != null) {
			if(text.getComponentType() == 14){
				TextUtils2.deleteSelection();
				return;
			}
			text.stopViewEvent();
			text.initActiveCompoundEdit();
			if(table.getTableAttr().isLocked()){
				MessageDialog.showOnUiThread("w11070");
				return;
			}
			long end = table.getEndOffset();
			long offsetInTable = table.getStartOffset();
			if (!AttrApplier.checkEditable(offsetInTable, text)) {
				return;
			}
			TableModelOps.removeRange(table);
			TableControlUtil.deselectObjects(text, true);
			text.startViewEvent();
			// With revision tracking on, the caret goes to the table's former end offset,
			// otherwise to its start.
			if (text.getDocument().isTrackRevisions()) {
				text.getCaret().placeCaret(end, false);
			} else {
				text.getCaret().placeCaret(offsetInTable, false);
			}
			text.fireUndoableEditUpdate(CommandLabels.DELETE_TABLE);
			actionEnd(text, 15);
		}
	}

	// 页眉页脚
	public void removeHF(STWord text){
        removeHF(text, true, true);
    }

    public void removeHF(STWord text, boolean removeHeader, boolean removeFooter) { // 删除当前位置的页眉和/或页脚内容
        text.stopViewEvent();
        text.initActiveCompoundEdit();
        Document2 doc = text.getDocument();
        com.android.a.a.ac p = text.getCaret().getCaretPoint();
        // The caret point is in zoomed coordinates and is divided by the zoom before hit testing,
        // e.g. zoom 2 turns (200, 100) into (100, 50).
        p.x /= text.getZoom();
        p.y /= text.getZoom();
        ParagraphView tmp = ViewUtil.findViewAt(((DocumentView) text.getUI().getRootView().getChildView()), p.x, p.y);
        boolean deleteHeader = false;
        if (removeHeader) {
            // delete header
            ParagraphView p1 = tmp;
            BlockView h = p1.getStyle();
            long s = h.getStartOffset(doc);
            long len = h.getEndOffset(doc) - s;
            // Only len - 1 characters are removed, so the last position of the block stays and a
            // block of length 1 is left as is, e.g. offsets 10 to 15 remove 4 characters from 10.
            if (len > 1) {
                doc.remove(s, len - 1);
                deleteHeader = true;
            }
        }
        boolean deletefooter = false;
        if (removeFooter) {
            // delete footer
            ParagraphView p2 = tmp;
            BlockView f = p2.getBackground();
            long s = f.getStartOffset(doc);
            long len = f.getEndOffset(doc) - s;
            if (len > 1) {
                doc.remove(s, len - 1);
                deletefooter = true;
            }
        }
        float t = 0;
        ParagraphView p1 = ViewUtil.findViewAtOffset(text, text.getCaret().getEndPos());
        // Footer removal takes precedence in scrolling. With y 400 and height 40, a footer scrolls
        // to 430 and a header to 390.
        if (deletefooter == true) {
            t = p1.getY() + p1.getHeight() * 3.0F / 4.0F;
            text.scrollTo(0, (int)t);
        } else if (deleteHeader == true) {
            t = p1.getY() - p1.getHeight() / 4.0F;
            text.scrollTo(0, (int)t);
        }
        // Here the undo update is fired before view events restart.
        text.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
        text.startViewEvent();
    }

	@Override
	public void removeHyperlink(STWord text) {
        CellChange view = text.getMediator();

        EditableObject selectedObj[] = LayoutHelper.getEditableObjects(view.getSelectedObjects());

        // 未在编辑图形，或所选图形位于编辑框内时，处理所选图形的超链接
        if (!view.getView().isEditing() || selectedObj != null && WPShapeUtil.isObjectInEditor(selectedObj[0])) {
            EditableObject objs[] = view.getSelectedObjectsAndComment(2);
            // Only a single object has its link cleared. The edit is created before
            // setSharedValue(null).
            if (objs !=null && objs.length == 1) {
                ShapeLayoutAction edit = new ShapeLayoutAction(view, objs, 2);
                objs[0].setSharedValue(null); // clear;
                view.fireUndoableEditUpdate(edit, "删除超链接");
                return;
            }
        }
		long selectStart = text.getCaret().getStartPos();
		long selectEnd = text.getCaret().getEndPos();
		HyperlinkHandler h = (HyperlinkHandler) text.getDocument().getHandler(18);
		long start = h.getAreaHyperlinkStart(selectStart, selectEnd);
		long end = h.getAreaHyperlinkEnd(selectStart, selectEnd, start);
		removeHyperlink(text, start, end);
	}

	@Override
	public void removeHyperlink(STWord text, long start, long end) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		
		text.initActiveCompoundEdit();
		text.stopViewEvent();
		HyperlinkHandler h = (HyperlinkHandler) text.getDocument().getHandler(18);
		// -1 for either bound means no hyperlink, and then nothing is removed but the highlighter
		// is still cleared and an undo update is fired.
		if (start != -1 && end != -1) {
			h.removeHyperlinkAttr(start, end - start, true);
		}
		text.getHighlighter().clear();
		text.startViewEvent();
		text.fireUndoableEditUpdate("删除超链接");
		AttrApplier.refreshAfterEdit(text);
		actionEnd(text, 15);
	}

	/**
	 * 替换字符
	 * 
	 * @param text
	 * @param matchcase
	 * @param wholeWord
	 * @param searchStr
	 * @param replaceStr
	 * @param replaceAll
	 */
	public void replace(STWord text, boolean matchcase, boolean wholeWord, String searchStr, String replaceStr, boolean replaceAll) {
		// A null or empty search string returns before view events are stopped or an edit is
		// opened.
		if (searchStr == null || searchStr.length() <= 0) {
			return;
		}

		text.stopViewEvent();
		text.initActiveCompoundEdit();
		FindHandler h = (FindHandler) text.getDocument().getHandler(24);
		if (replaceAll) {
			h.replaceAllWith(545391104, searchStr, new SimpleAttributeSet(), new SimpleAttributeSet(), replaceStr, new SimpleAttributeSet(),
					new SimpleAttributeSet(), false);
		} else {
			h.replaceWith(545391104, searchStr, new SimpleAttributeSet(), new SimpleAttributeSet(), replaceStr, new SimpleAttributeSet(),
					new SimpleAttributeSet(), false);
		}

		text.fireUndoableEditUpdate(CommandLabels.REPLACE);
		actionEnd(text, 15);
	}

	/**
	 * 全选
	 */
	@Override
	public void selectAll(STWord text, long start) {
		// The result of actionBegin is ignored here. Protect modes 3, 4 and 6 return before view
		// events are stopped.
		actionBegin(text, 1022);
		Document2 doc = text.getDocument();
		int mode = ProtectionUtil.getProtectMode(doc);
		if (mode == 6 || mode == 4 || mode == 3) {
			return;
		}

		text.stopViewEvent();

		if (ControlUtil.isTextComponent(text.getComponentType())
				|| text.getComponentType() == 12) {
			CellChange m = text.getMediator();
			EditableObject objs[] = m.getSelectedObjects(2);
			if (objs != null) {
				// A single selected shape either enters text editing and starts at its content or
				// starts at its own offset. With several shapes, the first shape's offset is used
				// and all are deselected.
				if (objs.length == 1) {
					long middle = WPShapeUtil.getShapeOffset(doc, objs[0]);
					if (m.getView().isEditing()) {
						if (ControlUtil.isBoxOffset(middle)) {
							m.deSelect(objs[0]);
							EditableObject t = WPShapeUtil.getTextBoxByOffset(middle);
							t.attachToView(true);
							m.synchronizeState(t);
							start = middle;
						}
					} else {
						EditableObject[] t;
						// Layout type 6 never enters editing here. It falls back to the shape
						// offset.
						if (objs[0].getLayoutType() != 6 && (t = ShapeUtils.filterSelectable(objs)) != null
								&& t.length == 1 && t[0].getContentObject() instanceof TextObject) {
							TextObject to = (TextObject) t[0].getContentObject();
							m.getView().beginEdit(t[0]);
							Document2 d = to.getEWord().getDocument();
							start = to.getRange().getStartOffset(d);
						} else {
							start = middle;
							m.deSelectAll();
						}
					}
				} else {
					start = WPShapeUtil.getShapeOffset(doc, objs[0]);
					m.deSelectAll();
				}
			}
		}

		// The block bounds around start are the default. Header, footer, editor and annotation
		// bounds override them in that order, so an annotation balloon always wins.
		long end = AttrApplier.getBlockEnd(doc, start);
		long begin = AttrApplier.getBlockStart(doc, start);
		long areaType = WpTextUtils.getAreaType(start);
		if (areaType == 1152921504606846976L) {
			Paragraph header = doc.getHeader(start);
			if (header != null) {
				begin = header.getStartOffset(doc);
				end = header.getEndOffset(doc);
			}
		} else if (areaType == 2305843009213693952L) {
			Paragraph footer = doc.getFooter(start);
			if (footer != null) {
				begin = footer.getStartOffset(doc);
				end = footer.getEndOffset(doc);
			}
		} else if (areaType == 5764607523034234880L) {
			TextEditor editor = text.getTextObject();
			if (editor != null && editor.getSolidObject() != null
					&& ((ShapeObject) editor.getSolidObject()).getContentType() == 23 && editor.getEditorType() != 12) {
				begin = editor.getInitCaretPosition();
			}
			// Attached content overrides both bounds, including a begin set just above.
			if (editor != null && ShapeUtils2.hasAttachedContent(editor.getSolidObject())) {
				begin = editor.getInitCaretPosition();
				end = editor.getEndOffset();
			}
		}

		ParagraphView para = ViewUtil.findViewAtOffset(text, start);
		EditorControl caret = text.getCaret();
		Balloon balloon = RevisionLayoutHelper.getInstance().findAnnotationAt(para, start, caret.getCaretFlag());
		if (balloon != null) {
			begin = balloon.getStartOffset(text.getDocument());
			end = balloon.getEndOffset(text.getDocument());
		}
		text.startViewEvent();
		caret.clearSelection();
		// The selection is made by clearing it, moving the caret to begin without extending, then
		// setting the end.
		caret.moveCaretTo(begin, false, false, false, false);
		caret.setSelectionEnd(end);
		actionEnd(text, 15);
	}

	public void setAutoWrap(STWord text, boolean wrap) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		text.initActiveCompoundEdit();
		text.fireUndoableEditUpdate(CommandLabels.ALIGNMENT_CELL_01);
		actionEnd(text, 15);
	}

}
