/*
 * Collects formatting attributes as one sorted short array of key/value triples, with each int
 * value split into its high and low 16 bits. put keeps the keys in ascending order so that
 * containsKey can binary-search, and getInt, toArray and setEntries read or replace the same
 * array. A missing key is resolved by findInt and findValue, which follow the -307 link into
 * parent arrays held in values, and then by getIntWithDefault, which falls back to AttributeUtils
 * defaults for the current kind. The indent readers do their own scans and ask BNUtility for list
 * indents. Strings, arrays and attribute objects go into the shared AttributeTable and only their
 * index is kept, so init must supply table, host, docId and kind before those setters or the
 * list-aware readers run.
 */
package emo.fc.para;

import com.android.a.a.g;
import emo.doc.model.Document2;
import app.ui.widget.CharFormat; // choice: the object kept under key 144 with type 536870976, as AttributeStyleManager stores it
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.IntHashtable2;
import app.doors.AttributeTable2; // choice: the object kept under key 192 with type 536870985, as STAttrStyleManager.setVaribale stores it
import emo.simpletext.table.zoom.ZoomData2; // choice: the object kept under key 129 with type 536870971, as STAttrStyleManager stores it
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.PageSetup;

/**
 * Two sentinels run through the class. Integer.MIN_VALUE means absent: getInt returns it for a
 * missing key, and storing it makes findInt fall through to the parent and the default.
 * -2147483647 is an ordinary stored value: it stops that lookup and, being negative, makes the
 * index readers return null or an empty array.
 */
public class ParaAttributes {

	/**
	 * Stores objects and short arrays for the setters that take them; those setters keep only the
	 * returned index, so this must be set through init first.
	 */
	public AttributeTable table;
	/**
	 * Passed to BNUtility when an indent reader takes the list branch.
	 */
	public Document2 host;
	/**
	 * Passed to every replaceInt call that follows a setShortsAt in the tab and shorts setters.
	 */
	public int docId;
	/**
	 * Selects the defaults in getIntWithDefault. For kinds 8, 9, 10, 11 and 14 the indent readers
	 * skip their list (-10) branch and go straight to the parent or the default.
	 */
	public int kind;

	/**
	 * Counts shorts in use, not entries, and is always a multiple of 3 through put and remove;
	 * size() divides it by 3. Every scan stops here, so shorts left past it by clear or remove are
	 * never read.
	 */
	private int size;
	/**
	 * These four fields form a one-entry cache for getStrokeId: the width, color and fill of the
	 * last build and the index setShortsAt returned for them.
	 */
	private float cachedFloat;
	private int cachedKey, cachedValue;
	private g cachedColor;
	/**
	 * Parent attribute arrays by index. A -307 value found in this object or in a parent is looked
	 * up here by findInt, findValue and every indent reader.
	 */
	public IntHashtable2 values = new IntHashtable2(12);
	/**
	 * Result of getDefaultStrokeId. It is -1 until first computed and is recomputed on any call
	 * while it is not positive.
	 */
	private int cachedId = -1;
	// 按三元组保存：键、值的高 16 位、值的低 16 位，键按升序排列
	private short[] entries;

	/**
	 * 60 shorts hold 20 entries before the first grow.
	 */
	public ParaAttributes() {
		this(60);
	}

	/**
	 * Capacity is counted in shorts and rounded up to whole triples, with at least one triple: 10
	 * becomes (10 + 2) / 3 * 3 = 12, and 1 becomes 3.
	 */
	public ParaAttributes(int capacity) {
		if (capacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + capacity);
		if (capacity < 3)
			capacity = 3;
		if (capacity % 3 != 0)
			capacity = (capacity + 2) / 3 * 3;
		entries = new short[capacity];
	}

	/**
	 * Doubling plus 3 keeps the length a multiple of 3 when it already is one, for example 60 to
	 * 123 (41 entries). Only the first size shorts are copied.
	 */
	private void grow() {
		short[] elementData = entries;
		int newCapacity = (elementData.length * 2) + 3;
		entries = new short[newCapacity];
		System.arraycopy(elementData, 0, entries, 0, size);
	}

	/**
	 * Relies on keys being ascending, as put keeps them. Below 12 shorts (four entries) it scans
	 * linearly. Otherwise it binary-searches over entry starts: ((low + high) / 6) * 3 rounds the
	 * midpoint down to a multiple of 3, so low 0 and high 14 (five entries) gives 6, the third
	 * key, and each step moves by whole entries. Keys compare as shorts, so an int key outside the
	 * short range never matches.
	 */
	private final boolean containsKey(int key) {
		int _size = this.size;
		if (_size < 12) {
			short[] v = this.entries;
			for (int i = 0; i < size; i += 3) {
				if (v[i] == key)
					return true;
			}
			return false;
		}
		int low = 0;
		int high = _size - 1;
		short[] v = this.entries;
		while (low <= high) {
			int mid = ((low + high) / 6) * 3;
			short entryKey = v[mid];
			if (entryKey < key)
				low = mid + 3;
			else if (entryKey > key)
				high = mid - 3;
			else
				return true;
		}
		return false;
	}

	/**
	 * Same as setFloat325 but with bit 0 set, which marks the indent as counted in characters.
	 */
	public final void setFloat325B(float value) {
		a325(value, 1);
	}

	/**
	 * The sign comes from the current -325 value, whether own, from a parent or the default, and
	 * only the magnitude comes from value. Trace: current -401, value 2 gives abs 2 * 100 = 200,
	 * times -1 is -200, shifted to -400, then | 1 gives -399. A value equal to (float)
	 * Integer.MIN_VALUE stores Integer.MIN_VALUE, which reads as absent.
	 */
	private void a325(float value, int low) {
		put(-325, value == -2.1474836E09F ? Integer.MIN_VALUE : (getIntWithDefault(this, -325) >= 0 ? 1 : -1) * (int) (Math.abs(value) * 10000.0F / 100.0F) << 1 | low);
	}

	public final void setInt358(int value) {
		put(-358, value);
	}

	/**
	 * Boolean setters in this class store 1 or 0, never the absent marker, so the key stays set
	 * after a false.
	 */
	public final void setFlag51(boolean value) {
		put(-51, value ? 1 : 0);
	}

	/**
	 * The index goes through the parent chain and the default. Any negative index, including
	 * -2147483647, yields null. Type 268435479 is the one setShorts62 writes with.
	 */
	public final short[] getShorts62() {
		int index = getIntWithDefault(this, 62);
		return index < 0 ? null : table.getShorts(268435479, index);
	}

	/**
	 * Reads -268 as setInt268 stores it, trying own entries, then the -307 parent, then the kind
	 * default.
	 */
	public final int getParaStyle() {
		return getIntWithDefault(this, -268);
	}

	/**
	 * Points are kept in hundredths and shifted left one bit, with bit 0 clear. For example, 12.5
	 * becomes 1250, which is stored as 2500, and getFloat324 gives 2500 >> 1 = 1250, then 12.5.
	 */
	public final void setFloat324(float value) {
		put(-324, (int) (value * 10000.0F / 100.0F) << 1);
	}

	public final void setInt350(int value) {
		put(-350, value);
	}

	/**
	 * Writes 5 or 4, so bit 2 is always set and bit 0 carries the value; the whole int is
	 * replaced. setFlag365B and setEvenAndOddHeaders use bits 3 and 1 of the same key.
	 */
	public final void setFlag365(boolean value) {
		put(-365, value ? 5 : 4);
	}

	public final int getInt371() {
		return getIntWithDefault(this, -371);
	}

	/**
	 * Bit 0 set. For example, 2 becomes 200 << 1 | 1 = 401; getFloat324 still reads 2.0 because
	 * the shift drops the flag.
	 */
	public final void setFloat324B(float value) {
		put(-324, (int) (value * 10000.0F / 100.0F) << 1 | 1);
	}

	public final void setInt348(int value) {
		put(-348, value);
	}

	public final void setFlag334(boolean value) {
		put(-334, value ? 1 : 0);
	}

	/**
	 * Reads -507, which setSize507 writes.
	 */
	public int getRowHeight() {
		return getIntWithDefault(this, -507);
	}

	public final void setFloat323(float value) {
		put(-323, (int) (value * 10000.0F / 100.0F) << 1);
	}

	public final void setInt347(int value) {
		put(-347, value);
	}

	public final void setFlag351(boolean value) {
		put(-351, value ? 1 : 0);
	}

	/**
	 * Reads -307, the same key findInt follows as the parent link. With no own -307 entry the
	 * parent step also finds nothing, so the result is the kind default.
	 */
	public final int getSpaceLine() {
		return getIntWithDefault(this, -307);
	}

	public final void setFloat323B(float value) {
		put(-323, (int) (value * 10000.0F / 100.0F) << 1 | 1);
	}

	public final void setInt333(int value) {
		put(-333, value);
	}

