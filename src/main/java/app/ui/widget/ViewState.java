/*
 * Holds the border settings of a table selection. For each of the four outer lines, a single line,
 * the inside row and column lines and both diagonals, it keeps a style number, a colour of type g
 * and a width, plus flags for changed, applied and mixed. The mode field and the selection-shape
 * flags gate many setters and getters. A gated setter drops its write and a gated getter returns
 * -1, -1.0F or null, so mode and flags must be set before the line values. Line getters wrap
 * values in a ColorStop, and getStyleKind reduces the whole state to a kind from 0 to 4.
 */
package app.ui.widget;

import com.android.a.a.g;

public class ViewState
  implements Cloneable
{
  // Returned by the line getters in place of a real line while that line's mixed flag is set.
  public static final ColorStop DEFAULT = new ColorStop(0, new g(161, 161, 161), 4.5F);
  /**
   * Is -1 after reset. A value of 0 makes getStyleKind return stateId directly, 1 selects the
   * single line, and 2 and 3 enable the inside and diagonal lines, with 2 further gated by the
   * selection-shape flags.
   */
  private int mode;
  /**
   * Returned unchanged as the kind by getStyleKind when mode is 0; in any other mode a value of 2
   * forces kind 2.
   */
  private int stateId;
  /**
   * Once set, each flag-or-ready getter reports true for every line that is not mixed, even if
   * that line's change flag is false.
   */
  private boolean ready;
  private boolean initial = true;
  private boolean loaded;
  private boolean inset;
  private int startIndex;
  private int layer;
  private int count;
  private int level;
  /**
   * Style numbers use -1 for no line; getStyleKind and matchesPattern treat 8/9, 11/12, 14/15,
   * 20/21 and 22/23 as pairs.
   */
  private int leftStyle;
  private g leftColor;
  private float leftWidth;
  /**
   * When set, getDefault returns DEFAULT and isBordered, isHovered and isDragged lose their ready
   * fallback.
   */
  private boolean leftMixed;
  /**
   * Per-attribute change flags; while ready is false they alone decide the matching flag-or-ready
   * getters.
   */
  private boolean leftStyleFlag;
  private boolean leftColorFlag;
  private boolean leftWidthFlag;
  private boolean leftApplied;
  private int topStyle;
  private g topColor;
  private float topWidth;
  private boolean topMixed;
  private boolean topStyleFlag;
  private boolean topColorFlag;
  private boolean topWidthFlag;
  private int rightStyle;
  private g rightColor;
  private float rightWidth;
  private boolean rightMixed;
  private boolean rightStyleFlag;
  private boolean rightColorFlag;
  private boolean rightApplied;
  private int bottomStyle;
  private g bottomColor;
  private float bottomWidth;
  private boolean bottomMixed;
  private boolean bottomStyleFlag;
  private boolean bottomColorFlag;
  private boolean bottomWidthFlag;
  private boolean bottomApplied;
  /**
   * Single line used in mode 1; getPrimaryStyleRef builds it only when singleEnabled is also set.
   */
  private int singleStyle;
  private g singleColor;
  private float singleWidth;
  private boolean singleEnabled;
  private boolean singleStyleChanged;
  /**
   * Inside horizontal line, reachable through the gated accessors in mode 3, and in mode 2 when
   * multiRow or multiBlock is set.
   */
  private int insideRowStyle;
  private g insideRowColor;
  private float insideRowWidth;
  private boolean insideRowMixed;
  private boolean insideRowStyleFlag;
  private boolean insideRowColorFlag;
  private boolean insideRowWidthFlag;
  private boolean insideRowApplied;
  /**
   * Written by setHidden in modes 2 and 3 and read back by isHighlighted.
   */
  private boolean insideRowLocked;
  private boolean insideRowStyleChanged;
  /**
   * Inside vertical line, reachable through the gated accessors in mode 3, and in mode 2 when
   * multiColumn or multiBlock is set.
   */
  private int insideColumnStyle;
  private g insideColumnColor;
  private float insideColumnWidth;
  private boolean insideColumnMixed;
  private boolean insideColumnStyleFlag;
  private boolean insideColumnColorFlag;
  private boolean insideColumnWidthFlag;
  private boolean insideColumnApplied;
  private boolean insideColumnStyleChanged;
  /**
   * Diagonal lines are reachable through gated accessors in modes 2 and 3 only; the setDiag*
   * setters at the end write in any mode.
   */
  private int diagonalDownStyle;
  private g diagonalDownColor;
  private float diagonalDownWidth;
  private boolean diagonalDownMixed;
  private boolean diagonalDownStyleFlag;
  private boolean diagonalDownColorFlag;
  private boolean diagonalDownWidthFlag;
  private boolean diagonalDownApplied;
  private boolean diagonalDownStyleChanged;
  private int diagonalUpStyle;
  private g diagonalUpColor;
  private float diagonalUpWidth;
  private boolean diagonalUpMixed;
  private boolean diagonalUpStyleFlag;
  private boolean diagonalUpColorFlag;
  private boolean diagonalUpWidthFlag;
  private boolean diagonalUpApplied;
  private boolean diagonalUpStyleChanged;
  /**
   * Selection-shape flags, written by setAccepted, setVisibleWrap, setSelected, setInsetFlag,
   * setWaiting, setCroppedFlag and setWrapped. They gate the mode 2 and 3 writes and choose which
   * inside line getStyleKind compares.
   */
  private boolean multiBlock;
  private boolean multiRow;
  private boolean multiColumn;
  private boolean wholeRows;
  private boolean wholeColumns;
  private boolean rowRange;
  private boolean columnRange;
  /**
   * Overrides for getStyleKind, written by setDirty and setBorderedFlag: the first gives 0 and the
   * second 4, before any other check.
   */
  private boolean forceNone;
  private boolean forceCustom;
  private boolean boxApplied;
  private boolean gridApplied;
  private boolean cleared;
  private boolean autoFlag;
  private boolean previewFlag;
  private boolean compact;
  private boolean soft;
  private boolean raised;
  private boolean masked;
  private boolean flagged;
  private boolean layered;
  private boolean stroked;
  private boolean hidden;
  private boolean wrapped;
  private boolean waiting;
  
  /**
   * Running reset here makes every style start at -1, which the line getters read as no line.
   */
  public ViewState()
  {
    reset();
  }
  
  /**
   * Compares all four outer widths with == and the colour objects by reference, so two distinct g
   * instances count as different even if they hold the same value. Styles are not compared here.
   */
  private boolean hasUniformColors()
  {
    return (this.topWidth == this.rightWidth) && (this.rightWidth == this.bottomWidth) && (this.bottomWidth == this.leftWidth) && (this.topColor == this.rightColor) && (this.rightColor == this.bottomColor) && (this.bottomColor == this.leftColor);
  }
  
  /**
   * True when widths and colour references agree on all four outer lines and one of two style
   * cases holds. In the first, the styles alternate as one of the pairs: top and bottom take one
   * member, left and right the other. In the second, all four share one style outside those ten.
   * Example: top=bottom=8 and left=right=9 gives true, but all four set to 8 gives false.
   */
  private boolean matchesPattern()
  {
    if (hasUniformColors()) {
      return ((this.bottomStyle == 8) && (this.rightStyle == 9) && (this.topStyle == 8) && (this.leftStyle == 9)) || ((this.bottomStyle == 9) && (this.rightStyle == 8) && (this.topStyle == 9) && (this.leftStyle == 8)) || ((this.bottomStyle == 11) && (this.rightStyle == 12) && (this.topStyle == 11) && (this.leftStyle == 12)) || ((this.bottomStyle == 12) && (this.rightStyle == 11) && (this.topStyle == 12) && (this.leftStyle == 11)) || ((this.bottomStyle == 14) && (this.rightStyle == 15) && (this.topStyle == 14) && (this.leftStyle == 15)) || ((this.bottomStyle == 15) && (this.rightStyle == 14) && (this.topStyle == 15) && (this.leftStyle == 14)) || ((this.bottomStyle == 20) && (this.rightStyle == 21) && (this.topStyle == 20) && (this.leftStyle == 21)) || ((this.bottomStyle == 21) && (this.rightStyle == 20) && (this.topStyle == 21) && (this.leftStyle == 20)) || ((this.bottomStyle == 22) && (this.rightStyle == 23) && (this.topStyle == 22) && (this.leftStyle == 23)) || ((this.bottomStyle == 23) && (this.rightStyle == 22) && (this.topStyle == 23) && (this.leftStyle == 22)) || ((hasUniformSizes()) && ((this.bottomStyle != 8) && (this.bottomStyle != 9) && (this.bottomStyle != 11) && (this.bottomStyle != 12) && (this.bottomStyle != 14) && (this.bottomStyle != 15) && (this.bottomStyle != 20) && (this.bottomStyle != 21) && (this.bottomStyle != 22) && (this.bottomStyle != 23)));
    }
    return false;
  }
  
  /**
   * Requires all four outer styles to be set (not negative) and equal, besides the width and
   * colour-reference checks of hasUniformColors. Right after reset it is false, because every
   * style is -1.
   */
  private boolean hasUniformSizes()
  {
    return (this.bottomStyle >= 0) && (this.leftStyle >= 0) && (this.topStyle >= 0) && (this.rightStyle >= 0) && (this.bottomStyle == this.leftStyle) && (this.leftStyle == this.topStyle) && (this.topStyle == this.rightStyle) && (this.topWidth == this.rightWidth) && (this.rightWidth == this.bottomWidth) && (this.bottomWidth == this.leftWidth) && (this.topColor == this.rightColor) && (this.rightColor == this.bottomColor) && (this.bottomColor == this.leftColor);
  }
  
  /**
   * Mode 1 returns the single style without checking singleEnabled. Modes 2 and 3 return the
   * inside row style, in mode 2 only with multiRow or multiBlock; anything else gives -1.
   */
  public int getPrimaryIndex()
  {
    if (this.mode == 1) {
      return this.singleStyle;
    }
    if (this.mode == 2)
    {
      if ((!this.multiRow) && (!this.multiBlock)) {
        return -1;
      }
      return this.insideRowStyle;
    }
    if (this.mode == 3) {
      return this.insideRowStyle;
    }
    return -1;
  }
  
  /**
   * Writes the top line's mixed flag. This makes getStartScaleValue return DEFAULT and removes the
   * ready fallback from isLocked, isMuted and isSelectedPrimary.
   */
  public void setShowing(boolean value)
  {
    this.topMixed = value;
  }
  
  /**
   * Uses the same inside row gate as getPrimaryIndex, but mode 1 gives -1.0F instead of the single
   * width, which getBottomScale returns.
   */
  public float getPrimaryWeight()
  {
    if (this.mode == 2)
    {
      if ((!this.multiRow) && (!this.multiBlock)) {
        return -1.0F;
      }
      return this.insideRowWidth;
    }
    if (this.mode == 3) {
      return this.insideRowWidth;
    }
    return -1.0F;
  }
  
  /**
   * Ignored outside modes 2 and 3; isHighlighted reads the stored value.
   */
  public void setHidden(boolean value)
  {
    if ((this.mode == 3) || (this.mode == 2)) {
      this.insideRowLocked = value;
    }
  }
  
  /**
   * Builds the inside column line. The mixed check comes before the mode gate, so DEFAULT is
   * returned even in a mode where the gate would give null.
   */
  public ColorStop getSecondaryRef()
  {
    if (this.insideColumnMixed) {
      return DEFAULT;
    }
    if ((this.mode != 3) && ((this.mode != 2) || ((!this.multiBlock) && (!this.multiColumn)))) {
      return null;
    }
    if (this.insideColumnStyle == -1) {
      return null;
    }
    return new ColorStop(this.insideColumnStyle, this.insideColumnColor, this.insideColumnWidth);
  }
  
  /**
   * Writes the top colour change flag read by isMuted.
   */
  public void setSharp(boolean value)
  {
    this.topColorFlag = value;
  }
  
  /**
   * Returns the inside column colour under the inside column gate, otherwise null.
   */
  public g getEndColor()
  {
    if (this.mode == 2)
    {
      if ((!this.multiColumn) && (!this.multiBlock)) {
        return null;
      }
      return this.insideColumnColor;
    }
    if (this.mode == 3) {
      return this.insideColumnColor;
    }
    return null;
  }
  
  /**
   * Writes the top width change flag read by isSelectedPrimary.
   */
  public void setInverted(boolean value)
  {
    this.topWidthFlag = value;
  }
  
  /**
   * Outside the inside column gate this returns -1, the same value a missing line has.
   */
  public int getEndStyle()
  {
    if (this.mode == 2)
    {
      if ((!this.multiColumn) && (!this.multiBlock)) {
        return -1;
      }
      return this.insideColumnStyle;
    }
    if (this.mode == 3) {
      return this.insideColumnStyle;
    }
    return -1;
  }
  
  /**
   * In mode 2 the write needs multiRow or multiBlock, in mode 3 it always happens, and in other
   * modes it is dropped. The stored flag is read by isOpen.
   */
  public void setBlurred(boolean value)
  {
    if (this.mode == 2 ? (this.multiRow) || (this.multiBlock) : this.mode == 3) {
      this.insideRowStyleFlag = value;
    }
  }
  
  public float getEndWeight()
  {
    if (this.mode == 2)
    {
      if ((!this.multiColumn) && (!this.multiBlock)) {
        return -1.0F;
      }
      return this.insideColumnWidth;
    }
    if (this.mode == 3) {
      return this.insideColumnWidth;
    }
    return -1.0F;
  }
  
  /**
   * Marks the current main line's style as changed: the single line in mode 1, the inside row in
   * modes 2 and 3. The gates differ from setStartStyle's: in mode 2 wholeColumns also passes,
   * while in mode 3 at least one selection flag is required.
   */
  public void setTyped(boolean value)
  {
    if (this.mode == 1) {
      this.singleStyleChanged = value;
    }
    if ((this.mode == 2) && ((this.multiBlock) || (this.multiRow) || (this.wholeColumns))) {
      this.insideRowStyleChanged = value;
    }
    if ((this.mode == 3) && ((this.multiBlock) || (this.multiRow) || (this.multiColumn) || (this.wholeColumns))) {
      this.insideRowStyleChanged = value;
    }
  }
  
  /**
   * Returns startIndex, which is written by setEndIndexValue.
   */
  public int getStartIndex()
  {
    return this.startIndex;
  }
  
  /**
   * Writes the inside row mixed flag in three cases. In mode 1 it needs singleEnabled and also
   * marks the single line mixed, because getPrimaryStyleRef checks this flag first. Mode 2 needs
   * multiBlock or multiRow, and mode 3 needs any of the four selection flags.
   */
  public void setPinned(boolean value)
  {
    if (((this.mode == 1) && (this.singleEnabled)) || (this.mode == 2 ? (this.multiBlock) || (this.multiRow) : (this.mode == 3) && ((this.multiBlock) || (this.multiRow) || (this.multiColumn) || (this.wholeColumns)))) {
      this.insideRowMixed = value;
    }
  }
  
  public int getLayer()
  {
    return this.layer;
  }
  
  /**
   * Ignored outside modes 2 and 3; isInsideRowApplied and isInnerHorApplied read the value.
   */
  public void setFaded(boolean value)
  {
    if ((this.mode == 3) || (this.mode == 2)) {
      this.insideRowApplied = value;
    }
  }
  
  public int getCount()
  {
    return this.count;
  }
  
  /**
   * Writes the inside row colour change flag read by isHeld, under the same gate as setBlurred.
   */
  public void setLit(boolean value)
  {
    if (this.mode == 2 ? (this.multiRow) || (this.multiBlock) : this.mode == 3) {
      this.insideRowColorFlag = value;
    }
  }
  
  public int getLevel()
  {
    return this.level;
  }
  
  /**
   * Writes the inside row width change flag read by isShown, under the same gate as setBlurred.
   */
  public void setTinted(boolean value)
  {
    if (this.mode == 2 ? (this.multiRow) || (this.multiBlock) : this.mode == 3) {
      this.insideRowWidthFlag = value;
    }
  }
  
  /**
   * Builds the right outer line: DEFAULT while it is mixed, null while its style is -1, and
   * otherwise a new ColorStop on each call.
   */
  public ColorStop getStartColorRef()
  {
    if (this.rightMixed) {
      return DEFAULT;
    }
    if (this.rightStyle == -1) {
      return null;
    }
    return new ColorStop(this.rightStyle, this.rightColor, this.rightWidth);
  }
  
  /**
   * Writes the inside column style change flag read by isPending. Mode 2 needs multiColumn or
   * multiBlock; mode 3 always passes.
   */
  public void setFocusedFlag(boolean value)
  {
    if (this.mode == 2 ? (this.multiColumn) || (this.multiBlock) : this.mode == 3) {
      this.insideColumnStyleFlag = value;
    }
  }
  
  /**
   * Returns the right line's colour.
   */
  public g getSecondaryColor()
  {
    return this.rightColor;
  }
  
  /**
   * Marks the inside column style as changed for isWaiting and is called by setEndStyle. In mode 2
   * wholeColumns also passes; in mode 3 a selection flag is needed.
   */
  public void setDimmed(boolean value)
  {
    if ((this.mode == 2) && ((this.multiBlock) || (this.multiColumn) || (this.wholeColumns))) {
      this.insideColumnStyleChanged = value;
    }
    if ((this.mode == 3) && ((this.multiBlock) || (this.multiColumn) || (this.multiRow) || (this.wholeColumns))) {
      this.insideColumnStyleChanged = value;
    }
  }
  
  /**
   * Builds the diagonal up line. Any non-null result, DEFAULT included, makes getStyleKind return
   * 4 unless one of its earlier checks has already returned.
   */
  public ColorStop getStartColorRef2()
  {
    if (this.diagonalUpMixed) {
      return DEFAULT;
    }
    if ((this.mode != 2) && (this.mode != 3)) {
      return null;
    }
    if (this.diagonalUpStyle == -1) {
      return null;
    }
    return new ColorStop(this.diagonalUpStyle, this.diagonalUpColor, this.diagonalUpWidth);
  }
  
  /**
   * Writes the inside column mixed flag, which makes getSecondaryRef return DEFAULT. Mode 2 needs
   * multiBlock or multiColumn; mode 3 needs any selection flag.
   */
  public void setSolid(boolean value)
  {
    if (this.mode == 2 ? (this.multiBlock) || (this.multiColumn) : (this.mode == 3) && ((this.multiBlock) || (this.multiRow) || (this.multiColumn) || (this.wholeColumns))) {
      this.insideColumnMixed = value;
    }
  }
  
  /**
   * Returns the diagonal up colour in modes 2 and 3, and null otherwise.
   */
  public g getOutlineColor()
  {
    if (this.mode == 2) {
      return this.diagonalUpColor;
    }
    if (this.mode == 3) {
      return this.diagonalUpColor;
    }
    return null;
  }
  
  /**
   * Ignored outside modes 2 and 3; isSpecial and isInnerVerApplied read the value.
   */
  public void setFramed(boolean value)
  {
    if ((this.mode == 3) || (this.mode == 2)) {
      this.insideColumnApplied = value;
    }
  }
  
  public int getOutlineStyle()
  {
    if (this.mode == 2) {
      return this.diagonalUpStyle;
    }
    if (this.mode == 3) {
      return this.diagonalUpStyle;
    }
    return -1;
  }
  
  /**
   * Writes the inside column colour change flag read by isReversed.
   */
  public void setShaded(boolean value)
  {
    if (this.mode == 2 ? (this.multiColumn) || (this.multiBlock) : this.mode == 3) {
      this.insideColumnColorFlag = value;
    }
  }
  
  public float getOutlineWeight()
  {
    if (this.mode == 2) {
      return this.diagonalUpWidth;
    }
    if (this.mode == 3) {
      return this.diagonalUpWidth;
    }
    return -1.0F;
  }
  
  /**
   * Writes the inside column width change flag read by isDotted.
   */
  public void setGlowing(boolean value)
  {
    if (this.mode == 2 ? (this.multiColumn) || (this.multiBlock) : this.mode == 3) {
      this.insideColumnWidthFlag = value;
    }
  }
  
  /**
   * Returns the right style with no gate and no mixed check.
   */
  public int getIndex()
  {
    return this.rightStyle;
  }
  
  public void setCompact(boolean value)
  {
    this.compact = value;
  }
  
  /**
   * Returns the right line's width.
   */
  public float getMiddleScale()
  {
    return this.rightWidth;
  }
  
  public void setSoft(boolean value)
  {
    this.soft = value;
  }
  
  /**
   * Builds the bottom outer line under the same DEFAULT and null rules as getStartColorRef.
   */
  public ColorStop getTopStyle()
  {
    if (this.bottomMixed) {
      return DEFAULT;
    }
    if (this.bottomStyle == -1) {
      return null;
    }
    return new ColorStop(this.bottomStyle, this.bottomColor, this.bottomWidth);
  }
  
  public void setTopFlag(boolean value)
  {
    this.raised = value;
  }
  
  public g getStartColor()
  {
    return this.bottomColor;
  }
  
  public void setSelectable(boolean value)
  {
    this.masked = value;
  }
  
  /**
   * Returns the bottom line's style.
   */
  public int getStartIndexValue()
  {
    return this.bottomStyle;
  }
  
  /**
   * Writes forceNone, which makes getStyleKind return 0 whatever else is set; isAnimated reads it
   * back.
   */
  public void setDirty(boolean value)
  {
    this.forceNone = value;
  }
  
  /**
   * Returns the bottom line's width.
   */
  public float getTopScale()
  {
    return this.bottomWidth;
  }
  
  /**
   * Writes the right style change flag read by isDimmedFlag.
   */
  public void setMarked(boolean value)
  {
    this.rightStyleFlag = value;
  }
  
  /**
   * Writes rightApplied, which isFilled reads back.
   */
  public void setPressed(boolean value)
  {
    this.rightApplied = value;
  }
  
  public boolean isReady()
  {
    return this.ready;
  }
  
  /**
   * Writes the diagonal up colour change flag read by isClipped, in modes 2 and 3 only.
   */
  public void setVisibleFlag(boolean value)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalUpColorFlag = value;
    }
  }
  
  public boolean isLoaded()
  {
    return this.loaded;
  }
  
  /**
   * Marks the diagonal up style as changed and is called by setPrimaryCount. Both branches need
   * one of the four selection flags.
   */
  public void setRounded(boolean value)
  {
    if ((this.mode == 2) && ((this.multiBlock) || (this.multiColumn) || (this.multiRow) || (this.wholeColumns))) {
      this.diagonalUpStyleChanged = value;
    }
    if ((this.mode == 3) && ((this.multiBlock) || (this.multiColumn) || (this.multiRow) || (this.wholeColumns))) {
      this.diagonalUpStyleChanged = value;
    }
  }
  
  public boolean isInset()
  {
    return this.inset;
  }
  
  /**
   * Writes the diagonal up mixed flag. Both branches test the same four flags, so the gate reduces
   * to mode 2 or 3 plus any selection flag.
   */
  public void setOutlined(boolean value)
  {
    if (this.mode == 2 ? (this.multiBlock) || (this.multiRow) || (this.multiColumn) || (this.wholeColumns) : (this.mode == 3) && ((this.multiBlock) || (this.multiRow) || (this.multiColumn) || (this.wholeColumns))) {
      this.diagonalUpMixed = value;
    }
  }
  
  /**
   * Reports the left style as changed if its flag is set, or if ready is set and the line is not
   * mixed. Example: ready true, leftMixed false and flag false gives true; with leftMixed true it
   * gives false unless the flag is set.
   */
  public boolean isBordered()
  {
    return (this.leftStyleFlag) || ((this.ready) && (!this.leftMixed));
  }
  
  /**
   * Delegates to getMode.
   */
  public int getState()
  {
    return getMode();
  }
  
  /**
   * Writes the left line's width.
   */
  public void setMiddleScale(float value)
  {
    this.leftWidth = value;
  }
  
  /**
   * Gates are checked at write time, so changing the mode later does not replay writes that were
   * dropped earlier.
   */
  public void setMode(int value)
  {
    this.mode = value;
  }
  
  /**
   * Writes the left line's colour.
   */
  public void setStartColorRef(g color)
  {
    this.leftColor = color;
  }
  
  /**
   * Turns on the fallback in the flag-or-ready getters, which then report every non-mixed line as
   * changed.
   */
  public void setReady(boolean value)
  {
    this.ready = value;
  }
  
  /**
   * In mode 2 this is false unless multiColumn or multiBlock is set. Every other mode, including
   * 0, 1 and -1, skips that gate and applies the flag-or-ready rule to the inside column colour
   * flag.
   */
  public boolean isReversed()
  {
    if (this.mode == 2)
    {
      if ((!this.multiColumn) && (!this.multiBlock)) {
        return false;
      }
      return (this.insideColumnColorFlag) || ((this.ready) && (!this.insideColumnMixed));
    }
    return (this.insideColumnColorFlag) || ((this.ready) && (!this.insideColumnMixed));
  }
  
  /**
   * Uses the same gating as isReversed, applied to the inside column width flag.
   */
  public boolean isDotted()
  {
    if (this.mode == 2)
    {
      if ((!this.multiColumn) && (!this.multiBlock)) {
        return false;
      }
      return (this.insideColumnWidthFlag) || ((this.ready) && (!this.insideColumnMixed));
    }
    return (this.insideColumnWidthFlag) || ((this.ready) && (!this.insideColumnMixed));
  }
  
  /**
   * Returns compact.
   */
  public boolean isGroup()
  {
    return this.compact;
  }
  
  public boolean isSoft()
  {
    return this.soft;
  }
  
  public boolean isRaised()
  {
    return this.raised;
  }
  
  public boolean isMasked()
  {
    return this.masked;
  }
  
  /**
   * Returns forceNone.
   */
  public boolean isAnimated()
  {
    return this.forceNone;
  }
  
  public boolean isFilled()
  {
    return this.rightApplied;
  }
  
  /**
   * Applies the flag-or-ready rule to the right style.
   */
  public boolean isDimmedFlag()
  {
    return (this.rightStyleFlag) || ((this.ready) && (!this.rightMixed));
  }
  
  /**
   * Both branches test the same four selection flags. In every mode the result is the diagonal up
   * style-changed flag when any of them is set, and false otherwise.
   */
  public boolean isOutlineShown()
  {
    if (this.mode == 2)
    {
      if (this.multiBlock) {
        return this.diagonalUpStyleChanged;
      }
      if (this.multiColumn) {
        return this.diagonalUpStyleChanged;
      }
      if (this.multiRow) {
        return this.diagonalUpStyleChanged;
      }
      if (this.wholeColumns) {
        return this.diagonalUpStyleChanged;
      }
      return false;
    }
    if ((!this.multiBlock) && (!this.multiColumn) && (!this.multiRow) && (!this.wholeColumns)) {
      return false;
    }
    return this.diagonalUpStyleChanged;
  }
  
  /**
   * Applies the flag-or-ready rule to the diagonal up colour, with no mode gate.
   */
  public boolean isClipped()
  {
    return (this.diagonalUpColorFlag) || ((this.ready) && (!this.diagonalUpMixed));
  }
  
  /**
   * Returns the diagonal up mixed flag behind the same selection-flag test in every mode.
   */
  public boolean isFadedFlag()
  {
    if (this.mode == 2)
    {
      if ((!this.multiBlock) && (!this.multiRow) && (!this.multiColumn) && (!this.wholeColumns)) {
        return false;
      }
      return this.diagonalUpMixed;
    }
    if ((!this.multiBlock) && (!this.multiRow) && (!this.multiColumn) && (!this.wholeColumns)) {
      return false;
    }
    return this.diagonalUpMixed;
  }
  
  /**
   * Both branches return diagonalUpApplied, so the mode has no effect on the result.
   */
  public boolean isLiftedFlag()
  {
    if (this.mode == 2) {
      return this.diagonalUpApplied;
    }
    return this.diagonalUpApplied;
  }
  
  /**
   * Applies the flag-or-ready rule to the diagonal up style; both branches are the same.
   */
  public boolean isSunken()
  {
    if (this.mode == 2) {
      return (this.diagonalUpStyleFlag) || ((this.ready) && (!this.diagonalUpMixed));
    }
    return (this.diagonalUpStyleFlag) || ((this.ready) && (!this.diagonalUpMixed));
  }
  
  /**
   * Applies the flag-or-ready rule to the diagonal up width.
   */
  public boolean isPrimaryFlag()
  {
    return (this.diagonalUpWidthFlag) || ((this.ready) && (!this.diagonalUpMixed));
  }
  
  public boolean isRightMixed()
  {
    return this.rightMixed;
  }
  
  public boolean isLayered()
  {
    return this.layered;
  }
  
  /**
   * Applies the flag-or-ready rule to the right colour.
   */
  public boolean isStroked()
  {
    return (this.rightColorFlag) || ((this.ready) && (!this.rightMixed));
  }
  
  public boolean isCrossed()
  {
    return this.boxApplied;
  }
  
  public boolean isSharpFlag()
  {
    return this.gridApplied;
  }
  
  public boolean isReversedFlag()
  {
    return this.cleared;
  }
  
  public boolean isBottomApplied()
  {
    return this.bottomApplied;
  }
  
  /**
   * Applies the flag-or-ready rule to the bottom style.
   */
  public boolean isInverted()
  {
    return (this.bottomStyleFlag) || ((this.ready) && (!this.bottomMixed));
  }
  
  public boolean isUnderlined()
  {
    return this.bottomMixed;
  }
  
  public boolean isBolded()
  {
    return this.stroked;
  }
  
  /**
   * Applies the flag-or-ready rule to the bottom colour.
   */
  public boolean isBoldFlag()
  {
    return (this.bottomColorFlag) || ((this.ready) && (!this.bottomMixed));
  }
  
  /**
   * Applies the flag-or-ready rule to the bottom width.
   */
  public boolean isTopBordered()
  {
    return (this.bottomWidthFlag) || ((this.ready) && (!this.bottomMixed));
  }
  
  /**
   * Writes diagonalUpApplied in modes 2 and 3; isLiftedFlag and isDiagUpApplied read it.
   */
  public void setClipped(boolean value)
  {
    if (this.mode == 2) {
      this.diagonalUpApplied = value;
    }
    if (this.mode == 3) {
      this.diagonalUpApplied = value;
    }
  }
  
  /**
   * Returns the left mixed flag.
   */
  public boolean isFocused()
  {
    return this.leftMixed;
  }
  
  /**
   * Writes the diagonal up style change flag read by isSunken.
   */
  public void setFilled(boolean value)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalUpStyleFlag = value;
    }
  }
  
  public boolean isFlagged()
  {
    return this.flagged;
  }
  
  /**
   * Writes the diagonal up width change flag read by isPrimaryFlag.
   */
  public void setBold(boolean value)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalUpWidthFlag = value;
    }
  }
  
  /**
   * Applies the flag-or-ready rule to the left colour.
   */
  public boolean isHovered()
  {
    return (this.leftColorFlag) || ((this.ready) && (!this.leftMixed));
  }
  
  /**
   * Writes the right mixed flag, so getStartColorRef returns DEFAULT and isDimmedFlag and
   * isStroked lose their ready fallback.
   */
  public void setEnabledFlag(boolean value)
  {
    this.rightMixed = value;
  }
  
  /**
   * Applies the flag-or-ready rule to the left width.
   */
  public boolean isDragged()
  {
    return (this.leftWidthFlag) || ((this.ready) && (!this.leftMixed));
  }
  
  /**
   * Ignored outside modes 2 and 3.
   */
  public void setLayered(boolean value)
  {
    if ((this.mode == 3) || (this.mode == 2)) {
      this.layered = value;
    }
  }
  
  public boolean isSelected()
  {
    return this.leftApplied;
  }
  
  /**
   * Writes the right colour change flag read by isStroked.
   */
  public void setLocked(boolean value)
  {
    this.rightColorFlag = value;
  }
  
  /**
   * Applies the flag-or-ready rule to the top style.
   */
  public boolean isLocked()
  {
    return (this.topStyleFlag) || ((this.ready) && (!this.topMixed));
  }
  
  /**
   * Writes boxApplied, which isCrossed reads back.
   */
  public void setDotted(boolean value)
  {
    this.boxApplied = value;
  }
  
  /**
   * Works like isOutlineShown, but for the diagonal down style-changed flag.
   */
  public boolean isActive()
  {
    if (this.mode == 2)
    {
      if (this.multiBlock) {
        return this.diagonalDownStyleChanged;
      }
      if (this.multiColumn) {
        return this.diagonalDownStyleChanged;
      }
      if (this.multiRow) {
        return this.diagonalDownStyleChanged;
      }
      if (this.wholeColumns) {
        return this.diagonalDownStyleChanged;
      }
      return false;
    }
    if ((!this.multiBlock) && (!this.multiColumn) && (!this.multiRow) && (!this.wholeColumns)) {
      return false;
    }
    return this.diagonalDownStyleChanged;
  }
  
  /**
   * Writes gridApplied, which isSharpFlag reads back.
   */
  public void setSharp2(boolean value)
  {
    this.gridApplied = value;
  }
  
  /**
   * Applies the flag-or-ready rule to the diagonal down style.
   */
  public boolean isGhosted()
  {
    if (this.mode == 2) {
      return (this.diagonalDownStyleFlag) || ((this.ready) && (!this.diagonalDownMixed));
    }
    return (this.diagonalDownStyleFlag) || ((this.ready) && (!this.diagonalDownMixed));
  }
  
  /**
   * Writes forceCustom, which makes getStyleKind return 4 unless forceNone is also set.
   */
  public void setBorderedFlag(boolean value)
  {
    this.forceCustom = value;
  }
  
  /**
   * Returns the diagonal down mixed flag behind the four-flag selection test in every mode.
   */
  public boolean isSolid()
  {
    if (this.mode == 2)
    {
      if ((!this.multiBlock) && (!this.multiRow) && (!this.multiColumn) && (!this.wholeColumns)) {
        return false;
      }
      return this.diagonalDownMixed;
    }
    if ((!this.multiBlock) && (!this.multiRow) && (!this.multiColumn) && (!this.wholeColumns)) {
      return false;
    }
    return this.diagonalDownMixed;
  }
  
  /**
   * Writes the bottom style change flag read by isInverted.
   */
  public void setSpinning(boolean value)
  {
    this.bottomStyleFlag = value;
  }
  
  /**
   * Returns diagonalDownApplied whatever the mode.
   */
  public boolean isFlaggedState()
  {
    if (this.mode == 2) {
      return this.diagonalDownApplied;
    }
    return this.diagonalDownApplied;
  }
  
  public void setPrimaryOn(boolean value)
  {
    this.bottomApplied = value;
  }
  
  /**
   * Applies the flag-or-ready rule to the diagonal down colour.
   */
  public boolean isSoftState()
  {
    if (this.mode == 2) {
      return (this.diagonalDownColorFlag) || ((this.ready) && (!this.diagonalDownMixed));
    }
    return (this.diagonalDownColorFlag) || ((this.ready) && (!this.diagonalDownMixed));
  }
  
  /**
   * Writes the bottom mixed flag, which makes getTopStyle return DEFAULT.
   */
  public void setBlank(boolean value)
  {
    this.bottomMixed = value;
  }
  
  /**
   * Applies the flag-or-ready rule to the diagonal down width.
   */
  public boolean isRaisedState()
  {
    return (this.diagonalDownWidthFlag) || ((this.ready) && (!this.diagonalDownMixed));
  }
  
  /**
   * Ignored outside modes 2 and 3; isBolded reads the value.
   */
  public void setStroked(boolean value)
  {
    if ((this.mode == 3) || (this.mode == 2)) {
      this.stroked = value;
    }
  }
  
  /**
   * Returns the top mixed flag.
   */
  public boolean isVisibleOnly()
  {
    return this.topMixed;
  }
  
  /**
   * Writes the bottom colour change flag read by isBoldFlag.
   */
  public void setExpanded(boolean value)
  {
    this.bottomColorFlag = value;
  }
  
  public boolean isHighlighted()
  {
    return this.insideRowLocked;
  }
  
  /**
   * Writes the bottom width change flag read by isTopBordered.
   */
  public void setMuted(boolean value)
  {
    this.bottomWidthFlag = value;
  }
  
  /**
   * Applies the flag-or-ready rule to the top colour.
   */
  public boolean isMuted()
  {
    return (this.topColorFlag) || ((this.ready) && (!this.topMixed));
  }
  
  /**
   * Applies the flag-or-ready rule to the top width.
   */
  public boolean isSelectedPrimary()
  {
    return (this.topWidthFlag) || ((this.ready) && (!this.topMixed));
  }
  
  /**
   * Mirrors the gates of setTyped, reading the single line flag in mode 1 and the inside row flag
   * in modes 2 and 3; other modes give false.
   */
  public boolean isCurrent()
  {
    if (this.mode == 1) {
      return this.singleStyleChanged;
    }
    if (this.mode == 2)
    {
      if ((!this.multiBlock) && (!this.multiRow) && (!this.wholeColumns)) {
        return false;
      }
      return this.insideRowStyleChanged;
    }
    if (this.mode == 3)
    {
      if ((!this.multiBlock) && (!this.multiRow) && (!this.multiColumn) && (!this.wholeColumns)) {
        return false;
      }
      return this.insideRowStyleChanged;
    }
    return false;
  }
  
  /**
   * In mode 2 this needs multiRow or multiBlock; other modes apply the flag-or-ready rule to the
   * inside row style without a gate.
   */
  public boolean isOpen()
  {
    if (this.mode == 2)
    {
      if ((!this.multiRow) && (!this.multiBlock)) {
        return false;
      }
      return (this.insideRowStyleFlag) || ((this.ready) && (!this.insideRowMixed));
    }
    return (this.insideRowStyleFlag) || ((this.ready) && (!this.insideRowMixed));
  }
  
  /**
   * Mode 2 accepts wholeColumns as well as multiBlock and multiRow. Elsewhere the flag is returned
   * in mode 1 with singleEnabled, or in any mode with a selection flag set, so modes -1 and 0 can
   * report it too.
   */
  public boolean isInsideRowMixed()
  {
    if (this.mode == 2)
    {
      if ((!this.multiBlock) && (!this.multiRow) && (!this.wholeColumns)) {
        return false;
      }
      return this.insideRowMixed;
    }
    if (((this.mode == 1) && (this.singleEnabled)) || (this.multiBlock) || (this.multiRow) || (this.multiColumn) || (this.wholeColumns)) {
      return this.insideRowMixed;
    }
    return false;
  }
  
  public boolean isInsideRowApplied()
  {
    return this.insideRowApplied;
  }
  
  /**
   * Uses the same gating as isOpen, applied to the inside row colour flag.
   */
  public boolean isHeld()
  {
    if (this.mode == 2)
    {
      if ((!this.multiRow) && (!this.multiBlock)) {
        return false;
      }
      return (this.insideRowColorFlag) || ((this.ready) && (!this.insideRowMixed));
    }
    return (this.insideRowColorFlag) || ((this.ready) && (!this.insideRowMixed));
  }
  
  /**
   * Uses the same gating as isOpen, applied to the inside row width flag.
   */
  public boolean isShown()
  {
    if (this.mode == 2)
    {
      if ((!this.multiRow) && (!this.multiBlock)) {
        return false;
      }
      return (this.insideRowWidthFlag) || ((this.ready) && (!this.insideRowMixed));
    }
    return (this.insideRowWidthFlag) || ((this.ready) && (!this.insideRowMixed));
  }
  
  /**
   * Mirrors the gates of setDimmed; modes other than 2 and 3 give false.
   */
  public boolean isWaiting()
  {
    if (this.mode == 2)
    {
      if ((!this.multiBlock) && (!this.multiColumn) && (!this.wholeColumns)) {
        return false;
      }
      return this.insideColumnStyleChanged;
    }
    if (this.mode == 3)
    {
      if ((!this.multiBlock) && (!this.multiColumn) && (!this.multiRow) && (!this.wholeColumns)) {
        return false;
      }
      return this.insideColumnStyleChanged;
    }
    return false;
  }
  
  /**
   * Uses the same gating as isReversed, applied to the inside column style flag.
   */
  public boolean isPending()
  {
    if (this.mode == 2)
    {
      if ((!this.multiColumn) && (!this.multiBlock)) {
        return false;
      }
      return (this.insideColumnStyleFlag) || ((this.ready) && (!this.insideColumnMixed));
    }
    return (this.insideColumnStyleFlag) || ((this.ready) && (!this.insideColumnMixed));
  }
  
  /**
   * Mode 2 accepts multiBlock, multiColumn or wholeColumns but not multiRow; other modes accept
   * any of the four flags.
   */
  public boolean isInsideColumnMixed()
  {
    if (this.mode == 2)
    {
      if ((!this.multiBlock) && (!this.multiColumn) && (!this.wholeColumns)) {
        return false;
      }
      return this.insideColumnMixed;
    }
    if ((!this.multiBlock) && (!this.multiRow) && (!this.multiColumn) && (!this.wholeColumns)) {
      return false;
    }
    return this.insideColumnMixed;
  }
  
  public boolean isSpecial()
  {
    return this.insideColumnApplied;
  }
  
  public int getMode()
  {
    return this.mode;
  }
  
  /**
   * Writes the single line's width.
   */
  public void setBottomScale(float value)
  {
    this.singleWidth = value;
  }
  
  public void setStateId(int value)
  {
    this.stateId = value;
  }
  
  /**
   * Writes the single line's colour.
   */
  public void setSecondaryRef(g color)
  {
    this.singleColor = color;
  }
  
  public void setLoaded(boolean value)
  {
    this.loaded = value;
  }
  
  /**
   * Sets every style and id to -1, widths to 0 and colours to null, and clears the flags below.
   * Because mode becomes -1, every gated setter is a no-op until setMode is called.
   */
  public void reset()
  {
    this.mode = -1;
    this.stateId = -1;
    this.level = -1;
    this.layer = -1;
    this.startIndex = -1;
    this.count = -1;
    this.topStyle = -1;
    this.rightStyle = -1;
    this.bottomStyle = -1;
    this.leftStyle = -1;
    this.singleStyle = -1;
    this.insideRowStyle = -1;
    this.insideColumnStyle = -1;
    this.diagonalDownStyle = -1;
    this.diagonalUpStyle = -1;
    this.topWidth = 0.0F;
    this.rightWidth = 0.0F;
    this.bottomWidth = 0.0F;
    this.leftWidth = 0.0F;
    this.singleWidth = 0.0F;
    this.insideRowWidth = 0.0F;
    this.insideColumnWidth = 0.0F;
    this.diagonalDownWidth = 0.0F;
    this.diagonalUpWidth = 0.0F;
    this.topColor = null;
    this.bottomColor = null;
    this.leftColor = null;
    this.rightColor = null;
    this.singleColor = null;
    this.insideRowColor = null;
    this.insideColumnColor = null;
    this.diagonalDownColor = null;
    this.diagonalUpColor = null;
    this.bottomApplied = false;
    this.leftApplied = false;
    this.rightApplied = false;
    this.inset = false;
    this.singleStyleChanged = false;
    this.insideRowStyleChanged = false;
    this.insideColumnStyleChanged = false;
    this.diagonalDownStyleChanged = false;
    this.diagonalUpStyleChanged = false;
    this.loaded = false;
    this.ready = false;
    this.leftColorFlag = false;
    this.leftStyleFlag = false;
    this.leftWidthFlag = false;
    this.topColorFlag = false;
    this.topStyleFlag = false;
    this.topWidthFlag = false;
    this.rightColorFlag = false;
    this.rightStyleFlag = false;
    this.boxApplied = false;
    this.bottomStyleFlag = false;
    this.bottomColorFlag = false;
    this.wrapped = false;
    this.hidden = false;
    this.waiting = false;
    this.insideRowColorFlag = false;
    this.insideRowStyleFlag = false;
    this.insideRowWidthFlag = false;
    this.insideColumnColorFlag = false;
    this.insideColumnStyleFlag = false;
    this.insideColumnWidthFlag = false;
    this.diagonalDownColorFlag = false;
    this.diagonalDownStyleFlag = false;
    this.diagonalDownWidthFlag = false;
    this.diagonalUpStyleFlag = false;
    this.diagonalUpColorFlag = false;
    this.diagonalUpWidthFlag = false;
    this.topMixed = false;
    this.bottomMixed = false;
    this.rightMixed = false;
    this.leftMixed = false;
    this.insideRowMixed = false;
    this.insideColumnMixed = false;
    this.diagonalDownMixed = false;
    this.diagonalUpMixed = false;
    this.compact = false;
    this.soft = false;
    this.raised = false;
    this.masked = false;
    this.multiBlock = false;
    this.wholeColumns = false;
    this.autoFlag = false;
    this.multiColumn = false;
    this.multiRow = false;
    this.columnRange = false;
    this.rowRange = false;
    this.wholeRows = false;
    this.previewFlag = false;
    this.singleEnabled = false;
    this.gridApplied = false;
    this.forceCustom = false;
    this.forceNone = false;
    this.cleared = false;
  }
  
  /**
   * Delegates to getStateIdValue.
   */
  public int getStateId()
  {
    return getStateIdValue();
  }
  
  /**
   * Writes the diagonal down width in modes 2 and 3 only.
   */
  public void setStartWeight(float value)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalDownWidth = value;
    }
  }
  
  /**
   * Writes the left line's style.
   */
  public void setStartIndex(int value)
  {
    this.leftStyle = value;
  }
  
  /**
   * Writes the top line's colour.
   */
  public void setOutlineColor(g color)
  {
    this.topColor = color;
  }
  
  /**
   * Writes the left style change flag read by isBordered.
   */
  public void setCached(boolean value)
  {
    this.leftStyleFlag = value;
  }
  
  /**
   * Object.clone copies each field, so the copy shares the same g colour objects. The reference
   * comparisons in hasUniformColors therefore agree between the original and the copy.
   */
  @Override
  public Object clone()
  {
    try
    {
      return (ViewState)super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Cannot be reached while the class implements Cloneable; the checked exception is turned
      // into an error.
      throw new InternalError(e.toString());
    }
  }
  
  public int getStateIdValue()
  {
    return this.stateId;
  }
  
  /**
   * Writes the top line's width.
   */
  public void setStartScale(float value)
  {
    this.topWidth = value;
  }
  
  /**
   * Writes the single style without setting singleStyleChanged, so isCurrent is unaffected.
   */
  public void setPrimaryIndex(int value)
  {
    this.singleStyle = value;
  }
  
  /**
   * Writes the diagonal down colour in modes 2 and 3 only.
   */
  public void setSecondaryColor(g color)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalDownColor = color;
    }
  }
  
  /**
   * Writes inset, which isInset reads back.
   */
  public void setInitial(boolean value)
  {
    this.inset = value;
  }
  
  /**
   * Builds the left outer line: DEFAULT while it is mixed, null while its style is -1.
   */
  public ColorStop getDefault()
  {
    if (this.leftMixed) {
      return DEFAULT;
    }
    if (this.leftStyle == -1) {
      return null;
    }
    return new ColorStop(this.leftStyle, this.leftColor, this.leftWidth);
  }
  
  /**
   * Writes the inside row width under the same gate as setBlurred.
   */
  public void setPrimaryWeight(float value)
  {
    if (this.mode == 2 ? (this.multiRow) || (this.multiBlock) : this.mode == 3) {
      this.insideRowWidth = value;
    }
  }
  
  /**
   * Stores the diagonal down style in modes 2 and 3 and marks it changed through setHeld. That
   * mark takes effect only when a selection flag is set.
   */
  public void setPrimaryStyle(int value)
  {
    if ((this.mode == 2) || (this.mode == 3))
    {
      this.diagonalDownStyle = value;
      setHeld(true);
    }
  }
  
  /**
   * Writes the inside row colour under the same gate as setBlurred.
   */
  public void setPrimaryColor(g color)
  {
    if (this.mode == 2 ? (this.multiRow) || (this.multiBlock) : this.mode == 3) {
      this.insideRowColor = color;
    }
  }
  
  /**
   * Writes the left mixed flag read by getDefault and the left flag-or-ready getters.
   */
  public void setFocused(boolean value)
  {
    this.leftMixed = value;
  }
  
  public g getStartColorRefValue()
  {
    return this.leftColor;
  }
  
  /**
   * Writes the inside column width; mode 2 needs multiColumn or multiBlock.
   */
  public void setEndWeight(float value)
  {
    if (this.mode == 2 ? (this.multiColumn) || (this.multiBlock) : this.mode == 3) {
      this.insideColumnWidth = value;
    }
  }
  
  /**
   * Writes the top line's style.
   */
  public void setSecondIndex(int value)
  {
    this.topStyle = value;
  }
  
  /**
   * Writes the inside column colour under the same gate as setEndWeight.
   */
  public void setEndColor(g color)
  {
    if (this.mode == 2 ? (this.multiColumn) || (this.multiBlock) : this.mode == 3) {
      this.insideColumnColor = color;
    }
  }
  
  /**
   * Writes flagged in modes 2 and 3; isFlagged reads it.
   */
  public void setCount(boolean value)
  {
    if ((this.mode == 3) || (this.mode == 2)) {
      this.flagged = value;
    }
  }
  
  /**
   * Returns the left line's style.
   */
  public int getStartIndexRaw()
  {
    return this.leftStyle;
  }
  
  /**
   * Writes the diagonal up width in modes 2 and 3 only.
   */
  public void setOutlineWeight(float value)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalUpWidth = value;
    }
  }
  
  /**
   * Mode 2 needs multiRow or multiBlock, while mode 3 always stores. The setTyped call then marks
   * the change, except in mode 3 with no selection flag, where the style is stored but isCurrent
   * stays false.
   */
  public void setStartStyle(int value)
  {
    if (this.mode == 2 ? (this.multiRow) || (this.multiBlock) : this.mode == 3)
    {
      this.insideRowStyle = value;
      setTyped(true);
    }
  }
  
  /**
   * Writes the right line's colour.
   */
  public void setPrimaryRef(g color)
  {
    this.rightColor = color;
  }
  
  /**
   * Writes the left colour change flag read by isHovered.
   */
  public void setCompactFlag(boolean value)
  {
    this.leftColorFlag = value;
  }
  
  public float getStartScale()
  {
    return this.leftWidth;
  }
  
  /**
   * Writes the right line's width.
   */
  public void setMiddleValue(float value)
  {
    this.rightWidth = value;
  }
  
  /**
   * Mode 2 needs multiColumn or multiBlock. setDimmed then marks the change, which in mode 3 again
   * needs a selection flag.
   */
  public void setEndStyle(int value)
  {
    if (this.mode == 2 ? (this.multiColumn) || (this.multiBlock) : this.mode == 3)
    {
      this.insideColumnStyle = value;
      setDimmed(true);
    }
  }
  
  /**
   * Writes the diagonal up colour in modes 2 and 3 only.
   */
  public void setOutlineRef(g color)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalUpColor = color;
    }
  }
  
  /**
   * Writes the left width change flag read by isDragged.
   */
  public void setHovered(boolean value)
  {
    this.leftWidthFlag = value;
  }
  
  public g getSecondaryRefValue()
  {
    return this.singleColor;
  }
  
  /**
   * Writes the bottom line's width.
   */
  public void setTopScale(float value)
  {
    this.bottomWidth = value;
  }
  
  /**
   * Writes startIndex, which getStartIndex returns.
   */
  public void setEndIndexValue(int value)
  {
    this.startIndex = value;
  }
  
  /**
   * Writes the bottom line's colour.
   */
  public void setStartColorValue(g color)
  {
    this.bottomColor = color;
  }
  
  public void setRoundedFlag(boolean value)
  {
    this.autoFlag = value;
  }
  
  public float getBottomScale()
  {
    return this.singleWidth;
  }
  
  public void setLayer(int value)
  {
    this.layer = value;
  }
  
  /**
   * Writes multiColumn. This opens the mode 2 inside column gates and makes getStyleKind compare
   * the inside column line.
   */
  public void setSelected(boolean value)
  {
    this.multiColumn = value;
  }
  
  // Classifies the current settings into one of the kinds 0 to 4.
  public int getStyleKind()
  {
    // The overrides come first: forceNone wins over forceCustom, and both win over mode and
    // stateId.
    if (this.forceNone) {
      return 0;
    }
    if (this.forceCustom) {
      return 4;
    }
    if (this.mode == 0) {
      return this.stateId;
    }
    if (this.stateId == 2) {
      return 2;
    }
    // Any diagonal line, present or mixed, skips this block and ends as 4; mixed lines return
    // DEFAULT and so count as present.
    if ((getPrimaryStyle() == null) && (getStartColorRef2() == null))
    {
      // With no outer and no inside line at all the kind is 0; right after reset this is the
      // result.
      if ((getStartScaleValue() == null) && (getStartColorRef() == null) && (getTopStyle() == null) && (getDefault() == null) && (getPrimaryStyleRef() == null) && (getSecondaryRef() == null)) {
        return 0;
      }
      // All four outer lines are identical and there is no inside line. Example: four lines of
      // style 1, width 1.0 and one shared colour object, with wholeRows false, gives 1.
      if ((hasUniformSizes()) && (getPrimaryStyleRef() == null) && (getSecondaryRef() == null))
      {
        if ((this.bottomStyle != 8) && (this.bottomStyle != 9) && (this.bottomStyle != 11) && (this.bottomStyle != 12) && (this.bottomStyle != 14) && (this.bottomStyle != 15) && (this.bottomStyle != 20) && (this.bottomStyle != 21) && (this.bottomStyle != 22) && (this.bottomStyle != 23))
        {
          if (isCachedFlag()) {
            return 2;
          }
          return 1;
        }
        // All four share one of the ten paired styles: below mode 2 the kind is 3, otherwise 4
        // unless wholeRows or wholeColumns is set, which gives 2.
        if (this.mode < 2) {
          return 3;
        }
        if ((!isCachedFlag()) && (!isIdle())) {
          return 4;
        }
        return 2;
      }
      // Widths and colours agree but the styles differ. Example: top and bottom 11 with left and
      // right 12 gives 1; top 1 with the rest 2 gives 4.
      if ((hasUniformColors()) && (getPrimaryStyleRef() == null) && (getSecondaryRef() == null)) {
        return matchesPattern() ? 1 : 4;
      }
      // An inside line exists. Column shapes compare the inside column, row shapes compare the
      // inside row, and a selection with neither shape compares both.
      if ((getPrimaryStyleRef() != null) || (getSecondaryRef() != null)) {
        if ((!this.multiColumn) && (!this.columnRange))
        {
          if ((!this.multiRow) && (!this.rowRange))
          {
            // Kind 2 needs ColorStop.matches to accept the inside row against the inside column
            // and against the top line, with all four outer lines uniform.
            if ((getPrimaryStyleRef() != null) && (getPrimaryStyleRef().matches(getSecondaryRef())) && (hasUniformSizes()) && (getPrimaryStyleRef() != null) && (getPrimaryStyleRef().matches(getStartScaleValue()))) {
              return 2;
            }
            // Kind 3 needs both inside styles at 0, outer lines passing matchesPattern, and an
            // inside row width of exactly 0.5 in the top line's colour object. The float widens to
            // double and 0.5 is exact, so only 0.5F passes.
            if ((this.insideRowStyle == 0) && (this.insideColumnStyle == 0) && (matchesPattern()) && (getPrimaryStyleRef() != null) && (this.insideRowWidth == 0.5D) && (this.insideRowColor == this.topColor)) {
              return 3;
            }
          }
          else
          {
            // Row shape: compares only the inside row with the top line, over uniform outer lines.
            if ((hasUniformSizes()) && (getPrimaryStyleRef() != null) && (getPrimaryStyleRef().matches(getStartScaleValue()))) {
              return 2;
            }
            if ((this.insideRowStyle == 0) && (matchesPattern()) && (getPrimaryStyleRef() != null) && (this.insideRowWidth == 0.5D) && (this.insideRowColor == this.topColor)) {
              return 3;
            }
          }
        }
        else
        {
          // Column shape: compares the inside column with the top line, with the same 0 style, 0.5
          // width and shared colour test for kind 3.
          if ((hasUniformSizes()) && (getSecondaryRef() != null) && (getSecondaryRef().matches(getStartScaleValue()))) {
            return 2;
          }
          if ((this.insideColumnStyle == 0) && (matchesPattern()) && (getSecondaryRef() != null) && (this.insideColumnWidth == 0.5D) && (this.insideColumnColor == this.topColor)) {
            return 3;
          }
        }
      }
    }
    // Every case not settled above, including any diagonal, ends here as 4.
    return 4;
  }
  
  public void setStateCount(int value)
  {
    this.count = value;
  }
  
  /**
   * Writes singleEnabled, which lets getPrimaryStyleRef build the single line in mode 1 and opens
   * setPinned there.
   */
  public void setSpecial(boolean value)
  {
    this.singleEnabled = value;
  }
  
  public void setLevel(int value)
  {
    this.level = value;
  }
  
  /**
   * Writes wholeRows, which getStyleKind reads through isCachedFlag.
   */
  public void setInsetFlag(boolean value)
  {
    this.wholeRows = value;
  }
  
  public boolean isTypedFlag()
  {
    return this.multiColumn;
  }
  
  /**
   * Stores the diagonal up style in modes 2 and 3 and marks it changed through setRounded, which
   * needs a selection flag.
   */
  public void setPrimaryCount(int value)
  {
    if ((this.mode == 2) || (this.mode == 3))
    {
      this.diagonalUpStyle = value;
      setRounded(true);
    }
  }
  
  /**
   * Writes rowRange, which getStyleKind reads to choose the inside row comparison.
   */
  public void setCroppedFlag(boolean value)
  {
    this.rowRange = value;
  }
  
  public boolean isCachedFlag()
  {
    return this.wholeRows;
  }
  
  /**
   * Writes the right line's style.
   */
  public void setEndIndex(int value)
  {
    this.rightStyle = value;
  }
  
  public void setWrapped(boolean value)
  {
    this.columnRange = value;
  }
  
  // choice: read back from the field that setWrapped writes
  public boolean isWrapped()
  {
    return this.columnRange;
  }
  
  public boolean isIdle()
  {
    return this.wholeColumns;
  }
  
  /**
   * Writes the bottom line's style.
   */
  public void setStartIndexFlag(int value)
  {
    this.bottomStyle = value;
  }
  
  public void setTagged(boolean value)
  {
    this.previewFlag = value;
  }
  
  public boolean isPrimaryHeld()
  {
    return this.multiBlock;
  }
  
  /**
   * Writes wholeColumns, which widens the setTyped and setDimmed gates in mode 2. It also lets
   * getStyleKind return 2 for paired outer styles.
   */
  public void setWaiting(boolean value)
  {
    this.wholeColumns = value;
  }
  
  public boolean isHoverOn()
  {
    return this.multiRow;
  }
  
  /**
   * Builds the top outer line: DEFAULT while it is mixed, null while its style is -1.
   */
  public ColorStop getStartScaleValue()
  {
    if (this.topMixed) {
      return DEFAULT;
    }
    if (this.topStyle == -1) {
      return null;
    }
    return new ColorStop(this.topStyle, this.topColor, this.topWidth);
  }
  
  /**
   * Writes multiBlock, which opens every mode 2 gate for the inside and diagonal lines.
   */
  public void setAccepted(boolean value)
  {
    this.multiBlock = value;
  }
  
  public g getOutlineRefValue()
  {
    return this.topColor;
  }
  
  public void setVisibleWrap(boolean value)
  {
    this.multiRow = value;
  }
  
  /**
   * Builds the diagonal down line; the mixed check gives DEFAULT in any mode, before the mode gate
   * is tested.
   */
  public ColorStop getPrimaryStyle()
  {
    if (this.diagonalDownMixed) {
      return DEFAULT;
    }
    if ((this.mode != 2) && (this.mode != 3)) {
      return null;
    }
    if (this.diagonalDownStyle == -1) {
      return null;
    }
    return new ColorStop(this.diagonalDownStyle, this.diagonalDownColor, this.diagonalDownWidth);
  }
  
  /**
   * Writes the top style change flag read by isLocked.
   */
  public void setLeftFlag(boolean value)
  {
    this.topStyleFlag = value;
  }
  
  /**
   * Returns the diagonal down colour in modes 2 and 3, and null otherwise.
   */
  public g getSecondaryStyle()
  {
    if (this.mode == 2) {
      return this.diagonalDownColor;
    }
    if (this.mode == 3) {
      return this.diagonalDownColor;
    }
    return null;
  }
  
  /**
   * Writes leftApplied, which isSelected reads back.
   */
  public void setIdle(boolean value)
  {
    this.leftApplied = value;
  }
  
  public int getPrimaryId()
  {
    if (this.mode == 2) {
      return this.diagonalDownStyle;
    }
    if (this.mode == 3) {
      return this.diagonalDownStyle;
    }
    return -1;
  }
  
  /**
   * Writes the diagonal down style change flag read by isGhosted.
   */
  public void setDashed(boolean value)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalDownStyleFlag = value;
    }
  }
  
  public float getPrimaryScale()
  {
    if (this.mode == 2) {
      return this.diagonalDownWidth;
    }
    if (this.mode == 3) {
      return this.diagonalDownWidth;
    }
    return -1.0F;
  }
  
  /**
   * Marks the diagonal down style as changed for isActive; both branches need one of the four
   * selection flags.
   */
  public void setHeld(boolean value)
  {
    if ((this.mode == 2) && ((this.multiBlock) || (this.multiColumn) || (this.multiRow) || (this.wholeColumns))) {
      this.diagonalDownStyleChanged = value;
    }
    if ((this.mode == 3) && ((this.multiBlock) || (this.multiColumn) || (this.multiRow) || (this.wholeColumns))) {
      this.diagonalDownStyleChanged = value;
    }
  }
  
  public int getPrimaryIndexValue()
  {
    return this.topStyle;
  }
  
  /**
   * Writes the diagonal down mixed flag, which makes getPrimaryStyle return DEFAULT; the gate is
   * mode 2 or 3 plus any selection flag.
   */
  public void setPrimaryHeld(boolean value)
  {
    if (this.mode == 2 ? (this.multiBlock) || (this.multiRow) || (this.multiColumn) || (this.wholeColumns) : (this.mode == 3) && ((this.multiBlock) || (this.multiRow) || (this.multiColumn) || (this.wholeColumns))) {
      this.diagonalDownMixed = value;
    }
  }
  
  public float getMiddleScaleValue()
  {
    return this.topWidth;
  }
  
  /**
   * Writes diagonalDownApplied in modes 2 and 3; isFlaggedState and isDiagDownApplied read it.
   */
  public void setUnderlined(boolean value)
  {
    if (this.mode == 2) {
      this.diagonalDownApplied = value;
    }
    if (this.mode == 3) {
      this.diagonalDownApplied = value;
    }
  }
  
  /**
   * In mode 1 with singleEnabled this builds the single line; otherwise it builds the inside row
   * under its gate. The inside row mixed flag is checked first, so in mode 1 it also reports the
   * single line as mixed.
   */
  public ColorStop getPrimaryStyleRef()
  {
    if (this.insideRowMixed) {
      return DEFAULT;
    }
    if ((this.mode == 1) && (this.singleEnabled))
    {
      if (this.singleStyle == -1) {
        return null;
      }
      return new ColorStop(this.singleStyle, this.singleColor, this.singleWidth);
    }
    if ((this.mode != 3) && ((this.mode != 2) || ((!this.multiBlock) && (!this.multiRow)))) {
      return null;
    }
    if (this.insideRowStyle == -1) {
      return null;
    }
    return new ColorStop(this.insideRowStyle, this.insideRowColor, this.insideRowWidth);
  }
  
  /**
   * Writes the diagonal down colour change flag read by isSoftState.
   */
  public void setShownFlag(boolean value)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalDownColorFlag = value;
    }
  }
  
  /**
   * Returns the inside row colour under the inside row gate, otherwise null.
   */
  public g getEndColorRef()
  {
    if (this.mode == 2)
    {
      if ((!this.multiRow) && (!this.multiBlock)) {
        return null;
      }
      return this.insideRowColor;
    }
    if (this.mode == 3) {
      return this.insideRowColor;
    }
    return null;
  }
  
  /**
   * Writes the diagonal down width change flag read by isRaisedState.
   */
  public void setCrossed(boolean value)
  {
    if ((this.mode == 2) || (this.mode == 3)) {
      this.diagonalDownWidthFlag = value;
    }
  }

  // ---- Inside and diagonal border state under the names the table border code uses: the style
  // (type), colour and width of each line, whether each was changed, applied, or mixed across the
  // selected cells ("same" is the opposite of mixed); inner horizontal/vertical are the inside
  // row and column lines.

  public g getDiagDownColor()
  {
    // Reads the field with no mode or selection gate, unlike getSecondaryStyle.
    return this.diagonalDownColor;
  }

  public int getDiagDownStyle()
  {
    return this.diagonalDownStyle;
  }

  public float getDiagDownWidth()
  {
    return this.diagonalDownWidth;
  }

  public g getDiagUpColor()
  {
    return this.diagonalUpColor;
  }

  public int getDiagUpStyle()
  {
    return this.diagonalUpStyle;
  }

  public float getDiagUpWidth()
  {
    return this.diagonalUpWidth;
  }

  public g getInnerHorColor()
  {
    return this.insideRowColor;
  }

  public int getInnerHorStyle()
  {
    return this.insideRowStyle;
  }

  public float getInnerHorWidth()
  {
    return this.insideRowWidth;
  }

  public g getInnerVerColor()
  {
    return this.insideColumnColor;
  }

  public int getInnerVerStyle()
  {
    return this.insideColumnStyle;
  }

  public float getInnerVerWidth()
  {
    return this.insideColumnWidth;
  }

  public boolean isDiagDownApplied()
  {
    return this.diagonalDownApplied;
  }

  public boolean isDiagDownColorChanged()
  {
    return this.diagonalDownColorFlag;
  }

  public boolean isDiagDownStyleChanged()
  {
    return this.diagonalDownStyleFlag;
  }

  public boolean isDiagDownWidthChanged()
  {
    return this.diagonalDownWidthFlag;
  }

  public boolean isDiagUpApplied()
  {
    return this.diagonalUpApplied;
  }

  public boolean isDiagUpColorChanged()
  {
    return this.diagonalUpColorFlag;
  }

  public boolean isDiagUpStyleChanged()
  {
    return this.diagonalUpStyleFlag;
  }

  public boolean isDiagUpWidthChanged()
  {
    return this.diagonalUpWidthFlag;
  }

  /**
   * Delegates to isInsideRowApplied.
   */
  public boolean isInnerHorApplied()
  {
    return isInsideRowApplied();
  }

  public boolean isInnerHorColorChanged()
  {
    return this.insideRowColorFlag;
  }

  public boolean isInnerHorStyleChanged()
  {
    return this.insideRowStyleFlag;
  }

  public boolean isInnerHorWidthChanged()
  {
    return this.insideRowWidthFlag;
  }

  public boolean isInnerVerApplied()
  {
    return this.insideColumnApplied;
  }

  public boolean isInnerVerColorChanged()
  {
    return this.insideColumnColorFlag;
  }

  public boolean isInnerVerStyleChanged()
  {
    return this.insideColumnStyleFlag;
  }

  public boolean isInnerVerWidthChanged()
  {
    return this.insideColumnWidthFlag;
  }

  /**
   * Writes the field with no mode gate and sets no change flag, unlike setSecondaryColor.
   */
  public void setDiagDownColor(g value)
  {
    this.diagonalDownColor = value;
  }

  public void setDiagDownMixed(boolean value)
  {
    this.diagonalDownMixed = value;
  }

  public void setDiagDownSame(boolean value)
  {
    this.diagonalDownMixed = !value;
  }

  /**
   * Unlike setPrimaryStyle, this does not call setHeld, so isActive is unaffected.
   */
  public void setDiagDownType(int value)
  {
    this.diagonalDownStyle = value;
  }

  public void setDiagDownWidth(float value)
  {
    this.diagonalDownWidth = value;
  }

  public void setDiagUpColor(g value)
  {
    this.diagonalUpColor = value;
  }

  public void setDiagUpMixed(boolean value)
  {
    this.diagonalUpMixed = value;
  }

  public void setDiagUpSame(boolean value)
  {
    this.diagonalUpMixed = !value;
  }

  /**
   * Unlike setPrimaryCount, this does not call setRounded, so isOutlineShown is unaffected.
   */
  public void setDiagUpType(int value)
  {
    this.diagonalUpStyle = value;
  }

  public void setDiagUpWidth(float value)
  {
    this.diagonalUpWidth = value;
  }

  public void setInsideHColor(g value)
  {
    this.insideRowColor = value;
  }

  public void setInsideHMixed(boolean value)
  {
    this.insideRowMixed = value;
  }

  public void setInsideHSame(boolean value)
  {
    this.insideRowMixed = !value;
  }

  /**
   * Unlike setStartStyle, this does not call setTyped and ignores the mode gate, so isCurrent is
   * unaffected.
   */
  public void setInsideHType(int value)
  {
    this.insideRowStyle = value;
  }

  public void setInsideHWidth(float value)
  {
    this.insideRowWidth = value;
  }

  public void setInsideVColor(g value)
  {
    this.insideColumnColor = value;
  }

  public void setInsideVMixed(boolean value)
  {
    this.insideColumnMixed = value;
  }

  public void setInsideVSame(boolean value)
  {
    this.insideColumnMixed = !value;
  }

  /**
   * Unlike setEndStyle, this does not call setDimmed, so isWaiting is unaffected.
   */
  public void setInsideVType(int value)
  {
    this.insideColumnStyle = value;
  }

  public void setInsideVWidth(float value)
  {
    this.insideColumnWidth = value;
  }
}
