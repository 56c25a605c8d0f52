/*
 * Writes chart series one at a time into a binary record stream: a series record, four 4177
 * records with ids 0 to 3 (the first followed by the series name text), series-level and
 * point-level format records, then 4163 records. writeSeries drives the sequence. beginRecord
 * returns the stream position just after its first two shorts, and writeAxisData and encodeFormula
 * later patch counts at fixed offsets from that position, so the calls must run in the order
 * writeSeries makes them. Attribute look-ups go through AttrHelper against the DoorsRecord
 * context, while formatState supplies palette indexes, style switches and prebuilt format byte
 * blocks. Across series, setPosition moves the writer while started, maxCount, sharedRefs and
 * refList keep accumulating for the owner to read back.
 */
package emo.fc.chart;

import com.android.a.a.g;
import com.android.a.a.aa;

import emo.i.build.DataStream;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.style.IntArrayList;
import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieLabelUtil;
import emo.commonkit.AttrHelper;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;

import java.io.File;
import java.io.IOException;

/**
 * One instance can serve several series. The constructor sets the first column, row and type, and
 * setPosition replaces them before each further writeSeries. setCache must come before the
 * writeSeries whose 4177 records it should replace. getMaxCount, getSharedRefs and getRefIndexes
 * report what every writeSeries so far has gathered.
 */
public class ChartSeriesWriter {
    /**
     * beginRecord's six shorts must keep their order and size, or the writeIntAt patches at
     * seriesLocation - 4 through seriesLocation + 6 would land on other bytes.
     */
    private DataStream out; // choice: the calls that need another size than the first-commit FileBuffer/FileBackedBuffer bodies give go to the members that write it (as StreamWriter): skip = 4-byte LE (writeInt writes 1 byte), available() = position (getPosition reads 2 bytes), setFlags = seek (seek writes 2 bytes), writeIntAt = 2-byte patch (writeShortAt patches 4); the BIFF layouts prove it: Series 03 10 0C 00 + 12 bytes whose 2-byte sdtX/cValx/cValy/cValBSize are patched (a 4-byte patch at cValBSize would hit the next BRAI header), MarkerFormat 20 bytes ending in 4-byte miSize (the twin branch writes 60 as writeShort + 2 zeros), AreaFormat 16 with 4-byte rgbBack, LineFormat header 07 10 0C 00 (the twin byte array), AttachedLabel 0C 10 02 00, SerAuxTrend 28 with 8-byte numIntercept that ChartParser reads as a double and tests isNaN
    /**
     * Selects the four cached arrays at row * 4 when setCache was used, scales the numbers written
     * in the subType 3 branch, and is written into each 4102 entry.
     */
    private int row;
    /**
     * Key of the current series for attribute look-ups. Point keys are built as (column << 16) +
     * point. For type 851968, writeSeriesFormat reads the high 16 bits of column and
     * writeSeriesEntries writes only its low byte.
     */
    private int column;
    /**
     * Only 655360 and 851968 get dedicated paths. Any other value takes the generic branches, and
     * writeAxisData then writes four fixed 4177 records.
     */
    private int chartType;
    /**
     * Only the value 3 changes output: it selects the writeAxisData branch that writes numbers
     * computed from row and seriesSizes[5] instead of formulas.
     */
    private int subType;
    /**
     * Set once a series with style major 3 has written its default point entries, so later major-3
     * series skip that loop; major-6 series run it every time.
     */
    private boolean started;
    private DoorsRecord context;
    private int sheetIndex;
    private TextStyleConverter formatState;
    private ChartWriter2 owner;
    /**
     * Four prebuilt 4177 records per row, read at row * 4 through row * 4 + 3. When non-null on
     * type 655360 they replace the whole link build, so the array needs at least row * 4 + 4
     * entries.
     */
    private byte[][] cachedBytes;
    /**
     * Largest point count seen across series. encodeFormula raises it to a formula's uncapped cell
     * count, and writeAxisData raises it to the length of literal 32760 values.
     */
    private int maxCount;
    /**
     * Set to 0 when attribute -180 of the series is 1 and to 1 otherwise, by needsExtendedRef and
     * isSpecialSeries, which pass the same value to formatState.normalizeTable.
     */
    private int orientation;
    /**
     * A column appears at most once, since every append first checks indexOf. It is added when a
     * formula carries flag 0x10000, when a formula with a count field has a non-zero
     * extractBits(16, 3) of its flags, or when literal values or categories are written.
     */
    private IntArrayList sharedRefs; // 共享引用索引
    /**
     * Pairs appended by writeAxisData: the column, then -3 or -1 as the category checks decide.
     * getRefIndexes reads the entry after a column's first occurrence.
     */
    private IntArrayList refList;
    /**
     * Only element 5 is read, in the subType 3 branch of writeAxisData, so that branch needs at
     * least six entries.
     */
    private int[] seriesSizes;

    /**
     * formatState is fetched from owner once here and kept for every later series; setPosition
     * does not refresh it. Both IntArrayLists start empty.
     */
    public ChartSeriesWriter(DataStream out, DoorsRecord context, int sheetIndex, int column, int row, int type, int subType, int[] seriesSizes, ChartWriter2 owner) {
        this.out = out;
        this.context = context;
        this.sheetIndex = sheetIndex;
        this.column = column;
        this.row = row;
        this.chartType = type;
        this.subType = subType;
        this.seriesSizes = seriesSizes;
        refList = new IntArrayList();
        this.owner = owner;
        formatState = owner.getFormatState();
        sharedRefs = new IntArrayList();
    }

    /**
     * Writes the series record's header and twelve-byte body, and returns the position right after
     * its first two shorts. writeAxisData uses that position to patch the category count at +0,
     * the value count at +2, the fourth count at +6 and the first short at -4.
     */
    private int beginRecord(int styleVal) {
        int index = 1;
        // The first short is 3 only for type 655360 with a style major other than 3 or 6; for
        // example, styleVal 196610 (major 3) gives 1. writeAxisData may later overwrite it with 1
        // or 3.
        if (chartType == 655360) {
            index = 3;
        }
        int type = styleVal >> 16;
        if (type == 3 || type == 6) {
            index = 1;
        }
        // 0x000c1003 holds 0x1003 in its low half and 12 in its high half, 12 being the byte
        // length of the six shorts written next.
        out.skip(0x000c1003);

        out.writeShort(index);
        out.writeShort(1);

        // Because index and 1 take four bytes, start - 4 addresses the index short that
        // writeAxisData later replaces with compareMode.
        int start = out.available();

        // Starting values of the two count fields. writeAxisData overwrites them for type 655360
        // whenever it has a count; for other types it returns early, so 2, 2 stay.
        if (chartType == 655360) {
            out.writeShort(1);
            out.writeShort(3);
        } else {
            out.writeShort(2);
            out.writeShort(2);
        }

        // start + 6 is patched with the length of the 32761 values when there are any; start + 4
        // keeps 1.
        out.writeShort(1);
        out.writeShort(0);

        return start;
    }


    /**
     * Resolves the names-table index for a range. getText is split at the last File.separator, so
     * "dir/Book" with separator "/" gives path "dir/" and title "Book", while text without a
     * separator keeps path "". The sheet name is clipAttr.title when isBitSet(flags, 16) holds,
     * otherwise the workbook's sheet name at getIndex, falling back to clipAttr.title when that is
     * null. With no text, only the title is passed, with an empty path and file part; -1 means
     * nothing was resolved.
     */
    private int nameIndex(ClipItemAttr clipAttr) {
        String title = clipAttr.getText();
        String path = "";
        if (title != null) {
            String name = "";
            int pos = title.lastIndexOf(File.separator);
            Workbook doc = context.getModel().getWorkBook();
            if (pos >= 0) {
                path = title.substring(0, pos + 1);
                title = title.substring(pos + 1);
            }

            if (FileUtil2.isBitSet(clipAttr.getFlags(), 16)) {
                name = clipAttr.title;
            } else {
                name = doc.getSheetName(clipAttr.getIndex());
            }
            if (name == null) {
                name = clipAttr.title;
            }
            if (path != null && title != null && name != null) {
                return doc.getNamesIndex(path, title, name, name);
            }
        } else {
            title = clipAttr.title;
            if (title != null) {
                return context.getModel().getWorkBook().getNamesIndex("", "", title, title);
            }
        }
        return -1;
    }

