/*
 * Key for cached lines, made of a line type, a source and a width that are compared by value. The
 * line itself is built by BorderFactory.createLine, and recycling returns the node to ValuePool's
 * key pool.
 */
package emo.commonkit.cache;

import emo.commonkit.border.BorderFactory;

class KeyNode extends CacheNode {
	int level;
	com.android.a.a.g source;
	float scale;

	public KeyNode() {
	}

	public KeyNode(int lineType, com.android.a.a.g source, float width) {
		this.setKey(lineType, source, width);
	}

	@Override
	public NodeHolder createHolder() {
		return BorderFactory.createLine(this.level,this.source,this.scale);
	}

	void setKey(int lineType, com.android.a.a.g source, float width) {
		this.level = lineType;
		this.source = source;
		this.scale = width;
	}

	@Override
	public boolean matches(CacheNode node) {
		if (node == this) {
			return true;
		}
		if (!(node instanceof KeyNode)) {
			return false;
		}
		KeyNode other = (KeyNode) node;
		if (other == null) {
			return false;
		}
		// Widths are compared with !=, so a NaN width matches only the same node, through the
		// identity check above.
		if (this.level != other.level || this.scale != other.scale) {
			return false;
		}
		if (this.source == null) {
			return other.source == null;
		}
		return this.source.equals(other.source);
	}

	@Override
	public CacheNode copyKey() {
		// Draws from the key pool, so the cache stores its own key while the caller's temporary
		// one can be recycled.
		return ValuePool.obtainKey(this.level, this.source, this.scale);
	}

	@Override
	void clearFields() {
		super.clearFields();
		this.level = 0;
		this.source = null;
		this.scale = 0.0f;
	}

	@Override
	public void recycle() {
		super.recycle();
		this.source = null;
	}

	@Override
	void onRecycle() {
		ValuePool.recycleKey(this);
	}
}
