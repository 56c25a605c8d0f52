package emo.ss.model.pivot2;

import app.doors.CellArea;
import emo.book.model.CellAttribute;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.object.FormulaCommonError;
import emo.main.MainApp;
import emo.resource.option.FormulaStrings;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.ss.model.h.render.DefaultSettings;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.Vector;
import emo.book.model.FilterBase;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.doors.undo.CompoundEdit;
import emo.sheet.StyleAttrCache;
import emo.sheet.StyledCell;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RowHeightCalc;
import emo.style.PictureObject;
import emo.book.model.PivotCell;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import com.android.a.a.g;
import emo.ss.model.named.NamedRangeManager;
import emo.system.MessageDialog;
import java.util.ArrayList;
import emo.book.model.TableCursor;
import emo.ss.filter2.TableFunction;
import emo.ss.model.pivot.data.PivotSource;
import emo.ss.style.StyleRecord;
import emo.book.model.Sheet;
import emo.commonkit.CloneUtil;
import emo.book.model.FilterBase;
import emo.ss.model.RangeEditChecker;
import emo.ss1.check.RangeInspector;
import emo.system.MessageDialog;
import emo.book.model.FilterBase;
import emo.doors.undo.Edit;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.commonkit.EditUndoHelper;
import emo.ss.model.filter.FilterRule;
import emo.ss.model.h.render.SheetViewManager;
import emo.base.ScanState;
import emo.book.model.PivotModel;
import emo.commonkit.format.NumberParser2;
import emo.ss.model.named.PageBreakHelper;
import emo.ss1.cell.ActionFactory.ObjectListUndo;

public class BorderCalc implements Disposable, SheetDataProvider {

	public static Vector<Object> sharedObjects = new Vector<>();
	public static Vector<Object> savedValues = new Vector<>();
	private int rowIndex;
	private int colIndex;
	private AutoSaveThread context;
	private IntArrayList style;
	private IntArrayList lineStyle;
	private IntArrayList columnStyle;
	private IntArrayList areaRefs;
	public static final String[] functionNames = new String[] { FormulaStrings.sum, FormulaStrings.count,
			FormulaStrings.average, FormulaStrings.maximum, FormulaStrings.minimum, FormulaStrings.styleArray5,
			FormulaStrings.styleArray6, FormulaStrings.styleArray7, FormulaStrings.styleArray8,
			FormulaStrings.styleArray9, FormulaStrings.styleArray9 };
	private Vector<Object> cache;
	private Vector<Object> altDivisors;
	private Vector<Object> cachedValues;
	public int activeIndex;
	int recalcFlag;
	private int[][] cachedIndexes;
	private PivotLayout headerStyle;
	private PivotLayout arrayInfo;
	private CellRange bodyRange;
	private CellRange headRange;
	private CellRange bodyRange2;
	private CellRange summaryRange;
	private boolean dirty;
	private int[][] valueGrid;
	private int activeIndex2;
	private int[] pairBuffer = new int[2];
	private int lastIndex = -1;
	private int overrideIndex = -1;
	boolean disposed = false;
	private Vector<Vector> borderRows = new Vector<>();
	public static int instanceCount = 1;
	BorderSpec owner;
	private DragHandleController context2;
	private PivotCache dataSource;
	private RowModel model;
	private SheetView context3;
	private CellRange sourceRange;

	public BorderCalc(SheetView sheet, int row, BorderSpec owner) {
		this.loadElement(sheet, row);
		this.owner = owner;
	}

	public BorderCalc(RowModel model, SheetView sheet) {
		this(model, sheet, false);
	}

	public BorderCalc(RowModel model, SheetView sheet, boolean skipRegister) {
		this.context2 = new DragHandleController(this);
		this.dataSource = model.getCache();
		this.model = model;
		this.context3 = sheet;
		instanceCount++;
		this.sourceRange = new CellRange(2, 0, 2, 0);
		// Registers with the book's DrawingState, creating one if absent, and refreshes the active
		// table; skipRegister avoids both.
		if (!skipRegister) {
			if ((this.owner = (DrawingState) sheet.getOwner().getFunction(14)) == null) {
				this.owner = new DrawingState(sheet.getOwner());
			}
			this.owner.register(this);
			PivotRefresher.refresh(MainApp.getInstance().getActiveTable(), null, true);
		}
	}

	private int applyCellBorders(
			SheetView sheet, int row, int start, int end, byte[] mask,
			TextStyle[] styleArray, int defaultMask, int leftmost) {
		int firstCol = -1;
		int col;
		int maskBits;
		TextStyle borderStyle;
		boolean isLeadingEdge;
		// mask is indexed by col - start, so it needs at least end - start + 1 entries. Values 1
		// and 2 mark bordered cells; the end column gets no border.
		label76: for (col = start; col <= end; ++col) {
			maskBits = col - start;
			CellAttribute cell = sheet.getCell(row, col);
			if (mask[maskBits] != 1 && mask[maskBits] != 2) {
				if (cell == null) {
					if (col != start) {
						sheet.setCellFlags(row, col, defaultMask, 1024);
					}
				} else if (firstCol == -1
						&& cell.getCellValue() != null) {
					firstCol = col;
				}
			} else {
				borderStyle = null;
				isLeadingEdge = col == start;
				if (isLeadingEdge) {
					borderStyle = styleArray[3];
				} else {
					// alternate styles for odd and even offsets
					int i = maskBits % 2;
					if (i != 0) {
						borderStyle = styleArray[4];
					} else if (i == 0) {
						borderStyle = styleArray[5];
					}
				}
				if (col != end && borderStyle != null) {
					this.drawRangeBorder(sheet, row, col, borderStyle);
				}
				if (cell != null) {
					if (cell.getCellValue() != null) {
						if (firstCol < 0
								&& cell.getCellValue() != null) {
							firstCol = col;
						}
						// With leftmost -1, the scan stops at the first bordered cell that holds a
						// value.
						if (leftmost == -1)
							break label76;
					}
				}
			}
		}
		// The first column with a value, or -1 if there is none.
		return firstCol;
	}

	private int matchPrefixInList(String text, int pos, IntArrayList result) {
		ItemTable st = this.model.getCellList();
		int index = pos;
		int size;
		int i;
		// Display names are tried before item names, and each hit moves the position so that later
		// words match after it.
		for (size = 0; size < st.size(); ++size) {
			i = this.matchWordAt(text, st.getName(size), index);
			if (i > 0) {
				if (result.indexOf(size) != 0) {
					result.add(size);
				}
				index = i;
			}
		}
		for (size = 0; size < st.size(); ++size) {
			i = this.matchWordAt(text, st.getItem(size).getName(),
					index);
			if (i > 0) {
				if (result.indexOf(size) != 0) {
					result.add(size);
				}
				index = i;
			}
		}
		return index;
	}

	// Returns the position after the matched word and the blanks that follow it, or 0 if the word does not match.
	private int matchWordAt(String source, String word, int off) {
		while (off < source.length() && (source.charAt(off) == '\u3000' || source.charAt(off) == ' ')) {
			++off;
		}
		int i = source.length() - off;
		int j = word.length();
		if (j > i) {
			return 0;
		} else {
			for (int k = 0; k < j; ++k) {
				if (source.charAt(k + off) != word.charAt(k)) {
					return 0;
				}
			}
			int r = off + j;
			if (i != j
					&& source.charAt(r) != '\u3000'
					&& source.charAt(r) != ' ') {
				return 0;
			} else {
				while (r < source.length() && (source.charAt(r) == '\u3000' || source.charAt(r) == ' ')) {
					++r;
				}
				return r;
			}
		}
	}

	private int matchTwoIndexed(String source, String[][] rows, int pos, IntArrayList outRows,
			IntArrayList outCols) {
		// Every candidate is tried from the same pos; a second hit returns -1, after the first hit
		// has already been added to outRows and outCols.
		boolean hit = false;
		int result = pos;
		for (int i = 0; i < rows.length; ++i) {
			if (rows[i] != null) {
				for (int j = 0; j < rows[i].length; ++j) {
					if (rows[i][j] != null) {
						int end = this.matchWordAt(source,
								rows[i][j], pos);
						if (end > 0) {
							if (hit) {
								return -1;
							}
							outRows.add(i);
							outCols.add(j);
							hit = true;
							result = end;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Moves every column whose value in row rowId equals mask to the front of [lo, hi] and returns
	 * how many there were; the other columns' order is not kept.
	 */
	private int compactValues(int[][] data, int rowId, int lo, int hi, int mask) {
		int[] rowData = data[rowId];
		int write = lo;
		for (int i = lo; i <= hi; ++i) {
			if (rowData[i] == mask) {
				this.swapColumns(data, i, write);
				++write;
			}
		}
		return write - lo;
	}

	private Object evaluateCell(int baseRow, int baseCol, int dataRow, int dataCol, int itemIdx,
			int aggregator, int referenceSign) {
		return this.evaluateCellResult(baseRow, baseCol, dataRow, dataCol, itemIdx, aggregator,
				referenceSign, -1);
	}

	private Object evaluateCellResult(
			int baseRow, int baseCol, int dataRow, int dataCol,
			int itemIdx, int aggregator, int referenceSign, int rankType) {
		// Absolute target cell is summary start plus the offset plus the source start; e.g.
		// summary start row 3, baseRow 2 and source start row 2 give row 7.
		int r = this.summaryRange.getStartRow() + baseRow + this.sourceRange.getStartRow();
		int c = this.summaryRange.getStartColumn() + baseCol
				+ this.sourceRange.getStartColumn();
		// Results land only inside the sheet's zero-based limits (row 1048575, column 16383) and
		// only where the offsets stay within the summary range's end row and column; otherwise
		// nothing is written and null is returned.
		if (r <= 1048575 && c <= 16383) {
			if (baseRow > this.summaryRange.getEndRow() || baseCol > this.summaryRange.getEndColumn()) {
				return null;
			}
		} else {
			return null;
		}
		Object v = this.computeValue(this.valueGrid, dataRow,
				dataCol, rankType);
		int percentType = this.model.getCellList().getShowAs(this.activeIndex2);
		if (percentType != 0) {
			Object divisor;
			Vector rowTotals;
			switch (percentType) {
			case 1:
				divisor = this.cache.get(this.activeIndex2);
				if (v instanceof Number && divisor instanceof Number) {
					v = ((Number) v).doubleValue() / ((Number) divisor).doubleValue();
				}
				break;
			case 2:
				// With a single data field, row 0 of borderRows holds the column totals for every
				// field.
				if (this.arrayInfo.isSingleData()) {
					if (this.borderRows.size() > 0) {
						rowTotals = this.borderRows.get(0);
					} else {
						rowTotals = new Vector();
					}
				} else if (this.borderRows.size() > this.activeIndex2) {
					rowTotals = this.borderRows.get(this.activeIndex2);
				} else {
					rowTotals = new Vector();
				}
				if (this.colIndex >= rowTotals.size()) {
					divisor = this.cache.get(this.activeIndex2);
				} else {
					divisor = rowTotals.get(this.colIndex);
				}
				if (v instanceof Number && divisor instanceof Number) {
					v = ((Number) v).doubleValue() / ((Number) divisor).doubleValue();
				}
				break;
			case 3:
				// referenceSign 1 uses the cache, 3 uses cachedValues, and anything else uses
				// altDivisors; without altDivisors v stays undivided.
				if (referenceSign == 1) {
					divisor = this.cache.get(this.activeIndex2);
				} else if (referenceSign == 3) {
					divisor = this.cachedValues.get(this.activeIndex2);
				} else if (this.altDivisors != null) {
					divisor = this.altDivisors.get(this.activeIndex2);
				} else {
					break;
				}
				if (v instanceof Number && divisor instanceof Number) {
					v = ((Number) v).doubleValue() / ((Number) divisor).doubleValue();
				}
				break;
			case 14:
				if (this.arrayInfo.isSingleData()) {
					if (this.borderRows.size() > 0) {
						rowTotals = this.borderRows.get(0);
					} else {
						rowTotals = new Vector();
					}
				} else if (this.borderRows.size() > this.activeIndex2) {
					rowTotals = this.borderRows.get(this.activeIndex2);
				} else {
					rowTotals = new Vector();
				}
				Object rowItem = this.fetchValue(baseRow + this.summaryRange.getStartRow(), 0, false);
				// A grand-total row, or no row item, divides by cachedValues; any other row
				// divides by altDivisors.
				Vector<Object> totals = rowItem != null
						&& (!(rowItem instanceof PivotItem) || !((PivotItem) rowItem).isGrandTotal())
								? this.altDivisors : this.cachedValues;
				Object totalDivisor = totals.get(this.activeIndex2);
				if (this.colIndex >= rowTotals.size()) {
					divisor = this.cache.get(this.activeIndex2);
				} else {
					divisor = rowTotals.get(this.colIndex);
				}
				if (v instanceof Number && divisor instanceof Number) {
					// Only v and divisor are type-checked; the cache entry and totalDivisor are
					// cast directly and must be Numbers. E.g. v 6, grand 100, column total 20, row
					// total 30 gives 6*100/20/30 = 1.0.
					v = ((Number) v).doubleValue() * ((Number) this.cache.get(this.activeIndex2)).doubleValue()
							/ ((Number) divisor).doubleValue() / ((Number) totalDivisor).doubleValue();
				} else if (rankType == this.overrideIndex
						|| rankType == -1 || this.overrideIndex == -1) {
					v = 0;
				}
				break;
			}
		}
		this.setCellValue(r, c, v);
		return v;
	}

	private Object evaluateWithArrays(int groupIdx, IntArrayList arrays1, IntArrayList arrays2) {
		// activeIndex2 is restored in finally, so early returns and exceptions leave the caller's
		// active field unchanged.
		int salt = this.activeIndex2;
		this.activeIndex2 = groupIdx;
		RowModel g = this.model;
		int[][] m = this.buildIndexGrid(g, g.getSource(), this.model.getCache().getData(), true);
		Object result;
		try {
			if (arrays1 == null) {
				Object w1 = this.lookupCellValue(m, 0,
						m[groupIdx].length - 1);
				return w1;
			}
			Vector<CellArea> salt1 = this.model.getRowAreas();
			Vector<CellArea> b = this.model.getColumnAreas();
			int[][] s1 = this.filterHiddenItems(this.model, salt1, m, false);
			s1 = this.filterHiddenItems(this.model, b, s1, false);
			result = null;
			if (s1 != null) {
				int w = 0;
				int e = s1[groupIdx].length - 1;
				// Filters are applied from last to first, each shrinking the window [w, e] to the
				// columns that match; e.g. w 0, e 9 and 4 matches give e 3. No match gives e = w -
				// 1, an empty window.
				for (int t = arrays1.size(); t-- > 0; e = this
						.compactValues(s1, arrays1.get(t), w, e,
								arrays2.get(t)) + w - 1) {
					;
				}
				result = this.lookupCellValue(s1, w, e);
			}
			if (result == null) {
				if (this.model.isSpaced()) {
					result = this.model.getUserInfo();
					if (result != null && !result.equals("")) {
						return result;
					}
				}
				// An empty result shows the empty text only when it is set and non-empty;
				// otherwise it becomes 0.
				result = 0L;
			} else if (result instanceof FormulaCommonError && this.model.isStrike()) {
				result = this.model.getUserData();
			}
		} finally {
			this.activeIndex2 = salt;
		}
		return result;
	}

	/**
	 * level 1 descends only into the sub-vector at index aggregator; other levels add up every
	 * sub-vector. The first non-Number found is returned as is, and null means nothing was found
	 * to add.
	 */
	private Object sumValues(Vector data, int level, int aggregator) {
		if (data != null) {
			if (data.size() == 0) {
				return null;
			} else {
				int size = data.size();
				Object v;
				Vector vector;
				int i;
				if (data.get(0) instanceof Vector) {
					if (level == 1) {
						return this.sumValues(
								(Vector) data.get(aggregator),
								level - 1, aggregator);
					} else {
						boolean flag = false;
						double total = 0.0D;
						for (i = 0; i < size; ++i) {
							vector = (Vector) data.get(i);
							if (vector != null) {
								v = this.sumValues(vector,
										level - 1, aggregator);
								if (v != null) {
									if (!(v instanceof Number)) {
										return v;
									}
									flag = true;
									total += ((Number) v)
											.doubleValue();
								}
							}
						}
						if (flag) {
							return total;
						} else {
							return null;
						}
					}
				} else {
					double total = 0.0D;
					boolean flag = false;
					for (i = 0; i < data.size(); ++i) {
						v = data.get(i);
						if (v != null) {
							if (!(v instanceof Number)) {
								return v;
							}
							flag = true;
							total += ((Number) v).doubleValue();
						}
					}
					if (flag) {
						return total;
					} else {
						return null;
					}
				}
			}
		} else {
			return null;
		}
	}

	private Object computeValue(
			int[][] data, int lo, int hi, int rank) {
		// sharedObjects is static and shared by all instances; every computation clears it first.
		sharedObjects.removeAllElements();
		int srcType = ((PivotField) this.model.getFields()[this.activeIndex2]).getSourceIndex();
		// rank -1 takes the override, or else the field's own function; an explicit rank survives
		// an override only when it equals it, otherwise it becomes -2.
		if (rank == -1) {
			if ((rank = this.overrideIndex) == -1) {
				rank = this.model.getCellList().getKind(this.activeIndex2);
			}
		} else if (this.overrideIndex != -1) {
			if (this.overrideIndex == rank) {
				rank = this.overrideIndex;
			} else {
				rank = -2;
			}
		}
		// Once a formula index is recorded, its result replaces the values gathered from the grid.
		if (this.lastIndex >= 0) {
			ValueWrapper e = this.dataSource.getField(this.lastIndex, false);
			if (e == null) {
				return null;
			}
			Object salt = CellFormulaEvaluator.calculateValue(e,
					this.context3, this.rowIndex, this.colIndex, this);
			sharedObjects.add(salt);
			return DefaultSettings.aggregate(
					rank, sharedObjects, 0, sharedObjects
							.size());
		} else {
			return this.collectValues(data, lo, hi,
					srcType, rank, false, sharedObjects);
		}
	}

	private Object collectValues(
			int[][] data, int lo, int hi, int srcIndex,
			int aggregator, boolean collectLeaves, Vector buffer) {
		PivotField field = this.model.getField(srcIndex);
		if (field == null) {
			return null;
		} else {
			srcIndex = this.dataSource.isExtra(srcIndex) ? this.dataSource
					.getDataIndex(srcIndex) : srcIndex;
			Object e;
			if (field.isFormula()) {
				ValueWrapper formula = this.dataSource.getField(field.getFormulaIndex(), true);
				if (formula == null) {
					return null;
				}
				Object result = CellFormulaEvaluator.calculateValue(
						formula, this.context3, this.rowIndex, this.colIndex, this);
				if (result == null) {
					return Long.valueOf(0L);
				} else {
					return result;
				}
			} else {
				// Unless leaves are requested, an existing cell value short-circuits aggregation.
				if (!collectLeaves) {
					e = this.getCellValue();
					if (e != null) {
						return e;
					}
				}
				for (int z = lo; z <= hi; ++z) {
					int w = data[srcIndex][z];
					// Grid entries of -1 have no source row and are skipped, as are null values.
					if (w != -1) {
						Object attrValue = this.dataSource
								.getValue2(srcIndex, w);
						if (attrValue != null
								&& attrValue != "") {
							buffer.add(attrValue);
						}
					}
				}
				e = DefaultSettings
						.aggregate(aggregator, buffer, 0,
								buffer.size());
				return e;
			}
		}
	}

	// Splits outer into the ranges that lie outside inner; null if inner covers all of outer.
	public static Vector<CellRange> subtractRange(
			CellRange outer, CellRange inner) {
		// Returns null when inner covers outer and a list holding outer itself when they do not
		// overlap. E.g. outer rows 0-9 cols 0-4 minus inner rows 3-5 cols 0-4 gives rows 0-2 and
		// 6-9.
		if (inner.contains(outer)) {
			return null;
		} else {
			int r1 = outer.getStartRow();
			int c1 = outer.getStartColumn();
			int r2 = outer.getEndRow();
			int c2 = outer.getEndColumn();
			Vector<CellRange> result = new Vector<CellRange>();
			if (!inner.overlap(r1, c1, r2, c2)) {
				result.add(outer);
				return result;
			} else {
				int cr1 = Math.max(r1, inner.getStartRow());
				int cc1 = Math.max(c1, inner.getStartColumn());
				int cr2 = Math.min(r2, inner.getEndRow());
				int cc2 = Math.min(c2, inner.getEndColumn());
				if (c1 != cc1) {
					result.add(new CellRange(r1, c1, r2, cc1 - 1));
					if (r1 != cr1) {
						result.add(new CellRange(r1, cc1, cr1 - 1, c2));
					}
					if (r2 != cr2) {
						result.add(new CellRange(cr2 + 1, cc1, r2, c2));
					}
					c1 = cc2;
				}
				if (c2 != cc2) {
					result.add(new CellRange(r1, cc2 + 1, r2, c2));
					if (r1 != cr1) {
						CellRange e = new CellRange(r1, c1, cr1 - 1, cc2);
						if (!result.contains(e)) {
							result.add(e);
						}
					}
					if (r2 != cr2) {
						CellRange e = new CellRange(cr2 + 1, c1, r2, cc2);
						if (!result.contains(e)) {
							result.add(e);
						}
					}
				}
				if (result.size() == 0) {
					if (r1 != cr1) {
						CellRange e = new CellRange(r1, c1, cr1 - 1, cc2);
						if (!result.contains(e)) {
							result.add(e);
						}
					}
					if (r2 != cr2) {
						CellRange e = new CellRange(cr2 + 1, c1, r2, cc2);
						if (!result.contains(e)) {
							result.add(e);
						}
					}
				}
				return result;
			}
		}
	}

	private Vector<Object> computeAllColumns(
			PivotLayout keys, int leaves, int colCount) {
		Vector<Object> result = new Vector<>();
		int count = this.model.getCellList().size();
		int i = this.activeIndex2;
		for (int groupSlot = 0; groupSlot < count; ++groupSlot) {
			this.activeIndex2 = groupSlot;
			sharedObjects.removeAllElements();
			int srcType = ((PivotField) this.model.getFields()
					[this.activeIndex2]).getSourceIndex();
			int aggregator = this.overrideIndex == -1 ? this.model.getCellList()
					.getKind(this.activeIndex2) : this.overrideIndex;
			Object value = this.collectValues(this.valueGrid, leaves,
					colCount, srcType, aggregator, false,
					sharedObjects);
			result.add(value);
		}
		this.activeIndex2 = i;
		return result;
	}

	/**
	 * Keeps the row whose formula order is higher; the first non-negative row is taken as is, and
	 * rows outside the order array are ignored.
	 */
	private void updateTopmost(int rowId) {
		if (rowId >= 0) {
			if (this.lastIndex < 0) {
				this.lastIndex = rowId;
			} else {
				int orderBy[] = this.dataSource
						.getSortFields();
				if (orderBy != null && rowId < orderBy.length
						&& this.lastIndex < orderBy.length
						&& orderBy[rowId] > orderBy[this.lastIndex]) {
					this.lastIndex = rowId;
				}
			}
		}
	}

	private void setCellValue(int row, int col, Object value) {
		if (value == null) {
			if (this.model.isSpaced()) {
				value = this.model.getUserInfo();
			} else {
				value = Long.valueOf(0L);
			}
		} else if (value instanceof FormulaCommonError
				&& this.model.isStrike()) {
			value = this.model.getUserData();
		}
		// An empty string is never written, so when the empty text is "" the cell keeps its old
		// content.
		if (value != null && !((value instanceof String) && ((String) value).length() == 0)) {
			int formatIndex = this.model.getCellList().getLevel(this.activeIndex2);
			if (formatIndex > 0) {
				// The existing style is copied so that setting a number format keeps the cell's
				// other attributes.
				TextStyle cellStyle = new TextStyle();
				cellStyle.mergeFrom(this.context3.getCellStyle(row, col));
				cellStyle.hasFrame = true;
				cellStyle.frameType = formatIndex;
				cellStyle.frameText = this.model.getCellList().getLabel(this.activeIndex2);
				this.context3.setCellStyle(row, col, row, col, cellStyle, 0);
			}
			this.context3.setCellValue(row, col, value);
		}
	}

	private void computeBlock(
			int mode, PivotLayout keys, boolean withHeader, int leaves, int colCount, int length, int depth) {
		this.colIndex = 0;
		// The override and pairBuffer hold only during this block and are restored at the end.
		this.overrideIndex = mode;
		int savedRow = this.pairBuffer[0];
		int savedCol = this.pairBuffer[1];
		this.pairBuffer[0] = leaves;
		this.pairBuffer[1] = colCount;
		// cachedValues must be filled before the leaf cells are emitted, because those cells read
		// it as a divisor.
		this.cachedValues = this.computeAllColumns(keys, leaves,
				colCount);
		this.emitLeafCells(keys, 0, 0, keys.size(), leaves,
				colCount, 3);
		this.pairBuffer[0] = leaves;
		this.pairBuffer[1] = colCount;
		if (withHeader) {
			this.emitRowRecords(keys, leaves, colCount, length, 3);
		}
		this.pairBuffer[0] = savedRow;
		this.pairBuffer[1] = savedCol;
		this.overrideIndex = -1;
	}

	private void computeBlockInto(
			int mode, PivotLayout keys, boolean withHeader, int leaves, int colCount, int length, Vector buffer) {
		this.colIndex = 0;
		this.overrideIndex = mode;
		int savedRow = this.pairBuffer[0];
		int savedCol = this.pairBuffer[1];
		int width = this.summaryRange.getColumnCount();
		// One slot for each summary column.
		Object[] leafBuffer = new Object[width];
		Vector keyBuffer = new Vector<>();
		this.fillLeafArray(keys, 0, 0, keys.size(), leaves, colCount, leafBuffer, keyBuffer);
		this.pairBuffer[0] = leaves;
		this.pairBuffer[1] = colCount;
		if (withHeader) {
			this.fillHeaderRow(keys, 0, leafBuffer, keyBuffer);
		}
		buffer.add(leafBuffer);
		this.pairBuffer[0] = savedRow;
		this.pairBuffer[1] = savedCol;
		this.overrideIndex = -1;
	}
	private AreaInfo firstArea;
	private AreaInfo secondArea;
	private LayoutData layoutData;
	
	// Replaces the positional field indexes in keys and the item indexes in itemIds
	// by the field keys and item ids they point to.
	private void resolveCellFormats(IntArrayList keys, IntArrayList itemIds) {
		int index = keys.size();
		
		Vector<FilterBase> attachments = model.getAttachments();
		Vector<FilterBase> bottomItems = model.getBottomItems();
		Vector<PivotField> frontCells = model.getFrontCells();
		while (--index >= 0) {
			// Keys index one combined list: attachments first, then bottom items, then front
			// cells. With 3 attachments and 2 bottom items, key 4 is bottom item 1 and key 5 is
			// front cell 0. A key past all three lists stays as it is.
			int keyIndex = keys.at(index);
			
			if (keyIndex < attachments.size()) {
				PivotField field = (PivotField) attachments.get(keyIndex);
				keys.set(index, field.getKey());
				
				PivotItem item = field.getItems()[itemIds.at(index)];
				itemIds.set(index, item.getItemId());
			} else {
				keyIndex -= attachments.size();
				if (keyIndex < bottomItems.size()) {
					PivotField field = (PivotField) bottomItems.get(keyIndex);
					keys.set(index, field.getKey());
					
					PivotItem item = field.getItems()[itemIds.at(index)];
					itemIds.set(index, item.getItemId());
				} else {
					keyIndex -= bottomItems.size();
					if (keyIndex < frontCells.size()) {
						PivotField field = frontCells.get(keyIndex);
						keys.set(index, field.getKey());
						
						// Front cells take their item from the field's selected index; the
						// incoming item index is not read.
						PivotItem item = field.getItems()[field.getSelectedIndex()];
						itemIds.set(index, item.getItemId());
					}
				}
			}
		}
	}
	
	private void fillEmptyRange(CellRange range) {
		if (this.model.getFrontCells().size() == 0) {
			int[][] cached = this.cachedIndexes;
			if (cached != null && cached.length > 0) {
				int columnCount = cached.length;
			}
			
			// Applies only when there are no front cells. The end column falls back to 6 when
			// there is no head range.
			range.setStartColumn(0);
			range.setStartRow(-2);
			range.setEndRow(-2);
			range.setEndColumn(this.headRange == null ? 6 : this.headRange.getEndColumn());
		}
	}
	
	private void resetCell(SheetView sheet, int row, int column) {
		// Extended attribute 32716 is the fallback when 32709 holds no valid index. Either way it
		// survives the reset on a fresh StyledCell, and otherwise the cell is emptied.
		int attr = sheet.getCellExtAttr(row, column, 32709);
		if (!CellTextUtil.isValidIndex(attr)) {
			attr = sheet.getCellExtAttr(row, column, 32716);
		}
		
		Object obj = sheet.getCellValue(row, column);
		// Pictures are cleared before the cell object is replaced.
		if (obj instanceof PictureObject) {
			((PictureObject) obj).clear(((emo.ss1.SheetView) sheet).getDocumentRecord(), 24, ((emo.ss1.SheetView) sheet).getDocumentRecord().getSheetIndex()); // choice: the sheet's document record, as CellCache clears pictures
		}
		
		if (CellTextUtil.isValidIndex(attr)) {
			StyledCell cell = new StyledCell();
			cell.setExtAttrValue(32716, attr);
			sheet.setCellObject(row, column, cell);
		} else
			sheet.setCellObject(row, column, null);
	}
	
	private void drawOuterBorder(SheetView sheet, int role, int topRow, int leftColumn) {
		if (role < -1 || role > 20) return;
		// Needs at least one row above the body and one head column; otherwise the ranges below
		// would be empty or inverted.
		if (this.bodyRange.r0() < 1 || this.headRange.c0() < 1) return;
		
		TextStyle style = new TextStyle();
		int nextRow = topRow + 1;
		// The left edge is drawn only when the body starts more than one row below topRow, that is
		// when bodyRange.r0() exceeds 1.
		if (nextRow < this.bodyRange.r0() + topRow) {
			if (role == 15 || role == 12 || role == -1) {
				style.hasFlagTwo = true;
				style.flagTwoIndex = 0;
				style.flagTwoRatio = 0.25F;
				if (role == 15)
					style.flagTwoColor = com.android.a.a.g.g;
			}
			
			this.applyCellStyle(sheet,
				nextRow, leftColumn, this.bodyRange.r0() + topRow - 1, leftColumn, style);
			// Reset so the top-edge settings below don't inherit the left border.
			style.resetAll();
		}
		
		if (role == 15 || role == -1) {
			style.hasFlagOne = true;
			style.flagOneIndex = 0;
			style.flagOneRatio = 0.25F;
		}
		if (role == 15) {
			style.flagOneColor = com.android.a.a.g.g;
		}
		
		int columnIndex = leftColumn + 1;
		this.applyCellStyle(sheet, topRow, columnIndex, topRow, this.headRange.c0() + leftColumn - 1, style);
		
		if (nextRow < this.bodyRange.r0() + topRow) {
			style.resetAll();
			
			this.applyCellStyle(sheet, nextRow, columnIndex,
					this.bodyRange.r0() + topRow - 1,
					leftColumn + this.bodyRange.getColumnCount(), style);
		}
		
		// Roles 19 and 17 leave the corner cell unstyled.
		if (role != 19 && role != 17) {
			style.resetAll();
			
			if (role != 15 && role != -1) {
				style.setBold(true);
				if (role == 12) {
					style.hasFlagTwo = true;
					style.flagTwoIndex = 0;
					style.flagTwoRatio = 0.25F;
				}
			} else {
				style.hasFlagThree = true;
				style.hasFlagOne = true;
				style.hasFlagTwo = true;
				style.flagThreeIndex = 0;
				style.flagOneIndex = 0;
				style.flagTwoIndex = 0;
				style.flagThreeRatio = 0.25F;
				style.flagOneRatio = 0.25F;
				style.flagTwoRatio = 0.25F;
				if (role == 15)
					style.flagTwoColor = com.android.a.a.g.g;
			}
			
			this.drawRangeBorder(sheet, topRow, leftColumn, style);
		}
	}
	
	// Merges the attribute into every cell of the range, clipped to the sheet's limits.
	private void setCellAttrRange(SheetView sheet, int rowStart, int colStart, int rowEnd, int colEnd, int attr) {
		// An attr of -1 means nothing to merge. Starts outside the grid are ignored, and ends are
		// clipped to the last row 1048575 and last column 16383.
		if (attr != -1 && rowStart <= 1048575
				&& colStart <= 16383
				&& rowStart >= 0 && colStart >= 0) {
			if (rowEnd > 1048575)
				rowEnd = 1048575;
			if (colEnd > 16383)
				colEnd = 16383;
			
			for (int i = rowEnd; i >= rowStart; i--) {
				for (int j = colEnd; j >= colStart; j--) {
					int backAttrId = sheet.getCellAttrId(i, j);
					backAttrId = ((StyleAttrCache) sheet.getWorkbook().getLibSet()).mergeAttr(
							backAttrId, attr, (short) 255);
					sheet.setCellAttrId(i, j, backAttrId, 0);
				}
			}
		}
	}

	private void drawLineBorders(SheetView sheet, int firstRow, int startColumn, int totalColumns, int spanWidth, int shiftOffset, boolean drawEdges, Vector<CellRange> borderRegions, int[] styleIndices) {
		// With edges off or a zero span, the row splits into a first cell, inner cells and an edge
		// cell. With spanWidth 0 the edge cell is the first cell, so styleIndices[2] overwrites
		// styleIndices[0] and the inner range is empty.
		boolean hasBorder = (drawEdges && spanWidth > 0);
		if (!hasBorder) {
			this.setCellAttrRange(sheet, firstRow, startColumn, firstRow, startColumn, styleIndices[0]);
			int edgeColumn = startColumn + spanWidth;
			this.setCellAttrRange(sheet, firstRow, startColumn + 1, firstRow, edgeColumn - 1, styleIndices[1]);
			this.setCellAttrRange(sheet, firstRow, edgeColumn, firstRow, edgeColumn, styleIndices[2]);
		} else {
			int lastColumn = startColumn + spanWidth;
			this.setCellAttrRange(sheet, firstRow, startColumn, firstRow, lastColumn, styleIndices[0]);
			borderRegions.addElement(new CellRange(firstRow, startColumn, firstRow, lastColumn));
		}
		
		// Columns after the span get styled only when the cell list is non-empty; styleIndices
		// must then hold at least four entries.
		if (this.model.getCellList().getCount() > 0) {
			this.setCellAttrRange(sheet, firstRow, startColumn + spanWidth + 1, firstRow, totalColumns - 1, styleIndices[1]);
			this.setCellAttrRange(sheet, firstRow, totalColumns, firstRow, totalColumns, styleIndices[3]);
		}
	}
	
	// Applies the book's style number styleId (from buildStyleIds; -2 means no style) to the range.
	private void applyRangeStyleId(SheetView sheet, int rowStart, int colStart,
			int rowEnd, int colEnd, int styleId) {
		if (styleId < 0) {
			return;
		}
		this.applyCellStyle(sheet, rowStart, colStart, rowEnd, colEnd,
				sheet.getWorkbook().getLibSet().cellAt(styleId));
	}

	private void applyCellStyle(SheetView sheet, int rowStart, int colStart,
			int rowEnd, int colEnd, TextStyle style) {
		if (style == null) {
			return;
		}
		// Only the upper limits are checked here; ends beyond the grid are clipped.
		if (rowStart <= 1048575
				&& colStart <= 16383) {
			if (rowEnd > 1048575)
				rowEnd = 1048575;
			if (colEnd > 16383)
				colEnd = 16383;
			
			AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, rowStart, colStart,
					rowEnd, colEnd, style, 1024);
		}
	}
	
	// Sets every column of the range to the widest fitting width found in its rows.
	private void autoFitColumns(SheetView sheet, int topRow, int leftColumn, int bottomRow, int rightColumn, CompoundEdit edit, int extraPadding) {
		// One width is shared by all columns. The top row counts with extraPadding added, and the
		// rows below count without it.
		int maxWidth = 0;
		for (int column = leftColumn; column <= rightColumn; column++) {
			if (sheet.getCellValue(topRow, column) != null) {
				maxWidth = Math.max(RowHeightCalc.getMaxColumnFitWidth(sheet, topRow, topRow, column) + extraPadding, maxWidth);
			}
			if (bottomRow >= topRow + 1) {
				maxWidth = Math.max(RowHeightCalc.getMaxColumnFitWidth(sheet, topRow + 1, bottomRow, column), maxWidth);
			}
		}
		
		for (; leftColumn <= rightColumn; leftColumn++) {
			// With an edit, widths are recorded as undoable edits rather than set directly.
			if (edit != null) {
				edit.addEdit(sheet.createColumnWidthEdit(leftColumn, maxWidth, false));
			} else {
				sheet.setColumnWidth(leftColumn, maxWidth, false, 1);
			}
		}
	}
	
	private void drawTitleBorders(SheetView sheet, int role, int startRow, int startCol, int lineCount, boolean drawBorder, Vector<CellRange> borderRegions) {
		TextStyle style = new TextStyle();
		style.hasFlagFour = true;
		style.hasFlagTwo = true;
		style.hasFlagOne = true;
		style.flagOneIndex = 0;
		style.flagFourIndex = 0;
		style.flagTwoIndex = 0;
		style.flagOneRatio = 0.25F;
		style.flagFourRatio = 0.25F;
		style.flagTwoRatio = 0.25F;
		style.setBold(role != -1);
		switch (role) {
		case 10:
			style.setSharedAttr(sheet.getWorkbook(), com.android.a.a.g.c);
			break;
		case 11:
			style.hasColor = true;
			style.color = ConstantPool.paletteIndigoGrey;
			style.hasFlagOne = false;
			style.flagOneIndex = -1;
			style.flagOneRatio = 0.0F;
			style.flagFourRatio = 2.0F;
			style.setSharedAttr(sheet.getWorkbook(), com.android.a.a.g.e);
			break;
		case 12:
			style.flagOneRatio = 1.5F;
			style.flagFourRatio = 1.5F;
			break;
		case 13:
			style.flagFourRatio = 2.0F;
			style.setSharedAttr(sheet.getWorkbook(), ConstantPool.colorFromRgb(255, 255, 204));
			break;
		case 14:
			style.flagOneRatio = 2.0F;
			break;
		case 15:
			style.hasFontSize = true;
			style.fontSize = 14.0F;
			style.flagFourColor = style.flagOneColor = ConstantPool.paletteDarkRed;
			style.flagOneRatio = 2.0F;
			break;
		case 16:
			style.flagOneRatio = 1.5F;
			style.flagFourRatio = 1.5F;
			style.flagTwoRatio = 1.5F;
			style.setSharedAttr(sheet.getWorkbook(), com.android.a.a.g.e);
			break;
		case 17:
			style.hasFontSize = true;
			style.fontSize = 14.0F;
			style.flagOneRatio = 2.0F;
			break;
		case 18:
			style.setSharedAttr(sheet.getWorkbook(), com.android.a.a.g.e);
			break;
		case 19:
			style.hasColor = true;
			style.color = com.android.a.a.g.s;
			style.setSharedAttr(sheet.getWorkbook(), com.android.a.a.g.k);
			break;
		case 21:
			style.resetAll();
			break;
		default:
			break;
		}
		
		// Clone before centering and the right border are added, so the fill columns keep the
		// role's borders without them.
		TextStyle fillStyle = (TextStyle) style.clone();
		int column = startCol + this.bodyRange.c0();
		int row = startRow + this.bodyRange.r1();
		
		int totalColumns = this.bodyRange.getColumnCount();
		int lastOffset;
		int nextColumn;
		
		// A multi-column body with drawBorder gets one centered style across the row, and each
		// line is recorded as a border region.
		if (drawBorder && (lastOffset = totalColumns - 1) > 0) {
			style.setCentered(true);
			style.hasAlign = true;
			style.align = 2;
			int rightColumn = totalColumns + column - 1;
			this.applyCellStyle(sheet, row, column, row + lineCount - 1, rightColumn, style);
			for (int i = 0; i < lineCount; ++i) {
				borderRegions.addElement(new CellRange(row + i, column, row + i, rightColumn));
			}
			nextColumn = column + lastOffset;
		} else {
			if (totalColumns > 1) {
				int bottomRow = row + lineCount - 1;
				int middleColumn = column + 1;
				this.applyCellStyle(sheet, row, column, bottomRow, column, style);
				// Middle columns lose the left border and bold, except for roles -1, 10, 12, 14
				// and 15, which keep it with a changed colour.
				if (role != -1 && role != 10 && role != 12 && role != 14 && role != 15) {
					style.hasFlagTwo = false;
					style.flagTwoIndex = -1;
					style.flagTwoRatio = 0.0F;
					style.setBold(false);
				} else {
					style.flagTwoColor = com.android.a.a.g.c;
				}
				
				// Moves column onto the last body column. With 4 columns starting at 2, the middle
				// range is 3..5 and column becomes 5.
				column = middleColumn + (totalColumns - 2);
				this.applyCellStyle(sheet, row, middleColumn, bottomRow, column, style);
			}
			if (role != 11) {
				style.hasFlagThree = true;
				style.flagThreeIndex = 0;
				style.flagThreeRatio = 1.0F;
				// Right border width by role: 12 and 14 get 2.0, 16 and 18 get 1.5, -1 gets 0.25,
				// others keep 1.0; role 11 gets none.
				if (role != 14 && role != 12) {
					if (role != 16 && role != 18) {
						if (role == -1) {
							style.flagThreeRatio = 0.25F;
						}
					} else {
						style.flagThreeRatio = 1.5F;
					}
				} else {
					style.flagThreeRatio = 2.0F;
				}
			}
			nextColumn = column + 1;
			this.applyCellStyle(sheet, row, column, row + lineCount - 1, column, style);
		}
		
		int headColumns = this.headRange.getColumnCount();
		fillStyle.hasFlagTwo = false;
		fillStyle.flagTwoIndex = -1;
		fillStyle.flagTwoRatio = 0.0F;
		// With an empty cell list the fill also drops its top border.
		if (this.model.getCellList().getCount() < 1) {
			fillStyle.hasFlagOne = false;
			fillStyle.flagOneIndex = -1;
			fillStyle.flagOneRatio = 0.0F;
		}
		
		if (headColumns > 0) {
			this.applyCellStyle(sheet,
					row,
					nextColumn,
					row + lineCount - 1,
					startCol + this.bodyRange.c1() + headColumns,
					fillStyle);
		}
	}
	static{
		sharedObjects = new Vector<Object>();
	}
	{
		borderRows = new Vector<Vector>();
	}

    /**
     * 绘制边框区域。
     */
	private void buildBorderRanges(SheetView sheet, int style, int x, int y, boolean merge, Vector<CellRange> borderRanges) {

		// Styles above 20 draw nothing. Style 20 passes this check but skips the bottom edge in
		// the merged block.
		if (style > 20) {
			return;
		}

	    PivotCell[][] pivotCell = this.arrayInfo.getPivotCell();
        int bodyCol = this.headRange.getColumnCount();
        // Number of body columns to the right of the pivot label columns. For example, 5 head
        // columns with 3 label columns gives 2. It is 1 when there are no pivot cells. A non-null
        // pivotCell needs at least one row. When the result is 0, only the bottom summary column
        // is styled.
        int bodyCol2 = pivotCell == null ? 1 : bodyCol - pivotCell[0].length;
        int firstRow;
        int firstCol;
        int lastRow;
        int lastCol;
        TextStyle style1;
		if (bodyCol2 != 0 && this.model.isBordered()) {
			// x offsets rows and y offsets columns, so headRow and lastCol are absolute sheet
			// positions.
			int headRow = x + this.headRange.r0();
			lastCol = y + this.headRange.c1();
			style1 = new TextStyle();
			style1.hasFlagTwo = true;
			style1.flagTwoIndex = 0;
			style1.flagTwoRatio = (float)0.25; //2*0.125;
			Workbook book = sheet.getWorkbook();
			switch (style) {
			case 0x0A:
			case -1:
				style1.hasFlagFour = true;
				style1.hasFlagOne = true;
				style1.hasFlagThree = true;
				style1.flagFourIndex = 0;
				style1.flagOneIndex = 0;
				style1.flagThreeIndex = 0;
				style1.flagFourRatio = (float)0.25; //2*0.125;
				style1.flagOneRatio = (float)0.25; //2*0.125;
				style1.flagThreeRatio = (float)0.25; //2*0.125;
				if (style == 0x0A && pivotCell == null) {
					style1.setSharedAttr(book, com.android.a.a.g.k);
				}
				break;
			case 0x0F:
				style1.setSharedAttr(book, ConstantPool.paletteOliveDark);
				style1.hasFlagTwo = false;
				style1.flagTwoIndex = -1;
				style1.flagTwoRatio = 0.0f;
				style1.flagTwoColor = com.android.a.a.g.c;
			}
			// A narrow head range (c1 at most 2) gets style1 on the header cell. Wider ranges use
			// a plain left and right edge style, so style1 is not applied to that cell.
			if (lastCol - y <= 2) {
				this.applyCellStyle(sheet, headRow, lastCol, headRow, lastCol, style1);
			} else {
				style1.hasFlagThree = false;
				style1.flagThreeIndex = -1;
				style1.flagThreeRatio = 0.0f;
				style1.hasFlagThree = true;
				style1.flagThreeIndex = 0;
				style1.flagThreeRatio = (float)0.25; //2*0.125;
				TextStyle style2 = new TextStyle();
				style2.hasFlagThree = true;
				style2.hasFlagOne = true;
				style2.flagThreeIndex = 0;
				style2.flagOneIndex = 0;
				style2.flagThreeRatio = (float)0.25; //2*0.125;
				style2.flagOneRatio = (float)0.25; //2*0.125;
				this.applyCellStyle(sheet, headRow, lastCol, headRow, lastCol, style2);
			}

			// Drops the color set by style 0x0F so it reaches only the header cell, unless the
			// next switch sets it again.
			style1.flagTwoColor = null;
			int rowCount = this.headRange.getRowCount(); // 行数
			style1.hasFlagOne = true;
			style1.hasFlagThree = true;
			style1.flagOneIndex = style1.flagThreeIndex = 0;
			style1.flagOneRatio = (float)0.25; //2*0.125;
			style1.flagThreeRatio = (float)0.25; //2*0.125;
			style1.hasFlagFour = false;
			style1.flagFourIndex = -1;
			style1.flagFourRatio = 0.0f;
			int row = headRow + 1;
			style1.hasType = true;
			style1.type = 2;
			style1.setBold(true);
			// Styles not listed here, other than -1, lose every attribute, including the bold and
			// type 2 set just above.
			switch (style) {
			case -1:
				style1.hasType = false;
				style1.type = 0;
				style1.setBold(false);
				break;
			case 0x0A:
				style1.setSharedAttr(book, com.android.a.a.g.k);
				style1.hasColor = true;
				style1.color = com.android.a.a.g.c;
				break;
			case 0x0B:
				style1.type = 3;
				style1.setSharedAttr(book, ConstantPool.paletteMaroonLight);
				style1.hasColor = true;
				style1.color = ConstantPool.paletteIndigo;
				break;
			case 0x0C:
				style1.flagTwoColor = null;
				break;
			case 0x0D:
				style1.type = 3;
				break;
			case 0x0E:
			case 0x11:
			case 0x12:
				style1.type = 1;
				style1.hasLeading = true;
				style1.leading = 90;
				if (style == 0x0E) {
					style1.flagOneColor = com.android.a.a.g.c;
					style1.flagThreeRatio = 1.5F;
					style1.flagTwoRatio = 1.5F;
					style1.hasFontSize = true;
					style1.fontSize = 16.0F;
					if (pivotCell == null) {
						style1.hasColor = true;
						style1.color = com.android.a.a.g.c;
						style1.setSharedAttr(book, com.android.a.a.g.k);
					}
					break;
				}
				if (style == 0x11) {
					style1.hasFlagFour = true;
					style1.flagFourIndex = 0;
					style1.flagFourRatio = (float)0.25;
					style1.hasFontSize = true;
					style1.fontSize = 16.0F;
					break;
				}
				style1.flagThreeRatio = 1.5F;
				style1.flagTwoRatio = 1.5F;
				break;
			case 0x0F:
				style1.hasFlagOne = false;
				style1.flagOneIndex = -1;
				style1.flagOneRatio = 0.0f;
				style1.flagTwoColor = style1.flagThreeColor = ConstantPool.paletteDarkRed;
				style1.setSharedAttr(book, ConstantPool.paletteOliveDeep);
				style1.hasColor = true;
				style1.color = ConstantPool.paletteOliveDark;
				break;
			case 0x10:
				style1.type = 2;
				style1.flagOneColor = com.android.a.a.g.c;
				style1.flagThreeRatio = 1.5F;
				style1.flagTwoRatio = 1.5F;
				break;
			case 0x13:
				style1.setSharedAttr(book, com.android.a.a.g.k);
				style1.hasColor = true;
				style1.color = com.android.a.a.g.s;
				break;
			default:
				style1.resetAll();
				break;
			}
			int mergeRows;
			// Merging needs at least 4 header rows. For example, rowCount 5 gives mergeRows 3, so
			// rows row to row+3 are styled as one block and one single-column range per body
			// column is recorded, starting at lastCol.
			if (merge && (mergeRows = rowCount - 2) > 1) {
				style1.setIndent(true);
				style1.hasType = true;
				style1.type = 2;
				if (style >= -1 && style < 20) {
					style1.hasFlagFour = true;
					style1.flagFourIndex = 0;
					style1.flagFourRatio = (float)0.25;
				}
				if (mergeRows > 0 || bodyCol2 - 1 > 0) {
					this.applyCellStyle(sheet, row, lastCol - bodyCol2, row + mergeRows, lastCol, style1);
				}
				if (mergeRows > 0) {
					for (int i = 0; i < bodyCol2; ++i) {
						int column = lastCol + i;
						borderRanges.addElement(new CellRange(row, column, row + mergeRows, column));
					}
				}
				// Styles below -1 stop after the merged block. Styles above 20 never reach this
				// point.
				if (style < -1 || style > 20) {
					return;
				}
				row += mergeRows;
				// Zero rows left, so the later body blocks are skipped and the final block starts
				// right after the merged rows.
				rowCount = 0;
			} else {
				if (rowCount < 3) {
					style1.hasFlagFour = true;
					style1.flagFourIndex = 0;
					style1.flagFourRatio = (float)0.25;
				}
				if (rowCount > 1) {
					this.applyCellStyle(sheet, row, lastCol - bodyCol2 + 1, row, lastCol, style1);
					++row;
				}
			}

			// Starts the body style from scratch, so nothing from the header or merged block
			// carries over.
			style1.resetAll();
			if (this.model.isVisible()) {
				style1.hasFlagThree = true;
				style1.hasFlagTwo = true;
				style1.flagThreeIndex = style1.flagTwoIndex = 0;
				// Styles 0x0E, 0x10 and 0x12 use the thicker 1.5 ratio. All others use 0.25.
				float ratio = style == 0x0e || style == 0x10 || style == 0x12 ? 1.5f : 0.25f;
				style1.flagThreeRatio = style1.flagTwoRatio = ratio;
				if (rowCount == 1 && pivotCell == null) {
					style1.hasFlagTwo = false;
				}
			} else {
				style1.hasFlagOne = true;
				style1.hasFlagThree = true;
				style1.flagOneIndex = style1.flagThreeIndex = 0;
				style1.flagOneRatio = (float)0.25; //2*0.125;
				style1.flagThreeRatio = (style == 0x0E || style == 0x10 || style == 0x12 ? 1.5f: (float)0.25);
			}
			// Worked example: with row 10 and rowCount 6, firstRow is 13, rows 10 to 13 get the
			// body style, row 13 is then restyled with the bottom edge, and the final block starts
			// at row 14.
			if (rowCount - 3 > 0) {
				firstRow = row + rowCount - 3;
				this.applyCellStyle(sheet, row, lastCol - bodyCol2 + 1, firstRow, lastCol, style1);
			} else {
				firstRow = row;
			}
			// Style 0x0E has no bottom edge on the last body row.
			style1.hasFlagFour = (style != 0x0e);
			style1.flagFourIndex = 0;
			style1.flagFourRatio = (float)0.25;
			if (rowCount > 2) {
				this.applyCellStyle(sheet, firstRow, lastCol - bodyCol2 + 1, firstRow, lastCol, style1);
				++firstRow;
			}
			// Net effect: flagTwo has index 0 and ratio 0.25, while flagOne and flagFour are off.
			style1.hasFlagOne = true;
			style1.flagTwoIndex = style1.flagOneIndex = 0;
			style1.flagTwoRatio = style1.flagOneRatio = style1.flagOneRatio = (float)0.25;
			style1.hasFlagOne = false;
			style1.hasFlagFour = false;
			style1.flagOneIndex = -1;
			style1.flagFourIndex = -1;
			style1.flagOneRatio = style1.flagFourRatio = 0.0f;
			switch (style) {
			case 0x10:
			case 0x0a:
				style1.flagTwoRatio = (float)1.5;
				style1.hasType = true;
				style1.type = 2;
				break;
			case 0x0c:
				style1.setItalic(true);
				style1.flagTwoRatio = (float)0.25;
				break;
			case 0x0d:
				style1.hasType = true;
				style1.type = 3;
				break;
			// Falls through on purpose so that 0x0E is italic and also type 1.
			case 0x0e:
				style1.setItalic(true);
			case 0x12:
			case 0x11:
				style1.hasType = true;
				style1.type = 1;
				break;
			case 0x0f:
				style1.flagTwoColor = style1.flagThreeColor = ConstantPool.paletteDarkRed;
				style1.hasType = true;
				style1.type = 2;
				break;
			case 0x13:
				style1.hasType = true;
				style1.type = 2;
				break;
			default:
				break;
			}
			this.summaryRange.getRowCount();
			// With no cells, the final block gets no flagTwo edge.
			if (this.model.getCellList().getCount() < 1) {
				style1.hasFlagTwo = false;
				style1.flagTwoIndex = -1;
				style1.flagTwoRatio = 0.0f;
			}
			firstCol = lastCol - bodyCol2 + 1;
			lastRow = this.summaryRange.r1() + x;
		} else {
			// 底部汇总区域
			style1 = new TextStyle();
			style1.hasFlagThree = true;
			style1.flagThreeIndex = 0;
			style1.flagThreeRatio = (float)0.25;
			firstCol = y + this.summaryRange.c1();
			lastRow = x + this.summaryRange.r1();
			lastCol = y + this.summaryRange.c1();
			firstRow = x;
		}
		// Shared final block for both branches, from firstRow to lastRow.
		this.applyCellStyle(sheet, firstRow, firstCol, lastRow, lastCol, style1);
    }

	/**
	 * 绘制边缘边框。
	 */
	private void drawSpanBorders(SheetView sheet, int tableStyle, int x, int y, int[] lineTypes) {
		if (lineTypes != null && lineTypes.length != 0) {
			int[] styleIndexes = this.buildStyleIndexes(sheet.getWorkbook(), tableStyle);
			int endRow = this.summaryRange.r1() + x;
			int startColumn = y + this.summaryRange.c0();
			int startRow = x + this.summaryRange.r0();
			// Goes right to left, one column per line type. styleIndexes must hold at least 4
			// entries, and a negative line type would index out of range.
			for (int i = lineTypes.length; --i >= 0;) {
				int column = i + startColumn;
				// 线型大于 3 时使用第 0 种样式
				this.setCellAttrRange(sheet, startRow, column, endRow, column, styleIndexes[lineTypes[i] > 3 ? 0 : lineTypes[i]]);
			}
		}
	}

	/**
	 * 绘制单元格边框。
	 */
	private void drawRangeBorder(SheetView sheet, int row, int column, TextStyle style) {
		this.applyCellStyle(sheet, row, column, row, column, style);
	}

	// 绘制首行字段标题
	private void drawPivotLabel(SheetView sheet, int row, int column, PivotField field, int style) {
		// 超出工作表最大行列时不写入
		if (((row > 1048575 ? 1 : 0) | (column > 16383 ? 1 : 0)) != 0) {
			return;
		}
		sheet.setCellAttribute(row, column, CellCache.getCellWithAttr(field.getLabelText(), style));
		int valueColumn = column + 1;
		// column+1 first receives the label and its style, then its value is replaced below.
		sheet.setCellAttribute(row, valueColumn, CellCache.getCellWithAttr(field.getLabelText(), style));

		PivotItem[] items = field.getItems();
		int itemCount = items.length;
		int selectedIndex = field.getSelectedIndex();
		int key = field.getKey();
		Object value;
		// -1 means no single item is selected. The text is then "(多项)" if the model is not
		// centered and any item is hidden, and "(全部)" otherwise.
		if (selectedIndex != -1) {
			if (field.getFrameType() > 0) {
				TextStyle style3 = new TextStyle();
				style3.hasFrame = true;
				style3.frameType = field.getFrameType();
				style3.frameText = field.getFrameText();
				sheet.applyStyle(row, valueColumn, style3, 1024);
			}
			// selectedIndex must lie within items.
			value = model.getDisplayValue(key, items[selectedIndex].getItemId(), false, false);
		} else {
			if (!model.isCentered()) {
				for (int i = 0; i < itemCount; ++i) {
					if (items[i].isHidden()) {
						value = "(多项)";
						sheet.putValue(row, valueColumn, value);
						return;
					}
				}
			}
			value = "(全部)";
		}
		sheet.putValue(row, valueColumn, value);
	}

	// 设置单元格的值
	private void setCellValue(SheetView sheet, int i, int j, Object value) {
		// Same sheet limits as drawPivotLabel. Values outside them are dropped without notice.
		if (i <= 1048575 && j <= 16383) {
			sheet.putValue(i, j, value);
		}
	}

	// 自动调整工作表字段标题所在列的列宽。
	private void applyBorders(SheetView sheet, CompoundEdit edit) {
		int startRow = this.sourceRange.getStartRow();
		int startColumn = this.sourceRange.getStartColumn();
		// Extra width for value columns, scaled by zoom. For example, zoom 1.5 gives 24.
		int padding = (int) (sheet.getZoom() * 16.0F);
		if (model.getAttachments().size() > 0) {
			autoFitColumns(sheet, startRow + bodyRange.getStartRow(), startColumn, startRow + bodyRange.getStartRow(),
					startColumn + bodyRange.getEndColumn(), edit, padding);
			if (model.getAttachments().size() > 1) {
				int firstRow = this.bodyRange.getStartRow() + startRow + 1;
				PivotCell[][] pivotCell = this.headerStyle.getPivotCell();
				if (null != pivotCell) {
					// Starts at length-1 and decrements before use, so only levels length-2 down
					// to 0 are fitted. For example, 3 levels fits levels 1 and 0.
					for (int level = pivotCell.length - 1; level-- > 0;) {
						int column = startColumn + level;
						PivotCell[] cells = pivotCell[level];
						int maxWidth = 0;
						for (int k = cells.length; k-- > 0;) {
							if (cells[k] != null && !cells[k].isBlank()) {
								int row = firstRow + k;
								maxWidth = Math.max(maxWidth, RowHeightCalc.getMaxColumnFitWidth(sheet, row, row, column));
							}
						}
						if (sheet.getColumnWidth(column) < maxWidth) {
							sheet.changeColumnWidth(column, maxWidth, false);
						}
					}
				}
			}
		}
		if (this.model.getBottomItems().size() > 0 || this.model.getCellList().getCount() > 0) {
			autoFitColumns(sheet, startRow, startColumn + summaryRange.getStartColumn(), startRow + summaryRange.getEndRow(),
					startColumn + summaryRange.getEndColumn(), edit, padding);
		}
		// In each entry, index 1 is a row offset and index 2 a column offset. The label column
		// fits its content, and the value column to its right gets the padding on top. Widths only
		// grow.
		int[][] cachedIndexes = this.cachedIndexes;
		if (cachedIndexes != null && cachedIndexes.length > 0) {
			for (int i = cachedIndexes.length; i-- > 0;) {
				int row = this.cachedIndexes[i][1] + startRow;
				int column = this.cachedIndexes[i][2] + startColumn;
				int width = RowHeightCalc.getMaxColumnFitWidth(sheet, row, row, column);
				if (width > sheet.getColumnWidth(column)) {
					if (edit != null) {
						edit.addEdit(sheet.changeColumnWidth(column, width, false));
					} else {
						sheet.setColumnWidth(column, width, false, 1);
					}
				}
				++column;
				int valueWidth = RowHeightCalc.getMaxColumnFitWidth(sheet, row, row, column) + padding;
				if (valueWidth > sheet.getColumnWidth(column)) {
					if (edit != null) {
						edit.addEdit(sheet.changeColumnWidth(column, valueWidth, false));
					} else {
						sheet.setColumnWidth(column, valueWidth, false, 1);
					}
				}
			}
		}

		int boundary = RowHeightCalc.getMaxColumnFitWidth(sheet, startRow, this.summaryRange.getEndRow() + startRow,
				this.bodyRange.getEndColumn() + startColumn);
		if (boundary > sheet.getColumnWidth(this.bodyRange.getEndColumn() + startColumn)) {
			int column = this.bodyRange.getEndColumn() + startColumn;
			if (edit != null) {
				edit.addEdit(sheet.changeColumnWidth(column, boundary, false));
			} else {
				sheet.setColumnWidth(column, boundary, false, 1);
			}
		}
		int firstWidth = RowHeightCalc.getMaxColumnFitWidth(sheet, startRow, startRow, startColumn);
		if (firstWidth > sheet.getColumnWidth(startColumn)) {
			if (edit != null) {
				edit.addEdit(sheet.changeColumnWidth(startColumn, firstWidth, false));
			} else {
				sheet.setColumnWidth(startColumn, firstWidth, false, 1);
			}
		}
		int endRow = this.summaryRange.getEndRow() + startRow;
		// With an edit, the change is recorded so it can be undone. Otherwise it is applied
		// directly.
		if (edit != null) {
			edit.addEdit(sheet.changeRowHeights(startRow, endRow));
		} else {
			sheet.adjustRowHeights(startRow, endRow, 1);
		}
	}

	/**
	 * 只在单元格内写上字段项内容，并设置样式。
	 */
	private void drawItemLabels(SheetView sheet, Vector<PivotField> fields, CellRange range) {
		// Entry i of cachedIndexes is paired with field i, so fields must have at least as many
		// entries.
		if (fields != null && fields.size() != 0 && this.cachedIndexes != null) {
			TextStyle pivotLabelStyle = new TextStyle();
			pivotLabelStyle.hasFlagThree = true;
			pivotLabelStyle.hasFlagTwo = true;
			pivotLabelStyle.hasFlagOne = true;
			pivotLabelStyle.hasFlagFour = true;
			pivotLabelStyle.flagThreeIndex = 0;
			pivotLabelStyle.flagTwoIndex = 0;
			pivotLabelStyle.flagOneIndex = 0;
			pivotLabelStyle.flagFourIndex = 0;
			pivotLabelStyle.flagThreeRatio = (float)0.25;
			pivotLabelStyle.flagTwoRatio = (float)0.25;
			pivotLabelStyle.flagOneRatio = (float)0.25;
			pivotLabelStyle.flagFourRatio = (float)0.25;
			pivotLabelStyle.setType(1);
			// The style index is looked up once and shared by every label cell.
			int style2 = sheet.getWorkbook().getLibSet().indexOf(pivotLabelStyle);
			int startRow = range.getStartRow();
			int startColumn = range.getStartColumn();
			for (int i = this.cachedIndexes.length; i-- > 0;) {
				drawPivotLabel(sheet, cachedIndexes[i][1] + startRow, cachedIndexes[i][2] + startColumn, fields.get(i), style2);
			}
		}
	}

    private Vector<Object> secondCache;

    private void renderRange(SheetView sheet, int[][] grid) {
        if ((summaryRange.getEndRow() + sourceRange.getStartRow() > 1048575 || summaryRange.getEndColumn() + sourceRange.getStartColumn() > 16383)
                && MessageDialog.showOnUiThread("") != 0) {
            return;
        }

        drawItemLabels(sheet, model.getFrontCells(), sourceRange);

        headerStyle.paintLayout(sheet, sourceRange.getStartRow() + bodyRange.getStartRow(), sourceRange.getStartColumn() + bodyRange.getStartColumn(), false, model); // choice: piece 4 read its row/column layouts as rowState/colState, which nothing sets; they sit in the field lists where the other pieces hold headerStyle/arrayInfo (before the body/head/body2/summary ranges), and the loader sets headerStyle to the row layout and arrayInfo to the column layout (getRowView/getColView)
        arrayInfo.paintLayout(sheet, sourceRange.getStartRow() + headRange.getStartRow(), sourceRange.getStartColumn() + headRange.getStartColumn(), model.visible, model);
        clearRange();

        Vector<FilterBase> rowItems = model.getAttachments();
        int rowCount = rowItems.size();
        int colCount = model.getBottomItems().size();
        ItemTable colTable = model.getCellList();
        int tableCount = colTable.size();
        boolean colSummary = (model.isBordered() && (colCount > 0 || tableCount > 0)) || (colCount == 0 && tableCount > 0);
        boolean rowSummary = (model.isVisible() && (rowCount > 0 || tableCount > 0)) || (rowCount == 0 && tableCount > 0);
        if (rowCount == 1 && rowItems.get(0) instanceof ItemTable) {
            rowSummary = false;
        }
        int colLabelCol = 0;
        if (tableCount == 0 && !model.keepsLabels()) {
            rowSummary = false;
            colSummary = rowSummary;
        }

        if (model.visible && arrayInfo.isGrouped() && colCount == 1) {
            int row = headRange.getStartRow() + sourceRange.getStartRow();
            if (row <= 1048575) {
                colLabelCol = headRange.getEndColumn() + sourceRange.getStartColumn() - tableCount + 1;
                ItemTable grid2 = model.getCellList();
                TextStyle style1 = new TextStyle();
                style1.hasType = true;
                style1.type = 3;
                for (int i = 0; i < tableCount; i++) {
                    int colCur = colLabelCol + i;
                    if (colCur > 16383)
                        break;
                    String value = grid2.getName(i);
                    sheet.setCellText(row, colCur, value);
                    sheet.setCellStyle(row, colCur, row, colCur, style1, 1024);
                }
            }
            colSummary = true;
        } else {
            if (colSummary) {
                if (arrayInfo.isGrouped() && colCount == 1) {
                    colSummary = false;
                } else {
                    colLabelCol = headRange.getStartColumn() + sourceRange.getStartColumn() + arrayInfo.getCursor();
                    if (arrayInfo.isGrouped()) {
                        ItemTable table = model.getCellList();
                        int row = headRange.r0() + sourceRange.r0() + 1;
                        int startCol = headRange.c1() + sourceRange.c0() - tableCount + 1;
                        for (int i = 0; i < tableCount; i++) {
                            setCellValue(sheet, row, startCol + i, table.getName(i));
                        }
                    } else {
                        int row = headRange.r0() + 1;
                        if (row > headRange.r1())
                            row = headRange.r1();
                        setCellValue(sheet, row + sourceRange.r0(), colLabelCol, colCount > 0 ? FormulaStrings.total : "");
                    }
                }
            }
        }
        int rowLabelRow = 0;
        if (rowSummary) {
            rowLabelRow = bodyRange.r0() + sourceRange.r0() + headerStyle.getCursor();
            if (headerStyle.isGrouped()) {
                ItemTable table = model.getCellList();
                int col = bodyRange.c0() + sourceRange.c0();
                for (int i = 0; i < tableCount; i++) {
                    setCellValue(sheet, rowLabelRow + i + 1, col, table.getName(i).concat(""));
                }
            } else {
                rowLabelRow = rowLabelRow + (rowCount > 0 ? 1 : 0);
                setCellValue(sheet, rowLabelRow, bodyRange.c0() + sourceRange.c0(), rowCount > 0 ? FormulaStrings.total : "");
            }
        }
        if(grid != null && grid.length != 0 && grid[0].length != 0) {
            if (colSummary && rowSummary && tableCount > 0 && !headerStyle.writeValues(sheet, summaryRange.r1() + sourceRange.r0(), colLabelCol)) // choice: all_r1() read as the whole table's last row, summaryRange.r1()
                arrayInfo.writeValues(sheet, rowLabelRow, summaryRange.c1() + sourceRange.c0());

            if (cache != null)
                cache.removeAllElements();
            headerStyle.setIndexMap(valueGrid);
            arrayInfo.setIndexMap(valueGrid);

            cache = (headerStyle.buildValueRows(sheet) != null ? headerStyle : arrayInfo).buildValueRows(sheet);

            // Evaluate placeholder fields and keep their non-zero results in the cache
            Vector<PivotField> pinnedCells = model.getPinnedCells();
            for (int i = pinnedCells.size(); --i >= 0; ) {
                PivotField bdnPr = pinnedCells.get(i);
                if (bdnPr.isPlaceholder()) {
                    ValueWrapper vw = dataSource.getField(bdnPr.getParentId(), true);
                    if (vw != null) {
                        pairBuffer[0] = 0;
                        pairBuffer[1] = 0;
                        Object val = CellFormulaEvaluator.calculateValue(vw, context3, rowIndex, colIndex, this );
                        if (val instanceof Boolean) {
                            val = ((Boolean) val) ? 1L : 0L;
                        }
                        if (val != null && !(val instanceof FormulaCommonError) && ((Number) val).doubleValue() != 0)
                            cache.set(i, ((Number) val).doubleValue());
                    }
                }
            }

            if (tableCount > 0) {
                if (tableCount == 1 && bodyRange.getStartRow() != 0) {
                    setCellValue(sheet, sourceRange.r0(), sourceRange.c0(), colTable.getName(0));
                }
                if (headerStyle.getPivotCell() != null || arrayInfo.getPivotCell() != null) {
                    rowIndex = 0;
                    activeIndex2 = 0;
                    lastIndex = -1;
                    if (dataSource.hasPageFields()) {
                        Vector<Object> values = new Vector<Object>();
                        fillPivotRows(headerStyle, arrayInfo, 0, 0, headerStyle.getCursor(), 0, grid[0].length - 1, colSummary, values); // choice: the nine-argument form is fillPivotRows, the recursive row filler (its own recursion has this form)
                        if (rowSummary) {
                            if (!headerStyle.isGrouped())
                                tableCount = 1;

                            Object[] ret = new Object[this .summaryRange.getColumnCount()];
                            for (int i = 0; i < tableCount; i++) {
                                int row = rowIndex + this .summaryRange.getStartRow() + sourceRange.getStartRow();
                                if (row > 1048575 || rowIndex > this .summaryRange.getEndRow())
                                    break;
                                if (values.size() != 0) {
                                    accumulateValues(values, ret,  headerStyle.getGroupIndex(), i);
                                    for (int j = 0; j < this .summaryRange.getColumnCount(); j++) {
                                        int col = this .summaryRange.getStartColumn() + sourceRange.getStartColumn() + j;
                                        if (col > 16383)
                                            break;
                                        setCellValue(row, col, ret[j]);
                                        ret[j] = null;
                                    }

                                } else {
                                    pairBuffer[0] = 0;
                                    pairBuffer[1] = grid[0].length - 1;
                                    activeIndex2 = i;
                                    computeBlockInto(-1, arrayInfo, colSummary, 0, grid[0].length - 1, 0, values);
                                }
                                rowIndex++;
                            }
                        }

                    } else {
                        int groupType = model.getCellList().getIndex(activeIndex2);
                        if (groupType == 2 || groupType == 14) {
                            borderRows.removeAllElements();
                            int pivotIndex = activeIndex2;
                            int count = colTable.size();
                            for (int i = 0; i < count; i++) {
                                colIndex = 0;
                                activeIndex2 = i;
                                Vector<Object> values = new Vector<Object>();
                                collectLeafValues(arrayInfo, 0, 0, arrayInfo.getCursor(), 0, grid[0].length - 1, values);
                                borderRows.add(values);
                            }
                            activeIndex2 = pivotIndex;
                            colIndex = 0;
                        }

                        writeRecords(headerStyle, arrayInfo, 0, 0, headerStyle.getCursor(), 0, grid[0].length - 1, colSummary);

                        if (rowSummary) {
                            if (!headerStyle.isGrouped()) {
                                pairBuffer[0] = 0;
                                pairBuffer[1] = grid[0].length - 1;
                                computeBlock(-1, arrayInfo, colSummary, 0, grid[0].length - 1, 0, 1);

                            } else {
                                int count = colTable.size();
                                for (int i = 0; i < count; i++) {
                                    pairBuffer[0] = 0;
                                    pairBuffer[1] = grid[0].length - 1;
                                    activeIndex2 = i;
                                    computeBlock(-1, arrayInfo, colSummary, 0, grid[0].length - 1, 0, 1);
                                    rowIndex++;
                                }
                            }
                        }
                    }
                }
            }

            if (model.isEditable()) {
                int startRow = sourceRange.getStartRow();
                int startCol = sourceRange.getStartColumn();
                String s1 = CellTextUtil.formatAbsoluteAddress(bodyRange.c0() + startCol, 0, bodyRange.getColumnCount(), 1048575);
                int nr = (model.getFrontCells().size() > 0 ? bodyRange2 : headRange).r0();
                String s2 = CellTextUtil.formatAbsoluteAddress(0, startRow + nr, 16383, summaryRange.r0() - nr);
                NamedRangeManager.setPrintTitles(sheet.getWorkbook(), sheet, new String[]{s2, s1});
            }
            if (context2 == null) {
                context2 = new DragHandleController(this);
            }
            sortCells(sheet);
            sheet.markChanged(16777216L);
        } else {
            if (tableCount == 1 && bodyRange.getStartRow() != 0) {
                sheet.setCellText(sourceRange.r0(), sourceRange.c0(), colTable.getName(0));
            }

            sheet.markChanged(16777216L);
        }
    }

    public static void setupLib(Workbook book) {

    }

    private void applyStyle(Workbook book, g textColor, g bgColor, TextStyle style) {
        if(textColor != null){
            style.hasColor = true;
            style.color = textColor;
        }
        if(bgColor != null){
            style.setSharedAttr(book ,bgColor);
        }
    }

    private void drawPivotBorders(Workbook book, SheetView sheet, int minRow, int maxRow, int startCol, int endCol, int style) {
        Vector<FilterBase> rowItems = model.getAttachments();
        // 2 marks selectable fields (or every field for style -1), 1 marks item tables
        byte[] baseStyle = new byte[rowItems.size()];
        for (int i = rowItems.size(); --i >= 0; ) {
            if (style == -1)
                baseStyle[i] = 2;
             else {
                FilterBase item = rowItems.elementAt(i);
                if (item instanceof PivotField && ((PivotField) item).isSelectable())
                    baseStyle[i] = 2;
                else if (item instanceof ItemTable)
                    baseStyle[i] = 1;
            }
        }

        g c;
        TextStyle groupStyle = new TextStyle();
        TextStyle borderStyle = new TextStyle();

        if (style != 1 && style != 6) {
            if (style != 5 && style != 9) {
                if (style == 7) {
                    groupStyle.setSharedAttr(book, g.c);
                    c = sheet.getLineColor();
                    if (c == null)
                        c = g.e;
                    borderStyle.setSharedAttr(book, g.c);
                    borderStyle.hasFlagThree = true;
                    groupStyle.hasFlagTwo = true;
                    borderStyle.flagThreeIndex = 0;
                    groupStyle.flagTwoIndex = 0;
                    borderStyle.flagThreeRatio = 0.25F;
                    groupStyle.flagTwoRatio = 0.25F;
                    borderStyle.flagThreeColor = c;
                    groupStyle.flagTwoColor = c;
                } else if (style == 8) {
                    borderStyle.hasFlagThree = true;
                    groupStyle.hasFlagFour = true;
                    borderStyle.flagThreeIndex = 0;
                    groupStyle.flagFourIndex = 0;
                    borderStyle.flagThreeRatio = 0.25F;
                    groupStyle.flagFourRatio = 0.25F;
                    groupStyle.flagFourColor = g.c;
                    c = sheet.getLineColor();
                    if (c == null)
                        c = g.e;
                    borderStyle.flagThreeColor = c;
                } else if (style == -1) {
                    groupStyle.setSharedAttr(book, g.c);
                    groupStyle.hasFlagTwo = true;
                    borderStyle.hasFlagTwo = true;
                    borderStyle.hasFlagThree = true;
                    groupStyle.flagTwoIndex = 0;
                    borderStyle.flagTwoIndex = 0;
                    borderStyle.flagThreeIndex = 0;
                    groupStyle.flagTwoRatio = 0.25F;
                    borderStyle.flagTwoRatio = 0.25F;
                    borderStyle.flagThreeRatio = 0.25F;
                } else {
                    borderStyle.hasFlagFour = true;
                    groupStyle.hasFlagFour = true;
                    borderStyle.flagFourIndex = 0;
                    groupStyle.flagFourIndex = 0;
                    borderStyle.flagFourRatio = 0.25F;
                    groupStyle.flagFourRatio = 0.25F;
                    groupStyle.flagFourColor = borderStyle.flagFourColor = g.c;
                }
            } else {
                groupStyle.setSharedAttr(book, g.c);
                borderStyle.hasFlagThree = true;
                groupStyle.hasFlagTwo = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagTwoRatio = 2.25F;
                borderStyle.setSharedAttr(book, g.c);
                borderStyle.flagThreeIndex = 1;
                borderStyle.flagThreeRatio = 0.25F;
                if (style == 9) {
                    groupStyle.flagTwoRatio = 0.25F;
                    groupStyle.flagTwoColor = borderStyle.flagThreeColor = ConstantPool.paletteOliveDark;
                }
                if (style == 5) {
                    borderStyle.flagThreeColor = ConstantPool.paletteDarkBlue;
                }
            }
        } else {
            groupStyle.setSharedAttr(book, g.c);
            borderStyle.hasFlagThree = true;
            groupStyle.hasFlagTwo = true;
            borderStyle.flagThreeIndex = 0;
            groupStyle.flagTwoIndex = 0;
            borderStyle.flagThreeRatio = 0.25F;
            groupStyle.flagTwoRatio = 0.25F;
            borderStyle.setSharedAttr(book, g.c);
        }

        applyCellStyle(sheet, minRow, startCol, maxRow, startCol, groupStyle);
        if (style == 9) {
            PivotCell[][] grid = headerStyle.getPivotCell();
            if (grid != null) {
                PivotCell[] rowCells = grid[grid.length - 1];

                TextStyle whiteBottom = new TextStyle();
                whiteBottom.hasFlagFour = true;
                whiteBottom.flagFourIndex = 0;
                whiteBottom.flagFourRatio = 0.25F;
                whiteBottom.flagFourColor = g.c;
                for (int i = rowCells.length; --i >= 0; ) {
                    if (rowCells[i] != null)
                        drawRangeBorder(sheet, minRow + i, endCol, borderStyle);
                    else
                        drawRangeBorder(sheet, minRow + i, endCol, whiteBottom);
                }
            }
        } else
            applyCellStyle(sheet, minRow, endCol, maxRow, endCol, borderStyle);

        groupStyle.resetAll();
        if (headerStyle.getPivotCell() == null) {
            if (style == 0) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagFour = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagFourIndex = 0;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagFourRatio = 0.25F;
                groupStyle.flagTwoColor = g.c;
            } else if (style == 1) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagFour = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagFourIndex = 0;
                groupStyle.flagFourRatio = 2.0F;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagTwoColor = g.c;
                c = ConstantPool.paletteIvory;
                groupStyle.setSharedAttr(book, c);
            } else if (style == 2) {
                c = ConstantPool.paletteGrey51;
                groupStyle.setSharedAttr(book, c);
            } else if (style == 3) {
                c = ConstantPool.paletteIndigoGrey;
                groupStyle.setSharedAttr(book, c);
            } else if (style == 4 || style == 8 || style == 9) {
                c = g.k;
                groupStyle.setSharedAttr(book, c);
            } else if (style == 5) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagOne = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagOneIndex = 0;
                groupStyle.flagOneRatio = 2.0F;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagOneColor = g.g;
                groupStyle.flagTwoColor = g.c;
            } else if (style == 6) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagFour = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagFourIndex = 0;
                groupStyle.flagFourRatio = 2.0F;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagTwoColor = g.c;
            } else if (style == 7) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagFour = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagFourIndex = 0;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagFourRatio = 0.25F;
                groupStyle.flagTwoColor = g.c;
            }

            int slot = book.getLibSet().indexOf(groupStyle);
            setCellAttrRange(sheet, sourceRange.r0() + summaryRange.r0(), sourceRange.c0() + summaryRange.c0(), sourceRange.r0() - 1 + summaryRange.r1(), sourceRange.c0() + summaryRange.c1(), slot);
        } else {
            groupStyle.setSharedAttr(book, g.c);
            int slot = book.getLibSet().indexOf(groupStyle);
            int borderStyleId = book.getLibSet().indexOf(borderStyle);
            int endCol2 = bodyRange.c1() + startCol;
            TextStyle[] styleTable = createPresetStyles(book, style);
            boolean flagStyle = (style == 7 || style == 6 || style == 4 || style == 3 || style == 1);
            int[] borderSpanIds = null;
            TextStyle bkStyle = null;
            while (minRow <= maxRow) {
                int endCol3 = applyCellBorders(sheet, minRow, startCol, endCol2, baseStyle, styleTable, slot, style);
                if (endCol3 < 0 || endCol3 > 16383) {
                    if (borderSpanIds == null)
                        borderSpanIds = computeBorderIds(book, sheet, style, false);
                    drawLineBorders(sheet, minRow, startCol, endCol, bodyRange.getColumnCount(), style, false, null, borderSpanIds);
                } else {
                    int ci;
                    if (endCol3 == endCol2) {
                        if (style == 5 || style == 9) {
                            sheet.setCellAttrIndex(minRow, endCol, borderStyleId, 1024);
                        }
                        ci = 4;
                    } else if (endCol3 == startCol) {
                        ci = 0;
                    } else {
                        ci = (endCol3 - startCol) % 2;
                        if (ci != 0)
                            ci = 1;
                        else if (ci == 0) {
                            if (style == 8) {
                                sheet.setCellAttrIndex(minRow, endCol, borderStyleId, 1024);
                            }
                            ci = 2;
                        }
                    }
                    TextStyle c1 = null;
                    if (ci == 4) {
                        c1 = styleTable[9];
                    } else if (style == -1) {
                        bkStyle = styleTable[ci];

                        c1 = bkStyle;
                    } else {
                        c1 = styleTable[ci + 3];
                        bkStyle = styleTable[ci + 6];
                    }
                    boolean prevIsWhite = false;
                    boolean stoppedEarly = false;
                    for (; endCol3 <= endCol2; endCol3++) {
                        CellAttribute attr = sheet.getCell(minRow, endCol3);
                        if (attr != null && attr.getCellValue() != null) {
                            if (ci != 4 && flagStyle) {
                                if (prevIsWhite)
                                    drawRangeBorder(sheet, minRow, endCol3, bkStyle);
                                attr = sheet.getCell(minRow, endCol);
                                if (attr != null && attr.getCellValue() != null) {
                                    prevIsWhite = true;
                                    drawRangeBorder(sheet, minRow, endCol3, bkStyle);
                                } else {
                                    drawRangeBorder(sheet, minRow, endCol3, c1);
                                    endCol3 = endCol2 + 1;
                                    stoppedEarly = true;
                                    break;
                                }
                            } else
                                drawRangeBorder(sheet, minRow, endCol3, c1);
                        } else if (bkStyle != null) {
                            applyCellStyle(sheet, minRow, endCol3, minRow, endCol2, bkStyle);
                            endCol3 = endCol2 + 1;
                            break;
                        } else {
                            endCol3 = endCol2 + 1;
                            break;
                        }
                    }
                    if (!stoppedEarly) {
                        if (ci == 4)
                            ci = 10;
                        c1 = styleTable[ci];
                        if (c1 != null)
                            applyCellStyle(sheet, minRow, endCol3, minRow, endCol, c1);
                    } else
                        setCellAttrRange(sheet, minRow, endCol3, minRow, endCol - 1, slot);
                }
                minRow++;
            }
        }
    }

    /**
     * Writes one cell per group when the layout is grouped, otherwise a single cell, advancing
     * colIndex each time. activeIndex2 selects the group during each call and is put back
     * afterwards so the caller's group survives.
     */
    private void emitRowRecords(PivotLayout layout, int depth, int top, int bottom, int value) {
        int groupCount;
        if (layout.isGrouped()) {
            groupCount = this.model.getCellList().getCount();

            int savedGroup = this.activeIndex2;
            for (int i = 0; i < groupCount; i++) {
                this.activeIndex2 = i;
                evaluateCell(this.rowIndex, this.colIndex++, depth, top,
                        0, layout.getCursor(), value);
            }
            this.activeIndex2 = savedGroup;

        } else {
            evaluateCell(this.rowIndex, this.colIndex++, depth, top,
                    0, layout.getCursor(), value);
        }
    }

    /**
     * Evaluates every leaf column under rowCells[from..to) at this level; col..lastEnd is the
     * parent's source column range. The loop index i moves in step with the shared colIndex
     * cursor, so a null slot still uses up one output column.
     */
    private void emitLeafCells(PivotLayout layout, int levelIndex, int from, int to,
                               int col, int lastEnd, int flag) {

        PivotCell[][] cellTree = layout.getPivotCell();
        if (cellTree == null)
            return;

        int treeDepth =cellTree.length;
        if (levelIndex >= treeDepth) {
            evaluateCell(rowIndex,colIndex,col,lastEnd,from,to,flag);
            colIndex++;
            return;
        } else {
            // Whether the lowest layers of row / column levels in the pivot table?
            boolean isBottom = levelIndex==(treeDepth-1);
            // A level also counts as the bottom when it is second to last and the last level is
            // the group level, since that group level adds no items of its own.
            isBottom =isBottom?
                    isBottom:levelIndex==(treeDepth-2)&&
                            layout.getGroupIndex()==(treeDepth-1);
            PivotField topField = null;
            FilterBase field = (FilterBase) this.model.getBottomItems().get(levelIndex);
            int topKey = 0;
            int topCount=0;
            if(field instanceof PivotField){
                topField = (PivotField) field;
                topKey = topField.getKey();
                if(!isBottom){
                    int[] ids;
                    if((ids=topField.getIds())!=null){
                        int groupNum = ids.length;
                        // topCount is the number of trailing subtotal columns inside a parent's
                        // span. It is subtracted from the span so the recursion stops before them,
                        // and the subtotal loop below handles them. With grouping below this
                        // level, each id repeats once per pinned cell: 2 ids and 3 pinned cells
                        // give 6.
                        if(layout.getGroupIndex()>levelIndex){
                            topCount = groupNum*model.getPinnedCells().size();
                        }else{
                            topCount = groupNum;
                        }
                    }
                }
            }
            PivotCell[] rowCells = cellTree[levelIndex];
            for (int i = from, c = col; i < to; ) {

                PivotCell current = rowCells[i];
                if (current == null) {
                    i++;
                    colIndex++;
                    continue;
                }

                // A merged cell descends into the next level over its span
                if(current.isMerged()){
                    activeIndex2 = current.getDataIndex();
                    emitLeafCells(layout, levelIndex + 1, i, i + current.getSpan(), c, lastEnd, flag);
                    // The recursion has moved colIndex past the merged span, so the loop resumes
                    // there rather than at i + span.
                    i = colIndex;
                    continue;
                }
                int savedLast = lastIndex;
                int start;
                int d;
                int next;
                // A total cell covers the whole parent column range
                if(current.isTotal()){
                    pairBuffer[0] = col;
                    pairBuffer[1] = lastEnd;
                    // next stays at c because a total takes up no source columns of its own, so
                    // the sibling after it starts at the same position.
                    updateTopmost(current.getTotalIndex());
                    start = col;
                    d = lastEnd;
                    next = c;
                }else{
                    int v;
                    // v is the number of source columns this item owns, starting at c. With c = 4
                    // and v = 3 the item covers 4..6 and the next sibling starts at 7.
                    v = compactValues(valueGrid, topKey,c, lastEnd, current.getDataIndex());
                    next = c + v;
                    d = next - 1;
                    pairBuffer[0] = c;
                    pairBuffer[1] = d;
                    // With no matching source columns, the cell is evaluated over the empty range
                    // 0..-1, and only one output column is used up.
                    if(v==0){
                        evaluateCellResult(rowIndex,colIndex,0,-1,from,to,flag,rowCells[colIndex].getItemIndex());
                        colIndex++;
                        i = colIndex;
                        c = next;
                        continue;
                    }
                    start = c;
                }
                if(isBottom || ((CellValue) current).enabled){
                    emitLeafCells(layout, levelIndex + 1, i, i + current.getSpan() - topCount,
                            start, d, flag);
                    // The subtotal loop below overwrites activeIndex2 and pairBuffer, so both are
                    // saved here and restored after it. This lets later siblings see the range of
                    // the item that was just processed.
                    int oldOverride = overrideIndex;
                    int oldIndex = activeIndex2;

                    // Subtotals of a grouped layout are evaluated with group 0.
                    activeIndex2 = arrayInfo.isGrouped()?0:activeIndex2;
                    int neighborFrom = pairBuffer[0];
                    int neighborTo = pairBuffer[1];
                    // Subtotal cells that follow on this level
                    while (colIndex < to) {
                        PivotCell sub = rowCells[colIndex];
                        if (sub == null || !(sub.isSubtotal()))
                            break;
                        pairBuffer[0] = start;
                        pairBuffer[1] = d;
                        evaluateCellResult(rowIndex, colIndex, start,d, from, to, flag, sub.getItemIndex());
                        colIndex++;
                    }
                    pairBuffer[0] = neighborFrom;
                    pairBuffer[1] = neighborTo;
                    activeIndex2 = oldIndex;

                    overrideIndex = oldOverride;
                    i = colIndex;
                    lastIndex = savedLast;
                }else{
                    // When grouping lies below this level, a non-expanded item still gets one
                    // output column per group, each evaluated with activeIndex2 set to that group.
                    if(layout.isGrouped()&&layout.getGroupIndex()>levelIndex){
                        int groupNum = this.model.getCellList().getCount();
                        for(int g=0;g<groupNum;g++){
                            activeIndex2 = g;
                            evaluateCell(rowIndex,colIndex, start, d, from, to, flag);
                            colIndex++;
                        }
                    }else{
                        evaluateCell(rowIndex,colIndex, start, d, from, to, flag);
                        colIndex++;
                    }
                    i=colIndex;
                    lastIndex = savedLast;
                }
                c = next;
            }
        }
    }

    /**
     * Same walk as emitLeafCells, but it only looks values up. collector.add(colIndex, val)
     * inserts at the position given by the cursor, so the collector must already hold at least
     * colIndex entries. If collector is null the values are dropped, but the cursor still
     * advances.
     */
    private void collectLeafValues(PivotLayout layout, int levelIndex, int from, int to,
                                   int col, int lastEnd, Vector<Object> collector) {

        PivotCell[][] cellTree = layout.getPivotCell();
        if (cellTree == null)
            return;

        int treeDepth = cellTree.length;
        if (levelIndex >= treeDepth) {
            Object val = lookupCellValue(valueGrid, col, lastEnd);

            if (collector != null) {
                collector.add(colIndex, val);
            }
            colIndex++;
            return;
        } else {

            // Whether the lowest layers of row / column levels in the pivot table?
            boolean isBottom = levelIndex==(treeDepth-1);
            isBottom =isBottom?
                    isBottom:levelIndex==(treeDepth-2)&&
                            layout.getGroupIndex()==(treeDepth-1);
            PivotField topField = null;
            FilterBase field = (FilterBase) this.model.getBottomItems().get(levelIndex);
            int topKey = 0;
            int topCount=0;
            if(field instanceof PivotField){
                topField = (PivotField) field;
                topKey = topField.getKey();
                if(!isBottom){
                    int[] ids;
                    if((ids=topField.getIds())!=null){
                        int groupNum = ids.length;
                        if(layout.getGroupIndex()>levelIndex){
                            topCount = groupNum*model.getPinnedCells().size();
                        }else{
                            topCount = groupNum;
                        }
                    }
                }
            }
            PivotCell[] rowCells = cellTree[levelIndex];

            for (int i = from, c = col; i < to; ) {

                PivotCell current = rowCells[i];
                if (current == null) {
                    i++;
                    colIndex++;
                    continue;
                }

                // A merged cell descends into the next level over its span
                if(current.isMerged()){
                    activeIndex2 = current.getDataIndex();
                    collectLeafValues(layout, levelIndex + 1, i, i + current.getSpan(), c, lastEnd, collector);
                    i = colIndex;
                }else{
                    int savedLast = lastIndex;
                    int start;
                    int d;
                    // A total cell covers the whole parent column range
                    if(current.isTotal()){
                        pairBuffer[0] = col;
                        pairBuffer[1] = lastEnd;
                        updateTopmost(current.getTotalIndex());
                        start = col;
                        d = lastEnd;
                    }else{
                        int v;
                        v = compactValues(valueGrid, topKey,c, lastEnd, current.getDataIndex());
                        int next = c + v;
                        d = next - 1;
                        pairBuffer[0] = c;
                        pairBuffer[1] = d;
                        if(v==0){
                            Object val = lookupCellValue(valueGrid, 0,-1);
                            if (collector != null) {
                                collector.add(colIndex, val);
                            }
                            i = colIndex + 1;
                            colIndex=i;
                            c = next;
                            continue;
                        }
                        start = c;
                        // c moves on here, before the recursion, so the bottom of the loop needs
                        // no update. A total leaves c unchanged.
                        c = next;
                    }
                    if (isBottom || ((CellValue) current).enabled){
                        collectLeafValues(layout, levelIndex + 1, i, i + current.getSpan() - topCount,
                                start, d, collector);
                        int oldOverride = overrideIndex;
                        int oldIndex = activeIndex2;

                        activeIndex2 = arrayInfo.isGrouped()?0:activeIndex2;
                        int neighborFrom = pairBuffer[0];
                        int neighborTo = pairBuffer[1];
                        // Subtotal cells that follow on this level
                        while (colIndex < to) {
                            PivotCell sub = rowCells[colIndex];
                            if (sub == null || !(sub.isSubtotal()))
                                break;

                            pairBuffer[0] = start;
                            pairBuffer[1] = d;

                            Object val = computeValue(valueGrid, start, d, sub.getItemIndex());
                            if (collector != null) {
                                collector.add(colIndex, val);
                            }

                            colIndex++;
                            if (rowCells.length > colIndex + 1) {
                                if (rowCells[colIndex + 1] == null) {
                                    activeIndex2 = activeIndex2;
                                }else{
                                    activeIndex2 = rowCells[colIndex+1].getGroupIndex();
                                }
                            }
                        }
                        pairBuffer[0] = neighborFrom;
                        pairBuffer[1] = neighborTo;
                        activeIndex2 = oldIndex;

                        overrideIndex = oldOverride;
                        i = colIndex;
                        lastIndex = savedLast;
                        // The subtotal loop has already set i and the cursors, so the remaining
                        // branch is skipped.
                        continue;
                    }
                    if(layout.isGrouped()&&layout.getGroupIndex()>levelIndex){
                        int groupNum = this.model.getCellList().getCount();

                        // The group loop changes activeIndex2, so it is saved and restored for the
                        // siblings that follow.
                        int tempIndex = activeIndex2;
                        for(int g=0;g<groupNum;g++){
                            activeIndex2 = g;
                            Object val = lookupCellValue(valueGrid, start, d);
                            if (collector != null) {
                                collector.add(colIndex, val);
                            }
                            colIndex++;
                        }
                        activeIndex2 = tempIndex;
                    }else{
                        Object val = lookupCellValue(valueGrid, start, d);
                        if (collector != null) {
                            collector.add(colIndex, val);
                        }
                        colIndex++;
                    }
                    i=colIndex;
                    lastIndex = savedLast;
                }
            }
        }
    }

    /**
     * Like emitLeafCells, but it stores each value in store at the colIndex position and builds a
     * tree of Vectors: every non-null cell adds its own child Vector to collector. Writing stops
     * as soon as colIndex reaches store.length, so a short store truncates the output without
     * error.
     */
    private void fillLeafArray(PivotLayout layout, int levelIndex, int from, int to,
                               int col, int lastEnd, Object[] store, Vector collector) {

        PivotCell[][] cellTree = layout.getPivotCell();
        if (colIndex>=store.length)
            return;
        // Without a cell tree, a single value is stored over the whole range. colIndex is not
        // advanced here.
        if (cellTree == null) {

            store[colIndex] = evaluateCell(rowIndex, colIndex, col, lastEnd, from, to, 0);
            collector.add(store[colIndex]);
            return;
        }

        int treeDepth = cellTree.length;
        if (levelIndex >= treeDepth) {

            store[colIndex] = evaluateCell(rowIndex,colIndex, col, lastEnd, from, to, 0);
            collector.add(store[colIndex]);
            colIndex++;
            return;
        } else {

            // Whether the lowest layers of row / column levels in the pivot table?
            boolean isBottom = levelIndex==(treeDepth-1);
            isBottom =isBottom?
                    isBottom:levelIndex==(treeDepth-2)&&
                            layout.getGroupIndex()==(treeDepth-1);
            PivotField topField = null;
            FilterBase field = (FilterBase) this.model.getBottomItems().get(levelIndex);
            int topKey = 0;
            int topCount=0;
            if(field instanceof PivotField){
                topField = (PivotField) field;
                topKey = topField.getKey();
                if(!isBottom){
                    int[] ids;
                    if((ids=topField.getIds())!=null){
                        int groupNum = ids.length;
                        if(layout.getGroupIndex()>levelIndex){
                            topCount = groupNum*model.getPinnedCells().size();
                        }else{
                            topCount = groupNum;
                        }
                    }
                }
            }

            PivotCell[] rowCells = cellTree[levelIndex];

            for (int i = from, c = col; i < to; ) {

                PivotCell current = rowCells[i];
                if (current == null) {
                    i++;
                    colIndex++;
                    continue;
                }
                Vector rv = new Vector();
                collector.add(rv);

                // A merged cell descends into the next level over its span
                if(current.isMerged()){
                    activeIndex2 = current.getDataIndex();
                    fillLeafArray(layout, levelIndex + 1, i, i + current.getSpan(), c, lastEnd, store, rv);

                    i = colIndex;
                    continue;
                }
                int savedLast = lastIndex;
                int start;
                int d;
                int next;
                if(current.isTotal()){
                    pairBuffer[0] = col;
                    pairBuffer[1] = lastEnd;
                    updateTopmost(current.getTotalIndex());
                    d = lastEnd;
                    next = c;
                    start = col;
                }else{
                    int v;
                    v = compactValues(valueGrid, topKey,c, lastEnd, current.getDataIndex());
                    next = c + v;
                    d = next - 1;
                    pairBuffer[0] = c;
                    pairBuffer[1] = d;
                    if (v == 0) {
                        // An item with no source columns still recurses so that its descendants
                        // get their slots. If the recursion used up no column (i still equals
                        // colIndex), one empty-range value is written for the item itself.
                        fillLeafArray(layout, levelIndex+1,i,i+current.getSpan()-topCount,c,d,store,rv);
                        if (i==colIndex) {
                            if (colIndex >= store.length) {
                                return;
                            }
                            store[colIndex] = evaluateCell(rowIndex, colIndex, 0, -1, from, to, 0);
                            rv.add(store[colIndex]);
                            colIndex++;
                        }
                        i = colIndex;
                        c = next;
                        continue;
                    }
                    start = c;
                }
                if (isBottom || ((CellValue) current).enabled) {
                    fillLeafArray(layout, levelIndex + 1, i, i + current.getSpan() - topCount,
                            start, d, store, rv);

                    int oldOverride = overrideIndex;

                    // Subtotal slots follow the children only when topCount > 0; fillHeaderRow
                    // fills them from the values gathered in rv.
                    if (topCount>0) {
                        fillHeaderRow(layout, levelIndex,store, rv);
                    }
                    overrideIndex = oldOverride;
                    i = colIndex;
                    lastIndex = savedLast;
                }else{
                    if(layout.isGrouped()&&layout.getGroupIndex()>levelIndex){
                        int groupNum = this.model.getCellList().getCount();
                        for(int g=0;g<groupNum;g++){
                            activeIndex2 = g;
                            if (colIndex>=store.length) {
                                return;
                            }
                            store[colIndex] = evaluateCell(rowIndex, colIndex, start, d, from, to, 0);
                            rv.add(store[colIndex]);
                            colIndex++;
                        }
                    }else{
                        if (colIndex>=store.length) {
                            return;
                        }
                        store[colIndex] = evaluateCell(rowIndex, colIndex, start, d, from, to, 0);
                        rv.add(store[colIndex]);
                        colIndex++;
                    }
                    i=colIndex;
                    lastIndex = savedLast;
                }
                c = next;
            }
        }
    }

    /**
     * Writes the subtotal values built from collector into store and onto the sheet. The sheet row
     * is offset by both range origins: rowIndex 2, summary start 5 and source start 10 give row
     * 17.
     */
    private void fillHeaderRow(PivotLayout layout, int levelIndex, Object[] store, Vector collector) {

        int currentRow = rowIndex+summaryRange.getStartRow()+sourceRange.getStartRow();

        if(layout.isGrouped()&&layout.getGroupIndex()>levelIndex){
            for(int g=0; g<this.model.getCellList().getCount(); g++){

                if (colIndex >= store.length)
                    return;
                // Grouping below this level gives one subtotal per group. sumValues receives how
                // many levels separate the group level from this one.
                store[colIndex] = sumValues(collector, layout.getGroupIndex()-levelIndex, g);

                int column = summaryRange.getStartColumn() + sourceRange.getStartColumn() + colIndex;
                // Writing stops once the absolute column passes 16383. colIndex is not advanced in
                // that case.
                if (column > 16383) {
                    return;
                }

                setCellValue(currentRow, column, store[colIndex]);
                colIndex++;
            }
            return;
        }

        if (colIndex >= store.length)
            return;
        store[colIndex] = sumValues(collector,-1,0);

        int column = summaryRange.getStartColumn() + sourceRange.getStartColumn() + colIndex;
        if (column > 16383) {
            return;
        }

        setCellValue(currentRow, column, store[colIndex]);
        colIndex++;
    }

    /**
     * Walks the row levels. rowIndex is the output row cursor, and the loop index i follows it
     * after each recursion or emitted row. Once every row level has been passed, the column side
     * is evaluated for one complete output row.
     */
    private void writeRecords(PivotLayout childLayout, PivotLayout parentLayout, int levelIndex,
                              int from, int to, int col, int lastEnd, boolean includeSubMain) {

        PivotCell[][] cellTree = childLayout.getPivotCell();
        if (cellTree == null)
            return;

        Vector<FilterBase> levelModels = this.model.getRowItems();

        if (levelIndex >= levelModels.size()) {

            // At this point the path is a complete row. colIndex restarts at 0 so the column walk
            // writes this row from its first column, and rowIndex then moves to the next row.
            this.altDivisors = computeAllColumns(parentLayout, col, lastEnd);
            this.colIndex = 0;
            emitLeafCells(parentLayout, 0, 0, parentLayout.getCursor(), col, lastEnd, 0);

            pairBuffer[0] = col;
            pairBuffer[1] = lastEnd;

            if(includeSubMain){
                emitRowRecords(parentLayout, col, lastEnd, levelIndex - 1, 0);
            }

            this.rowIndex++;
            return;
        }

        FilterBase field = levelModels.get(levelIndex);
        PivotField topField = field instanceof PivotField?(PivotField) field:null;

        int lastLevel = levelModels.size()-1;
        boolean isBottom = levelIndex==lastLevel;
        isBottom =isBottom?
                   isBottom:levelIndex==levelModels.size()-2 &&
                    childLayout.getGroupIndex()==lastLevel;
        // A frozen field that is not on the last level takes up one extra row after each of its
        // items.
        boolean isFrozen = topField!=null&&topField.isFrozen()&&levelIndex!=lastLevel;
        boolean isItemLevel = levelIndex==lastLevel || field instanceof ItemTable;
        boolean isShown;
        if (topField == null) {
            isShown = ((ItemTable) levelModels.get(levelIndex)).isFirstSelectable(true);
        } else if (isItemLevel) {
            isShown = true;
        } else {
            isShown = topField.isSelectable();
        }

        // A hidden, sortable field with at most one id is collapsed. It does not list its ids as
        // separate rows, except when several groups share a grouped layout.
        boolean isCollapsed = topField!=null&&!isShown&&topField.isSortable()&&
                topField.getIds().length<=1&&!(this.model.getCellList().getCount()>1&&childLayout.isGrouped());

        if (topField == null) {
            ((ItemTable) levelModels.get(levelIndex)).isFirstShown(true);
        } else if (!topField.isSelectable()) {
            topField.isShown();
        }
        // ids are the field's item rows written after each expanded item. The bottom level has
        // none.
        int[] ids = topField!=null&&!isBottom?topField.getIds():null;

        int topKey = topField!=null?topField.getKey():0;

        PivotCell[] rowCells = cellTree[levelIndex];

        int i = from;
        int c = col;
        while (i < to) {

            PivotCell current = rowCells[i];
            if (current == null) {
                i++;
                continue;
            }

            // A merged cell descends into the next level over its span
            if(current.isMerged()){

                // A hidden non-bottom field still takes up one row before its merged children.
                if(!isShown&&!isBottom){
                    this.rowIndex++;
                }

                activeIndex2 = current.getDataIndex();

                writeRecords(childLayout, parentLayout, levelIndex + 1, i, i + current.getSpan(), c, lastEnd, includeSubMain);

                // If the recursion did not move rowIndex, the row is advanced here so the loop
                // always makes progress.
                if(i==this.rowIndex){
                    this.rowIndex++;
                }

                i = this.rowIndex;
                continue;
            }

            int savedLast = lastIndex;
            int next;
            int b1;

            // A total cell covers the whole parent column range
            if(current.isTotal()){
                pairBuffer[0] = col;
                pairBuffer[1] = lastEnd;
                updateTopmost(current.getTotalIndex());
                c = col;
                next = c;
                b1 = lastEnd;
            }else{
                int v = compactValues(valueGrid, topKey,c, lastEnd, current.getDataIndex());
                // On an item level with no source columns, one empty-range block is written and a
                // single row is used up.
                if(v==0&&isItemLevel){
                        computeBlock(current.getItemIndex(), parentLayout, includeSubMain, 0, -1, levelIndex, 0);
                        i = this.rowIndex+1;
                        this.rowIndex=i;
                        continue;
                }
                next = c+v;
                b1 = next-1;
                pairBuffer[0] = c;
                pairBuffer[1] = b1;
            }

            if(isBottom || ((CellValue) current).enabled) {

                // A hidden field takes up one row ahead of its children, and a collapsed field
                // with exactly one id fills that row with the value of that id.
                if(!isShown){
                    if(isCollapsed&&ids!=null&&ids.length==1){
                       computeBlock(ids[0],parentLayout,includeSubMain,c,b1,levelIndex,0);
                    }
                    this.rowIndex++;
                }

                writeRecords(childLayout, parentLayout, levelIndex + 1, i, i + current.getSpan(), c, b1, includeSubMain);

                // Restore the parent's column range
                pairBuffer[0] = col;
                pairBuffer[1] = lastEnd;

                ArrayList<PivotCell> children = (ArrayList) current.getChildren();
                if (children != null && children.size() != 0) {
                    for (int l = 0; l < children.size(); l++) {
                        children.get(l);
                    }
                }

                // Items of the row field
                if(!isCollapsed&&ids!=null){
                    // Writing ids stops when rowIndex reaches to, so the rows never run past this
                    // level's span.
                    for(int j=0;j<ids.length&&this.rowIndex<to;j++){
                        // When the group level is at or above this one, each id takes one row.
                        // Otherwise each id repeats once per pinned cell, with activeIndex2 set to
                        // that pinned position.
                        if(childLayout.getGroupIndex()<=levelIndex){
                            computeBlock(ids[j],parentLayout,includeSubMain,c,b1,levelIndex,0);
                            this.rowIndex++;
                        }else{
                            int groupNum = this.model.getPinnedCells().size();

                            int oldActive=activeIndex2;
                            for(int g=0;g<groupNum;g++){
                                activeIndex2=g;
                                computeBlock(ids[j],parentLayout,includeSubMain,c,b1,levelIndex,0);
                                this.rowIndex++;
                            }
                            activeIndex2 = oldActive;
                        }
                    }
                }

                if(isFrozen){
                    this.rowIndex++;
                }

                i = this.rowIndex;
                lastIndex=savedLast;
            }else{
                if(childLayout.isGrouped()&&childLayout.getGroupIndex()>levelIndex){
                    if(!isShown){
                        this.rowIndex++;
                    }
                    int groupNum = this.model.getPinnedCells().size();

                    int oldActive=activeIndex2;
                    for(int g=0;g<groupNum;g++){
                        activeIndex2=g;
                        computeBlock(current.getItemIndex(), parentLayout, includeSubMain, c, b1, levelIndex, 0);
                        this.rowIndex++;
                    }
                    activeIndex2 = oldActive;
                }else{
                    // A single row is written from the first column.
                    this.colIndex = 0;
                    computeBlock(current.getItemIndex(), parentLayout, includeSubMain, c, b1, levelIndex, 0);
                    this.rowIndex++;
                }

                if(isFrozen){
                    this.rowIndex++;
                }

                lastIndex=savedLast;
                i = this.rowIndex;
            }
            c = next;
        }
    }

    /**
     * 将数据透视表的标签部分填充到临时区域
     * @param topLayout             对应的顶层布局
     * @param valueLayout           真值层布局
     * @param level                 行字段的索引
     * @param col                   列的当前位置
     * @param colEnd                列的结束位置
     * @param rowFrom               当前行区域的开始位置
     * @param rowTo                 当前行区域的结束位置
     * @param includeHeader         是否包含数值头
     * @param out                   存放有行数据的内存区域
     */
    private void fillPivotRows(PivotLayout topLayout, PivotLayout valueLayout, int level, int col, int colEnd, int rowFrom, int rowTo, boolean includeHeader, Vector out) {
        PivotCell[][] cells = topLayout.getPivotCell();
        if (cells == null) {
            return;
        }
        Vector<FilterBase> sources = model.getAttachments();// 行字段
        if (level >= sources.size()) {             // 扫出了行字段范围，生成行数据
            colIndex = 0;
            /* 为一行生成数据域 */
            Object[] dataRow = new Object[summaryRange.getColumnCount()];
            Vector dataTemp = new Vector();
            fillLeafArray(valueLayout, 0, 0, valueLayout.getCursor(), rowFrom, rowTo, dataRow, dataTemp);
            out.add(dataRow);
            pairBuffer[0] = rowFrom;
            pairBuffer[1] = rowTo;
            if (includeHeader) {                       // 如果添加标题
                fillHeaderRow(valueLayout, -1, dataRow, dataTemp);
            }

            rowIndex++;
            return;
        }

        FilterBase filter = sources.get(level);
        PivotField field = null;
        if (filter instanceof PivotField) {
            field = (PivotField)filter;
        }

        boolean isLast = level == cells.length - 1;
        boolean flag = isLast;                                     // 是否是最后一行字段
        if (!flag) {
            flag = level == cells.length - 2 && topLayout.getGroupIndex() == cells.length -1;
        }

        boolean flagItem = field != null && field.hasBlankLine() && !isLast;// 项目后空一行

        boolean selected = (field == null || isLast || filter instanceof ItemTable) ? true : field.isSelectable();
        // 单个分级字段时，小计写在项目所在行
        boolean flagSub = !selected && field.isSortable() && field.getIds().length <= 1 && !(model.getCellList().getCount() > 1 && topLayout.isGrouped());
        int[] id = field != null && !flag ? field.getIds() : null;
        int subIndex = field != null ? field.getKey() : 0;

        PivotCell[] cellRow = cells[level];
        int i = rowFrom;
        while (col < colEnd) {        // 搜索当前行的所有单元格范围
            PivotCell cell = cellRow[col];
            if (cell == null) {
                col++;
                continue;
            }
            Vector temp = new Vector();
            out.add(temp);
            if (cell.isDataItem()) {
                activeIndex2 = cell.getIndex();
                fillPivotRows(topLayout, valueLayout, level + 1, col, col + cell.getSpan(), i, rowTo, includeHeader, temp);// 递归
                col = rowIndex;
                continue;
            }

            int lastState = lastIndex;// 保存前一个指标值
            int next;
            int rowEnd;
            if (cell.isRepeated()) {
                pairBuffer[0] = rowFrom;
                pairBuffer[1] = rowTo;
                updateTopmost(cell.getTotalIndex()); // choice: the total-cell step of emitLeafCells and its twins (pairBuffer set to the parent range, then updateTopmost(getTotalIndex()))
                i = rowFrom;
                next = i;
                rowEnd = rowTo;
            } else {
                int size = compactValues(valueGrid, subIndex, i, rowTo, cell.getIndex());
                if (size == 0) {                // 搜索不到可放入的区域
                    computeBlockInto(cell.getItem(), valueLayout, includeHeader, 0, -1, level, temp);
                    col = rowIndex + 1;
                    rowIndex = col;
                    continue;
                }

                next = i + size;
                rowEnd = next - 1;
                pairBuffer[0] = i;
                pairBuffer[1] = rowEnd;
            }

            if (!flag && !((CellValue) cell).enabled) {
                if (topLayout.isGrouped() && topLayout.getGroupIndex() > level ) {
                    if (!selected) {
                        rowIndex++;
                    }
                    int count = model.getPinnedCells().size();
                    for (int x = 0; x < count; x++) {
                        activeIndex2 = x;
                        computeBlockInto(cell.getItem(), valueLayout, includeHeader, i, rowEnd, level, temp);
                        rowIndex ++;
                    }
                }
                else {
                    colIndex = 0;
                    computeBlockInto(cell.getItem(), valueLayout, includeHeader, i, rowEnd, level, temp);
                    rowIndex++;
                }

                if (flagItem) {
                    rowIndex++;
                }

                lastIndex = lastState;
                col = rowIndex;
                i = next;
                continue;
            }

            int rows = rowIndex;
            if (!selected) {
                rowIndex = rows + 1;
            }

            int level2 = level + 1;
            fillPivotRows(topLayout, valueLayout, level2, col, cell.getSpan() + col, i, rowEnd,
                    includeHeader, temp);// 递归
            pairBuffer[0] = rowFrom;
            pairBuffer[1] = rowTo;

            // 添加小计
            if (!flagSub && (id != null && id.length != 0)) {
                int l = topLayout.isGrouped() ? model.getPinnedCells().size() : 1;
                int depth = topLayout.getGroupIndex() - level - 1;
                if (depth < 0) {
                    l = 1;
                }
                Object[] dataRow = new Object[summaryRange.getColumnCount()];

                for (int m = 0; m < l; m++) {
                    int row = rowIndex + summaryRange.getStartRow()
                            + sourceRange.getStartRow();
                    if (row > 1048575
                            || (rowIndex > summaryRange.getEndRow())) {
                        break;
                    }

                    accumulateValues(temp, dataRow, depth, m);// 累加行内数据

                    int size = summaryRange.getColumnCount();
                    while (size-- > 0) {
                        int column = summaryRange.getStartColumn()
                                + sourceRange.getStartColumn() + size;
                        if (column <= 16383) {
                            setCellValue(row, column, dataRow[size]);
                            dataRow[size] = null;
                        }
                    }
                    rowIndex++;
                }
            }
            else if (!selected && flagSub && id != null && id.length == 1) {
                int rowTemp = rowIndex;
                rowIndex = rows;
                int row = rowIndex + summaryRange.getStartRow() + sourceRange.getStartRow();
                if (row > 1048575 || (rowIndex > summaryRange.getEndRow()))
                    return;
                Object[] rowArr = new Object[summaryRange.getColumnCount()];

                accumulateValues(temp, rowArr, 1, 0);

                int size = summaryRange.getColumnCount();
                while (size-- > 0) {
                    int column = summaryRange.getStartColumn()
                            + sourceRange.getStartColumn() + size;
                    if (column <= 16383) {
                        setCellValue(row, column, rowArr[size]);
                        rowArr[size] = null;
                    }
                }

                rowIndex = rowTemp;
            }

            if (flagItem) {
                rowIndex += 1;
            }

            col = rowIndex;
            lastIndex = lastState;
            i = next;
        }
    }

    /**
     * 累加值
     */
    private void accumulateValues(Vector addValues, Object[] dataRow, int level,int state) {
        int count = addValues.size();
        if (count == 0) {
            return;
        }

        if (addValues.get(0) instanceof Object[]) {
            int i = ((Object[]) addValues.get(0)).length;
            while (i-- > 0) {
                if (((Object[])addValues.get(0))[i] instanceof Number) {
                    if (dataRow[i] == null) {
                        dataRow[i] = ((Object[])addValues.get(0))[i];
                    }
                    else if (dataRow[i] instanceof Number) {
                        dataRow[i] = ((Number) dataRow[i]).doubleValue() + (((Number) ((Object[])addValues.get(0))[i]).doubleValue());
                    }
                }
            }
            return;
        }

        if (level == 0) {
            accumulateValues((Vector) addValues.get(state), dataRow, level - 1, state);
            return;
        }

        for (int i = 0; i < count; i++) {
            accumulateValues((Vector) addValues.get(i), dataRow, level - 1, state);
        }
    }

    /**
     * 交换两列
     */
    private void swapColumns(int[][] matrix, int index1, int index2) {
        if (index1 == index2) {
            return;
        }

        int j = matrix.length;
        while (j-- > 0) {
            if (matrix[j] != null) {
                int temp3 = matrix[j][index1];
                matrix[j][index1] = matrix[j][index2];
                matrix[j][index2] = temp3;
            }
        }
    }

    /**
     * 把matrix2和matrix3中的-1标示值传播到matrix来
     * @param matrix 要放入的表格
     * @param matrix2 拥有-1标示的表格1
     * @param matrix3 拥有-1标示的表格2
     */
    private void propagateHidden(int[][] matrix, int[][] matrix2, int[][] matrix3) {
        if (matrix == null || matrix2 == null || matrix3 == null) {
            return;
        }

        int i3 = matrix.length;
        while (i3-- > 0) {
            int j = matrix[0].length;
            while (j-- > 0) {
                if (matrix2[i3] != null && matrix3[i3] != null
                        && (matrix2[i3][j] == -1 || matrix3[i3][j] == -1)) {
                    matrix[i3][j] = -1;
                }
            }
        }
    }

    /**
     * 检查单元格是否落在depen所列的位置或其右侧一列上
     */
    private boolean isCellHidden(int row, int column, int[][] depen) {
        int i = depen.length;
        int startRow = sourceRange.getStartRow();
        int startColumn = sourceRange.getStartColumn();
        while (i-- > 0) {
            int r1 = depen[i][1] + startRow;
            int c1 = depen[i][2] + startColumn;
            if (row == r1 && (column == c1 || column == c1 + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查某单元格区域是否有单元格存在（跳过depen所列的位置）
     */
    private boolean hasContent(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, int[][] depen) {
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startColumn; j <= endColumn; j++) {
                if (cachedIndexes != null) {
                    if (!isCellHidden(i, j, depen)) {
                        if (sheet.getCell(i, j) != null) {
                            return true;
                        }
                    }
                }
                else {
                    if (sheet.getCell(i, j) != null) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检查目标区域是否有函数结果
     */
    private boolean hasFormulaResult(SheetView sheet, CellRange range, CellRange tableRange, CellRange addRange) {
        if (sheet == null || range == null || tableRange == null || addRange == null) {
            return false;
        }

        TableFunction funArray = (TableFunction) sheet.getOwner().getFunction(10);
        Object result = funArray != null ? funArray.findTableOverlapping(sheet, range.r0() + addRange.r0(), range.c0(),
                range.r0() + tableRange.r1(),
                range.c0() + tableRange.c1()) : null;
        return result != null;
    }

    /**
     * 判断目标区域内（除本透视表区域外）是否已有单元格
     */
    private boolean hasOccupiedCells(SheetView sheet, CellRange range,CellRange target, int[][] depen) {
        if (range == null || target == null) {
            return false;
        }

        int startRow = range.getStartRow(), startCol = range.getStartColumn();
        CellRange newRange = new CellRange(startRow, startCol, target.getEndRow() + startRow, target.getEndColumn() + startCol);
        Vector<CellRange> vector;
        CellRange addRange;
        if (sheet == context3 && sourceRange != null && summaryRange != null) {
            int tableRow = sourceRange.getStartRow();
            int tableCol = sourceRange.getStartColumn();
            addRange = new CellRange(tableRow, tableCol, summaryRange.getEndRow() + tableRow, summaryRange.getEndColumn() + tableCol);
            vector = subtractRange(newRange, addRange);// 移除本身区域
        }
        else {
            vector = new Vector<CellRange>();
            vector.add(newRange);
            addRange = null;
        }

        CellRange range2;
        int i2;
        if (vector != null) {
            i2 = vector.size();
            while (i2-- > 0) {
                range2 = vector.get(i2);
                if (hasContent(sheet, range2.getStartRow(), range2.getStartColumn(), range2.getEndRow(),
                        range2.getEndColumn(), cachedIndexes)) {
                    return true;
                }
            }
        }

        if (depen != null) {
            for (i2 = 0; i2 < depen.length; i2++) {
                int column = depen[i2][2] + startCol;
                int row = depen[i2][1] + startRow;
                if (!newRange.contains(row, column)) {
                    if (addRange == null || !addRange.contains(row, column)) {
                        if (sheet.getCell(row, column) != null) {
                            if (cachedIndexes == null || !isCellHidden(row, column, cachedIndexes)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 比较两个Ojbect是否相等
     */
    private boolean valuesEqual(Object value1, Object value2) {
        if ((value1 instanceof Number) && (value2 instanceof Number)) {
            return ((Number) value1).doubleValue() ==
                    ((Number) value2).doubleValue();
        }
        else {
            return value1.equals(value2);
        }
    }

    /**
     * 得到对应样式
     */
    private int[] buildStyleIndexes(Workbook book, int styleAction) {
        int[] indexes = {};// 样式索引
        TextStyle style = new TextStyle();
        TableCursor cursor = book.getLibSet();
        switch (styleAction) {
            case 10:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                TextStyle style2 = (TextStyle)style.clone();
                style2.hasFlagTwo = true;
                style2.hasFlagThree = true;
                style2.flagTwoIndex = 0;
                style2.flagThreeIndex = 0;
                style2.flagTwoRatio = 0.25f;
                style2.flagThreeRatio = 0.25f;
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 11:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 3;
                indexes[0] = cursor.indexOf(style);

                style2 = (TextStyle)style.clone();
                style2.hasFlagTwo = true;
                style2.hasFlagThree = true;
                style2.flagTwoIndex = 0;
                style2.flagThreeIndex = 0;
                style2.flagTwoRatio = 0.25f;
                style2.flagThreeRatio = 0.25f;
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 12:
                style2 = new TextStyle();
                style2.setItalic(true);
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = indexes[2] = cursor.indexOf(style2);

                style = (TextStyle)style2.clone();
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                style = (TextStyle) cursor.cellAt(indexes[2]).clone();
                style.setSharedAttr(book, ConstantPool.paletteGrey51);
                style.hasColor = true;
                style.color = com.android.a.a.g.c;
                indexes[3] = cursor.indexOf(style);

                return indexes;
            case 13:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 3;
                indexes[0] = cursor.indexOf(style);

                style2 = (TextStyle)style.clone();
                style2.hasFlagTwo = true;
                style2.flagTwoIndex = 0;
                style2.flagTwoRatio = 0.25f;
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 14:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.setItalic(true);
                style.hasType = true;
                style.type = 3;
                indexes[0] = cursor.indexOf(style);

                style2 = (TextStyle)style.clone();
                style2.hasFlagThree = true;
                style2.hasFlagTwo = true;
                style2.flagThreeIndex = 0;
                style2.flagTwoIndex = 0;
                style2.flagTwoRatio = 0.25f;
                style2.flagThreeRatio = 1.5f;
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = cursor.indexOf(style2);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.setItalic(true);
                style2.hasFlagTwo = true;
                style2.flagTwoIndex = 0;
                style2.flagTwoRatio = 0.25f;
                indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 15:
            case 17:
            case 19:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.hasFlagThree = true;
                style2.hasFlagTwo = true;
                style2.flagThreeIndex = 0;
                style2.flagTwoIndex = 0;
                style2.flagThreeRatio = 0.25f;
                style2.flagTwoRatio = 0.25f;
                indexes[1] = indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 16:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.hasFlagThree = true;
                style2.hasFlagTwo = true;
                style2.flagThreeIndex = 0;
                style2.flagTwoIndex = 0;
                style2.flagThreeRatio = 1.5f;
                style2.flagTwoRatio = 1.5f;
                indexes[1] = cursor.indexOf(style2);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 18:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.hasFlagThree = true;
                style2.hasFlagTwo = true;
                style2.flagThreeIndex = 0;
                style2.flagTwoIndex = 0;
                style2.flagThreeRatio = 1.5f;
                style2.flagTwoRatio = 1.5f;
                indexes[1] = cursor.indexOf(style2);

                style = (TextStyle)style2.clone();
                style.flagTwoRatio = 1.0f;
                indexes[2] = cursor.indexOf(style);
                return indexes;
            default: break;
        }
        return indexes;
    }

    private StyleRecord styleRecord;
    private Vector<Object> items;
    PivotConfig config;
    private PivotLayout layout;
    private PivotSource source;

    // 按自动套用格式编号生成各区域的样式索引，-2 表示未设置
    private int[] buildStyleIds(Workbook workbook, int autoFormatId, boolean outline, int param) {
        // There are twelve slots, and a case leaves every slot it does not assign at -2. Only case
        // -1 writes slot 11. The default branch writes slots 0, 2 and 5, and only when outline is
        // true, so callers must accept -2 in any slot.
        int[] styleIds = {
                -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2
        };
        TableCursor tc = workbook.getLibSet();
        // One TextStyle is changed step by step within each case, and every tc.indexOf call looks
        // up whatever ts holds at that moment. Settings stay in effect until the next resetAll, so
        // moving a lookup above or below a setter changes which slots share attributes.
        TextStyle ts = new TextStyle();

        // The handled format numbers are -1 and 10 through 19. Any other value reaches default.
        switch (autoFormatId) {
            case -1:
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = styleIds[6] = tc.indexOf(ts);

                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[7] = styleIds[5] = styleIds[0] = tc.indexOf(ts);

                if (!outline) {
                    // Without outline, ts still holds flag one and flag two from the lookups
                    // above, so slot 2 is looked up on the same state as slots 0, 5 and 7.
                    styleIds[2] = tc.indexOf(ts);
                } else {
                    ts.hasFlagFour = true;
                    ts.flagFourIndex = 0;
                    ts.flagFourRatio = 0.25f;
                    styleIds[2] = tc.indexOf(ts);
                }

                // From here each group starts from resetAll instead of building on the previous
                // lookups.
                ts.resetAll();
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                if (outline) {
                    ts.hasFlagTwo = true;
                    ts.flagTwoIndex = 0;
                    ts.flagTwoRatio = 0.25f;
                    ts.flagTwoRatio = 0.25f;
                }
                // With outline, slot 10 gets flag two in addition to flags four and one.
                styleIds[10] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagTwo = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                styleIds[11] = tc.indexOf(ts);
                break;
            case 10:
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = com.android.a.a.g.c;
                ts.setSharedAttr(workbook, com.android.a.a.g.k);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    // With outline, the indent and type 2 stay on ts for slots 0 and 2. They
                    // remain until the reset at line 116.
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.hasFlagThree = true;
                ts.hasFlagFour = true;
                ts.flagThreeIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagThreeRatio = 0.25f;
                ts.flagFourRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[6] = tc.indexOf(ts);
                if (outline) {
                    // The indent is added after slot 6's lookup, so only slots 5 and 7 carry it.
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[5] = styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 11f;
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 11:
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = ConstantPool.HEADER_TEXT_COLOR;
                ts.setSharedAttr(workbook, com.android.a.a.g.e);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                // When param is below 2, flag four is added before slot 1. No reset follows, so
                // slots 0 and 2 carry flag four as well.
                if (param < 2) {
                    ts.hasFlagFour = true;
                    ts.flagFourIndex = 0;
                    ts.flagFourRatio = 0.25f;
                }
                styleIds[1] = tc.indexOf(ts);

                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);
                ts.hasFlagThree = true;
                ts.hasFlagFour = true;
                ts.flagThreeIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagThreeRatio = 0.25f;
                ts.flagFourRatio = 0.25f;
                styleIds[4] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[6] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.hasFlagFour = true;
                ts.flagTwoIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.flagFourRatio = 0.25f;
                styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 11f;
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 3;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 12:
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = com.android.a.a.g.c;
                ts.setSharedAttr(workbook, ConstantPool.HEADER_FILL_COLOR);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                // Slot 0 has type 2 set whether or not outline is true, so outline adds only the
                // indent here.
                styleIds[0] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = tc.indexOf(ts);

                // This builds on slot 3's shared attribute and flag two, adding bold, flag one and
                // type 2 for slot 2.
                ts.setBold(true);//粗体
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.hasFlagOne = true;
                ts.hasFlagTwo = true;
                ts.flagOneIndex = 0;
                ts.flagTwoIndex = 0;
                // Slots 6 and 5 use a flag-two ratio of 2.0, while every other slot in this case
                // uses 0.25.
                ts.flagTwoRatio = 2.0f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                // Slot 6 is taken before the outline indent and slot 5 after it, so without
                // outline both slots are looked up on the same state.
                styleIds[6] = tc.indexOf(ts);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                // Slot 8 is taken before the outline indent and slot 7 after it. This is the same
                // pairing as slots 6 and 5 above.
                styleIds[8] = tc.indexOf(ts);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 13:
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = styleIds[6] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                // One lookup feeds four slots, so slots 0, 2, 5 and 7 always hold the same index
                // in this case.
                int style = tc.indexOf(ts);
                styleIds[0] = styleIds[2] = styleIds[5] = styleIds[7] = style;

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 3;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 14:
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 16f;
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 1.5f;
                ts.hasType = true;
                ts.type = 1;
                ts.setOffset(90);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = tc.indexOf(ts);

                // Slot 0 was taken with flag-two ratio 1.5, type 1 (or 2 with outline) and offset
                // 90. Slot 2 keeps all of that, lowers the ratio to 0.25 and adds flag one.
                ts.flagTwoRatio = 0.25f;
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                // Slot 1 carries only the shared attribute. Flag two is then added for slots 3 and
                // 8.
                styleIds[1] = tc.indexOf(ts);

                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[6] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.hasFlagOne = true;
                ts.hasFlagTwo = true;
                ts.flagOneIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagOneRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);
                ts.hasColor = true;
                ts.color = com.android.a.a.g.c;
                ts.setSharedAttr(workbook, com.android.a.a.g.k);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 3;
                // When param is below 2, slot 10 also gets offset 90 and font size 16.
                if (param < 2) {
                    ts.setOffset(90);
                    ts.hasFontSize = true;//字体大小
                    ts.fontSize = 16f;
                }
                styleIds[10] = tc.indexOf(ts);
                break;
            case 15:
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = ConstantPool.ACCENT_TEXT_COLOR;
                ts.setSharedAttr(workbook, ConstantPool.ACCENT_FILL_COLOR);
                styleIds[1] = tc.indexOf(ts);

                ts.setSharedAttr(workbook, ConstantPool.ACCENT_FILL_COLOR);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                // Slot 6 and slot 7 differ only by the outline indent and type 2. Without outline
                // they share one state.
                styleIds[6] = tc.indexOf(ts);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.hasFlagThree = true;
                ts.flagTwoIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                // Slot 3 has flags two and three. Slots 4 and 9 add flag four on top of that
                // without a reset.
                styleIds[3] = tc.indexOf(ts);

                ts.hasFlagFour = true;
                ts.flagFourIndex = 0;
                ts.flagFourRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                ts.hasFlagTwo = true;
                ts.hasFlagFour = true;
                ts.flagTwoIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.flagFourRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 16:
                ts.setSharedAttr(workbook, com.android.a.a.g.e);
                styleIds[1] = tc.indexOf(ts);

                // From here on the changes go to the object returned by clone, and ts now names
                // that object. Slot 1 was looked up on ts as it stood at line 544.
                ts = (TextStyle) ts.clone();
                ts.setBold(true);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 1.5f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 1.5f;
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                // Slot 3 is looked up before the outline indent, and slots 5 and 2 after it.
                styleIds[3] = tc.indexOf(ts);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagThreeRatio = 1.5f;
                ts.flagTwoRatio = 1.5f;
                ts.flagFourRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                // Slots 6 and 8 share the plain shared-attribute style. Slot 7 adds bold and, with
                // outline, the indent.
                styleIds[6] = styleIds[8] = tc.indexOf(ts);

                ts.setBold(true);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = com.android.a.a.g.c;
                ts.setSharedAttr(workbook, com.android.a.a.g.k);
                styleIds[10] = tc.indexOf(ts);
                break;
            case 17:
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 16f;
                // The text colour on slot 0 is added only when param is above 1. The other
                // settings here apply either way.
                if (param > 1) {
                    ts.hasColor = true;
                    ts.color = ConstantPool.ACCENT_TEXT_COLOR;
                }
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.setOffset(90);
                ts.hasType = true;
                // With outline the type is 2 and indent is set. Otherwise the type is 1 with no
                // indent. Line 649 repeats this for slot 2.
                if (outline) {
                    ts.setIndent(true);
                    ts.type = 2;
                } else {
                    ts.type = 1;
                }
                styleIds[0] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 16f;
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                ts.setOffset(90);
                ts.hasType = true;
                if (outline) {
                    ts.setIndent(true);
                    ts.type = 2;
                } else {
                    ts.type = 1;
                }
                styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                styleIds[6] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagTwo = true;
                // In this case only slot 5 uses flag-two index 1. Line 686 puts the index back to
                // 0 before slot 7, which also adds the shared attribute and flag one on top of
                // slot 5's state.
                ts.flagTwoIndex = 1;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);

                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.flagOneIndex = 0;
                ts.flagTwoIndex = 0;
                ts.hasFlagOne = true;
                ts.flagOneRatio = 0.25f;
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 18:
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = styleIds[6] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                // When param is above 1, slots 2 and 0 get font size 16 and flag two at ratio 1.5.
                // When param is 0 or 1, they get neither.
                if (param > 1) {
                    ts.hasFontSize = true;//字体大小
                    ts.fontSize = 16f;
                    ts.hasFlagTwo = true;
                    ts.flagTwoIndex = 0;
                    ts.flagTwoRatio = 1.5f;
                }
                ts.setOffset(90);
                ts.hasType = true;
                if (outline) {
                    ts.setIndent(true);
                    ts.type = 2;
                } else {
                    ts.type = 1;
                }
                styleIds[2] = tc.indexOf(ts);
                // Slot 2 is looked up before this branch, so slot 0 is slot 2's style plus one
                // more setting. That is the shared attribute g.e when param is above 1, or flag
                // four at ratio 0.25 otherwise.
                if (param > 1) {
                    ts.setSharedAttr(workbook, com.android.a.a.g.e);
                } else {
                    ts.hasFlagFour = true;
                    ts.flagFourIndex = 0;
                    ts.flagFourRatio = 0.25f;
                }
                styleIds[0] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 1.5f;
                styleIds[3] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagThreeRatio = 1.5f;
                ts.flagTwoRatio = 1.5f;
                ts.flagFourRatio = 0.25f;
                // Slots 4 and 9 have the same three flags. Slot 4 uses ratio 1.5 on flags two and
                // three, and the next two lines drop both to 0.25 for slot 9.
                styleIds[4] = tc.indexOf(ts);
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.setBold(true);//粗体
                ts.hasFlagOne = true;
                ts.hasFlagTwo = true;
                ts.flagOneIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagOneRatio = 0.25f;
                ts.flagTwoRatio = 1.5f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);
                // Slot 5 keeps flag-two ratio 1.5. Slot 7 is the same style with that ratio
                // lowered to 0.25.
                ts.flagTwoRatio = 0.25f;
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.setBold(true);//粗体
                ts.hasFlagTwo = true;
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagTwoIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.flagTwoRatio = 1.5f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 19:
                ts.setSharedAttr(workbook, com.android.a.a.g.k);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = ConstantPool.HIGHLIGHT_TEXT_COLOR;
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 1.0f;
                ts.flagThreeRatio = 1.0f;
                ts.flagTwoRatio = 1.0f;
                // This case uses ratio 1.0 on all three flags for slots 4 and 9, where the other
                // cases use 0.25 or 1.5.
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[6] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                // Slot 5 gets flag two with index 1 on top of slot 6's state. Lines 857 to 859 put
                // the index back to 0, so slot 7 differs from slot 5 only in that index.
                ts.flagTwoIndex = 1;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            default:
                // For unlisted format numbers only the outline indent is looked up. Without
                // outline the method returns all twelve slots as -2.
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                    int indentStyle = tc.indexOf(ts);
                    styleIds[0] = styleIds[2] = styleIds[5] = indentStyle;
                }
                break;
        }

        return styleIds;
    }
    private int mode;

    /**
     * Builds the four border style ids for the given format index; entries left at -2 are not set.
     */
    private int[] computeBorderIds(Workbook tc, Sheet sh2, int index, boolean groupEnabled) {
        // A slot stays at -2 when its case never assigns it. Cases 2 and 8 leave slots 0 and 3
        // unset, and case 11 leaves slot 3 unset. Case 21 sets only slot 0, and only when
        // groupEnabled; otherwise all four are -2.
        int[] libIDs = new int[]{-2, -2, -2, -2};
        TextStyle normalStyle = new TextStyle();
        // Each slot holds what tb.indexOf returns for the style at that moment. A lookup must come
        // after its style is complete and before the same object is changed for the next slot.
        TableCursor tb = tc.getLibSet();

        switch (index) {
            case 0:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                // Slots 0 and 3 are looked up without the shared attribute, with flag four only.
                normalStyle.setSharedAttr(tc, null);

                normalStyle.hasFlagFour = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.flagFourColor = g.c;

                libIDs[0] = libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 1:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                libIDs[0] = tb.indexOf(normalStyle);

                // A fresh style, so the flag-two settings used for slot 0 do not reach slot 3.
                // Slot 3 gets the shared attribute and flag three only.
                normalStyle = new TextStyle();
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            // Same result as case 8: only slots 1 and 2 are set.
            case 2:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                break;
            case 4:
            case 3:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                // Falls back to g.e when the sheet has no line colour. Every line-colour setting
                // in this method uses the same fallback.
                normalStyle.flagThreeColor = sh2.getLineColor() == null ? g.e : sh2.getLineColor();
                libIDs[3] = tb.indexOf(normalStyle);

                // Flag three is switched off before flag two is set, so slot 0 gets flag two and
                // not flag three.
                normalStyle.hasFlagThree = false;
                normalStyle.flagThreeIndex = -1;
                normalStyle.flagThreeRatio = 0f;

                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;
                normalStyle.flagTwoColor = sh2.getLineColor() == null ? g.e : sh2.getLineColor();

                libIDs[0] = tb.indexOf(normalStyle);
                break;
            case 5:
            case 6:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                // Index 5 uses ratio 2 for slot 0 and index 6 uses 0.25. Only index 5 sets the
                // flag-three colour for slot 3.
                normalStyle.flagTwoRatio = index == 5 ? 2f : 0.25f;

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0f;
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                if (index == 5) {
                    normalStyle.flagThreeColor = sh2.getLineColor() == null ? g.e : sh2.getLineColor();
                }

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 7:
                normalStyle.hasFlagThree = true;
                normalStyle.hasFlagTwo = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                normalStyle.flagTwoRatio = 0.25f;
                // Unlike most cases, slots 1 and 2 get no shared attribute, only flags two and
                // three in colour g.c.
                normalStyle.flagTwoColor = normalStyle.flagThreeColor = g.c;

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                // The flag-two and flag-three fields are put back by hand. Slots 0 and 3 then get
                // a style with neither flag and no shared attribute.
                normalStyle.hasFlagThree = false;
                normalStyle.hasFlagTwo = false;
                normalStyle.flagThreeIndex = -1;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagThreeRatio = 0;
                normalStyle.flagTwoRatio = 0;
                normalStyle.flagThreeColor = null;
                normalStyle.flagTwoColor = null;

                libIDs[0] = libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 8:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                break;
            case 9:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;
                normalStyle.flagTwoColor = ConstantPool.paletteOliveDark;

                libIDs[0] = tb.indexOf(normalStyle);

                // Slot 3 is rebuilt after resetAll rather than from the slot 0 style. The shared
                // attribute and flag three are applied again.
                normalStyle.resetAll();
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                normalStyle.flagThreeColor = sh2.getLineColor() == null ? g.e : sh2.getLineColor();

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 10:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.resetAll();
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[0] = libIDs[3] = tb.indexOf(normalStyle);

                if(groupEnabled){
                    // The indent goes on a copy, so the unindented style already used for slot 3
                    // is left as it was. Slot 0 is then overwritten with the indented id.
                    normalStyle = (TextStyle) normalStyle.clone();
                    normalStyle.setIndent(true);
                    libIDs[0] = tb.indexOf(normalStyle);
                }

                break;
            case 11:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagFour = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagFourRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                // The copy keeps flag four and the shared attribute. Slots 0 and 2 both carry them
                // besides their own flag.
                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if(groupEnabled){
                    normalStyle.setIndent(true);
                }

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0;
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[2] = tb.indexOf(normalStyle);
                break;
            case 12:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.hasFlagFour = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagOneRatio = 0.25f;
                normalStyle.flagFourRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                // The copy keeps flags one and four and the shared attribute. Flag three is added
                // for slot 2, then swapped for flag two for slot 0.
                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagThree = false;
                normalStyle.flagThreeIndex = -1;
                normalStyle.flagThreeRatio = 0;
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if(groupEnabled){
                    normalStyle.setIndent(true);
                }

                libIDs[0] = tb.indexOf(normalStyle);

                // Slot 3 starts again after resetAll, so nothing set for slot 0 is meant to carry
                // over. Its shared attribute and three flags are set again.
                normalStyle.resetAll();
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.hasFlagFour = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 13:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagFour = true;
                normalStyle.hasFlagOne = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if (groupEnabled) {
                    normalStyle.setIndent(true);
                }

                libIDs[0] = tb.indexOf(normalStyle);

                // Slots 2 and 3 share one lookup built after resetAll. They get the shared
                // attribute and flags one, three and four.
                normalStyle.resetAll();
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.hasFlagFour = true;
                normalStyle.hasFlagOne = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[2] = libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 14:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                // When groupEnabled, slot 0 also gets flag three. The same object keeps it for the
                // later slots.
                if (groupEnabled) {
                    normalStyle.setIndent(true);
                    normalStyle.hasFlagThree = true;
                    normalStyle.flagThreeIndex = 0;
                    normalStyle.flagThreeRatio = 0.25f;
                }

                libIDs[0] = tb.indexOf(normalStyle);

                // The object built for slot 0 is reused here. Anything set above and not undone,
                // such as the indent and flag three when groupEnabled, is part of the styles for
                // slots 2 and 3 too.
                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0.0f;
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 2f;

                libIDs[2] = tb.indexOf(normalStyle);

                // Slot 2 must be looked up at ratio 2 before the same object is changed to 1.5 for
                // slot 3.
                normalStyle.flagThreeRatio = 1.5f;

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 16:
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;
                normalStyle.hasFlagFour = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagFourRatio = 0.25f;

                // Slot 0 is looked up before the shared attribute is added, so without
                // groupEnabled it has flags one and four only.
                libIDs[0] = tb.indexOf(normalStyle);

                TextStyle textStyle = (TextStyle) normalStyle.clone();

                textStyle.setSharedAttr(tc, g.c);

                libIDs[1] = tb.indexOf(textStyle);

                // With groupEnabled, slot 0 is replaced by the indented copy, and that copy also
                // carries the shared attribute.
                if(groupEnabled){
                    textStyle = (TextStyle) textStyle.clone();
                    textStyle.setIndent(true);
                    libIDs[0] = tb.indexOf(textStyle);
                }

                // Slots 2 and 3 build on the latest copy, so they include the indent when
                // groupEnabled.
                textStyle = (TextStyle) textStyle.clone();
                textStyle.hasFlagThree = true;
                textStyle.flagThreeIndex = 0;
                textStyle.flagThreeRatio = 1.5f;

                libIDs[2] = libIDs[3] = tb.indexOf(textStyle);
                break;
            case 17:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if (groupEnabled) {
                    normalStyle.setIndent(true);
                    normalStyle.hasFlagThree = true;
                    normalStyle.flagThreeIndex = 0;
                    normalStyle.flagThreeRatio = 0.25f;
                }

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0.0f;
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[3] = libIDs[2] = tb.indexOf(normalStyle);
                break;
            case 18:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if (groupEnabled) {
                    normalStyle.setIndent(true);
                    normalStyle.hasFlagThree = true;
                    normalStyle.flagThreeIndex = 0;
                    normalStyle.flagThreeRatio = 0.25f;
                }

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0.0f;
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                // This ratio, 1.5 instead of 0.25, is the only difference from case 17.
                normalStyle.flagThreeRatio = 1.5f;

                libIDs[3] = libIDs[2] = tb.indexOf(normalStyle);
                break;
            case 21:
                if(groupEnabled){
                    // Starts from an empty style, so slot 0 gets only the indent.
                    normalStyle = (TextStyle) normalStyle.clone();
                    normalStyle.setIndent(true);
                    libIDs[0] = tb.indexOf(normalStyle);
                }
                break;
            // Also taken by 15, 19 and 20, and by any index outside the listed cases, negative
            // ones included.
            default:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagFour = true;
                normalStyle.hasFlagOne = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if(groupEnabled){
                    normalStyle.setIndent(true);
                    normalStyle.hasFlagThree = true;
                    normalStyle.flagThreeIndex = 0;
                    normalStyle.flagThreeRatio = 0.25f;
                }

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0.0f;
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[3] = libIDs[2] = tb.indexOf(normalStyle);
                break;
        }

        return libIDs;

    }

    /**
     * Builds the 17 cell formats of a pivot table style; a style index of -1 gives the default set.
     */
    private TextStyle[] createBorderStyles(Workbook workbook, SheetView sheetView, int styleIndex, boolean reserved, boolean indented, int level) {
        // Builds the 17 cell formats of a pivot table style. sheetView is read only for the
        // slot-15 border color in cases 11, 13 and 16, and level changes only slot 15. Slots that
        // are given the same object share it, so setting a field through one slot changes every
        // slot in that group. Each variant is therefore made with clone(), after the base instance
        // is fully set up.
        TextStyle[] styles = new TextStyle[17];
        TextStyle style1 = new TextStyle();
        if (styleIndex != -1) {
            TextStyle style2;
            switch(styleIndex) {
                // Each of cases 10 to 19 fills all of slots 0 to 15 and leaves slot 16 null.
                case 10:
                    style1.setBold(true);
                    style1.hasColor = true;
                    style1.color = g.c;
                    style1.setSharedAttr(workbook, g.k);
                    style1.hasFlagTwo = true;
                    style1.flagTwoIndex = 0;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.hasFlagOne = true;
                    style2.hasFlagTwo = true;
                    style2.flagOneIndex = 0;
                    style2.flagTwoIndex = 0;
                    style2.flagOneRatio = 0.25F;
                    style2.flagTwoRatio = 0.25F;
                    if (indented) {
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                    }

                    styles[2] = style2;
                    // Cloned after style2 is complete, so slot 1 has the same shared attribute,
                    // flags and indent as slot 2, plus bold.
                    TextStyle style3 = (TextStyle)style2.clone();
                    style3.setBold(true);
                    if (indented) {
                        style3.setIndent(true);
                        style3.hasType = true;
                        style3.type = 2;
                    }

                    styles[1] = style3;
                    TextStyle style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    // Slots 3, 4 and 5 share one instance. The slot-15 variant below is a clone,
                    // so its flag three stays off those three slots.
                    styles[5] = style4;
                    styles[4] = style4;
                    styles[3] = style4;
                    TextStyle style5 = (TextStyle)style4.clone();
                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 0.25F;
                    if (level == 0) {
                        style5.hasFlagTwo = true;
                        style5.flagTwoIndex = 0;
                        style5.flagTwoRatio = 0.25F;
                    }

                    styles[15] = style5;
                    TextStyle style6 = new TextStyle();
                    style6.setBold(true);
                    style6.hasColor = true;
                    style6.color = g.c;
                    style6.setSharedAttr(workbook, g.k);
                    // Slots 6, 9 and 12 share this instance. When indented, slot 6 is replaced by
                    // its own indented clone.
                    styles[12] = style6;
                    styles[9] = style6;
                    styles[6] = style6;
                    if (indented) {
                        TextStyle style7 = (TextStyle)style6.clone();
                        style7.setIndent(true);
                        style7.hasType = true;
                        style7.type = 2;
                        styles[6] = style7;
                    }

                    TextStyle style8 = new TextStyle();
                    style8.setBold(true);
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagFour = true;
                    style8.hasFlagOne = true;
                    style8.flagFourIndex = 0;
                    style8.flagOneIndex = 0;
                    style8.flagFourRatio = 0.25F;
                    style8.flagOneRatio = 0.25F;
                    styles[10] = style8;
                    // Slot 7 is slot 10 plus flag two. When indented it also gets the indent and
                    // flag three.
                    TextStyle style9 = (TextStyle)style8.clone();
                    style9.hasFlagTwo = true;
                    style9.flagTwoIndex = 0;
                    style9.flagTwoRatio = 0.25F;
                    if (indented) {
                        style9.setIndent(true);
                        style9.hasFlagThree = true;
                        style9.flagThreeIndex = 0;
                        style9.flagThreeRatio = 0.25F;
                        style9.hasType = true;
                        style9.type = 2;
                    }

                    styles[7] = style9;
                    // Cloned from slot 10, not slot 7, so slot 13 gets flag three without slot 7's
                    // flag two or indent.
                    TextStyle style10 = (TextStyle)styles[10].clone();
                    style10.hasFlagThree = true;
                    style10.flagThreeIndex = 0;
                    style10.flagThreeRatio = 0.25F;
                    styles[13] = style10;
                    TextStyle style11 = new TextStyle();
                    style11.setSharedAttr(workbook, g.c);
                    style11.hasFlagFour = true;
                    style11.hasFlagOne = true;
                    style11.flagFourIndex = 0;
                    style11.flagOneIndex = 0;
                    style11.flagFourRatio = 0.25F;
                    style11.flagOneRatio = 0.25F;
                    styles[11] = style11;
                    TextStyle style12 = (TextStyle)style11.clone();
                    style12.hasFlagTwo = true;
                    style12.flagTwoIndex = 0;
                    style12.flagTwoRatio = 0.25F;
                    if (indented) {
                        style12.setIndent(true);
                        style12.hasFlagThree = true;
                        style12.flagThreeIndex = 0;
                        style12.flagThreeRatio = 0.25F;
                        style12.hasType = true;
                        style12.type = 2;
                    }

                    styles[8] = style12;
                    // Slot 14 clones slot 8, so unlike slot 13 it keeps flag two and, when
                    // indented, slot 8's indent and flag three.
                    TextStyle style13 = (TextStyle)styles[8].clone();
                    style13.hasFlagThree = true;
                    style13.flagThreeIndex = 0;
                    style13.flagThreeRatio = 0.25F;
                    styles[14] = style13;
                    break;
                case 11:
                    style1.setBold(true);
                    style1.hasFontSize = true;
                    style1.fontSize = 14.0F;
                    style1.hasColor = true;
                    style1.color = ConstantPool.pivotStyle11Color;
                    style1.setSharedAttr(workbook, g.e);
                    style1.hasFlagOne = true;
                    style1.hasFlagFour = true;
                    style1.hasFlagTwo = true;
                    style1.flagOneIndex = 0;
                    style1.flagFourIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagOneRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    style1.flagFourRatio = 1.5F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.hasFlagOne = true;
                    style2.hasFlagTwo = true;
                    style2.flagOneIndex = 0;
                    style2.flagTwoIndex = 0;
                    style2.flagOneRatio = 0.25F;
                    style2.flagTwoRatio = 0.25F;
                    if (indented) {
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                        style2.hasFlagOne = true;
                        style2.flagOneIndex = 0;
                        style2.flagOneRatio = 0.25F;
                    }

                    styles[2] = style2;
                    // Slot 1 is a bold clone of the finished slot 2, including any indent.
                    style3 = (TextStyle)style2.clone();
                    style3.setBold(true);
                    styles[1] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    styles[5] = style4;
                    styles[4] = style4;
                    styles[3] = style4;
                    style5 = (TextStyle)style4.clone();
                    if (level > 0) {
                        // A flag is cleared by setting its has-field to false, its index to -1 and
                        // its ratio to 0. Level 0 instead keeps the flag two copied from style4.
                        style5.hasFlagTwo = false;
                        style5.flagTwoIndex = -1;
                        style5.flagTwoRatio = 0.0F;
                    } else {
                        // Uses the sheet view's border color when it has one, and falls back to
                        // g.e when it returns null.
                        style5.flagTwoColor = sheetView.getBorderColor() == null ? g.e : sheetView.getBorderColor();
                    }

                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 0.25F;
                    // Slot 15 gets type 3 whether or not the table is indented. The indented slots
                    // elsewhere use type 2.
                    style5.hasType = true;
                    style5.type = 3;
                    styles[15] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.hasFontSize = true;
                    style6.fontSize = 14.0F;
                    style6.hasColor = true;
                    style6.color = g.c;
                    style6.setSharedAttr(workbook, ConstantPool.pivotStyle11Color);
                    style6.hasFlagFour = true;
                    style6.flagFourIndex = 0;
                    style6.flagFourRatio = 1.5F;
                    styles[12] = style6;
                    styles[9] = style6;
                    // When indented, slot 9 gets its own indented clone and slot 12 keeps the
                    // unindented instance.
                    if (indented) {
                        style6 = (TextStyle)style6.clone();
                        styles[9] = style6;
                        styles[9].setIndent(true);
                        styles[9].hasType = true;
                        styles[9].type = 2;
                    }

                    // This clones whatever style6 holds at this point, which is the indented copy
                    // when indented. Slot 6 therefore inherits the indent in that case.
                    TextStyle style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    styles[6] = style14;
                    TextStyle style15 = new TextStyle();
                    style15.setBold(true);
                    style15.hasFlagFour = true;
                    style15.hasFlagOne = true;
                    style15.flagFourIndex = 0;
                    style15.flagOneIndex = 0;
                    style15.flagFourRatio = 0.25F;
                    style15.flagOneRatio = 0.25F;
                    style15.setSharedAttr(workbook, g.e);
                    styles[10] = style15;
                    TextStyle style16 = (TextStyle)style15.clone();
                    style16.hasFlagTwo = true;
                    style16.flagTwoIndex = 0;
                    style16.flagTwoRatio = 0.25F;
                    if (indented) {
                        style16.hasFlagThree = true;
                        style16.flagThreeIndex = 0;
                        style16.flagThreeRatio = 0.25F;
                        style16.setIndent(true);
                        style16.hasType = true;
                        style16.type = 2;
                    }

                    styles[7] = style16;
                    TextStyle style17 = (TextStyle)styles[10].clone();
                    style17.hasFlagThree = true;
                    style17.flagThreeIndex = 0;
                    style17.flagThreeRatio = 0.25F;
                    styles[13] = style17;
                    TextStyle style18 = new TextStyle();
                    style18.setSharedAttr(workbook, g.c);
                    style18.hasFlagFour = true;
                    style18.hasFlagOne = true;
                    style18.flagFourIndex = 0;
                    style18.flagOneIndex = 0;
                    style18.flagFourRatio = 0.25F;
                    style18.flagOneRatio = 0.25F;
                    styles[11] = style18;
                    TextStyle style19 = (TextStyle)style18.clone();
                    style19.hasFlagTwo = true;
                    style19.flagTwoIndex = 0;
                    style19.flagTwoRatio = 0.25F;
                    if (indented) {
                        style19.hasFlagThree = true;
                        style19.flagThreeIndex = 0;
                        style19.flagThreeRatio = 0.25F;
                        style19.setIndent(true);
                        style19.hasType = true;
                        style19.type = 2;
                    }

                    styles[8] = style19;
                    // Slot 14 clones slot 11, not slot 8, so here it has flag three but no flag
                    // two or indent.
                    TextStyle style20 = (TextStyle)styles[11].clone();
                    style20.hasFlagThree = true;
                    style20.flagThreeIndex = 0;
                    style20.flagThreeRatio = 0.25F;
                    styles[14] = style20;
                    break;
                case 12:
                    style1.setBold(true);
                    style1.hasFlagTwo = true;
                    style1.flagTwoIndex = 0;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.hasFlagTwo = true;
                    style2.flagTwoIndex = 0;
                    style2.flagTwoRatio = 0.25F;
                    if (indented) {
                        style2.hasFlagTwo = false;
                        style2.flagTwoIndex = -1;
                        style2.flagTwoRatio = 0.0F;
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                        styles[2] = style2;
                    }

                    styles[2] = style2;
                    styles[1] = style2;
                    // Slots 1 and 2 hold the same instance as style2 here. Clearing flag two
                    // through slot 1 therefore clears it for slot 2 and for style2 as well.
                    styles[1].hasFlagTwo = false;
                    styles[1].flagTwoIndex = -1;
                    styles[1].flagTwoRatio = 0.0F;
                    if (!indented) {
                        style3 = (TextStyle)style2.clone();
                        style3.hasFlagTwo = false;
                        style3.flagTwoIndex = -1;
                        style3.flagTwoRatio = 0.0F;
                        styles[2] = style3;
                    }

                    // style3 is reused here as the plain format shared by slots 4 and 5. Slot 3 is
                    // a clone of it that adds flag two.
                    style3 = new TextStyle();
                    style3.setSharedAttr(workbook, g.c);
                    styles[5] = style3;
                    styles[4] = style3;
                    style4 = (TextStyle)style3.clone();
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    styles[3] = style4;
                    // Cloned from slot 4 so that italic and flag three stay off the instance
                    // shared by slots 4 and 5.
                    style5 = (TextStyle)styles[4].clone();
                    style5.setItalic(true);
                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 0.25F;
                    // At level 0 flag four is cleared, with its color set to null, and flag two is
                    // set. Other levels keep only flag three.
                    if (level == 0) {
                        style5.setSharedAttr(workbook, g.c);
                        style5.hasFlagFour = false;
                        style5.flagFourIndex = -1;
                        style5.flagFourRatio = 0.0F;
                        style5.flagFourColor = null;
                        style5.hasFlagTwo = true;
                        style5.flagTwoIndex = 0;
                        style5.flagThreeRatio = 0.25F;
                        style5.flagTwoRatio = 0.25F;
                    }

                    styles[15] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setSharedAttr(workbook, g.c);
                    style6.hasFlagFour = true;
                    style6.flagFourIndex = 0;
                    style6.flagFourRatio = 1.5F;
                    // One bold instance with a flag-four ratio of 1.5 fills slots 7 to 12. Slots
                    // that need more are replaced by clones below.
                    styles[8] = style6;
                    styles[12] = style6;
                    styles[11] = style6;
                    styles[10] = style6;
                    styles[9] = style6;
                    styles[7] = style6;
                    // When indented, slots 7, 8 and 9 share one indented clone with flag three at
                    // 1.5. Slots 10, 11 and 12 keep the plain instance.
                    if (indented) {
                        styles[7] = (TextStyle)style6.clone();
                        styles[7].hasFlagThree = true;
                        styles[7].flagThreeIndex = 0;
                        styles[7].flagThreeRatio = 1.5F;
                        styles[7].setIndent(true);
                        styles[7].hasType = true;
                        styles[7].type = 2;
                        styles[8] = styles[7];
                        styles[9] = styles[7];
                    }

                    // Slot 6 is derived from slot 9 before slot 9 gains flag one. Slot 6 therefore
                    // has flag two, and the indent when indented, but not flag one.
                    style14 = (TextStyle)styles[9].clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    styles[6] = style14;
                    // Slot 9 gets its own copy so that flag one does not reach the other slots
                    // that shared its instance (7 to 12, or 7 and 8 when indented).
                    styles[9] = (TextStyle)styles[9].clone();
                    styles[9].hasFlagOne = true;
                    styles[9].flagOneIndex = 0;
                    styles[9].flagOneRatio = 1.5F;
                    // Copied so that flag three at 0.25 lands on slot 12 only, not on the slots
                    // still sharing style6.
                    styles[12] = (TextStyle)styles[12].clone();
                    styles[12].hasFlagThree = true;
                    styles[12].flagThreeIndex = 0;
                    styles[12].flagThreeRatio = 0.25F;
                    // Slots 13 and 14 share one copy of slot 10 with flag three at 2.0.
                    style17 = (TextStyle)styles[10].clone();
                    style17.hasFlagThree = true;
                    style17.flagThreeIndex = 0;
                    style17.flagThreeRatio = 2.0F;
                    styles[14] = style17;
                    styles[13] = style17;
                    break;
                case 13:
                    style1.setBold(true);
                    style1.setSharedAttr(workbook, ConstantPool.pivotStyle13Color);
                    style1.hasFlagThree = true;
                    style1.hasFlagFour = true;
                    style1.hasFlagTwo = true;
                    style1.flagThreeIndex = 0;
                    style1.flagFourIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagThreeRatio = 0.25F;
                    style1.flagFourRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.setBold(true);
                    style2.hasFlagOne = true;
                    style2.flagOneIndex = 0;
                    style2.flagOneRatio = 0.25F;
                    if (indented) {
                        style2.hasFlagTwo = false;
                        style2.flagTwoIndex = -1;
                        style2.flagTwoRatio = 0.0F;
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                    }

                    styles[1] = style2;
                    style3 = new TextStyle();
                    style3.setSharedAttr(workbook, g.c);
                    if (indented) {
                        style3.setIndent(true);
                        style3.hasType = true;
                        style3.type = 2;
                    }

                    styles[2] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    styles[5] = style4;
                    styles[4] = style4;
                    style5 = (TextStyle)style4.clone();
                    style5.hasFlagTwo = true;
                    style5.flagTwoIndex = 0;
                    style5.flagTwoRatio = 0.25F;
                    styles[3] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setItalic(true);
                    style6.setSharedAttr(workbook, ConstantPool.pivotStyle13Color);
                    style6.hasFlagOne = true;
                    style6.hasFlagFour = true;
                    style6.flagOneIndex = 0;
                    style6.flagFourIndex = 0;
                    style6.flagFourRatio = 2.0F;
                    style6.flagOneRatio = 0.25F;
                    // Slots 6 and 12 are both cloned from slot 9, so both keep its italic, flag
                    // one and flag-four ratio of 2.0.
                    styles[9] = style6;
                    style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    if (indented) {
                        style14.setIndent(true);
                        style14.hasType = true;
                        style14.type = 2;
                        style14.hasFlagThree = true;
                        style14.flagThreeIndex = 0;
                        style14.flagThreeRatio = 0.25F;
                    }

                    styles[6] = style14;
                    TextStyle style7 = (TextStyle)styles[9].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 0.25F;
                    styles[12] = style7;
                    style8 = new TextStyle();
                    style8.setBold(true);
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagOne = true;
                    style8.hasFlagFour = true;
                    style8.flagOneIndex = 0;
                    style8.flagFourIndex = 0;
                    style8.flagOneRatio = 0.25F;
                    style8.flagFourRatio = 0.25F;
                    styles[10] = style8;
                    // Slots 7 and 10 share style8. When indented, slot 7 is replaced by its own
                    // copy with indent and flag three.
                    styles[7] = style8;
                    if (indented) {
                        styles[7] = (TextStyle)style8.clone();
                        styles[7].setIndent(true);
                        styles[7].hasType = true;
                        styles[7].type = 2;
                        styles[7].hasFlagThree = true;
                        styles[7].flagThreeIndex = 0;
                        styles[7].flagThreeRatio = 0.25F;
                    }

                    // Cloned from style8 rather than the indented slot-7 copy, so slot 13 is never
                    // indented.
                    style9 = (TextStyle)style8.clone();
                    style9.hasFlagThree = true;
                    style9.flagThreeIndex = 0;
                    style9.flagThreeRatio = 0.25F;
                    styles[13] = style9;
                    style10 = new TextStyle();
                    style10.setSharedAttr(workbook, g.c);
                    style10.hasFlagFour = true;
                    style10.flagFourIndex = 0;
                    style10.flagFourRatio = 0.25F;
                    // Slots 8 and 11 share style10. When indented, slot 8 gets its own copy, and
                    // slot 14 below still clones the unindented style10.
                    styles[8] = style10;
                    styles[11] = style10;
                    if (indented) {
                        styles[8] = (TextStyle)style10.clone();
                        styles[8].setIndent(true);
                        styles[8].hasType = true;
                        styles[8].type = 2;
                        styles[8].hasFlagThree = true;
                        styles[8].flagThreeIndex = 0;
                        styles[8].flagThreeRatio = 0.25F;
                    }

                    style11 = (TextStyle)style10.clone();
                    style11.hasFlagThree = true;
                    style11.flagThreeIndex = 0;
                    style11.flagThreeRatio = 0.25F;
                    styles[14] = style11;
                    style12 = new TextStyle();
                    style12.setSharedAttr(workbook, g.c);
                    style12.hasFlagThree = true;
                    style12.flagThreeIndex = 0;
                    style12.flagThreeRatio = 0.25F;
                    // Only level 0 adds flag two to slot 15. Its color comes from the sheet view's
                    // border color, or g.e when that is null.
                    if (level == 0) {
                        style12.hasFlagTwo = true;
                        style12.flagTwoIndex = 0;
                        style12.flagTwoRatio = 0.25F;
                        style12.flagTwoColor = sheetView.getBorderColor() == null ? g.e : sheetView.getBorderColor();
                    }

                    styles[15] = style12;
                    break;
                case 14:
                    style1.setBold(true);
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.hasFlagTwo = true;
                    style2.flagTwoIndex = 0;
                    style2.flagTwoRatio = 0.25F;
                    // Slots 1 and 2 share this instance, which has only flag two with color g.c
                    // and no shared attribute.
                    style2.flagTwoColor = g.c;
                    if (indented) {
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                    }

                    styles[2] = style2;
                    styles[1] = style2;
                    style3 = new TextStyle();
                    // Slot 3 uses flag one with color g.c and sets no shared attribute, unlike
                    // slots 4 and 5.
                    style3.hasFlagOne = true;
                    style3.flagOneIndex = 0;
                    style3.flagOneRatio = 0.25F;
                    style3.flagOneColor = g.c;
                    styles[3] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    styles[5] = style4;
                    styles[4] = style4;
                    style5 = new TextStyle();
                    style5.setBold(true);
                    style5.setSharedAttr(workbook, g.c);
                    style5.hasFlagOne = true;
                    style5.flagOneIndex = 0;
                    style5.flagOneRatio = 0.25F;
                    styles[9] = style5;
                    TextStyle style21 = (TextStyle)style5.clone();
                    style21.hasFlagTwo = true;
                    style21.flagTwoIndex = 0;
                    style21.flagTwoRatio = 0.25F;
                    // When indented, slot 6 also gets flag three at 2.0.
                    if (indented) {
                        style21.hasFlagThree = true;
                        style21.flagThreeIndex = 0;
                        style21.flagThreeRatio = 2.0F;
                        style21.setIndent(true);
                        style21.hasType = true;
                        style21.type = 2;
                    }

                    styles[6] = style21;
                    TextStyle style22 = (TextStyle)styles[9].clone();
                    style22.hasFlagThree = true;
                    style22.flagThreeIndex = 0;
                    style22.flagThreeRatio = 2.0F;
                    styles[12] = style22;
                    TextStyle style23 = new TextStyle();
                    style23.setSharedAttr(workbook, g.c);
                    style23.hasFlagOne = true;
                    style23.flagOneIndex = 0;
                    style23.flagOneRatio = 0.25F;
                    styles[11] = style23;
                    styles[10] = style23;
                    // Slots 7 and 8 share this clone, so the indent applies to both.
                    TextStyle style24 = (TextStyle)style23.clone();
                    style24.hasFlagTwo = true;
                    style24.flagTwoIndex = 0;
                    style24.flagTwoRatio = 0.25F;
                    if (indented) {
                        style24.hasFlagThree = true;
                        style24.flagThreeIndex = 0;
                        style24.flagThreeRatio = 2.0F;
                        style24.setIndent(true);
                        style24.hasType = true;
                        style24.type = 2;
                    }

                    styles[8] = style24;
                    styles[7] = style24;
                    // Slots 13 and 14 share one copy of slot 10 with flag three at 2.0.
                    TextStyle style25 = (TextStyle)styles[10].clone();
                    style25.hasFlagThree = true;
                    style25.flagThreeIndex = 0;
                    style25.flagThreeRatio = 2.0F;
                    styles[14] = style25;
                    styles[13] = style25;
                    TextStyle style26 = new TextStyle();
                    style26.setItalic(true);
                    // Level 0 draws flag four in g.c and sets no shared attribute. Other levels
                    // set the shared attribute instead.
                    if (level == 0) {
                        style26.hasFlagFour = true;
                        style26.flagFourIndex = 0;
                        style26.flagFourRatio = 0.25F;
                        style26.flagFourColor = g.c;
                    } else {
                        style26.setSharedAttr(workbook, g.c);
                    }

                    style26.hasFlagThree = true;
                    style26.flagThreeIndex = 0;
                    style26.flagThreeRatio = 2.0F;
                    styles[15] = style26;
                    break;
                case 15:
                    style1.hasFlagOne = true;
                    style1.hasFlagTwo = true;
                    style1.flagOneIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagOneRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    // Slots 1 and 2 share style1. Slot 0 is a separate instance with the same
                    // flags and indent, plus a flag-two color of g.g.
                    styles[2] = style1;
                    styles[1] = style1;
                    style2 = new TextStyle();
                    style2.hasFlagOne = true;
                    style2.hasFlagTwo = true;
                    style2.flagOneIndex = 0;
                    style2.flagTwoIndex = 0;
                    style2.flagOneRatio = 0.25F;
                    style2.flagTwoRatio = 0.25F;
                    if (indented) {
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                    }

                    style2.flagTwoColor = g.g;
                    styles[0] = style2;
                    style3 = new TextStyle();
                    style3.setSharedAttr(workbook, g.c);
                    style3.hasFlagTwo = true;
                    style3.flagTwoIndex = 0;
                    style3.flagTwoRatio = 0.25F;
                    style3.flagTwoColor = g.g;
                    styles[3] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    styles[5] = style4;
                    styles[4] = style4;
                    style5 = new TextStyle();
                    style5.setBold(true);
                    style5.setSharedAttr(workbook, ConstantPool.pivotStyle15Color);
                    // Slots 6 and 9 share style5 unless indented, in which case slot 6 gets its
                    // own copy.
                    styles[6] = style5;
                    styles[9] = style5;
                    if (indented) {
                        styles[6] = (TextStyle)style5.clone();
                        styles[6].setIndent(true);
                        styles[6].hasType = true;
                        styles[6].type = 2;
                        styles[6].hasFlagFour = true;
                        styles[6].flagThreeIndex = 0;
                        styles[6].flagThreeRatio = 0.25F;
                    }

                    style6 = (TextStyle)style5.clone();
                    style6.hasFlagThree = true;
                    style6.flagThreeIndex = 0;
                    style6.flagThreeRatio = 0.25F;
                    styles[12] = style6;
                    style14 = new TextStyle();
                    style14.setSharedAttr(workbook, g.c);
                    style14.hasFlagOne = true;
                    style14.flagOneIndex = 0;
                    style14.flagOneRatio = 0.25F;
                    styles[10] = style14;
                    style7 = (TextStyle)style14.clone();
                    style7.hasFlagTwo = true;
                    style7.flagTwoIndex = 0;
                    style7.flagTwoRatio = 0.25F;
                    if (indented) {
                        style7.setIndent(true);
                        style7.hasType = true;
                        style7.type = 2;
                        style7.hasFlagFour = true;
                        style7.flagThreeIndex = 0;
                        style7.flagThreeRatio = 0.25F;
                    }

                    styles[7] = style7;
                    style8 = (TextStyle)styles[10].clone();
                    style8.hasFlagThree = true;
                    style8.flagThreeIndex = 0;
                    style8.flagThreeRatio = 0.25F;
                    styles[13] = style8;
                    // Slot 11 is slot 10 plus flag four. Slot 8 then clones slot 11 and adds flag
                    // two, so slot 8 has flags one, two and four.
                    style9 = (TextStyle)styles[10].clone();
                    style9.hasFlagFour = true;
                    style9.flagFourIndex = 0;
                    style9.flagFourRatio = 0.25F;
                    styles[11] = style9;
                    style10 = (TextStyle)styles[11].clone();
                    style10.hasFlagTwo = true;
                    style10.flagTwoIndex = 0;
                    style10.flagTwoRatio = 0.25F;
                    styles[8] = style10;
                    if (indented) {
                        styles[8] = (TextStyle)style10.clone();
                        styles[8].hasType = true;
                        styles[8].type = 2;
                        styles[8].hasFlagThree = true;
                        styles[8].flagThreeIndex = 0;
                        styles[8].flagThreeRatio = 0.25F;
                    }

                    style11 = (TextStyle)styles[11].clone();
                    style11.hasFlagThree = true;
                    style11.hasFlagFour = true;
                    style11.flagThreeIndex = 0;
                    style11.flagFourIndex = 0;
                    style11.flagThreeRatio = 0.25F;
                    style11.flagFourRatio = 0.25F;
                    styles[14] = style11;
                    style12 = new TextStyle();
                    style12.setSharedAttr(workbook, g.c);
                    style12.hasFlagTwo = true;
                    style12.hasFlagThree = true;
                    style12.flagTwoIndex = 0;
                    style12.flagThreeIndex = 0;
                    style12.flagTwoRatio = 0.25F;
                    style12.flagThreeRatio = 0.25F;
                    styles[15] = style12;
                    break;
                case 16:
                    style1.setBold(true);
                    style1.hasFlagTwo = true;
                    style1.flagTwoIndex = 0;
                    style1.flagTwoRatio = 1.5F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    // Cloned after the indent is set, so slots 1 and 2 inherit it. Slot 1 lowers
                    // the flag-two ratio from 1.5 to 0.25, and slot 2 also drops bold.
                    style2 = (TextStyle)style1.clone();
                    style2.flagTwoRatio = 0.25F;
                    styles[1] = style2;
                    style3 = (TextStyle)style2.clone();
                    style3.setBold(false);
                    styles[2] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    styles[5] = style4;
                    styles[4] = style4;
                    // Slot 3 is the only slot in this group with a flag-two ratio of 1.5. Slots 4
                    // and 5 keep 0.25.
                    style5 = (TextStyle)style4.clone();
                    style5.flagTwoRatio = 1.5F;
                    styles[3] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setSharedAttr(workbook, g.e);
                    styles[9] = style6;
                    style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 1.5F;
                    if (indented) {
                        style14.setIndent(true);
                        style14.hasType = true;
                        style14.type = 2;
                        style14.hasFlagThree = true;
                        style14.flagThreeIndex = 0;
                        style14.flagThreeRatio = 1.5F;
                    }

                    styles[6] = style14;
                    style7 = (TextStyle)styles[9].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 1.5F;
                    styles[12] = style7;
                    style8 = new TextStyle();
                    style8.setBold(true);
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagFour = true;
                    style8.hasFlagOne = true;
                    style8.flagFourIndex = 0;
                    style8.flagOneIndex = 0;
                    style8.flagFourRatio = 0.25F;
                    style8.flagOneRatio = 0.25F;
                    styles[10] = style8;
                    style9 = (TextStyle)style8.clone();
                    style9.hasFlagTwo = true;
                    style9.flagTwoIndex = 0;
                    style9.flagTwoRatio = 0.25F;
                    if (indented) {
                        style9.setIndent(true);
                        style9.hasType = true;
                        style9.type = 2;
                        style9.hasFlagThree = true;
                        style9.flagThreeIndex = 0;
                        style9.flagThreeRatio = 1.5F;
                    }

                    styles[7] = style9;
                    style10 = (TextStyle)styles[10].clone();
                    style10.hasFlagThree = true;
                    style10.flagThreeIndex = 0;
                    style10.flagThreeRatio = 1.5F;
                    styles[13] = style10;
                    style11 = new TextStyle();
                    style11.setSharedAttr(workbook, g.c);
                    style11.hasFlagFour = true;
                    style11.hasFlagOne = true;
                    style11.flagFourIndex = 0;
                    style11.flagOneIndex = 0;
                    style11.flagFourRatio = 0.25F;
                    style11.flagOneRatio = 0.25F;
                    styles[11] = style11;
                    style12 = (TextStyle)style11.clone();
                    style12.hasFlagTwo = true;
                    style12.flagTwoIndex = 0;
                    style12.flagTwoRatio = 0.25F;
                    if (indented) {
                        style12.setIndent(true);
                        style12.hasType = true;
                        style12.type = 2;
                        style12.hasFlagThree = true;
                        style12.flagThreeIndex = 0;
                        style12.flagThreeRatio = 1.5F;
                    }

                    styles[8] = style12;
                    style13 = (TextStyle)styles[11].clone();
                    style13.hasFlagThree = true;
                    style13.flagThreeIndex = 0;
                    style13.flagThreeRatio = 1.5F;
                    styles[14] = style13;
                    style15 = new TextStyle();
                    style15.setSharedAttr(workbook, g.c);
                    style15.hasFlagThree = true;
                    style15.flagThreeIndex = 0;
                    style15.flagThreeRatio = 1.5F;
                    // Only level 0 adds flag two to slot 15, colored from the sheet view or g.e
                    // when that is null.
                    if (level == 0) {
                        style15.hasFlagTwo = true;
                        style15.flagTwoIndex = 0;
                        style15.flagTwoRatio = 0.25F;
                        style15.flagTwoColor = sheetView.getBorderColor() == null ? g.e : sheetView.getBorderColor();
                    }

                    styles[15] = style15;
                    break;
                case 17:
                    style1.hasFlagThree = true;
                    style1.hasFlagTwo = true;
                    style1.flagThreeIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagThreeRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    // Slots 0, 1 and 2 share one instance, and slots 3, 4 and 5 share another, so
                    // a change to one slot reaches its whole group.
                    styles[2] = style1;
                    styles[1] = style1;
                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.hasFlagTwo = true;
                    style2.flagTwoIndex = 0;
                    style2.flagTwoRatio = 0.25F;
                    styles[5] = style2;
                    styles[4] = style2;
                    styles[3] = style2;
                    style3 = new TextStyle();
                    style3.setBold(true);
                    style3.setSharedAttr(workbook, g.e);
                    styles[6] = style3;
                    styles[9] = style3;
                    // Slots 6 and 9 share style3. When indented, slot 6 is replaced by an indented
                    // copy with flag three.
                    if (indented) {
                        styles[6] = (TextStyle)style3.clone();
                        styles[6].setIndent(true);
                        styles[6].hasType = true;
                        styles[6].type = 2;
                        styles[6].hasFlagThree = true;
                        styles[6].flagThreeIndex = 0;
                        styles[6].flagThreeRatio = 0.25F;
                    }

                    style4 = (TextStyle)style3.clone();
                    style4.hasFlagThree = true;
                    style4.flagThreeIndex = 0;
                    style4.flagThreeRatio = 0.25F;
                    styles[12] = style4;
                    style5 = new TextStyle();
                    style5.setSharedAttr(workbook, g.c);
                    style5.hasFlagFour = true;
                    style5.hasFlagOne = true;
                    style5.flagFourIndex = 0;
                    style5.flagOneIndex = 0;
                    style5.flagFourRatio = 0.25F;
                    style5.flagOneRatio = 0.25F;
                    styles[11] = style5;
                    styles[10] = style5;
                    style6 = (TextStyle)style5.clone();
                    style6.hasFlagTwo = true;
                    style6.flagTwoIndex = 0;
                    style6.flagTwoRatio = 0.25F;
                    if (indented) {
                        style6 = (TextStyle)style6.clone();
                        style6.setIndent(true);
                        style6.hasType = true;
                        style6.type = 2;
                        style6.hasFlagThree = true;
                        style6.flagThreeIndex = 0;
                        style6.flagThreeRatio = 0.25F;
                    }

                    // Slots 7 and 8 share this instance, and slots 13 and 14 share the one below.
                    styles[8] = style6;
                    styles[7] = style6;
                    style7 = (TextStyle)styles[10].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 0.25F;
                    styles[14] = style7;
                    styles[13] = style7;
                    style8 = new TextStyle();
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagTwo = true;
                    style8.hasFlagThree = true;
                    style8.flagTwoIndex = 0;
                    style8.flagThreeIndex = 0;
                    style8.flagTwoRatio = 0.25F;
                    style8.flagThreeRatio = 0.25F;
                    styles[15] = style8;
                    break;
                case 18:
                    style1.hasFlagThree = true;
                    style1.hasFlagTwo = true;
                    style1.flagThreeIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagThreeRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[2] = style1;
                    styles[1] = style1;
                    // Slot 0 is a bold clone of the instance shared by slots 1 and 2, including
                    // any indent.
                    style2 = (TextStyle)style1.clone();
                    style2.setBold(true);
                    styles[0] = style2;
                    style3 = new TextStyle();
                    style3.setSharedAttr(workbook, g.c);
                    style3.hasFlagTwo = true;
                    style3.flagTwoIndex = 0;
                    style3.flagTwoRatio = 0.25F;
                    styles[5] = style3;
                    styles[4] = style3;
                    styles[3] = style3;
                    style4 = new TextStyle();
                    style4.setBold(true);
                    style4.hasColor = true;
                    style4.color = g.c;
                    style4.setSharedAttr(workbook, ConstantPool.pivotStyle18Color);
                    styles[9] = style4;
                    styles[6] = style4;
                    // The indented slot 6 gets only the indent and type 2. The other indented
                    // slots in this case also get flag three at 1.5.
                    if (indented) {
                        styles[6] = (TextStyle)style4.clone();
                        styles[6].setIndent(true);
                        styles[6].hasType = true;
                        styles[6].type = 2;
                    }

                    style5 = (TextStyle)style4.clone();
                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 1.5F;
                    styles[12] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setSharedAttr(workbook, g.c);
                    style6.hasFlagOne = true;
                    style6.flagOneIndex = 0;
                    style6.flagOneRatio = 0.25F;
                    styles[10] = style6;
                    style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    if (indented) {
                        style14.setIndent(true);
                        style14.hasType = true;
                        style14.type = 2;
                        style14.hasFlagThree = true;
                        style14.flagThreeIndex = 0;
                        style14.flagThreeRatio = 1.5F;
                    }

                    styles[7] = style14;
                    style7 = (TextStyle)styles[10].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 1.5F;
                    styles[13] = style7;
                    style8 = new TextStyle();
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagFour = true;
                    style8.hasFlagOne = true;
                    style8.flagFourIndex = 0;
                    style8.flagOneIndex = 0;
                    style8.flagFourRatio = 0.25F;
                    style8.flagOneRatio = 0.25F;
                    styles[11] = style8;
                    style9 = (TextStyle)style8.clone();
                    style9.hasFlagTwo = true;
                    style9.flagTwoIndex = 0;
                    style9.flagTwoRatio = 0.25F;
                    if (indented) {
                        style9.setIndent(true);
                        style9.hasType = true;
                        style9.type = 2;
                        style9.hasFlagThree = true;
                        style9.flagThreeIndex = 0;
                        style9.flagThreeRatio = 1.5F;
                    }

                    styles[8] = style9;
                    style10 = (TextStyle)styles[11].clone();
                    style10.hasFlagThree = true;
                    style10.flagThreeIndex = 0;
                    style10.flagThreeRatio = 1.5F;
                    styles[14] = style10;
                    style11 = new TextStyle();
                    style11.setSharedAttr(workbook, g.c);
                    style11.hasFlagTwo = true;
                    style11.hasFlagThree = true;
                    style11.flagTwoIndex = 0;
                    style11.flagThreeIndex = 0;
                    // Slot 15 draws flag three at 1.5 and flag two at 0.25.
                    style11.flagThreeRatio = 1.5F;
                    style11.flagTwoRatio = 0.25F;
                    styles[15] = style11;
                    break;
                case 19:
                    style1.hasFlagThree = true;
                    style1.hasFlagTwo = true;
                    style1.flagThreeIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagThreeRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[2] = style1;
                    styles[1] = style1;
                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.hasFlagTwo = true;
                    style2.flagTwoIndex = 0;
                    style2.flagTwoRatio = 0.25F;
                    styles[5] = style2;
                    styles[4] = style2;
                    styles[3] = style2;
                    style3 = new TextStyle();
                    style3.setBold(true);
                    style3.setSharedAttr(workbook, ConstantPool.pivotStyle19Color);
                    styles[9] = style3;
                    // Slot 6 is slot 9 plus flag two, with indent and flag three when indented.
                    // Slot 12 clones slot 9 and adds only flag three.
                    style4 = (TextStyle)style3.clone();
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    if (indented) {
                        style4.setIndent(true);
                        style4.hasType = true;
                        style4.type = 2;
                        style4.hasFlagThree = true;
                        style4.flagThreeIndex = 0;
                        style4.flagThreeRatio = 0.25F;
                    }

                    styles[6] = style4;
                    style5 = (TextStyle)styles[9].clone();
                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 0.25F;
                    styles[12] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setSharedAttr(workbook, g.c);
                    style6.hasFlagFour = true;
                    style6.hasFlagOne = true;
                    style6.flagFourIndex = 0;
                    style6.flagOneIndex = 0;
                    style6.flagFourRatio = 0.25F;
                    style6.flagOneRatio = 0.25F;
                    styles[11] = style6;
                    styles[10] = style6;
                    style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    if (indented) {
                        style14.setIndent(true);
                        style14.hasType = true;
                        style14.type = 2;
                        style14.hasFlagThree = true;
                        style14.flagThreeIndex = 0;
                        style14.flagThreeRatio = 0.25F;
                    }

                    styles[8] = style14;
                    styles[7] = style14;
                    style7 = (TextStyle)styles[10].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 0.25F;
                    styles[14] = style7;
                    styles[13] = style7;
                    style8 = new TextStyle();
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagTwo = true;
                    style8.hasFlagThree = true;
                    style8.flagTwoIndex = 0;
                    style8.flagThreeIndex = 0;
                    style8.flagTwoRatio = 0.25F;
                    style8.flagThreeRatio = 0.25F;
                    styles[15] = style8;
                    break;
                // For an index outside 10 to 19, no slot is filled unless indented. In that case
                // only slots 0, 1, 2, 6, 7 and 8 are set, all to one shared instance, and the rest
                // stay null.
                default:
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                        styles[8] = style1;
                        styles[7] = style1;
                        styles[6] = style1;
                        styles[2] = style1;
                        styles[1] = style1;
                        styles[0] = style1;
                    }
            }
        } else {
            // No slot on this -1 path sets a shared attribute, bold or color. Only the flags and
            // the indent differ between slots.
            style1.hasFlagThree = true;
            style1.hasFlagTwo = true;
            style1.flagThreeIndex = 0;
            style1.flagTwoIndex = 0;
            style1.flagThreeRatio = 0.25F;
            style1.flagTwoRatio = 0.25F;
            if (indented) {
                style1.setIndent(true);
                style1.hasType = true;
                style1.type = 2;
            }

            styles[2] = style1;
            styles[1] = style1;
            styles[0] = style1;
            // Slots 3, 4 and 5 share one instance that has flag two only.
            TextStyle style2 = new TextStyle();
            style2.hasFlagTwo = true;
            style2.flagTwoIndex = 0;
            style2.flagTwoRatio = 0.25F;
            styles[5] = style2;
            styles[4] = style2;
            styles[3] = style2;
            TextStyle style3 = new TextStyle();
            style3.hasFlagTwo = true;
            style3.hasFlagThree = true;
            style3.flagTwoIndex = 0;
            style3.flagThreeIndex = 0;
            style3.flagTwoRatio = 0.25F;
            style3.flagThreeRatio = 0.25F;
            styles[15] = style3;
            TextStyle style4 = new TextStyle();
            style4.hasFlagOne = true;
            style4.hasFlagFour = true;
            style4.flagFourIndex = 0;
            style4.flagOneIndex = 0;
            style4.flagFourRatio = 0.25F;
            style4.flagOneRatio = 0.25F;
            // Slot 9 is left with flags one and four. Slots 6 and 12 are clones that add flag two
            // or flag three.
            styles[9] = style4;
            TextStyle style5 = (TextStyle)style4.clone();
            style5.hasFlagTwo = true;
            style5.flagTwoIndex = 0;
            style5.flagTwoRatio = 0.25F;
            if (indented) {
                style5.setIndent(true);
                style5.hasType = true;
                style5.type = 2;
                style5.hasFlagThree = true;
                style5.flagThreeIndex = 0;
                style5.flagThreeRatio = 0.25F;
            }

            styles[6] = style5;
            TextStyle style6 = (TextStyle)styles[9].clone();
            style6.hasFlagThree = true;
            style6.flagThreeIndex = 0;
            style6.flagThreeRatio = 0.25F;
            styles[12] = style6;
            TextStyle style7 = new TextStyle();
            style7.hasFlagFour = true;
            style7.hasFlagOne = true;
            style7.flagFourIndex = 0;
            style7.flagOneIndex = 0;
            style7.flagFourRatio = 0.25F;
            style7.flagOneRatio = 0.25F;
            styles[10] = style7;
            TextStyle style27 = (TextStyle)style7.clone();
            style27.hasFlagTwo = true;
            style27.flagTwoIndex = 0;
            style27.flagTwoRatio = 0.25F;
            if (indented) {
                style27.setIndent(true);
                style27.hasType = true;
                style27.type = 2;
                style27.hasFlagThree = true;
                style27.flagThreeIndex = 0;
                style27.flagThreeRatio = 0.25F;
            }

            styles[7] = style27;
            TextStyle style8 = (TextStyle)styles[10].clone();
            style8.hasFlagThree = true;
            style8.flagThreeIndex = 0;
            style8.flagThreeRatio = 0.25F;
            styles[13] = style8;
            TextStyle style9 = new TextStyle();
            style9.hasFlagFour = true;
            style9.hasFlagOne = true;
            style9.flagFourIndex = 0;
            style9.flagOneIndex = 0;
            style9.flagFourRatio = 0.25F;
            style9.flagOneRatio = 0.25F;
            styles[11] = style9;
            TextStyle style10 = (TextStyle)style9.clone();
            style10.hasFlagTwo = true;
            style10.flagTwoIndex = 0;
            style10.flagTwoRatio = 0.25F;
            if (indented) {
                style10.setIndent(true);
                style10.hasType = true;
                style10.type = 2;
                style10.hasFlagThree = true;
                style10.flagThreeIndex = 0;
                style10.flagThreeRatio = 0.25F;
            }

            styles[8] = style10;
            TextStyle style11 = (TextStyle)styles[11].clone();
            style11.hasFlagThree = true;
            style11.flagThreeIndex = 0;
            style11.flagThreeRatio = 0.25F;
            styles[14] = style11;
            style11.resetAll();
            style11.hasFlagThree = true;
            style11.hasFlagTwo = true;
            style11.flagThreeIndex = 0;
            style11.flagTwoIndex = 0;
            style11.flagThreeRatio = 0.25F;
            style11.flagTwoRatio = 0.25F;
            // Slot 16 is written only on this -1 path. For indexes 10 to 19 it stays null, so a
            // caller reading slot 16 gets null there.
            styles[16] = style11;
        }

        return styles;
    }

    // Drops the matrix columns whose item is hidden in one of the fields (or is not the selected
    // item of a field with a selection); null when no column is left, a copy when none is dropped.
    private int[][] removeHiddenItems(RowModel table, Vector<PivotField> fields, int[][] matrix) {
        if (fields != null && fields.size() != 0 && matrix != null) {
            // The column count comes from row 0, so matrix[0] must be non-null and every non-null
            // row must be at least this long.
            int length = matrix[0].length;
            boolean[] hidden = new boolean[length];
            int size = fields.size();
            int remaining = length;
            for (int i = 0; i < size; i++) {
                PivotField field = fields.get(i);
                if (field != null) {
                    PivotItem[] items = field.getItems();
                    if (items != null) {
                        int fieldIndex = field.getFieldId();
                        int selected = field.getSelectedIndex();
                        for (int j = 0; j < items.length; j++) {
                            boolean hide;
                            // A selected item wins: every other item of that field is dropped,
                            // even when hidden page items are subtotalled (flag 3).
                            if (selected >= 0) {
                                hide = j != selected;
                            } else if (!table.isCentered()) {
                                hide = items[j].isHidden();
                            } else {
                                hide = false;
                            }
                            if (hide) {
                                // Columns are matched on the item's getIndex() value in the
                                // field's own matrix row, not on the item's position j.
                                int value = items[j].getItemId();
                                int[] line = matrix[fieldIndex];
                                for (int c = 0; c < length; c++) {
                                    // Skipping columns already hidden keeps remaining exact when
                                    // several items or fields hit the same column.
                                    if (!hidden[c] && line[c] == value) {
                                        hidden[c] = true;
                                        remaining--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (remaining != length) {
                if (remaining == 0) {
                    // Every column was hidden, so callers get null here, not an empty matrix.
                    return null;
                }
                // Example: 5 columns with columns 1 and 3 hidden give remaining 3, and source
                // columns 0, 2 and 4 become columns 0, 1 and 2. Rows that are null in matrix stay
                // all zeros here.
                int[][] result = new int[matrix.length][remaining];
                int column = 0;
                for (int c = 0; c < length; c++) {
                    if (!hidden[c]) {
                        for (int r = 0; r < matrix.length; r++) {
                            if (matrix[r] != null) {
                                result[r][column] = matrix[r][c];
                            }
                        }
                        column++;
                    }
                }
                return result;
            }
        }
        // Reached for null or empty fields, a null matrix, or when no column is hidden.
        return (int[][]) CloneUtil.deepCopy((Object) matrix);
    }

    // Like removeHiddenItems, but only looks at the fields in the vector and only honours a
    // field's selected item when usePageSelection is set; returns the matrix itself when no
    // column is dropped.
    private int[][] filterHiddenItems(RowModel table, Vector<?> fields, int[][] matrix, boolean usePageSelection) {
        if (fields != null && fields.size() != 0) {
            // When fields are given but there is no matrix, null comes back.
            if (matrix == null) {
                return matrix;
            }
            int length = matrix[0].length;
            boolean[] hidden = new boolean[length];
            int size = fields.size();
            int remaining = length;
            for (int i = 0; i < size; i++) {
                Object element = fields.get(i);
                // Elements that are not PivotField are skipped.
                if (element instanceof PivotField) {
                    PivotField field = (PivotField) element;
                    PivotItem[] items = field.getItems();
                    if (items != null) {
                        int fieldIndex = field.getFieldId();
                        int selected = field.getSelectedIndex();
                        for (int j = 0; j < items.length; j++) {
                            boolean hide;
                            // Without usePageSelection only each item's own hidden flag counts;
                            // the selected index and isCentered are ignored.
                            if (usePageSelection) {
                                if (selected >= 0) {
                                    hide = j != selected;
                                } else if (!table.isCentered()) {
                                    hide = items[j].isHidden();
                                } else {
                                    hide = false;
                                }
                            } else {
                                hide = items[j].isHidden();
                            }
                            if (hide) {
                                int value = items[j].getItemId();
                                for (int c = 0; c < length; c++) {
                                    if (!hidden[c] && matrix[fieldIndex][c] == value) {
                                        hidden[c] = true;
                                        remaining--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (remaining == length) {
                // This is the same instance as the input, so changes to the result also change
                // matrix.
                return matrix;
            }
            if (remaining == 0) {
                return null;
            }
            int[][] result = new int[matrix.length][remaining];
            int column = 0;
            for (int c = 0; c < length; c++) {
                if (!hidden[c]) {
                    for (int r = 0; r < matrix.length; r++) {
                        if (matrix[r] != null) {
                            result[r][column] = matrix[r][c];
                        }
                    }
                    column++;
                }
            }
            return result;
        }
        return matrix;
    }

    // Places the page fields above the range: each entry holds the field index, the row offset
    // and the column offset. Fields wrap after getPageWrapCount() entries, going down then over
    // or over then down. The range is moved down when the fields would start above row 0.
    private int[][] layoutPageFields(Vector<PivotField> fields, RowModel table, CellRange range) {
        if (fields != null) {
            int size = fields.size();
            if (size != 0) {
                int wrap = table.getPageWrapCount();
                boolean downThenOver = table.isDownThenOver();
                // Offsets are relative to the range's start row, and the fields end at offset -2,
                // leaving row -1 empty. The default -2 is for one row of fields side by side when
                // wrap is 0.
                int firstRow = -2;
                if (downThenOver) {
                    // Down then over, with wrap 2 and 5 fields, gives firstRow -3: the fields fill
                    // rows -3 and -2 in columns 0, 3 and 6.
                    if (wrap != 0 && size >= wrap) {
                        firstRow = -1 - wrap;
                    } else {
                        firstRow = -1 - size;
                    }
                } else if (wrap != 0) {
                    // Over then down uses one row per group of wrap fields: 5 fields with wrap 2
                    // need 3 rows, so firstRow is -4.
                    firstRow = -1 - size / wrap - (size % wrap > 0 ? 1 : 0);
                }
                int top = range.getStartRow() + firstRow;
                // Only the start row of the caller's range moves, by -top, so the topmost field
                // lands on row 0. The stored offsets stay relative to the moved start.
                if (top < 0) {
                    range.setStartRow(range.getStartRow() - top);
                }
                int[][] result = new int[size][3];
                // Without wrapping, down then over stacks every field in column 0; otherwise all
                // fields share firstRow, three columns apart.
                if (wrap == 0) {
                    int i = 0;
                    int col = 0;
                    while (i < size) {
                        PivotField field = fields.get(i);
                        result[i][0] = field.getFieldId();
                        result[i][1] = firstRow;
                        result[i][2] = col;
                        if (++i >= size) {
                            break;
                        }
                        if (downThenOver) {
                            firstRow++;
                            continue;
                        }
                        col += 3;
                    }
                    return result;
                }
                int row = firstRow;
                int col = 0;
                int count = 0;
                int i = 0;
                while (i < size) {
                    PivotField field = fields.get(i);
                    result[i][0] = field.getFieldId();
                    result[i][1] = row;
                    result[i][2] = col;
                    count++;
                    if (++i >= size) {
                        break;
                    }
                    if (downThenOver) {
                        row++;
                    } else {
                        col += 3;
                    }
                    // After wrap entries a new group starts. Down then over begins a new column
                    // block back at firstRow; over then down begins the next row back at column 0.
                    if (count == wrap) {
                        count = 0;
                        if (downThenOver) {
                            col += 3;
                            row = firstRow;
                        } else {
                            row++;
                            col = 0;
                        }
                    }
                }
                return result;
            }
        }
        // Returned for null or empty fields; the range is left unchanged in that case.
        return null;
    }

    /**
     * Tries the fields in model order. Each positive matchWordAt result records the field index in
     * ls and becomes the position passed for later fields. Returns the last such position, or a
     * when nothing matched.
     */
    private int findElementByName(String name, int a, IntArrayList ls) {
        PivotField[] fields = model.getFields();
        int i = 0;
        int pos;
        for (; i < fields.length; i++)  {
            if ((pos = matchWordAt(name, fields[i].getName(), a)) > 0) {
                ls.add(i);
                a = pos;
            }
        }
        return a;
    }

    private Object lookupCellValue(int[][] a, int x, int y) {
        return computeValue(a, x, y, -1);
    }

    /**
     * Reads the pivot entry at index from s. Slots 1 to 5 are ranges, and slot 6 is the cache
     * index, which must be non-null because it is unboxed. A missing slot 5 gets a default range.
     */
    private void loadElement(SheetView s, int index) {
    	activeIndex = index;
    	context3 = s;
        Object[] array = s.getPivotInfo(activeIndex);

        bodyRange = (CellRange) array[1];
        headRange = (CellRange) array[2];
        bodyRange2 = (CellRange) array[3];
        summaryRange = (CellRange) array[4];
        sourceRange =  array[5] != null ? (CellRange) array[5] :
                new CellRange(2, 0, 2, 0);

        int cacheIndex = (Integer) array[6];
        model = new RowModel(cacheIndex, s);
        dataSource = model.getCache();

        // The ranges are written back after applyFormulaToSheet, so the sheet gets whatever these
        // fields hold once it has run, including the default sourceRange.
        applyFormulaToSheet(model, s, null, true);

        s.setPivotInfo(activeIndex, 1, bodyRange, 1);
        s.setPivotInfo(activeIndex, 2, headRange, 1);
        s.setPivotInfo(activeIndex, 3, bodyRange2, 1);
        s.setPivotInfo(activeIndex, 4, summaryRange, 1);
        s.setPivotInfo(activeIndex, 5, sourceRange, 1);

        // The cache is given this object as its source only after the model, ranges and settings
        // are in place.
        context2 = new DragHandleController (this);
        context2.setView(MainApp.getInstance().getActiveTable());
        dataSource.swapSource(this);
    }

    /**
     * x shifts both bodyRange.r0() and r1(); y is used as both column bounds in each
     * applyCellStyle call. One TextStyle is changed between calls, so flags set earlier carry into
     * later cells.
     */
    private void drawPivotBody(SheetView pane, int x, int y) {
        TextStyle borderspec = new TextStyle();
        borderspec.hasFlagThree = true;
        borderspec.hasFlagTwo = true;
        borderspec.flagThreeIndex = 0;
        borderspec.flagTwoIndex = 0;
        borderspec.flagThreeRatio = 0.25f;
        borderspec.flagTwoRatio = 0.25f;
        int bottomIndex = x + bodyRange.r1();

        applyCellStyle(pane, bodyRange.r0()+x, y, bottomIndex-1, y, borderspec);
        // The cell at bottomIndex gets flag four on top of flags two and three.
        borderspec.hasFlagFour = true;
        borderspec.flagFourIndex = 0;
        borderspec.flagFourRatio = 0.25f;
        applyCellStyle(pane, bottomIndex, y, bottomIndex, y, borderspec);

        // Flag two is cleared so the cell at r0()+x-1 gets only flags three and four.
        borderspec.hasFlagTwo = false;
        borderspec.flagTwoIndex = -1;
        borderspec.flagTwoRatio = 0;
        drawRangeBorder(pane, bodyRange.r0() + x - 1, y, borderspec);
    }

    /**
     * Styles rows row to row + rowCount for one layout type. The cells from col to endCol-1 are
     * styled first, then endCol alone, which gets type 3 in every case except the default. Types
     * 1, 5, 6 and the default start the first call at col+1 and style col separately with flag two
     * added. Types 0, 4 and 7 are identical.
     */
    private void drawStyledCell(SheetView s, int type, int col, int row, int endCol, int rowCount) {
        TextStyle t = new TextStyle();
        switch (type) {
            case 0: {
                t.hasColor = true;
                t.color = com.android.a.a.g.c;
                t.setSharedAttr(s.getWorkbook(), com.android.a.a.g.k);
                t.setBold(true);
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 1: {
                applyStyle(s.getWorkbook(),
                        ConstantPool.colorFromRgb(255, 255, 204),
                        com.android.a.a.g.k, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                t.hasFlagFour = true;
                t.flagFourIndex = 0;
                t.flagFourRatio = 2.25f;
                applyCellStyle(s, row, col + 1, row + rowCount, endCol - 1, t);
                t.hasFlagTwo = true;
                t.flagTwoIndex = 0;
                t.flagTwoColor = ConstantPool.paletteGrey51;
                t.flagTwoRatio = 0.25f;
                applyCellStyle(s, row, col, row + rowCount, col, t);
                // t is reused, so flag two must be reset before the endCol call; otherwise the
                // last column would also get it.
                t.hasFlagTwo = false;
                t.flagTwoIndex = -1;
                t.flagTwoColor = null;
                t.flagTwoRatio = 0;
                t.hasFlagThree = true;
                t.flagThreeIndex = 0;
                t.flagThreeColor = ConstantPool.paletteGrey51;
                t.flagThreeRatio = 0.25f;
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 7:
            case 4: {
                t.hasColor = true;
                t.color = com.android.a.a.g.c;
                t.setSharedAttr(s.getWorkbook(), com.android.a.a.g.k);
                t.setBold(true);
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 8:
            case 9: {
                applyStyle(s.getWorkbook(),
                        com.android.a.a.g.c,
                        com.android.a.a.g.k, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 5: {
                t.hasColor = true;
                t.color = ConstantPool.paletteBrown;
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                t.setBold(true);
                t.hasFlagOne = true;
                t.flagOneIndex = 0;
                t.flagOneRatio = 2.25f;
                t.setSharedAttr(s.getWorkbook(), com.android.a.a.g.c);
                applyCellStyle(s, row, col + 1, row + rowCount, endCol - 1, t);
                t.hasFlagTwo = true;
                t.flagTwoIndex = 0;
                t.flagTwoRatio = 2.25f;
                applyCellStyle(s, row, col, row + rowCount, col, t);
                // As in type 1, flag two is reset so it stays on the col cell only.
                t.hasFlagTwo = false;
                t.flagTwoIndex = -1;
                t.flagTwoRatio = 0;
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 3: {
                applyStyle(s.getWorkbook(),
                        com.android.a.a.g.c,
                        ConstantPool.paletteIndigoGrey, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 2: {
                applyStyle(s.getWorkbook(),
                        com.android.a.a.g.c,
                        com.android.a.a.g.k, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                t.hasFlagFour = true;
                t.flagFourIndex = 0;
                t.flagFourRatio = 2.25f;
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 6: {
                applyStyle(s.getWorkbook(),
                        com.android.a.a.g.c,
                        com.android.a.a.g.k, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                applyCellStyle(s, row, col + 1, row + rowCount, endCol - 1, t);
                t.hasFlagTwo = true;
                t.flagTwoIndex = 0;
                t.flagTwoRatio = 0.25f;
                applyCellStyle(s, row, col, row + rowCount, col, t);
                t.hasFlagTwo = false;
                t.flagTwoIndex = -1;
                t.flagTwoRatio = 0;
                t.hasFlagThree = true;
                t.flagThreeIndex = 0;
                t.flagThreeRatio = 0.25f;
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            default: {
                t.hasFlagFour = true;
                t.hasFlagOne = true;
                t.flagFourIndex = 0;
                t.flagOneIndex = 0;
                t.flagFourRatio = 0.25f;
                t.flagOneRatio = 0.25f;
                t.setSharedAttr(s.getWorkbook(), com.android.a.a.g.c);
                applyCellStyle(s, row, col + 1, row + rowCount, endCol - 1, t);
                t.hasFlagTwo = true;
                t.flagTwoIndex = 0;
                t.flagTwoRatio = 0.25f;
                applyCellStyle(s, row, col, row + rowCount, col, t);
                // As in type 1, flag two is reset so it stays on the col cell only.
                t.hasFlagTwo = false;
                t.flagTwoIndex = -1;
                t.flagTwoRatio = 0;
                t.hasFlagThree = true;
                t.flagThreeIndex = 0;
                t.flagThreeRatio = 0.25f;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
            }
        }
    }

	/**
	 * Applies the pivot borders and fills for the header row and each row-field level, and returns
	 * whether label cells were merged. Merged label ranges are appended to mergedRanges for the
	 * caller. Without pivot cells, only row borders are drawn and nothing is merged.
	 */
	private boolean drawPivotBorder(SheetView sheet, int branch, int baseRow, int extent, int extra,
			boolean mergeLabels, Vector<CellRange> mergedRanges) {
		PivotCell[][] pivotCells = headerStyle.getPivotCell();
		if (pivotCells == null) {
			drawPivotBody(sheet, baseRow, extent);
			return false;
		}
		Workbook book = sheet.getWorkbook();
		int anchor = baseRow + bodyRange.getStartRow();
		TextStyle gap = new TextStyle();
		gap.setBold(branch != -1);
		if (branch == 14) {
			gap.hasFlagOne = true;
			gap.hasFlagFour = true;
			gap.flagOneIndex = 0;
			gap.flagFourIndex = 0;
			gap.flagFourRatio = 1.5F;
			gap.flagOneRatio = 0.25F;
			gap.flagOneColor = com.android.a.a.g.c;
		} else if (branch == 15) {
			gap.hasFlagOne = true;
			gap.hasFlagTwo = true;
			gap.hasFlagFour = true;
			gap.flagOneIndex = 0;
			gap.flagTwoIndex = 0;
			gap.flagFourIndex = 0;
			gap.flagOneRatio = 0.25F;
			gap.flagTwoRatio = 0.25F;
			gap.flagFourRatio = 0.25F;
			gap.flagOneColor = com.android.a.a.g.c;
			gap.flagTwoColor = com.android.a.a.g.g;
			gap.setBold(false);
		} else if (branch == 16) {
			gap.hasFlagOne = true;
			gap.hasFlagThree = true;
			gap.hasFlagTwo = true;
			gap.flagOneIndex = 0;
			gap.flagThreeIndex = 0;
			gap.flagTwoIndex = 0;
			gap.flagOneRatio = 0.25F;
			gap.flagThreeRatio = 0.25F;
			gap.flagTwoRatio = 1.5F;
			gap.hasFlagFive = true;
			gap.color = com.android.a.a.g.c;
			gap.setSharedAttr(book, com.android.a.a.g.k);
		} else if (branch == 17) {
			gap.hasFlagOne = true;
			gap.hasFlagFour = true;
			gap.hasFlagThree = true;
			gap.hasFlagTwo = true;
			gap.flagOneIndex = 0;
			gap.flagFourIndex = 0;
			gap.flagThreeIndex = 0;
			gap.flagTwoIndex = 0;
			gap.flagOneRatio = 0.25F;
			gap.flagFourRatio = 0.25F;
			gap.flagThreeRatio = 0.25F;
			gap.flagTwoRatio = 0.25F;
			com.android.a.a.g part = ConstantPool.paletteDarkRed;
			gap.flagOneColor = part;
			gap.flagFourColor = part;
			gap.flagThreeColor = part;
			gap.flagTwoColor = part;
			gap.hasFlagFive = true;
			gap.color = ConstantPool.paletteDarkRed;
		} else if (branch < -1 || branch >= 21) {
			gap.resetAll();
		} else {
			gap.hasFlagOne = true;
			gap.hasFlagFour = true;
			gap.hasFlagThree = true;
			gap.hasFlagTwo = true;
			gap.flagOneIndex = 0;
			gap.flagFourIndex = 0;
			gap.flagThreeIndex = 0;
			gap.flagTwoIndex = 0;
			gap.flagOneRatio = 0.25F;
			gap.flagFourRatio = 0.25F;
			gap.flagThreeRatio = 0.25F;
			gap.flagTwoRatio = 0.25F;
		}
		gap.hasType = true;
		gap.type = 1;
		drawRangeBorder(sheet, anchor, extent, gap);
		// Branches 15 and 16 keep flag two only on the anchor cell. The rest of the header row is
		// drawn without it.
		if (branch == 15 || branch == 16) {
			gap.hasFlagTwo = false;
			gap.flagTwoIndex = -1;
			gap.flagTwoRatio = 0.0F;
		}
		if (branch == 14 || branch == 15) {
			gap.setSharedAttr(book, com.android.a.a.g.c);
		}
		int nextColumn = extent + 1;
		// Covers the header row from the column after extent through extent plus the body's end
		// column.
		applyCellStyle(sheet, anchor, nextColumn, anchor, extent + bodyRange.getEndColumn(), gap);
		int firstRow = anchor + 1;
		bodyRange.getRowCount();
		Vector<FilterBase> fields = model.getAttachments();
		// This is the index of the last field. It drops to 0 when any header field is hidden, so
		// only the first level is banded.
		int lineType = fields.size() - 1;
		int remaining = fields.size();
		boolean hasTabularField;
		// a field not in outline form disables label merging
		while (true) {
			if (--remaining < 0) {
				hasTabularField = false;
				break;
			}
			FilterBase field = fields.elementAt(remaining);
			if (field instanceof PivotField && !((PivotField) field).isOutlineForm()) {
				mergeLabels = false;
				hasTabularField = true;
				break;
			}
		}
		// With a single field, or two fields where one is the data field, labels are never merged.
		boolean mergeCells = fields.size() == 1 || fields.size() == 2 && headerStyle.hasDataField() ? false : mergeLabels;
		int endColumn = extent + headRange.getEndColumn();
		int[] styleIds = null;
		TextStyle[] lineFormats = createBorderStyles(book, sheet, branch, hasTabularField, mergeCells, lineType);
		PivotField[] headers = model.getCellArray();
		boolean filtered = false;
		for (int h = 0; h < headers.length; h++) {
			if (headers[h].isHidden()) {
				filtered = true;
				lineType = 0;
				break;
			}
		}
		if (branch == -1 && filtered) {
			applyCellStyle(sheet, baseRow + bodyRange.getStartRow(), extent, baseRow + bodyRange.getEndRow(), extent,
					lineFormats[16]);
		} else {
			int band = 0;
			int tableIndex = -1;
			for (int level = 0; level <= lineType; level++) {
				int column = extent + level;
				PivotCell[] cells = pivotCells[level];
				// band: 0 first level, 1/2 alternating middle levels, 3 last level
				if (level == lineType) {
					band = 3;
				} else if (level == 0) {
					band = 0;
				} else {
					int parity = level % 2;
					if (parity != 0) {
						band = 1;
					} else if (parity == 0) {
						band = 2;
					}
				}
				int cellCount = cells.length;
				FilterBase field = fields.elementAt(level);
				boolean last = level == fields.size() - 1
						|| level == fields.size() - 2 && headerStyle.getGroupIndex() == fields.size() - 1;
				int itemCount;
				boolean drawSeparator;
				boolean hasSubtotal;
				boolean isDataAxis;
				boolean keepSpan;
				if (field instanceof PivotField) {
					PivotField pivotField = (PivotField) field;
					drawSeparator = !pivotField.isOutlineForm() && level != lineType;
					hasSubtotal = pivotField.hasSubtotals() && level != fields.size() - 1;
					itemCount = pivotField.getItems().length;
					if (headerStyle.hasDataField() && headerStyle.getGroupIndex() > level) {
						itemCount *= model.getDataFields().size();
					}
					keepSpan = !pivotField.isOutlineForm() && pivotField.isRepeatLabels() && itemCount < 2;
					isDataAxis = false;
				} else {
					keepSpan = false;
					isDataAxis = field instanceof ItemTable;
					hasSubtotal = false;
					itemCount = 0;
					drawSeparator = false;
				}
				int i = 0;
				boolean separatorDone = false;
				boolean borderClosed = false;
				while (i < cellCount) {
					PivotCell cell = cells[i];
					if (cell == null) {
						i++;
						continue;
					}
					int span = cell.getSpan();
					// Unless the field repeats labels with fewer than two items, the item rows are
					// taken off the span. For example, a span of 5 with itemCount 2 leaves 3.
					if (!keepSpan) {
						span -= itemCount;
					}
					int row = firstRow + i;
					// The subtotal line sits at row plus the full span. It is drawn only when both
					// that row's level column and its last column are empty. styleIds is built
					// once, on first need.
					if (hasSubtotal) {
						CellAttribute attr = sheet.getCellAttribute(row + cell.getSpan(), column);
						if (attr == null || attr.getCellValue() == null) {
							CellAttribute endAttr = sheet.getCellAttribute(cell.getSpan() + row, endColumn);
							if (endAttr == null || endAttr.getCellValue() == null) {
								if (styleIds == null) {
									styleIds = computeBorderIds(book, sheet, branch, mergeCells);
								}
								if (branch != -1 && !hasSubtotal) {
									drawLineBorders(sheet, row + cell.getSpan(), extent, endColumn, lineType, branch,
											mergeCells, mergedRanges, styleIds);
								} else {
									drawLineBorders(sheet, row + cell.getSpan(), column, endColumn, lineType - level,
											branch, mergeCells, mergedRanges, styleIds);
								}
							}
						}
					}
					if (isDataAxis) {
						if (band == 3) {
							applyCellStyle(sheet, row, column, row + span - 1, column, lineFormats[15]);
						} else {
							int extraRows = last ? cell.getSpan() - 1 : span - 1;
							int lastLevelColumn = extent + lineType;
							if (sheet.getCellAttribute(row, lastLevelColumn) == null) {
								applyCellStyle(sheet, row, column, row, lastLevelColumn - 1, lineFormats[band]);
								applyCellStyle(sheet, row, lastLevelColumn, row, lastLevelColumn, lineFormats[band + 12]);
								applyCellStyle(sheet, row + 1, column, row + extraRows, column, lineFormats[band + 3]);
							} else {
								drawRangeBorder(sheet, row, column, lineFormats[band]);
								applyCellStyle(sheet, row + 1, column, row + extraRows, column, lineFormats[band + 3]);
							}
						}
						// A cell on level 0 at this index starts a new group, so the left fill is
						// considered again.
						if (pivotCells[0][i] != null) {
							borderClosed = false;
						}
						if (!borderClosed) {
							int prevColumn = column - 1;
							int top;
							// find the nearest filled cell to the left
							for (top = prevColumn; top >= extent && top != extent; top--) {
								CellAttribute attr = sheet.getCellAttribute(row, top);
								if (attr != null && attr.getCellValue() != null) {
									break;
								}
							}
							if (top < prevColumn) {
								// Maps the column offset to a band the same way the level bands
								// do: offset 0 gives 0, odd gives 1, and other even offsets give
								// 2.
								int styleIndex = top - extent;
								int parity = styleIndex % 2;
								if (parity != 0) {
									styleIndex = 1;
								} else if (styleIndex != 0 && parity == 0) {
									styleIndex = 2;
								}
								CellAttribute next = sheet.getCellAttribute(row + 1, column);
								TextStyle tailStyle;
								int tailColumn;
								if (next != null && next.getCellValue() != null) {
									applyCellStyle(sheet, row, top, row, prevColumn, lineFormats[styleIndex]);
									// The shared format is cloned so that dropping flags two and
									// three affects only the tail of this row.
									tailStyle = (TextStyle) lineFormats[styleIndex].clone();
									tailStyle.hasFlagThree = false;
									tailStyle.hasFlagTwo = false;
									tailStyle.flagThreeIndex = 0;
									tailStyle.flagTwoIndex = 0;
									tailStyle.flagThreeRatio = -1.0F;
									tailStyle.flagTwoRatio = -1.0F;
									tailColumn = extent + lineType + 1;
								} else {
									// Looks back past the data-field rows. For example, i 5 with 2
									// data fields reads level 0 at index 2.
									int fieldIndex = i - model.getDataFields().size() - 1;
									if (fieldIndex >= 0 && fieldIndex <= pivotCells[0].length) {
										CellValue value = (CellValue) pivotCells[0][fieldIndex];
										if (value == null || value.enabled) {
											applyCellStyle(sheet, row, top, row, top, lineFormats[styleIndex + 6]);
											// The first cell uses the +6 format, and the cells
											// after it use the +9 format.
											styleIndex += 9;
											applyCellStyle(sheet, row, top + 1, row, prevColumn, lineFormats[styleIndex]);
											tailColumn = extent + lineType + 1;
											tailStyle = lineFormats[styleIndex];
										} else {
											applyCellStyle(sheet, row, top, row, prevColumn, lineFormats[styleIndex]);
											tailStyle = (TextStyle) lineFormats[styleIndex].clone();
											tailStyle.hasFlagThree = false;
											tailStyle.hasFlagTwo = false;
											tailStyle.flagThreeIndex = 0;
											tailStyle.flagTwoIndex = 0;
											tailStyle.flagThreeRatio = -1.0F;
											tailStyle.flagTwoRatio = -1.0F;
											tailColumn = extent + lineType + 1;
										}
									} else {
										applyCellStyle(sheet, row, top, row, prevColumn, lineFormats[styleIndex]);
										tailStyle = (TextStyle) lineFormats[styleIndex].clone();
										tailStyle.hasFlagThree = false;
										tailStyle.hasFlagTwo = false;
										tailStyle.flagThreeIndex = 0;
										tailStyle.flagTwoIndex = 0;
										tailStyle.flagThreeRatio = -1.0F;
										tailStyle.flagTwoRatio = -1.0F;
										tailColumn = extent + lineType + 1;
									}
								}
								applyCellStyle(sheet, row, tailColumn, row, endColumn, tailStyle);
							} else {
								borderClosed = true;
							}
						}
						i += span;
					} else if (drawSeparator && !separatorDone) {
						applyCellStyle(sheet, row, column, row, extent + lineType, lineFormats[band]);
						int nextRow = row + 1;
						// The separator covers the rest of the span in the level column. It is
						// drawn only until a label cell of this level has been handled.
						if (--span > 0) {
							applyCellStyle(sheet, nextRow, column, nextRow + span, column, lineFormats[band + 3]);
							i += span;
						} else {
							i++;
						}
					} else {
						if (!cell.isDataValue() && ((CellValue) cell).enabled) {
							int extraRows = last ? cell.getSpan() - 1 : span - 1;
							// Merged spans are recorded so the caller can merge them. The last
							// level is never merged.
							if (mergeCells && (level != lineType && extraRows > 0)) {
								int endRow = row + extraRows;
								applyCellStyle(sheet, row, column, endRow, column, lineFormats[band]);
								i += extraRows;
								mergedRanges.addElement(new CellRange(row, column, endRow, column));
							} else if (level != lineType) {
								drawRangeBorder(sheet, row, column, lineFormats[band]);
								int nextRow = row + 1;
								if (extraRows > 0) {
									i += extraRows;
									// When the whole span is extra rows, the lower fill stops one
									// row earlier. For example, row 10 with 3 extra rows equal to
									// the span fills rows 11 to 12.
									if (extraRows == span && extraRows != 1) {
										extraRows--;
									}
									int endRow = extraRows + nextRow - 1;
									applyCellStyle(sheet, nextRow, column, endRow, column, lineFormats[band + 3]);
								} else {
									i++;
								}
							} else if (extraRows > 0) {
								applyCellStyle(sheet, row, column, row + extraRows - 1, column, lineFormats[15]);
								i += extraRows;
							} else {
								drawRangeBorder(sheet, row, column, lineFormats[15]);
								i++;
							}
						} else {
							if (mergeCells && lineType > 0) {
								int lastLevelColumn = extent + lineType;
								applyCellStyle(sheet, row, column, row, lastLevelColumn, lineFormats[band + 6]);
								mergedRanges.addElement(new CellRange(row, column, row, lastLevelColumn));
								if (model.getDataFields().size() > 0) {
									applyCellStyle(sheet, row, headRange.getStartColumn() + extent, row, endColumn,
											lineFormats[band + 9]);
								}
							} else if (((CellValue) cell).enabled) {
								drawRangeBorder(sheet, row, column, lineFormats[band + 6]);
								if (model.getDataFields().size() > 0) {
									applyCellStyle(sheet, row, column + 1, row, endColumn, lineFormats[band + 9]);
								}
								// Band 2 reuses slot 12 instead of 14.
								drawRangeBorder(sheet, row, extent + lineType, band == 2 ? lineFormats[12] : lineFormats[band + 12]);
								if (lineType > 1) {
									TextStyle style = new TextStyle();
									style.setSharedAttr(book, com.android.a.a.g.c);
									style.hasFlagFour = true;
									style.hasFlagOne = true;
									style.flagFourIndex = 0;
									style.flagOneIndex = 0;
									style.flagFourRatio = 0.25F;
									style.flagOneRatio = 0.25F;
									applyCellStyle(sheet, row, nextColumn, row, extent + lineType - 1, style);
								}
							} else if (!headerStyle.hasDataField()) {
								drawRangeBorder(sheet, row, column, lineFormats[band + 6]);
								// The style is registered with the workbook once per call and then
								// reused by its id.
								if (tableIndex == -1) {
									TextStyle style = new TextStyle();
									style.setSharedAttr(book, com.android.a.a.g.c);
									if (branch != 15 && branch != 13 && branch != -1) {
										if (branch == 14) {
											style.hasFlagOne = true;
											style.flagOneIndex = 0;
											style.flagFourRatio = 1.0F;
										}
									} else {
										style.hasFlagThree = true;
										style.hasFlagOne = true;
										style.hasFlagFour = true;
										style.flagThreeIndex = 0;
										style.flagOneIndex = 0;
										style.flagFourIndex = 0;
										style.flagOneRatio = 1.0F;
										style.flagOneRatio = 1.0F;
										style.flagFourRatio = 1.0F;
									}
									tableIndex = book.getLibSet().indexOf(style);
								}
								int lastLevelColumn = extent + lineType;
								applyRangeStyleId(sheet, row, column + 1, row, lastLevelColumn, tableIndex);
								if (model.getDataFields().size() > 0) {
									applyCellStyle(sheet, row, lastLevelColumn + 1, row, endColumn, lineFormats[band + 9]);
								}
							} else {
								drawRangeBorder(sheet, row, column, lineFormats[0]);
							}
							i++;
						}
						separatorDone = true;
					}
				}
			}
		}
		return mergeCells;
	}

	/**
	 * Returns true when the target must not be written. Checks run in this order: protection,
	 * locked cells, edit permission, then confirmation for existing content. Any non-zero answer
	 * to that prompt cancels. A null argument counts as not blocked.
	 */
	private boolean checkTargetBlocked(SheetView sheet, CellRange target, CellRange extent, int[][] extraCells) {
		if (sheet != null && target != null && extent != null) {
			// Locked-cell checks apply only while bit 0x1000 of the sheet flags is clear.
			boolean checkLocked = (sheet.getFlags() & 0x1000) == 0;
			if (sheet.isProtected() && checkLocked) {
				MessageDialog.showOnUiThread("w10441");
				return true;
			}
			int startRow = target.getStartRow();
			int startColumn = target.getStartColumn();
			// The extent end is an offset from the target start. A start at row 3 and column 2
			// with an end offset of row 4 and column 5 spans rows 3 to 7 and columns 2 to 7.
			int endRow = extent.getEndRow() + startRow;
			int endColumn = extent.getEndColumn() + startColumn;
			if (checkLocked && sheet.isProtected(startRow, startColumn, endRow, endColumn, false)) {
				MessageDialog.showOnUiThread("w10441");
				return true;
			}
			String bookName = sheet.getWorkbook().getBookName();
			if (!RangeEditChecker.canEditSheet(bookName, sheet.getSheetIndex(), startRow, startColumn, endRow, endColumn)) {
				return true;
			}
			boolean hasContent = !sheet.isRangeEmpty(startRow, startColumn, endRow, endColumn);
			if (hasContent && MessageDialog.showOnUiThread("q50438") != 0) {
				return true;
			}
			if (extraCells != null) {
				// each extra cell covers two adjacent columns
				for (int index = extraCells.length - 1; index >= 0; index--) {
					// Entries 1 and 2 are row and column offsets from the target start.
					int row = extraCells[index][1] + startRow;
					int column = extraCells[index][2] + startColumn;
					if (checkLocked && sheet.isProtected(row, column, row, column + 1, false)) {
						MessageDialog.showOnUiThread("w10441");
						return true;
					}
					int sheetIndex = sheet.getSheetIndex();
					int nextColumn = column + 1;
					if (!RangeEditChecker.canEditSheet(bookName, sheetIndex, row, column, row, nextColumn)) {
						return true;
					}
					// Once content has been confirmed, the prompt is not shown again.
					if (!hasContent) {
						hasContent = !sheet.isRangeEmpty(row, column, row, nextColumn);
						if (hasContent && MessageDialog.showOnUiThread("q50438") != 0) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Delegates to apply with its final flag set to false.
	 */
	private boolean drawPivotRange(RowModel item, SheetView sheet, CellRange range, boolean isExpandOrDrop) {
		return apply(item, sheet, range, isExpandOrDrop, false);
	}

    /**
     * Applies the border styles of the pivot cells to the sheet and collects the merged spans.
     * Returns, per column, the state left behind by the header rows.
     */
    private int[] computeCellBorders(SheetView sheet, int axis, int rowOffset, int colOffset, boolean merge, Vector<CellRange> spans) {
        PivotCell[][] cells = arrayInfo.getPivotCell(); // piece 12 named the head range's slot bodyRange
        TextStyle style = new TextStyle();
        Workbook book = sheet.getWorkbook();
        // With a single field, or two where one is the data field, merging is turned off for the
        // whole table.
        if ((model.getFields().length == 1 || model.getFields().length == 2 && arrayInfo.hasDataField())) {
            merge = false;
        }
        if (cells == null) {
            // With no pivot cells, the caller receives an all-zero per-column state one shorter
            // than the head range's width.
            int[] buffer = new int[headRange.getColumnCount() - 1];
            // Axis codes outside -1..20 get no styling here at all. Further down they reach
            // applyRangeStyle with a null style.
            if (axis < -1 || axis > 20) {
                return buffer;
            }
            if (axis == -1 || axis == 13) {
                // no extra attributes
            } else if (axis == 10 || axis == 14 || axis == 16 || axis == 19) {
                style.setSharedAttr(book, com.android.a.a.g.k);
                style.hasColor = true;
                style.color = com.android.a.a.g.c;
                style.setBold(true);
            } else if (axis == 11) {
                style.setSharedAttr(book, com.android.a.a.g.e);
            } else if (axis == 15) {
                style.setSharedAttr(book, ConstantPool.paletteOliveDark);
            } else if (axis == 17 || axis == 18) {
                style.setSharedAttr(book, com.android.a.a.g.c);
            }
            style.hasFlagOne = true;
            style.hasFlagFour = true;
            style.flagOneIndex = 0;
            style.flagFourIndex = 0;
            style.flagOneRatio = 0.25F;
            style.flagFourRatio = 0.25F;
            applyCellStyle(sheet, rowOffset + this.headRange.r0(),
                    colOffset + this.headRange.c0(),
                    rowOffset + this.headRange.r1(),
                    colOffset + this.headRange.c1(), style);
            return buffer;
        }
        style.setBold(axis != -1);
        style.hasFlagTwo = true;
        style.flagTwoIndex = 0;
        style.flagTwoRatio = 0.25F;
        int startCol = colOffset + this.headRange.c0();
        int row = rowOffset + this.headRange.r0();
        int headCol = startCol;
        if (axis == 10 || axis == -1) {
            style.hasFlagOne = true;
            style.flagOneIndex = 0;
            style.flagOneRatio = 0.25F;
            if (axis == -1) {
                style.hasFlagThree = true;
                style.flagThreeIndex = 0;
                style.flagThreeRatio = 0.25F;
            }
            // Styles one cell per pivot row, moving right from the head range's left edge. The first-row
            // range below then starts after those cells.
            int count = cells.length;
            while (true) {
                int next = count - 1;
                if (count <= 0) break;
                this.drawRangeBorder(sheet, row, headCol, style);
                ++headCol;
                count = next;
            }
            style.resetAll();
            style.hasFlagOne = true;
            style.flagOneIndex = 0;
            style.flagOneRatio = 0.25F;
        } else if (axis == 15) {
            style.setSharedAttr(book, ConstantPool.paletteOliveDark);
            style.hasFlagTwo = false;
            style.flagTwoIndex = -1;
            style.flagTwoRatio = 0.0F;
        } else {
            style.flagTwoColor = com.android.a.a.g.c;
        }
        // Every row is taken to be as wide as cells[0], and cells must not be empty.
        int maxColumn = cells[0].length;
        this.applyCellStyle(sheet, row, headCol, row, maxColumn + startCol - 1, axis < -1 || axis > 20 ? null : style);
        row += 1;
        int maxRow = cells.length;
        int[] column = new int[cells[0].length];
        int[] style2 = this.buildStyleIds(book, axis, merge, maxRow);
        int lastOneCol = 0;
        if (maxRow > 1) {
            // lastOneCol is 1 only when the axis item before the last row is a PivotField with no
            // ids. It selects state 11 over 10 for the last row.
            FilterBase item = this.arrayInfo.getAxisItem(maxRow - 2);
            lastOneCol = item instanceof PivotField && ((PivotField) item).getIds().length == 0 ? 1 : 0;
        }
        // currentState indexes style2 and the offsets +1, +2 and +3 below. Rows between the first
        // and the last keep the state set by earlier rows.
        int currentState = 0;
        int r = 0;
        while (r < maxRow) {
            PivotCell[] rowArray = cells[r];
            if (axis == -1 || axis == 16 || axis == 14 || axis == 13 || axis == 12) {
                if (r == maxRow - 1) {
                    if (lastOneCol != 0 && r >= 1) {
                        currentState = 11;
                    } else {
                        currentState = 10;
                    }
                } else if (r == 0) {
                    currentState = 0;
                }
            } else if (r == 0) {
                currentState = 0;
            } else if (r == maxRow - 1) {
                currentState = 10;
            }
            int mergeValue = 0;
            for (int col = 0; col < maxColumn; col++) {
                int placeColumn = col + startCol;
                if (rowArray[col] == null) {
                    // An empty cell under a disabled one gets only the flagFour border, so the
                    // edge of the cell above is closed off.
                    if (r - 1 >= 0 && cells[r - 1][col] != null && !((CellValue) cells[r - 1][col]).enabled) {
                        TextStyle temp = new TextStyle();
                        temp.hasFlagFour = true;
                        temp.flagFourIndex = 0;
                        temp.flagFourRatio = 0.25F;
                        this.drawRangeBorder(sheet, row, placeColumn, temp);
                    }
                    // For axis 12, mergeValue counts non-blank cells seen so far in the first row.
                    // Its parity toggles the state between 0 and 10.
                    if (axis == 12 && r != maxRow - 1 && r == 0 && mergeValue % 2 != 0 && currentState == 0) {
                        column[col] = 3;
                    }
                }
                if (rowArray[col] != null) {
                    if (axis == 12 && r != maxRow - 1 && r == 0) {
                        if (mergeValue % 2 != 0) {
                            currentState = 10;
                        } else {
                            column[col] = 3;
                            currentState = 0;
                        }
                        if (!rowArray[col].isBlank()) {
                            mergeValue++;
                        }
                    }
                    if (!rowArray[col].isBlank() && ((CellValue) rowArray[col]).enabled) {
                        if (currentState != 10 && currentState != 11 && merge) {
                            // A span of n styles and records n-1 columns. With n=3 at placeColumn
                            // 5, columns 5..6 are covered and col moves on by 2. A span below 1
                            // leaves the cell unstyled.
                            int cols = rowArray[col].getColumnSpan();
                            if (cols > 1) {
                                int lastCol = placeColumn + cols - 2;
                                this.applyRangeStyleId(sheet, row, placeColumn, row, lastCol, style2[currentState]);
                                spans.addElement(new CellRange(row, placeColumn, row, lastCol));
                                col += cols - 2;
                                continue;
                            }
                            if (cols != 1) {
                                continue;
                            }
                        }
                        this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, style2[currentState]);
                        continue;
                    }
                    if (currentState == 10 || currentState == 11) {
                        this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, style2[currentState]);
                        continue;
                    }
                    // Records the 1-based pivot row where this blank or disabled cell began. Later
                    // rows read it from column[col].
                    column[col] = r + 1;
                    if (merge && maxRow - r - 1 > 0) {
                        // Merge down to the last pivot row. With maxRow=4, r=1 and row=10, the
                        // span covers rows 10..12.
                        int rowSpan = row + maxRow - r - 1;
                        this.applyRangeStyleId(sheet, row, placeColumn, rowSpan, placeColumn, style2[currentState + 2]);
                        spans.addElement(new CellRange(row, placeColumn, rowSpan, placeColumn));
                        continue;
                    }
                    this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, style2[currentState + 2]);
                    int i = currentState + 3;
                    // A style id of -2 means the rows below get no style.
                    if (style2[i] != -2) {
                        this.applyRangeStyleId(sheet, row + 1, placeColumn, row + maxRow - r - 1, placeColumn, style2[i]);
                    }
                } else {
                    int styleId;
                    if (column[col] != 1 && column[col] != 2 && currentState != 10) {
                        styleId = style2[currentState + 1];
                    } else {
                        if (currentState != 10) {
                            continue;
                        }
                        if (column[col] <= 0) {
                            this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, style2[10]);
                            continue;
                        }
                        if (column[col] == 1 && !merge) {
                            styleId = style2[4];
                        } else {
                            if (column[col] <= 1 || merge) {
                                continue;
                            }
                            styleId = style2[9];
                        }
                    }
                    this.applyRangeStyleId(sheet, row, placeColumn, row, placeColumn, styleId);
                }
            }
            ++r;
            ++row;
        }
        // Per-column start rows (or 3 for axis 12 marks), left by the header pass.
        return column;
    }

    /**
     * Binary search for target in treePaths[startField] between fromIdx and toIdx.
     * Returns the first and last index of the run of equal values, or null if target is absent.
     */
    private int[] findRunBounds(int[][] treePaths, int fromIdx, int toIdx, int target, int startField) {
        // Ascending order of treePaths[startField] between fromIdx and toIdx is assumed. The
        // returned array is the shared pairBuffer, so the next call overwrites it and callers must
        // read or copy it first.
        int[] path = treePaths[startField];
        if (toIdx >= path.length) {
            toIdx = path.length - 1;
        }
        int lower = fromIdx;
        int upper = toIdx;
        while (lower < upper) {
            // Addition binds tighter than >>>, so this is (lower + upper) >>> 1. The unsigned
            // shift keeps mid non-negative even if the sum overflows int.
            int mid = lower + upper >>> 1;
            if (path[mid] == target) {
                // A match can be anywhere inside a run of equal values. The scan widens it
                // leftward, but never below the caller's fromIdx.
                int scan = mid - 1;
                while (true) {
                    if (scan < fromIdx) {
                        fromIdx = mid;
                        break;
                    }
                    if (path[scan] != target) {
                        fromIdx = scan + 1;
                        break;
                    }
                    if (scan == fromIdx) break;
                    --scan;
                }
                // Widen the run rightward in the same way, never past the clamped toIdx.
                scan = mid + 1;
                while (true) {
                    if (scan > toIdx) {
                        toIdx = mid;
                        break;
                    }
                    if (path[scan] != target) {
                        toIdx = scan - 1;
                        break;
                    }
                    if (scan == toIdx) break;
                    ++scan;
                }
                this.pairBuffer[0] = fromIdx;
                this.pairBuffer[1] = toIdx;
                return this.pairBuffer;
            }
            if (target > path[mid]) {
                lower = mid + 1;
                continue;
            }
            upper = mid - 1;
        }
        // The loop exits with one candidate left unchecked when the range narrows to a single
        // slot. An empty or inverted range returns null.
        if (lower == upper && path[lower] == target) {
            this.pairBuffer[0] = lower;
            this.pairBuffer[1] = upper;
            return this.pairBuffer;
        }
        return null;
    }

    /**
     * Builds the eleven cell styles of the preset table style with the given index.
     */
    private TextStyle[] createPresetStyles(Workbook palette, int styleIndex) {
        // Each of the slots 0 to 10 holds one cell style or stays null. When the same object is
        // stored in several slots, a later change made through any one of them shows up in all of
        // them.
        TextStyle[] array = new TextStyle[11];
        // textStyle is the first style of every preset. Which slots it fills depends on the case.
        TextStyle textStyle = new TextStyle();
        // Indexes 0 to 9 select a preset. Any other value, negative ones included, falls through
        // to the default preset.
        switch (styleIndex) {
            // Preset 0 fills every slot except 7, which stays null. Slots 5 and 8 share one
            // object.
            case 0: {
                textStyle.setBold(true);
                textStyle.hasFlagTwo = true;
                textStyle.hasFlagFour = true;
                textStyle.flagTwoIndex = 0;
                textStyle.flagFourIndex = 0;
                textStyle.flagTwoRatio = 0.25f;
                textStyle.flagFourRatio = 0.25f;
                textStyle.flagTwoColor = com.android.a.a.g.c;
                textStyle.hasFontSize = true;
                textStyle.fontSize = 14.0f;
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                // The clone carries the flag-two border setup from array[0], so all four flag-two
                // fields are cleared here. Leaving any of them set would keep part of that border
                // on slot 3.
                textStyle2.hasFlagTwo = false;
                textStyle2.flagTwoIndex = -1;
                textStyle2.flagTwoRatio = 0.0f;
                textStyle2.flagTwoColor = null;
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[3] = textStyle2;
                // textStyle3 starts from textStyle2, so it keeps type 1 and the cleared flag-two
                // fields. Only the shared attribute is added.
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.setSharedAttr(palette, com.android.a.a.g.c);
                array[6] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.hasFontSize = true;
                textStyle4.fontSize = 14.0f;
                textStyle4.hasFlagTwo = true;
                textStyle4.hasFlagFour = true;
                textStyle4.flagTwoIndex = 0;
                textStyle4.flagFourIndex = 0;
                textStyle4.flagTwoRatio = 0.25f;
                textStyle4.flagFourRatio = 0.25f;
                // The chained assignment gives flag four and flag two the same color. The header
                // style in array[0] sets only flagTwoColor, so this is where the two styles differ
                // in border color.
                textStyle4.flagFourColor = textStyle4.flagTwoColor = com.android.a.a.g.c;
                array[1] = textStyle4;
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle5.hasType = true;
                textStyle5.type = 1;
                array[4] = textStyle5;
                TextStyle textStyle6 = (TextStyle) textStyle5.clone();
                // reset runs on the clone before bold and the shared attribute are set. Whatever
                // reset clears from the values copied from textStyle5, and through it from
                // textStyle4, therefore does not reach slot 2.
                textStyle6.resetAll();
                textStyle6.setBold(true);
                textStyle6.setSharedAttr(palette, com.android.a.a.g.e);
                array[2] = textStyle6;
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.setItalic(true);
                textStyle7.setBold(false);
                textStyle7.hasType = true;
                textStyle7.type = 1;
                array[8] = textStyle7;
                array[5] = textStyle7;
                TextStyle textStyle8 = new TextStyle();
                textStyle8.setSharedAttr(palette, com.android.a.a.g.c);
                array[9] = textStyle8;
                TextStyle textStyle9 = (TextStyle) textStyle8.clone();
                // Passing null replaces, on the clone only, the shared-attribute value copied from
                // textStyle8. Slot 9 keeps its own value.
                textStyle9.setSharedAttr(palette, null);
                textStyle9.hasFlagTwo = true;
                textStyle9.hasFlagFour = true;
                textStyle9.flagTwoIndex = 0;
                textStyle9.flagFourIndex = 0;
                textStyle9.flagTwoRatio = 0.25f;
                textStyle9.flagFourRatio = 0.25f;
                textStyle9.flagFourColor = textStyle9.flagTwoColor = com.android.a.a.g.c;
                array[10] = textStyle9;
                break;
            }
            // Preset 1 fills all 11 slots. Slots 3 and 6 share one object, and slots 4, 5 and 7
            // share another.
            case 1: {
                textStyle.setBold(true);
                textStyle.setSharedAttr(palette, ConstantPool.colorFromRgb(255, 255, 204));
                textStyle.hasFontSize = true;
                textStyle.fontSize = 14.0f;
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                array[1] = textStyle3;
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle4.hasType = true;
                textStyle4.type = 1;
                array[7] = textStyle4;
                array[5] = textStyle4;
                array[4] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setBold(true);
                textStyle5.hasFlagFour = true;
                textStyle5.flagFourIndex = 0;
                textStyle5.flagFourRatio = 0.25f;
                array[2] = textStyle5;
                TextStyle textStyle6 = (TextStyle) textStyle5.clone();
                textStyle6.hasType = true;
                textStyle6.type = 1;
                array[8] = textStyle6;
                TextStyle textStyle7 = new TextStyle();
                textStyle7.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle7;
                TextStyle textStyle8 = (TextStyle) textStyle7.clone();
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[9] = textStyle8;
                break;
            }
            // Preset 2 never assigns slot 7, so it stays null. Slots 0 and 3 share one object, as
            // do slots 2 and 8.
            case 2: {
                textStyle.setBold(true);
                textStyle.hasFlagFour = true;
                textStyle.hasFlagTwo = true;
                textStyle.flagFourIndex = 0;
                textStyle.flagTwoIndex = 0;
                textStyle.flagFourRatio = 0.25f;
                textStyle.flagTwoRatio = 0.25f;
                textStyle.flagTwoColor = textStyle.flagFourColor = com.android.a.a.g.c;
                array[1] = textStyle;
                TextStyle textStyle2 = new TextStyle();
                textStyle2.setBold(true);
                textStyle2.setSharedAttr(palette, com.android.a.a.g.c);
                array[4] = textStyle2;
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.hasFlagFour = true;
                textStyle3.flagFourIndex = 0;
                textStyle3.flagFourRatio = 0.25f;
                array[6] = textStyle3;
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                // textStyle4 inherits bold and the flag-four border from textStyle3. Its shared
                // attribute is replaced and a color is added, and the result fills both slot 0 and
                // slot 3.
                textStyle4.setSharedAttr(palette, ConstantPool.paletteLightLavender);
                textStyle4.hasColor = true;
                textStyle4.color = com.android.a.a.g.c;
                array[3] = textStyle4;
                array[0] = textStyle4;
                // array[1] is textStyle itself, so this clone copies the full two-sided border and
                // then drops only flagFourColor. The result has flagFourColor null while
                // hasFlagFour stays true.
                TextStyle textStyle5 = (TextStyle) array[1].clone();
                textStyle5.flagFourColor = null;
                array[8] = textStyle5;
                array[2] = textStyle5;
                // Slot 5 keeps the border fields of slots 2 and 8 but adds a shared attribute of
                // its own.
                TextStyle textStyle6 = (TextStyle) textStyle5.clone();
                textStyle6.setSharedAttr(palette, ConstantPool.paletteMaroonLight);
                array[5] = textStyle6;
                TextStyle textStyle7 = new TextStyle();
                textStyle7.setSharedAttr(palette, com.android.a.a.g.c);
                array[9] = textStyle7;
                TextStyle textStyle8 = new TextStyle();
                textStyle8.hasFlagFour = true;
                textStyle8.hasFlagTwo = true;
                textStyle8.flagFourIndex = 0;
                textStyle8.flagTwoIndex = 0;
                textStyle8.flagFourRatio = 0.25f;
                textStyle8.flagTwoRatio = 0.25f;
                textStyle8.flagTwoColor = textStyle8.flagFourColor = com.android.a.a.g.c;
                array[10] = textStyle8;
                break;
            }
            // Preset 3 fills all 11 slots. Slots 3 and 6 share one object, and slots 9 and 10
            // share another.
            case 3: {
                textStyle.setBold(true);
                textStyle.hasFontSize = true;
                textStyle.fontSize = 14.0f;
                textStyle.setSharedAttr(palette, ConstantPool.paletteAccent);
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                textStyle3.hasFlagTwo = true;
                textStyle3.hasFlagFour = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagFourIndex = 0;
                textStyle3.flagFourRatio = 2.25f;
                textStyle3.flagTwoRatio = 0.25f;
                textStyle3.flagTwoColor = com.android.a.a.g.c;
                textStyle3.flagFourColor = ConstantPool.paletteIndigoGrey;
                array[1] = textStyle3;
                // textStyle4 keeps textStyle3's borders, ratios and flag-two color, then takes a
                // different flag-four color. textStyle5 switches that color back to the one slot 1
                // uses while keeping type 1 and the shared attribute.
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle4.hasType = true;
                textStyle4.type = 1;
                textStyle4.flagFourColor = ConstantPool.paletteIndigo;
                array[4] = textStyle4;
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.flagFourColor = ConstantPool.paletteIndigoGrey;
                array[7] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.setBold(true);
                textStyle6.hasColor = true;
                textStyle6.color = ConstantPool.paletteIndigoGrey;
                array[5] = textStyle6;
                // textStyle7 starts with textStyle6's bold and color and then adds three borders.
                // Flag one and flag four share a color, while flag two uses another.
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.hasFlagTwo = true;
                textStyle7.hasFlagOne = true;
                textStyle7.hasFlagFour = true;
                textStyle7.flagTwoIndex = 0;
                textStyle7.flagOneIndex = 0;
                textStyle7.flagFourIndex = 0;
                textStyle7.flagFourRatio = 2.25f;
                textStyle7.flagFourColor = ConstantPool.paletteIndigoGrey;
                textStyle7.flagTwoRatio = 0.25f;
                textStyle7.flagOneRatio = 0.25f;
                textStyle7.flagOneColor = ConstantPool.paletteIndigoGrey;
                textStyle7.flagTwoColor = com.android.a.a.g.c;
                array[2] = textStyle7;
                TextStyle textStyle8 = (TextStyle) textStyle7.clone();
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[8] = textStyle8;
                TextStyle textStyle9 = new TextStyle();
                textStyle9.setBold(true);
                textStyle9.hasColor = true;
                textStyle9.color = ConstantPool.paletteIndigo;
                textStyle9.hasFlagFour = true;
                textStyle9.hasFlagTwo = true;
                textStyle9.flagFourIndex = 0;
                textStyle9.flagTwoIndex = 0;
                textStyle9.flagFourRatio = 0.25f;
                textStyle9.flagTwoRatio = 0.25f;
                textStyle9.flagTwoColor = textStyle9.flagFourColor = com.android.a.a.g.c;
                array[9] = textStyle9;
                array[10] = textStyle9;
                break;
            }
            // Preset 4 fills all 11 slots. Only slots 3 and 6 share an object.
            case 4: {
                textStyle.setSharedAttr(palette, ConstantPool.paletteMaroonLight);
                textStyle.setBold(true);
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                textStyle3.hasFlagOne = true;
                textStyle3.flagOneIndex = 0;
                textStyle3.flagOneRatio = 0.25f;
                array[1] = textStyle3;
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle4.hasType = true;
                textStyle4.type = 1;
                array[7] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setBold(true);
                textStyle5.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle5.hasFlagFour = true;
                textStyle5.flagFourIndex = 0;
                textStyle5.flagFourRatio = 0.25f;
                array[4] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.setBold(true);
                textStyle6.hasColor = true;
                textStyle6.color = com.android.a.a.g.g;
                array[5] = textStyle6;
                // textStyle7 keeps textStyle6's bold and color. Flag one uses index 1, while flags
                // two and four use index 0.
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.hasFlagTwo = true;
                textStyle7.hasFlagFour = true;
                textStyle7.hasFlagOne = true;
                textStyle7.flagOneIndex = 1;
                textStyle7.flagTwoIndex = 0;
                textStyle7.flagFourIndex = 0;
                textStyle7.flagTwoRatio = 0.25f;
                textStyle7.flagFourRatio = 0.25f;
                textStyle7.flagOneRatio = 0.25f;
                textStyle7.flagFourColor = textStyle7.flagTwoColor = com.android.a.a.g.c;
                textStyle7.flagOneColor = com.android.a.a.g.g;
                array[2] = textStyle7;
                TextStyle textStyle8 = (TextStyle) textStyle7.clone();
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[8] = textStyle8;
                TextStyle textStyle9 = new TextStyle();
                textStyle9.hasColor = true;
                textStyle9.color = ConstantPool.paletteLightLavender;
                textStyle9.hasFlagTwo = true;
                textStyle9.hasFlagFour = true;
                textStyle9.flagTwoIndex = 0;
                textStyle9.flagFourIndex = 0;
                textStyle9.flagTwoRatio = 0.25f;
                textStyle9.flagFourRatio = 0.25f;
                textStyle9.flagFourColor = textStyle9.flagTwoColor = com.android.a.a.g.c;
                array[10] = textStyle9;
                TextStyle textStyle10 = (TextStyle) textStyle9.clone();
                textStyle10.hasType = true;
                textStyle10.type = 1;
                array[9] = textStyle10;
                break;
            }
            // Preset 5 never assigns slot 8, so it stays null. Slots 3 and 6 share one object, and
            // slots 4 and 7 share another.
            case 5: {
                textStyle.setSharedAttr(palette, ConstantPool.paletteDarkBlue);
                textStyle.hasColor = true;
                textStyle.color = com.android.a.a.g.c;
                textStyle.setBold(true);
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                textStyle3.setSharedAttr(palette, com.android.a.a.g.g);
                textStyle3.hasColor = true;
                textStyle3.color = com.android.a.a.g.c;
                array[1] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.setBold(true);
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle4.hasFlagFour = true;
                textStyle4.flagFourIndex = 0;
                textStyle4.flagFourRatio = 0.25f;
                textStyle4.flagFourColor = ConstantPool.paletteBrown;
                array[7] = textStyle4;
                array[4] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setBold(true);
                textStyle5.hasColor = true;
                textStyle5.color = ConstantPool.paletteDarkBlue;
                array[2] = textStyle5;
                // textStyle6 inherits bold and color from textStyle5 and adds only a flag-four
                // border.
                TextStyle textStyle6 = (TextStyle) textStyle5.clone();
                textStyle6.hasFlagFour = true;
                textStyle6.flagFourIndex = 0;
                textStyle6.flagFourRatio = 2.25f;
                textStyle6.flagFourColor = ConstantPool.paletteIndigoGrey;
                array[5] = textStyle6;
                TextStyle textStyle7 = new TextStyle();
                textStyle7.hasColor = true;
                textStyle7.color = ConstantPool.paletteDarkBlue;
                textStyle7.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle7.hasFlagTwo = true;
                textStyle7.flagTwoIndex = 1;
                textStyle7.flagTwoRatio = 0.25f;
                textStyle7.flagTwoColor = ConstantPool.paletteDarkBlue;
                array[9] = textStyle7;
                // Slot 10 is built fresh rather than cloned from textStyle7. It repeats
                // textStyle7's color and shared attribute but has none of its flag-two settings.
                TextStyle textStyle8 = new TextStyle();
                textStyle8.hasColor = true;
                textStyle8.color = ConstantPool.paletteDarkBlue;
                textStyle8.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle8;
                break;
            }
            // In preset 6, one object fills slots 0, 3 and 6, another fills 1 and 7, and a third
            // fills 2 and 8. None of this preset's styles sets hasType.
            case 6: {
                textStyle.setSharedAttr(palette, com.android.a.a.g.k);
                textStyle.hasColor = true;
                textStyle.color = com.android.a.a.g.c;
                textStyle.setBold(true);
                textStyle.hasFontSize = true;
                textStyle.fontSize = 16.0f;
                array[6] = textStyle;
                array[3] = textStyle;
                array[0] = textStyle;
                TextStyle textStyle2 = new TextStyle();
                textStyle2.setSharedAttr(palette, ConstantPool.paletteMaroonLight);
                array[7] = textStyle2;
                array[1] = textStyle2;
                // textStyle3 keeps textStyle2's shared attribute and adds flag-two and flag-four
                // borders without setting any border color.
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.hasFlagTwo = true;
                textStyle3.hasFlagFour = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagFourIndex = 0;
                textStyle3.flagTwoRatio = 0.25f;
                textStyle3.flagFourRatio = 0.25f;
                array[4] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.setBold(true);
                textStyle4.hasFlagOne = true;
                textStyle4.flagOneIndex = 0;
                // flagOneRatio is 1.0f here, four times the 0.25f that most borders in this method
                // use.
                textStyle4.flagOneRatio = 1.0f;
                array[8] = textStyle4;
                array[2] = textStyle4;
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.hasFlagTwo = true;
                textStyle5.hasFlagFour = true;
                textStyle5.flagTwoIndex = 0;
                textStyle5.flagFourIndex = 0;
                textStyle5.flagTwoRatio = 0.25f;
                textStyle5.flagFourRatio = 0.25f;
                array[5] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.hasColor = true;
                textStyle6.color = ConstantPool.paletteLightLavender;
                textStyle6.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle6;
                // textStyle7 keeps textStyle6's color and shared attribute and adds a flag-two
                // border at index 1.
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.hasFlagTwo = true;
                textStyle7.flagTwoIndex = 1;
                textStyle7.flagTwoRatio = 0.25f;
                array[9] = textStyle7;
                break;
            }
            // Preset 7 fills all 11 slots. Slots 3 and 6 share one object, while slot 0 has its
            // own.
            case 7: {
                textStyle.setSharedAttr(palette, ConstantPool.paletteIndigo);
                textStyle.hasColor = true;
                textStyle.color = com.android.a.a.g.c;
                textStyle.setBold(true);
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                textStyle3.hasFlagTwo = true;
                textStyle3.hasFlagOne = true;
                textStyle3.hasFlagFour = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagOneIndex = 0;
                textStyle3.flagFourIndex = 0;
                textStyle3.flagTwoRatio = 0.25f;
                textStyle3.flagOneRatio = 0.25f;
                textStyle3.flagFourRatio = 0.25f;
                textStyle3.flagTwoColor = com.android.a.a.g.c;
                array[1] = textStyle3;
                // textStyle4 keeps all three borders of textStyle3, with a color set only for flag
                // two, and adds type 1 and the shared attribute.
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                textStyle4.hasType = true;
                textStyle4.type = 1;
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                array[7] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setBold(true);
                textStyle5.setSharedAttr(palette, com.android.a.a.g.c);
                array[4] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.setBold(true);
                textStyle6.hasColor = true;
                textStyle6.color = com.android.a.a.g.g;
                textStyle6.hasFlagTwo = true;
                textStyle6.hasFlagFour = true;
                textStyle6.hasFlagOne = true;
                // Flags one and four use index 1 while flag two uses index 0. Only flag two is
                // given a color.
                textStyle6.flagFourIndex = 1;
                textStyle6.flagOneIndex = 1;
                textStyle6.flagTwoIndex = 0;
                textStyle6.flagTwoRatio = 0.25f;
                textStyle6.flagFourRatio = 0.25f;
                textStyle6.flagOneRatio = 0.25f;
                textStyle6.flagTwoColor = com.android.a.a.g.c;
                array[2] = textStyle6;
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.hasType = true;
                textStyle7.type = 1;
                array[8] = textStyle7;
                TextStyle textStyle8 = new TextStyle();
                textStyle8.setBold(true);
                textStyle8.hasColor = true;
                textStyle8.color = com.android.a.a.g.g;
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[5] = textStyle8;
                TextStyle textStyle9 = new TextStyle();
                textStyle9.hasColor = true;
                textStyle9.color = com.android.a.a.g.g;
                textStyle9.hasFlagTwo = true;
                textStyle9.hasFlagOne = true;
                textStyle9.flagTwoIndex = 0;
                textStyle9.flagOneIndex = 0;
                textStyle9.flagTwoRatio = 0.25f;
                textStyle9.flagOneRatio = 0.25f;
                textStyle9.flagOneColor = textStyle9.flagTwoColor = com.android.a.a.g.c;
                array[10] = textStyle9;
                TextStyle textStyle10 = (TextStyle) textStyle9.clone();
                textStyle10.hasType = true;
                textStyle10.type = 1;
                array[9] = textStyle10;
                break;
            }
            // Preset 8 shares slots the same way as preset 6: one object for slots 0, 3 and 6, one
            // for 1 and 7, and one for 2 and 8.
            case 8: {
                textStyle.setSharedAttr(palette, com.android.a.a.g.g);
                textStyle.hasColor = true;
                textStyle.color = com.android.a.a.g.c;
                textStyle.setBold(true);
                textStyle.hasFontSize = true;
                textStyle.fontSize = 16.0f;
                array[6] = textStyle;
                array[3] = textStyle;
                array[0] = textStyle;
                TextStyle textStyle2 = new TextStyle();
                textStyle2.setBold(true);
                textStyle2.setSharedAttr(palette, ConstantPool.paletteMaroonLight);
                array[7] = textStyle2;
                array[1] = textStyle2;
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.hasFlagTwo = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagTwoRatio = 2.25f;
                array[4] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.hasFlagOne = true;
                textStyle4.hasFlagFour = true;
                textStyle4.flagOneIndex = 0;
                textStyle4.flagFourIndex = 0;
                textStyle4.flagOneRatio = 0.25f;
                textStyle4.flagFourRatio = 0.25f;
                array[8] = textStyle4;
                array[2] = textStyle4;
                // textStyle5 keeps textStyle4's flag-one and flag-four borders and adds a flag-two
                // border, a shared attribute and a color.
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.setSharedAttr(palette, com.android.a.a.g.k);
                textStyle5.hasColor = true;
                textStyle5.color = com.android.a.a.g.c;
                textStyle5.hasFlagTwo = true;
                textStyle5.flagTwoIndex = 0;
                textStyle5.flagTwoRatio = 2.25f;
                textStyle5.flagTwoColor = ConstantPool.paletteGrey150;
                array[5] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle6;
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.setItalic(true);
                array[9] = textStyle7;
                break;
            }
            // Preset 9 fills all 11 slots. Slots 5 and 8 share one object.
            case 9: {
                textStyle.setBold(true);
                textStyle.hasFontSize = true;
                textStyle.fontSize = 20.0f;
                textStyle.hasFlagTwo = true;
                textStyle.hasFlagFour = true;
                textStyle.flagTwoIndex = 0;
                textStyle.flagFourIndex = 0;
                textStyle.flagTwoRatio = 0.25f;
                textStyle.flagFourRatio = 0.25f;
                textStyle.flagFourColor = textStyle.flagTwoColor = com.android.a.a.g.c;
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                // textStyle3 already has hasFlagTwo, index 0 and ratio 0.25f from textStyle2, and
                // it also keeps type 1. Of these lines, only the color assignment changes
                // anything.
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.hasFlagTwo = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagTwoRatio = 0.25f;
                textStyle3.flagTwoColor = ConstantPool.paletteOliveDark;
                array[3] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.setBold(true);
                textStyle4.setSharedAttr(palette, ConstantPool.paletteOliveDark);
                textStyle4.hasColor = true;
                textStyle4.color = com.android.a.a.g.c;
                array[1] = textStyle4;
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.hasType = true;
                textStyle5.type = 1;
                array[4] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.hasFlagFour = true;
                // This flag-four border uses index 1, while the other borders in this preset use
                // index 0.
                textStyle6.flagFourIndex = 1;
                textStyle6.flagFourRatio = 0.25f;
                textStyle6.flagFourColor = ConstantPool.paletteOliveDark;
                array[7] = textStyle6;
                TextStyle textStyle7 = new TextStyle();
                textStyle7.setBold(true);
                textStyle7.hasFlagTwo = true;
                textStyle7.hasFlagFour = true;
                textStyle7.flagTwoIndex = 0;
                textStyle7.flagFourIndex = 0;
                textStyle7.flagFourRatio = 2.25f;
                textStyle7.flagTwoRatio = 0.25f;
                textStyle7.flagTwoColor = com.android.a.a.g.c;
                array[2] = textStyle7;
                TextStyle textStyle8 = (TextStyle) textStyle7.clone();
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[8] = textStyle8;
                array[5] = textStyle8;
                TextStyle textStyle9 = new TextStyle();
                textStyle9.hasColor = true;
                textStyle9.color = ConstantPool.paletteOliveDark;
                textStyle9.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle9;
                TextStyle textStyle10 = (TextStyle) textStyle9.clone();
                textStyle10.hasType = true;
                textStyle10.type = 1;
                array[9] = textStyle10;
                break;
            }
            // In the default preset, three objects fill slots 0 to 2, 3 to 5 and 6 to 8, and slots
            // 9 and 10 have their own. This is the only preset that sets the flag-three fields.
            default: {
                textStyle.hasFlagFour = true;
                textStyle.hasFlagOne = true;
                textStyle.flagFourIndex = 0;
                textStyle.flagOneIndex = 0;
                textStyle.flagFourRatio = 0.25f;
                textStyle.flagOneRatio = 0.25f;
                textStyle.setSharedAttr(palette, com.android.a.a.g.c);
                array[2] = textStyle;
                array[1] = textStyle;
                array[0] = textStyle;
                TextStyle textStyle2 = new TextStyle();
                textStyle2.hasFlagTwo = true;
                textStyle2.flagTwoIndex = 0;
                textStyle2.flagTwoRatio = 0.25f;
                textStyle2.setSharedAttr(palette, com.android.a.a.g.c);
                array[5] = textStyle2;
                array[4] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setSharedAttr(palette, com.android.a.a.g.c);
                array[8] = textStyle3;
                array[7] = textStyle3;
                array[6] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.hasFlagThree = true;
                textStyle4.hasFlagTwo = true;
                textStyle4.flagThreeIndex = 0;
                textStyle4.flagTwoIndex = 0;
                textStyle4.flagThreeRatio = 0.25f;
                textStyle4.flagTwoRatio = 0.25f;
                array[9] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle5;
                break;
            }
        }
        // Every call builds new TextStyle objects, so a caller's edits to one returned array never
        // reach the array from another call. Within one array, several slots can hold the same
        // object. Presets 0 and 2 leave slot 7 null and preset 5 leaves slot 8 null, so callers
        // must allow for null entries.
        return array;
    }

   private void drawBorders(SheetView sheetView, int pivotType) {
      int col = this.sourceRange.getStartColumn();
      int row = this.sourceRange.getStartRow();
      Vector<CellRange> mergeRanges = sheetView.getMergeCandidates();
      boolean bold = this.model.isBold();
      // A merge list is created only for bold models. Otherwise it can stay null, and the merge
      // step at the end is skipped.
      if (bold && mergeRanges == null) {
         mergeRanges = new Vector<>();
      }

      this.drawOuterBorder(sheetView, pivotType, row, col);
      int[] variance = this.computeCellBorders(sheetView, pivotType, row, col, bold, mergeRanges);
      this.buildBorderRanges(sheetView, pivotType, row, col, bold, mergeRanges);
      // val is the number of title rows: the pinned count for a multi-row header, otherwise 1, and
      // 0 when the model is hidden.
      int val = 1;
      if (this.headerStyle.isMultiRow()) {
         val = this.model.getPinnedCells().size();
      }

      if (!this.model.isVisible()) {
         val = 0;
      }

      this.drawSpanBorders(sheetView, pivotType, row, col, variance);
      // drawTitleBorders depends on hasBorder, so drawPivotBorder must run before it.
      boolean hasBorder = this.drawPivotBorder(sheetView, pivotType, row, col, val, bold, mergeRanges);
      // Moves up to the first of the val rows ending at row. For example, row 10 with val 3 gives
      // 8.
      int rowIndex = row - (val - 1);
      if (this.model.isVisible() && this.headerStyle.getPivotCell() != null) {
         this.drawTitleBorders(sheetView, pivotType, rowIndex, col, val, hasBorder, mergeRanges);
      } else {
         // Without a title, only a bottom line is drawn across summary row r1.
         TextStyle style = new TextStyle();
         style.hasFlagFour = true;
         style.flagFourIndex = 0;
         style.flagFourRatio = 0.25F;
         this.applyCellStyle(sheetView, this.sourceRange.getStartRow() + this.summaryRange.r1(), col, this.sourceRange.getStartRow() + this.summaryRange.r1(), col + this.summaryRange.c1(), style);
      }

      // Iterating from the end lets entries be removed without skipping the next one. The list is
      // stored back even if every entry was removed.
      if (mergeRanges != null && mergeRanges.size() > 0) {
         // single cells need no merge
         for (int i = mergeRanges.size() - 1; i >= 0; --i) {
            CellRange range = mergeRanges.get(i);
            if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
               mergeRanges.remove(i);
            }
         }

         sheetView.setMergeCandidates(mergeRanges);
      }
   }

   /**
    * rowSpan is the row count minus one, so 0 styles a single row starting at startRow. One
    * TextStyle is reused for every call in a case, so an attribute set for one column stays set
    * for the next unless it is cleared.
    */
   private void drawCellBorder(SheetView sheetView, int recordType, int startCol, int startRow, int endCol, int rowSpan) {
      TextStyle arraySheet = new TextStyle();
      arraySheet.setBold(true);
      int endRow = startRow + rowSpan;
      switch(recordType) {
      case 0:
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         arraySheet.hasFlagFour = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagFourRatio = 0.25F;
         // The end column is styled before the shared attribute and color are set, so it receives
         // neither.
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         arraySheet.hasColor = true;
         arraySheet.color = com.android.a.a.g.c;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.k);
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         break;
      case 1:
         arraySheet.setSharedAttr(sheetView.getWorkbook(), ConstantPool.colorFromRgb(255, 255, 204));
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         arraySheet.hasFlagFour = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagFourRatio = 2.25F;
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol, arraySheet);
         arraySheet.hasFlagThree = true;
         arraySheet.flagThreeIndex = 0;
         arraySheet.flagThreeRatio = 0.25F;
         this.drawRangeBorder(sheetView, startRow, endCol, arraySheet);
         // Flag two marks the start column. Flag three is cleared so the end column's edge does
         // not carry over to it.
         arraySheet.hasFlagTwo = true;
         arraySheet.flagTwoIndex = 0;
         arraySheet.flagTwoRatio = 0.25F;
         arraySheet.hasFlagThree = false;
         arraySheet.flagThreeIndex = -1;
         arraySheet.flagThreeRatio = 0.0F;
         this.drawRangeBorder(sheetView, startRow, startCol, arraySheet);
         break;
      case 2:
         this.applyStyle(sheetView.getWorkbook(), com.android.a.a.g.c, ConstantPool.paletteGrey51, arraySheet);
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         arraySheet.hasType = true;
         arraySheet.type = 1;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, endCol, arraySheet);
         break;
      case 3:
         this.applyStyle(sheetView.getWorkbook(), com.android.a.a.g.c, ConstantPool.paletteIndigoGrey, arraySheet);
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         arraySheet.hasType = true;
         arraySheet.type = 1;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, endCol - 1, arraySheet);
         break;
      case 4:
      case 8:
      case 9:
         arraySheet.hasColor = true;
         arraySheet.color = com.android.a.a.g.c;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.k);
         // Types 4, 8 and 9 share the same colors; 8 and 9 also set the font size.
         if (recordType == 8 || recordType == 9) {
            arraySheet.hasFontSize = true;
            arraySheet.fontSize = 14.0F;
         }

         this.applyCellStyle(sheetView, startRow, startCol, endRow, endCol, arraySheet);
         break;
      case 5:
         arraySheet.hasColor = true;
         arraySheet.color = ConstantPool.paletteDarkBlue;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         arraySheet.hasFlagFour = true;
         arraySheet.hasFlagOne = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagOneIndex = 0;
         arraySheet.flagFourRatio = 2.25F;
         arraySheet.flagOneRatio = 2.25F;
         arraySheet.flagOneColor = arraySheet.flagFourColor = com.android.a.a.g.g;
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         arraySheet.hasFlagThree = true;
         arraySheet.flagThreeIndex = 0;
         arraySheet.flagThreeRatio = 2.25F;
         arraySheet.flagThreeColor = com.android.a.a.g.g;
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         // Clearing flag three, including its color, keeps the end column's edge off the start
         // column.
         arraySheet.hasFlagThree = false;
         arraySheet.flagThreeIndex = -1;
         arraySheet.flagThreeRatio = 0.0F;
         arraySheet.flagThreeColor = null;
         arraySheet.hasFlagTwo = true;
         arraySheet.flagTwoIndex = 0;
         arraySheet.flagTwoRatio = 2.25F;
         arraySheet.flagTwoColor = com.android.a.a.g.g;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         break;
      case 6:
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 16.0F;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         arraySheet.hasFlagFour = true;
         arraySheet.hasFlagOne = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagOneIndex = 0;
         arraySheet.flagFourRatio = 2.25F;
         arraySheet.flagOneRatio = 2.25F;
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         arraySheet.hasFlagThree = true;
         arraySheet.flagThreeIndex = 0;
         arraySheet.flagThreeRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         arraySheet.hasFlagThree = false;
         arraySheet.flagThreeIndex = -1;
         arraySheet.flagThreeRatio = 0.0F;
         arraySheet.hasFlagTwo = true;
         arraySheet.flagTwoIndex = 0;
         arraySheet.flagTwoRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         break;
      case 7:
         arraySheet.hasFlagFour = true;
         arraySheet.hasFlagOne = true;
         // Unlike the other types, flag one uses index 1 here.
         arraySheet.flagOneIndex = 1;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagFourRatio = 0.25F;
         arraySheet.flagOneRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         break;
      default:
         arraySheet.hasFlagFour = true;
         arraySheet.hasFlagOne = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagOneIndex = 0;
         arraySheet.flagFourRatio = 0.25F;
         arraySheet.flagOneRatio = 0.25F;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         arraySheet.hasFlagTwo = true;
         arraySheet.flagTwoIndex = 0;
         arraySheet.flagTwoRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         arraySheet.hasFlagThree = true;
         arraySheet.flagThreeIndex = 0;
         arraySheet.flagThreeRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
      }

   }

   /**
    * dim gives the end row and column as offsets from the start of range. Returns true when any
    * other provider on the sheet overlaps that block or any two-cell span listed in indexArray.
    * Null arguments or no providers give false.
    */
   private boolean hasOverlap(SheetView sheetView, CellRange range, CellRange dim, int[][] indexArray) {
      if (sheetView != null && range != null && dim != null) {
         int startRow = range.getStartRow();
         int startCol = range.getStartColumn();
         int endRow = dim.getEndRow() + startRow;
         int endCol = dim.getEndColumn() + startCol;
         // owner is looked up once and then kept.
         if (this.owner == null) {
            this.owner = (DrawingState)this.context3.getWorkbook().getFunction(14);
         }

         SheetDataProvider[] providers = this.owner.getProviders(sheetView);
         if (providers == null) {
            return false;
         } else {
            int count = providers.length;

            while (count-- > 0) {
               SheetDataProvider sheetCell = providers[count];
               // This instance is skipped so it never counts as overlapping itself.
               if (sheetCell != null && sheetCell != this) {
                  if (PivotCellUtils.overlapsPivot(sheetCell, startRow, startCol, endRow, endCol)) {
                     return true;
                  }

                  if (indexArray != null) {
                     int indexLen = indexArray.length;
                     while (indexLen-- > 0) {
                        // Each index row holds a row offset at [1] and a column offset at [2]. The
                        // checked span covers that column and the next.
                        if (PivotCellUtils.overlapsPivot(sheetCell, indexArray[indexLen][1] + startRow, indexArray[indexLen][2] + startCol, indexArray[indexLen][1] + startRow, indexArray[indexLen][2] + startCol + 1)) {
                           return true;
                        }
                     }
                  }
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   private void drawRangeBorders(SheetView sheetView, int bdsIdx) {
      int startCol = this.sourceRange.getStartColumn();
      int startRow = this.sourceRange.getStartRow();
      int endCol = startCol + this.summaryRange.getEndColumn();
      Workbook book = sheetView.getWorkbook();
      // Totals take one row unless the header is multi-row, in which case each pinned cell takes a
      // row.
      int pinnedCount = 1;
      if (this.headerStyle.isMultiRow()) {
         pinnedCount = this.model.getPinnedCells().size();
      }

      int lastRow = startRow + this.summaryRange.getEndRow();
      // Totals are drawn only for a visible model that has flag 27 set or has pinned cells.
      boolean hasTotals = (this.model.isFlag27() || this.model.getPinnedCells().size() != 0) && this.model.isVisible();
      if (hasTotals && pinnedCount > 0) {
         // The totals band is styled first. It is then excluded from the body by lowering lastRow
         // by pinnedCount.
         this.drawCellBorder(sheetView, bdsIdx, startCol, lastRow, endCol, pinnedCount - 1);
         lastRow -= pinnedCount;
      }

      int headRows = this.headRange.getRowCount();
      // Header rows start at startRow. The body follows them and ends at lastRow.
      this.drawStyledCell(sheetView, bdsIdx, startCol, startRow, endCol, headRows - 1);
      this.drawPivotBorders(book, sheetView, startRow + headRows, lastRow, startCol, endCol, bdsIdx);
      // Without totals, summary row r1 gets only a bottom line.
      if (!hasTotals || pinnedCount == 0) {
         TextStyle bottomStyle = new TextStyle();
         bottomStyle.hasFlagFour = true;
         bottomStyle.flagFourIndex = 0;
         bottomStyle.flagFourRatio = 0.25F;
         this.applyCellStyle(sheetView, this.sourceRange.getStartRow() + this.summaryRange.r1(), startCol, this.sourceRange.getStartRow() + this.summaryRange.r1(), startCol + this.summaryRange.c1(), bottomStyle);
      }

   }

   /**
    * Adds the merge candidates to the sheet's merged cells. Nothing changes when there are none.
    */
   private void sortCells(SheetView sheetView) {
      Vector<CellRange> candidates = sheetView.getMergeCandidates();
      if (candidates != null && candidates.size() != 0) {
         Vector<CellRange> merged = sheetView.getMergedRanges();
         SheetLayoutUtil.mergeOverlappingRanges(candidates, merged);
         sheetView.setMergedCells(merged);
      }
   }

   private void updateBorders(SheetView sheetView) {
      int type = this.model.getType();
      // Types 0 to 9 use the range styles and force the model visible. Types 10 to 19 and -1 use
      // the pivot borders, and so do values below -1 or above 20, but only for bold models. Type
      // 20 matches neither branch and draws nothing.
      if (type >= 0 && type < 10) {
         this.model.visible = true;
         this.drawRangeBorders(sheetView, type);
      } else if (type > 9 && type < 20 || type == -1 || (type < -1 || type > 20) && this.model.isBold()) {
         this.drawBorders(sheetView, type);
      }

   }

   private Object getCellValue() {
      // A lastIndex below 0 means no field is set, and the result is null.
      if (this.lastIndex >= 0) {
         ValueWrapper wrapper = this.dataSource.getField(this.lastIndex, false);
         if (wrapper == null) {
            return null;
         }

         Object value = CellFormulaEvaluator.calculateValue(wrapper, this.context3, this.rowIndex, this.colIndex, this);
         if (value != null && value != "") {
            return value;
         }
      }

      return null;
   }

   /**
    * Builds one row per attachment, bottom item and front cell, in that order. Entries that are
    * not a PivotField keep their slot with a null row, so positions stay aligned.
    */
   private String[][] getNameTable() {
      Vector<FilterBase> attachments = this.model.getAttachments();
      Vector<FilterBase> bottomItems = this.model.getBottomItems();
      Vector<PivotField> frontCells = this.model.getFrontCells();
      String[][] names = new String[attachments.size() + bottomItems.size() + frontCells.size()][];
      int slot = 0;
      int index = 0;

      while(index < attachments.size()) {
         Object entry = attachments.get(index);
         if (entry instanceof PivotField) {
            PivotField field = (PivotField)entry;
            PivotItem[] items = field.getItems();
            int key = field.getKey();
            String[] itemNames = new String[items.length];

            for(int i = 0; i < items.length; ++i) {
               // Hidden items leave null at their index, so itemNames keeps the same length and
               // order as items.
               if (!items[i].isHidden()) {
                  itemNames[i] = (String)this.model.getValue(key, items[i].getItemId());
               }
            }

            names[slot] = itemNames;
         }

         ++slot;
         ++index;
      }

      index = 0;

      while(index < bottomItems.size()) {
         Object entry = bottomItems.get(index);
         if (entry instanceof PivotField) {
            PivotField field = (PivotField)entry;
            PivotItem[] items = field.getItems();
            int key = field.getKey();
            String[] itemNames = new String[items.length];

            for(int i = 0; i < items.length; ++i) {
               if (!items[i].isHidden()) {
                  itemNames[i] = (String)this.model.getValue(key, items[i].getItemId());
               }
            }

            names[slot] = itemNames;
         }

         ++slot;
         ++index;
      }

      index = 0;

      while(index < frontCells.size()) {
         PivotField field = frontCells.get(index);
         int selected = field.getSelectedIndex();
         // A front cell with no selection leaves a null row. Otherwise the row holds only the
         // selected item's name.
         if (selected >= 0) {
            names[slot] = new String[]{(String)this.model.getValue(field.getKey(), field.getItems()[selected].getItemId())};
         }

         ++slot;
         ++index;
      }

      return names;
   }

   /**
    * Positions pack two ints into one long, the high part in the upper 32 bits and the low part in
    * the lower 32. For example, high 3 and low 5 give 0x0000000300000005. The result packs the
    * next high part above the end index.
    */
   public long nextPosition(int group, int step, long position) {
      int[] buffer = this.pairBuffer;
      int savedFirst = buffer[0];
      int savedSecond = buffer[1];
      int low;
      int high;
      // -1 means: start from the buffered pair
      if (position == -1L) {
         high = buffer[0];
         low = buffer[1];
      } else {
         high = (int) (position >>> 32);
         low = (int) position;
      }

      // A step of -1 returns the incoming pair repacked, without any search. The buffer has not
      // been touched at this point, so no restore is needed.
      if (step == -1) {
         // Masking the low part stops a negative value from sign-extending over the high 32 bits.
         return (long) high << 32 | low & 0xffffffffL;
      }

      // A negative low part is used as the end itself and skips the extent search.
      int end = low >= 0 ? this.compactValues(this.valueGrid, group, high, low, step) + high - 1 : low;
      int[] next = this.findRunBounds(this.valueGrid, high, end, step, group);
      int nextHigh;
      if (next == null) {
         // With no further match, the next position starts just after the end.
         nextHigh = end + 1;
      } else {
         nextHigh = next[0];
         end = next[1];
      }

      // restore the buffer as it was on entry
      this.pairBuffer[0] = savedFirst;
      this.pairBuffer[1] = savedSecond;
      return end & 0xffffffffL | (long) nextHigh << 32;
   }

   /**
    * Returns the field key in the upper 32 bits and the item id in the lower 32, or -1 when
    * nothing matches. A field found by name with no matching item yields its key with all lower
    * bits set.
    */
   public long lookupItem(int fieldKey, String fieldName, String itemName) {
      String name = fieldName;
      int matchedKey;
      if (name != null && name.length() > 0) {
         PivotField[] fields = this.model.getFields();
         int index = fields.length;
         while (true) {
            // Fields are scanned from last to first, so the highest index with an equal name wins.
            if (index-- <= 0) {
               matchedKey = -1;
               break;
            }

            if (name.equals(fields[index].getName())) {
               matchedKey = fields[index].getKey();
               break;
            }
         }

         if (matchedKey == -1) {
            // without an item name the first name is searched as an item
            if (itemName != null) {
               return -1L;
            }
         } else {
            name = itemName;
         }
      } else {
         name = itemName;
         matchedKey = -1;
      }

      if (name != null && name.length() > 0) {
         boolean searchBottom = true;
         // quoted names are compared without their quotes
         if (name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'') {
            name = name.substring(1, name.length() - 1);
         }

         if (matchedKey != -1) {
            fieldKey = matchedKey;
         }

         // The chosen field is searched before the attachment fields.
         PivotField field = this.model.getField(fieldKey);
         if (field != null) {
            PivotItem[] items = field.getItems();
            int index = items.length;
            while (index-- > 0) {
               if (name.equals(this.model.getValue(fieldKey, items[index].getItemId()))) {
                  return items[index].getItemId() | (long) fieldKey << 32;
               }
            }
         }

         Vector<FilterBase> fieldList = this.model.getAttachments();
         int size = fieldList.size();
         while (--size >= 0) {
            FilterBase entry = fieldList.get(size);
            if (!(entry instanceof PivotField)) {
               continue;
            }

            PivotField candidate = (PivotField) entry;
            // Excluded fields are skipped, and their items are never matched.
            if (candidate.isPlaceholder()) {
               continue;
            }

            PivotItem[] items = candidate.getItems();
            int key = candidate.getKey();
            int index = items.length;
            while (--index >= 0) {
               if (name.equals(this.model.getValue(key, items[index].getItemId()))) {
                  return (long) key << 32 | items[index].getItemId();
               }
            }

            // after the attachments the bottom items are searched
            if (size == 0 && searchBottom) {
               fieldList = this.model.getBottomItems();
               size = fieldList.size();
               searchBottom = false;
            }
         }
      }

      // matchedKey is taken from a field only when the first name equalled a field name.
      if (matchedKey > -1) {
         return (long) matchedKey << 32 | 0xffffffffL;
      }

      return -1L;
   }

   @Override
   public CellRange getSource() {
      // The source is reduced to its start cell in place. The returned range is the field itself,
      // so changes made by the caller affect this instance.
      if (this.sourceRange == null) {
         this.sourceRange = new CellRange(0, 0, 0, 0);
      } else {
         if (this.sourceRange.getStartRow() != this.sourceRange.getEndRow()) {
            this.sourceRange.setEndRow(this.sourceRange.getStartRow());
         }

         if (this.sourceRange.getStartColumn() != this.sourceRange.getEndColumn()) {
            this.sourceRange.setEndColumn(this.sourceRange.getStartColumn());
         }
      }

      return this.sourceRange;
   }

   public Edit createEdit(SheetView sheetView, int row, int col, CellRange range1, CellRange range2, int[][] indexes) {
      return this.createEditWithOptions(sheetView, row, col, range1, range2, indexes, false);
   }

   /**
    * All edits go into one compound edit so the change undoes as a unit. With deferRecalc true,
    * neither recalculation runs and the caller must recalculate the affected cells.
    */
   public Edit createEditWithOptions(SheetView sheet, int minRow, int minCol, CellRange range1, CellRange range2, int[][] resultData, boolean deferRecalc) {
      CompoundEdit edit = new CompoundEdit();
      Workbook book = sheet.getWorkbook();
      edit.addEdit(RangeEditChecker.createEdit(book, 4));
      if(range1 != null) {
         // The end row and column of range1 are extents added to minRow and minCol, not absolute
         // positions.
         int rowExt = range1.getEndRow();
         int colExt = range1.getEndColumn();
         int endRow = minRow + rowExt;
         int endCol = minCol + colExt;
         edit.addEdit(RangeMerger.mergeCellsWithFlags(sheet, minRow, minCol, endRow, endCol, false));
         edit.addEdit(new RangeFormatUndo(sheet, minRow, minCol, endRow, endCol));
         SheetRangeHelper.applyRangeCells(book, sheet, minRow, minCol, endRow, endCol);

         for(int row = endRow; row >= minRow; --row) {
            for(int col = endCol; col >= minCol; --col) {
               resetCell(sheet, row, col);
            }
         }

         Edit syncEdit = sheet.createRectEdit(minRow, minCol, endRow, endCol, 4);
         edit.addEdit(syncEdit);
      }

      // range2 is read only here. It must be non-null whenever resultData has rows, and so must
      // range1, since its end bounds the recalculation below.
      if(resultData != null && resultData.length > 0) {
         int startRow = range2.getStartRow();
         int startCol = range2.getStartColumn();
         int endRow = range2.getEndRow();
         int endCol = range2.getEndColumn();
         Edit formatEdit = new RangeFormatUndo(sheet, startRow + minRow, startCol + minCol, endRow + minRow, endCol + minCol);
         edit.addEdit(formatEdit);
         edit.end();

         // Each result row gives a row offset at [1] and a column offset at [2]. That cell and the
         // one to its right are merged into a two-cell span.
         for(int dataRow = 0; dataRow < resultData.length; ++dataRow) {
            int cellCol = resultData[dataRow][2] + minCol;
            int cellRow = resultData[dataRow][1] + minRow;
            SheetRangeHelper.applyRangeCells(book, sheet, cellRow, cellCol, cellRow, cellCol + 1);
            edit.addEdit(RangeMerger.mergeCellsWithFlags(sheet, cellRow, cellCol, cellRow, cellCol + 1, false));
            resetCell(sheet, cellRow, cellCol);
            resetCell(sheet, cellRow, cellCol + 1);
         }

         // Recalculation runs from the first result cell to the end of range1.
         int firstRow = resultData[0][1] + minRow;
         int lastRow = range1.getEndRow() + minRow;
         int firstCol = resultData[0][2] + minCol;
         int lastCol = range1.getEndColumn() + minCol;
         if(!deferRecalc) {
            FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, firstRow, firstCol, lastRow, lastCol);
         }
      }

      if(range1 != null) {
         int rowExt = range1.getEndRow();
         int colExt = range1.getEndColumn();
         if(!deferRecalc) {
            FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, minRow, minCol, minRow + rowExt, minCol + colExt);
         }
      }

      edit.end();
      return edit;
   }

   public BorderCalc copyWithCell(SheetView sheetView, PivotCache cache) {
      RowModel newRow = this.model.copyRow();
      newRow.setSpec(cache);
      BorderCalc newActor = new BorderCalc(newRow, sheetView, false);
      newActor.arrayInfo = this.getColView().withDefinition(newRow);
      newActor.headerStyle = this.getRowView().withDefinition(newRow);
      newActor.bodyRange2 = new CellRange(this.bodyRange2);
      newActor.bodyRange = new CellRange(this.bodyRange);
      newActor.headRange = new CellRange(this.headRange);
      newActor.summaryRange = new CellRange(this.summaryRange);
      newActor.sourceRange = new CellRange(this.sourceRange);
      int[][] indexes = this.cachedIndexes;
      if (indexes != null) {
         // clone copies only the outer array; the row arrays stay shared with this instance.
         newActor.cachedIndexes = (int[][]) indexes.clone();
      }

      newActor.dataSource.swapSource(newActor);
      return newActor;
   }

  public Object getObjectAt(int iRow, int iCol, int index) {
    return resolveObjectAt(iRow, iCol, index, false);
  }

  public Object resolveObjectAt(int iRow, int iCol, int index, boolean multi) {
    if (iRow == this.bodyRange.getStartRow()) {
      if (iCol >= this.model.getAttachments().size()) {
        return null;
      }
      return this.model.getAttachments().get(iCol);
    }
    Object v = this.headerStyle.findCellValue(iRow - this.bodyRange.getStartRow() - 1, iCol, index, multi);
    if ((index & 0x8) != 0) {
      if (v instanceof PivotCell) {
        return (PivotCell) v;
      }
      return null;
    }
    if (v instanceof PivotCell) {
      PivotCell pc = (PivotCell) v;
      if (pc.getFieldIndex() == -1) {
        return this.model.getCellList();
      }
      PivotItem[] items = this.model.getCellById(pc.getFieldIndex()).getItems();
      int itemId = pc.getItemIndex();
      for (int i = items.length; --i >= 0; ) {
        if (items[i].getItemId() == itemId) {
          return items[i];
        }
      }
      return null;
    }
    return v;
  }

  @Override
  public Object fetchValue(int row, int column, boolean loSrc) {
    return getCellObject(row, column, loSrc ? 3 : 7);
  }

  public Object getObjectAtMode(int iRow, int iCol, boolean src, boolean multi) {
    return resolveObjectAt(iRow, iCol, src ? 3 : 7, multi);
  }

  public Object getObjectByPosition(long l) {
    return evaluatePosition(l, ((PivotField) this.model.getPinnedCells().get(this.activeIndex2)).getKey());
  }

  // The position packs the row into the high 32 bits and the column into the low 32 bits.
  public Object evaluatePosition(long pos, int base) {
    savedValues.removeAllElements();
    return collectValues(this.valueGrid, (int) (pos >>> 32L), (int) (pos & -1L), base, 0, true, savedValues);
  }

  @Override
  public Object lookupValue(String s) {
    if (this.model.getCellList().size() == 0) {
      return FormulaCommonError.getError(13);
    }
    if (this.style == null) {
      this.style = new IntArrayList();
    } else {
      this.style.clear();
    }
    if (this.lineStyle == null) {
      this.lineStyle = new IntArrayList();
    } else {
      this.lineStyle.clear();
    }
    if (this.columnStyle == null) {
      this.columnStyle = new IntArrayList();
    } else {
      this.columnStyle.clear();
    }
    if (this.areaRefs == null) {
      this.areaRefs = new IntArrayList();
    } else {
      this.areaRefs.clear();
    }
    String[][] allNames = getNameTable();
    int pos = 0;
    while (pos < s.length()) {
      int next = matchPrefixInList(s, pos, this.style);
      if (this.style.size() > 1) {
        return FormulaCommonError.getError(13);
      }
      if (next <= pos) {
        next = matchTwoIndexed(s, allNames, findElementByName(s, next, this.lineStyle), this.columnStyle, this.areaRefs);
        if (next < 0 || next == pos) {
          return FormulaCommonError.getError(9);
        }
      }
      pos = next;
    }
    if (this.style.size() == 0 && this.columnStyle.size() == 0) {
      return FormulaCommonError.getError(13);
    }
    resolveCellFormats(this.columnStyle, this.areaRefs);
    return evaluateWithArrays(this.style.size() != 0 ? this.style.at(0) : 0, this.columnStyle, this.areaRefs);
  }

  @Override
  public Object fetchValues(Vector<?> vector) {
    int si;
    if (vector.size() < 2 || (vector.size() & 1) != 0) {
      return FormulaCommonError.getError(13);
    }
    String boName = (String) vector.get(0);
    ItemTable table = this.model.getCellList();
    int tableCount = table.size();
    for (si = tableCount; si-- > 0; ) {
      if (!table.getName(si).equals(boName))
        continue;
      break;
    }
    if (si == -1) {
      for (int i = 0; i < tableCount; ++i) {
        if (!table.getItem(i).getLabelText().equals(boName))
          continue;
        si = i;
        break;
      }
    }
    if (si == -1) {
      return FormulaCommonError.getError(13);
    }
    IntArrayList fieldIds = new IntArrayList();
    IntArrayList itemIds = new IntArrayList();
    Vector<Object> objs = new Vector<Object>();
    Vector<PivotField> topCells = this.model.getFrontCells();
    objs.addAll(topCells);
    objs.addAll(this.model.getAttachments());
    objs.addAll(this.model.getBottomItems());
    int count = objs.size();
    if (count == 0) {
      return evaluateWithArrays(si, (IntArrayList) null, (IntArrayList) null);
    }
    for (int i = 2; i < vector.size(); i += 2) {
      String fieldName = (String) vector.get(i);
      if (fieldName == null || fieldName.length() == 0) {
        return FormulaCommonError.getError(13);
      }
      Object value = vector.get(i + 1);
      if (value == null || value.equals("")) {
        return FormulaCommonError.getError(13);
      }
      String valStr = value.toString();
      FilterBase obj = null;
      for (int f = count; f-- > 0; ) {
        FilterBase candidate = (FilterBase) objs.get(f);
        if (candidate.getLabelText().equals(fieldName)) { // field caption: PivotField label, ItemTable display name
          obj = candidate;
          break;
        }
      }
      if (obj == null) {
        return FormulaCommonError.getError(13);
      }
      if (obj instanceof PivotField) {
        PivotField pivotField = (PivotField) obj;
        PivotItem[] pis = pivotField.getItems();
        int fieldIndex = pivotField.getKey();
        boolean flag = false;
        int m = pis.length;
        while (m-- > 0) {
          if (!valuesEqual(value, this.model.getValueOrText(fieldIndex, pis[m].getItemId(), false)) && !valStr.equals(this.model.getValue(fieldIndex, pis[m].getItemId()))) continue;
          if (pis[m].isHidden()) {
            return FormulaCommonError.getError(13);
          }
          if (topCells.indexOf(obj) >= 0 && pivotField.getSelectedIndex() != m) {
            return FormulaCommonError.getError(13);
          }
          flag = true;
          itemIds.add(pis[m].getItemId());
          break;
        }
        if (!flag) {
          return FormulaCommonError.getError(13);
        }
        fieldIds.add(fieldIndex);
        continue;
      }
      ItemTable bo = (ItemTable) obj;
      if (bo.getName(si).equals(valStr) || bo.getItem(si).getLabelText().equals(valStr)) continue;
      return FormulaCommonError.getError(13);
    }
    return evaluateWithArrays(si, fieldIds, itemIds);
  }

  @Override
  public void register(SheetView sheet) {
    if (this.activeIndex == 0) {
      return;
    }
    this.model.releaseCells(sheet);
    this.activeIndex = 0;
  }

  @Override
  public void registerAt(SheetView sheet, int area) {
    Object[] rowData = sheet.getRowData(this.activeIndex);
    if (rowData != null && rowData.length >= 7 && rowData[6] instanceof Integer) {
      sheet.setRowValue(((Integer) rowData[6]).intValue(), 13, area);
    }
  }

  public void setFormula(RowModel model) {
    if (model.getSpec() == this.model.getSpec()) {
      boolean intervalNew = model.isSupported();
      boolean intervalOld = this.model.isSupported();
      int newInterval = model.getRowHeight();
      int oldInterval = this.model.getRowHeight();
      if (intervalNew) {
        if (!intervalOld || oldInterval != newInterval) {
          if (this.context == null) {
            this.context = new AutoSaveThread(this);
          } else {
            this.context.setInterval(newInterval);
          }
          this.context.start();
        }
      } else if (intervalOld) {
        if (this.context != null) {
          this.context.stop();
        }
      }
    }
    this.model = model;
    this.dataSource = model.getSpec();
  }

  public void setFunctionGroup(BorderSpec borderSpec) {
    this.owner = borderSpec;
  }

  public void applyEdits(boolean ignoreHistory) {
    applyToGroup(ignoreHistory, false);
  }

  public void applyToGroup(boolean ignoreHistory, boolean history) {
    RowModel previous = null;
    CompoundEdit undo;
    if (!ignoreHistory) {
      undo = new CompoundEdit();
      previous = this.model.copyWithFormat(this.context3.getWorkbook());
    } else {
      undo = null;
    }
    Workbook wb = this.context3.getWorkbook();
    PivotCache pc = this.model.getSpec();
    pc.getSourceRef();
    if (!pc.refresh(wb)) {
      return;
    }
    emo.ss.embed.SheetView activeTable = MainApp.getInstance().getActiveTable();
    if (this.owner == null) {
      this.owner = (BorderSpec) this.context3.getWorkbook().getFunction(14);
    }
    SheetDataProvider[] entries = this.owner.getEntries();
    for (int i = entries.length; i-- > 0; ) {
      SheetDataProvider provider = entries[i];
      BorderCalc border = (BorderCalc) provider;
      if (border.getModel().getSpec().rowId != pc.rowId) continue;
      CellRange range = this.model.getDoorObject();
      if (range != null) {
        DefaultSettings.applyLibraryNames(this.context3, range.getStartRow(), range.getEndRow(), range.getStartColumn(), range.getEndColumn(), this.model);
      }
      if (ignoreHistory) {
        if (history) {
          border.apply(null, null, null, true, true);
        } else {
          border.refreshAll();
        }
      } else {
        undo.addEdit(new ObjectCommand(provider, previous));
        border.refreshAll();
        border.context2.setView(activeTable);
      }
      AutoSaveThread thread = border.context;
      if (thread != null) {
        thread.resume();
      }
    }
    if (!ignoreHistory) {
      undo.end();
      EditUndoHelper.recordEdit(undo, wb, "");
    }
    SheetViewManager.refreshForGrid(this.model);
  }

  public boolean clampRange(CellRange range, int startRow, int startCol, int maxRow, int maxCol) {
    if (range == null) {
      return true;
    }
    boolean flag = false;
    if (range.getEndRow() + startRow > maxRow) {
      range.setEndRow(maxRow - startRow);
      flag = true;
    }
    if (range.getStartRow() > range.getEndRow()) {
      range.setStartRow(range.getEndRow());
    }
    if (range.getEndColumn() + startCol > maxCol) {
      range.setEndColumn(maxCol - startCol);
      flag = true;
    }
    if (range.getStartColumn() > range.getEndColumn()) {
      range.setStartColumn(range.getEndColumn());
    }
    return !flag;
  }

  public boolean tryApply(RowModel newModel, SheetView sheet) {
    return tryApplyInRange(newModel, sheet, null);
  }

  public boolean tryApplyInRange(RowModel newModel, SheetView sheet, CellRange range) {
    return this.drawPivotRange(newModel, sheet, range, false);
  }

  public boolean applyFormulaToSheet(RowModel newModel, SheetView sheet, CellRange selectionRange, boolean keyGranular) {
    if (this.dataSource == null || sheet == null) {
      return false;
    }
    if (!keyGranular && this.checkTargetBlocked(this.context3, this.sourceRange, this.summaryRange, this.cachedIndexes)) {
      return false;
    }
    Vector<PivotField> cells = newModel.getFrontCells();
    Vector<FilterBase> attachments = newModel.getAttachments();
    Vector<FilterBase> bottomItems = newModel.getBottomItems();
    Vector<PivotField> pinnedCells = newModel.getPinnedCells();
    if (!newModel.isFlag20()) {
      for (PivotField field : newModel.getCells()) {
        if (field.getFilters() == null || field.getFilters().length != 2) continue;
        field.removeFilter((FilterRule) null);
      }
    }
    PivotCache cache = newModel.getSpec();
    int[][] indexMap = DefaultSettings.filterRows(newModel, null,
        this.filterHiddenItems(newModel, bottomItems,
            this.filterHiddenItems(newModel, attachments,
                this.removeHiddenItems(newModel, cells, cache.getMapping()), false), false));
    int[][] rowsLayout = (int[][]) CellTextUtil.deepClone((Object) indexMap);
    PivotLayout layout1 = new PivotLayout(attachments, pinnedCells, newModel, cache, indexMap, true);
    PivotLayout layoutTwo = new PivotLayout(bottomItems, pinnedCells, newModel, cache, rowsLayout, false);
    this.propagateHidden(indexMap, layout1.getIndexMap(), layoutTwo.getIndexMap());
    CellRange screenPosition = new CellRange();
    CellRange rangeOne = new CellRange();
    CellRange rangeTwo = new CellRange();
    CellRange rangeThree = new CellRange();
    if (selectionRange == null) {
      if (this.sourceRange == null) {
        selectionRange = new CellRange(0, 0, 0, 0);
      } else {
        selectionRange = new CellRange(this.sourceRange);
      }
    }
    if (newModel.isFlag27() && attachments.size() > 0 || pinnedCells.size() > 0) {
      int size = bottomItems.size();
      int pivotCellStartRow = attachments.size() > 0 ? size : size + 1;
      if (!newModel.visible && bottomItems.size() == 0 && pinnedCells.size() <= 1) {
        pivotCellStartRow = Math.max(1, pivotCellStartRow);
      } else if (newModel.visible && size == 1 && bottomItems.get(0) instanceof ItemTable) {
        pivotCellStartRow = attachments.size() == 0 ? 1 : 0;
      }
      screenPosition.setStartRow(pivotCellStartRow);
      int n;
      if (attachments.size() > 0) {
        n = layout1.getCursor();
        if ((attachments.size() != 1 || attachments.get(0) instanceof PivotField) && newModel.isVisible()) {
          if (layout1.isGrouped()) {
            n += pinnedCells.size();
          } else {
            n++;
          }
        }
      } else if (layout1.isGrouped()) {
        n = pinnedCells.size();
      } else {
        n = 0;
      }
      screenPosition.setEndRow(pivotCellStartRow + n);
      screenPosition.setStartColumn(0);
      screenPosition.setEndColumn(layout1.getColumnCount() > 0 ? layout1.getColumnCount() - 1 : 0);
    } else {
      screenPosition.setStartColumn(0);
      screenPosition.setEndColumn(layout1.getColumnCount() > 0 ? layout1.getColumnCount() - 1 : 0);
      screenPosition.setStartRow(bottomItems.size() > 1 ? bottomItems.size() + 1 : 1);
      screenPosition.setEndRow(13);
    }
    int pivotCellEndColumn;
    if (newModel.isFlag27() && bottomItems.size() > 0 || pinnedCells.size() > 0) {
      rangeOne.setStartRow(0);
      int size = bottomItems.size();
      rangeOne.setEndRow(!newModel.visible && bottomItems.size() == 0 && pinnedCells.size() <= 1
          ? Math.max(attachments.size() > 0 ? 1 : 0, size)
          : newModel.visible && size == 1 && bottomItems.get(0) instanceof ItemTable ? 0 : size);
      int pivotCellStartColumn = layout1.getColumnCount() > 0 ? layout1.getColumnCount() : 1;
      rangeOne.setStartColumn(pivotCellStartColumn);
      int n;
      if (bottomItems.size() > 0) {
        n = layoutTwo.getCursor();
        if (!newModel.isBordered() && bottomItems.size() > 1 || !newModel.isBordered()) {
          if (bottomItems.size() == 1 && layoutTwo.isGrouped() && newModel.visible) {
            n += pinnedCells.size();
          }
        } else if (!layoutTwo.isGrouped()) {
          n++;
        } else if (bottomItems.size() > 1 || n == 0) {
          n += pinnedCells.size();
        }
        if (n < bottomItems.size()) {
          n = bottomItems.size();
        }
      } else if (layoutTwo.isGrouped()) {
        n = pinnedCells.size();
      } else {
        n = 0;
      }
      pivotCellEndColumn = pivotCellStartColumn + (n > 0 ? n - 1 : n);
    } else {
      rangeOne.setStartRow(0);
      rangeOne.setEndRow(bottomItems.size() > 0 ? bottomItems.size() : 0);
      pivotCellEndColumn = layout1.getColumnCount() > 0 ? layout1.getColumnCount() : 1;
      rangeOne.setStartColumn(pivotCellEndColumn);
      pivotCellEndColumn += 5;
    }
    rangeOne.setEndColumn(pivotCellEndColumn);
    rangeTwo.setStartRow(rangeOne.getEndRow() + 1);
    rangeTwo.setEndRow(screenPosition.getEndRow());
    rangeTwo.setStartColumn(screenPosition.getEndColumn() + 1);
    rangeTwo.setEndColumn(rangeOne.getEndColumn());
    rangeThree.setStartColumn(0);
    rangeThree.setEndRow(-2);
    int cellCount = cells.size();
    if (cellCount != 0) {
      int columnCount = newModel.getWidth();
      if (columnCount == 0) {
        columnCount = cellCount;
      }
      if (newModel.isLocked()) {
        if (cellCount > columnCount) {
          int quotient = cellCount / columnCount;
          rangeThree.setEndColumn((cellCount % columnCount != 0 ? quotient + 1 : quotient) * 3 - 2);
          rangeThree.setStartRow(-(columnCount + 1));
        } else {
          rangeThree.setStartRow(-(cellCount + 1));
          rangeThree.setEndColumn(1);
        }
      } else if (cellCount > columnCount) {
        int quotient = cellCount / columnCount;
        int rowCount = cellCount % columnCount != 0 ? quotient + 1 : quotient;
        rangeThree.setEndColumn(columnCount * 3 - 2);
        rangeThree.setStartRow(-(rowCount + 1));
      } else {
        rangeThree.setStartRow(-1);
        rangeThree.setEndColumn(cellCount * 3 - 2);
      }
      if (rangeThree.getStartRow() + selectionRange.getStartRow() < 0) {
        selectionRange.setStartRow(-rangeThree.getStartRow());
      }
    } else {
      rangeThree.setStartRow(-2);
      if (this.sourceRange == null) {
        selectionRange.setStartRow(2);
      }
    }
    if (rangeThree.getEndColumn() < rangeTwo.getEndColumn()) {
      rangeThree.setEndColumn(rangeTwo.getEndColumn());
    }
    int rowOffset = selectionRange.getStartRow();
    int colOffset = selectionRange.getStartColumn();
    // Every range is clamped to the sheet bounds, so each call must run.
    boolean clipped = !this.clampRange(screenPosition, rowOffset, colOffset, 0xFFFFF, 0x3FFF);
    clipped = !this.clampRange(rangeOne, rowOffset, colOffset, 0xFFFFF, 0x3FFF) || clipped;
    clipped = !this.clampRange(rangeTwo, rowOffset, colOffset, 0xFFFFF, 0x3FFF) || clipped;
    clipped = !this.clampRange(rangeThree, rowOffset, colOffset, 0xFFFFF, 0x3FFF) || clipped;
    if (!keyGranular && clipped && MessageDialog.showOnUiThread("") != 0) {
      return false;
    }
    int[][] overlaps = this.layoutPageFields(cells, newModel, selectionRange);
    if (!keyGranular && this.checkTargetBlocked(sheet, selectionRange, rangeTwo, overlaps)) {
      return false;
    }
    if (!keyGranular && this.hasFormulaResult(sheet, selectionRange, rangeTwo, rangeThree)) {
      MessageDialog.showOnUiThread("");
      return false;
    }
    if (!keyGranular && this.hasOverlap(sheet, selectionRange, rangeTwo, overlaps)) {
      MessageDialog.showOnUiThread("");
      return false;
    }
    if (!keyGranular && this.hasOccupiedCells(sheet, selectionRange, rangeTwo, overlaps) && MessageDialog.showOnUiThread("") != 0) {
      return false;
    }
    this.context3 = sheet;
    this.valueGrid = indexMap;
    this.sourceRange = selectionRange;
    this.bodyRange = screenPosition;
    this.headRange = rangeOne;
    this.summaryRange = rangeTwo;
    this.bodyRange2 = rangeThree;
    this.headerStyle = layout1;
    this.arrayInfo = layoutTwo;
    this.model = newModel;
    this.dataSource = newModel.getSpec();
    this.cachedIndexes = overlaps;
    return true;
  }

	private ScanState scanState;

	public boolean apply(final RowModel m, SheetView sheet, CellRange range, boolean toRow, boolean isReady) {

		if (sheet == null) {
			sheet = this.context3;
		}
		int oldRIndex = sourceRange == null ? 0 : sourceRange.getStartRow();
		int oldCIndex = sourceRange == null ? 0 : sourceRange.getStartColumn();
		Workbook book = sheet.getWorkbook();
		boolean flag = book.getResetFlag();
		book.resetFlag(false);
		try {
			// 要保存的变量
			CellRange oldSummaryRange = summaryRange;
			CellRange oldBodyRange2 = bodyRange2;
			int[][] oldIndexes = cachedIndexes;
			RowModel oldModel = model;
			SheetView currentSheet = context3;
			SheetView oldSheet = currentSheet;
			CompoundEdit compound = null;
			if (!toRow) {
				compound = new CompoundEdit();
				compound.addEdit(new ObjectCommand(this, oldModel, (emo.ss1.SheetView) currentSheet, oldRIndex, oldCIndex));
			}
			if (!applyFormulaToSheet(m == null ? oldModel : m, sheet, range, m == null)) {
				return false;
			}

			if (m != null) {
				// 如果不是固定类型的透视表，且之前是固定类型的，则需要将打印的列标签重置
				if (!m.isEditable() && oldModel.isEditable()) {
					NamedRangeManager.setPrintTitles(sheet.getWorkbook(), sheet, new String[] { "", "" });
				}
			}
			int offrIdx = cachedIndexes == null ? 0 : cachedIndexes[0][1];
			int offcIdx = cachedIndexes == null ? 0 : cachedIndexes[0][2];
			int rIdx = sourceRange.getStartRow();
			int cIdx = sourceRange.getStartColumn();

			if (range == null) {
				range = sourceRange;
			}
			if (!toRow) {
				compound.addEdit(createEdit(sheet, range.getStartRow(), range.getStartColumn(), this.summaryRange,
						this.bodyRange2, this.cachedIndexes));
				compound.addEdit(new ObjectListUndo(sheet));
				compound.addEdit(createEdit(oldSheet, oldRIndex, oldCIndex, oldSummaryRange, oldBodyRange2, oldIndexes));
			} else {
				createEditWithOptions(sheet, range.getStartRow(), range.getStartColumn(), this.summaryRange, bodyRange2,
						cachedIndexes, isReady);
				createEditWithOptions(oldSheet, oldRIndex, oldCIndex, oldSummaryRange, oldBodyRange2, oldIndexes, isReady);
			}

			if (sheet.getWorkbook() != oldSheet.getWorkbook()) {
				dataSource = dataSource.deepCopy(oldSheet.getWorkbook());
				m.setSpec(dataSource);
				this.activeIndex = 0;
			} else if (sheet != oldSheet) {
				// choice: register releases the pivot's cells from the sheet it leaves (as attachSheet)
				this.register(oldSheet);
				this.activeIndex = 0;
			}
			if (this.owner == null)
				this.owner = (BorderSpec) sheet.getWorkbook().getFunction(0xE);
			this.owner.register(this);
			if (SheetViewManager.getView() != null) {
				SheetViewManager.show(this, MainApp.getInstance().getActiveTable(), true);
			}

			renderRange(sheet, valueGrid);

			updateBorders(sheet);

			if (!isReady) {
				FormulaRecalc.recalcSheetRange(book, sheet, offrIdx + rIdx, offcIdx + cIdx,
						this.summaryRange.getEndRow() + rIdx, this.summaryRange.getEndColumn() + cIdx);
			}
			if (model.isClipped()) {
				applyBorders(sheet, compound);
			}
			if (sheet == book.getSheet()
					&& !PivotCellUtils.containsPivotCell(this, sheet.getActiveRow(), sheet.getActiveColumn())) {
				Vector<CellRange> rangeVector = new Vector<CellRange>();
				rangeVector.add(new CellRange(rIdx, cIdx, rIdx, cIdx));
				sheet.selectRanges(rangeVector, rIdx, cIdx, true);
			}
			if (oldSheet == sheet && m != oldModel) {
				if (model.getCellList() != null) {
					oldModel.releaseCells(oldSheet);
				} else {
					oldModel.releaseCells(oldSheet);
				}
			}
			if (dataSource.getSettings() == null ? false : dataSource.getSettings().isEnabled()) {
				int seconds = dataSource.getSettings().getInterval();
				if (context == null) {
					context = new AutoSaveThread(this);
					context.setInterval(seconds);
					context.start();
				} else {
					context.setInterval(seconds);
				}
			} else {
				if (context != null) {
					context.cancel();
					context.interrupt();
					context = null;
				}
			}
			if (!book.isRecovering() && !toRow) {
				StringBuffer buf = new StringBuffer();
				buf.append((char) range.getStartRow()).append((char) range.getStartColumn())
						.append((char) (this.activeIndex >>> 16)).append((char) this.activeIndex);
				Vector<Object> vector = new Vector<Object>();
				vector.add(Integer.valueOf(sheet.getSheetIndex()));
				compound.end();
				EditUndoHelper.recordEdit(compound, book, "");
			}
			emo.ss.embed.SheetView tableView = MainApp.getInstance().getActiveTable();
			if (tableView != null)
				context2.rebuild(tableView);
		} finally {
			book.resetFlag(flag);
		}
		return true;
	}

	@Override
	public Object[] readRows(ValueWrapper context) {
		int[][] oldInt = valueGrid;
		int oldStart = pairBuffer[0];
		int oldEnd = pairBuffer[1];
		int n = oldInt[0].length;
		Object[] rets = new Object[n];
		for (int i = 0; i < n; i++) {
			pairBuffer[0] = i;
			pairBuffer[1] = i;
			rets[i] = CellFormulaEvaluator.calculateValue(context, context3, 0, 0, this);
		}
		valueGrid = oldInt;
		pairBuffer[0] = oldStart;
		pairBuffer[1] = oldEnd;
		return rets;
	}

	@Override
	public SheetView getTarget() {
		return this.context3;
	}

	@Override
	public SheetDataProvider withTarget(final SheetView sheet) {
		final RowModel copyModel = model.copyWithStyle(this.context3, sheet);
		BorderCalc copy = new BorderCalc(copyModel, sheet);
		copy.sourceRange = (CellRange) this.sourceRange.clone();
		int[][] cachedIndexes = this.cachedIndexes;
		if (cachedIndexes != null) {
			copy.cachedIndexes = (int[][]) cachedIndexes.clone();
		}
		int[][] grid = this.valueGrid;
		if (grid != null) {
			copy.valueGrid = (int[][]) grid.clone();
		}
		if (this.headerStyle != null) {
			copy.headerStyle = new PivotLayout(copyModel.getRowFields(), copyModel.getDataFields(), copyModel,
					copyModel.getCache(), copy.valueGrid, true);
		}

		if (this.arrayInfo != null) {
			copy.arrayInfo = new PivotLayout(copyModel.getColumnFields(), copyModel.getDataFields(), copyModel,
					copyModel.getCache(), copy.valueGrid, false);
		}
		CellRange oRange = this.bodyRange;
		if (oRange != null) {
			copy.bodyRange = (CellRange) oRange.clone();
		}
		CellRange pRange = this.headRange;
		if (pRange != null) {
			copy.headRange = (CellRange) pRange.clone();
		}
		CellRange qRange = this.bodyRange2;
		if (qRange != null) {
			copy.bodyRange2 = (CellRange) qRange.clone();
		}
		CellRange sRange = this.summaryRange;
		if (sRange != null) {
			copy.summaryRange = (CellRange) sRange.clone();
		}
		copy.context2 = new DragHandleController(copy);
		copy.context3 = sheet;
		copy.dirty = this.dirty;
		copy.dataSource = copyModel.getCache();
		if (context != null) {
			copy.context = new AutoSaveThread(copy);
			copy.context.start();
		}
		return copy;
	}

	public Object getCellObject(int r, int c, int vi) {

		if (r == headRange.getStartRow()) {
			int colIdx = c - this.headRange.getStartColumn();
			Vector vecCol = model.getColumnFields();
			if ((vecCol.size() == 0 && !headerStyle.hasDataItems()) || arrayInfo.hasDataItems() && vecCol.size() == 1) {
				if (model.visible) {
					vecCol = model.getDataFields();
				}
			}
			if (colIdx >= vecCol.size()) {
				return null;
			} else {
				return vecCol.get(colIdx);
			}
		}

		int rowIdx = r - this.headRange.getStartRow() - 1;
		int colIdx = c - this.headRange.getStartColumn();
		Object colValue = arrayInfo.getCellValue(rowIdx, colIdx, vi);
		if ((vi & 8) != 0) {
			if (colValue instanceof PivotCell)
				return (PivotCell) colValue;
			return null;
		} else {
			if (colValue instanceof PivotCell) {
				PivotCell cell = (PivotCell) colValue;
				PivotField field = model.getField(cell.getFieldIndex());
				if (field != null && !field.isDataField()) {
					PivotItem[] items = field.getItems();
					int groupId = cell.getItemIndex();
					for (int i = items.length; --i >= 0;) {
						if (items[i].getItemId() == groupId)
							return items[i];
					}
				}
				return null;
			} else {
				return colValue;
			}
		}
	}

	@Override
	public Object fetchRaw(int col, int row, boolean format) {
		return getObjectAtMode(col, row, format, false);
	}

	// Only quote sheet names if it's necessary.
	public String quoteIfNeeded(String arg) {
		if (!CellTextUtil.isValidSheetName(arg) || arg.indexOf(' ') > -1) {
			arg = "'" + arg + '\'';
		} else {
			try {
				double value = NumberParser2.parseDouble(arg);
				if (!Double.isNaN(value)) {
					arg = "'" + arg + '\'';
				}
			} catch (Exception e) {
			}
		}

		// parentheses need to be quoted too.
		if (arg.charAt(0) != '\'' && (arg.indexOf('(') >= 0 || arg.indexOf(')') >= 0)) {
			arg = "'" + arg + '\'';
		}
		return arg;
	}

	@Override
	public CellRange getHead() {
		return bodyRange;
	}

	@Override
	public Edit fetchRange(int column, int row, boolean command) {
		ObjectCommand edit = null;
		if (command) {
			edit = new ObjectCommand(this, column, row);
		}
		if (model.getPageFields().size() > 0 && bodyRange2 != null
				&& sourceRange.getStartRow() + bodyRange2.getStartRow() + column < 0) {
			column = -(sourceRange.getStartRow() + bodyRange2.getStartRow());
		}

		// 重置数据源范围
		sourceRange.setStartColumn(sourceRange.getStartColumn() + row);
		sourceRange.setEndColumn(sourceRange.getEndColumn() + row);
		sourceRange.setStartRow(sourceRange.getStartRow() + column);
		sourceRange.setEndRow(sourceRange.getEndRow() + column);
		return edit;
	}

	public BorderCalc cloneFor(SheetView sheet) {
		final RowModel copyModel = model.copyRow();
		BorderCalc pivotTable = new BorderCalc(copyModel, sheet, false);

		pivotTable.arrayInfo = getColView().withDefinition(copyModel);
		pivotTable.headerStyle = getRowView().withDefinition(copyModel);
		pivotTable.bodyRange2 = new CellRange(bodyRange2);
		pivotTable.bodyRange = new CellRange(bodyRange);
		pivotTable.headRange = new CellRange(headRange);
		pivotTable.summaryRange = new CellRange(summaryRange);
		if (this.cachedIndexes != null)
			pivotTable.cachedIndexes = (int[][]) this.cachedIndexes.clone();
		pivotTable.sourceRange = new CellRange(sourceRange);
		pivotTable.dataSource.addItem(pivotTable); // choice: the pivot table registers with its cache (addItem), as findItem reads it
		return pivotTable;
	}

	public int store(SheetView sheet) {
		if (sheet != this.context3) {
			this.activeIndex = 0;
		}
		if (this.activeIndex != 0 && sheet.getStoredObject(this.activeIndex, 0) instanceof Integer) {
			sheet.setStoredObject(this.activeIndex, 0, this.activeIndex, 1);
			sheet.setStoredObject(this.activeIndex, 1, this.bodyRange, 1);
			sheet.setStoredObject(this.activeIndex, 2, this.headRange, 1);
			sheet.setStoredObject(this.activeIndex, 3, this.bodyRange2, 1);
			sheet.setStoredObject(this.activeIndex, 4, this.summaryRange, 1);
			sheet.setStoredObject(this.activeIndex, 5, this.sourceRange, 1);
			sheet.setStoredValue(this.activeIndex, 6, model.save(sheet, false));
		} else {
			if (sheet.getWorkbook() != this.context3.getWorkbook()) {
				dataSource = dataSource.deepCopy(sheet.getWorkbook());
				this.model.setSpec(dataSource);
			}
			Object[] first = new Object[] { 0, this.bodyRange, this.headRange, this.bodyRange2, this.summaryRange,
					this.sourceRange, model.save(sheet, true) };

			this.activeIndex = sheet.addStoredObject(first);
			sheet.setStoredObject(this.activeIndex, 0, this.activeIndex, 1);
			dataSource.addItem(this); // choice: the pivot table registers with its cache (addItem), as findItem reads it
		}
		return this.activeIndex;
	}

	@Override
	public CellRange getTail() {
		return this.headRange;
	}

	@Override
	public void dispose() {
		synchronized (this) {
			this.disposed = true;
		}
		if (context3 == null) {
			return;
		}

		Workbook book = this.context3.getWorkbook();
		if (book == null) {
			return;
		}
		SheetViewManager.refresh();
		model.dispose(this.context3);
		this.dataSource.removeItem(this, book);
		this.context3.removeStoredObject(this.activeIndex);
		this.activeIndex = 0;
		this.cachedIndexes = null;
		this.model = null;
		this.headerStyle = null;
		this.bodyRange = null;
		this.headRange = null;
		this.bodyRange2 = null;
		this.sourceRange = null;
		this.summaryRange = null;
		this.context2 = null;
		this.context3 = null;
		this.valueGrid = null;
		this.dataSource = null;
		context = null;
	}

	@Override
	public CellRange getCurrent() {
		if (bodyRange2 == null) {
			bodyRange2 = new CellRange();
			fillEmptyRange(bodyRange2);
		}
		return bodyRange2;
	}

	@Override
	public CellRange getNext() {
		return this.summaryRange;
	}

	@Override
	public void reload() {
		applyEdits(false);
	}

	@Override
	public Vector<FilterBase> getSections() {
		return model.getRowFields();
	}

	@Override
	public Vector<FilterBase> getLayers() {
		return model.getColumnFields();
	}

	@Override
	public int[][] getMatrix() {
		return cachedIndexes;
	}

	@Override
	public int getSize() {
		return activeIndex;
	}

	@Override
	public PivotModel getFirstKey() {
		return getRowView();
	}

	@Override
	public PivotModel getLastKey() {
		return getColView();
	}

	public boolean refreshAll() {
		return drawPivotRange(null, null, null, true);
	}

	void clearRange() {
		boolean needRefreshPageBreak = false;
		Vector<FilterBase> vec = model.getRowFields();
		for (int i = vec.size(); --i >= 0;) {
			FilterBase field = vec.get(i);
			if (field instanceof PivotField) {
				if (((PivotField) field).isInsertPageBreak()) {
					int startRowIdx = sourceRange.getStartRow() + summaryRange.getStartRow();
					int endRowIdx = sourceRange.getStartRow() + summaryRange.getEndRow();
					SheetView sheet = this.context3;
					Vector vector = sheet.getPageBreaks();
					int n1;
					if (vector != null) {
						for (n1 = vector.size(); --n1 >= 0;) {
							int pagebreak = ((Integer) vector.get(n1)).intValue();
							if (pagebreak < startRowIdx || pagebreak > endRowIdx) {
							} else {
								vector.remove(n1);
							}
						}
						sheet.setPageBreaks(vector);
					}
					needRefreshPageBreak = true;
					break;
				}
			}
		}
		headerStyle.markGroupBreaks(this.context3, this.bodyRange.getStartRow() + this.sourceRange.getStartRow(),
				this.summaryRange.getEndRow() + this.sourceRange.getStartRow());
		if (needRefreshPageBreak) {
			this.context3.setPageBreaks(this.context3.getPageBreaks());
			this.context3.setPageBreaksChanged(true);
		} else {
			PageBreakHelper.forSheet(this.context3).reset();
		}
	}

	public Vector<PivotField> getFirstRanges() {
		return model.getPageFields();
	}

	public Vector<PivotField> getLastRanges() {
		return model.getDataFields();
	}

	public DragHandleController getRefresher() {
		return this.context2;
	}

	public RowModel getModel() {
		return model;
	}

	public PivotLayout getRowView() {
		return this.headerStyle;
	}

	public PivotLayout getColView() {
		return this.arrayInfo;
	}

	public PivotCache getModelState() {
		return dataSource;
	}

	public Vector<CellRange> getRanges() {
		Vector<CellRange> ranges = new Vector<CellRange>();
		int rIndex = sourceRange.getStartRow();
		int cIndex = sourceRange.getStartColumn();
		CellRange rangeA = new CellRange(rIndex, cIndex, rIndex + summaryRange.getEndRow(),
				cIndex + summaryRange.getEndColumn());
		ranges.add(rangeA);
		int n = model.getPageFields().size();
		if (n > 0) {
			// page field area above the table, separated by one blank row
			CellRange r = new CellRange(rIndex - n - 1, cIndex, rIndex - 2, cIndex + 1);
			ranges.add(r);
		}
		return ranges;
	}

	public BorderSpec getListener() {
		return this.owner;
	}

}
