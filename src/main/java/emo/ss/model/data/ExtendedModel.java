/*
 * Holds one rule row made of the ten shared positions that ModelItem reads and writes (0 to 9)
 * plus seventeen more (10 to 26): widths, a weight, a flag, sizes, counts, five extra ints and two
 * extra reference values. The record constructor unpacks the attribute array by position and save
 * writes each field back at the same position, so any change to one order must be made in the
 * other. The slot methods map a small slot number onto fields for callers that walk the rule item
 * by item. clone gives a copy with handle 0, so that copy is appended as a new row on its first
 * save.
 */
package emo.ss.model.data;

import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.ss.model.RangeMatcher;
import emo.ss1.attr.SheetRangeHelper;

public class ExtendedModel extends ModelItem
{
	/**
	 * Starts at 1 so that a model built from a Workbook, which never reads position 12, still has
	 * a weight of 1.
	 */
	private int weight = 1;

	private int widthA;

	private int widthB;

	private int sizeA;

	private int sizeB;

	private int sizeC;

	private int sizeD;

	private int countA;

	private int countB;

	private int intA;

	private int intB;

	private int intC;

	private int intD;

	private int intE;

	private Object valueA;

	private Object valueB;

	private int flagB;

	/**
	 * Runs after super has set context and read positions 0 to 9; prepareValue needs that context.
	 * Every int position here must hold an Integer, because a null would fail when it is unboxed
	 * into the int field.
	 */
	protected ExtendedModel(DoorsRecord rs, int handle, Object[] attr)
	{
		super(rs, handle, attr);
		widthA = (Integer) attr[10];
		widthB = (Integer) attr[11];
		// Position 12 is weight even though weight is declared first; save writes it back at 12 as
		// well.
		weight = (Integer) attr[12];
		flagB = (Integer) attr[13];
		sizeA = (Integer) attr[14];
		sizeB = (Integer) attr[15];
		sizeC = (Integer) attr[16];
		sizeD = (Integer) attr[17];
		countA = (Integer) attr[18];
		countB = (Integer) attr[19];
		// In a workbook where isMS() is true, a String stored here becomes a ValueWrapper when its
		// formula evaluates to one.
		valueA = prepareValue(context, rs, attr[20]);
		intA = (Integer) attr[21];
		intB = (Integer) attr[22];
		intC = (Integer) attr[23];
		valueB = prepareValue(context, rs, attr[24]);
		intD = (Integer) attr[25];
		intE = (Integer) attr[26];
	}

	/**
	 * Every extra int stays 0 except weight, which stays 1, and the rule mode is fixed at 3.
	 */
	protected ExtendedModel(Workbook callerWorkbook)
	{
		super(callerWorkbook);
		mode = 3;
	}

	public int getWeight()
	{
		return weight;
	}

	/**
	 * Rewrites positions 1 to 9 itself rather than calling super, so all 27 positions are set in
	 * one pass. A positive handle updates the row in place. Otherwise the row is appended and its
	 * new handle is written into position 0, replacing the 0 placeholder in the array.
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
			rs.setAttribute(handle, 10, widthA);
			rs.setAttribute(handle, 11, widthB);
			rs.setAttribute(handle, 12, weight);
			rs.setAttribute(handle, 13, flagB);
			rs.setAttribute(handle, 14, sizeA);
			rs.setAttribute(handle, 15, sizeB);
			rs.setAttribute(handle, 16, sizeC);
			rs.setAttribute(handle, 17, sizeD);
			rs.setAttribute(handle, 18, countA);
			rs.setAttribute(handle, 19, countB);
			rs.setAttribute(handle, 20, valueA);
			rs.setAttribute(handle, 21, intA);
			rs.setAttribute(handle, 22, intB);
			rs.setAttribute(handle, 23, intC);
			rs.setAttribute(handle, 24, valueB);
			rs.setAttribute(handle, 25, intD);
			rs.setAttribute(handle, 26, intE);
		}
		else
		{
			int handle2 = rs.addRecord(new Object[] { 0, kind, subKind, startColor, endColor, index, sortOrder, visible,
				mode, label, widthA, widthB, weight, flagB, sizeA, sizeB, sizeC, sizeD, countA, countB, valueA, intA, intB, intC, valueB, intD, intE });
			handle = handle2;
			rs.setAttribute(handle, 0, handle);
		}
		return handle;
	}

	/**
	 * Slots 0 to 3 select startColor, endColor, valueA and valueB, the same order getSlotValue
	 * reads. Any other number is ignored. The parameter hides the subKind field, which is not
	 * changed.
	 */
	public void setSlot(int subKind, Object value)
	{
		switch (subKind)
		{
			case 0:
				startColor = value;
				break;
			case 1:
				endColor = value;
				break;
			case 2:
				valueA = value;
				break;
			case 3:
				valueB = value;
				break;
			default:
		}
	}

	/**
	 * Shifts all four reference slots, not just the two that the superclass handles.
	 */
	@Override
	public void refresh(Workbook from, Workbook to, int rowDiff, int colDiff)
	{
		SheetRangeHelper.updateObjectRefs(startColor, from, to, rowDiff, colDiff);
		SheetRangeHelper.updateObjectRefs(endColor, from, to, rowDiff, colDiff);
		SheetRangeHelper.updateObjectRefs(valueA, from, to, rowDiff, colDiff);
		SheetRangeHelper.updateObjectRefs(valueB, from, to, rowDiff, colDiff);
	}

