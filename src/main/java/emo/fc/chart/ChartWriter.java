/*
 * Turns one chart's group, axis and plot-area attributes into an ordered series of calls on a
 * DataStream. It reads those attributes from doc at index through AttrHelper lookups. writeContent
 * is the entry point: it stores the group in mode, has the style helper fill a list of chart-type
 * pairs, and calls writeFill. It then calls writeStyle for two or three axes, DataLabelWriter for
 * title items, writeImage for group 0 and ChartRecordWriter for each pair. Finally it recurses
 * once with group 1 when a secondary group exists. writeStyle brackets each axis between
 * writeFlag(true) and writeFlag(false) and calls the remaining private writers in a fixed order.
 * Where context.hasExplicitWidth is set and a stored line or fill style is -1 or 0, colours come
 * from PieLabelUtil on context.firstLine rather than from stored records.
 */
package emo.fc.chart;

import com.android.a.a.aa;
import com.android.a.a.g;

import emo.i.build.DataStream;
import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.PieLabelUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.format.DateFormatter;
import app.doors.DoorsRecord;
import emo.fc.para.FileUtil2;
import emo.gradient.ExtendedGradientSpec;
import emo.simpletext.model.AttributeUtils;
import emo.style.IntArrayList;
import app.ui.widget.FormatAttributes;

import java.io.IOException;
import java.util.Calendar;

public class ChartWriter {
    /**
     * Not read for output here; only handed to the DataLabelWriter and ChartRecordWriter
     * constructors.
     */
    private ChartWriter2 owner;
    private DoorsRecord doc;
    private DataStream out;
    /**
     * Obtained once from owner.getStyleHelper(); it supplies the formatter, the writeFlag bracket
     * calls and the colour, effect and frame byte builders.
     */
    private TextStyleConverter context;
    private int index;
    /**
     * Null until the first label has to be drawn, then created once and reused by writeFrame and
     * writeContent.
     */
    private DataLabelWriter helper;
    /**
     * Set by writeContent to the current group (0 primary, 1 secondary) before writeFill reads it
     * to pick its branch.
     */
    private int mode;

    /**
     * Only stores references; the style helper is fetched here once, so writeContent uses whatever
     * getStyleHelper returned at construction.
     */
    public ChartWriter(DataStream out, DoorsRecord doc, int index, ChartWriter2 context) {
        this.out = out;
        this.doc = doc;
        this.index = index;
        this.owner = context;
        this.context = context.getStyleHelper();
    }

    /**
     * Emits the plot-area block for the current group. Group 1 gets fixed values with setMark(16)
     * in place of margins. Group 0 emits four margins, each written twice around the
     * writeFlag(true) and 4175 block. The writeFlag(true) here is closed by the writeFlag(false)
     * at the end of writeContent.
     */
    private void writeFill() {
        this.out.seek(4161);
        this.out.seek(18);
        this.out.seek(this.mode);
        if (this.mode == 1) {
            out.setMark(16);
            this.context.writeFlag(this.out, true);
            this.out.seek(4175);
            this.out.seek(20);
            this.out.seek(2);
            this.out.seek(2);
            this.out.setMark(16);
            return;
        }

        // The four values are read under kind 0x40000 with keys 0x3f53 to 0x3f56. They are emitted
        // in that order: left, top, right, bottom.
        float marginLeft = AttrHelper.getFloatAttrDefault(this.doc, this.index, 0x40000, 0x3f53);
        float marginTop = AttrHelper.getFloatAttrDefault(this.doc, this.index,
                0x40000, 0x3f54);
        float marginRight = AttrHelper.getFloatAttrDefault(this.doc, this.index,
                0x40000, 0x3f55);
        float marginBottom = AttrHelper.getFloatAttrDefault(this.doc, this.index,
                0x40000, 0x3f56);
        int[] margins = new int[]{0, 0, 0, 0};
        // Each value must exceed about -0.999 (value + 1 > 0.001), so a -1 default leaves all four
        // margins at 0, even if only one is missing. Example: 0.25 on every side gives 0.25 * 4000
        // = 1000 for each.
        if (marginLeft + 1.0F > 1.0E-3D && marginTop + 1.0F > 1.0E-3D &&
                marginRight + 1.0F > 1.0E-3D && marginBottom + 1.0F > 1.0E-3D) {
            margins[0] = (int) (marginLeft * 4000.0F);
            margins[1] = (int) (marginTop * 4000.0F);
            margins[2] = (int) (marginRight * 4000.0F);
            margins[3] = (int) (marginBottom * 4000.0F);
        }

        // The same four scaled margins are emitted here and again after the 4175 block, so both
        // copies must stay in step.
        this.out.skip(margins[0]);
        this.out.skip(margins[1]);
        this.out.skip(margins[2]);
        this.out.skip(margins[3]);
        this.context.writeFlag(this.out, true);
        this.out.seek(4175);
        this.out.seek(20);
        this.out.seek(2);
        this.out.seek(2);
        this.out.skip(margins[0]);
        this.out.skip(margins[1]);
        this.out.skip(margins[2]);
        this.out.skip(margins[3]);
    }

    /**
     * Maps the axis number passed by writeStyle: 0 and 2 give 0, 4 gives 2, and any other value
     * (1, 3) gives 1.
     */
    private void writeVerticalAlign(int type) {
        this.out.seek(4125);
        this.out.seek(18);
        int align = 0;
        switch (type) {
            case 0:
                align = 0;
                break;
            case 2:
                align = 0;
                break;
            case 4:
                align = 2;
                break;
            default:
                align = 1;
        }

        this.out.seek(align);
        this.out.setMark(16);
    }

