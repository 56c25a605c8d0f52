package emo.chart.pie;

/**
 * Base of the radar and filled-radar series renderers: the data label handling of
 * DataLabelBase for series laid out around a centre.
 */
public abstract class DataDataLabelBase extends DataLabelBase {
}
