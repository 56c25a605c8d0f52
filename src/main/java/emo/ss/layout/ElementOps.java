/*
 * Static helpers that edit the rich text behind spreadsheet cells through a Document2. They build
 * compose elements from leaf cells, read and set leaf attributes over offset ranges, insert and
 * remove text, and fold a multi-row element into one row and back. Most methods take a SheetView,
 * get its Document2 through CellTextUtil, and pass it to a Document2-taking method. Text edits
 * branch on the element type: a TextLeafElement changes its own chars, and a ComposeElement goes
 * through the document. mergeRows and splitRows are a pair: splitRows reads the packed long that
 * mergeRows returned, so it only fits the layout mergeRows left.
 */
package emo.ss.layout;

import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontFileParseKit;
import app.doors.DoorsRecord;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.style.TextStyle;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.TextLeafElement;

import java.util.ArrayList;

public class ElementOps {
   /**
    * A single newline kept as a public char array, so any caller can change its contents.
    */
   public static final char[] LINE_BREAK = new char[]{'\n'};

   /**
    * Looks up the style-table index for the given type with an empty attribute list;
    * createTextCell uses it to choose the index of each new text leaf.
    */
   private static int lookupIndex(DoorsRecord sheet, int type) {
      short[] attrs = new short[0];
      return sheet.getModel().getStyleTable().indexOf(attrs, type);
   }

   // Joins all rows of the element into its first row; returns the first row's
   // cell count in the high 32 bits and the last row in the low 32 bits, or -1.
   public static long mergeRows(ComposeElement element, Document2 doc) {
      // The row count is end index minus start index plus one, so start 4 and end 4 give 1. Such
      // an element returns -1 and is left unchanged, and splitRows treats that value as nothing to
      // undo.
      if ((int)(element.getEndIndex(doc) - element.getStartIndex(doc) + 1L) <= 1) {
         return -1L;
      } else {
         // The lock is released in the finally block, so a failing cast or lookup inside still
         // unlocks the document.
         doc.writeLock();

         long columnCount;
         int endRow;
         try {
            // The end offset is read before any cells move, so the first row's range can be
            // stretched to it after the join.
            long endOffset = element.getEndOffset(doc);
            DoorsRecord sheet = element.getSheet();
            int row = (int)element.getStartIndex(doc);
            // The first row's cell count before merging goes into the high half of the result, and
            // column starts at the same count as the place where the first appended cell lands.
            columnCount = (long)CodeClassifier.getSuperRowAt(sheet, row);
            endRow = (int)element.getEndIndex(doc);
            int column = CodeClassifier.getSuperRowAt(sheet, row);
            int startRow = row;

            TextLeafElement cell;
            // Each row except the last has the final char of its last cell set to a space, so its
            // row break becomes plain text once the rows are joined; splitRows writes '\n' back at
            // the end of rows before the end row.
            for(int index = startRow; index < endRow; ++index) {
               cell = (TextLeafElement)CodeClassifier.getCell(sheet, index, CodeClassifier.getSuperRowAt(sheet, index) - 1);
               char[] chars = cell.getCharsRaw();
               chars[chars.length - 1] = ' ';
            }

            // Rows after the first are taken in order, and each one's cells from index 1 on are
            // appended at column, which grows by one per cell. For example, a first row of 3 cells
            // followed by a row of 3 puts that row's cells 1 and 2 at columns 3 and 4; cell 0 of
            // each later row is not copied.
            for(row += 1; row <= endRow; ++row) {
               int cellCount = CodeClassifier.getSuperRowAt(sheet, row);
               int cellIndex = 1;

               while(true) {
                  if (cellIndex >= cellCount) {
                     break;
                  }

                  CodeClassifier.setRangeValues(doc, sheet, startRow, column, 0, new Object[] {CodeClassifier.getCell(sheet, row, cellIndex)}); // choice: setRangeValues with no cells replaced inserts one cell at the column and writes it (body), the insert that splitRows undoes
                  ++column;
                  ++cellIndex;
               }
            }

            // The element now ends at its first row, and that row's range element is widened to
            // the old end offset so it covers all the joined text.
            element.setEndRow(startRow);
            ((TextRangeElement)element.getChildOfIndex(doc, element.getStartIndex(doc))).setEndPos(endOffset);
         } finally {
            doc.writeUnlock();
         }

         // Packs both ints into one long: a first row of 3 cells and last row 7 give (3 << 32) +
         // 7, which splitRows takes apart with a shift and a cast.
         return (columnCount << 32) + (long)endRow;
      }
   }

