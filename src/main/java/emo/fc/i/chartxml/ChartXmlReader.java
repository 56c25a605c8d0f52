/*
 * Reads one chart's settings from a dom4j XML tree held by the WorkbookXmlLoader owner and writes
 * them as int, float, double, string and object attributes on the sheet's DoorsRecord, keyed by
 * the chart's state id. applyTo, the public entry point, captures the sheet, record, cache and
 * chart size into fields. It then hands each root child whose attribute matches the keyword to
 * loadChartItems, which places the chart and fans out to private loaders for each kind of child
 * element. The loaders share mutable fields (flags, displayFlags, styleFlags, axisIndex,
 * chartType, chartSubType, seriesIds, objectMap), so the order of sibling elements changes what
 * gets written. release runs in applyTo's finally block and nulls that state, so an instance
 * serves one applyTo call.
 */
package emo.fc.i.chartxml;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import app.ui.widget.FormatAttributes;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.chart.pie.ChartUtils;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellCache;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.NumberParser2;
import app.wp.control.RecordUtil;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.html.StyleParser;
import emo.fc.i.export.SheetShapeWriter; // the spreadsheet shape loader (was emo.fc.uof.export.ExportContext, not the OOXML export context)
import emo.fc.i.export2.WorkbookXmlLoader;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.TextLeafElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

public class ChartXmlReader {
    /**
     * Sheet being loaded, taken from owner.currentSheet in applyTo; applyTarget places the chart
     * on it and parseSeriesRange resolves range text against it.
     */
    private SheetView sheet;
    /**
     * Record that every AttrHelper read and write in this class goes to; taken from
     * sheet.getRecord() in applyTo and nulled by release.
     */
    private DoorsRecord doc;
    /**
     * Record cache of doc's model; loadFontStyle interns its FormatAttributes here, and the shape
     * loader reads fills with it.
     */
    private AttributeTable context;
    /**
     * State id of the chart object from object.getState(); every attribute call passes it to
     * address this chart's attributes.
     */
    private int sheetId;
    /**
     * Chart-wide bit set. applyTarget resets it to 1, loadAreaStyle adds 4, loadPlotLayout adds 8,
     * applyFlagBits adds one of 16, 32, 64, 128 or 512 per filled axis slot, and loadChartItems
     * adds 2 before storing it under -197.
     */
    private int flags;
    /**
     * Index that loadTextBox falls back to when its key 10 read returns -1; seeded from
     * AttrHelper.getDefaultAttr in applyTo and replaced by loadDefaultValue once the first chart
     * child has been loaded.
     */
    private int defaultValue;
    /**
     * Chart size in points, set in applyTo; the layout and text box loaders divide
     * owner.scale-adjusted coordinates by these to store positions as fractions of the chart.
     */
    private float chartWidth;
    private float chartHeight;
    /**
     * Series-group index for 196608 writes: loadAxisGroup sets 59 for a series marked secondary
     * and 58 for any other text, and keeps the previous value when the attribute is absent, so it
     * starts at 0 until the first series sets it. Several loaders also pick between paired keys by
     * testing for 58.
     */
    private int axisIndex;
    /**
     * Chart being loaded; applyTarget stores it on the sheet or in a cell.
     */
    private ChartElement chartObject;
    /**
     * Per-slot display bits: loadChartTypeElements starts them at 48, loadDisplayMode adds 2 or
     * 64, the grid loaders add 8, loadAxisTextFormat masks with 0xef, and applyFlagBits stores the
     * result under -190 for the slot.
     */
    private int displayFlags;
    /**
     * Per-slot style bits starting at 33089: the scale loaders replace the low four bits and bit
     * 0x10000, loadFontFlags keeps those and adds label position bits, and applyFlagBits stores
     * the result under -189.
     */
    private int styleFlags;
    /**
     * Ids from the latest loadSeriesList call, one cell per child node; a child that isn't a
     * series leaves its cell at 0. loadChartItems tests it for a length of 1.
     */
    private int[] seriesIds;
    /**
     * Running count of series across the whole chart; stored as each series' order under 16244 and
     * used as the fallback id when the id attribute doesn't parse.
     */
    private int seriesCounter;
    /**
     * Series id to LinkAttr map filled by loadDataRanges and written to the record by
     * applyFormulaMap; a repeated id replaces the earlier link.
     */
    private IntHashtable2 objectMap = new IntHashtable2();
    /**
     * Loader that supplies the current sheet, the cached root element, font-name lookup and the
     * coordinate scale used by every position conversion.
     */
    private WorkbookXmlLoader owner;
    /**
     * Shape loader whose insertShape reads fill definitions for loadDataFormat and
     * loadDimensionValue.
     */
    private SheetShapeWriter chartContext;

    /**
     * Casts the owner's exportContext at construction, so a context of another type fails here
     * with ClassCastException rather than in the middle of a fill read.
     */
    public ChartXmlReader(WorkbookXmlLoader xml) {
        owner = xml;
        chartContext = (SheetShapeWriter) xml.exportContext;
    }

    /**
     * Drops every reference this reader holds and clears objectMap; afterwards owner is null, so
     * the instance can't run applyTo again.
     */
    private void release() {
        owner = null;
        sheet = null;
        doc = null;
        context = null;
        chartContext = null;
        if (objectMap != null) {
            objectMap.clear();
            objectMap = null;
        }
        chartObject = null;
        seriesIds = null;
    }

    // Converts a year/month based value into a day serial number.
    private int toDateSerial(int value, int format) {
        // Format 0 returns value unchanged; format 1 splits value into a year offset value / 12
        // and a month value % 12; format 2 takes value as years after 1900 on month 1; any other
        // format, such as a negative unit lookup, keeps year 1900 and month 1.
        if (format == 0) {
            return value;
        }
        int year = 1900;
        int month;
        if (format == 1) {
            year = 1900 + value / 12;
            month = value % 12;
        } else {
            if (format == 2) {
                year = 1900 + value;
            }
            month = 1;
        }

        // Years below 100 are widened: below 30 into the 2000s, otherwise into the 1900s. With the
        // branches above this takes a negative value, such as format 2 with -1880 giving 20 and
        // then 2020.
        if (year < 30) {
            year += 2000;
        } else if (year < 100) {
            year += 1900;
        }

        boolean leap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
        int[] days = {};
        // Counts days with the Gregorian leap-year rule and an offset of 693959. Example, format 2
        // with value 124: year 2024, 738760 - 693959 + 506 - 20 + 5 = 45292, no month loop for
        // month 1, the leap adjustment takes 1 off and the final +1 restores it, returning 45292.
        int serial = year * 365 - 693959 + year / 4 - year / 100 + year / 400;

        // Adds the lengths of the months before month from the days table; month 1 or 0 runs no
        // iterations.
        for (int i = month - 2; i >= 0; i--) {
            serial += days[i];
        }

        // For January and February of a leap year the leap day counted by year / 4 is still ahead,
        // so one day comes off before the final +1.
        return (month < 3 && leap ? serial - 1 : serial) + 1;
    }

    /**
     * Maps a subtype name to a per-family index by testing UofConstants.chartStyles entries in a
     * family-specific order; loadSeries packs the result with the family into 16243 and 16209.
     * Text matching no entry, and families 8 and 9, which have no case, yield 0; families 0 and 10
     * use the same seven tests.
     */
    private int resolveCategoryIndex(int axis, String text) {
        int value = 0;
        switch (axis) {
            case 0:
                if (UofConstants.chartStyles[0].equals(text))
                    return 0;
                if (UofConstants.chartStyles[1].equals(text))
                    return 1;
                if (UofConstants.chartStyles[2].equals(text))
                    return 2;
                if (UofConstants.chartStyles[3].equals(text))
                    return 3;
                if (UofConstants.chartStyles[10].equals(text))
                    return 4;
                if (UofConstants.chartStyles[8].equals(text))
                    return 5;
                if (UofConstants.chartStyles[4].equals(text))
                    return 6;
                break;
            case 1:
                if (UofConstants.chartStyles[0].equals(text))
                    return 0;
                if (UofConstants.chartStyles[1].equals(text))
                    return 1;
                if (UofConstants.chartStyles[2].equals(text))
                    return 2;
                if (UofConstants.chartStyles[3].equals(text))
                    return 3;
                if (UofConstants.chartStyles[10].equals(text))
                    return 4;
                if (UofConstants.chartStyles[8].equals(text))
                    return 5;
                break;
            case 2:
                // A match on this test reaches break and returns 0, the same value returned for
                // text that matches nothing.
                if (UofConstants.chartStyles[0].equals(text))
                    ;
                if (UofConstants.chartStyles[1].equals(text))
                    return 1;
                if (UofConstants.chartStyles[2].equals(text))
                    return 2;
                if (UofConstants.chartStyles[6].equals(text))
                    return 3;
                if (UofConstants.chartStyles[7].equals(text))
                    return 4;
                if (UofConstants.chartStyles[8].equals(text))
                    return 5;
                break;
            case 3:
                if (UofConstants.chartStyles[5].equals(text))
                    return 0;
                if (UofConstants.chartStyles[4].equals(text))
                    return 1;
                if (UofConstants.chartStyles[9].equals(text))
                    return 2;
                if (UofConstants.chartStyles[10].equals(text))
                    return 3;
                if (UofConstants.chartStyles[11].equals(text))
                    return 4;
                if (UofConstants.chartStyles[12].equals(text))
                    return 5;
                break;
            case 4:
                if (UofConstants.chartStyles[13].equals(text))
                    return 0;
                if (UofConstants.chartStyles[14].equals(text))
                    return 1;
                if (UofConstants.chartStyles[15].equals(text))
                    return 2;
                if (UofConstants.chartStyles[17].equals(text))
                    return 3;
                if (UofConstants.chartStyles[18].equals(text))
                    return 4;
                break;
            case 5:
                if (UofConstants.chartStyles[5].equals(text))
                    return 0;
                if (UofConstants.chartStyles[1].equals(text))
                    return 1;
                if (UofConstants.chartStyles[2].equals(text))
                    return 2;
                break;
            case 6:
                if (UofConstants.chartStyles[5].equals(text))
                ;
                if (UofConstants.chartStyles[11].equals(text))
                    return 1;
                break;
            case 7:
                if (UofConstants.chartStyles[5].equals(text))
                    return 0;
                if (UofConstants.chartStyles[6].equals(text))
                    return 1;
                if (UofConstants.chartStyles[16].equals(text))
                    return 2;
                break;
            case 10:
                if (UofConstants.chartStyles[0].equals(text))
                    return 0;
                if (UofConstants.chartStyles[1].equals(text))
                    return 1;
                if (UofConstants.chartStyles[2].equals(text))
                    return 2;
                if (UofConstants.chartStyles[3].equals(text))
                    return 3;
                if (UofConstants.chartStyles[10].equals(text))
                    return 4;
                if (UofConstants.chartStyles[8].equals(text))
                    return 5;
                if (UofConstants.chartStyles[4].equals(text))
                    return 6;
                break;
        }
        return value;
    }

    /**
     * Turns a dash style name into the dash code createLineAttr receives: dashStyles entries 5, 3,
     * 4 and 7, compared ignoring case, give 2 to 5, while text hasText rejects and unmatched text
     * both give 1.
     */
    private int parseLabelPosition(String text) {
        if (StyleParser.hasText(text))
            if (UofConstants.dashStyles[5].equalsIgnoreCase(text))
                return 2;
            else if (UofConstants.dashStyles[3].equalsIgnoreCase(text))
                return 3;
            else if (UofConstants.dashStyles[4].equalsIgnoreCase(text))
                return 4;
            else if (UofConstants.dashStyles[7].equalsIgnoreCase(text))
                return 5;
        return 1;
    }

