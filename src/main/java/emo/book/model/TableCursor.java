package emo.book.model;

import emo.style.TextStyle;

/**
 * Steps over cells by index and maps an index to its style or column.
 */
public interface TableCursor {

    void advance();

    void reset();

    /** Empties the cache of cell styles that the table keeps. */
    void clear();

    TextStyle cellAt(int index);

    TextStyle rowAt(int index);

    int computeIndex(int index, int scale);

    int computeOffset(int index, short scale);

    int columnOf(int index);

    int indexOf(TextStyle range);
}
