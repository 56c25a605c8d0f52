package emo.fc.oox.docx;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.commonkit.ConstantPool;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import emo.doc.model.Paragraph;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.DocReadUtility.PendingEdit;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.oox.docprops.CorePropsReader;
import emo.fc.oox.docprops.CustomPropsReader;
import emo.fc.oox.docprops.ExtendedPropsReader;
import emo.fc.oox.drawing.DrawingReader;
import emo.fc.oox.notes.NoteReader;
import emo.fc.oox.notes.SettingsContext;
import emo.fc.oox.notes.WmlPropertyReader;
import emo.fc.oox.notes.WmlStyleReader;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.para.CellUtil;
import emo.fc.para.ParaAttributes;
import emo.fc.para.ParaBuffer;
import emo.i.build.BuildOptions;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Vector;

import org.dom4j.Element;

/**
 * Reads the main part of a WordprocessingML package (.docx, .dotx, .docm) into the word model.
 * The parts are found through the main part's relationships and read with the package's own
 * part readers: the theme, numbering (NumberingParser), styles (WmlStyleReader), settings,
 * paragraph, run and section properties (WmlPropertyReader), footnotes, endnotes and comments
 * (NoteReader), drawings (DrawingReader) and the document properties. The body, header, footer
 * and note text is written paragraph by paragraph into the document record the way the Word XML
 * twins (DocxTableReader, FieldCodeConverter) write it: one row per paragraph, a section element
 * per sectPr. The whole document is read in read(); buildFilePart has nothing left to build.
 */
public class DocReader extends SettingsContext implements BuildOptions {

    private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private static final String WML = "application/vnd.openxmlformats-officedocument.wordprocessingml.";

    private String filePath;
    /** Set once read() has finished: nothing is left for buildFilePart. */
    private boolean built;
    /** The opened document record: body, header, footer and note paragraphs are its rows. */
    private DoorsRecord sink;
    private DoorsDocument docView;
    private RelationResolver mainRelations;
    private NoteReader noteReader;
    /** The reader of the styles part; it also writes the used and defined style lists at the end. */
    private WmlStyleReader styleReader;
    private DrawingReader drawingReader;
    /** The document settings (settings.xml) pooled as the document attributes. */
    private ParaAttributes documentSettings;
    /**
     * The story being written, as the twin's block types: 0 body, 1 footnotes, 2 headers, 3
     * comments, 4 endnotes, 5 text box bodies, 7 footers.
     */
    private int block;
    /** The sink rows not yet gathered into a section or a header/footer story; 111 as the twin. */
    private int rowStart = 111;
    private int rowEnd = 111;
    private int sectionIndex;
    /** The address the paragraph being read starts at. */
    private long paragraphStart;
    /** Depth of table nesting; paragraphs in cells are read with their table flag. */
    private int tableDepth;
    /**
     * One entry per open complex field, innermost last: TRUE between its begin and separate (its
     * code, where text is not shown), FALSE in its result, as the twin's fieldResults stack.
     */
    private Vector<Boolean> fieldCodes = new Vector<Boolean>();
    /** The list blocks that used numbering (slot 2 also for footers, 6 with 5), as the twin. */
    private boolean[] listFlags = new boolean[7];
    /** The relationships of the footnotes (1), comments (3) and endnotes (4) parts, by story. */
    private RelationResolver[] noteRelations = new RelationResolver[5];

    /**
     * buildAll asks for the whole document at once; this reader always builds the whole document
     * in read(), so it has no effect here.
     */
    public DocReader(OoxmlDocument document, String filePath, boolean buildAll) {
        this.ooxDocument = document;
        this.filePath = filePath;
    }

