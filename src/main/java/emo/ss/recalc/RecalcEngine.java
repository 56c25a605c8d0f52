/*
 * Keeps the cell-dependency listeners of spreadsheet formulas and works out which cells depend on
 * a changed area. rebuildCell turns one formula's references into registrations in the
 * SpatialIndex held in each target sheet's formatInfo, adding or removing them. A formula may be
 * plain, shared over a shape, an array range or a CellFormat rectangle. recalcAll walks every
 * formula with a pending stack linked through Formula.nextFml, so the recorder gets precedents
 * before the formulas that use them. buildRangeList queries the index for a changed range and maps
 * each hit back to dependent cells as a list of pooled ListenerHead nodes. The static entry points
 * share the instance from ModelServices.getRenderer(), so its scratch fields are reused across
 * calls.
 */
package emo.ss.recalc;

import emo.book.model.CellAttribute;
import emo.book.model.DocumentStore;
import emo.book.model.ObjectProperties;
import emo.book.model.Sheet;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.ss.formula.FormulaCalculator;
import emo.ss.formula.FormulaUtil;
import emo.ss.formula2.CellFormat;
import emo.ss.formula.token.IndexRef;
import emo.ss.formula.token.ShortToken;
import emo.ss.formula.token.Token;
import emo.ss.model.RangeRef;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.SheetRangeUtil;
import emo.ss1.SheetView;
import emo.sheet.WorkBook;
import emo.ss1.attr.ModelServices;
import emo.sheet.data.Formula;
import emo.ss1.sparse.CellIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

public class RecalcEngine {
	/**
	 * Sheets that the current reference is registered in; filled for each reference and cleared
	 * after each attach or detach.
	 */
	private ArrayList<Sheet> sheetBuffer = new ArrayList<>(3);
	/**
	 * Registrations already added in the current rebuildCell or recalcPending pass;
	 * attachDependents skips any key equal to one here, so the same range cited twice is
	 * registered once.
	 */
	private ArrayList<DependencyKey> dependencyKeys = new ArrayList<>(3);
	/**
	 * Registrations the spatial index reports for one buildRangeList query; cleared before and
	 * after the query.
	 */
	private ArrayList<ListenerRegistration> hits = new ArrayList<>();
	/**
	 * Receives dirty marks and ordered formula cells; setRecorder must have run before any path
	 * that dereferences it.
	 */
	private FormulaRecalc recorder;
	/**
	 * Head and tail of the list built by buildRangeList; nodes are prepended, so the tail is the
	 * first node linked.
	 */
	private ListenerRegistration.ListenerHead listHead;
	private ListenerRegistration.ListenerHead listTail;
	/**
	 * CellFormat listeners whose wrapText was switched on by buildRangeList; clearTouched switches
	 * them off again.
	 */
	private ArrayList<CellFormat> touchedCells = new ArrayList<>(3);
	/**
	 * Reused range for the reference being processed; attachDependents clones it before storing,
	 * so later references cannot change a stored registration.
	 */
	private CellRange scratchRange = new CellRange();
	/**
	 * External-book references met while attaching, kept so recalcPending can register them again
	 * and rebuildBookLazy can drop them; created lazily on first use.
	 */
	private ArrayList<PendingRef> pendingRefs;
	/**
	 * Scratch rectangle holding a shared or array formula's area inside recalcChain.
	 */
	private CellRange tempRange = new CellRange();
	/**
	 * True only inside recalcBook and recalcBookFlagged; passed as the last argument of
	 * SpatialIndex.add.
	 */
	private boolean inBulkUpdate;
	/**
	 * Free list of recycled ListenerHead nodes, used as a stack whose height is poolSize.
	 */
	private ListenerRegistration.ListenerHead[] pool = new ListenerRegistration.ListenerHead[256];
	private int poolSize;
	/**
	 * References of the formula last passed to rebuildCell, filled by FormulaUtil.buildOperands;
	 * recalcChain reads it right after calling rebuildCell.
	 */
	private ArrayList<FormulaRecalc.CellRef> refList = new ArrayList<>(5);
	/**
	 * While collecting, slot i holds a copy of reference i's range, aligned by index with
	 * rangeCodes.
	 */
	private ArrayList<CellRange> rangeCache = new ArrayList<>(30);
	// Per reference: -1 same sheet, -2 external reference, -3 skipped, else packed first/last sheet index
	private FormulaCalculator.LongList rangeCodes = new FormulaCalculator.LongList(30);
	/**
	 * Top of the pending-formula stack, threaded through Formula.nextFml instead of a separate
	 * collection.
	 */
	private Formula pendingHead;
	/**
	 * True only during recalcAll; makes rebuildCell fill rangeCache and rangeCodes for
	 * recalcChain.
	 */
	private boolean collecting;
	/**
	 * While tracking is set, noteChange raises trackingChanged; attachDependents clears it before
	 * each add and sets trackingPending when the add finished without a noteChange.
	 */
	private static boolean tracking;
	private static boolean trackingChanged;
	private static boolean trackingPending;

