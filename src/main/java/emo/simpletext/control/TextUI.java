package emo.simpletext.control;

import android.view.View;

import app.table.action.EditController;
import emo.simpletext.layout.ContainerView2;

/**
 * 文本界面外观组件
 */
public abstract class TextUI {

	/**
	 * 将视图坐标换为模型坐标
	 * 
	 * @param x
	 *            点的x坐标
	 * @param y
	 *            点的y坐标
	 */
	public abstract long viewToModel(float x, float y, boolean[] split,
			boolean inBounds);

	/**
	 * 从起始模型坐标出发，将视图坐标换为模型坐标
	 * 
	 * @param position
	 *            起始模型坐标
	 * @param x
	 *            点的x坐标
	 * @param y
	 *            点的y坐标
	 */
	public abstract long viewToModelAt(long position, float x, float y,
			boolean[] split, boolean inBounds);

	/**
	 * 根据模型坐标定位，返回定位后的模型坐标
	 * 
	 * @param position
	 *            模型坐标
	 * @param need
	 *            不为空时在此存入视图坐标
	 */
	public abstract long locateModel(long position, boolean canUpAndDown,
			boolean[] headOrRear, byte tb, float tp, float gap,
			boolean targetRight, com.android.a.a.d.n.b need, boolean targetLeft);

	/**
	 * 根据模型坐标定位，返回定位后的模型坐标
	 * 
	 * @param offset
	 *            模型坐标
	 */
	public abstract long locateModelRange(long offset, boolean canUpAndDown,
			boolean[] headOrRear, byte tb, float tp, float gap,
			boolean targetRight, boolean targetLeft);

	/**
	 * 将模型坐标转换为视图区域
	 * 
	 * @param pos
	 *            模型坐标
	 */
	public abstract com.android.a.a.ae modelToView(long pos, boolean abandonWrapPosition);

	/**
	 * 将模型坐标转换为视图区域
	 * 
	 * @param pos
	 *            模型坐标
	 * @param point
	 *            结果值待存储对象
	 */
	public abstract com.android.a.a.ae modelToRectInBounds(long pos,
			boolean abandonWrapPosition, com.android.a.a.d.n.b point);

	/**
	 * 计算该组件大小
	 */
	public com.android.a.a.j measure(View parent) {
		// Default size is the view's current width and height, with no zoom or layout measurement.
		return new com.android.a.a.j(parent.getWidth(), parent.getHeight());
	}

	/**
	 * Layout this UI positions and paints through. SimpleTextController returns null here after
	 * release.
	 */
	public abstract ContainerView2 getLayout();

	/**
	 * 绑定组件
	 * 
	 * @param view
	 *            相应的文档组件
	 */
	public abstract void attachWord(STWord view);

	/**
	 * 释放UI占用资源及相应操作
	 */
	public abstract void release(boolean x);

	/**
	 * Listener the UI registers on the bound word's document. SimpleTextController returns null
	 * here after release.
	 */
	public abstract EditController getDocumentListener();

	/**
	 * 解除View与UI关联
	 * 
	 * @param view
	 *            View组件
	 */
	public abstract void detachView(View view);

	/**
	 * The offset the caret goes to from position when it moves by tb (2 a line, 4 a page) towards
	 * the point x, y: locateModelRange, with a nonzero state as the right-hand target.
	 */
	public long getNextSelectionPosition(long position, boolean canUpAndDown, boolean[] headOrRear, byte tb,
			float x, float y, byte state, boolean targetLeft) {
		return locateModelRange(position, canUpAndDown, headOrRear, tb, x, y, state != 0, targetLeft);
	}

	/**
	 * The offset the caret goes to from position when it moves by tb towards the point x, y,
	 * storing the view point reached in need: locateModel, with a nonzero state as the right-hand
	 * target.
	 */
	public long getNextPosition(long position, boolean canUpAndDown, boolean[] headOrRear, byte tb,
			float x, float y, byte state, com.android.a.a.d.n.b need, boolean targetLeft) {
		return locateModel(position, canUpAndDown, headOrRear, tb, x, y, state != 0, need, targetLeft);
	}

	/** The layout of the laid-out text, whose relayout() runs the pending layout of its root view. */
	public BlockLayout getBlockLayout() {
		return new BlockLayout(getLayout());
	}
}
