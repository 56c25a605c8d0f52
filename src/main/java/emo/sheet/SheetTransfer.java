/*
 * Copies and moves sheets between the workbooks of the open documents, then brings cross-book data
 * back in step. The public transfer methods check permission through SheetRangeHelper, and some
 * also confirm an overwrite. Each then calls doCopySheets, which copies through the target
 * workbook, carries attributes, references and page settings across, recalculates, and for a move
 * deletes the source sheets. The remaining static methods walk every visible document's workbook
 * to refresh external-reference tables, named ranges or refer data after sheets are added,
 * renamed, moved or deleted. The last copy's id map, target sheets and handler stay in static
 * fields until release clears them.
 */
package emo.sheet;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.chart.attr.ChartDataUtil;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DocumentRegistry;
import emo.doors.settings.AppSettings;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.autosave.DocumentSaver;
import emo.ole.convert.PageSettings;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.refupdate.RefUpdater;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.SheetRangeUtil;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.attr.SheetRangeHelper;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.PasteLink;

import java.util.Arrays;
import java.util.Vector;

public class SheetTransfer {
	/**
	 * Replaced on each doCopySheets call; the worker thread posts one message to it, and handling
	 * that message ends the nested loop.
	 */
	private static Handler callbackHandler;
	/**
	 * Target sheets of the most recent doCopySheets call, read by its background recalculation
	 * thread.
	 */
	private static Vector<SheetView> sheetBuffer;
	/**
	 * Pairs from the most recent doCopySheets call: a source sheet id at each even index, followed
	 * by the id of its copy, in ascending order of source id.
	 */
	private static int[] sheetIdMap;

	public SheetTransfer() {}

	/**
	 * Returns at once when the registry gives null or no documents; documents without a workbook
	 * or without a table are skipped.
	 */
	protected static void flushExternData() {
		Vector v = DocumentRegistry.getVisibleBinders();
		if (v == null || v.size() <= 0)
			return;
		for (int i = v.size(); i-- > 0;) {
			Workbook wb = ((DoorsDocument) v.get(i)).getWorkBook();
			emo.ss.model.format.ExternalRefTable r = null;
			if (wb != null)
				r = (emo.ss.model.format.ExternalRefTable) wb.getExternDataManager();
			if (r != null)
				r.refreshRefs(); // choice: after sheets moved or went, every reference row is matched to its book's sheets again
		}

	}

	/**
	 * Hands the given book to the table of each visible workbook; a null book does nothing.
	 */
	static void notifyBookAdded(Workbook wb) {
		if (wb == null) {
			return;
		}
		Vector v = DocumentRegistry.getVisibleBinders();
		for (int i = v.size(); i-- > 0;) {
			Workbook bk = ((DoorsDocument) v.get(i)).getWorkBook();
			emo.ss.model.format.ExternalRefTable r = null;
			if (bk != null)
				r = (emo.ss.model.format.ExternalRefTable) bk.getExternDataManager();
			if (r != null)
				r.refreshIfChanged(wb, false); // choice: an opened book reloads the cached ranges that refer to it
		}

	}

	/**
	 * When fromFormula is false, a switch away from shared state 1 first recalculates pending
	 * work, refreshes the sheet and ends the undo step. Range checking is then on only for type 0.
	 * In every case the type becomes the shared state, is written to the registry and is applied
	 * to each visible workbook. Example: state 1 and type 0 runs the recalc and enables checking;
	 * state 1 and type 1 skips the recalc.
	 */
	public static void setRecalcType(Workbook book, int type, 
			boolean fromFormula) {
		if (!fromFormula) {
			if (EditUndoHelper.undoState == 1 && type != 1) {
				EditUndoHelper.undoState = type;
				FormulaRecalc.recalcIfNeeded(book);
				SheetRangeUtil.refreshSheetAfterEdit(book);
				EditUndoHelper.noOp();
			}
			RangeEditChecker.setActiveChecking(book, type == 0);
		}
		Vector v = DocumentRegistry.getVisibleBinders();
		EditUndoHelper.undoState = type;
		DocumentRegistry.setSheetInt(0, 56, 1, EditUndoHelper.undoState);
		for (int i = 0, size = v.size(); i < size; i++) {
			Workbook bookOp = ((DoorsDocument) v.get(i)).getWorkBook();
			if (bookOp != null)
				bookOp.setRecalcType(EditUndoHelper.undoState);
		}

	}