   /**
    * Returns the leaf that holds the offset in the view's document; applyStyleToElement uses it as
    * the attribute source.
    */
   public static AttributeSet2 getLeafAt(SheetView view, long offset) {
      Document2 doc = CellTextUtil.getDocument2(view);
      return doc.getLeaf(offset);
   }

   /**
    * Copies attrs into a new set and overwrites only the features whose has-flag is set in style,
    * so unflagged features keep their current values. A CJK font name is also written as the Asian
    * font name. mode selects how the font style goes in: 0 sets the combined bold and italic type,
    * 1 only bold, 2 only italic, and any other value skips the font style.
    */
   private static AttributeSet2 applyStyle(SheetView view, TextStyle style, int mode, AttributeSet2 attrs) {
      Document2 doc = CellTextUtil.getDocument2(view);
      STAttrStyleManager manager = doc.getAttributeStyleManager();
      SimpleAttributeSet result = new SimpleAttributeSet(attrs.getAttributes(doc));
      if (style.hasFontName) {
         manager.setLatinName(result, style.fontName);
         if (FontFileParseKit.isCJKFont(style.fontName)) {
            manager.setAsiaName(result, style.fontName);
         }
      }

      if (style.hasFontStyle) {
         if (mode == 0) {
            manager.setBoldItalicType(result, style.fontStyle);
         } else if (mode == 1) {
            manager.setBold(result, style.isBold);
         } else if (mode == 2) {
            manager.setItalic(result, style.isItalic);
         }
      }

      if (style.hasFontSize) {
         manager.setFontSize(result, style.fontSize);
      }

      if (style.hasColor) {
         manager.setFontColor(result, style.color);
      }

      if (style.hasAlign) {
         manager.setUnderlineType(result, style.align);
      }

      if (style.hasBgColor) {
         manager.setUnderlineColor(result, style.bgColor);
      }

      if (style.hasUnderline) {
         manager.setStrikeType(result, style.underline);
      }

      if (style.hasDecoration) {
         manager.setScriptType(result, style.decoration);
      }

      if (style.hasFlagBits) {
         manager.setDecorateType(result, style.flagBits);
      }

      if (style.hasTextAlign) {
         manager.setCapsType(result, style.textAlign);
      }

      return result;
   }

   /**
    * Unlike applyStyle, every feature of style is written whether or not its has-flag is set, and
    * the East Asian name comes from its own field. A null style returns a fresh set built from the
    * fixed default array and ignores attrs.
    */
   private static AttributeSet2 applyFullStyle(SheetView view, TextStyle style, AttributeSet2 attrs) {
      if (style == null) {
         short[] defaults = new short[]{-9, 0, 0};
         return new SimpleAttributeSet(defaults);
      } else {
         Document2 doc = CellTextUtil.getDocument2(view);
         STAttrStyleManager manager = doc.getAttributeStyleManager();
         SimpleAttributeSet result = new SimpleAttributeSet(attrs.getAttributes(doc));
         manager.setLatinName(result, style.fontName);
         manager.setAsiaName(result, style.fontNameEa);
         manager.setBoldItalicType(result, style.fontStyle);
         manager.setBold(result, style.isBold);
         manager.setItalic(result, style.isItalic);
         manager.setFontSize(result, style.fontSize);
         manager.setFontColor(result, style.color);
         manager.setUnderlineType(result, style.align);
         manager.setUnderlineColor(result, style.bgColor);
         manager.setStrikeType(result, style.underline);
         manager.setScriptType(result, style.decoration);
         manager.setDecorateType(result, style.flagBits);
         manager.setCapsType(result, style.textAlign);
         return result;
      }
   }