    /**
     * Reads the whole package. startLine 1 opens the file's record, any other value a temporary
     * one (as the twin FieldCodeConverter). The partly read document is returned after a failure.
     */
    public DoorsDocument read(int startLine) {
        try {
            sink = startLine == 1 ? DocumentRegistry.openSheetByName(filePath) : DocumentRegistry.createTempSheet(filePath);
            model = sink.getAuxSheet(); // choice: the aux record, where styles 50, lists 52/53, shapes 49/65 are read (first-commit WPDocument:201)
            host = model;
            noteTarget = sink;
            sink.setAutoUpdate(false);
            model.setAutoUpdate(false);
            docView = sink.getDocument();
            attributeTable = docView.getRecordCache();
            shapeAttrs = attributeTable;
            document = (WPDocument) ContentTypeUtil.getManager().getDocument(sink, -1);
            ContentTypeUtil.getManager().registerdocSheetForWP(document, sink);
            attrManager = document.getAttributeStyleManager();
            offsetTable = new ParaBuffer();
            startRow = endRow = 251;
            position = 5764607523034234880L;

            String mainPart = ooxDocument.mainPartName;
            mainRelations = ooxDocument.loadPartRelationships(mainPart);
            relations = mainRelations;
            String theme = findPart("theme", "application/vnd.openxmlformats-officedocument.theme+xml");
            if (theme != null) {
                ooxDocument.startWithName(theme);
            }
            propertyReader = new WmlPropertyReader(this);
            noteReader = new NoteReader(this);
            drawingReader = new DrawingReader(mainPart, model, document, relations, noteReader, ooxDocument);

            String numbering = findPart("numbering", WML + "numbering+xml");
            if (numbering != null) {
                readNumbering(numbering);
            }
            // Styles after numbering (levels that name a style get its index), before the
            // default styles fill what the part left out, as the twin FieldCodeConverter.
            styleReader = new WmlStyleReader(this, sink);
            String styles = findPart("styles", WML + "styles+xml");
            Element stylesRoot = styles != null ? ooxDocument.readRootElement(styles) : null;
            if (stylesRoot != null) {
                styleReader.readStyles(stylesRoot);
            }
            AttributeTextBuilder.initDefaultStyles(document);
            documentSettings = new ParaAttributes();
            documentSettings.init(document, attributeTable, sink.getSheetIndex(), 0);
            String settings = findPart("settings", WML + "settings+xml");
            Element settingsRoot = settings != null ? ooxDocument.readRootElement(settings) : null;
            if (settingsRoot != null) {
                readSettings(settingsRoot, documentSettings);
            }
            String webSettings = findPart("webSettings", WML + "webSettings+xml");
            Element webSettingsRoot = webSettings != null ? ooxDocument.readRootElement(webSettings) : null;
            if (webSettingsRoot != null) {
                propertyReader.parseWebSettings(webSettingsRoot);
            }
            loadNotes(1, "footnotes");
            loadNotes(4, "endnotes");
            loadNotes(3, "comments");

            Element root = ooxDocument.readRootElement(mainPart);
            Element body = root != null ? root.element("body") : null;
            setBlock(0);
            if (body != null) {
                parseElement(body);
            }
            // An empty body still gets its one paragraph.
            if (rowEnd == 111) {
                createParagraph();
                closeParagraph();
            }
            flushSection();

            new CorePropsReader().readProperties(ooxDocument, docView);
            new ExtendedPropsReader().readProperties(ooxDocument, docView);
            new CustomPropsReader().readProperties(ooxDocument, docView);
            ooxDocument.applyThumbnail(docView);
            if (isFormProtected()) {
                documentSettings.setInt388(4); // choice: -388 the protection mode, 4 forms protection, as the twins FieldCodeConverter/DocxTableReader
            }
            int attrId = attrManager.addAttrToPool(documentSettings.toArray(), 268435467);
            sink.setValue(1, 0, ConstantPool.internInteger(attrId));
            document.setAttrsID(attrId);
            if (hasRevisions()) {
                SimpleAttributeSet docAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                attrManager.setDocFC(docAttrs, true);
                document.setDocAttributes(docAttrs);
            }
            // The shapes DrawingReader queued by relativeHeight get their layers in z-order once
            // the body is read, as the twins DocxTableReader.flushShapeLayers and
            // FieldCodeConverter.finishParts; a layer is the shape's id in object pool 49, as
            // DrawingReader adds a shape without relativeHeight (pm.addLayer(id)).
            ArrayList<Integer> orders = drawingReader.getShapeIds();
            IntHashtable2 queued = drawingReader.getHost();
            if (orders != null && orders.size() > 0) {
                for (Integer order : orders) {
                    Integer id = (Integer) queued.get(order.intValue());
                    ShapeObject shape = id != null ? (ShapeObject) model.getObject(49, id) : null;
                    if (shape != null) {
                        ((WPShapeMediator) document.getHandler(2)).addLayer(shape.getObjectId());
                    }
                }
                orders.clear();
                queued.clear();
            }

            readHeaders(false);
            readHeaders(true);
            relations = mainRelations;
            drawingReader.setRelations(mainRelations);
            finishNotes(noteReader);

            styleReader.finishStyles();
            boolean[] usedLists = getUsedListIds();
            CellUtil.removeUnusedCellsAndAdjust(model, document, usedLists, listFlags);
            offsetTable.apply(model);
            ShapeUtil.applyTextFlags(model);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            built = true;
        }
        return docView;
    }

