/*
 * Exports a sheet's pivot tables as SpreadsheetML parts. For each pivot record that processMain
 * finds, it writes a pivotTable part, a pivotCacheRecords part and a pivotCacheDefinition part,
 * all numbered by the shared counter index, and it writes a connections part when any cache reads
 * an external connection. The steps share state through instance fields. initDataModel loads the
 * cache layout (indexArray, basicColNum, indexField and the group arrays). The table definition
 * then fills dataIndex, fieldType, attribute, missingItemsLimit, formulaValues and pageItemVec,
 * and the records and cache-definition steps read those fields, so the calls have to run in that
 * order. Each part is registered with SSToXLSX's content types and relationships as soon as it is
 * written.
 */
package emo.fc.oox.xlsx;

import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.doors.codec.DoorsTypeRegistry;
import emo.doors.settings.PropertyWriter;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.doors.object.NamedDoorsObject;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.para.FileUtil2;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.RelationResolver;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.book.model.ValueWrapper;
import emo.book.model.SheetDataProvider;
import emo.ss.formula.FormulaFormatter;
import emo.ss.model.pivot2.BorderCalc;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A writer holds per-pivot working state in fields that each processMain iteration overwrites, and
 * it also holds counters and maps that persist across pivots and across calls until dispose.
 */
public class OOXPivotWriter {
    /**
     * Number of the next pivot to export, starting at 1. It names pivotTableN.xml,
     * pivotCacheDefinitionN.xml and pivotCacheRecordsN.xml and is also written as the table's
     * cacheId, so all three parts of one pivot share it. It only grows, so numbering continues
     * across the sheets processed by the same writer.
     */
    private int index = 1;
    /**
     * Maps a pivot's file number to the workbook relationship id of its cache definition part. It
     * is created lazily in processMain and filled in processPivotCacheDefinition.
     */
    private Hashtable<Integer,String> cacheIdVec;

    private SSToXLSX ssToXlsx;
    /**
     * Ids of the fields placed in the data area, taken from the table row at index 4. getFieldType
     * reads it and writeDataFields may overwrite entries in place with remapped ids.
     */
    private int[] dataIndex;
    /**
     * Per cache column, the index of each record's item in that column's distinct-item array;
     * indexArray[col][row]. indexArray[0].length is used as the record count.
     */
    private int[][] indexArray;
    /**
     * Field ids in pivotField order: the base columns, with group columns placed or appended by
     * getIdVector, and then any extra ids added in initDataModel.
     */
    private int[] indexField;
    /**
     * Number of base cache columns, which is the number of columns each pivotCacheRecords record
     * holds.
     */
    private int basicColNum;
    /**
     * Per new (group) column, a min/max pair or null. getIdVector only lets a column replace its
     * base column when its entry is present.
     */
    private double[][] minMaxValues;
    /**
     * Table flag word from the table row at index 6. It is set by writePivotTableAttr and read
     * later by writePivotCacheDefinitionAttr, so it keeps its previous value when a pivot row has
     * no Integer there.
     */
    private int attribute;
    /**
     * Value for the cache definition's missingItemsLimit, set from the table row at index 20. It
     * is never reset, so a value set for one pivot stays for later pivots.
     */
    private String missingItemsLimit;
    /**
     * For each group column, the base column it is built on. It is written as fieldGroup base and
     * used by getIdVector to find the column it replaces.
     */
    private int[] newArray;
    /**
     * For each group column, the array written as its discretePr entries; a null entry means the
     * column is not a discrete group.
     */
    private int[][] relaters;
    /**
     * Calculated items keyed "fieldIndex:itemPosition", each with {field, formula index, item x}.
     * writeItems fills it, writeData marks matching shared items with f="1", and
     * writeCalculatedItems emits one calculatedItem per entry. Entries persist across pivots until
     * dispose.
     */
    private Hashtable<String,String[]> formulaValues;
    /**
     * Selected page item per page-field id, filled by writeFieldType and read by writePageFields.
     */
    private IntHashtable2 pageItemVec;
    /**
     * Maps a remapped field id to its position in the table's record list. initDataModel fills it
     * and writeDataFields reads it to rewrite data-field ids.
     */
    private Hashtable<Integer,Integer> realFieldId;
    /**
     * Axis bit mask per entry of indexField, produced by getFieldType. It decides which fields are
     * pure data fields in the records, the shared items and the pivotFields.
     */
    private int[] fieldType;
    /**
     * Connection record ids, in the order their connectionId numbers were handed out.
     * writeConnections writes one connection element for each.
     */
    private Vector<Integer> connectionIdVec;
    /**
     * Next connectionId to assign, starting at 1, so the i-th entry of connectionIdVec was given
     * id i + 1.
     */
    private int connectionId = 1;

    /**
     * Data provider matched to the pivot being exported. It is passed to processOperator so
     * formulas can be formatted in its context.
     */
    private SheetDataProvider pivotObject;

    public OOXPivotWriter(SSToXLSX ssToXlsx) {
        this.ssToXlsx = ssToXlsx;
    }

    /**
     * Classifies a non-data-field shared item without writing it, using the same type ids that
     * writeData returns. It returns -1 for null and for unlisted types. Whole Double- or
     * Long-typed values report the integer id, so 3.0 counts as an integer while 3.5 keeps its own
     * id. 3e10 also keeps its own id, because intValue saturates at Integer.MAX_VALUE and no
     * longer equals the value.
     */
    private int getDataType(Object object, String key, int col) {
        int result = -1;
        if (object == null) {
            return result;
        }

        int type = DoorsTypeRegistry.typeIdOf(object.getClass());
        // -1879048207 is the integer type id; whole-number doubles and longs are reported with it
        switch (type) {
        // These ids are the ones whose value the code casts to Double.
        case -1879048210:
        case -1879048209:
            if (((Number)object).intValue() == ((Double)object).doubleValue()) {
                return -1879048207;
            }
            break;
        case -1879048208:
            // A long such as 5000000000 does not survive intValue, so it stays a decimal-class
            // type.
            if (((Number)object).intValue() == ((Long)object).longValue()) {
                return -1879048207;
            }
            break;
        case -1879048207:
        case -1879048203:
        case -1879048201:
            break;
        // This id is handled as a FormulaCommonError; the caller counts it with the strings.
        case 2752512:
            ssToXlsx.convertSpecialChar(((FormulaCommonError)object).getCommonErrorString());
            break;
        default:
            return result;
        }
        result = type;
        return result;
    }

    /**
     * Returns the column names in info[3], skipping null entries and cutting each one to 255
     * characters. The cut strings are written back into info[3]. The result is never null; when
     * info[3] is null the result is an empty array.
     */
    private String[] getDimNames(Object[] info) {
        String dim[] = (String[])info[3];
        Vector<String> vec = new Vector<String>();
        if (dim != null) {
            int dimLength = dim.length;
            for (int i = 0; i < dimLength; i++) {
                if (dim[i] != null) {
                    // Example: a 300-character name keeps its first 255 characters.
                    if (dim[i].length() > 255) {
                        dim[i] = dim[i].substring(0, 255);
                    }
                    vec.add(dim[i]);
                }
            }
        }
        dim = (String[])vec.toArray(new String[vec.size()]);
        return dim;
    }

    // bit 1: row axis, 2: column axis, 4: page axis, 8: data field
    private int[] getFieldType(int[] pageObject, int[] rowObject, int[] colObject) {
        // One result entry per indexField id, with bits from every axis the id appears on. For
        // example, a field in both the rows and the data area gets 1 | 8 = 9, which isDataField
        // then treats as not a pure data field. It reads dataIndex, so dataIndex must be set
        // before this call.
        int len = indexField.length;
        int[] fieldType = new int[len];
        int rowLen = rowObject != null ? rowObject.length : 0;
        int colLen = colObject != null ? colObject.length : 0;
        int pageLen = pageObject != null ? pageObject.length : 0;
        int dataLen = dataIndex != null ? dataIndex.length : 0;
        for (int i = 0; i < len; i++) {
            fieldType[i] = 0;
            for (int j = 0; j < rowLen; j++) {
                if (rowObject[j] == indexField[i]) {
                    fieldType[i] |= 1;
                    break;
                }
            }
            for (int j = 0; j < colLen; j++) {
                if (colObject[j] == indexField[i]) {
                    fieldType[i] |= 2;
                    break;
                }
            }
            for (int j = 0; j < pageLen; j++) {
                if (pageObject[j] == indexField[i]) {
                    fieldType[i] |= 4;
                    break;
                }
            }
            for (int j = 0; j < dataLen; j++) {
                if (dataIndex[j] == indexField[i]) {
                    fieldType[i] |= 8;
                    break;
                }
            }
        }
        return fieldType;
    }

    /**
     * Builds the field id order. It starts with 0..basicColNum-1, then for each new column i adds
     * id i + basicColNum. A discrete group column (relaters[i] set) is always appended. A column
     * without relaters is skipped when it has no min/max entry; otherwise it replaces its base
     * column newArray[i] in place, or is appended if that base is not in the list. Example:
     * basicColNum 3, newArray {1}, no relaters, minMaxValues {{...}} gives [0, 3, 2].
     */
    private IntArrayList getIdVector(int basicColNum, double[][] minMaxValues) {
        IntArrayList vec = new IntArrayList();
        for (int i = 0; i < basicColNum; i++) {
            vec.append(i);
        }
        if (newArray != null) {
            int arrLength = newArray.length;
            int relLength = relaters == null ? 0 : relaters.length;
            int maxLength = minMaxValues == null ? 0 : minMaxValues.length;
            for (int i = 0; i < arrLength; i++) {
                if (i >= relLength || relaters[i] == null) {
                    if (maxLength <= i || minMaxValues[i] == null) {
                        continue;
                    }
                    int index = vec.indexOf(newArray[i]);
                    if (index != -1) {
                        vec.set(index, i + basicColNum);
                        continue;
                    }
                    vec.size();
                }
                vec.append(i + basicColNum);
            }
        }
        return vec;
    }

