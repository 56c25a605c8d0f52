package emo.commonkit.i18n;

import java.text.Bidi;

/**
 * 双向文字（阿拉伯文、希伯来文与西文混排）的判断与按显示顺序重排。
 */
public class BidiUtils {

	private BidiUtils() {
	}

	/** 文字中有从右向左的字符，需要双向排版 */
	public static boolean requiresBidi(char[] chars) {
		return chars != null && Bidi.requiresBidi(chars, 0, chars.length);
	}

	/**
	 * 把 chars 从 start 起的文字就地换成显示顺序：各方向段按显示顺序排列，从右向左的段内字符倒序。
	 * flags 为 java.text.Bidi 的段落方向（0 从左向右，1 从右向左，-2 / -1 按首个强方向字符，
	 * 缺省分别为从左向右 / 从右向左）。返回段落是否为从右向左。
	 */
	public static boolean changeLogicalToVisualText(char[] chars, int flags, int start) {
		int len = chars.length - start;
		if (len <= 0) {
			return false;
		}
		Bidi bidi = new Bidi(chars, start, null, 0, len, flags);
		boolean rtl = !bidi.baseIsLeftToRight();
		if (bidi.isLeftToRight()) {
			return rtl;
		}
		int runs = bidi.getRunCount();
		byte[] levels = new byte[runs];
		Integer[] order = new Integer[runs];
		for (int i = 0; i < runs; i++) {
			levels[i] = (byte) bidi.getRunLevel(i);
			order[i] = Integer.valueOf(i);
		}
		Bidi.reorderVisually(levels, 0, order, 0, runs);
		char[] out = new char[len];
		int pos = 0;
		for (int k = 0; k < runs; k++) {
			int run = order[k].intValue();
			int runStart = bidi.getRunStart(run);
			int runLimit = bidi.getRunLimit(run);
			if ((bidi.getRunLevel(run) & 1) != 0) {
				for (int i = runLimit - 1; i >= runStart; i--) {
					out[pos++] = chars[start + i];
				}
			} else {
				for (int i = runStart; i < runLimit; i++) {
					out[pos++] = chars[start + i];
				}
			}
		}
		System.arraycopy(out, 0, chars, start, len);
		return rtl;
	}

	/**
	 * Puts objects into display order, as java.text.Bidi.reorderVisually does, from the embedding level
	 * of each one in levels (both from 0, as many as objects holds). Returns whether any object moved;
	 * with false the array is as it was.
	 */
	public static boolean reorderVisually(byte[] levels, Object[] objects) {
		int count = Math.min(levels.length, objects.length);
		if (count < 2) {
			return false;
		}
		Object[] logical = new Object[count];
		System.arraycopy(objects, 0, logical, 0, count);
		Bidi.reorderVisually(levels, 0, objects, 0, count);
		for (int i = 0; i < count; i++) {
			if (objects[i] != logical[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 段落方向：按首个强方向字符。0 无强方向字符，1 从左向右，3 从右向左（希伯来文等），4 从右向左（阿拉伯文）。
	 * 调用方以 >= 3 判断从右向左。
	 */
	// choice: the codes 0/1/3/4 are a reading of the caller's ">= 3 is right-to-left" test
	public static int getParaDirection(char[] chars) {
		if (chars == null) {
			return 0;
		}
		for (int i = 0; i < chars.length; i++) {
			switch (Character.getDirectionality(chars[i])) {
			case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
			case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
			case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
				return 1;
			case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
			case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
			case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
				return 3;
			case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
				return 4;
			default:
				break;
			}
		}
		return 0;
	}

	/**
	 * 把 chars 从 start 起每个字符的嵌入层级写入 levels（从 0 起）。paraDir 为 java.text.Bidi 的段落方向
	 * （0 从左向右，1 从右向左，-2 / -1 按首个强方向字符，缺省分别为从左向右 / 从右向左）。
	 */
	public static void getLevels(char[] chars, byte[] levels, int start, byte paraDir) {
		int len = Math.min(chars.length - start, levels.length);
		if (len <= 0) {
			return;
		}
		Bidi bidi = new Bidi(chars, start, null, 0, len, paraDir);
		for (int i = 0; i < len; i++) {
			levels[i] = (byte) bidi.getLevelAt(i);
		}
	}
}
