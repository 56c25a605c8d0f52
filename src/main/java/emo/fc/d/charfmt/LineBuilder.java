package emo.fc.d.charfmt;

import emo.fc.convert.ShapeUtil;
import emo.fc.para.ParaAttributes;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeTextBuilder;
import emo.commonkit.ConstantPool;

/**
 * The property reader of the DOC reader (BorderPool): it walks the property modifiers (MS-DOC
 * Sprm, with their operand sizes) of the paragraph and character FKP entries (PapxInFkp, Chpx) and of
 * the piece modifiers (Prm), and applies them to BorderPool's lines (FieldConverter: paragraph
 * attributes, table state) and runs (RunBuilder: character attributes). Modifiers it does not
 * apply are stepped over by their operand size. CharFormatEncoder writes the same modifiers.
 */
public class LineBuilder {

    /** The reader whose lines, runs and attribute manager this reader fills. */
    protected BorderPool context;
    /**
     * Off while BorderPool reads the list tables (loadStyles): list references (sprmPIlfo) are not
     * resolved against the list overrides until they are loaded.
     */
    protected boolean active = true;
    /** Number of list overrides (LFO) BorderPool read; a list reference above it is ignored. */
    protected int listCount;
    /** The revision author names (SttbfRMark) WordDocumentReader.readNameTable stores. */
    protected String[] nameTable;

    public LineBuilder(BorderPool context) {
        this.context = context;
    }

    /** Starts a text pass: list references are resolved again (BorderPool.initFields). */
    protected void reset() {
        this.active = true;
    }

    /** Drops the references to the reader and the name table. */
    protected void release() {
        this.context = null;
        this.nameTable = null;
    }

    /**
     * The size of the operand of the modifier code whose operand starts at pos (MS-DOC Sprm,
     * Sprm.spra): 1 byte for spra 0 and 1, 2 for 2, 4 and 5, 4 for 3, 3 for 7; spra 6 has a size
     * byte before the operand, sprmTDefTable and sprmTDefTable10 a two-byte size (which counts one
     * byte more than follows it), and sprmPChgTabs with size 255 is measured from its tab counts.
     */
    protected int skipProperty(int code, byte[] bytes, int pos) {
        switch ((code >> 13) & 7) {
            case 0:
            case 1:
                return 1;
            case 2:
            case 4:
            case 5:
                return 2;
            case 3:
                return 4;
            case 7:
                return 3;
            default:
                break;
        }
        if (code == 0xD608 || code == 0xD606) {
            int cb = FileUtil2.toShort(bytes[pos], bytes[pos + 1]) & 0xFFFF;
            return cb + 1;
        }
        int cb = bytes[pos] & 0xFF;
        if (code == 0xC615 && cb == 255) {
            // PChgTabsDelClose (4 bytes a tab) then PChgTabsAdd (3 bytes a tab)
            int p = pos + 1;
            int deleted = bytes[p] & 0xFF;
            p += 1 + deleted * 4;
            int added = bytes[p] & 0xFF;
            p += 1 + added * 3;
            return p - pos;
        }
        return cb + 1;
    }

    /**
     * Applies the paragraph properties of a PapxInFkp (MS-DOC) at off of a paragraph FKP to
     * the line: the size byte (or a zero and a second size byte), the style index, then the
     * modifiers; sprmPHugePapx takes its modifiers from the data stream.
     */
    protected void applyLineStyle(byte[] fkp, int off, DataStream data, FieldConverter line) {
        applyLineStyle(fkp, off, null, data, line);
    }