    /**
     * Writes a 4105 record with a 20-byte body for the series (key 655360) or for a point (key
     * 327680). The format index comes from attribute 30 of (key, column). Without an index, or
     * when its -163 is 0, fixed default bytes or bytes derived from the series colour are used,
     * and a point under spaceBefore 0 first borrows the series-level format. Each branch must fill
     * exactly the 20 declared bytes.
     */
    private void writeSeriesPoint(int key, int column, int major, int minor) {
        out.writeShort(4105);
        out.writeShort(20);

        // The column parameter is used only here; everything below that needs the series reads
        // this.column. For points, the whole (column << 16) + point key therefore selects the
        // format.
        int seriesIndex = AttrHelper.getIntAttrIndexed(context, sheetIndex, key, column, 30, false);
        int attr = AttrHelper.getIntAttrDSecond(context, 268435490, seriesIndex, -163);
        int fillFlag = 1;
        // With -163 equal to 1, a fixed record is written whose colour fields carry the palette
        // index computed below, twice, followed by 100.
        if (attr == 1) {
            // 将序号折算到调色板 8..63 的范围内
            int datal = this.column + 32;
            // Examples of the fold: column 3 gives 35, column 40 gives 72 - 56 = 16, and column
            // 100 gives 132 - 56 - 56 = 20.
            while (datal >= 64) {
                datal = datal - 56;
            }
            if (datal < 8) {
                datal = datal + 8;
            }
            out.setMark(2);
            out.writeShort(128);
            out.setMark(2);
            out.writeShort(128);
            out.setMark(4);
            out.writeShort(datal);
            out.writeShort(datal);
            out.writeShort(100);
            out.setMark(2);
            return;
        }

        // Reached when no format index exists or -163 is 0. Series entries, and points under
        // spaceBefore other than 0, build their bytes in the block below; a point under
        // spaceBefore 0 falls through to the series-level format.
        if (seriesIndex == Integer.MAX_VALUE || attr == 0 || (attr == 0 && formatState.spaceBefore == 1)) {
            if (key != 327680 || formatState.spaceBefore != 0) {
                // Majors other than 2, 4 and 7, plus major 7 with minor 2, get the fixed block.
                // Its last value, 60, matches a size of 3 under the size * 20 rule used below.
                if (major != 2 && major != 4 && (major != 7 || minor == 2)) {
                    out.setMark(8);
                    out.writeShort(2);
                    out.writeShort(1);
                    out.writeShort(77);
                    out.writeShort(77);
                    out.writeShort(60);
                    out.setMark(2);
                    return;
                }
                // The remaining majors derive the block from the series colour. The marker value
                // is attribute -162 of the series format, or getDefaultMarkerType when that is
                // unset.
                int stateValue2 = AttrHelper.getIntAttrIndexed(context, sheetIndex, 655360, this.column, 30, false);
                int sysStyleIndex = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);

                int persistentColor = AttrHelper.getAttrValue(context, 268435490, stateValue2, -162, false);
                if (persistentColor == Integer.MAX_VALUE) {
                    persistentColor = ChartUtils.getDefaultMarkerType(this.column, formatState.firstLine); // choice: -162 of a marker format is the marker symbol (BIFF MARKERFORMAT imk); its automatic value by series
                }

                com.android.a.a.g basicColor = ChartUtils.getSeriesColor(this.column, sysStyleIndex, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                int patternFgIndex = formatState.formatter.getColorIndex(basicColor.getRgb());

                byte[] data = new byte[20];
                data[0] = (byte) basicColor.getRed();
                data[1] = (byte) basicColor.getGreen();
                data[2] = (byte) basicColor.getBlue();
                // For these style combinations the marker byte stays 0 unless the chart-wide style
                // 16209 has major 9.
                if (major == 2 && (minor == 0 || minor == 1 || minor == 2)
                        || major == 4 && (minor == 2 || minor == 4)
                        || major == 7 && minor == 0) {
                    int overIndex = AttrHelper.getIntAttrNoDefault(context, sheetIndex, 196608, 16209);
                    int flag = overIndex >> 16;
                    data[8] = (byte) (flag == 9 ? persistentColor : 0);
                } else {
                    data[8] = (byte) persistentColor;
                }
                byte indexByte = data[12] = (byte) patternFgIndex;
                // For an empty-fill marker, the background RGB bytes become -1 (0xFF), byte 10
                // becomes 16, and byte 14 gets 78 instead of the series colour index.
                if (ChartUtils.isEmptyFill(persistentColor)) {
                    data[4] = -1;
                    data[5] = -1;
                    data[6] = -1;
                    data[10] = 16;
                    data[14] = 78;
                } else {
                    data[4] = (byte) basicColor.getRed();
                    data[5] = (byte) basicColor.getGreen();
                    data[6] = (byte) basicColor.getBlue();
                    data[14] = indexByte;
                }
                // Byte 16 is 100, which is size 5 under the size * 20 rule.
                data[16] = 100;
                out.writeBytes(data);
                return;
            }
            // A point with no format of its own (or with -163 of 0) under spaceBefore 0 takes the
            // series-level format of this.column. If that is unset too, the fixed default block is
            // written.
            seriesIndex = AttrHelper.getIntAttrIndexed(context, sheetIndex, 655360, this.column, 30, false);
            if (seriesIndex == Integer.MAX_VALUE) {
                out.setMark(8);
                out.writeShort(2);
                out.writeShort(1);
                out.writeShort(77);
                out.writeShort(77);
                out.writeShort(60);
                out.setMark(2);
                return;
            }

            // attr is re-read for the series format so the attr == 1 test further down applies to
            // it; the early attr == 1 return above is not revisited.
            attr = AttrHelper.getIntAttrB(context, sheetIndex, 655360, this.column, 30, -163);
        }

        int fillColor = AttrHelper.getAttrValue(context, 268435490, seriesIndex, -162, false);
        int patternType = AttrHelper.getIntAttrDSecond(context, 268435490, seriesIndex, -161);
        // The size from -161 is clamped to 2..32 and multiplied by 20: 5 gives 100, 1 gives 40,
        // and 40 gives 640.
        if (patternType > 32) {
            patternType = 32;
        } else if (patternType < 2) {
            patternType = 2;
        }
        int len = patternType * 20;

        int patternfgColor = AttrHelper.getAttrValue(context, 268435490, seriesIndex, -157, false);
        int patternbgColor = AttrHelper.getAttrValue(context, 268435490, seriesIndex, -156, false);
        int patternfgsty = AttrHelper.getIntAttrDSecond(context, 268435490, seriesIndex, -159);
        int patternbgsty = AttrHelper.getIntAttrDSecond(context, 268435490, seriesIndex, -158);

        // Majors 2, 7 with minor 1, and 4 with a minor other than 2 or 4 go to the byte-array
        // branch below, unless both -157 and -156 are set. Every other case is written field by
        // field here.
        if (major != 2 && (major != 7 || minor != 1) && (major != 4 || minor == 2 || minor == 4) ||
                (patternfgColor != Integer.MAX_VALUE && patternbgColor != Integer.MAX_VALUE)) {

            // Same fold as above; an unset colour takes FileUtil2.codeTable[datal].
            int datal = this.column + 32;
            while (datal >= 64) {
                datal = datal - 56;
            }
            if (datal < 8) {
                datal = datal + 8;
            }

            if (patternfgColor == Integer.MAX_VALUE) {
                patternfgColor = FileUtil2.codeTable[datal].getRgb();
            }
            // Each colour goes out as bits 16-23, 8-15 and 0-7 (red, green, blue), then a zero
            // byte.
            long rgba = patternfgColor;

            out.writeByte((int)(rgba >> 16));
            out.writeByte((int)(rgba >> 8));
            out.writeByte((int)(rgba));
            out.writeByte((int)(0));

            if (patternbgColor == Integer.MAX_VALUE) {
                patternbgColor = FileUtil2.codeTable[datal].getRgb();
            }
            rgba = patternbgColor;

            out.writeByte((int)(rgba >> 16));
            out.writeByte((int)(rgba >> 8));
            out.writeByte( (int)(rgba));
            out.writeByte((int)(0));

            // attr 1 forces marker value 0; an unset marker falls back to getDefaultMarkerType.
            if (attr == 1) {
                fillColor = 0;
            } else if (fillColor == Integer.MAX_VALUE) {
                fillColor = ChartUtils.getDefaultMarkerType(this.column, formatState.firstLine); // choice: -162 of a marker format is the marker symbol (BIFF MARKERFORMAT imk); its automatic value by series
            }

            out.writeShort(fillColor);

            // fillFlag starts at 1 and is cleared when attr is non-zero. Style -2 then sets 0x20
            // for the foreground and 0x10 for the background, so attr 0 with both styles at -2
            // gives 0x31.
            if (attr != 0) {
                fillFlag = 0;
            }

            // A style of -2 replaces the palette index with 77 (foreground) or 78 (background);
            // otherwise the RGB goes through formatter.getColorIndex.
            if (patternfgsty == -2) {
                patternfgColor = 77;
            } else {
                patternfgColor = formatState.formatter.getColorIndex(patternfgColor);
            }

            if (patternbgsty == -2) {
                patternbgColor = 78;
            } else {
                patternbgColor = formatState.formatter.getColorIndex(patternbgColor);
            }

            if (patternfgsty == -2) {
                fillFlag |= 0x20;
            }

            if (patternbgsty == -2) {
                fillFlag |= 0x10;
            }

            out.writeShort(fillFlag);
            out.writeShort(patternfgColor);
            out.writeShort(patternbgColor);
            // The clamped size * 20 is the last field, passed through out.skip.
            out.skip(len);

            return;
        }

        // Layout of the 20 bytes: 0-2 foreground RGB, 4-6 background RGB, 8 marker value, 12
        // foreground index, 14 background index, 16-17 size * 20 low byte first. Unset bytes stay
        // 0.
        int cFlag = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);
        int stateValue = AttrHelper.getAttrValue(context, 268435490, seriesIndex, -162, false);
        if (stateValue == Integer.MAX_VALUE) {
            stateValue = ChartUtils.getDefaultMarkerType(this.column, formatState.firstLine); // choice: -162 of a marker format is the marker symbol (BIFF MARKERFORMAT imk); its automatic value by series
        }

        // When spaceAfter and spaceLeft are both negative, the colour is taken for column + 8
        // instead of column.
        com.android.a.a.g basicColor = ChartUtils.getSeriesColor(formatState.spaceAfter < 0 && formatState.spaceLeft < 0 ? this.column + 8 : this.column,
                cFlag, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
        int patternFgIndex = formatState.formatter.getColorIndex(basicColor.getRgb());
        byte[] data = new byte[20];

        // An unset foreground uses the series colour, or under hasExplicitWidth the style-derived
        // border colour. An explicit one is split into RGB and indexed, with style -2 giving 77.
        if (patternfgColor == Integer.MAX_VALUE) {
            if (!formatState.hasExplicitWidth) {
                data[0] = (byte) basicColor.getRed();
                data[1] = (byte) basicColor.getGreen();
                data[2] = (byte) basicColor.getBlue();
                data[12] = (byte) patternFgIndex;
            }
            else {
                com.android.a.a.g tempColor = PieLabelUtil.getMarkerBorderColor(formatState.firstLine, basicColor); // choice: the automatic marker border (-157) under a chart style, as LineSeriesRenderer:1084 colours it

                data[0] = (byte) tempColor.getRed();
                data[1] = (byte) tempColor.getGreen();
                data[2] = (byte) tempColor.getBlue();
                data[12] = (byte) formatState.formatter.getColorIndex(tempColor.getRgb());
            }
        }
        else {
            data[0] = (byte)( patternfgColor >> 16);
            data[1] = (byte)( patternfgColor >> 8);
            data[2] = (byte)( patternfgColor);
            data[12] = (byte) (patternfgsty == -2? 77 : formatState.formatter.getColorIndex(patternfgColor));
        }

        // The background follows the same rule, using getStyleColor and 78.
        if (patternbgColor == Integer.MAX_VALUE) {
            if (!formatState.hasExplicitWidth) {
                data[4] = (byte) basicColor.getRed();
                data[5] = (byte) basicColor.getGreen();
                data[6] = (byte) basicColor.getBlue();
                data[14] = (byte) patternFgIndex;
            }
            else {
                com.android.a.a.g tempColor = PieLabelUtil.getStyleColor(formatState.firstLine, basicColor); // choice: the automatic marker fill (-156) under a chart style, as LineSeriesRenderer:1094 colours it

                data[4] = (byte) tempColor.getRed();
                data[5] = (byte) tempColor.getGreen();
                data[6] = (byte) tempColor.getBlue();
                data[14] = (byte) formatState.formatter.getColorIndex(tempColor.getRgb());
            }
        }
        else {
            data[4] = (byte)( patternbgColor >> 16);
            data[5] = (byte)( patternbgColor >> 8);
            data[6] = (byte)( patternbgColor);
            data[14] = (byte) (patternbgsty == -2? 78 : formatState.formatter.getColorIndex(patternbgColor));
        }

        // len 100 gives bytes 100, 0; len 640 gives 128, 2.
        data[8] = (byte) stateValue;
        data[16] = (byte) len;
        data[17] = (byte) (len >> 8);
        out.writeBytes(data);
    }

