/*
 * Evaluates criteria-filtered aggregates over a sheet range whose first row holds column headers,
 * plus a pivot lookup, and pushes each result onto the FormulaEvaluator engine. evaluate sends
 * code 642 to evaluateFunction and every other code to evaluateThreeArg. evaluateThreeArg
 * validates the database, field and criteria tokens and caches the database headers as text. It
 * then turns the criteria block into a grid of CriteriaValue through buildCriteriaGrid,
 * makeCriteria and parseCriteria, and lets accumulate scan the data rows. accumulate resets and
 * fills the shared fields sum, validCount, countValue, errorCode and offset2, and the switch in
 * evaluateThreeArg reads them right after, so they only ever hold the latest call's results.
 */
package emo.ss.formula;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CharCodes;
import emo.commonkit.format.NumberFormatter2;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.ss.formula.core.TextFormulaEvaluator;
import emo.ss.formula.token.DepthRef;
import emo.ss.formula.token.ObjectToken;
import emo.ss.formula.token.RangeRef;
import emo.ss.formula.token.Token;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.sheet.WorkBook;
import emo.ss1.attr.CellValueCalc;
import emo.sheet.data.Formula;
import emo.style.FormulaToken;
import emo.style.IntArrayList;

import java.util.ArrayList;
import java.util.Vector;
import emo.ss.formula.calc.FormulaEvaluator;

public class AggregateEvaluator {
	/**
	 * Number of matching rows counted for codes 631 and 632.
	 */
	private int countValue;
	private FormulaCalculator sheetHelper;
	/**
	 * Scratch criterion: parseCriteria and makeCriteria fill it and hand out clones, while
	 * accumulate points it at each grid entry in turn.
	 */
	private CriteriaValue criteria;
	/**
	 * Engine that receives every pushed result and supplies the current sheet.
	 */
	private FormulaEvaluator context;
	/**
	 * Row and column of each matching cell for code 633, stored flat as row then column; the list
	 * comes from sheetHelper and is cleared by each accumulate call.
	 */
	private IntArrayList offset2;
	/**
	 * -1 means no error; otherwise it holds the error type of the first error cell met in the
	 * field column.
	 */
	private short errorCode;
	/**
	 * Running sum and count of numeric field values, used only by code 630 (sum divided by count)
	 * and code 639 (sum).
	 */
	private double sum;
	private int validCount;

	AggregateEvaluator() {
		this.countValue = 0;
		this.errorCode = (short) -1;
		this.sum = 0.0D;
		this.validCount = 0;
		this.criteria = new CriteriaValue();
		this.offset2 = this.sheetHelper.getObjectList();
	}

	/**
	 * Takes the resolver from the engine, so offset2 and the scratch lists fetched later all
	 * belong to that resolver.
	 */
	AggregateEvaluator(FormulaEvaluator engine) {
		this.countValue = 0;
		this.errorCode = (short) -1;
		this.sum = 0.0D;
		this.validCount = 0;
		this.criteria = new CriteriaValue();
		this.context = engine;
		this.sheetHelper = engine.resolver;
		this.offset2 = this.sheetHelper.getObjectList();
	}

	/**
	 * Returns the sum of squared deviations from the mean of the first n values, without dividing;
	 * callers divide by n or n - 1. Example: 1, 2, 3 give mean 2 and squares 1 + 0 + 1 = 2, so the
	 * sample variance is 2 / 2 = 1 and the population variance is 2 / 3.
	 */
	private double variance(FormulaCalculator.DoubleList values, int n) {
		int i = n - 1;
		double squares = 0.0D;
		double sum = 0.0D;
		double data;
		int k;
		for (k = i; k >= 0; --k) {
			sum += values.get(k);
		}

		double mean = sum / (double) n;
		for (k = i; k >= 0; --k) {
			data = values.get(k) - mean;
			squares += data * data;
		}

		return squares;
	}

