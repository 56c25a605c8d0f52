/*
 * Finds and recalculates formula cells that depend on given cells or sheets across the open
 * workbooks. findReferences scans the formula cells of a book, or of one sheet, and of books that
 * link to it. It expands each formula's tokens through collectFormulaTokens and records a
 * CellReference for each cell whose tokens point into a target rectangle. recalcReferencing and
 * recalcPairs drive recalcSheetFormulas, which walks the formula cells of a sheet, asks
 * FormulaUtil whether their tokens refer to the changed sheets, and updates those cells through
 * FormulaRecalc. Shared and range formulas are handled once per group by comparing a per-cell
 * recalculated mark against a per-sheet flag that is toggled after each pass.
 */
package emo.ss.model;

import emo.book.model.CellAttribute;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.style.CellSpan;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula.ref.CellReference;
import emo.ss.formula.token.Token;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.data.FormulaRegion;
import emo.sheet.SheetTransfer;
import emo.ss1.sparse.CellIterator;

import java.util.Vector;

public final class FormulaDependency {

	/**
	 * Returns each workbook of a visible binder for which isRefTo reports a reference to at least
	 * one of the listed sheets of paramWorkbook. Binders without a workbook are skipped, and the
	 * break after a hit adds a workbook only once.
	 */
	public static Vector<Workbook> findReferencingSheets(Workbook paramWorkbook, int[] paramArrayOfInt) {
		Vector<Workbook> localVector = new Vector<>();
		Vector<DoorsDocument> localVector2 = DocumentRegistry.getVisibleBinders();
		for (int i = localVector2.size() - 1; i >= 0; i--) {
			Workbook localWorkbook = localVector2.get(i).getWorkBook();
			if (localWorkbook != null) {
				for (int j = paramArrayOfInt.length - 1; j >= 0; j--) {
					if (localWorkbook.isRefTo(paramWorkbook, paramWorkbook.getSheet(paramArrayOfInt[j]))) {
						localVector.add(localWorkbook);
						break;
					}
				}
			}
		}
		return localVector;
	}

	/**
	 * Returns the cells whose formulas point into the given rectangle of the given sheet of the
	 * named book. localVector2 is one scratch list reused for every cell's tokens.
	 */
	public static Vector<CellReference> findReferences(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
		Vector<CellReference> localVector = new Vector<>();
		Vector<Object> localVector2 = new Vector<>();

		Workbook localWorkbook1 = DocumentRegistry.findBinder(paramString).getWorkBook();
		SheetView localSheetView = localWorkbook1.getSheet(paramInt1);
		CellRange localCellRange = new CellRange(paramInt2, paramInt3, paramInt4, paramInt5);

		Workbook localWorkbook2;
		Vector<SheetView> localObject1;
		Vector<SheetView> localObject2;
		// With a sheet id of 100000 or more only that sheet is scanned; otherwise every sheet of
		// the book is scanned, then the sheets of the books SheetTransfer reports as referencing
		// it.
		if (paramInt1 >= 100000) {
			collectCellReferences(localSheetView, paramString, paramInt1, localCellRange, true, localVector, localVector2);
		} else {
			localObject1 = localWorkbook1.getSheetVector();
			for (int i = localObject1.size() - 1; i >= 0; i--) {
				collectCellReferences(localObject1.get(i), paramString, paramInt1, localCellRange, true, localVector, localVector2);
			}
			Workbook[] arrayOfWorkbook = SheetTransfer.findReferencingBooks(localWorkbook1, localSheetView);
			// A null result ends the search with only the hits from the book itself.
			if (arrayOfWorkbook == null) {
				return localVector;
			}
			for (int j = 0; j < arrayOfWorkbook.length; j++) {
				localWorkbook2 = arrayOfWorkbook[j];
				if (localWorkbook2 != null) {
					localObject2 = localWorkbook2.getSheetVector();
					for (int k = localObject2.size() - 1; k >= 0; k--) {
						// Passing false labels matches with the scanned book's name instead of the
						// target name, and uses the stricter span test.
						collectCellReferences(localObject2.get(k), paramString, paramInt1, localCellRange, false, localVector, localVector2);
					}
				}
			}
		}
		return localVector;
	}