    /**
     * Emits the category or date scale block for an axis. The scale id comes from axis item 29,
     * and every other value is looked up under that id in the 268435489 table. flags is the axis
     * auto-flag word from writeStyle, where -1 means no flags.
     */
    private void writeTabLeader(int axis, int flags) {
        this.out.seek(4128);
        this.out.seek(8);
        int scale = AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, 29);
        // The cross value is stored as a float and truncated toward zero by the cast.
        int crossValue = (int) AttrHelper.getFloatAttrE(this.doc, 268435489, scale, -137);
        int labelInterval = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -139);
        int markInterval = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -136);
        int minorUnit = 1;
        // All three counts are clamped to at least 1, so zero or negative stored values never
        // reach the stream. A set bit 5 in flags (per FileUtil2.isBitSet) also forces
        // labelInterval to 1.
        if (crossValue < 1) {
            crossValue = 1;
        }

        if (labelInterval < 1 || FileUtil2.isBitSet(flags, 5)) {
            labelInterval = 1;
        }

        if (markInterval < 1) {
            markInterval = 1;
        }

        int crossDate = 0;
        int rangeFlags;
        // Flag bits 128, 256 and 512 become range bits 4, 2 and 1. Example: flags 384 (128 + 256)
        // gives rangeFlags 4 | 2 = 6. flags == -1 leaves rangeFlags at 0.
        if (flags != -1 && (flags & 128) == 128) {
            rangeFlags = 4;
        } else {
            rangeFlags = 0;
        }

        if (flags != -1 && (flags & 256) == 256) {
            rangeFlags |= 2;
        }

        if (flags != -1 && (flags & 512) == 512) {
            rangeFlags |= 1;
        }

        this.out.seek(crossValue);
        this.out.seek(labelInterval);
        this.out.seek(markInterval);
        this.out.seek(rangeFlags);
        this.out.skip(1183842);
        int axisOptions = AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, -189);
        // Reads the same -189 attribute as axisOptions and takes its bit 16 as the date-axis
        // marker.
        boolean dateAxis = FileUtil2.isBitSet(AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, -189), 16);
        // A non-date axis with option bit 3 set gets a fixed tail and returns. It never reaches
        // the date fields or the final extFlags value.
        if (!dateAxis && FileUtil2.isBitSet(axisOptions, 3)) {
            this.out.setMark(4);
            this.out.seek(1);
            this.out.seek(0);
            this.out.writeInt(1);
            this.out.setMark(7);
            this.out.seek(79);
            return;
        }

        int extFlags;
        // 0xFC00 covers bits 10 to 15, so this holds only when all six of those flag bits are set.
        // The date axis then gets a fixed all-auto block with extFlags 239 (128 | 64 | 32 | 8 | 4
        // | 2 | 1), which has no bit 16.
        if (dateAxis && !FileUtil2.isBitSet(axisOptions, 2) && (flags & 0xFC00) == 0xFC00) {
            this.out.setMark(4);
            this.out.writeInt(1);
            this.out.setMark(3);
            this.out.writeInt(1);
            this.out.setMark(7);
            extFlags = 239;
        } else {
            // Otherwise extFlags starts at 128 for a date axis and 0 for others. Bit 16 is added
            // when option bit 2 is set or not every bit of 0xFC00 is set.
            extFlags = dateAxis ? 128 : 0;
            if (FileUtil2.isBitSet(axisOptions, 2) || (flags & 0xFC00) != 0xFC00) {
                extFlags |= 16;
            }

            int minValue;
            // Each of the six properties follows the same pattern. If its isBitSet test on flags
            // holds, or its table value is -1, it is marked auto in extFlags and given a default.
            // Minimum uses bit 1, maximum 2, major unit 4, minor unit 8, base unit 32 and cross
            // point 64. The assignment inside the condition runs only when the isBitSet test is
            // false, because of short-circuiting.
            if (FileUtil2.isBitSet(flags, 10) || (minValue = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -468)) == -1) {
                extFlags |= 1;
                minValue = 0;
            }

            int maxValue;
            if (FileUtil2.isBitSet(flags, 11) || (maxValue = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -469)) == -1) {
                extFlags |= 2;
                maxValue = 0;
            }

            int majorUnit;
            int majorUnitBase;
            if (!FileUtil2.isBitSet(flags, 13)) {
                majorUnit = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -472);
                majorUnitBase = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -471);
                if (majorUnit == -1) {
                    extFlags |= 4;
                    majorUnit = 1;
                    majorUnitBase = 0;
                }
            } else {
                extFlags |= 4;
                majorUnit = 1;
                majorUnitBase = 0;
            }

            int minorUnitBase;
            if (!FileUtil2.isBitSet(flags, 14)) {
                int minor = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -474);
                minorUnitBase = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -473);
                // When the stored minor unit is -1, minorUnit keeps its initial 1 and only
                // minorUnitBase is reset to 0.
                if (minor != -1) {
                    minorUnit = minor;
                } else {
                    extFlags |= 8;
                    minorUnitBase = 0;
                }
            } else {
                extFlags |= 8;
                minorUnitBase = 0;
            }

            int baseUnit;
            if (FileUtil2.isBitSet(flags, 12) || (baseUnit = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -470)) == -1) {
                extFlags |= 32;
                baseUnit = 0;
            }

            int crossAt;
            if (!FileUtil2.isBitSet(flags, 15) && (crossAt = AttrHelper.getIntAttrDSecond(this.doc, 268435489, scale, -475)) != -1) {
                crossDate = crossAt;
            } else {
                extFlags |= 64;
            }

            // Minimum, maximum and cross point go through convertDateValue with the chosen base
            // unit; the unit counts are emitted as they are. When baseUnit is 0, including the
            // auto case, the values pass through unchanged.
            this.out.seek(this.convertDateValue(minValue, baseUnit));
            this.out.seek(this.convertDateValue(maxValue, baseUnit));
            this.out.seek(majorUnit);
            this.out.seek(majorUnitBase);
            this.out.seek(minorUnit);
            this.out.seek(minorUnitBase);
            this.out.seek(baseUnit);
            this.out.seek(this.convertDateValue(crossDate, baseUnit));
        }

        // extFlags always comes last, so a reader knows which of the preceding fields are
        // placeholders.
        this.out.seek(extFlags);
    }

    /**
     * Emits the tick and label block for an axis. writeStyle passes the axis option word as
     * tickFlags, so the same bits also drive writeTabLeader and the range choice.
     */
    private void writeCellProperties(int axis, int tickFlags, int fontIndex) {
        this.out.seek(4126);
        this.out.seek(30);
        // The major mark is in mask 0xF0, the minor mark in 0xF00 and the label position in
        // 0xF000. Each is mapped from its first, second or third bit value to 0, 2 or 1, and
        // anything else gives 3. Example: 0x2210 yields 0 for major, 2 for minor and 2 for label
        // position.
        int majorMark = tickFlags & 240;
        int minorMark = tickFlags & 3840;
        int labelPosition = tickFlags & '\uf000';
        int labelFlags = 0;
        if (majorMark == 16) {
            this.out.writeInt(0);
        } else if (majorMark == 32) {
            this.out.writeInt(2);
        } else if (majorMark == 64) {
            this.out.writeInt(1);
        } else {
            this.out.writeInt(3);
        }

        if (minorMark == 256) {
            this.out.writeInt(0);
        } else if (minorMark == 512) {
            this.out.writeInt(2);
        } else if (minorMark == 1024) {
            this.out.writeInt(1);
        } else {
            this.out.writeInt(3);
        }

        if (labelPosition == '\u1000') {
            this.out.writeInt(0);
        } else if (labelPosition == 8192) {
            this.out.writeInt(2);
        } else if (labelPosition == 16384) {
            this.out.writeInt(1);
        } else {
            this.out.writeInt(3);
        }

        this.out.writeInt(1);
        g color = null;
        FormatAttributes style;
        // A font index of -1 skips the style lookup. A lookup that returns null also leaves color
        // null.
        if (fontIndex != -1 && (style = AttributeUtils.createStyleByIndex(fontIndex, this.doc.getModel().getRecordCache())) != null) {
            color = style.getBackColor();
        }

        if (color != null) {
            this.out.writeInt(color.c());
            this.out.writeInt(color.e());
            this.out.writeInt(color.f());
        } else {
            // With no colour, setMark(3) takes the place of the three colour values and labelFlags
            // bit 1 records that.
            this.out.setMark(3);
            labelFlags |= 1;
        }

        this.out.setMark(17);
        // Negative rotations are folded as 90 - rotation, so -45 becomes 135.
        int rotation = AttrHelper.getIntAttrB(this.doc, this.index, 131072, axis, 26, -255);
        if (rotation < 0) {
            rotation = 90 - rotation;
        }

        // 90 sets labelFlags bit 8. Only when rotation is neither 90 nor 180 and attribute -256 is
        // 1 does the label get bit 4, with rotation replaced by 255.
        if (rotation == 90) {
            labelFlags |= 8;
        } else if (rotation == 180) { // -90 is stored as 90 - (-90); Tick rot 3 (bits 2-4) is 90 degrees clockwise, read back as -90 by ChartParser.readMarkerStyle and RecordDecoder.readBrush
            labelFlags |= 12;
        } else if (AttrHelper.getIntAttrB(this.doc, this.index, 131072, axis, 26, -256) == 1) {
            labelFlags |= 4;
            rotation = 255;
        }

        // An auto-rotate value of exactly 1 adds labelFlags bit 32. This happens independently of
        // the rotation branch above.
        int autoRotate = AttrHelper.getIntAttrB(this.doc, this.index, 131072, axis, 26, -149);
        if (autoRotate == 1) {
            labelFlags |= 32;
        }

        this.out.seek(labelFlags);
        // Without a colour a fixed 77 takes the place of the palette index. Otherwise the
        // formatter's index for color.d() is emitted.
        if (color == null) {
            this.out.seek(77);
        } else {
            this.out.seek(this.context.formatter.getColorIndex(color.d()));
        }

        this.out.seek(rotation);
    }

    /**
     * Emits one axis, bracketed by writeFlag(true) and writeFlag(false). The order is: alignment,
     * scale block, optional scale and number-format blocks, tick and label properties, font, and
     * then the line and wall attributes. drawWalls and valueAxes come from writeContent.
     * showLabels decides whether any label-related block is written.
     */
    private void writeStyle(int axis, boolean drawWalls, boolean showLabels, boolean valueAxes) throws IOException {
        this.writeVerticalAlign(axis);
        this.context.writeFlag(this.out, true);
        int displayFlags = AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, -190);
        int axisOptions = AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, -189);
        int autoFlags = AttrHelper.getIntAttrB(this.doc, this.index, 131072, axis, 29, -140);
        int rangeKind;
        // With option bits 8 and 4 both clear, and labels shown or an odd axis or value axes, the
        // choice is made by option bit 1. In every other case the axis gets the category scale
        // block.
        if ((axisOptions & 8) != 8 && (axisOptions & 4) != 4 && (showLabels || axis % 2 != 0 || valueAxes)) {
            if ((axisOptions & 1) != 1) {
                // rangeKind -1 means no scale block was written for this axis.
                rangeKind = -1;
            } else {
                // Only an even-numbered axis in a chart without value axes counts as a category
                // axis; every odd axis takes the value-scale path.
                boolean categoryAxis = axis % 2 == 0 && !valueAxes;
                if (categoryAxis) {
                    this.writeTabLeader(axis, autoFlags);
                    rangeKind = 0;
                } else {
                    this.writeBorderWidths(axis, autoFlags);
                    int frameWidth = AttrHelper.getIntAttrB(this.doc, this.index, 131072, axis, 29, -138);
                    // The frame and its label are written only for a positive frame width on item
                    // 29.
                    if (frameWidth > 0) {
                        this.writeFrame(axis);
                    }

                    rangeKind = 1;
                }
            }
        } else {
            this.writeTabLeader(axis, autoFlags);
            rangeKind = 0;
        }

        if (showLabels) {
            int scale = AttrHelper.getIntAttrB(this.doc, this.index, 131072, axis, 26, -148);
            // A scale other than 100 is emitted only when the axis did not get the value-scale
            // block (rangeKind != 1).
            if (scale != 100 && rangeKind != 1) {
                this.out.writeBytes(new byte[0]);
                byte[] empty = new byte[0];
                this.out.writeBytes(empty);
                this.out.writeBytes(empty);
                this.out.writeBytes(new byte[0]);
                this.out.seek(2134);
                this.out.seek(12);
                this.out.seek(2134);
                this.out.setMark(2);
                this.out.seek(scale);
                this.out.seek(2);
                this.out.seek(33561);
                this.out.setMark(2);
            }

            int formatId = AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, 25);
            // The number format is written only when display bit 4 is clear and the axis has a
            // format id. The formatter registers the format text and returns the index that is
            // emitted.
            if (!FileUtil2.isBitSet(displayFlags, 4) && formatId != -1) {
                int formatIndex = this.context.formatter.addString(AttrHelper.getTextAttrF(this.doc, 268435485, formatId, 124),
                        AttrHelper.getIntAttrB(this.doc, this.index, 131072, axis, 25, -260));
                this.out.seek(4174);
                this.out.seek(2);
                this.out.seek(formatIndex);
            }

            int fontIndex = AttrHelper.getIntAttrIndexed(this.doc, this.index, 131072, axis, 10, false);
            // Integer.MAX_VALUE means the axis has no own font, so the chart's baseIndex is used.
            // When that is -1 under explicit width, the theme colour is used instead. Axis 1 uses
            // theme 5, axis 4 uses 33 and the others use 6, the same mapping as writeAttributes.
            if (fontIndex == 2147483647) {
                fontIndex = this.context.baseIndex;
                if (this.context.hasExplicitWidth && fontIndex == -1) {
                    int themeId = 6;
                    if (axis == 1) {
                        themeId = 5;
                    } else if (axis == 4) {
                        themeId = 33;
                    }

                    fontIndex = this.context.getMappedColor(themeId);
                }
            }

            // Last fallback: defaultFont, so writeCellProperties and writeBulletType receive -1
            // only when defaultFont itself is -1.
            if (fontIndex == -1) {
                fontIndex = this.context.defaultFont;
            }

            this.writeCellProperties(axis, axisOptions, fontIndex);
            this.writeBulletType(fontIndex, axis);
        }

        // Line types 0, 1 and 2 are always attempted, and each may emit nothing. Type 3 (walls or
        // floor) is emitted only when drawWalls holds and the axis is not 4.
        this.writeAttributes(axis, 0);
        this.writeAttributes(axis, 1);
        this.writeAttributes(axis, 2);
        if (drawWalls && axis != 4) {
            this.writeAttributes(axis, 3);
        }

        this.context.writeFlag(this.out, false);
    }

    // Converts a day number into months (unit 1) or years (other units) counted from 1900.
    private int convertDateValue(int value, int unit) {
        if (unit == 0) {
            return value;
        } else {
            // DateFormatter.calendar is a shared static instance, so this call overwrites its
            // fields for every other user. The numeric field constants are DAY_OF_YEAR (6),
            // MILLISECOND (14), YEAR (1) and MONTH (2).
            Calendar calendar = DateFormatter.calendar;
            calendar.set(6, value - 1);
            calendar.set(14, 0);
            calendar.set(1, 1900);
            calendar.set(2, 0);
            // Unit 1 counts months since January 1900 as years * 12 + month. Example: year 1901,
            // month 2 gives 1 * 12 + 2 = 14. Any other non-zero unit gives whole years since 1900.
            return unit == 1 ? (calendar.get(1) - 1900) * 12 + calendar.get(2) : calendar.get(1) - 1900;
        }
    }

    /**
     * Emits the plot-area frame for group 0: a border record followed by a fill record, all inside
     * a writeFlag bracket.
     */
    private void writeImage() throws IOException {
        this.out.seek(4149);
        this.out.setMark(2);
        this.out.seek(4146);
        this.out.seek(4);
        this.out.setMark(2);
        this.out.seek(3);
        this.context.writeFlag(this.out, true);
        int chartType = AttrHelper.getIntAttrNoDefault(this.doc, this.index, 196608, 16209);
        // The type word holds the main type in its high 16 bits and the subtype in its low 4 bits.
        int mainType = chartType >> 16;
        int subType = chartType & 15;
        // Main types 10 to 12, and types 0 and 1 with subtype above 2, take the else branch, which
        // uses items 72 and 66. Everything else uses items 27 and 19. Example: 0x00010003 gives
        // main 1, subtype 3, so it takes the else branch.
        if (mainType != 10 && mainType != 11 && mainType != 12 && (mainType != 0 || subType <= 2) && (mainType != 1 || subType <= 2)) {
            int lineId = AttrHelper.getIntAttr(this.doc, this.index, 262144, 27);
            int lineStyle = AttrHelper.getIntAttrDSecond(this.doc, 268435487, lineId, -155);
            byte[] data;
            if (this.context.hasExplicitWidth && (lineStyle == -1 || lineStyle == 0)) {
                g lineColor = PieLabelUtil.elementColor(this.context.firstLine, 1);
                int lineWeight = PieLabelUtil.getLineWeight(this.context.firstLine, 1);
                data = this.context.buildColorData(0, lineColor, lineWeight);
                this.out.writeBytes(data);
            } else if (lineId == -1) {
                this.out.seek(4103);
                this.out.seek(12);
                this.out.skip(8421504);
                this.out.setMark(6);
                this.out.seek(this.context.formatter.getColorIndex(8421504));
            } else {
                data = this.context.buildEffectData(lineId, 0, -1, 0);
                this.out.writeBytes(data);
            }

            byte[] frameData;
            int hasFill = AttrHelper.getIntAttrNoDefault(this.doc, this.index, 196608, 16199);
            int fillId = AttrHelper.getIntAttr(this.doc, this.index, 262144, 19);
            int fillStyle = AttrHelper.getIntAttrDSecond(this.doc, 268435479, fillId, -210);
            if (this.context.hasExplicitWidth && (fillStyle == -1 || fillStyle == 0)) {
                Object[] extras = new Object[3];
                aa paint = PieLabelUtil.getFill(this.context.firstLine, 1, null, extras);
                this.context.writePaint(this.out, paint, extras, false);
            } else if (hasFill != -1 && fillId != -1) {
                frameData = this.context.buildFrameData(fillId, 0, false);
                this.out.writeBytes(frameData);
                if (this.context.useAltColor) {
                    this.context.writeToTempFile(this.out, AttrHelper.getIntAttr(this.doc, this.index, 262144, 19), false);
                }
            } else {
                this.out.seek(4106);
                this.out.seek(16);
                this.out.skip(789516);
                this.out.setMark(4);
                this.out.skip(1);
                this.out.seek(this.context.formatter.getColorIndex(12632256));
                this.out.seek(this.context.formatter.getColorIndex(0));
            }
        } else {
            int attrId = AttrHelper.getIntAttr(this.doc, this.index, 262144, 72);
            byte[] data;
            // Both -1 and Integer.MAX_VALUE mean the item is absent. In that case nothing is
            // emitted for the border here, and nothing for the fill below.
            if (attrId != -1 && attrId != Integer.MAX_VALUE) {
                data = this.context.buildEffectData(attrId, 0, -1, 0);
                this.out.writeBytes(data);
            }

            attrId = AttrHelper.getIntAttr(this.doc, this.index, 262144, 66);
            if (attrId != -1 && attrId != Integer.MAX_VALUE) {
                // A fill style of exactly 0 gives the fixed default fill; any other style,
                // including -1, uses the stored frame data.
                if (AttrHelper.getIntAttrDSecond(this.doc, 268435479, attrId, -210) != 0) {
                    data = this.context.buildFrameData(attrId, 0, false);
                    this.out.writeBytes(data);
                    if (this.context.useAltColor) {
                        this.context.writeToTempFile(this.out, attrId, false);
                    }
                } else {
                    this.out.seek(4106);
                    this.out.seek(16);
                    this.out.skip(16777215);
                    this.out.setMark(4);
                    this.out.seek(1);
                    this.out.seek(1);
                    this.out.seek(this.context.formatter.getColorIndex(16777215));
                    this.out.seek(77);
                }
            }
        }

        this.context.writeFlag(this.out, false);
    }

    /**
     * Called by writeStyle only for a positive frame width. It emits the width and then draws the
     * label stored at item axis + 5 under kind 786432.
     */
    private void writeFrame(int axis) throws IOException {
        int frameWidth = AttrHelper.getIntAttrB(this.doc, this.index, 131072, axis, 29, -138);
        this.out.skip(1050711);
        this.out.skip(2135);
        this.out.writeInt(frameWidth);
        this.out.setMark(7);
        this.out.skip(213081);
        this.out.skip(788564);
        this.out.skip(2132);
        this.out.seek(16);
        this.out.setMark(6);
        if (this.helper == null) {
            this.helper = new DataLabelWriter(this.out, this.doc, this.index, this.owner);
        }

        int labelIndex = axis + 5;
        // Only a stored -186 value of exactly 0 gives flag 0; -1 or any other value gives 1.
        int labelFlag = AttrHelper.getIntAttrDThird(this.doc, this.index, 786432, labelIndex, -186) == 0 ? 0 : 1;
        this.helper.drawLabel(3, labelIndex, labelFlag);
        this.out.skip(788565);
        this.out.skip(2133);
        this.out.seek(16);
        this.out.setMark(6);
    }

    /**
     * Emits the value-axis scale: five doubles from items 135 to 139 (minimum, maximum, major
     * unit, minor unit, cross value). Each is written as its IEEE bit pattern, or replaced by
     * setMark(8) and flagged as auto.
     */
    private void writeBorderWidths(int axis, int autoFlags) {
        this.out.seek(4127);
        this.out.seek(42);
        // rangeFlags starts at 256. autoFlags bits 1 to 16 copy straight across, 128 becomes 64
        // and 256 becomes 128, and bits 32 and 64 have no effect here. Example: autoFlags 0x81
        // gives 256 | 1 | 64 = 321.
        int rangeFlags = 256;
        if ((autoFlags & 1) == 1) {
            rangeFlags |= 1;
            this.out.setMark(8);
        } else {
            double minimum = AttrHelper.getDoubleAttr(this.doc, this.index, 131072, axis, 135);
            this.out.writeLong(Double.doubleToLongBits(minimum));
        }

        if ((autoFlags & 2) == 2) {
            rangeFlags |= 2;
            this.out.setMark(8);
        } else {
            double maximum = AttrHelper.getDoubleAttr(this.doc, this.index, 131072, axis, 136);
            this.out.writeLong(Double.doubleToLongBits(maximum));
        }

        if ((autoFlags & 4) == 4) {
            rangeFlags |= 4;
            this.out.setMark(8);
        } else {
            double majorUnit = AttrHelper.getDoubleAttr(this.doc, this.index, 131072, axis, 137);
            this.out.writeLong(Double.doubleToLongBits(majorUnit));
        }

        if ((autoFlags & 8) == 8) {
            rangeFlags |= 8;
            this.out.setMark(8);
        } else {
            double minorUnit = AttrHelper.getDoubleAttr(this.doc, this.index, 131072, axis, 138);
            this.out.writeLong(Double.doubleToLongBits(minorUnit));
        }

        if ((autoFlags & 16) == 16) {
            rangeFlags |= 16;
            this.out.setMark(8);
        } else {
            double crossValue = AttrHelper.getDoubleAttr(this.doc, this.index, 131072, axis, 139);
            this.out.writeLong(Double.doubleToLongBits(crossValue));
        }

        if ((autoFlags & 128) == 128) {
            rangeFlags |= 64;
        }

        if ((autoFlags & 256) == 256) {
            rangeFlags |= 128;
        }

        this.out.seek(rangeFlags);
    }

    /**
     * Emits the font record index for an axis. Nothing is written when context.getFontIndex
     * returns -1.
     */
    private void writeBulletType(int fontIndex, int axis) {
        int defaultValue = 0;
        int value = AttrHelper.getIntAttrIndexed(this.doc, this.index, 131072, axis, -188, false);

        int flag;
        // 0 gives flag 0, and any explicit non-zero value gives 1. Integer.MAX_VALUE means unset,
        // so the chart-level -194 attribute decides.
        if (value == 0) {
            flag = 0;
        } else if (value == Integer.MAX_VALUE) {
            defaultValue = AttrHelper.getIntAttr(this.doc, this.index, 196608, -194);
            flag = defaultValue == 0 ? 0 : 1;
        } else {
            flag = 1;
        }

        int fontRecord = this.context.getFontIndex(fontIndex, flag);
        if (fontRecord != -1) {
            this.out.seek(4134);
            this.out.seek(2);
            this.out.seek(fontRecord);
        }
    }

    /**
     * lineType 0 is the axis line (item 70). Types 1 and 2 are gated by display bits 2 and 64 and
     * use items 71 and 82. Type 3 writes the wall or floor border and fill, for axis 0 from items
     * 27 and 19 and for axis 1 from items 74 and 68. Every branch that emits starts with the same
     * 4129, 2, lineType header.
     */
    private void writeAttributes(int axis, int lineType) throws IOException {
        byte[] data;
        int lineId;
        int lineStyle;
        if (lineType == 0) {
            lineId = AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, 70);
            lineStyle = AttrHelper.getIntAttrDSecond(this.doc, 268435487, lineId, -155);
            if (this.context.hasExplicitWidth && (lineStyle == -1 || lineStyle == 0)) {
                int themeId = 6;
                if (axis == 1) {
                    themeId = 5;
                } else if (axis == 4) {
                    themeId = 33;
                }

                g lineColor = PieLabelUtil.getAxisLineColor(this.context.firstLine, themeId);
                int lineWeight = PieLabelUtil.getAxisLineWeight(this.context.firstLine, themeId);
                data = this.context.buildColorData(0, lineColor, lineWeight);
            } else {
                data = this.context.buildEffectData(lineId, 0, -1, 0);
            }

            int lineFlags = AttrHelper.getIntAttr(this.doc, this.index, 196608, -197);
            // The per-axis bit in the chart-level -197 word is 2^axis * 16, doubled for axis 4.
            // Axis 0 gives 16, axis 1 gives 32, axis 3 gives 128 and axis 4 gives 512.
            int mask = (int) Math.pow(2.0D, (double) axis) * 16;
            if (axis == 4) {
                mask *= 2;
            }

            // When the bit is set and there is neither explicit width nor a real line record (id 0
            // or -1), the method returns before any header is emitted. Otherwise it patches byte
            // 12 of the built line data. When the bit is clear, byte 8 is set to 5. Both patches
            // assume the builders return at least 13 bytes.
            if ((lineFlags & mask) == mask) {
                if (!this.context.hasExplicitWidth && (lineId == 0 || lineId == -1)) {
                    return;
                }

                data[12] |= 4;
            } else {
                data[8] = 5;
            }

            this.out.seek(4129);
            this.out.seek(2);
            this.out.seek(lineType);
            this.out.writeBytes(data);
        } else if (lineType == 1) {
            if ((AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, -190) & 2) == 0) {
                return;
            }

            lineId = AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, 71);
            lineStyle = AttrHelper.getIntAttrDSecond(this.doc, 268435487, lineId, -155);
            this.out.seek(4129);
            this.out.seek(2);
            this.out.seek(lineType);
            if (this.context.hasExplicitWidth && (lineStyle == -1 || lineStyle == 0)) {
                aa paint = PieLabelUtil.elementColor(this.context.firstLine, 11);
                // A gradient contributes only its first colour. Any other paint type falls back to
                // the stored effect data for lineId.
                if (paint instanceof g) {
                    this.out.writeBytes(this.context.buildColorData(0, (g) paint, 1));
                } else if (paint instanceof ExtendedGradientSpec) {
                    this.out.writeBytes(this.context.buildColorData(0, ((ExtendedGradientSpec) paint).getColors()[0], 1));
                } else {
                    this.out.writeBytes(this.context.buildEffectData(lineId, 0, -1, 0));
                }
            } else {
                data = this.context.buildEffectData(lineId, 0, -1, 0);
                this.out.writeBytes(data);
            }
        } else if (lineType == 2) {
            if ((AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, -190) & 64) == 0) {
                return;
            }

            lineId = AttrHelper.getIntAttrDThird(this.doc, this.index, 131072, axis, 82);
            lineStyle = AttrHelper.getIntAttrDSecond(this.doc, 268435487, lineId, -155);
            this.out.seek(4129);
            this.out.seek(2);
            this.out.seek(lineType);
            if (this.context.hasExplicitWidth && (lineStyle == -1 || lineStyle == 0)) {
                aa paint = PieLabelUtil.elementColor(this.context.firstLine, 31);
                if (paint instanceof g) {
                    this.out.writeBytes(this.context.buildColorData(0, (g) paint, 1));
                } else if (paint instanceof ExtendedGradientSpec) {
                    this.out.writeBytes(this.context.buildColorData(0, ((ExtendedGradientSpec) paint).getColors()[0], 1));
                } else {
                    this.out.writeBytes(this.context.buildEffectData(lineId, 0, -1, 0));
                }
            } else {
                data = this.context.buildEffectData(lineId, 0, -1, 0);
                this.out.writeBytes(data);
            }
        } else if (lineType == 3) {
            this.out.seek(4129);
            this.out.seek(2);
            this.out.seek(lineType);
            aa paint;
            int fillId;
            int fillStyle;
            if (axis == 0) {
                lineId = AttrHelper.getIntAttr(this.doc, this.index, 262144, 27);
                lineStyle = AttrHelper.getIntAttrDSecond(this.doc, 268435487, lineId, -155);
                if (this.context.hasExplicitWidth && (lineStyle == -1 || lineStyle == 0)) {
                    g lineColor = PieLabelUtil.elementColor(this.context.firstLine, 38);
                    int lineWeight = PieLabelUtil.getLineWeight(this.context.firstLine, 38);
                    data = this.context.buildColorData(0, lineColor, lineWeight);
                    this.out.writeBytes(data);
                } else {
                    data = this.context.buildEffectData(lineId, 0, -1, 0);
                    this.out.writeBytes(data);
                }

                fillId = AttrHelper.getIntAttr(this.doc, this.index, 262144, 19);
                fillStyle = AttrHelper.getIntAttrDSecond(this.doc, 268435479, fillId, -210);
                if (this.context.hasExplicitWidth && (fillStyle == -1 || fillStyle == 0)) {
                    Object[] extras = new Object[3];
                    paint = PieLabelUtil.getFill(this.context.firstLine, 38, null, extras);
                    this.context.writePaint(this.out, paint, extras, false);
                } else if (AttrHelper.getFloatAttrDefault(this.doc, this.index, 196608, 16199) != -1.0F) {
                    data = this.context.buildFrameData(fillId, 0, false);
                    this.out.writeBytes(data);
                    if (this.context.useAltColor) {
                        this.context.writeToTempFile(this.out, fillId, false);
                    }
                } else {
                    this.out.seek(4106);
                    this.out.seek(16);
                    this.out.skip(789516);
                    this.out.setMark(4);
                    this.out.skip(1);
                    this.out.seek(this.context.formatter.getColorIndex(12632256));
                    this.out.seek(this.context.formatter.getColorIndex(0));
                }
            } else if (axis == 1) {
                lineId = AttrHelper.getIntAttr(this.doc, this.index, 262144, 74);
                lineStyle = AttrHelper.getIntAttrDSecond(this.doc, 268435487, lineId, -155);
                if (this.context.hasExplicitWidth && (lineStyle == -1 || lineStyle == 0)) {
                    g lineColor = PieLabelUtil.elementColor(this.context.firstLine, 37);
                    int lineWeight = PieLabelUtil.getLineWeight(this.context.firstLine, 37);
                    data = this.context.buildColorData(0, lineColor, lineWeight);
                    this.out.writeBytes(data);
                } else {
                    data = this.context.buildEffectData(lineId, 0, -1, 0);
                    this.out.writeBytes(data);
                }

                fillId = AttrHelper.getIntAttr(this.doc, this.index, 262144, 68);
                fillStyle = AttrHelper.getIntAttrDSecond(this.doc, 268435479, fillId, -210);
                if (this.context.hasExplicitWidth && (fillStyle == -1 || fillStyle == 0)) {
                    Object[] extras = new Object[3];
                    paint = PieLabelUtil.getFill(this.context.firstLine, 37, null, extras);
                    this.context.writePaint(this.out, paint, extras, false);
                } else if (fillId != -1 && fillId != Integer.MAX_VALUE) {
                    data = this.context.buildFrameData(fillId, 0, false);
                    this.out.writeBytes(data);
                    if (this.context.useAltColor) {
                        this.context.writeToTempFile(this.out, fillId, false);
                    }
                } else {
                    // The axis-1 default fill emits fixed 77 and 78 where the axis-0 branch emits
                    // formatter colour indexes.
                    this.out.seek(4106);
                    this.out.seek(16);
                    this.out.setMark(4);
                    this.out.skip(16777215);
                    this.out.seek(1);
                    this.out.seek(1);
                    this.out.seek(77);
                    this.out.seek(78);
                }
            }
        }

    }

    /**
     * Returns true for main types 0, 1 and 5 with subtype above 2, type 2 with subtype 6, and
     * types 10 to 13. Every listed case and any unknown type returns false. writeContent passes
     * the full low 16 bits as subType, so 0x00020006 yields true.
     */
    private boolean isDrawable(int chartType, int subType) {
        switch (chartType) {
            case 0:
            case 1:
                if (subType > 2) {
                    return true;
                }

                return false;
            case 2:
                if (subType == 6) {
                    return true;
                }

                return false;
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            default:
                return false;
            case 5:
                if (subType > 2) {
                    return true;
                }

                return false;
            case 10:
            case 11:
            case 12:
            case 13:
                return true;
        }
    }

    /**
     * Writes one chart group and, for group 0 with a secondary group, the secondary group after
     * it. values is passed through unchanged to ChartRecordWriter.
     */
    protected void writeContent(int group, double[] values) throws IOException {
        // mode must be set before writeFill, which reads it.
        this.mode = group;
        IntArrayList chartTypes = new IntArrayList();
        // normalizeTable fills chartTypes with pairs: even entries are turned into -x - 1 for the
        // record writer, and odd entries carry the type word. Its result tells whether a secondary
        // group exists, and it controls both the group count below and the recursion at the end.
        boolean hasSecondary = this.context.normalizeTable(chartTypes, group);
        if (group == 0) {
            this.out.seek(4166);
            this.out.seek(2);
            if (hasSecondary) {
                this.out.seek(2);
            } else {
                this.out.seek(1);
            }
        }

        this.writeFill();
        boolean drawWalls;
        // Walls are considered only for group 0 and only when attribute 59 is unset (-1).
        if (group == 0 && AttrHelper.getIntAttr(this.doc, this.index, 196608, 59) == -1) {
            int chartType = AttrHelper.getIntAttrNoDefault(this.doc, this.index, 196608, 16209);
            drawWalls = this.isDrawable(chartType >> 16, chartType & 0xFFFF);
        } else {
            drawWalls = false;
        }

        // The axis section is skipped when there are no pairs, or when there is exactly one pair
        // whose type's main part is 3 or 6.
        if (chartTypes.size() != 0 && (chartTypes.size() != 2 || chartTypes.get(1) >> 16 != 3 && chartTypes.get(1) >> 16 != 6)) {
            int lineFlags = AttrHelper.getIntAttr(this.doc, this.index, 196608, -197);
            int[] textIndexes = ChartEditUtil.getTextIndexes(this.doc, this.index);
            boolean valueAxes;
            // Value axes apply only when there is exactly one pair and its main type is 4 or 8.
            if (chartTypes.size() == 2 && (chartTypes.get(1) >> 16 == 4 || chartTypes.get(1) >> 16 == 8)) {
                valueAxes = true;
            } else {
                valueAxes = false;
            }

            // Group 0 writes axes 0 and 1, and group 1 writes axes 2 and 3.
            int firstAxis = group * 2;
            // & and | evaluate both sides, and | binds more loosely than &. So main type 7 alone
            // is enough to show labels on the first axis. Otherwise the axis must appear in
            // textIndexes and have line-flag bit firstAxis + 4. The second axis uses bit firstAxis
            // + 5.
            this.writeStyle(firstAxis, drawWalls, FileUtil2.indexOfInt(textIndexes, firstAxis) != -1 & FileUtil2.isBitSet(lineFlags, firstAxis + 4) | (chartTypes.size() >= 2 && chartTypes.get(1) >> 16 == 7), valueAxes);
            int secondAxis = firstAxis + 1;
            this.writeStyle(secondAxis, drawWalls, FileUtil2.indexOfInt(textIndexes, secondAxis) != -1 & FileUtil2.isBitSet(lineFlags, firstAxis + 5), valueAxes);
            int mainType = chartTypes.get(1) >> 16;
            int subType = chartTypes.get(1) & 15;
            // && binds tighter than ||, so axis 4 is written for subtype 6 of main types 0, 2, 10,
            // 11 and 12, for type 5 with subtype above 2, or for any type 13.
            if ((mainType == 0 || mainType == 2 || mainType == 10 || mainType == 11 || mainType == 12) && subType == 6 || mainType == 5 && subType > 2 || mainType == 13) {
                this.writeStyle(4, drawWalls, FileUtil2.indexOfInt(textIndexes, 4) != -1 & FileUtil2.isBitSet(lineFlags, 9), valueAxes);
            }

            int[] dataIndexes = ChartEditUtil.getTitleIndexes(this.doc, this.index); // choice: the items read below under kind 786432 are the ones getTitleIndexes collects
            // Title items are checked at secondAxis, firstAxis + 2 and firstAxis + 9: items 1, 2
            // and 9 for group 0, and items 3, 4 and 11 for group 1. Each shares the lazily created
            // helper.
            if (FileUtil2.indexOfInt(dataIndexes, secondAxis) != -1) {
                if (this.helper == null) {
                    this.helper = new DataLabelWriter(this.out, this.doc, this.index, this.owner);
                }

                int labelFlag = AttrHelper.getIntAttrDThird(this.doc, this.index, 786432, secondAxis, -186) == 0 ? 0 : 1;
                this.helper.drawLabel(3, secondAxis, labelFlag);
            }

            int labelIndex = firstAxis + 2;
            if (FileUtil2.indexOfInt(dataIndexes, labelIndex) != -1) {
                if (this.helper == null) {
                    this.helper = new DataLabelWriter(this.out, this.doc, this.index, this.owner);
                }

                int labelFlag = AttrHelper.getIntAttrDThird(this.doc, this.index, 786432, labelIndex, -186) == 0 ? 0 : 1;
                this.helper.drawLabel(3, labelIndex, labelFlag);
            }

            int extraLabelIndex = firstAxis + 9;
            if (FileUtil2.indexOfInt(dataIndexes, extraLabelIndex) != -1) {
                if (this.helper == null) {
                    this.helper = new DataLabelWriter(this.out, this.doc, this.index, this.owner);
                }

                int labelFlag = AttrHelper.getIntAttrDThird(this.doc, this.index, 786432, extraLabelIndex, -186) == 0 ? 0 : 1;
                this.helper.drawLabel(3, extraLabelIndex, labelFlag);
            }
        }

        if (group == 0) {
            this.writeImage();
        }

        // Group 0 records use type 58 and group 1 records use 59.
        int recordType = group == 0 ? 58 : 59;
        ChartRecordWriter recordWriter = new ChartRecordWriter(this.out, this.doc, this.index, this.owner);
        if (chartTypes.size() > 0) {
            int count = chartTypes.size();

            // Walks the list two entries at a time. Example: pair (2, 0x00040000) calls write(-3,
            // 0x40000, recordType, values). The loop assumes an even count.
            for (int i = 0; i < count; i += 2) {
                recordWriter.write(-chartTypes.get(i) - 1, chartTypes.get(i + 1), recordType, values);
            }
        }

        // Closes the writeFlag(true) opened in writeFill, before any secondary group starts.
        this.context.writeFlag(this.out, false);
        // Recurses at most once, because the group-1 call never meets group == 0. The secondary
        // group gets null values.
        if (group == 0 && hasSecondary) {
            this.writeContent(1, (double[]) null);
        }

    }

}
