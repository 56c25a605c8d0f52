package emo.fc.export2;

import emo.style.IntArrayList;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.font.FontDescriptor;
import emo.defaults.attr.common.DefaultAttributes;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.codec.ByteUtil;
import emo.fc.dates.DateFormatter;
import emo.fc.export.NodeInfo;
import emo.fc.export.UofConstants;
import emo.fc.export.UofUtil;
import emo.fc.i.export.BaseShapeWriter;
import emo.fc.i.export.ShapeExporter;
import emo.fc.logging.ErrorLog;
import emo.iface.shape.IShape;
import emo.iface.shape.IShapeContent;
import emo.iface.text.model.AttributeSet;
import emo.iface.text.model.IDocument;
import emo.iface.text.model.TextElement;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.attr.numbering.LevelPattern;
import emo.simpletext.attr.numbering.NumberingStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.system.StoragePaths;
import app.wp.control.TextObject;
import emo.wp.model.AttrUtil;
import java.io.IOException;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;
import orge.dom4j.io.EXMLWriter;

public abstract class AbstractUofWriter {

    public Namespace bodyNamespace;
    public Element styleSetElement;
    public Namespace extensionNamespace;
    public Document document;
    public BaseShapeWriter frameHelper;
    private Element fontSetElement;
    private Element extensionRoot;
    private Vector<Long> fieldBoundaries;
    private IntArrayList fieldStarts;
    private IntArrayList fieldCodes;
    private Vector<Boolean> fieldFlags;
    private Vector<NodeInfo> entryStack;
    private Vector<Long> allOffsets;
    private IntArrayList allStarts;
    private IntArrayList allEnds;
    private Vector<Boolean> allFlags;
    private Vector<FontDescriptor> fontList;
    private AttributeSet currentAttributes;
    private boolean lastLeaf;
    protected AttributeSet attrCollector;
    protected int[] exportedStyleIds;
    protected Vector<Long> commentStartOffsets;
    protected Vector<Long> commentEndOffsets;
    protected Vector<String> commentRefs;
    protected Vector<String> commentRefIds;
    private int paragraphCount;
    private int elementCount;
    private boolean hasRangeFlag;
    private boolean hasTableFlag;
    private int currentLevel;
    private boolean hasComments;
    private boolean skipCommentMark;
    private int numberingCount;
    private IntArrayList numberingIds;
    public IDocument layoutContext;
    public STAttrStyleManager styleManager;
    public DoorsRecord docAccess;
    public DoorsRecord attrSet;
    public Namespace xsiNamespace;
    public Namespace docNamespace;
    public Namespace colorNamespace;
    public Element rootElement;
    public Namespace revisionNamespace;
    public int exportMode;
    public AttributeTable attributeStore;

