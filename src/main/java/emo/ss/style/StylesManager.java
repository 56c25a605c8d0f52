/*
 * Keeps the named cell styles of one workbook: the built-in styles, kept in an array indexed by
 * built-in id, and a list whose positions are the style indices stored in cell attributes. The
 * constructor builds the default built-ins and then loads the saved list, letting saved records
 * replace the defaults; save writes the list back to the same row object. Cells carry a style
 * position in their attribute, which the attribute cache decodes with columnOf and rewrites with
 * computeIndex or computeOffset. When styles are merged, pasted from another workbook or imported,
 * those positions are remapped across every sheet.
 */
package emo.ss.style;

import emo.style.FillPainter;
import emo.style.TextStyle;
import emo.commonkit.font.FontConstants;
import emo.commonkit.EditUndoHelper;
import emo.draw.style.defaults.ColorConstants;
import emo.commonkit.format.FormatterFactory;
import app.doors.AttributeTable;
import app.doors.CellRange;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.book.model.TableCursor;
import emo.main.MainApp;
import emo.ss.d.compare.CellFormatComparer;
import emo.sheet.WorkBook;
import emo.ss1.sparse.CellIterator;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.SheetRangeHelper;
import emo.sheet.SheetInfo;
import emo.sheet.BookListener;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.sheet.StyleAttrCache;

import java.util.HashMap;
import java.util.Vector;

/**
 * getFunID returns 1, which is the key other workbooks pass to getFunction to reach this manager
 * when pasting or importing styles.
 */
public class StylesManager implements BookListener, FunctionHandler {

   /**
    * Built-in ids in display order for each style group; each value is a position in both
    * STYLENAMES and builtinIdStyles, read by the matching group getter.
    */
   private final short[] GOOD_BAD_AND_NEUTRAL = new short[]{0, 27, 26, 28},
           DATA_AND_MODEL = new short[]{8, 22, 23, 53, 11, 24, 21, 20, 9, 10},
           TITLES_AND_HEADINGS = new short[]{15, 16, 17, 18, 19, 25},
           THEMED_CELL_STYLES = new short[]{30, 34, 38, 42, 46, 50, 31, 35, 39, 43, 47, 51, 32, 36, 40, 44, 48, 52, 29, 33, 37, 41, 45, 49},
           NUMBER_FORMAT = new short[]{5, 4, 7, 3, 6},
           HIDE_STYLES = new short[]{1, 2, 8, 9, 12, 13, 14};
   /**
    * First position in stylesVec that getIndex scans for a free (null) slot; it moves past each
    * slot handed out, so earlier holes are not reused by that scan.
    */
   private int point;

   /**
    * builtinIdStyles is indexed by built-in id and sized to STYLENAMES; the other arrays are
    * result buffers that the group getters reuse and refill on every call.
    */
   private StyleRecord[] builtinIdStyles, goodBadAndNeutral, dataAndModel, titlesAndHeadings, themedCellStyles, numberFormat;
   /**
    * A record's resolved index is kept equal to its position in stylesVec, and null entries stand
    * for freed positions so later positions keep their meaning; customStyle is the buffer returned
    * by getCustomStyles.
    */
   private Vector<StyleRecord> stylesVec, customStyle;
   /**
    * Set when the loaded style list used the older name-plus-number layout; funChanged then
    * rebases every styled cell instead of merging duplicates.
    */
   private boolean oldStyleVersion = false;
   private Workbook book;

   /**
    * Position equals built-in id: initStyles renames loaded built-ins from this table and
    * getBuiltinId maps a name back to its id.
    */
   private String[] STYLENAMES = {"常规", "", "", "千位分隔", "货币",
           "百分比", "千位分隔[0]", "货币[0]", "超链接",
           "已访问的超链接", "注释", "警告文本", "", "", "",
           "标题", "标题 1", "标题 2", "标题 3", "标题 4", "输入",
           "输出", "计算", "检查单元格", "链接单元格",
           "汇总", "好", "差", "适中", "着色 1", "20% - 着色 1",
           "40% - 着色 1", "60% - 着色 1", "着色 2", "20% - 着色 2",
           "40% - 着色 2", "60% - 着色 2", "着色 3", "20% - 着色 3",
           "40% - 着色 3", "60% - 着色 3", "着色 4", "20% - 着色 4",
           "40% - 着色 4", "60% - 着色 4", "着色 5", "20% - 着色 5",
           "40% - 着色 5", "60% - 着色 5", "着色 6", "20% - 着色 6",
           "40% - 着色 6", "60% - 着色 6", "解释性文本"};

   /**
    * Built-ins must be created before initStyles, because loading writes saved built-in records
    * over the defaults in builtinIdStyles, and index 0 is only set there.
    */
   public StylesManager(Workbook book) {
      this.book = book;
      book.registerFunListener(this);
      ((StyleAttrCache) book.getLibSet()).setStyles(this);
      initBuiltinStyles();
      initStyles();
   }

   /**
    * Rewrites the style position carried by each sheet's default attribute and by every stored
    * cell: a position found in map becomes the mapped one, and any other styled attribute, or
    * every one when map is null, goes through computeOffset.
    */
   private void checkCell(final HashMap<Integer, Integer> map) {
      StyleAttrCache lib = (StyleAttrCache) book.getLibSet();
      Vector<SheetView> vec = book.getSheetVector();
      for (int i, attr, index, c = vec.size() - 1; c >= 0; c--) {
         SheetView view = vec.get(c);

         i = view.getDefaultAttrIndex(); // choice: the sheet's style index is its default attr index (cell 0,0)
         // columnOf returns -1 for an attribute with no style position, and such attributes are
         // left untouched.
         if ((index = lib.columnOf(i)) != -1) {
            Integer v = map != null ? map.get(index) : null;
            view.setDefaultAttrIndex(v != null ? lib.computeIndex(i, v)
               : lib.computeOffset(i, (short) 64));
         }

         CellIterator<CellAttribute> iterator = view.getForwardCells();

         while (iterator.hasNext()) {
            CellAttribute cell = iterator.next();
            attr = cell.getAttrIndex();
            // Iterator positions are zero-based while replaceCell takes one-based row and column,
            // hence the +1 on both.
            if ((i = lib.columnOf(attr)) != -1) {
               Integer v = map != null ? map.get(i) : null;
               view.getSheetGrid().replaceCell(iterator.currentRowIndex() + 1, iterator.currentColIndex() + 1, // choice: the cell grid, as the first commit's CellCache twin loop puts an iterator's cell back with replaceCell(start + 1, end + 1, ...)
                  cell.setAttrIndex(v != null ? lib.computeIndex(attr, v)
                     : lib.computeOffset(attr, (short) 64)));
            }
         }

      }
   }