    /** The package path of the main part's relationship of the given type, or null. */
    private String findPart(String relType, String contentType) {
        if (mainRelations == null) {
            return null;
        }
        String path = ooxDocument.resolveTargetPath(mainRelations, REL + relType, contentType, 1);
        return path != null && ooxDocument.partExists(path) ? path : null;
    }

    /** Loads a footnotes (1), endnotes (4) or comments (3) part and keeps its relationships. */
    private void loadNotes(int type, String relType) {
        String part = findPart(relType, WML + relType + "+xml");
        if (part != null) {
            noteRelations[type] = ooxDocument.loadPartRelationships(part);
            loadNotePart(noteReader, type, part);
        }
    }

    /**
     * Reads the header (or footer) parts of every section the body had, slots [even, default,
     * first] as WmlPropertyReader lists them, into tables 102 (103) at section * 3 + slot. With
     * none for the first section, three empty ones are written, as the twin does.
     */
    private void readHeaders(boolean footer) {
        setBlock(footer ? 7 : 2);
        rowStart = rowEnd;
        Vector<String[]> parts = getHeaderParts(footer);
        int count = parts == null ? 0 : Math.min(parts.size(), sectionIndex);
        if (count == 0 || parts.get(0) == null) {
            for (int slot = 0; slot < 3; slot++) {
                writeEmptyStory(footer, slot);
            }
        }
        for (int section = 0; section < count; section++) {
            String[] slots = parts.get(section);
            if (slots == null) {
                continue;
            }
            for (int slot = 0; slot < 3; slot++) {
                String part = slots[slot];
                Element root = part != null ? ooxDocument.readRootElement(part) : null;
                if (root == null) {
                    continue;
                }
                relations = ooxDocument.loadPartRelationships(part);
                drawingReader.setRelations(relations);
                parseElement(root);
                if (rowStart < rowEnd) {
                    Paragraph story = footer ? WpTextUtils.createFooterParagraph(document, rowStart, rowEnd)
                            : WpTextUtils.createHeaderParagraph(document, rowStart, rowEnd);
                    sink.setValue(footer ? 103 : 102, section * 3 + slot, story);
                    rowStart = rowEnd;
                }
            }
        }
    }

    /** One empty paragraph as the header (footer) story of a slot, as the twin's placeholders. */
    private void writeEmptyStory(boolean footer, int slot) {
        createParagraph();
        attrManager.setBasedStyle(lastParagraph.primaryModel, attrManager.getStyleIndexByID(footer ? 32 : 31));
        closeParagraph();
        Paragraph story = footer ? WpTextUtils.createFooterParagraph(document, rowStart, rowEnd)
                : WpTextUtils.createHeaderParagraph(document, rowStart, rowEnd);
        sink.setValue(footer ? 103 : 102, slot, story);
        rowStart = rowEnd;
    }

    /** Switches the story being written and sets its start address, as the twin's setBlockType. */
    private void setBlock(int type) {
        block = type;
        switch (type) {
            case 0:
                textOffset = 0L;
                break;
            case 1:
                textOffset = 0x3000000000000000L;
                footnoteParaEnd = rowEnd;
                break;
            case 2:
                textOffset = 0x1000000000000000L;
                break;
            case 4:
                textOffset = 0x4000000000000000L;
                endnoteParaEnd = rowEnd;
                break;
            case 7:
                textOffset = 0x2000000000000000L;
                break;
            default:
                textOffset = position;
                break;
        }
    }

