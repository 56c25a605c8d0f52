package emo.form.control;

/**
 * Content of a shape that is a form control (a button, a check box, a list): it is drawn by the
 * control itself while it is active.
 */
public interface FormControl {

    /** True while the control is live in the document (not in design mode). */
    boolean isActive();

    /** True when the control is a command button (written as a CONTROL Forms.CommandButton.1 field). */
    boolean isCommandButton();

    /** The path of the file that holds the control's stored data (embedded with the control). */
    String getFilePath();
}