    /**
     * Writes the 4106 part of a series or point entry. The chartType parameter is the entry's
     * style value (type in its high 16 bits), while this.chartType decides between the series
     * branch (ltIndex 65535 on 655360) and the point branch. Each branch either emits a complete
     * block and returns, or writes buildFrameData's block and then appends writeToTempFile's data
     * only while formatState.useAltColor is set.
     */
    private void writeCellRef(int ltIndex, int chartType, boolean isShow, int seriesIndex) throws IOException {
        byte[] data = null;
        int type = chartType >> 16;

        if (ltIndex == 65535 && this.chartType == 655360) {
            int labelFlag = AttrHelper.getIntAttrDSecond(context, 268435479, seriesIndex, -210);
            // Under hasExplicitWidth with -210 unset or 0, the output comes entirely from the
            // style: getMarkerPaint fills labelResult and writePaint emits the bytes.
            if (formatState.hasExplicitWidth && (labelFlag == -1 || labelFlag == 0)) {
                int cFlag = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);
                com.android.a.a.g basicColor = ChartUtils.getSeriesColor(column, cFlag, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                Object[] labelResult = new Object[3];
                com.android.a.a.aa paint = PieLabelUtil.getMarkerPaint(formatState.firstLine, basicColor, null, formatState.isVertical, type == 1, labelResult);
                formatState.writePaint(out, paint, labelResult, false);
                return;
            }

            // isShow is needsLabel's verdict. With spaceBefore 0, a 4106 record is written whose
            // colour is palette entry column + 24 folded below 64; for example, column 45 gives 69
            // - 56 = 13.
            if (isShow && formatState.spaceBefore == 0) {
                out.writeShort(4106);
                out.writeShort(16);
                int datal = column + 24;
                while (datal >= 64) {
                    datal = datal - 56;
                }
                int rgb = FileUtil2.codeTable[datal].getRgb();
                int colorIndex = formatState.formatter.getColorIndex(rgb);
                out.writeByte((byte) (rgb >>> 16));
                out.writeByte((byte) (rgb >>> 8));
                out.writeByte((byte) rgb);
                out.writeByte(0);
                out.skip(16777215);
                out.writeShort(1);
                out.writeShort(1);
                out.writeShort(colorIndex);
                out.writeShort(formatState.formatter.getColorIndex(16777215));
                return;
            }

            // Without a series format, nothing is written unless spaceBefore is 1 and the style
            // type is one of those listed.
            if (seriesIndex == -1) {
                if (type != 0 && type != 1 && type != 3 && type != 5 && type != 6 && chartType != 458754 && type != 8
                        && type != 10 && type != 11 && type != 12 || formatState.spaceBefore != 1) {
                    return;
                }
                // styleId2 is 58 when -180 is 1 and 59 otherwise. Since seriesIndex is -1 here,
                // only isShow2 decides, and any value but 1 writes the colour block.
                int angle = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, column, -180) == 1 ? 1 : 0;
                int styleId2 = 59 - angle;
                int isShow2 = AttrHelper.getIntAttrAlt(context, sheetIndex, 196608, styleId2, -458);
                if (!(seriesIndex == -1 || seriesIndex == Integer.MAX_VALUE) || isShow2 != 1) {
                    int cFlag = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);
                    com.android.a.a.g basicColor = ChartUtils.getSeriesColor(column, cFlag, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                    // The bytes 10, 16, 16, 0 read little-endian give id 4106 and length 16, the
                    // header the other branch writes with writeShort, so the array is a complete
                    // 20-byte record.
                    data = new byte[20];
                    data[0] = 10;
                    data[1] = 16;
                    data[2] = 16;
                    int tempColor = formatState.formatter.getColorIndex(basicColor.getRgb());
                    data[4] = (byte) basicColor.getRed();
                    data[5] = (byte) basicColor.getGreen();
                    data[6] = (byte) basicColor.getBlue();
                    data[12] = 1;
                    data[16] = (byte) tempColor;
                    data[18] = 79;
                    out.writeBytes(data);
                    return;
                }
                return;
            }

            data = formatState.buildFrameData(seriesIndex, 0, false); // choice: the line/frame record; it sets useAltColor read below
            out.writeBytes(data);
            if (!formatState.useAltColor) {
                return;
            }
        } else {
            // Point entries without a format under spaceBefore 1: types other than 3 and 6 write
            // the series colour block, while types 3 and 6 take a per-point colour below.
            if (formatState.spaceBefore == 1 && seriesIndex == -1) {
                int cFlag = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);
                if (type != 3 && type != 6) {
                    com.android.a.a.g basicColor = ChartUtils.getSeriesColor(column, cFlag, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                    data = new byte[20];
                    data[0] = 10;
                    data[1] = 16;
                    data[2] = 16;
                    int tempColor = formatState.formatter.getColorIndex(basicColor.getRgb());
                    data[4] = (byte) basicColor.getRed();
                    data[5] = (byte) basicColor.getGreen();
                    data[6] = (byte) basicColor.getBlue();
                    data[12] = 1;
                    data[16] = (byte) tempColor;
                    data[18] = 79;
                    out.writeBytes(data);
                    return;
                }

                int angle = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, column, -180) == 1 ? 1 : 0;
                int styleId2 = 59 - angle;
                int isShow2 = AttrHelper.getIntAttrAlt(context, sheetIndex, 196608, styleId2, -458);
                if (!(seriesIndex == -1 || seriesIndex == Integer.MAX_VALUE) || isShow2 != 0) {
                    // (byte) ((column << 16) + ltIndex) keeps only the low byte of ltIndex, so
                    // column 2, point 5 gives 5; countPoints() - 1 is passed as the last index.
                    com.android.a.a.g basicColor = ChartUtils.getSeriesColor((byte) ((column << 16) + ltIndex), countPoints() - 1, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                    data = new byte[20];
                    data[0] = 10;
                    data[1] = 16;
                    data[2] = 16;
                    int tempColor = formatState.formatter.getColorIndex(basicColor.getRgb());
                    data[4] = (byte) basicColor.getRed();
                    data[5] = (byte) basicColor.getGreen();
                    data[6] = (byte) basicColor.getBlue();
                    data[12] = 1;
                    data[16] = (byte) tempColor;
                    data[18] = 79;
                    out.writeBytes(data);
                    return;
                }
                return;
            }

            int tag = AttrHelper.getIntAttrDSecond(context, 268435479, seriesIndex, -210);
            if (formatState.hasExplicitWidth && (tag == -1 || tag == 0)) {
                int flag;
                int cFlag;
                // Types 3 and 6 colour by ptIndex & 0xffff against countPoints() - 1; other types
                // colour by series.
                if (type != 3 && type != 6) {
                    cFlag = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);
                    flag = column;
                } else {
                    int ptIndex = (column << 16) + ltIndex;
                    int pointCount = countPoints();
                    flag = ptIndex & 0xffff;
                    cFlag = pointCount - 1;
                }

                com.android.a.a.g basicColor = ChartUtils.getSeriesColor(flag, cFlag, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                Object[] labelResult = new Object[3];
                com.android.a.a.aa paint = PieLabelUtil.getMarkerPaint(formatState.firstLine, basicColor, null, formatState.isVertical, type == 1, labelResult);
                formatState.writePaint(out, paint, labelResult, false);
                return;
            }

            data = formatState.buildFrameData(seriesIndex, 0, false);
            out.writeBytes(data);
            if (!formatState.useAltColor) {
                return;
            }
        }

