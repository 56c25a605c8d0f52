package emo.fc.export2;

import emo.api.doc.text.Paragraph;
import emo.doc.attr.core.AttrKinds;
import emo.doc.attr.core.DefaultAttrs;
import app.doors.Host;
import app.doors.ObjectVector;
import emo.fc.convert.ShapeUtil;
import emo.fc.doc.style.StyleOffset;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.BookmarkState;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * 将文档XML数据读取到WP文档对象中
 */
public abstract class AbstractDocumentLoader {

	protected boolean hasUnit;

    protected int defaultSize;

    protected boolean closed = false;// 是否具有编号信息

    protected IntArrayList bulletLevels;// 编号级别

    protected boolean enabled = true;

    protected Hashtable<String, Integer> fontIndexByName;// 编号引用对应的编号索引

    protected DocumentState builder = new DocumentState();

    protected Vector<String> bulletRefList;// 编号的引用

    protected BookmarkState rootStyle = new BookmarkState(DefaultAttrs.DEFAULTS);
    
    protected IntArrayList bulletIndexes;// 编号所在段落的序号

    protected ObjectVector buffer2 = new ObjectVector(12);

    /**
     * 读取文档段落属性
     */
    public void loadParaProps(Element paraProps, BookmarkState paraStyle, boolean notNull, int n, boolean paragraphProps) {
        try {
            boolean textStyle = false;
            List objs = paraProps.elements();
            if (objs == null)
                return;
            int size = objs.size();
            Element prop1;
            String name, value;
            for (int i = 0; i < size; i++) {
                prop1 = (Element) objs.get(i);
                if (prop1 == null)
                    continue;
                name = prop1.getName();
                if ("\u5927\u7eb2\u7ea7\u522b_417C".equals(name)) {
                    value = prop1.getText();
                    if (StyleUtil.hasText(value)) {
                        int newLevel = ColorUtil.parseInt(value, 0);
                        // The outline level is range-checked by document type: type 32 accepts 0
                        // to 9 and skips anything else. Type 34 accepts 0 to 8 and falls back to
                        // level 1, but only when notNull holds. Other types ignore the level.
                        if (docType == 32) {
                            if (newLevel >= 0 && newLevel <= 9) {
                                docModel.setParaLevel(paraStyle, newLevel);
                            } else {
                                continue;
                            }
                        } else if (docType == 34) {
                            if (notNull) {
                                if (newLevel >= 0 && newLevel <= 8) {
                                    docModel.setParaLevel(paraStyle, newLevel);
                                } else {
                                    docModel.setParaLevel(paraStyle, 1);
                                }
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else if ("\u5bf9\u9f50_417D".equals(name)) {
                    String value1 = prop1.attributeValue("水平对齐_421D");
                    if (StyleUtil.hasText(value1)) {
                        // Only the first five entries of each lookup table are accepted. Unknown
                        // values return a negative index and leave the alignment unchanged.
                        int i1 = ColorUtil.indexOf(UofConstants.distributedAlignments, value1);
                        if (i1 >= 0 && i1 < 5)
                            docModel.setParaAlignType(paraStyle, i1);
                    }
                    value1 = prop1.attributeValue("文字对齐_421E");
                    if (StyleUtil.hasText(value1)) {
                        int i1 = ColorUtil.indexOf(UofConstants.textAnchors, value1);
                        if (i1 >= 0 && i1 < 5)
                            docModel.setChineseAlignType(paraStyle, i1);
                    }

                } else if ("\u7f29\u8fdb_411D".equals(name)) {
                    List objs2 = prop1.elements();
                    if (objs2 == null)
                        continue;
                    int size2 = objs2.size();
                    Element prop2;
                    String name2;
                    for (int j = 0; j < size2; j++) {
                        prop2 = (Element) objs2.get(j);
                        if (prop2 == null)
                            continue;
                        name2 = prop2.getName();
                        if ("\u5de6_410E".equals(name2)) {
                            applyIndent(prop2, paraStyle, 0);
                        } else if ("\u53f3_4110".equals(name2)) {
                            applyIndent(prop2, paraStyle, 1);
                        } else if ("\u9996\u884c_4111".equals(name2)) {
                            applyIndent(prop2, paraStyle, 2);
                        }
                    }

                } else if ("\u884c\u8ddd_417E".equals(name)) {
                    String value1 = prop1.attributeValue("类型_417F");
                    int i1 = ColorUtil.parseInt(value1);
                    value1 = prop1.attributeValue("值_4108");
                    if (StyleUtil.hasText(value1)) {
                        float f = ColorUtil.parseFloat(value1, 0f);
                        // The type attribute picks the spacing mode. For type 5 the value is a
                        // multiple, and the multiples 1, 1.5 and 2 map to preset types 0, 1 and 2.
                        // For example "1.5" gives j = 150, so the type becomes 1 and no explicit
                        // value is stored.
                        switch (i1) {
                            case 5 :
                                int j = (int) (f * 100);
                                switch (j) {
                                    case 100 :
                                        i1 = 0;
                                        break;
                                    case 200 :
                                        i1 = 2;
                                        break;
                                    case 150 :
                                        i1 = 1;
                                        break;
                                    // Any other multiple keeps type 5 and stores the raw float as
                                    // the value, so 1.2 is stored as 1.2.
                                    default :
                                        docModel.setParaLineSpaceValue(paraStyle, f);
                                        break;
                                }
                                break;
                            // Types 3 and 4 carry a length and are multiplied by scale before they
                            // are stored. When scale is 1.0 the value is stored unchanged.
                            case 4 :
                            case 3 :
                                f *= scale;
                                docModel.setParaLineSpaceValue(paraStyle, f);
                            default :
                                break;
                        }
                    }
                    // The type is set even when the value is empty or unparsed, so a spacing
                    // element with no value still changes the line spacing mode.
                    docModel.setParaLineSpaceType(paraStyle, i1);
                } else if ("\u6bb5\u95f4\u8ddd_4180".equals(name)) {
                    List<?> objs2 = prop1.elements();
                    if (objs2 == null)
                        continue;
                    int size2 = objs2.size();
                    Element prop2;
                    String name2;
                    for (int j = 0; j < size2; j++) {
                        prop2 = (Element) objs2.get(j);
                        if (prop2 == null)
                            continue;
                        name2 = prop2.getName();
                        if ("\u6bb5\u524d\u8ddd_4181".equals(name2)) {
                            applySpacing(prop2, paraStyle, 0);
                        } else if ("\u6bb5\u540e\u8ddd_4185".equals(name2)) {
                            applySpacing(prop2, paraStyle, 1);
                        }
                    }
                } else if ("\u81ea\u52a8\u7f16\u53f7\u4fe1\u606f_4186".equals(name)) {
                    String value1 = prop1
                        .attributeValue("\u7f16\u53f7\u5f15\u7528_4187");
                    String value2 = prop1
                        .attributeValue("\u7f16\u53f7\u7ea7\u522b_4188");
                    if (StyleUtil.hasText(value1) && StyleUtil.hasText(value2)) {
                        // A level that cannot be parsed defaults to 1, and a level outside 0 to 9
                        // skips the whole numbering element.
                        int level = ColorUtil.parseInt(value2, 1);
                        if (level < 0 || level > 9)
                            continue;
                        // For type 32, level 0 clears the numbering index. Other levels are stored
                        // one lower, so source level 1 becomes internal level 0.
                        if (docType == 32) {
                            if (level == 0)
                                docModel.setBNIndex(paraStyle, -1);
                            else {
                                level--;
                                closed = true;
                                // When n is not negative, the reference, level and paragraph
                                // number are queued in three parallel lists that are created
                                // together. Otherwise the reference must already be mapped in
                                // fontIndexByName, or the element is skipped.
                                if (n > -1) {
                                    if (bulletRefList == null) {
                                        bulletRefList = new Vector<String>();
                                        bulletLevels = new IntArrayList();
                                        bulletIndexes = new IntArrayList();
                                    }
                                    bulletRefList.add(value1);
                                    bulletLevels.add(level);
                                    bulletIndexes.add(n);
                                } else {
                                    if (fontIndexByName == null)
                                        continue;
                                    Integer index = fontIndexByName.get(value1);
                                    if (index == null)
                                        continue;
                                    int index2 = index;
                                    String ss = prop1.attributeValue("是否重新编号_4189");
                                    // A restart allocates a fresh record through duplicateRecord,
                                    // starting at the given number, which defaults to 1. The
                                    // paragraph then uses that record instead of the shared one.
                                    if (ColorUtil.isTrue(ss)) {
                                        ss = prop1.attributeValue("起始编号_4152");
                                        int begin = ColorUtil.parseInt(ss, 1);
                                        index2 = duplicateRecord(index2, level, begin);
                                    }
                                    docModel.setBNIndex(paraStyle, index2);
                                    docModel.setBNLevel(paraStyle, (byte)level);
                                }
                            }
                        } else if (docType == 34) {
                            // For type 34, level 0 hides the number but still keeps the reference
                            // and index. Higher levels are shown and shifted down by one.
                            if (level == 0) {
                                docModel.setHideBulletNumber(paraStyle, true);
                            } else {
                                docModel.setHideBulletNumber(paraStyle, false);
                                level--;
                            }

                            if (fontIndexByName == null)
                                continue;
                            Integer indexs = fontIndexByName.get(value1);
                            if (indexs == null)
                                continue;
                            int index3 = indexs;
                            String ss = prop1.attributeValue("是否重新编号_4189");
                            if (ColorUtil.isTrue(ss)) {
                                ss = prop1.attributeValue("起始编号_4152");
                                int begin = ColorUtil.parseInt(ss, 1);
                                index3 = duplicateRecord(index3, level, begin);
                            }
                            docModel.setBNIndex(paraStyle, index3);
                            docModel.setBNLevel(paraStyle, (byte) level);
                            // 各级编号样式从偏移 53 开始存放
                            TextStyle indexStyle = (TextStyle) bodyContainer
                                .getStyleObject(level + 53, index3);
                            if (indexStyle == null)
                                continue;
                            else {
                                int index4 = indexStyle.getType();
                                // Only a style type of 23 leaves closed unset. Every other type,
                                // including 18 and 20 to 22, marks that numbering is present.
                                switch (index4) {
                                    case 18 :
                                    case 20 :
                                    case 21 :
                                    case 22 :
                                        closed = true;
                                        break;
                                    case 23 :
                                        break;
                                    default :
                                        closed = true;
                                        break;
                                }
                            }
                        }
                    }
                } else if ("\u5b64\u884c\u63a7\u5236_418A".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1)) {
                        // Any text other than "0" enables the control.
                        docModel.setIsolatedParaControl(paraStyle, !"0".equals(value1));
                    }
                } else if ("\u662f\u5426\u6bb5\u4e2d\u4e0d\u5206\u9875_418C".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setNoNewPageInPara(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u4e0e\u4e0b\u6bb5\u540c\u9875_418D".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setInSamePageWithNextPara(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u6bb5\u524d\u5206\u9875_418E".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setNewPageBeforePara(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u8fb9\u6846_4133".equals(name))
                    applyBorders(prop1, paraStyle);
                else if ("\u586b\u5145_4134".equals(name))
                    docModel.setParaShading(paraStyle, parseShading(prop1));
                else if ("\u5236\u8868\u4f4d\u8bbe\u7f6e_418F".equals(name))
                    applyTabStops(prop1, paraStyle);
                else if ("\u662f\u5426\u5bf9\u9f50\u7f51\u683c_4190".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setParaSnapToGrid(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u53d6\u6d88\u65ad\u5b57_4192".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1)) {
                        docModel.setNoDispartWord(paraStyle, ColorUtil.isTrue(value1));
                    }
                } else if ("\u662f\u5426\u53d6\u6d88\u884c\u53f7_4193".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1)) {
                        docModel.setNoLinenumber(paraStyle, ColorUtil.isTrue(value1));
                    }
                } else if ("\u662f\u5426\u5141\u8bb8\u5355\u8bcd\u65ad\u5b57_4194".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAllowEnglishNewLineInWord(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u884c\u9996\u5c3e\u6807\u70b9\u63a7\u5236_4195".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAllowPunctuationOverflow(paraStyle, ColorUtil.parseBoolean(value1, true));
                } else if ("\u662f\u5426\u884c\u9996\u6807\u70b9\u538b\u7f29_4196".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAllowLineStartPuncuationCompress(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u91c7\u7528\u4e2d\u6587\u4e60\u60ef\u9996\u5c3e\u5b57\u7b26_4197".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setControlStartEndChar(paraStyle, ColorUtil.parseBoolean(value1, true));
                } else if ("\u662f\u5426\u81ea\u52a8\u8c03\u6574\u4e2d\u82f1\u6587\u5b57\u7b26\u95f4\u8ddd_4198"
                    .equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAutoFitChineseEnglishSpace(paraStyle, ColorUtil.parseBoolean(value1, true));
                } else if ("\u662f\u5426\u81ea\u52a8\u8c03\u6574\u4e2d\u6587\u4e0e\u6570\u5b57\u95f4\u8ddd_4199"
                    .equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAutoFitChineseNumberSpace(paraStyle, ColorUtil.parseBoolean(value1, true));
                } else if ("\u662f\u5426\u6709\u7f51\u683c\u81ea\u52a8\u8c03\u6574\u53f3\u7f29\u8fdb_419A"
                    .equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAutoFitRightIndentToGrid(paraStyle, ColorUtil.parseBoolean(value1, true));
                } else if ("\u53e5\u5c5e\u6027_4158".equals(name)) {
                	// For type 34, sentence properties are ignored when notNull is false and n is
                	// -2. When notNull is false, they go into rootStyle instead of paraStyle.
                	if(docType==34&&!notNull&&n==-2){
                		continue;
                	}
                    textStyle = true;
                    readStyleReference(prop1, notNull?paraStyle:rootStyle , notNull);
                }
            }
            // 没有句属性时应用默认样式的偏移
            if (paragraphProps && !textStyle && hasUnit) {
                // This requires buffer2 to hold a StyleOffset at index defaultSize. A wrong entry
                // throws, and the catch below only logs it.
                int offset = ((StyleOffset) buffer2.get(defaultSize)).offset;
                AttributeTextBuilder.applyStyleOffset(paraStyle, offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    protected Vector<String> hyperlinkTargets = new Vector<String>();

    protected void loadRevisionMark(Element object, boolean notNull) {
        // The current time is the fallback date when the revision info gives no date.
        long dateValue = System.currentTimeMillis();
        String temp = object.attributeValue("标识符_4220");
        int type = -1;
        String value1 = object.attributeValue("类型_4221");
        // Both the identifier and the type must have text; a mark missing either is dropped before
        // any revision is registered.
        boolean valid = StyleUtil.hasText(temp) && StyleUtil.hasText(value1);
        if (!valid)
            return;
        // Only insert, delete and format are recognised, and any other type returns before a
        // revision is added. A format mark becomes type 12 when notNull holds and 17 otherwise.
        if ("insert".equals(value1))
            type = 1;
        else if ("delete".equals(value1))
            type = 2;
        else if ("format".equals(value1))
            type = notNull ? 12 : 17;
        if (type == -1)
            return;

        String modInfoRef = object
            .attributeValue("修订信息引用_4222");
        String authorName = "Unknown";
        if (elementsById != null && StyleUtil.hasText(modInfoRef)) {
            Element info = elementsById.get(modInfoRef);
            if (info != null) {
                String value2 = info.attributeValue("作者_B611");
                // A present author reference is mapped through authorNames, and a missing mapping
                // leaves authorName unchanged because hasText rejects the result.
                value2 = StyleUtil.hasText(value2)?authorNames
                    .get(value2):"Unknown";
                if (StyleUtil.hasText(value2))
                    authorName = value2;
                value2 = info.attributeValue("日期_B612");
                if (StyleUtil.hasText(value2))
                    dateValue = CellUtil.parseDate(value2);
            }
        }
        WPDocument doc = this.document;
        int[] revs = doc.getRevisionManager().addRevision(
            false,
            null,
            authorName,
            type,
            dateValue);

        // Both lists are created together, so openBookmarkIds and revisionRanges always hold the
        // same number of entries at matching positions.
        if (openBookmarkIds == null) {
            openBookmarkIds = new ArrayList<String>();
            revisionRanges = new ArrayList<int[]>();
        }
        boolean isAdd = false;
        // 插入修订排在第一个删除修订之前
        if (type == 1) {
            int n = revisionRanges.size();
            for (int i = 0; i < n; i++) {
                int[] vs = revisionRanges.get(i);
                if (vs[1] == 2) {
                    openBookmarkIds.add(i, temp);
                    revisionRanges.add(i, revs);
                    isAdd = true;
                    break;
                }
            }
        }
        // Identifiers and ranges are inserted or appended at the same position in both lists,
        // which keeps each identifier paired with its range.
        if (!isAdd) {
            openBookmarkIds.add(temp);
            revisionRanges.add(revs);
        }
    }

    private ArrayList<String> openBookmarkIds;

    private ArrayList<int[]> revisionRanges;

    private BookmarkState savedParaAttrs;

    private BookmarkState sentenceAttrs;

    /**
     * 读取段落
     */
    public void loadParagraphs(Element paragraph, boolean topLevel, int n) {
        try {
            List objs = paragraph.elements();
            if (objs == null)
                return;
            if (topLevel) {
                String id = paragraph.attributeValue("\u6807\u8bc6\u7b26_4169");
                // For type 34, paragraph identifiers are mapped to their body position n so they
                // can be looked up later. A repeated identifier overwrites the earlier position.
                if (docType == 34 && StyleUtil.hasText(id)) {
                    if (bookmarkPositions == null)
                        bookmarkPositions = new Hashtable<String, Integer>();
                    bookmarkPositions.put(id, n);
                }
                Element props = paragraph.element("\u6bb5\u843d\u5c5e\u6027_419B");
                if (props != null)
                    loadParagraphProperties(props);
                // For type 32, if offset -307 cannot be applied to the paragraph attributes, the
                // paragraph falls back to base style 0.
                if (docType == 32 && !AttributeTextBuilder.applyStyleOffset(builder.attrs, -307))
                    docModel.setBasedStyle(builder.attrs, 0);
            }
            int size = objs.size();
            boolean hasSentence = false;
            boolean inRevision = false;
            Element object;
            String name;
            for (int i = 0; i < size; i++) {
                object = (Element) objs.get(i);
                if (object == null)
                    continue;
                // Each child element is read between a push and a matching pop of the context.
                pushContext();
                name = object.getName();
                if ("\u6bb5\u843d\u5c5e\u6027_419B".equals(name)) {
                    // Inside a revision, the paragraph attributes are copied before they are
                    // overwritten, so the format change can be recorded against the earlier state.
                    if (inRevision)
                        savedParaAttrs = builder.attrs.copy();
                    loadParagraphProperties(object);
                    if (inRevision)
                        applyFormatRevision(builder.attrs);
                } else if ("\u53e5_419D".equals(name)) {
                    loadSentence(object);
                    if (topLevel) {
                        // The paragraph closes with the attributes of its last sentence. If there
                        // is no sentence, it uses a copy of rootStyle so the shared object is not
                        // changed.
                        sentenceAttrs = rootStyle;
                        hasSentence = true;
                    }
                } else if ("\u57df\u5f00\u59cb_419E".equals(name)) {
                    beginField(object);
                } else if ("\u57df\u4ee3\u7801_419F".equals(name)) {
                    // A field code with no nested paragraph still gets an empty code, so the end
                    // and separate steps always have a code to close.
                    Element para = object.element("\u6bb5\u843d_416B");
                    if (para != null)
                        loadParagraphs(para, false, 0);
                    else
                        addEmptyFieldCode();
                    endFieldCode();
                    separateField();
                } else if ("\u57df\u7ed3\u675f_41A0".equals(name)) {
                    endField();
                } else if ("\u4fee\u8ba2\u5f00\u59cb_421F".equals(name)) {
                    loadRevisionMark(object, false);
                    inRevision = true;
                } else if ("\u4fee\u8ba2\u7ed3\u675f_4223".equals(name)) {
                    // A revision end that is the last child closes the revision with the last
                    // sentence's attributes before the end mark is read.
                    if (i == size - 1)
                        closeRevision(sentenceAttrs);
                    endRevision(object);
                    inRevision = false;
                }
                popContext();
            }
            if (topLevel) {
                finishParagraph(hasSentence ? sentenceAttrs : rootStyle.copy(), AttrKinds.PARAGRAPH);
                endParagraph();
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    public boolean loadBody(Element bodyObj) {
        List objs = bodyObj.elements();
        if (objs == null)
            return false;

        int size = objs.size();
        Element object;
        String name;
        // n counts only paragraphs, so tables do not advance the paragraph numbers passed to
        // loadParagraphs.
        int n = 0;
        boolean u = false;
        for (int i = 0; i < size; i++) {
            object = (Element) objs.get(i);
            if (object == null)
                continue;
            name = object.getName();
            if ("段落_416B".equals(name)) {
                pushContext();
                loadParagraphs(object, true, n);
                popContext();
                n++;
            } else if ("文字表_416C".equals(name)) {
                loadSheet(object);
                u = true;
            }
        }
        // For type 32, if the last stored entry is a table marker paragraph, a new block is
        // started. Which range is checked depends on enabled.
        if (docType == 32) {
             boolean in = false;
            if (enabled) {
                if (activeLevel < defaultHeightA) {
                    Object[] objects = this.bodyContainer
                        .getEntries(defaultHeightA - 1);
                    if (objects != null && TableUtils.hasTableMarker((Paragraph) objects[0], document))
                        in = true;
                }
            } else {
                if (bodyStartIndex < bodyEndIndex) {
                    Object[] objects = this.bodyContainer
                        .getEntries(bodyEndIndex - 1);
                    if (objects != null && TableUtils.hasTableMarker((Paragraph) objects[0], document))
                        in = true;
                }
            }
            if (in)
                beginBlock();
        }
        // The result reports whether the body contained at least one table.
        return u;
    }

    public double scale = 1.0;

    protected int bodyStartIndex = 0xfb;

    protected int bodyEndIndex = 0xfb;

    protected int defaultHeightA = 0xfb - 140;

    protected int activeLevel = 0xfb - 140;

    protected Hashtable<String, Long> bookmarkEnds2 = new Hashtable<String, Long>();

    protected Hashtable<String, Integer> bookmarkPositions;// 段落标识符对应的段落序号

    public int docType;

    public WPDocument document;

    public Host bodyContainer;

    protected AttributeStyleManager docModel;

    protected HashMap<String, Element> elementsById;

    protected HashMap<String, String> authorNames;

    protected Hashtable<String, String> attrValues;
}
