/*
 * Evaluates a family of reference and lookup functions for a FormulaEvaluator. dispatchFunction
 * sends a function code to one eval method, which checks the argument token codes, reads values
 * through the calculator and hands its result to the host as a number, string, boolean, error code
 * or stored token. Searches share findLastMatch (binary search over ascending data),
 * findFirstMatch (a scan over descending data) and matchWithWildcards (an exact or pattern scan).
 * All three read cells through a CellLookup, which is either a Grid or the calculator's shared
 * tempStringsA iterator; that iterator must be re-initialised before each search. Reference
 * results are cloned FormulaTokens whose indexA/indexC rows and indexB/indexD columns are shifted.
 */
package emo.ss.formula;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.commonkit.CharCodes;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.CellFormatUtil;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.ss.formula.token.CellLookup;
import emo.ss.formula.token.CellRef;
import emo.ss.formula.token.DepthRef;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.LevelRef;
import emo.ss.formula.token.RangeRef;
import emo.ss.formula.token.Token;
import emo.ss.model.data.DefinedName;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.cellref.TextSearch;
import emo.sheet.WorkBook;
import emo.ss1.attr.CellValueCalc;
import emo.sheet.data.Formula;
import emo.style.FormulaToken;

import java.util.ArrayList;
import emo.ss.formula.calc.FormulaEvaluator;

/**
 * Stateless apart from the two evaluator handles, so one instance can serve every call the host
 * makes; each eval method reports through the host and not through a return value.
 */
public class ReferenceFunctions {
    /**
     * Receives every result, whether pushed values or stored tokens, and supplies the current
     * sheet, the current cell position and the array range that decides array mode.
     */
    private FormulaEvaluator host;
    /**
     * Turns tokens into numbers, text, objects or matrices, counts a token's areas through
     * rangeRowCount, and owns the RangeCellIterator tempStringsA that several lookups reuse.
     */
    private FormulaCalculator calculator;

    ReferenceFunctions(FormulaEvaluator evaluator) {
        this.host = evaluator;
        // Taken from the evaluator's resolver, so both handles work on the same evaluator state.
        this.calculator = evaluator.resolver;
    }

    private double toDouble(Object value) {
        return this.calculator.toNumber(value);
    }