        formatState.writeToTempFile(out, seriesIndex, false); // choice: the fill-effect data of format seriesIndex (table 0x10000017, as buildFrameData)
    }

    /**
     * Writes one 4102 entry, a series entry when ltIndex is 65535 and a point entry otherwise,
     * followed by nested records between writeFlag(true) and writeFlag(false). indexList is read
     * only for the series entry of type 655360, so point calls may pass null. That series entry
     * writes its format records only if a check below finds a difference. The 851968 series entry
     * writes fixed records. Point entries always write the parts from writeDataLabel,
     * writeCellRef, 4107, the optional 4189 and writeLabelOptions.
     */
    private void writeSeriesEntries(int ltIndex, IntArrayList indexList, int styleVal) throws IOException {
        // The 8-byte body holds ltIndex, row, the column written below, then setMark(2).
        out.writeShort(4102);
        out.writeShort(8);
        out.writeShort(ltIndex);
        out.writeShort(row);
        int major = styleVal >> 16;
        short minor = FileUtil2.extractBits(0, 16, (long)styleVal);
        if (ltIndex == 65535 && this.chartType == 655360) {
            // indexList holds a key -column - 1 followed by its value, so column 0 looks up -1 and
            // column 5 looks up -6. The value is the dataIndex tested below and passed to
            // writeMarkerStyle.
            int dataIndex = indexList.get(indexList.indexOf(-column - 1) + 1);
            out.writeShort(column);
            out.setMark(2);

            formatState.writeFlag(out, true);
            out.writeShort(4191);
            out.writeShort(2);

            // The 4191 body is 0 except for major 10 (1), major 11 (513 for minor 2 or 5, else
            // 257) and major 12 (512 or 256).
            if (major != 10 && major != 11 && major != 12) {
                out.setMark(2);
            }
            else {
                if (major == 10) {
                    out.writeShort(1);
                }
                else {
                    if (major == 11) {
                        out.writeShort(minor == 2 || minor == 5 ? 513 : 257);
                    }
                    else {
                        out.writeShort(minor == 2 || minor == 5 ? 512 : 256);
                    }
                }
            }

            // Attribute 72 feeds needsExtendedRef and writeDataLabel, 66 feeds needsLabel and
            // writeCellRef, and 30 feeds isSpecialSeries. All three predicates return false under
            // spaceBefore 1, which forces the format records.
            int attribute = AttrHelper.getIntAttrDThird(context, sheetIndex, chartType, column, 72);
            boolean found = needsExtendedRef(styleVal, attribute);

            int seriesIndex = AttrHelper.getIntAttrDThird(context, sheetIndex, chartType, column, 66);

            boolean found2 = needsLabel(styleVal, seriesIndex);

            boolean reversed = AttrHelper.getIntAttrDThird(context, sheetIndex, chartType, column, -182) == 1;

            int tmpData = AttrHelper.getIntAttrG(context, sheetIndex, chartType, column, 16397);
            // 16397 of -1 means unset, and then only styles 262147 and 262148 count as stacked; a
            // stored value counts only when it is 1.
            boolean stacked = (tmpData == -1) ? (styleVal == 262147 || styleVal == 262148) : tmpData == 1;

            tmpData = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, column, 30);
            boolean seriesState = isSpecialSeries(styleVal, tmpData);

            int intervalInt = 0;
            boolean validLabelInterval = true;
            // For majors 3 and 6 the value comes from chart-wide 16424 or 16425, chosen by -180.
            // When set, it must equal 25 (for styleVal 393216, 0 unless 16209 is 393217) to keep
            // the defaults. When unset, a default is used: 25 for major 3 minors 3-4, 10 for major
            // 6 minor 1 when spaceLeft is not negative (25 otherwise), else 0.
            if (major == 3 || major == 6) {
                int intervalIndex = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, column, -180) == 1 ? 16424 : 16425;
                intervalInt = AttrHelper.getIntAttrNoDefault(context, sheetIndex, 196608, intervalIndex);
                if (intervalInt != -1 && intervalInt != Integer.MAX_VALUE) {
                    if (styleVal == 393216) {
                        validLabelInterval = AttrHelper.getIntAttrNoDefault(context, sheetIndex, 196608, 16209) == 393217
                                ? intervalInt == 25 : intervalInt == 0;
                    }
                    else {
                        validLabelInterval = intervalInt == 25;
                    }
                }
                else if (major == 3 && (minor == 3 || minor == 4)) {
                    intervalInt = 25;
                }
                else if (major == 6 && minor == 1) {
                    intervalInt = formatState.spaceLeft >= 0 ? 10 : 25;
                }
                else {
                    intervalInt = 0;
                }
            }

            // Any failed check forces the full format block. dataIndex counts as a difference when
            // it is set and any of its low six bits is 1.
            if (!found || !found2 || !seriesState || reversed || !validLabelInterval || (major == 2 && stacked) || (major == 4 && !stacked)
                    || (dataIndex != -1 && dataIndex != Integer.MAX_VALUE && (dataIndex & 0x3f) != 0)) {
                writeDataLabel(ltIndex, styleVal, attribute);
                writeCellRef(ltIndex, styleVal, found2, seriesIndex);
                out.writeShort(4107);
                out.writeShort(2);
                out.writeShort(intervalInt);

                // 处理标签顺序，堆积型和弯曲型
                if (reversed || (major == 4 && minor > 0) || stacked || (major == 8 && minor == 1)) {
                    // 0x4 marks reversed, 0x1 stacked and 0x2 major 8 minor 1, so reversed plus
                    // stacked gives 5. Major 4 with a non-zero minor writes the record even when
                    // the value stays 0.
                    out.writeShort(4189);
                    out.writeShort(2);

                    tmpData = 0;
                    if (reversed) {
                        tmpData |= 0x4;
                    }
                    if (stacked) {
                        tmpData |= 0x1;
                    }
                    if (major == 8 && minor == 1) {
                        tmpData |= 0x2;
                    }

                    out.writeShort(tmpData);
                }

                writeLabelOptions(ltIndex, styleVal);
                writeMarkerStyle(dataIndex, major, minor);
            }
        } else {
            // The series entry of type 851968 writes either a default 4103 block or
            // buildEffectData's bytes, then constant 4106, 4107 and 4105 records. It closes its
            // own block before returning, so the writeFlag(false) at the end is not reached.
            if (ltIndex == 65535 && this.chartType == 851968) {
                // Only the low byte of column goes here, since writeSeriesFormat reads the high
                // half separately.
                out.writeShort(column & 0xff);
                out.setMark(2);

                formatState.writeFlag(out, true);
                out.writeShort(4191);
                out.writeShort(2);
                out.setMark(2);

                int seriesIndex = AttrHelper.getIntAttrDThird(context, sheetIndex, this.chartType, column, 76);
                int flagSize = AttrHelper.getIntAttrDSecond(context, 268435487, seriesIndex, -155);

                if (formatState.hasExplicitWidth) {
                    if (flagSize == -1 || flagSize == 0) {
                        int cFlag = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);
                        com.android.a.a.g basicColor = ChartUtils.getSeriesColor(column, cFlag, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                        int attrLabelChange = PieLabelUtil.getLabelStyle(formatState.firstLine);
                        basicColor = PieLabelUtil.getStyleColor(formatState.firstLine, basicColor);
                        int attrLabelSize = PieLabelUtil.getLabelWidth(formatState.firstLine);

                        formatState.buildColorData(attrLabelChange, basicColor, attrLabelSize);
                    }
                }

                if (seriesIndex == -1) {
                    out.writeShort(4103);
                    out.writeShort(12);
                    out.setMark(6);
                    out.writeShort(1);
                    out.writeShort(1);
                    out.writeShort(77);
                } else {
                    byte[] data = formatState.buildEffectData(seriesIndex, 0, -1, 1);
                    out.writeBytes(data);
                }

                out.writeShort(4106);
                out.writeShort(16);
                out.setMark(10);
                out.writeShort(1);
                out.writeShort(77);
                out.writeShort(77);

                out.writeShort(4107);
                out.writeShort(2);
                out.setMark(2);

                out.writeShort(4105);
                out.writeShort(20);
                out.setMark(8);
                out.writeShort(2);
                out.writeShort(1);
                out.writeShort(77);
                out.writeShort(77);
                out.writeShort(60);
                out.writeShort(0);

                formatState.writeFlag(out, false);
                return;
            }

            // Point entries: dataIndex packs series and point as (column << 16) + ltIndex, so
            // column 2, point 5 gives 131077. A point attribute of -1 falls back to the series
            // attribute, found with dataIndex >> 16.
            out.writeShort(column);
            out.setMark(2);

            formatState.writeFlag(out, true);
            out.writeShort(4191);
            out.writeShort(2);
            out.setMark(2);

            int dataIndex = ((column << 16) + ltIndex);
            int labelChange = AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, dataIndex, 74);
            int flagSize = labelChange;
            if (labelChange == -1) {
                flagSize = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, dataIndex >> 16, 72);
            }

            labelChange = AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, dataIndex, 68);
            int indexTemp = labelChange;
            if (labelChange == -1) {
                indexTemp = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, dataIndex >> 16, 66);
            }

            writeDataLabel(ltIndex, styleVal, flagSize);
            writeCellRef(ltIndex, styleVal, false, indexTemp);

            out.writeShort(4107);
            out.writeShort(2);
            // Points of majors 3 and 6 take 16426 of the point, then the chart-wide 16424 or
            // 16425, then the same defaults as the series. Any other negative result is written as
            // 25.
            if (major == 3 || major == 6) {
                int intervalInt = AttrHelper.getIntAttrG(context, sheetIndex, 327680, dataIndex, 16426);
                if (intervalInt < 0) {
                    int intervalIndex = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, column, -180) == 1 ?
                            16424 : 16425;
                    intervalInt = AttrHelper.getIntAttrNoDefault(context, sheetIndex, 196608, intervalIndex);
                }
                if (intervalInt == -1 || intervalInt == Integer.MAX_VALUE) {
                    if (major == 3 && (minor == 3 || minor == 4)) {
                        intervalInt = 25;
                    }
                    else if (major == 6 && minor == 1) {
                        intervalInt = formatState.spaceLeft < 0? 25 : 10;
                    }
                    else {
                        intervalInt = 0;
                    }
                }
                if (intervalInt >= 0) {
                    out.writeShort(intervalInt);
                } else {
                    out.writeShort(25);
                }
            } else {
                out.setMark(2);
            }

            // -178 equal to 1 writes a 4189 record with 4, the value the series entry uses for
            // reversed.
            boolean bWrapString = AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, dataIndex, -178) == 1;
            if (bWrapString) {
                out.writeShort(4189);
                out.writeShort(2);
                out.writeShort(4);
            }

            writeLabelOptions(ltIndex, styleVal);
        }

        formatState.writeFlag(out, false);
    }

    /**
     * Writes a 4109 record whose length is the text bytes plus 4: setMark(2), the character count,
     * and a flag that is 1 for text with non-ASCII characters (writeString, two bytes per
     * character) or 0 (writeAscii). "Sales" gives length 9; two non-ASCII characters give 8. Only
     * the low byte of the count is stored. Empty or null text writes a zero-count record only for
     * types other than 655360.
     */
    private void writeText(String txt) {
        int len = 0;
        if (txt != null && !txt.equals("")) {
            len = txt.length();
        }

        if (len > 0) {
            out.writeShort(4109);
            boolean unicode = FileUtil2.containsNonAscii(txt);
            int size = unicode ? len * 2 : len;
            out.writeShort(size + 4);
            out.setMark(2);
            out.writeByte(len);

            if (unicode) {
                out.writeByte(1);
                out.writeString(txt);
            } else {
                out.writeByte(0);
                out.writeAscii(txt);
            }
        } else if (len == 0 && this.chartType != 655360) {
            out.writeShort(4109);
            out.writeShort(4);
            out.setMark(2);
            out.writeByte(0);
            out.writeByte(1);
        }
    }

    /**
     * Returns false under spaceBefore 1 or hasExplicitWidth, and for type 4 when normalizeTable
     * lists another type-4 entry with a different style. An unset valueTab gives true, and type 9
     * with a set one gives false. Otherwise -155 of 0 is true unless styleVal is 262144, 1 is true
     * only for 262144, and any other value is false.
     */
    private boolean needsExtendedRef(int styleVal, int valueTab) {
        if (formatState.spaceBefore == 1 || formatState.hasExplicitWidth) {
            return false;
        }
        boolean result = false;
        int type = styleVal >> 16;
        if (type == 4) {
            int seriesSize = 1;
            IntArrayList indexs = new IntArrayList();
            int tmpData = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, column, -180) == 1 ? 0 : seriesSize;
            orientation = tmpData;
            formatState.normalizeTable(indexs, tmpData);
            seriesSize = indexs.size();
            if (seriesSize > 0) {
                seriesSize = indexs.size();
                for (int index = 0; index < seriesSize; index += 2) {
                    // normalizeTable fills pairs whose second element is read as a style value;
                    // only entries with the same major are compared.
                    if (indexs.get(index + 1) >> 16 == type) {
                        if (type == 4 && indexs.get(index + 1) != styleVal) {
                            return false;
                        }
                    }
                }
            }
        }

        boolean isEmptyValue = (valueTab == -1) || (valueTab == Integer.MAX_VALUE);
        if (isEmptyValue || type == 9) {
            result = isEmptyValue;
        }
        else {
            int tmpData = AttrHelper.getIntAttrDSecond(context, 268435487, valueTab, -155);
            if (tmpData == 0) {
                result = styleVal != 262144;
            }
            else if (tmpData == 1) {
                result = styleVal == 262144;
            }
        }
        return result;
    }

    /**
     * 将一个区域的索引值看成是一种公式
     * @param formula
     * @param record
     * @param field
     */
    private byte[] encodeFormula(ClipItemAttr formula, int record, int field) {
        // Turns the areas of a ClipItemAttr into a length-prefixed token array for a 4177 record.
        // When record is not -1, it patches the count at stream position record with the larger of
        // field and the cell count, capped at 32000. Any exception is logged and yields {0, 0}, so
        // callers always receive a non-null array.
        try {
            // A null formula throws here, so the catch returns {0, 0}.
            formula.getIndex();
            int[] col1 = formula.getSizes();
            int[] col2 = formula.getOffsets();
            int[] row1 = formula.getPositions();
            int[] row2 = formula.getMargins();
            int flag = formula.getFlags();
            int flagTemp = (flag & 0x00010000);
            boolean isRef = (flagTemp != 0);
            int size = 0;

            // Flag 0x10000 records the column before any size check, so even an empty area list
            // adds it.
            if (isRef && sharedRefs.indexOf(column) == -1) {
                sharedRefs.append(column);
            }
            // Null or empty area arrays give {0, 0}, a zero length prefix with no tokens.
            if (null == col1 || null == row1 || null == row2 || null == col2) {
                return new byte[]{0,0};
            }
            int len = col1.length;
            if (len == 0) {
                byte[] ptgs = { 0, 0 };
                return ptgs;
            }

            IntArrayList indexs = new IntArrayList();
            int countTemp = 0;
            for (int thisIndex = 0; thisIndex < len; thisIndex++) {
                int col1Temp = col1[thisIndex];
                int col2Temp = col2[thisIndex];
                int row1Temp = row1[thisIndex];
                int row2Temp = row2[thisIndex];
                // Each area becomes a token plus 2-byte fields. A single cell uses 0x3A (0x3C when
                // flag bits 0x60000 are set) and 7 bytes; a block uses 0x3B (0x3D) and 11 bytes.
                // countTemp adds 1 per cell, or width times height per block, so columns 1-1 with
                // rows 0-9 count 10.
                if (col1Temp == col2Temp && row1Temp == row2Temp) {
                    if ((flag & 0x00060000) != 0) {
                        indexs.append(0x3C);
                    } else {
                        indexs.append(0x3A);
                    }
                    indexs.append(col1Temp);
                    indexs.append(row1Temp);
                    size += 7;
                    countTemp++;
                } else {
                    if ((flag & 0x00060000) != 0) {
                        indexs.append(0x3D);
                    } else {
                        indexs.append(0x3B);
                    }
                    indexs.append(col1Temp);
                    indexs.append(col2Temp);
                    indexs.append(row1Temp);
                    indexs.append(row2Temp);
                    size += 11;
                    countTemp += (col2Temp - col1Temp + 1)
                            * (row2Temp - row1Temp + 1);
                }
            }

            byte[] ptgs = null;
            int index = 0;

            // One area: a 2-byte length, then the tokens, so a single cell gives 9 bytes with
            // prefix 7. Several areas: total length minus 2, byte 0x29, length minus 6, then the
            // tokens. The extra len bytes hold the 0x10 after each area but the first and the
            // closing 0x15. A cell plus a block gives size 18, an array of 25 bytes, and prefixes
            // 23 and 19.
            if (len == 1) {
                ptgs = new byte[2 + size];

                ptgs[index++] = (byte) size;
                ptgs[index++] = (byte) (size >>> 8);
            } else {
                ptgs = new byte[3 + 2 + size + len];
                size = ptgs.length - 2;
                ptgs[index++] = (byte) size;
                ptgs[index++] = (byte) (size >>> 8);
                ptgs[index++] = (byte) 0x29;
                size = ptgs.length - 6;
                ptgs[index++] = (byte) size;
                ptgs[index++] = (byte) (size >>> 8);
            }
            // 获得名称索引
            int tempTablePos = formatState.formatter.refTable.getRefIndex(nameIndex(formula), ((SheetView) context.getSheet()).getSheetIndex());
            // The loop walks the flattened list, taking three values for 0x3A/0x3C tokens and five
            // for 0x3B/0x3D. Each field is stored low byte first, keeping only 16 bits. size2
            // counts areas, so 0x10 follows each area after the first.
            for (int thisIndex = 0, size2 = 0; thisIndex < indexs.size(); size2++) {
                size = indexs.get(thisIndex);
                ptgs[index++] = (byte) size;
                ptgs[index++] = (byte) (tempTablePos);
                ptgs[index++] = (byte) (tempTablePos >>> 8);
                thisIndex++;
                ptgs[index++] = (byte) (indexs.get(thisIndex));
                ptgs[index++] = (byte) (indexs.get(thisIndex) >>> 8);
                thisIndex++;
                ptgs[index++] = (byte) (indexs.get(thisIndex));
                ptgs[index++] = (byte) (indexs.get(thisIndex) >>> 8);
                thisIndex++;
                if (size == 0x3B || size == 0x3D) {
                    ptgs[index++] = (byte) (indexs.get(thisIndex));
                    ptgs[index++] = (byte) (indexs.get(thisIndex) >>> 8);
                    thisIndex++;
                    ptgs[index++] = (byte) (indexs.get(thisIndex));
                    ptgs[index++] = (byte) (indexs.get(thisIndex) >>> 8);
                    thisIndex++;
                }
                if (size2 > 0) {
                    ptgs[index++] = 0x10;
                }
            }

            if (len > 1) {
                ptgs[index++] = 0x15;
            }
            // record -1 skips the count patch. Field 12 with countTemp 10 writes 12, and 40000
            // cells write 32000, while maxCount follows the uncapped countTemp.
            if (record != -1) {
                int capacity = 0;
                if (FileUtil2.extractBits(16, 3, (long)flag) != 0 && sharedRefs.indexOf(column) == -1) {
                    sharedRefs.append(column);
                }
                if (field > countTemp) {
                    capacity = field;
                } else {
                    capacity = countTemp;
                }
                if (capacity > 32000)
                    capacity = 32000;
                out.writeIntAt(record, capacity);
                capacity = maxCount;
                maxCount = capacity > countTemp ? capacity : countTemp;
            }

            return ptgs;

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        byte[] ptgs = { 0, 0 };
        return ptgs;
    }

    /**
     * Writes four 4177 records with ids 0-3; the byte after the id is 2 for a formula, 1 for
     * literal text or values, and 0 otherwise. It then patches the series record counts relative
     * to seriesLocation. Types other than 655360, a set cache and subType 3 each take a shortcut.
     * Otherwise id 0 carries the name, id 1 the 32760 values, id 2 the categories and id 3 the
     * 32761 values, and the column is entered in refList.
     */
    private void writeAxisData(int seriesLocation) throws IOException {
        byte[] formula0 = null, formula1 = null, formula2 = null, formula3 = null;

        // Other types write four fixed 8-byte records of kind 1, adding the name text after id 0
        // only when isBitSet of -172 at 3 is false. Nothing is patched, so beginRecord's starting
        // counts remain.
        if (chartType != 655360) {
            out.writeShort(4177);
            out.writeShort(8);
            out.writeByte(0);
            out.writeByte(1);
            out.setMark(6);
            if (!FileUtil2.isBitSet(AttrHelper.getIntAttrDThird(context, sheetIndex, chartType, column, -172), 3)) {
                String title = AttrHelper.getTextAttrE(context, sheetIndex, chartType, column, 128);
                writeText(title);
            }

            out.writeShort(4177);
            out.writeShort(8);
            out.writeByte(1);
            out.writeByte(1);
            out.setMark(6);
            out.writeShort(4177);
            out.writeShort(8);
            out.writeByte(2);
            out.writeByte(1);
            out.setMark(6);
            out.writeShort(4177);
            out.writeShort(8);
            out.writeByte(3);
            out.writeByte(1);
            out.setMark(6);
            return;
        }

        // A cached row replaces the whole link build: no count patches, no sharedRefs or refList
        // entries and no maxCount change.
        if (cachedBytes != null) {
            out.writeBytes(cachedBytes[row * 4]);
            out.writeBytes(cachedBytes[row * 4 + 1]);
            out.writeBytes(cachedBytes[row * 4 + 2]);
            out.writeBytes(cachedBytes[row * 4 + 3]);
            return;
        }

        LinkAttr link = ChartEditUtil.getLabelAt(context, sheetIndex, column);
        // With seriesSizes[5] of 2 and row 3, ids 0 and 1 get 7, id 2 gets 0 and id 3 gets 8; with
        // any other seriesSizes[5], id 3 gets 0.
        if (subType == 3) {
            out.writeShort(4177);
            out.writeShort(8);
            out.writeByte(0);
            out.writeByte(1);
            out.writeByte(2);
            out.setMark(3);
            out.writeShort(row * seriesSizes[5] + 1);
            writeText(ArrayUtil.getSeriesName(context, link));

            out.writeShort(4177);
            out.writeShort(8);
            out.writeByte(1);
            out.writeByte(1);
            out.writeByte(2);
            out.setMark(3);
            out.writeShort(row * seriesSizes[5] + 1);
            out.writeShort(4177);
            out.writeShort(8);
            out.writeByte(2);
            out.writeByte(1);
            out.writeByte(2);
            out.setMark(3);
            out.writeShort(0);
            out.writeShort(4177);
            out.writeShort(8);
            out.writeByte(3);
            out.writeByte(1);
            out.writeByte(2);
            out.setMark(3);
            out.writeShort((seriesSizes[5] == 2) ? (row * 2 + 2) : 0);
            return;
        }

        int linkLoc = 0;
        int flag = ArrayUtil.getRangeFlags(link);
        ClipItemAttr clip = null;
        String title = null;
        boolean hasNumber = false;

        // Range flag 1 links the name. Since encodeFormula never returns null, linkLoc becomes 2,
        // and the name text is still written when the clip's flags pass isBitSet(…, 16).
        if ((flag & 1) == 1) {
            clip = ArrayUtil.getLinkedAttr(link, 16236, context, sheetIndex);
            formula0 = encodeFormula(clip, -1, 0);
            linkLoc = (formula0 != null) ? 2 : 0;

            if (FileUtil2.isBitSet(clip.getFlags(), 16)) {
                title = ArrayUtil.getSeriesName(context, link);
            }
        }

        // Without a name formula, the name goes out as text with kind 1.
        if (linkLoc != 2) {
            linkLoc = 1;
            title = ArrayUtil.getSeriesName(context, link);
        }

        out.writeShort(4177);
        // A formula record's length is the token bytes plus 6; without a formula it is 8.
        if (formula0 != null) {
            out.writeShort(formula0.length + 6);
            out.writeByte(0);
            out.writeByte(linkLoc);
            out.setMark(4);
            out.writeBytes(formula0);
            formula0 = null;
        } else {
            out.writeShort(8);
            out.writeByte(0);
            out.writeByte(linkLoc);
            out.setMark(6);
        }
        writeText(title);
        int linkLoc2 = 0;
        // Flag 4 links the values, and encodeFormula patches seriesLocation + 2 with
        // max(values.length, cell count), capped. Without the link, literal values write their
        // exact length there, mark the column in sharedRefs and raise maxCount. With neither, the
        // count keeps beginRecord's start value.
        double[] values = ArrayUtil.getValues(context, link, 32760);
        // 主要分析number数据
        if ((flag & 4) == 4) {
            clip = ArrayUtil.getLinkedAttr(link, 16238, context, sheetIndex);
            formula1 = encodeFormula(clip, seriesLocation + 2, values == null ? 0 : values.length);
            linkLoc2 = (formula1 != null) ? 2 : 0;
        }
        if (linkLoc2 != 2) {
            if (values != null) {
                linkLoc2 = 1;
                if (sharedRefs.indexOf(column) == -1) {
                    sharedRefs.append(column);
                }
                int c = maxCount;
                maxCount = c <= values.length ? values.length : c;
                out.writeIntAt(seriesLocation + 2, values.length);
            }
        }
        out.writeShort(4177);
        if (formula1 != null) {
            out.writeShort(formula1.length + 6);
            out.writeByte(1);
            out.writeByte(linkLoc2);
            out.setMark(4);
            out.writeBytes(formula1);
            formula1 = null;
        } else {
            out.writeShort(8);
            out.writeByte(1);
            out.writeByte(linkLoc2);
            out.setMark(6);
        }

        int linkLoc3 = 0;
        boolean isEmptyBubleText = true;
        String[] string = ArrayUtil.getCategories(context, link);
        // Flag 2 links the categories, and encodeFormula patches seriesLocation. The link stays
        // kind 2 unless the clip passes isBitSet(…, 16) and literal categories exist; then the
        // record still carries the tokens but with kind 1.
        if ((flag & 2) == 2) {
            clip = ArrayUtil.getLinkedAttr(link, 16237, context, sheetIndex);
            formula2 = encodeFormula(clip, seriesLocation, (string == null) ? 0
                    : string.length);
            hasNumber = FileUtil2.isBitSet(clip.getFlags(), 16);
            linkLoc3 = (formula2 != null && (!hasNumber || string == null)) ? 2
                    : 0;
            isEmptyBubleText = false;
        }
        if (linkLoc3 != 2) {
            if (string != null) {
                linkLoc3 = 1;
                if (sharedRefs.indexOf(column) == -1) {
                    sharedRefs.append(column);
                }
                // allNumbers is true only when every category parses with Double.parseDouble, and
                // an empty array counts as all numbers.
                boolean allNumbers = false;
                try {
                    for (int szi = string.length - 1; szi >= 0; szi--) {
                        Double.parseDouble(string[szi]);
                    }
                    allNumbers = true;
                } catch (Exception e) {
                }
                // isEmptyBubleText ends up equal to allNumbers whenever this line runs. After a
                // kind-2 category link it stays false, and with no categories at all it stays
                // true. This gives compareMode 3 with -3, or 1 with -1.
                isEmptyBubleText = hasNumber && allNumbers ? true : allNumbers && isEmptyBubleText;
                out.writeIntAt(seriesLocation, string.length);
            } else {
                // With no categories, the category count is copied from the value count. pos keeps
                // out.available(), setFlags(seriesLocation + 2) precedes readShort of that field,
                // writeIntAt stores the value at seriesLocation, and setFlags(pos) restores pos
                // before the next record.
                int pos = out.available();
                out.setFlags(seriesLocation + 2);
                out.writeIntAt(seriesLocation, out.readShort());
                out.setFlags(pos);
            }
        }
        out.writeShort(4177);
        if (formula2 != null) {
            out.writeShort(formula2.length + 6);
            out.writeByte(2);
            out.writeByte(linkLoc3);
            out.setMark(4);
            out.writeBytes(formula2);
            formula2 = null;
        } else {
            out.writeShort(8);
            out.writeByte(2);
            out.writeByte(linkLoc3);
            out.setMark(6);
        }

        // The pair (column, -3 or -1) is appended in the same call as every sharedRefs addition
        // above and below, so getRefIndexes can find the entry.
        refList.append(column);

        int compareMode = 1;
        if (!isEmptyBubleText) {
            compareMode = 3;
            refList.append(-3);
        } else {
            refList.append(-1);
        }

        // compareMode replaces beginRecord's first short at seriesLocation - 4.
        out.writeIntAt(seriesLocation - 4, compareMode);

        linkLoc = 0;
        // Flag 8 links the 32761 values into id 3, counted at seriesLocation + 6. Literal values
        // write their length there but, unlike id 1, leave maxCount unchanged.
        values = ArrayUtil.getValues(context, link, 32761);

        if ((flag & 8) == 8) {
            formula3 = encodeFormula(ArrayUtil.getLinkedAttr(link, 16239, context, sheetIndex),
                    seriesLocation + 6, values == null ? 0 : values.length);
            linkLoc = (formula3 != null) ? 2 : 0;
        }

        if (linkLoc != 2) {
            if (values != null) {
                linkLoc = 1;
                if (sharedRefs.indexOf(column) == -1) {
                    sharedRefs.append(column);
                }
                out.writeIntAt(seriesLocation + 6, values.length);
            }
        }
        out.writeShort(4177);
        if (formula3 != null) {
            out.writeShort(formula3.length + 6);
            out.writeByte(3);
            out.writeByte(linkLoc);
            out.setMark(4);
            out.writeBytes(formula3);
            formula3 = null;
        } else {
            out.writeShort(8);
            out.writeByte(3);
            out.writeByte(linkLoc);
            out.setMark(6);
        }
    }

    /**
     * Writes the part headed 4103 with length 12. position is the point or 65535, pos the style
     * value (type in the high 16 bits, angle in the low 16), and usePossition the format index.
     * The series branch of type 655360 derives bytes from style colours under hasExplicitWidth,
     * uses buildEffectData for explicit formats, builds 16-byte colour arrays or a fixed record,
     * or writes nothing. Point entries use buildEffectData or re-enter with position 65535.
     */
    private void writeDataLabel(int position, int pos, int usePossition) {
        int type = pos >> 16;
        byte[] data = null;
        short angle = FileUtil2.extractBits(0, 16, (long)pos);
        if (position == 65535 && this.chartType == 655360) {
            int labelFlag = AttrHelper.getIntAttrDSecond(context, 268435487, usePossition, -155);
            if (formatState.hasExplicitWidth && (labelFlag == -1 || labelFlag == 0)) {
                int cFlag = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);
                com.android.a.a.g basicColor = ChartUtils.getSeriesColor(column, cFlag, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                int lineStyle = PieLabelUtil.getLineStyle(formatState.firstLine);
                if (type != 2 && type != 4 && type != 7) {
                    com.android.a.a.g lineColor = PieLabelUtil.getLineColor(formatState.firstLine, basicColor, formatState.isVertical);
                    int lineWidth = PieLabelUtil.getLineWidth(formatState.firstLine);
                    out.writeBytes(formatState.buildColorData(lineStyle, lineColor, lineWidth));
                } else {
                    com.android.a.a.g borderColor = PieLabelUtil.getBorderColor(formatState.firstLine, basicColor);
                    int borderWidth = PieLabelUtil.getBorderWidth(formatState.firstLine);
                    // For type 4 with angle 0, buildColorData receives a null colour.
                    com.android.a.a.g lineColor = type == 4 && angle == 0 ? null : borderColor;
                    out.writeBytes(formatState.buildColorData(lineStyle, lineColor, borderWidth));
                }
            } else {
                // Without a format (usePossition -1), the fixed record at the end is written for
                // style 262144 under spaceBefore 0. Under spaceBefore 1 it is written for the
                // listed types and styles and for types 10, 11 and 12. Types 2, 7 and 4 with other
                // angles get the colour array instead, and any other type writes nothing.
                if ((pos != 262144 || usePossition != -1 || formatState.spaceBefore != 0)
                        && (formatState.spaceBefore != 1 || usePossition != -1 || type != 1 && type != 0 && type != 3
                        && type != 6 && type != 5 && type != 8 && pos != 458754 && pos != 262144)) {
                    if (formatState.spaceBefore != 1 || usePossition != -1) {
                        int valueRef = AttrHelper.getAttrValue(context, 268435487, usePossition, -151, false);
                        int labelFlag2 = AttrHelper.getIntAttrDSecond(context, 268435487, usePossition, -155);
                        // With a format, buildEffectData is used unless spaceBefore is 1, -151 is
                        // unset, -155 is not 1 and the type is 2, 4 or 7 with angle other than 1.
                        // Those cases write the colour array, except type 7 with angle 2, which
                        // writes nothing.
                        if (type != 2 && (type != 7 || angle == 1) && type != 4 || formatState.spaceBefore != 1
                                || valueRef != Integer.MAX_VALUE || labelFlag2 == 1) {
                            data = formatState.buildEffectData(usePossition, 0, ((type == 2 || type == 4) ? column : -1), 0);
                            out.writeBytes(data);
                            return;
                        }
                        int cFlag = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);
                        if (type != 2 && (type != 7 || angle == 2) && type != 4) {
                            return;
                        }
                        com.android.a.a.g basicColor = ChartUtils.getSeriesColor(column, cFlag, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                        int tempColor = formatState.formatter.getColorIndex(basicColor.getRgb());
                        // The bytes 7, 16, 12, 0 read little-endian give id 4103 and length 12.
                        // RGB goes at 4-6 and the palette index at 14.
                        data = new byte[16];
                        data[0] = 7;
                        data[1] = 16;
                        data[2] = 12;
                        data[4] = (byte) basicColor.getRed();
                        data[5] = (byte) basicColor.getGreen();
                        data[6] = (byte) basicColor.getBlue();
                        data[14] = (byte) tempColor;
                        out.writeBytes(data);
                        return;
                    }
                    int cFlag = ChartEditUtil.getLastSeriesIndex(context, sheetIndex);
                    if (type == 2 || (type == 7 && angle != 2) || (type == 4 && angle != 0)) {
                        com.android.a.a.g basicColor = ChartUtils.getSeriesColor(column, cFlag, formatState.spaceAfter, formatState.spaceBefore, formatState.spaceLeft);
                        int tempColor = formatState.formatter.getColorIndex(basicColor.getRgb());
                        data = new byte[16];
                        data[0] = 7;
                        data[1] = 16;
                        data[2] = 12;
                        data[4] = (byte) basicColor.getRed();
                        data[5] = (byte) basicColor.getGreen();
                        data[6] = (byte) basicColor.getBlue();
                        data[14] = (byte) tempColor;
                        out.writeBytes(data);
                        return;
                    }
                    if (type != 4 && type != 3 && type != 6 && type != 10 && type != 11 && type != 12) {
                        return;
                    }
                }

                // 790535 is 0x000C1007, the same four header bytes as those arrays, so this record
                // has their size with fixed fields.
                out.skip(790535);
                out.setMark(4);
                out.writeShort(5);
                out.writeShort(65535);
                out.writeShort(8);
                out.writeShort(77);
            }
        }
        else if (formatState.spaceBefore == 1 && usePossition == -1) {
            writeDataLabel(65535, pos, usePossition);
        }
        else {
            // Explicit point formats use buildEffectData, passing column as the third argument for
            // types 2 and 4 and -1 otherwise. Under hasExplicitWidth with -155 unset or 0, types 3
            // and 6 reuse the series branch instead.
            int valueRef = AttrHelper.getAttrValue(context, 268435487, usePossition, -151, false);
            int labelFlag = AttrHelper.getIntAttrDSecond(context, 268435487, usePossition, -155);

            if (type != 2 && (type != 7 || angle == 1) && type != 4 || formatState.spaceBefore != 1
                    || valueRef != Integer.MAX_VALUE || labelFlag == 1) {
                if (formatState.hasExplicitWidth && (labelFlag == -1 || labelFlag == 0) && (type == 3 || type == 6)) {
                    writeDataLabel(65535, pos, usePossition);
                } else {
                    data = formatState.buildEffectData(usePossition, 0, ((type == 2 || type == 4) ? column : -1), 0);
                    out.writeBytes(data);
                }
            } else {
                writeDataLabel(65535, pos, usePossition);
            }
        }
    }

    /**
     * Returns false under spaceBefore 1 or hasExplicitWidth. An unset valueTab gives true, and
     * type 9 with a set one gives false. Otherwise -210 of 0 fits types 0, 1, 3, 5, 6, 8 and style
     * 458754, and 1 fits types 2, 4 and styles 458752, 458753.
     */
    private boolean needsLabel(int styleVal, int valueTab) {
        if (formatState.spaceBefore == 1 || formatState.hasExplicitWidth) {
            return false;
        }
        int type = styleVal >> 16;
        boolean isEmptyValue = (valueTab == -1) || (valueTab == Integer.MAX_VALUE);
        if (isEmptyValue || type == 9) {
            return isEmptyValue;
        }

        boolean result = false;
        int tempData = AttrHelper.getIntAttrDSecond(context, 268435479, valueTab, -210);
        if (tempData == 0) {
            result = type == 0 || type == 1 || type == 3 || type == 5 || type == 6 || styleVal == 458754 || type == 8;
        }
        else if (tempData == 1) {
            result = type == 2 || type == 4 || styleVal == 458753 || styleVal == 458752;
        }
        return result;
    }

    /**
     * Writes one short under the header 135180 (0x2100C, id 0x100C length 2), or nothing;
     * typeIndex -1 counts as 0. Outside majors 3 and 6, or with (typeValue & 8) clear, the value
     * is 1 when (typeValue & 4) is set and 16 otherwise. In that case nothing is written when the
     * low three bits equal 1 or the low five bits are 0: 0 writes nothing, 4 writes 1, 16 writes
     * 16. Majors 3 and 6 with the 8 bit write 22 when the low three bits are all set (15) and 2
     * otherwise. Major 9 minors 2-3 write 0.
     */
    private void writeMarkerStyle(int typeIndex, int major, int minor) {
        int stateCode;
        int typeValue = typeIndex;

        if (typeValue == -1) {
            typeValue = 0;
        }

        if ((major != 3 && major != 6) || (typeValue & 8) != 8) {
            stateCode = ((typeValue & 4) == 4) ? 1 : 16;
            if ((typeValue & 7) == 1 || (typeValue & 0x1f) == 0) {
                return;
            }
        }
        else {
            stateCode = ((typeValue & 7) == 7) ? 22 : 2;
        }

        stateCode = (major != 9 || (minor != 2 && minor != 3)) ? stateCode : 0;
        out.skip(135180);
        out.writeShort(stateCode);
    }

    /**
     * Returns false under spaceBefore 1, and for types 2 and 4 when normalizeTable lists another
     * entry of the same type with a different style. An unset seriesLocation gives true, and type
     * 9 with a set one gives false.
     */
    private boolean isSpecialSeries(int chartTypeAttr, int seriesLocation) {
        boolean result = false;

        if (formatState.spaceBefore == 1) {
            return false;
        }
        int type = chartTypeAttr >> 16;
        int minor = FileUtil2.extractBits(0, 16, (long)chartTypeAttr);

        if (type == 2 || type == 4) {
            IntArrayList indexs = new IntArrayList();
            int tmpData = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, column, -180) == 1 ? 0 : 1;
            orientation = tmpData;
            formatState.normalizeTable(indexs, tmpData);
            int seriesSize = indexs.size();

            if (seriesSize > 0) {
                seriesSize = indexs.size();
                for (int index = 0; index < seriesSize; index += 2) {
                    if (indexs.get(index + 1) >> 16 == type) {
                        if ((type == 2 || type == 4) && indexs.get(index + 1) != chartTypeAttr) {
                            return false;
                        }
                    }
                }
            }
        }

        boolean isEmptyValue = (seriesLocation == -1) || (seriesLocation == Integer.MAX_VALUE);
        if (isEmptyValue || type == 9) {
            result = isEmptyValue;
        }
        else {
            // -163 of 0 fits major 2 minors above 2, major 4 minors other than 2 and 4, and style
            // 458753. A value of 1 fits majors other than 2, 4, 7 and 9, major 2 minors below 3,
            // styles 262146 and 262148, and major 7 minors other than 1.
            int tempData = AttrHelper.getIntAttrDSecond(context, 268435490, seriesLocation, -163);
            if (tempData == 0) {
                result = (type == 2 && minor > 2)
                        || (type == 4 && (minor != 2 && minor != 4))
                        || chartTypeAttr == 458753;

            }
            else if (tempData == 1) {
                result = (type != 2 && type != 4 && type != 7 && type != 9)
                        || (type == 2 && minor < 3)
                        || chartTypeAttr == 262146 || chartTypeAttr == 262148
                        || (type == 7 && minor != 1);
            }
        }

        return result;
    }

    /**
     * Writes 4165 with attribute 16242 of the series; negative values become 0.
     */
    private void writeVaryColors() {
        out.writeShort(4165);
        out.writeShort(2);
        int tempData = AttrHelper.getIntAttrG(context, sheetIndex, 655360, column, 16242);
        int value = tempData;
        if (tempData < 0) {
            value = 0;
        }

        out.writeShort(value);
    }

    /**
     * For the series entry of type 655360 with attribute 30 unset and a style from the list below,
     * writes one of two fixed 4105 records. Otherwise it delegates to writeSeriesPoint with the
     * layer 655360 and the column, or with 327680 and the packed point key.
     */
    private void writeLabelOptions(int position, int pos) {
        int type = pos >> 16;
        short angle = FileUtil2.extractBits(0, 16, (long)pos);
        int layer;
        int index;
        if (position == 65535 && this.chartType == 655360) {
            int intervalInt = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, column, 30);
            if (((type == 2 && angle < 3) || pos == 262146 || pos == 262148 || (type == 7 && angle != 1) || (type != 2 && type != 4 && type != 7))
                    && (intervalInt == -1 || intervalInt == Integer.MAX_VALUE)) {
                out.writeShort(4105);
                out.writeShort(20);
                out.setMark(8);
                // Styles 262146 and 262148, major 2 with minor below 3, and major 7 with minor 0
                // get the form ending in 100; the rest get the form ending in 60. These are sizes
                // 5 and 3 under the size * 20 rule.
                if (pos != 262146 && pos != 262148 && (type != 2 || angle >= 3) && (type != 7 || angle != 0)) {
                    out.writeShort(2);
                    out.writeShort(1);
                    out.writeShort(77);
                    out.writeShort(77);
                    out.skip(60);
                }
                else {
                    out.setMark(4);
                    out.writeShort(77);
                    out.writeShort(77);
                    out.skip(100);
                }
                return;
            }
            layer = this.chartType;
            index = column;
        } else {
            // The point key is (column << 16) + position, so column 1, point 3 gives 65539.
            index = (column << 16) + position;
            layer = 327680;
        }

        writeSeriesPoint(layer, index, type, angle);
    }

    /**
     * Writes 4170 with id + 1, then 4171 with a 28-byte body built from attributes of the 851968
     * entry at column.
     */
    private void writeSeriesFormat() {
        out.writeShort(4170);
        out.writeShort(2);

        // Example: column 0x00020001 gives 2. Under chart style 589826 that becomes 3 (mod 4);
        // under 589827 it becomes (2 + 1) mod 5 = 3.
        int controlChart = column >> 16;
        int all_chart_type = AttrHelper.getIntAttrFlag(context, sheetIndex, 196608, 16209, false);
        if (all_chart_type == 589826) {
            controlChart++;
            controlChart %= 4;
        } else if (all_chart_type == 589827) {
            controlChart++;
            controlChart %= 5;
        }
        int[] charts = ChartEditUtil.getSeriesIndexes(context, sheetIndex, false); // choice: the series list whose 16244 order is read below, as the first-commit twin ChartWriter:893/904 takes getSeriesIndexes(context, chartId, false) before getIntAttrG(..., 655360, ..., 16244)
        // Searching from the end keeps the highest matching position, so charts {0, 3, 5} turn 3
        // into 1. Without a match, the raw number is used for the 16244 look-up. If 16244 is
        // unset, that position itself is used, so 1 is written as 2.
        for (int i = ((charts == null) ? -1 : (charts.length - 1)); i >= 0; i--) {
            if (controlChart == charts[i]) {
                controlChart = i;
                break;
            }
        }
        int id = AttrHelper.getIntAttrG(context, sheetIndex, 655360, controlChart, 16244);
        if (id < 0) {
            id = controlChart;
        }
        out.writeShort(id + 1);

        out.writeShort(4171);
        out.writeShort(28);

        int flagLine = AttrHelper.getIntAttrDThird(context, sheetIndex, 851968, column, -170);
        int valueTab = 3;
        int curPercentInt;

        // -170 maps to the first two bytes: 1 gives (2, 1), 2 gives (0, -167), 3 gives (3, 1), 4
        // gives (1, 1), 5 gives (4, -168), and anything else gives (0, 1).
        if (flagLine == 1) {
            curPercentInt = 1;
            valueTab = 2;
        } else if (flagLine == 2) {
            curPercentInt = AttrHelper.getIntAttrDThird(context, sheetIndex, 851968, column, -167);
            valueTab = 0;
        } else if (flagLine == 3) {
            curPercentInt = 1;
        } else if (flagLine == 4) {
            curPercentInt = 1;
            valueTab = 1;
        } else if (flagLine == 5) {
            curPercentInt = AttrHelper.getIntAttrDThird(context, sheetIndex, 851968, column, -168);
            valueTab = 4;
        } else {
            curPercentInt = 1;
            valueTab = 0;
        }

        out.writeByte(valueTab);
        out.writeByte(curPercentInt);

        int propi = AttrHelper.getIntAttrDThird(context, sheetIndex, 851968, column, -172);
        long value = -1L;

        // When isBitSet(propi, 2) holds, double 142 is written as raw bits, with infinity and NaN
        // becoming 0.0; otherwise out.skip(-1) and two shorts are written in its place.
        if (FileUtil2.isBitSet(propi, 2)) {
            double t = AttrHelper.getDoubleAttr(context, sheetIndex, 851968, column, 142);
            if (Double.isInfinite(t) || Double.isNaN(t)) {
                t = 0.0;
            }
            value = Double.doubleToLongBits(t);
            out.writeLong(value);
        } else {
            out.skip((int) value);
            out.writeShort(256);
            out.writeShort(65535);
        }

        // Bits 0x10 and 0x20 of -172 each give a byte of 1, except when valueTab is 4.
        if (((propi & 0x10) == 0x10) && valueTab != 4) {
            out.writeByte(1);
        } else {
            out.writeByte(0);
        }

        if (((propi & 0x20) == 0x20) && valueTab != 4) {
            out.writeByte(1);
        } else {
            out.writeByte(0);
        }

        // 141 and 143 are written without the NaN and infinity check applied to 142.
        double t = AttrHelper.getDoubleAttr(context, sheetIndex, 851968, column, 141);
        value = Double.doubleToLongBits(t);
        out.writeLong(value);

        t = AttrHelper.getDoubleAttr(context, sheetIndex, 851968, column, 143);
        value = Double.doubleToLongBits(t);
        out.writeLong(value);
    }

    /**
     * 写入系列及数据点的标签记录
     */
    private void writeSeriesValues() throws IOException {
        int[] indices = ChartEditUtil.getLabelIndexes(context, sheetIndex); // choice: the 720896 legend-entry list, whose owners record 4163 (legend exception) writes, as ChartXmlWriter.writeLegendEntries
        boolean isValid = false;
        int index = -1;
        // For other types isValid stays false and index stays -1.
        if (chartType == 655360) {
            isValid = AttrHelper.getIntAttrDThird(context, sheetIndex, 655360, column, -181) == 0;
            index = column;
        }
        else if (chartType == 851968) {
            isValid = (AttrHelper.getIntAttrDThird(context, sheetIndex, 851968, column, -172) & 1) != 1;
            index = (column + 65536);
        }

        int len = indices == null ? 0 : indices.length;
        IntArrayList list = new IntArrayList(len);
        DataLabelWriter dataLabelWriter = null;
        if (len != 0 || isValid) {
            int pos = -1;
            // list receives the indices in reverse order, and pos ends at the lowest position
            // holding index.
            for (int i = len - 1; i >= 0; i--) {
                list.append(indices[i]);
                if (index == indices[i]) {
                    pos = i;
                }
            }

            // The series-level record starts with 65535 and uses mode 1 when isValid, or 2 when
            // the series is only in the label list.
            if (isValid || pos != -1) {
                out.writeShort(4163);
                out.writeShort(4);
                out.writeShort(65535);
                int paradigm = (isValid ? 1 : 2);
                out.writeShort(paradigm);

                formatState.writeFlag(out, true);

                int flag = 0;

                // -183 is normalized to 0 or 1 (any non-zero value gives 1) and passed to
                // drawLabel with 6.
                flag = AttrHelper.getIntAttrDThird(context, sheetIndex, 524288, index, -183);
                if (flag == 0) {
                    flag = 0;
                }
                else {
                    flag = 1;
                }
                dataLabelWriter = new DataLabelWriter(out, context, sheetIndex, owner);
                dataLabelWriter.drawLabel(6, index, flag);
                formatState.writeFlag(out, false);
            }
        }

        // 写入点级别的标签值信息
        int iType = AttrHelper.getIntAttrG(context, sheetIndex, chartType, column, 16243);
        // Falls back to chart-wide 16209; only the high 16 bits are compared afterwards.
        if (iType == -1) {
            iType = AttrHelper.getIntAttrNoDefault(context, sheetIndex, 196608, 16209);
        }

        iType >>= 16;
        if (iType == 3 || iType == 6) {
            int[] labelIndices = ChartEditUtil.getBarIndexesOfSeries(context, sheetIndex, column);
            int total = labelIndices == null ? 0 : labelIndices.length;

            for (int i = 0; i < total; i++) {
                // The record stores the point's low 16 bits, and a point is skipped unless its
                // -459 is 0.
                int postion = labelIndices[i] & 0xffff;
                isValid = AttrHelper.getIntAttrIndexed(context, sheetIndex, 327680, labelIndices[i], -459, true) == 0;

                if (!isValid) {
                    continue;
                }

                out.writeShort(4163);
                out.writeShort(4);
                out.writeShort(postion);
                out.writeShort(1);
                // Only points also in the label list get a nested label. Removing them keeps the
                // next loop from writing a second record for the same entry.
                if (list.indexOf(labelIndices[i]) != -1) {
                    list.remove(labelIndices[i]);

                    formatState.writeFlag(out, true);

                    int flag = 1;
                    flag = AttrHelper.getIntAttrDThird(context, sheetIndex, 524288, index, -183);
                    if (flag == 0) {
                        flag = 0;
                    }
                    else {
                        flag = 1;
                    }

                    if (dataLabelWriter == null) {
                        dataLabelWriter = new DataLabelWriter(out, context, sheetIndex, owner);
                    }
                    dataLabelWriter.drawLabel(6, labelIndices[i], flag);
                    formatState.writeFlag(out, false);
                }
            }

            // Remaining entries whose high 16 bits equal column get mode-2 records with their own
            // -183 flag.
            int seriesCount = list.size();
            for (int i = 0; i < seriesCount; i++) {
                int mark = list.get(i);
                if (mark >> 16 == column) {
                    out.writeShort(4163);
                    out.writeShort(4);
                    out.writeShort(mark);
                    out.writeShort(2);

                    formatState.writeFlag(out, true);
                    int flag = AttrHelper.getIntAttrDThird(context, sheetIndex, 524288, mark, -183);
                    if (flag == 0) {
                        flag = 0;
                    }
                    else {
                        flag = 1;
                    }

                    if (dataLabelWriter == null) {
                        dataLabelWriter = new DataLabelWriter(out, context, sheetIndex, owner);
                    }
                    dataLabelWriter.drawLabel(6, mark, flag);
                    formatState.writeFlag(out, false);
                }
            }
        }
    }

    /**
     * With flag 4, sums rows2 + cols2 - rows1 - cols1 + 1 per area, so a one-column range of rows
     * 1-10 gives 10. Without it, counts the 32760 values.
     */
    private int countPoints() {
        LinkAttr link = ChartEditUtil.getLabelAt(context, sheetIndex, column);
        int flag = ArrayUtil.getRangeFlags(link);
        int count = 0;
        if ((flag & 4) == 4) {
            ClipItemAttr formula = ArrayUtil.getLinkedAttr(link, 16238, context, sheetIndex);
            int[] rows1 = formula.getPositions();
            int len = rows1.length;
            int[] cols1 = formula.getSizes();
            int[] rows2 = formula.getMargins();
            int[] cols2 = formula.getOffsets();
            for (int index = 0; index < len; index++) {
                count = count + rows2[index] + cols2[index] - rows1[index] - cols1[index] + 1;
            }
        } else {
            count = ArrayUtil.getValues(context, link, 32760).length;
        }
        return count;
    }

    /**
     * Returns the field itself, so callers see later additions.
     */
    protected IntArrayList getSharedRefs() {
        return sharedRefs;
    }

    /**
     * Only these three fields change; subType, seriesSizes, the cache and the accumulated lists
     * carry over to the next writeSeries.
     */
    protected void setPosition(int column, int row, int type) {
        this.column = column;
        this.row = row;
        this.chartType = type;
    }

    protected void writeSeries(IntArrayList indexList) throws IOException {
        // 16243 of -1 falls back to chart-wide 16209. The high 16 bits are the major used
        // throughout, and the low 16 bits are the minor.
        int styleVal = AttrHelper.getIntAttrG(context, sheetIndex, chartType, column, 16243);
        if (styleVal == -1) {
            styleVal = AttrHelper.getIntAttrNoDefault(context, sheetIndex, 196608, 16209);
        }
        // 开始序列化
        int seriesLocation = beginRecord(styleVal);

        // Opens the block closed by the final writeFlag(false); nested writers open and close
        // their own blocks inside it.
        formatState.writeFlag(out, true);

        // Needs seriesLocation from beginRecord, since it patches the counts written there.
        writeAxisData(seriesLocation);

        writeSeriesEntries(65535, indexList, styleVal);

        // Point entries are written only for type 655360.
        if (chartType == 655360) {
            int flag = AttrHelper.getIntAttrDThird(context, sheetIndex, chartType, column, -182);
            boolean isSeriesValue = flag == 1;

            int[] indices4 = ChartEditUtil.getBarIndexesOfSeries(context, sheetIndex, column);
            int aCount = indices4 == null ? 0 : indices4.length;

            int major = styleVal >> 16;
            // Default point entries: major 3 only for the first such series, major 6 for every
            // series. Major 3 minors 2 and 5 add one point to countPoints.
            if ((major == 3 && !started) || major == 6) {
                started = (major == 3) || started;
                int count = countPoints();
                int sub = FileUtil2.extractBits(0, 16, (long)styleVal);
                if (major == 3 && (sub == 2 || sub == 5)) {
                    count++;
                }

                for (int i = 0; i < count; i++) {
                    // When formatted points exist, a listed point gets a default entry only when
                    // all its point attributes are at the defaults tested here; unlisted points
                    // always get one.
                    if (aCount > 0) {
                        // 已单独设置格式的数据点由后面的循环写入
                        boolean exist;
                        if (FileUtil2.indexOfInt(indices4, i) != -1) {
                            int indexRef2 = AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, i, 30);
                            int indexRef3 = AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, i, 68);
                            int indexRef4 = AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, i, 74);
                            int useAutoRot = AttrHelper.getIntAttrG(context, sheetIndex, 327680, i, 16426);
                            boolean useLabelFromSeries = (AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, i, -178) == 1);

                            exist = indexRef3 == -1 && indexRef2 == -1 && indexRef4 == -1
                                    && (useAutoRot == 25 || useAutoRot == -1) && useLabelFromSeries == isSeriesValue;
                        }
                        else {
                            exist = true;
                        }

                        if (!exist) {
                            continue;
                        }
                    }

                    // Only the low 8 bits are passed, so point 300 is written as 44.
                    int indexRef = i & 0xff;
                    writeSeriesEntries(indexRef, null, styleVal);

                }

            }

            // Formatted points whose attributes differ from those defaults get an entry here,
            // again using the low 8 bits.
            for (int i = 0; i < aCount; i++) {
                int indexRef2 = AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, indices4[i], 30);
                int indexRef3 = AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, indices4[i], 68);
                int indexRef4 = AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, indices4[i], 74);

                boolean useLabelFromSeries = (AttrHelper.getIntAttrDThird(context, sheetIndex, 327680, indices4[i], -178) == 1);
                int useAutoRot = AttrHelper.getIntAttrG(context, sheetIndex, 327680, indices4[i], 16426);

                if (indexRef3 != -1 || indexRef4 != -1 || indexRef2 != -1 || useLabelFromSeries != isSeriesValue
                        || (useAutoRot != 25 && useAutoRot != -1)) {
                    writeSeriesEntries(indices4[i] & 0xff, null, styleVal);
                }
            }
        }

        // 4165 for 655360, 4170 and 4171 for 851968, nothing for other types.
        if (chartType == 655360) {
            writeVaryColors();
        } else if (chartType == 851968) {
            writeSeriesFormat();
        }

        writeSeriesValues();

        formatState.writeFlag(out, false);
    }

    /**
     * Keeps the reference. It is read on every later writeSeries of type 655360 until replaced,
     * and null restores the normal link build.
     */
    protected void setCache(byte[][] bytes) {
        cachedBytes = bytes;
    }

    protected int getMaxCount() {
        return maxCount;
    }

    /**
     * For each column in sharedRefs, in order, returns the refList entry after that column's first
     * occurrence, which is -1 or -3.
     */
    protected int[] getRefIndexes() {
        if (refList != null && sharedRefs != null) {
            int[] result = new int[sharedRefs.size()];
            int len = sharedRefs.size() ;
            int thisIndex = 0;
            for (int index = 0; index < len; index++, thisIndex++) {
                int value = refList.get(refList.indexOf(sharedRefs.get(index)) + 1);
                result[thisIndex] = value;
            }
            return result;
        }
        return null;
    }
}
