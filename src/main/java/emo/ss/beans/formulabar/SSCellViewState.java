/*
 * A ViewState that turns an STWord into a spreadsheet cell editor. For view type 7, install wires
 * in action, mouse and key managers, the shortcut table and the range check, and turns off
 * formatting marks; uninstall reverses this. The helpers live in the word's function table under
 * string keys and are created on first lookup, so repeated lookups share one instance per word.
 * MVInfo is also created lazily and is disposed in dispose.
 */
package emo.ss.beans.formulabar;

import android.view.MotionEvent;

import emo.doc.model.AttributeSet2;
import emo.main.MainApp;
import emo.simpletext.control.MVInfo;
import emo.simpletext.control.SimpleTextEditActions;
import emo.simpletext.control.SimpleTextInput;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ViewState;
import emo.simpletext.control.WordRangeHelper;
import emo.ss.celleditor.AutoCompleteHandler;

import java.util.Hashtable;
import java.util.Locale;

public class SSCellViewState extends ViewState {

	/**
	 * Decides whether install and uninstall do the cell setup. setType can change it, so install
	 * and uninstall pair up only if the type is the same for both calls.
	 */
	private int viewType;

	private STWord word;
	private MVInfo mvInfo;

	// pairs of modifier mask and key code
	public static final int[] SSCELLVIEWDEFAULTSHORTCUTKEY = new int[] { 0, 27, 0, 113, 0, 114, 0, 116, 0, 118, 0,
			120, 0, 122, 0, 38, 0, 40, 0, 33, 0, 34, 0, 9, 0, 8, 0, 36, 0, 35, 0, 10, 0, 127, 0, 39, 0, 37, 0, 39, 0,
			37, 0, 38, 0, 38, 0, 40, 0, 40, 0, 525, 2, 65, 2, 67, 2, 68, 2, 73, 2, 75, 2, 84, 2, 85, 2, 86, 2, 88, 2,
			90, 2, 89, 2, 70, 2, 71, 2, 72, 2, 113, 2, 114, 2, 9, 2, 32, 2, 127, 2, 37, 2, 39, 2, 38, 2, 38, 2, 40, 2,
			40, 2, 36, 2, 35, 2, 10, 3, 37, 3, 37, 3, 39, 3, 39, 3, 38, 3, 40, 3, 36, 3, 35, 3, 45, 10, 49, 10, 67, 10,
			73, 10, 75, 8, 33, 8, 34, 8, 101, 1, 115, 1, 116, 1, 121, 1, 123, 1, 36, 1, 35, 1, 33, 1, 34, 1, 38, 1, 38,
			1, 40, 1, 40, 1, 9, 1, 10, 1, 37, 1, 37, 1, 39, 1, 39 };

	public SSCellViewState(STWord word, int type) {
		super(word, type);
		viewType = type;
		this.word = word;
	}

	/**
	 * Clears the key-manager and check entries from the function table, but not the action
	 * manager, and does not run uninstall. word is cleared last because both removals read it.
	 */
	@Override
	public void dispose() {
		removeKeyManager();
		removeSecurityCheck();
		if (mvInfo != null) {
			mvInfo.dispose(); // as ViewState.dispose and AttrLibrary.dispose
			mvInfo = null;
		}
		word = null;
	}

	@Override
	public AttributeSet2 getInputAttributes() {
		return word.getInputAttrManager().getCurrentAttrs();
	}

	/**
	 * Creates an AutoCompleteHandler on the first call and caches it under "EKeyManager". Whatever
	 * is stored under that key must be a SimpleTextInput for the cast to hold.
	 */
	public SimpleTextInput getKeyManager() {
		Hashtable table = word.getFuncTable();
		Object object = table.get("EKeyManager");
		if (object == null) {
			object = new AutoCompleteHandler();
			table.put("EKeyManager", object);
		}
		return (SimpleTextInput) object;
	}

	@Override
	public MVInfo getMVInfo() {
		if (mvInfo == null)
			mvInfo = new MVInfo(word);
		return mvInfo;
	}

	/**
	 * Same lazy lookup as getKeyManager, keyed by "SecurityCheck".
	 */
	private WordRangeHelper getSecurityCheck() {
		Hashtable table = word.getFuncTable();
		Object object = table.get("SecurityCheck");
		if (object == null) {
			object = new WordRangeHelper(word);
			table.put("SecurityCheck", object);
		}
		return (WordRangeHelper) object;
	}

	@Override
	public int getType() {
		return viewType;
	}