    /**
     * Parses range text against sheet into a ClipItemAttr describing a series reference, or
     * returns null when the text isn't a usable range. key sets the shape rule: 0 accepts one
     * range that is a single row or column, 1 accepts ranges whose first range isn't
     * two-dimensional, and any other key, such as 2, accepts any shape. Any exception yields null,
     * which callers take as a literal value instead of a reference.
     */
    private ClipItemAttr parseSeriesRange(String range, int key) {
        try {
            Vector vector = new Vector();
            SheetView sheetView = ArrayUtil.parseRanges(range, vector, sheet); // choice: ChartXmlLoader.loadSeriesData twin (parseRanges)
            int count = vector.size();
            if ((sheetView == null) || (count == 0))
                return null;
            int column = ((CellRange) vector.get(0)).getColumnCount();
            int row = ((CellRange) vector.get(0)).getRowCount();
            // Example: B2:D4 is 3 by 3 and is rejected for keys 0 and 1; B2:B9 passes both;
            // B2:B9,D2:D9 passes key 1 but not key 0 because it holds two ranges.
            if (((column > 1) && (row > 1) && (key == 1)) || ((key == 0) && ((count > 1) || ((column > 1) && (row > 1)))))
                return null;
            // Passes normalizeRanges the last row and column index of the sheet that parseRanges
            // returned, not of the chart's own sheet.
            ArrayList cells = ArrayUtil.normalizeRanges(vector, sheetView.getMaxRow() - 1, sheetView.getMaxColumn() - 1); // choice: ChartXmlLoader.loadSeriesData twin (model.getMaxRow() - 1, model.getMaxColumn() - 1)
            int[] positions = null;
            int[] sizes  = null;
            int[] offsets  = null;
            int[] margins = null;
            // Collects the four corners of each range into parallel arrays in range order,
            // starting from null arrays that appendInt extends.
            for (int i = 0; i < count; i++) {
                CellRange cellRange = (CellRange) cells.get(i);
                positions = ArrayUtil.appendInt(positions, cellRange.getStartRow());
                sizes = ArrayUtil.appendInt(sizes, cellRange.getStartColumn());
                offsets = ArrayUtil.appendInt(offsets, cellRange.getEndRow());
                margins = ArrayUtil.appendInt(margins, cellRange.getEndColumn());
            }
            // The arrays go across to the setters by the pairing below: start rows to setSizes,
            // start columns to setPositions, end columns to setMargins and end rows to setOffsets;
            // keep this pairing when editing.
            ClipItemAttr attr = new ClipItemAttr();
            attr.setSizes(positions);
            attr.setPositions(sizes);
            attr.setMargins(margins);
            attr.setOffsets(offsets);
            // Book name, sheet index and sheet name come from the parsed sheet, so a reference to
            // another sheet keeps pointing there.
            attr.setText(sheetView.getOwner().getBookName());
            attr.setIndex(sheetView.getSheetIndex());
            attr.title = sheetView.getName();
            return attr;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the index stored under key 10 of group 196608, which loadFontStyle writes for the
     * chart area, into defaultValue for later text boxes; -1 and Integer.MAX_VALUE count as unset
     * and leave the previous value.
     */
    private void loadDefaultValue() {
        try {
            int index = AttrHelper.getIntAttrBool(doc, sheetId, 196608, 10, false);
            if ((index == -1) || (index == Integer.MAX_VALUE))
                return;
            defaultValue = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per filled axis slot after loadChartTypeElements and loadFontFlags have built
     * displayFlags and styleFlags: marks the slot in flags (0 adds 16, 1 adds 32, 2 adds 64, 3
     * adds 128, 4 adds 512) and stores both bit sets for that slot under -190 and -189. Another
     * type adds no bit but still writes both.
     */
    private void applyFlagBits(int type) {
        try {
            if (type == 0)
                flags |= 16;
            else if (type == 1)
                flags |= 32;
            else if (type == 2)
                flags |= 64;
            else if (type == 3)
                flags |= 128;
            else if (type == 4)
                flags |= 512;
            AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, type, -190, displayFlags);
            AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, type, -189, styleFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Family index of the most recent series, 0 to 10, with out-of-range lookups turned into 0; a
     * series without a family attribute keeps the previous series' value. loadSeriesProperties and
     * loadValueFormat branch on it.
     */
    private int chartType;
    /**
     * Subtype from resolveCategoryIndex, also carried over when a series lacks the attribute;
     * stored packed as (chartType << 16) + chartSubType.
     */
    private int chartSubType;

    /**
     * Places chartObject by the target type applyTo received: 1 makes the sheet a chart sheet and
     * registers the chart by sheet index; 2 with a position swaps the cell at row position[0],
     * column position[1] for one carrying the chart. Other types place nothing. The call then
     * resets ArrayUtil and sets flags to 1, so bits from an earlier chart don't carry over.
     */
    private void applyTarget(int type, int[] position) {
        if (type == 1) {
            sheet.setChart(true); // choice: twin BiffWorkbookReader:1839 marks the chart sheet with setChart(true) before setIApplicationChart
            sheet.getModel().getWorkBook().setIApplicationChart(sheet.getSheetIndex(), chartObject);
        } else if ((type == 2) && (position != null)) {
            int row = position[0];
            int column = position[1];
            CellAttribute cell = sheet.getCellAt(row, column);
            // When no cell exists at the position the method returns before the reset, so
            // ArrayUtil isn't reset and flags keep their previous value.
            if (cell == null)
                return;
            CellAttribute newCell;
            int index = cell.getExtAttrValue(32715);
            // A cell whose extended value 32715 is 0 or more is rebuilt by reflection as
            // emo.sheet.StyledCell so that value can be copied across; otherwise a cached cell
            // with the same attribute index carries the chart.
            if (index >= 0) {
                newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.sheet.StyledCell", new Object[]{chartObject, cell.getAttrIndex()});
                newCell.setExtAttrValue(32715, index);
            } else {
                newCell = CellCache.getCellWithAttr(chartObject, cell.getAttrIndex());
            }
            sheet.setCellAttribute(row, column, newCell);
        }
        ArrayUtil.reset();
        this.flags = 1;
    }

    private void loadPlotArea(Element element) {
        try {
            // Marks key 68 of group 262144 with -210 = 1 before reading children, so the mark
            // stands even when no fill child follows; a border child is then written under key 74
            // and a fill child under key 68.
            AttrHelper.setIntAttrEx(this.doc, this.sheetId, 262144, 68, -210, 1);
            List children = element.elements();
            if (children == null) {
                return;
            }

            int count = children.size();

            for (int i = 0; i < count; ++i) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("".equals(name)) {
                        loadBorderStyle(child, 262144, -1, 74);
                    } else if ("".equals(name)) {
                        loadDimensionValue(child, 262144, -1, 68);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an element whose index comes from loadPlotLayout's integer attribute: a font child
     * goes to key 10 of group 524288 at axisType, and the other handled child passes to
     * loadSeriesStyle, which writes group 655360 at the same index.
     */
    private void loadAxisElements(Element element, int axisType) {
        try {
            List childElements = element.elements();
            if (childElements == null)
                return;
            int count = childElements.size();
            for (int i = 0; i < count; i++) {
                Element child = (Element) childElements.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("".equals(name))
                        loadFontStyle(child, 524288, axisType, 10);
                    else if ("".equals(name))
                        loadSeriesStyle(child, axisType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a marker fill attribute and stores it under key 30 at index in group type. scaleType
     * is 0 when no symbol text is given, 1 when the text is at markerSymbols index 0 and 2
     * otherwise; with 1 and a non-negative index the symbol comes from
     * ChartUtils.getDefaultMarkerType for that index instead of the lookup.
     */
    private void loadAxisLabelStyle(Element element, int type, int index) {
        try {
            String scaleText = element.attributeValue("");
            boolean hasText = StyleParser.hasText(scaleText);
            int markType = 0;
            int scaleType;
            if (hasText) {
                markType = ColorUtil.indexOf(UofConstants.markerSymbols, scaleText);
                if (markType == 0)
                    scaleType = 1;
                else
                    scaleType = 2;
            } else {
                scaleType = 0;
            }
            String sizeText = element.attributeValue("");
            // Each color attribute gives an RGB value, or Integer.MAX_VALUE for auto or absent;
            // the paired size code is -1 when the attribute is present (auto included) and -2 when
            // it is absent, so auto and missing still reach createFillAttr differently.
            int foreColor;
            int minSize;
            if (StyleParser.hasText(sizeText)) {
                foreColor = !"auto".equalsIgnoreCase(sizeText) ? ColorUtil.parseColor(sizeText).getRgb() : Integer.MAX_VALUE;
                minSize = -1;
            } else {
                foreColor = Integer.MAX_VALUE;
                minSize = -2;
            }
            sizeText = element.attributeValue("");
            int backColor;
            int maxSize;
            if (StyleParser.hasText(sizeText)) {
                backColor = !"auto".equalsIgnoreCase(sizeText) ? ColorUtil.parseColor(sizeText).getRgb() : Integer.MAX_VALUE;
                maxSize = -1;
            } else {
                backColor = Integer.MAX_VALUE;
                maxSize = -2;
            }
            sizeText = element.attributeValue("");
            // The last attribute defaults to 5 when absent or unparseable.
            int borderStyle = StyleParser.hasText(sizeText) ? ColorUtil.parseInt(sizeText, 5) : 5;
            int markIndex = (scaleType == 1) && (index >= 0) ? ChartUtils.getDefaultMarkerType(index, AttrHelper.getAttr16629(doc, sheetId)) : markType; // choice: the automatic marker symbol by series, as the UOF writer's -162 == -1 passage (ChartXmlWriter:682)
            int attrSet = ChartEditUtil.createFillAttr(doc, scaleType, markIndex, borderStyle, foreColor, backColor, minSize, maxSize);
            AttrHelper.setIntAttrWithIndex(doc, sheetId, type, index, 30, attrSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects alignment, text direction and rotation from the children into a font attribute with
     * a fixed scale of 100, stored under key in group type, as the default when index is -1.
     * Children apply in document order, so a rotation child after a direction child overrides it:
     * rotation 45 gives direction 0 at 45 degrees, while 120 or -100 gives direction 1 at 0.
     */
    private void loadTextAlignment(Element element, int type, int index, int key) {
        try {
            List items = element.elements();
            if (items == null)
                return;
            int count = items.size();
            int direction = 1;
            int vertical = 0;
            int rotation = 0;
            int horizontalAlign = 0;
            int verticalAlign = 0;
            for (int i = 0; i < count; i++) {
                Element child = (Element) items.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("水平对齐方式_E700".equals(name)) {
                        // An alignment text outside the table returns -1 and keeps the earlier
                        // value, 0 by default.
                        int align = ColorUtil.indexOf(UofConstants.paragraphJustifications, child.getText());
                        if (align != -1)
                            horizontalAlign = align;
                    } else if ("垂直对齐方式_E701".equals(name)) {
                        int align = ColorUtil.indexOf(UofConstants.verticalCellAlignments, child.getText());
                        if (align != -1)
                            verticalAlign = align;
                    } else if ("文字排列方向_E703".equals(name)) {
                        String text = child.getText();
                        if (StyleParser.hasText(text)) {
                            // Only the first textDirections entry keeps direction 1; any other
                            // non-empty text sets direction 0 and the vertical flag.
                            if (UofConstants.textDirections[0].equals(text)) {
                                direction = 1;
                            } else {
                                direction = 0;
                                vertical = 1;
                            }
                        }
                    } else if ("文字旋转角度_E704".equals(name)) {
                        String text = child.getText();
                        if (StyleParser.hasText(text)) {
                            rotation = ColorUtil.parseInt(text, 0);
                            if ((rotation > 90) || (rotation < -90)) {
                                direction = 1;
                                rotation = 0;
                            } else {
                                direction = 0;
                            }
                        }
                    }
                }
            }
            int attrSet = ChartEditUtil.createFontAttr(doc, direction, 100, vertical, rotation, horizontalAlign, verticalAlign);
            if (index == -1)
                AttrHelper.setIntAttrDefault(doc, sheetId, type, key, attrSet);
            else
                AttrHelper.setIntAttrWithIndex(doc, sheetId, type, index, key, attrSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the chart, then loads each child of one chart element by name; series data is reached
     * through loadAxes. After the loop it stores flags with bit 2 added under -197 and lets
     * ChartEditUtil.adjustChartSubType settle the type from the loaded series. When the last
     * series list held exactly one node and group 786432 has no object at index 0, it writes -187
     * = 4096 at that index.
     */
    private void loadChartItems(Element element, int type, int[] position) {
        applyTarget(type, position);
        List childElements = element.elements();
        if (childElements == null)
            return;
        int size = childElements.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) childElements.get(i);
            if (child != null) {
                String name = child.getName();
                if ("".equals(name)) {
                    // loadDefaultValue runs right after this child's font is written, so text
                    // boxes loaded after it fall back to that index, while a text box child placed
                    // earlier uses the value applyTo seeded.
                    loadDrawItems(child);
                    loadDefaultValue();
                } else if ("".equals(name)) {
                    loadAxes(child);
                } else if ("".equals(name)) {
                    loadPlotLayout(child);
                } else if ("".equals(name)) {
                    loadAreaStyle(child);
                } else if ("".equals(name)) {
                    loadTextBox(child, 0);
                } else if ("".equals(name)) {
                    loadGridlines(child);
                } else if ("".equals(name)) {
                    loadPlotArea(child);
                } else if ("".equals(name)) {
                    String styleIndex = child.getText();
                    if (StyleParser.hasText(styleIndex)) {
                        // Only missingValueModes indexes 0 to 2 are stored as -196; unknown text
                        // writes nothing.
                        int index = ColorUtil.indexOf(UofConstants.missingValueModes, styleIndex);
                        if ((index >= 0) && (index <= 2))
                            AttrHelper.setIntAttrDefault(doc, sheetId, 196608, -196, index);
                    }
                }
            }
        }
        // The compound assignment updates the field and the local together, so flags afterwards
        // equals the stored -197 value.
        int updatedFlags = flags |= 2;
        AttrHelper.setIntAttrDefault(doc, sheetId, 196608, -197, updatedFlags);
        ChartEditUtil.adjustChartSubType(doc, sheetId); // choice: the first-commit member (no other caller) that settles the chart type 16209 from the loaded series (stock-chart subtypes)
        if ((seriesIds != null) && (seriesIds.length == 1) && (ChartEditUtil.getDoorsObjectAt(doc, sheetId, 786432, 0) == null)) {
            AttrHelper.setIntAttrWithIndex(doc, sheetId, 786432, 0, -187, 4096);
        }
    }

    /**
     * Reads a series-group border and fill into group 196608 at axisIndex, with keys chosen by the
     * element's name: one name uses 78 and 63, any other 81 and 64. A fill child whose inner
     * element reads auto writes nothing yet still counts as found; with no fill child at all,
     * createRangeAttr(1, -1) is written as the fill. After the children, -120 = 1 is set.
     */
    private void loadDataFormat(Element element, String axisName) {
        try {
            int borderKey;
            int fillKey;
            if ("".equalsIgnoreCase(axisName)) {
                borderKey = 78;
                fillKey = 63;
            } else {
                borderKey = 81;
                fillKey = 64;
            }
            List items = element.elements();
            if (items == null)
                return;
            int count = items.size();
            int fillFound = 0;
            for (int i = 0; i < count; i++) {
                Element child = (Element) items.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("".equals(name)) {
                        int border = createBorder(child);
                        if (border != -1)
                            AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, borderKey, border);
                    } else if ("".equals(name)) {
                        Element autoElement = child.element("");
                        if ((autoElement == null) || (!"auto".equalsIgnoreCase(autoElement.getText()))) {
                            // The shape loader reads the fill; a result other than -1 is then
                            // resolved by findAttrI with -210 = 2. A -1 result is still written
                            // under fillKey.
                            int fill = chartContext.insertShape(child, context, 268435479, 0); // choice: the fill read of the sheet shape loader (parseFill, resolveFill), as DocumentSettingsLoader:1327 loadFromElement(child, table, 268435479, 0)
                            if (fill != -1)
                                fill = AttrHelper.findAttrI(doc, 268435479, fill, -210, 2);
                            AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, fillKey, fill);
                        }
                        fillFound = 1;
                    }
                }
            }
            if (fillFound == 0) {
                int defaultFill = ChartEditUtil.createRangeAttr(doc, 1, -1);
                AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, fillKey, defaultFill);
            }
            AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -120, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every LinkAttr in objectMap into an array in the order objectMap.keys() returns, adds
     * them to the record as one object list and stores the returned handle under 16208 of group
     * 196608. loadAxes calls it right after loadChartGroups, once each series' link exists; an
     * empty map writes nothing.
     */
    private void applyFormulaMap() {
        try {
            int count = objectMap.size();
            if (count > 0) {
                LinkAttr[] links = new LinkAttr[count];
                int[] keys = objectMap.keys();
                for (int i = 0; i < count; i++) {
                    links[i] = (LinkAttr) objectMap.get(keys[i]);
                }
                DoorsRecord record = doc;
                AttrHelper.setAttrF(record, sheetId, 196608, 16208, record.addObjects(links));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadGridlines(Element element) {
        try {
            // Marks key 19 of group 262144 with -210 = 1 before the children, then writes a border
            // child under key 27 and a fill child under key 19, mirroring loadPlotArea with
            // different keys.
            AttrHelper.setIntAttrEx(doc, sheetId, 262144, 19, -210, 1);
            List childElements = element.elements();
            if (childElements == null)
                return;
            int size = childElements.size();
            for (int i = 0; i < size; i++) {
                Element child = (Element) childElements.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("".equals(name)) {
                        loadBorderStyle(child, 262144, -1, 27);
                    } else if ("".equals(name)) {
                        loadDimensionValue(child, 262144, -1, 19);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes border (key 72), fill (key 66) and marker (key 30) children into group 655360 at
     * axisKind, the same keys loadSeriesItems uses for a series at its id.
     */
    private void loadSeriesStyle(Element element, int axisKind) {
        try {
            List childElements = element.elements();
            if (childElements == null)
                return;
            int size = childElements.size();
            for (int i = 0; i < size; i++) {
                Element child = (Element) childElements.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("".equals(name)) {
                        loadBorderStyle(child, 655360, axisKind, 72);
                    } else if ("".equals(name)) {
                        loadDimensionValue(child, 655360, axisKind, 66);
                    } else if ("".equals(name)) {
                        loadAxisLabelStyle(child, 655360, axisKind);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one axis slot: index is the slot and axisType the scale kind loadSeriesLayout
     * resolved. It resets displayFlags to 48 and styleFlags to 33089, then dispatches children;
     * the scale loader depends on the kind: 0 uses loadLineStyle, 1 and 3 loadSymbolStyle, 2
     * loadAxisScaleMode, any other none. A null child list returns before the reset, leaving the
     * previous slot's bits for applyFlagBits.
     */
    private void loadChartTypeElements(Element element, int index, int axisType) {
        try {
            List children = element.elements();
            if (children == null)
                return;
            displayFlags = 48;
            styleFlags = 33089;
            int count = children.size();

            for (int i = 0; i < count; ++i) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("".equals(name)) {
                        loadFontStyle(child, 131072, index, 10);
                    } else if ("".equals(name)) {
                        loadBorderStyle(child, 131072, index, 70);
                    } else if ("".equals(name)) {
                        loadAxisTextFormat(child, index);
                    } else if ("".equals(name)) {
                        if (axisType == 0) {
                            loadLineStyle(child, index);
                        } else if (axisType != 1 && axisType != 3) {
                            if (axisType == 2) {
                                loadAxisScaleMode(child, index);
                            }
                        } else {
                            loadSymbolStyle(child, index);
                        }
                    } else if ("".equals(name)) {
                        loadAxisScale(child, 131072, index, 26);
                    } else if ("".equals(name)) {
                        loadSeriesGroup(child, index);
                    } else if ("".equals(name)) {
                        loadSeriesType(child, axisType, index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads direction, rotation and scale children into a font attribute stored under key
     * scaleTypeChi of group type, as the default when scaleType is -1. Rotation beyond ±90 resets
     * to 0 with direction 1, as in loadTextAlignment. The scale child is kept within 0 to 1000,
     * with 100 for out-of-range or unparseable text, so 1500 becomes 100.
     */
    private void loadAxisScale(Element element, int type, int scaleType, int scaleTypeChi) {
        try {
            List subElements = element.elements();
            if (subElements == null) {
                return;
            }
            int count = subElements.size();
            int direction = 1;
            int scale = 100;
            int vertical = 0;
            int rotation = 0;
            for (int i = 0; i < count; i++) {
                Element subElement = (Element) subElements.get(i);
                if (subElement != null) {
                    String name = subElement.getName();
                    if ("文字排列方向_E703".equals(name)) {
                        String text = subElement.getText();
                        if (StyleParser.hasText(text)) {
                            if (text.equals(UofConstants.textDirections[0])) {
                                direction = 1;
                            } else {
                                direction = 0;
                                vertical = 1;
                            }
                        }
                    } else if ("文字旋转角度_E704".equals(name)) {
                        String text = subElement.getText();
                        if (StyleParser.hasText(text)) {
                            rotation = ColorUtil.parseInt(text, 0);
                            if ((rotation > 90) || (rotation < -90)) {
                                direction = 1;
                                rotation = 0;
                            } else {
                                direction = 0;
                            }
                        }
                    } else if ("".equals(name)) {
                        scale = ColorUtil.parseInt(subElement.getText(), 100);
                        if ((scale < 0) || (scale > 1000)) {
                            scale = 100;
                        }
                        // The scale is also written at once as -148 under key 26 of group 131072,
                        // whatever group type the caller passed.
                        AttrHelper.setIntAttrTwo(doc, sheetId, 131072, scaleType, 26, -148, scale);
                    }
                }
            }
            int newType = ChartEditUtil.createFontAttr(doc, direction, scale, vertical, rotation, 0, 0);
            if (scaleType == -1) {
                AttrHelper.setIntAttrDefault(doc, sheetId, type, scaleTypeChi, newType);
            } else {
                AttrHelper.setIntAttrWithIndex(doc, sheetId, type, scaleType, scaleTypeChi, newType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAreaStyle(Element elementStyle) {
        try {
            // Adds bit 4 to flags, stores four boolean attributes as -192 through loadTickFlags,
            // then writes font and border children as defaults of group 393216.
            flags |= 4;
            loadTickFlags(elementStyle);
            List items = elementStyle.elements();
            if (items == null)
                return;
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName))
                        loadFontStyle(childElement, 393216, -1, 10);
                    else if ("".equals(elementName))
                        loadBorderStyle(childElement, 393216, -1, 27);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads scale values for slot type under key 29 of group 131072. It starts from the stored
     * -140 bits, and each explicit value flips its bit with XOR rather than clearing it, so the
     * result depends on what was stored before. A base unit attribute stores its dateUnits index
     * as -470 and flips 4096; that index also tells toDateSerial how to convert the values below.
     */
    private void loadLineStyle(Element element, int type) {
        try {
            // Clears the low four bits and bit 0x10000, then sets 4: from 33089 this gives 33092.
            styleFlags = (styleFlags & 0x1fff0 | 0x4) & 0xffff;
            List items = element.elements();
            if (items == null)
                return;
            int axisFlags = AttrHelper.getIntAttrB(doc, sheetId, 131072, type, 29, -140);
            Element lineElement = element.element("");
            String widthText;
            int width;
            if ((lineElement != null) && (StyleParser.hasText(widthText = lineElement.attributeValue("")))) {
                width = ColorUtil.indexOf(UofConstants.dateUnits, widthText); // choice: -470 is the date axis base unit (ChartXmlWriter:1742-1746 writes it from dateUnits, bit 12 of the axis flags); toDateSerial reads it as 0 day, 1 month, 2 year
                AttrHelper.setIntAttrTwo(doc, sheetId, 131072, type, 29, -470, width);
                axisFlags ^= 4096;
            } else {
                // Without a base unit the format is 0, so the converted values below pass through
                // toDateSerial unchanged.
                width = 0;
            }
            String text;
            int itemsSize = items.size();
            for (int i = 0; i < itemsSize; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName)) {
                        // Each value child is skipped when its boolean attribute is true or its
                        // text is empty; otherwise it is stored and its bit flipped, here -468
                        // with 1024 and in the next branch -469 with 2048.
                        if (!ColorUtil.isTrue(childElement.attributeValue(""))) {
                            text = childElement.getText();
                            if (StyleParser.hasText(text)) {
                                int value = ColorUtil.parseInt(text, 0);
                                int code = toDateSerial(value, width);

                                AttrHelper.setIntAttrTwo(doc, sheetId, 131072, type, 29, -468, code);
                                axisFlags ^= 1024;
                            }
                        }
                    } else if ("".equals(elementName)) {
                        if (!ColorUtil.isTrue(childElement.attributeValue(""))) {
                            text = childElement.getText();
                            if (StyleParser.hasText(text)) {
                                int value = ColorUtil.parseInt(text, 0);
                                int code = toDateSerial(value, width);
                                AttrHelper.setIntAttrTwo(doc, sheetId, 131072, type, 29, -469, code);
                                axisFlags ^= 2048;
                            }
                        }
                    } else if ("".equals(elementName)) {
                        if (!ColorUtil.isTrue(childElement.attributeValue(""))) {
                            text = childElement.getText();
                            if (StyleParser.hasText(text)) {
                                // Unit children store the base unit beside their number,
                                // uncoverted: -471 and -472 flip 8192 here, -473 and -474 flip
                                // 16384 in the next branch.
                                AttrHelper.setIntAttrTwo(doc, sheetId, 131072, type, 29, -471, width);
                                AttrHelper.setIntAttrTwo(doc, sheetId, 131072, type, 29, -472, ColorUtil.parseInt(text, 0));
                                axisFlags ^= 8192;
                            }
                        }
                    } else if ("".equals(elementName)) {
                        if (!ColorUtil.isTrue(childElement.attributeValue(""))) {
                            text = childElement.getText();
                            if (StyleParser.hasText(text)) {
                                AttrHelper.setIntAttrTwo(doc, sheetId, 131072, type, 29, -473, width);
                                AttrHelper.setIntAttrTwo(doc, sheetId, 131072, type, 29, -474, ColorUtil.parseInt(text, 0));
                                axisFlags ^= 16384;
                            }
                        }
                    } else if ("".equals(elementName)) {
                        childElement.getText();
                        if (!ColorUtil.isTrue(childElement.attributeValue(""))) {
                            text = childElement.getText();
                            if (StyleParser.hasText(text)) {
                                int value = ColorUtil.parseInt(text, 0);
                                int code = toDateSerial(value, width);
                                // This value is converted like the minimum, stored as -475, and
                                // flips 32768.
                                AttrHelper.setIntAttrTwo(doc, sheetId, 131072, type, 29, -475, code);
                                axisFlags ^= 32768;
                            }
                        }
                    } else if ("".equals(elementName)) {
                        if (ColorUtil.isTrue(childElement.getText()))
                            axisFlags |= 128;
                    } else if ("".equals(elementName)) {
                        if (ColorUtil.isTrue(childElement.getText()))
                            axisFlags |= 256;
                    } else if ("".equals(elementName) &&
                            !ColorUtil.isTrue(childElement.getText())) {
                        // This bit flips when the text is not true; from a stored value with 512
                        // set, such as 575, the result is 63.
                        axisFlags ^= 512;
                    }
                }
            }

            AttrHelper.setIntAttrTwo(doc, sheetId, 131072, type, 29, -140, axisFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Chooses which text box index, if any, receives this element, from the scale kind chartKind
     * and slot axisKind. Kind 2: slot 0 uses 1, slot 3 keeps 4, every other slot uses 2. Kinds 1
     * and 3: slot 0 uses 1, slot 4 uses 9, other slots load nothing. Kind 0: only slot 0 loads,
     * into 1. Any other kind loads nothing.
     */
    private void loadSeriesType(Element element, int chartKind, int axisKind) {
        int textBoxType = 4;
        try {
            if (chartKind == 2) {
                if (axisKind == 0)
                    textBoxType = 1;
                else if (axisKind == 1 || axisKind != 3)
                    textBoxType = 2;
                loadTextBox(element, textBoxType);
            } else {
                if (chartKind != 1 && chartKind != 3) {
                    if (chartKind != 0 || axisKind != 0)
                        return;
                } else if (axisKind != 0) {
                    if (axisKind == 4)
                        loadTextBox(element, 9);
                    return;
                }
                loadTextBox(element, 1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a fill under key scaleNumberChi of group scaleType, as the default when scaleNumber
     * is -1, with -210 = 2. A color child gives createRangeAttr(2, rgb); without one, the element
     * itself is read as a fill by the shape loader. A null element, or a -1 fill result, writes
     * nothing.
     */
    private void loadDimensionValue(Element element, int scaleType, int scaleNumber, int scaleNumberChi) {
        try {
            int flags;
            int dimension;
            if (element == null) {
                flags = 1;
                dimension = -1;
            }
            else {
                Element child = element.element("");
                if (child != null) {
                    String text = child.getText();
                    // The color text auto writes -210 = 0 instead, for groups 786432 and 262144,
                    // and for 655360 only with key 67; other groups write nothing, and every auto
                    // case returns before the fill is stored.
                    if ("auto".equals(text)) {
                        if (scaleType == 786432) {
                            AttrHelper.setIntAttrTwo(doc, sheetId, scaleType, scaleNumber, scaleNumberChi, -210, 0);
                        }
                        else if (scaleType == 262144) {
                            AttrHelper.setIntAttrTwo(doc, sheetId, scaleType, scaleNumber, scaleNumberChi, -210, 0);
                        }
                        else if (scaleType == 655360 && scaleNumberChi == 67) {
                            AttrHelper.setIntAttrTwo(doc, sheetId, scaleType, scaleNumber, scaleNumberChi, -210, 0);
                        }
                        return;
                    }
                    int rgb = ColorUtil.parseColor(text).getRgb();
                    dimension = ChartEditUtil.createRangeAttr(doc, 2, rgb);
                } else {
                    dimension = chartContext.insertShape(element, context, 268435479, 0); // choice: the fill read of the sheet shape loader, as above
                }
                flags = 2;
            }
            if (dimension != -1) {
                if (scaleNumber == -1) {
                    AttrHelper.setIntAttrDefault(doc, sheetId, scaleType, scaleNumberChi, dimension);
                    AttrHelper.setIntAttrEx(doc, sheetId, scaleType, scaleNumberChi, -210, flags);
                }
                else {
                    AttrHelper.setIntAttrWithIndex(doc, sheetId, scaleType, scaleNumber, scaleNumberChi, dimension);
                    AttrHelper.setIntAttrTwo(doc, sheetId, scaleType, scaleNumber, scaleNumberChi, -210, flags);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads one series node found at list position position and returns its id, or 0 on failure.
     * The id comes from an attribute, with seriesCounter as the fallback for unparseable text and
     * 0 when absent, so two series without ids share 0 and the later link replaces the earlier one
     * in objectMap. Data ranges are read before the type and the axis group last, so axisIndex
     * reflects this series only after its type is stored.
     */
    private int loadSeries(Element element, int groupNumber, int position) {
        try {
            String text = element.attributeValue("");
            int seriesId;
            if (StyleParser.hasText(text)) {
                seriesId = ColorUtil.parseInt(text, seriesCounter);
            }
            else {
                seriesId = 0;
            }

            seriesIds[position] = seriesId;
            // The order index advances for every series, whatever its id; the group number is the
            // caller's position among the chart groups.
            AttrHelper.setAttrFFull(doc, sheetId, 655360, seriesId, 16244, seriesCounter++);
            AttrHelper.setAttrFFull(doc, sheetId, 655360, seriesId, 16242, groupNumber);

            loadDataRanges(element, seriesId);

            text = element.attributeValue("");
            if (StyleParser.hasText(text)) {
                // A family lookup outside 0 to 10, including a negative result for unknown text,
                // becomes 0.
                int family = ColorUtil.indexOf(UofConstants.chartFamilies, text);
                chartType = family;
                if ((family > 10) || (family < 0))
                    chartType = 0;
            }
            text = element.attributeValue("");
            if (StyleParser.hasText(text)) {
                chartSubType = resolveCategoryIndex(chartType, text);
            }

            // Packs family and subtype as (chartType << 16) + chartSubType; family 3 with subtype
            // 2 gives 196610. The series stores it under 16243 and the chart-wide 16209 is
            // overwritten, so the last series loaded decides it.
            AttrHelper.setAttrFFull(doc, sheetId, 655360, seriesId, 16243, (chartType << 16) + chartSubType);
            AttrHelper.setAttrF(doc, sheetId, 196608, 16209, (chartType << 16) + chartSubType);

            loadAxisGroup(element, seriesId);
            return seriesId;
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Sums four boolean attributes as 1, 8, 4 and 2 and stores the total as -192 of group 393216;
     * all true gives 15, none gives 0, and 0 is still written.
     */
    private void loadTickFlags(Element element) {
        try {
            int flags = 0;

            String key = element.attributeValue("");
            if (ColorUtil.isTrue(key)) {
                flags += 1;
            }

            key = element.attributeValue("");
            if (ColorUtil.isTrue(key)) {
                flags += 8;
            }

            key = element.attributeValue("");
            if (ColorUtil.isTrue(key)) {
                flags += 4;
            }

            key = element.attributeValue("");
            if (ColorUtil.isTrue(key)) {
                flags += 2;
            }

            AttrHelper.setIntAttrDefault(doc, sheetId, 393216, -192, flags);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads a text box at index type of group 786432: font, border, fill, alignment and position
     * children, then links a TextLeafElement built from the attribute text, with a newline
     * appended when present, and marks -187 = 10. The leaf's attribute index is whatever
     * loadFontStyle stored, or defaultValue when that read returns -1; with no font child it stays
     * 0.
     */
    private void loadTextBox(Element element, int type) {
        try {
            String textContent = element.attributeValue("");
            if (StyleParser.hasText(textContent)) {
                textContent += "\n";
            }
            List items = element.elements();
            if (items == null)
                return;
            int itemCount = items.size();

            int attributeValue = 0;
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName)) {
                        loadFontStyle(childElement, 786432, type, 10);

                        attributeValue = AttrHelper.getIntAttrDThird(doc, sheetId, 786432, type, 10);
                        // The fallback is written back, so the stored key 10 matches the index
                        // given to the text leaf.
                        if (attributeValue == -1) {
                            attributeValue = defaultValue;
                            AttrHelper.setIntAttrWithIndex(doc, sheetId, 786432, type, 10, attributeValue);
                        }
                    }
                    else if ("".equals(elementName)) {
                        loadBorderStyle(childElement, 786432, type, 27);
                    }
                    else if ("".equals(elementName)) {
                        loadDimensionValue(childElement, 786432, type, 19);
                    }
                    else if ("".equals(elementName)) {
                        loadTextAlignment(childElement, 786432, type, 26);
                    }
                    else if ("".equals(elementName)) {
                        String textValue = childElement.attributeValue("");
                        if (StyleParser.hasText(textValue)) {
                            float locationX = ColorUtil.parseFloat(textValue, 0.0F);
                            // Converts points to a fraction of the chart: x 72 with scale 1 and
                            // chartWidth 360 gives 0.2. No range check applies here, unlike the
                            // layout loaders.
                            float relativeX = locationX * (float) owner.scale / chartWidth;
                            AttrHelper.setFloatAttrEx(doc, sheetId, 786432, type, 16215, relativeX);
                        }
                        textValue = childElement.attributeValue("");
                        if (StyleParser.hasText(textValue)) {
                            float locationY = ColorUtil.parseFloat(textValue, 0.0F);
                            float relativeY = locationY * (float) owner.scale / chartHeight;
                            AttrHelper.setFloatAttrEx(doc, sheetId, 786432, type, 16216, relativeY);
                        }
                    }
                }
            }
            TextLeafElement textLeaf = new TextLeafElement(attributeValue, textContent.toCharArray(), doc);
            ChartEditUtil.setLinkedObject(doc, sheetId, 786432, type, textLeaf);
            AttrHelper.setIntAttrWithIndex(doc, sheetId, 786432, type, -187, 10);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a line attribute and stores it under key type3 of group type, as the default when
     * type2 is -1. No style attribute writes nothing; none writes kind 1 with the default dash,
     * width and color; any other style gives kind 2 with a dash code from parseLabelPosition, a
     * width and an RGB color.
     */
    private void loadBorderStyle(Element element, int type, int type2, int type3) {
        int lineWidth = Integer.MAX_VALUE;
        try {
            String borderStyleValue = element.attributeValue("");
            boolean hasBorder = StyleParser.hasText(borderStyleValue);
            int borderType = 2;
            int typeKey = 0;
            int borderWidth = 1;
            if (hasBorder) {
                if ("none".equals(borderStyleValue)) {
                    borderType = 1;
                }
                else {
                    typeKey = parseLabelPosition(element.attributeValue(""));

                    String widthValue = element.attributeValue("");
                    if (StyleParser.hasText(widthValue)) {
                        int width = ColorUtil.parseInt(widthValue, 1);
                        // Widths 1 to 4 are kept and others become 2, while unparseable text falls
                        // back to 1: 3 stays 3, 6 becomes 2, abc becomes 1.
                        borderWidth = width >= 1 && width <= 4 ? width : 2;
                    }

                    String colorValue = element.attributeValue("");
                    if (StyleParser.hasText(colorValue) && (!"auto".equals(colorValue))) {
                        // lineWidth holds the RGB color, left at Integer.MAX_VALUE for auto,
                        // matched here with case, or for an absent color.
                        lineWidth = ColorUtil.parseColor(colorValue).getRgb();
                    }
                }
            }
            else {
                borderType = 0;
            }

            if (borderType != 0) {
                int newType = ChartEditUtil.createLineAttr(doc, borderType, typeKey, borderWidth, lineWidth);
                if (type2 == -1) {
                    AttrHelper.setIntAttrDefault(doc, sheetId, type, type3, newType);
                }
                else {
                    AttrHelper.setIntAttrWithIndex(doc, sheetId, type, type2, type3, newType);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPlotLayout(Element elementStyle) {
        try {
            // Adds bit 8 to flags and loads children into group 458752: bounds and a position as
            // fractions of the chart, a position name, font, border and fill, plus an element
            // whose integer attribute, 0 when unparseable, picks the index for loadAxisElements.
            flags |= 8;
            List items = elementStyle.elements();
            if (items == null)
                return;
            int itemCount = items.size();
            boolean parsed = false;
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName))
                        loadRelativeBounds(childElement);
                    else if ("".equals(elementName))
                        loadLabelPosition(childElement);
                    else if ("".equals(elementName))
                        loadRelativePosition(childElement);
                    else if ("".equals(elementName))
                        loadFontStyle(childElement, 458752, -1, 10);
                    else if ("".equals(elementName))
                        loadBorderStyle(childElement, 458752, -1, 27);
                    else if ("".equals(elementName)) {
                        loadDimensionValue(childElement, 458752, -1, 19);
                        parsed = true;
                    }
                    else if ("".equals(elementName)) {
                        int minKind = ColorUtil.parseInt(childElement.attributeValue(""), 0);
                        loadAxisElements(childElement, minKind);
                    }
                }
            }
            // Without a fill child, createRangeAttr(1, 16777215) is written as the default under
            // key 19.
            if (!parsed) {
                int value = ChartEditUtil.createRangeAttr(doc, 1, 16777215);
                AttrHelper.setIntAttrDefault(doc, sheetId, 458752, 19, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes each child with the matching name to loadDisplayMode for the same slot; other
     * children are ignored.
     */
    private void loadSeriesGroup(Element element, int type) {
        try {
            List data = element.elements();
            if (data == null) {
                return;
            }
            int size = data.size();
            for (int i = 0; i < size; i++) {
                Element child = (Element) data.get(i);
                if (child != null && "".equals(child.getName())) {
                    loadDisplayMode(child, type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects character settings from the children into one FormatAttributes, interns it through
     * AttributeUtils.getStyleIndex and stores the index under key someId of group fontId, as the
     * default when styleType is -1. Each setter is paired with its Set flag, so only settings
     * present in the XML are marked; a negative index writes nothing.
     */
    private void loadFontStyle(Element element, int fontId, int styleType, int someId) {
        try {
            List items = element.elements();
            if (items == null)
                return;
            FormatAttributes fmt = new FormatAttributes();
            int itemCount = items.size();
            short someFlags = 0;
            for (int i = 0; i < itemCount; i++) {
                Element item = (Element) items.get(i);
                if (item != null) {
                    String nodeName = item.getName();
                    if ("".equals(nodeName)) {
                        // Font names resolve through the owner's font table, with index 0 for the
                        // 西文字体引用_4129 reference and 1 for 中文字体引用_412A; an unresolved name leaves
                        // that font unset.
                        String text = owner.lookupFontName(item.attributeValue("西文字体引用_4129"), 0);
                        if (StyleParser.hasText(text)) {
                            fmt.setText(text);
                            fmt.setTextSet(true);
                        }
                        text = owner.lookupFontName(item.attributeValue("中文字体引用_412A"), 1);
                        if (StyleParser.hasText(text)) {
                            fmt.setLabel(text);
                            fmt.setLabelSet(true);
                        }
                        // The size falls back to 12 when unparseable, and anything below 0.5
                        // leaves size unset.
                        float size = ColorUtil.parseFloat(item.attributeValue(""), 12.0F);
                        if (size >= 0.5D) {
                            fmt.setPointSize(size);
                            fmt.setPointSizeSet(true);
                        }
                        text = item.attributeValue("");
                        if (StyleParser.hasText(text) && (!"auto".equals(text))) {
                            fmt.setBackColor(ColorUtil.parseColor(text));
                            fmt.setBackColorSet(true);
                        }
                    }
                    else if ("".equals(nodeName)) {
                        // The two boolean children add 1 and 2 to someFlags, later stored through
                        // setAlignment, so both true gives 3.
                        if (ColorUtil.isTrue(item.getText()))
                            someFlags = (short) (someFlags + 1);
                    }
                    else if ("".equals(nodeName)) {
                        if (ColorUtil.isTrue(item.getText()))
                            someFlags = (short) (someFlags + 2);
                    }
                    else if ("".equals(nodeName)) {
                        // underlineStyles index 1 sets lineStyle to 2 and index 2 sets fillStyle
                        // to 2; other indexes set nothing.
                        int format = ColorUtil.indexOf(UofConstants.underlineStyles, item.getText());
                        if (format == 1) {
                            fmt.setLineStyle((byte) 2);
                            fmt.setLineStyleSet(true);
                        }
                        else if (format == 2) {
                            fmt.setFillStyle((byte) 2);
                            fmt.setFillStyleSet(true);
                        }
                    }
                    else if ("".equals(nodeName)) {
                        int format = StyleParser.parseUnderline(item.attributeValue(""), item.attributeValue("")); // choice: the underline type from line type and dash, twin ChartXmlLoader:1047-1049 (parseUnderline, then 字下划线 gives 1)
                        if (ColorUtil.isTrue(item.attributeValue("是否字下划线_4139")))
                            format = 1;
                        // A type of 0 or more is stored through setColumnIndex and only then is a
                        // color read; a null color or auto leaves the color unset. Negative types
                        // skip both.
                        if (format >= 0) {
                            fmt.setColumnIndex(format);
                            fmt.setWidthSet(true);
                            String text = item.attributeValue("");
                            if ((text != null) && (!"auto".equals(text))) {
                                fmt.setFontColorFlagged(ColorUtil.parseColor(text));
                                fmt.setFontColorSet(true);
                            }
                        }
                    }
                    else if ("".equals(nodeName)) {
                        // reliefEffects index 0 sets wrapStyle and 1 sets tabStyle, each to 2; the
                        // capitalization and superscript lookups below follow the same pattern.
                        int effect = ColorUtil.indexOf(UofConstants.reliefEffects, item.getText());
                        if (effect == 0) {
                            fmt.setWrapStyle((byte) 2);
                            fmt.setWrapStyleSet(true);
                        }
                        else if (effect == 1) {
                            fmt.setTabStyle((byte) 2);
                            fmt.setTabStyleSet(true);
                        }
                    }
                    else if ("".equals(nodeName)) {
                        if (ColorUtil.isTrue(item.getText())) {
                            fmt.setAlignStyle((byte) 2);
                            fmt.setAlignStyleSet(true);
                        }
                    }
                    else if ("".equals(nodeName)) {
                        int format = ColorUtil.indexOf(UofConstants.capitalizationStyles, item.getText());
                        if (format == 0) {
                            fmt.setNumberStyle((byte) 2);
                            fmt.setNumberStyleSet(true);
                        }
                        else if (format == 1) {
                            fmt.setBulletStyle((byte) 2);
                            fmt.setBulletStyleSet(true);
                        }
                    }
                    else if ("".equals(nodeName)) {
                        int format = ColorUtil.indexOf(UofConstants.superscriptStyles, item.getText());
                        if (format == 0) {
                            fmt.setShadowType((byte) 2);
                            fmt.setShadowTypeSet(true);
                        }
                        else if (format == 1) {
                            fmt.setOutlineStyle((byte) 2);
                            fmt.setOutlineStyleSet(true);
                        }
                    }
                }
            }

            // The bold and italic sum is stored only when non-zero, so an element with neither
            // leaves alignment unset.
            if (someFlags != 0) {
                fmt.setAlignment((byte) someFlags);
                fmt.setAlignmentSet(true);
            }
            int index = AttributeUtils.getStyleIndex(fmt, context);
            if (index >= 0) {
                if (styleType == -1)
                    AttrHelper.setIntAttrDefault(doc, sheetId, fontId, someId, index);
                else {
                    AttrHelper.setIntAttrWithIndex(doc, sheetId, fontId, styleType, someId, index);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs both coordinates; each is scaled by owner.scale, divided by the chart size and kept
     * only when both land in (0, 1], then stored as 16223 and 16224. A coordinate of 0 or one
     * beyond the chart drops both, as does a parse failure, which gives -1.
     */
    private void loadRelativePosition(Element element) {
        try {
            String xAttr = element.attributeValue("");
            String yAttr = element.attributeValue("");
            if ((!StyleParser.hasText(xAttr)) || (!StyleParser.hasText(yAttr)))
                return;
            float x = ColorUtil.parseFloat(xAttr, -1.0F);
            float y = ColorUtil.parseFloat(yAttr, -1.0F);
            x = x * (float) owner.scale / chartWidth;
            y = y * (float) owner.scale / chartHeight;
            if ((x <= 0.0F) || (y <= 0.0F) || (x > 1.0F) || (y > 1.0F))
                return;
            AttrHelper.setFloatAttr(doc, sheetId, 458752, 16223, x);
            AttrHelper.setFloatAttr(doc, sheetId, 458752, 16224, y);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The first gridlineKinds entry adds 2 to displayFlags and writes its border under key 71; the
     * second adds 64 and uses key 82; both compared ignoring case. Other text changes nothing.
     */
    private void loadDisplayMode(Element element, int axisKind) {
        try {
            String displayModeAttr = element.attributeValue("");
            if (StyleParser.hasText(displayModeAttr)) {
                if (UofConstants.gridlineKinds[0].equalsIgnoreCase(displayModeAttr)) {
                    displayFlags |= 2;
                    loadBorderStyle(element, 131072, axisKind, 71);
                }
                else if (UofConstants.gridlineKinds[1].equalsIgnoreCase(displayModeAttr)) {
                    displayFlags |= 64;
                    loadBorderStyle(element, 131072, axisKind, 82);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps legendPositions: entry 0 gives 1 and entry 1 gives 3, both also writing 16225 = 0;
     * entry 2 gives 2, entry 3 gives 5, any other text 4, and those three leave 16225 alone. Empty
     * text writes nothing.
     */
    private void loadLabelPosition(Element element) {
        try {
            String labelPositionText = element.getText();
            if (StyleParser.hasText(labelPositionText)) {
                boolean hasBottom = labelPositionText.equals(UofConstants.legendPositions[0]);
                int typeValue = 2;
                boolean moveAttr = true;
                if (hasBottom) {
                    typeValue = 1;
                }
                else if (labelPositionText.equals(UofConstants.legendPositions[1])) {
                    typeValue = 3;
                }
                else {
                    if (!labelPositionText.equals(UofConstants.legendPositions[2])) {
                        typeValue = labelPositionText.equals(UofConstants.legendPositions[3]) ? 5 : 4;
                    }
                    moveAttr = false;
                }
                AttrHelper.setAttrF(doc, sheetId, 458752, 16220, typeValue);
                if (moveAttr)
                    AttrHelper.setAttrF(doc, sheetId, 458752, 16225, 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads scale kinds 1 and 3 for slot axisKind: sets bit 0x10000 in styleFlags with the low
     * four bits cleared, edits the stored -140 bits and adds 8 at the end, so 33089 becomes 98632,
     * the value loadSeriesLayout writes for an empty slot 0 or 2 outside families 4 and 8.
     */
    private void loadSymbolStyle(Element element, int axisKind) {
        try {
            styleFlags = (styleFlags & 0x1fff0 | 0x10000);
            List items = element.elements();
            if (items == null)
                return;
            int currentFlags = AttrHelper.getIntAttrB(doc, sheetId, 131072, axisKind, 29, -140);
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName)) {
                        float size = ColorUtil.parseFloat(childElement.getText(), 0.0F);
                        // Sizes in (0, 32000) are stored as a float under -137; others are
                        // ignored.
                        if ((size > 0.0F) && (size < 32000.0F))
                            AttrHelper.setFloatAttrFull(doc, sheetId, 131072, axisKind, 29, -137, size);
                    }
                    else if ("".equals(elementName)) {
                        if (ColorUtil.isTrue(childElement.getText()))
                            currentFlags |= 128;
                    }
                    else if ("".equals(elementName)) {
                        int marker = ColorUtil.parseInt(childElement.getText(), 0);
                        // A count in (0, 32000) is stored as -139 and flips bit 32; zero, negative
                        // or unparseable text forces 32 on instead.
                        if ((marker > 0) && (marker < 32000)) {
                            AttrHelper.setIntAttrTwo(doc, sheetId, 131072, axisKind, 29, -139, marker);
                            currentFlags ^= 32;
                        } else {
                            currentFlags |= 32;
                        }
                    }
                    else if ("".equals(elementName)) {
                        int bgColor = ColorUtil.parseInt(childElement.getText(), 0);
                        if ((bgColor > 0) && (bgColor < 32000))
                            AttrHelper.setIntAttrTwo(doc, sheetId, 131072, axisKind, 29, -136, bgColor);
                    }
                    else if ("".equals(elementName)) {
                        if (ColorUtil.isTrue(childElement.getText()))
                            currentFlags |= 256;
                    }
                    else if ("".equals(elementName)) {
                        if (!ColorUtil.isTrue(childElement.getText())) {
                            // This bit flips when the text is not true, so a stored value with 512
                            // set loses it.
                            currentFlags ^= 512;
                        }
                    }
                }
            }
            styleFlags |= 8;
            AttrHelper.setIntAttrTwo(doc, sheetId, 131072, axisKind, 29, -140, currentFlags);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same conversion as loadRelativePosition but accepts [0, 1): 0 passes and 1 is rejected;
     * stores 16221 and 16222.
     */
    private void loadRelativeBounds(Element element) {
        try {
            String xAttr = element.attributeValue("");
            String yAttr = element.attributeValue("");
            if ((!StyleParser.hasText(xAttr)) || (!StyleParser.hasText(yAttr)))
                return;
            float locationX = ColorUtil.parseFloat(xAttr, -1.0F);
            float locationY = ColorUtil.parseFloat(yAttr, -1.0F);
            locationX = locationX * (float) owner.scale / chartWidth;
            locationY = locationY * (float) owner.scale / chartHeight;
            if ((locationX < 0.0F) || (locationY < 0.0F) || (locationX >= 1.0F) || (locationY >= 1.0F))
                return;
            AttrHelper.setFloatAttr(doc, sheetId, 458752, 16221, locationX);
            AttrHelper.setFloatAttr(doc, sheetId, 458752, 16222, locationY);
        }
        catch (Exception localException) {
            localException.printStackTrace();
        }
    }


    private void loadAxisScaleMode(Element element, int axisKind) {
        try {
            // Clears bit 0x10000 and sets the low four styleFlags bits to 1, leaving 33089
            // unchanged, then reads the value scale linearly or, when 是否显示为对数刻度_E729 reads true,
            // as powers of ten.
            styleFlags = (styleFlags & 0x1fff0 | 0x1);
            List items = element.elements();
            if (items == null) {
                return;
            }
            Element element2 = element.element("是否显示为对数刻度_E729");
            if ((element2 != null) && (ColorUtil.isTrue(element2.getText()))) {
                loadLogGridStyle(element, axisKind);
                return;
            }
            loadGridStyle(element, axisKind);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Walks the axes element: bounds, series groups, slot layout and a row/column switch are
     * handled in place, while one border child and one fill child are held until the loop ends.
     * The chart type in 16209, written by loadSeries during loadChartGroups, then decides their
     * keys. An absent child marks -155 on key 27 or -210 on the fill key as 1 instead.
     */
    private void loadAxes(Element element) {
        try {
            List items = element.elements();
            if (items == null)
                return;
            int itemCount = items.size();
            Element gridlinesElement = null;
            Element plotLayoutElement = null;
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName))
                        loadOuterBounds(childElement);
                    else if ("".equals(elementName))
                        loadInnerBounds(childElement);
                    else if ("".equals(elementName))
                        gridlinesElement = childElement;
                    else if ("".equals(elementName))
                        plotLayoutElement = childElement;
                    else if ("".equals(elementName)) {
                        String axisPos = childElement.getText();
                        // Any text other than col, compared ignoring case, passes true to
                        // setFlagBit for bit 8, including empty or missing text.
                        boolean byRow = !"col".equalsIgnoreCase(axisPos);
                        flags = AttrHelper.setFlagBit(flags, byRow, 8);
                    }
                    else if ("".equals(elementName)) {
                        loadChartGroups(childElement);
                        // applyFormulaMap must follow loadChartGroups, which fills objectMap with
                        // the series links.
                        applyFormulaMap();
                    }
                    else if ("".equals(elementName))
                        loadSeriesLayout(childElement);
                }
            }
            int axisType = AttrHelper.getIntAttrNoDefault(doc, sheetId, 196608, 16209);
            int majorAxisType = axisType >> 16;
            int minorAxisType = axisType & 0xF;
            // Family 10, or family 0 or 1 with a subtype above 2, uses border key 72 and fill key
            // 66; every other type uses 27 and 19. Example: 65539 is family 1, subtype 3, and
            // takes 72 and 66.
            if ((majorAxisType == 10) || ((majorAxisType == 0) && (minorAxisType > 2)) || ((majorAxisType == 1) && (minorAxisType > 2))) {
                if (gridlinesElement != null)
                    loadBorderStyle(gridlinesElement, 262144, -1, 72);
                else
                    AttrHelper.setIntAttrEx(doc, sheetId, 262144, 27, -155, 1);

                if (plotLayoutElement != null)
                    loadDimensionValue(plotLayoutElement, 262144, -1, 66);
                else
                    AttrHelper.setIntAttrEx(doc, sheetId, 262144, 66, -210, 1);

            }
            else {
                if (gridlinesElement != null)
                    loadBorderStyle(gridlinesElement, 262144, -1, 27);
                else
                    AttrHelper.setIntAttrEx(doc, sheetId, 262144, 27, -155, 1);
                if (plotLayoutElement != null)
                    loadDimensionValue(plotLayoutElement, 262144, -1, 19);
                else
                    AttrHelper.setIntAttrEx(doc, sheetId, 262144, 19, -210, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads numeric scale values for slot axisKind into doubles 135 to 139 of group 131072 and the
     * -140 bits. The bits start at 575, with 1, 2, 4, 8, 16, 32 and 512 set, and each explicit
     * value clears its own bit by XOR, so a given minimum and maximum leave 572. Unparseable
     * numbers fall back to 0.0 for the minimum and 1.0 for the rest.
     */
    private void loadGridStyle(Element element, int axisKind) {
        try {
            List items = element.elements();
            if (items == null) {
                return;
            }
            int itemCount = items.size();
            int currentFlags = 575;
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName)) {
                        String atName = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(atName)) {
                            atName = childElement.getText();
                            if (StyleParser.hasText(atName)) {
                                double minScale = ColorUtil.parseDouble(atName, 0.0);
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, axisKind, 135, minScale);
                                currentFlags ^= 1;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        String atName = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(atName)) {
                            atName = childElement.getText();
                            if (StyleParser.hasText(atName)) {
                                double maxScale = ColorUtil.parseDouble(atName, 1.0);
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, axisKind, 136, maxScale);
                                currentFlags ^= 2;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        String atName = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(atName)) {
                            atName = childElement.getText();
                            if (StyleParser.hasText(atName)) {
                                double majorTickValue = ColorUtil.parseDouble(atName, 1.0);
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, axisKind, 137, majorTickValue);
                                currentFlags ^= 4;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        String atName = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(atName)) {
                            atName = childElement.getText();
                            if (StyleParser.hasText(atName)) {
                                double minorTickValue = ColorUtil.parseDouble(atName, 1.0);
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, axisKind, 138, minorTickValue);
                                currentFlags ^= 8;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        String atName = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(atName)) {
                            atName = childElement.getText();
                            if (StyleParser.hasText(atName)) {
                                double crossValue = ColorUtil.parseDouble(atName, 1.0);
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, axisKind, 139, crossValue);
                                currentFlags ^= 16;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        // A true boolean attribute adds 8 to displayFlags and 64 to the bits; the
                        // unit name's displayUnits index goes to -138, and this child's own label
                        // children load at text box index axisKind + 5, so slot 0 uses 5 and slot
                        // 4 uses 9.
                        if (ColorUtil.isTrue(childElement.attributeValue(""))) {
                            displayFlags |= 8;
                            currentFlags |= 64;
                        }
                        String atName = childElement.attributeValue("");
                        if (StyleParser.hasText(atName)) {
                            int unit = ColorUtil.indexOf(UofConstants.displayUnits, atName);
                            AttrHelper.setIntAttrTwo(doc, sheetId, 131072, axisKind, 29, -138, unit);
                        }
                        loadDataLabelGroup(childElement, axisKind + 5);
                    }
                    else if ("".equals(elementName)) {
                        if (ColorUtil.isTrue(childElement.getText()))
                            currentFlags |= 128;
                    }
                    else if ("".equals(elementName) && ColorUtil.isTrue(childElement.getText())) {
                        currentFlags |= 256;
                    }
                }
            }

            AttrHelper.setIntAttrTwo(doc, sheetId, 131072, axisKind, 29, -140, currentFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns each axis definition child to one of five slots from its group (axisGroups index, 0
     * when absent) and scale kind (axisScaleTypes index, 3 when absent), then loads each filled
     * slot or writes fixed bits for an empty one. The family comes from 16209, so this must run
     * after loadChartGroups; for families 4 and 8 the first child takes slot 0, and the first or
     * third child in group 1 takes slot 2, whatever their kind.
     */
    private void loadSeriesLayout(Element element) {
        try {
            int chartType = AttrHelper.getIntAttrNoDefault(doc, sheetId, 196608, 16209) >> 16;
            List charttypes = element.elements();
            if (charttypes == null)
                return;
            int[] slots = {};
            int[] scaleKinds = new int[5];
            Element[] groups = new Element[5];
            int count = charttypes.size();

            for (int i = 0; i < count; ++i) {
                Element group = (Element) charttypes.get(i);
                if (group != null && "".equals(group.getName())) {
                    String text = group.attributeValue("");
                    int axisGroup;
                    if (StyleParser.hasText(text)) {
                        axisGroup = ColorUtil.indexOf(UofConstants.axisGroups, text);
                    } else {
                        axisGroup = 0;
                    }

                    text = group.attributeValue("");
                    int scaleKind;
                    if (StyleParser.hasText(text)) {
                        scaleKind = ColorUtil.indexOf(UofConstants.axisScaleTypes, text);
                    } else {
                        scaleKind = 3;
                    }

                    // Group 0: kinds 0 and 3 go to slot 0, kind 2 to slot 1, kind 1 to slot 4.
                    // Group 1: kinds 0 and 3 go to slot 2, kind 2 to slot 3, kind 1 gets no slot.
                    // Other groups are ignored, and a later child mapping to an already filled
                    // slot replaces the earlier one.
                    if (axisGroup == 0) {
                        if (scaleKind != 0 && scaleKind != 3 && (chartType != 4 && chartType != 8 || i != 0)) {
                            if (scaleKind == 2) {
                                slots[1] = 1;
                                scaleKinds[1] = scaleKind;
                                groups[1] = group;
                            } else if (scaleKind == 1) {
                                slots[4] = 4;
                                scaleKinds[4] = scaleKind;
                                groups[4] = group;
                            }
                        } else {
                            slots[0] = 0;
                            scaleKinds[0] = scaleKind;
                            groups[0] = group;
                        }
                    } else if (axisGroup == 1) {
                        if (scaleKind != 0 && scaleKind != 3 && (chartType != 4 && chartType != 8 || i != 2 && i != 0)) {
                            if (scaleKind == 2) {
                                slots[3] = 3;
                                scaleKinds[3] = scaleKind;
                                groups[3] = group;
                            }
                        } else {
                            slots[2] = 2;
                            scaleKinds[2] = scaleKind;
                            groups[2] = group;
                        }
                    }
                }
            }

            // Slots without a matching group get the default axis flags.
            for (int slot = 0; slot < 5; ++slot) {
                // A slot counts as filled when its entry isn't -1. The three calls run in this
                // order because loadChartTypeElements resets and builds both bit fields,
                // loadFontFlags adds label bits, and applyFlagBits stores them for this slot.
                if (slots[slot] != -1) {
                    loadChartTypeElements(groups[slot], slots[slot], scaleKinds[slot]);
                    loadFontFlags(groups[slot]);
                    applyFlagBits(slots[slot]);
                } else if (slot == 0) {
                    // Families 4 and 8 get 575 and 98625 for an empty slot 0, others 65151 and
                    // 98632; slot 2 splits the same way with 831 and 98625 against 65407 and
                    // 98632. Slots 1, 3 and 4 get the same bits for every family.
                    if (chartType != 4 && chartType != 8) {
                        AttrHelper.setIntAttrTwo(doc, sheetId, 131072, slot, 29, -140, 65151);
                        AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, slot, -189, 98632);
                    } else {
                        AttrHelper.setIntAttrTwo(doc, sheetId, 131072, slot, 29, -140, 575);
                        AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, slot, -189, 98625);
                    }
                } else if (slot == 1) {
                    AttrHelper.setIntAttrTwo(doc, sheetId, 131072, slot, 29, -140, 575);
                    AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, slot, -189, 98625);
                } else if (slot == 2) {
                    if (chartType != 4 && chartType != 8) {
                        AttrHelper.setIntAttrTwo(doc, sheetId, 131072, slot, 29, -140, 65407);
                        AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, slot, -189, 98632);
                    } else {
                        AttrHelper.setIntAttrTwo(doc, sheetId, 131072, slot, 29, -140, 831);
                        AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, slot, -189, 98625);
                    }
                } else if (slot == 3) {
                    AttrHelper.setIntAttrTwo(doc, sheetId, 131072, slot, 29, -140, 831);
                    AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, slot, -189, 98625);
                } else if (slot == 4) {
                    AttrHelper.setIntAttrTwo(doc, sheetId, 131072, slot, 29, -140, 65151);
                    AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, slot, -189, 98625);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes font (key 10), border (key 27), fill (key 19) and alignment (key 26) children into
     * group 786432 at seriesIndex, the index the grid loaders compute as slot + 5.
     */
    private void loadDataLabelGroup(Element element, int seriesIndex) {
        try {
            List items = element.elements();
            if (items == null)
                return;
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName))
                        loadFontStyle(childElement, 786432, seriesIndex, 10);
                    else if ("".equals(elementName))
                        loadBorderStyle(childElement, 786432, seriesIndex, 27);
                    else if ("".equals(elementName))
                        loadDimensionValue(childElement, 786432, seriesIndex, 19);
                    else if ("".equals(elementName)) {
                        loadTextAlignment(childElement, 786432, seriesIndex, 26);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFontFlags(Element element) {
        try {
            // Keeps only bit 0x10000 and the low four bits of styleFlags, then adds one bit from
            // each of three position attributes: 16 to 128 and 256 to 2048 from
            // dataLabelPositions, and 4096, 16384, 8192 or 32768 from axisLabelPositions indexes 0
            // to 3. Example: 98632 masks to 65544, and indexes 1, 0 and 2 add 32, 256 and 8192 for
            // 74024.
            styleFlags &= 0x1000f;
            String text = element.attributeValue("");
            if (StyleParser.hasText(text)) {
                int labelPosition = ColorUtil.indexOf(UofConstants.dataLabelPositions, text);
                if (labelPosition == 0) {
                    styleFlags |= 16;
                }
                else if (labelPosition == 1) {
                    styleFlags |= 32;
                }
                else if (labelPosition == 2) {
                    styleFlags |= 64;
                }
                else if (labelPosition == 3) {
                    styleFlags |= 128;
                }
            }

            text = element.attributeValue("");
            if (StyleParser.hasText(text)) {
                int labelPosition = ColorUtil.indexOf(UofConstants.dataLabelPositions, text);
                if (labelPosition == 0) {
                    styleFlags |= 256;
                }
                else if (labelPosition == 1) {
                    styleFlags |= 512;
                }
                else if (labelPosition == 2) {
                    styleFlags |= 1024;
                }
                else if (labelPosition == 3) {
                    styleFlags |= 2048;
                }
            }
            text = element.attributeValue("");
            if (StyleParser.hasText(text)) {
                int labelPosition = ColorUtil.indexOf(UofConstants.axisLabelPositions, text);
                if (labelPosition == 0) {
                    styleFlags |= 4096;
                }
                else if (labelPosition == 1) {
                    styleFlags |= 16384;
                }
                else if (labelPosition == 2) {
                    styleFlags |= 8192;
                }
                else if (labelPosition == 3) {
                    styleFlags |= 32768;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flow as loadGridStyle for slot group, except each number is stored as 10 raised to it:
     * 2 stores 100.0 and -1 stores 0.1; an unparseable minimum falls back to 0.0 and so stores
     * 1.0.
     */
    private void loadLogGridStyle(Element element, int group) {
        try {
            List items = element.elements();
            if (items == null)
                return;
            int itemCount = items.size();
            int currentFlags = 575;
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName)) {
                        String autoAttr = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(autoAttr)) {
                            String minVal = childElement.getText();
                            if (StyleParser.hasText(minVal)) {
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, group, 135, Math.pow(10.0D, ColorUtil.parseDouble(minVal, 0.0)));
                                currentFlags ^= 1;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        String autoAttr = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(autoAttr)) {
                            String maxVal = childElement.getText();
                            if (StyleParser.hasText(maxVal)) {
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, group, 136, Math.pow(10.0D, ColorUtil.parseDouble(maxVal, 1.0)));
                                currentFlags ^= 2;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        String autoAttr = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(autoAttr)) {
                            String majVal = childElement.getText();
                            if (StyleParser.hasText(majVal)) {
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, group, 137, Math.pow(10.0D, ColorUtil.parseDouble(majVal, 1.0)));
                                currentFlags ^= 4;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        String autoAttr = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(autoAttr)) {
                            String minorVal = childElement.getText();
                            if (StyleParser.hasText(minorVal)) {
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, group, 138, Math.pow(10.0D, ColorUtil.parseDouble(minorVal, 1.0)));
                                currentFlags ^= 8;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        String intersectAttr = childElement.attributeValue("");
                        if (!ColorUtil.isTrue(intersectAttr)) {
                            String intersectVal = childElement.getText();
                            if (StyleParser.hasText(intersectVal)) {
                                AttrHelper.setDoubleAttr(doc, sheetId, 131072, group, 139, Math.pow(10.0D, ColorUtil.parseDouble(intersectVal, 1.0)));
                                currentFlags ^= 16;
                            }
                        }
                    }
                    else if ("".equals(elementName)) {
                        if (ColorUtil.isTrue(childElement.attributeValue(""))) {
                            displayFlags |= 8;
                            currentFlags |= 64;
                        }
                        String unitAttr = childElement.attributeValue("");
                        if (StyleParser.hasText(unitAttr)) {
                            int displayUnit = ColorUtil.indexOf(UofConstants.displayUnits, unitAttr);
                            AttrHelper.setIntAttrTwo(doc, sheetId, 131072, group, 29, -138, displayUnit);
                        }
                        loadDataLabelGroup(childElement, group + 5);
                    }
                    else if ("".equals(elementName)) {
                        if (ColorUtil.isTrue(childElement.getText()))
                            currentFlags |= 128;
                    }
                    else if ("".equals(elementName) && ColorUtil.isTrue(childElement.getText()))
                        currentFlags |= 256;
                }
            }
            AttrHelper.setIntAttrTwo(doc, sheetId, 131072, group, 29, -140, currentFlags);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both coordinates; each is turned into a fraction of the chart size and kept only when
     * both land in (0, 1], then stored under 16214 and 16213 of group 262144.
     */
    private void loadInnerBounds(Element element) {
        try {
            String relXStr = element.attributeValue("");
            String relYStr = element.attributeValue("");
            if ((!StyleParser.hasText(relXStr)) || (!StyleParser.hasText(relYStr)))
                return;
            float relX = ColorUtil.parseFloat(relXStr, -1.0F) * (float) owner.scale / chartHeight;
            float relY = ColorUtil.parseFloat(relYStr, -1.0F) * (float) owner.scale / chartWidth;
            if ((relX <= 0.0F) || (relY <= 0.0F) || (relX > 1.0F) || (relY > 1.0F))
                return;
            AttrHelper.setFloatAttr(doc, sheetId, 262144, 16214, relX);
            AttrHelper.setFloatAttr(doc, sheetId, 262144, 16213, relY);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAxisTextFormat(Element element, int axisKind) {
        try {
            // Does nothing when its boolean attribute is true. Otherwise the 0xef mask clears bit
            // 16 and every bit from 256 up, so 48 becomes 32.
            if (!ColorUtil.isTrue(element.attributeValue(""))) {
                displayFlags &= 0xef;
                String numberFormat = element.attributeValue("");
                int currentVal = AttrHelper.getIntAttrDThird(doc, sheetId, 131072, axisKind, 25);
                int formatVal = currentVal;
                // The format code is interned with findStringAttr starting from the current key 25
                // attribute; without a code that attribute is written back unchanged. The
                // numberCategories index, 0 when absent, then goes to -260.
                if (StyleParser.hasText(numberFormat))
                    formatVal = AttrHelper.findStringAttr(doc, 268435485, currentVal, 124, numberFormat);
                AttrHelper.setIntAttrWithIndex(doc, sheetId, 131072, axisKind, 25, formatVal);

                String catText = element.attributeValue("");
                int catVal = 0;
                if (StyleParser.hasText(catText))
                    catVal = ColorUtil.indexOf(UofConstants.numberCategories, catText);
                AttrHelper.setIntAttrTwo(doc, sheetId, 131072, axisKind, 25, -260, catVal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs both coordinates; kept only when both fractions lie in [0, 1], so 0 and 1 both pass,
     * then stored under 16211 and 16212 of group 262144.
     */
    private void loadOuterBounds(Element element) {
        try {
            String xText = element.attributeValue("");
            String yText = element.attributeValue("");
            if (StyleParser.hasText(xText) && StyleParser.hasText(yText)) {
                float x = ColorUtil.parseFloat(xText, -1.0F) * (float) this.owner.scale / this.chartWidth;
                float y = ColorUtil.parseFloat(yText, -1.0F) * (float) this.owner.scale / this.chartHeight;
                if (x >= 0.0F && y >= 0.0F && x <= 1.0F && y <= 1.0F) {
                    AttrHelper.setFloatAttr(this.doc, this.sheetId, 262144, 16211, x);
                    AttrHelper.setFloatAttr(this.doc, this.sheetId, 262144, 16212, y);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces seriesIds with a fresh array sized to all child nodes, so only the last list loaded
     * in a chart stays visible to loadChartItems. Each matching node is loaded by loadSeries, its
     * 16397 set to 0, and loadSeriesItems may then set it to 1.
     */
    private void loadSeriesList(Element childSubList, int groupNumber) {
        try {
            List seriesNodes = childSubList.elements();

            if (seriesNodes == null) {
                return;
            }
            int numberOfSeries = seriesNodes.size();
            this.seriesIds = new int[numberOfSeries];

            for (int seriesIndex = 0; seriesIndex < numberOfSeries; ++seriesIndex) {
                Element seriesNode = (Element) seriesNodes.get(seriesIndex);
                if (seriesNode != null && "".equals(seriesNode.getName())) {
                    int seriesId = this.loadSeries(seriesNode, groupNumber, seriesIndex);
                    AttrHelper.setAttrFFull(this.doc, this.sheetId, 655360, seriesId, 16397, 0);
                    this.loadSeriesItems(seriesNode, seriesId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadChartGroups(Element element) {
        try {
            List childrenElements = element.elements();

            if (childrenElements == null) {
                return;
            }
            int childrenCount = childrenElements.size();

            // The group number passed on is the child's position among all children, not among
            // matching ones, so a non-matching sibling before a group shifts its number.
            for (int index = 0; index < childrenCount; ++index) {
                Element childElement = (Element) childrenElements.get(index);

                if (childElement != null && "".equals(childElement.getName())) {
                    this.loadSeriesProperties(childElement, index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a series' name, values, categories and an extra value list, each as a cell reference
     * or a literal, into the LinkAttr for seriesId, and records which parts are references in
     * rangeFlags as 1, 4, 2 and 8. Example: a name reference and a value reference with literal
     * categories and no extra list give 5. A seriesId of -1 gives a null link.
     */
    private void loadDataRanges(Element element, int seriesId) {
        try {
            ClipItemAttr extraRange = null;
            LinkAttr link;
            if (seriesId != -1) {
                link = new LinkAttr(seriesId);
            } else {
                link = null;
            }

            String text = element.attributeValue("");
            boolean hasText = StyleParser.hasText(text);
            int rangeFlags = 0;
            ClipItemAttr categoryRange;
            if (hasText) {
                // Text wrapped in quotes is taken as a literal without trying it as a range.
                if (text.startsWith("\"") && text.endsWith("\"")) {
                    categoryRange = null;
                } else {
                    categoryRange = this.parseSeriesRange(text, 0);
                }

                if (categoryRange != null) {
                    rangeFlags = 1;
                } else {
                    // Example: ="Sales" fails as a range, loses the = and then its quotes, and
                    // Sales becomes the name; a bare "" is too short to unquote and is kept as
                    // written.
                    if (text.startsWith("=")) {
                        text = text.substring(1);
                    }
                    // Strip surrounding quotes from a literal value.
                    String literal = text.startsWith("\"") && text.endsWith("\"") && text.length() > 2
                            ? text.substring(1, text.length() - 1) : text;
                    ArrayUtil.setSeriesName(this.doc, link, literal);
                }
            } else {
                categoryRange = null;
            }

            String valueText = element.attributeValue("");
            ClipItemAttr valueRange;
            if (StyleParser.hasText(valueText)) {
                double[] values;
                try {
                    values = ArrayUtil.parseDoubles(valueText);
                } catch (Exception e) {
                    values = null;
                }

                // Text that parses to at least one number is stored as values under 32760;
                // otherwise it is tried as a range with key 1, and a failure there leaves the
                // values unset.
                if (values == null || values.length <= 0) {
                    ClipItemAttr range = this.parseSeriesRange(valueText, 1);
                    if (range != null) {
                        rangeFlags |= 4;
                    }
                    valueRange = range;
                } else {
                    ArrayUtil.setValues(this.doc, link, 32760, values);
                    valueRange = null;
                }
            } else {
                valueRange = null;
            }

            String nameText = element.attributeValue("");
            ClipItemAttr nameRange;
            if (StyleParser.hasText(nameText)) {
                ClipItemAttr range = this.parseSeriesRange(nameText, 2);
                if (range != null) {
                    rangeFlags |= 2;
                } else {
                    // Category text that isn't a range is split into strings and stored as literal
                    // categories.
                    String[] names = ArrayUtil.parseStrings(nameText);
                    ArrayUtil.setCategories(this.doc, link, names);
                }
                nameRange = range;
            } else {
                nameRange = null;
            }

            Element extraElement = element.element("");
            if (extraElement != null) {
                String extraText = extraElement.getText();
                if (StyleParser.hasText(extraText)) {
                    double[] values;
                    try {
                        values = ArrayUtil.parseDoubles(extraText);
                    } catch (Exception e) {
                        values = null;
                    }

                    if (values != null && values.length > 0) {
                        ArrayUtil.setValues(this.doc, link, 32761, values);
                    } else {
                        extraRange = this.parseSeriesRange(extraText, 1);
                        if (extraRange != null) {
                            rangeFlags |= 8;
                        }
                    }
                }
            }

            ArrayUtil.setReferences(this.doc, sheetId, link, categoryRange, nameRange, valueRange, extraRange); // choice: ChartXmlLoader:703 twin; categoryRange is the name (flag 1, setSeriesName), nameRange the categories (flag 2), extra the bubble values (32761, flag 8)
            ArrayUtil.setRangeFlags(link, rangeFlags);
            // The link goes into objectMap even when every part is literal, so applyFormulaMap
            // writes one link per series id.
            this.objectMap.put(seriesId, link);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the family and subtype of the last loaded series: family 3 with a subtype other than 2
     * or 5 stores the number as -126 at axisIndex, family 6 as -129, and other families drop it.
     * Unparseable text gives 0.
     */
    private void loadValueFormat(Element element) {
        try {
            String formatValue = element.getText();
            int formatCode = ColorUtil.parseInt(formatValue, 0);

            if ((chartType == 3) && (chartSubType != 2) && (chartSubType != 5)) {
                AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -126, formatCode);
                return;
            }
            if (chartType == 6) {
                AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -129, formatCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAxisGroup(Element element, int seriesId) {
        try {
            String str = element.attributeValue("");
            // Marks the series under -180 with 0 for secondary, compared ignoring case, and 1 for
            // any other text, and moves axisIndex to 59 or 58 to match; an absent attribute
            // changes neither.
            if (StyleParser.hasText(str)) {
                if ("secondary".equalsIgnoreCase(str)) {
                    axisIndex = 59;
                    AttrHelper.setIntAttrWithIndex(doc, this.sheetId, 655360, seriesId, -180, 0);
                } else {
                    axisIndex = 58;
                    AttrHelper.setIntAttrWithIndex(doc, this.sheetId, 655360, seriesId, -180, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Label type is 1 for value, 2 for percent and 0 for absent, position or any other text,
     * stored as -114 at axisIndex. A position number then goes to a key chosen by axisIndex and
     * type: with 58, 16418, a Double under 32683, or 16420; with any other axisIndex, 16419, 32682
     * or 16421. An absent or unparseable position stops after -114.
     */
    private void loadDataLabelPosition(Element element) {
        try {
            String typeText = element.attributeValue("");
            boolean hasType = StyleParser.hasText(typeText);
            int labelType = 0;
            if (hasType && !"position".equalsIgnoreCase(typeText)) {
                if ("value".equalsIgnoreCase(typeText)) {
                    labelType = 1;
                } else if ("percent".equalsIgnoreCase(typeText)) {
                    labelType = 2;
                }
            }

            AttrHelper.setIntAttrEx(this.doc, this.sheetId, 196608, this.axisIndex, -114, labelType);
            int position = ColorUtil.parseInt(element.attributeValue(""), -1);
            if (position == -1) {
                return;
            }

            if (this.axisIndex == 58) {
                if (labelType == 0) {
                    AttrHelper.setAttrF(this.doc, this.sheetId, 196608, 16418, position);
                } else if (labelType != 1) {
                    if (labelType == 2) {
                        AttrHelper.setAttrF(this.doc, this.sheetId, 196608, 16420, position);
                    }
                } else {
                    ChartEditUtil.setChartObject(this.doc, this.sheetId, 196608, 32683, Double.valueOf(position));
                }
            } else if (labelType == 0) {
                AttrHelper.setAttrF(this.doc, this.sheetId, 196608, 16419, position);
            } else if (labelType != 1) {
                if (labelType == 2) {
                    AttrHelper.setAttrF(this.doc, this.sheetId, 196608, 16421, position);
                }
            } else {
                ChartEditUtil.setChartObject(this.doc, this.sheetId, 196608, 32682, Double.valueOf(position));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Loads the formatting children of one series into group 655360 at its id: border 72, fill 66,
     * label flags, marker, per-point entries, trend lines and a boolean that sets 16397 to 1.
     */
    private void loadSeriesItems(Element elementChild, int seriesNumber) {
        try {

            List subElements = elementChild.elements();
            if (subElements == null)
                return;
            int size = subElements.size();
            boolean isDimension = false;
            for (int i = 0; i < size; i++) {
                Element dimension = (Element) subElements.get(i);
                if (dimension != null) {
                    String dimensionChild = dimension.getName();
                    if ("".equals(dimensionChild)) {
                        loadBorderStyle(dimension, 655360, seriesNumber, 72);
                    } else if ("".equals(dimensionChild)) {
                        loadDimensionValue(dimension, 655360, seriesNumber, 66);
                        isDimension = true;
                    } else if ("".equals(dimensionChild)) {
                        loadAxisFlags(dimension, seriesNumber);
                    } else if ("".equals(dimensionChild)) {
                        loadAxisLabelStyle(dimension, 655360, seriesNumber);
                    } else if ("".equals(dimensionChild)) {
                        loadLabelOffsets(dimension, seriesNumber);
                    } else if ("".equals(dimensionChild)) {
                        // Sets 16422 to 1 for a series on axisIndex 58 and 16423 otherwise.
                        if (axisIndex == 58) {
                            AttrHelper.setAttrF(doc, sheetId, 196608, 16422, 1);
                        } else {
                            AttrHelper.setAttrF(doc, sheetId, 196608, 16423, 1);
                        }
                    } else if ("".equals(dimensionChild)) {
                        loadSeriesData(dimension, seriesNumber);
                    } else if ("".equals(dimensionChild) && ColorUtil.isTrue(dimension.getText())) {
                        AttrHelper.setAttrFFull(doc, sheetId, 655360, seriesNumber, 16397, 1);
                    }
                }
            }
            // Without a fill child the series gets createRangeAttr(1, 16777215) under key 66.
            if (!isDimension) {
                int bgColor = ChartEditUtil.createRangeAttr(doc, 1, 16777215);
                AttrHelper.setIntAttrWithIndex(doc, sheetId, 655360, seriesNumber, 66, bgColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes font (key 10), border (key 27) and fill (key 19) children as defaults of group
     * 196608; without a fill child, -210 on key 19 is marked 1 instead.
     */
    private void loadDrawItems(Element elementStyle) {
        try {
            List items = elementStyle.elements();
            if (items == null)
                return;
            int itemCount = items.size();
            boolean hasDimension = false;
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName)) {
                        loadFontStyle(childElement, 196608, -1, 10);
                    } else if ("".equals(elementName)) {
                        loadBorderStyle(childElement, 196608, -1, 27);
                    } else if ("".equals(elementName)) {
                        loadDimensionValue(childElement, 196608, -1, 19);
                        hasDimension = true;
                    }
                }
            }
            if (!hasDimension) {
                AttrHelper.setIntAttrEx(doc, sheetId, 196608, 19, -210, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one entry to group 851968 for each matching child of a series, storing its type,
     * period, name, intercept, forward and backward values, display bits and border, and finally
     * its -172 flag bits.
     */
    private void loadSeriesData(Element element, int seriesIndex) {
        try {
            List items = element.elements();
            if (items == null) {
                return;
            }
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if ((childElement != null) && ("".equals(childElement.getName()))) {
                    int[] indexes = ChartEditUtil.getTrendLinesOfSeries(doc, sheetId, seriesIndex);
                    // dataIndex puts the series in the upper 16 bits and the count of entries it
                    // already holds in the lower: series 3 with one existing entry gives 196609,
                    // so each new entry of a series gets the next index.
                    int dataIndex = ((indexes == null) ? 0 : indexes.length) + (seriesIndex << 16);
                    indexes = ChartEditUtil.getOrderedTrendLines(doc, sheetId);
                    int count = (indexes == null) ? 0 : indexes.length;
                    // -171 records the chart-wide count from getOrderedTrendLines at the moment
                    // this entry is added.
                    AttrHelper.setIntAttrWithIndex(doc, sheetId, 851968, dataIndex, -171, count);
                    String styleIndex = childElement.attributeValue("");
                    int styleId;
                    if (StyleParser.hasText(styleIndex)) {
                        styleId = ColorUtil.indexOf(UofConstants.trendlineTypes, styleIndex);
                    } else {
                        styleId = 0;
                    }
                    AttrHelper.setIntAttrWithIndex(doc, sheetId, 851968, dataIndex, -170, styleId);

                    // The number defaults to 2 and is stored only for trendlineTypes index 2, as
                    // -167, or 5, as -168.
                    int preVal = ColorUtil.parseInt(childElement.attributeValue(""), 2);
                    if (styleId == 2) {
                        AttrHelper.setIntAttrWithIndex(doc, sheetId, 851968, dataIndex, -167, preVal);
                    }
                    if (styleId == 5) {
                        AttrHelper.setIntAttrWithIndex(doc, sheetId, 851968, dataIndex, -168, preVal);
                    }

                    String styleValue = childElement.attributeValue("");
                    int trendFlags;
                    // A name is stored as string 128 and starts the flags at 3; without one they
                    // start at 11, so the two cases differ by 8.
                    if (StyleParser.hasText(styleValue)) {
                        AttrHelper.setStringAttrWithIndex(doc, sheetId, 851968, dataIndex, 128, styleValue);
                        trendFlags = 3;
                    } else {
                        trendFlags = 11;
                    }

                    styleValue = childElement.attributeValue("");
                    if (StyleParser.hasText(styleValue)) {
                        double baseValue = ColorUtil.parseDouble(styleValue, 0.0);
                        // A parsed value that isn't NaN adds 4 to the flags and is stored as
                        // double 142.
                        if (!new Double(baseValue).isNaN()) {
                            trendFlags |= 4;
                            AttrHelper.setDoubleAttr(doc, sheetId, 851968, dataIndex, 142, baseValue);
                        }
                    }

                    // Forward and backward values default to 0.0 and are stored as 141 and 143
                    // whenever they aren't NaN, including when the attribute is absent.
                    double forwardValue = ColorUtil.parseDouble(childElement.attributeValue("前推预测周期_E772"), 0.0);
                    if (!new Double(forwardValue).isNaN()) {
                        AttrHelper.setDoubleAttr(doc, sheetId, 851968, dataIndex, 141, forwardValue);
                    }

                    double backwardValue = ColorUtil.parseDouble(childElement.attributeValue(""), 0.0);
                    if (!new Double(backwardValue).isNaN()) {
                        AttrHelper.setDoubleAttr(doc, sheetId, 851968, dataIndex, 143, backwardValue);
                    }

                    Element statElement = childElement.element("");
                    if (statElement != null) {
                        // The statistics child adds 16 when 是否显示公式_E770 is true and 32 for its
                        // other boolean.
                        if (ColorUtil.isTrue(statElement.attributeValue("是否显示公式_E770"))) {
                            trendFlags |= 16;
                        }
                        if (ColorUtil.isTrue(statElement.attributeValue(""))) {
                            trendFlags |= 32;
                        }
                    }

                    Element borderStyleElement = childElement.element("");
                    if (borderStyleElement != null) {
                        loadBorderStyle(borderStyleElement, 851968, dataIndex, 76);
                    }
                    AttrHelper.setIntAttrWithIndex(doc, sheetId, 851968, dataIndex, -172, trendFlags);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the line attribute loadBorderStyle would write, or -1 for a null element or a
     * missing style, letting callers store it only when present; unlike loadBorderStyle, auto is
     * matched ignoring case here.
     */
    private int createBorder(Element element) {
        int newType = -1;
        if (element == null) {
            return newType;
        }

        int lineWidth = Integer.MAX_VALUE;
        String borderStyleValue = element.attributeValue("");
        boolean hasBorder = StyleParser.hasText(borderStyleValue);
        int borderType = 2;
        int typeKey = 0;
        int borderWidth = 1;
        if (hasBorder) {
            if (borderStyleValue.equals("none")) {
                borderType = 1;
            } else {
                typeKey = parseLabelPosition(element.attributeValue(""));
                String widthValue = element.attributeValue("");
                if (StyleParser.hasText(widthValue)) {
                    int width = ColorUtil.parseInt(widthValue, 1);
                    borderWidth = width >= 1 && width <= 4 ? width : 2;
                }
                String colorValue = element.attributeValue("");
                if (StyleParser.hasText(colorValue) && (!"auto".equalsIgnoreCase(colorValue))) {
                    lineWidth = ColorUtil.parseColor(colorValue).getRgb();
                }
            }
        } else {
            borderType = 0;
        }

        if (borderType != 0) {
            newType = ChartEditUtil.createLineAttr(doc, borderType, typeKey, borderWidth, lineWidth);
        }
        return newType;
    }

    private void loadLabelOffsets(Element element, int groupNumber) {
        try {
            List chartNodes = element.elements();

            if (chartNodes == null) {
                return;
            }
            int numberOfCharts = chartNodes.size();

            for (int i = 0; i < numberOfCharts; ++i) {
                Element chartNode = (Element) chartNodes.get(i);
                if (chartNode != null && "".equals(chartNode.getName())) {
                    // The index attribute counts from 1 and is decremented before use: series 2
                    // with index 3 gives (2 << 16) + 2 = 131074. An absent or unparseable index is
                    // skipped, while 0 becomes -1.
                    int seriesIndex = ColorUtil.parseInt(chartNode.attributeValue(""), -1);
                    if (seriesIndex != -1) {
                        --seriesIndex;
                        this.loadErrorBars(chartNode, (groupNumber << 16) + seriesIndex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads one entry at pointKey in group 327680: border 74, fill 68, label flags, marker, and a
     * non-negative integer under 16426; without a fill child, createRangeAttr(1, 16777215) is
     * written under 68.
     */
    private void loadErrorBars(Element element, int pointKey) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }

            boolean dimension = false;
            int count = children.size();

            for (int i = 0; i < count; ++i) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("".equals(name)) {
                        loadBorderStyle(child, 327680, pointKey, 74);
                    } else if ("".equals(name)) {
                        loadDimensionValue(child, 327680, pointKey, 68);
                        dimension = true;
                    } else if ("".equals(name)) {
                        loadLegendFlags(child, pointKey);
                    } else if ("".equals(name)) {
                        this.loadAxisLabelStyle(child, 327680, pointKey);
                    } else if ("".equals(name)) {
                        int markType = ColorUtil.parseInt(child.getText(), -1);
                        if (markType >= 0) {
                            AttrHelper.setAttrFFull(this.doc, this.sheetId, 327680, pointKey, 16426, markType);
                        }
                    }
                }
            }

            if (!dimension) {
                int fill = ChartEditUtil.createRangeAttr(this.doc, 1, 16777215);
                AttrHelper.setIntAttrWithIndex(this.doc, this.sheetId, 327680, pointKey, 68, fill);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds label bits under key 31 of group 327680 at groupNumber: the base is 64, 是否显示系列名_E715
     * adds 1, 是否显示类别名_E716 2, 是否显示数值_E717 4, 是否百分数图表_E718 8 and 是否显示图例标志_E719 32. A separator
     * index 0 to 4 stores the matching separatorCharacters entry as string 125.
     */
    private void loadLegendFlags(Element element, int groupNumber) {
        int flags = 64;
        try {
            String atValue = element.attributeValue("是否显示系列名_E715");

            if (ColorUtil.isTrue(atValue)) {
                flags = 65;
            }
            atValue = element.attributeValue("是否显示类别名_E716");
            if (ColorUtil.isTrue(atValue)) {
                flags |= 2;
            }
            atValue = element.attributeValue("是否显示数值_E717");
            if (ColorUtil.isTrue(atValue)) {
                flags |= 4;
            }
            atValue = element.attributeValue("是否百分数图表_E718");
            if (ColorUtil.isTrue(atValue)) {
                flags |= 8;
            }
            atValue = element.attributeValue("是否显示图例标志_E719");
            if (ColorUtil.isTrue(atValue)) {
                flags |= 32;
            }
            atValue = element.attributeValue("");
            if (StyleParser.hasText(atValue)) {
                int sepIndex = NumberParser2.parseInt(atValue, -1);
                if ((sepIndex >= 0) && (sepIndex < 5)) {
                    String sepStr = UofConstants.separatorCharacters[sepIndex];
                    AttrHelper.setStringAttr(doc, sheetId, 327680, groupNumber, 31, 125, sepStr);
                }
            }
            atValue = element.attributeValue("");
            // A positive number in the last attribute adds 16: with only the first and third
            // booleans true the bits are 64 + 1 + 4 = 69, and a positive last attribute makes them
            // 85.
            int configType = StyleParser.hasText(atValue) && ColorUtil.parseInt(atValue, 0) > 0 ? flags | 16 : flags;
            AttrHelper.setIntAttrTwo(doc, sheetId, 327680, groupNumber, 31, -134, configType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same label bits as loadLegendFlags, written to group 655360 for a series, then loads font
     * (10), border (73), fill (67), alignment (26) and number format children at groupNumber.
     */
    private void loadAxisFlags(Element element, int groupNumber) {
        try {
            String atValue = element.attributeValue("是否显示系列名_E715");
            int flags = 64;
            if (ColorUtil.isTrue(atValue)) {
                flags = 65;
            }
            atValue = element.attributeValue("是否显示类别名_E716");
            if (ColorUtil.isTrue(atValue)) {
                flags |= 2;
            }
            atValue = element.attributeValue("是否显示数值_E717");
            if (ColorUtil.isTrue(atValue)) {
                flags |= 4;
            }
            atValue = element.attributeValue("是否百分数图表_E718");
            if (ColorUtil.isTrue(atValue)) {
                flags |= 8;
            }
            atValue = element.attributeValue("是否显示图例标志_E719");
            if (ColorUtil.isTrue(atValue)) {
                flags |= 32;
            }
            atValue = element.attributeValue("");
            if (StyleParser.hasText(atValue)) {
                int sepIndex = NumberParser2.parseInt(atValue, -1);
                if ((sepIndex >= 0) && (sepIndex < 5)) {
                    String sepStr = UofConstants.separatorCharacters[sepIndex];
                    AttrHelper.setStringAttr(doc, sheetId, 655360, groupNumber, 31, 125, sepStr);
                }
            }
            atValue = element.attributeValue("");
            int configType = StyleParser.hasText(atValue) && ColorUtil.parseInt(atValue, 0) > 0 ? flags | 16 : flags;
            AttrHelper.setIntAttrTwo(doc, sheetId, 655360, groupNumber, 31, -134, configType);
            List items = element.elements();
            if (items == null)
                return;
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName)) {
                        loadFontStyle(childElement, 655360, groupNumber, 10);
                    } else if ("".equals(elementName)) {
                        loadBorderStyle(childElement, 655360, groupNumber, 73);
                    } else if ("".equals(elementName)) {
                        loadDimensionValue(childElement, 655360, groupNumber, 67);
                    } else if ("".equals(elementName)) {
                        loadTextAlignment(childElement, 655360, groupNumber, 26);
                    } else if ("".equals(elementName)) {
                        loadTickMarks(childElement, groupNumber);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTickMarks(Element element, int groupNumber) {
        try {
            String atValue = element.attributeValue("");
            // Does nothing when its boolean attribute is true; otherwise it writes -175 = 0 at
            // groupNumber.
            if (!ColorUtil.isTrue(atValue)) {
                AttrHelper.setIntAttrWithIndex(doc, sheetId, 655360, groupNumber, -175, 0);
                atValue = element.attributeValue("");
                if (StyleParser.hasText(atValue)) {
                    // A recognised format code stores its detected type as -260 and interns the
                    // code under key 25; an unrecognised code (-1) skips both.
                    int data1 = emo.commonkit.format.FormatTypeResolver.detectFormatType(atValue); // choice: parseRecordIndex is FormatTypeResolver.detectFormatType: the first-commit twin StyleHandler:452 stores detectFormatType(format code) under key -260 before the same getIntAttrDThird/findStringAttr(124) pair
                    if (data1 != -1) {
                        AttrHelper.setIntAttrTwo(doc, sheetId, 655360, groupNumber, 25, -260, data1);
                        int symdata1 = AttrHelper.getIntAttrDThird(doc, sheetId, 655360, groupNumber, 25);
                        int sym = AttrHelper.findStringAttr(doc, 268435485, symdata1, 124, atValue);
                        AttrHelper.setIntAttrWithIndex(doc, sheetId, 655360, groupNumber, 25, sym);
                    }
                }
                atValue = element.attributeValue("");
                int data2 = 0;
                if (StyleParser.hasText(atValue)) {
                    data2 = ColorUtil.indexOf(UofConstants.numberCategories, atValue);
                }
                // -260 is written again here with the numberCategories index, 0 when absent,
                // replacing the type detected above.
                AttrHelper.setIntAttrTwo(doc, sheetId, 655360, groupNumber, 25, -260, data2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads one series group at seriesNumber. The series list child sets chartType, chartSubType
     * and axisIndex, which the later property children read, so a property placed before the list
     * uses the previous group's values. The two names excluded by the test below go to
     * loadDataFormat, which picks keys from the name.
     */
    private void loadSeriesProperties(Element element, int seriesNumber) {
        try {
            List items = element.elements();
            if (items == null)
                return;
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if (childElement != null) {
                    String elementName = childElement.getName();
                    if ("".equals(elementName)) {
                        loadSeriesList(childElement, seriesNumber);
                    } else if ("".equals(elementName)) {
                        // Stores -458 as 1 for true text and 0 for anything else, including empty
                        // text.
                        if (ColorUtil.isTrue(childElement.getText())) {
                            AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -458, 1);
                        } else {
                            AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -458, 0);
                        }
                    } else if ("".equals(elementName)) {
                        // Marks -121 = 1, and when the element has the named child also stores its
                        // border under key 77.
                        AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -121, 1);
                        if (childElement.element("") != null) {
                            int created = createBorder(childElement);
                            if (created != -1)
                                AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, 77, created);
                        }
                    } else if (!"".equals(elementName) && !"".equals(elementName)) {
                        if ("".equals(elementName)) {
                            int gapValue = ColorUtil.parseInt(childElement.getText(), 0);
                            // This value is stored as -132 only for families 0 and 1; other
                            // families drop it.
                            if (chartType == 0 || chartType == 1)
                                AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -132, gapValue);
                        } else if ("".equals(elementName)) {
                            int gapValue = ColorUtil.parseInt(childElement.getText(), 0);
                            // Families 0 and 1 store this value as -133, family 3 with subtype 2
                            // or 5 as -112, and everything else drops it.
                            if (chartType != 0 && chartType != 1) {
                                if (chartType == 3)
                                    if (chartSubType == 2 || chartSubType == 5)
                                        AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -112, gapValue);
                            } else {
                                AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -133, gapValue);
                            }
                        } else if ("".equals(elementName)) {
                            int minAngle = ColorUtil.parseInt(childElement.getText(), 0);
                            // Values outside 20 to 2000, and unparseable text giving 0, are
                            // dropped.
                            if (minAngle >= 20 && minAngle <= 2000) {
                                AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -379, minAngle);
                            }
                        } else if ("".equals(elementName)) {
                            // Unparseable text stores the fallbacks 150 here, 50 for the
                            // 圆环图内径大小_E788 value and 75 for the later value, rather than skipping
                            // the write.
                            int perspective = ColorUtil.parseInt(childElement.getText(), 150);
                            AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -117, perspective);
                        } else if ("".equals(elementName)) {
                            loadDataLabelPosition(childElement);
                        } else if ("圆环图内径大小_E788".equals(elementName)) {
                            int holeSize = ColorUtil.parseInt(childElement.getText(), 50);
                            AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -130, holeSize);
                        } else if ("".equals(elementName)) {
                            this.loadValueFormat(childElement);
                        } else if ("".equals(elementName)) {
                            int fillValue = ColorUtil.parseInt(childElement.getText(), 75);
                            AttrHelper.setIntAttrEx(doc, sheetId, 196608, axisIndex, -113, fillValue);
                        } else if ("".equals(elementName)) {
                            int axisGroupIndex = ColorUtil.parseInt(childElement.getText(), -1);
                            // A non-negative index goes to 16424 on axisIndex 58 and 16425
                            // otherwise.
                            if (axisGroupIndex >= 0) {
                                if (this.axisIndex == 58) {
                                    AttrHelper.setAttrF(this.doc, this.sheetId, 196608, 16424, axisGroupIndex);
                                } else {
                                    AttrHelper.setAttrF(this.doc, this.sheetId, 196608, 16425, axisGroupIndex);
                                }
                            }
                        }
                    } else {
                        this.loadDataFormat(childElement, elementName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the chart that object represents from the root child whose attribute matches keyword,
     * ignoring case. style is the target type: 1 marks a chart sheet, 2 replaces the cell at
     * value[0], value[1], and other values place nothing; style also decides how the chart size is
     * found. Every matching root child loads into the same chart, and release runs afterwards even
     * on failure.
     */
    public void applyTo(String keyword, int style, ChartElement object, int[] value) {
        chartObject = object;
        sheet = owner.currentSheet;
        doc = sheet.getRecord();
        context = doc.getModel().getRecordCache();
        defaultValue = AttrHelper.getDefaultAttr(doc);
        sheetId = object.getState();
        if (style == 1) {
            // A chart sheet reads its size from the stored 16198 and 16197 attributes into height
            // and width.
            chartHeight = AttrHelper.getIntAttrNoDefault(doc, sheetId, 196608, 16198);
            chartWidth = AttrHelper.getIntAttrNoDefault(doc, sheetId, 196608, 16197);
        } else {
            // Other styles divide the solid object's pixel size by MeasureUtil.pixelsPerPoint to
            // get points; style 0 then sets the stored 16197 and 16198 to -1.
            chartHeight = ((EditableObject) object.getSolidObject()).getHeight() / MeasureUtil.pixelsPerPoint;
            chartWidth = ((EditableObject) object.getSolidObject()).getWidth() / MeasureUtil.pixelsPerPoint;
            if (style == 0) {
                AttrHelper.setAttrF(doc, sheetId, 196608, 16197, -1);
                AttrHelper.setAttrF(doc, sheetId, 196608, 16198, -1);
            }
        }
        try {
            // The root element is loaded on first use and cached on the owner, so later charts
            // reuse it; a failed load returns without loading anything, though release still runs.
            if (owner.rootElement2 == null) {
                owner.rootElement2 = owner.loadRootElement();
                if (owner.rootElement2 == null) {
                    return;
                }
            }

            List items = owner.rootElement2.elements();
            if (items == null)
                return;
            int itemCount = items.size();

            for (int i = 0; i < itemCount; i++) {
                Element childElement = (Element) items.get(i);
                if ((childElement != null) &&
                        ("".equals(childElement.getName())) && (keyword.equalsIgnoreCase(childElement.attributeValue("")))) {
                    loadChartItems(childElement, style, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, so the reader's references are dropped and it can't be reused.
            release();
        }
    }
}
