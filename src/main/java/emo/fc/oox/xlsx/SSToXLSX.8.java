package emo.fc.oox.xlsx;
import app.doors.CellRange;
import emo.fc.para.FileUtil2;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.ColorUtil;
import emo.fc.ooxml.RelationResolver;
import emo.book.model.CellRef;
import emo.book.model.BaseTableView;
import emo.book.model.Workbook;
import emo.book.model.ValueWrapper;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.ss1.sparse.CellIterator;
import emo.system.locale.CalendarNames;
import java.io.IOException;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;
import orge.dom4j.io.EXMLWriter;

public class SSToXLSX extends ExportContext {
   public Namespace x14acNameSpace;
   private Workbook workBook;
   private BaseTableView sheet;
   private String xlFolder;
   private int charWith;
   private Vector<String> fileVec;
   private int tableIndex = 1;

   /**
    * Column attributes are written first. Rows then go out to a temp file one at a time. The
    * sheetData element keeps only a marker text naming that file, and the path is recorded in
    * fileVec.
    */
   private void writeSheetData(Element parent) throws IOException {
      int maxColumn = this.sheet.getMaxColumn();
      Object[] colInfo = this.auxSheet.getRecord(218);
      int[] colFlags = null;
      // Only entry 4 is read, but the record must have more than five entries. Otherwise colFlags
      // stays null, and that null is what writeColAttr receives.
      if (colInfo != null && colInfo.length > 5) {
         colFlags = (int[])colInfo[4];
      }

      this.writeColAttr(parent, maxColumn, colFlags);
      int[] rowFlags = null;
      Object[] rowInfo = this.auxSheet.getRecord(217);
      if (rowInfo != null && rowInfo.length > 5) {
         rowFlags = (int[])rowInfo[4];
      }

      CellIterator<CellRef> cells = this.sheet.cellIterator();
      String tempPath = FileUtil2.createTempPathInFcDir(".tmp");
      EXMLWriter writer = this.createXmlWriter(tempPath);
      Element sheetData = this.createChildElement(parent, (Element)null, "sheetData");
      Element row = null;
      // -2 matches no index the iterator reports, not even -1. So the first cell with a
      // non-negative start index always opens a row.
      int rowIndex = -2;
      int colIndex = -2;

      while(cells.hasNext()) {
         CellRef cell = cells.next();
         // A row opens only when the start index changes to a non-negative value. Until one opens,
         // row is null and the check below skips the cell.
         if (cells.getStartIndex() >= 0 && rowIndex != cells.getStartIndex()) {
            // the finished row is moved out to the temp file before a new one is started
            this.addContentsToTempFile(writer, sheetData, row, 0);
            row = sheetData.addElement("row");
            rowIndex = cells.getStartIndex();
            int spanStart;
            // The span start is the first cell's index plus one. For example, an end index of 2
            // gives a span start of 3, and a negative end index gives 1.
            if (cells.getEndIndex() >= 0) {
               spanStart = cells.getEndIndex() + 1;
            } else {
               spanStart = 1;
            }

            int lastColumn = this.sheet.getRowLastColumn(rowIndex);
            // The span end passed on is never below the span start. A start of 3 with a last
            // column of 1 is passed as 3 to 3.
            this.writeRowAttr(row, rowIndex, spanStart, spanStart > lastColumn ? spanStart : lastColumn, rowFlags);
            // Resetting this lets the first cell of a new row through, even when it has the same
            // column index as the previous row's last cell.
            colIndex = -2;
         }

         // A column already handled in this row is skipped. Cells that isEmptyCell rejects get no
         // c element.
         if (row != null && rowIndex == cells.getStartIndex() && cells.getEndIndex() >= 0 && colIndex != cells.getEndIndex()) {
            colIndex = cells.getEndIndex();
            if (!this.isEmptyCell(cell, rowIndex, colIndex)) {
               Element cellElement = row.addElement("c");
               this.writeCellAttr(cellElement, cell, rowIndex, colIndex);
            }
         }
      }

      // This hands over the last open row. If the iterator produced no row, row is still null
      // here.
      this.addContentsToTempFile(writer, sheetData, row, 0);
      writer.flush();
      writer.close();
      // the sheet data itself is kept in the temp file, referenced by this marker
      sheetData.addText("#RefFile@noEncode" + tempPath);
      // The list is created lazily. Each call appends one temp path, so paths from every sheet
      // written by this instance pile up.
      if (this.fileVec == null) {
         this.fileVec = new Vector<>();
      }

      this.fileVec.add(tempPath);
   }

