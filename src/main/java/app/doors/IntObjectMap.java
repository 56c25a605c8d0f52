package app.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A map from int keys to objects; keys() lists the keys in ascending order.
 */
public class IntObjectMap {

	private final Map<Integer, Object> map = new HashMap<Integer, Object>();

	/** Keeps the value under the key, replacing any earlier one; answers the earlier value. */
	public Object put(int key, Object value) {
		return map.put(Integer.valueOf(key), value);
	}

	/** The value kept under the key, or null. */
	public Object get(int key) {
		return map.get(Integer.valueOf(key));
	}

	/** The keys, in ascending order. */
	public int[] keys() {
		int[] keys = new int[map.size()];
		int i = 0;
		for (Integer k : map.keySet()) {
			keys[i++] = k.intValue();
		}
		Arrays.sort(keys);
		return keys;
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}
}
