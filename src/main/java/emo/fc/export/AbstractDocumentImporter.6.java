package emo.fc.export;

import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.StyleParser;
import emo.fc.loader.RunState;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import java.util.HashMap;
import java.util.List;
import orge.dom4j.Element;
import orge.html.sax.IProcessor;

/**
 * Base for importers that read paragraph properties from elements tagged with a locID attribute
 * and write them into paragraph attribute sets through attrManager. The alignment and line-spacing
 * attribute-name lists are cached per instance, so one instance should only read documents whose
 * attrList layout for those fields is the same.
 */
public abstract class AbstractDocumentImporter implements IProcessor {
    /** 段落依赖样式 */
    protected SimpleAttributeSet baseParaStyle;

    protected boolean hasFieldResult;

    protected int lineSpacing;
    /** 按样式名称哈希值索引的段落样式 */
    protected HashMap<Integer, SimpleAttributeSet> indexToParagraph;

    protected int importMode;

    private String[] alignAttrNames;

    /** 行距属性名称集 */
    private String[] attrNames2;

    /** 导入模型 */
    protected AttributeStyleManager attrManager;

    protected int charCount;

    /** 度量单位 */
    protected String unitName;

    /** 样式索引到样式条目的表 */
    protected IntHashtable2 pageTemplate;

    /** 当前模型 */
    protected SimpleAttributeSet currentModel;

    /** 样式依赖关系缓冲 */
    protected IntArrayList bodyBuffer;