   private void writeSheetFormatPr(Element parent) {
      Element formatPr = parent.addElement("sheetFormatPr");
      Object value = this.auxSheet.getValue(201, 6);
      double defaultRowHeight = UnitConverter.fromInt(this.sheet.getDefaultRowHeight());
      // A Double stored in the record takes precedence over the sheet's default row height
      // converted through UnitConverter.fromInt.
      formatPr.addAttribute("defaultRowHeight", String.valueOf(value != null && value instanceof Double ? ((Double)value).doubleValue() : defaultRowHeight));
      value = this.auxSheet.getValue(201, 5);
      if (value != null && value instanceof Integer && (Integer)value > 0) {
         formatPr.addAttribute("customHeight", "1");
      }

      value = this.auxSheet.getValue(201, 4);
      // Only the lowest bit counts: a value of 3 sets zeroHeight and 2 does not.
      if (value != null && value instanceof Integer && ((Integer)value & 1) != 0) {
         formatPr.addAttribute("zeroHeight", "1");
      }

      value = this.auxSheet.getValue(201, 7);
      // charWith must already hold a nonzero value when this runs.
      double defaultColWidth = this.sheet.getDefaultColumnWidth() / this.charWith;
      formatPr.addAttribute("defaultColWidth", String.valueOf(value != null && value instanceof Double ? UnitConverter.toLower(((Double)value).doubleValue()) / this.charWith : defaultColWidth));
      formatPr.addAttribute(new QName("dyDescent", this.x14acNameSpace), "0.15");
      value = this.auxSheet.getValue(217, 3);
      int outlineLevel;
      // Outline levels of zero or below are left out.
      if (value != null && value instanceof Integer) {
         outlineLevel = (Integer)value;
         if (outlineLevel > 0) {
            formatPr.addAttribute("outlineLevelRow", String.valueOf(outlineLevel));
         }
      }

      value = this.auxSheet.getValue(218, 3);
      if (value != null && value instanceof Integer) {
         outlineLevel = (Integer)value;
         if (outlineLevel > 0) {
            formatPr.addAttribute("outlineLevelCol", String.valueOf(outlineLevel));
         }
      }

   }

   /**
    * sheetPr and outlinePr start as null. Each later step passes the element obtained so far, so
    * the additions go into one sheetPr and one outlinePr.
    */
   private void writeSheetPr(Element parent) {
      Element outlinePr = null;
      Element sheetPr = null;
      Object value = this.auxSheet.getValue(201, 27);
      if (value != null && value instanceof Integer) {
         sheetPr = this.createChildElement(parent, (Element)null, "sheetPr");
         Element tabColor = sheetPr.addElement("tabColor");
         tabColor.addAttribute("rgb", ColorUtil.toRgb((Integer)value));
      }

      value = this.auxSheet.getValue(201, 41);
      if (value != null && value instanceof Boolean) {
         sheetPr = this.createChildElement(parent, sheetPr, "sheetPr");
         outlinePr = this.createChildElement(sheetPr, (Element)null, "outlinePr");
         // When the value is a Boolean, the attribute is written explicitly either way.
         if (!(Boolean)value) {
            outlinePr.addAttribute("showOutlineSymbols", "0");
         } else {
            outlinePr.addAttribute("showOutlineSymbols", "1");
         }
      }

      value = this.auxSheet.getValue(217, 1);
      boolean summaryBelow;
      boolean summaryRight;
      if (value != null && value instanceof byte[]) {
         // Bit 0 is summaryBelow and bit 1 is summaryRight. An attribute is written only when its
         // bit is clear, so a byte of 1 yields just summaryRight="0". The array needs at least one
         // byte.
         summaryBelow = (((byte[])value)[0] & 1) > 0;
         summaryRight = (((byte[])value)[0] & 2) > 0;
         if (!summaryBelow) {
            sheetPr = this.createChildElement(parent, sheetPr, "sheetPr");
            outlinePr = this.createChildElement(sheetPr, outlinePr, "outlinePr");
            outlinePr.addAttribute("summaryBelow", "0");
         }

         if (!summaryRight) {
            sheetPr = this.createChildElement(parent, sheetPr, "sheetPr");
            outlinePr = this.createChildElement(sheetPr, outlinePr, "outlinePr");
            outlinePr.addAttribute("summaryRight", "0");
         }
      }

      PageSettings pageSettings = this.sheet.getPageSettings();
      if (pageSettings != null && pageSettings.isFitToPage()) {
         sheetPr = this.createChildElement(parent, sheetPr, "sheetPr");
         sheetPr.addElement("pageSetUpPr").addAttribute("fitToPage", "1");
      }

   }