	/**
	 * Here cut true copies (pos 1) and cut false moves (pos 2), which is how copyMoveSheets calls
	 * it. A move inside one book only reorders the sheet, placing it before tarSheet or at the end
	 * when tarSheet is null, and is refused for a protected book structure.
	 */
	public static void transferSheet(Workbook srcBook, SheetView srcSheet,
			Workbook tarBook, SheetView tarSheet, boolean cut) {	
		if ((srcBook == tarBook) && !cut) {
			if (srcBook.isProtectBookStructure()) {
				MessageDialog.showOnUiThread("w11414");
				return;
			}
			int index = tarSheet != null ? srcBook.getSheetIndex(tarSheet)
					: srcBook.getSheetCount();
			int srcIndex = srcBook.getSheetIndex(srcSheet);
			srcBook.moveSheet(index, new int[] { srcIndex });
			return;
		}
		// A copy is checked with canCopySheets and a move with canMoveSheets, and either returns
		// quietly when refused. A copy inside the same book reaches doCopySheets as well.
		if (cut) {
			if (!SheetRangeHelper.canCopySheets(srcBook, new SheetView[] {srcSheet}, tarBook)) {
				return;
			}
		} else if (!SheetRangeHelper.canMoveSheets(srcBook, new SheetView[] {srcSheet}, tarBook)) {
			return;
		}

		// The target's control sheet id goes in as the type argument, which decides whether the
		// table-sheet path is taken.
		int idx = tarBook.getSheetIndex(tarSheet);
		doCopySheets(srcBook, new SheetView[] {srcSheet}, tarBook, idx, cut ? 1
				: 2, false, tarBook.getCtrlSheetID());
	}

	/**
	 * Copies (pos 1) every selected sheet of srcBook to index idx, after the permission check and
	 * the overwrite confirmation.
	 */
	public static void transferSelectedSheets(Workbook srcBook,
			Workbook tarBook, int idx) {
		SheetView[] srcSheets = srcBook.getSelectSheets();
		if (!SheetRangeHelper.canCopySheets(srcBook, srcSheets, tarBook)) {
			return;
		}

		if (!DocumentSaver.confirmOverwrite(tarBook.getParent(), 0)) {
			return;
		}
		doCopySheets(srcBook, srcBook.getSelectSheets(), tarBook, idx, 1, false, tarBook
				.getCtrlSheetID());
	}

	/**
	 * The insertion index is the index of the target sheet named insideBook.
	 */
	public static void transferSheetByName(Workbook book, Workbook tarBook,
			String insideBook) {
		if (!SheetRangeHelper.canCopySelected(book, tarBook)) {
			return;
		}

		if (!DocumentSaver.confirmOverwrite(tarBook.getParent(), 0)) {
			return;
		}
		transferSheetNamed(book, tarBook, insideBook, true, false);
	}

	/**
	 * forward chooses a copy (pos 1) or a move (pos 2), and isContinue becomes the del argument.
	 */
	private static void transferSheetNamed(Workbook book, Workbook tarBook,
			String insideBook, boolean forward, boolean isContinue) {
		SheetView[] srcSheets = book.getSelectSheets();
		doCopySheets(book, srcSheets, tarBook, tarBook
				.getSheetIndex(insideBook), forward ? 1 : 2, isContinue,
				tarBook.getCtrlSheetID());
	}

	/**
	 * Null or empty names do nothing. For every visible workbook the table renames the sheet's
	 * entries, and the named ranges are then re-read.
	 */
	protected static void onSheetRenamed(Workbook wb, String oldName, String newName) {
		if ((wb == null) || (oldName == null) || (oldName.length() == 0)
				|| (newName == null) || (newName.length() == 0)) {
			return;
		}
		Vector v = DocumentRegistry.getVisibleBinders();
		for (int i = v.size(); i-- > 0;) {
			Workbook bk = ((DoorsDocument) v.get(i)).getWorkBook();
			emo.ss.model.format.ExternalRefTable r = null;
			if (bk != null)
				r = (emo.ss.model.format.ExternalRefTable) bk.getExternDataManager();
			if (r != null)
				r.renameSheet(wb, oldName, newName);
			NamedRangeManager m = NamedRangeManager.getManager(bk);
			if (m != null)
				m.refreshRanges(); // choice: the named ranges are re-read after the sheet rename
		}
	}

