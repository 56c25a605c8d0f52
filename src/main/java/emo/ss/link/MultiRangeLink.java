/*
 * Links one sheet to a list of cell blocks, kept in a transient `Vector` and copied into the
 * `savedRanges` array for saving. `adjustBeforeSave` fills the array, and `adjustAfterOpen` or
 * `refreshState` rebuild the list from it. `visit` pushes a handler's payload into the blocks,
 * recalculates the area they span and re-pastes the links inside each block. `removeRange` and
 * `removeOverlapping` return compound edits holding a `ShiftEdit` for the removed blocks and, once
 * the list is empty, an edit that drops the link itself. The book, document and sheet names all
 * come from `getTargetName`.
 */
package emo.ss.link;

import emo.book.model.SheetView;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ss.cellref.ReferenceHelper;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.recalc.FormulaRecalc;
import emo.system.link.ClipItem;
import emo.system.link.paste.LinkBase;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.LinkUndoCommand;

import java.util.Vector;

public class MultiRangeLink extends LinkBase {

	/**
	 * 保存文档时使用的区域副本
	 */
	private CellRange[] savedRanges;
	/**
	 * 该链接关联的区域列表
	 */
	private transient Vector<CellRange> ranges;

	/**
	 * Set to null by `dispose`; `clone` copies the range list only when this is non-null.
	 */
	private transient CellRange anchor;

	/**
	 * Drops each block that intersects the given range but does not share its top-left cell. For
	 * example, with a given range at (2,2), an overlapping block starting at (2,2) stays, while
	 * one starting at (3,1) is removed. Returns null when nothing is removed.
	 */
	public Edit removeOverlapping(CellRange range) {
		ranges = getRanges();
		if (ranges != null) {
			final int num = ranges.size();
			if (num > 0) {
				DoorsDocument doc = DocumentRegistry.findBinder(getBookName());
				if (doc == null) {
					return null;
				}
				SheetView sheet = doc.getWorkBook().getSheet(getSheetIndex());
				Vector<CellRange> removedRanges = new Vector<CellRange>();
				CellRange removedRange;
				CellRange otherRange;
				// Walks backwards, so removing index i does not shift the blocks still to be
				// visited.
				for (int i = num - 1; i >= 0; i--) {
					otherRange = ranges.get(i);
					if (range.intersects(otherRange) && (range.getStartRow() != otherRange.getStartRow() || range.getStartColumn() != otherRange.getStartColumn()) ) {
						removedRange = ranges.remove(i);
						if (removedRange != null) {
							removedRanges.add(removedRange);
						}
					}
				}
				CompoundEdit compoundEdit = null;
				if (removedRanges.size() > 0) {
					compoundEdit = new CompoundEdit();

					CellRange[] ra = new CellRange[removedRanges.size()];
					removedRanges.toArray(ra);

					// The last argument tells the edit whether the removal emptied the list.
					Edit temp = new ShiftEdit(sheet.getRecord(), getLinkIndex(), ra, false, ranges.size() == 0);
					compoundEdit.addEdit(temp);
					removedRanges.clear();
				}
				// An emptied list means the link covers nothing, so the document's link manager
				// edit for this link is added to the same compound edit.
				if (ranges.size() == 0) {
					doc = DocumentRegistry.findBinder(getDocumentName());
					if (doc != null) {
						if ( compoundEdit == null ) {
							compoundEdit = new CompoundEdit();
						}
						compoundEdit.addEdit(doc.getLinkManager().attachRef(this)); // choice: twin PasteLinkRange.createRemoveEdit drops the link with removeLink(this) once its last position is gone
					}
				}
				if (compoundEdit != null) {
					compoundEdit.end();
				}
				return compoundEdit;
			}
		}
		return null;
	}
	@Override
	public Edit resolveModel(Object cellReference) { // choice: DocLink.resolveModel, as ShapeLink/PasteLinkRange name the edit that drops the link
		DoorsDocument doc = DocumentRegistry.findBinder(getBookName());
		if ( doc == null || doc.getWorkBook() == null )
			return null;
		SheetView sheet = doc.getWorkBook().getSheet(getSheetIndex());
		if ( sheet == null || sheet.getRecord() == null )
			return null;
		Edit undoCommand = null;
		// Clears this link's slot in attribute 79 of the sheet record. The undo command keeps the
		// link as the old value, so undo restores it.
		sheet.getRecord().setValue(79, getLinkIndex(), null);
		undoCommand = new LinkUndoCommand(sheet.getRecord(), false, 79, getLinkIndex(), this, null);
		return undoCommand;
	}
	public void clearRanges() {
		if ( ranges != null && ranges.size() > 0 )
			ranges.removeAllElements();
	}

