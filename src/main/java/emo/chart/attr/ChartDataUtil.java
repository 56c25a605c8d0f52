package emo.chart.attr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Arrays;

import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.chart.control.VChart;
import emo.chart.edit.ArrayUtil;
import emo.commonkit.ChartUtils;
import emo.commonkit.AttrHelper;
import emo.style.TextStyle;

/**
 * Helpers for the data a chart reads from its source: default category values and the
 * comparisons that tell whether re-read data differs from the data held.
 */
public class ChartDataUtil {

    /** Default category values 0, 1, ..., count - 1, one per point. */
    public static double[] createValues(int count) {
        double[] values = new double[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        return values;
    }

    /** Whether both series value tables hold the same values; NaN equals NaN. */
    public static boolean equalsValues(double[][] values, double[][] newValues) {
        return Arrays.deepEquals(values, newValues);
    }

    public static boolean equalsNames(String[] names, String[] newNames) {
        return Arrays.equals(names, newNames);
    }

    public static boolean equalsLabels(String[][] labels, String[][] newLabels) {
        return Arrays.deepEquals(labels, newLabels);
    }

    /** Link keys of a series: its name, categories (or x values), values (or y values), bubble sizes. */
    public static final int NAME_KEY = 16236;
    public static final int CATEGORY_KEY = 16237;
    public static final int VALUE_KEY = 16238;
    public static final int BUBBLE_KEY = 16239;

    /** The cell range a series links to under the key, or null when it has none. */
    public static ClipItemAttr getRange(DoorsRecord record, int chartIndex, int series, int key) {
        if (record == null) {
            return null;
        }
        LinkAttr link = ChartEditUtil.getLabelAt(record, chartIndex, series);
        if (link == null) {
            return null;
        }
        int attrIndex = CellRangeUtils.lookupRef(link.getOthers(), key);
        if (attrIndex == -1 || attrIndex == Integer.MAX_VALUE) {
            return null;
        }
        int rowIndex = AttrHelper.findAttrIndex(record, chartIndex, 589824);
        if (rowIndex == -1 || rowIndex == Integer.MAX_VALUE) {
            return null;
        }
        Object[] items = record.getRow(rowIndex);
        if (items == null || attrIndex < 0 || attrIndex >= items.length
                || !(items[attrIndex] instanceof ClipItemAttr)) {
            return null;
        }
        ClipItemAttr clip = (ClipItemAttr) items[attrIndex];
        int[] rows = clip.getSizes();
        if (rows == null || rows.length == 0 || clip.getPositions() == null
                || clip.getOffsets() == null || clip.getMargins() == null) {
            return null;
        }
        return clip;
    }

    /** The sheet a range lies on: the named book's sheet, or null when it is not a cell range. */
    public static SheetView getSheet(ClipItemAttr clip) {
        if (clip == null || (clip.getFlags() & 393216) != 0 || clip.getIndex() < 0) {
            return null;
        }
        DoorsDocument document = DocumentRegistry.findBinder(clip.getText() == null ? "" : clip.getText());
        Workbook book = document == null ? null : document.getWorkBook();
        return book == null ? null : book.getSheet(clip.getIndex());
    }

    /** The cells of a range, area by area, each as {row, column}; at most max cells when max > 0. */
    public static int[][] getCells(ClipItemAttr clip, int max) {
        ArrayList<int[]> cells = new ArrayList<int[]>();
        int[] startRows = clip.getSizes();
        int[] startColumns = clip.getPositions();
        int[] endRows = clip.getOffsets();
        int[] endColumns = clip.getMargins();
        for (int i = 0; i < startRows.length; i++) {
            for (int row = startRows[i]; row <= endRows[i]; row++) {
                for (int column = startColumns[i]; column <= endColumns[i]; column++) {
                    if (max > 0 && cells.size() >= max) {
                        return cells.toArray(new int[cells.size()][]);
                    }
                    cells.add(new int[]{row, column});
                }
            }
        }
        return cells.toArray(new int[cells.size()][]);
    }

    private static double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return Double.NaN;
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(value);
    }

    /** The numbers of a series' range under the key, max of them at most (all when max <= 0). */
    private static double[] readNumbers(DoorsRecord record, int chartIndex, int series, int key, int max) {
        ClipItemAttr clip = getRange(record, chartIndex, series, key);
        SheetView sheet = getSheet(clip);
        if (sheet == null) {
            return null;
        }
        int[][] cells = getCells(clip, max);
        double[] values = new double[max > 0 ? max : cells.length];
        Arrays.fill(values, Double.NaN);
        for (int i = 0; i < cells.length; i++) {
            values[i] = toNumber(sheet.getValueAt(cells[i][0], cells[i][1]));
        }
        return values;
    }

