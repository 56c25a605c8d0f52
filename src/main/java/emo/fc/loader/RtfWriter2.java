package emo.fc.loader;

import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.table.model.TableModel;
import app.wp.control.TextObject;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.FileFormatUtil;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.doors.settings.PropertyWriter;
import emo.editor.control.EditableObject;
import emo.fc.convert.ObjectEmbedder;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.main.MainControl;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.system.StoragePaths;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * RTF file saver of the word-processor document. It walks the document model the way the HTML and
 * DOC exporters do (sections of the body sheet, paragraph rows with their text leaves, tables
 * through their sheet, shapes through the shape table) and drives the group writer
 * {@link RtfWriter} for the header, the style sheet, the list tables, the information group, the
 * document and section formatting, paragraphs and runs, and {@link ShapeRtfWriter} for shapes.
 * The body is written to a memory stream first, because the font and color tables grow while the
 * body is written; the header and both tables are then written to the file, followed by the body
 * with the picture data inserted at the offsets the shape writer recorded.
 */
public class RtfWriter2 implements BuildStore {

    /**
     * Inline pictures with a rotation are written as plain pictures, without the SHAPE field that
     * keeps the rotation, when this is set. The file save keeps the rotation.
     */
    protected boolean ignoreRotation;

    /**
     * Z-order of each floating shape, by object id, in the stored drawing order of the shape
     * table. Null when the document keeps no drawing order.
     */
    protected Hashtable<Integer, Integer> shapeZOrders;

    /**
     * The next free z-order, above every stored one; shapes that take a new place (charts and
     * sheets) take it and raise it.
     */
    protected int nextZOrder;

    private ObjectEmbedder objectEmbedder;
    private WPDocument doc;
    private DoorsRecord bodySheet;
    private DoorsRecord auxSheet;
    private DoorsDocument context;
    private AttributeStyleManager styleManager;
    private RtfWriter writer;
    private ShapeRtfWriter shapeWriter;
    private DataStream body;
    private DataStream output;
    private byte[] data;
    /** Paragraph styles written to the style sheet, by style index. */
    private Vector<Integer> paraStyles = new Vector<>();
    /** True while the last section of the document is written: its section break is dropped. */
    private boolean lastSection;
    /** True while a note's text is written: references inside it look up no further note. */
    private boolean inNote;
    /** Field marks by document position: 19 start, 20 separator, 21 end. */
    private Hashtable<Long, Integer> fieldMarks;
    /** Stage (19 instruction, 20 result) of each field open in the output, innermost last. */
    private Vector<Integer> fieldStages = new Vector<>();
    /** Number of fields open where the range being written (body, header, text box...) began. */
    private int rangeFieldDepth;
    /** True once the text of the current section has written its own section break. */
    private boolean sectionClosed;

    public RtfWriter2() {
    }

    @Override
    public void open() {
        FileFormatUtil.ensureDirectories();
    }

    /**
     * Writes the document (a WPDocument) to the file. In byte array mode the file is written to
     * memory and its bytes are kept for toBytes.
     */
    @Override
    public boolean save(Object st, File targetFile, String zipEntryName) throws IOException {
        if (!(st instanceof WPDocument)) {
            return false;
        }
        doc = (WPDocument) st;
        bodySheet = doc.getSysSheet();
        auxSheet = doc.getAuxSheet();
        if (bodySheet == null || auxSheet == null) {
            return false;
        }
        try {
            context = bodySheet.getOwner();
            styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
            body = FileUtil2.createEmptyStorage();
            writer = new RtfWriter(body, doc, context);
            shapeWriter = new ShapeRtfWriter(body, this, writer);
            loadShapeOrder();
            loadFieldMarks();

            writer.inRtfBody = false;
            writeStyleSheet();
            writeListTables();
            writeInfo();
            writer.inRtfBody = true;
            writeBody();

            // As SheetDbfWriter: a memory store in byte array mode, else the file itself, emptied
            // first so that a longer old file leaves no tail.
            output = MainControl.isbyteArrayMode() ? FileUtil2.createEmptyStorage() : FileUtil2.openStorage(targetFile, "rw", false);
            output.writeLongAt(0L);
            writer.setOut(output);
            shapeWriter.setOutput(output);
            writer.writeRaw("{\\rtf1\\ansi\\ansicpg936\\uc1\\deff0\\deflang1033\\deflangfe2052");
            writer.newLine();
            writer.inRtfBody = false;
            writer.writeFontTable();
            writer.writeColorTable();
            copyBody();
            writer.writeRaw("}");
            output.flush();
            data = output.toByteArray();
            output.mark();
            output = null;
            return true;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            if (output != null) {
                output.mark();
                output = null;
            }
            return false;
        } finally {
            if (body != null) {
                body.mark();
                body = null;
            }
            release();
        }
    }

