package emo.fc.html;

import emo.pg.model.PresentationModel;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.style.IntArrayList;
import emo.style2.NamedIndexList;
import emo.style2.ShapeStyle;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.convert.ShapeUtil;
import emo.fc.convert.FileContext;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.xml.sax.SAXParseException;

import orge.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.css.WStyleSheet;
import com.javax.swing.text.AttributeSet;
import emo.commonkit.font.FontFileParseKit;
import app.doors.DocumentRegistry;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Paragraph;
import emo.doc.model.Document2;
import emo.fc.convert.ObjectReader;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.TitleSlide;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style2.ColorScheme;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.commonkit.MeasureUtil;
import app.doors.IntHashtable2;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.AttributeTextBuilder;
import java.util.StringTokenizer;

/**
 * 演示稿 HTML 文档解析器
 *
 * <p>将 HTML 格式的演示文稿文档解析并导入为演示文稿模型。
 */
public abstract class BlockView {

    // Members that only the importer half (ColorRegistry) writes; the paragraph half calls them.
    protected abstract String getElementText(Element element);
    protected abstract int parseHorizontalAlign(String textAlignAttr);
    protected abstract int parseVerticalAlign(String textAlignAttr);
    protected abstract boolean isBoundsSet();
    protected abstract ShapeStyle parseHyperlink(Element element, int mode, String href);
    protected abstract void readGuide(Node paramNode);
    protected abstract void readPrintSettings(Element printElement);
    protected abstract void readViewSettings(Node node);
    protected abstract void readShowOptions(Node node);
    protected abstract void readSlideGroup(Node paramNode);
    protected abstract void resolveSlideIds();
    protected abstract void loadStyleSheet(String paramString);
    protected abstract void readTransition(Node paramNode);
    protected abstract void walkShapeTree(ShapeGroup2 shape, int depth, Element node);
    protected abstract void readPageElement(Element pageElement);
    protected abstract void applyLayout(String layoutName, String placeholders);
    protected abstract void applyHeaderFooter(Element element, ShapeGroup2 group);
    protected abstract void importTextBlock(String layoutName, Element element) throws IOException, CloneNotSupportedException, SAXParseException;
    protected abstract void importStyledBlock(Element element, String styleName);
    protected abstract void importRun(Element element, boolean forceStyle);
    protected abstract void importDocumentContent(Document source, int kind);
    protected abstract void insertDateTimeField(String format, boolean isDate);
    protected abstract void importDocument(Document source, int kind, String name) throws IOException, CloneNotSupportedException, SAXParseException;
    protected abstract void insertParagraph(long offset);
    public abstract ComposeElement createComposeElement(Document2 document2, DoorsRecord doc, int start, int end);
    public abstract void buildShapeGroups(FileContext fc, DoorsRecord doc);


    // ==================== 核心字段 ====================
    /** notes 属性为空的 HEADERSFOOTERS 节点 */
    protected Node currentNode;
    /** 当前处理的演示文稿模型 */
    protected PresentationModel slideModel;
    protected DoorsRecord bodyStore;
    /** 样式表 */
    protected WStyleSheet styleSheet2;
    protected DoorsRecord doc;
    public int anchorRow;
    protected IntArrayList bodyTextStyle;

    // ==================== 文档相关 ====================
    /** 配色方案索引 */
    protected int colorScheme;
    protected DocumentLoader context;
    public int layoutMode;

    // ==================== 状态与标志 ====================
    protected short flags;

    public boolean clickPending;
    public boolean hasBody;
    protected Vector<String> names;
    protected IntArrayList deletedIds;
    /** ONMOUSEMOVE 节点 */
    protected Node fourthNode;
    protected ShapeReader elementProcessor;
    /** 上一段超链接的 ONMOUSECLICK 节点 */
    protected Node firstNode;
    /** 上一段超链接的 ONMOUSEMOVE 节点 */
    protected Node prevMoveNode;
    /** ONMOUSECLICK 节点 */
    protected Node clickNode;
    /** 超链接起始偏移量 */
    protected long lastOffset;
    /** 超链接结束偏移量 */
    protected long endOffset;
    /** 超链接起止偏移量 */
    protected Vector<Long> offsetList;
    /** 超链接单击/移动动作 */
    protected Vector<ShapeStyle> actionList;
    /** 与超链接动作对应的标志 */
    protected Vector<Boolean> flagList;

    // ==================== 缓冲区与映射 ====================
    /** [fieldLanguageId, fieldCodeValue, offset, fieldLanguageId, fieldCodeValue, offset, ...] */
    protected IntArrayList formatRecord;
    protected String currentHref;
    protected long baseOffset;
    protected long charCountMain;
    protected boolean hasOffset;
    /** 已加载的样式表个数 */
    protected int baseIndex;
    protected HashMap<Integer, Integer> idMap;
    protected int baseFontSize;
    protected boolean adjustOffset;
    /** 母版文件名（masterhref） */
    protected String currentFontName;

    // ==================== 解析状态字段 ====================
    private int fieldCodeValue;
    protected short fieldLanguageId;
    protected Element pendingElement;
    private int currentSlideIndex;
    protected ShapeGroup2 currentLayout;
    /** 母版文件名到母版索引的映射 */
    protected HashMap<String, Integer> colorIndexMap;

    // ==================== 核心复杂方法 ====================