	/**
	 * Every visible workbook except book itself refreshes the data it refers to in book.
	 */
	public static void refreshReferData(Workbook book, boolean fromSel) {
		Vector v = DocumentRegistry.getVisibleBinders();
		if (v == null || v.size() <= 0)
			return;
		for (int i = v.size(); i-- > 0;) {
			Workbook bk = ((DoorsDocument) v.get(i)).getWorkBook();
			if (bk != null && bk != book)
				bk.refershReferData(book, fromSel);
		}

	}

	/**
	 * Null sheets and sheets without an AutoShapeManager are skipped; each remaining manager
	 * receives the book attributes.
	 */
	static void notifyAttachedSheets(Workbook book, boolean recalc, SheetView[] sheets, int activeViewID) {
		if (sheets == null) {
			return;
		}
		for (int i = 0; i < sheets.length; i++) {
			if (sheets[i] == null || sheets[i].getAutoShapeManager() == null) {
				continue;
			}
			((AutoShapeManager) sheets[i].getAutoShapeManager()).applyBookAttributes(book, recalc, sheets[i], activeViewID);
		}

	}

	/**
	 * For every source sheet holding an Integer unit index, a new settings record is created in
	 * the target. The source page setup is copied into it, and the record is stored on the target
	 * sheet at the same array position, so fms and tarSheets must be aligned pair by pair. A move
	 * within one book returns at once.
	 */
	private static void relinkDoorsUnits(Workbook fromBook, SheetView[] fms, Workbook tarBook,
			SheetView[] tarSheets, int result) {
		if (fms == null || tarSheets == null)
			return;
		if (result == 2 && fromBook == tarBook)
			return;
		DoorsDocument fromObj = fromBook.getParent();
		DoorsDocument tarObj = tarBook.getParent();
		for (int i = fms.length; i-- > 0;) {
			if (fms[i] == null)
				continue;
			Object dx = fromBook.getDoorsUnit(fms[i].getSheetID(), 201, 42);
			if (dx instanceof Integer == false)
				continue;
			int index = ((Integer) dx).intValue();
			int tarUnit = PageSettings.createSettingRecord(tarObj, 0);
			PageSettings fromSS = PageSettings.createPageSetup(fromObj, index, 0);
			PageSettings tarSS = PageSettings.createPageSetup(tarObj, tarUnit, 0);
			PageSettings.copyContent(fromSS, tarSS);
			tarBook.setDoorsUnit(tarSheets[i].getSheetID(), 201, 42,
					tarUnit);
		}

	}

	/**
	 * Null or empty input does nothing. The tables drop sheets of book that are gone, and
	 * flushExternData then matches every reference row again.
	 */
	protected static void onSheetsDeleted(Workbook book, String[] deletedNames) {
		if ((book == null) || (deletedNames == null)
				|| (deletedNames.length == 0)) {
			return;
		}
		Vector v = DocumentRegistry.getVisibleBinders();
		for (int i = v.size(); i-- > 0;) {
			Workbook bk = ((DoorsDocument) v.get(i)).getWorkBook();
			emo.ss.model.format.ExternalRefTable r = null;
			if (bk != null)
				r = (emo.ss.model.format.ExternalRefTable) bk.getExternDataManager();
			if (r != null)
				r.refreshRefSheets(book); // choice: the rows drop the sheets the book no longer has
		}

		flushExternData();
	}

	/**
	 * Copies every sheet of srcBook, passing -1 as copySheetVector's index.
	 */
	public static int[] copyAllSheets(Workbook srcBook, Workbook tarBook) {
		Vector v = srcBook.getSheetVector();
		return copySheetVector(srcBook, v, tarBook, - 1);
	}