    /**
     * 说明：读取段落级别/对齐/间距等属性。
     */
    public void parseParaAttributes(Element paraEle, SimpleAttributeSet paraStyle, boolean applyChange, int addStyleIndex, boolean isTemplate) {
        // Any exception thrown while reading a child is logged and ends the whole call. Attributes
        // already written to paraStyle stay, but the later children, the template lookup, the
        // merge and the tab step are all skipped. This includes a null template entry at the
        // currentModel lookup below.
        try {
            List children =  paraEle.elements();
            int size = children.size();

            boolean isDepended = false;
            boolean hasTab = false;

            // Children are handled in document order. If two children carry the same locID, the
            // later one overwrites what the earlier one set.
            for (int i = 0; i < size; i++) {
                Element element = (Element) children.get(i);
                String locId = element.attributeValue("locID");

                if ("t0054".equals(locId)) {// 字段：段落级别

                    String paraLevel = element.getText();
                    if (StyleParser.hasText(paraLevel)) {

                        int paraLevelValue = ColorUtil.parseIntOr(paraLevel, -1);

                        if (importMode == 1) {// 常规模式
                            // Mode 1 shifts the level up by one, so input 0..8 becomes 1..9.
                            // Anything else, including the -1 returned for unparsable text,
                            // becomes level 0.
                            paraLevelValue++;
                            if (paraLevelValue >= 1 && paraLevelValue <= 9) {
                                attrManager.setParaLevel(paraStyle, paraLevelValue);
                            } else {
                                attrManager.setParaLevel(paraStyle, 0);
                            }
                        } else {// 其它模式
                            // When isSupported() returns false, mode 2 skips only this child, and
                            // the level is left untouched.
                            if (importMode == 2 && !isSupported()) {
                                continue;
                            }
                            // Other modes keep 0..8 as given and map anything out of range,
                            // including -1, to level 1.
                            if (paraLevelValue >= 0 && paraLevelValue <= 8) {
                                attrManager.setParaLevel(paraStyle, paraLevelValue);
                            } else {
                                attrManager.setParaLevel(paraStyle, 1);
                            }
                        }
                    }
                }
                else if ("t0055".equals(locId)) {// 字段组：对齐方式

                    String fieldName = element.attributeValue("attrList");

                    // The name list comes from the first alignment element this instance sees. The
                    // attrList of later elements, even in later calls, is ignored while the cache
                    // holds two names.
                    if (alignAttrNames == null) {
                        alignAttrNames = ColorUtil.splitAttrList(fieldName);
                    }
                    // An attrList that does not split into exactly two names clears the cache, so
                    // the next alignment element is split again. This element is skipped.
                    if (alignAttrNames.length != 2) {
                        alignAttrNames = null;
                        continue;
                    }

                    // 标准字段：英文对齐
                    fieldName = alignAttrNames[0];
                    String engAlignType = element.attributeValue(fieldName);

                    if (StyleParser.hasText(engAlignType)) {
                        // The position of the name within distributedAlignments is the align type
                        // stored. An unknown name returns -1 and leaves the alignment unchanged.
                        int engAlignInt = ColorUtil.indexOfName(UofConstants.distributedAlignments, engAlignType);
                        if (engAlignInt != -1) {
                            attrManager.setParaAlignType(paraStyle, engAlignInt);
                        }
                    }

                    // 标准字段：中文对齐
                    fieldName = alignAttrNames[1];
                    String chAlignType = element.attributeValue(fieldName);

                    if (StyleParser.hasText(chAlignType)) {

                        // The Chinese alignment is looked up in a separate table, textAnchors, so
                        // the two values are mapped independently.
                        int chAlignInt = ColorUtil.indexOfName(UofConstants.textAnchors, chAlignType);
                        if (chAlignInt != -1) {
                            attrManager.setChineseAlignType(paraStyle, chAlignInt);
                        }
                    }
                }
                else if ("t0056".equals(locId)) {// 字段组：缩进

                    List indentChildren = element.elements();
                    int indentGroupSize = indentChildren.size();

                    for (int j = 0; j < indentGroupSize; j++) {
                        Element indentGroup = (Element) indentChildren.get(j);
                        String indentEleLocId = indentGroup.attributeValue("locID");

                        if ("t0182".equals(indentEleLocId)) {//缩进：从文本之前
                            List children2 = indentGroup.elements();
                            int size2 = children2.size();

                            for (int k = 0; k < size2; k++) {
                                Element element2 = (Element) children2.get(k);
                                String locId2 = element2.attributeValue("locID");

                                if ("t0185".equals(locId2)) {//左缩进
                                    String fieldName = element2.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    // The attrList must name exactly one attribute. Otherwise the
                                    // field is ignored. Every single-value field below follows the
                                    // same rule.
                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {

                                            // Unparsable text becomes 0.0 before conversion, so a
                                            // bad value sets a zero indent instead of skipping the
                                            // field.
                                            float floatValue = ColorUtil.parseFloatOr( fieldElemValue, 0.0F);
                                            float floatValue2 = (float) ColorUtil.convertUnit(floatValue, unitName);
                                            // The indent is converted from unitName first and only
                                            // then capped at 1584, so the cap applies to converted
                                            // units.
                                            floatValue2 = clamp(floatValue2, 1584.0F);

                                            attrManager.setParaLeftIndent(paraStyle, floatValue2);
                                        }
                                    }
                                }
                                else if ("t0186".equals(locId2)) {
                                    String fieldName = element2.attributeValue("attrList");//左缩进(字符)
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);
                                            // Character-based indents are not unit-converted.
                                            // Their cap is 316.8 instead of 1584.
                                            floatValue = clamp(floatValue, 316.8F);

                                            attrManager.setParaLeftIndentByChar(paraStyle, floatValue);
                                        }
                                    }
                                }
                            }
                        }
                        else if ("t0183".equals(indentEleLocId)) {//缩进：从文本之后
                            List children2 = indentGroup.elements();
                            int size2 = children2.size();

                            for (int k = 0; k < size2; k++) {
                                Element element2 = (Element) children2.get(k);
                                String locId2 = element2.attributeValue("locID");

                                if ("t0187".equals(locId2)) {
                                    String fieldName = element2.attributeValue("attrList");//右缩进
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);
                                            floatValue = (float) ColorUtil.convertUnit(floatValue, unitName);
                                            floatValue = clamp(floatValue, 1584.0F);

                                            attrManager.setParaRightIndent(paraStyle, floatValue);
                                        }
                                    }
                                }
                                else if ("t0188".equals(locId2)) {
                                    String fieldName = element2.attributeValue("attrList");//右缩进（字符）
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);
                                            floatValue = clamp(floatValue, 316.8F);

