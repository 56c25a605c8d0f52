/*
 * Records what a hit on an editable object refers to: the object, an alternate object, a host, a
 * listener, a hit code, and lock and special flags. init and reset let one instance be reused
 * between hits. rotateIndex maps a handle code to the handle a given number of steps further round
 * the cycle of eight handles.
 */
package emo.graphics;

import com.android.a.a.ac;
import emo.editor.control.EditableObject;
import emo.drawing.shape.ObjectContainer;

public class ShapeState {

	ShapeState() {
	}

	// 在固定顺序中找到code的位置,循环移动j步后返回对应的值
	public static final int rotateIndex(int code, int j) {
		// Only the first eight entries form the cycle, and the position plus j wraps modulo 8. For
		// example, code 2 (position 0) with j = -1 lands on position 7, value 6, and code 6 with j
		// = 1 wraps round to value 2.
		final int[] order = { 2, 4, 3, 7, 1, 5, 0, 6, 8, 9 };
		int i = -1;
		for (int k = 0; k < 10; k++) {
			if (code == order[k]) {
				i = k;
				break;
			}
		}
		i = i + j;
		if (j < 0) {
			return order[((i += 8) % 8)];
		} else {
			return order[i % 8];
		}
	}

	private EditableObject shape;

	private ac host;

	private int index = -1;

	private EditableObject altShape;

	private ObjectContainer listener;

	private boolean special;

	private boolean locked;

	public static ShapeState create(EditableObject shape, int index, ac host) {
		return new ShapeState(shape, index, host);
	}

	ShapeState(EditableObject shape, int index, ac host) {
		setShape(shape);
		setIndex(index);
		setHost(host);
	}

	public final EditableObject getShape() {
		return shape;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public final void setHost(ac host) {
		this.host = host;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * locked is not cleared, so a lock set earlier survives reset.
	 */
	public final void reset(ac host) {
		this.host = host;
		this.shape = null;
		this.index = -1;
		this.altShape = null;
		this.listener = null;
		this.special = false;
	}

	public void setAltShape(EditableObject altShape) {
		this.altShape = altShape;
	}

	public void setListener(ObjectContainer listener) {
		this.listener = listener;
	}

	public void setShape(EditableObject p1) {
		this.shape = p1;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final ac getHost() {
		return host;
	}

	public boolean isSpecial() {
		return special;
	}

	public EditableObject getAltShape() {
		return altShape;
	}

	public ObjectContainer getListener() {
		return listener;
	}

	public final void init(EditableObject shape, int index, ac host) {
		this.shape = shape;
		this.index = index;
		this.host = host;
		this.special = false;

		// special becomes true only when the object is not of type 20 and its parent, cast to
		// EditableObject, has type 21.
		if (shape != null && shape.getType() != 20) {
            EditableObject so = (EditableObject)shape.getParentObject();
            if(so != null && so.getType()==21) {
            	special = true;
            }            	
		}
	}

	public boolean isTextual() {
		// Either the primary or the alternate object counts, so a hit that has only an alternate
		// object can still report text.
		return ((shape != null && shape.hasText()) || (altShape != null && altShape
				.hasText()));
	}

	public boolean isContainer() {
		// The same either-object rule applies here: type 20000 on the shape or on the alternate
		// shape makes the hit a container.
		return (shape != null && shape.getType() == 20000)
				|| (altShape != null && altShape.getType() == 20000);
	}

	/*
	 * Forms that the touch handlers use. The hit code (index) is 0 to 7 for the eight resize
	 * handles (the order of rotateIndex), 8 for the rotate handle, and 10 while the selection is
	 * dragged; -1 is no hit.
	 */

	public final EditableObject getObject() {
		return shape;
	}

	public final int getHitType() {
		return index;
	}

	public final int getState() {
		return index;
	}

	public final boolean isOnResizeHandle() {
		return index >= 0 && index < 8;
	}

	public final boolean isOnRotateHandle() {
		return index == 8;
	}
}
