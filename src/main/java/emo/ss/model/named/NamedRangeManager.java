/*
 * Keeps a workbook's defined names in two kinds of lookup table: one table per sheet for names
 * stored under a sheet, and one book-level table. Both are keyed by the name converted to
 * half-width and lower case, and lookups by name or by cell rectangle fall back to drawing-state
 * providers and then an external table provider. Static helpers build and read the sheet-local
 * Print_Area and Print_Titles names from reference text, resolving names to ranges and formatting
 * addresses in A1 or RC style. When a name changes, updateNameReferences rewrites matching
 * formulas on every sheet of every visible binder, collects the touched cells in the shared
 * changedCells vector and recalculates them. Names are read from the workbook's row objects at (0,
 * 21) when the constructor flag asks for it, and save writes them back there.
 */
package emo.ss.model.named;

import emo.book.model.DocumentStore;
import emo.book.model.FormulaBarListener;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.FormatException;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.object.NamedDoorsObject;
import emo.main.MainApp;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.TableFunction;
import emo.ss.formula.ref.CellReference;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula.token.Token;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.model.SheetReference;
import emo.ss.model.data.DefinedName;
import emo.ss.model.undo.ExtendEdit;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.sheet.SheetTransfer;
import emo.ss1.attr.ModelServices;
import emo.sheet.data.Formula;
import emo.style.FormulaToken;
import emo.system.MessageDialog;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class NamedRangeManager implements FunctionHandler {
	/**
	 * One static compound edit shared by every manager; updateNameReferences returns it whenever
	 * there were visible binders to scan.
	 */
	private static CompoundEdit editResult = new CompoundEdit();
	private Workbook book;
	/**
	 * Book-level names keyed by half-width, lower-cased name text; null until addBookRange first
	 * needs it.
	 */
	private Hashtable<String, DefinedName> bookRanges;
	/**
	 * Maps each sheet to its own table of names, using the same key form as bookRanges; both
	 * levels are created lazily by addSheetRange.
	 */
	private Hashtable<SheetView, Hashtable> sheetRanges;
	/**
	 * Last lookup source for getRange, getRangeName and hasRangeOnSheet; setExternalProvider keeps
	 * only the first one set.
	 */
	private TableFunction externalProvider;
    /**
     * Consulted in vector order after the sheet and book tables; a null vector counts as having no
     * providers.
     */
    private Vector<DrawingState> providers = null;
    /**
     * When non-null, updateNameInSheet adds one sheet edit to it for each sheet whose formulas
     * were rewritten.
     */
    private static CompoundEdit undoBook = null;
	/**
	 * Shared result list for one rename pass: updateNameReferences creates or clears it, and
	 * replaceNameInFormulas appends to it, so it must exist before replaceNameInFormulas changes
	 * any cell.
	 */
	public static Vector<CellReference> changedCells = null;

	/**
	 * Registers the manager with the book but leaves both tables empty.
	 */
	public NamedRangeManager(Workbook book) {
		this(book, false);
	}

	/**
	 * Registers this object as a function listener of the book; with flag true it then fills the
	 * tables from the stored names through loadRanges.
	 */
	public NamedRangeManager(Workbook book, boolean flag) {
		this.book = book;
		book.registerFunListener(this);
		if (flag)
			loadRanges();
	}

	/**
	 * Scans from the end and returns the first position whose sheet ID equals oldIndex. For
	 * example, IDs {4, 7, 9} and oldIndex 7 give 1. A null array or no match gives -1.
	 */
	private int indexOfSheet(SheetView[] sheets, int oldIndex) {
		if (sheets != null) {
			int index = sheets.length;
			while (--index >= 0) {
				SheetView newSheet = sheets[index];
				if (newSheet != null && newSheet.getSheetId() == oldIndex)
					return index;
			}
		}
		return -1;
	}

	/**
	 * Rewrites uses of the name in one sheet. If a cell changed and undoBook exists, it records a
	 * SheetEdit whose type is the mode plus 32, so mode 1 records type 33. It returns editResult
	 * in every case.
	 */
	private static Edit updateNameInSheet(SheetView sheet, String oldName, DocumentStore range, int type) {
		if (NamedRangeManager.replaceNameInFormulas(sheet, oldName, type) && undoBook != null) {
			ExtendEdit.SheetEdit sheetEdit = new ExtendEdit.SheetEdit(sheet, type + 32, oldName, range);
			undoBook.addEdit(sheetEdit);
		}
		return editResult;
	}

	/**
	 * Applies a rename or removal of oldName to every sheet with a non-zero ID in each visible
	 * binder. It then recalculates the changed cells in one batch. It returns null when no binder
	 * is visible.
	 */
	public static Edit updateNameReferences(String oldName, DocumentStore range, int type) {
		DoorsDocument doc;
		int docs;
		Vector<DoorsDocument> registryDocs = DocumentRegistry.getVisibleBinders();
		if (registryDocs != null && (docs = registryDocs.size()) != 0) {
			int sheets;
			Workbook book = null;
			// Reset here so the batch below holds only the cells changed by this call.
			if (changedCells == null)
				changedCells = new Vector<>();
			else
				changedCells.clear();
			for (int i = 0; i < docs; ++i) {
				doc = registryDocs.get(i);
				if (doc == null || (book = doc.getWorkBook()) == null)
					continue;
				Vector<SheetView> sheetList = book.getSheetVector();
				if (sheetList == null || (sheets = sheetList.size()) <= 0)
					continue;
				int j = 0;
				while (j < sheets) {
					SheetView sheet = sheetList.get(j);
					// Sheets whose ID is 0 are never rewritten.
					if (sheet != null && sheet.getSheetId() != 0) {
						NamedRangeManager.updateNameInSheet(sheet, oldName, range, type);
					}
					++j;
				}
			}
			int changeCount = changedCells.size();
			if (changeCount > 0) {
				CellReference[] results = new CellReference[changeCount];
				int i = 0;
				while (i < changeCount) {
					results[i] = changedCells.elementAt(i);
					++i;
				}
				// book is the workbook of the last binder visited that had one; it is passed
				// together with the cells of every book, and each CellReference carries its own
				// book name.
				FormulaRecalc.recalcCells(book, results);
			}
			// Runs after every rewrite and recalculation, just before the shared edit is returned.
			SheetTransfer.reset();
			EditUndoHelper.noOp();
			return editResult;
		}
		return null;
	}

	/**
	 * Turns reference text into a NamedDoorsObject that holds its sheet span, corner indices and
	 * flags; a defined name is first replaced by its range through resolveNameReference. It
	 * returns null for a null book, empty text, no active sheet, a token of type 107 or 15, or
	 * unusable sheet IDs.
	 */
	public static NamedDoorsObject resolveRange(Workbook book, String reference) {
		if (book == null) {
			return null;
		}
		if (reference == null || reference.length() == 0) {
			return null;
		}
		SheetView sheet = book.getSheet();
		if (sheet == null) {
			return null;
		}
		String resolved = NamedRangeManager.resolveNameReference(book, reference);
		// resolveNameReference gives "" when it could not normalize anything, and then the raw
		// text is parsed instead.
		String parseTarget = !"".equals(resolved) ? resolved : reference;
		// Relative parts of the reference are read against the active cell.
		FormulaToken token = ReferenceParser.parseReferenceAt(parseTarget, sheet, sheet.getActiveRow(),
				sheet.getActiveColumn());
		if (token == null || token.getType() == 107 || token.getType() == 15) {
			return null;
		}
		NamedDoorsObject object = new NamedDoorsObject();
		object.setText(token.baseName);
		object.setLabel(token.dirPath);
		int sheetId = token.getSheetId();
		// A sheet ID of -1 is replaced by the active sheet's ID below; 0 and anything below -1 are
		// rejected.
		if (sheetId < -1 || sheetId == 0) {
			return null;
		}
		object.setSheetIndex(sheetId == -1 ? sheet.getSheetId() : sheetId);
		// A second sheet ID of -1 falls back to the first sheet index just stored, so a
		// single-sheet reference gets equal start and end sheets, which are stored through
		// setColumnIndex.
		int otherSheetId = token.getOtherSheetId();
		if (otherSheetId < -1) {
			return null;
		}
		object.setColumnIndex(otherSheetId == -1 ? object.getSheetIndex() : otherSheetId);
		// Token indices map as indexA start row, indexB start column, indexC end row and indexD
		// end column; each flag is stored next to its index.
		object.setStartRow(token.indexA);
		object.setLocked(token.flagA);
		object.setStartColumn(token.indexB);
		object.setSelectable(token.flagB);
		object.setEndRow(token.indexC);
		object.setPrintable(token.flagC);
		object.setEndColumn(token.indexD);
		object.setFixed(token.flagD);
		return object;
	}

	/**
	 * Finds a name defined for the given sheet; a book-level name (sheet -1) is returned when no sheet-level one exists.
	 */
	public static DocumentStore findNamedRange(Workbook book, int sheetIndex, String name) {
		Vector<DocumentStore> nameVector = book.getNamedVector();
		DocumentStore fallback = null;
		if (nameVector == null) {
			return null;
		}
		int count = nameVector.size();
		// The scan runs from the end, so an exact sheet match returns at once. Each book-level
		// match overwrites fallback, so with two book-level entries at positions 0 and 3, position
		// 0 is the one returned.
		while (--count >= 0) {
			DocumentStore definedName = nameVector.get(count);
			if (!definedName.removeName(name)) // choice: DocumentStore.removeName is the name comparison (DefinedName compares ignoring case and width)
				continue;
			// getCount holds the sheet index the name belongs to; -1 marks a book-level name.
			int rangeSheet = definedName.getCount();
			if (rangeSheet == sheetIndex) {
				return definedName;
			}
			if (rangeSheet == -1) {
				fallback = definedName;
			}
		}
		return fallback;
	}

	/**
	 * Returns the first name in the table whose stored range equals the rectangle. Hashtable order
	 * is unspecified, so with several equal ranges the one returned is not fixed. A null table
	 * gives null.
	 */
	private DefinedName findRangeIn(Hashtable<String, DefinedName> ranges, SheetView sheet, int startRow, int startCol,
			int endRow, int endCol) {
		if (ranges != null) {
			Iterator<DefinedName> it = ranges.values().iterator();
			while (it.hasNext()) {
				DefinedName existing = it.next();
				if (!existing.matchesRange(sheet, startRow, startCol, endRow, endCol))
					continue;
				return existing;
			}
		}
		return null;
	}

	/**
	 * Lookup only; a book with no manager, or a null book, gives null.
	 */
	public static NamedRangeManager getManager(Workbook book) {
		return book != null ? NamedRangeManager.getOrCreateManager(book, false) : null;
	}

	/**
	 * Reads the book's function registered under ID 3, the ID getFunID reports. When creation is
	 * allowed, the new manager registers itself in its constructor.
	 */
	public static NamedRangeManager getOrCreateManager(Workbook book, boolean allowCreate) {
		NamedRangeManager manager = (NamedRangeManager) book.getFunction(3);
		if (manager == null && allowCreate) {
			manager = new NamedRangeManager(book);
		}
		return manager;
	}

	/**
	 * Builds a replacement formula when the filter for the mode accepts the tokens. Formulas of
	 * type 3 are never changed, and a mode other than 0, 1 or 2 leaves newTokens null and yields
	 * null. The filters hand back the input array, so the new Formula holds the same tokens.
	 */
	private static Formula adjustFormula(Formula formula, int nameIndex, int mode) {
		if (formula.getFormulaType() == 3) {
			return null;
		}
		Token[] tokens = formula.getTokenArray();
		Token[] newTokens = null;
		switch (mode) {
		case 0: {
			newTokens = NamedRangeManager.filterTokensForPrintArea(tokens, nameIndex);
			break;
		}
		case 1: {
			newTokens = NamedRangeManager.filterTokensForNames(tokens, nameIndex);
			break;
		}
		case 2: {
			newTokens = NamedRangeManager.filterTokensForPrintTitles(tokens, nameIndex);
		}
		}
		if (newTokens == null) {
			return null;
		}
		Formula result = new Formula();
		result.setTokenArray(newTokens);
		return result;
	}

	/**
	 * Sets all four flags on the caller's token before formatting it at the active cell. The text
	 * after the last '!' is kept, so "'a!b'!A1" still yields "A1".
	 */
	private static String getRangeText(SheetView sheet, FormulaToken token) {
		if (token == null) {
			return null;
		}
		token.flagA = true;
		token.flagB = true;
		token.flagC = true;
		token.flagD = true;
		String text = FormulaFormatter.formatReference(token, sheet, sheet.getActiveRow(), sheet.getActiveColumn());
		// 33 is '!': drop the sheet prefix
		int exclamation = text.lastIndexOf(33);
		if (exclamation >= 0) {
			text = text.substring(exclamation + 1);
		}
		return text;
	}

	/**
	 * Gives the address of the sheet's Print_Area only when that name is sheet-local. Only the
	 * first reference its formula yields at the active cell is used. Otherwise it returns "".
	 */
	public static String getPrintArea(Workbook book, SheetView sheet) {
		NamedRangeManager manager = NamedRangeManager.getManager(book);
		DefinedName printArea = manager != null ? manager.getRange(sheet, "Print_Area") : null;
		String addr = "";
		if (printArea != null && printArea.isLocal()) {
			ValueWrapper formula = printArea.getHeader();
			if (formula != null) {
				Formula compiledFormula = new Formula();
				compiledFormula.setTokenArray(formula.getTokenArray());
				FormulaToken[] tokens = CellFormulaEvaluator.calculateValues(compiledFormula, sheet,
						sheet.getActiveRow(), sheet.getActiveColumn(), true);
				if (tokens != null && tokens.length >= 1) {
					String text = NamedRangeManager.getRangeText(sheet, tokens[0]);
					if (text != null) {
						addr = text;
					}
				}
			}
		}
		return addr;
	}

	/**
	 * Normalizes reference text to an address of its rectangle. Text containing the local decimal
	 * separator is split at the first one: the left part is tried first, and the right part, which
	 * may split again, is tried only when the left gives nothing.
	 */
	private static String getRangeAddress(Workbook book, String reference, int mode) {
		int pos = reference.indexOf(CellFormatUtil.getLocalDecimalSeparator());
		if (pos > 0) {
			String ret = NamedRangeManager.getRangeAddress(book, reference.substring(0, pos), mode);
			if (ret == null || ret.length() == 0) {
				ret = NamedRangeManager.getRangeAddress(book, reference.substring(pos + 1), mode);
			}
			return ret;
		}
		NamedDoorsObject object = NamedRangeManager.resolveRange(book, reference);
		if (object == null) {
			return "";
		}
		int startRow = object.getStartRow();
		int endRow = object.getEndRow();
		int startCol = object.getStartColumn();
		int endCol = object.getEndColumn();
		// A single-cell token has negative end indices; they take the start value so the span
		// becomes 1 by 1.
		if (endRow < 0) {
			endRow = startRow;
		}
		if (endCol < 0) {
			endCol = startCol;
		}
		if (startRow < 0 || startCol < 0) {
			return "";
		}
		// Mode 1 keeps only spans of 16384 columns (end minus start 16383), and mode 2 keeps only
		// spans of 1048576 rows. Any other mode keeps every span.
		switch (mode) {
		case 1: {
			if (endCol - startCol == 16383)
				break;
			return "";
		}
		case 2: {
			if (endRow - startRow == 1048575)
				break;
			return "";
		}
		default: {
			break;
		}
		}
		// The call takes start column, start row, width and height. For example, B2:D5 gives
		// column 1, row 1, width 3 and height 4. The last argument selects RC style.
		return CellTextUtil.formatRangeAddress(0, 0, startCol, startRow, endCol - startCol + 1,
				endRow - startRow + 1, true, EditUndoHelper.isRCMode());
	}

	/**
	 * Adds the name to the table of its sheet, creating the outer and inner tables as needed; an
	 * existing entry with the same key is replaced.
	 */
	private void addSheetRange(SheetView sheet, DefinedName range) {
		if (this.sheetRanges == null) {
			Hashtable table = new Hashtable();
			table.put(CellFormatUtil.toHalfWidth(range.getPath()).toLowerCase(), range);
			this.sheetRanges = new Hashtable();
			this.sheetRanges.put(sheet, table);
		} else {
			Hashtable table = this.sheetRanges.get(sheet);
			if (table == null) {
				table = new Hashtable();
				this.sheetRanges.put(sheet, table);
			}
			table.put(CellFormatUtil.toHalfWidth(range.getPath()).toLowerCase(), range);
		}
	}

	/**
	 * Always stores the printing flag. With notify, a deferred sheet gets dirty bit 0x40000000
	 * instead of setPrintChanged, and every notified sheet also gets 0x1000000.
	 */
	private static void setSheetPrint(SheetView sheet, boolean printing, boolean notify) {
		sheet.setPrinting(printing);
		if (notify) {
			if (sheet.isDeferred()) {
				sheet.markDirty(0x40000000L);
			} else {
				sheet.setPrintChanged(printing);
			}
			sheet.markDirty(0x1000000L);
		}
	}

	/**
	 * An empty normalized address removes the sheet's local Print_Area and turns printing off on
	 * the active sheet. Otherwise it sets 'Sheet'!Print_Area to the address with a leading '=',
	 * creating the manager if needed, and turns printing on for the given sheet. Null text does
	 * nothing.
	 */
	public static void setPrintArea(Workbook book, SheetView sheet, String reference, boolean notify) {
		if (reference == null) {
			return;
		}
		String normalized = NamedRangeManager.getRangeAddress(book, reference, 0);
		boolean remove = normalized == null || normalized.length() == 0;
		// The quoted prefix makes setRange split off the sheet name, so the name becomes local.
		// For sheet Data the result is 'Data'!Print_Area.
		String name = "'".concat(sheet.getName()).concat("'!").concat("Print_Area");
		if (remove) {
			NamedRangeManager manager = NamedRangeManager.getManager(book);
			// With no manager nothing is removed, and neither the formula bar nor the print flag
			// is touched.
			if (manager != null) {
				DefinedName rng = manager.getRange(sheet, "Print_Area");
				if (rng != null && rng.isLocal() && rng.containsItem(sheet)) {
					manager.removeRange(rng);
				}
				NamedRangeManager.refreshFormulaBar(book);
				NamedRangeManager.setSheetPrint(book.getSheet(), false, notify);
			}
		} else if (normalized != null) {
			String formula = normalized.charAt(0) != '=' ? "=" + normalized : normalized;
			NamedRangeManager manager = NamedRangeManager.getOrCreateManager(book, true);
			manager.setRange(sheet, name, formula, false);
			NamedRangeManager.refreshFormulaBar(book);
			NamedRangeManager.setSheetPrint(sheet, true, notify);
		}
	}

	public static void setPrintTitles(Workbook book, SheetView sheet, String[] titles) {
		if (titles == null || titles.length != 2) {
			return;
		}
		// The caller's array is overwritten. titles[0] becomes its rows spread over 16384 columns,
		// and titles[1] becomes its columns spread over 0x100000 rows. A part that fails to
		// resolve becomes "".
		titles[0] = NamedRangeManager.getColumnRangeText(book, titles[0]);
		titles[1] = NamedRangeManager.getColumnRangeAddress(book, titles[1]);
		NamedRangeManager manager;
		String sheetPrefix = "'".concat(sheet.getName()).concat("'!");
		String name = sheetPrefix.concat("Print_Titles");
		// The formula takes the form =<prefix><rows><separator><prefix><columns>. If only one part
		// is present, it is written after the first prefix with no separator.
		String formula = "=".concat(sheetPrefix);
		boolean appended = false;
		if (titles[0] != null && titles[0].length() > 0) {
			formula = formula.concat(titles[0]);
			appended = true;
		}
		if (titles[1] != null && titles[1].length() > 0) {
			String prefix = "";
			if (appended) {
				prefix = String.valueOf(CellFormatUtil.getLocalDecimalSeparator()).concat(sheetPrefix);
			}
			formula = formula.concat(prefix).concat(titles[1]);
			appended = true;
		}
		// With neither part present, an existing local Print_Titles name bound to this sheet is
		// removed. Without a manager the method returns before refreshing the formula bar.
		if (appended) {
			manager = NamedRangeManager.getOrCreateManager(book, true);
			manager.setRange(sheet, name, formula, false);
		} else {
			manager = NamedRangeManager.getManager(book);
			if (manager != null) {
				DefinedName rng = manager.getRange(sheet, "Print_Titles");
				if (rng != null && rng.isLocal() && rng.containsItem(sheet)) {
					manager.removeRange(rng);
				}
			} else {
				return;
			}
		}
		NamedRangeManager.refreshFormulaBar(book);
	}

	/**
	 * Only names accepted by isPrintName change the printing state, and that state is always
	 * applied to the active sheet.
	 */
	public static void refreshPrint(String name, Workbook book, boolean printing, boolean notify) {
		if (NamedRangeManager.isPrintName(name)) {
			NamedRangeManager.setSheetPrint(book.getSheet(), printing, notify);
		}
	}

	/**
	 * Scans every cell within the sheet's row and column counts. Each formula the filter for the
	 * mode accepts is recalculated, stored back and appended to changedCells. It returns whether
	 * any cell changed.
	 */
	public static boolean replaceNameInFormulas(SheetView sheet, String oldName, int type) {
		int maxRows = sheet.getRowCount();
		int maxCols = sheet.getColumnCount();
		Workbook book = sheet.getWorkbook();
		String bookName = book.getBookName();
		// Index of the name in the workbook; the filters look for a name token carrying it.
		int nameIndex = book.getRangeNameIndex(oldName);
		int sheetId = sheet.getSheetId();
		CellFormulaEvaluator evaluator = ModelServices.getFormulaParser();
		boolean modified = false;
		for (int row = 0; row < maxRows; ++row) {
			for (int col = 0; col < maxCols; ++col) {
				Object content = sheet.getCellValue(row, col);
				if (!(content instanceof Formula)) {
					continue;
				}
				Formula formula = (Formula) content;
				Formula evaluatedFormula = NamedRangeManager.adjustFormula(formula, nameIndex, type);
				if (evaluatedFormula != null) {
					evaluator.recalcCell(evaluatedFormula, sheet, row, col);
					sheet.setCellObject(row, col, evaluatedFormula);
					changedCells.addElement(new CellReference(bookName, sheetId, row, col));
					modified = true;
					continue;
				}
				int formulaType = formula.getFormulaType();
				// Only array formulas, type 1, get a second try after the stored formula is
				// rejected.
				if (formulaType != 1) {
					continue;
				}
				// array formula: rebuild its tokens for this cell first
				Formula arrayFormula = new Formula();
				Token[] tokens = FormulaUtil.tokensOfCell(formula.getIndex(), row, col, sheet);
				arrayFormula.setTokenArray(tokens);
				// The rebuilt formula is recalculated before filtering and again after it is
				// accepted.
				evaluator.recalcCell(arrayFormula, sheet, row, col);
				evaluatedFormula = NamedRangeManager.adjustFormula(arrayFormula, nameIndex, type);
				if (evaluatedFormula == null) {
					continue;
				}
				evaluator.recalcCell(evaluatedFormula, sheet, row, col);
				sheet.setCellObject(row, col, evaluatedFormula);
				changedCells.addElement(new CellReference(bookName, sheetId, row, col));
				modified = true;
			}
		}
		return modified;
	}

	/**
	 * True only when isReservedName accepts the text and it parses to a token of type 107 or 15;
	 * any exception gives false. resolveRange rejects those same two types.
	 */
	private static boolean isValidReference(String reference, SheetView sheet, boolean rc) {
		try {
			if (!CellTextUtil.isReservedName(reference)) {
				return false;
			}
			FormulaToken token = ReferenceParser.parseReferenceByFlag(reference, sheet, rc);
			if (token == null) {
				return false;
			}
			return token.getType() == 107 || token.getType() == 15;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the unchanged array when it holds a name token for the index, otherwise null. The
	 * two other filters below use the same test.
	 */
	private static Token[] filterTokensForPrintArea(Token[] tokens, int nameIndex) {
		if (FormulaUtil.containsNameToken(tokens, nameIndex)) {
			return tokens;
		}
		return null;
	}

	/**
	 * Returns a copy of the sheet's names as an array, or null when the sheet has no table;
	 * changing the array leaves the table untouched.
	 */
	private DefinedName[] getRangesOfSheet(SheetView sheet) {
		Hashtable table;
		if (this.sheetRanges != null && (table = this.sheetRanges.get(sheet)) != null) {
			Collection values = table.values();
			return (DefinedName[]) values.toArray(new DefinedName[values.size()]);
		}
		return null;
	}

	/**
	 * Re-parses the Print_Area text; an empty address makes resolveRange return null.
	 */
	public static NamedDoorsObject getPrintAreaRange(Workbook book, SheetView sheet) {
		String printArea = NamedRangeManager.getPrintArea(book, sheet);
		return NamedRangeManager.resolveRange(book, printArea);
	}

	/**
	 * Sheet-level names are searched before book-level ones, so a local name hides a book name
	 * with the same range.
	 */
	private DefinedName findRange(SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
		if (this.sheetRanges != null) {
			Hashtable ranges = this.sheetRanges.get(sheet);
			DefinedName range = findRangeIn(ranges, sheet, startRow, startCol, endRow, endCol);
			if (range != null) {
				return range;
			}
		}
		return findRangeIn(this.bookRanges, sheet, startRow, startCol, endRow, endCol);
	}

	/**
	 * Returns the text unchanged when it is valid on the given sheet, or on the active sheet when
	 * none is given; otherwise it returns null. The getManager call below has no effect on the
	 * result.
	 */
	public static String validateReference(Workbook book, SheetView sheet, String reference, boolean rc) {
		if (NamedRangeManager.isValidReference(reference, sheet == null ? book.getSheet() : sheet, rc)) {
			return reference;
		}
		NamedRangeManager.getManager(book);
		return null;
	}

	/**
	 * Replaces a defined name in the reference by the range it stands for and normalizes the result.
	 */
	public static String resolveNameReference(Workbook book, String reference) {
		SheetView sheet = book.getSheet();
		String text = "";
		if (sheet == null) {
			return "";
		}
		NamedRangeManager manager = NamedRangeManager.getManager(book);
		if (manager != null) {
			// Splits "Sheet!Name" or "'Sheet'!Name". For "'Q1'!Total", exclamation is 4, rangeName
			// is "Total", start becomes 1 and exclamation becomes 3, so the sheet text is
			// substring(1, 3), "Q1".
			int exclamation = reference.indexOf(33);
			String rangeName;
			if (exclamation != -1) {
				rangeName = reference.substring(exclamation + 1);
				int start = 0;
				if (reference.charAt(0) == '\'') {
					start = 1;
					exclamation--;
				}
				sheet = book.getSheet(reference.substring(start, exclamation));
			} else {
				rangeName = reference;
			}
			// The name is looked up for the active sheet; the parsed sheet only supplies the
			// prefix added below.
			DefinedName range = manager.getRange(book.getSheet(), rangeName);
			if (range != null) {
				text = range.getItemName(book);
				// A local name whose text has no '!' gets the unquoted sheet name prefixed.
				if (range.isLocal() && text.indexOf(33) < 0 && sheet != null) {
					text = (sheet.getName() + "!").concat(text);
				}
			}
		}
		// Normalizes either the resolved text or the original text; normalizeReference gives ""
		// when parsing fails.
		if (text.length() > 0) {
			return NamedRangeManager.normalizeReference(book, text);
		}
		return NamedRangeManager.normalizeReference(book, reference);
	}

	/**
	 * Drops the sheet's whole table and then flushes every name that remains.
	 */
	private void removeSheetRanges(SheetView sheet) {
		if (this.sheetRanges != null) {
			this.sheetRanges.remove(sheet);
		}
		this.refreshRanges();
	}

	/**
	 * Creates the table on first use; a name with the same key replaces the earlier one.
	 */
	private void addBookRange(DefinedName range) {
		if (this.bookRanges == null) {
			this.bookRanges = new Hashtable<>();
		}
		this.bookRanges.put(CellFormatUtil.toHalfWidth(range.getPath()).toLowerCase(), range);
	}

	/**
	 * Matches "print_area" and "print_titles" through equalsNormalized, or any name containing
	 * "_print_area" or "_print_titles" after its first character. So "x_print_area" matches, while
	 * "_print_area" matches only through equalsNormalized.
	 */
	public static boolean isPrintName(String name) {
		String lower = name.toLowerCase();
		return CellTextUtil.equalsNormalized("print_area", lower) || CellTextUtil.equalsNormalized("print_titles", lower) // choice: isSameName read as CellTextUtil.equalsNormalized (the name comparison WorkBook uses)
				|| lower.indexOf("_".concat("print_area")) > 0 || lower.indexOf("_".concat("print_titles")) > 0;
	}

	private static Token[] filterTokensForNames(Token[] tokens, int nameIndex) {
		if (FormulaUtil.containsNameToken(tokens, nameIndex)) {
			return tokens;
		}
		return null;
	}

	/**
	 * Lists names that have a header and for which containsItem accepts the active sheet. Local
	 * names are prefixed with their quoted sheet name and skipped when that sheet no longer
	 * exists. It returns null when nothing qualifies. The capacity count*4/3+1 gives 9 for 6
	 * names.
	 */
	public static String[] getNameList(Workbook book) {
		Vector<DocumentStore> nameVector = book.getNamedVector();
		if (nameVector != null) {
			int count = nameVector.size();
			if (count != 0) {
				Vector<String> names = new Vector<>(count * 4 / 3 + 1);
				for (int i = 0; i < count; i++) {
					DocumentStore range = nameVector.elementAt(i);
					if (range.containsItem(book.getSheet()) && range.getHeader() != null) {
						String name;
						if (range.isLocalName()) {
							SheetView sheet = book.getSheet(range.getCount());
							if (sheet == null) {
								continue;
							}
							name = FormulaFormatter.quoteSingle(sheet.getName()).concat("!").concat(range.getPath()); // choice: the sheet name quoted as LinkUtils.linkAddress quotes it
						} else {
							name = range.getPath();
						}
						names.add(name);
					}
				}
				int found = names.size();
				if (found == 0) {
					return null;
				}
				String[] result = new String[found];
				names.toArray(result);
				return result;
			}
		}
		return null;
	}

	public static CompoundEdit getUndoBook() {
		return undoBook;
	}

	/**
	 * Parses the formula at the sheet's active cell. It returns null for no sheet, empty text, no
	 * active cell, or a FormatException.
	 */
	public static ValueWrapper parseFormula(SheetView sheet, String formula) {
		if (sheet != null && formula != null && formula.length() != 0) {
			int row = sheet.getActiveRow();
			int col = sheet.getActiveColumn();
			if (row != -1 && col != -1) {
				try {
					ValueWrapper value = FormulaEvaluator.parseFormulaAt(formula, sheet, row, col);
					if (value != null) {
						return value;
					}
				} catch (FormatException e) {
					// text that cannot be parsed yields no value
				}
			}
		}
		return null;
	}

	/**
	 * Gives the column part of Print_Titles: the first token whose columns span 16384 (indexD
	 * minus indexB equal to 16383), trying token 0 before token 1. The formula is evaluated at
	 * cell 0,0.
	 */
	public static String getPrintTitleColumns(Workbook book, SheetView sheet) {
		NamedRangeManager manager = NamedRangeManager.getManager(book);
		DefinedName printTitles = manager != null ? manager.getRange(sheet, "Print_Titles") : null;
		String addr = "";
		String columnAddr = null;
		if (printTitles != null && printTitles.isLocal()) {
			ValueWrapper formula = printTitles.getHeader();
			if (formula != null) {
				Formula compiledFormula = new Formula();
				compiledFormula.setTokenArray(formula.getTokenArray());
				FormulaToken[] tokens = CellFormulaEvaluator.calculateValues(compiledFormula, sheet, 0, 0, true); // choice: the references of a name are read by calculateValues (array form), the one static Formula-to-tokens evaluator
				int count = tokens != null ? tokens.length : 0;
				if (count >= 1 && tokens[0] != null && tokens[0].indexD - tokens[0].indexB == 16383) {
					columnAddr = NamedRangeManager.getRangeText(sheet, tokens[0]);
				} else if (count >= 2 && tokens[1] != null && tokens[1].indexD - tokens[1].indexB == 16383) {
					columnAddr = NamedRangeManager.getRangeText(sheet, tokens[1]);
				}
				if (columnAddr != null) {
					addr = columnAddr;
				}
			}
		}
		return addr;
	}

	/**
	 * Keeps only the rows of the reference and spans them across 16384 columns from column 0; a
	 * negative start row gives "".
	 */
	private static String getColumnRangeText(Workbook book, String reference) {
		NamedDoorsObject object = NamedRangeManager.resolveRange(book, reference);
		if (object == null) {
			return "";
		}
		int startRow = object.getStartRow();
		int endRow = object.getEndRow();
		if (endRow < 0) {
			endRow = startRow;
		}
		if (startRow < 0 || endRow < 0) {
			return "";
		}
		return CellTextUtil.formatRangeAddress(0, 0, 0, startRow, 16384, endRow - startRow + 1, true, EditUndoHelper.isRCMode());
	}

	/**
	 * Tells the formula bar reached through the application's main control to refresh with status
	 * code 2, if the bar exists.
	 */
	private static void refreshFormulaBar(Workbook book) {
		FormulaBarListener formulaBar = MainApp.getInstance().getMainControl().formulaBar;
		if (formulaBar != null) {
			formulaBar.refreshBarStatus(2);
		}
	}

	private static Token[] filterTokensForPrintTitles(Token[] tokens, int nameIndex) {
		if (FormulaUtil.containsNameToken(tokens, nameIndex)) {
			return tokens;
		}
		return null;
	}

	/**
	 * Parses the column title text; an empty result makes resolveRange return null.
	 */
	public static NamedDoorsObject getPrintTitleColumnRange(Workbook book, SheetView sheet) {
		String titles = NamedRangeManager.getPrintTitleColumns(book, sheet);
		return NamedRangeManager.resolveRange(book, titles);
	}

	/**
	 * Direct table lookup; the key must already be half-width and lower case.
	 */
	private DefinedName getSheetRange(SheetView sheet, String key) {
		DefinedName range = null;
		if (sheet != null && this.sheetRanges != null) {
			Hashtable table = this.sheetRanges.get(sheet);
			if (table != null) {
				range = (DefinedName) table.get(key);
			}
		}
		return range;
	}

	/**
	 * Keeps only the columns of the reference and spans them over 0x100000 rows from row 0; a
	 * negative start column gives "".
	 */
	private static String getColumnRangeAddress(Workbook book, String reference) {
		NamedDoorsObject object = NamedRangeManager.resolveRange(book, reference);
		if (object == null) {
			return "";
		}
		int startCol = object.getStartColumn();
		int endCol = object.getEndColumn();
		if (endCol < 0) {
			endCol = startCol;
		}
		if (startCol < 0 || endCol < 0) {
			return "";
		}
		return CellTextUtil.formatRangeAddress(0, 0, startCol, 0, endCol - startCol + 1, 0x100000, true,
				EditUndoHelper.isRCMode());
	}

	/**
	 * Walks the names from the end and removes each one that has a header, is not accepted by
	 * containsItem for the active sheet, and whose text does not evaluate to a Formula at the
	 * active cell.
	 */
	private void removeInvalidNames() {
		Vector<DocumentStore> nameVector = this.book.getNamedVector();
		Vector<String> removedNamesVector = new Vector<String>();
		SheetView sheet = this.book.getSheet();
		if (nameVector != null) {
			int count = nameVector.size();
			if (count != 0) {
				for (int i = count - 1; i >= 0; --i) {
					DocumentStore n = nameVector.elementAt(i);
					if (n.getHeader() == null || n.getHeader() == null || n.containsItem(sheet)
							|| FormulaEvaluator.evaluateCellDefault(n.getItemName(this.book), sheet,
									sheet.getActiveRow(), sheet.getActiveColumn()) instanceof Formula)
						continue;
					removedNamesVector.addElement(n.getName());
					this.removeRange(n);
				}
			}
		}
		if (removedNamesVector.size() > 0) {
			// One dialog on the UI thread lists every removed name in Vector.toString form, such
			// as [a, b].
			MessageDialog.showOnUiThread("\u5df2\u5220\u9664\u4e0d\u53ef\u8bfb\u53d6\u7684\u540d\u79f0\u9879:\n" + removedNamesVector.toString());
		}
	}

	/**
	 * Gives the row part of Print_Titles: a token spanning 1048576 rows (indexC minus indexA equal
	 * to 1048575), trying token 1 before token 0, the reverse of the column order.
	 */
	public static String getPrintTitleRows(Workbook book, SheetView sheet) {
		NamedRangeManager manager = NamedRangeManager.getManager(book);
		DefinedName printTitles = manager != null ? manager.getRange(sheet, "Print_Titles") : null;
		String addr = "";
		String moreAddr = null;
		if (printTitles != null && printTitles.isLocal()) {
			ValueWrapper formula = printTitles.getHeader();
			if (formula != null) {
				Formula compiledFormula = new Formula();
				compiledFormula.setTokenArray(formula.getTokenArray());
				FormulaToken[] tokens = CellFormulaEvaluator.calculateValues(compiledFormula, sheet,
						sheet.getActiveRow(), sheet.getActiveColumn(), true);
				int count = tokens != null ? tokens.length : 0;
				if (count >= 2 && tokens[1] != null && tokens[1].indexC - tokens[1].indexA == 1048575) {
					moreAddr = NamedRangeManager.getRangeText(sheet, tokens[1]);
				} else if (count >= 1 && tokens[0] != null && tokens[0].indexC - tokens[0].indexA == 1048575) {
					moreAddr = NamedRangeManager.getRangeText(sheet, tokens[0]);
				}
				if (moreAddr != null) {
					addr = moreAddr;
				}
			}
		}
		return addr;
	}

	/**
	 * Removes a leading '=', keeps everything up to the last '!' as the sheet prefix, and
	 * reformats the parsed rectangle. For "=S!B2:C3" the result is "S!" plus an address of width 2
	 * and height 2. It returns "" when parsing fails.
	 */
	private static String normalizeReference(Workbook book, String ref) {
		boolean rc = EditUndoHelper.isRCMode();
		if (ref.startsWith("=")) {
			ref = ref.substring(1);
		}
		int exclamation = ref.lastIndexOf(33);
		String sheetPrefix = "";
		if (exclamation != -1) {
			sheetPrefix = ref.substring(0, exclamation + 1);
		}
		FormulaToken token = ReferenceParser.parseCellOrRange(ref, book.getSheet());
		if (token != null) {
			int startCol = token.indexB;
			int endCol = token.indexD;
			int startRow = token.indexA;
			int endRow = token.indexC;
			String addr = CellTextUtil.formatRangeAddress(0, 0, startCol, startRow, endCol - startCol + 1,
					endRow - startRow + 1, true, rc);
			return sheetPrefix.concat(addr);
		}
		return "";
	}

	/**
	 * Reads the stored objects at (0, 21) from last to first, so for equal keys the lower position
	 * is added last and wins. Local names whose sheet is gone are dropped. A name whose sheet is
	 * found goes to that sheet's table, and the rest go to the book table.
	 */
	private void loadRanges() {
		Object[] objs = this.book.getDoorsRowObject(0, 21);
		if (objs != null) {
			for (int i = objs.length - 1; i >= 0; --i) {
				if (!(objs[i] instanceof DefinedName))
					continue;
				DefinedName dn = (DefinedName) objs[i];
				SheetView sheet = this.book.getSheet(dn.getCount());
				if (dn.isLocal() && sheet == null)
					continue;
				if (sheet != null) {
					this.addSheetRange(sheet, dn);
					continue;
				}
				this.addBookRange(dn);
			}
		}
	}

	/**
	 * Parses the row title text; an empty result gives null.
	 */
	public static NamedDoorsObject getPrintTitleRowRange(Workbook book, SheetView sheet) {
		String titles = NamedRangeManager.getPrintTitleRows(book, sheet);
		return NamedRangeManager.resolveRange(book, titles);
	}

	/**
	 * Returns a copy of the book-level names as an array, or null before any book name exists.
	 */
	private DefinedName[] getBookRanges() {
		if (this.bookRanges != null) {
			Collection<DefinedName> values = this.bookRanges.values();
			return values.toArray(new DefinedName[values.size()]);
		}
		return null;
	}

	/**
	 * Returns false so setRange can hand back the warning result directly.
	 */
	private static boolean showWarning() {
		MessageDialog.showOnUiThread("w10118");
		return false;
	}

	/**
	 * Looks in the sheet's table, then the book table, then each provider in order, then the
	 * external provider. Because of the key form, "ＡＢＣ" and "abc" find the same name. A null sheet
	 * skips the sheet tables, and a null name gives null.
	 */
	public DefinedName getRange(SheetView sheet, String name) {
		String key;
		if (name == null) {
			return null;
		}
		DefinedName range = this.getSheetRange(sheet, key = CellFormatUtil.toHalfWidth(name).toLowerCase());
		if (range != null) {
			return range;
		}
		if (this.bookRanges != null
				&& (range = this.bookRanges.get(key)) != null) {
			return range;
		}
		int count = this.providers != null ? this.providers.size() : 0;
		for (int i = 0; i < count; ++i) {
			range = this.providers.get(i).lookupRange(sheet, key);
			if (range == null) continue;
			return range;
		}
		return this.externalProvider != null ? this.externalProvider.getTableByName(key) : null;
	}

	/**
	 * Reverse lookup from a rectangle to a name, in the same source order as getRange; it returns
	 * the stored path text or null.
	 */
	public String getRangeName(SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
		String name = null;
		if (sheet == null) {
			return null;
		}
		DefinedName range = this.findRange(sheet, startRow, startCol, endRow, endCol);
		if (range != null) {
			return range.getPath();
		}
		if (this.providers == null) {
			return null;
		}
		int count = this.providers.size();
		for (int i = 0; i < count; ++i) {
			range = this.providers.get(i).lookupRangeAt(sheet, startRow, startCol, endRow, endCol);
			if (range == null) continue;
			return range.getPath();
		}
		if (this.externalProvider != null) {
			FilterDoor table = this.externalProvider.findTableAt(sheet, startRow, startCol, endRow, endCol);
			if (table != null) {
				name = table.getPath();
			}
		}
		return name;
	}

	/**
	 * Builds a new vector with all sheet-level names first and the book-level names after them; it
	 * never returns null.
	 */
	public Vector<DocumentStore> getAllRanges() {
		Vector<DocumentStore> result = new Vector<DocumentStore>();
		if (this.sheetRanges != null) {
			Iterator<Hashtable> it = this.sheetRanges.values().iterator();
			while (it.hasNext()) {
				Hashtable ht = it.next();
				if (ht == null) continue;
				Iterator<DocumentStore> itd = ht.values().iterator();
				while (itd.hasNext()) {
					result.add(itd.next());
				}
			}
		}
		if (this.bookRanges != null) {
			Iterator<DefinedName> it = this.bookRanges.values().iterator();
			while (it.hasNext()) {
				result.add(it.next());
			}
		}
		return result;
	}

	public void removeRange(DocumentStore range) {
		if (range == null) {
			return;
		}
		// Dependents are recalculated with the real formula, then with "=*NAME?", and then the
		// real formula is put back, so the name object keeps its definition after it leaves the
		// tables.
		RecalcEngine.recalcTargets(this.book, range, false, false);
		ValueWrapper formula = range.getHeader();
		range.putItem(this.book, "=*NAME?");
		RecalcEngine.recalcTargets(this.book, range, true, false);
		((DefinedName) range).setFormula(formula); // choice: the name takes the formula back (compile(DoorsDocument) writes bytes)
		String key = CellFormatUtil.toHalfWidth(range.getPath()).toLowerCase();
		// The name leaves the table of the sheet found through getCount, or the book table when no
		// such sheet exists.
		SheetView sheet = this.book.getSheet(range.getCount());
		if (sheet != null) {
			if (this.sheetRanges != null) {
				Hashtable ranges = this.sheetRanges.get(sheet);
				ranges.remove(key);
				this.book.mustSave();
			}
		} else if (this.bookRanges != null) {
			this.bookRanges.remove(key);
			this.book.mustSave();
		}
	}

	/**
	 * Only the first provider is kept; later calls are ignored.
	 */
	public void setExternalProvider(TableFunction provider) {
		if (this.externalProvider == null) {
			this.externalProvider = provider;
		}
	}

	/**
	 * getCount picks the sheet; when no sheet has that index the name becomes book-level. The book
	 * is then marked as needing a save.
	 */
	public void addRange(DefinedName range) {
		SheetView sheet = this.book.getSheet(range.getCount());
		if (sheet != null) {
			this.addSheetRange(sheet, range);
		} else {
			this.addBookRange(range);
		}
		this.book.mustSave();
	}

	/**
	 * Replaces the contents of both tables; every element must be a DefinedName. A null vector
	 * just empties the tables.
	 */
	public void setRanges(Vector<DocumentStore> ranges) {
		if (this.sheetRanges != null) {
			this.sheetRanges.clear();
		}
		if (this.bookRanges != null) {
			this.bookRanges.clear();
		}
		int count = ranges != null ? ranges.size() : 0;
		for (int i = 0; i < count; ++i) {
			this.addRange((DefinedName) ranges.get(i));
		}
	}

	/**
	 * Removes each sheet's table starting from the last sheet; each removal also flushes every
	 * remaining name.
	 */
	public void removeSheets(SheetView[] sheets) {
		if (sheets == null) {
			return;
		}
		for (int i = sheets.length - 1; i >= 0; --i) {
			this.removeSheetRanges(sheets[i]);
		}
	}

	/**
	 * Copies names onto sheets moved or copied to destinationBook; newSheets must match oldSheets
	 * position by position. Token references are rewritten from the old sheets to the new ones,
	 * with the final flag true unless the mode is 2.
	 */
	public void adjustRangesForSheetMove(SheetView[] oldSheets, Workbook destinationBook, SheetView[] newSheets, int adjustmentMode) {
		NamedRangeManager destinationManager = NamedRangeManager.getManager(destinationBook);
		for (int i = oldSheets.length - 1; i >= 0; --i) {
			DefinedName[] sheetRangeList = this.getRangesOfSheet(oldSheets[i]);
			if (sheetRangeList == null) continue;
			for (int j = sheetRangeList.length - 1; j >= 0; --j) {
				DefinedName newRange = (DefinedName) sheetRangeList[j].clone();
				FormulaUtil.copyTokenRefs(this.book, destinationBook, oldSheets, newSheets,
						newRange.getHeader().getTokenArray(), adjustmentMode != 2);
				newRange.setCount(newSheets[i].getSheetId());
				// The destination manager is created only when a first name needs it.
				if (destinationManager == null) {
					destinationManager = new NamedRangeManager(destinationBook);
				}
				destinationManager.addRange(newRange);
			}
		}
		DefinedName[] ranges = this.getBookRanges();
		int rangesCount = ranges != null ? ranges.length : 0;
		for (int i = 0; i < rangesCount; ++i) {
			DefinedName range = ranges[i];
			// Book names that containsItem accepts for the active sheet are copied only when their
			// target sheet is among the old sheets; all other book names are always copied.
			if (range.containsItem(this.book.getSheet())) {
				SheetView sheet = range.getTargetSheet(this.book.getSheet());
				int idx = this.indexOfSheet(oldSheets, sheet != null ? sheet.getSheetId() : -1);
				if (idx == -1) continue;
			}
			DefinedName newRange = (DefinedName) range.clone();
			String name = newRange.getName();
			FormulaUtil.copyTokenRefs(this.book, destinationBook, oldSheets, newSheets,
					newRange.getHeader().getTokenArray(), adjustmentMode != 2);
			// getRange with a null sheet skips the sheet tables, so only book-level and provider
			// names count as a clash.
			DefinedName existing = destinationManager != null ? destinationManager.getRange(null, name) : null;
			if (existing != null) {
				// With one new sheet, a clashing name becomes local to that sheet; otherwise it
				// gets the first free suffix.
				if (newSheets.length == 1) {
					newRange.setCount(newSheets[0].getSheetId());
				} else {
					// find a free name by appending _1, _2, ...
					String basePath = newRange.getPath();
					int suffix = 1;
					// If "Area_1" is taken, "Area_2" is tried next, and so on until a free name is
					// found.
					while (true) {
						basePath = newRange.getPath();
						name = basePath + "_" + suffix++;
						if (destinationManager.getRange(null, name) == null) {
							newRange.setName2(name);
							break;
						}
					}
				}
			} else if (destinationManager == null) {
				destinationManager = new NamedRangeManager(destinationBook);
			}
			destinationManager.addRange(newRange);
		}
	}

	/**
	 * Creates or updates a name. A sheet part sets the sheet index when getSheetID is positive,
	 * and otherwise the name stays book-level (-1). A parse failure shows the warning and returns
	 * false. The formula is parsed at the active cell and may be null.
	 */
	public boolean setRange(SheetView sheet, String name, String formula, boolean ask) {
		int sheetIdx;
		sheetIdx = -1;
		try {
			SheetReference ref = new SheetReference(name);
			String sheetName = ref.getSheetName();
			if (sheetName != null) {
				name = ref.getReference();
				int tmpIdx = this.book.getSheetID(ref.getSheetName());
				if (tmpIdx > 0) {
					sheetIdx = tmpIdx;
				}
			}
		} catch (Exception e) {
			return NamedRangeManager.showWarning();
		}
		ValueWrapper formulaWrapper = NamedRangeManager.parseFormula(this.book.getSheet(), formula);
		DefinedName range = this.getRange(sheet, name);
		if (range == null) {
			range = new DefinedName(name, sheetIdx, formulaWrapper);
			this.addRange(range);
			return true;
		}
		int ok = 0;
		// Without ask, ok stays 0 and the existing name is overwritten. With ask, answer 0
		// overwrites, answer 2 returns false, and any other answer returns true with no change.
		if (ask) {
			ok = MessageDialog.showOnUiThread("c60042", name, ""); // choice: the confirm box is the three-string message form
		}
		if (ok == 0) {
			range.setName2(name);
			range.setFormula(formulaWrapper);
		} else if (ok == 2) {
			return false;
		}
		return true;
	}

	/**
	 * Checks every sheet table and the book table only; providers and the external provider are
	 * not asked.
	 */
	public boolean hasRange(String name) {
		String key = CellFormatUtil.toHalfWidth(name).toLowerCase();
		if (this.sheetRanges != null) {
			Iterator<Hashtable> it = this.sheetRanges.values().iterator();
			while (it.hasNext()) {
				Hashtable ranges = it.next();
				if (ranges.get(key) == null) continue;
				return true;
			}
		}
		if (this.bookRanges != null
				&& this.bookRanges.get(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Flushes every name in both tables; getAllRanges never returns null.
	 */
	public void refreshRanges() {
		if (this.book == null) {
			return;
		}
		Vector<DocumentStore> allRanges = this.getAllRanges();
		if (allRanges == null) {
			return;
		}
		for (int i = allRanges.size() - 1; i >= 0; --i) {
			DocumentStore range = allRanges.get(i);
			if (range == null) continue;
			range.flush();
		}
	}

	/**
	 * With a null sheet, any table counts. Otherwise only sheet-table entries whose getCount
	 * equals the sheet's ID count. The external provider and the providers are asked in both
	 * cases; with a null sheet they receive the name without key normalization.
	 */
	public boolean hasRangeOnSheet(SheetView sheet, String name) {
		if (sheet == null) {
			if (this.hasRange(name)) {
				return true;
			}
		} else {
			name = CellFormatUtil.toHalfWidth(name).toLowerCase();
			if (this.sheetRanges != null) {
				Iterator<Hashtable> it = this.sheetRanges.values().iterator();
				while (it.hasNext()) {
					Hashtable ranges = it.next();
					if (ranges.get(name) == null
							|| ((DefinedName) ranges.get(name)).getCount() != sheet.getSheetId()) continue;
					return true;
				}
			}
		}
		if (this.externalProvider != null && this.externalProvider.hasTable(sheet, name)) {
			return true;
		}
		int count = this.providers != null ? this.providers.size() : 0;
		for (int i = 0; i < count; ++i) {
			if (!this.providers.get(i).containsRange(sheet, name)) continue;
			return true;
		}
		return false;
	}

	@Override
	public Object canOperate(FunEvent rangeList, boolean isCut, int command) {
		// Returns null for every event.
		return null;
	}

	@Override
	public void checkViewStatus(SheetView sheetView, CellRange[] range, int n, int n2) {
	}

	@Override
	public void dispose() {
		// Empties and drops both tables and forgets the book; refreshRanges then returns at once.
		if (this.sheetRanges != null) {
			this.sheetRanges.clear();
			this.sheetRanges = null;
		}
		if (this.bookRanges != null) {
			this.bookRanges.clear();
			this.bookRanges = null;
		}
		this.book = null;
	}

	@Override
	public void funChanged(FunEvent edit, CompoundEdit undoAction) {
		if (edit.isConsumed()) { // choice: an ignored event is one an earlier listener consumed (FunEvent.consume)
			return;
		}
		// Only events of type 35 trigger removal of unreadable names.
		if (edit.getType() == 35) {
			this.removeInvalidNames();
		}
	}

	@Override
	public int getFunID() {
		return 3;
	}

	@Override
	public void save() {
		// Writes sheet-level names then book-level names to row objects (0, 21), the slot
		// loadRanges reads.
		this.book.setDoorsRowArray(0, 21, this.getAllRanges().toArray());
	}
}
