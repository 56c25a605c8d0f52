package emo.form.control;

/**
 * Content of a shape that is a form control (a button, a check box, a list): it is drawn by the
 * control itself while it is active.
 */
public interface FormControl {

    /** True while the control is live in the document (not in design mode). */
    boolean isActive();
}