    /**
     * As applyLineStyle(fkp, off, data, line); fkp may be null, and then the piece modifier prm (a
     * grpprl, MS-DOC Prm) is applied after the FKP entry.
     */
    protected void applyLineStyle(byte[] fkp, int off, byte[] prm, DataStream data, FieldConverter line) {
        line.rowInfo = null;
        int ilfo = 0;
        try {
            if (fkp != null) {
                int cb = fkp[off] & 0xFF;
                int start = off + 1;
                int length;
                if (cb != 0) {
                    length = cb * 2 - 1;
                } else {
                    length = (fkp[start] & 0xFF) * 2;
                    start++;
                }
                int end = Math.min(start + length, fkp.length);
                if (end - start >= 2) {
                    // GrpPrlAndIstd: the style index comes first
                    int istd = FileUtil2.toShort(fkp[start], fkp[start + 1]) & 0xFFFF;
                    context.alignModel.setBasedStyle(line.attributes, istd);
                    ilfo = walk(fkp, start + 2, end, line, data, ilfo);
                }
            }
            if (prm != null) {
                ilfo = walk(prm, 0, prm.length, line, data, ilfo);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        applyList(line, ilfo);
    }

    /**
     * Applies the character properties of a Chpx (MS-DOC: a size byte, then the modifiers)
     * at off of a character FKP to the run; paraAttrs are the attributes of its paragraph, whose
     * style values the toggle operands 0x80 and 0x81 refer to.
     */
    protected void applySpanStyle(byte[] fkp, int off, RunBuilder run, SimpleAttributeSet paraAttrs) {
        applySpanStyle(fkp, off, null, run, paraAttrs);
    }

    /**
     * As applySpanStyle(fkp, off, run, paraAttrs); fkp may be null, and then the piece modifier prm
     * (a grpprl, MS-DOC Prm) is applied after the FKP entry.
     */
    protected void applySpanStyle(byte[] fkp, int off, byte[] prm, RunBuilder run, SimpleAttributeSet paraAttrs) {
        try {
            if (fkp != null) {
                int cb = fkp[off] & 0xFF;
                walkRun(fkp, off + 1, Math.min(off + 1 + cb, fkp.length), run.model, run, paraAttrs);
            }
            if (prm != null) {
                walkRun(prm, 0, prm.length, run.model, run, paraAttrs);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Reads a length-prefixed character modifier list (a grpprlChpx): with wideLength a two-byte
     * size as in a style's UpxChpx (MS-DOC StkParaGRLPUPX/StkCharGRLPUPX, which
     * WordDocumentReader.readStyle passes), else a one-byte size as before a list level's
     * grpprlChpx (MS-DOC LVL, which BorderPool reads with the size put in front). The properties go
     * to the run, or with style to BorderPool's style builder (attrBuilder) that readStyle collects
     * the style from; base holds the values the toggle operands refer to.
     */
    protected void readParagraphProps(byte[] bytes, int pos, boolean wideLength, RunBuilder run, SimpleAttributeSet base, boolean style) {
        try {
            int start = wideLength ? pos + 2 : pos + 1;
            int end = listEnd(bytes, pos, wideLength);
            SimpleAttributeSet target = style || run == null ? new SimpleAttributeSet(new short[0]) : run.model;
            walkRun(bytes, start, end, target, run, base);
            if (style) {
                addToStyle(target);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /** The end of the modifier list at pos: its size is two bytes with wideLength, else one, and the list stops at the array's end. */
    private static int listEnd(byte[] bytes, int pos, boolean wideLength) {
        int length = wideLength ? FileUtil2.toShort(bytes[pos], bytes[pos + 1]) & 0xFFFF : bytes[pos] & 0xFF;
        return Math.min((wideLength ? pos + 2 : pos + 1) + length, bytes.length);
    }

    private void walkRun(byte[] bytes, int pos, int end, SimpleAttributeSet model, RunBuilder run, SimpleAttributeSet paraAttrs) {
        while (pos + 2 <= end) {
            int code = FileUtil2.toShort(bytes[pos], bytes[pos + 1]) & 0xFFFF;
            pos += 2;
            if (pos >= end) {
                break;
            }
            int size = skipProperty(code, bytes, pos);
            if (pos + size > end) {
                break;
            }
            applyCharProperty(code, bytes, pos, model, run, paraAttrs);
            pos += size;
        }
    }

    /**
     * Walks the paragraph modifiers between pos and end for the line; returns the list reference
     * (sprmPIlfo) met, or the one passed in.
     */
    private int walk(byte[] bytes, int pos, int end, FieldConverter line, DataStream data, int ilfo) {
        while (pos + 2 <= end) {
            int code = FileUtil2.toShort(bytes[pos], bytes[pos + 1]) & 0xFFFF;
            pos += 2;
            if (pos >= end) {
                break;
            }
            int size = skipProperty(code, bytes, pos);
            if (pos + size > end) {
                break;
            }
            switch (code) {
                case 0x460B: // sprmPIlfo
                    ilfo = FileUtil2.toShort(bytes[pos], bytes[pos + 1]);
                    break;
                case 0x6646: // sprmPHugePapx: the modifiers are in the data stream (MS-DOC PrcData: a two-byte size, then the grpprl; the istd stays the FKP entry's)
                    if (data != null) {
                        ilfo = readHugePapx(FileUtil2.toInt(bytes[pos], bytes[pos + 1], bytes[pos + 2], bytes[pos + 3]), line, data, ilfo);
                    }
                    break;
                default:
                    applyParagraphProperty(code, bytes, pos, line);
                    break;
            }
            pos += size;
        }
        return ilfo;
    }

    private int readHugePapx(int fc, FieldConverter line, DataStream data, int ilfo) {
        data.setFlags(fc);
        int cb = data.readShort() & 0xFFFF;
        if (cb <= 2) {
            return ilfo;
        }
        byte[] bytes = new byte[cb];
        data.readBytes(bytes, 0, cb);
        return walk(bytes, 0, cb, line, null, ilfo);
    }

    /**
     * Reads a style's UpxPapx (MS-DOC StkParaGRLPUPX: a two-byte size with wideLength, else one
     * byte, then the style index and the paragraph modifiers) into line; with style the paragraph
     * attributes it gives go to BorderPool's style builder (attrBuilder) that
     * WordDocumentReader.readStyle collects the style from. A UPX carries no run, so run is not
     * used.
     */
    protected void readRunProps(byte[] bytes, int pos, RunBuilder run, boolean wideLength, FieldConverter line, boolean style) {
        try {
            int start = wideLength ? pos + 2 : pos + 1;
            int end = listEnd(bytes, pos, wideLength);
            if (end - start < 2) {
                return;
            }
            if (style) {
                // only what the modifiers set goes to the style, not the line's default attributes
                line.attributes = new SimpleAttributeSet(new short[0]);
            }
            // the style index of a UPX is the style's own; readStyle sets the based-on style itself
            walk(bytes, start + 2, end, line, null, 0);
            if (style) {
                addToStyle(line.attributes);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /** Puts the attributes of the set into BorderPool's style builder; the set holds key/value triples, as ParaAttributes.put stores them. */
    private void addToStyle(SimpleAttributeSet attributes) {
        short[] entries = attributes.getAttributes(context.document);
        for (int i = 0; i + 2 < entries.length; i += 3) {
            context.attrBuilder.put(entries[i], (entries[i + 1] << 16) | (entries[i + 2] & 0xFFFF));
        }
    }

    /** The table state of the line, taken from BorderPool's pool when the line has none yet. */
    private TextProps stateOf(FieldConverter line) {
        if (line.fieldState == null) {
            line.fieldState = context.getLayoutState();
            // TextProps.reset leaves the row definition of a pooled state in place
            line.fieldState.tableInfo = null;
            // a row can split across pages unless sprmTFCantSplit says otherwise (MS-DOC fCantSplit defaults to 0)
            line.fieldState.top = 1;
        }
        return line.fieldState;
    }

    /** A list reference of a table line names the list record BorderPool made of its override (loadStyles). */
    private void applyList(FieldConverter line, int ilfo) {
        if (!active || line.fieldState == null || ilfo <= 0 || ilfo > listCount
                || context.bandIndices == null || ilfo > context.bandIndices.length) {
            return;
        }
        line.fieldState.listId = context.bandIndices[ilfo - 1];
    }

    private void applyParagraphProperty(int code, byte[] b, int p, FieldConverter line) {
        switch (code) {
            case 0x2403: // sprmPJc80, written from getParaAlignType (CharFormatEncoder)
                context.alignModel.setParaAlignType(line.attributes, b[p]);
                break;
            case 0xA413: // sprmPDyaBefore: twips, written from getParaBeforeSpace * 20 (CharFormatEncoder)
                context.alignModel.setParaBeforeSpace(line.attributes, (FileUtil2.toShort(b[p], b[p + 1]) & 0xFFFF) / 20.0F);
                break;
            case 0xA414: // sprmPDyaAfter: twips, written from getParaAfterSpace * 20 (CharFormatEncoder)
                context.alignModel.setParaAfterSpace(line.attributes, (FileUtil2.toShort(b[p], b[p + 1]) & 0xFFFF) / 20.0F);
                break;
            case 0x4458: { // sprmPDyaBeforeLines: hundredths of a line, written after sprmPDyaBefore from getParaBeforeSpace * 100 when isParaBeforeSpaceByChar (CharFormatEncoder), 0 to go back to twips
                int lines = FileUtil2.toShort(b[p], b[p + 1]) & 0xFFFF;
                if (lines != 0) {
                    context.alignModel.setParaBeforeSpaceByChar(line.attributes, lines / 100.0F);
                }
                break;
            }
            case 0x4459: { // sprmPDyaAfterLines: hundredths of a line, written after sprmPDyaAfter from getParaAfterSpace * 100 when isParaAfterSpaceByChar (CharFormatEncoder), 0 to go back to twips
                int lines = FileUtil2.toShort(b[p], b[p + 1]) & 0xFFFF;
                if (lines != 0) {
                    context.alignModel.setParaAfterSpaceByChar(line.attributes, lines / 100.0F);
                }
                break;
            }
            case 0x840E: // sprmPDxaRight80
            case 0x845D: // sprmPDxaRight: signed twips, written from getParaRightIndent * 20 (CharFormatEncoder)
                if (AttributeTextBuilder.hasAttribute(line.attributes, -326) && context.alignModel.isParaRightIndentByChar(line.attributes)) {
                    // sprmPDxcRight, written between sprmPDxaRight80 and sprmPDxaRight, wins
                    break;
                }
                context.alignModel.setParaRightIndent(line.attributes, FileUtil2.toShort(b[p], b[p + 1]) / 20.0F);
                break;
            case 0x4455: { // sprmPDxcRight: hundredths of a character, written from getParaRightIndent * 100 when isParaRightIndentByChar (CharFormatEncoder), 0 to go back to twips
                int dxc = FileUtil2.toShort(b[p], b[p + 1]);
                if (dxc != 0) {
                    context.alignModel.setParaRightIndentByChar(line.attributes, dxc / 100.0F);
                }
                break;
            }
            case 0x840F: // sprmPDxaLeft80
            case 0x845E: { // sprmPDxaLeft: signed twips, written from getParaLeftIndent * 20 plus a hanging indent (CharFormatEncoder), ahead of sprmPDxaLeft1
                if (AttributeTextBuilder.hasAttribute(line.attributes, -327) && context.alignModel.isParaLeftIndentByChar(line.attributes)) {
                    // sprmPDxcLeft, written between sprmPDxaLeft80 and sprmPDxaLeft, wins
                    break;
                }
                float left = FileUtil2.toShort(b[p], b[p + 1]) / 20.0F;
                if (AttributeTextBuilder.hasAttribute(line.attributes, -325) && context.alignModel.getParaSpecialIndentType(line.attributes) == 2
                        && !context.alignModel.isParaSpecialIndentByChar(line.attributes)) {
                    // the left indent is that of the first line, the hanging indent read before (in points) is taken off
                    left -= context.alignModel.getParaSpecialIndentValue(line.attributes);
                }
                context.alignModel.setParaLeftIndent(line.attributes, left);
                break;
            }
            case 0x4456: { // sprmPDxcLeft: hundredths of a character, written from getParaLeftIndent * 100 when isParaLeftIndentByChar (CharFormatEncoder), 0 to go back to twips
                int dxc = FileUtil2.toShort(b[p], b[p + 1]);
                if (dxc != 0) {
                    context.alignModel.setParaLeftIndentByChar(line.attributes, dxc / 100.0F);
                }
                break;
            }
            case 0x8411: // sprmPDxaLeft180
            case 0x8460: { // sprmPDxaLeft1: signed twips, written from getParaSpecialIndentValue * 20 (CharFormatEncoder): a first-line indent (type 1) positive, a hanging one (type 2) negative and folded into sprmPDxaLeft
                if (AttributeTextBuilder.hasAttribute(line.attributes, -325) && context.alignModel.isParaSpecialIndentByChar(line.attributes)) {
                    // sprmPDxcLeft1, written between sprmPDxaLeft180 and sprmPDxaLeft1, wins
                    break;
                }
                int first = FileUtil2.toShort(b[p], b[p + 1]);
                float hanging = AttributeTextBuilder.hasAttribute(line.attributes, -325) && context.alignModel.getParaSpecialIndentType(line.attributes) == 2
                        ? context.alignModel.getParaSpecialIndentValue(line.attributes) : 0;
                context.alignModel.setParaSpecialIndentType(line.attributes, first < 0 ? 2 : first > 0 ? 1 : 0);
                context.alignModel.setParaSpecialIndentValue(line.attributes, Math.abs(first) / 20.0F);
                if (AttributeTextBuilder.hasAttribute(line.attributes, -327) && !context.alignModel.isParaLeftIndentByChar(line.attributes)) {
                    // left = dxaLeft + dxaLeft1 for a hanging indent (dxaLeft is the left indent plus a hanging indent read before)
                    context.alignModel.setParaLeftIndent(line.attributes, context.alignModel.getParaLeftIndent(line.attributes) + hanging + Math.min(first, 0) / 20.0F);
                }
                break;
            }
            case 0x4457: { // sprmPDxcLeft1: signed hundredths of a character, written from getParaSpecialIndentValue * 100 (negated for a hanging indent) when isParaSpecialIndentByChar (CharFormatEncoder), 0 to go back to twips
                int dxc = FileUtil2.toShort(b[p], b[p + 1]);
                if (dxc != 0) {
                    context.alignModel.setParaSpecialIndentType(line.attributes, dxc < 0 ? 2 : 1);
                    context.alignModel.setParaSpecialIndentByChar(line.attributes, Math.abs(dxc) / 100.0F);
                }
                break;
            }
            case 0x6412: { // sprmPDyaLine: LSPD dyaLine (signed) and fMultLinespace, as CharFormatEncoder writes them from the line space type
                int dyaLine = FileUtil2.toShort(b[p], b[p + 1]);
                if (FileUtil2.toShort(b[p + 2], b[p + 3]) != 0) {
                    // a multiple of 240: types 0, 1 and 2 are single, 1.5 and double, type 5 any other multiple
                    int type = dyaLine == 240 ? 0 : dyaLine == 360 ? 1 : dyaLine == 480 ? 2 : 5;
                    context.alignModel.setParaLineSpaceType(line.attributes, type);
                    if (type == 5) {
                        context.alignModel.setParaLineSpaceValue(line.attributes, dyaLine / 240.0F);
                    }
                } else {
                    // twips: at least (type 3) when positive, exact (type 4) when negative
                    context.alignModel.setParaLineSpaceType(line.attributes, dyaLine < 0 ? 4 : 3);
                    context.alignModel.setParaLineSpaceValue(line.attributes, Math.abs(dyaLine) / 20.0F);
                }
                break;
            }
            case 0x2416: { // sprmPFInTable
                line.pendingBreak = b[p] != 0;
                TextProps state = stateOf(line);
                if (line.pendingBreak && state.level == 0) {
                    // a table paragraph without sprmPItap is at depth 1
                    state.level = 1;
                }
                break;
            }
            case 0x2417: // sprmPFTtp: the row end mark of a top-level table
                line.lastBreak = b[p] != 0;
                stateOf(line);
                break;
            case 0x244C: // sprmPFInnerTtp: the row end mark of a nested table
                if (b[p] != 0) {
                    line.lastBreak = true;
                    stateOf(line).nested = true;
                }
                break;
            case 0x6649: // sprmPItap: the table depth, written from the table depth (CharFormatEncoder)
                stateOf(line).level = (short) FileUtil2.toInt(b[p], b[p + 1], b[p + 2], b[p + 3]);
                break;
            case 0xD608: // sprmTDefTable
                readTableDefinition(b, p, line);
                break;
            case 0x9407: // sprmTDyaRowHeight: twips, negative for an exact height, as CharFormatEncoder writes it from row attributes 16260/16269 and CellUtil.buildTableRows reads rowHeight
                stateOf(line).rowHeight = FileUtil2.toShort(b[p], b[p + 1]);
                break;
            case 0x3404: // sprmTTableHeader: row attribute 16262, which CellUtil.buildTableRows sets from left (TableWriter writes the sprm when it is 1)
                stateOf(line).left = b[p] != 0 ? 1 : 0;
                break;
            case 0x3403: // sprmTFCantSplit
            case 0x3466: // sprmTFCantSplit90: row attribute 16261 is 0 for a row that cannot split (TableWriter writes both sprms then), CellUtil.buildTableRows sets it from top
                stateOf(line).top = b[p] != 0 ? 0 : 1;
                break;
            case 0x5400: // sprmTJc90
            case 0x548A: // sprmTJc: the table alignment CharFormatEncoder writes from TableWriter's paraAlign (CellUtil.resolveParaAlign), read back as paraAlign by CellUtil.applyParagraphLayout
                stateOf(line).paraAlign = FileUtil2.toShort(b[p], b[p + 1]);
                break;
            default:
                break;
        }
    }

    /**
     * TDefTableOperand (MS-DOC): cb (2 bytes), the cell count, the cell edges
     * (rgdxaCenter, one more than the cells) and a TC80 (20 bytes) per cell: tcgrf with
     * fFirstMerged (bit 0), fMerged (bit 1), fVertMerge (bit 5), fVertRestart (bit 6) and vertAlign
     * (bits 7-8), fFitText (bit 12) and fNoWrap (bit 13), then wWidth and four borders, which are not read here. The edges and cells go
     * to the line's table state, the edges and vertical merges also to its rowInfo.
     */
    private void readTableDefinition(byte[] b, int p, FieldConverter line) {
        int cb = FileUtil2.toShort(b[p], b[p + 1]) & 0xFFFF;
        int end = Math.min(p + cb + 1, b.length);
        int pos = p + 2;
        int count = b[pos++] & 0xFF;
        if (count == 0 || pos + (count + 1) * 2 > end) {
            return;
        }
        short[] edges = new short[count + 1];
        for (int i = 0; i <= count; i++) {
            edges[i] = FileUtil2.toShort(b[pos], b[pos + 1]);
            pos += 2;
        }
        CellFormat[] cells = new CellFormat[count];
        CellMerge[] merges = new CellMerge[count];
        for (int i = 0; i < count; i++) {
            cells[i] = new CellFormat();
            merges[i] = new CellMerge();
            // rgTc80 may hold fewer cells than the count
            if (pos + 20 <= end) {
                int flags = FileUtil2.toShort(b[pos], b[pos + 1]) & 0xFFFF;
                cells[i].horzMergeStart = (flags & 0x1) != 0;
                cells[i].horzMerged = (flags & 0x2) != 0;
                cells[i].merged = (flags & 0x20) != 0;
                cells[i].firstMerged = (flags & 0x40) != 0;
                cells[i].verticalAlign = (byte) ((flags >> 7) & 3);
                // TCGRF fFitText (bit 12) and fNoWrap (bit 13), as CharFormatEncoder.buildFontTable writes them
                cells[i].fitText = (flags & 0x1000) != 0;
                cells[i].wrapText = (flags & 0x2000) == 0;
                merges[i].merged = cells[i].merged;
                merges[i].continued = cells[i].firstMerged;
                pos += 20;
            }
        }
        TextProps state = stateOf(line);
        state.tabPositions = edges;
        state.shadings = cells;
        FieldConverter.RowInfo info = new FieldConverter.RowInfo();
        info.cellPositions = edges.clone();
        info.cellFlags = merges;
        line.rowInfo = info;
        state.tableInfo = info;
    }

    /** Applies one character modifier to model; the picture, object and symbol ones to run, when there is one. */
    private void applyCharProperty(int code, byte[] b, int p, SimpleAttributeSet model, RunBuilder run, SimpleAttributeSet paraAttrs) {
        switch (code) {
            case 0x0835: // sprmCFBold
                context.alignModel.setBold(model, toggle(b[p], paraAttrs != null && context.alignModel.isBold(paraAttrs)));
                break;
            case 0x0836: // sprmCFItalic
                context.alignModel.setItalic(model, toggle(b[p], paraAttrs != null && context.alignModel.isItalic(paraAttrs)));
                break;
            case 0x0837: // sprmCFStrike: strike type 1, as CharFormatEncoder writes it
                if (toggle(b[p], paraAttrs != null && context.alignModel.getStrikeType(paraAttrs) == 1)) {
                    context.alignModel.setStrikeType(model, 1);
                } else if (context.alignModel.getStrikeType(model) == 1) {
                    context.alignModel.setStrikeType(model, 0);
                }
                break;
            case 0x2A53: // sprmCFDStrike: strike type 2, as CharFormatEncoder writes it
                if (toggle(b[p], paraAttrs != null && context.alignModel.getStrikeType(paraAttrs) == 2)) {
                    context.alignModel.setStrikeType(model, 2);
                } else if (context.alignModel.getStrikeType(model) == 2) {
                    context.alignModel.setStrikeType(model, 0);
                }
                break;
            case 0x083A: // sprmCFSmallCaps: caps type 1, as CharFormatEncoder writes it
                if (toggle(b[p], paraAttrs != null && context.alignModel.getCapsType(paraAttrs) == 1)) {
                    context.alignModel.setCapsType(model, 1);
                } else if (context.alignModel.getCapsType(model) == 1) {
                    context.alignModel.setCapsType(model, 0);
                }
                break;
            case 0x083B: // sprmCFCaps: caps type 2, as CharFormatEncoder writes it
                if (toggle(b[p], paraAttrs != null && context.alignModel.getCapsType(paraAttrs) == 2)) {
                    context.alignModel.setCapsType(model, 2);
                } else if (context.alignModel.getCapsType(model) == 2) {
                    context.alignModel.setCapsType(model, 0);
                }
                break;
            case 0x0838: // sprmCFOutline: decorate type bit 2
            case 0x0839: // sprmCFShadow: decorate type bit 1
            case 0x0854: // sprmCFImprint: decorate type 8
            case 0x0858: { // sprmCFEmboss: decorate type 4; written from getDecorateType (CharFormatEncoder), where only outline and shadow combine (3)
                int bit = code == 0x0838 ? 2 : code == 0x0839 ? 1 : code == 0x0854 ? 8 : 4;
                int type = context.alignModel.getDecorateType(model);
                if (toggle(b[p], paraAttrs != null && (context.alignModel.getDecorateType(paraAttrs) & bit) != 0)) {
                    context.alignModel.setDecorateType(model, bit < 4 && type < 4 ? type | bit : bit);
                } else if ((type & bit) != 0) {
                    context.alignModel.setDecorateType(model, type & ~bit);
                }
                break;
            }
            case 0x2A48: // sprmCIss: 1 superscript, 2 subscript, written from getScriptType (CharFormatEncoder)
                context.alignModel.setScriptType(model, b[p]);
                break;
            case 0x083C: // sprmCFVanish, written from isHidden (CharFormatEncoder)
                context.alignModel.setHidden(model, toggle(b[p], paraAttrs != null && context.alignModel.isHidden(paraAttrs)));
                break;
            case 0x2A3E: { // sprmCKul: the underline type whose DocFormatConstants.idMap entry CharFormatEncoder writes
                int kul = b[p] & 0xFF;
                for (int i = 0; i < DocFormatConstants.idMap.length; i++) {
                    if (DocFormatConstants.idMap[i] == kul) {
                        context.alignModel.setUnderlineType(model, i);
                        break;
                    }
                }
                break;
            }
            case 0x4A43: // sprmCHps: half points
                context.alignModel.setFontSize(model, (FileUtil2.toShort(b[p], b[p + 1]) & 0xFFFF) / 2.0F);
                break;
            case 0x8840: { // sprmCDxaSpace: signed twips; CharFormatEncoder writes the spacing times 20, negated for type 2
                float space = FileUtil2.toShort(b[p], b[p + 1]) / 20.0F;
                context.alignModel.setCharSpaceType(model, space > 0 ? 1 : space < 0 ? 2 : 0);
                context.alignModel.setCharSpace(model, Math.abs(space));
                break;
            }
            case 0x4845: { // sprmCHpsPos: signed half points; CharFormatEncoder writes the position times 2, negated for type 2
                float shift = FileUtil2.toShort(b[p], b[p + 1]) / 2.0F;
                context.alignModel.setCharPositionType(model, shift > 0 ? 1 : shift < 0 ? 2 : 0);
                context.alignModel.setCharPosition(model, Math.abs(shift));
                break;
            }
            case 0x484B: // sprmCHpsKern: half points, as CharFormatEncoder writes getAutoSpaceFontSize
                context.alignModel.setAutoSpaceFontSize(model, (FileUtil2.toShort(b[p], b[p + 1]) & 0xFFFF) / 2.0F);
                break;
            case 0x4852: // sprmCCharScale: percent, as CharFormatEncoder writes getCharZoom
                context.alignModel.setCharZoom(model, (FileUtil2.toShort(b[p], b[p + 1]) & 0xFFFF) / 100.0F);
                break;
            case 0x2A42: { // sprmCIco: the DocFormatConstants.colorPalette index CharFormatEncoder writes from getFontColor (0, no colour, for automatic)
                int ico = b[p] & 0xFF;
                if (ico < DocFormatConstants.colorPalette.length) {
                    context.alignModel.setFontColor(model, DocFormatConstants.colorPalette[ico]);
                }
                break;
            }
            case 0x6870: // sprmCCv: COLORREF red, green, blue, fAuto, written from getFontColor (CharFormatEncoder), automatic (null) with fAuto 0xFF
                context.alignModel.setFontColor(model, b[p + 3] != 0 ? null : ConstantPool.colorFromRgb(b[p] & 0xFF, b[p + 1] & 0xFF, b[p + 2] & 0xFF));
                break;
            case 0x6877: // sprmCCvUl: COLORREF red, green, blue, fAuto, written from getUnderlineColorRGB (CharFormatEncoder), no colour (null) with fAuto 0xFF
                context.alignModel.setUnderlineColor(model, b[p + 3] != 0 ? null : ConstantPool.colorFromRgb(b[p] & 0xFF, b[p + 1] & 0xFF, b[p + 2] & 0xFF));
                break;
            case 0x2A0C: { // sprmCHighlight: the DocFormatConstants.colorPalette index CharFormatEncoder writes from getHighlightColor (0, no highlight, for none)
                int ico = b[p] & 0xFF;
                if (ico < DocFormatConstants.colorPalette.length) {
                    context.alignModel.setHighlightColor(model, DocFormatConstants.colorPalette[ico]);
                }
                break;
            }
            case 0x085C: // sprmCFBoldBi, written from isBoldComplexText (CharFormatEncoder)
                context.alignModel.setBoldComplexText(model, toggle(b[p], paraAttrs != null && context.alignModel.isBoldComplexText(paraAttrs)));
                break;
            case 0x085D: // sprmCFItalicBi, written from isItalicComplexText (CharFormatEncoder)
                context.alignModel.setItalicComplexText(model, toggle(b[p], paraAttrs != null && context.alignModel.isItalicComplexText(paraAttrs)));
                break;
            case 0x4A61: // sprmCHpsBi: half points, written from getFontSizeComplexText (CharFormatEncoder)
                context.alignModel.setFontSizeComplexText(model, (FileUtil2.toShort(b[p], b[p + 1]) & 0xFFFF) / 2.0F);
                break;
            case 0x0855: // sprmCFSpec: the run's characters are special ones (picture, note and comment references), which RunBuilder.emitRun hands to emitChar; CharFormatEncoder writes it with 1 on its picture, object and note runs
                if (run == null) {
                    break;
                }
                run.hidden = b[p] != 0;
                break;
            case 0x6A03: // sprmCPicLocation: the picture's offset in the data stream (RunBuilder reads its PictureHeader there)
                if (run == null) {
                    break;
                }
                run.objectIndex = FileUtil2.toInt(b[p], b[p + 1], b[p + 2], b[p + 3]);
                if (run.lineOffset == 0) {
                    // an OLE object's storage in the object pool bears this number unless
                    // sprmCObjLocation names another (the DOC writer writes only this one)
                    run.lineOffset = run.objectIndex;
                }
                break;
            case 0x680E: // sprmCObjLocation: the OLE object's id in the object pool (RunBuilder extracts the embedding by it)
                if (run == null) {
                    break;
                }
                run.lineOffset = FileUtil2.toInt(b[p], b[p + 1], b[p + 2], b[p + 3]);
                break;
            case 0x6A09: // sprmCSymbol: font index and character; the run's 0x28 characters stand for the character
                if (run == null) {
                    break;
                }
                run.symbolMode = true;
                run.symbolChar = (char) (FileUtil2.toShort(b[p + 2], b[p + 3]) & 0xFFFF);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the section modifiers of a SEPX grpprl (MS-DOC Sepx, read by
     * WordDocumentReader.readSections) to the section attributes: paper size, page margins,
     * header and footer distances and gutter (twips, kept in hundredths of a point in the arrays
     * getSectionPaper/getSectionMargin read), the column count and spacing, the column line, the
     * title page, vertical alignment, orientation, line numbering and the footnote/endnote settings. Values the record leaves out keep those of the section the reader started from.
     * The layout flag does not enter the modifiers read here.
     */
    protected void readSectionProps(byte[] record, SimpleAttributeSet section, int layoutFlag) {
        ParaAttributes paper = new ParaAttributes();
        paper.setEntries(context.alignModel.getSectionPaper(section).clone());
        ParaAttributes margins = new ParaAttributes();
        margins.setEntries(context.alignModel.getSectionMargin(section).clone());
        boolean paperSet = false;
        boolean marginSet = false;
        // sprmSDxaColWidth/sprmSDxaColSpacing by column index (at most 45 columns, as StyleParser2.parseColumns caps them)
        float[] colWidths = null;
        float[] colSpaces = null;
        int pos = 0;
        int end = record.length;
        try {
            while (pos + 2 <= end) {
                int code = FileUtil2.toShort(record[pos], record[pos + 1]) & 0xFFFF;
                pos += 2;
                if (pos >= end) {
                    break;
                }
                int size = skipProperty(code, record, pos);
                if (pos + size > end) {
                    break;
                }
                int word = size >= 2 ? FileUtil2.toShort(record[pos], record[pos + 1]) : record[pos];
                switch (code) {
                    case 0xB01F: // sprmSXaPage
                        paper.put(-30, (word & 0xFFFF) * 5);
                        paperSet = true;
                        break;
                    case 0xB020: // sprmSYaPage
                        paper.put(-29, (word & 0xFFFF) * 5);
                        paperSet = true;
                        break;
                    case 0xB021: // sprmSDxaLeft
                        margins.put(-45, (word & 0xFFFF) * 5);
                        marginSet = true;
                        break;
                    case 0xB022: // sprmSDxaRight
                        margins.put(-44, (word & 0xFFFF) * 5);
                        marginSet = true;
                        break;
                    case 0x9023: // sprmSDyaTop (negative: fixed, the distance is its magnitude)
                        margins.put(-47, Math.abs(word) * 5);
                        marginSet = true;
                        break;
                    case 0x9024: // sprmSDyaBottom
                        margins.put(-46, Math.abs(word) * 5);
                        marginSet = true;
                        break;
                    case 0xB025: // sprmSDzaGutter
                        margins.put(-43, (word & 0xFFFF) * 5);
                        marginSet = true;
                        break;
                    case 0xB017: // sprmSDyaHdrTop
                        margins.put(-41, (word & 0xFFFF) * 5);
                        marginSet = true;
                        break;
                    case 0xB018: // sprmSDyaHdrBottom
                        margins.put(-40, (word & 0xFFFF) * 5);
                        marginSet = true;
                        break;
                    case 0x500B: // sprmSCcolumns: the column count less one
                        context.alignModel.setColumnCount(section, (word & 0xFFFF) + 1);
                        break;
                    case 0x900C: // sprmSDxaColumns: the spacing of evenly spaced columns
                        context.alignModel.setColumnSpace(section, new float[]{(word & 0xFFFF) / 20.0F});
                        break;
                    case 0x3019: // sprmSLBetween
                        context.alignModel.setColumnHasLines(section, record[pos] != 0);
                        break;
                    case 0x3005: // sprmSFEvenlySpaced
                        context.alignModel.setColumnIsSameWidth(section, record[pos] != 0);
                        break;
                    case 0xF203: // sprmSDxaColWidth: column index, then the column's width in twips
                    case 0xF204: // sprmSDxaColSpacing: column index, then the space after the column in twips
                        int col = record[pos] & 0xFF;
                        if (size >= 3 && col < 45) {
                            if (colWidths == null) {
                                colWidths = new float[45];
                                colSpaces = new float[45];
                            }
                            float twips = (FileUtil2.toShort(record[pos + 1], record[pos + 2]) & 0xFFFF) / 20.0F;
                            if (code == 0xF203) {
                                colWidths[col] = twips;
                            } else {
                                colSpaces[col] = twips;
                            }
                        }
                        break;
                    case 0x300A: // sprmSFTitlePage
                        context.alignModel.setSectionFirstPage(section, record[pos] != 0);
                        break;
                    case 0x301A: // sprmSVjc: 0 top, 1 centre, 2 justified, 3 bottom (CharFormatEncoder swaps the model's 2 and 3)
                        context.alignModel.setSectionAlignType(section, record[pos] == 2 ? 3 : record[pos] == 3 ? 2 : record[pos]);
                        break;
                    case 0x301D: // sprmSBOrientation: 1 portrait, 2 landscape (margin direction 1 portrait, 0 landscape; BinaryWriter writes 2 for direction 0)
                        margins.put(-39, record[pos] == 2 ? 0 : 1);
                        marginSet = true;
                        break;
                    case 0x5015: // sprmSNLnnMod: the line-number count-by, 0 when line numbering is off
                        context.alignModel.setHasLineNumber(section, word != 0);
                        context.alignModel.setLineNumberSpace(section, word & 0xFFFF);
                        break;
                    case 0x3013: // sprmSLnc: 0 restart each page, 1 each section, 2 continue
                        context.alignModel.setLineNumberType(section, record[pos]);
                        break;
                    case 0x501B: // sprmSLnnMin: the first line number less one
                        context.alignModel.setStartLineNumber(section, (word & 0xFFFF) + 1);
                        break;
                    case 0x9016: // sprmSDxaLnn: distance of the line numbers from the text in twips
                        context.alignModel.setLineNumberBetweenText(section, (word & 0xFFFF) / 20.0F);
                        break;
                    case 0x303B: // sprmSFpc: 1 bottom of page, 2 beneath text (BinaryWriter writes the position type + 1)
                        context.alignModel.setFootNotePositionType(section, record[pos] - 1);
                        break;
                    case 0x303C: // sprmSRncFtn
                        context.alignModel.setFootNoteNumberType(section, record[pos]);
                        break;
                    case 0x503F: // sprmSNFtn
                        context.alignModel.setFootNoteBeginNumber(section, word & 0xFFFF);
                        break;
                    case 0x5040: // sprmSNfcFtnRef
                        context.alignModel.setFootNoteNumberFormat(section, word & 0xFFFF);
                        break;
                    case 0x303E: // sprmSRncEdn
                        context.alignModel.setEndNoteNumberType(section, record[pos]);
                        break;
                    case 0x5041: // sprmSNEdn
                        context.alignModel.setEndNoteBeginNumber(section, word & 0xFFFF);
                        break;
                    case 0x5042: // sprmSNfcEdnRef
                        context.alignModel.setEndNoteNumberFormat(section, word & 0xFFFF);
                        break;
                    default:
                        break;
                }
                pos += size;
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        if (colWidths != null) {
            // Columns of their own widths (BinaryWriter.writeCharSpacingTable writes them): the
            // last column has no space after it. computeColumnWidth keeps widths stored here.
            int count = context.alignModel.getColumnCount(section);
            if (count > 1 && count <= colWidths.length) {
                float[] widths = new float[count];
                float[] spaces = new float[count];
                System.arraycopy(colWidths, 0, widths, 0, count);
                System.arraycopy(colSpaces, 0, spaces, 0, count - 1);
                context.alignModel.setColumnWidth(section, widths);
                context.alignModel.setColumnSpace(section, spaces);
            }
        }
        if (paperSet) {
            context.alignModel.setSectionPaper(section, paper.toArray());
        }
        if (marginSet) {
            context.alignModel.setSectionMargin(section, margins.toArray());
        }
    }

    /**
     * A ToggleOperand (MS-DOC): 0 off, 1 on, 0x80 the style's value, 0x81 the opposite
     * of the style's value.
     */
    private static boolean toggle(byte operand, boolean styleValue) {
        switch (operand & 0xFF) {
            case 0x80:
                return styleValue;
            case 0x81:
                return !styleValue;
            default:
                return operand != 0;
        }
    }
}
