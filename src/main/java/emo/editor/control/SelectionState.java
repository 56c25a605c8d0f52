/*
 * Answers the toolbar's queries about the objects handed in through setObjects. It reports index,
 * count, level, mode and size, plus flags such as hidden, grouped, selected, locked, linked,
 * dirty, read-only and visible.
 */
package emo.editor.control;

/**
 * 工具条状态信息接口。
 */
public interface SelectionState
{
    public void setObjects(EditableObject[] objects);
    
    public int getIndex();

	public int getCount();
    
 	public  boolean isEnabled();
 	
 	public  boolean isActive();
 	
 	public  boolean isChanged();
 	
 	public int getLevel();
    
    public  void reset();
	
	public  boolean isMoving();
	
	public  boolean isFixed();
	
	public int getMode();
	
	public int getWidth();
	
	public int getHeight();

	public boolean isHidden();

	public boolean isGroup();

	public boolean isSelected();

	public boolean isLocked();

	public boolean isLinked();

	public boolean isDirty();

	public boolean isReadOnly();

	public boolean isVisible();
}
