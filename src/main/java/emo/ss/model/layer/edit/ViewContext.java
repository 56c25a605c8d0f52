package emo.ss.model.layer.edit;

import com.android.a.a.p;

import emo.ss.embed.SheetView;

/**
 * Something drawn over the cells of a sheet view at a cell position (a pivot field button, for
 * example): it follows the cell when the view scrolls or zooms, and draws itself in one of the
 * view's panes.
 */
public abstract class ViewContext {

	/** Recomputes the position from the cell's bounds in the given pane of the view. */
	public abstract void update(SheetView table, int regionId);

	/** Draws at the current position in the given pane of the view. */
	public abstract void draw(p g, SheetView table, int regionId);
}
