package app.table.state;

import com.android.a.a.ac;
import com.android.a.a.d.n;

import app.table.model.TableModel;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.control.STWord;
import emo.style.TableDefaults;
import app.ui.widget.FrameFormat;
import app.ui.widget.ViewState;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * Table operations carried out on a text host: build, edit, select, copy and paste.
 */
public interface TableActionManager {

    PointBuffer bufferFor(STWord word, long offset);

    /**
     * Rebuilds the given lines; replace picks between replacing and adding.
     */
    void refresh(boolean replace, long[] lines, Document2 doc,
                 STWord textHost,
                 ClipItem clipboardLoading);

    void applyDefaults(STWord textHost, TableDefaults tableDefaults, boolean visible);

    void bindDocument(long value, Document2 doc);

    boolean isEditable(STWord textHost);

    FrameFormat frameAt(STWord textHost);

    long findOffset(STWord textHost, boolean collapse);

    /**
     * Page width, height and page count size the new table against the page.
     */
    TableModel createTable(long value,
                           STWord textHost,
                           TableDefaults tableDefaults,
                           float pageWidth,
                           float pageHeight,
                           int wordPageCount);

    TableView createView(STWord textHost, long offset, boolean inserted, n.b point);

    /**
     * Key handling that also carries the scroll position and repeat count; returns whether the key
     * was used.
     */
    boolean handleKey(long scrollX, long scrollY,
                      boolean scroll,
                      STWord textHost, int keyCode,
                      int modifiers, int repeatCount,
                      boolean isNew);

    void updateItem(STWord textHost, Document2 doc, ClipItem item);

    int indexOfItem(STWord textHost, ClipItem item);

    /**
     * Counts over the offsets in types; withNumber changes what is counted.
     */
    int countRange(STWord textHost, long[] types, boolean withNumber);

    ViewState stateFor(TableModel wordTable, long[] types);

    int countCells(STWord textHost);

    Vector<Long> listOffsets(STWord textHost, long offset);

    Vector<ViewBounds> listBounds(STWord textHost, long offset);

    void moveCaret(STWord textHost, long wordOffset);

    void commitText(STWord textHost, char character, TableModel[] text, int screenX, boolean offsetSelect);

    /**
     * The long before wordOffset is named as a table count but passed as a position.
     */
    void selectRange(STWord textHost, long wordTableCount, long wordOffset, boolean offsetSelect);

    void updateTable(STWord textHost, TableModel table, long[] offsets, byte type);

    void insertFrom(STWord textHost, ClipItem item, Document2 doc, long offset);

    ViewBounds boundsAt(STWord textHost, ac editBoxOffset);

    boolean hitTest(STWord textHost, float x, float y);

    /**
     * extractItem copies a range into a clip item; pasteInto and insertFrom place one at an
     * offset.
     */
    ClipItem extractItem(long[] types, Document2 doc, STWord textHost);

    void pasteInto(STWord textHost, ClipItem item, Document2 doc, long offset);
}
