package emo.fc.export;

import com.android.a.a.g;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.core.DefaultAttrs;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.HashMap;
import java.util.List;
import orge.dom4j.Element;
import orge.html.sax.IProcessor;

/**
 * 文本文档格式处理
 */
public abstract class AbstractDocumentImporter implements IProcessor {
    /**
     * Import modes: IMPORT_WORD applies based-style names in applyBasedStyle, while IMPORT_OTHER
     * skips border distances, reads font colors for character styles and keeps every paragraph
     * style in slot 53 of dataStore.
     */
    protected static final int IMPORT_WORD = 1;
    protected static final int IMPORT_OTHER = 2;
    protected String unitName;
    protected int importMode;
    protected WPDocument document2;
    protected DoorsRecord dataStore;
    protected AttributeStyleManager attrManager;
    protected int charCount;
    private String basedStyleName;
    private int lastIndex;
    protected SimpleAttributeSet currentModel;
    protected DocumentState composeContext;
    private HashMap<String, String> bookmarkAliases;
    protected HashMap<TextStyle, String> attrTexts;

    /**
     * Reads per-level character style settings into the TextStyle objects already stored in
     * dataStore at slots 53 to 61, so readParaAttrs must have filled those slots first.
     */
    private void readCharStyles(Element self, int styleIndex) {
        List elements = self.elements();
        // A missing child list counts as no children, so the loop does nothing.
        int size = (elements == null ? 0 : elements.size());
        for (int i = 0; i < size; i++) {
            Element e = (Element) elements.get(i);
            String tag = e.attributeValue("locID");
            if ("w0004".equals(tag)) {
                String[] attrNames = LayoutContext.splitAttrList(e
                        .attributeValue("attrList"));
                int count = attrNames.length;
                if (count == 3) {
                    // Input levels are 1-based and become 0 to 8 here, so "1" maps to slot 53 and
                    // "9" to slot 61; anything else is ignored.
                    int level = LayoutContext.parseInt(
                            e.attributeValue(attrNames[0]), 0) - 1;
                    if (level > -1 && level < 9) {
                        TextStyle style = (TextStyle) dataStore.getValue(53
                                + level, styleIndex);
                        if (style != null) {
                            String numValue = e.attributeValue(attrNames[1]);
                            if (StyleParser.hasText(numValue)) {
                                int len = LayoutContext.parseInt(numValue, -1);
                                // Only a positive count is applied; an unparsable value gives -1
                                // and leaves the style as it was.
                                if (len > 0) {
                                    style.setCount(len);
                                    // An empty ranges array is set so that readFontColor later
                                    // merges into an array instead of replacing a null.
                                    if (style.getRanges() == null) {
                                        style.setRanges(new short[0]);
                                    }
                                }
                            }
                            String baseValue = e.attributeValue(attrNames[2]);
                            if (StyleParser.hasText(baseValue)) {
                                int base = LayoutContext.parseInt(baseValue, -1);
                                // A base is kept as the marker only when it is 1 or more and below
                                // this level, e.g. base 2 at level 4; any other parsed value
                                // unlocks the style.
                                if (base > 0 && base < level) {
                                    style.setMarker((byte) base);
                                } else {
                                    style.setLocked(false);
                                }
                            }
                            if (importMode == IMPORT_OTHER) {
                                readFontColor(e, style);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 读出字体数据
     */
    private void readFontData(Element self, FontDescriptor font,
                              byte gulim) {
        List elements = self.elements();
        int size = elements.size();
        byte[] data = null;
        for (int i = 0; i < size; i++) {
            Element e = (Element) elements.get(i);
            String tag = e.attributeValue("locID");
            if ("w0033".equals(tag)) {
                String[] attrNames = LayoutContext.splitAttrList(e
                        .attributeValue("attrList"));
                int count = attrNames.length;
                if (count == 10) {
                    byte[] texture = new byte[10];
                    // Each of the ten values is cut to its low byte, so 300 becomes 44, and a
                    // missing or unparsable value becomes 0.
                    for (int k = 0; k < 10; k++) {
                        String value = e.attributeValue(attrNames[k]);
                        int number = NumberParser2.parseInt(value, 0);
                        texture[k] = (byte) number;
                    }
                    font.setPanose(texture);
                }
            } else if ("w0034".equals(tag)) {
                String[] attrNames = LayoutContext.splitAttrList(e
                        .attributeValue("attrList"));
                int count = attrNames.length;
                if (count == 6) {
                    // first byte, then six big-endian ints
                    data = new byte[25];
                    data[0] = gulim;
                    String value = e.attributeValue(attrNames[0]);
                    int w = NumberParser2.parseInt(value, 0);
                    data[1] = (byte) ((w >> 24) & 0xff);
                    data[2] = (byte) ((w >> 16) & 0xff);
                    data[3] = (byte) ((w >> 8) & 0xff);
                    data[4] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[1]);
                    w = NumberParser2.parseInt(value, 0);
                    data[5] = (byte) ((w >> 24) & 0xff);
                    data[6] = (byte) ((w >> 16) & 0xff);
                    data[7] = (byte) ((w >> 8) & 0xff);
                    data[8] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[2]);
                    w = NumberParser2.parseInt(value, 0);
                    data[9] = (byte) ((w >> 24) & 0xff);
                    data[10] = (byte) ((w >> 16) & 0xff);
                    data[11] = (byte) ((w >> 8) & 0xff);
                    data[12] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[3]);
                    w = NumberParser2.parseInt(value, 0);
                    data[13] = (byte) ((w >> 24) & 0xff);
                    data[14] = (byte) ((w >> 16) & 0xff);
                    data[15] = (byte) ((w >> 8) & 0xff);
                    data[16] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[4]);
                    w = NumberParser2.parseInt(value, 0);
                    data[17] = (byte) ((w >> 24) & 0xff);
                    data[18] = (byte) ((w >> 16) & 0xff);
                    data[19] = (byte) ((w >> 8) & 0xff);
                    data[20] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[5]);
                    w = NumberParser2.parseInt(value, 0);
                    data[21] = (byte) ((w >> 24) & 0xff);
                    data[22] = (byte) ((w >> 16) & 0xff);
                    data[23] = (byte) ((w >> 8) & 0xff);
                    data[24] = (byte) (w & 0xff);
                }
            }
        }
        // Without a valid w0034 child, the signature is only the gulim byte, so setSignature
        // always receives at least one byte.
        if (data == null) {
            data = new byte[1];
            data[0] = gulim;
        }
        font.setSignature(data);
    }

    /**
     * Merges font color schemes from w0027/w0030 children into the style's ranges. Only values 0
     * to 7 are accepted; others, and unparsable text (which gives -1), are ignored.
     */
    private void readFontColor(Element self, TextStyle style) {
        List elements = self.elements();
        // One attribute set is shared by every matching child, so each merge works from the same
        // accumulating set.
        SimpleAttributeSet attrs = new SimpleAttributeSet(
                DefaultAttrs.DEFAULT);
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            Element e = (Element) elements.get(i);
            String tag = e.attributeValue("locID");
            if ("w0027".equals(tag)) {
                List es = e.elements();
                if (e != null) {
                    int count = es.size();
                    for (int j = 0; j < count; j++) {
                        Element child = (Element) es.get(j);
                        tag = child.attributeValue("locID");
                        if ("w0030".equals(tag)) {
                            String[] attrNames = LayoutContext.splitAttrList(child
                                    .attributeValue("attrList"));
                            int num = attrNames.length;
                            if (num == 1) {
                                String value = child
                                        .attributeValue(attrNames[0]);
                                if (StyleParser.hasText(value)) {
                                    int colorVal = NumberParser2.parseInt(
                                            value, -1);
                                    if (colorVal >= 0 && colorVal <= 7) {
                                        attrManager.setFontColorScheme(
                                                attrs, colorVal);
                                        // Null ranges take the new attributes as they are;
                                        // existing ranges are merged, so earlier entries set by
                                        // readCharStyles are kept.
                                        short[] old = style.getRanges();
                                        style.setRanges(old == null ? attrs
                                                .getAttributes(document2)
                                                : AttributeTextBuilder
                                                .mergeRecords(old, attrs
                                                        .getAttributes(document2)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the border record for one side (0 left, 1 top, 2 right, 3 bottom). It returns an
     * empty array when the line type is unknown or the width is not positive. Distances are read
     * only when mode is not IMPORT_OTHER.
     */
    private short[] readBorder(Element self, SimpleAttributeSet attrs,
                               int mode, int side) {
        short[] rec = attrManager.getBorderSetting(attrs);
        String[] attrNames = LayoutContext.splitAttrList(self
                .attributeValue("attrList"));
        float width = 0f;
        int lineType = 0;
        g color = null;
        int attrNum = attrNames.length;
        // side: 0 left, 1 top, 2 right, 3 bottom
        if (attrNum == 6) {
            String value = self.attributeValue(attrNames[0]);
            if (value != null && value.length() > 0) {
                lineType = LayoutContext.parseBorderType(value,
                        self.attributeValue(attrNames[1]));
                // An unrecognized line type ends the method before setBorderSetting, so attrs
                // keeps its previous border record.
                if (lineType == -1) {
                    return new short[0];
                }
            }
            value = self.attributeValue(attrNames[2]);
            if (value != null && value.length() > 0) {
                width = (float) LayoutContext.toPoints(
                        LayoutContext.parseFloat(value, 0f), unitName);
            }
            if (mode != IMPORT_OTHER) {
                value = self.attributeValue(attrNames[3]);
                if (value != null && value.length() > 0) {
                    float dis = (float) LayoutContext.toPoints(
                            LayoutContext.parseFloat(value, 0f), unitName);
                    // The distance is clamped to 0 to 31 points, so -5 becomes 0 and 40 becomes
                    // 31.
                    dis = dis < 0 ? 0 : (dis > 31 ? 31 : dis);
                    switch (side) {
                        case 1:
                            rec = attrManager.setBorderDistanceTop(rec,
                                    dis);
                            break;
                        case 2:
                            rec = attrManager.setBorderDistanceRight(rec,
                                    dis);
                            break;
                        case 3:
                            rec = attrManager.setBorderDistanceBottom(
                                    rec, dis);
                            break;
                        case 0:
                            rec = attrManager.setBorderDistanceLeft(rec,
                                    dis);
                            break;
                    }
                }
            }
            value = self.attributeValue(attrNames[4]);
            if (value != null && value.length() > 0) {
                color = LayoutContext.parseColor(value);
                if (color == null) {
                    // A color that is present but unparsable falls back to g.j; a missing color
                    // leaves it null.
                    color = g.j;
                }
            }
            value = self.attributeValue(attrNames[5]);
            if (value != null && value.length() > 0) {
                if (LayoutContext.parseBoolean(value)) {
                    rec = attrManager.setBorderHasShadow(rec, true);
                }
            }
        } else if (attrNum == 5) {
            String value = self.attributeValue(attrNames[0]);
            if (value != null && value.length() > 0) {
                lineType = LayoutContext.parseLineStyle(value);
                if (lineType == -1) {
                    return new short[0];
                }
            }
            value = self.attributeValue(attrNames[1]);
            if (value != null && value.length() > 0) {
                width = (float) LayoutContext.toPoints(
                        LayoutContext.parseDouble(value, 0.0), unitName);
            }
            if (mode != IMPORT_OTHER) {
                value = self.attributeValue(attrNames[2]);
                if (value != null && value.length() > 0) {
                    // A missing or unparsable distance parses as -1, and anything outside 0 to 31
                    // points is replaced by a default: 1 for top and bottom, 4 for left and right.
                    float dis = (float) LayoutContext.toPoints(
                            LayoutContext.parseDouble(value, -1.0), unitName);
                    switch (side) {
                        case 1:
                            rec = attrManager
                                    .setBorderDistanceTop(rec,
                                            dis < 0 || dis > 31 ? 1 : dis);
                            break;
                        case 2:
                            rec = attrManager
                                    .setBorderDistanceRight(rec,
                                            dis < 0 || dis > 31 ? 4 : dis);
                            break;
                        case 3:
                            rec = attrManager.setBorderDistanceBottom(
                                    rec, dis < 0 || dis > 31 ? 1 : dis);
                            break;
                        case 0:
                            rec = attrManager
                                    .setBorderDistanceLeft(rec,
                                            dis < 0 || dis > 31 ? 4 : dis);
                            break;
                    }
                }
            }
            value = self.attributeValue(attrNames[3]);
            if (value != null && value.length() > 0) {
                color = LayoutContext.parseColor(value);
                if (color == null) {
                    color = g.j;
                }
            }
            value = self.attributeValue(attrNames[4]);
            if (value != null && value.length() > 0) {
                if (LayoutContext.parseBoolean(value)) {
                    rec = attrManager.setBorderHasShadow(rec, true);
                }
            }
        }
        // Distance and shadow reach attrs only here, before rec is rebuilt below.
        attrManager.setBorderSetting(attrs, rec);
        if (width > 0) {
            // The returned record starts from null instead of rec, so it carries only line type,
            // width and color.
            rec = attrManager.setBorderLineType(lineType, null);
            rec = attrManager.setBorderWidth(width, rec);
            rec = attrManager.setBorderColor(color, rec);
        } else {
            return new short[0];
        }
        return rec;
    }

    /**
     * 根据XML元素生成简单样式对象
     */
    private void readParaAttrs(Element self, int styleIndex) {
        TextStyle style = new TextStyle();
        int lvl = 0;
        try {
            List styleElements = self.elements();
            String[] attrNames = LayoutContext.splitAttrList(self
                    .attributeValue("attrList"));
            int count = attrNames.length, index = 0;
            // With a different attribute count, lvl stays 0 and the style ends up in slot 53.
            if (count == 3) {
                lvl = LayoutContext.parseInt(
                        self.attributeValue(attrNames[0]), 0) - 1;
                if (lvl < 0 || lvl > 8) {
                    return;
                }
                String value = self.attributeValue(attrNames[1]);
                if (StyleParser.hasText(value)) {
                    // The position of the matching alignment name becomes the spacing mode; an
                    // unknown name leaves the default.
                    count = UofConstants.cellHorizontalAlignments.length;
                    for (int i = 0; i < count; i++) {
                        if (value
                                .equals(UofConstants.cellHorizontalAlignments[i])) {
                            style.setSpacingMode((byte) i);
                            break;
                        }
                    }
                }
                value = self.attributeValue(attrNames[2]);
                if ("space".equalsIgnoreCase(value)) {
                    style.setKind((byte) 1);
                } else if ("none".equalsIgnoreCase(value)) {
                    style.setKind((byte) 2);
                }
            }
            count = styleElements.size();
            boolean typeSetted = false;
            // Child order matters. A t0171 with text blocks later t0162 and t0163 elements but not
            // earlier ones, and t0185 (left indent) must come before t0184, which subtracts from
            // the left indent.
            for (int i = 0; i < count; i++) {
                Element e = (Element) styleElements.get(i);
                String tag = e.attributeValue("locID");
                boolean shouldBeHidden = "t0171".equals(tag);
                if (shouldBeHidden) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        typeSetted = true;
                        style.setType((byte) 23);
                        style.setChars(value.toCharArray());
                    }
                } else if ("t0160".equals(tag)) {
                    parseBasedStyle(e, true);
                    // parseBasedStyle fills currentModel, and its attributes become this style's
                    // ranges.
                    style.setRanges(currentModel
                            .getAttributes(document2));
                    currentModel.contains(DefaultAttrs.DEFAULT);
                } else if ("t0161".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        index = lookupIndex(value);
                        if (index > -1) {
                            style.setSequence(index);
                        }
                    }
                } else if (!typeSetted && "t0162".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        byte type = toStyleCode(value);
                        if (type >= 0) {
                            style.setType(type);
                        }
                    }
                } else if (!typeSetted && "t0163".equals(tag)) {
                    String value = e.getText();
                    // Missing text uses the default format "%<lvl>.", for example "%2." at lvl 2.
                    if (value == null) {
                        value = "%" + lvl + ".";
                    } else if ("".equals(value)) {
                        style.setChars(new char[0]);
                        style.setDataBytes(new byte[9]);
                        style.setType((byte) 127);
                        continue;
                    }
                    parseFormatPlaceholders(style, value);
                } else if ("t0164".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        if (attrTexts == null) {
                            attrTexts = new HashMap<TextStyle, String>();
                        }
                        // The text is keyed by this style object, so it is found again only
                        // through the same instance.
                        attrTexts.put(style, value);
                    }
                } else if ("t0165".equals(tag)) {
                    List styleAttrs = e.elements();
                    int attrNum = styleAttrs.size();
                    for (int j = 0; j < attrNum; j++) {
                        e = (Element) styleAttrs.get(j);
                        tag = e.attributeValue("locID");
                        if ("t0182".equals(tag)) {
                            List indents = e.elements();
                            int indentCount = indents.size();
                            for (int k = 0; k < indentCount; k++) {
                                e = (Element) indents.get(k);
                                tag = e.attributeValue("locID");
                                if ("t0185".equals(tag)) {
                                    attrNames = LayoutContext.splitAttrList(e
                                            .attributeValue("attrList"));
                                    if (attrNames.length == 1) {
                                        String value = e
                                                .attributeValue(attrNames[0]);
                                        if (StyleParser
                                                .hasText(value)) {
                                            float indentValue = (float) LayoutContext
                                                    .toPoints(
                                                            LayoutContext.parseFloat(
                                                                    value,
                                                                    0f),
                                                            unitName);
                                            // Left indents are accepted only within plus or minus
                                            // 1584 points after conversion; out-of-range values
                                            // leave the previous indent.
                                            if (indentValue >= -1584.0F
                                                    && indentValue <= 1584.0F) {
                                                style.setLeftIndentValue(indentValue);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ("t0184".equals(tag)) {
                            List indents = e.elements();
                            int indentCount = indents.size();
                            for (int k = 0; k < indentCount; k++) {
                                e = (Element) indents.get(k);
                                tag = e.attributeValue("locID");
                                if ("t0189".equals(tag)) {
                                    attrNames = LayoutContext.splitAttrList(e
                                            .attributeValue("attrList"));
                                    if (attrNames.length == 1) {
                                        String value = e
                                                .attributeValue(attrNames[0]);
                                        if (StyleParser
                                                .hasText(value)) {
                                            float indentValue = (float) LayoutContext
                                                    .toPoints(
                                                            LayoutContext.parseFloat(
                                                                    value,
                                                                    0f),
                                                            unitName);
                                            if (indentValue >= -1584.0F
                                                    && indentValue <= 1584.0F) {
                                                // The right indent is stored as left minus the given
                                                // value, so a left of 36 with 18 gives 18. With no
                                                // earlier left indent, the left term is the style's
                                                // current value.
                                                style.setRightIndentValue(style
                                                        .getLeftIndentValue()
                                                        - indentValue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if ("t0166".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        float indentValue = (float) LayoutContext.toPoints(
                                LayoutContext.parseFloat(value, 0f), unitName);
                        // Only converted values from 0 to 360 points are used for the first-line
                        // indent.
                        if (indentValue >= 0 && indentValue <= 360) {
                            style.setFirstLineIndent((float) LayoutContext
                                    .toPoints(indentValue, unitName));
                        }
                    }
                } else if ("t0167".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        // An unparsable level falls back to 1.
                        style.setLevel(LayoutContext.parseInt(value, 1));
                    }
                } else if ("t0168".equals(tag)) {
                    attrNames = LayoutContext.splitAttrList(e
                            .attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        String value = e.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(value)) {
                            if (LayoutContext.parseBoolean(value)) {
                                style.setWrapped(true);
                            }
                        }
                    }
                }
            }
            // Levels 1 to 8 lock the style and use the level as marker; level 0 leaves both
            // untouched.
            if (lvl > 0) {
                style.setLocked(true);
                style.setMarker((byte) lvl);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        // Every stored style ends up with data bytes, a 9-byte block by default.
        if (style.getDataBytes() == null) {
            style.setDataBytes(new byte[9]);
        }
        // IMPORT_OTHER always overwrites slot 53 whatever the level; other modes use 53 + lvl, the
        // slots readCharStyles reads.
        if (importMode == IMPORT_OTHER) {
            dataStore.setValue(53,
                    styleIndex, style);
        } else {
            dataStore.setValue(53 + lvl, styleIndex,
                    style);
        }
    }

    /**
     * Collects tab stops from t0068 children and always calls setTabset, with null when no stop
     * was read.
     */
    private void readTabset(Element self, SimpleAttributeSet attrs) {
        List styleElements = self.elements();
        int count = styleElements.size();
        short[] rec = null;
        for (int i = 0; i < count; i++) {
            Element e = (Element) styleElements.get(i);
            String tag = e.attributeValue("locID");
            if ("t0068".equals(tag)) {
                String[] attrNames = LayoutContext.splitAttrList(e
                        .attributeValue("attrList"));
                int num = attrNames.length;
                if (num == 4) {
                    String value = e.attributeValue(attrNames[0]);
                    // Only a missing position skips the stop; any non-null value, empty or not, is
                    // passed to the parser.
                    if (value != null && value.length() >= 0) {
                        float pos = (float) LayoutContext.toPoints(
                                LayoutContext.parseFloat(value, 0f), unitName);
                        value = e.attributeValue(attrNames[1]);
                        int alignment = LayoutContext.indexOf(UofConstants.tabAlignments,
                                value);
                        // An unknown alignment name falls back to 4.
                        if (alignment == -1) {
                            alignment = 4;
                        }
                        value = e.attributeValue(attrNames[2]);
                        value = LayoutContext.toTabLeader(value);
                        rec = AttributeTextBuilder.appendAttributes(rec,
                                pos, alignment, value);
                    }
                }
            }
        }
        attrManager.setTabset(attrs, rec);
    }

    /**
     * Applies the remembered style index to attrs. A negative lastIndex means nothing is applied.
     */
    private void applyBasedStyle(SimpleAttributeSet attrs) {
        if (lastIndex > -1) {
            byte type = attrManager.getAutoshape(attrs);
            // Attribute 32728 gets lastIndex only for autoshape type -2, and only when the primary
            // model's special paragraph type is not -48.
            if (type == -2) {
                if (attrManager
                        .getParaSpecialType(composeContext.primaryModel) != -48) {
                    AttributeTextBuilder.setAttribute(attrs, 32728,
                            lastIndex);
                }
            }
            if (importMode == IMPORT_WORD) {
                // In Word mode the based-style name is applied only if attribute -307 is absent
                // and the name resolves to a non-negative index.
                if (!AttributeTextBuilder.hasAttribute(attrs, -307,
                        document2)) {
                    if (StyleParser.hasText(basedStyleName)) {
                        int index = lookupIndex(basedStyleName);
                        if (index >= 0) {
                            attrManager.setBasedStyle(attrs, index);
                        }
                    }
                }
            }
        }
    }
}
