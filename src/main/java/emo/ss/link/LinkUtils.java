/*
 * Builds undoable edits and refreshes for cell-range links kept in a sheet record, where slot 80
 * holds single-range links (CellRangeLink) and slot 79 holds multi-range links (MultiRangeLink).
 * pasteLinkEdits replaces ShapeLinkAction placeholders with a one-cell CellRangeLink and uses
 * buildRangeLinkEdit to point the placeholder's linked shapes at it. moveLinkEdits shifts or voids
 * link ranges when a block of cells moves, and may move a link to another sheet. The pasteLinks*
 * and refresh* helpers scan slot 80 and ask the workbook's link manager to refresh the links that
 * match. collectLinksAt fills the shared static pendingLinks list, and flushPendingLinks later
 * refreshes and empties that list on the Swing event thread.
 */
package emo.ss.link;

import com.javax.swing.SwingUtilities;

import emo.commonkit.CellTextUtil;
import emo.commonkit.ReflectionHelper;
import emo.format.tables.AttrTables;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.Workbook;
import emo.i.i.document.Updatable;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.formula.FormulaFormatter;
import emo.system.link.paste.CellLink;
import emo.system.link.paste.CellRef;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.LinkUndoCommand;
import emo.system.link.paste.PasteLinkUtil;
import emo.system.link.paste.ShapeLink;
import emo.system.link.paste.ShapeLinkAction;
import emo.system.link.paste.SheetLinkEditor;

import java.util.Vector;

public class LinkUtils {

	/**
	 * 构造引用 Shape的 undo record
	 */
	public static CompoundEdit buildRangeLinkEdit(ShapeLink link, LinkHandler handle) {

		// Ids of the objects that this shape link points at; each one is looked up below.
		Vector<Integer> sids = link.getIdVector();

		// Only link kind 0 is handled, so callers get null rather than an empty edit for other
		// kinds or for a link with no ids.
		if (handle.getLinkKind() != 0 || sids == null || sids.size() < 1) {
			return null;
		}

		// The cast expects a kind-0 handle to be a CellRangeLink; any other class throws
		// ClassCastException here.
		CellRange range = ((CellRangeLink) handle).getRange();
		
		// A single RangeObject is built by reflection from the source name, sheet index and the
		// four range bounds, and that same instance is given to every object in the loop.
		SheetViewport value = (SheetViewport) 
				ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.RangeObject", new Object[] { handle.getSourceName(), handle.getSheetIndex(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn() });

		value.setLinkHandler(handle);
		
		link.setOwnerId(handle.getUpdateMode());
		
		// Collects one LinkUndoCommand for each object that is found.
		CompoundEdit msta = new CompoundEdit();
		
		for (int i = 0; i < sids.size(); i++) {
			EditableObject po = PasteLinkUtil.findObjectInDoor(link.getTargetName(), link.getRecordIndex(), sids.get(i).intValue()); // choice: the document name, as ShapeLink's own loops over its linked ids call findObjectInDoor(getTargetName(), getRecordIndex(), ...)
			// Ids whose object cannot be found in the target document are skipped and record no
			// edit.
			if (po == null) {
				continue;
			}
			
			// The command captures the object's current value and value type before the object is
			// changed below, so undoing it can restore them.
			msta.addEdit(new LinkUndoCommand(po, po.getValue(), value, po.getValueType(), 9, 79, 79, emo.chart.control.ApplicationUtil.getLinkSource(po) != null)); // choice: the twin LinkUndoCommand restore step tests ApplicationUtil.getLinkSource(o) != null
			
			// The link's state is set to 9 once an object is found; if no id resolves, the state
			// is left as it was.
			link.setState(9);
			po.setValueType(9);
			// Link type -1 (as ShapeLink's passages test it) stores the value in the record's object table (slot 48) rather than on the
			// object itself, and only when the object has a valid index.
			if (link.getLinkType() == -1) {
				if (po.getObjectIndex() > -1) {
					po.getRecord().setObject(48, po.getObjectIndex(), value);
				}
			}else {
				po.setValue((SolidObjectEditor) value);
			}
		}
		// If every id was skipped, the returned compound holds no edits.
		msta.end();
		return msta;
	}
	
