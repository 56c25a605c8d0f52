package app.table.state;

import com.android.a.a.d.n;

import emo.simpletext.control.STWord;

/**
 * Locates positions in table text and hands out point buffers.
 */
public interface TextEditHandler {


    void prepare(STWord word);

    int locate(STWord word, n.b point2, TableCellEditor handle);

    PointBuffer bufferAt(STWord word, long defaultValue);
}
