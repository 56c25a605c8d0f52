/*
 * Declares STWord callbacks for deselecting shapes, reading a mouse type for a point and fetching
 * column geometry.
 */
package app.table.state;

import com.android.a.a.d.n;

import emo.simpletext.control.STWord;

public interface TextEditHandler {


    void deselectShape(STWord word);

    int getMouseType(STWord word, n.b point2, TableCellEditor handle);

    PointBuffer getColumnHandler(STWord word, long defaultValue);
}