   /**
    * Types 1 and 2 share one path and type 3 has its own. Any other type writes nothing.
    */
   private void writeSheetProtection(Element parent) {
      byte protectType = this.sheet.getProtectType();
      Element protection = null;
      if (protectType == 1 || protectType == 2) {
         boolean[] options = this.sheet.getProtectOptions();
         // Options are used only when exactly 16 are present. Otherwise both objects and scenarios
         // are written.
         if (options != null && options.length == 16) {
            // These attributes are written when the option is false, not when it is true.
            if (!options[13]) {
               protection = this.createSheetProtection(parent, (Element)null, protectType);
               protection.addAttribute("objects", "1");
            }

            if (!options[14]) {
               protection = this.createSheetProtection(parent, protection, protectType);
               protection.addAttribute("scenarios", "1");
            }

            // A password is written only for type 1 with option 15 set.
            if (protectType == 1 && options[15]) {
               Object password = this.sheet.getPassword();
               // An Integer password of -1 writes nothing. Any non-Integer value, null included,
               // falls back to the stored hash, salt and spin count.
               if (password != null && password instanceof Integer) {
                  int passwordValue = (Integer)password;
                  if (passwordValue != -1) {
                     protection = this.createSheetProtection(parent, protection, protectType);
                     String passwordHash = ColorUtil.toPasswordHash(passwordValue);
                     protection.addAttribute("password", passwordHash);
                  }
               } else {
                  String hashValue = null;
                  String saltValue = null;
                  int spinCount = -1;
                  Object value = this.sheet.getAttribute(201, 11);
                  if (value != null && value instanceof String) {
                     hashValue = (String)value;
                  }

                  value = this.sheet.getAttribute(201, 12);
                  if (value != null && value instanceof String) {
                     saltValue = (String)value;
                  }

                  value = this.sheet.getAttribute(201, 13);
                  if (value != null && value instanceof Integer) {
                     spinCount = (Integer)value;
                  }

                  // All three parts must be present, or no hash attributes are written.
                  if (hashValue != null && saltValue != null && spinCount != -1) {
                     protection = this.createSheetProtection(parent, protection, protectType);
                     protection.addAttribute("algorithmName", "SHA-512");
                     protection.addAttribute("hashValue", hashValue);
                     protection.addAttribute("saltValue", saltValue);
                     String spinCountText = Integer.toString(spinCount);
                     protection.addAttribute("spinCount", spinCountText);
                  }
               }
            }

            // protection can still be null here when options 13 and 14 were both set and no
            // password was added.
            this.writeProtectOptions(parent, protection, options, protectType);
         } else {
            protection = this.createSheetProtection(parent, (Element)null, protectType);
            protection.addAttribute("objects", "1");
            protection.addAttribute("scenarios", "1");
         }
      } else if (protectType == 3) {
         boolean[] options = this.sheet.getProtectOptions();
         if (options != null && options.length == 16) {
            protection = this.createSheetProtection(parent, (Element)null, protectType);
            this.writeProtectOptions(parent, protection, options, protectType);
         }
      }

   }

