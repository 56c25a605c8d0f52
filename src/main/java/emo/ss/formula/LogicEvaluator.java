/*
 * Evaluates the logical worksheet functions for a formula evaluator. evaluateFunction maps a
 * function id to a handler, and each handler pushes its boolean, error or token result back
 * through the owning FormulaEvaluator instead of returning it. The AND, OR and XOR handlers reduce
 * every argument to a truth value: literal tokens go to the resolver's numeric evaluation, and
 * reference or array tokens go to a recursive walker that skips cells that are neither numbers nor
 * booleans. The hasOperand field is state shared between them: each reducer clears it, the walkers
 * set it whenever a value counts, and the reducer pushes error code 7 if nothing counted. The
 * other handlers negate one value, build an element-wise conditional array, or pick between two
 * argument tokens by the type code of the first.
 */
package emo.ss.formula;

import emo.doors.object.FormulaCommonError;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.Token;
import emo.ss1.attr.CellValueCalc;

import java.util.ArrayList;
import emo.ss.formula.calc.FormulaEvaluator;

/**
 * Keeps no result between calls apart from hasOperand; each instance is bound to one
 * FormulaEvaluator and to that evaluator's resolver.
 */
public class LogicEvaluator {

    /**
     * Supplies the current sheet, receives every pushed or stored result, and allocates result
     * arrays.
     */
    private FormulaEvaluator owner;
    /**
     * Captured once at construction; it evaluates single tokens and lends its tempStringsA
     * iterator to all three range walkers.
     */
    private FormulaCalculator resolver;
    /**
     * True once any argument or cell has produced a counted value during the current andAll, orAll
     * or xorAll call; each of them resets it at its start.
     */
    private boolean hasOperand;
    private static final boolean assertionsDisabled = true;

    /**
     * Reads evaluator.resolver only here, so a later change to that field on the evaluator is not
     * seen by this instance.
     */
    LogicEvaluator(FormulaEvaluator evaluator) {
        this.owner = evaluator;
        this.resolver = evaluator.resolver;
    }

    /**
     * Folds the truth values of one reference or array token with AND, starting from 1, so a token
     * with no counted values returns 1.0 and leaves the caller's AND unchanged. Returns NaN as
     * soon as a cell holds an error, after toNumber has pushed it. Example: cells TRUE, "x", 0
     * give 1, then skipped, then 1 & 0 = 0, so 0.0 is returned and hasOperand is set.
     */
    private double evaluateAnd(Token token) {
        short code = token.getCode();
        int result = 1;
        RangeCellIterator iterator;
        double value;
        switch(code) {
            case 3:
            case 4:
            case 17:
            case 18:
                // walk the referenced cells
                iterator = this.resolver.tempStringsA;

                // init positions the iterator on the first cell and reports whether one exists, so
                // an empty range skips the loop and returns the starting value.
                for(boolean hasNext = iterator.init(this.owner.getSheet(), token, false, true); hasNext; hasNext = iterator.next()) {
                    value = this.toNumber(iterator.getValue());
                    if (Double.isNaN(value)) {
                        return value;
                    }

                    if (!Double.isInfinite(value)) {
                        this.hasOperand = true;
                        result &= value != 0.0D ? 1 : 0;
                    }
                }

                return result != 0 ? 1.0D : 0.0D;
            // Codes not listed here contribute nothing and return the neutral start value.
            default:
                return result != 0 ? 1.0D : 0.0D;
            case 16:
            case 121:
                // array operand; with code 121 every cell holds a nested token
                Grid grid = (Grid)token;
                int rows = grid.rows;
                // Only the low 16 bits of cols are kept, reading it as an unsigned count from 0 to
                // 65535.
                int cols = grid.cols & '\uffff';

                for(int row = 0; row < rows; ++row) {
                    for(int col = 0; col < cols; ++col) {
                        Object cell = grid.getCell(row, col);
                        if (code == 121) {
                            // The nested token is folded by a recursive call, which sets
                            // hasOperand itself; a nested token with no counted values returns 1.0
                            // and so does not change result.
                            value = this.evaluateAnd((Token)cell);
                            if (Double.isNaN(value)) {
                                return value;
                            }
                        } else {
                            value = this.toNumber(cell);
                            if (Double.isNaN(value)) {
                                return value;
                            }

                            // Values that toNumber maps to +Infinity, such as strings and null,
                            // are ignored and do not set hasOperand.
                            if (Double.isInfinite(value)) {
                                continue;
                            }

                            this.hasOperand = true;
                        }

                        result &= value != 0.0D ? 1 : 0;
                    }
                }

                return result != 0 ? 1.0D : 0.0D;
        }
    }