   /**
    * Builds a one-row compose element whose cell 0 is a new leaf for the range 0 to 1, followed by
    * the given cells, so n cells make a row of n + 1 paragraphs; for example, two cells give
    * three.
    */
   public static ComposeElement createElementWithCells(SheetView view, TextLeafElement[] cells) {
      Document2 doc = CellTextUtil.getDocument2(view);
      Paragraph first = ElementFactory.createElementFromRange(doc, null, 0L, 1L);
      Paragraph[][] rows = new Paragraph[1][cells.length + 1];
      rows[0][0] = first;
      System.arraycopy(cells, 0, rows[0], 1, cells.length);
      ComposeElement element = ElementFactory.createElementFromRows(7, doc, doc.getAuxSheet(), rows); // choice: ElementFactory's (int, Document2, DoorsRecord, Paragraph[][]) compose builder, as settled for the twin VTrendLine:642
      return element;
   }

   /**
    * Same construction as createElementWithCells, for callers that already hold the Document2.
    */
   public static ComposeElement createElement(Document2 doc, TextLeafElement[] cells) {
      Paragraph first = ElementFactory.createElementFromRange(doc, null, 0L, 1L);
      Paragraph[][] rows = new Paragraph[1][cells.length + 1];
      rows[0][0] = first;
      System.arraycopy(cells, 0, rows[0], 1, cells.length);
      ComposeElement element = ElementFactory.createElementFromRows(7, doc, doc.getAuxSheet(), rows); // choice: ElementFactory's (int, Document2, DoorsRecord, Paragraph[][]) compose builder, as settled for the twin VTrendLine:642
      return element;
   }

   /**
    * Every new leaf ends with a carriage return: "ab" becomes "ab\r", and null or empty text gives
    * a leaf holding only "\r". The view is cast to DoorsRecord for the style lookup, so it must be
    * one.
    */
   public static TextLeafElement createTextCell(SheetView view, String text) {
      Document2 doc = CellTextUtil.getDocument2(view);
      return text != null && text.length() > 0
         ? new TextLeafElement(lookupIndex((DoorsRecord)view, 268435470), text + "\r", null, doc)
         : new TextLeafElement(lookupIndex((DoorsRecord)view, 268435470), new char[]{'\r'}, null, doc);
   }

   public static ArrayList getFontColors(SheetView view, ComposeElement element) {
      STAttrStyleManager manager = CellTextUtil.getAttributeStyleManager2(view);
      Document2 doc = CellTextUtil.getDocument2(view);
      long offset = element.getStartOffset(doc);
      long endOffset = element.getEndOffset(doc);
      // The last char sits one before the end offset, and an end offset of 0 is clamped to 0, so a
      // leaf is still read when the start offset is also 0.
      long lastOffset = endOffset > 0L ? endOffset - 1L : 0L;
      ArrayList colors = new ArrayList();

      // One color is added per leaf, in document order, with each step moving forward by that
      // leaf's length.
      while(offset <= lastOffset) {
         Paragraph leaf = doc.getLeaf(offset);
         offset += leaf.getLength(doc);
         colors.add(manager.getFontColor(leaf));
      }

      return colors;
   }

   public static void updateCellElement(CellAttribute cell, DoorsRecord sheet) {
      Object value = cell.getCellValue();
      // Only values that are compose elements are updated. Their document comes from the sheet's
      // text editor of kind 7, the same number this class passes to createElementFromRows.
      if (value instanceof ComposeElement) {
         ComposeElement element = (ComposeElement)value;
         Document2 doc = ContentTypeUtil.getManager().getTextEditor(sheet, 7).getDocument();
         ElementTreeUtil.applyOffsetUpdate(doc, element, element.getStartOffset(doc));
      }
   }

