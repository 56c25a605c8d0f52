package emo.fc.d.charfmt;

import com.android.a.a.g;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Paragraph;
import emo.commonkit.font.FontDescriptor;
import emo.doc.attr.DefaultAttrs;
import app.doors.DoorsDocument;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class CharFormatEncoder {

    protected int baseOffset;
    private short[] charStyles;
    protected SimpleAttributeSet defaultStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT_ATTRIBUTES);
    protected IntHashtable2 pageLines = new IntHashtable2(24);
    protected IntArrayList intStackG = new IntArrayList();
    protected Paragraph headerRun, footerRun;
    protected AttributeSet2 baseAttributes, currentSegment;
    protected AttributeSet2 currentElement;

    Vector<byte[]> fkpBlocks;
    Vector<byte[]> extraBuffers;
    Vector<byte[]> bufferList;
    protected byte[][] bytePages;
    protected int[] lineOffsets;
    protected int[] offsetsB;
    protected PageSetup docModel;

    private byte[] buffer;
    private Vector<Paragraph> items;
    private IntArrayList itemPositions;
    private IntArrayList sentenceMap;
    private IntArrayList endPositions;
    private IntArrayList sizePositions;
    private IntArrayList flagPositions;
    private Vector<Boolean> flagList;
    protected byte[] encodeBuffer;
    private byte[] buffer2;
    private Vector<Paragraph> pendingElements;
    private IntArrayList auxTable;
    private IntArrayList cacheB, cacheC, cacheD;
    protected byte[] outputBuffer;
    private Vector<String> fontNames;
    private Vector<FontDescriptor> fontList;

    private byte[] headerBuffer;
    private int headerSize;
    private byte[] bufferA, bufferB;
    private int bufferLength;
    private byte[] chpBuffer, charBuffer;
    private byte[] lineColorBuffer, fontBuffer;
    private int fontCount;
    protected IntHashtable2 levelIdMap = new IntHashtable2(24);
    protected IntHashtable2 basedStyleMap = new IntHashtable2(24);
    private IntArrayList doublelineIdSet = new IntArrayList();

    protected Stack<byte[][]> bufferStack;
    protected Stack<Integer> indexStack;
    protected boolean dirty, finished;
    protected String label;
    protected int lastResult;
    protected String fontName;
    protected g fontColor;
    protected boolean asianFontFlag;
    private WPDocument document;
    private BinaryWriter writer;
    private BinaryRecordWriter bindingSetup;
    private TableWriter context;
    private AttributeStyleManager attrReader;
    private DoorsDocument doorsHelper;

    /**
     * Encodes the character attributes present in var1 into encodeBuffer from offset 0, each as a
     * 2-byte little-endian id followed by a 1-, 2- or 4-byte value; only attributes actually
     * contained in var1 are written, and lastResult receives the byte count, or 0 if any step
     * throws.
     */
    protected void buildCharProps(short[] var1) {
        try {
            SimpleAttributeSet var2 = new SimpleAttributeSet(var1);
            int var3 = 0;
            int var4;
            if (AttributeTextBuilder.containsAttribute(var1, -279)) {
                // Values 2 and 3 from hasEmphasisMark are shifted down by one before writing,
                // while every other value is written unchanged.
                var4 = this.attrReader.hasEmphasisMark(var2);
                if (var4 == 2 || var4 == 3) {
                    --var4;
                }

                var3 = this.putShort(this.encodeBuffer, var3, 10804);
                var3 = this.putByte(this.encodeBuffer, var3, var4);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -306)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2101);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isBold(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -305)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2102);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isItalic(var2) ? 1 : 0);
            }

            int var5;
            if (AttributeTextBuilder.containsAttribute(var1, -298)) {
                // Strike type 1 sets the first flag and clears the second, type 2 does the
                // reverse, and any other value clears both, so both ids are always written
                // together whenever this attribute is present.
                var4 = this.attrReader.getStrikeType(var2);
                if (var4 == 1) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2103);
                    var3 = this.putByte(this.encodeBuffer, var3, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 10835);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 2) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2103);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 10835);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                } else {
                    var3 = this.putShort(this.encodeBuffer, var3, 2103);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 10835);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                }
            }

            if (AttributeTextBuilder.containsAttribute(var1, -296)) {
                // Each decorate type turns on at most one of the four flags (1, 2 and 8 each set
                // one, 3 sets the first two, 4 sets the last), and all four ids are always written
                // so a flag left on earlier is explicitly cleared.
                var4 = this.attrReader.getDecorateType(var2);
                if (var4 == 1) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 2) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 3) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 4) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                } else if (var4 == 8) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                }
            }

            if (AttributeTextBuilder.containsAttribute(var1, -295)) {
                // Caps type 1 and 2 each set exactly one of the two flags; any other value clears
                // both.
                var4 = this.attrReader.getCapsType(var2);
                if (var4 == 1) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2106);
                    var3 = this.putByte(this.encodeBuffer, var3, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2107);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 2) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2106);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2107);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                } else {
                    var3 = this.putShort(this.encodeBuffer, var3, 2106);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2107);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                }
            }

            if (AttributeTextBuilder.containsAttribute(var1, -294)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2108);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isHidden(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -301)) {
                var4 = this.attrReader.getUnderlineType(var2);
                // Underline types outside the bounds of idMap are dropped silently rather than
                // written, so an unknown type leaves no entry at all.
                if (var4 >= 0 && var4 < DocFormatConstants.idMap.length) {
                    var3 = this.putShort(this.encodeBuffer, var3, 10814);
                    var3 = this.putByte(this.encodeBuffer, var3, DocFormatConstants.idMap[var4]);
                }
            }

            if (AttributeTextBuilder.containsAttribute(var1, -297)) {
                var3 = this.putShort(this.encodeBuffer, var3, 10824);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.getScriptType(var2));
            }

            if (AttributeTextBuilder.containsAttribute(var1, -293)) {
                // Character spacing is stored in twentieths of a point, negated when the spacing
                // type is 2; for example 1.5 pt becomes 30, or -30 when condensed, then narrowed
                // to 16 bits.
                var5 = (int) (this.attrReader.getCharSpace(var2) * 20.0F);
                short var6 = (short) (this.attrReader.getCharSpaceType(var2) == 2 ? -var5 : var5);
                // The char literal is used so the id can be passed as an int above the signed
                // short range; putShort keeps only its low 16 bits.
                var3 = this.putShort(this.encodeBuffer, var3, '\u8840');
                var3 = this.putShort(this.encodeBuffer, var3, var6);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -304)) {
                var3 = this.putShort(this.encodeBuffer, var3, 19011);
                // Font size is written in half-points, rounded; for example 10.5 pt becomes 21.
                var5 = Math.round(this.attrReader.getFontSize(var2) * 2.0F);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -292)) {
                // Position offset is in half-points and truncated toward zero, then negated for
                // type 2; for example 3.25 pt gives 6, or -6 when lowered.
                var5 = (int) (this.attrReader.getCharPosition(var2) * 2.0F);
                var5 = this.attrReader.getCharPositionType(var2) == 2 ? -var5 : var5;
                var5 = (short) var5;
                var3 = this.putShort(this.encodeBuffer, var3, 18501);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -288)) {
                var3 = this.putShort(this.encodeBuffer, var3, 18507);
                var5 = (int) (this.attrReader.getAutoSpaceFontSize(var2) * 2.0F);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            // The same registered font index is written under two ids, so both entries point to
            // one font-table slot.
            if (AttributeTextBuilder.containsAttribute(var1, 106)) {
                var5 = this.registerFont(this.attrReader.getLatinNameForFC(var2));
                var3 = this.putShort(this.encodeBuffer, var3, 19023);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
                var3 = this.putShort(this.encodeBuffer, var3, 19025);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttribute(var1, 107)) {
                var3 = this.putShort(this.encodeBuffer, var3, 19024);
                var3 = this.putShort(this.encodeBuffer, var3, this.registerFont(this.attrReader.getAsiaNameForFC(var2)));
            }

            if (AttributeTextBuilder.containsAttribute(var1, -290)) {
                var3 = this.putShort(this.encodeBuffer, var3, 18514);
                // Zoom is a percentage from a fraction; for example 0.9 becomes 90.
                var5 = (int) (this.attrReader.getCharZoom(var2) * 100.0F);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -284)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2140);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isBoldComplexText(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -283)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2141);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isItalicComplexText(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttribute(var1, 108)) {
                var3 = this.putShort(this.encodeBuffer, var3, 19038);
                var3 = this.putShort(this.encodeBuffer, var3, this.registerFont(this.attrReader.getComplexTextName(var2)));
            }

            if (AttributeTextBuilder.containsAttribute(var1, -302)) {
                var3 = this.putShort(this.encodeBuffer, var3, 19041);
                var5 = Math.round(this.attrReader.getFontSizeComplexText(var2) * 2.0F);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -289)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2152);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isCharSnapToGrid(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -58)) {
                var3 = this.putShort(this.encodeBuffer, var3, 10351);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isFarEastScript(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttribute(var1, -303)) {
                // When a color exists, the palette index entry is written only if toColorIndex
                // finds one, but the RGB entry is always written, shifted left 8 bits so the color
                // fills the upper three bytes; a null color writes index 0 and the value 255.
                g var7 = this.attrReader.getFontColor(var2);
                int var8;
                if (var7 != null) {
                    var8 = CellUtil.toColorIndex(var7);
                    if (var8 > -1) {
                        var3 = this.putShort(this.encodeBuffer, var3, 10818);
                        var3 = this.putByte(this.encodeBuffer, var3, var8);
                    }

                    var3 = this.putShort(this.encodeBuffer, var3, 26736);
                    var3 = this.putInt(this.encodeBuffer, var3, var7.d() << 8);
                } else {
                    var3 = this.putShort(this.encodeBuffer, var3, 10818);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var3 = this.putShort(this.encodeBuffer, var3, 26736);
                    var3 = this.putInt(this.encodeBuffer, var3, 255);
                }
            }

            if (AttributeTextBuilder.containsAttribute(var1, -299)) {
                var4 = this.attrReader.getUnderlineColorRGB(var2);
                var3 = this.putShort(this.encodeBuffer, var3, 26743);
                // Only values above -2147483647 are treated as real colors; the two lowest ints
                // fall back to 255, matching the null-color case above.
                if (var4 > -2147483647) {
                    var3 = this.putInt(this.encodeBuffer, var3, var4 << 8);
                } else {
                    var3 = this.putInt(this.encodeBuffer, var3, 255);
                }
            }

            this.lastResult = var3;
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
            this.lastResult = 0;
        }

    }

    /**
     * Writes var3 big-endian, most significant byte first, unlike putShort; returns the offset
     * just past the four bytes.
     */
    protected int putInt(byte[] var1, int var2, int var3) {
        var1[var2] = (byte) (var3 >>> 24 & 255);
        ++var2;
        var1[var2] = (byte) (var3 >>> 16 & 255);
        ++var2;
        var1[var2] = (byte) (var3 >>> 8 & 255);
        ++var2;
        var1[var2] = (byte) (var3 >>> 0 & 255);
        ++var2;
        return var2;
    }

    /**
     * Appends the last end position onto sentenceMap each time it is called, so calling it twice
     * adds that value twice; with no end positions the map is returned unchanged.
     */
    protected IntArrayList popStackY() {
        if (this.endPositions.size() > 0) {
            this.sentenceMap.append(this.endPositions.at(this.endPositions.size() - 1));
        }

        return this.sentenceMap;
    }

    protected void appendRun(Paragraph element, int var2, int var3, int var4) {
        // The record offset is baseOffset plus a fixed 20.
        int var5 = this.baseOffset + 17 + 3;
        this.addRecord(var2, element, true, var5, var3, var4, 11, -1);
    }

    /**
     * Writes the low 16 bits of var3 little-endian and returns the offset after them; higher bits
     * are discarded.
     */
    protected int putShort(byte[] var1, int var2, int var3) {
        var1[var2] = (byte) (var3 >>> 0 & 255);
        ++var2;
        var1[var2] = (byte) (var3 >>> 8 & 255);
        ++var2;
        return var2;
    }

    /**
     * Fills buffer2 as one page: offsets from cacheC starting at byte 4, then one byte per record
     * from cacheD, each followed by 12 skipped bytes, and the count in byte 511. cacheC and cacheD
     * must be the same length and fit before byte 511, or the writes run past the page or into the
     * count.
     */
    protected void writeRecords() {
        int var1 = this.cacheC.size();
        int var2 = 4;

        for (int var3 = 0; var3 < var1; ++var3) {
            var2 = this.writeInt(this.buffer2, var2, this.cacheC.at(var3));
        }

        for (int var4 = 0; var4 < var1; ++var4) {
            var2 = this.putByte(this.buffer2, var2, this.cacheD.at(var4));
            var2 += 12;
        }

        // the record count goes into the last byte of the 512-byte page
        this.putByte(this.buffer2, 511, var1);

        // A failed write is swallowed, so the caller gets no sign the page was lost.
        try {
            this.writer.paraStream.write(this.buffer2);
        } catch (IOException ex) {
        }
    }

    /**
     * Keeps only the low 8 bits of var3, so counts above 255 wrap.
     */
    protected int putByte(byte[] var1, int var2, int var3) {
        var1[var2] = (byte) (var3 >>> 0 & 255);
        ++var2;
        return var2;
    }

    /**
     * Like popStackY, each call appends the last cacheC value again; an empty cacheC leaves cacheB
     * unchanged.
     */
    protected IntArrayList popStackAi() {
        if (this.cacheC.size() > 0) {
            this.cacheB.append(this.cacheC.at(this.cacheC.size() - 1));
        }

        return this.cacheB;
    }

    public Vector<FontDescriptor> getFontList() {
        return this.fontList;
    }

    /**
     * Releases every buffer and table and closes both writers; after this the object cannot be
     * used again, and a second call fails on the already-null writer.
     */
    protected void clear() {
        this.headerBuffer = null;
        this.headerSize = 0;
        this.bufferA = null;
        this.bufferB = null;
        this.bufferLength = 0;
        this.chpBuffer = null;
        this.charBuffer = null;
        this.lineColorBuffer = null;
        this.fontBuffer = null;
        this.fontCount = 0;
        if (this.bufferList != null) {
            this.bufferList.clear();
            this.bufferList = null;
        }
        if (this.extraBuffers != null) {
            this.extraBuffers.clear();
            this.extraBuffers = null;
        }
        if (this.fkpBlocks != null) {
            this.fkpBlocks.clear();
            this.fkpBlocks = null;
        }

        this.buffer = null;
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }

        if (this.itemPositions != null) {
            this.itemPositions.clear();
            this.itemPositions = null;
        }

        if (this.flagPositions != null) {
            this.flagPositions.clear();
            this.flagPositions = null;
        }

        if (this.flagList != null) {
            this.flagList.clear();
            this.flagList = null;
        }

        if (this.doublelineIdSet != null) {
            this.doublelineIdSet.clear();
            this.doublelineIdSet = null;
        }

        if (this.sentenceMap != null) {
            this.sentenceMap.clear();
            this.sentenceMap = null;
        }

        if (this.endPositions != null) {
            this.endPositions.clear();
            this.endPositions = null;
        }

        if (this.sizePositions != null) {
            this.sizePositions.clear();
            this.sizePositions = null;
        }

        this.buffer2 = null;
        if (this.pendingElements != null) {
            this.pendingElements.clear();
            this.pendingElements = null;
        }

        if (this.auxTable != null) {
            this.auxTable.clear();
            this.auxTable = null;
        }

        if (this.cacheB != null) {
            this.cacheB.clear();
            this.cacheB = null;
        }

        if (this.cacheC != null) {
            this.cacheC.clear();
            this.cacheC = null;
        }

        if (this.cacheD != null) {
            this.cacheD.clear();
            this.cacheD = null;
        }

        this.fontColor = null;
        this.label = null;
        this.fontName = null;
        if (this.fontNames != null) {
            this.fontNames.clear();
            this.fontNames = null;
        }

        if (this.fontList != null) {
            this.fontList.clear();
            this.fontList = null;
        }

        if (this.basedStyleMap != null) {
            this.basedStyleMap.clear();
            this.basedStyleMap = null;
        }

        if (this.pageLines != null) {
            this.pageLines.clear();
            this.pageLines = null;
        }

        if (this.intStackG != null) {
            this.intStackG.clear();
            this.intStackG = null;
        }

        if (this.levelIdMap != null) {
            this.levelIdMap.clear();
            this.levelIdMap = null;
        }

        this.bytePages = null;
        if (this.bufferStack != null) {
            this.bufferStack.clear();
            this.bufferStack = null;
        }

        if (this.indexStack != null) {
            this.indexStack.clear();
            this.indexStack = null;
        }

        this.document = null;
        this.doorsHelper = null;
        this.attrReader = null;
        this.currentSegment = null;
        this.defaultStyle = null;
        this.currentElement = null;
        this.headerRun = null;
        this.baseAttributes = null;
        this.footerRun = null;
        this.charStyles = null;
        // writer and bindingSetup are dereferenced without a null check, so they must have been
        // set before clear is called.
        this.writer.close();
        this.writer = null;
        this.bindingSetup.close();
        this.bindingSetup = null;
        this.lineOffsets = null;
        this.offsetsB = null;
        this.outputBuffer = null;
        this.encodeBuffer = null;
        this.context = null;
        this.docModel = null;
    }

}
