/*
 * Connects sheet selection to pivot editing. When the active cell lands on a pivot table, editing
 * starts or switches to that table. On any other cell, editing stops and the sheet repaints only
 * if editing had been active. The stored table serves only as a disposed check; the work goes to
 * the application's active table.
 */
package emo.ss.model.pivot2;

import emo.commonkit.EditUndoHelper;
import app.doors.Disposable;
import emo.book.model.SheetDataProvider;
import emo.main.MainApp;

import emo.ss.beans.selection.SelectionEvent;
import emo.ss.beans.selection.SelectionModel;
import emo.ss.embed.SheetView;
import emo.ss.model.layer.edit.PivotEditState;

public class SelectionListener implements Disposable, emo.ss.beans.selection.SelectionListener
{
	private SheetView table;
	
	public SelectionListener(SheetView table)
	{
		this.table=table;
	}
	
	/**
	 * Does nothing for a null table or when the app type is not 0. A negative row or column just
	 * turns editing off.
	 */
	public static void selectCell(SheetView table,int row,int column)
	{
		if(table == null) return;
		if(table != null && MainApp.getInstance().getAppType() != 0) return;
		if(table != null && row >=0 && column >=0)
		{
			// While the unit mode is enabled on the model, editing is turned off and no pivot
			// lookup is made.
			if(emo.ss1.attr.SheetRangeHelper.isUnitEnabled(table.getModel()))
			{
				if(PivotEditState.isActive())
				{
					PivotEditState.setActive(false);
				}
				return;
			}
			SheetDataProvider set=PivotCellUtils.findPivotAt(table.getActiveSheet(), row, column);
			// protected sheet without the 0x1000 permission
			if(table.getActiveSheet().isProtected() && (table.getActiveSheet().getProtectionFlags() & 0x1000) ==0)
			{
				boolean has = false;
				if(PivotEditState.isActive())
				{
					has = true;
				}
				PivotEditState.deactivate();
				if(has) table.invalidate();
				return;
			}
			if(set==null)
			{
				boolean has = false;
				if(PivotEditState.isActive())
				{
					has = true;
				}
				PivotEditState.deactivate();
				if(has) table.invalidate();
				else return;
			}
			else
			{
				// Without edit undo support, an edit is requested straight away and focus returns
				// to the table.
				if (!EditUndoHelper.isEnabled()) {
					PivotEditState.getInstance().requestEdit(set,table);	
					table.requestFocus();
					return;
				}
				// Starts editing when inactive, or moves an active edit to the newly selected
				// table.
				if(!PivotEditState.isActive()) PivotCellUtils.onSelectionChanged(table,set, true);
				else
				{
					PivotEditState.switchTo(set, table);
				}
				table.invalidate();
			}
		}
		else
		{
			if(PivotEditState.isActive())
			{
				PivotEditState.setActive(false);
			}
			return;
		}
	}
	
	public SheetView getTable(){
		return table;
	}
	
	@Override
	public void onSelectionChanged(SelectionEvent e)
	{
		SelectionModel m=(SelectionModel)e.getSource();
		// A disposed listener, with table set to null, ignores events.
		if(table==null||m==null) return;
		// Uses the application's active table rather than the stored one.
		selectCell(MainApp.getInstance().getActiveTable(),m.getActiveRow(), m.getActiveColumn());
	}

	@Override
	public void dispose()
	{
		table = null;
	}
}
