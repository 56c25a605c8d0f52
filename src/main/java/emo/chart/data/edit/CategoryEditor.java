package emo.chart.data.edit;

import app.doors.DoorsRecord;
import emo.attr.ClipItemAttr;
import emo.book.model.SheetView;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;

/**
 * Edits the category (horizontal axis) labels of a chart in the cells they are read from: the
 * category range of the first visible series, as ChartDataUtil.getLevelCategoryLabels reads it.
 */
public class CategoryEditor {

    private CategoryEditor() {
    }

    /**
     * Writes the labels into one level of the category range: points run along the longer side of
     * the range, levels along the shorter one. A chart whose categories are not cells on a sheet
     * is left as it is.
     */
    public static void setLabels(DoorsRecord record, int chartIndex, String[] labels, int level) {
        int[] series = ChartEditUtil.getVisibleSeriesIndexes(record, chartIndex);
        if (labels == null || series == null || series.length == 0) {
            return;
        }
        ClipItemAttr clip = ChartDataUtil.getRange(record, chartIndex, series[0], ChartDataUtil.CATEGORY_KEY);
        SheetView sheet = ChartDataUtil.getSheet(clip);
        if (sheet == null) {
            return;
        }
        int startRow = clip.getSizes()[0];
        int startColumn = clip.getPositions()[0];
        int endRow = clip.getOffsets()[0];
        int endColumn = clip.getMargins()[0];
        boolean pointsInRows = endRow - startRow >= endColumn - startColumn;
        int levels = pointsInRows ? endColumn - startColumn + 1 : endRow - startRow + 1;
        int points = pointsInRows ? endRow - startRow + 1 : endColumn - startColumn + 1;
        if (level < 0 || level >= levels) {
            return;
        }
        for (int p = 0; p < labels.length && p < points; p++) {
            int row = pointsInRows ? startRow + p : startRow + level;
            int column = pointsInRows ? startColumn + level : startColumn + p;
            sheet.setCellValue(row, column, labels[p]);
        }
    }

    /**
     * Points the category (horizontal axis) labels at the cells the reference text names: the
     * category range of the given series and of every other visible series, since the series share
     * their categories (as ChartRangeEdit repoints them). Returns "" when done, else the reference
     * text (see ArrayUtil.setReference).
     */
    public static String setLabel(DoorsRecord record, int chartIndex, String ref, int series) {
        // choice: the int is a series index, as in ArrayUtil's reference setters of the same form
        String result = ArrayUtil.setReference(record, chartIndex, series, ChartDataUtil.CATEGORY_KEY, ref);
        int[] others = ChartEditUtil.getVisibleSeriesIndexes(record, chartIndex);
        for (int i = 0; result.length() == 0 && others != null && i < others.length; i++) {
            if (others[i] != series) {
                ArrayUtil.setReference(record, chartIndex, others[i], ChartDataUtil.CATEGORY_KEY, ref);
            }
        }
        return result;
    }
}
