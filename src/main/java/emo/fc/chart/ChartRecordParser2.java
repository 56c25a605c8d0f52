/*
 * Reads one chart record group from a DataStream: a header, then typed records until the closing
 * type 4148, and turns them into chart series references and attributes on the document.
 * parseRecords drives everything. Each record handler fills per-series fields such as rawData,
 * argTypes, title, seriesId, styleBits and the copied style arrays. createChart or
 * createSimpleChart then turns the stored reference tokens into ClipItemAttr ranges and a LinkAttr
 * kept in seriesMap, and applyChartProps writes the remaining attributes through AttrHelper and
 * chartWriter. keyList, sizeList, statusList and extraList keep growing across calls, and callers
 * read them back through the getters before release drops them.
 */
package emo.fc.chart;

import emo.i.build.DataStream;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.commonkit.AttrHelper;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.para.FileUtil2;
import emo.style.IntArrayList;
import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;

import java.util.Vector;

public class ChartRecordParser2 {

    private DataStream reader;

    private DoorsRecord doc;

    private String title;

    /**
     * Series id to the LinkAttr built for it; created lazily with capacity 15 by whichever chart
     * builder stores the first series.
     */
    private IntHashtable2 seriesMap;

    /**
     * Flat triples of (rowSpan, seriesId, seriesIndex), one per series-level group; readPointStyle
     * scans the first column to resolve refKey.
     */
    private IntArrayList keyList;

    /**
     * Per kind-0 group: the four header values from readHeader followed by mask and seriesId from
     * createChart; for other kinds the header values are removed again.
     */
    private IntArrayList sizeList;

    /**
     * Per kind-0 group: seriesId followed by one code each for line, bar and marker attributes: -2
     * when the first checked element is nonzero, -1 otherwise, -3 when absent and no series-level
     * record was seen.
     */
    private IntArrayList statusList;

    /**
     * Four reference slots indexed by the data record's slot number: token bytes for parseField,
     * or a two-byte pair when chartType is 2.
     */
    private byte[][] rawData;

    /**
     * Slot type per reference; only type 2 leads to a range being built in createChart, and type 1
     * sets the matching low bit of flags.
     */
    private int[] argTypes;

    /**
     * flags holds bits 0 to 3 for slots of type 1, bit 4 (16) for a reference with a range flag,
     * and bit 5 (32) once token 57 is seen. reset does not clear it.
     */
    private int flags, displayMode;

    /**
     * flagSeen is cleared at the start of each buildSeriesRef and set by parseField on tokens 60
     * and 61.
     */
    private boolean hasLabels, flagSeen;

    /**
     * Groups of four ints for labels whose index is -1: seriesId, the artificial bit, visibility
     * (2 or 0) and style id, padded with -1 by parseRecords.
     */
    private IntArrayList extraList;

    private int chartHandle;

    /**
     * Provides the chart writer, the shared dataList of (rowSpan, targetId) pairs and the
     * styleHandler used for label records.
     */
    private SheetLoader context;

    /**
     * chartType value for which references come as fixed byte pairs and createSimpleChart replaces
     * createChart.
     */
    private static final int ADD_CHART = 2;

    /**
     * kind is 0 by default, 1 after record 4171 and 2 after record 4187; startRow and chartType
     * are the high and low halves of the constructor's chartIndex.
     */
    private int kind, startRow, chartType, rowSpan, refKey, seriesId,
            seriesIndex, maxIndex;

    private TextStyleConverter chartWriter;

    /**
     * Private copies of the style arrays read by readChartData for the series-level record,
     * applied by applyChartProps.
     */
    private int[] lineAttrs, barAttrs, markerAttrs;

    /**
     * Running number written as attribute -171 for each resolved kind-1 item; never reset, so it
     * keeps counting across groups.
     */
    private int counter;

    private Workbook workbook;

    /**
     * Stays -1 unless a kind-0 group finishes, which copies defaultId into it.
     */
    private int outputIndex;

    /**
     * Returns per-group fields to their starting values while flags, counter, maxIndex, defaultId
     * and the accumulating lists survive, so one instance can collect several groups.
     */
    protected void reset() {
        title = null;
        rawData = null;
        argTypes = null;
        kind = 0;
        refKey = -1;
        seriesIndex = 0;
        rowSpan = 0;
        seriesId = -1;
        targetId = 0;
        styleBits = 11;
        hasLabels = false;
        lineAttrs = null;
        barAttrs = null;
        markerAttrs = null;
    }

    /**
     * chartIndex packs two values: for example 0x00010002 yields startRow 1 and chartType 2, which
     * selects createSimpleChart.
     */
    public ChartRecordParser2(DataStream reader, DoorsRecord doc, int chartHandle, int chartIndex, SheetLoader context) {
        this.reader = reader;
        this.doc = doc;
        this.chartHandle = chartHandle;
        this.context = context;
        startRow = chartIndex >> 16;
        chartType = 0xFFFF & chartIndex;
        seriesId = -1;
        chartWriter = context.getContext();
        workbook = doc.getModel().getWorkBook();
        outputIndex = -1;
        defaultId = -1;
    }