	/**
	 * Adds at most one CellReference per matching formula cell, built from s, the sheet id and the
	 * cell's row and column, because the token loop breaks on the first hit. Non-formula values
	 * and formula type 3 are ignored.
	 */
	private static void collectCellReferences(SheetView paramSheetView, String paramString1, int paramInt1, CellRange paramCellRange, boolean paramBoolean,
			Vector<CellReference> paramVector, Vector<Object> paramVector2) {
		Workbook localWorkbook = paramSheetView.getWorkbook();
		String s = paramBoolean ? paramString1 : localWorkbook.getBookName();
		int i = paramSheetView.getSheetId();
		int j = 0;
		CellAttribute localCellItem = null;
		CellIterator<CellAttribute> localCellIterator = paramSheetView.getForwardCells();
		while (localCellIterator.hasNext()) {
			localCellItem = localCellIterator.next();
			Object localObject = localCellItem.getCellValue();
			if ((localObject instanceof ValueWrapper)) {
				ValueWrapper localCellFormula = (ValueWrapper) localObject;
				if (localCellFormula.getFormulaType() != 3) {
					j = localCellIterator.currentRowIndex();
					int k = localCellIterator.currentColIndex();
					if (localCellFormula.getFormulaType() == 2) {
						// only the top-left cell of the range is examined
						CellRange localCellRange = SheetRangeHelper.getRange(paramSheetView, localCellFormula.getIndex());
						int m = localCellRange.getStartRow();
						int n = localCellRange.getStartColumn();
						// Every other cell of the range moves on to the next cell, so a range
						// formula yields a single reference.
						if ((j != m) || (k != n)) {
							continue;
						}
					}
					// Cleared before reuse so that tokens left from the previous cell cannot match
					// here.
					paramVector2.clear();
					collectFormulaTokens(localWorkbook, paramSheetView, j, k, localCellFormula, paramVector2);

					int m = 0;
					for (int n = paramVector2.size() - 1; n >= 0; n--) {
						localObject = paramVector2.get(n);
						if ((localObject instanceof CellReference)) {
							CellReference localCellRef = (CellReference) localObject;
							// A plain reference matches when its sheet id equals the target, its
							// cell lies inside the rectangle, and its book name equals the target
							// name.
							if ((localCellRef.sheet == paramInt1) && (paramCellRange.contains(localCellRef.row, localCellRef.column)) && (localCellRef.bookName.equals(paramString1))) {
								m = 1;
								break;
							}
						} else {
							// Every collected entry that is not a CellReference is treated as a
							// CellSpan, which must also carry the target book name.
							CellSpan localCellSpan = (CellSpan) localObject;
							if ((paramCellRange.overlap(localCellSpan.endRow, localCellSpan.sheetIndex, localCellSpan.endCol, localCellSpan.spanType)) && (localCellSpan.name.equals(paramString1))) {
								// Within the target book, a span matches when the target sheet's
								// position lies between the positions of the sheets held in
								// startRow and startCol. A failed check goes on to the next token.
								if (paramBoolean) {
									Workbook localWorkbook3 = DocumentRegistry.findBinder(localCellSpan.name).getWorkBook();
									if (!isSheetInRange(localWorkbook3, localCellSpan.startRow, localCellSpan.startCol, paramInt1)) {
										continue;
									}
									m = 1;
									break;
								}
								// For another book, the span must hold the target sheet in both
								// startRow and startCol, so it covers that single sheet.
								if ((localCellSpan.startRow == paramInt1) && (localCellSpan.startRow == localCellSpan.startCol)) {
									m = 1;
									break;
								}
							}
						}
					}
					if (m != 0) {
						paramVector.add(new CellReference(s, i, j, k));
					}
				}
			}
		}
	}

	/**
	 * Feeds one formula cell's tokens into paramVector through FormulaUtil.collectCellSpans. A
	 * shared formula (type 1) takes its entry from the sheet's shared-formula table by index and
	 * is offset by the cell position minus getWidth and getHeight. For example, row 10 with a
	 * getWidth of 4 gives a row offset of 6. Any other type passes its own tokens with zero
	 * offsets.
	 */
	public static void collectFormulaTokens(Workbook paramWorkbook, SheetView paramSheetView, int paramInt1, int paramInt2, ValueWrapper paramCellFormula,
			Vector<Object> paramVector) {
		if (paramCellFormula.getFormulaType() == 1) {
			ObjectProperties localCellShape = paramSheetView.getSharedFormulas()[paramCellFormula.getIndex()];

			FormulaUtil.collectCellSpans(paramVector, localCellShape.getShape().getTokenArray(), true, paramInt1 - localCellShape.getWidth(), paramInt2 - localCellShape.getHeight(),
					paramWorkbook, paramSheetView);
		} else {
			FormulaUtil.collectCellSpans(paramVector, paramCellFormula.getTokenArray(), true, 0, 0, paramWorkbook, paramSheetView);
		}
	}

