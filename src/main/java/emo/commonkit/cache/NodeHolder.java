/*
 * Two-way link from a cached value back to its cache node.
 */
package emo.commonkit.cache;

public interface NodeHolder {
	void setNode(CacheNode node);

	CacheNode getNode();

	boolean tryRetain();
}
