/*
 * Holds one data-bar conditional-format rule on top of ModelItem and moves it to and from a
 * DoorsRecord row of 25 slots: slot 0 holds the row's own handle, slots 1 to 9 hold base fields,
 * and slots 10 to 24 hold this class's fields. A rule is built either from a stored row or empty
 * from a Workbook. save writes it, passing a full array on the first call and overwriting slot by
 * slot after that, and release drops the row again. matches compares two rules field by field and
 * then their minimum and maximum values, refresh updates references held in those two values, and
 * clone yields a copy with no row.
 */
package emo.ss.model.data;

import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.ss.model.RangeMatcher;
import emo.ss1.attr.SheetRangeHelper;

public class ConditionItem extends ModelItem {
	private int mode2;
	private int sub;
	/**
	 * Only rules built from a Workbook keep this default of 1; the record constructor overwrites
	 * it from slot 12.
	 */
	private int level = 1;
	private int scale;
	private com.android.a.a.g pattern;
	private int seq;
	private com.android.a.a.g foreground;
	private int depth;
	private com.android.a.a.g border;
	private com.android.a.a.g shadow;
	private int tier;
	private com.android.a.a.g outline;
	private boolean bold;
	private boolean italic;
	private int weight;
	
	/**
	 * Reads slots 10 to 24 of the row. The five colour slots (14, 16, 18, 19, 21) may be null, and
	 * then the field stays null. Every other slot is unboxed directly, so it must be non-null or a
	 * NullPointerException follows.
	 */
	protected ConditionItem(DoorsRecord doorsRecord, int rcd, Object[] value) {
		super(doorsRecord, rcd, value);
		this.mode2 = (Integer) value[10];
		this.sub = (Integer) value[11];
		this.level = (Integer) value[12];
		this.scale = (Integer) value[13];
		if (value[14] != null)
			this.pattern = new com.android.a.a.g((Integer) value[14]);
		this.seq = (Integer) value[15];
		if (value[16] != null)
			this.foreground = new com.android.a.a.g((Integer) value[16]);
		this.depth = (Integer) value[17];
		if (value[18] != null)
			this.border = new com.android.a.a.g((Integer) value[18]);
		if (value[19] != null)
			this.shadow = new com.android.a.a.g((Integer) value[19]);
		this.tier = (Integer) value[20];
		if (value[21] != null)
			this.outline = new com.android.a.a.g((Integer) value[21]);
		this.bold = (Boolean) value[22];
		this.italic = (Boolean) value[23];
		this.weight = (Integer) value[24];
	}
	