	/**
	 * Compares left's end corner with right's start corner as row<<8|col keys: an end of (2,5)
	 * gives 517 and a start of (3,0) gives 768, so the result is -1.
	 */
	public static int compareEnds(CellRange left, CellRange right) {
		int leftKey = (left.getEndRow() << 8 | left.getEndColumn());
		int rightKey = (right.getStartRow() << 8 | right.getStartColumn());
		if (leftKey < rightKey) {
			return -1;
		} else if (leftKey == rightKey) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Orders two registrations by the start corners of their regions, using the same row<<8|col
	 * key as compareEnds.
	 */
	public static int compareStarts(ListenerRegistration a, ListenerRegistration b) {
		CellRange left = a.region;
		CellRange right = b.region;
		int leftKey = (left.getStartRow() << 8 | left.getStartColumn());
		int rightKey = (right.getStartRow() << 8 | right.getStartColumn());
		if (leftKey < rightKey) {
			return -1;
		} else if (leftKey == rightKey) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Attaches the listeners of every shared formula on the sheet and returns an edit whose undo
	 * detaches them and whose redo attaches them again.
	 */
	public static Edit createUndo(Sheet sheetView) {
		rebuildSheet(sheetView, true);
		return new FormulaUndo((SheetView) sheetView);
	}

	/**
	 * TargetEntry nodes carry their own owning sheet; any other node belongs to the sheet that was
	 * queried.
	 */
	private emo.book.model.SheetView resolveSheet(Sheet sheetView, ListenerRegistration.ListenerNode node) {
		if (node instanceof ListenerRegistration.TargetEntry) {
			ListenerRegistration.TargetEntry entry = (ListenerRegistration.TargetEntry) node;
			return entry.owner;
		}
		return (emo.book.model.SheetView) sheetView;
	}

	/**
	 * Grows rangeCache to at least required entries, doubling when that is enough. Size 30 with
	 * required 31 gives 60 entries, and size 0 with required 3 gives 3. Existing entries are kept.
	 */
	private void ensureRangeCache(int required) {
		int size = this.rangeCache.size();
		if (required > size) {
			int newSize = size * 2;
			if (newSize < required) {
				newSize = required;
			}
			this.rangeCache.ensureCapacity(newSize);
			for (int i = size; i < newSize; ++i) {
				this.rangeCache.add(new CellRange());
			}
		}
	}

	/**
	 * Works only on a sheet that is editing or in preview mode. A plain formula has its listeners
	 * detached, and any formula without 0x400 is taken off the recorder's dirty set. Other formula
	 * types are not detached here.
	 */
	public static void recalcFormula(Sheet sheetView, int row, int col, ValueWrapper formula) {
		if (!sheetView.isEditing() && !sheetView.isPreviewMode()) {
			return;
		}
		RecalcEngine engine = ModelServices.getRenderer();
		engine.recorder.markRecalcNeeded();
		if (formula.getFormulaType() == 0) {
			engine.rebuildCell(sheetView, row, col, formula, false);
		}
		if (!formula.getFlag(0x400)) {
			engine.recorder.removeFromDirty((Formula) formula);
		}
	}

	/**
	 * Marks a recalculation as needed, then passes clear on as rebuildCell's attach flag, so true
	 * registers value's listeners and false removes them.
	 */
	public static void recalcCell(Sheet sheetView, int row, int col, Object value, boolean clear) {
		RecalcEngine engine = ModelServices.getRenderer();
		engine.recorder.markRecalcNeeded();
		engine.rebuildCell(sheetView, row, col, value, clear);
	}

	/**
	 * Registers (attach) or unregisters the listeners for the references of an array range (kind 2
	 * of rebuildCell); an attached range is kept as the listener, so callers pass a copy then.
	 */
	public static void updateRange(Sheet sheetView, int row, int col, RangeRef range, boolean attach) {
		RecalcEngine engine = ModelServices.getRenderer();
		engine.rebuildCell(sheetView, row, col, range, attach);
	}

	/**
	 * When the shape's formula needs calculation, marks each member of its share group the same
	 * way. Members are the cells in rows getRow..getTop and columns getColumn..getLeft holding a
	 * type-1 formula whose index equals the shape's getZOrder.
	 */
	private void flagSharedFormulas(Sheet sheetView, ObjectProperties shape) {
		ValueWrapper model = shape.getShape();
		if (model.needCalculate()) {
			int startRow = shape.getRow();
			int startCol = shape.getColumn();
			int endRow = shape.getTop();
			int endCol = shape.getLeft();
			int shareIndex = shape.getZOrder();
			for (int r = startRow; r <= endRow; ++r) {
				for (int c = startCol; c <= endCol; ++c) {
					Object value = sheetView.getCellData(r, c);
					if (value instanceof ValueWrapper) {
						ValueWrapper formula = (ValueWrapper) value;
						if (formula.getFormulaType() == 1 && formula.getIndex() == shareIndex) {
							formula.setNeedCalculate(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes the sheet's array ranges through SheetRangeHelper, passing fromEdit through with
	 * the last argument fixed to true.
	 */
	public static void refreshSheet(Sheet sheetView, boolean fromEdit) {
		SheetRangeHelper.refreshRanges((emo.book.model.SheetView) sheetView, fromEdit, true);
	}

	/**
	 * Re-registers pending external references bound to workbook, each over every sheet in the
	 * bound first..last index span. Entries whose sheet no longer has a workbook are dropped, and
	 * entries bound to other books stay for a later call. dependencyKeys is cleared first, so
	 * duplicates are suppressed across the whole pass.
	 */
	private void recalcPending(Workbook workbook) {
		if (this.pendingRefs == null) {
			return;
		}
		this.dependencyKeys.clear();
		// Walks backwards so that remove(i) does not shift the entries still to be visited.
		for (int i = this.pendingRefs.size() - 1; i >= 0; --i) {
			PendingRef ref = this.pendingRefs.get(i);
			Sheet view = ref.sheet;
			Workbook book = view.getWorkbook();
			if (book == null) {
				this.pendingRefs.remove(i);
			} else {
				Object[] binding = book.getReference(ref.index);
				if (binding != null && binding[0] == workbook) {
					int[] range = (int[]) binding[1];
					int first = range[0];
					int last = range[1];
					for (int sheetIndex = first; sheetIndex <= last; ++sheetIndex) {
						SheetView target = (SheetView) workbook.getSheetFromIndex((byte) 0, sheetIndex);
						this.sheetBuffer.add(target);
					}
					this.attachDependents(this.sheetBuffer, ref.range, view, ref.token);
					this.sheetBuffer.clear();
				}
			}
		}
	}

	// Works through the pending formula stack, registering each formula and the formulas it reaches.
	private void recalcChain(Workbook workbook, SheetView view, int row, int col, Formula formula) {
		// A formula stays on the stack while the precedents it pushes are handled, and is popped
		// only when it is seen again with 0x400 set. The recorder therefore gets precedents before
		// the formulas that use them.
		this.pushPendingFormula(view, row, col, formula);
		while (!this.isPendingEmpty()) {
			Formula current = this.peekPending();
			SheetView sheet = (SheetView) current.sheet;
			int currentRow = current.row;
			// col is stored as a short, so masking with 0xFFFF reads it back unsigned.
			int currentCol = current.col & 0xFFFF;
			// 0x400 means this formula's references were already expanded; popping clears the
			// on-stack mark 0x100 and hands the cell to the recorder.
			if (current.getFlag(0x400)) {
				this.popPending();
				current.setFlag(false, 0x100);
				this.recorder.addFormulaCell(sheet, currentRow, currentCol, current);
				continue;
			}
			int formulaType = current.getFormulaType();
			// A shared formula expands its whole share group at once. recalcDependents marks and
			// pushes the matching members, and the current cell is marked by hand when it lies
			// outside the shape rectangle, since that walk cannot reach it.
			if (formulaType == 1) {
				int index = current.getIndex();
				ObjectProperties[] pictures = sheet.getPictures2();
				if (pictures == null) {
					return;
				}
				ObjectProperties shape = (ObjectProperties) pictures[index];
				if (shape.getShape().needCalculate()) {
					this.flagSharedFormulas(sheet, shape);
				}
				this.tempRange.set(shape.getRow(), shape.getColumn(), shape.getTop(), shape.getLeft());
				this.recalcDependents(sheet, this.tempRange, index);
				if (!this.tempRange.contains(currentRow, currentCol)) {
					current.setFlag(true, 0x400);
				}
			} else if (formulaType == 2) {
				CellRange range = SheetRangeHelper.getRange(sheet, current.getIndex());
				this.tempRange.set(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
				this.recalcDependents(sheet, this.tempRange, -1);
			} else {
				// A plain formula is marked expanded now and is popped on its next visit.
				current.setFlag(true, 0x400);
			}
			// Re-attaching with collecting on refills refList, rangeCache and rangeCodes for this
			// formula; the loop below reads them.
			this.rebuildCell(sheet, currentRow, currentCol, current, true);
			int referenceCount = this.refList.size();
			if (referenceCount == 0) {
				continue;
			}
			for (int i = 0; i < referenceCount; ++i) {
				long code = this.rangeCodes.get(i);
				// Only -1 (same sheet) and packed sheet spans are walked; -2 external and -3
				// skipped references push nothing. For a SheetRangeRef or SheetCellRef both halves
				// of the code hold the same index, so exactly that sheet is visited.
				if (code > -2L) {
					if (code == -1L) {
						this.recalcRange(sheet, this.rangeCache.get(i));
					} else {
						int lastIndex = (int) (code >> 32);
						for (int sheetIndex = (int) code; sheetIndex <= lastIndex; ++sheetIndex) {
							this.recalcRange((SheetView) workbook.getSheetFromIndex((byte) 0, sheetIndex), this.rangeCache.get(i));
						}
					}
				}
			}
		}
	}

	/**
	 * Re-processes formulas that reach targets, possibly through nested names. targets may be one
	 * DocumentStore or an array of them; anything else becomes null, which matches any defined
	 * name. clear is the attach flag, and collectPending also hands each affected cell to the
	 * recorder.
	 */
	public static void recalcTargets(Workbook workbook, Object targets, boolean clear, boolean collectPending) {
		RecalcEngine engine = ModelServices.getRenderer();
		DocumentStore[] names = null;
		if (targets != null) {
			if (targets instanceof DocumentStore) {
				names = new DocumentStore[]{(DocumentStore) targets};
			} else if (targets instanceof DocumentStore[]) {
				names = (DocumentStore[]) targets;
			}
		}
		engine.recalcSheetsFor(workbook, names, clear, collectPending);
	}

	/**
	 * Re-registers and recalculates the whole book with inBulkUpdate set for the duration.
	 */
	public static void recalcBook(Workbook workbook, Vector<? extends Sheet> sheets) {
		RecalcEngine engine = ModelServices.getRenderer();
		engine.inBulkUpdate = true;
		engine.recalcAll(workbook, sheets);
		engine.inBulkUpdate = false;
	}

	/**
	 * flag becomes rebuildBookLazy's clear argument.
	 */
	public static void recalcBookLazy(Workbook workbook, Vector<? extends Sheet> sheets, boolean flag) {
		RecalcEngine engine = ModelServices.getRenderer();
		engine.rebuildBookLazy(workbook, sheets, flag);
	}

	/**
	 * Attaches all listeners in bulk mode; flag becomes clear and flag2 decides whether pending
	 * external references are replayed.
	 */
	public static void recalcBookFlagged(Workbook workbook, Vector<? extends Sheet> sheets, boolean flag, boolean flag2) {
		RecalcEngine engine = ModelServices.getRenderer();
		engine.inBulkUpdate = true;
		engine.rebuildBookFlagged(workbook, sheets, flag, flag2);
		engine.inBulkUpdate = false;
	}

	/**
	 * For each sheet, handles in this order the array ranges, the shared formulas and the plain
	 * formulas that reach one of names. Each hit goes to recalcCell with clear as the attach flag.
	 * With collectPending, the recorder also gets every cell concerned.
	 */
	private void recalcSheetsFor(Workbook workbook, DocumentStore[] names, boolean clear, boolean collectPending) {
		Vector<? extends Sheet> sheets = workbook.getSheetVector();
		int count = sheets.size();
		for (int idx = 0; idx < count; ++idx) {
			SheetView sheet = (SheetView) sheets.get(idx);
			String book = sheet.getWorkbook().getBookName();
			int index = sheet.getSheetIndex();
			recalcNamedSheet(book, index, names, clear, collectPending);
			ObjectProperties[] pictures = sheet.getPictures2();
			if (pictures != null) {
				for (int i = pictures.length - 1; i >= 0; --i) {
					ObjectProperties shape = pictures[i];
					int row = shape.getRow();
					int col = shape.getColumn();
					ValueWrapper shapeModel = shape.getShape();
					// For a shared formula, the recorder gets every cell of its share group, found
					// the same way as in flagSharedFormulas.
					if (this.referencesName(sheet, shapeModel, names)) {
						this.recalcCell(sheet, row, col, shapeModel, clear);
						if (collectPending) {
							int startRow = shape.getRow();
							int startCol = shape.getColumn();
							int endRow = shape.getTop();
							int endCol = shape.getLeft();
							int shareIndex = shape.getZOrder();
							for (int r = startRow; r <= endRow; ++r) {
								for (int c = startCol; c <= endCol; ++c) {
									Object cell = sheet.getCellData(r, c);
									if (cell instanceof ValueWrapper) {
										ValueWrapper formula = (ValueWrapper) cell;
										if (formula.getFormulaType() == 1 && formula.getIndex() == shareIndex) {
											this.recorder.updateCellFormula(sheet, r, c, formula);
										}
									}
								}
							}
						}
					}
				}
			}
			// Plain formulas are scanned row by row below lastUsedRow and, within a row, up to the
			// column count that getColumnLevelAt reports.
			int maxRows = sheet.lastUsedRow();
			for (int r = 0; r < maxRows; ++r) {
				int colCount = sheet.getColumnLevelAt(r);
				if (colCount > 0) {
					for (int c = 0; c < colCount; ++c) {
						Object cell = sheet.getCellData(r, c);
						if (cell instanceof Formula) {
							Formula formula = (Formula) cell;
							if (formula.getFormulaType() == 0 && this.referencesName(sheet, formula, names)) {
								this.recalcCell(sheet, r, c, formula, clear);
								if (collectPending) {
									this.recorder.updateCellFormula(sheet, r, c, formula);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the location stored on the formula by an earlier attach; a formula with no sheet yet is
	 * ignored.
	 */
	public static void recalcFormulaCell(ValueWrapper value) {
		Formula formula = (Formula) value;
		SheetView view = (SheetView) formula.sheet;
		if (view != null) {
			recalcFormula(view, formula.row, formula.col, value);
		}
	}

	/**
	 * Moves both corners by the deltas: (1,1)-(1,1) shifted by (2,2) becomes (3,3)-(3,3).
	 */
	private static void shiftSpan(ListenerRegistration.ListenerHead head, int rowDelta, int colDelta) {
		CellRange range = head.region;
		range.set(range.getStartRow() + rowDelta, range.getStartColumn() + colDelta, range.getEndRow() + rowDelta, range.getEndColumn() + colDelta);
	}

	/**
	 * The third and fourth arguments move the start corner and the first and second move the end
	 * corner, each as row then column.
	 */
	private static void resizeSpan(ListenerRegistration.ListenerHead head, int endRowDelta, int endColDelta, int startRowDelta, int startColDelta) {
		CellRange range = head.region;
		int newStartRow = range.getStartRow() + startRowDelta;
		int newStartCol = range.getStartColumn() + startColDelta;
		int newEndRow = range.getEndRow() + endRowDelta;
		int newEndCol = range.getEndColumn() + endColDelta;
		head.region.set(newStartRow, newStartCol, newEndRow, newEndCol);
	}

	/**
	 * Detaches the plain formulas in the rectangle and takes any formula without 0x400 off the
	 * dirty set. Null attributes from the iterator are skipped. The recorder is told to
	 * recalculate only when at least one formula wrapper was found.
	 */
	public static void recalcArea(SheetView sheetView, int startRow, int startCol, int endRow, int endCol) {
		RecalcEngine engine = ModelServices.getRenderer();
		CellIterator<CellAttribute> iterator = sheetView.iterateArea(startRow, startCol, endRow, endCol);
		boolean changed = false;
		while (iterator.hasNext()) {
			CellAttribute attr = iterator.next();
			if (attr == null) {
				continue;
			}
			Object data = attr.getCellValue();
			if (data instanceof ValueWrapper) {
				changed = true;
				ValueWrapper wrapper = (ValueWrapper) data;
				if (wrapper.getFormulaType() == 0) {
					engine.rebuildCell(sheetView, iterator.currentRowIndex(), iterator.currentColIndex(), wrapper, false);
				}
				if (!wrapper.getFlag(0x400)) {
					engine.recorder.removeFromDirty((Formula) wrapper);
				}
			}
		}
		if (changed) {
			engine.recorder.markRecalcNeeded();
		}
	}

	/**
	 * Stores the cell location on the formula, marks it 0x100 (on the stack) and links it on top
	 * through nextFml. Because a formula has a single nextFml link, the other callers check 0x100
	 * before pushing.
	 */
	private void pushPendingFormula(SheetView view, int row, int col, Formula formula) {
		formula.sheet = view;
		formula.row = row;
		formula.col = (short) col;
		formula.setFlag(true, 0x100);
		formula.nextFml = this.pendingHead;
		this.pendingHead = formula;
	}

	/**
	 * Pushes each formula in range that is neither expanded (0x400) nor on the stack (0x100),
	 * skipping type 3. The end row is clamped to the last used row: with lastUsedRow 100, a
	 * reference reaching row 1048575 stops at row 99.
	 */
	private void recalcRange(SheetView view, CellRange range) {
		int startRow = range.r0();
		int endRow = range.r1();
		int startCol = range.c0();
		int endCol = range.c1();
		int maxRow = view.lastUsedRow() - 1;
		if (endRow > maxRow) {
			endRow = maxRow;
		}
		CellIterator<CellAttribute> iterator = view.cellsInRange(startRow, startCol, endRow, endCol, true);
		while (iterator.hasNext()) {
			Object data = iterator.next().getCellValue();
			if (data instanceof ValueWrapper) {
				Formula formula = (Formula) data;
				// 0x500 tests 0x400 and 0x100 together.
				if (!formula.getFlag(0x500) && formula.getFormulaType() != 3) {
					pushPendingFormula(view, iterator.currentRowIndex(), iterator.currentColIndex(), formula);
				}
			}
		}
	}

	/**
	 * Marks formulas in baseRange as expanded and pushes those not already stacked. A negative
	 * index selects every formula except type 3; otherwise only shared formulas with that share
	 * index are selected. Walking from the bottom-right corner leaves the top-left formula on top
	 * of the stack.
	 */
	private void recalcDependents(SheetView view, CellRange baseRange, int index) {
		int startRow = baseRange.r0();
		int endRow = baseRange.r1();
		int startCol = baseRange.c0();
		int endCol = baseRange.c1();
		for (int r = endRow; r >= startRow; --r) {
			for (int c = endCol; c >= startCol; --c) {
				Object data = view.getCellData(r, c);
				if (data instanceof Formula) {
					Formula formula = (Formula) data;
					int currentIndex = formula.getFormulaType();
					if (formula.getFlag(0x400) || currentIndex == 3) {
						continue;
					}
					if (index < 0 || (currentIndex == 1 && formula.getIndex() == index)) {
						formula.setFlag(true, 0x400);
						if (!formula.getFlag(0x100)) {
							pushPendingFormula(view, r, c, formula);
						}
					}
				}
			}
		}
	}

	/**
	 * Re-applies the stored CellFormat listeners of one sheet in the named book, placing each at
	 * row getFontWeight and column getBorderStyle. The tracking parameter hides the static field
	 * and serves as the attach flag; when true, the format's formulas are refreshed too. Nothing
	 * happens if the book, workbook or sheet is not found.
	 */
	public static void recalcBookSheet(String bookName, int sheetIndex, boolean tracking) {
		DoorsDocument document = DocumentRegistry.findBinder(bookName);
		if (document != null) {
			Workbook workbook = document.getWorkBook();
			if (workbook != null) {
				SheetView view = (SheetView) workbook.getSheet(sheetIndex);
				if (view == null) {
					return;
				}
				for (Map.Entry<String, CellFormat> entry : SheetRangeUtil.loadCells(bookName, sheetIndex).entrySet()) {
					CellFormat format = entry.getValue();
					recalcCell(view, format.getFontWeight(), format.getBorderStyle(), format, tracking);
					if (tracking) {
						SheetRangeUtil.refreshFormulas(view, format);
					}
				}
			}
		}
	}

	/**
	 * Re-processes each array range whose anchor formula reaches one of names, with clear as the
	 * attach flag. With collectPending, each array member (type 2) inside the range also goes to
	 * the recorder.
	 */
	private void recalcNamedSheet(String bookName, int sheetIndex, DocumentStore[] names, boolean clear, boolean collectPending) {
		DoorsDocument document = DocumentRegistry.findBinder(bookName);
		if (document != null) {
			Workbook workbook = document.getWorkBook();
			if (workbook != null) {
				SheetView view = (SheetView) workbook.getSheet(sheetIndex);
				if (view == null) {
					return;
				}
				for (CellRange range : SheetRangeHelper.collectRanges(view)) {
					if (range != null) {
						Object value = view.getCellData(range.getStartRow(), range.getStartColumn());
						if (value instanceof Formula && this.referencesName(view, (Formula) value, names)) {
							this.recalcCell(view, range.getStartRow(), range.getStartColumn(), range, clear);
							if (collectPending) {
								int startRow = range.getStartRow();
								int startCol = range.getStartColumn();
								int endRow = range.getEndRow();
								int endCol = range.getEndColumn();
								for (int r = startRow; r <= endRow; ++r) {
									for (int c = startCol; c <= endCol; ++c) {
										Object cell = view.getCellData(r, c);
										if (cell instanceof ValueWrapper) {
											ValueWrapper formula = (ValueWrapper) cell;
											if (formula.getFormulaType() == 2) {
												this.recorder.updateCellFormula(view, r, c, formula);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Registers listener for range on each sheet in sheets, creating a sheet's SpatialIndex on
	 * first use. The source sheet is stored only for references into another sheet; a same-sheet
	 * reference stores null.
	 */
	private void attachDependents(ArrayList<Sheet> sheets, CellRange range, Sheet sheet, ChangeListener listener) {
		for (int i = sheets.size() - 1; i >= 0; --i) {
			Sheet target = sheets.get(i);
			if (target == null) {
				continue;
			}
			SheetView view = (SheetView) target;
			SpatialIndex info = view.formatInfo;
			if (info == null) {
				view.formatInfo = new SpatialIndex();
				info = view.formatInfo;
			}
			CellRange requested = range;
			// The index keeps the range object, so scratchRange is cloned once and that single
			// clone serves every sheet in this call.
			if (range == this.scratchRange) {
				range = (CellRange) this.scratchRange.clone();
				requested = range;
			}
			DependencyKey key = new DependencyKey(target, requested, sheet, listener);
			// An equal key from this pass means the registration already exists, so it is not
			// added twice.
			if (!this.dependencyKeys.contains(key)) {
				this.dependencyKeys.add(key);
				if (tracking) {
					trackingChanged = false;
				}
				boolean cellReference = target == sheet;
				info.add(requested, cellReference ? null : (emo.book.model.SheetView) sheet, listener, true, this.inBulkUpdate);
				if (tracking && !trackingChanged) {
					trackingPending = true;
				}
			}
		}
	}

	/**
	 * Clamps range in place to rows 0..0xFFFFF and columns 0..0x3FFF and reports whether anything
	 * changed; a start row of -2 becomes 0 and the result is true.
	 */
	private boolean clampRange(CellRange range) {
		boolean modified = false;
		if (range.getStartRow() < 0) {
			range.setStartRow(0);
			modified = true;
		}
		if (range.getEndRow() > 0xFFFFF) {
			range.setEndRow(0xFFFFF);
			modified = true;
		}
		if (range.getStartColumn() < 0) {
			range.setStartColumn(0);
			modified = true;
		}
		if (range.getEndColumn() > 0x3FFF) {
			range.setEndColumn(0x3FFF);
			modified = true;
		}
		return modified;
	}

	/**
	 * True when a name token in formula resolves to a definition in names, directly or through the
	 * formulas of nested names. Opcode 107 looks the name up on this sheet. Any other ShortToken
	 * is read as an IndexRef into the reference table and looked up on the first bound sheet of
	 * that book.
	 */
	private boolean referencesName(Sheet sheetView, ValueWrapper formula, DocumentStore[] names) {
		Workbook book = sheetView.getWorkbook();
		int sheetIndex = sheetView.getSheetIndex();
		for (Token token : formula.getTokenArray()) {
			if (!(token instanceof ShortToken)) {
				continue;
			}
			ShortToken ref = (ShortToken) token;
			String name = book.getRangeName(ref.shortValue & 0xFFFF);
			short opcode = token.getCode();
			Sheet targetSheet;
			DocumentStore data = null;
			if (opcode == 107) {
				data = book.getNamedRange(sheetIndex, name);
				targetSheet = sheetView;
			} else {
				IndexRef indexRef = (IndexRef) token;
				Object[] binding = book.getReference(indexRef.index);
				if (binding != null) {
					Workbook externalBook = (WorkBook) binding[0];
					if (externalBook != null) {
						targetSheet = externalBook.getSheetFromIndex(((int[]) binding[1])[0]);
						data = externalBook.getNamedRange(targetSheet.getSheetIndex(), name);
					} else {
						targetSheet = null;
					}
				} else {
					targetSheet = null;
				}
			}
			if (data != null) {
				if (this.containsName(names, data)) {
					return true;
				}
				// Flag 0x800 marks a name formula under search, so a name that reaches itself ends
				// the recursion instead of looping. The flag is cleared afterwards so the name can
				// be searched again along another path.
				ValueWrapper rangeFormula = data.getHeader();
				if (!rangeFormula.getFlag(0x800)) {
					rangeFormula.setFlag(true, 0x800);
					boolean referenced = this.referencesName(targetSheet, rangeFormula, names);
					rangeFormula.setFlag(false, 0x800);
					if (referenced) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A null list matches every definition; otherwise definitions are compared by identity.
	 */
	private boolean containsName(DocumentStore[] names, DocumentStore definition) {
		if (names == null) {
			return true;
		}
		for (int i = 0; i < names.length; ++i) {
			if (names[i] == definition) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a pooled node holding the overlap of a and b, or null when either is null or they do
	 * not overlap. Rows 0..5, cols 0..5 with rows 3..10, cols 4..8 give rows 3..5, cols 4..5.
	 */
	private ListenerRegistration.ListenerHead intersect(CellRange a, CellRange b) {
		if (a == null || b == null) {
			return null;
		}
		int sr1 = a.getStartRow();
		int sc1 = a.getStartColumn();
		int er1 = a.getEndRow();
		int ec1 = a.getEndColumn();
		int sr2 = b.getStartRow();
		int sc2 = b.getStartColumn();
		int er2 = b.getEndRow();
		int ec2 = b.getEndColumn();
		if (sc1 > ec2 || sr1 > er2 || ec1 < sc2 || er1 < sr2) {
			return null;
		}
		ListenerRegistration.ListenerHead head = this.allocNode();
		head.region.set(Math.max(sr1, sr2), Math.max(sc1, sc2), Math.min(er1, er2), Math.min(ec1, ec2));
		return head;
	}

	/**
	 * Adds (attach) or removes the registrations of one cell's formula, only on a sheet that is
	 * editing or in preview mode. kind 0 is a plain formula, 1 a shared formula whose tokens live
	 * on its shape, 2 an array range and 3 a CellFormat rectangle; anything else is ignored.
	 * refList, rangeCodes and dependencyKeys are reset first, so they describe only this call when
	 * recalcChain reads them.
	 */
	private void rebuildCell(Sheet sheetView, int row, int col, Object cell, boolean attach) {
		if (!sheetView.isEditing() && !sheetView.isPreviewMode()) {
			return;
		}
		Formula formula = null;
		ObjectProperties shape = null;
		RangeRef range = null;
		CellFormat format = null;
		int kind = 0;
		if (cell instanceof Formula) {
			Formula wrapper = (Formula) cell;
			formula = wrapper;
			kind = wrapper.getFormulaType();
			// A shared member is handled through its shape, so every member processes the same
			// tokens and area.
			if (kind == 1) {
				int shareIndex = wrapper.getIndex();
				shape = (ObjectProperties) sheetView.getPictures2()[shareIndex];
				formula = (Formula) shape.getShape();
			} else if (kind == 2) {
				range = SheetRangeHelper.getRangeCopy((emo.book.model.SheetView) sheetView, wrapper.getIndex());
			}
		} else if (cell instanceof ObjectProperties) {
			shape = (ObjectProperties) cell;
			formula = (Formula) shape.getShape();
			kind = 1;
		} else if (cell instanceof RangeRef) {
			range = (RangeRef) cell;
			// An array range is processed only while its anchor cell still holds a formula.
			Object stored = sheetView.getCellData(range.startRow, range.startCol);
			if (!(stored instanceof Formula)) {
				return;
			}
			formula = (Formula) stored;
			kind = 2;
		} else if (cell instanceof CellFormat) {
			format = (CellFormat) cell;
			kind = 3;
		} else {
			return;
		}
		this.dependencyKeys.clear();
		this.refList.clear();
		this.rangeCodes.clear();
		// A CellFormat registers a single rectangle on its own sheet, with the format itself as
		// listener.
		if (kind == 3) {
			this.sheetBuffer.add(sheetView);
			this.scratchRange.set(format.getHeight(), format.getFontSize(), format.getFontWeight(), format.getBorderStyle());
			if (attach) {
				this.attachDependents(this.sheetBuffer, this.scratchRange, sheetView, format);
			} else {
				detachDependents(this.sheetBuffer, this.scratchRange, sheetView, format);
			}
			this.sheetBuffer.clear();
			return;
		} else if (kind != 0 && kind != 2) {
			if (kind != 1) {
				return;
			}
			Token[] tokens = formula.getTokenArray();
			FormulaUtil.buildOperands(sheetView.getWorkbook(), (emo.book.model.SheetView) sheetView, row, col, tokens, null, this.refList, true, false, false, false);
			int referenceCount = this.refList.size();
			if (referenceCount == 0) {
				return;
			}
			for (int i = 0; i < referenceCount; ++i) {
				FormulaRecalc.RangeRef rangeRef;
				FormulaRecalc.CellRef ref = this.refList.get(i);
				int startRow = ref.row;
				int startCol = ref.col;
				boolean startRowAbsolute = ref.absoluteRow;
				boolean startColAbsolute = ref.absoluteCol;
				int endRow;
				int endCol;
				boolean endRowAbsolute;
				boolean endColAbsolute;
				int region = 0;
				if (ref instanceof FormulaRecalc.RangeRef) {
					rangeRef = (FormulaRecalc.RangeRef) ref;
					endRow = rangeRef.endRow;
					endCol = rangeRef.endCol;
					endRowAbsolute = rangeRef.absoluteEndRow;
					endColAbsolute = rangeRef.absoluteEndCol;
					// A fully absolute range is listened to as written, in mode 0.
					if (startRowAbsolute && startColAbsolute && endRowAbsolute && endColAbsolute) {
						this.scratchRange.set(startRow, startCol, endRow, endCol);
						region = 0;
					} else if (startRowAbsolute && endRowAbsolute && !startColAbsolute && !endColAbsolute) {
						int dx1 = shape.getHeight() - startCol;
						int dx2 = shape.getHeight() - endCol;
						this.scratchRange.set(startRow, shape.getColumn() - dx1, endRow, shape.getLeft() - dx2);
						region = 5;
					} else if (!startRowAbsolute && !endRowAbsolute && startColAbsolute && endColAbsolute) {
						int dy1 = shape.getWidth() - startRow;
						int dy2 = shape.getWidth() - endRow;
						this.scratchRange.set(shape.getRow() - dy1, startCol, shape.getTop() - dy2, endCol);
						region = 6;
					} else if (!startRowAbsolute && !endRowAbsolute && !startColAbsolute && !endColAbsolute) {
						int dy1 = shape.getWidth() - startRow;
						int dx1 = shape.getHeight() - startCol;
						int dy2 = shape.getWidth() - endRow;
						int dx2 = shape.getHeight() - endCol;
						this.scratchRange.set(shape.getRow() - dy1, shape.getColumn() - dx1, shape.getTop() - dy2, shape.getLeft() - dx2);
						region = 4;
					}
				} else if (startRowAbsolute && startColAbsolute) {
					this.scratchRange.set(startRow, startCol, startRow, startCol);
					region = 0;
				} else if (startRowAbsolute) {
					int dx1 = shape.getHeight() - startCol;
					this.scratchRange.set(startRow, shape.getColumn() - dx1, startRow, shape.getLeft() - dx1);
					region = 2;
				} else {
					int dy1 = shape.getWidth() - startRow;
					if (startColAbsolute) {
						this.scratchRange.set(shape.getRow() - dy1, startCol, shape.getTop() - dy1, startCol);
						region = 3;
					} else {
						int dx1 = shape.getHeight() - startCol;
						this.scratchRange.set(shape.getRow() - dy1, shape.getColumn() - dx1, shape.getTop() - dy1, shape.getLeft() - dx1);
						region = 1;
					}
				}
				// The clamped copy is what gets registered. When clamping changed it, the
				// unclamped range is kept on the RegionEntry, so buildRangeList works out offsets
				// from the range as written.
				CellRange copy = (CellRange) this.scratchRange.clone();
				ListenerRegistration.RegionEntry listener;
				if (this.clampRange(copy)) {
					listener = new ListenerRegistration.RegionEntry((CellRange) this.scratchRange.clone(), shape, region, true);
				} else {
					listener = new ListenerRegistration.RegionEntry(null, shape, region, false);
				}
				CellRange cache = null;
				// While collecting, the clamped range is kept per reference for recalcChain.
				if (this.collecting) {
					this.ensureRangeCache(i + 1);
					cache = this.rangeCache.get(i);
					cache.set(copy.r0(), copy.c0(), copy.r1(), copy.c1());
				}
				// External references are remembered in pendingRefs when attaching, and are
				// registered now only if the reference table already binds a workbook.
				if (ref instanceof FormulaRecalc.IndexedRangeRef) {
					int link = ((FormulaRecalc.IndexedRangeRef) ref).kind;
					if (attach) {
						if (this.pendingRefs == null) {
							this.pendingRefs = new ArrayList<PendingRef>(3);
						}
						PendingRef pending = new PendingRef(sheetView, listener, link, (CellRange) this.scratchRange.clone());
						this.pendingRefs.add(pending);
					}
					if (this.collecting) {
						this.rangeCodes.add(-2L);
					}
					Object[] binding = sheetView.getWorkbook().getReference(link);
					if (binding == null || binding[0] == null) {
						continue;
					}
					Workbook aBook = (Workbook) binding[0];
					int[] indices = (int[]) binding[1];
					int aFirst = indices[0];
					int aLast = indices[1];
					for (int idx = aFirst; idx <= aLast; ++idx) {
						SheetView sheet = (SheetView) aBook.getSheetFromIndex((byte) 0, idx);
						this.sheetBuffer.add(sheet);
					}
				} else if (ref instanceof FormulaRecalc.BookRangeRef) {
					FormulaRecalc.BookRangeRef ext = (FormulaRecalc.BookRangeRef) ref;
					Workbook extBook = ext.book();
					int firstIndex = ext.bookIndex();
					int lastIndex = ext.sheetIndex();
					for (int idx = firstIndex; idx <= lastIndex; ++idx) {
						SheetView sheet = (SheetView) extBook.getSheetFromIndex((byte) 0, idx);
						this.sheetBuffer.add(sheet);
					}
					if (this.collecting) {
						this.rangeCodes.add((long) firstIndex << 32 | lastIndex);
					}
				} else if (ref instanceof FormulaRecalc.SheetRangeRef) {
					SheetView refSheet = (SheetView) ((FormulaRecalc.SheetRangeRef) ref).sheet();
					this.sheetBuffer.add(refSheet);
					if (this.collecting) {
						// A range above 16 cells that already overlaps a registration gets -3, so
						// recalcChain does not walk it. Rows 0..4 by cols 0..4 is 25 cells and
						// qualifies; smaller or unregistered ranges are walked.
						int rows = cache.r1() - cache.r0() + 1;
						int cols = cache.c1() - cache.c0() + 1;
						int area = rows * cols;
						if (area > 16 && this.hasDependency(refSheet, cache)) {
							this.rangeCodes.add(-3L);
						} else {
							int refIndex = refSheet.getWorkbook().getSheetIndex(refSheet);
							this.rangeCodes.add((long) refIndex << 32 | (long) refIndex);
						}
					}
				} else if (ref instanceof FormulaRecalc.SheetCellRef) {
					SheetView refSheet = (SheetView) ((FormulaRecalc.SheetCellRef) ref).sheet();
					this.sheetBuffer.add(refSheet);
					if (this.collecting) {
						int refIndex = refSheet.getWorkbook().getSheetIndex(refSheet);
						this.rangeCodes.add((long) refIndex << 32 | (long) refIndex);
					}
				} else {
					this.sheetBuffer.add(sheetView);
					if (this.collecting) {
						int rows = cache.r1() - cache.r0() + 1;
						int cols = cache.c1() - cache.c0() + 1;
						int area = rows * cols;
						if (area > 16 && this.hasDependency(sheetView, cache)) {
							this.rangeCodes.add(-3L);
						} else {
							this.rangeCodes.add(-1L);
						}
					}
				}
				// A reference with no target sheets is skipped.
				if (this.sheetBuffer.isEmpty()) continue;
				if (attach) {
					this.attachDependents(this.sheetBuffer, copy, sheetView, listener);
				} else {
					detachDependents(this.sheetBuffer, copy, sheetView, listener);
				}
				this.sheetBuffer.clear();
			}
		} else {
			ChangeListener listener;
			// Attaching records the cell location on the formula; buildRangeList and
			// recalcFormulaCell read it back.
			if (kind == 0 && attach) {
				formula.sheet = (emo.book.model.SheetView) sheetView;
				formula.row = row;
				formula.col = (short) col;
			}
			Token[] tokens = formula.getTokenArray();
			FormulaUtil.buildOperands(sheetView.getWorkbook(), (emo.book.model.SheetView) sheetView, row, col, tokens, null, this.refList, false, false, false, false);
			int referenceCount = this.refList.size();
			if (referenceCount == 0) {
				return;
			}
			if (kind == 0) {
				// A plain formula listens for itself; an array formula uses its RangeRef as the
				// listener.
				listener = formula;
			} else {
				listener = range;
			}
			for (int i = 0; i < referenceCount; ++i) {
				FormulaRecalc.CellRef ref = this.refList.get(i);
				int startRow = ref.row;
				int startCol = ref.col;
				if (ref instanceof FormulaRecalc.RangeRef) {
					FormulaRecalc.RangeRef rangeRef = (FormulaRecalc.RangeRef) ref;
					int endRow = rangeRef.endRow;
					int endCol = rangeRef.endCol;
					this.scratchRange.set(startRow, startCol, endRow, endCol);
				} else {
					this.scratchRange.set(startRow, startCol, startRow, startCol);
				}
				CellRange cache = null;
				if (this.collecting) {
					this.ensureRangeCache(i + 1);
					cache = this.rangeCache.get(i);
					cache.set(this.scratchRange.r0(), this.scratchRange.c0(), this.scratchRange.r1(), this.scratchRange.c1());
				}
				// Target sheets and rangeCodes follow the same rules as in the shared-formula
				// branch above.
				if (ref instanceof FormulaRecalc.IndexedRangeRef) {
					int link = ((FormulaRecalc.IndexedRangeRef) ref).kind;
					if (attach) {
						if (this.pendingRefs == null) {
							this.pendingRefs = new ArrayList<PendingRef>(3);
						}
						PendingRef pending = new PendingRef(sheetView, listener, link, (CellRange) this.scratchRange.clone());
						this.pendingRefs.add(pending);
					}
					if (this.collecting) {
						this.rangeCodes.add(-2L);
					}
					Object[] binding = sheetView.getWorkbook().getReference(link);
					if (binding == null || binding[0] == null) {
						continue;
					}
					Workbook aBook = (Workbook) binding[0];
					int[] indices = (int[]) binding[1];
					int aFirst = indices[0];
					int aLast = indices[1];
					for (int idx = aFirst; idx <= aLast; ++idx) {
						SheetView sheet = (SheetView) aBook.getSheetFromIndex((byte) 0, idx);
						this.sheetBuffer.add(sheet);
					}
				} else if (ref instanceof FormulaRecalc.BookRangeRef) {
					FormulaRecalc.BookRangeRef ext = (FormulaRecalc.BookRangeRef) ref;
					Workbook extBook = ext.book();
					int firstIndex = ext.bookIndex();
					int lastIndex = ext.sheetIndex();
					for (int idx = firstIndex; idx <= lastIndex; ++idx) {
						SheetView sheet = (SheetView) extBook.getSheetFromIndex((byte) 0, idx);
						this.sheetBuffer.add(sheet);
					}
					if (this.collecting) {
						this.rangeCodes.add((long) firstIndex << 32 | lastIndex);
					}
				} else if (ref instanceof FormulaRecalc.SheetRangeRef) {
					SheetView refSheet = (SheetView) ((FormulaRecalc.SheetRangeRef) ref).sheet();
					this.sheetBuffer.add(refSheet);
					if (this.collecting) {
						int rows = cache.r1() - cache.r0() + 1;
						int cols = cache.c1() - cache.c0() + 1;
						int area = rows * cols;
						if (area > 16 && this.hasDependency(refSheet, cache)) {
							this.rangeCodes.add(-3L);
						} else {
							int refIndex = refSheet.getWorkbook().getSheetIndex(refSheet);
							this.rangeCodes.add((long) refIndex << 32 | (long) refIndex);
						}
					}
				} else if (ref instanceof FormulaRecalc.SheetCellRef) {
					SheetView refSheet = (SheetView) ((FormulaRecalc.SheetCellRef) ref).sheet();
					this.sheetBuffer.add(refSheet);
					if (this.collecting) {
						int refIndex = refSheet.getWorkbook().getSheetIndex(refSheet);
						this.rangeCodes.add((long) refIndex << 32 | (long) refIndex);
					}
				} else {
					this.sheetBuffer.add(sheetView);
					if (this.collecting) {
						int rows = cache.r1() - cache.r0() + 1;
						int cols = cache.c1() - cache.c0() + 1;
						int area = rows * cols;
						if (area > 16 && this.hasDependency(sheetView, cache)) {
							this.rangeCodes.add(-3L);
						} else {
							this.rangeCodes.add(-1L);
						}
					}
				}
				if (this.sheetBuffer.isEmpty()) continue;
				if (attach) {
					// scratchRange is passed as is; attachDependents clones it before storing.
					this.attachDependents(this.sheetBuffer, this.scratchRange, sheetView, listener);
				} else {
					detachDependents(this.sheetBuffer, this.scratchRange, sheetView, listener);
				}
				this.sheetBuffer.clear();
			}
		}
	}

	/**
	 * Registers (attach) or removes the listeners of every shared formula on the sheet, from the
	 * last shape back to the first.
	 */
	public static void rebuildSheet(Sheet sheetView, boolean attach) {
		SheetView view = (SheetView) sheetView;
		ObjectProperties[] pictures = sheetView.getPictures2();
		if (pictures != null) {
			int i = pictures.length - 1;
			while (i >= 0) {
				ObjectProperties shape = pictures[i];
				int row = shape.getRow();
				int col = shape.getColumn();
				RecalcEngine.recalcCell(view, row, col, shape, attach);
				--i;
			}
		}
	}

	/**
	 * Removes the listeners of the listed sheets, as rebuildBookLazy does with clear false.
	 */
	public static void rebuildBook(Workbook workbook, Vector<? extends Sheet> sheets) {
		RecalcEngine engine = ModelServices.getRenderer();
		engine.rebuildBookLazy(workbook, sheets, false);
	}

	/**
	 * Removes the CellFormat and shared-formula listeners of each listed sheet. With clear, plain
	 * formulas stay registered and are only taken off the dirty set unless 0x400 is set. Without
	 * it, each formula goes through recalcFormula, which detaches plain ones. Pending external
	 * references of this workbook are then dropped: with clear, after detaching them from their
	 * bound sheets; without it, only those whose sheet is in sheets.
	 */
	private void rebuildBookLazy(Workbook workbook, Vector<? extends Sheet> sheets, boolean clear) {
		int count = sheets.size();
		for (int idx = 0; idx < count; ++idx) {
			SheetView sheet = (SheetView) sheets.get(idx);
			String book = sheet.getWorkbook().getBookName();
			int index = sheet.getSheetIndex();
			refreshSheet(sheet, false);
			recalcBookSheet(book, index, false);
			ObjectProperties[] pictures = sheet.getPictures2();
			if (pictures != null) {
				for (int i = pictures.length - 1; i >= 0; --i) {
					ObjectProperties shape = pictures[i];
					int row = shape.getRow();
					int col = shape.getColumn();
					ValueWrapper shapeModel = shape.getShape();
					this.recalcCell(sheet, row, col, shapeModel, false);
				}
			}
			CellIterator<CellAttribute> iterator = sheet.getForwardCells();
			while (iterator.hasNext()) {
				Object data = iterator.next().getCellValue();
				if (data instanceof Formula) {
					Formula formula = (Formula) data;
					int currentIndex = formula.getFormulaType();
					if (currentIndex == 3) {
						continue;
					}
					if (clear) {
						if (!formula.getFlag(0x400)) {
							this.recorder.removeFromDirty(formula);
						}
						continue;
					}
					recalcFormula(sheet, iterator.currentRowIndex(), iterator.currentColIndex(), (ValueWrapper) formula);
				}
			}
		}
		if (this.pendingRefs == null) {
			return;
		}
		// Walks backwards so that remove(i) does not shift the entries still to be visited.
		for (int i = this.pendingRefs.size() - 1; i >= 0; --i) {
			PendingRef ref = this.pendingRefs.get(i);
			Sheet view = ref.sheet;
			if (view.getWorkbook() != workbook) continue;
			if (clear) {
				int index = ref.index;
				Object[] binding = view.getWorkbook().getReference(index);
				if (binding != null && binding[0] != null) {
					Workbook aBook = (Workbook) binding[0];
					int[] range = (int[]) binding[1];
					int aFirst = range[0];
					int aLast = range[1];
					for (int idx = aFirst; idx <= aLast; ++idx) {
						SheetView sheet = (SheetView) aBook.getSheetFromIndex((byte) 0, idx);
						this.sheetBuffer.add(sheet);
					}
					detachDependents(this.sheetBuffer, ref.range, view, ref.token);
					this.sheetBuffer.clear();
				}
			} else if (!sheets.contains(view)) continue;
			this.pendingRefs.remove(i);
		}
	}

	/**
	 * Attaches every listener in the listed sheets and seeds the recorder. When the undo state
	 * from EditUndoHelper is not 1, formulas are handed to the recorder if clear is set or they
	 * are flagged 0x4000. The others get their location recorded and a zero long value if they had
	 * none. The local collecting only records whether any formula was met; the field is untouched.
	 */
	private void rebuildBookFlagged(Workbook workbook, Vector<? extends Sheet> sheets, boolean clear, boolean flagged) {
		int undoState = EditUndoHelper.getUndoState();
		boolean collecting = false;
		boolean flag3 = undoState != 1;
		int count = sheets.size();
		for (int idx = 0; idx < count; ++idx) {
			SheetView sheet = (SheetView) sheets.get(idx);
			CellIterator<CellAttribute> iterator = sheet.cellsInRange(0, 0, sheet.lastUsedRow() - 1, 0x3FFF, true);
			while (iterator.hasNext()) {
				CellAttribute attr = iterator.next();
				if (attr == null) {
					continue;
				}
				Object data = attr.getCellValue();
				if (data instanceof Formula) {
					int row = iterator.currentRowIndex();
					int col = iterator.currentColIndex();
					Formula formula = (Formula) data;
					int currentIndex = formula.getFormulaType();
					// Plain formulas are attached first, which also stores their location on the
					// formula.
					if (currentIndex == 0) {
						this.rebuildCell(sheet, row, col, formula, true);
					}
					if (currentIndex != 3) {
						if (flag3 && (clear || formula.getFlag(0x4000))) {
							this.recorder.addFormulaCell(sheet, row, col, formula);
							collecting = true;
							continue;
						}
						if (currentIndex != 0) {
							formula.sheet = sheet;
							formula.row = row;
							formula.col = (short) col;
						}
						if (formula.getExactValue() == null) {
							formula.setValue(ConstantPool.longZero);
						}
					}
					collecting = true;
				}
			}
			// Shapes come after the cell scan; their listeners are attached and their share group
			// is marked for calculation when needed.
			ObjectProperties[] pictures = sheet.getPictures2();
			if (pictures != null) {
				for (int i = pictures.length - 1; i >= 0; --i) {
					ObjectProperties shape = pictures[i];
					this.rebuildCell(sheet, shape.getRow(), shape.getColumn(), shape, true);
					this.flagSharedFormulas(sheet, shape);
				}
			}
			String book = sheet.getWorkbook().getBookName();
			int index = sheet.getSheetIndex();
			refreshSheet(sheet, true);
			recalcBookSheet(book, index, true);
		}
		if (collecting) {
			this.recorder.markRecalcNeeded();
		}
		// flagged replays the pending external references bound to this workbook.
		if (flagged) {
			this.recalcPending(workbook);
		}
	}

	/**
	 * Prepends node; the first node linked becomes the tail and ends the list with a null next.
	 */
	private void linkToHead(ListenerRegistration.ListenerHead node) {
		if (this.listHead == null) {
			node.next = null;
			this.listTail = node;
		} else {
			node.next = this.listHead;
		}
		this.listHead = node;
	}

	/**
	 * Attaches the plain formulas in the rectangle; other formula wrappers only trigger the
	 * recalculation mark.
	 */
	public static void rebuildArea(SheetView sheetView, int startRow, int startCol, int endRow, int endCol) {
		RecalcEngine engine = ModelServices.getRenderer();
		CellIterator<CellAttribute> iterator = sheetView.iterateArea(startRow, startCol, endRow, endCol);
		boolean changed = false;
		while (iterator.hasNext()) {
			CellAttribute attr = iterator.next();
			if (attr == null) {
				continue;
			}
			Object data = attr.getCellValue();
			if (data instanceof ValueWrapper) {
				changed = true;
				ValueWrapper wrapper = (ValueWrapper) data;
				if (wrapper.getFormulaType() == 0) {
					engine.rebuildCell(sheetView, iterator.currentRowIndex(), iterator.currentColIndex(), wrapper, true);
				}
			}
		}
		if (changed) {
			engine.recorder.markRecalcNeeded();
		}
	}

	/**
	 * Removes listener for range from each sheet's index through SpatialIndex.add with false.
	 * Unlike attachDependents it keeps no dependency keys and does not clone the range.
	 */
	private static void detachDependents(ArrayList<Sheet> sheets, CellRange range, Sheet sheet, ChangeListener listener) {
		for (int i = sheets.size() - 1; i >= 0; --i) {
			Sheet target = sheets.get(i);
			if (target == null) {
				return;
			}
			SpatialIndex forest = ((SheetView) target).formatInfo;
			if (forest == null) {
				return;
			}
			boolean cellReference = target == sheet;
			forest.add(range, cellReference ? null : (emo.book.model.SheetView) sheet, listener, false, false);
		}
	}

	/**
	 * Refreshes the array ranges of every sheet first. It then starts recalcChain at each formula
	 * that is not yet expanded (0x400) and not type 3, so each formula reached goes to the
	 * recorder after its precedents. CellFormat listeners are attached sheet by sheet. collecting
	 * is switched off before the pending external references are replayed.
	 */
	private void recalcAll(Workbook workbook, Vector<? extends Sheet> sheets) {
		this.resetRangeCache();
		this.collecting = true;
		this.pendingHead = null;
		int count = sheets.size();
		for (int idx = 0; idx < count; ++idx) {
			SheetRangeHelper.refreshRanges((emo.book.model.SheetView) sheets.get(idx), true, false);
		}
		int idx;
		for (idx = 0; idx < count; ++idx) {
			SheetView sheet = (SheetView) sheets.get(idx);
			int endRow = sheet.lastUsedRow() - 1;
			CellIterator<CellAttribute> iterator = sheet.cellsInRange(0, 0, endRow, 0x3FFF, true);
			while (iterator.hasNext()) {
				Object data = iterator.next().getCellValue();
				if (data instanceof ValueWrapper) {
					Formula formula = (Formula) data;
					int currentIndex = formula.getFormulaType();
					if (formula.getFlag(0x400) || currentIndex == 3) {
						continue;
					}
					this.recalcChain(workbook, sheet, iterator.currentRowIndex(), iterator.currentColIndex(), formula);
				}
			}
			String book = sheet.getWorkbook().getBookName();
			int index = sheet.getSheetIndex();
			recalcBookSheet(book, index, true);
		}
		this.collecting = false;
		this.recalcPending(workbook);
	}

	/**
	 * Once 256 nodes are pooled, further released nodes are not kept.
	 */
	private void pushPool(ListenerRegistration.ListenerHead head) {
		if (this.poolSize == 256) {
			return;
		}
		this.pool[this.poolSize] = head;
		++this.poolSize;
	}

	/**
	 * Records that a change happened, only while tracking is set.
	 */
	public static void noteChange() {
		if (tracking) {
			trackingChanged = true;
		}
	}

	/**
	 * Refills null slots with fresh ranges and grows the cache to at least 30 entries.
	 */
	private void resetRangeCache() {
		int size = this.rangeCache.size();
		for (int i = 0; i < size; ++i) {
			CellRange range = this.rangeCache.get(i);
			if (range != null) continue;
			range = new CellRange();
			this.rangeCache.set(i, range);
		}
		if (size < 30) {
			this.ensureRangeCache(30);
		}
	}

	private Formula peekPending() {
		Formula head = this.pendingHead;
		return head == null ? null : head;
	}

	/**
	 * Unlinks the top formula; recalcChain clears its 0x100 mark afterwards.
	 */
	private Formula popPending() {
		Formula head = this.pendingHead;
		if (head == null) {
			return null;
		}
		this.pendingHead = (Formula) head.nextFml;
		return head;
	}

	private boolean isPendingEmpty() {
		return this.pendingHead == null;
	}

	/**
	 * Takes the most recently pooled node, or null when the pool is empty.
	 */
	private ListenerRegistration.ListenerHead popPool() {
		if (this.poolSize <= 0) {
			return null;
		}
		--this.poolSize;
		return this.pool[this.poolSize];
	}

	/**
	 * Builds the list of dependent areas for a change in queryRange and returns its head. It
	 * returns null when the range has a negative end or the sheet has no index. Each reported
	 * registration is mapped by its region mode to the cells that must recalculate, as pooled
	 * ListenerHead nodes whose target names the owning sheet. The previous list is discarded
	 * without release; nodes can be returned with releaseNode.
	 */
	public ListenerRegistration.ListenerHead buildRangeList(Sheet sheetView, CellRange queryRange, boolean allowCollect) {
		if (queryRange.getEndRow() < 0 || queryRange.getEndColumn() < 0) {
			return null;
		}
		SpatialIndex spatialIndex = ((SheetView) sheetView).formatInfo;
		if (spatialIndex == null) {
			return null;
		}
		this.listHead = null;
		this.listTail = null;
		this.hits.clear();
		spatialIndex.collect(queryRange, this.hits);
		for (int idx = this.hits.size() - 1; idx >= 0; --idx) {
			ListenerRegistration registration = this.hits.get(idx);
			for (ListenerRegistration.ListenerNode node = registration.head; node != null; node = node.next) {
				ChangeListener listener = node.listener;
				ListenerRegistration.RegionEntry region = null;
				int kind = 0;
				CellRange rangeData = null;
				boolean hasRange = false;
				// Only RegionEntry listeners (shared formulas) carry a mode; any other listener is
				// handled as mode 0.
				if (listener instanceof ListenerRegistration.RegionEntry) {
					region = (ListenerRegistration.RegionEntry) listener;
					kind = region.index;
					rangeData = region.useRegion ? region.region : null;
					hasRange = true;
				}
				switch (kind) {
					// In mode 0 the whole dependent is affected, whatever part of the range
					// changed.
					case 0: {
						ListenerRegistration.ListenerHead head = this.allocNode();
						CellRange target = head.region;
						if (hasRange) {
							int refRow = region.data.getRow();
							int refCol = region.data.getColumn();
							int refRowEnd = region.data.getTop();
							int refColEnd = region.data.getLeft();
							target.set(refRow, refCol, refRowEnd, refColEnd);
						} else if (listener instanceof RangeRef) {
							RangeRef bounds = (RangeRef) listener;
							int boundStartRow = bounds.startRow;
							int boundStartCol = bounds.startCol;
							int boundEndRow = bounds.endRow;
							int boundEndCol = bounds.endCol;
							target.set(boundStartRow, boundStartCol, boundEndRow, boundEndCol);
						} else if (listener instanceof Formula) {
							Formula formula = (Formula) listener;
							int cellRow = formula.row;
							int cellCol = formula.col & 0xFFFF;
							target.set(cellRow, cellCol, cellRow, cellCol);
						} else if (listener instanceof CellFormat) {
							if (allowCollect) {
								CellFormat format = (CellFormat) listener;
								if (!format.wrapText) {
									this.touchedCells.add(format);
									format.wrapText = true;
								}
							}
							this.releaseNode(head);
							continue;
						} else {
							continue;
						}
						head.target = this.resolveSheet(sheetView, node);
						this.linkToHead(head);
						break;
					}
					// Mode 1 shifts the changed part of the listened range by the offset from the
					// range's origin to the shape's origin. With the range at rows 0..2, cols
					// 0..2, the shape at row 2, col 2 and a change at (1,1), dRow and dCol are 2
					// and the dependent cell is (3,3).
					case 1: {
						if (!hasRange) break;
						int refRow = region.data.getRow();
						int refCol = region.data.getColumn();
						CellRange base = rangeData != null ? rangeData : registration.region;
						ListenerRegistration.ListenerHead target = this.intersect(queryRange, base);
						int dRow = refRow - base.getStartRow();
						int dCol = refCol - base.getStartColumn();
						RecalcEngine.shiftSpan(target, dRow, dCol);
						target.target = this.resolveSheet(sheetView, node);
						this.linkToHead(target);
						break;
					}
					// Mode 2 has an absolute row, so every row of the shape (getRow..getTop)
					// depends; columns are shifted as in mode 1.
					case 2: {
						if (!hasRange) break;
						int refRow = region.data.getRow();
						int refCol = region.data.getColumn();
						int refLeft = region.data.getTop();
						CellRange base = rangeData != null ? rangeData : registration.region;
						ListenerRegistration.ListenerHead target = this.intersect(queryRange, base);
						target.region.setStartRow(refRow);
						target.region.setEndRow(refLeft);
						int dCol = refCol - base.getStartColumn();
						RecalcEngine.shiftSpan(target, 0, dCol);
						target.target = this.resolveSheet(sheetView, node);
						this.linkToHead(target);
						break;
					}
					// Mode 3 has an absolute column, so the shape's columns getColumn..getLeft
					// depend; rows are shifted.
					case 3: {
						if (!hasRange) break;
						int refRow = region.data.getRow();
						int refCol = region.data.getColumn();
						int refRowBottom = region.data.getLeft();
						CellRange base = rangeData != null ? rangeData : registration.region;
						ListenerRegistration.ListenerHead target = this.intersect(queryRange, base);
						target.region.setStartColumn(refCol);
						target.region.setEndColumn(refRowBottom);
						int dRow = refRow - base.getStartRow();
						RecalcEngine.shiftSpan(target, dRow, 0);
						target.target = this.resolveSheet(sheetView, node);
						this.linkToHead(target);
						break;
					}
					// Mode 4 moves the overlap corner by corner by the distance between the
					// listened range and the shape rectangle, then clips it to the shape
					// rectangle.
					case 4: {
						if (!hasRange) break;
						CellRange target = rangeData != null ? rangeData : registration.region;
						ListenerRegistration.ListenerHead feeder = this.intersect(queryRange, target);
						int targetRow = region.data.getRow();
						int targetCol = region.data.getColumn();
						int targetRowEnd = region.data.getTop();
						int targetColEnd = region.data.getLeft();
						RecalcEngine.resizeSpan(feeder, targetRow - target.getStartRow(), targetCol - target.getStartColumn(), targetRowEnd - target.getEndRow(), targetColEnd - target.getEndColumn());
						ListenerRegistration.ListenerHead scaled = this.allocNode();
						scaled.region.set(targetRow, targetCol, targetRowEnd, targetColEnd);
						feeder = this.intersect(feeder.region, scaled.region);
						feeder.target = this.resolveSheet(sheetView, node);
						this.linkToHead(feeder);
						break;
					}
					// Mode 5 moves columns by the corner offsets, covers the shape's rows, and
					// clips the result to the shape rectangle.
					case 5: {
						if (!hasRange) break;
						CellRange base = rangeData != null ? rangeData : registration.region;
						ListenerRegistration.ListenerHead target = this.intersect(queryRange, base);
						int refRow = region.data.getRow();
						int refCol = region.data.getColumn();
						int refRowEnd = region.data.getTop();
						int refRowBottom = region.data.getLeft();
						int dCol = refCol - base.getStartColumn();
						RecalcEngine.resizeSpan(target, 0, dCol, 0, refRowBottom - base.getEndColumn());
						target.region.setStartRow(refRow);
						target.region.setEndRow(refRowEnd);
						ListenerRegistration.ListenerHead bounds = this.allocNode();
						bounds.region.set(refRow, refCol, refRowEnd, refRowBottom);
						ListenerRegistration.ListenerHead clipped = this.intersect(target.region, bounds.region);
						clipped.target = this.resolveSheet(sheetView, node);
						this.linkToHead(clipped);
						break;
					}
					// Mode 6 moves rows by the corner offsets, covers the shape's columns, and
					// clips the result the same way.
					case 6: {
						if (!hasRange) break;
						CellRange base = rangeData != null ? rangeData : registration.region;
						ListenerRegistration.ListenerHead target = this.intersect(queryRange, base);
						int refRow = region.data.getRow();
						int refCol = region.data.getColumn();
						int refRowEnd = region.data.getTop();
						int refRowBottom = region.data.getLeft();
						int dRow = refRow - base.getStartRow();
						RecalcEngine.resizeSpan(target, dRow, 0, refRowEnd - base.getEndRow(), 0);
						target.region.setStartColumn(refCol);
						target.region.setEndColumn(refRowBottom);
						ListenerRegistration.ListenerHead bounds = this.allocNode();
						bounds.region.set(refRow, refCol, refRowEnd, refRowBottom);
						ListenerRegistration.ListenerHead clipped = this.intersect(target.region, bounds.region);
						clipped.target = this.resolveSheet(sheetView, node);
						this.linkToHead(clipped);
						break;
					}
					default:
						break;
				}
			}
		}
		this.hits.clear();
		return this.listHead;
	}

	/**
	 * Resets wrapText on every format buildRangeList collected, so the next query can collect them
	 * again.
	 */
	public void clearTouched() {
		int count = this.touchedCells.size();
		for (int i = 0; i < count; ++i) {
			CellFormat format = this.touchedCells.get(i);
			format.wrapText = false;
		}
		this.touchedCells.clear();
	}

	/**
	 * Only nodes with flag set are recycled; their link and target are cleared first so pooled
	 * nodes keep no references.
	 */
	public void releaseNode(ListenerRegistration.ListenerHead head) {
		if (!head.flag) {
			return;
		}
		head.next = null;
		head.target = null;
		this.pushPool(head);
	}

	public void setRecorder(FormulaRecalc rec) {
		this.recorder = rec;
	}

	/**
	 * True when the sheet's index holds a registration overlapping range; a sheet without an index
	 * has none.
	 */
	public boolean hasDependency(Sheet sheetView, CellRange range) {
		SpatialIndex info = ((SheetView) sheetView).formatInfo;
		return info != null && info.hasOverlap(range);
	}

	public ListenerRegistration.ListenerHead getListTail() {
		return this.listTail;
	}

	/**
	 * Returns the live list, not a copy; clearTouched empties it.
	 */
	public ArrayList<CellFormat> getTouchedCells() {
		return this.touchedCells;
	}

	/**
	 * Reuses a pooled node when one is free, otherwise creates a new one.
	 */
	protected ListenerRegistration.ListenerHead allocNode() {
		ListenerRegistration.ListenerHead head = this.popPool();
		return head == null ? new ListenerRegistration.ListenerHead() : head;
	}

	/**
	 * Empties the pool and forgets the last list and the dependency keys; list nodes are not
	 * released.
	 */
	public void reset() {
		this.poolSize = 0;
		Arrays.fill(this.pool, null);
		this.listTail = null;
		this.listHead = null;
		this.dependencyKeys.clear();
	}

	/**
	 * An external-book reference saved while attaching: the referencing sheet, its listener, the
	 * index into that workbook's reference table, and the range to register.
	 */
	static class PendingRef {
		Sheet sheet;
		ChangeListener token;
		int index;
		CellRange range;

		PendingRef(Sheet sheet, ChangeListener token, int index, CellRange range) {
			this.sheet = sheet;
			this.token = token;
			this.index = index;
			this.range = range;
		}
	}

	/**
	 * Identifies one registration within a pass; only equals is defined, and dependencyKeys uses
	 * it through a linear contains check.
	 */
	static class DependencyKey {
		Sheet sheet;
		CellRange range;
		Sheet source;
		ChangeListener token;

		DependencyKey(Sheet sheet, CellRange range, Sheet source, ChangeListener token) {
			this.sheet = sheet;
			this.range = range;
			this.source = source;
			this.token = token;
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			}
			if (!(other instanceof DependencyKey)) {
				return false;
			}
			DependencyKey that = (DependencyKey) other;
			// Sheets are compared by identity and ranges by value.
			if (this.sheet != that.sheet || this.source != that.source || !this.range.equals(that.range)) {
				return false;
			}
			if (this.token == that.token) {
				return true;
			}
			// Two RegionEntries match when they agree on useRegion, on the saved region when it is
			// used, on the shape and on the mode. A shared formula citing one reference twice thus
			// registers it once, although each citation builds a new entry.
			if (this.token instanceof ListenerRegistration.RegionEntry && that.token instanceof ListenerRegistration.RegionEntry) {
				ListenerRegistration.RegionEntry leftEntry = (ListenerRegistration.RegionEntry) this.token;
				ListenerRegistration.RegionEntry rightEntry = (ListenerRegistration.RegionEntry) that.token;
				if (leftEntry.useRegion ^ rightEntry.useRegion) {
					return false;
				}
				if (leftEntry.useRegion && !leftEntry.region.equals(rightEntry.region)) {
					return false;
				}
				return leftEntry.data == rightEntry.data && leftEntry.index == rightEntry.index;
			}
			return false;
		}
	}

	/**
	 * Edit returned by createUndo: undo detaches the listeners of every shared formula on the
	 * sheet, and redo attaches them.
	 */
	static class FormulaUndo extends PasteResult {
		SheetView sheet;

		FormulaUndo(SheetView sheetView) {
			this.sheet = sheetView;
		}

		/**
		 * clear true detaches (recalcCell with false) and clear false attaches; shapes are
		 * processed from last to first.
		 */
		private boolean applyRecalc(boolean clear) {
			super.undo();
			ObjectProperties[] pictures = this.sheet.getPictures2();
			if (pictures != null) {
				boolean flag = !clear;
				int i = pictures.length - 1;
				while (i >= 0) {
					ObjectProperties shape = pictures[i];
					int row = shape.getRow();
					int col = shape.getColumn();
					RecalcEngine.recalcCell(this.sheet, row, col, shape, flag);
					--i;
				}
			}
			return true;
		}

		@Override
		public boolean redo() {
			return this.applyRecalc(false);
		}

		@Override
		public boolean undo() {
			return this.applyRecalc(true);
		}
	}

}
