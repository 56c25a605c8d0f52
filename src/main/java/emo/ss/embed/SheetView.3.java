package emo.ss.embed;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.a.a.e.w;

import emo.book.model.CellAttribute;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.main.ScaleCacheSS;
import emo.simpletext.control.TextDocumentListener;
import emo.ss.beans.selection.SelectionListener;
import emo.sheet.SheetModel;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener, View.OnTouchListener, w, Disposable, EventHandler, PivotModel, SheetChangeListener, IndexListener, FunctionHandler, TextDocumentListener, SelectionListener, Runnable {
    private emo.book.model.SheetView layoutHelper;
    protected SheetModel sheetModel;
    private SheetTouchHandler scrollController;
    private CellAttribute cellAttribute;
    /**
     * 边界信息缓存
     */
    private int[] boundsBuffer = new int[4];
    public Drawable background;


    private static SparseIntArray indexCache ;


    private int[] anchorOffsets;
    private int bufferState;
    private Workbook workbook;
    private ScaleCacheSS scaleCache;

    /**
     * Applies the pending scroll offsets and redraws when a refresh message (what == 12345) arrives.
     */
    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Returning false lets the handler deal with any other message itself.
            if (message.what != 12345) {
                return false;
            }
            // Take the pending offsets and zero them under the lock, so scrolls queued during the
            // redraw add up from zero rather than being applied twice.
            synchronized (SheetView.this) {
                SheetView.this.dataChanged = true;
                mPendingColumn = scrollController.clampScrollX(pendingRow2);
                pendingRow = scrollController.clampScrollY(pendingScrollY);
                scrollController.scrollView(mPendingColumn, pendingRow);
                pendingRow2 = 0;
                pendingScrollY = 0;
            }
            // A null obj means no preview; any obj that is not a Boolean fails this cast.
            boolean preview = (boolean) (message.obj != null ? message.obj : false);
            // Drawing runs outside the lock so writers of the pending offsets are not blocked for
            // its duration.
            redrawAsync(preview);
            synchronized (SheetView.this) {
                mPendingColumn = 0;
                pendingRow = 0;
                resetScrollState();
            }
            SheetView.this.dataChanged = true;
            SheetView.this.postInvalidate();
            return true;
        }
    }

    private void applySplitLayout(ObjectLayout layout, int splitX, int splitY, int freezeX, int freezeY, boolean hasFreeze) {
        int state = layout.getState();
        RegionSettings[] cells = layout.getCells();
        // Pane 0 always exists, because its start row and column give the offsets for the other
        // panes.
        if (cells[0] == null) {
            layout.createChild(0);
        }

        int targetOffset = getRowsHeight(0, cells[0].getStartCol() - 1);
        int targetWidth = getColumnsWidth(0, cells[0].getStartRow() - 1);
        layout.setChildOffset(0, targetOffset);
        layout.setChildState(0, targetWidth);

        // Panes 1 and 3 only exist with a vertical split and panes 2 and 3 only with a horizontal
        // one; the state follows the pane that survives.
        if (splitY > 0 || splitX > 0) {
            if (splitY > 0 && splitX <= 0) {
                if (cells[1] == null) {
                    layout.createChild(1);
                }
                layout.setChildWidth(1, cells[0].getStartRow());
                int adjustedFreezeY = hasFreeze ? freezeY : cells[1].getStartCol();
                if (hasFreeze) {
                    layout.setChildValue(1, adjustedFreezeY);
                }
                layout.setChildOffset(1, getRowsHeight(0, adjustedFreezeY - 1));
                layout.setChildState(1, cells[0].getSpan());
                cells[2] = null;
                cells[3] = null;
                // Pane 2 or 3 is dropped, so the active state moves to the pane above it.
                if (state == 2) {
                    layout.setState(0);
                } else if (state == 3) {
                    layout.setState(1);
                }
            } else if (splitX > 0 && splitY <= 0) {
                if (cells[2] == null) {
                    layout.createChild(2);
                }
                layout.setChildValue(2, cells[0].getStartCol());
                int adjustedFreezeX = hasFreeze ? freezeX : cells[2].getStartRow();
                if (hasFreeze) {
                    layout.setChildWidth(2, adjustedFreezeX);
                }
                layout.setChildState(2, getColumnsWidth(0, adjustedFreezeX - 1));
                layout.setChildOffset(2, cells[0].getKind());
                cells[1] = null;
                cells[3] = null;
                // Pane 1 or 3 is dropped, so the active state moves to the pane to its left.
                if (state == 1) {
                    layout.setState(0);
                } else if (state == 3) {
                    layout.setState(2);
                }
            } else if (splitX > 0 && splitY > 0) {
                if (cells[1] == null) {
                    layout.createChild(1);
                }
                layout.setChildWidth(1, cells[0].getStartRow());
                int adjustedFreezeY = hasFreeze ? freezeY : cells[1].getStartCol();
                if (hasFreeze) {
                    layout.setChildValue(1, adjustedFreezeY);
                }
                layout.setChildOffset(1, getRowsHeight(0, adjustedFreezeY - 1));
                layout.setChildState(1, cells[0].getSpan());
                if (cells[2] == null) {
                    layout.createChild(2);
                }
                layout.setChildValue(2, cells[0].getStartCol());
                int adjustedFreezeX = hasFreeze ? freezeX : cells[2].getStartRow();
                if (hasFreeze) {
                    layout.setChildWidth(2, adjustedFreezeX);
                }
                layout.setChildState(2, getColumnsWidth(0, adjustedFreezeX - 1));
                layout.setChildOffset(2, cells[0].getKind());
                // The active pane and the anchor cells are only worked out when pane 3 is first
                // created, and are left alone on later calls.
                if (cells[3] == null) {
                    layout.createChild(3);
                    int currentState = layout.getFlagBits();
                    int defaultRow = getCellFlags(0);
                    int defaultColumn = getRowSize2(0);
                    int maxRow = getSplitSize(0);
                    int maxColumn = getSplitBoundary(0);
                    int childSubRow = layout.getChildFifth(0);
                    int childSubColumn = layout.getChildSixth(0);
                    // Under flag state 3, go back to pane 0 when the saved cell is still the
                    // default one or lies outside the default-to-split bounds.
                    if (currentState == 3 && (childSubRow == defaultRow && childSubColumn == defaultColumn || childSubRow < defaultRow || childSubColumn < defaultColumn || childSubRow > maxRow || childSubColumn > maxColumn)) {
                        layout.setState(0);
                    } else {
                        layout.setState(3);
                    }

                    // Flag state 12 overrides the choice above: the saved cell's place relative to
                    // the freeze point picks one of the four panes.
                    if (currentState == 12) {
                        if (childSubRow < freezeX) {
                            if (childSubColumn < freezeY) {
                                layout.setState(0);
                            } else {
                                layout.setState(1);
                            }
                        } else if (childSubRow >= freezeX) {
                            if (childSubColumn < freezeY) {
                                layout.setState(2);
                            } else {
                                layout.setState(3);
                            }
                        }
                    }

                    Vector<CellRange> rangeList = new Vector<>();
                    int targetRow = cells[0].getStartRow();
                    int targetColumn = cells[0].getStartCol();
                    rangeList.add(new CellRange(targetRow, targetColumn, targetRow, targetColumn));
                    layout.setChildRefs(0, rangeList);
                    layout.setChildRange(0, targetRow, targetColumn);

                    targetRow = cells[1].getStartRow();
                    targetColumn = cells[1].getStartCol();
                    rangeList = new Vector<>();
                    rangeList.add(new CellRange(targetRow, targetColumn, targetRow, targetColumn));
                    layout.setChildRefs(1, rangeList);
                    layout.setChildRange(1, targetRow, targetColumn);

                    targetRow = cells[2].getStartRow();
                    targetColumn = cells[2].getStartCol();
                    rangeList = new Vector<>();
                    rangeList.add(new CellRange(targetRow, targetColumn, targetRow, targetColumn));
                    layout.setChildRefs(2, rangeList);
                    layout.setChildRange(2, targetRow, targetColumn);

                    // Pane 3 is anchored at the freeze point itself.
                    targetRow = freezeX;
                    targetColumn = freezeY;
                    rangeList = new Vector<>();
                    rangeList.add(new CellRange(targetRow, targetColumn, targetRow, targetColumn));
                    layout.setChildRefs(3, rangeList);
                    layout.setChildRange(3, targetRow, targetColumn);

                    // Written last so that the active pane keeps the saved cell instead of its
                    // start cell set above.
                    int stateIndex = layout.getState();
                    rangeList = new Vector<>();
                    rangeList.add(new CellRange(childSubRow, childSubColumn, childSubRow, childSubColumn));
                    layout.setChildRefs(stateIndex, rangeList);
                    layout.setChildRange(stateIndex, childSubRow, childSubColumn);
                }

                layout.setChildOffset(3, cells[1].getKind());
                layout.setChildState(3, cells[2].getSpan());
                layout.setChildWidth(3, cells[2].getStartRow());
                layout.setChildValue(3, cells[1].getStartCol());
            }
        } else {
            layout.setState(0);
            layout.removeChild(1);
            layout.removeChild(2);
            layout.removeChild(3);
        }

    }

    private boolean clearAnchors(ObjectLayout layout, int index, int targetWidth, int targetHeight) {
        int state = layout.getFlagBits();
        // Indices 0 and 1 share one half of the view and 2 and 3 the other. The first half is only
        // reset under flag state 0 or 8, or when either low bit is set.
        if ((index == 0 || index == 1) && (state == 8 || state == 0 || (state & 3) != 0)) {
            if (layout.getChildFirst(index) != targetHeight) {
                // Each pane's cached anchor uses three slots, so 0, 3 and 6 belong to this half
                // and 9, 12 and 15 to the other.
                anchorOffsets[3] = -1;
                anchorOffsets[0] = -1;
                anchorOffsets[6] = -1;
                layout.setChildState(0, targetWidth);
                layout.setChildWidth(0, targetHeight);
                layout.setChildState(1, targetWidth);
                layout.setChildWidth(1, targetHeight);
                // The workbook is marked modified only when the height actually changed; an equal
                // height returns false and writes nothing.
                workbook.getParent().setModified(true);
                return true;
            }
        } else if ((index == 2 || index == 3) && layout.getChildFirst(index) != targetHeight) {
            anchorOffsets[12] = -1;
            anchorOffsets[9] = -1;
            anchorOffsets[15] = -1;
            layout.setChildState(2, targetWidth);
            layout.setChildWidth(2, targetHeight);
            layout.setChildState(3, targetWidth);
            layout.setChildWidth(3, targetHeight);
            workbook.getParent().setModified(true);
            return true;
        }

        return false;
    }

    /**
     * Intersects the rectangle (left, top, dx, dy) with (x, y, w, h) into the shared bounds buffer;
     * returns null when both resulting extents are empty.
     */
    private int[] clipRect(int left, int top, int dx, int dy, int x, int y, int w, int h) {
        // Widen to long before adding so that large offsets and extents cannot wrap past the int
        // range, e.g. left = Integer.MAX_VALUE with dx = 10.
        long right = left + (long)dx;
        long bottom = top + (long)dy;
        long x1 = x + (long)w;
        long y1 = y + (long)h;
        if (left < x) {
            left = x;
        }

        if (top < y) {
            top = y;
        }

        if (right > x1) {
            right = x1;
        }

        if (bottom > y1) {
            bottom = y1;
        }

        long width = right - (long)left;
        long height = bottom - (long)top;
        // Clamp the negative extents to the int minimum so that the casts below cannot wrap into
        // large positive values.
        if (width < -2147483648L) {
            width = -2147483648L;
        }

        if (height < -2147483648L) {
            height = -2147483648L;
        }

        // Null only when both extents are empty; if just one is, the buffer is still returned with
        // that extent at zero or below. Example: (10, 0, 100, 50) clipped to (50, 0, 30, 50) gives
        // [50, 0, 30, 50].
        if (width <= 0L && height <= 0L) {
            return null;
        } else {
            // The same array is returned on every call, so a caller must copy the values before
            // clipping again.
            int[] boundsBuffer = this.boundsBuffer;
            boundsBuffer[0] = left;
            boundsBuffer[1] = top;
            boundsBuffer[2] = (int) width;
            boundsBuffer[3] = (int) height;
            return this.boundsBuffer;
        }
    }
}
