/*
 * Holds the formatting of one paragraph as plain fields with getters and setters: booleans for
 * layout flags, floats for indents and spacing, and bytes and ints for enumerated choices. Two
 * setters link fields together: setFixedSpacing(true) and setFixedIndent(true) each overwrite
 * three other fields, so the order of setter calls decides the final state. equals compares only
 * the twenty-nine fields from alignIndex to tabCount that carry starting values, not the three
 * flags that start true. clone makes an independent copy because every instance field is
 * primitive.
 */
package app.ui.widget;

public class ParagraphFormat implements Cloneable
{
    /**
     * From here to selected, fields have no initializer, so they start at false or 0.0. None of
     * them takes part in equals, so two formats that differ only in these fields compare equal.
     */
    private boolean autoFit;
    private float spaceBefore;
    private boolean keepTogether;
    private boolean keepNext;
    private boolean widowControl;
    private boolean bulleted;
    private boolean underlined;
    private boolean hidden;
    private boolean strikeout;
    private boolean fixedSpacing;
    private boolean fixedIndent;
    private boolean pageBreakBefore;
    private boolean pageBreakAfter;
    private boolean noWrap;
    private boolean rtl;
    private boolean kinsoku;
    private boolean snapToGrid;
    private boolean allowSpacing;
    private boolean fontAlign;
    private boolean outline;
    private boolean autoSpaceDe;
    private boolean pictureBullet;
    private boolean hangingIndent;
    private boolean mirrorIndent;
    private boolean tabOverride;
    private boolean suppressLineNumber;
    private boolean hasSpecial;
    private boolean hasBorder;
    private float defaultSpacing;
    private boolean charGridFit;
    private boolean wrapInline;
    private float maxWidth;
    private boolean visible;
    private boolean locked;
    private boolean protectedFlag;
    private float extraSpace;
    private boolean dirty;
    private boolean lastFlag;
    private float lineGap;
    private boolean selected;
    /**
     * enabled, visibleFlag and editable start true, unlike the separate visible field, which
     * starts false. None of the three is compared by equals.
     */
    private boolean enabled = true;
    private boolean visibleFlag = true;
    private boolean editable = true;
    /**
     * From here to tabCount, each field has an explicit starting value and is compared by equals.
     * Because the fields that start at -1 are compared, a fresh object is unequal to one whose
     * value was set to 0. The bytes start at 1, except indentType at -1 and listType at 0.
     */
    private int alignIndex = -1;
    private int levelIndex = -1;
    private float leftIndent = 0.0F;
    private float rightIndent = 0.0F;
    private int tabIndex = -1;
    private float firstLineIndent = 0.0F;
    /**
     * Starts at -1. setFixedSpacing(true) forces it to 5.0.
     */
    private float lineSpacingFactor = -1.0F;
    /**
     * Starts at -1. setFixedIndent(true) forces it to 5.0.
     */
    private float spacingAfter = -1.0F;
    private int bulletType = -1;
    private float bulletSize = -1.0F;
    private byte alignment = 1;
    private byte verticalAlign = 1;
    private byte lineSpacingType = 1;
    private byte indentType = -1;
    private byte spacingType = 1;
    private byte outlineLevel = 1;
    private byte textDirection = 1;
    private byte hyphenate = 1;
    private byte bulletLevel = 1;
    private byte tabStop = 1;
    private byte fontWeight = 1;
    private byte textAnchor = 1;
    private byte bulletAlign = 1;
    private byte listType = 0;
    private byte numberFormat = 1;
    private byte levelStyle = 1;
    private byte indentLevel = 1;
    private byte fontStyle = 1;
    private int tabCount = -1;
    /**
     * Six Chinese labels: single, 1.5 times, double, at least, fixed and multiple line spacing.
     */
    public static final String[] lineSpacingOptions = new String[]{"单倍行距", "1.5 倍行距", "两倍行距", "最小值", "固定值", "多倍行距"};
    /**
     * Five labels: left, centered, right, justified and distributed alignment.
     */
    public static final String[] alignOptions = new String[]{"左对齐", "居中", "右对齐", "两端对齐", "分散对齐"};
    /**
     * Ten labels: body text, followed by levels one to nine.
     */
    public static final String[] outlineLevelNames = new String[]{"正文", "第一级", "第二级", "第三级", "第四级", "第五级", "第六级", "第七级", "第八级", "第九级"};
    /**
     * Three labels: none, first-line indent and hanging indent.
     */
    public static final String[] indentOptions = new String[]{"(无)", "首行缩进", "悬挂缩进"};
    /**
     * Five labels: top, centered, baseline, bottom and automatic vertical alignment.
     */
    public static final String[] verticalAlignOptions = new String[]{"顶端对齐", "居中对齐", "基线对齐", "底端对齐", "自动"};

