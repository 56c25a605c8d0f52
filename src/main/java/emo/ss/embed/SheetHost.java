package emo.ss.embed;

import android.content.Context;
import android.view.View;

import app.doors.DoorsDocument;
import emo.book.model.Workbook;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.ss.cellref.ReplaceCommand;
import emo.ss.cellref.SheetSearcher;
import emo.sheet.WorkBook;

/**
 * Spreadsheet pane: owns one SheetView over a workbook and is what the application drives as its
 * active pane (numbered actions in, numbered queries out), like the word processor's pane.
 */
public class SheetHost implements ApplicationPane {

    private Workbook book;
    private SheetView sheetView;

    /**
     * A sheet view over an existing workbook, embedded in another document (container type 1:
     * the sheet tabs are hidden).
     */
    public SheetHost(Context context, Workbook book, int viewId) {
        this.book = book;
        this.sheetView = new SheetView(context, book, viewId, 1);
    }

    /**
     * A sheet view over the document's workbook, made for it when it has none yet. The view is
     * the spreadsheet application's own (container type 0) when the document is the one the
     * spreadsheet application has open and no parent is given; otherwise it is embedded (1).
     */
    public SheetHost(Context context, DoorsDocument doc, Object parent, int viewId) {
        Workbook wb = doc.getWorkBook();
        if (wb == null) {
            wb = new WorkBook(doc);
        }
        this.book = wb;
        MainApp app = MainApp.getInstance();
        boolean own = parent == null && app != null && app.getAppType() == 0 && app.getActiveBinder() == doc;
        this.sheetView = new SheetView(context, wb, viewId, own ? 0 : 1);
    }

    /** The sheet view of this pane. */
    public View b() {
        return sheetView;
    }

    public Workbook getWorkbook() {
        return book;
    }

    @Override
    public View getView() {
        return sheetView;
    }

    @Override
    public void actionEvent(int id, Object para) {
        if (sheetView == null) {
            return;
        }
        switch (id) {
            case 11:
                // Full screen on or off: the sheet is laid out again for the new height.
                sheetView.stopEditing();
                sheetView.refreshLayout();
                break;
            case 12: {
                // The new width and usable height of the pane.
                int[] size = (int[]) para;
                resizeView(size[0], size[1]);
                break;
            }
            case 68:
            case 70:
            case 71: {
                // The find bar's find all (68, {.., true}: the first match is selected), find next
                // (70) and find previous (71), with the replace actions' {match case, entire cell,
                // find text} as the searcher's settings [1] whole cell and [9] match case, search
                // order [7] 0 (by rows).
                Object[] d = (Object[]) para;
                int[] settings = new int[] { 0, (Boolean) d[1] ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, (Boolean) d[0] ? 1 : 0, 0 };
                SheetSearcher searcher = new SheetSearcher(book);
                if (id == 68) {
                    searcher.searchAll(settings, (String) d[2], null, (Boolean) d[3]);
                } else if (id == 70) {
                    searcher.findNext(settings, (String) d[2], null);
                } else {
                    // findFirst searches backwards from the active cell.
                    searcher.findFirst(book.getSheet(), (String) d[2], settings, null);
                }
                break;
            }
            case 72:
            case 73: {
                // The find bar's replace (72 the active cell, 73 all cells of the selected sheets):
                // {match case, entire cell (the sheet frame labels that box "match entire cell"),
                // find text, replacement}, given as LookAt and MatchCase with search order 0.
                Object[] d = (Object[]) para;
                if (id == 72) {
                    ReplaceCommand.replaceSelection(sheetView, (String) d[2], (String) d[3], 0, (Boolean) d[1], false, (Boolean) d[0], 0);
                } else {
                    ReplaceCommand.replaceAll(sheetView, (String) d[2], (String) d[3], 0, (Boolean) d[1], false, (Boolean) d[0], 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The sheet pane answers the match count of the last find all (68); any other numbered query
     * gives null, which tells the caller to use its own default.
     */
    @Override
    public Object getActionValue(int id, Object... para) {
        if (id == 68) {
            return SheetSearcher.getResultCount();
        }
        return null;
    }

    @Override
    public Object getApplicationInfo(int id, Object para) {
        return getActionValue(id, para);
    }

    @Override
    public void dispose() {
        if (sheetView != null) {
            sheetView.stopEditing();
            sheetView.dispose();
            sheetView = null;
        }
        book = null;
    }

    @Override
    public boolean unselect() {
        return sheetView == null || sheetView.stopEditing();
    }

    @Override
    public void resizeView(int width, int height) {
        if (sheetView != null) {
            sheetView.onSizeChanged(width, height);
        }
    }
}