	protected ConditionItem(Workbook context) {
		super(context);
		// A new rule gets base mode 2. matches rejects any item whose mode differs, and clone
		// overwrites this value with the source's mode.
		this.mode = 2;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public int save(DoorsRecord doorsRecord) {
		// A handle of 0 or less means this rule has no row yet, so a whole array is built;
		// otherwise each slot of the existing row is overwritten.
		if (handle <= 0) {
			Object[] value = new Object[25];
			value[0] = 0;
			value[1] = kind;
			value[2] = subKind;
			value[3] = startColor;
			value[4] = endColor;
			value[5] = index;
			value[6] = sortOrder;
			value[7] = visible;
			value[8] = mode;
			value[9] = label;
			value[10] = mode2;
			value[11] = sub;
			value[12] = level;
			value[13] = scale;
			// A null colour is stored as a null slot, which the record constructor turns back into
			// a null field.
			value[14] = pattern == null? null : pattern.d();
			value[15] = seq;
			value[16] = foreground == null? null : foreground.d();
			value[17] = depth;
			value[18] = border == null? null : border.d();
			value[19] = shadow == null? null : shadow.d();
			value[20] = tier;
			value[21] = outline == null? null : outline.d();
			value[22] = bold;
			value[23] = italic;
			value[24] = weight;
			
			// Slot 0 was built as 0 because the handle is known only once this call returns; the
			// next line writes the handle into slot 0 so the row carries it.
			this.handle = doorsRecord.a(value);
			doorsRecord.setValue(this.handle, 0, this.handle);
		} else {
			// The update branch rewrites slots 1 to 24 and leaves slot 0, which already holds this
			// handle.
			doorsRecord.setValue(this.handle, 1, kind);
			doorsRecord.setValue(this.handle, 2, subKind);
			doorsRecord.setValue(this.handle, 3, startColor);
			doorsRecord.setValue(this.handle, 4, endColor);
			doorsRecord.setValue(this.handle, 5, index);
			doorsRecord.setValue(this.handle, 6, sortOrder);
			doorsRecord.setValue(this.handle, 7, visible);
			doorsRecord.setValue(this.handle, 8, mode);
			doorsRecord.setValue(this.handle, 9, label);
			doorsRecord.setValue(this.handle, 10, mode2);
			doorsRecord.setValue(this.handle, 11, sub);
			doorsRecord.setValue(this.handle, 12, level);
			doorsRecord.setValue(this.handle, 13, scale);
			doorsRecord.setValue(this.handle, 14, pattern == null? null : pattern.d());
			doorsRecord.setValue(this.handle, 15, seq);
			doorsRecord.setValue(this.handle, 16, foreground == null? null : foreground.d());
			doorsRecord.setValue(this.handle, 17, depth);
			doorsRecord.setValue(this.handle, 18, border == null? null : border.d());
			doorsRecord.setValue(this.handle, 19, shadow == null? null : shadow.d());
			doorsRecord.setValue(this.handle, 20, tier);
			doorsRecord.setValue(this.handle, 21, outline == null? null : outline.d());
			doorsRecord.setValue(this.handle, 22, bold);
			doorsRecord.setValue(this.handle, 23, italic);
			doorsRecord.setValue(this.handle, 24, weight);
		}
		return this.handle;
	}
	
	@Override
	public void refresh(Workbook originSheet, Workbook target, int direction, int index) {
		// Only the minimum and maximum values take part; colours and flags carry no references.
		SheetRangeHelper.updateObjectRefs(startColor, originSheet, target, direction, index);
		SheetRangeHelper.updateObjectRefs(endColor, originSheet, target, direction, index);
	}
	
	@Override
	public boolean matches(Object obj, int row, int col, int limit, int direction, boolean force) {
		// The instanceof test also turns a null argument into false.
		if (!(obj instanceof ConditionItem))
			return false;
		ConditionItem cf = (ConditionItem) obj;
		if (this.mode != cf.mode)
			return false;
		
		// label, index and sortOrder are not compared, so two rules that differ only in these
		// still match.
		boolean mainAttributes = this.kind == cf.kind && this.subKind == cf.subKind && this.mode2 == cf.mode2 && this.sub == cf.sub && this.visible == cf.visible && this.scale == cf.scale && this.seq == cf.seq 
				&& this.depth == cf.depth && this.weight == cf.weight && this.tier == cf.tier && this.level == cf.level && this.bold == cf.bold && this.italic == cf.italic;
		
		// Each colour pair matches when both sides are null or when this side is non-null and
		// equal to the other. For example, a null pattern here against a set pattern there gives
		// false.
		boolean colorAttributes = mainAttributes && ((this.pattern != null && this.pattern.equals(cf.pattern)) || (this.pattern == null && cf.pattern == null))
									&& ((this.foreground != null && this.foreground.equals(cf.foreground)) || (this.foreground == null && cf.foreground == null))
									&& ((this.border != null && this.border.equals(cf.border)) || (this.border == null && cf.border == null))
									&& ((this.shadow != null && this.shadow.equals(cf.shadow)) || (this.shadow == null && cf.shadow == null))
									&& ((this.outline != null && this.outline.equals(cf.outline)) || (this.outline == null && cf.outline == null));
		
		// Each flag includes the one before, so valueEquals runs only when all earlier fields
		// agree, and the minimum value is checked before the maximum.
		boolean leftValueSame = colorAttributes && RangeMatcher.valueEquals(context, cf.startColor, limit, direction, startColor, row, col, force);
		boolean rightValueSame = leftValueSame && RangeMatcher.valueEquals(context, cf.endColor, limit, direction, endColor, row, col, force);
		
		// rightValueSame is true only when the two earlier flags are true, so this test reduces to
		// rightValueSame.
		if (colorAttributes && leftValueSame && rightValueSame)
			return true;
		return false;		
	}

	public int getScale() {
		return scale;
	}

	@Override
	public void release(DoorsRecord doorsRecord) {
		// References are cleared first. The row is removed only when one exists (handle > 0), and
		// handle keeps its value afterwards.
		context = null;
		startColor = null;
		endColor = null;
		pattern = null;
		foreground = null;
		border = null;
		shadow = null;
		outline = null;
		if (handle > 0)
			doorsRecord.removeData(handle);
	}

	public com.android.a.a.g getPattern() {
		return pattern;
	}

	/**
	 * Deep copy with handle 0 so it saves as a new record; ValueWrapper values and colours are
	 * copied, other values are shared. Base field label is not copied.
	 */
	@Override
	public Object clone() {
		ConditionItem obj = new ConditionItem(context);
		obj.kind = this.kind;
		obj.subKind = this.subKind;
		obj.index = this.index;
		obj.visible = this.visible;
		obj.sortOrder = this.sortOrder;
		// Replaces the mode 2 set by the Workbook constructor with the source's mode.
		obj.mode = this.mode;

		// A ValueWrapper is cast to DoorsObject for its clone, so a ValueWrapper value that is not
		// a DoorsObject would throw ClassCastException.
		if (startColor != null)
			obj.startColor = startColor instanceof ValueWrapper? (Object)((DoorsObject) startColor).clone() : startColor;
		if (endColor != null)
			obj.endColor = endColor instanceof ValueWrapper? (Object)((DoorsObject) endColor).clone() : endColor;
		obj.handle = 0;
		
		obj.mode2 = this.mode2;
		obj.sub = this.sub;
		obj.level = this.level;
		obj.scale = this.scale;
		obj.pattern = this.pattern == null? null : new com.android.a.a.g(this.pattern.d());
		obj.seq = this.seq;
		obj.foreground = this.foreground == null? null : new com.android.a.a.g(this.foreground.d());
		obj.depth = this.depth;
		obj.border = this.border == null? null : new com.android.a.a.g(this.border.d());
		obj.shadow = this.shadow == null? null : new com.android.a.a.g(this.shadow.d());
		obj.tier = this.tier;
		obj.outline = this.outline == null? null : new com.android.a.a.g(this.outline.d());
		obj.bold = this.bold;
		obj.italic = this.italic;
		obj.weight = this.weight;
		return obj;
	}

	public int getSeq() {
		return seq;
	}

	public com.android.a.a.g getForeground() {
		return foreground;
	}

	public int getDepth() {
		return depth;
	}

	public int getMode2() {
		return mode2;
	}

	public int getSub() {
		return sub;
	}

	public com.android.a.a.g getBorder() {
		return border;
	}

	public com.android.a.a.g getShadow() {
		return shadow;
	}

	public int getTier() {
		return tier;
	}

	public com.android.a.a.g getOutline() {
		return outline;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}
	
	@Override
	public String toString() { return "数据条"; }

	// ---- the data bar as the conditional format renderer reads it ----
	// Slots: the base kind and sub-kind give the minimum's type, slots 10 and 11 the maximum's,
	// slots 3 and 4 the minimum and maximum values; 12 shows the value, 14/16/18/19/21 are the
	// fill, border, negative fill, negative border and axis colours, 13 the fill type, 15 the
	// border type, 17 the direction, 20 the axis position, 23/22 whether negative bars share the
	// fill and border (13, 15, 17 and 23 as the XLSX writer's x14:dataBar reads the record).

	public int getMinType() {
		return kind;
	}

	public int getMinSubType() {
		return subKind;
	}

	/**
	 * Returns the object held in startColor, the value that matches compares through RangeMatcher
	 * and refresh updates.
	 */
	public Object getMinValue() {
		return startColor;
	}

	public int getMaxType() {
		return mode2;
	}

	public int getMaxSubType() {
		return sub;
	}

	/**
	 * Returns the object held in endColor, the maximum's counterpart to getMinValue.
	 */
	public Object getMaxValue() {
		return endColor;
	}

	/** 1 shows the cell value beside the bar, 0 the bar alone. */
	public int getShowValue() {
		return level;
	}

	public com.android.a.a.g getFillColor() {
		return pattern;
	}

	/** 0 solid, 1 gradient. */
	public int getFillType() {
		return scale;
	}

	public com.android.a.a.g getBorderColor() {
		return foreground;
	}

	/** 0 no border, 1 solid. */
	public int getBorderType() {
		return seq;
	}

	public com.android.a.a.g getNegativeFillColor() {
		return border;
	}

	public com.android.a.a.g getNegativeBorderColor() {
		return shadow;
	}

	public boolean isNegativeFillSame() {
		return italic;
	}

	public boolean isNegativeBorderSame() {
		return bold;
	}

	public int getAxisPosition() {
		return tier;
	}

	public com.android.a.a.g getAxisColor() {
		return outline;
	}

	/** 0 by context, 1 left to right, 2 right to left. */
	public int getDirection() {
		return depth;
	}
}
