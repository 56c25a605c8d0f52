/*
 * Turns one chart's record stream, read from a DataStream, into chart attributes on the sheet
 * view's record. parse and parseAsChart run the same steps in order: initChart, readChartBody
 * (sheet names, palette and fonts up to record 4097), readChartStream (series, groups, texts and
 * frames up to a 0 type), writeSeriesList for cached cell values, applyChartFormat, then
 * releaseResources. Most readers take a two-byte size, note the body start, read their fields and
 * seek to start plus size, so unread bytes never shift the stream. Group records leave type,
 * stacking and 3-D state in fields that writeFormatRecord folds into a packed format. parseAsChart
 * first sets isExtended, which builds series from sheet references instead of cached values.
 */
package emo.fc.chart;

import com.android.a.a.g;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.chart.pie.ChartUtils;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontFileParseKit;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import app.ui.widget.FormatAttributes;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.para.FileUtil2;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.i.build.DataStream;
import emo.main.MainControl;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.TextLeafElement;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance serves one chartId. The fields below carry state between the record readers for the
 * length of a parse call, and releaseResources drops the per-pass collections at its end.
 */
public class ChartParser {
    /**
     * Font styles by font index. Without isExtended, createTextRecord appends one per 561 record,
     * so the index is record order. With isExtended, writeSeriesRecord fills slots lazily from
     * cellFormats and leaves null gaps.
     */
    private Vector<FormatAttributes> fontStyles;
    /**
     * Fonts handed in by setFormats, indexed like fontStyles; createTextStyle reads them and
     * returns a blank style when this is null.
     */
    private Vector<TextStyle> cellFormats;
    /**
     * Counts text groups handled by writeSheetRecord with target 0 whose link type is 4.
     * writeChartType needs it above 0, or above 1, to choose the larger label values.
     */
    private int autoCount;
    /**
     * Label type from a 4108 record that was not written per series; writeChartType maps it to
     * chart-wide label flags.
     */
    private int chartType;
    /**
     * Set by readRefRecord for a pattern fill and by readWmfImage for a picture fill. Callers test
     * it right after those calls to add -210 = 2 next to the fill, so it only describes the most
     * recent fill read.
     */
    private boolean hasImage;
    /**
     * Set only by parseAsChart, before initChart, and never cleared. It selects sheet-reference
     * series, lazily built font styles and the view-record path.
     */
    private boolean isExtended;
    /**
     * With isExtended, series links indexed by series slot. readSeriesRecord grows it with nulls,
     * and writeSeriesList compacts the non-null entries in slot order.
     */
    private Vector<LinkAttr> seriesList;
    /**
     * With isExtended, one sheet id per record 23, in stream order. readSheetRef indexes it by the
     * sheet number derived from a reference, and -100 marks a name the workbook did not resolve.
     */
    private IntArrayList sheetIds;
    /**
     * Names behind the -100 entries of sheetIds, keyed by their position in sheetIds; created on
     * the first such name.
     */
    private Hashtable<Integer, String> sheetNames;
    /**
     * Bit 0 is set by writeFormatRecord for a type 2 group that has a data format but no fill.
     * applyChartFormat then gives every type 2 series without a line the -155 value 1.
     */
    private int formatFlags;
    /**
     * First category reference read in extended mode. A later series without its own category
     * reference reuses it, so such series share categories.
     */
    public ClipItemAttr defaultSheet;
    private Workbook bookInfo;
    private DoorsRecord context;
    private AttributeTable modelRef;
    private TextStyleConverter subHandler;
    /**
     * Chart option bits collected from readAreaRef and writeLineStyle (the axis flags 16 to 128),
     * writeLegendStyle (8) and readAlignment (1 and 2). applyChartFormat writes the total as -197.
     */
    private int flags;
    /**
     * Group type and variant are packed as (groupType << 16) + groupVariant into 16209 or 16243;
     * type 2 with variant 3, for example, gives 131075.
     */
    private int groupType;
    private int groupVariant;
    /**
     * Stacking bits from the last bar, line or area record. writeFormatRecord counts
     * percentStacked only when stacked is also set.
     */
    private boolean stacked;
    private boolean percentStacked;
    /**
     * 3-D values from readPlotArea. has3D and plotFlags are never cleared, so a later group in the
     * same pass also sees them.
     */
    private boolean has3D;
    private int rotation;
    private int elevation;
    private int perspective;
    private int plotFlags;
    /**
     * Explosion value from the last 4107 record read by writeSeriesText. writeAxisGroup resets it
     * to 0 for each group, and a positive value adds 3 to a pie variant.
     */
    private int pieExplosion;
    /**
     * Set by readAreaRef when it is called without full: true unless the pattern read is 5. It is
     * never reset, so it carries into later groups.
     */
    private boolean hasFill;
    /**
     * Set by readAxisRef when it is called without full, and by writeFormatRecord. Like hasFill,
     * it carries across groups.
     */
    private boolean isDirty;
    /**
     * Colors are indexed 0 to 63, and applyChartFormat picks indexes 10 to 63 for default series
     * colors. initChart clones the shared default table only when setPalette has not supplied an
     * array. A supplied array is used as is and is written in place by palette records.
     */
    private com.android.a.a.g[] palette;
    /**
     * Without isExtended, one series name per readSeriesRecord call that does not return early for
     * kind 2, in call order. writeSeriesList names LinkAttr i from entry i.
     */
    private Vector<String> sheetNameList;
    /**
     * -1 until readPlotArea reads them. The range checks in writeFormatRecord (0 to 200, and 5 to
     * 500) keep -1 from being written.
     */
    private int angle = -1;
    private int gap = -1;
    private DataStream reader; // choice: the DataStream bodies (FileBuffer, FileBackedBuffer, PagedStream) give the position as available() and seek as setFlags (getPosition reads two bytes high byte first, seek writes two bytes), as this reader's truncate/readUShort steps and its twin TextStyleConverter read; every getPosition here is a BIFF record start (start + size) and every seek a return to it
    private SheetView sourceBook;
    /**
     * Key passed with every attribute write of this parse.
     */
    private int chartId;
    /**
     * Mode 1 enables the palette, the chart size and scale, and the chart frame. Mode 0 skips them
     * and, with isExtended, makes applyChartFormat write -1 for both size attributes.
     */
    private int mode;
    /**
     * Stream position of the first 93 record's type field, or -1 when none was met; read through
     * getPendingOffset.
     */
    private int pendingOffset;

    /**
     * Only stores its inputs. The context and helper objects come later from initChart, so nothing
     * here touches the stream.
     */
    public ChartParser(DataStream reader, SheetView sourceBook, int chartId, int mode) {
        this.reader = reader;
        this.sourceBook = sourceBook;
        this.chartId = chartId;
        this.mode = mode;
        pendingOffset = -1;
    }

    /**
     * Reads a trend-line record and, when seriesIndex is not negative, creates trend line trendId
     * under 851968 and returns it. The two leading bytes choose trendType, order and period.
     * Regression 0 with order 3 gives type 2 and keeps order 3. Regression 0 with order 1 gives
     * type 0. Regression 4 with an order byte of 6 gives type 5, period 6 and order 2. Regressions
     * 1, 2 and 3 give types 4, 1 and 3.
     */
    private int writeTextRecord(int seriesIndex, String name) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        byte regression = this.reader.readByte();
        byte order = this.reader.readByte();
        // 3 is the starting value, and only regression 3 keeps it.
        int trendType = 3;
        byte period;
        if (regression == 0 && order != 1) {
            trendType = 2;
            period = 2;
        } else if (regression != 0 || order != 1) {
            if (regression == 1) {
                trendType = 4;
                order = 2;
                period = 2;
            } else if (regression == 2) {
                trendType = 1;
                order = 2;
                period = 2;
            } else if (regression == 3) {
                order = 2;
                period = 2;
            } else if (regression == 4) {
                period = order;
                trendType = 5;
                order = 2;
            } else {
                trendType = 0;
                order = 2;
                period = 2;
            }
        } else {
            trendType = 0;
            order = 2;
            period = 2;
        }

        double intercept = this.reader.readDouble();
        int options;
        // Both starting option values, 27 and 11, include the 8 bit; a first flag byte of 1 adds
        // the 16 bit.
        if (this.reader.readByte() == 1) {
            options = 27;
        } else {
            options = 11;
        }

        if (this.reader.readByte() == 1) {
            options |= 32;
        }

        double forecastForward = this.reader.readDouble();
        double forecastBackward = this.reader.readDouble();
        // The body is fully consumed before the index check, so a negative seriesIndex still
        // leaves the stream at the next record.
        this.reader.setFlags(start + size);
        if (seriesIndex < 0) {
            return -1;
        }

