/*
 * Holds one set of text and cell formatting attributes, most of them paired with a has-field that
 * says whether the value was given, so partial styles can be layered. mergeFrom fills in what is
 * still unset here, while mergeMasked lets the other style override, with that style's maskBits,
 * fontStyleOp and underlineOp choosing how frame, flag bits, font style and align combine. Font
 * changes are followed by refreshFonts, which derives the bold and italic flags and rebuilds the
 * three cached font objects; equals compares two of those objects, so a skipped refresh makes
 * otherwise equal styles differ. The reset methods clear each group, resetAll runs them all,
 * fillCharStyle exports a subset into a CharStyle, and needsRebuild, isNormalDisplay and
 * needsBreak read the flags to decide layout work.
 */
package emo.style;

import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConstants;
import app.doors.Copyable;
import app.doors.DefaultAttrs;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.simpletext.layout.CharStyle;

import java.io.Serializable;

/**
 * Fields are public, so a value written directly needs its has-field set too, or merges, resets
 * and needsRebuild ignore it; font fields also need a refreshFonts call afterwards.
 */
public class TextStyle implements Copyable, Serializable {
   public String tag;
   /**
    * -1 means no level; the constructor and resetOutline store it, and both merges copy it only
    * together with hasOutline.
    */
   public int outlineLevel;
   /**
    * resetByType treats 1, 4 and 6 specially, mergeMasked turns a merged 6 into 2 for indented
    * text, and isNormalDisplay treats 4, 5 and 7 specially.
    */
   public int type;
   /**
    * Starts at 1 and goes back to 1 in resetFlags; a value of 3 makes mergeMasked set needsRefresh
    * and makes isNormalDisplay decide on leading alone.
    */
   public int textDirection;
   public int rotation;
   public int scale;
   public int kerning;
   public int offset;
   /**
    * Written by setOffset as well as by the merges; isNormalDisplay returns true straight away for
    * 90 and -90.
    */
   public int leading;
   public int charset;
   public boolean hidden;
   /** Set when objects (pictures, shapes) are anchored in the cell, so its filter looks them up. */
   public boolean objectAnchor;
   public boolean snap;
   public boolean indent;
   public boolean wrap;
   public boolean breakFlag;
   public boolean keepTogether;
   public boolean spacingBefore;
   public boolean spacingAfter;
   /**
    * Six attribute slots follow, each an index, a ratio and a g value switched on by its hasFlag
    * field; an index of -1 marks an empty slot, as the constructor and the resetFlag methods store
    * it and hasAnyFlag tests it.
    */
   public int flagOneIndex;
   public int flagTwoIndex;
   public int flagThreeIndex;
   public int flagFourIndex;
   public int flagFiveIndex;
   public int flagSixIndex;
   public float flagOneRatio;
   public float flagTwoRatio;
   public float flagThreeRatio;
   public float flagFourRatio;
   public float flagFiveRatio;
   public float flagSixRatio;
   public com.android.a.a.g flagOneColor;
   public com.android.a.a.g flagTwoColor;
   public com.android.a.a.g flagThreeColor;
   public com.android.a.a.g flagFourColor;
   public com.android.a.a.g flagFiveColor;
   public com.android.a.a.g flagSixColor;
   /**
    * frameType and frameText travel together: both merges and resetFrame write the pair, guarded
    * by hasFrame.
    */
   public int frameType;
   public String frameText;
   /**
    * Holds either a plain value or, after setSharedAttr, what FillPainter.setFillColor returned;
    * needsSharedAttr passes it to FillAttrKit as the reference, and hasTabStop wants it at least
    * 1.
    */
   public int tabs;
   public String fontFamily;
   public String fontNameEa;
   public String fontName;
   public String fontSecondary;
   /**
    * Bit 1 is bold and bit 2 italic, as setStyle builds it and refreshFonts reads it back; bold
    * and italic together give 3.
    */
   public int fontStyle;
   public float fontSize;
   /**
    * Three cached fonts that refreshFonts builds from fontName, fontNameEa and fontFamily with the
    * shared fontStyle and fontSize; they go stale when those fields change without a refreshFonts
    * call.
    */
   public com.android.a.a.k fontObj;
   public com.android.a.a.k fontObjEa;
   public com.android.a.a.k fontObjDefault;
   public com.android.a.a.g color;
   /**
    * In mergeMasked this is merged under the other style's underlineOp, not just its hasAlign.
    */
   public int align;
   public com.android.a.a.g bgColor;
   public int underline;
   /**
    * 1 means single and 2 double underline; setDecoration can store 3, which the merges and
    * normalize turn into both underline flags false.
    */
   public int decoration;
   /**
    * mergeMasked can merge bits 1 and 2 one by one under maskBits; fillCharStyle reads bits 1, 2,
    * 4 and 8.
    */
   public int flagBits;
   /**
    * 1 is centre and 2 right, as isAlignCenter and isAlignRight test.
    */
   public int textAlign;
   /**
    * From here each has-field marks that its value was given: merges copy only given values,
    * resets clear only given ones, and needsRebuild and hasParaChanges test these fields rather
    * than the values.
    */
   public boolean hasFrame;
   public boolean hasType;
   public boolean hasTextDirection;
   public boolean hasRotation;
   public boolean hasScale;
   public boolean hasKerning;
   public boolean hasOffset;
   public boolean hasLeading;
   public boolean hasCharset;
   public boolean hasWrap;
   public boolean hasSnap;
   public boolean hasKeepTogether;
   public boolean hasHideFlag;
   public boolean hasIndent;
   public boolean hasBreakFlag;
   public boolean hasFontName;
   public boolean hasFontNameEa;
   public boolean hasFontFamily;
   public boolean hasFontSecondary;
   public boolean hasFontStyle;
   public boolean hasFontSize;
   public boolean hasColor;
   public boolean hasAlign;
   public boolean hasBgColor;
   public boolean hasUnderline;
   // Cell settings read from an XLS XF record (BiffSheetReader2: fShrinkToFit, fMergeCell), each
   // with the flag that says it was given.
   /** The text is shrunk to fit the cell. */
   public boolean shrinkToFit;
   public boolean shrinkToFitSet;
   /** The cell is merged with its neighbours. */
   public boolean mergeCells;
   public boolean mergeCellsSet;
   public boolean hasDecoration;
   public boolean hasFlagBits;
   public boolean hasTextAlign;
   public boolean hasFlagOne;
   public boolean hasFlagTwo;
   public boolean hasFlagThree;
   public boolean hasFlagFour;
   public boolean hasFlagFive;
   public boolean hasFlagSix;
   public boolean hasOutline;
   public boolean hasTabs;
   public boolean hasSpacingBefore;
   public boolean hasSpacingAfter;
   /**
    * equals compares it, and isNormalDisplay counts it like a given font attribute.
    */
   public boolean hasAutoSpacing;
   /**
    * Derived from fontStyle by refreshFonts and written with it by setStyle; equals compares them,
    * so they must stay in step with fontStyle.
    */
   public boolean isBold;
   public boolean isItalic;
   /**
    * Mirror decoration values 1 and 2; setDecoration, both merges, resetFields and normalize keep
    * them in step.
    */
   public boolean isSingleUnderline;
   public boolean isDoubleUnderline;
   /**
    * Read only on the style passed to mergeMasked: 0 replaces fontStyle, 1 sets bold, 3 sets
    * italic, 2 keeps only the italic bit, 4 keeps only the bold bit, any other value replaces.
    */
   public int fontStyleOp;
   /**
    * Read only on the style passed to mergeMasked, where it decides how align is merged: 0 copies
    * align if given, 1 always copies it, 2 clears it.
    */
   public int underlineOp;
   public boolean extraFlagF;
   public boolean extraFlagZ;
   /**
    * Filled by addMask and read only on the other style in mergeMasked: bits 1 and 2 switch
    * flagBits from plain replacement to a bitwise merge, bit 4 keeps an existing non-zero
    * frameType.
    */
   private byte maskBits;
   @Deprecated
   public short legacyCount;
   @Deprecated
   public boolean legacyFlag;
   /**
    * Set by mergeMasked when it overwrites a type of 5 or 7 or a textDirection of 3; no method
    * here clears it, and isNormalDisplay then decides on leading alone.
    */
   private boolean needsRefresh;
   /** Set on a style that code builds for its own rows (the change-history header row of TrackChanges). */
   // choice: the meaning is read from the one writer (TrackChanges.addHistorySheet)
   public boolean custom;