    /**
     * Returns -1 until a value is set, or 5.0 after setFixedIndent(true).
     */
    public float getSpacingAfter()
    {
        return this.spacingAfter;
    }

    public void setAllowSpacing(boolean paramBoolean)
    {
        this.allowSpacing = paramBoolean;
    }

    /**
     * Starts at 0.0, and setFixedIndent(true) sets it back to 0.0. It is not compared by equals.
     */
    public float getSpaceBefore()
    {
        return this.spaceBefore;
    }

    public void setFontAlign(boolean paramBoolean)
    {
        this.fontAlign = paramBoolean;
    }

    public void setOutline(boolean paramBoolean)
    {
        this.outline = paramBoolean;
    }

    public boolean isKeepTogether()
    {
        return this.keepTogether;
    }

    /**
     * Returns -1 until setBulletType is called.
     */
    public int getBulletType()
    {
        return this.bulletType;
    }

    public void setAutoSpaceDe(boolean paramBoolean)
    {
        this.autoSpaceDe = paramBoolean;
    }

    public void setPictureBullet(boolean paramBoolean)
    {
        this.pictureBullet = paramBoolean;
    }

    public boolean isWidowControl()
    {
        return this.widowControl;
    }

    public void setHangingIndent(boolean paramBoolean)
    {
        this.hangingIndent = paramBoolean;
    }

    public boolean isBulleted()
    {
        return this.bulleted;
    }

    /**
     * Returns -1 until setBulletSize is called.
     */
    public float getBulletSize()
    {
        return this.bulletSize;
    }

    public void setMirrorIndent(boolean paramBoolean)
    {
        this.mirrorIndent = paramBoolean;
    }

    /**
     * Starts at 1, as do most of the byte-valued choices.
     */
    public byte getAlignment()
    {
        return this.alignment;
    }

    public void setTabOverride(boolean paramBoolean)
    {
        this.tabOverride = paramBoolean;
    }

    public void setSuppressLineNumber(boolean paramBoolean)
    {
        this.suppressLineNumber = paramBoolean;
    }

    public boolean isHidden()
    {
        return this.hidden;
    }

    public byte getVerticalAlign()
    {
        return this.verticalAlign;
    }

    /**
     * With true, it also clears autoFit, sets lineGap to 0 and sets lineSpacingFactor to 5.0. With
     * false, only the flag changes and the other three keep their values. A
     * setLineSpacingFactor(2.0F) made before setFixedSpacing(true) is lost and reads back as 5.0,
     * while one made afterwards stays at 2.0. lineSpacingFactor is compared by equals, so this
     * call can change equality even though fixedSpacing itself is not compared.
     */
    public void setFixedSpacing(boolean paramBoolean)
    {
        this.fixedSpacing = paramBoolean;

        if (paramBoolean)
        {
            this.autoFit = false;
            this.lineGap = 0.0F;
            this.lineSpacingFactor = 5.0F;
        }
    }

    /**
     * With true, it also clears keepNext, sets spaceBefore to 0.0 and sets spacingAfter to 5.0.
     * With false, only the flag changes. A setSpacingAfter call must come after
     * setFixedIndent(true) to keep its value. Of the three fields overwritten here, only
     * spacingAfter affects equals.
     */
    public void setFixedIndent(boolean paramBoolean)
    {
        this.fixedIndent = paramBoolean;

        if (paramBoolean)
        {
            this.keepNext = false;
            this.spaceBefore = 0.0F;
            this.spacingAfter = 5.0F;
        }
    }

    public boolean isUnderlined()
    {
        return this.underlined;
    }

    public byte getLineSpacingType()
    {
        return this.lineSpacingType;
    }

    /**
     * Starts at -1, unlike most byte fields, which start at 1.
     */
    public byte getIndentType()
    {
        return this.indentType;
    }

    public boolean isPageBreakBefore()
    {
        return this.pageBreakBefore;
    }

    public boolean isStrikeout()
    {
        return this.strikeout;
    }

    public boolean isPageBreakAfter()
    {
        return this.pageBreakAfter;
    }

    public byte getSpacingType()
    {
        return this.spacingType;
    }

    public boolean isNoWrap()
    {
        return this.noWrap;
    }

