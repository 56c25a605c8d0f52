package emo.fc.export;

import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.AttributeTextBuilder;
import java.util.Vector;
import orge.dom4j.Element;
import app.doors.DoorsDocument;
import emo.api.model.doc.AttributeSet2;
import emo.api.model.doc.Document2;
import emo.commonkit.font.FontDescriptor;
import emo.data.attr.base.DefaultAttrs;
import emo.simpletext.model.SimpleAttributeSet;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;

/**
 * Base for writers that turn a document's text runs and attributes into UOF XML elements. mode
 * holds the product type set through setProductType and is always 0, 1 or 2; several branches only
 * run when it is 2.
 */
public abstract class AbstractUofWriter {
   protected int mode;
   protected boolean compatMode;
   private Vector<Long> annotationIds;
   private Vector<String> annotationNames;
   private Vector<Long> bookmarkEndIds;
   private Vector<String> bookmarkEndNames;
   private boolean bookmarksEnabled;
   private Vector<String> styleNames = new Vector<>();
   private Vector<FontDescriptor> fontList = new Vector<>();
   private boolean inComment;
   private boolean inCommentArea;
   private boolean hasShapes;
   private boolean fieldsEnabled;
   private Vector<Long> bookmarkStarts;
   private Vector<Long> bookmarkEnds;
   private Vector<String> bookmarkStartNames;
   private Vector<String> bookmarkEndNames2;
   private boolean commentsEnabled;
   private Vector<Long> bookmarkStarts2;
   private Vector<Long> bookmarkEnds2;
   private Vector<String> bookmarkNames;
   private Vector<String> bookmarkNames2;
   private Vector<String> bookmarkRefList;
   protected Document2 context;
   protected STAttrStyleManager styleManager;
   protected AttributeSet2 currentStyle = new SimpleAttributeSet(DefaultAttrs.ATTRIBUTES);
   protected DoorsDocument docContext;

