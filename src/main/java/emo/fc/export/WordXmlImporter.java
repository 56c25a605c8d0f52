package emo.fc.export;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.ui.widget.CharFormat;
import emo.commonkit.ConstantPool;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.StyleParser;
import emo.fc.loader.RunState;
import emo.fc.para.CellUtil;
import emo.fc.para.ParaAttributes;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.zoom.ZoomData2;
import emo.style.IntArrayList;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import org.dom4j.Element;
import orge.dom4j.ElementHandler;
import org.dom4j.ElementPath;

/**
 * Imports a UOF 1.0 text document (文字处理, application type 22 of ProcessorFactory) into a
 * WPDocument. The base reads the metadata, links, objects and fonts; this importer reads the
 * bookmark set, the style set (character and paragraph styles, auto numbering), the common rules
 * (document settings, users, revision information, comments) and the body: sections with their
 * properties, headers and footers, and the paragraphs through the base's paragraph reader. It is
 * the UOF 1.0 counterpart of the UOF 2 text loader (emo.fc.i.docload.DocumentSettingsLoader) and
 * the reading twin of DocumentXmlWriter.
 */
public class WordXmlImporter extends AbstractDocumentImporter {

    /**
     * Text box frames of the shape loader (ShapeLoader.applyAlignment, text documents only) whose
     * layers are added to the shape mediator once the body is read.
     */
    protected ArrayList<EditableObject> pendingLayers;

    /** True until the first section element (分节) of the body is met. */
    private boolean firstSection = true;
    /** Document-wide attributes (document settings and the section settings that apply to the whole document). */
    private SimpleAttributeSet docStyle = new SimpleAttributeSet(DefaultAttrs.BASE_ATTRS);
    /** Attributes of the section being read; stored with its range when the section closes. */
    private SimpleAttributeSet sectionStyle = new SimpleAttributeSet(DefaultAttrs.BASE_ATTRS);
    /** Number of sections stored in row 101. */
    private int sectionCount;
    /** First paragraph row of the section being read. */
    private int sectionStartRow = 111;

    /** Style indexes stored in the document (sys sheet row 19, column 4). */
    private IntArrayList usedStyleIds = new IntArrayList();
    /** Built-in style ids (-271) already taken by a style. */
    private IntArrayList usedStyleSlots = new IntArrayList();
    /** Index of the next style that is not a built-in heading or the default paragraph font. */
    private int nextStyleIndex = 15;
    /** One more than the largest style index read. */
    private int styleCount;
    // choice: the default paragraph style (类型 default) and whether there is one are the base
    // class's hasFieldResult and lineSpacing, which AbstractDocumentImporter.parseParaAttributes
    // reads the same way: a style paragraph without a based style (t0086) takes the pageTemplate
    // entry at that index
    /** The default character style (类型 default) and whether there is one. */
    private boolean hasDefaultCharStyle;
    private int defaultCharStyle;
    /** Attributes of style 0, whose font size the text grid is measured in. */
    private SimpleAttributeSet baseStyle;

    /** Header elements of each section: [even, odd, first page]. */
    private Vector<Element[]> headerElements;
    /** Footer elements of each section: [even, odd, first page]. */
    private Vector<Element[]> footerElements;
    /** True when the document has revision information. */
    private boolean hasRevisions;
    /** Protection flag of each section, in section order (节保护 of the extension). */
    private Vector<Boolean> sectionProtectFlags = new Vector<Boolean>();

    public WordXmlImporter() {
        super(IMPORT_WORD);
    }

    // =========================================================================
    //  Set-up
    // =========================================================================

    @Override
    public void finishLayout() {
        // choice: the text document is opened as the UOF 2 text loader opens it (DocumentSettingsLoader.onProgress, mode 1): the sheet of the path, its aux sheet, its document and the WPDocument registered on the sheet
        this.bodyTree = DocumentRegistry.openSheetByName(this.documentName);
        this.dataStore = this.bodyTree.getAuxSheet(); // choice: the aux record, where AttributeStyleManager reads styles 50/51 and ListHandler lists 52/53 (first-commit WPDocument:201 auxSheet)
        // The numbering lists (52, levels 53 to 61) that relinkStyleBindings and copyStyleEntry
        // read are the ones readColumnDefs writes to dataStore.
        this.workbookHolder = this.dataStore;
        this.context = this.bodyTree.getOwner();
        this.document2 = (WPDocument) ContentTypeUtil.getManager().getDocument(this.bodyTree, -1);
        ContentTypeUtil.getManager().registerdocSheetForWP(this.document2, this.bodyTree);
        this.attrManager = (AttributeStyleManager) this.document2.getAttributeStyleManager();
        setMode(0);
    }

    @Override
    public void finishDocument() {
        // The extension area (u0050) holds the template elements findTemplateElement looks up.
        readRootElement(this.document);
        if (StyleParser.hasText(this.unitName)) {
            try {
                setUnit(this.unitName);
            } catch (IllegalArgumentException e) {
                ShapeUtil.logException(e);
            }
        }
        this.firstSection = true;
        this.sectionStartRow = this.fontSizeHalfPoints;
    }

    @Override
    public void prepareLayout() {
    }

    @Override
    public void loadDocument(Document document) {
        // The style set has been read by now (processChildAndDetach); the default styles the
        // document lacks are set up before any body text refers to them, as the UOF 2 twin does
        // after reading its styles.
        AttributeTextBuilder.initDefaultStyles(this.document2);
        // Handlers fire as each element closes, in document order: the common rules (users,
        // revisions, comments, settings) come before the body that refers to them.
        addEndHandler(document, "/u0000/u0047/t0000", 0);
        addEndHandler(document, "/u0000/u0047/t0016/t0017", 1);
        addEndHandler(document, "/u0000/u0047/t0016/t0051", 2);
        addEndHandler(document, "/u0000/u0047/t0016/t0128", 3);
        addEndHandler(document, "/u0000/u0047/t0016/t0206", 4);
        addEndHandler(document, "/u0000/u0047/t0016/t0207", 5);
    }

    @Override
    public void endDocument(Document doc) {
    }

