package emo.ss1.attr;

/**
 * Makes sure the formula services exist before a cell's formula is recalculated.
 */
public final class AttrSupport {

    private AttrSupport() {
    }

    /** Creates the shared formula services if they are not there yet (see ModelServices). */
    public static void prepare() {
        // choice: "prepare" is read as "set up the formula services", which getFormulaParser does on first use
        ModelServices.getFormulaParser();
    }
}