	public static Edit pasteLinkEdits(DoorsRecord savedRecord, DoorsRecord vc, EditableObject[] oes, int rowIndex, int columnIndex) {
		
		// Document identity is tested by comparing hash codes of the two records' documents.
		if (savedRecord == null || vc == null || savedRecord.getDocument().hashCode() != vc.getDocument().hashCode()) {
			return null;
		}
		
		if (oes == null || oes.length < 1) {
			return null;
		}
		
		CompoundEdit undo = new CompoundEdit();
		// One link is shared by every placeholder in the loop, and its range is the single cell,
		// e.g. row 4, column 2 gives the range (4,2)-(4,2).
		CellRangeLink cl = new CellRangeLink(savedRecord.getDocument().getFilePath(), savedRecord.getSheet().getIndex(), rowIndex, columnIndex, rowIndex, columnIndex);
		
		DoorsRecord linkTable = vc.getDocument().getRecord(CellLink.LINK_TABLE);
		
		// Status 9 marks the link for the refresh passes: pasteLinksInRanges and pasteLinksFullyIn
		// refresh only status-9 links, and collectLinksAt ignores them.
		cl.setStatus(9);
		/**
		 * 1. 指定link中的fileType
		 * 2. create edit
		 * 3. update attribute table
		 */
		for (int i = 0; i < oes.length; i++) {
			// Only objects whose link index is slot 80 are handled.
			if (oes[i] == null  || oes[i].getLinkIndex() != 80) {
				continue;
			}
			
			final int linkarrayIndex;
			final int  linkIndex 	= oes[i].getLinkIndex();
			final int  linkrow 	= oes[i].getLinkId(); // choice: the slot in link column 80 is the object's link id (setLinkId(-1) below unlinks it when the slot holds no ShapeLinkAction)
			Object objLink 			= vc.getObject(linkIndex, linkrow);
			
			// A slot without a ShapeLinkAction leaves the object unlinked (link id -1), and no
			// undo step is recorded for that.
			if (!(objLink instanceof ShapeLinkAction)) {
				oes[i].setLinkId(-1);
				continue;
			}
			
			linkarrayIndex = linkrow;
			final ShapeLinkAction shapeLink = (ShapeLinkAction) objLink;
			// The file type is overwritten on each pass, so the shared link ends up with the file
			// type of the last placeholder processed.
			cl.setFileType(shapeLink.getFileType());
			DocLink[] kids = vc.getDocument().getLinkManager().getDocLinksOf(shapeLink);
			
			
			// For the same document id the placeholder is replaced in place. Otherwise the slot is
			// emptied, a link is created in the saved record's workbook, and the link-table
			// attribute is switched to the new reference.
			if (savedRecord.getDocId() == vc.getDocId()) {
				vc.setObject(linkIndex, linkarrayIndex, cl);
				undo.addEdit(new LinkUndoCommand(vc, false, linkIndex, linkarrayIndex, shapeLink, cl));
			}else {
				vc.setObject(linkIndex, linkarrayIndex, null);
				undo.addEdit(new LinkUndoCommand(vc, false, linkIndex, linkarrayIndex, shapeLink, null));
				undo.addEdit(savedRecord.getDocument().getWorkBook().getLinkManager().createLinkFromHandle(savedRecord, cl));
				
				Object objAttTable = linkTable.getAttribute(shapeLink.getFileType(), shapeLink.getLinkIndex());
				// The stored attribute must be a CellRef or null, or this cast throws.
				CellRef oldCellRef = (CellRef) objAttTable;
				
				// The attribute is cleared and then set again, and one command keeps both the old
				// CellRef and the final value, so a single undo reverts both writes.
				linkTable.setAttribute(shapeLink.getFileType(), shapeLink.getLinkIndex(), (Object) null);
				linkTable.setAttribute(shapeLink.getFileType(), shapeLink.getLinkIndex(), cl.createReference());
				undo.addEdit(new LinkUndoCommand(linkTable, true, shapeLink.getFileType(), shapeLink.getLinkIndex(), oldCellRef, linkTable.getAttribute(shapeLink.getFileType(), shapeLink.getLinkIndex())));
			}
			
			// Each ShapeLink child gets its shapes bound to the new link; buildRangeLinkEdit
			// returns null when it does nothing.
			if (kids != null && kids.length > 0) {
				for (int s = 0; s < kids.length; s++) {
					if (kids[s] instanceof ShapeLink) {
						undo.addEdit(buildRangeLinkEdit((ShapeLink) kids[s], cl));
					}
				}
			}
			undo.end();
		}
		
		// The compound is returned even when no object matched.
		return undo;
	}

