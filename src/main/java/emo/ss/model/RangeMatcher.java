/*
 * Holds one data-validation rule: an allow type, a data type, two bounds that are either
 * ValueWrapper formulas or plain values, the blank and drop-down flags, and the input and error
 * texts. The rule persists as one DoorsRecord row: column 0 holds its own id, and columns 1 to 13
 * hold the fields, written by saveTo and read back by the record constructor in the same order.
 * clone gives ModelRun and RangeEdits independent copies to shift. The ValidationRule getters
 * expose the fields under the validator's names, and onRangeChanged forwards to updateReferences.
 */
package emo.ss.model;

import app.doors.Copyable;
import app.doors.DoorsRecord;
import app.doors.RangeListener;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.FormulaUtil;
import emo.ss1.attr.SheetRangeHelper;

public class RangeMatcher implements Copyable, RangeListener, ValidationRule
{
	/**
	 * 存储 Matcher 的 storeId
	 */
	private int storeId;
	
	private int allowType;
	
	private int dataType;
	
	/**
	 * Either a ValueWrapper, which resolveValue, valueEquals and shiftValidation treat as a
	 * formula, or a plain value compared through toString. maximum follows the same rule.
	 */
	private Object minimum;
	
	private Object maximum;

	/** 是否忽略空值 */
	private boolean ignoreBlank = true;
	/** 显示下拉箭头 */
	private boolean dropDown = true;
	
	private boolean showMessage = true;

	/** 输入消息的标题 */
	private String title = "";

	/** 输入消息的内容 */
	private String message = "";
	
	private boolean showErrorAlert = true;

	/** 输入错误时对输入进行操作的样式 */
	private int alertStyle;
	
	/** 输入错误时对输入进行操作的标题 */
	private String alertTitle = "";

	/** 输入错误时对输入进行操作的内容 */
	private String alertMessage = "";
	
	/**
	 * Holds the Workbook used to format and compare formulas. It is transient, stays null after
	 * the no-argument constructor, and is shared rather than copied by clone.
	 */
	private transient Workbook sheet;
	
	public RangeMatcher()
	{
	}
	
	public RangeMatcher(DoorsRecord record, int recordId)
	{
		this.storeId = recordId;
		// Columns 1 to 13 are read in the order saveTo writes them. storeId remembers the row so
		// that saveTo updates it in place.
		Object[] record1 = record.getRow(recordId);
		allowType = (Integer) record1[1];
		dataType = (Integer) record1[2];
		minimum = record1[3];
		maximum = record1[4];
		ignoreBlank = (Boolean) record1[5];
		dropDown = (Boolean) record1[6];
		showMessage = (Boolean) record1[7];
		title = (String) record1[8];
		message = (String) record1[9];
		showErrorAlert = (Boolean) record1[10];
		alertStyle = (Integer) record1[11];
		alertTitle = (String) record1[12];
		alertMessage = (String) record1[13];
		sheet = record.getDocument().getWorkBook();
	}

	public RangeMatcher(Workbook workbook)
	{
		sheet = workbook;
	}
	
    private Object resolveValue(Object value)
    {
        // Formulas are turned into text through FormulaFormatter; other values pass through
        // unchanged.
        return value instanceof ValueWrapper ? FormulaFormatter.formatFormula((ValueWrapper) value, sheet
                .getSheet(), 0, 0) : value;
    }

	public static boolean valueEquals(Workbook workbook, Object obj1, int sheetIndex1, int sheetIndex2,
			Object obj2, int sheetIndex3, int sheetIndex4, boolean b)
	{
		// With b set, plain equals decides, and two nulls count as equal. Otherwise two formulas
		// are compared with their sheet indices, a formula never equals a non-formula, and other
		// values match by toString. So Integer 5 and String "5" are equal here, but not when b is
		// set.
		if (b)
		{
			return (obj1 == null && obj2 == null) || (obj1 != null && obj2 != null && obj1.equals(obj2));
		}
		if (obj1 instanceof ValueWrapper)
		{
			if (obj2 instanceof ValueWrapper)
				return FormulaUtil.formulasEqualAt(workbook.getSheet(), (ValueWrapper) obj1,
						sheetIndex1, sheetIndex2, (ValueWrapper) obj2, sheetIndex3, sheetIndex4);
			return false;
		}
		if (obj2 instanceof ValueWrapper)
			return false;
		String s1 = obj1 != null ? obj1.toString() : null;
		String s2 = obj2 != null ? obj2.toString() : null;
		return (s1 == null && s2 == null) || (s1 != null && s2 != null && s2.equals(s1));
	}
	
