/*
 * Writes one chart text label into a DataStream, choosing among nine label kinds through
 * chartType. drawLabel is the entry point. It resets the per-label fields, picks the attribute
 * table, decides whether output is grouped, and calls resolveText to fill text, fontIndex and
 * runLengths. It may stop early for an empty type 3 label. Otherwise it calls writeLabel,
 * writeHeader, writeLine, writeRuns, writeDisplay, writeText, writeBorder and writeAlignment, plus
 * writeShape for types 4, 5 and 9, bracketed by formatter.writeFlag(true/false). flags and
 * separatorText must be set before drawLabel and persist between calls, as does the offsets cache
 * until clearOffsets.
 */
package emo.fc.chart;

import com.android.a.a.aa;

import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieLabelUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;
import app.doors.AttributeTable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import app.table.action.TextEditor;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.IntArrayList;
import app.ui.widget.FormatAttributes;

import java.io.IOException;

/**
 * Holds the state that drawLabel resets on each call and the private write steps read. One
 * instance is bound to a single stream, record and chart index, so it can be reused for successive
 * labels of that chart.
 */
public class DataLabelWriter {
    /**
     * Chosen per label by drawLabel. Every write step branches on it, and the values compared are
     * 1 to 9.
     */
    private int chartType;
    /**
     * Receives all output. Its order of seek, skip, writeInt, setMark and write* calls is the
     * serialized form.
     */
    private DataStream writer;
    /**
     * Every attribute lookup reads from this record through AttrHelper and ChartEditUtil. Styles
     * are built from its parent's attribute table.
     */
    private DoorsRecord document;
    /**
     * Passed as the chart index to every attribute lookup.
     */
    private int index;
    /**
     * Taken once from ChartWriter2, so all labels of this writer share its default font, base
     * index and font, color and string registration.
     */
    private TextStyleConverter formatter;
    /**
     * Null means no text was resolved. resolveText strips one trailing newline, and writeText may
     * cut it to 255 chars.
     */
    private String text;
    /**
     * -1 means unresolved. drawLabel resets it, and resolveText then fills it, falling back to
     * formatter.defaultFont for most types.
     */
    private int fontIndex;
    /**
     * For type 5, the bits above 16 hold a parent row, read as subType >> 16, and writeAlignment
     * writes its low 16 bits as (short) subType.
     */
    private int subType;
    // text runs, stored as (length, font) pairs
    private IntArrayList runLengths;
    // cache of (number format index, -format id) pairs
    private IntArrayList offsets;
    /**
     * Set through setFlags and kept across labels. Its low bits drive the styleFlags bits in
     * writeLabel, grouping in drawLabel, and the checks in writeShape and writeDisplay.
     */
    private int flags;
    /**
     * Decided in drawLabel. When true, most steps add a 2129, n, 2129 triple before their block
     * and extra setMark calls.
     */
    private boolean grouped;
    /**
     * Set through setSeparatorText. writeLabelString replaces null with "" and stores that back.
     */
    private String separatorText;

    /**
     * Keeps only references. The style helper is fetched once here, so font and format indexes it
     * hands out are shared by every label drawn later.
     */
    public DataLabelWriter(DataStream stream, DoorsRecord doorsRecord, int i, ChartWriter2 chartWriter2) {
        this.writer = stream;
        this.document = doorsRecord;
        this.index = i;
        this.formatter = chartWriter2.getStyleHelper();
    }

