package emo.ss.embed;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.a.a.e.w;

import emo.book.model.PivotModel;
import emo.book.model.CellAttribute;
import emo.book.model.SheetLayout;
import emo.book.model.Workbook;
import emo.book.model.SheetChangeListener;
import emo.book.model.IndexListener;
import emo.ui.sizes.SheetSizes;
import emo.main.ScaleCacheSS;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.UndoEditManager;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener, View.OnTouchListener, com.android.a.a.e.w, app.doors.Disposable, emo.book.model.EventHandler, PivotModel, SheetChangeListener, IndexListener, emo.book.model.FunctionHandler, TextDocumentListener, emo.ss.beans.selection.SelectionListener, Runnable {
    public boolean dataChanged = false;
    private int mPendingColumn;
    private Workbook workbook;
    private ScaleCacheSS scaleCache;
    private SheetLayout layoutHelper;
    private emo.ss.model.sheetconfig.ObjectLayout sheetModel;
    private int pendingScrollY = 0, pendingRow = 0;
    private int pendingRow2 = 0;
    private UndoEditManager backupDocument;
    private int cellAnchorIndex;
    private ScrollController scrollController;
    private CellAttribute scrollController2;
    private emo.ss.render.paint.SheetPainter cellRenderer;
    protected emo.ss.explain.CellGrid sheetModel2;
    private com.android.a.a.d.a touchHelper;

    /**
     * Returns the bounds of one pane of the split view: 0 top-left, 1 top-right,
     * 2 bottom-left, 3 bottom-right. Any other mode gives an empty rectangle.
     */
    public com.android.a.a.ae computeSplitRect(int mode) {

        int viewX = sheetModel.getViewX(), viewY = sheetModel.getViewY();
        int viewWidth = sheetModel.getViewWidth(), viewHeight = sheetModel.getViewHeight();
        int viewSplitX = getSplitX(), viewSplitY = getSplitY();
        int splitMode = sheetModel.getFlagBits();
        // Flag values 2 and 3 push the horizontal split right by SheetSizes.fontSize, and values 1
        // and 3 push the vertical split down. Any other value leaves both splits unchanged.
        if (splitMode == 0x03 || splitMode == 0x02) viewSplitX += SheetSizes.fontSize;
        if (splitMode == 0x03 || splitMode == 0x01) viewSplitY += SheetSizes.fontSize;
        com.android.a.a.ae rect = new com.android.a.a.ae();

        switch (mode) {
            case 0:
                rect.left = viewX;
                rect.top = viewY;
                // Right and bottom hold pane sizes rather than edges: with viewX 10 and a split at
                // 110, right is 100. A zero split lets the pane span the whole view.
                rect.right = (viewSplitX == 0) ? viewWidth : viewSplitX - viewX;
                rect.bottom = (viewSplitY == 0) ? viewHeight : viewSplitY - viewY;
                break;
            case 1:
                if (viewSplitX == 0) {
                    rect.left = viewX;
                } else {
                    rect.left = viewSplitX;
                    // Width left of the split is removed: a width of 500, a split at 110 and viewX
                    // 10 leave 400.
                    viewWidth = viewWidth - viewSplitX + viewX;
                }
                rect.right = viewWidth;
                rect.top = viewY;
                rect.bottom = (viewSplitY == 0) ? viewHeight : viewSplitY - viewY;
                break;
            case 2:
                rect.left = viewX;
                if (viewSplitY == 0) {
                    rect.top = viewY;
                } else {
                    rect.top = viewSplitY;
                    viewHeight = viewHeight - viewSplitY + viewY;
                }
                rect.bottom = viewHeight;
                rect.right = (viewSplitX == 0) ? viewWidth : viewSplitX - viewX;
                break;
            case 3:
                if (viewSplitX == 0) {
                    rect.left = viewX;
                } else {
                    rect.left = viewSplitX;
                    viewWidth = viewWidth - viewSplitX + viewX;
                }
                rect.right = viewWidth;
                if (viewSplitY == 0) {
                    rect.top = viewY;
                } else {
                    rect.top = viewSplitY;
                    viewHeight = viewHeight - viewSplitY + viewY;
                }
                rect.bottom = viewHeight;
                break;
            default:
                break;
        }
        return rect;
    }

    public void initInteraction() {
        cellRenderer = new emo.ss.render.paint.SheetPainter(this);
    }

    public void clearUndoHistory() {
        if (backupDocument == null) {
            // The manager is created on the first call only; later calls just drop the recorded
            // edits.
            backupDocument = new UndoEditManager(emo.doors.data.DocumentRegistry.getDocument(0));
        } else {
            backupDocument.discardAllEdits();
        }
    }

    public boolean hasFlag(int flag) {
        // True when any bit of flag is set, so a flag of 0 always gives false.
        return (cellAnchorIndex & flag) != 0;
    }

    /**
     * Returns the height of the sheet bar when the horizontal bar or the sheet tab is shown.

     * @param cId the id passed to the workbook's bar flags
     * @return  the sheet bar height, or 0 when neither is shown
     */
    public int getBarSize(int cId) {
        boolean f1 = workbook.getHorizontalBarFlag(cId);
        boolean f2 = workbook.getSheetTabFlag(cId);
        return (f1 || f2) ? SheetSizes.sheetBarHeight : 0;
    }

    public void discardUndo() {
        if (backupDocument != null) {
            backupDocument.discardAllEdits();
        }
    }

    /**
     * Hands messages 1 and 2 on to the view; any other message is an error.
     */
    private class MessageHandler extends Handler {
        MessageHandler() {}

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // obj must be a non-null Integer, or the cast or unboxing throws.
                    showHyperlinkMenu(((Integer) message.obj).intValue(), message.arg1, message.arg2);
                    break;
                case 2:
                    scrollToCell(((Integer) message.obj).intValue(), message.arg1, message.arg2);
                    break;
                default:
                    // Only codes 1 and 2 are valid; anything else fails loudly.
                    throw new RuntimeException("Unknown message " + message);
            }
        }
    }

    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Returning false leaves every other message code to the handler's own handling.
            if (message.what != 12345) return false;
            boolean forceLayout = false;

            synchronized (SheetView.this) {
                dataChanged = true;
                // pendingRow2 is clamped as the horizontal target and pendingScrollY as the
                // vertical one. Both are zeroed under the same lock so a later refresh does not
                // scroll to them again.
                mPendingColumn = scrollController.clampScrollX(pendingRow2);
                pendingRow = scrollController.clampScrollY(pendingScrollY);
                scrollController.scrollView(mPendingColumn, pendingRow);
                pendingRow2 = pendingScrollY = 0;
            }

            // A null obj means no forced layout; any other obj must be a Boolean.
            if (message.obj != null) {
                forceLayout = ((Boolean) message.obj).booleanValue();
            }
            // The redraw runs outside the lock, so pending values posted meanwhile are kept for
            // the next refresh.
            redrawAsync(forceLayout);

            synchronized (SheetView.this) {
                mPendingColumn = pendingRow = 0;
                resetScrollState();
            }
            dataChanged = true;
            postInvalidate();
            return true;
        }
    }
}
