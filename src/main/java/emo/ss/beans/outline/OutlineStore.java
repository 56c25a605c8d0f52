/*
 * Reads and writes one row or column outline inside a Host store, under key 217 for rows and 218
 * for columns. Slot 2 holds the span count, slot 3 the level count, slot 4 the per-index level
 * array, and slots from 5 the spans as four-int arrays. rebuildOutline stores new levels, removes
 * the old spans, collects spans for each level from 1 up, and writes them back. Slot 1 of key 217
 * holds a status byte array shared by both orientations, carrying the row and hidden bits.
 */
package emo.ss.beans.outline;

import com.javax.swing.event.EventListenerList;

import emo.book.model.Sheet;
import emo.commonkit.ConstantPool;
import app.doors.Host;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.ss.model.event.MarkerListener;

import java.util.EventListener;
import java.util.Vector;

public class OutlineStore{
	protected static final int DEFAULT_SIZE = ThemeColors.roundScale(16);
	private EventListenerList listeners;
	protected Host store;
	private int sheetKey;
	private boolean rowMode;
	
	public OutlineStore(Host store, boolean isRow){
		listeners = new EventListenerList();
		sheetKey = 217;
		this.store = store;
		this.rowMode = isRow;
		// 217 keeps the row outline, 218 the column outline
		if(isRow){
			sheetKey = 217;
		}else{
			sheetKey = 218;
		}
	}
	
	/**
	 * Returns 0 for an empty or all-negative array; for example, {0, 2, 1} gives 2.
	 */
	private int maxLevel(int[] levels){
		int max = 0;
		int len = levels.length;
		for(int i = 0; i < len; i++){
			if(max <= levels[i]){
				max = levels[i];
			}
		}
		return max;
	}
	
	private Vector collectSpans(Sheet sheet, int start, int end){
		int[] levels = getLevelArray();
		Vector<OutlineSpan> allSpans = new Vector();
		// When the whole range is flagged, every span is marked hidden without further checks.
		boolean hidden = isRangeFlagged(sheet, start, end);
		
		Vector<OutlineSpan> spans = new Vector<OutlineSpan>();
		int maxLevel = getCount();
		// Levels run from 1 to count - 1, so level 0 never forms a span, and spans come out
		// grouped by ascending level.
		for(int i = 1; i < maxLevel; i++){
			spans.removeAllElements();
			fillSpans(spans, sheet, levels, i, start, end, hidden);
			int spanCount = spans.size();
			for(int j = 0; j < spanCount; j++){
				allSpans.add(spans.get(j));
			}
		}
		return allSpans;
	}
	
	//[start, end]
	@SuppressWarnings("unchecked")
	private Vector fillSpans(Vector spans, Sheet sheet, int[] levels, int targetLevel, int start, int end, boolean isHidden){
		int spanStart = -1;
		int spanEnd = -1;
		for(int i = start; i <= end + 1; i++){
			if(spanStart == -1){
				if(levels[i] >= targetLevel){
					spanStart = i;
				}
			}else{
				if(levels[i] < targetLevel){
					spanEnd = i - 1;
				}
			}
			
			if(spanStart != -1 && spanEnd != -1){
				boolean hidden = isHidden;
				if(!isHidden){
					hidden = isRangeFlagged(sheet, spanStart, spanEnd);
				}
				spans.add(new OutlineSpan(spanStart, spanEnd, rowMode, targetLevel, hidden));
				spanStart = -1;
				spanEnd = -1;
			}
		}
		return spans;
	}
	
	private void writeSpans(Vector<OutlineSpan> spans){
		if(spans == null) return;
		int size = spans.size();
		int headerCount = getHeaderCount();
		for(int i = size - 1; i >= 0; i--){
			// Spans are appended after the existing header count, with the last one written first.
			store.setValue(sheetKey, headerCount + 5 + i, spans.get(i).toArray());
		}
		store.setValue(sheetKey, 2, ConstantPool.internInteger(size + headerCount));
		// When no spans remain, the level array in slot 4 is cleared as well.
		if(size + headerCount == 0){
			store.setValue(sheetKey, 4, (Object) null);
		}
	}
	
