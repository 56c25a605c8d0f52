package emo.ss.data.validation;

/**
 * The panel that shows the data validation prompt of a cell.
 * Only fields of the sheet views hold one so far; no caller reads a member of it.
 */
public class ValidationPanel {
}
