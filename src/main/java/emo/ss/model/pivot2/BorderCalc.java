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

public class BorderCalc implements Disposable, SheetDataProvider {

	public static Vector<Object> sharedObjects = new Vector<>();
	public static Vector<Object> savedValues = new Vector<>();
	private int rowIndex;
	private int colIndex;
	private FloatView context;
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
	private BookmarkState headerStyle;
	private BookmarkState arrayInfo;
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
	DrawingState owner;
	private LayoutSettings context2;
	private PivotCache dataSource;
	private RowModel model;
	private SheetView context3;
	private CellRange sourceRange;

	public BorderCalc(SheetView sheet, int row, DrawingState owner) {
		this.loadElement(sheet, row);
		this.owner = owner;
	}

	public BorderCalc(RowModel model, SheetView sheet) {
		this(model, sheet, false);
	}

	public BorderCalc(RowModel model, SheetView sheet, boolean skipRegister) {
		this.context2 = new LayoutSettings(this);
		this.dataSource = model.getCache();
		this.model = model;
		this.context3 = sheet;
		instanceCount++;
		this.sourceRange = new CellRange(2, 0, 2, 0);
		// Registers with the book's DrawingState, creating one if absent, and refreshes the active
		// table; skipRegister avoids both.
		if (!skipRegister) {
			if ((this.owner = (DrawingState) sheet.getBook().getFunction(14)) == null) {
				this.owner = new DrawingState(sheet.getBook());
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
		ItemTable st = this.model.getItemTable();
		int index = pos;
		int size;
		int i;
		// Display names are tried before item names, and each hit moves the position so that later
		// words match after it.
		for (size = 0; size < st.size(); ++size) {
			i = this.matchWordAt(text, st.getDisplayName(size), index);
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
		int percentType = this.model.getItemTable().getShowAs(this.activeIndex2);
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
				Object rowItem = this.fetchObject(baseRow + this.summaryRange.getStartRow(), 0, false);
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
			int[][] s1 = this.filterIndexes(this.model, salt1, m, false);
			s1 = this.filterIndexes(this.model, b, s1, false);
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
				if (this.model.isShowEmptyText()) {
					result = this.model.getEmptyText();
					if (result != null && !result.equals("")) {
						return result;
					}
				}
				// An empty result shows the empty text only when it is set and non-empty;
				// otherwise it becomes 0.
				result = 0L;
			} else if (result instanceof FormulaCommonError && this.model.isShowErrorText()) {
				result = this.model.getErrorText();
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
		int srcType = ((PivotField) this.model.getFields().get(this.activeIndex2)).getSourceIndex();
		// rank -1 takes the override, or else the field's own function; an explicit rank survives
		// an override only when it equals it, otherwise it becomes -2.
		if (rank == -1) {
			if ((rank = this.overrideIndex) == -1) {
				rank = this.model.getItemTable().getFunction(this.activeIndex2);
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
			ValueWrapper e = this.dataSource.getFormula(this.lastIndex, false);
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
			srcIndex = this.dataSource.isMapped(srcIndex) ? this.dataSource
					.getMappedIndex(srcIndex) : srcIndex;
			Object e;
			if (field.isFormula()) {
				ValueWrapper formula = this.dataSource.getFormula(field.getFormulaIndex(), true);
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
								.getValue(srcIndex, w);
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
			BookmarkState keys, int leaves, int colCount) {
		Vector<Object> result = new Vector<>();
		int count = this.model.getItemTable().size();
		int i = this.activeIndex2;
		for (int groupSlot = 0; groupSlot < count; ++groupSlot) {
			this.activeIndex2 = groupSlot;
			sharedObjects.removeAllElements();
			int srcType = ((PivotField) this.model.getFields()
					.get(this.activeIndex2)).getSourceIndex();
			int aggregator = this.overrideIndex == -1 ? this.model.getItemTable()
					.getFunction(this.activeIndex2) : this.overrideIndex;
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
						.getFormulaOrder();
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
			if (this.model.isShowEmptyText()) {
				value = this.model.getEmptyText();
			} else {
				value = Long.valueOf(0L);
			}
		} else if (value instanceof FormulaCommonError
				&& this.model.isShowErrorText()) {
			value = this.model.getErrorText();
		}
		// An empty string is never written, so when the empty text is "" the cell keeps its old
		// content.
		if (value != null && !((value instanceof String) && ((String) value).length() == 0)) {
			int formatIndex = this.model.getItemTable().getFormatIndex(this.activeIndex2);
			if (formatIndex > 0) {
				// The existing style is copied so that setting a number format keeps the cell's
				// other attributes.
				TextStyle cellStyle = new TextStyle();
				cellStyle.copyFrom(this.context3.getCellStyle(row, col));
				cellStyle.hasNumberFormat = true;
				cellStyle.numberFormatIndex = formatIndex;
				cellStyle.numberFormatCode = this.model.getItemTable().getFormatCode(this.activeIndex2);
				this.context3.setCellStyle(row, col, cellStyle, 0);
			}
			this.context3.setCellValue(row, col, value);
		}
	}

	private void computeBlock(
			int mode, BookmarkState keys, boolean withHeader, int leaves, int colCount, int length, int depth) {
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
			int mode, BookmarkState keys, boolean withHeader, int leaves, int colCount, int length, Vector buffer) {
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

}
