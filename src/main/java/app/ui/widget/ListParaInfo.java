/*
 * Holds paragraph and list attributes for the list and bullet widgets as plain fields with getters
 * and setters. It computes nothing beyond isOutline, isMultiLevel and the two flag-bit setters.
 * The fields fall into three groups: paragraph formatting, list state filled by presentation
 * numbering, and list state filled by the word list selection. Two setters of the last group write
 * fields of the second group. So setListStatus and setHasList share one value, as do
 * setShowBNIndex and setListIndex, and whichever is called last wins. Array and list arguments are
 * stored by reference, not copied.
 */
package app.ui.widget;

import emo.main.MainApp;

import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.style2.ColorScheme;

import java.util.ArrayList;

public class ListParaInfo {
	private boolean keepLines;
	private boolean keepNext;
	private boolean wrap;
	/**
	 * -1 is the unset default for this and the other fields initialized to -1: lineSpacing,
	 * spaceAfter, alignment, level, outlineLevel, dropCap and subLevel. Fields without an
	 * initializer start at 0 or false, so a caller's explicit zero cannot be told apart from an
	 * untouched field.
	 */
	private int leftIndent = -1;
	private int firstIndent;
	private int rightIndent;
	private boolean hidden;
	private int lineSpacing = -1;
	private int spaceBefore;
	private int spaceAfter = -1;
	private int alignment = -1;
	/**
	 * Stored as a byte, so setLevel takes a byte and callers holding an int must cast. By Java
	 * narrowing, values above 127 turn negative.
	 */
	private byte level = -1;
	private TextStyle shading;
	private int[] tabPositions;
	private RangeStyle border;
	private boolean visible;
	/**
	 * isOutline reads this field. With the -1 default, a fresh object is not an outline paragraph
	 * until setOutlineLevel receives 0 or more.
	 */
	private int outlineLevel = -1;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private int dropCap = -1;
	private int tabAdjust; 
	private float spacing;
	private boolean autoHyphen;
	private boolean strike;
    private TextStyle[] tabStops;
	private ArrayList<Object> items;
	private long time;
	private byte subLevel = -1;
	/**
	 * Two flags packed into one byte: bit 0 (value 1) is driven by setFlagOne and bit 1 (value 2)
	 * by setFlagTwo. The field is private and only those two methods write it, so all higher bits
	 * stay 0.
	 */
	private byte flagBits;
    
    
	public int getAlignment() {
		return alignment;
	}
	public boolean isBold() {
		return bold;
	}
	public int getDropCap() {
		return dropCap;
	}
	public boolean isHidden() {
		return hidden;
	}
	public boolean isVisible() {
		return visible;
	}
	public boolean isWrap() {
		return wrap;
	}
	public boolean isUnderline() {
		return underline;
	}
	public boolean isStrike() {
		return strike;
	}
	public byte getLevel() {
		return level;
	}
	public float getSpacing() {
		return spacing;
	}
	public int getLeftIndent() {
		return leftIndent;
	}
	public TextStyle[] getTabStops() {
		return tabStops;
	}
	public int getSpaceAfter() {
		return spaceAfter;
	}
	public int getOutlineLevel() {
		return outlineLevel;
	}
	public int getLineSpacing() {
		return lineSpacing;
	}
	public boolean isItalic() {
		return italic;
	}
	public RangeStyle getBorder() {
		return border;
	}
	public boolean isKeepNext() {
		return keepNext;
	}
	public boolean isAutoHyphen() {
		return autoHyphen;
	}
	public int getTabAdjust() {
		return tabAdjust;
	}
	public TextStyle getShading() {
		return shading;
	}
	public long getTime() {
		return time;
	}
	
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	public void setDropCap(int dropCap) {
		this.dropCap = dropCap;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
	public void setSpaceAfter(int spaceAfter) {
		this.spaceAfter = spaceAfter;
	}
	
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	public void setLeftIndent(int leftIndent) {
		this.leftIndent = leftIndent;
	}
	public void setRightIndent(int rightIndent) {
		this.rightIndent = rightIndent;
	}
	public void setOutlineLevel(int outlineLevel) {
		this.outlineLevel = outlineLevel;
	}
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}
	public void setStrike(boolean strike) {
		this.strike = strike;
	}
	/**
	 * The array is kept as given, so later changes the caller makes to it show through this
	 * object. setTabStops, setBorder and setItems behave the same way for their arguments.
	 */
	public void setTabPositions(int[] tabPositions) {
		this.tabPositions = tabPositions;
	}
	public void setSpaceBefore(int spaceBefore) {
		this.spaceBefore = spaceBefore;
	}
	public void setBorder(RangeStyle border) {
		this.border = border;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setLevel(byte level) {
		this.level = level;
	}
	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}
	public void setItalic(boolean italic) {
		this.italic = italic;
	}
	public void setAutoHyphen(boolean autoHyphen) {
		this.autoHyphen = autoHyphen;
	}
	public void setTabAdjust(int tabAdjust) {
		this.tabAdjust = tabAdjust;
	}
	public void setKeepLines(boolean keepLines) {
		this.keepLines = keepLines;
	}
	
