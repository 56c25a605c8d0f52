package emo.book.model;

import emo.style.TextStyle;

/**
 * LibSet - a book's library of cell styles: every style a cell, row or column uses is kept once
 * and named by its index. Finding a style's index adds the style when it is new, so the add, find
 * and register calls all give the index that {@link #indexOf} gives. The book's
 * {@link emo.sheet.StyleAttrCache} is its library.
 */
public interface LibSet extends TableCursor {

    /** The index of style, adding it to the library when it is new. */
    default int addStyle(TextStyle style) {
        return indexOf(style);
    }

    default int addTextStyle(TextStyle style) {
        return indexOf(style);
    }

    default int registerStyle(TextStyle style) {
        return indexOf(style);
    }

    default int findLibIndex(TextStyle style) {
        return indexOf(style);
    }

    default int getStyleIndex(TextStyle style) {
        return indexOf(style);
    }

    /** The style at index (a cell style). */
    default TextStyle getStyle(int index) {
        return cellAt(index);
    }

    default TextStyle getStyleAt(int index) {
        return cellAt(index);
    }

    default TextStyle getAttr(int index) {
        return cellAt(index);
    }

    default TextStyle getAttributes(int index) {
        return cellAt(index);
    }

    /** The style at index as a row or column style. */
    default TextStyle getItem(int index) {
        return rowAt(index);
    }

    /** Drops the library's cached styles, so that the next lookups read the styles again. */
    default void refresh() {
        advance();
    }
}
