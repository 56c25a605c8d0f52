/*
 * Copies cell-range settings from a source block of a sheet to a destination block when cells are
 * filled or pasted. There are two kinds of settings: validation runs (handled by extendCells) and
 * range lists of model items (handled by fillCells). For each setting, the code intersects its
 * rectangle with the source block and then either stretches the clipped part over the destination
 * or repeats it once per whole copy of the source. Formula references inside the copied settings
 * are shifted by the same offset as the cells. When the caller asks for it, the destination's
 * prior list is deep-cloned first and returned inside an undo edit; copyShapes combines that edit
 * with a createRange edit for the target.
 */
package emo.ss.model.paste;

import com.android.a.a.ae;
import com.javax.swing.SwingUtilities;

import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.RangeEdits;
import emo.ss.model.MergeRange;
import emo.ss.model.ModelRun;
import emo.ss.model.RangeCollectionHandler;
import emo.ss.model.RangeMatcher;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.data.ExtendedModel;
import emo.ss.model.data.GradientData;
import emo.ss.model.data.ModelItem;
import emo.ss.model.data.ModelList;
import emo.ss.model.undo.ExtendEdit;
import emo.ss1.attr.SheetRangeHelper;

import java.util.Vector;

public class FillUtil {

	/**
	 * Shared mutable switch for the whole class; when false, fillCells acts as if pastKeepFlag
	 * were false, so it never returns an undo edit.
	 */
	static boolean extendEnabled = true;
	/**
	 * Moves the parts of src's validation runs that lie in the region at column spos, row rpos
	 * onto dst, shifted by (dCols - spos, dRows - rpos); the parts outside that region stay on src
	 * as separate runs.
	 */
	static Edit extendCells(SheetView src, SheetView dst, int spos , int rpos,
	int dCols, int dRows, int sCols, int sRows) {
		// When the destination workbook reports unit mode, nothing is copied and no undo edit is
		// produced.
		if (SheetRangeHelper.isUnitEnabled(dst.getWorkbook())) {
            return null;
        }
		Vector runs = src.getValidations();
		Vector extendRuns = dst.getValidations();
		// Deep copy of dst's runs taken before any change, used later as the undo state for dst.
		if (extendRuns != null)
			extendRuns = new Vector((Vector) CellTextUtil.deepClone(extendRuns));
		// Live destination list; appendRegion creates a new Vector when this is null, so only its
		// return value is kept.
		Vector set = dst.getValidations();
		Vector vec1;
		if (runs != null) {
			// Works on a clone so removing and appending runs leaves src's own list untouched
			// until setValidations writes vec1 back.
			vec1 = (Vector) runs.clone();
			// Bounds the loop to the original runs: it drops by one on each removal, and pieces
			// appended after it are never visited again.
			int vecSize = vec1.size();
			Vector srcRegions = new Vector(vecSize);
			int i;
			ae oldRect2, tmp;
			ModelRun run;
			for (i = 0; i < vecSize; i++) {
				run = (ModelRun) vec1.get(i);
				// Unmodified clones of every source run, kept as src's undo state.
				srcRegions.add(run.clone());
				oldRect2 = run.toRectangle();
				// A zero height or width in the intersection means the run lies outside the
				// region.
				tmp = SwingUtilities.computeIntersection(rpos, spos, sRows, sCols, (ae) oldRect2.clone());

				if (tmp.c != 0 && tmp.d != 0) {
					// Across sheets, the clipped clone goes to dst and the run leaves src; i--
					// makes the run that slides into slot i get visited next.
					if (src != dst) {
						vecSize--;
						set = appendRegion(tmp, dCols - spos, dRows - rpos, (ModelRun) run.clone(), set);
						vec1.remove(i);
						i--;
					} else {
						run.setLeft(tmp.b + dCols - spos);
						run.setTop(tmp.a + dRows - rpos);
						run.setColumnCount(tmp.d);
						run.setRowCount(tmp.c);
					}
					// The parts of the run outside the region stay behind as new runs. Each one's
					// validation is shifted by that piece's offset from the original top-left
					// corner, so its references still point at the same cells.
					if (!tmp.equals(oldRect2)) {
						ae[] cutRect = SwingUtilities.computeDifference(oldRect2, tmp);
						int size = cutRect.length;
						for (int j = 0; j < size; j++) {
							vec1.add(new ModelRun(cutRect[j].b, cutRect[j].a, cutRect[j].d, cutRect[j].c,
									RangeEdits.shiftValidation((RangeMatcher) run.getValidation().clone(),
											cutRect[j].b - oldRect2.b, cutRect[j].a - oldRect2.a)));
						}
					}
					RangeMatcher matcher = run.getValidation();
					RangeEdits.shiftValidation(matcher, tmp.b - oldRect2.b, tmp.a - oldRect2.a);
				}
			}

            src.setValidations(vec1); // choice: the runs were read with getValidations above; setValidations writes them back

			if (src != dst) {
				dst.setValidations(set); // choice: set started as dst.getValidations(); setValidations writes it back
				// Undo for a cross-sheet move must restore both sheets, so it bundles dst's prior
				// runs with src's prior runs.
				CompoundEdit comp = new CompoundEdit();
				if (extendRuns == null)
					extendRuns = new Vector();
				comp.addEdit(new ExtendEdit.ValidationEdit(dst, extendRuns, 0));
				comp.addEdit(new ExtendEdit.ValidationEdit(src, srcRegions, 0));
				comp.end();
				return comp;
			} else {
				return new ExtendEdit.ValidationEdit(src, srcRegions, 0);
			}
		}
		return null;
	}

