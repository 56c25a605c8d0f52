package emo.fc.export;

import com.android.a.a.g;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.fc.util.ExceptionLog;
import emo.layout.ColorHelper;
import emo.pg.model.group.Slide;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import app.wp.control.TextObject;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.html.sax.IProcessor;

/**
 * Base importer; the write position is carried between calls in the protected counters, and
 * subclasses supply processElement.
 */
public abstract class AbstractDocumentImporter implements IProcessor {

    protected Element sectionElement;

    protected AttributeStyleManager attrManager;

    protected long fieldSerial;

    protected long endOffset;

    /**
     * The methods shown use this as the next paragraph row in bodyTree.
     */
    protected int fontSizeHalfPoints;

    protected int state;

    protected DocumentState composeContext;

    protected DoorsRecord bodyTree;

    protected DoorsRecord dataStore;

    protected WPDocument document2;

    protected WPDocument wpDocumentCopy;

    protected String unitName;

    protected Vector<TextSegment> rangeList;

    /** End offset reached in the data store while filling the document copy. */
    protected long copyEndOffset;

    protected int fontIndex;

    protected int endCharIndex;

    /**
     * Next index for ranges stored under 200; never reset here.
     */
    private int elementSeq;

    protected void applyColorScheme(int colorSchemeIndex,
                                    ComposeElement element) {
        // -1 means no colour scheme. Flag 0 of document2 is raised only for the duration of
        // setSectionAttributes and cleared right after.
        if (colorSchemeIndex != -1) {
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            attrManager.setFontColorScheme(attrs, colorSchemeIndex);
            this.document2.setFlag(0, true);
            long startOffset = element.getStartOffset(this.document2);

            WPDocument document = this.document2;
            document.setSectionAttributes(startOffset, element.getEndOffset(document)
                    - startOffset, attrs);
            this.document2.setFlag(0, false);
        }

        // Paragraph rows are checked even when no colour scheme was given.
        int startParaRow = element.getStartParaRow(null);
        int endParaRow = element.getEndParaRow(null);

        DoorsRecord sheet = element.getSheet();
        // Stops at the first paragraph whose bullet style has a level other than -1: the numbering
        // of the whole element is recalculated once and the method returns. Integer.MIN_VALUE
        // marks a paragraph with no bullet index.
        for (int paraRow = startParaRow; paraRow < endParaRow; paraRow++) {
            TextRangeElement r = (TextRangeElement) sheet.getObject(paraRow,
                    0);
            int BNIndex = attrManager.getBNIndex(r);
            if (BNIndex != Integer.MIN_VALUE) {
                TextStyle style = (TextStyle) sheet.getFormatTable()
                        .getObject(53, BNIndex);
                if (style != null && style.getLevel() != -1) {
                    PListHandler.recalPGBNSequence(
                            document2,
                            element.getStartOffset(document2),
                            element.getEndOffset(document2));
                    return;
                }
            }
        }
    }

    /**
     * The import mode; in mode 2 the complex text font size is set as well.
     */
    protected int importMode;

