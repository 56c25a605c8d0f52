/*
 * Drives formula recalculation for spreadsheet workbooks. Public static entry points fetch the
 * shared evaluator from ModelServices and pass the work to instance methods for a cell, a range, a
 * sheet, the selection, an opened book or every visible book. Most paths seed a chain of
 * ListenerHead ranges (editedRange, then nodes from chainStore) and expand it through
 * chainStore.buildRangeList into dependent ranges held in dirtyHead. scanFormulas then queues
 * every formula found into a doubly linked recalc list, and iterateFormulas evaluates that list
 * through calcContext, tracks circular references per sheet and can iterate them. finishRecalc
 * warns, flushes touched sheets, fires a workbook event and calls resetState, while
 * EditUndoHelper.undoState gates most entry points.
 */
package emo.ss.recalc;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.chart.attr.ChartDataUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.format.NumberFormatter2;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.settings.AppSettings;
import emo.main.MainControl;
import emo.ss.formula2.CellFormat;
import emo.ss.formula.ref.CellReference;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula.FormulaUtil;
import emo.ss.formula.FormulaCalculator.LongList;
import emo.ss.recalc.ListenerRegistration.ListenerHead;
import emo.ss.link.LinkUtils;
import emo.ss.model.SheetRangeUtil;
import emo.ss.model.format.ConditionalFormatter;
import emo.book.model.Sheet;
import emo.sheet.SheetTransfer;
import emo.sheet.WorkBook;
import emo.ss1.attr.ModelServices;
import emo.sheet.data.Formula;
import emo.ss1.sparse.CellIterator;
import emo.system.MessageDialog;
import emo.system.ViewSettings;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

public class FormulaRecalc {
	/**
	 * Sheet that local mode (mode 1) limits recalcFormulasIn to; recalcLocal sets it and
	 * resetState clears it.
	 */
	private Sheet scratchSheet;
	/**
	 * Hands out and takes back ListenerHead nodes, expands a range into its dependent ranges, and
	 * collects the cells touched while doing so.
	 */
	private RecalcEngine chainStore;
	/**
	 * True only while iterateFormulas runs its repeated passes over circular formulas.
	 */
	public boolean iterating;
	private long startNanos;
	/**
	 * Copy of recalcFlagged taken by clearDependencies just before it resets the flag, so
	 * checkLoopWarning can tell a circular reference found now from one already reported.
	 */
	private boolean hadRecalcBefore;
	/**
	 * calculating is set at the end of calculate and cleared by finishRecalc and prepareRecalcOf;
	 * recalcFlagged is set when a non-iterative pass meets a circular reference and gates
	 * getCellStateAt and the warning.
	 */
	private boolean calculating,recalcFlagged;
	/**
	 * Read from AppSettings by readIterationSettings on every beginRecalc; when true, addToDirty
	 * records nothing and iterateFormulas re-evaluates circular formulas instead of reporting
	 * them.
	 */
	private boolean iterative;
	private int maxIterations;
	/**
	 * Convergence bound: an iteration pass ends the loop only if every re-evaluated value moved by
	 * less than this.
	 */
	private double maxDelta;
	/**
	 * Book of the calculation in progress; finishRecalc fires events on it before resetState sets
	 * it back to null, and readIterationSettings reads its parent document.
	 */
	private WorkBook workBook;
	// 1: local, 4: full
	private int mode = 0;
	/**
	 * Shared scratch range overwritten by several methods, so its contents never outlive the call
	 * that set them.
	 */
	private CellRange scratchRange = new CellRange();
	/**
	 * Sheets that had formulas queued or evaluated; the sheet's touched flag keeps markDirty from
	 * adding a sheet twice, and flushSheets empties the list.
	 */
	private ArrayList<SheetView> touchedSheets = new ArrayList(3);
	private CellFormulaEvaluator calcContext;
	/**
	 * Touched cells copied out of chainStore by the last runChain, each with wrapText cleared.
	 */
	private ArrayList<CellFormat> addedCells = new ArrayList(3);
	/**
	 * Touched cells of the last scanning recalc, reused by updateRecalcList when calculate took
	 * its shortcut and produced no new cell list.
	 */
	private ArrayList<CellFormat> previousCells = new ArrayList(3);
	/**
	 * Scratch union of previousCells or fresh touched cells plus addedCells, handed to
	 * SheetRangeUtil.restoreCells.
	 */
	private ArrayList<CellFormat> mergedCells = new ArrayList(3);
	/**
	 * Set only around recalcCellAt, turning markDirty and flushSheets into no-ops so that a
	 * single-cell recalc touches no sheet, link or chart.
	 */
	private boolean recalcDisabled;
	/**
	 * Lets updateCellFormula, adjustFormulaRange and adjustFormulas call beginRecalc once per
	 * calculation; finishRecalc clears it.
	 */
	private boolean sheetInitialized;
	/**
	 * chartDirty comes from ChartDataUtil.hasChartObjects in beginRecalc and decides whether cell
	 * changes are reported to charts; skipNext, set by markRecalcNeeded, sends the next calculate
	 * down its scanning branch once.
	 */
	private boolean chartDirty,skipNext;
	/**
	 * Set after each calculate so the next one compares its new dependency chain with savedHead;
	 * cleared when a calculation finishes or a book is opened.
	 */
	private boolean chainPending;
	/**
	 * chainTail is the last node of the chain that starts at editedRange, dirtyHead the list of
	 * ranges still to scan, and savedHead a cloned copy of the dependency chain of the last
	 * scanning calculate.
	 */
	private ListenerHead chainTail,dirtyHead,savedHead;
	/**
	 * Reused head node for the range an edit started from; methods overwrite its target, region
	 * and next instead of allocating a node.
	 */
	private ListenerHead editedRange = new ListenerHead(null,null,new CellRange(),false);
	/**
	 * Chain built by resetDirtyFlags from pending formulas; scanFormulas puts it in front of the
	 * recalc list once scanning ends.
	 */
	private Formula formulaHead;
	private Formula formulaTail;
	/**
	 * Sheets whose formatter list holds circular-reference positions; a sheet is added only when
	 * its list goes from empty to non-empty.
	 */
	private ArrayList<Sheet> recalcSheets = new ArrayList(5);
	/**
	 * Cells recorded by addToDirty while the harmless condition in iterateFormulas still held.
	 */
	private ArrayList<SheetCellRef> dependencies = new ArrayList();
	/**
	 * Formulas waiting to be evaluated, linked through nextFml and prevFml; these link fields are
	 * shared with the pending and formulaHead lists, so a formula sits in one list at a time.
	 */
	private Formula recalcHead;
	private Formula recalcTail;
	/**
	 * Position of nextFormula in the recalc list; null means the next call starts at recalcHead.
	 */
	private Formula cursor;
	/**
	 * Formulas already evaluated in the last pass, or added through addFormula; calculate's
	 * shortcut and resetDirtyFlags start from this list.
	 */
	private Formula pendingHead;
	private Formula pendingTail;
	/**
	 * Number of formulas queued since beginRecalc reset it to zero.
	 */
	private int formulaTotal;
	/**
	 * Set by suspendRecalc to skip the next circular-reference warning once.
	 */
	private boolean skipWarning;
	
	public FormulaRecalc(CellFormulaEvaluator calcContext, RecalcEngine chainStore) {
		this.calcContext = calcContext;
		this.chainStore = chainStore;
	}
	
	/**
	 * All three lookups return the same evaluator from ModelServices; the sheet or book argument
	 * plays no part.
	 */
	public static FormulaRecalc instance() {
		return ModelServices.getEvaluator();
	}
	
	public static FormulaRecalc instanceFor(SheetView sheet) {
		return ModelServices.getEvaluator();
	}
	
	public static FormulaRecalc instanceFor(Workbook book) {
		return ModelServices.getEvaluator();
	}
	
	public static Vector<Workbook> collectDependentBooks(Workbook book,
			boolean emitEvents) {
		return instanceFor(book).collectDependents(book, emitEvents);
	}
	
	public static void recalcCell(SheetView sheetView,int row,int col) {
		instanceFor(sheetView).recalcCellAt(sheetView, row, col);
	}
	
	/**
	 * depth and index decide the work. skipLocalRecalc holds when index is true and undoState is
	 * 0, or 1 if depth is also true; markDirty holds when depth is true or undoState is not 1.
	 * Example: depth false, index true, undoState 0 gives both true, so the range is seeded,
	 * calculated and its cells restored; with undoState 1 neither holds and only formats may
	 * refresh.
	 */
	private void recalcRange(SheetView sheet, int startRow, int startCol,int endRow, int endCol, boolean depth,boolean index,boolean refreshFormats) {
		Workbook book = sheet.getWorkbook();
		int undoState = EditUndoHelper.undoState;
		boolean skipLocalRecalc=index & (depth ?
				undoState == 1 || undoState == 0 : undoState == 0);
		boolean markDirty=depth ? true : undoState != 1;
		if(markDirty) {
			beginRecalc(book);
			// The edited range becomes the single-node chain that calculate expands.
			editedRange.target=(SheetView)sheet;
			editedRange.region.set(startRow,startCol,endRow,endCol);
			editedRange.next=null;
			chainTail=editedRange;
			// queued is true when calculate reused the pending list instead of scanning, which
			// tells updateRecalcList to reuse previousCells.
			boolean queued=calculate(skipLocalRecalc);
			if(skipLocalRecalc) {
				this.updateRecalcList(book,queued);
			}
		}
		if(refreshFormats) {
			ConditionalFormatter.refreshSheets();
		}
	}
	