	private boolean stringEquals(String s1, String s2)
	{
		// Null and empty text count as the same, so null compared with "" is equal.
		return ((s1 == null || ("".equals(s1))) && (s2 == null ||("".equals(s2)))) || (s1 != null && s2 != null
				&& s1.equals(s2));
	}

	public int getAllowType()
	{
		return allowType;
	}

	public int saveTo(DoorsRecord record)
	{
		// Updates the existing row in place. Otherwise it adds a row whose column 0 first holds 0
		// and is then overwritten with the id addData assigned. The returned id is what
		// ModelRun.save stores in its column 5.
		if (storeId > 0) {
			record.setValue(storeId, 1, allowType);
			record.setValue(storeId, 2, dataType);
			record.setValue(storeId, 3, minimum);
			record.setValue(storeId, 4, maximum);
			record.setValue(storeId, 5, ignoreBlank);
			record.setValue(storeId, 6, dropDown);
			record.setValue(storeId, 7, showMessage);
			record.setValue(storeId, 8, title);
			record.setValue(storeId, 9, message);
			record.setValue(storeId, 10, showErrorAlert);
			record.setValue(storeId, 11, alertStyle);
			record.setValue(storeId, 12, alertTitle);
			record.setValue(storeId, 13, alertMessage);
		} else {
			storeId = record.addData(new Object[]{storeId, allowType, dataType, minimum, maximum, ignoreBlank,
					dropDown, showMessage, title, message, showErrorAlert, alertStyle, alertTitle,
					alertMessage});
			record.setValue(storeId, 0, storeId);
		}
		return storeId;
	}

	@Override
	public void updateReferences(Workbook workbook1, Workbook workbook2, int row, int column)
	{
		SheetRangeHelper.updateObjectRefs(minimum, workbook1, workbook2, row, column);
		SheetRangeHelper.updateObjectRefs(maximum, workbook1, workbook2, row, column);
	}

	public void setMinimum(Object obj)
	{
		minimum = obj;
	}

	public boolean isSameAs(Object o, int sheetIndex1, int sheetIndex2, int sheetIndex3, int sheetIndex4,
			boolean b)
	{
		if (!(o instanceof RangeMatcher))
			return false;
		RangeMatcher other = (RangeMatcher) o;
		// The other rule's bounds are paired with sheetIndex3 and sheetIndex4, and this rule's
		// with sheetIndex1 and sheetIndex2. The flags and texts are checked only after both bounds
		// match. storeId, the workbook and sheetIndex are not compared.
		boolean same = valueEquals(sheet, other.minimum, sheetIndex3, sheetIndex4, minimum,
				sheetIndex1, sheetIndex2, b)
				&& valueEquals(sheet, other.maximum, sheetIndex3, sheetIndex4,
						maximum, sheetIndex1, sheetIndex2, b);
		if (same)
			same = allowType == other.allowType && dataType == other.dataType && ignoreBlank == other.ignoreBlank
					&& dropDown == other.dropDown && showMessage == other.showMessage && alertStyle == other.alertStyle
					&& showErrorAlert == other.showErrorAlert;
		return same && stringEquals(other.title, title) && stringEquals(other.message, message)
				&& stringEquals(other.alertTitle, alertTitle) && stringEquals(other.alertMessage, alertMessage);
	}

	public int getDataType()
	{
		return dataType;
	}

	public void release(DoorsRecord doorsRecord)
	{
		// Texts become null too, so the getters return null after release. The row is removed only
		// if one was saved.
		minimum = null;
		maximum = null;
		title = null;
		message = null;
		alertTitle = null;
		alertMessage = null;
		if (storeId > 0)
		{
			doorsRecord.removeData(storeId);
			storeId = 0;
		}
	}

	public void setMaximum(Object obj)
	{
		maximum = obj;
	}

	public Object getMinimum()
	{
		return minimum;
	}