    /**
     * Writes the label's main block: alignment, a color from the label's style, position, style
     * bits, color index, placement and rotation. Types 1, 2 and 7, and type 6, take short fixed
     * layouts and return early. tableIndex is -1 for types other than 4, 5, 8 and 9, and
     * fallbackColor is the value resolveText returned, which is non-null only on its TextEditor
     * path.
     */
    private void writeLabel(int tableIndex, com.android.a.a.g fallbackColor) {
        this.writer.seek(4133);
        this.writer.seek(32);
        // Bit value for the short layouts. Type 1 starts at 176, others at 48, and a missing color
        // ORs in 49. For example, type 2 without color gives 48 | 49 = 49, and type 1 gives 176 |
        // 49 = 177.
        int index2 = 48;
        if (this.chartType == 1 || this.chartType == 2 || this.chartType == 7) {
            this.writer.writeInt(2);
            this.writer.writeInt(2);
            this.writer.seek(1);
            // A style is built only once fontIndex is resolved. Otherwise the fallback value from
            // resolveText is used as is.
            FormatAttributes formatAttributes = this.fontIndex != -1 ? AttributeUtils.createStyleByIndex(this.fontIndex, this.document.getParent().getAttributeTable()) : null;
            com.android.a.a.g backColor = formatAttributes != null ? formatAttributes.getBackColor() : fallbackColor;
            if (this.chartType == 1) {
                index2 = 176;
            }
            // With no color found, ConstantPool.paletteBlack is substituted so the c(), e(), f()
            // and d() calls below always have a receiver, and the bit set in index2 records the
            // substitution.
            if (backColor == null) {
                index2 |= 49;
                backColor = ConstantPool.paletteBlack;
            }
            this.writer.writeInt(backColor.c());
            this.writer.writeInt(backColor.e());
            this.writer.writeInt(backColor.f());
            this.writer.writeInt(0);
            this.writer.skip(-54);
            this.writer.skip(-93);
            this.writer.setMark(8);
            this.writer.seek(index2);
            // formatter.formatter maps the value's d() to a palette index, which is what the
            // stream gets here rather than the raw value.
            this.writer.seek(this.formatter.formatter.getColorIndex(backColor.d()));
            this.writer.seek(10320);
            this.writer.setMark(2);
            return;
        }
        FormatAttributes formatAttributes2 = null;
        // Type 6 keeps index2 at 48 when a color is found and uses 177 only when it falls back to
        // paletteBlack.
        if (this.chartType == 6) {
            if (this.fontIndex != -1) {
                formatAttributes2 = AttributeUtils.createStyleByIndex(this.fontIndex, this.document.getParent().getAttributeTable());
            }
            com.android.a.a.g textColor = formatAttributes2 != null ? formatAttributes2.getBackColor() : fallbackColor;
            if (textColor == null) {
                index2 = 177;
                textColor = ConstantPool.paletteBlack;
            }
            this.writer.seek(514);
            this.writer.seek(1);
            if (textColor != null) {
                this.writer.writeInt(textColor.c());
                this.writer.writeInt(textColor.e());
                this.writer.writeInt(textColor.f());
                this.writer.writeInt(0);
            } else {
                this.writer.setMark(4);
            }
            this.writer.skip(-211);
            this.writer.skip(-36);
            this.writer.setMark(8);
            this.writer.seek(index2);
            this.writer.seek(this.formatter.formatter.getColorIndex(textColor.d()));
            this.writer.seek(9024);
            this.writer.setMark(2);
            return;
        }
        if (this.chartType == 3) {
            // Type 3 always reads its attributes from table 786432, overriding the -1 that
            // drawLabel passes for this type.
            tableIndex = 786432;
        }
        if (this.fontIndex == -1 || this.fontIndex == -1) {
            // Every path below needs a style, so an unresolved font falls back to the formatter's
            // default.
            this.fontIndex = this.formatter.defaultFont;
        }
        formatAttributes2 = AttributeUtils.createStyleByIndex(this.fontIndex, this.document.getParent().getAttributeTable());
        com.android.a.a.g textColor = formatAttributes2 != null ? formatAttributes2.getBackColor() : fallbackColor;
        int styleFlags;
        // Bit 1 of styleFlags marks that the label's own style gave no back color. The default
        // font's style is then tried, and paletteBlack is substituted at the write if that also
        // fails.
        if (textColor == null) {
            FormatAttributes defaultAttributes = AttributeUtils.createStyleByIndex(this.formatter.defaultFont, this.document.getParent().getAttributeTable());
            if (defaultAttributes != null) {
                textColor = defaultAttributes.getBackColor();
            }
            styleFlags = 1;
        } else {
            styleFlags = 0;
        }
        if (this.chartType == 3) {
            // Integer.MAX_VALUE is what the indexed lookup yields when the attribute is absent.
            // Bit 16 is set only for an existing attribute with bit 1 and no text, and otherwise
            // bit 64 when no object sits at that position.
            int linkFlags = AttrHelper.getIntAttrIndexed(this.document, this.index, tableIndex, this.subType, -187, false);
            if (linkFlags != Integer.MAX_VALUE && (linkFlags & 1) == 1 && (this.text == null || this.text.length() == 0)) {
                styleFlags |= 16;
            } else if (ChartEditUtil.getDoorsObjectAt(this.document, this.index, 786432, this.subType) == null) {
                styleFlags |= 64;
            }
        } else if (this.chartType != 8) {
            if (this.text == null) {
                styleFlags |= 16;
            }
            if ((this.flags & 32) == 32) {
                styleFlags |= 2;
            }
            if ((this.flags & 4) == 4) {
                styleFlags |= 4;
            }
            if ((this.flags & 8) == 8) {
                if ((this.flags & 23) == 2) {
                    styleFlags |= 2048;
                }
                styleFlags |= 4096;
            }
            // 8192 requires bit 16 with neither bit 2 nor bit 4 present.
            if ((this.flags & 16) == 16 && (this.flags & 7) != 7 && (this.flags & 6) == 0) {
                styleFlags |= 8192;
            }
            if ((this.flags & 6) == 2) {
                styleFlags |= 16384;
            }
            // 64 is added when none of the low six flag bits are set.
            if ((this.flags & 63) == 0) {
                styleFlags |= 64;
            }
            if (this.chartType == 9) {
                // Type 9 discards every bit computed above and uses the fixed value 145.
                styleFlags = 145;
            }
        }
        // A type 5 label without its own key-26 attribute inherits the one of its parent row in
        // table 655360, found through subType >> 16.
        int formatAttr = AttrHelper.getIntAttrIndexed(this.document, this.index, tableIndex, this.subType, 26, false);
        if (this.chartType == 5 && formatAttr == Integer.MAX_VALUE) {
            formatAttr = AttrHelper.getIntAttrIndexed(this.document, this.index, 655360, this.subType >> 16, 26, false);
        }
        int horizontalAlign;
        int verticalAlign;
        int rotation;
        int vertical;
        if (formatAttr != Integer.MAX_VALUE) {
            // Stored alignment 4 maps to 7, and any other value shifts up by one. So 0 becomes 1,
            // 1 becomes 2, and 3 becomes 4.
            int align = AttrHelper.getIntAttrDSecond(this.document, 268435486, formatAttr, -259);
            horizontalAlign = align == 4 ? 7 : align + 1;
            int vAlign = AttrHelper.getIntAttrDSecond(this.document, 268435486, formatAttr, -258);
            verticalAlign = vAlign == 4 ? 7 : vAlign + 1;
            // When bit 2 of attribute -254 is set, styleFlags gets 8 and the stored rotation is
            // ignored.
            if ((AttrHelper.getIntAttrDSecond(this.document, 268435486, formatAttr, -254) & 2) == 2) {
                styleFlags |= 8;
                rotation = 0;
            } else {
                rotation = AttrHelper.getIntAttrDSecond(this.document, 268435486, formatAttr, -255);
            }
            vertical = AttrHelper.getIntAttrDSecond(this.document, 268435486, formatAttr, -256);
            if (vertical == 1) {
                // 264 sets bits 8 and 256 together for a vertical label. Rotation is then forced
                // to 255 below.
                styleFlags |= 264;
            }
        } else {
            vertical = 0;
            // With no format attribute, both alignments default to 2 and there is no rotation.
            horizontalAlign = 2;
            verticalAlign = 2;
            rotation = 0;
        }
        // Rotation is normalized to 0..180 or 255. Values beyond ±90 become 0, and a negative
        // angle maps above 90, so -30 becomes 120.
        if (rotation > 90 || rotation < -90) {
            rotation = 0;
        }
        if (rotation < 0) {
            rotation = 90 - rotation;
        }
        if (vertical == 1) {
            rotation = 255;
        }
        int posX;
        int posY;
        if (this.chartType == 3) {
            // Type 3 position comes from float attributes scaled by 4000 and is used only when
            // both chart origin values are positive. Non-zero subTypes add the origin. For
            // example, x 0.25 plus origin 0.1 gives 1400. Negative results clamp to 0.
            float titleX = AttrHelper.getFloatAttrH(this.document, this.index, 786432, this.subType, 16215);
            float titleY = AttrHelper.getFloatAttrH(this.document, this.index, 786432, this.subType, 16216);
            float originX = AttrHelper.getFloatAttrDefault(this.document, this.index, 262144, 16211);
            float originY = AttrHelper.getFloatAttrDefault(this.document, this.index, 262144, 16212);
            if (originX > 0.0f && originY > 0.0f) {
                if (this.subType == 0) {
                    posX = (int) (titleX * 4000.0f);
                } else {
                    posX = (int) ((titleX + originX) * 4000.0f);
                    titleY += originY;
                }
                posY = (int) (titleY * 4000.0f);
                if (posX < 0) {
                    posX = 0;
                }
                if (posY < 0) {
                    posY = 0;
                }
            } else {
                posX = 0;
                posY = 0;
            }
            if (this.subType > 4
                    && (AttrHelper.getIntAttrB(this.document, this.index, 131072, this.subType - 5, 29, -140) & 64) != 64) {
                styleFlags |= 64;
            }
        } else if (this.chartType == 4 || this.chartType == 9 || this.chartType == 5) {
            // Types 4, 9 and 5 with no text get bit 32 and the fixed position pair -243, -73
            // instead of 0, 0.
            if (this.text == null || this.text.length() == 0) {
                styleFlags |= 32;
                posX = -243;
                posY = -73;
            } else {
                posX = 0;
                posY = 0;
            }
        } else {
            posX = 0;
            posY = 0;
        }
        if (this.chartType == 8) {
            // Type 8 ignores all bits above. It uses 16512 with text and 16528 (16 more) without.
            styleFlags = (this.text != null && this.text.length() != 0) ? 16512 : 16528;
        }
        // Field order from here on: alignments, color values, position, two fixed values, style
        // bits, color index, placement, rotation.
        this.writer.writeInt(horizontalAlign);
        this.writer.writeInt(verticalAlign);
        this.writer.seek(1);
        if (textColor == null) {
            textColor = ConstantPool.paletteBlack;
        }
        this.writer.writeInt(textColor.c());
        this.writer.writeInt(textColor.e());
        this.writer.writeInt(textColor.f());
        this.writer.writeInt(0);
        this.writer.skip(posX);
        this.writer.skip(posY);
        this.writer.skip(859);
        this.writer.skip(1422);
        this.writer.seek(styleFlags);
        this.writer.seek(this.formatter.formatter.getColorIndex(textColor.d()));
        int placement;
        // Placement for type 4 comes from attribute 16577. 2 gives 8116, 3 gives 8115, and 1 and 4
        // to 7 give position + 8113 (for example 5 gives 8118). 8, or -1 when chartKind >> 16 is
        // 3, gives 8112. Anything else gives 8113.
        if (this.chartType == 3) {
            if (this.subType > 4) {
                placement = 11680;
            } else {
                placement = 4144;
            }
        } else if (this.chartType == 4) {
            int chartKind = AttrHelper.getIntAttrFlag(this.document, this.index, 196608, 16209, false);
            int position = AttrHelper.getIntAttrG(this.document, this.index, 655360, this.subType, 16577);
            if (position == 2) {
                placement = 8116;
            } else if (position == 3) {
                placement = 8115;
            } else if (position == 1 || position == 4 || position == 5 || position == 6 || position == 7) {
                placement = position + 8113;
            } else if (position == 8 || (position == -1 && chartKind >> 16 == 3)) {
                placement = 8112;
            } else {
                placement = 8113;
            }
        } else {
            // Every type other than 3 and 4 uses the fixed placement 7424.
            placement = 7424;
        }
        this.writer.seek(placement);
        this.writer.seek(rotation);
    }

