package emo.api.chart;

import android.view.ViewGroup;

import app.doors.DoorsRecord;

/**
 * Chart object tied to a DoorsRecord sheet, with its views, edit state and selection.
 */
public interface ChartElement {

	public boolean canEdit(DoorsRecord host);

	public void attachSheet(DoorsRecord host);

	public DoorsRecord getSheet();

	public void setSheet(DoorsRecord host);

	public DoorsRecord getSheetData();

	public ChartContext createView(DoorsRecord host);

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

	/** Makes the context this element's own, as setContext, and lays the chart out in it. */
	public void applyContext(ChartContext context);

	/**
	 * The chart's view on the sheet of the given index; a chart sheet holds the one chart whose
	 * view getDrawView gives.
	 */
	default ChartContext getChartView(int sheetIndex) {
		return getDrawView();
	}

	/** The chart's view on its own sheet. */
	default ChartContext getChartView() {
		return getDrawView();
	}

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

	/** A value of the chart's data sheet (getSheetData) in the column and row given, null without one. */
	default Object getValue(int column, int row) {
		DoorsRecord sheet = getSheetData();
		return sheet == null ? null : sheet.getValue(column, row);
	}
}
