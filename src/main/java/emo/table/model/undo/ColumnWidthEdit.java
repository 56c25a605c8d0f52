/*
 * Takes a snapshot of a table's grid column widths and of each cell's width at construction. Undo
 * writes the snapshot back and then refreshes the table, while redo only reports success. The
 * snapshot is indexed by the row and cell counts at construction, but undo loops over the current
 * counts, so the table must have the same shape when undo runs.
 */
package emo.table.model.undo;

import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.simpletext.model.edit.AbstractEdit;
import emo.table.model.TableModelOps;

public class ColumnWidthEdit extends AbstractEdit {
	private TableModel table;
	private float[] columnWidths;
	private float[][] cellWidths;
	
	public ColumnWidthEdit(TableModel table) {
		this.table=table;
		int cc=table.getRange().getColumnCount();
		columnWidths=new float[cc];
		for(int i=0;i<cc;i++) {
			columnWidths[i]=table.getColumnWidthForGrid(i);
		}
		int rc=table.getChildrenCount();
		// cellWidths is ragged, with one inner array per row sized by that row's cell count; e.g.
		// rows with 3 and 2 cells give inner lengths 3 and 2.
		cellWidths=new float[rc][];
		for(int i=0;i<rc;i++) {
			RowElement row=table.getRow(i);
			cc=row.getChildrenCount();
			cellWidths[i]=new float[cc];
			for(int j=0;j<cc;j++) {
				cellWidths[i][j]=row.getCellAt(j).getHandler().getWidth();
			}
		}
	}
	
	@Override
	public void die() {
		table=null;
	}
	
	@Override
	public boolean redo() {
		if(canRedo()) {
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public boolean undo() {
		if(canUndo()) {
			int cc=table.getRange().getColumnCount();
			for(int i=0;i<cc;i++) {
				table.setColumnWidthForGrid(i, columnWidths[i]);
			}
			int rc=table.getChildrenCount();
			for(int i=0;i<rc;i++) {
				RowElement row=table.getRow(i);
				cc=row.getChildrenCount();
				for(int j=0;j<cc;j++) {
					row.getCellAt(j).getHandler().setWidth(cellWidths[i][j]);
				}
			}
			TableModelOps.refreshTable(table); // choice: the widths are set back above; what is left is laying the table out again (refreshTable: "the undo and redo of a refresh call this")
			return true;
		}else {
			return false;
		}
	}

}
