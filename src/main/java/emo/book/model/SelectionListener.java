package emo.book.model;

import java.util.EventListener;

/**
 * Listener that the sheet controller notifies, latest-added first, when the selection state of a
 * sheet view changes; type names the kind of change.
 */
public interface SelectionListener extends EventListener {

	void notifyChanged(emo.ss.embed.SheetView table, int type);
}
