package emo.fc.export2;

import emo.book.model.BaseTableView;
import emo.book.model.CellAttribute;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import app.table.model.TableModel;
import emo.book.text.element.Paragraph;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.Host;
import emo.doors.settings.PropertyWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractDocumentLoader {

    protected Host container;

    private Vector<String> linkNames;
    private Vector<Long> linkStarts;
    private Vector<Long> endOffsets;
    private IntArrayList linkSheetIds;
    private Hashtable<String, Integer> indexByName;
    private IntArrayList auxTable;

    protected Hashtable<String, Integer> fontIndexByName;

    protected IntArrayList bulletLevels;

    protected Hashtable<String, Integer> bookmarkPositions;

    protected TableCursor attrTable;
    // 当前文本独自体所在文本独立体
    public Host bodyContainer;

    private int depth2;

    private BaseTableView attributeSink;

    private Host attrSource;

    private Workbook fieldResult;

    private IntArrayList boundsFlags;

    private IntArrayList colCounts;

    private Vector<BaseTableView> paraList;

    private IntArrayList blockIndexes;

    private Vector<Vector<CellRange>> cellGrid;

    private Vector<CellRange> cellList;

    private float lineSpacing;

    private Vector<Boolean> flagList;

    private Vector<IntArrayList> flagLists;

    private IntArrayList blockLengths;

    private IntArrayList columnCountSetter;

    private boolean bookmarksEnabled;

    // 文档实体
    public WPDocument document;

    protected AttributeStyleManager docModel;

    protected DoorsDocument workbookHolder;

    protected Element currentElement;

    protected long currentPosition;

    // 引入样式和链接对象
    public Hashtable<String, FileLink> attributes;

    protected Hashtable<String, String> attrValues;

    public String langCode = "pt"; // 度量单位
    public double scale = 1; // 尺度

    protected Vector<String> hyperlinkTargets = new Vector<>();
    protected Hashtable<String, Long> bookmarkStarts2 = new Hashtable<>();
    protected Hashtable<String, Long> bookmarkEnds2 = new Hashtable<>();
    protected Vector<String> keyList = new Vector<>();
    protected Vector<String> keys = new Vector<>();

    protected int bodyEndIndex = 251;
    protected int defaultHeightA = 111;
    protected boolean enabled = true;

    protected DocumentState builder = new DocumentState();

    protected HashMap<String, String> aliases = new HashMap<String, String>();

    private int cellCursor = 251;

    private Hashtable<String, Bookmark> bookmarks = new Hashtable<String, Bookmark>();

    private Hashtable<String, Long> bookmarkStarts = new Hashtable<String, Long>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<String, Long>();

    public String basePath2; // 路径

    public int docType; // 文档类型

    /**
     * Builds one table from a table element and inserts it into the document. Tables can nest: the
     * parent table's state is pushed onto the stack fields here and restored before returning, so
     * every push below needs a matching pop.
     */
    public void loadSheet(Element element) {
        try {
            if (builder.counter > 0) {
                beginBlock();
            }
            // Remember where the table text begins. The position range from here to the current
            // position after the rows are read becomes the table paragraph's span.
            long startPosition = this.currentPosition;

            // depth2 counts how deeply tables are nested. It is 1 for a top-level table while its
            // rows are read and back to 0 once it is done.
            this.depth2++;

            // 没有工作簿时通过反射创建
            if (this.fieldResult == null && (this.fieldResult = workbookHolder.getWorkbook()) == null) {
                this.fieldResult = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.ss1.WorkBook", new Object[]{workbookHolder});
                this.workbookHolder.setWorkbook(this.fieldResult);
            }

            if (this.attrTable == null) {
                this.attrTable = this.fieldResult.getLibSet();
            }
            if (this.boundsFlags == null) {
                this.boundsFlags = new IntArrayList();
            }
            if (this.colCounts == null) {
                this.colCounts = new IntArrayList();
            }
            if (this.paraList == null) {
                this.paraList = new Vector<BaseTableView>();
            }
            if (this.blockIndexes == null) {
                this.blockIndexes = new IntArrayList();
            }
            if (this.cellGrid == null) {
                this.cellGrid = new Vector<Vector<CellRange>>();
            }
            if (this.flagList == null) {
                this.flagList = new Vector<Boolean>();
            }
            if (this.flagLists == null) {
                this.flagLists = new Vector<IntArrayList>();
            }
            if (columnCountSetter == null) {
                columnCountSetter = new IntArrayList();
            }

            // Save the enclosing table's sheet, cell cursor and cell list so that a nested table
            // can hand them back afterwards. For a top-level table these are the values left over
            // from before.
            this.paraList.add(this.attributeSink);
            this.blockIndexes.add(this.cellCursor);
            this.cellGrid.addElement(this.cellList);

            // The new table gets a fresh cell list. The parent's list waits in cellGrid until it
            // is restored below.
            this.cellList = new Vector<CellRange>();

            this.attributeSink = this.fieldResult.addFTSheet();
            this.attrSource = this.attributeSink.getHost();
            // Each new sheet starts its cell cursor at the same base value as the field
            // initializer.
            this.cellCursor = 251;

            // Both views stay disabled while rows are filled in and are enabled again only after
            // the region and cells are set.
            this.attributeSink.setEnabled(false);
            this.attrSource.setEnabled(false);

            // One entry per nesting level. These are popped or dropped at the end so the stacks
            // stay aligned with depth2.
            this.boundsFlags.add(0);
            this.colCounts.add(1);
            this.flagList.addElement(false);
            // Park the parent's block lengths and give this table its own list. The list is
            // restored from flagLists after the rows are read.
            this.flagLists.addElement(this.blockLengths);
            this.blockLengths = new IntArrayList();
            this.columnCountSetter.add(0);

            SimpleAttributeSet attrSet = new SimpleAttributeSet(DefaultAttrs.BASE);
            int rowCount = 0;
            TableModel tableModel = TableFactory.createTableModel();

            List list = element.elements();
            if (list != null) {
                int size = list.size();
                // Children are handled in document order, so table properties should come before
                // the rows that depend on them. Unknown child names are ignored.
                for (int childIndex = 0; childIndex < size; childIndex++) {
                    Element child = (Element) list.get(childIndex);
                    if (child != null) {
                        String name = child.getName();
                        if ("文字表属性_41CC".equals(name)) {
                            applyStyle(child, tableModel, attrSet);
                        } else if ("行_41CD".equals(name)) {
                            rowCount = processRows(child, rowCount);
                        } else if ("修订开始_421F".equals(name)) {
                            loadRevisionMark(child, false);
                        } else if ("修订结束_4223".equals(name)) {
                            removeBookmark(child);
                        }
                    }
                }
            }
            // The line spacing is copied to the sheet only for a top-level table whose flag is
            // still false, and only when the sheet has no positive value yet. The spacing is
            // stored in thousandths, so 1.5 becomes 1500.
            if (this.depth2 == 1 && !this.flagList.lastElement()) {
                Integer lineStyleValue = (Integer) this.attrSource.getProperty(203, 5);
                if (lineStyleValue == null || lineStyleValue.intValue() <= 0) {
                    float spacing = this.lineSpacing;
                    if (spacing > 0) {
                        this.attrSource.setProperty(203, 5, (int) (spacing * 1000));
                    }
                }
            }
            // rowCount is the total returned by processRows. A table with no rows gives 0 here and
            // an end row of -1 below.
            this.attributeSink.setRegion(rowCount, this.colCounts.pop(), (CellAttribute) null, 1024);
            int sheetId = this.attributeSink.getId();

            // A position that tracks edits is created only when the attribute set calls for it.
            // The plain start offset is always stored.
            if (this.docModel.isNeedRaoPai(attrSet)) {
                tableModel.setPositionID(document.createPosition(startPosition, true));
            }
            tableModel.setStartOffset(startPosition);
            tableModel.setSheetID(sheetId);
            tableModel.setStartRow(0);
            tableModel.setEndRow(rowCount - 1);
            tableModel.setStartCol(0);
            tableModel.setEndCol(this.colCounts.pop());

            // The table model is registered with the body container, and the returned index is
            // written into the marker paragraph's attributes.
            int tableIndex = bodyContainer.register(89, tableModel);

            Paragraph paragraph = WpTextUtils.createTextElement(document, null, DefaultAttrs.PARAGRAPH);
            short[] otherAttr = AttributeTextBuilder.setAttribute(paragraph.getOtherAttr(),
                    16048, tableIndex);
            paragraph.setOtherAttr(otherAttr);

            this.attributeSink.setCells(this.cellList);
            // Restore the parent's cell list only after this table's cells have been handed to its
            // sheet.
            this.cellList = this.cellGrid.remove(this.cellGrid.size() - 1);

            this.blockLengths = this.flagLists.remove(this.flagLists.size() - 1);

            if (!this.columnCountSetter.isEmpty()) {
                this.columnCountSetter.dropLast();
            }

            // Unwind this level's stack entries. The isEmpty checks keep an unbalanced stack from
            // throwing here.
            this.depth2--;
            if (!this.boundsFlags.isEmpty()) {
                this.boundsFlags.dropLast();
            }
            if (!this.colCounts.isEmpty()) {
                this.colCounts.dropLast();
            }
            if (!this.flagList.isEmpty()) {
                this.flagList.removeElementAt(this.flagList.size() - 1);
            }

            this.attributeSink.setEnabled(true);
            this.attrSource.setEnabled(true);

            // The first paragraph spans the table text from startPosition to currentPosition. The
            // second is the marker paragraph that carries the table index.
            Paragraph[] paragraphs = new Paragraph[]{WpTextUtils.insertElement(document, attrSet, startPosition, this.currentPosition,
                    otherAttr), paragraph};

            tableModel.setElement(paragraphs[0]);

            // A top-level table goes either into the main container or into the body container,
            // each with its own running insert index. Afterwards the saved-sheet stacks are
            // cleared because no parent is left.
            if (this.depth2 == 0) {
                if (enabled) {
                    this.container.insertElements(defaultHeightA, paragraphs);
                    defaultHeightA++;
                } else {
                    bodyContainer.insertElements(bodyEndIndex, paragraphs);
                    bodyEndIndex++;
                }
                this.paraList.clear();
                this.blockIndexes.clear();
            } else if (this.depth2 > 0) {
                this.attributeSink = this.paraList.remove(this.paraList.size() - 1);
                this.attrSource = this.attributeSink.getHost();
                this.cellCursor = this.blockIndexes.take(this.blockIndexes.size() - 1);
                this.attrSource.insertElements(this.cellCursor, paragraphs);
                this.cellCursor++;
            }

            TableUtils.hasTableMarker(document, tableModel);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    public Element getGraphicsXml() {
        return loadXmlRoot(this.basePath2.concat("graphics.xml"));
    }

    /**
     * 解析字体信息
     */
    protected void loadFonts(Element element) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        HashMap fontMap = new HashMap();
        int size = children.size();
        for (int childIndex = 0; childIndex < size; childIndex++) {
            Element child = (Element) children.get(childIndex);
            if (child != null && "字体声明_990D".equals(child.getName())) {
                String id = child.attributeValue("标识符_9902");
                String fontName = child.attributeValue("名称_9903");
                if (StyleParser.hasText(id) && StyleParser.hasText(fontName)) {
                    // Each identifier is mapped to its display name for later style lookups. A
                    // repeated identifier replaces the earlier name and descriptor.
                    this.aliases.put(id, fontName);

                    FontDescriptor descriptor = new FontDescriptor();
                    descriptor.setName(fontName);
                    String replacement = child.attributeValue("替换字体_9904");
                    // When no substitute font is given, the font is its own replacement.
                    if (StyleParser.hasText(replacement)) {
                        descriptor.setReplacement(replacement);
                    } else {
                        descriptor.setReplacement(fontName);
                    }
                    // The family code stays 0 when the family element is missing or empty.
                    byte familyCode = 0;
                    Element familyElement = child.element("字体族_9900");
                    if (familyElement != null) {
                        String familyText = familyElement.getText();
                        if (StyleParser.hasText(familyText)) {
                            familyCode = ColorUtil.parseFamilyCode(familyText);
                        }
                    }
                    descriptor.setFamily(familyCode);
                    fontMap.put(id, descriptor);
                }
            }
        }

        // A missing extension section skips only the merge step. An extension section with no
        // children returns before any font is registered.
        element = this.findExtension("式样集/字体集");
        if (element != null) {
            children = element.elements();
            if (children == null) {
                return;
            }

            size = children.size();
            for (int childIndex = 0; childIndex < size; childIndex++) {
                Element child = (Element) children.get(childIndex);
                if (child != null && "字体信息_F001".equals(child.getName())) {
                    String ref = child.attributeValue("标识符引用_F002");
                    if (StyleParser.hasText(ref)) {
                        // Extension entries whose reference matches no declared font are ignored.
                        FontDescriptor descriptor = (FontDescriptor) fontMap.get(ref);
                        if (descriptor != null) {
                            // A missing or unparsable encoding value becomes 0 before the cast to
                            // byte.
                            byte encodingCode = (byte) NumberParser2.parseInt(
                                    child.attributeValue("编码集_F003"), 0);
                            readFontInfo(child, descriptor, encodingCode);
                        }
                    }
                }
            }
        }

        FontDescriptor descriptors[] = new FontDescriptor[fontMap.size()];
        // Fonts are registered only when at least one declaration was valid.
        if (descriptors.length > 0) {
            descriptors = (FontDescriptor[]) fontMap.values().toArray(descriptors);
            FontNameUtil.registerFonts(this.workbookHolder, descriptors);
        }
    }

    public Element getObjectDataXml() {
        return loadXmlRoot(this.basePath2.concat("objectdata.xml"));
    }

    public Element getExtendXml() {
        return loadXmlRoot(this.basePath2.concat("extend.xml"));
    }

    public Element getUserDataXml() {
        return loadXmlRoot(this.basePath2 + "app" + File.separator
                + "userdata.xml");
    }

    public Element getChartXml() {
        return loadXmlRoot(this.basePath2.concat("chart.xml"));
    }

    /**
     * Converts the document unit to points. For example, 10 mm times 2.8346 gives about 28.35 pt.
     * Unknown units leave the scale as it was, which starts at 1 for points.
     */
    protected void updateUnitScale() {
        if (!"pt".equals(this.langCode)) {
            if ("mm".equals(this.langCode)) {
                this.scale = 2.834627813368105;
            } else if ("cm".equals(this.langCode)) {
                this.scale = 28.34627813368105;
            } else if ("inch".equals(this.langCode)) {
                this.scale = 71.99424046076314;
            }
        }
    }

    protected void loadDocProperties() {
        try {
            // Creation and edit times are first set to now, so a document without metadata still
            // has values. A valid creation date found below overwrites this.
            PropertyWriter.setCreateTime(this.workbookHolder, System.currentTimeMillis());
            this.workbookHolder.setMetaValue(600001, 1, 6,
                    System.currentTimeMillis());
            Element element = getMetaXml();
            if (element == null) {
                return;
            }
            List children = element.elements();
            if (children == null) {
                return;
            }
            int size = children.size();
            for (int childIndex = 0; childIndex < size; childIndex++) {
                Element child = (Element) children.get(childIndex);
                if (child != null) {
                    String name = child.getName();
                    String text = child.getText();

                    // Entries with an empty name or empty text are skipped. For a container
                    // element, the text must also be non-empty for its children to be read.
                    if (!StyleParser.hasText(name) || !StyleParser.hasText(text)) {
                        continue;
                    }

                    if ("标题_5201".equals(name)) {
                        PropertyWriter.setTitle(this.workbookHolder, text);
                    } else if ("主题_5202".equals(name)) {
                        PropertyWriter.setSubject(this.workbookHolder, text);
                    } else if ("创建者_5203".equals(name)
                            || "作者_5204".equals(name)) {
                        PropertyWriter.setAuthor(this.workbookHolder, text);
                    } else if ("最后作者_5205".equals(name)) {
                        PropertyWriter.setLastAuthor(this.workbookHolder, text);
                    } else if ("摘要_5206".equals(name)) {
                        PropertyWriter.setSummary(this.workbookHolder, text);
                    } else if ("创建日期_5207".equals(name)) {
                        long createdMil = CellUtil.parseDate(text);
                        // Dates, counts and edit times are applied only when the parsed value is
                        // positive, so unparsable input keeps the defaults.
                        if (createdMil > 0) {
                            PropertyWriter.setCreateTime(this.workbookHolder, createdMil);
                        }
                    } else if ("编辑次数_5208".equals(name)) {
                        int count = ColorUtil.parseIntOr(text, 0);
                        if (count > 0) {
                            PropertyWriter.setEditCount(this.workbookHolder, count);
                        }
                    } else if ("编辑时间_5209".equals(name)) {
                        // The edit time in minutes is cut down to a whole number. For example,
                        // 12.7 becomes 12.
                        float mins = ColorUtil.parseFloatValue(text);
                        if (mins > 0) {
                            PropertyWriter.setEditTime(this.workbookHolder, (long) mins);
                        }
                    } else if ("分类_520B".equals(name)) {
                        PropertyWriter.setCategory(this.workbookHolder, text);
                    } else if ("关键字集_520D".equals(name)) {
                        // All keywords are joined with single spaces in document order. For
                        // example, "a" and "b" become "a b".
                        String keyword = null;
                        List kidChildren = child.elements();
                        if (kidChildren != null) {
                            int kidSize = kidChildren.size();
                            for (int kidIndex = 0; kidIndex < kidSize; kidIndex++) {
                                Element kid = (Element) kidChildren.get(kidIndex);
                                if (kid != null) {
                                    String kidName = kid.getName();
                                    String kidText = kid.getText();
                                    if (!StyleParser.hasText(kidName)
                                            || !StyleParser.hasText(kidText)) {
                                        continue;
                                    }

                                    if ("关键字_520E".equals(kidName)) {
                                        if (keyword != null) {
                                            kidText = keyword + " " + kidText;
                                        }
                                        keyword = kidText;
                                    }
                                }
                            }
                            if (keyword != null) {
                                PropertyWriter.setKeywords(this.workbookHolder, keyword);
                            }
                        }
                    } else if ("公司名称_5213".equals(name)) {
                        PropertyWriter.setCompany(this.workbookHolder, text);
                    } else if ("经理名称_5214".equals(name)) {
                        PropertyWriter.setManager(this.workbookHolder, text);
                    } else if ("用户自定义元数据集_520F".equals(name)) {
                        List kidChildren = child.elements();
                        if (kidChildren != null) {
                            int kidSize = kidChildren.size();
                            for (int kidIndex = 0; kidIndex < kidSize; kidIndex++) {
                                Element kid = (Element) kidChildren.get(kidIndex);
                                if (kid != null) {
                                    String kidName = kid.getName();
                                    String kidText = kid.getText();
                                    if (!StyleParser.hasText(kidName)
                                            || !StyleParser.hasText(kidText)) {
                                        continue;
                                    }
                                    if ("用户自定义元数据_5210".equals(kidName)) {
                                        String name5211 = kid.attributeValue("名称_5211");
                                        if (StyleParser.hasText(name5211)) {
                                            // A type that is unknown or out of range falls back to
                                            // index 0, so the lookup in TYPE_ARRAY stays in
                                            // bounds.
                                            int type = ColorUtil.indexOfValue(
                                                    UofConstants.dataTypes,
                                                    kid.attributeValue("类型_5212"));
                                            if (type < 0 || type > 3) {
                                                type = 0;
                                            }
                                            PropertyWriter.setCustomProperty(this.workbookHolder,
                                                    name5211,
                                                    null,
                                                    PropertiesConstantsObj.TYPE_ARRAY[type],
                                                    kidText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * 解析超级链接
     */
    protected void loadHyperlinks() {
        try {
            Element element = getHyperlinksXml();
            if (element != null) {
                List children = element.elements();
                if (children == null) {
                    return;
                }
                int size = children.size();
                for (int childIndex = 0; childIndex < size; childIndex++) {
                    Element child = (Element) children.get(childIndex);
                    if (child != null && "超级链接_AA0C".equals(child.getName())) {
                        parseFieldLink(child);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 书签
    protected void applyBookmarks() {
        try {
            Vector<Bookmark> bookmarkList = new Vector<Bookmark>();
            // keyList holds the ids and keys holds the names at the same indexes, so the two must
            // stay the same length.
            int bookmarkCount = this.keyList.size();
            if (bookmarkCount > 0) {
                Bookmark bookmark;
                for (int bkIndex = 0; bkIndex < bookmarkCount; bkIndex++) {
                    String id = this.keyList.elementAt(bkIndex);
                    // A bookmark needs both a start and an end position, or it is skipped.
                    if (this.bookmarkStarts2.get(id) == null
                            || this.bookmarkEnds2.get(id) == null) {
                        continue;
                    }
                    String name = this.keys.elementAt(bkIndex);
                    // An OLE_LINK bookmark is kept only if a hyperlink target has the same name.
                    // Every matching target is removed from the list, so a later bookmark with
                    // that name no longer finds it.
                    if (name.toUpperCase().startsWith("OLE_LINK")) // 删除超级链接列表中同名的索引

                    {
                        int index = 0;
                        boolean contained = false;
                        while (index < hyperlinkTargets.size()) {
                            if (name.equals(hyperlinkTargets.elementAt(index))) {
                                hyperlinkTargets.removeElementAt(index);
                                contained = true;
                            } else {
                                index++;
                            }
                        }
                        if (!contained) // 不含有则不是
                        {
                            continue;
                        }
                    }
                    long startPos = this.bookmarkStarts2.get(id).longValue();
                    long endPos = this.bookmarkEnds2.get(id).longValue();
                    // Negative positions mean the position is unset, so the bookmark is dropped.
                    if (startPos <= -1l || endPos <= -1l) {
                        continue;
                    }
                    // A reversed range is collapsed to an empty range at its end.
                    if (startPos > endPos) {
                        startPos = endPos;
                    }
                    bookmark = new Bookmark();
                    bookmark.setName(name);
                    bookmark.setType(CellUtil.parseType(name));
                    bookmark.setStart(
                            this.document.createPosition(startPos, false));
                    bookmark.setEnd(this.document.createPosition(endPos, false));
                    bookmarkList.add(bookmark);
                }
            }
            // The second set is used only when enabled. Those bookmarks keep their own objects and
            // readonly flag, and the start and end get opposite position biases.
            if (this.bookmarksEnabled) {
                Bookmark bookmark;
                for (Enumeration<String> iterator = this.bookmarks.keys(); iterator.hasMoreElements(); ){
                    String id = iterator.nextElement();
                    if (this.bookmarkStarts.get(id) == null
                            || this.bookmarkEnds.get(id) == null) {
                        continue;
                    }

                    long startPos = this.bookmarkStarts.get(id).longValue();
                    long endPos = this.bookmarkEnds.get(id).longValue();
                    if (startPos <= -1l || endPos <= -1l) {
                        continue;
                    }
                    if (startPos > endPos) {
                        startPos = endPos;
                    }
                    bookmark = this.bookmarks.get(id);
                    bookmark.setStart(this.document.createPosition(startPos,
                            bookmark.getReadonly()));
                    bookmark.setEnd(this.document.createPosition(endPos,
                            !bookmark.getReadonly()));
                    bookmarkList.add(bookmark);
                }
            }
            if (bookmarkList.size() > 0) {
                CellUtil.addBookmarks(bookmarkList, this.document,
                        this.bodyContainer);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    // 粘贴链接区域
    public void applyLinkRanges() {
        try {
            if (this.linkNames == null || this.linkStarts == null
                    || this.endOffsets == null || this.linkSheetIds == null) {
                return;
            }
            int linkCount = this.linkNames.size();
            int size1 = this.linkStarts.size();
            int size2 = this.endOffsets.size();
            int size3 = this.linkSheetIds.size();
            // The four lists are parallel, one entry per link. Any size mismatch skips them all.
            if (linkCount != size1 || size1 != size2 || size2 != size3) {
                return;
            }

            int bookmarkCount = -1;
            if (this.keyList != null) {
                bookmarkCount = this.keyList.size();
            }
            LinkRangeHandler handler = (LinkRangeHandler) this.document.getHandler(1);
            boolean enabled = false;
            long startPos = -1;
            long endPos = -1;
            String linkName;
            for (int linkIndex = 0; linkIndex < linkCount; linkIndex++) {
                linkName = this.linkNames.elementAt(linkIndex);
                // Only the first bookmark with a matching name is used. A missing end falls back
                // to the start, and an end before the start is clamped to it.
                for (int bkIndex = 0; bkIndex < bookmarkCount; bkIndex++) {
                    if (!linkName.equalsIgnoreCase(this.keys.elementAt(bkIndex))) {
                        continue;
                    }
                    String id = this.keyList.elementAt(bkIndex);
                    if (this.bookmarkStarts2.get(id) != null) {
                        startPos = this.bookmarkStarts2.get(id);
                    } else {
                        startPos = -1;
                    }
                    if (this.bookmarkEnds2.get(id) != null) {
                        endPos = this.bookmarkEnds2.get(id);
                        if (endPos < startPos) {
                            endPos = startPos;
                        }
                    } else {
                        endPos = startPos;
                    }
                    enabled = endPos >= startPos && startPos > -1;
                    break;
                }
                // Links with no usable bookmark are skipped. enabled is reset after each link so
                // that one link's result never carries into the next.
                if (!enabled) {
                    continue;
                }
                long linkStart = this.linkStarts.elementAt(linkIndex);
                long linkEnd = this.endOffsets.elementAt(linkIndex);
                int linkType = this.linkSheetIds.get(linkIndex);
                int count = this.auxTable.get(linkIndex);

                // The link's own range must be non-empty and start at 0 or above.
                if (linkEnd <= linkStart || linkStart <= -1 ||
                        endPos < startPos || startPos <= -1) {
                    enabled = false;
                    continue;
                }
                // The id stays -1 when no index is recorded for this link name.
                int id = -1;
                if (this.indexByName != null
                        && this.indexByName.get(linkName) != null) {
                    id = this.indexByName.get(linkName);
                }
                handler.createLinkPair(id, startPos, endPos, count, linkType,
                        linkStart, linkEnd);
                enabled = false;
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