    /**
     * Copies the body to the output, writing each recorded picture or object file as hex at the
     * offset where the shape writer left room for it.
     */
    private void copyBody() {
        byte[] bytes = body.toByteArray();
        int pos = 0;
        if (shapeWriter.blipStore != null && shapeWriter.blipNames != null) {
            int count = Math.min(shapeWriter.blipStore.size(), shapeWriter.blipNames.size());
            for (int i = 0; i < count; i++) {
                int at = shapeWriter.blipStore.get(i);
                // Offsets come in writing order; one outside the body is not a place in it.
                if (at < pos || at > bytes.length) {
                    continue;
                }
                output.writeBytesRange(bytes, pos, at - pos);
                pos = at;
                shapeWriter.writeFileBlip(shapeWriter.blipNames.get(i));
            }
        }
        output.writeBytesRange(bytes, pos, bytes.length - pos);
    }

    /**
     * Reads the stored drawing order (rows 77 and 78 of the shape sheet, as VmlShapeWriter reads
     * it): a shape's z-order is its place in that order.
     */
    private void loadShapeOrder() {
        int[] order = (int[]) AuxSheetUtil.getAttribute(auxSheet, 77, 1);
        Integer countValue = (Integer) AuxSheetUtil.getAttribute(auxSheet, 78, 1);
        int count = countValue != null ? countValue.intValue() : 0;
        if (order == null) {
            return;
        }
        if (count > order.length) {
            count = order.length;
        }
        shapeZOrders = new Hashtable<>();
        for (int i = 0; i < count; i++) {
            shapeZOrders.put(order[i], i);
        }
        nextZOrder = count;
    }

    /**
     * Writes the style sheet: the active styles of the body sheet (row 19), each from its packed
     * attributes in row 50 of the auxiliary sheet, as HtmlExporter.writeStyleSheet walks them. The
     * first digit of a stored name is odd for a paragraph style.
     */
    private void writeStyleSheet() {
        int[] activeIds = (int[]) bodySheet.getObject(19, 4);
        String[] catalog = (String[]) auxSheet.getObject(50, 0);
        if (activeIds == null || activeIds.length == 0 || catalog == null) {
            return;
        }
        writer.openGroup();
        writer.writeKeyword("stylesheet");
        writer.newLine();
        int maxIndex = 0;
        for (int i = 0; i < activeIds.length; i++) {
            if (activeIds[i] < catalog.length && maxIndex < activeIds[i] + 1) {
                maxIndex = activeIds[i] + 1;
            }
        }
        // Styles go out in ascending index order, whatever order the active list has.
        for (int index = 0; index < maxIndex; index++) {
            boolean active = false;
            for (int j = 0; j < activeIds.length; j++) {
                if (activeIds[j] == index) {
                    active = true;
                    break;
                }
            }
            String name = catalog[index];
            short[] attrs = (short[]) auxSheet.getObject(50, index + 2);
            if (!active || name == null || name.length() < 1 || attrs == null) {
                continue;
            }
            writeStyle(index, name, attrs, maxIndex);
        }
        writer.closeGroup();
        writer.newLine();
    }

    private void writeStyle(int index, String storedName, short[] attrs, int maxIndex) {
        boolean isParagraph = (storedName.charAt(0) - '0') % 2 != 0;
        SimpleAttributeSet set = new SimpleAttributeSet(attrs);
        int basedOn = styleManager.getBasedStyle(attrs);
        // A style naming itself as its parent has none, the same as an out-of-range parent.
        if (basedOn == index || basedOn < 0 || basedOn >= maxIndex) {
            basedOn = -1;
        }
        int next = PackedTable.lookup(attrs, -12);
        if (next < 0 || next >= maxIndex) {
            next = index;
        }
        writer.openGroup();
        writer.currentAttrs = set;
        writer.currentCharAttrs = set;
        if (isParagraph) {
            paraStyles.addElement(index);
            writer.writeControlWord("s", index);
            // No text is current for a style, so char-based indents keep their char units.
            writer.writeParaAttrs(set, true, false);
        } else {
            writer.writeKeyword("*");
            writer.writeControlWord("cs", index);
            writer.writeKeyword("additive");
        }
        writer.writeCharFormat(set);
        if (basedOn >= 0) {
            writer.writeControlWord("sbasedon", basedOn);
        }
        if (isParagraph) {
            writer.writeControlWord("snext", next);
        }
        // writeEscapedText puts the space that ends the last control word before the name.
        writer.writeEscapedText(writer.styleName(storedName.substring(1), styleManager.getStyleID(attrs)));
        writer.writeRaw(";");
        writer.closeGroup();
        writer.newLine();
        writer.currentAttrs = null;
        writer.currentCharAttrs = null;
    }

