/*
 * Builds the sheet records for a shape's text. Each text run becomes a leaf in columns 1 and up of
 * a sheet row, and each paragraph goes into column 0 of that row. The rows are then wrapped in a
 * ComposeElement bound to the shape's TextObject. A caller runs prepare, or setSectionMode for
 * section text; then, for each paragraph, beginElement, appendText or a field inserter,
 * commitParagraph and endElement; and it ends with finishElement. finishElement creates the
 * element and then places the deferred click actions, hyperlinks and field positions. Offsets
 * collected while writing are relative to the element's start, because that start is known only
 * once the element exists. Two counters track the written length: textLength for normal rows, and
 * fieldTextLength when fieldActive sends paragraphs to the base sheet at paragraphIndex.
 */
package emo.fc.oox.anim;

import emo.commonkit.NumberUtil;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeHelper;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.ooxml.OoxConstants;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.ObjectSetting;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.group.TitleSlide;
import emo.resource.slide.PlaceholderStrings;
import emo.resource.slide.SlidePromptStrings;
import emo.style2.ShapeStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.table.TableHelper;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import app.wp.control.TextObject;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.Vector;

public class ComposeBuilder {
    /**
     * Every date/time field segment created since construction; unlike fieldList, clearLists
     * leaves it intact, so only release empties it.
     */
    private Vector<TextSegment> fieldEntries;
    /**
     * fieldList, fieldStarts, fieldSeparators and fieldEnds are parallel: insertDateTimeField
     * appends one entry to each, and flushPending reads all four at the same index.
     */
    private Vector<TextSegment> fieldList;
    private Vector<Long> fieldStarts;
    private Vector<Long> fieldSeparators;
    private Vector<Long> fieldEnds;

    /**
     * Characters written as the placeholder run whenever a paragraph would otherwise have no leaf;
     * init sets it to an empty array, which appendText skips.
     */
    public char[] text;
    private Vector<ShapeStyle> clickActions;
    private Vector<FileLink> hyperLinks;
    /**
     * Relative start/end offsets in pairs, consumed two at a time by flushPending against
     * clickActions or hyperLinks; it stays null until resetOffsetList is called.
     */
    private Vector<Long> offsetList;
    /**
     * -1 means unset for both fontScale and lineSpacing; prepare resets them, and
     * applyElementFormatting only rescales when one has been set.
     */
    private float fontScale;
    private float lineSpacing;
    private TextStyle bulletNumber;
    private SimpleAttributeSet bulletAttrs;
    private DoorsRecord baseSheet;
    private DoorsRecord targetSheet;
    private DoorsRecord activeSheet;
    private WPDocument document;
    private WPDocument workDocument;
    private int docType;
    private boolean sectionMode;
    /**
     * Document offset of the section element; in section mode, relative offsets are shifted by
     * this amount before they are written.
     */
    private long sectionStart;
    private int startIndex;
    private int insertPos;
    /**
     * Characters written to normal rows since the last reset; commitParagraph uses it as the end
     * of the current paragraph.
     */
    private long textLength;
    private int segmentCount;
    private int paragraphIndex;
    private int savedIndex;
    /**
     * Length counter used instead of textLength while fieldActive is set.
     */
    private long fieldTextLength;
    /**
     * When set, paragraphs go to activeSheet at paragraphIndex and offsets are absolute; otherwise
     * they go at insertPos and offsets are relative to the element or section start.
     */
    private boolean fieldActive;
    /**
     * Set by setupElement for kinds 14, 16 and 18; appendText uses it to leave field mode on the
     * first reset write of an element.
     */
    private boolean hasFieldPending;
    private TextObject textObject;
    private EditableObject owner;
    private int objectType;
    private long blockStart;
    private int baseStyle;
    /**
     * Base paragraph style level derived in setModel; setupElement derives baseStyle from it.
     */
    private int maxLevel;
    private int elementIndex;
    private boolean needsRefresh;
    private ComposeElement sectionElement;

    private ShapeGroup2 model;

    private SimpleAttributeSet defaultAttrs;
    private SimpleAttributeSet paraAttrs;
    private SimpleAttributeSet fieldAttrs;
    private boolean paraCollapse;
    private STAttrStyleManager attrStyleManager;
    private Vector<ComposeElement> listElements;
    /**
     * Next free column in row 200, where field-mode elements are stored.
     */
    private int elementCounter;
    private ComposeElement currentElement;

    /**
     * The attribute style manager is taken before init because init's callers and every later step
     * depend on it.
     */
    public ComposeBuilder(WPDocument doc, DoorsRecord rec, int type) {
        docType = type;
        attrStyleManager = doc.getAttributeStyleManager();
        init(doc, rec);
    }

    /**
     * Empties the per-element lists but keeps them allocated; the four field vectors are cleared
     * together so their indexes stay aligned.
     */
    private void clearLists() {
        if (fieldList != null && fieldList.size() > 0) {
            fieldList.clear();
            fieldStarts.clear();
            fieldSeparators.clear();
            fieldEnds.clear();
        }
        if (offsetList != null && offsetList.size() > 0) {
            offsetList.clear();
        }
        if (hyperLinks != null && hyperLinks.size() > 0) {
            hyperLinks.clear();
        }
        if (clickActions != null && clickActions.size() > 0) {
            clickActions.clear();
        }
        if (listElements != null && listElements.size() > 0) {
            listElements.clear();
        }
    }

    /**
     * In field mode, the element covers rows savedIndex up to paragraphIndex and is stored in row
     * 200 of activeSheet. Otherwise it covers startIndex up to insertPos, which endElement has
     * moved past each paragraph. In section mode the editing range is left alone, because
     * createSectionElement already bound the section element.
     */
    private void insertElement() {
        ComposeElement element;
        if (fieldActive) {
            element = (ComposeElement) WpTextUtils.createElementFromSource(document,
                    null, savedIndex, paragraphIndex);
            activeSheet.setValue(200, elementCounter++, element);
            currentElement = element;
            textObject.setEditingRange(currentElement, null);
        } else {
            element = createElement(document, activeSheet, startIndex,
                    insertPos);
            currentElement = element;
            if (!sectionMode)
                textObject.setEditingRange(element, null);
        }
    }

