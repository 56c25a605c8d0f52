/*
 * Represents one cell of a laid-out pivot table as a kind byte, a row and column, and a packed
 * style index holding a function and a field. format builds the cell's text by asking the RowModel
 * for values, names and labels, then caches that text in display. The is… methods only compare the
 * kind byte.
 */
package emo.ss.model.pivot2;

import emo.book.model.PivotCell;
import emo.resource.option.SummaryStrings;
import emo.ss.model.pivot.RowModel;

import java.util.List;

public class CellValue implements PivotCell
{
	private int[] values;
	// low 6 bits: function index + 1, higher bits: field index + 1
	private int styleIndex=-1;
	public int index=-1;
	private int parentIndex=-1;
	/**
	 * Zero means unset, and getLevel reports it as 1.
	 */
	private int level;
	// positions the cell covers on its level (PivotLayout sets it after laying out the item)
	private int span;

	private byte type;

	private int row;

	private int column;

	protected List<PivotCell> children;

	public String display;

	boolean enabled=true;
	
	public CellValue(byte type, int row, int col, int[] values)
	{
		super();
		this.type = type;
		this.row = row;
		this.column = col;
		this.values = values;
	}

	public CellValue(byte type, int row, int col, int p_style, int[] values)
	{
		super();
		this.type = type;
		this.row = row;
		this.column = col;
		this.styleIndex=p_style;
		this.values = values;
	}
	
	/**
	 * Switches on the low three bits of the kind. Kinds 1 and 4 take the model's display value, 5
	 * the raw value, 3 the data field name at column, and 2 builds a subtotal caption after the
	 * value. Example for a grand total with styleIndex 131: the low bits 3 give function 2 and the
	 * high bits 2 give field 1. The text is then value, space, function name, summary label and
	 * item 1's label text.
	 */
	public Object format(RowModel model, boolean grand)
	{
		Object s = null;
		switch (type & 0x7)
		{
			case 2:
				if(grand)
				{
					int fi = (styleIndex&0x3f) - 1;
					int ai = (styleIndex>>>6) - 1;
					String cs = "\u6c47\u603b";
					if (fi != -1)
					{
						cs = BorderCalc.functionNames[fi].concat(SummaryStrings.sumFieldNameLabel);
						String t = ai >= 0 ? model.getCellList().getItem(ai).getLabelText() : "";
						s = (model.getValue(row, column).toString() + " ").concat(cs).concat(t);
					}
					else
					{
						// With no function packed, a field index picks the field's name and the
						// default caption stays otherwise.
						cs = ai >= 0 ? model.getCellList().getName(ai) : cs;
						s = (model.getValue(row, column).toString() + ' ').concat(cs);
					}
				} else {
					// A cell with a custom name keeps the default caption. Other cells use the
					// function name, or the default when no function is packed.
					String cs = "\u6c47\u603b";
					if (!model.getCellById(this.getRow()).isCustomName()) {
						int fi = (styleIndex&0x3f) - 1;
						cs = fi != -1 ? BorderCalc.functionNames[fi] : cs;
					}
					s = (model.getValue(row, column).toString() + ' ').concat(cs);
				}
				break;
			case 5:
				s = model.getValue(row, column).toString();
				break;
			case 3:
				s=model.getCellList().getName(column);
				break;
			case 1:
				s = model.getDisplayValue(row, column, false, false);
				break;
			case 4:
				s = model.getDisplayValue(row, column, false, false);
				break;
		}
		// The cached text in display is what later reads of the cell see, so format must run
		// before display is used.
		display = s.toString();
		return s;
	}

	@Override
	public boolean isColumn()
	{
		return type==3;
	}

	@Override
	public boolean isCross()
	{
		return type==2;
	}

	@Override
	public boolean isIntCell()
	{
		return type==1;
	}
	
	@Override
	public boolean isHeader()
	{
		return type==4;
	}

	@Override
	public boolean isRow()
	{
		return type==5;
	}

	// PivotLayout.createCell makes the kinds: 1 an item, 2 a subtotal (function index + 1 in the
	// low bits), 3 a data header, 4 an item of a RuleItem, 5 a blank filling an item's span.
	@Override
	public boolean isItem()
	{
		return type==1;
	}

	@Override
	public boolean isSubtotal()
	{
		return type==2;
	}

	@Override
	public boolean isDataField()
	{
		return type==3;
	}

	@Override
	public boolean isBlank()
	{
		return type==5;
	}

	@Override
	public boolean isEmpty()
	{
		return type==5;
	}

	@Override
	public int getRow()
	{
		return row;
	}

	@Override
	public int getColumn()
	{
		return column;
	}

	@Override
	public int getItemIndex()
	{
		// PivotLayout.createCell passes the item (or data header) index as the column.
		return column;
	}

	@Override
	public int getFunctionIndex()
	{
		// An unset styleIndex of -1 reports -1 for no function, not the masked value.
		return styleIndex==-1?-1:(styleIndex&0x3f) - 1;
	}
	
	@Override
	public int getFieldIndex()
	{
		return (styleIndex>>>6) - 1;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getLevel() {
		return this.level == 0 ? 1 : this.level;
	}

	@Override
	public void setSpan(int span) {
		this.span = span;
	}

	@Override
	public int getSpan() {
		return span;
	}

	@Override
	public int getStyleIndex() {
		return styleIndex;
	}

	@Override
	public List<PivotCell> getChildren() {
		return children;
	}
}
