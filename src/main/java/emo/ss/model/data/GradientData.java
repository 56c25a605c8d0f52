/*
 * Holds a rule row with three threshold objects (min, optional mid, max), two ratios, two orders
 * and one extra reference value at positions 10 to 17, after the ten shared positions of
 * ModelItem. The record constructor builds the threshold objects from stored Integers, and save
 * writes them back at the same positions. The mid threshold may be absent and is stored as null at
 * position 13. refresh and release touch the three reference values, while clone rebuilds the
 * threshold objects so the copy shares none of them.
 */
package emo.ss.model.data;

import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.ss.model.RangeMatcher;
import emo.ss1.attr.SheetRangeHelper;

public class GradientData extends ModelItem
{
	private int lowRatio;

	private int highRatio;

	private int lowOrder;

	private int highOrder;

	/**
	 * A third reference slot beside startColor and endColor; refresh shifts it and release drops
	 * it.
	 */
	private Object value;

	private com.android.a.a.g minValue;

	private com.android.a.a.g maxValue;

	/** 可为 null */
	private com.android.a.a.g midValue;

	/**
	 * Positions 10 and 17 must hold Integers. A null at position 13 leaves midValue null. After
	 * this constructor min and max are always set.
	 */
	protected GradientData(DoorsRecord rs, int handle, Object[] attr)
	{
		super(rs, handle, attr);
		minValue = new com.android.a.a.g ((Integer)attr[10]);
		lowRatio = (Integer) attr[11];
		highRatio = (Integer) attr[12];
		midValue = attr[13] == null ? null : new com.android.a.a.g((Integer) attr[13]);
		lowOrder = (Integer) attr[14];
		highOrder = (Integer) attr[15];
		value = prepareValue(context, rs, attr[16]);
		maxValue = new com.android.a.a.g((Integer) attr[17]);
	}

	/**
	 * New instances get mode 0 and leave min, mid and max null.
	 */
	protected GradientData(Workbook callerWorkbook)
	{
		super(callerWorkbook);
		mode = 0;
	}

	/**
	 * Uses the same update-or-append scheme as ModelItem.save, carried through position 17. An
	 * absent mid threshold is written as null, which is the value the constructor accepts at
	 * position 13.
	 */
	@Override
	public int save(DoorsRecord rs)
	{
		if (handle > 0)
		{
			rs.setAttribute(handle, 1, kind);
			rs.setAttribute(handle, 2, subKind);
			rs.setAttribute(handle, 3, startColor);
			rs.setAttribute(handle, 4, endColor);
			rs.setAttribute(handle, 5, index);
			rs.setAttribute(handle, 6, sortOrder);
			rs.setAttribute(handle, 7, visible);
			rs.setAttribute(handle, 8, mode);
			rs.setAttribute(handle, 9, label);
			rs.setAttribute(handle, 10, minValue.d());
			rs.setAttribute(handle, 11, lowRatio);
			rs.setAttribute(handle, 12, highRatio);
			rs.setAttribute(handle, 13, midValue == null ? null : (Integer) midValue.d());
			rs.setAttribute(handle, 14, lowOrder);
			rs.setAttribute(handle, 15, highOrder);
			rs.setAttribute(handle, 16, value);
			rs.setAttribute(handle, 17, maxValue.d());
		}
		else
		{
			int handle2 = rs.addRecord(new Object[] { 0, kind, subKind, startColor, endColor, index, sortOrder, visible,
				mode, label, minValue.d(), lowRatio, highRatio, midValue == null ? null : midValue.d(), lowOrder, highOrder, value, maxValue.d() });
			this.handle = handle2;
			rs.setAttribute(handle, 0, handle);
		}
		return handle;
	}

	public Object getValue()
	{
		return value;
	}

	/**
	 * Only the three reference slots are shifted; the threshold objects are left as they are.
	 */
	@Override
	public void refresh(Workbook from, Workbook to, int rowDiff, int colDiff)
	{
		SheetRangeHelper.updateObjectRefs(startColor, from, to, rowDiff, colDiff);
		SheetRangeHelper.updateObjectRefs(value, from, to, rowDiff, colDiff);
		SheetRangeHelper.updateObjectRefs(endColor, from, to, rowDiff, colDiff);
	}