	/**
	 * Maps the field argument to a zero-based database column. TRUE gives 0, a number k gives k -
	 * 1 after truncation (2.9 gives 1), text is matched against the cached headers, and anything
	 * else gives -1. A NaN returns -2 before the range check; any other index outside 0 to n - 1
	 * becomes -1.
	 */
	private int resolveIndex(Token t, FormulaCalculator.StringList textCache, int n) {
		Object value = this.evaluateValue(t);
		int idx;
		if (value == Boolean.TRUE) {
			idx = 0;
		} else {
			double num;
			if (value instanceof Number) {
				num = ((Number) value).doubleValue();
				if (Double.isNaN(num)) {
					return -2;
				}

				idx = (int) num - 1;
			} else if (value instanceof String) {
				idx = this.indexOfCriterion((String) value, textCache, n);
			} else {
				idx = -1;
			}
		}

		if (idx < 0 || idx >= n) {
			idx = -1;
		}

		return idx;
	}

	/**
	 * Linear search for the first header that equals target ignoring case, skipping null headers;
	 * returns -1 when none of the first size entries match.
	 */
	private int indexOfCriterion(String target, FormulaCalculator.StringList haystack, int size) {
		String candidate;
		for (int i = 0; i < size; i++) {
			// Case sensitivity is a global CharCodes setting, so it is switched off for the
			// compare and switched back on before each return or next pass whenever it was on.
			boolean oldVal = CharCodes.isCaseSensitive();
			CharCodes.setCaseSensitive(false);
			candidate = haystack.get(i);
			if (candidate != null && CharCodes.compare(target, candidate, false) == 0) {
				if (oldVal) {
					CharCodes.setCaseSensitive(true);
				}

				return i;
			}

			if (oldVal) {
				CharCodes.setCaseSensitive(true);
			}
		}

		return -1;
	}

	/**
	 * Code 4 resolves to the document's own sheet via getSheet2. Code 18 reads the token's depth,
	 * fetches a workbook and index array from getReference2, and takes the sheet at the array's
	 * first entry. Any other code, or a missing reference, yields null, which callers turn into
	 * error 13.
	 */
	private SheetView resolveSheet(DoorsDocument doc, Token t, short type) {
		if (type == 4) {
			return this.sheetHelper.getSheet2(doc);
		} else if (type == 18) {
			int depth = ((DepthRef) t).depth;
			Object[] localRef = this.sheetHelper.getReference2(depth);
			if (localRef == null) {
				return null;
			} else {
				WorkBook localWorkbook = (WorkBook) localRef[0];
				int[] ref = (int[]) localRef[1];
				return localWorkbook.getSheetFromIndex(ref[0]);
			}
		} else {
			return null;
		}
	}

	/**
	 * Fills the scratch criterion from one criteria cell and returns a clone, so each grid entry
	 * stays independent of later reuse of the scratch object. Text goes through parseCriteria; any
	 * other value, including null, is stored as is with type 0.
	 */
	private Object makeCriteria(DoorsDocument doc, Object value, int offset) {
		if (value instanceof String) {
			this.parseCriteria(doc, value.toString());
		} else {
			this.criteria.value = value;
			this.criteria.type = 0;
		}

		this.criteria.offset = offset;
		return this.criteria.clone();
	}

	private void setNumberResult(double d) {
		this.context.pushFiniteNumber(d);
	}

