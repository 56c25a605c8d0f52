/*
 * Turns key events for an editor host into key actions. processKeyBinding filters events by host
 * state and key code, keeps key-repeat acceleration in ContentTypeUtil's shared state, flushes
 * typed characters on key release, and on key press looks up an action and fires it. The lookup
 * tries the host's key map, then its default map, and otherwise creates an action through
 * newAction when the key and modifier pair is one of the manager's default shortcuts, caching it
 * in the default map. Subclasses supply the shortcut table, text insertion and auto-correction.
 */
package emo.simpletext.control;

import android.view.KeyEvent;

import app.table.action.Disposable;
import app.table.action.EditorHost;
import app.wp.control.ControlUtil;
import com.java.awt.AWTKeyStroke;
import com.javax.swing.KeyStroke;

/**
 * 键盘输入事件管理器
 */
public abstract class KeyInputHandler implements Disposable{

	/** 输入字符缓存 */
	private String strPool = "";

	/** 当前时间 */
	private long currentTime;

	/** 前一次时间 */
	private long oldTime;

	/**
	 * Returns true only for a cell-type host in rubber mode; for other keys on a cell host
	 * (outside the listed codes, with num lock off) it leaves mark rubber mode and resynchronizes
	 * the selection, yet still returns false.
	 */
	private boolean isCancelKey(KeyEvent key, EditorHost viewer) {
		int type = viewer.getComponentType();
		if (ContentTypeUtil.isCellType(type) && ContentTypeUtil.isRubberMode()) {
			return true;
		}
		if (ContentTypeUtil.isCellType(type)) {
			int keyCode = key.getKeyCode();
			if (keyCode != 524
					&& keyCode != 525
					&& keyCode != 20
					&& keyCode != 19
					&& keyCode != 140
					&& !key.isNumLockOn()) {
				if (viewer.getMediator().getMarkRubberMode()) {
					viewer.getMediator().setMarkRubberMode(false);
					viewer.getMediator().synchronizeState(
							viewer.getMediator().getSelectedObjects());
				}
			}
		}

		return false;
	}

	public boolean autoInput(Object object, EditorHost viewer) {
		return false;
	}

	protected TextKeyAction createAction(AWTKeyStroke aks, EditorHost viewer) {
		int key = aks.getKeyCode();
		int modifiers = aks.getModifiers();

		if (isDefaultKey(viewer, key, modifiers)) {
			return newAction(modifiers, key, viewer);
		}

		return null;
	}

	/**
	 * 编辑器纠错实现
	 */
	public abstract void dealAutoCorrect(EditorHost viewer, String auto, char key);

	/**
	 * Only a newly created non-null action is cached, so a key without an action goes through
	 * createAction again on each call.
	 */
	public TextKeyAction getAction(AWTKeyStroke aks, EditorHost viewer) {
		TextKeyAction ta = (TextKeyAction) viewer.getKeyActionMap().get(aks);
		if (ta == null) {
			ta = (TextKeyAction) viewer.getDefaultActionMap().get(aks);
			if (ta == null) {
				ta = createAction(aks, viewer);

				if (ta != null) {
					viewer.getDefaultActionMap().put(aks, ta);
				}
			}
		}
		return ta;
	}

	/**
	 * 返回默认的快捷键
	 */
	public abstract int[] getDefaultShortcutKey();

	/**
	 * 获取延时时间
	 */
	public long getDelayTime() {
		return 5;
	}

	public String getInputString() {
		return strPool;
	}

	public String getStyleString(EditorHost host, Object event) {
		return null;
	}

	public abstract void insertString(String content, EditorHost viewer);