	/**
	 * Returns null when either book is null or the copy is refused. Otherwise it calls
	 * doCopySheets with idx -1, pos 0 and no delete, and the caller's index becomes the type
	 * argument.
	 */
	public static int[] copySheetVector(Workbook book, Vector<SheetView> sheets,
			Workbook tarBook, int index) {
		if (book == null || tarBook == null)
			return null;
		if (!SheetRangeHelper.canCopySheetVector(book, sheets, tarBook))
			return null;
		// The target's reset flag is off for the copy and is restored to its earlier value
		// afterwards.
		boolean bef = tarBook.getResetFlag();
		tarBook.resetFlag(false);
		// Checked on the source before copying, so the target's table index is rebuilt only when
		// the source had external data.
		boolean hasExt = book.getExternDataManager() != null;
		emo.ss1.SheetView[] views = new emo.ss1.SheetView[sheets.size()];
		sheets.toArray(views);
		int[] ids = doCopySheets(book, views, tarBook, - 1, 0, false, index);
		emo.ss.model.format.ExternalRefTable r = (emo.ss.model.format.ExternalRefTable) tarBook.getExternDataManager();
		if (hasExt && r != null) {
			r.rebuildIndex(); // choice: rebuild the target's extern index (sheet names, ids) after the copy
		}
		FormulaRecalc.sheetOperation(tarBook); // choice: the books formulas are rescanned as after any sheet operation
		tarBook.resetFlag(bef);
		return ids;
	}

	public static int[] copySheetsAt(Workbook book, Vector<SheetView> sheets, Workbook tarBook, String refSheet,
			int mode, boolean hasDelete) {
		SheetView[] views = new SheetView[sheets.size()];
		sheets.toArray(views);
		return doCopySheets(book, views, tarBook, tarBook.getSheetIndex(refSheet), mode, hasDelete, tarBook.getCtrlSheetID());
	}