    /**
     * Writes one paragraph. stmt[0] is the paragraph element and stmt[1..tot-1] are its leaves,
     * read up to the first null. A null array or a null stmt[0] writes nothing.
     */
    public void writeParagraph(Element parentElement, Object[] stmt, int tot, String pid, EXMLWriter sink) throws IOException {
        if (stmt == null || stmt[0] == null) {
            return;
        }

        // A paragraph carrying a table marker is handed to writeTable whole, and no paragraph
        // element is created for it.
        if (TableUtils.hasTableMarker((TextElement) stmt[0], this.layoutContext)) {
            writeTable(parentElement, stmt, sink);
            return;
        }

        Element paragrahpElement = parentElement.addElement(new QName("段落_416B", this.docNamespace));
        if (pid != null) {
            paragrahpElement.addAttribute("标识符_4169", pid);
        }

        TextElement p = (TextRangeElement) stmt[0];
        this.currentAttributes = p.getAttributes();

        boolean flag = true; //是否要保存段落属性
        int[] revision = this.styleManager.getRevision(p);
        if (revision != null) {
            short[] attrs2 = p.getAttributesForFC(this.layoutContext); //取非默认属性
            // When revision[1] is 17, the style's properties are written first, and the
            // paragraph's own inline properties are then written inside a revision start/end pair.
            // Setting flag to false stops a second plain write of the properties below.
            if (revision[1] == 17) {
                int styleId = AttrUtil.getAttribute(this.currentAttributes.getOtherAttr(), 16362);
                short[] attrs = this.attributeStore.getShorts(268435469, styleId);
                TextAttributeSet styleAttr;
                // If the style has no stored attributes, the default paragraph attributes are
                // used, so there is always a base to compare against.
                if (attrs != null && attrs.length > 0) {
                    styleAttr = new TextAttributeSet(attrs);
                } else {
                    styleAttr = new TextAttributeSet(DefaultAttributes.PARAGRAPH);
                }
                writeParagraphProperties(paragrahpElement, styleAttr, false);
                writeRevisionStart(paragrahpElement, revision[0],
                        DateFormatter.toUofDate(this.styleManager.getRevisionTime(revision, 0)), 12);
                short[] inline = AttrUtil.mergeAttributes(attrs2,
                        AttrUtil.computeInlineAttributes(attrs2, attrs, this.attrCollector.getAttributes(this.layoutContext), this.layoutContext));
                TextAttributeSet s = new TextAttributeSet(inline);
                writeParagraphProperties(paragrahpElement, s, true);
                writeRevisionEnd(paragrahpElement, this.currentLevel);
                flag = false;
            }
        }

        if (flag) writeParagraphProperties(paragrahpElement, this.currentAttributes, false);
        // Counters are reset or advanced per paragraph before the leaves are written. The running
        // offset starts at the paragraph's start.
        this.elementCount = 0;

        this.paragraphCount++;
        int length;
        long last;
        last = p.getStartOffset(this.layoutContext);
        Element pre = paragrahpElement;
        for (int j = 1; j < tot && stmt[j] != null; j++) {
            // Set on the final leaf, meaning the next slot is past tot or is null, so
            // writeLeafElement can tell the end of the paragraph. It is reset after the loop.
            if (j == tot - 1 || stmt[j + 1] == null) {
                this.lastLeaf = true;
            }
            final TextLeafElement lel = (TextLeafElement) stmt[j];
            if (this.skipCommentMark) {
                // while exporting a comment the first leaf is skipped instead of written
                j = 2;
                this.skipCommentMark = false;
                // The skipped leaf still moves the running offset, by its length plus one, so
                // later leaves keep their document positions. The flag is cleared here, so only
                // one leaf per paragraph is skipped.
                length = lel.getLength() + 1;
            } else {
                pre = writeLeafElement(pre, lel, last, lel.getText());
                length = lel.getLength();
            }
            last += length;
        }
        this.lastLeaf = false;
        // With a sink, the paragraph is streamed out and then detached, so the in-memory tree does
        // not keep every exported paragraph. Without a sink, it stays under parentElement.
        if (sink != null) {
            sink.write(paragrahpElement);
            sink.flush();
            paragrahpElement.detach();
        }
    }

    public void writeBorder(Element parentElement, short[] attags, float maxExtent) {
        // Null or empty border attributes write line type "none" and nothing else.
        if (attags == null || attags.length == 0) {
            parentElement.addAttribute("线型_C60D", "none");
            return;
        }
        this.writeLineAndDash(parentElement, this.styleManager.getBorderLineType(attags));
        float b_W = this.styleManager.getBorderWidth(attags);
        // A negative width or extent means the attribute is omitted.
        if (b_W >= 0) parentElement.addAttribute("宽度_C60F", Float.toString(b_W));
        if (maxExtent >= 0) parentElement.addAttribute("边距_C610", Float.toString(maxExtent));
        int rgb = this.styleManager.getBorderColor(attags);
        parentElement.addAttribute("颜色_C611", UofUtil.toColorString(rgb));
    }

    public abstract boolean usesExtension();