	/**
	 * Scans the data rows below the header row. For the first criteria row whose criteria all
	 * hold, it records the data row according to aggFn and then moves on to the next data row. The
	 * last parameter receives the field argument's token code from the caller.
	 */
	private void accumulate(int startRow, int endRow, int sumStartCol, FormulaCalculator.DoubleList values, SheetView sumSheet, int addCol, Object[][] criteria, SheetView criteriaSheet, short aggFn, short sumRefType) {
		int criteriaRows = criteria.length;
		this.offset2.clear();
		this.countValue = 0;
		this.sum = 0.0D;
		this.validCount = 0;
		this.errorCode = (short) -1;

		// startRow is the header, so data starts one row below it; endRow is inclusive.
		for (int row = startRow + 1; row <= endRow; ++row) {
			// criteria rows are alternatives; all criteria of one row must hold
			criteriaLoop:
			for (int i = 0; i < criteriaRows; ++i) {
				int criteriaCols = criteria[i].length;

				for (int j = 0; j < criteriaCols; ++j) {
					this.criteria = (CriteriaValue) criteria[i][j];
					if (this.criteria.offset == -1 && this.criteria.value != null) {
						// header not found in the database: only a true constant passes
						if (this.criteria.type != 0 || !(this.criteria.value instanceof Number ? ((Number) this.criteria.value).doubleValue() != 0.0D
								: this.criteria.value instanceof Boolean ? ((Boolean) this.criteria.value).booleanValue()
								: this.criteria.value instanceof String && ((String) this.criteria.value).equalsIgnoreCase("true"))) {
							continue criteriaLoop;
						}
					} else if (this.criteria.type == 0 || this.criteria.type == 6 || this.criteria.value != null) {
						if (this.criteria.value == null) {
							continue;
						}

						// Numeric-looking text is evaluated against the criteria sheet and, when
						// it yields a number, written back into the shared grid entry, so later
						// data rows compare against the Double directly.
						if (this.criteria.value instanceof String) {
							String letter = (String) this.criteria.value;
							if (letter.length() > 0 && ColorOptions.isNumberStart(letter.charAt(0))) {
								double num = TextFormulaEvaluator.calcValueIn(letter, criteriaSheet);
								if (!Double.isNaN(num)) {
									this.criteria.value = new Double(num);
								}
							}
						}

						// matches() takes text lower-cased on both sides, as SUMIF/COUNTIF pass it; text
						// without an operator matches values that begin with it (Excel database criteria).
						Object cellValue = sumSheet.getCellValue(row, sumStartCol + this.criteria.offset);
						if (!ColorOptions.matches(this.criteria.type, this.criteria.value instanceof String ? ((String) this.criteria.value).toLowerCase() + (this.criteria.type == 0 ? "*" : "") : this.criteria.value, cellValue instanceof String ? ((String) cellValue).toLowerCase() : cellValue)) {
							continue criteriaLoop;
						}
					} else {
						continue criteriaLoop;
					}
				}

				// Code 633 keeps only the cell position; evaluateSingleRange reads the value
				// later.
				if (aggFn == 633) {
					this.offset2.add(row);
					this.offset2.add(sumStartCol + addCol);
					break;
				}

				// All codes other than 631, 632 and 633 read the field cell. An error cell stops
				// the whole scan with its error type, numbers feed either the running sum (630,
				// 639) or values, and other values are skipped.
				if (aggFn != 631 && aggFn != 632) {
					Object value = sumSheet.getCellValue(row, sumStartCol + addCol);
					if (value instanceof FormulaCommonError) {
						this.errorCode = (short) ((FormulaCommonError) value).getErrorType();
						return;
					}

					if (value instanceof Number) {
						double data = ((Number) value).doubleValue();
						if (aggFn == 630 || aggFn == 639) {
							this.sum += data;
							++this.validCount;
						} else {
							values.add(data);
						}
					}
					break;
				}

				// Code 118 in the last parameter counts every matching row; otherwise code 631
				// counts numeric field cells and 632 counts non-null ones.
				if (sumRefType == 118 || (aggFn == 631 ? sumSheet.getCellValue(row, sumStartCol + addCol) instanceof Number : sumSheet.getCellValue(row, sumStartCol + addCol) != null)) {
					++this.countValue;
				}
				// Ends the criteria-row loop, so a data row is counted once even when several
				// criteria rows match it.
				break;
			}
		}

	}

