package emo.api.chart;

import android.view.ViewGroup;

import app.doors.Host;

/**
 * Chart object tied to a Host sheet, with its views, edit state and selection.
 */
public interface ChartElement {

	public boolean canEdit(Host host);

	public void attachSheet(Host host);

	public Host getSheet();

	public void setSheet(Host host);

	public Host getSheetData();

	public ChartContext createView(Host host);

	public void setHighlighted(boolean s);

	public void attachTo(ViewGroup container, boolean set);

	public boolean isEditing();

	/**
	 * Starts editing inside parent; the coordinates and ax, ay are passed on as given.
	 */
	public void beginEdit(ViewGroup parent, float x1, float y1, float x2, float y2, double ax, float ay);

	public void setLocked(boolean b);

	public int getRowCount();

	public int getColumnCount();

	public Object getSolidObject();

	void setEditable(boolean b);

	public void bindView(ChartContext context);

	/**
	 * getState and setState hold an int code whose values are set by implementations.
	 */
	public int getState();

	public void setState(int state);

	public ChartContext getDrawView();

	public void setView(ChartContext context);

	public ChartContext getView();

	public ChartElement getParentChart();

	public void setSelected(boolean c);

	public void setVisible(boolean b);

	public void setSolidObject(Object obj);
}