    /**
     * Writes the picture bullets, the list table (list definitions: records of row 52 that point
     * to no other list) and the list override table (every record of row 52).
     */
    private void writeListTables() {
        int count = auxSheet.rowLength(52);
        if (count <= 0) {
            return;
        }
        writePictureBullets(count);
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("listtable");
        writer.newLine();
        for (int i = 0; i < count; i++) {
            Object record = auxSheet.getRecord(52, i);
            if (record instanceof RangeStyle && ((RangeStyle) record).getIndex() < 0) {
                writer.writeList((RangeStyle) record, i);
            }
        }
        writer.closeGroup();
        writer.newLine();
        writer.writeListOverrides(count);
    }

    /**
     * Collects the picture files of the list levels into the writer's pictureNames, by the path
     * rule of RtfWriter.writeListLevel, and writes them as the list picture group; a level's
     * levelpicture is its file's place in that group.
     */
    private void writePictureBullets(int count) {
        Vector<String> names = new Vector<>();
        for (int i = 0; i < count; i++) {
            Object record = auxSheet.getRecord(52, i);
            if (!(record instanceof RangeStyle)) {
                continue;
            }
            int levels = ((RangeStyle) record).isTabbed() ? 1 : 9;
            for (int level = 0; level < levels; level++) {
                Object levelRecord = auxSheet.getRecord(53 + level, i);
                if (!(levelRecord instanceof TextStyle)) {
                    continue;
                }
                TextStyle levelStyle = (TextStyle) levelRecord;
                if (!levelStyle.isDynamic()) {
                    continue;
                }
                String pic = levelStyle.getPicturePath();
                if (pic == null || pic.length() == 0) {
                    continue;
                }
                if (!levelStyle.isGrouped()) {
                    pic = StoragePaths.getDefaultPath().concat(pic);
                }
                if (pic.indexOf(emo.doors.codec.Delimiters.dot) != -1) {
                    pic = pic + "." + levelStyle.getPictureSuffix();
                }
                if (!names.contains(pic)) {
                    names.addElement(pic);
                }
            }
        }
        writer.pictureNames = names;
        if (names.size() == 0) {
            return;
        }
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("listpicture");
        for (int i = 0; i < names.size(); i++) {
            shapeWriter.writeBullet(names.get(i));
            writer.newLine();
        }
        writer.closeGroup();
        writer.newLine();
    }

    /**
     * Writes the information group from the document properties, the ones HtmlExporter3 writes as
     * the document properties of an HTML file.
     */
    private void writeInfo() {
        writer.openGroup();
        writer.writeKeyword("info");
        writer.writeGroup("title", PropertyWriter.getTitle(context));
        writer.writeGroup("subject", PropertyWriter.getSubject(context));
        writer.writeGroup("author", PropertyWriter.getAuthor(context));
        writer.writeGroup("manager", PropertyWriter.getManager(context));
        writer.writeGroup("company", PropertyWriter.getCompany(context));
        writer.writeGroup("operator", PropertyWriter.getLastAuthor());
        writer.writeGroup("category", PropertyWriter.getCategory(context));
        writer.writeGroup("keywords", PropertyWriter.getKeywords(context));
        writer.writeGroup("doccomm", PropertyWriter.getDescription(context));
        writer.writeDateTime("creatim", PropertyWriter.getCreateTime(context));
        writer.writeDateTime("revtim", PropertyWriter.getModifyDate(context));
        int revision = PropertyWriter.getRevision(context);
        if (revision > 0) {
            writer.writeIntGroup("version", revision);
        }
        // The edit time is kept in seconds; \edmins takes whole minutes, rounded up.
        long time = PropertyWriter.getEditTime(context);
        writer.writeIntGroup("edmins", (int) (time % 60 > 0 ? time / 60 + 1 : time / 60));
        writer.closeGroup();
        writer.newLine();
    }

