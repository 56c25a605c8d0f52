package emo.ss.model.event;

import emo.ss.embed.SheetView;
import emo.ss.explain.CellGrid;
import emo.ss.filter2.FilterDoor;

public interface CellListener {

	public void drawCell(SheetView view, Object cell, int col, int row,
			 int x, int y, FilterDoor g);

	public void onCellChanged(Object source, int rows, int cols);

	/** Prepares the listener with the drop-down grid and its cell before the popup is shown. */
	public void prepare(CellGrid grid, int row, int col);
	
}