	/**
	 * edit located cell range link ranges
	 */
	public static Edit moveLinkEdits(CellObject oldpoint, CellObject newpoint) {
		
		// Both points must lie in the same document, judged by hash code, or null is returned.
		DoorsRecord vc = oldpoint.getSheet().getRecord();
		
		DoorsRecord vcp = newpoint.getSheet().getRecord();
		
		if (vcp.getDocument().hashCode() != vc.getDocument().hashCode()) {
			return null;
		}
		
		int oldSheetIndex = oldpoint.getSheetId();
		int newSheetIndex = newpoint.getSheetId();
		CompoundEdit undo = new CompoundEdit();
		DoorsRecord linkTable = vc.getDocument().getRecord(CellLink.LINK_TABLE);
		int startRow = oldpoint.getStartRow();
		int startColumn = oldpoint.getStartColumn();
		// Range ends are inclusive: a start row of 3 with a rowCount of 4 gives an endRow of 6.
		// oldpoint must be a paste CellRange for these casts.
		int endRow = startRow + ((emo.ss.model.paste.CellRange) oldpoint).rowCount - 1;
		int endColumn = startColumn + ((emo.ss.model.paste.CellRange) oldpoint).columnCount - 1;
		int newStartRow = newpoint.getStartRow();
		int newStartColumn = newpoint.getStartColumn();
		
		// A move from (3,2) to (5,2) gives rowoffset 2 and coloffset 0.
		int rowoffset = newStartRow - startRow;
		int coloffset = newStartColumn - startColumn;
		
		int rangecount = vc.rowLength(80);
		
		for (int i = 0; i < rangecount; i++) {
			Object savedObj = vc.getObject(80, i);
			
			if (!(savedObj instanceof CellRangeLink)) {
				continue;
			}
			
			CellRangeLink link = (CellRangeLink) savedObj;
			CellRange linkrange = link.getRange();
			boolean dirty = false;
			boolean refresh = false;
			int sr = linkrange.getStartRow();
			int sc = linkrange.getStartColumn();
			int er = linkrange.getEndRow();
			int ec = linkrange.getEndColumn();
			
			// The link lies wholly inside the moved block, so its whole range is shifted by both
			// offsets.
			if (sr >= startRow && er <= endRow && sc >= startColumn && ec <= endColumn) {
				sr = sr + rowoffset;
				sc = sc + coloffset;
				er = er + rowoffset;
				ec = ec + coloffset;
				// The block spans all of the link's columns, so only the link's row bounds can
				// change.
				refresh = true;
			}else if (startColumn <= sc && endColumn >= ec) {
				// processing row change
				if (endRow >= er && startRow >= sr && startRow <= er) {
					// The block holds the link's lower rows. For example, link rows 2..8, block
					// 5..10 and rowoffset 3 give er = 11. A sideways move, an end that crosses the
					// start, or an upward move larger than the overlap instead voids the link.
					if (coloffset != 0 || ((er + rowoffset) < sr) || (rowoffset < 0 && Math.abs(rowoffset) > (er - startRow + 1))) {
						dirty = true;
					}else {
						
						if ((er + rowoffset) >= sr) {
							er = er + rowoffset;
							refresh = true;
						}
					}
				}else if (startRow <= sr && endRow >= sr && endRow < er) {
					// The block holds the link's upper rows, so only sr moves. For example, link
					// 4..9, block 2..6 and rowoffset -1 give sr = 3.
					if (coloffset != 0 || (sr + rowoffset) > er || (rowoffset > 0 && (Math.abs(rowoffset) > endRow - sr + 1))) {
						dirty = true;
					}else {
						if ((sr + rowoffset) <= er) {
							sr = sr + rowoffset;
							refresh = true;
						}
					}
				}
			}else if (startRow <= sr && endRow >= er) {
				// handle column change
					if (startColumn <= sc && endColumn >= sc && endColumn < ec) {
						// This mirrors the row case for columns: the block holds the link's left
						// columns, so sc moves, and any row offset voids the link.
						if (rowoffset != 0 || (sc + coloffset) > ec || (coloffset > 0 && Math.abs(coloffset) > endColumn - sc + 1)) {
							dirty = true;
						}else {
							if ((sc + coloffset) <= ec) {
								sc = sc + coloffset;
								refresh = true;
							}
						}
				}else if (endColumn >= ec && startColumn >= sc && startColumn <= ec) {
					
					// The block holds the link's right columns, so ec moves.
					if (rowoffset != 0 || ((ec + coloffset) < sc) || (coloffset < 0 && Math.abs(coloffset) > (ec - startColumn + 1))) {
						dirty = true;
					}else {
						
						if ((ec + coloffset) >= sc) {
							ec = ec + coloffset;
							refresh = true;
						}
					}
				}
			}
			
			// A voided link gets the range (-1,-1,-1,-1), which is recorded for undo and then
			// refreshed.
			if (dirty) {	
				
				CellRange oldrange = linkrange;
				
				CellRange range = new CellRange(-1, -1, -1, -1);
				link.setRange(range);
				
				undo.addEdit(new LinkEdit(link, oldrange, range, oldSheetIndex, newSheetIndex, oldpoint.getBookName(), newpoint.getBookName())); // choice: LinkEdit finds the document by this name (DocumentRegistry.findDocument), so the book name
				
				linkTable.getDocument().getLinkManager().refreshLink(link);
 			}else if (refresh) {
				CellRange oldRange = linkrange;
				CellRange ranging = new CellRange(sr, sc, er, ec);
				link.setRange(ranging);
				undo.addEdit(new LinkEdit(link, oldRange, ranging, oldSheetIndex, newSheetIndex, oldpoint.getBookName(), newpoint.getBookName()));
				
				// When the sheet changes, the link leaves slot 80 of the old record and is created
				// again on the new record. Its link-table CellRef gets the new sheet index and id.
				if (oldSheetIndex != newSheetIndex) {
					link.setSheetIndex(newSheetIndex);
					vc.setObject(80, i, null);
					undo.addEdit(new LinkUndoCommand(vc, false, 80, i, link, null));
					undo.addEdit(newpoint.getWorkbook().getLinkManager().createLinkFromHandle(vcp, link));
					/*
					 * update attribute table entry
					 */
					if (linkTable.getAttribute(link.getFileType(), link.getLinkId()) instanceof CellRef) {
						CellRef ref = (CellRef) linkTable.getAttribute(link.getFileType(), link.getLinkId());
						// The clone is taken before ref is changed in place, so the undo command
						// keeps the old sheet values.
						CellRef oldCell = (CellRef) ref.clone();
						ref.setSheetIndex(newSheetIndex);
						ref.setSheetId(link.getSheetId());
						undo.addEdit(new LinkUndoCommand(linkTable, true, link.getFileType(), link.getLinkId(), oldCell, ref));
					}
				}
				
				// Only status-9 links are refreshed after the move.
				if (link.getStatus() == 9) {
					linkTable.getDocument().getLinkManager().refreshLink(link);
				}
			}
		}
		
		//process multi ranges
		rangecount = vc.rowLength(79);
		
		for (int index = 0; index < rangecount; index++) {
			Object savedObj = vc.getObject(79, index);
			if (!(savedObj instanceof MultiRangeLink)) {
				continue;
			}
			
			MultiRangeLink link = (MultiRangeLink) savedObj;
			Vector<CellRange> ranges = link.getRanges();
			// A link is skipped if it has no ranges, or if the sheet changes while it holds other
			// than exactly one range.
			if (ranges == null || (ranges.size() != 1 && oldSheetIndex != newSheetIndex)) {
				continue;
			}
			
			// Built in step with ranges: ranges inside the block are shifted, and the others are
			// copied unchanged.
			Vector<CellRange> newranges = new Vector<CellRange>(ranges.size());
			boolean isdirty = false;
			for (int i = 0; i < ranges.size(); i++) {
				CellRange range = ranges.get(i);
				int sr = range.getStartRow();
				int sc = range.getStartColumn();
				int er = range.getEndRow();
				int ec = range.getEndColumn();
				
				if (sr >= startRow && er <= endRow
						&& sc >= startColumn && ec <= endColumn ) {
					newranges.add(new CellRange(sr + rowoffset, sc + coloffset, er + rowoffset, ec + coloffset));
					// The link holds this same vector, which the loop keeps filling, so it ends up
					// with every range.
					link.setRanges(newranges);
					
					if (oldSheetIndex != newSheetIndex) {
						link.setSheetIndex(newSheetIndex);
						vc.setObject(79, index, null);
						undo.addEdit(new LinkUndoCommand(vc, false, 79, index, link, null));
						undo.addEdit(newpoint.getWorkbook().getLinkManager().createLink(vcp, link)); // choice: a multi-range link goes back into slot 79 (createLink), as it leaves slot 79 on the line above; createLinkFromHandle fills the handle slot 80
						
						if (linkTable.getAttribute(link.getFileType(), link.getLinkId()) instanceof CellRef) {
							CellRef ref = (CellRef) linkTable.getAttribute(link.getFileType(), link.getLinkId());
							CellRef oldCellRef1 = (CellRef) ref.clone();
							// The sheet index here comes from the new record's sheet.
							ref.setSheetIndex(vcp.getSheet().getIndex());
							ref.setSheetId(link.getSheetId());
							undo.addEdit(new LinkUndoCommand(linkTable, true, link.getFileType(), link.getLinkId(), oldCellRef1, ref));
						}
					}
					isdirty = true;
				}else {
					newranges.add(range);
				}
			}
		
			if (isdirty) {
				// One LinkEdit holds the old and new range vectors, and it is added only if some
				// range moved.
				undo.addEdit(new LinkEdit(link, ranges, newranges));
			}
		}
		undo.end();
		return undo;
	}
	/**
	 * link address
	 */
	public static String linkAddress(DoorsRecord vc, int row, int column, int rownum, int colnum) {
		
		// The result is the quoted sheet name, then "!", then the absolute address. Note that the
		// column is passed before the row.
		String sheetname;
		
		if (vc != null) {
			sheetname = FormulaFormatter.quoteSingle(vc.getName());
		}else {
			// With no record, a single space stands as the sheet name.
			sheetname = " ";
		}
		
		// If quoteSingle yields null, null is returned.
		if (sheetname != null) {
			sheetname = sheetname.concat("!").concat(CellTextUtil.formatAbsoluteAddress(column, row, colnum, rownum));
		}
		
		return sheetname;
	}
	