	/**
	 * Read-modify-write on the value through getIntWithDefault. True sets bit 0. False masks with
	 * 0x3e, which keeps only bits 1 to 5 and so also drops any bits from 6 up.
	 */
	public final void setFlag357A(boolean value) {
		int att = getIntWithDefault(this, -357);
		put(-357, value ? att | 1 : att & 0x3e);
	}

	/**
	 * Rounds instead of truncating: 0.126 gives 12.6, which becomes 13, where the other setters
	 * would store 12.
	 */
	public final void setFloat321(float value) {
		put(-321, Math.round(value * 10000.0F / 100.0F));
	}

	public final void setInt362(int value) {
		put(-362, value);
	}

	/**
	 * Bit 1 counterpart of setFlag357A. False masks with 0x3d, keeping bits 0 and 2 to 5.
	 */
	public final void setFlag357B(boolean value) {
		int att = getIntWithDefault(this, -357);
		put(-357, value ? att | 2 : att & 0x3d);
	}

	/** The tab set (145, as setTabsT stores it), or null when none is stored. */
	public final short[] getTabs() {
		// An absent key yields the kind default index from getIntWithDefault. getShorts145 reads
		// the same key in the same way.
		int index = getIntWithDefault(this, 145);
		return index < 0 ? null : (short[]) getObject(536870969, index);
	}

	public final short[] getShorts151() {
		int index = getIntWithDefault(this, 151);
		// A negative index yields the shared empty array instead of null. setShorts151 stores
		// -2147483647 for null or empty input, so that case lands here without consulting a
		// parent.
		return index < 0 ? DefaultAttrs.EMPTY_SHORTS : (short[]) getObject(536870969, index);
	}

	/**
	 * Number of entries, which is the short count divided by 3.
	 */
	public int size() {
		return size / 3;
	}

	/**
	 * Values below 1 are raised to 1, and the rest are kept in thousandths: 10.5 becomes 10500,
	 * which getFloat304 divides back to 10.5. An input of 0.5 is stored as 1000.
	 */
	public final void setFloat304(float value) {
		put(-304, (int) ((value < 1.0F ? 1.0F : value) * 10000.0F / 10.0F));
	}

	/**
	 * The value goes above bit 1 and the two flag bits of setFlag357A and setFlag357B are kept.
	 * For example, value 3 with current 1 gives 12 | 1 = 13.
	 */
	public final void setInt357(int value) {
		put(-357, value << 2 | getIntWithDefault(this, -357) & 3);
	}

	/**
	 * Bit 3 marks the flag as set and bit 0 holds it. True gives att | 9. False sets bit 3 and
	 * clears bit 0 (and bit 31): from 9 it gives 8. The B and C variants repeat this with bits 4
	 * and 1, then bits 5 and 2.
	 */
	public final void setFlag320A(boolean value) {
		int att = getIntWithDefault(this, -320);
		put(-320, value ? att | 9 : (att | 8) & 0x7ffffffe);
	}

	/**
	 * Kept in thousandths (× 10000 / 10).
	 */
	public final void setFloat302(float value) {
		put(-302, (int) (value * 10000.0F / 10.0F));
	}

	public final void setInt8(int value) {
		put(-8, value);
	}

	public final void setFlag320B(boolean value) {
		int att = getIntWithDefault(this, -320);
		put(-320, value ? att | 0x12 : (att | 0x10) & 0x7ffffffd);
	}

	/**
	 * Like setFloat325, the current sign is kept and only the magnitude is taken from value,
	 * without the bit-0 shift. For example, current -150 with value 2.5 stores -250, and
	 * getFloat293 returns -2.5.
	 */
	public final void setFloat293(float value) {
		put(-293, (getIntWithDefault(this, -293) >= 0 ? 1 : -1) * Math.abs((int) (value * 10000.0F / 100.0F)));
	}

	public final void setInt329(int value) {
		put(-329, value);
	}

	public final void setFlag320C(boolean value) {
		int att = getIntWithDefault(this, -320);
		put(-320, value ? att | 0x24 : (att | 0x20) & 0x7ffffffb);
	}

	public final void setFloat292(float value) {
		put(-292, (getIntWithDefault(this, -292) >= 0 ? 1 : -1) * Math.abs((int) (value * 10000.0F / 100.0F)));
	}

	public final void setInt328(int value) {
		put(-328, value);
	}

	/**
	 * The -319 series uses bits 6 to 11 as set markers for value bits 0 to 5 (A to F): 0x41 marks
	 * and sets bit 0, and 0x820 marks and sets bit 5. The -318 series below has the same layout.
	 */
	public final void setFlag319A(boolean value) {
		int att = getIntWithDefault(this, -319);
		put(-319, value ? att | 0x41 : (att | 0x40) & 0x7ffffffe);
	}

	/**
	 * Kept in hundredths; getFloat290 divides by 100.
	 */
	public final void setFloat290(float value) {
		put(-290, (int) (value * 100.0F));
	}

	/**
	 * 1：取正值；2：取负值；其它：0
	 */
	public final void setSign325(int value) {
		// A stored 0 is replaced by 30 before the sign is applied, so value 2 on a zero attribute
		// stores -30. A non-zero value keeps its magnitude, bit 0 included: -399 with value 1
		// becomes 399. Any value other than 1 or 2 stores 0.
		int att = getIntWithDefault(this, -325);
		if (att == 0)
			att = 30;
		put(-325, value == 2 ? -Math.abs(att) : value == 1 ? Math.abs(att) : 0);
	}

	public final void setFlag319B(boolean value) {
		int att = getIntWithDefault(this, -319);
		put(-319, value ? att | 0x82 : (att | 0x80) & 0x7ffffffd);
	}

