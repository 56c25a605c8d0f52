package emo.ss.formula.engine;

import emo.ss.formula.calc.FormulaEvaluator;

/**
 * The root of the formula services (see ModelServices): the evaluator that the shared formula
 * evaluator and its calculator are built on. It holds no formula of its own.
 */
public class CalcEngine extends FormulaEvaluator {

    public CalcEngine() {
        super();
    }
}