   /**
    * Resets the range from start up to but not including end to the default set that
    * applyFullStyle returns for a null style.
    */
   public static void clearAttributes(SheetView view, long start, long end) {
      Document2 doc = CellTextUtil.getDocument2(view);
      SimpleAttributeSet defaults = new SimpleAttributeSet(new short[]{-9, 0, 0});
      doc.setLeafAttributes(start, end - start, defaults);
   }

   public static void setAttributes(SheetView view, long start, long end, AttributeSet2 attrs) {
      Document2 doc = CellTextUtil.getDocument2(view);
      doc.setLeafAttributes(start, end - start, attrs);
   }

   public static void removeElement(SheetView view, Paragraph element) {
      Document2 doc = CellTextUtil.getDocument2(view);
      removeLeaf(doc, element);
   }

   public static void removeRange(SheetView view, Paragraph element, long start, long end) {
      Document2 doc = CellTextUtil.getDocument2(view);
      removeRangeInDoc(doc, element, start, end);
   }

   public static void replaceContent(SheetView view, Paragraph element, long start, long end, String text) {
      Document2 doc = CellTextUtil.getDocument2(view);
      // start and end are relative to the element and are shifted by its start offset. For an
      // element at 100, start 2 and end 5 remove offsets 102 to 105, and the text goes in at 102.
      long elementStart = element.getStartOffset(doc);
      start += elementStart;
      // The attributes of the first replaced char are read before the removal so the new text
      // keeps them; with no leaf there, attrs stays null.
      Paragraph leaf = doc.getLeaf(start);
      AttributeSet2 attrs = null;
      if (leaf != null) {
         attrs = leaf.getAttributes();
      }

      end += elementStart;
      removeRange(view, element, start, end);
      insertText(view, element, start, text, attrs);
   }

   public static void insertText(SheetView view, Paragraph element, long offset, String text, AttributeSet2 attrs) {
      Document2 doc = CellTextUtil.getDocument2(view);
      // A TextLeafElement takes the chars into itself at offset and ignores attrs, a
      // ComposeElement inserts through the document with attrs, and any other paragraph type is
      // left as it is.
      if (element instanceof TextLeafElement) {
         ((TextLeafElement)element).insertChars((int)offset, text.toCharArray());
      } else if (element instanceof ComposeElement) {
         doc.insertString(offset, text, attrs);
      }
   }

   public static void insertQuote(SheetView view, Paragraph element, AttributeSet2 attrs) {
      Document2 doc = CellTextUtil.getDocument2(view);
      // The apostrophe goes in at the element's start offset, ahead of its existing text.
      long offset = element.getStartOffset(doc);
      insertText(view, element, offset, "'", attrs);
   }

   /**
    * Uses mode 0, so bold and italic arrive through the combined type. The starting attributes are
    * those of the element's first leaf, and only that leaf receives the result, through
    * setElementAttributes.
    */
   public static void applyStyleToElement(SheetView view, ComposeElement element, TextStyle style) {
      Document2 doc = CellTextUtil.getDocument2(view);
      long offset = element.getStartOffset(doc);
      AttributeSet2 current = getLeafAt(view, offset);
      AttributeSet2 styled = applyStyle(view, style, 0, current);
      setElementAttributes(view, element, styled);
   }

   public static void setElementAttributes(SheetView view, ComposeElement element, AttributeSet2 attrs) {
      Document2 doc = CellTextUtil.getDocument2(view);
      long offset = element.getStartOffset(doc);
      Paragraph leaf = doc.getLeaf(offset);
      // Covers only the leaf at the element's start offset, from that offset to the offset plus
      // the leaf's length, not the whole element.
      setLeafAttributes2(doc, offset, offset + leaf.getLength(doc), attrs);
   }