	/**
	 * Convenience form that always asks for the undo edit (mergeFilter true).
	 */
	static Edit extendCells(SheetView src, SheetView dst, int srow, int scol, int sRows, int sCols, int drow, int dcol,
	int dRows, int dCols, boolean vsDirection){
		return extendCells(src,dst,srow, scol, sRows, sCols, drow, dcol, dRows, dCols, vsDirection, true);
	}

	/**
	 * @param src 源sheet
	 * @param dst 目标sheet
	 * @param srow 源行位置
	 * @param scol 源列位置
	 * @param sRows 源行数
	 * @param sCols 源列数
	 * @param drow 目标开始行
	 * @param dcol 目标开始列
	 * @param dRows 目标行数
	 * @param dCols 目标列数
	 * @param vsDirection 方向
	 * @param mergeFilter 为true时保存目标原有数据并返回撤销编辑
	 * @return 撤销编辑，可能为null
	 */
static Edit extendCells(SheetView src, SheetView dst, int srow, int scol, int sRows, int sCols, int drow, int dcol,
		int dRows, int dCols, boolean vsDirection, boolean mergeFilter) {
	if (SheetRangeHelper.isUnitEnabled(dst.getWorkbook())) {
        return null;
    }
	if (src == null) {
		return null;
	}
	// Unlike the first form, this one only reads the source runs; copies go to dst through
	// addConditionalRule.
	Vector runs = src.getValidations();
	Vector set1 = null;
	if (mergeFilter) {
		set1 = dst.getValidations();
		if (set1 != null)
			set1 = new Vector((Vector) CellTextUtil.deepClone(set1));
	}
	int cCopy, rCopy;
	// Whole copies of the source that fit in the target, with axes crossed when vsDirection is
	// true. Example: a source of 2 rows by 3 columns and a target of 6 rows by 4 columns without
	// transposing gives cCopy 3 and rCopy 1. A target smaller than the source gives 0, and the
	// copy loops then do nothing.
	if (vsDirection) {
		cCopy = dRows / sCols;
		rCopy = dCols / sRows;
	} else {
		cCopy = dRows / sRows;
		rCopy = dCols / sCols;
	}
	if (runs != null) {

		Workbook srcBook = src.getWorkbook(), dstBook = dst.getWorkbook();

		int vecSize = runs.size();
		int i, tmpV;

		ModelRun run;
		ae oldRect2, tmp;
		for (i = 0; i < vecSize; i++) {
			run = (ModelRun) runs.get(i);
			oldRect2 = run.toRectangle();
			tmp = SwingUtilities.computeIntersection(scol, srow, sCols, sRows, (ae) oldRect2.clone());

			if (tmp.c == 0 || tmp.d == 0) {
				continue;
			}

			RangeMatcher matcher;

			// Runs that only partly cover the source, or any run when there is a single copy, are
			// repeated per copy. A run covering the whole source is handled in the else branch.
			if (cCopy == 1 && rCopy == 1 || oldRect2.a > scol || oldRect2.b > srow
					|| oldRect2.a + oldRect2.c < scol + sCols || oldRect2.b + oldRect2.d < srow + sRows) {
				// The run spans all source columns, so one entry stretched to dCols replaces the
				// column repeats. rCopy is a method variable, so it stays 1 for every later run.
				if (rCopy != 1 && oldRect2.a <= scol && (oldRect2.a + oldRect2.c >= scol + sCols)) {
					tmp.c = dCols;
					rCopy = 1;
				} else if (cCopy == 1 || oldRect2.b > srow || oldRect2.b + oldRect2.d < srow + sRows) {
					// When the axes are transposed, the clipped width and height trade places.
					if (vsDirection) {
						tmpV = tmp.c;
						tmp.c = tmp.d;
						tmp.d = tmpV;
					}
				} else {
					// The run spans all source rows, so it is stretched to dRows once; cCopy stays
					// 1 for later runs.
					tmp.d = dRows;
					cCopy = 1;
				}
			} else {
				// The run covers the whole source, so a single entry spanning the whole target is
				// enough.
				tmp.c = dCols;
				tmp.d = dRows;
				rCopy = 1;
				cCopy = 1;
			}
			for (int j = 0; j < cCopy; j++) {
				for (int k = 0; k < rCopy; k++) {

					int diffr = 0;
					int diffc = 0;
					// Row (diffc) and column (diffr) offset of copy j,k. Example without
					// transposing: srow 2, sRows 3, drow 10, j 1 gives diffc = 10 + 3 - 2 = 11, so
					// a run at row 2 lands at row 13.
					if (vsDirection) {
						diffc = drow + j * sCols + tmp.a - scol - tmp.b;
						diffr = dcol + k * sRows + tmp.b - srow - tmp.a;
					} else {
						diffc = drow + j * sRows - srow;
						diffr = dcol + k * sCols - scol;
					}

					// Each copy gets its own cloned matcher, so the source run and the earlier
					// copies are not altered.
					matcher = ((ModelRun) run.clone()).getValidation();
					// Formula bounds are rewritten from the source book and sheet to the
					// destination, shifted by the copy's offset from the run's top-left corner.
					Object rt = matcher.getMinimum();
					if (rt instanceof ValueWrapper)
						matcher.setMinimum(FormulaUtil.adjustFormulaTokens(dstBook, srcBook, (ValueWrapper) rt, dst,
								src, oldRect2.b, oldRect2.a, diffc + tmp.b - oldRect2.b, diffr + tmp.a - oldRect2.a, true));
					rt = matcher.getMaximum();
					if (rt instanceof ValueWrapper)
						matcher.setMaximum(FormulaUtil.adjustFormulaTokens(dstBook, srcBook, (ValueWrapper) rt, dst,
								src, oldRect2.b, oldRect2.a, diffc + tmp.b - oldRect2.b, diffr + tmp.a - oldRect2.a, true));
					// Both branches add the same rule; mergeFilter only decides whether an undo
					// edit is returned.
					if (mergeFilter) {
						((emo.book.model.Sheet) dst).addConditionalRule(tmp.b + diffc, tmp.a + diffr, 
								tmp.d, tmp.c, matcher);
					}else{
						((emo.book.model.Sheet)dst).addConditionalRule(tmp.b+ diffc, tmp.a+ diffr,tmp.d, tmp.c, matcher); // choice: the plain merge is the first-commit LayoutSettings.addConditionalRuleWithUndo(..., false): the same merge of the run into the rules, its undo edit left unused here
					}
				}
			}
		}

		if (mergeFilter) {
			if (set1 == null)
				set1 = new Vector();
			// The undo edit restores dst's runs to the snapshot taken before any rule was added.
			return new ExtendEdit.ValidationEdit(dst, set1, 0);
		}
	}
	return null;
}
	/**
	 * 将源区域的设置复制到目标区域
	 * @param src 源单元格区域
	 * @param dst 目标单元格区域
	 * @param vsDirection true表示行列互换
	 * @return 撤销编辑
	 */
	public static Edit copyShapes(CellObject src, CellObject dst, boolean vsDirection) {
		// Collects the target's createRange edit, when one is needed, and the validation edit into
		// one undoable step.
		CompoundEdit fedit = new CompoundEdit();
		Edit cedit;
		SheetView dstSheet = dst.getSheet();

		// Equal book and sheet ids mean the same sheet; then the target range is
		// recorded for undo only when it does not overlap the source, because an overlapping move
		// is undone by the extend edit itself.
		boolean fromSelfSheet = (src.getBookId() == dst.getBookId() && src.getSheetId() == dst.getSheetId()); // choice: read as same book and sheet (the RangeFiller twin compares getBookId and getSheetId)
		CellRange dstRegion = (CellRange) dst; // choice: CellRegion is this package's CellRange (the CellObject with startRow/rowCount fields)
		// Rectangle used only for the overlap test below, built in the same row, column, rows,
		// columns order as the intersects arguments.
		ae dstRect = new ae(dstRegion.startRow,dstRegion.startColumn,dstRegion.rowCount,dstRegion.columnCount);
		if(fromSelfSheet){
			CellRange srcRegion = (CellRange) src;
			if(!dstRect.intersects(srcRegion.startRow,srcRegion.startColumn,srcRegion.rowCount,srcRegion.columnCount)){
				// The end coordinates are inclusive: start 4 with count 3 gives end 6.
				cedit = dstSheet.createRange(dstRegion.startRow, dstRegion.startColumn, dstRegion.startRow + dstRegion.rowCount - 1, dstRegion.startColumn + dstRegion.columnCount - 1);
				fedit.addEdit(cedit);
			}
		}else{
			cedit = dstSheet.createRange(dstRegion.startRow, dstRegion.startColumn, dstRegion.startRow + dstRegion.rowCount - 1, dstRegion.startColumn + dstRegion.columnCount - 1);
			fedit.addEdit(cedit);
		}

		SheetView srcSheet = src.getSheet();
		CellRange srcRegion = (CellRange) src;
		// Runs the undo-producing form, so the destination's prior validations are captured.
		cedit = FillUtil.extendCells(srcSheet, dstSheet, srcRegion.startRow, srcRegion.startColumn, srcRegion.rowCount, srcRegion.columnCount,
				dstRegion.startRow, dstRegion.startColumn, dstRegion.rowCount, dstRegion.columnCount,vsDirection);
		fedit.addEdit(cedit);
		fedit.end();
		return fedit;
	}

