/*
 * Keeps one validation area as an inclusive rectangle (columns left to right, rows top to bottom)
 * together with the RangeMatcher rule for it. The run is stored as one DoorsRecord row: column 0
 * holds the row's own id, columns 1 to 4 hold the bounds and column 5 holds the matcher's row id.
 * The setters keep either the size or the opposite edge consistent.
 */
package emo.ss.model;

import com.android.a.a.ae;

import app.doors.Copyable;
import app.doors.DoorsRecord;

public class ModelRun implements Copyable
{
	private int storeId;

	private int left;

	private int top;

	private int right;

	private int bottom;
	
	private RangeMatcher validation;
	
	public ModelRun(int left, int top, int folds, int bolds, RangeMatcher validation)
	{
		this.left = left;
		this.top = top;
		// folds and bolds are the column and row counts, and the edges are inclusive, so left 3
		// with 2 columns gives right 4.
		this.right = folds + left - 1;
		this.bottom = bolds + top - 1;
		this.validation = validation;
	}
	
	public ModelRun(DoorsRecord record, int recordId)
	{
		this.storeId = recordId;
		Object[] run = record.getRow(recordId);
		left = (Integer) run[1];
		top = (Integer) run[2];
		right = (Integer) run[3];
		bottom = (Integer) run[4];
		validation = new RangeMatcher(record, (Integer) run[5]);
	}

	public int getLeft()
	{
		return left;
	}

	public int overlapType(int nTop, int nLeft, int nBottom, int nRight)
	{
		// Returns 0 when the given rectangle misses this run, 1 when it overlaps, and 2 when it
		// lies wholly inside. Note the top, left, bottom, right parameter order.
		boolean flag1 = (nRight >= left) && (nLeft <= right);
		boolean flag2 = (nBottom >= top) && (nTop <= bottom);
		int result = 0;
		if (flag1 && flag2)
		{
			result = 1;
			flag1 = (nLeft >= left) && (nRight <= right);
			flag2 = (nTop >= top) && (nBottom <= bottom);
			if (flag1 && flag2)
			{
				result = 2;
			}
		}
		return result;
	}

	public void setRowCount(int n)
	{
		bottom = (top + n - 1);
	}

	public void release(DoorsRecord doorsRecord)
	{
		// Acts only while a matcher is attached, so calling it a second time does nothing.
		if(validation != null){
			validation.release(doorsRecord);
			validation = null;
			doorsRecord.removeData(storeId);
			storeId = 0;
		}
	}

	/**
	 * iX is the row and iY the column.
	 */
	public boolean contains(int iX, int iY)
	{
		// iX is tested against left and right, and iY against top and bottom, all inclusive.
		return (iX >= left) && (iX <= right) && (iY >= top) && (iY <= bottom);
	}

	public int getColumnCount()
	{
		return right - left + 1;
	}

	public int save(DoorsRecord doorsRecord)
	{
		// A positive storeId means a row already exists and is overwritten. Otherwise a row is
		// added and its id is written into its own column 0. The matcher is saved in both cases,
		// so its row id lands in column 5.
		if (storeId > 0) {
			doorsRecord.setValue(this.storeId, 1, Integer.valueOf(this.left));
			doorsRecord.setValue(this.storeId, 2, Integer.valueOf(this.top));
			doorsRecord.setValue(this.storeId, 3, Integer.valueOf(this.right));
			doorsRecord.setValue(this.storeId, 4, Integer.valueOf(this.bottom));
			doorsRecord.setValue(this.storeId, 5,
					Integer.valueOf(this.validation.saveTo(doorsRecord)));
		} else {
			this.storeId = doorsRecord.addData(new Object[] { Integer.valueOf(0), Integer.valueOf(this.left),
					Integer.valueOf(this.top), Integer.valueOf(this.right), Integer.valueOf(this.bottom),
					Integer.valueOf(this.validation.saveTo(doorsRecord)) });
			doorsRecord.setValue(this.storeId, 0, Integer.valueOf(this.storeId));
		}
		return this.storeId;
	}

	public void setColumnCount(int value)
	{
		right = (left + value - 1);
	}

	public int getTop()
	{
		return top;
	}

	public void setLeft(int value)
	{
		// Moves the run without changing its width: with left 3 and right 5, setLeft(7) gives
		// right 9.
		right += value - left;
		left = value;
	}

	@Override
	public Object clone()
	{
		try
		{
			ModelRun run = (ModelRun) super.clone();
			if (validation != null)
			{
				run.validation = (RangeMatcher) validation.clone();
			}
			// Resetting storeId makes the copy's first save add a new row instead of overwriting
			// the source's row.
			run.storeId = 0;
			return run;
		}
		catch (CloneNotSupportedException ex)
		{
			return null;
		}
	}

	public int getRowCount()
	{
		return bottom - top + 1;
	}

	public void setTop(int value)
	{
		bottom += value - top;
		top = value;
	}

	public int getRight()
	{
		return right;
	}

	public int getBottom()
	{
		return bottom;
	}

	public ae toRectangle()
	{
		return new ae(top, left, bottom - top + 1, right - left + 1);
	}

	public RangeMatcher getValidation()
	{
		return validation;
	}
}
