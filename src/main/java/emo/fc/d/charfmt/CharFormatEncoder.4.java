package emo.fc.d.charfmt;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Paragraph;
import emo.style.IntArrayList;
import emo.base.TextStyle;
import emo.doc.attr.core.DefaultAttrs;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

public class CharFormatEncoder {

    private WPDocument document;

    private Host writer;

    private RunStyle context;

    private AttributeStyleManager attrReader;

    private int byteCount;

    private int bufferLimit;

    private byte[] buffer2;

    private Vector<Paragraph> pendingElements;

    private IntArrayList auxTable;

    private IntArrayList cacheB;

    private IntArrayList cacheC;

    private IntArrayList cacheD;

    protected Paragraph startParagraph;

    protected Paragraph endParagraph;

    private short[] charStyles;

    protected int baseOffset;

    protected String fontName;

    protected com.android.a.a.g fontColor;

    protected boolean asianFontFlag;

    protected PageSetup docModel;

    protected boolean finished;

    protected AttributeSet2 currentElement;

    protected SimpleAttributeSet defaultStyle = new SimpleAttributeSet(
            DefaultAttrs.DEFAULT_STYLE);

    protected int flags = 15;

    protected IntHashtable2 pageLines = new IntHashtable2(24);

    protected IntArrayList intStackG = new IntArrayList();

    protected IntHashtable2 basedStyleMap = new IntHashtable2(24);

    protected byte[] outputBuffer;

    private byte[][] buildRevisionBytes(TextStyle ts, DoorsRecord rec) {
        byte[][] b = new byte[2][];
        byte[] sepb = new byte[27];
        // Builds two records from up to six border entries: a short one (2-byte tag, length byte
        // 24, then 4 bytes per entry) and a long one (2-byte tag, length byte 48, then 8 bytes per
        // entry). Sizes follow: 3 + 6*4 = 27 and 3 + 6*8 = 51.
        int sep = putShort(sepb, 0, 0xd605);
        sep = putByte(sepb, sep, 24);

        byte[] tdb = new byte[51];
        int top = putShort(tdb, 0, 0xd613);
        top = putByte(tdb, top, 48);

        // When no style is given, the record's own text style supplies the first four entries; the
        // last two always come from the record itself.
        TextStyle name = ts;
        if (ts == null) {
            name = CellUtil.getTextStyle(rec);
        }

        com.android.a.a.g[] color = new com.android.a.a.g[6];
        float[] line = new float[6];
        int[] space = new int[6];
        int count = 0;

        // An index of -2 marks an absent entry; it is counted and stored as -1 so the loop below
        // writes an empty slot for it.
        if (name.flagOneIndex != -2) {
            color[0] = name.flagOneColor;
            line[0] = name.flagOneRatio;
            space[0] = name.flagOneIndex;
        } else {
            count++;
            space[0] = -1;
        }

        if (name.flagTwoIndex != -2) {
            color[1] = name.flagTwoColor;
            line[1] = name.flagTwoRatio;
            space[1] = name.flagTwoIndex;
        } else {
            count++;
            space[1] = -1;
        }

        if (name.flagFourIndex != -2) {
            color[2] = name.flagFourColor;
            line[2] = name.flagFourRatio;
            space[2] = name.flagFourIndex;
        } else {
            count++;
            space[2] = -1;
        }

        if (name.flagThreeIndex != -2) {
            color[3] = name.flagThreeColor;
            line[3] = name.flagThreeRatio;
            space[3] = name.flagThreeIndex;
        } else {
            count++;
            space[3] = -1;
        }

        // Entries five and six are read as boxed values and may be null; null is treated like -2.
        // The width value is unboxed directly, so it must be present whenever the index is.
        Integer index5 = (Integer) rec.getValue(203, 18);
        if (index5 != null && index5 != -2) {
            Integer color5 = (Integer) rec.getValue(203, 19);
            if (color5 != null) {
                color[4] = TableUtils.toColor(color5);
            }
            line[4] = (Float) rec.getValue(203, 20);
            space[4] = index5;
        } else {
            count++;
            space[4] = -1;
        }

        Integer index6 = (Integer) rec.getValue(203, 21);
        if (index6 != null && index6 != -2) {
            Integer color6 = (Integer) rec.getValue(203, 22);
            if (color6 != null) {
                color[5] = TableUtils.toColor(color6);
            }
            line[5] = (Float) rec.getValue(203, 23);
            space[5] = index6;
        } else {
            count++;
            space[5] = -1;
        }

        // If all six entries are absent, no records are produced and the caller gets null instead
        // of two empty arrays.
        if (count == 6) {
            return null;
        }

        // Each of the six entries takes 4 bytes in the short form and 8 bytes in the long form.
        for (int i = 0; i < 6; i++) {
            if (space[i] >= 0) {
                if (color[i] != null) {
                    // A known color is written as three channel bytes plus a zero; a missing color
                    // is written as zeros followed by 255, the same filler an absent entry gets.
                    top = putByte(tdb, top, color[i].c());
                    top = putByte(tdb, top, color[i].e());
                    top = putByte(tdb, top, color[i].f());
                    top = putByte(tdb, top, 0);
                } else {
                    top = putByte(tdb, top, 0);
                    top = putByte(tdb, top, 0);
                    top = putByte(tdb, top, 0);
                    top = putByte(tdb, top, 255);
                }

                int cpt = mapBorderStyle(space[i]);

                // Width is stored in eighths, so a ratio of 1.5 becomes 12. Both records carry the
                // same width and style bytes for each entry.
                top = putByte(tdb, top, Math
                        .round(line[i] * 8.0F));
                top = putByte(tdb, top, cpt);

                sep = putByte(sepb, sep, Math
                        .round(line[i] * 8.0F));
                sep = putByte(sepb, sep, cpt);
            } else {
                top = putByte(tdb, top, 0);
                top = putByte(tdb, top, 0);
                top = putByte(tdb, top, 0);
                top = putByte(tdb, top, 255);
                top = putByte(tdb, top, 0);
                top = putByte(tdb, top, 0);

                sep = putByte(sepb, sep, 0);
                sep = putByte(sepb, sep, 0);
            }

            // Two trailing zero bytes close every entry in both forms, which gives the 4- and
            // 8-byte entry sizes.
            top = putByte(tdb, top, 0);
            top = putByte(tdb, top, 0);
            sep = putByte(sepb, sep, 0);
            sep = putByte(sepb, sep, 0);
        }

        b[0] = sepb;
        b[1] = tdb;
        return b;
    }

