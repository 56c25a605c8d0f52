/*
 * Carries many attribute values, each paired with a private boolean that records whether that
 * value was set. Each getter returns its raw field and the matching isXSet method returns its
 * flag, so a reader checks the flag before trusting a value that may only be a Java default.
 * hasAnyFlag ORs every flag to tell an empty attribute set from a populated one, and clone
 * produces a shallow copy that shares arrays and object references with the original.
 */
package emo.text.attr;

import com.android.a.a.g;

public class TextAttributes implements Cloneable {

    /**
     * Every flag starts false and every value starts at its Java default (0, 0.0, false or null),
     * so a value of zero read through a getter cannot be told from an unset one without its flag.
     */
    private boolean idSet;
    /**
     * Public value fields can be assigned directly; doing so leaves the paired flag unchanged, so
     * isIdSet and hasAnyFlag keep reporting the earlier state.
     */
    public int id;

    private boolean borderSet;
    public g border;

    private boolean weightSet;
    public int weight;

    private boolean lineWidthSet;
    public float lineWidth;

    private boolean dashStyleSet;
    public int dashStyle;

    private boolean joinStyleSet;
    public int joinStyle;

    private boolean miterLimitSet;
    public float miterLimit;

    private boolean fontStylesSet;
    /**
     * Array and g fields hold references; their getters and clone hand out the same reference, so
     * changing an element changes every holder of it.
     */
    public g[] fontStyles;

    private boolean glyphWidthsSet;
    public float[] glyphWidths;

    private boolean glyphOffsetsSet;
    public float[] glyphOffsets;

    private boolean kerningSet;
    public float[] kerning;

    /**
     * spacingSet has no value field or getter next to it; in this class only hasAnyFlag reads it.
     */
    private boolean spacingSet;

    private boolean fontSizeSet;
    public int fontSize;

    private boolean baselineSet;
    public float baseline;

    private boolean ascentSet;
    public float ascent;

    private boolean descentSet;
    public float descent;

    private boolean leadingSet;
    public float leading;

    private boolean capStyleSet;
    public int capStyle;

    private boolean styleIndexSet;
    public int styleIndex;

    private boolean flagsSet;
    public byte flags;

    private boolean versionSet;
    public int version;

    private boolean nameSet;
    public String name;

    private boolean typeSet;
    public int type;

    private boolean shadowSet;
    public g shadow;

    private boolean shadowLevelSet;
    /**
     * shadowLevel is private, as are highlightLevel, outlineWidth, markerIndex and zLevel; these
     * five values can only be read through their getters, unlike the public rest.
     */
    private int shadowLevel;

    private boolean highlightSet;
    public g highlight;

    private boolean highlightLevelSet;
    private int highlightLevel;

    private boolean revisionSet;
    public int revision;

    private boolean outlineSet;
    public g outline;

    private boolean outlineWidthSet;
    private int outlineWidth;

    private boolean rowCountSet;
    public int rowCount;

    private boolean columnCountSet;
    public int columnCount;

    private boolean cellSpanSet;
    public int cellSpan;

    private boolean cellWidthSet;
    public float cellWidth;

    private boolean cellFillsSet;
    public g[] cellFills;

    private boolean rowHeightsSet;
    public float[] rowHeights;

    private boolean columnWidthsSet;
    public float[] columnWidths;

    private boolean cellMarginsSet;
    public float[] cellMargins;

    private boolean lineSpacingSet;
    public float lineSpacing;

    private boolean tabStopSet;
    public int tabStop;

    private boolean startIndexSet;
    public int startIndex;

    private boolean endIndexSet;
    public int endIndex;

    private boolean firstRowSet;
    public int firstRow;

    private boolean lastRowSet;
    public int lastRow;

    private boolean outlineStyleSet;
    public g outlineStyle;

    private boolean markerIndexSet;
    private int markerIndex;

    private boolean marginLeftSet;
    public float marginLeft;

    private boolean marginTopSet;
    public float marginTop;

    private boolean marginRightSet;
    public float marginRight;

    private boolean marginBottomSet;
    public float marginBottom;

    private boolean paddingLeftSet;
    public float paddingLeft;

    private boolean paddingTopSet;
    public float paddingTop;

    private boolean paddingRightSet;
    public float paddingRight;

    private boolean paddingBottomSet;
    public float paddingBottom;

    private boolean indentSet;
    public float indent;

    private boolean alignmentSet;
    public int alignment;

    private boolean verticalAlignmentSet;
    public int verticalAlignment;

    private boolean directionSet;
    public int direction;

    private boolean rotationSet;
    public float rotation;

    private boolean skewSet;
    public float skew;

    private boolean scaleSet;
    public float scale;

    private boolean fillModeSet;
    public int fillMode;

    private boolean opacitySet;
    public float opacity;

    private boolean backgroundSet;
    public g background;

    private boolean zLevelSet;
    private int zLevel;

    private boolean zOrderSet;
    public int zOrder;

