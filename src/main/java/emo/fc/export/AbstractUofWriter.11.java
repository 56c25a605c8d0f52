package emo.fc.export;

import emo.commonkit.ImageFileHelper;
import emo.commonkit.font.FontDescriptor;
import app.doors.DoorsRecord;
import emo.fc.html.StyleParser;
import emo.fc.util.ErrorHandler;
import emo.interfaces.text.core.AttributeSet2;
import emo.interfaces.text.core.Document2;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.system.StoragePaths;
import java.util.Stack;
import java.util.Vector;
import orge.dom4j.Element;

/**
 * 输出UOF文件
 */
public abstract class AbstractUofWriter {

    protected Document2 context;
    protected NodeInfo currentEntry;

    protected String currentName;

    protected int mode;

    protected int[] sectionIndexes;

    protected DoorsRecord document2;

    private boolean flag86Set;
    private boolean flag91Set;
    private boolean defaultStyle;
    private String currentAuthor;
    private int[] pendingAttrs;
    private AttributeSet2 paraAttributes;
    private boolean hasShapes;
    private int lastAdjustWidth;
    private int elementCount2;
    private int pendingRevisionCount;
    private int autoNumberCount;
    private IntArrayList bulletIndexMap;
    protected boolean isDirty;
    protected Vector<Long> fieldPositions;
    protected IntArrayList fieldTypes;
    protected IntArrayList fieldArgs;
    protected Vector<Boolean> fieldFlags;
    protected int fieldIndex;
    protected int columnCount;
    protected Vector<NodeInfo> fieldStack;
    protected Stack<PageState> elementStack = new Stack<>();
    private Vector<FontDescriptor> fontList = new Vector<>();
    private int level;
    private int lastId;
    private Vector<int[]> intArrayList;
    private IntArrayList composeBuffer;
    protected AttributeUtils attrUtils;
    protected Element fontDeclRoot;
    protected Element autoNumRoot;

