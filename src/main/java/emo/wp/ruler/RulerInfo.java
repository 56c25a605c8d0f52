package emo.wp.ruler;

import app.table.action.ControlProvider;
import app.table.action.Tag;
import com.android.a.a.j;
import emo.commonkit.MeasureUtil;
import emo.simpletext.control.STWord;
import emo.ui.metrics.LayoutConstants;

/**
 * Ruler state passed to RulerView as its tag. The set...Array and set...Data setters and
 * setTabWidths store nothing here. They forward to dataHolder, which must be set first.
 * choice: each goes to the ControlProvider setter whose RulerControl handler reads the array
 * RulerView packs for it (as setWidthArray goes to setColumnWidths).
 */
public class RulerInfo implements Tag {
    float leftStart;

    float tempOffset;

    short[] shortArray;

    ControlProvider dataHolder;

    float extraLeft;

    float extraRight;

    int styleKind;

    float gridSpacingH;

    float gridSpacingV;

    int paragraphIndent;

    byte firstFlag;

    byte secondFlag;

    byte thirdFlag;

    byte fourthFlag;

    float extraSpace;

    public Float tabWidth;

    public boolean tabsEnabled;

    float[] scaledValues;

    byte moveState;

    float maxRight;

    int alignment;

    int widthCount;

    byte alignCode;

    boolean firstState;

    boolean secondState;

    float[] tabStops;

    byte alignType;

    boolean thirdState;

    boolean fourthState;

    boolean fifthState;

    boolean tabsActive;

    int activeIndex;

    float[] tabAligns;

    float[] tabPositions;

    float[] tabLeaders;

    int count;

    float indent;

    float baseIndent;

    float secondIndent;

    float thirdIndent;

    float[] rightIndents;

    float[] leftIndents;

    boolean active;

    public int unitType;

    public int unitSubType;

    int spanCount;

    float leftMargin;

    float tabStart;

    float rightMargin;

    float tabEnd;

    float minLeft;

    float maxLeft;

    float scale;

    /** How far the ruler view has scrolled along its axis; set by RulerView.onScrollChanged. */
    float scrollOffset;

    float[] marginsMoved;

    float[] margins;

    float[] indents;

    float[] indentsMoved;

    float[] pending;

    /**
     * The four-slot arrays start zeroed and scale starts at 1. clear() nulls the arrays, so they
     * must be reassigned before code that indexes them runs again.
     */
    public RulerInfo() {
        this.scale = 1.0f;
        this.marginsMoved = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        this.margins = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        this.indents = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        this.indentsMoved = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        this.pending = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    }

    /**
     * Sums the first limit positions, capped at the array length: {10, 20, 30} gives 30 for limit
     * 2 and 60 for limit 5. tabPositions must be non-null.
     */
    public float sumTabPositions(int limit) {
        float total = 0.0f;
        int length = this.tabPositions.length;
        for (int i = 0; i < limit && i < length; i++) {
            total += this.tabPositions[i];
        }
        return total;
    }

    public int countTabPositions() {
        return this.tabPositions != null ? this.tabPositions.length : 0;
    }


    /**
     * Modes 1 to 4 raise one flag and leave the others; 5 raises all four; any other value clears
     * all four.
     */
    public void setBorderFlags(byte mode) {
        switch (mode) {
            case (byte)1:
                this.firstFlag = (byte)1;
                return;
            case (byte)2:
                this.secondFlag = (byte)1;
                return;
            case (byte)3:
                this.thirdFlag = (byte)1;
                return;
            case (byte)4:
                this.fourthFlag = (byte)1;
                return;
            case (byte)5:
                this.firstFlag = (byte)1;
                this.secondFlag = (byte)1;
                this.thirdFlag = (byte)1;
                this.fourthFlag = (byte)1;
                return;
            default:
                this.thirdFlag = (byte)0;
                this.firstFlag = (byte)0;
                this.secondFlag = (byte)0;
                this.fourthFlag = (byte)0;
                return;
        }
    }

    /**
     * Mode 1 puts tempOffset at minLeft and tempOffset + computed at maxLeft, mode 2 does the
     * reverse, and anything else puts both at tempOffset. An offset of 5 with computed 20 gives 5
     * and 25 in mode 1.
     */
    public void setRangeMode(byte mode, float computed) {

        switch (mode) {
            case (byte)1:
                this.minLeft = this.tempOffset;
                this.maxLeft = this.tempOffset + computed;
                break;
            case (byte)2:
                this.minLeft = this.tempOffset + computed;
                this.maxLeft = this.tempOffset;
                break;
            default:
                this.maxLeft = this.tempOffset;
                this.minLeft = this.tempOffset;
                break;
        }

        // The offset is used once; a second call without setTempOffset starts from 0.
        this.tempOffset = 0.0f;

    }