	public final void setFloat288(float value) {
		put(-288, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt322(int value) {
		put(-322, value);
	}

	public final void setFlag319C(boolean value) {
		int att = getIntWithDefault(this, -319);
		put(-319, value ? att | 0x104 : (att | 0x100) & 0x7ffffffb);
	}

	public final void setFloat203(float value) {
		put(-203, (int) (value * 100.0F));
	}

	public final void setInt317(int value) {
		put(-317, value);
	}

	public final void setFlag319D(boolean value) {
		int att = getIntWithDefault(this, -319);
		put(-319, value ? att | 0x208 : (att | 0x200) & 0x7ffffff7);
	}

	public final void setInt10(int value) {
		put(-10, value);
	}

	public final void setFlag312(boolean value) {
		put(-312, value ? 1 : 0);
	}

	public final void setInt106(int value) {
		put(106, value);
	}

	public final void setFlag319E(boolean value) {
		int att = getIntWithDefault(this, -319);
		put(-319, value ? att | 0x410 : (att | 0x400) & 0x7fffffef);
	}

	public final void setInt107(int value) {
		put(107, value);
	}

	public final void setFlag319F(boolean value) {
		int att = getIntWithDefault(this, -319);
		put(-319, value ? att | 0x820 : (att | 0x800) & 0x7fffffdf);
	}

	public final void setInt108(int value) {
		put(108, value);
	}

	public final void setFlag318A(boolean value) {
		int att = getIntWithDefault(this, -318);
		put(-318, value ? att | 0x41 : (att | 0x40) & 0x7ffffffe);
	}

	public final void setInt109(int value) {
		put(109, value);
	}

	public final void setFlag318B(boolean value) {
		int att = getIntWithDefault(this, -318);
		put(-318, value ? att | 0x82 : (att | 0x80) & 0x7ffffffd);
	}

	public final void setInt616(int value) {
		put(-616, value);
	}

	public final void setFlag318C(boolean value) {
		int att = getIntWithDefault(this, -318);
		put(-318, value ? att | 0x104 : (att | 0x100) & 0x7ffffffb);
	}

	public final void setInt301(int value) {
		put(-301, value);
	}

	public final void setFlag318D(boolean value) {
		int att = getIntWithDefault(this, -318);
		put(-318, value ? att | 0x208 : (att | 0x200) & 0x7ffffff7);
	}

	public final void setInt298(int value) {
		put(-298, value);
	}

	public final void setFlag318E(boolean value) {
		int att = getIntWithDefault(this, -318);
		put(-318, value ? att | 0x410 : (att | 0x400) & 0x7fffffef);
	}

	public final void setInt297(int value) {
		put(-297, value);
	}

	public final void setFlag318F(boolean value) {
		int att = getIntWithDefault(this, -318);
		put(-318, value ? att | 0x820 : (att | 0x800) & 0x7fffffdf);
	}

	/**
	 * Only the low four bits of value are kept, and bits 4 to 7 are all set: 3 gives 0xf3, and 20
	 * gives 0xf4.
	 */
	public final void setInt296(int value) {
		put(-296, value & 0xf | 0xf0);
	}

	public final void setFlag309(boolean value) {
		put(-309, value ? 1 : 0);
	}

	public final void setInt295(int value) {
		put(-295, value);
	}

	public final void setFlag308(boolean value) {
		put(-308, value ? 1 : 0);
	}

	public final void setInt279(int value) {
		put(-279, value);
	}

	public final void setFlag306(boolean value) {
		put(-306, value ? 1 : 0);
	}

	/**
	 * 1：取正值；2：取负值；其它：0
	 */
	public final void setSign293(int value) {
		int att = getIntWithDefault(this, -293);
		if (att == 0)
			att = 30;
		put(-293, value == 2 ? -Math.abs(att) : value == 1 ? Math.abs(att) : 0);
	}

	public final void setFlag305(boolean value) {
		put(-305, value ? 1 : 0);
	}

	/**
	 * Builds two triples, -205 packing to -2 (the stroke color value getStrokeId routes here) and
	 * -203, and caches the returned index. With a null table it returns the cached id, which is -1
	 * before the first build.
	 */
	public int getDefaultStrokeId(AttributeTable table) {
		if (table != null && cachedId <= 0)
			return cachedId = table.setShortsAt(new short[] { -205, -1, -2, -203, (short) 0x3F00, 0 }, 268435478);
		return cachedId;
	}

	/**
	 * A null table gives -1 and a stroke color of -2 uses the default stroke. Otherwise the last
	 * result is reused when color, width and fill all match, with the fills equal by equals() or
	 * both null. The cache holds one entry, and each new combination replaces it.
	 */
	public int getStrokeId(AttributeTable table, g fillColor, float strokeWidth, int strokeColor) {
		if (table == null) {
			return -1;
		} else if (strokeColor == -2) {
			return getDefaultStrokeId(table);
		}
		if (strokeColor == cachedKey && strokeWidth == cachedFloat
				&& ((fillColor == null && cachedColor == null) || (fillColor != null && fillColor.equals(cachedColor)))) {
			return cachedValue;
		}
		short[] cs;
		// The width travels as its raw float bits, split into two shorts like every other value,
		// so packShorts restores the exact bits.
		int widthBits = Float.floatToIntBits(strokeWidth);
		if (fillColor != null) {
			int d = fillColor.d();
			// With a fill there are three triples (-205 color, -204 fill, -203 width). Without one
			// there are two, and -204 is omitted rather than stored as a sentinel.
			cs = new short[] { -205, (short) (strokeColor >> 16), (short) strokeColor, -204, (short) (d >> 16), (short) d, -203, (short) (widthBits >> 16), (short) widthBits };
		} else {
			cs = new short[] { -205, (short) (strokeColor >> 16), (short) strokeColor, -203, (short) (widthBits >> 16), (short) widthBits };
		}
		cachedValue = table.setShortsAt(cs, 268435478);
		cachedKey = strokeColor;
		cachedFloat = strokeWidth;
		cachedColor = fillColor;
		return cachedValue;
	}

	/** 先取本属性的值，没有时沿 -307 指向的父属性查找 */
	public int findInt(ParaAttributes source, int code) {
		// Reads source's own entries first, then source's own -307 link. The link is resolved in
		// this object's values map even when source is another object.
		int value = source.getInt(code);
		if (value != Integer.MIN_VALUE) {
			return value;
		}
		int indexSL = source.getInt(-307);
		if (indexSL < 0) {
			return Integer.MIN_VALUE;
		}
		short[] vs = (short[]) this.values.get(indexSL);
		if (vs == null) {
			return Integer.MIN_VALUE;
		}
		return findValue(vs, code);
	}

	/**
	 * The low half is masked because a short sign-extends. For 0x00FF8000 the halves are 0x00FF
	 * and (short) 0x8000 = -32768. Without the mask, -32768 would set the top 16 bits; with it the
	 * result is 0x00FF8000 again.
	 */
	public int packShorts(short high, short low) {
		return ((high << 16) | (low & 0xFFFF));
	}

	/**
	 * Scans the whole array. It returns on the first entry for code, and otherwise remembers the
	 * value of the last -307 entry seen and recurses into that parent. A negative or absent link,
	 * or an index with no array in values, ends with Integer.MIN_VALUE.
	 */
	public int findValue(short[] values, int code) {
		int valueERef = Integer.MIN_VALUE;
		int length = values.length;
		for (int i = 0; i < length; i += 3) {
			if (values[i] == code) {
				return packShorts(values[i + 1], values[i + 2]);
			}
			if (values[i] == -307) {
				valueERef = packShorts(values[i + 1], values[i + 2]);
			}
		}
		if (valueERef < 0) {
			return Integer.MIN_VALUE;
		}
		short[] vs = (short[]) this.values.get(valueERef);
		if (vs == null) {
			return Integer.MIN_VALUE;
		}
		return findValue(vs, code);
	}

	/**
	 * Only resets the count. The array and its capacity are kept, and contains returns false at
	 * once while size is 0.
	 */
	public void clear() {
		size = 0;
	}

	/**
	 * The byte is sign-extended, so (byte) -1 is stored as -1.
	 */
	public final void setByte54(byte value) {
		put(-54, value);
	}

	public final void setFloat406(float value) {
		put(-406, (int) (value * 10000.0F / 100.0F));
	}

	/**
	 * Removes at most the first matching entry and shifts the rest left by one triple, which keeps
	 * the order put relies on. A missing key does nothing.
	 */
	public void remove(int key) {
		for (int i = 0; i < size; i += 3) {
			if (entries[i] == key) {
				System.arraycopy(entries, i + 3, entries, i, size - i - 3);
				size -= 3;
				return;
			}
		}
	}

	/**
	 * A key already present has its value overwritten in place. Otherwise the new triple goes
	 * before the first larger key, or at the end, which keeps the array sorted. For example, with
	 * keys -327 and -307, put(-325, 0x00012345) shifts -307 to index 6 and writes -325, 1, 0x2345
	 * at index 3. Storing Integer.MIN_VALUE keeps an entry that contains() sees but getInt reports
	 * as absent.
	 */
	public void put(final int key, final int value) {
		int i = 0;
		for (; i < size; i += 3) {
			if (entries[i] == key) {
				entries[++i] = (short) (value >> 16);
				entries[++i] = (short) value;
				return;
			}
			// Capacity is checked before the shift, because arraycopy moves size - i shorts three
			// places to the right.
			if (entries[i] > key) {
				if (size + 3 > entries.length) {
					grow();
				}
				System.arraycopy(entries, i, entries, i + 3, size - i);
				entries[i] = (short) key;
				entries[++i] = (short) (value >> 16);
				entries[++i] = (short) value;
				size += 3;
				return;
			}
		}
		// The key goes at the end. The keys passed in this class range from -634 to 32654, inside
		// the short range of the (short) cast.
		if (size + 3 > entries.length) {
			grow();
		}
		entries[size] = (short) key;
		entries[++size] = (short) (value >> 16);
		entries[++size] = (short) value;
		size++;
	}

	/**
	 * Null stores -2147483647, which stops the parent lookup, and a non-null value stores
	 * value.d(). setColor299, setColor204, setColor229 and setColor212 do the same. setColor287
	 * stores Integer.MIN_VALUE instead, so its key reads as absent.
	 */
	public final void setColor(g value) {
		put(-303, value == null ? -2147483647 : value.d());
	}

	/**
	 * Null stores Integer.MIN_VALUE, so readers fall through to the parent and default. Otherwise
	 * the object goes into the table and its index is kept. setStoredAttribute, setBorder,
	 * setName, setBulletText and setNumberText follow the same pattern.
	 */
	public final void setShading(CharFormat value) {
		put(144, value == null ? Integer.MIN_VALUE : table.setValue(value, 536870976));
	}

	public void setStoredAttribute(AttributeTable2 value) {
		put(192, value == null ? Integer.MIN_VALUE : table.setValue(value, 536870985));
	}

	public void init(Document2 host, AttributeTable table, int docId, int kind) {
		this.host = host;
		this.table = table;
		this.docId = docId;
		this.kind = kind;
	}

	public final void setBorder(ZoomData2 value) {
		put(129, value == null ? Integer.MIN_VALUE : table.setValue(value, 536870971));
	}

	/**
	 * The int array from getValues is stored in the table and its index is kept under key 32654.
	 * Null stores the absent marker.
	 */
	public void setPageSetup(PageSetup setup) {
		int value;
		if (setup == null)
			value = Integer.MIN_VALUE;
		else {
			int[] entry = setup.getValues();
			value = table.setValue(entry, 536870967);
		}
		put(32654, value);
	}

	public final void setName(String value) {
		put(121, value == null ? Integer.MIN_VALUE : table.setValue(value, 536870966));
	}

	public final void setIgnored(boolean value) {
	}

	public final void setFloats100(float[] entry) {
		put(100, table.setValue(entry, 536870968));
	}

	public final void setInts16042(int[] entry) {
		put(16042, entry == null ? Integer.MIN_VALUE : table.setValue(entry, 536870967));
	}

	/**
	 * A null array is ignored. An empty array only resets the count. A shorter array is copied
	 * into the current storage. An array at least as long as the storage is adopted without
	 * copying, so put on an existing key then writes into the caller's array until a grow copies
	 * it. The input must be whole triples in ascending key order for containsKey and put.
	 */
	public void setEntries(short[] entries2) {
		if (entries2 != null) {
			int n = entries2.length;
			if (n == 0) {
				size = 0;
				return;
			} else if (n < entries.length) {
				System.arraycopy(entries2, 0, entries, 0, n);
			} else {
				entries = entries2;
			}
			size = n;
		}
	}

	/**
	 * 1：取正值；2：取负值；其它：0
	 */
	public final void setSign292(int value) {
		int att = getIntWithDefault(this, -292);
		if (att == 0)
			att = 30;
		// Same as setSign325 for key -292, with the two tests in the other order and the same
		// results.
		put(-292, value == 1 ? Math.abs(att) : value == 2 ? -Math.abs(att) : 0);
	}

	public final void setFlag284(boolean value) {
		put(-284, value ? 1 : 0);
	}

	public final void setInt16661(int value) {
		put(16661, value);
	}

	public final void setFlag283(boolean value) {
		put(-283, value ? 1 : 0);
	}

	public final void setInt16428(int value) {
		put(16428, value);
	}

	public final void setFlag58(boolean value) {
		put(-58, value ? 1 : 0);
	}

	public final void setInt487(int value) {
		put(-487, value);
	}

	/**
	 * True clears bits 2 and 3 (and 31), then sets bits 0, 4, 6 and 7: from 0xf4 it gives 0xf0 |
	 * 0xd1 = 0xf1. False sets marker bit 4 and clears bit 0. setFlag296B does the same with bits 1
	 * and 5.
	 */
	public final void setFlag296A(boolean value) {
		int att = getIntWithDefault(this, -296);
		put(-296, value ? 0x7ffffff3 & att | 0xd1 : (att | 0x10) & 0x7ffffffe);
	}

	public final void setInt488(int value) {
		put(-488, value);
	}

	public final void setFlag296B(boolean value) {
		int att = getIntWithDefault(this, -296);
		put(-296, value ? 0x7ffffff3 & att | 0xe2 : (att | 0x20) & 0x7ffffffd);
	}

	public final void setInt489(int value) {
		put(-489, value);
	}

	public final void setFlag296C(boolean value) {
		// True replaces the whole value with setInt296(4) = 0xf4, which clears bits 0, 1 and 3.
		// False sets marker bit 6 and clears bit 2. setFlag296D pairs bit 3 with marker bit 7 in
		// the same way.
		if (value) {
			setInt296(4);
		} else {
			put(-296, (getIntWithDefault(this, -296) | 0x40) & 0x7ffffffb);
		}
	}

	public final void setInt268(int value) {
		put(-268, value);
	}

	public final void setFlag296D(boolean value) {
		if (value) {
			setInt296(8);
		} else {
			put(-296, (getIntWithDefault(this, -296) | 0x80) & 0x7ffffff7);
		}
	}

	public final void setInt371(int value) {
		put(-371, value);
	}

	public final void setFlag294(boolean value) {
		put(-294, value ? 1 : 0);
	}

	public void setSize507(int value) {
		put(-507, value);
	}

	public final void setFlag289(boolean value) {
		put(-289, value ? 1 : 0);
	}

	public final void setInt145(int value) {
		put(-145, value);
	}

	public final void setFlag15(boolean value) {
		put(-15, value ? 1 : 0);
	}

	public void setInt630(int value) {
		put(-630, value);
	}

	public final void setInt12(int value) {
		put(-12, value);
	}

	public final void setInt307(int value) {
		put(-307, value);
	}

	public final void setInt205(int value) {
		put(-205, value);
	}

	public final void setInt230(int value) {
		put(-230, value);
	}

	public void setInt629(int value) {
		put(-629, value);
	}

	public final boolean contains(final int search) {
		if (size == 0)
			return false;
		return containsKey(search);
	}

	public int getInt(int key) {
		for (int i = 0; i < size; i += 3) {
			if (entries[i] == key) {
				return packShorts(entries[i + 1], entries[i + 2]);
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * 获取有默认值的值，顺序为本属性（含父属性），默认值
	 */
	public int getIntWithDefault(ParaAttributes source, int code) {
		// Yields the kind default whenever neither source nor the parent chain has the key. The
		// default is chosen by this object's kind.
		int value = findInt(source, code);
		if (value != Integer.MIN_VALUE) {
			return value;
		}
		return AttributeUtils.getDefaultAttrValue(code, kind);
	}

	public Object getObject(int id, int index) {
		return table.getValue(id, index);
	}

	public void release() {
		cachedColor = null;
		cachedKey = cachedValue = 0;
		cachedFloat = 0f;
		entries = null;
		host = null;
		table = null;
		kind = docId = 0;
		if (values != null) {
			values.clear();
			values = null;
		}
	}

	public final void setFloat404(float value) {
		put(-404, (int) (value * 10000.0F / 100.0F));
	}

	public final void setColor299(g value) {
		put(-299, value == null ? -2147483647 : value.d());
	}

	public final void setBulletText(String text) {
		put(119, text == null ? Integer.MIN_VALUE : table.setValue(text, 536870966));
	}

	public final void setFlag17(boolean value) {
		put(-17, value ? 1 : 0);
	}

	public final void setFloats101(float[] entry) {
		put(101, table.setValue(entry, 536870968));
	}

	public final void setShortsB(short[] bullets) {
		put(90, table.setValue(bullets, 536870963));
	}

	public final void setFloat403(float value) {
		put(-403, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt359(int value) {
		put(-359, value == 1 ? 9 : 8);
	}

	public final void setColor287(g value) {
		put(-287, value == null ? Integer.MIN_VALUE : value.d());
	}

	public final void setNumberText(String text) {
		put(120, text == null ? Integer.MIN_VALUE : table.setValue(text, 536870966));
	}

	public final void setFlag16(boolean value) {
		put(-16, value ? 1 : 0);
	}

	public final void setFloats155(float[] entry) {
		// Null stores the kind default for key 155 rather than a sentinel, so readers get the
		// default explicitly.
		put(155, entry == null ? AttributeUtils.getDefaultAttrValue(155, kind) : table.setValue(entry, 536870968));
	}

	public final void setShorts114(short[] value) {
		put(114, table.setValue(value, 536870965));
	}

	/**
	 * Returns a copy trimmed to size, so later puts do not change it. An empty object returns the
	 * shared empty array.
	 */
	public short[] toArray() {
		if (size == 0)
			return DefaultAttrs.EMPTY_SHORTS;
		short[] entries2 = new short[size];
		System.arraycopy(entries, 0, entries2, 0, size);
		return entries2;
	}

	public SimpleAttributeSet toModel() {
		return new SimpleAttributeSet(toArray());
	}

	public final void setFloat401(float value) {
		put(-401, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt394(int value) {
		put(-394, value);
	}

	public final void setColor204(g value) {
		put(-204, value == null ? -2147483647 : value.d());
	}

	public final void setTextD(String text) {
		// An empty string is treated like null and stores Integer.MIN_VALUE. The same holds for
		// setTextE, setTextF and setTextG, which share type 536870972.
		put(106, text != null && text.length() != 0 ? table.setValue(text, 536870972) : Integer.MIN_VALUE);
	}

	public final void setFlag21(boolean value) {
		put(-21, value ? 1 : 0);
	}

	public final void setShortsD(short[] value) {
		put(113, table.setValue(value, 536870964));
	}

	public final int getSpaceBefore() {
		return getIntWithDefault(this, -8);
	}

	public final void setFloat400(float value) {
		put(-400, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt388(int value) {
		put(-388, value);
	}

	public final void setColor229(g value) {
		put(-229, value == null ? -2147483647 : value.d());
	}

	public final void setTextE(String text) {
		put(107, text != null && text.length() != 0 ? table.setValue(text, 536870972) : Integer.MIN_VALUE);
	}

	public final void setFlag365B(boolean value) {
		put(-365, value ? 10 : 8);
	}

	public final void setTabsE(short[] value) {
		// The order matters: setShortsAt yields the index that replaceInt needs with docId, and
		// only then is the index recorded. setShortsF, setShortsG and setShortsH do the same.
		int index = table.setShortsAt(value, 268435478);
		table.replaceInt(-1, -1, -1, 268435478, index, docId);
		put(146, index);
	}

	public final void setFloat34(float value) {
		put(-34, (int) (value * 10000.0F));
	}

	public final void setInt142(int value) {
		put(-142, value);
	}

	public final void setColor212(g value) {
		put(-212, value == null ? -2147483647 : value.d());
	}

	public final void setTextF(String text) {
		put(108, text != null && text.length() != 0 ? table.setValue(text, 536870972) : Integer.MIN_VALUE);
	}

	public final void setFlag395(boolean value) {
		put(-395, value ? 1 : 0);
	}

	public final void setShortsF(short[] value) {
		int index = table.setShortsAt(value, 268435478);
		table.replaceInt(-1, -1, -1, 268435478, index, docId);
		put(147, index);
	}

	/**
	 * Scans own entries for -327, -307 and -10. A -327 entry decides by its bit 0. Otherwise the
	 * parent chain is followed through hasHangingIndentOf, and false results when there is no link
	 * or no stored parent.
	 */
	public final boolean hasHangingIndent() {
		int fs = Integer.MIN_VALUE;
		int lc = Integer.MIN_VALUE;
		int sl = Integer.MIN_VALUE;
		for (int i = 0; i < size; i += 3) {
			if (entries[i] == -327)
				fs = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -307)
				sl = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -10)
				lc = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE)
			return (fs & 1) != 0;
		// Outside kinds 8, 9, 10, 11 and 14, an own -10 of -1 or more ends with false. An absent
		// -10 (Integer.MIN_VALUE) or one below -1 goes on to the parent.
		if ((kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14) && lc >= -1) {
			return false;
		}
		if (sl == Integer.MIN_VALUE)
			return false;
		short[] vs = (short[]) values.get(sl);
		if (vs == null)
			return false;
		return hasHangingIndentOf(vs);
	}

	/**
	 * Own -327 wins: 2500 >> 1 = 1250, which gives 12.5. If there is none, a non-negative -10 asks
	 * BNUtility with the -54 value cast to byte; an absent -54 casts to 0, since the low byte of
	 * Integer.MIN_VALUE is 0. A -10 of -1 gives 0. After that the parent array is tried, then the
	 * kind default for -327 decoded the same way.
	 */
	public final float getLeftIndent() {
		int fs = Integer.MIN_VALUE;
		int lc = Integer.MIN_VALUE;
		int lb = Integer.MIN_VALUE;
		int sl = Integer.MIN_VALUE;
		for (int i = 0; i < size; i += 3) {
			if (entries[i] == -327)
				fs = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -307)
				sl = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -10)
				lc = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -54)
				lb = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE)
			return (fs >> 1) / 100F;
		// 类型 8、9、10、11、14 之外才使用列表的缩进
		boolean notList = kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14;
		if (notList) {
			if (lc >= 0)
				return BNUtility.getListLeftIndent(host, lc, (byte) lb);
			else if (lc == -1)
				return 0F;
		}
		if (sl == Integer.MIN_VALUE)
			return (AttributeUtils.getDefaultAttrValue(-327, kind) >> 1) / 100F;
		short[] vs = (short[]) values.get(sl);
		if (vs == null)
			return (AttributeUtils.getDefaultAttrValue(-327, kind) >> 1) / 100F;
		return getLeftIndentOf(vs);
	}

	public final void setFloat32(float value) {
		put(-32, (int) (value * 10000.0F));
	}

	public final void setInt37(int value) {
		put(-37, value);
	}

	public final void setTextG(String text) {
		put(109, text != null && text.length() != 0 ? table.setValue(text, 536870972) : Integer.MIN_VALUE);
	}

	public final void setFlag391(boolean value) {
		put(-391, value ? 1 : 0);
	}

	// Shows inserted and deleted text of revisions (STAttrStyleManager.isShowRevisionInsertDelete reads -392).
	public final void setFlag392(boolean value) {
		put(-392, value ? 1 : 0);
	}

	// Shows revision comments (STAttrStyleManager.isShowRevisionComment reads -393).
	public final void setFlag393(boolean value) {
		put(-393, value ? 1 : 0);
	}

	public final void setShortsG(short[] value) {
		int index = table.setShortsAt(value, 268435478);
		table.replaceInt(-1, -1, -1, 268435478, index, docId);
		put(148, index);
	}

	public final void setFloat26(float value) {
		put(-26, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt38(int value) {
		put(-38, value);
	}

	public void setTextH(String text) {
		put(188, text == null ? Integer.MIN_VALUE : table.setValue(text, 536870966));
	}

	public final void setFlag396A(boolean value) {
		int att = getIntWithDefault(this, -396);
		put(-396, value ? att | 9 : (att | 8) & 0x7ffffffe);
	}

	public final void setShortsH(short[] value) {
		int index = table.setShortsAt(value, 268435478);
		table.replaceInt(-1, -1, -1, 268435478, index, docId);
		put(149, index);
	}

	public final boolean isAutoIndent() {
		// Both read -326 as setFloat326B writes it. For example, 6 is stored as 600 << 1 | 1 =
		// 1201, so this returns true and getSpaceAfter gives 1201 >> 1 = 600, which is 6.0.
		return (getIntWithDefault(this, -326) & 1) != 0;
	}

	public final float getSpaceAfter() {
		return (getIntWithDefault(this, -326) >> 1) / 100F;
	}

	/** Whether the left indent (-327) is given in characters: bit 0, as setFloat327B stores it. */
	public final boolean hasLeftIndentChars() {
		return hasHangingIndent();
	}

	/** Whether the first-line/hanging indent (-325) is given in characters: bit 0, as setFloat325B stores it. */
	public final boolean hasSpecialIndentChars() {
		return hasFirstIndentFlag();
	}

	/**
	 * The first-line/hanging indent (-325) decoded like -326: the bits above bit 0 in hundredths,
	 * as a magnitude (the sign gives the type, getIndentType), as
	 * STAttrStyleManager.getParaSpecialIndentValue reads the same key; the readers subtract it
	 * from w:ind left for a hanging indent, as their twips branch adds the negative firstIndent.
	 */
	public final float getSpecialIndentChars() {
		// Trace: a stored -399 shifts arithmetically to -200, the absolute value is 200, and the
		// result is 2.0. The shift runs before abs so that bit 0 never reaches the value.
		return Math.abs(getIntWithDefault(this, -325) >> 1) / 100F;
	}

	public final void setFloat25(float value) {
		put(-25, (int) (value * 10000.0F / 100.0F));
	}

	public final void setIndentFlag(int value) {
		put(-42, value);
	}

	public void setTextI(String text) {
		put(189, text == null ? Integer.MIN_VALUE : table.setValue(text, 536870966));
	}

	public final void setFlag396B(boolean value) {
		int att = getIntWithDefault(this, -396);
		put(-396, value ? att | 0x12 : (att | 0x10) & 0x7ffffffd);
	}

	/**
	 * Same decision as hasHangingIndent but over a parent array. It recurses through further -307
	 * links in values until a -327 entry, a list stop, or a missing link.
	 */
	public final boolean hasHangingIndentOf(short[] vs) {
		int fs = Integer.MIN_VALUE;
		int lc = Integer.MIN_VALUE;
		int sl = Integer.MIN_VALUE;
		for (int i = 0; i < vs.length; i += 3) {
			if (vs[i] == -327)
				fs = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -307)
				sl = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -10)
				lc = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE)
			return (fs & 1) != 0;
		if ((kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14) && lc >= -1) {
			return false;
		}
		if (sl == Integer.MIN_VALUE)
			return false;
		short[] vs2 = (short[]) values.get(sl);
		if (vs2 == null)
			return false;
		return hasHangingIndentOf(vs2);
	}

	/**
	 * Array form of getLeftIndent used for parents. Its list branch passes (byte)
	 * Integer.MIN_VALUE, which is 0, as the level byte. With no decision it recurses through the
	 * next -307 link or returns the kind default.
	 */
	public final float getLeftIndentOf(short[] vs) {
		int fs = Integer.MIN_VALUE;
		int lc = Integer.MIN_VALUE;
		int hc = Integer.MIN_VALUE;
		for (int i = 0; i < vs.length; i += 3) {
			if (vs[i] == -327)
				fs = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -307)
				hc = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -10)
				lc = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -54)
				lc = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE)
			return (fs >> 1) / 100F;
		boolean notList = kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14;
		if (notList) {
			if (lc >= 0)
				return BNUtility.getListLeftIndent(host, lc, (byte) Integer.MIN_VALUE);
			else if (lc == -1)
				return 0F;
		}
		if (hc == Integer.MIN_VALUE)
			return (AttributeUtils.getDefaultAttrValue(-327, kind) >> 1) / 100F;
		short[] vs2 = (short[]) values.get(hc);
		if (vs2 == null)
			return (AttributeUtils.getDefaultAttrValue(-327, kind) >> 1) / 100F;
		return getLeftIndentOf(vs2);
	}

	/**
	 * 0 没有缩进；1 正值；2 负值
	 */
	public final int getIndentType() {
		// Only the sign of -325 counts here (0, positive or negative), not its magnitude. Unlike
		// getFirstIndent, a key missing through the whole chain gives 0 without consulting the
		// kind default. The list branch decides by the sign of BNUtility's special indent.
		int fs = Integer.MIN_VALUE;
		int lc = Integer.MIN_VALUE;
		int lb = Integer.MIN_VALUE;
		int sl = Integer.MIN_VALUE;
		for (int i = 0; i < size; i += 3) {
			if (entries[i] == -325)
				fs = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -307)
				sl = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -10)
				lc = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -54)
				lb = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE) {
			if (fs == 0)
				return 0;
			return fs > 0 ? 1 : 2;
		}
		boolean notList = kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14;
		if (notList) {
			if (lc >= 0) {
				float indent = BNUtility.getListSpecialIndent(host, lc, (byte) lb);
				if (indent == 0)
					return 0;
				return indent > 0 ? 1 : 2;
			}
			else if (lc == -1)
				return 0;
		}
		if (sl == Integer.MIN_VALUE)
			return 0;
		short[] vs = (short[]) values.get(sl);
		if (vs == null)
			return 0;
		return getIndentTypeOf(vs);
	}

