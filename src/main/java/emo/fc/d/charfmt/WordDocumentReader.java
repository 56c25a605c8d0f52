/*
 * Reads the binary tables of a word-processing file and turns them into model state: document
 * options, fonts, styles, sections, text pieces, comments, footnotes, bookmarks, shape anchors and
 * text box ranges. Each table is found through an offset/length pair on FileHeader. Most are read
 * from the table stream (auxReader), while section records and the two fixed positions 1050 and
 * 1282 come from the main stream (reader). Results stay in this reader's fields, fetched later
 * through lazy getters, or go into the shared BorderPool context, whose attribute builders are
 * filled, turned into arrays and cleared by each consumer in turn. Some calls depend on others:
 * readFonts before readStyles, readDocumentProperties before readSections, and
 * readAnnotationPositions before the other comment reads.
 */
package emo.fc.d.charfmt;

import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable2;
import app.doors.DoorsDocument;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.doors.settings.PropertyWriter;
import emo.ebeans.ThemeColors;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.zoom.ZoomData2;
import emo.style.IntArrayList;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance serves one file. The header, both streams and the context are fixed by the
 * constructor, and after dispose any method that reaches the context fails, so the instance cannot
 * be reused.
 */
public class WordDocumentReader {

	/**
	 * Shared sink and source: the reads put caches, widths, names and maps into it, and also use
	 * its attribute builders, line builder and align model.
	 */
	private BorderPool context;
    /**
     * Scratch buffer that each read method replaces with a fresh array sized for its own table.
     * readStyle reads the style sheet that readStyles left here, so nothing may reload rawBuffer
     * while the styles are being built.
     */
    private byte[] rawBuffer;
    protected FileHeader header;
    /**
     * Main stream: section property records and the fixed positions 1050 and 1282 are read from
     * it. The constructor takes it as its last argument, after the table stream.
     */
    private DataStream reader;
    /**
     * Table stream: almost every table is located in it through a header offset, with setFlags
     * used to position the read.
     */
    private DataStream auxReader;
    /**
     * Size value from bytes 4-5 of the style sheet. readStyle rejects records shorter than
     * formatVersion + 4 and skips formatVersion - 10 bytes after the ten header bytes it parses.
     */
    private int formatVersion;
    /**
     * Font number from style sheet bytes 14-15; it fills attribute 106 of parentless styles when
     * it is below fontCount.
     */
    private int indexCount;
    /**
     * Font number from style sheet bytes 16-17; it fills attribute 107 of parentless styles, and
     * its font decides isCjkFont.
     */
    private int defaultFontIndex;
    /**
     * Font number from style sheet bytes 20-21; it fills attribute 108 of parentless styles when
     * it is below fontCount.
     */
    private int headerFlags;
    /**
     * Set in readStyles only after defaultFontIndex has been checked against fontCount, so
     * readStyle can index fontIndex with it without its own bound check.
     */
    private boolean isCjkFont;
    /**
     * Besides the indexes readStyle builds, readStyles appends 0, 1, 2, 3 and 10 when they are
     * missing, before writing the list to position 19/4.
     */
    IntArrayList styleIdList; // package access: BorderPool reads it
    /**
     * Base for styles that have no usable parent: readStyle reads their paragraph properties over
     * this set.
     */
    private SimpleAttributeSet defaultPage;
    /**
     * One entry per style index, stored as group 50 slot 0. Each entry is a one-digit kind prefix
     * followed by the style name; styles that were skipped stay null.
     */
    private String[] strings;
    /**
     * Value taken from style 0 after its properties are read, and then handed to
     * CellUtil.applyDefaultFont for every parentless style built after it.
     */
    private int cursorPos;
    /**
     * 16-bit value read by the constructor at offset 10 of the properties block;
     * readDocumentProperties divides it by 20 for the default tab stop.
     */
    protected float defaultLineSpacing;
    /**
     * Becomes 1 when bit 15 of bytes 82-83 is set. It is passed to readSectionProps, so
     * readDocumentProperties has to run before readSections for it to have any effect.
     */
    protected int layoutFlag;
    /**
     * Set by the constructor: 3 from byte 83, then 2 from byte 6, with the later test winning.
     */
    protected int pageModeFlag;
    /**
     * Starts at 10.5 and is replaced by style 0's value when style 0 is built through the run
     * path.
     */
    protected float defaultFontSize;

    protected boolean loaded;
    /**
     * One attribute set per section, at the same index as paraWidths and colRatios on the context;
     * null on read failure.
     */
    protected SimpleAttributeSet[] sections;
    /**
     * Section defaults from readDocumentProperties. readSections copies it into every section
     * before that section's own record is applied.
     */
    protected short[] sectionTemplate;
    /**
     * Style count from the style sheet; every style index is checked against it.
     */
    protected int pageCount;
    protected IntArrayList paraIds;
    /**
     * Built attributes per style index. A slot stays null for skipped or linked styles, and
     * readStyle uses that null to know a parent still needs building.
     */
    protected SimpleAttributeSet[] pageSections;
    protected String[] styleNames;
    protected String[] labels;
    protected Vector<String> fontNames;
    protected Vector<FontDescriptor> fontInfos;
    protected int[] fontIndex;
    protected int fontCount;
    /**
     * Styles parked by readStyle because they link to another style: the key is the style index
     * and the value is the linked index. Created on first use.
     */
    protected IntHashtable2 pendingPages;
    /**
     * sectionFlagA and sectionFlagB record the auto-redefine and hidden flags. sectionFlagC marks
     * styles built through the run path, and readStyle reads it to choose a child's based-on
     * value.
     */
    protected boolean[] sectionFlagA;
    protected boolean[] sectionFlagB;
    protected boolean[] sectionFlagC;
    protected emo.fc.doc.model.FrameProps[] sectionInfos; // choice: holds each style's FieldConverter.pendingRun
    /**
     * Byte blocks found before the piece table, each stored as read and in file order.
     */
    protected Vector<byte[]> blobs;
    /**
     * Set when byte 548 selects multi-page type 3 or 4.
     */
    protected boolean hasAlternate;
    protected boolean legacyFormat;
    /**
     * Set by readPieceTable for one or four pieces that all hold two-byte text.
     */
    protected boolean singleColumn;
    /**
     * Filled by readTimeStamps; the lengths of all six arrays equal timeStampCount.
     */
    protected long[] timeStamps;
    protected long[] altTimeStamps;
    protected boolean[] hasHidden;
    protected boolean[] hasLocked;
    protected int[] firstStatuses;
    protected int[] secondStatuses;
    protected int timeStampCount;
    /**
     * Section boundary CPs, one more than there are sections and rising after readSections cleans
     * them; getSectionPositions loads them lazily.
     */
    protected int[] valuesA;
    /**
     * Header story CPs from getCachedValues, or null when the table is absent, unreadable or
     * judged empty.
     */
    protected int[] cachedValues;
    /**
     * columnOffsets holds the n + 1 file offsets and columnMap the n page numbers of the table
     * at250/at254; both are null until a getter loads them.
     */
    protected int[] columnOffsets;
    protected int[] columnMap;
    /**
     * lineOffsets holds the n page numbers and lineMap the n + 1 offsets of the table at258/at262.
     */
    protected int[] lineOffsets;
    protected int[] lineMap;
    /**
     * Piece descriptors with start and end file offsets, or null until getEntries loads them or
     * after a failed read.
     */
    protected ChunkData[] entries;
    /**
     * Footnote reference CPs (n + 1, never decreasing), then one 2-byte value per footnote in
     * rowHeights, and the text table CPs in offsets; rowCount is n.
     */
    protected long[] stamps;
    protected int rowCount;
    protected short[] rowHeights;
    protected int[] offsets;
    /**
     * The endnote counterparts of stamps, rowHeights and offsets, with flagCount as their entry
     * count.
     */
    protected long[] stampsF;
    protected int flagCount;
    protected short[] flags;
    protected int[] indexes2;
    /**
     * Protection state from readDocumentProperties: layoutMode is 1, 2, 3 or 6 once
     * hasSpecialLayout is set, and 0 otherwise.
     */
    protected boolean hasSpecialLayout;
    protected boolean hasExtraFlag;
    protected int layoutMode;
    /**
     * Main-text anchor CPs and shape values from readPageKeys; pageFlags is only allocated, and
     * pageMapLoaded is set once the map is filled.
     */
    protected int[] pageKeys = null;
    protected boolean[] pageFlags = null;
    protected int[] pageValues = null;
    protected boolean pageMapLoaded;
    /**
     * Header anchor CPs and shape values from readFontKeys, laid out the same way as the page
     * arrays.
     */
    protected int[] fontKeys;
    protected boolean[] fontFlags;
    protected int[] fontValues;
    protected boolean fontMapLoaded;

    /**
     * When the properties block at at402 has a positive length, reads three of its values up
     * front: the bytes at offsets 6 and 83, and the 16-bit value at offset 10. Byte 83 bit 0x80
     * gives pageModeFlag 3, then byte 6 bit 0x20 gives 2; with both bits set the result is 2. A
     * read failure is logged and leaves any value not yet read at 0.
     */
    public WordDocumentReader(BorderPool ctx, FileHeader hdr, DataStream auxStream, DataStream mainStream) {
        blobs = new Vector<>();
        defaultPage = new SimpleAttributeSet(DefaultAttrs.attrs);
        // Default font size until style 0 supplies its own.
        defaultFontSize = 10.5f;
        layoutFlag = 0;
        context = ctx;
        header = hdr;
        reader = mainStream;
        auxReader = auxStream;
        byte flags6 = 0;
        byte flags83 = 0;
        if (hdr.at406 > 0) {
            try {
                // Each read first seeks to the block start at402 plus the byte's offset inside the
                // block.
                auxStream.setFlags(hdr.at402 + 6);
                flags6 = auxStream.readByte();
                auxStream.setFlags(hdr.at402 + 83);
                flags83 = auxStream.readByte();
                auxStream.setFlags(hdr.at402 + 10);
                defaultLineSpacing = auxStream.readShort();
            } catch (IOException e) {
                ShapeUtil.logException(e);
            }
            if ((flags83 & 0x80) != 0) {
                pageModeFlag = 3;
            }
            if ((flags6 & 0x20) != 0) {
                pageModeFlag = 2;
            }
        }
    }

    /**
     * Builds the section table. valuesA gets the boundary CPs, and sections gets one attribute set
     * per section, copied from sectionTemplate (or DefaultAttrs when none was stored) and overlaid
     * with the section's own record from the main stream. For each section it also stores
     * getTextWidth in context.paraWidths and getLayoutWidth in context.colRatios, so all three
     * arrays share one index. It returns at once when at206 is not positive; a read failure nulls
     * valuesA and sections.
     */
    void readSections() { // package access: BorderPool calls it
        int segCount;
        int i = header.at206;
        if (i <= 0) return;
        this.rawBuffer = new byte[i];
        try {
            this.auxReader.setFlags(header.at202);
            this.auxReader.readBytes(this.rawBuffer, 0, header.at206);
        } catch (IOException e) {
            ShapeUtil.logException(e);
            this.valuesA = null;
            this.sections = null;
            return;
        }
        // The table holds n + 1 CPs of 4 bytes and n records of 12 bytes, so its length is 4 +
        // 16n. For a length of 36, segCount is (36 - 4) / 16 = 2, valuesA gets 3 CPs, and the
        // records start at byte 12.
        segCount = (i - 4) / 16;
        if (segCount > 0) {
            this.valuesA = new int[segCount + 1];
            // obj only marks that at least one CP was set to -1.
            Object obj = null;
            int pos = 0;
            int idx = 0;
            // CPs must rise. A CP not above the one before is set to -1 for removal, except the
            // final CP, which is clamped to its predecessor so the last section keeps an end. For
            // 0, 50, 40, 100 the 40 is dropped, leaving 0, 50, 100; for 0, 50, 40 the result is 0,
            // 50, 50.
            while (idx < this.valuesA.length) {
                this.valuesA[idx] = FileUtil2.toInt(this.rawBuffer[pos++], this.rawBuffer[pos++], this.rawBuffer[pos++], this.rawBuffer[pos++]);
                if (idx > 0 && this.valuesA[idx] <= this.valuesA[idx - 1]) {
                    if (idx == this.valuesA.length - 1) {
                        this.valuesA[idx] = this.valuesA[idx - 1];
                    } else {
                        this.valuesA[idx] = -1;
                        obj = 1;
                    }
                }
                ++idx;
            }
            IntArrayList list = null;
            // Compacts valuesA to the CPs that survived; sections then gets one slot fewer than
            // that count.
            if (obj != null) {
                list = new IntArrayList();
                int i6 = 0;
                while (i6 < this.valuesA.length) {
                    if (this.valuesA[i6] >= 0) {
                        list.add(this.valuesA[i6]);
                    }
                    ++i6;
                }
                this.valuesA = new int[list.size()];
                this.valuesA = list.toArray();
            }
            // paraWidths and colRatios on the context are replaced with arrays of the same length,
            // so their indexes line up with sections.
            this.sections = new SimpleAttributeSet[this.valuesA.length - 1];
            this.context.paraWidths = new float[this.sections.length];
            this.context.colRatios = new float[this.sections.length]; // choice: each section's comment balloon width (getLayoutWidth, at least 80) goes to colRatios, which the comment pass reads by sectionIndexAt with 80 as its default
            int j = 0;
            int index = 0;
            // pos carries on from the end of the CP array, where the records begin. Each record is
            // 2 skipped bytes, the 4-byte offset of the section's property record in the main
            // stream, then 6 more skipped bytes.
            while (index < segCount) {
                pos += 2;
                int recordOffset = FileUtil2.toInt(this.rawBuffer[pos++], this.rawBuffer[pos++], this.rawBuffer[pos++], this.rawBuffer[pos++]);
                pos += 2;
                pos += 4;
                // When CPs were dropped, a record is passed over if list holds -1 at that record's
                // position.
                if (obj != null && (list.at(index) == -1)) {
                    ++index;
                    continue;
                }
                try {
                    // Stops once every section slot is filled; when CPs were dropped this can
                    // happen before the last record.
                    if (j >= this.sections.length) {
                        break;
                    }
                    if (this.sectionTemplate == null) {
                        this.sections[j++] = new SimpleAttributeSet(DefaultAttrs.attrs);
                    } else {
                        // Each section gets its own copy of the template array.
                        this.sections[j++] = new SimpleAttributeSet((short[]) this.sectionTemplate.clone());
                    }
                    // An offset of -1, or a record length that is zero or negative, leaves the
                    // section on its template. Widths are only computed when a record was read, so
                    // such a section keeps 0 in paraWidths and colRatios.
                    if (recordOffset != -1) {
                        this.reader.setFlags(recordOffset);
                        // The record starts with its 16-bit length; the bytes that follow go whole
                        // to readSectionProps.
                        int len = this.reader.readShort();
                        if (len > 0) {
                            byte[] record = new byte[len];
                            this.reader.readBytes(record, 0, len);
                            // choice: the section just made is sections[j - 1]: sections holds one slot per kept CP pair (PlcfSed: n + 1 CPs, n Sed entries) and j counts the slots filled, while index counts Sed entries, skipped ones included
                            this.context.lineBuilder.readSectionProps(record, this.sections[j - 1], this.layoutFlag); // choice: the context's sprm property reader is BorderPool.lineBuilder (the one LineBuilder the DOC reader makes, new LineBuilder(this) before this reader; its parse(bytes, pos, bool, x, attrs, bool) has this call's shape)
                            this.context.paraWidths[j - 1] = getTextWidth(this.sections[j - 1]);
                            this.context.colRatios[j - 1] = getLayoutWidth(this.sections[j - 1]);
                        }
                    }
                } catch (IOException e) {
                    ShapeUtil.logException(e);
                    this.valuesA = null;
                    this.sections = null;
                    return;
                }
                ++index;
            }
            return;
        }
        // When no record fits (a table length below 20), one section covers CP 0 up to the sum of
        // the eight header counts at76 through at104. It starts from the template, and its widths
        // come from those template attributes.
        this.valuesA = new int[2];
        this.sections = new SimpleAttributeSet[1];
        this.context.paraWidths = new float[1];
        this.context.colRatios = new float[1];
        this.valuesA[0] = 0;
        this.valuesA[1] = header.at76 + header.at80 + header.at84 + header.at88
                + header.at92 + header.at96 + header.at100 + header.at104;
        if (this.sectionTemplate == null) {
            this.sections[0] = new SimpleAttributeSet(DefaultAttrs.attrs);
        } else {
            this.sections[0] = new SimpleAttributeSet((short[]) this.sectionTemplate.clone());
        }
        this.context.paraWidths[0] = getTextWidth(this.sections[0]);
        this.context.colRatios[0] = getLayoutWidth(this.sections[0]);
    }

