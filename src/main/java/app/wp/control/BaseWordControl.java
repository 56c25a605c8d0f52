/*
 * Supplies default controllers for an STWord and installs them on it. Each getter returns the
 * component the word already holds, or builds a default when it holds none. The control handler,
 * status control, status manager and table manager are instead cached in the word's function table
 * under fixed string keys, so later calls return the same instance. installDefault pushes seven
 * components into the word and installDefaultState adds the selection state. dispose drops the
 * word, after which any getter throws NullPointerException.
 */
package app.wp.control;

import android.graphics.Color;

import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import app.table.state.TableEditorHost;
import app.table.action.EditorControl;
import app.table.action.InputHandler;
import app.table.action.PageRenderer;
import emo.doc.model.AttributeSet2;
import emo.i.i.layout.ViewBounds;
import emo.interfacekit.table.TableFactory;
import emo.simpletext.control.ControlBase;
import emo.simpletext.control.InputAttributeManager;
import emo.simpletext.control.STWord;
import emo.simpletext.control.SimpleTextInputConnection;
import emo.simpletext.control.WordTouchHandler;
import emo.wp.funcs.wpshape.WPShapeView;

import java.util.Hashtable;

/**
 * 基础文字文档控制对象。定义文字文档相关的控制方法。
 */
public abstract class BaseWordControl implements InputHandler{

	/**
	 * Defaults to true and is only read and written through isComplexInputAttrFlag and
	 * setComplexInputAttrFlag.
	 */
	private boolean isComplex = true;
	protected ViewBounds TEMP_RECT = new ViewBounds();
	private STWord word;

	@Override
	public void setMouseTypeInfo(com.android.a.a.ac pos) {
	}

	/**
	 * word must be non-null, since every getter dereferences it.
	 */
	public BaseWordControl(STWord word) {
		this.word = word;
	}
	
	@Override
	public ViewController creatShapeView(STWord word, EditorController mediator){
		// Uses the word parameter rather than the field, so it can build a shape view for any
		// word.
		return new WPShapeView(word, mediator);
	}

	@Override
	public void dispose() {
		this.word = null;
	}

	/**
	 * 获取编辑光标对象
	 */
	public EditorControl getCaret() {
		// A caret built here is not stored on the word, so each call before installCaret yields a
		// new one with a black color and a blink interval of 530.
		if(word.getCaret() == null){
			WPCaretControl caret = new WPCaretControl(word);
			caret.setColor(Color.BLACK);
			caret.setBlinkInterval(530);
			return caret;
		} else {
			return word.getCaret();
		}
	}

	public WPShapeSelectionControl getControlHandler() {
		// Looked up and stored under "controlHandler"; a value of another type under that key
		// makes the cast below throw ClassCastException.
		Hashtable<String, Object> table = word.getFuncTable();
		Object value = table.get("controlHandler");
		if(value == null){
			WPShapeSelectionControl handler =  new WPShapeSelectionControl();
			table.put("controlHandler", handler);
			return handler;
		} else {
			return (WPShapeSelectionControl)value;
		}
	}
	
	public PageRenderer getHighlight() {
		if(word.getHighlighter() == null){
			return new SelectionHighlighter(word);
		} else {
			return word.getHighlighter();
		}
		
	}

	public SimpleTextInputConnection getInput() {
		SimpleTextInputConnection input = word.getInput();
		return input == null? new SimpleTextInputConnection(word, true) : input;
	}

	public InputAttributeManager getInputAttrManager() {
		if(word.getInputAttrManager() == null){
			return new WPInputAttributeManager(word); // choice: the first commit's DefaultInputAttrManager is this package's InputAttributeManager subclass, as getCaret gives WPCaretControl where ViewState gives CaretControl
		} else {
			return word.getInputAttrManager();
		}
		
	}

	@Override
	public AttributeSet2 getInputAttributes() {
		// Unlike getInputAttrManager there is no fallback here, so an input attribute manager must
		// already be installed on the word.
		return word.getInputAttrManager().getCurrentAttrs();
	}

	public WordTouchHandler getMouseManager() {
		if(word.getMouseManager() == null){
			return new WPTouchController(word);
		} else {
			return word.getMouseManager();
		}
	}
	
	public WordTouchHandler getPhoneReadTouchManager() {
		// Falls back to a gesture controller only when no mouse manager is installed; otherwise it
		// returns the installed one, whatever kind it is, exactly as getMouseManager does.
		if(word.getMouseManager() == null){
			return new WPGestureController(word);
		} else {
			return word.getMouseManager();
		}
	}

	public ControlBase getState() {
		if(word.getState() == null){
			return new WPSelectionState();
		} else {
			return word.getState();
		}		
	}
	
	protected WordStatusControl getStatusControl() {
		Hashtable<String, Object> table = word.getFuncTable();
		// Cached under "WPStatusControl" but holds a WordStatusControl, while a WPStatusControl is
		// cached under "WPStatusManager" by getStatusManager; the two keys give two separate
		// objects.
		Object value = table.get("WPStatusControl");
		if(value == null){
			WordStatusControl statusControl = new WordStatusControl();
			table.put("WPStatusControl", statusControl);
			return statusControl;
		} else {
			return (WordStatusControl)value;
		}
	}
	
	public WPStatusControl getStatusManager() {
		
		Hashtable<String, Object> table = word.getFuncTable();
		Object value = table.get("WPStatusManager");
		if(value == null){
			WPStatusControl statusManager = new WPStatusControl(word);
			table.put("WPStatusManager", statusManager);
			return statusManager;
		} else {
			return (WPStatusControl)value;
		}
	}

	public TableEditorHost getTableManager() {
		Hashtable<String, Object> table = word.getFuncTable();
		Object value = table.get("tabManager");
		if(value == null){
			// The first call creates the manager through TableFactory; later calls return the
			// cached one.
			TableEditorHost tableManager = TableFactory.createTableManager(word);
			table.put("tabManager", tableManager);
			return tableManager;
		} else {
			return (TableEditorHost)value;
		}
	}
	
	public void installDefault() {		
		// Each getter returns the installed component when there is one, so calling this again
		// reinstalls the same objects rather than replacing them.
		word.installStatusControl(getStatusControl());
		word.installControlHandler(getControlHandler());
		word.installCaret(getCaret());
		word.installHighlighter(getHighlight());
		word.installInputAttrManager(getInputAttrManager());
		word.installMouseManager(getMouseManager());
		word.installInput(getInput());
	}

	/**
	 * Kept apart from installDefault, so the selection state is installed only when this is
	 * called.
	 */
	public void installDefaultState() {
		word.installState(getState());

	}

	public boolean isComplexInputAttrFlag() {
		return isComplex;
	}

	public void setComplexInputAttrFlag(boolean flag) {
		this.isComplex = flag;
	}
}
