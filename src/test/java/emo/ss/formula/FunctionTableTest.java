package emo.ss.formula;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The formula evaluator and the formula compiler ask this table whether a function's argument
 * takes a value or a reference, and whether the function returns a reference; a wrong class makes
 * SUM(A1:A9) loop cell by cell or IF pass a range where a value is due.
 */
public class FunctionTableTest {

    private static final int SUM = 470;
    private static final int COUNTIFS = 480;
    private static final int SUMIFS = 481;
    private static final int IF = 792;

    @Test
    public void repeatedArgumentsKeepTheirClassUpToTheLastArgument() {
        // SUM(number1, ...): every one of the 255 arguments may be a reference
        assertEquals('V', FunctionTable.getFirstChar(SUM));
        assertEquals('R', FunctionTable.getCharAt(SUM, 0));
        assertEquals('R', FunctionTable.getCharAt(SUM, 254));
        assertEquals(0, FunctionTable.getCharAt(SUM, 255));
        // COUNTIFS(criteria_range1, criteria1, ...): the pair repeats as a group
        StringBuilder countifs = new StringBuilder();
        for (int arg = 0; arg < 6; arg++) {
            countifs.append(FunctionTable.getCharAt(COUNTIFS, arg));
        }
        assertEquals("RVRVRV", countifs.toString());
        assertEquals('V', FunctionTable.getCharAt(COUNTIFS, 253));
        // SUMIFS(sum_range, criteria_range1, criteria1, ...): a fixed reference, then the pairs
        assertEquals('R', FunctionTable.getCharAt(SUMIFS, 0));
        assertEquals('R', FunctionTable.getCharAt(SUMIFS, 1));
        assertEquals('V', FunctionTable.getCharAt(SUMIFS, 2));
        assertEquals('R', FunctionTable.getCharAt(SUMIFS, 3));
    }

    @Test
    public void fixedSignaturesAndIdsOutsideTheRange() {
        // IF(logical_test, value_if_true, value_if_false) returns either branch as a reference
        assertEquals('R', FunctionTable.getFirstChar(IF));
        assertEquals('V', FunctionTable.getCharAt(IF, 0));
        assertEquals('R', FunctionTable.getCharAt(IF, 1));
        assertEquals('R', FunctionTable.getCharAt(IF, 2));
        assertEquals(0, FunctionTable.getCharAt(IF, 3));
        assertEquals(0, FunctionTable.getCharAt(IF, -1));
        assertEquals(0, FunctionTable.getFirstChar(FunctionTable.FUNC_BUILT_IN_START - 1));
        assertEquals(0, FunctionTable.getCharAt(FunctionTable.FUNC_BUILT_IN_END + 1, 0));
    }
}
