/*
 * Callback that SelectionModel.fireListeners uses to pass its shared SelectionEvent.
 */
package emo.ss.beans.selection;

import java.util.EventListener;

public interface SelectionListener extends EventListener {

    public void onSelectionChanged(SelectionEvent e);
}