    /**
     * Reads the table at250/at254: first n + 1 offsets into columnOffsets, then n 4-byte page
     * numbers into columnMap, with n = (length - 4) / 8. For a length of 20, n is 2: three offsets
     * (12 bytes) then two page numbers (8 bytes). Either getter loads both arrays in one call; a
     * failure nulls both, so the next getter call reads again.
     */
    private final void readColumnTables() {
        try {
            this.rawBuffer = new byte[header.at254]; // choice: FIB fcPlcfBteChpx/lcb at 250/254, the character runs (MS-DOC; TableWriter writes the char runs at 250)
            this.auxReader.setFlags(header.at250);
            this.auxReader.readBytes(this.rawBuffer, 0, header.at254);
            int count = (header.at254 - 4) / 8;
            this.columnOffsets = new int[count + 1];
            this.columnMap = new int[count];
            int p = 0;
            for (int i = 0; i < this.columnOffsets.length; i++) {
                this.columnOffsets[i] = FileUtil2.toInt(this.rawBuffer[p++], this.rawBuffer[p++], this.rawBuffer[p++],
                        this.rawBuffer[p++]);
            }
            for (int k = 0; k < this.columnMap.length; k++) {
                this.columnMap[k] = FileUtil2.toInt(this.rawBuffer[p++], this.rawBuffer[p++], this.rawBuffer[p++],
                        this.rawBuffer[p++]);
            }
        } catch (IOException e) {
            ShapeUtil.logException(e);
            this.columnMap = null;
            this.columnOffsets = null;
        }
    }

    /**
     * Same layout as readColumnTables, n = (length - 4) / 8, but for the table at258/at262.
     * getLineMap and getLineOffsets load it lazily, and a failure nulls both arrays so the next
     * call retries.
     */
    private final void readLineTables() {
        try {
            this.rawBuffer = new byte[header.at262]; // choice: FIB fcPlcfBtePapx/lcb at 258/262, the paragraph runs (MS-DOC; TableWriter writes the para runs at 258)
            this.auxReader.setFlags(header.at258);
            this.auxReader.readBytes(this.rawBuffer, 0, header.at262);
            int n = (header.at262 - 4) / 8;
            // choice: PlcBtePapx (MS-DOC) is n + 1 FCs then n FKP page numbers; the paragraph passes read getLineOffsets as the page numbers (readLines, findFirstBreak, layoutSegments seek lineOffsets[i] * blockSize) and getLineMap as the FCs (layoutSegments: i < lineOffsets.length against lineMap[i + 1], the last FC), as the character passes read getColumnMap and getColumnOffsets, so the FCs go to lineMap and the page numbers to lineOffsets
            lineMap = new int[n + 1];
            this.lineOffsets = new int[n];
            int p = 0;
            for (int i = 0; i < lineMap.length; i++) {
                lineMap[i] = FileUtil2.toInt(this.rawBuffer[p++], this.rawBuffer[p++], this.rawBuffer[p++],
                        this.rawBuffer[p++]);
            }
            for (int k = 0; k < this.lineOffsets.length; k++) {
                this.lineOffsets[k] = FileUtil2.toInt(this.rawBuffer[p++], this.rawBuffer[p++], this.rawBuffer[p++],
                        this.rawBuffer[p++]);
            }
        } catch (IOException e) {
            ShapeUtil.logException(e);
            lineMap = null;
            this.lineOffsets = null;
        }
    }

    /**
     * Reads the piece table from the block at at418. First come any records whose marker byte is
     * 1: each is a 16-bit length and that many bytes, kept in blobs. After the first other marker
     * comes a length, then that many bytes holding n + 1 CPs and n 8-byte descriptors. Each
     * descriptor becomes a ChunkData with start and end file offsets, a one-byte-text flag and its
     * modifier. A read failure nulls entries, so getEntries tries again.
     */
    private final void readPieceTable() {
        try {
            this.rawBuffer = new byte[header.at422];
            this.auxReader.setFlags(header.at418);
            while (this.auxReader.readByte() == 1) {
                char dataLen = this.auxReader.readChar();
                byte[] blobData = new byte[dataLen];
                int avail = this.auxReader.available();
                this.auxReader.readBytes(blobData, 0, dataLen);
                this.blobs.addElement(blobData);
                // Before the next marker is tested, the stream is repositioned to the available()
                // value taken before the blob read plus the blob length.
                this.auxReader.setFlags(avail + dataLen);
            }
            int dataCount = this.auxReader.readUnsignedByte();
            this.rawBuffer = new byte[dataCount];
            this.auxReader.readBytes(this.rawBuffer, 0, dataCount);
            // With a 28-byte table, n is (28 - 4) / 12 = 2: three 4-byte CPs, then two 8-byte
            // descriptors starting at byte (n + 1) * 4 = 12.
            int n = (dataCount - 4) / 12;
            int n2 = n + 1;
            int[] logicalIdx = new int[n2];
            this.entries = new ChunkData[n];
            int p = 0;
            int k = 0;
            while (k <= n) {
                logicalIdx[k] = FileUtil2.toInt(this.rawBuffer[p++], this.rawBuffer[p++], this.rawBuffer[p++],
                        this.rawBuffer[p++]);
                ++k;
            }
            // each 8-byte record: flag byte, unused byte, 4-byte offset, 2-byte modifier
            int l = n2 << 2;
            k = 0;
            while (k < n) {
                this.entries[k] = new ChunkData();
                this.entries[k].skipLines = (this.rawBuffer[l++] & 1) == 1; // Pcd fNoParaLast, which BorderPool's piece pass reads
                l++;
                byte byte0 = this.rawBuffer[l++];
                byte byte1 = this.rawBuffer[l++];
                byte byte2 = this.rawBuffer[l++];
                byte byte3 = this.rawBuffer[l++];
                // Bit 6 of the top offset byte marks one byte per character. The top two bits are
                // masked off (byte3 & 63), so start keeps only the lower 30 bits.
                this.entries[k].compressed = (byte3 >> 6 & 1) == 1;
                this.entries[k].start = FileUtil2.toInt(byte0, byte1, byte2, (byte) (byte3 & 63)); // Pcd fc, read by BorderPool beside end
                ChunkData chunkData = this.entries[k];
                byte lowByte = this.rawBuffer[l++];
                chunkData.modifier = FileUtil2.toShort(lowByte, this.rawBuffer[l++]);
                if (header.flagBit2) { // choice: the piece modifiers are read for an fComplex file (FIB bit flagBit2), as BorderPool applies them
                    this.entries[k].complexModifier = (this.entries[k].modifier & 1) == 1;
                    // When the low modifier bit is set, the bits above it become modifierIndex.
                    // Otherwise bits 1-7 pick an entry of DocFormatConstants.symbolCodes and the
                    // high byte is its value. For modifier 0x0A04 the low bit is 0, sprmIndex is
                    // (0x0A04 >> 1) & 127 = 2 and sprmValue is 0x0A.
                    if (this.entries[k].complexModifier) {
                        this.entries[k].modifierIndex = this.entries[k].modifier >> 1;
                    } else {
                        this.entries[k].sprmIndex = (byte) (this.entries[k].modifier >> 1 & 127);
                        this.entries[k].sprmValue = (byte) (this.entries[k].modifier >> 8);
                        // The 127 mask keeps sprmIndex at 0 or above, so only the table length can
                        // reject it. A nonzero code is stored as its low byte, its high byte, then
                        // sprmValue; a zero code leaves data unset.
                        if (this.entries[k].sprmIndex >= 0 && this.entries[k].sprmIndex < DocFormatConstants.symbolCodes.length) {
                            short unicodeChar = DocFormatConstants.symbolCodes[this.entries[k].sprmIndex];
                            if (unicodeChar != 0) {
                                ChunkData chunkData2 = this.entries[k];
                                byte[] array = new byte[3];
                                array[0] = (byte) unicodeChar;
                                array[1] = (byte) (unicodeChar >> 8);
                                array[2] = this.entries[k].sprmValue;
                                chunkData2.data = array;
                            }
                        }
                    }
                }
                ++k;
            }
            k = 0;
            while (k < n) {
                // The stored offset of a one-byte piece is halved. The end then adds the piece's
                // CP count once for one-byte text or twice for two-byte text. With a stored offset
                // of 2048 and CPs 0 to 100, a one-byte piece runs from 1024 to 1124 and a two-byte
                // piece from 2048 to 2248.
                if (this.entries[k].compressed) {
                    final ChunkData chunkData3 = this.entries[k];
                    chunkData3.start /= 2;
                }
                this.entries[k].end = this.entries[k].start + (logicalIdx[k + 1] - logicalIdx[k])
                        * (this.entries[k].compressed ? 1 : 2); // choice: the piece end as a file offset (BorderPool compares end with the FKP file offsets)
                ++k;
            }
            // Only exactly one piece, or exactly four pieces, with none of them one-byte text,
            // sets singleColumn; no other case sets it.
            if ((n == 1 && !this.entries[0].compressed)
                    || (n == 4 && !this.entries[0].compressed && !this.entries[1].compressed && !this.entries[2].compressed && !this.entries[3].compressed)) {
                this.singleColumn = true;
            }
        } catch (IOException e) {
            ShapeUtil.logException(e);
            this.entries = null;
        }
    }

    // choice: the text box story table fills BorderPool's cacheG (the story CPs) and cacheE (each FTXBXS lid, the text box's shape id), the lists initRightLayer creates just before it calls this reader and composeStep case 5 reads (CP boundaries, getItemById); the header text box twin fills cacheH/cacheF for case 6
    private final void readRanges() {
        int i = header.at606; // choice: FIB fcPlcftxbxTxt/lcb at 602/606 (MS-DOC; 26 = 4 + FTXBXS 22)
        this.rawBuffer = new byte[i];
        try {
            this.auxReader.setFlags(header.at602);
            this.auxReader.readBytes(this.rawBuffer, 0, i);
        } catch (IOException e) {
            ShapeUtil.logException(e);
            this.context.cacheG = null;
            this.context.cacheE = null;
            return;
        }
        // n = (length - 4) / 26. First n + 1 CPs are appended to cacheG, then come n 22-byte
        // records: 14 skipped bytes, a 4-byte value appended to cacheE, and 4 more skipped bytes.
        // For a length of 56, n is 2: 12 bytes of CPs and 44 of records.
        int n = (i - 4) / 26;
        int k = 0;
        int j = 0;
        // Values are appended to whatever the lists already hold.
        while (k < n + 1) {
            this.context.cacheG.append(
                    FileUtil2.toInt(this.rawBuffer[j++], this.rawBuffer[j++], this.rawBuffer[j++], this.rawBuffer[j++]));
            ++k;
        }
        k = 0;
        // j continues from the end of the CP array, where the records begin.
        while (k < n) {
            j += 10;
            j += 4;
            int n2 = FileUtil2.toInt(this.rawBuffer[j++], this.rawBuffer[j++], this.rawBuffer[j++],
                    this.rawBuffer[j++]);
            this.context.cacheE.append(n2);
            j += 4;
            ++k;
        }
    }

    /**
     * Same layout and steps as readRanges, but for the table at618/at622, filling cacheH with the
     * CPs and cacheF with the record values; a read failure nulls those two lists.
     */
    private final void readAltRanges() {
        int i = header.at622; // choice: FIB fcPlcfHdrtxbxTxt/lcb at 618/622 (MS-DOC)
        this.rawBuffer = new byte[i];
        try {
            this.auxReader.setFlags(header.at618);
            this.auxReader.readBytes(this.rawBuffer, 0, i);
        } catch (IOException e) {
            ShapeUtil.logException(e);
            this.context.cacheH = null;
            this.context.cacheF = null;
            return;
        }
        int n = (i - 4) / 26;
        int k = 0;
        int j = 0;
        while (k < n + 1) {
            this.context.cacheH.append(
                    FileUtil2.toInt(this.rawBuffer[j++], this.rawBuffer[j++], this.rawBuffer[j++], this.rawBuffer[j++]));
            ++k;
        }
        k = 0;
        while (k < n) {
            j += 10;
            j += 4;
            int n2 = FileUtil2.toInt(this.rawBuffer[j++], this.rawBuffer[j++], this.rawBuffer[j++],
                    this.rawBuffer[j++]);
            this.context.cacheF.append(n2);
            j += 4;
            ++k;
        }
    }

    /**
     * Reads the comment author names, then each comment's initials and author. An IOException goes
     * to readAnnotations, which resets the comment state.
     */
    private void readAuthors() throws IOException {
		int i = header.at446;
        StringBuffer buffer = new StringBuffer();
        Vector vector = new Vector();
        // The name table at at442 is at446 bytes long. Each name is a 16-bit count followed by
        // that many 16-bit characters, so it uses 2 * count + 2 bytes. With 14 bytes, a
        // 3-character name leaves 6 and a following 2-character name leaves 0, which ends the
        // loop.
        this.auxReader.setFlags(header.at442);
        while (i != 0) {
            short count = this.auxReader.readShort();
            int k = 0;
            while (k < count) {
                buffer.append((char) this.auxReader.readShort());
                ++k;
            }
            vector.addElement(buffer.toString());
            buffer.setLength(0);
            i -= 2 * count;
            i -= 2;
        }
        i = (header.at190 - 4) / 34; // choice: FIB fcPlcfandRef/lcb at 186/190 (MS-DOC; 34-byte entries = 4 + ATRD 30)
        // Both arrays hold one entry per comment, at the same index as the records read below.
        this.context.itemAuthors = new String[i];
        this.context.columnTitles = new String[i];
        buffer = new StringBuffer();
        this.auxReader.setFlags(header.at186);
        // Skips the i + 1 CPs, 4 bytes each, that come before the records.
        this.auxReader.truncate(4 * (i + 1));
        int j = 0;
        while (j < i) {
            // Each record starts with the initials: a 16-bit length, capped at 9 characters. A
            // zero or negative length reads no characters, and zero characters are dropped from
            // the text.
            short length = this.auxReader.readShort();
            if (length > 9) {
                length = 9;
            } else if (length <= 0) {
                buffer.append("");
                length = 0;
            }
            int k2 = 0;
            while (k2 < length) {
                short ch = this.auxReader.readShort();
                if (ch != 0) {
                    buffer.append((char) ch);
                }
                ++k2;
            }
            this.context.columnTitles[j] = buffer.toString();
            buffer.trimToSize();
            buffer.setLength(0);
            // The initials always take 20 bytes: the 2-byte length, length * 2 bytes read, then 18
            // - length * 2 bytes skipped. For length 3, 6 bytes are read and 12 skipped; for
            // length 9 nothing is skipped.
            if (length < 9) {
                this.auxReader.truncate(18 - length * 2);
            }
            // The author index picks a name from the first table; a negative index, or one at or
            // past its end, gives the fixed name "UnKnown".
            final short index = this.auxReader.readShort();
            if (index < vector.size() && index >= 0) {
            	context.itemAuthors[j] = (String) vector.get(index);
            } else {
            	context.itemAuthors[j] = "UnKnown";
            }
            // Skips the rest of the record, so each one takes 30 bytes: 20 for the initials, 2 for
            // the index and 8 skipped.
            this.auxReader.truncate(8);
            ++j;
        }
    }