    /**
     * NoteReader names the story of the note bodies it builds; the writer follows it, and the
     * drawings of a note or comment resolve through that part's relationships.
     */
    @Override
    public void setStoryType(int type) {
        super.setStoryType(type);
        setBlock(type);
        if (type == 1 || type == 3 || type == 4) {
            relations = noteRelations[type] != null ? noteRelations[type] : mainRelations;
        }
    }

    /** Gathers the body rows read since the last section end into one section element. */
    private void flushSection() {
        if (rowStart < rowEnd) {
            Paragraph section = WpTextUtils.createParagraph(document, getSectionStyle().copy(), rowStart, rowEnd);
            sink.putObject(101, sectionIndex++, section);
            rowStart = rowEnd;
        }
    }

    @Override
    public void parseElement(Element element) {
        for (Element child : element.elements()) {
            String name = child.getName();
            if ("p".equals(name)) {
                readParagraph(child);
            } else if ("tbl".equals(name)) {
                readTable(child);
            } else if ("sdt".equals(name)) {
                Element content = child.element("sdtContent");
                if (content != null) {
                    parseElement(content);
                }
            } else if ("customXml".equals(name) || "ins".equals(name) || "moveTo".equals(name)) {
                parseElement(child);
            } else if ("sectPr".equals(name) && block == 0) {
                readSectionProperties(child);
            } else {
                handleCommentRange(child, name);
            }
        }
    }

    /** A comment range start (marker 31) or end (marker 32); other elements are skipped. */
    private void handleCommentRange(Element child, String name) {
        if ("commentRangeStart".equals(name)) {
            handleMarker(noteReader, child, 31);
        } else if ("commentRangeEnd".equals(name)) {
            handleMarker(noteReader, child, 32);
        }
    }

    /**
     * Reads the cell content of a table row by row. The table grid and cell formats are not
     * built: the cells' paragraphs follow one another in the story.
     */
    private void readTable(Element table) {
        tableDepth++;
        try {
            for (Element row : table.elements("tr")) {
                for (Element cell : row.elements()) {
                    if ("tc".equals(cell.getName())) {
                        parseElement(cell);
                    } else if ("sdt".equals(cell.getName()) && cell.element("sdtContent") != null) {
                        parseElement(cell.element("sdtContent"));
                    }
                }
            }
        } finally {
            tableDepth--;
        }
    }

    private void readParagraph(Element paragraph) {
        createParagraph();
        Element pPr = paragraph.element("pPr");
        if (pPr != null) {
            readParagraphProperties(pPr, lastParagraph.primaryModel, tableDepth > 0);
        }
        readRuns(paragraph);
        closeParagraph();
        if (block == 0 && takeSectionEnd()) {
            flushSection();
        }
    }

    /** Reads the runs of a paragraph and of the inline containers that hold runs. */
    private void readRuns(Element parent) {
        for (Element child : parent.elements()) {
            String name = child.getName();
            if ("r".equals(name)) {
                readRun(child);
            } else if ("hyperlink".equals(name) || "smartTag".equals(name) || "customXml".equals(name)
                    || "fldSimple".equals(name) || "ins".equals(name) || "moveTo".equals(name)) {
                readRuns(child);
            } else if ("sdt".equals(name)) {
                Element content = child.element("sdtContent");
                if (content != null) {
                    readRuns(content);
                }
            } else {
                handleCommentRange(child, name);
            }
        }
    }

