package app.table.state;

import emo.book.text.action.DisposableHandler;

/**
 * Gives out both table helpers and must release them in dispose.
 */
public interface TableEditorHost extends DisposableHandler {

    @Override
    void dispose();

    TextEditHandler getFtControlUtilityHandler();

    TableActionManager getTableActionManager();
}