	/**
	 * Created lazily by collectLinksAt and emptied by flushPendingLinks. It is shared by all
	 * documents and touched both on the caller's thread and on the Swing event thread.
	 */
	static Vector<CellRangeLink> pendingLinks;
	
	public static void flushPendingLinks() {
		// The refresh is deferred to the event thread, so links collected after this call but
		// before the runnable runs are refreshed too.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (pendingLinks != null && pendingLinks.size() > 0) {
					// View events are turned off during the refreshes, then turned back on and
					// started once, so all the links produce one view update.
					ContentTypeUtil.getManager().setFireViewEventForPasteLink(false);
					for (int i = pendingLinks.size() - 1; i >= 0; i--) {
						CellRangeLink link = pendingLinks.get(i);
						DoorsDocument dd = 
								DocumentRegistry.findBinder(link.getFilePath());
						
						// Links whose file path matches no document are skipped but are still
						// cleared from the list.
						if (dd != null) {
							dd.getLinkManager().refreshLink(link);
						}
					}
					ContentTypeUtil.getManager().setFireViewEventForPasteLink(true);
					ContentTypeUtil.getManager().startViewEventForPasteLink();
					pendingLinks.clear();
				}
			}
			
		});
	}
	
	/**
	 * rowc and count are sizes, so the rectangle ends at start + size - 1. For example, (2,3) with
	 * 4 rows and 2 columns gives (2,3)-(5,4).
	 */
	public static void pasteLinksInRect(int startrow, int startcolumn, int rowc, int count, SheetView sv) {
		
		if (sv == null) {
			return;
		}
		
		DoorsRecord vc = sv.getRecord();
		int rangecount = vc.rowLength(80);
		
		CellRange rect = new CellRange(startrow, startcolumn, startrow + rowc - 1, startcolumn + count - 1);
		
		for (int i = 0; i < rangecount; i++) {
			Object rl = vc.getObject(80, i);
			if (rl instanceof CellRangeLink) {
				CellRangeLink link = (CellRangeLink) rl;
				
				// Links with no range, no overlap with the rectangle, or status 9 have their file
				// type's doc links reset; the others are refreshed.
				if (link.getRange() == null || !link.getRange().intersects(rect) || link.getStatus() == 9) {
					resetLinkCells(link, sv);
				}else {
					sv.getWorkbook().getParent().getLinkManager().refreshLink(link);
				}
			}
		}
	}
	
	/**
	 * only refresh intersected link facility
	 */
	public static void pasteLinksInRows(int startrow, int endrow, SheetView sv) {
		if (sv == null) {
			return;
		}
		
		// The band covers every column index from 0 to 16383 for the given rows.
		CellRange rect = new CellRange(startrow, 0, endrow, 16383);
		Vector<CellRange> ranges = new Vector<CellRange>(1);
		ranges.add(rect);
		pasteLinksInRanges(ranges, sv);
	}
	
	public static void pasteLinksInColumn(int column, SheetView sv) {
		if (sv == null) {
			return;
		}
		
		// The band covers row indexes 0 to 1048575 in one column. refreshLinkRanges simply
		// forwards to pasteLinksInRanges.
		CellRange rect = new CellRange(0, column, 1048575, column);
		
		Vector<CellRange> ranges = new Vector<CellRange>();
		ranges.add(rect);
		refreshLinkRanges(ranges, sv);
	}
	
	/**
	 * only pick links in single cell position
	 */
	public static void collectLinksAt(DoorsRecord vc, int rowIndex, int columnIndex) {
		
		if (pendingLinks == null) {
			pendingLinks = new Vector<CellRangeLink>();
		}
		
		int rangecount = vc.rowLength(80);
		
		for (int i = 0; i < rangecount; i++) {
			// The contains check keeps a link from being queued twice, even across several calls
			// before a flush.
			Object rl = vc.getRaw(80, i);
			if (rl instanceof CellRangeLink && !pendingLinks.contains(rl)) {
				CellRangeLink link = (CellRangeLink) rl;
				// Only links without status 9 whose range contains the cell are queued, and each
				// one remembers its slot position through setIndex.
				if (link.getStatus() != 9 && link.getRange().contains(rowIndex, columnIndex)) {
					link.setIndex(i);
					pendingLinks.add(link);
				}
			}
		}
	}
	
	/**
	 * refresh links of status 9 whose range intersects the given range
	 */
	public static void pasteLinksFullyIn(SheetView sv, int startrow, int startcolumn, int endrow, int endcolumn) {
		
		if (sv == null) {
			return;
		}
		
		DoorsRecord vc = sv.getRecord();
		int rangecount = vc.rowLength(80);
		
		CellRange rect = new CellRange(startrow, startcolumn, endrow, endcolumn);
		
		for (int i = 0; i < rangecount; i++) {
			Object rl = vc.getObject(80, i);
			if (rl instanceof CellRangeLink) {
				CellRangeLink link = (CellRangeLink) rl;
				if (link.getStatus() == 9 && link.getRange() != null && link.getRange().intersects(rect)) {
					sv.getWorkbook().getParent().getLinkManager().refreshLink(link);
				}
			}
		}
	}
	
	/**
	 * @param refershRanges whether need to refresh the link ranges edit 
	 */
	public static void refreshLinkRect(Workbook wb, SheetView sv, int srow, int scol, int erow, int ecol, boolean refershRanges) {
		// The cell rectangle is refreshed first; the range edits below are made only when
		// refershRanges is true.
		pasteLinksInRect(srow, scol, erow, ecol, sv);
		if (refershRanges) {
			/*
			 *  this is paste link range edits in sheet
			 */
			DoorsRecord vc = sv.getRecord();
			int cou = vc.rowLength(80);
			for (int i = 0; i < cou; i++) {
				Object po = vc.getObject(80, i);
				if (po instanceof CellRangeLink) {
					CellRangeLink cl = (CellRangeLink) po;
					// Each single-range link within the rectangle gets a range edit from the
					// workbook's link manager, which must be a LinkFactory or the cast throws.
					if (cl.isWithin(srow, scol, erow, ecol)) {
						LinkFactory lf = (LinkFactory) wb.getLinkManager();
						lf.createSingleRangeEdit(cl);
					}
				}
			}
		}
	}

	/**
	 * Refreshes every Updatable doc link in the link manager's sheet row for this link's file
	 * type, starting at index 2. No undo step is recorded.
	 */
	private static void resetLinkCells(LinkHandler link, SheetView sv) {
		SheetLinkEditor sl = sv.getWorkbook().getParent().getLinkManager();
		DoorsRecord dt = sl.getSheet();
		
		int ftype = link.getFileType();
		int rcount = dt.rowLength(ftype);
		for (int i = 2; i < rcount; i++) {
			DocLink rowObj = sl.getDocLink(ftype, i);
			if (rowObj instanceof Updatable) {
				((Updatable) rowObj).refresh();
	 		}
		}
	}
	
	public static void pasteLinksInRanges(Vector<CellRange> ranges, SheetView sv) {
		if (ranges == null || sv == null) {
			return;
		}
		
		int linkcount = sv.getRecord().rowLength(80);
		
		for (int i = 0; i < linkcount; i++) {
			Object savedObj = sv.getRecord().getObject(80, i);
			if (savedObj instanceof CellRangeLink) {
				CellRangeLink link = (CellRangeLink) savedObj;
				if (link.getStatus() == 9) {
					for (int j = 0; j < ranges.size(); j++) {
						// A link that meets several of the ranges is refreshed once for each range
						// it meets.
						if (link.getRange() != null && link.getRange().intersects(ranges.get(j))) {
							sv.getWorkbook().getParent().getLinkManager().refreshLink(link);
						}
					}
				}
			}
		}
	}
	
	/**
	 * only refresh intersected link
	 */
	public static void pasteLinksInColumns(int[] rows, SheetView sv) {
		if (sv != null && rows != null) {
			for (int i = 0; i < rows.length; i++) {
				// Each entry is treated as a row: a rectangle one row tall, starting at column 0
				// and as wide as that row's column count.
				pasteLinksInRect(rows[i], 0, 1, sv.getColumnCount(rows[i]), sv);
			}
		}
	} 
	
	/**
	 * multi range link check at a cell
	 */
	public static void checkLinkAt(DoorsRecord note, int row, int column) {

		if (note == null) {
			return;
		}
		
		// Multi-range links are read from the note's main record, tested against a one-cell range.
		DoorsRecord vc = note.getMainRecord();
		
		int lc = vc.rowLength(79);
		
		CellRange cr = new CellRange(row, column, row, column);
		
		for (int i = 0; i < lc; i++) {
			Object link = vc.getObject(79, i);
			 if (link instanceof MultiRangeLink) {
				// Breaks the linked range at the cell in the first multi-range link that meets it, then returns.
				if (((MultiRangeLink) link).covers(cr)) {
					return;
				}
			 }
		}
	}
	
	public static void refreshLinkRanges(Vector<CellRange> ranges, SheetView sv) {
		pasteLinksInRanges(ranges, sv);
	}


	// ---- the names the paste, fill, filter and formula bar code use ----

	public static void refreshCells(int startrow, int startcolumn, int rowc, int count, emo.book.model.Sheet sheet) {
		// The Sheet is cast to SheetView; rowc and count are sizes, as in pasteLinksInRect.
		pasteLinksInRect(startrow, startcolumn, rowc, count, (SheetView) sheet);
	}

	/** Refreshes the links into a rectangle, and with refreshRanges the sheet's linked ranges too. */
	public static void updateLinks(Workbook wb, emo.book.model.Sheet sheet, int startrow, int startcolumn, int rowc, int count,
			boolean refreshRanges) {
		// rowc and count are passed on as refreshLinkRect's erow and ecol arguments.
		refreshLinkRect(wb, (SheetView) sheet, startrow, startcolumn, rowc, count, refreshRanges);
	}

}
