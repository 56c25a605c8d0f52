package emo.simpletext.layout;

import emo.i.i.layout.LayoutInfo;
import emo.wp.layout.Balloon;

import java.util.List;

/**
 * Mutable per-paragraph layout attributes that are reused through reset, so fields keep old values
 * until they are overwritten.
 */
public class ParagraphAttributes extends BreakInfo // choice: the paragraph attributes are the break info callers hand to fitVerticalText
  implements Cloneable
{
  public float leftIndent;
  public float rightIndent;
  public float firstIndent;
  public float spaceBefore;
  public float spaceAfter;
  public float lineSpacing;
  public float lineSpacingMultiple;
  public byte alignMode;
  public byte lineRule;
  public byte outlineLevel;
  public float tabOffset;
  public float tabStep;
  public float[] tabStops;
  public byte dropCapType;
  public boolean keepWithNext;
  public boolean keepLines;
  public byte pageBreakType;
  public byte verticalAlign;
  public byte textDirection;
  public short numberingId;
  public float hangingIndent;
  public short tabCount;
  public float tabDefault;
  public boolean snapToGrid;
  public boolean autoSpacing = true;
  public boolean widowControl;
  public byte sectionType;
  public boolean autoSpaceDE;
  public byte shadingMode;
  public long startOffset;
  public long endOffset;
  public long lastOffset;
  public byte bulletLevel;
  public long caretOffset;
  public long selectOffset;
  public int runCount;
  public int charCount;
  public float indentRatio;
  public byte bulletType;
  public int bulletStyleId;
  public byte bulletAlign;
  public int lineCount;
  public emo.style.BorderStyle border;
  public byte borderMode;
  public boolean hasBorder;
  public boolean suppressLineNumbers;
  public boolean suppressHyphens;
  public boolean isBidi;
  public int columnCount;
  public int columnIndex;
  public float columnGap;
  public float[] tabPositions;
  public List<Balloon> balloons;
  public int paraIndex;
  public int styleIndex;
  public List<LayoutInfo> layoutInfos;

  // ---- section and page settings that the style managers fill for the views (fillPageAttrForView)
  public byte sectionStart;
  public boolean firstPageDifferent;
  public boolean oddEvenPage;
  public byte sectionAlignType;
  public boolean noEndNote;
  public int sectionOption;
  public boolean columnSeparator;
  public boolean equalColumnWidth;
  public float[] columnWidths;
  public float[] columnSpacings;
  public boolean sectionAttrFlag;
  public int sectionAttrValue;
  public float sectionAttrDistance;
  public int sectionAttrNumber;
  public float paperWidth;
  public float paperHeight;
  public float aboveMargin;
  public float belowMargin;
  public float leftMargin;
  public float rightMargin;
  public float headerSpace;
  public float footerSpace;
  public byte bindingLinePosition;
  public float bindingLine;
  public byte multiPageType;
  public byte volumePageCount;
  public byte gridType;
  public float lineCharSpan;
  public short lineCharCount;
  public float pageLineSpan;
  public short pageLineCount;
  public byte marginDirection;
  public byte direction;
  public int blankColumnNum;
  public int blankColumnPos;
  public int columnLayout;
  public int columnSize;
  public byte sectionTitlePosition;

  /**
   * Clears only the array, border and list references. All scalar fields stay as they are.
   */
  public void releaseRefs()
  {
    tabStops = null;
    tabPositions = null;
    border = null;
    layoutInfos = null;
  }

  /**
   * Zeroes most fields for reuse. autoSpacing, keepWithNext state aside, lastOffset, caretOffset,
   * indentRatio, balloons and layoutInfos are left untouched, so callers must set them again where
   * needed.
   */
  public void reset() {
    leftIndent = (rightIndent = firstIndent = spaceBefore = spaceAfter = lineSpacing = lineSpacingMultiple = 0.0F);
    alignMode = (lineRule = outlineLevel = 0);
    tabOffset = (tabStep = 0.0F);
    tabStops = null;
    dropCapType = 0;
    keepWithNext = false;
    keepLines = false;

    verticalAlign = (textDirection = 0);
    numberingId = 0;
    hangingIndent = 0.0F;

    tabCount = 0;
    tabDefault = 0.0F;
    widowControl = false;

    columnCount = 0;
    columnIndex = 0;
    columnGap = 0.0F;

    pageBreakType = 0;

    sectionType = 0;
    suppressLineNumbers = false;
    suppressHyphens = false;

    tabPositions = null;

    bulletType = 0;
    bulletLevel = 0;
    bulletAlign = 0;
    bulletStyleId = 0;
    border = null;
    borderMode = 0;
    hasBorder = false;
    shadingMode = 0;

    snapToGrid = false;
    autoSpaceDE = false;

    startOffset = 0L;
    lineCount = 0;
    paraIndex = 0;
    runCount = (charCount = 0);
    endOffset = 0L;
    selectOffset = 0L;

    styleIndex = 0;

    isBidi = false;
    // Section and page settings: no columns, no margins, no grid.
    sectionStart = 0;
    firstPageDifferent = false;
    oddEvenPage = false;
    sectionAlignType = 0;
    noEndNote = false;
    sectionOption = 0;
    columnSeparator = false;
    equalColumnWidth = false;
    columnWidths = null;
    columnSpacings = null;
    sectionAttrFlag = false;
    sectionAttrValue = 0;
    sectionAttrDistance = 0.0F;
    sectionAttrNumber = 0;
    paperWidth = 0.0F;
    paperHeight = 0.0F;
    aboveMargin = 0.0F;
    belowMargin = 0.0F;
    leftMargin = 0.0F;
    rightMargin = 0.0F;
    headerSpace = 0.0F;
    footerSpace = 0.0F;
    bindingLinePosition = 0;
    bindingLine = 0.0F;
    multiPageType = 0;
    volumePageCount = 0;
    gridType = 0;
    lineCharSpan = 0.0F;
    lineCharCount = 0;
    pageLineSpan = 0.0F;
    pageLineCount = 0;
    marginDirection = 0;
    direction = 0;
    blankColumnNum = 0;
    blankColumnPos = 0;
    columnLayout = 0;
    columnSize = 0;
    sectionTitlePosition = 0;
  }

  @Override
  public Object clone() {
    Object p = null;
    try {
      p = super.clone();
    }
    catch (CloneNotSupportedException e)
    {
    }
    return p;
  }

  // ---- frame settings kept by the text frame views (FlowRootView)
  /** The frame lies in a header or footer story. */
  public boolean inHeaderFooter;
  /** 0 unset, 1 the frame keeps its lines together, 2 it may break. */
  public byte keepLinesMode;
  /** The comment and revision views collected for a text frame (first-commit FloatFrameView's name). */
  public List<emo.i.i.layout.LayoutView> revisionInfo;

  /** The layout of the page stops at this offset; 0 lays out to the end. */
  public long endLimitOffset;

    // Layout state that the cell, row and line layouts set and read while they lay out text.
    public byte layoutMode;
    public int flowDirection;
    public byte alignment;
    public byte autoFit;
    public byte levelLimit;
    public byte listLevel;
    public float pageWidth;
    public float indent;
    public int span;
    public int spanCount;
    public long floatOffset;
    public long flowOffset;

    /**
     * The comment and revision views met while laying out the page's paragraphs; the page
     * layouter merges them into the page's balloons (RevisionLayoutHelper.mergeAnnotations).
     */
    public java.util.Vector<emo.i.i.layout.LayoutView> annotations;

    public java.util.Vector<emo.i.i.layout.LayoutView> revisions;

    /** The limit of the page layout (BasePageLayouter.fillPageStyle), 0 when there is none. */
    public long pageLimit;
    /** The frame lays out outside the document body (FrameLayoutEngine). */
    public boolean outsideBody;
    /** A break follows the table just laid out. */
    public boolean breakAfterTable;
    /** The document's draft type (STAttrStyleManager.getDraftType) the page layout was made with. */
    public int draftType;
    /** Frame flag; the revision balloon layout clears it (0) for its paragraphs. */
    public int frameFlag;
    /** Set once a text run has been laid out with these attributes (TextRunView.getPositionAt). */
    public boolean laidOut;
}