	/**
	 * mode is compared first so that different rule types fail at once. After that every int field
	 * must agree before the four values are compared through RangeMatcher with the row and column
	 * offsets. label, index and sortOrder are not compared here.
	 */
	@Override
	public boolean matches(Object obj, int toRow, int fromRow, int toCol, int fromCol, boolean samePicture)
	{
		if (!(obj instanceof ExtendedModel))
		{
			return false;
		}
		ExtendedModel model = (ExtendedModel) obj;
		if (mode != model.mode)
		{
			return false;
		}
		boolean match = kind == model.kind;
		match = match && subKind == model.subKind;
		match = match && visible == model.visible;
		match = match && sizeA == model.sizeA;
		match = match && sizeB == model.sizeB;
		match = match && sizeC == model.sizeC;
		match = match && sizeD == model.sizeD;
		match = match && countA == model.countA;
		match = match && countB == model.countB;
		match = match && intA == model.intA;
		match = match && intB == model.intB;
		match = match && intC == model.intC;
		match = match && intD == model.intD;
		match = match && intE == model.intE;
		match = match && widthA == model.widthA;
		match = match && weight == model.weight;
		match = match && widthB == model.widthB;
		match = match && flagB == model.flagB;
		if (match)
		{
			match = RangeMatcher.valueEquals(context, model.startColor, toCol, fromCol, startColor, toRow, fromRow, samePicture);
			match = match && RangeMatcher.valueEquals(context, model.endColor, toCol, fromCol, endColor, toRow, fromRow, samePicture);
			match = match && RangeMatcher.valueEquals(context, model.valueA, toCol, fromCol, valueA, toRow, fromRow, samePicture);
			match = match && RangeMatcher.valueEquals(context, model.valueB, toCol, fromCol, valueB, toRow, fromRow, samePicture);
		}
		return match;
	}

	/**
	 * Drops the workbook and all four values, and clears the stored row only if this model was
	 * saved (handle above 0).
	 */
	@Override
	public void release(DoorsRecord rs)
	{
		context = null;
		startColor = null;
		endColor = null;
		valueA = null;
		valueB = null;
		if (handle > 0)
		{
			rs.clearRow(handle);
		}
	}

	/**
	 * Slots 0 to 4 read sizeA, sizeD, intA, intD and intE; any other slot gives -1.
	 */
	public int getSlotInt(int subKind)
	{
		switch (subKind)
		{
			case 0:
				return sizeA;
			case 1:
				return sizeD;
			case 2:
				return intA;
			case 3:
				return intD;
			case 4:
				return intE;
			default:
		}
		return -1;
	}

	/**
	 * The copy's handle is 0, so saving it appends a row instead of overwriting this one. Non-null
	 * ValueWrapper values are cloned and other values are shared.
	 */
	@Override
	public Object clone()
	{
		ExtendedModel model = new ExtendedModel(context);
		model.handle = 0;
		model.index = index;
		model.visible = visible;
		model.sortOrder = sortOrder;
		model.mode = mode;
		model.kind = kind;
		model.subKind = subKind;
		model.sizeA = sizeA;
		if (startColor != null)
		{
			model.startColor = startColor instanceof ValueWrapper ? ((DoorsObject) startColor).clone() : startColor;
		}
		model.sizeB = sizeB;
		model.sizeC = sizeC;
		model.sizeD = sizeD;
		if (endColor != null)
		{
			model.endColor = endColor instanceof ValueWrapper ? ((DoorsObject) endColor).clone() : endColor;
		}
		model.countA = countA;
		model.countB = countB;
		model.intA = intA;
		if (valueA != null)
		{
			model.valueA = valueA instanceof ValueWrapper ? ((DoorsObject) valueA).clone() : valueA;
		}
		model.intB = intB;
		model.intC = intC;
		model.intD = intD;
		if (valueB != null)
		{
			model.valueB = valueB instanceof ValueWrapper ? ((DoorsObject) valueB).clone() : valueB;
		}
		model.intE = intE;
		model.widthA = widthA;
		model.widthB = widthB;
		model.weight = weight;
		model.flagB = flagB;
		return model;
	}

	/**
	 * Slot 0 gives the inherited kind, and slots 1 to 3 give sizeB, countA and intB. Slot 4 also
	 * gives intB. Unknown slots give -1.
	 */
	public int getSlotCount(int subKind)
	{
		switch (subKind)
		{
			case 0:
				return kind;
			case 1:
				return sizeB;
			case 2:
				return countA;
			case 3:
				return intB;
			case 4:
				return intB;
			default:
		}
		return -1;
	}

	/**
	 * Slot 0 gives the inherited subKind, and slots 1 to 3 give sizeC, countB and intC. Unknown
	 * slots give -1.
	 */
	public int getSlotSize(int subKind)
	{
		switch (subKind)
		{
			case 0:
				return this.subKind;
			case 1:
				return sizeC;
			case 2:
				return countB;
			case 3:
				return intC;
			// Example: an intC of 6 yields 4, and any other intC, such as 5, yields 6.
			case 4:
				// 第 4 项由第 3 项推出
				return intC != 6 ? 6 : 4;
			default:
		}
		return -1;
	}

	/**
	 * Slot 4 returns valueB, as slot 3 does. An unknown slot returns the boxed Integer -1, not
	 * null.
	 */
	public Object getSlotValue(int subKind)
	{
		switch (subKind)
		{
			case 0:
				return startColor;
			case 1:
				return endColor;
			case 2:
				return valueA;
			case 3:
				return valueB;
			case 4:
				return valueB;
			default:
		}
		return -1;
	}

	@Override
	public String toString()
	{
		// Returns one fixed label for every instance, whatever its fields hold.
		return "\u56fe\u6807\u96c6";
	}

	// ---- the icon set as the conditional format renderer reads it, threshold by threshold ----
}