    /**
     * Fills fontIndex and text for the current label, and runLengths when the text comes from a
     * TextEditor. Only that TextEditor path returns a value, the font color of its first
     * paragraph. Every other path returns null after the fontIndex fallback chain at the end.
     */
    private com.android.a.a.g resolveText(int tableIndex) {
        // Type 1 has no attribute of its own. It uses the formatter default, then the
        // document-wide default.
        if (this.chartType == 1) {
            this.fontIndex = this.formatter.defaultFont;
            if (this.fontIndex == -1) {
                this.fontIndex = AttrHelper.getDefaultAttr(this.document);
            }
        } else if (this.chartType == 2) {
            // Type 2 reads key 10 of table 393216. When absent it tries baseIndex, then
            // getMappedColor(12) when hasExplicitWidth is set.
            this.fontIndex = AttrHelper.getIntAttr(this.document, this.index, 393216, 10);
            if (this.fontIndex == -1) {
                this.fontIndex = this.formatter.baseIndex; // choice: chartFont/autoStyle/getStyleFont read as baseIndex/hasExplicitWidth/getMappedColor, as ChartWriter2.writeLayoutSizes does
                if (this.formatter.hasExplicitWidth && this.fontIndex == -1) {
                    this.fontIndex = this.formatter.getMappedColor(12);
                }
            }
        } else if (this.chartType == 6) {
            // Type 6 reads key 10 from table 524288 for its subType. When absent, the fallback
            // chain at the end tries table 458752.
            this.fontIndex = AttrHelper.getIntAttrDThird(this.document, this.index, 524288, this.subType, 10);
        } else if (this.chartType != 7) {
            DoorsBaseObject obj;
            // Type 3 takes both its font and its text object from table 786432, whatever
            // tableIndex is.
            if (this.chartType == 3) {
                obj = ChartEditUtil.getDoorsObjectAt(this.document, this.index, 786432, this.subType);
                this.fontIndex = AttrHelper.getIntAttrDThird(this.document, this.index, 786432, this.subType, 10);
                if (this.fontIndex == -1) {
                    this.fontIndex = this.formatter.baseIndex;
                    if (this.formatter.hasExplicitWidth && this.fontIndex == -1) {
                        this.fontIndex = this.formatter.getMappedColor(this.subType == 0 ? 7 : 9);
                    }
                }
            } else {
                if (this.chartType == 8) {
                    // Type 8 falls back to baseIndex and then getMappedColor(32). Other types read
                    // only their own attribute, except type 4, which falls back like type 8 with
                    // 17.
                    this.fontIndex = AttrHelper.getIntAttrDThird(this.document, this.index, tableIndex, this.subType, 10);
                    if (this.fontIndex == -1) {
                        this.fontIndex = this.formatter.baseIndex;
                        if (this.formatter.hasExplicitWidth && this.fontIndex == -1) {
                            this.fontIndex = this.formatter.getMappedColor(32);
                        }
                    }
                } else {
                    this.fontIndex = AttrHelper.getIntAttrDThird(this.document, this.index, tableIndex, this.subType, 10);
                    if (this.chartType == 4 && this.fontIndex == -1) {
                        this.fontIndex = this.formatter.baseIndex;
                        if (this.formatter.hasExplicitWidth && this.fontIndex == -1) {
                            this.fontIndex = this.formatter.getMappedColor(17);
                        }
                    }
                }
                obj = ChartEditUtil.getDoorsObjectAt(this.document, this.index, tableIndex, this.subType);
            }
            // A plain leaf supplies the text directly, with one trailing newline removed.
            if (obj instanceof TextLeafElement) {
                this.text = ((TextLeafElement) obj).getText();
                if (this.text.endsWith("\n")) {
                    this.text = this.text.substring(0, this.text.length() - 1);
                }
            } else if (obj instanceof TextEditor) {
                TextEditor textEditor = (TextEditor) obj;
                STAttrStyleManager attributeStyleManager = textEditor.getEWord().getDocument().getAttributeStyleManager();
                ComposeElement range = textEditor.getRange();
                int startParaRow = range.getStartParaRow(null);
                int endParaRow = range.getEndParaRow(null);
                com.android.a.a.g fontColor = attributeStyleManager.getFontColor(((TextRangeElement) this.document.getRaw(startParaRow, 0)).getAttributes());
                if (this.runLengths == null) {
                    this.runLengths = new IntArrayList();
                }
                // Text is rebuilt from "" and runLengths gets one (length, font) pair per leaf, so
                // run lengths sum to the text length.
                this.text = "";
                AttributeTable strings = this.document.getParent().getAttributeTable();
                // Computed once per label from table 196608 and passed to every addFont call, so
                // all runs share it.
                int boldMode = AttrHelper.getIntAttr(this.document, this.index, 196608, -194) != 0 ? 1 : 0;
                for (int row = startParaRow; row < endParaRow; row++) {
                    int count = this.document.rowLength(row); // choice: the written one-arg form (the row's length)
                    for (int column = 0; column < count; column++) {
                        TextLeafElement textLeafElement = (TextLeafElement) this.document.getRaw(row, column + 1);
                        if (textLeafElement != null) {
                            this.text += textLeafElement.getText();
                            // addFont registers the leaf's style and returns the font index stored
                            // with the run, which writeRuns later emits.
                            int runFont = this.formatter.formatter.addFont(AttributeUtils.createStyleByIndex(textLeafElement.getSharedAttrIndex(), strings), boldMode);
                            this.runLengths.append(textLeafElement.length());
                            this.runLengths.append(runFont);
                        }
                    }
                }
                int size = this.runLengths.size();
                // drop the trailing paragraph mark from the text and the last run
                if (this.runLengths.size() > 2 && this.text.endsWith("\n")) {
                    this.text = this.text.substring(0, this.text.length() - 1);
                    int lastLength = this.runLengths.get(size - 2) - 1;
                    if (lastLength > 0) {
                        this.runLengths.set(size - 2, lastLength);
                    } else {
                        this.runLengths.dropLast();
                        this.runLengths.dropLast();
                    }
                }
                // Returning here skips the fontIndex fallback chain below, so fontIndex stays as
                // set above, possibly -1.
                return fontColor;
            }
            // Attribute text is used only when no object gave text, for types other than 3 and 8,
            // and only when attribute -135 under key 31 reads 0.
            if (this.text == null && this.chartType != 8 && this.chartType != 3
                    && AttrHelper.getIntAttrB(this.document, this.index, tableIndex, this.subType, 31, -135) == 0) {
                this.text = AttrHelper.getTextAttrD(this.document, this.index, tableIndex, this.subType, 31, 126);
                if (this.text != null && this.text.endsWith("\n")) {
                    this.text = this.text.substring(0, this.text.length() - 1);
                }
            }
        } else {
            // Type 7 reads key 10 of table 458752, then baseIndex, then getMappedColor(2).
            this.fontIndex = AttrHelper.getIntAttr(this.document, this.index, 458752, 10);
            if (this.fontIndex == -1) {
                this.fontIndex = this.formatter.baseIndex;
                if (this.formatter.hasExplicitWidth && this.fontIndex == -1) {
                    this.fontIndex = this.formatter.getMappedColor(2);
                }
            }
        }
        // Final fallback. Type 6 tries table 458752 before defaultFont. Type 5 tries its parent
        // row (subType >> 16) in table 655360 before defaultFont. Every other type ends at
        // defaultFont, which may itself be -1.
        if (this.fontIndex == -1) {
            if (this.chartType == 2 || this.chartType == 7) {
                this.fontIndex = this.formatter.defaultFont;
            }
            if (this.chartType == 6) {
                this.fontIndex = AttrHelper.getIntAttr(this.document, this.index, 458752, 10);
                if (this.fontIndex == -1) {
                    this.fontIndex = this.formatter.defaultFont;
                }
            } else if (this.chartType != 5) {
                this.fontIndex = this.formatter.defaultFont;
            } else {
                this.fontIndex = AttrHelper.getIntAttrDThird(this.document, this.index, 655360, this.subType >> 16, 10);
                if (this.fontIndex == -1) {
                    this.fontIndex = this.formatter.defaultFont;
                }
            }
        }
        return null;
    }