	public static void updateCell(SheetView sheetView,int row,int col,ValueWrapper value) {
		instanceFor(sheetView).updateCellFormula(sheetView, row, col, value);
	}
	
	/**
	 * Single-cell form of recalcRange with index true and a format refresh.
	 */
	private void recalcArea(SheetView sheet,int row,int col,boolean depth) {
		this.recalcRange(sheet, row, col, row, col, depth, true, true);
	}
	
	/**
	 * Sets on each formula in the region the bit addFormulaCell sets (1024), skipping type 3
	 * formulas and those already carrying it, and first takes the formula out of the pending list
	 * so its shared links are free.
	 */
	private void markRangeFormulas(SheetView sheet, CellRange region) {
		CellIterator<CellAttribute> iter=sheet.getCells(
				region.getStartRow(), region.getStartColumn(),
				region.getEndRow(), region.getEndColumn(),true);
		while(iter.hasNext()) {
			CellAttribute cattr=iter.next();
			Object value=cattr.getCellValue();
			if(value instanceof Formula) {
				Formula formula=(Formula)value;
				if(!formula.getFlag(1024) && formula.getFormulaType()!=3) {
					this.removeFromDirty(formula);
					formula.setFlag(true, 1024);
				}
			}
		}
	}
	
	/**
	 * Walks rows startRow to endRow and, per row, columns up to the smaller of endColumn and that
	 * row's last column; a row whose last column is left of startColumn adds nothing. Formulas
	 * already carrying bit 1024 are skipped, which keeps one formula from being queued twice, and
	 * dirtyOnly further demands bit 32768.
	 */
	private void recalcFormulasIn(SheetView sheet, CellRange region, boolean dirtyOnly) {
		// In local mode ranges on other sheets are ignored, so dependents on other sheets are not
		// recalculated.
		if(mode==1 && sheet != scratchSheet) {
			return;
		}
		
		int startRow=region.getStartRow();
		int startColumn=region.getStartColumn();
		int endRow=region.getEndRow();
		int endColumn=region.getEndColumn();
		Formula formula;
		while(startRow <= endRow) {
			int rowLast=sheet.getLastColumn(startRow);
			int cmin=Math.min(rowLast,endColumn);
			
			for (int c=startColumn;c<=cmin;c++) {
	            Object obj=sheet.getCellValue(startRow, c);
	            if(obj instanceof Formula) {
	            	formula=(Formula)obj;
	            	if(formula.getFlag(1024)) {
	            		continue;
	            	}
	            	if(formula.getFormulaType()==3) {
	            		continue;
	            	}
	            	if(dirtyOnly) {
	            		if (formula.getFlag(32768)) {
	                        this.addFormulaCell(sheet, startRow, c, formula);
	                    }
	            	}
	            	else {
	            		this.addFormulaCell(sheet, startRow, c, formula);
	            	}
	            }
			}
			
			startRow++;
		}
	}
	
	/**
	 * Appends to the pending list without any flag change.
	 */
	public static void addFormula(SheetView sheet,Formula formula) {
		instanceFor(sheet).addToDirtyList(formula);
	}
	
	public static void recalcSheet(Workbook book,SheetView sheet) {
		instanceFor(sheet).recalcLocal(book, sheet);
	}
	
	public static void recalcSheetRange(Workbook book, SheetView sheet,
			int startRow, int startCol, int endRow, int endCol) {
		// Negative start row or column is clamped to 0; the end row and column are passed on
		// unchanged.
		instanceFor(sheet).recalcAreaOnBook(book, sheet, Math.max(startRow, 0), Math
				.max(startCol, 0), endRow, endCol);
	}
	
	/**
	 * Delegates to the six-argument form.
	 */
	public static void recalcSheetRange(Workbook book, SheetView sheet,
			int startRow, int startCol, int endRow, int endCol, boolean b) {
		recalcSheetRange(book, sheet, startRow, startCol, endRow, endCol);
	}
	
	public static void adjustFormulaReference(Workbook book,SheetView sourceSheet,CellRange sourceGroup,SheetView destSheet,CellRange desGroup) {
		instanceFor(book).adjustFormulaRange(book, sourceSheet, sourceGroup,
				destSheet, desGroup);
	}
	
	public static void recalcSheets(Workbook book, SheetView[] sheets, boolean b) {
		instanceFor(book).prepareSheets(book, sheets, b);
	}
	
	public static void recalcCells(Workbook book,CellReference[] splitResults) {
		instanceFor(book).recalcCellList(book, splitResults);
	}
	
	/**
	 * Releases the nodes of the old saved chain, then clones every node of source with its own
	 * cloned region, so later reuse of the source nodes cannot change the copy; a null source
	 * leaves savedHead null.
	 */
	private void copyChain(ListenerHead source) {
		clearChain(savedHead);
		savedHead=null;
		ListenerHead pre=null;
		while(source!=null) {
			ListenerHead n=new ListenerHead(
					null,source.target,(CellRange)source.region.clone(),true);
			if(pre==null) {
				savedHead=n;
			}
			else {
				pre.next=n;
			}
			source=source.next;
			pre=n;
		}
	}
	
	/**
	 * Puts the chain from head to tail in front of dirtyHead, then drops a first node that has no
	 * target sheet, as editedRange has after recalcWhole.
	 */
	private void linkChain(ListenerHead head,ListenerHead tail) {
		if(tail!=null) {
			tail.next=this.dirtyHead;
			this.dirtyHead=head;
		}
		if(this.dirtyHead != null && this.dirtyHead.target==null) {
			this.dirtyHead=this.dirtyHead.next;
		}
	}
	
	/**
	 * Each node of queue is expanded by buildRangeList into dependent ranges, and the returned
	 * list is spliced in front of dirtyHead through chainStore.getListTail. Afterwards the cells
	 * chainStore touched move into addedCells with wrapText cleared, and chainStore's list is
	 * emptied.
	 */
	private void runChain(ListenerHead queue,boolean loadCells) {
		ListenerHead subList;
		for(; queue!=null; queue=queue.next) {
			subList=chainStore.buildRangeList(queue.target, queue.region, loadCells);
			if(subList!=null) {
				chainStore.getListTail().next=dirtyHead;
				dirtyHead=subList;
			}
		}
		ArrayList<CellFormat> tempCells=chainStore.getTouchedCells();
		addedCells.clear();
		int cellCount=tempCells.size();
		if(cellCount>0) {
			for(int i=0; i<cellCount; i++) {
				CellFormat cf=tempCells.get(i);
				cf.wrapText=false;
				addedCells.add(cf);
			}
			tempCells.clear();
		}
	}
	
	/**
	 * The column is stored as a short; readers mask it with 0xFFFF to get the unsigned column
	 * back, so columns up to 65535 survive.
	 */
	private void setFormulaLocation(Formula formula, SheetView sheet, int row, int col) {
		formula.sheet=sheet;
		formula.row=row;
		formula.col=(short)col;
	}
	
	/**
	 * Flags formulas in the range and in each dependent range buildRangeList returns; used on
	 * undoState 1 paths before evaluating cells directly.
	 */
	private void setRangeAndPropagate(Sheet sheet,int startRow,int startCol,int endRow,int endCol) {
		scratchRange.set(startRow, startCol, endRow, endCol);
		this.markRangeFormulas((SheetView) sheet, scratchRange);
		ListenerHead subList=chainStore.buildRangeList(sheet, scratchRange, true);
		while(subList!=null) {
			this.markRangeFormulas((SheetView) sheet, subList.region);
			subList=subList.next;
		}
	}
    
	/**
	 * Records a circular-reference cell on its sheet's formatter list, packing row into the high
	 * 32 bits and column into the low: row 3, column 5 gives 12884901888 | 5 = 12884901893. When
	 * the list was empty the sheet is marked with setOptionB and joins recalcSheets, so
	 * clearDependencies can later empty it.
	 */
	private void addToDirty(Sheet sheetView,int row,int col,boolean flag) {
		if(this.iterative) {
			return;
		}
		if(flag) {
			this.dependencies.add(new SheetCellRef(sheetView, row, col));
		}
		long pack= (long)row << 32 | col;
		LongList refs=((emo.ss1.SheetView)sheetView).formatter;
		if(refs==null) {
			refs=new LongList();
			((emo.ss1.SheetView)sheetView).formatter=refs;
		}
		if(refs.isEmpty()) {
			sheetView.setOptionB(true);
			recalcSheets.add(sheetView);
		}
		refs.add(pack);
	}
	