   /**
    * viewInfo is read up to index 13, so the record must hold at least 14 entries.
    */
   private void writeSheetViewAttr(Element sheetView, int viewIndex, boolean z1) {
      Object[] viewInfo = this.auxSheet.getRecord(viewIndex);
      if (viewInfo != null) {
         if (viewInfo[6] != null && viewInfo[6] instanceof Boolean && (Boolean)viewInfo[6]) {
            sheetView.addAttribute("showFormulas", "1");
         }

         if (viewInfo[3] != null && viewInfo[3] instanceof Boolean && !(Boolean)viewInfo[3]) {
            sheetView.addAttribute("showGridLines", "0");
         }

         if (viewInfo[5] != null && viewInfo[5] instanceof Boolean && !(Boolean)viewInfo[5]) {
            sheetView.addAttribute("showRowColHeaders", "0");
         }

         if (viewInfo[9] != null && viewInfo[9] instanceof Boolean && !(Boolean)viewInfo[9]) {
            sheetView.addAttribute("showZeros", "0");
         }

         Object value = this.auxSheet.getValue(201, 19);
         if (value != null && value instanceof Boolean && (Boolean)value) {
            sheetView.addAttribute("rightToLeft", "1");
         }

         if (viewInfo[4] != null && viewInfo[4] instanceof Integer) {
            sheetView.addAttribute("colorId", String.valueOf(this.getColorIndex((Integer)viewInfo[4])));
            sheetView.addAttribute("defaultGridColor", "0");
         }

         // The Integer in entry 12 only gates the check. Selection itself comes from matching this
         // sheet's id against the workbook's selected ids.
         if (viewInfo[12] != null && viewInfo[12] instanceof Integer) {
            Vector<Integer> selectSheetID = this.workBook.getSelectSheetID();
            int size = selectSheetID.size();
            if (size > 0) {
               for(int index = 0; index < size; ++index) {
                  int sheetId = selectSheetID.get(index);
                  if (sheetId == this.sheet.getId()) {
                     sheetView.addAttribute("tabSelected", "1");
                     break;
                  }
               }
            }
         }

         value = this.auxSheet.getValue(201, 41);
         if (value != null && value instanceof Boolean && !(Boolean)value) {
            sheetView.addAttribute("showOutlineSymbols", "0");
         }

         // zoom stays 1.0 unless a scale is read below, and writePane receives it either way.
         float zoom = 1.0F;
         int percent;
         if (viewInfo[8] != null && viewInfo[8] instanceof Boolean && (Boolean)viewInfo[8]) {
            sheetView.addAttribute("view", "pageBreakPreview");
            if (viewInfo[10] != null && viewInfo[10] instanceof Float) {
               zoom = (Float)viewInfo[10];
               // Truncation applies: 0.75 gives 75 and 0.999 gives 99. In page break preview
               // zoomScale is always written and zoomScaleNormal only when it is not 100; normal
               // view is the reverse.
               percent = (int)(100.0F * zoom);
               sheetView.addAttribute("zoomScale", String.valueOf(percent));
               if (percent != 100) {
                  sheetView.addAttribute("zoomScaleNormal", String.valueOf(percent));
               }
            }
         } else if (viewInfo[11] != null && viewInfo[11] instanceof Float) {
            zoom = (Float)viewInfo[11];
            percent = (int)(100.0F * zoom);
            if (percent != 100) {
               sheetView.addAttribute("zoomScale", String.valueOf(percent));
            }

            sheetView.addAttribute("zoomScaleNormal", String.valueOf(percent));
         }

         if (viewInfo[13] != null && viewInfo[13] instanceof Integer) {
            int topLeftIndex = (Integer)viewInfo[13];
            Object rowValue = this.auxSheet.getValue(topLeftIndex, 0);
            int topRow = rowValue != null && rowValue instanceof Integer ? (Integer)rowValue : 0;
            Object columnValue = this.auxSheet.getValue(topLeftIndex, 1);
            int leftColumn = columnValue != null && columnValue instanceof Integer ? (Integer)columnValue : 0;
            // topLeftCell is written only when the column is an Integer. A missing row value
            // defaults to 0.
            if (columnValue != null && columnValue instanceof Integer) {
               sheetView.addAttribute("topLeftCell", ColorUtil.toCellRef(topRow, leftColumn));
            }
         }

         if (viewInfo[7] != null && viewInfo[7] instanceof Integer) {
            int paneType = (Integer)viewInfo[7];
            // Pane types 4, 8 and 12 set splitPane to 1, and every other type sets 0.
            int splitPane = paneType != 12 && paneType != 8 && paneType != 4 ? 0 : 1;
            this.writePane(sheetView, viewIndex, paneType, splitPane, zoom);
            // For pane type -1 the pane is still written but no selection is.
            if (paneType != -1) {
               this.writeSelection(sheetView, viewIndex, paneType);
            }
         }

         sheetView.addAttribute("workbookViewId", "0");
      }
   }

