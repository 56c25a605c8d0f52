/*
 * Holds two expression strings, primary and secondary, each paired with the numeric value it last
 * evaluated to against a ShapeObject. swap exchanges text and value together so each pair stays
 * matched.
 */
package emo.elbow;

public class Formula2 implements Cloneable {
    String primary;
    String secondary;
    double primaryValue;
    double secondaryValue;

    int resolveReference(boolean formula1st) {
        String text = formula1st ? this.primary : this.secondary;
        // A leading '#' marks a numbered reference whose digits after the '#' are parsed; any
        // other text gives -1. The chosen string must be non-empty, or charAt throws.
        if (text.charAt(0) == '#') {
            return FormulaEvaluator.parseInt(text, 1, -1);
        }
        return -1;
    }

    void swap() {
        String text = this.secondary;
        this.secondary = this.primary;
        this.primary = text;
        double value = this.secondaryValue;
        this.secondaryValue = this.primaryValue;
        this.primaryValue = value;
    }

    void evaluate(ShapeObject shape) {
        // The boolean passed to resolveValue tells it which of the two expressions is being
        // resolved.
        this.primaryValue = FormulaEvaluator.resolveValue(shape, this.primary, true);
        this.secondaryValue = FormulaEvaluator.resolveValue(shape, this.secondary, false);
    }

    public String getPrimary() {
        return this.primary;
    }

    public String getSecondary() {
        return this.secondary;
    }

    @Override
    public Object clone() {
        try {
            return (Formula2) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