	private SimpleTextEditActions getWpActionManager() {
		Hashtable table = word.getFuncTable();
		Object object = table.get("WpActionManager");
		if (object == null) {
			object = new SimpleTextEditActions();
			table.put("WpActionManager", object);
		}
		return (SimpleTextEditActions) object;
	}

	/**
	 * The inherited defaults are installed first. Marks are switched off only when an active table
	 * exists. The key manager must be installed before setDefaultShortcutKey, which is called on
	 * whatever word.getKeyManager returns.
	 */
	private void initInstall() {
		installDefault();
		installDefaultState();
		if (MainApp.getInstance().getActiveTable() != null) {
			word.setShowAllMark(0);
			word.setShowParaMark(0);
			word.setShowSpaceMark(0);
			word.setShowTabMark(0);
		}
		SimpleTextEditActions actionManager = getWpActionManager();
		word.installActionManager(actionManager);
		word.installMouseManager(word.getMouseManager());
		word.installKeyManager(getKeyManager());
		word.getKeyManager()
				.setDefaultShortcutKey(
						SSCELLVIEWDEFAULTSHORTCUTKEY);
		word.setCheckManager(getSecurityCheck());
		word.setNeedAutoCorrect(false);
		word.getCaret().setCaretStrokeWidth(1.0f); // choice: the caret's width is the stroke width EditorControl.setCaretStrokeWidth sets (CaretControl: "the width of the stroke used for the caret")
	}

	/**
	 * After the key manager is uninstalled, the cached handler is looked up again (and created if
	 * the entry is gone) so it can be disposed.
	 */
	private void initUninstall() {
		word.uninstallRSManager();
		word.uninstallActionManager();
		word.uninstallMouseManager();
		word.uninstallKeyManager();

		SimpleTextInput ks = getKeyManager();
		if (ks instanceof AutoCompleteHandler) {
			((AutoCompleteHandler) ks).dispose();
		}

		word.setCheckManager(null);
		word.uninstallSpGmChecher(Locale.ENGLISH);
	}

	/**
	 * Mouse setup runs for every type; cell setup only for type 7. For type 7, ssCellInstall and
	 * installMouseHandle both install mouse handler 2.
	 */
	@Override
	public void install() {
		if (viewType == 7)
			ssCellInstall();
		loadMouse();
	}

	@Override
	public void installAutoShapeMouse() {
		word.getMouseManager().onCursorChanged((byte) 2); // choice: the first-commit twin PGViewState.installAutoShapeMouse does word.getMouseManager().onCursorChanged((byte) 2)
	}

	private void installMouseCursor() {
	}

	/**
	 * Installs handler 2 and then updates state and cursor, in that order, and only for type 7.
	 */
	public void installMouseHandle() {
		if (viewType == 7) {
			word.getMouseManager().installMouseHandler((byte) 2);
			word.getMouseManager().onStateChanged((byte) 2); // choice: the first-commit twin AttrLibrary.setupMouseManager runs initMouseHandler, onStateChanged, onCursorChanged((byte) 2) in this order
			word.getMouseManager().onCursorChanged((byte) 2); // choice: as installAutoShapeMouse above (PGViewState twin)
		}
	}

	private void installPopupMenu() {
		word.getMouseManager().initPopupMenu((byte) 2);
	}

	private void loadMouse() {
		installMouseHandle();
		installMouseCursor();
		installPopupMenu();
	}

	/**
	 * Tolerates a word that has no function table.
	 */
	public void removeKeyManager() {
		Hashtable table = word.getFuncTable();
		if(table != null)
			table.remove("EKeyManager");
	}

	private void removeSecurityCheck() {
		Hashtable table = word.getFuncTable();
		if(table != null)
			table.remove("SecurityCheck");
	}

	/**
	 * The event is not read. The state becomes 0 when the word is editable and -1 otherwise, and
	 * nothing happens without a view state.
	 */
	public void setMouseTypeInfo(MotionEvent event) {
		if (word.getViewState() == null)
			return;
		MVInfo info = getMVInfo();
		info.setState(word.isEditable() ? 0 : -1);
	}

	private void ssCellDeInstall() {
		initUninstall();
	}

	private void ssCellInstall() {
		initInstall();
		word.getMouseManager().installMouseHandler((byte) 2);
		word.setEnterHighligtDisply(true);
	}

	@Override
	public void setType(int type) {
		viewType = type;
	}

	@Override
	public void uninstall() {
		if (viewType == 7)
			ssCellDeInstall();
	}
}
