package emo.api.grid;

import android.graphics.Canvas;

import com.android.a.a.ae;
import com.android.a.a.p;

import emo.book.model.Workbook;

/**
 * A floating table: a window of rows (startIndex..endIndex) of a spreadsheet range linked into a
 * text document, which the word processor lays out as a view of type 24 and splits over pages.
 */
public interface FloatTable {

    /** The source range the table shows, or null when the table has none (it cannot be split). */
    Object getSource();

    /** The name of the document that holds the source workbook. */
    String getDocumentId();

    int getWidth();

    int getHeight();

    int getStartIndex();

    void setStartIndex(int index);

    int getEndIndex();

    void setEndIndex(int index);

    /** The horizontal alignment of the table (0 left, 1 centre, 2 right). */
    int getMode();

    void setAlignment(int alignment);

    /** Whether the table must be laid out again even if its range did not change. */
    boolean isForceLayout();

    /**
     * Splits the rows start..end at the extent size (width or height, by vertical), returning the
     * first piece, or null when the whole range fits.
     */
    FloatTable splitAt(int start, int size, boolean vertical);

    /** A table of the same source that shows the rows start..end. */
    FloatTable refine(int start, int end);

    /** Paints the table of book into the clip rectangle. */
    void paint(Workbook book, Canvas canvas, p g, ae clip, boolean print, float zoom);

    /** The scale the table is drawn at: a row's laid-out height is its source height times it. */
    float getScale();
}