	/**
	 * Splits a criteria string into an operator type and an operand: '<=' is 5, '>=' 3, '<>' 6,
	 * '<' 4, '=' 1, '>' 2, and no operator 0. Two-character prefixes are tested first so that '<='
	 * is not read as '<', and key is then reused as the prefix length to cut off. For '>=10' the
	 * type becomes 3 and '10' goes to parseNumber.
	 */
	private void parseCriteria(DoorsDocument doc, String condition) {
		short key = 0;
		if (condition.regionMatches(0, "<=", 0, 2)) {
			key = 5;
			this.criteria.type = key;
			key = 2;
		} else if (condition.regionMatches(0, ">=", 0, 2)) {
			key = 3;
			this.criteria.type = key;
			key = 2;
		} else if (condition.regionMatches(0, "<>", 0, 2)) {
			key = 6;
			this.criteria.type = key;
			key = 2;
		} else if (condition.regionMatches(0, "<", 0, 1)) {
			key = 4;
			this.criteria.type = key;
			key = 1;
		} else if (condition.regionMatches(0, "=", 0, 1)) {
			key = 1;
			this.criteria.type = key;
			key = 1;
		} else if (condition.regionMatches(0, ">", 0, 1)) {
			key = 2;
			this.criteria.type = key;
			key = 1;
		} else {
			this.criteria.type = 0;
			key = 0;
		}

		String criteriaString = condition.substring(key);

		double num = NumberFormatter2.parseNumber(criteriaString);

		// A parsed number wins. An empty operand, as in '=' or '<>' alone, becomes null. Otherwise
		// the text is evaluated as a formula on the document's sheet, only a Boolean or error
		// result is kept, and anything else leaves the plain text.
		if (!Double.isNaN(num)) {
			this.criteria.value = new Double(num);
		} else if (criteriaString.length() == 0) {
			this.criteria.value = null;
		} else {
			try {
				SheetView sheet = this.sheetHelper.getSheet2(doc);
				Object value = TextFormulaEvaluator.evaluateCellDefault(criteriaString, sheet, 0, 0);
				if (value instanceof Boolean || value instanceof FormulaCommonError) {
					this.criteria.value = value;
					return;
				}
			} catch (Exception ignored) {
				// not evaluable: the criterion stays plain text
			}

			this.criteria.value = criteriaString;
		}
	}

