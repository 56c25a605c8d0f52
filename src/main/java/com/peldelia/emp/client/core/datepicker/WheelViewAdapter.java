package com.peldelia.emp.client.core.datepicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based adapter that returns a View per item and may reuse convertView. Observers can
 * register to hear about data changes.
 */
public interface WheelViewAdapter {
	// Gets items count
	public int getItemsCount();

	// Get a View that displays an item
	public View getItem(int index, View convertView, ViewGroup parent);

	// Get a View that displays the empty wheel
	public View getEmptyItem(View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);

}