   /**
    * No has-field is set, so a new style gives nothing to merges and needsRebuild returns false;
    * textDirection 1 and the slot indices and outlineLevel at -1 match what the reset methods
    * store.
    */
   public TextStyle() {
      this.textDirection = 1;
      this.fontFamily = FontConstants.defaultLatinFontName;
      this.fontStyle = DefaultAttrs.DEFAULT_FONT_STYLE;
      this.fontSize = DefaultAttrs.DEFAULT_FONT_SIZE;
      this.flagOneIndex = -1;
      this.flagTwoIndex = -1;
      this.flagThreeIndex = -1;
      this.flagFourIndex = -1;
      this.flagFiveIndex = -1;
      this.flagSixIndex = -1;
      this.outlineLevel = -1;
      this.fontObj = DefaultAttrs.DEFAULT_FONT;
      this.fontObjEa = DefaultAttrs.DEFAULT_FONT;
      // Built only after fontFamily, fontStyle and fontSize are set above, since it is made from
      // them.
      this.fontObjDefault = CellTextUtil.createFont(this.fontFamily, this.fontStyle, this.fontSize);
      this.fontNameEa = AppSettings.getHomeDirectory();
      this.fontSecondary = this.fontName = AppSettings.getHomeDirectory();
      this.charset = CellTextUtil.getTargetPlatform();
   }

   /**
    * Clears tabs only while hasTabs is set, so a value written without the flag stays; most reset
    * methods share this guard shape.
    */
   private void resetTabs() {
      if (this.hasTabs) {
         this.hasTabs = false;
         this.tabs = 0;
      }

   }

   private void resetOutline() {
      if (this.hasOutline) {
         this.hasOutline = false;
         this.outlineLevel = -1;
      }

   }

   /**
    * Drops attributes that do not apply to the current type once mergeFrom has taken the type
    * over: type 4 loses hidden, keepTogether, leading and snap, type 6 loses leading and snap, a
    * set keepTogether removes hidden, and any type but 1 loses rotation. For example type 6 with
    * leading 90 ends with leading 0 and hasLeading false.
    */
   private void resetByType() {
      if (this.type == 4) {
         this.hasHideFlag = false;
         this.hasKeepTogether = false;
         this.hasLeading = false;
         this.hasSnap = false;
         this.snap = false;
         this.leading = 0;
         this.keepTogether = false;
         this.hidden = false;
      }

      if (this.type == 6) {
         this.hasLeading = false;
         this.hasSnap = false;
         this.leading = 0;
         this.snap = false;
      }

      // Checked after the type branches, so for type 4 keepTogether is already false by here.
      if (this.keepTogether) {
         this.hasHideFlag = false;
         this.hidden = false;
      }

      if (this.type != 1) {
         this.hasRotation = false;
         this.rotation = 0;
      }

   }

   private boolean hasFrame() {
      return this.hasFrame;
   }

   /**
    * The same fourteen has-fields that resetFlags clears; needsRebuild uses this group.
    */
   private boolean hasCharAttrs() {
      return this.hasType || this.hasTextDirection || this.hasRotation || this.hasScale || this.hasKerning || this.hasOffset || this.hasLeading || this.hasCharset || this.hasWrap || this.hasSnap || this.hasKeepTogether || this.hasHideFlag || this.hasIndent || this.hasBreakFlag;
   }

   /**
    * True when any slot was given, whatever its index; hasAnyFlag also needs an index other than
    * -1.
    */
   private boolean hasParaAttrs() {
      return this.hasFlagOne || this.hasFlagTwo || this.hasFlagThree || this.hasFlagFour || this.hasFlagFive || this.hasFlagSix;
   }

   private boolean hasTabsSet() {
      return this.hasTabs;
   }

   private boolean hasOutlineSet() {
      return this.hasOutline;
   }

   public boolean isIndent() {
      return this.indent;
   }

   public boolean isAlignCenter() {
      return this.textAlign == 1;
   }

   public boolean isAlignRight() {
      return this.textAlign == 2;
   }

   /**
    * Writes 0 or null for every attribute that was not given, so a reused CharStyle keeps nothing
    * from an earlier call; a null argument gets a fresh CharStyle. Values are narrowed to byte.
    */
   public CharStyle fillCharStyle(CharStyle style) {
      if (style == null) {
         style = new CharStyle();
      }

      if (this.hasTextAlign) {
         style.textAlign = (byte)this.textAlign;
      } else {
         style.textAlign = 0;
      }

      if (this.hasDecoration) {
         style.decoration = (byte)this.decoration;
      } else {
         style.decoration = 0;
      }

      if (this.hasUnderline) {
         style.underline = (byte)this.underline;
      } else {
         style.underline = 0;
      }

      style.bgColor = this.hasBgColor ? this.bgColor : null;
      if (this.hasAlign) {
         style.align = (byte)this.align;
      } else {
         style.align = 0;
      }

      // bit 2 wins over bit 4, which wins over bit 8
      int kind = 0;
      boolean firstBit;
      boolean hasBitFour;
      // Example: flagBits 13 (bits 1, 4 and 8) gives flagBit true and flagKind 2; flagBits 6 gives
      // kind 1. Without hasFlagBits the results are false and 0.
      if (this.hasFlagBits) {
         firstBit = (this.flagBits & 1) != 0;
         hasBitFour = (this.flagBits & 4) != 0;
         boolean hasBitEight = (this.flagBits & 8) != 0;
         if ((this.flagBits & 2) != 0) {
            kind = 1;
         } else if (hasBitFour) {
            kind = 2;
         } else if (hasBitEight) {
            kind = 3;
         }
      } else {
         firstBit = false;
      }

      style.flagBit = firstBit;
      style.flagKind = (byte)kind;
      return style;
   }