	public void setTabStops(TextStyle[] tabStops) {
		this.tabStops = tabStops;
	}
	
	/**
	 * Nothing is cached: each call queries the MainApp singleton again. For any other application
	 * type the result is null, so callers must check before use.
	 */
	public static ColorScheme getColorScheme() {
		// 只有应用类型 2 提供配色方案（应用信息 38）
		if (MainApp.getInstance().getAppType() == 2) {
			return (ColorScheme) MainApp.getInstance().getApplicationPane().getApplicationInfo(38, null);
		}
		return null;
	}
	public void setKeepNext(boolean keepNext) {
		this.keepNext = keepNext;
	}
	public void setShading(TextStyle shading) {
		this.shading = shading;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setItems(ArrayList<Object> items) {
		this.items = items;
	}
	public void setFirstIndent(int firstIndent) {
		this.firstIndent = firstIndent;
	}
	public void setSubLevel(byte subLevel) {
		this.subLevel = subLevel;
	}
	/**
	 * Sets or clears only bit 0, leaving bit 1 untouched. For example, flagBits 2 with on=true
	 * becomes 3, and 3 with on=false becomes 2.
	 */
	public void setFlagOne(boolean on){
		if(on) {
			flagBits = (byte) (flagBits | 1);
		}else {
			flagBits = (byte)(flagBits & ~1);

		}
	}
	
	/**
	 * Same pattern for bit 1. For example, flagBits 1 with on=true becomes 3, and 3 with on=false
	 * becomes 1.
	 */
	public void setFlagTwo(boolean on){
		if(on) {
			flagBits = (byte) (flagBits | 2);
		}else {
			flagBits = (byte)(flagBits & ~2);

		}
	}

	// List state of the selected paragraphs, filled by the presentation list numbering.
	private int direction;
	private boolean valid;
	private boolean applyRange;
	private boolean mixedList;
	private boolean levelDimmed;
	/**
	 * Also written by setShowBNIndex, so the presentation numbering path and the word selection
	 * path share this slot.
	 */
	private int listIndex = -1;
	private int listLevel = -1;
	private long listStartOffset;
	/**
	 * Also written by setListStatus; hasList() and isListStatus() return this same value.
	 */
	private boolean hasList;
	private int[] listSequences;
	private int paraType;
	private TextStyle[] levelStyles;
	private TextStyle currentStyle;
	/**
	 * currentState and selectedState start at -1 rather than 0, so a never-set state is distinct
	 * from state 0.
	 */
	private int currentState = -1;
	private int selectedState = -1;
	private int listMode;
	private int styleIndex;
	private int listType;
	private boolean created;

	public void setDirection(int direction) {
		this.direction = direction;
	}
	public int getDirection() {
		return direction;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	public boolean isValid() {
		return valid;
	}
	public void setApplyRange(boolean applyRange) {
		this.applyRange = applyRange;
	}
	public boolean isApplyRange() {
		return applyRange;
	}
	public void setMixedList(boolean mixedList) {
		this.mixedList = mixedList;
	}
	public boolean isMixedList() {
		return mixedList;
	}
	public void setLevelDimmed(boolean levelDimmed) {
		this.levelDimmed = levelDimmed;
	}
	public boolean isLevelDimmed() {
		return levelDimmed;
	}
	public void setListIndex(int listIndex) {
		this.listIndex = listIndex;
	}
	/** The list attribute index of the first paragraph; -1 when it has no list. */
	public int getListIndex() {
		return listIndex;
	}
	public void setListLevel(int listLevel) {
		this.listLevel = listLevel;
	}
	public int getListLevel() {
		return listLevel;
	}
	public void setListStartOffset(long listStartOffset) {
		this.listStartOffset = listStartOffset;
	}
	public long getListStartOffset() {
		return listStartOffset;
	}
	public void setHasList(boolean hasList) {
		this.hasList = hasList;
	}
	public boolean hasList() {
		return hasList;
	}
	public void setListSequences(int[] listSequences) {
		this.listSequences = listSequences;
	}
	public int[] getListSequences() {
		return listSequences;
	}
	public void setParaType(int paraType) {
		this.paraType = paraType;
	}
	public int getParaType() {
		return paraType;
	}
	/** An outline paragraph is one with an outline level set (0 or more). */
	public boolean isOutline() {
		// For example, outlineLevel 0 gives true, while the -1 default gives false.
		return outlineLevel >= 0;
	}
	public void setLevelStyles(TextStyle[] levelStyles) {
		this.levelStyles = levelStyles;
	}
	public TextStyle[] getLevelStyles() {
		return levelStyles;
	}
	public void setCurrentStyle(TextStyle currentStyle) {
		this.currentStyle = currentStyle;
	}
	public TextStyle getCurrentStyle() {
		return currentStyle;
	}
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}
	public int getCurrentState() {
		return currentState;
	}
	public void setSelectedState(int selectedState) {
		this.selectedState = selectedState;
	}
	public int getSelectedState() {
		return selectedState;
	}
	public void setListMode(int listMode) {
		this.listMode = listMode;
	}
	public int getListMode() {
		return listMode;
	}
	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}
	public int getStyleIndex() {
		return styleIndex;
	}
	public void setListType(int listType) {
		this.listType = listType;
	}
	public int getListType() {
		return listType;
	}
	public void setCreated(boolean created) {
		this.created = created;
	}
	public boolean isCreated() {
		return created;
	}