	/**
	 * Recalculates formula cells of paramWorkbook1 that refer to the sheets at positions
	 * paramArrayOfInt2 of paramWorkbook2. Unless paramBoolean1 is set, sheets of paramWorkbook2
	 * listed in paramArrayOfInt1 are skipped. When it is set, short-circuiting means
	 * paramArrayOfInt1 is never read, which is why recalcPairs can pass null.
	 */
	private static void recalcSheetFormulas(Workbook paramWorkbook1, Workbook paramWorkbook2, int[] paramArrayOfInt1, int[] paramArrayOfInt2, boolean paramBoolean1) {
		Vector<SheetView> localVector = paramWorkbook1.getSheetVector();
		for (int i = localVector.size() - 1; i >= 0; i--) {
			SheetView localSheetView = localVector.get(i);
			if ((paramBoolean1) || (!isInSheets(paramWorkbook2, paramArrayOfInt1, localSheetView))) {
				// bool1 is this pass's marker. A formula is processed only while its mark equals
				// bool1, and applyRecalc sets the mark to !bool1, so the other cells of a group
				// already handled are skipped later in the same pass.
				boolean bool1 = localSheetView.getCalcVersion();
				int j = localSheetView.getRowCount();
				int n = 0;
				for (int i1 = 0; i1 < j; i1++) {
					int i2 = localSheetView.getColumnCount(i1);
					for (int i3 = 0; i3 < i2; i3++) {
						Object localObject = localSheetView.getCellValue(i1, i3);
						if ((localObject instanceof ValueWrapper)) {
							ValueWrapper localCellFormula = (ValueWrapper) localObject;
							int formulaType = localCellFormula.getFormulaType();
							if (formulaType != 3) {
								// skip formulas already handled in this pass
								if (localCellFormula.hasRecalculated() ^ bool1) {
									continue;
								}
								Token[] arrayOfToken;
								FormulaRegion localCellShape;
								int k;
								if (formulaType == 1) {
									k = localCellFormula.getIndex();
									localCellShape = (FormulaRegion) localSheetView.getSharedFormulas()[k];

									arrayOfToken = localCellShape.getShape().getTokenArray();
								} else {
									arrayOfToken = localCellFormula.getTokenArray();
									localCellShape = null;
									k = 0;
								}
								// bool2 is computed once from the group's tokens and then applied
								// to every cell of the group.
								boolean bool2 = FormulaUtil.referencesRange(paramWorkbook1, localSheetView, arrayOfToken, paramWorkbook2, paramArrayOfInt2, paramBoolean1);

								// A shared formula updates every cell in its region's bounds that
								// uses the same shared index; other formulas inside those bounds
								// are left alone.
								if (formulaType == 1) {
									int m1 = localCellShape.startRow;
									int i4 = localCellShape.endRow;
									int i5 = localCellShape.startCol;
									int i6 = localCellShape.endCol;
									for (int m = m1; m <= i4; m++)
										for (int i7 = i5; i7 <= i6; i7++) {
											Object localObject1 = localSheetView.getCellValue(m, i7);
											if ((localObject1 instanceof ValueWrapper)) {
												ValueWrapper localObject2 = (ValueWrapper) localObject1;
												if ((localObject2.getFormulaType() == 1) && (localObject2.getIndex() == k)) {
													applyRecalc((emo.ss1.SheetView) localSheetView, m, i7, localObject2, !bool1, bool2);
												}
											}
										}
								} else if (formulaType == 2) {
									CellRange localCellRange = SheetRangeHelper.getRange(localSheetView, localCellFormula.getIndex());
									if (localCellRange != null) {
										int m1 = localCellRange.getStartRow();
										int i4 = localCellRange.getEndRow();
										int i5 = localCellRange.getStartColumn();
										int i6 = localCellRange.getEndColumn();
										for (int m = m1; m <= i4; m++)
											for (int i7 = i5; i7 <= i6; i7++) {
												Object localObject1 = localSheetView.getCellValue(m, i7);
												if ((localObject1 instanceof ValueWrapper)) {
													applyRecalc((emo.ss1.SheetView) localSheetView, m, i7, (ValueWrapper) localObject1, !bool1, bool2);
												}
											}
									}
								} else {
									applyRecalc((emo.ss1.SheetView) localSheetView, i1, i3, localCellFormula, !bool1, bool2);
								}
								if (bool2) {
									n = 1;
								}
							}
						}
					}
				}
				// Flipping the sheet flag makes the marks just set to !bool1 equal to the next
				// pass's marker, so no per-cell reset is needed.
				localSheetView.setCalculating(bool1); // choice: the flag getCalcVersion reads is !calculating, so it flips to !bool1
				// n is 1 when at least one formula in the sheet referred to the changed sheets.
				if (n != 0) {
					localSheetView.setDirty(true);
				}
			}
		}
	}