   private void writeSheetViews(Element parent, boolean z1) {
      Element sheetViews = parent.addElement("sheetViews");
      Object value = this.auxSheet.getValue(210, 1);
      if (value != null && value instanceof int[]) {
         int[] viewIndexes = (int[])value;

         for(int index = 0; index < viewIndexes.length; ++index) {
            Element sheetView = sheetViews.addElement("sheetView");
            this.writeSheetViewAttr(sheetView, viewIndexes[index], z1);
         }
      } else {
         // With no list of view indexes, one default view is written. It is marked selected only
         // when this sheet is the workbook's current sheet.
         Element sheetView = sheetViews.addElement("sheetView");
         if (this.workBook.getSheet() == this.sheet) {
            sheetView.addAttribute("tabSelected", "1");
         }

         sheetView.addAttribute("workbookViewId", "0");
      }

   }

   private void writeSheetsAttr(Element parent, String relationId) {
      Element sheetElement = parent.addElement("sheet");
      sheetElement.addAttribute("name", this.sheet.getName());
      sheetElement.addAttribute("sheetId", String.valueOf(this.sheet.getId()));
      boolean hidden = this.sheet.isHidden();
      if (hidden) {
         sheetElement.addAttribute("state", "hidden");
      }

      this.addRAttribute(sheetElement, "id", relationId);
   }

   /**
    * Only the first sort id in the list is used.
    */
   private void writeSort(Element parent) {
      Object value = this.auxSheet.getValue(210, 8);
      if (value != null) {
         int[] sortIds = (int[])value;
         int sortId = sortIds[0];
         Object[] sortInfo = this.auxSheet.getEntry(sortId);
         if (sortInfo != null) {
            byte flags = (Byte)sortInfo[4];
            // Bit 5 of the flags selects column sort, bit 4 case sensitivity and bit 6 stroke
            // order.
            boolean columnSort = (flags >> 5 & 1) == 1;
            Object[] sortRange = this.getSortRange(sortInfo, columnSort);
            if (sortRange == null) {
               return;
            }

            CellRange range = (CellRange)sortRange[0];
            // A negative bound drops the sort entirely, before any element is added.
            if (range.r0() < 0 || range.r1() < 0 || range.c0() < 0 || range.c1() < 0) {
               return;
            }

            String customList = null;
            Element sortState = parent.addElement("sortState");
            sortState.addAttribute("ref", ColorUtil.toRef(range));
            int[] keys = (int[])sortRange[1];
            int customListIndex = (Integer)sortInfo[3];
            // The custom list index is 1-based. Zero, negatives and values past the end of
            // displayNames give no custom list.
            if (customListIndex > 0 && customListIndex <= CalendarNames.displayNames.length) {
               customList = CalendarNames.displayNames[customListIndex - 1];
            }

            if ((flags >> 4 & 1) == 1) {
               sortState.addAttribute("caseSensitive", "1");
            }

            if (columnSort) {
               sortState.addAttribute("columnSort", "1");
            }

            if ((flags >> 6 & 1) == 1) {
               sortState.addAttribute("stroke", "1");
            }

            for(int keyIndex = 0; keyIndex < keys.length; ++keyIndex) {
               // Skipped keys still advance keyIndex, so the descending bit stays tied to the
               // key's position.
               if (keys[keyIndex] != -1) {
                  Element sortCondition = sortState.addElement("sortCondition");
                  int startRow;
                  int startColumn;
                  int endRow;
                  int endColumn;
                  // In a row sort each key is a column spanning the range's rows. In a column sort
                  // each key is a row spanning the range's columns.
                  if (!columnSort) {
                     startRow = range.getStartRow();
                     startColumn = keys[keyIndex];
                     endRow = range.getEndRow();
                     endColumn = keys[keyIndex];
                  } else {
                     startRow = keys[keyIndex];
                     startColumn = range.getStartColumn();
                     endRow = keys[keyIndex];
                     endColumn = range.getEndColumn();
                  }

                  Element condition = sortCondition.addAttribute("ref", ColorUtil.toRangeRef(startRow, startColumn, endRow, endColumn));
                  // the low bits of the flags mark the descending keys
                  if ((flags >> keyIndex & 1) == 1) {
                     condition.addAttribute("descending", "1");
                  }

                  if (customList != null) {
                     condition.addAttribute("customList", customList);
                  }
               }
            }

         }
      }
   }

