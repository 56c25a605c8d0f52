package emo.book.model;

/**
 * LibSet - a book's library of cell styles: every style a cell, row or column uses is kept once
 * and named by its index. Finding a style's index ({@link #indexOf}) adds the style when it is
 * new; {@link #cellAt} and {@link #rowAt} give the style at an index. The book's
 * {@link emo.sheet.StyleAttrCache} is its library.
 */
public interface LibSet extends TableCursor {
}