    /**
     * 解析段落标签结构，将段落 HTML 内容导入到模型中。
     *
     * <p>递归处理 DIV、SPAN（mso-spacerun/mso-tab-count）、ONMOUSECLICK/ONMOUSEMOVE 等子节点，
     * ONMOUSECLICK/ONMOUSEMOVE 记录的节点与文本偏移量一起保存为超链接信息。
     *
     * @param sourceElement        源 HTML 元素
     * @param shouldBold           传递给子节点的第一个样式标志
     * @param shouldItalic         传递给子节点的第二个样式标志
     * @param shouldUnderline      传递给子节点的第三个样式标志
     * @param isNoBreak            为 true 时普通 SPAN 按文本段导入
     * @param inheritedFromSpanRun 为 true 时先写入一条格式记录和空文本
     * @param defaultStyleId       传给 DIV 块的参数
     */
    protected void parseParagraphs(Element sourceElement, boolean shouldBold, boolean shouldItalic, boolean shouldUnderline, boolean isNoBreak, boolean inheritedFromSpanRun, String defaultStyleId) {
        Node firstChild = sourceElement.node(0);
        Element contentParent;
        if (firstChild != null && "NOBR".equals(firstChild.getName()) && firstChild.getNodeType() == 1) {
            contentParent = (Element) firstChild;
        } else {
            contentParent = sourceElement;
        }

        List contentList = contentParent.content();
        if (!StyleParser.isNotEmpty(contentList)) {
            return;
        }

        int listSize = contentList.size();
        Element currentElement = null;
        for (int i = 0; i < listSize; i++) {
            Node children = (Node) contentList.get(i);

            short nodeType = children.getNodeType();
            if (nodeType == 1) {
                currentElement = (Element) children;
            } else if (nodeType != 3) {
                continue;
            }

            String childName = children.getName();
            if ("DIV".equals(childName)) {
                Element divContentParent = currentElement;
                Node divFirstChild = divContentParent.node(0);

                if (divFirstChild != null && "DIV".equals(divFirstChild.getName())) {
                    List divContentList = divContentParent.content();
                    if (StyleParser.isNotEmpty(divContentList)) {
                        int divSize = divContentList.size();

                        for (int j = 0; j < divSize; j++) {
                            Node divChild = (Node) divContentList.get(j);
                            if (divChild.getNodeType() == 1) {
                                Element divElement = (Element) divChild;
                                if ("DIV".equals(divElement.getName())) {
                                    importStyledBlock(divElement, defaultStyleId);
                                }
                            }
                        }
                    }

                } else {
                    importStyledBlock(divContentParent, defaultStyleId);
                }

            } else if ("SPAN".equals(childName)) {
                boolean isSpanRunStyle = StyleParser.matchesSpanStyle(currentElement, "mso-spacerun", "yes", this.styleSheet2);

                if (isSpanRunStyle) {
                    String text = getElementText(currentElement);
                    if (inheritedFromSpanRun) {
                        if (this.formatRecord == null) {
                            this.formatRecord = new IntArrayList();
                        }

                        this.formatRecord.add(this.fieldLanguageId);
                        this.formatRecord.add(this.fieldCodeValue);

                        long mark;
                        if (this.hasOffset) {

                            mark = adjustOffset ? charCountMain - 1L : charCountMain;

                        } else {
                            mark = baseOffset;
                        }

                        this.formatRecord.add((int) mark);
                        appendText(new char[]{});
                        inheritedFromSpanRun = false;

                    } else if (text != null) {

                        applyFontStyle(shouldBold, shouldItalic, shouldUnderline);

                        char[] buf = text.toCharArray();
                        for (int k = buf.length - 1; k >= 0; k--) {
                            if (buf[k] == '\u00a0') {
                                buf[k] = ' ';
                            }
                        }

                        appendText(buf);
                    }
                } else if (StyleParser.matchesSpanStyle(currentElement, "mso-tab-count", (String) null, this.styleSheet2)) {
                    applyFontStyle(shouldBold, shouldItalic, shouldUnderline);
                    int tabCount = Math.max(0, NumberParser2.parseInt((String) this.styleSheet2.getDeclaration(currentElement.attributeValue("style"))
                            .getAttribute("mso-tab-count"), 0));
                    char[] tabChars = new char[tabCount];

                    for (int k = 0; k < tabCount; k++) {
                        tabChars[k] = 9;
                    }

                    appendText(tabChars);

                } else if (isNoBreak) {
                    importRun(currentElement, inheritedFromSpanRun);
                }

            } else {
                boolean childShouldBold;
                boolean childShouldItalic = shouldItalic;
                boolean childShouldUnderline = shouldUnderline;
                Element nextElement;
                if ("".equals(childName)) {
                    nextElement = currentElement;
                    childShouldBold = true;
                    childShouldItalic = shouldItalic;
                    childShouldUnderline = shouldUnderline;
                } else if ("".equals(childName)) {
                    nextElement = currentElement;
                    childShouldItalic = true;
                    childShouldBold = shouldBold;
                    childShouldUnderline = shouldUnderline;
                } else {

                    if (!"".equals(childName)) {
                        if (children.getNodeType() == 3) {

                            String segment = children.getText();
                            applyFontStyle(shouldBold, shouldItalic, shouldUnderline);

                            if (inheritedFromSpanRun) {

                                if (this.formatRecord == null) {
                                    this.formatRecord = new IntArrayList();
                                }

                                this.formatRecord.add(this.fieldLanguageId);
                                this.formatRecord.add(this.fieldCodeValue);
                                long mark;
                                if (this.hasOffset) {
                                    mark = this.adjustOffset ? this.charCountMain - 1L : this.charCountMain;
                                } else {
                                    mark = this.baseOffset;
                                }

                                formatRecord.add((int) mark);
                                this.appendText(new char[0]);
                                inheritedFromSpanRun = false;

                            } else if (segment != null) {
                                this.appendText(segment.toCharArray());
                            }

                        } else if ("ONMOUSECLICK".equals(childName)) {
                            this.clickNode = currentElement;


                        } else if ("ONMOUSEMOVE".equals(childName)) {
                            this.fourthNode = currentElement;


                        } else if ("".equals(childName)) {
                            long currentOffset;

                            if (this.hasOffset) {
                                currentOffset = this.adjustOffset ? this.charCountMain - 1L : this.charCountMain;
                            } else {
                                currentOffset = this.baseOffset;
                            }


                            List anchorChildren = currentElement.content();


                            if (StyleParser.isNotEmpty(anchorChildren)) {
                                int anchorSize = anchorChildren.size();
                                String slideId = "";

                                for (int k = 0; k < anchorSize; k++) {
                                    Node anchorChild = (Node) anchorChildren.get(k);

                                    if (anchorChild.getNodeType() == 3) {
                                        slideId = slideId + anchorChild.getText();

                                    } else if (StyleParser.matchesSpanStyle(anchorChild, "mso-spacerun", "yes", this.styleSheet2)) {
                                        String spaceText = this.getElementText((Element) anchorChild);
                                        char[] buf = spaceText.toCharArray();

                                        for (int m = buf.length - 1; m >= 0; m--) {
                                            if (buf[m] == '\u00a0') {
                                                buf[m] = ' ';
                                            }
                                        }

                                        slideId = slideId + new String(buf);

                                    } else {

                                        if (StyleParser.matchesSpanStyle(anchorChild, "mso-tab-count", (String) null, this.styleSheet2)) {
                                            int tabCount = Math.max(0, NumberParser2.parseInt((String) this.styleSheet2.getDeclaration(((Element) anchorChild)
                                                    .attributeValue("style")).getAttribute("mso-tab-count"), 0));
                                            char[] tabChars = new char[tabCount];

                                            for (int m = 0; m < tabCount; m++) {
                                                tabChars[m] = 9;
                                            }

                                            slideId = slideId + new String(tabChars);

                                        } else {
                                            if (!"".equals(anchorChild.getName())) {
                                                continue;
                                            }

                                            slideId = slideId + "\u000b";
                                        }


                                    }
                                }

                                this.applyFontStyle(shouldBold, shouldItalic, shouldUnderline);

                                if (inheritedFromSpanRun) {

                                    if (this.formatRecord == null) {
                                        this.formatRecord = new IntArrayList();
                                    }

                                    this.formatRecord.add(this.fieldLanguageId);
                                    this.formatRecord.add(this.fieldCodeValue);

                                    long mark = this.hasOffset ? (this.adjustOffset ? this.charCountMain - 1L : this.charCountMain) : this.baseOffset;

                                    formatRecord.add((int) mark);

                                    this.appendText(new char[0]);


                                } else if (slideId != null && slideId.length() > 0) {
                                    this.appendText(slideId.toCharArray());
                                }

                                long endOffset;
                                if (this.hasOffset) {
                                    endOffset = this.adjustOffset ? this.charCountMain - 1L : this.charCountMain;
                                } else {
                                    endOffset = this.baseOffset;
                                }

                                if (this.lastOffset == -1L) {
                                    this.lastOffset = currentOffset;
                                }

                                if (this.endOffset == -1L) {
                                    this.endOffset = endOffset;
                                }

                                if (this.firstNode != null || this.prevMoveNode != null) {
                                    // 与上一段超链接相连时合并为同一段
                                    if (this.isBoundsSet() && this.endOffset == currentOffset) {
                                        this.endOffset = endOffset;
                                        this.clickNode = null;
                                        this.fourthNode = null;

                                        continue;
                                    }

                                    if (this.offsetList == null) {
                                        this.offsetList = new Vector();
                                    }

                                    this.offsetList.add(this.lastOffset);
                                    this.offsetList.add(this.endOffset);
                                    if (this.actionList == null) {
                                        this.actionList = new Vector();
                                    }

                                    this.actionList.add(this.parseHyperlink((Element) this.firstNode, 0, ""));
                                    this.actionList.add(this.parseHyperlink((Element) this.prevMoveNode, 1, ""));

                                    if (this.flagList == null) {
                                        this.flagList = new Vector();
                                    }

                                    this.flagList.add(this.clickPending);
                                    this.flagList.add(this.hasBody);
                                    this.clickPending = false;
                                    this.hasBody = false;
                                }

                                this.firstNode = this.clickNode;
                                this.clickNode = null;
                                this.prevMoveNode = this.fourthNode;
                                this.fourthNode = null;
                                this.lastOffset = currentOffset;
                                this.endOffset = endOffset;
                            }

                        } else if ("".equals(childName)) {
                            this.appendText(new char[0]);
                        }

                        continue;
                    }

                    nextElement = currentElement;
                    childShouldUnderline = true;
                    childShouldBold = shouldBold;
                }

                this.parseParagraphs(nextElement, childShouldBold, childShouldItalic, childShouldUnderline, true, inheritedFromSpanRun, null);
                currentElement = nextElement;
            }
        }

    }

    /**
     * 解析演示文稿根节点：页眉页脚、母版、幻灯片、打印与放映设置、字体等子节点。
     */
    protected void readPresentation(Node root) throws IOException, CloneNotSupportedException, SAXParseException {
        readPresentationSize(root);
        short rootType = root.getNodeType();

        Element rootElement;

        List children;
        int count;
        int i;
        Node child;
        String name;
        Node headersFooters;
        Element tag;
        String notes;
        ArrayList fontNames = null;
        String slideHref;
        if (rootType == 1) {
            rootElement = (Element) root;
            children = rootElement.content();
            count = rootElement.nodeCount();

            for (i = 0; i < count; i++) {
                child = (Node) children.get(i);
                if ("HEADERSFOOTERS".equals(child.getName())) {
                    headersFooters = child;
                    tag = (Element) child;
                    notes = tag.attributeValue("notes");
                    if (!"".equals(notes)) {
                        this.applyHeaderFooter(tag, (ShapeGroup2) null);
                    } else {
                        this.currentNode = headersFooters;
                    }
                }
            }

            count = rootElement.nodeCount();

            for (i = 0; i < count; i++) {
                this.updateProgress(count);
                child = (Node) children.get(i);
                name = child.getName();
                if (StyleParser.hasText(name)) {
                    if ("MASTER".equals(name)) {
                        processSlide((Element) child);
                        continue;
                    }

                    DoorsBaseObject scope;
                    if ("SLIDE".equals(name)) {
                        readSlideLayout((Element) child);
                        child = (Element) StyleParser.getChildByName(child, "TAG");
                        if (child == null) {
                            continue;
                        }

                        scope = this.currentLayout;
                    } else {
                        if ("GUIDE".equals(name)) {
                            this.readGuide(child);
                            continue;
                        }

                        if ("PRINTOPTIONS".equals(name)) {
                            this.readPrintSettings((Element) child);
                            continue;
                        }

                        if ("VIEWSTATE".equals(name)) {
                            this.readViewSettings(child);
                            continue;
                        }

                        if ("SLIDESHOWSETTINGS".equals(name)) {
                            this.readShowOptions(child);
                            continue;
                        }

                        if ("NAMEDSHOW".equals(name)) {
                            this.readSlideGroup(child);
                            continue;
                        }

                        if ("KINSOKU".equals(name)) {
                            this.applyCustomLevel(child);
                            continue;
                        }

                        if ("TAG".equals(name)) {
                            this.readSlideOptions(child, this.slideModel);
                            continue;
                        }

                        if ("FONT".equals(name) && this.isElementNode(child)) {
                            tag = (Element) child;
                            String fontName = tag.attributeValue("name");
                            if (fontNames == null) {
                                fontNames = new ArrayList();
                            }

                            fontNames.add(fontName);
                            notes = tag.attributeValue("charset");
                            int charsetId = StyleParser.hasText(notes) ? Integer.parseInt(notes) : 0;
                            notes = tag.attributeValue("type");
                            int fontType = StyleParser.hasText(notes) ? Integer.parseInt(notes) : 0;
                            String family = tag.attributeValue("family");
                            int fontFamily = StyleParser.hasText(family) ? Integer.parseInt(family) : 0;
                            DocConvertUtil.mapFontName(fontName, charsetId, fontType, fontFamily, this.bodyStore);
                        }

                        continue;
                    }

                    this.readSlideOptions(child, scope);
                }
            }
        }

        if (this.currentHref != null) {
            slideHref = this.currentHref;
            count = this.doc.rowLength(81);

            for (i = 0; i < count; ++i) {
                NamedIndexList ink = (NamedIndexList) this.doc.getObject(81, i);
                if (slideHref.equals(ink.getName())) {
                    this.slideModel.setShowType(2); // choice: 16054 is the show range type (getSlideShowType: 1 slide range, 2 named show, DocumentWriter.writeFlags), set with setShowType as SlideXmlLoader does before setOthersE
                    this.slideModel.setOthersE(i);
                    break;
                }
            }
        }

        String[] sheetNames = this.bodyStore.getFontManager().getFontList().getNames();
        int length = sheetNames.length;

        for (i = 0; i < length; ++i) {
            if (StyleParser.hasText(sheetNames[i])) {
                if (fontNames == null) {
                    fontNames = new ArrayList<>();
                }

                if (!fontNames.contains(sheetNames[i])) {
                    fontNames.add(sheetNames[i]);
                    DocConvertUtil.mapFontName(sheetNames[i], 0, 0, 0, this.bodyStore);
                }
            }
        }

        this.resolveSlideIds();

        DocConvertUtil.applyTabStops(this.slideModel, 0, this.bodyTextStyle, this.deletedIds);
    }

