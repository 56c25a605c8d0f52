/*
 * Keeps a ChunkedList of child views in step with the children managed by BaseElement. Each
 * mutator calls the superclass first, then applies the same change to childList at the position
 * found by indexOfChild. The syncing flag is saved, set and restored around every change, so a
 * nested call that arrives while an outer change is running does not update the list a second
 * time. initChildList must run before any child is added or counted.
 */
package emo.wp.layout;

import emo.i.i.layout.LayoutView;
import emo.simpletext.layout.BaseElement;
import emo.wp.chunklist.ChunkedList;

/**
 * 基础版式视图，支持视图返回子视图数量。
 */
public abstract class  BaseView extends BaseElement{

	/**
	 * childList 同步状态
	 */
	private boolean syncing;

	protected ChunkedList childList;

	abstract public int indexOfChild(LayoutView chld);
	protected void syncChild(LayoutView chld, boolean after) {
		boolean old = syncing;
		syncing = true;
		if (!old) {
			int index = indexOfChild(chld);
			if (after) {
				int size = childList.size();
				// When after is true, this drops chld and every child behind it; for example,
				// index 2 of size 5 removes 3 entries.
				childList.removeRange(index, size - index);
			} else {
				childList.removeRange(index, 1);
			}
		}
		syncing = old;
	}

	@Override
	public void appendChild(LayoutView chld) {
		boolean old = syncing;
		syncing = true;
		super.appendChild(chld);
		if (!old) {
			childList.add(chld);
		}
		syncing = old;
	}

	@Override
	public void deleteChild(LayoutView chld, boolean after){
		if(chld == null){
			return;
		}
		boolean old = syncing;
		syncing = true;
		super.deleteChild(chld, after);
		if (!old) {
			int index = indexOfChild(chld);
			if (after) {
				int size = childList.size();
				childList.removeRange(index, size - index);
			} else {
				childList.removeRange(index, 1);
			}
		}
		syncing = old;
	}

	@Override
	public void dispose() {
		super.dispose();
		if(childList != null){
			childList.clear();
			childList = null;
		}
	}

	/**
	 * 初始化子视图链表。
	 * @param size 初始大小。
	 */
	protected void initChildList(int size) {
		childList = new ChunkedList(size);
	}

	public LayoutView getChildAt(int index){
		return (LayoutView)childList.get(index);
	}

	@Override
	public int getChildCount(){
		return childList.size();
	}

	@Override
	public void insertChild(LayoutView after, LayoutView chld) {
		boolean old = syncing;
		syncing = true;
		super.insertChild(after, chld);
		if (!old) {
			int index;
			if (after == null) {
				index = 0;
			} else {
				// The new child goes directly behind after, and a null after puts it first.
				index = indexOfChild(after) + 1;
			}
			childList.insert(index, chld);
		}
		syncing = old;
	}

	@Override
	public void setChildView(LayoutView chld) {
		boolean old = syncing;
		syncing = true;
		super.setChildView(chld);
		if (!old) {
			childList.insert(0, chld);
		}
		syncing = old;
	}

}
