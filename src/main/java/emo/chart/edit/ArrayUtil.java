package emo.chart.edit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import emo.book.model.Sheet;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.commonkit.ReferenceParser;
import emo.main.MainApp;
import emo.ss.formula2.FormulaEvaluator;
import emo.style.FormulaToken;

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

    /**
     * labels with one more series link added: the series' name, category, value and bubble
     * references (each may be null but the value) are stored in the chart's reference list (the
     * 589824 list under key 16210 of the chart style, made when missing), and the link keeps their
     * places under ChartDataUtil's keys, where ChartDataUtil.getRange reads them, and their range
     * mask (1 name, 2 categories, 4 values, 8 bubble sizes) under RANGE_FLAGS_KEY, as the loaders set it.
     */
    public static Object[] appendSeries(Object[] labels, DoorsRecord record, int chartIndex, ClipItemAttr nameRef,
                                        ClipItemAttr categoryRef, ClipItemAttr valueRef, ClipItemAttr bubbleRef) {
        int row = AttrHelper.findAttrIndex(record, chartIndex, 589824);
        if (row == -1 || row == Integer.MAX_VALUE) {
            emo.attr.ShapeStyleAttr style = (emo.attr.ShapeStyleAttr) record.getObjects(chartIndex)[0];
            row = record.addObjects(new Object[0]);
            style.setOthers(CellRangeUtils.setIntKeep(style.getOthers(), 16210, row, false));
        }
        LinkAttr link = new LinkAttr();
        ClipItemAttr[] refs = {nameRef, categoryRef, valueRef, bubbleRef};
        int[] keys = {ChartDataUtil.NAME_KEY, ChartDataUtil.CATEGORY_KEY, ChartDataUtil.VALUE_KEY,
                ChartDataUtil.BUBBLE_KEY};
        int flags = 0;
        for (int i = 0; i < refs.length; i++) {
            if (refs[i] != null) {
                int column = record.addObject(row, refs[i]);
                link.setOthers(CellRangeUtils.setIntKeep(link.getOthers(), keys[i], column, false));
                flags |= 1 << i;
            }
        }
        setRangeFlags(link, flags);
        return append(labels, link);
    }

    /**
     * Points the series link at a cell range under the key (ChartDataUtil's NAME_KEY,
     * CATEGORY_KEY, VALUE_KEY or BUBBLE_KEY): the range goes into the chart's 589824 list (made
     * when missing, as in appendSeries) and the link keeps its place there, where
     * ChartDataUtil.getRange reads it.
     */
    public static void setDataRange(LinkAttr link, int key, DoorsRecord record, int chartIndex, ClipItemAttr range) {
        if (link == null || range == null) {
            return;
        }
        int row = AttrHelper.findAttrIndex(record, chartIndex, 589824);
        if (row == -1 || row == Integer.MAX_VALUE) {
            emo.attr.ShapeStyleAttr style = (emo.attr.ShapeStyleAttr) record.getObjects(chartIndex)[0];
            row = record.addObjects(new Object[0]);
            style.setOthers(CellRangeUtils.setIntKeep(style.getOthers(), 16210, row, false));
        }
        int column = record.addObject(row, range);
        link.setOthers(CellRangeUtils.setIntKeep(link.getOthers(), key, column, false));
    }

    /**
     * Points the series link at its name, category, value and bubble size ranges (each may be
     * null, and is then left unset) through setDataRange under ChartDataUtil's NAME_KEY,
     * CATEGORY_KEY, VALUE_KEY and BUBBLE_KEY, in the order appendSeries takes them.
     */
    public static void setReferences(DoorsRecord record, int chartIndex, LinkAttr link, ClipItemAttr nameRef,
                                     ClipItemAttr categoryRef, ClipItemAttr valueRef, ClipItemAttr bubbleRef) {
        setDataRange(link, ChartDataUtil.NAME_KEY, record, chartIndex, nameRef);
        setDataRange(link, ChartDataUtil.CATEGORY_KEY, record, chartIndex, categoryRef);
        setDataRange(link, ChartDataUtil.VALUE_KEY, record, chartIndex, valueRef);
        setDataRange(link, ChartDataUtil.BUBBLE_KEY, record, chartIndex, bubbleRef);
    }

    /**
     * The cell range the series link keeps under the key (see setDataRange), or null when it has
     * none there.
     */
    public static ClipItemAttr getLinkedAttr(LinkAttr link, int key, DoorsRecord record, int chartIndex) {
        if (link == null || record == null) {
            return null;
        }
        int column = CellRangeUtils.lookupRef(link.getOthers(), key);
        if (column == -1 || column == Integer.MAX_VALUE) {
            return null;
        }
        int row = AttrHelper.findAttrIndex(record, chartIndex, 589824);
        if (row == -1 || row == Integer.MAX_VALUE) {
            return null;
        }
        Object[] items = record.getRow(row);
        if (items == null || column < 0 || column >= items.length || !(items[column] instanceof ClipItemAttr)) {
            return null;
        }
        return (ClipItemAttr) items[column];
    }

    /** Key of a series link's range flags: bits 0 to 3 mark a cell range for the name, categories,
     * values and bubble sizes (16236 to 16239), as ChartEditUtil.getLabelSources reads them. */
    private static final int RANGE_FLAGS_KEY = 16240;

    /** The range flags of the series link (see RANGE_FLAGS_KEY); 0 when it has none. */
    public static int getRangeFlags(LinkAttr link) {
        int flags = link == null ? Integer.MAX_VALUE : CellRangeUtils.lookupRef(link.getOthers(), RANGE_FLAGS_KEY);
        // choice: a link without flags has no range under any of its keys
        return flags == Integer.MAX_VALUE || flags == -1 ? 0 : flags;
    }

    /** Sets the range flags of the series link (see RANGE_FLAGS_KEY). */
    public static void setRangeFlags(LinkAttr link, int flags) {
        if (link != null) {
            link.setOthers(CellRangeUtils.setIntKeep(link.getOthers(), RANGE_FLAGS_KEY, flags, false));
        }
    }

    /** Key of a series' literal name (a String) on its link. */
    private static final int NAME_TEXT_KEY = 32758;
    /** Key of a series' literal categories (a String[]) on its link. */
    private static final int CATEGORY_TEXT_KEY = 32759;

    /**
     * Keeps literal values of a series on its link (key 32760 the y values, 32761 the bubble
     * sizes), for a series that has no cell range under that key (see putLiteral).
     */
    public static void setValues(DoorsRecord record, LinkAttr link, int key, double[] values) {
        putLiteral(record, link, key, values);
    }

    /** The literal values the link keeps under the key (see setValues), or null when it has none. */
    public static double[] getValues(DoorsRecord record, LinkAttr link, int key) {
        Object values = getLiteral(record, link, key);
        return values instanceof double[] ? (double[]) values : null;
    }

    /** Keeps the literal category texts of a series on its link (key 32759). */
    public static void setCategories(DoorsRecord record, LinkAttr link, String[] categories) {
        putLiteral(record, link, CATEGORY_TEXT_KEY, categories);
    }

    /** The literal category texts the link keeps (see setCategories), or null when it has none. */
    public static String[] getCategories(DoorsRecord record, LinkAttr link) {
        Object categories = getLiteral(record, link, CATEGORY_TEXT_KEY);
        return categories instanceof String[] ? (String[]) categories : null;
    }

    /** Keeps the literal name of a series on its link (key 32758, which StyleHandler reads). */
    public static void setSeriesName(DoorsRecord record, LinkAttr link, String name) {
        putLiteral(record, link, NAME_TEXT_KEY, name);
    }

    /** The literal name the link keeps (see setSeriesName), or null when it has none. */
    public static String getSeriesName(DoorsRecord record, LinkAttr link) {
        Object name = getLiteral(record, link, NAME_TEXT_KEY);
        return name instanceof String ? (String) name : null;
    }

    /**
     * Puts a literal value into the data host's row of the key's reference type
     * (CellRangeUtils.getRefType) and keeps its place on the link under the key, where
     * CellRangeUtils.getValue reads it. A value already kept there is replaced in place.
     */
    private static void putLiteral(DoorsRecord record, LinkAttr link, int key, Object value) {
        DoorsRecord data = record == null ? null : record.getDataHost();
        int type = CellRangeUtils.getRefType(key);
        if (data == null || link == null || value == null || type <= 0) {
            return;
        }
        int oldRef = CellRangeUtils.lookupRef(link.getOthers(), key);
        int ref;
        if (oldRef != Integer.MAX_VALUE && oldRef != -1) {
            ref = data.putValue(type, oldRef, value);
        } else {
            ref = data.addObject(type, value);
        }
        link.setOthers(CellRangeUtils.setIntKeep(link.getOthers(), key, ref, false));
    }

    private static Object getLiteral(DoorsRecord record, LinkAttr link, int key) {
        if (record == null || link == null) {
            return null;
        }
        return CellRangeUtils.getValue(link.getOthers(), key, record);
    }

    /**
     * The numbers of a literal list such as {1,2.5,3} (the braces may be left off), in order. An
     * item that is no number throws NumberFormatException, which the loaders catch.
     */
    public static double[] parseDoubles(String text) {
        String[] items = splitList(text);
        double[] values = new double[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = Double.parseDouble(items[i].trim());
        }
        return values;
    }

    /**
     * The text of one number of a literal list such as {1,2.5,3}, as parseDoubles reads it back:
     * a whole number without a fraction ("3"), any other in plain decimal notation without
     * trailing zeros ("2.5").
     */
    public static String formatNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * The texts of a literal list such as {"a","b"} (the braces may be left off), in order, each
     * without its surrounding quotes, as ChartXmlLoader's quoted lists are read.
     */
    public static String[] parseStrings(String text) {
        String[] items = splitList(text);
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (item.length() >= 2 && item.startsWith("\"") && item.endsWith("\"")) {
                items[i] = item.substring(1, item.length() - 1);
            }
        }
        return items;
    }

    /** The comma-separated items of a literal list, its enclosing braces dropped. */
    private static String[] splitList(String text) {
        String list = text.trim();
        if (list.startsWith("{") && list.endsWith("}")) {
            list = list.substring(1, list.length() - 1);
        }
        return list.split(",", -1);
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

    /** Points the series' name at the cells the reference text names (see setReference). */
    public static String setRefText(DoorsRecord record, int chartIndex, String ref, int series) {
        return setReference(record, chartIndex, series, ChartDataUtil.NAME_KEY, ref);
    }

    /** Points the series' x values (categories) at the cells the reference text names. */
    public static String setBorder(DoorsRecord record, int chartIndex, String ref, int series) {
        return setReference(record, chartIndex, series, ChartDataUtil.CATEGORY_KEY, ref);
    }

    /** Points the series' y values at the cells the reference text names. */
    public static String applyBorderStyle2(DoorsRecord record, int chartIndex, String ref, int series) {
        return setReference(record, chartIndex, series, ChartDataUtil.VALUE_KEY, ref);
    }

    /** Points the series' bubble sizes (z values) at the cells the reference text names. */
    public static String applyBorder(DoorsRecord record, int chartIndex, String ref, int series) {
        return setReference(record, chartIndex, series, ChartDataUtil.BUBBLE_KEY, ref);
    }

    /**
     * Points the series' range under the key at the cell or area the reference text names, read on
     * the sheet of the range it has now (a sheet-qualified reference may name another sheet of that
     * book), the way ChartRangeEdit repoints a range. Returns "" when done, else the reference
     * text, which then names no cell area of the book, or the series has no cell range under the
     * key to repoint.
     */
    public static String setReference(DoorsRecord record, int chartIndex, int series, int key, String ref) {
        // choice: the failure text handed back is the reference itself; callers only test for ""
        String failed = ref == null ? "null" : ref;
        ClipItemAttr clip = ChartDataUtil.getRange(record, chartIndex, series, key);
        SheetView sheet = ChartDataUtil.getSheet(clip);
        if (sheet == null || ref == null || ref.trim().length() == 0) {
            return failed;
        }
        String text = ref.trim();
        if (text.charAt(0) == '=') {
            text = text.substring(1);
        }
        FormulaToken token = ReferenceParser.parseReference(text, sheet);
        if (token == null || token.rangeName.length() > 0 || token.baseName.length() > 0
                || token.indexA < 0 || token.indexB < 0) {
            return failed;
        }
        // choice: indexA/indexB hold the first cell (row, column), indexC/indexD the last (rows take
        // 24 bits in FormulaToken.writeRefHeader, columns 16); a single cell
        // leaves the last pair at -1.
        int startRow = token.indexA;
        int startColumn = token.indexB;
        int endRow = token.indexC < 0 ? startRow : token.indexC;
        int endColumn = token.indexD < 0 ? startColumn : token.indexD;
        int sheetIndex = clip.getIndex();
        if (token.sheetName.length() > 0) {
            int sheetId = sheet.getWorkbook().getSheetID(token.sheetName);
            if (sheetId == -1) {
                return failed;
            }
            sheetIndex = sheet.getWorkbook().getSheetIndex(sheetId);
            if (sheetIndex < 0) {
                return failed;
            }
        }
        LinkAttr link = ChartEditUtil.getLabelAt(record, chartIndex, series);
        int attrIndex = CellRangeUtils.lookupRef(link.getOthers(), key);
        int rowIndex = AttrHelper.findAttrIndex(record, chartIndex, 589824);
        clip.setIndex(sheetIndex);
        clip.setSizes(new int[]{Math.min(startRow, endRow)});
        clip.setPositions(new int[]{Math.min(startColumn, endColumn)});
        clip.setOffsets(new int[]{Math.max(startRow, endRow)});
        clip.setMargins(new int[]{Math.max(startColumn, endColumn)});
        record.setCell(rowIndex, attrIndex, clip);
        return "";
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

    /**
     * The cell ranges the chart's visible series read their names, categories, values and bubble
     * sizes from now, series by series; null when none has one.
     */
    public static ClipItemAttr[] getCurrentRef(DoorsRecord record, int chartIndex) {
        ArrayList<ClipItemAttr> refs = new ArrayList<ClipItemAttr>();
        int[] series = ChartEditUtil.getVisibleSeriesIndexes(record, chartIndex);
        int[] keys = {ChartDataUtil.NAME_KEY, ChartDataUtil.CATEGORY_KEY, ChartDataUtil.VALUE_KEY,
                ChartDataUtil.BUBBLE_KEY};
        for (int i = 0; series != null && i < series.length; i++) {
            for (int key : keys) {
                ClipItemAttr clip = ChartDataUtil.getRange(record, chartIndex, series[i], key);
                if (clip != null) {
                    refs.add(clip);
                }
            }
        }
        return refs.isEmpty() ? null : refs.toArray(new ClipItemAttr[refs.size()]);
    }

    /**
     * The sheet the first of the references lies on, or null when none lies on a sheet; the areas
     * of the references on that sheet are added to ranges as CellRange. A reference without a book
     * name is taken in the owner's book.
     */
    public static SheetView resolveRefSheet(ClipItemAttr[] refs, Vector<Object> ranges, Sheet owner) {
        SheetView found = null;
        for (int i = 0; refs != null && i < refs.length; i++) {
            ClipItemAttr clip = refs[i];
            SheetView sheet = ChartDataUtil.getSheet(clip);
            // choice: a range with no book name lies in the book of the chart's own sheet
            if (sheet == null && clip != null && owner != null && owner.getWorkbook() != null
                    && (clip.getText() == null || clip.getText().length() == 0)
                    && (clip.getFlags() & 393216) == 0 && clip.getIndex() >= 0) {
                sheet = owner.getWorkbook().getSheet(clip.getIndex());
            }
            if (sheet == null || (found != null && sheet != found)) {
                continue;
            }
            found = sheet;
            int[] startRows = clip.getSizes();
            int[] startColumns = clip.getPositions();
            int[] endRows = clip.getOffsets();
            int[] endColumns = clip.getMargins();
            for (int j = 0; ranges != null && j < startRows.length; j++) {
                ranges.add(new CellRange(startRows[j], startColumns[j], endRows[j], endColumns[j]));
            }
        }
        return found;
    }

    /**
     * Parses the reference text of a chart series (one area or a list of areas, as a chart file
     * keeps it) on the given sheet: its areas are added to ranges as CellRange and the sheet they
     * lie on is returned. A sheet-qualified area is read on that sheet of its book (of the external
     * book when it names one). Null when the text names no cell area, a sheet is not found, or the
     * areas lie on more than one sheet (as ReferenceHelper.parseRanges asks).
     */
    public static SheetView parseRanges(String text, Vector<Object> ranges, SheetView sheet) {
        if (text == null || text.trim().length() == 0 || sheet == null) {
            return null;
        }
        FormulaToken[] tokens = FormulaEvaluator.evaluateArray(text.trim(), sheet, null);
        if (tokens == null || tokens.length == 0) {
            return null;
        }
        SheetView found = null;
        for (int i = 0; i < tokens.length; i++) {
            FormulaToken token = tokens[i];
            if (token == null || token.rangeName.length() > 0 || token.indexA < 0 || token.indexB < 0) {
                return null;
            }
            SheetView target = sheet;
            if (token.sheetName.length() > 0) {
                token.getText(sheet);
                int sheetId = token.getSheetId();
                int otherId = token.getOtherSheetId();
                if (sheetId == -1 || (otherId != -1 && otherId != sheetId)) {
                    return null;
                }
                Workbook book = sheet.getWorkbook();
                if (token.baseName.length() > 0) {
                    DoorsDocument document = DocumentRegistry.find(token.dirPath + token.baseName);
                    book = document == null ? null : document.getWorkBook();
                }
                target = book == null ? null : book.getSheet(sheetId);
            }
            if (target == null || (found != null && target != found)) {
                return null;
            }
            found = target;
            // a single cell leaves the last pair at -1 (see setReference)
            int endRow = token.indexC < 0 ? token.indexA : token.indexC;
            int endColumn = token.indexD < 0 ? token.indexB : token.indexD;
            ranges.add(new CellRange(token.indexA, token.indexB, endRow, endColumn));
        }
        return found;
    }

    /**
     * The areas of ranges (CellRange, in their order) held inside the sheet's cells: each start and
     * end is kept within 0..lastRow and 0..lastColumn, and start and end are put in order.
     */
    public static ArrayList<CellRange> normalizeRanges(Vector<Object> ranges, int lastRow, int lastColumn) {
        ArrayList<CellRange> list = new ArrayList<CellRange>();
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            CellRange range = (CellRange) ranges.get(i);
            int startRow = Math.max(0, Math.min(lastRow, Math.min(range.getStartRow(), range.getEndRow())));
            int startColumn = Math.max(0, Math.min(lastColumn, Math.min(range.getStartColumn(), range.getEndColumn())));
            int endRow = Math.max(0, Math.min(lastRow, Math.max(range.getStartRow(), range.getEndRow())));
            int endColumn = Math.max(0, Math.min(lastColumn, Math.max(range.getStartColumn(), range.getEndColumn())));
            list.add(new CellRange(startRow, startColumn, endRow, endColumn));
        }
        return list;
    }

    /** Clears the chart data area shown on the active sheet (see showEditBar). */
    public static void hideEditBar() {
        emo.ss.embed.SheetView view = MainApp.getInstance().getActiveTable();
        if (view != null) {
            view.setChartDataArea(null);
        }
    }

    /**
     * Whether the chart takes its series from rows: bit 8 of the layout attribute (-197), the
     * same flag VChart.chartIsRow reads and the UOF chart reader sets from "row"/"col".
     */
    public static boolean isPlotByRow(DoorsRecord record, int chartIndex) {
        return AttrHelper.testBit(AttrHelper.getIntAttr(record, chartIndex, 0x30000, -197), 8);
    }

    /**
     * Whether the chart's series take their data from rows, worked out from the cells they read
     * (for the chart files that keep no row/column flag): the values of the first visible series
     * that reads cells for them, else its categories, decide; an area wider than it is high lies
     * along a row. The chart readers set bit 8 of the layout attribute (-197) from it, which
     * isPlotByRow reads back; false when no series reads cells.
     */
    public static boolean isSeriesInRows(DoorsRecord record, int chartIndex) {
        int[] series = ChartEditUtil.getVisibleSeriesIndexes(record, chartIndex);
        int[] keys = {ChartDataUtil.VALUE_KEY, ChartDataUtil.CATEGORY_KEY};
        for (int key : keys) {
            for (int i = 0; series != null && i < series.length; i++) {
                ClipItemAttr clip = ChartDataUtil.getRange(record, chartIndex, series[i], key);
                int[] startRows = clip != null ? clip.getSizes() : null;
                if (startRows == null || startRows.length == 0) {
                    continue;
                }
                int rows = Math.abs(clip.getOffsets()[0] - startRows[0]) + 1;
                int columns = Math.abs(clip.getMargins()[0] - clip.getPositions()[0]) + 1;
                // choice: a single cell says nothing about the direction, so the next series is read
                if (rows != columns) {
                    return rows < columns;
                }
            }
        }
        return false;
    }

    /**
     * The chart's data area as reference text (as "Sheet1!$A$1:$D$5"), which the UOF chart
     * writer keeps beside the by-row flag: the block covering the cell ranges the visible series
     * read (getCurrentRef) on the sheet of the first of them (resolveRefSheet); null when no
     * series reads cells.
     */
    public static String getDataRange(DoorsRecord record, int chartIndex) {
        Vector<Object> ranges = new Vector<Object>();
        SheetView sheet = resolveRefSheet(getCurrentRef(record, chartIndex), ranges, null);
        if (sheet == null || ranges.isEmpty()) {
            return null;
        }
        // choice: one block over all series' areas, the data range a chart is made from
        int firstRow = Integer.MAX_VALUE;
        int firstColumn = Integer.MAX_VALUE;
        int lastRow = Integer.MIN_VALUE;
        int lastColumn = Integer.MIN_VALUE;
        for (int i = 0; i < ranges.size(); i++) {
            CellRange range = (CellRange) ranges.get(i);
            firstRow = Math.min(firstRow, Math.min(range.getStartRow(), range.getEndRow()));
            firstColumn = Math.min(firstColumn, Math.min(range.getStartColumn(), range.getEndColumn()));
            lastRow = Math.max(lastRow, Math.max(range.getStartRow(), range.getEndRow()));
            lastColumn = Math.max(lastColumn, Math.max(range.getStartColumn(), range.getEndColumn()));
        }
        return sheet.getRangeText(firstRow, firstColumn, lastRow - firstRow + 1, lastColumn - firstColumn + 1); // row and column counts, as PasteLinkUtil passes
    }
}