	public final void setFloat24(float value) {
		put(-24, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt387(int value) {
		put(-387, value);
	}

	public final void setFlag396C(boolean value) {
		int att = getIntWithDefault(this, -396);
		put(-396, value ? att | 0x24 : (att | 0x20) & 0x7ffffffb);
	}

	/**
	 * Always returns a magnitude: a stored -399 gives -200 / 100, and abs makes that 2.0. The
	 * lookup order is own -325, then the list indent for kinds outside 8, 9, 10, 11 and 14, then
	 * the parent through getFirstIndentOf, then the kind default.
	 */
	public final float getFirstIndent() {
		int fs = Integer.MIN_VALUE;
		int lc = Integer.MIN_VALUE;
		int lb = Integer.MIN_VALUE;
		int sl = Integer.MIN_VALUE;
		for (int i = 0; i < size; i += 3) {
			if (entries[i] == -325)
				fs = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -307)
				sl = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -10)
				lc = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -54)
				lb = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE)
			return Math.abs((fs >> 1) / 100F);
		boolean notList = kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14;
		if (notList) {
			if (lc >= 0)
				return Math.abs(BNUtility.getListSpecialIndent(host, lc, (byte) lb));
			else if (lc == -1)
				return 0F;
		}
		if (sl == Integer.MIN_VALUE)
			return Math.abs(AttributeUtils.getDefaultAttrValue(-325, kind) >> 1) / 100F;
		short[] vs = (short[]) values.get(sl);
		if (vs == null)
			return Math.abs(AttributeUtils.getDefaultAttrValue(-325, kind) >> 1) / 100F;
		return getFirstIndentOf(vs);
	}

	/**
	 * Parent-array form of getIndentType with the same order and the same 0 for a chain that never
	 * sets -325.
	 */
	public final int getIndentTypeOf(short[] vs) {
		int fs = Integer.MIN_VALUE;
		int lc = Integer.MIN_VALUE;
		int lb = Integer.MIN_VALUE;
		int sl = Integer.MIN_VALUE;
		for (int i = 0; i < vs.length; i += 3) {
			if (vs[i] == -325)
				fs = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -307)
				sl = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -10)
				lc = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -54)
				lb = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE) {
			if (fs == 0)
				return 0;
			return fs > 0 ? 1 : 2;
		}
		boolean notList = kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14;
		if (notList) {
			if (lc >= 0) {
				float indent = BNUtility.getListSpecialIndent(host, lc, (byte) lb);
				if (indent == 0)
					return 0;
				return indent > 0 ? 1 : 2;
			}
			else if (lc == -1)
				return 0;
		}
		if (sl == Integer.MIN_VALUE)
			return 0;
		short[] vs2 = (short[]) values.get(sl);
		if (vs2 == null)
			return 0;
		return getIndentTypeOf(vs2);
	}

	public final void setFloat23(float value) {
		put(-23, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt399(int value) {
		put(-399, value);
	}

	public final void setFlag402(boolean value) {
		put(-402, value ? 1 : 0);
	}

	/**
	 * Parent-array form of getFirstIndent. Here the -54 value is read into sl and the -307 link
	 * into hc, and both are used as getFirstIndent uses them.
	 */
	public final float getFirstIndentOf(short[] vs) {
		int fs = Integer.MIN_VALUE;
		int lc = Integer.MIN_VALUE;
		int sl = Integer.MIN_VALUE;
		int hc = Integer.MIN_VALUE;
		for (int i = 0; i < vs.length; i += 3) {
			if (vs[i] == -325)
				fs = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -307)
				hc = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -10)
				lc = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -54)
				sl = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE)
			return Math.abs((fs >> 1) / 100F);
		boolean notList = kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14;
		if (notList) {
			if (lc >= 0)
				return Math.abs(BNUtility.getListSpecialIndent(host, lc, (byte) sl));
			else if (lc == -1)
				return 0F;
		}
		if (hc == Integer.MIN_VALUE)
			return Math.abs(AttributeUtils.getDefaultAttrValue(-325, kind) >> 1) / 100F;
		short[] vs2 = (short[]) values.get(hc);
		if (vs2 == null)
			return Math.abs(AttributeUtils.getDefaultAttrValue(-325, kind) >> 1) / 100F;
		return getFirstIndentOf(vs2);
	}

	public final void setFloat30(float value) {
		put(-30, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt398(int value) {
		put(-398, value);
	}

	public final void setFlag373(boolean value) {
		put(-373, value ? 1 : 0);
	}

	public final boolean hasFirstIndentFlag() {
		// lc starts at -1 and the test is lc >= 0, so only a non-negative -10 ends with false. A
		// -10 of -1, or none, goes on to the parent; hasHangingIndent stops at -1 instead.
		int lc = -1;
		int fs = Integer.MIN_VALUE;
		int sl = Integer.MIN_VALUE;
		for (int i = 0; i < size; i += 3) {
			if (entries[i] == -325)
				fs = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -307)
				sl = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
			else if (entries[i] == -10)
				lc = (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE)
			return (fs & 1) != 0;
		if ((kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14) && lc >= 0) {
			return false;
		}
		if (sl == Integer.MIN_VALUE)
			return false;
		short[] vs = (short[]) values.get(sl);
		if (vs == null)
			return false;
		return hasFirstIndentFlagOf(vs);
	}

	public final float getFloat324() {
		// Reads -324 as setFloat324 and setFloat324B write it, so bit 0 is dropped by the shift.
		return (getIntWithDefault(this, -324) >> 1) / 100F;
	}

	public final void setFloat29(float value) {
		put(-29, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt397(int value) {
		put(-397, value);
	}

	public final void setFlag376(boolean value) {
		put(-376, value ? 1 : 0);
	}

	/**
	 * Parent-array form of hasFirstIndentFlag. It recurses through -307 links and keeps the same
	 * lc rule.
	 */
	public final boolean hasFirstIndentFlagOf(short[] vs) {
		int lc = -1;
		int fs = Integer.MIN_VALUE;
		int sl = Integer.MIN_VALUE;
		for (int i = 0; i < vs.length; i += 3) {
			if (vs[i] == -325)
				fs = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -307)
				sl = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
			else if (vs[i] == -10)
				lc = (vs[i + 1] << 16) | (vs[i + 2] & 0xFFFF);
		}
		if (fs != Integer.MIN_VALUE)
			return (fs & 1) != 0;
		if ((kind != 8
				&& kind != 9
				&& kind != 10
				&& kind != 11
				&& kind != 14) && lc >= 0) {
			return false;
		}
		if (sl == Integer.MIN_VALUE)
			return false;
		short[] vs2 = (short[]) values.get(sl);
		if (vs2 == null)
			return false;
		return hasFirstIndentFlagOf(vs2);
	}

	public final float getFloat323() {
		return (getIntWithDefault(this, -323) >> 1) / 100F;
	}

	public final void setFloat47(float value) {
		put(-47, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt36(int value) {
		put(-36, value);
	}

	public final void setFlag375(boolean value) {
		put(-375, value ? 1 : 0);
	}

	public final void setTabsN(short[] value) {
		// Null stores -2147483647 rather than the absent marker, so a reader of this key stops at
		// this object with a negative index instead of reaching a parent. setTabsO to setTabsR,
		// setTabsU and setTabsV behave the same way.
		int index;
		if (value == null)
			index = -2147483647;
		else {
			index = table.setShortsAt(value, 268435478);
			table.replaceInt(-1, -1, -1, 268435478, index, docId);
		}
		put(47, index);
	}

	public final void setFloat46(float value) {
		put(-46, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt22(int level) {
		put(-22, level);
	}

	public final void setFlag1(boolean value) {
		put(-1, value ? 1 : 0);
	}

	public final void setTabsO(short[] value) {
		int index;
		if (value == null)
			index = -2147483647;
		else {
			index = table.setShortsAt(value, 268435478);
			table.replaceInt(-1, -1, -1, 268435478, index, docId);
		}
		put(48, index);
	}

	public final short[] getShorts154() {
		// Pairs with setTabsS. Its null stores Integer.MIN_VALUE, so this reader falls through to
		// the parent and the default before returning null for a negative index.
		int index = getIntWithDefault(this, 154);
		if (index < 0)
			return null;
		return table.getShorts(268435479, index);
	}

	public final void setFloat45(float value) {
		put(-45, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt31(int value) {
		put(-31, value);
	}

	public final void setFlag374(boolean value) {
		put(-374, value ? 1 : 0);
	}

	public final void setTabsP(short[] value) {
		int index;
		if (value == null)
			index = -2147483647;
		else {
			index = table.setShortsAt(value, 268435478);
			table.replaceInt(-1, -1, -1, 268435478, index, docId);
		}
		put(49, index);
	}

	public final short[] getShorts145() {
		int index = getIntWithDefault(this, 145);
		if (index < 0)
			return null;
		return (short[]) getObject(536870969, index);
	}

	public final int getInt10() {
		return getIntWithDefault(this, -10);
	}

	public final void setFloat44(float value) {
		put(-44, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt39(int value) {
		put(-39, value);
	}

	public final void setFlag372(boolean value) {
		put(-372, value ? 1 : 0);
	}

	public final void setTabsQ(short[] value) {
		int index;
		if (value == null)
			index = -2147483647;
		else {
			index = table.setShortsAt(value, 268435478);
			table.replaceInt(-1, -1, -1, 268435478, index, docId);
		}
		put(50, index);
	}

	public final void setFloat43(float value) {
		put(-43, (int) (value * 10000.0F / 100.0F));
	}

	public final void setInt363(int value) {
		put(-363, value);
	}

	public final void setFlag56(boolean value) {
		put(-56, value ? 1 : 0);
	}

	public final void setTabsR(short[] value) {
		int index;
		if (value == null)
			index = -2147483647;
		else {
			index = table.setShortsAt(value, 268435478);
			table.replaceInt(-1, -1, -1, 268435478, index, docId);
		}
		put(153, index);
	}

	public final boolean hasFlag306() {
		// True only when bit 0 is set, as setFlag306 and setBold write 1.
		return (getIntWithDefault(this, -306) & 1) == 1;
	}

	public final float getFloat304() {
		// Inverse of setFloat304 and setFontSize: 10500 gives 10.5.
		return getIntWithDefault(this, -304) / 1000F;
	}

	public final void setFloat41(float value) {
		put(-41, (int) (value * 10000.0F / 100.0F));
	}

	public void setDefaultTab(int value) {
		// Any negative input stores the absent marker, which leaves the key to the parent and the
		// default. setInt27 does the same for -27.
		put(-28, value < 0 ? Integer.MIN_VALUE : value);
	}

	public final void setFlag68(boolean value) {
		put(-68, value ? 1 : 0);
	}

	public final void setTabsS(short[] value) {
		int index;
		if (value == null)
			index = Integer.MIN_VALUE;
		else {
			index = table.setShortsAt(value, 268435479);
			table.replaceInt(-1, -1, -1, 268435479, index, docId);
		}
		put(154, index);
	}

	public final int getInt106() {
		return getIntWithDefault(this, 106);
	}

	public final void setFloat40(float value) {
		put(-40, (int) (value * 10000.0F / 100.0F));
	}

	public void setInt27(int value) {
		put(-27, value < 0 ? Integer.MIN_VALUE : value);
	}

	public void setFlag628(boolean value) {
		put(-628, value ? 1 : 0);
	}

	public final void setTabsT(short[] value) {
		// Null stores the kind default index for 145 rather than a sentinel, and getTabs and
		// getShorts145 read the key back through the table type 536870969.
		put(145, value == null ? AttributeUtils.getDefaultAttrValue(145, kind) : table.setValue(value, 536870969));
	}

	public final int getInt107() {
		return getIntWithDefault(this, 107);
	}

	public final void setFloat349(float value) {
		// Kept in tenths (× 10000 / 1000): 2.5 becomes 25. setLineNumberDistance writes the same
		// key on the same scale.
		put(-349, (int) (value * 10000.0F / 1000.0F));
	}

	public final void setInt361A(int value) {
		// The input is an int but only 1 counts as true. Bit 3 marks the flag as set and bit 0
		// holds it, as in the -320 flags.
		int att = getIntWithDefault(this, -361);
		put(-361, value == 1 ? att | 9 : (att | 8) & 0x7ffffffe);
	}

	public void setFlag627(boolean value) {
		put(-627, value ? 1 : 0);
	}

	public final void setTabsU(short[] value) {
		int index;
		if (value == null)
			index = -2147483647;
		else {
			index = table.setShortsAt(value, 268435478);
			table.replaceInt(-1, -1, -1, 268435478, index, docId);
		}
		put(51, index);
	}

	public final int getInt298() {
		return getIntWithDefault(this, -298);
	}

	public final void setFloat327(float value) {
		// (float) Integer.MIN_VALUE stores the absent marker. Any other value is kept in
		// hundredths shifted left with bit 0 clear; setFloat327B sets bit 0.
		put(-327, value == -2.1474836E09F ? Integer.MIN_VALUE : (int) (value * 10000.0F / 100.0F) << 1);
	}

	public final void setInt361B(int value) {
		// Bits 1 and 2 take value & 3, bits 4 and 5 are forced on, and bit 0 and bits from 3 up
		// keep att. Trace with att 9 and value 2: 9 | 0x30 = 57, which gives 7 after >> 3 and 28
		// after << 2; | 2 gives 30, << 1 gives 60, and | 1 gives 61.
		int att = getIntWithDefault(this, -361);
		put(-361, (value & 3 | (att | 0x30) >> 3 << 2) << 1 | att & 1);
	}

	public void setFlag634(boolean value) {
		put(-634, value ? 1 : 0);
	}

	public final void setTabsV(short[] value) {
		int index;
		if (value == null)
			index = -2147483647;
		else {
			index = table.setShortsAt(value, 268435478);
			table.replaceInt(-1, -1, -1, 268435478, index, docId);
		}
		put(150, index);
	}

	public final int getInt295() {
		return getIntWithDefault(this, -295);
	}

	public final void setFloat327B(float value) {
		put(-327, value == -2.1474836E09F ? Integer.MIN_VALUE : (int) (value * 10000.0F / 100.0F) << 1 | 1);
	}

	public final void setInt332(int value) {
		put(-332, value);
	}

	public final void setFlag65(boolean value) {
		put(-65, value ? 1 : 0);
	}

	public final void setShorts62(short[] value) {
		int index;
		if (value == null)
			index = Integer.MIN_VALUE;
		else {
			index = table.setShortsAt(value, 268435479);
			table.replaceInt(-1, -1, -1, 268435479, index, docId);
		}
		put(62, index);
	}

	public final float getFloat293() {
		return getIntWithDefault(this, -293) / 100F;
	}

	public final void setFloat326(float value) {
		put(-326, value == -2.1474836E09F ? Integer.MIN_VALUE : (int) (value * 10000.0F / 100.0F) << 1);
	}

	public final void setInt360(int value) {
		put(-360, value);
	}

	public final void setFlag20(boolean value) {
		put(-20, value ? 1 : 0);
	}

	public final void setShorts151(short[] value) {
		// Null or empty input stores -2147483647, so getShorts151 returns the empty array without
		// looking at a parent.
		put(151, value != null && value.length != 0 ? table.setValue(value, 536870969) : -2147483647);
	}

	public final float getFloat290() {
		return getIntWithDefault(this, -290) / 100F;
	}

	public final void setFloat326B(float value) {
		put(-326, value == -2.1474836E09F ? Integer.MIN_VALUE : (int) (value * 10000.0F / 100.0F) << 1 | 1);
	}

	public final void setInt359B(int value) {
		// Replaces the whole -359 value: value 3 gives 6 | 0x30 = 54, dropping bit 0 and bit 3
		// from setInt359 or setEndnotePosition.
		put(-359, (value & 3) << 1 | 0x30);
	}

	public final void setFlag19(boolean value) {
		put(-19, value ? 1 : 0);
	}

	public final void setFloat325(float value) {
		// Like setFloat325B but with bit 0 clear. The sign again comes from the current -325
		// value.
		put(-325, value == -2.1474836E09F ? Integer.MIN_VALUE : (getIntWithDefault(this, -325) >= 0 ? 1 : -1) * (int) (Math.abs(value) * 10000.0F / 100.0F) << 1);
	}

	public final void setInt331(int value) {
		put(-331, value);
	}

	public final void setFlag18(boolean value) {
		put(-18, value ? 1 : 0);
	}

	public final short[] getShorts51() {
		// Pairs with setTabsU through type 268435478. A stored -2147483647 or any other negative
		// index gives null.
		int index = getIntWithDefault(this, 51);
		if (index < 0)
			return null;
		return table.getShorts(268435478, index);
	}

	/*
	 * Setters by meaning, in the encodings the style manager reads (STAttrStyleManager): lengths
	 * in points are kept in hundredths, indents shifted left one bit (bit 0 clear: not in
	 * characters).
	 */

	/** Font size in points; sizes below 1 become 1. */
	public final void setFontSize(float points) {
		float fs = points < 1 ? 1 : points;
		// Same key and arithmetic as setFloat304, so both produce identical ints.
		put(-304, (int) (10000.0F * fs / 10.0F));
	}

	public final void setBold(boolean bold) {
		put(-306, bold ? 1 : 0);
	}

	public final void setItalic(boolean italic) {
		put(-305, italic ? 1 : 0);
	}

	public final void setHidden(boolean hidden) {
		put(-294, hidden ? 1 : 0);
	}

	/** Whether the run's characters snap to the document grid. */
	public final void setCharSnapToGrid(boolean snap) {
		put(-289, snap ? 1 : 0);
	}

	/** Document grid kind of the section. */
	public final void setGridType(int type) {
		put(-36, type);
	}

	/** Left page margin of the section, in points. */
	public final void setLeftMargin(float points) {
		// Same arithmetic as setFloat45. The other margin and paper setters use the same
		// hundredths scale for -44, -30 and -29.
		put(-45, (int) (10000.0F * points / 100.0F));
	}

	/** Right page margin of the section, in points. */
	public final void setRightMargin(float points) {
		put(-44, (int) (points * 10000 / 100));
	}

	/** Paper width of the section, in points. */
	public final void setPaperWidth(float points) {
		put(-30, (int) (points * 10000f / 100));
	}

	/** Paper height of the section, in points. */
	public final void setPaperHeight(float points) {
		put(-29, (int) (points * 10000f / 100));
	}

	/** Paper size code of the section. */
	public final void setPaperSize(int size) {
		put(-31, size);
	}

	/** How the section starts (new page, continuous, column ...). */
	public final void setSectionType(int type) {
		put(-363, type);
	}

	/** Text direction of the section. */
	public final void setTextDirection(int direction) {
		put(-362, direction);
	}

	/** View the document opens in. */
	public final void setViewType(int type) {
		put(-387, type);
	}

	/*
	 * The builder's plain form, as the binary readers use it: set a key, read the collected
	 * entries, start again. Keys are those the style manager reads (STAttrStyleManager).
	 */

	/** Style attributes collected so far, by style index (filled by the style-sheet reader). */
	public java.util.Hashtable<Integer, short[]> styleAttrMap = new java.util.Hashtable<Integer, short[]>();

	/** Style the collected style is based on (-307, read by getBasedStyle). */
	public final void setBasedOn(int styleIndex) {
		put(-307, styleIndex);
	}

	/** Outline level of the paragraph, 1-9 with 0 for body text (-328, read by getParaLevel; the DOC writer turns it into sprmPOutLvl). */
	public final void setOutlineLevel(int level) {
		put(-328, level);
	}

	/** Default tab stop of the document in points, kept in hundredths (-406, read by getDocTab). */
	public final void setDefaultTabStop(float points) {
		// Hundredths, as setFloat406 stores them: 21 gives 2100 from either setter.
		put(-406, (int) (points * 100));
	}

	/** Every how many grid lines a horizontal line is drawn (-398, read by getGridHorizontalSpan). */
	public final void setGridHorizontalEvery(int every) {
		put(-398, every);
	}

	/** Every how many grid lines a vertical line is drawn (-397, read by getGridVerticalSpan). */
	public final void setGridVerticalEvery(int every) {
		put(-397, every);
	}

	/** Paragraph alignment: 0 left, 1 centre, 2 right, 3 both, 4 distributed (-329, read by getParaAlignType). */
	public final void setAlignment(int alignment) {
		put(-329, alignment);
	}

	/** Vertical alignment of characters within the line (-317, read by getChineseAlignType). */
	public final void setTextAlignment(int alignment) {
		put(-317, alignment);
	}

	/** Capitals kind of the run (-295, read by getCapsType). */
	public final void setCaps(int caps) {
		put(-295, caps);
	}

	/** Strike-through kind of the run (-298, read by getStrikeType). */
	public final void setStrike(int strike) {
		put(-298, strike);
	}

	/** Underline kind of the run (-301, read by getUnderlineType). */
	public final void setUnderline(int underline) {
		put(-301, underline);
	}

	/** Emphasis mark kind of the run (-279, read by hasEmphasisMark). */
	public final void setEmphasisMark(int mark) {
		put(-279, mark);
	}

	/** Top page margin of the section in points, kept in hundredths (-47, read by getAboveMargin). */
	public final void setTopMargin(float points) {
		// Hundredths on the same key as setFloat47. setBottomMargin uses -46 in the same way.
		put(-47, (int) (points * 100));
	}

	/** Bottom page margin of the section in points, kept in hundredths (-46, read by getBelowMargin). */
	public final void setBottomMargin(float points) {
		put(-46, (int) (points * 100));
	}

	/** First line number of the section (-350, read by getStartLineNumber). */
	public final void setLineNumberStart(int start) {
		put(-350, start);
	}

	/** Distance of line numbers from the text, kept in tenths (-349, read by getLineNumberBetweenText). */
	public final void setLineNumberDistance(float distance) {
		put(-349, (int) (distance * 10));
	}

	// choice: tracked-changes protection is mode 1 of the document protection mode -388 (STAttrStyleManager.getDocProtectMode; the docx readers' documentProtection passages give trackedChanges mode 1)
	public final void setProtectTrackedChanges(boolean value) {
		// False writes nothing, so any mode already stored under -388 is left as it is.
		if (value) {
			setInt388(1);
		}
	}

	// Document settings read from a docx settings part; each key is the one the document model's
	// STAttrStyleManager setter of the same meaning writes.

	// choice: key read from a neighbour: -365 (0x08 set marker, 0x02 value), as STAttrStyleManager.setSectionOddEvenPage
	public final void setEvenAndOddHeaders(boolean value) {
		// Uses getInt, so only this object's own value is merged, and an absent key counts as 0.
		// True with nothing stored gives 0x0A, and from 5 it gives 15. False from 5 gives (5 | 8)
		// & ~2 = 13.
		int av = getInt(-365);
		av = av == Integer.MIN_VALUE ? 0 : av;
		put(-365, value ? (av | 0x0A) : ((av | 0x08) & 0x7FFFFFFD));
	}

	// choice: key read from a neighbour: -359 (0x08 set marker, bit 0x01 for position 1), as STAttrStyleManager.setEndNotePositionType
	public final void setEndnotePosition(int value) {
		int posInfo = getInt(-359);
		// An absent value starts from 0 and the marker 8 is always set. Value 1 gives 9, and any
		// other value clears bit 0: from 9 it gives 8. Other bits already stored are kept.
		int start = (posInfo == Integer.MIN_VALUE ? 0 : posInfo) | 0x8;
		put(-359, value == 1 ? start | 0x01 : start & 0x7ffffffe);
	}

	// choice: -373 set means adjustLineHeightInTable, as the HTML and UOF readers write and every writer reads it
	public final void setAdjustLineHeightInTable(boolean value) {
		setFlag373(value);
	}

	// choice: key read from a neighbour: -12, the style that follows a paragraph of this style, as STAttrStyleManager.setFollowStyle (a negative index stores Integer.MIN_VALUE)
	public final void setNextStyle(int styleIndex) {
		put(-12, styleIndex < 0 ? Integer.MIN_VALUE : styleIndex);
	}

	// choice: key read from a neighbour: -476, as STAttrStyleManager.setDocHideSpace (the white space between pages is hidden)
	public final void setHidePageBoundaries(boolean value) {
		put(-476, value ? 1 : 0);
	}

	/** True when the document read may be edited; the DOC reader sets it once the document properties are read. */
	private boolean editable;
	/** Edit mode of the document read; the DOC reader sets it with editable. */
	private int editMode;
	/** True when the document read keeps the compatible layout; the DOC reader sets it after the document properties. */
	private boolean compatLayout;

	public final void setEditable(boolean value) {
		editable = value;
	}

	public final void setEditMode(int mode) {
		editMode = mode;
	}

	public final void setCompatLayout(boolean value) {
		compatLayout = value;
	}

	/** True when the document uses the alternate kinsoku line breaking rules (the DOCX compat setting useAltKinsokuLineBreakRules, compat flag byte 16 bit 8); only set, kept as read. */
	private boolean altKinsoku;

	public final void setAltKinsoku(boolean value) {
		altKinsoku = value;
	}
}