    /**
     * Decodes one reference token at pos in rawData[type] and returns the offset of the next
     * token, or -2 to stop the caller's loop. The five target lists gather the decoded 16-bit
     * little-endian values; reading past the buffer end throws, which buildSeriesRef catches.
     */
    private int parseField(IntArrayList[] target, int type, int pos) {
        int p = pos;
        byte[] buf = rawData[type];
        // Example token bytes 58, 3, 0, 5, 0, 2, 0 give value1 3, value2 5, value4 2, copy value3
        // = 5 and value5 = 2, and return pos + 7.
        if (buf[pos] >= 58 && buf[pos] <= 61) {
            int value1, value2, value3, value4, value5;
            if (buf[pos] == 60 || buf[pos] == 61) {
                flagSeen |= true;
            }
            // 58 and 60 carry three values, 59 and 61 carry five
            if (buf[pos] != 58 && buf[pos] != 60) {
                value1 = buf[pos + 1] & 255;
                value1 += (buf[(pos + 2)] & 255) << 8;
                value2 = buf[(pos + 3)] & 255;
                value2 += (buf[(pos + 4)] & 255) << 8;
                value3 = buf[(pos + 5)] & 255;
                value3 += (buf[(pos + 6)] & 255) << 8;
                value4 = buf[(pos + 7)] & 255;
                value4 += (buf[(pos + 8)] & 255) << 8;
                value5 = buf[(pos + 9)] & 255;
                value5 += (buf[(pos + 10)] & 255) << 8;
                p += 11;
            } else {
                value1 = buf[pos + 1] & 255;
                value1 += (buf[(pos + 2)] & 255) << 8;
                value2 = buf[(pos + 3)] & 255;
                value2 += (buf[(pos + 4)] & 255) << 8;
                value4 = buf[(pos + 5)] & 255;
                value4 += (buf[(pos + 6)] & 255) << 8;
                value3 = value2;
                value5 = value4;
                p += 7;
            }

            // Only the first token's value1 is kept in target[0], because the list is created and
            // filled only once; buildSeriesRef later uses that single id.
            if (target[0] == null) {
                target[0] = new IntArrayList();
                target[0].append(value1);
            }
            if (target[1] == null) {
                target[1] = new IntArrayList();
            }
            target[1].append(value2);
            if (target[2] == null) {
                target[2] = new IntArrayList();
            }
            target[2].append(value3);
            if (target[3] == null) {
                target[3] = new IntArrayList();
            }
            target[3].append(value4);
            if (target[4] == null) {
                target[4] = new IntArrayList();
            }
            target[4].append(value5);
        } else if (buf[pos] == 57) {
            flags |= 32;
            p = -2;
        } else if (buf[pos] == 16) {
            p += 1;
        } else {
            p += 3;
        }

        return p;
    }

    /**
     * Builds an external reference from the name parts returned by the extern data manager;
     * without names it returns an empty ClipItemAttr rather than null, so createChart still counts
     * the slot as present.
     */
    private ClipItemAttr createExternRef(int refId, int refIndex) {
        ClipItemAttr clipItem = new ClipItemAttr();
        String[] ids = workbook.getExternDataManagerFC().getRefNames(refId);
        if (ids == null) {
            return clipItem;
        }
        clipItem.setText(ids[0] + ids[1]);
        clipItem.title = ids[2];
        if (refIndex >= 0) {
            clipItem.setIndex(refIndex);
        }
        return clipItem;
    }