	//[start, end]
	private boolean isRangeFlagged(Sheet sheet, int start, int end){
		if(rowMode){
			for(int i = start; i <= end; i++){
				if(!sheet.isRowHidden(i)) return false;
			}
		}else {
			for(int i = start; i <= end; i++){
				if(!sheet.isColumnVisible(i)) return false;
			}
		}
		return true;
	}
	
	public void rebuildOutline(Sheet sheet, int[] levels){
		// For example, levels {0,2,1,0} give a maximum of 2 and a count of 3, so spans are
		// collected for levels 1 and 2.
		int noSpans = maxLevel(levels) + 1;
		store.setValue(sheetKey, 4, levels);
		store.setValue(sheetKey, 3, noSpans);
		store.removeRange(sheetKey, 5, 1, getHeaderCount());
		// Zeroing the count makes writeSpans place the new spans starting at slot 5.
		store.setValue(sheetKey, 2, 0);
		// The last index is excluded so fillSpans can read it as the terminator.
		writeSpans(collectSpans(sheet, 0, levels.length - 2));
	}
	
	/**
	 * Each call builds a new OutlineSpan from the stored array, so edits to it reach the store
	 * only through setEntry.
	 */
	public Object getEntry(int i){
		Object entry = store.getRaw(sheetKey, i);
		if(entry instanceof int[]){
			int[] spanArr = (int[]) entry;
			return new OutlineSpan(spanArr);
		}
		return entry;
	}
	
	public void setEntry(int i, Object span){
		span = span instanceof OutlineSpan ? ((OutlineSpan) span).toArray() : span;
		store.setValue(sheetKey, i, span);
	}
	
	/**
	 * The status byte lives under key 217 whatever this store's orientation is. Other bits of byte
	 * 0 are kept; for example, byte 3 with row false and hidden true becomes 2. A new array has
	 * three bytes, with only byte 0 set.
	 */
	public void setRowAndHiddenFlags(boolean row, boolean hidden){
		Object obj = store.getRaw(217, 1);
		byte[] statusArr;
		byte rcFlag = 0;
		if(obj == null){
			statusArr = null;
		}else{
			statusArr = (byte[]) obj;
			rcFlag = statusArr[0];
		}
		
		rcFlag = (byte) (row ? rcFlag | 1 : rcFlag & 0xFE);
		rcFlag = (byte) (hidden ? rcFlag | 2 : rcFlag & 0xFD);
		
		if(obj == null){
			statusArr = new byte[3];
			statusArr[0] = rcFlag;
		}else{
			statusArr[0] = rcFlag;
		}
		store.setValue(217, 1, statusArr);
	}
	
	public boolean isRowFlagSet(){
		Object obj = store.getRaw(217, 1);
		// A missing status array counts as the row flag being set.
		return obj == null || (((byte[]) obj)[0] & 1) != 0;
	}
	
	public boolean isHiddenFlagSet(){
		Object obj = store.getRaw(217, 1);
		if(obj == null){
			// Without a status array, the result depends only on the row limit not being 1 or 15.
			return AppSettings.getRowLimit() != 1 && AppSettings.getRowLimit() != 15;
		}
		
		return (((byte[]) obj)[0] & 2) != 0;
	}
	
	public void clearListeners(){
		if(listeners == null) return;
		EventListener[] els = listeners.getListeners(MarkerListener.class);
		int size = els.length;
		for(int i = 0; i < size; i++){
			listeners.remove(MarkerListener.class, 
					(MarkerListener)els[i]);
		}
	}
	
	public int getCount(){
		Object value = store.getRaw(sheetKey, 3);
		return value == null ? 0 : ((Integer) value).intValue();
	}
	
	public int getHeaderCount(){
		Object value = store.getRaw(sheetKey, 2);
		return value == null ? 0 : ((Integer) value).intValue();
	}
	
	public int[] getLevelArray(){
		return (int[]) store.getRaw(sheetKey, 4);
	}
	
	public void resetHeaderCount(){
		// The removal starts at slot 2 and is sized from the header count plus 5.
		int headerCount = getHeaderCount();
		store.removeRange(sheetKey, 2, 1, 
			headerCount + 5);
	}
	
	public boolean isRowMode(){
		return rowMode;
	}
	
	public Host getStore(){
		return store;
	}
}