    public byte getOutlineLevel()
    {
        return this.outlineLevel;
    }

    public boolean isRtl()
    {
        return this.rtl;
    }

    public byte getTextDirection()
    {
        return this.textDirection;
    }

    public boolean isKinsoku()
    {
        return this.kinsoku;
    }

    public byte getHyphenate()
    {
        return this.hyphenate;
    }

    public byte getBulletLevel()
    {
        return this.bulletLevel;
    }

    public boolean isSnapToGrid()
    {
        return this.snapToGrid;
    }

    public byte getTabStop()
    {
        return this.tabStop;
    }

    public void setAlignment(byte paramByte)
    {
        this.alignment = paramByte;
    }

    public void setLeftIndent(float paramFloat)
    {
        this.leftIndent = paramFloat;
    }

    public void setAlignIndex(int paramInt)
    {
        this.alignIndex = paramInt;
    }

    public void setEnabled(boolean paramBoolean)
    {
        this.enabled = paramBoolean;
    }

    /**
     * Starts true, so a fresh format reports enabled without any setter call. visibleFlag and
     * editable behave the same way.
     */
    public boolean isEnabled()
    {
        return this.enabled;
    }

    public boolean isAllowSpacing()
    {
        return this.allowSpacing;
    }

    public byte getBulletAlign()
    {
        return this.bulletAlign;
    }

    public boolean isFontAlign()
    {
        return this.fontAlign;
    }

    /**
     * Starts at 0, the only byte field with that starting value.
     */
    public byte getListType()
    {
        return this.listType;
    }

    public boolean isOutline()
    {
        return this.outline;
    }

    public byte getNumberFormat()
    {
        return this.numberFormat;
    }

    public boolean isAutoSpaceDe()
    {
        return this.autoSpaceDe;
    }

    public byte getLevelStyle()
    {
        return this.levelStyle;
    }

    public boolean isPictureBullet()
    {
        return this.pictureBullet;
    }

    public byte getIndentLevel()
    {
        return this.indentLevel;
    }

    public boolean isHangingIndent()
    {
        return this.hangingIndent;
    }

    public byte getFontStyle()
    {
        return this.fontStyle;
    }

    public boolean isMirrorIndent()
    {
        return this.mirrorIndent;
    }

    /**
     * Returns -1 until setTabCount is called.
     */
    public int getTabCount()
    {
        return this.tabCount;
    }

    public boolean isTabOverride()
    {
        return this.tabOverride;
    }

    public boolean isFixedSpacing()
    {
        return this.fixedSpacing;
    }

    public boolean isFixedIndent()
    {
        return this.fixedIndent;
    }

    public void setVerticalAlign(byte paramByte)
    {
        this.verticalAlign = paramByte;
    }

    public void setDefaultSpacing(float paramFloat)
    {
        this.defaultSpacing = paramFloat;
    }

    public void setLevelIndex(int paramInt)
    {
        this.levelIndex = paramInt;
    }

    public void setVisibleFlag(boolean paramBoolean)
    {
        this.visibleFlag = paramBoolean;
    }

    public boolean isVisibleFlag()
    {
        return this.visibleFlag;
    }

    public void setLineSpacingType(byte paramByte)
    {
        this.lineSpacingType = paramByte;
    }

    public void setRightIndent(float paramFloat)
    {
        this.rightIndent = paramFloat;
    }

    public void setTabIndex(int paramInt)
    {
        this.tabIndex = paramInt;
    }

    public void setEditable(boolean paramBoolean)
    {
        this.editable = paramBoolean;
    }

    public boolean isEditable()
    {
        return this.editable;
    }

    /**
     * Object.clone copies every instance field. Since all of them are primitives, the copy shares
     * no state with the original, and later setter calls on either object leave the other
     * unchanged.
     */
    @Override
    public Object clone()
    {
        Object localObject = null;

        try
        {
            localObject = super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
        }

        // Stays null only if super.clone threw. The class implements Cloneable, so that case is
        // not expected.
        return localObject;
    }

    /**
     * Returns -1 until setAlignIndex is called. levelIndex and tabIndex follow the same rule.
     */
    public int getAlignIndex()
    {
        return this.alignIndex;
    }

    public void setIndentType(byte paramByte)
    {
        this.indentType = paramByte;
    }

    public void setMaxWidth(float paramFloat)
    {
        this.maxWidth = paramFloat;
    }

    public void setBulletType(int paramInt)
    {
        this.bulletType = paramInt;
    }