    public Element createExtensionElement(String fname) {

        // The extension document and its root are created once, on the first call. Each call then
        // adds a new extension entry under that same root.
        if (this.document == null) {
            this.extensionNamespace = new Namespace("扩展", "http://schemas.uof.org/cn/2009/extend");
            this.document = DocumentHelper.createDocument();

            this.extensionRoot = this.document.addElement(new QName("扩展区_B200", this.extensionNamespace));
            this.extensionRoot.add(this.xsiNamespace);
            this.extensionRoot.addAttribute(new QName("schemaLocation", this.xsiNamespace), "http://schemas.uof.org/cn/2009/extend D:\\UOF\\uof2_schema\\扩展区.xsd");
        }
        Element e = this.extensionRoot.addElement(new QName("扩展_B201", this.extensionNamespace));
        Element ext = e.addElement(new QName("软件名称_B202", this.extensionNamespace));
        ext.addText("Sample Suite");
        ext = e.addElement(new QName("软件版本_B203", this.extensionNamespace));
        ext.addText("2013");
        ext = e.addElement(new QName("扩展内容_B204", this.extensionNamespace));

        e = ext;
        ext = e.addElement(new QName("路径_B205", this.extensionNamespace));
        ext.addText(fname);
        // Returns the content element of the new entry, so callers fill it in under the given
        // path.
        e = e.addElement(new QName("内容_B206", this.extensionNamespace));
        return e;
    }

    public void initFlags() {
        // Needs attrSet to be set. This also creates the shape exporter that is used for picture
        // bullets.
        this.hasRangeFlag = this.attrSet.getInt(86) > 0;
        this.hasTableFlag = this.attrSet.getInt(91) > 0;
        this.frameHelper = new ShapeExporter(this);
    }

    /*
     * Maps a border line type to the indexes of "线型" and "虚实"; -1 leaves the attribute out.
     */
    public void writeLineAndDash(Element pe, int type) {
        int line, dash;

        // A negative type maps to line 0 with no dash. Types not listed use line 1 with no dash.
        if (type >= 0) {
            switch (type) {
                case 1:
                    line = 1;
                    dash = 2;
                    break;
                case 2:
                    line = 6;
                    dash = 2;
                    break;
                case 3:
                    line = 1;
                    dash = 3;
                    break;
                case 4:
                    line = 1;
                    dash = 4;
                    break;
                case 5:
                    line = 1;
                    dash = 7;
                    break;
                case 6:
                case 7:
                    line = 2;
                    dash = -1;
                    break;
                case 8:
                case 11:
                case 14:
                    line = 4;
                    dash = -1;
                    break;
                case 9:
                case 12:
                case 15:
                    line = 3;
                    dash = -1;
                    break;
                case 10:
                case 13:
                case 16:
                    line = 5;
                    dash = -1;
                    break;
                case 17:
                    line = 1;
                    dash = 8;
                    break;
                case 18:
                    line = 2;
                    dash = 8;
                    break;
                default:
                    line = 1;
                    dash = -1;
                    break;
            }
        } else {
            line = 0;
            dash = -1;
        }
        //线型
        if (line >= 0 && line < 7) {
            pe.addAttribute("线型_C60D", UofConstants.LINE_TYPES[line]);
        }
        //虚实
        if (dash >= 0 && dash < 9) {
            pe.addAttribute("虚实_C60E", UofConstants.DASH_TYPES[dash]);
        }
    }

    public void initCollections() {
        this.fieldBoundaries = new Vector<Long>();
        this.fieldStarts = new IntArrayList();
        this.fieldCodes = new IntArrayList();
        this.fieldFlags = new Vector<Boolean>();
        this.allOffsets = new Vector<Long>();
        this.allStarts = new IntArrayList();
        this.allEnds = new IntArrayList();
        this.allFlags = new Vector<Boolean>();
        this.entryStack = new Vector<NodeInfo>();
        // The collections must exist before collectMarks fills the all* lists.
        this.collectMarks(this.allOffsets, this.allStarts, this.allEnds, this.allFlags, 64);
    }

