package emo.fc.oox.notes;

import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.table.model.TableModel;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.DocumentXmlWriter;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.ShapeWriter;
import emo.fc.para.FileUtil2;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * The DOCX export context of the word processor, the WordprocessingML counterpart of SSToXLSX
 * (XLSX) and AnimationContext (PPTX) on the same ExportContext base. processMain writes the
 * word folder of the package: document.xml with the sections of the document record (table
 * 101), their paragraphs (one record row each: the paragraph element, then its text leaves)
 * with the paragraph, run and section properties the style manager resolves, the tables of the
 * auxiliary record (table 89) and the shapes anchored in the text through ShapeWriter; the
 * headers and footers of tables 102/103 as their own parts; styles.xml from the style table,
 * numbering.xml from the list records (tables 52 to 61, as the RTF writer reads them), the
 * footnotes and endnotes referenced from the body, and settings.xml. The relationships and
 * content types go into the context's resolvers, which OoxExporter writes with the metadata.
 * The element and attribute names are those the DOCX readers (DocReader, WmlPropertyReader,
 * NumberingParser, NoteReader) read back.
 */
public class DocxExportContext extends ExportContext {

    private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private static final String WML = "application/vnd.openxmlformats-officedocument.wordprocessingml.";

    /** w:jc values by paragraph alignment type (0 left, 1 center, 2 right, 3 both, 4 distribute). */
    private static final String[] ALIGNMENTS = { "left", "center", "right", "both", "distribute" };

    /** w:type values by section type (0 next page, 1 continuous, 2 even, 3 odd, 4 next column). */
    private static final String[] SECTION_TYPES = { "nextPage", "continuous", "evenPage", "oddPage", "nextColumn" };

    /** Header and footer slots in the order tables 102/103 keep them per section: even, default, first. */
    private static final String[] STORY_SLOTS = { "even", "default", "first" };

    private WPDocument document;

    private STAttrStyleManager styleManager;

    /** The relationships of the part being written (document.xml or a header/footer part). */
    private RelationResolver partRels;

    private ShapeWriter shapeWriter;

    private int headerCount;

    private int footerCount;

    /** The next wp:docPr id. */
    private int drawingId = 1;

    /** The notes referenced from the body, in the order of their references (ids 1, 2 ...). */
    private Vector<Paragraph> footnotes = new Vector<Paragraph>();

    private Vector<Paragraph> endnotes = new Vector<Paragraph>();

    /** Set when a paragraph names a list: numbering.xml is written. */
    private boolean usedLists;

    /** True while the last paragraph of a section that is not the last is written. */
    private boolean sectionMark;

    /** True while a footnotes or endnotes part is written: a note mark is the note's own mark. */
    private boolean noteStory;

    /** The paragraph style indexes written to styles.xml, which pStyle may name. */
    private HashSet<Integer> paragraphStyles = new HashSet<Integer>();

    public DocxExportContext(int appType, WPDocument document, File file, String path) {
        super(appType, document.getSysSheet().getDocument(), file, path);
        this.document = document;
        this.wpDocument = document;
        this.mainSheet = document.getSysSheet();
        this.auxSheet = document.getAuxSheet();
        this.styleManager = document.getAttributeStyleManager();
        this.attrManager = this.styleManager;
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        this.wordFolder = this.folder + File.separator + "word";
        FileUtil2.ensureDirectory(this.wordFolder);
    }