    /**
     * Gives f1 a TextObject editor over one new paragraph: with z1 in bodyTree and document2,
     * otherwise in the document copy.
     */
    protected void insertObjectElement(EditableObject f1,
                                       int i1, boolean z1, int i2) {
        SolidObjectEditor editor = f1.getEditor();
        // Any editor other than a TextObject makes the call do nothing; this is what lets the
        // casts to TextObject below succeed.
        if (editor != null && !(editor instanceof TextObject)) {
            return;
        }
        SimpleAttributeSet h1 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
        attrManager.setBasedStyle(h1, i1);
        composeContext.primaryModel = h1;

        if (z1) {
            appendTextRun(new SimpleAttributeSet(DefaultAttrs.DEFAULT),
                    ExportConstants.PARAGRAPH_MARK);
            // fieldSerial and endOffset both take the offset writeText returns, replacing the
            // length appendTextRun added to fieldSerial.
            fieldSerial = endOffset = writeText(bodyTree, fontSizeHalfPoints,
                    endOffset);
            // fontSizeHalfPoints serves here as the next paragraph row; the range below spans the
            // single row just written, e.g. 7 becomes 8 and the range is rows 7 to 8.
            fontSizeHalfPoints += 1;
            composeContext.reset();

            WPDocument document = document2;
            ComposeElement range;
            range = (ComposeElement) WpTextUtils.createComposeRange(document,
                    null, fontSizeHalfPoints - 1, fontSizeHalfPoints);

            // elementSeq only grows, so each stored range gets its own index under 200.
            bodyTree.putObject(200, elementSeq++, range);

            TextObject object = (TextObject) f1.getEditor();
            if (object == null) {
                object = new TextObject(dataStore, 10);
                f1.setEditor(object);
            }
            object.setEditingRange(range, null);
            applyColorScheme(i2, range);
        } else {

            // fontIndex keeps the row where this object's text begins; once endCharIndex is bumped
            // the range covers exactly that one row, e.g. endCharIndex 3 gives rows 3 to 4.
            this.fontIndex = this.endCharIndex;
            WPDocument hf = document2;
            // writeText below starts from offset 0 for every object handled in this branch.
            copyEndOffset = 0;
            // The text is written into the document copy; the original document is restored at the end.
            document2 = wpDocumentCopy;

            SimpleAttributeSet h2;
            String text;
            // Owner kind 5 with object type 12 gets the notes prompt and hides the slide at the
            // owner's index; the trailing "\r" ends the paragraph as the paragraph mark does in
            // the other case.
            if (f1.getOwner().getKind() == 5 && f1.getObjectType() == 12) {
                Slide slide = (Slide) this.bodyTree.getObject(104, f1
                        .getOwner().getIndex());
                slide.setHidden2(true);
                h2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                text = SlidePromptStrings.addNotesPrompt + "\r";
            } else {
                h2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                text = ExportConstants.PARAGRAPH_MARK;
            }
            appendTextRun(h2, text);
            fieldSerial = copyEndOffset = writeText(dataStore, endCharIndex, copyEndOffset);
            endCharIndex += 1;
            composeContext.reset();

            TextObject object = (TextObject) f1.getEditor();
            if (object == null) {
                object = new TextObject(dataStore, 14);
                f1.setEditor(object);
            }
            ComposeElement range = new ComposeElement(dataStore,
                    this.fontIndex, this.endCharIndex,
                    ((AttributeStyleManager) this.document2
                            .getAttributeStyleManager())
                            .createElementAttrs(-1, 0x1000000C), (short) 350);
            range.setDataByPointer(this.document2);
            object.setEditingRange(range, null);
            // 对象内容在拷贝WPDocument中的范围，装载到被拷贝指定到的对象TextObject中。

            applyColorScheme(i2, range);
            this.document2 = hf;

        }
    }

    protected void applyDefaultFont(SimpleAttributeSet h1) {
        // Overwrites any Latin name, Asian name and size already in h1; the size is 10.5.
        attrManager.setLatinName(h1, "Times New Roman");
        attrManager.setAsiaName(h1, "宋体");
        attrManager.setFontSize(h1, 10.5f);
    }

    protected void appendTextRun(SimpleAttributeSet h1, String string) {
        // Text for which hasText is false is dropped: no model, no string, no counter or offset
        // change.
        if (StyleParser.hasText(string)) {
            // The based style goes into h1 before applyInsertRevision derives h2, and h2, not h1,
            // is what gets stored.
            applyBasedStyle(h1);
            SimpleAttributeSet h2 = applyInsertRevision(h1);
            // modelList and stringList grow in step, so entry n of one belongs to entry n of the
            // other; counter counts the pairs.
            composeContext.modelList.addElement(h2);
            composeContext.stringList.addElement(string);

            composeContext.counter += 1;
            // fieldSerial advances by the string length, e.g. 3 for "abc".
            fieldSerial += string.length();
        }
    }

    /**
     * The document name.
     */
    protected String documentName;

    /**
     * Sets the document name.
     */
    public void setSourceName(String name) {
        this.documentName = name;
    }

    /**
     * Looks up the u0050 element below the root of the given document.
     */
    public void readRootElement(Document source) {
        Element element = source.getRootElement();
        // With no root element sectionElement keeps its previous value.
        if (element == null) {
            return;
        }
        sectionElement = XmlElementUtil.findChildByLocId(element, "u0050");
    }