    public void writeFonts() {
        // Extension font info goes into a new extension entry, while the declarations go under
        // fontSetElement. That element must already be set before this runs.
        Element fontsetElemet = this.createExtensionElement("式样集/字体集");

        String alias = "名称_9903";
        for (int i = 0, n = this.fontList.size(); i < n; i++) {
            FontDescriptor fonts = this.fontList.get(i);
            String name = fonts.getName();
            // Font ids come from the list index, so they stay stable for references written
            // elsewhere.
            String ref = UofUtil.makeId("font_", i);

            Element fontElementFactory = this.fontSetElement;
            fontElementFactory = fontElementFactory.addElement(new QName("字体声明_990D", this.bodyNamespace));
            fontElementFactory.addAttribute("标识符_9902", ref);
            fontElementFactory.addAttribute(alias, name);
            String s = fonts.getAltName();
            if (s != null && !s.equals(name)) {
                fontElementFactory.addAttribute("替换字体_9904", s);
            }
            byte familyCode = fonts.getFamily();
            fontElementFactory = fontElementFactory.addElement(new QName("字体族_9900", this.bodyNamespace));
            fontElementFactory.addText(UofUtil.fontFamilyName(familyCode));
            byte panose[] = fonts.getPanose();
            byte signature[] = fonts.getSignature();
            fontElementFactory = fontsetElemet.addElement(new QName("字体信息_F001", this.extensionNamespace));
            fontElementFactory.addAttribute("标识符引用_F002", ref);
            if (signature != null && signature.length > 0) {
                // The first signature byte is masked to 0..255 so that it is not written as
                // negative.
                fontElementFactory.addAttribute("编码集_F003", Integer.toString(0xFF & (int) signature[0]));
            }

            // Panose needs at least 10 bytes. Each byte is written as a signed value.
            if (panose != null && panose.length >= 10) {
                Element fa = fontElementFactory.addElement(new QName("panose信息_F004", this.extensionNamespace));
                fa.addAttribute("族类_F005", Byte.toString(panose[0]));
                fa.addAttribute("线型_F006", Byte.toString(panose[1]));
                fa.addAttribute("粗细度_F007", Byte.toString(panose[2]));
                fa.addAttribute("比例_F008", Byte.toString(panose[3]));
                fa.addAttribute("对比度_F009", Byte.toString(panose[4]));
                fa.addAttribute("笔画变化_F00A", Byte.toString(panose[5]));
                fa.addAttribute("笔画类型_F00B", Byte.toString(panose[6]));
                fa.addAttribute("字形_F00C", Byte.toString(panose[7]));
                fa.addAttribute("中线_F00D", Byte.toString(panose[8]));
                fa.addAttribute("水平高度_F00E", Byte.toString(panose[9]));
            }
            // Signature needs at least 25 bytes. Bytes 1..24 form six four-byte groups: four
            // encoding ranges and two code-page values.
            if (signature != null && signature.length > 24) {
                Element as = fontElementFactory.addElement(new QName("signature信息_F00F", this.extensionNamespace));

                as.addAttribute("编码范围1_F010", Integer.toString(ByteUtil.toInt(signature[1], signature[2], signature[3], signature[4])));
                as.addAttribute("编码范围2_F011", Integer.toString(ByteUtil.toInt(signature[5], signature[6], signature[7], signature[8])));
                as.addAttribute("编码范围3_F012", Integer.toString(ByteUtil.toInt(signature[9], signature[10], signature[11], signature[12])));
                as.addAttribute("编码范围4_F013", Integer.toString(ByteUtil.toInt(signature[13], signature[14], signature[15], signature[16])));
                as.addAttribute("代码页1_F014", Integer.toString(ByteUtil.toInt(signature[17], signature[18], signature[19], signature[20])));
                as.addAttribute("代码页2_F015", Integer.toString(ByteUtil.toInt(signature[21], signature[22], signature[23], signature[24])));

            }
        }
    }

