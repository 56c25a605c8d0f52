/*
 * Collects text formatting values (font names, sizes, colours, indents and a set of byte style
 * states) beside boolean flags that record whether each value was given. Many fields are written
 * under two sets of names: the paragraph-named setters and the character setters further down
 * share slots. So the emboss, strike, script and caps states, the complex-script values and the
 * character spacing values overwrite what their twins hold. reset installs the unset sentinels, 1
 * for byte states and -1 for most numbers, and mergeFrom uses them to reduce this object to what
 * it shares with another. equals compares values, never flags.
 */
package app.ui.widget;

import com.android.a.a.g;
import emo.ebeans.ThemeColors;
import emo.text.attr.TextAttributes;

public class FormatAttributes implements Cloneable {
    public static boolean defaultEnabled = true;

    /**
     * Each key holds the ThemeColors constant named on its line, so keyPrimary takes the secondary
     * font family and keySecondary the primary one.
     */
    public static final String keyPrimary = ThemeColors.fontFamilySecondary;
    public static final String keySecondary = ThemeColors.fontFamilyPrimary;
    public static final String keyTertiary = ThemeColors.fontFamilyTertiary;

    /**
     * alignment also holds the bold/italic type, and fontSize, lineSpacing, columnIndex, rowSpan,
     * leftIndent, rightIndent, tabCount, firstLineIndent, lineCount and spaceAfter also carry the
     * character values written by the setters further down.
     */
    private byte alignment;
    private float pointSize;
    private int fontSize;
    private float lineSpacing;
    private g backColor;
    private boolean autoFit;
    private int columnIndex;
    private boolean visible;
    private String text;
    private boolean bold;
    private String fontName;
    private String label;
    private int rowIndex;
    private int rowSpan;
    private TextAttributes shape;
    private boolean italic;
    private g fontColor;
    /**
     * After reset each byte state from here to orderedList, plus dropCapMode, reads 1 for unset.
     */
    private byte outlineStyle;
    private byte tableStyle;
    private byte shadowType;
    private byte lineStyle;
    // 0 off, 2 on, 1 unset (as the strike and caps slots lineStyle/fillStyle/bulletList/orderedList)
    private int snapToGrid = 1;
    private byte fillStyle;
    private byte dropCapMode;
    private byte bulletList;
    private byte textWrapMode;
    private byte tabMode;
    private byte tableGridMode;
    private boolean hidden;
    private byte indentMode;
    private boolean strikethrough;
    private byte orderedList;
    private float leftIndent;
    private float rightIndent;
    private int tabCount;
    private float firstLineIndent;
    private int lineCount;
    private float spaceAfter;
    private int startIndex;
    private int columnCount;

    /**
     * No value getter or setter checks these flags. Apart from their own setters and setAllFlags,
     * they are set only by setPointSizeExact, setPointSizeInt, setLineSpacingExact,
     * setAlignmentInt, setTextWithFlag, setLabelMarked, setFontColorFlagged and
     * setColumnIndexMarked.
     */
    private boolean alignmentSet;
    private boolean pointSizeSet;
    private boolean lineSpacingSet;
    private boolean backColorSet;
    private boolean widthSet;
    private boolean fontColorSet;
    private boolean outlineEnabled;
    private boolean shadowEnabled;
    private boolean textSet;
    private boolean labelSet;
    private boolean strikethroughSet;
    private boolean tableStyleSet;
    private boolean lineStyleSet;
    private boolean fillStyleSet;
    private boolean shadowTypeSet;
    private boolean outlineStyleSet;
    private boolean tableGridModeSet;
    private boolean textWrapModeSet;
    private boolean tabModeSet;
    private boolean bulletListSet;
    private boolean orderedListSet;
    private boolean indentModeSet;
    private boolean leftIndentSet;
    private boolean rightIndentSet;
    private boolean tabCountSet;
    private boolean firstLineIndentSet;
    private boolean lineCountSet;
    private boolean spaceAfterSet;
    private boolean columnCountSet;

    public FormatAttributes() {
        this(false, false);
    }

    public FormatAttributes(boolean init) {
        this(init, false);
    }

    /**
     * Without init the strings stay null, the byte states 0 and columnCount 0. mergeFrom calls
     * equals on this object's label, text and font name, so it needs init, reset or the string
     * setters to have run first.
     */
    public FormatAttributes(boolean init, boolean allSet) {
        startIndex = -1;
        columnIndex = -1;
        rowIndex = -1;
        rowSpan = -1;
        dropCapMode = 0;

        if (init) {
            reset();
        }
        // setAllFlags writes bold, italic, outlineEnabled and strikethrough along with the flags,
        // so new FormatAttributes(x, true) starts bold, italic and struck through.
        setAllFlags(allSet);
    }

