/*
 * Key input handler for word-processing text. insertString sends text to ControlUtil.insertText
 * only when ControlUtil.canInsertString returns false for it, dealAutoCorrect delegates to
 * FUtilities.autoCorrect, and newAction makes a WordAction from the index and type.
 * getDefaultShortcutKey returns whatever array was last passed to setDefaultShortcutKey, null
 * before the first call; the two public static arrays are not read by this class itself.
 */
package app.wp.control;

import app.table.action.EditorHost;
import emo.simpletext.control.KeyInputHandler;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextKeyAction;
import emo.wp.funcs.FUtilities;
import emo.ss.formula.token.CellRef;

public class WpKeyManager extends KeyInputHandler {

	/**
	 * 只能输入的功能键
	 */
	public static int[] defaultShortcutKey = new int[] { 0, 67 };

	/**
	 * 出来按键输入，也可输入功能件
	 */
	public static int[] defaultShortcutKey1 = new int[] { 0, 27, 0, 113, 0, 114, 0, 115, 0, 116, 0, 117, 0, 118, 0, 120, 0, 122, 0,
			38, 0, 40, 0, 33, 0, 34, 0, 9, 0, 8, 0, 36, 0, 35, 0, 10, 0, 127, 0, 39, 0, 37, 0, 39, 0, 37, 0, 38, 0, 38,
			0, 40, 0, 40, 0, 155, 0, 525, 2, 65, 2, 67, 2, 68, 2, 73, 2, 75, 2, 81, 2, 84, 2, 85, 2, 86, 2, 88, 2, 90,
			2, 89, 2, 48, 2, 51, 2, 52, 2, 54, 2, 70, 2, 71, 2, 72, 2, 91, 2, 93, 2, 113, 2, 114, 2, 122, 2, 9, 2, 45,
			2, 91, 2, 93, 2, 32, 2, 8, 2, 127, 2, 37, 2, 37, 2, 39, 2, 39, 2, 38, 2, 33, 2, 40, 2, 34, 2, 36, 2, 35, 2,
			10, 3, 10, 3, 75, 3, 84, 3, 67, 3, 86, 3, 78, 3, 81, 3, 116, 3, 118, 3, 120, 3, 122, 3, 37, 3, 37, 3, 39, 3,
			39, 3, 38, 3, 38, 3, 40, 3, 40, 3, 36, 3, 35, 3, 45, 3, 44, 3, 46, 8, 88, 8, 112, 8, 114, 8, 118, 8, 120, 8,
			37, 8, 37, 8, 39, 8, 39, 8, 38, 8, 33, 8, 40, 8, 34, 10, 49, 10, 50, 10, 51, 10, 67, 10, 68, 10, 69, 10, 70,
			10, 75, 10, 77, 10, 82, 10, 83, 10, 84, 10, 116, 8, 36, 8, 35, 8, 33, 8, 34, 9, 49, 9, 50, 9, 51, 9, 52, 9,
			53, 9, 54, 9, 55, 9, 56, 9, 57, 9, 67, 9, 68, 9, 80, 9, 84, 9, 112, 9, 37, 9, 37, 9, 39, 9, 39, 9, 38, 9,
			38, 9, 40, 9, 61, 9, 45, 9, 88, 1, 114, 1, 115, 1, 117, 1, 118, 1, 119, 1, 120, 1, 121, 1, 122, 1, 36, 1,
			35, 1, 33, 1, 34, 1, 38, 1, 38, 1, 40, 1, 40, 1, 9, 1, 8, 1, 10, 1, 37, 1, 37, 1, 39, 1, 39, 11, 47, 11, 65 };

	/**
	 * Set only through setDefaultShortcutKey.
	 */
	private int[] defaultKey;

	public WpKeyManager() {

	}

	@Override
	public void insertString(String str, EditorHost word) {
		if (word instanceof EWord) {
			EWord eword = (EWord) word;
		}
		// The host is cast to STWord whatever its type, so any other EditorHost fails with a
		// ClassCastException.
		STWord stWord = (STWord) word;
		if (!ControlUtil.canInsertString(stWord, str)) {
			ControlUtil.insertText(str, stWord, true, true);
		}
	}

	@Override
	public void dealAutoCorrect(EditorHost word, String str, char c) {
		FUtilities.autoCorrect((STWord) word, str, c);
	}

	@Override
	public TextKeyAction newAction(int index, int type, EditorHost word) {
		// The word argument does not affect the action created.
		return new WordAction(index, type);
	}

	public void select(int element_DELTA) {

	}

	@Override
	public void setDefaultShortcutKey(int[] keyArray) {
		// The array is kept by reference, so callers passing shared static arrays share any later
		// changes to them.
		this.defaultKey = keyArray;
	}

	@Override
	public int[] getDefaultShortcutKey() {
		return defaultKey;
	}

	@Override
	public void dispose() {

	}
}
