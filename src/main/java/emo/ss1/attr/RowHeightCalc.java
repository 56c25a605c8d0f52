/*
 * Computes automatic row heights and column widths for sheet cells and writes them to a sheet
 * view. getCellAutoHeight sizes one cell by its value kind (viewport, picture, chart or text) and
 * caches text heights in the workbook's StyleAttrCache. The row fitters take the largest cell
 * height in a row and raise it to row, column or default style heights from getTextHeight.
 * getTextHeight memoizes font heights in a static 128-slot cache keyed by font hashes, and adds
 * style padding from a static table on every call. Every caller that looks up merged ranges clones
 * the sheet's list first, because findOverlappingRange removes ranges outside the area being
 * scanned; when bit 4 of flags is set the autoFit methods collect each change in a CompoundEdit
 * that they end and return, and otherwise they return null.
 */
package emo.ss1.attr;

import emo.style.PictureObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontConstants;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.MeasureUtil;
import emo.commonkit.CellCache;
import app.doors.DefaultAttrs;
import app.doors.CellRange;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.book.model.ValueWrapper;
import emo.book.model.TableCursor;
import emo.book.model.AutoStatusHolder;
import emo.book.model.SheetViewport;
import emo.style.TextStyle;
import emo.sheet.StyledCell;
import emo.sheet.StyleAttrCache;
import emo.sheet.Cell;
import emo.book.model.Sheet;
import emo.sheet.WorkBook;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.font.cache.FallbackFontMetrics;
import emo.ss.font.cache.FontCache;
import emo.simpletext.layout.CharStyle;
import emo.chart.attr.ChartObject;
import emo.commonkit.media.MediaObject;
import emo.resource.icon.IconStrings;
import emo.ss.model.undo.ExtendEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.CompoundEdit;

import java.util.Arrays;
import java.util.Vector;

/**
 * Holds only static methods and static state; the font-height cache fields below are shared by
 * every caller of getTextHeight.
 */