    /**
     * Writes the second fixed block. Type 2 passes 3 where other types pass 2. Only type 3 gets a
     * position offset.
     */
    private void writeHeader() {
        if (this.grouped) {
            this.writer.seek(2129);
            this.writer.seek(28);
            this.writer.seek(2129);
            this.writer.setMark(2);
        }
        this.writer.seek(4175);
        this.writer.seek(20);
        if (this.chartType == 2) {
            this.writer.seek(3);
        } else {
            this.writer.seek(2);
        }
        this.writer.seek(2);
        int posX = 0;
        int posY;
        if (this.chartType == 3) {
            float x = AttrHelper.getFloatAttrH(this.document, this.index, 786432, this.subType, 16395);
            float y = AttrHelper.getFloatAttrH(this.document, this.index, 786432, this.subType, 16396);
            // Both coordinates must lie strictly inside (-1, 1), and a NaN fails the < and >
            // tests. They are scaled by 4000, so x = 0.5 gives 2000. Otherwise the position stays
            // 0, 0.
            if (x > -1.0f && x < 1.0f && x != Float.NaN && y > -1.0f && y < 1.0f && y != Float.NaN) {
                posX = (int) (x * 4000.0f);
                posY = (int) (y * 4000.0f);
            } else {
                posY = 0;
            }
        } else {
            posY = 0;
        }
        this.writer.skip(posX);
        this.writer.skip(posY);
        this.writer.skip(68);
        this.writer.skip(23);
    }

    /**
     * Emits a fixed run of values. drawLabel calls it for grouped types 4 and 5 exactly when
     * writeLine will not emit a font reference.
     */
    private void writeDefaults() {
        this.writer.skip(1312848);
        this.writer.skip(2128);
        this.writer.skip(199178);
        this.writer.skip(140118096);
        this.writer.skip(140576865);
        this.writer.skip(141232234);
        this.writer.skip(788562);
        this.writer.skip(2130);
        this.writer.seek(13);
        this.writer.setMark(6);
    }

    /**
     * Emits a font reference only for a resolved fontIndex, for which formatter.getFontIndex gives
     * a record of at least 0. The font must also differ from the default, or the type must be 1,
     * 4, 5, 8 or 9. The condition is the complement of the writeDefaults test in drawLabel for
     * grouped types 4 and 5.
     */
    private void writeLine(int styleIndex) {
        int fontRecord;
        if (this.fontIndex == -1 || this.fontIndex == Integer.MAX_VALUE) {
            return;
        }
        if ((this.chartType == 1 || this.fontIndex != this.formatter.defaultFont || this.chartType == 4 || this.chartType == 5 || this.chartType == 9 || this.chartType == 8)
                && (fontRecord = this.formatter.getFontIndex(this.fontIndex, styleIndex)) >= 0) {
            // Grouped output wraps the font reference with a 2129, 12, 2129 prefix and a closing
            // setMark, then returns.
            if (this.grouped) {
                this.writer.seek(2129);
                this.writer.seek(12);
                this.writer.seek(2129);
                this.writer.setMark(2);
                this.writer.seek(4134);
                this.writer.seek(2);
                this.writer.seek(fontRecord);
                this.writer.setMark(2);
                return;
            }
            this.writer.seek(4134);
            this.writer.seek(2);
            this.writer.seek(fontRecord);
        }
    }

