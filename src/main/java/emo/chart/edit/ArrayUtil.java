package emo.chart.edit;

import java.util.ArrayList;
import java.util.Arrays;

import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.attr.ClipItemAttr;
import emo.book.model.SheetView;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.control.VChart;
import emo.main.MainApp;

/**
 * Array helpers of the chart editing code: growing arrays one item at a time (a null array
 * counts as empty) and looking an item up by equality.
 */
public class ArrayUtil {

    /** A copy of the array with the item added at the end; null gives a one-item array. */
    public static Object[] append(Object[] array, Object item) {
        if (array == null) {
            return new Object[] {item};
        }
        Object[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = item;
        return result;
    }

    /** A copy of the array with the value added at the end; null gives a one-value array. */
    public static int[] append(int[] array, int value) {
        if (array == null) {
            return new int[] {value};
        }
        int[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    public static int[] appendInt(int[] array, int value) {
        return append(array, value);
    }

    /** The index of the first item equal to the value, or -1 if none is. */
    public static int indexOf(Object[] array, Object value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (value == null ? array[i] == null : value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Whether the text reads as a number (surrounding blanks ignored); null and "" do not. */
    public static boolean isNumeric(String text) {
        if (text == null || text.trim().length() == 0) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Whether a chart type lies outside the main types the chart views draw (0 to 13, the types
     * ChartEditUtil.isValidChartType tells apart).
     */
    public static boolean isOutOfRange(int type) {
        // choice: the main chart types run from 0 to 13
        return type < 0 || type > 13;
    }

    /** Writes the values of a series into its value (y) cells, in range order. */
    public static void setCellValues(DoorsRecord record, int chartIndex, double[] values, int series) {
        writeNumbers(record, chartIndex, series, ChartDataUtil.VALUE_KEY, values);
    }

    /** Writes the x values (category texts) of a series into its category cells, in range order. */
    public static void applyBorderLabels(DoorsRecord record, int chartIndex, String[] values, int series) {
        writeCells(record, chartIndex, series, ChartDataUtil.CATEGORY_KEY, values);
    }

    /** Writes the bubble sizes (z values) of a series into its size cells, in range order. */
    public static void applyBorderWidths(DoorsRecord record, int chartIndex, double[] values, int series) {
        writeNumbers(record, chartIndex, series, ChartDataUtil.BUBBLE_KEY, values);
    }

    /** NaN, which ChartDataUtil reads from an empty cell, is written back as an empty cell. */
    private static void writeNumbers(DoorsRecord record, int chartIndex, int series, int key, double[] values) {
        if (values == null) {
            return;
        }
        Object[] cells = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            cells[i] = Double.isNaN(values[i]) ? null : Double.valueOf(values[i]);
        }
        writeCells(record, chartIndex, series, key, cells);
    }

    /**
     * Stores the values in the cells of the series' range under the key, one per cell in the order
     * ChartDataUtil reads them; a series without a cell range on a sheet is left as it is.
     */
    private static void writeCells(DoorsRecord record, int chartIndex, int series, int key, Object[] values) {
        ClipItemAttr clip = ChartDataUtil.getRange(record, chartIndex, series, key);
        SheetView sheet = ChartDataUtil.getSheet(clip);
        if (sheet == null || values == null || values.length == 0) {
            return;
        }
        int[][] cells = ChartDataUtil.getCells(clip, values.length);
        for (int i = 0; i < cells.length; i++) {
            sheet.setCellValue(cells[i][0], cells[i][1], values[i]);
        }
    }

    /**
     * Shows the chart's data area on the active sheet: the cells its visible series read their
     * names, categories, values and bubble sizes from, when they lie on that sheet (see the sheet
     * view's setChartDataArea). Nothing is marked when no source cell lies on the active sheet.
     */
    public static void showEditBar(VChart chart) {
        emo.ss.embed.SheetView view = MainApp.getInstance().getActiveTable();
        if (view == null || chart == null) {
            return;
        }
        SheetView active = view.getActiveSheet();
        ArrayList<CellRange> ranges = new ArrayList<CellRange>();
        int[] series = ChartEditUtil.getVisibleSeriesIndexes(chart.isheet, chart.chartIndex);
        int[] keys = {ChartDataUtil.NAME_KEY, ChartDataUtil.CATEGORY_KEY, ChartDataUtil.VALUE_KEY,
                ChartDataUtil.BUBBLE_KEY};
        for (int i = 0; series != null && i < series.length; i++) {
            for (int key : keys) {
                ClipItemAttr clip = ChartDataUtil.getRange(chart.isheet, chart.chartIndex, series[i], key);
                if (clip == null || active == null || ChartDataUtil.getSheet(clip) != active) {
                    continue;
                }
                int[] startRows = clip.getSizes();
                int[] startColumns = clip.getPositions();
                int[] endRows = clip.getOffsets();
                int[] endColumns = clip.getMargins();
                for (int j = 0; j < startRows.length; j++) {
                    ranges.add(new CellRange(startRows[j], startColumns[j], endRows[j], endColumns[j]));
                }
            }
        }
        view.setChartDataArea(ranges.isEmpty() ? null : ranges.toArray(new CellRange[ranges.size()]));
    }

    /** Clears the chart data area shown on the active sheet (see showEditBar). */
    public static void hideEditBar() {
        emo.ss.embed.SheetView view = MainApp.getInstance().getActiveTable();
        if (view != null) {
            view.setChartDataArea(null);
        }
    }
}