   // 合并相同的样式, 并重新映射使用这些样式的单元格
   private void checkSame() {
      // Merges equal records into a compact list: temp's size at each step is the new position,
      // and map collects old position to new position for checkCell. With [A, null, B, A'] where
      // A' equals A, A stays at 0, B moves from 2 to 1, and A' is removed with 3 mapped to 0.
      final Vector<StyleRecord> temp = new Vector<>();
      final HashMap<Integer, Integer> map = new HashMap<>();

      int i, j;
      int size;
      StyleRecord r1;
      StyleRecord r0;

      for (i = 0; i < stylesVec.size(); i++) {
         r0 = stylesVec.get(i);
         if (r0 == null) {
            continue;
         }

         size = temp.size();
         // A null slot is skipped without adding to temp, so every later record shifts down and
         // needs a mapping entry.
         j = r0.getResolvedIndex();
         if (j != size) {
            map.put(j, size);
         }

         // A custom record equal to a built-in is replaced by that built-in, so the built-in
         // survives the merge.
         if (r0.getIndex() < 0) {
            for (j = builtinIdStyles.length - 1; j >= 0; j--) {
               r1 = builtinIdStyles[j];
               if (equals(r0, r1)) {
                  r0 = r1;
                  break;
               }
            }
         }

         // Scanning backwards lets removeElementAt drop later duplicates without disturbing
         // positions still to be visited; a duplicate that is a built-in, or has a shorter name,
         // takes the kept place of a custom record.
         for (j = stylesVec.size() - 1; j > i; j--) {
            r1 = stylesVec.get(j);
            if (equals(r0, r1)) {
               map.put(r1.getResolvedIndex(), size);
               if (r0.getIndex() < 0) {
                  if (r1.getIndex() >= 0 || (r0.getName().length() > r1.getName().length())) {
                     r0 = r1;
                  }
               }
               stylesVec.removeElementAt(j);
            }
         }

         // The kept record gets its compact position, which restores the
         // resolved-index-equals-position rule for the new list.
         r0.setResolvedIndex(size);
         temp.add(r0);
      }

      stylesVec = temp;

      // Cells are rewritten only when some position actually moved.
      if (map.size() > 0) {
         checkCell(map);
      }
   }

   /**
    * Records with a positive built-in id are only marked with flag1, which lookups treat as
    * absent, and are kept at a slot; any other record frees its slot by nulling it.
    */
   private void delete(final StyleRecord record)
   {
      if (record == null) {
         return;
      }

      if (record.getIndex() > 0) {
         record.setFlag1(true);
         getIndex(record);
      } else {
         stylesVec.set(record.getResolvedIndex(), null);
      }
   }

   /**
    * Two records match when attribute index, pattern index and both flags agree and one name
    * starts with the other; for example "样式 1" and "样式 12" with the same attributes count as
    * equal.
    */
   private boolean equals(final StyleRecord one, final StyleRecord two) {
      if (two == null) {
         return false;
      }

      if (one.getAttrIndex() != two.getAttrIndex()) {
         return false;
      }

      if (one.getPatternIndex() != two.getPatternIndex()) {
         return false;
      }

      if (one.isFlag1() != two.isFlag1()) {
         return false;
      }

      if (one.isFlag2() != two.isFlag2()) {
         return false;
      }

      return one.getName().startsWith(two.getName()) || two.getName().startsWith(one.getName());
   }

   /**
    * Exact-name linear search over STYLENAMES; returns the built-in id or -1.
    */
   private int getBuiltinId(String name) {
      for (int i = 0, len = STYLENAMES.length; i < len; i++) {
         if (STYLENAMES[i].equals(name)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Only built-ins without flag1 are found; the scan runs from the highest id down.
    */
   private StyleRecord getBuiltinIdStyle(String name) {
      for (int i = builtinIdStyles.length - 1; i >= 0; i--) {
         if (builtinIdStyles[i] != null) {
            if (!builtinIdStyles[i].isFlag1()) {
               if (builtinIdStyles[i].getName().equals(name)) {
                  return builtinIdStyles[i];
               }
            }
         }
      }
      return null;
   }

   /**
    * Builds an unsaved record named name from the current selection. With no selection the record
    * gets attribute index -1; otherwise its attribute is a clone of the top-left cell attribute of
    * the last range, and real[] is cleared for each format part in which some cell differs from
    * it.
    */
   private StyleRecord getStyleAttr(final String name, final boolean[] real
      , final boolean[] virtual)
   {
      final SheetView view = book.getSheet();
      final Vector<CellRange> vec = view.getSelectedRanges();
      if (vec == null || vec.size() < 1) {
         final StyleRecord defaultStyle = new StyleRecord(name);
         defaultStyle.setAttrIndex(-1);
         return defaultStyle;
      }
      TableCursor libSet = book.getLibSet();
      TextStyle record = null;
      CellRange range;
      int endRow, startRow, endCol, startCol, row, col;
      for (int i = 0, size = vec.size(); i < size; i++) {
         range = vec.get(i);
         startRow = range.getStartRow();
         endRow = range.getEndRow();
         startCol = range.getStartColumn();
         endCol = range.getEndColumn();
         // record is reset at each range, so after the loop it holds the top-left attribute of the
         // last range.
         record = libSet.cellAt(view.getCellAttrIndex(startRow, startCol));
         for (row = startRow; row <= endRow; row++) {
            for (col = startCol; col <= endCol; col++) {
               TextStyle attr = libSet.cellAt(view.getCellAttrIndex(row, col));
               if (attr == null) {
                  continue;
               }

               attr = (TextStyle)attr.clone();
               // Each flag keeps its false value once cleared, so one differing cell is enough to
               // clear it.
               real[0] = real[0] ? CellFormatComparer.sameNumberFormat(record, attr) : real[0];
               real[1] = real[1] ? CellFormatComparer.sameBorderStyle(record, attr) : real[1];
               real[2] = real[2] ? CellFormatComparer.sameAlignment(record, attr) : real[2];
               real[3] = real[3] ? CellFormatComparer.sameFont(record, attr) : real[3];
               real[4] = real[4] ? CellFormatComparer.sameProtection(record, attr) : real[4];
               real[5] = real[5] ? CellFormatComparer.sameBackground(record, attr) : real[5];
            }
         }
      }

      // Each cleared virtual flag masks one bit out of the pattern index; with virtual[0] false,
      // 255 & 0x1e gives 30. setStyleAttr passes all flags true, so the pattern stays 255.
      short patIndex = 255;

      if (!virtual[0]) {
         patIndex = (short) (patIndex & 0x1e);
      }
      if (!virtual[1]) {
         patIndex = (short) (patIndex & 0x1D);
      }
      if (!virtual[2]) {
         patIndex = (short) (patIndex & 0x1B);
      }
      if (!virtual[3]) {
         patIndex = (short) (patIndex & 0x17);
      }
      if (!virtual[4]) {
         patIndex = (short) (patIndex & 0x0f);
      }
      if (!virtual[5]) {
         patIndex = (short) (patIndex & 0x1f);
      }

      // A range whose top-left cell has no attribute yields a fresh default TextStyle.
      if (record == null) {
         record = new TextStyle();
      } else {
         record = (TextStyle)record.clone();
      }

      final StyleRecord styleRecord = new StyleRecord(name);
      styleRecord.setPatternIndex(patIndex);
      // indexOf turns the attribute into an index in this workbook's attribute cache, which the
      // record stores.
      styleRecord.setAttrIndex(libSet.indexOf(record));

      return styleRecord;
   }

   /**
    * Rewrites the style positions in sheets that belong to another workbook. Each position is
    * looked up in this manager, and the matching record is found or created in that workbook's
    * manager; the sheets' cells then point at that record's position.
    */
   private void importStyleAttribute(final SheetView[] attrs
      , final boolean recoverToDef)
   {
      // Sheets already belonging to this workbook need no remapping.
      final Workbook source = attrs[0].getWorkbook();
      if (source == book) {
         return;
      }
      final AttributeTable srcAttrLib = book.getSharedAttrLib();
      final AttributeTable attrLib = source.getSharedAttrLib();
      final StyleAttrCache srcLib = (StyleAttrCache) source.getLibSet();
      final StylesManager sm = (StylesManager) source
         .getFunction(1);

      int attr, i;
      for (i = attrs.length - 1; i >= 0; i--) {
         final SheetView view = attrs[i];
         final int sheetAttr = view.getDefaultAttrIndex();
         // Attribute indices below 1 are skipped, both for the sheet default and for cells.
         if (sheetAttr >= 1
            && (attr = processStyleIndex(srcLib, sheetAttr, srcAttrLib, attrLib, sm)) != sheetAttr) {
            view.setDefaultAttrIndex(attr);
         }
         CellIterator<CellAttribute> iterator = view.getForwardCells();
         CellAttribute cell;
         while (iterator.hasNext()) {
            cell = iterator.next();
            if ((attr = cell.getAttrIndex()) < 1) {
               continue;
            }

            attr = processStyleIndex(srcLib, attr, srcAttrLib, attrLib, sm);

            if (attr != cell.getAttrIndex()) {
               view.setAttrAt(iterator.currentRowIndex(), iterator.currentColIndex(),
                  cell.setAttrIndex(attr));
            }
         }
      }
   }

   /**
    * Creates the default built-in records, each with an attribute interned through libSet.indexOf
    * and a pattern index. Consecutive records reuse one TextStyle and change only the differing
    * fields, so each record inherits every setting of the one before it in its block; moving a
    * block changes the styles that follow it.
    */
   private void initBuiltinStyles() {
      builtinIdStyles = new StyleRecord[STYLENAMES.length];

      FillPainter fill = new FillPainter();
      AttributeTable attrLib = book.getParent().getAttrLib();
      TableCursor libSet = book.getLibSet();

      // The "has" flags mark which TextStyle fields this style defines; a field whose flag is left
      // false is not part of the style.
      TextStyle attr = new TextStyle();
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;
      //差, 好, 适中

      attr.color = ColorConstants.colorFromRgb(156, 0, 6);
      // The fill is built through FillPainter.setFillColor in the workbook parent's attribute
      // table, and the value returned is kept in tabs.
      attr.hasTabs = true;
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(255, 199, 206));
      StyleRecord record = new StyleRecord("差", (short) 27);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[27] = record;

      attr.color = ColorConstants.colorFromRgb(0, 97, 0);
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(198, 239, 206));
      record = new StyleRecord("好", (short) 26);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[26] = record;

      attr.color = ColorConstants.colorFromRgb(156, 101, 0);
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(255, 235, 156));
      record = new StyleRecord("适中", (short) 28);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[28] = record;

      // A fresh TextStyle starts this block, so none of the fill from the previous block carries
      // over.
      attr = new TextStyle();
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.fontStyle = 1;
      attr.refreshFonts();
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;
      attr.color = ColorConstants.colorFromRgb(250, 125, 0);
      attr.hasFlagThree = true;
      attr.hasFlagTwo = true;
      attr.hasFlagFour = true;
      attr.hasFlagOne = true;
      attr.flagThreeIndex = 0;
      attr.flagTwoIndex = 0;
      attr.flagFourIndex = 0;
      attr.flagOneIndex = 0;
      attr.flagThreeRatio = 0.75f;
      attr.flagTwoRatio = 0.75f;
      attr.flagFourRatio = 0.75f;
      attr.flagOneRatio = 0.75f;
      attr.flagOneColor = attr.flagFourColor = attr.flagTwoColor = attr.flagThreeColor
         = ColorConstants.colorFromRgb(127, 127, 127);
      attr.hasTabs = true;
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(242, 242, 242));
      record = new StyleRecord("计算", (short) 22);
      record.setPatternIndex((short) 28);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[22] = record;

