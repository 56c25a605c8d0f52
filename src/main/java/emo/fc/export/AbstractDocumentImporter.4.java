package emo.fc.export;

import emo.book.model.DocumentStore;
import emo.book.model.Workbook;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.data.text.constants.DefaultAttrs;
import emo.data.text.constants.ExportConstants;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.fc.para.FileUtil2;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.html.sax.IProcessor;

public abstract class AbstractDocumentImporter implements IProcessor {

    protected boolean active;

    protected int importMode;

    private ArrayList<String> insertedNames;

    private ArrayList<int[]> insertedStyles;
    private SimpleAttributeSet firstModel;

    private SimpleAttributeSet endParagraph;
    private boolean dirtyFlag;

    private SimpleAttributeSet lastParagraph;

    protected DoorsRecord dataStore;
    protected int charCount;

    protected AttributeStyleManager attrManager;
    protected long fieldSerial;

    protected int annotationCount;
    protected int depthLevel;
    protected WPDocument document2;
    protected DoorsRecord docTableC;

    protected DoorsDocument context;
    private Vector<Element> annotationElements;

    private Vector<Element> elementsB;
    private Vector<Long> offsetsA;

    private Vector<Long> offsetsB;
    private Hashtable<String, Bookmark> bookmarkTable;

    protected int fieldDepth;
    private NodeInfo currentField;
    private boolean fieldPending;
    private Vector<NodeInfo> fieldStack;
    private int bookmarkCounter;
    private TextSegment currentRange;

    private int nextRangeId;
    private Vector<TextSegment> openRanges;
    protected Vector<TextSegment> rangeList;

    private Hashtable<TextSegment, NodeInfo> rangeItems;

    protected Vector<String> bulletNames;
    protected IntArrayList bulletLevelList;
    protected IntArrayList bulletIndexList;
    protected int bulletKind;
    protected boolean hasBulletName;
    protected Hashtable<String, Integer> bulletNameIndexes;

    protected Hashtable<String, Long> bookmarkStartOffsets;

    protected Hashtable<String, Long> bookmarkEndOffsets;
    protected Vector<String> bookmarkTargets;
    protected Vector<String> bookmarkSources;

    protected DocumentState composeContext;
    protected SimpleAttributeSet currentModel;

    protected HashMap<String, String> fontNames2;
    private HashMap<String, String> fontFamilies;
    private HashMap<String, String> bookmarkAliases;

    protected boolean[] flagArray;

    private void parseBullet(Element el, SimpleAttributeSet attrSet, int paragraphIndex) {
        int num;
        String str;
        String[] texAlignList = ColorUtil.splitList(el.attributeValue("attrList"));
        if (texAlignList.length == 4) {
            num = FileUtil2.clamp(
                    ColorUtil.parseInt(el.attributeValue(texAlignList[1]), 1),
                    0,
                    9);
            // Outside mode 2, level 0 means no bullet: the index is set to -1 and nothing else is
            // read. In mode 2 the bullet is kept but its number is hidden.
            if (num == 0) {
                if (this.importMode != 2) {
                    this.attrManager.setBNIndex(attrSet, -1);
                    return;
                }
                this.attrManager.setHideBulletNumber(attrSet, true);
            } else {
                if (this.importMode == 2) {
                    this.attrManager.setHideBulletNumber(attrSet, false);
                }
                // Source levels 1 to 9 become stored levels 0 to 8. In mode 2 a level of 0 also
                // stores 0, with the number hidden.
                num -= 1;
            }
            str = el.attributeValue(texAlignList[0]);
            if (StyleParser.hasText(str)) {
                this.hasBulletName = true;
                // With a paragraph index the name is only queued. The three lists grow together,
                // so entry k of each describes the same paragraph. Without an index the name must
                // already be in bulletNameIndexes, or nothing is applied.
                if (paragraphIndex > -1) {
                    if (StyleParser.hasText(str)) {
                        if (this.bulletNames == null) {
                            this.bulletNames = new Vector<>();
                            this.bulletLevelList = new IntArrayList();
                            this.bulletIndexList = new IntArrayList();
                        }
                        this.bulletNames.add(str);
                        this.bulletLevelList.add(num);
                        this.bulletIndexList.add(paragraphIndex);
                    }
                } else if (this.bulletNameIndexes != null) {
                    Integer index = this.bulletNameIndexes.get(str);
                    if (index != null) {
                        int intValue = index;
                        if (ColorUtil.parseBoolean(el.attributeValue(texAlignList[2]))) {
                            intValue = copyStyleEntry(
                                    intValue,
                                    num,
                                    ColorUtil.parseInt(el.attributeValue(texAlignList[3]), 1));
                        }
                        this.attrManager.setBNIndex(attrSet, intValue);
                        this.attrManager.setBNLevel(attrSet, (byte) num);
                        if (this.importMode == 2) {
                            // In mode 2, the style at slot 53 + level for this index marks the
                            // importer active unless it is missing or has type 23.
                            TextStyle style = (TextStyle) this.dataStore.getItem(53 + num, intValue);
                            if (style != null && style.getType() != 23) {
                                this.active = true;
                            }
                        }
                    }
                }
            }
        }
    }

