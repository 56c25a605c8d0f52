package emo.fc.oox.xlsx;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Calculated items of an xlsx pivot table are read by FormulaEvaluator.parsePivotFormula, which
 * asks PivotFormula for the index of each field and item name: the field id in the high 32 bits,
 * and the item's position (or all ones for a whole field) in the low 32 bits.
 */
public class PivotFormulaTest {

    private static PivotFormula formula() {
        PivotFormula f = new PivotFormula();
        Hashtable<String, Integer> ids = new Hashtable<String, Integer>();
        ids.put("Region", 0);
        ids.put("Month", 3);
        f.setNameToId(ids);
        f.setItemNames(new String[] {"Jan", "Feb", "Mar"});
        f.setFieldId(3);
        return f;
    }

    @Test
    public void itemNameGivesFieldAndItemPosition() {
        PivotFormula f = formula();
        assertEquals(3L << 32 | 1, f.getIndex("'Feb'"));
        assertEquals(3L << 32 | 2, f.getIndex("'mar'"));
        // an unknown item keeps the field with item 0
        assertEquals(3L << 32, f.getIndex("'Apr'"));
    }

    @Test
    public void fieldNameGivesFieldWithAllOnesBelow() {
        PivotFormula f = formula();
        f.setFieldFlage(true);
        assertEquals(0x00000003FFFFFFFFL, f.getIndex("'Month'"));
        assertEquals(0x00000003FFFFFFFFL, f.getIndex("Month"));
        assertEquals(0x00000000FFFFFFFFL, f.getIndex("Region"));
    }
}