    /**
     * 处理 link（样式表）、SLIDETRANSITION 与 SHAPELAYOUT 子节点。
     *
     * @param node 父节点
     * @param mode 1 时加载 .css 样式表，2 时只在已有映射中记录
     */
    protected void readStyleLinks(Node node, int mode) {
        if (this.isElementNode(node)) {
            List children = ((Element) node).content();

            for (int i = 0; i < children.size(); i++) {
                Node child = (Node) children.get(i);
                String nodeName = child.getName();
                if ("link".equalsIgnoreCase(nodeName)) {
                    HashMap<Integer, Integer> map;
                    if (mode == 1) {
                        if (!"Stylesheet".equals(((Element) child).attributeValue(""))) {
                            continue;
                        }

                        String href = ((Element) child).attributeValue("href");
                        if (!href.endsWith(".css")) {
                            continue;
                        }

                        String fileName = null;
                        int separatorIndex = StyleParser.lastSeparatorIndex(href);
                        if (separatorIndex != -1) {
                            fileName = href.substring(separatorIndex);
                            href = fileName;
                        }

                        this.loadStyleSheet(href);
                        ++this.baseIndex;
                        if (this.idMap == null) {
                            this.idMap = new HashMap<>();
                        }

                        map = this.idMap;
                    } else {
                        if (mode != 2 || this.idMap == null) {
                            continue;
                        }

                        map = this.idMap;
                    }

                    map.put(this.currentSlideIndex, 18 * this.baseIndex);
                    this.baseFontSize = 18 * this.baseIndex;
                } else if ("SLIDETRANSITION".equals(nodeName)) {
                    this.readTransition(child);
                } else if ("SHAPELAYOUT".equals(nodeName)) {
                    this.context.getState().parseRules(child); // choice: the SHAPELAYOUT node carries the connector RULES that LoadState reads
                }
            }
        }

    }

    /**
     * 读取幻灯片（或母版、备注）HTML 节点到当前模型中。
     *
     * <p>类型为 0 时先读取 DIV/SLIDE 节点的配色方案与所用母版；
     * 给出文件路径时解析该 HTML 文档；随后逐个处理子元素。
     *
     * @param node       HTML 节点
     * @param layoutType 类型：0 时读取 DIV/SLIDE 节点，3 时还读取 NOTES 节点
     * @param content    要解析的 HTML 文件路径，可为空
     */
    protected void readMasterSlide(Node node, int layoutType, String content) throws IOException, CloneNotSupportedException, SAXParseException {
        this.pendingElement = (Element) StyleParser.getChildByName(node, "");

        if (layoutType == 0) {
            Node divNode = StyleParser.getChildByName(node, "DIV");
            if (divNode == null) {
                return;
            }

            node = StyleParser.getChildByName(divNode, "SLIDE");
            if (node == null) {
                return;
            }

            Element slideElement = (Element) node;
            String colorAttr = slideElement.attributeValue("colors");
            if (StyleParser.hasText(colorAttr)) {
                this.colorScheme = this.currentLayout.setBorderIndex(ColorRegistry.parseColorList(colorAttr));
            }

            if (StyleParser.hasText(this.currentFontName = slideElement.attributeValue("masterhref"))) {
                int lastSep = this.currentFontName.lastIndexOf("\\");
                if (lastSep != -1) {
                    this.currentFontName = this.currentFontName.substring(lastSep + 1);
                }

                Integer masterId = this.colorIndexMap.get(this.currentFontName);
                if (masterId != null) {

                    MasterPage masterPage = (MasterPage) this.bodyStore.getObject(101, masterId);
                    ((Slide) this.currentLayout).setMaster(masterPage);
                    if (this.colorScheme == -1) {
                        this.colorScheme = masterPage.getColorSchemeIndex();
                    }

                    if (this.idMap != null && this.idMap.get(masterId) != null) {
                        this.baseFontSize = this.idMap.get(masterId);
                    } else {
                        this.baseFontSize = 1;
                    }
                } else {
                    ((Slide) this.currentLayout).setMaster((MasterPage) this.bodyStore.getObject(101, 0));
                }
            } else {
                ((Slide) this.currentLayout).setMaster((MasterPage) this.bodyStore.getObject(101, 0));
            }
        }


        if (StyleParser.hasText(content)) {
            if (context.remote) {
                try {

                    HTMLParser parser = new HTMLParser();
                    Document doc3 = parser.parse(content, 18);

                    importDocumentContent(doc3, layoutType);

                    doc3.clearContent();
                } catch (Exception e) {
                    ShapeUtil.logException(e);
                }

            } else {
                File file = new File(content);
                if (file.exists()) {
                    HTMLParser parser = new HTMLParser();
                    Document doc4 = parser.parse(content, 18);
                    importDocumentContent(doc4, layoutType);
                    doc4.clearContent();
                }
            }
        }


        Element slideElement = (Element) node;
        List children = slideElement.content();
        if (!StyleParser.isNotEmpty(children)) {
            return;
        }

        this.elementProcessor.scanOleObjects(children); // choice: ColorRegistry:1588 and :1051 twin passages read the page's OLE objects with scanOleObjects(children) at this place, before the same setModel/parseShape loop (prepare is this piece's other name for that call, as setTarget/parseElement were for setModel/parseShape)

        int shapeLevel = layoutType == 3 ? 7 : (layoutType == 0 ? 5 : 3);

        if (layoutType == 0 || layoutType == 2) {
            this.layoutMode = 1;
        }

        int childCount = children.size();

        for (int i = 0; i < childCount; i++) {
            Node child = (Node) children.get(i);
            if (child.getNodeType() == 1) {
                Element childElement = (Element) child;
                String tagName = childElement.getName();
                if (!StyleParser.hasText(tagName)) {
                    continue;
                }
                boolean isShape = ShapeReader.isShapeTag(tagName, false);
                if (isShape) {
                    this.elementProcessor.setModel(this.currentLayout); // choice: ColorRegistry:1071/1083 twin passage sets the same page with setModel before parsing its shapes
                    this.elementProcessor.parseShape(childElement, shapeLevel, false); // choice: ColorRegistry:1072/1084 twin passage parses the page's shapes with parseShape(element, kind, false)
                } else if ("COLORSCHEME".equals(tagName)) {
                    String colorAttr = childElement.attributeValue("colors");
                    if (StyleParser.hasText(colorAttr)) {
                        this.colorScheme = this.currentLayout.setBorderIndex(ColorRegistry.parseColorList(colorAttr));
                    }
                }
            }
        }

        this.walkShapeTree(this.currentLayout, layoutType, slideElement);

        if (layoutType == 3) {
            List noteChildren = slideElement.content();
            int noteCount = noteChildren.size();

            for (int i = 0; i < noteCount; i++) {
                Node child = (Node) noteChildren.get(i);
                if (child.getNodeType() == 1) {
                    Element element2 = (Element) child;
                    String tagName = element2.getName();
                    if (StyleParser.hasText(tagName) && "NOTES".equals(tagName)) {
                        this.readPageElement(element2);
                    }
                }
            }
        }

        this.elementProcessor.finish();
    }