    private void parseNote(Element el, boolean isAnnotation) {
        String[] texAlignList = ColorUtil.splitList(el.attributeValue("attrList"));
        // Only a single-name attribute list is handled. Any other count leaves the note unread.
        if (texAlignList.length == 1) {
            // The model is copied before the note type is set and put back after the mark is
            // appended, so note attributes reach only the mark text.
            SimpleAttributeSet saveCurrentAttributeSet = this.currentModel.copy();
            if (isAnnotation) {
                this.attrManager.setNoteType(this.currentModel, 2);
                // Each note kind keeps an offset list and an element list in step, so index k of
                // both refers to the same note.
                this.offsetsA.addElement(this.fieldSerial);
                this.annotationElements.addElement(el);
                this.annotationCount += 1;
            } else {
                this.attrManager.setNoteType(this.currentModel, 1);
                this.offsetsB.addElement(this.fieldSerial);
                this.elementsB.addElement(el);
                this.depthLevel += 1;
            }
            // A non-empty mark attribute is used as written, with text type 2. Otherwise the
            // default mark is used, with text type 1.
            String attributeValue = el.attributeValue(texAlignList[0]);
            if (StyleParser.hasText(attributeValue)) {
                this.attrManager.setNoteTextType(this.currentModel, 2);
            } else {
                this.attrManager.setNoteTextType(this.currentModel, 1);
                attributeValue = ExportConstants.defaultNoteMark;
            }
            appendText(attributeValue);
            this.currentModel = saveCurrentAttributeSet;
        }
    }

