package emo.fc.export;

import emo.data.attr.constants.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.iface.text.model.AttributeSet2;
import emo.iface.text.model.Document2;
import emo.iface.text.model.Paragraph;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.bullet.list.NumberingLevel;
import emo.simpletext.bullet.list.NumberingList;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.style.IntArrayList;
import emo.wp.model.AttributeTextBuilder;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;

/**
 * Writes a document's paragraphs, paragraph properties, hyperlinks and compose ranges as XML
 * elements; mode selects the variant of the output (0, 1 or 2) and changes which properties are
 * written unconditionally and how paragraph identifiers are formed.
 */
public abstract class AbstractUofWriter
{
    protected int mode;
    protected AttributeTable docHandle;
    private int indentLevel;
    private boolean defaultStyle;
    private String currentAuthor;
    private int[] pendingAttrs;
    protected Element ownerElement;
    protected String currentName;
    protected boolean hasRevisionMark;
    private AttributeSet2 paraAttributes;
    private boolean hasShapes;
    private int lastRowIndex;
    private int adjustWidthId;
    private int lastAdjustWidth;
    private int kuoHaoId;
    private int elementCount2;
    private IntArrayList bulletSet;
    private int autoNumberCount;
    private IntArrayList bulletIndexMap;
    protected Document2 context;
    protected STAttrStyleManager styleManager;
    protected DoorsRecord document2;
    protected boolean inGraphicBlock;
    protected Vector<NodeInfo> fieldStack;
    protected boolean isInline;
    protected AttributeSet2 currentStyle = new SimpleAttributeSet(DefaultAttrs.ATTRIBUTES);