   public static void setLeafAttributes2(Document2 doc, long start, long end, AttributeSet2 attrs) {
      doc.setLeafAttributes(start, end - start, attrs);
   }

   public static void removeLeaf(Document2 doc, Paragraph element) {
      long offset = element.getStartOffset(doc);
      // Removes exactly one char at the element's start offset.
      removeRangeInDoc(doc, element, offset, offset + 1L);
   }

   public static void removeRangeInDoc(Document2 doc, Paragraph element, long start, long end) {
      // For a TextLeafElement, start and end are narrowed to int and used as positions in its own
      // chars; for a ComposeElement they are document offsets and the length removed is end -
      // start.
      if (element instanceof TextLeafElement) {
         ((TextLeafElement)element).deleteRange((int)start, (int)end - (int)start);
      } else if (element instanceof ComposeElement) {
         doc.remove(start, end - start);
      }
   }

   // Undoes mergeRows using the value it returned.
   public static void splitRows(ComposeElement element, Document2 doc, long merged) {
      // -1 is what mergeRows returns for a one-row element, so it means nothing was merged.
      if (merged != -1L) {
         doc.writeLock();
         // The cast keeps the low 32 bits, which hold the last row, and the shift gives the first
         // row's original cell count. For example, (3 << 32) + 7 yields endRow 7 and columnCount
         // 3.
         int endRow = (int)merged;
         int columnCount = (int)(merged >> 32);

         try {
            DoorsRecord sheet = element.getSheet();
            int row = (int)element.getStartIndex(doc);
            int cellCount = CodeClassifier.getSuperRowAt(sheet, row);
            // The end row is restored first; then cellCount - columnCount cells from columnCount
            // on are dropped from the first row. A merged row of 5 cells that had 3 before merging
            // loses 2.
            element.setEndRow(endRow);
            CodeClassifier.setRangeValues(doc, element, sheet, row, columnCount, cellCount - columnCount, null); // choice: with null data this form removes the given cells from the column on (body), taking the cells mergeRows appended back out of the first row

            // Writes '\n' back as the final char of the last cell of each row before endRow, in
            // place of the space mergeRows put there.
            for(; row < endRow; ++row) {
               int count = CodeClassifier.getSuperRowAt(sheet, row);
               TextLeafElement cell = (TextLeafElement)CodeClassifier.getCell(sheet, row, count - 1);
               char[] chars = cell.getCharsRaw();
               chars[chars.length - 1] = '\n';
            }

            ((TextRangeElement)element.getChildOfIndex(doc, element.getStartIndex(doc))).setEndPos(((TextRangeElement)element.getChildOfIndex(doc, element.getStartIndex(doc) + 1L)).getStartPos());
         } finally {
            doc.writeUnlock();
         }

      }
   }

   /**
    * Resets attributes only over the leaf at the element's start, while clearElementText covers
    * the span from the element's start offset to its end offset.
    */
   public static void clearElement(SheetView view, ComposeElement element) {
      Document2 doc = CellTextUtil.getDocument2(view);
      long offset = element.getStartOffset(doc);
      Paragraph leaf = doc.getLeaf(offset);
      long length = leaf.getLength(doc);
      clearAttributes(view, offset, offset + length);
   }

   public static void resetElementStyle(SheetView view, ComposeElement element, TextStyle style) {
      // Starting from an empty set means the result holds only what applyFullStyle writes, and it
      // is applied over the element's whole length.
      SimpleAttributeSet empty = new SimpleAttributeSet();
      AttributeSet2 attrs = applyFullStyle(view, style, empty);
      Document2 doc = CellTextUtil.getDocument2(view);
      doc.setLeafAttributes(element.getStartOffset(doc), element.getLength(doc), attrs);
   }

   public static void clearElementText(SheetView view, ComposeElement element) {
      Document2 doc = CellTextUtil.getDocument2(view);
      long start = element.getStartOffset(doc);
      long end = element.getEndOffset(doc);
      clearAttributes(view, start, end);
   }
}