	/**
	 * With all true every formula except type 3 is queued; with all false only formulas already
	 * carrying bit 1024, which addFormulaCell then re-queues without the repeat check
	 * recalcFormulasIn makes.
	 */
	private void collectFormulas(Sheet sheet, boolean all) {
		CellAttribute cattr;
		CellIterator<CellAttribute> iter=sheet.getAllCells();
		while(iter.hasNext()){
			cattr=iter.next();
			Object cellValue=cattr.getCellValue();
			if(cellValue instanceof Formula) {
				Formula f=(Formula)cellValue;
				if(f.getFormulaType()==3) {
					continue;
				}
				if(all || f.getFlag(1024)) {
					this.addFormulaCell((SheetView) sheet, iter.currentRowIndex(), iter.currentColIndex(), f);
				}
			}
		}
	}
	
	public static void recalcExternal(Object obj, String sheetName,int rowIndex,int row,int col,Object value) {
		instance().recalcExternalCell(obj, sheetName, rowIndex, row, col, value);
	}
	
	public static void recalcExternal(Object obj, String sheetName,int rowIndex,int row,int col,Object value,boolean flag) {
		instance().recalcExternalCell(obj, sheetName, rowIndex, row, col, value, flag);
	}
	
	private void log(String s) {
	}
	
	public static void recalcExternalCell(String sheetName,int rowIndex,int row,int col) {
		instance().recalcExternalCell2(sheetName, rowIndex, row, col);
	}
	
	public static void recalcExternalRange(String fileName, int sheetIndex, int startRow,
			int startCol, int endRow, int endCol) {
		instance().recalcExternalRange2(fileName, sheetIndex, startRow, startCol, endRow, endCol);
	}
	
	/**
	 * An empty vector returns at once; otherwise the evaluator is looked up through the first
	 * book.
	 */
	public static void recalcBooks(Vector<Workbook> books) {
		if (books.isEmpty()) {
			return;
		}
		instanceFor(books.get(0)).notifyBooks(books);
	}
	
	/**
	 * sheets and initiators are parallel arrays that must be non-empty: element 0 fills
	 * editedRange and each later pair becomes a node allocated from chainStore and appended to the
	 * chain.
	 */
	private void recalcSheetsRanges(SheetView[] sheets, CellRange[] initiators) {
		if (EditUndoHelper.undoState == 1) {
			return;
		}
		
		Workbook book = sheets[0].getWorkbook();
		this.editedRange.target = (SheetView) sheets[0];
		CellRange ld = initiators[0];
		this.editedRange.region.set(ld.getStartRow(), ld.getStartColumn(),
				ld.getEndRow(), ld.getEndColumn());
		this.editedRange.next = null;
		this.chainTail = this.editedRange;
		
		this.beginRecalc(book);
		for (int n = sheets.length, i = 1; i < n; i++) {
			SheetView dataModel = sheets[i];
			CellRange cellRange2 = initiators[i];
			ListenerHead listenerHead = this.chainStore.allocNode();
			listenerHead.target = (SheetView) dataModel;
			listenerHead.region.set(cellRange2.getStartRow(), cellRange2
					.getStartColumn(), cellRange2.getEndRow(), cellRange2
					.getEndColumn());
			this.chainTail.next = listenerHead;
			this.chainTail = listenerHead;
		}
		
		// Ends the chain so runChain stops at its last node.
		this.chainTail.next = null;
		boolean bl = this.calculate(true);
		if (EditUndoHelper.undoState == 0) {
			this.updateRecalcList(book, bl);
		}
	}
    