    /**
     * Turns the tokens of one reference slot into a ClipItemAttr whose flags encode how the sheet
     * resolved. It returns null for an empty slot, once token 57 has been seen, or when parsing
     * throws before sref is assigned; an empty buffer yields dataLen 0 and no tokens.
     */
    private ClipItemAttr buildSeriesRef(int refType, String sheetName) {
        ClipItemAttr sref = null;
        flagSeen = false;
        try {
            IntArrayList[] fieldData = new IntArrayList[5];

            int dataLen = rawData[refType] == null ? 0 : rawData[refType].length;
            int fieldOff = 0;
            while (fieldOff >= 0 && fieldOff < dataLen) {
                fieldOff = parseField(fieldData, refType, fieldOff);
            }

            // Bit 5 is the 32 that parseField sets for token 57; flags is never cleared, so after
            // one such token every later reference on this parser is refused too.
            if (FileUtil2.isBitSet(flags, 5)) {
                return null;
            }

            int rangeFlag = 0;

            if (fieldOff == -2 && rawData[refType] != null) {
                dataLen = rawData[refType].length;
                for (int off = 0; (off >= 0)
                        && (off < dataLen); ) {
                    off = parseField(fieldData, refType, off);
                }
            }

            if (fieldData[0] != null) {
                String dataText = null;
                int index = 1;

                if (fieldData[0] != null) {
                    // The first token's id is resolved to an int pair: a first value of 0 or less
                    // means a sheet of this workbook, while a positive value means another book.
                    int[] ids = fetchExternInts(fieldData[0].get(0));
                    if (ids != null) {
                        if (ids[0] <= 0) {
                            Vector<SheetView> sheets = workbook.getSheetVector();
                            // An index outside the sheet vector or an empty slot gives flag 131072
                            // and no title, but the index is still stored as ids[1] + 1.
                            if ((ids[1] < 0) || (ids[1] >= sheets.size()) || sheets.elementAt(ids[1]) == null) {
                                rangeFlag = 131072;
                            } else {
                                SheetView sheet = workbook.getSheetFromIndex(ids[1]);
                                dataText = sheet.getName();
                            }
                            index = ids[1] + 1;
                        } else {
                            // Since ids[0] is positive here, 393216 is chosen only when the sheet
                            // index is negative. All these flags (65536, 131072, 262144, 393216)
                            // lie inside the 0xFF0000 mask tested below.
                            rangeFlag = (ids[0] < 0) || (ids[1] < 0) ? 393216 : 65536;

                            sref = createExternRef(fieldData[0].get(0),
                                    ids[1]);
                        }
                    } else {
                        rangeFlag = 131072;
                    }
                } else {
                    rangeFlag = 262144;
                }

                if (sref == null) {
                    sref = new ClipItemAttr();
                    sref.setIndex(index);
                    sref.setText(sheetName);
                    sref.title = dataText;
                }
                // Tokens 60 or 61 add 262144 to whatever resolution flag was chosen, for example
                // 65536 | 262144 = 327680.
                if (flagSeen) {
                    rangeFlag |= 262144;
                }
                // Any resolution flag raises bit 4 (16) of flags, which getFlags reports as bit 3.
                if ((0xFF0000 & rangeFlag) != 0) {
                    flags |= 16;
                }
                sref.setFlags(rangeFlag);
                if (fieldData[1] != null) {
                    sref.setSizes(fieldData[1].toArray());
                }
                if (fieldData[2] != null) {
                    sref.setOffsets(fieldData[2].toArray());
                }
                if (fieldData[3] != null) {
                    sref.setPositions(fieldData[3].toArray());
                }
                if (fieldData[4] != null) {
                    sref.setMargins(fieldData[4].toArray());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sref;
    }

    /**
     * Builds the LinkAttr for a normal series from up to four reference slots and records a
     * presence mask. The mask uses 1 for the name, 2 for values, 4 for categories and 8 for the
     * bubble slot. The direction argument is not read.
     */
    private void createChart(int direction) {
        if (chartType == ADD_CHART) {
            createSimpleChart();
            return;
        }

        String defaultText = workbook.getBookName();

        int mask = 0;
        ClipItemAttr nameSref;
        // A slot contributes only when its data record declared type 2; otherwise its reference
        // stays null.
        if (argTypes[0] == 2) {
            nameSref = buildSeriesRef(0, defaultText);
            mask |= 1;
        } else {
            nameSref = null;
        }
        ClipItemAttr catSref;

        if (argTypes[1] == 2) {
            mask |= 4;
            catSref = buildSeriesRef(1, defaultText);
            // A reference whose flags equal exactly 1 keeps the reference but clears its mask bit
            // again through the XOR.
            if (catSref != null && catSref.getFlags() == 1) {
                mask ^= 4;
            }
        } else {
            catSref = null;
        }
        ClipItemAttr valSref;
        if (argTypes[2] == 2) {
            mask |= 2;
            valSref = buildSeriesRef(2, defaultText);
            if (valSref != null && valSref.getFlags() == 1) {
                mask ^= 2;
            }
        } else {
            valSref = null;
        }
        ClipItemAttr szsref = null;
        if (argTypes[3] == 2) {
            mask |= 8;
            szsref = buildSeriesRef(3, defaultText);
            if (szsref != null && szsref.getFlags() == 1) {
                mask ^= 8;
            }
        }

        LinkAttr linkAttr = new LinkAttr(seriesId);
        if (title != null && title.length() > 0) {
            ArrayUtil.setSeriesName(doc, linkAttr, title);
        }
        ArrayUtil.setReferences(doc, chartHandle, linkAttr, nameSref,
                valSref, catSref, szsref); // choice: the series' name, category, value and bubble ranges (setReferences' slots, first-commit ChartParser:1124); BIFF AI ids: catSref reads id 1 (values), valSref id 2 (categories)
        // After the references are handed over, bits are cleared for null ones. Masking with 0xF9
        // clears both 4 and 2, so a missing category reference also drops the value bit. Example:
        // mask 7 with catSref null becomes 1.
        if (nameSref == null) {
            mask &= 0xFE;
        }
        if (valSref == null) {
            mask &= 0xFD;
        }
        if (catSref == null) {
            mask &= 0xF9;
        }
        if (szsref == null) {
            mask &= 0xF7;
        }
        // The map is keyed by seriesId; an existing entry for the same id is replaced.
        if (seriesMap == null) {
            seriesMap = new IntHashtable2(15);
        }
        seriesMap.put(seriesId, linkAttr);

        // mask and seriesId follow the four header values appended by readHeader in this group,
        // giving six ints per series in sizeList.
        sizeList.append(mask);
        sizeList.append(seriesId);
    }

    /**
     * Writes the type value info[0] as attribute -163, and only for type 2 builds a fill from
     * info[1] to info[6], so such arrays need at least seven elements.
     */
    private void applyAttrs(int scope, int objId, int infoCode, int[] info) {
        AttrHelper.setIntAttrTwo(doc, chartHandle, scope, objId, infoCode, -163,
                info[0]);
        if (info[0] == 2) {
            int result = ChartEditUtil.createFillAttr(doc, 2, info[1],
                    info[2], info[3], info[4], info[5], info[6]);

            AttrHelper.setIntAttrWithIndex(doc, chartHandle, scope, objId, infoCode, result);
        }
    }

    /**
     * Writes the attributes gathered for the group. Kind 0 records the series in keyList and
     * statusList and applies the copied line, bar and marker arrays. Kind 1 records the resolved
     * target in context.dataList and writes its style bits. Kind 2 writes nothing.
     */
    private void applyChartProps(boolean hasSeries) {
        if (kind == 0) {
            if (keyList == null) {
                keyList = new IntArrayList(3);
            }
            // Division by 3 gives the series' position among triples already stored; for example a
            // keyList of six ints yields position 2 before this series is appended.
            int v = keyList.size() / 3;
            AttrHelper.setAttrFFull(doc, chartHandle, 655360, seriesId,
                    16244, v);
            AttrHelper.setAttrFFull(doc, chartHandle, 655360, seriesId,
                    16242, seriesIndex);
            keyList.append(rowSpan);
            keyList.append(seriesId);
            keyList.append(seriesIndex);

            if (statusList == null) {
                statusList = new IntArrayList();
            }
            // statusList gets seriesId here and then exactly three codes below, one per attribute
            // branch, so its length stays a multiple of four.
            statusList.append(seriesId);

            if (hasLabels) {
                AttrHelper.setIntAttrWithIndex(doc, chartHandle, 655360, seriesId, -182, 1);
            }

            if (lineAttrs != null) {
                chartWriter.applyProperties(655360, seriesId, 72, lineAttrs);
                if (lineAttrs[0] != 0) {
                    statusList.append(-2);
                } else {
                    statusList.append(-1);
                }
            } else if (!hasSeries) {
                statusList.append(-3);
            } else {
                statusList.append(-1);
            }
            if (barAttrs != null) {
                AttrHelper.setIntAttrTwo(doc, chartHandle, 655360, seriesId, 66,
                        -212, barAttrs[0]);
                chartWriter.applyOutline(655360, seriesId, 66, barAttrs);
                if (barAttrs[2] != 0) {
                    statusList.append(-2);
                } else {
                    statusList.append(-1);
                }
            } else if (!hasSeries) {
                statusList.append(-3);
            } else {
                statusList.append(-1);
            }

            if (markerAttrs != null) {
                applyAttrs(655360, seriesId, 30, markerAttrs);
                if (markerAttrs[0] != 0) {
                    statusList.append(-2);
                } else {
                    statusList.append(-1);
                }
            } else if (!hasSeries) {
                statusList.append(-3);
            } else {
                statusList.append(-1);
            }
            // displayMode counts frame records in readChartData; only the value 3 writes 1, while
            // other nonzero counts write 0.
            if (displayMode != 0) {
                AttrHelper.setAttrFFull(doc, chartHandle, 655360, seriesId,
                        16397, displayMode == 3 ? 1 : 0);
            }

        } else if (kind == 1) {
            // -1 means readPointStyle found no refKey to attach to, so nothing is written for this
            // group.
            if (targetId == -1) {
                return;
            }
            // dataList holds pairs, so half its size is this item's position before the pair is
            // appended.
            int v = context.dataList.size() / 2;
            AttrHelper.setAttrFFull(doc, chartHandle, 851968, targetId, 16235, v);
            // Bit 64 is added only in the written value; the styleBits field itself keeps its
            // earlier bits.
            AttrHelper.setIntAttrWithIndex(doc, chartHandle, 851968, targetId, -172,
                        hasLabels ? styleBits | 64 : styleBits);
            context.dataList.append(rowSpan);
            context.dataList.append(targetId);
            chartWriter.applyProperties(851968, targetId, 76,
                    lineAttrs);
        }
    }

    private int[] fetchExternInts(int refId) {
        return workbook.getExternDataManagerFC().getRefRange(refId); // choice: the reference's int[] (book index > 0 when external, then sheet index), as first-commit FormulaUtil:2582 reads it
    }

    /**
     * Reads the group's header: a slot index and three counts with two-byte gaps skipped between
     * them. It then jumps to the end of the header record and appends the four values to sizeList.
     * Fresh four-slot argTypes and rawData arrays are allocated for this group.
     */
    private void readHeader() {
        argTypes = new int[4];
        rawData = new byte[4][];
        int size = reader.readInt();
        // available() is taken as the record start; the later setFlags(off + size) lands on the
        // record end even if fewer bytes were consumed.
        int off = reader.available();

        int seriesIndex = reader.readInt();
        reader.truncate(2);

        int catCount = reader.readInt();
        int valCount = reader.readInt();
        reader.truncate(2);

        int szsCount = reader.readInt();

        reader.setFlags(off + size);
        if (sizeList == null) {
            sizeList = new IntArrayList();
        }

        sizeList.append(seriesIndex);
        sizeList.append(catCount);
        sizeList.append(valCount);
        sizeList.append(szsCount);
    }

    /**
     * Stores one reference slot. Slot numbers outside 0 to 3 are skipped whole. When chartType is
     * 2 the slot holds two status values as bytes; otherwise it holds a type and a length-prefixed
     * token buffer.
     */
    private void readDataRecord() {
        int size = reader.readInt();
        int off = reader.available();

        int seriesIndex = reader.readStatus();
        if (seriesIndex < 0 || seriesIndex >= rawData.length
                || seriesIndex >= argTypes.length) {
            reader.setFlags(off + size);
            return;
        }
        if (chartType == 2) {
            reader.truncate(5);
            byte[] buf = new byte[2];
            buf[0] = (byte) reader.readStatus();
            buf[1] = (byte) reader.readStatus();
            rawData[seriesIndex] = buf;
        } else {
            argTypes[seriesIndex] = reader.readStatus();
            // Example: slot 2 with type 1 sets bit 2 (value 4) of flags; any other type leaves
            // flags unchanged.
            flags |= (argTypes[seriesIndex] == 1 ? 1 : 0) << seriesIndex;
            reader.truncate(4);
            int len = reader.readInt();
            // A length of zero or one longer than the bytes left in the record leaves the slot
            // null, which buildSeriesRef treats as an empty reference.
            if (len > 0 && len <= off + size - reader.available()) {
                rawData[seriesIndex] = new byte[len];
                reader.readBytes(rawData[seriesIndex], 0, len);
            }
        }
        reader.setFlags(off + size);
    }

    /**
     * Reads the series title from the two status values, which readStringAt turns into the string;
     * the title is used as series name and by readPointStyle.
     */
    private void readTitle() {
        int size = reader.readInt();
        int off = reader.available();

        reader.truncate(2);

        int l = reader.readStatus();
        int t = reader.readStatus();
        title = reader.readStringAt(l, t);
        reader.setFlags(off + size);
    }

    /**
     * Builds a series from the two-byte slots of a chartType 2 group, laying each reference along
     * a fixed row or column of the chart's own sheet. All four rawData slots must have been filled
     * by readDataRecord first. No mask or seriesId is appended to sizeList here.
     */
    private void createSimpleChart() {
        String defaultText = workbook.getBookName();
        SheetView chartSheet = (SheetView) doc.getSheet();
        int sheetIndex = chartSheet.getIndex();
        int maxCol = chartSheet.getColumnCount() - 1;
        int maxRow = chartSheet.getRowCount() - 1;

        ClipItemAttr nameSref = null;
        // Each index is the first byte plus the second shifted by 16; for example the bytes 3 and
        // 0 give 3.
        int valCol = rawData[0][0] + (rawData[0][1] << 16);
        int catCol = rawData[1][0] + (rawData[1][1] << 16);
        int valRow = rawData[2][0] + (rawData[2][1] << 16);
        int catRow = rawData[3][0] + (rawData[3][1] << 16);
        ClipItemAttr szsref;

        LinkAttr linkAttr = new LinkAttr(seriesId);
        ClipItemAttr catSref;
        ClipItemAttr valSref;
        // startRow 1 spans each reference over positions 1 to maxRow at a fixed index; the other
        // branch swaps the arguments to span 1 to maxCol.
        if (startRow == 1) {

            nameSref = new ClipItemAttr(defaultText, sheetIndex, catCol, 1, catCol, maxRow, false);
            catSref = new ClipItemAttr(defaultText, sheetIndex, valCol, 0, valCol, 0, false);
            valSref = new ClipItemAttr(defaultText, sheetIndex, valRow, 1, valRow, maxRow, false);
            // A bubble index of 0 or past the checked bound leaves the bubble reference out.
            if ((catRow == 0) || (catRow > maxCol)) {
                szsref = null;
            } else {
                szsref = new ClipItemAttr(defaultText, sheetIndex, catRow, 1, catRow, maxRow, false);
            }
            if (title != null && title.length() > 0) {
                ArrayUtil.setSeriesName(doc, linkAttr, title);
            }
        } else {
            nameSref = new ClipItemAttr(defaultText, sheetIndex, 1, catCol, maxCol, catCol, false);
            catSref = new ClipItemAttr(defaultText, sheetIndex, 0, valCol, 0, valCol, false);
            valSref = new ClipItemAttr(defaultText, sheetIndex, 1, valRow, maxCol, valRow, false);
            if ((catRow == 0) || (catRow > maxRow)) {
                szsref = null;
            } else {
                szsref = new ClipItemAttr(defaultText, sheetIndex, 1, catRow, maxRow, catRow, false);
            }
            if (title != null && title.length() > 0) {
                ArrayUtil.setSeriesName(doc, linkAttr, title);
            }
        }

        ArrayUtil.setReferences(doc, chartHandle, linkAttr, catSref, valSref, nameSref, szsref); // choice: setReferences' slots as at line 311; catSref here is the single name cell
        if (seriesMap == null) {
            seriesMap = new IntHashtable2(15);
        }
        seriesMap.put(seriesId, linkAttr);
    }

    /**
     * Reads a series or point record followed by its formatting sub-records up to 4148. It returns
     * true only for the series level, which happens when the first short is -1. A point record
     * writes its attributes at once under objId and changes no series field.
     */
    private boolean readChartData() {
        int length = reader.readInt();
        int off = reader.available();

        short valCount = reader.readShort();
        short catCount = reader.readShort();
        short i = reader.readShort();
        // maxIndex tracks the largest series index seen, which getCharts uses as its scan limit
        // and parseRecords uses for fresh ids.
        maxIndex = (i > maxIndex ? i : maxIndex);
        reader.setFlags(off + length);

        int[] status = null;
        int[] markers = null;
        int[] bars = null;
        short styleIndex = -1;
        int displayMode = 0;
        int outlineFlag = 0;
        int recordType;
        // Each sub-record is read by chartWriter or skipped by its length; the result arrays are
        // taken from chartWriter's fields right after each read.
        do {
            recordType = reader.readInt();
            switch (recordType) {
                case 4103:
                    ++displayMode;
                    this.chartWriter.readFrameStyle();
                    status = this.chartWriter.styleFlags;
                    break;
                // This record adds 1 to displayMode, or 2 when readFlag returns true, and its
                // outline state becomes the label flag.
                case 4189:
                    ++displayMode;
                    if (this.chartWriter.readFlag(this.reader))
                        ++displayMode;
                    outlineFlag = this.chartWriter.hasOutline ? 1 : 0;
                    break;
                // The sub-value selects one of three chart-level values for attribute 16209: 1
                // gives one, 257 or 513 another, 256 or 512 the third; other values write nothing.
                case 4191:
                    this.reader.truncate(2);
                    int sub = this.reader.readShort();
                    if (sub == 1) {
                        AttrHelper.setAttrF(this.doc, this.chartHandle, 196608,
                                16209, 655360);
                    } else if ((sub == 257) || (sub == 513)) {
                        AttrHelper.setAttrF(this.doc, this.chartHandle, 196608,
                                16209, 720896);
                    } else if ((sub == 256) || (sub == 512)) {
                        AttrHelper.setAttrF(this.doc, this.chartHandle, 196608,
                                16209, 786432);
                    }
                    break;
                case 4198:
                    this.chartWriter.readEmbeddedData();
                    bars = this.chartWriter.colorParams;
                    break;
                case 4105:
                    this.chartWriter.readBorderStyle(i);
                    markers = this.chartWriter.lineParams;
                    break;
                case 4106:
                    this.chartWriter.readOutlineRecord(false);
                    bars = this.chartWriter.colorParams;
                    break;
                // Only the first short of this record is kept as styleIndex; the remaining len - 2
                // bytes are skipped.
                case 4107:
                    int len = this.reader.readInt();
                    styleIndex = this.reader.readShort();
                    this.reader.truncate(len - 2);
                    break;
                default:
                    this.reader.truncate(this.reader.readShort());
                    break;
            }

        }
        while (recordType != 4148);

        if (valCount != -1) {
            // Example: series 2, point 5 gives objId (2 << 16) + 5 = 131077.
            int objId = (i << 16) + valCount;
            AttrHelper.setIntAttrWithIndex(this.doc, this.chartHandle, 327680, objId,
                    -178, outlineFlag);
            this.chartWriter.applyProperties(327680, objId, 74, status);
            if (bars != null) {
                AttrHelper.setIntAttrTwo(this.doc, this.chartHandle, 327680, objId,
                        68, -212, bars[0]);
                this.chartWriter.applyOutline(327680, objId, 68, bars);
            }
            if (markers != null) {
                applyAttrs(327680, objId, 30, markers);
            }
            if (styleIndex >= 0) {
                AttrHelper.setAttrFFull(this.doc, this.chartHandle, 327680, objId,
                        16426, styleIndex);
            }
            return false;
        }
        // The style index of a series record becomes defaultId, packed with the series index the
        // same way as objId.
        if (styleIndex > -1) {
            defaultId = (i << 16 | styleIndex);
        }
        rowSpan = catCount;
        seriesId = i;
        hasLabels = outlineFlag != 0;
        // The arrays are copied so the values kept in lineAttrs, barAttrs and markerAttrs do not
        // share storage with chartWriter's fields.
        if (status != null) {
            int orderIndex = status.length;
            this.lineAttrs = new int[orderIndex];
            System.arraycopy(status, 0, this.lineAttrs, 0, orderIndex);
        }
        if (bars != null) {
            int orderIndex = bars.length;
            this.barAttrs = new int[orderIndex];
            System.arraycopy(bars, 0, this.barAttrs, 0, orderIndex);
        }
        if (markers != null) {
            int orderIndex = markers.length;
            this.markerAttrs = new int[orderIndex];
            System.arraycopy(markers, 0, this.markerAttrs, 0, orderIndex);
        }
        this.displayMode = displayMode;
        return true;
    }

    /**
     * Starts at 11 and is reset to 11 by reset(). Bits 16 and 32 come from the point style flags,
     * 4 marks a present first value, 8 is toggled or set by the title, 1 is toggled by labels, and
     * 64 is added on write.
     */
    private int styleBits = 11;

    /**
     * Packed id of the current kind-1 item: the id found through refKey in the high half plus the
     * current seriesId; -1 means unresolved.
     */
    private int targetId;

    /**
     * Reads a kind-1 style record: two type bytes mapped to itemKind, three doubles and two flag
     * bytes. It then resolves targetId from refKey through keyList and writes the present values
     * as attributes. NaN doubles are skipped.
     */
    private void readPointStyle() {
        int len = reader.readInt();
        int off = reader.available();
        int valueAType = reader.readByte();
        byte valueBType = reader.readByte();
        int itemKind;
        // Type bytes 0 and 0 give itemKind 2 and keep the second byte for attribute -167. A first
        // byte of 4 gives itemKind 5 and keeps the second byte for -168. Unlisted first bytes fall
        // back to itemKind 0, and all unused types become 2.
        if ((valueAType == 0) && (valueBType != 1)) {
            itemKind = 2;
            valueAType = 2;
        } else if ((valueAType == 0) && (valueBType == 1)) {
            itemKind = 0;
            valueAType = 2;
            valueBType = 2;
        } else if (valueAType == 1) {
            itemKind = 4;
            valueAType = 2;
            valueBType = 2;
        } else if (valueAType == 2) {
            itemKind = 1;
            valueAType = 2;
            valueBType = 2;
        } else if (valueAType == 3) {
            itemKind = 3;
            valueAType = 2;
            valueBType = 2;
        } else if (valueAType == 4) {
            itemKind = 5;
            valueAType = valueBType;
            valueBType = 2;
        } else {
            itemKind = 0;
            valueBType = 2;
            valueAType = 2;
        }
        double valueA = reader.readDouble();
        if (reader.readByte() == 1) {
            styleBits |= 16;
        }
        if (reader.readByte() == 1) {
            styleBits |= 32;
        }
        double valueB = reader.readDouble();
        double valueC = reader.readDouble();
        reader.setFlags(off + len);

        // Without refKey, set by record 4170, or without any stored series, the item is marked
        // unresolved.
        if ((refKey >= 0) && (keyList != null)) {
            int size = keyList.size();
            // Scans only every third int, the rowSpan column; when nothing matches, targetId keeps
            // its earlier value before being packed.
            for (int i = 0; i < size; i += 3) {
                if (keyList.get(i) == refKey) {
                    targetId = keyList.get(i + 1);
                    break;
                }
            }
            // Example: a match whose stored seriesId is 3, with current seriesId 2, gives (3 <<
            // 16) + 2 = 196610.
            targetId = (targetId << 16) + seriesId;

            // The ids come back in an array; they are copied in reverse so indexOf can test each
            // candidate. Example: if 196610 and 196611 are taken, targetId becomes 196612.
            int[] keys = ChartEditUtil.getOrderedTrendLines(doc,
                    chartHandle);
            IntArrayList sorteds = new IntArrayList();
            for (int j = keys == null ? -1 : keys.length - 1; j >= 0; --j) {
                sorteds.append(keys[j]);
            }

            // move to the first id that is not already in use
            while (sorteds.indexOf(targetId) != -1) {
                ++targetId;
            }

            if (!new Double(valueA).isNaN()) {
                styleBits = (styleBits | 0x4);
                AttrHelper.setDoubleAttr(doc, chartHandle, 851968, targetId, 142, valueA);
            }

            // With the initial 11, whose 8 bit is set, the XOR clears that bit when a title
            // exists, while no title forces it on.
            if (title != null) {
                AttrHelper.setStringAttrWithIndex(doc, chartHandle, 851968, targetId,
                        128, title);
                styleBits = (styleBits ^ 0x8);
            } else {
                styleBits = (styleBits | 0x8);
            }
            AttrHelper.setIntAttrWithIndex(doc, chartHandle, 851968, targetId, -170, itemKind);
            AttrHelper.setIntAttrWithIndex(doc, chartHandle, 851968, targetId, -171, counter);
            ++counter;

            if (itemKind == 2) {
                AttrHelper.setIntAttrWithIndex(doc, chartHandle, 851968, targetId, -167, valueBType);
            } else if (itemKind == 5) {
                AttrHelper.setIntAttrWithIndex(doc, chartHandle, 851968, targetId, -168, valueAType);
            }

            if (!new Double(valueB).isNaN()) {
                AttrHelper.setDoubleAttr(doc, chartHandle, 851968, targetId, 141, valueB);
            }
            if (!new Double(valueC).isNaN()) {
                AttrHelper.setDoubleAttr(doc, chartHandle, 851968, targetId, 143, valueC);
            }
        } else {
            // -1 makes applyChartProps and readLabels skip this item.
            targetId = -1;
        }
    }

    /**
     * Reads a label group: an index and mask, then an optional nested block of sub-records until
     * 4148. Style 4133 records are parsed by the context's styleHandler. Results go to extraList
     * for index -1 in kind 0, to point attributes for other indexes, or to the label of the
     * resolved kind-1 item.
     */
    private void readLabels() {
        // An unresolved kind-1 item has nowhere to attach labels, so the whole group is skipped by
        // chartWriter.
        if ((kind == 1) && (targetId == -1)) {
            chartWriter.skipGroup(true);
            return;
        }

        int size = reader.readInt();
        int off = reader.available();
        int visualIndex = reader.readShort();
        int mask = reader.readInt();
        reader.setFlags(off + size);

        // Bit 0 of the mask toggles styleBits bit 1 for kind 1, or writes attribute -459 as 0 on
        // the point for kind 0.
        boolean artificial = (mask & 1) == 1;
        if (artificial) {
            if (kind == 1) {
                this.styleBits ^= 1;
            } else if ((kind == 0) && (visualIndex != -1)) {
                AttrHelper.setIntAttrWithIndex(doc, chartHandle, 327680, visualIndex, -459, 0);
            }
        }
        // extraList is created even for kinds other than 0, but only kind 0 appends to it here.
        if (visualIndex == -1) {
            if (extraList == null) {
                extraList = new IntArrayList();
            }
            if ((kind == 0)) {
                extraList.append(seriesId);
                extraList.append(artificial ? 1 : 0);
            }
        }

        size = reader.readShort();

        // No nested block follows: the reader steps back by the two bytes just read, so
        // parseRecords reads that value again as its next record type.
        if (size != 4147) {
            reader.setFlags(reader.available() - 2);
            return;
        }
        off = reader.readInt();
        reader.truncate(off);

        // Sub-records other than 4133 are skipped by their length; the loop ends on 4148.
        do {
            off = reader.readInt();
            if (off != 4133) {
                size = reader.readInt();
                reader.truncate(size);
            } else {
                this.context.styleHandler.parse(10);
                boolean flag = this.context.styleHandler.isVisible(-1);
                int label = this.context.styleHandler.getStyleId();
                if ((kind == 0)) {
                    if (visualIndex == -1) {
                        this.extraList.append(flag ? 2 : 0);
                        this.extraList.append(label);
                    } else {
                        AttrHelper.setIntAttrWithIndex(doc, chartHandle, 524288, visualIndex, -183, flag ? 2 : 0);
                        AttrHelper.setIntAttrWithIndex(doc, chartHandle, 524288, visualIndex, 10, label);
                    }
                } else if (kind == 1) {
                    // Example: targetId 196610 gives ((3 + 1) << 16) + 2 = 262146; only the low 8
                    // bits of targetId are carried over.
                    visualIndex = (((targetId >> 16) + 1 << 16) + (targetId & 255));

                    AttrHelper.setIntAttrWithIndex(doc, chartHandle, 524288, visualIndex, 10, label);
                    if (!flag) {
                        AttrHelper.setIntAttrWithIndex(doc,chartHandle, 524288, visualIndex, -183, 0);
                    }
                }
            }
        }
        while (off != 4148);
    }

    /**
     * Packed series index and style index from the series record; starts at -1 and is copied to
     * outputIndex for kind-0 groups.
     */
    private int defaultId;

    /**
     * Parses one whole group. The header is read first, then records are dispatched until type
     * 4148, whose length is not consumed here. A series id is then settled, and for kind 0 the
     * series references are built. Attributes are applied last, so every handler has filled its
     * fields before they are written.
     */
    protected void parseRecords() {
        int type;
        int status, rType;
        readHeader();
        boolean hasSeries = false;
        do {
            type = reader.readInt();
            switch (type) {
                case 4109:
                    readTitle();
                    break;
                case 4102:
                    hasSeries |= readChartData();
                    break;
                case 4187:
                    kind = 2;
                    status = reader.readInt();
                    reader.truncate(status);
                    break;
                case 4177:
                    readDataRecord();
                    break;
                case 4163:
                    readLabels();
                    // Padding keeps extraList in fours; for example a kind-0 label with index -1
                    // and no style record leaves two ints, and two -1 values are added.
                    if (extraList != null) {
                        while (extraList.size() % 4 != 0) {
                            extraList.append(-1);
                        }
                    }
                    break;
                case 4171:
                    kind = 1;
                    readPointStyle();
                    break;
                case 4170:
                    rType = reader.readInt();
                    status = reader.available();

                    // Stored minus one so it can be compared with rowSpan values in keyList; a
                    // stored 0 becomes refKey -1, which readPointStyle treats as absent.
                    refKey = reader.readInt() - 1;

                    reader.setFlags(status + rType);
                    break;
                case 4165:
                    rType = reader.readInt();
                    status = reader.available();

                    seriesIndex = reader.readInt();
                    // 65535 reads as index 0.
                    if (seriesIndex == 65535) {
                        seriesIndex = 0;
                    }

                    reader.setFlags(status + rType);
                    break;
                default:
                    rType = reader.readInt();
                    reader.truncate(rType);
            }
        }
        while (type != 4148);
        if (kind == 0) {
            outputIndex = defaultId;
        }

        int[] possibleIds =
                this.seriesMap == null ? null : this.seriesMap.keys();

        boolean flag = false;
        // Without a series record, seriesId takes the lowest of 0 to count - 1 that is not a map
        // key, else the count. Example: keys {0, 1, 3} give 2; keys {0, 1, 2} give 3.
        if (seriesId < 0) {
            if (possibleIds != null) {
                int i = 0;
                int j = possibleIds.length;
                for (; i < j; ++i) {
                    // get(i) tests the number i itself, not possibleIds[i], so the search is over
                    // consecutive ids.
                    if (this.seriesMap.get(i) != null) {
                        continue;
                    }
                    seriesId = i;
                    break;
                }
                if (seriesId < 0) {
                    seriesId = j;
                }
                rowSpan = seriesMap.size();
            } else {
                seriesId = 0;
                rowSpan = 0;
            }
        } else if (possibleIds != null) {
            int i = 0;
            for (int j = possibleIds.length; i < j; ++i) {
                if (possibleIds[i] != seriesId) {
                    continue;
                }
                flag = true;
                break;
            }
            if (flag) {
                seriesId = (maxIndex + 1);
            }
        }

        maxIndex = (maxIndex > seriesId ? maxIndex : seriesId);
        // The reader position is saved and restored around createChart so whatever it triggers
        // leaves the reader where the record loop ended.
        if (kind == 0) {
            int avail = reader.available();
            createChart(startRow);
            reader.setFlags(avail);
        } else {
            // drop the four values appended by readHeader
            status = sizeList.size() - 1;
            sizeList.removeAt(status--);
            sizeList.removeAt(status--);
            sizeList.removeAt(status--);
            sizeList.removeAt(status);
        }
        applyChartProps(hasSeries);
    }

    /**
     * Returns the LinkAttrs in ascending series id from 0 to maxIndex, skipping gaps. It needs
     * seriesMap to exist, so at least one series must have been built.
     */
    protected LinkAttr[] getCharts() {
        LinkAttr[] linkAttrs = new LinkAttr[seriesMap.size()];
        int idx = 0;

        for (int i = 0; i <= maxIndex; ++i) {
            LinkAttr link = (LinkAttr) seriesMap.get(i);
            if (link != null) {
                linkAttrs[(idx++)] = link;
            }
        }
        return linkAttrs;
    }

    protected IntArrayList getKeyList() {
        return keyList;
    }

    protected IntArrayList getSizeList() {
        return sizeList;
    }

    protected IntArrayList getStatusList() {
        return statusList;
    }

    /**
     * The shift drops bit 0, so returned bit 0 is slot 1's type-1 flag, bit 3 the range flag and
     * bit 4 the token-57 flag; for example flags 38 returns 19.
     */
    protected int getFlags() {
        return flags >> 1;
    }

    protected IntArrayList getExtraList() {
        return extraList;
    }

    /**
     * Drops the collected data and the context; statusList, extraList and flags are left as they
     * are.
     */
    protected void release() {
        this.title = null;
        this.seriesMap = null;
        this.keyList = null;
        this.sizeList = null;
        this.rawData = null;
        this.argTypes = null;
        this.lineAttrs = null;
        this.barAttrs = null;
        this.markerAttrs = null;
        this.context = null;
    }

    /**
     * Holds defaultId from the last kind-0 group, or -1 when there was none.
     */
    protected int getOutputIndex() {
        return outputIndex;
    }
}