    /**
     * Fills context.blockStarts with each comment's range-start CP. Its length is one less than
     * the CP count in bottomStyle (never below 0), so readAnnotationPositions must run first.
     * blockStartValid is allocated at the same length and left false here.
     */
    private void readRangeStarts() throws IOException {
        int i = header.at494; // choice: FIB fcPlcfAtnBkf/lcb at 490/494 (MS-DOC; TableWriter writes the range starts at 490)
        int n = this.context.bottomStyle.size() - 1;
        if (n < 0) {
            n = 0;
        }
        this.context.blockStartValid = new boolean[n];
        this.context.blockStarts = new long[n];
        if (i > 0) {
            this.auxReader.setFlags(header.at490);
            IntArrayList list = new IntArrayList();
            IntArrayList list2 = new IntArrayList();
            // The table is k + 1 CPs plus k 4-byte entries, 8k + 4 bytes in all, so k = (length /
            // 4 - 1) / 2; for a length of 28 that is (7 - 1) / 2 = 3.
            int k = (i / 4 - 1) / 2;
            int[] palIndex = new int[k];
            int index = 0;
            while (index < k) {
                int palIdx = this.auxReader.readUnsignedByte();
                ++index;
                list2.add(palIdx);
            }
            // Skips the last CP, which has no entry of its own.
            this.auxReader.truncate(4);
            index = 0;
            while (index < k) {
                final int forIdx = this.auxReader.readUnsignedByte();
                ++index;
                list.add(forIdx);
            }
            index = 0;
            // Each start CP goes to the slot its entry names, so the starts end up ordered by that
            // number and not by file order. Entries outside 0..k-1 are ignored, and their target
            // slot stays 0. Starts 10, 30 with entries 1, 0 give palIndex 30, 10.
            while (index < k) {
                final int target = list.get(index);
                if (target >= 0 && target < k) {
                    palIndex[target] = list2.get(index);
                }
                ++index;
            }
            // Only as many starts as there are comments are copied; extra starts are dropped, and
            // missing ones stay 0.
            if (k > n) {
                k = n;
            }
            n = 0;
            while (n < k) {
                this.context.blockStarts[n] = palIndex[n];
                ++n;
            }
        }
    }

    /**
     * Fills context.blockEnds, sized from bottomStyle like the starts. The table here is only k +
     * 1 CPs, k = length / 4 - 1, and the first k, at most the comment count, are copied in file
     * order. blockEndValid is left false.
     */
    private void readRangeEnds() throws IOException {
        int i = header.at502; // choice: FIB fcPlcfAtnBkl/lcb at 498/502 (MS-DOC; TableWriter writes the range ends at 498)
        int n = this.context.bottomStyle.size() - 1;
        if (n < 0) {
            n = 0;
        }
        this.context.blockEndValid = new boolean[n];
        this.context.blockEnds = new long[n];
        if (i > 0) {
            this.auxReader.setFlags(header.at498);
            int k = i / 4 - 1;
            if (k > n) {
                k = n;
            }
            n = 0;
            while (n < k) {
                this.context.blockEnds[n] = this.auxReader.readUnsignedByte();
                ++n;
            }
        }
    }

    /**
     * Joins len characters of two bytes each, starting at start, through FileUtil2.toChar. It
     * stops early at the end of data and returns an empty string when len is 0 or negative, which
     * a signed count byte can produce. For start 96 and len 3 it reads bytes 96 to 101.
     */
    private String decodeChars(byte[] data, int start, int len) {
        int charLen = len * 2;
        String result = "";
        int i = 0;
        while (i < charLen && start + i + 1 < data.length) {
            byte high = data[start + i];
            byte low = data[start + i + 1];
            final char ch = FileUtil2.toChar(high, low);
            result += ch;
            i += 2;
        }
        return result;
    }

	/**
	 * Builds style pageIdx from its record in rawBuffer. offsetMap gives where the record starts
	 * after its length field, and lengthMap its padded length. The result goes to group 50 slot
	 * pageIdx + 2, pageSections, styleIdList and styleAttrMap, and paraList gets the prefixed
	 * name. The parent is built first through recursion, and a style that is already built returns
	 * at once, so a shared parent is built only once.
	 */
	private void readStyle(int pageIdx, String[] paraList, int[] offsetMap, int[] lengthMap) {
        final int actualLen = this.pageCount;
        // A zero length marks an empty slot, which gets nothing.
        if (pageIdx < 0 || pageIdx >= actualLen || lengthMap[pageIdx] == 0) {
            return;
        }
        if (lengthMap[pageIdx] < this.formatVersion + 4) {
            return;
        }
        // Stops the recursion from building a style twice when several children name it as parent.
        if (this.pageSections[pageIdx] != null) {
            return;
        }
        int pos = offsetMap[pageIdx];
        // First 16 bits: the low 12 are baseStyleIndex, stored as attribute -271 unless they equal
        // 4094.
        int headerField = FileUtil2.toShort(this.rawBuffer[pos++], this.rawBuffer[pos++]);
        final int baseStyleIndex = headerField & 0xFFF;
        // Second 16 bits: the low 4 give the kind, and only kinds 1 and 2 are built. The upper 12
        // give the parent; a style naming itself is treated as having the no-parent value 4095.
        headerField = FileUtil2.toShort(this.rawBuffer[pos++], this.rawBuffer[pos++]);
        final int layoutType = headerField & 0xF;
        if (layoutType != 1 && layoutType != 2) {
            return;
        }
        final int parentPage = (headerField >> 4 & 0xFFF);
        int actualParent = (parentPage == pageIdx ? 4095 : parentPage);
        // The parent is built before anything goes into attrBuilder, because building it fills and
        // then clears that shared builder. Done later, it would mix the parent's attributes into
        // this style or wipe this style's own.
        if (actualParent >= 0 && actualParent < actualLen && this.pageSections[actualParent] == null) {
            this.readStyle(actualParent, paraList, offsetMap, lengthMap);
        }
        // Third 16 bits: the low 4 bits decide which property path runs, and the upper 12 name the
        // next style.
        headerField = FileUtil2.toShort(this.rawBuffer[pos++], this.rawBuffer[pos++]);
        final int nextType = headerField & 0xF;
        final int nextPage = headerField >> 4 & 0xFFF;
        pos += 2;
        // After 2 skipped bytes, bit 0 of the next 16-bit value sets hasExtraFlag, which only
        // changes the name prefix.
        final boolean hasExtraFlag = (FileUtil2.toShort(this.rawBuffer[pos++], this.rawBuffer[pos++]) & 0x1) == 0x1;
        if (layoutType == 2 && this.formatVersion >= 12) {
            final int linkedPage = FileUtil2.toShort(this.rawBuffer[pos], this.rawBuffer[pos + 1]) & 0xFFF; // choice: StdfPost2000 istdLink is the low 12 bits, fHasOriginalStyle and fSpare above it (MS-DOC), masked as istdBase and istdNext are above
            // A valid link parks the style in pendingPages and returns before any name or
            // attributes are stored, so the style's slots in pageSections and paraList stay null.
            if (linkedPage > 0 && linkedPage < actualLen) {
                if (this.pendingPages == null) {
                    this.pendingPages = new IntHashtable2(24);
                }
                this.pendingPages.put(pageIdx, linkedPage);
                return;
            }
        }
        // The prefix digit is 3 for kind 1 and 2 for kind 2 with hasExtraFlag, or 1 and 0 without
        // it.
        if (hasExtraFlag) {
            final int n = layoutType;
            final byte b = (byte)((n == 1) ? 3 : 2);
            paraList[pageIdx] = b+"";
        } else {
            final int n = layoutType;
            final byte b = (byte)((n == 1) ? 1 : 0);
            paraList[pageIdx] = b+"";
        }
        // Ten header bytes have been parsed; skipping formatVersion - 10 more reaches the name, so
        // 8 bytes for formatVersion 18.
        pos += this.formatVersion - 10;
        // The name is a 16-bit count, that many UTF-16LE characters and a 2-byte terminator, so
        // "Heading 1" takes 2 + 18 + 2 bytes. A zero count keeps "Normal" and skips only the
        // terminator.
        int typeNameLen = FileUtil2.toShort(this.rawBuffer[pos++], this.rawBuffer[pos++]);
        String typeName = "Normal";
        if (typeNameLen == 0) {
            pos += 2;
        } else {
            try {
                typeName = new String(this.rawBuffer, pos, typeNameLen * 2, "utf-16le");
            } catch (UnsupportedEncodingException ex) {}
            pos += typeNameLen * 2 + 2;
        }
        paraList[pageIdx] += typeName;
        if (baseStyleIndex != 4094) {
            this.context.attrBuilder.put(-271, baseStyleIndex);
        }
        // A parent still unbuilt after the recursion (empty, rejected or linked) becomes 4095, so
        // this style has no base and, on the run path, gets the default fonts below. A built
        // parent becomes the based-on value when it has sectionFlagC or this style is not kind 1;
        // otherwise the based-on value is 0.
        if (actualParent >= 0 && actualParent < actualLen) {
            if (this.pageSections[actualParent] == null) {
                actualParent = 4095;
            }
            else if (this.sectionFlagC[actualParent] || layoutType != 1) {
                this.context.attrBuilder.setBasedOn(actualParent);
            }
            else {
                this.context.attrBuilder.setBasedOn(0);
            }
        }
        // The next style is stored only when it is a valid index.
        if (nextPage >= 0 && nextPage < actualLen) {
            this.context.attrBuilder.setNextStyle(nextPage);
        }
        // Here only paragraph properties are read, over the parent's attributes, or over
        // defaultPage when there is no usable parent; the three section flags stay unset on this
        // path.
        if (nextType == 1) {
            SimpleAttributeSet simpleAttributeSet;
            if (actualParent < actualLen) {
                simpleAttributeSet = this.pageSections[actualParent];
            } else {
                simpleAttributeSet = this.defaultPage;
            }
            this.context.lineBuilder.readParagraphProps(this.rawBuffer, pos, true, null, simpleAttributeSet, true);
        }
        else {
            // On this path run properties come first, then paragraph properties. The
            // FieldConverter collects frame properties from the run pass into pendingRun.
            final FieldConverter converter = new FieldConverter(this.context);
            // A baseStyleIndex from 1 to 9 also becomes the outline level.
            if (baseStyleIndex >= 1 && baseStyleIndex <= 9) {
                this.context.attrBuilder.setOutlineLevel(baseStyleIndex);
            }
            this.context.lineBuilder.readRunProps(this.rawBuffer, pos, null, true, converter, true);
            this.sectionInfos[pageIdx] = converter.pendingRun;
            if (converter.pendingRun != null) {
                this.context.attrBuilder.setPageSetup(CellUtil.buildFrameAttrs(converter.pendingRun)); // choice: the frame props become the frame setup (key 32654), as BorderPool.applyCurrentMark converts the same pendingRun
            }
            // The run block is skipped by its 16-bit length, padded to even, before the paragraph
            // block: a length of 5 moves pos by 2 + 6 bytes.
            final int len = FileUtil2.toShort(this.rawBuffer[pos++], this.rawBuffer[pos++]);
            pos += ((len % 2 != 0) ? (len + 1) : len);
            SimpleAttributeSet simpleAttributeSet2;
            if (actualParent < actualLen) {
                simpleAttributeSet2 = this.pageSections[actualParent];
            } else {
                simpleAttributeSet2 = this.defaultPage;
            }
            this.context.lineBuilder.readParagraphProps(this.rawBuffer, pos, true, null, simpleAttributeSet2, true);
            // Style 0's values are kept for the parentless styles built after it: cursorPos feeds
            // applyDefaultFont, and defaultFontSize replaces 10.5.
            if (pageIdx == 0) {
                this.cursorPos = this.context.attrBuilder.getParaStyle(); // choice: the style's East Asian language id (-268, STAttrStyleManager.getLanguageMark), which getParaStyle reads and applyDefaultFont switches on (1028/2052/1041)
                this.defaultFontSize = this.context.attrBuilder.getFloat304();
            }
            // Each font slot a parentless style leaves unset is filled from a style sheet font
            // number, mapped through fontIndex and offset by context.fontIndexBase. Every such
            // number must be below fontCount, which is 0 unless readFonts ran first. Slot 107 is
            // only filled when isCjkFont is set.
            if (actualParent == 4095) {
                if (this.indexCount >= 0 && this.indexCount < this.fontCount && !this.context.attrBuilder.contains(106)) {
                    this.context.attrBuilder.setInt106(this.fontIndex[this.indexCount] + this.context.fontIndexBase);
                }
                if (this.isCjkFont && !this.context.attrBuilder.contains(107)) {
                    this.context.attrBuilder.setInt107(this.fontIndex[this.defaultFontIndex] + this.context.fontIndexBase);
                }
                if (this.headerFlags >= 0 && this.headerFlags < this.fontCount && !this.context.attrBuilder.contains(108)) {
                    this.context.attrBuilder.setInt108(this.fontIndex[this.headerFlags] + this.context.fontIndexBase);
                }
                CellUtil.applyDefaultFont(this.cursorPos, this.context.attrBuilder); // choice: the unset-font defaults of the style, CellUtil's one (int, ParaAttributes) member of that job
            }
            // sectionFlagC tells later kind-1 children that this style can serve directly as their
            // based-on style.
            this.sectionFlagA[pageIdx] = this.context.attrBuilder.isAutoRedefine();
            this.sectionFlagB[pageIdx] = this.context.attrBuilder.isHiddenStyle();
            this.sectionFlagC[pageIdx] = true;
        }
        // The builder is emptied as soon as its array is taken, so the next style, or a parent
        // built by recursion, starts with nothing left over. The pageIdx + 2 slot keeps slot 0 of
        // group 50 for the name array that readStyles stores there.
        final short[] attr = this.context.attrBuilder.toArray();
        this.context.attrBuilder.clear();
        this.context.anchor.setValue(50, pageIdx + 2, attr); // choice: group 50 (style names, list, attributes) lives on the attribute sheet, as BorderPool.flushLayout and StyleParser2 set it
        this.styleIdList.append(pageIdx);
        this.pageSections[pageIdx] = new SimpleAttributeSet(attr);
        this.context.attrBuilder.styleAttrMap.put(pageIdx, attr);
    }
    