	/**
	 * Handles every code except 642, with the tokens database, field and criteria, and checks each
	 * one before any cell is read; each failure pushes one error and stops. The database and
	 * criteria must be code 4 or 18 ranges; the field, when it is such a range, must be a single
	 * cell, and code 121 is refused.
	 */
	private void evaluateThreeArg(DoorsDocument doc, ArrayList<Token> tokens, short function) {
		if (tokens.size() != 3) {
			this.setErrorResult((short) 7);
		} else {
			Token sumArg = tokens.get(0);
			short sumRefType = sumArg.getCode();
			if (CellValueCalc.isErrorCode(sumRefType)) {
				this.setErrorResult((short) sumRefType);
			} else if (sumRefType != 4 && sumRefType != 18) {
				this.setErrorResult((short) 7);
			} else {
				Token linkArg = tokens.get(1);
				short linkRefType = linkArg.getCode();
				if (CellValueCalc.isErrorCode(linkRefType)) {
					this.setErrorResult((short) linkRefType);
				} else if ((linkRefType == 4 || linkRefType == 18) && (((RangeRef) linkArg).endRow > ((RangeRef) linkArg).startRow || ((RangeRef) linkArg).endCol > ((RangeRef) linkArg).startCol)) {
					this.setErrorResult((short) 7);
				} else if (linkRefType == 121) {
					this.setErrorResult((short) 7);
				} else {
					Token criteriaArg = tokens.get(2);
					short criteriaRefType = criteriaArg.getCode();
					if (CellValueCalc.isErrorCode(criteriaRefType)) {
						this.setErrorResult((short) criteriaRefType);
					} else if (criteriaRefType != 4 && criteriaRefType != 18) {
						this.setErrorResult((short) 7);
					} else {
						// A rangeRowCount above 1 for either range gives error 7.
						if (this.sheetHelper.rangeRowCount(sumArg) > 1 || this.sheetHelper.rangeRowCount(criteriaArg) > 1) {
							this.setErrorResult((short) 7);
							return;
						}

						int sumFirstRow = ((RangeRef) sumArg).startRow;
						int sumLastRow = ((RangeRef) sumArg).endRow;
						// The first row is the header row, so a one-row range has no data or
						// criteria rows.
						if (sumFirstRow == sumLastRow) {
							this.setErrorResult((short) 7);
							return;
						}

						int sumFirstCol = ((RangeRef) sumArg).startCol;
						int sumLastCol = ((RangeRef) sumArg).endCol;
						int critFirstRow = ((RangeRef) criteriaArg).startRow;
						int critLastRow = ((RangeRef) criteriaArg).endRow;
						if (critFirstRow == critLastRow) {
							this.setErrorResult((short) 7);
							return;
						}

						int critFirstCol = ((RangeRef) criteriaArg).startCol;
						int critLastCol = ((RangeRef) criteriaArg).endCol;
						SheetView sumSheet = this.resolveSheet(doc, sumArg, sumRefType);
						if (sumSheet == null) {
							this.setErrorResult((short) 13);
							return;
						}

						// n is the database width; for example, columns 2 to 5 give n = 4.
						// textCache, a reused list from sheetHelper, holds each header as
						// formatted text, or null for a formula of value type 2752512, so such
						// headers never match.
						int n = sumLastCol - sumFirstCol + 1;
						FormulaCalculator.StringList textCache = this.sheetHelper.ensureStringCapacity(n);
						textCache.clear();
						Workbook wb = sumSheet.getWorkbook();

						for (int col = sumFirstCol; col <= sumLastCol; ++col) {
							Object value = sumSheet.getCellValue(sumFirstRow, col);
							String str;
							if (value instanceof Formula && ((Formula) value).getValueType() == 2752512) {
								str = null;
							} else {
								str = CellTextUtil.formatValue(wb, value, sumSheet.getCellFormat(sumFirstRow, col));
							}

							textCache.addFast(str);
						}

						SheetView critSheet = this.resolveSheet(doc, criteriaArg, criteriaRefType);
						if (critSheet == null) {
							this.setErrorResult((short) 13);
							return;
						}

						int critColCount = critLastCol - critFirstCol + 1;
						FormulaCalculator.LongList offset = this.sheetHelper.ensureLongCapacity(critColCount);
						offset.clear();
						Workbook critWorkbook = critSheet.getWorkbook();

						// column of each criteria header within the database, -1 if absent
						for (int col = critFirstCol; col <= critLastCol; ++col) {
							String val = null;
							int headerIndex;
							Object value = critSheet.getCellValue(critFirstRow, col);
							// Example: a criteria header that matches the third database header,
							// ignoring case, stores 2.
							if (value != null && (!(value instanceof Formula) || ((Formula) value).getValueType() != 2752512)) {
								val = CellTextUtil.formatValue(critWorkbook, value, critSheet.getCellFormat(critFirstRow, col));
								headerIndex = this.indexOfCriterion(val, textCache, n);
							} else {
								headerIndex = -1;
							}

							offset.addFast(headerIndex);
						}

						// Grid row i holds criteria row critFirstRow + 1 + i, and each entry
						// carries the database offset of its column's header.
						Object[][] criteriaGrid = this.buildCriteriaGrid(doc, critFirstRow, critFirstCol, critLastRow, critLastCol, critSheet, offset);
						int fieldIndex;
						// For codes 631 and 632, a field token of code 118 skips the column
						// lookup, and accumulate then counts every matching row.
						if (linkRefType == 118 && (function == 631 || function == 632)) {
							fieldIndex = 0;
						} else {
							fieldIndex = this.resolveIndex(linkArg, textCache, n);
							// -2 (a NaN field) maps to error 12, and -1 (no such column) maps to
							// error 7.
							if (fieldIndex == -2) {
								this.setErrorResult((short) 12);
								return;
							}

							if (fieldIndex == -1) {
								this.setErrorResult((short) 7);
								return;
							}
						}

						// A reused list from sheetHelper, cleared so it holds only this call's
						// matches.
						FormulaCalculator.DoubleList numbers = this.sheetHelper.getDoubleList();
						numbers.clear();
						this.accumulate(sumFirstRow, sumLastRow, sumFirstCol, numbers, sumSheet, fieldIndex, criteriaGrid, critSheet, function, linkRefType);
						// Codes 631 to 633 never set errorCode, so only the codes that read values
						// can fail here.
						if (function != 631 && function != 632 && function != 633 && this.errorCode != -1) {
							this.setErrorResult((short) this.errorCode);
						} else {
							double result;
							// Each case pushes exactly one result; the default case pushes
							// nothing.
							switch (function) {
								case 630:
									// Code 630 averages only numeric field cells; with none it
									// pushes error 8.
									if (this.validCount == 0) {
										this.setErrorResult((short) 8);
									} else {
										this.setNumberResult(this.sum / (double) this.validCount);
									}

									return;
								case 631:
								case 632:
									result = (double) this.countValue;
									break;
								case 633:
									this.evaluateSingleRange(sumSheet);
									return;
								case 634:
									this.setMaxResult(numbers);
									return;
								case 635:
									this.setMinResult(numbers);
									return;
								case 636:
									this.setProductResult(numbers);
									return;
								case 637:
									this.setSampleStdDevResult(numbers);
									return;
								case 638:
									this.setPopulationStdDevResult(numbers);
									return;
								case 639:
									result = this.sum;
									break;
								case 640:
									this.setSampleVarianceResult(numbers);
									return;
								case 641:
									this.setPopulationVarianceResult(numbers);
									return;
								default:
									return;
							}

							this.setNumberResult(result);
						}
					}
				}
			}
		}
	}

