/*
 * Gives access to the text edit handler and the table action manager, and can be disposed.
 */
package app.table.state;

import app.table.action.Disposable;

public interface TableEditorHost extends Disposable {

    @Override
    void dispose();

    TextEditHandler getFtControlUtilityHandler();

    TableActionManager getTableActionManager();
}
