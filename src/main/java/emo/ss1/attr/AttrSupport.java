package emo.ss1.attr;

/**
 * Makes sure the formula services exist before a cell's formula is recalculated.
 */
public final class AttrSupport {

    private AttrSupport() {
    }

    /** Creates the shared formula services if they are not there yet (see FormulaSetup). */
    public static void prepare() {
        emo.ss1.util.FormulaSetup.prepare();
    }
}