        // findSeriesByAttr turns the record-order index into the stored series id through
        // attribute 16244, which readSeriesRecord wrote for each series.
        int series = ChartEditUtil.findSeriesByAttr(this.context, this.chartId, 16244, seriesIndex);
        int[] trends = ChartEditUtil.getTrendLinesOfSeries(this.context, this.chartId, series); // choice: the series' trend lines (series in the high 16 bits), as the new id packs it
        // The new id packs the series into the high 16 bits and its existing trend count into the
        // low ones: series 2 with one trend already gives (2 << 16) + 1 = 131073.
        int trendId = (series << 16) + (trends == null ? 0 : trends.length);
        int[] allTrends = ChartEditUtil.getOrderedTrendLines(this.context, this.chartId); // choice: all trend lines of the chart (their -171 order), whose count is the new order
        int trendCount = allTrends == null ? 0 : allTrends.length;
        AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 851968, trendId, -171, trendCount);
        // A NaN intercept adds no 4 bit and stores nothing.
        if (!(new Double(intercept)).isNaN()) {
            options |= 4;
            AttrHelper.setDoubleAttr(this.context, this.chartId, 851968, trendId, 142, intercept);
        }

        int finalOptions;
        // The 8 bit is always set at this point, so the XOR clears it for a named trend line, and
        // the OR keeps it for an unnamed one.
        if (name != null) {
            AttrHelper.setStringAttrWithIndex(this.context, this.chartId, 851968, trendId, 128, name);
            finalOptions = options ^ 8;
        } else {
            finalOptions = options | 8;
        }

        AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 851968, trendId, -170, trendType);
        // Only type 2 stores order and only type 5 stores period; the other types store neither.
        if (trendType == 2) {
            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 851968, trendId, -167, order);
        } else if (trendType == 5) {
            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 851968, trendId, -168, period);
        }

        // As with the intercept, NaN forecasts leave their attributes unset.
        if (!(new Double(forecastForward)).isNaN()) {
            AttrHelper.setDoubleAttr(this.context, this.chartId, 851968, trendId, 141, forecastForward);
        }

        if (!(new Double(forecastBackward)).isNaN()) {
            AttrHelper.setDoubleAttr(this.context, this.chartId, 851968, trendId, 143, forecastBackward);
        }

        AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 851968, trendId, -172, finalOptions);
        return trendId;
    }

    /**
     * Reads a font-index record, puts backColor on the matching cached style and returns that
     * style's index in modelRef. The cached style is changed in place, and a null backColor clears
     * the back-color setting, so no color from an earlier call of the same index is left behind.
     */
    private int writeSeriesRecord(com.android.a.a.g backColor) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int fontIndex = this.reader.readUShort();
        // Only the index is needed; seeking to start + size drops the rest of the body.
        this.reader.setFlags(start + size);
        FormatAttributes style;
        if (this.isExtended) {
            if (this.fontStyles == null) {
                this.fontStyles = new Vector<>();
            }

            // Indexes above 4 move down by one, so fonts 4 and 5 both land in slot 4 and font 6
            // lands in slot 5.
            if (fontIndex > 4) {
                --fontIndex;
            }

            // Padding with nulls lets set() reach any index, and each slot's style is built once
            // and then reused.
            while (this.fontStyles.size() <= fontIndex) {
                this.fontStyles.addElement(null);
            }

            if (this.fontStyles.elementAt(fontIndex) == null) {
                style = this.createTextStyle(fontIndex);
                this.fontStyles.set(fontIndex, style);
            } else {
                style = this.fontStyles.elementAt(fontIndex);
            }
        } else {
            // Without isExtended, the slot must already exist from a 561 record read by
            // createTextRecord.
            style = this.fontStyles.elementAt(fontIndex);
        }

        boolean hasColor = backColor != null;
        if (hasColor) {
            style.setBackColor(backColor);
        }

        style.setBackColorSet(hasColor);
        // getStyleIndex runs after the color change, so the index reflects this call's color
        // setting.
        return AttributeUtils.getStyleIndex(style, this.modelRef);
    }

    /**
     * Reads a fill record and returns a fill attribute id. It returns -1 when full is false, when
     * the automatic bit is set, or when nothing is built. hasImage is cleared first and set only
     * for a pattern fill, so callers can test it straight after.
     */
    private int readRefRecord(boolean full) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        this.hasImage = false;
        int fill = -1;
        if (full) {
            // Three bytes form one RGB value (0x12, 0x34, 0x56 give 0x123456), and the byte after
            // them is skipped.
            int foreColor = (this.reader.readStatus() << 16) + (this.reader.readStatus() << 8) + this.reader.readStatus();
            this.reader.truncate(1);
            int backColor = (this.reader.readStatus() << 16) + (this.reader.readStatus() << 8) + this.reader.readStatus();
            this.reader.truncate(1);
            int pattern = this.reader.readUShort();
            // The 1 bit of the options marks an automatic fill, which leaves fill at -1.
            if ((this.reader.readUShort() & 1) != 1) {
                if (pattern == 0) {
                    fill = ChartEditUtil.createRangeAttr(this.context, 1, 0);
                } else {
                    // The solid fill in the fore color is built first, so a pattern index outside
                    // the table (19 and above) still leaves a solid fill.
                    fill = ChartEditUtil.createRangeAttr(this.context, 2, foreColor);
                    if (pattern == 1) {
                        fill = ChartEditUtil.createRangeAttr(this.context, 2, foreColor);
                    } else {
                        // maps the record's pattern index to the fill pattern type
                        int[] patternTypes = new int[]{-1, -1, 1, 17, 24, 43, 35, 18, 26, 23, 38, 11, 3, 2, 10, 7, 32, 16, 8};
                        // Pattern 3, for example, maps to type 17 and is built as a two-color fill
                        // from foreColor and backColor.
                        int patternType = pattern >= 0 && pattern < patternTypes.length ? patternTypes[pattern] : -1;
                        if (patternType != -1) {
                            this.hasImage = true;
                            fill = FillAttrKit.buildColorFill(this.context.getModel().getRecordCache(), 268435479, -1,
                                    patternType, -1, new com.android.a.a.g(foreColor), -1, new com.android.a.a.g(backColor), 0);
                        }
                    }
                }
            }
        }

        // The seek runs whether or not anything was read, so a call with full false only resets
        // hasImage and skips the body.
        this.reader.setFlags(start + size);
        return fill;
    }

    /**
     * Reads the cached cell values that follow the stream, splits each series column into
     * categories and values, and stores the finished series array under 16208. The pointCount from
     * readFrameSize is split in half: with pointCount 10, rows 0 to 4 of a column are categories
     * and rows 5 to 9 are values.
     */
    private void writeSeriesList(int seriesCount) {
        int pointCount = this.readFrameSize();
        Vector[] values = new Vector[seriesCount];
        int recordType;
        // Cells arrive as 515 numeric and 516 text records until the 10 record. The default branch
        // skips the 10 record's body before the loop stops.
        do {
            recordType = this.reader.readUShort();
            if (recordType == 515) {
                this.readNumericValues(values, seriesCount);
            } else if (recordType == 516) {
                this.readStringValues(values, seriesCount);
            } else {
                this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 10);

        LinkAttr[] series;
        // The extended list may hold null gaps. These are dropped, so series i is the i-th filled
        // slot and lines up with value column i.
        if (this.isExtended) {
            series = new LinkAttr[seriesCount];
            int size = this.seriesList.size();
            int count = 0;
            for (int i = 0; i < size; ++i) {
                LinkAttr link = this.seriesList.elementAt(i);
                if (link != null) {
                    series[count] = link;
                    ++count;
                }
            }
        } else {
            // A seriesCount above 0 means readSeriesRecord ran in this mode and created
            // sheetNameList.
            series = new LinkAttr[seriesCount];
            for (int i = 0; i < seriesCount; ++i) {
                series[i] = new LinkAttr(i);
                String name = this.sheetNameList.elementAt(i);
                if (name != null && name.length() > 0) {
                    ArrayUtil.setSeriesName(this.context, series[i], name);
                }

                ArrayUtil.setRangeFlags(series[i], 0);
            }
        }

        int length = series.length;
        for (int i = 0; i < length; ++i) {
            Vector column = values[i];
            if (column != null && column.size() != 0) {
                int size = values[i].size();
                int half = pointCount / 2;
                // Categories are taken only when row 0 holds a cell. Then categories[0] is set
                // whenever half is at least 1, which stops the backward scan below at 0 at the
                // latest.
                if (values[i].elementAt(0) != null) {
                    String[] categories = new String[half];
                    int available = values[i].size();
                    for (int j = 0; j < half && j < available; ++j) {
                        Object value = values[i].elementAt(j);
                        if (value != null) {
                            categories[j] = value.toString();
                        }
                    }

                    int last;
                    int end = last = half - 1;
                    // Walks back over trailing empty cells: [a, b, null, null, null] ends with
                    // last at 1, which grows to 2 and trims the array to [a, b].
                    for (; categories[last] == null; --last) {
                    }

                    if (last < end) {
                        ++last;
                        String[] trimmed = new String[last];
                        System.arraycopy(categories, 0, trimmed, 0, last);
                        categories = trimmed;
                    }

                    if (categories.length > 0) {
                        ArrayUtil.setCategories(this.context, series[i], categories);
                    }
                }

                Object first;
                // A column may be no longer than half, in which case it has no values to read.
                if (size > half) {
                    first = values[i].elementAt(half);
                } else {
                    first = null;
                }

                // Values are taken only when the first one is a Double from a 515 record; a text
                // cell there leaves the series without values.
                if (first != null && first instanceof Double) {
                    // count stops at the data actually present: half 5 with 8 cells gives 3
                    // values. Missing cells inside that range become NaN.
                    int count = Math.min(half, values[i].size() - half);
                    double[] numbers = new double[count];
                    for (int j = 0; j < count; ++j) {
                        Object value = values[i].elementAt(j + half);
                        if (value != null) {
                            numbers[j] = (Double) value;
                        } else {
                            numbers[j] = Double.NaN;
                        }
                    }

                    ArrayUtil.setValues(this.context, series[i], 32760, numbers);
                }
            }
        }

        // addObjects stores the whole array, and its result becomes 16208 on the chart.
        AttrHelper.setAttrF(this.context, this.chartId, 196608, 16208, this.context.addObjects(series));
    }

    /**
     * Reads a drop-bar block for group. Its first body field is the gap width, and its frame
     * supplies the line and fill. These are stored under keys 78 and 63 for index 0 and under 81
     * and 64 for later bars. A missing fill becomes solid white for index 0 and solid black
     * otherwise.
     */
    private void writeAxisRecord(int index, int group) {
        AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -120, 1);
        // start is the size field's position. The code skips the size, peeks the first body field,
        // then returns there so readDataRef can read the record from its size.
        int start = this.reader.available();
        this.reader.truncate(2);
        int gapWidth = this.reader.readUShort();
        this.reader.setFlags(start);
        int[] frame = this.readDataRef(-1);
        AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -119, gapWidth);
        int lineAttr;
        int fillAttr;
        if (index == 0) {
            lineAttr = 78;
            fillAttr = 63;
        } else {
            lineAttr = 81;
            fillAttr = 64;
        }

        // With target -1, readDataRef returns the line and fill instead of writing them, and a
        // slot whose record was absent holds 0.
        if (frame[1] != -1) {
            AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, lineAttr, frame[1]);
        }

        int fill;
        if (frame[2] != -1) {
            fill = frame[2];
        } else {
            com.android.a.a.g color;
            if (index == 0) {
                color = ConstantPool.paletteWhite;
            } else {
                color = ConstantPool.paletteBlack;
            }

            fill = ChartEditUtil.createRangeAttr(this.context, 2, color.getRGB());
        }

        AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, fillAttr, fill);
    }

    /**
     * Reads a text record and its nested block, then writes according to target. Target 0 sets the
     * chart's default text font, or counts type-4 links in autoCount. Target 1 writes data labels
     * (link type 4) or a title. Target 2 sets the legend font. primary decides which titleIndex
     * link types 2 and 3 map to.
     */
    private void writeSheetRecord(int target, boolean primary) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int horizontalAlign = this.reader.readStatus();
        int verticalAlign = this.reader.readStatus();
        this.reader.truncate(2);
        // Text color as one RGB value, ignored when bit 0 of options marks it as automatic.
        int rgb = (this.reader.readStatus() << 16) + (this.reader.readStatus() << 8) + this.reader.readStatus();
        this.reader.truncate(17);
        int options = this.reader.readUShort();
        this.reader.setFlags(start + size);
        int labelFlags = 0;
        boolean autoColor = FileUtil2.isBitSet(options, 0);
        int[] link = null;
        com.android.a.a.g color = autoColor ? null : new com.android.a.a.g(rgb);
        // Without a following 4147 record there is no nested block, so the code steps back two
        // bytes and the caller reads that record type itself.
        if (this.reader.readUShort() != 4147) {
            this.reader.setFlags(this.reader.available() - 2);
            return;
        }

        // The 4147 body is skipped, and records are then read until 4148, whose body the default
        // branch also consumes.
        this.reader.truncate(this.reader.readUShort());
        String text = null;
        int[] frame = null;
        int fontStyle = -1;
        int titleIndex = -1;
        int recordType;
        do {
            recordType = this.reader.readUShort();
            switch (recordType) {
                case 4109:
                    text = this.readStringRecord();
                    break;
                case 4134:
                    fontStyle = this.writeSeriesRecord(color);
                    break;
                case 4135:
                    link = this.readIndexArray();
                    // Link types 1, 2 and 3 pick a title slot: type 1 gives 0, type 2 gives 2
                    // (primary) or 4, and type 3 gives 1 (primary) or 3. Type 4 leaves titleIndex
                    // at -1 and is handled as a data label.
                    if (link[0] == 1) {
                        titleIndex = 0;
                    } else if (link[0] == 2) {
                        if (primary) {
                            titleIndex = 2;
                        } else {
                            titleIndex = 4;
                        }
                    } else if (link[0] == 3) {
                        if (primary) {
                            titleIndex = 1;
                        } else {
                            titleIndex = 3;
                        }
                    }
                    break;
                case 4146:
                    frame = this.readDataRef(786432);
                    break;
                default:
                    this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 4148);

        if (target == 0) {
            if (link != null) {
                if (link[0] == 4) {
                    ++this.autoCount;
                }
            } else if (fontStyle != -1) {
                AttrHelper.setIntAttrDefault(this.context, this.chartId, 196608, 10, fontStyle);
            }
        } else if (target == 1) {
            if (link != null && link[0] == 4) {
                // link[1] is the record-order index of the series. findSeriesByAttr maps it to the
                // stored id, and -1 means no series matched, so nothing is written.
                int series = ChartEditUtil.findSeriesByAttr(this.context, this.chartId, 16244, link[1]);
                if (series != -1) {
                    link[1] = series;
                    boolean showKey = (options & 2) == 2;
                    boolean showValue = (options & 4) == 4;
                    boolean showLabelAndPercent = (options & 2048) == 2048;
                    boolean showPercent = (options & 4096) == 4096;
                    boolean showBubbleSize = (options & 8192) == 8192;
                    boolean showLabel = (options & 16384) == 16384;
                    // Option bits become label bits: the 4 bit gives 4, either percent bit gives
                    // 8, the 8192 bit gives 16 and the 2 bit gives 32. The 2 label bit comes from
                    // the 2048 or 16384 option bit, or when nothing else was set yet. So options
                    // with only the 4 bit give 4, and options with no bits give 2.
                    if (showValue) {
                        labelFlags = 4;
                    }

                    if (showLabelAndPercent || showPercent) {
                        labelFlags |= 8;
                    }

                    if (showBubbleSize) {
                        labelFlags |= 16;
                    }

                    if (showLabelAndPercent || showLabel || labelFlags == 0) {
                        labelFlags |= 2;
                    }

                    if (showKey) {
                        labelFlags |= 32;
                    }

                    // Bit 6 replaces everything gathered above with 64.
                    if (FileUtil2.isBitSet(options, 6)) {
                        labelFlags = 64;
                    }

                    // The chart's existing default label bits are merged in. A total of exactly 64
                    // (bit 6 with no defaults) writes nothing.
                    labelFlags |= AttrHelper.getIntAttrAlt(this.context, this.chartId, 196608, 31, -134);
                    if (labelFlags != 0 && labelFlags != 64) {
                        // 65535 in link[2] means the whole series. Any other value is a point
                        // keyed as (series << 16) + point, so series 1 point 3 gives 65539.
                        if (link[2] == 65535) {
                            // The stored value always carries the 64 bit on top of the gathered
                            // bits.
                            AttrHelper.setIntAttrTwo(this.context, this.chartId, 655360, link[1], 31, -134, labelFlags | 64);
                            if (text != null && text.length() > 0) {
                                AttrHelper.setStringAttr(this.context, this.chartId, 655360, link[1], 31, 126, text);
                                AttrHelper.setIntAttrTwo(this.context, this.chartId, 655360, link[1], 31, -135, 0);
                            }

                            // Returning here only skips the font write, because nothing else
                            // follows in this path.
                            if (fontStyle == -1) {
                                return;
                            }

                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, link[1], 10, fontStyle);
                        } else {
                            int point = (link[1] << 16) + link[2];
                            AttrHelper.setIntAttrTwo(this.context, this.chartId, 327680, point, 31, -134, labelFlags | 64);
                            if (text != null && text.length() > 0) {
                                AttrHelper.setStringAttr(this.context, this.chartId, 327680, point, 31, 126, text);
                                AttrHelper.setIntAttrTwo(this.context, this.chartId, 327680, point, 31, -135, 0);
                            }

                            if (fontStyle == -1) {
                                return;
                            }

                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 327680, point, 10, fontStyle);
                        }
                    }
                }
            } else {
                // A title needs both text and a title slot; without either, nothing is written.
                if (text == null || text.length() == 0) {
                    return;
                }

                if (titleIndex != -1) {
                    TextLeafElement leaf = new TextLeafElement(fontStyle, text.toCharArray(), this.context);
                    ChartEditUtil.setLinkedObject(this.context, this.chartId, 786432, titleIndex, leaf);
                    AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 786432, titleIndex, 10, fontStyle);
                    // frame is the array readDataRef returns for target 786432: [0] is 1 for
                    // automatic size, [1] is a line id and [2] is a fill id.
                    if (frame != null) {
                        if (frame[0] == 1) {
                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 786432, titleIndex, -187, 15);
                        }

                        if (frame[1] >= 0) {
                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 786432, titleIndex, 27, frame[1]);
                        }

                        if (frame[2] >= 0) {
                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 786432, titleIndex, 19, frame[2]);
                            if (this.hasImage) {
                                AttrHelper.setIntAttrTwo(this.context, this.chartId, 786432, titleIndex, 19, -210, 2);
                            }
                        }
                    }

                    // Alignment bytes are stored minus one, except 7, which maps to 4; a byte of 2
                    // gives 1.
                    int horizontal = horizontalAlign == 7 ? 4 : horizontalAlign - 1;
                    int vertical = verticalAlign == 7 ? 4 : verticalAlign - 1;
                    short orientation = FileUtil2.extractBits(8, 3, (long) options);
                    int verticalText;
                    int textAngle;
                    // Orientations 1 and 4 give vertical text, 2 gives 90 degrees and 3 gives -90.
                    // Any other value leaves horizontal text at angle 0.
                    if (orientation != 1 && orientation != 4) {
                        if (orientation == 2) {
                            verticalText = 0;
                            textAngle = 90;
                        } else if (orientation == 3) {
                            verticalText = 0;
                            textAngle = -90;
                        } else {
                            verticalText = 0;
                            textAngle = 0;
                        }
                    } else {
                        verticalText = 1;
                        textAngle = 0;
                    }

                    int textFormat = ChartEditUtil.createFontAttr(this.context, 0, 0, verticalText, textAngle, horizontal, vertical); // choice: the six-value text format (direction, scale, vertical, angle, alignments) is createFontAttr, as StyleHandler:649
                    AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 786432, titleIndex, 26, textFormat);
                    // For title slot 0, -187 keeps only the bits in mask 14, so a 15 written above
                    // becomes 14.
                    if (titleIndex == 0 && text != null) {
                        int frameFlags = AttrHelper.getIntAttrDThird(this.context, this.chartId, 786432, 0, -187) & 14;
                        AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 786432, 0, -187, frameFlags);
                    }
                }
            }
        } else if (target == 2 && fontStyle != -1) {
            AttrHelper.setIntAttrDefault(this.context, this.chartId, 458752, 10, fontStyle);
        }
    }

    /**
     * Handles one chart-group block reached from readChartStream. It resets the per-group state,
     * reads the group's records until 4148, and lets writeFormatRecord settle type and variant. It
     * then stores the packed format on the chart (primary) or on series (secondary). Group key 58
     * is used for the first group and 59 for later ones.
     */
    private void writeAxisGroup(boolean primary, int seriesCount) {
        this.reader.truncate(this.reader.readUShort());
        this.groupVariant = 0;
        this.groupType = 0;
        this.pieExplosion = 0;
        int group;
        if (primary) {
            group = 58;
        } else {
            group = 59;
        }

        // chartLine holds the value from a 4124 record. A 4103 line is applied only when a 4124
        // with value 1 came earlier in the same group.
        int chartLine = -1;
        int dropBarIndex = 0;
        int axisIndex = 0;
        boolean hasDataFormat = false;
        boolean hasSeriesList = false;
        boolean hasFrame = false;
        int recordType;
        do {
            recordType = this.reader.readUShort();
            switch (recordType) {
                case 4102:
                    // Only the first group applies its group-level data format; later groups skip
                    // it through subHandler.
                    if (primary) {
                        this.writeSeriesText(false, -1);
                        hasDataFormat = true;
                    } else {
                        this.subHandler.skipGroup(true);
                    }
                    break;
                case 4103: {
                    int line = this.readAreaRef(true, 0);
                    if (chartLine == 1 && line != -1) {
                        AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -121, 1);
                        AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, 77, line);
                    }
                    break;
                }
                case 4117:
                    this.writeLegendStyle();
                    break;
                case 4118:
                    this.reader.truncate(this.reader.readUShort());
                    hasSeriesList = true;
                    break;
                case 4119:
                    this.writeSeriesStyle(group);
                    break;
                case 4120:
                    this.readShowFlags();
                    break;
                case 4121:
                    this.writeVaryColors(group);
                    break;
                case 4122:
                    this.readScaleFlags();
                    break;
                case 4123:
                    this.groupType = 4;
                    this.groupVariant = 1;
                    this.reader.truncate(this.reader.readUShort());
                    break;
                case 4124: {
                    int size = this.reader.readUShort();
                    int start = this.reader.available();
                    chartLine = this.reader.readUShort();
                    this.reader.setFlags(start + size);
                    break;
                }
                case 4125:
                    // Axes are numbered in order of appearance. The first one gets flag 16
                    // (primary) or 64 (secondary), and every later one gets 32 or 128.
                    this.writeLineStyle(primary, primary ? (axisIndex == 0 ? 16 : 32) : (axisIndex == 0 ? 64 : 128));
                    ++axisIndex;
                    break;
                case 4132:
                    // The 4132 body is skipped. If a 4133 text follows, it is read as target 0;
                    // otherwise the code steps back so the loop reads that record.
                    this.reader.truncate(this.reader.readUShort());
                    if (this.reader.readUShort() == 4133) {
                        this.writeSheetRecord(0, primary);
                    } else {
                        this.reader.setFlags(this.reader.available() - 2);
                    }
                    break;
                case 4133:
                    this.writeSheetRecord(1, primary);
                    break;
                case 4146:
                    this.readDataRef(262144);
                    hasFrame = true;
                    break;
                case 4154:
                    this.readPlotArea();
                    break;
                case 4157:
                    // Drop bars are numbered per group, so the first one gets index 0 and the
                    // white default fill.
                    this.writeAxisRecord(dropBarIndex, group);
                    ++dropBarIndex;
                    break;
                case 4158:
                    this.groupType = 7;
                    this.groupVariant = 1;
                    this.writeAutoFlag(group);
                    break;
                default:
                    this.reader.truncate(this.reader.readUShort());
                    break;
            }
        } while (recordType != 4148);

        this.writeFormatRecord(hasDataFormat, group);
        if (primary) {
            // A primary group with no frame record gets -155 and -210 set to 1 on keys 27 and 19
            // of 262144.
            AttrHelper.setAttrF(this.context, this.chartId, 196608, 16209, (this.groupType << 16) + this.groupVariant);
            if (!hasFrame) {
                AttrHelper.setIntAttrEx(this.context, this.chartId, 262144, 27, -155, 1);
                AttrHelper.setIntAttrEx(this.context, this.chartId, 262144, 19, -210, 1);
            }
        } else if (hasSeriesList && (seriesCount == 4 || seriesCount == 5)) {
            int format = (this.groupType << 16) + this.groupVariant;
            int last = seriesCount - 1;
            for (int i = 0; i < last; ++i) {
                AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, i, -180, 0);
                AttrHelper.setAttrFFull(this.context, this.chartId, 655360, i, 16243, format);
                AttrHelper.setAttrFFull(this.context, this.chartId, 655360, i, 16242, 1);
            }

            int primaryFormat = AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 196608, 16209);
            AttrHelper.setAttrFFull(this.context, this.chartId, 655360, last, 16243, primaryFormat);
            int combined;
            if (seriesCount == 4) {
                combined = 589826;
            } else {
                combined = 589827;
            }

            AttrHelper.setAttrF(this.context, this.chartId, 196608, 16209, combined);
        } else {
            int format = (this.groupType << 16) + this.groupVariant;
            // Otherwise the upper half of the series goes to this group. first is seriesCount / 2
            // rounded up, so with 5 series first is 3 and series 4 and 3 are changed.
            int first = seriesCount / 2 + (seriesCount % 2 != 0 ? 1 : 0);
            for (int i = seriesCount - 1; i >= first; --i) {
                AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, i, -180, 0);
                AttrHelper.setAttrFFull(this.context, this.chartId, 655360, i, 16243, format);
                AttrHelper.setAttrFFull(this.context, this.chartId, 655360, i, 16242, 1);
            }
        }

        // Without isExtended, chart-wide label flags are written after every group; with
        // isExtended, readViewRecord does this instead.
        if (!this.isExtended) {
            this.writeChartType();
        }
    }

    /**
     * Reads one numeric cell into values[column] at row; columns at or beyond seriesCount are
     * skipped. The two bytes after row and column are skipped before the double.
     */
    private void readNumericValues(Vector[] values, int seriesCount) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int row = this.reader.readUShort();
        int column = this.reader.readUShort();
        if (column < seriesCount) {
            this.reader.truncate(2);
            double value = this.reader.readDouble();
            if (values[column] == null) {
                values[column] = new Vector<>();
            }

            // Pads with nulls so set() can reach row; row 3 in an empty column first adds four
            // nulls.
            while (row >= values[column].size()) {
                values[column].addElement(null);
            }

            // The double is autoboxed to a Double, which writeSeriesList relies on when it checks
            // instanceof.
            values[column].set(row, value);
        }

        this.reader.setFlags(start + size);
    }

    /**
     * Reads a marker record and returns a marker-format id, or -1 for an automatic marker or when
     * full is false. Without full, it only reads the field at offset 8 into isDirty, which
     * writeFormatRecord uses to pick a variant.
     */
    private int readAxisRef(boolean full) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int marker = -1;
        int markerType = 1;
        if (full) {
            int foreColor = (this.reader.readStatus() << 16) + (this.reader.readStatus() << 8) + this.reader.readStatus();
            this.reader.truncate(1);
            int backColor = (this.reader.readStatus() << 16) + (this.reader.readStatus() << 8) + this.reader.readStatus();
            this.reader.truncate(1);
            int type = this.reader.readUShort();
            int options = this.reader.readUShort();
            // Type 0 always builds the no-marker format, even when the automatic bit is set.
            if (type == 0) {
                marker = ChartEditUtil.createMarkerFormat(this.context, 1, 1, 5, 0, 0, -1, -1);
            } else if ((options & 1) != 1) {
                // Type 1 keeps 1 and 2 gives 0. Types 3 to 5 give 2 to 4, 6 and 7 give 7 and 8,
                // and 8 and above give the type minus 3, so 9 gives 6.
                if (type != 1) {
                    if (type == 2) {
                        markerType = 0;
                    } else if (type < 6) {
                        markerType = type - 1;
                    } else if (type < 8) {
                        markerType = 1 + type;
                    } else {
                        markerType = type - 3;
                    }
                }

                int style = ChartUtils.toMarkerType(markerType >= 0 ? markerType : 0);
                int foreFlag;
                int backFlag;
                // Bits 5 and 4 drop the fore and back colors: the color becomes Integer.MAX_VALUE
                // and its flag -2 instead of -1.
                if (FileUtil2.isBitSet(options, 5)) {
                    foreColor = Integer.MAX_VALUE;
                    foreFlag = -2;
                } else {
                    foreFlag = -1;
                }

                if (FileUtil2.isBitSet(options, 4)) {
                    backColor = Integer.MAX_VALUE;
                    backFlag = -2;
                } else {
                    backFlag = -1;
                }

                marker = ChartEditUtil.createMarkerFormat(this.context, 2, style, 5, foreColor, backColor, foreFlag, backFlag);
            }
        } else {
            this.reader.truncate(8);
            this.isDirty = this.reader.readUShort() != 0;
        }

        this.reader.setFlags(start + size);
        return marker;
    }

    /**
     * Folds the state left by the group's records (groupType, stacking, 3-D, fill, dirty and
     * explosion) into a final groupVariant and writes the 3-D attributes for group. It must run
     * after the group's last record and before the caller packs (groupType << 16) + groupVariant.
     */
    private void writeFormatRecord(boolean hasDataFormat, int group) {
        if (this.has3D) {
            if (!FileUtil2.isBitSet(this.plotFlags, 1)) { // pcDist counts only with fPerspective (bit 1 clear), as ChartRecordParser.applyChartProperties reads it
                // An angle of 100 is written as 50; -1, meaning no 3-D record, fails the range
                // check.
                int distance = this.angle;
                if (distance >= 0 && distance <= 200) {
                    AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -69, distance / 2);
                }
            }

            if (!FileUtil2.isBitSet(this.plotFlags, 0) || !FileUtil2.isBitSet(this.plotFlags, 1)) { // pcHeight unless auto-scaled with right-angle axes, as ChartRecordParser reads it
                int height = this.gap;
                if (height >= 5 && height <= 500) {
                    AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -100, height);
                }
            }

            AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -103, this.plotFlags);
        }

        int type = this.groupType;
        // Types 0 and 1 map unstacked, stacked and percent-stacked to variants 0, 1 and 2, and 3-D
        // adds 3, so a stacked 3-D group gets 4.
        if (type == 0 || type == 1) {
            if (this.stacked) {
                if (this.percentStacked) {
                    this.groupVariant = 2;
                } else {
                    this.groupVariant = 1;
                }
            } else {
                this.groupVariant = 0;
            }

            if (this.has3D) {
                this.groupVariant += 3;
                if (this.rotation >= 0 && this.rotation <= 360) {
                    AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -380, this.rotation);
                }

                if (this.perspective >= 20 && this.perspective <= 2000) {
                    AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -379, this.perspective);
                }

                if (this.elevation >= -90 && this.elevation <= 90) {
                    AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -381, this.elevation);
                }
            }
        } else if (type == 2) {
            // For type 2, a missing data format marks the group dirty, while a data format without
            // fill sets bit 0 of formatFlags for applyChartFormat. Dirty adds 3 to the variant,
            // and 3-D then overrides it with 3.
            if (!hasDataFormat) {
                this.isDirty = true;
            } else if (!this.hasFill) {
                this.formatFlags |= 1;
            }

            if (this.stacked) {
                if (this.percentStacked) {
                    this.groupVariant = 2;
                } else {
                    this.groupVariant = 1;
                }
            } else {
                this.groupVariant = 0;
            }

            if (this.isDirty) {
                this.groupVariant += 3;
            }

            if (this.has3D) {
                this.groupVariant = 3;
            }
        } else if (type == 3) {
            // For pies, 3-D gives 1 and explosion adds 3, then 3 and 4 swap. A flat exploded pie
            // ends at 4, and a 3-D exploded one at 3.
            this.groupVariant = 0;
            if (this.has3D) {
                this.groupVariant = 1;
                AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -381, this.elevation); // the pie's 3-D elevation key, as ChartRecordParser (pie) sets and ChartRecordWriter.writeSeriesFormat and PieChart2 read it
            }

            if (this.pieExplosion > 0) {
                this.groupVariant += 3;
            }

            if (this.groupVariant == 3) {
                this.groupVariant = 4;
            } else if (this.groupVariant == 4) {
                this.groupVariant = 3;
            }
        } else if (type == 4) {
            // For type 4, no data format sets both flags, giving variant 1. Fill alone gives 2 and
            // dirty alone gives 0. With neither, the variant keeps its earlier value, such as the
            // 1 set by a 4123 record.
            if (!hasDataFormat) {
                this.isDirty = true;
                this.hasFill = true;
            }

            if (this.isDirty && this.hasFill) {
                this.groupVariant = 1;
            } else if (!this.isDirty && this.hasFill) {
                this.groupVariant = 2;
            } else if (this.isDirty) {
                this.groupVariant = 0;
            }
        } else if (type == 5) {
            // Type 5 changes its variant only when stacked; otherwise the variant left by earlier
            // records stays.
            if (this.stacked) {
                if (this.percentStacked) {
                    this.groupVariant = 2;
                } else {
                    this.groupVariant = 1;
                }
            }
        } else if (type == 7) {
            // A type 7 group with variant 1 drops to 0 when a data format was read and nothing
            // marked it dirty.
            if (hasDataFormat && this.groupVariant == 1 && !this.isDirty) {
                this.groupVariant = 0;
            }
        } else if (type == 8) {
            this.groupVariant = 0;
        } else if (type == 10) {
            this.groupType = 5;
            this.groupVariant = 1;
        }
    }

    /**
     * Reads one text cell the way readNumericValues reads a number. A length of 0 stores null at
     * the row, so writeSeriesList treats the cell as empty.
     */
    private void readStringValues(Vector[] values, int seriesCount) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int row = this.reader.readUShort();
        int column = this.reader.readUShort();
        if (column < seriesCount) {
            this.reader.truncate(2);
            int length = this.reader.readUShort();
            String text;
            if (length > 0) {
                byte[] bytes = new byte[length];
                this.reader.readBytes(bytes, 0, length);
                text = FileUtil2.decodeBytes(bytes, 0, length, null);
            } else {
                text = null;
            }

            if (values[column] == null) {
                values[column] = new Vector<>();
            }

            while (row >= values[column].size()) {
                values[column].addElement(null);
            }

            values[column].set(row, text);
        }

        this.reader.setFlags(start + size);
    }

    /**
     * Reads a frame record and its nested line and fill records until 4148. For a real target, it
     * writes them as defaults on that target. For 786432 or -1, it returns them in result[1] and
     * result[2] instead, with result[0] set to 1 when the first body field is 4. A slot with no
     * record stays 0.
     */
    private int[] readDataRef(int target) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int autoSize;
        if (this.reader.readUShort() == 4) {
            autoSize = 1;
        } else {
            autoSize = 0;
        }

        // Only targets 458752 and 196608 record the automatic size, each under its own key and
        // value.
        if (autoSize != 0) {
            if (target == 458752) {
                AttrHelper.setIntAttrDefault(this.context, this.chartId, target, -185, 3);
            } else if (target == 196608) {
                AttrHelper.setIntAttrDefault(this.context, this.chartId, target, -199, 2);
            }
        }

        // The loop starts straight after the frame body, and the opening 4147 record goes through
        // the default branch like any unknown record.
        this.reader.setFlags(start + size);
        int[] result = new int[3];
        result[0] = autoSize;
        int recordType;
        do {
            recordType = this.reader.readUShort();
            if (recordType == 4103) {
                int line = this.readAreaRef(true, 0);
                if (line != -1) {
                    // -1 and 786432 mean the caller writes the values itself; the fill branch
                    // below uses the same check.
                    if (target != 786432 && target != -1) {
                        AttrHelper.setIntAttrDefault(this.context, this.chartId, target, 27, line);
                    } else {
                        result[1] = line;
                    }
                }
            } else if (recordType == 4106) {
                int fill = this.readRefRecord(true);
                if (fill != -1) {
                    if (target != 786432 && target != -1) {
                        AttrHelper.setIntAttrDefault(this.context, this.chartId, target, 19, fill);
                        // hasImage is read right after readRefRecord, so it belongs to this fill.
                        if (this.hasImage) {
                            AttrHelper.setIntAttrEx(this.context, this.chartId, target, 19, -210, 2);
                        }
                    } else {
                        result[2] = fill;
                    }
                }
            } else {
                this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 4148);

        return result;
    }

    /**
     * Reads one series block and returns its kind: 0 for a plain series, 1 for a trend line
     * (4171), and 2 for a block with a 4187 record, which stores nothing. seriesIndex is the count
     * of plain series read so far. It is stored as 16244, so later records can find the series by
     * record order.
     */
    private int readSeriesRecord(int seriesIndex) {
        this.reader.truncate(this.reader.readUShort());
        IntArrayList formatOffsets = null;
        int parentIndex = -1;
        String name = null;
        int refIndex = 0;
        int kind = 0;
        int trendId = -1;
        ClipItemAttr categoryRef = null;
        ClipItemAttr nameRef = null;
        ClipItemAttr valueRef = null;
        int chartGroup = 0;
        int recordType;
        do {
            recordType = this.reader.readUShort();
            switch (recordType) {
                case 4102:
                    // Data formats are only located here and skipped. They are replayed after the
                    // block ends, once kind and trendId are known.
                    if (formatOffsets == null) {
                        formatOffsets = new IntArrayList();
                    }

                    // The stored position is that of the record's size field, which is where
                    // writeSeriesText starts reading.
                    formatOffsets.append(this.reader.available());
                    this.subHandler.skipGroup(true);
                    break;
                case 4109:
                    name = this.readStringRecord();
                    break;
                case 4165: {
                    int size = this.reader.readUShort();
                    int start = this.reader.available();
                    chartGroup = this.reader.readUShort();
                    this.reader.setFlags(start + size);
                    break;
                }
                case 4170: {
                    int size = this.reader.readUShort();
                    int start = this.reader.available();
                    // The parent index is stored one lower, so 1 becomes 0. It must come before
                    // the 4171 record that uses it.
                    parentIndex = this.reader.readUShort() - 1;
                    this.reader.setFlags(start + size);
                    break;
                }
                case 4171:
                    trendId = this.writeTextRecord(parentIndex, name);
                    kind = 1;
                    break;
                case 4177:
                    // Reference records come in a fixed order: the first is the name, the second
                    // the values and the third the categories. Any later ones are skipped.
                    if (refIndex == 1) {
                        valueRef = this.readSheetRef();
                    } else if (refIndex == 0) {
                        nameRef = this.readSheetRef();
                    } else if (refIndex == 2) {
                        categoryRef = this.readSheetRef();
                    } else {
                        this.reader.truncate(this.reader.readUShort());
                    }

                    ++refIndex;
                    break;
                case 4187:
                    kind = 2;
                    this.reader.truncate(this.reader.readUShort());
                    break;
                default:
                    this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 4148);

        int formatSeries;
        if (formatOffsets != null) {
            // The replay jumps back into the block, so the current position is saved here and
            // restored afterwards.
            int position = this.reader.available();
            int count = formatOffsets.size();
            formatSeries = -1;
            for (int i = 0; i < count; ++i) {
                this.reader.setFlags(formatOffsets.get(i));
                if (kind == 0) {
                    int series = this.writeSeriesText(true, -1);
                    // With isExtended, the replayed format's series number decides which slot this
                    // series takes, and the last such number other than -1 wins.
                    if (this.isExtended && series != -1) {
                        formatSeries = series;
                    }
                } else if (kind == 1) {
                    if (parentIndex < 0) {
                        parentIndex = 0;
                    }

                    this.writeSeriesText(true, trendId);
                }
            }

            this.reader.setFlags(position);
        } else {
            formatSeries = -1;
        }

        // Kind 2 returns before any attribute, name or link is stored, and readChartStream does
        // not count it.
        if (kind == 2) {
            return kind;
        }

        if (trendId == -1) {
            if (formatSeries == -1) {
                formatSeries = seriesIndex;
            }

            Vector<LinkAttr> list = this.seriesList;
            if (list != null) {
                int size = list.size();
                // Moves past occupied slots: with slots 0 and 1 filled, a start of 1 ends at 2.
                for (; formatSeries < size && this.seriesList.elementAt(formatSeries) != null; ++formatSeries) {
                }
            }

            AttrHelper.setAttrFFull(this.context, this.chartId, 655360, formatSeries, 16244, seriesIndex);
            int group = chartGroup < 0 ? 0 : chartGroup;
            AttrHelper.setAttrFFull(this.context, this.chartId, 655360, formatSeries, 16242, group);
        }

        if (!this.isExtended) {
            // Without isExtended, a name is appended by every call that gets here, trend lines
            // included, and writeSeriesList reads them by series position.
            if (this.sheetNameList == null) {
                this.sheetNameList = new Vector<>();
            }

            this.sheetNameList.addElement(name);
        } else if (trendId == -1) {
            LinkAttr link = new LinkAttr(formatSeries);
            // A series without its own category reference borrows the shared default; when none
            // exists yet, this series' reference becomes it.
            if (categoryRef == null) {
                categoryRef = this.defaultSheet;
            } else if (this.defaultSheet == null) {
                this.defaultSheet = categoryRef;
            }

            ArrayUtil.setReferences(this.context, this.chartId, link, nameRef, categoryRef, valueRef, null);
            if (name != null && name.length() > 0) {
                ArrayUtil.setSeriesName(this.context, link, name);
            }

            // Range flags mark which references exist: 1 for the name, 2 for categories and 4 for
            // values, so all three give 7.
            int refFlags;
            if (nameRef != null) {
                refFlags = 1;
            } else {
                refFlags = 0;
            }

            if (valueRef != null) {
                refFlags |= 4;
            }

            ArrayUtil.setRangeFlags(link, categoryRef != null ? refFlags | 2 : refFlags);

            while (this.seriesList.size() <= formatSeries) {
                this.seriesList.addElement(null);
            }

            this.seriesList.set(formatSeries, link);
        }

        return kind;
    }

    /**
     * Reads a data-format record and its nested block, and returns its series number. With full,
     * it writes line, fill and marker to a point, to the series or to trend line trendId. Without
     * full, the sub-readers only update hasFill, isDirty, pieExplosion and chartType. A point
     * index of 65535 means the whole series.
     */
    private int writeSeriesText(boolean full, int trendId) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int pointIndex = this.reader.readUShort();
        int series = this.reader.readUShort();
        // Series and point DataFormats alike carry the series' iss, the key the series is stored under.
        if (this.isExtended) {
            series = this.reader.readUShort();
        }

        this.reader.setFlags(start + size);
        // As in writeSheetRecord, no 4147 record means no block, so the code steps back two bytes
        // and returns.
        if (this.reader.readUShort() != 4147) {
            this.reader.setFlags(this.reader.available() - 2);
            return series;
        }

        this.reader.truncate(this.reader.readUShort());
        int line = -1;
        int fill = -1;
        int marker = -1;
        int recordType;
        do {
            recordType = this.reader.readUShort();
            switch (recordType) {
                case 4103:
                    line = this.readAreaRef(full, 0);
                    break;
                case 4105:
                    marker = this.readAxisRef(full);
                    break;
                case 4106:
                    fill = this.readRefRecord(full);
                    break;
                case 4107: {
                    int recordSize = this.reader.readUShort();
                    int recordStart = this.reader.available();
                    this.pieExplosion = this.reader.readUShort();
                    this.reader.setFlags(recordStart + recordSize);
                    break;
                }
                case 4108: {
                    int labelType = this.readColorValue();
                    // With full and isExtended, label types 1, 16, 3 and 22 write the series'
                    // labels as 68, 66, 76 and 74, and any other type writes nothing. In every
                    // other case the type goes to chartType for writeChartType.
                    if (full && this.isExtended) {
                        int labelFlags;
                        if (labelType == 1) {
                            labelFlags = 68;
                        } else if (labelType == 16) {
                            labelFlags = 66;
                        } else if (labelType == 3) {
                            labelFlags = 76;
                        } else if (labelType == 22) {
                            labelFlags = 74;
                        } else {
                            labelFlags = 64;
                        }

                        if (labelFlags != 64) {
                            AttrHelper.setIntAttrTwo(this.context, this.chartId, 655360, series, 31, -134, labelFlags);
                        }
                        break;
                    }

                    this.chartType = labelType;
                    break;
                }
                case 4156:
                    fill = this.readWmfImage();
                    break;
                default:
                    this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 4148);

        if (full) {
            if (pointIndex != -1 && pointIndex != 65535) {
                // Points are keyed as (series << 16) + pointIndex; series 2 point 5 gives 131077.
                int point = (series << 16) + pointIndex;
                if (line != -1) {
                    AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 327680, point, 74, line);
                }

                if (fill != -1) {
                    AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 327680, point, 68, fill);
                    if (this.hasImage) {
                        AttrHelper.setIntAttrTwo(this.context, this.chartId, 327680, point, 68, -210, 2);
                    }
                }

                if (marker != -1) {
                    AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 327680, point, 30, marker);
                }
            } else if (trendId == -1) {
                if (line != -1) {
                    AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, series, 72, line);
                }

                if (fill != -1) {
                    AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, series, 66, fill);
                    if (this.hasImage) {
                        AttrHelper.setIntAttrTwo(this.context, this.chartId, 655360, series, 66, -210, 2);
                    }
                }

                // A series without a marker record gets -163 set to 0 on key 30 and returns before
                // the marker write.
                if (marker == -1) {
                    AttrHelper.setIntAttrTwo(this.context, this.chartId, 655360, series, 30, -163, 0);
                    return series;
                }

                AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, series, 30, marker);
            } else {
                // A trend line takes only a line, stored under key 76.
                if (line == -1) {
                    return series;
                }

                AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 851968, trendId, 76, line);
            }
        }

        return series;
    }

    /**
     * Handles a chart-group block inside a view record (isExtended path). Its group number at
     * offset 18 (65535 counts as 0) decides which series receive the final packed format. Every
     * series whose 16242 group matches gets it, with -180 set to 1 for the primary view and 0
     * otherwise. Record types are read as signed shorts here; every type tested is below 32768, so
     * the comparisons match the unsigned reads elsewhere.
     */
    private void writeChartBlock(boolean primary) {
        short size = this.reader.readShort();
        int start = this.reader.available();
        this.reader.truncate(18);
        int groupIndex = this.reader.readUShort();
        int chartGroup = groupIndex == 65535 ? 0 : groupIndex;
        this.reader.setFlags(start + size);
        int group;
        if (primary) {
            group = 58;
        } else {
            group = 59;
        }

        // As in writeAxisGroup, a line is applied only after a 4124 value of 1.
        int chartLine = -1;
        int dropBarIndex = 0;
        boolean hasDataFormat = false;
        short recordType;
        do {
            recordType = this.reader.readShort();
            switch (recordType) {
                case 4102:
                    this.writeSeriesText(false, -1);
                    hasDataFormat = true;
                    break;
                case 4103: {
                    int line = this.readAreaRef(true, 0);
                    if (chartLine == 1 && line != -1) {
                        AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -121, 1);
                        AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, 77, line);
                    }
                    break;
                }
                case 4117:
                    this.writeLegendStyle();
                    break;
                case 4119:
                    this.writeSeriesStyle(group);
                    break;
                case 4120:
                    this.readShowFlags();
                    break;
                case 4121:
                    this.writeVaryColors(group);
                    break;
                case 4122:
                    this.readScaleFlags();
                    break;
                case 4123:
                    this.groupType = 4;
                    this.groupVariant = 1;
                    this.reader.truncate(this.reader.readUShort());
                    break;
                case 4124:
                    // Skips the size field and reads the first body field. No seek follows, so the
                    // loop expects this body to hold just that field.
                    this.reader.truncate(2);
                    chartLine = this.reader.readUShort();
                    break;
                case 4133:
                    // Only the primary view reads its group text as target 0; the secondary one
                    // skips it.
                    if (primary) {
                        this.writeSheetRecord(0, true);
                    } else {
                        this.subHandler.skipGroup(true);
                    }
                    break;
                case 4154:
                    this.readPlotArea();
                    break;
                case 4157:
                    this.writeAxisRecord(dropBarIndex, group);
                    ++dropBarIndex;
                    break;
                case 4158:
                    this.groupType = 7;
                    this.groupVariant = 1;
                    this.writeAutoFlag(group);
                    break;
                case 4159:
                    // writeFormatRecord later turns type 10 into type 5 with variant 1.
                    this.groupType = 10;
                    this.reader.truncate(this.reader.readShort());
                    break;
                // Same as 4158, but with variant 2.
                case 4160:
                    this.groupType = 7;
                    this.groupVariant = 2;
                    this.writeAutoFlag(group);
                    break;
                default:
                    this.reader.truncate(this.reader.readShort());
                    break;
            }
        } while (recordType != 4148);

        this.writeFormatRecord(hasDataFormat, group);
        int format = (this.groupType << 16) + this.groupVariant;
        if (primary) {
            AttrHelper.setAttrF(this.context, this.chartId, 196608, 16209, format);
        }

        // getSeriesIds lists the series stored so far, so this relies on readSeriesRecord having
        // written 16242 for them earlier in the stream.
        int[] seriesIds = ChartEditUtil.getSeriesIds(this.context, this.chartId);
        int count;
        if (seriesIds == null) {
            count = 0;
        } else {
            count = seriesIds.length;
        }

        for (int i = 0; i < count; ++i) {
            int seriesGroup = AttrHelper.getIntAttrG(this.context, this.chartId, 655360, seriesIds[i], 16242);
            if (seriesGroup < 0) {
                seriesGroup = 0;
            }

            if (seriesGroup == chartGroup) {
                AttrHelper.setAttrFFull(this.context, this.chartId, 655360, seriesIds[i], 16243, format);
                AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, seriesIds[i], -180, primary ? 1 : 0);
            }
        }
    }

    /**
     * Reads a line record and returns a line id, or -1 for an automatic line or when full is
     * false. An automatic or drawn line ORs flag into flags, while pattern 5 builds an empty line
     * and leaves flags alone. Without full, it only sets hasFill from the pattern.
     */
    private int readAreaRef(boolean full, int flag) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int style = 0;
        int line = -1;
        if (full) {
            int rgb = (this.reader.readStatus() << 16) + (this.reader.readStatus() << 8) + this.reader.readStatus();
            this.reader.truncate(1);
            int pattern = this.reader.readUShort();
            int weight = this.reader.readShort(); // we is signed, -1 hairline (MS-XLS LineFormat), as TextStyleConverter.readFrameStyle reads it
            if ((this.reader.readUShort() & 1) == 1) {
                this.flags |= flag;
            } else if (pattern == 5) {
                line = ChartEditUtil.createLineAttr(this.context, 1, 0, 0, 0);
            } else {
                this.flags = flag | this.flags;
                // Pattern to style: 0 to 4 give 1 to 5, 6 gives 7, 7 gives 6, and 8 and above keep
                // their value.
                if (pattern < 5) {
                    style = pattern + 1;
                } else if (pattern != 5) {
                    if (pattern == 6) {
                        style = 7;
                    } else if (pattern == 7) {
                        style = 6;
                    } else {
                        style = pattern;
                    }
                }

                // The weight is shifted by 2, so -1 gives 1 and 2 gives 4.
                line = ChartEditUtil.createLineAttr(this.context, 2, style, weight + 2, rgb);
            }
        } else {
            // Skips the four bytes that the full path reads as color and padding, reaching the
            // pattern.
            this.reader.truncate(4);
            this.hasFill = this.reader.readUShort() != 5;
        }

        this.reader.setFlags(start + size);
        return line;
    }

    /**
     * Builds a text style from cellFormats[index], setting only properties that differ from a
     * plain default. A missing list or entry gives a blank style, and the index must lie inside
     * cellFormats.
     */
    private FormatAttributes createTextStyle(int index) {
        FormatAttributes style = new FormatAttributes();
        Vector<TextStyle> formats = this.cellFormats;
        if (formats == null) {
            return style;
        }

        TextStyle format = formats.get(index);
        if (format == null) {
            return style;
        }

        float pointSize = format.fontSize;
        // Sizes within 0.01 of 12 count as the default and are not set.
        if (pointSize > 0.0F && (pointSize - 12.0F > 0.01 || 12.0F - pointSize > 0.01)) {
            style.setPointSize(pointSize);
            style.setPointSizeSet(true);
        }

        // Italic gives 2 and bold adds 1, so bold italic gives 3, the same sum createTextRecord
        // builds from its bits 0 and 1.
        int fontStyle = 0;
        if (format.isItalic) {
            fontStyle = 2;
        }

        if (format.isBold) {
            ++fontStyle;
        }

        if (fontStyle != 0) {
            style.setAlignmentInt(fontStyle);
            style.setAlignmentSet(true);
        }

        if (format.hasUnderline && format.underline == 1) { // choice: the font's strike pair (BiffWorkbookReader.readFont writes hasUnderline/underline 1, the cell style's strike, into the fonts given to setFormats); FormatAttributes lineStyle is the single strike (ChartUtils.createChartStyle)
            style.setLineStyle((byte) 2);
            style.setLineStyleSet(true);
        }

        if (format.hasColor && format.color != null) {
            style.setBackColor(format.color);
            style.setBackColorSet(true);
        }

        if (format.hasDecoration) {
            if (format.decoration == 1) {
                style.setShadowType((byte) 2);
                style.setShadowTypeSet(true);
            } else if (format.decoration == 2) {
                style.setOutlineStyle((byte) 2);
                style.setOutlineStyleSet(true);
            }
        }

        if (format.hasAlign) { // choice: the font's underline pair (BiffWorkbookReader.readFont writes hasAlign/align 2 single, 3 double); the underline type goes to columnIndex with widthSet, as twin ChartXmlReader sets it
            style.setColumnIndex(format.align);
            style.setWidthSet(true);
            // The font color copies the back color only when that was set just above, so this
            // block must stay after the color block.
            if (style.isBackColorSet()) {
                style.setFontColorFlagged(style.getBackColor());
                style.setFontColorSet(true);
            }
        }

        if (format.hasFontNameEa) { // choice: label is the East Asian font name, text the font name (StyleHandler:207-212 twin)
            style.setLabel(format.fontNameEa);
            style.setLabelSet(true);
        }

        if (format.hasFontName) {
            style.setText(format.fontName);
            style.setTextSet(true);
        }

        return style;
    }

    /**
     * Prepares the per-parse objects. It must run first, because every reader writes through
     * context, and it resets ArrayUtil's shared state for this chart.
     */
    private void initChart() {
        this.context = this.sourceBook.getRecord();
        this.bookInfo = this.sourceBook.getWorkbook();
        this.modelRef = this.context.getModel().getRecordCache();
        ArrayUtil.reset();
        if (this.palette == null) {
            // a private copy, so palette records do not change the shared default table
            this.palette = FileUtil2.codeTable.clone();
        }

        // createHandler also assigns subHandler, so this assignment stores the same object.
        this.subHandler = this.createHandler(this.reader, this.context, this.chartId);
        // Only the collections for the chosen mode are created; the other mode's collections stay
        // null.
        if (this.isExtended) {
            this.sheetIds = new IntArrayList(5);
            this.seriesList = new Vector<>();
        } else {
            this.fontStyles = new Vector<>();
        }
    }

    /**
     * Reads records until 4097, whose body the default branch consumes. Along the way it handles
     * sheet names (23), the position of the first 93 record, palette entries (146) in mode 1, and
     * fonts (561).
     */
    private void readChartBody() {
        int recordType;
        do {
            recordType = this.reader.readUShort();
            switch (recordType) {
                case 23:
                    this.readSheetRecord();
                    break;
                case 93: {
                    int size = this.reader.readUShort();
                    if (this.pendingOffset == -1) {
                        // The type and size fields are already read, so four bytes back is the
                        // record's start.
                        this.pendingOffset = this.reader.available() - 4;
                    }

                    this.reader.truncate(size);
                    break;
                }
                case 146: {
                    int size = this.reader.readUShort();
                    int start = this.reader.available();
                    if (this.mode == 1) {
                        try {
                            int count = this.reader.readUShort();
                            // Each entry is three color bytes and a skipped byte, so count entries
                            // need count * 4 bytes after the two-byte count; a larger count is
                            // ignored.
                            if (count * 4 <= size - 2) {
                                for (int i = 0; i < count; ++i) {
                                    // Entries fill the palette from index 8, so 16 entries fill
                                    // indexes 8 to 23.
                                    this.palette[i + 8] = ConstantPool.colorFromRgb(this.reader.readStatus(),
                                            this.reader.readStatus(), this.reader.readStatus());
                                    this.reader.truncate(1);
                                }

                                // Entries not given are reset from the shared defaults: with 16
                                // entries, indexes 24 to 63 (40 colors) are copied back.
                                if (count < 56) {
                                    com.android.a.a.g[] defaults = FileUtil2.codeTable;
                                    int from = count + 8;
                                    System.arraycopy(defaults, from, this.palette, from, 56 - count);
                                }
                            }
                        } catch (Exception e) {
                            // a malformed palette keeps the colors read so far
                        }
                    }

                    // The seek runs even after an exception, so a bad palette never shifts the
                    // stream.
                    this.reader.setFlags(size + start);
                    break;
                }
                case 561:
                    this.createTextRecord();
                    break;
                default:
                    this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 4097);
    }

    /**
     * Reads a bar record. The 1 bit of the options picks type 1 over 0, and the 2 and 4 bits set
     * stacking. Gap width (0 to 500) and overlap (-100 to 100) are written for group only within
     * range.
     */
    private void writeSeriesStyle(int group) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int overlap = -this.reader.readShort(); // pcOverlap is signed (MS-XLS Bar), written negated by ChartRecordWriter.writeAxisScale; read as ChartRecordParser.readStyleRecord reads it
        int gapWidth = this.reader.readUShort();
        int options = this.reader.readUShort();
        this.reader.setFlags(start + size);
        this.groupType = (options & 1) == 1 ? 1 : 0;
        this.stacked = (options & 2) == 2;
        this.percentStacked = (options & 4) == 4;
        if (gapWidth >= 0 && gapWidth <= 500) {
            AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -133, gapWidth);
        }

        if (overlap >= -100 && overlap <= 100) {
            AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -132, overlap);
        }
    }

    /**
     * Reads an axis block. axisType, plus 2 for a secondary axis, picks the axis key, so secondary
     * axis 1 becomes axis 3. flag is ORed into flags by automatic or drawn lines, and also when no
     * line with id 0 was written.
     */
    private void writeLineStyle(boolean primary, int flag) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int axisType = this.reader.readUShort();
        boolean hasLine = false;
        int axis = axisType + (primary ? 0 : 2);
        this.reader.setFlags(start + size);
        com.android.a.a.g labelColor = null;
        // lineId comes from a 4129 record and decides where each following 4103 line goes: id 0 to
        // key 70, 1 to 71 and 2 to 82. Before any 4129 it is -1, and lines are dropped.
        int lineId = -1;
        int recordType;
        do {
            recordType = this.reader.readUShort();
            switch (recordType) {
                case 4103: {
                    int line = this.readAreaRef(true, flag);
                    if (line != -1) {
                        if (lineId == 0) {
                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 131072, axis, 70, line);
                            hasLine = true;
                        } else if (lineId == 1) {
                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 131072, axis, 71, line);
                        } else if (lineId == 2) { // minor gridlines (MS-XLS AxisLine id 2) on 82, as RecordDecoder.applyLineShape reads and ChartWriter.writeAttributes writes them
                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 131072, axis, 82, line);
                        }
                    }
                    break;
                }
                case 4126:
                    // The color from the tick record is kept for a later 4134 font record in the
                    // same block.
                    labelColor = this.readMarkerStyle(axis);
                    break;
                case 4127:
                    this.writeFillStyle(axis);
                    break;
                case 4128:
                    this.writeBarStyle(axis);
                    break;
                case 4129: {
                    int recordSize = this.reader.readUShort();
                    int recordStart = this.reader.available();
                    lineId = this.reader.readUShort();
                    // Line ids 1 and 2 also add the 2 or the 64 bit to -190.
                    if (lineId == 2 || lineId == 1) {
                        int axisFlags = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, axis, -190) | (lineId == 1 ? 2 : 64);
                        AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 131072, axis, -190, axisFlags);
                    }

                    this.reader.setFlags(recordStart + recordSize);
                    break;
                }
                case 4134: {
                    int fontStyle = this.writeSeriesRecord(labelColor);
                    AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 131072, axis, 10, fontStyle);
                    break;
                }
                default:
                    this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 4148);

        if (!hasLine) {
            this.flags = flag | this.flags;
        }
    }

    /**
     * Reads the chart's main block and returns how many plain series it found. Without a leading
     * 4098 it steps back and returns 0. Otherwise it reads records until a 0 type, dispatching
     * series, groups, texts, the chart frame, view records and settings. The running count is the
     * series index handed to each readSeriesRecord call.
     */
    private int readChartStream() {
        if (this.reader.readUShort() != 4098) {
            this.reader.setFlags(this.reader.available() - 2);
            return 0;
        }

        int size = this.reader.readUShort();
        int start = this.reader.available();
        long width = -1L;
        long height;
        if (this.mode == 1) {
            // In mode 1 the size is read after the first 8 body bytes; in mode 0, width and height
            // stay -1.
            this.reader.truncate(8);
            width = this.reader.readLong();
            height = this.reader.readLong();
        } else {
            height = -1L;
        }

        this.reader.setFlags(start + size);
        int seriesCount = 0;
        boolean first = true;
        int recordType;
        do {
            recordType = this.reader.readUShort();
            switch (recordType) {
                case 0:
                    break;
                case 160:
                    if (this.mode == 1) {
                        int recordSize = this.reader.readUShort();
                        int recordStart = this.reader.available();
                        // The scale is the first field divided by the second, and each size is
                        // size * scale / 65535, so a width of 655350 at scale 1 gives 10. Results
                        // of 0 or less are not written.
                        float scale = (float) this.reader.readUShort() / this.reader.readUShort();
                        int scaledWidth = (int) (width * scale / 65535.0F);
                        int scaledHeight = (int) (height * scale / 65535.0F);
                        if (scaledWidth > 0 && scaledHeight > 0) {
                            AttrHelper.setAttrF(this.context, this.chartId, 196608, 16197, scaledWidth);
                            AttrHelper.setAttrF(this.context, this.chartId, 196608, 16198, scaledHeight);
                        }

                        this.reader.setFlags(recordStart + recordSize);
                    } else {
                        this.reader.truncate(this.reader.readUShort());
                    }
                    break;
                case 4099:
                    // Only kind 0 advances the count; trend lines and kind 2 blocks leave it
                    // unchanged.
                    if (this.readSeriesRecord(seriesCount) == 0) {
                        ++seriesCount;
                    }
                    break;
                case 4116:
                    // Only the first group is primary.
                    this.writeAxisGroup(first, seriesCount);
                    first = false;
                    break;
                case 4133:
                    this.writeSheetRecord(1, true);
                    break;
                case 4146:
                    if (this.mode == 1) {
                        this.readDataRef(196608);
                    } else {
                        this.subHandler.skipGroup(true);
                    }
                    break;
                case 4161:
                    this.readViewRecord();
                    break;
                case 4164:
                    this.readAlignment();
                    break;
                default:
                    this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 0);

        return seriesCount;
    }

    /**
     * Reads a pie record: the group type becomes 3, and the first body field is written as -126
     * for group.
     */
    private void writeVaryColors(int group) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int firstAngle = this.reader.readUShort();
        this.groupType = 3;
        AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -126, firstAngle);
        this.reader.setFlags(start + size);
    }

    /**
     * Settles chart-wide attributes after all records: the default -194, then the collected flags
     * as -197, then missing colors, lines and markers. With isExtended, it only finishes type 2
     * lines and, in mode 0, clears the size. Without isExtended, each series or point without a
     * usable fill, line or marker gets a default built from the palette or from black.
     */
    private void applyChartFormat() {
        AttrHelper.setIntAttrDefault(this.context, this.chartId, 196608, -194, 0);
        ChartEditUtil.adjustChartSubType(this.context, this.chartId); // choice: the chart loaders' settling step before the -197 flags are written (twins SheetLoader.applyDisplayState, ChartXmlReader:516, html ChartXmlLoader:3235, ChartImporter:1020); ChartEditUtil's only void (record, chartIndex) member
        AttrHelper.setIntAttrDefault(this.context, this.chartId, 196608, -197, this.flags);
        int[] seriesIds = ChartEditUtil.getSeriesIds(this.context, this.chartId);
        int count;
        if (seriesIds == null) {
            count = 0;
        } else {
            count = seriesIds.length;
        }

        if (this.isExtended) {
            if (FileUtil2.isBitSet(this.formatFlags, 0)) {
                for (int i = 0; i < count; ++i) {
                    // A series' type is the high half of its 16243 value, so 131075 means type 2.
                    if (AttrHelper.getIntAttrG(this.context, this.chartId, 655360, seriesIds[i], 16243) >> 16 == 2
                            && AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, seriesIds[i], 72) == -1) {
                        AttrHelper.setIntAttrTwo(this.context, this.chartId, 655360, seriesIds[i], 72, -155, 1);
                    }
                }
            }

            if (this.mode == 0) {
                AttrHelper.setAttrF(this.context, this.chartId, 196608, 16197, -1);
                AttrHelper.setAttrF(this.context, this.chartId, 196608, 16198, -1);
            }
        } else if (count > 0) {
            int format = AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 196608, 16209);
            int type = format >> 16;
            int variant = format & 0xffff;
            // Types 2, 4 and 7 get lines and markers below, 3 and 6 get per-point fills, and all
            // other types get per-series fills.
            if (type != 2 && type != 4 && type != 7) {
                if (type != 3 && type != 6) {
                    for (int i = 0; i < count; ++i) {
                        int fill = AttrHelper.getIntAttrAltFlag(this.context, this.chartId, 655360, seriesIds[i], 66, false);
                        // A fill counts as missing when it is unset (-1 or Integer.MAX_VALUE) or
                        // when its -210 value is 0.
                        if (fill == Integer.MAX_VALUE || fill == -1
                                || AttrHelper.getIntAttrDSecond(this.context, 268435479, fill, -210) == 0) {
                            int colorIndex;
                            // wraps the index into the 56 palette colors that follow the 8 fixed ones
                            for (colorIndex = seriesIds[i] + 10; colorIndex > 63; colorIndex -= 54) {
                            }

                            int color = ChartEditUtil.createRangeAttr(this.context, 2, this.palette[colorIndex].getRGB());
                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, seriesIds[i], 66, color);
                        }
                    }
                } else {
                    // The pie path reads the fill of series 0 only, then colors each point of the
                    // first series' values, giving point i palette index i + 10.
                    int fill = AttrHelper.getIntAttrAltFlag(this.context, this.chartId, 655360, 0, 66, false);
                    if (fill == Integer.MAX_VALUE || fill == -1
                            || AttrHelper.getIntAttrDSecond(this.context, 268435479, fill, -210) == 0) {
                        LinkAttr firstSeries = ChartEditUtil.getLabelAt(this.context, this.chartId, 0); // choice: getLabelAt returns the series link (720896) of that id, as ChartSeriesWriter:1107 reads a series
                        double[] values = ArrayUtil.getValues(this.context, firstSeries, 32760);
                        int pointCount = values == null ? 0 : values.length;
                        for (int i = 0; i < pointCount; ++i) {
                            int pointFill = AttrHelper.getIntAttrAltFlag(this.context, this.chartId, 327680, i, 68, false);
                            if (pointFill == Integer.MAX_VALUE || pointFill == -1
                                    || AttrHelper.getIntAttrDSecond(this.context, 268435479, pointFill, -210) == 0) {
                                int colorIndex;
                                // Point 58, for example, starts at 68 and wraps to 14, while point
                                // 0 gets index 10.
                                for (colorIndex = i + 10; colorIndex > 63; colorIndex -= 54) {
                                }

                                int color = ChartEditUtil.createRangeAttr(this.context, 2, this.palette[colorIndex].getRGB());
                                AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 327680, i, 68, color);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < count; ++i) {
                    // Type 4 and variant 0 keep their lines as they are. Every other series
                    // without a visible line gets a black line of style 1 and width 2.
                    if (type != 4 && variant != 0) {
                        int line = AttrHelper.getIntAttrAltFlag(this.context, this.chartId, 655360, seriesIds[i], 72, false);
                        if (line == Integer.MAX_VALUE || line == -1
                                || AttrHelper.getIntAttrDSecond(this.context, 268435487, line, -155) == 0) {
                            int blackLine = ChartEditUtil.createLineAttr(this.context, 2, 1, 2, ConstantPool.paletteBlack.getRGB());
                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, seriesIds[i], 72, blackLine);
                        }
                    }

                    // Markers are added for type 2 above variant 2, type 4 below variant 2 and
                    // type 7 variant 1, with a black edge and the palette color inside.
                    if (type == 2 && variant > 2 || type == 4 && variant < 2 || type == 7 && variant == 1) {
                        int marker = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, seriesIds[i], 30);
                        if (marker == Integer.MAX_VALUE || marker == -1
                                || AttrHelper.getIntAttrDSecond(this.context, 268435490, marker, -162) == 0) {
                            int colorIndex;
                            // Series 60, for example, starts at 70 and wraps to 16.
                            for (colorIndex = seriesIds[i] + 10; colorIndex > 63; colorIndex -= 54) {
                            }

                            int markerFormat = ChartEditUtil.createMarkerFormat(this.context, 2, 1, 5,
                                    ConstantPool.paletteBlack.getRGB(), this.palette[colorIndex].getRGB(), -1, -1);
                            AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 655360, seriesIds[i], 30, markerFormat);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the 1 bit of the first body field as -460 for group.
     */
    private void writeAutoFlag(int group) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int value = this.reader.readUShort() & 1;
        AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, group, -460, value);
        this.reader.setFlags(start + size);
    }

    /**
     * Copies a picture fill into a new temporary .wmf file and returns a texture fill pointing to
     * it; the picture may continue in 60 records. Inside a block, the reader ends after skipping
     * the block's final record; otherwise it is stepped back onto the next record's type.
     */
    private int readWmfImage() {
        this.reader.truncate(this.reader.readUShort());
        boolean inGroup;
        // The next two bytes are either a 4147 record or the picture record's type. In both cases,
        // the reader ends up at the picture's size field.
        if (this.reader.readUShort() == 4147) {
            inGroup = true;
        } else {
            inGroup = false;
        }

        if (inGroup) {
            this.reader.truncate(this.reader.readUShort());
            this.reader.readUShort();
        }

        String path = FileUtil2.createTempPathInFcDir(".wmf");
        DataStream output = FileUtil2.openStorage(path, "rw", MainControl.isWeb);
        // available is the picture record's size minus 16, and imageSize is one byte plus 4.
        int available = this.reader.readUShort() - 16;
        this.reader.truncate(4);
        int imageSize = this.reader.readUnsignedByte() + 4;
        this.reader.truncate(8);
        // Only what this record holds is copied; a shorter image leaves the rest of the record to
        // be skipped.
        if (imageSize > available) {
            FileFormatUtil.transferBytes(this.reader, output, available);
        } else {
            FileFormatUtil.transferBytes(this.reader, output, imageSize);
            this.reader.truncate(available - imageSize);
        }

        int recordType = this.reader.readUShort();
        // remaining is what the continuation records still owe. With available 100 and imageSize
        // 250, 150 remain; a 120-byte continuation copies 120, and the next one copies 30 and
        // skips the rest.
        int remaining = imageSize - available;
        // the rest of the picture follows in continue records
        for (; recordType == 60; recordType = this.reader.readUShort()) {
            int size = this.reader.readUShort();
            if (remaining <= 0) {
                this.reader.truncate(size);
            } else if (remaining >= size) {
                FileFormatUtil.transferBytes(this.reader, output, size);
                remaining -= size;
            } else {
                FileFormatUtil.transferBytes(this.reader, output, remaining);
                this.reader.truncate(size - remaining);
                remaining = 0;
            }
        }

        if (inGroup) {
            this.reader.truncate(this.reader.readUShort());
        } else {
            this.reader.setFlags(this.reader.available() - 2);
        }

        // The file is closed before its path goes into the fill, and hasImage tells the caller to
        // add -210 = 2.
        output.close();
        this.hasImage = true;
        return FillAttrKit.buildTextureFillFlag(this.modelRef, 268435479, -1, path, 3, false, 0);
    }

    /**
     * Reads an axis category-scale record. Crossing, label frequency and tick frequency are
     * written only when between 2 and 31999, and the option bits update the -140 flags. -189 is
     * then set to the fixed 33096.
     */
    private void writeBarStyle(int axis) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int crossing = this.reader.readUShort();
        int labelFrequency = this.reader.readUShort();
        int tickFrequency = this.reader.readUShort();
        int options = this.reader.readUShort();
        this.reader.setFlags(start + size);
        int scaleFlags = AttrHelper.getIntAttrB(this.context, this.chartId, 131072, axis, 29, -140);
        if (crossing > 1 && crossing < 32000) {
            AttrHelper.setFloatAttrFull(this.context, this.chartId, 131072, axis, 29, -137, (float) crossing);
        }

        int value;
        if (labelFrequency > 1 && labelFrequency < 32000) {
            AttrHelper.setIntAttrTwo(this.context, this.chartId, 131072, axis, 29, -139, labelFrequency);
            // The XOR toggles the 32 bit of the stored flags, while a frequency out of range
            // forces the bit on.
            value = scaleFlags ^ 32;
        } else {
            value = scaleFlags | 32;
        }

        if (tickFrequency > 1 && tickFrequency < 32000) {
            AttrHelper.setIntAttrTwo(this.context, this.chartId, 131072, axis, 29, -136, tickFrequency);
        }

        if ((options & 4) == 4) {
            value |= 128;
        }

        if ((options & 2) == 2) {
            value |= 256;
        }

        // A clear 1 bit toggles the 512 bit in the same way.
        int result = (options & 1) != 1 ? value ^ 512 : value;
        AttrHelper.setIntAttrTwo(this.context, this.chartId, 131072, axis, 29, -140, result);
        AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 131072, axis, -189, 33096);
    }

    private int readColorValue() {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int value = this.reader.readUShort();
        this.reader.setFlags(start + size);
        return value;
    }

    /**
     * Reads a value-axis scale: minimum, maximum, major and minor unit, and crossing point, plus
     * options whose 1 to 16 bits mark each value as automatic. Each non-automatic value is written
     * and its bit cleared from 31. The 64 and 128 option bits become 128 and 256, and -189 is set
     * to 33089.
     */
    private void writeFillStyle(int axis) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        double minimum = this.reader.readDouble();
        double maximum = this.reader.readDouble();
        double majorUnit = this.reader.readDouble();
        double minorUnit = this.reader.readDouble();
        double crossValue = this.reader.readDouble();
        int options = this.reader.readUShort();
        // With the 32 bit, the five values are powers of ten, so 2 becomes 100.
        if ((options & 32) == 32) {
            minimum = Math.pow(10.0, minimum);
            maximum = Math.pow(10.0, maximum);
            majorUnit = Math.pow(10.0, majorUnit);
            minorUnit = Math.pow(10.0, minorUnit);
            crossValue = Math.pow(10.0, crossValue);
        }

        this.reader.setFlags(start + size);
        int autoFlags = 31;
        if ((options & 1) != 1) {
            // With only the minimum given (options 30), autoFlags is 30 and only key 135 is
            // written.
            autoFlags = 30;
            AttrHelper.setDoubleAttr(this.context, this.chartId, 131072, axis, 135, minimum);
        }

        if ((options & 2) != 2) {
            autoFlags ^= 2;
            AttrHelper.setDoubleAttr(this.context, this.chartId, 131072, axis, 136, maximum);
        }

        if ((options & 4) != 4) {
            autoFlags ^= 4;
            AttrHelper.setDoubleAttr(this.context, this.chartId, 131072, axis, 137, majorUnit);
        }

        if ((options & 8) != 8) {
            autoFlags ^= 8;
            AttrHelper.setDoubleAttr(this.context, this.chartId, 131072, axis, 138, minorUnit);
        }

        if ((options & 16) != 16) {
            autoFlags ^= 16;
            AttrHelper.setDoubleAttr(this.context, this.chartId, 131072, axis, 139, crossValue);
        }

        if ((options & 64) == 64) {
            autoFlags |= 128;
        }

        int result = (options & 128) == 128 ? autoFlags | 256 : autoFlags;
        AttrHelper.setIntAttrTwo(this.context, this.chartId, 131072, axis, 29, -140, result);
        AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 131072, axis, -189, 33089);
    }

    /**
     * Reads an axis tick record into the -189 bits and the axis text orientation, and returns the
     * label color for a following font record. Only the low four bits of the existing -189 are
     * kept, so after writeBarStyle stored 33096, 8 survives.
     */
    private com.android.a.a.g readMarkerStyle(int axis) {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int majorTicks = this.reader.readStatus();
        int value = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, axis, -189) & 15;
        // Major tick types 0 to 3 give 16, 64, 32 and 128, minor ones give 256, 1024, 512 and
        // 2048, and label positions give 4096, 16384, 8192 and 32768. Other values add nothing.
        if (majorTicks == 0) {
            value |= 16;
        } else if (majorTicks == 1) {
            value |= 64;
        } else if (majorTicks == 2) {
            value |= 32;
        } else if (majorTicks == 3) {
            value |= 128;
        }

        int minorTicks = this.reader.readStatus();
        if (minorTicks == 0) {
            value |= 256;
        } else if (minorTicks == 1) {
            value |= 1024;
        } else if (minorTicks == 2) {
            value |= 512;
        } else if (minorTicks == 3) {
            value |= 2048;
        }

        int labelPosition = this.reader.readStatus();
        int tickFlags = labelPosition == 0 ? value | 4096
                : labelPosition == 1 ? value | 16384
                : labelPosition == 2 ? value | 8192
                : labelPosition == 3 ? 32768 | value : value;
        this.reader.truncate(1);
        com.android.a.a.g color = new com.android.a.a.g(this.reader.readStatus(), this.reader.readStatus(), this.reader.readStatus());
        this.reader.truncate(17);
        short orientation = FileUtil2.extractBits(2, 3, (long) this.reader.readUShort());
        // Orientation 1 sets -256 to 1; orientations 2 and 3 set the angle to 90 or -90 and -149
        // to 0.
        if (orientation == 1) {
            AttrHelper.setIntAttrTwo(this.context, this.chartId, 131072, axis, 26, -256, 1);
        } else if (orientation == 2 || orientation == 3) {
            AttrHelper.setIntAttrTwo(this.context, this.chartId, 131072, axis, 26, -255, orientation == 2 ? 90 : -90);
            AttrHelper.setIntAttrTwo(this.context, this.chartId, 131072, axis, 26, -149, 0);
        }

        this.reader.setFlags(start + size);
        // -189 is written only after reading, so the value taken at the start already holds the
        // bits of earlier axis records.
        AttrHelper.setIntAttrWithIndex(this.context, this.chartId, 131072, axis, -189, tickFlags);
        return color;
    }

    /**
     * Reads a font record into a new style and appends it to fontStyles, so a font's index is its
     * position among these records. Only values unlike the defaults are marked as set.
     */
    private void createTextRecord() {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        FormatAttributes style = new FormatAttributes();
        // The size is in twentieths of a point; 240 gives 12.0, which is the default and is not
        // set.
        float pointSize = this.reader.readUShort() / 20.0F;
        double difference = pointSize - 12.0F;
        if (difference > 0.001 || difference < -0.001) {
            style.setPointSize(pointSize);
            style.setPointSizeSet(true);
        }

        int options = this.reader.readUShort();
        int fontStyle = FileUtil2.isBitSet(options, 0) ? 1 : 0; // isBitSet(value, bit), as every other call here
        if (FileUtil2.isBitSet(options, 1)) {
            fontStyle += 2;
        }

        if (fontStyle != 0) {
            style.setAlignmentInt(fontStyle);
            style.setAlignmentSet(true);
        }

        if (FileUtil2.isBitSet(options, 2)) {
            style.setColumnIndex(2);
            style.setWidthSet(true);
        }

        if (FileUtil2.isBitSet(options, 3)) {
            style.setLineStyle((byte) 2);
            style.setLineStyleSet(true);
        }

        this.reader.truncate(2);
        // The name length is one byte, and the name is decoded with the platform default charset.
        int length = this.reader.readStatus();
        byte[] bytes = new byte[length];
        this.reader.readBytes(bytes, 0, length);
        String fontName = new String(bytes, 0, length);
        // A CJK font name goes to the label and any other to the text, the same two slots
        // createTextStyle fills.
        if (FontFileParseKit.isCJKFont(fontName)) {
            style.setLabel(fontName);
            style.setLabelSet(true);
        } else {
            style.setText(fontName);
            style.setTextSet(true);
        }

        this.fontStyles.addElement(style);
        this.reader.setFlags(start + size);
    }

    /**
     * Reads the first three body fields, which writeSheetRecord uses as link type, series index
     * and point index.
     */
    private int[] readIndexArray() {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int[] values = new int[]{this.reader.readUShort(), this.reader.readUShort(), this.reader.readUShort()};
        this.reader.setFlags(start + size);
        return values;
    }

    /**
     * Reads a legend record and adds the 8 bit to flags. The position byte at offset 16 becomes
     * placement 16220 and vertical 16225. Positions 0, 1, 2 and 4 give placements 1, 2, 3 and 5,
     * with vertical 0 only for 0 and 2. Any other byte gives placement 4 and vertical 1.
     */
    private void writeLegendStyle() {
        this.flags |= 8;
        int size = this.reader.readUShort();
        int start = this.reader.available();
        this.reader.truncate(16);
        int position = this.reader.readStatus();
        this.reader.setFlags(size + start);
        int placement = 4;
        int vertical = 1;
        if (position == 0) {
            placement = 1;
            vertical = 0;
        } else if (position == 1) {
            placement = 2;
        } else if (position != 2) {
            if (position == 4) {
                placement = 5;
            }
        } else {
            placement = 3;
            vertical = 0;
        }

        AttrHelper.setAttrF(this.context, this.chartId, 458752, 16220, placement);
        AttrHelper.setAttrF(this.context, this.chartId, 458752, 16225, vertical);
        // The next type is only peeked and the reader steps back, so a 4147 block is consumed by
        // the loop's default branch and any other record is left for the caller.
        int next = this.reader.readUShort();
        this.reader.setFlags(this.reader.available() - 2);
        if (next != 4147) {
            return;
        }

        int recordType;
        do {
            recordType = this.reader.readUShort();
            if (recordType == 4133) {
                this.writeSheetRecord(2, false);
            } else if (recordType == 4146) {
                this.readDataRef(458752);
            } else {
                this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 4148);
    }

    /**
     * Reads a text string record and returns null for an empty or out-of-bound length. A string
     * that is read is made to end in a newline, so "Sales" becomes "Sales\n".
     */
    private String readStringRecord() {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        this.reader.truncate(2);
        int length = this.reader.readStatus();
        // The one-byte length must be positive and no larger than readVersion() - start - 3.
        if (length > 0 && length <= this.reader.readVersion() - start - 3) {
            byte[] bytes = new byte[length];
            this.reader.readBytes(bytes, 0, length);
            String decoded = FileUtil2.decodeBytes(bytes, 0, length, null);
            String text = decoded != null && !decoded.endsWith("\n") ? decoded + "\n" : decoded;
            this.reader.setFlags(start + size);
            return text;
        }

        this.reader.setFlags(start + size);
        return null;
    }

    /**
     * Reads a line record: type 2 plus its stacking bits.
     */
    private void readShowFlags() {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        this.groupType = 2;
        int options = this.reader.readUShort();
        this.stacked = (options & 1) == 1;
        this.percentStacked = (options & 2) == 2;
        this.reader.setFlags(start + size);
    }

    /**
     * Reads an area record: type 5 plus its stacking bits.
     */
    private void readScaleFlags() {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        int options = this.reader.readUShort();
        this.groupType = 5;
        this.stacked = (options & 1) == 1;
        this.percentStacked = (options & 2) == 2;
        this.reader.setFlags(size + start);
    }

    /**
     * Reads the 3-D record: rotation, elevation, angle, gap and perspective, plus options. Bit 2
     * adds 1 to plotFlags and a clear bit 0 adds 2; bits are only ever added, never cleared.
     */
    private void readPlotArea() {
        this.has3D = true;
        int size = this.reader.readUShort();
        int start = this.reader.available();
        this.rotation = this.reader.readUShort();
        this.elevation = this.reader.readShort(); // anElev is signed, -90..90 (MS-XLS Chart3d), as ChartRecordParser.readViewRecord reads it
        this.angle = this.reader.readUShort();
        this.gap = this.reader.readUShort();
        this.perspective = this.reader.readUShort();
        this.reader.truncate(2);
        int options = this.reader.readUShort();
        if (FileUtil2.isBitSet(options, 2)) {
            this.plotFlags = 1 | this.plotFlags;
        }

        if (!FileUtil2.isBitSet(options, 0)) {
            this.plotFlags |= 2;
        }

        this.reader.setFlags(start + size);
    }

    /**
     * Returns the second body field, the cached point count that writeSeriesList halves.
     */
    private int readFrameSize() {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        this.reader.truncate(2);
        int value = this.reader.readUShort();
        this.reader.setFlags(start + size);
        return value;
    }

    /**
     * Reads a view block (isExtended path); a first field of 0 marks the primary view. Groups go
     * to writeChartBlock, axes to writeLineStyle, texts to target 1, and the frame to 262144.
     */
    private void readViewRecord() {
        short size = this.reader.readShort();
        int start = this.reader.available();
        boolean primary;
        if (this.reader.readShort() == 0) {
            primary = true;
        } else {
            primary = false;
        }

        this.reader.setFlags(start + size);
        int axisIndex;
        // Axis numbering starts at -1 for the primary view and 1 for the secondary one. The
        // primary view reads axes 0 and 1 (flags 16 and 32), skips the third, and reads a fourth
        // as 3 (flag 128). The secondary view reads 2 and 3 (flags 64 and 128). Anything past 3 is
        // skipped.
        if (primary) {
            axisIndex = -1;
        } else {
            axisIndex = 1;
        }

        boolean hasFrame = false;
        int recordType;
        do {
            recordType = this.reader.readUShort();
            switch (recordType) {
                case 4116:
                    this.writeChartBlock(primary);
                    break;
                case 4125:
                    if (++axisIndex == 2 && primary || axisIndex > 3) {
                        this.subHandler.skipGroup(true);
                    } else {
                        this.writeLineStyle(primary, axisIndex == 0 ? 16 : axisIndex == 1 ? 32 : axisIndex == 2 ? 64 : axisIndex == 3 ? 128 : 0);
                    }
                    break;
                case 4133:
                    this.writeSheetRecord(1, primary);
                    break;
                case 4146:
                    this.readDataRef(262144);
                    hasFrame = true;
                    break;
                default:
                    this.reader.truncate(this.reader.readUShort());
            }
        } while (recordType != 4148);

        // As in writeAxisGroup, a primary view without a frame gets -155 and -210 set to 1 on
        // 262144.
        if (primary && !hasFrame) {
            AttrHelper.setIntAttrEx(this.context, this.chartId, 262144, 27, -155, 1);
            AttrHelper.setIntAttrEx(this.context, this.chartId, 262144, 19, -210, 1);
        }

        if (this.isExtended) {
            this.writeChartType();
        }
    }

    /**
     * Writes chart-wide label flags from chartType and autoCount. Type 1 gives 68, or 100 when
     * autoCount is above 0, and 16 gives 66 or 98. Type 3 gives 76, or 108 when autoCount is above
     * 1, and 22 gives 74 or 106. Type 2 gives 72 only with groupType 3 and autoCount exactly 1,
     * and the fallback 64 writes nothing.
     */
    private void writeChartType() {
        int type = this.chartType;
        int labelFlags;
        if (type == 1) {
            if (this.autoCount > 0) {
                labelFlags = 100;
            } else {
                labelFlags = 68;
            }
        } else if (type == 16) {
            if (this.autoCount > 0) {
                labelFlags = 98;
            } else {
                labelFlags = 66;
            }
        } else if (type == 3) {
            if (this.autoCount > 1) {
                labelFlags = 108;
            } else {
                labelFlags = 76;
            }
        } else if (type == 22) {
            if (this.autoCount > 1) {
                labelFlags = 106;
            } else {
                labelFlags = 74;
            }
        } else if (type != 2 || this.groupType != 3 || this.autoCount != 1) {
            labelFlags = 64;
        } else {
            labelFlags = 72;
        }

        if (labelFlags != 64) {
            AttrHelper.setIntAttrEx(this.context, this.chartId, 196608, 31, -134, labelFlags);
        }
    }

    /**
     * Reads a sheet-name record; without isExtended the record is skipped. The name follows a
     * length byte and one skipped byte, and its length is capped at size - 2. Its id joins
     * sheetIds in record order, and names of length 0 or 1 take the active sheet's id.
     */
    private void readSheetRecord() {
        int size = this.reader.readUShort();
        if (!this.isExtended) {
            this.reader.truncate(size);
            return;
        }

        int start = this.reader.available();
        int length = this.reader.readStatus();
        int available = size - 2;
        if (length > available) {
            length = available;
        }

        this.reader.truncate(1);
        if (length > 1) {
            byte[] bytes = new byte[length];
            this.reader.readBytes(bytes, 0, length);
            String name = FileUtil2.decodeBytes(bytes, 0, length, null);
            int sheetId = this.bookInfo.getSheetID(name);
            // -100 means the workbook knows no such sheet, so the name is kept under its sheetIds
            // position for readSheetRef.
            if (sheetId == -100) {
                if (this.sheetNames == null) {
                    this.sheetNames = new Hashtable<>();
                }

                this.sheetNames.put(this.sheetIds.size(), name);
            }

            this.sheetIds.append(sheetId);
        } else {
            int sheetId = ((SheetView) this.context.getView()).getWorkbook().getActiveSheetID(); // choice: the active sheet id is the workbook's (Workbook.getActiveSheetID, as Document2:1516 reads it)
            this.sheetIds.append(sheetId);
        }

        this.reader.setFlags(start + size);
    }

    /**
     * Reads a reference formula and returns a cell range on a sheet. It returns null for an 8-byte
     * body, a 57 token or no ranges. Each 58 token adds a single cell and each 59 token an area,
     * and the extern index of the last token chooses the sheet.
     */
    private ClipItemAttr readSheetRef() {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        String sheetName = null;
        if (size == 8) {
            this.reader.setFlags(start + size);
            return null;
        }

        IntArrayList firstRows = new IntArrayList();
        IntArrayList lastRows = new IntArrayList();
        IntArrayList firstColumns = new IntArrayList();
        IntArrayList lastColumns = new IntArrayList();
        int end = start + size;
        // The first 8 body bytes come before the tokens.
        this.reader.truncate(8);
        int externIndex = -1;
        while (this.reader.available() < end) {
            int token = this.reader.readStatus();
            if (token == 58) {
                externIndex = this.reader.readUShort();
                this.reader.truncate(12);
                int row = this.reader.readUShort();
                int column = this.reader.readStatus();
                firstRows.append(row);
                lastRows.append(row);
                firstColumns.append(column);
                lastColumns.append(column);
                continue;
            }

            if (token == 59) {
                externIndex = this.reader.readUShort();
                this.reader.truncate(12);
                firstRows.append(this.reader.readUShort());
                lastRows.append(this.reader.readUShort());
                firstColumns.append(this.reader.readStatus());
                lastColumns.append(this.reader.readStatus());
                continue;
            }

            if (token == 57) {
                this.reader.setFlags(end);
                return null;
            }
        }

        this.reader.setFlags(end);
        if (firstRows.size() == 0 && lastRows.size() == 0 && firstColumns.size() == 0 && lastColumns.size() == 0) {
            return null;
        }

        int sheetIndex;
        boolean local;
        // A high byte marks an outside reference counted down from 65535, so 65534 gives sheet 1.
        // Otherwise the index is one-based, so 1 gives sheet 0.
        if ((65280 & externIndex) != 0) {
            sheetIndex = 65535 - externIndex;
            local = false;
        } else {
            sheetIndex = -1 + externIndex;
            local = true;
        }

        String bookName;
        int sheetId;
        // Only an index inside sheetIds names a sheet; otherwise the active sheet is used with an
        // empty book name.
        if (sheetIndex >= 0 && sheetIndex < this.sheetIds.size()) {
            sheetId = this.sheetIds.get(sheetIndex);
            if (sheetId == -100) {
                Hashtable<Integer, String> names = this.sheetNames;
                if (names != null) {
                    bookName = names.get(sheetIndex);
                    // an external reference reads "[book]sheet"
                    int open = bookName.indexOf("[");
                    int close = bookName.indexOf("]");
                    if (open >= 0 && close > open) {
                        sheetName = bookName.substring(close + 1);
                        if (open == 0) {
                            bookName = bookName.substring(open + 1, close);
                        } else {
                            bookName = bookName.substring(0, open).concat(bookName.substring(open + 1, close));
                        }
                    }
                } else {
                    bookName = "";
                }
            } else {
                bookName = this.bookInfo.getBookName();
            }
        } else {
            sheetId = this.sourceBook.getWorkbook().getActiveSheetID(); // choice: the active sheet id is the workbook's (Workbook.getActiveSheetID, as Document2:1516 reads it)
            bookName = "";
        }

        // A sheet name from the brackets wins; otherwise the workbook's name for sheetId is used.
        String name = sheetName == null ? this.bookInfo.getSheetName(sheetId) : sheetName;
        ClipItemAttr ref = new ClipItemAttr(bookName, sheetId, firstRows.toArray(), firstColumns.toArray(),
                lastRows.toArray(), lastColumns.toArray(), local);
        ref.title = name; // choice: ClipItemAttr keeps the sheet name in title (fc/export ChartXmlLoader:198, ChartXmlReader:267 write it, ChartSeriesWriter:116 reads it)
        return ref;
    }

    /**
     * Reads the chart-options record: the second field goes to -196, the 2 bit of the first adds 1
     * to flags, and a clear 4 bit adds 2.
     */
    private void readAlignment() {
        int size = this.reader.readUShort();
        int start = this.reader.available();
        short options = this.reader.readShort();
        short blanks = this.reader.readShort();
        this.reader.setFlags(start + size);
        AttrHelper.setIntAttrDefault(this.context, this.chartId, 196608, -196, blanks);
        if ((options & 2) == 2) {
            this.flags |= 1;
        }

        if ((options & 4) != 4) {
            this.flags |= 2;
        }
    }

    /**
     * Drops the per-parse collections and resets the helper. palette, cellFormats, flags,
     * autoCount and the group fields are left as they are; initChart recreates the collections on
     * the next parse.
     */
    private void releaseResources() {
        TextStyleConverter handler = this.subHandler;
        if (handler != null) {
            handler.reset();
            this.subHandler = null;
        }

        this.sheetNameList = null;
        this.defaultSheet = null;
        this.sheetIds = null;
        this.fontStyles = null;
        this.seriesList = null;
        this.sheetNames = null;
    }

    /**
     * Builds the helper used wherever a record and its nested block are passed over, and stores it
     * in subHandler; a subclass may return its own converter.
     */
    protected TextStyleConverter createHandler(DataStream reader, DoorsRecord context, int chartId) {
        return this.subHandler = new TextStyleConverter(reader, context, chartId);
    }

    /**
     * Runs the pass without isExtended, building series from cached values and sheetNameList and
     * fonts from 561 records. setPalette must be called before this to take effect.
     */
    public void parse() {
        this.initChart();
        this.readChartBody();
        this.writeSeriesList(this.readChartStream());
        this.applyChartFormat();
        this.releaseResources();
    }

    /**
     * Used only when parsing with isExtended, where font styles are built lazily, so it must be
     * called before parseAsChart.
     */
    public void setFormats(Vector<TextStyle> formats) {
        this.cellFormats = formats;
    }

    /**
     * Takes effect only when called before parsing. The array itself is kept, and in mode 1
     * palette records write into it.
     */
    public void setPalette(com.android.a.a.g[] palette) {
        this.palette = palette;
    }

    /**
     * -1 means readChartBody met no 93 record.
     */
    public int getPendingOffset() {
        return this.pendingOffset;
    }

    /**
     * Same steps as parse, with isExtended set first, so series come from sheet references and
     * font styles from setFormats.
     */
    public void parseAsChart() {
        this.isExtended = true;
        this.initChart();
        this.readChartBody();
        this.writeSeriesList(this.readChartStream());
        this.applyChartFormat();
        this.releaseResources();
    }
}