    public void setGridSpacingV(float value) {
        this.gridSpacingV = value;
    }

    /**
     * Indexes at or past the end are ignored, and negative ones throw. setTabStop, setLeftIndent
     * and setRightIndent behave the same.
     */
    public void setTabPosition(int index, float p) {
        if (index < this.tabPositions.length) {
            this.tabPositions[index] = p;
        }
    }

    public void setDataHolder(ControlProvider controlProvider) {
        this.dataHolder = controlProvider;
    }

    /**
     * Converts points to pixels; null is stored as is.
     */
    public void setTabWidth(Float tabWidth) {
        if (tabWidth != null) {
            tabWidth = Float.valueOf(tabWidth.floatValue() * MeasureUtil.pixelsPerPoint);
        }
        this.tabWidth = tabWidth;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLeftIndents(float[] p) {
        this.leftIndents = p;
    }

    public void setShortArray(short[] sArr) {
        this.shortArray = sArr;
    }

    public void setTabData(short[] tabTypes, float[] positions, short[] leaders) {
        this.dataHolder.setTabStops(tabTypes, positions, leaders);
    }

    /**
     * Indexes past the end read as 0, and negative ones throw.
     */
    public float getTabPosition(int index) {
        if (index >= this.tabPositions.length) {
            return 0.0f;
        }
        return this.tabPositions[index];
    }

    public int getTabStopCount() {
        return this.tabStops != null ? this.tabStops.length : 0;
    }


    public void setAlignCode(byte alignCode) {
        this.alignCode = alignCode;
    }

    public void setGridSpacingH(float gridSpacingH) {
        this.gridSpacingH = gridSpacingH;
    }

    public void setTabStop(int i, float p) {
        if (i < this.tabStops.length) {
            this.tabStops[i] = p;
        }
    }

    public void setFourthState(boolean fourthState) {
        this.fourthState = fourthState;
    }

    public void setRightIndents(float[] p) {
        this.rightIndents = p;
    }

    public final float getLayoutX() {
        return LayoutConstants.layoutX;
    }

    public float getTabStop(int i) {
        if (i >= this.tabStops.length) {
            return 0.0f;
        }
        return this.tabStops[i];
    }

    public void setAlignType(byte alignType) {
        this.alignType = alignType;
    }

    public void setScale(float s) {
        this.scale = s;
    }

    public void setLeftIndent(int i, float p) {
        if (i < this.leftIndents.length) {
            this.leftIndents[i] = p;
        }
    }

    public void setFirstState(boolean firstState) {
        this.firstState = firstState;
    }

    public void setTabArray(float[] tabData) {
        this.dataHolder.setLeftIndents(tabData);
    }



    /**
     * Sums left[k] + right[k] for every k below index, recursing once per step. Left {1, 2} and
     * right {3, 4} give 10 for index 2, but index 3 gives 0 overall, not a partial sum. Null
     * arrays or an index of 0 or below give 0.
     */
    public float computeIndentOffset(int index) {
        float[] leftPositions = this.leftIndents;
        float[] rightPositions = this.rightIndents;
        if (leftPositions == null || rightPositions == null) {
            return 0.0f;
        }
        if (index <= 0 || index - 1 < leftPositions.length && index - 1 < rightPositions.length) {
            return index > 0 ? (leftPositions[index - 1] + rightPositions[index - 1]) + computeIndentOffset(index - 1) : 0.0f;
        }
        return 0.0f;
    }

    public final int getLayoutY() {
        return LayoutConstants.layoutY;
    }

    public void setIndent(float indent) {
        this.indent = indent;
    }

    public void setRightIndent(int i, float p) {
        if (i < this.rightIndents.length) {
            this.rightIndents[i] = p;
        }
    }

    public void setFifthState(boolean fifthState) {
        this.fifthState = fifthState;
    }

    public void setLeaderArray(float[] leaderData) {
        this.dataHolder.setFirstIndents(leaderData);
    }

    /**
     * A null array or an index past the end reads as 0; a negative index still throws.
     */
    public float getLeftIndent(int i) {
        if (this.leftIndents != null && i >= this.leftIndents.length) {
            return 0.0f;
        }
        return this.leftIndents != null ? this.leftIndents[i] : 0.0f;
    }

    /**
     * Counts left indents, not tab stops.
     */
    public int getTabCount() {
        return this.leftIndents != null ? this.leftIndents.length : 0;
    }


    public void setBaseIndent(float baseIndent) {
        this.baseIndent = baseIndent;
    }

    public void setSecondState(boolean secondState) {
        this.secondState = secondState;
    }

    public void setTabWidths(float[] tabWidths) {
        this.dataHolder.setLeftMargins(tabWidths);
    }

    public float getRightIndent(int i) {
        if (this.rightIndents != null && i >= this.rightIndents.length) {
            return 0.0f;
        }
        return this.rightIndents != null ? this.rightIndents[i] : 0.0f;
    }

    public void setSecondIndent(float secondIndent) {
        this.secondIndent = secondIndent;
    }

    public void setTabsActive(boolean tabsActive) {
        this.tabsActive = tabsActive;
    }

    public void setIndentArray(float[] indentData) {
        this.dataHolder.setRightMargins(indentData);
    }

    public boolean isActive() {
        return this.active;
    }

    public final float getDefaultSize() {
        return 36.0f;
    }


    public void setThirdIndent(float thirdIndent) {
        this.thirdIndent = thirdIndent;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setThirdState(boolean thirdState) {
        this.thirdState = thirdState;
    }

    public void setIndentData(float[] indentData) {
        this.dataHolder.setRightIndents(indentData);
    }

    /**
     * For n left indents this is (n * left0 + (n - 1) * right0 - 48n) / (n - 1). n 3, left0 100
     * and right0 20 give (300 + 40 - 144) / 2 = 98. Fewer than two give 0, so the divisor is never
     * 0.
     */
    public float computeSpacing() {
        int tabCount = getTabCount();
        if (tabCount <= 1) {
            return 0.0f;
        }
        float leftIndent = getLeftIndent(0);
        float rightIndent = getRightIndent(0);
        return ((((float) tabCount) * leftIndent) + (((float) (tabCount - 1)) * rightIndent) - (48.0f * ((float) tabCount))) / ((float) (tabCount - 1));
    }





    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setParagraphIndent(int paragraphIndent) {
        this.paragraphIndent = paragraphIndent;
    }
    public void setSpanData(float[] spanData) {
        this.dataHolder.setColumnPositions(spanData);
    }

    /**
     * Entries come in threes and any remainder is dropped, so length 7 gives 2.
     */
    public int getShortCount() {
        return this.shortArray != null ? this.shortArray.length / 3 : 0;
    }

    public void setTabStart(float p) {
        this.tabStart = p;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public void setSpanArray(float[] spanData) {
        this.dataHolder.setRowHeights(spanData);
    }

    public ControlProvider getDataHolder() {
        return this.dataHolder;
    }

    public void setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setUnitSubType(int unitSubType) {
        this.unitSubType = unitSubType;
    }

    public void setWidthArray(float[] widthData) {
        this.dataHolder.setColumnWidths(widthData);
    }

    public float getScale() {
        return this.scale;
    }

    public void setTabEnd(float tabEnd) {
        this.tabEnd = tabEnd;
    }

    public void setCount(int count) {
        this.count = count;
    }


    /**
     * Keeps the caller's array, so later writes through either reference are shared.
     */
    public void setMargins(float[] margins) {
        this.margins = margins;
    }


    public int getParagraphIndent() {
        return this.paragraphIndent;
    }

    public void setLeftStart(float leftStart) {
        this.leftStart = leftStart;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }


    public void setIndentsMoved(float[] indentsMoved) {
        this.indentsMoved = indentsMoved;
    }

    public void setTempOffset(float tempOffset) {
        this.tempOffset = tempOffset;
    }


    public void setStyleKind(int styleKind) {
        this.styleKind = styleKind;
    }

    public void setTabStops(float[] tabStops) {
        this.tabStops = tabStops;
    }


    public float[] getIndentsMoved() {
        return this.indentsMoved;
    }

    public STWord getWord() {
        return this.dataHolder.getWord();
    }

    public void setMaxRight(float maxRight) {
        this.maxRight = maxRight;
    }


    public void setWidthCount(int widthCount) {
        this.widthCount = widthCount;
    }

    public void setTabAligns(float[] tabAligns) {
        this.tabAligns = tabAligns;
    }

    public com.android.a.a.j getDimension() {
        return this.dataHolder.getDimension();
    }

    public void setTabPositions(float[] tabPositions) {
        this.tabPositions = tabPositions;
    }

    public void setTabLeaders(float[] tabLeaders) {
        this.tabLeaders = tabLeaders;
    }


    public float[] getMargins() {
        return this.margins;
    }



    public int getUnitType() {
        return this.unitType;
    }


    public void setRightIndentValues(float[] rightIndentValues) {
        this.rightIndents = rightIndentValues;
    }

    public byte getMoveState() {
        return this.moveState;
    }

    /**
     * Slot 0 is always margins[2], which needs at least three margins. Extras {5, 6} give
     * {margins[2], 5, 6}.
     */
    public void buildLeftIndents(float[] extraIndents) {
        if (extraIndents == null) {
            this.leftIndents = new float[]{this.margins[2]};
            return;
        }
        this.leftIndents = new float[(extraIndents.length + 1)];
        this.leftIndents[0] = this.margins[2];
        System.arraycopy(extraIndents, 0, this.leftIndents, 1, extraIndents.length);
    }


    /**
     * Scales the caller's array in place, so the caller sees pixel values afterwards.
     */
    public void setScaledValues(float[] values) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                values[i] = values[i] * MeasureUtil.pixelsPerPoint;
            }
        }
        this.scaledValues = values;
    }

