/*
 * Cacheable line that remembers its cache node; reset hands it back through
 * ValuePool.releaseValue, and tryRetain adds a user only while a node is linked.
 */
package emo.commonkit.cache;

import emo.commonkit.border.BorderLine;

public class NodeValue extends BorderLine implements NodeHolder {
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