	/**
	 * Counts non-null cells among the recorded positions and stops at the second one. Zero gives
	 * error 7 and two or more give error 12; otherwise the last value read is pushed by its type,
	 * and an unknown type gives error 7.
	 */
	private void evaluateSingleRange(SheetView sumSheet) {
		int n = this.offset2.size();
		if (n == 0) {
			this.setErrorResult((short) 7);
		} else {
			Object value = null;
			int count = 0;

			for (int i = 0; i < n; i += 2) {
				value = sumSheet.getCellValue(this.offset2.at(i), this.offset2.at(i + 1));
				if (value != null && ++count > 1) {
					break;
				}
			}

			if (count == 0) {
				this.setErrorResult((short) 7);
			} else if (count != 1) {
				this.setErrorResult((short) 12);
			} else if (value instanceof Number) {
				this.setNumberResult(((Number) value).doubleValue());
			} else if (value instanceof String) {
				this.setStringResult((String) value);
			} else if (value instanceof Boolean) {
				this.setBooleanResult((Boolean) value);
			} else if (value instanceof FormulaCommonError) {
				this.setErrorResult((short) ((FormulaCommonError) value).getErrorType());
			} else {
				this.setErrorResult((short) 7);
			}

		}
	}

	/**
	 * Starting from negative infinity lets an empty list push 0 rather than the sentinel.
	 */
	private void setMaxResult(FormulaCalculator.DoubleList numbers) {
		int idx = numbers.size() - 1;
		double d = Double.NEGATIVE_INFINITY;

		for (; idx >= 0; --idx) {
			double n = numbers.get(idx);
			if (n > d) {
				d = n;
			}
		}

		this.setNumberResult(d == Double.NEGATIVE_INFINITY ? 0.0D : d);
	}

	private void setStringResult(String str) {
		this.context.pushString(str);
	}