    /**
     * 读取 TAG 节点中的选项（MINUTES、ACTIONITEMSLIDE）。
     *
     * @param node1  TAG 节点
     * @param target 演示文稿模型或幻灯片
     */
    private void readSlideOptions(Node node1, Object target) {
        try {
            if (this.isElementNode(node1)) {
                Element node2 = (Element) node1;
                if (node2.attributeCount() > 0) {
                    String name = node2.attributeValue("name");
                    if (StyleParser.hasText(name)) {
                        if (target instanceof PresentationModel && "MINUTES".equals(name)) {
                            String value = node2.attributeValue("value");
                            ((PresentationModel) target).setMinutes(!StyleParser.hasText(value) ? "" : value);
                        } else if (target instanceof Slide && "ACTIONITEMSLIDE".equals(name)) {
                            ((Slide) target).setActionItem(true); // choice: the same tag as the PPT loader's "ActionItemSlide" (StyleLoader:2127 setActionItem)
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }
	protected AttributeSet cssStyle;
	protected String currentText;
	protected int pageCount;
	protected HashMap<String, Integer> fontIndexMap;
	protected int nestLevel;
	protected boolean inList;
	protected String[] dateFormatsZhCn;
	protected String[] classNames;
	protected String[] dateFormatsEnUs;
	protected String[] dateFormatsJa;
	protected short baseFormatId;
	protected String currentText2;
	public int anchorPos;
	protected boolean isInField;
	protected SimpleAttributeSet charAttributes;
	protected AttributeStyleManager attrManager;
	protected WPDocument document;
	protected TextObject textObject;
	protected int elementCount;
	protected int composeCount;
	protected int composeIndex;
	protected boolean fileMode;
	protected int lengthValue;
	protected int endPosition;
	protected boolean inTable;
	protected long bodyPos;
	protected long headerPos;
	protected int baseFontSize2;
	protected String imageName;
	protected int baseFontSize3;
	protected int colCount;
	protected int depth;
	public WPDocument bodyDocument;
	public int currentIndex;
	public int bodyStart;
	protected char[] lineSeparators;
	public int pageCount2;
	public Vector<ShapeGroup> pendingObjects;
	protected String docPath;
	protected String basePath; // 资源所在路径

	/****************************** styles ******************************/

	protected void applyDateFormat(short fid, int value) {
		// Values 0, 14, 15 and 16 re-enter as 2, 4, 1 and 3, with the language id taken from
		// formatRecord.at(2). None of the new values matches these branches, so the recursion ends
		// after one step. Value 0 also stores fid in baseFormatId or flags, depending on the
		// layout zoom.
		if (value == 0) {
			if (currentLayout.getZoom() == 0) {
				baseFormatId = fid;
			} else if (currentLayout.getZoom() == 3) {
				flags = fid;
			}
			applyDateFormat((short) formatRecord.at(2), 2);
			return;
		} else if (value == 14) {
			applyDateFormat((short) formatRecord.at(2), 4);
			return;
		} else if (value == 15) {
			applyDateFormat((short) formatRecord.at(2), 1);
			return;
		} else if (value == 16) {
			applyDateFormat((short) formatRecord.at(2), 3);
			return;
		}
		// A language id of 0 falls back to 1033. Ids other than the four cases below insert
		// nothing.
		if (fid == 0) {
			fid = 1033;
		}

		boolean time = true;
		String pattern = null;
		// Value must be 1 or more here. Index is value - 1, and no branch below guards against a
		// negative index, so 0 has to stay handled above.
		int index = value - 1;
		switch (fid) {
		case 2052:
			// Index 2 is skipped for this language and later indices shift down. Value 5 gives
			// index 4, then 3, which selects "yyyy/M/d". Anything past 11 clamps to the last
			// pattern.
			if (index > 2) {
				index--;
			}
			if (index > 11) {
				index = 11;
			}
			if (dateFormatsZhCn == null) {
				dateFormatsZhCn = emo.fc.ooxml.OoxConstants.lcid2052Labels;
			}
			// Indices 8 to 11 are the time-only patterns, so the flag passed to
			// insertDateTimeField is false for them.
			if (index > 7) {
				time = false;
			}
			pattern = dateFormatsZhCn[index];
			break;

		case 1028:

			// Index 4 reuses pattern 2, and indices above 6 shift down by four. Value 8 gives
			// index 7, then 3, which selects "[DBNum1]yyyy年M月d日". Indices 5 and 6 are left alone
			// and pick the plain time patterns.
			if (index == 4) {
				index = 2;
			} else if (index > 6) {
				index -= 4;
			}

			if (index > 8) {
				index = 8;
			}

			if (classNames == null) {
				classNames = emo.fc.ooxml.OoxConstants.lcid1028Labels;
			}

			if (index > 4) {
				time = false;
			}

			pattern = classNames[index];
			break;
		case 1033:
			if (index > 12) {
				index = 12;
			}

			if (dateFormatsEnUs == null) {
				dateFormatsEnUs = emo.fc.ooxml.OoxConstants.defaultLabels;
			}

			if (index > 8) {
				time = false;
			}

			pattern = dateFormatsEnUs[index];
			break;

		case 1041:
			if (dateFormatsJa == null) {
				dateFormatsJa = emo.fc.ooxml.OoxConstants.lcid1041Labels;
			}

			if (index > 12) {
				index = 12;
			}
			if (index > 7) {
				time = false;
			}

			pattern = dateFormatsJa[index];
			break;
		default:
			return;
		}
		insertDateTimeField(pattern, time);
	}

	private void applyFontStyle(boolean bold, boolean italic, boolean underline) {
		if (charAttributes == null) {
			charAttributes = new SimpleAttributeSet();
		}

		if (endPosition > 0) {
		}

		if (bold) {
			attrManager.setBold(charAttributes, true);
		}

		if (italic) {
			attrManager.setItalic(charAttributes, true);
		}

		if (underline) {
			attrManager.setUnderlineType(charAttributes, 2);
		}
	}

	protected void appendText(char[] chars) {
		// Shift characters into the symbol font range
		if (charAttributes != null && isInField) {
			int len = chars.length;
			for (int i = 0; i < len; i++) {
				char ch = chars[i];
				if (ch >= ' ' && ch <= '\u00FF') {
					// The caller's array is edited in place, so 'A' (0x41) becomes 0xF041.
					// isInField is set by applyCssFontStyle when mso-char-type is present.
					chars[i] += 0xF000;
				}
			}
		}
		if (fileMode && inTable) {
			// On the first element inside a table in file mode, with no format record, output
			// switches back to the main store and its offsets are reset before writing.
			if (elementCount == 1 && anchorPos == bodyStart && (formatRecord == null || formatRecord.size() == 0)) {
				hasOffset = false;
				anchorRow = currentIndex;
				baseOffset = 0;
				headerPos = 0;
				textObject.setEditorType(14);
			}
		}

		// hasOffset picks the whole target. True means bodyDocument, bodyStore and charCountMain;
		// false means document, doc and baseOffset.
		if (hasOffset) {
			charCountMain += chars.length;
		} else {
			baseOffset += chars.length;
		}

		if (charAttributes == null) {
			charAttributes = new SimpleAttributeSet();
		}

		Paragraph para = WpTextUtils.createTextElement(hasOffset ? bodyDocument : document, charAttributes, chars);

		DoorsRecord record = hasOffset ? bodyStore : doc;
		int row = hasOffset ? (adjustOffset ? pageCount2 : bodyStart) : currentIndex;
		record.setObject(row, elementCount, para);

		elementCount++;
		// chars must not be empty, because the last character is read without a length check. A
		// trailing '\r' or '\n' closes the paragraph at the position matching the store just
		// written.
		if (chars[chars.length - 1] == '\r' || chars[chars.length - 1] == '\n') {
			insertParagraph(hasOffset ? bodyPos : headerPos);
		}
	}

	protected boolean applyCssFontStyle(SimpleAttributeSet attrs, boolean isSimple) {
		// Font size
		Object obj;
		if (baseFontSize2 != -1) {
			// -1 means no base size. 0 is raised to 1 so a zero size is never written.
			if (baseFontSize2 == 0) {
				baseFontSize2 = 1;
			}
			attrManager.setFontSize(attrs, baseFontSize2);
			attrManager.setFontSizeComplexText(attrs, baseFontSize2);
		}

		// Reset on every call, and only mso-char-type sets it again. While it is set, the general
		// family goes to setReplaceFontName instead of the Latin name.
		isInField = false;

		obj = cssStyle.getAttribute("font-weight");
		if (StyleParser.hasText((String) obj)) {
			if (obj.equals("bold")) {
				attrManager.setBold(attrs, true);
			} else if (obj.equals("normal")) {
				attrManager.setBold(attrs, false);
			}
		}
		obj = cssStyle.getAttribute("font-style");
		if (StyleParser.hasText((String) obj)) {
			if (obj.equals("italic")) {
				attrManager.setItalic(attrs, true);
			} else if (obj.equals("normal")) {
				attrManager.setItalic(attrs, false);
			}
		}
		obj = cssStyle.getAttribute("text-decoration");
		if (StyleParser.hasText((String) obj)) {
			if (obj.equals("underline")) {
				attrManager.setUnderlineType(attrs, 2);
			} else if (obj.equals("none")) {
				attrManager.setUnderlineType(attrs, 0);
			}
		}
		String family = (String) cssStyle.getAttribute("font-family");
		boolean hasFamily = StyleParser.hasText(family);
		boolean isCJK = false;
		if (hasFamily) {
			isCJK = FontFileParseKit.isCJKFont(family);
		}
		obj = cssStyle.getAttribute("mso-fareast-font-family");
		if (StyleParser.hasText((String) obj)) {
			attrManager.setAsiaName(attrs, (String) obj);
		} else {
			if (StyleParser.hasText(family) && isCJK) {
				attrManager.setAsiaName(attrs, family);
			}
		}
		obj = cssStyle.getAttribute("mso-hansi-font-family");
		if (StyleParser.hasText((String) obj)) {
			if (DocConvertUtil.isNotEmpty((String) obj)) {
				attrManager.setComplexTextName(attrs, (String) obj);
			}
		}
		obj = cssStyle.getAttribute("mso-fareast-hint");
		if ("yes".equals((String) obj)) {
			attrManager.setText_22font_flag(attrs, 1);
		}
		obj = cssStyle.getAttribute("mso-char-type");
		if (StyleParser.hasText((String) obj)) {
			isInField = true;
			if (family != null) {
				attrManager.setReplaceFontName(attrs, family);
			}
		}

		obj = cssStyle.getAttribute("mso-ascii-font-family");
		if (StyleParser.hasText((String) obj)) {
			attrManager.setLatinName(attrs, (String) obj);
		}
		// Fall back to the general font family for Latin text
		else {
			if (StyleParser.hasText(family) && !isCJK) {
				if (!isInField) {
					attrManager.setLatinName(attrs, family);
				}
			}
		}

		obj = cssStyle.getAttribute("letter-spacing");
		if (StyleParser.hasText((String) obj)) {
			float ipt = StyleParser.parseCssFloat((String) obj);
			attrManager.setCharSpace(attrs, ipt);
			// Zero spacing falls into type 2, the same as negative values.
			if (ipt > 0) {
				attrManager.setCharSpaceType(attrs, 1);
			} else {
				attrManager.setCharSpaceType(attrs, 2);
			}
		}
		obj = cssStyle.getAttribute("font-variant");
		if (StyleParser.hasText((String) obj)) {
			if (obj.equals("small-caps")) {
				attrManager.setCapsType(attrs, 1);
			} else {
				// small-caps (1) and uppercase (2) share one caps setting. A non-matching value
				// clears it only if the other property has not set its own type.
				if (attrManager.getCapsType(attrs) != 2) {
					attrManager.setCapsType(attrs, 0);
				}
			}
		}
		obj = cssStyle.getAttribute("text-transform");
		if (StyleParser.hasText((String) obj)) {
			if ("uppercase".equals((String) obj)) {
				attrManager.setCapsType(attrs, 2);
			} else {
				if (attrManager.getCapsType(attrs) != 1) {
					attrManager.setCapsType(attrs, 0);
				}
			}
		}
		obj = cssStyle.getAttribute("mso-color-index");
		// mso-color-index takes precedence, and color is read only when no index is given. An
		// unparsable index yields 0.
		if (StyleParser.hasText((String) obj)) {
			attrManager.setFontColorScheme(attrs, NumberParser2.parseInt((String) obj, 0));
		} else {
			obj = cssStyle.getAttribute("color");
			if (StyleParser.hasText((String) obj)) {
				attrManager.setFontColor(attrs, StyleParser.parseColor((String) obj));
				if (isSimple) {
					attrManager.setFontColorScheme(attrs, -1);
				}
			}
		}
		obj = cssStyle.getAttribute("text-effect");
		if (StyleParser.hasText((String) obj)) {
			attrManager.setEmboss(attrs, obj.equals("emboss"));
		}
		int wc = 0;
		obj = cssStyle.getAttribute("mso-text-raise");
		if (StyleParser.hasText((String) obj)) {
			String percent = (String) obj;
			// The value must contain '%'. Without it, lastIndexOf gives -1 and substring throws. A
			// negative raise sets script type 2, a positive one 1, zero 0, and any non-zero raise
			// later enlarges the font size.
			wc = NumberParser2.parseInt(percent.substring(0, percent.lastIndexOf("%")), 0);
			if (wc < 0) {
				attrManager.setScriptType(attrs, 2);
			} else {
				if (wc > 0) {
					attrManager.setScriptType(attrs, 1);
				} else {
					attrManager.setScriptType(attrs, 0);
				}
			}
		}
		obj = cssStyle.getAttribute("font-size");
		if (StyleParser.hasText((String) obj)) {
			// The last character is dropped and the rest read as a percentage, defaulting to 24
			// when it does not parse. With isSimple and no baseFontSize3, "120%" gives 24. With
			// baseFontSize3 of 18 it gives 21.6, which rounds to 22.
			float fontSize = NumberParser2.parseInt(((String) obj).substring(0, ((String) obj).length() - 1),
					24);
			if (isSimple) {
				if (baseFontSize3 == 0) {
					fontSize *= 0.2f;
				} else {
					fontSize = baseFontSize3 * fontSize / 100f;
				}
			} else {
				int sz = baseFontSize2;
				// With no base size (-1), the percentage applies to the size of the style read
				// from doc.getObject(50, endPosition).
				fontSize = fontSize * (sz == -1
						? attrManager.getFontSize(new SimpleAttributeSet((short[]) doc.getObject(50, endPosition)))
						: sz) / 100f;
			}
			// A raised 12-point size becomes 12 * 44 / 29, about 18.2, which rounds to 18.
			if (wc != 0) {
				fontSize = fontSize * 44 / 29; // scale for raised or lowered text
			}
			// 0.5 rounds half-up to 1 below, so the stored size is never 0.
			if (fontSize == 0) {
				fontSize = 0.5f;
			}
			float size = (int) (fontSize + 0.5);
			attrManager.setFontSize(attrs, size);
			attrManager.setFontSizeComplexText(attrs, size);
		}
		obj = cssStyle.getAttribute("mso-field-code");
		if (StyleParser.hasText((String) obj)) {
			// Unknown or missing language tags leave the id at 0.
			fieldLanguageId = 0;
			if (currentText2 != null) {
				if (currentText2.equals("JA")) {
					fieldLanguageId = 1041;
				} else if (currentText2.equals("ZH-CN")) {
					fieldLanguageId = 2052;
				} else if (currentText2.equals("EN-US")) {
					fieldLanguageId = 1033;
				} else if (currentText2.equals("ZH-TW")) {
					fieldLanguageId = 1028;
				}
			}
			String fcode = (String) obj;
			// The first four characters are skipped, so the value needs at least four. A result of
			// -1 means no usable code, and the method returns false.
			fieldCodeValue = NumberParser2.parseInt(fcode.substring(4, fcode.length()), -1);
			if (fieldCodeValue != -1) {
				return true;
			}
		}
		return false;
	}

	/****************************** slide ******************************/

	private boolean processSlide(Element el) throws IOException, CloneNotSupportedException, SAXParseException {
		String type = el.attributeValue("type");
		boolean loaded = false;
		boolean hasType = StyleParser.hasText(type);
		if (hasType) {
			if ("main".equals(type)) {
				currentLayout = new MasterSlide();
				currentLayout.setModel(slideModel);
				currentLayout.setDocument(doc);
				currentLayout.setOpenIndex(currentSlideIndex);
				nestLevel = currentSlideIndex;
				// nestLevel keeps this master's index so that later title slides can fetch it from
				// bodyStore row 101 in loadResource.
				loaded |= loadResource(el, 1, currentSlideIndex);
				readColorSchemes(el);
				((MasterSlide) currentLayout).setStyleColumn(baseIndex * 18);
				bodyStore.setObject(101, currentSlideIndex, currentLayout);
				currentSlideIndex++;

				String preserved = el.attributeValue("preserved");
				if (StyleParser.hasText(preserved)) {
					((MasterPage) currentLayout).setShown("t".equalsIgnoreCase(preserved));
				}
				ObjectReader.applyColorIndices(currentLayout, 0, context.getStore());
			} else if ("title".equals(type)) {
				currentLayout = new TitleSlide();
				currentLayout.setModel(slideModel);
				currentLayout.setDocument(doc);
				currentLayout.setOpenIndex(currentSlideIndex);
				loaded |= loadResource(el, 2, currentSlideIndex);
				bodyStore.setObject(101, currentSlideIndex, currentLayout);
				currentSlideIndex++;
				String preserved = el.attributeValue("preserved");
				if (StyleParser.hasText(preserved)) {
					((MasterPage) currentLayout).setShown("t".equalsIgnoreCase(preserved));
				}
				ObjectReader.applyColorIndices(currentLayout, 1, context.getStore());
			} else if ("notes".equals(type)) {
				currentLayout = new BackgroundSettings();
				currentLayout.setModel(slideModel);
				currentLayout.setDocument(doc);
				currentLayout.setOpenIndex(0);
				bodyStore.setObject(103, 0, currentLayout);
				// loadResource may reassign currentLayout while importing. The notes layout is
				// kept and restored before header and footer settings are applied.
				ShapeGroup2 notesLayout = currentLayout;
				loaded |= loadResource(el, 3, -1);
				currentLayout = notesLayout;
				ObjectReader.applyColorIndices(notesLayout, 3, context.getStore());
				if (currentNode != null) {
					applyHeaderFooter((Element) currentNode, currentLayout);
				}
			} else if ("handout".equals(type)) {
				currentLayout = new SelectableShapes();
				currentLayout.setModel(slideModel);
				currentLayout.setDocument(doc);
				currentLayout.setOpenIndex(1);
				loaded |= loadResource(el, 4, -1);
				bodyStore.setObject(100, 1, currentLayout);
			}

			buildShapeGroups(context.getStore(), doc);

			if (pendingElement != null) {
				elementProcessor.readSequences(pendingElement, bodyDocument, document);
				pendingElement = null;
			}
			// Handle pending objects for the current slide/page
			if (pendingObjects != null) {
				// currentIndex advances only when there were objects to store, but the cache is
				// cleared either way.
				Object[] objs = pendingObjects.toArray();
				if (objs != null && objs.length > 0) {
					doc.setRow(currentIndex, objs);
					currentLayout.setLinkId(currentIndex);
					currentIndex++;
				}
				pendingObjects = null;
				currentLayout.getObjectCache().reset(); // choice: the object cache is cleared with GroupEditor.reset (first-commit ShapeGroup2.dispose clears it so)
			}
			if (currentLayout != null && currentLayout.getHeight2() == null) {
				currentLayout.setColorScheme(ColorScheme.createScheme(0));
			}
		}
		// currentLayout is always cleared on exit. The result is true when any referenced resource
		// was skipped or failed to load.
		currentLayout = null;
		return loaded;
	}

	/**
	 * Returns true when a resource is skipped or fails, and false otherwise. Outside MHT archives
	 * and remote mode, paths that resolve outside basePath are refused.
	 */
	protected boolean loadResource(Element el, int type, int id) throws IOException, CloneNotSupportedException, SAXParseException {
		this.colorScheme = -1;
		imageName = el.attributeValue("xmlhref");
		String xmlhref2 = el.attributeValue("href");

		String fullBase = null;
		if (StyleParser.hasText(imageName)) {
			if (type == 2) {
				// A title slide met before any master is reported as not loaded.
				if (nestLevel == -1) {
					return true;
				}

				((TitleSlide) currentLayout).setMaster((MasterPage) bodyStore.getObject(101, nestLevel));
			}
			if (type == 1 || type == 2) {
				colorIndexMap.put(imageName, id);
				String template = el.attributeValue("template");
				if (StyleParser.hasText(template)) {
					((MasterPage) currentLayout).setDescription2(template);
				}
			}
			if (context.isMht()) {
				fullBase = context.getMhtArchive().resolve(imageName);
			} else {
				fullBase = basePath + File.separator + imageName;
				if (!context.remote && !isInsideBase(fullBase)) {
					return true;
				}
			}
		}

		if (StyleParser.hasText(xmlhref2)) {
			currentText = context.isMht() ? context.getMhtArchive().resolve(xmlhref2) : basePath + File.separator + xmlhref2;
			if (context.remote) {
				try {
					Document document = new HTMLParser().parse(currentText, 18);
					importDocument(document, type, fullBase);
					document.clearContent();
				} catch (Exception ex) {
					ShapeUtil.logException(ex);
					return true;
				}
			} else {
				if (!context.isMht() && !isInsideBase(currentText)) {
					return true; // Failed to load
				}
				if (!new File(currentText).exists()) {
					return true; // Failed to load
				}
				Document doc = new HTMLParser().parse(currentText, 18);
				importDocument(doc, type, fullBase);
				doc.clearContent();
			}
		}
		return false;
	}

	protected int placeholderType(String ph) {
		// Empty or unrecognised names map to 14, the same as "body". ph must not be null.
		int ret = 14;
		if (ph.length() == 0) {
			ret = 14;
		} else if ("centerTitle".equals(ph)) {
			ret = 15;
		} else if ("subTitle".equals(ph)) {
			ret = 16;
		} else if ("title".equals(ph)) {
			ret = 13;
		} else if ("body".equals(ph)) {
			ret = 14;
		} else if ("verticalTitle".equals(ph)) {
			ret = 17;
		} else if ("verticalBody".equals(ph)) {
			ret = 18;
		} else if ("table".equals(ph)) {
			ret = 21;
		} else if ("orgchart".equals(ph)) {
			ret = 23;
		} else if ("graph".equals(ph)) {
			ret = 20;
		} else if ("object".equals(ph)) {
			ret = 19;
		} else if ("clipart".equals(ph)) {
			ret = 22;
		} else if ("media".equals(ph)) {
			ret = 24;
		}
		return ret;
	}

	/****************************** utils ******************************/

	protected void init() {
		// -1 marks unset values, and applyCssFontStyle checks this for baseFontSize2.
		colCount = -1;
		baseFontSize2 = -1;
		baseFormatId = flags = 0;
		colorScheme = -1;
		clickPending = false;
		hasBody = false;
		fieldLanguageId = 0;
		fieldCodeValue = 0;
		bodyPos = 0;
		headerPos = 0;

		lineSeparators = new char[] { '\n' };
		nestLevel = -1;

		styleSheet2 = new WStyleSheet();
		lastOffset = -1;
		endOffset = -1;
		colorIndexMap = new HashMap<>();
		fontIndexMap = new HashMap<>();

		anchorRow = currentIndex = 251;

		charCountMain = 0;
		hasOffset = false;
		elementCount = 1;
		composeCount = 0;
		baseIndex = 0;
		baseFontSize = 18;
		pageCount2 = 0;
		adjustOffset = false;
		fileMode = false;
		inList = false;
		lengthValue = 0;
		endPosition = 0;

		// context, docPath and basePath must be set before init runs. The stores opened here back
		// every later setObject call.
		doc = (bodyStore = DocumentRegistry.openSheetAt(
				context.isMhtOrUtf7() && context.getOriginalPath() != null ? context.getOriginalPath() : docPath,
						context.mhtmlMode)).getMainSheet(); // choice: the store's main sheet, as the first-commit twin passage SlideshowParser.finishLayout takes binder.getMainSheet() right after opening the binder

		pageCount = currentSlideIndex = 0;
		baseOffset = 0;
		composeIndex = 0;

		// setup presentation model
		slideModel = new PresentationModel((app.doors.Host) bodyStore); // choice: the opened store is the Host record, cast as the twin passage SlideshowParser.finishLayout and PresentationView:151 pass it
		slideModel.setNotesZoom(100); // choice: record 1043 default (RecordReader:806), as ColorRegistry's notestextscale default
		slideModel.setCharSpacing(33); // choice: the outline zoom 33 of the first-commit default passage (RecordReader:807; DocumentWriter writes record 1031 from getCharSpacing)
		slideModel.setSorterZoom(66); // choice: record 1032 sorter zoom, default 66 (RecordReader:808; DocumentWriter.writeViewInfo getSorterZoom)
		slideModel.setMasterFitWindow(true);
		slideModel.setSlideFitWindow(true); // choice: first-commit twin RecordReader.load sets 100/33/66, setBackgroundVisible(true) (now setSlideFitWindow) and setAutoFitEnabled(true) (setMasterFitWindow, line above)
		bodyStart = slideModel.getSelectionStart() + 10;
		slideModel.finishSetup();
		bodyStore.setObject(100, 0, slideModel);

		// embedded document
		bodyDocument = new WPDocument(bodyStore, 8);
		slideModel.setDocument2(bodyDocument); // choice: the model's text document (Document2 slot), where the twin SlideshowParser.finishLayout puts its new WPDocument(binder, 8); setDocument takes the Host record
		doc = bodyStore.getMainSheet(); // choice: as the twin's mainSheet, which it hands to getTextEditor(mainSheet, 14) as here

		document = (WPDocument) ContentTypeUtil.getManager().getTextEditor(doc, 14).getDocument();
		// Taken from bodyDocument, so it has to follow that document's creation above.
		attrManager = (AttributeStyleManager) bodyDocument.getAttributeStyleManager();
		DocConvertUtil.initDocumentAttributes(bodyDocument, attrManager);

		elementProcessor = new ShapeReader(basePath + File.separator, this);
		context.getStore().setTarget(doc.getMainRecord().getName());
	}

	private boolean isInsideBase(String path) {
		try {
			// Canonical paths resolve ".." and symbolic links before comparing. The separator is
			// appended to the prefix so that base /a/b does not accept /a/bc/x.
			String base = new File(basePath + File.separator).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the base.
			return false;
		}
	}

	private void updateProgress(int total) {
		int progress = (++depth) * 90 / total;
	}

	protected void attachTextObject(EditableObject obj, int editorType) {
		SolidObjectEditor actionEditor = obj.getEditor();
		if (actionEditor != null) {
			// An existing editor must be a TextObject or the cast throws. Either way, textObject
			// ends up as the editor in use.
			TextObject textEditor = (TextObject) actionEditor;
			textEditor.setEditorType(editorType);
			textObject = textEditor;
		} else {
			textObject = new TextObject(doc, editorType);
			obj.setEditor(textObject);
		}
	}

    public ComposeElement composeElement;

    protected StringTokenizer tokenizer;

    protected IntHashtable2 slideIdMap;

    protected Vector<String> classList;

    protected IntHashtable2 composeTable;

    protected HashMap<String, ComposeElement> composeByName;

    protected IntArrayList bookmarkIds;

    protected HashMap<String, IntArrayList> bookmarkMap;

    public boolean flagNumbered;

    protected boolean collapseOutline;

    protected void applyParagraphStyle(SimpleAttributeSet var1, boolean var2) {
      float var7;
      float var9;
      if (this.flagNumbered
         && !AttributeTextBuilder.hasAttribute(var1, -10, this.hasOffset ? this.bodyDocument : this.document)) {
         this.attrManager.setHideBulletNumber(var1, true);
         this.attrManager.setBNIndex(var1, -2);
      }

      // line spacing, space before and space after, separated by blanks
      String var3 = (String)this.cssStyle.getAttribute("mso-line-spacing");
      if (var3 != null) {
         this.tokenizer = new StringTokenizer(var3, " ");
         if (this.tokenizer.countTokens() == 3) {
            float var5 = NumberParser2.parseFloat((String)this.tokenizer.nextElement(), 100.0F);
            float var4;
            if (var5 < 0.0F) {
               var4 = Math.abs(var5) / 8.0F;
               if (var4 > 383.0F) {
                  var4 = 383.0F;
               }

               this.attrManager.setParaLineSpaceType(var1, 4);
               this.attrManager.setParaLineSpaceValue(var1, var4);
            } else if (var5 == 100.0F) {
               this.attrManager.setParaLineSpaceType(var1, 0);
            } else if (var5 == 150.0F) {
               this.attrManager.setParaLineSpaceType(var1, 1);
            } else if (var5 == 200.0F) {
               this.attrManager.setParaLineSpaceType(var1, 2);
            } else {
               this.attrManager.setParaLineSpaceType(var1, 5);
               var7 = var5 / 100.0F;
               this.attrManager.setParaLineSpaceValue(var1, var7);
            }

            var4 = NumberParser2.parseFloat((String)this.tokenizer.nextElement(), 0.0F);
            if (var4 < 0.0F) {
               var4 = Math.abs(var4);
               this.attrManager.setParaBeforeSpace(var1, var4 / 8.0F);
            } else {
               this.attrManager.setParaBeforeSpaceByChar(var1, var4 / 100.0F);
            }

            var4 = NumberParser2.parseFloat((String)this.tokenizer.nextElement(), 0.0F);
            if (var4 < 0.0F) {
               var4 = Math.abs(var4);
               this.attrManager.setParaAfterSpace(var1, var4 / 8.0F);
            } else {
               this.attrManager.setParaAfterSpaceByChar(var1, var4 / 100.0F);
            }
         }
      }

      String var11 = (String)this.cssStyle.getAttribute("mso-margin-left-alt");
      String var8 = (String)this.cssStyle.getAttribute("mso-text-indent-alt");
      if (var11 != null || var8 != null) {
         int var10 = this.attrManager.getParaSpecialIndentType(var1);
         var9 = this.attrManager.getParaLeftIndent(var1);
         float var6;
         float var12;
         // current margin and first-line position, used where the style gives no value
         if (var10 == 0) {
            var7 = var9;
            var12 = var9;
         } else if (var10 == 1) {
            var7 = var9;
            var12 = var9 + this.attrManager.getParaSpecialIndentValue(var1);
         } else {
            var7 = var9 + this.attrManager.getParaSpecialIndentValue(var1);
            var12 = var9;
         }

         if (var11 != null) {
            if (!var11.endsWith("") && !var11.endsWith("")) {
               var6 = NumberParser2.parseMeasure(var11);
            } else {
               var6 = StyleParser.parseCssFloat(var11) * MeasureUtil.pixelsPerPoint;
            }

            var6 /= 8.0F;
         } else {
            var6 = var7;
         }

         float var13;
         if (var8 != null) {
            if (!var8.endsWith("") && !var8.endsWith("")) {
               var13 = NumberParser2.parseMeasure(var8);
            } else {
               var13 = StyleParser.parseCssFloat(var8) * MeasureUtil.pixelsPerPoint;
            }

            var13 /= 8.0F;
         } else {
            var13 = var12;
         }

         if (var13 > var6) {
            this.attrManager.setParaLeftIndent(var1, var6);
            this.attrManager.setParaSpecialIndentType(var1, 1);
            this.attrManager.setParaSpecialIndentValue(var1, var13 - var6);
         } else {
            this.attrManager.setParaLeftIndent(var1, var13);
            this.attrManager.setParaSpecialIndentType(var1, 2);
            this.attrManager.setParaSpecialIndentValue(var1, var6 - var13);
         }
      }

      String var14 = (String)this.cssStyle.getAttribute("text-align");
      if (var14 != null) {
         this.attrManager.setParaAlignType(var1, parseHorizontalAlign(var14));
      }

      String var15 = (String)this.cssStyle.getAttribute("text-justify");
      if ("distribute-all-lines".equals(var15)) {
         this.attrManager.setParaAlignType(var1, 4);
      }

      var14 = (String)this.cssStyle.getAttribute("mso-char-wrap");
      if (StyleParser.hasText(var14)) {
         this.attrManager.setControlStartEndChar(var1, "1".equals(var14));
      }

      var14 = (String)this.cssStyle.getAttribute("mso-word-wrap");
      if (StyleParser.hasText(var14)) {
         this.attrManager.setAllowEnglishNewLineInWord(var1, "0".equals(var14));
      }

      var14 = (String)this.cssStyle.getAttribute("mso-kinsoku-overflow");
      if (StyleParser.hasText(var14)) {
         this.attrManager.setAllowPunctuationOverflow(var1, "1".equals(var14));
      }

      var14 = (String)this.cssStyle.getAttribute("mso-vertical-align-special");
      if (StyleParser.hasText(var14)) {
         this.attrManager.setChineseAlignType(var1, parseVerticalAlign(var14));
      }
   }

   protected void setBulletType(String var1, String var2) {
      if (!StyleParser.hasText(var2)) {
         var2 = "";
      }

      int var3 = 0;
      if (PresetTables.transitionEffects[0].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 1;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 2;
         }
      } else if (PresetTables.transitionEffects[1].equals(var1)) {
         if (PresetTables.transitionDirections[10].equals(var2)) {
            var3 = 3;
         } else if (PresetTables.transitionDirections[11].equals(var2)) {
            var3 = 4;
         }
      } else if (PresetTables.transitionEffects[2].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 5;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 6;
         }
      } else if (PresetTables.transitionEffects[3].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 7;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 8;
         }
      } else if (PresetTables.transitionEffects[4].equals(var1)) {
         if (PresetTables.transitionDirections[3].equals(var2)) {
            var3 = 9;
         } else if (PresetTables.transitionDirections[0].equals(var2)) {
            var3 = 10;
         } else if (PresetTables.transitionDirections[2].equals(var2)) {
            var3 = 11;
         } else if (PresetTables.transitionDirections[1].equals(var2)) {
            var3 = 12;
         } else if (PresetTables.transitionDirections[6].equals(var2)) {
            var3 = 13;
         } else if (PresetTables.transitionDirections[4].equals(var2)) {
            var3 = 14;
         } else if (PresetTables.transitionDirections[7].equals(var2)) {
            var3 = 15;
         } else if (PresetTables.transitionDirections[5].equals(var2)) {
            var3 = 16;
         }
      } else if (PresetTables.transitionEffects[5].equals(var1)) {
         if (PresetTables.transitionDirections[12].equals(var2)) {
            var3 = 18;
         } else {
            var3 = 17;
         }
      } else if (PresetTables.transitionEffects[6].equals(var1)) {
         var3 = 19;
      } else if (PresetTables.transitionEffects[7].equals(var1)) {
         var3 = 20;
      } else if (PresetTables.transitionEffects[8].equals(var1)) {
         var3 = 21;
      } else if (PresetTables.transitionEffects[9].equals(var1)) {
         var3 = 22;
      } else if (PresetTables.transitionEffects[10].equals(var1)) {
         if (PresetTables.transitionDirections[3].equals(var2)) {
            var3 = 23;
         } else if (PresetTables.transitionDirections[0].equals(var2)) {
            var3 = 24;
         } else if (PresetTables.transitionDirections[1].equals(var2)) {
            var3 = 26; // choice: push up is code 26 and push right 25, as UofConstants.transitionEffectNames lists them and StyleLoader.setBulletType (PPT push direction 1 up, 2 right) and PptImporter (u, r) read them
         } else if (PresetTables.transitionDirections[2].equals(var2)) {
            var3 = 25;
         }
      } else if (PresetTables.transitionEffects[11].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 27;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 28;
         }
      } else if (PresetTables.transitionEffects[12].equals(var1)) {
         var3 = 29;
      } else if (PresetTables.transitionEffects[13].equals(var1)) {
         var3 = 30;
      } else if (PresetTables.transitionEffects[14].equals(var1)) {
         var3 = 31;
      } else if (PresetTables.transitionEffects[15].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 32;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 34;
         }
      } else if (PresetTables.transitionEffects[16].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 33;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 35;
         }
      } else if (PresetTables.transitionEffects[17].equals(var1)) {
         if (PresetTables.transitionDirections[6].equals(var2)) {
            var3 = 36;
         } else if (PresetTables.transitionDirections[4].equals(var2)) {
            var3 = 37;
         }

         if (PresetTables.transitionDirections[7].equals(var2)) {
            var3 = 38;
         } else if (PresetTables.transitionDirections[5].equals(var2)) {
            var3 = 39;
         }
      } else if (PresetTables.transitionEffects[18].equals(var1)) {
         if (PresetTables.transitionDirections[3].equals(var2)) {
            var3 = 40;
         } else if (PresetTables.transitionDirections[0].equals(var2)) {
            var3 = 41;
         }

         if (PresetTables.transitionDirections[2].equals(var2)) {
            var3 = 42;
         } else if (PresetTables.transitionDirections[1].equals(var2)) {
            var3 = 43;
         }

         if (PresetTables.transitionDirections[6].equals(var2)) {
            var3 = 44;
         } else if (PresetTables.transitionDirections[4].equals(var2)) {
            var3 = 45;
         }

         if (PresetTables.transitionDirections[7].equals(var2)) {
            var3 = 46;
         } else if (PresetTables.transitionDirections[5].equals(var2)) {
            var3 = 47;
         }
      } else if (PresetTables.transitionEffects[19].equals(var1)) {
         var3 = 48;
      } else if (PresetTables.transitionEffects[20].equals(var1)) {
         int var4 = NumberParser2.parseInt(var2, 1);
         if (var4 == 1) {
            var3 = 49;
         } else if (var4 == 2) {
            var3 = 50;
         } else if (var4 == 3) {
            var3 = 51;
         } else if (var4 == 4) {
            var3 = 52;
         } else if (var4 == 8) {
            var3 = 53;
         }
      } else if (PresetTables.transitionEffects[21].equals(var1)) {
         if (PresetTables.transitionDirections[3].equals(var2)) {
            var3 = 54;
         } else if (PresetTables.transitionDirections[0].equals(var2)) {
            var3 = 55;
         }

         if (PresetTables.transitionDirections[2].equals(var2)) {
            var3 = 56;
         } else if (PresetTables.transitionDirections[1].equals(var2)) {
            var3 = 57;
         }
      } else if (PresetTables.transitionEffects[22].equals(var1)) {
         var3 = 58;
      }