    // NaN after reporting an error, +Infinity for values that are ignored
    private double toNumber(Object value) {
        // Errors are pushed here, so callers only need to stop on NaN and must not push again.
        if (value instanceof FormulaCommonError) {
            this.setError((short)((FormulaCommonError)value).getErrorType());
            return Double.NaN;
        } else if (value instanceof Number) {
            return ((Number)value).doubleValue();
        } else {
            // Example: Boolean.TRUE gives 1.0, Integer 0 gives 0.0, and a String or null gives
            // +Infinity.
            return value instanceof Boolean ? (((Boolean)value).booleanValue() ? 1.0D : 0.0D) : Double.POSITIVE_INFINITY;
        }
    }

    /**
     * Pushes an error code on the owner; callers return right after, so it stays the result.
     */
    private void setError(short errCode) {
        this.owner.pushError(errCode);
    }

    private void setBoolean(boolean value) {
        this.owner.pushBoolean(value);
    }

    /**
     * Same walk as evaluateAnd, but it folds with OR from 0, so a token with no counted values
     * returns 0.0, the neutral value for the caller's OR. Example: cells 0, "x", 2 give 0, then
     * skipped, then 0 | 1 = 1, returning 1.0.
     */
    private double evaluateOr(Token token) {
        short code = token.getCode();
        int result = 0;
        RangeCellIterator iterator;
        double value;
        switch(code) {
            case 3:
            case 4:
            case 17:
            case 18:
                // walk the referenced cells
                iterator = this.resolver.tempStringsA;

                for(boolean hasNext = iterator.init(this.owner.getSheet(), token, false, true); hasNext; hasNext = iterator.next()) {
                    value = this.toNumber(iterator.getValue());
                    if (Double.isNaN(value)) {
                        return value;
                    }

                    if (!Double.isInfinite(value)) {
                        this.hasOperand = true;
                        result |= value != 0.0D ? 1 : 0;
                    }
                }

                return result != 0 ? 1.0D : 0.0D;
            default:
                return result != 0 ? 1.0D : 0.0D;
            case 16:
            case 121:
                // array operand; with code 121 every cell holds a nested token
                Grid grid = (Grid)token;
                int rows = grid.rows;
                int cols = grid.cols & '\uffff';

                for(int row = 0; row < rows; ++row) {
                    for(int col = 0; col < cols; ++col) {
                        Object cell = grid.getCell(row, col);
                        if (code == 121) {
                            value = this.evaluateOr((Token)cell);
                            if (Double.isNaN(value)) {
                                return value;
                            }
                        } else {
                            value = this.toNumber(cell);
                            if (Double.isNaN(value)) {
                                return value;
                            }

                            if (Double.isInfinite(value)) {
                                continue;
                            }

                            this.hasOperand = true;
                        }

                        result |= value != 0.0D ? 1 : 0;
                    }
                }

                return result != 0 ? 1.0D : 0.0D;
        }
    }

    /**
     * Turns an IF condition into a number with FormulaCalculator.toLogical; evaluateIfArray treats
     * a NaN from it as a failed conversion.
     */
    private double coerceNumber(Object value) {
        return FormulaCalculator.toLogical(value);
    }

