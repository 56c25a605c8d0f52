/*
 * Base model for one rule row. Positions 0 to 9 hold the row's own handle, kind, subKind, two
 * reference values, index, sortOrder, visible, mode and label. Loading a row runs each reference
 * value through prepareValue, and save writes the positions back, appending a row when none exists
 * yet. Subclasses extend the same row layout from position 10 onward. refresh, which
 * onRangeChanged also calls, shifts the references between workbooks. clone returns an unsaved
 * copy, and release drops references and clears the row. equals looks only at mode and sortOrder,
 * while matches compares content.
 */
package emo.ss.model.data;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.doors.AttributeTable;
import app.doors.Copyable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.RangeListener;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.model.RangeMatcher;
import emo.ss1.attr.SheetRangeHelper;

public class ModelItem implements Copyable, RangeListener
{
	/**
	 * Row handle in the DoorsRecord; 0 or less means the model has not been saved, which save and
	 * release both test.
	 */
	protected int handle;

	protected Workbook context;

	protected int kind;

	protected int subKind;

	protected Object startColor;

	protected Object endColor;

	/**
	 * -1 until it is loaded or set; spliceIndex replaces it with a merged index.
	 */
	protected int index = -1;

	protected int sortOrder = -1;

	protected boolean visible;

	protected int mode;

	protected String label;

	protected ModelItem(DoorsRecord rs, int handle, Object[] attr)
	{
		this.handle = handle;
		this.context = rs.getDocument().getWorkBook();
		kind = (Integer) attr[1];
		subKind = (Integer) attr[2];
		startColor = prepareValue(context, rs, attr[3]);
		endColor = prepareValue(context, rs, attr[4]);
		index = (Integer) attr[5];
		// The layout is chosen for each row from that row's own version.
		int version = rs.getVersion(handle);
		// Example: a pre-9 row with kind 0 gets mode 4 and any other kind gets 8, while sortOrder
		// stays -1, visible false and label null.
		if (version >= 9)
		{
			sortOrder = (Integer) attr[6];
			visible = (Boolean)attr[7];
			mode = (Integer) attr[8];
			// A stored null label is read back as an empty string.
			label = attr[9] == null ? "" : (String)attr[9];
		}
		else
		{
			// 旧版本记录没有第 6 到 9 项，按类型给出默认模式
			mode = kind != 0 ? 8 : 4;
		}
	}

	/**
	 * Only context is set, so handle is 0 and index and sortOrder are -1.
	 */
	protected ModelItem(Workbook callerWorkbook)
	{
		context = callerWorkbook;
	}

	/**
	 * The returned handle is what ModelList.saveAll puts at this model's array position.
	 */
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
		}
		else
		{
			// 新建记录，并在第 0 项写入自身句柄
			int handle2 = rs.addRecord(new Object[] { 0, kind, subKind, startColor, endColor, index, sortOrder, visible, mode, label });
			handle = handle2;
			rs.setAttribute(handle, 0, handle);
		}
		return handle;
	}

	/**
	 * Only workbooks where isMS() is true convert anything. There a String is prefixed with "=",
	 * evaluated on the record's sheet at row 0, column 0, and replaced only if the result is a
	 * ValueWrapper. Any other input is returned unchanged.
	 */
	protected Object prepareValue(Workbook context, DoorsRecord rs, Object value)
	{
		if (!context.isMS())
		{
			return value;
		}

		if (value instanceof String)
		{
			Object result = FormulaEvaluator.evaluateCellDefault("=".concat((String) value), (SheetView)rs.getSheet(), 0, 0);
			if (result instanceof ValueWrapper)
			{
				return result;
			}
		}
		return value;
	}

	public int getKind()
	{
		return kind;
	}

	public int getSubKind()
	{
		return subKind;
	}

	public Object getStartColor()
	{
		return startColor;
	}

	public Object getEndColor()
	{
		return endColor;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public int getMode()
	{
		return mode;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * The order of checks is mode, then both reference values with the row and column offsets,
	 * then kind, subKind, visible and label, and last index. Each step runs only while the
	 * previous ones matched.
	 */
	public boolean matches(Object obj, int toRow, int fromRow, int toCol, int fromCol, boolean samePicture)
	{
		if (!(obj instanceof ModelItem))
		{
			return false;
		}
		ModelItem model = (ModelItem) obj;
		if (mode != model.mode)
		{
			return false;
		}
		boolean match = RangeMatcher.valueEquals(context, model.startColor, toCol, fromCol, startColor, toRow, fromRow, samePicture);
		match = match && RangeMatcher.valueEquals(context, model.endColor, toCol, fromCol, endColor, toRow, fromRow, samePicture);
		if (match)
		{
			match = kind == model.kind;
			match = match && subKind == model.subKind;
			match = match && visible == model.visible;
			match = match && label == model.label;
		}
		if (match)
		{
			match = index == model.index;
		}
		return match;
	}

	/**
	 * mergeAtWithDefault gives a new index for the current one, mergeAttribute is called with that
	 * new index, and only then is the field updated, so a later save writes the merged position.
	 */
	public void spliceIndex(AttributeTable attrTo, AttributeTable attrFrom)
	{
		int idx = AttributeTable.mergeAtWithDefault(attrTo, attrFrom, 268435484, index, 0);
		AttributeTable.mergeAttribute(268435484, -1, 0, attrTo, 268435484, idx, 0, attrFrom);
		index = idx;
	}

	@Override
	public void refresh(Workbook from, Workbook to, int rowDiff, int colDiff)
	{
		SheetRangeHelper.updateObjectRefs(startColor, from, to, rowDiff, colDiff);
		SheetRangeHelper.updateObjectRefs(endColor, from, to, rowDiff, colDiff);
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	/**
	 * Drops the workbook and both references, and clears the row only if the model was saved.
	 */
	public void release(DoorsRecord rs)
	{
		context = null;
		startColor = null;
		endColor = null;
		if (handle > 0)
		{
			rs.getSheet().clearRow(handle);
		}
	}

	public void setStartColor(Object rng)
	{
		startColor = rng;
	}

	public void setEndColor(Object rng)
	{
		endColor = rng;
	}

	/**
	 * Copies every base field except handle, which is 0 so that the copy saves as a new row.
	 * Non-null ValueWrapper values are cloned and others are shared.
	 */
	@Override
	public Object clone()
	{
		ModelItem model = new ModelItem(context);
		model.kind = kind;
		model.subKind = subKind;
		model.index = index;
		model.visible = visible;
		model.sortOrder = sortOrder;
		model.mode = mode;
		model.label = label;
		if (startColor != null)
		{
			model.startColor = startColor instanceof ValueWrapper ? ((DoorsObject) startColor).clone() : startColor;
		}
		if (endColor != null)
		{
			model.endColor = endColor instanceof ValueWrapper ? ((DoorsObject) endColor).clone() : endColor;
		}
		model.handle = 0;
		return model;
	}

	/**
	 * Two items are equal whenever mode and sortOrder agree, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ModelItem))
		{
			return false;
		}
		ModelItem model = (ModelItem) obj;
		if (mode != model.mode)
		{
			return false;
		}
		return model.sortOrder == sortOrder;
	}

	/** A range change between two books is handled by refresh. */
	@Override
	public void onRangeChanged(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
		refresh(source, dest, rangeIndex, deltaRange);
	}

	// ---- the names the renderer, range handlers and formula copier use ----

	/** The rule's type: 2 a data bar, 3 an icon set, as the renderer tests. */
	public int getRuleType()
	{
		return mode;
	}
}
