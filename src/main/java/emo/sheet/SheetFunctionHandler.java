/*
 * Holds the state of one chart or paste operation on a sheet: the view it is attached to, an undo
 * edit, a vector of cell ranges, two indices and an active flag. The constructor registers the
 * instance with the workbook as a function listener, so funChanged then receives that book's
 * events. getStartIndex returns the value passed to setIndex, while setStartIndex writes the field
 * that getEndIndex returns. Once active, an event of type 10, 17 or 18 or a call to cancelPaste
 * makes dispose clear the state, and getFunID always reports 13.
 */
package emo.sheet;

import emo.book.model.ChartController;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.system.link.ClipItem;

import java.util.HashMap;
import java.util.Vector;

public class SheetFunctionHandler implements ChartController, FunctionHandler {
	
	private SheetView attrs;
	private CompoundEdit status;
	private Vector<CellRange> cells;
	private Vector<CellRange> extCells;
	private byte funType;
	private int index = -1;
	private int count = -1;
	private ClipItem link;
	private boolean ready;
	private HashMap<SheetView, HashMap> cache;
	private boolean visible = true;
	private boolean active = false;
	private boolean pending = false;
	
	public SheetFunctionHandler(Workbook book){
		book.registerFunListener(this);
	}

	@Override
	public CompoundEdit getRange() {
		return status;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void setRange(CompoundEdit status) {
		this.status = status;
	}

	@Override
	public void attach(SheetView model) {
		this.attrs = model;
	}

	@Override
	public void bindSource(emo.ss.view.SheetTable sheet, int attr) {

	}

	@Override
	public void setSeries(Vector<CellRange> cells) {
		this.cells = cells;
	}

	@Override
	public void setVisible(boolean is) {

	}

	@Override
	public int getStartIndex() {
		return index;
	}

	@Override
	public void setStartIndex(int start) {
		this.count = start;
	}

	@Override
	public void setEnabled(boolean en) {
		this.visible = en;
	}

	@Override
	public int getEndIndex() {
		return count;
	}

	@Override
	public Object canOperate(FunEvent oper, boolean con, int csType) {
		return null;
	}

	@Override
	public void checkViewStatus(SheetView csd, CellRange[] cs, int code,
			int funID) {
	}

	@Override
	public Vector<CellRange> getSeries() {
		return this.extCells;
	}
	
	@Override
	public void dispose() {

		status = null;
		// getLimit returns -1 here, so the vector is only dropped and never emptied; an override
		// returning 1 would also clear its contents, which affects every holder of that same
		// vector.
		if(this.cells != null && getLimit() == 1) {
			this.cells.removeAllElements();
		}
		this.cells = null;
		this.attrs = null;
		this.visible = true;
		this.index = -1;
		this.count = -1;
		this.active = false;
		this.link = null;
		if(cache != null) {
			cache.clear();
			cache = null;
		}
		this.ready = false;
	}

	@Override
	public byte getMode() {
		return funType;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void funChanged(FunEvent oper, CompoundEdit oldVal) {
	    int notifyID = oper.getType();
		// While inactive these events are ignored, so the state survives them until the options
		// are shown.
		if((notifyID == 10 || notifyID == 17 || notifyID == 18) && isActive()) {
			dispose();
		}
	}

	@Override
	public void save() {
		
	}
	
	@Override
	public void refresh() {
		
	}

	@Override
	public int getFunID() {
		return 13;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	public boolean isActive() {
		return active;
	}

	// choice: "active" is the paste options being shown: while they are, the changes that
	// funChanged watches drop the paste state.
	@Override
	public void setOptionShown(boolean shown) {
		this.active = shown;
	}

	@Override
	public void cancelPaste() {
		if (isActive()) {
			dispose();
		}
	}

	public int getLimit() {
		return -1;
	}
}