    /**
     * 写字体表
     */
    protected void writeFontTable() {
        int size = fontList.size();
        FontDescriptor font;


        Element formatsEle = addExtension("UOF/式样集/字体集");

        String name, id;
        Element e;
        for (int i = 0; i < size; i++) {
            font = fontList.get(i);
            name = font.getName();
            // The identifier is the position in fontList, so font references elsewhere must use
            // the same order as this list.
            id = "font_" + Integer.toString(i);

            e = XmlElementUtil.addChildElementWithAttr(fontDeclRoot, "字体声明", "u0041", "标识符 名称 字体族 替换字体");
            XmlElementUtil.addAttribute(e, "u0041", "标识符", id);
            XmlElementUtil.addAttribute(e, "u0041", "名称", name);
            XmlElementUtil.addAttribute(e, "u0041", "字体族", numberFormatName(font.getFamily()));

            // 看一下是否存在替换字体
            String temp = font.getReplacement();
            if (temp != null) {
                XmlElementUtil.addAttribute(e, "u0041", "替换字体", temp);
            }

            byte[] panose = font.getPanose();
            byte[] sig = font.getSignature();

            e = XmlElementUtil.addChildElementWithAttr(formatsEle, "字体信息", "w0032", "标识符引用 编码集");
            XmlElementUtil.addAttribute(e, "w0032", "标识符引用", id);

            // The first signature byte is written unsigned (0 to 255) as the character set.
            if (sig != null && sig.length > 0)
                XmlElementUtil.addAttribute(e, "w0032", "编码集", Integer.toString(sig[0] & 0xff));

            // Panose is written only when all ten bytes are present; shorter arrays skip the
            // element entirely.
            if (panose != null && panose.length >= 10) {
                Element panoseEle = XmlElementUtil.addChildElementWithAttr(e, "panose信息", "w0033", "族类 线型 粗细度 比例 对比度 笔画变化 笔画类型 字形 中线 水平高度");
                XmlElementUtil.addAttribute(panoseEle, "w0033", "族类", Byte.toString(panose[0]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "线型", Byte.toString(panose[1]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "粗细度", Byte.toString(panose[2]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "比例", Byte.toString(panose[3]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "对比度", Byte.toString(panose[4]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "笔画变化", Byte.toString(panose[5]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "笔画类型", Byte.toString(panose[6]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "字形", Byte.toString(panose[7]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "中线", Byte.toString(panose[8]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "水平高度", Byte.toString(panose[9]));
            }

            // Index 0 holds the character set, so the six 32-bit fields need bytes 1 to 24, four
            // bytes each, packed in order.
            if (sig != null && sig.length > 24) {
                Element sigEle = XmlElementUtil.addChildElementWithAttr(e, "signature信息", "w0034", "编码范围1 编码范围2 编码范围3 编码范围4 代码页1 代码页2");
                XmlElementUtil.addAttribute(sigEle, "w0034", "编码范围1", Integer.toString(StyleParser.packArgb(sig[1], sig[2], sig[3], sig[4])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "编码范围2", Integer.toString(StyleParser.packArgb(sig[5], sig[6], sig[7], sig[8])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "编码范围3", Integer.toString(StyleParser.packArgb(sig[9], sig[10], sig[11], sig[12])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "编码范围4", Integer.toString(StyleParser.packArgb(sig[13], sig[14], sig[15], sig[16])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "代码页1", Integer.toString(StyleParser.packArgb(sig[17], sig[18], sig[19], sig[20])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "代码页2", Integer.toString(StyleParser.packArgb(sig[21], sig[22], sig[23], sig[24])));
            }
        }
    }

    /**
     * 读取标志位
     */
    protected void readFlags() {
        // The flags are only ever set here, never cleared, so a later call cannot reset a flag
        // already set.
        if (document2.getFlag(86) > 0) {
            flag86Set = true;
        }

        if (document2.getFlag(91) > 0) {
            flag91Set = true;
        }

    }

    /**
     * 恢复现场状态
     */
    protected void restoreState() {
        // Pops the state saved by the matching save; calling this with an empty stack throws
        // EmptyStackException.
        PageState st = elementStack.pop();

        this.level = st.size;
        this.defaultStyle = st.visible;
        this.pendingAttrs = st.margins;
        this.currentAuthor = st.name;
        this.lastAdjustWidth = st.top;
        this.lastId = st.bottom;
        this.elementCount2 = st.depth;
        this.currentName = st.caption;
        this.hasShapes = st.hidden;
        this.pendingRevisionCount = st.mode;
        this.composeBuffer = st.defaultStyle;
        this.intArrayList = st.ranges;
        this.isDirty = st.landscape;
        this.fieldPositions = st.offsets;
        this.fieldTypes = st.leftStyle;
        this.fieldArgs = st.rightStyle;
        this.fieldFlags = st.flags;
        this.fieldIndex = st.columns;
        this.columnCount = st.rows;
        this.currentEntry = st.header;
        this.fieldStack = st.children;
        this.paraAttributes = st.content;
    }


    protected void writeNumbering() {
        // 如果自动编号的数量为0则直接返回
        if (autoNumberCount == 0) {
            return;
        }

        Element e, autoNumberExpansions = null, autoNumberExpansion;
        StringBuilder sb;

        // The loop bound is re-read every pass, so parents appended below at the end of
        // bulletIndexMap are also written as numberings in this same call.
        for (int i = 0; i < autoNumberCount; i++) {
            int paraID = bulletIndexMap.at(i);
            RangeStyle bullet = (RangeStyle) document2.getStyleInstance(52,
                    paraID);
            if (bullet != null) {
                String id = "bn" + i;
                Element autoNumber = XmlElementUtil.addChildElementWithAttr(autoNumRoot, "自动编号", "t0169", "标识符 名称 父编号引用 多级编号");
                XmlElementUtil.addAttribute(autoNumber, "t0169", "标识符", id);
                XmlElementUtil.addAttribute(autoNumber, "t0169", "名称", id);

                // 父编号引用，尚未登记的父编号追加到末尾
                int parentIndex = bullet.getIndex();
                // A parent reference is written only when the parent index resolves to an existing
                // numbering style; a negative index or a missing style leaves the reference out.
                if (parentIndex >= 0 && document2.getStyleInstance(52, parentIndex) != null) {
                    int parentPos = bulletIndexMap.indexOf(parentIndex);
                    if (parentPos == -1) {
                        bulletIndexMap.append(parentIndex);
                        // The new parent takes the next free position, so its identifier "bn" +
                        // parentPos matches the id it gets when the loop reaches it; a parent
                        // already in the map reuses its existing position.
                        parentPos = autoNumberCount++;
                    }
                    XmlElementUtil.addAttribute(autoNumber, "t0169", "父编号引用", "bn" + parentPos);
                }

                XmlElementUtil.addAttribute(autoNumber, "t0169", "多级编号", bullet.getPriority() == 0 ? "true" : "false");

                int levelNum = 0;
                if (bullet.isTabbed()) {
                    levelNum = 1;
                } else {
                    levelNum = 9;
                }

                Element numberingExtension = null;
                // A single-level list writes one level and any other list writes nine; a level
                // with no style of its own falls back to the first level's style (kind 53).
                for (int j = 0; j < levelNum; j++) {
                    TextStyle sty = (TextStyle) document2.getStyleInstance(53 + j, paraID);
                    if (sty == null) {
                        sty = (TextStyle) document2.getStyleInstance(53, paraID);
                    }

                    if (sty != null) {
                        boolean hasAutoextend = false;
                        try {
                            e = XmlElementUtil.addChildElementWithAttr(autoNumber, "级别", "t0159", "级别值 编号对齐方式 尾随字符");
                            int level = j + 1;
                            XmlElementUtil.addAttribute(e, "t0159", "级别值", Integer.toString(level));
                            // The level extension is built detached (null parent) and only
                            // attached under the numbering extension when at least one of its
                            // optional attributes was written.
                            autoNumberExpansion = XmlElementUtil.addChildElementWithAttr(null, "级别扩充", "w0004", "级别值 编号大小百分比 重新编号的级别");
                            XmlElementUtil.addAttribute(autoNumberExpansion, "w0004", "级别值", Integer.toString(level));

                            byte kind = sty.getSpacingMode();
                            // Out-of-range kinds fall back to entry 0 so the table lookup cannot
                            // throw; the same guard is used for the trailing character below.
                            if (kind < 0 || kind >= RunStyle.leftIndent.length) {
                                kind = 0;
                            }
                            XmlElementUtil.addAttribute(e, "t0159", "编号对齐方式", RunStyle.leftIndent[kind]);

                            kind = sty.getKind();
                            if (kind < 0 || kind >= RunStyle.shadowStyle.length) {
                                kind = 0;
                            }
                            XmlElementUtil.addAttribute(e, "t0159", "尾随字符", RunStyle.shadowStyle[kind]);

                            boolean isPictureBullet = sty.getType() == 23;

                            // A static picture bullet still writes its characters as the bullet
                            // symbol; a dynamic one writes an image reference further down
                            // instead.
                            if (isPictureBullet && !sty.isDynamic()) {
                                Element symbolEle = XmlElementUtil.addChildElement(e, "项目符号", "t0171");
                                XmlElementUtil.addText(symbolEle, String.valueOf(sty.getChars()));
                            }

                            short[] kindIndex = sty.getRanges();
                            if (kindIndex != null && kindIndex.length > 0 &&
                                    writeCharFormat(XmlElementUtil.addChildElementWithAttr(e, "符号字体", "t0160", "式样引用"),
                                            kindIndex, autoNumberExpansion)) {
                                hasAutoextend = true;
                            }

                            // 写链接式样引用
                            int tableID = sty.getSequence();
                            if (mode == 1 && tableID != -1 && sectionIndexes != null) {
                                for (int k : sectionIndexes) {
                                    if (tableID == k) {
                                        Element abstractNumEle = XmlElementUtil.addChildElement(e,
                                                "链接式样引用", "t0161");
                                        sb = new StringBuilder();
                                        XmlElementUtil.addText(abstractNumEle, sb.append("id").append(Integer.toString(tableID)).toString());
                                    }
                                }
                            }


                            if (isPictureBullet) {
                                if (sty.isDynamic()) {
                                    String fileName = sty.getPicturePath();
                                    if (fileName != null && fileName.length() > 0) {
                                        if (!sty.isGrouped())
                                            fileName = StoragePaths.getBasePath().concat(fileName);

                                        String imgId = null;

                                        // When the resolved path does not exist, the image path is
                                        // taken from the style itself instead.
                                        if (!ImageFileHelper.fileExists(fileName)) {
                                            fileName = ImageFileHelper.getImagePath(sty, 2);
                                        }

                                        imgId = attrUtils.addImage(null, fileName, false);
                                        XmlElementUtil.addText(XmlElementUtil.addChildElementWithAttr(e, "图片符号引用", "t0164", "宽度 高度"), imgId);
                                    }
                                }
                            } else {
                                byte nst = sty.getType();
                                // Type 127 and negative types write no number format element; an
                                // empty pattern name falls back to the first format name.
                                if (nst > -1 && nst != 127) {
                                    String str = getPatternName(nst);
                                    if (str.length() == 0) {
                                        str = RunStyle.numberFormatNames[0];
                                    }

                                    Element formatEle = XmlElementUtil.addChildElement(e, "编号格式", "t0162");
                                    XmlElementUtil.addText(formatEle, str);
                                }

                                char[] bulSymbol = sty.getChars();
                                if (bulSymbol != null && bulSymbol.length > 0)
                                {
                                    StringBuffer buf = new StringBuffer();
                                    int c;
                                    int len = bulSymbol.length;
                                    for (int k = 0; k < len; k++) {
                                        c = bulSymbol[k];
                                        // Characters 0 to 8 are level placeholders and become "%1"
                                        // to "%9"; for example the chars {0, '.', 1} become
                                        // "%1.%2".
                                        if ((c >= 0) && (c <= 8)) {
                                            buf.append("%" + (c + 1));
                                        } else {
                                            buf.append(bulSymbol[k]);
                                        }
                                    }

                                    Element formatTextEle = XmlElementUtil.addChildElement(e, "编号格式表示", "t0163");

                                    XmlElementUtil.addText(formatTextEle, buf.toString());
                                }
                            }

                            Element indentEle = XmlElementUtil.addChildElement(e, "缩进", "t0165");
                            Element leftEle, spaceEle;

                            leftEle = XmlElementUtil.addChildElement(indentEle, "左", "t0182");
                            spaceEle = XmlElementUtil.addChildElementWithAttr(leftEle, "绝对", "t0185", "值");

                            XmlElementUtil.addAttribute(spaceEle, "t0185", "值", Float.toString(sty.getLeftIndentValue()));

                            Element firstLineIndentElement = XmlElementUtil.addChildElement(indentEle, "首行", "t0184");
                            spaceEle = XmlElementUtil.addChildElementWithAttr(firstLineIndentElement, "绝对", "t0189", "值");
                            // The first-line value is written relative to the left indent, e.g.
                            // left 36.0 and first line 18.0 give "18.0".
                            String valVal = Float.toString(sty.getLeftIndentValue() - sty.getFirstLineIndentValue());
                            XmlElementUtil.addAttribute(spaceEle, "t0189", "值", valVal);

                            Element e1 = XmlElementUtil.addChildElement(e, "制表符位置", "t0166");

                            valVal = Float.toString(sty.getTabPositionValue());
                            XmlElementUtil.addText(e1, valVal);
                            e1 = XmlElementUtil.addChildElement(e, "起始编号", "t0167");
                            int start = sty.getLevel();
                            // A negative start value is written as 1.
                            start = start < 0 ? 1 : start;
                            XmlElementUtil.addText(e1, Integer.toString(start));


                            if (sty.isWrapped()) {
                                final String T0168 = "正规格式";
                                XmlElementUtil.addBooleanAttr(e, T0168, "t0168", "值", true);
                            }

                            int startA = sty.getCount();
                            if (startA > 0) {
                                XmlElementUtil.addAttribute(autoNumberExpansion, "w0004",
                                        "编号大小百分比", Integer.toString(startA));
                                hasAutoextend = true;
                            }

                            if (sty.isLocked()) {
                                startA = sty.getMarker();
                                // A restart level is kept only when it is positive and below the
                                // current zero-based level index j, so it always names a higher
                                // level.
                                if (startA > 0 && startA < j) {
                                    XmlElementUtil.addAttribute(autoNumberExpansion, "w0004",
                                            "重新编号的级别", Integer.toString(startA));
                                    hasAutoextend = true;
                                }
                            } else if (j > 0) {
                                XmlElementUtil.addAttribute(autoNumberExpansion, "w0004",
                                        "重新编号的级别", Integer.toString(0));
                                hasAutoextend = true;
                            }

                            // The shared extensions container and the per-numbering extension
                            // element are created lazily, so a numbering with no extended levels
                            // adds nothing to the extensions.
                            if (hasAutoextend) {
                                if (null == numberingExtension) {
                                    if (null == autoNumberExpansions) {
                                        autoNumberExpansions = addExtension("UOF/式样集/自动编号集");
                                    }
                                    numberingExtension = XmlElementUtil.addChildElementWithAttr(
                                            autoNumberExpansions, "自动编号扩充", "w0003", "编号引用");

                                    XmlElementUtil.addAttribute(numberingExtension, "w0003", "编号引用", id);
                                }

                                numberingExtension.add(autoNumberExpansion);
                            }
                        } catch (Exception ex) {
                            ErrorHandler.logException(ex);
                        }
                    }
                }

            }
        }
    }
}