	/**
	 * Builds an argument list for PivotCellUtils.getPivotValue on the engine's sheet and pushes
	 * the returned value by its type. An error code in the first two tokens is pushed as is; an
	 * error in any later token gives 13. When the first token has code 109 and the second is a
	 * reference, the list starts with the first token's text payload and then the reference.
	 * Otherwise it starts with the first token as a reference and the second as text. Later tokens
	 * go in as numbers when they evaluate to one, else as text.
	 */
	private void evaluateFunction(ArrayList<Token> tokens) {
		int n = tokens.size();
		Token fnToken = (Token) tokens.get(0);
		short fnCode = fnToken.getCode();
		if (CellValueCalc.isErrorCode(fnCode)) {
			this.setErrorResult((short) fnCode);
		} else {
			Token refToken = (Token) tokens.get(1);
			short refCode = refToken.getCode();
			if (CellValueCalc.isErrorCode(refCode)) {
				this.setErrorResult((short) refCode);
			} else if (this.sheetHelper.rangeRowCount(refToken) > 1) {
				this.setErrorResult((short) 7);
			} else if (refCode == 121) {
				this.setErrorResult((short) 13);
			} else {
				Vector<Object> args = new Vector<>();
				if (fnCode == 109 && CellValueCalc.isReferenceType(refCode)) {
					String thirdArg = (String) ((ObjectToken) fnToken).payload;
					if (thirdArg == null) {
						this.setErrorResult((short) 13);
						return;
					}

					args.add(thirdArg);
					Object fourthArg = this.toReference(refToken);
					if (fourthArg == null) {
						this.setErrorResult((short) 13);
						return;
					}

					args.add(fourthArg);
				} else {
					if (!CellValueCalc.isReferenceType(fnCode)) {
						this.setErrorResult((short) 13);
						return;
					}

					FormulaToken ref = this.toReference(fnToken);
					if (ref == null) {
						this.setErrorResult((short) 13);
						return;
					}

					args.add(ref);
					if (CellValueCalc.isErrorCode(refCode)) {
						this.setErrorResult((short) 13);
						return;
					}

					String refText = this.asText(refToken);
					if (refText == null) {
						this.setErrorResult((short) 13);
						return;
					}

					args.add(refText);
				}

				for (int i = 2; i < n; ++i) {
					Token argToken = (Token) tokens.get(i);
					if (CellValueCalc.isErrorCode(argToken.getCode())) {
						this.setErrorResult((short) 13);
						return;
					}

					Object argValue = this.evaluateValue(argToken);
					if (argValue instanceof FormulaCommonError) {
						this.setErrorResult((short) 13);
						return;
					}

					if (argValue instanceof Number) {
						args.add(argValue);
					} else {
						String argText = this.asText(argToken);
						if (argText == null) {
							return;
						}

						args.add(argText);
					}
				}

				// Any pivot result other than a number, text, boolean or error gives error 13.
				Object pivotResult = PivotCellUtils.getPivotValue(this.context.getSheet(), args);
				if (pivotResult instanceof Number) {
					this.setNumberResult(((Number) pivotResult).doubleValue());
				} else if (pivotResult instanceof String) {
					this.setStringResult((String) pivotResult);
				} else if (pivotResult instanceof Boolean) {
					this.setBooleanResult((Boolean) pivotResult);
				} else if (pivotResult instanceof FormulaCommonError) {
					this.setErrorResult((short) ((FormulaCommonError) pivotResult).getErrorType());
				} else {
					this.setErrorResult((short) 13);
				}

			}
		}
	}

	private void setErrorResult(short errorCode) {
		this.context.pushError(errorCode);
	}

	private void setBooleanResult(boolean b) {
		this.context.pushBoolean(b);
	}

