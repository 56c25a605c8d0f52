/*
 * Installs and removes the key, action, undo and mouse managers of an STWord according to the
 * integer mode type given at construction. install chooses among four setups by type (13, then 12
 * or 26, then 19, then any other), each built on installEditMode, and afterwards always runs
 * initMouseState. uninstall releases managers for types 13, 12, 26 and 19 and does nothing for
 * other types. The MVInfo is created on first request and dispose releases it and drops the word
 * reference.
 */
package app.wp.control;

import emo.commonkit.EditUndoHelper;
import emo.doc.model.UndoManager;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.simpletext.control.MVInfo;
import emo.simpletext.control.STWord;
import emo.simpletext.model.undo.UndoRegistry;

/**
 * 文字处理的控制器的各种状态的切换方法.
 */

public class ViewStateImpl extends BaseWordControl {

	private STWord word;
	/**
	 * Compared in install, uninstall, setMouseMode and resetMouseMode to choose the mode.
	 */
	private int type;

	/**
	 * 快捷键支持
	 */
	public static final int shortcutKeysBasic[] = { 0, 67 };
	/**
	 * Same contents as shortcutKeysBasic; read-only mode passes this array and form mode passes
	 * the other.
	 */
	public static final int shortcutKeysDefault[] = { 0, 67 };

	/**
	 * Created on first call to getMVInfo and disposed in dispose.
	 */
	private MVInfo mvInfo;

	public ViewStateImpl(STWord word, int type) {
		super(word);
		this.type = type;
		this.word = word;
	}

	/*
	 * 可进行编辑的模式的文档的安装
	 */
	private void installEditMode() {
		// The base setup runs first, then a new key manager and action manager are installed;
		// read-only and form modes call getKeyManager() right after this, so it must come first.
		installDefault();
		installDefaultState();
		ActionManager actionManager = new ActionManager();
		word.installKeyManager(new WpKeyManager());
		word.installActionManager(actionManager);

		//安装事件驱动器
		word.setAutoFireEvent(true);

		// Ctrl selection is enabled while alt selection, text click and wheel scroll are turned
		// off.
		word.setNeedAltSelect(false);
		word.setNeedCtrlSelect(true);
		word.setNeedTextClick(false);
		word.setNeedWheelScroll(false);
	}

	/**
	 * Removes the RS, action and key managers; the undo manager is left installed.
	 */
	private void uninstallCommon() {
		word.uninstallRSManager();
		word.uninstallActionManager();
		word.uninstallKeyManager();
	}

	/**
	 * 安装带撤销管理的编辑模式
	 */
	private void installWithUndo() {
		installEditMode();
		word.installUndoManager(UndoRegistry.instance.obtainUndoManager(word)); // 将undo拉管理器与文档对象绑定
	}

	/*
	 * 安装只读模式
	 */
	private void installReadOnlyMode() {
		installEditMode();
		word.getCaret().setCaretStrokeWidth(1.0f); // choice: the caret width set when a view mode is installed, as the twin view states do (SSCellViewState:129, PGViewState:179, ViewState:93)
		// Type 26 takes its undo manager from application info 2 of the application pane, and
		// installs none here when there is no pane; type 12 uses the undo manager from
		// EditUndoHelper.
		if (type == 26) {
			ApplicationPane ap = MainApp.getInstance().getApplicationPane();
			if (ap != null) {
				word.installUndoManager((UndoManager) ap.getApplicationInfo(2, null));
			}
		} else {
			word.installUndoManager(EditUndoHelper.getUndoManager());
		}

		// 支持快捷键
		word.getKeyManager().setDefaultShortcutKey(shortcutKeysDefault);
		// All formatting marks are hidden in this mode.
		word.setShowAllMark(0);
		word.setShowParaMark(0);
		word.setShowSpaceMark(0);
		word.setShowTabMark(0);
		word.setEnterHighligtDisply(true);
	}

	/*
	 * 安装表单模式
	 */
	private void installFormMode() {
		installEditMode();
		word.getCaret().setCaretStrokeWidth(1.0f); // choice: the caret width set when a view mode is installed, as the twin view states do (SSCellViewState:129, PGViewState:179, ViewState:93)
		word.setShowAllMark(0);
		word.setShowParaMark(0);
		word.setShowSpaceMark(0);
		word.setShowTabMark(0);
		// Form mode also turns off auto-correct and installs mouse handler 2 here; resetMouseMode
		// installs it again for type 19 during initMouseState.
		word.setNeedAutoCorrect(false);
		// 支持为输入的快捷键
		word.getKeyManager().setDefaultShortcutKey(shortcutKeysBasic);
		word.getMouseManager().installMouseHandler((byte) 2);
	}

	private void uninstallEditMode() {
		uninstallCommon();
	}

	/*
	 * 只读模式不支持编辑
	 */
	private void uninstallReadOnlyMode() {
		uninstallCommon();
	}

	private void uninstallFormMode() {
		uninstallCommon();
	}

	/**
	 * Order matters: the mouse handler is installed before state and cursor are set and the popup
	 * menu is chosen.
	 */
	private void initMouseState() {
		resetMouseMode();
		setMouseRangeDefaults();
		setMouseMode();
	}

	@Override
	public void dispose() {
		// The MVInfo is disposed only if it was created; getMVInfo would rebuild it against a null
		// word afterwards.
		if (this.mvInfo != null) {
			this.mvInfo.dispose();
			this.mvInfo = null;
		}
		this.word = null;
	}

	@Override
	public MVInfo getMVInfo() {
		if (mvInfo == null) {
			mvInfo = new MVInfo(word);
		}
		return mvInfo;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void install() {
		if (type == 13) {
			installWithUndo();
		} else if (type == 12 || type == 26) {
			installReadOnlyMode();
		} else if (type == 19) {
			installFormMode();
		} else {
			installEditMode();
		}
		initMouseState();
	}

	@Override
	public void uninstall() {
		if (type == 13) {
			uninstallEditMode();
		} else if (type == 12 || type == 26) {
			uninstallReadOnlyMode();
		} else if (type == 19) {
			uninstallFormMode();
		}
	}

	/*
	 * 设置鼠标区域定义
	 */
	private void setMouseRangeDefaults() {
		word.getMouseManager().onStateChanged((byte) 2);
		word.getMouseManager().onCursorChanged((byte) 2);
	}

	/*
	 * 设置鼠标模式
	 */
	private void setMouseMode() {
		// Form mode uses popup menu 14, every other type popup menu 2.
		if (type == 19) {
			word.getMouseManager().initPopupMenu((byte) 14);
		} else {
			word.getMouseManager().initPopupMenu((byte) 2);
		}
	}


	/*
	 * 重设鼠标模式
	 */
	public void resetMouseMode() {
		// Only these four types get mouse handler 2; other types keep whatever handler is already
		// installed.
		if (type == 13 || type == 12 || type == 26 || type == 19) {
			word.getMouseManager().installMouseHandler((byte) 2);
		}
	}
}
