package emo.commonkit;

import java.lang.reflect.Array;

/**
 * Deep copies of arrays: every level of a (possibly nested) array is copied, so the copy shares
 * no array with the original. Objects that are not arrays are returned as they are.
 */
public final class CloneUtil {

	private CloneUtil() {
	}

	public static Object deepCopy(Object source) {
		if (source == null || !source.getClass().isArray()) {
			return source;
		}
		int length = Array.getLength(source);
		Class<?> component = source.getClass().getComponentType();
		Object copy = Array.newInstance(component, length);
		if (component.isPrimitive()) {
			System.arraycopy(source, 0, copy, 0, length);
		} else {
			for (int i = 0; i < length; i++) {
				Array.set(copy, i, deepCopy(Array.get(source, i)));
			}
		}
		return copy;
	}
}
