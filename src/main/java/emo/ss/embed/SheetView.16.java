package emo.ss.embed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.a.a.ae;
import com.android.a.a.e.w;
import com.android.a.a.j;

import emo.book.model.CellAttribute;
import emo.book.model.ControlObject;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.Sheet;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import app.table.action.TextEditor;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.autosave.DocumentSaver;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.explain.CellGrid;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss1.attr.AttrOps;
import emo.style.TextStyle;
import app.wp.control.ControlUtil;

/**
 * Sheet view that also positions the in-cell text editor; layoutEditor sizes that editor from the
 * cell's alignment and content.
 */
public class SheetView extends AbsoluteLayout
        implements View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener, View.OnTouchListener,
        w, Disposable, EventHandler, PivotModel, SheetChangeListener, IndexListener, FunctionHandler, TextDocumentListener,
        SelectionListener, Runnable {

    private CellAttribute cellAttribute;
    public Drawable background;
    private Workbook workbook;
    protected CellGrid sheetModel;
    private ScaleCacheSS scaleCache;
    private Sheet layoutHelper;
    private SheetTouchHandler scrollController;
    private Sheet activeSheet;
    private int activeSheetIndex;
    private int pendingScrollY;
    private static SparseIntArray indexCache;

    private class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // Messages 1 and 2 need an Integer in obj plus both args. Any other code throws.
            switch (message.what) {
                case 1:
                    SheetView.this.showHyperlinkMenu(
                            ((Integer) message.obj).intValue(), message.arg1, message.arg2);
                    return;
                case 2:
                    SheetView.this.scrollToCell(
                            ((Integer) message.obj).intValue(), message.arg1, message.arg2);
                    return;
            }
            throw new RuntimeException("Unknown message " + message);
        }
    }


    class RefreshCallback
            implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // Only message 12345 is handled here. Returning false lets other callbacks see
            // everything else.
            if (message.what != 12345) {
                return false;
            }
            boolean bool = false;
            // The pending scroll position is turned into a column and row, scrolled to, and zeroed
            // under the view's lock, so other locked code never sees a half-applied scroll.
            synchronized (SheetView.this) {
                dataChanged = true;
                mPendingColumn = scrollController.getColumnAt(pendingScrollX);
                pendingRow = scrollController.getRowAt(pendingScrollY);
                scrollController.scrollTo(mPendingColumn, pendingRow);
                pendingScrollX = 0;
                pendingScrollY = 0;
            }
            // A missing obj counts as false. Any non-null obj must be a Boolean.
            if (message.obj != null) {
                bool = ((Boolean) message.obj).booleanValue();
            }
            // The redraw runs outside the lock.
            redrawAsync(bool);
            // Pending row and column are cleared only after the redraw has used them.
            synchronized (SheetView.this) {
                mPendingColumn = 0;
                pendingRow = 0;
                resetScrollState();
            }
            dataChanged = true;
            // Invalidation is posted, so it reaches the UI thread from any thread.
            postInvalidate();
            return true;
        }
    }




    /**
     * Places and sizes the edit box over the cell being edited. It grows into neighbouring columns
     * and rows until the content fits, then clips to the pane region. When bool is true all text
     * is selected. Every exit path that lays out the editor stores bool as the editor's tag.
     */
    public void layoutEditor(boolean bool) {
        int activeSheetViewId = getActiveRegionViewID();
        int editingRow = getEditingRow();
        int editingColumn = getEditingColumn();
        DocumentSaver saver = workbook.getMainSave();
        boolean saveEnabled = saver.isSaveEnabled();
        // Saving stays off while the editor is resized and styled. The finally block below must
        // stay paired with this line.
        saver.setSaveEnabled(false);
        try {
            ControlObject control = MainApp.getInstance().getMainControl().getSsMainControl().getActiveControl();
            // Only a SheetCellEditor is laid out. Any other control, or none, returns at once, and
            // the finally block still restores saving.
            if (control == null || !(control instanceof SheetCellEditor)) {
                return;
            }
            SheetCellEditor sc = (SheetCellEditor) control;
            TextEditor textEditor = sc.getEditBox();
            STWord wordView = textEditor.getEWord();
            int[] location = new int[2];
            wordView.getLocationInWindow(location);
            // A negative window location means the editor is not yet on screen, so nothing is laid
            // out.
            if (location[0] < 0 || location[1] < 0) {
                return;
            }
            CellRange range = SheetLayoutUtil.findRangeAt(this.activeSheet, editingRow, editingColumn);
            // For a merged range in a sheet whose pane flags have bits 12 set, the region is
            // looked up from the range's start cell instead of the active region.
            if (range != null && (this.activeSheet.getPaneFlags(this.activeSheetIndex) & 12) != 0) {
                activeSheetViewId = SheetLayoutUtil.getFreezeRegion(this, true, range.getStartColumn(), range.getStartRow());
            }
            // Falls back to the workbook's standard attribute when the cell has none of its own.
            TextStyle old = AttrOps.getLibAttr(this.workbook.getLibSet(), this.activeSheet, editingRow, editingColumn);
            if (old == null) {
                old = this.workbook.getStandardAttribute();
            }
            // the editor is hidden when the edited rows or columns are hidden
            boolean hidden = false;
            // A single cell counts as hidden when its row is hidden. A merged range counts as
            // hidden only when both its first and last rows are hidden.
            if (range == null) {
                if (this.activeSheet.isRowHidden(editingRow)) {
                    hidden = true;
                }
            } else if (this.activeSheet.isRowHidden(range.getEndRow()) && this.activeSheet.isRowHidden(range.getStartRow())) {
                hidden = true;
            }
            if (hidden || range != null && this.activeSheet.isColumnHidden(range.getEndColumn()) && this.activeSheet.isColumnHidden(range.getStartColumn())) {
                // A hidden editor still gets the selection and tag, so its state matches the
                // visible case.
                wordView.setVisibility(android.view.View.INVISIBLE);
                if (bool) {
                    // The full long range selects the whole text regardless of its length.
                    wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                }
                wordView.setTag(bool);
                return;
            }
            j dimension = wordView.getUI().getPreferredSize((View) wordView);
            STAttrStyleManager attributeStyleManager = wordView.getDocument().getAttributeStyleManager();
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            int dim = (int) dimension.b() - 7;
            // wrapped text turned by an angle other than 0, 90 or -90 degrees
            if (old.keepTogether && (old.leading != 0 && old.leading != 90 && old.leading != -90)) {
                dim = SheetLayoutUtil.getRotatedWidth(this.activeSheet, editingRow, editingColumn, false);
            }
            int convertedHeight = (int) dimension.a() - 1;
            ae cellRect = this.getCellRect(activeSheetViewId, editingRow, editingColumn, true);
            int lastColumn = getLastColumn(activeSheetViewId);
            int lastRow = getLastRow(activeSheetViewId);
            if (range != null) {
                cellRect.c = this.getColumnsWidth(range.getStartColumn(), Math.min(range.getEndColumn(), lastColumn));
                cellRect.d = this.getRowsHeight(range.getStartRow(), Math.min(range.getEndRow(), lastRow));
            }
            ae regionRect = this.getRegionBounds(activeSheetViewId);
            int regionWidth = regionRect.c;
            int regionHeight = regionRect.d;
            // The editor is never shorter than the cell.
            if (convertedHeight <= cellRect.d) {
                convertedHeight = cellRect.d;
            }
            boolean paneSplit = this.activeSheet.isSplit(this.activeSheetIndex);
            if (paneSplit && (cellRect.a <= 0 || cellRect.b <= 0)) {
                cellRect.a = -dimension.a;
                cellRect.b = -convertedHeight;
            }
            Object editingValue = this.getCellValue(editingRow, editingColumn);
            // 0: number, 1: boolean, 2: anything else
            int valueKind = !(editingValue instanceof Double) && !(editingValue instanceof Long) ? (editingValue instanceof Boolean ? 1 : 2) : 0;
            // Every position used below is taken after this offset is subtracted.
            int[] cellOffset = this.getCellOffset();
            cellRect.a -= cellOffset[0];
            cellRect.b -= cellOffset[1];
            // The left-aligned path also takes type 0 when the value is neither a number nor a
            // boolean.
            if (old.type == 1 || old.type == 4 || old.type == 0 && valueKind == 2 || old.type == 5) {
                // left aligned: the editor grows to the right
                if (range != null) {
                    // A merged range that runs past the region's right edge takes the full region
                    // width, and column growth is skipped.
                    if (cellRect.a + this.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) > regionRect.a + regionWidth) {
                        float totalHeight = this.getRowsHeight(range.getStartRow(), Math.min(range.getEndRow(), lastRow)) + 2.0f * this.getZoom();
                        // The loop has an empty body and grows the height by one row at a time
                        // below the range end until it covers the content height or reaches
                        // lastRow. With 20 px rows, zoom 1, one merged row and a content height of
                        // 50, the total goes 22, 42, 62. The editor height is then 60.
                        for (int k = 0; convertedHeight > totalHeight && range.getEndRow() + k < lastRow;
                                k++, totalHeight += (float) this.getRowHeight(range.getEndRow() + k)) {
                        }
                        // Removes the 2 * zoom padding that was added only for the comparison in
                        // the loop.
                        int editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                        if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                            editorHeight = regionRect.b + regionHeight - cellRect.b;
                        }
                        wordView.setBounds(cellRect.a, cellRect.b, regionWidth - 1, editorHeight - 1);
                        ControlUtil.setSectionSize(attributeStyleManager, attrs,
                                (regionRect.a + regionWidth - cellRect.a - 1) / this.getZoom(), (editorHeight - 1) / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                        textEditor.ssVerticalAlign();
                        if (bool) {
                            wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                        }
                        wordView.setTag(bool);
                        return;
                    }
                }
                int extraColumns = 0;
                int endColumn;
                // Counts how many columns to the right are needed before their width reaches dim.
                // If the count passes lastColumn, the step back below keeps the end inside the
                // pane.
                while (extraColumns <= lastColumn) {
                    if (range == null) {
                        if (dim < this.getColumnsWidth(editingColumn, editingColumn + extraColumns)) break;
                    } else if (dim < this.getColumnsWidth(editingColumn, range.getEndColumn() + extraColumns)) break;
                    ++extraColumns;
                }
                endColumn = editingColumn + extraColumns;
                if (endColumn > lastColumn) {
                    --extraColumns;
                }
                boolean keepTogether = old.isKeepTogether();
                int editorWidth;
                // Wrapped, unrotated text and type 5 never spill into neighbouring columns.
                if (keepTogether && old.leading == 0 || old.type == 5) {
                    editorWidth = range != null ? cellRect.c : getColumnsWidth(editingColumn, editingColumn);
                } else if (range != null) {
                    editorWidth = extraColumns == 0 ? getColumnsWidth(editingColumn, range.getEndColumn()) : getColumnsWidth(editingColumn, range.getEndColumn() + extraColumns);
                } else {
                    editorWidth = endColumn >= lastColumn ? getColumnsWidth(editingColumn, lastColumn) : getColumnsWidth(editingColumn, endColumn);
                }
                if (cellRect.a + editorWidth > regionRect.a + regionWidth) {
                    editorWidth = regionRect.a + regionWidth - cellRect.a;
                }
                float totalHeight;
                if (range != null) {
                    totalHeight = getRowsHeight(range.getStartRow(), Math.min(range.getEndRow(), lastRow)) + 2.0f * this.getZoom();
                    for (int k = 0; convertedHeight > totalHeight && range.getEndRow() + k < lastRow;
                            k++, totalHeight += (float) this.getRowHeight(range.getEndRow() + k)) {
                    }
                } else {
                    totalHeight = 2.0f * this.getZoom() + (float) getRowHeight(editingRow);
                    for (int k = 0; convertedHeight > totalHeight && editingRow + k < lastRow;
                            k++, totalHeight += (float) this.getRowHeight(editingRow + k)) {
                    }
                }
                int editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                // A grown height within 2 px of the cell height falls back to the cell's own
                // height.
                if (editorHeight <= cellRect.d + 2) {
                    wordView.setBounds(cellRect.a, cellRect.b, editorWidth - 1, cellRect.d - 1);
                    ControlUtil.setSectionSize(attributeStyleManager, attrs, editorWidth / this.getZoom(), cellRect.d / this.getZoom());
                } else {
                    if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                        editorHeight = regionHeight + regionRect.b - cellRect.b;
                    }
                    wordView.setBounds(cellRect.a, cellRect.b, editorWidth - 1, editorHeight - 1);
                    ControlUtil.setSectionSize(attributeStyleManager, attrs, editorWidth / this.getZoom(), editorHeight / this.getZoom());
                }
                textEditor.setSectionAttrs(attrs);
                // When the edited column is hidden, the caret is hidden and scrolling stops, but
                // the editor keeps its bounds.
                if (this.activeSheet.isColumnHidden(editingColumn)) {
                    wordView.getCaret().setVisible(false);
                    this.stopScroll();
                }
            } else if (old.type == 2 || old.type == 7 || valueKind == 1 || old.type == 6) {
                // centered: the editor grows to both sides
                if (old.isKeepTogether()) {
                    int editorHeight;
                    if (range != null) {
                        int endRow = Math.min(range.getEndRow(), lastRow);
                        float totalHeight = this.getRowsHeight(range.getStartRow(), endRow) + 2.0f * this.getZoom();
                        for (int k = 0; convertedHeight > totalHeight && endRow + k < lastRow;
                                k++, totalHeight += (float) this.getRowHeight(range.getEndRow() + k)) {
                        }
                        editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                    } else {
                        float totalHeight = 2.0f * this.getZoom() + (float) getRowHeight(editingRow);
                        for (int k = 0; convertedHeight > totalHeight && editingRow + k < lastRow;
                                k++, totalHeight += (float) this.getRowHeight(editingRow + k)) {
                        }
                        editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                    }
                    if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                        editorHeight = regionHeight + regionRect.b - cellRect.b;
                    }
                    // The height is reduced by one here, so the setBounds calls below pass it
                    // unchanged.
                    --editorHeight;
                    if (range != null) {
                        int maxWidth;
                        int left = this.getColumnX(activeSheetViewId, range.getStartColumn(), true);
                        maxWidth = (int) (textEditor.getMaxWidth() * this.getZoom());

                        if (maxWidth + left > regionRect.a + regionWidth) {
                            maxWidth = regionRect.a + regionWidth - left;
                        }
                        wordView.setBounds(left, cellRect.b, maxWidth - 1, editorHeight);
                        ControlUtil.setSectionSize(attributeStyleManager, attrs, maxWidth / this.getZoom(), editorHeight / this.getZoom());
                    } else {
                        int maxWidth = (int) (textEditor.getMaxWidth() * this.getZoom());
                        int left = this.getColumnX(activeSheetViewId, editingColumn, true);

                        wordView.setBounds(left, cellRect.b, maxWidth - 1, editorHeight);
                        ControlUtil.setSectionSize(attributeStyleManager, attrs, (maxWidth - 1) / this.getZoom(), editorHeight / this.getZoom());
                    }
                    textEditor.setSectionAttrs(attrs);
                    textEditor.ssVerticalAlign();
                    if (bool) {
                        wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                    }
                    wordView.setTag(bool);
                    return;
                }
                int firstColumn = getFirstColumn(activeSheetViewId);
                if (range != null) {
                    int endRow = Math.min(range.getEndRow(), lastRow);
                    float totalHeight = this.getRowsHeight(range.getStartRow(), endRow) + 2.0f * this.getZoom();
                    int extraRows;
                    for (extraRows = 0; convertedHeight > totalHeight && endRow + extraRows < lastRow;
                            extraRows++, totalHeight += (float) this.getRowHeight(range.getEndRow() + extraRows)) {
                    }
                    int editorHeight = this.getRowsHeight(range.getStartRow(), endRow + extraRows);
                    if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                        editorHeight = regionRect.b + regionHeight - cellRect.b;
                    }
                    int startColumn = range.getStartColumn();
                    int endColumn = range.getEndColumn();
                    // Hidden leading columns of the range are skipped, so the left edge lands on
                    // the first visible one.
                    while (activeSheet.isColumnHidden(startColumn)) {
                        ++startColumn;
                    }
                    // The left edge is never placed before the region's first column.
                    int left = this.getColumnX(activeSheetViewId, Math.max(firstColumn, startColumn), true);
                    if (this.getColumnsWidth(startColumn, endColumn) + left > regionRect.a + regionWidth) {
                        int maxWidth = (int) (textEditor.getMaxWidth() * this.getZoom());
                        if (left + maxWidth > regionRect.a + regionWidth) {
                            maxWidth = regionRect.a + regionWidth - left;
                        }
                        wordView.setBounds(left, cellRect.b, maxWidth - 1, editorHeight - 1);
                        ControlUtil.setSectionSize(attributeStyleManager, attrs, maxWidth / this.getZoom(), (editorHeight - 1) / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                        textEditor.ssVerticalAlign();
                        if (bool) {
                            wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                        }
                        wordView.setTag(bool);
                        return;
                    }
                    // The first branch applies when the range has less room on its left than on
                    // its right within the pane. The spread there is limited by startColumn.
                    if (startColumn - firstColumn < lastColumn - endColumn) {
                        int fromColumn = startColumn < firstColumn ? firstColumn : startColumn;
                        int spread = 0;
                        // Widens by one column on each side at a time until the span covers dim.
                        while (spread < startColumn && dim > this.getColumnsWidth(fromColumn - spread, endColumn + spread)) {
                            ++spread;
                        }
                        int editorWidth;
                        if (old.keepTogether) {
                            editorWidth = this.getColumnsWidth(startColumn, endColumn);
                            wordView.setBounds(this.getColumnX(activeSheetViewId, startColumn, true) + 1, cellRect.b, editorWidth - 2, editorHeight);
                        } else {
                            int leftColumn = fromColumn - spread;
                            if (leftColumn > firstColumn) {
                                // Moves further left past hidden columns, so the editor does not
                                // start inside a hidden column.
                                while (activeSheet.isColumnHidden(leftColumn)) {
                                    --leftColumn;
                                }
                                editorWidth = this.getColumnsWidth(leftColumn, endColumn + spread);
                                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                                }
                                wordView.setBounds(this.getColumnX(activeSheetViewId, leftColumn, true), cellRect.b, editorWidth - 1, editorHeight - 1);
                            } else {
                                // When the spread reaches the first visible column, the editor is
                                // anchored there.
                                sc.alignToFirstColumn();
                                if (activeSheet.isColumnHidden(firstColumn)) {
                                    // With the first column hidden, the width becomes twice the
                                    // editor's maximum width.
                                    editorWidth = (int) textEditor.getMaxWidth() * 2;
                                } else {
                                    editorWidth = this.getColumnsWidth(startColumn - spread, endColumn + spread);
                                }
                                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                                }
                                wordView.setBounds(this.getColumnX(activeSheetViewId, firstColumn, true), cellRect.b, editorWidth - 1, editorHeight - 1);
                            }
                        }
                        ControlUtil.setSectionSize(attributeStyleManager, attrs, (editorWidth - 1) / this.getZoom(), editorHeight / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                    } else {
                        int startColumn1 = range.getStartColumn();
                        int endColumn1 = range.getEndColumn();
                        int spread = 0;
                        // A range ending past the last visible column only spreads leftward
                        // against lastColumn, and its end is clamped to lastColumn.
                        if (endColumn1 > lastColumn) {
                            while (spread <= lastColumn && dim >= this.getColumnsWidth(startColumn1 - spread, lastColumn)) {
                                ++spread;
                            }
                            endColumn1 = lastColumn;
                        } else {
                            while (spread <= lastColumn && dim >= this.getColumnsWidth(startColumn1 - spread, endColumn1 + spread)) {
                                ++spread;
                            }
                        }
                        int leftColumn = startColumn1 - spread;
                        cellRect.a = this.getColumnX(activeSheetViewId, leftColumn, true);
                        int editorWidth;
                        int editorLeft;
                        int editorTop;
                        if (old.keepTogether) {
                            editorWidth = this.getColumnsWidth(range.getStartColumn(), range.getEndColumn());
                            if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                editorHeight = regionRect.b + regionHeight - cellRect.b;
                            }
                            editorLeft = this.getColumnX(activeSheetViewId, range.getStartColumn(), true);
                            editorTop = cellRect.b;
                        } else {
                            int rightColumn = endColumn1 + spread;
                            // If the right side would pass the last visible column, the editor
                            // keeps the range start and the rectangle's width instead.
                            if (rightColumn <= lastColumn) {
                                editorWidth = this.getColumnsWidth(leftColumn, rightColumn);
                                if (cellRect.a + editorWidth > regionRect.a + regionWidth) {
                                    editorWidth = regionRect.a + regionWidth - cellRect.a;
                                }
                                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                                }
                                editorLeft = cellRect.a;
                                editorTop = cellRect.b;
                            } else {
                                editorLeft = this.getColumnX(activeSheetViewId, startColumn1, true);
                                editorWidth = cellRect.c;
                                if (editorWidth + editorLeft > regionRect.a + regionWidth) {
                                    editorWidth = regionRect.a + regionWidth - editorLeft;
                                }
                                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                                }
                                editorTop = cellRect.b;
                            }
                        }
                        wordView.setBounds(editorLeft, editorTop, editorWidth - 1, editorHeight - 1);
                        ControlUtil.setSectionSize(attributeStyleManager, attrs, (editorWidth - 1) / this.getZoom(), editorHeight / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                    }
                } else {
                    int columnLeft = this.getColumnLeft(activeSheetViewId, editingColumn, false) - getHorizontalScroll(activeSheetViewId);
                    int editorWidth = this.getColumnWidth(editingColumn);
                    // Room left of the cell versus room right of it in the viewport; the smaller
                    // one limits the symmetric growth. Column left 100, viewport 500, width 64
                    // gives min(100, 336) = 100.
                    int margin = Math.min(columnLeft, this.getViewportSize(0, activeSheetViewId) - columnLeft - editorWidth);
                    int leftColumn = editingColumn - 1;
                    int rightColumn = editingColumn + 1;
                    // width the text needs on each side of the cell
                    int half = (int) ((dim - editorWidth) / 2.0F + 0.9F);
                    if (half > 0) {
                        int leftRemaining = half;
                        int column = leftColumn;
                        while (column >= getFirstColumn(activeSheetViewId)) {
                            leftRemaining -= this.getColumnWidth(column);
                            if (leftRemaining <= 0) {
                                break;
                            }
                            --column;
                        }
                        int right;
                        // The right-hand scan stops at column 16383 even when the width is not yet
                        // covered.
                        for (right = rightColumn; right <= 16383; right++) {
                            half -= this.getColumnWidth(right);
                            if (half <= 0) {
                                break;
                            }
                        }
                        // Growth is twice the smallest of the margin, the columns covered on the
                        // left and the columns covered on the right, so the editor stays centered.
                        editorWidth += Math.min(margin,
                                Math.min(this.getColumnsWidth(column, leftColumn), this.getColumnsWidth(rightColumn, right))) * 2;
                    }
                    float totalHeight = (float) getRowHeight(editingRow) + 2.0f * this.getZoom();
                    // This row scan is bounded by row 1048575, not by the pane's lastRow.
                    for (int k = 0; convertedHeight > totalHeight && editingRow + k < 1048575;
                            k++, totalHeight += (float) this.getRowHeight(editingRow + k)) {
                    }
                    int editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                    if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                        editorHeight = regionRect.b + regionHeight - cellRect.b;
                    }
                    // The left edge moves back by half the added width, so the edited column stays
                    // in the middle. A 64 px column grown to 130 starts 33 px further left.
                    int left = this.getColumnX(activeSheetViewId, editingColumn, true) - (editorWidth - this.getColumnWidth(editingColumn)) / 2;
                    wordView.setBounds(left, cellRect.b, editorWidth - 1, editorHeight - 1);
                    ControlUtil.setSectionSize(attributeStyleManager, attrs, (editorWidth - 1) / this.getZoom(), editorHeight / this.getZoom());
                    textEditor.setSectionAttrs(attrs);
                }
            } else if (old.type == 3 || valueKind == 0) {
                // right aligned: the editor grows to the left
                float totalHeight;
                if (range != null) {
                    totalHeight = getRowsHeight(range.getStartRow(), range.getEndRow()) + 2.0f * this.getZoom();
                    for (int k = 0; convertedHeight > totalHeight && range.getEndRow() + k < 1048575;
                            k++, totalHeight += (float) this.getRowHeight(range.getEndRow() + k)) {
                    }
                } else {
                    totalHeight = 2.0f * this.getZoom() + (float) getRowHeight(editingRow);
                    for (int k = 0; convertedHeight > totalHeight && editingRow + k < 1048575;
                            k++, totalHeight += (float) this.getRowHeight(editingRow + k)) {
                    }
                }
                int editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                if (range != null) {
                    if (cellRect.a + this.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) > regionRect.a + regionWidth) {
                        if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                            editorHeight = regionRect.b + regionHeight - cellRect.b;
                        }
                        int maxWidth = (int) (textEditor.getMaxWidth() * getZoom());
                        wordView.setBounds(cellRect.a, cellRect.b, maxWidth - 1, editorHeight - 1);
                        ControlUtil.setSectionSize(attributeStyleManager, attrs, (maxWidth - 1) / this.getZoom(), (editorHeight - 1) / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                        textEditor.ssVerticalAlign();
                        if (bool) {
                            wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                        }
                        wordView.setTag(bool);
                        return;
                    }
                    // A merged range grows leftward from its end column, so the rest of this
                    // branch measures from there.
                    editingColumn = range.getEndColumn();
                }
                int extraColumns = 0;
                // Counts columns to the left until their width reaches dim, never going before
                // column 0.
                while (extraColumns < editingColumn && dim > this.getColumnsWidth(editingColumn - extraColumns, editingColumn)) {
                    ++extraColumns;
                }
                int firstColumn = getFirstColumn(activeSheetViewId);
                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                }
                int editorWidth;
                if (!old.isKeepTogether()) {
                    int leftColumn = editingColumn - extraColumns;
                    if (range != null) {
                        // When growth reaches or passes the first visible column, the editor
                        // starts at that column.
                        if (leftColumn <= firstColumn) {
                            editorWidth = this.getColumnsWidth(firstColumn, range.getEndColumn()) - 1;
                            wordView.setBounds(this.getColumnX(activeSheetViewId, firstColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                        } else if (range.getEndColumn() - range.getStartColumn() > extraColumns) {
                            editorWidth = this.getColumnsWidth(range.getStartColumn(), editingColumn) - 1;
                            wordView.setBounds(cellRect.a, cellRect.b, editorWidth, editorHeight - 1);
                        } else {
                            editorWidth = this.getColumnsWidth(leftColumn, editingColumn) - 1;
                            wordView.setBounds(this.getColumnX(activeSheetViewId, leftColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                        }
                    } else if (leftColumn <= firstColumn) {
                        editorWidth = this.getColumnsWidth(firstColumn, editingColumn) - 1;
                        wordView.setBounds(this.getColumnX(activeSheetViewId, firstColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                    } else {
                        editorWidth = this.getColumnsWidth(leftColumn, editingColumn) - 1;
                        wordView.setBounds(this.getColumnX(activeSheetViewId, leftColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                    }
                } else if (range == null) {
                    editorWidth = this.getColumnsWidth(editingColumn, editingColumn) - 1;
                    wordView.setBounds(this.getColumnX(activeSheetViewId, editingColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                } else {
                    editorWidth = this.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) - 1;
                    wordView.setBounds(cellRect.a, cellRect.b, editorWidth, editorHeight - 1);
                }
                ControlUtil.setSectionSize(attributeStyleManager, attrs, editorWidth / this.getZoom(), editorHeight / this.getZoom());
                textEditor.setSectionAttrs(attrs);
            }
            // Shared ending for the branches that do not return early. If no alignment branch
            // matches, only vertical alignment, selection and the tag are applied.
            textEditor.ssVerticalAlign();
            if (bool) {
                wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
            }
            wordView.setTag(bool);
        } finally {
            // Restores the saver flag that was read before the change. This runs on every return
            // path, including the early ones, so a nested call puts back the outer caller's
            // setting rather than forcing saving on.
            saver.setSaveEnabled(saveEnabled);
        }
    }
}
