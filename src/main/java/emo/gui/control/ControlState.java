package emo.gui.control;

/**
 * The state of a control while the user works with it (pressed, focused, editing).
 * Only fields (a sheet view, a shape) hold one so far; no caller reads a member of it.
 */
public class ControlState {
}