    private void applyElementFormatting() {
        // Attributes reach the element's whole text range only when a colour scheme or a positive
        // anchor type applies.
        int scheme = model.getSchemeIndex();
        int anchor = (owner == null) ? 0 : owner.getAnchorType();
        // A slide (zoom 4) with no scheme of its own falls back to the scheme of its layout
        // setting.
        if (scheme == -1 && model.getZoom() == 4) {
            ObjectSetting setting = ((Slide) model).isAutoFitWidth();
            if (setting != null)
                scheme = setting.getSchemeIndex();
        }
        if (scheme != -1 || anchor > 0) {
            if (defaultAttrs == null) {
                defaultAttrs = new SimpleAttributeSet();
            }
            if (anchor > 0)
                attrStyleManager.setParaBodyIndex(defaultAttrs, anchor);
            attrStyleManager.setFontColorScheme(defaultAttrs, scheme);
            // Flag 0 is raised only around the attribute write and lowered right after it.
            workDocument.setFlag(0, true);
            long start = currentElement.getStartOffset(workDocument);
            long end = currentElement.getEndOffset(workDocument);
            workDocument.setSectionAttributes(start, end - start, defaultAttrs);
            workDocument.setFlag(0, false);
        }
        if (fontScale != -1.0F || lineSpacing != -1.0F) {
            // Walks paragraph rows from the start row up to, but not including, the end row;
            // column 0 of each row holds the paragraph.
            int start = currentElement.getStartParaRow(null);
            int end = currentElement.getEndParaRow(null);
            DoorsRecord record = currentElement.getSheet();
            for (int row = start; row < end; row++) {

                TextRangeElement element = (TextRangeElement) AuxSheetUtil.getCell(
                        record, row, 0);
                float spacing;
                // Spacing types 0, 1 and 2 stand for 1.0, 1.5 and 2.0, and type 5 carries its own
                // value; any other type is left unchanged.
                if (lineSpacing != -1.0F) {
                    int type = attrStyleManager.getParaLineSpaceType(element);
                    if (type == 0) {
                        spacing = 1.0F;
                    } else if (type == 1) {
                        spacing = 1.5F;
                    } else if (type == 2) {
                        spacing = 2.0F;
                    } else if (type == 5) {
                        spacing = attrStyleManager.getParaLineSpaceValue(element);
                    } else {
                        spacing = -1.0F;
                    }
                    if (spacing != -1.0F) {
                        // Works on a clone of the attribute array, so the paragraph's current
                        // array is not edited in place before the new pooled id is assigned.
                        short[] attrs = (short[]) element.getAttributes(workDocument).clone();
                        // The new spacing is the old one minus lineSpacing, in hundredths and
                        // truncated. For example, type 2 (2.0) with lineSpacing 0.5 gives 150,
                        // which maps back to type 1; with lineSpacing 0.25 it gives 175, which is
                        // stored as type 5 with value 175.
                        int delta = (int) ((spacing - lineSpacing) * 100.0F);
                        if (delta == 100) {
                            attrs = AttributeTextBuilder.setAttr(attrs, -322, 0);
                        } else if (delta == 150) {
                            attrs = AttributeTextBuilder.setAttr(attrs, -322, 1);
                        } else if (delta == 200) {
                            attrs = AttributeTextBuilder.setAttr(attrs, -322, 2);
                        } else {

                            attrs = AttributeTextBuilder.setAttr(attrs, -322, 5);
                            attrs = AttributeTextBuilder.setAttr(attrs, -321, delta);
                        }
                        int id = attrStyleManager.addAttrToPool(attrs, 268435469);
                        element.setSharedAttrIndex(record.getAttrTable(), // choice: the record id as the version, as ShapeObject.setAttrE passes it
                                id, record.getSheetIndex(),
                                record.getSheetIndex());
                    }
                }
                if (fontScale != -1.0F) {
                    int count = record.rowLength(row);
                    // Column 0 is the paragraph, so leaves start at column 1; empty cells are
                    // skipped.
                    for (int col = 1; col < count; col++) {
                        TextLeafElement leaf = (TextLeafElement) AuxSheetUtil.getCell(record, row,
                                col);
                        if (leaf != null) {
                            float size = attrStyleManager.getFontSize(leaf, element);
                            spacing = size * fontScale;
                            short[] attrs = (short[]) leaf.getAttributes(workDocument).clone();
                            // The cast binds before the multiplication, so the size is rounded to
                            // whole points before scaling by 1000. For example, size 18 with scale
                            // 0.9 gives 16.2, then 16.7, then 16, then 16000. The same value goes
                            // into both -304 and -302.
                            int value = (int) (spacing + 0.5D) * 1000;
                            attrs = AttributeTextBuilder.setAttr(attrs, -304, value);
                            attrs = AttributeTextBuilder.setAttr(attrs, -302, value);
                            int id = attrStyleManager.addAttrToPool(attrs, 268435470);
                            leaf.setSharedAttrIndex(record.getAttrTable(),
                                    id, record.getSheetIndex(),
                                    record.getSheetIndex());
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes click and move action attributes over the range [start, end). A missing action is
     * stored as an empty ShapeStyle of kind 0 or 1 instead of being left out. The click's paint id
     * is stored only when it is non-negative and not Integer.MAX_VALUE.
     */
    private void applyActionAttributes(long start, long end, ShapeStyle click, ShapeStyle move) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        if (click != null) {
            AttributeTextBuilder.setAttrValue(attrs, 32727, attrStyleManager.setNoneSharedObject(
                    targetSheet, 29, click));
            int color = click.getPaintId();
            if (color >= 0 && color != Integer.MAX_VALUE) {
                AttributeTextBuilder.setAttrValue(attrs, 32728, color);
            }
        } else {
            attrStyleManager.setClickActionInfo(attrs, new ShapeStyle(targetSheet, 0));
        }
        if (move != null) {
            AttributeTextBuilder.setAttrValue(attrs, 32726, attrStyleManager.setNoneSharedObject(
                    targetSheet, 29, move));
        } else {
            attrStyleManager.setMoveActionInfo(attrs, new ShapeStyle(targetSheet, 1));
        }
        workDocument.setFlag(0, true);
        long pos = start;
        // Outside field mode, the offsets are relative: they are shifted by the section start in
        // section mode, or else by the current element's start.
        if (!fieldActive) {
            pos += sectionMode ? sectionStart : currentElement.getStartOffset(workDocument);
        }
        workDocument.setLeafAttributes(pos, end - start, attrs);
        workDocument.setFlag(0, false);
    }

    /**
     * A null link is ignored. Outside field mode the range is shifted by the current element's
     * start offset before the hyperlink is set.
     */
    private void applyHyperLink(long start, long end, FileLink link) {
        if (link != null) {
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            attrStyleManager.setHyperLink(attrs, link);
            workDocument.setFlag(0, true);
            long pos = start;
            if (!fieldActive) {
                pos += currentElement.getStartOffset(workDocument);
            }
            workDocument.setLeafAttributes(pos, end - start, attrs);
            workDocument.setFlag(0, false);
        }
    }

    /**
     * Turns the relative start, separator and end offsets of one field into document positions.
     * The start position is created with true and the other two with false.
     */
    private void setFieldPositions(TextSegment seg, long start, long body, long end) {
        if (!fieldActive) {
            long offset = sectionMode ? sectionStart : currentElement.getStartOffset(workDocument);
            start += offset;
            body += offset;
            end += offset;
        }
        seg.setStartPosition(workDocument.createPosition(start, true));
        seg.setBodyPosition(workDocument.createPosition(body, false));
        seg.setEndPosition(workDocument.createPosition(end, false));
    }

    private void insertDateTimeField(String format, boolean isDate) {
        if (fieldAttrs == null)
            fieldAttrs = new SimpleAttributeSet();
        // All five field vectors are created together, so later code can rely on them being either
        // all null or all present.
        if (fieldEntries == null) {
            fieldEntries = new Vector<TextSegment>();
            fieldList = new Vector<TextSegment>();
            fieldStarts = new Vector<Long>();
            fieldSeparators = new Vector<Long>();
            fieldEnds = new Vector<Long>();
        }
        attrStyleManager.setIsField(fieldAttrs, true);
        // The copy is taken before the hidden flag is set, so the result text written with it
        // stays visible while the field code uses the hidden set.
        SimpleAttributeSet dateAttrs = fieldAttrs.copy();
        attrStyleManager.setFieldHidden(fieldAttrs, true);
        TextSegment seg = new TextSegment();
        seg.setSpanFlag(false);
        seg.setAuxFlag(false);
        seg.setLowFlags(isDate ? 76 : 80);
        // Records the start before the code text. For example, at length 10 with a six-character
        // format, the code "DATE \@ " plus the format spans 14 characters, so the separator is 24;
        // a ten-character result then puts the end at 34.
        fieldStarts.addElement(Long.valueOf(fieldActive ? fieldTextLength : textLength));
        String fmt = isDate ? "DATE \\@ " : "TIME \\@ ";
        fmt += format;
        // field code is written hidden, the formatted result visible
        appendText((fmt + "").toCharArray(), false, false);
        fieldSeparators.addElement(Long.valueOf(fieldActive ? fieldTextLength : textLength));
        SimpleAttributeSet currentAttrs = fieldAttrs;
        fieldAttrs = dateAttrs;
        // The result is the current date and time, formatted with the pattern that FieldUtility
        // derives from the full field code.
        String value = TableHelper.formatNumber(NumberUtil.getCurrentDateObject(false).doubleValue(),
                FieldUtility.getTimeDateFormat(fmt));
        appendText(value.toCharArray(), false, false);
        fieldAttrs = currentAttrs;
        appendText("".toCharArray(), false, false);
        fieldEnds.addElement(Long.valueOf(fieldActive ? fieldTextLength : textLength));
        // The segment takes the next free column of row 64 of the text record, and keeps that
        // column as its index.
        int idx = targetSheet.rowLength(64);
        seg.setIndex(idx);
        targetSheet.setValue(64, idx, seg);
        fieldEntries.addElement(seg);
        fieldList.addElement(seg);
    }

    /**
     * Runs the whole build cycle for one object; setupElement can reject it in prepare, and then
     * nothing is written.
     */
    private void processElement(EditableObject element) {
        if (!prepare(element, null, false))
            return;
        beginElement();
        appendText(text, false, true);
        commitParagraph();
        endElement();
        finishElement();
    }

    /**
     * Reuses the owner's existing content when it is a TextObject (content type 7), changing only
     * its editor type; otherwise a new TextObject replaces the content.
     */
    private void ensureTextObject(int kind) {
        SolidObjectEditor editor = owner.getContent();
        if (editor == null || owner.getContentType() != 7) {
            textObject = new TextObject(targetSheet, kind);
            owner.setContent(textObject);
        } else {
            TextObject obj = (TextObject) editor;
            obj.setEditorType(kind);
            textObject = obj;
        }
    }

    /**
     * After this call the builder holds no text object, owner or model, so it needs setModel and
     * prepare, or setSectionMode, before it can build again.
     */
    public void release() {
        if (fieldEntries != null) {
            fieldEntries.clear();
            fieldEntries = null;
        }
        if (fieldList != null) {
            fieldList.clear();
            fieldList = null;
        }
        if (fieldStarts != null) {
            fieldStarts.clear();
            fieldStarts = null;
        }
        if (fieldSeparators != null) {
            fieldSeparators.clear();
            fieldSeparators = null;
        }
        if (fieldEnds != null) {
            fieldEnds.clear();
            fieldEnds = null;
        }
        if (clickActions != null) {
            clickActions.clear();
            clickActions = null;
        }
        if (offsetList != null) {
            offsetList.clear();
            offsetList = null;
        }
        if (hyperLinks != null) {
            hyperLinks.clear();
            hyperLinks = null;
        }
        if (listElements != null) {
            listElements.clear();
            listElements = null;
        }
        textObject = null;
        owner = null;
        currentElement = null;
        model = null;
        defaultAttrs = null;
        text = null;
        paraAttrs = null;
        fieldAttrs = null;
        sectionElement = null;
        bulletNumber = null;
        bulletAttrs = null;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }


    /**
     * Section elements get the value 10000 and other elements 350, and only section elements are
     * stored in row 23 of activeSheet, with their column kept in elementIndex. Object types 1, 2,
     * 3, 5 and 10 also get the master attribute.
     */
    public ComposeElement createElement(Document2 document, DoorsRecord sheet, int paraIndex, int cmpIndex) {
        STAttrStyleManager manager = document.getAttributeStyleManager();
        // The attribute id is created first, and is replaced below when the master flag is added.
        int attrsID = manager.createElementAttrs(-1, 268435468);
        ComposeElement element;
        element = new ComposeElement(sheet, paraIndex, cmpIndex, attrsID, (short) (sectionMode ? 10000 : 350));

        if (needsMasterAttr()) {
            manager = document.getAttributeStyleManager();
            SimpleAttributeSet editb = new SimpleAttributeSet();
            manager.setisMaster(editb, true);
            attrsID = manager.addAttrToElement(element, null, editb);
            element.setAttrsID(attrsID, document);
            // Attribute memory is reset only after the master attributes have been merged into the
            // element.
            manager.resetAttrMemory();
        }
        if (!sectionMode) {
            element.setDataByPointer(document);
        } else {
            int tempIndex = activeSheet.usedLength(23);
            elementIndex = tempIndex;
            activeSheet.setValue(23, tempIndex, element);
        }
        return element;
    }

    public void setFontScale(float scale) {
        fontScale = scale;
    }

    public void setBaseStyle(int style) {
        baseStyle = style;
    }

    public void setIndexes(int index, int pos) {
        // The start row and the insert position begin equal; endElement later advances only
        // insertPos.
        paragraphIndex = index;
        startIndex = pos;
        insertPos = pos;
    }

    public void dispatchElement(EditableObject element) {
        int type = element.getObjectType();
        int zoom = model.getZoom();
        // Graphic shapes (type 0 with a graphic shape type), the listed object types, and any
        // object whose content is a TextObject (type 7) are built; all others are skipped.
        if ((type == 0 && ShapeHelper.isGraphicType(element.getShapeType())) ||
                type == 2 || type == 3 || type == 6 || type == 8 ||
                type == 9 || type == 7 || type == 10 || type == 1 ||
                type == 5 || type == 15 || type == 16 || type == 13 ||
                type == 14 || type == 17 || type == 18 ||
                type == 12 ||
                (zoom == 5 && type == 12) ||
                (element.getContent() != null && element.getContent().getContentType() == 7)) {
            processElement(element);
        }
    }

    /**
     * Derives maxLevel from the page kind. Zoom 0 and 1 read the master or title setting directly.
     * Zoom 2, 3 and 5 use 10. Other zooms go through the slide's layout setting, where layout kind
     * 0 gives the font style plus 9, kind 1 gives the font style, kinds 2 and 3 give 10, and any
     * other kind gives 1.
     */
    public void setModel(ShapeGroup2 m) {
        model = m;
        ObjectSetting setting;
        int type = m.getZoom();
        switch (type) {
            case 0:
                setting = (MasterSlide) m;
                break;
            case 1:
                setting = (TitleSlide) m;
                break;
            case 2:
            case 3:
            case 5:
                setting = null;
                type = 3;
                break;
            default:
                setting = ((Slide) m).isAutoFitWidth();
                type = setting.getLayoutKind();
                break;
        }
        int level;
        switch (type) {
            case 0:
                level = ((MasterSlide) setting).getFontStyle() + 9;
                break;
            case 1:
                level = ((TitleSlide) setting).getFontStyle();
                break;
            case 2:
            case 3:
                level = 10;
                break;
            default:
                maxLevel = 1;
                return;
        }
        maxLevel = level;
    }

    public void setParaAttrs(SimpleAttributeSet attrs) {
        paraAttrs = attrs;
    }

    public void setupBulletList(SimpleAttributeSet target, TextStyle bullet, SimpleAttributeSet source) {
        // The bullet needs a nine-byte data array before its ranges and kind are set.
        if (bullet.getDataBytes() == null) {
            bullet.setDataBytes(new byte[9]);
        }
        bullet.setRanges(source.getAttributes(null));
        bullet.setKind((byte) 2);
        RangeStyle rs = new RangeStyle();
        rs.setTabbed(true);
        rs.setPriority((byte) 4);
        // The range style and the bullet share one column index in rows 52 and 53, and the target
        // attributes point at that index with level 0.
        int index = targetSheet.usedLength(52); // choice: a new slot is the first free column of the row
        // The list id is created on the range style before the style is stored in the sheet.
        ListHandler.createListID(targetSheet, rs);
        targetSheet.setValue(52, index, rs);
        targetSheet.setValue(53, index, bullet);
        attrStyleManager.setBNLevel(target, (byte) 0);
        attrStyleManager.setBNIndex(target, index);
    }

    public void init(WPDocument doc, DoorsRecord sheet) {
        document = doc;
        baseSheet = sheet;
        targetSheet = sheet.getAuxRecord(); // choice: the text record is the aux record that holds the sheet's text data
        // Type 29 starts at row 251 and any other type at 253; paragraphIndex starts at 210 for
        // field-mode paragraphs.
        int idx = (docType == 29) ? 251 : 253;
        startIndex = idx;
        insertPos = idx;
        segmentCount = 1;
        text = new char[0];
        paragraphIndex = 210;
    }

    public void setNeedsRefresh(boolean flag) {
        needsRefresh = flag;
    }

    public void setSectionMode(boolean enabled, DoorsRecord rec, ShapeObject shape) {
        // Enabling resets both counters and builds the section element in targetSheet before
        // activeSheet switches to rec. The field lists are cleared so the section collects its own
        // pending ranges.
        if (enabled) {
            hasFieldPending = false;
            fieldActive = false;
            blockStart = 0L;
            textLength = 0L;
            baseStyle = 9;
            textObject = (TextObject) shape.getContentObject();
            createSectionElement();
            activeSheet = rec;
            clearLists();
        } else {
            activeSheet = targetSheet;
            // sectionMode is still true here, since it is assigned last, so the pending actions
            // are shifted by sectionStart. Bullet numbering is then recomputed for each element
            // that finishElement queued while in the section.
            flushPending();
            if (listElements != null && listElements.size() > 0) {
                int count = listElements.size();
                for (int i = 0; i < count; i++) {
                    ComposeElement e = listElements.get(i);
                    long start = e.getStartOffset(workDocument);
                    long end = e.getEndOffset(workDocument);
                    PListHandler.recalPGBNSequence(workDocument, start, end);
                }
                listElements.clear();
            }
            needsRefresh = false;
        }
        sectionMode = enabled;
    }

    public void appendText(char[] data, boolean symbol, boolean reset) {
        if (data.length == 0)
            return;
        // Only when field attributes exist: characters from space to 0xFF move up by 61440, so 'A'
        // (0x41) becomes 0xF041. The caller's array is changed in place.
        if (fieldAttrs != null && symbol) {
            // shift Latin-1 characters into the symbol font range
            int len = data.length;
            for (int i = 0; i < len; i++) {
                if (data[i] >= ' ' && data[i] <= '\u00ff')
                    data[i] = (char) (data[i] + 61440);
            }
        }
        // On the first reset write of an element that has not yet written a field paragraph, field
        // mode ends and writing moves to the next free row of the text record with editor type 14.
        if (hasFieldPending && reset && segmentCount == 1 && savedIndex == paragraphIndex) {
            fieldActive = false;
            activeSheet = targetSheet;
            startIndex = activeSheet.getRowCount();
            insertPos = startIndex;
            textLength = 0L;
            blockStart = 0L;
            textObject.setEditorType(14);
        }
        if (fieldActive) {
            fieldTextLength += data.length;
        } else {
            textLength += data.length;
        }
        if (fieldAttrs == null)
            fieldAttrs = new SimpleAttributeSet();
        // The run is stored at the current segment column of the current row; column 0 stays free
        // for commitParagraph.
        Paragraph para = WpTextUtils.createTextElement(workDocument, fieldAttrs, data);
        if (fieldActive)
            activeSheet.setValue(paragraphIndex, segmentCount, para);
        else
            activeSheet.setValue(insertPos, segmentCount, para);
        segmentCount++;
    }

    /**
     * Returns false when setupElement rejects the object. textObject must already be set:
     * setupElement sets it for objects, and setSectionMode does so for sections.
     */
    public boolean prepare(EditableObject element, DoorsRecord rec, boolean section) {
        fontScale = -1.0F;
        lineSpacing = -1.0F;
        sectionMode = section;
        if (section) {
            owner = null;
            objectType = 0;
        } else {
            owner = element;
            if (docType == 29) {
                objectType = element.getObjectType();
                if (!setupElement())
                    return false;
            } else {
                objectType = 0;
                if (!setupElement())
                    return false;
            }
            needsRefresh = false;
        }
        // Field mode only survives on slides (zoom 4); elsewhere it is cleared even if
        // setupElement set it.
        if (model != null && model.getZoom() != 4)
            fieldActive = false;
        workDocument = document;
        activeSheet = fieldActive ? baseSheet : (section ? rec.getAuxRecord() : targetSheet);
        // savedIndex marks where this element's field paragraphs begin, for insertElement and for
        // appendText's field-pending check.
        savedIndex = paragraphIndex;
        currentElement = null;
        segmentCount = 1;
        paraAttrs = null;
        fieldAttrs = null;
        textObject.setDefaultTextType(DocConvertUtil.mapKindCode(objectType));
        // Rows are written from the first free row, but never below 251, or below 253 for type 27
        // outside sections. In a section, textLength keeps counting so that offsets stay relative
        // to the section start.
        if (!fieldActive) {
            int count = activeSheet.getRowCount();
            startIndex = count;
            if (section) {
                if (count < 251)
                    startIndex = 251;
            } else {
                if (docType == 27) {
                    if (count < 253)
                        startIndex = 253;
                } else if (count < 251) {
                    startIndex = 251;
                }
                textLength = 0L;
            }
            insertPos = startIndex;
        }
        // Section mode keeps its pending lists across elements until setSectionMode(false) flushes
        // them.
        if (!section) {
            clearLists();
        }
        return true;
    }

    public int getInsertPos() {
        return insertPos;
    }

    public void setLineSpacing(float spacing) {
        lineSpacing = spacing;
    }

    public void setFieldType(int type) {
        if (fieldAttrs == null)
            fieldAttrs = new SimpleAttributeSet();
        attrStyleManager.setPGFieldType(fieldAttrs, type);
        // Type 3 and any unlisted type produce empty text, so appendText writes nothing while the
        // field type attribute still stays on fieldAttrs.
        String value = "";
        switch (type) {
            case 1:
                value = PlaceholderStrings.footer1;
                break;
            case 2:
                value = PlaceholderStrings.date1;
                break;
            case 3:

                break;
            case 4:
                value = PlaceholderStrings.header1;
                break;
        }
        appendText(value.toCharArray(), false, false);
    }

    public void insertNumberField(int lcid, int type) {
        boolean isDate = true;
        String label = null;
        // Maps the one-based type to an index into the locale's label table and decides between
        // date and time. For example, 2052 with type 10 gives 9, then 8, which is past 7, so it is
        // a time field. 1028 with type 5 gives 4, which remaps to 2, so it is a date. Each branch
        // clamps the index to the last label.
        int idx = type - 1;
        if (lcid == 2052) {
            if (idx > 2)
                idx--;
            if (idx > 11)
                idx = 11;
            if (idx > 7)
                isDate = false;
            label = OoxConstants.lcid2052Labels[idx];
        } else if (lcid == 1028) {
            if (idx == 4) {
                idx = 2;
            } else if (idx > 6) {
                idx -= 4;
            }
            if (idx > 8)
                idx = 8;
            if (idx > 4)
                isDate = false;
            label = OoxConstants.lcid1028Labels[idx];
        } else if (lcid == 1041) {
            if (idx > 12)
                idx = 12;
            if (idx > 7)
                isDate = false;
            label = OoxConstants.lcid1041Labels[idx];
        } else {
            if (idx > 12)
                idx = 12;
            if (idx > 8)
                isDate = false;
            label = OoxConstants.defaultLabels[idx];
        }
        insertDateTimeField(label, isDate);
    }

    public void setFieldAttrs(SimpleAttributeSet attrs) {
        fieldAttrs = attrs;
    }

    public void setParaCollapse(boolean flag) {
        paraCollapse = flag;
    }

    /**
     * Click actions take precedence: hyperlinks are applied only when no click actions are
     * pending. The offsets are cleared either way. Field positions are set again on every call,
     * and the field lists stay filled until clearLists runs.
     */
    public void flushPending() {
        if (offsetList != null) {
            if (clickActions != null && clickActions.size() > 0) {
                int count = clickActions.size();
                int i = 0;

                // offsets and actions come in start/end pairs
                while (i < count) {
                    // Each pair of offsets goes with a click action at the even index and a move
                    // action at the odd one, so both vectors must hold whole pairs.
                    long start = offsetList.get(i).longValue();
                    long end = offsetList.get(i + 1).longValue();
                    applyActionAttributes(start, end, clickActions.get(i), clickActions.get(i + 1));
                    i++;
                    i++;
                }
                clickActions.clear();
            } else if (hyperLinks != null && hyperLinks.size() > 0) {
                int count = hyperLinks.size();
                int i = 0;

                while (i < count) {
                    // Hyperlinks are read at the even index only, one link for each offset pair.
                    long start = offsetList.get(i).longValue();
                    long end = offsetList.get(i + 1).longValue();
                    applyHyperLink(start, end, hyperLinks.get(i));
                    i++;
                    i++;
                }
                hyperLinks.clear();
            }
            offsetList.clear();
        }
        if (fieldList != null && fieldList.size() > 0) {
            int count = fieldList.size();
            for (int i = 0; i < count; i++) {
                TextSegment seg = fieldList.get(i);
                long start = fieldStarts.get(i).longValue();
                long sep = fieldSeparators.get(i).longValue();
                long end = fieldEnds.get(i).longValue();
                setFieldPositions(seg, start, sep, end);
            }
        }
    }

    public void insertDocInfoField(int type) {
        if (fieldAttrs == null)
            fieldAttrs = new SimpleAttributeSet();
        attrStyleManager.setPGFieldType(fieldAttrs, type);
        String info;
        // When model.getRow() is true, fixed placeholder strings are used and type 3 gives empty
        // text; otherwise the text comes from the page, or from its layout when zoom is 5.
        boolean isNotes = model.getRow();
        if (isNotes) {
            switch (type) {
                case 1:
                    info = PlaceholderStrings.footer1;
                    break;
                case 3:
                    info = "";
                    break;
                case 4:
                    info = PlaceholderStrings.header1;
                    break;
                default:
                    info = PlaceholderStrings.date1;
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    if (model.getZoom() != 5) {
                        info = model.getFooterText();
                    } else if (((SlidePlaceholder) model).getLayout() != null
                            && ((SlidePlaceholder) model).getLayout().hasFooter()) {
                        info = ((SlidePlaceholder) model).getLayout().getFooterText();
                    } else {
                        info = "";
                    }
                    break;
                case 3:
                    // The number is the first index plus this page's open index; for example, 1
                    // and 4 give "5".
                    int base = model.getModel2().getFirstIndex();
                    int offset = model.getOpenIndex();
                    info = String.valueOf(base + offset);
                    break;
                case 4:
                    if (model.getZoom() != 5) {
                        info = model.getWidth2();
                    } else if (((SlidePlaceholder) model).getLayout() != null
                            && ((SlidePlaceholder) model).getLayout().hasHeader()) {
                        info = ((SlidePlaceholder) model).getLayout().getHeaderText();
                    } else {
                        info = "";
                    }
                    break;
                default:
                    if (model.getZoom() != 5) {
                        info = model.getTool();
                    } else if (((SlidePlaceholder) model).getLayout() != null
                            && ((SlidePlaceholder) model).getLayout().hasDateText()) {
                        info = ((SlidePlaceholder) model).getLayout().getDateText();
                    } else {
                        info = "";
                    }
                    break;
            }
        }
        // Empty text makes appendText return without writing anything.
        appendText((info == null || info.length() != 0 ? info : "").toCharArray(), false, false);
    }

    public void initBulletNumber(SimpleAttributeSet attrs) {
        // The bullet is shown even if the incoming attributes hid it.
        if (attrStyleManager.isHideBulletNumber(attrs)) {
            attrStyleManager.setHideBulletNumber(attrs, false);
        }
        if (bulletNumber == null) {
            int idx = attrStyleManager.getBNIndex(attrs);
            // Reuses an existing bullet by its index in row 53, working on a clone together with
            // attributes built from its ranges; without one, a new TextStyle(-1) is used.
            if (idx > -1 && idx != Integer.MAX_VALUE)
                bulletNumber = (TextStyle) baseSheet.getAuxRecord().getEntry(53, idx);
            if (bulletNumber != null) {
                bulletNumber = (TextStyle) bulletNumber.clone();
                bulletAttrs = new SimpleAttributeSet(bulletNumber.getRanges());
            } else {
                bulletNumber = new TextStyle(-1);
                bulletAttrs = new SimpleAttributeSet();
            }
        }
        if (bulletAttrs == null)
            bulletAttrs = new SimpleAttributeSet();
    }

    public void finishElement() {
        // The element must exist before flushPending, because the relative offsets are shifted by
        // its start.
        insertElement();
        if (!sectionMode) {
            flushPending();
        }
        if (docType == 29) {
            // For object type 12 on a zoom 5 page, text that is only a line break is replaced by
            // the prompt. textLength then grows by the prompt's length so that later offsets stay
            // aligned. Otherwise, the slide stored in row 104 has its pending flag cleared.
            if (objectType == 12 && model.getZoom() == 5) {
                Slide slide = (Slide) baseSheet.getEntry(104, model.getOpenIndex());
                String content = textObject.getTextString();
                // an empty placeholder gets the prompt text
                if (content.length() == 1 && (content.charAt(0) == '\n' || content.charAt(0) == '\r')) {
                    ((TextLeafElement) targetSheet.getEntry(currentElement.getStartRow(), 1))
                            .setChars((SlidePromptStrings.addNotesPrompt + "\r").toCharArray());
                    TextRangeElement para = (TextRangeElement) targetSheet.getEntry(currentElement.getStartRow(), 0);
                    para.setEndPos(para.getStartPos() + para.getLength(document) + SlidePromptStrings.addNotesPrompt.length()); // the length is endPos - startPos
                    textLength += SlidePromptStrings.addNotesPrompt.length();
                } else {
                    slide.setPendingFlag(false);
                }
                slide.setComposeElement(currentElement);
            }
            applyElementFormatting();
            // Bullet numbering is recomputed over the element now, or queued for
            // setSectionMode(false) when in a section.
            if (needsRefresh) {
                if (sectionMode) {
                    if (listElements == null) {
                        listElements = new Vector<ComposeElement>();
                    }
                    listElements.add(currentElement);
                } else {
                    long start = currentElement.getStartOffset(workDocument);
                    long end = currentElement.getEndOffset(workDocument);
                    PListHandler.recalPGBNSequence(workDocument, start, end);
                }
                needsRefresh = false;
            }
        }
    }

    public void applyAttrToParagraph(int value) {
        // Needs sectionElement, so it applies only after setSectionMode(true); it edits the
        // paragraph in the section element's first row.
        int row = sectionElement.getStartParaRow(document);
        Paragraph para = (Paragraph) targetSheet.getEntry(row, 0);
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        AttributeTextBuilder.setAttrValue(attrs, -311, 0);
        short[] ss = para.getOtherAttr();
        // 16048 goes into the paragraph's other-attribute array, while -311 goes through the
        // shared element attributes.
        ss = AttributeTextBuilder.setAttr(ss, 16048, value);
        int id = attrStyleManager.addAttrToElement(para, null, attrs);
        para.setAttrsID(id, document);
        para.setOtherAttr(ss);
    }


    /**
     * Decides how the owner's text is edited and which base style its paragraphs use. It returns
     * false for content types 0 and 17, for fixed-size objects, and, with type 29, for object
     * kinds 4, 11 and 20 to 24. Kinds 13 to 18 switch to field mode, and kinds 14, 16 and 18 also
     * defer the switch back to normal rows.
     */
    public boolean setupElement() {
        fieldActive = false;
        hasFieldPending = false;
        baseStyle = maxLevel;
        int contentType = owner.getContentType();
        if (contentType == 17 || contentType == 0 || owner.isFixedSize()) {
            return false;
        }
        if (docType == 29) {
            int kind = objectType;
            if (kind == 13 || kind == 15 || kind == 17) {
                ensureTextObject(10);
                fieldActive = true;
            } else if (kind == 14 || kind == 16 || kind == 18) {
                ensureTextObject(10);
                fieldActive = true;
                hasFieldPending = true;
                baseStyle = maxLevel + 1;
            } else if (kind == 24 || kind == 22 || kind == 21 || kind == 20 ||
                    kind == 23 || kind == 4 ||
                    kind == 11) {
                return false;
            } else if (kind == 3 || kind == 1 || kind == 5 || kind == 12) {
                ensureTextObject(14);
            } else if (kind == 2 || kind == 10) {
                ensureTextObject(14);
                baseStyle = maxLevel + 1;
            } else {
                ensureTextObject(14);
                baseStyle = 1;
            }
        } else {
            ensureTextObject(12);
            baseStyle = 0;
        }
        return true;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    /**
     * Returns the larger of the text record's row count and insertPos; for example, 260 rows and
     * insertPos 255 give 260.
     */
    public int getMaxIndex() {
        int count = targetSheet.getRowCount();
        if (count > insertPos)
            count = targetSheet.getRowCount();
        else
            count = insertPos;
        return count;
    }

    public long getTextLength() {
        return fieldActive ? fieldTextLength : textLength;
    }

    public Vector<ShapeStyle> getClickActions() {
        if (clickActions == null)
            clickActions = new Vector<ShapeStyle>();
        return clickActions;
    }

    public Vector<FileLink> getHyperLinks() {
        if (hyperLinks == null)
            hyperLinks = new Vector<FileLink>();
        return hyperLinks;
    }

    /**
     * May return null until resetOffsetList has been called; flushPending skips the ranges in that
     * case.
     */
    public Vector<Long> getOffsetList() {
        return offsetList;
    }

    public void resetOffsetList() {
        offsetList = new Vector<Long>();
    }


    public void beginElement() {
        segmentCount = 1;
        // Marks where this paragraph's text starts, using whichever counter is active, so that
        // commitParagraph can span it.
        blockStart = fieldActive ? fieldTextLength : textLength;
        paraAttrs = null;
        clearBullet();
    }

    public void endElement() {
        // A paragraph with no runs gets the placeholder text so that its row holds a leaf.
        if (segmentCount == 1) {
            appendText(text, false, true);
        }
        if (fieldActive) {
            paragraphIndex++;
        } else {
            insertPos++;
        }
        segmentCount = 1;
        // Once any paragraph has a bullet with a level other than -1, needsRefresh is set and
        // later paragraphs skip the lookup. This reads paraAttrs, so commitParagraph must run
        // first.
        if (!isNeedsRefresh()) {
            if (bulletNumber == null) {
                int idx = attrStyleManager.getBNIndex(paraAttrs);
                if (idx != Integer.MIN_VALUE)
                    bulletNumber = (TextStyle) baseSheet.getAuxRecord().getEntry(53, idx);
            }
            if (bulletNumber != null && bulletNumber.getLevel() != -1)
                setNeedsRefresh(true);
        }
    }

    public SimpleAttributeSet getParaAttrs() {
        return paraAttrs;
    }

    public int getBaseStyle() {
        return baseStyle;
    }

    /**
     * Builds a single field-mode paragraph in the base sheet at paragraphIndex. The model must be
     * a Slide, whose layout setting gives the base style.
     */
    public void insertFieldParagraph() {
        activeSheet = baseSheet;
        fieldActive = true;
        workDocument = document;
        hasFieldPending = false;
        paraAttrs = null;
        fieldAttrs = null;
        segmentCount = 1;
        ObjectSetting setting = ((Slide) model).isAutoFitWidth();
        baseStyle = setting.getLayoutKind() == 0 ? ((MasterSlide) setting).getFontStyle() + 9 :
                ((TitleSlide) setting).getFontStyle();
        beginElement();
        appendText(text, false, true);
        commitParagraph();
        // The element is created for the rows paragraphIndex to paragraphIndex + 1 before
        // endElement advances paragraphIndex; it is then stored in row 200.
        ComposeElement element = (ComposeElement) WpTextUtils.createElementFromSource(document, null,
                paragraphIndex, paragraphIndex + 1);
        endElement();
        baseSheet.setValue(200, elementCounter++, element);
    }

    public void commitParagraph() {
        // The base style is applied unless the caller's attributes already carry -307.
        if (paraAttrs == null) {
            paraAttrs = new SimpleAttributeSet();
            attrStyleManager.setBasedStyle(paraAttrs, baseStyle);
        } else if (!AttributeTextBuilder.hasAttribute(paraAttrs, -307)) {
            attrStyleManager.setBasedStyle(paraAttrs, baseStyle);
        }
        if (docType == 27) {
            if (!emo.simpletext.model.AttributeUtils.hasAttrFlags(paraAttrs, -318, 256,
                    workDocument)) {
                attrStyleManager.setAllowPunctuationOverflow(paraAttrs, true);
            }
        }
        if (fieldActive && paraCollapse) {
            attrStyleManager.setParaCollapse(paraAttrs, true);
        }
        // The paragraph runs from blockStart to the current length, shifted by sectionStart in
        // sections. For example, with sectionStart 40, blockStart 5 and textLength 12, it spans 45
        // to 52.
        long start = sectionMode ? blockStart + sectionStart : blockStart;
        long end = fieldActive ? fieldTextLength : (sectionMode ? textLength + sectionStart : textLength);
        Paragraph para = WpTextUtils.createParagraph(workDocument, paraAttrs, start, end);
        if (fieldActive) {
            activeSheet.setValue(paragraphIndex, 0, para);
        } else {
            activeSheet.setValue(insertPos, 0, para);
        }
    }

    public boolean needsMasterAttr() {
        return objectType == 2 || objectType == 3 || objectType == 1 ||
                objectType == 10 || objectType == 5;
    }

    /**
     * Writes the placeholder text as one more paragraph at the current section end, in the next
     * free row (at least 251), and advances textLength by one. createElement stores the element in
     * row 23 in section mode.
     */
    public void appendSeparator() {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        attrStyleManager.setBasedStyle(attrs, 0);
        Paragraph oldPara = WpTextUtils.createParagraph(document, attrs, sectionStart + textLength,
                sectionStart + textLength + text.length);
        Paragraph newPara = WpTextUtils.createTextElement(document, null, text);
        textLength += 1L;

        int row = activeSheet.getRowCount();
        if (row < 251)
            row = 251;
        activeSheet.setValue(row, 0, oldPara);
        activeSheet.setValue(row, 1, newPara);
        createElement(document, activeSheet, row, row + 1);
    }

    /**
     * textObject must be set first, because the new element becomes its editing range.
     * sectionStart is taken from that element, and later section offsets are relative to it.
     */
    public void createSectionElement() {
        int row = targetSheet.getRowCount();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        Paragraph blank = WpTextUtils.createParagraph(document, attrs, 0L, 1L);
        Paragraph para = WpTextUtils.createTextElement(document, null, text);
        if (row < 251)
            row = 251;
        targetSheet.setValue(row, 0, blank);
        targetSheet.setValue(row, 1, para);
        sectionElement = createElement(document, targetSheet, row, row + 1);
        textObject.setEditingRange(sectionElement, null);
        sectionStart = sectionElement.getStartOffset(document);
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public void clearBullet() {
        bulletNumber = null;
        bulletAttrs = null;
    }

    public TextStyle getBulletNumber() {
        return bulletNumber;
    }

    public SimpleAttributeSet getBulletAttrs() {
        return bulletAttrs;
    }

    public Vector<TextSegment> getFieldEntries() {
        return fieldEntries;
    }

    /**
     * The page whose timing is read next: the model setModel gave (the part being built), which
     * DrawingBinder.parseTiming files the animation sequences on.
     */
    public ShapeGroup2 getTimingRoot() {
        return model;
    }
}
