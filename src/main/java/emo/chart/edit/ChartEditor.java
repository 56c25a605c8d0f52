package emo.chart.edit;

import emo.api.chart.ChartFactory;
import emo.book.model.Sheet;
import emo.chart.attr.ChartObject;
import emo.chart.attr.ChartRangeEdit;
import emo.chart.control.ApplicationUtil;
import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.attr.ClipItemAttr;
import emo.attr.ShapeStyleAttr;
import app.doors.CellRange;
import app.doors.DoorsRecord;

import java.util.Vector;

/**
 * Builds a chart from a data range of a sheet (the chart wizard's model: ChartUtils builds its
 * sample charts with it, ApplicationUtil rebuilds an edited chart on a scratch sheet), and edits
 * the data source of an existing chart (the sheet mediator's data-source chooser: getFormula gives
 * the chart's ranges as text, setFormula reads the edited text and editChartData applies it).
 *
 * The first row and column of a data range are taken as the series names and category labels when
 * they hold text (the callers write the labels there and leave the corner cell empty).
 */
public class ChartEditor implements ChartFactory {

    /** Default size of a new floating chart, in pixels. */
    // choice: no caller gives the size of a new chart; 360 x 216 (5 x 3 inches at 72 dpi) is used.
    private static final float DEFAULT_WIDTH = 360f;
    private static final float DEFAULT_HEIGHT = 216f;

    /** Chart type attribute of the chart area (type in the upper, sub type in the lower 16 bits). */
    private static final int TYPE_ATTR = 16209;
    /** Layout flags of the chart area; bit 8 set puts one series in each row. */
    private static final int LAYOUT_ATTR = -197;

    private Sheet sheet;
    // choice: the two flags of the wizard constructor are read as "floating chart shape" (else
    // the sheet's application chart) and "series in rows" (else in columns).
    private boolean floating;
    private boolean byRows;
    /** A chart whose type a new chart takes (null: type 0, or the type given to createChart). */
    private VChart source;

    /** Data-source editing: the chart, where it lives (0 shape, 1 cell, 2 chart sheet) and its shape. */
    private int mode;
    private VChart chart;
    private int chartPlace = -1;
    private EditableObject shape;
    private CellRange[] newRanges;

    public ChartEditor(Sheet sheet, boolean floating, boolean byRows, VChart source) {
        this.sheet = sheet;
        this.floating = floating;
        this.byRows = byRows;
        this.source = source;
    }

    /** mode 1 edits the data ranges of chart, which is shown as chartPlace says (see above). */
    public ChartEditor(int mode, Sheet sheet, VChart chart, int chartPlace, EditableObject shape) {
        this.mode = mode;
        this.sheet = sheet;
        this.chart = chart;
        this.chartPlace = chartPlace;
        this.shape = shape;
        this.byRows = chart != null && chart.chartIsRow();
    }

    // ---- Building a chart

    @Override
    public EditableObject createChart(Vector v) {
        return build(null, v, 0, 0, source != null ? source.getChartType() << 16 : 0);
    }

    /**
     * A chart of the given type at (x, y) on the sheet; the type is packed as TYPE_ATTR keeps it
     * (type in the upper, sub type in the lower 16 bits), as the word processor's insertChart packs it.
     */
    public EditableObject createChart(Vector v, int x, int y, int type) {
        return build(null, v, x, y, type);
    }

    /** As createChart(Vector, int, int, int), with the chart record added to docs. */
    public EditableObject createChartAt(DoorsRecord docs, Vector v, int x, int y, int type) {
        return build(docs, v, x, y, type);
    }

    /**
     * Rebuilds the chart of obj on the data range v (filled up to maxRow and maxColumn) with the
     * type of chart; the new chart takes obj's place and bounds.
     */
    public EditableObject createChartFromShape(Vector v, int maxRow, int maxColumn, EditableObject obj, VChart chart) {
        if (v != null && v.isEmpty() && maxRow >= 0 && maxColumn >= 0) {
            v.addElement(new CellRange(0, 0, maxRow, maxColumn));
        }
        int type = (chart != null ? chart.getChartType() : source != null ? source.getChartType() : 0) << 16;
        EditableObject created = build(null, v, 0, 0, type);
        if (created instanceof ShapeObject && obj != null) {
            ((ShapeObject) created).setBounds(obj.getX(), obj.getY(), obj.getX() + obj.getWidth(), obj.getY() + obj.getHeight());
        }
        return created;
    }

