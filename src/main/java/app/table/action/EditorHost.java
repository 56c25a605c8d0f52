/*
 * Declares what an editor component exposes: resizing and repainting, its controller, caret and
 * key handling, its action tables, its Document2, zoom and the selection bounds as long offsets.
 */
package app.table.action;

import android.content.Context;

import emo.editor.control.EditorController;
import emo.doc.model.Document2;
import emo.simpletext.control.KeyInputHandler;

import java.util.Hashtable;

public interface EditorHost {

    public void resetSize(float width, float height);

    public void adjustRulerPort();

    public EditorController getMediator();

    public EditorControl getCaret();

    public int getComponentType();

    public boolean isEditable();

    public boolean isEnabled();

    public void repaint2();

    /**
     * Overload of repaint2 that takes a rectangle as int x, y, width and height, beside the form
     * with no arguments.
     */
    public void repaint2(int x, int y, int width, int height);

    public KeyInputHandler getKeyManager();

    /**
     * @see #getDefaultActionMap()
     * @see #getKeyActionMap()
     */
    public boolean isNeedAutoCorrect();

    public Context getContext();


    public void fireRulerEvent();



    public Document2 getDocument();


    /**
     * Both action tables are raw Hashtable, so keys and values come back as Object and callers
     * must cast them.
     */
    public Hashtable getKeyActionMap();

        public Hashtable getDefaultActionMap();

    public com.android.a.a.g getDisabledTextColor();

    public void hideTip();

    public float getZoom();

	/**
	 * 获取selection的起始
	 * @return
	 */
	public long getSelectionStart();

	/**
	 * 获取selection的结束
	 * @return
	 */
	public long getSelectionEnd();


}