    /**
     * Writes the document formatting from the first section, the page background, and every
     * section of the body sheet (row 101) with its paragraph rows.
     */
    private void writeBody() {
        Object[] sections = bodySheet.getObjects(101);
        if (sections == null) {
            return;
        }
        int count = 0;
        while (count < sections.length && sections[count] != null) {
            count++;
        }
        if (count == 0) {
            return;
        }
        writer.writeSection((Paragraph) sections[0]);
        writer.newLine();
        // choice: the page background fill row is document attribute 61, where the RTF reader (EmbeddedObjectLoader.applyWatermark) stores the rendered background fill
        int background = AttributeTextBuilder.containsAttrSafe(doc.getAttributes(doc), 61) ? styleManager.getAttribute(doc, 61) : -1;
        if (background >= 0) {
            shapeWriter.writeBackground(bodySheet, background);
            writer.newLine();
        }
        for (int i = 0; i < count; i++) {
            ComposeElement section = (ComposeElement) sections[i];
            lastSection = i == count - 1;
            if (i > 0 && !sectionClosed) {
                writer.writeKeyword("sect");
            }
            sectionClosed = false;
            writer.writeSectionProps(section, 1);
            writer.newLine();
            writeHeaderFooters(section, i);
            int startRow = section.getStartParaRow(doc);
            int endRow = section.getEndParaRow(doc);
            for (int row = startRow; row < endRow; row++) {
                writeParagraph(bodySheet, row, false, false);
            }
        }
        closeFields(0);
    }

    /**
     * Writes the headers and footers of a section. Slot sectionIndex * 3 + part of the body sheet's
     * header (102) and footer (103) lists holds the part: 1 odd pages, 0 even pages, 2 the first
     * page, as AbstractUofWriter.writeHeaderFooter reads them. A section without one of its own
     * keeps the previous section's.
     */
    private void writeHeaderFooters(ComposeElement section, int sectionIndex) {
        Object[] headers = bodySheet.getObjects(102);
        Object[] footers = bodySheet.getObjects(103);
        boolean facing = styleManager.getSectionOddEvenPage(doc);
        boolean titlePage = styleManager.getSectionFirstPage(section.getAttributes());
        writeHeaderFooter(headers, 102, sectionIndex, 1, facing ? "headerr" : "header");
        writeHeaderFooter(footers, 103, sectionIndex, 1, facing ? "footerr" : "footer");
        if (facing) {
            writeHeaderFooter(headers, 102, sectionIndex, 0, "headerl");
            writeHeaderFooter(footers, 103, sectionIndex, 0, "footerl");
        }
        if (titlePage) {
            writeHeaderFooter(headers, 102, sectionIndex, 2, "headerf");
            writeHeaderFooter(footers, 103, sectionIndex, 2, "footerf");
        }
    }

    private void writeHeaderFooter(Object[] parts, int type, int sectionIndex, int part, String group) {
        int index = sectionIndex * 3 + part;
        if (parts == null || index >= parts.length || !(parts[index] instanceof ComposeElement)) {
            return;
        }
        // As AbstractUofWriter.writeNamedComposeElement: a slot of the first section whose area
        // flag is set is not written.
        if (sectionIndex == 0 && WpTextUtils.isAreaFlagSet(doc, type, index)) {
            return;
        }
        ComposeElement element = (ComposeElement) parts[index];
        writer.openGroup();
        writer.writeKeyword(group);
        writer.newLine();
        writeRange(element);
        writer.closeGroup();
        writer.newLine();
    }

    /**
     * Writes the paragraphs of a range (a header, footer or text box) from the rows of its sheet.
     * Text in a range ends no section.
     */
    private void writeRange(ComposeElement range) {
        DoorsRecord record = range.getSheet();
        if (record == null) {
            record = auxSheet;
        }
        boolean wasLast = lastSection;
        lastSection = true;
        int depth = fieldStages.size();
        int outerDepth = rangeFieldDepth;
        rangeFieldDepth = depth;
        int startRow = range.getStartParaRow(doc);
        int endRow = range.getEndParaRow(doc);
        for (int row = startRow; row < endRow; row++) {
            writeParagraph(record, row, false, false);
        }
        closeFields(depth);
        rangeFieldDepth = outerDepth;
        lastSection = wasLast;
    }

    /**
     * Writes one paragraph row: the paragraph formatting from the row's range element, then each
     * text leaf as a run. A row holding a table marker writes the table. In a cell the paragraph
     * is marked as table text, and the last paragraph of the cell ends the cell.
     */
    private void writeParagraph(DoorsRecord record, int row, boolean inCell, boolean endsCell) {
        writeParagraph(record, row, inCell, endsCell, -1);
    }

