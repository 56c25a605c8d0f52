package emo.drawing.formula;

/**
 * Geometry of an equation object, that keeps the text of its formula.
 */
public interface FormulaObject {

    /** The formula as the user typed it. */
    String getSourceText();
}