    private EditableObject build(DoorsRecord docs, Vector v, int x, int y, int type) {
        if (sheet == null || v == null || v.isEmpty() || !(v.elementAt(0) instanceof CellRange)) {
            return null;
        }
        DoorsRecord record = docs != null ? docs : sheet.getRecord();
        if (record == null) {
            record = sheet;
        }
        int chartIndex = record.addObjects(new ShapeStyleAttr[]{new ShapeStyleAttr()});
        ChartObject chartObject = new ChartObject(record, chartIndex);
        // The type is a private value of the chart style, where VChart.getChartType reads it.
        AttrHelper.applyIntAttr(record, chartIndex, 196608, -1, -1, TYPE_ATTR, type, false);
        AttrHelper.setIntAttrDefault(record, chartIndex, 196608, LAYOUT_ATTR,
                AttrHelper.setFlagBit(AttrHelper.getIntAttr(record, chartIndex, 196608, LAYOUT_ATTR), byRows, 8));
        EditableObject result = null;
        if (floating) {
            ShapeObject view = new ShapeObject(record, chartObject, 1, null, null);
            view.setBounds(x, y, x + DEFAULT_WIDTH, y + DEFAULT_HEIGHT);
            result = view;
        } else {
            sheet.getWorkbook().setIApplicationChart(sheet.getSheetIndex(), chartObject);
        }
        VChart vchart = chartObject.getChart();
        CellRange[] parts = splitRange((CellRange) v.elementAt(0), byRows);
        new ChartRangeEdit(result, vchart, parts);
        return result;
    }

    /**
     * The data, series-name and category parts of a range: a first row or column that holds text
     * gives the names (or the categories) of series in columns (rows); the rest is data.
     */
    private CellRange[] splitRange(CellRange range, boolean rows) {
        int r0 = range.getStartRow(), c0 = range.getStartColumn();
        int r1 = range.getEndRow(), c1 = range.getEndColumn();
        // An empty top-left cell of a block marks its first row and column as labels, numbers too
        // (as the callers lay them out: ApplicationUtil.editChart writes category texts there).
        boolean corner = r1 > r0 && c1 > c0 && isEmpty(r0, c0);
        boolean headRow = r1 > r0 && (corner || isLabel(r0, c1 > c0 ? c0 + 1 : c0));
        boolean headColumn = c1 > c0 && (corner || isLabel(r1 > r0 ? r0 + 1 : r0, c0));
        int dr = headRow ? r0 + 1 : r0;
        int dc = headColumn ? c0 + 1 : c0;
        CellRange data = new CellRange(dr, dc, r1, c1);
        CellRange top = headRow ? new CellRange(r0, dc, r0, c1) : null;
        CellRange left = headColumn ? new CellRange(dr, c0, r1, c0) : null;
        // By rows each row is a series: its name is in the left column, the categories on top.
        return rows ? new CellRange[]{data, left, top} : new CellRange[]{data, top, left};
    }

    private boolean isLabel(int row, int column) {
        Object value = sheet.getCellValue(row, column);
        return value instanceof String && !ArrayUtil.isNumeric((String) value);
    }

    private boolean isEmpty(int row, int column) {
        Object value = sheet.getCellValue(row, column);
        return value == null || value instanceof String && ((String) value).trim().length() == 0;
    }

    // ---- Editing the data source of a chart

    /** Whether the chart has data ranges to show as text. */
    public boolean isFormulaSet() {
        return chart != null && ArrayUtil.getCurrentRef(chart.isheet, chart.chartIndex) != null;
    }