                                            attrManager.setParaRightIndentByChar(paraStyle, floatValue);
                                        }
                                    }
                                }
                            }
                        }
                        else if ("t0184".equals(indentEleLocId)) {//缩进：首行缩进

                            List children2 = indentGroup.elements();
                            int size2 = children2.size();

                            for (int k = 0; k < size2; k++) {
                                Element element2 = (Element) children2.get(k);
                                String locId2 = element2.attributeValue("locID");

                                if ("t0189".equals(locId2)) {//首行缩进
                                    String fieldName = element2.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);
                                            float floatValue2 = (float) ColorUtil.convertUnit(floatValue, unitName);

                                            // The sign picks the indent type: zero or positive
                                            // gives type 1, negative gives type 2. The signed
                                            // value itself is stored, so -2000 after conversion is
                                            // stored as type 2 with -1584.
                                            if (floatValue2 >= 0.0F) {
                                                int indentType = 1;

                                                if (floatValue2 > 1584.0F) {// 超出限值
                                                    floatValue2 = 1584.0F;
                                                }
                                                attrManager.setParaSpecialIndentType(paraStyle, indentType);
                                            } else {
                                                int indentType = 2;

                                                if (floatValue2 < -1584.0F) {// 超出限值
                                                    floatValue2 = -1584.0F;
                                                }
                                                attrManager.setParaSpecialIndentType(paraStyle, indentType);
                                            }
                                            attrManager.setParaSpecialIndentValue(paraStyle, floatValue2);
                                        }
                                    }
                                }
                                else if ("t0190".equals(locId2)) {//首行缩进(字符)
                                    String fieldName = element2.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);

                                            // Same sign rule as the length form, capped at 316.8
                                            // characters either way. For example, -400 becomes
                                            // type 2 with -316.8.
                                            if (floatValue >= 0.0F) {
                                                int indentType = 1;

                                                if (floatValue > 316.8F) {//超出限值
                                                    floatValue = 316.8F;
                                                }
                                                attrManager.setParaSpecialIndentType(paraStyle, indentType);
                                            } else {
                                                int indentType = 2;

                                                if (floatValue < -316.8F) {// 超出限值
                                                    floatValue = -316.8F;
                                                }
                                                attrManager.setParaSpecialIndentType(paraStyle, indentType);
                                            }
                                            attrManager.setParaSpecialIndentByChar(paraStyle, floatValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if ("t0057".equals(locId)) {//行距

                    String fieldName = element.attributeValue("attrList");//行距

                    // The name list is cached like alignAttrNames. The first line-spacing element
                    // decides which two attributes hold the type and the value.
                    if (attrNames2 == null) {
                        attrNames2 = ColorUtil.splitAttrList(fieldName);
                    }
                    if (attrNames2.length != 2) {
                        attrNames2 = null;
                        continue;
                    }
                    // 行距类型
                    String fieldElemName = attrNames2[0];
                    String fieldElemValue = element.attributeValue(fieldElemName);

                    // The type is read even when the value text is empty. setParaLineSpaceType
                    // below is then called with it anyway.
                    int typeValue = ColorUtil.parseInt(fieldElemValue);

                    fieldElemName = attrNames2[1];
                    fieldElemValue = element.attributeValue(fieldElemName);

                    if (StyleParser.hasText(fieldElemValue)) {
                        float lineSpaceValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);

                        // 行距值
                        if (typeValue == 3 || typeValue == 4) {// 值

                            // Types 3 and 4 carry a length, so only they go through unit
                            // conversion.
                            lineSpaceValue = (float) ColorUtil.convertUnit(lineSpaceValue, unitName);
                            attrManager.setParaLineSpaceValue(paraStyle, lineSpaceValue);
                        }
                        else if (typeValue == 5) {// 倍数

                            // A multiple is compared as a whole percentage, truncated. 1.5 gives
                            // 150 and becomes type 1 with no value stored. 2.5 gives 250, so it
                            // keeps type 5 and stores 2.5.
                            int enumValue = (int) (100.0F * lineSpaceValue);

                            if (enumValue == 100) {// 单倍
                                typeValue = 0;
                            }
                            else if (enumValue == 150) {// 1.5倍
                                typeValue = 1;
                            }
                            else if (enumValue == 200) {// 双倍
                                typeValue = 2;
                            }
                            else {// 其它
                                attrManager.setParaLineSpaceValue(paraStyle, lineSpaceValue);
                            }
                        }
                    }
                    // This runs for every well-formed line-spacing element, so type 5 reaches the
                    // model only as a non-standard multiple.
                    attrManager.setParaLineSpaceType(paraStyle, typeValue);
                }
                else if ("t0058".equals(locId)) {//段落间距

                    List paraIndentlist = element.elements();
                    int size2 = paraIndentlist.size();

                    for (int k = 0; k < size2; k++) {
                        Element element2 = (Element) paraIndentlist.get(k);
                        String locId2 = element2.attributeValue("locID");

                        if ("t0196".equals(locId2)) {//段前间距

                            List beforeSpaElements =  element2.elements();
                            int size3 = beforeSpaElements.size();

                            for (int m = 0; m < size3; m++) {
                                Element paraBeforeSApaceEle = (Element) beforeSpaElements.get(m);
                                String baseElementStyle = paraBeforeSApaceEle.attributeValue("locID");

                                if ("t0198".equals(baseElementStyle)) {//段前间距自动
                                    // Auto spacing also writes a fixed 5.0 as the before-space
                                    // value.
                                    attrManager.setParaIsBeforeSpaceAuto(paraStyle, true);
                                    attrManager.setParaBeforeSpace(paraStyle, 5.0F);
                                }
                                else if ("t0199".equals(baseElementStyle)) {//手工段前间距(度量单位)
                                    String fieldName = paraBeforeSApaceEle.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = paraBeforeSApaceEle.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);
                                            floatValue = (float) ColorUtil.convertUnit(floatValue, unitName);

                                            // A negative converted value is dropped completely.
                                            // The auto flag keeps whatever it held before.
                                            if (floatValue >= 0.0F) {// 大于0

                                                if (floatValue > 1584.0F) {// 超出限值
                                                    floatValue = 1584.0F;
                                                }
                                                // A manual value turns auto off before storing, so a
                                                // later manual child overrides an earlier auto
                                                // child.
                                                attrManager.setParaIsBeforeSpaceAuto(paraStyle, false);
                                                attrManager.setParaBeforeSpace(paraStyle, floatValue);
                                            }
                                        }
                                    }
                                }
                                else if ("t0200".equals(baseElementStyle)) {//手工段前间距(字符)
                                    String fieldName = paraBeforeSApaceEle.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = paraBeforeSApaceEle.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);

                                            // Character spacing is not unit-converted. Negative
                                            // values are dropped and the cap is 316.8.
                                            if (floatValue >= 0.0F) {// 大于0

                                                if (floatValue > 316.8F) {// 超出限值
                                                    floatValue = 316.8F;
                                                }
                                                attrManager.setParaIsBeforeSpaceAuto(paraStyle, false);
                                                attrManager.setParaBeforeSpaceByChar(paraStyle, floatValue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if ("t0197".equals(locId2)) {//段后间距
                            List afterSpaList = element2.elements();
                            int size3 = afterSpaList.size();

                            for (int m = 0; m < size3; m++) {
                                Element afterSpaceEle = (Element) afterSpaList.get(m);
                                String afterSpaceEleId = afterSpaceEle.attributeValue("locID");

                                if ("t0201".equals(afterSpaceEleId)) {//段后间距自动
                                    // Auto after-space mirrors before-space and also stores a
                                    // fixed 5.0.
                                    attrManager.setParaIsAfterSpaceAuto(paraStyle, true);
                                    attrManager.setParaAfterSpace(paraStyle, 5.0F);
                                }
                                else if ("t0202".equals(afterSpaceEleId)) {//手工段后间距(度量单位)
                                    String fieldName = afterSpaceEle.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = afterSpaceEle.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);
                                            floatValue = (float) ColorUtil.convertUnit(floatValue, unitName);

                                            // A negative converted value is ignored, and the auto
                                            // flag is left as it was.
                                            if (floatValue >= 0.0F) {// 大于0

                                                if (floatValue > 1584.0F) {// 超出限值
                                                    floatValue = 1584.0F;
                                                }

                                                attrManager.setParaIsAfterSpaceAuto(paraStyle, false);
                                                attrManager.setParaAfterSpace(paraStyle, floatValue);
                                            }
                                        }
                                    }
                                }
                                else if ("t0203".equals(afterSpaceEleId)) {// 手工段后间距(字符)
                                    String fieldName = afterSpaceEle.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = afterSpaceEle.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloatOr(fieldElemValue, 0.0F);

                                            if (floatValue >= 0.0F) {// 大于0

                                                if (floatValue > 316.8F) {//超出限值
                                                    floatValue = 316.8F;
                                                }

                                                attrManager.setParaIsAfterSpaceAuto(paraStyle, false);
                                                attrManager.setParaAfterSpaceByChar(paraStyle, floatValue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if ("t0059".equals(locId)) {// 段落编号(项目符号列表)

                    // addStyleIndex is used only here and is passed through for bullet parsing.
                    parseBullet(element, paraStyle, addStyleIndex);
                }
                else if ("t0060".equals(locId)) {// 孤行控制

                    String isolated = element.getText();
                    if (StyleParser.hasText(isolated)) {
                        // Unlike most boolean fields, this one reads the element text rather than
                        // an attribute named in attrList.
                        attrManager.setIsolatedParaControl(paraStyle, ColorUtil.parseBool(isolated));
                    }
                }
                else if ("t0062".equals(locId)) {// 段中不分页

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue = element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setNoNewPageInPara(paraStyle, ColorUtil.parseBool(fieldElemValue));
                        }
                    }
                }
                else if ("t0063".equals(locId)) {//与下段同页
                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue = element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setInSamePageWithNextPara(paraStyle, ColorUtil.parseBool(fieldElemValue));
                        }
                    }
                }
                else if ("t0064".equals(locId)) {//段前分页

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setNewPageBeforePara(paraStyle, ColorUtil.parseBool(fieldElemValue));
                        }
                    }
                }
                else if ("t0065".equals(locId)) {// 段落边框
                    applyBorderAttributes( element, paraStyle, 1);
                }
                else if ("t0066".equals(locId)) {//底纹
                    applyShading( element, paraStyle, 1);
                }
                else if ("t0067".equals(locId)) {//制表符

                    readTabset( element, paraStyle);
                    // This tells the mode-1 tab step after the loop whether this paragraph defined
                    // its own tab stops.
                    hasTab = true;
                }
                else if ("t0069".equals(locId)) {//对齐到网格
                    String fieldName = element.attributeValue("attrList");
                    String[]attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setParaSnapToGrid(paraStyle, ColorUtil.parseBool(fieldElemValue));
                        }
                    }
                }
                else if ("t0071".equals(locId)) {//禁止断字

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setNoDispartWord(paraStyle, ColorUtil.parseBool(fieldElemValue));
                        }
                    }
                }
                else if ("t0072".equals(locId)){//隐藏行号

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setNoLinenumber(paraStyle, ColorUtil.parseBool(fieldElemValue));
                        }
                    }
                }
                else if ("t0073".equals(locId)) {//允许使用西文在单词中间换行
                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setAllowEnglishNewLineInWord(paraStyle, ColorUtil.parseBool(fieldElemValue));
                        }
                    }
                }
                else if ("t0074".equals(locId)){//允许标点溢出

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            // These typography flags fall back to true through parseBoolOr, while
                            // the other boolean fields use parseBool.
                            attrManager.setAllowPunctuationOverflow(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0075".equals(locId)){//允许行首标点压缩

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setAllowLineStartPuncuationCompress(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0076".equals(locId)) {//控制首尾字符

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setControlStartEndChar(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0077".equals(locId)) {//自动调整中文和英文的间距

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setAutoFitChineseEnglishSpace(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0078".equals(locId)) {//自动调整中文与数字的间距

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setAutoFitChineseNumberSpace(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0195".equals(locId)){// 如果定义了文档网格,则对右缩进进行调整

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitAttrList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)){
                            attrManager.setAutoFitRightIndentToGrid(paraStyle, ColorUtil.parseBool(fieldElemValue));
                        }
                    }
                }
                else if ("u0066".equals(locId)) {//自动编号信息
                    List familys = element.elements();
                    int n = familys.size();

                    for (int j = 0; j < n; j++) {
                        Element elem = (Element) familys.get(j);
                        String id = elem.attributeValue("locID");

                        if ("u0067".equals(id)) {
                            String list = elem.getText();

                            // The text is compared ignoring case with a fixed string. Only an
                            // exact match hides numbering. Mode 2 sets a hide flag, and the other
                            // modes clear the numbering by setting BN index -1.
                            if ("\u81ea\u52a8\u7f16\u53f7\u4fe1\u606f".equalsIgnoreCase(list)){// 隐藏自动编号
                                if (importMode == 2) {
                                    attrManager.setHideBulletNumber(paraStyle, true);
                                }
                                else {
                                    attrManager.setBNIndex(paraStyle, -1);
                                }
                            }
                        }
                    }
                }
                else if ("t0086".equals(locId)){//依赖样式
                    // parseBasedStyle may replace currentModel. Marking the paragraph as depended
                    // stops the template lookup after the loop from overwriting that result.
                    parseBasedStyle(element, applyChange);
                    isDepended = true;
                }
            }

            // 没有依赖样式时，从样式表中取得当前模型
            if (isTemplate && !isDepended && hasFieldResult) {
                // Only for template paragraphs without a based style, and only when hasFieldResult
                // is set. The lineSpacing field is used as the key into pageTemplate, and the
                // stored model is copied into currentModel.
                currentModel = ((RunState) pageTemplate.get(lineSpacing)).model.copy();
            }

            // 继承父属性
            if (applyChange) {
                // The merge runs after every child is read, so it uses the currentModel produced
                // by the based-style step or by the template lookup above.
                AttributeTextBuilder.mergeAttributes(paraStyle, currentModel);
            }

            // 模式1：处理段落制表符
            if (importMode == 1) {
                // Tab stops are finalised last in mode 1, after the merge, and they depend on
                // whether a tab element was seen.
                applyTabStops(paraStyle, hasTab);
            }
        } catch( Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    /**
     * 对象名称： 段落依赖样式
     *
     * 属性名称：依赖段落样式
     */
    @SuppressWarnings("unchecked")
    protected void parseBasedStyle(Element element, boolean applyChange) {

        // 模式2：以基础段落样式为起点
        if (importMode == 2 && baseParaStyle != null) {
            // Resolves the based-style reference of a paragraph into currentModel, then applies
            // font attributes to it. In mode 2 a non-null baseParaStyle is cloned as the starting
            // model, which replaces any earlier currentModel even if the reference below cannot be
            // resolved.
            currentModel = (SimpleAttributeSet) baseParaStyle.clone();
        }

        // 处理段落依赖
        String fieldName = element.attributeValue("attrList");
        String [] attrNames = ColorUtil.splitAttrList(fieldName);

        if (attrNames.length == 1) {
            String fieldElemValue = element.attributeValue(attrNames[0]);

            if (StyleParser.hasText(fieldElemValue)) {

                // A result above -1 means the referenced name resolved to a style index.
                int index = lookupIndex(fieldElemValue);
                if (index > -1) {
                    // Outside mode 1, or when changes are not applied, only the based-style index
                    // is recorded on currentModel. In mode 1 with applyChange, the referenced
                    // template model is copied in instead. If that template entry is null,
                    // currentModel stays as it was.
                    if (importMode != 1|| !applyChange) {
                        attrManager.setBasedStyle(currentModel, index);

                        // bodyBuffer collects each based-style index at most once, no matter how
                        // many paragraphs refer to it.
                        if (!bodyBuffer.contains(index)) {
                            bodyBuffer.append(index);
                        }
                    }
                    else {
                        RunState model = (RunState) pageTemplate.get(index);
                        if( model != null) {
                            currentModel = model.model.copy();
                        }
                    }
                }
                // 按样式名称查找
                else if (importMode == 2 && indexToParagraph != null) {

                    // The map is keyed by the hashCode of the style name, so two names with equal
                    // hash codes resolve to the same entry. This local hides the field of the same
                    // name, and the field is not changed here.
                    SimpleAttributeSet baseParaStyle = indexToParagraph.get( fieldElemValue.hashCode());
                    if (baseParaStyle != null) {
                        // An existing model takes the named style's attributes by merge. Without
                        // one, the entry is cloned so currentModel is not the map's own instance.
                        if (currentModel != null) {
                            AttributeTextBuilder.mergeAttributes(currentModel, baseParaStyle);
                        }
                        else {
                            currentModel = (SimpleAttributeSet)baseParaStyle.clone();
                        }
                    }
                }
            }
        }
        // Font attributes are applied even when no based style was found. currentModel must
        // therefore be set before this point on every path that reaches it.
        applyFontAttributes( element, currentModel);
    }
}
