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
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.css.WStyleSheet;

/**
 * 演示稿 HTML 文档解析器
 *
 * <p>将 HTML 格式的演示文稿文档解析并导入为演示文稿模型。
 */
public class BlockView {

    // ==================== 核心字段 ====================
    /** notes 属性为空的 HEADERSFOOTERS 节点 */
    private Node currentNode;
    /** 当前处理的演示文稿模型 */
    protected PresentationModel slideModel;
    protected DoorsRecord bodyStore;
    /** 样式表 */
    protected WStyleSheet styleSheet2;
    protected DoorsRecord doc;
    public int anchorRow;
    private IntArrayList bodyTextStyle;

    // ==================== 文档相关 ====================
    /** 配色方案索引 */
    protected int colorScheme;
    protected DrawingState context;
    public int layoutMode;

    // ==================== 状态与标志 ====================
    protected short flags;

    public boolean clickPending;
    public boolean hasBody;
    protected Vector<String> names;
    private IntArrayList deletedIds;
    /** ONMOUSEMOVE 节点 */
    private Node fourthNode;
    private LayoutContext elementProcessor;
    /** 上一段超链接的 ONMOUSECLICK 节点 */
    private Node firstNode;
    /** 上一段超链接的 ONMOUSEMOVE 节点 */
    private Node prevMoveNode;
    /** ONMOUSECLICK 节点 */
    private Node clickNode;
    /** 超链接起始偏移量 */
    private long lastOffset;
    /** 超链接结束偏移量 */
    private long endOffset;
    /** 超链接起止偏移量 */
    private Vector<Long> offsetList;
    /** 超链接单击/移动动作 */
    private Vector<ShapeStyle> actionList;
    /** 与超链接动作对应的标志 */
    private Vector<Boolean> flagList;

    // ==================== 缓冲区与映射 ====================
    /** [fieldLanguageId, fieldCodeValue, offset, fieldLanguageId, fieldCodeValue, offset, ...] */
    private IntArrayList formatRecord;
    private String currentHref;
    private long baseOffset;
    private long charCountMain;
    private boolean hasOffset;
    /** 已加载的样式表个数 */
    private int baseIndex;
    private HashMap<Integer, Integer> idMap;
    private int baseFontSize;
    private boolean adjustOffset;
    /** 母版文件名（masterhref） */
    private String currentFontName;

    // ==================== 解析状态字段 ====================
    private int fieldCodeValue;
    private short fieldLanguageId;
    private Element pendingElement;
    private int currentSlideIndex;
    private ShapeGroup2 currentLayout;
    /** 母版文件名到母版索引的映射 */
    private HashMap<String, Integer> colorIndexMap;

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
    private void parseParagraphs(Element sourceElement, boolean shouldBold, boolean shouldItalic, boolean shouldUnderline, boolean isNoBreak, boolean inheritedFromSpanRun, String defaultStyleId) {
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
                    int tabCount = Math.max(0, NumberParser2.parseInt((String) this.styleSheet2.getDeclaration(currentElement.attributeValue("STYLE", true))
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
                                                    .attributeValue("STYLE", true)).getAttribute("mso-tab-count"), 0));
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
    private void readPresentation(Node root) throws IOException, CloneNotSupportedException, SAXParseException {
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
                    notes = tag.attributeValue("notes", true);
                    if (!"".equals(notes)) {
                        this.readHeadersFooters(tag, (ShapeGroup2) null);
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
            count = this.doc.getCount(81);

            for (i = 0; i < count; ++i) {
                NamedIndexList ink = (NamedIndexList) this.doc.getObject(81, i);
                if (slideHref.equals(ink.getName())) {
                    this.slideModel.setShowRangeType(2);
                    this.slideModel.setCustomShowIndex(i);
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
    private void readStyleLinks(Node node, int mode) {
        if (this.isElementNode(node)) {
            List children = ((Element) node).content();

            for (int i = 0; i < children.size(); i++) {
                Node child = (Node) children.get(i);
                String nodeName = child.getName();
                if ("link".equalsIgnoreCase(nodeName)) {
                    HashMap<Integer, Integer> map;
                    if (mode == 1) {
                        if (!"Stylesheet".equals(((Element) child).attributeValue("", true))) {
                            continue;
                        }

                        String href = ((Element) child).attributeValue("href", true);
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
                    this.context.getShapeLayoutReader().readShapeLayout(child);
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
    private void readMasterSlide(Node node, int layoutType, String content) throws IOException, CloneNotSupportedException, SAXParseException {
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
            String colorAttr = slideElement.attributeValue("colors", true);
            if (StyleParser.hasText(colorAttr)) {
                this.colorScheme = this.currentLayout.addColorScheme(this.parseColorList(colorAttr));
            }

            if (StyleParser.hasText(this.currentFontName = slideElement.attributeValue("masterhref", true))) {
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
            if (context.isRemote) {
                try {

                    HTMLParser parser = new HTMLParser();
                    Document doc3 = parser.parse(content, 18);

                    importDocumentContent(doc3, layoutType);

                    doc3.dispose();
                } catch (Exception e) {
                    ShapeUtil.logException(e);
                }

            } else {
                File file = new File(content);
                if (file.exists()) {
                    HTMLParser parser = new HTMLParser();
                    Document doc4 = parser.parse(content, 18);
                    importDocumentContent(doc4, layoutType);
                    doc4.dispose();
                }
            }
        }


        Element slideElement = (Element) node;
        List children = slideElement.content();
        if (!StyleParser.isNotEmpty(children)) {
            return;
        }

        this.elementProcessor.prepare(children);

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
                boolean isShape = LayoutContext.isShapeElement(tagName, false);
                if (isShape) {
                    this.elementProcessor.setTarget(this.currentLayout);
                    this.elementProcessor.parseElement(childElement, shapeLevel, false);
                } else if ("COLORSCHEME".equals(tagName)) {
                    String colorAttr = childElement.attributeValue("colors", true);
                    if (StyleParser.hasText(colorAttr)) {
                        this.colorScheme = this.currentLayout.addColorScheme(this.parseColorList(colorAttr));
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
                            ((Slide) target).setPinned(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }
}