	/**
	 * 通过选中一个区域块, 来选中该链接所对应的区域
	 * @param index 要选中的区域序号
	 */
	@Override
	public void setOwnerId(int index) { // choice: selectRange read as DocLink.setOwnerId, as in PasteLinkRange
		// Runs first so that a link loaded from a file has its list rebuilt before the index is
		// checked; an out-of-range index does nothing.
		refreshState();
		if (ranges != null && ranges.size() > index && index >= 0) {
			CellRange range = ranges.get(index);
			ReferenceHelper.locateAndSelect(getBookName(), getSheetIndex(), range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
		}
	}
	@Override
	public void attach(DoorsDocument target, boolean local) {
		DoorsDocument doc = DocumentRegistry.findBinder(getDocumentName());

		if (doc != null) {
			// The handler gets this link's type before `visit`, so the payload is applied
			// according to that type.
			LinkHandler handler = doc.getLinkManager().findRangeLink(this, false); // choice: twins LinkBase.resolve and PasteLinkRange:855 get the handler with findHandler(this, false), then set it and visit
			if (handler != null) {
				handler.setLinkType(getType());
				visit(handler);
			}
		}
	}

	public void setRanges(Vector<CellRange> nRanges) {
		ranges = nRanges;
	}

	/**
	 * Into an empty list, the new blocks are added in reverse order. Otherwise only blocks not
	 * already contained are appended, checked against the list as it was before this call.
	 */
	public void addRanges(CellRange[] nRanges) {
		if (nRanges == null || nRanges.length <= 0) {
			return;
		}
		if(ranges == null || ranges.size() <= 0) {
			if ( ranges == null ) {
				ranges = new Vector<CellRange>();
			}
			for (int i = nRanges.length-1; i >=0; i--) {
				ranges.add(nRanges[i]);
			}
		}else{
			boolean changed = false;
			// `result[i]` holds i+1 for a new block and 0 for one already present. For example,
			// [A,B,C] with B present gives [1,0,3], so C and then A are appended.
			int result[] = new int[nRanges.length];
			for(int i = nRanges.length-1; i >=0; i--) {
				if(!ranges.contains(nRanges[i])) {
					changed = true;
					result[i] = i + 1;
				}
			}
			if(changed) {
				for(int i = result.length-1; i >=0; i--) {
					if(result[i] > 0) {
					ranges.add(nRanges[result[i] - 1]);
				}
				}
			}
		}
	}

	@Override
	public boolean visit(LinkHandler target) {
		if (ranges == null)
			return false;
		DoorsDocument doc = DocumentRegistry.findBinder(getBookName());
		if (doc == null) {
			return false;
		}
		SheetView sheet = doc.getWorkBook().getSheet(getSheetIndex());
		if (sheet == null)
			return false;
		// The workbook's reset flag is cleared while cells are written and restored in `finally`,
		// including on the early `return false`.
		boolean displayGridLines = sheet.getWorkbook().getResetFlag(); // choice: the reset flag is the workbook's
		sheet.getWorkbook().resetFlag(false);
		try{
			final int num = ranges.size();
			Object data = target.getPayload();
			// The smallest start and largest end over the blocks form the area to recalculate. For
			// example, blocks (1,1)-(2,3) and (5,0)-(6,1) give rows 1 to 6 and columns 0 to 3.
			int startRow, startColumn, endRow, endColumn, minRow = Integer.MAX_VALUE, minColumn = Integer.MAX_VALUE, maxRow = 0, maxColumn = 0;
			CellRange range;
			for (int i = 0; i < num; i++) {
				range = ranges.get(i);
				// Type 0 writes the payload's text into every cell of each block and repaints it;
				// a payload that is not a `ClipItem` stops `visit` with false.
				if ( getType() == 0 ) {
					if ( !(data instanceof ClipItem))
						return false;
					String s = ((ClipItem)data).toString();
					startRow = range.getStartRow();
					startColumn = range.getStartColumn();
					endRow = range.getEndRow();
					endColumn = range.getEndColumn();
					minRow = startRow < minRow ? startRow : minRow;
					minColumn = startColumn < minColumn ? startColumn : minColumn;
					maxRow = endRow > maxRow ? endRow : maxRow;
					maxColumn = endColumn > maxColumn ? endColumn : maxColumn;
					sheet.setCellValues(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1, s); // choice: setCellValues writes the text into every cell of the block (row, column, row count, column count)
					sheet.repaint(startRow, startColumn, endRow, endColumn, 16777216L); // choice: the flag 16777216L is the sheet change flag (markChanged after replace and sort); repaint marks it and notifies the range
				}
			}
			FormulaRecalc.recalcSheetRange(doc.getWorkBook(), sheet, minRow, minColumn, maxRow, maxColumn);
			// Type 1 applies the clip item to all the blocks in one call.
			if ( getType() == 1 && data instanceof ClipItem) {
				ClipItem clip = (ClipItem)target.getPayload();
				int[] sheets = new int[]{sheet.getSheetIndex()};
				AutoShapeDefaults.applyToSheet(sheet.getWorkbook(), sheets, sheet, ranges, clip);
			}
			// Runs after the data is written, so the links inside each block are pasted over the
			// new contents.
			for (int i = 0; i < num; i++) {
				range = ranges.get(i);
				if (range == null)
					continue;
				LinkUtils.pasteLinksInRect(range.getStartRow(), range.getStartColumn(), range.getRowCount(),
						range.getColumnCount(), sheet);
			}
		} finally{
			sheet.getWorkbook().resetFlag(displayGridLines);
		}
		return true;
	}
	@Override
	public void adjustAfterOpen(DoorsRecord sheet, int adjustFlag, int which) {
		super.adjustAfterOpen(sheet, adjustFlag, which);
		// The rebuilt list holds the same `CellRange` objects as the saved array.
		if ( savedRanges != null && savedRanges.length > 0 ) {
			ranges = new Vector<CellRange>();
			for (int i = 0; i < savedRanges.length; i++) {
				ranges.add(savedRanges[i]);
			}
		}
	}
	@Override
	public void adjustBeforeSave(DoorsRecord sheet, int adjustFlag, int which) {
		super.adjustBeforeSave(sheet, adjustFlag, which);
		// A null or empty list leaves `savedRanges` as it was.
		if ( ranges != null ) {
			int size = ranges.size();
			if ( size > 0 ) {
				savedRanges = new CellRange[size];
				for (int i = 0; i < size; i++) {
					savedRanges[i] = ranges.get(i);
				}
			}
		}
	}
	@Override
	public int getCount() {
		return ranges == null ? 0 : ranges.size();
	}
	public void breakLink(int index) {
		Edit edit = removeRange(index);
		// `removeRange` has already changed the list by this point; only recording the edit for
		// undo depends on `target`.
		if ( target == null )
			return ;
		EditUndoHelper.recordEdit(edit, target.getWorkBook(), "断开链接");
	}
	@Override
	public void detach(DoorsDocument target, boolean local) {
	}
	public void removeRanges(CellRange[] cr) {
		if ( ranges != null && ranges.size() > 0 && cr != null && cr.length > 0 ) {
			int index;
			for (int i = cr.length - 1; i >= 0; i--) {
				// Removes the first equal block for each given range; ranges that are not found
				// are ignored.
				index = ranges.indexOf(cr[i]);
				if ( index >= 0 )
					ranges.remove(index);
			}
		}
	}
	/**
	 * 断开第一个与给定区域相交的链接区域
	 * @param r 要断开区域
	 */
	public boolean breakLinkAt(CellRange r) {
		if ( ranges != null && ranges.size() > 0 ) {
			for (int i = 0; i < ranges.size(); i++) {
				if ( ranges.get(i).intersects(r) ) {
					breakLink(i);
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public Edit getModel() {
		return null;
	}

	/**
	 * 移除序号为index的链接区域
	 * @param index 区域序号
	 * @return 修改操作
	 */
	public Edit removeRange(int index) {
		// An invalid index or a missing document yields null and leaves the list unchanged.
		if (ranges == null || index >= ranges.size() || index < 0)
			return null;
		DoorsDocument doc = DocumentRegistry.findBinder(getBookName());
		if (doc == null) {
			return null;
		}
		SheetView sheet = doc.getWorkBook().getSheet(getSheetIndex());
		CellRange range = ranges.get(index);
		CompoundEdit compoundEdit = new CompoundEdit();
		// Built from the block before it leaves the list, so the edit knows what was removed.
		ShiftEdit temp = new ShiftEdit(sheet.getRecord(), getLinkIndex(), new CellRange[]{range}, false);
		compoundEdit.addEdit(temp);
		ranges.remove(index);

		if (ranges.size() == 0) {
			// Removing the last block also clears the link's attribute-79 slot through
			// `createMultiRangeEdit`, which needs the workbook's link manager to be a
			// `LinkFactory`.
			Edit edit = ((LinkFactory)doc.getWorkBook().getLinkManager()).createMultiRangeEdit(this);
			compoundEdit.addEdit(edit);
		}
		compoundEdit.end();
		return compoundEdit;
	}
	@Override
	public Object clone() {
		// Without link permission the same instance is shared; otherwise the copy gets its own
		// list and anchor only when an anchor exists.
		if (!LinkOptions.isLinkAllowed()) {
			return this;
		}
		MultiRangeLink link = (MultiRangeLink)super.clone();
		if ( anchor != null ) {
			link.setLinkRanges((Vector)ranges.clone());
			link.anchor = (CellRange)anchor.clone();
		}
		return link;
	}
	public Vector<CellRange> getRanges() {
		return ranges;
	}
	@Override
	public void dispose() {
		super.dispose();
		anchor = null;
		ranges = null;
		savedRanges = null;
	}
	@Override
	public boolean isReady() { // choice: hasSavedRanges read as Link.isReady (PasteLinkRange: true while it holds ranges)
		// True only while a saved copy with at least one block exists.
		return savedRanges != null && savedRanges.length != 0;
	}

	@Override
	public int getDoorsObjectType() {
		return 3211264;
	}

	// ---- the names the link utilities and the shifter use ----

	/** The name of the document the linked ranges lie in. */
	public String getBookName() {
		return getTargetName();
	}

	public String getDocumentName() {
		return getTargetName();
	}

	public String getSheetName() {
		return getTargetName();
	}

	public void setSheetIndex(int sheetIndex) {
		setIndex(sheetIndex);
	}

	/** The link table attribute the link is kept under (79). */
	public int getFileType() {
		// The attribute number comes from `getId`.
		return getId();
	}

	/** Rebuilds the live range list from the copy saved with the document, when it is missing. */
	public void refreshState() {
		// Rebuilds the list only when it is missing; an existing list, even an empty one, is kept.
		if (ranges == null && savedRanges != null) {
			ranges = new Vector<CellRange>(savedRanges.length);
			for (CellRange range : savedRanges) {
				ranges.add(range);
			}
		}
	}

	public void setLinkRanges(Vector<CellRange> linkRanges) {
		ranges = linkRanges;
	}

	/** The name LinkUtils.checkLinkAt calls: breaks the first linked range meeting the given one (breakLinkAt). */
	public boolean covers(CellRange range) {
		// Breaks at most one block, the first that meets the given range.
		return breakLinkAt(range);
	}
}