    /**
     * Returns 0 when the criterion equals the cell, -1 when the criterion is smaller and 1 when it
     * is larger. For example, a criterion of 4 against a cell holding 7 gives -1. The type is 1
     * for numbers, 2 for text and anything else for booleans. The cell must already be of that
     * type, because it is cast without a check.
     */
    private int compareWithCriterion(int type, double number, String text, boolean flag, Object cell) {
        int result;
        if (type == 1) {
            double cellNumber = ((Number)cell).doubleValue();
            if (number == cellNumber) {
                result = 0;
            } else if (number < cellNumber) {
                result = -1;
            } else {
                result = 1;
            }
        } else if (type == 2) {
            // The global strict-compare switch is turned off for this comparison and turned back
            // on only if it was on before, so the caller's setting is unchanged afterwards.
            boolean strict = CharCodes.isStrictCompare();
            CharCodes.setStrictCompare(false);
            result = CharCodes.compare(text, (String)cell, false);
            if (strict) {
                CharCodes.setStrictCompare(true);
            }
        } else {
            // Booleans are ordered false before true: a criterion of true against a cell holding
            // false gives 1, and false against true gives -1.
            boolean cellFlag = (Boolean)cell;
            if (flag == cellFlag) {
                result = 0;
            } else if (flag) {
                result = 1;
            } else {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Binary search along the first row (horizontal) or the first column of cells over count
     * positions, assuming ascending order. It returns the index of the last cell equal to the
     * criterion, or else of the largest smaller cell, or -1. For example, with [1,3,5] and
     * criterion 4 it probes 3 (larger, so low becomes 2), then 5 (smaller, so high becomes 1) and
     * returns 1. A criterion of 0 returns -1.
     */
    private int findLastMatch(Object value, CellLookup cells, int count, boolean horizontal) {
        // A null criterion counts as a number, and its number stays 0.0; any other unclassifiable
        // criterion cannot match, so -1 is returned at once.
        int type = this.classifyValue(value, true);
        if (type == 0) {
            return -1;
        }

        double number = 0.0;
        String text = "";
        boolean flag = false;
        if (type == 1) {
            if (value != null) {
                number = ((Number)value).doubleValue();
            }
        } else if (type == 2) {
            text = (String)value;
        } else {
            flag = (Boolean)value;
        }

        int high = count - 1;
        int middle = -1;
        int comparison = 0;
        int low = 0;
        while (low <= high) {
            middle = (low + high) / 2;
            Object cell = horizontal ? cells.lookup(0, middle) : cells.lookup(middle, 0);
            // Cells of another type, including empty cells, which classify as 0 here, are never
            // compared directly. The probe moves right to the nearest same-type cell within high.
            if (type != this.classifyValue(cell, false)) {
                // move on to the next cell of the same type
                int next;
                for (next = middle + 1; next <= high; ++next) {
                    Object other = horizontal ? cells.lookup(0, next) : cells.lookup(next, 0);
                    if (type == this.classifyValue(other, false)) {
                        comparison = this.compareWithCriterion(type, number, text, flag, other);
                        break;
                    }
                }

                // When no same-type cell remains up to high, the search acts as if the criterion
                // were smaller and moves left. When one is found and the criterion is not below
                // it, middle jumps to that cell so that low passes it.
                if (next > high) {
                    comparison = -1;
                } else if (comparison >= 0) {
                    middle = next;
                }
            } else {
                comparison = this.compareWithCriterion(type, number, text, flag, cell);
            }

            if (comparison == 0) {
                break;
            }

            // Lowering middle before it becomes high keeps middle on the last index known not to
            // exceed the criterion. When the loop ends without an equal cell, the tail loop does
            // not run and middle itself is returned.
            if (comparison < 0) {
                middle--;
                high = middle;
                continue;
            }

            low = middle + 1;
        }

        // step over following cells that are equal to the criterion
        int last;
        // After an equal hit this walks right while cells stay equal and of the same type, so
        // duplicates resolve to the last one. For [1,3,3,3,5] and criterion 3, the first probe
        // hits index 2 and the walk stops at the 5, giving 3.
        for (last = middle + 1; last <= high; ++last) {
            Object cell = horizontal ? cells.lookup(0, last) : cells.lookup(last, 0);
            if (type != this.classifyValue(cell, false) || this.compareWithCriterion(type, number, text, flag, cell) != 0) {
                break;
            }
        }

        return last - 1;
    }

    /**
     * Returns 1 for numbers, 2 for strings and 3 only for the canonical Boolean.TRUE and
     * Boolean.FALSE instances, which are compared by identity. It returns 0 for anything else.
     * Null gives 1 or 0 depending on nullAsNumber: criteria pass true so a missing criterion
     * searches as a number, and cells pass false so empty cells never match.
     */
    private int classifyValue(Object value, boolean nullAsNumber) {
        if (value == null) {
            return nullAsNumber ? 1 : 0;
        } else if (value instanceof Number) {
            return 1;
        } else if (value instanceof String) {
            return 2;
        } else {
            return value != Boolean.FALSE && value != Boolean.TRUE ? 0 : 3;
        }
    }

    /**
     * Supplies the scratch DepthRef that evalMatchFunction narrows to the first row or column of a
     * depth-qualified table.
     */
    private DepthRef getCalcContext() {
        return this.host.allocRefWithSheetToken();
    }

    private Grid newArray(int rows, int cols) {
        return this.host.allocArray(rows, cols);
    }

    /**
     * Builds reference text. A nonzero a1Style gives A1 form, with absType mod 4 choosing the $
     * markers: 1 gives $col$row, 2 gives col$row, 3 gives $colrow and 0 gives colrow. absType runs
     * from 1 to 8, so 5 to 8 behave like 1 to 4. A zero a1Style gives R1C1 form, where relative
     * parts may be zero or negative offsets. Out-of-range input pushes error 7 and yields null.
     */
    private String buildReference(int row, int column, int absType, int a1Style, String sheetPrefix) {
        String result = null;
        if (a1Style != 0) {
            // A1 form needs a 1-based row from 1 to 1048576 and a 1-based column from 1 to 16384;
            // columnName receives the zero-based column.
            if (row >= 1 && row <= 1048576 && column >= 1 && column <= 16384 && absType >= 1 && absType <= 8) {
                switch(absType % 4) {
                    case 0:
                        result = (new StringBuilder()).append(sheetPrefix).append(FormulaFormatter.columnName(column - 1)).append(row).toString();
                        return result;
                    case 1:
                        result = (new StringBuilder()).append(sheetPrefix).append("$").append(FormulaFormatter.columnName(column - 1)).append("$").append(row).toString();
                        return result;
                    case 2:
                        result = (new StringBuilder()).append(sheetPrefix).append(FormulaFormatter.columnName(column - 1)).append("$").append(row).toString();
                        return result;
                    case 3:
                        result = (new StringBuilder()).append(sheetPrefix).append("$").append(FormulaFormatter.columnName(column - 1)).append(row).toString();
                        return result;
                    default:
                        return result;
                }
            } else {
                this.setErrorResult((short)7);
                return null;
            }
        } else if (row >= -1048575 && row <= 1048576 && column >= -16383 && column <= 16384 && absType >= 1 && absType <= 8) {
            switch(absType % 4) {
                // Both parts are relative. Zero offsets drop their brackets: (0,0) gives "RC",
                // (0,3) gives "RC[3]", and (-2,3) gives "R[-2]C[3]". An offset of the full sheet
                // height or width is rejected.
                case 0:
                    if (Math.abs(row) == 1048576 || Math.abs(column) == 16384) {
                        this.setErrorResult((short)7);
                        return result;
                    }

                    if (row == 0 && column == 0) {
                        result = (new StringBuilder()).append(sheetPrefix).append("R").append("C").toString();
                    } else if (row == 0) {
                        result = (new StringBuilder()).append(sheetPrefix).append("R").append("C").append("[").append(column).append("]").toString();
                    } else if (column == 0) {
                        result = (new StringBuilder()).append(sheetPrefix).append("R").append("[").append(row).append("]").append("C").toString();
                    } else {
                        result = (new StringBuilder()).append(sheetPrefix).append("R").append("[").append(row).append("]").append("C").append("[").append(column).append("]").toString();
                    }
                    break;
                case 1:
                    // Both parts are absolute, so both must be positive; for example row 5, column
                    // 2 gives "R5C2".
                    if (row > 0 && column > 0) {
                        result = (new StringBuilder()).append(sheetPrefix).append("R").append(row).append("C").append(column).toString();
                    } else {
                        this.setErrorResult((short)7);
                    }
                    break;
                case 2:
                    // The row is absolute and the column relative, as in row 5, column -1 giving
                    // "R5C[-1]"; a zero column offset gives "R5C".
                    if (row > 0 && Math.abs(column) != 16384) {
                        if (column == 0) {
                            result = (new StringBuilder()).append(sheetPrefix).append("R").append(row).append("C").toString();
                        } else {
                            result = (new StringBuilder()).append(sheetPrefix).append("R").append(row).append("C").append("[").append(column).append("]").toString();
                        }
                    } else {
                        this.setErrorResult((short)7);
                    }
                    break;
                case 3:
                    // The column is absolute and the row relative, as in row -1, column 4 giving
                    // "R[-1]C4"; a zero row offset gives "RC4".
                    if (column > 0 && Math.abs(row) != 1048576) {
                        if (row == 0) {
                            result = (new StringBuilder()).append(sheetPrefix).append("R").append("C").append(column).toString();
                        } else {
                            result = (new StringBuilder()).append(sheetPrefix).append("R").append("[").append(row).append("]").append("C").append(column).toString();
                        }
                    } else {
                        this.setErrorResult((short)7);
                    }
            }

            // Null here means a case above has already pushed error 7.
            return result;
        } else {
            this.setErrorResult((short)7);
            return null;
        }
    }

    private void setNumberResult(double value) {
        this.host.pushFiniteNumber(value);
    }

    /**
     * Searches a lookup vector with findLastMatch and returns the matching item. With two
     * arguments the item comes from the last row or column of the lookup range itself; with three
     * it comes from the same position in a separate result vector. Errors found in the second and
     * third arguments are held back and reported only after the lookup value has been evaluated.
     */
    private void evalLookup(DoorsDocument document, ArrayList<Token> args) {
        int size = args.size();
        Token valueToken = args.get(0);
        short valueCode = valueToken.getCode();
        if (CellValueCalc.isErrorCode(valueCode)) {
            this.setErrorResult(valueCode);
            return;
        }

        // Outside array evaluation a value of code 122, or one with more than one area according
        // to rangeRowCount, cannot be used as a single criterion.
        CellRange arrayRange = this.host.getArrayRange();
        boolean horizontal = true;
        if (arrayRange == null) {
            if (valueCode == 122) {
                this.setErrorResult((short)7);
                return;
            }

            if (this.calculator.rangeRowCount(valueToken) > 1) {
                this.setErrorResult((short)13);
                return;
            }
        }

        Token lookupToken = args.get(1);
        short lookupCode = lookupToken.getCode();
        short lookupError;
        if (CellValueCalc.isErrorCode(lookupCode)) {
            lookupError = lookupCode;
        } else {
            lookupError = -1;
        }

        // Only codes 3, 4, 16, 17 and 18 are accepted as the lookup vector; any other code pushes
        // 9 at once.
        if (lookupCode != 3 && lookupCode != 4) {
            switch(lookupCode) {
                case 16:
                case 17:
                case 18:
                    break;
                default:
                    this.setErrorResult((short)9);
                    return;
            }
        }

        CellLookup cells;
        // A code-16 argument is searched directly as a Grid. Any reference form is read through
        // the shared iterator, which is re-initialised here, so whatever state it held from an
        // earlier call is replaced.
        if (lookupCode == 16) {
            cells = (Grid)lookupToken;
        } else {
            RangeCellIterator iterator = this.calculator.tempStringsA;
            cells = iterator;
            iterator.init(this.host.getSheet(), lookupToken, false, false);
        }

        SheetView resultSheet = null;
        Token resultToken;
        short resultCode;
        short resultError;
        FormulaToken resultRef;
        // An error in the result argument is kept only when the lookup argument had none.
        // Reference forms of the result are converted to a FormulaToken so that its top-left cell
        // and external index can be read.
        if (size > 2) {
            resultToken = args.get(2);
            resultCode = resultToken.getCode();
            if (CellValueCalc.isErrorCode(resultCode)) {
                if (lookupError == -1) {
                    resultError = resultCode;
                    resultRef = null;
                } else {
                    resultRef = null;
                    resultError = -1;
                }
            } else {
                if (resultCode == 3 || resultCode == 17 || resultCode == 4 || resultCode == 18) {
                    resultRef = FormulaToken.fromToken(resultToken, this.host.getSheet());
                } else {
                    resultRef = null;
                }

                resultError = -1;
            }
        } else {
            resultToken = null;
            resultRef = null;
            resultError = -1;
            resultCode = -1;
        }

        int resultRows = 1;
        int resultColumns = 1;
        // Shape checks: a result vector with more than one row and more than one column records 9,
        // and a result or lookup argument whose code is not accepted by isScalarType records 7.
        // Each check only takes effect if no earlier error was recorded.
        if (this.isScalarType(lookupCode)) {
            if (size > 2) {
                if (this.isScalarType(resultCode)) {
                    if (resultToken != null) {
                        resultRows = CellValueCalc.getRowCount(resultToken);
                        resultColumns = CellValueCalc.getColumnCount(resultToken);
                        if (resultRows > 1 && resultColumns > 1 && lookupError == -1 && resultError == -1) {
                            resultError = 9;
                        }
                    }
                } else if (lookupError == -1 && resultError == -1) {
                    resultError = 7;
                }
            }
        } else if (lookupError == -1) {
            lookupError = 7;
        }

        int lookupRows = CellValueCalc.getRowCount(lookupToken);
        int lookupColumns = CellValueCalc.getColumnCount(lookupToken);
        // The search runs along columns only when the lookup range is wider than tall; ties go
        // down the rows. A 1x5 range searches 5 columns, and a 3x3 range searches 3 rows.
        if (lookupRows >= lookupColumns) {
            horizontal = false;
        }

        int count = horizontal ? lookupColumns : lookupRows;
        // Codes 3 and 4 read result cells from the current sheet. Codes 17 and 18 resolve refIndex
        // to a workbook and sheet, pushing 7 when isRangeValid reports true and 13 when no
        // reference is found.
        if (resultCode != 3 && resultCode != 4) {
            if ((resultCode == 17 || resultCode == 18) && resultRef != null) {
                int refIndex = resultRef.refIndex;
                if (this.calculator.isRangeValid(document, refIndex)) {
                    this.setErrorResult((short)7);
                    return;
                }

                Object[] reference = this.calculator.getReference2(refIndex);
                if (reference == null) {
                    this.setErrorResult((short)13);
                    return;
                }

                resultSheet = ((WorkBook)reference[0]).getSheetFromIndex(((int[])reference[1])[0]);
            }
        } else {
            resultSheet = this.host.getSheet();
        }

        Object value = this.getValue(valueToken);
        if (value instanceof FormulaCommonError) {
            this.setErrorResult((short)((FormulaCommonError)value).getErrorType());
            return;
        }

        if ((short)this.typeCodeOf(value, true) == 5) {
            this.setErrorResult((short)7);
            return;
        }

        // Held-back errors are reported in order: first the lookup argument's, then the result
        // argument's, and only after the criterion itself evaluated cleanly.
        if (lookupError != -1) {
            this.setErrorResult(lookupError);
            return;
        }

        if (resultError != -1) {
            this.setErrorResult(resultError);
            return;
        }

        // A negative index means no cell was less than or equal to the criterion, which pushes 9.
        int index = this.findLastMatch(value, cells, count, horizontal);
        if (index < 0) {
            this.setErrorResult((short)9);
            return;
        }

        if (size == 2) {
            // The two-argument form takes the item from the far edge of the lookup range. A
            // horizontal 2x4 range matching at column 2 returns cell (1,2); a vertical 4x2 range
            // matching at row 3 returns cell (3,1).
            this.setGenericResult(horizontal ? cells.lookup(lookupRows - 1, index) : cells.lookup(index, lookupColumns - 1));
            return;
        }

        // Codes 0 and 1 go to the final branches, where a scalar result is returned only for a
        // match at index 0. A Grid result is indexed with bounds checks, and a reference result is
        // offset from its top-left cell.
        if (resultCode != 0 && resultCode != 1) {
            if (resultCode == 16) {
                Grid resultGrid = (Grid)resultToken;
                Object cell;
                if (resultRows == 1) {
                    if (index >= resultColumns) {
                        this.setErrorResult((short)9);
                        return;
                    }

                    cell = resultGrid.lookup(0, index);
                } else {
                    if (index >= resultRows) {
                        this.setErrorResult((short)9);
                        return;
                    }

                    cell = resultGrid.lookup(index, 0);
                }

                this.setGenericResult(cell);
                return;
            }

            // A one-row result vector is walked along its columns and any other along its rows. A
            // match that lands beyond the last sheet column (16383) or row (1048575) yields the
            // number 0 rather than an error.
            boolean alongRow = resultRows == 1;
            if (resultRef == null) {
                this.setErrorResult((short)9);
                return;
            }

            int row = resultRef.indexA;
            int column = resultRef.indexB;
            if (alongRow) {
                column += index;
                if (column > 16383) {
                    this.setNumberResult(0.0);
                    return;
                }
            } else {
                row += index;
                if (row > 1048575) {
                    this.setNumberResult(0.0);
                    return;
                }
            }

            if (resultSheet == null) {
                this.setErrorResult((short)13);
                return;
            }

            this.setGenericResult(resultSheet.getCellValue(row, column));
        } else if (index == 0) {
            this.setNumberResult(this.getNumberValue(resultToken));
        } else {
            this.setErrorResult((short)9);
        }
    }

    /**
     * Pushes the formula text of a referenced cell when that cell holds a Formula; a non-formula
     * target ends in error 9. Code 3 reads the current sheet. Codes 4 and 18 resolve the range
     * through the host, and in array mode fill a grid cell by cell. Code 17 resolves a single
     * depth-qualified cell. Code 121 recurses on the first entry of its grid.
     */
    private void setReferenceResult(Token token) {
        boolean arrayMode = this.host.getArrayRange() != null;
        switch(token.getCode()) {
            case 3:
                CellRef cellRef = (CellRef)token;
                int cellRow = cellRef.row;
                short cellColumn = cellRef.column;
                Object cellValue = this.host.getSheet().getCell(cellRow, cellColumn);
                if (cellValue instanceof Formula) {
                    String cellText = FormulaFormatter.formatFormula((ValueWrapper)cellValue, this.host.getSheet(), cellRow, cellColumn);
                    this.setStringResult(cellText);
                    return;
                }
                break;
            case 4:
            case 18:
                RangeRef range = (RangeRef)token;
                int startRow = range.startRow;
                short startCol = range.startCol;
                int endRow = range.endRow;
                short endCol = range.endCol;
                boolean hidden = false;
                int depth = -1;
                // Only code 18 carries a depth and flag; other ranges resolve with depth -1 and
                // the flag false.
                if (token.getCode() == 18) {
                    DepthRef depthRef = (DepthRef)token;
                    depth = depthRef.depth;
                    hidden = depthRef.enabled;
                }

                if (arrayMode) {
                    // Sizes are inclusive, so rows 2 to 4 give a 3-row grid.
                    int rows = endRow - startRow + 1;
                    int cols = endCol - startCol + 1;
                    Grid grid = this.newArray(rows, cols);

                    for(int row = 0; row < rows; ++row) {
                        for(int col = 0; col < cols; ++col) {
                            Object value = this.host.resolveRefValue(depth, startRow + row, startCol + col, startRow + row, startCol + col, hidden);
                            Object text;
                            if (value instanceof Formula) {
                                text = FormulaFormatter.formatFormula((ValueWrapper)value, this.host.getSheet(), startRow, startCol);
                            } else {
                                // Cells without a formula are filled with this shared constant
                                // token, so the grid keeps its full size.
                                text = Token.DIGIT_TOKENS[2];
                            }

                            grid.setCell(row, col, text);
                        }
                    }

                    this.host.storeToken(grid);
                    return;
                }

                Object rangeValue = this.host.resolveRefValue(depth, startRow, startCol, endRow, endCol, hidden);
                if (rangeValue instanceof Formula) {
                    String rangeText = FormulaFormatter.formatFormula((ValueWrapper)rangeValue, this.host.getSheet(), startRow, startCol);
                    this.setStringResult(rangeText);
                    return;
                }
                break;
            case 17:
                LevelRef levelRef = (LevelRef)token;
                int levelRow = levelRef.row;
                short levelColumn = levelRef.column;
                int levelDepth = levelRef.level;
                boolean enabled = levelRef.enabled;
                Object levelValue = this.host.resolveRefValue(levelDepth, levelRow, levelColumn, levelRow, levelColumn, enabled);
                if (levelValue instanceof Formula) {
                    String levelText = FormulaFormatter.formatFormula((ValueWrapper)levelValue, this.host.getSheet(), levelRow, levelColumn);
                    this.setStringResult(levelText);
                    return;
                }

                this.setErrorResult((short)9);
                return;
            case 121:
                // A code-121 token is a grid whose row 0 lists references; only the first of them
                // is used.
                this.setReferenceResult((Token)((Grid)token).getCell(0, 0));
                return;
        }

        this.setErrorResult((short)9);
    }

    /**
     * Picks a cell, a row slice or a column slice inside a single-area reference using 1-based row
     * and column positions, where 0 stands for the whole extent. With two arguments the reference
     * must be one row or one column, and row counts along its length. Results are cloned
     * FormulaTokens; the end indices are set to -1 whenever the result is one cell.
     */
    private void offsetReference(Token token, int row, int column, int argCount) {
        // More than one area pushes 7 and fewer than one pushes 13, so only a single area reaches
        // the position logic.
        int areas = this.calculator.rangeRowCount(token);
        if (areas > 1) {
            this.setErrorResult((short)7);
        } else {
            short code = token.getCode();
            if (areas < 1) {
                this.setErrorResult((short)13);
            } else {
                FormulaToken ref = FormulaToken.fromToken(token, this.host.getSheet());
                int width;
                int height;
                FormulaToken copy;
                // Codes other than 4 and 18 are single cells and count as 1x1. For ranges, height
                // and width come from the inclusive index spans.
                if (code != 4 && code != 18) {
                    height = 1;
                    width = 1;
                } else {
                    height = ref.indexC - ref.indexA + 1;
                    width = ref.indexD - ref.indexB + 1;
                }

                // Error 13 covers positions beyond the height or width when a column is given, a
                // two-argument call on a two-dimensional area, and a two-argument position beyond
                // the vector's length.
                if (ref == null || argCount != 2 && (row > height || column > width) || argCount == 2 && height != 1 && width != 1 || argCount == 2 && row > (height >= width ? height : width)) {
                    this.setErrorResult((short)13);
                } else if (argCount == 2) {
                    if (row == 0) {
                        this.setResultRef(token);
                    } else {
                        copy = (FormulaToken)ref.clone();
                        copy.resetType();
                        // In the two-argument form the position moves along whichever dimension is
                        // longer than 1. For a column range at rows 10 to 14 and column 2,
                        // position 3 gives row 12, column 2.
                        copy.indexA = height == 1 ? ref.indexA : ref.indexA + row - 1;
                        copy.indexC = -1;
                        copy.indexB = width == 1 ? ref.indexB : ref.indexB + row - 1;
                        copy.indexD = -1;
                        this.setResultRef(copy.toToken());
                    }
                } else if (row == 0) {
                    if (column == 0) {
                        this.setResultRef(token);
                    } else if (height == 1) {
                        if (column <= width) {
                            copy = (FormulaToken)ref.clone();
                            copy.indexA = ref.indexA;
                            copy.indexC = -1;
                            copy.indexB = ref.indexB + column - 1;
                            copy.indexD = -1;
                            this.setResultRef(copy.toToken());
                        } else {
                            this.setErrorResult((short)13);
                        }
                    } else if (width == 1) {
                        this.setResultRef(token);
                    } else {
                        copy = (FormulaToken)ref.clone();
                        copy.indexA = ref.indexA;
                        copy.indexC = ref.indexC;
                        copy.indexB = ref.indexB + column - 1;
                        copy.indexD = copy.indexB;
                        this.setResultRef(copy.toToken());
                    }
                } else if (column == 0) {
                    if (width == 1) {
                        if (row <= height) {
                            copy = (FormulaToken)ref.clone();
                            copy.indexA = ref.indexA + row - 1;
                            copy.indexC = -1;
                            copy.indexB = ref.indexB;
                            copy.indexD = -1;
                            this.setResultRef(copy.toToken());
                        } else {
                            this.setErrorResult((short)13);
                        }
                    } else if (height == 1) {
                        this.setResultRef(token);
                    } else {
                        copy = (FormulaToken)ref.clone();
                        copy.indexA = ref.indexA + row - 1;
                        copy.indexC = copy.indexA;
                        copy.indexB = ref.indexB;
                        copy.indexD = ref.indexD;
                        this.setResultRef(copy.toToken());
                    }
                } else {
                    // Both positions are nonzero, so the result is the single cell at that row and
                    // column, counted from the top-left.
                    copy = (FormulaToken)ref.clone();
                    copy.indexA = ref.indexA + row - 1;
                    copy.indexC = -1;
                    copy.indexB = ref.indexB + column - 1;
                    copy.indexD = -1;
                    this.setResultRef(copy.toToken());
                }

            }
        }
    }

    private void setArrayResult(Grid grid) {
        this.host.storeToken(grid);
    }

    private void setStringResult(String text) {
        this.host.pushString(text);
    }

    /**
     * Outside array evaluation the first argument's reference is stored unchanged. In array mode
     * its values are transposed into a cols x rows grid: a 2x3 source becomes 3x2, with
     * source(1,2) placed at (2,1). Any error cell pushes 14 instead, and more than 1048575 rows
     * pushes 12.
     */
    private void evalCount(ArrayList<Token> args) {
        Token first = args.get(0);
        short code = first.getCode();
        if (CellValueCalc.isErrorCode(code)) {
            this.setErrorResult(code);
        } else if (this.calculator.rangeRowCount(first) > 1) {
            this.setErrorResult((short)13);
        } else if (this.host.getArrayRange() == null) {
            this.setResultRef(first);
        } else if (CellValueCalc.getRowCount(first) > 1048575) {
            this.setErrorResult((short)12);
        } else {
            Grid source = this.getArrayValue(first);
            if (source == null) {
                return;
            }

            int rows = source.rows;
            // The column count is read as an unsigned 16-bit value by masking with 0xFFFF.
            int cols = source.cols & '\uffff';
            Grid transposed = this.newArray(cols, rows);

            for(int row = 0; row < rows; ++row) {
                for(int col = 0; col < cols; ++col) {
                    Object cell = source.getCell(row, col);
                    if (CellValueCalc.isErrorValue(cell)) {
                        this.setErrorResult((short)14);
                        return;
                    }

                    transposed.setCell(col, row, cell);
                }
            }

            this.setArrayResult(transposed);
        }
    }

    /**
     * Searches the first row (function 605) or the first column of a table for a value and returns
     * the item that is index rows down or index columns across from the match. An optional fourth
     * argument chooses between a sorted search (nonzero, the default) and an exact or wildcard
     * scan (zero).
     */
    private void evalMatchFunction(ArrayList<Token> args, short function) {
        int size = args.size();
        boolean readFromSheet = false;
        Token valueToken = args.get(0);
        short valueCode = valueToken.getCode();
        if (CellValueCalc.isErrorCode(valueCode)) {
            this.setErrorResult(valueCode);
            return;
        }

        if (this.host.getArrayRange() == null) {
            if (valueCode == 122) {
                this.setErrorResult((short)7);
                return;
            }

            if (this.calculator.rangeRowCount(valueToken) > 1) {
                this.setErrorResult((short)13);
                return;
            }
        }

        Token table = args.get(1);
        short tableCode = table.getCode();
        if (CellValueCalc.isErrorCode(tableCode)) {
            this.setErrorResult(tableCode);
            return;
        }

        Token indexToken = args.get(2);
        short indexCode = indexToken.getCode();
        if (CellValueCalc.isErrorCode(indexCode)) {
            this.setErrorResult(indexCode);
            return;
        }

        boolean isGrid;
        // A code-16 table is a Grid. Reference tables must be code 3, 4, 17 or 18 and have a
        // single area.
        if (tableCode == 16) {
            isGrid = true;
        } else {
            if (tableCode != 3 && tableCode != 4 && tableCode != 17 && tableCode != 18) {
                this.setErrorResult((short)9);
                return;
            }

            if (this.calculator.rangeRowCount(table) > 1) {
                this.setErrorResult((short)7);
                return;
            }

            isGrid = false;
        }

        boolean horizontal = function == 605;
        int rows = CellValueCalc.getRowCount(table);
        int columns = CellValueCalc.getColumnCount(table);
        int count = horizontal ? columns : rows;
        Token rangeLookupToken = null;
        CellLookup cells;
        DepthRef depthRange;
        if (isGrid) {
            cells = (Grid)table;
            depthRange = null;
        } else {
            RangeCellIterator iterator = this.calculator.tempStringsA;
            // For a depth-qualified table only the first row or column is handed to the iterator,
            // through the scratch DepthRef. The matched item is later read back from the sheet
            // with the original start row and column.
            if (table instanceof DepthRef) {
                DepthRef source = (DepthRef)table;
                int startRow = source.startRow;
                int endRow = source.endRow;
                short startCol = source.startCol;
                short endCol = source.endCol;
                depthRange = this.getCalcContext();
                depthRange.depth = source.depth;
                // only the first row or column of the table is searched
                if (horizontal) {
                    if (endRow > startRow) {
                        endRow = startRow;
                    }
                } else if (endCol > startCol) {
                    endCol = startCol;
                }

                depthRange.startRow = startRow;
                depthRange.startCol = startCol;
                depthRange.endRow = endRow;
                depthRange.endCol = endCol;
                // A failed init pushes 9 and an iterator that reports no data pushes 13. For a
                // vertical search the iterator's own count replaces the row count.
                if (!iterator.init(this.host.getSheet(), depthRange, false, true)) {
                    this.setErrorResult((short)9);
                    return;
                }

                if (iterator.isNoData()) {
                    this.setErrorResult((short)13);
                    return;
                }

                if (!horizontal) {
                    count = iterator.getCount();
                }

                readFromSheet = true;
            } else {
                SheetView sheet = this.host.getSheet();
                iterator.init(sheet, table, false, false);
                // The search length is clipped to the sheet's used extent. For rows 0 to 1048575
                // on a sheet whose maximum row is 99, count is 100. A start beyond the maximum
                // gives 0, so the search returns -1 and pushes 9.
                if (table instanceof RangeRef) {
                    RangeRef range = (RangeRef)table;
                    if (horizontal) {
                        short startCol = range.startCol;
                        short endCol = range.endCol;
                        int lastCol = Math.min(sheet.getMaxColumn(), endCol);
                        if (startCol > lastCol) {
                            count = 0;
                        } else {
                            count = lastCol - startCol + 1;
                        }
                    } else {
                        int startRow = range.startRow;
                        int endRow = range.endRow;
                        int lastRow = Math.min(sheet.getMaxRow(), endRow);
                        if (startRow > lastRow) {
                            count = 0;
                        } else {
                            count = lastRow - startRow + 1;
                        }
                    }
                }

                depthRange = null;
            }

            cells = iterator;
        }

        if (size > 3) {
            rangeLookupToken = args.get(3);
            short rangeLookupCode = rangeLookupToken.getCode();
            if (CellValueCalc.isErrorCode(rangeLookupCode)) {
                this.setErrorResult(rangeLookupCode);
                return;
            }
        }

        if (tableCode == 118) {
            this.setErrorResult((short)9);
            return;
        }

        boolean sorted;
        if (size > 3) {
            // A NaN from the evaluator ends the call without a result of this method's own.
            double rangeLookup = this.getNumericValue(rangeLookupToken);
            if (Double.isNaN(rangeLookup)) {
                return;
            }

            // Any nonzero value selects the sorted search, so both 1 and -1 use findLastMatch.
            sorted = rangeLookup != 0.0;
        } else {
            sorted = true;
        }

        if (!this.isScalarType(tableCode)) {
            this.setErrorResult((short)7);
            return;
        }

        double indexValue = this.getNumberValue(indexToken);
        if (Double.isNaN(indexValue)) {
            return;
        }

        Object value = this.getValue(valueToken);
        if (value instanceof FormulaCommonError) {
            this.setErrorResult((short)((FormulaCommonError)value).getErrorType());
            return;
        }

        int match;
        if (sorted) {
            match = this.findLastMatch(value, cells, count, horizontal);
        } else {
            match = this.matchWithWildcards(value, cells, count, horizontal);
        }

        if (match < 0) {
            this.setErrorResult((short)9);
            return;
        }

        // The index is floored, so 2.9 becomes 2 and 0.5 becomes 0, which pushes 7. Values above
        // 2147483646 return the number 0 instead of an error.
        double floor = Math.floor(indexValue);
        if (floor < 1.0) {
            this.setErrorResult((short)7);
            return;
        }

        if (floor > 2.147483646E9) {
            this.setNumberResult(0.0);
            return;
        }

        Object result;
        // For a horizontal match at column 3 with index 2, the item is cells.lookup(1,3), the
        // second row of that column. Index values larger than the table's row count push 13.
        if (function == 605) {
            if (floor > rows) {
                this.setErrorResult((short)13);
                return;
            }

            int offset = (int)floor - 1;
            if (!readFromSheet) {
                result = cells.lookup(offset, match);
            } else {
                int row = depthRange.startRow + offset;
                int col = depthRange.startCol + match;
                result = this.host.resolveReference(depthRange.depth, row, col, row, col, false);
            }
        } else {
            if (floor > columns) {
                this.setErrorResult((short)13);
                return;
            }

            // For a vertical match at row 4 with index 3, the item is cells.lookup(4,2), the third
            // column of that row.
            int offset = (int)floor - 1;
            if (!readFromSheet) {
                result = cells.lookup(match, offset);
            } else {
                int row = depthRange.startRow + match;
                int col = depthRange.startCol + offset;
                result = this.host.resolveReference(depthRange.depth, row, col, row, col, false);
            }
        }

        this.setGenericResult(result);
    }

    /**
     * Returns the row count, or the column count when countRows is false, for codes 4, 16 and 18.
     * Other non-error single areas count as 1. Multi-area arguments and codes 5, 6 and 109 push 7,
     * and code 121 pushes 13.
     */
    private void evalDimension(ArrayList<Token> args, boolean countRows) {
        Token first = args.get(0);
        short code = first.getCode();
        int result = 1;
        if (this.calculator.rangeRowCount(first) > 1) {
            this.setErrorResult((short)7);
        } else {
            switch(code) {
                case 4:
                case 16:
                case 18:
                    result = countRows ? CellValueCalc.getRowCount(first) : CellValueCalc.getColumnCount(first);
                    break;
                case 5:
                case 6:
                case 109:
                    this.setErrorResult((short)7);
                    return;
                case 121:
                    this.setErrorResult((short)13);
                    return;
                default:
                    if (CellValueCalc.isErrorCode(code)) {
                        this.setErrorResult(code);
                        return;
                    }
                    break;
            }

            this.setNumberResult((double)result);
        }
    }

    private void setBooleanResult(boolean value) {
        this.host.pushBoolean(value);
    }

    /**
     * Returns true only for codes 0, 1, 3, 4, 16, 17 and 18; callers use it to accept an
     * argument's form as a single value, grid or single reference.
     */
    private boolean isScalarType(short code) {
        switch(code) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                return true;
            default:
                return false;
        }
    }

    private double getNumberValue(Token token) {
        return this.calculator.evaluateDouble(token);
    }

    /**
     * Linear scan for descending data. It returns the first cell equal to the criterion, or else
     * the last same-type cell larger than it, or -1. With [9,7,4,2] and criterion 5, the scan
     * passes 9 and 7, stops at 4 and returns 1, the index of 7. A criterion of 10 returns -1 at
     * once, and 1 returns 3.
     */
    private int findFirstMatch(Object value, CellLookup cells, int count, boolean horizontal) {
        int type = this.classifyValue(value, true);
        if (type == 0) {
            return -1;
        } else {
            double number = 0.0;
            String text = "";
            boolean flag = false;
            if (type == 1) {
                if (value != null) {
                    number = ((Number)value).doubleValue();
                }
            } else if (type == 2) {
                text = (String)value;
            } else {
                flag = (Boolean)value;
            }

            int lastIndex = -1;

            for(int i = 0; i < count; ++i) {
                Object cell = horizontal ? cells.lookup(0, i) : cells.lookup(i, 0);
                if (type == this.classifyValue(cell, false)) {
                    int comparison = this.compareWithCriterion(type, number, text, flag, cell);
                    if (comparison == 0) {
                        return i;
                    }

                    // Because equality was handled just above, reaching here means the criterion
                    // is larger than the cell; under descending order no later cell can qualify.
                    if (comparison >= 0) {
                        return lastIndex;
                    }

                    lastIndex = i;
                }
            }

            return lastIndex;
        }
    }

    /**
     * Like classifyValue, but it keeps false (3) apart from true (4), so comparing two codes also
     * compares the boolean values. Unlike classifyValue, it accepts any Boolean instance.
     */
    private int typeCodeOf(Object value, boolean nullAsNumber) {
        if (value instanceof Number) {
            return 1;
        } else if (value == null) {
            return nullAsNumber ? 1 : 0;
        } else if (value instanceof String) {
            return 2;
        } else if (value == Boolean.FALSE) {
            return 3;
        } else {
            return value == Boolean.TRUE ? 4 : 0;
        }
    }

    /**
     * Resolves text as a reference. The text is converted to half-width characters, runs of dots
     * become a colon, and the result is parsed in A1 form or, when the style argument is exactly
     * 0, in R1C1 form relative to the current cell. Text that does not parse is looked up as a
     * defined name that must yield exactly one item. The resolved reference is stored as a token,
     * not its value.
     */
    private void evalIndirect(DoorsDocument document, ArrayList<Token> args) {
        int size = args.size();
        Token textToken = args.get(0);
        Token styleToken = size == 2 ? args.get(1) : null;
        SheetView sheet = this.calculator.getSheet2(document);
        int row = this.host.getRow();
        int col = this.host.getCol();
        String text = this.getStringValue(textToken);
        if (text == null) {
            return;
        }

        double a1Style = 1.0;
        if (size == 2) {
            a1Style = this.getNumericValue(styleToken);
            if (Double.isNaN(a1Style)) {
                return;
            }
        }

        boolean r1c1 = a1Style == 0.0;
        String reference = CellFormatUtil.toHalfWidth(text);
        int dotsIndex = reference.indexOf("..");
        if (dotsIndex >= 0) {
            // a run of dots starting with ".." is read as a range colon
            int length = reference.length();
            StringBuffer buffer = new StringBuffer(length);
            int position = 0;

            // Each ".." and the dots after it are replaced by one colon, so "A1..B3" and
            // "A1....B3" both become "A1:B3".
            for(int found = dotsIndex; found >= 0; found = reference.indexOf("..", position)) {
                while(position < found) {
                    buffer.append(reference.charAt(position));
                    ++position;
                }

                buffer.append(':');
                // The empty body only advances position past the remaining dots of the run.
                for(position = found + 2; position < length && reference.charAt(position) == '.'; ++position) {
                }
            }

            while(position < length) {
                buffer.append(reference.charAt(position));
                ++position;
            }

            reference = buffer.toString();
        }

        FormulaToken parsed = ReferenceParser.parseReferenceRc(reference, sheet, row, col, r1c1);
        FormulaToken ref;
        if (parsed == null) {
            if (sheet == null) {
                this.setErrorResult((short)13);
                return;
            }

            NamedRangeManager manager = NamedRangeManager.getManager(sheet.getWorkbook());
            DefinedName name = null;
            if (manager != null) {
                name = manager.getRange(sheet, reference);
            }

            if (name == null) {
                this.setErrorResult((short)13);
                return;
            }

            FormulaToken[] items = name.getItemsFor(sheet);
            // A name with no item array, with more than one item, or with a null first item pushes
            // 13.
            if (items == null || items.length > 1 || items[0] == null) {
                this.setErrorResult((short)13);
                return;
            }

            // The name's item is cloned before resolveNameIndex runs, so the stored definition is
            // not changed.
            ref = (FormulaToken)items[0].clone();
            if (ref.getType() == 15) {
                ref.resolveNameIndex();
            }
        } else {
            ref = (FormulaToken)parsed.clone();
            short type = ref.getType();
            // Codes 17 and 18 point outside the current sheet and need a workbook; without one the
            // reference cannot be resolved and 13 is pushed.
            if (type == 17 || type == 18) {
                if (ref.book == null) {
                    this.setErrorResult((short)13);
                    return;
                }

                ref.resolveNameIndex();
            }
        }

        Token token = ref.toToken();
        if (token == null) {
            this.setErrorResult((short)13);
        } else {
            this.setResultRef(token);
        }
    }

    /**
     * Converts a cell value into a result. Null stores the Token.NEWLINE token, and numbers,
     * booleans and strings are pushed as such. A FormulaCommonError pushes its own error type, and
     * any other object pushes 7.
     */
    private void setGenericResult(Object value) {
        if (value == null) {
            this.setResultRef(Token.NEWLINE);
        } else if (value instanceof Number) {
            this.setNumberResult(((Number)value).doubleValue());
        } else if (value instanceof Boolean) {
            this.setBooleanResult((Boolean)value);
        } else if (value instanceof String) {
            this.setStringResult((String)value);
        } else {
            short error;
            if (value instanceof FormulaCommonError) {
                error = (short)((FormulaCommonError)value).getErrorType();
            } else {
                error = 7;
            }

            this.setErrorResult(error);
        }

    }

    private void evalFirstArgument(ArrayList<Token> args) {
        Token first = args.get(0);
        this.setReferenceResult(first);
    }

    private void setErrorResult(short error) {
        this.host.pushError(error);
    }

    /**
     * Returns the first position whose cell equals the criterion, or -1. Numbers match by ==, and
     * booleans match only the same truth value. Text without *, ? or ~ is compared through
     * CharCodes with strict comparison turned off. Text containing any of them goes through
     * TextSearch.find, and a hit counts when found[1] is positive. A null criterion searches as
     * the number 0, while empty cells never match.
     */
    private int matchWithWildcards(Object value, CellLookup cells, int count, boolean horizontal) {
        short type = (short)this.typeCodeOf(value, true);
        double number = 0.0;
        String text = "";
        if (type == 1) {
            if (value != null) {
                number = ((Number)value).doubleValue();
            }
        } else if (type == 2) {
            text = (String)value;
        }

        for(int i = 0; i < count; ++i) {
            Object cell;
            if (horizontal) {
                cell = cells.lookup(0, i);
            } else {
                cell = cells.lookup(i, 0);
            }

            short cellType = (short)this.typeCodeOf(cell, false);
            if (cellType != 5 && type == cellType) {
                if (cellType != 1) {
                    if (cellType == 3 || cellType == 4) {
                        return i;
                    }

                    if (!text.contains("*") && !text.contains("?") && !text.contains("~")) {
                        boolean strict = CharCodes.isStrictCompare();
                        CharCodes.setStrictCompare(false);
                        int comparison = CharCodes.compare(text, FormulaCalculator.toText(cell), false);
                        if (strict) {
                            CharCodes.setStrictCompare(true);
                        }

                        if (comparison == 0) {
                            return i;
                        }
                    } else {
                        int[] found = TextSearch.find(text, FormulaCalculator.toText(cell), false, false, true, true, 0);
                        if (found != null && found[1] > 0) {
                            return i;
                        }
                    }
                } else if (number == this.toDouble(cell)) {
                    return i;
                }
            }
        }

        return -1;
    }

    private String getStringValue(Token token) {
        return this.calculator.evaluateText(token);
    }

    /**
     * On a restricted sheet this pushes 11. With codes 121 or 122 in either argument it pushes 7.
     * Otherwise a single argument pushes its text, and a second argument has its value pushed,
     * with numbers going through setNumberResult. Errors in the first argument are reported before
     * those in the second, and more than one area in either pushes 13.
     */
    private void evalValueConvert(ArrayList<Token> args) {
        short secondCode = -1;
        short error;
        if (this.host.getSheet().isRestricted()) {
            error = 11;
        } else {
            Token first = args.get(0);
            short firstCode = first.getCode();
            boolean hasSecond = false;
            Token second = null;
            if (args.size() == 2) {
                hasSecond = true;
                second = args.get(1);
                secondCode = second.getCode();
            }

            if (firstCode != 121 && firstCode != 122 && (!hasSecond || secondCode != 121 && secondCode != 122)) {
                if (CellValueCalc.isErrorCode(firstCode)) {
                    this.setErrorResult(firstCode);
                    return;
                }

                if (hasSecond && CellValueCalc.isErrorCode(secondCode)) {
                    this.setErrorResult(secondCode);
                    return;
                }

                if (this.calculator.rangeRowCount(first) > 1 || hasSecond && this.calculator.rangeRowCount(second) > 1) {
                    error = 13;
                } else {
                    if (hasSecond) {
                        Object value = this.getValue(second);
                        if (value instanceof Number) {
                            this.setNumberResult(((Number)value).doubleValue());
                        } else {
                            this.setGenericResult(value);
                        }
                    } else {
                        String text = this.getStringValue(first);
                        if (text == null) {
                            return;
                        }

                        this.setStringResult(text);
                    }

                    return;
                }
            } else {
                error = 7;
            }
        }

        this.setErrorResult(error);
    }

    private double getNumericValue(Token token) {
        return this.calculator.evaluateNumeric(token);
    }

    /**
     * Pushes 1 for codes 3 and 4 and for single-area codes 17 and 18; an area count below 0 pushes
     * 13 and above 1 pushes 7. Code 121 pushes its grid's cols field. Any other code pushes its
     * own error or 7.
     */
    private void evalRowValue(ArrayList<Token> args) {
        Token first = args.get(0);
        short code = first.getCode();
        short result = 1;
        switch(code) {
            case 3:
            case 4:
                break;
            case 17:
            case 18:
                int areas = this.calculator.rangeRowCount(first);
                if (areas < 0) {
                    this.setErrorResult((short)13);
                    return;
                }

                if (areas > 1) {
                    this.setErrorResult((short)7);
                    return;
                }
                break;
            case 121:
                result = ((Grid)first).cols;
                break;
            default:
                if (CellValueCalc.isErrorCode(code)) {
                    this.setErrorResult(code);
                } else {
                    this.setErrorResult((short)7);
                }

                return;
        }

        this.setNumberResult((double)result);
    }

    private Grid getArrayValue(Token token) {
        return this.calculator.evaluateToMatrix(token);
    }

    /**
     * Returns 1-based row numbers. With no argument it uses the current row, or in array mode the
     * start of the array range. A cell argument gives its row and a range gives its start row. In
     * array mode the result is a count x 1 grid of consecutive numbers: rows 4 to 6 zero-based
     * give 5, 6 and 7.
     */
    private void evalRowFunction(ArrayList<Token> args) {
        CellRange arrayRange = this.host.getArrayRange();
        boolean arrayMode = this.host.hasArrayRange();
        int size = args.size();
        int available = -1;
        int count = 1;
        int startRow;
        if (size == 0) {
            if (arrayMode && arrayRange != null) {
                // getRowCount is already inclusive (end - start + 1), as COLUMN counts its width.
                count = arrayRange.getRowCount();
                startRow = arrayRange.getStartRow();
            } else {
                startRow = this.host.getRow();
            }
        } else {
            Token first = args.get(0);
            short code = first.getCode();
            int areas = this.calculator.rangeRowCount(first);
            if (areas > 1) {
                this.setErrorResult((short)7);
                return;
            }

            if (areas < 0) {
                this.setErrorResult((short)13);
                return;
            }

            switch(code) {
                case 3:
                case 17:
                    startRow = ((CellRef)first).row;
                    break;
                case 4:
                case 18:
                    RangeRef range = (RangeRef)first;
                    SheetView sheet = this.host.getSheet();
                    if (arrayMode) {
                        count = range.endRow - range.startRow + 1;
                        if (code == 18) {
                            // For a depth-qualified range, the sheet used for the row limit comes
                            // from the depth's workbook reference when both of its indexes are
                            // set; otherwise the current sheet is kept.
                            int depth = ((DepthRef)first).depth;
                            if (depth >= 0) {
                                Object[] reference = sheet.getWorkbook().getReference(depth);
                                if (reference != null && reference[0] != null) {
                                    WorkBook book = (WorkBook)reference[0];
                                    int[] indexes = (int[])reference[1];
                                    int firstIndex = indexes[0];
                                    int secondIndex = indexes[1];
                                    if (firstIndex != -1 && secondIndex != -1 && book != null) {
                                        sheet = book.getSheetFromIndex((byte)0, firstIndex);
                                    }
                                }
                            }
                        }

                        // rows left on the sheet from the start of the range
                        available = sheet.getMaxRow() - range.startRow + 1;
                    }

                    startRow = range.startRow;
                    break;
                case 121:
                    this.setErrorResult((short)13);
                    return;
                default:
                    if (CellValueCalc.isErrorCode(code)) {
                        this.setErrorResult(code);
                    } else {
                        this.setErrorResult((short)7);
                    }

                    return;
            }
        }

        // Row indexes are zero-based internally, so 1 is added for the result.
        int firstRow = startRow + 1;
        if (arrayMode) {
            // The grid is sized before count is capped by the rows available on the sheet, so any
            // rows past that limit stay unset.
            Grid result = this.newArray(count, 1);
            if (available >= 0) {
                count = Math.min(available, count);
            }

            for(int i = 0; i < count; ++i) {
                result.setCell(i, 0, (long)(firstRow + i));
            }

            this.setArrayResult(result);
        } else {
            this.setNumberResult((double)firstRow);
        }

    }

    private Object getValue(Token token) {
        return this.calculator.evaluateObject(token);
    }

    /**
     * Column counterpart of evalRowFunction. It returns 1-based column numbers, a 1 x count grid
     * in array mode, and a single number otherwise. Unlike the row version, it does not cap the
     * count at the sheet's extent.
     */
    private void evalColumnFunction(ArrayList<Token> args) {
        CellRange arrayRange = this.host.getArrayRange();
        boolean arrayMode = arrayRange != null;
        int count = 1;
        int startColumn;
        CellRef cellRef;
        RangeRef range;
        if (args.size() == 0) {
            if (arrayMode) {
                count = arrayRange.getEndColumn() - arrayRange.getStartColumn() + 1;
                startColumn = arrayRange.getStartColumn();
            } else {
                startColumn = this.host.getCol();
            }
        } else {
            Token first = args.get(0);
            short code = first.getCode();
            if (this.calculator.rangeRowCount(first) > 1) {
                this.setErrorResult((short)7);
                return;
            }

            switch(code) {
                case 3:
                    cellRef = (CellRef)first;
                    startColumn = cellRef.column;
                    break;
                case 4:
                    range = (RangeRef)first;
                    // Outside array mode a range yields only its first column, so count stays 1.
                    count = arrayMode ? range.endCol - range.startCol + 1 : 1;
                    startColumn = range.startCol;
                    break;
                case 17:
                    cellRef = (CellRef)first;
                    startColumn = cellRef.column;
                    break;
                case 18:
                    range = (RangeRef)first;
                    count = arrayMode ? range.endCol - range.startCol + 1 : 1;
                    startColumn = range.startCol;
                    break;
                case 121:
                    this.setErrorResult((short)13);
                    return;
                default:
                    if (CellValueCalc.isErrorCode(code)) {
                        this.setErrorResult(code);
                    } else {
                        this.setErrorResult((short)7);
                    }

                    return;
            }
        }

        startColumn += 1;
        if (arrayMode) {
            Grid result = this.newArray(1, count);

            for(int i = 0; i < count; ++i) {
                result.setCell(0, i, (long)(startColumn + i));
            }

            this.setResultRef(result);
        } else {
            this.setNumberResult((double)startColumn);
        }

    }

    private void setResultRef(Token token) {
        this.host.storeToken(token);
    }

    /**
     * Returns the 1-based position of a value in a one-row or one-column table. A third argument
     * picks the search: positive or absent uses findLastMatch for ascending data, 0 uses
     * matchWithWildcards, and negative uses findFirstMatch for descending data. An error in any
     * argument is pushed first, and a two-dimensional table pushes 9.
     */
    private void evalMatchPosition(ArrayList<Token> args) {
        int size = args.size();
        boolean horizontal = false;

        for(int i = 0; i < size; ++i) {
            short code = args.get(i).getCode();
            if (CellValueCalc.isErrorCode(code)) {
                this.setErrorResult(code);
                return;
            }

            if (i == 1 && code != 3 && code != 17 && code != 4 && code != 18 && code != 16) {
                this.setErrorResult((short)9);
                return;
            }
        }

        Token table = args.get(1);
        short tableCode = table.getCode();
        if (this.calculator.rangeRowCount(table) <= 1 && tableCode != 121) {
            int rows = CellValueCalc.getRowCount(table);
            int columns = CellValueCalc.getColumnCount(table);
            if (rows != 1 && columns != 1) {
                this.setErrorResult((short)9);
            } else {
                CellLookup cells;
                if (tableCode == 16) {
                    Grid grid = (Grid)table;
                    cells = grid;
                    // When the grid records dirty row bounds, the search length is limited to that
                    // span; rows 2 to 5 allow 4 positions.
                    if (grid.dirtyMaxRow >= 0 && grid.dirtyMinRow >= 0) {
                        rows = Math.min(rows, grid.dirtyMaxRow - grid.dirtyMinRow + 1);
                    }
                } else {
                    RangeCellIterator iterator = this.calculator.tempStringsA;
                    iterator.init(this.host.getSheet(), table, false, false);
                    cells = iterator;
                }

                int matchType = 1;
                if (size == 3) {
                    double matchValue = this.getNumberValue(args.get(2));
                    if (Double.isNaN(matchValue)) {
                        return;
                    }

                    if (matchValue < 0.0) {
                        matchType = -1;
                    } else if (matchValue == 0.0) {
                        matchType = 0;
                    }
                }

                Object value = this.getValue(args.get(0));
                if (value instanceof FormulaCommonError) {
                    this.setErrorResult((short)((FormulaCommonError)value).getErrorType());
                } else {
                    if (rows == 1) {
                        horizontal = true;
                    }

                    // For a vertical table the row count is stored in columns, which then serves
                    // as the search length either way.
                    if (!horizontal) {
                        columns = rows;
                    }

                    int index;
                    if (matchType == 0) {
                        index = this.matchWithWildcards(value, cells, columns, horizontal);
                    } else if (matchType > 0) {
                        index = this.findLastMatch(value, cells, columns, horizontal);
                    } else {
                        index = this.findFirstMatch(value, cells, columns, horizontal);
                    }

                    if (index < 0) {
                        this.setErrorResult((short)9);
                    } else {
                        // The zero-based match becomes a 1-based position, so a hit at index 2
                        // returns 3.
                        this.setNumberResult((double)(index + 1));
                    }

                }
            }
        } else {
            this.setErrorResult((short)7);
        }
    }

    /**
     * Picks a value or slice by 1-based row and column, and optionally by area number. Each number
     * is truncated; negative rows or columns push 7, an area of 0 or less pushes 7, and values
     * above the int range push 13. References go through offsetReference, multi-area grids select
     * one area first, plain grids are indexed here, and codes 0 and 1 accept only positions up to
     * 1.
     */
    private void evalIndexFunction(ArrayList<Token> args) {
        int size = args.size();
        Token source = args.get(0);
        short code = source.getCode();
        Token rowToken = args.get(1);
        Token columnToken = null;
        Token areaToken = null;
        if (size > 2) {
            columnToken = args.get(2);
            if (size == 4) {
                areaToken = args.get(3);
            }
        }

        double rowValue = this.getNumberValue(rowToken);
        if (Double.isNaN(rowValue)) {
            return;
        }

        double rowNumber = EngineeringTables.truncate(rowValue);
        double columnNumber = 0.0;
        if (rowNumber < 0.0) {
            this.setErrorResult((short)7);
            return;
        }

        double areaNumber = 1.0;
        if (size > 2) {
            double columnValue = this.getNumberValue(columnToken);
            if (Double.isNaN(columnValue)) {
                return;
            }

            columnNumber = EngineeringTables.truncate(columnValue);
            if (columnNumber < 0.0) {
                this.setErrorResult((short)7);
                return;
            }

            if (size == 4) {
                double areaValue = this.getNumberValue(areaToken);
                if (Double.isNaN(areaValue)) {
                    return;
                }

                areaNumber = EngineeringTables.truncate(areaValue);
                if (areaNumber <= 0.0) {
                    this.setErrorResult((short)7);
                    return;
                }
            }
        }

        if (!(rowNumber > 2.147483647E9) && !(columnNumber > 2.147483647E9) && !(areaNumber > 2.147483647E9)) {
            int row = (int)rowNumber;
            int column = (int)columnNumber;
            int area = (int)areaNumber;
            // A single reference has one area, so any area number above 1 pushes 13.
            if (CellValueCalc.isAreaCode(code)) {
                if (area > 1) {
                    this.setErrorResult((short)13);
                    return;
                }

                this.offsetReference(source, row, column, size);
                return;
            }

            if (code == 121) {
                Grid areas = (Grid)source;
                // The areas of a code-121 token sit in row 0 of its grid, so area n reads column
                // n-1; an area beyond cols pushes 13.
                if (area > areas.cols) {
                    this.setErrorResult((short)13);
                    return;
                }

                this.offsetReference((Token)areas.getCell(0, area - 1), row, column, size);
                return;
            }

            if (code == 16) {
                Grid grid = (Grid)source;
                int rows = grid.rows;
                int cols = grid.cols & '\uffff';
                if (area > 1) {
                    this.setErrorResult((short)13);
                    return;
                }

                // Row 0 selects a whole column, copied into a rows x 1 array; with column 0 as
                // well, the grid itself is stored.
                if (row == 0) {
                    if (column == 0) {
                        this.setResultRef(source);
                        return;
                    }

                    if (column > cols) {
                        this.setErrorResult((short)13);
                        return;
                    }

                    Grid result = this.newArray(rows, 1);
                    for(int i = 0; i < rows; ++i) {
                        result.setCell(i, 0, grid.getCell(i, column - 1));
                    }

                    this.setArrayResult(result);
                    return;
                }

                Object value;
                if (column == 0) {
                    // When only a row is given and the grid has a single row, that number is
                    // treated as a column position: a 1x4 grid with position 3 returns cell (0,2).
                    // Otherwise column 0 copies the whole row into a 1 x cols array.
                    if (size != 2 || rows != 1) {
                        if (row > rows) {
                            this.setErrorResult((short)13);
                            return;
                        }

                        Grid result = this.newArray(1, cols);
                        for(int i = 0; i < cols; ++i) {
                            result.setCell(0, i, grid.getCell(row - 1, i));
                        }

                        this.setArrayResult(result);
                        return;
                    }

                    if (row > cols) {
                        this.setErrorResult((short)13);
                        return;
                    }

                    value = grid.getCell(0, row - 1);
                } else {
                    if (row > rows || column > cols) {
                        this.setErrorResult((short)13);
                        return;
                    }

                    value = grid.getCell(row - 1, column - 1);
                }

                this.setGenericResult(value);
                return;
            }

            if (code == 122) {
                this.setErrorResult((short)7);
                return;
            }

            if (row <= 1 && column <= 1) {
                if (code != 0 && code != 1) {
                    this.setErrorResult((short)7);
                    return;
                }

                this.setNumberResult(this.getNumberValue(source));
                return;
            }

            this.setErrorResult((short)13);
            return;
        }

        this.setErrorResult((short)13);
    }

    /**
     * Shifts a base reference by row and column offsets and optionally gives it a new height and
     * width, storing the resulting reference. An error code in any argument pushes 10. The new
     * range must start and end within rows 0 to 1048575 and columns 0 to 16383, or 13 is pushed.
     */
    private void evalOffsetFunction(ArrayList<Token> args) {
        int size = args.size();

        for(int i = 0; i < size; ++i) {
            short code = args.get(i).getCode();
            if (CellValueCalc.isErrorCode(code)) {
                this.setErrorResult((short)10);
                return;
            }
        }

        short heightCode = -1;
        short widthCode = -1;
        Token rowsToken = args.get(1);
        Token colsToken = args.get(2);
        Token heightToken = null;
        Token widthToken = null;
        if (size > 3) {
            heightToken = args.get(3);
            heightCode = heightToken.getCode();
            if (size == 5) {
                widthToken = args.get(4);
                widthCode = widthToken.getCode();
            }
        }

        double number = this.getNumberValue(rowsToken);
        if (Double.isNaN(number)) {
            return;
        }

        // Adding 1e-7 before flooring lets a value just below an integer, such as 2.99999999,
        // reach 3; -1.5 still floors to -2.
        double rowOffset = Math.floor(number + 1.0E-7);
        number = this.getNumberValue(colsToken);
        if (Double.isNaN(number)) {
            return;
        }

        double columnOffset = Math.floor(number + 1.0E-7);
        Token base = args.get(0);
        short baseCode = base.getCode();
        FormulaToken ref = FormulaToken.fromToken(base, this.host.getSheet());
        if (ref == null) {
            this.setErrorResult((short)7);
        } else {
            int height;
            int width;
            // Height and width default to the base's size: 1x1 for a single cell and the inclusive
            // spans for codes 4 and 18.
            if (baseCode != 4 && baseCode != 18) {
                height = 1;
                width = 1;
            } else {
                height = Math.abs(ref.indexC - ref.indexA) + 1;
                width = Math.abs(ref.indexD - ref.indexB) + 1;
            }

            if (size > 3) {
                if (heightCode != 118) {
                    number = this.getNumberValue(heightToken);
                    if (Double.isNaN(number)) {
                        return;
                    }

                    // A given height or width is floored and then made positive, so -3.5 becomes
                    // 4; a result of 0 pushes 13. Arguments of code 118 keep the default.
                    height = (int)Math.abs(Math.floor(number));
                    if (height == 0) {
                        this.setErrorResult((short)13);
                        return;
                    }
                }

                if (size == 5 && widthCode != 118) {
                    number = this.getNumberValue(widthToken);
                    if (Double.isNaN(number)) {
                        return;
                    }

                    width = (int)Math.abs(Math.floor(number));
                    if (width == 0) {
                        this.setErrorResult((short)13);
                        return;
                    }
                }
            }

            // The base is cloned before its indexes change. For a cell at row 4, column 2, with
            // offsets (2,1), height 3 and width 2, the new range covers rows 6 to 8 and columns 3
            // to 4.
            ref = (FormulaToken)ref.clone();
            ref.indexA += (int)rowOffset;
            if (ref.indexA >= 0 && ref.indexA <= 1048575) {
                ref.indexC = ref.indexA + height - 1;
                if (ref.indexC > 1048575) {
                    this.setErrorResult((short)13);
                } else {
                    ref.indexB += (int)columnOffset;
                    if (ref.indexB >= 0 && ref.indexB <= 16383) {
                        ref.indexD = ref.indexB + width - 1;
                        if (ref.indexD > 16383) {
                            this.setErrorResult((short)13);
                        } else {
                            Token result = ref.toToken();
                            this.setResultRef(result);
                        }
                    } else {
                        this.setErrorResult((short)13);
                    }
                }
            } else {
                this.setErrorResult((short)13);
            }

        }
    }

    /**
     * Builds reference text from a row and a column, both floored, through buildReference. The
     * reference type defaults to 1 and the style to 1 (A1 form), including for arguments of code
     * 118. An optional sheet name adds a prefix: an empty name gives "!", and any other is quoted,
     * as in 'Data'!.
     */
    private void evalAddressFunction(ArrayList<Token> args) {
        int size = args.size();
        short absCode = -1;
        short styleCode = -1;
        String sheetPrefix;
        Token rowToken = args.get(0);
        Token columnToken = args.get(1);
        Token absToken = null;
        Token styleToken = null;
        Token sheetToken = null;
        if (size > 2) {
            absToken = args.get(2);
            absCode = absToken.getCode();
            if (size > 3) {
                styleToken = args.get(3);
                styleCode = styleToken.getCode();
                if (size == 5) {
                    sheetToken = args.get(4);
                }
            }
        }

        double number = this.getNumberValue(rowToken);
        if (Double.isNaN(number)) {
            return;
        }

        double row = Math.floor(number);
        number = this.getNumberValue(columnToken);
        if (Double.isNaN(number)) {
            return;
        }

        double column = Math.floor(number);
        double a1Style = 1.0;
        double absType;
        if (size > 2) {
            if (absCode != 118) {
                absType = this.getNumberValue(absToken);
                if (Double.isNaN(absType)) {
                    return;
                }
            } else {
                absType = 1.0;
            }

            if (size > 3) {
                if (styleCode != 118) {
                    a1Style = this.getNumericValue(styleToken);
                }

                // This check runs even when the style argument was skipped, in which case a1Style
                // is still 1.0.
                if (Double.isNaN(a1Style)) {
                    return;
                }

                if (size == 5 && sheetToken.getCode() != 118) {
                    String sheetName = this.getStringValue(sheetToken);
                    if (sheetName == null) {
                        return;
                    }

                    if (sheetName.equalsIgnoreCase("")) {
                        sheetPrefix = "!";
                    } else {
                        sheetPrefix = "'" + sheetName + "'" + "!";
                    }
                } else {
                    sheetPrefix = "";
                }
            } else {
                sheetPrefix = "";
            }
        } else {
            sheetPrefix = "";
            absType = 1.0;
        }

        // The reference type and style are truncated to int here, not floored, so a type of 2.7
        // becomes 2 and a style of 0.5 becomes 0, which selects R1C1 form.
        String reference = this.buildReference((int)row, (int)column, (int)absType, (int)a1Style, sheetPrefix);
        if (reference == null) {
            return;
        }

        this.setStringResult(reference);
    }

    /**
     * Builds an array shaped like the index grid in the first argument. Each cell takes the value
     * at the same position in the choice argument its truncated index names, so 2.9 picks args[2].
     * Indexes outside 1 to size-1 or NaN give error 7 values, and error cells in the index grid
     * pass through unchanged. The choice arguments in args are replaced in place by their
     * evaluated arrays.
     */
    private void evalChooseValues(ArrayList<Token> args) {
        int size = args.size();
        Grid indexGrid = (Grid)args.get(0);
        int rows = indexGrid.rows;
        int cols = indexGrid.cols & '\uffff';

        for(int i = 1; i < size; ++i) {
            Token choice = args.get(i);
            args.set(i, this.calculator.evaluateArray(choice));
        }

        Grid result = this.newArray(rows, cols);
        int row;
        // Only rows within the index grid's dirty bounds are filled when such bounds are set; the
        // other rows of the result stay unset.
        if (indexGrid.dirtyMinRow < 0) {
            row = 0;
        } else {
            row = indexGrid.dirtyMinRow;
        }

        if (indexGrid.dirtyMaxRow >= 0) {
            rows = indexGrid.dirtyMaxRow + 1;
        }

        for(; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                Object cell = indexGrid.getCell(row, col);
                if (!(cell instanceof FormulaCommonError)) {
                    double number = this.toDouble(cell);
                    if (!Double.isNaN(number)) {
                        int index = (int)number;
                        if (index >= 1 && index < size) {
                            cell = ((Grid)args.get(index)).getCellSafe(row, col);
                            // A chosen cell that is itself a token is evaluated to its value
                            // before it is stored.
                            if (cell instanceof Token) {
                                cell = this.getValue((Token)cell);
                            }
                        } else {
                            cell = FormulaCommonError.getError(7);
                        }
                    } else {
                        cell = FormulaCommonError.getError(7);
                    }
                }

                result.setCell(row, col, cell);
            }
        }

        this.setResultRef(result);
    }

    /**
     * Routes each function code to its evaluator. Codes 604 and 612 share evalDimension, counting
     * columns and rows respectively. Codes 608 and 614 also receive the active document from
     * DocumentRegistry. Unlisted codes return without producing any result.
     */
    void dispatchFunction(short function, ArrayList<Token> args) {
        boolean countRows;
        switch(function) {
            case 600:
                this.evalAddressFunction(args);
                return;
            case 601:
                this.evalRowValue(args);
                return;
            case 602:
                this.evalChooseValues(args);
                return;
            case 603:
                this.evalColumnFunction(args);
                return;
            case 604:
                countRows = false;
                break;
            case 605:
            case 613:
                this.evalMatchFunction(args, function);
                return;
            case 606:
                this.evalValueConvert(args);
                return;
            case 607:
                this.evalIndexFunction(args);
                return;
            case 608:
                this.evalLookup(DocumentRegistry.getActiveBinder(), args);
                return;
            case 609:
                this.evalMatchPosition(args);
                return;
            case 610:
                this.evalOffsetFunction(args);
                return;
            case 611:
                this.evalRowFunction(args);
                return;
            case 612:
                countRows = true;
                break;
            case 614:
                this.evalIndirect(DocumentRegistry.getActiveBinder(), args);
                return;
            case 615:
                this.evalCount(args);
                return;
            case 616:
                this.evalFirstArgument(args);
                return;
            default:
                return;
        }

        this.evalDimension(args, countRows);
    }
}