    /**
     * Returns {min, max} over the items, or null as soon as an item after the first is not a
     * Number. Example: {3, 1.5, 7} gives {1.5, 7}. The caller only uses it when the field had no
     * strings or blanks.
     */
    private double[] getMinMaxInfo(Object[] objects) {
        double[] values = new double[2];
        double max = ((Number)objects[0]).doubleValue();
        double min = max;
        int dataLen = objects.length;
        for (int i = 1; i < dataLen; i++) {
            if (!(objects[i] instanceof Number)) {
                return null;
            }
            double value = ((Number)objects[i]).doubleValue();
            if (value > max) {
                max = value;
            }
            if (value < min) {
                min = value;
            }
        }
        values[0] = min;
        values[1] = max;
        return values;
    }

    /**
     * Looks up a custom number format in ssToXlsx.numAttrVec by frame type and text. The id it
     * returns is the list position plus 176, so a match at position 2 gives 178. It returns -1 for
     * a non-positive type, a null text, "General" in any case, or no match.
     */
    private int getNumId(int frameType, String frameText) {
        if (frameType > 0 && frameText != null
                && !"General".equalsIgnoreCase(frameText)) {
            int size = ssToXlsx.numAttrVec.size();
            for (int i = 0; i < size; i++) {
                TextStyle att =  ssToXlsx.numAttrVec.get(i);
                if (frameType == att.frameType
                        && frameText.equals(att.frameText)) {
                    return i + 176;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first provider whose getSize() equals id, or null. processMain passes the pivot
     * record id.
     */
    private SheetDataProvider getPivot(SheetDataProvider[] pivots, int id) {
        if (pivots == null || pivots.length <= 0) {
            return null;
        }
        int len = pivots.length;
        for (int i = 0; i < len; i++) {
            if (pivots[i].getSize() == id) {
                return pivots[i];
            }
        }
        return null;
    }

    /**
     * Turns a whole double that fits in an int into an Integer, so that String.valueOf prints 5.0
     * as "5". 2.5 is returned unchanged.
     */
    private Object getRealValue(double value) {
        int intValue = (int)value;
        if (intValue == value) {
            return intValue;
        }
        return value;
    }

    /**
     * Maps a subtotal code to an item t value. When isDefault is true, and for codes outside
     * 0..10, the result is "default".
     */
    private String getSubTotalType(int subTotalType, boolean isDefault) {
        String str = "default";
        if (isDefault) {
            return str;
        }
        switch (subTotalType) {
        case 0:
            str = "sum";
            break;
        case 1:
            str = "countA";
            break;
        case 2:
            str = "avg";
            break;
        case 3:
            str = "max";
            break;
        case 4:
            str = "min";
            break;
        case 5:
            str = "product";
            break;
        case 6:
            str = "count";
            break;
        case 7:
            str = "stdDev";
            break;
        case 8:
            str = "stdDevP";
            break;
        case 9:
            str = "var";
            break;
        case 10:
            str = "varP";
            break;
        }
        return str;
    }

    /**
     * cacheInfo here is the workbook cache row and pivotInfo the table row. Index 1 holds
     * indexArray, 7 the base column count (defaulting to indexArray.length), 8 newArray, 9
     * relaters and 10 minMaxValues. The group arrays are cleared first, so a shorter row does not
     * inherit the previous pivot's values. It finishes by setting indexField.
     */
    private void initDataModel(DoorsRecord pivotCache, Object[] cacheInfo, Object[] pivotInfo) {
        indexArray = (int[][])cacheInfo[1];
        int rowNum = cacheInfo.length;
        int colLength = 0;
        if (rowNum > 7) {
            colLength = (Integer)cacheInfo[7];
        } else {
            colLength = indexArray.length;
        }
        basicColNum = colLength;
        newArray = null;
        relaters = null;
        minMaxValues = null;
        if (rowNum > 8) {
            newArray = (int[])cacheInfo[8];
        }
        if (rowNum > 9) {
            relaters = (int[][])cacheInfo[9];
        }
        if (rowNum > 10) {
            minMaxValues = (double[][])cacheInfo[10];
        }
        IntArrayList vec = getIdVector(colLength, minMaxValues);
        int[] recordIndex = (int[])pivotInfo[5];
        // When index 12 holds a positive Integer, each record in pivotInfo[5] whose column 1 lies
        // in 256..65533 adds its row id to indexField. The id is also recorded in realFieldId
        // under a remapped key.
        if (rowNum > 12 && cacheInfo[12] != null
                && (cacheInfo[12] instanceof Integer) && (Integer)cacheInfo[12] > 0) {
            int len = recordIndex.length;
            if (realFieldId == null) {
                realFieldId = new Hashtable<Integer,Integer>();
            }
            for (int i = 0; i < len; i++) {
                int sourceId = (Integer)pivotCache.getRaw(recordIndex[i], 1);
                if (sourceId >= 256
                        && sourceId <= 65533) {
                    int realId = (Integer)pivotCache.getRow(recordIndex[i])[1];
                    // The id is appended before the remapping below, so indexField keeps the raw
                    // id, for example 10003.
                    vec.add(realId);
                    // Example: realId 10003 becomes 10003 - 10000 + 256 = 259, and realFieldId
                    // maps 259 to the record's position i. writeDataFields looks up data-field ids
                    // in this remapped form.
                    if (realId >= 10000) {
                        realId = realId - 10000 + 256;
                    }
                    realFieldId.put(realId, i);
                }
            }
        }
        indexField = vec.toArray();
    }

    /**
     * The cache is a consolidation when index 11 points to a workbook row whose entry 1 is a
     * positive Integer. writeCacheSource reads the range count and ranges from that row.
     */
    private boolean isConsolidation(Workbook workBook, Object[] cacheInfo) {
        if (cacheInfo.length > 11 && (cacheInfo[11] instanceof Integer)) {
            Object[] consInfo = workBook.getDoorsRowObject(0, (Integer)cacheInfo[11]);
            if (consInfo != null && consInfo[1] != null
                    && (consInfo[1] instanceof Integer) && (Integer)consInfo[1] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pure data field: bit 8 set and no row, column or page bit set. Example: 8 is a pure data
     * field; 9 and 12 are not.
     */
    private boolean isDataField(int type) {
        return (type & 8) == 8
                && (type & 1) != 1
                && (type & 2) != 2
                && (type & 4) != 4;
    }

    /**
     * Produces formula text for a cache field or calculated item. Null gives "". A ValueWrapper is
     * formatted in the pivot's context when a provider is known and by ssToXlsx otherwise. Any
     * other object gives its toString.
     */
    private String processOperator(Object object, SheetDataProvider pivotObject) {
        if (object == null) {
            return "";
        }
        if (object instanceof ValueWrapper) {
            String value = "#VALUE!";
            if (pivotObject != null) {
                // When formatting throws, value stays "#VALUE!", which does not start with "=", so
                // it is returned as is.
                try {
                    value = FormulaFormatter.formatFormulaInContext((ValueWrapper)object, (BorderCalc)pivotObject);
                } catch (Exception e) {
                }
                // The leading "=" is dropped because the formula attribute holds the expression
                // without it.
                if (value.startsWith("=")) {
                    value = value.substring(1);
                    value = ssToXlsx.convertSpecialChar(value);
                }
            } else {
                try {
                    value = ssToXlsx.processOperator(object);
                } catch (Exception e) {
                }
            }
            return value;
        }
        return object.toString();
    }

    /**
     * Writes pivotCacheDefinitionN.xml. Its r:id points to the records part of the same number.
     * The part is registered in the content types and in the workbook relationships, and that
     * relationship id is stored in cacheIdVec under fileIndex. It must run after
     * processPivotTableDefinition, which sets attribute, missingItemsLimit, fieldType and
     * formulaValues. The children are added in the sequence cacheSource, cacheFields,
     * calculatedItems, extLst, the order the schema requires.
     */
    private void processPivotCacheDefinition(Workbook workBook, SheetView sheetView, Object[] cacheInfo, String path,
            int fileIndex, int cacheId) {
        Document document = DocumentHelper.createDocument();
        Element pivotCacheDefinition = document.addElement("pivotCacheDefinition",
                "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        pivotCacheDefinition.add(ssToXlsx.relNameSpace);
        RelationResolver relations = new RelationResolver();
        // The target is relative to this part, so the records file has to be written to the same
        // folder under the same number, which processMain does.
        String id = relations.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheRecords",
                "pivotCacheRecords" + fileIndex + ".xml", null);
        ssToXlsx.addRAttribute(pivotCacheDefinition, "id", id);
        writePivotCacheDefinitionAttr(pivotCacheDefinition);
        writeCacheSource(pivotCacheDefinition, workBook, sheetView, cacheInfo);
        writeCacheFields(workBook, pivotCacheDefinition, cacheInfo, cacheId);
        writeCalculatedItems(workBook, pivotCacheDefinition, cacheId);
        writeExtLst(pivotCacheDefinition);
        String partName = "pivotCacheDefinition" + fileIndex + ".xml";
        String xlName = path + partName;
        SSToXLSX.createXmlFile(xlName, document);
        String contentPart = "/xl/pivotCache/" + partName;
        ssToXlsx.contentType.addAlt(contentPart, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheDefinition+xml");
        String path1 = "pivotCache/" + partName;
        // The path is relative to the xl folder, matching contentPart above.
        String idld = ssToXlsx.mainRelShip.addRelationship(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition",
                 path1, null);
        cacheIdVec.put(fileIndex, idld);
        if (relations.hasRelationships()) {
            ssToXlsx.writeRelsFile(path, partName, relations);
        }
    }

    /**
     * Writes one r element per record. In a pure data field the record holds the literal value,
     * with no key, so no f mark. Every other column holds an x whose v is the item index into that
     * column's shared items. cacheInfo is the workbook row of per-column distinct items, the same
     * row writeCacheFields reads as dim. fieldType must already be set.
     */
    private void processPivotCacheRecords(Workbook workBook, Object[] cacheInfo, String path, int fileIndex) {
        Document pivotCacheRecordsDoc = DocumentHelper.createDocument();
        Element root = pivotCacheRecordsDoc.addElement("pivotCacheRecords",
                "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        root.add(ssToXlsx.relNameSpace);
        // Every column holds the same number of records, so column 0's length is the record count.
        int rowLength = indexArray[0].length;
        root.addAttribute("count", String.valueOf(rowLength));
        for (int row = 0; row < rowLength; row++) {
            Element r = root.addElement("r");
            int colLength = basicColNum;
            for (int col = 0; col < colLength; col++) {
                // Columns beyond fieldType are written as indexes.
                if (col < fieldType.length && isDataField(fieldType[col])) {
                    Object[] data = ((Object[])cacheInfo[col]);
                    Object object = data[indexArray[col][row]];
                    writeData(r, object, null, -1);
                } else {
                    Element x = r.addElement("x");
                    x.addAttribute("v", String.valueOf(indexArray[col][row]));
                }
            }
        }
        String pivotCacheRecords = "pivotCacheRecords" + fileIndex + ".xml";
        String xlName = path + pivotCacheRecords;
        SSToXLSX.createXmlFile(xlName, pivotCacheRecordsDoc);
        String partName = "/xl/pivotCache/" + pivotCacheRecords;
        ssToXlsx.contentType.addAlt(partName, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheRecords+xml");
    }

    /**
     * Builds pivotTableN.xml. The processMain call passes the pivot record as pivotInfo, which
     * supplies the location ranges, and the row at its index 6 as cacheInfo. In cacheInfo, 1 to 3
     * are page, row and column field ids, 4 the data fields, 5 the field record ids, and 15 an
     * optional data-field settings row. The children are added in schema order: location,
     * pivotFields, rowFields, colFields, pageFields, dataFields, pivotTableStyleInfo.
     */
    private void processPivotTableDefinition(DoorsRecord pivotCache, Object[] pivotInfo, Object[] cacheInfo, String path,
            int fileIndex) {
        Document pivotTableDefinition = DocumentHelper.createDocument();
        Element pivotTableDefinitionEle = pivotTableDefinition.addElement("pivotTableDefinition",
                "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        int[] pageObject = (int[])cacheInfo[1];
        int[] rowObject = (int[])cacheInfo[2];
        int[] colObject = (int[])cacheInfo[3];
        dataIndex = (int[])cacheInfo[4];
        int[] fieldIds = (int[])cacheInfo[5];
        int nRow = -1;
        if (cacheInfo.length > 15 && cacheInfo[15] != null) {
            nRow = ((Integer)cacheInfo[15]).intValue();
        }
        Object[] fieldsObject = null;
        if (nRow != -1) {
            fieldsObject = pivotCache.getRow(nRow);
        }

        // This has to run before the cache definition is written, because it sets attribute and
        // missingItemsLimit, which writePivotCacheDefinitionAttr reads.
        writePivotTableAttr(pivotTableDefinitionEle, cacheInfo, fileIndex, fieldsObject);
        writeLocation(pivotTableDefinitionEle, pivotInfo);
        // dataIndex is assigned above, before this call reads it.
        fieldType = getFieldType(pageObject, rowObject, colObject);
        // writePivotFields fills pageItemVec and formulaValues, so it has to come before
        // writePageFields here and before writeCacheFields and writeCalculatedItems in the cache
        // definition.
        writePivotFields(pivotTableDefinitionEle, pivotCache, fieldType, fieldIds);
        writeRowColField(pivotTableDefinitionEle, rowObject, "rowFields");
        writeRowColField(pivotTableDefinitionEle, colObject, "colFields");
        writePageFields(pivotTableDefinitionEle, pageObject);
        writeDataFields(pivotTableDefinitionEle, dataIndex, fieldsObject);
        writePivotTableStyleInfo(pivotTableDefinitionEle);

        String partName = "pivotTable" + fileIndex + ".xml";
        String xlName = path + partName;
        SSToXLSX.createXmlFile(xlName, pivotTableDefinition);
        String contentPart = "/xl/pivotTables/" + partName;
        ssToXlsx.contentType.addAlt(contentPart, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotTable+xml");

        // The target uses the same fileIndex as the cache definition that processMain writes next.
        RelationResolver relations = new RelationResolver();
        relations.addRelationship(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition",
                "../pivotCache/pivotCacheDefinition" + fileIndex + ".xml", null);
        if (relations.hasRelationships()) {
            ssToXlsx.writeRelsFile(path, partName, relations);
        }
    }

    /**
     * Adds the pivotField flag for a non-default subtotal, for example code 2 gives
     * avgSubtotal="1". Codes outside 0..10 add nothing.
     */
    private void setSubTotalType(int subTotalType, Element element) {
        String subTotalTypeStr = null;
        switch(subTotalType) {
        case 0:
            subTotalTypeStr = "sumSubtotal";
            break;
        case 1:
            subTotalTypeStr = "countASubtotal";
            break;
        case 2:
            subTotalTypeStr = "avgSubtotal";
            break;
        case 3:
            subTotalTypeStr = "maxSubtotal";
            break;
        case 4:
            subTotalTypeStr = "minSubtotal";
            break;
        case 5:
            subTotalTypeStr = "productSubtotal";
            break;
        case 6:
            subTotalTypeStr = "countSubtotal";
            break;
        case 7:
            subTotalTypeStr = "stdDevSubtotal";
            break;
        case 8:
            subTotalTypeStr = "stdDevPSubtotal";
            break;
        case 9:
            subTotalTypeStr = "varSubtotal";
            break;
        case 10:
            subTotalTypeStr = "varPSubtotal";
            break;
        }
        if (subTotalTypeStr != null) {
            element.addAttribute(subTotalTypeStr, "1");
        }
    }

    /**
     * Writes cacheFields in three groups. The first is the base fields, one per name up to
     * dimNames.length minus the group count. Next come the group fields, one per non-null relaters
     * entry, then the calculated fields, one per non-null formula in the row referenced at unit 12
     * of the cache record. recordCount is also set on the cache definition here.
     */
    private void writeCacheFields(Workbook workBook, Element pivotCacheDefinitionEle, Object[] cacheInfo, int cacheId) {
        // One Object[] of distinct items per column, in the same column order as dimNames and
        // indexArray.
        Object[] dim = workBook.getDoorsRowObject(0, (Integer)cacheInfo[2]);
        Object fieldsIndex = workBook.getDoorsUnit(0, cacheId, 12);
        Object[] fieldsObject = null;
        if (fieldsIndex != null && (fieldsIndex instanceof Integer)) {
            fieldsObject = workBook.getDoorsRowObject(0, (Integer)fieldsIndex);
        }
        String[] dimNames = getDimNames(cacheInfo);

        int groupNum = relaters != null ? relaters.length : 0;
        // The names list base columns first and group columns after them, so the group names start
        // at index cacheFieldCount.
        int cacheFieldCount = dimNames.length - groupNum;
        int calculatedFieldCount = fieldsObject != null ? fieldsObject.length : 0;
        pivotCacheDefinitionEle.addAttribute("recordCount", String.valueOf(indexArray[0].length));
        int len = (cacheFieldCount + groupNum + calculatedFieldCount);
        if (len <= 0) {
            return;
        }
        Element cacheFieldsEle = pivotCacheDefinitionEle.addElement("cacheFields");
        cacheFieldsEle.addAttribute("count", String.valueOf(len));
        for (int i = 0; i < cacheFieldCount; i++) {
            Element cacheFieldEle = cacheFieldsEle.addElement("cacheField");
            String dimName = dimNames[i];
            cacheFieldEle.addAttribute("name", dimName);
            cacheFieldEle.addAttribute("numFmtId", "0");
            Element sharedItems = cacheFieldEle.addElement("sharedItems");
            boolean isDataField = false;
            if (i < fieldType.length) {
                isDataField = isDataField(fieldType[i]);
            }
            Object[] data = (Object[])dim[i];
            int dataLen = data.length;
            // Pure data fields get no count and no item children; their values are written
            // straight into the records, so here they are only classified.
            if (!isDataField) {
                sharedItems.addAttribute("count", String.valueOf(dataLen));
            }
            int stringNum = 0;
            int blankNum = 0;
            int allIntegerNum = 0;
            int decimalNum = 0;
            for (int k = 0; k < dataLen; k++) {
                int type = 0;
                // Same "field:item" format as writeItems uses, so writeData marks a shared item
                // with f="1" when it matches a calculated item.
                String key = i + ":" + k;
                if (isDataField) {
                    type = getDataType(data[k], key, i);
                } else {
                    type = writeData(sharedItems, data[k], key, i);
                }
                if (type == -1879048207) {
                    allIntegerNum += 1;
                } else if (type == -1879048209
                        || type == -1879048208
                        || type == -1879048210) {
                    decimalNum += 1;
                } else if (type == -1879048201
                        || type == 2752512) {
                    stringNum += 1;
                } else if (type == -1) {
                    blankNum += 1;
                }
            }
            // Fields holding only strings and blanks get no number flags. Example {1, 2, 3}:
            // containsSemiMixedTypes="0", containsString="0", containsNumber="1",
            // containsInteger="1", minValue 1, maxValue 3. Example {1, 2.5, "a"}:
            // containsMixedTypes="1" and containsNumber="1", with no containsInteger and no
            // min/max.
            if (stringNum + blankNum != dataLen) {
                if (blankNum != 0 || stringNum != 0) {
                    if (stringNum > 0) {
                        sharedItems.addAttribute("containsMixedTypes", "1");
                    }
                } else {
                    sharedItems.addAttribute("containsSemiMixedTypes", "0");
                }
                if (stringNum == 0) {
                    sharedItems.addAttribute("containsString", "0");
                }
                sharedItems.addAttribute("containsNumber", "1");
                // containsInteger needs at least one integer and no decimals, so {1, 2.5} leaves
                // it out.
                if (allIntegerNum > 0 && decimalNum == 0) {
                    sharedItems.addAttribute("containsInteger", "1");
                }
                // Only fields that are entirely numeric get a range, which is also what keeps
                // getMinMaxInfo from meeting a non-number.
                if (blankNum == 0 && stringNum == 0) {
                    double[] minMax = getMinMaxInfo(data);
                    sharedItems.addAttribute("minValue", String.valueOf(getRealValue(minMax[0])));
                    sharedItems.addAttribute("maxValue", String.valueOf(getRealValue(minMax[1])));
                }
            }
            if (blankNum > 0) {
                sharedItems.addAttribute("containsBlank", "1");
            }
        }
        // A group field is not a database field. Its fieldGroup names the base column, lists
        // relaters[i] as discretePr entries and writes its own items under groupItems.
        if (relaters != null) {
            for (int i = 0; i < groupNum; i++) {
                if (relaters[i] != null) {
                	Element cacheFieldEle = cacheFieldsEle.addElement("cacheField");
                	int index = i + cacheFieldCount;
                	String dimName = dimNames[index];
                	cacheFieldEle.addAttribute("name", dimName);
                	cacheFieldEle.addAttribute("numFmtId", "0");
                	cacheFieldEle.addAttribute("databaseField", "0");
                	Element fieldGroup = cacheFieldEle.addElement("fieldGroup");
                	if (newArray != null) {
                	    fieldGroup.addAttribute("base", String.valueOf(newArray[i]));
                	}
                	int len1 = relaters[i].length;
                	if (len1 > 0) {
                		Element discretePr = fieldGroup.addElement("discretePr");
                		discretePr.addAttribute("count", String.valueOf(len1));
                		for (int j = 0; j < len1; j++) {
                		    Element x = discretePr.addElement("x");
                			x.addAttribute("v", String.valueOf(relaters[i][j]));
                		}
                	}
                	Object[] items = (Object[])dim[index];
                	if (items != null) {
                		int len2 = items.length;
                		if (len2 > 0) {
                			Element groupItems = fieldGroup.addElement("groupItems");
                			groupItems.addAttribute("count", String.valueOf(len2));
                			for (int k = 0; k < len2; k++) {
                			    writeData(groupItems, items[k], null, -1);
                			}
                		}
                	}
                }
            }
        }
        // Calculated fields get generated names: the fixed prefix followed by their 1-based
        // position. The formula comes from processOperator.
        if (fieldsObject != null) {
            for (int i = 0, len1 = fieldsObject.length; i < len1; i++) {
                if (fieldsObject[i] != null) {
                    Element cacheFieldEle = cacheFieldsEle.addElement("cacheField");
                    cacheFieldEle.addAttribute("name", "字段" + (i + 1));
                    cacheFieldEle.addAttribute("numFmtId", "0");
                    String operator = processOperator(fieldsObject[i], pivotObject);
                    cacheFieldEle.addAttribute("formula", operator);
                    cacheFieldEle.addAttribute("databaseField", "0");
                }
            }
        }
    }

    /**
     * Picks the cache source in priority order. First a String at index 15 gives a named worksheet
     * source. Next a NamedDoorsObject at index 4 gives a ref with its sheet name, then a
     * consolidation cache gives pages and range sets. Anything else becomes an external connection
     * using index 5 or else 6. When none of these applies, cacheSource is left empty.
     */
    private void writeCacheSource(Element pivotCacheDefinitionEle, Workbook workBook, SheetView sheetView, Object[] cacheInfo) {
        Element cacheSource = pivotCacheDefinitionEle.addElement("cacheSource");
        if (cacheInfo.length > 15 && cacheInfo[15] instanceof String) {
        	cacheSource.addAttribute("type", "worksheet");
        	Element workSheetSource = cacheSource.addElement("worksheetSource");
        	workSheetSource.addAttribute("name", (String)cacheInfo[15]);
        } else if (cacheInfo[4] != null && (cacheInfo[4] instanceof NamedDoorsObject)) {
        	SheetView tempSheet = workBook.getSheet(((NamedDoorsObject)cacheInfo[4]).getEffectiveSheetIndex());
        	cacheSource.addAttribute("type", "worksheet");
        	Element workSheetSource = cacheSource.addElement("worksheetSource");
        	// The sheet attribute is left out when the sheet index does not resolve to a sheet.
        	workSheetSource.addAttribute("ref", ColorUtil.toRangeRef((NamedDoorsObject)cacheInfo[4]));
        	if (tempSheet != null) {
                workSheetSource.addAttribute("sheet", tempSheet.getName());
            }
        } else if (isConsolidation(workBook, cacheInfo)) {
        	String[] dimNames = getDimNames(cacheInfo);
        	cacheSource.addAttribute("type", "consolidation");
        	Element consolidationEle = cacheSource.addElement("consolidation");
        	consolidationEle.addAttribute("autoPage", "0");
        	// getDimNames never returns null, so flag is always 0 and the page scan always runs.
        	int flag = (dimNames == null ? -1 : 0);
        	if (flag != -1) {
        	    IntArrayList vec = new IntArrayList();
        	    for (int i = 0, len = dimNames.length; i < len; i++) {
        	        // Page fields are recognised by this fixed name prefix. Each one becomes a
        	        // page listing its items by name, taken from the same per-column item row as
        	        // the shared items.
        	        if (dimNames[i].startsWith("页")) {
        	            vec.add(i);
        	        }
        	    }
        	    int pageLen = vec.size();
        	    if (pageLen > 0) {
        	    	Element pagesEle = consolidationEle.addElement("pages");
        	    	pagesEle.addAttribute("count", String.valueOf(pageLen));
        	    	Object[] dim = workBook.getDoorsRowObject(0, (Integer)cacheInfo[2]);
        	    	for (int i = 0; i < pageLen; i++) {
        	    		Element pageEle = pagesEle.addElement("page");
        	    		Object[] pages = (Object[])dim[vec.at(i)];
        	    		int nLen = pages.length;
        	    		pageEle.addAttribute("count", String.valueOf(nLen));
        	    		for (int k = 0; k < nLen; k++) {
        	    			pageEle.addElement("pageItem").addAttribute("name", pages[k].toString());
        	    		}
        	    	}
        	    }
        	}
        	// The consolidation row gives the range count at entry 1 and the ranges at entries 2
        	// to count + 1. Each rangeSet's i1 is its own position.
        	Object[] temObjects = workBook.getDoorsRowObject(0, (Integer)cacheInfo[11]);
        	if (temObjects[1] == null || !(temObjects[1] instanceof Integer)) {
                return;
            }
            int rangeNum = (Integer)temObjects[1];
            if (rangeNum <= 0) {
                return;
            }
            Element rangeSets = consolidationEle.addElement("rangeSets");
            rangeSets.addAttribute("count", String.valueOf(rangeNum));
            for (int ii = 0; ii < rangeNum; ii++) {
                Element rangeSet = rangeSets.addElement("rangeSet");
                rangeSet.addAttribute("i1", String.valueOf(ii));
                NamedDoorsObject namedDoorsObject = (NamedDoorsObject)temObjects[ii + 2];
                rangeSet.addAttribute("ref", ColorUtil.toRangeRef(namedDoorsObject));
                rangeSet.addAttribute("sheet", workBook.getSheetName(namedDoorsObject.getEffectiveSheetIndex()));
            }
        } else {
            // This local shadows the connectionId field. It holds the connection record id, while
            // writeConnectionAttr writes the field's sequence number.
            int connectionId = -1;
            if (cacheInfo.length > 5
                    && (cacheInfo[5] instanceof Integer)) {
                connectionId = (Integer)cacheInfo[5];
            } else if (cacheInfo.length > 6
                    && (cacheInfo[6] instanceof Integer)) {
                connectionId = (Integer)cacheInfo[6];
            } else {
                return;
            }
            writeConnectionAttr(cacheSource, workBook, connectionId);
        }
    }

    /**
     * Writes one calculatedItem per formulaValues entry. Each formula is taken from the row
     * referenced at unit 13 of the cache record, indexed by the entry's formula index. Its
     * pivotArea points at field info[0] and item info[2]. Hashtable iteration order is
     * unspecified, so the items are not written in the order writeItems added them. Nothing is
     * written without formulaValues or without the formula row.
     */
    private void writeCalculatedItems(Workbook workBook, Element pivotCacheDefinitionEle, int cacheId) {
        if (formulaValues == null || formulaValues.values() == null) {
            return;
        }
        Iterator<String[]> values =  formulaValues.values().iterator();
        Object[] fieldsObject = null;
        Object fieldsIndex = workBook.getDoorsUnit(0, cacheId, 13);
        if (fieldsIndex instanceof Integer) {
            fieldsObject = workBook.getDoorsRowObject(0, (Integer)fieldsIndex);
        }
        if (fieldsObject == null) {
            return;
        }
        Element calculatedItems = pivotCacheDefinitionEle.addElement("calculatedItems");
        // count is the size of the whole map, which also holds entries left from earlier pivots.
        calculatedItems.addAttribute("count", String.valueOf(formulaValues.size()));
        while (values.hasNext()) {
            String[] info = values.next();
            // The info layout is {field, formula index, item x}, as built in writeItems.
            int index = Integer.parseInt(info[1]);
            Element calculatedItemEle = calculatedItems.addElement("calculatedItem");
            String operator = processOperator(fieldsObject[index], pivotObject);
            calculatedItemEle.addAttribute("formula", operator);
            Element pivotArea = calculatedItemEle.addElement("pivotArea");
            pivotArea.addAttribute("cacheIndex", "1");
            pivotArea.addAttribute("outline", "0");
            pivotArea.addAttribute("fieldPosition", "0");
            Element referencesEle = pivotArea.addElement("references");
            referencesEle.addAttribute("count", "1");
            Element reference = referencesEle.addElement("reference");
            reference.addAttribute("field", info[0]);
            reference.addAttribute("count", "1");
            Element x = reference.addElement("x");
            x.addAttribute("v", info[2]);
        }
    }

    /**
     * Marks the cache source as external and gives it the next sequence number. The connection
     * record id is queued so that writeConnections can write it under that same number.
     */
    private void writeConnectionAttr(Element element, Workbook workBook, int connectionId) {
        element.addAttribute("type", "external");
        element.addAttribute("connectionId", String.valueOf(this.connectionId));
        if (connectionIdVec == null) {
            connectionIdVec = new Vector<Integer>();
        }
        connectionIdVec.add(connectionId);
        this.connectionId++;
    }

    /**
     * Writes xl/connections.xml with one connection per queued record id. Each id is i + 1, which
     * matches the connectionId handed out for it because both sequences start at 1 and grow
     * together. A record that cannot be read is skipped without renumbering the rest. The part is
     * registered with the content types and the workbook relationships.
     */
    private void writeConnections(Workbook workBook) {
        if (connectionIdVec == null || connectionIdVec.size() == 0) {
            return;
        }
        Document connectionsDoc = DocumentHelper.createDocument();
        Element connectionsEle = connectionsDoc.addElement("connections",
                "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        int len = connectionIdVec.size();
        for (int i = 0; i < len; i++) {
            int id = connectionIdVec.get(i);
            Object[] connection = workBook.getDoorsRowObject(0, id);
            if (connection == null) {
                continue;
            }
            Element connectionEle = connectionsEle.addElement("connection");
            connectionEle.addAttribute("id", String.valueOf(i + 1));
            connectionEle.addAttribute("refreshedVersion", "0");
            connectionEle.addAttribute("type", "1");
            String command = null;
            String fromString = null;
            if (connection[3] != null) {
                command = connection[3].toString();
                // The name is the text between FROM and WHERE in the command. For "SELECT * FROM t
                // WHERE x" this is " t ". Without WHERE, indexOf returns -1, substring throws,
                // fromString stays null, and the name becomes "connection".
                try {
                    String upper = command.toUpperCase();
                    fromString = command.substring(upper.indexOf("FROM") + 4,
                            upper.indexOf("WHERE"));
                    if (fromString.endsWith("\r")) {
                        fromString = fromString.substring(0, fromString.length() - 1);
                    }
                    if (fromString.endsWith("\n")) {
                        fromString = fromString.substring(0, fromString.length() - 1);
                    }
                } catch (Exception e) {
                }
            }
            // Entry 2 holds the data source name; entry 3, which may be null, holds the command.
            String odbc = connection[2].toString();
            String connectionStr = "DSN=" + odbc + ";" + "DBQ" + fromString + ";"
                            + "DriverId=25;FIL=MS Access;MaxBufferSize=2048;PageTimeout=5;";
            fromString = (fromString==null?"connection":fromString);
            connectionEle.addAttribute("name", fromString);
            Element dbPr = connectionEle.addElement("dbPr");
            dbPr.addAttribute("connection", connectionStr);
            dbPr.addAttribute("command", command);
        }

        String folderXl = ssToXlsx.getXLFolder() + File.separator;
        String xlName = "connections.xml";
        SSToXLSX.createXmlFile(folderXl + xlName, connectionsDoc);
        String path = "/xl/" + "connections.xml";
        ssToXlsx.contentType.addAlt(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.connections+xml");
        ssToXlsx.mainRelShip.addRelationship(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections",
                "connections.xml", null);
    }

    /**
     * Appends one cache item element for data and returns the type id that writeCacheFields uses
     * to classify the field. Null and unlisted types give m and -1; numbers give n; booleans give
     * b; strings give s; errors give e. Whole doubles and longs are printed as ints and report the
     * integer id, so 4.0 is written as "4". A key present in formulaValues adds f="1".
     */
    private int writeData(Element parentEle, Object data, String key, int col) {
        int type = -1;
        Element valueEle = null;
        if (data == null) {
            parentEle.addElement("m");
            return type;
        }
        int classType = DoorsTypeRegistry.typeIdOf(data.getClass());
        switch (classType) {
        case -1879048210:
        case -1879048209:
            valueEle = parentEle.addElement("n");
            if (((Number)data).intValue() == ((Double)data).doubleValue()) {
                data = ((Number)data).intValue();
                type = -1879048207;
            } else {
                type = classType;
            }
            valueEle.addAttribute("v", data.toString());
            break;
        case -1879048208:
            valueEle = parentEle.addElement("n");
            if (((Number)data).intValue() == ((Long)data).longValue()) {
                data = ((Number)data).intValue();
                type = -1879048207;
            } else {
                type = classType;
            }
            valueEle.addAttribute("v", data.toString());
            break;
        case -1879048207:
            valueEle = parentEle.addElement("n");
            String numberStr = data.toString();
            valueEle.addAttribute("v", numberStr);
            type = classType;
            break;
        case -1879048203:
            valueEle = parentEle.addElement("b");
            // A false boolean is written as b with no v attribute.
            if ((Boolean)data) {
                valueEle.addAttribute("v", "1");
            }
            type = classType;
            break;
        case -1879048201:
            valueEle = parentEle.addElement("s");
            String dataStr = data.toString();
            valueEle.addAttribute("v", dataStr);
            type = classType;
            break;
        case 2752512:
            // The error text is converted with convertSpecialChar before it is written.
            data = ssToXlsx.convertSpecialChar(((FormulaCommonError)data).getCommonErrorString());
            valueEle = parentEle.addElement("e");
            valueEle.addAttribute("v", (String)data);
            type = classType;
            break;
        default:
            valueEle = parentEle.addElement("m");
            break;
        }
        if (formulaValues != null && key != null && formulaValues.get(key) != null) {
            valueEle.addAttribute("f", "1");
        }
        return type;
    }

    /**
     * Writes one dataField per data-area field. count is written even when the settings row is
     * missing or too short, and in that case no children follow. The settings row holds names at
     * 1, subtotal codes at 2, frame types at 3 and frame texts at 4, and each array is indexed in
     * step with dataIndex.
     */
    private void writeDataFields(Element pivotEle, int[] dataIndex, Object[] fieldsObject) {
        if (dataIndex == null) {
            return;
        }
        int len = dataIndex.length;
        if (len <= 0) {
            return;
        }
        Element dataFieldsEle = pivotEle.addElement("dataFields");
        dataFieldsEle.addAttribute("count", String.valueOf(len));

        if (fieldsObject == null || fieldsObject.length < 6) {
            return;
        }
        String[] valNames = (String[])fieldsObject[1];
        int[] subTotalTypes = (int[])fieldsObject[2];
        int[] frameType = (int[])fieldsObject[3];
        String[] frameText = (String[])fieldsObject[4];

        for (int i = 0; i < len; i++) {
            Element dataFieldEle = dataFieldsEle.addElement("dataField");
            dataFieldEle.addAttribute("name", valNames[i]);
            if (frameType[i] > 0) {
                int numId = getNumId(frameType[i], frameText[i]);
                if (numId != -1) {
                    dataFieldEle.addAttribute("numFmtId", String.valueOf(numId));
                }
            }
            // Ids in 256..65532 are rewritten to their record position through realFieldId. This
            // changes dataIndex, and with it the row's array, in place. Example: 259 mapped to 2
            // gives fld="2".
            if (dataIndex[i] > 255 && dataIndex[i] < 65533 && realFieldId != null) {
            	dataIndex[i] = realFieldId.get(dataIndex[i]);
            }
            dataFieldEle.addAttribute("fld", String.valueOf(dataIndex[i]));
            // dataField@subtotal takes the ST_DataConsolidateFunction names of SSToXLSX.judgeFunName,
            // not the item types of getSubTotalType. Code 0 and other codes leave the default, sum.
            String function = ssToXlsx.judgeFunName(subTotalTypes[i]);
            if (function != null) {
                dataFieldEle.addAttribute("subtotal", function);
            }
            // baseField and baseItem are always 0.
            dataFieldEle.addAttribute("baseField", "0");
            dataFieldEle.addAttribute("baseItem", "0");
        }
    }

    /**
     * Adds the fixed x14 pivotCacheDefinition extension as an empty element under extLst.
     */
    private void writeExtLst(Element pivotCacheDefinitionEle) {
        Element extLst = pivotCacheDefinitionEle.addElement("extLst");
        Element ext = extLst.addElement("ext");
        ext.addAttribute("uri",
                "{725AE2AE-9491-48be-B2B4-4EB974FC3084}");
        ext.addNamespace("x14",
                "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
        ext.addElement("x14:pivotCacheDefinition");
    }

    /**
     * dim is the field's record row. Index 2 and 3 are the number format, 5 the name, 7 the sort
     * type, 9 the top/bottom option, 10 rankBy, 11 a flag word and 19 includeNewItemsInFilter.
     * Flags are written only when they differ from the value the attribute takes when absent:
     * outline, subtotalTop and compact only when 0, insertBlankRow and insertPageBreak only when
     * 1. showAll is always written.
     */
    private void writeFieldAttr(Element filedEle, int fieldType, Object[] dim, int fieldIndex) {
        writeFieldType(filedEle, fieldType, dim, fieldIndex);
        int tempID = getNumId((Integer)dim[2], (String)dim[3]);
        if (tempID != -1) {
            filedEle.addAttribute("numFmtId", String.valueOf(tempID));
        }
        int peopleOption = (Integer)dim[9];
        int rankOption = (Integer)dim[10];
        int allAttr = (Integer)dim[11];
        String sortType = null;
        // Sort type 1 is ascending and 2 is descending; other values write no sortType.
        int temp = (Integer)dim[7];
        if (temp == 1) {
        	sortType = "ascending";
        	filedEle.addAttribute("sortType", sortType);
        } else if (temp == 2) {
        	sortType = "descending";
        	filedEle.addAttribute("sortType", sortType);
        }
        // The low two bits select the mode: 1 shows the top items, 2 the bottom items. After the
        // shift, the remaining bits give the item count. For example, when the mode is 1 and
        // peopleOption >> 2 is 5, the field gets autoShow="1", topAutoShow="1" and
        // itemPageCount="5".
        short peopleMode = FileUtil2.extractBits(0, 2, peopleOption);
        if (peopleMode == 1 || peopleMode == 2) {
        	filedEle.addAttribute("autoShow", "1");
        	if (peopleMode == 1) {
        		filedEle.addAttribute("topAutoShow", "1");
        	} else {
        		filedEle.addAttribute("topAutoShow", "0");
        	}
        	peopleOption = peopleOption >> 2;
        	// A count of 10 is left out, because that is the value itemPageCount takes when
        	// absent.
        	if (peopleOption != 10) {
        		filedEle.addAttribute("itemPageCount", String.valueOf(peopleOption));
        	}
        	filedEle.addAttribute("rankBy", String.valueOf(rankOption));
        }
        if ((allAttr & 0x20) == 0) {
        	filedEle.addAttribute("compact", "0");
        }
        long allAttrLong = (long)allAttr;
        short outline = FileUtil2.extractBits(0, 1, allAttrLong);
        if (outline == 0) {
            filedEle.addAttribute("outline", String.valueOf(outline));
        }
        short subtotalTop = FileUtil2.extractBits(1, 1, allAttrLong);
        if (subtotalTop == 0) {
            filedEle.addAttribute("subtotalTop", String.valueOf(subtotalTop));
        }
        short insertBlankRow = FileUtil2.extractBits(2, 1, allAttrLong);
        if (insertBlankRow == 1) {
            filedEle.addAttribute("insertBlankRow", String.valueOf(insertBlankRow));
        }
        short insertPageBreak = FileUtil2.extractBits(3, 1, allAttrLong);
        if (insertPageBreak == 1) {
            filedEle.addAttribute("insertPageBreak", String.valueOf(insertPageBreak));
        }
        short showAll = FileUtil2.extractBits(4, 1, allAttrLong);
        filedEle.addAttribute("showAll", String.valueOf(showAll));
        String name = (String)dim[5];
        // Fields whose id lies in 256..65532 get no name attribute.
        if ((Integer)dim[1] > 255 && (Integer)dim[1] < 65533) {
        	name = null;
        }
        if (name != null) {
            filedEle.addAttribute("name", name);
        }
        filedEle.addAttribute("includeNewItemsInFilter", (Integer)dim[19] == 0 ? "0"	: "1");
    }

    /**
     * Turns the axis mask into attributes. cacheInfo is the field's record row: index 6 equal to
     * 16 turns off the default subtotal, and index 14 holds the selected page item.
     */
    private void writeFieldType(Element filedEle, int fieldType, Object[] cacheInfo, int index) {
        if (((Integer)cacheInfo[6]).intValue() == 16) {
        	fieldType |= 0x10;
        }
        if ((fieldType & 8) == 8) {
        	filedEle.addAttribute("dataField", "1");
        }
        if ((fieldType & 0x10) == 0x10) {
        	filedEle.addAttribute("defaultSubtotal", "0");
        }
        // dom4j replaces an attribute added twice under the same name, so when several axis bits
        // are set the last one wins. Page wins over column and column over row; for example, mask
        // 3 gives axisCol.
        if ((fieldType & 1) == 1) {
        	filedEle.addAttribute("axis", "axisRow");
        }
        if ((fieldType & 2) == 2) {
        	filedEle.addAttribute("axis", "axisCol");
        }
        if ((fieldType & 4) == 4) {
        	filedEle.addAttribute("axis", "axisPage");
        	if (pageItemVec == null) {
                pageItemVec = new IntHashtable2();
            }
        	if (cacheInfo[14] != null && (cacheInfo[14] instanceof Integer) && (Integer)cacheInfo[14] >= 0) {
        		// Keyed by the field id (indexField), the value getFieldType matched in pageObject and
        		// writePageFields looks up; that method has to run after writePivotFields.
        		pageItemVec.put(indexField[index], (Integer)cacheInfo[14]);
        	}
        }
    }

    /**
     * Writes the items list: first one item per record in dim[4], then one subtotal item per code
     * in dim[13] with the default flag taken from dim[12]. count is the sum of both. Subtotal
     * items are only written when the field has items.
     */
    private void writeItems(Element filedEle, DoorsRecord pivotCache, Object[] dim, int field) {
        Object items = dim[4];
        Object subtotals = dim[13];
        Object isDefaultObj = dim[12];
        Element itemsEle = null;
        int lenItems;
        if (items instanceof int[]) {
            int[] itemsIds = (int[])items;
            lenItems = itemsIds.length;
            if (lenItems > 0) {
                itemsEle = ssToXlsx.createChildElement(filedEle, null, "items");
                for (int i = 0; i < lenItems; i++) {
                	Element item = itemsEle.addElement("item");
                	Object[] temp = pivotCache.getRow(itemsIds[i]);
                	// A record with no item index, or with -1, produces an empty item element.
                	if (temp[1] != null && (temp[1] instanceof Integer) && (Integer)temp[1] != -1) {
                		// Entry 3 set hides the item's details (sd="0") and entry 2 set hides the
                		// item (h="1").
                		if (temp.length > 3 && temp[3] != null && (temp[3] instanceof Boolean) && (Boolean)temp[3]) {
                			item.addAttribute("sd", "0");
                		}
                		String info = String.valueOf(temp[1]);
                		item.addAttribute("x", info);
                		if (temp.length > 2 && temp[2] != null && (temp[2] instanceof Boolean) && (Boolean)temp[2]) {
                    		item.addAttribute("h", "1");
                    	}
                    	// An Integer at entry 4 marks a calculated item. It is recorded in
                    	// formulaValues under "field:position" so that writeData and
                    	// writeCalculatedItems can find it.
                    	if (temp.length > 4 && temp[4] != null && (temp[4] instanceof Integer)) {
                    		item.addAttribute("f", "1");
                    		String[] strs = new String[] {String.valueOf(field),
                                    String.valueOf(temp[4]), info};
                    		if (formulaValues == null) {
                    			formulaValues = new Hashtable<String,String[]>();
                    		}
                    	    String key = field + ":" + i;
                    		formulaValues.put(key, strs);
                        }
                	}
                }
            }
        } else {
            lenItems = 0;
        }
        int lenSub;
        // Example: three items and codes {0} with the flag false give four item elements and count
        // 4. The last one has t="sum", and the field gets sumSubtotal="1".
        if (lenItems > 0 && subtotals instanceof int[]) {
            int[] subtotalTypes = (int[])subtotals;
            lenSub = subtotalTypes.length;
            if (lenSub > 0) {
                itemsEle = ssToXlsx.createChildElement(filedEle, itemsEle, "items");
                for (int i = 0; i < lenSub; i++) {
                	Element item = itemsEle.addElement("item");
                	boolean isDefault = isDefaultObj != null ? (Boolean)isDefaultObj : false;
                	String subTotalType = getSubTotalType(subtotalTypes[i], isDefault);
                	if (!isDefault) {
                		setSubTotalType(subtotalTypes[i], filedEle);
                	}
                	item.addAttribute("t", subTotalType);
                }
            } else {
                // An empty code list with items present turns off the field's default subtotal.
                filedEle.addAttribute("defaultSubtotal", "0");
            }
        } else {
            lenSub = 0;
        }
        if (itemsEle != null) {
            itemsEle.addAttribute("count", String.valueOf(lenItems + lenSub));
        }
    }

    /**
     * pivotInfo is the pivot record. Index 1 is the column range, 2 the row range, 3 the page
     * range, 4 the data range and 5 the report range. The ref starts at the report's start cell
     * and treats the data range's end row and column as offsets from it. For example, a start of
     * (2, 1) with data ends (10, 4) spans rows 2 to 12 and columns 1 to 5.
     */
    private void writeLocation(Element pivotTableEle, Object[] pivotInfo) {
        Element location = pivotTableEle.addElement("location");
        CellRange reportRange = (CellRange)pivotInfo[5];
		CellRange dataRange = (CellRange)pivotInfo[4];
        CellRange pageRange = (CellRange)pivotInfo[3];
        CellRange rowRange = (CellRange)pivotInfo[2];
        CellRange colRange = (CellRange)pivotInfo[1];
        int firstRow = reportRange.getStartRow();
        int endRow = firstRow + dataRange.getEndRow();
		int startCol = reportRange.getStartColumn();
        int endCol = startCol + dataRange.getEndColumn();
        location.addAttribute("ref", ColorUtil.toRangeRef(firstRow, startCol, endRow, endCol));
        boolean hasRow = rowRange.getEndRow() > rowRange.getStartRow();
        boolean hasCol = colRange.getEndRow() > colRange.getStartRow();
        // The header row is one past the earliest start among the row, column and data ranges that
        // span more than one row. It stays -1 when none does.
        int headerRow = -1;
        int dataRow = -1;
        if (hasRow) {
            int temp = rowRange.getStartRow() + 1;
            headerRow = headerRow == -1 ? temp : Math.min(headerRow, temp);
        }
        if (hasCol) {
            int temp = colRange.getStartRow() + 1;
            headerRow = headerRow == -1 ? temp : Math.min(headerRow, temp);
        }
        if (dataRange.getEndRow() > dataRange.getStartRow()) {
            int temp = dataRange.getStartRow() + 1;
            headerRow = headerRow == -1 ? temp : Math.min(headerRow, temp);
        }
        // Example: header row 1 with a row range of 3 rows gives firstDataRow 3.
        dataRow = headerRow + rowRange.getRowCount() - 1;
        location.addAttribute("firstHeaderRow", String.valueOf(headerRow));
        location.addAttribute("firstDataRow", String.valueOf(dataRow));
        location.addAttribute("firstDataCol", String.valueOf(dataRange.getStartColumn()));
        // rowPageCount is written only for a page range that is not inverted; colPageCount is
        // always 1.
        if (pageRange.getEndRow() >= pageRange.getStartRow()) {
        	int pageRow = pageRange.getRowCount();
            location.addAttribute("rowPageCount", String.valueOf(pageRow));
        }
        location.addAttribute("colPageCount", "1");
    }

    /**
     * Uses the non-empty String at pivotInfo[11] as the table name, and a fixed default name
     * otherwise.
     */
    private void writeNameAttr(Element pivotTableEle, Object[] pivotInfo) {
        String name = "数据透视表";
        if (pivotInfo[11] != null && (pivotInfo[11] instanceof String)) {
            if (((String)pivotInfo[11]).length() > 0) {
                name = ((String)pivotInfo[11]);
            }
        }
        pivotTableEle.addAttribute("name", name);
    }

    /**
     * Writes one pageField per page field id, with hier fixed at 0. Its selected item is added
     * when writeFieldType recorded one for that id.
     */
    private void writePageFields(Element pivotEle, int[] pageObject) {
        if (pageObject == null) {
            return;
        }
        int len = pageObject.length;
        if (len <= 0) {
            return;
        }
        Element pageFieldsEle = pivotEle.addElement("pageFields");
        pageFieldsEle.addAttribute("count", String.valueOf(len));
        for (int i = 0; i < len; i++) {
        	Element pageField = pageFieldsEle.addElement("pageField");
        	pageField.addAttribute("fld", String.valueOf(pageObject[i]));
        	pageField.addAttribute("hier", "0");
        	if (pageItemVec != null) {
            	Object item = pageItemVec.get(pageObject[i]);
            	if (item != null) {
            		pageField.addAttribute("item", String.valueOf(item));
            	}
            }
        }
    }

    /**
     * Reads attribute and missingItemsLimit, which writePivotTableAttr sets. refreshOnLoad comes
     * from bit 14. refreshedBy is the current user name, or the document author when that name is
     * null or empty. The refreshed date and the version attributes are constants.
     */
    private void writePivotCacheDefinitionAttr(Element pivotCacheDefinitionEle) {
        if (FileUtil2.extractBits(14, 1, attribute) == 1) {
        	pivotCacheDefinitionEle.addAttribute("refreshOnLoad", "1");
        }
        DoorsDocument doc = ssToXlsx.getWorkBook().getParent();
		String author = PropertyWriter.getUserName();
        pivotCacheDefinitionEle.addAttribute("refreshedBy", (author == null || author.length() == 0)	? PropertyWriter
                        .getAuthor(doc)	: author);
        pivotCacheDefinitionEle.addAttribute("refreshedDate", "40876.571385763891");
        if (missingItemsLimit != null) {
        	pivotCacheDefinitionEle.addAttribute("missingItemsLimit", missingItemsLimit);
        }
        pivotCacheDefinitionEle.addAttribute("createdVersion", "4");
        pivotCacheDefinitionEle.addAttribute("refreshedVersion", "4");
        pivotCacheDefinitionEle.addAttribute("minRefreshableVersion", "3");
    }

    /**
     * Writes one pivotField per fieldType entry, reading field record fieldIds[i]. fieldIds needs
     * at least as many entries as fieldType. Pure data fields get no items. The autoSortScope
     * comes after the items, as the schema orders them.
     */
    private void writePivotFields(Element pivotTableEle, DoorsRecord pivotCache, int[] fieldType, int[] fieldIds) {
        int len = fieldType.length;
        if (len <= 0) {
            return;
        }
        Element pivotFieldsEle = pivotTableEle.addElement("pivotFields");
        pivotFieldsEle.addAttribute("count", String.valueOf(len));
        for (int i = 0; i < len; i++) {
        	Element pivotFieldEle = pivotFieldsEle.addElement("pivotField");
            int type = fieldType[i];
            Object[] temp = pivotCache.getRow(fieldIds[i]);
            writeFieldAttr(pivotFieldEle, type, temp, i);
            if (!isDataField(fieldType[i])) {
                writeItems(pivotFieldEle, pivotCache, temp, i);
            }
            writeSortFiled(pivotFieldEle, temp);
        }
    }

    /**
     * pivotInfo here is the table row. It stores the flag word at index 6 in attribute and maps
     * single bits of it to table attributes. pageOverThenDown is inverted, so bit 7 set gives "0".
     * Index 7 is pageWrap, 8 errorCaption, 9 missingCaption, 17 grandTotalCaption, 19 indent and
     * 20 missingItemsLimit. dataCaption comes from pivotCacheFields[5], with a fixed default.
     */
    private void writePivotTableAttr(Element pivotTableEle, Object[] pivotInfo, int cacheId, Object[] pivotCacheFields) {
        writeNameAttr(pivotTableEle, pivotInfo);
        pivotTableEle.addAttribute("cacheId", String.valueOf(cacheId));
        if (pivotInfo[6] != null && (pivotInfo[6] instanceof Integer)) {
            int anotherAllAttr = (Integer)pivotInfo[6];
            attribute = anotherAllAttr;
            pivotTableEle.addAttribute("mergeItem", String.valueOf(FileUtil2.extractBits(4, 1, attribute)));
            pivotTableEle.addAttribute("preserveFormatting", String.valueOf(FileUtil2.extractBits(5, 1, attribute)));
            pivotTableEle.addAttribute("showError", String.valueOf(FileUtil2.extractBits(8, 1, attribute)));
            pivotTableEle.addAttribute("showMissing", String.valueOf(FileUtil2.extractBits(9, 1, attribute)));
            pivotTableEle.addAttribute("enableDrill", String.valueOf(FileUtil2.extractBits(13, 1, attribute)));
            pivotTableEle.addAttribute("fieldPrintTitles", String.valueOf(FileUtil2.extractBits(10, 1, attribute)));
            pivotTableEle.addAttribute("itemPrintTitles", String.valueOf(FileUtil2.extractBits(6, 1, attribute)));

            pivotTableEle.addAttribute("pageOverThenDown", String.valueOf(FileUtil2.extractBits(7, 1, attribute) == 1 ? 0 : 1));
            pivotTableEle.addAttribute("useAutoFormatting", String.valueOf(FileUtil2.extractBits(2, 1, attribute)));
            pivotTableEle.addAttribute("rowGrandTotals", String.valueOf(FileUtil2.extractBits(0, 1, attribute)));
            pivotTableEle.addAttribute("colGrandTotals", String.valueOf(FileUtil2.extractBits(1, 1, attribute)));
            pivotTableEle.addAttribute("subtotalHiddenItems", String.valueOf(FileUtil2.extractBits(3, 1, attribute)));
            pivotTableEle.addAttribute("showDrill", String.valueOf(FileUtil2.extractBits(22, 1, attribute)));
            pivotTableEle.addAttribute("showHeaders", String.valueOf(FileUtil2.extractBits(24, 1, attribute)));
            pivotTableEle.addAttribute("gridDropZones", String.valueOf(FileUtil2.extractBits(25, 1, attribute)));
            pivotTableEle.addAttribute("showItems", String.valueOf(FileUtil2.extractBits(27, 1, attribute)));
            pivotTableEle.addAttribute("printDrill", String.valueOf(FileUtil2.extractBits(29, 1, attribute)));
        }
        if (pivotInfo[7] != null && (pivotInfo[7] instanceof Integer)) {
            pivotTableEle.addAttribute("pageWrap", String.valueOf(pivotInfo[7]));
        }
        if (pivotInfo[8] != null && (pivotInfo[8] instanceof String)) {
            pivotTableEle.addAttribute("errorCaption", (String)pivotInfo[8]);
        }
        if (pivotInfo[9] != null) {
            pivotTableEle.addAttribute("missingCaption", pivotInfo[9].toString());
        }
        if (pivotInfo.length > 17 && pivotInfo[17] != null
                && (pivotInfo[17] instanceof String)) {
            pivotTableEle.addAttribute("grandTotalCaption", (String)pivotInfo[17]);
        }
        if (pivotInfo.length > 19 && pivotInfo[19] != null && (pivotInfo[19] instanceof Byte)) {
            // The stored value is one above the written indent, so 1 gives indent="0".
            pivotTableEle.addAttribute("indent", String.valueOf(((Byte)pivotInfo[19]).byteValue() - 1));
        }
        if (pivotInfo.length > 20 && pivotInfo[20] != null && (pivotInfo[20] instanceof Integer)) {
        	// Only stored here; writePivotCacheDefinitionAttr writes it into the cache definition
        	// later.
        	missingItemsLimit = String.valueOf(pivotInfo[20]);
        }
        String dataCaption = null;
        if (pivotCacheFields != null) {
            if (pivotCacheFields.length >= 6 && (pivotCacheFields[5] instanceof String)) {
                dataCaption = (String)pivotCacheFields[5];
            }
        }
        if (dataCaption == null || dataCaption.length() == 0) {
        	pivotTableEle.addAttribute("dataCaption", "数据");
        } else {
        	pivotTableEle.addAttribute("dataCaption", dataCaption);
        }

        // The table is always written in non-compact form.
        pivotTableEle.addAttribute("compact", "0");
        pivotTableEle.addAttribute("compactData", "0");
    }

    /**
     * Writes fixed style flags only; no style name is set.
     */
    private void writePivotTableStyleInfo(Element pivotTableEle) {
        Element pivotTableStyleInfo = pivotTableEle.addElement("pivotTableStyleInfo");
        pivotTableStyleInfo.addAttribute("showRowHeaders", "1");
        pivotTableStyleInfo.addAttribute("showColHeaders", "1");
        pivotTableStyleInfo.addAttribute("showRowStripes", "0");
        pivotTableStyleInfo.addAttribute("showColStripes", "0");
        pivotTableStyleInfo.addAttribute("showLastColumn", "1");
    }

    /**
     * Writes rowFields or colFields in the given order. A negative entry stands for the data
     * pseudo-field, written as x="-2". When that happens on the row axis, the table is marked
     * dataOnRows.
     */
    private void writeRowColField(Element pivotEle, int[] rawColObject, String rowColField) {
        if (rawColObject == null) {
            return;
        }
        int len = rawColObject.length;
        if (len <= 0) {
            return;
        }
        Element rowColFieldEle = pivotEle.addElement(rowColField);
        rowColFieldEle.addAttribute("count", String.valueOf(len));
        boolean isDataOnRow = false;
        for (int i = 0; i < len; i++) {
            Element field = rowColFieldEle.addElement("field");
            int val = rawColObject[i];
            if (val >= 0) {
                field.addAttribute("x", String.valueOf(val));
            } else {
                isDataOnRow = true;
                field.addAttribute("x", String.valueOf(-2));
            }

        }
        if (rowColField == "rowFields" && isDataOnRow) {
            pivotEle.addAttribute("dataOnRows", "1");
        }
    }

    /**
     * pivotInfo is the field record. Index 7 is the sort type and index 8 the 1-based position of
     * the data field the field is sorted by. A sort type of 1 or 2 with a positive position writes
     * an autoSortScope whose x v is that position minus 1; for example, position 2 gives v="1".
     */
    private void writeSortFiled(Element element, Object[] pivotInfo) {
        int index = (Integer)pivotInfo[8];
        int flag = (Integer)pivotInfo[7];
        if ((flag == 1 || flag == 2) && index > 0) {
        	Element autoSortScope = element.addElement("autoSortScope");
        	Element pivotArea = autoSortScope.addElement("pivotArea");
        	pivotArea.addAttribute("dataOnly", "0");
        	pivotArea.addAttribute("outline", "0");
        	pivotArea.addAttribute("fieldPosition", "0");
        	Element references = pivotArea.addElement("references");
        	references.addAttribute("count", "1");
        	Element reference = references.addElement("reference");
        	reference.addAttribute("field", "4294967294");
        	reference.addAttribute("count", "1");
        	reference.addAttribute("selected", "0");
        	Element xElement = reference.addElement("x");
        	xElement.addAttribute("v", String.valueOf(index - 1));
        }
    }

	/**
	 * Releases the maps and arrays and drops ssToXlsx, so the writer cannot be used afterwards.
	 * index and connectionId are not reset.
	 */
	public void dispose() {
        ssToXlsx = null;
        if (cacheIdVec != null) {
            cacheIdVec.clear();
            cacheIdVec = null;
        }
        if (pageItemVec != null) {
            pageItemVec.clear();
            pageItemVec = null;
        }
        if (formulaValues != null) {
        	formulaValues.clear();
        	formulaValues = null;
        }
        if (realFieldId != null) {
            realFieldId.clear();
            realFieldId = null;
        }
        if (connectionIdVec != null) {
        	connectionIdVec.clear();
            connectionIdVec = null;
        }
        dataIndex = null;
        indexArray = null;
        indexField = null;
        pivotObject = null;
	}

	/**
	 * Returns the live map, not a copy. It is null until processMain has got past its first
	 * checks.
	 */
	protected Hashtable<Integer,String> getCacheIdVec() {
		return cacheIdVec;
	}

    /**
     * Exports every pivot of curSheet and adds a pivotTable relationship for each one to the
     * sheet's relations. It always returns true, including when the sheet has no pivots. For each
     * pivot it follows a chain of rows: the pivot record, then the table row at its index 6, then
     * the workbook cache row at that row's index 13. Pivots whose chain breaks are skipped without
     * taking a number.
     */
    public boolean processMain(SheetView curSheet, RelationResolver relations) {
        DoorsRecord pivotCache = curSheet.self();
        // The sheet record's raw cell (210, 6) holds the ids of the sheet's pivot records.
        Object object = pivotCache.getRaw(210, 6);
        if (object == null || !(object instanceof int[])) {
            return true;
        }
        Workbook workBook = ssToXlsx.getWorkBook();
        if (cacheIdVec == null) {
            cacheIdVec = new Hashtable<Integer,String>();
        }
        int[] cacheIds = (int[])object;
        int len = cacheIds.length;
        SheetDataProvider[] pivots = curSheet.getDataProviders();
        if (len <= 0 || pivots == null) {
            return true;
        }
        String rootPath = ssToXlsx.getXLFolder();
        String cachePath = rootPath + "/pivotCache/";
        String tablePath = rootPath + "/pivotTables/";
        FileUtil2.ensureDirectory(cachePath);
        FileUtil2.ensureDirectory(tablePath);
        for (int i = 0; i < len; i++) {
        	Object[] cacheInfo = pivotCache.getRow(cacheIds[i]);
        	if (cacheInfo == null || cacheInfo[6] == null || !(cacheInfo[6] instanceof Integer)) {
                continue;
            }
        	int cacheId = (Integer)cacheInfo[6];
            Object pivotInfo[] = pivotCache.getRow(cacheId);
            if (pivotInfo == null || pivotInfo[13] == null || !(pivotInfo[13] instanceof Integer)) {
                continue;
            }
            // Selected per pivot so that the formulas in writeCacheFields and writeCalculatedItems
            // are formatted against this pivot.
            pivotObject = getPivot(pivots, cacheIds[i]);
            int rowCacheIndex = (Integer)pivotInfo[13];
            Object[] info = workBook.getDoorsRowObject(0, rowCacheIndex);
            // Must run first: it sets indexArray, basicColNum, the group arrays and indexField,
            // which every step below reads.
            initDataModel(pivotCache, info, pivotInfo);
            // The pivot record goes in as the callee's pivotInfo and the table row as its
            // cacheInfo. This step must precede the records and the cache definition, because it
            // sets fieldType, dataIndex, attribute, missingItemsLimit and formulaValues.
            processPivotTableDefinition(pivotCache, cacheInfo, pivotInfo, tablePath, index);
            Object[] basicInfo = workBook.getDoorsRowObject(0, (Integer)info[2]);
            processPivotCacheRecords(workBook, basicInfo, cachePath, index);
            // rowCacheIndex is passed as the cache id under which writeCacheFields and
            // writeCalculatedItems look up the formula rows.
            processPivotCacheDefinition(workBook, curSheet, info, cachePath, index, rowCacheIndex);
            relations.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable",
                            "../pivotTables/pivotTable" + index + ".xml", null);
            index = index + 1;
        }
        // Rewrites connections.xml from every connection queued so far, including those queued by
        // earlier calls.
        writeConnections(workBook);
        return true;
    }
}
