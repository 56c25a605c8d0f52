package emo.commonkit;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文字的排序与比较：中文按拼音排序，设为笔画（BH）时按笔画排序；可区分或不区分大小写；
 * 严格比较时按字符编码逐个比较。另给出分词词典用的字符编码。
 */
public class CharCodes implements Comparator<Object>, Cloneable {

	/** 比较时区分大小写 */
	public static boolean caseSensitive = false;

	/** 按笔画排序 */
	public static boolean enabled = false;

	/** 严格比较：按字符编码比较 */
	private static boolean strictCompare = false;

	/** 排序方向：true 为升序；排序器按它把 compare 的结果取正或取反 */
	public boolean ascending = true;

	/** Whether this sorter's key is a cell value key (false for style, icon and other keys); set by the sort handler. */
	public boolean numeric = true;

	/** The value a header row's key takes when its flag is set (the sort handler's header triples); null when none. */
	public Boolean defaultValue;

	public CharCodes() {
	}

	/** 分词词典中字符的编码（Unicode 码值） */
	public static int codeOf(char c) {
		return c;
	}

	public static boolean isBH() {
		return enabled;
	}

	public static void setBH(boolean strokeOrder) {
		enabled = strokeOrder;
	}

	public static boolean isCaseSensitive() {
		return caseSensitive;
	}

	public static void setCaseSensitive(boolean value) {
		caseSensitive = value;
	}

	public static boolean isStrictCompare() {
		return strictCompare;
	}

	public static void setStrictCompare(boolean value) {
		strictCompare = value;
	}

	/**
	 * 比较两段文字，小于、等于、大于分别返回负数、0、正数。严格比较时按字符编码；否则中文按拼音
	 * （笔画设定时按笔画），区分大小写由 ignoreSetting 为 false 时的 caseSensitive 决定，
	 * ignoreSetting 为 true 时总区分大小写。
	 */
	public static int compare(String a, String b, boolean ignoreSetting) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		boolean matchCase = ignoreSetting || caseSensitive;
		if (strictCompare) {
			return matchCase ? a.compareTo(b) : a.compareToIgnoreCase(b);
		}
		Collator collator = Collator.getInstance(enabled ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE);
		collator.setStrength(matchCase ? Collator.TERTIARY : Collator.SECONDARY);
		int r = collator.compare(a, b);
		if (r == 0 && matchCase) {
			r = a.compareTo(b);
		}
		return r;
	}

	/** 按 compare 的次序就地排序 */
	public static void sort(String[] texts) {
		if (texts == null) {
			return;
		}
		Arrays.sort(texts, new Comparator<String>() {
			public int compare(String a, String b) {
				return CharCodes.compare(a, b, false);
			}
		});
	}

	/**
	 * Orders cell values for sorting: numbers by value before text (a choice, as a sheet sorts them),
	 * text by compare, null last.
	 */
	public int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		boolean numA = a instanceof Number;
		boolean numB = b instanceof Number;
		if (numA && numB) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (numA != numB) {
			return numA ? -1 : 1;
		}
		return compare(a.toString(), b.toString(), false);
	}

	/** Same as compare(Object, Object). */
	public int compareValues(Object a, Object b) {
		return compare(a, b);
	}

	/** The sort key of this sorter (a pivot field's own key or the default one), -1 when none is set. */
	private int sortKey = -1;

	public void setSortKey(int key) {
		this.sortKey = key;
	}

	public int getSortKey() {
		return sortKey;
	}

	/** 同样设置的另一个排序器（排序方向与排序键一并复制） */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/*
	 * The sort option the sort handler (SortHandler.applySortWithFlag) sets before each sort, from
	 * the sort attributes' flag of bit 64 (PageBreakAttr.isPrinted); only set, kept as read.
	 */
	private static boolean sortOption;

	/** Sets the sort option of the next sort. */
	public static void setSortOption(boolean option) {
		sortOption = option;
	}
}