    public abstract void processElement(Element element2);

    /**
     * Reads the children of the element as the text content of the given
     * object and attaches the resulting range to it.
     */
    protected void processObjectElement(Element element, EditableObject f1,
                                        int i1) {
        if (element == null || f1 == null)
            return;
        List list = element.elements();

        // startParaRow and startOffset mark where this object's text begins, so the range built
        // after the loop covers just the rows the children added; with no children it spans no
        // rows.
        int i, startParaRow = this.fontSizeHalfPoints, c, size = list.size();
        long startOffset = fieldSerial;
        // c counts only non-null children and is passed as their position.
        for (i = 0, c = 0; i < size; i++) {
            pushStyle();
            Element e = (Element) list.get(i);
            if (e != null) {
                processNode(e, true, c);
                popStyle();
                c++;
            }
        }
        // Only one single-character paragraph was added: take it back and wrap the element instead.
        if (ColorHelper.isBoundaryTypeB(f1.getObjectType())
                && this.fontSizeHalfPoints - startParaRow == 1
                && this.fieldSerial - startOffset == 1L) {
            // Counters go back before the row is deleted and the element rewrapped, so
            // wrapTextRange writes from where the children started; a start at row 4, offset 120
            // ends back at row 4, offset 120 rather than row 5, offset 121.
            this.fieldSerial = startOffset;
            this.fontSizeHalfPoints = startParaRow;
            this.endOffset = startOffset;
            this.bodyTree.deleteRange(startParaRow, 1);
            // pushContext(5) is paired with restoreState below, and the early return skips
            // building a range for the object.
            pushContext(5);
            wrapTextRange(element, f1, i1);
            restoreState();
            return;
        }
        TextObject object = (TextObject) f1.getEditor();
        if (object == null) {
            object = new TextObject(dataStore, 10);
            f1.setEditor(object);
        } else {
            // An existing editor is switched to type 10, the same type a new one gets.
            object.setEditorType(10);
        }

        WPDocument document = this.document2;

        ComposeElement range = (ComposeElement) WpTextUtils
                .createComposeRange(document, null, startParaRow,
                this.fontSizeHalfPoints);
        // 写入到文档表中。
        bodyTree.putObject(200, elementSeq++, range);
        object.setEditingRange(range, null);
        applyColorScheme(i1, range);
    }