    /**
     * As above; a fieldDepth of 0 or more closes the fields opened above that depth before the
     * paragraph's end mark.
     */
    private void writeParagraph(DoorsRecord record, int row, boolean inCell, boolean endsCell, int fieldDepth) {
        Object[] nodes = record.getRow(row);
        if (nodes == null || nodes.length == 0 || !(nodes[0] instanceof Paragraph)) {
            return;
        }
        Paragraph para = (Paragraph) nodes[0];
        if (TableUtils.hasTableMarker(para, doc)) {
            writeTable(para, inCell, endsCell);
            return;
        }
        int count = Math.min(record.rowLength(row), nodes.length);
        int last = 0;
        for (int j = 1; j < count && nodes[j] instanceof Paragraph; j++) {
            last = j;
        }
        AttributeSet2 paraAttrs = para.getAttributes();
        writer.currentAttrs = paraAttrs;
        writer.currentElement = last > 0 ? (Paragraph) nodes[1] : para;
        writer.currentCharAttrs = last > 0 ? ((Paragraph) nodes[1]).getAttributes() : paraAttrs;
        writer.writeKeyword("pard");
        writer.writeKeyword("plain");
        if (inCell) {
            writer.writeKeyword("intbl");
        }
        int style = styleManager.getBasedStyle(paraAttrs);
        if (paraStyles.contains(style)) {
            writer.writeControlWord("s", style);
        }
        writer.writeParaAttrs(paraAttrs, false, false);
        boolean ended = false;
        for (int j = 1; j <= last; j++) {
            Paragraph leaf = (Paragraph) nodes[j];
            String text = leaf.getText();
            if (text == null) {
                text = "";
            }
            // The paragraph mark at the end of the last leaf is written here, so that a cell's
            // last paragraph can end the cell instead.
            if (j == last && text.length() > 0) {
                char end = text.charAt(text.length() - 1);
                if (end == '\n' || end == '\r') {
                    text = text.substring(0, text.length() - 1);
                    ended = true;
                }
            }
            writeRun(leaf, text);
        }
        if (fieldDepth >= 0) {
            closeFields(fieldDepth);
        }
        if (endsCell) {
            writer.writeKeyword("cell");
        } else if (ended) {
            writer.writeKeyword("par");
        }
        writer.newLine();
    }

    /**
     * Writes one text leaf. A leaf anchoring a shape (its autoshape attribute is the index in row
     * 49 of the auxiliary sheet, as HtmlExporter reads it) writes the shape in place of its anchor
     * character.
     */
    private void writeRun(Paragraph leaf, String text) {
        AttributeSet2 attrs = leaf.getAttributes();
        long offset = leaf.getStartOffset(doc);
        int shapeIndex = styleManager.getAutoshape(attrs);
        if (shapeIndex != -2) {
            Object shape = auxSheet.getRaw(49, shapeIndex);
            if (shape instanceof EditableObject) {
                writer.openGroup();
                writer.writeCharAttrs(attrs);
                writeShape((EditableObject) shape);
                writer.closeGroup();
            }
            if (text.length() > 0) {
                text = text.substring(1);
                offset++;
            }
        }
        if (text.length() == 0) {
            return;
        }
        // Superscript marks a footnote reference and subscript an endnote reference, as
        // HtmlExporter.writeTextRun tells them.
        boolean footnote = AttributeUtils.hasAttrFlags(attrs, 16040, 2, doc);
        boolean endnote = !footnote && AttributeUtils.hasAttrFlags(attrs, 16040, 1, doc);
        if ((footnote || endnote) && !inNote) {
            writeNoteReferences(leaf, text, footnote);
            return;
        }
        writeTextRun(attrs, text, offset);
    }

    /**
     * Writes run text from the document offset given, cut at the field marks: each mark character
     * becomes the field group structure, and each piece between marks its own run group, so that
     * the groups of runs and fields stay nested.
     */
    private void writeTextRun(AttributeSet2 attrs, String text, long offset) {
        int start = 0;
        int length = text.length();
        if (fieldMarks != null && offset >= 0) {
            for (int i = 0; i < length; i++) {
                Integer kind = fieldMarks.get(offset + i);
                if (kind == null) {
                    continue;
                }
                if (i > start) {
                    writeRunGroup(attrs, text.substring(start, i));
                }
                writeFieldMark(kind.intValue());
                start = i + 1;
            }
        }
        if (start < length) {
            writeRunGroup(attrs, start == 0 ? text : text.substring(start));
        }
    }