    /**
     * Emits the rich-text runs gathered by resolveText's TextEditor path. The list is cleared at
     * each drawLabel, so only that call's runs appear. For example, [5, f1, 3, f2] gives 14, 3, 0,
     * f1, 5, f2, 8: a size value, a count, each run's start offset with its font, and the end
     * offset.
     */
    private void writeRuns() {
        if (this.runLengths == null || this.runLengths.size() <= 0) {
            return;
        }
        this.writer.seek(4176);
        int size = this.runLengths.size();
        // size counts ints, so size / 2 is the number of runs, and the extra 1 covers the final
        // end offset written after the loop.
        this.writer.seek((size * 2) + 6);
        this.writer.seek((size / 2) + 1);
        int start = 0;
        for (int run = 0; run < size / 2; run++) {
            this.writer.seek(start);
            this.writer.seek(this.runLengths.get((run * 2) + 1));
            start += this.runLengths.get(run * 2);
        }
        this.writer.seek(start);
        this.writer.setMark(2);
    }

    /**
     * Writes the frame block: line effect and fill. Types 0 to 2, 6 and 7 never have one. The step
     * writes nothing when no frame option, line or fill is set.
     */
    private void writeBorder(int tableIndex) throws IOException {
        if (this.chartType < 3 || (this.chartType > 5 && this.chartType < 8)) {
            return;
        }
        if (this.chartType == 3) {
            // Type 3 takes its frame from table 786432. Bit 4 of -187 is an automatic frame, key
            // 19 the frame and key 27 the line. When all three are absent, no block is written.
            boolean autoFrame = (AttrHelper.getIntAttrDThird(this.document, this.index, 786432, this.subType, -187) & 4) == 4;
            int frameAttr = AttrHelper.getIntAttrIndexed(this.document, this.index, 786432, this.subType, 19, false);
            int lineAttr = AttrHelper.getIntAttrIndexed(this.document, this.index, 786432, this.subType, 27, false);
            if (!autoFrame && frameAttr == Integer.MAX_VALUE && lineAttr == Integer.MAX_VALUE) {
                return;
            }
            if (this.grouped) {
                this.writer.seek(2129);
                this.writer.seek(12);
                this.writer.seek(2129);
                this.writer.seek(0);
            }
            this.writer.seek(4146);
            this.writer.seek(4);
            if (autoFrame) {
                this.writer.seek(4);
            } else {
                this.writer.setMark(2);
            }
            this.writer.seek(3);
            if (this.grouped) {
                this.writer.seek(2129);
                this.writer.seek(8);
                this.writer.seek(2129);
                this.writer.setMark(2);
            }
            this.formatter.writeFlag(this.writer, true);
            if (this.grouped) {
                this.writer.seek(2129);
                this.writer.seek(20);
                this.writer.seek(2129);
                this.writer.setMark(2);
            }
            this.writer.writeBytes(this.formatter.buildEffectData(lineAttr, 0, -1, 3));
            if (this.grouped) {
                this.writer.seek(2129);
                this.writer.seek(24);
                this.writer.seek(2129);
                this.writer.setMark(2);
            }
            if (frameAttr == Integer.MAX_VALUE) {
                // A missing frame attribute is created through ChartEditUtil.createRangeAttr so
                // buildFrameData always has one.
                frameAttr = ChartEditUtil.createRangeAttr(this.document, 1, -1);
            }
            this.writer.writeBytes(this.formatter.buildFrameData(frameAttr, 0, false));
            // With useAltColor, the formatter also writes extra data for the same frame attribute,
            // honoring grouped.
            if (this.formatter.useAltColor) {
                this.formatter.writeToTempFile(this.writer, frameAttr, this.grouped);
            }
            if (this.grouped) {
                this.writer.seek(2129);
                this.writer.seek(8);
                this.writer.seek(2129);
                this.writer.setMark(2);
            }
            this.formatter.writeFlag(this.writer, false);
            return;
        }
        int frameOption;
        // The frame option source depends on type. Types 4 and 9 use key -179 in table 655360, and
        // type 5 uses key -176 in table 327680. Others, which here means only type 8, use bit 6 of
        // -172.
        if (this.chartType == 4 | this.chartType == 9) {
            frameOption = AttrHelper.getIntAttrIndexed(this.document, this.index, 655360, this.subType, -179, false);
        } else if (this.chartType == 5) {
            frameOption = AttrHelper.getIntAttrDThird(this.document, this.index, 327680, this.subType, -176);
        } else if (FileUtil2.isBitSet(AttrHelper.getIntAttrDThird(this.document, this.index, tableIndex, this.subType, -172), 6)) {
            frameOption = 1;
        } else {
            frameOption = 0;
        }
        // Fill and line keys by type: 4 or 9 gives 67 and 73, 5 gives 69 and 75, and 8 gives 68
        // and 74.
        int fillKey = (this.chartType == 4 | this.chartType == 9) ? 67 : this.chartType == 5 ? 69 : 68;
        int lineKey = (this.chartType == 9 | this.chartType == 4) ? 73 : this.chartType == 5 ? 75 : 74;
        int fillAttr = AttrHelper.getIntAttrDThird(this.document, this.index, tableIndex, this.subType, fillKey);
        int lineAttr = AttrHelper.getIntAttrDThird(this.document, this.index, tableIndex, this.subType, lineKey);
        // A type 5 label with no own fill, line or frame option inherits each missing one from its
        // parent row (subType >> 16) in table 655360, using that table's keys 67, 73 and -179.
        if (this.chartType == 5) {
            int parentRow = this.subType >> 16;
            if (fillAttr == -1) {
                fillAttr = AttrHelper.getIntAttrDThird(this.document, this.index, 655360, parentRow, 67);
            }
            if (lineAttr == -1) {
                lineAttr = AttrHelper.getIntAttrDThird(this.document, this.index, 655360, parentRow, 73);
            }
            if (frameOption == -1 || frameOption == Integer.MAX_VALUE) {
                frameOption = AttrHelper.getIntAttrIndexed(this.document, this.index, 655360, parentRow, -179, false);
            }
        }
        boolean hasFrameOption = frameOption == 1;
        int lineStyle = AttrHelper.getIntAttrDSecond(this.document, 268435487, lineAttr, -155);
        int fillStyle = AttrHelper.getIntAttrDSecond(this.document, 268435479, fillAttr, -210);
        // Nothing is written when there is no frame option and the line and fill are absent or
        // have style 1. Type 4 with hasExplicitWidth always gets a block so the series-derived
        // colors below apply.
        if (!hasFrameOption && (lineAttr == -1 || lineStyle == 1) && (fillAttr == -1 || fillStyle == 1)
                && (!this.formatter.hasExplicitWidth || this.chartType != 4)) {
            return;
        }
        if (this.grouped) {
            this.writer.seek(2129);
            this.writer.seek(12);
            this.writer.seek(2129);
            this.writer.setMark(2);
        }
        this.writer.seek(4146);
        this.writer.seek(4);
        if (hasFrameOption) {
            this.writer.seek(4);
        } else {
            this.writer.setMark(2);
        }
        this.writer.seek(3);
        if (this.grouped) {
            this.writer.seek(2129);
            this.writer.seek(12);
            this.writer.seek(2129);
            this.writer.setMark(2);
            this.formatter.writeFlag(this.writer, true);
            this.writer.setMark(4);
        } else {
            this.formatter.writeFlag(this.writer, true);
        }
        if (this.grouped) {
            this.writer.seek(2129);
            this.writer.seek(20);
            this.writer.seek(2129);
            this.writer.setMark(2);
        }
        // The line normally comes from its attribute. For type 4 with hasExplicitWidth and line
        // style -1 or 0, it is derived from the series color, picked by subType and the last
        // series index, through PieLabelUtil.getBorderColor.
        if (!this.formatter.hasExplicitWidth || this.chartType != 4 || (lineStyle != -1 && lineStyle != 0)) {
            this.writer.writeBytes(this.formatter.buildEffectData(lineAttr, 0, -1, 3));
        } else {
            int lastIndex = ChartEditUtil.getLastSeriesIndex(this.document, this.index);
            com.android.a.a.g autoColor = ChartUtils.getSeriesColor(this.subType, lastIndex, this.formatter.spaceAfter, this.formatter.spaceBefore, this.formatter.spaceLeft);
            com.android.a.a.g lineColor = PieLabelUtil.getBorderColor(this.formatter.firstLine, autoColor); // choice: the label's line is its border, from the series colour under the style
            this.formatter.buildColorData(0, lineColor, 1);
        }
        if (this.grouped) {
            this.writer.seek(2129);
            this.writer.seek(24);
            this.writer.seek(2129);
            this.writer.setMark(2);
        }
        // Fill has three sources. Type 4 with hasExplicitWidth and fill style -1 or 0 gets a paint
        // from the series color. An explicit fill attribute gets frame data. Otherwise a fixed set
        // of values is written.
        if (this.formatter.hasExplicitWidth && this.chartType == 4 && (fillStyle == -1 || fillStyle == 0)) {
            int lastIndex = ChartEditUtil.getLastSeriesIndex(this.document, this.index);
            com.android.a.a.g autoColor = ChartUtils.getSeriesColor(this.subType, lastIndex, this.formatter.spaceAfter, this.formatter.spaceBefore, this.formatter.spaceLeft);
            Object[] paintData = new Object[3];
            aa paint = PieLabelUtil.getLabelFill(this.formatter.firstLine, autoColor, null, false, false); // choice: the label fill from the series colour under the style (as getBorderColor above); no PieLabelUtil fill reads its extra array, the bounds are null as in ChartRecordWriter:332
            this.formatter.writePaint(this.writer, paint, paintData, false);
        } else if (fillAttr != Integer.MAX_VALUE && fillAttr != -1) {
            this.writer.writeBytes(this.formatter.buildFrameData(fillAttr, 0, false));
            if (this.formatter.useAltColor) {
                this.formatter.writeToTempFile(this.writer, fillAttr, this.grouped);
            }
        } else {
            this.writer.seek(4106);
            this.writer.seek(16);
            this.writer.seek(65535);
            this.writer.seek(255);
            this.writer.setMark(8);
            this.writer.seek(78);
            this.writer.seek(77);
        }
        // Closes the block opened by writeFlag(true), with the grouped prefix and mark when
        // grouped.
        if (this.grouped) {
            this.writer.seek(2129);
            this.writer.seek(12);
            this.writer.seek(2129);
            this.writer.setMark(2);
            this.formatter.writeFlag(this.writer, false);
            this.writer.setMark(4);
            return;
        }
        this.formatter.writeFlag(this.writer, false);
    }