      this.currentLayout.setFillMode(var3);
   }

   private void readColorSchemes(Element var1) {
      Element var2 = (Element)StyleParser.getChildByName(var1, "SCHEMES");
      if (var2 == null) {
         this.currentLayout.setBorderStyles(new ColorScheme[0]);
      } else {
         List var3 = var2.content();
         if (var3 == null) {
            this.currentLayout.setBorderStyles(new ColorScheme[0]);
         } else {
            int var4 = var3.size();
            ColorScheme[] var5 = new ColorScheme[var4];

            ColorScheme var8;
            for(int var6 = 0; var6 < var4; ++var6) {
               Element var7 = (Element)var3.get(var6);
               String var10 = var7.getName();
               if (StyleParser.hasText(var10) && "COLORSCHEME".equals(var10)) {
                  var10 = var7.attributeValue("colors");
                  if (StyleParser.hasText(var10)) {
                     var8 = ColorRegistry.parseColorList(var10);
                     var5[var6] = var8;
                  }
               }
            }

            this.currentLayout.setBorderStyles(var5);
         }
      }
   }

   private void applyCustomLevel(Node var1) {
      try {
         if (this.isElementNode(var1)) {
            Element var3 = (Element)var1;
            if (var3.attributeCount() > 0) {
               String var2 = var3.attributeValue("level");
               if (StyleParser.hasText(var2) && "levelCustom".equals(var2)) {
                  SimpleAttributeSet var5 = new SimpleAttributeSet(this.bodyDocument.getAttributes(null));
                  this.attrManager.setFirstCharCustom(var5, true);
                  String var4 = var3.attributeValue("leading");
                  if (var4 != null) {
                     this.attrManager.setStartPunctuation(var5, var4);
                  } else {
                     this.attrManager.setStartPunctuation(var5, "");
                  }

                  if ((var2 = var3.attributeValue("following")) != null) {
                     this.attrManager.setEndPunctuation(var5, var2);
                  } else {
                     this.attrManager.setEndPunctuation(var5, "");
                  }

                  this.bodyDocument.setDocAttributes(var5);
               }
            }
         }
      } catch (Exception var6) {
         ShapeUtil.logException(var6);
      }

   }

   private boolean isElementNode(Node node) {
      // 1 is the DOM element node type.
      return node.getNodeType() == 1;
   }

   protected void updateFontIndex(boolean var1) {
      if (this.bookmarkMap != null) {
         this.bookmarkIds = this.bookmarkMap.get(this.currentFontName);
         if (this.bookmarkIds != null) {
            IntArrayList var2 = this.bookmarkIds;
            int var3 = this.lengthValue;
            byte var4;
            if (var1) {
               var4 = 4;
            } else {
               var4 = -1;
            }

            this.baseFontSize2 = var2.at(var3 + var4);
         }
      }

   }

   protected void updateEditingRange() {
      if (this.hasOffset) {
         if (!this.adjustOffset && this.bodyStart <= this.anchorPos) {
            this.appendText(new char[0]);
            this.appendText(this.lineSeparators);
         }
      } else if (this.currentIndex <= this.anchorRow) {
         this.appendText(new char[0]);
         this.appendText(this.lineSeparators);
      }

      if (this.hasOffset) {
         ComposeElement var1;
         if (this.adjustOffset) {
            var1 = (ComposeElement)this.bodyStore.getObject(200, this.composeIndex);
         } else {
            var1 = (ComposeElement)WpTextUtils.insertElementWithAttrs(this.bodyDocument, null, this.anchorPos, this.bodyStart);
            this.bodyStore.setObject(200, this.composeCount++, var1);
         }

         this.composeElement = var1;
      } else {
         this.composeElement = createComposeElement(this.document, this.doc, this.anchorRow, this.currentIndex);
         this.anchorRow = this.currentIndex;
      }

      this.textObject.setEditingRange(this.composeElement, null);
   }

   private void readSlideLayout(Element var1) throws IOException, CloneNotSupportedException, SAXParseException {
      if (this.colorIndexMap.size() != 0) {
         String var2 = var1.attributeValue("");
         if (StyleParser.hasText(var2)) {
            int var3 = NumberParser2.parseInt(var2);
            this.currentLayout = new Slide();
            this.currentLayout.setModel(this.slideModel);
            this.currentLayout.setDocument(this.doc);
            this.currentLayout.setOpenIndex(this.pageCount);
            this.bodyStore.setObject(104, this.pageCount, this.currentLayout);
            if (this.slideIdMap == null) {
               this.slideIdMap = new IntHashtable2(67);
            }

            this.slideIdMap.put(var3, Integer.valueOf(this.pageCount));
            if (this.composeTable != null) {
               Object var4 = this.composeTable.get(var3);
               if (var4 != null) {
                  this.bodyStore.setObject(105, this.pageCount, var4);
                  if (this.composeByName != null) {
                     Object var5 = this.composeByName.get(var2);
                     if (var5 != null) {
                        ((Slide)this.currentLayout).setComposeElement((ComposeElement)var5);
                        ((Slide)this.currentLayout).setHidden2(true);
                     }
                  }

                  if (this.classList != null && this.classList.contains(var2)) {
                     ((Slide)this.currentLayout).setHidden2(false);
                  } else {
                     ((Slide)this.currentLayout).setHidden2(true);
                  }
               }
            }

            ++this.pageCount;
            var2 = var1.attributeValue("layout");
            this.applyLayout(var2, var1.attributeValue("slots"));
            if ("".equals(var1.attributeValue("collapseoutline"))) {
               this.collapseOutline = true;
            }

            if ("".equals(var1.attributeValue("omitmastershapes"))) {
               ((Slide)this.currentLayout).setPrintable(true); // choice: key 16100 (setPrintable) leaves the master's shapes off the page (hidesMasterShapes); PptImporter sets it from showMasterSp="0"
            }

            Element var7 = (Element)StyleParser.getChildByName(var1, "HEADERSFOOTERS");
            if (var7 != null) {
               this.applyHeaderFooter(var7, this.currentLayout);
            }

            this.importTextBlock(var2, var1);
            this.elementProcessor.clearCache();
            if (this.collapseOutline) {
               this.collapseOutline = false;
            }

         }
      }
   }

   private void readPresentationSize(Node var1) {
      try {
         boolean var13 = false;
         if (this.isElementNode(var1)) {
            Element var3 = (Element)var1;
            if (StyleParser.isNotEmpty(var3.content())) {
               String var2 = var3.attributeValue("sizeof");
               String var4 = var3.attributeValue("slidesizex");
               int var6;
               int var7;
               if (StyleParser.hasText(var4)) {
                  var7 = NumberParser2.parseInt(var4, 576);
                  this.slideModel.setSlideWidth(var7 * 125);
               } else {
                  var7 = 5760;
               }

               String var5 = var3.attributeValue("slidesizey");
               if (StyleParser.hasText(var5)) {
                  var6 = NumberParser2.parseInt(var5, 576);
                  this.slideModel.setSlideHeight(var6 * 125);
               } else {
                  var6 = 4320;
               }

               this.colCount = DocConvertUtil.mapPaperSizeCode(var7, var6, -1, var2);
               var4 = var3.attributeValue("firstslidenumber");
               if (StyleParser.hasText(var4)) {
                  var6 = NumberParser2.parseInt(var4, 1);
                  if (var6 > 9999) {
                     var6 = 9999;
                  } else if (var6 < 0) {
                     var6 = 0;
                  }

                  this.slideModel.setFirstIndex(var6);
               }

               var4 = var3.attributeValue("gridspacingx");
               double var8;
               if (StyleParser.hasText(var4)) {
                  var8 = NumberParser2.parseDouble(var4, 29030.0D);
                  this.slideModel.setSlideScale((float)var8 / 232240.0F);
               } else {
                  var4 = var3.attributeValue("gridspacingy");
                  if (StyleParser.hasText(var4)) {
                     var8 = NumberParser2.parseDouble(var4, 29030.0D);
                     this.slideModel.setSlideScale((float)var8 / 232240.0F);
                  }
               }

               var4 = var3.attributeValue("notessizex");
               float var11 = 25.4F;
               float var10 = var11;
               if (StyleParser.hasText(var4)) {
                  var10 = NumberParser2.parseFloat(var4, 25.4F);
               }

               var4 = var3.attributeValue("notessizey");
               float var12 = 25.4F;
               if (StyleParser.hasText(var4)) {
                  var12 = NumberParser2.parseFloat(var4, 25.4F);
               }

               if (var10 > var12) {
                  this.slideModel.setLandscape(true); // choice: the first-commit PPT reader (RecordReader.readPageSize) sets setLandscape(true) when the notes width exceeds the notes height
               }

               var4 = var3.attributeValue("omittitleplace");
               boolean var14 = var13;
               if (StyleParser.hasText(var4)) {
                  var14 = var13;
                  if (FileUtil2.parseFlag(var4, false)) {
                     var14 = true;
                  }
               }

               if (var14) {
                  this.slideModel.setShowOnTitleSlide(false); // choice: omittitleplace is the PPT document flag fOmitTitlePlace; PptImporter maps its OOXML twin showSpecialPlsOnTitleSld onto setShowOnTitleSlide
               }
            }
         }
      } catch (Exception var15) {
      }

   }

   protected boolean isSameHyperlink(boolean var1) {
      Element var2;
      Element var3;
      if (var1) {
         var2 = (Element)this.firstNode;
         var3 = (Element)this.clickNode;
      } else {
         var2 = (Element)this.prevMoveNode;
         var3 = (Element)this.fourthNode;
      }

      String var4;
      String var5;
      if (var2 == null) {
         var4 = "";
      } else {
         var4 = var2.attributeValue("jump");
      }

      if (!StyleParser.hasText(var4)) {
         var4 = "";
      }

      if (var3 == null) {
         var5 = "";
      } else {
         var5 = var3.attributeValue("jump");
      }

      if (!StyleParser.hasText(var5)) {
         var5 = "";
      }

      if (var4.equals(var5) && var4.length() > 0) {
         return true;
      }

      if (var2 == null) {
         var4 = "";
      } else {
         var4 = var2.attributeValue("hyperlinktype");
      }

      if (!StyleParser.hasText(var4)) {
         var4 = "";
      }

      if (var3 == null) {
         var5 = "";
      } else {
         var5 = var3.attributeValue("hyperlinktype");
      }

      if (!StyleParser.hasText(var5)) {
         var5 = "";
      }

      // same link type: the targets decide
      if (var4.equals(var5) && var4.length() > 0) {
         return this.isSameAttribute(var2, var3, "href");
      }

      if (var2 == null) {
         var4 = "";
      } else {
         var4 = var2.attributeValue("action");
      }

      if (!StyleParser.hasText(var4)) {
         var4 = "";
      }

      if (var3 == null) {
         var5 = "";
      } else {
         var5 = var3.attributeValue("action");
      }

      if (!StyleParser.hasText(var5)) {
         var5 = "";
      }

      if (var4.equals(var5) && var4.length() > 0) {
         return this.isSameAttribute(var2, var3, "href");
      }

      return this.isSameAttribute(var2, var3, "customshow");
   }

   // Whether the two link elements carry the same value of the named attribute; a missing element
   // or attribute reads as "", the same as in isSameHyperlink.
   // choice: two links that both lack the attribute count as the same
   private boolean isSameAttribute(Element first, Element second, String name) {
      String a = first == null ? null : first.attributeValue(name);
      String b = second == null ? null : second.attributeValue(name);
      if (!StyleParser.hasText(a)) {
         a = "";
      }

      if (!StyleParser.hasText(b)) {
         b = "";
      }

      return a.equals(b);
   }

   protected short[] parseTabStops(String var1) {
      short[] var4 = null;
      this.tokenizer = new StringTokenizer(var1, " ");
      int var2 = this.tokenizer.countTokens();
      int var3 = 0;

      // alignment words set the type of the tab positions that follow them
      for(int var5 = 0; var5 < var2; ++var5) {
         String var6 = this.tokenizer.nextToken();
         if (StyleParser.hasText(var6)) {
            float var7;
            if (!var6.endsWith("") && !var6.endsWith("")) {
               if ("left".equalsIgnoreCase(var6)) {
                  var3 = 0;
               } else if ("center".equalsIgnoreCase(var6)) {
                  var3 = 1;
               } else if ("right".equalsIgnoreCase(var6)) {
                  var3 = 2;
               } else if ("Decimal".equalsIgnoreCase(var6)) {
                  var3 = 3;
               }
            } else {
               var7 = StyleParser.parseCssFloat(var6);
               if (var7 != -1.0F) {
                  var4 = AttributeTextBuilder.appendAttributes(var4, var7, var3, -1);
               }
            }
         }
      }

      return var4;
   }
}
