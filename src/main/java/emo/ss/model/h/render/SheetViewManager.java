/*
 * Keeps one lazily created shared instance that holds a data provider and a sheet view. The static
 * show, hide and read-only entry points all forward to showInternal. isSupported always returns
 * false, so refresh always takes its second branch and clears the shared instance's provider and
 * view through attach(null, null).
 */
package emo.ss.model.h.render;

import android.view.View;

import emo.book.model.SheetDataProvider;
import emo.ss.embed.SheetView;
import emo.ss.model.pivot.RowModel;

/**
 * sheet管理
 *
 */
public class SheetViewManager {
    private static SheetViewManager instance;

    private SheetDataProvider target;
    private SheetView sheet;

    /**
     * The check and the creation both run under the class lock, so concurrent first calls receive
     * the same instance.
     */
    public static SheetViewManager getInstance() {
        synchronized (SheetViewManager.class) {
            if (instance == null) {
                instance = new SheetViewManager();
            }
            return instance;
        }
    }
    public static void refreshForGrid(RowModel grid) {
        isSupported();
    }
    public static void showReadOnly(SheetDataProvider target, SheetView view) {
        showInternal(target, view, true, false);
    }
    private static void showInternal(SheetDataProvider target, SheetView view, boolean result, boolean readOnly) {
    }
    public static boolean isSupported() {
        return false;
    }
    private SheetViewManager() {
    }
    /**
     * Replaces both held references; refresh passes nulls here to drop them.
     */
    public void attach(SheetDataProvider secure, SheetView rand) {
        target = secure;
        sheet = rand;
    }
    public static void show(SheetDataProvider sdp, SheetView sheet, boolean readOnly) {
        showInternal(sdp, sheet, true, readOnly);
    }
    public static void hide(boolean save) {
        showInternal(null, null, false, false);
    }
    public static View getView() {
        return null;
    }
    public static void refresh() {
        if (isSupported()) {
            // 透视表界面刷新
            showReadOnly(null, null);
        } else {
            SheetViewManager manager = getInstance();
            manager.attach(null, null);
        }
    }
}