    private void readRun(Element run) {
        runAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
        Element rPr = run.element("rPr");
        if (rPr != null) {
            readRunProperties(rPr, runAttrs);
        }
        for (Element child : run.elements()) {
            String name = child.getName();
            if ("t".equals(name)) {
                // A nested field's result still lies in the code of any field around it.
                if (!fieldCodes.contains(Boolean.TRUE)) {
                    applyAttributes(runAttrs, child.getText());
                }
            } else if ("tab".equals(name) || "ptab".equals(name)) {
                applyAttributes(runAttrs, "\t");
            } else if ("br".equals(name)) {
                String type = child.attributeValue("type");
                if ("page".equals(type)) {
                    applyAttributes(runAttrs, ExportConstants.PAGE_BREAK);
                } else if ("column".equals(type)) {
                    applyAttributes(runAttrs, ExportConstants.COLUMN_BREAK);
                } else {
                    applyAttributes(runAttrs, ExportConstants.LINE_BREAK);
                }
            } else if ("cr".equals(name)) {
                applyAttributes(runAttrs, ExportConstants.LINE_BREAK);
            } else if ("noBreakHyphen".equals(name)) {
                applyAttributes(runAttrs, "\u001e");
            } else if ("softHyphen".equals(name)) {
                applyAttributes(runAttrs, "\u001f");
            } else if ("sym".equals(name)) {
                // The char attribute is hex, kept as the 16-bit value (F0xx for a symbol font),
                // in the w:font given, as the twin FieldCodeConverter.parseSymbolChar.
                String charCode = child.attributeValue("char");
                if (charCode != null && charCode.length() > 0) {
                    String fontName = child.attributeValue("font");
                    if (fontName != null && fontName.length() > 0) {
                        attrManager.setReplaceFontName(runAttrs, fontName);
                    }
                    applyAttributes(runAttrs, String.valueOf((char) emo.fc.export.ColorUtil.parseHex("0x".concat(charCode), 32)));
                }
            } else if ("fldChar".equals(name)) {
                String type = child.attributeValue("fldCharType");
                int last = fieldCodes.size() - 1;
                if ("begin".equals(type)) {
                    fieldCodes.addElement(Boolean.TRUE);
                } else if (last >= 0 && "separate".equals(type)) {
                    fieldCodes.setElementAt(Boolean.FALSE, last);
                } else if (last >= 0 && "end".equals(type)) {
                    fieldCodes.removeElementAt(last);
                }
            } else if ("drawing".equals(name) || "pict".equals(name) || "object".equals(name)) {
                readDrawing(child);
            } else if ("AlternateContent".equals(name)) {
                // mc:AlternateContent: the DrawingML choice, then the VML fallback, as the twin
                // DocxTableReader walks both; DrawingReader skips the fallback of WordArt it read
                // from the choice (isFallbackWordArt) and hands it a wsp's textUpright/arc flags.
                Element choice = child.element("Choice");
                Element fallback = child.element("Fallback");
                Element shape = choice != null ? choice.element("drawing") : null;
                if (shape != null) {
                    readDrawing(shape);
                }
                shape = fallback != null ? fallback.element("pict") : null;
                if (shape != null) {
                    readDrawing(shape);
                }
            } else if ("footnoteReference".equals(name)) {
                handleMarker(noteReader, child, 10);
            } else if ("footnoteRef".equals(name)) {
                handleMarker(noteReader, child, 11);
            } else if ("endnoteReference".equals(name)) {
                handleMarker(noteReader, child, 40);
            } else if ("endnoteRef".equals(name)) {
                handleMarker(noteReader, child, 41);
            } else if ("commentReference".equals(name)) {
                handleMarker(noteReader, child, 30);
            }
        }
    }

    /**
     * Reads a drawing, picture or object into a shape anchored at the current position by the
     * anchor character 8, as the twin FieldCodeConverter.readShape.
     */
    private void readDrawing(Element drawing) {
        drawingReader.setRelations(relations);
        SimpleAttributeSet saved = runAttrs.copy();
        ShapeObject shape = drawingReader.parseDrawing(drawing);
        if (shape != null && shape.getGroup() == null) {
            int type = shape.getShapeType();
            // Outside the body, headers and footers only shapes laid out in line (6) are kept.
            if (block != 0 && block != 2 && block != 7 && (type == 1 || type == 7 || shape.getLayoutType() != 6)) {
                return;
            }
            int id = shape.getObjectId();
            if (id > -1) {
                attrManager.setAutoshape(runAttrs, id);
                applyAttributes(runAttrs, String.valueOf('\u0008'));
                int positionId = offsetTable.positionOf(textOffset - 1L, true);
                shape.setPositionID(positionId);
                if (type == 22 || type == 21) {
                    ShapeUtil.setPositionRecursive(shape, positionId);
                }
            }
        }
        runAttrs = saved;
    }

    @Override
    public ShapeSnapshot createParagraph() {
        if (lastParagraph == null) {
            lastParagraph = new ShapeSnapshot();
        } else {
            lastParagraph.reset();
        }
        defaults.runStyle.setAttributes(DefaultAttrs.DEFAULT);
        if ((block == 3 || block == 5) && startRow == endRow) {
            // The first paragraph of a comment or text box body starts that body's address
            // range; a comment's label and its hidden mark come first, as the twin.
            textOffset = position;
            if (block == 3 && inComment && activeComment != null) {
                textOffset += getCommentLabel().length() + 1;
            }
        }
        paragraphStart = textOffset;
        return lastParagraph;
    }

