/*
 * Callbacks for a view region update, given by column and row bounds, and for a single item
 * change.
 */
package emo.ss.model.event;

import android.view.View;

public interface ViewListener {
	
	public void onViewUpdate(View view, int colStart, int rowStart, int colEnd, int rowEnd,Object source, boolean refresh);
	
	public void onItemChanged(Object source, int row, int col);
	
}