   /**
    * Bit 0 of the options means a header row and bit 1 a totals row. The id written is
    * this.tableIndex, not tableId.
    */
   private void writeTable(int tableId, String path) {
      Object[] tableInfo = this.auxSheet.getRecord(tableId);
      String tableName = (String)tableInfo[0];
      CellRange range = (CellRange)tableInfo[1];
      int options = ((Number)tableInfo[2]).intValue();
      boolean hasHeaderRow = (options & 1) != 0;
      boolean hasTotalsRow = (options & 2) != 0;
      String[] columnNames = (String[])tableInfo[3];
      int autoFilter = ((Number)tableInfo[5]).intValue();
      Document document = DocumentHelper.createDocument();
      Element table = document.addElement("table", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
      table.addAttribute("id", String.valueOf(this.tableIndex));
      table.addAttribute("name", tableName);
      table.addAttribute("displayName", tableName);
      table.addAttribute("ref", ColorUtil.toRef(range));
      // An autoFilter is added only when there is a header row, and its ref is the whole table
      // range.
      if (!hasHeaderRow) {
         table.addAttribute("headerRowCount", "0");
      } else if (autoFilter > 0) {
         String ref = ColorUtil.toRef(range);
         table.addElement("autoFilter").addAttribute("ref", ref);
      }

      if (hasTotalsRow) {
         table.addAttribute("totalsRowCount", "1");
      } else {
         table.addAttribute("totalsRowShown", "0");
      }

      if (columnNames != null && columnNames.length > 0) {
         int count = columnNames.length;
         Element tableColumns = table.addElement("tableColumns");
         tableColumns.addAttribute("count", String.valueOf(count));

         for(int column = 0; column < count; ++column) {
            Element tableColumn = tableColumns.addElement("tableColumn");
            tableColumn.addAttribute("id", String.valueOf(column + 1));
            Object cellValue;
            // A missing or empty name falls back to the text of the cell in the range's first row.
            // If that cell has no value, no name attribute is written.
            if (columnNames[column] != null && columnNames[column].length() > 0) {
               tableColumn.addAttribute("name", columnNames[column]);
            } else {
               cellValue = this.sheet.getCellValue(range.getStartRow(), range.getStartColumn() + column);
               if (cellValue != null) {
                  tableColumn.addAttribute("name", cellValue.toString());
               }
            }

            if (hasTotalsRow) {
               // Totals come from the range's last row. A ValueWrapper becomes a custom formula,
               // while plain text is used as a label only in the first column.
               cellValue = this.sheet.getCellValue(range.getEndRow(), range.getStartColumn() + column);
               if (cellValue != null) {
                  if (cellValue instanceof ValueWrapper) {
                     tableColumn.addAttribute("totalsRowFunction", "custom");
                     tableColumn.addElement("totalsRowFormula").addText(this.processOperator(cellValue));
                  } else if (column == 0) {
                     tableColumn.addAttribute("totalsRowLabel", cellValue.toString());
                  }
               } else if (column == 0) {
                  tableColumn.addAttribute("totalsRowLabel", "汇总");
               }
            }
         }
      } else if (range != null) {
         int startColumn = range.getStartColumn();
         int endColumn = range.getEndColumn();
         int count = endColumn - startColumn + 1;
         Element tableColumns = table.addElement("tableColumns");
         tableColumns.addAttribute("count", String.valueOf(count));
         if (count > 0) {
            for(int column = 0; column < count; ++column) {
               Element tableColumn = tableColumns.addElement("tableColumn");
               tableColumn.addAttribute("id", String.valueOf(column + 1));
               String titleStr = this.getTitleStr("列", column + 1);
               Object cellValue = this.sheet.getCellValue(range.getStartRow(), range.getStartColumn() + column);
               String cellText;
               if (cellValue != null) {
                  cellText = cellValue.toString();
                  // Either way the name is the cell's text whenever the cell has a value. The
                  // generated title is used only for an empty cell.
                  if (!titleStr.equals(cellText)) {
                     tableColumn.addAttribute("name", cellText);
                  } else {
                     tableColumn.addAttribute("name", titleStr);
                  }
               } else {
                  tableColumn.addAttribute("name", titleStr);
               }

               if (hasTotalsRow) {
                  cellValue = this.sheet.getCellValue(range.getEndRow(), range.getStartColumn() + column);
                  if (cellValue != null) {
                     if (cellValue instanceof ValueWrapper) {
                        tableColumn.addAttribute("totalsRowFunction", "custom");
                        tableColumn.addElement("totalsRowFormula").addText(this.processOperator(cellValue));
                     } else if (column == 0) {
                        tableColumn.addAttribute("totalsRowLabel", cellValue.toString());
                     }
                  } else if (column == 0) {
                     tableColumn.addAttribute("totalsRowLabel", "汇总");
                  }
               }
            }
         }
      }

      Element styleInfo = table.addElement("tableStyleInfo");
      styleInfo.addAttribute("showFirstColumn", "0");
      styleInfo.addAttribute("showLastColumn", "0");
      styleInfo.addAttribute("showRowStripes", "1");
      styleInfo.addAttribute("showColumnStripes", "0");
      this.createXmlFile(path, document);
   }

   /**
    * tableIndex is not reset between sheets. The file name, part name, content type override and
    * relationship target all use the same number, and it is raised only after all four are built.
    */
   private void writeTableParts(Element parent, RelationResolver relations) {
      Object value = this.auxSheet.getValue(210, 16);
      if (value != null && value instanceof int[]) {
         int[] tableIds = (int[])value;
         int count = tableIds.length;
         if (count > 0) {
            Element tableParts = parent.addElement("tableParts");
            tableParts.addAttribute("count", String.valueOf(count));
            String tablesFolder = this.xlFolder + "/tables/";
            FileUtil2.ensureDirectory(tablesFolder);

            for(int index = 0; index < count; ++index) {
               this.writeTable(tableIds[index], tablesFolder + "/table" + this.tableIndex + ".xml");
               Element tablePart = tableParts.addElement("tablePart");
               String partName = "tables/table" + this.tableIndex;
               // The target is relative to the worksheet's folder, so table 3 becomes
               // ../tables/table3.xml.
               String target = "../" + partName + ".xml";
               String contentPath = "/xl/" + partName + ".xml";
               this.contentType.addOverride(contentPath, "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml");
               String relationType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/table";
               String relationId = relations.addRelationship(relationType, target, (String)null);
               this.addRAttribute(tablePart, "id", relationId);
               ++this.tableIndex;
            }

         }
      }
   }

   /**
    * Only the workbook defaults are written, with a count of zero.
    */
   private void writeTableStyles(Element parent) {
      Element tableStyles = parent.addElement("tableStyles");
      tableStyles.addAttribute("count", "0");
      tableStyles.addAttribute("defaultTableStyle", "TableStyleMedium2");
      tableStyles.addAttribute("defaultPivotStyle", "PivotStyleLight16");
   }
}
