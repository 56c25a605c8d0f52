/*
 * Declares what a chart view offers its host: the sheet record and chart element, type and subtype
 * codes, series values and selection indexes, view size and scale factors, edit state, and the
 * editor controller it runs under. The interface defines no defaults, so call order and the
 * meaning of the int codes rest with implementers.
 */
package emo.api.chart;

import app.doors.DoorsRecord;

import emo.editor.control.EditModel;
import emo.editor.control.EditorController;

/**
 * <图表接口类>
 */
public interface ChartContext {
    public DoorsRecord getISheet();

    public void stopEdit();

    public int getChartSubType();

    public int getChartType();

    public ChartElement getIApplicationChart();

    public void setStates(boolean state);

    public int getLastSeriesIndex();

    public void showChartAreaSource();

    public boolean isTitleEdit();

    public int getViewWidth();

    public int getViewHeight();

    public boolean isSingleSeries(int[] mIdx, int dataIdx, int seriNum);

    public int getDataIndex();

    public int getSelectItem();

    public EditModel getChartShapeModel();

    public double[] getYValues(int seriesIndex);

    public int getChartIndex();

    public int getMaxPointNum();

    public int[] getSeriesArray();

    public void setWidthScale(float scale);

    public void setHeightScale(float scale);

    public void setSelectedItem(int opr);

    /**
     * The sheet and the chart index are passed together, so one call binds the view to both.
     */
    public void setChartIndex(DoorsRecord sheet, int chartIndex);

    public void setIsLinkChart(boolean isLinkChart);

    public void setPMediator(EditorController pMediator);

    public EditorController getChartMediator();
}