	@Override
	public Object clone()
	{
		// The copy shares the workbook and strings and deep-copies both bounds. It keeps storeId 0
		// and sheetIndex 0, so its first saveTo adds a new row.
		RangeMatcher copy = new RangeMatcher(sheet);
		copy.allowType = allowType;
		copy.dataType = dataType;
		copy.alertStyle = alertStyle;
		copy.ignoreBlank = ignoreBlank;
		copy.dropDown = dropDown;
		copy.showMessage = showMessage;
		copy.showErrorAlert = showErrorAlert;
		copy.title = title;
		copy.message = message;
		copy.alertTitle = alertTitle;
		copy.alertMessage = alertMessage;
		copy.minimum = CellTextUtil.deepClone(minimum);
		copy.maximum = CellTextUtil.deepClone(maximum);
		return copy;
	}

	public Object getMaximum()
	{
		return maximum;
	}

	public boolean isIgnoreBlank()
	{
		return ignoreBlank;
	}

	public boolean isDropDown()
	{
		return dropDown;
	}
	
	public boolean isShowMessage()
	{
	    return showMessage;
	}

	public String getTitle()
	{
		return title;
	}

	public String getMessage()
	{
		return message;
	}
	
	public boolean isShowErrorAlert()
	{
	    return showErrorAlert;
	}

	public int getAlertStyle()
	{
		return alertStyle;
	}

	public String getAlertTitle()
	{
		return alertTitle;
	}

	public String getAlertMessage()
	{
		return alertMessage;
	}

	@Override
	public boolean equals(Object o)
	{
		// Uses zero sheet indices with b set, so the bounds are compared with plain equals.
		return isSameAs(o, 0, 0, 0, 0, true);
	}
	
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Allow:").append(allowType).append(",");
        // Bounds are printed through resolveValue, so formulas show as text.
        sb.append("data:").append(dataType).append(",").append("minimum:").append(resolveValue(minimum))
                .append(",").append("maximum:").append(resolveValue(maximum)).append(",");
        sb.append("ignoreBlank:").append(ignoreBlank).append(",").append("dropDown:").append(dropDown)
                .append(",").append("showMessage:").append(showMessage).append(",").append("title:")
                .append(title).append(",").append("message:").append(message).append(",");
        sb.append("showErrorAlert:").append(showErrorAlert).append(",");
        sb.append("alertStyle:").append(alertStyle).append(",").append("alertTitle:").append(alertTitle)
                .append(",").append("alertMessage:").append(alertMessage);
        return sb.toString();
    }

	// The rule as the validator reads it (ValidationRule).

	@Override
	public int getType()
	{
		// Each ValidationRule getter returns the matching stored field: type is allowType,
		// operator is dataType, and formulas 1 and 2 are minimum and maximum. The input and error
		// texts are title, message, alertTitle and alertMessage.
		return getAllowType();
	}

	@Override
	public int getOperator()
	{
		return getDataType();
	}

	@Override
	public Object getFormula1()
	{
		return getMinimum();
	}

	@Override
	public Object getFormula2()
	{
		return getMaximum();
	}

	@Override
	public boolean isInCellDropdown()
	{
		return isDropDown();
	}

	@Override
	public boolean isShowInput()
	{
		return isShowMessage();
	}

	@Override
	public String getInputTitle()
	{
		return getTitle();
	}

	@Override
	public String getInputMessage()
	{
		return getMessage();
	}

	@Override
	public boolean isShowError()
	{
		return isShowErrorAlert();
	}

	@Override
	public String getErrorTitle()
	{
		return getAlertTitle();
	}

	@Override
	public String getErrorMessage()
	{
		return getAlertMessage();
	}

	/** A range change between two books is handled by updateReferences. */
	@Override
	public void onRangeChanged(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
		// The arguments are passed on in order, so rangeIndex and deltaRange fill the row and
		// column slots.
		updateReferences(source, dest, rangeIndex, deltaRange);
	}

	// ---- the names the condition items, range mover and fill use ----

	/** The index of the sheet the rule sits on (RangeShiftOperation re-stamps it after moving the bounds). */
	private int sheetIndex;

	/** Stores the index of the sheet the rule sits on. */
	public void setSheetIndex(int index)
	{
		// The field is not written by saveTo, read by the record constructor, copied by clone or
		// compared by isSameAs. It holds only the last value set here.
		sheetIndex = index;
	}
}