	/**
	 * Repositions item to rect shifted by x columns and y rows and appends it. A null output is
	 * replaced by a new Vector, so callers must keep the returned list.
	 */
	static Vector appendRegion(ae rect, int x, int y, ModelRun item, Vector output) {
		if (output == null)
			output = new Vector();

		item.setLeft(rect.b + x);
		item.setTop(rect.a + y);
		item.setColumnCount(rect.d);
		item.setRowCount(rect.c);
		output.add(item);
		return output;
	}

	/**
	 * Convenience form that always asks to keep the prior destination state for undo.
	 */
	static Edit fillCells(SheetView src, SheetView dst, int srow, int scol, int sRows, int sCols, int drow, int dcol,
			int dRows, int dCols, boolean bool){
		return fillCells(src,dst,srow, scol, sRows, sCols, drow, dcol, dRows, dCols, bool, true);
	}

	static Edit fillCells(SheetView src, SheetView dst, int srow, int scol, int sRows, int sCols, int drow, int dcol,
			int dRows, int dCols, boolean bool, boolean pastKeepFlag) {
		pastKeepFlag = pastKeepFlag && extendEnabled;

		if (SheetRangeHelper.isUnitEnabled(dst.getWorkbook())) {
            return null;
        }

		if (src == null) {
			return null;
		}

		// Source range lists; each entry has rectangles plus a list of model items.
		Vector set = src.getMergedRanges();
		Vector set1 = null;
		if (pastKeepFlag) {
			// Deep copy of dst's range lists, taken only when an undo edit will be returned.
			set1 = dst.getMergedRanges();
			if (set1 != null)
				set1 = (Vector) CellTextUtil.deepClone(set1);
		}
		int cCopy, rCopy;

		// Whole copies that fit, as in extendCells, except that here a result of 0 is raised to 1.
		// A 2-row target from a 3-row source gives 0, which becomes 1.
		if (bool) {
			cCopy = dRows / sCols;
		} else {
			cCopy = dRows / sRows;
		}

		if (cCopy <= 0)
			cCopy = 1;

		if (bool) {
			rCopy = dCols / sRows;
		} else {
			rCopy = dCols / sCols;
		}

		if (rCopy <= 0) {
			rCopy = 1;
		}


		if (set != null) {

			Workbook srcBook = src.getWorkbook(), dstBook = dst.getWorkbook();

			boolean srcAndDstSameBook = srcBook == dstBook;

			int vecSize = set.size();
			int i, tmpV;

			Vector output = new Vector();
			MergeRange mr;
			int k, r;
			ae oldRect2, tmp;
			int localcCopy;

			Object o;
			// Each copied item's sort order is raised by the destination's current maximum
			// priority, so it does not share values with existing items.
			int sortIndexPlus = ConditionalFormatter.getMaxPriority(dst);
            app.doors.CellRange[] rs;

			for (i = 0; i < vecSize; i++) {
				mr = (MergeRange) set.get(i);
				// The row-copy count is reset for each range list, but an rCopy set to 1 carries
				// over to all later lists.
				localcCopy = cCopy;
				rs = mr.getRects();
				for(int rsMax = 0; rsMax < rs.length; rsMax++) {
            	    // In this rectangle, field a is the column, b the row, c the column count and
            	    // d the row count.
            	    oldRect2 = new ae(rs[rsMax].c0(), rs[rsMax].r0(),
            			                  rs[rsMax].getColumnCount(), rs[rsMax].getRowCount());
        			tmp = SwingUtilities.computeIntersection(scol, srow, sCols, sRows, (ae) oldRect2.clone());
        			if (tmp.c == 0 || tmp.d == 0) {
        				continue;
        			}
                if (localcCopy == 1 && rCopy == 1 || oldRect2.a > scol || oldRect2.b > srow
						|| oldRect2.a + oldRect2.c < scol + sCols || oldRect2.b + oldRect2.d < srow + sRows) {
					// When the rectangle does not span every source column, or there is a single
					// column copy, the rows are examined; otherwise the rectangle is stretched to
					// dCols once.
					if (rCopy == 1 || oldRect2.a > scol || oldRect2.a + oldRect2.c < scol + sCols) {
						if (localcCopy != 1 && oldRect2.b <= srow && (oldRect2.b + oldRect2.d >= srow + sRows)) {
							tmp.d = dRows;
							localcCopy = 1;
						} else if (bool) {
							tmpV = tmp.c;
							tmp.c = tmp.d;
							tmp.d = tmpV;
						}
					} else {
						tmp.c = dCols;
						rCopy = 1;
					}
				} else { // 若同时覆盖了行列 直接填充到目标区域的大小
					// When the rectangle covers the whole source, it fills the target size at
					// once.
					tmp.c = dCols;
					tmp.d = dRows;
					localcCopy = 1;
					rCopy = 1;
				}

				// Clips the stretched or swapped size so it never exceeds the target block.
				tmp.c = tmp.c>dCols?dCols:tmp.c;
				tmp.d = tmp.d>dRows?dRows:tmp.d;

				for (k = 0; k < localcCopy; k++) {
					for (r = 0; r < rCopy; r++) {

						int diffc = 0;
						int diffr = 0;
						if (!bool) {
							diffc = drow + k * sRows - srow;
							diffr = dcol + r * sCols - scol;
						} else {
							diffc = drow + k * sCols + tmp.a - scol - tmp.b;
							diffr = dcol + r * sRows + tmp.b - srow - tmp.a;
						}

						// Each copy clones the item list so shifts and index changes do not reach
						// the source.
						ModelList item = (ModelList) mr.getData().clone();

						ModelItem[] it = (ModelItem[]) item.getModels();
						if (it != null) {
							// Shifts every formula-valued field by the copy's offset from the
							// rectangle's top-left corner: start and end colors, a gradient's
							// value, or extended slots 2 and 3.
							for (int nn = it.length - 1; nn >= 0; nn--) {
								o = it[nn].getStartColor();
								if (o instanceof ValueWrapper)
									it[nn].setStartColor(
											FormulaUtil.shiftFormulaTokens((ValueWrapper) o, diffc + tmp.b - oldRect2.b,
													diffr + tmp.a - oldRect2.a, dst, oldRect2.b, oldRect2.a, false, true));
								o = it[nn].getEndColor();
								if (o instanceof ValueWrapper)
									it[nn].setEndColor(
											FormulaUtil.shiftFormulaTokens((ValueWrapper) o, diffc + tmp.b - oldRect2.b,
													diffr + tmp.a - oldRect2.a, dst, oldRect2.b, oldRect2.a, false, true));

								if (it[nn] instanceof GradientData) {
									o = ((GradientData) it[nn]).getValue();
									if (o instanceof ValueWrapper)
										((GradientData) it[nn]).setValue(FormulaUtil.shiftFormulaTokens(
												(ValueWrapper) o, diffc + tmp.b - oldRect2.b, diffr + tmp.a - oldRect2.a,
												dst, oldRect2.b, oldRect2.a, false, true));
								}
								else if (it[nn] instanceof ExtendedModel) {
									ExtendedModel ext = (ExtendedModel)it[nn];
									o = ext.getSlotValue(2);
									if (o instanceof ValueWrapper)
										ext.setSlot(2, FormulaUtil.shiftFormulaTokens((ValueWrapper)o,
												diffc + tmp.b - oldRect2.b, diffr + tmp.a - oldRect2.a, dst,
												oldRect2.b, oldRect2.a, false, true));

									o = ext.getSlotValue(3);
									if (o instanceof ValueWrapper)
										ext.setSlot(3, FormulaUtil.shiftFormulaTokens((ValueWrapper)o,
												diffc + tmp.b - oldRect2.b, diffr + tmp.a - oldRect2.a, dst,
												oldRect2.b, oldRect2.a, false, true));
								}

								// Items from another workbook get their attribute index merged
								// into the destination's shared attribute library.
								if (!srcAndDstSameBook) {
									int sharedIndex = AttributeTable.mergeAtWithDefault(srcBook.getSharedAttrLib(),
											dstBook.getSharedAttrLib(), 0x10000000 | 28, it[nn].getIndex(), 0);
									it[nn].setIndex(sharedIndex);
								}

								it[nn].setSortOrder(it[nn].getSortOrder() + sortIndexPlus);
							}
							// A copy that falls inside the original rectangles is skipped so the
							// range is not duplicated.
							if (!CellClipboard.containsRange(tmp.b + diffc, tmp.a + diffr,
									tmp.b + diffc + tmp.d - 1, tmp.a + diffr +tmp.c -1, rs)){
								output.add(new MergeRange(tmp.b + diffc, tmp.a + diffr, tmp.d, tmp.c, item));
							}
						}
					}
				}
				}
			}
			// The collected ranges go to the handler in function slot 4, creating one if absent;
			// the returned edit uses kind 1 and restores the snapshot.
			if (pastKeepFlag) {
				RangeCollectionHandler rch = (RangeCollectionHandler) dst
						.findFunctionItem(4);
				if (rch == null)
					rch = new RangeCollectionHandler(dst);
				rch.addRanges(output);
				if (set1 == null)
					set1 = new Vector();
				return new ExtendEdit.ValidationEdit(dst, set1, 1);
			} else {
				// Without an undo edit, the ranges are added when isRangeContained reports them
				// contained in the source lists, and appended otherwise.
				boolean contain = CellClipboard.isRangeContained(set, output);
            	RangeCollectionHandler rch = (RangeCollectionHandler) dst
							.findFunctionItem(4);
				if (contain) {
					if (rch == null)
						rch = new RangeCollectionHandler(dst);
					rch.addRanges(output);
				} else {
					if (rch == null)
						rch = new RangeCollectionHandler(dst);
					rch.appendRanges(output);
				}
			}
		}
		return null;
	}
}
