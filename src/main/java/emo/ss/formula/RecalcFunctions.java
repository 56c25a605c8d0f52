package emo.ss.formula;

import emo.commonkit.CellTextUtil;

/**
 * The volatile worksheet functions: their result can change while none of their arguments does,
 * so a formula that calls one is marked as needing calculation (Formula.setNeedCalculate).
 */
public final class RecalcFunctions {

    /**
     * The volatile functions by name, as the function table (LocalizationConstsObj
     * FUNCTION_NAME_ARRAY / FUNCTION_ID_ARRAY) lists them.
     * choice: the set the spreadsheet format's documentation calls volatile (current time and
     * date, random numbers, references built at run time, cell and environment information);
     * SUBTOTAL (469) and HYPERLINK (606) get their own formula flags in FormulaUtil.
     */
    private static final String[] VOLATILE_NAMES = {
            "NOW", "TODAY", "RAND", "RANDBETWEEN", "OFFSET", "INDIRECT", "CELL", "INFO"
    };

    private RecalcFunctions() {
    }

    /**
     * True when the built-in function with this id is volatile, so the formula holding it has to
     * be calculated again on every recalculation. Ids the function table does not name give false.
     */
    public static boolean needsRecalc(int functionId) {
        String name = CellTextUtil.getFunctionName(functionId);
        for (String volatileName : VOLATILE_NAMES) {
            if (volatileName.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