public class RowHeightCalc {
   /**
    * A row is chosen by a style's flagOneIndex or flagFourIndex, and a column by scaleToIndex,
    * which yields 0 through 8 to match the nine entries per row; getCellPadding multiplies the
    * entry by pixelsPerPoint.
    */
   private static double[][] paddingTable = new double[][]{
      {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
      {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
      {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
      {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
      {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
      {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
      {0.999, 0.875, 0.749, 0.0, 1.875, 2.999, 4.125, 0.0, 0.0},
      {1.749, 1.625, 1.499, 0.0, 3.375, 5.249, 7.125, 0.0, 0.0},
      {0.0, 0.0, 0.0, 0.0, 1.125, 1.499, 1.875, 2.625, 3.375},
      {0.0, 0.0, 0.0, 0.0, 1.125, 1.499, 1.875, 2.625, 3.375},
      {0.0, 0.0, 0.0, 0.0, 1.875, 2.249, 2.625, 3.375, 4.499},
      {0.999, 1.625, 0.749, 1.0, 1.125, 1.499, 2.625, 4.125, 5.625},
      {0.999, 1.625, 0.749, 1.0, 1.125, 1.499, 2.625, 4.125, 5.625},
      {0.999, 0.875, 1.499, 1.749, 1.875, 2.249, 4.125, 6.375, 0.0},
      {1.375, 1.249, 1.125, 1.749, 1.499, 1.875, 2.249, 2.999, 3.749},
      {1.375, 1.249, 1.125, 1.749, 1.499, 1.875, 2.249, 2.999, 3.749},
      {2.125, 1.999, 1.875, 2.499, 2.625, 3.375, 4.125, 5.625, 7.125},
      {0.0, 0.0, 1.125, 0.0, 1.499, 0.0, 0.0, 0.0, 0.0},
      {0.0, 0.0, 1.875, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0},
      {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.125, 0.0, 0.0},
      {0.0, 0.0, 1.499, 0.0, 1.875, 2.249, 2.625, 3.375, 4.125},
      {0.0, 0.0, 1.499, 0.0, 1.875, 2.249, 2.625, 3.375, 4.125},
      {0.0, 0.0, 0.0, 0.0, 0.375, 0.749, 1.125, 1.875, 2.625},
      {0.0, 0.0, 0.0, 0.0, 0.375, 0.749, 1.125, 1.875, 2.625}
   };
   private static float[][] standardWidths = new float[][]{{8.25F, 11.25F, 12.0F, 12.75F, 15.0F, 15.75F, 18.75F, 20.25F, 23.25F, 26.25F, 27.75F, 30.75F, 33.0F, 35.25F, 45.75F, 61.5F, 91.5F}, {9.0F, 10.5F, 11.25F, 12.0F, 13.5F, 14.25F, 18.75F, 20.25F, 22.5F, 25.5F, 27.0F, 31.5F, 33.75F, 35.25F, 46.5F, 61.5F, 92.25F}};
   /**
    * Allocated by the first storeCache call; lookupCache cannot read it while it is still null,
    * because cacheSize is 0 until then and its loop does not run.
    */
   private static long[] cacheKeys;
   /**
    * Parallel to cacheKeys: slot i holds the unpadded font height stored under key i, and
    * cacheHits[i] counts the lookups that found it, which storeCache uses to choose a slot to
    * overwrite.
    */
   private static int[] cacheValues = new int[128];
   private static int[] cacheHits = new int[128];
   /**
    * Number of filled slots, from 0 to 128; lookups ignore every slot at or beyond it.
    */
   private static short cacheSize;

   /**
    * Truncates ratio times four and maps that quarter count to a paddingTable column: 1.5 gives 6
    * and column 4, while 0.8 gives 3.2, truncated to 3, and column 2. Counts without their own
    * case, including 5 and 7, fall to column 0.
    */
   private static int scaleToIndex(float scale) {
      int quarters = (int)(scale * 4.0F);
      switch (quarters) {
         case 2:
            return 1;
         case 3:
            return 2;
         case 4:
            return 3;
         case 5:
         case 7:
         default:
            return 0;
         case 6:
            return 4;
         case 9:
            return 5;
         case 12:
            return 6;
         case 18:
            return 7;
         case 24:
            return 8;
      }
   }

   /**
    * Linear search of the filled slots. A hit increments that slot's hit count, which makes
    * storeCache less likely to overwrite it; -1 tells getTextHeight that the key is absent.
    */
   private static int lookupCache(long key) {
      for (int index = 0; index < cacheSize; index++) {
         if (key == cacheKeys[index]) {
            cacheHits[index]++;
            return cacheValues[index];
         }
      }

      return -1;
   }

   /**
    * Returns the line height of a style's fonts plus its padding, or 0 for a null style. The font
    * part is worked out once per key and cached without padding, so getCellPadding is applied on
    * every call, hits included.
    */
   public static int getTextHeight(TextStyle style) {
      if (style == null) {
         return 0;
      } else {
         // the two font hashes together form the cache key
         long key = ((long)style.fontObjEa.hashCode() << 32) | (style.fontObj.hashCode() & 0xFFFFFFFFL);
         int height = lookupCache(key);
         // On a miss the font set is built at scale 1, and the height is the larger of the base
         // font's and the cjk font's heights; each side uses the platform height when
         // FontFileParseKit flags its family hash, and the regular height for the filled CharStyle
         // otherwise.
         if (height < 0) {
            FontFamilyGroup fontSet = (FontFamilyGroup)getCellFont(style, 1.0F);
            FallbackFontMetrics metrics = FontCache.getFontSetWrapper(fontSet);
            CharStyle charStyle = style.fillCharStyle(new CharStyle());
            height = (int)Math.max(FontFileParseKit.isAddSpecialHeightFont(fontSet.normalFamily.familyHash) ? metrics.baseFont.getPlatformHeight(charStyle) : metrics.baseFont.getHeightFor(charStyle), FontFileParseKit.isAddSpecialHeightFont(fontSet.asianFamily.familyHash) ? metrics.cjkFont.getPlatformHeight(charStyle) : metrics.cjkFont.getHeightFor(charStyle));
            storeCache(key, height);
         }

         return height + getCellPadding(style);
      }
   }

   /**
    * Returns 16 times the style type for cells in the holder's row between its start and end
    * columns, and 0 elsewhere or when there is no holder. A null style counts as type 0, which is
    * treated as 1, and type 3 gives 0; for example, type 2 gives 32.
    */
   public static int getBorderWidth(SheetView sheet, int row, int col, AutoStatusHolder holder) {
      if (holder == null) {
         return 0;
      } else {
         if (row == holder.getRow() && col <= holder.getEndCol() && col >= holder.getStartCol()) {
            TextStyle style = sheet.getStyleAt(row, col);
            int type = style != null ? style.type : 0;
            if (type == 3) {
               return 0;
            } else {
               if (type == 0) {
                  type = 1;
               }

               return 16 * type;
            }
         } else {
            return 0;
         }
      }
   }

   /**
    * Returns the width a cell needs, or -1 when there is nothing to measure: no cell, a null or
    * empty value, content type 0 or 2, or a type-6 style whose right-hand neighbour is also type 6
    * and holds no value. After that, the kind of value decides where the width comes from. Media,
    * direct pictures and wrapped pictures return their width unchanged, and every other path adds
    * 1.
    */
   public static int getAutoFitWidth(SheetView sheet, int row, int col, boolean exact) {
      CellAttribute cell = sheet.getCell(row, col);
      if (cell == null) {
         return -1;
      } else {
         Object value = cell.getCellValue();
         if (value != null && !value.equals("")) {
            int contentType = sheet.getContentType(row, col);
            if (contentType != 0 && contentType != 2) {
               TextStyle style = sheet.getEffectiveStyleAt(row, col);
               if (style != null && style.type == 6) {
                  TextStyle nextStyle = sheet.getEffectiveStyleAt(row, col + 1);
                  if (nextStyle != null && nextStyle.type == 6 && sheet.getCellValue(row, col + 1) == null) {
                     return -1;
                  }
               }

               if (value instanceof MediaObject) {
                  return SheetLayoutUtil.getColumnWidthForRender(sheet, row, col, exact);
               } else if (value instanceof PictureObject) {
                  PictureObject picture = (PictureObject)value;
                  // A picture in a StyledCell that does not shrink keeps its own width; any other
                  // picture cell falls back to the sheet's default column width.
                  if (cell instanceof StyledCell && !((StyledCell)cell).isShrink()) {
                     return picture.getPictureWidth();
                  } else {
                     return sheet.getDefaultColumnWidth();
                  }
               } else {
                  // Wrapped values are unwrapped before the remaining checks. A wrapped picture
                  // gets the default column width whatever the cell's shrink setting is.
                  if (value instanceof ValueWrapper) {
                     value = ((ValueWrapper)value).getValue();
                     if (value instanceof PictureObject) {
                        return sheet.getDefaultColumnWidth();
                     }
                  }

                  int width;
                  if (value instanceof SheetViewport) {
                     SheetViewport viewport = (SheetViewport)value;
                     // A viewport without its own width is sized to the icon title string drawn in
                     // the workbook's default font at scale 1, plus 16.
                     if (viewport.hasWidth()) {
                        width = viewport.getWidth();
                     } else {
                        width = CellTextUtil.getStringWidth(emo.commonkit.font.FontCache.getFontMetrics((FontFamilyGroup)getCellFont(((WorkBook)sheet.getOwner()).defAttr, 1.0F)), IconStrings.iconTitle) + 16;
                     }
                  } else {
                     // Values that are neither viewports nor charts are sized by the sheet's
                     // render layout and returned at once with 1 added.
                     if (!(value instanceof ChartObject)) {
                        return SheetLayoutUtil.getColumnWidthForRender(sheet, row, col, exact) + 1;
                     }

                     // Charts get a fixed 200 points converted to pixels; if pixelsPerPoint were
                     // 1.5, this would be 300, returned as 301.
                     width = (int)(200.0F * MeasureUtil.pixelsPerPoint);
                  }

                  // A viewport width of -1 is returned as -1 instead of being turned into 0.
                  return width != -1 ? width + 1 : width;
               }
            } else {
               return -1;
            }
         } else {
            return -1;
         }
      }
   }

   /**
    * Computes one row's height for the batch fitters. A row with no cells and no row style simply
    * takes maxColumnHeight. Otherwise the height starts from the row style's text height. In
    * unstyled rows each empty cell adds its column's style height, and each non-empty cell is
    * measured by getCellAutoHeight whenever isSameStyle says it needs it.
    */
   private static int calcRowAutoHeight(SheetView sheet, int row, int[] columnHeights, int maxColumnHeight, Vector<CellRange> mergedRanges, int firstRow, int lastRow) {
      int rowStyle = sheet.getRowAttr(row);
      int lastCol = sheet.getColumnCount(row) - 1;
      if (lastCol < 0 && rowStyle == -1) {
         return maxColumnHeight;
      } else {
         int columnCount = columnHeights != null ? columnHeights.length : 0;
         int height = 0;
         if (rowStyle != -1 && lastCol < 16383) {
            height = getTextHeight(((WorkBook)((emo.ss1.SheetView)sheet).context).libSet.rowAt(rowStyle));
         }

         CellAttribute measured = null;

         // columnHeights comes from computeMaxWidths: one style height per column, 0 for unstyled
         // columns, and possibly a trailing default-style entry. Only empty cells whose column
         // falls inside the array contribute.
         for (int col = 0; col <= lastCol; col++) {
            CellAttribute cell = sheet.getCell(row, col);
            if (cell == null) {
               if (rowStyle == -1 && col < columnCount) {
                  int columnHeight = columnHeights[col];
                  if (height < columnHeight) {
                     height = columnHeight;
                  }
               }
            } else {
               WorkBook book = (WorkBook)((emo.ss1.SheetView)sheet).context;
               // measured is the last cell actually measured. isSameStyle returns true when the
               // new cell must be measured, so cells it rejects add nothing beyond the height
               // already taken.
               if (isSameStyle(measured, cell, sheet, book.libSet)) {
                  // Merged ranges are searched over rows firstRow to lastRow and all columns, and
                  // ranges outside that block are removed from the caller's list; this is why
                  // every caller passes a clone.
                  int cellHeight = getCellAutoHeight(book, sheet, row, col, findOverlappingRange(mergedRanges, firstRow, lastRow, 0, 16383, row, col));
                  if (cellHeight > height) {
                     height = cellHeight;
                  }

                  measured = cell;
               }
            }
         }

         // unstyled rows also take the heights of the styled columns past the last used cell
         if (rowStyle == -1 && height < maxColumnHeight) {
            // When the row ends before the styled columns do, every column height past lastCol is
            // checked, including the trailing default-style entry; otherwise only the last entry
            // is added in. For example, with heights [0, 0, 18, 0, 15] and lastCol 1, indices 4
            // down to 2 are scanned and the row gets at least 18.
            int lastIndex = columnCount - 1;
            if (lastCol < lastIndex || lastCol >= 16383) {
               for (int index = lastIndex; index > lastCol; index--) {
                  height = Math.max(height, columnHeights[index]);
               }

               return height;
            } else {
               return Math.max(height, columnHeights[lastIndex]);
            }
         } else {
            return height;
         }
      }
   }

   /**
    * Returns the height one cell needs. A cell inside a merged range that spans more than one row
    * gets the sheet's default row height, and an empty cell gets its style's text height. Any
    * other value is sized by its kind, with the style's padding added.
    */
   static int getCellAutoHeight(Workbook book, SheetView sheet, int row, int col, CellRange mergedRange) {
      CellAttribute cell = sheet.getCell(row, col);
      if (mergedRange != null && mergedRange.getStartRow() != mergedRange.getEndRow()) {
         return sheet.getDefaultRowHeight();
      } else {
         TableCursor libSet = book.getLibSet();
         TextStyle style = AttrOps.getLibAttr(libSet, sheet, row, col);
         // Unless the workbook's FC flag is 9, a cell in a single-row merged range whose style is
         // keepTogether or hidden is sized by its font alone, and its content is ignored.
         if (book.getFCFlag() != 9 && mergedRange != null && style != null && (style.keepTogether || style.hidden)) {
            return getTextHeight(style);
         } else if (cell != null && cell.getCellValue() != null && !cell.getCellValue().equals("")) {
            short padding = getCellPadding(style);
            Object value = cell.getCellValue();
            if (value instanceof ValueWrapper) {
               value = ((ValueWrapper)value).getValue();
            }

            if (value instanceof SheetViewport) {
               SheetViewport viewport = (SheetViewport)value;
               int viewportHeight = viewport.getHeight();
               // Integer.MAX_VALUE marks a viewport without its own height, which then takes the
               // default row height.
               if (viewportHeight == Integer.MAX_VALUE) {
                  return padding + sheet.getDefaultRowHeight();
               } else {
                  return padding + viewportHeight;
               }
            } else if (value instanceof PictureObject) {
               PictureObject picture = (PictureObject)value;
               if (cell instanceof StyledCell && !((StyledCell)cell).isShrink()) {
                  return padding + picture.getPictureHeight();
               } else {
                  return padding + sheet.getDefaultRowHeight();
               }
            } else if (value instanceof ChartObject) {
               // Charts use a fixed 120 points converted to pixels, plus 2 and the padding.
               return padding + 2 + (int)(120.0F * MeasureUtil.pixelsPerPoint);
            } else {
               // Text heights are cached in the workbook's StyleAttrCache under the value, the
               // style index and the column width, so the same text in the same style at the same
               // width is laid out only once; findCachedIndex returns -1 when there is no entry.
               int columnWidth = sheet.getColumnWidth(col, true);
               int attrIndex = cell.getAttrIndex();
               // A cell with its own style index is keyed by that index. A StyledCell is cached
               // through a cell that CellCache builds from the value and index; any other cell is
               // cached as itself.
               if (attrIndex >= 1) {
                  StyleAttrCache cache = (StyleAttrCache)libSet;
                  int height = cache.findCachedIndex(value, attrIndex, columnWidth);
                  if (height == -1) {
                     height = SheetLayoutUtil.getTextRowHeight(sheet, row, col, false) + padding;
                     if (cell instanceof StyledCell) {
                        cache.cacheCell((Cell)CellCache.getCellWithAttr(value, attrIndex), columnWidth, height);
                     } else {
                        cache.cacheCell((Cell)cell, columnWidth, height);
                     }
                  }

                  return height;
               } else {
                  // A cell without its own index uses the sheet's index for its position, or the
                  // workbook's bookAttrIndex when that is below 1, so such cells share one cache
                  // key for each value and width.
                  int cellAttr = sheet.getAttrIndex(row, col);
                  if (cellAttr < 1) {
                     cellAttr = ((WorkBook)book).bookAttrIndex;
                  }

                  StyleAttrCache cache = (StyleAttrCache)libSet;
                  int cachedHeight = cache.findCachedIndex(value, cellAttr, columnWidth);
                  if (cachedHeight != -1) {
                     return cachedHeight;
                  } else {
                     // Padding is added before caching, so a cached height already includes it and
                     // a hit returns it unchanged.
                     int height = SheetLayoutUtil.getTextRowHeight(sheet, row, col, false) + padding;
                     cache.cacheCell((Cell)CellCache.getCellWithAttr(value, cellAttr), columnWidth, height);
                     return height;
                  }
               }
            }
         } else {
            // A cell with no value or an empty string is sized by its style's font height plus
            // padding, or gets the default row height when no style is found.
            return style == null ? sheet.getDefaultRowHeight() : getTextHeight(style);
         }
      }
   }

   /**
    * Builds the font set for a style from fontObj, fontObjEa, fontObjDefault, a secondary font,
    * and the linked fonts FontCache finds for fontName and fontNameEa. If a linked font is
    * missing, fontObj or fontObjEa takes its place. The linked fonts are requested at the size
    * times pixelsPerPoint, but the secondary font is requested at fontSize as given. The set is
    * scaled only when scale is not 1.
    */
   public static com.android.a.a.k getCellFont(TextStyle style, float scale) {
      int fontStyle = style.fontObj.j();
      com.android.a.a.k linkedFont = FontCache.getLinkedFont(
         style.fontName, fontStyle, style.fontSize * MeasureUtil.pixelsPerPoint
      );
      if (linkedFont == null) {
         linkedFont = style.fontObj;
      }

      com.android.a.a.k linkedEaFont = FontCache.getLinkedFont(
         style.fontNameEa, fontStyle, style.fontSize * MeasureUtil.pixelsPerPoint
      );
      com.android.a.a.k secondaryFont = FontCache.getFont(
         style.fontSecondary, fontStyle, style.fontSize
      );
      if (linkedEaFont == null) {
         linkedEaFont = style.fontObjEa;
      }

      // a font that is not installed is replaced by the default one
      com.android.a.a.k baseFont = style.fontObj;
      if (style.fontName.equals(FontConstants.REPLACEABLE_FONT)
         && !FontFileParseKit.familyCache.containsKey(FontConstants.REPLACEABLE_FONT)) {
         baseFont = CellTextUtil.createFont(DefaultAttrs.DEFAULT_FONT_NAME, style.fontObj.j(), style.fontSize);
      }

      FontFamilyGroup fontSet = FontCache.buildFontSet(
         baseFont,
         style.fontObjEa,
         style.fontObjDefault,
         secondaryFont,
         linkedFont,
         linkedEaFont
      );
      return scale != 1.0F ? FontCache.scaleFontSet(fontSet, scale) : fontSet;
   }

   /**
    * Returns the range that contains the given row and column, or null. As it goes, it removes
    * from the list every range that lies wholly outside rows startRow to endRow and columns
    * startCol to endCol. The scan runs from the end, so removing index i leaves the indices still
    * to be visited unchanged. It stops at the first match, so ranges before that match are not
    * pruned on this call.
    */
   private static CellRange findOverlappingRange(
      Vector<CellRange> ranges, int startRow, int endRow, int startCol, int endCol, int row, int col
   ) {
      if (ranges == null) {
         return null;
      } else {
         for (int index = ranges.size() - 1; index >= 0; index--) {
            CellRange range = ranges.get(index);
            int rangeStartRow = range.getStartRow();
            int rangeEndRow = range.getEndRow();
            int rangeStartCol = range.getStartColumn();
            int rangeEndCol = range.getEndColumn();
            // ranges outside the area are dropped so later lookups are shorter
            if (rangeStartRow > endRow || rangeEndRow < startRow || rangeStartCol > endCol || rangeEndCol < startCol) {
               ranges.remove(index);
            } else if (rangeStartRow <= row && rangeEndRow >= row && rangeStartCol <= col && rangeEndCol >= col) {
               return range;
            }
         }

         return null;
      }
   }

   /**
    * Refits every used row of the sheet. When the default height is not custom, it is first reset
    * to the tallest of the default style's text height and each styled column's text height, or to
    * -1 when none of them has an index of 1 or more. Rows are then visited from the bottom up.
    */
   public static Edit autoFitRows(SheetView sheet, int flags) {
      CompoundEdit compound = null;
      if ((flags & 4) != 0) {
         compound = new CompoundEdit();
      }

      int defaultStyle = sheet.getDefaultAttrIndex();
      if (!sheet.isDefaultHeightCustom()) {
         TableCursor libSet = sheet.getWorkbook().getLibSet();
         int defaultHeight = defaultStyle >= 1 ? getTextHeight(libSet.rowAt(defaultStyle)) : -1;

         for (int col = sheet.getColumnCount(-1) - 1; col >= 0; col--) {
            int columnStyle = sheet.getColumnAttrIndex(col);
            if (columnStyle >= 1) {
               defaultHeight = Math.max(defaultHeight, getTextHeight(libSet.rowAt(columnStyle)));
            }
         }

         Edit defaultEdit = sheet.setDefaultRowHeight(defaultHeight, flags);
         if (compound != null) {
            compound.addEdit(defaultEdit);
         }
      }

      int defaultRowHeight = sheet.getDefaultRowHeight();

      for (int row = sheet.getUsedRowCount() - 1; row >= 0; row--) {
         if (!sheet.isRowHidden(row)) {
            int rowStyle = sheet.getRowAttr(row);
            // && binds tighter than ||, so a visible row is refitted when it has a row style of 1
            // or more other than the default, or whenever its height differs from the default,
            // whatever its style; all other rows are left unchanged.
            if (rowStyle >= 1 && rowStyle != defaultStyle || defaultRowHeight != sheet.getRowHeight(row, true)) {
               // Calling getRowHeights for a single row rebuilds the column-height table and the
               // merged-range clone on every call; index 0 holds this row's height.
               int[] heights = getRowHeights(sheet, row, row);
               Edit rowEdit = sheet.setRowHeight(row, heights[0], false, flags);
               if (compound != null) {
                  compound.addEdit(rowEdit);
               }
            }
         }
      }

      if (compound != null) {
         compound.end();
      }

      return compound;
   }

   /**
    * Applies the same refit rule as autoFitRows to rows endRow down to startRow, but leaves the
    * default row height unchanged.
    */
   public static Edit autoFitRowRange(SheetView sheet, int startRow, int endRow, int flags) {
      CompoundEdit compound = null;
      if ((flags & 4) != 0) {
         compound = new CompoundEdit();
      }

      int defaultRowHeight = sheet.getDefaultRowHeight();
      int defaultStyle = sheet.getDefaultAttrIndex();

      for (int row = endRow; row >= startRow; row--) {
         if (!sheet.isRowHidden(row)) {
            int rowStyle = sheet.getRowAttr(row);
            if (rowStyle >= 1 && rowStyle != defaultStyle || defaultRowHeight != sheet.getRowHeight(row, true)) {
               int[] heights = getRowHeights(sheet, row, row);
               Edit rowEdit = sheet.setRowHeight(row, heights[0], false, flags);
               if (compound != null) {
                  compound.addEdit(rowEdit);
               }
            }
         }
      }

      if (compound != null) {
         compound.end();
      }

      return compound;
   }

   /**
    * Applies fitted row heights to the block from startRow to endRow and startCol to endCol, with
    * mode choosing the strategy. Mode 0 walks the rows bottom-up. Mode 1 handles endRow values of
    * 1 and 1048576 on their own, and otherwise refits the used rows. Modes 2 and 3 measure cell by
    * cell. The method returns an ended CompoundEdit, except for the null that mode 0 returns when
    * endCol is below startCol.
    */
   public static Edit applyRowHeightOp(SheetView sheet, int startRow, int startCol, int endRow, int endCol, int mode, int refRow, int refCol) {
      CompoundEdit edit = new CompoundEdit();
      int defaultStyle = sheet.getDefaultAttrIndex();
      switch (mode) {
         case 0: {
            if (endCol < startCol) {
               return null;
            }

            int colCount = endCol - startCol + 1;
            // Each slot keeps, for one column of the block, the style resolved for the previously
            // processed row. Slots start at -3, and a row counts as changed when any column's
            // resolved style differs from its slot.
            int[] lastStyles = new int[colCount];

            for (int index = 0; index < colCount; index++) {
               lastStyles[index] = -3;
            }

            int previousHeight = 0;
            int height = 0;

            while (endRow >= startRow) {
               if (!sheet.isRowHidden(endRow)) {
                  int rowStyle = sheet.getRowAttr(endRow);
                  int currentHeight = sheet.getRowHeight(endRow);
                  boolean stylesChanged = false;
                  int index = 0;

                  for (int col = startCol; col <= endCol; col++) {
                     // A cell's style falls back to the row's, then to the column's (queried as
                     // row -1), and then to the sheet default.
                     int style = sheet.getCellAttrIndex(endRow, col);
                     if (style == -1) {
                        style = rowStyle;
                     }

                     if (style == -1) {
                        style = sheet.getCellAttrIndex(-1, col);
                     }

                     if (style == -1) {
                        style = defaultStyle;
                     }

                     if (lastStyles[index] != style) {
                        lastStyles[index] = style;
                        stylesChanged = true;
                     }

                     index++;
                  }

                  int fitHeight;
                  // A row is measured only when some column's style changed, or when the previous
                  // visible row's original height differs from this row's; otherwise fitHeight is
                  // 0 and the last fitted height is reused. For three rows of height 20 with
                  // identical styles, the bottom row is measured, say to 25, and the two above it
                  // are set to 25 without being measured.
                  if (!stylesChanged && previousHeight == currentHeight) {
                     fitHeight = 0;
                  } else {
                     fitHeight = getRowAutoHeight(sheet, endRow);
                  }

                  // A fit of 0 or less leaves height at its last value.
                  if (fitHeight > 0) {
                     height = fitHeight;
                  }

                  if (height != currentHeight) {
                     // Each change goes through changeRowHeight, and its edit is added to the
                     // compound.
                     edit.addEdit(sheet.changeRowHeight(endRow, height, false));
                  }

                  previousHeight = currentHeight;
               }

               endRow--;
            }
            break;
         }
         case 1: {
            // With endRow equal to 1, the reference cell's fit is compared with a neighbouring
            // row's height: the row above refRow, or the row below when refRow is 0. If they are
            // equal, the sheet is left unchanged.
            if (endRow == 1) {
               int neighborRow = refRow - 1;
               int neighborHeight = sheet.getRowHeight(neighborRow < 0 ? refRow + 1 : neighborRow);
               int fitHeight = getMaxRowFitHeight(sheet, refRow, refCol, refCol);
               if (fitHeight == neighborHeight) {
                  break;
               }

               int refHeight = sheet.getRowHeight(refRow);
               // all other rows share one height
               if (neighborHeight * 1048575 == sheet.getTotalRowHeight() - refHeight) {
                  // Here, unless the neighbour already matches refRow's height, one
                  // HeadersChangeEdit spanning startRow to 1048575 is recorded, and each visible
                  // row in that span is set to the reference fit with flag 2; the individual
                  // setRowHeight results are not added to the edit.
                  if (neighborHeight != refHeight) {
                     edit.addEdit(new ExtendEdit.HeadersChangeEdit(sheet, startRow, 1048575, (byte)4));

                     while (startRow <= 1048575) {
                        if (!sheet.isRowHidden(startRow)) {
                           sheet.setRowHeight(startRow, fitHeight, false, 2);
                        }

                        startRow++;
                     }
                  }
                  break;
               }
            } else if (endRow - 1 == 1048575) {
               int neighborRow = refRow - 1;
               int neighborHeight = sheet.getRowHeight(neighborRow >= 0 ? neighborRow : refRow + 1);
               if (1048576 * neighborHeight == sheet.getTotalRowHeight()) {
                  break;
               }

               int refHeight = sheet.getRowHeight(refRow);
               if (neighborHeight * 1048575 == sheet.getTotalRowHeight() - refHeight) {
                  edit.addEdit(new ExtendEdit.HeadersChangeEdit(sheet, startRow, 1048575, (byte)4));
                  int fitHeight = getMaxRowFitHeight(sheet, neighborRow < 0 ? refRow + 1 : neighborRow, refCol, refCol);
                  if (startRow < refRow) {
                     while (startRow < refRow) {
                        if (!sheet.isRowHidden(startRow)) {
                           sheet.setRowHeight(startRow, fitHeight, false, 2);
                        }

                        startRow++;
                     }
                  }

                  if (endRow > refRow) {
                     for (int row = refRow + 1; row <= 1048575; row++) {
                        if (!sheet.isRowHidden(row)) {
                           sheet.setRowHeight(row, fitHeight, false, 2);
                        }
                     }
                  }
                  break;
               }
            }

            // Otherwise the used rows from startRow through getUsedRowCount are refitted top-down
            // with the same style-change and height-reuse rule as mode 0. One HeadersChangeEdit
            // covers them, and the row changes use flag 0 without adding per-row edits.
            int colCount = endCol - startCol + 1;
            int[] lastStyles = new int[colCount];

            for (int index = 0; index < colCount; index++) {
               lastStyles[index] = -3;
            }

            int usedRows = sheet.getUsedRowCount();
            edit.addEdit(new ExtendEdit.HeadersChangeEdit(sheet, startRow, usedRows, (byte)4));
            int previousHeight = 0;
            int height = 0;

            for (int row = startRow; row <= usedRows; row++) {
               // In this path the row style is read as getCellAttrIndex(row, -1) instead of
               // getRowAttr, and the fallback order is cell, row, column, default.
               int rowStyle = sheet.getCellAttrIndex(row, -1);
               if (!sheet.isRowHidden(row)) {
                  int currentHeight = sheet.getRowHeight(row);
                  boolean stylesChanged = false;
                  int index = 0;

                  for (int col = startCol; col <= endCol; col++) {
                     int style = sheet.getCellAttrIndex(row, col);
                     if (style == -1) {
                        if (rowStyle == -1) {
                           style = sheet.getCellAttrIndex(-1, col);
                           if (style == -1) {
                              style = defaultStyle;
                           }
                        } else {
                           style = rowStyle;
                        }
                     }

                     if (lastStyles[index] != style) {
                        lastStyles[index] = style;
                        stylesChanged = true;
                     }

                     index++;
                  }

                  int fitHeight;
                  if (!stylesChanged && previousHeight == currentHeight) {
                     fitHeight = 0;
                  } else {
                     fitHeight = getRowAutoHeight(sheet, row);
                  }

                  if (fitHeight > 0) {
                     height = fitHeight;
                  }

                  if (height != currentHeight) {
                     sheet.setRowHeight(row, height, false, 0);
                  }

                  previousHeight = currentHeight;
               }
            }

            // The first row past the used area is fitted on its own; if it needs a different
            // height, every row from it through 1048575 is set to that height, hidden rows
            // included.
            int nextRow = usedRows + 1;
            if (nextRow <= 1048575) {
               int nextHeight = getRowAutoHeight(sheet, nextRow);
               if (nextHeight != sheet.getRowHeight(nextRow) && nextRow <= 1048575) {
                  edit.addEdit(new ExtendEdit.HeadersChangeEdit(sheet, startRow, 1048575, (byte)4));

                  for (; nextRow <= 1048575; nextRow++) {
                     sheet.setRowHeight(nextRow, nextHeight, false, 2);
                  }
               }
            }
            break;
         }
         case 2:
         case 3: {
            // Modes 2 and 3 do nothing when endCol is 1. Otherwise each visible row takes the
            // tallest of its cells' heights, measuring a cell only where its attribute index
            // differs from the column before it. The merged ranges come from a clone, because
            // findOverlappingRange prunes the list as the rows advance.
            if (endCol == 1) {
               break;
            }

            Workbook book = sheet.getWorkbook();
            Vector<CellRange> mergedRanges = sheet.getMergedRanges();
            if (mergedRanges != null) {
               mergedRanges = (Vector<CellRange>)mergedRanges.clone();
            }

            while (startRow <= endRow) {
               if (!sheet.isRowHidden(startRow)) {
                  int currentHeight = sheet.getRowHeight(startRow);
                  int lastAttr = -3;
                  int height = -1;

                  for (int col = startCol; col <= endCol; col++) {
                     int attr = sheet.getAttrIndex(startRow, col);
                     if (lastAttr != attr) {
                        int previousHeight = height;
                        height = getCellAutoHeight(
                           book, sheet, startRow, col, findOverlappingRange(mergedRanges, startRow, endRow, startCol, endCol, startRow, col)
                        );
                        if (height <= previousHeight) {
                           height = previousHeight;
                        }

                        lastAttr = attr;
                     }
                  }

                  // A height of -1 leaves the row alone; each change uses flag 260 and is added to
                  // the edit.
                  if (height > -1 && height != currentHeight) {
                     edit.addEdit(sheet.setRowHeight(startRow, height, false, 260));
                  }
               }

               startRow++;
            }
         }
      }

      edit.end();
      return edit;
   }

   /**
    * Refits rows startRow to endRow in order, hidden ones too when includeHidden is set, using one
    * column-height table and one merged-range clone for the whole span. Every processed row is
    * set, even when its height stays the same.
    */
   static Edit autoFitRowSpan(SheetView sheet, int startRow, int endRow, boolean includeHidden, int flags) {
      CompoundEdit compound = (flags & 4) != 0 ? new CompoundEdit() : null;
      int[] columnHeights = computeMaxWidths(sheet);
      int maxColumnHeight = 0;
      if (columnHeights != null) {
         for (int index = columnHeights.length - 1; index >= 0; index--) {
            if (maxColumnHeight < columnHeights[index]) {
               maxColumnHeight = columnHeights[index];
            }
         }
      }

      Vector<CellRange> mergedRanges = sheet.getMergedRanges();
      if (mergedRanges != null) {
         mergedRanges = (Vector<CellRange>)mergedRanges.clone();
      }

      // startRow doubles as the cursor and is passed as firstRow, so merged ranges that end above
      // the current row are pruned from the clone as the loop advances.
      for (; startRow <= endRow; startRow++) {
         if (includeHidden || !sheet.isRowHidden(startRow)) {
            int height = calcRowAutoHeight(sheet, startRow, columnHeights, maxColumnHeight, mergedRanges, startRow, endRow);
            Edit rowEdit = sheet.setRowHeight(startRow, height, false, flags);
            if (compound != null) {
               compound.addEdit(rowEdit);
            }
         }
      }

      if (compound != null) {
         compound.end();
      }

      return compound;
   }

   /**
    * Refits the rows covered by a list of ranges with autoFitRowRange, so each row follows that
    * method's refit rule. Ranges are sorted with RangeComparator and taken from the end of the
    * sorted array. nextRow marks the first row not yet fitted, so overlapping rows are fitted
    * once: if ranges over rows 2–5 and then 4–8 are taken in that order, the second one starts at
    * row 6.
    */
   public static Edit autoFitRangeList(SheetView sheet, Vector ranges, int flags) {
      if (ranges == null) {
         return null;
      } else {
         CompoundEdit compound = null;
         if ((flags & 4) != 0) {
            compound = new CompoundEdit();
         }

         int count = ranges.size();
         CellRange[] sorted = new CellRange[count];
         ranges.copyInto(sorted);
         Arrays.sort(sorted, new SheetUtil.RangeComparator(true));
         int nextRow = 0;

         for (int index = count - 1; index >= 0; index--) {
            int rangeStart = sorted[index].getStartRow();
            int rangeEnd = sorted[index].getEndRow();
            if (rangeStart > nextRow) {
               nextRow = rangeStart;
            }

            if (nextRow <= rangeEnd) {
               Edit rangeEdit = autoFitRowRange(sheet, nextRow, rangeEnd, flags);
               if (compound != null) {
                  compound.addEdit(rangeEdit);
               }

               nextRow = rangeEnd + 1;
            }
         }

         if (compound != null) {
            compound.end();
         }

         return compound;
      }
   }

   public static Edit autoFitRangeSet(
      SheetView sheet, Vector<CellRange> ranges, boolean includeHidden, int flags
   ) {
      return autoFitRangeSetFull(sheet, ranges, includeHidden, false, flags);
   }

   /**
    * Works like autoFitRangeList, but fits rows itself with calcRowAutoHeight. It can skip rows
    * with a custom height (skipCustom), can include hidden rows (includeHidden), and stops at the
    * sheet's used row count.
    */
   public static Edit autoFitRangeSetFull(
      SheetView sheet, Vector<CellRange> ranges, boolean includeHidden, boolean skipCustom, int flags
   ) {
      if (ranges == null) {
         return null;
      } else {
         CompoundEdit compound = null;
         int[] columnHeights = computeMaxWidths(sheet);
         int maxColumnHeight = 0;
         if (columnHeights != null) {
            for (int index = columnHeights.length - 1; index >= 0; index--) {
               if (maxColumnHeight < columnHeights[index]) {
                  maxColumnHeight = columnHeights[index];
               }
            }
         }

         Vector<CellRange> mergedRanges = sheet.getMergedRanges();
         if (mergedRanges != null) {
            mergedRanges = (Vector<CellRange>)mergedRanges.clone();
         }

         if ((flags & 4) != 0) {
            compound = new CompoundEdit();
         }

         int count = ranges.size();
         CellRange[] sorted = new CellRange[count];
         ranges.copyInto(sorted);
         Arrays.sort(sorted, new SheetUtil.RangeComparator(true));
         int maxEndRow = 0;
         int index = count;

         // a whole-sheet or whole-row selection also updates the default height and is handled alone
         while (--index >= 0) {
            CellRange range = sorted[index];
            // maxEndRow covers only the ranges reached before a match stops the scan, and it
            // bounds the rows fitted further down.
            maxEndRow = Math.max(maxEndRow, range.getEndRow());
            int selectionType = CellTextUtil.getSelectionType(
               range.r0(),
               range.c0(),
               range.r1(),
               range.c1()
            );
            if (selectionType == 3 || selectionType == 1) {
               // The new default is maxColumnHeight, the tallest height in the column-style table;
               // includeHidden forces it even over a custom default.
               if (includeHidden || !sheet.isDefaultHeightCustom()) {
                  Edit defaultEdit = sheet.setDefaultRowHeight(maxColumnHeight, flags);
                  if (compound != null) {
                     compound.addEdit(defaultEdit);
                  }
               }

               if (count > 1) {
                  sorted = new CellRange[]{range};
                  count = 1;
               }
               break;
            }
         }

         // Fitting ends at the smaller of the used row count and maxEndRow. The row cursor never
         // moves backwards, so once it passes lastRow no later range can hold a row to fit, and
         // the labelled break ends the whole loop.
         int lastRow = Math.min(sheet.getUsedRowCount(), maxEndRow);
         int row = 0;

         rangeLoop:
         while (--count >= 0) {
            CellRange range = sorted[count];
            int rangeStart = range.getStartRow();
            int rangeEnd = range.getEndRow();
            if (rangeStart > row) {
               row = rangeStart;
            }

            if (row <= rangeEnd) {
               for (; row <= rangeEnd; row++) {
                  if (row > lastRow) {
                     break rangeLoop;
                  }

                  // Merged ranges are searched from the current row to lastRow, so ranges that end
                  // above the row are pruned from the clone as rows advance.
                  if ((!skipCustom || !sheet.isRowHeightCustom(row)) && (includeHidden || !sheet.isRowHidden(row))) {
                     int height = calcRowAutoHeight(sheet, row, columnHeights, maxColumnHeight, mergedRanges, row, lastRow);
                     Edit rowEdit = sheet.setRowHeight(row, height, false, flags);
                     if (compound != null) {
                        compound.addEdit(rowEdit);
                     }
                  }
               }

               row = rangeEnd + 1;
            }
         }

         if (compound != null) {
            compound.end();
         }

         return compound;
      }
   }

   /**
    * Builds the per-column height table used by the row fitters: entry i is the text height of
    * column i's style, and 0 for an unstyled column. The array is sized from the highest styled
    * column; when that column is below 16383, one extra trailing entry holds the default row
    * style's height. With styles on columns 2 and 5, the result is [0, 0, h2, 0, 0, h5, hDefault].
    * With no styled column it is a single default-style height, so the result is never null.
    */
   private static int[] computeMaxWidths(SheetView sheet) {
      int lastCol = sheet.getColumnCount(-1) - 1;
      int[] heights = null;

      for (int col = lastCol; col >= 0; col--) {
         int columnStyle = sheet.getColumnAttrIndex(col);
         if (columnStyle >= 1) {
            if (heights == null) {
               if (col < 16383) {
                  heights = new int[col + 2];
                  heights[col + 1] = getTextHeight(((WorkBook)((emo.ss1.SheetView)sheet).context).libSet.rowAt(((emo.ss1.SheetView)sheet).defaultRowStyleId));
               } else {
                  heights = new int[col + 1];
               }
            }

            heights[col] = getTextHeight(((WorkBook)((emo.ss1.SheetView)sheet).context).libSet.rowAt(columnStyle));
         }
      }

      if (heights == null) {
         heights = new int[1];
         heights[0] = getTextHeight(((WorkBook)((emo.ss1.SheetView)sheet).context).libSet.rowAt(((emo.ss1.SheetView)sheet).defaultRowStyleId));
      }

      return heights;
   }

   /**
    * Returns the auto heights of rows startRow to endRow without applying them, with index 0 for
    * startRow; the column-height table and the merged-range clone are built once per call.
    */
   public static int[] getRowHeights(SheetView sheet, int startRow, int endRow) {
      int[] columnHeights = computeMaxWidths(sheet);
      int maxColumnHeight = 0;
      if (columnHeights != null) {
         for (int index = columnHeights.length - 1; index >= 0; index--) {
            if (maxColumnHeight < columnHeights[index]) {
               maxColumnHeight = columnHeights[index];
            }
         }
      }

      Vector<CellRange> mergedRanges = sheet.getMergedRanges();
      if (mergedRanges != null) {
         mergedRanges = (Vector<CellRange>)mergedRanges.clone();
      }

      int[] heights = new int[endRow - startRow + 1];

      for (int row = startRow; row <= endRow; row++) {
         heights[row - startRow] = calcRowAutoHeight(sheet, row, columnHeights, maxColumnHeight, mergedRanges, row, endRow);
      }

      return heights;
   }

   /**
    * Returns, for each column from startCol to endCol, the widest fit from getAutoFitWidth over
    * rows from startRow up to the smaller of maxRow and the columns' row count minus one, or null
    * when startCol exceeds endCol. Columns for which isColumnVisible or isColumnWidthCustom
    * returns true get -1 and are not measured.
    */
   public static int[] computeTextLineHeights(SheetView sheet, int startRow, int startCol, int maxRow, int endCol, boolean measureEachStyle) {
      if (startCol <= endCol) {
         int lastRow = sheet.getRowCountInColumns(startCol, endCol) - 1;
         if (lastRow >= maxRow) {
            lastRow = maxRow;
         }

         int[] widths = new int[endCol - startCol + 1];

         for (int col = startCol; col <= endCol; col++) {
            if (sheet.isColumnVisible(col) || sheet.isColumnWidthCustom(col)) {
               widths[col - startCol] = -1;
            } else {
               int widestRow = startRow;
               int maxWidth = -1;
               boolean measureNow = measureEachStyle;
               CellAttribute measured = null;
               Object widestValue = null;
               int lastAttr = -1;
               boolean measurable = true;

               // for numbers and booleans only the longest value per style is measured
               for (int row = startRow; row <= lastRow; row++) {
                  CellAttribute cell = sheet.getCell(row, col);
                  // A row whose cell is the same object as the last handled cell is skipped.
                  if (cell != null && cell != measured) {
                     Object value = cell.getCellValue();
                     int attrIndex = cell.getAttrIndex();
                     // A change of attribute index forces a measurement at this row. Between
                     // changes, a run of numbers only tracks the row whose value has the longest
                     // string form, and that row is measured at the next change or after the loop.
                     if (attrIndex != lastAttr) {
                        lastAttr = attrIndex;
                        measureNow = true;
                     }

                     if (value instanceof ValueWrapper) {
                        value = ((ValueWrapper)value).getValue();
                     }

                     if (value instanceof Long || value instanceof Double) {
                        if (widestValue instanceof Long || widestValue instanceof Double) {
                           if (value.toString().length() > widestValue.toString().length()) {
                              widestRow = row;
                              widestValue = value;
                           }
                        } else {
                           widestRow = row;
                           widestValue = value;
                           measureNow = true;
                        }

                        measurable = true;
                     } else if (value instanceof Boolean) {
                        if (!measureNow && !(widestValue instanceof Boolean)) {
                           measurable = true;
                           measureNow = true;
                           widestValue = value;
                        } else {
                           measurable = true;
                        }
                     } else {
                        // Other values are not measured here: they clear the tracked widest value
                        // and mark the column as not measurable, so the measurement after the loop
                        // happens only when the last value seen is a number or a boolean.
                        measurable = false;
                        widestValue = null;
                        measureNow = true;
                     }

                     if (measureNow) {
                        if (measurable) {
                           int width = getAutoFitWidth(sheet, widestRow, col, false);
                           if (width > maxWidth) {
                              maxWidth = width;
                           }
                        }

                        // With measureEachStyle false, later numbers in the same style are only
                        // tracked; with it true, the next cell is measured again and the tracked
                        // value is cleared.
                        measureNow = measureEachStyle;
                        measured = cell;
                        if (measureEachStyle) {
                           widestValue = null;
                        }
                     } else {
                        measured = cell;
                     }
                  }
               }

               if (measurable && widestRow <= lastRow) {
                  int width = getAutoFitWidth(sheet, widestRow, col, false);
                  if (width > maxWidth) {
                     maxWidth = width;
                  }
               }

               widths[col - startCol] = maxWidth;
            }
         }

         return widths;
      } else {
         return null;
      }
   }

   /**
    * Fits column widths, not row heights. Each mode uses the widest cell width from
    * getCellAutoWidth and only ever widens a column; changes use flag 260 unless noted, and only
    * columns for which isColumnVisible returns false are considered.
    */
   public static Edit applyRowHeightOpEx(SheetView sheet, int startRow, int startCol, int endRow, int endCol, int mode, int refRow, int refCol) {
      CompoundEdit edit = new CompoundEdit();
      int defaultStyle = sheet.getDefaultAttrIndex();
      switch (mode) {
         case 0: {
            int rowCount = endRow - startRow + 1;
            // Each slot keeps the style resolved for its row in the previous column, so a cell is
            // measured only when its style differs from its left-hand neighbour's within the
            // block; the fallback order is cell, row, column, default.
            int[] lastStyles = new int[rowCount];

            for (int index = 0; index < rowCount; index++) {
               lastStyles[index] = -3;
            }

            int width = 0;

            for (; startCol <= endCol; startCol++) {
               if (!sheet.isColumnVisible(startCol) && !sheet.isColumnWidthCustom(startCol)) {
                  int columnStyle = sheet.getColumnAttrIndex(startCol);
                  int currentWidth = sheet.getColumnWidth(startCol, true);
                  int maxWidth = 0;
                  int index = 0;

                  for (int row = startRow; row <= endRow; row++) {
                     int style = sheet.getCellAttrIndex(row, startCol);
                     if (style == -1) {
                        style = sheet.getCellAttrIndex(row, -1);
                     }

                     if (style == -1) {
                        style = columnStyle;
                     }

                     if (style == -1) {
                        style = defaultStyle;
                     }

                     if (style != lastStyles[index]) {
                        lastStyles[index] = style;
                        int cellWidth = getCellAutoWidth(sheet, row, startCol);
                        if (cellWidth > maxWidth) {
                           maxWidth = cellWidth;
                        }
                     }

                     index++;
                  }

                  // A column that gave no positive width reuses the width found for the last
                  // measured column.
                  if (maxWidth > 0) {
                     width = maxWidth;
                  }

                  if (width > currentWidth) {
                     edit.addEdit(sheet.setColumnWidth(startCol, width, false, 260));
                  }
               }
            }
            break;
         }
         case 1: {
            // Mode 1 extends the rows by one when that stays within 1048575. When endRow minus one
            // is then 1 or 1048575, columns are sized by the reference cell alone; otherwise cells
            // are measured down the column wherever the resolved style differs from the row above.
            int nextRow = endRow + 1;
            if (nextRow <= 1048575) {
               endRow = nextRow;
            }

            int width = 0;

            for (; startCol <= endCol; startCol++) {
               if (!sheet.isColumnVisible(startCol)) {
                  int columnStyle = sheet.getCellAttrIndex(-1, startCol);
                  int currentWidth = sheet.getColumnWidth(startCol, true);
                  int rowSpan = endRow - 1;
                  Edit columnEdit;
                  if (rowSpan != 1 && rowSpan != 1048575) {
                     int lastStyle = -3;
                     int maxWidth = 0;

                     for (int row = startRow; row <= endRow; row++) {
                        int style = sheet.getCellAttrIndex(row, startCol);
                        if (style == -1) {
                           style = sheet.getCellAttrIndex(row, -1);
                        }

                        if (style == -1) {
                           style = columnStyle;
                        }

                        if (style == -1) {
                           style = defaultStyle;
                        }

                        if (style != lastStyle) {
                           int cellWidth = getCellAutoWidth(sheet, row, startCol);
                           if (cellWidth > maxWidth) {
                              maxWidth = cellWidth;
                           }

                           lastStyle = style;
                        }
                     }

                     if (maxWidth > 0) {
                        width = maxWidth;
                     }

                     if (width <= currentWidth) {
                        continue;
                     }

                     columnEdit = sheet.setColumnWidth(startCol, width, false, 260);
                  } else {
                     int refWidth = getCellAutoWidth(sheet, refRow, refCol);
                     if (refWidth <= currentWidth) {
                        continue;
                     }

                     columnEdit = sheet.setColumnWidth(startCol, refWidth, false, 260);
                  }

                  edit.addEdit(columnEdit);
               }
            }
            break;
         }
         case 2:
         case 3: {
            // With endCol equal to 1 or 16384, the neighbour is the column left of refCol, or the
            // one right of it for column 0. When the total width equals 16384 times the
            // neighbour's width, the reference cell's fit is applied, with flag 4, to every column
            // from startCol through 16383 for which isColumnVisible is false, but only if the fit
            // is wider. The method then returns at once.
            if (endCol == 1 || endCol - 1 == 16383) {
               int neighborCol = refCol - 1;
               int neighborWidth = sheet.getColumnWidth(neighborCol < 0 ? refCol + 1 : neighborCol, true);
               int fitWidth = getCellAutoWidth(sheet, refRow, refCol);
               // all columns share one width
               if (neighborWidth * 16384 == sheet.getTotalColumnWidth()) {
                  if (fitWidth > neighborWidth) {
                     edit.addEdit(new ExtendEdit.HeadersChangeEdit(sheet, startCol, 16383, (byte)8));

                     while (startCol <= 16383) {
                        if (!sheet.isColumnVisible(startCol)) {
                           edit.addEdit(sheet.setColumnWidth(startCol, fitWidth, false, 4));
                        }

                        startCol++;
                     }
                  }

                  edit.end();
                  return edit;
               }
            }

            int rowCount = endRow - startRow + 1;
            int[] lastAttrs = new int[rowCount];

            for (int index = 0; index < rowCount; index++) {
               lastAttrs[index] = -3;
            }

            // The general path widens columns from startCol through endCol plus one, kept within
            // 16383, measuring per row only where the attribute index differs from the column
            // before.
            int nextCol = endCol + 1;
            if (nextCol <= 16383) {
               endCol = nextCol;
            }

            int width = 0;
            int currentWidth = 0;

            for (; startCol <= endCol; startCol++) {
               if (!sheet.isColumnVisible(startCol)) {
                  currentWidth = sheet.getColumnWidth(startCol, true);
                  int maxWidth = 0;
                  int index = 0;

                  for (int row = startRow; row <= endRow; row++) {
                     int attr = sheet.getAttrIndex(row, startCol);
                     if (attr != lastAttrs[index]) {
                        lastAttrs[index] = attr;
                        int cellWidth = getCellAutoWidth(sheet, row, startCol);
                        if (cellWidth > maxWidth) {
                           maxWidth = cellWidth;
                        }
                     }

                     index++;
                  }

                  if (maxWidth > 0) {
                     width = maxWidth;
                  }

                  if (width > currentWidth) {
                     edit.addEdit(sheet.setColumnWidth(startCol, width, false, 260));
                  }
               }
            }

            // After the loop, if the last fitted width exceeds the width the last processed column
            // had before its change, every column after endCol through 16383 is set to that width
            // as well.
            if (width > currentWidth) {
               for (int col = endCol + 1; col <= 16383; col++) {
                  edit.addEdit(sheet.setColumnWidth(col, width, false, 260));
               }
            }
         }
      }

      edit.end();
      return edit;
   }

   /**
    * Fits a row across columns 0 through its column count, capped at 16383, and raises the result
    * to the text height of the row style, or of the sheet default when the row has none. A result
    * of -1 or less becomes the default row height.
    */
   public static int getRowAutoHeight(SheetView sheet, int row) {
      int columnCount = sheet.getColumnCount(row);
      if (columnCount > 16383) {
         columnCount = 16383;
      }

      // getMaxRowFitHeight treats its end column as inclusive, so column columnCount itself is
      // scanned too.
      int height = getMaxRowFitHeight(sheet, row, 0, columnCount);
      int rowStyle = sheet.getRowAttr(row);
      if (rowStyle == -1) {
         rowStyle = sheet.getDefaultAttrIndex();
      }

      if (rowStyle >= 1) {
         int styleHeight = getTextHeight(((WorkBook)((emo.ss1.SheetView)sheet).context).getLibSet().rowAt(rowStyle));
         if (height < styleHeight) {
            height = styleHeight;
         }
      }

      return height <= -1 ? sheet.getDefaultRowHeight() : height;
   }

   /**
    * Measures with exact set to false.
    */
   public static int getCellAutoWidth(SheetView sheet, int row, int col) {
      return getAutoFitWidth(sheet, row, col, false);
   }

   /**
    * Returns a new height for the row judged from columns startCol to endCol, or -1 when the
    * current height should stay. A taller fit is returned as it is. A shorter fit is used only if
    * neither the columns left of startCol nor those after endCol fit exactly the current height,
    * and then the tallest of the three parts is returned. For example, current 30, block 20, left
    * 25 and nothing on the right gives 25, while a left fit of 30 gives -1.
    */
   public static int getFitHeightAdjust(SheetView sheet, int row, int startCol, int endCol) {
      int height = getMaxRowFitHeight(sheet, row, startCol, endCol);
      if (height == -1) {
         return -1;
      } else {
         int currentHeight = sheet.getRowHeight(row);
         if (height == currentHeight) {
            return -1;
         } else if (height < currentHeight) {
            int leftHeight = -1;
            int leftEnd = startCol - 1;
            if (leftEnd >= 0) {
               leftHeight = getMaxRowFitHeight(sheet, row, 0, leftEnd);
               if (leftHeight == currentHeight) {
                  return -1;
               }
            }

            int rightHeight = -1;
            int rightStart = endCol + 1;
            // The right part runs from endCol + 1 through getColumnCount(row) inclusive; when it
            // is empty, its height stays -1 and does not raise the maximum.
            if (rightStart <= sheet.getColumnCount(row)) {
               rightHeight = getMaxRowFitHeight(sheet, row, rightStart, sheet.getColumnCount(row));
               if (rightHeight == currentHeight) {
                  return -1;
               }
            }

            height = Math.max(Math.max(leftHeight, rightHeight), height);
            return height;
         } else {
            return height;
         }
      }
   }

   /**
    * Returns the tallest cell height among columns startCol to endCol of a row, or -1 when no
    * column is measured. Each column's attribute index falls back from the cell to the row style,
    * then the column style, then the sheet default. A column is measured when that index differs
    * from the previous column's, or when isSameStyle reports that the cell needs it.
    */
   static int getMaxRowFitHeight(SheetView sheet, int row, int startCol, int endCol) {
      Vector<CellRange> mergedRanges = sheet.getMergedRanges();
      if (mergedRanges != null) {
         mergedRanges = (Vector<CellRange>)mergedRanges.clone();
      }

      CellAttribute measured = null;
      TableCursor libSet = sheet.getWorkbook().getLibSet();
      int rowStyle = sheet.getRowAttr(row);
      int lastAttr = -1;
      int maxHeight = -1;

      for (int col = startCol; col <= endCol; col++) {
         CellAttribute cell = sheet.getCell(row, col);
         int attrIndex;
         if (cell != null) {
            attrIndex = cell.getAttrIndex();
         } else {
            attrIndex = -1;
         }

         if (attrIndex == -1) {
            if (rowStyle == -1) {
               attrIndex = sheet.getColumnAttrIndex(col);
               if (attrIndex == -1) {
                  attrIndex = sheet.getDefaultAttrIndex();
               }
            } else {
               attrIndex = rowStyle;
            }
         }

         if (lastAttr != attrIndex || isSameStyle(measured, cell, sheet, libSet)) {
            // Merged ranges are searched only in this row, from col to endCol, so ranges left of
            // the current column are pruned from the local clone.
            int height = getCellAutoHeight(sheet.getWorkbook(), sheet, row, col, findOverlappingRange(mergedRanges, row, row, col, endCol, row, col));
            if (height > maxHeight) {
               maxHeight = height;
            }

            lastAttr = attrIndex;
            measured = cell;
         }
      }

      return maxHeight;
   }

   /**
    * The width that fits every used cell of the column, and at least minW (the current column
    * width when no cell gives a width).
    */
   public static int fitColumnWidth(SheetView sheet, int minW, int col) {
      // maxRow is clamped to 0, so a sheet with a negative maxRow still has row 0 scanned.
      return Math.max(minW, getMaxColumnFitWidth(sheet, 0, Math.max(sheet.maxRow(), 0), col));
   }

   /**
    * Scans rows startRow to endRow of one column, skipping a row whose cell is the same object as
    * the last measured one, so consecutive rows without a cell are measured once. Falls back to
    * the column's current width when every measurement returned -1.
    */
   public static int getMaxColumnFitWidth(SheetView sheet, int startRow, int endRow, int col) {
      CellAttribute measured = null;
      int maxWidth = -1;

      for (int row = startRow; row <= endRow; row++) {
         CellAttribute cell = sheet.getCell(row, col);
         if (measured != cell) {
            int width = getAutoFitWidth(sheet, row, col, false);
            if (width > maxWidth) {
               maxWidth = width;
            }

            measured = cell;
         }
      }

      return maxWidth == -1 ? sheet.getCurrentColumnWidth(col) : maxWidth;
   }

   /**
    * Adds up to two padding amounts. One applies when hasFlagOne is set: it reads row flagOneIndex
    * at the column scaleToIndex picks for flagOneRatio. The other works the same way for the
    * flagFour fields, and a negative index skips that part. The sum in points is multiplied by
    * pixelsPerPoint and truncated; for example, index 0 with ratio 1.5 reads column 4, which is
    * 0.375.
    */
   public static short getCellPadding(TextStyle style) {
      if (style == null) {
         return 0;
      } else {
         double padding = 0.0;
         if (style.hasFlagOne && style.flagOneIndex >= 0) {
            padding = paddingTable[style.flagOneIndex][scaleToIndex(style.flagOneRatio)] * MeasureUtil.pixelsPerPoint;
         }

         if (style.hasFlagFour && style.flagFourIndex >= 0) {
            padding += paddingTable[style.flagFourIndex][scaleToIndex(style.flagFourRatio)] * MeasureUtil.pixelsPerPoint;
         }

         return (short)(int)padding;
      }
   }

   /**
    * Stores an unpadded height and is called only after a miss, so keys are not duplicated. While
    * fewer than 128 slots are filled, the entry is appended. Once the cache is full, the slot with
    * the fewest hits (the first one on ties) is overwritten and its count reset to 0.
    */
   private static void storeCache(long key, int value) {
      if (cacheKeys == null) {
         cacheKeys = new long[128];
      }

      // when full, the least used entry is replaced
      if (cacheSize == 128) {
         int fewestHits = Integer.MAX_VALUE;
         int slot = 0;

         for (int index = 0; index < cacheSize; index++) {
            if (cacheHits[index] < fewestHits) {
               fewestHits = cacheHits[index];
               slot = index;
            }
         }

         cacheHits[slot] = 0;
         cacheKeys[slot] = key;
         cacheValues[slot] = value;
      } else {
         cacheHits[cacheSize] = 0;
         cacheKeys[cacheSize] = key;
         cacheValues[cacheSize] = value;
         cacheSize++;
      }
   }

   /**
    * Decides whether a cell must be measured compared with the last measured one; true means
    * measure. The same object gives false, and a null on either side gives true. When both indices
    * are equal, or both below 1, two numbers need measuring only if the previous index's style has
    * hasLeading and the previous formatted text is no longer than the current one. Two strings are
    * skipped when the current index is below 1 and the previous text is longer. Every other pair
    * gives true.
    */
   private static boolean isSameStyle(CellAttribute previous, CellAttribute current, SheetView sheet, TableCursor libSet) {
      if (current == previous) {
         return false;
      } else if (previous == null || current == null) {
         return true;
      } else {
         int previousAttr = previous.getAttrIndex();
         int currentAttr = current.getAttrIndex();
         if (previousAttr == currentAttr || previousAttr < 1 && currentAttr < 1) {
            Object previousValue;
            if (previous.getCellValue() instanceof ValueWrapper) {
               previousValue = ((ValueWrapper)previous.getCellValue()).getValue();
            } else {
               previousValue = previous.getCellValue();
            }

            Object currentValue;
            if (current.getCellValue() instanceof ValueWrapper) {
               currentValue = ((ValueWrapper)current.getCellValue()).getValue();
            } else {
               currentValue = current.getCellValue();
            }

            if (previousValue instanceof Number && currentValue instanceof Number) {
               TextStyle style = libSet.cellAt(previousAttr);
               return style != null && style.hasLeading && CellTextUtil.formatValue(sheet.getWorkbook(), previous, null).length() <= CellTextUtil.formatValue(sheet.getWorkbook(), current, null).length();
            } else if (currentAttr < 1 && previousValue instanceof String && currentValue instanceof String) {
               String previousText = (String)previousValue;
               String currentText = (String)currentValue;
               if (previousText.length() > currentText.length()) {
                  return false;
               }
            }

            return true;
         } else {
            return true;
         }
      }
   }
}