    /**
     * Starts a new output block for the given id: the id is recorded, the buffer and all per-block
     * lists are emptied, and the id is written at offset 0. Writing then resumes at byte 6,
     * leaving two bytes after the four-byte id.
     */
    private void reset2(int fcId) {
        cacheB.append(fcId);
        bufferLimit = 510;
        Arrays.fill(buffer2, (byte) 0);

        pendingElements.clear();
        auxTable.clear();
        cacheC.clear();
        cacheD.clear();

        putInt(buffer2, 0, fcId);
        byteCount = 6;
    }

    /**
     * Columns are only written for two or more columns. In equal-width mode only the first spacing
     * value is used, and nothing is written if spacing is null.
     */
    private void applyColumns(AttributeSet2 attr) {
        if (attr == null) {
            return;
        }
        int count = attrReader.getColumnCount(attr);
        if (count <= 1) {
            return;
        }
        float[] spaceTmp = attrReader.getColumnSpace(attr);
        boolean hasLine = attrReader.getColumnHasLines(attr);
        if (attrReader.getColumnIsSameWidth(attr)) {
            if (spaceTmp != null) {
                writer.setColumns(count, spaceTmp[0], hasLine);
            }
        } else {
            writer.setColumns(count, attrReader.getColumnWidth(attr),
                    spaceTmp, hasLine);
        }
    }

    /**
     * Maps ids 1 to 4 to fixed codes; every other id, including 0 and negatives, gets the default
     * code.
     */
    private int mapInsertCode(int id) {
        switch (id) {
            case 1:
                return 50766;
            case 2:
                return 50769;
            case 3:
                return 50768;
            case 4:
                return 50770;
            default:
                return 50767;
        }
    }

