/*
 * Static front end to two caches, one of lines keyed by type, source and width and one of painters
 * keyed by four sides, with small pools of reusable key nodes. Each lookup borrows a key, asks the
 * cache and returns the key at once, since the cache keeps its own copy. releaseValue drops one
 * user in the owning cache, or returns a node with no cache to its pool. Pools lock on their
 * lists, and caches lock on themselves.
 */
package emo.commonkit.cache;

import emo.commonkit.MeasureUtil;
import emo.commonkit.border.BorderBox;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.BorderPainter;

import java.util.ArrayList;

public class ValuePool {
	/**
	 * Reference for isDefault and the only line stored in painter keys, which lets those keys
	 * match by identity.
	 */
	private static BorderLine nullValue = BorderFactory.getLine(0, null, MeasureUtil.pixelsPerPoint * 0.5f);

	private static ArrayList<KeyNode> keyPool = new ArrayList<KeyNode>(11);
	private static ArrayList<QuadNode> quadPool = new ArrayList<QuadNode>(13);

	private static LruCache2 keyCache = new LruCache2(10);
	private static LruCache2 quadCache = new LruCache2(12);

	/**
	 * Only painters whose sides are all missing or default go through the cache; any other mix
	 * skips it.
	 */
	public static BorderPainter getQuad(BorderLine bl, BorderLine br, BorderLine bt, BorderLine bb) {
		if (!allDefault(bl, br, bt, bb)) {
			return BorderFactory.getPainter(bl, br, bt, bb);
		}

		QuadNode key = obtainQuad(defaultOrNull(bl), defaultOrNull(br), defaultOrNull(bt), defaultOrNull(bb));
		BorderPainter value = (BorderPainter) quadCache.get(key);
		recycleQuad(key);
		return value;
	}

	public static BorderLine getKey(int lineType, com.android.a.a.g color, float width) {
		KeyNode key = obtainKey(lineType, color, width);
		BorderLine value = (BorderLine) keyCache.get(key);
		recycleKey(key);
		return value;
	}

	public static void clearAll() {
		// pools are only reset while the line cache holds nothing
		if (keyCache.isEmpty()) {
			keyCache.clear();
			keyPool.clear();
			quadCache.clear();
			quadPool.clear();
			BorderBox.clearPool();
		}
	}

	static void recycleKey(KeyNode key) {
		synchronized (keyPool) {
			key.clearFields();
			// A node arriving when the pool already holds 11 is not kept and is left to the
			// garbage collector.
			if (keyPool.size() < 11) {
				keyPool.add(key);
				key.pooled = false;
			}
		}
	}

	public static void releaseValue(NodeValue value) {
		if (value == null) {
			return;
		}
		CacheNode node = value.getNode();
		if (node == null) {
			return;
		}
		LruCache2 owner = node.getOwner();
		if (owner != null) {
			owner.release(value);
		} else {
			node.onRecycle();
		}
	}

	static void recycleQuad(QuadNode quad) {
		synchronized (quadPool) {
			quad.clearFields();
			if (quadPool.size() < 13) {
				quadPool.add(quad);
				quad.pooled = false;
			}
		}
	}

	public static void releaseValue(RefValue value) {
		if (value == null) {
			return;
		}
		CacheNode node = value.getNode();
		if (node == null) {
			return;
		}
		LruCache2 owner = node.getOwner();
		if (owner != null) {
			owner.release(value);
		} else {
			node.onRecycle();
		}
	}

	/**
	 * A null line is never default here, though allDefault accepts null sides on its own.
	 */
	public final static boolean isDefault(BorderLine value) {
		if (value != null) {
			return value.getTotalLength() == nullValue.getTotalLength()
					&& value.getLineType() == nullValue.getLineType()
					&& value.getColor() == nullValue.getColor();
		}
		return false;
	}

	/**
	 * On true, one user has been added to the value's cache node, so it must later go back through
	 * releaseValue; non-holders and values with no node give false.
	 */
	public static boolean isHeld(Object value) {
		if (value != null && value instanceof NodeHolder) {
			return ((NodeHolder) value).tryRetain();
		}
		return false;
	}

	static KeyNode obtainKey(int lineType, com.android.a.a.g color, float width) {
		synchronized (keyPool) {
			int size = keyPool.size();
			KeyNode key = null;
			if (size > 0) {
				key = keyPool.remove(size - 1);
				key.setKey(lineType, color, width);
			} else {
				key = new KeyNode(lineType, color, width);
			}
			key.pooled = true;
			return key;
		}
	}

	/**
	 * Any present line becomes the shared reference line, which is the same value only because
	 * getQuad calls this after allDefault has passed.
	 */
	private static BorderLine defaultOrNull(BorderLine value) {
		return value == null ? null : nullValue;
	}

	final static boolean allDefault(BorderLine bl, BorderLine br, BorderLine bt, BorderLine bb) {
		if (bl == null || isDefault(bl)) {
			if (bb == null || isDefault(bb)) {
				if (br == null || isDefault(br)) {
					if (bt == null || isDefault(bt)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	static QuadNode obtainQuad(BorderLine bl, BorderLine br, BorderLine bt, BorderLine bb) {
		synchronized (quadPool) {
			int size = quadPool.size();
			QuadNode quad = null;
			if (size > 0) {
				quad = quadPool.remove(size - 1);
				quad.setEntries(bl, br, bt, bb);
			} else {
				quad = new QuadNode(bl, br, bt, bb);
			}
			quad.pooled = true;
			return quad;
		}
	}

	/** Gives back a line taken from the line cache (see getKey); a line built outside it is left alone. */
	public static void releaseLine(BorderLine line) {
		if (line instanceof NodeValue) {
			releaseValue((NodeValue) line);
		}
	}
}
