/*
 * Editor data model that stores editable objects and adds grid settings. Insert, add and remove
 * return Edit records, which fireUndoableEditUpdate passes on for undo. State listeners are added
 * and removed here and notified through fireStateChangeEvent. The call method gives a single
 * command entry point for any other edit operation.
 */
package emo.editor.control;

import emo.doors.undo.Edit;

/**
 * 编辑器数据模型接口
 */
public interface EditModel extends GridSettings
{
	/* 增加状态改变侦听者
	 */
	public void addStateChangeListener(StateListener listener);
	
	/* 移除状态改变侦听者
	 */
	public void removeStateChangeListener(StateListener listener);
	
	/* （模型状态改变之后）触发状态改变事件 
	 */
	public void fireStateChangeEvent(Object source);
	/**
	 * 传递编辑动作
	 */
	public void fireUndoableEditUpdate(Edit e, String presentationName);
	/**
	 * 插入对象
	 */
	public Edit insertObject(int index, EditableObject obj, int flag);
    public Edit insertObjects(EditableObject[] objs, int begin, int end, boolean calContent);
    public Edit addObject(EditableObject obj);
    public Edit removeObject(EditableObject obj, int flag);
    public Edit removeObjects(EditableObject[] objs, int flag);
    public EditableObject[] getCurrentObjects();
    public EditableObject[] getAllObjects(boolean includeOrganizer);
    public EditableObject[] getAllObjectsForTabAction();
	/**
	 * 返回对象当前所在图层
	 */
    public int getLayer(EditableObject obj);
	/**
	 * 为对象设置编号
	 */
	public void setObjectID(EditableObject obj);
	/**
	 * 编辑接口（类似于execute的接口函数)
	 */
	public Object call(int command, Object params);

}