	/**
	 * wb is the source and book the target, and pos 0, 1 or 2 selects the follow-up work. Returns
	 * null for no sheets, otherwise the static sheetIdMap. Type values at or above the threshold
	 * use doCopyTableSheets instead.
	 */
	public static int[] doCopySheets(Workbook wb, SheetView[] sheets, Workbook book, int idx,
			int pos, boolean del, int type) {
		if (sheets == null || sheets.length == 0) {
			return null;
		}
		// table sheets take their own copy path
		if (type >= 465537) {
			return doCopyTableSheets(wb, sheets, book, idx, pos, del, type);
		}
		
		if (del) {
			ClipBoard.deleteTempItem();
		}
		// The Handler created below binds to this thread's Looper, and Looper.loop needs one, so a
		// thread without a Looper gets one prepared.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		// The progress dialog is posted to the UI thread only when file reading has finished, and
		// it is dismissed under the same test at the end.
		if (YozoApplication.getInstance().readFileEnd()) {
			((Activity) YozoApplication.getInstance().getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressDialogUtil.Instance().showDialog(MainTool.getContext(), "");
				}
			});
		}
		LinkOptions.setCopying(true);
		// objs[0] is the sheet selected at the end, and objs[1] holds the source/target id pairs.
		Object objs[] = ((WorkBook) book).copySheets(idx, sheets, type, del);
		LinkOptions.setCopying(false);
		int ids[] = (int[]) objs[1];
		// Even entries of ids name the source sheets and odd entries name their copies, so fms[i]
		// and tos[i] form a pair.
		SheetView[] fms = sheetsFromIds(wb, ids, true);
		SheetView[] tos = sheetsFromIds(book, ids, false);
		SheetRangeHelper.transferAttributes(wb, fms, book, tos, pos);
		FormulaUtil.copySheetRefs(wb, book, fms, tos, pos != 2); // choice: the copied sheets' own references, as SheetCopyUtil runs copySheetRefs then updateSheetsRefs
		wb.fireFunChanged(tos, null, fms, null, new Object[] { pos, del }, 0x1f, false, null);
		// Between two books, a move updates references held elsewhere, a pos 0 copy also carries
		// book-level data, and pivot anchors are shifted using the id pairs.
		if (wb != book) {
			if (pos == 2) {
				FormulaUtil.updateSheetsRefs(wb, book, fms, tos, del); // choice: references in other documents after a move between books
			} else if (pos == 0) {
				SheetRangeHelper.copyBetweenBooks(wb, book, fms, tos);
			}
			PivotCellUtils.shiftSheetAnchors(ids, book);
		}
		relinkDoorsUnits(wb, fms, book, tos, pos);
		flushExternData();
		SheetRangeHelper.afterTransfer(fms, tos, pos);
		notifyAttachedSheets(book, true, tos, book.getActiveViewID());
		RefUpdater.updateRefs(wb, fms, book, tos, pos != 2);
		emo.ss1.SheetView cur = (emo.ss1.SheetView) objs[0];
		// Example: if fms holds ids 7 and 3 and tos holds 11 and 12, then sortIds is {3,7} and the
		// map becomes {3,12,7,11}.
		int[] sortIds = new int[fms.length];
		for (int i = 0; i < sortIds.length; i++) {
			sortIds[i] = fms[i].getSheetID();
		}
		Arrays.sort(sortIds);
		sheetIdMap = new int[sortIds.length * 2];
		for (int i = 0; i < sortIds.length; i++) {
			int index = SheetRangeHelper.indexOfSheet(fms, sortIds[i]);
			if (index != - 1) {
				sheetIdMap[i * 2] = sortIds[i];
				sheetIdMap[i * 2 + 1] = tos[index].getSheetID();
			}
		}
		// The copied sheets are recalculated here first; the flagged book recalculation below runs
		// on a worker thread.
		FormulaRecalc.recalcSheets(book, tos, false);
		
		sheetBuffer = new Vector<SheetView>(tos.length);
		for (int j = 0; j < tos.length; j++) {
			sheetBuffer.add(tos[j]);
		}
		// throwing here ends the Looper.loop() below once the worker thread is done
		callbackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				throw new RuntimeException();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				RecalcEngine.recalcBookFlagged(book, sheetBuffer, true, false); // choice: recalcBookFlagged recalcs the given sheets with the two flags
				Message msg = callbackHandler.obtainMessage();
				callbackHandler.sendMessage(msg);
			}
		}).start();
		try {
			Looper.loop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		FormulaRecalc.sheetOperation(book); // choice: the books formulas are rescanned as after any sheet operation
		// A copy carries links across through the id map. A move discards the source's undo
		// history and deletes the source sheets with the deleting flag set. If the source is
		// another book that still has sheets, links are re-pointed to the target.
		if (pos == 1) {
			PasteLink.copyLinks(wb.getParent(), book.getParent(), sheetIdMap);
		} else if (pos == 2) {
			EditUndoHelper.getUndoManager().discardAllEditsInCertainBook(wb.getBookName());
			LinkOptions.setDeleting(true);
			((WorkBook) wb).delSheets(sheets);
			LinkOptions.setDeleting(false);
			if (wb.getSheetCount() > 0 && wb != book) {
				PasteLink.copyLinksInPlace(wb.getParent(), book.getParent(), sheetIdMap); // choice: the uncalled PasteLink member of this form; its body re-points the moved sheets' links (row 79) to the target and clears their handlers (row 80)
			}
		}
		AutoShapeDefaults.clear();
		// Background or recovering books keep their selection; any other book selects the sheet
		// returned by copySheets.
		if (book.isBackground() || book.isRecovering()) {
		} else {
			book.setSelectSheetsIndex(new int[] { book.getSheetIndex(cur) }, 0x100000L);
		}
		// A move between books also discards the target's undo history; any other case fires the
		// target's events.
		if (wb != book && pos == 2) {
			EditUndoHelper.getUndoManager().discardAllEditsInCertainBook(book.getBookName());
		} else {
			book.fireEvents(0x200000L);
		}
		// The alert is shown only for a copy or move into another book, and only while alerts are
		// enabled.
		if (pos != 0 && wb != book) {
			if (AppSettings.isAlertEnabled()) {
				MessageDialog.showOnUiThread("q51107");
			}
		}
		if (YozoApplication.getInstance().readFileEnd()) {
			((Activity) YozoApplication.getInstance().getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressDialogUtil.Instance().dismissDlg();
				}
			});
		}
		// This is the static field, so the next doCopySheets call replaces the array a caller
		// still holds.
		return sheetIdMap;
	}
	
	/**
	 * With ids {3,12,7,11}, odd true reads sheets 3 and 7 from wb and false reads sheets 12 and
	 * 11. Null or empty ids give null.
	 */
	private static SheetView[] sheetsFromIds(Workbook wb, int[] ids, boolean odd) {
		if (ids != null && ids.length > 0) {
			int size = ids.length / 2;
			SheetView[] views = new SheetView[size];
			for (int i = 0; i < size; i++) {
				views[i] = wb.getSheet(odd ? ids[i * 2] : ids[i * 2 + 1]);
			}
			return views;
		}
		return null;
	}

	/**
	 * Returns null for null arguments or no documents, and an empty array when no other book
	 * refers to sheet. Each match fills the slot of its document, and compactNonNull then drops
	 * the gaps.
	 */
	public static Workbook[] findReferencingBooks(Workbook leave, SheetView sheet) {
		Vector v = DocumentRegistry.getVisibleBinders();
		if (leave == null || sheet == null || v == null || v.size() == 0)
			return null;
		Workbook[] bks = new Workbook[v.size()];
		for (int i = v.size(); i-- > 0;) {
			Workbook bk = ((DoorsDocument) v.get(i)).getWorkBook();
			if (leave != bk && bk != null
					&& bk.isRefTo(leave, sheet)) {
				bks[i] = bk;
			}
		}
		Workbook[] books = (Workbook[]) CellTextUtil.compactNonNull(bks);
		return books == null ? new Workbook[0] : books;
	}

	/**
	 * With newAdd, each workbook whose table reports changed indexes adds the workbook followed by
	 * its int[]. Without newAdd, tables refresh in place, nothing is collected and the result is
	 * null. Returns null when refer is null or nothing was collected.
	 */
	protected static Object[] collectExternData(Workbook refer, boolean asDouble, boolean newAdd) {
		if (refer == null) {
			return null;
		}
		Vector v = DocumentRegistry.getVisibleBinders();
		Object[] objs = new Object[2 * v.size()];
		int cur = 0;
		for (int i = v.size(); i-- > 0;) {
			Workbook book = ((DoorsDocument) v.get(i)).getWorkBook();
			emo.ss.model.format.ExternalRefTable r = null;
			if (book != null)
				r = (emo.ss.model.format.ExternalRefTable) book.getExternDataManager();
			if (r != null) {
				if (newAdd) {
					int[] indexs = r.remapSheetIndexes(refer, asDouble); // choice: the int[] of changed entries after the sheets of refer moved
					if (indexs != null) {
						objs[cur++] = book;
						objs[cur++] = indexs;
					}
				}
				else {
					r.refreshSheets(refer); // choice: sheets were added to refer; refreshSheets maps the cached sheet indexes when the book gained sheets
				}
			}
		}

		if (cur == 0)
			return null;
		// Entries were stored from the front, so copying backward and skipping nulls keeps their
		// order. Example: two matches give result {bookA, arrayA, bookB, arrayB}.
		Object[] result = new Object[cur];
		cur--;
		for (int i = objs.length; i-- > 0;) {
			if (objs[i] != null) {
				result[cur--] = objs[i];
			}
		}

		return result;
	}

	public static void reset() {
	}

	/** Drops the sheets and the handler that the last sheet copy kept, so a closed book is not held by them. */
	public static void release() {
		sheetBuffer = null;
		callbackHandler = null;
	}

	public static void markFlagSet() {
		EditUndoHelper.discardPending = true;
	}

	/**
	 * With exactly one visible document holding book, the book's RC flag and recalc type become
	 * the shared state and the app settings. With zero or several documents, the shared state is
	 * written into the book instead. A single document holding another book changes nothing.
	 */
	public static void restoreBookState(Workbook book) {
		Vector v = DocumentRegistry.getVisibleBinders();
		if (v == null || v.size() != 1) {
			book.setRCFlag(EditUndoHelper.rcMode);
			book.setRecalcType(EditUndoHelper.undoState);
		} else {
			DoorsDocument doc = (DoorsDocument) v.get(0);
			if (doc.getWorkBook() == book) {
				EditUndoHelper.rcMode = book.isRCFlag();
				AppSettings.setRCFlag(EditUndoHelper.rcMode ? Boolean.TRUE :
					Boolean.FALSE);
				EditUndoHelper.undoState = book.getRecalcType();
				AppSettings.setRecalcType(EditUndoHelper.undoState);
			}
		}
	}

	/**
	 * Follows doCopySheets without the Looper, progress dialog, attribute and formula-reference
	 * transfer, recalculation, page-setting relink or selection change. It keeps its id map in a
	 * local array. A copy or move inside the same book updates the control sheet with type.
	 */
	private static int[] doCopyTableSheets(Workbook wb, SheetView[] sheets, Workbook book, int idx,
			int pos, boolean del, int type) {
		if (del) {
			ClipBoard.deleteTempItem();
		}
		LinkOptions.setCopying(true);
		Object objs[] = ((WorkBook) book).copyTableSheets(idx, sheets, type, del);
		LinkOptions.setCopying(false);
		int ids[] = (int[]) objs[1];
		SheetView[] fms = sheetsFromIds(wb, ids, true);
		SheetView[] tos = sheetsFromIds(book, ids, false);
		flushExternData();
		SheetRangeHelper.afterTransfer(fms, tos, pos);
		notifyAttachedSheets(book, true, tos, book.getActiveViewID());
		RefUpdater.updateRefs(wb, fms, book, tos, pos != 2);
		int[] sortIds = new int[fms.length];
		for (int i = 0; i < sortIds.length; i++) {
			sortIds[i] = fms[i].getSheetID();
		}
		Arrays.sort(sortIds);
		int[] mapIds = new int[sortIds.length * 2];
		for (int i = 0; i < sortIds.length; i++) {
			int index = SheetRangeHelper.indexOfSheet(fms, sortIds[i]);
			if (index != - 1) {
				mapIds[i * 2] = sortIds[i];
				mapIds[i * 2 + 1] = tos[index].getSheetID();
			}
		}
		if (pos == 1) {
			PasteLink.copyLinks(wb.getParent(), book.getParent(), mapIds);
		} else if (pos == 2) {
			EditUndoHelper.getUndoManager().discardAllEditsInCertainBook(wb.getBookName());
			LinkOptions.setDeleting(true);
			((WorkBook) wb).delSheets(sheets);
			LinkOptions.setDeleting(false);
			if (wb.getSheetCount() > 0 && wb != book) {
				PasteLink.copyLinksInPlace(wb.getParent(), book.getParent(), mapIds); // choice: the uncalled PasteLink member of this form; its body re-points the moved sheets' links (row 79) to the target and clears their handlers (row 80)
			}
		}
		AutoShapeDefaults.clear();
		if (wb != book && pos == 2) {
			EditUndoHelper.getUndoManager().discardAllEditsInCertainBook(book.getBookName());
		} else {
			book.fireEvents(0x200000L);
		}
		if (pos != 0) {
			if (wb == book) {
				CellRangeUtils.updateCtrlSheet(type);
			} else {
				if (AppSettings.isAlertEnabled()) {
					MessageDialog.showOnUiThread("q51107");
				}
			}
		}
		return mapIds;
	}

	public static void clearChartCache() {
		ChartDataUtil.clearCache();
	}

	/** Copies (isMove false) or moves one sheet before tarSheet of tarBook (as transferSheet). */
	public static void copyMoveSheets(Workbook srcBook, SheetView srcSheet, Workbook tarBook, SheetView tarSheet, boolean isMove) {
		transferSheet(srcBook, srcSheet, tarBook, tarSheet, !isMove);
	}

	/** Copies the sheets into tarBook at the sheet named refSheet (as copySheetsAt). */
	public static int[] copyMoveSheets(Workbook book, Vector sheets, Workbook tarBook, String refSheet, int mode, boolean hasDelete) {
		return copySheetsAt(book, (Vector<SheetView>) sheets, tarBook, refSheet, mode, hasDelete);
	}

	/** After sheets were copied from a selection of several, only the active sheet stays selected. */
	static void updateSelection(Workbook book) {
		SheetView active = book.getSheet();
		if (active != null) {
			// This overload of setSelectSheetsIndex takes no event flag, unlike the one in
			// doCopySheets.
			book.setSelectSheetsIndex(new int[]{book.getSheetIndex(active)});
		}
	}

	/** Brings the book's formulas (recalc) and the books that refer to it up to date. */
	static void refreshSheets(Workbook book, boolean recalc, boolean fromSel) {
		if (recalc) {
			FormulaRecalc.recalcBook(book);
		}
		refreshReferData(book, fromSel);
		book.fireChangeSheet(11, book.getActiveViewID());
	}
}
