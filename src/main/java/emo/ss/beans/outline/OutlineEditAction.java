/*
 * Records an outline edit for undo and redo by snapshotting a sheet's outline data twice. The
 * constructor fills entries and flags, and load fills savedEntries and backupFlags. Each snapshot
 * holds the three header slots (2 to 4) of the row or column outline key, followed by clones of
 * every span. The flags hold one hidden-or-visible value per row or column. undo and redo run the
 * base step first and then hand this record to DrawingState; clear drops all data, including the
 * sheet.
 */
package emo.ss.beans.outline;

import emo.book.model.Sheet;
import emo.doors.undo.PasteResult;

import java.util.Vector;

public class OutlineEditAction extends PasteResult{
	private Sheet sheet;
	private Vector entries;
	private boolean[] flags;
	private boolean rowMode;
	private Vector savedEntries;
	private boolean[] backupFlags;
	
	public OutlineEditAction(Sheet sheet, OutlineStore outline){
		this(sheet, outline, false);
	}
	
	public OutlineEditAction(Sheet sheet, OutlineStore outline, boolean forClear){
		this.sheet = sheet;
		rowMode = outline.isRowMode();
		int newHeaderCount = outline.getHeaderCount();
		entries = new Vector(newHeaderCount + 5);
		// slots 2..4 hold the header values, spans start at slot 5
		for(int i = 0; i < 3; i++){
			// Key 217 holds the row outline and 218 the column outline. int arrays are cloned so
			// later changes to the stored array leave the snapshot intact, while other values are
			// kept as they are.
			Object oldEntry = sheet.getStore().getRaw(rowMode ? 217 : 218,  i + 2);
			if(oldEntry instanceof int[]){
				oldEntry = ((int[]) oldEntry).clone();
			}
			entries.add(oldEntry);
		}
		for(int i= 0; i < newHeaderCount; i++){
			// Spans start at slot 5, one for each header counted in slot 2.
			Object entry = ((OutlineSpan) outline.getEntry(i + 5)).clone();
			entries.add(entry);
		}
		// A clear snapshot skips the flags, so flags stays null.
		if(forClear){
			return;
		}
		
		int[] levels = outline.getLevelArray();
		// There is one flag per level-array index: whether the row is hidden in row mode, or
		// whether the column is visible in column mode.
		if(levels != null){
			int size = levels.length;
			flags = new boolean[size];
			if(rowMode){
				for(int i = 0; i < size; i++){
					flags[i] = sheet.isRowHidden(i);
				}
			}else{
				for(int i = 0; i < size; i++){
					flags[i] = sheet.isColumnVisible(i);
				}
			}
		}
	}
	
	public Vector getEntries(){
		return entries;
	}
	
	public void setSheet(Sheet sheet){
		this.sheet = sheet;
	}
	
	public void load(Sheet sheet, OutlineStore outline){
		load(sheet, outline, false);
	}
	
	/**
	 * Mirrors the constructor's capture into the saved fields but keeps the rowMode fixed at
	 * construction. With forBackup true, backupFlags keeps whatever an earlier load stored.
	 */
	public void load(Sheet sheet, OutlineStore outline, boolean forBackup){
		int oldHeaderCount = outline.getHeaderCount();
		savedEntries = new Vector(oldHeaderCount + 5);
		for(int i = 0; i < 3; i++){
			Object oldEntry = sheet.getStore().getRaw(rowMode ? 217 : 218,  i + 2);
			if(oldEntry instanceof int[]){
				oldEntry = ((int[]) oldEntry).clone();
			}
			savedEntries.add(oldEntry);
		}
		
		for(int i = 0; i < oldHeaderCount; i++){
			Object entry = ((OutlineSpan) outline.getEntry(i + 5)).clone();
			savedEntries.add(entry);
		}
		if(forBackup){
			return;
		}
		
		int[] levels = outline.getLevelArray();
		if(levels != null){
			int size = levels.length;
			backupFlags = new boolean[size];
			if(rowMode){
				for(int i = 0; i < size; i++){
					backupFlags[i] = sheet.isRowHidden(i);
				}
			}else{
				for(int i = 0; i < size; i++){
					backupFlags[i] = sheet.isColumnVisible(i);
				}
			}
		}
	}
	
	public Vector getSavedEntries(){
		return savedEntries;
	}
	
	public boolean[] getFlags(){
		return flags;
	}
	
	@Override
	public void clear(){
		if(entries != null){
			entries.clear();
			entries = null;
		}
		if(savedEntries != null){
			savedEntries.clear();
			savedEntries = null;
		}
		flags = null;
		backupFlags = null;
		sheet = null;
	}
	
	public boolean[] getBackupFlags(){
		return backupFlags;
	}
	
	public boolean isRowMode(){
		return rowMode;
	}
	
	@Override
	public boolean redo(){
		// DrawingState runs only when the base redo succeeds.
		if(!super.redo()){
			return false;
		}
		DrawingState.redo(sheet.getParent(), sheet, this);
		return true;
	}
	
	
	@Override
	public boolean undo(){
		if(!super.undo()) return false;
		DrawingState.undo(sheet.getParent(), sheet, this);
		return true;
	}
}