    private void writeRunGroup(AttributeSet2 attrs, String text) {
        writer.openGroup();
        writer.writeCharAttrs(attrs);
        writeText(text);
        writer.closeGroup();
    }

    /**
     * Reads the fields of the document (row 64 of the auxiliary sheet) into fieldMarks: the
     * start mark, the separator before the result and the end mark, at the positions
     * HtmlExporter.collectFieldRanges gives them (separator and end one before their stored
     * positions). The field code is the text between the start and the separator.
     */
    private void loadFieldMarks() {
        Object[] fields = auxSheet.getRow(64);
        if (fields == null) {
            return;
        }
        int count = Math.min(auxSheet.rowLength(64), fields.length);
        for (int i = 0; i < count; i++) {
            if (!(fields[i] instanceof TextSegment)) {
                continue;
            }
            TextSegment segment = (TextSegment) fields[i];
            long start = doc.getPosition(segment.getStartPosition());
            long separator = doc.getPosition(segment.getBodyPosition()) - 1L;
            long end = doc.getPosition(segment.getEndPosition()) - 1L;
            if (start >= 0L && separator > start && end > separator) {
                if (fieldMarks == null) {
                    fieldMarks = new Hashtable<>();
                }
                fieldMarks.put(start, 19);
                fieldMarks.put(separator, 20);
                fieldMarks.put(end, 21);
            }
        }
    }

    /**
     * Writes one field mark: 19 opens the field and its instruction group, 20 closes the
     * instruction and opens the result, 21 closes the field.
     */
    private void writeFieldMark(int kind) {
        if (kind == 19) {
            writer.openGroup();
            writer.writeKeyword("field");
            writer.openGroup();
            writer.writeKeyword("*");
            writer.writeKeyword("fldinst");
            fieldStages.add(19);
            return;
        }
        int top = fieldStages.size() - 1;
        if (top < 0) {
            return;
        }
        if (kind == 20 && fieldStages.get(top) == 19) {
            writer.closeGroup();
            writer.openGroup();
            writer.writeKeyword("fldrslt");
            fieldStages.set(top, 20);
        } else if (kind == 21) {
            writer.closeGroup();
            writer.closeGroup();
            fieldStages.remove(top);
        }
    }

    /**
     * Closes the fields left open above the given depth, so that a field cut by the end of a
     * cell, a range or the body leaves the groups around it whole.
     */
    private void closeFields(int depth) {
        while (fieldStages.size() > depth) {
            writer.closeGroup();
            writer.closeGroup();
            fieldStages.remove(fieldStages.size() - 1);
        }
    }

    /**
     * Writes note references, each followed by its note: the text is cut at the note boundaries
     * (CellUtil.findBoundaryOffset, as HtmlExporter.writeNoteReferences walks it), an automatic
     * mark is written as the note number, and the note text is the note range of the document at
     * the reference offset.
     */
    private void writeNoteReferences(Paragraph leaf, String text, boolean footnote) {
        AttributeSet2 attrs = leaf.getAttributes();
        long offset = leaf.getStartOffset(doc);
        int remaining = text.length();
        int textType = styleManager.getNoteTextType(attrs);
        int chunk = CellUtil.findBoundaryOffset(doc, textType, offset, remaining, footnote);
        int start = 0;
        for (; remaining > 0 && chunk > 0 && chunk <= remaining;
                chunk = CellUtil.findBoundaryOffset(doc, textType, offset, remaining, footnote)) {
            Paragraph note = footnote ? doc.getFootNote(offset) : doc.getEndNote(offset);
            writer.openGroup();
            writer.writeCharAttrs(attrs);
            if (textType == 1) {
                writer.writeKeyword("chftn");
            } else {
                writeText(text.substring(start, start + chunk));
            }
            if (note instanceof ComposeElement) {
                AttributeSet2 paraAttrs = writer.currentAttrs;
                Paragraph element = writer.currentElement;
                AttributeSet2 charAttrs = writer.currentCharAttrs;
                inNote = true;
                writer.openGroup();
                writer.writeKeyword("footnote");
                if (!footnote) {
                    writer.writeKeyword("ftnalt");
                }
                writeRange((ComposeElement) note);
                writer.closeGroup();
                inNote = false;
                writer.currentAttrs = paraAttrs;
                writer.currentElement = element;
                writer.currentCharAttrs = charAttrs;
            }
            writer.closeGroup();
            offset += chunk;
            start += chunk;
            remaining -= chunk;
        }
        if (remaining > 0) {
            writer.openGroup();
            writer.writeCharAttrs(attrs);
            writeText(text.substring(start));
            writer.closeGroup();
        }
    }

