package emo.chart.pie;

/**
 * Base of the point, line, bubble and pie series renderers of a chart: the data label handling
 * of DataLabelBase shared by the series kinds that lay out one point per category.
 */
public abstract class RowSearch extends DataLabelBase {
}