    /**
     * Pushes the AND of all arguments, or error code 7 when no argument supplied a counted value.
     * Arguments with code 0, 1, 5, 6, 109 or 118 are taken as single values through evaluateScalar
     * and always count. Other codes go to evaluateAnd, which counts only numeric or boolean cells.
     */
    private void andAll(ArrayList<Token> args) {
        this.hasOperand = false;
        int count = args.size();
        boolean result = true;

        for(int i = 0; i < count; ++i) {
            Token token = (Token)args.get(i);
            short code = token.getCode();
            // An argument that is itself an error code is pushed as the result and stops
            // evaluation before later arguments are read.
            if (CellValueCalc.isErrorCode(code)) {
                this.setError(code);
                return;
            }

            boolean current;
            double value;
            if (code != 0 && code != 1 && code != 5 && code != 6 && code != 109 && code != 118) {
                value = this.evaluateAnd(token);
                // NaN means the walk met an error cell that toNumber has already pushed, so
                // nothing more is pushed here.
                if (Double.isNaN(value)) {
                    return;
                }

                current = value != 0.0D;
            } else {
                value = this.evaluateScalar(token);
                // A NaN from the resolver ends the call without anything being pushed by this
                // method.
                if (Double.isNaN(value)) {
                    return;
                }

                this.hasOperand = true;
                current = value != 0.0D;
            }

            result &= current;
        }

        // Example: AND over a single range holding only text leaves hasOperand false, so error 7
        // is pushed rather than TRUE.
        if (!this.hasOperand) {
            this.setError((short)7);
        } else {
            this.setBoolean(result);
        }
    }

    /**
     * Folds with XOR from 0, so the result is 1.0 when an odd number of counted values are
     * nonzero. Example: cells 1, TRUE, 0 give 1 ^ 1 ^ 0 = 0, returning 0.0.
     */
    private double evaluateXor(Token token) {
        short code = token.getCode();
        int result = 0;
        RangeCellIterator iterator;
        double value;
        switch(code) {
            case 3:
            case 4:
            case 17:
            case 18:
                // walk the referenced cells
                iterator = this.resolver.tempStringsA;

                for(boolean hasNext = iterator.init(this.owner.getSheet(), token, false, true); hasNext; hasNext = iterator.next()) {
                    value = this.toNumber(iterator.getValue());
                    if (Double.isNaN(value)) {
                        return value;
                    }

                    if (!Double.isInfinite(value)) {
                        this.hasOperand = true;
                        result ^= value != 0.0D ? 1 : 0;
                    }
                }

                return result != 0 ? 1.0D : 0.0D;
            default:
                return result != 0 ? 1.0D : 0.0D;
            case 16:
            case 121:
                // array operand; with code 121 every cell holds a nested token
                Grid grid = (Grid)token;
                int rows = grid.rows;
                int cols = grid.cols & '\uffff';

                for(int row = 0; row < rows; ++row) {
                    for(int col = 0; col < cols; ++col) {
                        Object cell = grid.getCell(row, col);
                        if (code == 121) {
                            // The parity of each nested token is computed on its own and then
                            // XORed into result, which gives the same parity as XORing all of its
                            // values directly.
                            value = this.evaluateXor((Token)cell);
                            if (Double.isNaN(value)) {
                                return value;
                            }
                        } else {
                            value = this.toNumber(cell);
                            if (Double.isNaN(value)) {
                                return value;
                            }

                            if (Double.isInfinite(value)) {
                                continue;
                            }

                            this.hasOperand = true;
                        }

                        result ^= value != 0.0D ? 1 : 0;
                    }
                }

                return result != 0 ? 1.0D : 0.0D;
        }
    }

    /**
     * Pushes the OR of all arguments, with the same split between scalars and walked tokens and
     * the same error handling as andAll; current starts true and is cleared only when the
     * argument's value is exactly zero.
     */
    private void orAll(ArrayList<Token> args) {
        this.hasOperand = false;
        int count = args.size();
        boolean result = false;

        for(int i = 0; i < count; ++i) {
            Token token = (Token)args.get(i);
            short code = token.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                this.setError(code);
                return;
            }

            boolean current = true;
            double value;
            if (code != 0 && code != 1 && code != 5 && code != 6 && code != 109 && code != 118) {
                value = this.evaluateOr(token);
                if (Double.isNaN(value)) {
                    return;
                }

                if (value == 0.0D) {
                    current = false;
                }
            } else {
                value = this.evaluateScalar(token);
                if (Double.isNaN(value)) {
                    return;
                }

                this.hasOperand = true;
                if (value == 0.0D) {
                    current = false;
                }
            }

            result |= current;
        }

