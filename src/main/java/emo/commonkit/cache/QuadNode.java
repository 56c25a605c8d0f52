/*
 * Key for cached painters built from four lines by BorderFactory.createPainter, matched by the
 * reference identity of each line. ValuePool fills these keys only with null or its single
 * reference line. So keys with the same pattern of missing sides hold the same references and
 * match.
 */
package emo.commonkit.cache;

import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderLine;

class QuadNode extends CacheNode {
	BorderLine first;
	BorderLine second;
	BorderLine third;
	BorderLine fourth;

	public QuadNode(BorderLine bl, BorderLine br, BorderLine bt, BorderLine bb) {
		this.setEntries(bl, br, bt, bb);
	}

	private boolean sameRef(BorderLine bl1, BorderLine bl2) {
		return bl1 == bl2;
	}

	@Override
	NodeHolder createHolder() {
		// The cast needs createPainter to return a RefValue here; any other type throws
		// ClassCastException.
		return (RefValue) BorderFactory.createPainter(this.first, this.second, this.third, this.fourth);
	}

	void setEntries(BorderLine bl, BorderLine br, BorderLine bt, BorderLine bb) {
		this.first = bl;
		this.third = bt;
		this.second = br;
		this.fourth = bb;
	}

	/**
	 * Keys of (line, null, line, null) match each other but not (line, line, line, null).
	 */
	@Override
	boolean matches(CacheNode node) {
		if (!(node instanceof QuadNode)) {
			return false;
		}
		QuadNode fourthq = (QuadNode) node;
		if (!this.sameRef(this.fourth, fourthq.fourth)) {
			return false;
		}
		if (!sameRef(this.first, fourthq.first)) {
			return false;
		}
		if (!sameRef(this.second, fourthq.second)) {
			return false;
		}
		if (!sameRef(this.third, fourthq.third)) {
			return false;
		}
		return true;
	}

	@Override
	CacheNode copyKey() {
		return ValuePool.obtainQuad(this.first, this.second, this.third, this.fourth);
	}

	@Override
	void clearFields() {
		super.clearFields();
		this.fourth = null;
		this.second = null;
		this.first = null;
		this.third = null;
	}

	@Override
	public void recycle() {
		super.recycle();
		this.fourth = null;
		this.second = null;
		this.first = null;
		this.third = null;
	}

	@Override
	void onRecycle() {
		ValuePool.recycleQuad(this);
	}
}
