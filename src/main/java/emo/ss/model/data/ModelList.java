/*
 * Holds the rule models of one entry as an array kept in sortOrder order and passes each lifecycle
 * call to every model. The array comes from record handles through CellFactory or from setModels,
 * and both sort it. saveAll returns handles in array order. releaseAll clears each row and empties
 * the list, and clone copies each model unsaved. Equality is a position-by-position matches with
 * zero offsets.
 */
package emo.ss.model.data;

import emo.book.model.Workbook;
import app.doors.Copyable;
import app.doors.DoorsRecord;
import app.doors.RangeListener;

public class ModelList implements Copyable, RangeListener
{
	/**
	 * Null stands for an empty list.
	 */
	ModelItem[] models;

	public ModelList()
	{
	}

	/**
	 * Sorting here means array positions follow sortOrder, not the order of the handles passed in.
	 */
	public ModelList(DoorsRecord rs, int[] handles)
	{
		models = CellFactory.createCells(rs, handles);
		sortByOrder();
	}

	private void swap(int index0, int index1)
	{
		ModelItem tmp = models[index0];
		models[index0] = models[index1];
		models[index1] = tmp;
	}

	/** 按 sortOrder 做插入排序 */
	private void sortByOrder()
	{
		if (models == null)
		{
			return;
		}
		int len = models.length;
		if (len <= 0)
		{
			return;
		}
		for (int i = 0; i < len; i++)
		{
			// Moves models[i] left while its predecessor has a larger sortOrder. Stopping on <=
			// keeps equal orders in their original sequence; for example orders 2, 0, 2 become 0,
			// 2, 2, with the first 2 still ahead.
			for (int p = i; p > 0; p--)
			{
				if (models[p - 1].sortOrder <= models[p].sortOrder)
				{
					break;
				}
				swap(p, p - 1);
			}
		}
	}

	@Override
	public void refresh(Workbook from, Workbook to, int rowDiff, int colDiff)
	{
		if (models == null)
		{
			return;
		}
		for (int i = 0; i < models.length; i++)
		{
			models[i].refresh(from, to, rowDiff, colDiff);
		}
	}

	public void setModels(ModelItem[] models)
	{
		this.models = models;
		sortByOrder();
	}

	/**
	 * Two null arrays match and one null array fails. Otherwise the lengths must agree and each
	 * pair at the same position must match, which depends on both lists being sorted.
	 */
	public boolean matches(Object obj, int toRow, int fromRow, int toCol, int fromCol, boolean samePicture)
	{
		if (!(obj instanceof ModelList))
		{
			return false;
		}
		ModelList list = (ModelList) obj;

		ModelItem[] models2 = list.models;

		boolean match = models2 == null;
		boolean match1 = models == null;
		if (match && match1)
		{
			return true;
		}

		if (match != match1)
		{
			return false;
		}

		int len = models2.length;
		if (len != models.length)
		{
			return false;
		}
		for (int i = 0; i < len; i++)
		{
			if (!models[i].matches(list.models[i], toRow, fromRow, toCol, fromCol, samePicture))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Saves from last to first, but each handle is stored at its model's index, so handles[i]
	 * belongs to models[i].
	 */
	public int[] saveAll(DoorsRecord rs)
	{
		int[] handles = new int[models.length];
		for (int i = models.length; i-- > 0;)
		{
			handles[i] = models[i].save(rs);
		}
		return handles;
	}

	public ModelItem[] getModels()
	{
		return models;
	}

	/**
	 * Models are released back to front and each slot is cleared; the list can then be refilled
	 * with setModels.
	 */
	public void releaseAll(DoorsRecord rs)
	{
		if (models == null)
		{
			return;
		}
		for (int i = models.length; i-- > 0;)
		{
			models[i].release(rs);
			models[i] = null;
		}
		models = null;
	}

	/**
	 * Each model is cloned, so the copy holds unsaved models with handle 0 and its own copies of
	 * ValueWrapper values.
	 */
	@Override
	public Object clone()
	{
		ModelList list = new ModelList();
		if (models != null)
		{
			list.models = new ModelItem[models.length];
			for (int i = models.length; i-- > 0;)
			{
				list.models[i] = (ModelItem) models[i].clone();
			}
		}
		return list;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Zero offsets with samePicture true compare the two lists as they stand.
		return matches(obj, 0, 0, 0, 0, true);
	}

	@Override
	public String toString()
	{
		// Returns null rather than an empty string when there is no array.
		if (models == null)
		{
			return null;
		}
		int len = models.length;
		String result = "";
		for (int i = 0; i < len; i++)
		{
			result += "Model[" + i + "]:" + models[i] + "\n";
		}
		return result;
	}

	/** A range change between two books is handled by refresh. */
	@Override
	public void onRangeChanged(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
		refresh(source, dest, rangeIndex, deltaRange);
	}
}