   /**
    * Clears, in this order, the frame, the character attributes, the font, color, alignment and
    * cell fields, the six slots, tabs and outline. maskBits, needsRefresh, the spacing fields and
    * values without a has-field keep what they hold.
    */
   public void resetAll() {
      this.resetFrame();
      this.resetFlags();
      this.resetFields();
      this.applyDefaults();
      this.resetTabs();
      this.resetOutline();
   }

   /**
    * Bits only accumulate, since nothing here clears maskBits: addMask(1) then addMask(4) leaves
    * 5.
    */
   public void addMask(byte mask) {
      this.maskBits = (byte)(mask | this.maskBits);
   }

   public void setType(int type) {
      this.hasType = true;
      this.type = type;
   }

   /**
    * Kinds 1 to 4 fill the slot of the same number, kind 5 fills the sixth slot and kind 6 the
    * fifth; any other kind changes nothing. Only the index and has-field are written, so the
    * slot's ratio and g value keep what they held.
    */
   public void setIndexedValue(int kind, int index) {
      switch(kind) {
      case 1:
         this.hasFlagOne = true;
         this.flagOneIndex = index;
         break;
      case 2:
         this.hasFlagTwo = true;
         this.flagTwoIndex = index;
         break;
      case 3:
         this.hasFlagThree = true;
         this.flagThreeIndex = index;
         break;
      case 4:
         this.hasFlagFour = true;
         this.flagFourIndex = index;
         break;
      case 5:
         this.hasFlagSix = true;
         this.flagSixIndex = index;
         break;
      case 6:
         this.hasFlagFive = true;
         this.flagFiveIndex = index;
      }

   }

   /** Same as mergeFrom: attributes already set here win over the other state's. */
   public void merge(TextStyle other) {
      mergeFrom(other);
   }

   // Takes over only those attributes of the other state that are not set here yet.
   public void mergeFrom(TextStyle other) {
      if (other != null) {
         if (!this.hasFrame && other.hasFrame) {
            this.hasFrame = true;
            this.frameType = other.frameType;
            this.frameText = other.frameText;
         }

         if (!this.hasType && other.hasType) {
            this.hasType = true;
            this.type = other.type;
         }

         if (!this.hasTextDirection && other.hasTextDirection) {
            this.hasTextDirection = true;
            this.textDirection = other.textDirection;
         }

         if (!this.hasRotation && other.hasRotation) {
            this.hasRotation = true;
            this.rotation = other.rotation;
         }

         if (!this.hasLeading && other.hasLeading) {
            this.hasLeading = true;
            this.leading = other.leading;
         }

         if (!this.hasCharset && other.hasCharset) {
            this.hasCharset = true;
            this.charset = other.charset;
         }

         // Depends only on the other's value being true, whatever this style has set.
         if (other.breakFlag) {
            this.hasBreakFlag = true;
            this.breakFlag = other.breakFlag;
         }

         // Runs after the type and the character values above are in place; keepTogether, hidden
         // and snap taken further down are not checked against the type again.
         this.resetByType();
         if (!this.hasFontName && other.hasFontName) {
            this.hasFontName = true;
            this.fontName = other.fontName;
         }

         if (!this.hasFontNameEa && other.hasFontNameEa) {
            this.hasFontNameEa = true;
            this.fontNameEa = other.fontNameEa;
         }

         if (!this.hasFontFamily && other.hasFontFamily) {
            this.hasFontFamily = true;
            this.fontFamily = other.fontFamily;
         }

         if (!this.hasFontSecondary && other.hasFontSecondary) {
            this.hasFontSecondary = true;
            this.fontSecondary = other.fontSecondary;
         }

         if (!this.hasFontStyle && other.hasFontStyle) {
            this.hasFontStyle = true;
            this.fontStyle = other.fontStyle;
         }

         if (!this.hasFontSize && other.hasFontSize) {
            this.hasFontSize = true;
            this.fontSize = other.fontSize;
         }

         // Runs unconditionally before the remaining fields, so the font objects and bold/italic
         // flags match the merged names, style and size when the merge returns.
         this.refreshFonts();
         if (!this.hasColor && other.hasColor) {
            this.hasColor = true;
            this.color = other.color;
         }

         if (!this.hasAlign && other.hasAlign) {
            this.hasAlign = true;
            this.align = other.align;
         }

         if (!this.hasBgColor && other.hasBgColor) {
            this.hasBgColor = true;
            this.bgColor = other.bgColor;
         }

         if (!this.hasUnderline && other.hasUnderline) {
            this.hasUnderline = true;
            this.underline = other.underline;
         }

         if (!this.hasDecoration && other.hasDecoration) {
            this.hasDecoration = true;
            this.decoration = other.decoration;
            // Keeps the underline flags in step with the copied code, as setDecoration and
            // normalize do.
            this.isSingleUnderline = this.decoration == 1;
            this.isDoubleUnderline = this.decoration == 2;
         }

         if (!this.hasFlagBits && other.hasFlagBits) {
            this.hasFlagBits = true;
            this.flagBits = other.flagBits;
         }

         if (!this.hasTextAlign && other.hasTextAlign) {
            this.hasTextAlign = true;
            this.textAlign = other.textAlign;
         }

         if (other.keepTogether) {
            this.hasKeepTogether = true;
            this.keepTogether = other.keepTogether;
         }

         if (other.hidden) {
            this.hasHideFlag = true;
            this.hidden = other.hidden;
         }

         if (other.snap) {
            this.hasSnap = true;
            this.snap = other.snap;
         }

         if (other.indent) {
            this.hasIndent = true;
            this.indent = other.indent;
         }

         if (other.wrap) {
            this.hasWrap = true;
            this.wrap = other.wrap;
         }

         if (!this.hasFlagOne && other.hasFlagOne) {
            this.hasFlagOne = true;
            this.flagOneIndex = other.flagOneIndex;
            this.flagOneRatio = other.flagOneRatio;
            this.flagOneColor = other.flagOneColor;
         }

         if (!this.hasFlagTwo && other.hasFlagTwo) {
            this.hasFlagTwo = true;
            this.flagTwoIndex = other.flagTwoIndex;
            this.flagTwoRatio = other.flagTwoRatio;
            this.flagTwoColor = other.flagTwoColor;
         }

         if (!this.hasFlagThree && other.hasFlagThree) {
            this.hasFlagThree = true;
            this.flagThreeIndex = other.flagThreeIndex;
            this.flagThreeRatio = other.flagThreeRatio;
            this.flagThreeColor = other.flagThreeColor;
         }

         if (!this.hasFlagFour && other.hasFlagFour) {
            this.hasFlagFour = true;
            this.flagFourIndex = other.flagFourIndex;
            this.flagFourRatio = other.flagFourRatio;
            this.flagFourColor = other.flagFourColor;
         }

         if (!this.hasFlagFive && other.hasFlagFive) {
            this.hasFlagFive = true;
            this.flagFiveIndex = other.flagFiveIndex;
            this.flagFiveRatio = other.flagFiveRatio;
            this.flagFiveColor = other.flagFiveColor;
         }

         if (!this.hasFlagSix && other.hasFlagSix) {
            this.hasFlagSix = true;
            this.flagSixIndex = other.flagSixIndex;
            this.flagSixRatio = other.flagSixRatio;
            this.flagSixColor = other.flagSixColor;
         }

         if (!this.hasTabs && other.hasTabs) {
            this.hasTabs = true;
            this.tabs = other.tabs;
         }

         if (!this.hasOutline && other.hasOutline) {
            this.hasOutline = true;
            this.outlineLevel = other.outlineLevel;
         }

      }
   }

