package emo.ss.model;

/**
 * A data validation rule as the validator reads it: what a cell may hold (type and operator with
 * its one or two operands), whether blanks pass, the drop-down of a list rule, the input message
 * and the error alert.
 */
public interface ValidationRule {

    /** What is allowed: 0 any value, 1 whole number, 2 decimal, 3 list, 4 date, 5 time, 6 text length, 7 custom formula. */
    int getType();

    /** How the value is compared with the operands (between, not between, equal...). */
    int getOperator();

    /** The first operand (the minimum, the list source or the custom formula). */
    Object getFormula1();

    /** The second operand (the maximum of a between / not-between rule). */
    Object getFormula2();

    boolean isIgnoreBlank();

    /** Whether a list rule shows its drop-down arrow in the cell. */
    boolean isInCellDropdown();

    boolean isShowInput();

    String getInputTitle();

    String getInputMessage();

    boolean isShowError();

    /** The kind of the error alert (stop, warning, information). */
    int getAlertStyle();

    String getErrorTitle();

    String getErrorMessage();
}