    /**
     * Writes the number-format block. showFlag and formatIndex are its only variable fields, both
     * 0 unless a format or a default applies.
     */
    private void writeDisplay() {
        if (this.grouped) {
            this.writer.seek(2129);
            this.writer.seek(16);
            this.writer.seek(2129);
            this.writer.setMark(2);
        }
        int showFlag = 0;
        int formatIndex;
        if (this.chartType == 4 || this.chartType == 9 || this.chartType == 5 || this.chartType == 8) {
            int formatMode;
            int table;
            if (this.chartType == 4 || this.chartType == 9) {
                // formatMode and formatId come from a type-specific table. Type 8 derives its mode
                // from bit 1 of -172 in table 851968.
                formatMode = AttrHelper.getIntAttrDThird(this.document, this.index, 655360, this.subType, -175);
                table = 655360;
            } else if (this.chartType == 5) {
                formatMode = AttrHelper.getIntAttrDThird(this.document, this.index, 327680, this.subType, -177);
                table = 327680;
            } else {
                formatMode = FileUtil2.isBitSet(AttrHelper.getIntAttrDThird(this.document, this.index, 851968, this.subType, -172), 1) ? 1 : 0;
                table = 851968;
            }
            int formatId = AttrHelper.getIntAttrDThird(this.document, this.index, table, this.subType, 25);
            // An unset mode is inferred. Type 5 with no own id copies its parent row's id when the
            // parent's mode is 0, and otherwise stays unset. Other types get mode 1 without an id
            // and mode 0 with one.
            if (formatMode == -1 || formatMode == Integer.MAX_VALUE) {
                if (this.chartType == 5 && (formatId == -1 || formatId == Integer.MAX_VALUE)) {
                    if (AttrHelper.getIntAttrDThird(this.document, this.index, 655360, this.subType >> 16, -175) == 0) {
                        formatId = AttrHelper.getIntAttrDThird(this.document, this.index, 655360, this.subType >> 16, 25);
                        formatMode = 0;
                    }
                } else if (formatId == -1 || formatId == Integer.MAX_VALUE) {
                    formatMode = 1;
                } else {
                    formatMode = 0;
                }
            }
            if (formatMode == 0) {
                // Each format id is registered with addString only once per cache lifetime.
                // offsets holds (index, -id) pairs, so id 7 gives key -7. With offsets [12, -7],
                // indexOf finds position 1 and the index is at 0, giving 12. For positive ids and
                // non-negative indexes, negation keeps keys apart from index slots.
                if (formatId != -1) {
                    if (this.offsets == null) {
                        this.offsets = new IntArrayList();
                    }
                    int key = -formatId;
                    int position = this.offsets.indexOf(key);
                    if (position == -1) {
                        formatIndex = this.formatter.formatter.addString(AttrHelper.getTextAttrF(this.document, 268435485, formatId, 124),
                                AttrHelper.getIntAttrB(this.document, this.index, table, this.subType, 25, -260));
                        this.offsets.append(formatIndex);
                        this.offsets.append(key);
                    } else {
                        formatIndex = this.offsets.get(position - 1);
                    }
                } else {
                    // Mode 0 without an id still shows, with format index 0.
                    formatIndex = 0;
                }
                showFlag = 1;
            } else if (this.chartType != 8) {
                // For types 4, 9 and 5 outside mode 0, a "0%" format is registered only when the
                // flag test passes. Otherwise showFlag stays 0.
                if (FileUtil2.isBitSet(this.flags, 3)) {
                    formatIndex = this.formatter.formatter.addString("0%", 6);
                    showFlag = 1;
                } else {
                    formatIndex = 0;
                }
            } else {
                formatIndex = 0;
                showFlag = 1;
            }
        } else {
            formatIndex = 0;
            showFlag = 1;
        }
        this.writer.seek(4177);
        this.writer.seek(8);
        this.writer.seek(256);
        this.writer.seek(showFlag);
        this.writer.seek(formatIndex);
        this.writer.setMark(2);
    }

