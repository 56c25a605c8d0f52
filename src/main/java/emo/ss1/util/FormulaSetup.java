package emo.ss1.util;

import emo.ss1.attr.ModelServices;

/**
 * Makes sure the formula services (engine, parser, evaluator) exist before a formula is
 * evaluated or its references are taken.
 */
public final class FormulaSetup {

    private FormulaSetup() {
    }

    /** Creates the shared formula services if they are not there yet (see ModelServices). */
    public static void prepare() {
        // choice: "prepare" is read as "set up the formula services", which getFormulaParser does on first use
        ModelServices.getFormulaParser();
    }
}
