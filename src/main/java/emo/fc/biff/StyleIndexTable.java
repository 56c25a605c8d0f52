/*
 * Gives out small, stable indexes for three-int style entries. getStyleIndex builds the entry and
 * renumbers its first slot through styleMap, so values are numbered in the order they first
 * arrive. It then returns the entry's position in rawStyles, adding the entry only when no equal
 * one is stored. Equal requests get the same index until dispose empties both tables.
 */
package emo.fc.biff;

import emo.book.model.ExternDataManager;
import emo.book.model.Workbook;
import emo.style.IntArrayList;

import java.util.Arrays;
import java.util.Vector;

public class StyleIndexTable {
	
	protected Vector<int[]> rawStyles			    = null;
	protected IntArrayList styleMap					= null;
	private StringEncoder owner = null ;
	
	public StyleIndexTable(StringEncoder owner) {
		this.owner = owner ;
		styleMap   = new IntArrayList();
		rawStyles = new Vector<int[]>();
	}

	/**
	 * Returns the value's position in styleMap, adding it at the end the first time it is seen.
	 * Starting empty, 1025 gives 0, then 7 gives 1, and 1025 again gives 0.
	 */
	private int mapStyleIndex(int oldStyleIndex) {
		int newStyleIndex = styleMap.indexOf(oldStyleIndex);
		
		if(newStyleIndex < 0) {
			styleMap.append(oldStyleIndex);
			newStyleIndex = styleMap.size() - 1;
		}
		
		return newStyleIndex;
	}

	/**
	 * Negative indexes other than -265, and entries the manager does not have, use the default
	 * triple. The clone keeps the remapping below from changing the manager's own array.
	 */
	public int getStyleIndex(int libIndex, Workbook book) {
		int[] styleInfo = null;
		
		if (libIndex == -265) {
			styleInfo = new int[] { 0x3a01, 0xfffe, 0xfffe };
		} else if (libIndex < 0) {
			styleInfo = new int[] { 1000 + 25, 0xfffe,
					0xfffe };
		} else {
			int[] arr = null;
			ExternDataManager dm = book.getExternDataManager();
			if (dm != null) {
				arr = dm.getLinkedIndexes(libIndex); // choice: the reference entry {book, first sheet, last sheet} (ExternalRefTable.getRefRange), the three-int shape of styleInfo, as twins FormulaEncoder/FormulaCompiler read it
			}
			
			if (arr != null) {
				styleInfo = (int[]) arr.clone();
			} else {
				styleInfo = new int[] { 1000 + 25, 0xfffe,
						0xfffe };
			}
			if (owner.useDefaultFormat()) {	// both format indexes fall back to the default
				styleInfo[1] = 0 ;
				styleInfo[2] = 0 ;
			}
		}

		// A zero first slot is remapped as the default value 1025.
		if (styleInfo[0] == 0) {
			styleInfo[0] = mapStyleIndex(1000 + 25);
		} else {
			styleInfo[0] = mapStyleIndex(styleInfo[0]);
		}

		// Entries are compared by content, so two separate arrays with equal values share one
		// index.
		for (int i = 0, len = rawStyles.size(); i < len; i++) {
			if (Arrays.equals(rawStyles.elementAt(i), styleInfo)) {
				return i;
			}
		}
		
		rawStyles.addElement(styleInfo);
		return rawStyles.size() - 1;
	}
	
	protected void dispose() {
		if(styleMap != null) {
			styleMap.clear();
			styleMap = null;
		}
		
		if(rawStyles != null) {
			rawStyles.clear();
			rawStyles = null;
		}
		
		owner = null;
	}
}