    public void setHasSpecial(boolean paramBoolean)
    {
        this.hasSpecial = paramBoolean;
    }

    public void setSpacingType(byte paramByte)
    {
        this.spacingType = paramByte;
    }

    public void setFirstLineIndent(float paramFloat)
    {
        this.firstLineIndent = paramFloat;
    }

    public void setTabCount(int paramInt)
    {
        this.tabCount = paramInt;
    }

    public void setHasBorder(boolean paramBoolean)
    {
        this.hasBorder = paramBoolean;
    }

    public boolean isHasSpecial()
    {
        return this.hasSpecial;
    }

    /**
     * Any other type, including null, gives false. Floats are compared with ==, so 0.0F and -0.0F
     * match, while a NaN value never matches, not even on the same object. For example, two fresh
     * objects are equal and stay equal after one gets setHidden(true) or setSpaceBefore(12.0F).
     * They stop being equal after setAlignment((byte)2) on one of them.
     */
    @Override
    public boolean equals(Object paramObject)
    {
        if ((paramObject instanceof ParagraphFormat))
        {
            ParagraphFormat localParagraphFormat = (ParagraphFormat)paramObject;

            return (this.alignIndex == localParagraphFormat.alignIndex) && (this.levelIndex == localParagraphFormat.levelIndex) && (this.leftIndent == localParagraphFormat.leftIndent) && (this.rightIndent == localParagraphFormat.rightIndent) && (this.tabIndex == localParagraphFormat.tabIndex) && (this.firstLineIndent == localParagraphFormat.firstLineIndent) && (this.lineSpacingFactor == localParagraphFormat.lineSpacingFactor) && (this.spacingAfter == localParagraphFormat.spacingAfter) && (this.bulletType == localParagraphFormat.bulletType) && (this.bulletSize == localParagraphFormat.bulletSize) && (this.alignment == localParagraphFormat.alignment) && (this.verticalAlign == localParagraphFormat.verticalAlign) && (this.lineSpacingType == localParagraphFormat.lineSpacingType) && (this.spacingType == localParagraphFormat.spacingType) && (this.textDirection == localParagraphFormat.textDirection) && (this.outlineLevel == localParagraphFormat.outlineLevel) && (this.hyphenate == localParagraphFormat.hyphenate) && (this.bulletLevel == localParagraphFormat.bulletLevel) && (this.tabStop == localParagraphFormat.tabStop) && (this.fontWeight == localParagraphFormat.fontWeight) && (this.textAnchor == localParagraphFormat.textAnchor) && (this.bulletAlign == localParagraphFormat.bulletAlign) && (this.listType == localParagraphFormat.listType) && (this.numberFormat == localParagraphFormat.numberFormat) && (this.levelStyle == localParagraphFormat.levelStyle) && (this.indentLevel == localParagraphFormat.indentLevel) && (this.fontStyle == localParagraphFormat.fontStyle) && (this.tabCount == localParagraphFormat.tabCount) && (this.indentType == localParagraphFormat.indentType);
        }

        return false;
    }

    public int getLevelIndex()
    {
        return this.levelIndex;
    }

    public void setOutlineLevel(byte paramByte)
    {
        this.outlineLevel = paramByte;
    }

    public void setExtraSpace(float paramFloat)
    {
        this.extraSpace = paramFloat;
    }

    public void setWrapInline(boolean paramBoolean)
    {
        this.wrapInline = paramBoolean;
    }

    public void setTextDirection(byte paramByte)
    {
        this.textDirection = paramByte;
    }

    public void setLineSpacingFactor(float paramFloat)
    {
        this.lineSpacingFactor = paramFloat;
    }

    public void setCharGridFit(boolean paramBoolean)
    {
        this.charGridFit = paramBoolean;
    }

    public boolean isHasBorder()
    {
        return this.hasBorder;
    }

    public void setHyphenate(byte paramByte)
    {
        this.hyphenate = paramByte;
    }

    public void setLineGap(float paramFloat)
    {
        this.lineGap = paramFloat;
    }

    public void setLocked(boolean paramBoolean)
    {
        this.locked = paramBoolean;
    }

    public boolean isWrapInline()
    {
        return this.wrapInline;
    }

    public float getLeftIndent()
    {
        return this.leftIndent;
    }

    public void setBulletLevel(byte paramByte)
    {
        this.bulletLevel = paramByte;
    }

    public void setSpacingAfter(float paramFloat)
    {
        this.spacingAfter = paramFloat;
    }

