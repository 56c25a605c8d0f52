/*
 * Provides fixed lookup tables of calendar name groups and display color names, with two font
 * names taken from ThemeColors. getColorByIndex reads a name from colorNames and passes it to
 * getColorByName, which compares it against the resource strings in order. Unknown, null, empty or
 * out-of-range input falls back to g.j.
 */
package emo.system.locale;

import com.android.a.a.g;

import emo.commonkit.ConstantPool;
import emo.ebeans.ThemeColors;
import emo.resource.format.ShortcutKeyStrings;
import emo.resource.measure.MeasureStrings;

/* 日历名称与颜色名称 */
public class CalendarNames {

	/**
	 * Eleven groups, each a single comma-and-space separated string; displayLengths gives the item
	 * count of the group at the same index, for example 7 for the first group and 12 for the
	 * third.
	 */
	public static final String[] displayNames = { "Sun, Mon, Tue, Wed, Thu, Fri, Sat",
		"Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday",
		"Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec",
		"January, February, March, April, May, June, July, August, September, October, November, December",
		"\u65e5, \u4e00, \u4e8c, \u4e09, \u56db, \u4e94, \u516d",
		"\u661f\u671f\u65e5, \u661f\u671f\u4e00, \u661f\u671f\u4e8c, \u661f\u671f\u4e09, \u661f\u671f\u56db, \u661f\u671f\u4e94, \u661f\u671f\u516d",
		"\u4e00\u6708, \u4e8c\u6708, \u4e09\u6708, \u56db\u6708, \u4e94\u6708, \u516d\u6708, \u4e03\u6708, \u516b\u6708, \u4e5d\u6708, \u5341\u6708, \u5341\u4e00\u6708, \u5341\u4e8c\u6708",
		"\u7b2c\u4e00\u5b63, \u7b2c\u4e8c\u5b63, \u7b2c\u4e09\u5b63, \u7b2c\u56db\u5b63",
		"\u6b63\u6708, \u4e8c\u6708, \u4e09\u6708, \u56db\u6708, \u4e94\u6708, \u516d\u6708, \u4e03\u6708, \u516b\u6708, \u4e5d\u6708, \u5341\u6708, \u5341\u4e00\u6708, \u814a\u6708",
		"\u5b50, \u4e11, \u5bc5, \u536f, \u8fb0, \u5df3, \u5348, \u672a, \u7533, \u9149, \u620c, \u4ea5",
		"\u7532, \u4e59, \u4e19, \u4e01, \u620a, \u5df1, \u5e9a, \u8f9b, \u58ec, \u7678" };

	/* 各组名称的项数 */
	public static final int[] displayLengths = { 7, 7, 12, 12, 7, 7, 12, 4, 12, 12, 10 };
	/**
	 * Taken from ThemeColors.fontNames when the class is loaded; index 2 here and index 0 below.
	 */
	public static final String secondaryName = ThemeColors.fontNames[2];
	public static final String primaryName = ThemeColors.fontNames[0];
	

	/**
	 * Twenty names, whose order sets the indices used by getColorByIndex: index 0 maps to
	 * ThemeColors.mutedText and index 14 to colorFromRgb(0, 0, 128).
	 */
	public static final String[] colorNames = { ShortcutKeyStrings.shortcutKey50, ShortcutKeyStrings.shortcutKey1, ShortcutKeyStrings.shortcutKey14, ShortcutKeyStrings.shortcutKey29,
		MeasureStrings.colorObject5, MeasureStrings.colorObject6, ShortcutKeyStrings.shortcutKey28, MeasureStrings.colorObject8, MeasureStrings.colorObject9, ShortcutKeyStrings.shortcutKey26,
		MeasureStrings.colorObject11, ShortcutKeyStrings.shortcutKey17, ShortcutKeyStrings.shortcutKey40, ShortcutKeyStrings.shortcutKey27, ShortcutKeyStrings.shortcutKey6, ShortcutKeyStrings.shortcutKey13, ShortcutKeyStrings.shortcutKey12, ShortcutKeyStrings.shortcutKey23, ShortcutKeyStrings.shortcutKey9,
		ShortcutKeyStrings.shortcutKey11 };

	/**
	 * An index of 20 or more returns g.j; a negative index is not checked and reaches the array
	 * access.
	 */
	public static g getColorByIndex(int index) {
		if (index >= colorNames.length) {
			return g.j;
		}
		return CalendarNames.getColorByName(colorNames[index]);
	}


	/**
	 * Branches are tested with equals from top to bottom, so the first match wins. Both
	 * colorObject0 and shortcutKey1 map to g.j, as do names that match nothing.
	 */
	public static g getColorByName(String colorName) {
		if (colorName == null || colorName.length() < 1) {
			return g.j;
		}
		if (colorName.equals(MeasureStrings.colorObject0) || colorName.equals(ShortcutKeyStrings.shortcutKey1)) {
			return g.j;
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey50)) {
			return ThemeColors.mutedText;
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey14)) {
			return g.z;
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey29)) {
			return g.x;
		} else if (colorName.equals(MeasureStrings.colorObject5)) {
			return g.h_3;
		} else if (colorName.equals(MeasureStrings.colorObject6)) {
			return g.f;
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey28)) {
			return g.t;
		} else if (colorName.equals(MeasureStrings.colorObject8)) {
			return g.d;
		} else if (colorName.equals(MeasureStrings.colorObject9)) {
			return g.v;
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey26)) {
			return g.p;
		} else if (colorName.equals(MeasureStrings.colorObject11)) {
			return g.n;
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey17)) {
			return g.l;
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey40)) {
			return g.a;
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey27)) {
			return g.r;
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey6)) {
			// The last six names build their colors from RGB triples through
			// ConstantPool.colorFromRgb rather than from g constants.
			return ConstantPool.colorFromRgb(0, 0, 128);
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey13)) {
			return ConstantPool.colorFromRgb(0, 128, 128);
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey12)) {
			return ConstantPool.colorFromRgb(0, 128, 0);
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey23)) {
			return ConstantPool.colorFromRgb(128, 0, 128);
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey9)) {
			return ConstantPool.colorFromRgb(128, 0, 0);
		} else if (colorName.equals(ShortcutKeyStrings.shortcutKey11)) {
			return ConstantPool.colorFromRgb(128, 128, 0);
		} else {
			return g.j;
		}
	}
}
