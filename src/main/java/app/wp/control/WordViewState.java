package app.wp.control;

import java.util.Hashtable;

import emo.simpletext.control.MVInfo;
import emo.simpletext.control.STWord;
import emo.simpletext.model.undo.UndoRegistry;

/**
 * The input mode of a word processor's document view (0 the page view, 1 to 5 its other views,
 * 28 the revision pane): editing with the word processor's action and key managers and the
 * document's undo manager, and, in the views 0 to 5, the rulers and scroll bars.
 */
public class WordViewState extends BaseWordControl {

	private STWord word;
	private int type;
	private MVInfo mvInfo;

	public WordViewState(STWord word) {
		this(word, 0);
	}

	public WordViewState(STWord word, int type) {
		super(word);
		this.word = word;
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void install() {
		installDefault();
		installDefaultState();
		word.installKeyManager(new WpKeyManager());
		word.installActionManager(new ActionManager());
		word.installUndoManager(UndoRegistry.instance.obtainUndoManager(word));
		WordScrollManager rulers = getRulerManager();
		if (rulers != null) {
			word.installRSManager(rulers);
		}
		word.setAutoFireEvent(true);
	}

	@Override
	public void uninstall() {
		word.uninstallRSManager();
		word.uninstallActionManager();
		word.uninstallKeyManager();
	}

	@Override
	public void dispose() {
		if (mvInfo != null) {
			mvInfo.dispose();
			mvInfo = null;
		}
		word = null;
	}

	@Override
	public MVInfo getMVInfo() {
		if (mvInfo == null) {
			mvInfo = new MVInfo(word);
		}
		return mvInfo;
	}

	/**
	 * The rulers and scroll bars of the view, kept in the word's function table under
	 * "RSManager" and made on first use; null for the views without rulers (the revision pane).
	 */
	public WordScrollManager getRulerManager() {
		if (word == null || type < 0 || type > 5) {
			return null;
		}
		Hashtable table = word.getFuncTable();
		Object manager = table.get("RSManager");
		if (manager instanceof WordScrollManager) {
			return (WordScrollManager) manager;
		}
		WordScrollManager rulers = new WordScrollManager(word);
		table.put("RSManager", rulers);
		return rulers;
	}
}