	/**
	 * Returns at the first cell in the inclusive rectangle holding a ValueWrapper with bit 32768;
	 * empty rectangles give false.
	 */
	private boolean hasFilterFormula(SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
		for(; startRow<=endRow; startRow++) {
			for(int c=startCol; c<=endCol; c++) {
				Object obj=sheet.getCellValue(startRow, c);
				if(obj instanceof ValueWrapper) {
					ValueWrapper vw=(ValueWrapper)obj;
					if(vw.getFlag(32768)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Expands the edited chain into dirtyHead. If a previous calculate ran in the same calculation
	 * and the new chain equals savedHead, and neither skipNext nor iterative mode intervenes, the
	 * dependency chain is thrown away and the formulas left on the pending list are re-evaluated;
	 * true is returned. Otherwise the chain is saved, linked into dirtyHead and fully scanned,
	 * returning false.
	 */
	private boolean calculate(boolean b) {
		runChain(editedRange, b);
		boolean altered=this.chainPending;
		if(altered) {
			// Despite its name, altered here is true when the dependency chain matches the saved
			// one.
			altered=chainsMatch();
		}
		// Only a chain that differs from the saved copy is saved, so a repeat of the same edit
		// keeps matching.
		if(!altered) {
			copyChain(dirtyHead);
		}
		if(!this.skipNext && calculating && !this.iterative && altered) {
			clearChain(this.dirtyHead);
			this.collectDirtyFormulas();
			iterateFormulas();
			this.finishRecalc();
			this.calculating=true;
			this.chainPending=true;
			return true;
		}
		else {
			linkChain(editedRange, chainTail);
			scanFormulas(b);
			this.calculating=true;
			this.chainPending=true;
			this.skipNext=false;
			return false;
		}
	}
	
	public static long getCellState(SheetView sheet, int row, int col) {
		return instanceFor(sheet).getCellStateAt(sheet, row, col);
	}
	
	public static void flush() {
		instance().markRecalcNeeded();
	}
	
	public static void recalcBook(Workbook book) {
		instance().recalcActiveSheet(book);
	}
	
	public static void recalcSheetArea(Workbook book, SheetView sheet,
			int startRow, int startCol, int endRow, int endCol) {
		instanceFor(sheet).filterRecalc(book, sheet, Math.max(startRow, 0), Math
				.max(startCol, 0), endRow, endCol);
	}
	
	public static void recalcOpen(Workbook book,
			boolean queueOnly) {
		instanceFor(book).recalcOpenBook(book, queueOnly);
	}
	
	private void prepareSheets(Workbook book, SheetView[] sheets, boolean b) {
		this.beginRecalc(book);
	}

	/**
	 * Gives the node back to chainStore, which can hand it out again.
	 */
	private void unlinkChain(ListenerHead node) {
		chainStore.releaseNode(node);
	}
    
	/**
	 * First moves flagged pending formulas into the formulaHead chain. Each round queues formulas
	 * in every range of dirtyHead and releases those nodes, then takes the next queued formula and
	 * makes its dependent ranges the new dirtyHead. Because queued formulas carry bit 1024 and are
	 * skipped later, the rounds end when no new formula appears; then the remaining list is
	 * evaluated and the calculation finished.
	 */
	private void scanFormulas(boolean dirtyOnly) {
		Formula f;
		Sheet sheetView;
		int row;
		int col;
		resetDirtyFlags();
		log("Scan ");
		while(true) {
			ListenerHead next;
			for(ListenerHead node=dirtyHead; node != null; node=next) {
				recalcFormulasIn(node.target, node.region, false);
				next=node.next;
				this.unlinkChain(node);
			}
			// The cursor persists across rounds, so formulas appended during scanning are reached
			// in turn.
			f=nextFormula();
			if(f==null) {
				// The formulaHead chain goes in front of recalcHead so those formulas are
				// evaluated first; with an empty recalc list its tail also becomes recalcTail.
				if(this.formulaHead!=null) {
					if(recalcHead==null) {
						recalcTail=formulaTail;
					}
					else {
						formulaTail.nextFml=recalcHead;
						recalcHead.prevFml=formulaTail;
					}
					recalcHead=formulaHead;
				}
				FormulaUtil fu=ModelServices.getLayoutManager();
				if(!fu.attributes.isEmpty()) {
					fu.attributes.clear();
				}
				iterateFormulas();
				finishRecalc();
				break;
			}
			sheetView=(Sheet) f.sheet;
			row=f.row;
			col=f.col&0xFFFF;
			scratchRange.set(row, col, row, col);
			// Replaces dirtyHead; the nodes it held were released in the loop above.
			dirtyHead=chainStore.buildRangeList(sheetView, scratchRange, dirtyOnly);
		}
	}
	
	/**
	 * True only when both chains have the same length and, node by node, the same target sheet
	 * object and equal regions; two empty chains are equal.
	 */
	private boolean chainsEqual(ListenerHead first,ListenerHead second) {
		while (first!=null && second!=null) {
			if (first.target != second.target) {
				return false;
			}
			if (!first.region.equals(second.region)) {
				return false;
			}
			first=first.next;
			second=second.next;
		}
		return first==null && second==null;
	}
	
	public static void sheetOperation(Workbook book) {
		instanceFor(book).recalcSheetOp(book);
	}
	
	/**
	 * next is read before the node is released because a released node can be handed out again.
	 */
	private void clearChain(ListenerHead head) {
		ListenerHead temp;
		while (head != null){
			temp=head.next;
			unlinkChain(head);
			head=temp;
		}
	}
	
	/**
	 * Appends to the formulaHead list, overwriting the formula's links.
	 */
	private void addToChain(Formula formula) {
		if (formulaHead == null) {
			formula.prevFml = null;
			formulaHead = formula;
		}
		else {
			formula.prevFml = formulaTail;
			formulaTail.nextFml = formula;
		}
		formula.nextFml = null;
		formulaTail = formula;
		++formulaTotal;
	}
	
	/**
	 * Returns the touched sheets as an array after clearing their touched flags, or null when
	 * recalc is disabled or nothing was touched; pending links are flushed and charts refreshed
	 * first when flagged.
	 */
	private SheetView[] flushSheets(boolean triggerRecalc) {
		if (recalcDisabled) {
			return null;
		}
		LinkUtils.flushPendingLinks();
		
		
		if(chartDirty) {
			ChartDataUtil.refreshAll(triggerRecalc);
			chartDirty=false;
		}
		
		SheetView[] dirty=null;
		
		if(!touchedSheets.isEmpty()) {
			for(int i= touchedSheets.size()-1; i>=0; i--) {
				touchedSheets.get(i).setTouched(false);
			}

			dirty = new SheetView[touchedSheets.size()];
			touchedSheets.toArray(dirty);
			touchedSheets.clear();
		}
		
		return dirty;
	}
	
	public static void suspend() {
		instance().suspendRecalc();
	}
	
	public static void recalcSelection(Workbook book) {
		instanceFor(book).recalcSelectionOf(book);
	}
	
	/**
	 * With undoState 1 the range and its dependents are flagged, then each formula in the range
	 * without an exact value, type 3 excepted, is evaluated at once through calcContext; other
	 * states go through recalcRange with depth false.
	 */
	private void recalcAreaOnBook(Workbook book,SheetView sheetView,int startRow,int startCol,int endRow,int endCol) {
		workBook = (WorkBook) book;
		if (EditUndoHelper.undoState == 1) {
			this.setRangeAndPropagate((Sheet) sheetView, startRow, startCol, endRow, endCol);
			CellIterator<CellAttribute> iterator = sheetView.getCells(startRow, startCol, endRow, endCol, true);
			while (iterator.hasNext()) {
				int row = iterator.currentRowIndex();
				int col = iterator.currentColIndex();
				CellAttribute cellAttribute = iterator.next();
				Object _value= cellAttribute.getCellValue();
				if (_value instanceof Formula) {
					Formula f = (Formula) _value;
					if (f.getExactValue() == null && f.getFormulaType() != 3) {
						this.calcContext.recalcCell(f, sheetView, row, col);
					}
				}
			}
			this.calcContext.release();
		}
		else {
			recalcRange(sheetView, startRow, startCol, endRow, endCol, false, true, true);
		}
	}
    
    /**
     * Appends to the recalc list and counts it; the formula's previous links are overwritten.
     */
    private void addToRecalcList(Formula f) {
    	if(recalcHead==null) {
    		f.prevFml=null;
    		recalcHead=f;
    	}
    	else {
    		f.prevFml=recalcTail;
    		recalcTail.nextFml=f;
    	}
    	f.nextFml=null;
    	recalcTail=f;
    	formulaTotal++;
    }
    
    /**
     * Records links at the cell, notifies charts when chart data is flagged, and adds the sheet to
     * touchedSheets once.
     */
    private void markDirty(SheetView sheetView, int row, int col) {
    	if(this.recalcDisabled) {
    		return;
    	}
		LinkUtils.collectLinksAt(sheetView, row, col);
    	if(this.chartDirty) {
    		ChartDataUtil.notifyCellChanged(sheetView, row, col);
    	}
    	if(!sheetView.isTouched()) {
    		sheetView.setTouched(true);
        	touchedSheets.add(sheetView);
    	}
    }
	
	public static void naturalRecalc(Workbook book) {
		instanceFor(book).recalcNaturalAll(book);
	}
    
	/**
	 * With b true the cells of the last scanning recalc are reused; otherwise chainStore's touched
	 * cells become the new previousCells and chainStore's list is emptied. Cells from addedCells
	 * join when not already present by equals, and the union is restored.
	 */
	private void updateRecalcList(Workbook book, boolean b) {
		mergedCells.clear();
		if (b) {
			mergedCells.addAll(previousCells);
		} else {
			ArrayList<CellFormat> touchedCells = this.chainStore
					.getTouchedCells();
			previousCells.clear();
			previousCells.addAll(touchedCells);
			this.mergedCells.addAll(touchedCells);
			touchedCells.clear();
		}
		for (int n = this.addedCells.size(), i = 0; i < n; i++) {
			CellFormat cellFormat = this.addedCells.get(i);
			if (!this.mergedCells.contains(cellFormat)) {
				this.mergedCells.add(cellFormat);
			}
		}
		SheetRangeUtil.restoreCells(book, mergedCells);
	}
    
    /**
     * Unlinks the formula from its neighbours and puts it in front of recalcHead, which must be
     * non-null; iterateFormulas notices the changed head after calcContext.setFormula returns.
     */
    private void moveToHead(Formula formula) {
    	if(recalcHead==formula) {
    		return;
    	}
    	Formula post=(Formula)formula.nextFml;
    	Formula pre=(Formula)formula.prevFml;
    	if(post!=null) {
    		post.prevFml=pre;
    	}
    	if(pre!=null) {
    		pre.nextFml=post;
    	}
    	
    	recalcHead.prevFml=formula;
    	formula.nextFml=recalcHead;
    	formula.prevFml=null;
    	
    	recalcHead=formula;
    }
	
	public static void recalcAllBook(Workbook book) {
		instanceFor(book).recalcWhole(book);
	}
	
    /**
     * Appends to the pending list and sets the formula's nextFml to null, so callers read its
     * successor first.
     */
    private void addToDirtyList(Formula formula) {
    	if(pendingHead==null) {
    		formula.prevFml=null;
    		pendingHead=formula;
    	}
    	else {
    		formula.prevFml=pendingTail;
    		pendingTail.nextFml=formula;
    	}
    	formula.nextFml=null;
    	pendingTail=formula;
    }
	
	/**
	 * null counts as 0, numbers as their double value, strings through
	 * NumberFormatter2.parseNumber, booleans as 1 or 0, and anything else as NaN, which fails
	 * every less-than test and so never counts as converged.
	 */
	private double numericValue(Formula formula) {
		Object value=formula.getValue();
		if(value==null) {
			return 0.0;
		}
		if(value instanceof Number) {
			return ((Number)value).doubleValue();
		}
		if(value instanceof String) {
			return NumberFormatter2.parseNumber((String)value);
		}
		if(value instanceof Boolean) {
			return ((Boolean)value).booleanValue()?1.0:0.0;
		}
		return Double.NaN;
	}
	
	public static void recalcIfNeeded(Workbook book) {
		instanceFor(book).recalcIfEIO(book);
	}
	
	private boolean chainsMatch() {
		return this.chainsEqual(dirtyHead, savedHead);
	}

	/**
	 * Each pending formula carrying bit 16384 and a sheet is flagged like addFormulaCell does,
	 * moved into the formulaHead chain and its sheet marked; n is read first because addToChain
	 * rewrites nextFml.
	 */
	private void resetDirtyFlags() {
		Formula f,n;
		SheetView sheet;
		f=pendingHead;
		while(f!=null) {
			n=(Formula)f.nextFml;
			if(f.getFlag(16384)) {
				sheet=(SheetView)f.sheet;
				if(sheet!=null) {
					f.setFlag(true,1024);
					f.setFlag(false,4096);
					f.setFlag(false,8192);
					addToChain(f);
					markDirty(sheet,f.row,f.col&0xFFFF);
				}
			}
			f=n;
		}
	}
	
	public static void recalcMinimal(Workbook book) {
		instanceFor(book).recalcMinimalOf(book);
	}
	
	/**
	 * Advances the cursor and returns the formula it lands on; the first call after a null cursor
	 * returns recalcHead, and the end of the list returns null.
	 */
	private Formula nextFormula() {
		Formula f=cursor;
		cursor=f==null?recalcHead:(Formula)f.nextFml;
		return cursor;
	}
	
	public static void recalcAdjusted(Workbook book) {
		instanceFor(book).adjustFormulas(book);
	}
	
	/**
	 * The pending list becomes the recalc list as it is. 12288 is 4096 | 8192, so both bits
	 * addFormulaCell clears are cleared here too, and every formula's sheet is added to
	 * touchedSheets.
	 */
	private void collectDirtyFormulas() {
		Formula head=pendingHead;
		if(head==null) {
			return;
		}
		this.recalcHead=head;
		this.recalcTail=this.pendingTail;
		while(head!=null) {
			this.touchedSheets.add(head.sheet);
			head.setRecalcFlag();
			head.clearFlag(12288);
			++this.formulaTotal;
			head=(Formula)head.nextFml;
		}
	}
	
	public static void prepareRecalc(Workbook book) {
		instanceFor(book).prepareRecalcOf(book);
	}
	
	public static void reset(Workbook book) {
		instanceFor(book).resetState();
	}

	/** Forgets a book whose sheets are all deleted (see removeBookOf). */
	public static void removeBook(Workbook book) {
		instanceFor(book).removeBookOf(book);
	}

	/**
	 * Drops what the recalculation keeps for the book: its sheets waiting for a recalc (cleared
	 * the way clearDependencies clears them) and the cell references on its sheets. A calculation
	 * running for the book is reset.
	 */
	public void removeBookOf(Workbook book) {
		for (int i = this.recalcSheets.size() - 1; i >= 0; i--) {
			Sheet ds = this.recalcSheets.get(i);
			if (ds.getWorkbook() == book) {
				ds.setOptionB(false);
				((emo.ss1.SheetView) ds).formatter.clear();
				this.recalcSheets.remove(i);
			}
		}
		for (int n = this.dependencies.size() - 1; n >= 0; n--) {
			if (this.dependencies.get(n).sheetCell.getWorkbook() == book) {
				this.dependencies.remove(n);
			}
		}
		if (this.recalcSheets.isEmpty()) {
			this.recalcFlagged = false;
		}
		if (this.workBook == book) {
			resetState();
		}
	}
	
	/**
	 * Takes formulas from recalcHead until the list is empty. Formulas without bit 1024 pass
	 * straight to the pending list; the rest are evaluated and their status decides the outcome.
	 * Status 4 stops and returns false, 2048 and 8192 record circular cells, and other statuses
	 * move the formula to the pending list. In iterative mode circular formulas are then
	 * re-evaluated in passes.
	 */
	private boolean iterateFormulas() {
		clearDependencies();
		pendingHead=pendingTail=null;
		boolean harmless=true;
		boolean iterateInner=false;
		while(recalcHead!=null) {
			// evaluating a formula may move other formulas to the head of the list
			Formula current=recalcHead;
			Formula nextTodo;
			// Only formulas carrying bit 1024 are evaluated.
			if( (current.formulaFlag&1024)==0 ) {
				// The successor is read before addToDirtyList clears nextFml.
				nextTodo=(Formula)recalcHead.nextFml;
				addToDirtyList(recalcHead);
			}
			else {
				int t=current.getFormulaType();
			    calcContext.setFormula(current, t);
		        // Evaluation called moveToHead for another formula with exactly bit 1024 set, so
		        // the loop starts again at that new head.
		        if(current!=recalcHead && recalcHead.formulaFlag==1024) {
		        	continue;
		        }
		        // For type 2 formulas the status is replaced by calcContext.calcMode.
		        if(t==2) {
		        	calcContext.status=calcContext.calcMode;
		        }
		        int fStatus=calcContext.status;
		        if(fStatus==0) {
		        	if(iterateInner) {
		        		harmless=false;
		        	}
		        	// 3072 is 1024 | 2048, so both bits are cleared once the formula is done.
		        	current.clearFlag(3072);
		        	nextTodo=(Formula)recalcHead.nextFml;
		        	addToDirtyList(recalcHead);
		        }
		        else {
		        	Sheet dModel=(Sheet)current.sheet;
		        	int r=current.row;
		        	int c=current.col;
		        	// The formula gets bit 2048 and is left out of the pending list; if it is not
		        	// the head or has no successor, the loop goes round again with the current
		        	// head.
		        	if(fStatus==1024) {
		        		current.setFlag(2048);
		        		if(iterateInner) {
		        			harmless=false;
		        		}
		        		if(recalcHead==current && recalcHead.nextFml!=null) {
		        			nextTodo=(Formula)recalcHead.nextFml;
		        		}
		        		else {
		        			continue;
		        		}
		        	}
		        	else {
		        		// A circular result gets bit 4096 and is recorded; while harmless still
		        		// holds, the cell also enters dependencies.
		        		if(fStatus==2048) {
		        			current.setFlag(4096);
		        			addToDirty(dModel, r, c, harmless);
		        			iterateInner=true;
		        		}
		        		else if(fStatus==8192) {
		        			// An 8192 result counts as circular only for a formula already marked
		        			// 2048; otherwise it is marked 8192 and later cells are no longer
		        			// added to dependencies.
		        			if(current.getFlag(2048)) {
		        				current.setFlag(4096);
		        				addToDirty(dModel, r, c, harmless);
		        			}
		        			else {
		        				current.setFlag(8192);
		        				harmless=false;
		        			}
		        		}
		        		else if(fStatus==4){
		        			return false;
		        		}
		        		current.clearFlag(3072);
		        		nextTodo=(Formula)recalcHead.nextFml;
		        		addToDirtyList(recalcHead);
		        	}
		        }
				
			}
			recalcHead=nextTodo;
		}
		// Without iterative mode a circular reference is only reported: recalcFlagged drives
		// getCellStateAt and the warning, and the global circularWarning flag is set.
		if(iterateInner && !this.iterative) {
			this.recalcFlagged=true;
			ViewSettings.circularWarning=true;
		}
		// Runs up to maxIterations passes over the pending list, re-evaluating only formulas
		// carrying 4096 or 8192. A pass ends the loop when every value moved by less than
		// maxDelta: with maxDelta 0.001, 2.5 going to 2.5004 differs by 0.0004 and counts as
		// settled. With maxIterations 0 no pass runs.
		if(this.iterative && iterateInner) {
			calcContext.status=0;
			iterating=true;
			int cycles=maxIterations;
			boolean resolved=false;
			while(cycles > 0 && !resolved) {
				recalcHead=this.pendingHead;
				resolved=true;
				while(recalcHead != null) {
					if(!recalcHead.getFlag(12288)) {
						recalcHead=(Formula)recalcHead.nextFml;
						continue;
					}
					SheetView sheet=recalcHead.sheet;
					int row=recalcHead.row;
					int col=recalcHead.col&0xFFFF;
					double oldVal=this.numericValue(recalcHead);
					calcContext.recalcCell(recalcHead,sheet,row,col);
					resolved = resolved & Math.abs(this.numericValue(recalcHead)-oldVal) < maxDelta;
					
					recalcHead=(Formula)recalcHead.nextFml;
				}
				cycles--;
			}
			iterating=false;
		}
		return true;
	}
	
	private void loadChartFlag() {
		chartDirty=ChartDataUtil.hasChartObjects();
	}
	
	/**
	 * The warning is checked before resetState and uses the circular state of this pass.
	 * fireEvents must run before resetState nulls workBook, and the touched sheets are collected
	 * first so they can be marked changed afterwards.
	 */
	private void finishRecalc() {
		checkLoopWarning();
		SheetView[] dirtySheets=flushSheets(true);
		workBook.fireEvents(16777216L);
		resetState();
		if(dirtySheets!=null) {
			for(int i=dirtySheets.length-1; i>=0; i--) {
				dirtySheets[i].markChanged(8);
			}
		}
		calculating=false;
		this.chainPending=false;
		sheetInitialized=false;
		log(" calc time: " + (System.nanoTime() - this.startNanos) + "\n");
	}
	
	/**
	 * Empties the formatter list and clears setOptionB on every sheet in recalcSheets, so circular
	 * state describes only the pass that follows. recalcFlagged is saved into hadRecalcBefore
	 * before being reset.
	 */
	private void clearDependencies() {
		for(int i=this.recalcSheets.size()-1; i>=0; i--) {
			Sheet ds=this.recalcSheets.get(i);
			ds.setOptionB(false);
			((emo.ss1.SheetView)ds).formatter.clear();
		}
		this.recalcSheets.clear();
		this.dependencies.clear();
		this.hadRecalcBefore=this.recalcFlagged;
		recalcFlagged=false;
	}
	
	/**
	 * Skipped during forEIOConvert and, once, after suspendRecalc; otherwise the message key is
	 * shown only for a circular reference found in this pass but not in the one before, outside
	 * iterative mode.
	 */
	private void checkLoopWarning() {
		if(MainControl.forEIOConvert) {
			return;
		}
		if(skipWarning) {
			skipWarning=false;
			return;
		}
		if(recalcFlagged&&!this.hadRecalcBefore&&!this.iterative) {
			MessageDialog.showOnUiThread("W10151");
		}
	}
	
	/**
	 * Needs workBook set, which beginRecalc does before calling it.
	 */
	private void readIterationSettings() {
		DoorsDocument doc=this.workBook.getParent();
		iterative=AppSettings.getVerticalBarFlag();
		maxIterations=AppSettings.getZoomLevel(doc);
		maxDelta=AppSettings.getZoomScale(doc);
	}
	
	/**
	 * With undoState 1 all recalc state is dropped; otherwise pending and queued formulas are
	 * scanned, and cells are restored only when undoState is 0.
	 */
	private void recalcSheetOp(Workbook book) {
		workBook=(WorkBook)book;
		if (EditUndoHelper.undoState == 1) {
			this.resetState();
		}
		else {
			log("Sheet operation ");
			this.scanFormulas(true);
			if (EditUndoHelper.undoState == 0) {
				this.updateRecalcList(book, false);
			}
		}
		ConditionalFormatter.refreshSheets();
	}
    
    /**
     * editedRange carries no sheet and a region of -1, and linkChain drops such a node from the
     * front of dirtyHead. In undoState 1 a natural recalc over all visible books runs instead.
     */
    private void recalcWhole(Workbook book) {
    	if (EditUndoHelper.undoState != 1) {
    		workBook=(WorkBook)book;
        	beginRecalc(book);
        	editedRange.target=null;
        	editedRange.region.set(-1,-1,-1,-1);
        	editedRange.next=null;
        	boolean queued=calculate(true);
        	this.updateRecalcList(book, queued);
        	ConditionalFormatter.refreshSheets();
        }
        else {
        	recalcNaturalOnly(book);
        }
    }
	
	private void recalcNaturalOnly(Workbook book) {
		recalcNaturalAll(book);
	}
    
    /**
     * Starts a calculation in full mode; recalcLocal switches to mode 1 after this call because
     * this call sets mode 4. workBook is set before readIterationSettings reads it.
     */
    private void beginRecalc(Workbook book) {
    	calcContext.needRecalc=true;
    	mode=4;
    	workBook=(WorkBook)book;
    	chainStore.clearTouched();
    	loadChartFlag();
    	readIterationSettings();
    	formulaTotal=0;
    }
    
    /**
     * Records where the formula lives, sets bit 1024 and clears 4096 and 8192, appends it to the
     * recalc list and marks its sheet. The formula's links are overwritten, so a formula that may
     * be on the pending list is removed from it first, as updateCellFormula does.
     */
    protected void addFormulaCell(SheetView sheet,int row,int col,Formula formula) {
    	setFormulaLocation(formula,sheet,row,col);
    	formula.setFlag(true,1024);
    	formula.setFlag(false,4096);
    	formula.setFlag(false,8192);
    	addToRecalcList(formula);
    	markDirty(sheet,row,col);
    }
	
	/**
	 * Moves a formula to the front of the recalc list so it is evaluated next.
	 */
	public void recalcFormula(Formula formula) {
		this.moveToHead(formula);
	}
	
	/**
	 * Ignored in undoState 1 and for cells already carrying bit 1024 or 16384; otherwise the cell,
	 * which must be a Formula, leaves the pending list and is queued. The first call of a
	 * calculation starts it.
	 */
	public void updateCellFormula(SheetView dataModel, int row, int col, ValueWrapper cell) {
		if (EditUndoHelper.undoState == 1) {
			return;
		}
		if (!this.sheetInitialized) {
			this.beginRecalc(dataModel.getWorkbook());
			this.sheetInitialized = true;
		}
		if (cell.getFlag(1024) || cell.getFlag(16384)) {
			return;
		}
		Formula formula = (Formula) cell;
		this.removeFromDirty(formula);
		this.addFormulaCell(dataModel, row, col, formula);
	}
	
	/**
	 * Mode 1 confines range scanning to this sheet. In undoState 1, formulas on the sheet that
	 * already carry bit 1024 are queued before scanning.
	 */
	public void recalcLocal(Workbook book, SheetView sheetView) {
		this.log("Local ");
		this.scratchSheet = (Sheet) sheetView;
		this.beginRecalc(book);
		this.mode = 1;
		if (EditUndoHelper.undoState == 1) {
			this.collectFormulas((Sheet) sheetView, false);
		}
		this.scanFormulas(true);
		this.updateRecalcList(book, false);
		ConditionalFormatter.refreshSheets();
	}
	
	/**
	 * Builds a two-node chain, the source range in editedRange and the destination in a node from
	 * chainStore, expands both into dependents, links them into dirtyHead and scans. Cells are
	 * restored only when undoState is 0.
	 */
	public void adjustFormulaRange(Workbook book, SheetView sourceSheet, CellRange sourceGroup, SheetView destSheet, CellRange destRange) {
		if (EditUndoHelper.undoState != 1) {
			this.log("Formula adjust source and dest ");
			this.workBook = (WorkBook) book;
			if (!this.sheetInitialized) {
				this.beginRecalc(book);
				this.sheetInitialized = true;
			}
			this.editedRange.target = (SheetView) sourceSheet;
			this.editedRange.region.set(sourceGroup.getStartRow(), sourceGroup
					.getStartColumn(), sourceGroup.getEndRow(), sourceGroup
					.getEndColumn());
			ListenerHead c = this.chainStore.allocNode();
			c.target = (SheetView) destSheet;
			c.region.set(destRange.getStartRow(), destRange.getStartColumn(),
					destRange.getEndRow(), destRange.getEndColumn());
			this.chainTail = c;
			this.editedRange.next = c;
			this.chainTail.next = null;
			this.runChain(editedRange, true);
			this.linkChain(this.editedRange, this.chainTail);
			this.scanFormulas(true);
			if (EditUndoHelper.undoState == 0) {
				this.updateRecalcList(book, false);
			}
		}
		ConditionalFormatter.refreshSheets();
	}
	
	/**
	 * References are read from last to first, and those whose document has no workbook are
	 * skipped, so count always matches the list sizes. The ranges are single cells.
	 */
	public void recalcCellList(Workbook book, CellReference[] splitResults) {
		int len=splitResults.length;
		ArrayList<SheetView> sheetBounds=new ArrayList();
		ArrayList<CellRange> extents = new ArrayList();
		int count=0;
		
		for(int i=len-1; i>=0; i--) {
			CellReference split=splitResults[i];
			DoorsDocument doc=DocumentRegistry.findBinder(split.bookName);
			Workbook splitBook=doc.getWorkBook();
			if(splitBook!=null) {
				count++;
				sheetBounds.add(splitBook.getSheet(split.sheet));
				int row=split.row;
				int col=split.column;
				extents.add(new CellRange(row,col,row,col));
			}
		}
		
		workBook=(WorkBook)book;
		this.recalcSheetsRanges(sheetBounds.toArray(new SheetView[count]),extents.toArray(new CellRange[count]));
		ConditionalFormatter.refreshSheets();
	}
	
	/**
	 * When the pending list is empty it returns before clearing bit 16384. A middle formula is
	 * unlinked only when both neighbours still point back to it, so a formula outside the list
	 * leaves the list intact.
	 */
	protected void removeFromDirty(Formula formula) {
		if(pendingHead==null) {
			return;
		}
		formula.setFlag(false,16384);
		if(formula==pendingHead) {
			if(pendingHead==pendingTail) {
				pendingHead=null;
				pendingTail=null;
			}
			else {
				pendingHead=(Formula)pendingHead.nextFml;
				pendingHead.prevFml=null;
			}
		}
		else if(formula==pendingTail) {
			pendingTail=(Formula)pendingTail.prevFml;
			pendingTail.nextFml=null;
		}
		else {
			Formula post=(Formula)formula.nextFml;
			Formula pre=(Formula)formula.prevFml;
			if(post!=null&&post.prevFml==formula) {
				if(pre!=null&&pre.nextFml==formula) {
					post.prevFml=pre;
					pre.nextFml=post;
				}
			}
		}
	}
		
	/**
	 * Same as the seven-argument form with its last flag false.
	 */
	public void recalcExternalCell(Object datamodel, String fileName, int sheetIndex, int row, int column, Object object) {
		recalcExternalCell(datamodel, fileName, sheetIndex, row, column, object,
				false);
	}
	
	/**
	 * In undoState 1 the cell and its dependents are flagged; if bl is also true a Formula value
	 * without an exact value, type 3 excepted, is evaluated directly. Otherwise recalcArea runs
	 * with depth false, which in undoState 1 does no recalculation and only refreshes formats.
	 */
	public void recalcExternalCell(Object datamodel, String fileName, int sheetIndex, int row, int column, Object object, boolean bl) {
		DoorsDocument doc = DocumentRegistry.findBinder(fileName);
		Workbook book = doc.getWorkBook();
		SheetView sheetView = book.getSheet(sheetIndex);
		if(EditUndoHelper.undoState == 1) {
			this.setRangeAndPropagate((Sheet) sheetView, row, column, row, column);
		}
		if (bl && EditUndoHelper.undoState == 1) {
			if (object instanceof Formula) {
				Formula f = (Formula) object;
				if (f.getExactValue() == null
						&& f.getFormulaType() != 3) {
					this.calcContext.recalcCell(f, sheetView, row, column);
					this.calcContext.release();
				}
			}
		} 
		else {
			this.recalcArea(sheetView, row, column, false);
		}
	}
	
	/**
	 * Recalculates one cell of the sheet at sheetIndex in the named document through recalcArea
	 * with depth false.
	 */
	public void recalcExternalCell2(String fileName, int sheetIndex, int row, int column) {
		DoorsDocument doc=DocumentRegistry.findBinder(fileName);
		Workbook book=doc.getWorkBook();
		SheetView sheetView=book.getSheet(sheetIndex);
		this.recalcArea(sheetView, row, column, false);
	}
	
	/**
	 * depth true and index false: the range is always recalculated whatever undoState holds,
	 * through calculate(false), and no cells are restored afterwards.
	 */
	public void recalcExternalRange2(String fileName,int sheetIndex,int startRow,int startCol,int endRow,int endCol) {
		DoorsDocument doc=DocumentRegistry.findBinder(fileName);
		Workbook book=doc.getWorkBook();
		SheetView sheetView=book.getSheet(sheetIndex);
		this.recalcRange(sheetView, startRow, startCol, endRow, endCol, true, false, true);
	}
	
	public void notifyBooks(Vector<Workbook> books) {
		if (books.isEmpty()) {
			return;
		}
		boolean suppressed = MessageDialog.isDisabled();
		MessageDialog.setDisabled(true);
		MessageDialog.setDisabled(suppressed);
	}
	
	/**
	 * Depth-first walk over books that reference sheets of the current book, using a stack. The
	 * needRecalc flag marks a book as visited, so each is pushed once even when books refer to
	 * each other, and the flag stays true on every book collected. A null result from
	 * findReferencingBooks counts as none. With forRecalc false the starting book is unflagged and
	 * removed from the result.
	 */
	public Vector<Workbook> collectDependents(Workbook book, boolean forRecalc) {
		Vector<Workbook> result = new Vector();
		Stack pending = new Stack();
		book.setNeedRecalc(true);
		pending.push(book);
		while (!pending.isEmpty()) {
			Workbook current = (Workbook) pending.pop();
			result.add(current);
			Vector<SheetView> workingSheets = current.getSheetVector();
			for (int m = workingSheets.size() - 1; m >= 0; m--) {
				SheetView workingSheet = workingSheets.get(m);
				Workbook[] refs = SheetTransfer.findReferencingBooks(current,
						workingSheet);
				for (int n = (refs == null ? 0 : refs.length) - 1; n >= 0; n--) {
					Workbook refBook = refs[n];
					if (refBook != null && !refBook.isNeedRecalc()) {
						refBook.setNeedRecalc(true);
						pending.push(refBook);
					}
				}
			}
		}
		if (!forRecalc) {
			book.setNeedRecalc(false);
			result.remove(book);
		}
		return result;
	}
    
    /**
     * Makes the next calculate rescan instead of reusing the pending list.
     */
    protected void markRecalcNeeded() {
    	skipNext=true;
    }
    
    /**
     * Recalculates the dependents of one cell with depth true and no format refresh;
     * recalcDisabled makes markDirty and flushSheets do nothing meanwhile.
     */
    public void recalcCellAt(SheetView sheet,int row,int col) {
    	recalcDisabled=true;
        recalcRange(sheet,row,col,row,col,true,false,false);
        recalcDisabled=false;
    }
    
	/**
	 * Expands the range into its dependent ranges and puts in front of dirtyHead only those
	 * containing a ValueWrapper with bit 32768. next2 is read first because prepending rewrites
	 * next.
	 */
	public void filterRecalc(Workbook book, SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
		if (EditUndoHelper.undoState != 1) {
			this.log("Filter ");
			this.beginRecalc(book);
			this.scratchRange.set(startRow, startCol, endRow, endCol);
			ListenerHead next = this.chainStore
					.buildRangeList((Sheet) sheet, this.scratchRange,
							true);
			while (next != null) {
				boolean hasFilterFormula = this.hasFilterFormula(sheet, next.region
						.r0(), next.region.c0(),
						next.region.r1(), next.region
								.c1());
				ListenerHead next2 = next.next;
				if (hasFilterFormula) {
					if (this.dirtyHead == null) {
						this.dirtyHead = next;
						next.next = null;
					} else {
						next.next = this.dirtyHead;
						this.dirtyHead = next;
					}
				}
				next = next2;
			}
			this.scanFormulas(true);
			if (EditUndoHelper.undoState == 0) {
				this.updateRecalcList(book, false);
			}
		}
		ConditionalFormatter.refreshSheets();
	}
	
	// -2: no circular references, -1: none on this sheet, else the packed row and column
	public long getCellStateAt(SheetView sheet, int row, int col) {
		if(!recalcFlagged) {
			return -2;
		}
		final LongList refs=((emo.ss1.SheetView)sheet).formatter;
		if(refs==null || refs.isEmpty()) {
			return -1;
		}
		Object obj=sheet.getCellValue(row, col);
		if(obj instanceof Formula && ((Formula)obj).getFlag(4096)) {
			return (long)row << 32 | col;
		}
		return refs.get(0);
	}
    
    /**
     * When not opening, in undoState 1 and not recovering, state is dropped. Otherwise, with
     * message dialogs disabled, each sheet is expanded over rows 0 to 0xfffff and columns 0 to
     * 0x3fff. Dependent ranges inside this book are released and those in other books queued in
     * dirtyHead. The saved chain is cleared and the cursor placed at recalcTail, so scanning
     * reaches only formulas queued after it.
     */
    public void recalcOpenBook(Workbook book, boolean opening) {
    	if (!opening && EditUndoHelper.undoState == 1
				&& !book.isRecovering()) {
			this.resetState();
			return;
		}
		this.log("Open Natural ");
		boolean alerts=MessageDialog.isDisabled();
		MessageDialog.setDisabled(true);
		try {
			Vector<SheetView> sheets = book.getSheetVector();
			this.scratchRange.set(0, 0, 0xfffff, 0x3fff);
			for (int n = sheets.size() - 1, dex = n; dex >= 0; dex--) {
				Sheet dataModel = (Sheet) sheets.get(dex);
				ListenerHead listenerHead = this.chainStore
						.buildRangeList(dataModel, this.scratchRange, true);
				while (listenerHead != null) {
					ListenerHead listenerHead2 = listenerHead.next;
					if (listenerHead.target.getWorkbook() == book) {
						this.unlinkChain(listenerHead);
					} else {
						listenerHead.next = this.dirtyHead == null ? null
								: this.dirtyHead;
						this.dirtyHead = listenerHead;
					}
					listenerHead = listenerHead2;
				}
			}
			this.copyChain(null);
			// Keeps the next calculate from reusing the pending list.
			this.chainPending = false;
			this.cursor = this.recalcTail;
			this.scanFormulas(true);
			if (EditUndoHelper.undoState == 0) {
				this.updateRecalcList(book, false);
			}
		}
		finally {
			// Restores the dialog state the call found, even when scanning throws.
			MessageDialog.setDisabled(alerts);
		}
    }
    
    public void suspendRecalc() {
    	skipWarning=true;
    }
    
	/**
	 * Clears the recalc and formulaHead lists, the cursor, the chain and chainStore. The pending
	 * list, touchedSheets and recalcSheets are kept, which is what lets calculate reuse the
	 * pending list on a later call.
	 */
	public void resetState() {
		workBook = null;
		cursor = null;
		recalcTail = recalcHead = null;
		formulaTail = formulaHead = null;
		editedRange.target = null;
		editedRange.next = null;
		chainTail = null;
		dirtyHead = null;
		calcContext.needRecalc = false;
		calcContext.release();
		chainStore.reset();
		scratchSheet = null;
	}
	
	/**
	 * Without a usable current sheet, the first sheet of the last visible book that has sheets is
	 * used; if none exists nothing happens. The -1 row and column go straight to recalcArea.
	 */
	public void recalcActiveSheet(Workbook book) {
		SheetView sheet=book.getSheet();
		if(sheet==null || !sheet.isAvailable()) {
			Vector<DoorsDocument> docs=DocumentRegistry.getVisibleBinders();
			for(int i=docs.size()-1; i>=0; i--) {
				DoorsDocument doc=docs.get(i);
				Workbook b=doc.getWorkBook();
				if(b!=null && b.getSheetCount()>0) {
					sheet=b.getSheetFromIndex((byte)0, 0);
					break;
				}
			}
			if(sheet==null) {
				return;
			}
		}
		this.recalcArea(sheet, -1, -1, false);
	}
	
    /**
     * Each selected sheet gets its own local recalc, each of which also refreshes conditional
     * formats before the final refresh.
     */
    public void recalcSelectionOf(Workbook book) {
        int[] selection=book.getSelectID();
        for(int i=selection.length-1; i>=0; i--) {
        	recalcSheet(book,book.getSheet(selection[i]));
        }
        ConditionalFormatter.refreshSheets();
    }
	
	/**
	 * Queues every formula except type 3 on every sheet of every visible book, not only book, then
	 * evaluates and finishes without scanning for dependents, since every formula is already
	 * queued.
	 */
	public void recalcNaturalAll(Workbook book) {
		beginRecalc(book);
		Sheet sheet;
		log("Natural ");
		Vector<DoorsDocument> allDocs=DocumentRegistry.getVisibleBinders();
		int docc=allDocs.size();
		for(int n=0; n<docc; n++) {
			DoorsDocument doc=allDocs.get(n);
			Workbook b=doc.getWorkBook();
			if(b==null) {
				continue;
			}
			
			Vector<SheetView> sheets= b.getSheetVector();
			if(sheets==null) {
				continue;
			}
			
			for (int i=0,sz=sheets.size();i<sz;i++) {
				sheet=(Sheet)sheets.get(i);
				collectFormulas(sheet,true);
			}
		}
		
		iterateFormulas();
		finishRecalc();
		SheetRangeUtil.refreshSheet(book);
    	ConditionalFormatter.refreshSheets();
	}

	/**
	 * Runs the natural recalc only when undoState is 0.
	 */
	public void recalcIfEIO(Workbook book) {
		if (EditUndoHelper.undoState != 0) {
			return;
		}
		this.recalcNaturalOnly(book);
	}
	
	/**
	 * Scans what is already pending and queued without calling beginRecalc, so it relies on state
	 * set by an earlier call; cells are restored only when undoState is 0.
	 */
	public void recalcMinimalOf(Workbook book) {
		if(EditUndoHelper.undoState!=1) {
			this.log("Open Min ");
			this.scanFormulas(true);
			if (EditUndoHelper.undoState == 0) {
				this.updateRecalcList(book, false);
			}
		}
		ConditionalFormatter.refreshSheets();
	}
	
	/**
	 * Scans pending and queued formulas after starting the calculation once; cells are restored
	 * only when undoState is 0.
	 */
	public void adjustFormulas(Workbook book) {
		if( EditUndoHelper.undoState != 1 ) {
			this.log("Formula adjust ");
			if(!this.sheetInitialized) {
				this.beginRecalc(book);
				this.sheetInitialized = true;
			}
			this.scanFormulas(true);
			if (EditUndoHelper.undoState == 0) {
				this.updateRecalcList(book, false);
			}
		}
		ConditionalFormatter.refreshSheets();
	}
	
	/**
	 * Clears the calculation flags so the next calculate rescans. If circular references are
	 * recorded, this book's marked sheets leave recalcSheets and its cells leave dependencies. The
	 * status is updated when anything was removed or no circular sheet remains.
	 */
	public void prepareRecalcOf(Workbook book) {
		calculating=false;
		savedHead=null;
		this.chainPending=false;
		if (recalcFlagged) {
			Vector<SheetView> sheets = book.getSheetVector();
			Vector<SheetView> tsheets = book.getTableSheetVector();
			if (tsheets != null) {
				Vector<SheetView> all = new Vector<SheetView>();
				all.addAll(sheets);
				all.addAll(tsheets);
				sheets = all;
			}
			for (int n = sheets.size() - 1; n >= 0; n--) {
				SheetView sheet = (SheetView) sheets.get(n);
				if (sheet.isMarked()) {
					this.recalcSheets.remove(sheet);
				}
			}
			boolean changed = false;
			if (this.recalcSheets.isEmpty()) {
				this.recalcFlagged = false;
				changed = true;
			}
			for (int n = this.dependencies.size() - 1; n >= 0; n--) {
				SheetCellRef reference = this.dependencies.get(n);
				if (reference.sheetCell.getWorkbook() == book) {
					this.dependencies.remove(n);
					changed = true;
				}
			}
			if (changed) {
				book.getSsMainControl().updateCalcStatus(false);
			}
		}
	}
	
	/**
	 * Base cell reference with value equality on row and column only. hashCode puts the low 16
	 * bits of row above the low 8 bits of col: row 1, column 2 gives 256 | 2 = 258, and columns
	 * that differ by a multiple of 256 share a hash while equals still tells them apart.
	 */
	public static class CellRef implements Cloneable{
		public int row;
		public int col;
		public boolean absoluteRow;
		public boolean absoluteCol;
		public boolean absoluteSheet;
		
		public CellRef() {
		}
		
		public CellRef(int row, int col) {
			this.row = row;
			this.col = col;
		}
		
		/**
		 * Kind code of the reference: 0 here, 1 to 4 in the subclasses.
		 */
		public int type() {
			return 0;
		}
		
		Sheet sheet() {
			return null;
		}
		
		@Override
		public Object clone() {
			try {
				return super.clone();
			}
			catch(CloneNotSupportedException e) {return null;}
		}
		
		Workbook book() {
			return null;
		}
		
		int bookIndex() {
			return -1;
		}
		
		int sheetIndex() {
			return -1;
		}
		
		@Override
		public boolean equals(Object obj) {
			if(this==obj) {
				return true;
			}
			if(obj instanceof CellRef) {
				CellRef ref=(CellRef)obj;
				if(row==ref.row && col==ref.col) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return (row&65535)<<8 | (col&255);
		}
	}
	
	/**
	 * Cell reference tied to a sheet; equals also requires the same sheet object, and the hash
	 * adds the sheet index from bit 24 up.
	 */
	public static class SheetCellRef extends CellRef {
		Sheet sheetCell;
		
		SheetCellRef(){
			super();
		}
		
		public SheetCellRef(Sheet sheetCell, int row, int col) {
			super(row, col);
			this.sheetCell = sheetCell;
		}
		
		@Override
		public int type() {
			return 1;
		}
		
		@Override
		public Sheet sheet() {
			return this.sheetCell;
		}
		
		@Override
		Workbook book() {
			return sheetCell.getWorkbook();
		}
		
		@Override
		public boolean equals(Object o) {
			if(this==o) {
				return true;
			}
			if(o instanceof CellRef) {
				CellRef ref=(CellRef)o;
				if(row==ref.row && col==ref.col && sheetCell==ref.sheet()) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			int hc=(row&65535)<<8 | (col&255);
			if(sheetCell!=null) {
				hc|=sheetCell.getSheetIndex()<<24;
			}
			return hc;
		}
	}
	
	/**
	 * Rectangle reference; an end row or end column of -1 is replaced by the start, so new
	 * RangeRef(4, 2, -1, -1) covers the single cell at row 4, column 2. equals compares all four
	 * bounds.
	 */
	public static class RangeRef extends CellRef {
		public int endRow;
		public int endCol;
		public boolean absoluteEndRow, absoluteEndCol;
		
		public RangeRef(int startRow, int startCol, int endRow, int endCol) {
			super(startRow,startCol);
			if (endCol == -1) {
				endCol = startCol;
			}
			if (endRow == -1) {
				endRow = startRow;
			}
			this.endRow = endRow;
			this.endCol = endCol;
		}
		
		@Override
		public int type() {
			return 2;
		}
		
		@Override
		public boolean equals(Object o) {
			if(this==o) {
				return true;
			}
			if(o instanceof RangeRef) {
				RangeRef r=(RangeRef)o;
				if(row==r.row && col==r.col && endRow==r.endRow && endCol==r.endCol) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			// row shifted into the top byte, then the low 8 bits of endRow, col and endCol.
			return row<<24 | (endRow&255)<<16 | (col&255)<<8 | endCol&255;
		}
	}
	
	/**
	 * Range tied to a sheet; equals requires the same sheet object, and hashCode and book() need
	 * the sheet to be non-null.
	 */
	public static class SheetRangeRef extends RangeRef {
		Sheet sheet;
		
		public SheetRangeRef(Sheet sheet,
				int row, int col, int endRowIndex, int endColumnIndex) {
			super(row,col,endRowIndex,endColumnIndex);
			this.sheet=sheet;
		}
		
		public int type() {
			return 3;
		}
		
		Sheet sheet() {
			return this.sheet;
		}
		
		Workbook book() {
			return sheet.getWorkbook();
		}
		
		public boolean equals(final Object o) {
			if(this==o) {
				return true;
			}
			if(o instanceof SheetRangeRef) {
				SheetRangeRef r=(SheetRangeRef)o;
				if(sheet==r.sheet && row==r.row && col==r.col && endRow==r.endRow && endCol==r.endCol) {
					return true;
				}
			}
			return false;
		}
		
		public int hashCode() {
			// Sheet index from bit 28, then 7 bits each of row, endRow, col and endCol.
			return sheet.getSheetIndex()<<28 | (row&127)<<21 | (endRow&127)<<14 | (col&127)<<7 | (endCol&127);
		}
	}
	
	/**
	 * Range tied to a workbook plus two extra indices, bookRow and bookCol, returned by bookIndex
	 * and sheetIndex; equals compares the book object and all six numbers.
	 */
	public static class BookRangeRef extends RangeRef {
		Workbook book;
		int bookRow, bookCol;

		public BookRangeRef(Workbook book, final int rowIndex,final int columnIndex, final int startRowIndex, final int startColumnIndex,final int endRowIndex, final int endColumnIndex) {
			super(startRowIndex,startColumnIndex,endRowIndex,endColumnIndex);
			this.book=book;
			bookRow=rowIndex;
			bookCol=columnIndex;
		}
		
		public int type() {
			return 4;
		}
		
		Workbook book() {
			return book;
		}
		
		int bookIndex() {
			return bookRow;
		}
		
		int sheetIndex() {
			return this.bookCol;
		}
		
		public boolean equals(final Object o) {
			if(this==o) {
				return true;
			}
			if(o instanceof BookRangeRef) {
				BookRangeRef r=(BookRangeRef)o;
				if(book==r.book && bookRow==r.bookRow && bookCol==r.bookCol && row==r.row && col==r.col && endRow==r.endRow && endCol==r.endCol) {
					return true;
				}
			}
			return false;
		}
		
		public int hashCode() {
			// 4 bits each of bookRow and bookCol, then 6 bits each of row, endRow, col and endCol.
			return (bookRow&15)<<28| (bookCol&15)<<24 |(row&63)<<18|(endRow&63)<<12|(col&63)<<6|endCol&63;
		}
	}
	
	/**
	 * Range qualified by a kind number that equals also compares; type() returns 4, the same code
	 * as BookRangeRef.
	 */
	public static class IndexedRangeRef extends RangeRef {
		public int kind;
		
		public IndexedRangeRef(int kind,int startRowIndex,int startColumnIndex,int endRowIndex,int endColumnIndex) {
			super(startRowIndex,startColumnIndex,endRowIndex,endColumnIndex);
			this.kind=kind;
		}
		
		public int type() {
			return 4;
		}
		
		public boolean equals(final Object o) {
			if(this==o) {
				return true;
			}
			if(o instanceof IndexedRangeRef) {
				IndexedRangeRef r=(IndexedRangeRef)o;
				if(kind==r.kind && row==r.row && col==r.col && endRow==r.endRow && endCol==r.endCol) {
					return true;
				}
			}
			return false;
		}
		
		public int hashCode() {
			// Low 8 bits of kind from bit 24, then 6 bits each of row, endRow, col and endCol.
			return (kind&255)<<24|(row&63)<<18|(endRow&63)<<12|(col&63)<<6|endCol&63;
		}
	}

	// ---- the names the editors, paste host, mover and formula bar use ----

}