    private void applyEventMarks(SimpleAttributeSet simpleSet) {
        try {
            // Fields are checked from index 0 up. The first empty, visible one of type 19 or 20
            // sets the flags and ends the scan, so later fields never override it. currentField is
            // left on the last field examined.
            if (this.bookmarkCounter > 0) {
                int last = this.bookmarkCounter - 1;
                for (int i = 0; i <= last; i++) {
                    this.currentField = this.fieldStack.elementAt(i);
                    if (this.currentField.isEmpty && isVisibleItem()) {
                        if (this.currentField.type == 19) {
                            setFieldFlags(simpleSet, 0);
                            return;
                        } else {
                            if (this.currentField.type == 20) {
                                setFieldFlags(simpleSet, 1);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private SimpleAttributeSet applyInsertRevision(SimpleAttributeSet attrSet) {
        // Nothing changes when no insert names are pending or attrSet already carries a revision,
        // so an existing revision is never overwritten. The size comes from insertedStyles, which
        // must be non-null whenever insertedNames has entries.
        if (this.insertedNames == null || this.insertedNames.size() <= 0 || this.attrManager.getRevision(attrSet) != null) {
            return attrSet;
        }
        int len = this.insertedStyles.size();
        int[] revisionData = new int[len * 4];
        int i;
        int[] entry;
        // copy the entries in reverse order, four ints per entry
        for (i = 0; i < len; i++) {
            entry = this.insertedStyles.get(i);
            // Entry i lands at slot len - 1 - i. With three entries, entry 0 fills ints 8 to 11
            // and entry 2 fills ints 0 to 3. Each entry must hold at least four ints.
            System.arraycopy(entry, 0, revisionData, ((len - 1) - i) * 4, 4);
        }
        this.attrManager.setRevision(attrSet, revisionData);
        // firstModel is used once. Only the first set given a revision after it is stored receives
        // it, and then it is cleared.
        if (this.firstModel != null) {
            AttributeTextBuilder.setAttribute(attrSet, 16362,
                    this.context.getAttributeStore().register(this.firstModel.getAttributes(this.document2), 268435470));
            this.firstModel = null;
        }
        return attrSet;
    }

    /**
     * Event 0 opens a field range, 1 marks the end of its code part, and 2 closes it. Each first
     * writes its marker into the text.
     */
    private void handleEvent(int i) {
        try {
            if (i == 0) {
                writeGroupMarker(0);
                this.currentRange = new TextSegment();
                this.currentRange.setLabel(this.currentField.hasChildren);
                this.currentRange.setAuxFlag(false);
                this.currentRange.setLowFlags(this.currentField.ordinal);
                this.openRanges.add(this.currentRange);
                this.rangeItems.put(this.currentRange, this.currentField);
                // The range takes the current id and the counter then advances, so ids stored
                // under item 64 run consecutively.
                this.currentRange.setIndex(this.nextRangeId);
                DoorsRecord doorsRecord = this.dataStore;
                int rangeId = this.nextRangeId;
                this.nextRangeId = rangeId + 1;
                doorsRecord.setItem(64, rangeId, this.currentRange);
                this.currentRange.setStartPosition(this.document2.createPosition(this.currentField.startPos, true));
                // A range with no other open range is top level and goes to rangeList. Otherwise
                // linkRanges tries to nest it under the previous open range.
                if (this.openRanges.size() == 1) {
                    this.rangeList.addElement(this.currentRange);
                    return;
                }
                linkRanges();
            } else if (i == 1) {
                writeGroupMarker(1);
                this.currentRange = peekRun();
                if (this.currentRange != null) {
                    // The body position is one past endPos, and the end position below is one past
                    // length.
                    this.currentRange.setBodyPosition(this.document2.createPosition(this.currentField.endPos + 1L, false));
                }
            } else if (i == 2) {
                writeGroupMarker(2);
                this.currentRange = peekRun();
                if (this.currentRange != null) {
                    this.currentRange.setEndPosition(this.document2.createPosition(this.currentField.length + 1L, false));
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Same guard and reverse packing as applyInsertRevision. The pending end-paragraph model goes
     * to the first set only and is then cleared.
     */
    private SimpleAttributeSet applyDeleteRevision(SimpleAttributeSet attrSet) {
        if (this.insertedNames == null || this.insertedNames.size() <= 0 || this.attrManager.getRevision(attrSet) != null) {
            return attrSet;
        }
        int len = this.insertedStyles.size();
        int[] revisionData = new int[len * 4];
        int i;
        int[] entry;
        // copy the entries in reverse order, four ints per entry
        for (i = 0; i < len; i++) {
            entry = this.insertedStyles.get(i);
            System.arraycopy(entry, 0, revisionData, ((len - 1) - i) * 4, 4);
        }
        this.attrManager.setRevision(attrSet, revisionData);
        if (this.endParagraph != null) {
            AttributeTextBuilder.setAttribute(attrSet, 16362,
                    this.context.getAttributeStore().register(this.endParagraph.getAttributes(this.document2), 268435469));
            this.endParagraph = null;
        }
        return attrSet;
    }

    /**
     * Marker 0 is "{", 1 is "|", and anything else is "}".
     */
    private void writeGroupMarker(int i) {
        SimpleAttributeSet simpleSet;
        String str = "|";
        if (i == 0) {
            simpleSet = null;
            str = "{";
        } else if (i == 1) {
            // For the separator, a saved lastParagraph supplies the attributes. The current model
            // is copied first so it can be reinstated afterwards, and lastParagraph is then
            // cleared so it is used once.
            if (this.lastParagraph != null) {
                simpleSet = this.currentModel.copy();
                this.currentModel = this.lastParagraph;
            } else {
                simpleSet = null;
            }
        } else {
            str = "}";
            simpleSet = null;
        }
        setFieldFlags(this.currentModel, 0);
        appendTextRun(this.currentModel, str);
        if (i == 1) {
            this.currentModel = simpleSet;
            this.lastParagraph = null;
        }
    }

    /**
     * Unknown or null names give -1.
     */
    private int getMarkType(String str) {
        if ("hyperlink".equals(str)) {
            return 2;
        }
        if ("bookmark".equals(str)) {
            return 0;
        }
        if ("annotation".equals(str)) {
            return 1;
        }
        if ("user-data".equals(str)) {
            return 3;
        }
        return -1;
    }

    /**
     * Matching ignores case. A null or unknown name gives 0.
     */
    private byte parseFontFamily(String str) {
        if ("roman".equalsIgnoreCase(str)) {
            return 1;
        }
        if ("swiss".equalsIgnoreCase(str)) {
            return 2;
        }
        if ("modern".equalsIgnoreCase(str)) {
            return 3;
        }
        if ("script".equalsIgnoreCase(str)) {
            return 4;
        }
        if ("decorative".equalsIgnoreCase(str)) {
            return 5;
        }
        return 0;
    }

    /**
     * The first call for a name fixes its start, and every call moves its end. Serials 5, 9 and 12
     * give start 5 and end 12.
     */
    private void recordPosition(String str) {
        if (this.bookmarkStartOffsets.get(str) == null) {
            this.bookmarkStartOffsets.put(str, Long.valueOf(this.fieldSerial));
        }
        this.bookmarkEndOffsets.put(str, Long.valueOf(this.fieldSerial));
    }

    private void readBookmarks(Element el) {
        String attributeValue;
        List<Element> elements = el.elements();
        if (elements != null) {
            int size = elements.size();
            Element element;
            for (int i = 0; i < size; i++) {
                element = (Element) elements.get(i);
                if ("u0069".equals(element.attributeValue("locID"))) {
                    List<Element> children;
                    Element el2;
                    String[] texAlignList2;
                    String str;
                    Element aHREFElement;

                    children = element.elements();
                    int count = children.size();
                    for (int j = 0; j < count; j++) {
                        el2 = (Element) children.get(j);
                        if ("u0073".equals(el2.attributeValue("locID"))) {
                            attributeValue = el2.attributeValue("名称");
                            aHREFElement = XmlElementUtil.findChild(el2,
                                    "u0072");
                            if (aHREFElement != null) {
                                texAlignList2 = ColorUtil.splitList(aHREFElement.attributeValue("attrList"));
                                if (texAlignList2.length == 2) {
                                    str = aHREFElement.attributeValue(texAlignList2[0]);
                                    if (StyleParser.hasText(str)) {
                                        String nodePath;
                                        // Bookmarks are keyed by the identifier from the first
                                        // listed attribute. A later one with the same identifier
                                        // replaces the earlier one.
                                        Bookmark bookmark = new Bookmark();
                                        bookmark.setType(8);
                                        aHREFElement = XmlElementUtil.findChild(el2,
                                                "u0070");
                                        if (aHREFElement != null) {
                                            texAlignList2 = ColorUtil.splitList(aHREFElement.attributeValue("attrList"));
                                            if (texAlignList2.length == 3) {
                                                // The first two flags are stored inverted and the
                                                // third as is. A true first attribute means not
                                                // hidden, and a true second means not read-only.
                                                bookmark.setHide(!ColorUtil.parseBoolean(aHREFElement.attributeValue(texAlignList2[0])));
                                                bookmark.setReadonly(!ColorUtil.parseBoolean(aHREFElement.attributeValue(texAlignList2[1])));
                                                bookmark.setPrint(ColorUtil.parseBoolean(aHREFElement.attributeValue(texAlignList2[2])));
                                            }
                                        }
                                        if (!StyleParser.hasText(attributeValue)) {
                                            aHREFElement = XmlElementUtil.findChild(el2,
                                                    "u0071");
                                            if (aHREFElement != null) {
                                                nodePath = aHREFElement.attributeValue("节点路径");
                                                if (StyleParser.hasText(nodePath)) {
                                                    // The cut keeps the slash: a path "a/b/c" gives
                                                    // "/c", which becomes "@/c" below.
                                                    attributeValue = nodePath.substring(nodePath.lastIndexOf("/"));
                                                }
                                            }
                                        }
                                        // Names always start with "@". One that already starts
                                        // with it is not prefixed again.
                                        if (!attributeValue.startsWith("@")) {
                                            attributeValue = "@" + attributeValue;
                                        }
                                        this.fieldPending = true;
                                        bookmark.setName(attributeValue);
                                        this.bookmarkTable.put(str, bookmark);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // This runs only when el has a child list. Each relation attaches the text of its
            // content children, in document order, to the bookmark with the matching identifier.
            // It is ignored when no such bookmark exists.
            Element relations = findTemplateElement("UOF/用户数据集/用户数据/关系/UOF");
            if (relations != null) {
                List<Element> elements2 = relations.elements();
                int count = elements2.size();
                for (int i = 0; i < count; i++) {
                    Element relation = (Element) elements2.get(i);
                    if ("w2012".equals(relation.attributeValue("locID"))) {
                        String str = relation.attributeValue("公文域引用标识");
                        if (StyleParser.hasText(str)) {
                            Bookmark bookmark2 = this.bookmarkTable.get(str);
                            if (bookmark2 != null) {
                                List<Element> elements3 = relation.elements("公文域内容");
                                int j2 = elements3.size();
                                String[] docFieldNames = new String[j2];
                                for (int j = 0; j < j2; j++) {
                                    docFieldNames[j] = ((Element) elements3.get(j)).getText();
                                }
                                bookmark2.setDocFieldList(this.document2, docFieldNames);
                            }
                        }
                    }
                }
            }
        }
    }


    private short[] parseShading(Element element) {
        String[] texAlignList = ColorUtil.splitList(element.attributeValue("attrList"));
        // Exactly four listed attributes are needed. Any other count produces no shading.
        if (texAlignList.length != 4) {
            return null;
        }
        String str;
        com.android.a.a.g foreground = com.android.a.a.g.a;
        com.android.a.a.g defaultBackground = com.android.a.a.g.j;
        int pattern = 0;
        str = element.attributeValue(texAlignList[0]);
        if (str != null && str.length() > 0) {
            pattern = ColorUtil.parsePattern(str);
        }
        str = element.attributeValue(texAlignList[2]);
        if (str != null && str.length() > 0) {
            foreground = ColorUtil.parseColor(str);
            // A foreground colour given without a pattern raises the pattern from 0 to 1.
            if (pattern == 0) {
                pattern = 1;
            }
        }
        str = element.attributeValue(texAlignList[3]);
        com.android.a.a.g background = str != null && str.length() > 0 ? ColorUtil.parseColor(str) : defaultBackground;
        // The foreground result feeds the background call, whose result feeds the pattern index,
        // so the three calls must stay in this order.
        short[] foregroundColor = this.attrManager.setShadingForeground(foreground, null);
        short[] backgroundColor = this.attrManager.setShadingBackground(background, foregroundColor);
        return this.attrManager.setShadingIndex(pattern, backgroundColor);
    }

    /**
     * Kinds 1, 3 and 5 move to slots 2, 1 and 3. Other kinds use their own number, so flagArray
     * must be longer than the largest kind: at least 7 for kind 6.
     */
    private void markLevelUsed() {
        // map the bullet kind to its slot in flagArray
        int i = this.bulletKind;
        if (i == 1) {
            i = 2;
        } else if (i == 3) {
            i = 1;
        } else if (i == 5) {
            i = 3;
        }
        // A slot is set once, and only while the paragraph model has a bullet index of 0 or more.
        // Kind 6 also sets slot 5 at that moment.
        if (!this.flagArray[i] && this.attrManager.getBNIndex(this.composeContext.primaryModel) >= 0) {
            this.flagArray[i] = true;
            if (this.bulletKind == 6) {
                this.flagArray[5] = true;
            }
        }
    }

    private void readFontTable() {
        Element element = findTemplateElement("UOF/式样集/字体集");
        if (element != null) {
            List<Element> elements = element.elements();
            int size = elements.size();
            // The array has one slot per child, matching child positions. Children that are not
            // fonts, or whose name is absent from fontNames2, leave a null slot.
            FontDescriptor[] fontDescriptorArr = new FontDescriptor[size];
            for (int i = 0; i < size; i++) {
                element = (Element) elements.get(i);
                if ("w0032".equals(element.attributeValue("locID"))) {
                    String[] texAlignList = ColorUtil.splitList(element.attributeValue("attrList"));
                    String familyName;
                    String family;
                    byte charSet;
                    String str;
                    // With two attributes, the similar family comes from bookmarkAliases and the
                    // family type from fontFamilies, both keyed by the name. Four attributes carry
                    // both inline.
                    if (texAlignList.length == 2) {
                        familyName = element.attributeValue(texAlignList[0]);
                        if (StyleParser.hasText(familyName)) {
                            family = this.fontNames2.get(familyName);
                            if (family != null) {
                                FontDescriptor fontDescriptor = new FontDescriptor();
                                fontDescriptor.setFamilyName(family);
                                str = this.bookmarkAliases.get(familyName);
                                if (str != null) {
                                    family = str;
                                }
                                fontDescriptor.setSimilarFamily(family);
                                // The cast keeps the low 8 bits, so 300 becomes 44.
                                charSet = (byte) NumberParser2.parseInt(element.attributeValue(texAlignList[1]), 0);
                                str = this.fontFamilies.get(familyName);
                                fontDescriptor.setCharSet(StyleParser.hasText(str) ? parseFontFamily(str) : (byte) 0);
                                readFontData(element, fontDescriptor, charSet);
                                fontDescriptorArr[i] = fontDescriptor;
                            }
                        }
                    } else if (texAlignList.length == 4) {
                        familyName = element.attributeValue(texAlignList[0]);
                        if (StyleParser.hasText(familyName)) {
                            family = this.fontNames2.get(familyName);
                            if (family != null) {
                                FontDescriptor fontDescriptor2 = new FontDescriptor();
                                fontDescriptor2.setFamilyName(family);
                                str = element.attributeValue(texAlignList[1]);
                                if (str != null) {
                                    family = str;
                                }
                                fontDescriptor2.setSimilarFamily(family);
                                charSet = (byte) NumberParser2.parseInt(element.attributeValue(texAlignList[2]), 0);
                                str = element.attributeValue(texAlignList[3]);
                                fontDescriptor2.setCharSet(StyleParser.hasText(str) ? parseFontFamily(str) : (byte) 0);
                                readFontData(element, fontDescriptor2, charSet);
                                fontDescriptorArr[i] = fontDescriptor2;
                            }
                        }
                    }
                }
            }
            FontNameUtil.registerFonts(this.context, fontDescriptorArr);
            // When the set has children, element now holds the last one read, so two levels up is
            // the parent of the font set element, and that is what gets detached.
            element.getParent().getParent().detach();
        }
    }

    private void linkRanges() {
        try {
            if (this.openRanges.size() > 1) {
                TextSegment textSegment = this.openRanges.elementAt(this.openRanges.size() - 2);
                NodeInfo nodeInfo = this.rangeItems.get(textSegment);
                // Nesting needs a previous open range whose field started earlier and whose length
                // is still -1. Otherwise the new range is left unlinked here.
                if (textSegment == null || nodeInfo == null || this.currentField.startPos <= nodeInfo.startPos || nodeInfo.length != -1L) {
                    return;
                }
                // nest the new range under the previous open range, after its last child
                if (textSegment.getFirstChild(this.document2) != null) {
                    textSegment = textSegment.getFirstChild(this.document2);
                    while (textSegment.getNext(this.document2) != null) {
                        textSegment = textSegment.getNext(this.document2);
                    }
                    textSegment.setNext(this.currentRange);
                    this.currentRange.setPrev(textSegment);
                } else {
                    // Only the first child holds the parent link. Later siblings reach it through
                    // setPrev.
                    textSegment.setFirstChild(this.currentRange);
                    this.currentRange.setParent(textSegment);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Ordinals 62, 69 and 107 are never visible. 66 is visible only when dirtyFlag is set, and
     * every other ordinal always is.
     */
    private boolean isVisibleItem() {
        int i = this.currentField.ordinal;
        if (i != 62) {
            if (i != 66) {
                if (i == 69 || i == 107) {
                    return false;
                }
            } else if (!this.dirtyFlag) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void insertSpaceMark() {
        // endPos must be set before handleEvent(1), which places the body position one past it.
        this.currentField.endPos = this.fieldSerial;
        this.currentField.type = 20;
        handleEvent(1);
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet(DefaultAttrs.base);
        setFieldFlags(simpleAttributeSet, 1);
        appendTextRun(simpleAttributeSet, " ");
    }

    /**
     * Limits f to the range from -limit to limit: 5 with limit 3 gives 3, and -7 gives -3. A NaN f
     * passes through unchanged. limit is expected to be non-negative.
     */
    protected float clamp(float f, float limit) {
        float result;
        if (f < (-limit)) {
            result = -limit;
        } else if (f > limit) {
            result = limit;
        } else {
            result = f;
        }
        return result;
    }

    /**
     * Slot 0 holds the paragraph element and slots 1 to counter hold its runs. Offsets add up:
     * start 100 with runs "ab" and "cde" gives a paragraph over 100 to 105, and 105 is returned
     * for the next paragraph.
     */
    protected long writeText(DoorsRecord dataStore, int index, long replaceStart) {
        markLevelUsed();
        Object[] dataArray = new Object[(this.composeContext.counter + 1)];
        int i = 0;
        long offset = replaceStart;
        // counter, not the list size, bounds the loop, so stringList and modelList need at least
        // that many entries.
        int len = this.composeContext.counter;
        while (i < len) {
            String str = this.composeContext.stringList.elementAt(i);
            offset += (long) str.length();
            dataArray[i + 1] = WpTextUtils.createTextElement(this.document2, this.composeContext.modelList.elementAt(i), str.toCharArray());
            i += 1;
        }

        // This is built after the runs because its end offset is only known once their lengths are
        // summed.
        dataArray[0] = WpTextUtils.insertElementWithAttrs(this.document2, this.composeContext.primaryModel, replaceStart, offset);

        dataStore.setItems(index, dataArray);

        return offset;
    }

    protected FileLink buildLinkTarget(Element element, DoorsRecord doorsRecord, Workbook workbook) {
        FileLink fileLink = new FileLink();
        fileLink.setDocument(doorsRecord);
        String path = element.attributeValue("目标");
        // Without a target, the link carries only its document and no tooltip is read.
        if (path != null && path.length() != 0) {
            // A target with this prefix becomes type 3 with the prefix stripped, and no bookmark
            // is looked up.
            if (path.startsWith(UofConstants.prefixes[8])) {
                fileLink.setTypeAndPath(3, path.substring(UofConstants.prefixes[8].length()));
            } else {
                String bookmarkName = element.attributeValue("书签");
                int linkType = 1;
                int bookmarkType;
                if (bookmarkName != null) {
                    int found = 0;
                    // The search runs from the last item back and ignores case. Level is 1 on a
                    // match and 0 otherwise.
                    for (int i = this.docTableC.getItemCount(21) - 1; i >= 0; i--) {
                        DocumentStore documentStore = (DocumentStore) this.docTableC.getItem(21, i);
                        if (documentStore != null && bookmarkName.equalsIgnoreCase(documentStore.getName())) {
                            found = 1;
                            break;
                        }
                    }
                    fileLink.setLevel(found);
                    fileLink.setLocked(true);
                    fileLink.setMode(0);
                    bookmarkType = 1;
                } else {
                    bookmarkType = 0;
                }
                // A "!" in the target keeps type 1 and forces level 0 even when the bookmark was
                // found. Otherwise the type is 1 with a bookmark attribute and 0 without.
                if (path.indexOf("!") >= 0) {
                    fileLink.setLevel(0);
                    fileLink.setLocked(true);
                    fileLink.setMode(0);
                } else {
                    linkType = bookmarkType;
                }
                fileLink.setTypeAndPath(linkType, path);
            }
            path = element.attributeValue("提示");
            if (!(path == null || path.length() == 0)) {
                fileLink.setTooltip(path);
            }
        }

        return fileLink;
    }


    /**
     * Names missing from fontNames2, or mapped to empty text, fall back: i of 0 gives the
     * secondary theme family, and any other i gives the primary.
     */
    public String getLabel(String str, int i) {
        String fontName = this.fontNames2.get(str);
        String fallback;
        if (!StyleParser.hasText(fontName)) {
            if (i == 0) {
                fallback = ThemeColors.fontFamilySecondary;
            } else {
                fallback = ThemeColors.fontFamilyPrimary;
            }
            fontName = fallback;
        }
        return fontName;
    }


    public abstract void onParseComplete();

    public void setLevel(int i) {
        this.fieldDepth = i;
    }

}