	/**
	 * Gives the width stored in colRatios for a section, never below 80. The paper width in pixels
	 * is halved for multi-page type 2 when the margin direction is 0, and for types 3 and 4. The
	 * right margin in pixels is taken off the width plus its zoomed copy, and the total is scaled
	 * by the zoom again. Width 600, right margin 100 and zoom 100% give (600 + 600 - 100) * 1 =
	 * 1100; at 50% the result is (600 + 300 - 100) * 0.5 = 400.
	 */
	private float getLayoutWidth(SimpleAttributeSet simpleAttributeSet) {
        if (simpleAttributeSet == null) {
            return 80.0f;
        }
        final byte multiPageType = (byte)this.context.alignModel.getMultiPageType(this.context.document);
        final short[] sectionMargin = this.context.alignModel.getSectionMargin(simpleAttributeSet);
        final short[] sectionPaper = this.context.alignModel.getSectionPaper(simpleAttributeSet);
        final int marginDirection = this.context.alignModel.getMarginDirection(sectionMargin);
        float n = this.context.alignModel.getPaperWidth(sectionPaper) * MeasureUtil.pixelsPerPoint;
        if (multiPageType == 2 ? marginDirection == 0 : (multiPageType == 3 || multiPageType == 4)) {
            n /= 2.0f;
        }
        final float n2 = this.context.alignModel.getRightMargin(sectionMargin) * MeasureUtil.pixelsPerPoint;
        final float zoom = this.context.alignModel.getPageViewZoom(this.context.document).getPercent() / 100.0f; // choice: the document's page view zoom (attribute 129, which readDocumentProperties stores via setBorder(ZoomData2)), read as EmbeddedTextObject reads it
        return Math.max((n + n * zoom - n2) * zoom, 80.0f);
    }

