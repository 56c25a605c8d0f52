package emo.book.model;

/**
 * CellChangeHandler - the book's error check manager as the sheets use it: asked before a cell of
 * a sheet is edited, told when cells of an embedded sheet have changed, and suspended while a
 * batch of changes runs (the members of ErrorCheckManager).
 */
public interface CellChangeHandler extends ErrorCheckManager {
}