	/**
	 * Converts every cell below the criteria header row into a CriteriaValue, giving lastRow -
	 * firstRow rows by the criteria width. Example: criteria rows 1 to 3 over two columns give a 2
	 * by 2 grid, and header row 1 is left out.
	 */
	private Object[][] buildCriteriaGrid(DoorsDocument doc, int firstRow, int firstCol, int lastRow, int lastCol, SheetView r, FormulaCalculator.LongList offset) {
		CriteriaValue[][] result = new CriteriaValue[lastRow - firstRow][lastCol - firstCol + 1];

		for (int i = firstRow + 1; i <= lastRow; ++i) {
			for (int j = firstCol; j <= lastCol; ++j) {
				result[i - firstRow - 1][j - firstCol] = (CriteriaValue) this.makeCriteria(doc, r.getCellValue(i, j), (int) offset.get(j - firstCol));
			}
		}

		return result;
	}

	private String asText(Token t) {
		return this.sheetHelper.evaluateText(t);
	}

	/**
	 * Works like setMaxResult in reverse: an empty list pushes 0 instead of positive infinity.
	 */
	private void setMinResult(FormulaCalculator.DoubleList list) {
		int idx = list.size() - 1;
		double min = Double.POSITIVE_INFINITY;

		for (; idx >= 0; --idx) {
			double val = list.get(idx);
			if (val < min) {
				min = val;
			}
		}

		this.setNumberResult(min == Double.POSITIVE_INFINITY ? 0.0D : min);
	}

	private Object evaluateValue(Token t) {
		return this.sheetHelper.evaluateObject(t);
	}

	/**
	 * An empty list pushes 0 rather than the empty product 1.
	 */
	private void setProductResult(FormulaCalculator.DoubleList list) {
		int i = list.size();
		if (i == 0) {
			this.setNumberResult(0.0D);
		} else {
			double result = 1.0D;
			--i;

			for (; i >= 0; --i) {
				result *= list.get(i);
			}

			this.setNumberResult(result);
		}

	}

	/**
	 * Divides the squared-deviation sum by n - 1, so fewer than two values give error 8.
	 */
	private void setSampleStdDevResult(FormulaCalculator.DoubleList values) {
		int n = values.size();
		if (n <= 1) {
			this.setErrorResult((short) 8);
		} else {
			double var = this.variance(values, n);
			this.setNumberResult(Math.sqrt(var / (double) (n - 1)));
		}

	}

	/**
	 * Divides by n; an empty list gives error 8.
	 */
	private void setPopulationStdDevResult(FormulaCalculator.DoubleList list) {
		int n = list.size();
		if (n == 0) {
			this.setErrorResult((short) 8);
		} else {
			double var = this.variance(list, n);
			this.setNumberResult(Math.sqrt(var / (double) n));
		}

	}

	/**
	 * Same as the sample deviation without the square root.
	 */
	private void setSampleVarianceResult(FormulaCalculator.DoubleList list) {
		int n = list.size();
		if (n <= 1) {
			this.setErrorResult((short) 8);
		} else {
			double var = this.variance(list, n);
			this.setNumberResult(var / (double) (n - 1));
		}

	}

	/**
	 * Same as the population deviation without the square root.
	 */
	private void setPopulationVarianceResult(FormulaCalculator.DoubleList list) {
		int n = list.size();
		if (n == 0) {
			this.setErrorResult((short) 8);
		} else {
			double var = this.variance(list, n);
			this.setNumberResult(var / (double) n);
		}

	}

	/**
	 * Callers treat a null result as error 13.
	 */
	public FormulaToken toReference(Token token) {
		return FormulaToken.fromToken(token, this.context.getSheet());
	}

	/**
	 * Code 642 takes the pivot path whatever the argument count. Other codes need at least three
	 * tokens (error 9 otherwise), and evaluateThreeArg then rejects more than three with error 7.
	 */
	void evaluate(DoorsDocument doc, short code, ArrayList<Token> tokens) {
		if (code == 642) {
			this.evaluateFunction(tokens);
		} else if (tokens.size() < 3) {
			this.setErrorResult((short) 9);
		} else {
			this.evaluateThreeArg(doc, tokens, code);
		}

	}
}