    @Override
    public Object clone() {
        // Object.clone copies field by field: primitives and flags are duplicated, while arrays,
        // name and g references are shared with the original. Since the class implements
        // Cloneable, the catch is not reached and t is returned non-null.
        TextAttributes t = null;
        try {
            t = (TextAttributes) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return t;
    }

    /**
     * Like every getter below, this returns the field whether or not its flag is set; pair it with
     * isAscentSet when an unset 0.0 must be told from a real value.
     */
    public float getAscent() {
        return ascent;
    }

    public boolean isAscentSet() {
        return ascentSet;
    }

    public float getDescent() {
        return descent;
    }

    public boolean isDescentSet() {
        return descentSet;
    }

    public float getLeading() {
        return leading;
    }

    public boolean isLeadingSet() {
        return leadingSet;
    }

    public int getCapStyle() {
        return capStyle;
    }

    public boolean isCapStyleSet() {
        return capStyleSet;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public boolean isStyleIndexSet() {
        return styleIndexSet;
    }

    public byte getFlags() {
        return flags;
    }

    public boolean isFlagsSet() {
        return flagsSet;
    }

    public int getVersion() {
        return version;
    }

    public boolean isVersionSet() {
        return versionSet;
    }

    public String getName() {
        return name;
    }

    public boolean isNameSet() {
        return nameSet;
    }

    /**
     * type is an int field of this class; it is distinct from the Java class of the object.
     */
    public int getType() {
        return type;
    }

    public boolean isTypeSet() {
        return typeSet;
    }

    public g getShadow() {
        return shadow;
    }

    public boolean isShadowSet() {
        return shadowSet;
    }

    public int getShadowLevel() {
        return shadowLevel;
    }

    public boolean isShadowLevelSet() {
        return shadowLevelSet;
    }

    public g getHighlight() {
        return highlight;
    }

    public boolean isHighlightSet() {
        return highlightSet;
    }

    public int getHighlightLevel() {
        return highlightLevel;
    }

    public boolean isHighlightLevelSet() {
        return highlightLevelSet;
    }

    /**
     * getId has no neighbouring flag check; isIdSet further down reports whether id was set.
     */
    public int getId() {
        return id;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isStartIndexSet() {
        return startIndexSet;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isEndIndexSet() {
        return endIndexSet;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public boolean isFirstRowSet() {
        return firstRowSet;
    }

    public int getLastRow() {
        return lastRow;
    }

    public boolean isLastRowSet() {
        return lastRowSet;
    }

    public g getOutlineStyle() {
        return outlineStyle;
    }

    public boolean isOutlineStyleSet() {
        return outlineStyleSet;
    }

    /**
     * Reads the private markerIndex; no other member exposes it.
     */
    public int getMarkerIndex() {
        return markerIndex;
    }

    public boolean isMarkerIndexSet() {
        return markerIndexSet;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public boolean isMarginLeftSet() {
        return marginLeftSet;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public boolean isMarginTopSet() {
        return marginTopSet;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public boolean isMarginRightSet() {
        return marginRightSet;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public boolean isMarginBottomSet() {
        return marginBottomSet;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public boolean isPaddingLeftSet() {
        return paddingLeftSet;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public boolean isPaddingTopSet() {
        return paddingTopSet;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public boolean isPaddingRightSet() {
        return paddingRightSet;
    }

    public int getRevision() {
        return revision;
    }

    public boolean isRevisionSet() {
        return revisionSet;
    }

    public g getOutline() {
        return outline;
    }

    public boolean isOutlineSet() {
        return outlineSet;
    }

    public int getOutlineWidth() {
        return outlineWidth;
    }

    public boolean isOutlineWidthSet() {
        return outlineWidthSet;
    }

    public int getRowCount() {
        return rowCount;
    }

    public boolean isRowCountSet() {
        return rowCountSet;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean isColumnCountSet() {
        return columnCountSet;
    }

    public int getCellSpan() {
        return cellSpan;
    }

    public boolean isCellSpanSet() {
        return cellSpanSet;
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public boolean isCellWidthSet() {
        return cellWidthSet;
    }

    /**
     * Returns the array held by this object, not a copy, so writing into it also changes any clone
     * that shares it.
     */
    public g[] getCellFills() {
        return cellFills;
    }

    public boolean isCellFillsSet() {
        return cellFillsSet;
    }

    /**
     * rowHeights and columnWidths are independent arrays; nothing here checks that their lengths
     * match rowCount or columnCount.
     */
    public float[] getRowHeights() {
        return rowHeights;
    }

    public boolean isRowHeightsSet() {
        return rowHeightsSet;
    }

    public float[] getColumnWidths() {
        return columnWidths;
    }

    public boolean isColumnWidthsSet() {
        return columnWidthsSet;
    }

    public float[] getCellMargins() {
        return cellMargins;
    }

    public boolean isCellMarginsSet() {
        return cellMarginsSet;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public boolean isLineSpacingSet() {
        return lineSpacingSet;
    }

    public int getTabStop() {
        return tabStop;
    }

    public boolean isTabStopSet() {
        return tabStopSet;
    }

    public boolean isIdSet() {
        return idSet;
    }

    /** Whether any of the attribute flags is set. */
    public boolean hasAnyFlag() {
        // Covers every flag declared in the class, 66 in all, spacingSet included; a newly added
        // value and flag pair must also be added here, or hasAnyFlag ignores it. A fresh instance
        // returns false, since every flag starts false.
        return idSet || borderSet || weightSet || lineWidthSet || dashStyleSet
                || joinStyleSet || miterLimitSet || fontStylesSet
                || glyphWidthsSet || glyphOffsetsSet || kerningSet
                || spacingSet || fontSizeSet || baselineSet || ascentSet
                || descentSet || leadingSet || capStyleSet || styleIndexSet
                || flagsSet || versionSet || nameSet || typeSet || shadowSet
                || shadowLevelSet || highlightSet || highlightLevelSet
                || revisionSet || outlineSet || outlineWidthSet
                || rowCountSet || columnCountSet || cellSpanSet
                || cellWidthSet || cellFillsSet || rowHeightsSet
                || columnWidthsSet || cellMarginsSet || lineSpacingSet
                || tabStopSet || startIndexSet || endIndexSet || firstRowSet
                || lastRowSet || outlineStyleSet || markerIndexSet
                || marginLeftSet || marginTopSet || marginRightSet
                || marginBottomSet || paddingLeftSet || paddingTopSet
                || paddingRightSet || paddingBottomSet || indentSet
                || alignmentSet || verticalAlignmentSet || directionSet
                || rotationSet || skewSet || scaleSet || fillModeSet
                || opacitySet || backgroundSet || zLevelSet || zOrderSet;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public boolean isPaddingBottomSet() {
        return paddingBottomSet;
    }

    public float getIndent() {
        return indent;
    }

    public boolean isIndentSet() {
        return indentSet;
    }

    public int getAlignment() {
        return alignment;
    }

    public boolean isAlignmentSet() {
        return alignmentSet;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public boolean isVerticalAlignmentSet() {
        return verticalAlignmentSet;
    }

    public int getDirection() {
        return direction;
    }

    public boolean isDirectionSet() {
        return directionSet;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isRotationSet() {
        return rotationSet;
    }

    public float getSkew() {
        return skew;
    }

    public boolean isSkewSet() {
        return skewSet;
    }

    public float getScale() {
        return scale;
    }

    public boolean isScaleSet() {
        return scaleSet;
    }

    public int getFillMode() {
        return fillMode;
    }

    public boolean isFillModeSet() {
        return fillModeSet;
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean isOpacitySet() {
        return opacitySet;
    }

    public g getBackground() {
        return background;
    }

    public boolean isBackgroundSet() {
        return backgroundSet;
    }

    /**
     * Reads the private zLevel, which is separate from the public zOrder that getZOrder returns.
     */
    public int getZLevel() {
        return zLevel;
    }

    public boolean isZLevelSet() {
        return zLevelSet;
    }

    public int getZOrder() {
        return zOrder;
    }

    public boolean isZOrderSet() {
        return zOrderSet;
    }

    public g getBorder() {
        return border;
    }

    public boolean isBorderSet() {
        return borderSet;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isWeightSet() {
        return weightSet;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isLineWidthSet() {
        return lineWidthSet;
    }

    public int getDashStyle() {
        return dashStyle;
    }

    public boolean isDashStyleSet() {
        return dashStyleSet;
    }

    public int getJoinStyle() {
        return joinStyle;
    }

    public boolean isJoinStyleSet() {
        return joinStyleSet;
    }

    public float getMiterLimit() {
        return miterLimit;
    }

    public boolean isMiterLimitSet() {
        return miterLimitSet;
    }

    /**
     * Returns the shared fontStyles array; glyphWidths, glyphOffsets and kerning below behave the
     * same way, and nothing here checks that their lengths agree.
     */
    public g[] getFontStyles() {
        return fontStyles;
    }

    public boolean isFontStylesSet() {
        return fontStylesSet;
    }

    public float[] getGlyphWidths() {
        return glyphWidths;
    }

    public boolean isGlyphWidthsSet() {
        return glyphWidthsSet;
    }

    public float[] getGlyphOffsets() {
        return glyphOffsets;
    }

    public boolean isGlyphOffsetsSet() {
        return glyphOffsetsSet;
    }

    public float[] getKerning() {
        return kerning;
    }

    public boolean isKerningSet() {
        return kerningSet;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isFontSizeSet() {
        return fontSizeSet;
    }

    public float getBaseline() {
        return baseline;
    }

    /**
     * isBaselineSet, like every other flag, changes only through fields of this class, since the
     * class defines no setter methods.
     */
    public boolean isBaselineSet() {
        return baselineSet;
    }

}