    /** The chart's data ranges as text ("A1:D4", areas joined by ","), covering all its series. */
    public String getFormula() {
        if (chart == null) {
            return "";
        }
        ClipItemAttr[] refs = ArrayUtil.getCurrentRef(chart.isheet, chart.chartIndex);
        if (refs == null) {
            return "";
        }
        int r0 = Integer.MAX_VALUE, c0 = Integer.MAX_VALUE, r1 = -1, c1 = -1;
        for (ClipItemAttr ref : refs) {
            int count = ref.getSizes().length;
            for (int i = 0; i < count; i++) {
                r0 = Math.min(r0, ref.getSizes()[i]);
                c0 = Math.min(c0, ref.getPositions()[i]);
                r1 = Math.max(r1, ref.getOffsets()[i]);
                c1 = Math.max(c1, ref.getMargins()[i]);
            }
        }
        // choice: the chooser shows one area, the bounding box of all series references.
        return r1 < 0 ? "" : toText(new CellRange(r0, c0, r1, c1));
    }

    /**
     * Reads the edited ranges text; flag 1 puts a series in each row, 2 in each column. Returns 0
     * when the text names at least one range, else -1 (nothing is kept).
     */
    public int setFormula(String text, int flag, boolean keepOrientation) {
        CellRange[] ranges = parse(text);
        if (ranges == null) {
            newRanges = null;
            return -1;
        }
        newRanges = ranges;
        if (!keepOrientation && (flag == 1 || flag == 2)) {
            byRows = flag == 1;
        }
        return 0;
    }

    /** Applies the ranges read by setFormula to the chart, as one undoable edit. */
    public void editChartData() {
        if (chart == null || newRanges == null) {
            return;
        }
        int layout = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, LAYOUT_ATTR);
        AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, LAYOUT_ATTR, AttrHelper.setFlagBit(layout, byRows, 8));
        CellRange all = newRanges[0];
        for (int i = 1; i < newRanges.length; i++) {
            CellRange r = newRanges[i];
            all = new CellRange(Math.min(all.getStartRow(), r.getStartRow()), Math.min(all.getStartColumn(), r.getStartColumn()),
                    Math.max(all.getEndRow(), r.getEndRow()), Math.max(all.getEndColumn(), r.getEndColumn()));
        }
        ChartRangeEdit edit = new ChartRangeEdit(shape, chart, splitRange(all, byRows));
        ApplicationUtil.fireUndo(chart.getUndoManager(), edit, "\u6570\u636e\u6e90"); // 数据源
    }

    // ---- Range text

    private static String toText(CellRange range) {
        String start = columnName(range.getStartColumn()) + (range.getStartRow() + 1);
        String end = columnName(range.getEndColumn()) + (range.getEndRow() + 1);
        return start.equals(end) ? start : start + ":" + end;
    }

    private static String columnName(int column) {
        StringBuilder name = new StringBuilder();
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            name.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return name.toString();
    }

    /** Ranges of "A1:D4,F1:F4" (a leading "=", a sheet prefix "Name!" and "$" are skipped); null if none is valid. */
    private static CellRange[] parse(String text) {
        if (text == null) {
            return null;
        }
        Vector<CellRange> ranges = new Vector<CellRange>();
        for (String area : text.split("[,;=\\s]+")) {
            int bang = area.lastIndexOf('!');
            String[] ends = (bang >= 0 ? area.substring(bang + 1) : area).replace("$", "").split(":");
            int[] a = parseCell(ends[0]);
            int[] b = ends.length > 1 ? parseCell(ends[1]) : a;
            if (a == null || b == null) {
                continue;
            }
            ranges.addElement(new CellRange(Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                    Math.max(a[0], b[0]), Math.max(a[1], b[1])));
        }
        return ranges.isEmpty() ? null : ranges.toArray(new CellRange[ranges.size()]);
    }

    /** {row, column} of a cell name like "B3", or null. */
    private static int[] parseCell(String name) {
        int i = 0, column = 0, length = name.length();
        while (i < length && Character.isLetter(name.charAt(i))) {
            column = column * 26 + (Character.toUpperCase(name.charAt(i)) - 'A' + 1);
            i++;
        }
        if (i == 0 || i == length) {
            return null;
        }
        try {
            int row = Integer.parseInt(name.substring(i));
            return row > 0 ? new int[]{row - 1, column - 1} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