    @Override
    public void closeParagraph() {
        ShapeSnapshot paragraph = lastParagraph;
        if (!AttributeTextBuilder.hasAttribute(paragraph.primaryModel, -307, document)) {
            attrManager.setBasedStyle(paragraph.primaryModel, styleReader != null ? styleReader.getDefaultParagraphStyle() : 0);
        }
        applyAttributes(defaults.runStyle, ExportConstants.PARAGRAPH_MARK);
        if (block == 3 && inComment && activeComment != null && startRow == endRow) {
            SimpleAttributeSet hidden = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
            attrManager.setCommentHidden(hidden, true);
            paragraph.stringList.insertElementAt(ExportConstants.COMMENT_MARK, 0);
            paragraph.modelList.insertElementAt(hidden, 0);
            SimpleAttributeSet prefix = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
            attrManager.setBasedStyle(prefix, attrManager.getStyleIndexByID(106));
            paragraph.stringList.insertElementAt(getCommentLabel(), 0);
            paragraph.modelList.insertElementAt(prefix, 0);
            paragraph.counter += 2;
            paragraphStart = position;
        }
        if (block == 3 || block == 5) {
            textOffset = writeRow(model, endRow++, paragraphStart);
            position = textOffset;
        } else {
            textOffset = writeRow(sink, rowEnd++, paragraphStart);
            if (block == 1) {
                footnoteParaEnd = rowEnd;
            } else if (block == 4) {
                endnoteParaEnd = rowEnd;
            }
        }
        paragraph.reset();
    }

    /**
     * Writes the buffered paragraph as one row of target: cell 0 the paragraph element over its
     * addresses, then one text element per run, as the twin DocxTableReader.writeCellText.
     * Returns the address after the paragraph.
     */
    private long writeRow(DoorsRecord target, int row, long start) {
        ShapeSnapshot paragraph = lastParagraph;
        int flagIndex = block == 7 ? 2 : block;
        if (!listFlags[flagIndex] && attrManager.getBNIndex(paragraph.primaryModel) >= 0) {
            listFlags[flagIndex] = true;
            if (block == 5) {
                listFlags[6] = true;
            }
        }
        Object[] cells = new Object[paragraph.counter + 1];
        long end = start;
        for (int i = 0; i < paragraph.counter; i++) {
            String text = paragraph.stringList.elementAt(i);
            end += text.length();
            cells[i + 1] = WpTextUtils.createTextElement(document, paragraph.modelList.elementAt(i), text.toCharArray());
        }
        cells[0] = WpTextUtils.insertElementWithAttrs(document, paragraph.primaryModel, start, end);
        target.setRow(row, cells);
        return end;
    }

    @Override
    public void applyAttributes(SimpleAttributeSet attrs, String text) {
        if (lastParagraph == null || text == null || text.length() == 0) {
            return;
        }
        lastParagraph.modelList.addElement(attrs.copy());
        lastParagraph.stringList.addElement(text);
        lastParagraph.counter++;
        textOffset += text.length();
    }

    /** Drops the reading state; the document stays with its record. */
    @Override
    public void buildDispos() {
        if (drawingReader != null) {
            drawingReader.clear();
            drawingReader = null;
        }
        if (offsetTable != null) {
            offsetTable.clear();
            offsetTable = null;
        }
        if (lastParagraph != null) {
            lastParagraph.release();
            lastParagraph = null;
        }
        noteReader = null;
        styleReader = null;
        noteRelations = null;
        propertyReader = null;
        documentSettings = null;
        mainRelations = null;
        relations = null;
        objectRanges.clear();
        filePath = null;
    }

    /** The document is read whole in read(): there is no part left to build. */
    @Override
    public boolean buildFilePart(int count) {
        return count >= 1;
    }

    @Override
    public PendingEdit getDos() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    /** True once read() has run: the reader does not build lazily. */
    @Override
    public boolean isBuildAll() {
        return built;
    }
}
