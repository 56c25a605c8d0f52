package emo.ss.input.cursor;

/**
 * The state of cell input in a sheet view (which cell takes keys and how).
 * Only fields of the sheet views hold one so far; no caller reads a member of it.
 */
public class InputState {
}
