package emo.simpletext.layout;

import emo.doc.model.AttributeSet2;
import emo.simpletext.model.TextRunCache;
import emo.style.BorderStyle;

/**
 * Mutable per-run character attributes. reset, clearAll and copyFrom each cover a different subset
 * of fields, so pick the one that matches the state you need.
 */
public class CharAttributes
  implements Cloneable
{
  public float[] positions;
  public int[] offsets;
  public byte layoutLevel;
  public byte decorType;
  public byte fontCode;
  public float letterSpacing;
  public float wordSpacing;
  public byte kerningMode;
  public float leadingValue;
  public float trailingValue;
  public float weight;
  public boolean superscript;
  public boolean subscript;
  public byte align;
  public float lineHeight;
  public boolean doubleUnderline;
  public boolean wavy;
  public boolean dotted;
  public boolean dashed;
  public boolean hasSpecial;
  public boolean reversed;
  public boolean placeholder;
  public boolean blank;
  public int tabIndex;
  public byte baseline;
  public boolean bold;
  public boolean italic;
  public BorderStyle border;
  public short[] widthTable;
  public com.android.a.a.g fontColor;
  public com.android.a.a.g backColor;
  public int effectMask;

  public boolean underline;
  public boolean strike;
  public boolean shadow;
  public boolean outline;
  public boolean smallCaps;
  public boolean allCaps;
  public RunMetricsTable metricsTable;
  public float spacingValue;
  public boolean visible = true;
  public boolean fontLoaded;
  public long markerOffset;
  public boolean hidden;
  public float[] charSpacings;
  public boolean hasKerning;
  public boolean fixedWidth;

  public boolean enabled = false;
  public long startIndex;
  public long endIndex;
  public TextRunCache runCache;
  public float scaleFactor;
  public boolean preserveSpace;
  public char echoChar;
  public boolean emphasis;
  public float baseSpacing;
  public boolean complexFlag;
  public int[] charIndexes;
  public boolean[] breakFlags;
  public boolean[] spanFlags;
  public boolean[] dirFlags;
  public float ratio;
  public float kashidaRatio = 0.95F;
  public boolean hasShade;
  public boolean hasSpan;
  public AttributeSet2[] attrSets;
  public boolean checked;

  // ---- paragraph settings that the style managers fill for the views (fillParaAttrForView)
  public byte alignment;
  public byte textAlignment;
  public byte direction;
  public byte textDirection;
  public byte outlineLevel;
  public float leftIndent;
  public float rightIndent;
  public byte specialIndentType;
  public float specialIndentValue;
  public float spaceBefore;
  public float spaceAfter;
  public boolean spaceBeforeAuto;
  public boolean spaceAfterAuto;
  public boolean noSpaceBetweenSamePara;
  public byte spaceBetweenText;
  public byte lineSpacingType;
  public float lineSpacing;
  public boolean snapToGrid;
  // A paragraph laid out with no height/span limit (Float.MAX_VALUE) that adds nothing to the page's running size.
  public boolean unbounded;
  public boolean autoFitRightIndentToGrid;
  public boolean pageBreakBefore;
  public boolean keepLinesTogether;
  public boolean keepWithNext;
  public boolean noDispartWord;
  public boolean noLineNumber;
  public boolean isolatedParaControl;
  public int tabCount;
  public float[] tabOffsets;
  public int[] tabPatterns;
  public int[] tabStyles;
  public short[] shading;
  public com.android.a.a.g shadingBackground;
  public com.android.a.a.g shadingForeground;
  public int shadingIndex;
  public boolean needReverseColor;
  public boolean allowEnglishNewLineInWord;
  public boolean allowLineStartPunctuationCompress;
  public boolean allowPunctuationOverflow;
  public boolean autoFitChineseNumberSpace;
  public boolean autoFitChineseEnglishSpace;
  public boolean controlStartEndChar;
  public boolean needRaoPai;

  /**
   * Only nulls references and releases the metrics table. Scalar and flag fields keep their
   * values.
   */
  public void release()
  {
    positions = null;
    offsets = null;
    charIndexes = null;
    border = null;
    widthTable = null;
    fontColor = null;
    backColor = null;

    runCache = null;

    if (metricsTable != null)
    {
      // The table is released before the reference is dropped, because this object may be its last
      // holder.
      metricsTable.release();
      metricsTable = null;
    }
    breakFlags = null;
    spanFlags = null;
    dirFlags = null;
    attrSets = null;

    charSpacings = null;
  }

  /**
   * Copies reference fields by sharing them, so positions, offsets and charIndexes arrays are
   * aliased between the two objects. Kerning, char spacings, run cache, metrics table, flag arrays
   * and kashida fields are not copied.
   */
  public void copyFrom(CharAttributes other)
  {
    markerOffset = other.markerOffset;
    positions = other.positions;
    offsets = other.offsets;
    charIndexes = other.charIndexes;

    layoutLevel = other.layoutLevel;
    decorType = other.decorType;
    fontCode = other.fontCode;
    letterSpacing = other.letterSpacing;
    wordSpacing = other.wordSpacing;
    kerningMode = other.kerningMode;
    leadingValue = other.leadingValue;
    trailingValue = other.trailingValue;
    weight = other.weight;
    superscript = other.superscript;
    subscript = other.subscript;
    align = other.align;
    lineHeight = other.lineHeight;
    doubleUnderline = other.doubleUnderline;
    wavy = other.wavy;
    dotted = other.dotted;
    dashed = other.dashed;
    hasSpecial = other.hasSpecial;
    reversed = other.reversed;
    placeholder = other.placeholder;
    blank = other.blank;
    tabIndex = other.tabIndex;

    baseline = other.baseline;
    bold = other.bold;
    italic = other.italic;
    underline = other.underline;
    strike = other.strike;
    shadow = other.shadow;
    outline = other.outline;
    border = other.border;
    widthTable = other.widthTable;
    fontColor = other.fontColor;
    backColor = other.backColor;
    effectMask = other.effectMask;
    smallCaps = other.smallCaps;
    allCaps = other.allCaps;

    spacingValue = other.spacingValue;
    hidden = other.hidden;
    visible = other.visible;

    fontLoaded = other.fontLoaded;
    enabled = other.enabled;
    startIndex = other.startIndex;
    endIndex = other.endIndex;
  }

  public void reset()
  {
    // Minus one marks "no marker". clearAll uses the same value.
    markerOffset = -1L;

    positions = null;
    offsets = null;
    charIndexes = null;
    layoutLevel = 0;
    decorType = 0;
    fontCode = 0;
    letterSpacing = 0.0F;
    wordSpacing = 0.0F;
    kerningMode = 0;
    leadingValue = 0.0F;
    trailingValue = 0.0F;
    weight = 0.0F;
    superscript = false;
    subscript = false;
    align = 0;
    lineHeight = 0.0F;
    doubleUnderline = false;
    wavy = false;
    dotted = false;
    dashed = false;
    hasSpecial = false;
    reversed = false;
    placeholder = false;
    blank = false;
    tabIndex = 0;

    baseline = 0;
    bold = false;
    italic = false;
    underline = false;
    strike = false;
    shadow = false;
    outline = false;
    border = null;
    widthTable = null;
    fontColor = null;
    backColor = null;
    effectMask = 0;
    smallCaps = false;
    allCaps = false;
    hidden = false;
    visible = true;
    fontLoaded = false;

    // reset sets spacingValue to -1, while clearAll sets it to 0. Code reading spacingValue sees a
    // different state after each.
    spacingValue = -1.0F;
    enabled = false;
  }

  /**
   * Resets every field, including those that reset leaves alone, such as runCache, metricsTable
   * (dropped without release), flag arrays and the kashida ratio. The kashida ratio goes back to
   * its initial 0.95.
   */
  public void clearAll()
  {
    spacingValue = 0.0F;
    enabled = false;
    layoutLevel = 0;
    decorType = 0;
    fontCode = 0;
    letterSpacing = 0.0F;
    wordSpacing = 0.0F;
    kerningMode = 0;
    leadingValue = 0.0F;
    trailingValue = 0.0F;
    weight = 0.0F;
    superscript = false;
    subscript = false;
    align = 0;
    lineHeight = 0.0F;
    doubleUnderline = false;
    wavy = false;
    dotted = false;
    dashed = false;
    hasSpecial = false;
    reversed = false;
    placeholder = false;
    blank = false;
    tabIndex = 0;
    positions = null;
    offsets = null;
    charIndexes = null;

    baseline = 0;
    border = null;
    bold = false;
    italic = false;
    underline = false;
    strike = false;
    shadow = false;
    outline = false;
    smallCaps = false;
    allCaps = false;
    markerOffset = -1L;
    hidden = false;
    charSpacings = null;
    hasKerning = false;
    visible = true;
    fixedWidth = false;
    emphasis = false;
    startIndex = 0L;
    endIndex = 0L;
    widthTable = null;
    fontColor = null;
    backColor = null;
    effectMask = 0;
    runCache = null;
    metricsTable = null;

    attrSets = null;
    echoChar = '\000';
    baseSpacing = 0.0F;
    complexFlag = false;
    breakFlags = null;
    spanFlags = null;
    dirFlags = null;
    ratio = 0.0F;
    kashidaRatio = 0.95F;
    hasShade = false;
    hasSpan = false;
    fontLoaded = false;
    checked = false;

    // Paragraph settings go back to no indent, no spacing and no tabs or shading, so that a
    // reused instance keeps nothing of an earlier paragraph. The border object is kept for reuse.
    alignment = 0;
    textAlignment = 0;
    direction = 0;
    textDirection = 0;
    outlineLevel = 0;
    leftIndent = 0.0F;
    rightIndent = 0.0F;
    specialIndentType = 0;
    specialIndentValue = 0.0F;
    spaceBefore = 0.0F;
    spaceAfter = 0.0F;
    spaceBeforeAuto = false;
    spaceAfterAuto = false;
    noSpaceBetweenSamePara = false;
    spaceBetweenText = 0;
    lineSpacingType = 0;
    lineSpacing = 0.0F;
    snapToGrid = false;
    autoFitRightIndentToGrid = false;
    pageBreakBefore = false;
    keepLinesTogether = false;
    keepWithNext = false;
    noDispartWord = false;
    noLineNumber = false;
    isolatedParaControl = false;
    tabCount = 0;
    tabOffsets = null;
    tabPatterns = null;
    tabStyles = null;
    shading = null;
    shadingBackground = null;
    shadingForeground = null;
    shadingIndex = 0;
    needReverseColor = false;
    allowEnglishNewLineInWord = false;
    allowLineStartPunctuationCompress = false;
    allowPunctuationOverflow = false;
    autoFitChineseNumberSpace = false;
    autoFitChineseEnglishSpace = false;
    controlStartEndChar = false;
    needRaoPai = false;
  }

  @Override
  public Object clone()
  {
    Object o = null;
    try
    {
      o = super.clone();
    }
    catch (CloneNotSupportedException e)
    {
    }
    return o;
  }

  // ---- state of a run of hidden paragraphs during a frame layout (FlowRootView, FloatFrameView)
  /** A run of paragraphs skipped as hidden is open. */
  public boolean inHiddenRun;
  /** Start offset of the open hidden run, -1 when none. */
  public long hiddenStart = -1L;
  /** End offset of the open hidden run, -1 when none. */
  public long hiddenEnd = -1L;
  /** A frame is laying out its children with these attributes. */
  public boolean inLayout;

  // ---- state of the character measuring pass (CharWidthCalc)
  /** Width measured for the current run. */
  public float curWidth;
  /** Break flags of the previous, current and next character (14 each). */
  public boolean[] prevFlags;
  public boolean[] curFlags;
  public boolean[] nextFlags;
  /** The character after the current run. */
  public char nextChar;
  /** The run is East Asian text. */
  public boolean asianMode;
  /** Extra space added between characters of the run. */
  public float spaceAdjust;
  /** The array ViewUtil reuses for a block's measured width and height ([0] width, [1] height). */
  public float[] blockMeasure;
  /** The array ViewUtil reuses for a measured run's width and height ([0] width, [1] height). */
  public float[] sizeResult;
  /** The run touches a border edge. */
  public boolean borderEdge;
  /** Spaces take no room. */
  public boolean hideSpace;

  // ---- revisions left over from the previous paragraph (RevisionLayoutHelper)
  /** Revisions of the previous paragraph wait to be laid out. */
  public boolean hasPending;
  public long pendingStart = -1L;
  public long pendingEnd = -1L;

    // Layout state that the cell, row and line layouts set and read while they lay out text.
    /** Layout mode of the run (0 normal, others special cell layouts). */
    public byte layoutMode;
    public boolean pendingTab;
    public boolean pendingSpace;
    public boolean pendingIndent;
    public boolean pendingBreak;
    public boolean pendingMark;
    public boolean tabPending;
    public boolean spacePending;
    public boolean breakPending;
    public boolean fieldPending;
    public boolean tabRun;
    public boolean spaceRun;
    public boolean breakRun;
    public boolean firstRun;
    public boolean carryOver;
    public boolean inheritFormat;
    public boolean keepState;
    public boolean continuedFlag;
    public boolean breakBeforeFlag;
    public boolean breakAfterFlag;
    public boolean breakInsideFlag;
    public boolean breakFollowFlag;
    public boolean lineNumbers;
    public boolean measureText;
    public boolean measureRuns;
    public boolean measureLines;
    public boolean shrinkToFit;
    public boolean fitText;
    public boolean noWrap;
    public boolean noTrailingSpace;
    public boolean hasBorder;
    public boolean hasFrame;
    public boolean hasShading;
    public boolean hasLine;
    public boolean highlightEnabled;
    public boolean inBlock;
    public boolean isBlock;
    public boolean inHiddenRange;
    public boolean needsBorderLayout;
    public boolean needsLineLayout;
    public boolean needsTabLayout;
    public boolean trimFlag;
    public byte verticalAlign;
    public byte alignMode;
    public byte fontAlign;
    public short scriptType;
    public int kind;
    public int level;
    public int layoutShift;
    public float spacingRatio;
    public float fontSize;
    public float firstIndent;
    public float layoutWidth;
    public long blockStart;
    public long blockEnd;

    // Page and paragraph layout state that the page layouters (BasePageLayouter, PageLayout,
    // FrameLayoutEngine) keep in this object while they lay out.
    /** The width the lines are laid out in, and whether they wrap at it. */
    public float maxWidth;
    public boolean wrapEnabled;
    /** 2 is cleared to 0 once a page has been laid out (PageLayout). */
    public int lineMode;
    /** The cached layout values are valid. */
    public boolean cached;
    public boolean dirty;

    // ---- paragraph state the revision balloon layout (RevisionLayoutHelper) sets before laying
    // out a balloon paragraph
    /** Cleared for each balloon paragraph. */
    public boolean keepFlag;
    /** Border spaces of the balloon paragraph, the sums the caller takes from the border box with its top (A), right (B), left (C) and bottom (D) extents. */
    public float sideA;
    public float sideB;
    public float sideC;
    public float sideD;
    /** Layout type of the paragraph; 4 for a balloon paragraph. */
    public int layoutType;

    /** Tab layout mode of the run; ViewUtil.measureBlock clears it (0) while it measures a block's natural size and then restores it. */
    public byte tabMode;

    /** The line break offset TableUtils2.findLineBreak found between its two offsets (the end offset when it does not measure). */
    public long breakOffset;
}
