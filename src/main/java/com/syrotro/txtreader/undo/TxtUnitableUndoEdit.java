/*
 * Lets an edit absorb a later adjacent edit, returning true if merged.
 */
package com.syrotro.txtreader.undo;

/**
 * TxtUnitableUndoEdit
 *
 * 可合并的操作时，实现此接口
 */

public interface TxtUnitableUndoEdit {
	
	boolean uniteEdit(TxtUnitableUndoEdit edit);
}