    /**
     * 写用户集
     */
    protected void writeUsers() {
        String users[] = (String[]) this.docAccess.getObject(19, 0);
        if (users == null || users.length == 0) return;

        Element userset = this.rootElement.addElement(new QName("用户集_B667", this.revisionNamespace));

        String ID = "标识符_4100", name = "姓名_41DC";
        // Ids come from the array index even when an entry is null and skipped. This keeps
        // "auth"+index equal to the author index that comments refer to.
        for (int i = 0, n = users.length; i < n; i++) {
            if (users[i] == null) continue;
            Element user = userset.addElement(new QName("用户_B668", this.revisionNamespace));
            user.addAttribute(ID, UofUtil.makeId("auth", i));
            user.addAttribute(name, users[i]);
        }
    }

    /**
     * 写批注集
     */
    protected void writeComments() {

        // Returns without creating the comment set or the offset lists when there are no comments
        // at all. Code that reads commentStartOffsets must allow for null.
        Object comments[] = this.attrSet.getObjects(65);
        if (comments == null) return;

        Element commentSet = this.rootElement.addElement(new QName("批注集_B669", this.revisionNamespace));
        this.commentStartOffsets = new Vector<Long>();
        this.commentEndOffsets = new Vector<Long>();
        this.commentRefs = new Vector<String>();
        this.commentRefIds = new Vector<String>();

        int commentCount = 0;
        for (int i = 0, n = comments.length; i < n; i++) {
            if (comments[i] == null) continue;
            final IShape commentInfo = (IShape) comments[i];
            final IShapeContent content = commentInfo.getContent();
            if (content == null || !(content instanceof TextObject)) continue;

            final ComposeElement field = ((TextObject) content).getRange();
            if (field == null) continue;

            final Element commentElement = commentSet.addElement(new QName("批注_B66A", this.revisionNamespace));
            // Ids use the array index i, not commentCount, so skipped null or non-text entries
            // leave gaps in the cmt_ numbering.
            final String rf = UofUtil.makeId("cmt_", i);
            this.commentRefs.add(rf);
            this.commentRefIds.add(rf);
            commentElement.addAttribute("区域引用_41CE", rf);
            commentElement.addAttribute("作者_41DD", UofUtil.makeId("auth", commentInfo.getAuthorIndex()));
            commentElement.addAttribute("日期_41DE", DateFormatter.toUofDate(commentInfo.getCreationDate()));
            commentCount++;
            // Row 1 of the comment's start paragraph is read from attrSet. This assumes it holds a
            // TextElement.
            final Object paragraphObj = this.attrSet.getObject(field.getStartParaRow(layoutContext), 1);
            if (paragraphObj != null) {
                final String text = ((TextElement) paragraphObj).getText();
                if (text != null) {
                    // The author abbreviation is taken from the first "[" up to two characters
                    // before the end of the paragraph text. In mode 1 the digits of the running
                    // comment count are also cut off. For example, with "[AB1]\r" and count 1:
                    // start = 1, end = 6 - 2 - 1 = 3, which gives "AB".
                    int start = text.indexOf("[") + 1;
                    if (start > 0) {
                        int end = text.length() - 2;
                        if (this.exportMode == 1) end -= Integer.toString(commentCount).length();
                        // Skips the attribute when there is no "[" or when the range is empty or
                        // inverted, so substring never throws.
                        if (start < end && end <= text.length()) {
                            commentElement.addAttribute("作者缩写_41DF", text.substring(start, end));
                        }
                    }
                }
            }
            // The anchors may come back in either order. They are swapped so that start <= end. A
            // negative start is clamped to 0, and the end is clamped too only in that case.
            long st = this.layoutContext.getPosition(commentInfo.getStartAnchor()), ed = this.layoutContext.getPosition(commentInfo.getEndAnchor());
            if (ed < st) {
                long temp = st;
                st = ed;
                ed = temp;
            }
            if (st < 0) {
                st = 0;
                if (ed < 0) ed = 0;
            }
            // The start and end lists are appended together with commentRefs, so the same index
            // refers to the same comment in all of them.
            this.commentStartOffsets.add(st); //批注在文档中的起始位
            this.commentEndOffsets.add(ed); //批注在文档中的终止位
            this.skipCommentMark = true;
            this.exportComposeElement(commentElement, field, 5, null);
            this.skipCommentMark = false;
        }
        // hasComments is set only when at least one comment was actually written.
        if (this.commentStartOffsets.size() > 0) this.hasComments = true;
    }