    /**
     * Writes run text. A section break character ends the section, except in the last section,
     * where it would open an empty one.
     */
    private void writeText(String text) {
        int start = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == 12) {
                if (i > start) {
                    writer.writeText(text.substring(start, i));
                }
                if (!lastSection) {
                    writer.writeKeyword("sect");
                    sectionClosed = true;
                }
                start = i + 1;
            }
        }
        if (start < length) {
            writer.writeText(start == 0 ? text : text.substring(start));
        }
    }

    /**
     * Writes a shape; the paragraph state of the writer is kept across it, since the shape text
     * sets its own.
     */
    private void writeShape(EditableObject shape) {
        AttributeSet2 attrs = writer.currentAttrs;
        Paragraph element = writer.currentElement;
        AttributeSet2 charAttrs = writer.currentCharAttrs;
        try {
            shapeWriter.writeShape(shape, false);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        writer.currentAttrs = attrs;
        writer.currentElement = element;
        writer.currentCharAttrs = charAttrs;
    }

    /**
     * Writes a table row by row from its sheet: the row definition with the right edge of each
     * column (the column widths of the sheet, as TableWriter lays them out), then each cell's
     * paragraphs. A table inside a cell is written as paragraphs of that cell.
     */
    private void writeTable(Paragraph para, boolean inCell, boolean endsCell) {
        int tableIndex = PackedTable.lookup(para.getOtherAttr(), 16048);
        Object table = tableIndex >= 0 ? auxSheet.getObject(89, tableIndex) : null;
        Workbook book = context != null ? context.getWorkBook() : null;
        if (!(table instanceof TableModel) || book == null) {
            if (endsCell) {
                writer.writeKeyword("pard");
                writer.writeKeyword("intbl");
                writer.writeKeyword("cell");
            }
            return;
        }
        TableModel tableModel = (TableModel) table;
        SheetView sheet = book.getSheet(tableModel.getSheetID());
        DoorsRecord sheetRecord = sheet != null ? sheet.getRecord() : null;
        if (sheetRecord == null) {
            return;
        }
        int rowCount = tableModel.getRowCount();
        int columnCount = tableModel.getColCount() - 1;
        if (columnCount <= 0) {
            return;
        }
        if (inCell) {
            for (int row = 0; row < rowCount; row++) {
                for (int col = 0; col < columnCount; col++) {
                    writeCell(sheet, sheetRecord, row, col, false);
                }
            }
            if (endsCell) {
                writer.writeKeyword("pard");
                writer.writeKeyword("intbl");
                writer.writeKeyword("cell");
            }
            return;
        }
        // A table cannot stand inside a field's groups: fields opened in the current range end
        // before it.
        closeFields(rangeFieldDepth);
        int[] margins = CellUtil.getCellMargins(sheetRecord);
        // Widths are in thousandths of a point, so 1/50 gives twips; the gap is half the mean of
        // the left and right cell margins, as TableWriter.layoutSheetTable takes it.
        int halfMargin = (int) ((margins[1] + margins[3]) / 2 / 50.0f);
        int[] edges = new int[columnCount + 1];
        edges[0] = -halfMargin;
        for (int col = 1; col <= columnCount; col++) {
            int width = sheet.getColumnAttr(col - 1, 16263);
            if (width == Integer.MAX_VALUE) {
                width = 25000;
            }
            edges[col] = edges[col - 1] + Math.min(Math.round(width / 50.0f), 31680);
        }
        Vector<CellRange> merges = sheet.getMergedRanges();
        IntArrayList cellColumns = new IntArrayList();
        IntArrayList cellEdges = new IntArrayList();
        IntArrayList cellMerges = new IntArrayList();
        for (int row = 0; row < rowCount; row++) {
            cellColumns.clear();
            cellEdges.clear();
            cellMerges.clear();
            // A merged range is one cell reaching to the right edge of its last column; on its
            // rows below the first the cell continues the one above (merge 2), as
            // TableWriter.layoutSheetTable marks merge starts 1 and continuations 2.
            int col = 0;
            while (col < columnCount) {
                CellRange merge = null;
                if (merges != null) {
                    for (int k = 0; k < merges.size(); k++) {
                        CellRange range = merges.get(k);
                        if (range != null && range.getStartColumn() == col && row >= range.getStartRow() && row <= range.getEndRow()) {
                            merge = range;
                            break;
                        }
                    }
                }
                cellColumns.add(col);
                if (merge != null) {
                    int endColumn = Math.min(merge.getEndColumn(), columnCount - 1);
                    cellEdges.add(edges[endColumn + 1]);
                    cellMerges.add(row == merge.getStartRow() ? (merge.getEndRow() > row ? 1 : 0) : 2);
                    col = endColumn + 1;
                } else {
                    cellEdges.add(edges[col + 1]);
                    cellMerges.add(0);
                    col++;
                }
            }
            writer.writeKeyword("trowd");
            writer.writeControlWord("trgaph", halfMargin);
            writer.writeControlWord("trleft", -halfMargin);
            for (int i = 0; i < cellColumns.size(); i++) {
                if (cellMerges.get(i) == 1) {
                    writer.writeKeyword("clvmgf");
                } else if (cellMerges.get(i) == 2) {
                    writer.writeKeyword("clvmrg");
                }
                writer.writeControlWord("cellx", cellEdges.get(i));
            }
            writer.newLine();
            for (int i = 0; i < cellColumns.size(); i++) {
                if (cellMerges.get(i) == 2) {
                    writeCell(null, sheetRecord, row, cellColumns.get(i), true);
                } else {
                    writeCell(sheet, sheetRecord, row, cellColumns.get(i), true);
                }
            }
            writer.writeKeyword("row");
            writer.newLine();
        }
    }

    /**
     * Writes the paragraphs of one cell (rows of the table's sheet record, as TableWriter.writeCell
     * reads them); an empty cell, or one continuing a merged cell (no sheet), is a bare cell mark.
     */
    private void writeCell(SheetView sheet, DoorsRecord sheetRecord, int row, int col, boolean endsCell) {
        Object value = sheet != null && sheet.getCell(row, col) != null ? TableUtils.getCellValue(sheet, row, col) : null;
        if (value instanceof ComposeElement) {
            ComposeElement cell = (ComposeElement) value;
            int startRow = cell.getStartRow();
            int endRow = startRow + cell.getRowCount();
            int depth = fieldStages.size();
            for (int i = startRow; i < endRow; i++) {
                if (i == endRow - 1) {
                    // The cell mark ends the last paragraph: the fields of the cell close before it.
                    writeParagraph(sheetRecord, i, true, endsCell, depth);
                } else {
                    writeParagraph(sheetRecord, i, true, false);
                }
            }
            if (endRow > startRow) {
                return;
            }
        }
        if (endsCell) {
            writer.writeKeyword("pard");
            writer.writeKeyword("intbl");
            writer.writeKeyword("cell");
            writer.newLine();
        }
    }

    /**
     * Writes the text of a text box (the paragraphs of its range, as TableWriter.writeTextObject
     * reads them) as the shape text group. A picture shape without a
     * text object has no text to write.
     */
    protected void writeShapeText(EditableObject gobj, boolean picture) {
        if (!(gobj.getContent() instanceof TextObject)) {
            return;
        }
        ComposeElement range = ((TextObject) gobj.getContent()).getRange();
        if (range == null) {
            return;
        }
        writer.openGroup();
        writer.writeKeyword("shptxt");
        writeRange(range);
        writer.closeGroup();
    }

    /**
     * The object writer for embedded objects, charts and media; created on first use, as
     * TableWriter.getSession.
     */
    protected ObjectEmbedder getObjectEmbedder() {
        if (objectEmbedder == null) {
            objectEmbedder = new ObjectEmbedder();
        }
        return objectEmbedder;
    }

    /** Drops the writers; save calls it when it ends. */
    @Override
    public void release() {
        if (shapeWriter != null) {
            // The shape writer releases the group writer it was given.
            shapeWriter.release();
            shapeWriter = null;
            writer = null;
        }
        if (writer != null) {
            writer.release();
            writer = null;
        }
    }

    /** The bytes of the last save in byte array mode (null when the file was written). */
    @Override
    public byte[] toBytes() {
        return data;
    }

    /** Drops the document and the tables; the saved bytes are kept for toBytes. */
    @Override
    public void dispose() {
        release();
        doc = null;
        bodySheet = null;
        auxSheet = null;
        context = null;
        styleManager = null;
        objectEmbedder = null;
        paraStyles.clear();
        fieldStages.clear();
        if (fieldMarks != null) {
            fieldMarks.clear();
            fieldMarks = null;
        }
        if (shapeZOrders != null) {
            shapeZOrders.clear();
            shapeZOrders = null;
        }
    }
}
