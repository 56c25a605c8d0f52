package app.layout;

import emo.doc.model.Document2;
import emo.editor.control.EditableObject;

/**
 * smartart 对外接口.
 */
public class SmartArtFacade {

	/**
	 * Both fields are created on first use, then shared by every caller for the life of the class.
	 */
	private static SmartArtEditHandler handler;

	private static Layout2 layouter;


	/**
	 * 获取smartart文本域处理器，首次调用时创建。
	 *
	 * @return smartart文本域处理器
	 */
	public static SmartArtEditHandler getHandler() {
		if (handler == null) {
			handler = new SmartArtEditHandler();
		}
		return handler;
	}

	/**
	 * smartart布局算法，传入smartart内核容器图形
	 *
	 * @param parentShape smartart内核容器图形
	 */
	public static void layout(EditableObject parentShape) {
		final Layout2 layout = getLayouter();
		layout.layout(parentShape);
	}

	/**
	 * 如果是当前处理的文档或文档为空，重置一些参数信息。
	 *
	 * @param doc 文档模型
	 */
	public static void resetIfDocument(Document2 doc) {
		// Clears the handler's static edit state when doc is the tracked document or null.
		SmartArtEditHandler.clearIfDocument(doc);
	}

	/**
	 * 获取smartart布局算法，首次调用时创建
	 *
	 * @return smartart布局算法
	 */
	private static Layout2 getLayouter() {
		if (layouter == null) {
			layouter = new RadialLayout();
		}
		return layouter;
	}

}