    /**
     * Reads tabsActive; the public tabsEnabled field is not consulted.
     */
    public boolean isTabsEnabled() {
        return this.tabsActive;
    }

    /**
     * Only these arrays are released. marginsMoved, scaledValues, the scalar fields, tabWidth and
     * dataHolder are kept.
     */
    public void clear() {
        this.tabStops = null;
        this.tabAligns = null;
        this.tabPositions = null;
        this.tabLeaders = null;
        this.rightIndents = null;
        this.leftIndents = null;
        this.indentsMoved = null;
        this.pending = null;
        this.margins = null;
        this.indents = null;
        this.shortArray = null;
    }

    boolean vertical;

    boolean frameMode;

    /** The kind of ruler shown (8 while it follows a text frame), kept as unitType, which RulerView reads. */
    public void setRulerType(int rulerType) {
        setUnitType(rulerType);
    }

    public int getRulerType() {
        return this.unitType;
    }

    /** True when the text runs top to bottom, so the ruler measures along y. */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return this.vertical;
    }

    /** True while the ruler follows a text frame rather than the page. */
    public void setFrameMode(boolean frameMode) {
        this.frameMode = frameMode;
    }

    public boolean isFrameMode() {
        return this.frameMode;
    }

    /** The ruler's area in view units: x, y, width and height, starting zeroed like the margins. */
    float[] origins = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

    public float[] getBounds() {
        return this.origins;
    }

    /** Keeps the caller's array, as setMargins does. */
    public void setBounds(float[] bounds) {
        this.origins = bounds;
    }

    // ---- the ruler state the ruler control sets for the current paragraph and section

    /** Whether a table cell's edge was moved on the ruler. */
    boolean cellAdjusted;
    /** 1 in the draft layout, 0 in the page layout. */
    int layoutMode;
    /** 1 while the comment panel narrows the page, else 0. */
    int commentState;
    /** 1 when the table edge was dragged to the right, else 0. */
    byte tableDirection;
    /** 1 when the section's columns differ in width, else 0. */
    byte columnMixed;
    /** Header and footer distances of the section, in view units. */
    float headerSpace;
    float footerSpace;
    /** Whether the ruler follows the caret view (ruler type 2). */
    boolean caretTracking;
    /** Column widths and spaces of the section, in view units, as read before a drag. */
    float[] initialColumnWidths;
    float[] initialColumnSpaces;
    boolean sameColumnWidth;
    /** The document's default tab width, in points. */
    float defaultTab;
    int componentType;
    /** Document types 2, 3 and 6 get the special-document ruler. */
    boolean specialDocType;
    boolean rightToLeft;
    /** Tabs of the paragraph's tabset (three entries each). */
    int tabStopTotal;
    /** listTabAdded when the list number's tab (tabWidth) was added to the tabs shown. */
    public boolean listTabAdded;
    /** Tab positions the paragraph deletes from its style's tabs, or null. */
    float[] deletedTabs;

    public void setCellAdjusted(boolean cellAdjusted) {
        this.cellAdjusted = cellAdjusted;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setCommentState(int commentState) {
        this.commentState = commentState;
    }

    public void setTableDirection(byte tableDirection) {
        this.tableDirection = tableDirection;
    }

    /** The table at the caret (ruler type bit 0x20), in view units, as RulerControl reads it from the table handler. */
    // choice: the table's left and top are where RulerElement lays out the column handles
    // (type 26, labelStart) and the row handles (type 27, tickStart); the two edge values per
    // row and per column are the margins around those handles (tickMargins, labelMargins)
    float labelStart;
    float tickStart;
    float tableWidth;
    float tableHeight;
    /** Index of the column holding the caret. */
    int currentColumn;
    /** Two values per row (its edges), read as the margins around each row handle. */
    float[] tickMargins;
    /** Two values per column (its edges), read as the margins around each column handle. */
    float[] labelMargins;

    public void setTableLeft(float tableLeft) {
        this.labelStart = tableLeft;
    }

    public void setTableTop(float tableTop) {
        this.tickStart = tableTop;
    }

    public void setTableWidth(float tableWidth) {
        this.tableWidth = tableWidth;
    }

    public void setTableHeight(float tableHeight) {
        this.tableHeight = tableHeight;
    }

    public void setCurrentColumn(int currentColumn) {
        this.currentColumn = currentColumn;
    }

    public void setCellSpaces(float[] cellSpaces) {
        this.tickMargins = cellSpaces;
    }

    public void setCellBounds(float[] cellBounds) {
        this.labelMargins = cellBounds;
    }

    public void setColumnMixed(byte columnMixed) {
        this.columnMixed = columnMixed;
    }

    public void setHeaderSpace(float headerSpace) {
        this.headerSpace = headerSpace;
    }

    public void setFooterSpace(float footerSpace) {
        this.footerSpace = footerSpace;
    }

    public void setCaretTracking(boolean caretTracking) {
        this.caretTracking = caretTracking;
    }

    public void setInitialColumnWidths(float[] widths) {
        this.initialColumnWidths = widths;
    }

    public void setInitialColumnSpaces(float[] spaces) {
        this.initialColumnSpaces = spaces;
    }

    public void setSameColumnWidth(boolean same) {
        this.sameColumnWidth = same;
    }

    public void setDefaultTab(float defaultTab) {
        this.defaultTab = defaultTab;
    }

    public void setComponentType(int componentType) {
        this.componentType = componentType;
    }

    public void setThemeIndex(int themeIndex) {
        setParagraphIndent(themeIndex); // the ruler's unit, which RulerView reads through getParagraphIndent
    }

    public void setSpecialDocType(boolean specialDocType) {
        this.specialDocType = specialDocType;
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    public void setTabCount(int count) {
        this.tabStopTotal = count;
    }

    public void setListTabPosition(Float position) {
        setTabWidth(position);
    }

    public void setDeletedTabs(float[] deletedTabs) {
        this.deletedTabs = deletedTabs;
    }

    /** Drops the reference to the ruler control, which is the data holder. */
    public void release() {
        this.dataHolder = null;
    }

    /** While true the ruler paints no markers and takes no touches (RulerMarker, RulerElement, RulerController). */
    boolean locked;

    /** While true the vertical ruler takes no touches (RulerController). */
    boolean busy;

    /** Style of the indent markers as RulerIcons draws them: 0 at rest, else pressed. */
    int markerStyle;

    /** Column widths and spaces of the caret's section, in view units (RulerControl sets them). */
    float[] columnWidths;
    float[] columnSpaces;

    /** The space after the first column of the section, in view units; 0 for one column. */
    float columnGap;

    /** Stores the widths of the section's columns (null for a section without columns). */
    public void setColumnWidths(float[] widths) {
        this.columnWidths = widths;
    }

    /** Stores the spaces between the section's columns; the first is the column gap. */
    public void setColumnSpaces(float[] spaces) {
        this.columnSpaces = spaces;
        this.columnGap = spaces != null && spaces.length > 0 ? spaces[0] : 0.0f;
    }

    /** Number of columns of the section: the widths stored, at least one. */
    public int getColumnCount() {
        return this.columnWidths != null && this.columnWidths.length > 0 ? this.columnWidths.length : 1;
    }

    /**
     * The label of column index: its width in the ruler's unit (paragraphIndent, MeasureUtil units),
     * to one decimal; "" without column widths.
     */
    public String getColumnLabel(int index) {
        if (this.columnWidths == null || index < 0 || index >= this.columnWidths.length) {
            return "";
        }
        float points = MeasureUtil.toPoints(this.columnWidths[index]);
        return MeasureUtil.formatDecimal(1, MeasureUtil.convertUnit(points, 3, this.paragraphIndent));
    }
}