    protected void writeParaProperties(final Element element, final AttributeSet2 set, final String styleId) {
        try {
            final short[] attributes = set.getAttributes(this.context);
            if (this.mode == 2) {
                final Element outlineElement = XmlElementUtil.addElement(element, "\u5927\u7eb2\u7ea7\u522b", "t0054");
                final int paraLevel = this.styleManager.getParaLevel(set);
                // In mode 2 the level is written unshifted and an out-of-range level falls back to
                // 0 instead of 9.
                if (paraLevel < 0 || paraLevel > 8) {
                    XmlElementUtil.setText(outlineElement, "0");
                }
                else {
                    XmlElementUtil.setText(outlineElement, Integer.toString(paraLevel));
                }
            }
            else if (AttributeTextBuilder.hasAttribute(attributes, -328)) {
                final Element outlineElement = XmlElementUtil.addElement(element, "\u5927\u7eb2\u7ea7\u522b", "t0054");
                // Outside mode 2 the stored level is shifted down by one, and anything outside
                // 0..8 after the shift is written as 9; a stored level of 3 is written as 2.
                final int paraLevel = this.styleManager.getParaLevel(set) - 1;
                String levelText;
                if (paraLevel >= 0 && paraLevel <= 8) {
                    levelText = Integer.toString(paraLevel);
                }
                else {
                    levelText = "9";
                }
                XmlElementUtil.setText(outlineElement, levelText);
            }
            int paraAlignType = -1;
            // Mode 0 always writes the horizontal alignment; the other modes write it only when
            // the paragraph carries attribute -329 itself.
            if (this.mode == 0) {
                paraAlignType = this.styleManager.getParaAlignType(set);
            }
            else if (AttributeTextBuilder.hasAttribute(attributes, -329)) {
                paraAlignType = this.styleManager.getParaAlignType(set);
            }
            int chineseAlignType = -1;
            if (AttributeTextBuilder.hasAttribute(attributes, -317)) {
                chineseAlignType = this.styleManager.getChineseAlignType(set);
            }
            // The alignment element is created if either value was read, but each attribute is set
            // only when its value is in 0..4, the range of the lookup tables.
            if (paraAlignType != -1 || chineseAlignType != -1) {
                final Element alignElement = XmlElementUtil.addElementWithAttributes(element, "\u5bf9\u9f50", "t0055", "\u6c34\u5e73\u5bf9\u9f50 \u6587\u5b57\u5bf9\u9f50");
                if (paraAlignType >= 0 && paraAlignType <= 4) {
                    XmlElementUtil.setAttribute(alignElement, "t0055", "\u6c34\u5e73\u5bf9\u9f50", UofConstants.distributedAlignments[paraAlignType]);
                }
                if (chineseAlignType >= 0 && chineseAlignType <= 4) {
                    XmlElementUtil.setAttribute(alignElement, "t0055", "\u6587\u5b57\u5bf9\u9f50", UofConstants.textAnchors[chineseAlignType]);
                }
            }
            // the paragraph hides a bullet that its style shows: indents and numbering are written anyway
            final boolean forceBulletOutput = AttributeTextBuilder.hasAttribute(attributes, -312) && this.styleManager.isHideBulletNumber(attributes) && !this.styleManager.isHideBulletNumber(this.currentStyle);
            // The indent container is added first and detached below if no left, right or
            // first-line child was written, so an empty container is never kept.
            final Element indentElement = XmlElementUtil.addElement(element, "\u7f29\u8fdb", "t0056");
            if (AttributeTextBuilder.hasAttribute(attributes, -327) || forceBulletOutput) {
                final Element leftElement = XmlElementUtil.addElement(indentElement, "\u5de6", "t0182");
                final float paraLeftIndent = this.styleManager.getParaLeftIndent(set);
                if (this.styleManager.isParaLeftIndentByChar(set)) {
                    XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(leftElement, "\u76f8\u5bf9", "t0186", "\u503c"), "t0186", "\u503c", Float.toString(paraLeftIndent));
                }
                else {
                    XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(leftElement, "\u7edd\u5bf9", "t0185", "\u503c"), "t0185", "\u503c", Float.toString(paraLeftIndent));
                }
            }
            if (AttributeTextBuilder.hasAttribute(attributes, -326)) {
                final Element rightElement = XmlElementUtil.addElement(indentElement, "\u53f3", "t0183");
                final float paraRightIndent = this.styleManager.getParaRightIndent(set);
                if (this.styleManager.isParaRightIndentByChar(set)) {
                    XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(rightElement, "\u76f8\u5bf9", "t0188", "\u503c"), "t0188", "\u503c", Float.toString(paraRightIndent));
                }
                else {
                    XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(rightElement, "\u7edd\u5bf9", "t0187", "\u503c"), "t0187", "\u503c", Float.toString(paraRightIndent));
                }
            }
            if (AttributeTextBuilder.hasAttribute(attributes, -325) || forceBulletOutput) {
                final Element firstLineElement = XmlElementUtil.addElement(indentElement, "\u9996\u884c", "t0184");
                final int specialIndentType = this.styleManager.getParaSpecialIndentType(set);
                float paraSpecialIndentValue = this.styleManager.getParaSpecialIndentValue(set);
                // Special indent type 2 is stored as a positive value but written negated, so a
                // hanging indent of 2.0 is written as -2.0.
                if (specialIndentType == 2) {
                    paraSpecialIndentValue = -paraSpecialIndentValue;
                }
                if (this.styleManager.isParaSpecialIndentByChar(set)) {
                    XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(firstLineElement, "\u76f8\u5bf9", "t0190", "\u503c"), "t0190", "\u503c", Float.toString(paraSpecialIndentValue));
                }
                else {
                    XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(firstLineElement, "\u7edd\u5bf9", "t0189", "\u503c"), "t0189", "\u503c", Float.toString(paraSpecialIndentValue));
                }
            }
            if (indentElement.elements().size() == 0) {
                indentElement.detach();
            }
            if (AttributeTextBuilder.hasAttribute(attributes, -322) || AttributeTextBuilder.hasAttribute(attributes, -321)) {
                final int lineSpaceType = this.styleManager.getParaLineSpaceType(set);
                final float paraLineSpaceValue = this.styleManager.getParaLineSpaceValue(set);
                final Element lineSpaceElement = XmlElementUtil.addElementWithAttributes(element, "\u884c\u8ddd", "t0057", "\u7c7b\u578b \u503c");
                String value;
                // Types 1 and 2 write fixed multiples of 1.5 and 2 and ignore the stored value;
                // types 3, 4 and 5 write the stored value; any other type writes a single multiple
                // of 1.
                if (lineSpaceType == 1) {
                    XmlElementUtil.setAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "multi-lines");
                    value = "1.5";
                }
                else if (lineSpaceType == 2) {
                    XmlElementUtil.setAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "multi-lines");
                    value = "2";
                }
                else if (lineSpaceType == 3) {
                    XmlElementUtil.setAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "at-least");
                    value = Float.toString(paraLineSpaceValue);
                }
                else if (lineSpaceType == 4) {
                    XmlElementUtil.setAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "fixed");
                    value = Float.toString(paraLineSpaceValue);
                }
                else if (lineSpaceType == 5) {
                    XmlElementUtil.setAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "multi-lines");
                    value = Float.toString(paraLineSpaceValue);
                }
                else {
                    XmlElementUtil.setAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "multi-lines");
                    value = "1";
                }
                XmlElementUtil.setAttribute(lineSpaceElement, "t0057", "\u503c", value);
            }
            // Like the indent container, the spacing container is added up front and detached when
            // neither the before nor the after spacing was written.
            final Element spacingElement = XmlElementUtil.addElement(element, "\u6bb5\u95f4\u8ddd", "t0058");
            boolean hasSpacing = false;
            if (AttributeTextBuilder.hasAttribute(attributes, -324)) {
                hasSpacing = true;
                final Element beforeElement = XmlElementUtil.addElement(spacingElement, "\u6bb5\u524d\u8ddd", "t0196");
                // The automatic marker is written only when both the auto flag attribute is
                // present and it is set; otherwise a numeric value is written.
                if (AttributeTextBuilder.hasAttribute(attributes, -309) && this.styleManager.getParaIsBeforeSpaceAuto(set)) {
                    XmlElementUtil.addElement(beforeElement, "\u81ea\u52a8", "t0198");
                }
                else {
                    float paraBeforeSpace = this.styleManager.getParaBeforeSpace(set);
                    // Negative spacing is written as 0.
                    if (paraBeforeSpace < 0.0f) {
                        paraBeforeSpace = 0.0f;
                    }
                    if (this.styleManager.isParaBeforeSpaceByChar(set)) {
                        XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(beforeElement, "\u76f8\u5bf9\u503c", "t0200", "\u503c"), "t0200", "\u503c", Float.toString(paraBeforeSpace));
                    }
                    else {
                        XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(beforeElement, "\u7edd\u5bf9\u503c", "t0199", "\u503c"), "t0199", "\u503c", Float.toString(paraBeforeSpace));
                    }
                }
            }
            if (AttributeTextBuilder.hasAttribute(attributes, -323)) {
                hasSpacing = true;
                final Element afterElement = XmlElementUtil.addElement(spacingElement, "\u6bb5\u540e\u8ddd", "t0197");
                if (AttributeTextBuilder.hasAttribute(attributes, -308) && this.styleManager.getParaIsAfterSpaceAuto(set)) {
                    XmlElementUtil.addElement(afterElement, "\u81ea\u52a8", "t0201");
                }
                else {
                    float paraAfterSpace = this.styleManager.getParaAfterSpace(set);
                    if (paraAfterSpace < 0.0f) {
                        paraAfterSpace = 0.0f;
                    }
                    if (this.styleManager.isParaAfterSpaceByChar(set)) {
                        XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(afterElement, "\u76f8\u5bf9\u503c", "t0203", "\u503c"), "t0203", "\u503c", Float.toString(paraAfterSpace));
                    }
                    else {
                        XmlElementUtil.setAttribute(XmlElementUtil.addElementWithAttributes(afterElement, "\u7edd\u5bf9\u503c", "t0202", "\u503c"), "t0202", "\u503c", Float.toString(paraAfterSpace));
                    }
                }
            }
            if (!hasSpacing) {
                spacingElement.detach();
            }
            if (AttributeTextBuilder.hasAttribute(attributes, -10) || AttributeTextBuilder.hasAttribute(attributes, -54) || forceBulletOutput) {
                // Entered when the paragraph has a list attribute (-10 or -54) or the forced
                // bullet case applies; a paragraph with none of these gets no numbering element.
                int bnIndex = this.styleManager.getBNIndex(set);
                final NumberingList numberingList = (NumberingList)this.document2.getObject(52, bnIndex);
                int bnLevelValue;
                // start value of a restarted list, -1 when the list is not restarted here
                int startNumber;
                if (bnIndex > -1 && numberingList != null) {
                    if (!this.styleManager.isHideBulletNumber(attributes)) {
                        byte bnLevel = this.styleManager.getBNLevel(attributes);
                        if (bnLevel >= 0 && bnLevel <= 8) {
                            if (numberingList.isRestart()) {
                                if (this.bulletSet == null) {
                                    this.bulletSet = new IntArrayList();
                                }
                                // only the first paragraph of a list carries the restart
                                if (!this.bulletSet.contains(bnIndex)) {
                                    this.bulletSet.add(bnIndex);
                                    // Numbering levels are stored under consecutive keys from 53
                                    // upward, one per level, so level 0 uses key 53 and level 8
                                    // uses key 61.
                                    final NumberingLevel numberingLevel = (NumberingLevel)this.document2.getObject(bnLevel + 53, bnIndex);
                                    if (numberingLevel != null) {
                                        final int startValue = numberingLevel.getStartValue();
                                        // A negative start value is clamped to 0 so that
                                        // startNumber stays above -1 and the restart attributes
                                        // are still written.
                                        startNumber = startValue < 0 ? 0 : startValue;
                                    }
                                    else {
                                        startNumber = -1;
                                    }
                                }
                                else {
                                    startNumber = -1;
                                }
                            }
                            else {
                                startNumber = -1;
                            }
                        }
                        else {
                            bnLevel = -1;
                            startNumber = -1;
                        }
                        // Levels are written one-based with 0 meaning no level: stored level 2 is
                        // written as 2 + 1 = 3, and an out-of-range level becomes -1 + 1 = 0.
                        bnLevelValue = bnLevel + 1;
                    }
                    else {
                        startNumber = -1;
                        bnLevelValue = 0;
                    }
                }
                else {
                    // When the paragraph's own list reference is missing or points at no list, the
                    // list of the current style is used, unless that style hides its bullet or its
                    // list no longer exists.
                    if (!this.styleManager.isHideBulletNumber(this.currentStyle)) {
                        bnIndex = this.styleManager.getBNIndex(this.currentStyle);
                        if (bnIndex > -1 && this.document2.getObject(52, bnIndex) == null) {
                            bnIndex = -1;
                        }
                    }
                    startNumber = -1;
                    bnLevelValue = 0;
                }
                if (bnIndex > -1) {
                    // The index map is recreated only while no list has been numbered yet; once
                    // autoNumberCount is above zero the same map is reused, so references stay
                    // consistent across paragraphs.
                    if (this.autoNumberCount == 0) {
                        this.bulletIndexMap = new IntArrayList();
                    }
                    int index;
                    // Each distinct list index gets a stable output number in order of first
                    // appearance: lists 7, 3, 7 are written as bn0, bn1, bn0.
                    if (-1 == (index = this.bulletIndexMap.indexOf(bnIndex))) {
                        this.bulletIndexMap.append(bnIndex);
                        index = this.autoNumberCount++;
                    }
                    final Element numberingElement = XmlElementUtil.addElementWithAttributes(element, "\u81ea\u52a8\u7f16\u53f7\u4fe1\u606f", "t0059", "\u7f16\u53f7\u5f15\u7528 \u7f16\u53f7\u7ea7\u522b \u91cd\u65b0\u7f16\u53f7 \u8d77\u59cb\u7f16\u53f7");
                    XmlElementUtil.setAttribute(numberingElement, "t0059", "\u7f16\u53f7\u5f15\u7528", "bn" + index);
                    XmlElementUtil.setAttribute(numberingElement, "t0059", "\u7f16\u53f7\u7ea7\u522b", Integer.toString(bnLevelValue));
                    if (startNumber > -1) {
                        XmlElementUtil.setAttribute(numberingElement, "t0059", "\u91cd\u65b0\u7f16\u53f7", Boolean.toString(true));
                        XmlElementUtil.setAttribute(numberingElement, "t0059", "\u8d77\u59cb\u7f16\u53f7", Integer.toString(startNumber));
                    }
                }
            }
            if (AttributeTextBuilder.hasFlag(attributes, -319, 64)) {
                XmlElementUtil.setText(XmlElementUtil.addElement(element, "\u5b64\u884c\u63a7\u5236", "t0060"), this.styleManager.isIsolatedParaControl(set) ? "1" : "0");
            }
            if (AttributeTextBuilder.hasFlag(attributes, -319, 128)) {
                XmlElementUtil.addBooleanElement(element, "\u6bb5\u4e2d\u4e0d\u5206\u9875", "t0062", "\u503c", this.styleManager.isNoNewPageInPara(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -319, 256)) {
                XmlElementUtil.addBooleanElement(element, "\u4e0e\u4e0b\u6bb5\u540c\u9875", "t0063", "\u503c", this.styleManager.isInSamePageWithNextPara(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -319, 512)) {
                XmlElementUtil.addBooleanElement(element, "\u6bb5\u524d\u5206\u9875", "t0064", "\u503c", this.styleManager.isNewPageBeforePara(set));
            }
            this.writeBorders(element, set, 1);
            this.writeShading(element, set, 1);
            this.writeTabStops(element, set);
            if (AttributeTextBuilder.hasFlag(attributes, -320, 32)) {
                XmlElementUtil.addBooleanElement(element, "\u5bf9\u9f50\u7f51\u683c", "t0069", "\u503c", this.styleManager.isParaSnapToGrid(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -319, 2048)) {
                XmlElementUtil.addBooleanElement(element, "\u53d6\u6d88\u65ad\u5b57", "t0071", "\u503c", this.styleManager.isNoDispartWord(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -319, 1024)) {
                XmlElementUtil.addBooleanElement(element, "\u53d6\u6d88\u884c\u53f7", "t0072", "\u503c", this.styleManager.isNoLinenumber(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -318, 128)) {
                XmlElementUtil.addBooleanElement(element, "\u5141\u8bb8\u5355\u8bcd\u65ad\u5b57", "t0073", "\u503c", this.styleManager.isAllowEnglishNewLineInWord(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -318, 256)) {
                XmlElementUtil.addBooleanElement(element, "\u884c\u9996\u5c3e\u6807\u70b9\u63a7\u5236", "t0074", "\u503c", this.styleManager.isAllowPunctuationOverflow(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -318, 512)) {
                XmlElementUtil.addBooleanElement(element, "\u662f\u5426\u884c\u9996\u6807\u70b9\u538b\u7f29", "t0075", "\u503c", this.styleManager.isAllowLineStartPuncuationCompress(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -318, 64)) {
                XmlElementUtil.addBooleanElement(element, "\u4e2d\u6587\u4e60\u60ef\u9996\u5c3e\u5b57\u7b26", "t0076", "\u503c", this.styleManager.isControlStartEndChar(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -318, 1024)) {
                XmlElementUtil.addBooleanElement(element, "\u81ea\u52a8\u8c03\u6574\u4e2d\u82f1\u6587\u5b57\u7b26\u95f4\u8ddd", "t0077", "\u503c", this.styleManager.isAutoFitChineseEnglishSpace(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -318, 2048)) {
                XmlElementUtil.addBooleanElement(element, "\u81ea\u52a8\u8c03\u6574\u4e2d\u6587\u4e0e\u6570\u5b57\u95f4\u8ddd", "t0078", "\u503c", this.styleManager.isAutoFitChineseNumberSpace(set));
            }
            if (AttributeTextBuilder.hasFlag(attributes, -320, 16)) {
                XmlElementUtil.addBooleanElement(element, "\u6709\u7f51\u683c\u81ea\u52a8\u8c03\u6574\u53f3\u7f29\u8fdb", "t0195", "\u503c", this.styleManager.isAutoFitRightIndentToGrid(set));
            }
            // This element goes under ownerElement rather than the paragraph properties element
            // and is written only in mode 1 inside a graphic block.
            if (this.inGraphicBlock && this.mode == 1 && AttributeTextBuilder.hasFlag(attributes, -320, 8)) {
                final Element noSpaceElement = XmlElementUtil.addElementWithAttributes(this.ownerElement, "\u5728\u76f8\u540c\u6837\u5f0f\u7684\u6bb5\u843d\u95f4\u4e0d\u6dfb\u52a0\u7a7a\u683c", "w0002", "\u6bb5\u843d\u5f0f\u6837\u5f15\u7528 \u503c");
                XmlElementUtil.setAttribute(noSpaceElement, "w0002", "\u6bb5\u843d\u5f0f\u6837\u5f15\u7528", styleId);
                XmlElementUtil.setAttribute(noSpaceElement, "w0002", "\u503c", Boolean.toString(this.styleManager.isNoSpaceBetweenSamePara(set)));
            }
        }
        catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }
    
    public void writeCompose(final Element element, final ComposeElement composeElement) {
        this.writeComposeWithStyle(element, composeElement, (String)null);
    }
    
    public void writeComposeWithStyle(final Element element, final ComposeElement composeElement, final String s) {
        if (composeElement != null) {
            // State 5 is pushed and the selection narrowed to the compose element's range;
            // restoreState below undoes both, and it is skipped if writeComposeRange throws.
            this.pushState(5);
            this.selectRange(composeElement.getStartOffset(this.context), composeElement.getEndOffset(this.context));
            if (this.mode == 2) {
                // Mode 2 restarts paragraph numbering at 0 for each compose element, so
                // identifiers there are unique only within one compose range.
                this.lastRowIndex = 0;
            }
            this.writeComposeRange(element, composeElement, s);
            this.restoreState();
        }
    }
    
    protected void writeHyperlink(final Element element, final String id, final String target, final String bookmark, final String styleRef, final String visitedStyleRef, final String tip, final String source) {
        final Element linkElement = XmlElementUtil.addElementWithAttributes(element, "\u8d85\u7ea7\u94fe\u63a5", "u0032", "\u6807\u8bc6\u7b26 \u76ee\u6807 \u4e66\u7b7e \u5f0f\u6837\u5f15\u7528 \u5df2\u8bbf\u95ee\u5f0f\u6837\u5f15\u7528 \u63d0\u793a \u94fe\u6e90");
        XmlElementUtil.setAttribute(linkElement, "u0032", "\u6807\u8bc6\u7b26", id);
        XmlElementUtil.setAttribute(linkElement, "u0032", "\u76ee\u6807", target);
        XmlElementUtil.setAttribute(linkElement, "u0032", "\u4e66\u7b7e", bookmark);
        XmlElementUtil.setAttribute(linkElement, "u0032", "\u5f0f\u6837\u5f15\u7528", styleRef);
        XmlElementUtil.setAttribute(linkElement, "u0032", "\u5df2\u8bbf\u95ee\u5f0f\u6837\u5f15\u7528", visitedStyleRef);
        XmlElementUtil.setAttribute(linkElement, "u0032", "\u63d0\u793a", tip);
        XmlElementUtil.setAttribute(linkElement, "u0032", "\u94fe\u6e90", source);
    }
    
    protected void writeParagraphs(final Element element, final Object[] items, final int count, final EXMLWriter exmlWriter, final String s) {
        this.writeParagraph(element, items, count, exmlWriter, s, false);
    }
    
    /**
     * items[0] must be the paragraph and items[1..count-1] its text leaves; a null entry ends the
     * list early. A null array or null first entry writes nothing.
     */
    protected void writeParagraph(final Element parent, final Object[] items, final int count, final EXMLWriter exmlWriter, final String currentName, final boolean closePendingRange) {
        if (items == null) {
            return;
        }
        try {
            if (items[0] == null) {
                return;
            }
            // A paragraph that starts a table is handed over whole to writeTable, and no paragraph
            // element is created for it.
            if (TableUtils.hasTableMarker((Paragraph)items[0], this.context)) {
                this.writeTable(parent, items, exmlWriter);
                return;
            }
            final Element paraElement = XmlElementUtil.addElementWithAttributes(parent, "\u6bb5\u843d", "t0051", "\u6807\u8bc6\u7b26");
            // Mode 1 names paragraphs p0, p1, ...; mode 2 prefixes the given name, giving e.g.
            // "nameGraphc3", or uses the p form when no name is given; mode 0 sets no identifier.
            if (this.mode == 1) {
                XmlElementUtil.setAttribute(paraElement, "t0051", "\u6807\u8bc6\u7b26", this.currentName = "p" + this.lastRowIndex++);
            }
            else if (this.mode == 2) {
                if (currentName != null) {
                    this.currentName = new StringBuffer(currentName).append("graphc").append(this.lastRowIndex++).toString();
                }
                else {
                    this.currentName = "p" + this.lastRowIndex++;
                }
                XmlElementUtil.setAttribute(paraElement, "t0051", "\u6807\u8bc6\u7b26", this.currentName);
            }
            final Paragraph paragraph = (ParagraphElement)items[0];
            this.paraAttributes = paragraph.getAttributes();
            boolean writeOwnStyle = true;
            final int[] revision = this.styleManager.getRevision(paragraph);
            if (revision != null) {
                final short[] attributesForFC = paragraph.getAttributesForFC(this.context);
                // revision type 17: the old paragraph style is written, followed by the revision and the new attributes
                if (revision[1] == 17) {
                    writeOwnStyle = false;
                    // Looks up the pre-revision paragraph attributes by the value stored under key
                    // 16362 in the paragraph's other attributes; an empty or missing result falls
                    // back to the default attribute set.
                    final short[] shorts = this.docHandle.getShorts(268435469, AttributeTextBuilder.getAttributeValue(this.paraAttributes.getOtherAttr(), 16362));
                    // The first style block is written with false and the merged one below with
                    // true, so the old and new paragraph formatting appear in that order around
                    // the revision start.
                    this.writeParagraphStyle(paraElement, (shorts != null && shorts.length > 0) ? new SimpleAttributeSet(shorts) : new SimpleAttributeSet(DefaultAttrs.ATTRIBUTES), false);
                    // Revision author indices are stored zero-based and written one-based, so
                    // stored author 0 is written as 1.
                    this.writeRevisionStart(paraElement, revision[0] + 1, CellUtil.toDateString(this.styleManager.getRevisionTime(revision, 0)), (byte)12);
                    // The new attributes are the paragraph's own FC attributes merged over their
                    // combination with the old style shorts and the current style, so properties
                    // the revision left unchanged still appear in the second style block.
                    final short[] mergedAttributes = AttributeTextBuilder.merge(attributesForFC, AttributeTextBuilder.combine(attributesForFC, shorts, this.currentStyle.getAttributes(this.context), this.context));
                    this.writeParagraphStyle(paraElement, new SimpleAttributeSet(mergedAttributes), true);
                    this.writeBookmarkStart(paraElement, this.indentLevel);
                }
            }
            if (writeOwnStyle) {
                this.writeParagraphStyle(paraElement, this.paraAttributes, false);
            }
            // These counters are reset or advanced once per paragraph before any leaf is written,
            // so per-run state from the previous paragraph is not carried over.
            this.elementCount2 = 0;
            ++this.adjustWidthId;
            this.lastAdjustWidth = 0;
            ++this.kuoHaoId;
            long currOffset = paragraph.getStartOffset(this.context);
            Element element = paraElement;
            for (int i = 1; i < count; ++i) {
                if (items[i] == null) {
                    break;
                }
                final TextLeafElement textLeafElement = (TextLeafElement)items[i];
                // In mode 0 with revision marks present, leaves whose field is hidden are skipped
                // and do not advance currOffset.
                if (this.mode != 0 || !this.hasRevisionMark || !ContentTypeUtil.getInstance().getTextEditor(this.context.getAuxSheet(), 12).getDocument().getAttributeStyleManager().isFieldHidden(textLeafElement.getAttributes())) {
                    // marks the last leaf of the paragraph
                    if (i == count - 1 || items[i + 1] == null) {
                        this.hasShapes = true;
                    }
                    // writeNode returns the element that receives the next leaf, so nested
                    // elements it opens carry over to the following leaves.
                    element = this.writeNode(element, textLeafElement, currOffset, textLeafElement.getText());
                    currOffset += textLeafElement.length();
                }
            }
            // The flag is cleared after the loop even when the last leaf was skipped, so it never
            // leaks into the next paragraph.
            this.hasShapes = false;
            if (exmlWriter != null) {
                // A pending range opened earlier is closed inside this paragraph, and the pending
                // author and attributes are dropped so the range is not closed twice.
                if (this.defaultStyle && closePendingRange) {
                    this.writeRangeEnd(this.wrapSentence(paraElement), 2, this.currentAuthor);
                    this.defaultStyle = false;
                    this.currentAuthor = null;
                    this.pendingAttrs = null;
                }
                // With a streaming writer each paragraph is written, flushed and detached at once,
                // keeping only one paragraph in memory.
                exmlWriter.write(paraElement);
                exmlWriter.flush();
                paraElement.detach();
                // Field entries still on the stack lose their element reference because that
                // element was just detached and written out.
                if (this.fieldStack != null) {
                    for (int j = 0, size = this.fieldStack.size(); j < size; ++j) {
                        this.fieldStack.elementAt(j).element = null;
                    }
                }
            }
        }
        catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }
}