	/**
	 * 判断当前快捷键是否与系统的快捷健一致
	 */
	public boolean isDefaultKey(EditorHost viewer, int key, int modifiers) {
		// The shortcut table is read from the host's key manager, not from this handler.
		KeyInputHandler manager = viewer.getKeyManager();

		if (manager == null) {
			return false;
		}

		int[] shortcut = manager.getDefaultShortcutKey();

		if (shortcut == null) {
			return false;
		}

		// The table holds (modifiers, key) pairs in consecutive slots, and the loop stops before
		// the last slot, so an odd trailing entry is ignored; e.g. {2, 31, 1, 62} matches
		// modifiers 1 with key 62 at i = 2.
		for (int top = shortcut.length ,i=0; i < top -1; i = i + 2) {
			if (shortcut[i] == modifiers) {
				if (shortcut[i + 1] == key) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean hasInsertText ;

	public boolean isHasInsertText() {
		return hasInsertText;
	}

	public void setHasInsertText(boolean hasInsertText) {
		this.hasInsertText = hasInsertText;
	}

	/**
	 * Cleared on every key release.
	 */
	private boolean needInsert ;

	public boolean isNeedInsert() {
		return needInsert;
	}

	public void setNeedInsert(boolean need) {
		this.needInsert = need;
	}

	public abstract TextKeyAction newAction(int modifiers, int key, EditorHost viewer);

	public boolean processKeyBinding(KeyEvent e, Object object) {
		if (!(object instanceof EditorHost)) {
			return false;
		}

		EditorHost viewer = (EditorHost) object;

		if (!viewer.isEnabled()) {
			return false;
		}

		int id = e.getAction();
		int key = e.getKeyCode();
		int modifiers = e.getModifiers();

		// 设置为只读时,处理键盘事件仅限于编辑器快捷键及键码111
		if(!viewer.isEditable()){
			if(!ContentTypeUtil.isShortcut(modifiers, key) && key != 111){
				return false;
			}
		}

		// Component type 23 handles only key codes 92 and 93.
		if(viewer.getComponentType() == 23 && e.getKeyCode() != 93 && e.getKeyCode() != 92) {
			return false;
		}
		ControlUtil.isSpecialType(viewer.getComponentType());
		if (id == KeyEvent.ACTION_DOWN
				&& (key == 93
						|| key == 92
						|| key == 93
						|| key == 92)) {

			ContentTypeUtil.setRepeatState(1, true);

			if ((key != 93) && (key != 92)) {

				ContentTypeUtil.setRubberMode(true);

				if (ContentTypeUtil.getRepeatCount() > 1) {
					ContentTypeUtil.setRepeatFlag(false);
					ContentTypeUtil.setBurst(true);
				}

				if (ContentTypeUtil.getRepeatCount() > 450) {
					ContentTypeUtil.setStep(ContentTypeUtil.maxStep);

				} else if (ContentTypeUtil.getRepeatCount() > 175) {
					ContentTypeUtil.setStep(ContentTypeUtil.largeStep);

				} else if (ContentTypeUtil.getRepeatCount() > 35) {
					ContentTypeUtil.setRulerActive(false);
					ContentTypeUtil.setStep(ContentTypeUtil.mediumStep);

				} else if (ContentTypeUtil.getRepeatCount() > 15) {
					ContentTypeUtil.setStep(ContentTypeUtil.smallStep);
				}
			} else {
				// The repeat count sets burst mode and the step: e.g. count 50 is above 5, so
				// burst starts, and above 15 but not 100, so the ruler is deactivated and the
				// small step is used.
				if (ContentTypeUtil.getRepeatCount() > 5) {
					ContentTypeUtil.setRepeatFlag(false);
					ContentTypeUtil.setBurst(true);
				}

				if (ContentTypeUtil.getRepeatCount() > 100) {
					ContentTypeUtil.setStep(ContentTypeUtil.mediumStep);

				} else if (ContentTypeUtil.getRepeatCount() > 15) {
					ContentTypeUtil.setRulerActive(false);
					ContentTypeUtil.setStep(ContentTypeUtil.smallStep);
				}
			}
		}

		// Any key release hides the tip unless it is one of the four listed codes, then inserts
		// the event's characters, clears the pooled input and needInsert, and consumes the event.
		if (id == KeyEvent.ACTION_UP) {
			if (key != 59
					&& key != 60
					&& key != 113
					&& key != 114) {
				viewer.hideTip();
			}
			insertString(e.getCharacters(), viewer);
			strPool = "";
			needInsert = false;
			return true;
		}

		if (id == KeyEvent.ACTION_UP) {
			if (key == 93
					|| key == 92
					|| key == 20
					|| key == 19) {

				ContentTypeUtil.setRepeatState(0, false);
				ContentTypeUtil.setBurst(false);
				ContentTypeUtil.setRepeatFlag(true);

				if (key == 93
						|| key == 92) {
					ContentTypeUtil.setRubberMode(false);
				}
				if (ContentTypeUtil.isRulerActive() == false) {
					ContentTypeUtil.setRulerActive(true);
					viewer.adjustRulerPort();
				}
				ContentTypeUtil.setStep(ContentTypeUtil.defaultStep);
				viewer.fireRulerEvent();
			}

			if (key == 21
					|| key == 22) {
				viewer.fireRulerEvent();
			}
		}

		// From here on only key presses are handled.
		if (id != KeyEvent.ACTION_DOWN) {
			return false;
		}

		// Key codes 57 to 60, 113 and 114 are never dispatched as actions.
		if (key != 59
				&& key != 60
				&& key != 113
				&& key != 114
				&& key != 57
				&& key != 58) {
			if (isCancelKey(e, viewer)) {
				return false;
			}

			// An unmodified key 66 is left unhandled for component types 15 and 17.
			if (modifiers == 0) {
				if (key == 66) {
					int com = viewer.getComponentType();
					if (com == 15
							|| com == 17) {
						return false;
					}
				}
			}

			// The action found for the key code and modifiers is fired with the host as source,
			// event id 1001 and the event's text.
			AWTKeyStroke ks = KeyStroke.getKeyStroke(e.getKeyCode(), modifiers);
			TextKeyAction action = getAction(ks, viewer);

			if (action == null) {
				return false;
			}
			action.actionPerformed(new com.android.a.a.b.a(object, 1001,
					e.toString(), modifiers));
			return true;
		}
		return false;
	}

	public abstract void setDefaultShortcutKey(int[] shortcut);

	public void setInputString(String strPool) {
		this.strPool = strPool;
	}

}
