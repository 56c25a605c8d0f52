package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.ChartAttributes;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.doc.model.Paragraph;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.writer.DocConvertUtil;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.style2.LayoutInfo;
import emo.style2.ShapeStyle;
import app.wp.control.TextObject;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.SAXParseException;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class ColorRegistry {
    private AttributeSet cssStyle;
    private ShapeReader elementProcessor;
    private Node firstNode;
    private Node prevMoveNode;
    private Node clickNode;
    private Node fourthNode;
    private long lastOffset;
    private long secondOffset;
    private ShapeGroup2 currentLayout;
    private SimpleAttributeSet baseAttributes;
    private boolean inList;
    private short baseFormatId;
    private Vector<Long> offsetList;
    private Vector<ShapeStyle> actionList;
    private Vector<Boolean> flagList;
    private String currentText2;
    private int shapeAnchorPos;
    private IntArrayList formatRecord;
    private int fieldOffset;
    private Vector<String> classList;
    private SimpleAttributeSet baseParaStyle;
    private SimpleAttributeSet baseStyle2;
    private SimpleAttributeSet charAttributes;
    private SimpleAttributeSet savedAttributes;
    private AttributeStyleManager styleManager;
    private WPDocument document;
    private long baseOffset;
    private long charCountMain;
    private boolean hasOffset;
    private TextObject textObject;
    private int elementCount;
    private int composeCount;
    private int baseFontSize;
    private int composeIndex;
    private boolean adjustOffset;
    private boolean fileMode;
    private int lengthValue;
    private int endPosition;
    private boolean inTable;
    private long bodyPos;
    private long headerPos;
    protected WStyleSheet styleSheet2;
    private HashMap<String, ComposeElement> composeByName;
    private String currentBookmark;
    private boolean needRecalcList;
    private Element pendingElement;
    private int extraIndex;
    private boolean fieldsInBody;
    protected PresentationModel slideModel;
    protected DoorsRecord bodyStore;
    protected DoorsRecord doc;
    public WPDocument bodyDocument;
    public int anchorRow;
    public int currentIndex;
    public int bodyStart;
    public ComposeElement composeElement;
    protected char[] lineSeparators;
    public int anchorPos;
    protected int colorScheme;
    public boolean clickPending;
    public boolean hasBody;
    protected Vector<String> nameList;
    protected short flags;
    public Vector<ShapeGroup> pendingObjects;
    protected ImportContext context;

    private void applyLayout(String layoutName, String placeholders) {
        int layoutType = 8;
        int[] slots = new int[8];
        LayoutInfo layout;
        if (StyleParser.hasText(layoutName) && StyleParser.hasText(placeholders)) {
            StringTokenizer tokenizer = new StringTokenizer(placeholders, ",");

            for (int index = 0; tokenizer.hasMoreTokens(); ++index) {
                slots[index] = placeholderType(tokenizer.nextToken());
            }

            if ("title_subtitle".equalsIgnoreCase(layoutName)) {
                layoutType = 0;
            } else if ("title_body".equalsIgnoreCase(layoutName)) {
                layoutType = 1;
            } else if ("2_columns".equalsIgnoreCase(layoutName)) {
                layoutType = 8;
            } else if ("v_2_rows".equalsIgnoreCase(layoutName)) {
                layoutType = 18;
            } else if ("v_title_body".equalsIgnoreCase(layoutName)) {
                layoutType = 17;
            } else if ("big_object".equalsIgnoreCase(layoutName)) {
                layoutType = 15;
            } else if ("2_rows".equalsIgnoreCase(layoutName)) {
                layoutType = 9;
            } else if ("column_2_rows".equalsIgnoreCase(layoutName)) {
                layoutType = 10;
            } else if ("2_rows_column".equalsIgnoreCase(layoutName)) {
                layoutType = 11;
            } else if ("2_columns_row".equalsIgnoreCase(layoutName)) {
                layoutType = 13;
            } else if ("4_objects".equalsIgnoreCase(layoutName)) {
                layoutType = 14;
            } else if ("title_only".equalsIgnoreCase(layoutName)) {
                layoutType = 7;
            } else {
                layoutType = 16;
            }

            layout = new LayoutInfo();
            layout.setLayoutType(layoutType);
        } else {
            layout = new LayoutInfo();
            layout.setLayoutType(16);
        }

        layout.setSlots(slots);
        ((Slide) this.currentLayout).setLayout(layout);
    }

    private void importTextBlock(String layoutName, Element element) throws IOException, CloneNotSupportedException, SAXParseException {
        this.anchorPos = this.bodyStart;
        this.composeIndex = this.composeCount;
        this.hasOffset = true;
        this.adjustOffset = false;
        this.fileMode = false;
        this.lengthValue = 0;
        this.baseParaStyle = null;
        this.charAttributes = null;
        this.elementCount = 1;
        this.endPosition = "title_subtitle".equalsIgnoreCase(layoutName) ? this.baseFontSize : this.baseFontSize + 9;
        this.appendText(this.lineSeparators);
        WPDocument targetDocument = this.bodyDocument;
        int anchor = this.anchorPos;
        ComposeElement blockElement = (ComposeElement) WpTextUtils.insertBlankParagraph(targetDocument, null, anchor, anchor + 1);
        this.bodyStore.putElement(200, this.composeCount++, blockElement);
        this.hasOffset = false;
        this.loadResource(element, 0, -1);
        if (((Slide) this.currentLayout).getMasterPage() == null) {
            ((Slide) this.currentLayout).setMasterPage((MasterPage) this.bodyStore.getObject(101, 0));
        }

        EditableObject field = DocConvertUtil.findPreferredField(this.currentLayout, 0);
        if (field == null || field.getContent() == null || ((TextObject) field.getContent()).getRangeForFC() == null) {
            TextRangeElement range = (TextRangeElement) this.bodyStore.getObject(this.anchorPos, 0);
            this.baseParaStyle = new SimpleAttributeSet();
            this.styleManager.setBasedStyle(this.baseParaStyle,
                    field != null && field.getParaType() != 15 ? this.baseFontSize + 9 : this.baseFontSize);
            range.applyAttributes(this.baseParaStyle, this.bodyStore);
            if (field != null) {
                this.attachTextObject(field, 10);
                this.textObject.setEditingRange(blockElement, null);
                this.textObject.setDefaultTextType((byte) 0);
                this.composeElement = blockElement;
                this.hasOffset = true;
                this.applySectionAttrs(field);
                this.hasOffset = false;
                this.composeElement = null;
            }
        }

        this.buildShapeGroups(this.context.getCurrent(), this.doc);
        if (this.pendingElement != null) {
            this.elementProcessor.readSequences(this.pendingElement, this.bodyDocument, this.document);
            this.pendingElement = null;
        }

        if (this.pendingObjects != null) {
            Object[] objects = this.pendingObjects.toArray();
            if (objects != null && objects.length > 0) {
                this.doc.setObjects(this.currentIndex, objects);
                this.currentLayout.setLinkId(this.currentIndex);
                ++this.currentIndex;
            }

            this.pendingObjects = null;
            this.currentLayout.getObjectCache().clear();
        }

    }

    private void insertDateTimeField(String format, boolean isDate) {
        long offset = this.formatRecord.at(2) + this.fieldOffset;
        boolean inBody = this.hasOffset;
        WPDocument target;
        if (inBody) {
            target = this.bodyDocument;
        } else {
            target = this.document;
        }

        if (!inBody) {
            target.setFlag(0, true);
            offset += this.composeElement.getStartOffset(target);
        }

        Paragraph leaf = target.getLeaf(offset);
        SimpleAttributeSet attributes = new SimpleAttributeSet(leaf.getAttributes(), target);
        target.remove(offset, 1L);
        // 76 is a date field, 80 a time field
        long fieldEnd = ((FieldHandler) target.getHandler(4)).insertField(offset, isDate ? 76 : 80, isDate ? "DATE \\@ " + format : "TIME \\@ " + format, attributes, false).getEndOffset(target);
        this.fieldOffset = (int) (this.fieldOffset + (fieldEnd - offset - 1L));
        if (!this.hasOffset) {
            int endParaRow = this.composeElement.getEndParaRow(this.document);
            if (endParaRow > this.currentIndex) {
                this.currentIndex += 2;
            }

            target.setFlag(0, false);
        }

    }

    private void importDocumentContent(Document source, int kind) {
        List nodes = source.getRootElement().content();
        if (!StyleParser.isNotEmpty(nodes)) {
            return;
        }
        this.elementProcessor.scanOleObjects(nodes);
        int shapeKind = kind == 0 ? 6 : 4;
        int count = nodes.size();

        for (int index = 0; index < count; ++index) {
            Node node = (Node) nodes.get(index);
            if (node.getNodeType() == 1) {
                Element child = (Element) node;
                String name = child.getName();
                if (StyleParser.hasText(name)) {
                    if ("SHAPERANGE".equals(name)) {
                        List shapes = child.content();
                        if (StyleParser.isNotEmpty(shapes)) {
                            int shapeCount = shapes.size();

                            for (int shapeIndex = 0; shapeIndex < shapeCount; ++shapeIndex) {
                                Node shapeNode = (Node) shapes.get(shapeIndex);
                                if (shapeNode.getNodeType() == 1) {
                                    Element shape = (Element) shapeNode;
                                    if (ShapeReader.isShapeTag(shape.getName(), false)) {
                                        this.elementProcessor.setModel(this.currentLayout);
                                        this.elementProcessor.parseShape(shape, shapeKind, false);
                                    }
                                }
                            }
                        }
                    } else if ("COLORSCHEME".equals(name)) {
                        String colors = child.attributeValue("colors", true);
                        if (StyleParser.hasText(colors)) {
                            this.colorScheme = this.currentLayout.setBorderIndex(this.parseColorList(colors));
                        }
                    } else if ("BACKGROUND".equals(name)) {
                        this.elementProcessor.setModel(this.currentLayout);
                        this.elementProcessor.parseShape(child, shapeKind, false);
                    } else if ("SLIDETRANSITION".equals(name)) {
                        this.readTransition(child);
                    }
                }
            }
        }

    }

    private void importDocument(Document source, int kind, String name) throws IOException, CloneNotSupportedException, SAXParseException {
        if (kind == 0 || kind == 1 || kind == 2) {
            Element head = source.getHead();
            if (head != null) {
                this.importHeadContent(head, kind);
            }
        }

        Element body = source.getBody();
        if (body != null) {
            this.readMasterSlide(body, kind, name);
        }

        this.context.getWriter().write(3, this.context.getCurrent(), this.context.session);
        this.context.finish();
    }

    private void importParagraph(Element element, EditableObject shape) {
        Element source;
        source = element;
        if (!StyleParser.hasText(element.attributeValue("shape", true))) {
            source = (Element) element.node(0);
        }

        if (shape == null) {
            return;
        }

        int kind = shape.getKind();
        if (kind != 17 && kind != 0) {
            this.shapeAnchorPos = this.bodyStart;
            this.composeElement = null;
            this.elementCount = 1;
            this.inTable = false;
            this.inList = false;
            this.adjustOffset = false;
            this.hasOffset = false;
            this.fileMode = false;
            this.offsetList = null;
            this.flagList = null;
            this.actionList = null;
            this.baseParaStyle = null;
            this.charAttributes = null;
            int paraType = shape.getParaType();
            if (paraType != 13 && paraType != 15 && paraType != 17) {
                if (paraType != 14 && paraType != 16 && paraType != 18) {
                    if (paraType != 24 && paraType != 22 && paraType != 21 && paraType != 20 && paraType != 23 && paraType != 4) {
                        if (paraType == 2 || paraType == 3 || paraType == 1 || paraType == 10 || paraType == 5) {
                            this.inList = true;
                        }

                        this.attachTextObject(shape, 14);
                    } else {
                        return;
                    }
                } else {
                    this.attachTextObject(shape, 10);
                    this.hasOffset = true;
                    this.fileMode = true;
                }
            } else {
                this.attachTextObject(shape, 10);
                this.hasOffset = true;
                this.adjustOffset = true;
            }

            if (this.formatRecord != null && this.formatRecord.size() > 0) {
                this.formatRecord.clear();
            }

            if (!this.hasOffset) {
                this.anchorRow = this.currentIndex;
                this.baseOffset = 0L;
                this.headerPos = 0L;
            }

            String style = source.attributeValue("STYLE", true);
            float tabInterval = -1.0F;
            short[] tabStops = null;
            if (StyleParser.hasText(style)) {
                this.cssStyle = this.styleSheet2.getDeclaration(style);
                String interval = (String) this.cssStyle.getAttribute("tab-interval");
                if (StyleParser.hasText(interval)) {
                    tabInterval = StyleParser.parseCssFloat(interval);
                }

                String stops = (String) this.cssStyle.getAttribute("tab-stops");
                if (StyleParser.hasText(stops)) {
                    tabStops = this.parseTabStops(stops);
                }
            }

            this.readClassStyle(source);
            if (this.firstNode != null || this.prevMoveNode != null) {
                if (this.offsetList == null) {
                    this.offsetList = new Vector<>();
                }

                this.offsetList.add(this.lastOffset);
                this.offsetList.add(this.secondOffset);
                if (this.actionList == null) {
                    this.actionList = new Vector<>();
                }

                this.actionList.add(this.parseHyperlink((Element) this.firstNode, 0, ""));
                this.actionList.add(this.parseHyperlink((Element) this.prevMoveNode, 1, ""));
                if (this.flagList == null) {
                    this.flagList = new Vector<>();
                }

                this.flagList.add(this.clickPending);
                this.flagList.add(this.hasBody);
                this.clickPending = false;
                this.hasBody = false;
            }

            this.firstNode = null;
            this.prevMoveNode = null;
            this.clickNode = null;
            this.fourthNode = null;
            this.lastOffset = -1L;
            this.secondOffset = -1L;
            this.updateEditingRange();
            if (this.composeElement == null) {
                return;
            }

            this.textObject.setDefaultTextType(DocConvertUtil.mapKindCode(paraType));
            if (this.offsetList != null && this.actionList != null) {
                int actionCount = this.actionList.size();

                // offsets, actions and flags are stored in pairs
                for (int index = 0; index < actionCount; index += 2) {
                    long start = this.offsetList.get(index);
                    long end = this.offsetList.get(index + 1);
                    this.applyActionInfo(start, end, this.actionList.get(index), this.actionList.get(index + 1), this.flagList.get(index), this.flagList.get(index + 1));
                }
            }

            if (this.formatRecord != null && this.formatRecord.size() > 0) {
                this.fieldOffset = 0;
                // each record entry takes three values
                int recordCount = this.formatRecord.size() / 3;

                for (int index = 0; index < recordCount; ++index) {
                    this.applyDateFormat((short) this.formatRecord.at(0), this.formatRecord.at(1));
                    this.formatRecord.take(0);
                    this.formatRecord.take(0);
                    this.formatRecord.take(0);
                }

                if (this.hasOffset) {
                    if (!this.fieldsInBody && paraType != 15 && paraType != 13) {
                        this.fieldsInBody = true;
                    }

                    this.bodyPos += (long) this.fieldOffset;
                    this.charCountMain += (long) this.fieldOffset;
                }
            }

            boolean inBody = this.hasOffset;
            DoorsRecord store;
            if (inBody) {
                store = this.bodyStore;
            } else {
                store = this.doc;
            }

            if (tabStops != null || tabInterval > 0.0F) {
                SimpleAttributeSet tabAttributes = null;
                int row = this.composeElement.getStartParaRow(inBody ? this.bodyDocument : this.document);

                for (int endRow = this.composeElement.getEndParaRow(this.hasOffset ? this.bodyDocument : this.document); row < endRow; ++row) {
                    TextRangeElement range = (TextRangeElement) store.getElement(row, 0);
                    if (tabAttributes == null) {
                        tabAttributes = new SimpleAttributeSet();
                    }

                    if (tabInterval > 0.0F) {
                        this.styleManager.setDocTab(tabAttributes, tabInterval);
                    }

                    if (tabStops != null) {
                        this.styleManager.setTabset(tabAttributes, tabStops);
                    }

                    range.applyAttributes(tabAttributes, store);
                }
            }

            if (paraType == 12) {
                String text = this.textObject.getTextString();
                if (text.length() == 1 && (text.charAt(0) == '\n' || text.charAt(0) == '\r')) {
                    ((TextLeafElement) this.doc.getObject(this.anchorRow - 1, 1)).setChars((SlidePromptStrings.DEFAULT_TEXT + "\r").toCharArray());
                    this.baseOffset += (long) SlidePromptStrings.DEFAULT_TEXT.length();
                } else {
                    if (this.classList == null) {
                        this.classList = new Vector<>();
                    }

                    this.classList.add(this.currentBookmark);
                }

                if (this.composeByName == null) {
                    this.composeByName = new HashMap<>();
                }

                this.composeByName.put(this.currentBookmark, this.composeElement);
            }

            this.applySectionAttrs(shape);
            this.elementCount = 1;
            this.inTable = false;
            this.inList = false;
            this.adjustOffset = false;
            this.fileMode = false;
            int attrCount = shape.getAttrCount();
            if (attrCount == 0) {
                AttributeTable table = this.slideModel.getAttributeTable();
                int charIndex = shape.getCharIndex();
                shape.setCharAttr(ChartAttributes.setKind(table, charIndex,
                        ChartAttributes.setEnabled(table, charIndex,
                                ChartAttributes.setBox(table, charIndex, attrCount, 3.6F, 3.6F, 7.2F, 7.2F), true), 0));
            }

            if (this.composeElement != null && this.needRecalcList) {
                WPDocument target;
                if (this.hasOffset) {
                    target = this.bodyDocument;
                } else {
                    target = this.document;
                }

                PListHandler.recalPGBNSequence(target, this.composeElement.getStartOffset(target), this.composeElement.getEndOffset(target));
            }

            if (this.needRecalcList) {
                this.needRecalcList = false;
            }

            if (this.composeElement != null) {
                this.composeElement = null;
            }

            this.hasOffset = false;
        } else {
            shape.setIndent(0);
        }
    }

    private void importRun(Element element, boolean forceStyle) {
        try {
            if (this.baseStyle2 == null) {
                this.baseStyle2 = new SimpleAttributeSet();
                this.styleManager.setBasedStyle(this.baseStyle2, this.endPosition);
            }

            if (this.baseParaStyle == null) {
                this.baseParaStyle = (SimpleAttributeSet) this.baseStyle2.clone();
            }

            this.currentText2 = element.attributeValue("lang", true);
            String style = element.attributeValue("STYLE", true);
            if (!StyleParser.hasText(style)) {
                style = "";
            }

            this.cssStyle = this.styleSheet2.getDeclaration(style);
            String className = element.attributeValue("class", true);
            if (StyleParser.hasText(className) && !this.isPlainText(className)) {
                this.charAttributes = null;
                TextStyle resolved = this.resolveStyle(this.styleManager.getBasedStyle(this.baseParaStyle));
                if (resolved != null && resolved.getType() != 23 && resolved.getType() != -1) {
                    this.needRecalcList = true;
                }

            } else {
                String specialFormat = (String) this.cssStyle.getAttribute("mso-special-format");
                String tabCount = (String) this.cssStyle.getAttribute("mso-tab-count");
                String display = (String) this.cssStyle.getAttribute("display");
                this.inTable = "lastCR".equals(specialFormat);
                boolean hasSpecialFormat = StyleParser.hasText(specialFormat);
                if (hasSpecialFormat && !"lastCR".equals(specialFormat)) {
                    if ("none".equals(display) && !specialFormat.startsWith("nobullet")) {
                        return;
                    }

                    this.cssStyle = this.styleSheet2.getDeclaration(element.attributeValue("STYLE", true));
                    TextStyle resolved = this.resolveStyle(this.styleManager.getBasedStyle(this.baseParaStyle));
                    TextStyle bulletStyle;
                    if (resolved != null) {
                        bulletStyle = (TextStyle) resolved.clone();
                    } else {
                        bulletStyle = new TextStyle();
                        bulletStyle.setRanges(new short[0]);
                    }

                    if (this.charAttributes == null) {
                        this.baseAttributes = new SimpleAttributeSet(bulletStyle.getRanges());
                    } else {
                        this.baseAttributes = (SimpleAttributeSet) this.charAttributes.clone();
                    }

                    if (AttributeTextBuilder.hasFlag(this.baseAttributes, -304)) {
                        this.baseAttributes.removeAttr(-304);
                    }

                    this.applyCssStyle(null, this.baseParaStyle, bulletStyle, element.getText(), false);
                    this.applyBulletList(this.baseParaStyle, bulletStyle);
                } else if (StyleParser.hasText(tabCount)) {
                    int count = NumberParser2.parseIntOrDefault(tabCount, 0);
                    char[] tabs = new char[count];

                    for (int index = 0; index < count; ++index) {
                        tabs[index] = '\t';
                    }

                    this.appendText(tabs);
                } else {
                    boolean styled;
                    if (StyleParser.hasText(style)) {
                        this.charAttributes = new SimpleAttributeSet();
                        styled = this.applyCssFontStyle(this.charAttributes, false) | forceStyle;
                    } else {
                        styled = forceStyle;
                    }

                    this.parseParagraphs(element, false, false, false, true, styled, null);
                    this.charAttributes = null;
                }
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void applyHeaderFooter(Element element, ShapeGroup2 group) {
        int dateFormat = group != null && group.getZoom() == 3 ? (int) this.flags : (int) this.baseFormatId;
        dateFormat = DocConvertUtil.isCustomLocale(dateFormat);
        if (group == null) {
            this.slideModel.setDateFormat(dateFormat);
        } else {
            group.setTextSize(dateFormat);
        }

        String formatIdText = element.attributeValue("formatid", true);
        if (StyleParser.hasText(formatIdText)) {
            int formatId = NumberParser2.parseInt(formatIdText);
            if (group == null) {
                this.slideModel.setDateFormatId(DocConvertUtil.mapFormatCode(formatId, this.baseFormatId));
            } else {
                group.setCharSpacing(DocConvertUtil.mapFormatCode(formatId, group.getZoom() == 3 ? this.flags : this.baseFormatId));
            }
        }

        if (group == null) {
            this.slideModel.setShowDate(!"t".equals(element.attributeValue("nodate", true)));
            this.slideModel.setShowFixedDate("t".equals(element.attributeValue("todaydate", true)) || "t".equals(element.attributeValue("nouserdate", true)));
            this.slideModel.setShowSlideNumber("t".equals(element.attributeValue("slideNumber", true)));
            this.slideModel.setShowHeader(!"t".equals(element.attributeValue("noheader", true)));
            this.slideModel.setShowFooter(!"t".equals(element.attributeValue("nofooter", true)));
        } else {
            group.setEnabled(!"t".equals(element.attributeValue("nodate", true)));
            group.setAutoFit("t".equals(element.attributeValue("todaydate", true)));
            group.setAutoFit("t".equals(element.attributeValue("nouserdate", true)));
            group.setRenderable("t".equals(element.attributeValue("slideNumber", true)));
            group.setDisplayed(!"t".equals(element.attributeValue("noheader", true)));
            group.setClosed(!"t".equals(element.attributeValue("nofooter", true)));
        }

        String userDate = element.attributeValue("userdatestr", true);
        if (StyleParser.hasText(userDate)) {
            if (group == null) {
                this.slideModel.setUserDateString(userDate);
            } else {
                group.setTextValue(userDate);
            }
        } else if (group != null && group.getZoom() == 4 && !group.isAutoFit()) {
            group.setTextValue("");
        }

        String footer = element.attributeValue("footerstr", true);
        if (StyleParser.hasText(footer)) {
            if (group == null) {
                this.slideModel.setFooterText(footer);
            } else {
                group.setTitle(footer);
            }
        } else if (group != null && group.getZoom() == 4 && group.hasFooter()) {
            group.setTitle("");
        }

        String header = element.attributeValue("headerstr", true);
        if (StyleParser.hasText(header)) {
            if (group == null) {
                this.slideModel.setHeaderText(header);
            } else {
                group.setDescription(header);
            }
        }

    }

    private void importStyledBlock(Element element, String styleName) {
        try {
            Element content = element;
            String className = element.attributeValue("class", true);
            if (StyleParser.hasText(className)) {
                this.parseStyleSpec(className);
                this.baseStyle2 = new SimpleAttributeSet();
                this.styleManager.setBasedStyle(this.baseStyle2, this.endPosition);
                String classStyle = element.attributeValue("STYLE", true);
                if (StyleParser.hasText(classStyle)) {
                    this.cssStyle = this.styleSheet2.getDeclaration(classStyle);
                    this.applyParagraphStyle(this.baseStyle2, false);
                }
            } else if (!StyleParser.hasText(styleName)) {
                this.baseStyle2 = new SimpleAttributeSet();
                this.styleManager.setBasedStyle(this.baseStyle2, 1);
            }

            this.baseParaStyle = (SimpleAttributeSet) this.baseStyle2.clone();
            String style = element.attributeValue("STYLE", true);
            if (StyleParser.hasText(style)) {
                this.cssStyle = this.styleSheet2.getDeclaration(style);
                this.applyParagraphStyle(this.baseParaStyle, false);
            }

            Node first = element.node(0);
            if (first != null && "NOBR".equals(first.getName()) && first.getNodeType() == 1) {
                content = (Element) first;
            }

            this.parseParagraphs(content, false, false, false, true, false, null);
            this.charAttributes = null;
            if (!this.adjustOffset && this.elementCount > 1) {
                boolean inBody = this.hasOffset;
                DoorsRecord store;
                if (inBody) {
                    store = this.bodyStore;
                } else {
                    store = this.doc;
                }

                int row;
                if (inBody) {
                    row = this.bodyStart;
                } else {
                    row = this.currentIndex;
                }

                if ((TextRangeElement) store.getElement(row, 0) == null) {
                    this.appendText(this.lineSeparators);
                }
            }

            this.baseParaStyle = null;
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