    /**
     * 写自动编号
     */
    public void writeNumbering() {
        // Any exception is logged, and the remaining numbering styles are not written. Elements
        // already added stay in the tree.
        try {
            if (this.numberingCount == 0) return;
            // numberingCount is read again on every pass, so a parent appended inside the loop is
            // also written in this same call.
            for (int i = 0; i < this.numberingCount; i++) {
                int index = this.numberingIds.at(i);

                final NumberingStyle sty = (NumberingStyle) this.attrSet.getObject(52, index);
                if (sty == null) continue;

                Element newBulletElement = this.styleSetElement.addElement(new QName("自动编号_4124", this.docNamespace));
                String id = UofUtil.makeId("bn", i);
                newBulletElement.addAttribute("标识符_4100", id);
                newBulletElement.addAttribute("名称_4122", id); //与标识符一致

                int parentIndex = sty.getParentIndex();
                if (parentIndex >= 0 && this.attrSet.getObject(52, parentIndex) != null) {
                    // k is the parent's position in numberingIds, and that position gives the
                    // parent's "bn" id. An appended parent takes the next free position.
                    int k = this.numberingIds.indexOf(parentIndex);
                    if (k == -1) {
                        // the parent is appended, so this loop writes it as well
                        this.numberingIds.append(parentIndex);
                        k = this.numberingCount++;
                    }
                    newBulletElement.addAttribute("父编号引用_4123", UofUtil.makeId("bn", k));
                }

                newBulletElement.addAttribute("是否多级编号_4125", Boolean.toString(sty.getLevelMode() == 0));

                int maxLevel = (sty.isSingleLevel() ? 1 : 9);
                for (int k = 0; k < maxLevel; k++) {
                    //级别没有样式时用0级的样式
                    LevelPattern levelStyle = (LevelPattern) this.attrSet.getObject(k + 53, index);
                    if (levelStyle == null)
                        levelStyle = (LevelPattern) this.attrSet.getObject(53, index);
                    if (levelStyle == null) continue;
                    Element levelElement = newBulletElement.addElement(new QName("级别_4112", this.docNamespace));
                    levelElement.addAttribute("级别值_4121", Integer.toString(k + 1)); //第几级别

                    byte a = levelStyle.getAlignment();
                    // Out-of-range alignment and trailing-character codes fall back to index 0, so
                    // the table lookups cannot go out of bounds.
                    if (a < 0 || a >= UofConstants.NUMBER_ALIGNMENTS.length) a = 0;
                    levelElement.addElement(new QName("编号对齐方式_4113", this.docNamespace))
                            .addText(UofConstants.NUMBER_ALIGNMENTS[a]);

                    a = levelStyle.getTrailingChar(); //后随字符
                    if (a < 0 || a >= UofConstants.TRAILING_CHARS.length) a = 0;
                    levelElement.addElement(new QName("尾随字符_4114", this.docNamespace))
                            .addText(UofConstants.TRAILING_CHARS[a]);

                    // Format 23 marks a symbol bullet. Only non-picture bullets write their
                    // characters as text. Picture bullets are written further down.
                    boolean symbol = levelStyle.getNumberFormat() == 23; //项目符号
                    if (symbol && !levelStyle.isPictureBullet()) {
                        levelElement.addElement(new QName("项目符号_4115", this.docNamespace))
                                .addText(String.valueOf(levelStyle.getChars()));
                    }

                    int size = levelStyle.getRelativeSize();
                    short fnts[] = levelStyle.getFontAttributes();
                    if (fnts != null && fnts.length > 0) {
                        Element fe = levelElement.addElement(new QName("符号字体_4116", this.docNamespace));
                        this.writeFont(fe, fnts, null, size);
                    } else if (this.exportMode == 2 && size > 0) {
                        levelElement.addElement(new QName("符号字体_4116", this.docNamespace))
                                .addElement(new QName("字体_4128", this.docNamespace))
                                .addAttribute("相对字号_412E", Integer.toString(size));
                    }

                    int styleId = levelStyle.getLinkedStyle();
                    if (this.exportMode == 1 && styleId != -1) {
                        int[] ids = this.exportedStyleIds;
                        if (ids != null) {
                            // The link is written only when the linked style is among the styles
                            // already exported, so the reference points at an existing id.
                            for (int j = 0, m = ids.length; j < m; j++) {
                                if (styleId == ids[j]) {
                                    levelElement.addElement(new QName("链接式样引用_4118", this.docNamespace))
                                            .addText(UofUtil.makeId("id", styleId));
                                }
                            }
                        }
                    }

                    if (symbol) {
                        if (levelStyle.isPictureBullet()) {
                            String pic = levelStyle.getPicturePath();
                            if (pic != null && pic.length() > 0) {
                                // A relative picture path is resolved against the default storage
                                // path. If that file does not exist, the path from ImageFileHelper
                                // for this pattern is used instead.
                                if (!levelStyle.isAbsolutePath()) {
                                    pic = StoragePaths.getDefaultPath().concat(pic);
                                }
                                if (!ImageFileHelper.fileExists(pic)) {
                                    pic = ImageFileHelper.getImagePath(levelStyle, 2);
                                }
                                String ref = this.frameHelper.registerResource(pic);
                                levelElement.addElement(new QName("图片符号_411B", this.docNamespace))
                                        .addAttribute("引用_411C", ref);
                            }
                        }
                    } else {
                        byte format = levelStyle.getNumberFormat();
                        // Formats -1 and 127 write no format element. An unknown format with an
                        // empty name falls back to the first format name.
                        if (format > -1 && format != 127) {
                            String dat = UofUtil.numberFormatName(format);
                            if (dat.length() == 0) dat = UofConstants.NUMBER_FORMATS[0];
                            levelElement.addElement(new QName("编号格式_4119", this.docNamespace)).addText(dat);
                        }
                        char bulletChars[] = levelStyle.getChars();
                        if (bulletChars != null && bulletChars.length > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0, m = bulletChars.length; j < m; j++) {
                                // characters 0..8 stand for the level numbers %1..%9
                                if (bulletChars[j] < 0 || bulletChars[j] > 8)
                                    sb.append(bulletChars[j]);
                                else sb.append("%" + (bulletChars[j] + 1));
                            }
                            levelElement.addElement(new QName("编号格式表示_411A", this.docNamespace))
                                    .addText(sb.toString());
                        }

                    }
                    Element indentElement = levelElement.addElement(new QName("缩进_411D", this.docNamespace));
                    float value = levelStyle.getIndent();
                    indentElement.addElement(new QName("左_410E", this.docNamespace))
                            .addElement(new QName("绝对_4107", this.docNamespace))
                            .addAttribute("值_410F", Float.toString(value));
                    // The first-line indent is written as the left indent minus the hanging
                    // indent. For example, 36 and 18 give 18.
                    indentElement.addElement(new QName("首行_4111", this.docNamespace))
                            .addElement(new QName("绝对_4107", this.docNamespace))
                            .addAttribute("值_410F", Float.toString(value - levelStyle.getHangingIndent()));
                    if (!levelStyle.isTabSuppressed()) {
                        levelElement.addElement(new QName("制表符位置_411E", this.docNamespace))
                                .addText(Float.toString(levelStyle.getTabPosition()));
                    }
                    int start = levelStyle.getStartNumber();
                    // A negative start number is written as 1.
                    if (start < 0) start = 1;
                    levelElement.addElement(new QName("起始编号_411F", this.docNamespace))
                            .addText(Integer.toString(start));
                    if (levelStyle.isLegalStyle()) {
                        levelElement.addElement(new QName("是否使用正规格式_4120", this.docNamespace))
                                .addText("true");
                    }
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

}
