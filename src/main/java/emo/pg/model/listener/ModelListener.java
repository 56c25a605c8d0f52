package emo.pg.model.listener;

import emo.i.view.event.ShapeEvent;

import java.util.EventListener;

//数据模型监听器
public interface ModelListener extends EventListener {
	/**
	 * Called with the event describing the shape change.
	 */
	void onChange(ShapeEvent e);

	/** The shapes of the model changed (selection 200, edit 201, repaint 203): same as onChange. */
	default void objectsChanged(ShapeEvent e) {
		onChange(e);
	}
}
