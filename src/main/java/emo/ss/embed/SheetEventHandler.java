/*
 * Holds the SheetView it serves and a ViewSettings reference; its reset, onUpdate and onEvent
 * hooks have empty bodies, and dispose drops both references.
 */
package emo.ss.embed;

import app.doors.Disposable;
import emo.book.model.Workbook;
import emo.style.TextStyle;
import emo.system.ViewSettings;

public class SheetEventHandler implements Disposable {
    private SheetView sheetEditor;

    private ViewSettings system;

    public SheetEventHandler(SheetView sheetEditor) {
        this.sheetEditor = sheetEditor;
    }

    protected void reset() {

    }

    protected void onUpdate(Workbook book, Object s, TextStyle textStyle,
                            int offsetLeft, int offsetTop, int type) {

    }

    public void onEvent(String action, Object event) {

    }

    @Override
    public void dispose() {
        sheetEditor = null;
        system = null;
    }
}