    @Override
    public boolean processMain() {
        try {
            this.partRels = this.mainRelShip;
            this.shapeWriter = new ShapeWriter(this, 28);
            writeStyles();

            Document doc = DocumentHelper.createDocument();
            Element root = doc.addElement(new QName("document", this.wordNameSpace));
            addNamespaces(root);
            Element body = addWElement(root, "body");

            Object[] sections = this.mainSheet.getObjects(101);
            int count = sections == null ? 0 : sections.length;
            int last = -1;
            for (int i = 0; i < count && sections[i] != null; i++) {
                last = i;
            }
            for (int i = 0; i <= last; i++) {
                writeSection(body, (ComposeElement) sections[i], i, i == last);
            }
            if (last < 0) {
                // A document without a section still gets one empty paragraph.
                addWElement(body, "p");
            }

            String main = "document.xml";
            createXmlFile(this.wordFolder + File.separator + main, doc);
            this.contentType.addAlt("/word/document.xml", WML + "document.main+xml");
            this.rootRelShip.addRelationship(REL + "officeDocument", "word/document.xml", null);

            writeNotes(true);
            writeNotes(false);
            if (this.usedLists) {
                writeNumbering();
            }
            writeSettings();

            this.partRels = this.mainRelShip;
            if (this.mainRelShip.hasRelationships()) {
                writeRelsFile(this.wordFolder, main, this.mainRelShip);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return false;
        }
        return true;
    }

    /** The namespaces the parts declare on their root: WordprocessingML, relationships and drawings. */
    private void addNamespaces(Element root) {
        root.add(this.relNameSpace);
        root.add(this.wpNameSpace);
        root.add(this.appNameSpace);
        root.add(this.picNameSpace);
        root.add(this.wpsNameSpace);
        root.add(this.wpgNameSpace);
        root.add(this.vmlNameSpace);
        root.add(this.officeNameSpace);
    }

    /**
     * One section: its paragraph rows, then its sectPr; the last section's sectPr is the body's
     * last child, the others go into the pPr of the section's last paragraph. A last paragraph
     * that holds only the section break (a lone form feed) is written without runs.
     */
    private void writeSection(Element body, ComposeElement section, int index, boolean lastSection) {
        int start = section.getStartParaRow(this.document);
        int end = section.getEndParaRow(this.document);
        Element lastParagraph = null;
        for (int row = start; row < end; row++) {
            Object[] items = this.mainSheet.getRow(row);
            if (items == null || items[0] == null) {
                continue;
            }
            int length = this.mainSheet.rowLength(row);
            if (row == end - 1 && isSectionBreak(items, length)) {
                // The section break paragraph of the twins: it carries the sectPr (the last
                // section's goes to the body instead).
                if (!lastSection) {
                    lastParagraph = addWElement(body, "p");
                    writeParagraphProperties(lastParagraph, (Paragraph) items[0]);
                }
                break;
            }
            // A form feed that ends the section's last paragraph is its section mark, not a page
            // break.
            this.sectionMark = !lastSection && row == end - 1;
            Element written = writeParagraph(body, items, length);
            this.sectionMark = false;
            if (written != null) {
                lastParagraph = written;
            }
        }
        if (lastSection) {
            writeSectionProperties(body, section, index);
        } else {
            if (lastParagraph == null || !"p".equals(lastParagraph.getName())) {
                lastParagraph = addWElement(body, "p");
            }
            Element pPr = lastParagraph.element(new QName("pPr", this.wordNameSpace));
            if (pPr == null) {
                pPr = createWElement("pPr");
                lastParagraph.content().add(0, pPr);
            }
            writeSectionProperties(pPr, section, index);
        }
    }

    /** A row of one leaf that is a lone form feed (and the paragraph mark), as the twins test it. */
    private boolean isSectionBreak(Object[] items, int length) {
        if (length == 2 && items.length > 1 && items[1] != null) {
            String text = ((Paragraph) items[1]).getText();
            return text != null && text.length() == 1 && text.charAt(0) == '\f';
        }
        return false;
    }

    /**
     * One record row as a w:p (or a w:tbl when the paragraph holds a table marker): items[0] the
     * paragraph, items[1..count-1] its text leaves. Returns the element written, or null.
     */
    private Element writeParagraph(Element parent, Object[] items, int count) {
        Paragraph paragraph = (Paragraph) items[0];
        if (TableUtils.hasTableMarker(paragraph, this.document)) {
            return writeTable(parent, paragraph);
        }
        Element p = addWElement(parent, "p");
        writeParagraphProperties(p, paragraph);
        AttributeSet2 paraAttrs = paragraph.getAttributes();
        long offset = paragraph.getStartOffset(this.document);
        int n = Math.min(count, items.length);
        for (int i = 1; i < n; i++) {
            if (items[i] == null) {
                break;
            }
            TextLeafElement leaf = (TextLeafElement) items[i];
            writeRun(p, leaf, paraAttrs, offset);
            offset += leaf.length();
        }
        return p;
    }

    /** The properties of a record paragraph, with its based style as pStyle. */
    private void writeParagraphProperties(Element p, Paragraph paragraph) {
        AttributeSet2 attrs = paragraph.getAttributes();
        int style = this.styleManager.getAttribute(attrs, -307);
        writeParagraphProperties(p, attrs, this.paragraphStyles.contains(Integer.valueOf(style)) ? style : -1);
    }

    /**
     * The paragraph properties: the style (when styleIndex is one written to styles.xml),
     * direction, spacing, indents and alignment; nothing is written when all are default.
     */
    private void writeParagraphProperties(Element p, AttributeSet2 attrs, int styleIndex) {
        Element pPr = addWElement(p, "pPr");
        STAttrStyleManager sm = this.styleManager;
        if (styleIndex >= 0) {
            addWAttribute(addWElement(pPr, "pStyle"), "val", styleId(styleIndex));
        }
        // The list of the paragraph (record 52 of the auxiliary record at its list index), as
        // the RTF writer's \ls and \ilvl: numId is the index plus one.
        if (!sm.isHideBulletNumber(attrs)) {
            int list = sm.getBNIndex(attrs);
            if (list >= 0 && this.auxSheet.getRecord(52, list) instanceof RangeStyle) {
                int level = sm.getBNLevel(attrs);
                Element numPr = addWElement(pPr, "numPr");
                addWAttribute(addWElement(numPr, "ilvl"), "val", Integer.toString(level > 0 && level < 9 ? level : 0));
                addWAttribute(addWElement(numPr, "numId"), "val", Integer.toString(list + 1));
                this.usedLists = true;
            }
        }

        int direction = sm.getDirection(attrs);
        if (direction == 1) {
            addWElement(pPr, "bidi");
        }

        Element ind = createWElement("ind");
        if (sm.isParaLeftIndentByChar(attrs)) {
            ind.addAttribute(new QName("leftChars", this.wordNameSpace), Integer.toString(Math.round(sm.getParaLeftIndent(attrs) * 100)));
        } else {
            float leftPoints = sm.getParaLeftIndent(attrs);
            // The model's left indent of a hanging paragraph is where its first line starts
            // (WmlPropertyReader stores w:ind left minus hanging, the HTML exporters write
            // margin-left as left plus hanging): w:left is the body lines' edge.
            if (sm.getParaSpecialIndentType(attrs) == 2 && !sm.isParaSpecialIndentByChar(attrs)) {
                leftPoints += sm.getParaSpecialIndentValue(attrs);
            }
            int left = Math.round(leftPoints * 20);
            if (left != 0) {
                addWAttribute(ind, "left", Integer.toString(left));
            }
        }
        if (sm.isParaRightIndentByChar(attrs)) {
            addWAttribute(ind, "rightChars", Integer.toString(Math.round(sm.getParaRightIndent(attrs) * 100)));
        } else {
            int right = Math.round(sm.getParaRightIndent(attrs) * 20);
            if (right != 0) {
                addWAttribute(ind, "right", Integer.toString(right));
            }
        }
        // Special indent type 1 is a first-line indent, 2 a hanging one.
        int special = sm.getParaSpecialIndentType(attrs);
        if (special == 1 || special == 2) {
            float value = sm.getParaSpecialIndentValue(attrs);
            boolean byChar = sm.isParaSpecialIndentByChar(attrs);
            String name = special == 1 ? "firstLine" : "hanging";
            int v = Math.abs(Math.round(byChar ? value * 100 : value * 20));
            if (v != 0) {
                addWAttribute(ind, byChar ? name + "Chars" : name, Integer.toString(v));
            }
        }

        Element spacing = createWElement("spacing");
        float before = sm.getParaBeforeSpace(attrs);
        if (sm.isParaBeforeSpaceByChar(attrs)) {
            addWAttribute(spacing, "beforeLines", Integer.toString(Math.round(before * 100)));
        } else if (before > 0) {
            addWAttribute(spacing, "before", Integer.toString(Math.round(before * 20)));
        }
        float after = sm.getParaAfterSpace(attrs);
        if (sm.isParaAfterSpaceByChar(attrs)) {
            addWAttribute(spacing, "afterLines", Integer.toString(Math.round(after * 100)));
        } else if (after > 0) {
            addWAttribute(spacing, "after", Integer.toString(Math.round(after * 20)));
        }
        // Line spacing types as WmlPropertyReader sets them: 0 single, 1 one and a half, 2
        // double, 3 at least and 4 exactly (in points), 5 multiple (in lines).
        int lineType = sm.getParaLineSpaceType(attrs);
        float lineValue = sm.getParaLineSpaceValue(attrs);
        switch (lineType) {
            case 1:
                addWAttribute(spacing, "line", "360");
                addWAttribute(spacing, "lineRule", "auto");
                break;
            case 2:
                addWAttribute(spacing, "line", "480");
                addWAttribute(spacing, "lineRule", "auto");
                break;
            case 3:
                addWAttribute(spacing, "line", Integer.toString(Math.round(lineValue * 20)));
                addWAttribute(spacing, "lineRule", "atLeast");
                break;
            case 4:
                addWAttribute(spacing, "line", Integer.toString(Math.round(lineValue * 20)));
                addWAttribute(spacing, "lineRule", "exact");
                break;
            case 5:
                if (lineValue > 0) {
                    addWAttribute(spacing, "line", Integer.toString(Math.round(lineValue * 240)));
                    addWAttribute(spacing, "lineRule", "auto");
                }
                break;
            default:
                break;
        }
        if (spacing.attributeCount() > 0) {
            pPr.add(spacing);
        }
        if (ind.attributeCount() > 0) {
            pPr.add(ind);
        }

        int align = sm.getParaAlignType(attrs);
        if (align > 0 && align < ALIGNMENTS.length) {
            addWAttribute(addWElement(pPr, "jc"), "val", ALIGNMENTS[align]);
        }
        if (pPr.nodeCount() == 0) {
            pPr.detach();
        }
    }

    /**
     * A leaf of note type 2 (footnote) or 1 (endnote), as NoteReader sets it: in the body the
     * reference to the note the document keeps at the leaf's offset (area 104 or 105), numbered
     * in the order of the references; in a note body the note's own mark. The automatic mark
     * character itself writes no text; a custom mark follows as the leaf's text. Returns the run
     * written, or null.
     */
    private Element writeNoteMark(Element p, AttributeSet2 attrs, AttributeSet2 paraAttrs, long offset) {
        int noteType = this.styleManager.getNoteType(attrs);
        if (noteType != 1 && noteType != 2) {
            return null;
        }
        boolean footnote = noteType == 2;
        if (this.noteStory) {
            Element r = createRun(p, attrs, paraAttrs);
            addWElement(r, footnote ? "footnoteRef" : "endnoteRef");
            return r;
        }
        Paragraph note = footnote ? this.document.getFootNote(offset) : this.document.getEndNote(offset);
        Vector<Paragraph> notes = footnote ? this.footnotes : this.endnotes;
        if (note == null || notes.contains(note)) {
            return null;
        }
        notes.addElement(note);
        Element r = createRun(p, attrs, paraAttrs);
        Element reference = addWElement(r, footnote ? "footnoteReference" : "endnoteReference");
        if (this.styleManager.getNoteTextType(attrs) == 2) {
            addWAttribute(reference, "customMarkFollows", "1");
        }
        addWAttribute(reference, "id", Integer.toString(notes.size()));
        return r;
    }

    /**
     * The footnotes (endnotes) part: the separator and continuation separator (ids -1 and 0),
     * then each referenced note with the id of its reference and the paragraphs of its body.
     */
    private void writeNotes(boolean footnote) {
        Vector<Paragraph> notes = footnote ? this.footnotes : this.endnotes;
        if (notes.isEmpty()) {
            return;
        }
        RelationResolver saved = this.partRels;
        try {
            String kind = footnote ? "footnote" : "endnote";
            String partName = kind + "s.xml";
            RelationResolver rels = new RelationResolver();
            this.partRels = rels;
            this.noteStory = true;

            Document doc = DocumentHelper.createDocument();
            Element root = doc.addElement(new QName(kind + "s", this.wordNameSpace));
            addNamespaces(root);
            String[] separators = { "separator", "continuationSeparator" };
            for (int i = 0; i < separators.length; i++) {
                Element separator = addWElement(root, kind);
                addWAttribute(separator, "type", separators[i]);
                addWAttribute(separator, "id", Integer.toString(i - 1));
                addWElement(addWElement(addWElement(separator, "p"), "r"), separators[i]);
            }
            for (int i = 0; i < notes.size(); i++) {
                Element element = addWElement(root, kind);
                addWAttribute(element, "id", Integer.toString(i + 1));
                Paragraph note = notes.get(i);
                if (note instanceof ComposeElement) {
                    ComposeElement body = (ComposeElement) note;
                    int start = body.getStartParaRow(this.document);
                    int end = body.getEndParaRow(this.document);
                    for (int row = start; row < end; row++) {
                        Object[] items = this.mainSheet.getRow(row);
                        if (items == null || items[0] == null) {
                            continue;
                        }
                        writeParagraph(element, items, this.mainSheet.rowLength(row));
                    }
                }
                List<?> children = element.elements();
                if (children.isEmpty() || !"p".equals(((Element) children.get(children.size() - 1)).getName())) {
                    addWElement(element, "p");
                }
            }
            createXmlFile(this.wordFolder + File.separator + partName, doc);
            if (rels.hasRelationships()) {
                writeRelsFile(this.wordFolder, partName, rels);
            }
            this.contentType.addAlt("/word/" + partName, WML + kind + "s+xml");
            this.mainRelShip.addRelationship(REL + kind + "s", partName, null);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            this.noteStory = false;
            this.partRels = saved;
        }
    }

    /**
     * One text leaf: its run properties, then its text split at the special characters (tab,
     * line, page and column breaks, the non-breaking and optional hyphens 0x1E/0x1F, the shape
     * anchor). The paragraph mark and the other control
     * characters (field and note marks) write no text.
     */
    private void writeRun(Element p, TextLeafElement leaf, AttributeSet2 paraAttrs, long offset) {
        String text = leaf.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        AttributeSet2 attrs = leaf.getAttributes();
        Element r = writeNoteMark(p, attrs, paraAttrs, offset);
        StringBuilder buffer = new StringBuilder();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c >= 0x20 && isXmlChar(c)) {
                buffer.append(c);
                continue;
            }
            if (c == '\n' || c == '\r' && i == length - 1) {
                continue; // the paragraph mark
            }
            String kind = null;
            switch (c) {
                case '\t':
                    kind = "tab";
                    break;
                case 11:
                case 13:
                    kind = "br";
                    break;
                case 15:
                    kind = "page";
                    break;
                case '\f':
                    if (!this.sectionMark || !onlyParagraphEnd(text, i + 1)) {
                        kind = "page";
                    }
                    break;
                case 14:
                    kind = "column";
                    break;
                case 30:
                    kind = "noBreakHyphen";
                    break;
                case 31:
                    kind = "softHyphen";
                    break;
                case 8:
                    kind = "shape";
                    break;
                default:
                    break;
            }
            if (kind == null) {
                continue;
            }
            if (r == null) {
                r = createRun(p, attrs, paraAttrs);
            }
            flushText(r, buffer);
            if ("tab".equals(kind) || "noBreakHyphen".equals(kind) || "softHyphen".equals(kind)) {
                addWElement(r, kind);
            } else if ("br".equals(kind)) {
                addWElement(r, "br");
            } else if ("shape".equals(kind)) {
                writeShape(r, attrs);
            } else {
                addWAttribute(addWElement(r, "br"), "type", kind);
            }
        }
        if (buffer.length() > 0) {
            if (r == null) {
                r = createRun(p, attrs, paraAttrs);
            }
            flushText(r, buffer);
        }
    }

    /** True when the text from index on holds at most the paragraph mark. */
    private static boolean onlyParagraphEnd(String text, int index) {
        for (int i = index, n = text.length(); i < n; i++) {
            char c = text.charAt(i);
            if (c != '\n' && c != '\r') {
                return false;
            }
        }
        return true;
    }

    private static boolean isXmlChar(char c) {
        return c != 0xFFFE && c != 0xFFFF;
    }

    private void flushText(Element r, StringBuilder buffer) {
        if (buffer.length() == 0) {
            return;
        }
        Element t = addWElement(r, "t");
        String s = buffer.toString();
        if (s.charAt(0) == ' ' || s.charAt(s.length() - 1) == ' ') {
            t.addAttribute(QName.get("space", Namespace.XML_NAMESPACE), "preserve");
        }
        t.addText(s);
        buffer.setLength(0);
    }

    /**
     * A w:r with the run properties of the leaf, looked up over the paragraph's style as the
     * RTF writer does (the leaf first, then the paragraph's based style, then the default).
     */
    private Element createRun(Element p, AttributeSet2 attrs, AttributeSet2 paraAttrs) {
        Element r = addWElement(p, "r");
        writeRunProperties(r, attrs, paraAttrs);
        return r;
    }

    /** The w:rPr of a run or a style: fonts, bold, italic, caps, strike, hidden, colour, size, underline, script. */
    private void writeRunProperties(Element parent, AttributeSet2 attrs, AttributeSet2 paraAttrs) {
        Element rPr = addWElement(parent, "rPr");
        STAttrStyleManager sm = this.styleManager;

        String latin = sm.getLatinNameForFC(attrs, paraAttrs);
        String asia = sm.getAsiaNameForFC(attrs, paraAttrs);
        if (StyleParser.hasText(latin) || StyleParser.hasText(asia)) {
            Element fonts = addWElement(rPr, "rFonts");
            if (StyleParser.hasText(latin)) {
                addWAttribute(fonts, "ascii", latin);
                addWAttribute(fonts, "hAnsi", latin);
            }
            if (StyleParser.hasText(asia)) {
                addWAttribute(fonts, "eastAsia", asia);
            }
        }
        if (sm.isBold(attrs, paraAttrs)) {
            addWElement(rPr, "b");
        }
        if (sm.isItalic(attrs, paraAttrs)) {
            addWElement(rPr, "i");
        }
        int caps = sm.getCapsType(attrs, paraAttrs);
        if (caps == 1) {
            addWElement(rPr, "smallCaps");
        } else if (caps == 2) {
            addWElement(rPr, "caps");
        }
        int strike = sm.getStrikeType(attrs, paraAttrs);
        if (strike == 1) {
            addWElement(rPr, "strike");
        } else if (strike == 2) {
            addWElement(rPr, "dstrike");
        }
        if (sm.isHidden(attrs, paraAttrs)) {
            addWElement(rPr, "vanish");
        }
        com.android.a.a.g color = sm.getFontColor(attrs, paraAttrs);
        if (color != null) {
            addWAttribute(addWElement(rPr, "color"), "val", ColorUtil.colorToHex(color));
        }
        float size = sm.getFontSize(attrs, paraAttrs);
        if (size > 0) {
            addWAttribute(addWElement(rPr, "sz"), "val", Integer.toString(Math.round(size * 2)));
        }
        int underline = sm.getUnderlineType(attrs, paraAttrs);
        if (underline > 0 && underline < OoxConstants.underlineTypes.length) {
            Element u = addWElement(rPr, "u");
            addWAttribute(u, "val", OoxConstants.underlineTypes[underline]);
            com.android.a.a.g ulColor = sm.getUnderlineColor(attrs, paraAttrs);
            if (ulColor != null) {
                addWAttribute(u, "color", ColorUtil.colorToHex(ulColor));
            }
        }
        int script = sm.getScriptType(attrs, paraAttrs);
        if (script == 1 || script == 2) {
            addWAttribute(addWElement(rPr, "vertAlign"), "val", script == 1 ? "superscript" : "subscript");
        }
        if (rPr.nodeCount() == 0) {
            rPr.detach();
        }
    }

    /**
     * The shape anchored at a leaf (its autoshape index into table 49 of the auxiliary record) as
     * a w:drawing: wp:inline for shapes laid out in line (layout 6), wp:anchor for the others; a
     * picture as pic:pic with its image part, any other shape as wps:wsp. The shape properties
     * are written by ShapeWriter (docType 28).
     */
    private void writeShape(Element r, AttributeSet2 attrs) {
        // ShapeWriter adds the images of fills (writeBlipFillStretch, the texture fill) to the
        // context's mainRelShip: while a shape is written it is the rels of the part holding it.
        RelationResolver savedMain = this.mainRelShip;
        this.mainRelShip = this.partRels;
        try {
            int index = this.styleManager.getAutoshape(attrs);
            if (index < 0) {
                return;
            }
            Object stored = this.auxSheet.getObject(49, index);
            if (!(stored instanceof EditableObject)) {
                return;
            }
            EditableObject shape = (EditableObject) stored;
            int type = shape.getObjectType();
            boolean picture = type == 0 || type == 17;
            if (type == 22 || type == 21 || type == 3) {
                return; // groups, canvases and charts are not written
            }
            String embed = null;
            if (picture) {
                embed = this.shapeWriter.addImage(shape, null, this.partRels);
                if (embed == null) {
                    return;
                }
            }
            long cx = toEmu(shape.getWidth());
            long cy = toEmu(shape.getHeight());
            int id = this.drawingId++;

            Element drawing = addWElement(r, "drawing");
            boolean inline = shape.getLayoutType() == 6;
            Element frame = drawing.addElement(new QName(inline ? "inline" : "anchor", this.wpNameSpace));
            // The wrap distances DrawingReader stores (EMU to pixels), back to EMU.
            frame.addAttribute("distT", Long.toString(toEmu(shape.getLevelUp(false))));
            frame.addAttribute("distB", Long.toString(toEmu(shape.getLevelDown(false))));
            frame.addAttribute("distL", Long.toString(toEmu(shape.getLevelLeft(false))));
            frame.addAttribute("distR", Long.toString(toEmu(shape.getLevelRight(false))));
            if (!inline) {
                writeAnchor(frame, shape);
            }
            Element extent = frame.addElement(new QName("extent", this.wpNameSpace));
            extent.addAttribute("cx", Long.toString(cx));
            extent.addAttribute("cy", Long.toString(cy));
            if (!inline) {
                writeWrap(frame, shape);
            }
            Element docPr = frame.addElement(new QName("docPr", this.wpNameSpace));
            docPr.addAttribute("id", Integer.toString(id));
            String name = shape.getName();
            docPr.addAttribute("name", StyleParser.hasText(name) ? name : (picture ? "Picture " : "Shape ") + id);
            frame.addElement(new QName("cNvGraphicFramePr", this.wpNameSpace));

            Element graphic = addAElement(frame, "graphic");
            Element data = addAElement(graphic, "graphicData");
            if (picture) {
                data.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/picture");
                Element pic = data.addElement(new QName("pic", this.picNameSpace));
                Element nvPicPr = pic.addElement(new QName("nvPicPr", this.picNameSpace));
                Element cNvPr = nvPicPr.addElement(new QName("cNvPr", this.picNameSpace));
                cNvPr.addAttribute("id", Integer.toString(id));
                cNvPr.addAttribute("name", docPr.attributeValue("name"));
                nvPicPr.addElement(new QName("cNvPicPr", this.picNameSpace));
                Element blipFill = pic.addElement(new QName("blipFill", this.picNameSpace));
                Element blip = addAElement(blipFill, "blip");
                addRAttribute(blip, "embed", embed);
                addAElement(addAElement(blipFill, "stretch"), "fillRect");
                this.shapeWriter.writeShapeProperties(pic, shape, true);
            } else {
                data.addAttribute("uri", "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
                Element wsp = data.addElement(new QName("wsp", this.wpsNameSpace));
                wsp.addElement(new QName("cNvSpPr", this.wpsNameSpace));
                this.shapeWriter.writeShapeProperties(wsp, shape, false);
                wsp.addElement(new QName("bodyPr", this.wpsNameSpace));
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            this.mainRelShip = savedMain;
        }
    }

    /** Pixels to EMU: pixels / pixelsPerPoint gives points, 12700 EMU a point (as ShapeWriter). */
    private static long toEmu(float pixels) {
        return Math.round(pixels * 12700.0 / emo.commonkit.MeasureUtil.pixelsPerPoint);
    }

    /**
     * The wp:anchor attributes and positions: the references as DrawingReader reads them
     * (horizontal 0 margin, 1 page, 2 column, 3 character; vertical 0 margin, 1 page, 2
     * paragraph, 3 line), the alignment when one is set, else the shape's offset.
     */
    private void writeAnchor(Element anchor, EditableObject shape) {
        anchor.addAttribute("simplePos", "0");
        anchor.addAttribute("relativeHeight", Integer.toString(shape.getId() + 1));
        anchor.addAttribute("behindDoc", shape.getLayoutType() == 4 ? "1" : "0");
        anchor.addAttribute("locked", shape.isAnchorLock() ? "1" : "0");
        anchor.addAttribute("layoutInCell", shape.isTableLayout() ? "1" : "0");
        anchor.addAttribute("allowOverlap", shape.isAllowOverlap() ? "1" : "0");
        Element simplePos = anchor.addElement(new QName("simplePos", this.wpNameSpace));
        simplePos.addAttribute("x", "0");
        simplePos.addAttribute("y", "0");

        String[] horFrom = { "margin", "page", "column", "character" };
        String[] verFrom = { "margin", "page", "paragraph", "line" };
        String[] horAlign = { "left", "center", "right", "inside", "outside" };
        String[] verAlign = { "top", "center", "bottom", "inside", "outside" };

        int from = shape.getHorAlignTo();
        Element positionH = anchor.addElement(new QName("positionH", this.wpNameSpace));
        positionH.addAttribute("relativeFrom", from >= 0 && from < horFrom.length ? horFrom[from] : "column");
        int align = shape.getHorAlignType();
        if (align >= 0 && align < horAlign.length) {
            positionH.addElement(new QName("align", this.wpNameSpace)).addText(horAlign[align]);
        } else {
            positionH.addElement(new QName("posOffset", this.wpNameSpace)).addText(Long.toString(toEmu(shape.getX())));
        }
        from = shape.getVerAlignTo();
        Element positionV = anchor.addElement(new QName("positionV", this.wpNameSpace));
        positionV.addAttribute("relativeFrom", from >= 0 && from < verFrom.length ? verFrom[from] : "paragraph");
        align = shape.getVerAlignType();
        if (align >= 0 && align < verAlign.length) {
            positionV.addElement(new QName("align", this.wpNameSpace)).addText(verAlign[align]);
        } else {
            positionV.addElement(new QName("posOffset", this.wpNameSpace)).addText(Long.toString(toEmu(shape.getY())));
        }
    }

    /** The wrap element by layout type, as DrawingReader maps them (0 square ... 5 in front). */
    private void writeWrap(Element anchor, EditableObject shape) {
        // The side codes as DrawingReader.wrapTextType reads them: 0 both, 1 left, 2 right, 3 largest.
        String[] sides = { "bothSides", "left", "right", "largest" };
        int side = shape.getWrapTextType();
        String wrapText = side >= 0 && side < sides.length ? sides[side] : "bothSides";
        switch (shape.getLayoutType()) {
            case 0:
                anchor.addElement(new QName("wrapSquare", this.wpNameSpace)).addAttribute("wrapText", wrapText);
                break;
            case 1:
            case 2:
                Element wrap = anchor.addElement(new QName(shape.getLayoutType() == 1 ? "wrapTight" : "wrapThrough", this.wpNameSpace));
                wrap.addAttribute("wrapText", wrapText);
                Element polygon = wrap.addElement(new QName("wrapPolygon", this.wpNameSpace));
                polygon.addAttribute("edited", "0");
                String[][] points = { { "0", "0" }, { "0", "21600" }, { "21600", "21600" }, { "21600", "0" }, { "0", "0" } };
                for (int i = 0; i < points.length; i++) {
                    Element point = polygon.addElement(new QName(i == 0 ? "start" : "lineTo", this.wpNameSpace));
                    point.addAttribute("x", points[i][0]);
                    point.addAttribute("y", points[i][1]);
                }
                break;
            case 3:
                anchor.addElement(new QName("wrapTopAndBottom", this.wpNameSpace));
                break;
            default:
                anchor.addElement(new QName("wrapNone", this.wpNameSpace));
                break;
        }
    }

    /**
     * A table of the auxiliary record (table 89, the index under key 16048 of the paragraph):
     * its sheet gives the grid (the last column is the row end, as the UOF writer leaves it
     * out), the merged ranges and each cell's paragraphs, which are rows of the sheet's record.
     */
    private Element writeTable(Element parent, Paragraph paragraph) {
        try {
            int tableIndex = PackedTable.lookup(paragraph.getOtherAttr(), 16048);
            if (tableIndex < 0) {
                return null;
            }
            Object stored = this.auxSheet.getObject(89, tableIndex);
            if (!(stored instanceof TableModel)) {
                return null;
            }
            TableModel table = (TableModel) stored;
            DoorsDocument owner = this.iBinder;
            Workbook book = owner == null ? null : owner.getWorkBook();
            SheetView sheet = book == null ? null : book.getSheet(table.getSheetID());
            DoorsRecord record = sheet == null ? null : sheet.getRecord();
            if (record == null) {
                return null;
            }
            int rowCount = table.getRowCount();
            int columnCount = table.getColCount() - 1;
            if (rowCount <= 0 || columnCount <= 0) {
                return null;
            }
            Element tbl = addWElement(parent, "tbl");
            Element tblPr = addWElement(tbl, "tblPr");
            Element tblW = addWElement(tblPr, "tblW");
            addWAttribute(tblW, "w", "0");
            addWAttribute(tblW, "type", "auto");
            Element borders = addWElement(tblPr, "tblBorders");
            String[] sides = { "top", "left", "bottom", "right", "insideH", "insideV" };
            for (String side : sides) {
                Element border = addWElement(borders, side);
                addWAttribute(border, "val", "single");
                addWAttribute(border, "sz", "4");
                addWAttribute(border, "space", "0");
                addWAttribute(border, "color", "auto");
            }
            Element grid = addWElement(tbl, "tblGrid");
            for (int j = 0; j < columnCount; j++) {
                // Column widths in thousandths of a point; unset is 25 points, as the UOF writer.
                int width = sheet.getColumnAttr(j, 16263);
                if (width == Integer.MAX_VALUE) {
                    width = 25000;
                }
                addWAttribute(addWElement(grid, "gridCol"), "w", Integer.toString(Math.round(width / 1000f * 20)));
            }
            Vector<CellRange> merged = sheet.getMergedRanges();
            for (int i = 0; i < rowCount; i++) {
                Element tr = addWElement(tbl, "tr");
                for (int j = 0; j < columnCount; j++) {
                    CellRange range = findRange(merged, i, j);
                    if (range != null && j != range.getStartColumn()) {
                        continue; // covered by the span of the range's first column
                    }
                    Element tc = addWElement(tr, "tc");
                    Element tcPr = addWElement(tc, "tcPr");
                    int span = 1;
                    if (range != null) {
                        span = Math.min(range.getColumnCount(), columnCount - j);
                        if (span > 1) {
                            addWAttribute(addWElement(tcPr, "gridSpan"), "val", Integer.toString(span));
                        }
                        if (range.getRowCount() > 1) {
                            Element vMerge = addWElement(tcPr, "vMerge");
                            if (i == range.getStartRow()) {
                                addWAttribute(vMerge, "val", "restart");
                            }
                        }
                    }
                    boolean hasParagraph = false;
                    if (range == null || i == range.getStartRow()) {
                        Object value = TableUtils.getCellValue(sheet, i, j);
                        if (value instanceof CellRange) {
                            CellRange cell = (CellRange) value;
                            int start = cell.getStartRow();
                            int end = start + cell.getRowCount();
                            for (int k = start; k < end; k++) {
                                Object[] items = record.getRow(k);
                                if (items == null || items[0] == null) {
                                    continue;
                                }
                                Element written = writeParagraph(tc, items, record.rowLength(k));
                                hasParagraph |= written != null;
                            }
                        }
                    }
                    // A cell ends with a paragraph; a table as its last child needs one after it.
                    List<?> children = tc.elements();
                    if (!hasParagraph || !"p".equals(((Element) children.get(children.size() - 1)).getName())) {
                        addWElement(tc, "p");
                    }
                    if (tcPr.nodeCount() == 0) {
                        tcPr.detach();
                    }
                    j += span - 1;
                }
                if (tr.elements().isEmpty()) {
                    addWElement(addWElement(tr, "tc"), "p");
                }
            }
            return tbl;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return null;
        }
    }

    private static CellRange findRange(Vector<CellRange> ranges, int row, int column) {
        if (ranges == null) {
            return null;
        }
        for (int i = 0, n = ranges.size(); i < n; i++) {
            CellRange range = ranges.get(i);
            if (range != null && range.contains(row, column)) {
                return range;
            }
        }
        return null;
    }

    /**
     * The section properties: header and footer references, type, page size and margins, the
     * column count and the title page flag.
     */
    private void writeSectionProperties(Element parent, ComposeElement section, int index) {
        AttributeSet2 attrs = section.getAttributes();
        STAttrStyleManager sm = this.styleManager;
        Element sectPr = addWElement(parent, "sectPr");

        writeStories(sectPr, index, false);
        writeStories(sectPr, index, true);

        int type = sm.getSectionType(attrs);
        if (type > 0 && type < SECTION_TYPES.length) {
            addWAttribute(addWElement(sectPr, "type"), "val", SECTION_TYPES[type]);
        }

        short[] paper = sm.getSectionPaper(attrs);
        short[] margin = sm.getSectionMargin(attrs);
        int width = Math.round(sm.getPaperWidth(paper) * 20);
        int height = Math.round(sm.getPaperHeight(paper) * 20);
        Element pgSz = addWElement(sectPr, "pgSz");
        addWAttribute(pgSz, "w", Integer.toString(width));
        addWAttribute(pgSz, "h", Integer.toString(height));
        if (sm.getMarginDirection(margin) == 0) {
            addWAttribute(pgSz, "orient", "landscape");
        }
        Element pgMar = addWElement(sectPr, "pgMar");
        addWAttribute(pgMar, "top", Integer.toString(Math.round(sm.getAboveMargin(margin) * 20)));
        addWAttribute(pgMar, "right", Integer.toString(Math.round(sm.getRightMargin(margin) * 20)));
        addWAttribute(pgMar, "bottom", Integer.toString(Math.round(sm.getBelowMargin(margin) * 20)));
        addWAttribute(pgMar, "left", Integer.toString(Math.round(sm.getLeftMargin(margin) * 20)));
        addWAttribute(pgMar, "header", Integer.toString(Math.round(sm.getHeaderSpace(margin) * 20)));
        addWAttribute(pgMar, "footer", Integer.toString(Math.round(sm.getFooterSpace(margin) * 20)));
        addWAttribute(pgMar, "gutter", Integer.toString(Math.round(sm.getBindingLine(margin) * 20)));

        int columns = sm.getColumnCount(attrs);
        if (columns > 1) {
            // w:cols as StyleParser.parseColumns reads it back: space and sep, and for columns of
            // their own widths equalWidth 0 with one w:col each (the last without space after it)
            Element cols = addWElement(sectPr, "cols");
            addWAttribute(cols, "num", Integer.toString(columns));
            float[] spaces = sm.getColumnSpace(attrs);
            if (spaces != null && spaces.length > 0) {
                addWAttribute(cols, "space", Integer.toString(Math.round(spaces[0] * 20)));
            }
            if (sm.getColumnHasLines(attrs)) {
                addWAttribute(cols, "sep", "1");
            }
            float[] widths = sm.getColumnWidth(attrs);
            if (!sm.getColumnIsSameWidth(attrs) && widths != null) {
                addWAttribute(cols, "equalWidth", "0");
                for (int i = 0; i < columns && i < widths.length; i++) {
                    Element col = addWElement(cols, "col");
                    addWAttribute(col, "w", Integer.toString(Math.round(widths[i] * 20)));
                    if (i < columns - 1 && spaces != null && i < spaces.length) {
                        addWAttribute(col, "space", Integer.toString(Math.round(spaces[i] * 20)));
                    }
                }
            }
        }
        if (sm.getSectionFirstPage(attrs)) {
            addWElement(sectPr, "titlePg");
        }
    }

    /**
     * The header (or footer) stories of a section, tables 102 (103) at section * 3 + slot, each
     * written as its own part and referenced from the sectPr. In the first section a slot whose
     * area flag is set is left out, as the UOF writer does.
     */
    private void writeStories(Element sectPr, int sectionIndex, boolean footer) {
        int table = footer ? 103 : 102;
        Object[] stories = this.mainSheet.getObjects(table);
        if (stories == null) {
            return;
        }
        for (int slot = 0; slot < STORY_SLOTS.length; slot++) {
            int index = sectionIndex * 3 + slot;
            if (index >= stories.length || !(stories[index] instanceof ComposeElement)) {
                continue;
            }
            if (sectionIndex == 0 && WpTextUtils.isAreaFlagSet(this.document, table, index)) {
                continue;
            }
            String target = writeStory((ComposeElement) stories[index], footer);
            if (target == null) {
                continue;
            }
            String rId = this.mainRelShip.addRelationship(REL + (footer ? "footer" : "header"), target, null);
            Element reference = addWElement(sectPr, footer ? "footerReference" : "headerReference");
            addWAttribute(reference, "type", STORY_SLOTS[slot]);
            addRAttribute(reference, "id", rId);
        }
    }

    /** A header or footer part (w:hdr / w:ftr) with the story's paragraphs; returns its target. */
    private String writeStory(ComposeElement story, boolean footer) {
        RelationResolver saved = this.partRels;
        try {
            String name = footer ? "footer" + (++this.footerCount) : "header" + (++this.headerCount);
            String partName = name + ".xml";
            RelationResolver rels = new RelationResolver();
            this.partRels = rels;

            Document doc = DocumentHelper.createDocument();
            Element root = doc.addElement(new QName(footer ? "ftr" : "hdr", this.wordNameSpace));
            addNamespaces(root);
            int start = story.getStartParaRow(this.document);
            int end = story.getEndParaRow(this.document);
            for (int row = start; row < end; row++) {
                Object[] items = this.mainSheet.getRow(row);
                if (items == null || items[0] == null) {
                    continue;
                }
                writeParagraph(root, items, this.mainSheet.rowLength(row));
            }
            List<?> children = root.elements();
            if (children.isEmpty() || !"p".equals(((Element) children.get(children.size() - 1)).getName())) {
                addWElement(root, "p");
            }
            createXmlFile(this.wordFolder + File.separator + partName, doc);
            if (rels.hasRelationships()) {
                writeRelsFile(this.wordFolder, partName, rels);
            }
            this.contentType.addAlt("/word/" + partName, WML + (footer ? "footer+xml" : "header+xml"));
            return partName;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return null;
        } finally {
            this.partRels = saved;
        }
    }

    /** The w:styleId of the style at an index of the style table (table 50 of the auxiliary record). */
    private static String styleId(int index) {
        return "S" + index;
    }

    /**
     * styles.xml: every style of the style table (row 0 of table 50 names them with a one-digit
     * type prefix, types 1 and 3 paragraph styles, 0 and 2 character styles; the style at index
     * n is row n + 2), with its name, its based style (key -307) and its paragraph and run
     * properties as the style manager resolves them. Style 0 is the default paragraph style, as
     * DocReader bases a paragraph without a style on it.
     */
    private void writeStyles() {
        Object stored = this.styleManager.getData(this.auxSheet, 50, 0);
        if (!(stored instanceof String[])) {
            return;
        }
        String[] names = (String[]) stored;
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(new QName("styles", this.wordNameSpace));
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name == null || name.length() < 2) {
                continue;
            }
            short[] attrs = this.styleManager.getStyle(i);
            if (attrs == null) {
                continue;
            }
            int kind = this.styleManager.getStyleType(i);
            boolean paragraph = kind == 1 || kind == 3;
            if (!paragraph && kind != 0 && kind != 2) {
                continue;
            }
            Element style = addWElement(root, "style");
            addWAttribute(style, "type", paragraph ? "paragraph" : "character");
            if (i == 0 && paragraph) {
                addWAttribute(style, "default", "1");
            }
            addWAttribute(style, "styleId", styleId(i));
            // A built-in style (its id at key -271) takes its English name, as the RTF and UOF
            // writers name it and WmlStyleReader maps it back; other styles keep their own name.
            addWAttribute(addWElement(style, "name"), "val",
                    DocumentXmlWriter.appendRevisionInfo(this.styleManager.getStyleID(attrs), name.substring(1)));
            int base = PackedTable.lookup(attrs, -307);
            if (base >= 0 && base != i && base < names.length && names[base] != null) {
                addWAttribute(addWElement(style, "basedOn"), "val", styleId(base));
            }
            // The follow style (key -12), as the RTF writer's \snext; left out when it is the style itself.
            int next = PackedTable.lookup(attrs, -12);
            if (paragraph && next >= 0 && next != i && next < names.length && names[next] != null) {
                addWAttribute(addWElement(style, "next"), "val", styleId(next));
            }
            SimpleAttributeSet set = new SimpleAttributeSet(attrs);
            if (paragraph) {
                writeParagraphProperties(style, set, -1);
                this.paragraphStyles.add(Integer.valueOf(i));
            }
            writeRunProperties(style, set, set);
        }
        createXmlFile(this.wordFolder + File.separator + "styles.xml", doc);
        this.contentType.addAlt("/word/styles.xml", WML + "styles+xml");
        this.mainRelShip.addRelationship(REL + "styles", "styles.xml", null);
    }

    /**
     * numbering.xml: each list record (table 52 of the auxiliary record) of index -1 as an abstractNum with
     * its levels (tables 53 to 61 at the list's index; one level when the list is tabbed), and a
     * num of id index + 1 over it, as the RTF writer's list and override tables read them.
     */
    private void writeNumbering() {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(new QName("numbering", this.wordNameSpace));
        int count = this.auxSheet.rowLength(52);
        Vector<Integer> written = new Vector<Integer>();
        for (int index = 0; index < count; index++) {
            Object stored = this.auxSheet.getRecord(52, index);
            if (!(stored instanceof RangeStyle)) {
                continue;
            }
            RangeStyle list = (RangeStyle) stored;
            written.addElement(Integer.valueOf(index));
            if (list.getIndex() >= 0) {
                continue;
            }
            Element abstractNum = addWElement(root, "abstractNum");
            addWAttribute(abstractNum, "abstractNumId", Integer.toString(index));
            addWAttribute(addWElement(abstractNum, "multiLevelType"), "val", list.isTabbed() ? "singleLevel" : "multilevel");
            int levels = list.isTabbed() ? 1 : 9;
            for (int level = 0; level < levels; level++) {
                Object levelStyle = this.auxSheet.getRecord(53 + level, index);
                if (levelStyle instanceof TextStyle) {
                    writeListLevel(abstractNum, (TextStyle) levelStyle, level);
                }
            }
        }
        // The nums follow all abstractNums, as the schema orders them. A list made for a
        // lvlOverride (NumberingParser) holds only its overridden levels over the list at its
        // index: its num names that abstractNum and writes its levels as lvlOverrides, with a
        // startOverride when the list is compact.
        for (int index : written) {
            RangeStyle list = (RangeStyle) this.auxSheet.getRecord(52, index);
            int base = list.getIndex() >= 0 ? list.getIndex() : index;
            Element num = addWElement(root, "num");
            addWAttribute(num, "numId", Integer.toString(index + 1));
            addWAttribute(addWElement(num, "abstractNumId"), "val", Integer.toString(base));
            for (int level = 0; base != index && level < 9; level++) {
                Object levelStyle = this.auxSheet.getRecord(53 + level, index);
                if (levelStyle instanceof TextStyle) {
                    TextStyle levelFormat = (TextStyle) levelStyle;
                    Element override = addWElement(num, "lvlOverride");
                    addWAttribute(override, "ilvl", Integer.toString(level));
                    if (list.isCompact()) {
                        addWAttribute(addWElement(override, "startOverride"), "val", Integer.toString(Math.max(levelFormat.getLevel(), 0)));
                    }
                    writeListLevel(override, levelFormat, level);
                }
            }
        }
        createXmlFile(this.wordFolder + File.separator + "numbering.xml", doc);
        this.contentType.addAlt("/word/numbering.xml", WML + "numbering+xml");
        this.mainRelShip.addRelationship(REL + "numbering", "numbering.xml", null);
    }

    /**
     * One w:lvl from the level style as NumberingParser builds it: start (getLevel), number type,
     * restart marker, legal numbering, suffix (kind 1 space, 2 nothing), the level text with the
     * placeholder characters 0 to 8 as %1 to %9, alignment (spacing mode 1 center, 2 right),
     * the indents (the right indent value holds w:ind left, the left indent value left plus the
     * first line indent) with the number tab, and the bullet font of the level's run attributes.
     */
    private void writeListLevel(Element abstractNum, TextStyle style, int level) {
        Element lvl = addWElement(abstractNum, "lvl");
        addWAttribute(lvl, "ilvl", Integer.toString(level));
        addWAttribute(addWElement(lvl, "start"), "val", Integer.toString(Math.max(style.getLevel(), 0)));
        int type = style.getType();
        // ST_NumberFormat names by the MSONFC type, as StyleParser reads them (127 and -1, nfc 255, none; type 40 has no name)
        String format = type == 127 || type == -1 ? "none" : type >= 0 && type < OoxConstants.numberFormats.length && !OoxConstants.numberFormats[type].isEmpty() ? OoxConstants.numberFormats[type] : "decimal";
        addWAttribute(addWElement(lvl, "numFmt"), "val", format);
        int marker = style.getMarker();
        if (style.isLocked()) {
            if (marker >= 1 && marker <= 8 && marker != level) {
                addWAttribute(addWElement(lvl, "lvlRestart"), "val", Integer.toString(marker));
            }
        } else if (level > 0) {
            addWAttribute(addWElement(lvl, "lvlRestart"), "val", "0");
        }
        if (style.isWrapped()) {
            addWElement(lvl, "isLgl");
        }
        int kind = style.getKind();
        if (kind == 1 || kind == 2) {
            addWAttribute(addWElement(lvl, "suff"), "val", kind == 1 ? "space" : "nothing");
        }
        StringBuilder text = new StringBuilder();
        char[] chars = style.getChars();
        if (chars != null) {
            for (char c : chars) {
                if (c <= 8) {
                    text.append('%').append((char) ('1' + c));
                } else {
                    text.append(c);
                }
            }
        }
        addWAttribute(addWElement(lvl, "lvlText"), "val", text.toString());
        int align = style.getSpacingMode();
        addWAttribute(addWElement(lvl, "lvlJc"), "val", align == 1 ? "center" : align == 2 ? "right" : "left");

        Element pPr = addWElement(lvl, "pPr");
        if (!style.isFlagged()) {
            Element tab = addWElement(addWElement(pPr, "tabs"), "tab");
            addWAttribute(tab, "val", "num");
            addWAttribute(tab, "pos", Integer.toString(Math.round(style.getFirstLineIndentValue() * 20)));
        }
        int left = Math.round(style.getRightIndentValue() * 20);
        int first = Math.round(style.getLeftIndentValue() * 20) - left;
        Element ind = addWElement(pPr, "ind");
        addWAttribute(ind, "left", Integer.toString(left));
        if (first < 0) {
            addWAttribute(ind, "hanging", Integer.toString(-first));
        } else if (first > 0) {
            addWAttribute(ind, "firstLine", Integer.toString(first));
        }

        short[] ranges = style.getRanges();
        if (ranges != null && ranges.length > 0 && AttributeTextBuilder.containsAttrSafe(ranges, 106)) {
            String font = this.styleManager.getLatinNameForFC(new SimpleAttributeSet(ranges));
            if (StyleParser.hasText(font)) {
                Element fonts = addWElement(addWElement(lvl, "rPr"), "rFonts");
                addWAttribute(fonts, "ascii", font);
                addWAttribute(fonts, "hAnsi", font);
                addWAttribute(fonts, "hint", "default");
            }
        }
    }

    /**
     * settings.xml: the odd and even pages flag that the headers' even slots need, and the
     * default tab stop.
     */
    private void writeSettings() {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(new QName("settings", this.wordNameSpace));
        root.add(this.relNameSpace);
        int tab = Math.round(this.styleManager.getDocTab(this.document) * 20);
        if (tab > 0) {
            addWAttribute(addWElement(root, "defaultTabStop"), "val", Integer.toString(tab));
        }
        if (this.styleManager.getSectionOddEvenPage(this.document)) {
            addWElement(root, "evenAndOddHeaders");
        }
        createXmlFile(this.wordFolder + File.separator + "settings.xml", doc);
        this.contentType.addAlt("/word/settings.xml", WML + "settings+xml");
        this.mainRelShip.addRelationship(REL + "settings", "settings.xml", null);
    }

    @Override
    public void dispose() {
        if (this.shapeWriter != null) {
            this.shapeWriter.release();
            this.shapeWriter = null;
        }
        super.dispose();
        this.document = null;
        this.styleManager = null;
        this.partRels = null;
        this.paragraphStyles.clear();
        this.footnotes.clear();
        this.endnotes.clear();
    }
}