   /**
    * Writes one text run starting at document offset 'offset', splitting it wherever a pending
    * range start or end falls on a character position. Returns true when at least one text piece
    * was split off or written.
    */
   protected boolean writeTextRange(Element element, long offset, String text) {
      // A set inComment flag swallows exactly one call: the run is dropped and the flag is
      // cleared, so the next call writes normally.
      if (this.inComment) {
         this.inComment = false;
         return false;
      } else if (this.inCommentArea) {
         // The same one-shot rule applies to inCommentArea, except that the revision entry at this
         // offset is removed as well.
         this.inCommentArea = false;
         this.removeRevisionEntry(element, offset);
         return false;
      } else {
         int length = text.length();
         int pos = 0;
         int segmentStart = 0;
         boolean written = false;
         // hasShapes is cleared while the markers are walked and put back only when a tail of text
         // is still left to write. If every character is consumed by markers, it stays false.
         boolean savedHasShapes = this.hasShapes;
         this.hasShapes = false;

         // offset advances with pos, so at each step it is the document offset of
         // text.charAt(pos). Every marker whose stored offset equals it is handled here, before
         // that character.
         for(; pos < length; ++pos) {
            int index;
            // in each list the index only advances when the entry at it does not match
            if (this.bookmarksEnabled) {
               // The text before a marker is flushed first, so the range start or end lands
               // exactly between characters. removeEntry shrinks the list, which is why index only
               // moves on when there is no match. Several markers at one offset are all emitted in
               // list order.
               index = 0;
               while(index < this.annotationIds.size()) {
                  if (offset == this.annotationIds.get(index)) {
                     if (segmentStart != pos) {
                        // skip leading characters with code 7
                        while(segmentStart < pos && text.charAt(segmentStart) == 7) {
                           ++segmentStart;
                        }

                        if (segmentStart != pos) {
                           this.writeText(element, text.substring(segmentStart, pos));
                        }

                        // segmentStart moves to pos even when the piece was all code-7 characters
                        // and nothing was written, so those characters are never output.
                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeStart(element, 1, this.getRangeTypeName(1), this.annotationNames.get(index));
                     this.removeEntry(1, index, true);
                  } else {
                     ++index;
                  }
               }

               index = 0;
               while(index < this.bookmarkEndIds.size()) {
                  if (offset == this.bookmarkEndIds.get(index)) {
                     if (segmentStart != pos) {
                        while(segmentStart < pos && text.charAt(segmentStart) == 7) {
                           ++segmentStart;
                        }

                        if (segmentStart != pos) {
                           this.writeText(element, text.substring(segmentStart, pos));
                        }

                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeEnd(element, 1, this.bookmarkEndNames.get(index));
                     this.removeEntry(1, index, false);
                  } else {
                     ++index;
                  }
               }
            }

            // The order of the groups fixes the output order when markers share an offset.
            // bookmarksEnabled ranges come first (type 1), then commentsEnabled (type 0), then
            // fieldsEnabled (type 3), and within each group starts come before ends.
            if (this.commentsEnabled) {
               index = 0;
               while(index < this.bookmarkStarts2.size()) {
                  if (offset == this.bookmarkStarts2.get(index)) {
                     if (segmentStart != pos) {
                        this.writeText(element, text.substring(segmentStart, pos));
                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeStart(element, 0, this.bookmarkNames.get(index), this.bookmarkNames2.get(index));
                     this.removeEntry(0, index, true);
                  } else {
                     ++index;
                  }
               }

               index = 0;
               while(index < this.bookmarkEnds2.size()) {
                  if (offset == this.bookmarkEnds2.get(index)) {
                     if (segmentStart != pos) {
                        this.writeText(element, text.substring(segmentStart, pos));
                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeEnd(element, 0, this.bookmarkRefList.get(index));
                     this.removeEntry(0, index, false);
                  } else {
                     ++index;
                  }
               }
            }

            if (this.fieldsEnabled) {
               index = 0;
               while(index < this.bookmarkStarts.size()) {
                  if (offset == this.bookmarkStarts.get(index)) {
                     if (segmentStart != pos) {
                        this.writeText(element, text.substring(segmentStart, pos));
                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeStart(element, 3, null, this.bookmarkStartNames.get(index));
                     this.removeEntry(3, index, true);
                  } else {
                     ++index;
                  }
               }

               index = 0;
               while(index < this.bookmarkEnds.size()) {
                  if (offset == this.bookmarkEnds.get(index)) {
                     if (segmentStart != pos) {
                        this.writeText(element, text.substring(segmentStart, pos));
                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeEnd(element, 3, this.bookmarkEndNames2.get(index));
                     this.removeEntry(3, index, false);
                  } else {
                     ++index;
                  }
               }
            }

            ++offset;
         }

         // The trailing text after the last marker is written here. An empty text, or one fully
         // consumed, skips this block and returns the current 'written'.
         if (segmentStart != length) {
            this.hasShapes = savedHasShapes;
            // When mode is 2 and compatMode is set, the tail is not written at all and only the
            // earlier pieces count.
            if (this.mode == 2 && this.compatMode) {
               return written;
            }

            while(segmentStart < length && text.charAt(segmentStart) == 7) {
               ++segmentStart;
            }

            if (segmentStart < length) {
               // A writeText result of 2 is treated as "nothing written", so it does not set the
               // result to true.
               if (this.writeText(element, text.substring(segmentStart)) != 2) {
                  written = true;
               }
            }
         }

         return written;
      }
   }

   /**
    * Writes character formatting for the attributes present in attrs as child elements of
    * 'element'. It returns true only when a colour index was added under sentenceElement in mode
    * 2. Any exception is logged and the method returns false, which can leave the elements already
    * added.
    */
   protected boolean writeCharFormat(Element element, short[] attrs, Element sentenceElement) {
      try {
         SimpleAttributeSet attrSet = new SimpleAttributeSet(attrs);
         // The font element is created up front and detached at the end if none of its attributes
         // were set, so an empty font element never stays in the output.
         Element fontElement = XmlElementUtil.addChildElementWithAttr(element, "字体", "t0088", "西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");
         boolean hasFontAttr = false;
         if (AttributeTextBuilder.hasAttr(attrs, 106)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "西文字体引用", this.registerFont(this.styleManager.getLatinNameForFC(attrSet)));
            hasFontAttr = true;
         }

         if (AttributeTextBuilder.hasAttr(attrs, 107)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "中文字体引用", this.registerFont(this.styleManager.getAsiaNameForFC(attrSet)));
            hasFontAttr = true;
         }

         if (AttributeTextBuilder.hasAttr(attrs, -58)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "西文绘制", Boolean.toString(!this.styleManager.isFarEastScript(attrSet)));
            hasFontAttr = true;
         }

         int value;
         if (AttributeTextBuilder.hasAttr(attrs, -304)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "字号", String.valueOf(this.styleManager.getFontSize(attrSet)));
            hasFontAttr = true;
         }

         boolean flag;
         // In mode 2 the colour is looked up through the context, and either attribute -303 or -7
         // triggers it. A null colour writes no attribute but still counts as a font attribute.
         if (this.mode == 2 && (AttributeTextBuilder.hasAttrInContext(attrSet, -303, this.context) || AttributeTextBuilder.hasAttrInContext(attrSet, -7, this.context))) {
            com.android.a.a.g color = this.resolveColor(attrSet, this.currentStyle, false);
            if (color != null) {
               XmlElementUtil.addAttribute(fontElement, "t0095", "颜色", ColorUtil.toColorString(color));
            }

            hasFontAttr = true;
         } else if (AttributeTextBuilder.hasAttr(attrs, -303)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "颜色", ColorUtil.toColorString(this.styleManager.getFontColor(attrSet)));
            hasFontAttr = true;
         }

         if (!hasFontAttr) {
            fontElement.detach();
         }

         if (AttributeTextBuilder.hasAttr(attrs, -306)) {
            flag = this.styleManager.isBold(attrSet);
            XmlElementUtil.addBooleanAttr(element, "粗体", "t0089", "值", flag);
         }

         if (AttributeTextBuilder.hasAttr(attrs, -305)) {
            flag = this.styleManager.isItalic(attrSet);
            XmlElementUtil.addBooleanAttr(element, "斜体", "t0090", "值", flag);
         }

         if (AttributeTextBuilder.hasAttr(attrs, -298)) {
            Element strikeElement = XmlElementUtil.addChildElementWithAttr(element, "删除线", "t0094", "类型");
            value = this.styleManager.getStrikeType(attrSet);
            // Out-of-range values fall back to index 0 so the lookup in the constant table cannot
            // go past its bounds. The same clamp is used for emphasis marks, caps and script
            // position.
            if (value < 0 || value > 2) {
               value = 0;
            }

            XmlElementUtil.addAttribute(strikeElement, "t0094", "类型", UofConstants.underlineTypes[value]);
         }

         if (AttributeTextBuilder.hasAttr(attrs, -301)) {
            value = this.styleManager.getUnderlineType(attrSet);
            // Underline types outside 0..17 produce no underline element at all. They are not
            // clamped.
            if (value >= 0 && value < 18) {
               Element underlineElement = XmlElementUtil.addChildElementWithAttr(element, "下划线", "t0095", "线型 虚实 颜色 字下划线");
               this.writeLineType(underlineElement, value);
               String colorText;
               com.android.a.a.g underlineColor;
               if (this.mode == 2) {
                  underlineColor = this.resolveColor(attrSet, this.currentStyle, true);
                  if (underlineColor != null) {
                     colorText = ColorUtil.toColorString(underlineColor);
                     XmlElementUtil.addAttribute(underlineElement, "t0095", "颜色", colorText);
                  }
               } else if (AttributeTextBuilder.hasAttr(attrs, -299)) {
                  colorText = ColorUtil.toColorString(this.styleManager.getUnderlineColor(attrSet));
                  XmlElementUtil.addAttribute(underlineElement, "t0095", "颜色", colorText);
               }

               // Type 1 is additionally marked as a words-only underline.
               if (value == 1) {
                  XmlElementUtil.addAttribute(underlineElement, "t0095", "字下划线", "true");
               }
            }
         }

         if (AttributeTextBuilder.hasAttr(attrs, -279)) {
            Element emphasisElement = XmlElementUtil.addChildElementWithAttr(element, "着重号", "t0096", "类型 字着重号");
            value = this.styleManager.hasEmphasisMark(attrSet);
            if (value < 0 || value > 1) {
               value = 0;
            }

            XmlElementUtil.addAttribute(emphasisElement, "t0096", "类型", UofConstants.emphasisMarks[value]);
         }

         if (AttributeTextBuilder.hasAttr(attrs, -294)) {
            flag = this.styleManager.isHidden(attrSet);
            XmlElementUtil.addBooleanAttr(element, "隐藏文字", "t0097", "值", flag);
         }

         if (AttributeTextBuilder.hasAttr(attrs, -296)) {
            value = this.styleManager.getDecorateType(attrSet);
            Element reliefElement;
            boolean shadow;
            // Decoration types map to the hollow, relief and shadow trio. Value 1 gives a shadow
            // only, 2 hollow only, 3 hollow plus shadow, 8 relief index 1, and 4 relief index 0.
            // Anything else is written as plain, with relief index 2 and no hollow or shadow.
            if (value == 2) {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", true);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[2]);
               shadow = false;
            } else if (value == 1) {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", false);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[2]);
               shadow = true;
            } else if (value == 3) {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", true);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[2]);
               shadow = true;
            } else if (value == 8) {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", false);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[1]);
               shadow = false;
            } else if (value == 4) {
               shadow = false;
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", false);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[0]);
            } else {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", false);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[2]);
               shadow = false;
            }

            XmlElementUtil.addBooleanAttr(element, "阴影", "t0100", "值", shadow);
         }

         if (AttributeTextBuilder.hasAttr(attrs, -295)) {
            value = this.styleManager.getCapsType(attrSet);
            if (value < 0 || value > 2) {
               value = 0;
            }

            Element capsElement = XmlElementUtil.addChildElementWithAttr(element, "醒目字体", "t0101", "类型");
            XmlElementUtil.addAttribute(capsElement, "t0101", "类型", UofConstants.fontCaseModes[value]);
         }

         float amount;
         Element child;
         if (AttributeTextBuilder.hasAttr(attrs, -292)) {
            value = this.styleManager.getCharPositionType(attrSet);
            amount = this.styleManager.getCharPosition(attrSet);
            // Position type 2 is written as a negative amount. For a position of 3.0 the text
            // becomes "-3.0 100".
            if (value == 2) {
               amount = -amount;
            }

            child = XmlElementUtil.addChildElement(element, "位置", "t0102");
            XmlElementUtil.addText(child, Float.toString(amount) + " 100");
         }

         if (AttributeTextBuilder.hasAttr(attrs, -290)) {
            child = XmlElementUtil.addChildElement(element, "缩放", "t0103");
            // The zoom factor is written as a whole percentage, truncated toward zero. A zoom of
            // 0.955 gives "95".
            XmlElementUtil.addText(child, Integer.toString((int)(this.styleManager.getCharZoom(attrSet) * 100.0F)));
         }

         if (AttributeTextBuilder.hasAttr(attrs, -293)) {
            value = this.styleManager.getCharSpaceType(attrSet);
            amount = this.styleManager.getCharSpace(attrSet);
            if (value == 2) {
               amount = -amount;
            }

            child = XmlElementUtil.addChildElement(element, "字符间距", "t0104");
            XmlElementUtil.addText(child, Float.toString(amount));
         }

         if (AttributeTextBuilder.hasAttr(attrs, -288)) {
            float autoSpaceSize = this.styleManager.getAutoSpaceFontSize(attrSet);
            child = XmlElementUtil.addChildElement(element, "调整字间距", "t0105");
            XmlElementUtil.addText(child, Float.toString(autoSpaceSize));
         }

         if (AttributeTextBuilder.hasAttr(attrs, -289)) {
            flag = this.styleManager.isCharSnapToGrid(attrSet);
            XmlElementUtil.addBooleanAttr(element, "字符对齐网格", "t0106", "值", flag);
         }

         if (AttributeTextBuilder.hasAttr(attrs, -297)) {
            child = XmlElementUtil.addChildElementWithAttr(element, "上下标", "t0205", "值");
            value = this.styleManager.getScriptType(attrSet);
            if (value < 0 || value > 2) {
               value = 0;
            }

            XmlElementUtil.addAttribute(child, "t0205", "值", UofConstants.scriptPositions[value]);
         }

         if (this.mode == 2 && AttributeTextBuilder.hasAttr(attrs, -7)) {
            value = this.styleManager.getFontColorScheme(attrSet);
            // Only scheme indexes 0..7 are written. Returning early here skips nothing, since this
            // is the last step.
            if (value >= 0 && value <= 7) {
               child = XmlElementUtil.addChildElementWithAttr(sentenceElement, "句属性", "w0027", "引用 序号");
               Element colorIndexElement = XmlElementUtil.addChildElementWithAttr(child, "颜色索引", "w0030", "值");
               XmlElementUtil.addAttribute(colorIndexElement, "w0030", "值", Integer.toString(value));
               return true;
            }
         }
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

      return false;
   }

   /**
    * Returns a stable id "font_N" for a font name, where N is its position in first-use order. A
    * repeated name reuses its index, and a null or empty name gives null. styleNames and fontList
    * grow together, so their indexes always match.
    */
   protected String registerFont(String fontName) {
      if (fontName != null && fontName.length() != 0) {
         int index = this.styleNames.indexOf(fontName);
         if (index == -1) {
            this.styleNames.addElement(fontName);
            this.fontList.addElement(CellUtil.createFontDescriptor(this.docContext, fontName));
            index = this.styleNames.size() - 1;
         }

         return "font_" + Integer.toString(index);
      } else {
         return null;
      }
   }

   public abstract void finish();

   /**
    * Only 0, 1 and 2 are accepted. Any other value throws and leaves mode unchanged.
    */
   protected void setProductType(int productType) {
      if (productType >= 0 && productType <= 2) {
         this.mode = productType;
      } else {
         throw new IllegalArgumentException("非法产品类型参数" + productType);
      }
   }

   /**
    * Maps an underline type to a line-style index and an optional dash-style index. Type 0 gives
    * line style 0, types 3 and 17 give 2, and every other type gives 1. A dash style is written
    * only for types 5..14, so dashStyle -1 means no attribute.
    */
   protected void writeLineType(Element element, int underlineType) {
      int lineStyle = 2;
      int dashStyle = -1;
      switch(underlineType) {
       case 0:
          lineStyle = 0;
          break;
       case 1:
       case 2:
       case 4:
       case 15:
       case 16:
       default:
          lineStyle = 1;
          break;
       case 3:
       case 17:
          lineStyle = 2;
          break;
       case 5:
       case 6:
          lineStyle = 1;
          dashStyle = 2;
          break;
       case 7:
       case 8:
          lineStyle = 1;
          dashStyle = 3;
          break;
       case 9:
       case 10:
          lineStyle = 1;
          dashStyle = 5;
          break;
       case 11:
       case 12:
          lineStyle = 1;
          dashStyle = 4;
          break;
       case 13:
       case 14:
          lineStyle = 1;
          dashStyle = 7;
      }

      if (lineStyle >= 0 && lineStyle < 6) {
         XmlElementUtil.addAttribute(element, "t0095", "线型", UofConstants.borderLineStyles[lineStyle]);
      }

      if (dashStyle >= 0 && dashStyle < 8) {
         XmlElementUtil.addAttribute(element, "t0095", "虚实", UofConstants.dashStyles[dashStyle]);
      }

   }

   /**
    * Always writes a line numbering element. When there is no line number, it is written with
    * use=false and the defaults: type 0, start 1, interval 1, distance 0.
    */
   protected void writeLineNumbering(Element element, AttributeSet2 attrSet) {
      boolean useLineNumber = true;
      int numberingType = 0;
      int startNumber = 1;
      int interval = 1;
      float distance = 0.0F;
      short[] attrs = null;
      boolean hasLineNumber = this.styleManager.hasLineNumber(attrSet);
      if (hasLineNumber) {
         attrs = attrSet.getAttributes(this.context);
         if (AttributeTextBuilder.hasAttr(attrs, -347)) {
            numberingType = this.styleManager.getLineNumberType(attrSet);
         }

         // Unknown numbering types are reset to 0 so the table lookup below stays in range.
         if (numberingType > 2 || numberingType < 0) {
            numberingType = 0;
         }

         if (AttributeTextBuilder.hasAttr(attrs, -350)) {
            startNumber = this.styleManager.getStartLineNumber(attrSet);
         }

         if (AttributeTextBuilder.hasAttr(attrs, -349)) {
            distance = this.styleManager.getLineNumberBetweenText(attrSet);
         }

         if (AttributeTextBuilder.hasAttr(attrs, -348)) {
            interval = this.styleManager.getLineNumberSpace(attrSet);
         }
      } else {
         useLineNumber = false;
      }

      Element settingElement = XmlElementUtil.addChildElementWithAttr(element, "行号设置", "t0043", "使用行号 编号方式 起始编号 距边界 行号间隔");
      XmlElementUtil.addAttribute(settingElement, "t0043", "使用行号", Boolean.toString(useLineNumber));
      XmlElementUtil.addAttribute(settingElement, "t0043", "编号方式", UofConstants.pageBreakTypes[numberingType]);
      XmlElementUtil.addAttribute(settingElement, "t0043", "起始编号", Integer.toString(startNumber));
      XmlElementUtil.addAttribute(settingElement, "t0043", "距边界", Float.toString(distance));
      XmlElementUtil.addAttribute(settingElement, "t0043", "行号间隔", Integer.toString(interval));
   }

   // borderKind 0 writes section borders, 1 paragraph borders, any other value character borders
   protected void writeBorders(Element element, AttributeSet2 attrSet, int borderKind) {
      // The shadow flag and spacing come from the shared border setting and are applied to every
      // side written below.
      short[] borderSetting = this.styleManager.getBorderSetting(attrSet);
      boolean hasShadow = this.styleManager.getBorderHasShadow(borderSetting);
      Element borderElement;
      if (borderKind == 0) {
         borderElement = XmlElementUtil.addChildElement(element, "边框", "t0047");
         short[] leftBorder = this.styleManager.getSectLeftBorder(attrSet);
         // Section sides are written only when the side array is non-empty. Paragraph sides are
         // gated by attribute presence instead.
         if (leftBorder != null && leftBorder.length > 0) {
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "左", "u0057", "线型 虚实 宽度 边距 颜色 阴影"), leftBorder, hasShadow, this.styleManager.getBorderDistanceLeft(borderSetting, false));
         }

         short[] aboveBorder = this.styleManager.getSectAboveBorder(attrSet);
         if (aboveBorder != null && aboveBorder.length > 0) {
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "上", "u0058", "线型 虚实 宽度 边距 颜色 阴影"), aboveBorder, hasShadow, this.styleManager.getBorderDistanceTop(borderSetting, false));
         }