    /** Adds a handler that reads the element at path when it closes (readClosedElement by kind). */
    private void addEndHandler(Document document, String path, final int kind) {
        document.addHandler(path, new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath elementPath) {
                WordXmlImporter.this.readClosedElement(kind, elementPath.getCurrent());
                return true;
            }

            @Override
            public boolean onStart(ElementPath elementPath) {
                return false;
            }
        });
    }

    /**
     * A closed element of loadDocument's paths: 0 the common rules, 1 a section, 2 a body
     * paragraph, 3 a table, 4 an inserted revision, 5 an ignored range.
     */
    private void readClosedElement(int kind, Element element) {
        switch (kind) {
        case 0:
            readCommonRules(element);
            break;
        case 1:
            readSection(element);
            break;
        case 2:
            readBodyParagraph(element);
            break;
        case 3:
            processElement2(element);
            break;
        case 4:
            addRevision(element, false);
            break;
        default:
            removeIgnored(element);
            break;
        }
    }

    @Override
    public int getParsingFileType() {
        return 22;
    }

    @Override
    public boolean stopParser() {
        return false;
    }

    @Override
    public DoorsDocument getDocumentContext() {
        return this.context;
    }

    // =========================================================================
    //  Bookmark set (书签集)
    // =========================================================================

    /**
     * Reads the bookmark set: each 书签 (u0028) names the text range (文本位置 u0029, 区域引用) that
     * the body marks with 区域开始/区域结束 of type bookmark; buildBookmarks pairs them.
     */
    @Override
    public void processElement(Element element) {
        List children = element.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            if (!"u0028".equals(child.attributeValue("locID"))) {
                continue;
            }
            String[] names = ColorUtil.splitList(child.attributeValue("attrList"));
            if (names.length != 1) {
                continue;
            }
            String name = child.attributeValue(names[0]);
            if (!StyleParser.hasText(name)) {
                continue;
            }
            Element position = XmlElementUtil.findChildByLocId(child, "u0029");
            if (position == null) {
                continue;
            }
            String[] refs = ColorUtil.splitList(position.attributeValue("attrList"));
            if (refs.length != 1) {
                continue;
            }
            String area = position.attributeValue(refs[0]);
            if (StyleParser.hasText(area)) {
                // bookmarkTargets holds the area ids and bookmarkSources their names, entry by entry.
                this.bookmarkTargets.addElement(area);
                this.bookmarkSources.addElement(name);
            }
        }
    }

    // =========================================================================
    //  Style set (式样集)
    // =========================================================================

    /**
     * Reads the style set after the base has read its font set: the auto numbering set (u0042),
     * then the character (句式样 u0043) and paragraph (段落式样 u0044) styles, which are stored in
     * the document once all are read.
     */
    @Override
    public void processChildAndDetach(Element element) {
        super.processChildAndDetach(element);
        List children = element.elements();
        Element numbering = XmlElementUtil.findChildByLocId(element, "u0042");
        if (numbering != null) {
            readColumnDefs(numbering); // choice: u0042 is the auto numbering set whose t0169 entries readColumnDefs reads, as SlideshowParser.processChildAndDetach does
            numbering.detach();
        }
        int count = children.size();
        SimpleAttributeSet saved = this.currentModel;
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            String tag = child.attributeValue("locID");
            String[] names = ColorUtil.splitList(child.attributeValue("attrList"));
            if (names.length != 6) {
                continue;
            }
            // Each style starts from an empty model so that nothing of the previous one carries over.
            this.currentModel = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
            if ("u0043".equals(tag)) {
                readCharStyle(child, names);
            } else if ("u0044".equals(tag)) {
                readParaStyle(child, names);
            }
        }
        this.currentModel = saved;
        writeStyles();
    }

    /**
     * A character style: 标识符 名称 类型 别名 基式样引用 后继式样引用 (DocumentXmlWriter.writeStyle),
     * its character properties as children.
     */
    private void readCharStyle(Element element, String[] names) {
        String key = element.attributeValue(names[0]);
        if (!StyleParser.hasText(key)) {
            return;
        }
        RunState entry = new RunState();
        entry.pendingBreak = true;
        int index = this.nextStyleIndex;
        boolean taken = false;
        String value = element.attributeValue(names[1]);
        if (StyleParser.hasText(value)) {
            entry.name = value;
            // The default paragraph font keeps its fixed index 10.
            if (takeStyleSlot(entry, value, false) == 65) {
                index = 10;
                taken = true;
            }
        }
        if (!taken) {
            this.nextStyleIndex++;
        }
        value = element.attributeValue(names[2]);
        if (StyleParser.hasText(value) && UofConstants.sizeModes[0].equals(value)) {
            this.hasDefaultCharStyle = true;
            this.defaultCharStyle = index;
        }
        value = element.attributeValue(names[3]);
        if (StyleParser.hasText(value)) {
            entry.name = value;
        }
        value = element.attributeValue(names[4]);
        if (StyleParser.hasText(value)) {
            entry.start = value.hashCode();
        }
        value = element.attributeValue(names[5]);
        if (StyleParser.hasText(value)) {
            entry.end = value.hashCode();
        }
        applyFontAttributes(element, entry.model);
        addStyle(key, index, entry);
    }

    /**
     * Takes the built-in slot of a style name (ColorUtil.hashToIndex) for the style's model when
     * no other style holds it; returns the slot, or -1 when none was taken.
     */
    private int takeStyleSlot(RunState entry, String name, boolean paragraph) {
        int pos = ColorUtil.hashToIndex(name.hashCode(), paragraph);
        if (pos >= 0 && pos < 4094 && !this.usedStyleSlots.contains(pos)) {
            this.usedStyleSlots.append(pos);
            AttributeTextBuilder.setAttrValue(entry.model, -271, pos);
            return pos;
        }
        return -1;
    }

    /**
     * A paragraph style: the same six attributes, its paragraph properties and its character
     * properties (句属性 t0086) as children.
     */
    private void readParaStyle(Element element, String[] names) {
        String key = element.attributeValue(names[0]);
        if (!StyleParser.hasText(key)) {
            return;
        }
        RunState entry = new RunState();
        entry.visible = true;
        int index = this.nextStyleIndex;
        boolean taken = false;
        boolean defaultFonts;
        String value = element.attributeValue(names[1]);
        if (StyleParser.hasText(value)) {
            entry.name = value;
            int pos = takeStyleSlot(entry, value, true);
            // Normal and the headings keep their built-in indexes 0 to 9.
            if (pos >= 0 && pos <= 9) {
                index = pos;
                taken = true;
            }
        }
        if (!taken) {
            this.nextStyleIndex++;
        }
        value = element.attributeValue(names[2]);
        if (StyleParser.hasText(value) && UofConstants.sizeModes[0].equals(value)) {
            this.hasFieldResult = true;
            this.lineSpacing = index;
            defaultFonts = true;
        } else {
            defaultFonts = !this.hasFieldResult;
        }
        value = element.attributeValue(names[3]);
        if (StyleParser.hasText(value)) {
            entry.name = value;
        }
        value = element.attributeValue(names[4]);
        if (StyleParser.hasText(value)) {
            entry.start = value.hashCode();
            defaultFonts = false;
        }
        value = element.attributeValue(names[5]);
        if (StyleParser.hasText(value)) {
            entry.end = value.hashCode();
        }
        // Styles that inherit from no other style get the default fonts.
        if (defaultFonts) {
            applyDefaultFont(entry.model);
        }
        parseParaAttributes(element, entry.model, true, index, false);
        if (index == 0) {
            this.baseStyle = entry.model;
        }
        addStyle(key, index, entry);
    }

    /** Registers a read style under its identifier (lookupIndex) and its index (pageTemplate). */
    private void addStyle(String key, int index, RunState entry) {
        this.indexMap.put(key.hashCode(), Integer.valueOf(index));
        this.pageTemplate.put(index, entry);
        if (!this.usedStyleIds.contains(index)) {
            this.usedStyleIds.append(index);
        }
        if (this.styleCount < index + 1) {
            this.styleCount = index + 1;
        }
    }

    /**
     * Stores the styles read in the document: the attributes of style i at row 50 column i + 2
     * with its based-on and follow styles resolved, and the names, led by the kind digit
     * DocumentXmlWriter reads back (odd for paragraph styles), at column 0.
     */
    private void writeStyles() {
        int[] keys = this.pageTemplate.keys();
        if (keys.length == 0) {
            return;
        }
        String[] names = new String[this.styleCount];
        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            RunState entry = (RunState) this.pageTemplate.get(key);
            // choice: the kind digits of the UOF 2 twin (DocumentSettingsLoader.endCurrentItem): 0/2 character styles, 1/3 paragraph styles
            entry.name = entry.pendingBreak ? (entry.visible ? ("2" + entry.name) : ("0" + entry.name))
                    : (entry.visible ? ("3" + entry.name) : ("1" + entry.name));
            names[key] = entry.name;
            if (entry.start != -1) {
                Integer ref = (Integer) this.indexMap.get(entry.start);
                if (ref != null && ref.intValue() >= 0 && ref.intValue() != key && this.pageTemplate.containsKey(ref.intValue())) {
                    this.attrManager.setBasedStyle(entry.model, ref.intValue());
                }
            } else if (entry.pendingBreak) {
                if (this.hasDefaultCharStyle && key != 10) {
                    this.attrManager.setBasedStyle(entry.model, this.defaultCharStyle);
                }
            } else if (this.hasFieldResult && key != 0) {
                this.attrManager.setBasedStyle(entry.model, this.lineSpacing);
            }
            int follow = key;
            if (entry.end != -1) {
                Integer ref = (Integer) this.indexMap.get(entry.end);
                if (ref != null && ref.intValue() >= 0 && this.pageTemplate.containsKey(ref.intValue())) {
                    follow = ref.intValue();
                }
            }
            this.attrManager.setFollowStyle(entry.model, follow);
            this.dataStore.setValue(50, key + 2, entry.model.getAttributes(this.document2));
        }
        this.dataStore.setValue(50, 0, names);
    }

    // =========================================================================
    //  Common rules (公用处理规则)
    // =========================================================================

    /**
     * Reads the common rules: document settings (t0001), users (t0010), revision information
     * (t0012) and comments (t0014), as DocumentXmlWriter.finish writes them.
     */
    private void readCommonRules(Element element) {
        try {
            List children = element.elements();
            int size = children.size();
            for (int i = 0; i < size; i++) {
                Element child = (Element) children.get(i);
                String locID = child.attributeValue("locID");
                if ("t0001".equals(locID)) {
                    readDocumentSettings(child);
                } else if ("t0010".equals(locID)) {
                    readUsers(child);
                } else if ("t0012".equals(locID)) {
                    readRevisionInfo(child);
                } else if ("t0014".equals(locID)) {
                    readComments(child);
                }
            }
            // The text processing extension, read once the unit of the document settings is known.
            Element extension = findTemplateElement("文字处理");
            if (extension != null) {
                readExtension(extension);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /** Document settings (文档设置), the reading side of DocumentXmlWriter.addFieldCodeParagraph. */
    private void readDocumentSettings(Element settings) {
        List children = settings.elements();
        int size = children.size();
        ZoomData2 zoomData = new ZoomData2();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locID = child.attributeValue("locID");
            String value;
            if ("t0002".equals(locID)) {
                value = child.getText();
                if (StyleParser.hasText(value)) {
                    // The writer's view names: normal is 2, outline 1, page 0.
                    int viewType = 0;
                    if ("outline".equals(value)) {
                        viewType = 1;
                    } else if ("normal".equals(value) || "web".equals(value)) {
                        viewType = 2;
                    }
                    zoomData.setViewType(viewType);
                    this.attrManager.setDocViewType(this.docStyle, viewType);
                }
            } else if ("t0003".equals(locID)) {
                value = child.getText();
                if (StyleParser.hasText(value)) {
                    int zoom = (int) ColorUtil.parseFloat(value, 100.0f);
                    if (zoom >= 10 && zoom <= 500) {
                        zoomData.setValue((short) zoom);
                    }
                }
            } else if ("t0004".equals(locID)) {
                value = child.getText();
                if (StyleParser.hasText(value)) {
                    float tab = (float) (ColorUtil.parseFloat(value, 21.0f) * this.zoomFactor);
                    if (tab >= 0.0f && tab <= 1584.0f) {
                        this.attrManager.setDocTab(this.docStyle, tab);
                    }
                }
            } else if ("t0005".equals(locID)) {
                value = child.attributeValue("值");
                if (StyleParser.hasText(value)) {
                    this.attrManager.setIsTrackRevisions(this.docStyle, ColorUtil.isTrue(value));
                }
            } else if ("t0006".equals(locID)) {
                value = child.getText();
                if (StyleParser.hasText(value)) {
                    // The unit of every length that follows.
                    try {
                        setUnit(value.trim());
                    } catch (IllegalArgumentException e) {
                        ShapeUtil.logException(e);
                    }
                }
            } else if ("t0007".equals(locID)) {
                Element first = XmlElementUtil.findChildByLocId(child, "t0008");
                if (first != null && first.getText() != null) {
                    this.attrManager.setFirstCharCustom(this.docStyle, true);
                    this.attrManager.setEndPunctuation(this.docStyle, first.getText());
                }
                Element last = XmlElementUtil.findChildByLocId(child, "t0009");
                if (last != null && last.getText() != null) {
                    this.attrManager.setFirstCharCustom(this.docStyle, true);
                    this.attrManager.setStartPunctuation(this.docStyle, last.getText());
                }
            } else if ("t0210".equals(locID)) {
                value = child.attributeValue("位置");
                if (StyleParser.hasText(value)) {
                    int index = ColorUtil.indexOf(UofConstants.noteNumberingScopes, value);
                    if (index >= 0) {
                        this.attrManager.setEndNotePositionType(this.docStyle, index);
                    }
                }
            } else if ("t0212".equals(locID)) {
                value = child.attributeValue("值");
                if (StyleParser.hasText(value)) {
                    this.attrManager.setOnlyCompressPunctuationSpace(this.docStyle, ColorUtil.isTrue(value));
                }
            } else if ("t0213".equals(locID)) {
                value = child.attributeValue("值");
                if (StyleParser.hasText(value)) {
                    this.attrManager.setAdjustEnglishPunctuationSpace(this.docStyle, ColorUtil.isTrue(value));
                }
            }
        }
        this.attrManager.setPageViewZoom(this.docStyle, zoomData);
    }

    /**
     * The text processing extension (扩展内容 of path 文字处理): drawing grid (w0008), compatibility
     * options (w0018), document protection (w0035), section protection (w0036) and the official
     * document mark and kind (w0037, w0038), as DocumentXmlWriter writes them; the model calls
     * are those of the UOF 2 twin (DocumentSettingsLoader.parseShading, finishPendingNode).
     */
    private void readExtension(Element extension) {
        List children = extension.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locID = child.attributeValue("locID");
            if ("w0008".equals(locID)) {
                readDrawingGrid(child);
            } else if ("w0018".equals(locID)) {
                readCompatibility(child);
            } else if ("w0035".equals(locID)) {
                String value = child.attributeValue("类型");
                int index = ColorUtil.indexOf(UofConstants.protectionModes, value);
                if (index >= 0) {
                    this.attrManager.setDocProtectMode(this.docStyle, index);
                }
                value = child.attributeValue("密码");
                if (StyleParser.hasText(value)) {
                    this.attrManager.setDocProtectCode(this.docStyle, value);
                }
            } else if ("w0036".equals(locID)) {
                this.sectionProtectFlags.addElement(Boolean.valueOf(ColorUtil.isTrue(child.attributeValue("是否保护"))));
            } else if ("w0037".equals(locID)) {
                if (StyleParser.hasText(child.getText())) {
                    this.attrManager.setDocMarker(this.docStyle, child.getText());
                }
            } else if ("w0038".equals(locID)) {
                if (StyleParser.hasText(child.getText())) {
                    this.attrManager.setDocType(this.docStyle, child.getText());
                }
            }
        }
    }

    /** 绘图网格 (DocumentXmlWriter.writeDrawingGrid): each setting a child with a 值 attribute. */
    private void readDrawingGrid(Element element) {
        List children = element.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locID = child.attributeValue("locID");
            String value = child.attributeValue("值");
            if (!StyleParser.hasText(value)) {
                continue;
            }
            if ("w0009".equals(locID)) {
                this.attrManager.setObjectAlignType(this.docStyle, ColorUtil.isTrue(value) ? 1 : 0);
            } else if ("w0010".equals(locID)) {
                this.attrManager.setGridHorizontalSpace(this.docStyle, (float) (ColorUtil.parseFloat(value, 9.0f) * this.zoomFactor));
            } else if ("w0011".equals(locID)) {
                this.attrManager.setGridVerticalSpace(this.docStyle, (float) (ColorUtil.parseFloat(value, 7.8f) * this.zoomFactor));
            } else if ("w0012".equals(locID)) {
                this.attrManager.setGridUseMargin(this.docStyle, ColorUtil.isTrue(value));
            } else if ("w0013".equals(locID)) {
                this.attrManager.setGridHorizontalStart(this.docStyle, (float) (ColorUtil.parseFloat(value, 90.0f) * this.zoomFactor));
            } else if ("w0014".equals(locID)) {
                this.attrManager.setGridVerticalStart(this.docStyle, (float) (ColorUtil.parseFloat(value, 72.0f) * this.zoomFactor));
            } else if ("w0015".equals(locID)) {
                // The writer writes true for every show type but 0 and 1.
                this.attrManager.setShowGridType(this.docStyle, ColorUtil.isTrue(value) ? 2 : 0);
            } else if ("w0016".equals(locID)) {
                this.attrManager.setGridVerticalSpan(this.docStyle, ColorUtil.parseInt(value, 0));
            } else if ("w0017".equals(locID)) {
                this.attrManager.setGridHorizontalSpan(this.docStyle, ColorUtil.parseInt(value, 1));
            }
        }
    }

    /** 兼容性选项 (DocumentXmlWriter.writeDrawingGrid): eight flags with a 值 attribute. */
    private void readCompatibility(Element element) {
        List children = element.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locID = child.attributeValue("locID");
            String value = child.attributeValue("值");
            if (!StyleParser.hasText(value)) {
                continue;
            }
            boolean flag = ColorUtil.isTrue(value);
            if ("w0019".equals(locID)) {
                this.attrManager.setDocNotChangeTableRowHeightToGrid(this.docStyle, flag);
            } else if ("w0020".equals(locID)) {
                this.attrManager.setDocSnapToTableRow(this.docStyle, flag);
            } else if ("w0021".equals(locID)) {
                this.attrManager.setDocFullAngleHalfAngle(this.docStyle, flag);
            } else if ("w0022".equals(locID)) {
                this.attrManager.setDocNotAddTabsetForHanging(this.docStyle, flag);
            } else if ("w0023".equals(locID)) {
                this.attrManager.setDocNotAllowTableCrossPage(this.docStyle, flag);
            } else if ("w0024".equals(locID)) {
                this.attrManager.setAddNoSpaceForShift(this.docStyle, flag);
            } else if ("w0025".equals(locID)) {
                this.attrManager.setDocNotUseHtmlParaAutoSpace(this.docStyle, flag);
            } else if ("w0026".equals(locID)) {
                this.attrManager.setDocAddUnderlineForEndSpace(this.docStyle, flag);
            }
        }
    }

    /** Users (用户集): user id to name, the authors of revisions and comments. */
    private void readUsers(Element element) {
        List children = element.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            if (!"t0011".equals(child.attributeValue("locID"))) {
                continue;
            }
            String[] names = ColorUtil.splitList(child.attributeValue("attrList"));
            if (names.length != 2) {
                continue;
            }
            String id = child.attributeValue(names[0]);
            String name = child.attributeValue(names[1]);
            if (StyleParser.hasText(id) && name != null) {
                if (this.attributeValues == null) {
                    this.attributeValues = new HashMap<String, String>();
                }
                this.attributeValues.put(id, name);
            }
        }
    }

    /** The id (the attribute attrList names first) of a child with this locID, or null. */
    private static String listedId(Element child, String locID) {
        if (!locID.equals(child.attributeValue("locID"))) {
            return null;
        }
        String[] names = ColorUtil.splitList(child.attributeValue("attrList"));
        if (names.length == 0) {
            return null;
        }
        String id = child.attributeValue(names[0]);
        return StyleParser.hasText(id) ? id : null;
    }

    /** Revision information (修订信息集): revision id to its element (author and date), read by addRevision. */
    private void readRevisionInfo(Element element) {
        List children = element.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String id = listedId(child, "t0013");
            if (id != null) {
                if (this.anchorElements == null) {
                    this.anchorElements = new HashMap<String, Element>();
                }
                this.anchorElements.put(id, child);
                this.hasRevisions = true;
            }
        }
    }

    /** Comments (批注集): range id (区域引用) to the comment element, read by insertCommentByKey. */
    private void readComments(Element element) {
        List children = element.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String id = listedId(child, "t0015");
            if (id != null) {
                if (this.autoshapeElements == null) {
                    this.autoshapeElements = new HashMap<String, Element>();
                }
                this.autoshapeElements.put(id, child);
            }
        }
    }

    // =========================================================================
    //  Body (主体)
    // =========================================================================

    /** A body paragraph, read as processRows reads each paragraph of a text range. */
    private void readBodyParagraph(Element element) {
        pushStyle();
        try {
            processNode(element, true, 0);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        popStyle();
    }

    /**
     * A section (分节) starts the section whose paragraphs follow it (DocumentXmlWriter.writeSection
     * writes it before its body): the section read before it is ended by a section break
     * paragraph and stored, then the new section's properties are read.
     */
    private void readSection(Element element) {
        try {
            if (!this.firstSection) {
                this.attrManager.setBasedStyle(this.composeContext.primaryModel, 0);
                appendTextRun(this.currentModel.copy(), ExportConstants.sectionMark);
                advance();
                closeSection();
            }
            this.firstSection = false;
            Element props = XmlElementUtil.findChildByLocId(element, "t0018");
            if (props != null) {
                readSectionProperties(props);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /** Stores the section read so far over its paragraph rows (row 101) and starts the next one. */
    private void closeSection() {
        if (this.fontSizeHalfPoints > this.sectionStartRow) {
            Paragraph section = ElementFactory.createElementFromSource(this.document2, this.sectionStyle,
                    this.sectionStartRow, this.fontSizeHalfPoints);
            this.bodyTree.setValue(101, this.sectionCount++, section);
            this.sectionStartRow = this.fontSizeHalfPoints;
            this.sectionStyle.setAttributes(DefaultAttrs.BASE_ATTRS);
        }
    }

    /**
     * Section properties (节属性), the reading side of DocumentXmlWriter.writeSectionProperties;
     * the model calls are those of the UOF 2 twin (DocumentSettingsLoader.parseBorderStyle).
     */
    private void readSectionProperties(Element element) {
        List children = element.elements();
        int size = children.size();
        ParaAttributes grid = new ParaAttributes(9);
        grid.setGridType(0);
        ParaAttributes margins = new ParaAttributes(24);
        margins.setInt39(1); // -39, the margin direction getMarginDirection reads (DocumentXmlWriter writes 纸张方向 from it); -38 is the document's multi-page type
        ParaAttributes paper = new ParaAttributes(9);
        float headerDistance = 42.55f;
        float footerDistance = 49.6f;
        float topMargin = 72.0f;
        float bottomMargin = 72.0f;
        float leftMargin = 90.0f;
        float rightMargin = 90.0f;
        float gutter = 0.0f;
        float paperHeight = 841.95f;
        float paperWidth = 595.35f;
        int bindingPosition = 0;
        Element gridElement = null;
        float[] columnSpaces = null;
        String value;
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locID = child.attributeValue("locID");
            if ("t0020".equals(locID)) {
                value = child.getText();
                if (StyleParser.hasText(value)) {
                    // The writer stores type 1 as index 2, 2 as 3, 3 as 4 and 4 as 1.
                    int index = ColorUtil.indexOf(UofConstants.sectionStartTypes, value.trim());
                    int type;
                    switch (index) {
                        case 1:
                            type = 4;
                            break;
                        case 2:
                            type = 1;
                            break;
                        case 3:
                            type = 2;
                            break;
                        case 4:
                            type = 3;
                            break;
                        default:
                            type = 0;
                    }
                    this.attrManager.setSectionType(this.sectionStyle, type);
                }
            } else if ("t0021".equals(locID)) {
                leftMargin = readLength(child.attributeValue("左"), leftMargin, 0.0f);
                topMargin = readLength(child.attributeValue("上"), topMargin, 0.0f);
                rightMargin = readLength(child.attributeValue("右"), rightMargin, 0.0f);
                bottomMargin = readLength(child.attributeValue("下"), bottomMargin, 0.0f);
            } else if ("t0022".equals(locID)) {
                paperWidth = readLength(child.attributeValue("宽度"), paperWidth, Float.MIN_VALUE);
                paperHeight = readLength(child.attributeValue("高度"), paperHeight, Float.MIN_VALUE);
            } else if ("t0023".equals(locID)) {
                value = child.attributeValue("值");
                if (StyleParser.hasText(value)) {
                    this.attrManager.setSectionOddEvenPage(this.docStyle, ColorUtil.isTrue(value));
                }
            } else if ("t0024".equals(locID)) {
                value = child.attributeValue("值");
                if (StyleParser.hasText(value)) {
                    this.attrManager.setSectionFirstPage(this.sectionStyle, ColorUtil.isTrue(value));
                }
            } else if ("t0025".equals(locID)) {
                headerDistance = readLength(child.attributeValue("距边界"), headerDistance, 0.0f);
            } else if ("t0026".equals(locID)) {
                footerDistance = readLength(child.attributeValue("距边界"), footerDistance, 0.0f);
            } else if ("t0027".equals(locID)) {
                this.headerElements = storeStories(this.headerElements, child, "t0028", "t0029", "t0030");
            } else if ("t0031".equals(locID)) {
                this.footerElements = storeStories(this.footerElements, child, "t0032", "t0033", "t0034");
            } else if ("t0035".equals(locID)) {
                value = child.attributeValue("位置");
                if (UofConstants.legendPositions[1].equals(value)) {
                    this.attrManager.setBindingLinePosition(this.docStyle, 1);
                    bindingPosition = 1;
                }
                gutter = readLength(child.attributeValue("距边界"), gutter, 0.0f);
            } else if ("t0036".equals(locID)) {
                if (ColorUtil.isTrue(child.attributeValue("值"))) {
                    this.attrManager.setMultiPageType(this.docStyle, 1);
                }
            } else if ("t0037".equals(locID)) {
                if (ColorUtil.isTrue(child.attributeValue("值"))) {
                    this.attrManager.setMultiPageType(this.docStyle, 2);
                }
            } else if ("t0038".equals(locID)) {
                if ("landscape".equals(child.getText())) {
                    margins.setInt39(0);
                }
            } else if ("t0039".equals(locID)) {
                value = child.attributeValue("首页");
                if (StyleParser.hasText(value)) {
                    this.attrManager.setSectionPaperFirst(this.sectionStyle, ColorUtil.parseInt(value, 0));
                }
                value = child.attributeValue("其他页");
                if (StyleParser.hasText(value)) {
                    this.attrManager.setSectionPaperOther(this.sectionStyle, ColorUtil.parseInt(value, 0));
                }
            } else if ("t0040".equals(locID)) {
                readFootnoteSettings(child);
            } else if ("t0041".equals(locID)) {
                readEndnoteSettings(child);
            } else if ("t0042".equals(locID)) {
                readPageNumbers(child);
            } else if ("t0043".equals(locID)) {
                readLineNumbers(child);
            } else if ("t0044".equals(locID)) {
                // Read after the loop: the grid is measured in the text area the margins and
                // columns leave.
                gridElement = child;
            } else if ("t0045".equals(locID)) {
                int index = ColorUtil.indexOf(UofConstants.pageVerticalAlignments, child.getText());
                if (index >= 0) {
                    this.attrManager.setSectionAlignType(this.sectionStyle, index);
                }
            } else if ("t0046".equals(locID)) {
                int index = ColorUtil.indexOf(UofConstants.textDirectionCodes, child.getText());
                if (index >= 0) {
                    this.attrManager.setTextDirection(this.sectionStyle, index);
                }
            } else if ("t0048".equals(locID)) {
                // The page background fill (DocumentXmlWriter.wrapSentence), stored on the document
                // attributes as the UOF 2 twin does (key 61).
                if (this.converter != null) {
                    int fill = this.converter.resolveCellMetric(child, null, this.context.getRecordCache(), 268435479, -1); // choice: the UOF 1.0 fill reader of the shape loader, as SlideshowParser reads its background fill
                    if (fill >= 0) {
                        AttributeTextBuilder.setAttrValue(this.docStyle, 61, fill);
                    }
                }
            } else if ("t0049".equals(locID)) {
                columnSpaces = readColumns(child);
            }
        }
        if (gridElement != null) {
            float spaceSum = 0.0f;
            int columns = 1;
            if (columnSpaces != null) {
                columns = columnSpaces.length;
                for (int i = 0; i < columns; i++) {
                    spaceSum += columnSpaces[i];
                }
            }
            // The text area as DocumentXmlWriter measured it: the gutter narrows the side it is bound to.
            readGrid(gridElement, grid,
                    paperWidth - leftMargin - rightMargin - (bindingPosition == 0 ? gutter : 0.0f) - spaceSum,
                    paperHeight - topMargin - bottomMargin - (bindingPosition == 1 ? gutter : 0.0f), columns);
        }
        this.attrManager.setSectionGrid(this.sectionStyle, grid.toArray());
        margins.setTopMargin(topMargin);
        margins.setBottomMargin(bottomMargin);
        margins.setLeftMargin(leftMargin);
        margins.setRightMargin(rightMargin);
        margins.setFloat41(headerDistance);
        margins.setFloat40(footerDistance);
        margins.setFloat43(gutter);
        this.attrManager.setSectionMargin(this.sectionStyle, margins.toArray());
        paper.setPaperWidth(paperWidth);
        paper.setPaperHeight(paperHeight);
        this.attrManager.setSectionPaper(this.sectionStyle, paper.toArray());
        if (this.sectionProtectFlags.size() > 0) {
            this.attrManager.setSectionProtected(this.sectionStyle, this.sectionProtectFlags.remove(0).booleanValue());
        }
    }

    /**
     * A length in the document unit, in points; the old value when the text is missing or the
     * result lies outside [min, 1584].
     */
    private float readLength(String text, float old, float min) {
        if (!StyleParser.hasText(text)) {
            return old;
        }
        float value = (float) (ColorUtil.parseFloat(text, old) * this.zoomFactor);
        if (value < min || value > 1584.0f) {
            return old;
        }
        return value;
    }

    /**
     * Keeps the header (or footer) elements of the current section: [even, odd, first page], the
     * parts DocumentXmlWriter writes as 0, 1 and 2.
     */
    private Vector<Element[]> storeStories(Vector<Element[]> list, Element element, String oddID,
            String evenID, String firstID) {
        Element[] parts = new Element[3];
        List children = element.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locID = child.attributeValue("locID");
            if (oddID.equals(locID)) {
                parts[1] = child;
            } else if (evenID.equals(locID)) {
                parts[0] = child;
            } else if (firstID.equals(locID)) {
                parts[2] = child;
            }
        }
        if (list == null) {
            list = new Vector<Element[]>();
        }
        if (list.size() <= this.sectionCount) {
            list.setSize(this.sectionCount + 1);
        }
        list.set(this.sectionCount, parts);
        return list;
    }

    /** 脚注设置: 位置 格式 起始编号 编号方式. */
    private void readFootnoteSettings(Element child) {
        int index = indexOfValue(child, "位置", UofConstants.footnotePlacements);
        if (index >= 0) {
            this.attrManager.setFootNotePositionType(this.sectionStyle, index);
        }
        byte format = readNoteFormat(child);
        if (format >= 0) {
            this.attrManager.setFootNoteNumberFormat(this.sectionStyle, format);
        }
        String value = child.attributeValue("起始编号");
        if (StyleParser.hasText(value)) {
            this.attrManager.setFootNoteBeginNumber(this.sectionStyle, ColorUtil.parseInt(value, 1));
        }
        index = indexOfValue(child, "编号方式", UofConstants.sectionBreakTypes);
        if (index >= 0) {
            this.attrManager.setFootNoteNumberType(this.sectionStyle, index);
        }
    }

    /** 尾注设置: 格式 起始编号 编号方式. */
    private void readEndnoteSettings(Element child) {
        byte format = readNoteFormat(child);
        if (format >= 0) {
            this.attrManager.setEndNoteNumberFormat(this.sectionStyle, format);
        }
        String value = child.attributeValue("起始编号");
        if (StyleParser.hasText(value)) {
            this.attrManager.setEndNoteBeginNumber(this.sectionStyle, ColorUtil.parseInt(value, 1));
        }
        int index = indexOfValue(child, "编号方式", UofConstants.sectionBreakTypes);
        if (index >= 0) {
            this.attrManager.setEndNoteNumberType(this.sectionStyle, index);
        }
    }

    /** The 格式 of a note settings element as a style code; -1 when it is absent or unknown. */
    private byte readNoteFormat(Element child) {
        String value = child.attributeValue("格式");
        if (StyleParser.hasText(value)) {
            return toStyleCode(value); // choice: the inverse of AbstractUofWriter.getPatternName, which wrote the format name
        }
        return -1;
    }

    /** The index of an attribute's value among the given names; -1 when it is absent or unknown. */
    private static int indexOfValue(Element child, String name, String[] values) {
        String value = child.attributeValue(name);
        return StyleParser.hasText(value) ? ColorUtil.indexOf(values, value) : -1;
    }

    /** 页码设置: 首页显示 格式 包含章节号 章节起始样式引用 分隔符 起始编号 (DocumentXmlWriter.writePageNumbers). */
    private void readPageNumbers(Element child) {
        CharFormat format = new CharFormat();
        String value = child.attributeValue("首页显示");
        if (StyleParser.hasText(value)) {
            format.setEnabled(ColorUtil.isTrue(value));
        }
        value = child.attributeValue("格式");
        if (StyleParser.hasText(value)) {
            format.setFormat(" ".concat(ColorUtil.toFormatCode(value)));
        }
        value = child.attributeValue("包含章节号");
        if (StyleParser.hasText(value)) {
            format.setIncludeChapter(ColorUtil.isTrue(value));
        }
        value = child.attributeValue("章节起始样式引用");
        if (StyleParser.hasText(value)) {
            // The writer refers to heading style n + 1 for chapter style n.
            int index = lookupIndex(value);
            format.setChapterStyle(index < 1 || index > 9 ? 0 : index - 1);
        }
        value = child.attributeValue("分隔符");
        if (StyleParser.hasText(value)) {
            int index = ColorUtil.indexOf(UofConstants.noteSeparatorMarks, value);
            if (index >= 0) {
                format.setSeparator(index);
            }
        }
        value = child.attributeValue("起始编号");
        if (StyleParser.hasText(value)) {
            int start = ColorUtil.parseInt(value, -1);
            if (start >= 0) {
                format.setStartNumber(start);
                format.setContinuous(false);
            }
        }
        this.attrManager.setBorder(this.sectionStyle, format); // choice: the page number format is stored with setBorder (key 144), as the UOF 2 twin does and the writer reads it back under key 144
    }

    /** 行号设置: 使用行号 编号方式 起始编号 距边界 行号间隔 (AbstractUofWriter.writeLineNumbering). */
    private void readLineNumbers(Element child) {
        String value = child.attributeValue("使用行号");
        if (!ColorUtil.isTrue(value)) {
            return;
        }
        this.attrManager.setHasLineNumber(this.sectionStyle, true);
        value = child.attributeValue("编号方式");
        if (StyleParser.hasText(value)) {
            int index = ColorUtil.indexOf(UofConstants.pageBreakTypes, value);
            if (index >= 0 && index < 3) {
                this.attrManager.setLineNumberType(this.sectionStyle, index);
            }
        }
        value = child.attributeValue("起始编号");
        if (StyleParser.hasText(value)) {
            int start = ColorUtil.parseInt(value, 1);
            this.attrManager.setStartLineNumber(this.sectionStyle, Math.max(1, Math.min(32767, start)));
        }
        value = child.attributeValue("距边界");
        if (StyleParser.hasText(value)) {
            float distance = (float) (ColorUtil.parseFloat(value, 0.0f) * this.zoomFactor);
            this.attrManager.setLineNumberBetweenText(this.sectionStyle, Math.max(0.0f, Math.min(1584.0f, distance)));
        }
        value = child.attributeValue("行号间隔");
        if (StyleParser.hasText(value)) {
            int space = ColorUtil.parseInt(value, 1);
            this.attrManager.setLineNumberSpace(this.sectionStyle, Math.max(1, Math.min(100, space)));
        }
    }

    /**
     * 网格设置: 网格类型 宽度 (characters a line) 高度 (lines a page) 显示网格, with the line and
     * character pitch (w2010, w2011) when given (AbstractUofWriter.writeGridSettings); the model
     * calls are those of the UOF 2 twin (DocumentSettingsLoader.applyGridLayout).
     */
    private void readGrid(Element element, ParaAttributes grid, float width, float height, int columns) {
        float fontSize = this.baseStyle != null ? this.attrManager.getFontSize(this.baseStyle) : 10.5f;
        float linePitch = 1.36f * fontSize;
        String value = element.attributeValue("网格类型");
        int type = ColorUtil.indexOf(UofConstants.textGridTypes, value);
        if (type >= 0) {
            grid.setGridType(type);
        }
        Element pitch = XmlElementUtil.findChildByLocId(element, "w2010");
        if (pitch != null && StyleParser.hasText(pitch.getText())) {
            float n = ColorUtil.parseFloat(pitch.getText(), linePitch);
            if (n >= 0.0f && n <= 1584.0f) {
                linePitch = n;
            }
        } else {
            int lines = ColorUtil.parseInt(element.attributeValue("高度"), 0);
            if (lines > 0 && height / lines <= 1584.0f) {
                linePitch = height / lines;
            }
        }
        pitch = XmlElementUtil.findChildByLocId(element, "w2011");
        if (pitch != null && StyleParser.hasText(pitch.getText())) {
            float n = ColorUtil.parseFloat(pitch.getText(), fontSize);
            if (n >= 0.9f * fontSize && n <= 1584.0f) {
                fontSize = n;
            }
        } else {
            int chars = ColorUtil.parseInt(element.attributeValue("宽度"), 0);
            if (chars > 0) {
                float n = width / columns / chars;
                if (n >= 0.9f * fontSize && n <= 1584.0f) {
                    fontSize = n;
                }
            }
        }
        // Show types 0 and 1 hide the grid (the writer's test); 3 shows it.
        this.attrManager.setShowGridType(this.sectionStyle, ColorUtil.isTrue(element.attributeValue("显示网格")) ? 3 : 1);
        grid.setFloat32(linePitch); // -32 line pitch, -34 character pitch, as AbstractUofWriter reads them back
        grid.setFloat34(fontSize);
    }

    /**
     * 分栏: 栏数 等宽 分隔线线型, one 栏 (t0050) per column with 宽度 间距 (DocumentXmlWriter.writeColumns);
     * returns the column spacings, or null for a single column.
     */
    private float[] readColumns(Element element) {
        int count = ColorUtil.parseInt(element.attributeValue("栏数"), 0);
        if (count < 2) {
            return null;
        }
        boolean equalWidth = ColorUtil.isTrue(element.attributeValue("等宽"));
        String line = element.attributeValue("分隔线线型");
        boolean separator = StyleParser.hasText(line) && ColorUtil.indexOf(UofConstants.borderStyles, line) > 0;
        float[] widths = new float[count];
        float[] spaces = new float[count];
        List children = element.elements();
        int size = children.size();
        int n = 0;
        for (int i = 0; i < size && n < count; i++) {
            Element child = (Element) children.get(i);
            if (!"t0050".equals(child.attributeValue("locID"))) {
                continue;
            }
            widths[n] = (float) (ColorUtil.parseFloat(child.attributeValue("宽度"), 0.0f) * this.zoomFactor);
            spaces[n] = (float) (ColorUtil.parseFloat(child.attributeValue("间距"), 0.0f) * this.zoomFactor);
            n++;
        }
        CellUtil.applyColumnLayoutTo(this.attrManager, count, widths, spaces, equalWidth, separator, this.sectionStyle);
        return spaces;
    }

    // =========================================================================
    //  End of the import
    // =========================================================================

    /**
     * Ends the body (last section, document attributes), writes the headers and footers, the
     * notes, comments, shape layers and bookmarks, stores the style lists and releases the state.
     */
    @Override
    public void onParseComplete() {
        try {
            if (this.bodyTree == null) {
                return;
            }
            // An empty body still gets one paragraph.
            if (this.fontSizeHalfPoints == 111) {
                this.attrManager.setBasedStyle(this.composeContext.primaryModel, 0);
                appendTextRun(new SimpleAttributeSet(DefaultAttrs.DEFAULT), ExportConstants.PARAGRAPH_MARK);
                advance();
            }
            closeSection();
            int attrID = this.attrManager.addAttrToPool(this.docStyle.getAttributes(this.document2), 268435467);
            this.bodyTree.setValue(1, 0, ConstantPool.internInteger(attrID));
            this.document2.setAttrsID(attrID);
            if (this.hasRevisions) {
                SimpleAttributeSet docAttrs = new SimpleAttributeSet(DefaultAttrs.BASE_ATTRS);
                this.attrManager.setDocFC(docAttrs, true);
                this.document2.setDocAttributes(docAttrs);
            }
            writeStories(this.headerElements, 1, 102, 31);
            writeStories(this.footerElements, 2, 103, 32);
            if (this.annotationCount > 0) {
                commitSections();
            }
            if (this.depthLevel > 0) {
                commitTables();
            }
            if (this.nameList != null) {
                for (int i = 0, n = this.nameList.size(); i < n; i++) {
                    insertCommentByKey(this.nameList.get(i));
                }
            }
            addShapeLayers();
            // The top-level field ranges the base's handleEvent collects in rangeList, put in
            // document order and linked, between the floating objects and the bookmarks as the
            // UOF 2 twin DocumentSettingsLoader ends (and as SlideshowParser on the same base).
            CellUtil.sortAndLinkElements(this.rangeList, this.document2);
            buildBookmarks();
            applyPasteLinks();
            if (!this.bodyBuffer.contains(0)) {
                this.bodyBuffer.append(0);
            }
            int[] builtIn = {0, 1, 2, 3, 10};
            for (int i = 0; i < builtIn.length; i++) {
                if (!this.usedStyleIds.contains(builtIn[i])) {
                    this.usedStyleIds.append(builtIn[i]);
                }
            }
            this.bodyTree.setValue(19, 4, this.usedStyleIds.toArray());
            this.dataStore.setValue(50, 1, this.bodyBuffer.toArray());
            ShapeUtil.applyTextFlags(this.dataStore); // choice: the reader's end step on its record, as SlideshowParser.onParseComplete and DocumentSettingsLoader end
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            release();
        }
    }

    /**
     * Writes the header (region 1, row 102) or footer (region 2, row 103) stories of each section
     * at slot section * 3 + part; the first section gets empty stories where it has none, as the
     * UOF 2 twin does (relinkNodes, shouldEmitText).
     */
    private void writeStories(Vector<Element[]> stories, int region, int row, int styleID) {
        setMode(region);
        SimpleAttributeSet style = new SimpleAttributeSet(DefaultAttrs.BASE_ATTRS);
        this.attrManager.setBasedStyle(style, this.attrManager.getStyleIndexByID(styleID));
        int count = stories == null ? 0 : Math.min(stories.size(), Math.max(this.sectionCount, 1));
        if (count == 0) {
            for (int part = 0; part < 3; part++) {
                writeEmptyStory(row, part, style);
            }
            return;
        }
        for (int section = 0; section < count; section++) {
            Element[] parts = stories.get(section);
            for (int part = 0; part < 3; part++) {
                Element element = parts == null ? null : parts[part];
                if (element != null) {
                    int start = this.fontSizeHalfPoints;
                    processRows(element);
                    if (this.fontSizeHalfPoints > start) {
                        Paragraph story = WpTextUtils.createAreaParagraph(this.document2, null, start,
                                this.fontSizeHalfPoints, (short) row);
                        this.bodyTree.setValue(row, section * 3 + part, story);
                    }
                } else if (section == 0) {
                    writeEmptyStory(row, part, style);
                }
            }
        }
    }

    /** One empty paragraph in the given style as the story of part part of the first section. */
    private void writeEmptyStory(int row, int part, SimpleAttributeSet style) {
        int start = this.fontSizeHalfPoints;
        this.composeContext.primaryModel = style.copy();
        appendTextRun(new SimpleAttributeSet(DefaultAttrs.DEFAULT), ExportConstants.PARAGRAPH_MARK);
        advance();
        Paragraph story = WpTextUtils.createAreaParagraph(this.document2, null, start, this.fontSizeHalfPoints,
                (short) row);
        this.bodyTree.setValue(row, part, story);
    }

    /**
     * Adds the shape layers: first the shapes that named a layer (层次), in layer order, then the
     * pending text box frames not added yet.
     */
    private void addShapeLayers() {
        WPShapeMediator mediator = (WPShapeMediator) this.document2.getHandler(2);
        HashSet<Integer> added = new HashSet<Integer>();
        if (this.converter != null && this.converter.layerOrder != null && this.converter.layerShapes != null) {
            for (int i = 0, n = this.converter.layerOrder.size(); i < n; i++) {
                EditableObject shape = this.converter.layerShapes.get(this.converter.layerOrder.get(i));
                if (shape != null && added.add(shape.getId())) {
                    mediator.addLayer(shape.getId());
                }
            }
        }
        if (this.pendingLayers != null) {
            // choice: a pending layer is a text box frame whose layer the mediator gets once the body is read, with the id ShapeLoader adds layers by (addLayer(frame.getId()))
            for (int i = 0, n = this.pendingLayers.size(); i < n; i++) {
                EditableObject frame = this.pendingLayers.get(i);
                if (frame != null && added.add(frame.getId())) {
                    mediator.addLayer(frame.getId());
                }
            }
        }
    }

    /** Drops this importer's state and then the base's (reset). */
    private void release() {
        this.docStyle = null;
        this.sectionStyle = null;
        this.baseStyle = null;
        if (this.pendingLayers != null) {
            this.pendingLayers.clear();
            this.pendingLayers = null;
        }
        if (this.usedStyleIds != null) {
            this.usedStyleIds.clear();
            this.usedStyleIds = null;
        }
        if (this.usedStyleSlots != null) {
            this.usedStyleSlots.clear();
            this.usedStyleSlots = null;
        }
        if (this.sectionProtectFlags != null) {
            this.sectionProtectFlags.clear();
            this.sectionProtectFlags = null;
        }
        if (this.headerElements != null) {
            this.headerElements.clear();
            this.headerElements = null;
        }
        if (this.footerElements != null) {
            this.footerElements.clear();
            this.footerElements = null;
        }
        super.reset(); // choice: the base release of everything parser() built, as SlideshowParser.onParseComplete ends
    }
}