    /**
     * Two nulls match, and a null never matches a non-null.
     */
    private boolean sameColor(g colorValue, g colorValue2) {
        return (colorValue == null && colorValue2 == null) || (colorValue != null && colorValue2 != null && colorValue.equals(colorValue2));
    }

    private boolean sameText(String str, String str2) {
        return (str == null && str2 == null) || (str != null && str2 != null && str.equals(str2));
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setIndentStyleSet(boolean value) {
        indentModeSet = value;
    }

    public void setLeftIndentSet(boolean value) {
        leftIndentSet = value;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRightIndentSet(boolean value) {
        rightIndentSet = value;
    }

    public void setTabCountSet(boolean value) {
        tabCountSet = value;
    }

    public boolean isOutlineEnabled() {
        return outlineEnabled;
    }

    public byte getLineStyle() {
        return lineStyle;
    }

    public void setFirstLineIndentSet(boolean value) {
        firstLineIndentSet = value;
    }

    public boolean isLineStyleSet() {
        return lineStyleSet;
    }

    public void setLineCountSet(boolean value) {
        lineCountSet = value;
    }

    public byte getFillStyle() {
        return fillStyle;
    }

    public boolean isFillStyleSet() {
        return fillStyleSet;
    }

    public void setSpaceAfterSet(boolean value) {
        spaceAfterSet = value;
    }

    public void setColumnCountSet(boolean value) {
        columnCountSet = value;
    }

    public byte getShadowType() {
        return shadowType;
    }

    public boolean isShadowTypeSet() {
        return shadowTypeSet;
    }

    public byte getOutlineStyle() {
        return outlineStyle;
    }

    public boolean isOutlineStyleSet() {
        return outlineStyleSet;
    }

    /**
     * Getter names differ from field names: getAlignStyle reads tableGridMode, getFrameStyle
     * textWrapMode, getWrapStyle tabMode, getTabStyle tableStyle, getBulletStyle bulletList and
     * getNumberStyle orderedList. The matching setters and Set flags pair up the same way.
     */
    public byte getAlignStyle() {
        return tableGridMode;
    }

    public boolean isAlignStyleSet() {
        return tableGridModeSet;
    }

    public byte getFrameStyle() {
        return textWrapMode;
    }

    public boolean isFrameStyleSet() {
        return textWrapModeSet;
    }

    public byte getWrapStyle() {
        return tabMode;
    }

    public boolean isWrapStyleSet() {
        return tabModeSet;
    }

    public byte getTabStyle() {
        return tableStyle;
    }

    public boolean isTabStyleSet() {
        return tableStyleSet;
    }

    public byte getBulletStyle() {
        return bulletList;
    }

    public boolean isBulletStyleSet() {
        return bulletListSet;
    }

    public byte getNumberStyle() {
        return orderedList;
    }

    public boolean isNumberStyleSet() {
        return orderedListSet;
    }

    public byte getIndentStyle() {
        return indentMode;
    }

    public boolean isIndentStyleSet() {
        return indentModeSet;
    }

    /**
     * reset leaves the flags, bold, italic, hidden, strikethrough, rowIndex, startIndex,
     * rightIndent, firstLineIndent and snapToGrid as they were; note that it sets dropCapMode to 1
     * where the constructor used 0.
     */
    public void reset() {
        text = "";
        label = "";
        fontName = "";
        alignment = (byte) -1;
        pointSize = -1.0f;
        fontSize = -1;
        lineSpacing = -1.0f;
        backColor = null;
        autoFit = true;
        columnIndex = -1;
        visible = true;
        fontColor = null;
        tableStyle = (byte) 1;
        lineStyle = (byte) 1;
        fillStyle = (byte) 1;
        shadowType = (byte) 1;
        outlineStyle = (byte) 1;
        tableGridMode = (byte) 1;
        textWrapMode = (byte) 1;
        tabMode = (byte) 1;
        bulletList = (byte) 1;
        orderedList = (byte) 1;
        indentMode = (byte) 1;
        leftIndent = -1.0f;
        tabCount = -1;
        lineCount = -1;
        rowSpan = -1;
        spaceAfter = -1.0f;
        columnCount = 1;
        dropCapMode = (byte) 1;
    }

    public void setAlignment(byte b) {
        alignment = b;
    }

    /**
     * Stores the value unrounded and marks it set, where setPointSize rounds it and leaves the
     * flag alone.
     */
    public void setPointSizeExact(double d) {
        pointSize = (float) d;
        pointSizeSet = true;
    }

    public void setLineSpacing(float f) {
        // The value is rounded to a half step: 12.3 becomes 12.5 and 12.8 becomes 13.
        lineSpacing = FormatUtil.roundToHalf(f);
    }

    public void setFontSize(int i) {
        fontSize = i;
    }

    public void setBackColor(g colorValue) {
        backColor = colorValue;
    }

    // Resets every attribute whose value differs from the other's, so only shared values remain.
    public void mergeFrom(FormatAttributes formatAttributes) {
        // A field is cleared only when this object holds a value and the other differs, so an
        // already empty field stays empty. This side's strings must be non-null, while the other's
        // may be null, because they only appear as arguments to equals.
        String label = getLabel();
        String label2 = formatAttributes.getLabel();
        if (!label.equals("") && !label.equals(label2)) {
            setLabel("");
        }
        label = getText();
        label2 = formatAttributes.getText();
        if (!label.equals("") && !label.equals(label2)) {
            setText("");
        }
        String fontName = getFontName();
        String fontName2 = formatAttributes.getFontName();
        if (!fontName.equals("") && !fontName.equals(fontName2)) {
            setFontName("");
        }
        float pointSize = getPointSize();
        float pointSize2 = formatAttributes.getPointSize();
        // Example: 12 against 10.5 clears the size to -1 through setPointSizeInt, which also marks
        // pointSizeSet; a size of -1 is kept against anything.
        if (pointSize != -1.0f && pointSize != pointSize2) {
            setPointSizeInt(-1);
        }
        float lineSpacing = getLineSpacing();
        float lineSpacing2 = formatAttributes.getLineSpacing();
        if (lineSpacing != -1.0f && lineSpacing != lineSpacing2) {
            // setLineSpacingInt clears the value without touching lineSpacingSet.
            setLineSpacingInt(-1);
        }
        byte alignment = getAlignment();
        byte alignment2 = formatAttributes.getAlignment();
        if (alignment != (byte) -1 && alignment != alignment2) {
            setAlignment((byte) -1);
        }
        int fontSize = getFontSize();
        int fontSize2 = formatAttributes.getFontSize();
        if (fontSize != -1 && fontSize != fontSize2) {
            setFontSize(-1);
        }
        g backColor = getBackColor();
        g backColor2 = formatAttributes.getBackColor();
        // If the other side has autoFit, this side takes it and keeps its back colour even when
        // the colours differ. Otherwise, differing colours, including null against non-null,
        // become null with autoFit true.
        if (formatAttributes.isAutoFit()) {
            setAutoFit(true);
        }
        if (!isAutoFit() && ((backColor != null && !backColor.equals(backColor2)) || (backColor == null && backColor2 != null))) {
            setBackColor(null);
            setAutoFit(true);
        }
        int startIndex = getStartIndex();
        int startIndex2 = formatAttributes.getStartIndex();
        // When both start indices lie in 0..11 and agree, that index is copied into rowIndex and
        // autoFit is cleared. This runs after the back colour step, so it does not change that
        // step's result in this call.
        if (startIndex >= 0 && startIndex <= 11 && startIndex2 >= 0 && startIndex2 <= 11 && startIndex == startIndex2) {
            setRowIndex(startIndex2);
            setAutoFit(false);
        }
        g fontColor = getFontColorValue();
        g fontColor2 = formatAttributes.getFontColor();
        // This follows the back colour pattern, with visible as the marker that keeps fontColor.
        if (formatAttributes.isVisible()) {
            setVisible(true);
        }
        if (!isVisible() && ((fontColor != null && !fontColor.equals(fontColor2)) || (fontColor == null && fontColor2 != null))) {
            setFontColor(null);
            setVisible(true);
        }
        startIndex = getRowIndex();
        startIndex2 = formatAttributes.getRowIndex();
        // This is the same range test on rowIndex: when it passes, it rewrites the value rowIndex
        // already holds and clears autoFit.
        if (startIndex >= 0 && startIndex <= 11 && startIndex2 >= 0 && startIndex2 <= 11 && startIndex == startIndex2) {
            setRowIndex(startIndex2);
            setAutoFit(false);
        }
        startIndex = getColumnIndex();
        startIndex2 = formatAttributes.getColumnIndex();
        if (startIndex != -1 && startIndex != startIndex2) {
            setColumnIndex(-1);
        }
        startIndex = getRowSpan();
        startIndex2 = formatAttributes.getRowSpan();
        if (startIndex != -1 && startIndex != startIndex2) {
            setRowSpan(-1);
        }
        byte lineStyle = getLineStyle();
        byte fillStyle = getFillStyle();
        byte lineStyle2 = formatAttributes.getLineStyle();
        byte fillStyle2 = formatAttributes.getFillStyle();
        // A byte state of 1 is always kept, and any other value is kept only when the other side
        // has the same one.
        if (lineStyle != (byte) 1 && lineStyle != lineStyle2) {
            setLineStyle((byte) 1);
        }
        if (fillStyle != (byte) 1 && fillStyle != fillStyle2) {
            setFillStyle((byte) 1);
        }
        byte shadowType = getShadowType();
        byte outlineStyle = getOutlineStyle();
        byte shadowType2 = formatAttributes.getShadowType();
        // Locals are reused across the groups: fillStyle here holds the other's outline style, and
        // lineStyle2, fillStyle2, shadowType2 and tabStyle2 are later refilled for each new
        // comparison.
        fillStyle = formatAttributes.getOutlineStyle();
        if (shadowType != (byte) 1 && shadowType != shadowType2) {
            setShadowType((byte) 1);
        }
        if (outlineStyle != (byte) 1 && outlineStyle != fillStyle) {
            setOutlineStyle((byte) 1);
        }
        byte alignStyle = getAlignStyle();
        byte frameStyle = getFrameStyle();
        byte wrapStyle = getWrapStyle();
        byte tabStyle = getTabStyle();
        lineStyle2 = formatAttributes.getAlignStyle();
        fillStyle2 = formatAttributes.getFrameStyle();
        shadowType2 = formatAttributes.getWrapStyle();
        byte tabStyle2 = formatAttributes.getTabStyle();
        if (alignStyle != (byte) 1 && alignStyle != lineStyle2) {
            setAlignStyle((byte) 1);
        }
        if (frameStyle != (byte) 1 && frameStyle != fillStyle2) {
            setFrameStyle((byte) 1);
        }
        if (wrapStyle != (byte) 1 && wrapStyle != shadowType2) {
            setWrapStyle((byte) 1);
        }
        if (tabStyle != (byte) 1 && tabStyle != tabStyle2) {
            setTabStyle((byte) 1);
        }
        // From here alignStyle and frameStyle hold this object's bullet and number states, and
        // wrapStyle and tabStyle hold the other's.
        alignStyle = getBulletStyle();
        frameStyle = getNumberStyle();
        wrapStyle = formatAttributes.getBulletStyle();
        tabStyle = formatAttributes.getNumberStyle();
        if (alignStyle != (byte) 1 && alignStyle != wrapStyle) {
            setBulletStyle((byte) 1);
        }
        if (frameStyle != (byte) 1 && frameStyle != tabStyle) {
            setNumberStyle((byte) 1);
        }
        // This compares the indent state, which is also the byte hidden state.
        lineStyle2 = getIndentStyle();
        fillStyle2 = formatAttributes.getIndentStyle();
        if (lineStyle2 != (byte) 1 && lineStyle2 != fillStyle2) {
            setIndentStyle((byte) 1);
        }
        // A fresh object without init has dropCapMode 0, so it is set to 1 unless the other is
        // also 0.
        shadowType2 = getDropCapMode();
        tabStyle2 = formatAttributes.getDropCapMode();
        if (shadowType2 != (byte) 1 && shadowType2 != tabStyle2) {
            setDropCapMode((byte) 1);
        }
        float leftIndent = getLeftIndent();
        // pointSize2 now holds the other's left indent.
        pointSize2 = formatAttributes.getLeftIndent();
        if (leftIndent != -1.0f && leftIndent != pointSize2) {
            setLeftIndent(-1.0f);
        }
        startIndex = getTabCount();
        lineSpacing2 = getRightIndent();
        float rightIndent2 = formatAttributes.getRightIndent();
        startIndex2 = formatAttributes.getTabCount();
        // Right indent and tab count merge as one pair, gated on this side's tabCount alone, with
        // lineSpacing2 holding this side's right indent. If tabCount is -1, a differing right
        // indent is kept; otherwise a mismatch in either one sets rightIndent to 0 and tabCount to
        // -1.
        if (startIndex != -1 && (lineSpacing2 != rightIndent2 || startIndex != startIndex2)) {
            setRightIndent(0.0f);
            setTabCount(-1);
        }
        lineSpacing = getFirstLineIndent();
        fontSize = getLineCount();
        lineSpacing2 = formatAttributes.getFirstLineIndent();
        fontSize2 = formatAttributes.getLineCount();
        // First-line indent and line count follow the same pair rule, gated on lineCount, and the
        // indent clears to 0 rather than -1.
        if (fontSize != -1 && (lineSpacing != lineSpacing2 || fontSize != fontSize2)) {
            setFirstLineIndent(0.0f);
            setLineCount(-1);
        }
        fontSize = getColumnCount();
        fontSize2 = formatAttributes.getColumnCount();
        // Column count uses 1 as its unset value, the one reset gives it.
        if (fontSize != 1 && fontSize != fontSize2) {
            setColumnCount(1);
        }
    }

    public void setFontName(String str) {
        // A null name becomes empty, so mergeFrom can call equals on it.
        if (str == null) {
            str = "";
        }
        fontName = str;
    }

    /**
     * widthSet here is the flag for the underline type. shadowEnabled is left as it is.
     */
    public void setAllFlags(boolean value) {
        textSet = value;
        labelSet = value;
        bold = value;
        alignmentSet = value;
        pointSizeSet = value;
        italic = value;
        lineSpacingSet = value;
        backColorSet = value;
        widthSet = value;
        fontColorSet = value;
        outlineEnabled = value;
        lineStyleSet = value;
        fillStyleSet = value;
        shadowTypeSet = value;
        outlineStyleSet = value;
        tableGridModeSet = value;
        textWrapModeSet = value;
        tabModeSet = value;
        tableStyleSet = value;
        bulletListSet = value;
        indentModeSet = value;
        orderedListSet = value;
        leftIndentSet = value;
        tabCountSet = value;
        rightIndentSet = value;
        lineCountSet = value;
        firstLineIndentSet = value;
        spaceAfterSet = value;
        columnCountSet = value;
        strikethrough = value;
        strikethroughSet = value;
    }

    public byte getDropCapMode() {
        return dropCapMode;
    }

    public float getLeftIndent() {
        return leftIndent;
    }

    public boolean isLeftIndentSet() {
        return leftIndentSet;
    }

    public float getRightIndent() {
        return rightIndent;
    }

    public boolean isRightIndentSet() {
        return rightIndentSet;
    }

    public int getTabCount() {
        return tabCount;
    }

    public boolean isTabCountSet() {
        return tabCountSet;
    }

    public float getFirstLineIndent() {
        return firstLineIndent;
    }

    public boolean isFirstLineIndentSet() {
        return firstLineIndentSet;
    }

    public int getLineCount() {
        return lineCount;
    }

    public boolean isLineCountSet() {
        return lineCountSet;
    }

    public float getSpaceAfter() {
        return spaceAfter;
    }

    public boolean isSpaceAfterSet() {
        return spaceAfterSet;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean isColumnCountSet() {
        return columnCountSet;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isStrikethroughSet() {
        return strikethroughSet;
    }

    /**
     * This returns the same field as getIndentStyle and getHiddenOption, widened to int.
     */
    public int getIndentStyleInt() {
        return indentMode;
    }

    public int getColumnIndexRaw() {
        return columnIndex;
    }

    /**
     * getFontColorValue returns the same field, and setUnderlineColor writes it too.
     */
    public g getFontColor() {
        return fontColor;
    }

    public TextAttributes getShape() {
        return shape;
    }

    public void enableAllFlags() {
        setAllFlags(true);
    }

    public void setText(String str) {
        if (str == null) {
            str = "";
        }
        text = str;
    }

    public void setBold(boolean value) {
        bold = value;
    }

    public void setLineStyle(byte b) {
        lineStyle = b;
    }

    public void setLineSpacingExact(double d) {
        lineSpacing = (float) d;
        lineSpacingSet = true;
    }

    /**
     * Example: 9.6 rounds to 9.5 and 9.8 rounds to 10; the flag is not set.
     */
    public void setPointSize(float f) {
        pointSize = FormatUtil.roundToHalf(f);
    }

    public void setStartIndex(int i) {
        startIndex = i;
    }

    public void setFontColor(g colorValue) {
        fontColor = colorValue;
    }

    public void setFillStyle(byte b) {
        fillStyle = b;
    }

    public void setLeftIndent(float f) {
        leftIndent = f;
    }

    public void setColumnIndex(int i) {
        columnIndex = i;
    }

    public void setFontColorFlagged(g colorValue) {
        fontColor = colorValue;
        fontColorSet = true;
    }

    public void setLabel(String str) {
        if (str == null) {
            str = "";
        }
        label = str;
    }

    public void setTextSet(boolean value) {
        textSet = value;
    }

    public boolean isBold() {
        return bold;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Unlike setText, a null argument is stored as null.
     */
    public void setTextWithFlag(String str) {
        text = str;
        textSet = true;
    }

    public void setLabelSet(boolean value) {
        labelSet = value;
    }

    public void setShadowType(byte b) {
        shadowType = b;
    }

    // The decoration, strike, script and caps states: the slots of FindUtility.getFontAttrInfo and ChartUtils.createChartStyle.
    public void setEmboss(byte b) {
        // Each character state setter here overwrites its paragraph-named twin: emboss and
        // setWrapStyle share tabMode, engrave tableStyle, single strike lineStyle, double strike
        // fillStyle, superscript shadowType, subscript outlineStyle, all caps bulletList and small
        // caps orderedList.
        tabMode = b;
    }

    public void setEngrave(byte b) {
        tableStyle = b;
    }

    public void setSingleStrike(byte b) {
        lineStyle = b;
    }

    public void setDoubleStrike(byte b) {
        fillStyle = b;
    }

    public void setSuperscript(byte b) {
        shadowType = b;
    }

    public void setSubscript(byte b) {
        outlineStyle = b;
    }

    public void setAllCaps(byte b) {
        bulletList = b;
    }

    public void setSmallCaps(byte b) {
        orderedList = b;
    }

    public void setRightIndent(float f) {
        rightIndent = f;
    }

    public void setRowIndex(int i) {
        rowIndex = i;
    }

    public String getText() {
        return text;
    }

    /**
     * As with setTextWithFlag, null is stored as given and the flag is set.
     */
    public void setLabelMarked(String str) {
        label = str;
        labelSet = true;
    }

    public void setItalic(boolean value) {
        italic = value;
    }

    public void setOutlineStyle(byte b) {
        outlineStyle = b;
    }

    public void setFirstLineIndent(float f) {
        firstLineIndent = f;
    }

    public void setRowSpan(int i) {
        rowSpan = i;
    }

    public void setAlignStyle(byte b) {
        tableGridMode = b;
    }

    public void setSpaceAfter(float f) {
        spaceAfter = f;
    }

    public void setTabCount(int i) {
        tabCount = i;
    }

    public void setLineSpacingSet(boolean value) {
        lineSpacingSet = value;
    }

    public boolean isTextSet() {
        return textSet;
    }

    public String getLabel() {
        return label;
    }

    public void setFrameStyle(byte b) {
        textWrapMode = b;
    }

    public void setLineCount(int i) {
        lineCount = i;
    }

    public void setAlignmentSet(boolean value) {
        alignmentSet = value;
    }

    public void setWrapStyle(byte b) {
        tabMode = b;
    }

    public void setColumnCount(int i) {
        columnCount = i;
    }

    public void setPointSizeSet(boolean value) {
        pointSizeSet = value;
    }

    public boolean isLabelSet() {
        return labelSet;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setTabStyle(byte b) {
        tableStyle = b;
    }

    /**
     * The value is narrowed to a byte, so 255 is stored as -1, which mergeFrom then treats as
     * unset.
     */
    public void setAlignmentInt(int i) {
        alignment = (byte) i;
        alignmentSet = true;
    }

    public void setAutoFit(boolean value) {
        autoFit = value;
    }

    public void setBulletStyle(byte b) {
        bulletList = b;
    }

    /**
     * The int is stored as a float and the size is marked set; mergeFrom passes -1 here to clear
     * the size.
     */
    public void setPointSizeInt(int i) {
        pointSize = i;
        pointSizeSet = true;
    }

    public void setBackColorSet(boolean value) {
        backColorSet = value;
    }

    public boolean isItalic() {
        return italic;
    }

    /**
     * Bold and italic as one type, as the style manager keeps them: bit 0 (0x01) bold, bit 1
     * (0x02) italic; -1 unspecified. The alignment slot (FindUtility.getFontAttrInfo).
     */
    public int getBoldItalicType() {
        return alignment;
    }

    /** Sets the type of getBoldItalicType's form. */
    public void setBoldItalicType(int type) {
        // The cast wraps values outside the byte range, so 256 becomes 0.
        alignment = (byte) type;
    }

    // fillCharStyle's values go into the slots that FindUtility.getFontAttrInfo reads them from.
    public void setAsiaFontName(String name) {
        // The Asian, Latin and complex names go through the setters that map null to empty.
        setLabel(name);
    }

    public void setLatinFontName(String name) {
        setText(name);
    }

    public void setComplexFontName(String name) {
        setFontName(name);
    }

    /** Bold and italic of complex script text, in getBoldItalicType's form. */
    public void setBoldItalicComplex(byte type) {
        // Because it is stored in fontSize, mergeFrom and equals treat it as the font size.
        fontSize = type;
    }

    public void setFontSizeComplex(float size) {
        // The size is written raw into lineSpacing, without the half-step rounding of
        // setLineSpacing.
        lineSpacing = size;
    }

    public void setUnderlineColor(g colorValue) {
        fontColor = colorValue;
    }

    public void setUnderlineType(int type) {
        // The underline type shares columnIndex with setColumnIndex, and setColumnIndexMarked also
        // sets widthSet, the flag that setUnderlineDefined writes.
        columnIndex = type;
    }

    public void setEmphasisMark(int mark) {
        // The emphasis mark is stored in rowSpan, so mergeFrom clears it to -1 when the two sides
        // differ.
        rowSpan = mark;
    }

    public void setCharZoom(float zoom) {
        // Zoom, spacing, position and auto-space values take leftIndent, rightIndent, tabCount,
        // firstLineIndent, lineCount and spaceAfter, so mergeFrom's indent and pair rules apply to
        // them.
        leftIndent = zoom;
    }

    public void setCharSpace(float space) {
        rightIndent = space;
    }

    public void setCharSpaceType(int type) {
        tabCount = type;
    }

    public void setCharPosition(float position) {
        firstLineIndent = position;
    }

    public void setCharPositionType(int type) {
        lineCount = type;
    }

    public void setAutoSpaceFontSize(float size) {
        spaceAfter = size;
    }

    /** 2 snaps the characters to the grid, 0 does not, 1 leaves it unset. */
    public void setSnapToGrid(int state) {
        snapToGrid = state;
    }

    public int getCharSnapToGrid() {
        return snapToGrid;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setNumberStyle(byte b) {
        orderedList = b;
    }

    public void setColumnIndexMarked(int i) {
        columnIndex = i;
        widthSet = true;
    }

    public void setHidden(boolean value) {
        // The boolean overload writes the separate hidden field, which isHidden reads, while the
        // byte overload writes indentMode.
        hidden = value;
    }

    /** Byte form of the hidden state, as the other byte style fields: 2 on, 0 off (indentMode, as FindUtility reads it). */
    public void setHidden(byte state) {
        indentMode = state;
    }

    /** The byte hidden state as last set: 2 on, 0 off, 1 not specified. */
    public int getHiddenOption() {
        return indentMode;
    }

    public boolean hasHiddenOption() {
        // reset makes indentMode 1, but a constructor without init leaves it at 0, so a fresh
        // object reports a hidden option.
        return indentMode != 1;
    }

    public void setIndentStyle(byte b) {
        indentMode = b;
    }

    public void setLineSpacingInt(int i) {
        // The int is stored without rounding, and lineSpacingSet is not marked.
        lineSpacing = i;
    }

    public void setWidthSet(boolean value) {
        widthSet = value;
    }

    public boolean isLineSpacingSet() {
        return lineSpacingSet;
    }

    public byte getAlignment() {
        return alignment;
    }

    public void setDropCapMode(byte b) {
        dropCapMode = b;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public void setFontColorSet(boolean value) {
        fontColorSet = value;
    }

    public boolean isAlignmentSet() {
        return alignmentSet;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setShadowEnabled(boolean value) {
        shadowEnabled = value;
    }

    public void setOutlineEnabled(boolean value) {
        // setAllFlags also writes outlineEnabled, but it never writes shadowEnabled.
        outlineEnabled = value;
    }

    public boolean isPointSizeSet() {
        return pointSizeSet;
    }

    public void setLineStyleSet(boolean value) {
        lineStyleSet = value;
    }

    public boolean isAutoFit() {
        return autoFit;
    }

    public g getBackColor() {
        return backColor;
    }

    public void setFillStyleSet(boolean value) {
        fillStyleSet = value;
    }

    public void setShadowTypeSet(boolean value) {
        shadowTypeSet = value;
    }

    public boolean isBackColorSet() {
        return backColorSet;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setOutlineStyleSet(boolean value) {
        outlineStyleSet = value;
    }

    public void setAlignStyleSet(boolean value) {
        tableGridModeSet = value;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setFrameStyleSet(boolean value) {
        textWrapModeSet = value;
    }

    public void setWrapStyleSet(boolean value) {
        tabModeSet = value;
    }

    public boolean isWidthSet() {
        return widthSet;
    }

    public void setTabStyleSet(boolean value) {
        tableStyleSet = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public g getFontColorValue() {
        return fontColor;
    }

    public void setBulletStyleSet(boolean value) {
        bulletListSet = value;
    }

    public boolean isFontColorSet() {
        return fontColorSet;
    }

    public void setNumberStyleSet(boolean value) {
        orderedListSet = value;
    }

    // Whether a character style read from a document gave each character attribute (the
    // UOF chart text reader sets them beside the values): the "Set" flags above, as the twin
    // ChartXmlReader.loadFontStyle sets them.
    /** Whether the style gave the Latin font name. */
    public void setLatinFontDefined(boolean value) {
        textSet = value;
    }

    /** Whether the style gave the East Asian font name. */
    public void setEastAsianFontDefined(boolean value) {
        labelSet = value;
    }

    /** Whether the style gave the single strike state. */
    public void setStrikeDefined(boolean value) {
        lineStyleSet = value;
    }

    /** Whether the style gave the double strike state. */
    public void setDoubleStrikeDefined(boolean value) {
        fillStyleSet = value;
    }

    /** Whether the style gave the underline type. */
    public void setUnderlineDefined(boolean value) {
        widthSet = value;
    }

    /** Whether the style gave the underline colour. */
    public void setUnderlineColorDefined(boolean value) {
        fontColorSet = value;
    }

    /** Whether the style gave the emboss state. */
    public void setEmbossDefined(boolean value) {
        tabModeSet = value;
    }

    /** Whether the style gave the engrave state. */
    public void setEngraveDefined(boolean value) {
        tableStyleSet = value;
    }

    /** Whether the style gave the all-caps state. */
    public void setCapitalsDefined(boolean value) {
        bulletListSet = value;
    }

    /** Whether the style gave the small-caps state. */
    public void setSmallCapsDefined(boolean value) {
        orderedListSet = value;
    }

    /** Whether the style gave the superscript state. */
    public void setSuperscriptDefined(boolean value) {
        shadowTypeSet = value;
    }

    /** Whether the style gave the subscript state. */
    public void setSubscriptDefined(boolean value) {
        outlineStyleSet = value;
    }

    /** Whether the style gave the bold/italic type. */
    public void setFontStyleDefined(boolean value) {
        alignmentSet = value;
    }

    public Object clone() {
        Object obj = null;
        try {
            // Object.clone makes a shallow copy, so the colour and shape objects are shared with
            // the original; for a Cloneable class the null result is not reached.
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return obj;
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof FormatAttributes) {
            FormatAttributes formatAttributes = (FormatAttributes) obj;
            // Only value fields are compared. The Set flags, bold, italic, hidden, strikethrough,
            // shadowEnabled, outlineEnabled, snapToGrid, shape, rowIndex, startIndex, rightIndent,
            // firstLineIndent and showBorder are left out, so objects that differ only in those
            // count as equal.
            boolean fieldsEqual = alignment == formatAttributes.alignment && pointSize == formatAttributes.pointSize && lineSpacing == formatAttributes.lineSpacing && fontSize == formatAttributes.fontSize && columnIndex == formatAttributes.columnIndex && rowSpan == formatAttributes.rowSpan && spaceAfter == formatAttributes.spaceAfter && lineStyle == formatAttributes.lineStyle && fillStyle == formatAttributes.fillStyle && shadowType == formatAttributes.shadowType && outlineStyle == formatAttributes.outlineStyle && tableGridMode == formatAttributes.tableGridMode && textWrapMode == formatAttributes.textWrapMode && tabMode == formatAttributes.tabMode && tableStyle == formatAttributes.tableStyle && bulletList == formatAttributes.bulletList && orderedList == formatAttributes.orderedList && indentMode == formatAttributes.indentMode && leftIndent == formatAttributes.leftIndent && tabCount == formatAttributes.tabCount && lineCount == formatAttributes.lineCount && columnCount == formatAttributes.columnCount && dropCapMode == formatAttributes.dropCapMode;
            if (fieldsEqual && sameText(text, formatAttributes.text) && sameColor(backColor, formatAttributes.backColor) && autoFit == formatAttributes.autoFit && sameColor(fontColor, formatAttributes.fontColor) && visible == formatAttributes.visible && sameText(label, formatAttributes.label) && sameText(fontName, formatAttributes.fontName)) {
                result = true;
            }
            return result;
        }
        return false;
    }

    // Whether the character border is shown; WPShapeMediator clears it when a drop cap is removed.
    private boolean showBorder;

    public void setShowBorder(boolean show) {
        showBorder = show;
    }
}
