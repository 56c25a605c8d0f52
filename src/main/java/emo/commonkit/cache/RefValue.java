/*
 * Cacheable painter that remembers its cache node; reset goes through the RefValue overload of
 * ValuePool.releaseValue, and tryRetain adds a user only while a node is linked.
 */
package emo.commonkit.cache;

import emo.commonkit.border.BorderPainter;

public class RefValue extends BorderPainter implements NodeHolder {
	private CacheNode node;

	@Override
	public void setNode(CacheNode node) {
		this.node = node;
	}

	@Override
	public void reset() {
		ValuePool.releaseValue(this);
	}

	@Override
	public CacheNode getNode() {
		return this.node;
	}

	@Override
	public boolean tryRetain() {
		CacheNode cacheNode = this.node;
		if (cacheNode == null) {
			return false;
		}
		cacheNode.retainOnce();
		return true;
	}
}
