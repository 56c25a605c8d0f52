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

	/** True while layout runs. */
	private static boolean updating; // choice: "updating" in AutoFit (Layout2.isUpdating) read as a SmartArt layout running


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
		updating = true;
		try {
		layout.layout(parentShape);
		} finally {
			updating = false;
		}
	}

	/** Whether a SmartArt layout is running now (AutoFit leaves font sizes alone meanwhile). */
	public static boolean isUpdating() {
		return updating;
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
