/*
 * Holds the settings of one floating view: a primary and a shared attribute array, a main and an
 * extra cell-range array, an arbitrary value, an integer mode and an enabled flag. Each setter
 * stores the reference it is given, so arrays passed in stay shared with the caller, and each
 * getter returns that same reference. Nothing is checked or derived; the package-private reset
 * puts every field back to its default so the instance can be filled again.
 */
package emo.sheet;

import emo.book.model.SheetView;
import app.doors.CellRange;

public class FloatView {
    
    private SheetView[] attrs;
    private SheetView[] sharedAttrs;
    private CellRange[] cells;
    private CellRange[] extCells;
    private Object value;
    private int mode;
    private boolean enabled;
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public void setValue(Object value) {
    	this.value = value;
    }
    
    public void setEnabled(boolean enab) {
    	this.enabled = enab;
    }
    
    public void setCells(CellRange[] cells) {
    	this.cells = cells;
    }
    
    public void setAttrs(SheetView[] attrs) {
    		this.attrs = attrs;
    }
    
    public SheetView[] getAttrs() {
    	return this.attrs;
    }
    
    public void setExtCells(CellRange[] extCells) {
    	this.extCells = extCells;
    }
    
    public void setSharedAttrs(SheetView[] uAttrs) {
    	this.sharedAttrs = uAttrs;
    }
    
    public SheetView[] getSharedAttrs() {
		return this.sharedAttrs;
	}
    
    public CellRange[] getCells() {
    	return this.cells;
    }
    
    public CellRange[] getExtCells() {
		return this.extCells;
	}
    
    public Object getValue() {
    	return this.value;
    }
    
    public int getMode() {
    	return mode;
    }
    
    public boolean isEnabled() {
    	return this.enabled;
    }

    /**
     * Leaves the same state as a new instance: mode 0, every reference null and enabled false.
     */
    void reset(){
    	mode = 0;
    	sharedAttrs = null;
    	attrs = null;
    	extCells = null;
    	cells = null;
    	value = null;
    	enabled = false;
    }
}
