package app.layout;

import emo.editor.control.EditableObject;

/**
 * Implemented by RadialLayout, the only layout SmartArtFacade creates.
 */
public interface Layout2 {

	/**
	 * smartart布局算法.
	 * 基于EditableObject模型对象进行布局
	 *
	 * @param parentShape smartart核心容器图形对象
	 */
	void layout(EditableObject parentShape);

}