        if (!this.hasOperand) {
            this.setError((short)7);
        } else {
            this.setBoolean(result);
        }
    }

    /**
     * Delegates to the resolver's numeric evaluation; the logical handlers read a NaN from it as
     * failure and push nothing for it.
     */
    private double evaluateScalar(Token token) {
        return this.resolver.evaluateNumeric(token);
    }

    /**
     * Stores the second argument token when the first evaluates to an error code, and the first
     * token otherwise. Code 14 in the first argument is pushed as an error without looking at the
     * second.
     */
    private void chooseSecondOrFirst(ArrayList<Token> args) {
        Token first = (Token)args.get(0);
        short code = first.getCode();
        Object value;
        if (code == 14) {
            this.setError(code);
            return;
        }

        // Codes 3, 4, 16, 17 and 18 are evaluated to a value, and a nested Token result is
        // evaluated once more, so the test below sees the value's type code rather than the
        // reference code; other codes are tested as they stand.
        switch(code) {
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                // replace the reference code by the type code of its value
                value = this.resolver.evaluateValue(first);
                if (value instanceof Token) {
                    value = this.resolver.evaluateValue((Token)value);
                }

                // The mapping yields the same codes that andAll treats as scalars: 1 for numbers,
                // 109 for strings, 6 and 5 for true and false, and 118 for null. An error value
                // yields its own error type, and anything else yields 117.
                if (value instanceof Number) {
                    code = 1;
                } else if (value instanceof String) {
                    code = 109;
                } else if (value instanceof Boolean) {
                    if (((Boolean)value).booleanValue()) {
                        code = 6;
                    } else {
                        code = 5;
                    }
                } else if (value == null) {
                    code = 118;
                } else if (value instanceof FormulaCommonError) {
                    code = (short)((FormulaCommonError)value).getErrorType();
                } else {
                    code = 117;
                }
                break;
        }

        // args must hold at least two tokens when this branch is taken, because args.get(1) is
        // read without a size check.
        if (CellValueCalc.isErrorCode(code)) {
            this.setResult((Token)args.get(1));
        } else {
            this.setResult(first);
        }
    }

    /**
     * Stores a whole token on the owner, unlike setBoolean and setError, which push scalars.
     */
    private void setResult(Token token) {
        this.owner.storeToken(token);
    }

    /**
     * Evaluates the first argument in the same way as chooseSecondOrFirst, but only a resulting
     * code of exactly 9 selects the second argument; every other code, including other error
     * codes, stores the first.
     */
    private void chooseSecondIfTypeNine(ArrayList<Token> args) {
        Token first = (Token)args.get(0);
        short code = first.getCode();
        if (code == 14) {
            this.setError(code);
            return;
        }

        Object value;
        switch(code) {
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                // replace the reference code by the type code of its value
                value = this.resolver.evaluateValue(first);
                if (value instanceof Token) {
                    value = this.resolver.evaluateValue((Token)value);
                }

                if (value instanceof Number) {
                    code = 1;
                } else if (value instanceof String) {
                    code = 109;
                } else if (value instanceof Boolean) {
                    if (((Boolean)value).booleanValue()) {
                        code = 6;
                    } else {
                        code = 5;
                    }
                } else if (value == null) {
                    code = 118;
                } else if (value instanceof FormulaCommonError) {
                    code = (short)((FormulaCommonError)value).getErrorType();
                } else {
                    code = 117;
                }
                break;
        }

        if (code == 9) {
            this.setResult((Token)args.get(1));
        } else {
            this.setResult(first);
        }
    }

    /**
     * Pushes the XOR of all arguments, with each argument's truth value flipping result. Example:
     * TRUE, then a range whose counted values XOR to 1, then 0 give true ^ true ^ false = false.
     * When no counted value is found, error 7 is pushed as in andAll.
     */
    private void xorAll(ArrayList<Token> args) {
        this.hasOperand = false;
        int count = args.size();
        boolean result = false;

        for(int i = 0; i < count; ++i) {
            Token token = (Token)args.get(i);
            short code = token.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                this.setError(code);
                return;
            }

            boolean current = true;
            double value;
            if (code != 0 && code != 1 && code != 5 && code != 6 && code != 109 && code != 118) {
                value = this.evaluateXor(token);
                if (Double.isNaN(value)) {
                    return;
                }

                if (value == 0.0D) {
                    current = false;
                }
            } else {
                value = this.evaluateScalar(token);
                if (Double.isNaN(value)) {
                    return;
                }

                this.hasOperand = true;
                if (value == 0.0D) {
                    current = false;
                }
            }

            result ^= current;
        }

        if (!this.hasOperand) {
            this.setError((short)7);
        } else {
            this.setBoolean(result);
        }
    }

    /**
     * Pushes TRUE when the first argument evaluates to exactly zero and FALSE for any other
     * number; further arguments are not read, and a NaN pushes nothing.
     */
    private void logicalNot(ArrayList<Token> args) {
        double value = this.evaluateScalar((Token)args.get(0));
        if (!Double.isNaN(value)) {
            boolean result = value == 0.0D;
            this.setBoolean(result);
        }

    }

    /**
     * Asks the owner for an array of rows by cols; evaluateIfArray fills it and stores it as its
     * result.
     */
    Grid newMatrix(int rows, int cols) {
        return this.owner.allocArray(rows, cols);
    }

    /**
     * Builds an element-wise conditional array. The first argument must already be a Grid of
     * conditions, and the resolver turns the second and optional third arguments into grids. The
     * result takes the largest row and column counts of all the grids, so a 2 by 1 condition grid
     * with a 1 by 3 then-grid yields a 2 by 3 result.
     */
    public void evaluateIfArray(ArrayList<Token> args) {
        int count = args.size();
        Token first = (Token)args.get(0);
        if (!assertionsDisabled && !(first instanceof Grid)) {
            throw new AssertionError();
        } else {
            int startRow = 0;
            Grid conditions = (Grid)first;
            int rows = conditions.rows;
            int cols = conditions.cols & '\uffff';
            Token second = (Token)args.get(1);
            Grid thenValues = this.resolver.evaluateArray(second);
            int otherRows = thenValues.rows;
            int otherCols = thenValues.cols & '\uffff';
            if (otherRows > rows) {
                rows = otherRows;
            }

            if (otherCols > cols) {
                cols = otherCols;
            }

            Grid elseValues = null;
            if (count == 3) {
                Token third = (Token)args.get(2);
                elseValues = this.resolver.evaluateArray(third);
                otherRows = elseValues.rows;
                otherCols = '\uffff' & elseValues.cols;
                if (otherRows > rows) {
                    rows = otherRows;
                }

                if (otherCols > cols) {
                    cols = otherCols;
                }
            }

            Grid result = this.newMatrix(rows, cols);
            // Only the dirty row span of the conditions grid is filled: a dirtyMinRow below 0
            // starts at row 0, and a dirtyMaxRow of 0 or more replaces the row limit with
            // dirtyMaxRow + 1.
            startRow = conditions.dirtyMinRow < 0 ? 0 : conditions.dirtyMinRow;
            if (conditions.dirtyMaxRow >= 0) {
                rows = conditions.dirtyMaxRow + 1;
            }

            for(int row = startRow; row < rows; ++row) {
                for(int col = 0; col < cols; ++col) {
                    // getCellSafe is used because, once the result has been widened, row and col
                    // can run past the size of any single grid.
                    Object cell = conditions.getCellSafe(row, col);
                    // Error cells in the conditions are copied to the result unchanged.
                    if (!(cell instanceof FormulaCommonError)) {
                        double condition = this.coerceNumber(cell);
                        if (Double.isNaN(condition)) {
                            cell = FormulaCommonError.getError(7);
                        } else if (condition == 1.0D) {
                            cell = thenValues.getCellSafe(row, col);
                        } else if (count == 3) {
                            cell = elseValues.getCellSafe(row, col);
                        } else {
                            cell = Boolean.FALSE;
                        }
                    }

                    result.setCell(row, col, cell);
                }
            }

            this.setResult(result);
        }
    }

    /**
     * Dispatches on the function id; ids 790 and 795 push constant false and true, and an id not
     * listed pushes nothing.
     */
    void evaluateFunction(short functionId, ArrayList<Token> args) {
        switch(functionId) {
            case 790:
                this.setBoolean(false);
                return;
            case 791:
                this.andAll(args);
                return;
            case 792:
                this.evaluateIfArray(args);
                return;
            case 793:
                this.logicalNot(args);
                return;
            case 794:
                this.orAll(args);
                return;
            case 795:
                this.setBoolean(true);
                return;
            case 796:
                this.chooseSecondOrFirst(args);
                return;
            case 797:
                this.chooseSecondIfTypeNine(args);
                return;
            case 798:
                this.xorAll(args);
            default:
        }
    }
}
