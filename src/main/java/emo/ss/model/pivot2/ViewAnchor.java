/*
 * Positions a square handle for one cell of a table. The cell is given by offsetX and offsetY, and
 * the handle is placed from the bounds the table reports for that cell. scroll shifts the offsets
 * and repositions the handle. draw repositions it, then keeps its coordinates and size.
 */
package emo.ss.model.pivot2;

import com.android.a.a.ae;
import com.android.a.a.p;

import emo.ss.embed.SheetView;
import emo.ss.model.layer.edit.ViewContext;

public class ViewAnchor
{

	int offsetX;
	int offsetY;
	AnchorView anchorView;
	private emo.ss.embed.SheetView table;
	private boolean frozen;
	protected emo.ss.model.h.api.FilterCallback sheetModel;
	private int flags;
	
	public ViewAnchor(SheetView table,int offsetX,int offsetY,boolean frozen)
	{
		this(table,offsetX,offsetY,frozen,0);
	}
	
	/**
	 * The table must not be null, because the constructor reads its active region view id at once.
	 */
	public ViewAnchor(SheetView table, int offsetX, int offsetY, boolean frozen, int flags)
	{
		this.table = table;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.frozen=frozen;
		this.flags = flags;
		anchorView = new AnchorView(table,this);
		update(table,table.getActiveRegionViewID());
	}
	
	/**
	 * Offsets change by dx and dy and the handle is placed again.
	 */
	public void scroll(int dx, int dy)
	{
        offsetX += dx;
        offsetY += dy;
        anchorView.update(table,table.getActiveRegionViewID());
    }
	
	public void draw(p g, SheetView table, int _id)
	{
		anchorView.draw(g,table, _id);
	}

	public void update(SheetView table, int _id)
	{
		// Passes the table's active region view id, not _id.
		anchorView.update(table,table.getActiveRegionViewID());
	}
	
	public void setModel(emo.ss.model.h.api.FilterCallback p_model) {
		sheetModel = p_model;
	}

	class AnchorView extends ViewContext {
		SheetView table;
		ViewAnchor owner;
		ae handle;
		int handleX, handleY, handleSize;

		public AnchorView(SheetView table, ViewAnchor owner) {
			this.table = table;
			this.owner = owner;
		}

		/**
		 * Records the handle only when update leaves it a positive size. Otherwise the earlier
		 * handleX, handleY and handleSize stay as they were.
		 */
		public void draw(p g,SheetView table, int _id) {
			update(table,_id);
			if (handle.c <= 0) {
				return;
			}
			this.table = table;
			handleX = handle.a;
			handleY = handle.b;
			handleSize = handle.c;
		}

		/**
		 * The side is at most 16 and never more than vb.c or vb.d. The handle object is created
		 * once, then reused. Example: with vb.c = 60 and vb.d = 20 the side is 16 and the inset
		 * applies, so the handle's first value is vb.a + 60 - 16 - 2 = vb.a + 42.
		 */
		synchronized public void update(SheetView table, int _id) {
			if (table == null)
			{
				return;
			}
			int x = owner.offsetX;
			int y = owner.offsetY;
			ae vb =table.getCellBounds(_id, x, y, false);
			
			final int DEFAULT_SIZE = (int) (16f);
			int size = Math.min(Math.min(DEFAULT_SIZE, vb.d), vb.c);
			// the handle is inset by 2 pixels only when the cell is larger than the handle
			int i = (vb.d > DEFAULT_SIZE && vb.c > DEFAULT_SIZE) ? 0 : 1;
			if (handle == null) {
				handle = new ae(vb.a + vb.c - size - (i == 0 ? 2 : 0), vb.b + vb.d - size - (i == 0 ? 2 : 0), size, size);
			} else {
				handle.a(vb.a + vb.c - size - (i == 0 ? 2 : 0), vb.b + vb.d - size - (i == 0 ? 2 : 0), size, size);
			}
		}
	}
}