	// List state of the selected paragraphs, filled by the word list selection (ListSelectionUtil).
	private boolean hasSelection;
	private boolean multiPara;
	private boolean toParaEnd;
	private boolean sameIndent;
	private float minIndent;
	private boolean listRange;
	private boolean difLevel;
	private boolean endList;
	private long anchorOffset;
	/**
	 * A raw ArrayList, so element types are not checked at compile time, and the setter keeps the
	 * caller's list itself.
	 */
	private ArrayList styleChoices;
	private boolean showParaMark;
	private boolean showSpaceMark;
	private int previewIndex;
	private RangeStyle rangeStyle;
	/**
	 * kind and listFlag start at 0, which is none of their documented values, until a setter runs.
	 */
	private int kind;
	private int listFlag;
	private boolean cutLevel;
	private int nest;

	/**
	 * True when the selection lies in one list (false for mixed ids or non-list content): the
	 * hasList state the list handlers read (the word list selection sets it under this name).
	 */
	public void setListStatus(boolean listStatus) {
		// Overwrites any value set through setHasList, and setHasList overwrites this one in turn.
		this.hasList = listStatus;
	}
	public boolean isListStatus() {
		return hasList;
	}
	/** True when the selection's focus differs from its anchor. */
	public void setHasSelection(boolean hasSelection) {
		this.hasSelection = hasSelection;
	}
	public boolean hasSelection() {
		return hasSelection;
	}
	public void setMultiPara(boolean multiPara) {
		this.multiPara = multiPara;
	}
	public boolean isMultiPara() {
		return multiPara;
	}
	/** True when the selection reaches the end of its paragraph. */
	public void setToParaEnd(boolean toParaEnd) {
		this.toParaEnd = toParaEnd;
	}
	public boolean isToParaEnd() {
		return toParaEnd;
	}
	/** True when all selected paragraphs have the same indent. */
	public void setSameIndent(boolean sameIndent) {
		this.sameIndent = sameIndent;
	}
	public boolean isSameIndent() {
		return sameIndent;
	}
	/** The smallest paragraph indent of the selection, in points. */
	public void setMinIndent(float minIndent) {
		this.minIndent = minIndent;
	}
	public float getMinIndent() {
		return minIndent;
	}
	/** The list-range flag: the scan was interrupted, or a list status held throughout. */
	public void setListRange(boolean listRange) {
		this.listRange = listRange;
	}
	public boolean isListRange() {
		return listRange;
	}
	/** True when the selected list paragraphs have different levels. */
	public void setDifLevel(boolean difLevel) {
		this.difLevel = difLevel;
	}
	public boolean isDifLevel() {
		return difLevel;
	}
	/** True when the list was found in the paragraph after the selection. */
	public void setEndList(boolean endList) {
		this.endList = endList;
	}
	public boolean isEndList() {
		return endList;
	}
	/**
	 * The list id (index into the auxiliary tables 52 to 61) shown for the selection; -1 for none:
	 * the listIndex the list handlers read (the word list selection sets it under this name).
	 */
	public void setShowBNIndex(int showBNIndex) {
		// Overwrites any value set through setListIndex, so getListIndex and getShowBNIndex always
		// return the same number.
		this.listIndex = showBNIndex;
	}
	public int getShowBNIndex() {
		return listIndex;
	}
	/** The start offset of the paragraph that holds the list id. */
	public void setAnchorOffset(long anchorOffset) {
		this.anchorOffset = anchorOffset;
	}
	public long getAnchorOffset() {
		return anchorOffset;
	}
	public void setStyleChoices(ArrayList styleChoices) {
		this.styleChoices = styleChoices;
	}
	public ArrayList getStyleChoices() {
		return styleChoices;
	}
	public void setShowParaMark(boolean showParaMark) {
		this.showParaMark = showParaMark;
	}
	public boolean isShowParaMark() {
		return showParaMark;
	}
	public void setShowSpaceMark(boolean showSpaceMark) {
		this.showSpaceMark = showSpaceMark;
	}
	public boolean isShowSpaceMark() {
		return showSpaceMark;
	}
	public void setPreviewIndex(int previewIndex) {
		this.previewIndex = previewIndex;
	}
	public int getPreviewIndex() {
		return previewIndex;
	}
	/** The list's range style (auxiliary table 52). */
	public void setRangeStyle(RangeStyle rangeStyle) {
		this.rangeStyle = rangeStyle;
	}
	public RangeStyle getRangeStyle() {
		return rangeStyle;
	}
	/** A list of nine levels: its range style is not single-level. */
	public boolean isMultiLevel() {
		// A null range style counts as not multi-level, so this returns false before setRangeStyle
		// is called.
		return rangeStyle != null && !rangeStyle.isTabbed();
	}
	/** The list kind: 1 bullet (format 23), 2 other formats, 3 custom list object. */
	public void setKind(int kind) {
		this.kind = kind;
	}
	public int getKind() {
		return kind;
	}
	/** 1 for a numbered list, 2 for a bulleted one. */
	public void setListFlag(int listFlag) {
		this.listFlag = listFlag;
	}
	public int getListFlag() {
		return listFlag;
	}
	public void setCutLevel(boolean cutLevel) {
		this.cutLevel = cutLevel;
	}
	public boolean isCutLevel() {
		return cutLevel;
	}
	public void setNest(int nest) {
		this.nest = nest;
	}
	public int getNest() {
		return nest;
	}
}
