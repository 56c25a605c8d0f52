/*
 * Declares the table operations that the text editor calls. Each one takes an STWord text host,
 * and most also take a document offset or a Document2. The operations cover creating tables,
 * moving the caret and typing inside cells, and selecting, copying and pasting ranges through
 * ClipItem objects. Others read cell geometry, formats and layout state.
 */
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
import emo.format.state.CellLayoutState;

import java.util.Vector;

public interface TableActionManager {

    /**
     * Returns the table geometry as a PointBuffer, the same type TextEditHandler.getColumnHandler
     * returns.
     */
    PointBuffer getTableStateAt(STWord word, long offset);

    void applyTableClip(boolean replace, long[] lines, Document2 doc,
                 STWord textHost,
                 ClipItem clipboardLoading);

    void selectTableRange(STWord textHost, TableDefaults tableDefaults, boolean visible);

    void updateTableCell(long value, Document2 doc);

    boolean isTableActive(STWord textHost);

    FrameFormat getFrameFormat(STWord textHost);

    long getSuitedOffset(STWord textHost, boolean collapse);

    /**
     * Builds a TableModel at the given offset from the TableDefaults and the page width, height
     * and page count passed in.
     */
    TableModel createTable(long value,
                           STWord textHost,
                           TableDefaults tableDefaults,
                           float pageWidth,
                           float pageHeight,
                           int wordPageCount);

    TableView getTableView(STWord textHost, long offset, boolean inserted, n.b point);

    boolean moveCaretByKey(long scrollX, long scrollY,
                      boolean scroll,
                      STWord textHost, int keyCode,
                      int modifiers, int repeatCount,
                      boolean isNew);

    void copyTableRange(STWord textHost, Document2 doc, ClipItem item);

    int getClipPasteType(STWord textHost, ClipItem item);

    int getSelectionAnchorType(STWord textHost, long[] types, boolean withNumber);

    ViewState getCellFormat(TableModel wordTable, long[] types);

    int getClipboardPasteType(STWord textHost);

    /**
     * Returns cell offsets boxed as Long values in a Vector; getCellBounds takes the same host and
     * offset and returns ViewBounds instead.
     */
    Vector<Long> getCellOffsets(STWord textHost, long offset);

    Vector<ViewBounds> getCellBounds(STWord textHost, long offset);

    void updateFormulaBar(STWord textHost, long wordOffset);

    void typeCharInTable(STWord textHost, char character, TableModel[] text, int screenX, boolean offsetSelect);

    void moveCaretInTable(STWord textHost, long wordTableCount, long wordOffset, boolean offsetSelect);

    void setTableDirection(STWord textHost, TableModel table, long[] offsets, byte type);

    void pasteTableRange(STWord textHost, ClipItem item, Document2 doc, long offset);

    ViewBounds getTableAtPoint(STWord textHost, ac editBoxOffset);

    boolean isPointInTextBounds(STWord textHost, float x, float y);

    /**
     * Produces the ClipItem type that copyTableRange, pasteTableRange and pasteClipAt take.
     */
    ClipItem getTableSelection(long[] types, Document2 doc, STWord textHost);

    void pasteClipAt(STWord textHost, ClipItem item, Document2 doc, long offset);

    /** The cell layout state of the text host's current selection. */
    CellLayoutState getCellLayoutState(STWord textHost);
}