    private String[] fontAttrNames;
    private String[] underlineAttrNames;
    private String[] kuohaoAttrNames;
    protected void applyFontAttributes(Element n1, SimpleAttributeSet h1) {
        try {
            List list = n1.elements();
            int i, childCount = list.size();
            Element element;
            String id;
            String attrName;
            String attr;
            String[] attrNames;
            for (i = 0; i < childCount; i++) {
                element = (Element) list.get(i);
                id = element.attributeValue("locID");
                if ("t0088".equals(id)) // Font.
                {
                    attrName = element.attributeValue("attrList");
                    if (attrName != null) {
                        // The names are parsed from the first font element and reused for later
                        // ones; a list of other than seven names clears the cache so the next
                        // element parses its own.
                        if (fontAttrNames == null) {
                            fontAttrNames = LayoutContext.parseList(attrName);
                        }
                        if (fontAttrNames.length == 7) {
                            attrName = element.attributeValue(fontAttrNames[0]);
                            if (StyleParser.hasText(attrName)) {
                                attrManager.setLatinName(h1, getLabel(attrName, 0));
                            }

                            attrName = element.attributeValue(fontAttrNames[1]);
                            if (StyleParser.hasText(attrName)) {
                                attrManager.setAsiaName(h1, getLabel(attrName, 1));
                            }

                            attrName = element.attributeValue(fontAttrNames[2]);
                            if (StyleParser.hasText(attrName)) {
                                attrManager.setReplaceFontName(h1, getLabel(attrName, 0));
                            }

                            attrName = element.attributeValue(fontAttrNames[3]);
                            if (StyleParser.hasText(attrName)) {
                                // The stored flag is the inverse of the parsed value.
                                attrManager.setFarEastScript(h1, !LayoutContext.parseBoolean(attrName));
                            }

                            attrName = element.attributeValue(fontAttrNames[4]);
                            if (StyleParser.hasText(attrName)) {
                                // 12 is the fallback passed to the parser. A negative size is
                                // mirrored and the result clamped to 1..1638, e.g. "-0.5" gives 1
                                // and "2000" gives 1638.
                                float fontSize = LayoutContext.parseFloatValue(attrName, 12f);
                                if (fontSize < 0f) {
                                    fontSize = -fontSize;
                                }
                                if (fontSize < 1) {//1-1638
                                    fontSize = 1;
                                } else if (fontSize > 1638f) {
                                    fontSize = 1638f;
                                }
                                attrManager.setFontSize(h1, fontSize);
                                if (importMode == 2) {
                                    attrManager.setFontSizeComplexText(h1, fontSize);
                                }
                            }

                            // Name index 5 is not read.
                            attrName = element.attributeValue(fontAttrNames[6]);
                            if (StyleParser.hasText(attrName)) {
                                attrManager.setFontColor(h1, LayoutContext.parseColor(attrName));
                            }
                        } else {
                            fontAttrNames = null;
                        }
                    }
                } else if ("t0089".equals(id)) // bold
                {
                    attrNames = LayoutContext.parseList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setBold(h1, LayoutContext.parseBoolean(attrName));
                        }
                    }
                } else if ("t0090".equals(id)) // Italic
                {
                    attrNames = LayoutContext.parseList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setItalic(h1, LayoutContext.parseBoolean(attrName));
                        }
                    }
                } else if ("t0091".equals(id)) // Highlight
                {
                    attrNames = LayoutContext.parseList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        g color = LayoutContext.parseColor(
                                element.attributeValue(attrNames[0]));
                        if (color != null) {
                            attrManager.setHighlightColor(h1, color);
                        }
                    }
                } else if ("t0092".equals(id)) // Border
                {
                    applyBorderAttributes(element, h1, 2);
                } else if ("t0093".equals(id))//Shading
                {
                    applyShading(element, h1, 2);
                } else if ("t0094".equals(id)) // Strike type
                {
                    attrNames = LayoutContext.parseList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            // The loop does not stop at a match, so the last matching index wins;
                            // no match leaves the strike type unset. Strike values are looked up
                            // in the underline type table.
                            for (int j = 0, count = RunStyle.underlineTypes.length; j < count; j++) {
                                if (RunStyle.underlineTypes[j].equals(attrName)) {
                                    attrManager.setStrikeType(h1, j);
                                }
                            }
                        }
                    }
                } else if ("t0095".equals(id))//Underline
                {
                    attrName = element.attributeValue("attrList");
                    // Cached like the font names; a list of other than four names clears it.
                    if (underlineAttrNames == null) {
                        underlineAttrNames = LayoutContext.parseList(attrName);
                    }
                    if (underlineAttrNames.length == 4) {
                        int underlineType = LayoutContext.parseUnderlineType(
                                element.attributeValue(underlineAttrNames[0]),
                                element.attributeValue(underlineAttrNames[1]));
                        attrManager.setUnderlineType(h1, underlineType);

                        attrName = element.attributeValue(underlineAttrNames[2]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setUnderlineColor(h1,
                                    LayoutContext.parseColor(attrName));
                        }

                        // Type 2 with the fourth flag true is stored as type 1.
                        if (underlineType == 2) {
                            if (LayoutContext.parseBoolean(element.attributeValue(
                                    underlineAttrNames[3]))) {
                                attrManager.setUnderlineType(h1, 1);
                            }
                        }
                    } else {
                        underlineAttrNames = null;
                    }
                } else if ("t0096".equals(id)) // Emphasis marks
                {
                    attrNames = LayoutContext.parseList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 2) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            // Only the first listed value is read; any non-empty value other than
                            // the first mark sets 1.
                            if (RunStyle.emphasisMarks[0].equals(attrName)) {
                                attrManager.sethasEmphasisMark(h1, 0);
                            } else {
                                attrManager.sethasEmphasisMark(h1, 1);
                            }
                        }

                    }
                } else if ("t0097".equals(id)) // Hidden
                {
                    attrNames = LayoutContext.parseList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setHidden(h1,
                                    LayoutContext.parseBoolean(attrName));
                        }
                    }
                } else if ("t0098".equals(id)) // Hollow( Empty shadow)
                {
                    attrNames = LayoutContext.parseList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setHollow(h1,
                                    LayoutContext.parseBoolean(attrName));
                        }
                    }
                } else if ("t0099".equals(id)) //Emboss, Engrave( Light shadow)
                {
                    attrNames = LayoutContext.parseList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        // A value matching none of the three, including null, leaves emboss and
                        // engrave untouched.
                        if (RunStyle.bold[0].equals(attrName)) {
                            attrManager.setEmboss(h1, true);
                        } else if (RunStyle.bold[1].equals(attrName)) {
                            attrManager.setEngrave(h1, true);
                        } else if (RunStyle.bold[2].equals(attrName)) {
                            attrManager.setEmboss(h1, false);
                            attrManager.setEngrave(h1, false);
                        }
                    }
                } else if ("t0100".equals(id)) // Shadow( Real shadow)
                {
                    attrNames = LayoutContext.parseList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setShadow(h1,
                                    LayoutContext.parseBoolean(attrName));
                        }
                    }
                } else if ("t0101".equals(id)) // All capitals, Small capitals
                {
                    attrNames = LayoutContext.parseList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            // Any other non-empty value resets caps to 0.
                            if (RunStyle.fontCaseModes[1].equals(attrName)) {
                                attrManager.setCapsType(h1, 1);
                            } else if (RunStyle.fontCaseModes[2].equals(attrName)) {
                                attrManager.setCapsType(h1, 2);
                            } else {
                                attrManager.setCapsType(h1, 0);
                            }
                        }
                    }
                } else if ("t0102".equals(id))//Position(Upward, Downward)
                {
                    // The position comes from the element text, not an attribute. Zero and raised
                    // positions get type 1, lowered ones type 2, and the magnitude is capped at
                    // 1584 with the sign kept.
                    attrNames = LayoutContext.parseList(element.getTextTrim());
                    if (StyleParser.hasText(attrNames[0])) {
                        float pos = LayoutContext.parseFloatValue(attrNames[0], 0f);
                        if (pos >= 0) {
                            if (pos > 1584) {
                                pos = 1584;
                            }
                            attrManager.setCharPositionType(h1, 1);
                            attrManager.setCharPosition(h1, pos);
                        } else {
                            if (pos < -1584) {
                                pos = -1584;
                            }
                            attrManager.setCharPositionType(h1, 2);
                            attrManager.setCharPosition(h1, pos);
                        }
                    }
                } else if ("t0103".equals(id)) // Width-expansion rate
                {
                    attr = element.getTextTrim();
                    if (StyleParser.hasText(attr)) {
                        float zoom = LayoutContext.parseFloatValue(attr, 100f);
                        if (zoom > 0) {
                            // Zero or negative rates are ignored. The percentage is clamped to
                            // 1..600 and stored as a factor, e.g. "150" gives 1.5 and "800" gives
                            // 6.0.
                            if (zoom < 1) {
                                zoom = 1;
                            } else if (zoom > 600) {
                                zoom = 600;
                            }
                            attrManager.setCharZoom(h1, zoom / 100f);
                        }
                    }
                } else if ("t0104".equals(id)) // Character spacing
                {
                    attr = element.getTextTrim();
                    if (StyleParser.hasText(attr)) {
                        float space = LayoutContext.parseFloatValue(attr, 0f);
                        // Conversion by unitName happens before the 1584 clamp, so the limit
                        // applies to the converted value.
                        space = (float) LayoutContext.convertUnit(space, unitName);
                        if (space >= 0) {
                            if (space > 1584f) {
                                space = 1584f;
                            }
                            attrManager.setCharSpaceType(h1, 1);
                            attrManager.setCharSpace(h1, space);
                        } else {
                            if (space < -1584f) {
                                space = -1584f;
                            }
                            attrManager.setCharSpaceType(h1, 2);
                            attrManager.setCharSpace(h1, space);
                        }
                    }
                } else if ("t0105".equals(id)) // Auto spacing font size
                {
                    attr = element.getTextTrim();
                    if (StyleParser.hasText(attr)) {
                        float space = LayoutContext.parseFloatValue(attr, 0f);
                        space = (float) LayoutContext.convertUnit(space, unitName);
                        // The converted value is mirrored if negative, then capped at 1638.
                        if (space < 0) {
                            space = -space;
                        }
                        if (space > 1638) {
                            space = 1638;
                        }
                        attrManager.setAutoSpaceFontSize(h1, space);
                    }
                } else if ("t0106".equals(id)) // Snap to grid
                {
                    attrName = element.attributeValue("attrList");
                    // attrList here holds one attribute name, not a list.
                    attrName = element.attributeValue(attrName);
                    if (StyleParser.hasText(attrName)) {
                        attrManager.setCharSnapToGrid(h1, LayoutContext.parseBoolean(attrName));
                    }
                } else if ("t0205".equals(id)) // Superscript, subscript
                {
                    attrNames = LayoutContext.parseList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            if (RunStyle.scriptPositions[1].equals(attrName)) {
                                attrManager.setScriptType(h1, 1);
                            } else if (RunStyle.scriptPositions[2].equals(attrName)) {
                                attrManager.setScriptType(h1, 2);
                            } else {
                                attrManager.setScriptType(h1, 0);
                            }
                        }
                    }
                } else if ("t0214".equals(id))//Double line with brackets
                {
                    attrName = element.attributeValue("attrList");
                    if (kuohaoAttrNames == null) {
                        kuohaoAttrNames = LayoutContext.parseList(attrName);
                    }
                    if (kuohaoAttrNames.length == 3) {
                        String value = element.attributeValue(kuohaoAttrNames[0]);
                        if (StyleParser.hasText(value)) {
                            int index = NumberParser2.parseIntValue(value, 0);
                            // Double line is set to 2 whenever the first value is present; the id
                            // is stored only when it parses to nonzero, 0 being the fallback.
                            attrManager.setDoubleline(h1, 2);
                            if (index != 0) {
                                attrManager.setDoublelineID(h1, index);
                            }
                            value = element.attributeValue(kuohaoAttrNames[1]);
                            index = LayoutContext.indexOfString(RunStyle.openingBrackets, value);
                            // An unknown bracket falls back to index 0.
                            if (index == -1) {
                                index = 0;
                            }
                            attrManager.setKuoHaoType(h1, index);
                        }
                    } else {
                        kuohaoAttrNames = null;
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the whole loop; attributes already set on h1 stay.
            ExceptionLog.logException(e);
        }
    }

    /**
     * Reads the borders below n1. A parentType of 0 sets section borders, 2 the
     * character border, any other value paragraph borders.
     */
    protected void applyBorderAttributes(Element n1, SimpleAttributeSet h1, int parentType) {
        List list = n1.elements();
        int i, childCount = list.size();
        Element element;
        String id;
        // For the character border n1 itself is read as one border with side 0; otherwise only the
        // four side children count, left 0, above 1, right 2, below 3, and other children are
        // ignored.
        if (parentType != 2) {
            short[] border;
            for (i = 0; i < childCount; i++) {
                element = (Element) list.get(i);
                id = element.attributeValue("locID");
                if ("u0057".equals(id))//Border left
                {
                    border = readBorder(element, h1, parentType, 0);
                    if (parentType == 0) {
                        attrManager.setSectLeftBorder(h1, border);
                    } else {
                        attrManager.setParaLeftBorder(h1, border);
                    }
                } else if ("u0058".equals(id))//Border above
                {
                    border = readBorder(element, h1, parentType, 1);
                    if (parentType == 0) {
                        attrManager.setSectAboveBorder(h1, border);
                    } else {
                        attrManager.setParaAboveBorder(h1, border);
                    }
                } else if ("u0059".equals(id))//Border right
                {
                    border = readBorder(element, h1, parentType, 2);
                    if (parentType == 0) {
                        attrManager.setSectRightBorder(h1, border);
                    } else {
                        attrManager.setParaRightBorder(h1, border);
                    }
                } else if ("u0060".equals(id))//Border below
                {
                    border = readBorder(element, h1, parentType, 3);
                    if (parentType == 0) {
                        attrManager.setSectBelowBorder(h1, border);
                    } else {
                        attrManager.setParaBelowBorder(h1, border);
                    }
                }
            }
        } else {
            attrManager.setCharBorder(h1, readBorder(n1, h1, parentType, 0));
        }
    }

}