   /**
    * Registers fillColor through FillPainter in the workbook parent's attribute store and keeps
    * the returned value in tabs, marked as given; needsSharedAttr later reads it back through
    * FillAttrKit under the same constant key.
    */
   public void setSharedAttr(Workbook book, com.android.a.a.g fillColor) {
      this.hasTabs = true;
      this.tabs = (new FillPainter()).setFillColor(book.getParent().getAttrStore(), 268435479, -1, fillColor);
   }

   /**
    * Goes through setStyle so fontStyle, hasFontStyle and the font objects follow; italic keeps
    * its current flag.
    */
   public void setBold(boolean bold) {
      this.isBold = bold;
      this.setStyle(this.isBold, this.isItalic);
   }

   public void setStyle(boolean bold, boolean italic) {
      this.isBold = bold;
      this.isItalic = italic;
      // Example: bold and italic give 1 | 2 = 3; neither gives 0.
      this.fontStyle = (bold ? 1 : 0) | (italic ? 2 : 0);
      this.hasFontStyle = true;
      this.refreshFonts();
   }

   /**
    * True when the indent value is set or any slot holds an index. Otherwise true only when tabs
    * is at least 1, FillAttrKit.isFillTransparent returns true for it, and its fill color differs
    * from ThemeColors.DEFAULT_FILL.
    */
   public boolean needsSharedAttr(Workbook book) {
      if (!this.indent && !this.hasAnyFlag()) {
         if (this.tabs >= 1 && FillAttrKit.isFillTransparent(book.getSharedAttrLib(), 268435479, this.tabs)) {
            com.android.a.a.g fillColor = FillAttrKit.getFillColorByRef(book.getSharedAttrLib(), 268435479, this.tabs);
            if (!ThemeColors.DEFAULT_FILL.equals(fillColor)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * A frameType of 0 is what mergeMasked treats as free to replace when the other's mask bit 4 is
    * set.
    */
   public void resetFrame() {
      if (this.hasFrame) {
         this.hasFrame = false;
         this.frameType = 0;
         this.frameText = null;
      }

   }

   /**
    * Writes leading and hasLeading; the offset field changes only through mergeMasked and
    * resetFlags.
    */
   public void setOffset(int value) {
      this.hasLeading = true;
      this.leading = value;
   }

   // Overrides with every attribute set in the other state; its mask bits limit the frame and flag bit changes.
   public void mergeMasked(TextStyle other) {
      if (other != null) {
         // With mask bit 4 the other frame only replaces a frameType of 0; e.g. this frameType 3
         // against mask 4 keeps 3 and its text.
         if (other.hasFrame && ((other.maskBits & 4) == 0 || this.frameType == 0)) {
            this.hasFrame = true;
            this.frameType = other.frameType;
            this.frameText = other.frameText;
         }

         if (other.hasType) {
            // Tested against the old type before it is overwritten, so the flag remembers a type 5
            // or 7 that is about to go.
            if (this.type == 5 || this.type == 7) {
               this.needsRefresh = true;
            }

            this.hasType = true;
            this.type = other.type;
            // A merged 6 becomes 2 when the indent value here is set; otherwise it stays 6 and
            // drops snap in this step.
            if (this.type == 6) {
               if (this.indent) {
                  this.type = 2;
               } else if (this.snap) {
                  this.snap = false;
               }
            }
         }

         if (other.hasTextDirection) {
            if (this.textDirection == 3) {
               this.needsRefresh = true;
            }

            this.hasTextDirection = true;
            this.textDirection = other.textDirection;
         }

         if (other.hasRotation) {
            this.hasRotation = true;
            this.rotation = other.rotation;
         }

         if (other.hasScale) {
            this.hasScale = true;
            this.scale = other.scale;
         }

         if (other.hasKerning) {
            this.hasKerning = true;
            this.kerning = other.kerning;
         }

         if (other.hasOffset) {
            this.hasOffset = true;
            this.offset = other.offset;
         }

         if (other.hasLeading) {
            this.hasLeading = true;
            this.leading = other.leading;
         }

         if (other.hasCharset) {
            this.hasCharset = other.hasCharset;
            this.charset = other.charset;
         }

         if (other.hasWrap) {
            this.hasWrap = true;
            this.wrap = other.wrap;
         }

         if (other.hasSnap) {
            this.hasSnap = other.hasSnap;
            this.snap = other.snap;
         }

         if (other.hasKeepTogether) {
            this.hasKeepTogether = true;
            this.keepTogether = other.keepTogether;
         }

         if (other.hasHideFlag) {
            this.hasHideFlag = true;
            this.hidden = other.hidden;
         }

         if (other.hasIndent) {
            this.hasIndent = true;
            this.indent = other.indent;
         }

         if (other.hasBreakFlag) {
            this.hasBreakFlag = other.hasBreakFlag;
            this.breakFlag = other.breakFlag;
         }

         if (other.hasFontName) {
            this.hasFontName = true;
            this.fontName = other.fontName;
         }

         if (other.hasFontNameEa) {
            this.hasFontNameEa = true;
            this.fontNameEa = other.fontNameEa;
         }

         if (other.hasFontFamily) {
            this.hasFontFamily = true;
            this.fontFamily = other.fontFamily;
         }

         if (other.hasFontSecondary) {
            this.hasFontSecondary = true;
            this.fontSecondary = other.fontSecondary;
         }

         // Records whether style or size values really changed, so refreshFonts can be skipped
         // when nothing font-related moved.
         boolean fontChanged = false;
         if (other.hasFontStyle) {
            this.hasFontStyle = true;
            int oldStyle = this.fontStyle;
            // Example with this fontStyle 3: op 2 keeps bit 2 and gives 2, op 4 keeps bit 1 and
            // gives 1, op 1 or 3 leave 3; op 0 or an unknown op copies the other's value.
            switch(other.fontStyleOp) {
            case 0:
               this.fontStyle = other.fontStyle;
               break;
            case 1:
               this.fontStyle |= 1;
               break;
            case 2:
               this.fontStyle &= 2;
               break;
            case 3:
               this.fontStyle |= 2;
               break;
            case 4:
               this.fontStyle &= 1;
               break;
            default:
               this.fontStyle = other.fontStyle;
            }

            fontChanged = this.fontStyle != oldStyle;
         }

         if (other.hasFontSize) {
            this.hasFontSize = true;
            // Once a style change is found the size comparison is skipped; the size is still
            // copied.
            if (!fontChanged) {
               fontChanged = this.fontSize != other.fontSize;
            }

            this.fontSize = other.fontSize;
         }

         // Tests this style's name flags after the merge, so a style with any name given is
         // refreshed on every call even when nothing changed.
         if (this.hasFontName || this.hasFontNameEa || this.hasFontFamily || fontChanged) {
            this.refreshFonts();
         }

         if (other.hasColor) {
            this.hasColor = true;
            this.color = other.color;
         }

         // Any underlineOp other than 0, 1 or 2 leaves align and hasAlign untouched.
         switch(other.underlineOp) {
         case 0:
            if (other.hasAlign) {
               this.hasAlign = true;
               this.align = other.align;
            }
            break;
         case 1:
            this.hasAlign = true;
            this.align = other.align;
            break;
         case 2:
            this.hasAlign = false;
            this.align = 0;
         }

         if (other.hasBgColor) {
            this.hasBgColor = true;
            this.bgColor = other.bgColor;
         }

         if (other.hasUnderline) {
            this.hasUnderline = true;
            this.underline = other.underline;
         }

         if (other.hasDecoration) {
            this.hasDecoration = true;
            this.decoration = other.decoration;
            this.isSingleUnderline = this.decoration == 1;
            this.isDoubleUnderline = this.decoration == 2;
         }

         if (other.hasFlagBits) {
            this.hasFlagBits = true;
            // Without mask bits 1 or 2 the other's flagBits replace these. With them, only bits 1
            // and 2 of the current value survive, the other's bits are ORed in, and each masked
            // bit is then forced to the other's value. Example: this 13, other 4 with mask 1: 13 &
            // 3 = 1, then | 4 = 5, bit 1 cleared gives 4.
            if ((other.maskBits & 1) == 0 && (other.maskBits & 2) == 0) {
               this.flagBits = other.flagBits;
            } else {
               this.flagBits &= 3;
               this.flagBits |= other.flagBits;
               if ((other.maskBits & 1) != 0) {
                  if ((other.flagBits & 1) != 0) {
                     this.flagBits |= 1;
                  } else {
                     // -2 clears bit 1 only, and -3 below clears bit 2 only.
                     this.flagBits &= -2;
                  }
               }

               if ((other.maskBits & 2) != 0) {
                  if ((other.flagBits & 2) != 0) {
                     this.flagBits |= 2;
                  } else {
                     this.flagBits &= -3;
                  }
               }
            }
         }

         if (other.hasTextAlign) {
            this.hasTextAlign = true;
            this.textAlign = other.textAlign;
         }

         if (other.hasFlagOne) {
            this.hasFlagOne = true;
            this.flagOneIndex = other.flagOneIndex;
            this.flagOneRatio = other.flagOneRatio;
            this.flagOneColor = other.flagOneColor;
         }

         if (other.hasFlagTwo) {
            this.hasFlagTwo = true;
            this.flagTwoIndex = other.flagTwoIndex;
            this.flagTwoRatio = other.flagTwoRatio;
            this.flagTwoColor = other.flagTwoColor;
         }

         if (other.hasFlagThree) {
            this.hasFlagThree = true;
            this.flagThreeIndex = other.flagThreeIndex;
            this.flagThreeRatio = other.flagThreeRatio;
            this.flagThreeColor = other.flagThreeColor;
         }

         if (other.hasFlagFour) {
            this.hasFlagFour = true;
            this.flagFourIndex = other.flagFourIndex;
            this.flagFourRatio = other.flagFourRatio;
            this.flagFourColor = other.flagFourColor;
         }

         if (other.hasFlagFive) {
            this.hasFlagFive = true;
            this.flagFiveIndex = other.flagFiveIndex;
            this.flagFiveRatio = other.flagFiveRatio;
            this.flagFiveColor = other.flagFiveColor;
         }

         if (other.hasFlagSix) {
            this.hasFlagSix = true;
            this.flagSixIndex = other.flagSixIndex;
            this.flagSixRatio = other.flagSixRatio;
            this.flagSixColor = other.flagSixColor;
         }

         if (other.hasTabs) {
            this.hasTabs = true;
            this.tabs = other.tabs;
         }

         if (other.hasOutline) {
            this.hasOutline = true;
            this.outlineLevel = other.outlineLevel;
         }

         // Spacing is merged only here; mergeFrom and the reset methods leave it alone.
         if (other.hasSpacingBefore) {
            this.hasSpacingBefore = true;
            this.spacingBefore = other.spacingBefore;
         }

         if (other.hasSpacingAfter) {
            this.hasSpacingAfter = true;
            this.spacingAfter = other.spacingAfter;
         }

      }
   }

   /**
    * Like setBold, it goes through setStyle with the other flag unchanged.
    */
   public void setItalic(boolean italic) {
      this.isItalic = italic;
      this.setStyle(this.isBold, this.isItalic);
   }

   /**
    * Both true gives decoration 3, for which the merges and normalize would set both underline
    * flags false.
    */
   public void setDecoration(boolean single, boolean dbl) {
      this.hasDecoration = true;
      this.isSingleUnderline = single;
      this.isDoubleUnderline = dbl;
      this.decoration = (single ? 1 : 0) | (dbl ? 2 : 0);
   }

   /**
    * Resets each given character attribute: textDirection to 1, charset to 0 rather than the
    * constructor's CellTextUtil.getTargetPlatform() value, the rest to 0 or false.
    */
   public void resetFlags() {
      if (this.hasType) {
         this.hasType = false;
         this.type = 0;
      }

      if (this.hasTextDirection) {
         this.hasTextDirection = false;
         this.textDirection = 1;
      }

      if (this.hasRotation) {
         this.hasRotation = false;
         this.rotation = 0;
      }

      if (this.hasScale) {
         this.hasScale = false;
         this.scale = 0;
      }

      if (this.hasKerning) {
         this.hasKerning = false;
         this.kerning = 0;
      }

      if (this.hasOffset) {
         this.hasOffset = false;
         this.offset = 0;
      }

      if (this.hasLeading) {
         this.hasLeading = false;
         this.leading = 0;
      }

      if (this.hasCharset) {
         this.hasCharset = false;
         this.charset = 0;
      }

      if (this.hasWrap) {
         this.hasWrap = false;
         this.wrap = false;
      }

      if (this.hasSnap) {
         this.hasSnap = false;
         this.snap = false;
      }

      if (this.hasKeepTogether) {
         this.hasKeepTogether = false;
         this.keepTogether = false;
      }

      if (this.hasHideFlag) {
         this.hasHideFlag = false;
         this.hidden = false;
      }

      if (this.hasIndent) {
         this.hasIndent = false;
         this.indent = false;
      }

      if (this.hasBreakFlag) {
         this.hasBreakFlag = false;
         this.breakFlag = false;
      }

   }

   /**
    * A null style or one without hasTabs leaves tabs as they are.
    */
   public void copyTabsFrom(TextStyle other) {
      if (other != null && other.hasTabsSet()) {
         this.hasTabs = true;
         this.tabs = other.tabs;
      }

   }

   /**
    * Writes snap and hasSnap; wrap itself is written by setSnap, and blocksSpill reads wrap.
    */
   public void setWrap(boolean value) {
      this.hasSnap = true;
      this.snap = value;
   }

   /**
    * Object.clone makes a field-by-field copy, so strings, font objects and g values are shared
    * with the original. If it throws, this same instance is returned, and changing the result
    * changes the original.
    */
   @Override
   public Object clone() {
      Object copy = null;

      try {
         copy = super.clone();
      } catch (Exception e) {
         copy = this;
      }

      return copy;
   }

   /**
    * fontName is reset first because fontFamily (off the target platform) and fontSecondary copy
    * its new value; refreshFonts then runs whether or not anything changed.
    */
   public void resetFields() {
      if (this.hasFontName) {
         this.hasFontName = false;
         this.fontName = DefaultAttrs.DEFAULT_FONT_NAME;
      }

      if (this.hasFontNameEa) {
         this.hasFontNameEa = false;
         this.fontNameEa = DefaultAttrs.DEFAULT_FONT_NAME;
      }

      if (this.hasFontFamily) {
         this.hasFontFamily = false;
         // On the target platform the family becomes FontConstants.defaultLatinFontName; otherwise
         // it takes fontName, which is DEFAULT_FONT_NAME if it was just reset above.
         this.fontFamily = CellTextUtil.isTargetPlatform() ? FontConstants.defaultLatinFontName : this.fontName;
      }

      if (this.hasFontSecondary) {
         this.hasFontSecondary = false;
         this.fontSecondary = this.fontName;
      }

      if (this.hasFontStyle) {
         this.hasFontStyle = false;
         this.fontStyle = DefaultAttrs.DEFAULT_FONT_STYLE;
      }

      if (this.hasFontSize) {
         this.hasFontSize = false;
         this.fontSize = DefaultAttrs.DEFAULT_FONT_SIZE;
      }

      this.refreshFonts();
      if (this.hasColor) {
         this.hasColor = false;
         this.color = null;
      }

      if (this.hasAlign) {
         this.hasAlign = false;
         this.align = 0;
      }

      if (this.hasBgColor) {
         this.hasBgColor = false;
         this.bgColor = null;
      }

      if (this.hasUnderline) {
         this.hasUnderline = false;
         this.underline = 0;
      }

      if (this.hasDecoration) {
         this.hasDecoration = false;
         this.isSingleUnderline = this.isDoubleUnderline = false;
         this.decoration = 0;
      }

      if (this.hasFlagBits) {
         this.hasFlagBits = false;
         this.flagBits = 0;
      }

      if (this.hasTextAlign) {
         this.hasTextAlign = false;
         this.textAlign = 0;
      }

      // The table cell settings are given the same way and go back to their defaults with them.
      if (this.shrinkToFitSet) {
         this.shrinkToFitSet = false;
         this.shrinkToFit = false;
      }

      if (this.mergeCellsSet) {
         this.mergeCellsSet = false;
         this.mergeCells = false;
      }

   }

   /**
    * Copies each slot the other style has given and leaves the rest; a null other copies nothing,
    * since every copy method tests for it.
    */
   public void copyFlagsFrom(TextStyle other) {
      this.copyFlagOne(other);
      this.copyFlagTwo(other);
      this.copyFlagThree(other);
      this.copyFlagFour(other);
      this.copyFlagFive(other);
      this.copyFlagSix(other);
   }

   /**
    * Writes wrap and hasWrap, which blocksSpill reads; snap is set by setWrap.
    */
   public void setSnap(boolean value) {
      this.hasWrap = true;
      this.wrap = value;
   }

   /**
    * Empties the six slots back to index -1, ratio 0 and null, and returns this for chaining.
    */
   public TextStyle applyDefaults() {
      this.resetFlagOne();
      this.resetFlagTwo();
      this.resetFlagThree();
      this.resetFlagFour();
      this.resetFlagFive();
      this.resetFlagSix();
      return this;
   }

   public void copyFlagOne(TextStyle other) {
      if (other != null && other.hasFlagOne) {
         this.hasFlagOne = true;
         this.flagOneIndex = other.flagOneIndex;
         this.flagOneRatio = other.flagOneRatio;
         this.flagOneColor = other.flagOneColor;
      }

   }

   /**
    * Writes keepTogether and hasKeepTogether, the same fields as setWrapText; breakFlag is written
    * only by the merges and resetFlags.
    */
   public void setBreak(boolean value) {
      this.hasKeepTogether = true;
      this.keepTogether = value;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof TextStyle)) {
         return false;
      } else {
         TextStyle other = (TextStyle)obj;
         // The other style's fontName, fontNameEa and fontFamily are dereferenced, so it must hold
         // non-null names here.
         if (other.hasFontName == this.hasFontName && other.hasFontNameEa == this.hasFontNameEa && other.hasFontFamily == this.hasFontFamily && other.hasFontSecondary == this.hasFontSecondary && other.hasFontStyle == this.hasFontStyle && other.hasFontSize == this.hasFontSize && other.hasAutoSpacing == this.hasAutoSpacing && other.fontName.equals(this.fontName) && other.fontNameEa.equals(this.fontNameEa) && other.fontFamily.equals(this.fontFamily) && other.fontStyle == this.fontStyle && other.isBold == this.isBold && other.isItalic == this.isItalic && other.fontSize == this.fontSize && (other.fontObj != null || this.fontObj == null) && (other.fontObj == null || other.fontObj.equals(this.fontObj)) && (other.fontObjEa != null || this.fontObjEa == null) && (other.fontObjEa == null || other.fontObjEa.equals(this.fontObjEa))) {
            if (other.hasColor == this.hasColor
                  && (other.color == null || other.color.equals(this.color))
                  && other.hasAlign == this.hasAlign && other.align == this.align && other.hasBgColor == this.hasBgColor
                  && (other.bgColor == null || other.bgColor.equals(this.bgColor))
                  && other.hasUnderline == this.hasUnderline && other.underline == this.underline
                  && other.hasDecoration == this.hasDecoration && other.decoration == this.decoration
                  && other.isSingleUnderline == this.isSingleUnderline && other.isDoubleUnderline == this.isDoubleUnderline
                  && other.hasFlagBits == this.hasFlagBits && other.flagBits == this.flagBits
                  && other.hasTextAlign == this.hasTextAlign && other.textAlign == this.textAlign
                  && other.hasFrame == this.hasFrame && other.frameType == this.frameType
                  && (other.frameText != null || this.frameText == null) && (other.frameText == null || other.frameText.equals(this.frameText))
                  && other.hasType == this.hasType && other.type == this.type
                  && other.hasTextDirection == this.hasTextDirection && other.textDirection == this.textDirection
                  && other.hasRotation == this.hasRotation && other.rotation == this.rotation
                  && other.hasLeading == this.hasLeading && other.leading == this.leading
                  && other.hasTabs == this.hasTabs && other.tabs == this.tabs
                  && other.hasFlagOne == this.hasFlagOne && other.flagOneIndex == this.flagOneIndex && other.flagOneRatio == this.flagOneRatio
                  && (other.flagOneColor != null || this.flagOneColor == null) && (other.flagOneColor == null || other.flagOneColor.equals(this.flagOneColor))
                  && other.hasFlagTwo == this.hasFlagTwo && other.flagTwoIndex == this.flagTwoIndex && other.flagTwoRatio == this.flagTwoRatio
                  && (other.flagTwoColor != null || this.flagTwoColor == null) && (other.flagTwoColor == null || other.flagTwoColor.equals(this.flagTwoColor))
                  && other.hasFlagThree == this.hasFlagThree && other.flagThreeIndex == this.flagThreeIndex && other.flagThreeRatio == this.flagThreeRatio
                  && (other.flagThreeColor != null || this.flagThreeColor == null) && (other.flagThreeColor == null || other.flagThreeColor.equals(this.flagThreeColor))
                  && other.hasFlagFour == this.hasFlagFour && other.flagFourIndex == this.flagFourIndex && other.flagFourRatio == this.flagFourRatio
                  && (other.flagFourColor != null || this.flagFourColor == null) && (other.flagFourColor == null || other.flagFourColor.equals(this.flagFourColor))
                  && other.hasFlagFive == this.hasFlagFive && other.flagFiveIndex == this.flagFiveIndex && other.flagFiveRatio == this.flagFiveRatio
                  && (other.flagFiveColor != null || this.flagFiveColor == null) && (other.flagFiveColor == null || other.flagFiveColor.equals(this.flagFiveColor))
                  && other.hasFlagSix == this.hasFlagSix && other.flagSixIndex == this.flagSixIndex && other.flagSixRatio == this.flagSixRatio
                  && (other.flagSixColor != null || this.flagSixColor == null) && (other.flagSixColor == null || other.flagSixColor.equals(this.flagSixColor))
                  && other.keepTogether == this.keepTogether && other.hidden == this.hidden && !other.snap && !this.snap
                  && other.indent == this.indent && other.breakFlag == this.breakFlag) {
               return true;
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   public void resetFlagOne() {
      if (this.hasFlagOne) {
         this.hasFlagOne = false;
         this.flagOneIndex = -1;
         this.flagOneRatio = 0.0F;
         this.flagOneColor = null;
      }

   }

   public void copyFlagTwo(TextStyle other) {
      if (other != null && other.hasFlagTwo) {
         this.hasFlagTwo = true;
         this.flagTwoIndex = other.flagTwoIndex;
         this.flagTwoRatio = other.flagTwoRatio;
         this.flagTwoColor = other.flagTwoColor;
      }

   }

   /**
    * needsBreak returns false outright once hidden is true, and resetByType clears it for type 4
    * or a set keepTogether.
    */
   public void setHidden(boolean value) {
      this.hasHideFlag = true;
      this.hidden = value;
   }

   public void resetFlagTwo() {
      if (this.hasFlagTwo) {
         this.hasFlagTwo = false;
         this.flagTwoIndex = -1;
         this.flagTwoRatio = 0.0F;
         this.flagTwoColor = null;
      }

   }

   public void copyFlagThree(TextStyle other) {
      if (other != null && other.hasFlagThree) {
         this.hasFlagThree = true;
         this.flagThreeIndex = other.flagThreeIndex;
         this.flagThreeRatio = other.flagThreeRatio;
         this.flagThreeColor = other.flagThreeColor;
      }

   }

   /**
    * The indent value, not just its flag, makes needsSharedAttr true and turns a type 6 merged by
    * mergeMasked into 2.
    */
   public void setIndent(boolean value) {
      this.hasIndent = true;
      this.indent = value;
   }

   /** Sets the text alignment to centered (1, see isAlignCenter), or back to 0. */
   public void setCentered(boolean centered) {
      // choice: "centered" is textAlign 1 as isAlignCenter reads it; false stores 0
      this.hasTextAlign = true;
      this.textAlign = centered ? 1 : 0;
   }

   public void resetFlagThree() {
      if (this.hasFlagThree) {
         this.hasFlagThree = false;
         this.flagThreeIndex = -1;
         this.flagThreeRatio = 0.0F;
         this.flagThreeColor = null;
      }

   }

   public void copyFlagFour(TextStyle other) {
      if (other != null && other.hasFlagFour) {
         this.hasFlagFour = true;
         this.flagFourIndex = other.flagFourIndex;
         this.flagFourRatio = other.flagFourRatio;
         this.flagFourColor = other.flagFourColor;
      }

   }

   public void resetFlagFour() {
      if (this.hasFlagFour) {
         this.hasFlagFour = false;
         this.flagFourIndex = -1;
         this.flagFourRatio = 0.0F;
         this.flagFourColor = null;
      }

   }

   public void copyFlagFive(TextStyle other) {
      if (other != null && other.hasFlagFive) {
         this.hasFlagFive = true;
         this.flagFiveIndex = other.flagFiveIndex;
         this.flagFiveRatio = other.flagFiveRatio;
         this.flagFiveColor = other.flagFiveColor;
      }

   }

   public void resetFlagFive() {
      if (this.hasFlagFive) {
         this.hasFlagFive = false;
         this.flagFiveIndex = -1;
         this.flagFiveRatio = 0.0F;
         this.flagFiveColor = null;
      }

   }

   public void copyFlagSix(TextStyle other) {
      if (other != null && other.hasFlagSix) {
         this.hasFlagSix = true;
         this.flagSixIndex = other.flagSixIndex;
         this.flagSixRatio = other.flagSixRatio;
         this.flagSixColor = other.flagSixColor;
      }

   }

   public void resetFlagSix() {
      if (this.hasFlagSix) {
         this.hasFlagSix = false;
         this.flagSixIndex = -1;
         this.flagSixRatio = 0.0F;
         this.flagSixColor = null;
      }

   }

   /**
    * A slot counts only when it was given and its index is not -1, so setIndexedValue(kind, -1)
    * still leaves that slot out.
    */
   public boolean hasAnyFlag() {
      return this.hasFlagOne && this.flagOneIndex != -1 || this.hasFlagTwo && this.flagTwoIndex != -1 || this.hasFlagThree && this.flagThreeIndex != -1 || this.hasFlagFour && this.flagFourIndex != -1 || this.hasFlagFive && this.flagFiveIndex != -1 || this.hasFlagSix && this.flagSixIndex != -1;
   }

   /**
    * A tabs value of 0 or below counts as no tab stop even when given.
    */
   public boolean hasTabStop() {
      return this.hasTabs && this.tabs >= 1;
   }

   /**
    * Call after any change to fontName, fontNameEa, fontFamily, fontStyle or fontSize; the setters
    * and merges here do. A null or empty name gives a null font object, and fontObjDefault comes
    * from CellTextUtil.createFont while the other two come from FontCache.
    */
   public void refreshFonts() {
      this.isBold = (this.fontStyle & 1) != 0;
      this.isItalic = (this.fontStyle & 2) != 0;
      if (this.fontName != null && this.fontName.length() != 0) {
         this.fontObj = FontCache.getFontByName(this.fontName, this.fontStyle, this.fontSize);
      } else {
         this.fontObj = null;
      }

      if (this.fontNameEa != null && this.fontNameEa.length() != 0) {
         this.fontObjEa = FontCache.getFontByName(this.fontNameEa, this.fontStyle, this.fontSize);
      } else {
         this.fontObjEa = null;
      }

      if (this.fontFamily != null && this.fontFamily.length() != 0) {
         this.fontObjDefault = CellTextUtil.createFont(this.fontFamily, this.fontStyle, this.fontSize);
      } else {
         this.fontObjDefault = null;
      }

   }

   /**
    * True as soon as any has-field of any group is set; a new style gives false.
    */
   public boolean needsRebuild() {
      return this.hasFrame() || this.hasCharAttrs() || this.hasParaChanges() || this.hasParaAttrs() || this.hasTabsSet() || this.hasOutlineSet() || this.hasSpacingBefore || this.hasSpacingAfter;
   }

   public boolean hasParaChanges() {
      return this.hasFontName || this.hasFontNameEa || this.hasFontFamily || this.hasFontSecondary || this.hasFontStyle || this.hasFontSize || this.hasColor || this.hasAlign || this.hasBgColor || this.hasUnderline || this.hasDecoration || this.hasFlagBits || this.hasTextAlign;
   }

   /**
    * The first matching check returns. A new style falls through to the slot tests and returns
    * false, since nothing is given; setting only hasFontSize makes it true at the font check, and
    * type 4 without snap or leading returns false.
    */
   public boolean isNormalDisplay() {
      // hasSnap with a leading of 0 returns true straight away.
      if (!this.hasSnap || this.leading != 0) {
         if (this.leading != 90 && this.leading != -90 && (!this.hasLeading || this.leading != 0)) {
            if (this.type == 4) {
               return false;
            } else if (!this.needsRefresh && this.type != 5 && this.type != 7 && this.textDirection != 3) {
               if (this.hasKeepTogether) {
                  return !this.keepTogether || this.leading == 0;
               } else if (this.leading != 0) {
                  return true;
               } else {
                  int index;
                  // Reached only with leading 0 and no keepTogether given: any given font
                  // attribute or auto spacing gives true, else slots one and four decide.
                  if (!this.hasAutoSpacing && !this.hasFontSize && !this.hasFontName && !this.hasFontNameEa && !this.hasFontFamily && !this.hasFontSecondary) {
                     if (this.hasFlagOne) {
                        index = this.flagOneIndex;
                        // Example: flagOneIndex 7 or a ratio of 1.5 returns true; index 3 with
                        // ratio 1.2 falls through to slot four.
                        if (index < 0 || index > 5 || this.flagOneRatio >= 1.5D) {
                           return true;
                        }
                     }

                     if (this.hasFlagFour) {
                        index = this.flagFourIndex;
                        if (index < 0 || index > 5 || this.flagFourRatio >= 1.5D) {
                           return true;
                        }
                     }

                     return false;
                  } else {
                     return true;
                  }
               }
            } else {
               return this.leading == 0;
            }
         } else {
            return true;
         }
      } else {
         return true;
      }
   }

   /**
    * hidden wins over everything; then a positive rotation, then a frame whose type is neither 0
    * nor 9, then any given font size, fontName or fontNameEa.
    */
   public boolean needsBreak() {
      if (this.hidden) {
         return false;
      } else if (this.hasRotation && this.rotation > 0) {
         return true;
      } else if (this.hasFrame) {
         // With hasFrame set the font checks are not reached, so frameType 9 returns false even
         // with a font size given.
         return this.frameType != 0 && this.frameType != 9;
      } else {
         return this.hasFontSize || this.hasFontName || this.hasFontNameEa;
      }
   }

   public int getFrameType() {
      return this.frameType;
   }

   public String getFrameText() {
      return this.frameText;
   }

   public int getType() {
      return this.type;
   }

   public int getTextDirection() {
      return this.textDirection;
   }

   public int getRotation() {
      return this.rotation;
   }

   public boolean isSnap() {
      return this.snap;
   }

   public int getLeading() {
      return this.leading;
   }

   public boolean isKeepTogether() {
      return this.keepTogether;
   }

   /** Whether the cell is part of a merged range. */
   public boolean hasMerge;
   public boolean merged;

   /** Sets whether the cell text wraps, and marks the wrap setting as given. */
   public void setWrapText(boolean wrapText) {
      // Writes keepTogether and hasKeepTogether, the same fields as setBreak; blocksSpill reads
      // wrap instead, which setSnap writes.
      this.hasKeepTogether = true;
      this.keepTogether = wrapText;
   }
   /** The style name read from a workbook's XF records (BiffSheetReader2); the number format is hasFrame, frameType and frameText. */
   public String styleName;

   /** The horizontal alignment of the cell text: the type code (general 0 to distributed 7, see hasType). */
   public int getHorizontalAlign() {
      return type;
   }

   /** Set by the HTML workbook import when the markup gives the font size (a font size attribute or CSS font-size), beside hasFontSize. */
   public boolean fontAttrChanged;
   public boolean hasSizeAttr;
   /** Line spacing read from an HTML workbook style ("single" gives 1), meaningful only while hasLineSpacing is set. */
   public boolean hasLineSpacing;
   public int lineSpacing;
   /** Set on the style copy that TableEditUtil stores on the cells a column insert makes: they inherit the text style and paragraph settings of the template cell. Only stored. */
   public boolean inheritStyle;
   public boolean inheritParagraph;

   /**
    * Whether the style keeps the text of a neighbouring cell from spilling over the cells it
    * formats: wrapped text does (SheetLayoutUtil.findWrappedRow stops at a stored empty cell whose
    * style wraps, and at a row or default style that blocks spill).
    */
   public boolean blocksSpill() {
      // wrap is set through setSnap or the merges; mergeFrom copies it only when the other's wrap
      // is true, so that merge never turns it off.
      return wrap;
   }

   /**
    * Brings the derived state in line with the values just read into the style (StyleAttrCache
    * after it decodes a stored style): the single/double underline flags from decoration, as the
    * merge passes set them, and the bold/italic flags and font objects from the names, style and
    * size (refreshFonts). ColorUtil.sameFont and the painters read these.
    */
   public void normalize() {
      // Only a given decoration is mirrored; a decoration of 3 leaves both flags false.
      if (this.hasDecoration) {
         this.isSingleUnderline = this.decoration == 1;
         this.isDoubleUnderline = this.decoration == 2;
      }

      this.refreshFonts();
   }
}