	// the array holds pairs of a workbook and its sheet indexes
	public static void recalcPairs(Workbook paramWorkbook, Object[] paramArrayOfObject) {
		// Expects an even length. Entry j is the workbook to scan, and entry j+1 is the int[]
		// passed as positions of paramWorkbook's sheets, each run with every sheet included. A
		// null array does nothing.
		if (paramArrayOfObject == null) {
			return;
		}
		int i = paramArrayOfObject.length;
		for (int j = 0; j < i; j += 2) {
			recalcSheetFormulas((Workbook) paramArrayOfObject[j], paramWorkbook, null, (int[]) paramArrayOfObject[(j + 1)], true);
		}
	}

	/**
	 * Always sets the mark, so the cell counts as handled in this pass, but recomputes the value
	 * through FormulaRecalc.updateCell only when the formula refers to the changed sheets.
	 */
	private static void applyRecalc(emo.ss1.SheetView paramSheetView, int paramInt1, int paramInt2, ValueWrapper paramCellFormula, boolean paramBoolean1, boolean paramBoolean2) {
		paramCellFormula.setRecalculated(paramBoolean1);

		if (paramBoolean2) {
			FormulaRecalc.updateCell(paramSheetView, paramInt1, paramInt2, paramCellFormula);
		}
	}

	/**
	 * Converts three sheet ids to positions and reports whether the third lies between the first
	 * two inclusive. For example, positions 1, 4 and 3 give true, while 1, 4 and 5 give false; a
	 * first position above the second always gives false.
	 */
	private static boolean isSheetInRange(Workbook paramWorkbook, int paramInt1, int paramInt2, int paramInt3) {
		int i = paramWorkbook.getSheetIndex(paramInt1);
		int j = paramWorkbook.getSheetIndex(paramInt2);
		int k = paramWorkbook.getSheetIndex(paramInt3);
		return (i <= k) && (k <= j);
	}

	/**
	 * Used by recalcSheetFormulas with the values given to recalcReferencing, to leave out sheets
	 * that were themselves changed.
	 */
	public static boolean isInSheets(Workbook paramWorkbook, int[] paramArrayOfInt, SheetView paramSheetView) {
		if (paramSheetView.getWorkbook() != paramWorkbook) {
			return false;
		}
		// Only the sheet's sheetIndex is compared with the listed values; sheets from another
		// workbook never match.
		int i = ((emo.ss1.SheetView) paramSheetView).sheetIndex; // the id setSheetIndex keeps (one field with sheetIndex3 by the pieces' slots)
		for (int j = paramArrayOfInt.length - 1; j >= 0; j--) {
			if (i == paramArrayOfInt[j]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recalculates formulas in every workbook that refers to the listed sheets of paramWorkbook.
	 * arrayOfInt[j] holds the position of the sheet at paramArrayOfInt[j], in the same order.
	 */
	public static void recalcReferencing(Workbook paramWorkbook, int[] paramArrayOfInt) {
		int i = paramArrayOfInt.length;
		int[] arrayOfInt = new int[i];
		for (int j = i - 1; j >= 0; j--) {
			arrayOfInt[j] = paramWorkbook.getSheetIndex(paramArrayOfInt[j]);
		}

		Vector<Workbook> localVector = findReferencingSheets(paramWorkbook, paramArrayOfInt);

		// Passing false keeps the listed sheets from being scanned when paramWorkbook is itself
		// among the referencing books.
		for (int j = localVector.size() - 1; j >= 0; j--)
			recalcSheetFormulas(localVector.get(j), paramWorkbook, paramArrayOfInt, arrayOfInt, false);
	}
}
