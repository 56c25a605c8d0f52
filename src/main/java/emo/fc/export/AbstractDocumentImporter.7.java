package emo.fc.export;

import emo.commonkit.link.FileLink;
import emo.doc.attr.constants.DefaultAttrs;
import emo.doc.attr.constants.ExportConstants;
import app.doors.Document2;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.PropertyWriter;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.pg.model.group.Slide;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.resource.label.MiscLabels;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.sax.IProcessor;

public abstract class AbstractDocumentImporter implements IProcessor {

    protected SimpleAttributeSet baseParaStyle;
    protected HashMap<String, Integer> nameIndex;
    protected HashMap<String, Object> attributeMap;
    protected Hashtable<String, FileLink> nameToAttribute;
    protected HashMap<String, Element> clonedElements;
    protected HashMap<Integer, String> idToName;
    protected String attrValue;
    protected Hashtable<String, Integer> hiddenIndex;
    protected Hashtable<String, IntHashtable2> nameToStyle;
    protected IntHashtable2 currentStyle;
    protected Element sectionElement;
    protected int bulletKind;
    protected int importMode;
    private int elementSeq;
    private SimpleAttributeSet endParagraph;
    private int lastIndex;
    private String[] attrNames2;
    private String basedStyleName;
    private SimpleAttributeSet firstRoot;
    private SimpleAttributeSet lastParagraph;
    private int blockIndex;
    protected DoorsRecord bodyTree;
    protected DoorsRecord dataStore;
    protected WPDocument document2;
    protected WPDocument wpDocumentCopy;
    protected AttributeStyleManager attrManager;
    protected DoorsDocument context;
    protected long fieldSerial;
    protected long endOffset;
    protected int fontSizeHalfPoints;
    protected int charCount;
    protected DocumentState composeContext;
    protected Vector<String> bookmarkTargets;
    private Vector<String> attributeNames;
    protected SimpleAttributeSet currentModel;
    private Hashtable<String, String> linkTargetMap;
    protected long byteOffset;
    protected int fontIndex;
    protected int endCharIndex;

    // =========================================================================
    //  Core node processing
    // =========================================================================