    /**
     * Same shape as mapInsertCode: ids 1 to 4 get fixed codes and every other id gets the default.
     */
    private int mapDeleteCode(int id) {
        switch (id) {
            case 1:
                return 25636;
            case 2:
                return 25639;
            case 3:
                return 25638;
            case 4:
                return 25640;
            default:
                return 25637;
        }
    }

    /**
     * Unlisted styles fall back to 1. -1 (empty slot) maps to 0 and -2 maps to 255. The arithmetic
     * cases shift by a constant, for example 3 becomes 7 and 7 becomes 10.
     */
    private int mapBorderStyle(int emoLineStyle) {
        int write = 1;
        switch (emoLineStyle) {
            case -1:
                write = 0;
                break;
            case 1:
                write = 6;
                break;
            case 2:
                write = 22;
                break;
            case 3:
            case 4:
            case 5:
                write = emoLineStyle + 4;
                break;
            case 6:
                write = 3;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                write = emoLineStyle + 3;
                break;
            case 17:
                write = 20;
                break;
            case 18:
                write = 21;
                break;
            case 19:
            case 20:
            case 21:
                write = emoLineStyle + 4;
                break;
            case 22:
                write = 26;
                break;
            case 23:
                write = 27;
                break;
            case -2:
                write = 255;
                break;
        }
        return write;
    }

    /**
     * Negative ids map to 0 and unlisted ids pass through unchanged. Several pairs of ids share
     * one code, for example 25 and 37 both give 22.
     */
    private int mapFontCode(int fontTypeId) {
        if (fontTypeId < 0)
            return 0;
        switch (fontTypeId) {
            case 4:
                return 37;
            case 5:
                return 38;
            case 6:
            case 7:
            case 8:
                return fontTypeId - 2;
            case 9:
                return 43;
            case 10:
                return 44;
            case 11:
                return 7;
            case 12:
                return 46;
            case 13:
                return 8;
            case 14:
                return 49;
            case 15:
                return 9;
            case 16:
                return 51;
            case 17:
                return 52;
            case 18:
                return 10;
            case 19:
                return 11;
            case 20:
                return 12;
            case 21:
                return 57;
            case 22:
                return 58;
            case 23:
                return 13;
            case 24:
                return 60;
            case 25:
            case 37:
                return 22;
            case 26:
            case 38:
                return 23;
            case 27:
            case 29:
                return 16;
            case 28:
            case 30:
                return 17;
            case 31:
            case 39:
                return 21;
            case 32:
            case 40:
                return 20;
            case 33:
            case 35:
                return 15;
            case 34:
            case 36:
                return 14;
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
            case 54:
            case 57:
            case 58:
            case 59:
            case 60:
                return 18;
            case 53:
                return 19;
            case 55:
            case 56:
                return 24;
        }
        return fontTypeId;
    }

    /**
     * Size is the base size times the zoom, plus attribute -293 scaled by 2/100. For example 12 *
     * 1.0 + 50 * 2 / 100 = 13. A negative result is clamped to 0.
     */
    private float getCurrentFontSize() {
        float f = attrReader.getFontSize(currentElement)
                * attrReader.getCharZoom(currentElement);
        f += attrReader.getAttribute(currentElement, -293) * 2 / 100.0F;
        return f > 0.0F ? f : 0.0F;
    }

    /**
     * Same formula as getCurrentFontSize, applied over the range from startParagraph to
     * endParagraph.
     */
    private float getRangeFontSize() {
        float f = attrReader.getFontSize(endParagraph, startParagraph)
                * attrReader.getCharZoom(endParagraph, startParagraph);
        f += attrReader.getAttribute(endParagraph, startParagraph, -293) * 2 / 100.0F;
        return f > 0.0F ? f : 0.0F;
    }

    /**
     * Falls back to 12 when no grid is set or the stored span is not positive.
     */
    private float getGridLineSpan() {
        if (attrReader.getGridType(charStyles) == 0) {
            return 12.0F;
        }
        float f = attrReader.getPageLineSpan(charStyles);
        return f > 0.0F ? f : 12.0F;
    }