    public void setVisible(boolean paramBoolean)
    {
        this.visible = paramBoolean;
    }

    public float getDefaultSpacing()
    {
        return this.defaultSpacing;
    }

    public void setTabStop(byte paramByte)
    {
        this.tabStop = paramByte;
    }

    public void setSpaceBefore(float paramFloat)
    {
        this.spaceBefore = paramFloat;
    }

    public void setProtectedFlag(boolean paramBoolean)
    {
        this.protectedFlag = paramBoolean;
    }

    public void setBulletAlign(byte paramByte)
    {
        this.bulletAlign = paramByte;
    }

    public void setBulletSize(float paramFloat)
    {
        this.bulletSize = paramFloat;
    }

    public void setLastFlag(boolean paramBoolean)
    {
        this.lastFlag = paramBoolean;
    }

    public boolean isCharGridFit()
    {
        return this.charGridFit;
    }

    public void setListType(byte paramByte)
    {
        this.listType = paramByte;
    }

    public void setDirty(boolean paramBoolean)
    {
        this.dirty = paramBoolean;
    }

    public boolean isLocked()
    {
        return this.locked;
    }

    public float getRightIndent()
    {
        return this.rightIndent;
    }

    public void setNumberFormat(byte paramByte)
    {
        this.numberFormat = paramByte;
    }

    public void setAutoFit(boolean paramBoolean)
    {
        this.autoFit = paramBoolean;
    }

    public float getMaxWidth()
    {
        return this.maxWidth;
    }

    public void setLevelStyle(byte paramByte)
    {
        this.levelStyle = paramByte;
    }

    public void setSelected(boolean paramBoolean)
    {
        this.selected = paramBoolean;
    }

    public void setIndentLevel(byte paramByte)
    {
        this.indentLevel = paramByte;
    }

    public void setKeepNext(boolean paramBoolean)
    {
        this.keepNext = paramBoolean;
    }

    public boolean isVisible()
    {
        return this.visible;
    }

    public int getTabIndex()
    {
        return this.tabIndex;
    }

    public void setFontStyle(byte paramByte)
    {
        this.fontStyle = paramByte;
    }

    public void setKeepTogether(boolean paramBoolean)
    {
        this.keepTogether = paramBoolean;
    }

    public void setWidowControl(boolean paramBoolean)
    {
        this.widowControl = paramBoolean;
    }

    public boolean isProtectedFlag()
    {
        return this.protectedFlag;
    }

    public void setBulleted(boolean paramBoolean)
    {
        this.bulleted = paramBoolean;
    }

    public boolean isLastFlag()
    {
        return this.lastFlag;
    }

    public float getFirstLineIndent()
    {
        return this.firstLineIndent;
    }

    public void setHidden(boolean paramBoolean)
    {
        this.hidden = paramBoolean;
    }

    public float getExtraSpace()
    {
        return this.extraSpace;
    }

    public void setUnderlined(boolean paramBoolean)
    {
        this.underlined = paramBoolean;
    }

    public void setPageBreakBefore(boolean paramBoolean)
    {
        this.pageBreakBefore = paramBoolean;
    }

    public boolean isDirty()
    {
        return this.dirty;
    }

    public void setStrikeout(boolean paramBoolean)
    {
        this.strikeout = paramBoolean;
    }

    /**
     * Reads false after setFixedSpacing(true), whatever setAutoFit stored before it.
     */
    public boolean isAutoFit()
    {
        return this.autoFit;
    }

    /**
     * Returns -1 until a value is set, or 5.0 after setFixedSpacing(true).
     */
    public float getLineSpacingFactor()
    {
        return this.lineSpacingFactor;
    }

    public void setPageBreakAfter(boolean paramBoolean)
    {
        this.pageBreakAfter = paramBoolean;
    }

    /**
     * Reads 0.0 after setFixedSpacing(true).
     */
    public float getLineGap()
    {
        return this.lineGap;
    }

    public void setRtl(boolean paramBoolean)
    {
        this.rtl = paramBoolean;
    }

    public void setKinsoku(boolean paramBoolean)
    {
        this.kinsoku = paramBoolean;
    }

    public boolean isSelected()
    {
        return this.selected;
    }

    public void setSnapToGrid(boolean paramBoolean)
    {
        this.snapToGrid = paramBoolean;
    }

    /**
     * Reads false after setFixedIndent(true), unless setKeepNext(true) is called later.
     */
    public boolean isKeepNext()
    {
        return this.keepNext;
    }
}