    /**
     * Recursively processes a content tree node, dispatching based on locID.
     *
     * @param node       the current DOM node
     * @param isTopLevel whether this is being called at section root level
     * @param paraCount  index recorded against the node's attribute value in product type 2
     */
    public void processNode(Element node, boolean isTopLevel, int paraCount) {
        try {
            // Cleared on every call in mode 2, including the nested call at line 167.
            if (importMode == 2) {
                baseParaStyle = null;
            }
            List<Element> children = node.elements();

            if (isTopLevel) {
                blockIndex = 1;
                String attrListVal = node.attributeValue("attrList");
                String[] refElements = LayoutContext.splitAttrList(attrListVal);

                if (refElements.length == 1) {
                    attrValue = node.attributeValue(refElements[0]);

                    if (StyleParser.hasText(attrValue)) {
                        if (importMode == 2) {
                            if (hiddenIndex == null) {
                                hiddenIndex = new Hashtable<String, Integer>();
                            }
                            // A repeated value overwrites the earlier paraCount.
                            hiddenIndex.put(attrValue, paraCount);
                        }
                        // An empty attribute value leaves currentStyle from the previous node in
                        // place. A value with no entry sets it to null.
                        if (nameToStyle != null) {
                            currentStyle = nameToStyle.get(attrValue);
                        }
                    }
                }
                Element at = XmlElementUtil.findChildByLocId(node, "t0052");

                if (at != null) {
                    // The section's own style is applied before any child runs, and the element is
                    // then detached from its document and parent.
                    applyBasedStyle(at);
                    at.setDocument(null);
                    at.setParent(null);
                }
                // In mode 1 the based style falls back to 0 only when the primary model lacks flag
                // -307.
                if (importMode == 1 && !AttributeTextBuilder.hasFlag(composeContext.primaryModel, -307)) {
                    attrManager.setBasedStyle(composeContext.primaryModel, 0);
                }
            }
            int j = children.size();
            boolean endsWithParagraphs = false;
            boolean inRevision = false;

            for (int k = 0; k < j; k++) {
                // Each child runs between pushStyle and popStyle, so its style changes do not
                // carry over to the next sibling.
                pushStyle();
                Element element = (Element) children.get(k);
                String s = element.attributeValue("locID");
                if ("t0052".equals(s)) {
                    // Between t0206 and t0207, the model is saved to endParagraph before the style
                    // applies. Afterwards it is wrapped as a delete revision.
                    if (inRevision) {
                        endParagraph = composeContext.primaryModel.copy();
                    }
                    applyBasedStyle(element);
                    if (inRevision) {
                        composeContext.primaryModel = applyDeleteRevision(composeContext.primaryModel);
                    }
                } else if ("t0085".equals(s)) {
                    processParagraphs(element);
                    if (isTopLevel) {
                        // firstRoot is only taken when the last top-level child is t0085.
                        // Otherwise line 190 uses a copy of currentModel.
                        if (k == j - 1) {
                            endsWithParagraphs = true;
                            firstRoot = currentModel;
                        }
                    } else {
                        lastParagraph = currentModel;
                    }
                } else if ("t0079".equals(s)) {
                    beginItem(element);
                } else if ("t0080".equals(s)) {
                    List<Element> items = element.elements();
                    // Only a single t0051 child is recursed into, as a nested node with paraCount
                    // 0. Every other shape ends the field. Both paths then add the tab leader and
                    // finish the item.
                    if (items.size() == 1) {
                        Element child = (Element) items.get(0);
                        if ("t0051".equals(child.attributeValue("locID"))) {
                            processNode(child, false, 0);
                        } else {
                            endField();
                        }
                    } else {
                        endField();
                    }
                    addTabLeader();
                    finishItem();
                } else if ("t0081".equals(s)) {
                    popItem();
                } else if ("t0206".equals(s)) {
                    addRevision(element, false);
                    inRevision = true;
                } else if ("t0207".equals(s)) {
                    removeIgnored(element);
                    inRevision = false;
                }
                popStyle();
                element.setDocument(null);
                element.setParent(null);
            }
            if (isTopLevel) {
                setFieldFlags(endsWithParagraphs ? firstRoot : currentModel.copy(), ExportConstants.TARGET_GROUP);
                advance();
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    // =========================================================================
    //  Style / link definition resolution
    // =========================================================================

    /**
     * Registers a link definition read from the given element.
     */
    protected void registerStyle(Element styleElement, String[] attrNames)
            throws CloneNotSupportedException {
        String name = styleElement.attributeValue(attrNames[0]);
        String ignored = styleElement.attributeValue(attrNames[6]);

        // Mode 0 builds no FileLink. It keeps a clone by name and, when attrNames[6] has text,
        // another clone by that value. attrNames needs at least 7 entries.
        if (importMode == 0) {
            if (!StyleParser.hasText(name)) {
                return;
            }
            if (attributeMap == null) {
                attributeMap = new HashMap<String, Object>();
            }
            attributeMap.put(name, styleElement.clone());
            if (!StyleParser.hasText(ignored)) {
                return;
            }
            if (clonedElements == null) {
                clonedElements = new HashMap<String, Element>();
            }
            clonedElements.put(ignored, (Element) styleElement.clone());
            return;
        }

        String key = styleElement.attributeValue(attrNames[6]);
        if (!StyleParser.hasText(key)) {
            return;
        }
        if (nameIndex == null) {
            nameIndex = new HashMap<String, Integer>();
        }
        if (nameToAttribute == null) {
            nameToAttribute = new Hashtable<String, FileLink>();
        }

        FileLink fl = new FileLink();
        String type = styleElement.attributeValue(attrNames[1]);
        if (!StyleParser.hasText(type)) {
            // An empty type becomes a single space so the comparisons below never see null. That
            // value ends up as a plain path of " ".
            type = " ";
        }
        if (importMode == 2) {
            // Actions 0 to 4 map to action slide names with border styles 0, 1, 2, 3 and 5. Style
            // 4 is never set here, and the prefix cases use styles 6 and 7.
            if (UofConstants.hyperlinkActions[0].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[0]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(0);
            } else if (UofConstants.hyperlinkActions[1].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[1]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(1);
            } else if (UofConstants.hyperlinkActions[2].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[2]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(2);
            } else if (UofConstants.hyperlinkActions[3].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[3]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(3);
            } else if (UofConstants.hyperlinkActions[4].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[4]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(5);
            } else if (type.startsWith(UofConstants.hyperlinkActions[6])) {
                fl.setTypeAndPath(1, type.substring(UofConstants.hyperlinkActions[6].length()));
                fl.setMode(2);
                fl.setSubType(1);
                fl.setBorderStyle(6);
            } else if (type.startsWith(UofConstants.hyperlinkActions[7])) {
                if (idToName == null) {
                    idToName = new HashMap<Integer, String>();
                }
                // The remainder is stored under lastIndex, which is the slot this link takes at
                // line 335. Mode 2 always reaches that branch, so the two stay aligned.
                idToName.put(lastIndex, type.substring(UofConstants.hyperlinkActions[7].length()));
                fl.setMode(2);
                fl.setSubType(0);
                fl.setBorderStyle(7);
            } else if (type.startsWith(UofConstants.hyperlinkActions[8])) {
                fl.setTypeAndPath(3, type.substring(UofConstants.hyperlinkActions[8].length()));
            } else {
                fl.setTypeAndPath(0, type);
            }
            fl.setSize(bodyTree.getNextId());
            fl.setDocument(dataStore);
        } else {
            fl.setDocument(dataStore);
            if (importMode == 1) {
                fl.setFlags(bodyTree.getNextId());
            }
            String target = styleElement.attributeValue(attrNames[2]);
            if (type.startsWith(UofConstants.hyperlinkActions[8])) {
                fl.setTypeAndPath(3, type.substring(UofConstants.hyperlinkActions[8].length()));
            } else if (target != null && importMode == 1) {
                // "_Top" maps to the top-document label with width 0. Any other leading underscore
                // is stripped, so "_x" becomes "x", with width 1. Other targets get width 2.
                if (target.equalsIgnoreCase("_Top")) {
                    fl.setWidth(0);
                    fl.setTooltip(target);
                    target = MiscLabels.TOP_DOCUMENT;
                } else if (target.startsWith("_")) {
                    fl.setWidth(1);
                    fl.setTooltip(target);
                    target = target.substring(1);
                } else {
                    fl.setWidth(2);
                    fl.setTooltip(target);
                    // The check is case-insensitive. attributeNames must be non-null whenever such
                    // a target appears.
                    if (target.toUpperCase().startsWith("OLE_LINK")) {
                        attributeNames.addElement(target);
                    }
                }
                fl.setMode(1);
                fl.setTypeAndPath(1, target);
            } else {
                // Drops a leading slash before a drive letter, so "/C:/a.doc" becomes "C:/a.doc".
                // Other paths pass through unchanged.
                fl.setTypeAndPath(0, type.startsWith("/") && type.indexOf(":") == 2 ? type.substring(1) : type);
            }

            basedStyleName = styleElement.attributeValue(attrNames[3]);
            if (StyleParser.hasText(basedStyleName)) {
                // linkTargetMap must be non-null whenever a link names a based style.
                linkTargetMap.put(key, basedStyleName);
            }
        }
        String displayName = styleElement.attributeValue(attrNames[5]);
        if (StyleParser.hasText(displayName)) {
            if (dataStore != null) {
                fl.setDisplayName(displayName);
            }
        }
        // Mode 1 keeps links by key only. Mode 2 also inserts an entry at lastIndex, so a repeated
        // key repoints nameIndex but leaves the earlier entry in place.
        if (importMode == 1) {
            nameToAttribute.put(key, fl);
        } else {
            nameIndex.put(key, lastIndex);
            dataStore.insertEntry(30, lastIndex++, fl);
        }
    }

    // =========================================================================
    //  Text range wrapping
    // =========================================================================

    /**
     * Wraps the content of an element into a TextObject + ComposeElement.
     *
     * @param paraElem   the element holding the text
     * @param editObject the EditableObject to attach content to (may be null)
     * @param sectIndex  index passed on when attaching the range in product type 2
     * @return the EditableObject (possibly newly created)
     */
    protected EditableObject wrapTextRange(Element paraElem, EditableObject editObject,
                                           int sectIndex) {
        EditableObject ap = editObject;

        // Null paraElem always returns at once. A null editObject returns at once unless mode is 1
        // and bulletKind is 5, because that case builds its own ShapeObject below. If no text was
        // added there, null is still returned.
        if (paraElem == null || (ap == null && (importMode != 1 || bulletKind != 5))) {
            if (ap != null) {
                ap.setAp(true);
            }
            return ap;
        }

        // Marks where this range starts. After processRows, any growth of endCharIndex past this
        // mark counts as content to wrap; with no growth, no TextObject or ComposeElement is
        // built.
        fontIndex = endCharIndex;
        WPDocument save = null;

        if (importMode == 2) {
            // In mode 2, document2 points at wpDocumentCopy until line 459 restores it. Any new
            // exit added after this point must restore it too.
            save = document2;
            document2 = wpDocumentCopy;
        } else {
            // keep only the upper 32 bits of the running offset
            byteOffset &= 0xFFFFFFFF00000000L;
        }

        processRows(paraElem);

        if (importMode == 2) {
            if (ap.getEditInfo().getType() == 5 && ap.getBorderValue() == 12) {
                Slide slide = (Slide) bodyTree.getItem(104, ap.getEditInfo().getIndex());
                TextRangeElement range = (TextRangeElement) dataStore.getItem(fontIndex, 0);
                // A notes range that holds exactly one entry spanning one character is treated as
                // empty. Its slide is flagged and the leaf text is replaced by the prompt plus
                // "\r". byteOffset grows by the prompt length only, not counting the "\r".
                if (range == null || endCharIndex - fontIndex != 1 || range.getEndPos() - range.getStartPos() != 1) {
                    slide.setHidden2(false);
                } else {
                    slide.setHidden2(true);
                    TextLeafElement le = (TextLeafElement) dataStore.getItem(fontIndex, 1);
                    char[] chars = (SlidePromptStrings.addNotesPrompt + "\r").toCharArray();
                    le.setChars(chars);
                    byteOffset += SlidePromptStrings.addNotesPrompt.length();
                }
            }
        }

        if (endCharIndex > fontIndex) {
            if (importMode == 1 && bulletKind == 5) {
                ap = new ShapeObject(dataStore, 23, 1, null, null);
                ap.setFixedSize(true);
                ap.setLockedFlag(true);
                ap.setTextOnly(true);
            }
            // ap is non-null here: either it was passed in, or line 393 created it.
            TextObject tp = (TextObject) ap.getContentObject();
            if (tp == null) {
                if (importMode == 2) {
                    tp = new TextObject(dataStore, 14);
                } else if (importMode == 1) {
                    tp = new TextObject(dataStore, 13);
                } else {
                    tp = new TextObject(dataStore, 12);
                }
                ap.setTarget(tp);
            } else if (importMode == 2) {
                tp.setEditorType(14);
            } else if (importMode == 1) {
                tp.setEditorType(13);
            } else {
                tp.setEditorType(12);
            }
            SimpleAttributeSet temp = null;
            int attrID2 = 0;
            if (importMode == 2) {
                attrID2 = (((AttributeStyleManager) document2.getAttributeStyleManager()))
                        .createElementAttrs(-1, 268435468);
            }

            // create text range for the contained text
            ComposeElement ce = new ComposeElement(dataStore, fontIndex, endCharIndex,
                    attrID2, (short) 350);

            if (importMode == 2) {
                int border = ap.getBorderValue();
                // Only these border values get a master-flagged attribute set from the copy's
                // style manager. setAttrsID is called again at line 448 against document2.
                if (border == 2 || border == 3 || border == 1 || border == 10 || border == 5) {
                    AttributeStyleManager attrStyle =
                            (AttributeStyleManager) wpDocumentCopy.getAttributeStyleManager();
                    temp = new SimpleAttributeSet();
                    attrStyle.setisMaster(temp, true);
                    attrID2 = attrStyle.addAttrToElement(ce, null, temp);
                    ce.setAttrsID(attrID2, wpDocumentCopy);
                    attrStyle.resetAttrMemory();
                }
                ce.setDataByPointer(document2);
            } else if (importMode != 0) {
                dataStore.insertAt(23, ce);
                // Adding 4294967296 (1 << 32) raises the high-half count by one and leaves the low
                // 32 bits alone.
                byteOffset += 4294967296L;
            } else {
                ce.setDataByPointer(document2);
            }
            tp.setEditingRange(ce, null);
            temp = new SimpleAttributeSet(DefaultAttrs.BASE);
            ContentTypeUtil.applyFormat(attrManager, temp, ap.getStartIndex(), ap.getEndIndex());
            attrID2 = attrManager.addAttrToElement(ce, null, temp);
            ce.setAttrsID(attrID2, document2);
            attrManager.resetAttrMemory();

            if (importMode == 1) {
                markBookmarkRanges(ap.getAttrIndex2(), ce.getStartOffset(document2),
                        ce.getEndOffset(document2));
            } else if (importMode == 2) {
                applyColorScheme(sectIndex, ce);
            }
        }
        if (importMode == 2) {
            document2 = save;
        }
        if (ap != null) {
            ap.setAp(true);
        }
        return ap;
    }

    // =========================================================================
    //  Template lookup
    // =========================================================================

    /**
     * Finds the u0056 element of the u0051 entry whose u0065 text equals the given name.
     */
    public Element findTemplateElement(String refName) {
        // Null when no section element has been set.
        if (sectionElement == null) {
            return null;
        }
        List<Element> children = sectionElement.elements();
        Element ap = null;
        for (int i = 0, j = children.size(); i < j; i++) {
            Element at = (Element) children.get(i);
            if ("u0051".equals(at.attributeValue("locID"))) {
                at = XmlElementUtil.findChildByLocId(at, "u0054");
                if (at != null) {
                    Element begin = XmlElementUtil.findChildByLocId(at, "u0065");
                    if (begin != null) {
                        // The first match returns at once, even when it has no u0056 child, so
                        // later entries with the same name are never reached. refName must be
                        // non-null.
                        if (refName.equals(begin.getText())) {
                            ap = XmlElementUtil.findChildByLocId(at, "u0056");
                            return ap;
                        }
                    }
                }
            }
        }
        return null;
    }


    // =========================================================================
    //  Abstract methods
    // =========================================================================

    public abstract void startImport();


    /**
     * Sets the product type; only 0, 1 and 2 are accepted.
     */
    protected void setProductType(int type) {
        // Only 0, 1 and 2 are accepted. Anything else throws and leaves importMode unchanged.
        if (type < 0 || type > 2) {
            throw new IllegalArgumentException("\u975e\u6cd5\u4ea7\u54c1\u7c7b\u578b\u53c2\u6570" + type);
        }
        importMode = type;
    }

    // =========================================================================
    //  Paragraph appending
    // =========================================================================

    /**
     * Appends a finished paragraph with the given style.
     */
    protected void appendParagraph(SimpleAttributeSet attrs) {
        // The primary model must be set before writeText and cleared only after it.
        composeContext.primaryModel = attrs;
        setFieldFlags(
                new SimpleAttributeSet(DefaultAttrs.BASE),
                ExportConstants.TARGET_GROUP);
        // Both fields take the new end offset. The paragraph element spans one slot: if
        // fontSizeHalfPoints was 4, the text goes at 4, the counter becomes 5, and the element
        // covers 4 to 5.
        fieldSerial = endOffset = writeText(bodyTree, fontSizeHalfPoints, endOffset);
        fontSizeHalfPoints++;
        composeContext.reset();
        ComposeElement ce = (ComposeElement)
                WpTextUtils.createElementAt(
                        document2, null, fontSizeHalfPoints - 1, fontSizeHalfPoints);
        // elementSeq gives each appended paragraph its own consecutive index in entry 200.
        bodyTree.insertEntry(200, elementSeq++, ce);
    }

    // =========================================================================
    //  Document properties
    // =========================================================================

    /**
     * Loads the given document.
     */
    public abstract void loadDocument(Document doc);

    /**
     * Processes document-level properties from the children of the given element.
     */
    protected void processDoorsProperties(Element propsElement) {
        try {
            int nc = propsElement.nodeCount();
            long l = 0L;
            float f = 0.0F;
            int i2 = 0;
            for (int i = 0; i < nc; i++) {
                Node child = propsElement.node(i);
                // Type 1 is an element node; text and other nodes are skipped.
                if (child.getNodeType() != 1) {
                    continue;
                }
                Element at = (Element) child;
                String locID = at.attributeValue("locID");
                String value = at.getText();
                if (locID == null && value == null && value == "") {
                    continue;
                }
                if ("u0002".equals(locID)) {
                    PropertyWriter.setTitle(context, value);
                    continue;
                }
                if ("u0003".equals(locID)) {
                    PropertyWriter.setSubject(context, value);
                    continue;
                }
                if ("u0004".equals(locID) || "u0005".equals(locID)) {
                    PropertyWriter.setDescription(context, value);
                    continue;
                }
                if ("u0006".equals(locID)) {
                    PropertyWriter.setAuthor(context, value);
                    continue;
                }
                if ("u0007".equals(locID)) {
                    PropertyWriter.setManager(context, value);
                    continue;
                }
                if ("u0008".equals(locID)) {
                    l = CellUtil.parseIsoDateTime(value);
                    // Only positive parsed results are written, so an unparsable or zero value
                    // leaves the property as it was.
                    if (l > 0L) {
                        PropertyWriter.setPageCount(context, l);
                    }
                    continue;
                }
                if ("u0009".equals(locID)) {
                    i2 = LayoutContext.parseIntOr(value, 0);
                    if (i2 > 0) {
                        PropertyWriter.setWordCount(context, i2);
                    }
                    continue;
                }
                if ("u0010".equals(locID)) {
                    f = LayoutContext.parseFloatValue(value);
                    if (f > 0.0F) {
                        // The float is truncated toward zero, so "12.7" writes 12.
                        PropertyWriter.setLineCount(context, (long) f);
                    }
                    continue;
                }
                if ("u0012".equals(locID)) {
                    PropertyWriter.setCompany(context, value);
                    continue;
                }
                if ("u0014".equals(locID)) {
                    String str = null;
                    List<Element> elts = at.elements();
                    int len = elts.size();
                    for (int j = 0; j < len; j++) {
                        at = (Element) elts.get(j);
                        if (at != null && "u0015".equals(at.attributeValue("locID")) && StyleParser.hasText(at.getText())) {
                            // Non-empty u0015 texts are joined with one space: "a" and "b" give "a
                            // b". Empty ones add nothing.
                            str = str == null ? at.getText() : str + " " + at.getText();
                        }
                    }
                    if (str != null) {
                        PropertyWriter.setRevisionNote(context, str);
                    }
                    continue;
                }
                if ("u0018".equals(locID)) {
                    PropertyWriter.setStatus(context, value);
                    continue;
                }
                if ("u0019".equals(locID)) {
                    PropertyWriter.setLanguage(context, value);
                    continue;
                }
                if ("u0016".equals(locID)) {
                    List<Element> elts = at.elements();
                    // A null child list counts as no custom properties.
                    int len = elts == null ? 0 : elts.size();
                    for (int j = 0; j < len; j++) {
                        at = (Element) elts.get(j);
                        String value2 = at.attributeValue("\u540d\u79f0");
                        // A missing name is stored as an empty string.
                        if (value2 == null) {
                            value2 = "";
                        }
                        int index = LayoutContext.indexOfName(UofConstants.typeNames,
                                at.attributeValue("\u7c7b\u578b"));
                        // An unknown type (-1) or any index past 3 falls back to type 0.
                        if (index < 0 || index > 3) {
                            index = 0;
                        }
                        value = at.getText();
                        // context must be a Document2 here, or the cast throws and ends the whole
                        // loop.
                        PropertyWriter.addCustomProperty((Document2) context, value2, null,
                                PropertiesConstantsObj.TYPE_ARRAY[index], value);
                    }

                    continue;
                }
                if ("uu2010".equals(locID)) {
                    l = CellUtil.parseIsoDateTime(value);
                    if (l > 0L) {
                        PropertyWriter.setRevisionCount(context, l);
                    }
                    continue;
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    // =========================================================================
    //  Shading
    // =========================================================================

    /**
     * Applies shading from the g0036 and g0034 children of an element.
     *
     * @param parent   the parent element containing g0036 or g0034 children
     * @param model    the target style model
     * @param mask     2 for character shading, otherwise paragraph shading
     */
    protected void applyShadings(Element parent, SimpleAttributeSet model, int mask) {
        List<Element> children = parent.elements();
        // Matching children are applied in document order.
        for (int i = 0, j = children.size(); i < j; i++) {
            Element at = (Element) children.get(i);
            String locID = at.attributeValue("locID");
            if ("g0036".equals(locID)) {
                short[] arr = readShading(at);
                if (mask == 2) {
                    attrManager.setCharShading(model, arr);
                } else {
                    attrManager.setParaShading(model, arr);
                }
            } else if ("g0034".equals(locID)) {
                // The shading is built with index 0 and no foreground; only the background comes
                // from the element text.
                short[] arr = attrManager.setShadingIndex(0, null);
                arr = attrManager.setShadingForeground(null, arr);
                com.android.a.a.g color = LayoutContext.parseColorValue(at.getText());
                arr = attrManager.setShadingBackground(color, arr);
                if (mask == 2) {
                    attrManager.setCharShading(model, arr);
                } else {
                    attrManager.setParaShading(model, arr);
                }
            }
        }
    }
}
