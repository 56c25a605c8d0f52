/*
 * Checked exception that carries an integer error code, with or without a message; the code is a
 * public field and also has a getter.
 */
package emo.style;

public class FormulaException extends Exception {
    public int errorCode;

    public FormulaException(int errorCode2) {
        this.errorCode = errorCode2;
    }

    public FormulaException(String message, int errorCode2) {
        super(message);
        this.errorCode = errorCode2;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
