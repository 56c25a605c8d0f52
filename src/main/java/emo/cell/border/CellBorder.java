/*
 * Holds the border description of a cell: for each of the top, left, bottom and right sides, a
 * style index, a line value of type g and a width, plus visibility, changed and mode flags that
 * plain setters write. The constructor runs reset(), which puts every side into the empty state
 * (index -1, width 0, line null) and clears almost every flag. The per-side getters turn a set
 * side into a new ColorStop, or null for an empty one. getBorderType reads the same fields through
 * isUniform, isAllSame and isMirrored to sort the four sides into a kind from 0 to 4. The setters
 * are independent, so callers may set sides in any order before asking for the type.
 */
package emo.cell.border;

import com.android.a.a.g;

import app.ui.widget.ColorStop;

public class CellBorder
  implements Cloneable
{
  private boolean diagonalUpVisible;
  private boolean diagonalDownVisible;
  private boolean bottomVisible;
  private boolean rightVisible;
  private boolean topVisible;
  private boolean leftVisible;
  private boolean doubleSidedEnabled;
  private boolean topStyleChanged;
  private boolean leftStyleChanged;
  private boolean bottomStyleChanged;
  private boolean rightStyleChanged;
  private boolean topColorChanged;
  private boolean leftColorChanged;
  private boolean bottomColorChanged;
  private boolean rightColorChanged;
  private boolean topWidthChanged;
  private boolean leftWidthChanged;
  private boolean bottomWidthChanged;
  private boolean rightWidthChanged;
  private boolean diagonalUpChanged;
  private boolean diagonalDownChanged;
  private boolean insideHorizontalVisible;
  private boolean insideVerticalVisible;
  private boolean insideHorizontalChanged;
  private boolean insideVerticalChanged;
  private boolean shadowVisible;
  private boolean outlineOnly;
  private boolean modified;
  private boolean doubleSided;
  /**
   * A mode of 2 overrides everything else in getBorderType, which then returns 2 whatever the
   * sides hold.
   */
  private int type;
  private int mode;
  private int diagonalIndex;
  private int backslashIndex;
  private int slashIndex;
  private int extraIndex;
  private int extraStyle;
  /**
   * Style index per side; -1 marks the side as absent, which makes its getter return null and
   * counts toward border type 0.
   */
  private int topIndex;
  private int leftIndex;
  private int bottomIndex;
  private int rightIndex;
  /**
   * Widths are compared with == in the helper checks, so two sides only match when their floats
   * are exactly equal.
   */
  private float topWidth;
  private float leftWidth;
  private float bottomWidth;
  private float rightWidth;
  /**
   * Line values are compared by reference in isAllSame and isUniform, so two distinct g objects
   * count as different even if they hold the same data.
   */
  private g topLine;
  private g leftLine;
  private g bottomLine;
  private g rightLine;

  public CellBorder()
  {
    reset();
  }

  /**
   * Ignores the style indices: true only when all four widths are equal and all four sides point
   * at the same g object.
   */
  private boolean isAllSame()
  {
    return (this.topWidth == this.leftWidth) && (this.leftWidth == this.bottomWidth) && (this.bottomWidth == this.rightWidth) && (this.topLine == this.leftLine) && (this.leftLine == this.bottomLine) && (this.bottomLine == this.rightLine);
  }

  // true when opposite sides use paired styles, or all sides match with a non-paired style
  private boolean isMirrored()
  {
    // Paired indices are 8/9, 11/12, 14/15, 20/21 and 22/23, with top and bottom taking one member
    // and left and right the other. For example, top=bottom=20 and left=right=21 gives true.
    // Failing that, all four indices must be equal and not one of those ten values: all four 5
    // gives true, but all four 8 gives false.
    if (isAllSame()) {
      return (this.bottomIndex == 8) && (this.leftIndex == 9) && (this.topIndex == 8) && (this.rightIndex == 9) || (this.bottomIndex == 9) && (this.leftIndex == 8) && (this.topIndex == 9) && (this.rightIndex == 8) || (this.bottomIndex == 11) && (this.leftIndex == 12) && (this.topIndex == 11) && (this.rightIndex == 12) || (this.bottomIndex == 12) && (this.leftIndex == 11) && (this.topIndex == 12) && (this.rightIndex == 11) || (this.bottomIndex == 14) && (this.leftIndex == 15) && (this.topIndex == 14) && (this.rightIndex == 15) || (this.bottomIndex == 15) && (this.leftIndex == 14) && (this.topIndex == 15) && (this.rightIndex == 14) || (this.bottomIndex == 20) && (this.leftIndex == 21) && (this.topIndex == 20) && (this.rightIndex == 21) || (this.bottomIndex == 21) && (this.leftIndex == 20) && (this.topIndex == 21) && (this.rightIndex == 20) || (this.bottomIndex == 22) && (this.leftIndex == 23) && (this.topIndex == 22) && (this.rightIndex == 23) || (this.bottomIndex == 23) && (this.leftIndex == 22) && (this.topIndex == 23) && (this.rightIndex == 22) ? true : (this.bottomIndex != this.leftIndex) || (this.leftIndex != this.topIndex) || (this.topIndex != this.rightIndex) ? false : (this.leftWidth != this.topWidth) || (this.bottomWidth != this.rightWidth) || (this.leftWidth != this.bottomWidth) || (this.topLine != this.leftLine) || (this.bottomLine != this.rightLine) ? false : (this.leftLine != this.bottomLine) || (this.bottomIndex == 8) || (this.bottomIndex == 9) || (this.bottomIndex == 11) || (this.bottomIndex == 12) || (this.bottomIndex == 14) || (this.bottomIndex == 15) || (this.bottomIndex == 20) || (this.bottomIndex == 21) || (this.bottomIndex == 22) || (this.bottomIndex == 23) ? false : true;
    }

    // Differing widths or line references give false whatever the indices are.
    return false;
  }

  /**
   * Stricter than isAllSame: the four style indices must also be equal.
   */
  private boolean isUniform()
  {
    return (this.bottomIndex == this.rightIndex) && (this.rightIndex == this.topIndex) && (this.topIndex == this.leftIndex) && (this.topWidth == this.leftWidth) && (this.leftWidth == this.bottomWidth) && (this.bottomWidth == this.rightWidth) && (this.topLine == this.leftLine) && (this.leftLine == this.bottomLine) && (this.bottomLine == this.rightLine);
  }

  public Object clone()
  {
    try {
      // Object.clone makes a shallow copy, so the clone shares the same g line objects with this
      // border.
      return (CellBorder)super.clone();
    }
    catch (CloneNotSupportedException localCloneNotSupportedException)
    {
      throw new InternalError(localCloneNotSupportedException.toString());
    }
  }

  /**
   * The checks run in order: mode 2 first, then 0 when every side index is -1, then uniform sides,
   * then the mixed case.
   */
  public int getBorderType()
  {
    if (this.mode == 2) {
      return 2;
    }
    // Each getter builds a ColorStop here only to test it for null; all four are null exactly when
    // all four indices are -1.
    if ((getTop() == null) && (getLeft() == null) && (getBottom() == null) && (getRight() == null))
    {
      return 0;
    }if (isUniform()) {
      // Uniform sides give 3 when the shared index is one of the paired values (8, 9, 11, 12, 14,
      // 15, 20, 21, 22, 23) and 1 otherwise. For example, all sides at index 14 give 3, and all
      // sides at index 2 give 1.
      return (this.bottomIndex == 8) || (this.bottomIndex == 9) || (this.bottomIndex == 11) || (this.bottomIndex == 12) || (this.bottomIndex == 14) || (this.bottomIndex == 15) || (this.bottomIndex == 20) || (this.bottomIndex == 21) || (this.bottomIndex == 22) || (this.bottomIndex == 23) ? 3 : 1;
    }

    // Mixed sides give 1 only for a mirrored pairing such as top/bottom 8 with left/right 9 and
    // matching widths and lines. Anything else gives 4, for example a single side set to index 3
    // while the others stay -1.
    return (isAllSame()) && (isMirrored()) ? 1 : 4;
  }

  public ColorStop getBottom()
  {
    // Each call builds a new ColorStop from the side's index, line and width, so changing the
    // returned object does not touch this border.
    return this.bottomIndex == -1 ? null : new ColorStop(this.bottomIndex, this.bottomLine, this.bottomWidth);
  }

  public ColorStop getLeft()
  {
    return this.leftIndex == -1 ? null : new ColorStop(this.leftIndex, this.leftLine, this.leftWidth);
  }

  public ColorStop getRight()
  {
    return this.rightIndex == -1 ? null : new ColorStop(this.rightIndex, this.rightLine, this.rightWidth);
  }

  public ColorStop getTop()
  {
    return this.topIndex == -1 ? null : new ColorStop(this.topIndex, this.topLine, this.topWidth);
  }

  /**
   * Empty state: each side index -1, width 0, line null, every other index -1, mode and type 0.
   */
  public void reset()
  {
    this.mode = 0;
    this.type = 0;
    this.diagonalIndex = -1;
    this.backslashIndex = -1;
    this.slashIndex = -1;
    this.extraIndex = -1;
    this.extraStyle = -1;
    this.topWidth = 0.0F;
    this.leftWidth = 0.0F;
    this.bottomWidth = 0.0F;
    this.rightWidth = 0.0F;
    this.topIndex = -1;
    this.leftIndex = -1;
    this.bottomIndex = -1;
    this.rightIndex = -1;
    this.topLine = null;
    this.leftLine = null;
    this.bottomLine = null;
    this.rightLine = null;
    this.topVisible = false;
    this.leftVisible = false;
    // diagonalUpVisible is the only flag that reset() sets to true; every other boolean starts
    // false.
    this.diagonalUpVisible = true;
    this.bottomVisible = false;
    this.rightVisible = false;
    this.diagonalDownVisible = false;
    this.doubleSided = false;
    this.doubleSidedEnabled = false;
    this.topStyleChanged = false;
    this.leftStyleChanged = false;
    this.bottomStyleChanged = false;
    this.rightStyleChanged = false;
    this.topColorChanged = false;
    this.leftColorChanged = false;
    this.bottomColorChanged = false;
    this.rightColorChanged = false;
    this.topWidthChanged = false;
    this.leftWidthChanged = false;
    this.bottomWidthChanged = false;
    this.rightWidthChanged = false;
    this.diagonalUpChanged = false;
    this.diagonalDownChanged = false;
    this.insideHorizontalVisible = false;
    this.insideVerticalVisible = false;
    this.insideHorizontalChanged = false;
    this.insideVerticalChanged = false;
    this.shadowVisible = false;
    this.outlineOnly = false;
    this.modified = false;
  }

  public void setBackslashIndex(int paramInt)
  {
    this.backslashIndex = paramInt;
  }

  /**
   * Passing -1 removes the bottom side: getBottom then returns null.
   */
  public void setBottomIndex(int paramInt)
  {
    this.bottomIndex = paramInt;
  }

  public void setBottomLine(g paramColorValue)
  {
    this.bottomLine = paramColorValue;
  }

  public void setBottomVisible(boolean paramBoolean)
  {
    this.bottomVisible = paramBoolean;
  }

  public boolean isBottomVisible()
  {
    return this.bottomVisible;
  }

  public void setBottomWidth(float paramFloat)
  {
    this.bottomWidth = paramFloat;
  }

  public void setDiagonalDownVisible(boolean paramBoolean)
  {
    this.diagonalDownVisible = paramBoolean;
  }

  public void setDiagonalIndex(int paramInt)
  {
    this.diagonalIndex = paramInt;
  }

  public void setDiagonalUpVisible(boolean paramBoolean)
  {
    this.diagonalUpVisible = paramBoolean;
  }

  /**
   * Writes doubleSidedEnabled; setDoubleSidedFlag below writes the separate doubleSided field.
   */
  public void setDoubleSided(boolean paramBoolean)
  {
    this.doubleSidedEnabled = paramBoolean;
  }

  public void setExtraIndex(int paramInt)
  {
    this.extraIndex = paramInt;
  }

  public void setExtraStyle(int paramInt)
  {
    this.extraStyle = paramInt;
  }

  public void setDoubleSidedFlag(boolean paramBoolean)
  {
    this.doubleSided = paramBoolean;
  }

  public void setLeftIndex(int paramInt)
  {
    this.leftIndex = paramInt;
  }

  public void setLeftLine(g paramColorValue)
  {
    this.leftLine = paramColorValue;
  }

  public void setLeftVisible(boolean paramBoolean)
  {
    this.leftVisible = paramBoolean;
  }

  public void setLeftWidth(float paramFloat)
  {
    this.leftWidth = paramFloat;
  }

  /**
   * Setting 2 makes getBorderType return 2 regardless of the side fields.
   */
  public void setMode(int paramInt)
  {
    this.mode = paramInt;
  }

  public void setRightIndex(int paramInt)
  {
    this.rightIndex = paramInt;
  }

  public void setRightLine(g paramColorValue)
  {
    this.rightLine = paramColorValue;
  }

  public void setRightVisible(boolean paramBoolean)
  {
    this.rightVisible = paramBoolean;
  }

  public void setRightWidth(float paramFloat)
  {
    this.rightWidth = paramFloat;
  }

  public void setSlashIndex(int paramInt)
  {
    this.slashIndex = paramInt;
  }

  public void setTopIndex(int paramInt)
  {
    this.topIndex = paramInt;
  }

  public void setTopLine(g paramColorValue)
  {
    this.topLine = paramColorValue;
  }

  public void setTopVisible(boolean paramBoolean)
  {
    this.topVisible = paramBoolean;
  }

  public boolean isTopVisible()
  {
    return this.topVisible;
  }

  public void setTopWidth(float paramFloat)
  {
    this.topWidth = paramFloat;
  }

  public void setType(int paramInt)
  {
    this.type = paramInt;
  }
}