      // This record inherits the bold font and hasTabs from the record just before it; only the
      // text color, the four borders and the fill change.
      attr.color = ColorConstants.colorFromRgb(255, 255, 255);
      attr.flagThreeIndex = 6;
      attr.flagTwoIndex = 6;
      attr.flagFourIndex = 6;
      attr.flagOneIndex = 6;
      attr.flagThreeRatio = 0.75f;
      attr.flagTwoRatio = 0.75f;
      attr.flagFourRatio = 0.75f;
      attr.flagOneRatio = 0.75f;
      attr.flagOneColor = attr.flagFourColor = attr.flagTwoColor = attr.flagThreeColor
         = ColorConstants.colorFromRgb(63, 63, 63);
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(165, 165, 165));
      record = new StyleRecord("检查单元格", (short) 23);
      record.setPatternIndex((short) 28);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[23] = record;

      //解释性文本
      attr = new TextStyle();
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.fontStyle = 2;
      attr.refreshFonts();
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;
      attr.color = ColorConstants.colorFromRgb(127, 127, 127);
      record = new StyleRecord("解释性文本", (short) 53);
      record.setPatternIndex((short) 4);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[53] = record;

      attr = new TextStyle();
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;
      attr.color = ColorConstants.colorFromRgb(255, 0, 0);
      record = new StyleRecord("警告文本", (short) 11);
      record.setPatternIndex((short) 4);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[11] = record;

      // attr still holds the red color record from the line before; the later fields build on it.
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;
      attr.color = ColorConstants.colorFromRgb(250, 125, 0);
      attr.hasFlagThree = true;
      attr.hasFlagTwo = true;
      attr.hasFlagFour = true;
      attr.hasFlagOne = true;
      attr.flagThreeIndex = -1;
      attr.flagTwoIndex = -1;
      attr.flagOneIndex = -1;
      attr.flagFourIndex = 6;
      attr.flagFourRatio = 0.75f;
      attr.flagFourColor = ColorConstants.colorFromRgb(255, 128, 1);
      record = new StyleRecord("链接单元格", (short) 24);
      record.setPatternIndex((short) 12);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[24] = record;

      // Takes over the single bottom border of the previous record; setting all four indices to 0
      // turns on all four borders.
      attr.fontStyle = 1;
      attr.refreshFonts();
      attr.color = ColorConstants.colorFromRgb(63, 63, 63);
      attr.flagThreeIndex = 0;
      attr.flagTwoIndex = 0;
      attr.flagFourIndex = 0;
      attr.flagOneIndex = 0;
      attr.flagThreeRatio = 0.75f;
      attr.flagTwoRatio = 0.75f;
      attr.flagFourRatio = 0.75f;
      attr.flagOneRatio = 0.75f;
      attr.flagOneColor = attr.flagFourColor = attr.flagTwoColor = attr.flagThreeColor
         = ColorConstants.colorFromRgb(63, 63, 63);
      attr.hasTabs = true;
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(242, 242, 242));
      record = new StyleRecord("输出", (short) 21);
      record.setPatternIndex((short) 28);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[21] = record;

      // Only font style, text color, border color and fill differ from the previous record.
      attr.fontStyle = 0;
      attr.refreshFonts();
      attr.color = ColorConstants.colorFromRgb(63, 63, 118);
      attr.flagOneColor = attr.flagFourColor = attr.flagTwoColor = attr.flagThreeColor
         = ColorConstants.colorFromRgb(127, 127, 127);
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(255, 204, 153));
      record = new StyleRecord("输入", (short) 20);
      record.setPatternIndex((short) 28);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[20] = record;

      // This block sets only borders and fill; no font or color flag is set.
      attr = new TextStyle();
      //注释
      attr.hasFlagThree = true;
      attr.hasFlagTwo = true;
      attr.hasFlagFour = true;
      attr.hasFlagOne = true;
      attr.flagThreeIndex = 0;
      attr.flagTwoIndex = 0;
      attr.flagFourIndex = 0;
      attr.flagOneIndex = 0;
      attr.flagThreeRatio = 0.75f;
      attr.flagTwoRatio = 0.75f;
      attr.flagFourRatio = 0.75f;
      attr.flagOneRatio = 0.75f;
      attr.flagOneColor = attr.flagFourColor = attr.flagTwoColor = attr.flagThreeColor
         = ColorConstants.colorFromRgb(178, 178, 178);
      attr.hasTabs = true;
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(255, 255, 204));
      record = new StyleRecord("注释", (short) 10);
      record.setPatternIndex((short) 24);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[10] = record;

      // 标题
      attr = new TextStyle();
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.fontName = FontConstants.TITLE_FONT;
      attr.fontStyle = 0;
      attr.fontSize = 18;
      attr.refreshFonts();
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;

      attr.color = ColorConstants.colorFromRgb(31, 73, 125);
      record = new StyleRecord("标题", (short) 15);
      record.setPatternIndex((short) 4);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[15] = record;

      //标题1
      attr = new TextStyle();
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.fontStyle = 1;
      attr.fontSize = 15;
      attr.refreshFonts();
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;
      attr.color = ColorConstants.colorFromRgb(31, 73, 125);
      attr.hasFlagThree = true;
      attr.hasFlagTwo = true;
      attr.hasFlagFour = true;
      attr.hasFlagOne = true;
      attr.flagThreeIndex = -1;
      attr.flagTwoIndex = -1;
      attr.flagOneIndex = -1;
      attr.flagFourIndex = 0;
      attr.flagFourRatio = 2.25f;
      attr.flagFourColor = ColorConstants.colorFromRgb(79, 129, 189);
      record = new StyleRecord("标题 1", (short) 16);
      record.setPatternIndex((short) 12);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[16] = record;

      //标题2
      attr.fontSize = 13;
      // Only size and bottom border color change from the previous heading; the other heading
      // settings carry over.
      attr.refreshFonts();
      attr.flagFourColor = ColorConstants.colorFromRgb(167, 191, 222);
      record = new StyleRecord("标题 2", (short) 17);
      record.setPatternIndex((short) 12);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[17] = record;

      // 标题3
      attr.fontSize = 11;
      attr.refreshFonts();
      attr.flagFourColor = ColorConstants.colorFromRgb(149, 179, 215);
      record = new StyleRecord("标题 3", (short) 18);
      record.setPatternIndex((short) 12);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[18] = record;

      //标题4
      attr = new TextStyle();
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.fontStyle = 1;
      attr.fontSize = 11;
      attr.refreshFonts();
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;
      attr.color = ColorConstants.colorFromRgb(31, 73, 125);
      record = new StyleRecord("标题 4", (short) 19);
      record.setPatternIndex((short) 4);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[19] = record;

      //汇总
      attr = new TextStyle();
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.fontStyle = 1;
      attr.refreshFonts();
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;
      attr.color = ColorConstants.colorFromRgb(0, 0, 0);
      attr.hasFlagThree = true;
      attr.hasFlagTwo = true;
      attr.hasFlagFour = true;
      attr.hasFlagOne = true;
      attr.flagThreeIndex = -1;
      attr.flagTwoIndex = -1;
      attr.flagOneIndex = 0;
      attr.flagFourIndex = 6;
      attr.flagFourRatio = 0.75f;
      attr.flagOneRatio = 0.75f;
      attr.flagOneColor = attr.flagFourColor = ColorConstants.colorFromRgb(79,
         129, 189);
      record = new StyleRecord("汇总", (short) 25);
      record.setPatternIndex((short) 12);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[25] = record;

      //20% / 40% / 60% - 着色 1 - 6, 着色 1 - 6
      attr = new TextStyle();
      // Every accent record below shares this TextStyle; the light tints keep this text color and
      // only the fill changes.
      attr.hasFontSize = true;
      attr.hasFontStyle = true;
      attr.hasFontName = true;
      attr.hasBgColor = true;
      attr.hasAlign = true;
      attr.hasTextAlign = true;
      attr.hasDecoration = true;
      attr.hasUnderline = true;
      attr.hasColor = true;
      attr.color = com.android.a.a.g.j;
      attr.hasTabs = true;
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(220, 230, 241));
      record = new StyleRecord("20% - 着色 1", (short) 30);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[30] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(242, 220, 219));
      record = new StyleRecord("20% - 着色 2", (short) 34);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[34] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(235, 241, 222));
      record = new StyleRecord("20% - 着色 3", (short) 38);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[38] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(228, 223, 236));
      record = new StyleRecord("20% - 着色 4", (short) 42);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[42] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(218, 238, 243));
      record = new StyleRecord("20% - 着色 5", (short) 46);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[46] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(253, 233, 217));
      record = new StyleRecord("20% - 着色 6", (short) 50);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[50] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(184, 204, 228));
      record = new StyleRecord("40% - 着色 1", (short) 31);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[31] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(230, 184, 183));
      record = new StyleRecord("40% - 着色 2", (short) 35);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[35] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(216, 228, 188));
      record = new StyleRecord("40% - 着色 3", (short) 39);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[39] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(204, 192, 218));
      record = new StyleRecord("40% - 着色 4", (short) 43);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[43] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(183, 222, 232));
      record = new StyleRecord("40% - 着色 5", (short) 47);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[47] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(252, 213, 180));
      record = new StyleRecord("40% - 着色 6", (short) 51);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[51] = record;

      // From here on the text color changes for the darker fills, and every remaining accent
      // record keeps it.
      attr.color = com.android.a.a.g.a;
      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(149, 179, 215));
      record = new StyleRecord("60% - 着色 1", (short) 32);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[32] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(218, 150, 148));
      record = new StyleRecord("60% - 着色 2", (short) 36);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[36] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(196, 215, 155));
      record = new StyleRecord("60% - 着色 3", (short) 40);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[40] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(177, 160, 199));
      record = new StyleRecord("60% - 着色 4", (short) 44);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[44] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(146, 205, 220));
      record = new StyleRecord("60% - 着色 5", (short) 48);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[48] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(250, 191, 143));
      record = new StyleRecord("60% - 着色 6", (short) 52);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[52] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(79, 129, 189));
      record = new StyleRecord("着色 1", (short) 29);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[29] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(192, 80, 77));
      record = new StyleRecord("着色 2", (short) 33);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[33] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(155, 187, 89));
      record = new StyleRecord("着色 3", (short) 37);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[37] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(128, 100, 162));
      record = new StyleRecord("着色 4", (short) 41);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[41] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(75, 172, 198));
      record = new StyleRecord("着色 5", (short) 45);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[45] = record;

      attr.tabs = fill.setFillColor(attrLib, 268435479, -1,
         ColorConstants.colorFromRgb(247, 150, 70));
      record = new StyleRecord("着色 6", (short) 49);
      record.setPatternIndex((short) 20);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[49] = record;

      //数值格式, 百分比, 货币, 货币0, 千位分隔, 千位分隔0
      attr = new TextStyle();
      // The number-format built-ins set only the frame fields; frameText comes from
      // FormatterFactory's built-in table.
      attr.hasFrame = true;
      attr.frameType = 6;
      attr.frameText = FormatterFactory.getBuiltInFormat(0);
      record = new StyleRecord("百分比", (short) 5);
      record.setPatternIndex((short) 1);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[5] = record;

      // The three blocks below keep frameType 3 and change only the format text.
      attr.frameType = 3;
      attr.frameText = FormatterFactory.getBuiltInFormat(2);
      record = new StyleRecord("货币", (short) 4);
      record.setPatternIndex((short) 1);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[4] = record;

      attr.frameType = 3;
      attr.frameText = FormatterFactory.getBuiltInFormat(3);
      record = new StyleRecord("货币[0]", (short) 7);
      record.setPatternIndex((short) 1);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[7] = record;

      attr.frameType = 3;
      attr.frameText = FormatterFactory.getBuiltInFormat(4);
      record = new StyleRecord("千位分隔", (short) 3);
      record.setPatternIndex((short) 1);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[3] = record;

      attr.frameType = 3;
      attr.frameText = FormatterFactory.getBuiltInFormat(5);
      record = new StyleRecord("千位分隔[0]", (short) 6);
      record.setPatternIndex((short) 1);
      record.setAttrIndex(libSet.indexOf(attr));
      builtinIdStyles[6] = record;
   }

   /**
    * Loads the saved style list stored at row object (0, 18), the slot save writes. Without saved
    * data a single default record at position 0 is created from the workbook attribute.
    */
   private void initStyles() {
      stylesVec = new Vector<>();

      final Object[] spcDoorsUnit = book.getDoorsRowObject(0, 18);
      if (spcDoorsUnit == null) {
         // Pattern 63 sets the low six bits.
         StyleRecord record = new StyleRecord("常规", (short) 0);
         record.setPatternIndex((short) 63);
         record.setAttrIndex(book.getBookAttrIndex());
         record.setResolvedIndex(0);
         stylesVec.add(record);

         builtinIdStyles[0] = record;
         return;
      }

      Object obj;
      StyleRecord recordX = null;
      long attrIndex;

      // Saved entries are either null, StyleRecord, or an older-layout name followed by a Number;
      // the older-layout entries consume two elements, hence the extra increment.
      for (int i = 0, len = spcDoorsUnit.length; i < len; i++) {

         obj = spcDoorsUnit[i];
         if (obj == null) {
            stylesVec.add(null);
            continue;
         }

         if (obj instanceof StyleRecord) {
            recordX = (StyleRecord) obj;
            if (recordX.getIndex() >= 0) {
               // Saved built-ins are renamed from STYLENAMES and replace the defaults made by
               // initBuiltinStyles.
               recordX.setName(STYLENAMES[recordX.getIndex()]);
               builtinIdStyles[recordX.getIndex()] = recordX;
            } else {
               final int pos;
               // A custom record whose name equals a built-in name takes that built-in id but is
               // not put into builtinIdStyles here.
               if ((pos = getBuiltinId(recordX.getName())) >= 0) {
                  recordX.setIndex((short) pos);
               }
            }

            stylesVec.add(recordX);
         } else {
            // 旧格式: 名称之后跟一个 long 值, 低 32 位为属性索引, 高位为模式索引
            if (obj instanceof String[]) {
               oldStyleVersion = true;
               final String[] names = (String[]) obj;
               // In the older layout the first character of the first name selects the built-in
               // id; for example '2' selects id 4.
               final char ch = names[0].charAt(0);
               int index = -1;
               switch (ch) {
                  case '0':
                     index = 5;
                     break;
                  case '1':
                     index = 0;
                     break;
                  case '2':
                     index = 4;
                     break;
                  case '3':
                     index = 7;
                     break;
                  case '4':
                     index = 3;
                     break;
                  case '5':
                     index = 6;
                     break;
                  default:
                     break;
               }
               recordX = new StyleRecord(STYLENAMES[index], (short) index);
               builtinIdStyles[index] = recordX;
            } else {
               if (obj instanceof String) {
                  oldStyleVersion = true;
                  recordX = new StyleRecord((String) obj);
               }
            }

            if (recordX != null) {
               // The Number packs both values: for 0x0000001400000005 the attribute index is 5 and
               // the pattern index is 20 (bits 32 to 47, after the short cast).
               attrIndex = ((Number) spcDoorsUnit[i + 1]).longValue();
               recordX.setAttrIndex((int) attrIndex);
               recordX.setPatternIndex((short) (attrIndex >> 32));
               // The resolved index is set to the position the record is about to take, which
               // keeps the index-equals-position rule.
               recordX.setResolvedIndex(stylesVec.size());
               stylesVec.add(recordX);
            }
            i++;
         }
      }

      // For the older layout the workbook attribute is rebased through computeOffset, stored in
      // both the workbook field and the doors unit, and the cache's alternate attributes are
      // cleared; checkCell(null) later applies the same rebasing to the cells.
      if (oldStyleVersion) {
         int attr = book.getLibSet()
            .computeOffset(book.getBookAttrIndex(), (short) 64);
         ((WorkBook) book).bookAttrIndex = attr;
         book.setDoorsUnit(0, 1, 2, attr);
         ((StyleAttrCache) book.getLibSet()).clearAltAttrs();
      }
   }

   /**
    * Remaps style positions in cells pasted into keys from workbook shared into the sheets attrs.
    * Each position is resolved to a record in the other workbook's manager, and the matching
    * record here is found or created to supply the new position.
    */
   private void processStyle(final Workbook shared, final SheetView[] attrs
      , final CellRange[] keys)
   {
      if (shared == book) {
         return;
      }

      // last and attr cache the previous source attribute and its result, so a run of cells with
      // the same attribute is looked up only once.
      int a, lib, row, col, last = -1, attr = -1;
      final StylesManager sm = (StylesManager) shared
         .getFunction(1);
      final AttributeTable srcAttrLib = shared.getSharedAttrLib();
      final AttributeTable attrLib = book.getSharedAttrLib();
      final StyleAttrCache t = (StyleAttrCache) book.getLibSet();
      StyleRecord record;
      SheetView sheet;

      CellIterator<CellAttribute> iter;
      for (int i = attrs.length - 1; i >= 0; i--) {
         sheet = attrs[i];
         for (int j = keys.length - 1; j >= 0; j--) {
            final CellRange range = keys[j];
            iter = sheet.getCellsRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
            while (iter.hasNext()) {
               // A cell with attribute -1 is skipped and does not update the cache.
               a = iter.next().getAttrIndex();
               if (a == -1) {
                  continue;
               }

               row = iter.currentRowIndex();
               col = iter.currentColIndex();
               // When the cached result is -1 (no style position), repeated cells are left
               // unchanged.
               if (last == a) {
                  if (attr != -1) {
                     sheet.setCellAttr(row, col, attr, 0);
                  }
                  continue;
               }

               lib = t.columnOf(a);
               if (lib != -1) {
                  record = sm.getStyleFromIndex(lib);
                  if (record != null) {
                     final short pos = record.getIndex();
                     StyleRecord self;
                     // A built-in maps to this workbook's built-in with the same id, which is
                     // undeleted by clearing flag1; an id outside the table counts as not found.
                     if (pos >= 0) {
                        if (pos < builtinIdStyles.length) {
                           self = builtinIdStyles[pos];
                           if (self != null) {
                              self.setFlag1(false);
                           }
                        } else {
                           self = null;
                        }
                     } else {
                        // Custom records are matched by name.
                        self = getStyle(record.getName());
                     }

                     if (self == null) {
                        // 本簿中没有该样式时, 复制其记录并合并属性
                        final int index = AttributeTable.mergeAtWithDefault(srcAttrLib, attrLib, 268435484,
                           record.getAttrIndex(), 0);
                        self = (StyleRecord) record.clone();
                        self.setAttrIndex(index);
                     }

                     // getIndex gives a newly cloned record a slot in stylesVec, so the pasted
                     // style becomes part of this workbook.
                     attr = t.computeIndex(a, getIndex(self));
                  } else {
                     // A position with no record in the other workbook is rebased with
                     // computeOffset instead.
                     attr = t.computeOffset(a, (short) 64);
                  }
                  sheet.setCellAttr(row, col, attr, 0);
               } else {
                  attr = -1;
               }
               last = a;
            }
         }
      }
   }

   /**
    * Maps attr's style position from this manager's list to the position of the same style in
    * toSM, creating the style in toSM when absent. Built-ins are made with addBuiltinIdStyle, and
    * custom records are cloned with their attribute merged through mergeAtWithDefault.
    */
   private int processStyleIndex(final StyleAttrCache lib, int attr, final AttributeTable toShared
      , final AttributeTable fromShared, final StylesManager toSM)
   {
      // Attributes without a style position, or whose position has no live record here, are
      // returned unchanged.
      final int pos = lib.columnOf(attr);
      if (pos != -1) {
         final StyleRecord record = getStyleFromIndex(pos);
         if (record != null) {
            final short id = record.getIndex();
            StyleRecord style;
            if (id != -1) {
               style = toSM.getStyle(record.getName());
               if (style == null) {
                  style = toSM.addBuiltinIdStyle(id);
               }
            } else {
               style = toSM.getStyle(record.getName());
               if (style == null) {
                  style = (StyleRecord) record.clone();
                  style.setAttrIndex(AttributeTable.mergeAtWithDefault(
                     toShared, fromShared, 268435484, style.getAttrIndex(), 0));
               }
            }

            // toSM.getIndex adds a newly found or created style to toSM's list when it has no slot
            // yet.
            return lib.computeIndex(attr, toSM.getIndex(style));
         }
      }
      return attr;
   }

   /**
    * Applies the style named STYLENAME to the given ranges as one compound edit. It returns null
    * for a null name, and also for an unknown name when SheetRangeHelper.isUnitEnabled is true.
    */
   private emo.doors.undo.Edit setStyleAttr(final SheetView[] RANGE_KEYS, final Vector<CellRange> RANGE_VALUES
      , final String STYLENAME, final int type)
   {
      if (STYLENAME == null)
      {
         return null;
      }
      StyleRecord record = getStyle(STYLENAME);
      if (record == null) {
         boolean rangeEnd = SheetRangeHelper.isUnitEnabled(book);
         if (rangeEnd) {
            return null;
         }

         final boolean[] real = new boolean[]{true, true, true, true, true, true};
         final boolean[] virtual = new boolean[]{true, true, true, true, true, true};

         // An unknown name gets a record built from the current selection; setAttribute's getIndex
         // call then registers it in stylesVec.
         record = getStyleAttr(STYLENAME, real, virtual);
      }

      final emo.doors.undo.CompoundEdit unit = new emo.doors.undo.CompoundEdit();
      setAttribute(RANGE_KEYS, RANGE_VALUES, record, unit);
      unit.end();
      return unit;
   }

   /**
    * Only ids 8 and 9 are built on demand, with the active cell's font size; any other id returns
    * null. The record goes into builtinIdStyles but gets no stylesVec slot until getIndex is
    * called.
    */
   public StyleRecord addBuiltinIdStyle(short id) {
      StyleRecord styleRecord;
      TextStyle attr;
      switch (id) {
         case 8:
            attr = new TextStyle();
            attr.hasFontSize = true;
            attr.hasFontStyle = true;
            attr.hasFontName = true;
            attr.hasBgColor = true;
            attr.hasAlign = true;
            attr.hasTextAlign = true;
            attr.hasDecoration = true;
            attr.hasUnderline = true;
            attr.hasColor = true;
            attr.align = 2;
            attr.fontSize = getCellSize();
            attr.bgColor = attr.color = ColorConstants.colorFromRgb(0, 0, 255);
            styleRecord = new StyleRecord("超链接", (short) 8);
            styleRecord.setPatternIndex((short) 4);
            styleRecord.setAttrIndex(book.getLibSet().indexOf(attr));
            builtinIdStyles[8] = styleRecord;
            return styleRecord;
         case 9:
            attr = new TextStyle();
            attr.hasFontSize = true;
            attr.hasFontStyle = true;
            attr.hasFontName = true;
            attr.hasBgColor = true;
            attr.hasAlign = true;
            attr.hasTextAlign = true;
            attr.hasDecoration = true;
            attr.hasUnderline = true;
            attr.hasColor = true;
            attr.align = 2;
            attr.fontSize = getCellSize();
            attr.bgColor = attr.color = ColorConstants.colorFromRgb(128, 0, 128);
            styleRecord = new StyleRecord("已访问的超链接", (short) 9);
            styleRecord.setPatternIndex((short) 4);
            styleRecord.setAttrIndex(book.getLibSet().indexOf(attr));
            builtinIdStyles[9] = styleRecord;
            return styleRecord;
      }
      return null;
   }

   /**
    * Each hyperlink built-in is created only when no live style of that name exists.
    */
   public void addHyperlinkStyle() {
      if ((getStyle("超链接")) == null) {
         addBuiltinIdStyle((short) 8);
      }

      if ((getStyle("已访问的超链接")) == null) {
         addBuiltinIdStyle((short) 9);
      }
   }

   /**
    * Returns false and changes nothing when a live style of the same name exists, whether custom
    * or built-in.
    */
   public boolean addStyle(final StyleRecord record) {
      if (getStyle(record.getName()) != null) {
         return false;
      }

      // A custom record named like a built-in becomes that built-in and gets no stylesVec slot
      // here; any other custom record is given a slot at once.
      if (record.getIndex() < 0) {
         final int index;
         if ((index = getBuiltinId(record.getName())) >= 0) {
            record.setIndex((short) index);
            builtinIdStyles[index] = record;
         } else {
            getIndex(record);
         }
      } else {
         // A built-in record marked with flag1 is not stored in the built-in table.
         if (!record.isFlag1()) {
            builtinIdStyles[record.getIndex()] = record;
         }
      }

      return true;
   }

   @Override
   public void bookChanged(final SheetInfo info, final emo.doors.undo.CompoundEdit undo) {
   }

   @Override
   public Object canOperate(final FunEvent fe, final boolean before
      , final int mode)
   {
      return null;
   }

   @Override
   public void checkViewStatus(SheetView sheet, final CellRange[] keys
      , final int startRow, final int endRow)
   {
   }

   /**
    * uses[i] refers to stylesVec position i and must not be longer than the list. Only unused
    * records with a positive built-in id and neither flag set are dropped; custom records and id 0
    * always stay.
    */
   public void clearUnused(final boolean[] uses) {
      for (int i = 0, len = uses.length; i < len; i++) {

         if (!uses[i]) {
            final StyleRecord record = stylesVec.get(i);
            if (record != null && record.getIndex() > 0 && !record.isFlag1()
               && !record.isFlag2())
            {
               stylesVec.set(i, null);
               record.setResolvedIndex(-1);
            }
         }
      }
   }

   public void deleteStyle(final StyleRecord style) {
      // The index is read before delete, because delete can give a marked built-in a new slot.
      final int index = style.getResolvedIndex();
      delete(style);
      // The cache is advanced and the event fired only when the record had a slot;
      // deleteStyle(String) does neither.
      if (index >= 0) {
         ((StyleAttrCache) book.getLibSet()).advance();
         book.fireEvents(16777216L);
      }
   }

   public void deleteStyle(String styleName) {
      if (styleName == null) {
         return;
      }

      final StyleRecord record = getStyle(styleName);
      delete(record);
   }

   @Override
   public void dispose() {
   }

   /**
    * Puts style in the place of old: built-ins are marked with flag2 and replace the table entry,
    * id 0 also becomes the workbook attribute, and style takes over old's slot or gets a new one.
    */
   public void fixed(final StyleRecord old, final StyleRecord style
      , final emo.doors.undo.CompoundEdit compound)
   {
      int index = style.getIndex();
      if (index >= 0) {
         style.setFlag2(true);
         builtinIdStyles[index] = style;
         if (index == 0) {
            book.setBookAttr(book.getLibSet().cellAt(style.getAttrIndex()), compound);
         }
      }

      index = old.getResolvedIndex();
      if (index >= 0) {
         style.setResolvedIndex(index);
         stylesVec.set(index, style);
         book.getLibSet().advance();
      } else {
         getIndex(style);
      }

      book.fireEvents(16777216L);
   }

   public void fixedStyle(final StyleRecord old, final StyleRecord style) {
      final emo.doors.undo.CompoundEdit compound = new emo.doors.undo.CompoundEdit();
      // The StyleEdit for old is added first, ahead of the pattern change and the replacement.
      compound.addEdit(new StyleEdit(this, old));

      // The selection's pattern bits are rewritten only when the pattern index changed.
      if (old.getPatternIndex() != style.getPatternIndex()) {
         compound
            .addEdit(AttrOps.applyAttrToSelections(book.getSelectSheets(), book.getSelectVector()
               , style.getPatternIndex(), 4));
      }

      fixed(old, style, compound);

      compound.end();
      EditUndoHelper.recordEdit(compound, book, "样式");
   }

   /**
    * Only event types 15 (paste from another workbook), 31 (import with an Object[] parameter
    * whose second element is a Boolean) and 35 (merge or rebase) are handled; all others return at
    * once.
    */
   @Override
   public void funChanged(final FunEvent fe, final emo.doors.undo.CompoundEdit unit) {
      if (fe.isConsumed()) { // choice: an event already consumed by an earlier listener counts as enabled (handled)
         return;
      }

      final int mode = fe.getType();

      switch (mode) {
         case 15:
         case 31:
         case 35:
            break;
         default:
            return;
      }

      final SheetView[] from = fe.getSourceSheets();
      final CellRange[] RANGE_KEYS = fe.getRanges();
      final SheetView[] attrs = fe.getSheets();
      final Object val = fe.getParam();

      switch (mode) {
         case 15:
            // 来自其他工作簿的单元格: 转换其样式索引
            if (from != null) {
               processStyle(from[0].getWorkbook(), attrs, RANGE_KEYS);
            }
            break;
         case 31:
            if (val instanceof Object[]) {
               importStyleAttribute(attrs, (Boolean) ((Object[]) val)[1]);
            }
            break;
         case 35:
            // Older-layout data rebases every styled cell; otherwise duplicates are merged only
            // once the list has more than 60 slots.
            if (oldStyleVersion) {
               checkCell(null);
            } else {
               if (stylesVec.size() > 60) {
                  checkSame();
               }
            }
            break;
      }
   }

   /**
    * Built-in names come first in id order, including built-ins marked with flag1, followed by
    * custom names in slot order.
    */
   public String[] getAllStyleNames() {
      final Vector<String> vec = new Vector<>();
      for (int i = 0, len = builtinIdStyles.length; i < len; i++) {
         if (builtinIdStyles[i] != null) {
            vec.add(builtinIdStyles[i].getName());
         }
      }

      for (int i = 0, len = stylesVec.size(); i < len; i++) {
         final StyleRecord record = stylesVec.get(i);
         if (record != null && record.getIndex() < 0) {
            vec.add(record.getName());
         }
      }
      final String[] names = new String[vec.size()];

      vec.toArray(names);
      return names;
   }

   /**
    * An out-of-range position yields the attribute of built-in 0, and a freed or flag1 slot yields
    * -1.
    */
   public int getAttrIndex(final int index) {
      final StyleRecord record = getStyleFromIndex(index);
      if (record != null) {
         return record.getAttrIndex();
      } else {
         return -1;
      }
   }

   public int getAttrIndex(final String styleName) {
      final StyleRecord style = getStyle(styleName);
      if (style != null) {
         return style.getAttrIndex();
      } else {
         return -1;
      }
   }

   /**
    * Returns the style's pattern index, or 0 when no live style has that name.
    */
   public short getAttrStatus(final String name) {
      final StyleRecord record = getStyle(name);
      return record != null ? record.getPatternIndex() : 0;
   }

   /**
    * Reads the font size of the active cell of the active sheet in the running app, falling back
    * to the workbook's default attribute.
    */
   public float getCellSize() {
      SheetView view = MainApp.getInstance().getActiveTable().getActiveSheet();
      TextStyle attr = AttrOps.getLibAttr(view.getWorkbook().getLibSet(), view, view.getActiveRow(), view.getActiveColumn());

      if (attr == null) {
         attr = view.getWorkbook().getDefAttr();
      }
      return attr.fontSize;
   }

   /**
    * 自定义样式
    */
   public Vector<StyleRecord> getCustomStyles() {
      // The same vector is cleared and refilled on every call, so a caller keeping the result sees
      // it change.
      if (customStyle == null) {
         customStyle = new Vector<>();
      } else {
         customStyle.clear();
      }

      for (int i = 0, len = stylesVec.size(); i < len; i++) {
         StyleRecord record = stylesVec.get(i);
         if (record == null) {
            continue;
         }

         if (record.getIndex() < 0) {
            customStyle.add(record);
         }
      }

      return customStyle;
   }

   /**
    * Each group getter refills its cached array; missing built-ins and those marked with flag1
    * become null entries, so callers must handle nulls.
    */
   public StyleRecord[] getDataAndModel() {
      int len = DATA_AND_MODEL.length;
      if (dataAndModel == null) {
         dataAndModel = new StyleRecord[len];
      }

      for (int i = 0; i < len; i++) {
         StyleRecord temp = builtinIdStyles[DATA_AND_MODEL[i]];
         dataAndModel[i] = temp == null || temp.isFlag1() ? null : temp;
      }
      return dataAndModel;
   }

   @Override
   public int getFunID() {
      return 1;
   }

   public StyleRecord[] getGoodBadAndNeutral() {
      int len = GOOD_BAD_AND_NEUTRAL.length;
      if (goodBadAndNeutral == null) {
         goodBadAndNeutral = new StyleRecord[len];
      }

      for (int i = 0; i < len; i++) {
         StyleRecord temp = builtinIdStyles[GOOD_BAD_AND_NEUTRAL[i]];
         goodBadAndNeutral[i] = temp == null || temp.isFlag1() ? null : temp;
      }
      return goodBadAndNeutral;
   }

   /**
    * Returns the record's slot, assigning one when it has none: the first null slot at or after
    * point, or else a new slot at the end. With [A, null, B] and point 0, a new record takes slot
    * 1 and point becomes 2.
    */
   public int getIndex(final StyleRecord record) {
      int i;
      if ((i = record.getResolvedIndex()) >= 0) {
         return i;
      }
      i = stylesVec.size();

      for (int j = point; j < i; j++) {
         if (stylesVec.get(j) == null) {
            record.setResolvedIndex(j);
            stylesVec.set(j, record);
            point = j + 1;
            return j;
         }

      }

      record.setResolvedIndex(i);
      stylesVec.add(record);
      point = i + 1;
      return i;
   }

   /**
    * Finds the first unused "name n" suffix: a null name starts at "样式 1", any other at 2, so "X"
    * with "X 2" taken yields "X 3".
    */
   public String getNewName(String name) {
      int i;
      if (name == null) {
         name = "样式";
         i = 1;
      } else {
         i = 2;
      }

      while (getStyle(new StringBuilder().append(name).append(" ").append(i)
         .toString()) != null)
         i++;
      return new StringBuilder().append(name).append(" ").append(i).toString();
   }

   public StyleRecord[] getNumberFormat() {
      int len = NUMBER_FORMAT.length;
      if (numberFormat == null) {
         numberFormat = new StyleRecord[len];
      }

      for (int i = 0; i < len; i++) {
         StyleRecord temp = builtinIdStyles[NUMBER_FORMAT[i]];
         numberFormat[i] = temp == null || temp.isFlag1() ? null : temp;
      }
      return numberFormat;
   }

   /**
    * Custom and slotted records are searched first by exact name, then built-ins; records marked
    * with flag1 are never returned.
    */
   public StyleRecord getStyle(String name) {
      int size = stylesVec.size();
      for (int i = 0; i < size; i++) {
         final StyleRecord temp = stylesVec.get(i);
         if (temp != null) {
            if (temp.getName().equals(name) && !temp.isFlag1()) {
               return temp;
            }
         }
      }

      return getBuiltinIdStyle(name);
   }

   /**
    * A negative or too large position falls back to built-in 0; a freed or flag1 slot returns
    * null.
    */
   public StyleRecord getStyleFromIndex(int pos) {
      if (pos < 0 || pos >= stylesVec.size()) {
         return builtinIdStyles[0];
      }
      StyleRecord style = stylesVec.get(pos);
      if (style != null && !style.isFlag1()) {
         return style;
      }

      return null;
   }

   /**
    * A missing style reports the id-0 name from STYLENAMES.
    */
   public String getStyleNameFromIndex(int pos) {
      StyleRecord style = getStyleFromIndex(pos);
      return style != null ? style.getName() : "常规";
   }

   /**
    * Lists only slotted, live records, so built-ins that never got a slot are not included.
    */
   public String[] getStyleNames() {
      Vector<String> vec = new Vector<>();

      StyleRecord record;
      for (int i = 0, size = stylesVec.size(); i < size; i++) {

         record = stylesVec.get(i);
         if (record != null && !record.isFlag1()) {
            vec.add(record.getName());
         }
      }

      String[] names = new String[vec.size()];
      vec.toArray(names);
      return names;
   }

   /**
    * Returns the live list, so changes through it affect this manager directly.
    */
   public Vector<StyleRecord> getStyles() {
      return stylesVec;
   }

   public StyleRecord[] getThemedCellStyles() {
      int len = THEMED_CELL_STYLES.length;
      if (themedCellStyles == null) {
         themedCellStyles = new StyleRecord[len];
      }

      for (int i = 0; i < len; i++) {
         StyleRecord temp = builtinIdStyles[THEMED_CELL_STYLES[i]];
         this.themedCellStyles[i] = temp == null || temp.isFlag1() ? null : temp;
      }
      return themedCellStyles;
   }

   public StyleRecord[] getTitlesAndHeadings() {
      int len = TITLES_AND_HEADINGS.length;
      if (titlesAndHeadings == null) {
         titlesAndHeadings = new StyleRecord[len];
      }

      for (int i = 0; i < len; i++) {
         StyleRecord temp = builtinIdStyles[TITLES_AND_HEADINGS[i]];
         titlesAndHeadings[i] = temp == null || temp.isFlag1() ? null : temp;
      }
      return titlesAndHeadings;
   }

   public Workbook getWorkBook() {
      return book;
   }

   public void mergeStyle() {
   }

   /**
    * Writes the whole list, null slots included, so positions stored in cells stay valid when
    * initStyles reloads it.
    */
   @Override
   public void save() {
      book.modifyRowObject(0, 18, stylesVec.toArray());
   }

   public void setAttribute(final StyleRecord record) {
      final emo.doors.undo.CompoundEdit unit = new emo.doors.undo.CompoundEdit();
      setAttribute(null, null, record, unit);
      unit.end();
      EditUndoHelper.recordEdit(unit, book, "样式");
   }

   /**
    * Null keys or values fall back to the workbook's current selection.
    */
   public void setAttribute(SheetView[] keys
      , Vector<CellRange> values, final StyleRecord record
      , final emo.doors.undo.CompoundEdit unit)
   {
      if (record == null) {
         return;
      }

      final TextStyle attr = new TextStyle();
      attr.hasOutline = true;
      // The outline field of the attribute carries the style's slot, so applying it stamps that
      // position into each cell; getIndex first gives an unslotted record a slot.
      attr.outlineLevel = getIndex(record);

      if (keys == null) {
         keys = book.getSelectSheets();
      }
      if (values == null) {
         values = book.getSelectVector();
      }
      book.changeRangeAttribute(keys, values, attr, unit, 4);

      // The pattern bits are applied through AttrOps after the attribute change; the edit it
      // returns is not added to unit.
      AttrOps.applyAttrToSelections(keys, values, record.getPatternIndex(), 0);
      book.fireEvents(16777216L);
   }

   public void setAttribute(final SheetView[] keys
      , final Vector<CellRange> values, final String styleName
      , final emo.doors.undo.CompoundEdit unit)
   {
      final StyleRecord record = getStyle(styleName);
      setAttribute(keys, values, record, unit);
   }

   /**
    * Stamps the hyperlink style onto a rectangle of one sheet, creating the built-in when absent;
    * no undo edit is recorded.
    */
   public void setHyperlinkStyle(SheetView sheet, int startRow, int startCol
      , int endRow, int endCol)
   {
      StyleRecord record = getStyle("超链接");
      if (record == null) {
         record = addBuiltinIdStyle((short) 8);
      }

      TextStyle attr = new TextStyle();
      attr.hasOutline = true;
      attr.outlineLevel = getIndex(record);
      AttrOps.applyAttrToRange(book, sheet, startRow, startCol, endRow, endCol, attr, 0);
      AttrOps.applyShortAttrRange(sheet, record.getPatternIndex(), startRow,
         startCol, endRow, endCol, 0);
   }

   /**
    * Applies the named style to the current selection and records the result under the label "样式".
    */
   public void setStyleAttr(String STYLENAME) {
      final SheetView[] RANGE_KEYS = book.getSelectSheets();
      final Vector<CellRange> RANGE_VALUES = book.getSelectVector();
      final int type = 4;
      EditUndoHelper.recordEdit(setStyleAttr(RANGE_KEYS, RANGE_VALUES, STYLENAME, type), book, "样式");
   }
}