    /**
     * Reads the variable table at at634/at638 into an AttributeTable2 of name and value strings.
     * The count sits at bytes 2-3 and names start at byte 6. All names come first, each a 16-bit
     * length, that many 2-byte characters and 4 extra bytes; then all values, each a length and
     * its characters with no extra bytes. A zero or negative count stores nothing.
     */
    protected void readVariables() {
        try {
            if (this.header.at638 > 0) { // choice: FIB fcStwUser/lcb at 634/638, the user variables (MS-DOC)
                this.rawBuffer = new byte[this.header.at638];
                this.auxReader.setFlags(this.header.at634);
                this.auxReader.readBytes(this.rawBuffer, 0, this.header.at638);
                short index = FileUtil2.toShort(this.rawBuffer[2], this.rawBuffer[3]);
                if (index <= 0) {
                    return;
                }
                AttributeTable2 table = new AttributeTable2(12);
                int n = 6;
                String[] keys = new String[index];
                String[] values = new String[index];
                int i = 0;
                int cLen;
                char[] charBuf;
                while (i < index) {
                	final byte byte1 = this.rawBuffer[n++];
                    final byte byte2 = this.rawBuffer[n++];
                    cLen = FileUtil2.toShort(byte1, byte2);
                    charBuf = new char[cLen];
                    int k = 0;
                    while (k < cLen) {
                        final byte byte1_ = this.rawBuffer[n++];
                        final byte byte2_ = this.rawBuffer[n++];
                    	charBuf[k] = FileUtil2.toChar(byte1_, byte2_);
                        ++k;
                    }
                    n += 4;
                    keys[i] = new String(charBuf);
                    ++i;
                }
                for (int j = 0; j < index; ++j) {
                    final byte byte1 = this.rawBuffer[n++];
                    final byte byte2 = this.rawBuffer[n++];
                    cLen = FileUtil2.toShort(byte1, byte2);
                    charBuf = new char[cLen];
                    int ll = 0;
                    while (ll < cLen) {
                        final byte byte1_ = this.rawBuffer[n++];
                        final byte byte2_ = this.rawBuffer[n++];
                        charBuf[ll] = FileUtil2.toChar(byte1_, byte2_);
                        ++ll;
                    }
                    values[j] = new String(charBuf);
                }
                int m = 0;
                while (m < index) {
                    table.put(keys[m], values[m]);
                    ++m;
                }
                // The table stays in the shared attrBuilder until the next consumer turns the
                // builder into an array, which readDocumentProperties does for the document
                // attributes.
                this.context.attrBuilder.setStoredAttribute(table); // choice: 192, the document variables (STAttrStyleManager.setVaribale)
            }
        }
        catch (IOException e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Returns the usable text width of a section. When column widths are stored, the narrowest
     * wins: 200, 150, 180 give 150. Otherwise the width is the paper extent less both margins and
     * the binding line, across the paper width when the margin direction is 1 and down the height
     * otherwise. The binding line counts only when its position is 0 for direction 1, or 1
     * otherwise. Width 595 with 90 on each side and no binding line gives 415.
     */
    protected float getTextWidth(final SimpleAttributeSet set) {
        if (set == null) {
            return 0.0f;
        }
        final float[] columnWidth = this.context.alignModel.getColumnWidth(set);
        if (columnWidth != null && columnWidth.length > 0) {
            float n = columnWidth[0];
            int i = 0;
            final int length = columnWidth.length;
            while (i < length) {
                if (n > columnWidth[i]) {
                    n = columnWidth[i];
                }
                ++i;
            }
            return n;
        }
        short[] sectionMargin = this.context.alignModel.getSectionMargin(set);
        short[] sectionPaper = this.context.alignModel.getSectionPaper(set);
        float n2;
        if (sectionMargin != null) {
            n2 = 0.0f;
        }
        else {
            // Null margin or paper arrays become empty ones before the model reads them.
            sectionMargin = new short[0];
            n2 = 0.0f;
        }
        if (sectionPaper == null) {
            sectionPaper = new short[0];
        }
        float x;
        float y2;
        if (this.context.alignModel.getMarginDirection(sectionMargin) == 1) {
            if (this.context.alignModel.getBindingLinePosition(set) == 0) {
                n2 = this.context.alignModel.getBindingLine(sectionMargin);
            }
            x = this.context.alignModel.getRightMargin(sectionMargin);
            y2 = this.context.alignModel.getPaperWidth(sectionPaper) - this.context.alignModel.getLeftMargin(sectionMargin);
        }
        else {
            if (this.context.alignModel.getBindingLinePosition(set) == 1) {
                n2 = this.context.alignModel.getBindingLine(sectionMargin);
            }
            final float n3 = this.context.alignModel.getAboveMargin(sectionMargin);
            y2 = this.context.alignModel.getPaperHeight(sectionPaper) - n3;
            x = this.context.alignModel.getBelowMargin(sectionMargin);
        }
        return y2 - x - n2;
    }

    /**
     * Releases the tables and the context. Font and blob vectors are cleared, the ID lists
     * disposed, and each piece descriptor released before its slot is nulled. Any later call that
     * reaches the context fails.
     */
    protected void dispose() {
        this.context = null;
        this.styleNames = null;
        this.valuesA = null;
        this.cachedValues = null;
        this.columnOffsets = null;
        this.columnMap = null;
        this.lineOffsets = null;
        this.lineMap = null;
        this.labels = null;
        if (this.fontNames != null) {
            this.fontNames.clear();
            this.fontNames = null;
        }
        if (this.fontInfos != null) {
            this.fontInfos.clear();
            this.fontInfos = null;
        }
        this.fontIndex = null;
        this.rawBuffer = null;
        this.sectionTemplate = null;
        this.defaultPage = null;
        this.sections = null;
        if (this.blobs != null) {
            this.blobs.clear();
            this.blobs = null;
        }
        if (this.styleIdList != null) {
            this.styleIdList.dispose();
            this.styleIdList = null;
        }
        if (this.paraIds != null) {
            this.paraIds.dispose();
            this.paraIds = null;
        }
        if (this.pendingPages != null) {
            this.pendingPages.clear();
            this.pendingPages = null;
        }
        this.pageSections = null;
        this.sectionFlagA = null;
        this.sectionFlagB = null;
        this.sectionFlagC = null;
        this.sectionInfos = null;
        this.strings = null;
        this.stamps = null;
        this.rowHeights = null;
        this.offsets = null;
        this.stampsF = null;
        this.flags = null;
        this.indexes2 = null;
        this.pageKeys = null;
        this.fontKeys = null;
        this.pageFlags = null;
        this.fontFlags = null;
        this.pageValues = null;
        this.fontValues = null;
        this.fontMapLoaded = false;
        this.pageMapLoaded = false;
        this.hasSpecialLayout = false;
        this.hasExtraFlag = false;
        this.layoutMode = 0;
        if (this.entries != null) {
            for (int i = 0; i < this.entries.length; ++i) {
                if (this.entries[i] != null) {
                    this.entries[i].release();
                    this.entries[i] = null;
                }
            }
        }
        this.timeStamps = null;
        this.altTimeStamps = null;
        this.hasHidden = null;
        this.hasLocked = null;
        this.firstStatuses = null;
        this.secondStatuses = null;
    }

    /**
     * Reads the properties block at402/at406 and spreads it over several targets: a 15-byte copy
     * of chosen bytes into record 600001, AppSettings options, section defaults that become
     * sectionTemplate, document attributes pooled under the document's id, and the creation,
     * revision and print times. Most options are only read when the block is long enough to hold
     * their byte, so a shorter block keeps the defaults. A read failure logs and returns before
     * any option is set.
     */
    public void readDocumentProperties(WPDocument wpDocument) {
        try {
            this.rawBuffer = new byte[this.header.at406];
            this.auxReader.setFlags(this.header.at402);
            this.auxReader.readBytes(this.rawBuffer, 0, this.rawBuffer.length);
            // The copy takes bytes 8-9, then 84-85, 86-87, 509-514 and 590-592 when the block
            // reaches them; bytes the block lacks stay 0. Bit 0x2 of array[11] is forced on
            // whenever the block is 594 bytes or shorter.
            final byte[] array = new byte[15];
            array[0] = this.rawBuffer[8];
            array[1] = this.rawBuffer[9];
            int i = this.rawBuffer.length;
            if (i > 85) {
                array[2] = this.rawBuffer[84];
                array[3] = this.rawBuffer[85];
            }
            if (i > 87) {
                array[4] = this.rawBuffer[86];
                array[5] = this.rawBuffer[87];
            }
            if (i > 514) {
                array[6] = this.rawBuffer[509];
                array[7] = this.rawBuffer[510];
                array[8] = this.rawBuffer[511];
                array[9] = this.rawBuffer[512];
                array[10] = this.rawBuffer[513];
                array[11] = this.rawBuffer[514];
            }
            if (i <= 594) {
                array[11] |= 0x2;
            }
            if (i > 592) {
                array[12] = this.rawBuffer[590];
                array[13] = this.rawBuffer[591];
                array[14] = this.rawBuffer[592];
            }
            this.context.dataReader.getRecord(600001).setValue(17, 0, array);
        }
        catch (IOException e) {
            ShapeUtil.logException(e);
            return;
        }
        // Bit 0 of byte 5 turns AppSettings option 1 on or off.
        if ((this.rawBuffer[5] & 0x1) == 0x0) {
            AppSettings.setOption(false, 1);
        }
        else {
            AppSettings.setOption(true, 1);
        }
        if (this.header.at406 > 411) {
            if ((this.rawBuffer[411] & 0x10) != 0x0) {
                this.context.attrBuilder.setFlag17(true); // choice: Dop97 byte 411 bits 0x10/0x20/0x08 are fIncludeHeader, fIncludeFooter and fSnapBorder (MS-DOC), keys -17/-16/-21 (getBorderIsSurroundHeader/Footer, getBorderAlignWithTableSection), which TableWriter writes to these bits (setFlag411, setFlag411Alt, setFlag411Bit)
            }
            if ((this.rawBuffer[411] & 0x20) != 0x0) {
                this.context.attrBuilder.setFlag16(true);
            }
            if ((this.rawBuffer[411] & 0x8) != 0x0) {
                this.context.attrBuilder.setFlag21(true);
            }
        }
        this.context.attrBuilder.setEvenAndOddHeaders((this.rawBuffer[0] & 0x1) == 0x1); // choice: the Dop fFacingPages bit, even and odd pages with their own headers (the w:evenAndOddHeaders twin)
        // Bits 5-6 of byte 0, minus 1, are kept only when they give 0 or 1, and become 0
        // otherwise. That value, 0x8, the low two bits of bytes 2-3 shifted left once, and 0x30
        // make up -361; bytes 2-3 shifted right by 2 are the start number. Byte 0 = 0x40 with
        // bytes 2-3 = 0x0005 gives 9 | 0x32 = 0x3B and start 1.
        final int n = ((this.rawBuffer[0] & 0x60) >> 5) - 1;
        int n2 = 0x8 | ((n < 0 || n > 1) ? 0 : n);
        final short footnoteFlags = FileUtil2.toShort(this.rawBuffer[2], this.rawBuffer[3]);
        this.context.sectionAttrBuilder.put(-361, (n2 |= ((footnoteFlags & 0x3) << 1 | 0x30)));
        this.context.sectionAttrBuilder.setInt360(footnoteFlags >> 2); // choice: -360, the footnote start number (STAttrStyleManager.setFootNoteBeginNumber)
        // The endnote position is bits 0-1 of byte 54, with 3 mapped to 1.
        int n3 = this.rawBuffer[54] & 0x3;
        if (n3 == 3) {
            n3 = 1;
        }
        this.context.attrBuilder.setEndnotePosition(n3);
        final short endnoteFlags = FileUtil2.toShort(this.rawBuffer[52], this.rawBuffer[53]);
        this.context.sectionAttrBuilder.setInt359B(endnoteFlags & 0x3); // choice: -359 bits 1-2, the endnote restart (STAttrStyleManager.setEndNoteNumberType)
        this.context.sectionAttrBuilder.setInt358(endnoteFlags >> 2); // choice: -358, the endnote start number (STAttrStyleManager.setEndNoteBeginNumber)
        if (this.header.at406 > 493) {
            final short footnoteFormat = FileUtil2.toShort(this.rawBuffer[492], this.rawBuffer[493]);
            this.context.sectionAttrBuilder.setInt332(footnoteFormat); // choice: -332, the footnote number format (STAttrStyleManager.setFootNoteNumberFormat)
        }
        if (this.header.at406 > 495) {
            final short endnoteFormat = FileUtil2.toShort(this.rawBuffer[494], this.rawBuffer[495]);
            this.context.sectionAttrBuilder.setInt331(endnoteFormat); // choice: -331, the endnote number format (STAttrStyleManager.setEndNoteNumberFormat)
        }
        // The section values gathered above become sectionTemplate, the starting attributes of
        // every section readSections builds. Sections read before this call start from
        // DefaultAttrs instead.
        this.sectionTemplate = this.context.sectionAttrBuilder.toArray();
        this.context.sectionAttrBuilder.clear();
        AppSettings.setCompatFlag(FileUtil2.isBitSet(this.rawBuffer[55], 4));
        if ((this.rawBuffer[5] & 0x80) == 0x80) {
            this.context.attrBuilder.setFlag395(true); // choice: Dop byte 5 bit 7 is fRevMarking (MS-DOC DopBase), track revisions key -395 (isTrackRevisions), which TableWriter writes there through setPrintOptions and WmlPropertyReader sets for w:trackRevisions
        }
        else {
            this.context.attrBuilder.setFlag395(false);
        }
        // The protection mode comes from three bit tests that count only when the header's
        // readProtection is set. A later match overrides an earlier one, so byte 6 = 0x10 with
        // byte 7 = 0x02 gives mode 3. Mode 2 becomes 6 when bit 0 of byte 594 is also set.
        if (this.header.readProtection && (this.rawBuffer[7] & 0x48) == 0x48) {
            this.hasSpecialLayout = true;
            this.layoutMode = 1;
        }
        if (this.header.readProtection && (this.rawBuffer[6] & 0x10) == 0x10) {
            this.hasSpecialLayout = true;
            this.layoutMode = 2;
        }
        if (this.header.readProtection && (this.rawBuffer[7] & 0x2) == 0x2) {
            this.hasSpecialLayout = true;
            this.layoutMode = 3;
        }
        if (this.hasSpecialLayout && this.header.at406 > 594 && (this.rawBuffer[594] & 0x1) == 0x1 && this.layoutMode == 2) {
            this.hasSpecialLayout = true;
            this.layoutMode = 6;
        }
        if (this.hasSpecialLayout) {
            this.context.attrBuilder.setInt388(this.layoutMode); // choice: -388, the document protection mode (STAttrStyleManager getDocProtectMode)
        }
        if (this.hasSpecialLayout) {
            // With protection, a nonzero byte 78 makes bytes 78-81 the key; the hash text is set
            // to null whether or not a key is found.
            if (this.header.readProtection && this.header.at406 > 78 && this.rawBuffer[78] != 0) {
                this.context.attrBuilder.setInt142(FileUtil2.toInt(this.rawBuffer[78], this.rawBuffer[79], this.rawBuffer[80], this.rawBuffer[81])); // choice: -142, the 32-bit protection password key (STAttrStyleManager.setDocFCPassword)
            }
            this.context.attrBuilder.setTextI(null); // choice: 189, the protection hash text (STAttrStyleManager.setDocProtectHash), cleared as WmlPropertyReader sets it
        }
        this.loaded = true;
        this.context.attrBuilder.setEditable(true);
        this.context.attrBuilder.setEditMode(0);
        // Bit 0x20 of byte 6 gives -38 = 1. Otherwise, in a block longer than 556 bytes, bit 0x80
        // of byte 548 gives 4 and bit 0x40 gives 3, each also setting hasAlternate and -37 from
        // byte 556. Failing those, bit 0x20 of byte 90 gives 2 and a clear bit 0. A block of 91
        // bytes or fewer that matches none of these leaves -38 unset.
        if ((this.rawBuffer[6] & 0x20) == 0x0) {
            boolean b = false;
            if (this.header.at406 > 556) {
                if ((this.rawBuffer[548] & 0x80) != 0x0) {
                    this.hasAlternate = true;
                    this.context.attrBuilder.setInt37(CellUtil.offsetToIndex(this.rawBuffer[556])); // choice: -37 the book-fold sheet count and -38 the multi-page type (setInt38 below), read back from the bits and byte 556 that the DOC writer's setPaneOption writes from getMultiPageType/getVolumePageCount (offsetToIndex is indexToOffset's inverse)
                    this.context.attrBuilder.setInt38(4);
                    b = true;
                }
                else if ((this.rawBuffer[548] & 0x40) != 0x0) {
                    this.hasAlternate = true;
                    this.context.attrBuilder.setInt37(CellUtil.offsetToIndex(this.rawBuffer[556]));
                    this.context.attrBuilder.setInt38(3);
                    b = true;
                }
            }
            if (!b && this.header.at406 > 91) {
                if ((this.rawBuffer[90] & 0x20) != 0x0) {
                    this.context.attrBuilder.setInt38(2);
                }
                else {
                    this.context.attrBuilder.setInt38(0);
                }
            }
        }
        else {
            this.context.attrBuilder.setInt38(1);
        }
        int n4 = FileUtil2.toInt(this.rawBuffer[10], this.rawBuffer[11], (byte)0, (byte)0);
        // Dividing by 20 turns twips into points, so 420 gives a 21-point default tab stop; the
        // value is 0 when the constructor found no block.
        this.context.attrBuilder.setDefaultTabStop(this.defaultLineSpacing / 20.0f);
        // Bytes 82-83 pack the view: bits 0-2 the view type, 3-11 the zoom percent, 12-13 the zoom
        // mode and bit 15 the flag that also sets layoutFlag for readSections.
        final int viewFlags = FileUtil2.toInt(this.rawBuffer[82], this.rawBuffer[83], (byte)0, (byte)0);
        if (viewFlags >> 15 == 1) {
            this.layoutFlag = 1;
            this.context.attrBuilder.setIndentFlag(1); // choice: Dop bit 15 of 82-83 is the gutter position (CharFormatEncoder writes getBindingLinePosition there through setOrientation); key -42, as StyleParser's gutterAtTop sets
        }
        // View type 2 or 3 maps to 1, 4 or 5 to 2, and anything else to 0; the same value goes to
        // the attributes and to the zoom data.
        switch (viewFlags & 0x7) {
            case 2:
            case 3: {
                n4 = 1;
                break;
            }
            case 5:
            case 4: {
                n4 = 2;
                break;
            }
            default: {
                n4 = 0;
                break;
            }
        }
        this.context.attrBuilder.setViewType(n4);
        final ZoomData2 zoomData2 = new ZoomData2();
        // The zoom percent has nine bits: view flags 0x0320 give (0x0320 >>> 3) & 0x1FF = 100,
        // with view type 0. A zero percent keeps ZoomData2's own value.
        final int n5 = (int)(viewFlags >>> 3 & 0x1FF);
        if (n5 != 0) {
            zoomData2.setPercent((short)n5);
        }
        // Zoom mode 1 becomes 3 with one row and one column, 2 becomes 1, and 3 becomes 2; 0 maps
        // to the marker 1000, which sets no mode.
        int n6 = (int)(viewFlags >>> 12 & 0x3);
        switch (n6) {
            default: {
                n6 = 1000;
                break;
            }
            case 1: {
                n6 = 3;
                zoomData2.setRowsColumns((byte)1, (byte)1);
                break;
            }
            case 2: {
                n6 = 1;
                break;
            }
            case 3: {
                n6 = 2;
                break;
            }
        }
        if (n6 != 1000) {
            zoomData2.setZoomMode((byte)n6);
        }
        zoomData2.setViewType(n4);
        this.context.attrBuilder.setBorder(zoomData2); // choice: 129, the page view zoom (STAttrStyleManager.setPageViewZoom)
        if (this.header.at406 > 90) {
            final int n7 = this.rawBuffer[90];
            this.context.attrBuilder.setFlag396A((n7 & 0x1) == 0x1); // choice: Dop byte 90 bit 0 is fKerningPunct; TableWriter writes it from isAdjustEnglishPunctuationSpace (setBorderOptions), -396 bit 1 as StyleParser's punctuation kerning sets
            this.context.attrBuilder.setFlag396B((n7 & 0x6) == 0x2); // choice: bits 1-2 of byte 90 are DopTypography iJustification (MS-DOC), 1 = compress punctuation only: -396 bit 2 (isOnlyCompressPunctuationSpace), which TableWriter.writeSectionFlags writes to bit 1 through setBorderOptions; the docx twin is characterSpacingControl compressPunctuation
        }
        // When bits 0-1 of byte 91 are nonzero, two character lists are decoded: one from offset
        // 96 with its count in byte 92, and one from offset 298 with its count in byte 94. Each
        // list, even an empty one, is stored and sets flag396C.
        if (this.header.at406 > 94 && (this.rawBuffer[91] & 0x3) != 0x0) {
            final String startChars = this.decodeChars(this.rawBuffer, 96, this.rawBuffer[92]);
            if (startChars != null) {
                this.context.attrBuilder.setBulletText(startChars);
                this.context.attrBuilder.setFlag396C(true);
            }
            final String endChars = this.decodeChars(this.rawBuffer, 298, this.rawBuffer[94]);
            if (endChars != null) {
                this.context.attrBuilder.setNumberText(endChars);
                this.context.attrBuilder.setFlag396C(true);
            }
        }
        // Bytes 404-405 and 406-407 are clamped to 1..31680 twips and stored in points, so 180
        // becomes 9 and anything above 31680 becomes 1584. A block of 407 bytes or fewer leaves
        // both at the starting value, which is never stored.
        short n8 = 31680;
        if (this.header.at406 > 407) {
            n8 = FileUtil2.toShort(this.rawBuffer[404], this.rawBuffer[405]);
            if (n8 < 1) {
                n8 = 1;
            }
            else if (n8 > 31680) {
                n8 = 31680;
            }
            this.context.attrBuilder.setFloat404(n8 / 20.0f);
            n8 = FileUtil2.toShort(this.rawBuffer[406], this.rawBuffer[407]);
            if (n8 < 1) {
                n8 = 1;
            }
            else if (n8 > 31680) {
                n8 = 31680;
            }
            this.context.attrBuilder.setFloat403(n8 / 20.0f);
        }
        if (this.header.at406 > 409) {
            this.context.attrBuilder.setFlag402((this.rawBuffer[409] & 0x80) != 0x0);
        }
        // Bytes 400-401 and 402-403 are clamped and converted the same way, but may be 0.
        if (this.header.at406 > 403) {
            n8 = FileUtil2.toShort(this.rawBuffer[400], this.rawBuffer[401]);
            if (n8 < 0) {
                n8 = 0;
            }
            else if (n8 > 31680) {
                n8 = 31680;
            }
            this.context.attrBuilder.setFloat401(n8 / 20.0f);
            n8 = FileUtil2.toShort(this.rawBuffer[402], this.rawBuffer[403]);
            if (n8 < 0) {
                n8 = 0;
            }
            else if (n8 > 31680) {
                n8 = 31680;
            }
            this.context.attrBuilder.setFloat400(n8 / 20.0f);
        }
        // The low 7 bits of bytes 408 and 409 are the horizontal and vertical grid steps, capped
        // at 30; bit 7 of byte 409 went to flag 402 just above.
        if (this.header.at406 > 409) {
            int n9 = this.rawBuffer[408] & 0x7F;
            if (n9 < 0) {
                n9 = 0;
            }
            else if (n9 > 30) {
                n9 = 30;
            }
            this.context.attrBuilder.setGridHorizontalEvery(n9);
            n9 = (this.rawBuffer[409] & 0x7F);
            if (n9 < 0) {
                n9 = 0;
            }
            else if (n9 > 30) {
                n9 = 30;
            }
            this.context.attrBuilder.setInt399(0); // choice: -399, the grid display type (STAttrStyleManager.setShowGridType)
            this.context.attrBuilder.setGridVerticalEvery(n9);
        }
        // legacyFormat needs both the header's specialFlag and at152 equal to 93.
        this.legacyFormat = (this.header.specialFlag && this.header.at152 == 93);
        // This default holds unless the block is longer than 512 bytes, in which case the test on
        // bytes 512-513 below replaces it.
        this.context.attrBuilder.setAdjustLineHeightInTable(false); // choice: Dop byte 512 bit 0x08 is fDontAdjustLineHeightInTable (MS-DOC); the DOC writer clears it when -373 is set (setCellFlags flag5)
        // Three bits of bytes 84-85 are inverted: a set bit turns -56, -372 and -1 off, and a
        // clear bit turns them on. Bit 0 only ever turns -376 on.
        if (this.header.at406 > 85) {
            n4 = FileUtil2.toInt(this.rawBuffer[84], this.rawBuffer[85], (byte)0, (byte)0);
            if ((n4 & 0x1) == 0x1) {
                this.context.attrBuilder.setFlag376(true); // choice: Dop byte 84 bit 0 is fNoTabForInd (MS-DOC); TableWriter writes it from isDocNotAddTabsetForHanging, key -376
            }
            if ((n4 & 0x2000) != 0x0) {
                this.context.attrBuilder.setFlag56(false); // choice: Dop bit 0x2000 of 84-85 is fExpShRtn (MS-DOC); BinaryRecordWriter.setCellFlags writes it from isAddNoSpaceForShift, key -56
            }
            else {
                this.context.attrBuilder.setFlag56(true); // choice: Dop bit 0x2000 of 84-85 is fExpShRtn (MS-DOC); BinaryRecordWriter.setCellFlags writes it from isAddNoSpaceForShift, key -56
            }
            if ((n4 & 0x8000) != 0x0) {
                this.context.attrBuilder.setFlag372(false); // choice: Dop bit 0x8000 of 84-85 is fDntBlnSbDbWid (MS-DOC); setCellFlags writes it from isDocFullAngleHalfAngle, key -372
            }
            else {
                this.context.attrBuilder.setFlag372(true); // choice: Dop bit 0x8000 of 84-85 is fDntBlnSbDbWid (MS-DOC); setCellFlags writes it from isDocFullAngleHalfAngle, key -372
            }
            if ((n4 & 0x4000) != 0x0) {
                this.context.attrBuilder.setFlag1(false); // choice: Dop bit 0x4000 of 84-85 is fDntULTrlSpc (MS-DOC); setCellFlags writes it from isDocAddUnderlineForEndSpace, key -1
            }
            else {
                this.context.attrBuilder.setFlag1(true); // choice: Dop bit 0x4000 of 84-85 is fDntULTrlSpc (MS-DOC); setCellFlags writes it from isDocAddUnderlineForEndSpace, key -1
            }
        }
        // Three cases by block length. Above 512 bytes, the bits of bytes 512-513 decide. At 500
        // or less, -375 and -374 are set, and -372, -56 and -1 are turned off when
        // disableLayoutOptions is set. From 501 to 512 nothing here changes.
        if (this.header.at406 > 512) {
            n4 = FileUtil2.toInt(this.rawBuffer[512], this.rawBuffer[513], (byte)0, (byte)0);
            if ((n4 & 0x40) != 0x0) {
                this.context.attrBuilder.setFlag375(true); // choice: Dop byte 512 bit 0x40 is fAlignTablesRowByRow (MS-DOC); setCellFlags writes it from isDocSnapToTableRow, key -375
            }
            if ((n4 & 0x4) != 0x0) {
                this.context.attrBuilder.setFlag374(true); // choice: Dop byte 512 bit 0x04 is fDontUseHTMLParagraphAutoSpacing (MS-DOC); setCellFlags writes it from isDocNotUseHtmlParaAutoSpace, key -374
            }
            if ((n4 & 0x8) != 0x0) {
                this.context.attrBuilder.setAdjustLineHeightInTable(false); // choice: Dop byte 512 bit 0x08 is fDontAdjustLineHeightInTable (MS-DOC); the DOC writer clears it when -373 is set (setCellFlags flag5)
            }
            else {
                this.context.attrBuilder.setAdjustLineHeightInTable(true); // choice: Dop byte 512 bit 0x08 is fDontAdjustLineHeightInTable (MS-DOC); the DOC writer clears it when -373 is set (setCellFlags flag5)
            }
            if ((n4 & 0x400) != 0x0) {
                this.context.attrBuilder.setFlag68(true); // choice: Dop bit 0x400 of 512-513 is fDontBreakWrappedTables (MS-DOC); setCellFlags writes it from isDocNotAllowTableCrossPage, key -68
            }
        }
        else if (this.header.at406 <= 500) {
            this.context.attrBuilder.setFlag375(true); // choice: Dop byte 512 bit 0x40 is fAlignTablesRowByRow (MS-DOC); setCellFlags writes it from isDocSnapToTableRow, key -375
            this.context.attrBuilder.setFlag374(true); // choice: Dop byte 512 bit 0x04 is fDontUseHTMLParagraphAutoSpacing (MS-DOC); setCellFlags writes it from isDocNotUseHtmlParaAutoSpace, key -374
            if (this.header.disableLayoutOptions) {
                this.context.attrBuilder.setFlag372(false); // choice: Dop bit 0x8000 of 84-85 is fDntBlnSbDbWid (MS-DOC); setCellFlags writes it from isDocFullAngleHalfAngle, key -372
                this.context.attrBuilder.setFlag56(false); // choice: Dop bit 0x2000 of 84-85 is fExpShRtn (MS-DOC); BinaryRecordWriter.setCellFlags writes it from isAddNoSpaceForShift, key -56
                this.context.attrBuilder.setFlag1(false); // choice: Dop bit 0x4000 of 84-85 is fDntULTrlSpc (MS-DOC); setCellFlags writes it from isDocAddUnderlineForEndSpace, key -1
            }
        }
        // A high nibble of 0xF in byte 510 turns -372, -56 and -1 off after the tests above,
        // overriding bytes 84-85.
        if (this.header.at406 > 510 && (this.rawBuffer[510] & 0xF0) == 0xF0) {
            this.context.attrBuilder.setFlag372(false); // choice: Dop bit 0x8000 of 84-85 is fDntBlnSbDbWid (MS-DOC); setCellFlags writes it from isDocFullAngleHalfAngle, key -372
            this.context.attrBuilder.setFlag56(false); // choice: Dop bit 0x2000 of 84-85 is fExpShRtn (MS-DOC); BinaryRecordWriter.setCellFlags writes it from isAddNoSpaceForShift, key -56
            this.context.attrBuilder.setFlag1(false); // choice: Dop bit 0x4000 of 84-85 is fDntULTrlSpc (MS-DOC); setCellFlags writes it from isDocAddUnderlineForEndSpace, key -1
        }
        // Blocks of 544 bytes or fewer get -68 on whatever bytes 512-513 hold.
        if (this.header.at406 <= 544) {
            this.context.attrBuilder.setFlag68(true); // choice: Dop bit 0x400 of 512-513 is fDontBreakWrappedTables (MS-DOC); setCellFlags writes it from isDocNotAllowTableCrossPage, key -68
        }
        this.context.attrBuilder.setCompatLayout(true);
        if (this.header.at406 > 598 && (this.rawBuffer[598] & 0x80) != 0x0) { // choice: Dop2003 byte 598 bit 7 is fDispBkSpSaved (MS-DOC), the show-background key -65 that TableWriter writes there (setHighFlags from isDocShowBackground); -56 comes from fExpShRtn above
            this.context.attrBuilder.setFlag65(true);
        }
        else {
            this.context.attrBuilder.setFlag65(false);
        }
        if (this.header.at406 > 542 && (this.rawBuffer[542] & 0x1) != 0x0) {
            this.context.attrBuilder.setHidePageBoundaries(true); // choice: Dop byte 542 bit 0 is fNoMargPgvwSaved (MS-DOC); the DOC writer sets it from isDocHideSpace (TableWriter setFlag542), key -476
        }
        // Everything in the shared attrBuilder up to this point, including whatever earlier calls
        // left there, is pooled under one id and the builder is cleared. The id goes to position
        // 1/0 and to the WPDocument.
        final int addAttrToPool = this.context.alignModel.addAttrToPool(this.context.attrBuilder.toArray(), 268435467);
        this.context.attrBuilder.clear();
        this.context.position.setValue(1, 0, addAttrToPool); // choice: the document attrs id 1/0 is set on the document sheet, as DocxTableReader sink.setValue(1, 0, ...)
        wpDocument.setAttrsID(addAttrToPool);
        // Bytes 20-23 and 24-27 hold the packed creation and revision dates, and a zero date falls
        // back to the current time. The print date at bytes 28-31 is stored only when it is
        // nonzero.
        final long createdStamp = FileUtil2.toInt(this.rawBuffer[20], this.rawBuffer[21], this.rawBuffer[22], this.rawBuffer[23]);
        final DoorsDocument propertyDoc = this.context.dataReader;
        long createdTime;
        if (createdStamp != 0) {
            createdTime = CellUtil.packedDateToMillis(createdStamp);
        }
        else {
            createdTime = System.currentTimeMillis();
        }
        PropertyWriter.setCreateTime(propertyDoc, createdTime);
        final long revisedStamp = FileUtil2.toInt(this.rawBuffer[24], this.rawBuffer[25], this.rawBuffer[26], this.rawBuffer[27]);
        final DoorsDocument revisionDoc = this.context.dataReader;
        long revisedTime;
        if (revisedStamp != 0) {
            revisedTime = CellUtil.packedDateToMillis(revisedStamp);
        }
        else {
            revisedTime = System.currentTimeMillis();
        }
        PropertyWriter.setModifyTime(revisionDoc, revisedTime); // choice: the revised date is the modified time the writers read back (getModifyDate), as the other readers store it
        final long printedStamp = FileUtil2.toInt(this.rawBuffer[28], this.rawBuffer[29], this.rawBuffer[30], this.rawBuffer[31]);
        if (printedStamp != 0) {
            this.context.dataReader.setDoorValue(600001, 1, 7, CellUtil.packedDateToMillis(printedStamp));
        }
    }

    /**
     * Reads a field table of n bytes at offset. With n = (bytes - 4) / 6 fields, the n + 1 CPs are
     * appended to list, then for each field the low 5 bits of its first byte go to vector and its
     * second byte to vector2. For 22 bytes that is 3 fields and 4 CPs. Returns false for an empty
     * table (nothing appended) or a read failure, and true otherwise.
     */
    public boolean readFieldPositions(int offset, int n, IntArrayList list, Vector<Byte> vector, Vector<Byte> vector2, int n2) {
        try {
            this.rawBuffer = new byte[n];
            this.auxReader.setFlags(offset);
            this.auxReader.readBytes(this.rawBuffer, 0, n);
            n = (n - 4) / 6;
            if (n == 0) {
                return false;
            }
            int n3 = 0;
            for (int i = 0; i < n + 1; ++i) {
                list.append(FileUtil2.toInt(this.rawBuffer[n3++], this.rawBuffer[n3++], this.rawBuffer[n3++],
                        this.rawBuffer[n3++]));
            }
            for (int i = 0; i < n; ++i) {
                vector.addElement((byte)(this.rawBuffer[n3++] & 0x1F));
                vector2.addElement(this.rawBuffer[n3++]);
            }
            // n2 picks the story: 0 to 6 select at76, at80, at84, at92, at96, at100 and at104.
            // When the last CP is below that length, it is removed and the length inserted in its
            // place, so a last CP of 40 in a story of 55 becomes 55. Any other n2, or a last CP
            // already at or past the length, leaves the list as read.
            int limit;
            switch (n2) {
                case 0: {
                    if (list.get(n) < this.header.at76) {
                        list.removeAt(n);
                        limit = this.header.at76;
                        break;
                    }
                    return true;
                }
                case 1: {
                    if (list.get(n) < this.header.at80) {
                        list.removeAt(n);
                        limit = this.header.at80;
                        break;
                    }
                    return true;
                }
                case 2: {
                    if (list.get(n) < this.header.at84) {
                        list.removeAt(n);
                        limit = this.header.at84;
                        break;
                    }
                    return true;
                }
                case 3: {
                    if (list.get(n) < this.header.at92) {
                        list.removeAt(n);
                        limit = this.header.at92;
                        break;
                    }
                    return true;
                }
                case 4: {
                    if (list.get(n) < this.header.at96) {
                        list.removeAt(n);
                        limit = this.header.at96;
                        break;
                    }
                    return true;
                }
                case 5: {
                    if (list.get(n) < this.header.at100) {
                        list.removeAt(n);
                        limit = this.header.at100;
                        break;
                    }
                    return true;
                }
                case 6: {
                    if (list.get(n) < this.header.at104) {
                        list.removeAt(n);
                        limit = this.header.at104;
                        break;
                    }
                    return true;
                }
                default: {
                    return true;
                }
            }
            list.insert(limit, n);
            return true;
        }
        catch (IOException e) {
            ShapeUtil.logException(e);
            return false;
        }
    }

	/**
	 * Reads bookmark names with their start and end CPs. Names come from the string table at
	 * at322: the count is at byte 2, and from byte 6 each name is a 16-bit length plus length * 2
	 * bytes, added as hex text. Starts go from at330 into indexList, followed by per-bookmark
	 * entries; ends from at338 are matched to the starts through those entries into byTime. On a
	 * false return the lists may already hold part of the data.
	 */
	public boolean readBookmarks(Vector<String> vector, IntArrayList indexList, IntArrayList byTime, IntArrayList byNow, IntArrayList byNot) {
        try {
            // A table shorter than 10, 4 or 12 bytes respectively is treated as absent, and the
            // method returns false.
            if (this.header.at326 < 10) return false;
            IntArrayList list;
            int n = this.header.at322;
            this.auxReader.setFlags(n + 2);
            int n2 = this.auxReader.readUnsignedByte();
            if (n2 == 0) return false;
            n += 6;
            byte[] b = null;
            int n3 = 0;
            while (n3 < n2) {
                this.auxReader.setFlags(n);
                int n4 = this.auxReader.readShort();
                n += 2;
                this.auxReader.setFlags(n);
                // The byte buffer only grows, so a shorter name reuses it; bytesToHex is passed
                // the name's own byte count.
                if (b == null || n4 * 2 > b.length) {
                    b = new byte[n4 * 2];
                }
                if (n4 > 0) {
                    this.auxReader.readBytes(b, 0, n4 * 2);
                }
                n += n4 * 2;
                // A zero-length name still adds an entry, which keeps vector in step with the
                // other lists.
                vector.addElement(FileUtil2.bytesToHex(b, n4 * 2));
                ++n3;
             }
            if (this.header.at342 < 4) return false; // choice: the CPs read into list are the bookmark ends (byTime takes list at each FBKF ibkl), so list is PlcfBkl, FIB fcPlcfBkl/lcb 338/342, and the table with the FBKFs below is PlcfBkf, fcPlcfBkf/lcb 330/334 (MS-DOC FBKF.ibkl indexes PlcfBkl; TableWriter writes starts + FBKF at 0x14a and ends only at 0x152)
            list = new IntArrayList();
            this.auxReader.setFlags(this.header.at338);
            n3 = 0;
            while (n3 < n2) {
                list.append(this.auxReader.readUnsignedByte());
                ++n3;
             }
            if (this.header.at334 < 12) return false;
            final IntArrayList list2 = new IntArrayList();
            this.auxReader.setFlags(this.header.at330);
            n3 = 0;
            while (n3 < n2) {
                indexList.append(this.auxReader.readUnsignedByte());
                ++n3;
            }
            // Skips the last start CP, which comes before the entries.
            this.auxReader.truncate(4);
            n3 = 0;
            while (n3 < n2) {
                // Each entry is a 16-bit end index, then two values read by readStatus into byNow
                // and byNot.
                final int local1 = this.auxReader.readShort();
                list2.append(local1);
                byNow.append(this.auxReader.readStatus());
                byNot.append(this.auxReader.readStatus());
                ++n3;
            }
            // The sizes are compared after appending, so vector and indexList must arrive empty
            // for the check to pass.
            if (n2 != vector.size() || n2 != list.size() || n2 != indexList.size() || n2 != list2.size()) return false;
            n3 = 0;
            // Each bookmark's end is the end CP its index points at, and an index outside the
            // table gives 0. Indexes 1, 0 over ends 80, 40 give 40, 80.
            while (n3 < n2) {
                final int index = list2.get(n3);
                if (index >= n2 || index < 0) {
                    byTime.append(0);
                } else {
                    byTime.append(list.get(index));
                }
                ++n3;
            }
        }
        catch (Exception exception) {
            ShapeUtil.logException(exception);
            return false;
        }
        return true;
    }

    /**
     * Loads both character-run arrays on first use; after a failed load they stay null, and the
     * next call reads again.
     */
    public int[] getColumnMap() {
        if (this.columnMap == null) {
            this.readColumnTables();
        }
        return this.columnMap;
    }

    public int[] getColumnOffsets() {
        if (this.columnOffsets == null) {
            this.readColumnTables();
        }
        return this.columnOffsets;
    }

    /**
     * Loads both paragraph-run arrays on first use, with the same retry after a failure.
     */
    public int[] getLineMap() {
        if (lineMap == null) {
            this.readLineTables();
        }
        return lineMap;
    }

    public int[] getLineOffsets() {
        if (this.lineOffsets == null) {
            this.readLineTables();
        }
        return this.lineOffsets;
    }

    /**
     * Loads the piece table on first use; a failed read leaves null, so the next call retries.
     */
    public ChunkData[] getEntries() {
        if (this.entries == null) {
            this.readPieceTable();
        }
        return this.entries;
    }

    /**
     * Only meaningful after getEntries has loaded the piece table.
     */
    public boolean isSingleColumn() {
        return this.singleColumn;
    }

    /**
     * Reads the font table at at274/at278. fontNames keeps the distinct primary names, fontInfos
     * one FontDescriptor per distinct name, and fontIndex maps each font number in the file to its
     * place in fontNames. A read failure falls back to one font, ThemeColors.fontNames[2], with
     * fontIndex 0 pointing at it. readStyles relies on fontCount and fontInfos, so this must run
     * first.
     */
    public void readFonts() {
        try {
            this.rawBuffer = new byte[this.header.at278];
            this.auxReader.setFlags(this.header.at274);
            this.auxReader.readBytes(this.rawBuffer, 0, this.header.at278);
            // The first four bytes give the font count, and the records follow from byte 4.
            this.fontCount = FileUtil2.toInt(this.rawBuffer[0], this.rawBuffer[1], this.rawBuffer[2], this.rawBuffer[3]);
            this.fontNames = new Vector<String>(this.fontCount);
            this.fontInfos = new Vector<FontDescriptor>(this.fontCount);
            this.fontIndex = new int[this.fontCount];
            int n = 4;
            for (int i = 0; i < this.fontCount; ++i) {
                final int recordStart = n + 1;
            	// Each record starts with a size byte read as 0..255. The record covers that many
            	// bytes after it, the first 39 of them fixed, so the name holds (size - 39) / 2
            	// characters: a size of 59 gives 10.
            	final char halfByteSize = (char)((this.rawBuffer[n] + 256) % 256);
                int n2 = (halfByteSize - 39) / 2;
                char[] array = new char[n2];
                // Bits 4-6 of the first byte after the size are passed to FontDescriptor as b.
                byte b = (byte)(this.rawBuffer[recordStart] >> 4 & 0x7);
                // Skips that byte and 2 more to reach the byte kept first in array2, then 2 more
                // bytes before the 10 bytes copied into array3.
                n = recordStart + 1 + 2;
                final byte[] array2 = new byte[25];
                array2[0] = this.rawBuffer[n];
                n += 2;
                final byte[] array3 = new byte[10];
                System.arraycopy(this.rawBuffer, n, array3, 0, array3.length);
                n += array3.length;
                // remaining signature bytes are stored as reversed 4-byte groups
                int n4 = 1;
                while (n4 < 25) {
                    array2[n4++] = this.rawBuffer[n + 3];
                    array2[n4++] = this.rawBuffer[n + 2];
                    array2[n4++] = this.rawBuffer[n + 1];
                    array2[n4++] = this.rawBuffer[n];
                    n += 4;
                }
                for (int n3 = 0; n3 < n2; ++n3) {
                    final byte byte1_ = this.rawBuffer[n++];
                    final byte byte2_ = this.rawBuffer[n++];
                    array[n3] = FileUtil2.toChar(byte1_, byte2_);
                }
                // The next record starts size bytes after recordStart, however much of the name
                // was used.
                n = halfByteSize + recordStart;
                // The first zero character ends the primary name, and its first letter is
                // upper-cased. A name already in fontNames reuses its index, and a new one is
                // appended with its FontDescriptor. A record with no zero character is not added,
                // and its fontIndex entry stays 0.
                for (int n3 = 0; n3 < n2; ++n3) {
                    if (array[n3] == 0) {
                        array[0] = Character.toUpperCase(array[0]);
                        final String s = new String(array, 0, n3);
                        final int index2 = this.fontNames.indexOf(s);
                        if (index2 == -1) {
                            this.fontIndex[i] = this.fontNames.size();
                            this.fontNames.addElement(s);
                            String altName;
                            // A second name may follow the zero, running up to the character
                            // before the last, with its first letter also upper-cased. For Arial,
                            // zero, Helv, zero (11 characters), the zero at 5 gives a start of 6
                            // and a length of 11 - 5 - 2 = 4. When the zero is the last character,
                            // the primary name is reused.
                            if (n3 != n2 - 1) {
                                int altStart = n3 + 1;
                                array[altStart] = Character.toUpperCase(array[altStart]);
                                altName = new String(array, altStart, n2 - n3 - 2);
                            } else {
                                altName = s;
                            }
                            this.fontInfos.addElement(new FontDescriptor(array3, s, b, altName, array2));
                        } else {
                            this.fontIndex[i] = index2;
                        }
                        break;
                    }
                }
            }
        }
        catch (IOException e) {
            ShapeUtil.logException(e);
            this.fontCount = 1;
            this.fontNames = new Vector<String>(this.fontCount);
            this.fontNames.addElement(ThemeColors.fontNames[2]);
            this.fontInfos = new Vector<FontDescriptor>(this.fontCount);
            this.fontInfos.addElement(new FontDescriptor(ThemeColors.fontNames[2]));
            this.fontIndex = new int[this.fontCount];
        }
    }

    /**
     * Reads two tables located through the main stream at position 1282, only when at152 is above
     * 108. After one skipped value come a table length and two offset/length pairs, with n =
     * (tableLength - 8) / 10 entries. It goes on only when n is positive, the first table has at
     * least n * 10 + 4 bytes, the second at least (n + 1) * 4, and the second fits in the table
     * stream. Returns true only when the arrays were filled.
     */
    protected boolean readTimeStamps() {
        try {
            boolean b = false;
            if (this.header.at152 > 108) { // choice: versionNumber is the FIB cbRgFcLcb at 152 (93 Word 97, 108 Word 2000; specialFlag tests the same byte)
                this.reader.setFlags(1282);
                this.reader.readUnsignedByte();
                final int tableLength = this.reader.readUnsignedByte();
                final int stampsOffset = this.reader.readUnsignedByte();
                final int stampsLength = this.reader.readUnsignedByte();
                final int altOffset = this.reader.readUnsignedByte();
                final int altLength = this.reader.readUnsignedByte();
                final int n = (tableLength - 8) / 10;
                if (n > 0 && stampsLength >= n * 10 + 4 && altLength >= (n + 1) * 4
                        && this.auxReader.length() >= altLength + altOffset) {
                    this.timeStampCount = n;
                    this.timeStamps = new long[n];
                    this.altTimeStamps = new long[n];
                    this.hasHidden = new boolean[n];
                    this.hasLocked = new boolean[n];
                    this.firstStatuses = new int[n];
                    this.secondStatuses = new int[n];
                    this.auxReader.setFlags(stampsOffset);
                    int i = 0;
                    while (i < n) {
                        // The first n values go to timeStamps. After 4 skipped bytes, each entry
                        // skips 4 more and reads two values with readStatus.
                        this.timeStamps[i] = this.auxReader.readUnsignedByte();
                        ++i;
                    }
                    this.auxReader.truncate(4);
                    i = 0;
                    while (i < n) {
                        this.auxReader.truncate(4);
                        this.firstStatuses[i] = this.auxReader.readStatus();
                        this.secondStatuses[i] = this.auxReader.readStatus();
                        ++i;
                    }
                    this.auxReader.setFlags(altOffset);
                    int j = 0;
                    while (j < n) {
                        // altTimeStamps takes the first n values of the second table.
                        this.altTimeStamps[j] = this.auxReader.readUnsignedByte();
                        ++j;
                    }
                    b = true;
                }
            }
            return b;
        }
        catch (IOException e) {
            ShapeUtil.logException(e);
            return false;
        }
    }

    /**
     * Reads the footnote tables once. Returns true only on the call that fills them, and false
     * when they are already loaded, when the reference table has no entries, when the text table
     * has fewer than two CPs, or when a read fails.
     */
    protected boolean readPrimaryTable() {
        try {
            final int n = (this.header.at174 - 4) / 6; // choice: footnotes: FIB fcPlcffndRef/lcb 170/174 (2-byte FRD) and fcPlcffndTxt/lcb 178/182 (MS-DOC)
            final int n2 = this.header.at182 / 4;
            if (this.rowHeights == null && this.offsets == null && n > 0 && n2 > 1) {
                this.rawBuffer = new byte[this.header.at174];
                this.auxReader.setFlags(this.header.at170);
                this.auxReader.readBytes(this.rawBuffer, 0, this.header.at174);
                this.rowCount = n;
                // stamps takes the n + 1 reference CPs, each raised to at least the one before it,
                // so 10, 30, 20 becomes 10, 30, 30; rowHeights takes the n 2-byte values that
                // follow.
                this.stamps = new long[n + 1];
                this.rowHeights = new short[n];
                int n3 = 0;
                for (int i = 0; i < this.stamps.length; ++i) {
                    this.stamps[i] = FileUtil2.toInt(this.rawBuffer[n3++], this.rawBuffer[n3++], this.rawBuffer[n3++],
                            this.rawBuffer[n3++]);
                    if (i > 0 && this.stamps[i] < this.stamps[i - 1]) {
                        this.stamps[i] = this.stamps[i - 1];
                    }
                }
                int k = 0;
                while (k < this.rowCount) {
                    this.rowHeights[k] = FileUtil2.toShort(this.rawBuffer[n3++], this.rawBuffer[n3++]);
                    ++k;
                }
                this.rawBuffer = new byte[this.header.at182];
                this.auxReader.setFlags(this.header.at178);
                this.auxReader.readBytes(this.rawBuffer, 0, this.header.at182);
                // offsets takes every 4-byte value of the text table, at182 / 4 of them.
                this.offsets = new int[n2];
                int l = 0;
                int n4 = 0;
                while (l < n2) {
                    this.offsets[l] = FileUtil2.toInt(this.rawBuffer[n4++], this.rawBuffer[n4++],
                            this.rawBuffer[n4++], this.rawBuffer[n4++]);
                    ++l;
                }
                return true;
            }
        }
        catch (IOException e) {
            ShapeUtil.logException(e);
            this.stamps = null;
            this.rowHeights = null;
            return false;
        }
        return false;
    }

    /**
     * Same steps as readPrimaryTable for the endnote tables, filling stampsF, flags and indexes2,
     * and guarded by flags and indexes2 both being null.
     */
    protected boolean readSecondaryTable() {
        try {
            final int n = (this.header.at526 - 4) / 6; // choice: endnotes: FIB fcPlcfendRef/lcb 522/526 and fcPlcfendTxt/lcb 530/534 (MS-DOC)
            final int n2 = this.header.at534 / 4;
            if (this.flags == null && this.indexes2 == null && n > 0 && n2 > 1) {
                this.rawBuffer = new byte[this.header.at526];
                this.auxReader.setFlags(this.header.at522);
                this.auxReader.readBytes(this.rawBuffer, 0, this.header.at526);
                this.flagCount = n;
                this.stampsF = new long[n + 1];
                this.flags = new short[n];
                int n3 = 0;
                for (int i = 0; i < this.stampsF.length; ++i) {
                    this.stampsF[i] = FileUtil2.toInt(this.rawBuffer[n3++], this.rawBuffer[n3++],
                            this.rawBuffer[n3++], this.rawBuffer[n3++]);
                    if (i > 0 && this.stampsF[i] < this.stampsF[i - 1]) {
                        this.stampsF[i] = this.stampsF[i - 1];
                    }
                }
                int k = 0;
                while (k < this.flagCount) {
                    this.flags[k] = FileUtil2.toShort(this.rawBuffer[n3++], this.rawBuffer[n3++]);
                    ++k;
                }
                this.rawBuffer = new byte[this.header.at534];
                this.auxReader.setFlags(this.header.at530);
                this.auxReader.readBytes(this.rawBuffer, 0, this.header.at534);
                this.indexes2 = new int[n2];
                int l = 0;
                int n4 = 0;
                while (l < n2) {
                    this.indexes2[l] = FileUtil2.toInt(this.rawBuffer[n4++], this.rawBuffer[n4++],
                            this.rawBuffer[n4++], this.rawBuffer[n4++]);
                    ++l;
                }
                return true;
            }
        }
        catch (IOException e) {
            ShapeUtil.logException(e);
            this.stampsF = null;
            this.flags = null;
            return false;
        }
        return false;
    }

    /**
     * Loads the table at at242/at246 once and then returns the cached array. Of its at246 / 4 CPs,
     * the first six are skipped (reading starts at byte 24) and the last is left out, so 15 CPs
     * give n = 8 values, CPs 6 to 13. The array is dropped to null when entries 0, 5 and n - 1 are
     * equal. In that case, and after a read failure, null is returned and the next call reads
     * again.
     */
    public final int[] getCachedValues() {
        if (this.cachedValues == null && this.header.at246 > 0) { // choice: the table is plcfHdd (FIB 242/246): 6 separator story CPs (24 bytes) skipped, the last CP dropped, all-equal CPs = no header stories
            this.rawBuffer = new byte[this.header.at246];
            try {
                this.auxReader.setFlags(this.header.at242);
                this.auxReader.readBytes(this.rawBuffer, 0, this.header.at246);
            }
            catch (IOException e) {
                ShapeUtil.logException(e);
                return null;
            }
            final int n = this.header.at246 / 4 - 7;
            if (n > 0) {
                this.cachedValues = new int[n];
                int n2 = 24;
                for (int i = 0; i < n; ++i) {
                    this.cachedValues[i] = FileUtil2.toInt(this.rawBuffer[n2++], this.rawBuffer[n2++],
                            this.rawBuffer[n2++], this.rawBuffer[n2++]);
                }
                if (n2 > 6 && this.cachedValues[0] == this.cachedValues[5] && this.cachedValues[n - 1] == this.cachedValues[5]) {
                    this.cachedValues = null;
                }
            }
        }
        return this.cachedValues;
    }

    /**
     * Reads the text box table only while cacheG is null and the header gives the table a length.
     */
    protected void ensureRanges() {
        if (this.context.cacheG == null && this.header.at606 > 0) {
            this.readRanges();
        }
    }

    protected void ensureAltRanges() {
        if (this.context.cacheH == null && this.header.at622 > 0) {
            this.readAltRanges();
        }
    }

    /**
     * Reads again when the header gives a length but cacheE is still empty.
     */
    protected void reloadRangesIfEmpty() {
        if (this.header.at606 > 0) {
            if (this.context.cacheE.size() <= 0) {
                this.readRanges();
            }
        }
    }

    /**
     * Same rule as reloadRangesIfEmpty, for the header text box lists.
     */
    protected void reloadAltRangesIfEmpty() {
        if (this.header.at622 > 0) {
            if (this.context.cacheF.size() <= 0) {
                this.readAltRanges();
            }
        }
    }

    // choice: the anchor maps (CP -> FSPA spid, the key ShapeParser files the shapes under) go to shapeIdMapA (main text) and shapeIdMapB (headers, readFontKeys), the maps RunBuilder looks a 0x08 anchor's CP up in for story 0 and story 2
    protected void readPageKeys() {
        this.rawBuffer = new byte[this.header.at478]; // choice: FIB fcPlcSpaMom/lcb at 474/478, the main-text shape anchors (MS-DOC; 30 = 4 + FSPA 26)
        try {
            this.auxReader.setFlags(this.header.at474);
            this.auxReader.readBytes(this.rawBuffer, 0, this.header.at478);
        } catch (IOException e) {
            ShapeUtil.logException(e);
            this.pageKeys = null;
            this.pageValues = null;
            return;
        }
        final int n = (this.header.at478 - 4) / 30;
        this.pageKeys = new int[n + 1];
        this.pageFlags = new boolean[n + 1];
        this.pageValues = new int[n];
        int n2 = 0;
        int i = 0;
        while (i < this.pageKeys.length) {
            this.pageKeys[i] = FileUtil2.toInt(this.rawBuffer[n2++], this.rawBuffer[n2++], this.rawBuffer[n2++],
                    this.rawBuffer[n2++]);
            ++i;
        }
        for (int j = 0; j < n; ++j) {
            this.pageValues[j] = FileUtil2.toInt(this.rawBuffer[n2++], this.rawBuffer[n2++], this.rawBuffer[n2++],
                    this.rawBuffer[n2++]);
            n2 += 22;
        }
        final int n3 = this.pageKeys.length - 1;
        if (this.context.shapeIdMapA == null) {
            this.context.shapeIdMapA = new Hashtable<>((int) (n3 / 0.75 + 1.0));
        }
        for (int k = 0; k < n3; ++k) {
            this.context.shapeIdMapA.put(this.pageKeys[k], this.pageValues[k]);
        }
        this.pageMapLoaded = true;
    }

    /**
     * Same layout as readPageKeys, for the header anchors. In addition, each value gets 65536
     * added for every earlier value it equals, checking them in order. Values 7, 7, 7 become 7,
     * 65543 and 131079: the third matches 7, becomes 65543, then matches the second.
     */
    protected void readFontKeys() {
        this.rawBuffer = new byte[this.header.at486]; // choice: FIB fcPlcSpaHdr/lcb at 482/486, the header shape anchors (MS-DOC; used for story kind 2)
        try {
            this.auxReader.setFlags(this.header.at482);
            this.auxReader.readBytes(this.rawBuffer, 0, this.header.at486);
        } catch (IOException e) {
            ShapeUtil.logException(e);
            this.fontKeys = null;
            this.fontValues = null;
            return;
        }
        final int n = (this.header.at486 - 4) / 30;
        this.fontKeys = new int[n + 1];
        this.fontFlags = new boolean[n + 1];
        this.fontValues = new int[n];
        int n2 = 0;
        int i = 0;
        while (i < this.fontKeys.length) {
            this.fontKeys[i] = FileUtil2.toInt(this.rawBuffer[n2++], this.rawBuffer[n2++], this.rawBuffer[n2++],
                    this.rawBuffer[n2++]);
            ++i;
        }
        for (int j = 0; j < n; ++j) {
            this.fontValues[j] = FileUtil2.toInt(this.rawBuffer[n2++], this.rawBuffer[n2++], this.rawBuffer[n2++],
                    this.rawBuffer[n2++]);
            for (int k = 0; k < j; ++k) {
                if (this.fontValues[j] == this.fontValues[k]) {
                    this.fontValues[j] += 65536;
                }
            }
            n2 += 22;
        }
        final int n3 = this.fontKeys.length - 1;
        if (this.context.shapeIdMapB == null) {
            this.context.shapeIdMapB = new Hashtable<>((int) (n3 / 0.75 + 1.0));
        }
        for (int l = 0; l < n3; ++l) {
            this.context.shapeIdMapB.put(this.fontKeys[l], this.fontValues[l]);
        }
        this.fontMapLoaded = true;
    }

    /**
     * Loads the sections on first use; a table of zero length leaves the result null.
     */
    public int[] getSectionPositions() {
        if (this.valuesA == null && this.header.at206 > 0) {
            this.readSections();
        }
        return this.valuesA;
    }

    /** Reads the list definitions and overrides (FIB 738/742 and 746/750) through the pool's list reader. */
    protected void readLists() {
        this.context.loadStyles();
    }

    /**
     * Reads the style sheet at at162/at166, records each style's offset and padded length, then
     * builds every style through readStyle in index order. Styles start at headerLength + 2, which
     * is 20 for a header length of 18. Bytes 2-3 give the style count and 4-5 formatVersion;
     * 14-15, 16-17 and 20-21 give the three font numbers readStyle uses for parentless styles.
     */
    protected void readStyles() {
        int headerLength = 0;
        try {
            if (this.header.at166 > 0) {
                // Old entries in group 50 are removed before the new name array goes to slot 0.
                this.context.anchor.clearRow(50); // choice: the style group 50 is row 50 of the attribute sheet BorderPool.anchor (set just below and by flushLayout); DoorsRecord empties a row with clearRow
                this.rawBuffer = new byte[this.header.at166];
                this.auxReader.setFlags(this.header.at162);
                this.auxReader.readBytes(this.rawBuffer, 0, this.header.at166);
                headerLength = FileUtil2.toShort(this.rawBuffer[0], this.rawBuffer[1]);
                this.pageCount = FileUtil2.toShort(this.rawBuffer[2], this.rawBuffer[3]);
                this.strings = new String[this.pageCount];
                this.context.anchor.setValue(50, 0, this.strings); // choice: group 50 lives on the attribute sheet (BorderPool.anchor), as BorderPool.flushLayout sets 50/1
                this.pageSections = new SimpleAttributeSet[this.pageCount];
                this.sectionFlagA = new boolean[this.pageCount];
                this.sectionFlagB = new boolean[this.pageCount];
                this.sectionFlagC = new boolean[this.pageCount];
                this.sectionInfos = new emo.fc.doc.model.FrameProps[this.pageCount];
                this.styleIdList = new IntArrayList(this.pageCount);
                this.paraIds = new IntArrayList(this.pageCount);
                this.formatVersion = FileUtil2.toShort(this.rawBuffer[4], this.rawBuffer[5]);
                this.indexCount = FileUtil2.toShort(this.rawBuffer[14], this.rawBuffer[15]);
                this.defaultFontIndex = FileUtil2.toShort(this.rawBuffer[16], this.rawBuffer[17]);

                // The font number is tested against fontCount, which is 0 unless readFonts ran.
                // The charset test on the signature runs first, and the family name is the
                // fallback.
                if (this.defaultFontIndex >= 0 && this.defaultFontIndex < this.fontCount) {
                    final FontDescriptor fontDescriptor = this.fontInfos.get(this.fontIndex[this.defaultFontIndex]);
                    if (fontDescriptor != null) {
                        this.isCjkFont = FontNameUtil.isFarEast(fontDescriptor.getExtraData()); // choice: isFarEast tests the East Asian charset (or code page bits) of the signature readFonts stores as the extra data: the FFN chs byte, then usb0-3/csb0-1
                        if (!this.isCjkFont) {
                            this.isCjkFont = FontFileParseKit.isCJKFont(fontDescriptor.getFamilyName());
                        }
                    }
                }

                this.headerFlags = FileUtil2.toShort(this.rawBuffer[20], this.rawBuffer[21]);
                final int n = 6 + (headerLength - 4);
                final int[] array = new int[this.pageCount];
                final int[] array2 = new int[this.pageCount];
                int n2 = n;
                int j = 0;
                // Each style is a 16-bit length and that many bytes rounded up to even, so a
                // length of 41 takes 2 + 42 bytes. The scan stops at the first style that runs
                // past the buffer; lengths after it stay 0, so readStyle skips those styles.
                while (j < this.pageCount) {
                    int length = FileUtil2.toShort(this.rawBuffer[n2++], this.rawBuffer[n2++]);
                    if (length % 2 != 0) {
                        length++;
                    }
                    array[j] = n2;
                    array2[j] = length;
                    n2 = length + n2;
                    if (n2 > this.header.at166) {
                        break;
                    }
                    ++j;
                }
                int n5 = n;
                // Styles are built in index order, with readStyle's recursion building a parent
                // early when a child needs it. The running total adds only the padded lengths, and
                // once it passes the buffer size the remaining styles are not built. An exception
                // in one style is logged and the loop moves on.
                for (int k = 0; k < this.pageCount; ++k) {
                    n5 += array2[k];
                    if (n5 > this.header.at166) {
                        break;
                    }
                    try {
                        this.readStyle(k, this.strings, array, array2);
                    }
                    catch (Exception e) {
                        ShapeUtil.logException(e);
                    }
                }
                // Indexes 0, 1, 2, 3 and 10 are always in the list written to position 19/4,
                // whether or not the file built those styles.
                if (!this.styleIdList.contains(0)) {
                    this.styleIdList.append(0);
                }
                if (!this.styleIdList.contains(1)) {
                    this.styleIdList.append(1);
                }
                if (!this.styleIdList.contains(2)) {
                    this.styleIdList.append(2);
                }
                if (!this.styleIdList.contains(3)) {
                    this.styleIdList.append(3);
                }
                if (!this.styleIdList.contains(10)) {
                    this.styleIdList.append(10);
                }
                this.context.position.setValue(19, 4, this.styleIdList.toArray());
                AttributeTextBuilder.initDefaultStyles(this.context.document);
            }
        }
        catch (IOException e2) {
            ShapeUtil.logException(e2);
        }
    }

	/**
	 * Fills lineBuilder.nameTable from the table at562/at566. After a 6-byte header, each name is
	 * a 16-bit length and that many characters, using 2 * length + 2 bytes of what remains. With
	 * 20 bytes after the header, two 4-character names use 10 bytes each. When no names are read
	 * and none were set before, nameTable becomes a one-entry array holding "Unknown", so it is
	 * never left null.
	 */
	protected void readNameTable() throws IOException {
        int fontListOffset = this.header.at562; // choice: FIB fcSttbfRMark/lcb at 562/566, the revision authors (TableWriter writes the author names at 562)
        int fontListLength = this.header.at566;
        if (fontListOffset > 0 && fontListLength > 0) {
            this.auxReader.setFlags(fontListOffset);
            this.auxReader.truncate(6);
            final int n = fontListLength - 6;
            Vector fontEntries = new Vector();
            int fontLength;
            for (int fontByteRemaining = n; fontByteRemaining > 0; fontByteRemaining -= fontLength * 2 + 2) {
                fontLength = this.auxReader.readShort();
                fontEntries.addElement(this.auxReader.readStringAt(fontLength, 1));
            }
            if (fontEntries.size() > 0) {
                final int fontEntrySize = fontEntries.size();
                this.context.lineBuilder.nameTable = new String[fontEntrySize];
                fontEntries.toArray(this.context.lineBuilder.nameTable);
            }
        }
        if (this.context.lineBuilder.nameTable == null) {
            (this.context.lineBuilder.nameTable = new String[1])[0] = "Unknown";
        }
    }

	// choice: the comment tables go to the comment lists of the first-commit BorderPool pieces, which initLeftLayer creates just before it calls this reader and the comment passes read: bottomStyle the comment story CPs (PlcfandTxt; one row slot each in startComments), itemAuthors/columnTitles each ATRD's author and initials (getAuthorIndex, the mark text), blockStarts/blockEnds with their valid flags the comment ranges (PlcfAtnBkf/PlcfAtnBkl), colWidths the times (ShapeObject.setAttribute), flagEnabled whether the comment passes run
	protected void readAnnotations() {
        try {
            this.readAnnotationPositions();
            this.readAuthors();
            this.readRangeStarts();
            this.readRangeEnds();
            this.readAnnotationTimes();
            this.context.flagEnabled = true;
        }
        catch (IOException ex) {
            ShapeUtil.logException(ex);
            this.context.blockStarts = new long[0];
            this.context.blockEnds = new long[0];
            this.context.bottomStyle.dispose();
            this.context.flagEnabled = false;
            this.context.colWidths.clear();
        }
    }

    /**
     * Appends (length - 4) / 4 values read from at194 to bottomStyle, 3 for a length of 16. The
     * later reads take the comment count as bottomStyle's size minus 1.
     */
    protected void readAnnotationPositions() throws IOException {
        this.auxReader.setFlags(this.header.at194);
        final int n = (this.header.at198 - 4) / 4; // choice: FIB fcPlcfandTxt/lcb at 194/198 (MS-DOC)
        for (int i = 0; i < n; ++i) {
            this.context.bottomStyle.append(this.auxReader.readUnsignedByte());
        }
    }

	/**
	 * Appends one time per comment to colWidths. When at152 is above 108, the table's offset and
	 * length are read from the main stream at 1050. Entries are 18 bytes, a packed date plus 14
	 * skipped bytes, and the count is capped at tableLength / 18. A zero date gives the current
	 * time; when the table does not fit the stream or the header is older, every comment gets the
	 * current time. Fewer than two CPs add nothing.
	 */
	protected void readAnnotationTimes() {
        try {
            int n = this.context.bottomStyle.size() - 1;
            if (n < 1) return;
            boolean b = false;
            if (this.header.at152 > 108) {
                this.reader.setFlags(1050);
                final int tableOffset = this.reader.readUnsignedByte();
                final int tableLength = this.reader.readUnsignedByte();
                int n2 = tableLength / 18;
                if (n > n2) {
                    n = n2;
                }
                if (this.auxReader.length() >= tableLength + tableOffset) { // choice: the table stream's length (length() = readVersion, the larger of file and buffered end), as readTimeStamps bounds altOffset + altLength: getLength reads 8 bytes at the position in the first-commit FileBuffer/FileBackedBuffer bodies, while these fc/lcb pairs (MS-DOC FibRgFcLcb2002 fcAtrdExtra at 1050, FibRgFcLcb2003 at 1282) address ranges of the table stream; the file's other stream calls already match the bodies (setFlags = seek, readUnsignedByte = 4-byte fc/lcb and CP reads, truncate = skip, readShort 2 bytes)
                    this.auxReader.setFlags(tableOffset);
                    for (int i = 0; i < n; ++i) {
                        final int stamp = this.auxReader.readUnsignedByte();
                        if (stamp == 0) {
                            this.context.colWidths.addElement(System.currentTimeMillis());
                        }
                        else {
                            // One Calendar is created on first need and kept on the context for
                            // the following conversions.
                            if (this.context.calendar == null) {
                                this.context.calendar = Calendar.getInstance();
                            }
                            this.context.colWidths.addElement(CellUtil.packedDateToMillisIn(stamp, this.context.calendar));
                        }
                        this.auxReader.truncate(14);
                    }
                    b = true;
                }
            }
            if (!b) {
                for (int j = 0; j < n; ++j) {
                    this.context.colWidths.addElement(System.currentTimeMillis());
                }
            }
        }
        catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Returns a fresh array holding the block at at346/at350, or null when the read fails; the
     * array also stays in rawBuffer until the next read replaces it.
     */
    public byte[] readExtraData() {
        try {
            this.rawBuffer = new byte[this.header.at350]; // choice: the block is FIB pair 346/350 (fcCmds/lcbCmds), where the DOC writer (TableWriter, setFibPair(346, ...)) puts the VBA_DOC_FIB bytes in the table stream
            this.auxReader.setFlags(this.header.at346);
            this.auxReader.readBytes(this.rawBuffer, 0, this.header.at350);
            return this.rawBuffer;
        }
        catch (IOException ex) {
            return null;
        }
    }

    /**
     * Needs a block of at least 36 bytes, with the start at bytes 4-7 and the end at 8-11. They
     * are applied and marked valid only when 0 <= start <= end, so a start of 120 with an end of
     * 90 leaves the selection unchanged.
     */
    protected void readSelection() {
        try {
            if (this.header.at398 >= 36) { // choice: FIB fcWss/lcb at 394/398, the 36-byte Selsf (MS-DOC)
                this.rawBuffer = new byte[this.header.at398];
                this.auxReader.setFlags(this.header.at394);
                this.auxReader.readBytes(this.rawBuffer, 0, this.header.at398);
                long selectionStart = FileUtil2.toInt(this.rawBuffer[4], this.rawBuffer[5], this.rawBuffer[6], this.rawBuffer[7]);
                final long selectionEnd = FileUtil2.toInt(this.rawBuffer[8], this.rawBuffer[9], this.rawBuffer[10], this.rawBuffer[11]);
                if (selectionStart >= 0 && selectionStart <= selectionEnd) {
                    this.context.document.setSelectionStart(selectionStart);
                    this.context.document.setSelectionEnd(selectionEnd);
                    this.context.document.setSelectionValid(true);
                }
            }
        }
        catch (IOException ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Fills in the column widths of a multi-column section whose widths the file leaves out: in a
     * DOC file evenly spaced columns keep only their count and spacing (MS-DOC sprmSCcolumns,
     * sprmSDxaColumns, default spacing 720 twips), so each column gets the section's text width
     * less the gaps, divided by the count, as the DOCX reader does for equalWidth columns
     * (StyleParser.parseColumns). The section's entry in paraWidths is then refreshed to its
     * column width. Sections with their widths stored, or with one column, are left as they are.
     */
    protected void computeColumnWidth(SimpleAttributeSet section) {
        if (section == null) {
            return;
        }
        int count = this.context.alignModel.getColumnCount(section);
        if (count <= 1) {
            return;
        }
        float[] stored = this.context.alignModel.getColumnWidth(section);
        // Stored widths count only when there is one for every column; fewer than count means the
        // widths are computed again.
        if (stored != null && stored.length >= count) {
            return;
        }
        float[] widths = new float[count];
        float[] spaces = new float[count];
        float[] storedSpaces = this.context.alignModel.getColumnSpace(section);
        // 720 twips (36pt) is the spacing a section without sprmSDxaColumns has
        spaces[0] = storedSpaces != null ? storedSpaces[0] : 36.0f;
        // getTextWidth gives the text width (margins and gutter taken off) while no column width is stored
        widths[0] = AttributeTextBuilder.computeEvenSpacing(count, getTextWidth(section), 0.0f, 0.0f, 0.0f, 1, spaces);
        CellUtil.applyColumnLayoutTo(this.context.alignModel, count, widths, spaces, true,
                this.context.alignModel.getColumnHasLines(section), section);
        if (this.sections != null && this.context.paraWidths != null) {
            for (int i = 0; i < this.sections.length && i < this.context.paraWidths.length; i++) {
                // Matched by identity: only the very object held in sections is refreshed, not an
                // equal set built elsewhere.
                if (this.sections[i] == section) {
                    this.context.paraWidths[i] = getTextWidth(section);
                    break;
                }
            }
        }
    }
}
