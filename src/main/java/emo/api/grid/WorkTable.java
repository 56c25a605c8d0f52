package emo.api.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.p;

/**
 * A work table: an embedded sheet shown in a text document (view type 25), with the window of
 * rows it shows, its sheet data and an in-place editor.
 */
public interface WorkTable {

    /** The width and height of the table; zoomed gives the size at the editing zoom. */
    float getWidth(boolean zoomed);

    float getHeight(boolean zoomed);

    float getWidth();

    float getHeight();

    int getFirstRow();

    void setFirstRow(int row);

    int getRowCount();

    void setRowCount(int count);

    float getTopOffset();

    void setTopOffset(float offset);

    int getRowHeightIndex();

    void setRowHeightIndex(int index);

    /** The sheet that holds the table's cells, or null before initialize. */
    Object getSheetData();

    /** Loads the table from data: the document's settings or another table's sheet data. */
    void initialize(Context context, Object data);

    /** Splits the table at height; this keeps the rows that fit and the returned table the rest. */
    WorkTable splitAt(float height);

    void paint(p g, float x, float y, float width, float height, float rotate, int index, float zoom, float zoomY,
            boolean hidden, int mode, boolean print);

    void beginEdit(ViewGroup container, float x, float y, float width, float height, double zoom, float editZoom);

    void stopEdit(ViewGroup container);

    boolean isEditing();

    void setOrigin(int x, int y);

    View getEditor();

    boolean needsSave();

    emo.book.model.Sheet getSheet();
}