    /**
     * Writes the label text. Nothing is written for null or empty text.
     */
    private void writeText() {
        if (this.text == null || "".equals(this.text)) {
            return;
        }
        int length = this.text.length();
        // Text is capped at 255 chars, and length is kept equal to the text's length for the size
        // and the loop below.
        if (length > 255) {
            this.text = this.text.substring(0, 255);
            length = 255;
        }
        // vertical tabs become line breaks
        int indexOf = this.text.indexOf(11);
        // Replacing one char with "\n" keeps the length, so substring(indexOf + 1, length) stays
        // in range on each pass.
        while (indexOf != -1) {
            this.text = this.text.substring(0, indexOf) + "\n" + this.text.substring(indexOf + 1, length);
            indexOf = this.text.indexOf(11);
        }
        boolean containsNonAscii = FileUtil2.containsNonAscii(this.text);
        int size;
        // Non-ASCII text is sized at two bytes per char. "Sales" gives 5 + 4 = 9, and a six-char
        // non-ASCII string gives 16.
        if (containsNonAscii) {
            size = length * 2 + 4;
        } else {
            size = length + 4;
        }
        // The grouped prefix carries size + 8 instead of the fixed values other steps use.
        if (this.grouped) {
            this.writer.seek(2129);
            this.writer.seek(size + 8);
            this.writer.seek(2129);
            this.writer.setMark(2);
        }
        this.writer.seek(4109);
        this.writer.seek(size);
        this.writer.setMark(2);
        this.writer.writeInt(length);
        if (length > 0) {
            // A 1 marks text written with writeString and a 0 text written with writeUtf, matching
            // the size chosen above.
            if (containsNonAscii) {
                this.writer.writeInt(1);
                this.writer.writeString(this.text);
                return;
            }
            this.writer.writeInt(0);
            this.writer.writeUtf(this.text);
        }
    }

    /**
     * Writes the alignment block for types 3, 4, 5, 8 and 9, the same set that writeBorder
     * handles.
     */
    private void writeAlignment() {
        int value = 3;
        int last;
        if (this.chartType < 3 || (this.chartType > 5 && this.chartType < 8)) {
            return;
        }
        if (this.grouped) {
            this.writer.seek(2129);
            this.writer.seek(14);
            this.writer.seek(2129);
            this.writer.setMark(2);
        }
        this.writer.seek(4135);
        this.writer.seek(6);
        // Type 3 value by subType: 1 or 3 gives 3, 2 or 4 gives 2, 9 gives 7, above 4 gives 12,
        // and 0 or below gives 1.
        if (this.chartType == 3) {
            if (this.subType != 1 && this.subType != 3) {
                if (this.subType == 2 || this.subType == 4) {
                    value = 2;
                } else if (this.subType == 9) {
                    value = 7;
                } else if (this.subType > 4) {
                    value = 12;
                } else {
                    value = 1;
                }
            }
            this.writer.seek(value);
            this.writer.setMark(4);
            return;
        }
        if (this.chartType != 4 && this.chartType != 9) {
            // Type 8 writes the raw flags and then 65535.
            if (this.chartType != 5) {
                this.writer.seek(4);
                this.writer.seek(this.flags);
                last = 65535;
            } else {
                this.writer.seek(4);
                int chartKind = AttrHelper.getIntAttrFlag(this.document, this.index, 196608, 16209, false);
                // For type 5 the position comes from the parent row (subType >> 16). It is written
                // as is, except when chartKind is 589826 or 589827. Then 0 becomes 1, 1 becomes 2
                // and 2 becomes 3. 3 becomes 4, or 0 for 589826, and 4 becomes 0.
                if (chartKind != 589826 && chartKind != 589827) {
                    value = AttrHelper.getIntAttrG(this.document, this.index, 655360, this.subType >> 16, 16244);
                    this.writer.seek(value);
                } else {
                    int position = AttrHelper.getIntAttrG(this.document, this.index, 655360, this.subType >> 16, 16244);
                    switch (position) {
                        case 0:
                            this.writer.seek(1);
                            break;
                        case 1:
                            this.writer.seek(2);
                            break;
                        case 2:
                            this.writer.seek(value);
                            break;
                        case 3:
                            if (chartKind != 589826) {
                                this.writer.seek(4);
                            } else {
                                this.writer.seek(0);
                            }
                            break;
                        case 4:
                            this.writer.seek(0);
                            break;
                        default:
                            this.writer.seek(position);
                            break;
                    }
                }
                // Only the low 16 bits of subType, as a signed short, close the type 5 block. For
                // example, 0x00020003 gives 3.
                last = (short) this.subType;
            }
        } else {
            this.writer.seek(4);
            int chartKind = AttrHelper.getIntAttrFlag(this.document, this.index, 196608, 16209, false);
            // Types 4 and 9 read the label's own row. The remapping applies only to type 4 with
            // chartKind 589826 or 589827, so type 9 always writes the raw position.
            if (chartKind != 589826 && chartKind != 589827 || this.chartType != 4) {
                value = AttrHelper.getIntAttrG(this.document, this.index, 655360, this.subType, 16244);
                this.writer.seek(value);
            } else {
                int position = AttrHelper.getIntAttrG(this.document, this.index, 655360, this.subType, 16244);
                switch (position) {
                    case 0:
                        this.writer.seek(1);
                        break;
                    case 1:
                        this.writer.seek(2);
                        break;
                    case 2:
                        this.writer.seek(value);
                        break;
                    case 3:
                        if (chartKind != 589826) {
                            this.writer.seek(4);
                        } else {
                            this.writer.seek(0);
                        }
                        break;
                    case 4:
                        this.writer.seek(0);
                        break;
                    default:
                        this.writer.seek(position);
                        break;
                }
            }
            // Types 4 and 9 end the block with -1.
            last = -1;
        }
        this.writer.seek(last);
    }

    /**
     * Writes the label separator block only when flags & 23 is non-zero or a separator is set.
     */
    private void writeShape() {
        if ((this.flags & 23) == 0 && (this.separatorText == null || this.separatorText.length() == 0)) {
            return;
        }
        // Ungrouped types 4 and 9 with flags & 31 == 2 skip the block when position 16243 has 5 in
        // its high 16 bits. The label's own value is used, or the chart-level one in table 196608
        // when absent.
        if (!this.grouped && (this.flags & 31) == 2 && (this.chartType == 4 || this.chartType == 9)) {
            int position = AttrHelper.getIntAttrC(this.document, this.index, 655360, this.subType, 16243, false);
            if (position == -1 || position == Integer.MAX_VALUE) {
                position = AttrHelper.getIntAttrNoDefault(this.document, this.index, 196608, 16243);
            }
            if (position >> 16 == 5) {
                return;
            }
        }
        writeLabelString();
    }