	public void setValue(Object value2)
	{
		this.value = value2;
	}

	/**
	 * The check runs in three stages, each only if the one before it matched: int fields and
	 * visible, then the thresholds by equals, then the reference values through RangeMatcher with
	 * the offsets.
	 */
	@Override
	public boolean matches(Object obj, int toRow, int fromRow, int toCol, int fromCol, boolean samePicture)
	{
		if (!(obj instanceof GradientData))
		{
			return false;
		}
		GradientData model = (GradientData) obj;
		if (mode != model.mode)
		{
			return false;
		}
		boolean match = kind == model.kind;
		match = match && subKind == model.subKind;
		match = match && lowRatio == model.lowRatio;
		match = match && highRatio == model.highRatio;
		match = match && lowOrder == model.lowOrder;
		match = match && highOrder == model.highOrder;
		match = match && visible == model.visible;
		if (match)
		{
			match = minValue.equals(model.minValue) && maxValue.equals(model.maxValue);
			// Example: a null mid here against a set mid in the other model gives false, and two
			// null mids give true.
			match = match && ((midValue != null && midValue.equals(model.midValue)) || (midValue == null && model.midValue == null));
		}
		if (match)
		{
			match = RangeMatcher.valueEquals(context, model.startColor, toCol, fromCol, startColor, toRow, fromRow, samePicture);
			match = match && RangeMatcher.valueEquals(context, model.value, toCol, fromCol, value, toRow, fromRow, samePicture);
			match = match && RangeMatcher.valueEquals(context, model.endColor, toCol, fromCol, endColor, toRow, fromRow, samePicture);
		}
		return match;
	}

	public com.android.a.a.g getMinValue()
	{
		return minValue;
	}

	/**
	 * The threshold objects are kept; only the workbook and the reference values are dropped
	 * before the row is cleared.
	 */
	@Override
	public void release(DoorsRecord rs)
	{
		context = null;
		startColor = null;
		endColor = null;
		value = null;
		if (handle > 0)
		{
			rs.clearRow(handle);
		}
	}

	public com.android.a.a.g getMidValue()
	{
		return midValue;
	}

	/**
	 * min, max and mid are rebuilt through new objects from their d() results, and a null stays
	 * null. handle 0 makes the next save append a row.
	 */
	@Override
	public Object clone()
	{
		GradientData model = new GradientData(context);
		model.kind = kind;
		model.subKind = subKind;
		model.index = index;
		model.visible = visible;
		model.sortOrder = sortOrder;
		model.mode = mode;
		if (startColor != null)
		{
			model.startColor = startColor instanceof ValueWrapper ? ((DoorsObject) startColor).clone() : startColor;
		}
		if (endColor != null)
		{
			model.endColor = endColor instanceof ValueWrapper ? ((DoorsObject) endColor).clone() : endColor;
		}
		model.handle = 0;
		model.lowRatio = lowRatio;
		model.highRatio = highRatio;
		model.lowOrder = lowOrder;
		model.highOrder = highOrder;
		if (value != null)
		{
			model.value = value instanceof ValueWrapper ? ((DoorsObject) value).clone() : value;
		}
		model.minValue = minValue == null ? null : new com.android.a.a.g(minValue.d());
		model.maxValue = maxValue == null ? null : new com.android.a.a.g(maxValue.d());
		model.midValue = midValue == null ? null : new com.android.a.a.g(midValue.d());
		return model;
	}

	public com.android.a.a.g getMaxValue()
	{
		return maxValue;
	}

	public int getLowRatio()
	{
		return lowRatio;
	}

	public int getLowOrder()
	{
		return lowOrder;
	}

	public int getHighOrder()
	{
		return highOrder;
	}

	@Override
	public String toString()
	{
		// Returns one fixed label for every instance.
		return "\u6e10\u53d8\u989c\u8272\u523b\u5ea6";
	}
}