    /** The texts of a series' range under the key, max of them at most (all when max <= 0). */
    private static String[] readTexts(DoorsRecord record, int chartIndex, int series, int key, int max) {
        ClipItemAttr clip = getRange(record, chartIndex, series, key);
        SheetView sheet = getSheet(clip);
        if (sheet == null) {
            return null;
        }
        int[][] cells = getCells(clip, max);
        String[] texts = new String[max > 0 ? max : cells.length];
        for (int i = 0; i < cells.length; i++) {
            texts[i] = toText(sheet.getValueAt(cells[i][0], cells[i][1]));
        }
        return texts;
    }

    /** Whether any cell of a series' range under the key holds text that is not a number. */
    private static boolean hasText(DoorsRecord record, int chartIndex, int series, int key, int max) {
        ClipItemAttr clip = getRange(record, chartIndex, series, key);
        SheetView sheet = getSheet(clip);
        if (sheet == null) {
            return false;
        }
        for (int[] cell : getCells(clip, max)) {
            Object value = sheet.getValueAt(cell[0], cell[1]);
            if (value instanceof String && ((String) value).trim().length() > 0) {
                try {
                    Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException e) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int firstSeries(DoorsRecord record, int chartIndex) {
        int[] series = ChartEditUtil.getVisibleSeriesIndexes(record, chartIndex);
        return series == null || series.length == 0 ? -1 : series[0];
    }

    /** The style of the first cell of a range, or null. */
    private static TextStyle styleAt(ClipItemAttr clip, int offset) {
        SheetView sheet = getSheet(clip);
        if (sheet == null) {
            return null;
        }
        int[][] cells = getCells(clip, offset + 1);
        if (cells.length == 0) {
            return null;
        }
        int[] cell = cells[Math.min(offset, cells.length - 1)];
        return sheet.getTextStyle(cell[0], cell[1]);
    }

    /**
     * The style of the first data cell of a series: its value cells when values is set, else its
     * category cells. The style carries the number format that labels show.
     */
    public static TextStyle getCell(DoorsRecord record, int chartIndex, boolean values, boolean horizontal,
            int series, boolean firstCell) {
        TextStyle style = styleAt(getRange(record, chartIndex, series, values ? VALUE_KEY : CATEGORY_KEY), 0);
        if (style == null && !firstCell) {
            style = styleAt(getRange(record, chartIndex, series, values ? CATEGORY_KEY : VALUE_KEY), 0);
        }
        return style;
    }

    /** The style of the first data cell of the chart's first visible series. */
    public static TextStyle getCell(DoorsRecord record, int chartIndex, boolean values, boolean horizontal) {
        int series = firstSeries(record, chartIndex);
        return series < 0 ? null : getCell(record, chartIndex, values, horizontal, series, true);
    }

    /** The style of the cell of one point, in the first visible series' values or categories. */
    public static TextStyle getPointCell(DoorsRecord record, int chartIndex, boolean values, boolean horizontal,
            int point, boolean flag, boolean firstCell) {
        int series = firstSeries(record, chartIndex);
        if (series < 0) {
            return null;
        }
        return styleAt(getRange(record, chartIndex, series, values ? VALUE_KEY : CATEGORY_KEY), Math.max(point, 0));
    }

    /** The series name read from its name cells (texts joined by a space), or "Series n". */
    public static String getSeriesName(DoorsRecord record, int chartIndex, int series, int kind) {
        String[] texts = readTexts(record, chartIndex, series, NAME_KEY, 0);
        if (texts != null && texts.length > 0) {
            StringBuilder name = new StringBuilder();
            for (String text : texts) {
                if (text != null && text.length() > 0) {
                    if (name.length() > 0) {
                        name.append(' ');
                    }
                    name.append(text);
                }
            }
            return name.toString();
        }
        // a series without name cells shows its literal name (key 32758), as the UOF chart writer writes it
        String literal = ArrayUtil.getSeriesName(record, ChartEditUtil.getLabelAt(record, chartIndex, series));
        if (literal != null) {
            return literal;
        }
        return "Series" + (series + 1);
    }

    public static double[] getXValues(DoorsRecord record, int chartIndex, int series, int max) {
        double[] values = readNumbers(record, chartIndex, series, CATEGORY_KEY, max);
        if (values == null || isXValuesString(record, chartIndex, series, max)) {
            return getDefaultCategoryValues(max, true);
        }
        return values;
    }

    public static double[] getYValues(DoorsRecord record, int chartIndex, int series, int max) {
        return readNumbers(record, chartIndex, series, VALUE_KEY, max);
    }

    public static double[] getZValues(DoorsRecord record, int chartIndex, int series, int max) {
        return readNumbers(record, chartIndex, series, BUBBLE_KEY, max);
    }

    /** The x values of a series as read from its category cells (text cells NaN), or getXValues' 1..n without them. */
    public static double[] getNumbers(DoorsRecord record, int chartIndex, int series, int max) {
        double[] values = readNumbers(record, chartIndex, series, CATEGORY_KEY, max);
        return values == null ? getDefaultCategoryValues(max, true) : values;
    }

    public static boolean isXValuesString(DoorsRecord record, int chartIndex, int series, int max) {
        return hasText(record, chartIndex, series, CATEGORY_KEY, max);
    }

    /** Whether a series has no value cells to read. */
    public static boolean isValueCell(DoorsRecord record, int chartIndex, int series) {
        return getSheet(getRange(record, chartIndex, series, VALUE_KEY)) == null;
    }

    /** The largest point count of the visible series (of the first one only for a pie). */
    public static int getMaxPointNum(DoorsRecord record, int chartIndex, boolean pie) {
        int[] series = ChartEditUtil.getVisibleSeriesIndexes(record, chartIndex);
        int max = 0;
        if (series == null) {
            return max;
        }
        for (int i = 0; i < series.length && (!pie || i < 1); i++) {
            ClipItemAttr clip = getRange(record, chartIndex, series[i], VALUE_KEY);
            if (clip != null) {
                max = Math.max(max, getCells(clip, 0).length);
            }
        }
        return max;
    }

    /** The category labels of the first visible series, one level per row or column of the range. */
    public static String[][] getLevelCategoryLabels(DoorsRecord record, int chartIndex, int max, boolean lastLevel) {
        int series = firstSeries(record, chartIndex);
        ClipItemAttr clip = series < 0 ? null : getRange(record, chartIndex, series, CATEGORY_KEY);
        SheetView sheet = getSheet(clip);
        if (sheet == null) {
            return null;
        }
        int startRow = clip.getSizes()[0];
        int startColumn = clip.getPositions()[0];
        int endRow = clip.getOffsets()[0];
        int endColumn = clip.getMargins()[0];
        // Points run along the longer side of the range, levels along the shorter one.
        boolean pointsInRows = endRow - startRow >= endColumn - startColumn;
        int levels = pointsInRows ? endColumn - startColumn + 1 : endRow - startRow + 1;
        int points = pointsInRows ? endRow - startRow + 1 : endColumn - startColumn + 1;
        int count = max > 0 ? max : points;
        int first = lastLevel ? levels - 1 : 0;
        String[][] labels = new String[levels - first][count];
        for (int level = first; level < levels; level++) {
            for (int p = 0; p < count && p < points; p++) {
                int row = pointsInRows ? startRow + p : startRow + level;
                int column = pointsInRows ? startColumn + level : startColumn + p;
                labels[level - first][p] = toText(sheet.getValueAt(row, column));
            }
        }
        return labels;
    }

    public static String[][] getCategoryLabels(DoorsRecord record, int chartIndex, int max) {
        return getLevelCategoryLabels(record, chartIndex, max, false);
    }

    public static String[][] getFormatCategoryLabels(DoorsRecord record, int chartIndex, int max) {
        return getLevelCategoryLabels(record, chartIndex, max, false);
    }

    /** The category values of the first visible series, or null when they are not all numbers. */
    public static double[] getCategoryValues(DoorsRecord record, int chartIndex, int max) {
        int series = firstSeries(record, chartIndex);
        if (series < 0 || isCategoryString(record, chartIndex, max)) {
            return null;
        }
        return readNumbers(record, chartIndex, series, CATEGORY_KEY, max);
    }

    public static boolean isCategoryString(DoorsRecord record, int chartIndex, int max) {
        int series = firstSeries(record, chartIndex);
        return series >= 0 && hasText(record, chartIndex, series, CATEGORY_KEY, max);
    }

    /** Default category values 1, 2, ..., count when oneBased, else 0, 1, ..., count - 1. */
    public static double[] getDefaultCategoryValues(int count, boolean oneBased) {
        double[] values = createValues(count);
        if (oneBased) {
            for (int i = 0; i < values.length; i++) {
                values[i] += 1;
            }
        }
        return values;
    }

    /** The value texts of a series; infos is left empty, as the texts are read already formatted. */
    public static String[] getFormatYValues(DoorsRecord record, int chartIndex, int series, int max,
            ArrayList<int[]> infos) {
        return readTexts(record, chartIndex, series, VALUE_KEY, max);
    }

    public static String[] getFormatXValues(DoorsRecord record, int chartIndex, int series, int max,
            ArrayList<int[]> infos) {
        return readTexts(record, chartIndex, series, CATEGORY_KEY, max);
    }

    /** The value texts of the visible series, one row per series, count points each. */
    public static String[][] getStringMatrix(DoorsRecord record, int chartIndex, int count) {
        int[] series = ChartEditUtil.getVisibleSeriesIndexes(record, chartIndex);
        if (series == null) {
            return null;
        }
        String[][] matrix = new String[series.length][];
        for (int i = 0; i < series.length; i++) {
            matrix[i] = readTexts(record, chartIndex, series[i], VALUE_KEY, count);
        }
        return matrix;
    }

    /** Whether the series is left out because its linked cells are all hidden. */
    public static boolean isSeriesHidden(DoorsRecord record, int chartIndex, int series) {
        return isLabelHidden(record, chartIndex, ChartEditUtil.getLabelAt(record, chartIndex, series));
    }

    public static boolean isLabelHidden(DoorsRecord record, int chartIndex, LinkAttr link) {
        return link != null && ChartUtils.isChartRangeSelected(record, chartIndex, link);
    }

    /** The ids of the sheets of a book (each sheet's getSheetIndex, as book.getSheet(int) looks them up), each of which may hold charts. */
    public static int[] getSheetIndexes(Workbook book) {
        if (book == null) {
            return null;
        }
        int[] indexes = new int[Math.max(book.getSheetCount(), 0)];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = book.getSheetVector().get(i).getSheetIndex();
        }
        return indexes;
    }

    /** Charts shown now; each registers itself when it is made. */
    private static final ArrayList<WeakReference<VChart>> charts = new ArrayList<WeakReference<VChart>>();

    public static synchronized void register(VChart chart) {
        charts.add(new WeakReference<VChart>(chart));
    }

    private static synchronized ArrayList<VChart> liveCharts() {
        ArrayList<VChart> live = new ArrayList<VChart>();
        for (Iterator<WeakReference<VChart>> it = charts.iterator(); it.hasNext(); ) {
            VChart chart = it.next().get();
            if (chart == null) {
                it.remove();
            } else {
                live.add(chart);
            }
        }
        return live;
    }

    public static boolean hasChartObjects() {
        return !liveCharts().isEmpty();
    }

    /** Drops the charts that are no longer shown. */
    public static synchronized void clearCache() {
        for (Iterator<WeakReference<VChart>> it = charts.iterator(); it.hasNext(); ) {
            VChart chart = it.next().get();
            if (chart == null || !chart.isAttachedToWindow()) {
                it.remove();
            }
        }
    }

    /** Marks every chart's data stale; with recalc set the data is re-read at once. */
    public static void refreshAll(boolean recalc) {
        for (VChart chart : liveCharts()) {
            chart.setNeedRefreshData(true);
            if (recalc) {
                chart.recalc();
            }
            chart.postInvalidate();
        }
    }

    /** Marks every chart's data stale, and its layout as well when layout is set. */
    public static void refreshCharts(boolean layout) {
        for (VChart chart : liveCharts()) {
            chart.setNeedRefreshData(true);
            if (layout) {
                chart.setNeedLayout(true);
            }
            chart.postInvalidate();
        }
    }

    /** Marks the charts that read the changed cell as stale. */
    public static void notifyCellChanged(SheetView sheet, int row, int col) {
        int[] keys = {NAME_KEY, CATEGORY_KEY, VALUE_KEY, BUBBLE_KEY};
        for (VChart chart : liveCharts()) {
            int[] series = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex, false);
            boolean hit = false;
            for (int i = 0; series != null && i < series.length && !hit; i++) {
                for (int key : keys) {
                    ClipItemAttr clip = getRange(chart.isheet, chart.chartIndex, series[i], key);
                    if (clip != null && getSheet(clip) == sheet && contains(clip, row, col)) {
                        hit = true;
                        break;
                    }
                }
            }
            if (hit) {
                chart.setNeedRefreshData(true);
                chart.postInvalidate();
            }
        }
    }

    private static boolean contains(ClipItemAttr clip, int row, int col) {
        int[] startRows = clip.getSizes();
        for (int i = 0; i < startRows.length; i++) {
            if (row >= startRows[i] && row <= clip.getOffsets()[i]
                    && col >= clip.getPositions()[i] && col <= clip.getMargins()[i]) {
                return true;
            }
        }
        return false;
    }
}