         short[] rightBorder = this.styleManager.getSectRightBorder(attrSet);
         if (rightBorder != null && rightBorder.length > 0) {
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "右", "u0059", "线型 虚实 宽度 边距 颜色 阴影"), rightBorder, hasShadow, this.styleManager.getBorderDistanceRight(borderSetting, false));
         }

         short[] belowBorder = this.styleManager.getSectBelowBorder(attrSet);
         if (belowBorder != null && belowBorder.length > 0) {
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "下", "u0060", "线型 虚实 宽度 边距 颜色 阴影"), belowBorder, hasShadow, this.styleManager.getBorderDistanceBottom(borderSetting, false));
         }
      } else if (borderKind == 1) {
         // A null attrSet returns before any paragraph border element is added. The calls above it
         // have already used attrSet, though.
         if (attrSet == null) {
            return;
         }

         short[] attrs = attrSet.getAttributes(this.context);
         borderElement = XmlElementUtil.addChildElement(element, "边框", "t0065");
         if (AttributeTextBuilder.hasAttr(attrs, 49)) {
            short[] leftBorder = this.styleManager.getParaLeftBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "左", "u0057", "线型 虚实 宽度 边距 颜色 阴影"), leftBorder, hasShadow, this.styleManager.getBorderDistanceLeft(borderSetting, true));
         }

         if (AttributeTextBuilder.hasAttr(attrs, 47)) {
            short[] aboveBorder = this.styleManager.getParaAboveBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "上", "u0058", "线型 虚实 宽度 边距 颜色 阴影"), aboveBorder, hasShadow, this.styleManager.getBorderDistanceTop(borderSetting, true));
         }

         if (AttributeTextBuilder.hasAttr(attrs, 50)) {
            short[] rightBorder = this.styleManager.getParaRightBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "右", "u0059", "线型 虚实 宽度 边距 颜色 阴影"), rightBorder, hasShadow, this.styleManager.getBorderDistanceRight(borderSetting, true));
         }

         short[] belowBorder;
         // In mode 0 the bottom paragraph border is always written, even when attribute 48 is
         // absent.
         if (this.mode == 0) {
            belowBorder = this.styleManager.getParaBelowBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "下", "u0060", "线型 虚实 宽度 边距 颜色 阴影"), belowBorder, hasShadow, this.styleManager.getBorderDistanceBottom(borderSetting, true));
         } else if (AttributeTextBuilder.hasAttr(attrs, 48)) {
            belowBorder = this.styleManager.getParaBelowBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "下", "u0060", "线型 虚实 宽度 边距 颜色 阴影"), belowBorder, hasShadow, this.styleManager.getBorderDistanceBottom(borderSetting, true));
         }
      } else {
         if (AttributeTextBuilder.hasAttr(attrSet.getAttributes(this.context), 51)) {
            // A character border is written straight under 'element' with a distance of -1.
            // borderElement is set to null so the empty-container cleanup below is skipped.
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(element, "边框", "t0092", "线型 虚实 宽度 边距 颜色 阴影"), this.styleManager.getCharBorder(attrSet), hasShadow, -1.0F);
         }

         borderElement = null;
      }

      // A section or paragraph border container that got no sides is removed again.
      if (borderElement != null && borderElement.elements().size() == 0) {
         borderElement.detach();
      }
   }

}
