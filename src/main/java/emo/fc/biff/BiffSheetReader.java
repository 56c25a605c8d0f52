package emo.fc.biff;

import com.java.IntHashtable;

import emo.i.build.DataStream;
import emo.book.model.DocumentStore;
import emo.fc.oox.xlsx.PivotFormula;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.format.DateFormatter;
import emo.commonkit.format.FormatTypeResolver;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.object.NamedDoorsObject;
import emo.fc.compound.CompoundDocument;
import emo.fc.para.FileUtil2;
import emo.style.FormulaToken;
import emo.style.IntArrayList;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class BiffSheetReader {
   private String sheetName;
   private int recordCount;
   private int expectedCount;
   private Hashtable<Integer, Vector<String>> sheetNames;
   private Hashtable<Integer, Hashtable<Integer, IntArrayList>> sheetRangeMap;
   private Hashtable<Integer, int[]> sheetIndexMap;
   protected FormulaEncoder formulaTable;
   private Workbook workbook;
   private DoorsRecord doorsSheet;
   private IntArrayList formatIds;
   private IntArrayList recordPositions;
   private Object[][] cellValues;
   private int[][] cellTypes;
   private String[] cellLabels;
   private int unitId;
   private IntHashtable unitIndex;
   private int[] idMap;
   private IntArrayList cellIndexes;
   private String sheetTitle;
   private String sheetPath;
   private Object[][] textValues;
   private int styleFlags;
   private Object headerText;
   private Object footerText;
   private int currentRow;
   private IntArrayList cellRefs;
   private int[] rowFlags;
   private Calendar calendar;
   private int outlineLevel;
   private int[] monthOffsets;
   private byte[] byteBuffer;
   private boolean indexed;
   private CompoundDocument streamFactory;
   private DataStream stream;
   private boolean inlineStrings;
   private String emptyText;
   private WorkbookLoader nameMap;

   public BiffSheetReader(CompoundDocument streamFactory, DataStream stream, boolean inlineStrings) {
      this.calendar = DateFormatter.calendar;
      this.outlineLevel = -1;
      this.monthOffsets = new int[]{};
      this.byteBuffer = new byte[2048];
      this.indexed = true;
      this.streamFactory = streamFactory;
      this.stream = stream;
      this.inlineStrings = inlineStrings;
      this.emptyText = "";
   }

   public BiffSheetReader(CompoundDocument streamFactory, DataStream stream, boolean inlineStrings, WorkbookLoader nameMap) {
      this(streamFactory, stream, inlineStrings);
      this.nameMap = nameMap;
   }

   private int readExternalSheetRef(Vector<String> names, Vector<String> formats, IntArrayList formatTypes, IntArrayList functions, IntArrayList displayModes) {
      int length = this.stream.readInt();
      int start = this.stream.available();
      int fieldIndex = this.stream.readInt();
      functions.append(this.stream.readInt());
      displayModes.append(this.mapBorderStyle(this.stream.readInt()));
      this.stream.truncate(4);
      int formatId = this.stream.readInt();
      String formatKey;
      if (formatId < 59) {
         if (this.nameMap != null && this.nameMap.resourceStrings.get(Integer.toHexString(formatId)) != null) {
            formatKey = Integer.toHexString(formatId);
         } else {
            formatKey = "INNER_".concat(Integer.toHexString(formatId));
         }
      } else {
         formatKey = Integer.toHexString(formatId);
      }

      String format = "General";
      String resolved;
      if (this.nameMap != null) {
         resolved = this.nameMap.resolveFontName(formatKey);
      } else {
         resolved = "General";
      }

      if (!"General".equalsIgnoreCase(resolved)) {
         format = resolved;
      }

      formatTypes.append(FormatTypeResolver.detectFormatType(format));
      formats.addElement(format);
      if (this.inlineStrings) {
         int nameLength = this.stream.readInt();
         this.stream.readBytes(this.bufferFor(nameLength), 0, nameLength);
         names.addElement(new String(this.byteBuffer, 0, nameLength));
      } else {
         DataStream source = this.stream;
         names.addElement(source.readStringAt(source.readInt(), (int)this.stream.readByte()));
      }

      this.stream.setFlags(start + length);
      return fieldIndex;
   }

   private Object toIntegralOrDouble(double value) {
      long integral = (long)value;
      return integral == value ? (Object)integral : (Object)value;
   }

   private byte[] bufferFor(int length) {
      if (length > this.byteBuffer.length) {
         this.byteBuffer = new byte[length];
      }

      return this.byteBuffer;
   }

   private void readSheetRecords(int viewInfo) {
      Integer zero = 0;
      int hasRowFields = (viewInfo & 983040) != 0 ? 1 : 0;
      int viewId = viewInfo & '\uffff';
      if (this.cellIndexes == null) {
         this.cellIndexes = new IntArrayList();
      } else {
         this.cellIndexes.clear();
      }

      Vector<String> numberFormats = null;
      this.textValues = null;
      this.headerText = null;
      this.footerText = null;
      this.currentRow = -1;
      int record = this.stream.readInt();
      Vector<String> formulaNames = this.sheetNames != null ? this.sheetNames.get(this.unitId) : null;
      Hashtable<Integer, IntArrayList> rangeMap = this.sheetRangeMap != null ? this.sheetRangeMap.get(this.unitId) : null;
      Vector<String> dataNames = null;
      IntArrayList functions = null;
      int[] ranges = null;
      IntArrayList dataIndexes = null;
      int[] rowFields = null;
      IntArrayList formatTypes = null;
      IntArrayList displayModes = null;
      int[] columnFields = null;
      int[] pageFields = null;
      String title = null;
      int formatRow = -1;
      int formulaIndex = 0;
      int rowHeight = 60;
      int fieldIndex = 0;
      int autoFormat = 0;

      while(record != 2148 && record != 574 && record != 176 && record != 10) {
         switch(record) {
            case 177:
               this.currentRow = this.idMap[fieldIndex];
               this.readSheetHeader();
               if (this.currentRow > 255 && this.currentRow < 65533) {
                  this.sheetName = formulaNames.get(formulaIndex);
                  formatRow = formulaIndex;
                  ++formulaIndex;
               } else {
                  formatRow = -1;
               }

               if (rangeMap != null && rangeMap.get(fieldIndex) != null) {
                  ranges = rangeMap.get(fieldIndex).toArray();
               }

               ++fieldIndex;
               break;
            case 178:
               this.readLabelRecord(ranges);
               break;
            case 180:
               int[] list = this.readIndexList();
               if (hasRowFields != 0 && rowFields == null) {
                  rowFields = list;
               } else {
                  columnFields = list;
               }
               break;
            case 182:
               pageFields = this.readRowAttributes();
               break;
            case 197:
               if (dataNames == null) {
                  dataNames = new Vector<>();
                  numberFormats = new Vector<>();
                  formatTypes = new IntArrayList();
                  functions = new IntArrayList();
                  displayModes = new IntArrayList();
               }

               int dataField = this.readExternalSheetRef(dataNames, numberFormats, formatTypes, functions, displayModes);
               if (dataIndexes == null) {
                  dataIndexes = new IntArrayList();
               }

               dataIndexes.append(this.idMap[dataField]);
               break;
            case 241:
               autoFormat = this.readSheetProperties();
               break;
            case 256:
               this.readCellFormatRecord(formatRow);
               break;
            case 2051:
               rowHeight = this.readRowHeight();
               break;
            case 2064:
               title = this.readSheetTitle();
               break;
            default:
               this.stream.truncate(this.stream.readInt());
         }

         record = this.stream.readInt();
         if (this.inlineStrings && this.expectedCount == this.recordCount && this.cellIndexes.size() < this.cellLabels.length) {
            int[] refs = this.cellRefs != null && this.cellRefs.size() > 0 ? this.cellRefs.toArray() : null;
            int format = this.doorsSheet.addObjects(new Object[]{zero, this.currentRow, zero, "General", refs, this.sheetName, zero, zero, zero, zero, zero, zero, Boolean.FALSE, this.rowFlags, -1});
            this.doorsSheet.setValue(format, 0, format);
            this.cellIndexes.append(format);
            this.recordCount = 0;
            this.expectedCount = 0;
         }
      }

      this.stream.setFlags(this.stream.available() - 2);
      Object[][] texts = this.textValues;
      Integer textId = texts == null ? null : Integer.valueOf(this.doorsSheet.addObjects(texts));
      int[] dataIndexArray = dataIndexes == null ? null : dataIndexes.toArray();
      int[] formatIdArray = this.cellIndexes == null ? null : this.cellIndexes.toArray();
      int dataId;
      if (dataNames != null) {
         String[] names = new String[dataNames == null ? 0 : dataNames.size()];

         for(int i = 0; i < names.length; ++i) {
            names[i] = dataNames.elementAt(i);
         }

         String[] formats = new String[numberFormats == null ? 0 : numberFormats.size()];

         for(int i = 0; i < formats.length; ++i) {
            formats[i] = numberFormats.elementAt(i);
         }

         dataId = this.doorsSheet.addObjects(new Object[]{zero, names, functions.toArray(), formatTypes.toArray(), formats, this.sheetPath, displayModes.toArray()});
         this.doorsSheet.setValue(dataId, 0, dataId);
      } else {
         dataId = -1;
      }

      int viewRecord = this.doorsSheet.addObjects(new Object[]{zero, pageFields, rowFields, columnFields, dataIndexArray, formatIdArray, this.styleFlags, autoFormat, this.headerText, this.footerText, rowHeight, this.sheetTitle, textId, this.unitId, this.outlineLevel, dataId, null, title});
      this.doorsSheet.setValue(viewRecord, 0, viewRecord);
      this.doorsSheet.setValue(viewId, 6, viewRecord);
   }

   private void groupDateValues(int sourceField, int groupField, double[] range) {
      int[][] types = this.cellTypes;
      int count = types[groupField].length;
      switch((int)range[3]) {
         case 0: {
            Object[] values = this.cellValues[sourceField];
            int[] order = types[sourceField];
            for(int row = 0; row < count; ++row) {
               double value = (Double)values[order[row]];
               int group;
               if (value > range[1]) {
                  group = this.cellValues[groupField].length + 1;
               } else if (value >= range[0]) {
                  double fraction = value - (double)((long)value);
                  int seconds = (int)(fraction * 86400.0) % 60;
                  group = fraction > 0.5 ? seconds - 1 : seconds;
               } else {
                  group = 0;
               }

               this.cellTypes[groupField][row] = group + 1;
            }
            break;
         }
         case 1: {
            Object[] values = this.cellValues[sourceField];
            int[] order = types[sourceField];
            for(int row = 0; row < count; ++row) {
               double value = (Double)values[order[row]];
               int group = value > range[1] ? this.cellValues[groupField].length + 1
                     : value >= range[0] ? (int)((value - (double)((long)value)) * 86400.0) % 3600 / 60 : 0;
               this.cellTypes[groupField][row] = group;
            }
            break;
         }
         case 2: {
            Object[] values = this.cellValues[sourceField];
            int[] order = types[sourceField];
            for(int row = 0; row < count; ++row) {
               double value = (Double)values[order[row]];
               int group = value > range[1] ? this.cellValues[groupField].length + 1
                     : value >= range[0] ? (int)((value - (double)((long)value)) * 86400.0) : 0;
               this.cellTypes[groupField][row] = group / 3600;
            }
            break;
         }
         case 3: {
            int step = (int)range[2];
            Object[] values = this.cellValues[sourceField];
            int[] order = types[sourceField];
            if (step == 1) {
               for(int row = 0; row < count; ++row) {
                  double value = (Double)values[order[row]];
                  int group;
                  if (value > range[1]) {
                     group = this.cellValues[groupField].length + 1;
                  } else if (value >= range[0]) {
                     this.calendar.set(6, (int)value - 1);
                     this.calendar.set(14, 0);
                     this.calendar.set(1, 1900);
                     this.calendar.set(2, 0);
                     this.calendar.set(11, 0);
                     this.calendar.set(12, 0);
                     this.calendar.set(13, 0);
                     group = this.calendar.get(6);
                     if (group > 59) {
                        int year = this.calendar.get(1);
                        boolean leap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
                        if (!leap) {
                           ++group;
                        }
                     }
                  } else {
                     group = 0;
                  }

                  this.cellTypes[groupField][row] = group;
               }
               break;
            }

            int overflow = (int)(range[1] - range[0]) / step + 3;

            for(int row = 0; row < count; ++row) {
               double value = (Double)values[order[row]];
               int group = value > range[1] ? overflow
                     : value >= range[0] ? (int)(value - range[0] + (double)step) / step : 0;
               this.cellTypes[groupField][row] = group;
            }
            break;
         }
         case 4: {
            Object[] values = this.cellValues[sourceField];
            int[] order = types[sourceField];
            for(int row = 0; row < count; ++row) {
               double value = (Double)values[order[row]];
               int group;
               if (value > range[1]) {
                  group = this.cellValues[groupField].length + 1;
               } else if (!(value >= range[0])) {
                  group = 0;
               } else {
                  this.calendar.set(6, (int)value - 1);
                  this.calendar.set(14, 0);
                  this.calendar.set(1, 1900);
                  this.calendar.set(2, 0);
                  this.calendar.set(11, 0);
                  this.calendar.set(12, 0);
                  this.calendar.set(13, 0);
                  group = this.calendar.get(2) + 1;
               }

               this.cellTypes[groupField][row] = group;
            }
            break;
         }
         case 5: {
            Object[] values = this.cellValues[sourceField];
            int[] order = types[sourceField];
            Vector<String> itemNames;
            if (this.indexed) {
               Object[] items = this.cellValues[groupField];
               itemNames = new Vector<>();

               for(int i = 0; i < items.length; ++i) {
                  String item = items[i].toString();
                  if ("".equals(item)) {
                     item = "1";
                  } else if ("".equals(item)) {
                     item = "2";
                  } else if ("".equals(item)) {
                     item = "3";
                  } else if ("".equals(item)) {
                     item = "4";
                  }

                  itemNames.addElement(item);
               }
            } else {
               itemNames = null;
            }

            for(int row = 0; row < count; ++row) {
               double value = (Double)values[order[row]];
               int group;
               if (value > range[1]) {
                  group = 5;
               } else if (value >= range[0]) {
                  this.calendar.set(6, (int)value - 1);
                  this.calendar.set(14, 0);
                  this.calendar.set(1, 1900);
                  this.calendar.set(2, 0);
                  this.calendar.set(11, 0);
                  this.calendar.set(12, 0);
                  this.calendar.set(13, 0);
                  group = this.calendar.get(2) / 3;
                  if (this.indexed) {
                     int position = itemNames.indexOf(String.valueOf(group));
                     if (position != -1) {
                        group = position;
                     }
                  }
               } else {
                  group = 0;
               }

               this.cellTypes[groupField][row] = group;
            }
            break;
         }
         case 6: {
            Object[] values = this.cellValues[sourceField];
            int[] order = types[sourceField];
            Vector<String> itemNames;
            if (this.indexed) {
               Object[] items = this.cellValues[groupField];
               itemNames = new Vector<>();

               for(int i = 0; i < items.length; ++i) {
                  itemNames.addElement(items[i].toString());
               }
            } else {
               itemNames = null;
            }

            for(int row = 0; row < count; ++row) {
               double value = (Double)values[order[row]];
               int group;
               if (value > range[1]) {
                  group = this.cellValues[groupField].length + 1;
               } else if (value >= range[0]) {
                  this.calendar.set(6, (int)value - 1);
                  this.calendar.set(14, 0);
                  this.calendar.set(1, 1900);
                  this.calendar.set(2, 0);
                  this.calendar.set(11, 0);
                  this.calendar.set(12, 0);
                  this.calendar.set(13, 0);
                  group = this.calendar.get(1);
                  if (this.indexed) {
                     group = itemNames.indexOf(String.valueOf(group).concat(""));
                  }
               } else {
                  group = 0;
               }

               this.cellTypes[groupField][row] = group;
            }
            break;
         }
         default:
            break;
      }

   }

   private void readIntArrayRecord(int count, Vector<int[]> target) {
      if (this.stream.readInt() != 217) {
         this.stream.truncate(this.stream.readInt());
      } else {
         int length = this.stream.readInt();
         int start = this.stream.available();
         if (length != count * 2) {
            this.stream.setFlags(start + length);
         } else {
            int[] values = new int[count];

            for(int i = 0; i < count; ++i) {
               values[i] = this.stream.readInt();
            }

            this.stream.setFlags(start + length);
            target.addElement(values);
         }
      }
   }

   private void readCellValues(int row, int[] fields, int[] wideFields) {
      this.stream.readInt();
      int length = this.stream.readInt();
      int start = this.stream.available();
      int count = fields.length;

      for(int i = 0; i < count; ++i) {
         int value;
         if (wideFields[fields[i]] == 0) {
            value = this.stream.readStatus();
         } else {
            value = this.stream.readInt();
         }

         if (value > this.cellTypes[fields[i]].length) {
            value = row;
         }

         this.cellTypes[fields[i]][row] = value;
      }

      if (this.stream.available() != start + length) {
         this.stream.setFlags(start + length);
      }

   }

   private void readSheetReference(Vector<String> sheets, int index) {
      int record = this.stream.readInt();
      if (record == 208) {
         this.stream.truncate(this.stream.readInt());
         record = this.stream.readInt();
      }

      int sheetIndex = 1;
      int openBracket;
      int closeBracket;
      int firstRow;
      int lastRow;
      int firstColumn;
      int lastColumn;
      String name;
      String bookName;
      String path;
      if (record == 81) {
         this.stream.truncate(2);
         firstRow = this.stream.readInt();
         lastRow = this.stream.readInt();
         firstColumn = this.stream.readStatus();
         lastColumn = this.stream.readStatus();
         String target;
         if (this.inlineStrings) {
            int targetLength = this.stream.readStatus();
            this.stream.truncate(1);
            this.stream.readBytes(this.bufferFor(targetLength - 1), 0, targetLength - 1);
            target = new String(this.byteBuffer, 0, targetLength - 1);
         } else {
            int targetLength = this.stream.readInt();
            int options = this.stream.readStatus();
            this.stream.truncate(options + 1);
            target = this.stream.readStringAt(targetLength - 1, options);
         }

         openBracket = -1;
         closeBracket = -1;
         bookName = null;
         path = null;
         if (target != null) {
            openBracket = target.indexOf("[");
            if (openBracket != -1) {
               closeBracket = target.lastIndexOf("]");
               if (closeBracket != -1) {
                  bookName = target.substring(openBracket + 1, closeBracket);
                  int afterBracket = closeBracket + 1;
                  if (afterBracket < target.length()) {
                     bookName = bookName + "*" + target.substring(afterBracket);
                  }

                  path = target.substring(0, openBracket).trim();
                  if (path != null && path.length() > 1) {
                     if (path.length() < 3 || !path.substring(1, 3).equalsIgnoreCase(":\\")) {
                        path = path.substring(0, 1) + ":\\" + path.substring(1) + "\\";
                     }

                     int pathLength = path.length();

                     // \u0003 separates the directories of the stored path
                     for(int i = 0; i < pathLength; ++i) {
                        char c = path.charAt(i);
                        if (c == 3) {
                           path = path.replace(c, '\\');
                        }
                     }
                  }

                  target = target.substring(afterBracket);
               }
            }
         }

         int count = sheets.size();

         for(int i = 0; i < count; ++i) {
            if (target.equals(sheets.elementAt(i))) {
               sheetIndex = 1 + i;
               break;
            }
         }

         name = null;
      } else {
         if (record == 82) {
            this.stream.truncate(2);
            String target;
            if (this.inlineStrings) {
               int nameLength = this.stream.readStatus();
               this.stream.readBytes(this.bufferFor(nameLength), 0, nameLength);
               name = new String(this.byteBuffer, 0, nameLength);
               int targetLength = this.stream.readStatus();
               if (targetLength > 0) {
                  this.stream.truncate(1);
                  this.stream.readBytes(this.bufferFor(targetLength - 1), 0, targetLength - 1);
                  target = new String(this.byteBuffer, 0, targetLength - 1);
               } else {
                  target = null;
               }
            } else {
               int nameLength = this.stream.readInt();
               int options = this.stream.readStatus();
               name = this.stream.readStringAt(nameLength, options);
               int targetLength = this.stream.readInt();
               if (targetLength > 0) {
                  int targetOptions = this.stream.readStatus();
                  this.stream.truncate(targetOptions + 1);
                  target = this.stream.readStringAt(targetLength - 1, targetOptions);
               } else {
                  target = null;
               }
            }

            sheetIndex = -1;
            if (target != null) {
               int count = sheets.size();

               for(int i = 0; i < count; ++i) {
                  if (target.equals(sheets.elementAt(i))) {
                     sheetIndex = i + 1;
                     break;
                  }
               }
            }

            DoorsRecord sheet = this.workbook.getDoorsSheet(0);
            DocumentStore store = null;

            for(int i = sheet.rowLength(21) - 1; i >= 0; --i) {
               DocumentStore candidate = (DocumentStore)sheet.getRaw(21, i);
               if (candidate != null && candidate.getCount() == sheetIndex && name.equalsIgnoreCase(candidate.getPath())) {
                  store = candidate;
                  break;
               }
            }

            FormulaToken[] tokens = store == null ? null : store.getItemsFor(this.workbook.getSheet());
            if (tokens != null && tokens.length > 0) {
               firstRow = tokens[0].indexA;
               firstColumn = tokens[0].indexB;
               lastRow = tokens[0].indexC;
               lastColumn = tokens[0].indexD;
               sheetIndex = tokens[0].getSheetId(); // choice: the token's sheet id stands for the sheet index
            } else {
               firstRow = -1;
               firstColumn = -1;
               lastRow = -1;
               lastColumn = -1;
            }
         } else {
            if (record != 437) {
               return;
            }

            this.stream.truncate(2);
            name = BiffSheetReader2.builtinNameFor(this.stream.readInt());
            this.stream.truncate(2);
            int targetLength = this.stream.readInt();
            String target;
            if (targetLength > 0) {
               int options = this.stream.readStatus();
               this.stream.truncate(options + 1);
               target = this.stream.readStringAt(targetLength - 1, options);
            } else {
               target = null;
            }

            sheetIndex = -1;
            if (target != null) {
               int count = sheets.size();

               for(int i = 0; i < count; ++i) {
                  if (target.equals(sheets.elementAt(i))) {
                     sheetIndex = i + 1;
                     break;
                  }
               }
            }

            DoorsRecord sheet = this.workbook.getDoorsSheet(0);
            DocumentStore store = null;

            for(int i = sheet.rowLength(21) - 1; i >= 0; --i) {
               DocumentStore candidate = (DocumentStore)sheet.getRaw(21, i);
               if (candidate != null && candidate.getCount() == sheetIndex && name.equalsIgnoreCase(candidate.getPath())) {
                  store = candidate;
                  break;
               }
            }

            FormulaToken[] tokens = store == null ? null : store.getItemsFor(this.workbook.getSheet());
            if (tokens != null && tokens.length > 0) {
               firstRow = tokens[0].indexA;
               firstColumn = tokens[0].indexB;
               lastRow = tokens[0].indexC;
               lastColumn = tokens[0].indexD;
               String tokenText = tokens[0].getText(this.workbook.getSheet());
               sheetIndex = tokens[0].getSheetId(); // choice: the token's sheet id stands for the sheet index
            } else {
               lastRow = -1;
               firstRow = -1;
               firstColumn = -1;
               lastColumn = -1;
            }
         }

         bookName = null;
         openBracket = -1;
         closeBracket = -1;
         path = null;
      }

      int streamId = this.formatIds.get(index);
      IntHashtable units = this.unitIndex;
      if (units == null) {
         return;
      }

      int unit = units.get(streamId);
      if (openBracket == -1 && closeBracket == -1) {
         bookName = this.workbook.getBookName();
         path = this.workbook.getNamePath();
      }

      NamedDoorsObject source = new NamedDoorsObject(sheetIndex, sheetIndex, firstRow, lastRow, firstColumn, lastColumn, bookName, path);
      this.workbook.setDoorsUnit(0, unit, 4, source);
      if (name != null) {
         this.workbook.setDoorsUnit(0, unit, 15, name);
      }

   }

   private void readLabelRecord(int[] ranges) {
      int length = this.stream.readInt();
      int start = this.stream.available();
      this.stream.truncate(2);
      int flags = this.stream.readInt();
      int item = this.stream.readInt();
      int nameLength = this.stream.readInt();
      if (nameLength == 65535) {
         nameLength = 0;
      }

      Integer range = null;
      String name = null;
      if (nameLength > 0) {
         name = this.stream.readStringAt(nameLength, this.stream.readStatus());
      }

      ++this.recordCount;
      this.stream.setFlags(start + length);
      if (ranges != null) {
         for(int i = 0; i < ranges.length / 2; ++i) {
            if (ranges[i * 2] == item) {
               range = ranges[i * 2 + 1];
               break;
            }
         }
      }

      if (item >= 0 && item != '\uffff' && this.cellValues[this.currentRow] != null && item < this.cellValues[this.currentRow].length) {
         if (name != null) {
            if (this.textValues == null) {
               this.textValues = new Object[this.cellValues.length][];
            }

            if (this.textValues[this.currentRow] == null) {
               this.textValues[this.currentRow] = new Object[this.cellValues[this.currentRow].length];
            }

            this.textValues[this.currentRow][item] = name;
         }

         int cell = this.doorsSheet.addObjects(new Object[]{0, item, FileUtil2.isBitSet(flags, 0), FileUtil2.isBitSet(flags, 1), range});
         this.doorsSheet.setValue(cell, 0, cell);
         this.cellRefs.append(cell);
      }
   }

   private boolean readPivotCache(Workbook book, int streamId) {
      DataStream cacheStream = this.openStreamAt(streamId);
      this.stream = cacheStream;
      Integer zero = 0;
      if (cacheStream == null) {
         return false;
      }

      try {
         if (cacheStream.readInt() != 198) {
            return false;
         }

         int[] header = this.readCacheHeader();
         Vector<ValueWrapper> formulas; // choice: the parsed pivot formulas are ValueWrappers (FormulaEncoder.parseShared, as ReadPivot stores them)
         int[] formulaOrder;
         Hashtable<Integer, IntArrayList> rangeMap;
         if (!this.inlineStrings) {
            if (this.stream.readInt() != 290) {
               return false;
            }

            this.stream.truncate(10);
            int formulaCount = this.stream.readInt();
            this.stream.truncate(2);
            if (formulaCount > 0) {
               if (this.formulaTable == null) {
                  (this.formulaTable = new FormulaEncoder(book)).setReader(this.stream);
                  this.formulaTable.setContext(book);
                  formulas = new Vector<>();
                  rangeMap = new Hashtable<>();
               } else {
                  formulas = null;
                  rangeMap = null;
               }

               formulaOrder = new int[formulaCount];
            } else {
               formulas = null;
               formulaOrder = null;
               rangeMap = null;
            }

            int rangeKey = -1;
            int[] refs = null;
            IntArrayList rangeList = null;

            for(int formula = 0; formula < formulaCount; ++formula) {
               if (this.stream.readInt() == 249) {
                  formulaOrder[formula] = formula;
                  this.stream.truncate(2);
                  int formulaLength = this.stream.readInt();
                  int refCount = this.stream.readInt();
                  int formulaStart = this.stream.available();
                  this.stream.truncate(formulaLength);
                  if (refCount > 0) {
                     refs = new int[refCount];

                     for(int ref = 0; ref < refCount; ++ref) {
                        this.stream.truncate(12);
                        if (this.stream.readInt() == 248) {
                           this.stream.truncate(2);
                           this.stream.truncate(2);
                           refs[ref] = this.stream.readInt();
                           this.stream.truncate(4);
                        }
                     }
                  }

                  this.stream.truncate(12);
                  if (this.stream.readInt() == 242) {
                     this.stream.truncate(4);
                     rangeKey = this.stream.readStatus();
                     this.stream.truncate(5);
                     rangeList = rangeMap.get(rangeKey);
                     if (rangeList == null) {
                        rangeList = new IntArrayList();
                     }
                  }

                  int resume = this.stream.available();
                  this.stream.setFlags(formulaStart);
                  formulas.add(this.formulaTable.parseShared(formulaLength, refs, true, rangeKey));
                  this.stream.setFlags(resume);
                  if (this.stream.readInt() == 245) {
                     this.stream.truncate(2);
                     rangeList.add(this.stream.readInt());
                     rangeList.add(formula);
                  }

                  rangeMap.put(rangeKey, rangeList);
                  this.stream.truncate(8);
               }
            }
         } else {
            formulas = null;
            formulaOrder = null;
            rangeMap = null;
         }

         int recordTotal = header[0];
         int baseFieldCount = header[1];
         int fieldCount = header[2];
         this.cellLabels = new String[fieldCount];
         Vector<String> labels = new Vector<>();
         IntArrayList fieldIds = new IntArrayList();
         Vector<Object[]> fieldValues = new Vector<>();

         for(int field = 0; field < baseFieldCount; ++field) {
            fieldValues.addElement(null);
            fieldIds.add(field);
         }

         int[] wideFields = new int[baseFieldCount];
         int nextField = baseFieldCount;
         IntArrayList groupedFields = null;
         IntArrayList inlineFields = null;
         IntArrayList groupings = null;
         IntArrayList indexedFields = null;
         Vector<double[]> groupRanges = null;

         for(int field = 0; field < baseFieldCount; ++field) {
            if (this.stream.readInt() != 199) {
               return false;
            }

            int[] info = this.readColumnInfo(field);
            labels.add(this.cellLabels[field]);
            if (!this.inlineStrings) {
               this.stream.truncate(2);
               this.stream.truncate(this.stream.readInt());
            }

            if (info[3] != 0) {
               int groupItemCount = info[1];
               if (groupItemCount > 0) {
                  if (groupings == null) {
                     groupings = new IntArrayList();
                  }

                  if (groupedFields == null) {
                     groupedFields = new IntArrayList();
                  }

                  groupedFields.append(field);
                  fieldValues.addElement(this.readValueArray(groupItemCount));
                  if (this.stream.readInt() == 216) {
                     this.stream.truncate(2);
                     int groupFlags = this.stream.readInt();
                     int boundType = this.stream.readInt();
                     if (boundType == 201) {
                        groupings.append(0);
                        groupings.append(field);
                        double[] range = new double[3];
                        range[0] = this.readNumber();
                        this.stream.truncate(2);
                        range[1] = this.readNumber();
                        this.stream.truncate(2);
                        range[2] = this.readNumber();
                        if (groupRanges == null) {
                           groupRanges = new Vector<>();
                        }

                        groupRanges.addElement(range);
                     } else if (boundType == 206) {
                        groupings.append(1);
                        groupings.append(field);
                        double[] range = new double[4];
                        range[2] = 1.0;
                        range[3] = FileUtil2.extractBits(2, 3, (long)groupFlags) - 1;
                        range[0] = this.readDateValue();
                        this.stream.truncate(2);
                        range[1] = this.readDateValue();
                        if (this.stream.readInt() == 204) {
                           this.stream.truncate(2);
                           range[2] = this.stream.readInt();
                        }

                        if (groupRanges == null) {
                           groupRanges = new Vector<>();
                        }

                        groupRanges.addElement(range);
                     }

                     fieldIds.set(field, nextField);
                     ++nextField;
                  }
               }

               int itemCount = info[3];
               if (itemCount > 0) {
                  wideFields[field] = itemCount > 255 ? 1 : 0;
                  fieldValues.set(field, this.readValueArray(itemCount));
                  if (indexedFields == null) {
                     indexedFields = new IntArrayList();
                  }

                  indexedFields.append(field);
               } else {
                  fieldValues.set(field, new Object[recordTotal]);
                  if (inlineFields == null) {
                     inlineFields = new IntArrayList();
                  }

                  inlineFields.append(field);
               }
            } else {
               fieldValues.set(field, new Object[recordTotal]);
               if (inlineFields == null) {
                  inlineFields = new IntArrayList();
               }

               inlineFields.append(field);
            }
         }

         Vector<int[]> discreteGroups = new Vector<>();
         Vector<String> formulaNames = null;
         int hasFormulaFields = 0;
         IntArrayList formulaPositions = null;
         Vector<int[]> formulaRefs = null;

         for(int field = baseFieldCount; field < fieldCount; ++field) {
            if (this.stream.readInt() != 199) {
               return false;
            }

            int[] info = this.readColumnInfo(field);
            labels.add(this.cellLabels[field]);
            this.stream.truncate(2);
            this.stream.truncate(this.stream.readInt());
            if (info[3] == 0) {
               if (info[2] != 0) {
                  fieldValues.addElement(this.readValueArray(info[1]));
                  if (groupings == null) {
                     groupings = new IntArrayList();
                  }

                  groupings.append(2);
                  groupings.append(info[4]);
                  this.readIntArrayRecord(info[2], discreteGroups);
                  fieldIds.add(nextField);
                  ++nextField;
               } else if (info[1] != 0) {
                  fieldValues.addElement(this.readValueArray(info[1]));
                  if (groupings == null) {
                     groupings = new IntArrayList();
                  }

                  groupings.append(1);
                  groupings.append(info[4]);
                  int groupFlags;
                  if (this.stream.readInt() == 216) {
                     this.stream.truncate(2);
                     groupFlags = this.stream.readInt();
                  } else {
                     groupFlags = 0;
                  }

                  double[] range = new double[4];
                  range[3] = FileUtil2.extractBits(2, 3, (long)groupFlags) - 1;
                  if (range[3] < 0.0) {
                     range[3] = 0.0;
                  }

                  range[2] = 1.0;
                  range[0] = (Double)this.readValue();
                  range[1] = (Double)this.readValue();
                  if (this.stream.readInt() == 204) {
                     this.stream.truncate(2);
                     range[2] = this.stream.readInt();
                  } else {
                     this.stream.setFlags(this.stream.available() - 2);
                  }

                  if (groupRanges == null) {
                     groupRanges = new Vector<>();
                  }

                  groupRanges.addElement(range);
                  fieldIds.add(nextField);
                  ++nextField;
               } else if (this.stream.readInt() == 249) {
                  if (formulaNames == null) {
                     formulaNames = new Vector<>();
                     formulaPositions = new IntArrayList();
                     formulaRefs = new Vector<>();
                     hasFormulaFields = 1;
                  }

                  formulaNames.add(this.cellLabels[field]);
                  labels.remove(labels.size() - 1);
                  this.stream.truncate(2);
                  int formulaLength = this.stream.readInt();
                  int refCount = this.stream.readInt();
                  formulaPositions.add(this.stream.available());
                  formulaPositions.add(formulaLength);
                  this.stream.truncate(formulaLength);
                  if (refCount > 0) {
                     int[] refs = new int[refCount];

                     for(int ref = 0; ref < refCount; ++ref) {
                        refs[ref] = this.readOptionalIndex();
                     }

                     formulaRefs.add(refs);
                  } else {
                     formulaRefs.add(null);
                  }

                  fieldIds.add(field + 256);
               }
            }
         }

         if (hasFormulaFields != 0) {
            int labelCount = labels.size();
            this.cellLabels = new String[labelCount];

            for(int i = 0; i < labelCount; ++i) {
               this.cellLabels[i] = labels.get(i);
            }
         }

         labels.clear();
         int valueCount = fieldValues.size();
         this.cellValues = new Object[valueCount][];

         for(int i = 0; i < valueCount; ++i) {
            this.cellValues[i] = fieldValues.elementAt(i);
         }

         int[] inlineArray = inlineFields == null ? null : inlineFields.toArray();
         int inlineCount = inlineArray == null ? 0 : inlineArray.length;
         int[] indexedArray = indexedFields == null ? new int[0] : indexedFields.toArray();
         this.cellTypes = new int[valueCount][recordTotal];
         int position = this.stream.available();
         if (this.stream.readInt() == 10) {
            this.stream.truncate(2);
         } else {
            this.stream.setFlags(position);

            for(int row = 0; row < recordTotal; ++row) {
               this.readCellValues(row, indexedArray, wideFields);

               for(int i = 0; i < inlineCount; ++i) {
                  this.cellValues[inlineArray[i]][row] = this.readValue();
                  this.cellTypes[inlineArray[i]][row] = row;
               }
            }
         }

         // trailing empty items are dropped; their rows point at the last kept item
         for(int i = 0; i < inlineCount; ++i) {
            int field = inlineArray[i];
            Object[] values = this.cellValues[field];
            int length = values == null ? 0 : values.length;
            int last = length - 1;
            if (last >= 0 && values[last] == null) {
               int kept;
               for(kept = last; kept > 0 && values[kept - 1] == null; --kept) {
               }

               if (kept < last) {
                  int size = kept + 1;
                  Object[] trimmed = new Object[size];
                  System.arraycopy(values, 0, trimmed, 0, size);
                  this.cellValues[field] = trimmed;

                  for(; size < length; ++size) {
                     this.cellTypes[field][size] = kept;
                  }
               }
            }
         }

         int[][] discreteMaps;
         double[][] groupBounds;
         int[] sourceFields;
         if (groupings != null) {
            int groupCount = groupings.size() / 2;
            sourceFields = new int[groupCount];
            discreteMaps = new int[groupCount][];
            if (groupRanges == null) {
               groupBounds = null;
            } else {
               groupBounds = new double[groupCount][];
            }

            int rangeIndex = 0;
            int discreteIndex = 0;

            for(int group = 0; group < groupCount; ++group) {
               int kind = groupings.get(group * 2);
               int source = groupings.get(group * 2 + 1);
               sourceFields[group] = source;
               int target = group + baseFieldCount;
               if (kind == 0) {
                  groupBounds[group] = groupRanges.elementAt(rangeIndex);
                  Object[] values = this.cellValues[source];
                  int[] order = this.cellTypes[source];
                  double start = groupBounds[group][0];
                  double end = groupBounds[group][1];
                  double step = groupBounds[group][2];

                  for(int row = 0; row < recordTotal; ++row) {
                     double value = (Double)values[order[row]];
                     int slot;
                     if (value > end) {
                        slot = this.cellValues[target].length + 1;
                     } else if (value >= start) {
                        slot = (int)((value - start + step) / step);
                     } else {
                        slot = 0;
                     }

                     this.cellTypes[target][row] = slot;
                  }
               } else {
                  if (kind != 1) {
                     if (kind == 2) {
                        discreteMaps[group] = discreteGroups.elementAt(discreteIndex);
                        int[] order = this.cellTypes[source];

                        for(int row = 0; row < recordTotal; ++row) {
                           this.cellTypes[target][row] = discreteMaps[group][order[row]];
                        }

                        ++discreteIndex;
                     }
                     continue;
                  }

                  groupBounds[group] = groupRanges.elementAt(rangeIndex);
                  this.groupDateValues(source, target, groupBounds[group]);
               }

               ++rangeIndex;
            }
         } else {
            discreteMaps = null;
            groupBounds = null;
            sourceFields = null;
         }

         if (groupedFields != null) {
            int groupedCount = groupedFields.size();
            String[] merged = new String[this.cellLabels.length + groupedCount];
            System.arraycopy(this.cellLabels, 0, merged, 0, baseFieldCount);
            System.arraycopy(this.cellLabels, baseFieldCount, merged, baseFieldCount + groupedCount, this.cellLabels.length - baseFieldCount);

            for(int i = 0; i < groupedCount; ++i) {
               merged[baseFieldCount + i] = this.cellLabels[groupedFields.get(i)];
            }

            this.cellLabels = merged;
         }

         int valuesId = book.setDoorsRowObject(0, this.cellValues);
         int cacheUnit = book.setDoorsRowObject(0, new Object[]{zero, this.cellTypes, valuesId, this.cellLabels, null, zero, null, baseFieldCount, sourceFields, discreteMaps, groupBounds, zero, -1, -1});
         this.unitId = cacheUnit;
         book.setDoorsUnit(0, cacheUnit, 0, cacheUnit);
         Object cacheList = book.getDoorsUnit(0, 11, 6);
         this.idMap = fieldIds.toArray();
         if (hasFormulaFields != 0) {
            int resume = this.stream.available();
            if (this.formulaTable == null) {
               (this.formulaTable = new FormulaEncoder(book)).setReader(this.stream);
               this.formulaTable.setContext(book);
            }

            int formulaCount = formulaRefs.size();
            ValueWrapper[] fieldFormulas = new ValueWrapper[formulaCount];

            for(int i = 0; i < formulaCount; ++i) {
               this.stream.setFlags(formulaPositions.get(i * 2));
               int[] refs = this.remapIndexes(formulaRefs.get(i));
               fieldFormulas[i] = this.formulaTable.parseShared(formulaPositions.get(i * 2 + 1), refs, false, -1);
            }

            int formulasId = book.setDoorsRowObject(0, fieldFormulas);
            book.setDoorsUnit(0, this.unitId, 12, formulasId);
            formulaPositions.clear();
            formulaRefs.clear();
            this.stream.setFlags(resume);
         }

         if (formulas != null) {
            int formulasId = book.setDoorsRowObject(0, formulas.toArray());
            book.setDoorsUnit(0, this.unitId, 13, formulasId);
            book.setDoorsUnit(0, this.unitId, 14, formulaOrder);
            formulas.clear();
         }

         FormulaEncoder encoder = this.formulaTable;
         if (encoder != null) {
            encoder.release();
            this.formulaTable = null;
         }

         int[] caches;
         if (cacheList != null && cacheList instanceof int[]) {
            int[] known = (int[])cacheList;
            int count = known.length;
            caches = new int[count + 1];
            System.arraycopy(known, 0, caches, 0, count);
            caches[count] = this.unitId;
         } else {
            caches = new int[]{};
         }

         book.setDoorsUnit(0, 11, 6, caches);
         if (this.sheetIndexMap == null) {
            this.sheetIndexMap = new Hashtable<>();
         }

         this.sheetIndexMap.put(this.unitId, this.idMap);
         if (formulaNames != null) {
            if (this.sheetNames == null) {
               this.sheetNames = new Hashtable<>();
            }

            this.sheetNames.put(this.unitId, formulaNames);
         }

         if (rangeMap != null) {
            if (this.sheetRangeMap == null) {
               this.sheetRangeMap = new Hashtable<>();
            }

            this.sheetRangeMap.put(this.unitId, rangeMap);
         }

         fieldIds.clear();
         if (this.unitIndex == null) {
            this.unitIndex = new IntHashtable();
         }

         this.unitIndex.put(streamId, this.unitId);
         return true;
      } catch (Exception e) {
         return false;
      } finally {
         this.stream.close();
      }
   }

   private int readCellXf(Workbook book) {
      this.stream.truncate(2);
      int length = this.stream.readInt();
      int start = this.stream.available();
      int firstRow = this.stream.readInt();
      int lastRow = this.stream.readInt();
      int firstColumn = this.stream.readInt();
      int lastColumn = this.stream.readInt();
      this.stream.truncate(2);
      int dataRow = this.stream.readInt();
      int dataColumn = this.stream.readInt();
      int cacheIndex = this.stream.readInt();
      this.stream.truncate(2);
      this.stream.truncate(2);
      this.stream.truncate(2);
      this.stream.truncate(2);
      int rowFieldCount = this.stream.readInt();
      int columnFieldCount = this.stream.readInt();
      this.stream.truncate(2);
      this.stream.truncate(2);
      this.stream.truncate(2);
      this.stream.truncate(2);
      int options = this.stream.readInt();
      Integer zero = 0;
      int grandRows = FileUtil2.isBitSet(options, 0) ? 1 : 0;
      this.styleFlags = (FileUtil2.isBitSet(options, 1) ? 1 : 0) << 1 | grandRows | (FileUtil2.isBitSet(options, 3) ? 1 : 0) << 2;
      this.stream.truncate(2);
      int nameLength = this.stream.readInt();
      int dataNameLength = this.stream.readInt();
      if (this.inlineStrings) {
         this.stream.readBytes(this.bufferFor(nameLength), 0, nameLength);
         this.sheetTitle = new String(this.byteBuffer, 0, nameLength);
         String dataName;
         if (dataNameLength > 0) {
            this.stream.readBytes(this.bufferFor(dataNameLength), 0, dataNameLength);
            dataName = new String(this.byteBuffer, 0, dataNameLength);
         } else {
            dataName = null;
         }

         this.sheetPath = dataName;
      } else {
         DataStream source = this.stream;
         this.sheetTitle = source.readStringAt(nameLength, (int)source.readByte());
         String dataName;
         if (dataNameLength > 0) {
            DataStream dataSource = this.stream;
            dataName = dataSource.readStringAt(dataNameLength, (int)dataSource.readByte());
         } else {
            dataName = null;
         }

         this.sheetPath = dataName;
      }

      this.stream.setFlags(start + length);
      int streamId = this.formatIds.get(cacheIndex);
      IntHashtable units = this.unitIndex;
      if (units != null) {
         this.unitId = units.get(streamId);
      }

      int unit = this.unitId;
      if (unit == 0) {
         int position = this.stream.available();
         DataStream viewStream = this.stream;
         if (!this.readPivotCache(book, streamId)) {
            this.stream = viewStream;
            this.formatIds.set(cacheIndex, -1);
            this.recordPositions.set(cacheIndex, -1);
            return -1;
         }

         this.stream.close();
         this.stream = viewStream;
         viewStream.setFlags(position);
      } else {
         Object[] cacheRow = book.getDoorsRowObject(0, unit);
         Object[] valueRows = book.getDoorsRowObject(0, (Integer)cacheRow[2]);
         int count = valueRows == null ? 0 : valueRows.length;
         this.cellValues = new Object[count][];

         for(int i = 0; i < count; ++i) {
            this.cellValues[i] = (Object[])valueRows[i];
         }

         this.cellLabels = (String[])cacheRow[3];
         this.idMap = this.sheetIndexMap.get(this.unitId);
      }

      CellRange rowArea = new CellRange(0, 0, 0, 0);
      CellRange columnArea = new CellRange(0, 0, 0, 0);
      CellRange pageArea = new CellRange(0, 0, 0, 0);
      CellRange origin = new CellRange(firstRow, firstColumn, firstRow, firstColumn);
      rowArea.setStartRow(columnFieldCount);
      int rowSpan = lastRow - firstRow;
      rowArea.setEndRow(rowSpan);
      if (rowFieldCount > 0) {
         rowArea.setEndColumn(rowFieldCount - 1);
      }

      columnArea.setStartColumn(rowFieldCount);
      columnArea.setEndRow(columnFieldCount);
      int columnSpan = lastColumn - firstColumn;
      columnArea.setEndColumn(columnSpan);
      CellRange dataArea = new CellRange(dataRow - firstRow, dataColumn - firstColumn, rowSpan, columnSpan);
      int viewRecord = this.doorsSheet.addObjects(new Object[]{zero, rowArea, columnArea, pageArea, dataArea, origin, zero});
      this.doorsSheet.setValue(viewRecord, 0, viewRecord);
      int[] views = (int[])this.doorsSheet.getRaw(210, 6);
      if (views == null) {
         this.doorsSheet.setValue(210, 6, new int[]{viewRecord});
      } else {
         int count = views.length;
         int[] extended = new int[count + 1];
         System.arraycopy(views, 0, extended, 0, count);
         extended[count] = viewRecord;
         this.doorsSheet.setValue(210, 6, extended);
      }

      // bit 16 marks a view that has row fields
      return viewRecord + (rowFieldCount > 0 ? 65536 : 0);
   }

   private Object readValue() {
      switch(this.stream.readInt()) {
         case 201:
            return this.toIntegralOrDouble(this.readNumber());
         case 202:
            this.stream.truncate(2);
            return this.stream.readInt() == 1 ? Boolean.TRUE : Boolean.FALSE;
         case 203:
            this.stream.truncate(2);
            return FormulaEncoder.errorFromCode(this.stream.readInt());
         case 205:
            return this.readStringValue();
         case 206:
            return this.toIntegralOrDouble(this.readDateValue());
         default:
            this.stream.truncate(this.stream.readInt());
            return null;
      }
   }

   private int[] remapIndexes(int[] indexes) {
      if (indexes == null) {
         return null;
      } else {
         int count = indexes.length;

         for(int i = 0; i < count; ++i) {
            if (indexes[i] >= 0) {
               if (this.idMap[indexes[i]] == -1) {
                  indexes[i] = indexes[i] + 256;
               } else {
                  indexes[i] = this.idMap[indexes[i]];
               }
            }
         }

         return indexes;
      }
   }

   private Object[] readValueArray(int count) {
      Object[] values = new Object[count];

      for(int i = 0; i < count; ++i) {
         values[i] = this.readValue();
      }

      return values;
   }

   private DataStream openStreamAt(int streamId) {
      String name;
      for(name = Integer.toHexString(streamId).toUpperCase(); name.length() < 4; name = "0".concat(name)) {
      }

      return this.streamFactory.getPivotCache(name);
   }

   private String readStringValue() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      int textLength = this.stream.readInt();
      String text = null;
      if (textLength > 0) {
         if (this.inlineStrings) {
            this.stream.readBytes(this.bufferFor(textLength), 0, textLength);
            text = new String(this.byteBuffer, 0, textLength);
         } else {
            text = this.stream.readStringAt(textLength, this.stream.readStatus());
         }
      }

      this.stream.setFlags(start + length);
      return text == null ? this.emptyText : text;
   }

   private double readDateValue() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      int year = this.stream.readInt();
      int month = this.stream.readInt();
      int day = this.stream.readStatus();
      boolean leap = false;
      int hour;
      int minute;
      int second;
      if (length == 8) {
         hour = this.stream.readStatus();
         minute = this.stream.readStatus();
         second = this.stream.readStatus();
      } else {
         hour = 0;
         minute = 0;
         second = 0;
      }

      this.stream.setFlags(start + length);
      if (year < 30) {
         year += 2000;
      } else if (year < 100) {
         year += 1900;
      }

      if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
         leap = true;
      }

      int days = year * 365 - 693959 + year / 4 - year / 100 + year / 400;

      for(int i = month - 2; i >= 0; --i) {
         days += this.monthOffsets[i];
      }

      return (double)((month < 3 && leap ? days - 1 : days) + day) + (double)(hour * 3600 + minute * 60 + second) / 86400.0;
   }

   private int[] readColumnInfo(int field) {
      int length = this.stream.readInt();
      int start = this.stream.available();
      this.stream.truncate(4);
      byte source = this.stream.readByte();
      this.stream.truncate(1);
      int[] info = new int[]{this.stream.readInt(), this.stream.readInt(), this.stream.readInt(), this.stream.readInt(), source};
      int nameLength = this.stream.readInt();
      if (nameLength > 0 && nameLength < 256) {
         if (this.inlineStrings) {
            this.stream.readBytes(this.byteBuffer, 0, nameLength);
            this.cellLabels[field] = new String(this.byteBuffer, 0, nameLength);
         } else {
            this.cellLabels[field] = this.stream.readStringAt(nameLength, this.stream.readStatus());
         }
      }

      this.stream.setFlags(start + length);
      return info;
   }

   private void readFormatRecord() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      int formatId = this.stream.readInt();
      if (this.formatIds == null) {
         this.formatIds = new IntArrayList();
         this.recordPositions = new IntArrayList();
      } else {
         int count = this.formatIds.size();
         if (this.recordPositions.size() < count) {
            this.recordPositions.append(-1);
         }
      }

      this.formatIds.append(formatId);
      this.stream.setFlags(start + length);
   }

   private void setSelectedFlags(int flags) {
      if (this.rowFlags.length <= 0) {
         return;
      }

      if (flags == 0) {
         this.rowFlags = null;
      } else if (flags == 1) {
         this.rowFlags = new int[]{-1};
      } else {
         IntArrayList selected = new IntArrayList();
         if (FileUtil2.isBitSet(flags, 1)) {
            selected.append(0);
         }

         if (FileUtil2.isBitSet(flags, 2)) {
            selected.append(1);
         }

         if (FileUtil2.isBitSet(flags, 3)) {
            selected.append(2);
         }

         if (FileUtil2.isBitSet(flags, 4)) {
            selected.append(3);
         }

         if (FileUtil2.isBitSet(flags, 5)) {
            selected.append(4);
         }

         if (FileUtil2.isBitSet(flags, 6)) {
            selected.append(5);
         }

         if (FileUtil2.isBitSet(flags, 7)) {
            selected.append(6);
         }

         if (FileUtil2.isBitSet(flags, 8)) {
            selected.append(7);
         }

         if (FileUtil2.isBitSet(flags, 9)) {
            selected.append(8);
         }

         if (FileUtil2.isBitSet(flags, 10)) {
            selected.append(9);
         }

         if (FileUtil2.isBitSet(flags, 11)) {
            selected.append(10);
         }

         if (this.rowFlags.length == selected.size()) {
            for(int i = this.rowFlags.length - 1; i >= 0; --i) {
               this.rowFlags[i] = selected.get(i);
            }
         }
      }
   }

   private int[] readCacheHeader() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      int recordTotal = this.stream.readUnsignedByte();
      this.stream.truncate(2);
      long options = (long)this.stream.readInt();
      this.styleFlags = FileUtil2.extractBits(0, 1, options) << 12 | this.styleFlags;
      this.styleFlags = FileUtil2.extractBits(2, 1, options) << 14 | this.styleFlags;
      this.stream.truncate(2);
      int baseFieldCount = this.stream.readInt();
      int fieldCount = this.stream.readInt();
      this.stream.truncate(2);
      this.stream.setFlags(start + length);
      return new int[]{recordTotal, baseFieldCount, fieldCount};
   }

   private double readNumber() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      double value = this.stream.readDouble();
      this.stream.setFlags(start + length);
      return value;
   }

   private int mapBorderStyle(int style) {
      switch(style) {
         case 1:
            style = 8;
            break;
         case 2:
            style = 4;
            break;
         case 3:
            style = 9;
            break;
         case 4:
            style = 10;
            break;
         case 5:
            style = 3;
            break;
         case 6:
            style = 2;
            break;
         case 7:
            style = 1;
            break;
         case 8:
            style = 14;
      }

      return style;
   }

   private void readCellFormatRecord(int formulaRow) {
      int length = this.stream.readInt();
      int start = this.stream.available();
      int flags = this.stream.readInt();
      int hidden = FileUtil2.isBitSet(flags, 0) ? 1 : 0;
      boolean sortSet = FileUtil2.isBitSet(flags, 9);
      boolean sortAscending = FileUtil2.isBitSet(flags, 10);
      boolean topSet = FileUtil2.isBitSet(flags, 11);
      boolean topFirst = FileUtil2.isBitSet(flags, 12);
      int outline = FileUtil2.isBitSet(flags, 14) ? 1 : 0;
      int layout = this.stream.readStatus();
      int layoutBit5 = FileUtil2.isBitSet(layout, 5) ? 1 : 0;
      int layoutBit6 = FileUtil2.isBitSet(layout, 6) ? 1 : 0;
      int layoutBit7 = FileUtil2.isBitSet(layout, 7) ? 1 : 0;
      int topCount = this.stream.readStatus();
      int sortOrder = sortSet && sortAscending ? 1 : (sortSet && !sortAscending ? 2 : 0);
      int topMode = topCount << 2 | (topSet && topFirst ? 1 : (topSet && !topFirst ? 2 : 0));
      short sortField = this.stream.readShort();
      int sortIndex = sortField == 65535 ? 0 : sortField + 1;
      int layoutFlags = outline << 3 | (layoutBit5 | layoutBit7 << 1 | layoutBit6 << 2) | hidden << 4;
      int topField = this.stream.readInt();
      if (topField == 65535 || topField < 0) {
         topField = 0;
      }

      boolean allSelected = this.rowFlags != null && this.rowFlags.length == 1 && this.rowFlags[0] == -1;
      int formatId = this.stream.readInt();
      String formatKey;
      if (formatId < 59) {
         if (this.nameMap != null && this.nameMap.resourceStrings.get(Integer.toHexString(formatId)) != null) {
            formatKey = Integer.toHexString(formatId);
         } else {
            formatKey = "INNER_".concat(Integer.toHexString(formatId));
         }
      } else {
         formatKey = Integer.toHexString(formatId);
      }

      String format = "General";
      String resolved;
      if (this.nameMap != null) {
         resolved = this.nameMap.resolveFontName(formatKey);
      } else {
         resolved = "General";
      }

      if (!"General".equalsIgnoreCase(resolved)) {
         format = resolved;
      }

      int formatType = FormatTypeResolver.detectFormatType(format);
      this.stream.setFlags(start + length);
      int[] refs = null;
      if (this.cellRefs != null && this.cellRefs.size() > 0) {
         refs = this.cellRefs.toArray();
      }

      int formulaFlag;
      if (formulaRow != -1) {
         allSelected = true;
         formulaFlag = 16;
      } else {
         formulaFlag = 0;
      }

      int cell = this.doorsSheet.addObjects(new Object[]{0, this.currentRow, formatType, format, refs, this.sheetName, formulaFlag, sortOrder, sortIndex, topMode, topField, layoutFlags, allSelected, this.rowFlags, -1, formulaRow});
      this.doorsSheet.setValue(cell, 0, cell);
      this.cellIndexes.append(cell);
   }

   private void readSheetHeader() {
      String name = null;
      this.rowFlags = null;
      this.recordCount = 0;
      if (this.cellRefs == null) {
         this.cellRefs = new IntArrayList();
      } else {
         this.cellRefs.clear();
      }

      int length = this.stream.readInt();
      int start = this.stream.available();
      this.stream.truncate(2);
      this.rowFlags = new int[this.stream.readInt()];
      this.setSelectedFlags(this.stream.readInt());
      if (!this.inlineStrings) {
         this.stream.truncate(2);
      } else {
         this.expectedCount = this.stream.readInt();
      }

      int nameLength = this.stream.readInt();
      if (nameLength != 65535 && nameLength > 0) {
         name = this.stream.readStringAt(nameLength, this.stream.readStatus());
      }

      this.sheetName = name;
      this.stream.setFlags(start + length);
   }

   private void readHeaderFooter(int index) {
      if (this.stream.readInt() != 220) {
         return;
      }

      int length = this.stream.readInt();
      int start = this.stream.available();
      int flags = this.stream.readInt();
      this.stream.truncate(2);
      int headerLength = this.stream.readInt();
      this.stream.truncate(2);
      this.stream.truncate(2);
      int footerLength = this.stream.readInt();
      this.stream.setFlags(start + length);
      boolean enabled = FileUtil2.isBitSet(flags, 3);
      String header = headerLength > 0 && this.stream.readInt() == 205 ? this.readStringValue() : null;
      String footer = footerLength > 0 && this.stream.readInt() == 205 ? this.readStringValue() : null;
      int rowObject = this.workbook.setDoorsRowObject(0, new Object[]{enabled, header, footer});
      int streamId = this.formatIds.get(index);
      int unit = this.unitIndex.get(streamId);
      this.workbook.setDoorsUnit(0, unit, 6, rowObject);
   }

   private int[] readIndexList() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      int count = length / 2;
      int[] indexes = new int[count];

      for(int i = 0; i < count; ++i) {
         short field = this.stream.readShort();
         if (field >= 0) {
            indexes[i] = this.idMap[field];
         } else {
            indexes[i] = -1;
         }
      }

      this.stream.setFlags(start + length);
      return indexes;
   }

   private int[] readRowAttributes() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      int count = length / 6;
      int[] fields = new int[count];
      int cell = 0;

      for(int i = 0; i < count; ++i) {
         fields[i] = this.stream.readShort();
         int item = this.stream.readInt();
         if (item >= 0 && item != '\u7ffd') {
            cell = this.cellIndexes.get(fields[i]);
            this.doorsSheet.setValue(cell, 14, item);
         }

         this.stream.truncate(2);
      }

      this.stream.setFlags(start + length);
      return fields;
   }

   private int readSheetProperties() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      this.stream.truncate(2);
      int headerLength = this.stream.readInt();
      int footerLength = this.stream.readInt();
      this.stream.truncate(8);
      int options = this.stream.readInt();
      if (!FileUtil2.isBitSet(options, 0)) {
         this.styleFlags |= 128;
      }

      int autoFormat = FileUtil2.extractBits(1, 7, (long)options);
      long extra = (long)this.stream.readInt();
      this.styleFlags |= FileUtil2.extractBits(1, 1, extra) << 13;
      this.styleFlags |= FileUtil2.extractBits(3, 1, extra) << 5;
      this.styleFlags |= FileUtil2.extractBits(4, 1, extra) << 4;
      this.styleFlags |= FileUtil2.extractBits(5, 1, extra) << 8;
      this.styleFlags |= FileUtil2.extractBits(6, 1, extra) << 9;
      this.styleFlags |= FileUtil2.extractBits(7, 1, extra) << 3;
      this.styleFlags |= 33554432;
      this.styleFlags |= 4194304;
      this.styleFlags |= 16777216;
      this.styleFlags |= 134217728;
      this.stream.truncate(6);
      this.headerText = null;
      if (headerLength != 65535) {
         this.headerText = this.stream.readStringAt(headerLength, (int)this.stream.readByte());
      }

      this.footerText = null;
      if (footerLength != 65535) {
         this.footerText = this.stream.readStringAt(footerLength, (int)this.stream.readByte());
      }

      this.stream.setFlags(length + start);
      return autoFormat;
   }

   private int readRowHeight() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      this.stream.truncate(22);
      int height = this.stream.readInt();
      if (height >= 1 && height <= 32767) {
         this.styleFlags |= 32768;
      } else {
         height = 60;
      }

      this.stream.setFlags(length + start);
      return height;
   }

   private String readSheetTitle() {
      int length = this.stream.readInt();
      int start = this.stream.available();
      this.stream.truncate(8);
      long options = (long)this.stream.readInt();
      this.styleFlags |= FileUtil2.extractBits(1, 1, options) << 10;
      this.styleFlags |= FileUtil2.extractBits(5, 1, options) << 6;
      this.stream.truncate(2);
      this.outlineLevel = this.stream.readStatus();
      int levelFlags = this.stream.readStatus();
      if ((levelFlags & 16) != 16) {
         this.outlineLevel = -1;
      }

      int titleLength = this.stream.readInt();
      String title = null;
      if (titleLength > 0) {
         title = this.stream.readStringAt(titleLength, this.stream.readStatus());
      }

      this.stream.setFlags(length + start);
      return title;
   }

   private int readOptionalIndex() {
      int position = this.stream.available();
      if (this.stream.readInt() == 246) {
         this.stream.truncate(4);
         short index = this.stream.readShort();
         this.stream.truncate(4);
         return index;
      } else {
         this.stream.setFlags(position);
         return -1;
      }
   }

   protected void release() {
      if (this.formatIds != null) {
         this.formatIds.dispose();
         this.formatIds = null;
      }

      if (this.recordPositions != null) {
         this.recordPositions.dispose();
         this.recordPositions = null;
      }

      if (this.cellRefs != null) {
         this.cellRefs.dispose();
         this.cellRefs = null;
      }

      if (this.sheetNames != null) {
         this.sheetNames.clear();
         this.sheetNames = null;
      }

      if (this.sheetRangeMap != null) {
         this.sheetRangeMap.clear();
         this.sheetRangeMap = null;
      }

      if (this.sheetIndexMap != null) {
         this.sheetIndexMap.clear();
         this.sheetIndexMap = null;
      }

      this.cellValues = null;
      this.cellTypes = null;
      this.cellLabels = null;
      this.unitIndex = null;
      this.cellIndexes = null;
      this.textValues = null;
      this.headerText = null;
      this.footerText = null;
      this.sheetTitle = null;
      this.rowFlags = null;
      this.emptyText = null;
      this.monthOffsets = null;
      this.nameMap = null;
   }

   protected void parseWorkbook(Workbook workbook) {
      this.workbook = workbook;

      while(true) {
         int record = this.stream.readInt();
         if (record == 133 || record == 352) {
            break;
         }

         if (record == 213) {
            this.readFormatRecord();
         } else {
            if (record == 227) {
               this.recordPositions.append(this.stream.available());
            }

            this.stream.truncate(this.stream.readInt());
         }
      }

      this.stream.setFlags(this.stream.available() - 2);
      int count = this.formatIds.size();
      if (this.recordPositions.size() < count) {
         this.recordPositions.append(-1);
      }

   }

   protected void readSheetRefs(Vector<String> sheets) {
      int count = this.recordPositions == null ? 0 : this.recordPositions.size();

      for(int i = 0; i < count; ++i) {
         int position = this.recordPositions.get(i);
         if (position != -1) {
            try {
               this.stream.setFlags(position);
               int length = this.stream.readInt();
               int start = this.stream.available();
               int kind = this.stream.readInt();
               this.stream.setFlags(start + length);
               if (kind == 1) {
                  this.readSheetReference(sheets, i);
               } else if (kind == 2) {
                  this.readHeaderFooter(i);
               }
            } catch (Exception e) {
            }
         }
      }

   }

   protected boolean loadSheet(Workbook book, DoorsRecord sheet) {
      this.doorsSheet = sheet;
      this.cellValues = null;
      this.cellTypes = null;
      this.cellLabels = null;
      this.styleFlags = 0;
      if (this.formatIds == null) {
         return false;
      } else {
         int viewInfo = this.readCellXf(book);
         if (viewInfo == -1) {
            return false;
         } else {
            this.readSheetRecords(viewInfo);
            return true;
         }
      }
   }
}
