package emo.api.chart;

import android.view.ViewGroup;

import app.doors.DoorsRecord;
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

	/** A copy of this chart element over the same data, not yet bound to a view context. */
	public ChartElement copyElement();

	/** A copy of this chart element, as copyElement, made for a pasted link. */
	public ChartElement cloneElement();

	/** The view context this element draws through. */
	public ChartContext getContext();

	public void setContext(ChartContext context);

	/** Binds this element to a context that another element (its copy) was given. */
	public void bindContext(ChartContext context);

	/** A new view context over this element's data. */
	public ChartContext createContext();

	/** Makes the context this element's own, as setContext, and lays the chart out in it. */
	public void applyContext(ChartContext context);

	/** The view context of the chart, as getDrawView, for callers that read the chart. */
	public ChartContext getChartContext();

	/** The chart's view on the sheet of the given index. */
	public ChartContext getChartView(int sheetIndex);

	/** The chart's view on its own sheet. */
	public ChartContext getChartView();

	/** The view context of the current selection inside the chart. */
	public ChartContext getSelection();

	/** The chart's data (series and ranges), shared by copies. */
	public Object getData();

	public void setData(Object data);

	/** The chart's style (type, colours, layout). */
	public Object getStyle();

	public void setStyle(Object style);

	public float getWidth();

	public float getHeight();

	/** The record that holds the chart's data. */
	public DoorsRecord getSource();

	/** The id of the chart's data in its source record. */
	public int getDataId();

	public void setDataChanged(boolean changed);

	public void setLayoutChanged(boolean changed);

	public void setEditMode(boolean edit);

	/** Whether the chart can be edited on the given record (as canEdit on a host). */
	public boolean canEdit2(DoorsRecord record);
}
