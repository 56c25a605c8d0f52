package emo.ss.link;

import emo.book.model.LinkManager;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.LinkUndoCommand;
import emo.system.link.paste.Link; // was SourceLink: the link manager looks a link up by its Link row (toCellRef(Link))

/**
 * 链接管理者
 *
 *
 */
public class LinkFactory implements LinkManager, emo.book.model.LinkFactory {
	/**
	 * 所属工作簿
	 */
	private Workbook workbook;

	public LinkFactory(Workbook workbook) {
		this.workbook = workbook;
	}

	@Override
	public Edit createLink(DoorsRecord record, DocLink link) {
		Edit undoCommand = null;
		if (record != null) {
			// Stores the link in slot 79 of the record. The index returned becomes the link's own
			// index, so later removals address the same slot.
			int index = record.addValue(79, link);
			link.setLinkIndex(index);
			undoCommand = new LinkUndoCommand(record, false, 79, index, null, link);
		}
		return undoCommand;
	}

	@Override
	public Edit createLinkFromHandle(DoorsRecord record, LinkHandler lh) {
		Edit undoCommand = null;
		if (record != null) {
			// Handles use slot 80, which keeps them apart from the links in slot 79.
			int index = record.addValue(80, lh); // choice: as createLink stores its link (addValue(79, link)); buildLinkHandle reads the handles back with getValue(80, i)
			lh.setLinkIndex(index);
			undoCommand = new LinkUndoCommand(record, false, 80, index, null, lh);
		}
		return undoCommand;
	}

	/**
	 * 创建用于链接创建的修改或撤销
	 * @param link 要创建链接
	 * @return 有关创建链接的操作
	 */
	public Edit createMultiRangeEdit(MultiRangeLink link) {
		SheetView sheet = workbook.getSheet(link.getSheetIndex());
		Edit undoCommand = null;
		if ( sheet != null ) {
			CompoundEdit edit = new CompoundEdit();

			sheet.getRecord().setValue(79, link.getLinkIndex(), null);
			undoCommand = new LinkUndoCommand(sheet.getRecord(), false, 79, link.getLinkIndex(), link, null);

			edit.addEdit(undoCommand);
			DoorsDocument doc = DocumentRegistry.findBinder(link.getDocumentName());
			if ( doc != null ) {
				edit.addEdit(doc.getLinkManager().attachRef(link)); // choice: twins MultiRangeLink:89 and PasteLinkRange.createRemoveEdit drop the link through the document's link manager with attachRef after clearing its slot-79 entry
			}
			edit.end();
			undoCommand = edit;
		}
		return undoCommand;
	}
	/**
	 * Same as the multi-range case, but uses slot 80 and always asks the parent document's
	 * manager.
	 */
	public Edit createSingleRangeEdit(CellRangeLink link) {
		SheetView sheet = workbook.getSheet(link.getSheetIndex());
		Edit undoCommand = null;
		if ( sheet != null ) {
			CompoundEdit edit = new CompoundEdit();

			sheet.getRecord().setValue(80, link.getLinkIndex(), null);
			LinkUndoCommand luc = new LinkUndoCommand(sheet.getRecord(), false, 80, link.getLinkIndex(), link, null);
			edit.addEdit(luc);
			undoCommand = workbook.getParent().getLinkManager().clearRangeLink(link); // choice: twin RangeShifter:497 pairs editor.clearRangeLink(link) with link.createEdit() (the slot-80 clear done above)
			edit.addEdit(undoCommand);
			edit.end();
			undoCommand = edit;
		}
		return undoCommand;
	}

	@Override
	public LinkHandler buildLinkHandle(String bookName, int sheetIndex, int row, int col, int rowCount, int colCount, int type) {
		DoorsDocument doc = workbook.getParent();
		CellRangeLink sh = null;
		DoorsRecord record = doc.getRecord(sheetIndex);
		if (record != null) {
			int count = record.rowLength(80);
			Object link;
			for (int i = 0; i < count; i++) {
				link = record.getValue(80, i);
				if (link instanceof CellRangeLink) {
					sh = (CellRangeLink)link;
					// On a chart sheet, the first CellRangeLink is returned whatever its
					// coordinates. If it no longer validates, its slot is cleared and the loop
					// stops.
					if (((SheetView)record.getOwner()).isChartSheet()) {
						if (doc.getLinkManager().toCellRef((Link) sh) == null) { // choice: toCellRef, as PasteLink2:80 and LinkRangeHandler:112 test a link that no longer resolves to a cell reference
							record.setValue(80, i, null);
							break;
						}
						return sh;
					}
					if (sh.matches(bookName, sheetIndex, row, col, rowCount, colCount)) {
						if (type == sh.getType()) {
							sh.setLinkIndex(i);
							return sh;
						} else if (type == -1) { // 先刷新类型, 类型未变则复用该链接, 否则恢复原类型
							int olderType = sh.getType();
							sh.refreshState();
							if (olderType == sh.getType()) {
								sh.setLinkIndex(i);
								return sh;
							} else {
								sh.setType(olderType);
							}
						}
					}
				}
			}
			return new CellRangeLink(bookName, sheetIndex, row, col, rowCount, colCount) ;
		}
		return sh;
	}

}