    // Writes a paragraph-property revision mark when the attributes carry one;
    // returns the style id to use for the paragraph.
    protected int writeRevision(AttributeSet2 attr, AttributeSet2 oldAttr,
                                int type, int attrOffset) {
        AttributeSet2 oldAttr0 = attr;
        try {
            boolean success = false;
            // With no old attributes, only type 11 goes on, compared against the default style.
            // Any other type clears baseOffset and returns the offset unchanged.
            if (oldAttr == null) {
                if (type == 11) {
                    oldAttr = defaultStyle;
                } else {
                    baseOffset = 0;
                    return attrOffset;
                }
            }

            int result = attrOffset;
            int intOldPid = 0;

            // Type 10 never gets a revision mark. Otherwise a mark is written only when the
            // revision kind is 17 and the attributes carry a stored old-attribute index.
            if (type != 10) {
                int[] revs = attrReader.getRevision(attr);
                if (revs != null && revs[1] == 17) {
                    long time = attrReader.getRevisionTime(revs, 0);
                    // The author id written to the mark is one more than the stored value.
                    int userId = 1 + revs[0];
                    int index = AttributeTextBuilder.getAttributeValue(attr.getOtherAttr(),
                            16362);
                    if (index >= 0) {
                        short[] simple = context.styleStore.getAttrs(268435469, index);
                        short[] shortArray2 = attr.getAttributes(document);
                        short[] origin = attr instanceof Paragraph ? ((Paragraph) attr)
                                .getAttributesForFC(document) : shortArray2;

                        if (simple != null && origin != null) {
                            SimpleAttributeSet encodeOld = new SimpleAttributeSet(simple);
                            AttributeSet2 basedAttr;
                            if (AttributeTextBuilder.containsAttribute(simple, -307)) {
                                int basedStyle = attrReader
                                        .getBasedStyle(encodeOld);
                                // A negative based-style id is clamped to 0. Each based style is
                                // resolved once and cached, and gets a mapped id: ids up to 10
                                // keep their own value, and later ones take the next value from
                                // flags, which starts at 15.
                                basedStyle = basedStyle < 0 ? 0 : basedStyle;

                                basedAttr = (AttributeSet2) basedStyleMap.get(basedStyle);
                                if (basedAttr == null) {
                                    basedAttr = new SimpleAttributeSet(
                                            attrReader.getStyle(basedStyle));
                                    basedStyleMap.put(basedStyle, basedAttr);
                                    pageLines.put(basedStyle,
                                            basedStyle <= 10 ? basedStyle
                                                    : (flags++));
                                    intStackG.append(basedStyle);
                                }
                                Integer mapId = (Integer) pageLines.get(basedStyle);
                                result = mapId != null ? mapId : basedStyle;
                            } else {
                                basedAttr = oldAttr;
                            }
                            intOldPid = encodeParaAttrs(encodeOld, basedAttr,
                                    type, 0, false, result);
                            // The old attribute set is encoded first, so the mark and the current
                            // attributes follow it in outputBuffer. The comparison then uses the
                            // paragraph's FC attributes.
                            oldAttr0 = new SimpleAttributeSet(origin);
                        }

                        // The mark is appended at the offset where the old attributes ended; if
                        // nothing was encoded there, it starts at 0.
                        int size = intOldPid;
                        size = putShort(outputBuffer, size, 50799);
                        size = putByte(outputBuffer, size, 7);
                        size = putByte(outputBuffer, size, 1);
                        size = putShort(outputBuffer, size, userId);

                        // The calendar is created once on first use and reused for every later
                        // timestamp.
                        if (context.calendar == null) {
                            context.calendar = Calendar.getInstance();
                        }
                        size = putInt(
                                outputBuffer,
                                size,
                                CellUtil.toDttm(
                                        time,
                                        context.calendar));

                        size = putShort(outputBuffer, size, 0x2664);
                        intOldPid = putByte(outputBuffer, size, 1);
                        success = true;
                    }
                }
            }
            // The current attributes are encoded after the mark; success tells the encoder that a
            // mark came before them.
            baseOffset = encodeParaAttrs(
                    oldAttr0, oldAttr, type,
                    intOldPid, success, attrOffset);
            return result;
        } catch (Exception ex) {
            ShapeUtil.handleException(ex);
            baseOffset = 0;
            return attrOffset;
        }
    }
}