    /**
     * Writes the separator with a size that depends on its kind. ",", ";" and "." give 25. " " and
     * "\n" give 23. Other text gives length times 1 or 2, plus 21, so "--" gives 23. Empty gives
     * 20. Only the punctuation and empty cases reach the final tail value.
     */
    private void writeLabelString() {
        int length;
        int tail = 0;
        int size;
        if (this.separatorText == null) {
            this.separatorText = "";
        }
        if (this.separatorText == null) {
            length = 0;
        } else {
            length = this.separatorText.length();
        }
        boolean containsNonAscii = FileUtil2.containsNonAscii(this.separatorText);
        if (length > 0) {
            if (!this.separatorText.equalsIgnoreCase(",") && !this.separatorText.equalsIgnoreCase(";") && !this.separatorText.equalsIgnoreCase(".")) {
                if (!this.separatorText.equalsIgnoreCase(" ") && !this.separatorText.equalsIgnoreCase("\n")) {
                    size = (containsNonAscii ? 2 : 1) * length + 21;
                } else {
                    size = 23;
                }
            } else {
                size = 25;
            }
        } else {
            size = 20;
        }
        this.writer.seek(2155);
        this.writer.seek(size - 4);
        this.writer.seek(2155);
        this.writer.setMark(10);
        // Only the low five flag bits go into this block.
        this.writer.seek(this.flags & 31);
        if (length > 0) {
            // Punctuation separators write a kind value of 2 and then a trailing 32. Space and
            // newline write 1 and return. Other text writes its own length and returns.
            if (this.separatorText.equalsIgnoreCase(",") || this.separatorText.equalsIgnoreCase(";") || this.separatorText.equalsIgnoreCase(".")) {
                this.writer.seek(2);
                this.writer.writeInt(1);
                this.writer.writeUtf(this.separatorText);
                this.writer.writeInt(0);
                tail = 32;
            } else if (this.separatorText.equalsIgnoreCase(" ") || this.separatorText.equalsIgnoreCase("\n")) {
                this.writer.seek(1);
                this.writer.writeInt(1);
                this.writer.writeUtf(this.separatorText);
                this.writer.writeInt(0);
                return;
            } else if (containsNonAscii) {
                this.writer.seek(length);
                this.writer.writeInt(1);
                this.writer.writeString(this.separatorText);
                return;
            } else {
                this.writer.seek(length);
                this.writer.writeInt(0);
                this.writer.writeUtf(this.separatorText);
                return;
            }
        }
        this.writer.seek(tail);
    }

    /**
     * Drops the format cache. The next mode-0 lookup in writeDisplay registers its format through
     * addString again.
     */
    protected void clearOffsets() {
        this.offsets = null;
    }

    /**
     * Must be called before drawLabel, since grouping, style bits and several blocks read these
     * flags. The value stays in effect for later labels until set again.
     */
    protected void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Writes one complete label for the given type and subType. styleIndex is used only to resolve
     * the font record.
     */
    protected void drawLabel(int chartType, int subType, int styleIndex) throws IOException {
        int tableIndex;
        this.chartType = chartType;
        this.subType = subType;
        this.fontIndex = -1;
        this.text = null;
        if (this.runLengths != null) {
            this.runLengths.clear();
        }
        // Table per type: 4 or 9 gives 655360, 5 gives 327680, 8 gives 851968, and others -1.
        // writeLabel swaps in 786432 for type 3.
        if (chartType != 4 && chartType != 9) {
            tableIndex = chartType == 5 ? 327680 : chartType == 8 ? 851968 : -1;
        } else {
            tableIndex = 655360;
        }
        this.grouped = false;
        // Grouped covers type 3 with subType above 4 other than 9, types 4 and 5 when flags & 31
        // is 1, and every type 9 label.
        if (chartType == 3 && subType > 4 && subType != 9 || (chartType == 4 || chartType == 5) && (this.flags & 31) == 1 || chartType == 9) {
            this.grouped = true;
        }
        com.android.a.a.g textColor = resolveText(tableIndex);
        // An empty type 3 label ("\n" counts as empty) is skipped. Without bit 1 of -187 this
        // applies for subType 1 to 4. With it, it applies for subType 0 when the chart has more
        // than one row.
        if (chartType == 3 && (this.text == null || this.text.length() == 0 || "\n".equals(this.text))) {
            if ((AttrHelper.getIntAttrDThird(this.document, this.index, 786432, subType, -187) & 1) != 1) {
                if (subType > 0 && subType < 5) {
                    return;
                }
            } else if (subType == 0 && AttrHelper.countRows(this.document, this.index) > 1) {
                return;
            }
        }
        if (chartType != 3 || !this.grouped) {
            // Grouped types 4, 5 and 9 get an opening prelude. Types 4 and 5 first write defaults
            // when writeLine will not emit a font. Ungrouped labels get none, and grouped type 3
            // gets only the last two skips.
            if ((chartType == 4 || chartType == 5) && (this.flags & 31) == 1 || chartType == 9) {
                if (chartType != 9) {
                    if (this.fontIndex == -1 || this.fontIndex == Integer.MAX_VALUE
                            || (chartType != 1 && this.fontIndex == this.formatter.defaultFont && chartType != 4 && chartType != 5 && chartType != 9)
                            || this.formatter.getFontIndex(this.fontIndex, styleIndex) < 0) {
                        writeDefaults();
                    }
                }
                this.writer.skip(788586);
                this.writer.seek(2154);
                this.writer.setMark(10);
                this.writer.skip(788564);
                this.writer.skip(2132);
                this.writer.seek(18);
                this.writer.setMark(6);
                this.writer.skip(2623569);
                this.writer.skip(2129);
            }
        } else {
            this.writer.skip(2623569);
            this.writer.skip(2129);
        }
        // writeLabel must follow resolveText, since it relies on fontIndex and text, and on the
        // returned value as its color fallback.
        writeLabel(tableIndex, textColor);
        if (this.grouped) {
            this.writer.skip(788561);
            this.writer.skip(2129);
            this.formatter.writeFlag(this.writer, true);
            this.writer.setMark(4);
        } else {
            this.formatter.writeFlag(this.writer, true);
        }
        // The block order below is the serialized order. writeRuns, writeDisplay and writeText
        // depend on the state resolveText left.
        writeHeader();
        writeLine(styleIndex);
        writeRuns();
        writeDisplay();
        writeText();
        writeBorder(tableIndex);
        writeAlignment();
        if (chartType == 4 || chartType == 9 || chartType == 5) {
            writeShape();
        }
        if (this.grouped) {
            this.writer.skip(788561);
            this.writer.skip(2129);
            this.formatter.writeFlag(this.writer, false);
            this.writer.setMark(4);
        } else {
            this.formatter.writeFlag(this.writer, false);
        }
        // Closes the prelude opened above for the same grouped types 4, 5 and 9.
        if ((chartType == 4 || chartType == 5) && (this.flags & 31) == 1 || chartType == 9) {
            this.writer.skip(788565);
            this.writer.skip(2133);
            this.writer.seek(18);
            this.writer.setMark(6);
        }
    }

    /**
     * Read later by writeShape and writeLabelString. It persists across labels until replaced.
     */
    protected void setSeparatorText(String str) {
        this.separatorText = str;
    }
}
