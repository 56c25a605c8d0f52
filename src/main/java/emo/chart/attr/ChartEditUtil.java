/*
 * Reads and edits a chart's attribute data in a DoorsRecord. Element 0 of the chart row is a
 * ShapeStyleAttr whose others array links each part list under a style key (e.g. 655360 under
 * 16203, 720896 under 16208), and list items are found by value with binarySearchIndex. Readers
 * such as collectIndexes turn a list into an array of item values; 327680 and 851968 values carry
 * a 655360 value in their high 16 bits. Editors drop attributes, remove or add items, renumber
 * order keys and rewrite flag bits, then store new AttributeTable indexes back, reapply the style
 * and unlink emptied lists.
 */
package emo.chart.attr;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.api.sheet.HeadObject;
import app.table.action.TextEditor;
import emo.chart.edit.ArrayUtil;
import emo.chart.control.ChartInteriorRegion;
import emo.chart.control.VChart;
import emo.chart.control.VTitle;
import emo.chart.control.VTrendLine;
import emo.chart.pie.DataLabelBase;
import emo.commonkit.AttrHelper;
import emo.commonkit.pool.IntList;
import emo.attr.LinkIndexAttr;
import emo.attr.ScaleAttr;
import emo.attr.ClipItemAttr;
import emo.attr.PlaceholderAttr;
import emo.attr.LayerAttr;
import emo.attr.FlagAttr;
import emo.attr.LinkAttr;
import emo.attr.OffsetAttr;
import emo.attr.DefaultOptionAttr;
import emo.attr.RotationAttr;
import emo.attr.ShapeStyleAttr;
import emo.attr.OpacityAttr;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsBaseObject;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.drawing.shape.ObjectContainer;
import emo.simpletext.model.TextLeafElement;
import emo.system.StoragePaths;

import java.io.File;

/**
 * Has no fields, so calls share nothing but the record they change. Every method works only on the
 * DoorsRecord and the row indexes it is given.
 */
public class ChartEditUtil {

    /**
     * Builds an attribute record of group 268435487 from four values under keys -155, -154, -153
     * and -151. It returns the index that replaceInt yields for the record's sheet, which callers
     * keep as a shared attribute index.
     */
    public static int createLineAttr(DoorsRecord record, int first, int second, int third, int fourth) {
        AttributeTable table = record.getStore().getAttributeTable();
        int handle = table.allocShorts(3);
        table.setShortsAtX(handle, -155, first);
        table.setShortsAtX(handle, -154, second);
        table.setShortsAtX(handle, -153, third);
        table.setShortsAtX(handle, -151, fourth);
        // The scratch handle filled above is turned into a value by removeShorts, and that value
        // is what replaceInt stores for group 268435487.
        return table.replaceInt(-1, -1, -1, 268435487, table.removeShorts(handle, 268435487, -1), record.getSheetIndex());
    }

    /**
     * A marker format of the chart attributes (268435490), as the renderers and ChartXmlWriter
     * read it: -163 the marker type (1 none, 2 custom), -162 the symbol, -161 the size, -157 the
     * border colour, -156 the fill colour, -159 and -158 their masks (-2 for no colour).
     */
    public static int createMarkerFormat(DoorsRecord record, int type, int symbol, int size, int borderColor,
                                         int fillColor, int borderMask, int fillMask) {
        AttributeTable table = record.getStore().getAttributeTable();
        int handle = table.allocShorts(7);
        table.setShortsAtX(handle, -163, type);
        table.setShortsAtX(handle, -162, symbol);
        table.setShortsAtX(handle, -161, size);
        table.setShortsAtX(handle, -157, borderColor);
        table.setShortsAtX(handle, -156, fillColor);
        table.setShortsAtX(handle, -159, borderMask);
        table.setShortsAtX(handle, -158, fillMask);
        // The seven keys are written into a seven-short scratch buffer before removeShorts and
        // replaceInt turn it into an indexed record of group 268435490.
        return table.replaceInt(-1, -1, -1, 268435490, table.removeShorts(handle, 268435490, -1), record.getSheetIndex());
    }

    /**
     * Builds a record of group 268435486 from six values under keys -149, -148, -256, -255, -259
     * and -258. It returns the index that replaceInt yields for the record's sheet.
     */
    public static int createFontAttr(DoorsRecord record, int first, int second, int third, int fourth, int fifth,
                                     int sixth) {
        AttributeTable table = record.getStore().getAttributeTable();
        int handle = table.allocShorts(6);
        table.setShortsAtX(handle, -149, first);
        table.setShortsAtX(handle, -148, second);
        table.setShortsAtX(handle, -256, third);
        table.setShortsAtX(handle, -255, fourth);
        table.setShortsAtX(handle, -259, fifth);
        table.setShortsAtX(handle, -258, sixth);
        return table.replaceInt(-1, -1, -1, 268435486, table.removeShorts(handle, 268435486, -1), record.getSheetIndex());
    }

    /**
     * Writes the same seven keys into the same group 268435490 as createMarkerFormat, in the same
     * argument order: type, symbol, size, border colour, fill colour, border mask, fill mask. The
     * two methods therefore build equal records for equal arguments.
     */
    public static int createFillAttr(DoorsRecord record, int first, int second, int third, int fourth, int fifth,
                                     int sixth, int seventh) {
        AttributeTable table = record.getStore().getAttributeTable();
        int handle = table.allocShorts(7);
        table.setShortsAtX(handle, -163, first);
        table.setShortsAtX(handle, -162, second);
        table.setShortsAtX(handle, -161, third);
        table.setShortsAtX(handle, -157, fourth);
        table.setShortsAtX(handle, -156, fifth);
        table.setShortsAtX(handle, -159, sixth);
        table.setShortsAtX(handle, -158, seventh);
        return table.replaceInt(-1, -1, -1, 268435490, table.removeShorts(handle, 268435490, -1), record.getSheetIndex());
    }

    public static String getTemplatePath() {
        // Joins storage root 7 of StoragePaths with Templates and ChartTemplates using the
        // platform separator; a root R gives R/Templates/ChartTemplates on Unix-like systems.
        return StoragePaths.getPath(7) + File.separator + "Templates" + File.separator + "ChartTemplates";
    }

    // Removes one chart part of the given type; drops the chart's reference once the part list is empty
    public static void removeChartAttr(DoorsRecord record, int chartIndex, int type, int value) {
        // Removal works in three steps. It finds the list row for the type and the item's position
        // in it, clears that item and stores its child row again in trimmed form. If that child
        // row then holds no non-null object, it drops the type's style key and reapplies the
        // style. A type not handled below ends at the final else without any change.
        AttributeTable table = record.getStore().getAttributeTable();
        // An empty chart row has no style at element 0, so the method stops before the cast below
        // could fail.
        if (record.rowLength(chartIndex) == 0) {
            return;
        }
        Object[] chartObjects = record.getObjects(chartIndex);
        // The style's others array holds the style keys (16199 to 16208) that a branch below may
        // remove once its list is empty.
        ShapeStyleAttr style = (ShapeStyleAttr) chartObjects[0];
        // Only the branches that clear one list item set this. The branches that release a whole
        // row leave it at -1.
        int childIndex = -1;
        // Type 196608 stands for the chart row itself. Its style is cleared and reapplied through
        // the workbook's main save object, and no list is touched.
        if (type == 196608) {
            style.clear(record, -1, record.getSheetIndex());
            style.applyStyle(record.getStore().getWorkbook().getMainSave(), record, chartIndex, 0, false, 0);
            return;
        }
        // Integer.MAX_VALUE and -1 both mean that the chart has no list of this type; the same
        // pair is treated as absent by most lookups in this class.
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, type);
        if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
            // A negative position from binarySearchIndex means that no item carries this value, so
            // nothing is removed.
            Object[] items = AttrHelper.trimArray(record.getObjects(attrIndex));
            int itemPos = AttrHelper.binarySearchIndex(items, type, value);
            if (itemPos >= 0) {
                int refKey;
                // Each list branch clears the found item, rewrites its child row through trimArray
                // and picks the style key of its list: 131072 uses 16207, 327680 uses 16205,
                // 524288 uses 16204, 655360 uses 16203, 720896 uses 16208, 786432 uses 16202 and
                // 851968 uses 16206.
                if (type == 131072) {
                    if (items != null && items[itemPos] != null) {
                        ((DoorsObject) items[itemPos]).clear(record, attrIndex, record.getSheetIndex());
                        childIndex = record.getChildIndex(attrIndex, itemPos);
                        record.setRow(childIndex, AttrHelper.trimArray(record.getObjects(childIndex)));
                        refKey = 16207;
                    } else {
                        refKey = -1;
                    }
                } else if (type == 262144) {
                    // Types 262144, 393216 and 458752 keep a single object (applyChartAttr and
                    // getAttrObject read only element 0). Their whole row is therefore released
                    // with clearRow instead of one item being cleared.
                    CellRangeUtils.clearRow(record, attrIndex, record.getSheetIndex());
                    refKey = 16199;
                } else if (type == 327680) {
                    if (items != null && items[itemPos] != null) {
                        ((DoorsObject) items[itemPos]).clear(record, attrIndex, record.getSheetIndex());
                        childIndex = record.getChildIndex(attrIndex, itemPos);
                        record.setRow(childIndex, AttrHelper.trimArray(record.getObjects(childIndex)));
                        refKey = 16205;
                    } else {
                        refKey = -1;
                    }
                } else if (type == 393216) {
                    CellRangeUtils.clearRow(record, attrIndex, record.getSheetIndex());
                    // Releasing the 393216 row also turns off bit 2 of the chart's -197 value in
                    // group 268435492. The index that setInt returns is stored back in the style
                    // so that the style points at the changed entry.
                    int flags = AttrHelper.setFlagBit(table.getShortValue(268435492, style.getSharedAttrIndex(), -197), false, 2);
                    style.setSharedAttrIndex(table, table.setInt(268435492, style.getSharedAttrIndex(), -197, flags),
                            record.getSheetIndex(), record.getSheetIndex());
                    refKey = 16201;
                } else if (type == 458752) {
                    CellRangeUtils.clearRow(record, attrIndex, record.getSheetIndex());
                    int current = table.getShortValue(268435492, style.getSharedAttrIndex(), -197);
                    // When the chart has no -197 value (MAX_VALUE or -1), 569 is taken as the
                    // starting flags. 569 is binary 1000111001, so turning bit 3 off gives 561.
                    int flags = AttrHelper.setFlagBit(current == Integer.MAX_VALUE || current == -1 ? 569 : current,
                            false, 3);
                    style.setSharedAttrIndex(table, table.setInt(268435492, style.getSharedAttrIndex(), -197, flags),
                            record.getSheetIndex(), record.getSheetIndex());
                    refKey = 16200;
                } else if (type == 524288) {
                    if (items != null && items[itemPos] != null) {
                        ((DoorsObject) items[itemPos]).clear(record, attrIndex, record.getSheetIndex());
                        childIndex = record.getChildIndex(attrIndex, itemPos);
                        record.setRow(childIndex, AttrHelper.trimArray(record.getObjects(childIndex)));
                        refKey = 16204;
                    } else {
                        refKey = -1;
                    }
                } else if (type == 655360) {
                    // Removing an entry of the 655360 list first closes the gap in the 16244 order
                    // keys. order is the removed entry's own 16244 value. With orders 0, 1, 2 and
                    // 3 and the order-1 entry removed, the entries at orders 2 and 3 become 1 and
                    // 2.
                    int[] orderedSeries = getOrderedSeriesIndexes(record, chartIndex, false);
                    int order = CellRangeUtils.lookupRef(((RotationAttr) items[itemPos]).getOthers(), 16244);
                    if (orderedSeries != null && orderedSeries.length > 1) {
                        int length = orderedSeries.length;
                        // series ordered after the removed one move up by one
                        for (int k = order + 1; k < length; k++) {
                            // orderedSeries lists values by order position, so each later position
                            // is matched back to its item by value before that item's key is
                            // lowered by one.
                            int itemCount = items.length;
                            for (int m = 0; m < itemCount; m++) {
                                if (orderedSeries[k] == ((RotationAttr) items[m]).getValue()) {
                                    RotationAttr series = (RotationAttr) items[m];
                                    int seriesOrder = CellRangeUtils.lookupRef(series.getOthers(), 16244);
                                    CellRangeUtils.setIntKeep(series.getOthers(), 16244, seriesOrder - 1, false);
                                }
                            }
                        }
                    }
                    // Items of the 851968 list whose value >> 16 equals this value (e.g. 0x20000
                    // and 0x20001 for value 2) are removed first through recursive calls. Each
                    // call renumbers the remaining lines by its own branch.
                    int[] trendLines = getTrendLinesOfSeries(record, chartIndex, value);
                    if (trendLines != null) {
                        for (int line : trendLines) {
                            removeChartAttr(record, chartIndex, 851968, line);
                        }
                    }
                    ((RotationAttr) items[itemPos]).clear(record, attrIndex, record.getSheetIndex());
                    childIndex = record.getChildIndex(attrIndex, itemPos);
                    record.setRow(childIndex, AttrHelper.trimArray(record.getObjects(childIndex)));
                    refKey = 16203;
                } else if (type == 720896) {
                    if (items != null && items[itemPos] != null) {
                        ((LinkAttr) items[itemPos]).applyLinks(record, chartIndex, attrIndex, record.getSheetIndex());
                        childIndex = record.getChildIndex(attrIndex, itemPos);
                        record.setRow(childIndex, AttrHelper.trimArray(record.getObjects(childIndex)));
                        refKey = 16208;
                    } else {
                        refKey = -1;
                    }
                } else if (type == 786432) {
                    if (items != null && items[itemPos] != null) {
                        ((DoorsObject) items[itemPos]).clear(record, attrIndex, record.getSheetIndex());
                        childIndex = record.getChildIndex(attrIndex, itemPos);
                        record.setRow(childIndex, AttrHelper.trimArray(record.getObjects(childIndex)));
                        int axisIndex;
                        // Removing item 5, 6, 7 or 8 of the 786432 list also removes the -138
                        // value of subgroup 29 from item 0, 1, 2 or 3 of the 131072 list, through
                        // applyChartAttr with valueAsRef true. For example, value 6 affects 131072
                        // item 1.
                        if (value == 5) {
                            axisIndex = 0;
                            applyChartAttr(record, chartIndex, 131072, axisIndex, 29, -138, true);
                        } else if (value == 6) {
                            axisIndex = 1;
                            applyChartAttr(record, chartIndex, 131072, axisIndex, 29, -138, true);
                        } else if (value == 7) {
                            axisIndex = 2;
                            applyChartAttr(record, chartIndex, 131072, axisIndex, 29, -138, true);
                        } else if (value == 8) {
                            axisIndex = 3;
                            applyChartAttr(record, chartIndex, 131072, axisIndex, 29, -138, true);
                        }
                        refKey = 16202;
                    } else {
                        refKey = -1;
                    }
                } else if (type == 851968) {
                    // When other items remain, every item whose -171 order (group 268435502) is
                    // above the removed one's is lowered by one. For example, orders 0, 1 and 2
                    // with 1 removed leave the survivors at 0 and 1. The removed item is never
                    // above itself, so it is left as it is.
                    if (items.length != 1) {
                        int length = items.length;
                        int removedOrder = table.getShortValue(268435502, ((LayerAttr) items[itemPos]).getSharedAttrIndex(), -171);
                        for (int k = 0; k < length; k++) {
                            int lineOrder = table.getShortValue(268435502, ((LayerAttr) items[k]).getSharedAttrIndex(), -171);
                            if (lineOrder > removedOrder) {
                                int sharedAttrIndex = ((LayerAttr) items[k]).getSharedAttrIndex();
                                lineOrder--;
                                int newShared = table.setInt(268435502, sharedAttrIndex, -171, lineOrder);
                                ((LayerAttr) items[k]).setSharedAttrIndex(table, newShared, record.getSheetIndex(),
                                        record.getSheetIndex());
                            }
                        }
                    }
                    if (items != null && items[itemPos] != null) {
                        ((DoorsObject) items[itemPos]).clear(record, attrIndex, record.getSheetIndex());
                        childIndex = record.getChildIndex(attrIndex, itemPos);
                        record.setRow(childIndex, AttrHelper.trimArray(record.getObjects(childIndex)));
                        refKey = 16206;
                    } else {
                        refKey = -1;
                    }
                } else {
                    return;
                }
                // The child row is counted after the removal. Only an empty row unlinks the list
                // from the style and reapplies it, so removing one of several items keeps the list
                // linked.
                if (AttrHelper.countNonNull(record.getObjects(childIndex)) == 0) {
                    style.setOthers(CellRangeUtils.removeRef(style.getOthers(), refKey));
                    style.applyStyle(record.getStore().getWorkbook().getMainSave(), record, chartIndex, 0, false, 0);
                }
            }
        }
    }

    /**
     * Drops one stored attribute (attrName, nested under subType when it is not -1) from one chart
     * part, so that the part falls back to its default. With valueAsRef true the attribute leaves
     * the part's shared AttributeTable entry; with false it leaves the part's others array. The
     * branches only resolve the target item, its attribute group and its style key;
     * applyObjectAttr does the removal. Type 196608 is handled in place on the chart style.
     */
    public static void applyChartAttr(DoorsRecord source, int hostIndex, int attrType, int value, int subType,
                                      int attrName, boolean valueAsRef) {
        AttributeTable table = source.getStore().getAttributeTable();
        ShapeStyleAttr style = (ShapeStyleAttr) source.getObjects(hostIndex)[0];
        int attrIndex;
        // For 196608 the chart row itself is the target, so no list lookup is needed.
        if (attrType != 196608) {
            attrIndex = AttrHelper.findAttrIndex(source, hostIndex, attrType);
        } else {
            attrIndex = hostIndex;
        }
        if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
            int itemPos;
            DoorsBaseObject target;
            int groupType;
            int refKey;
            if (attrType == 131072) {
                if (attrIndex == Integer.MAX_VALUE || attrIndex == -1) {
                    return;
                }
                Object[] items = source.getObjects(attrIndex);
                itemPos = AttrHelper.binarySearchIndex(items, attrType, value);
                if (itemPos < 0) {
                    return;
                }
                // Each list type maps to the group of its shared entries and to its style key:
                // 131072 to 268435495 and 16207, 327680 to 268435501 and 16205, 524288 to
                // 268435498 and 16204, 655360 to 268435499 and 16203, 786432 to 268435496 and
                // 16202, 851968 to 268435502 and 16206.
                target = (LinkIndexAttr) items[itemPos];
                groupType = 268435495;
                refKey = 16207;
            } else if (attrType == 196608) {
                if (valueAsRef) {
                    // On the chart row with valueAsRef, the value leaves the style's shared entry
                    // of group 268435492, and the style keeps the new index that removeNestedValue
                    // or removeValue returns.
                    int sharedAttrIndex = style.getSharedAttrIndex();
                    style.setSharedAttrIndex(table,
                            subType != -1 ? table.removeNestedValue(268435492, sharedAttrIndex, subType, attrName)
                            : table.removeValue(268435492, sharedAttrIndex, attrName), source.getSheetIndex(),
                            source.getSheetIndex());
                    return;
                }
                // Without valueAsRef, attrName is a style key whose value refers to a stored
                // object. Keys 32683 and 16421 point into object table 109, where setChartObject
                // adds objects, and key 32703 points into table 95. Keys 16422 to 16425 release
                // nothing; any other key's row goes through clearRow.
                if (attrName == 32683 || attrName == 16421) {
                    source.removeObject(109, CellRangeUtils.lookupRef(style.getOthers(), attrName));
                } else if (attrName == 32703) {
                    source.removeObject(95, CellRangeUtils.lookupRef(style.getOthers(), attrName));
                } else if (attrName != 16424 && attrName != 16425 && attrName != 16422 && attrName != 16423) {
                    CellRangeUtils.clearRow(source, CellRangeUtils.lookupRef(style.getOthers(), attrName), source.getSheetIndex()); // choice: a referenced part row is released as the type 262144/393216 branches above do (CellRangeUtils.clearRow with the record id)
                }
                // The key is removed from the style in each of the cases above, whether or not an
                // object was released.
                style.setOthers(CellRangeUtils.removeRef(style.getOthers(), attrName));
                return;
            } else if (attrType == 262144) {
                if (attrIndex == Integer.MAX_VALUE || attrIndex == -1) {
                    return;
                }
                // The single-object parts 262144, 393216 and 458752 use element 0 and slot 0, so
                // the value argument plays no part for them.
                target = (DefaultOptionAttr) source.getObjects(attrIndex)[0];
                groupType = 268435493;
                itemPos = 0;
                refKey = 16199;
            } else if (attrType == 327680) {
                if (attrIndex == Integer.MAX_VALUE || attrIndex == -1) {
                    return;
                }
                Object[] items = source.getObjects(attrIndex);
                itemPos = AttrHelper.binarySearchIndex(items, attrType, value);
                if (itemPos < 0) {
                    return;
                }
                target = (OffsetAttr) items[itemPos];
                groupType = 268435501;
                refKey = 16205;
            } else if (attrType == 393216) {
                if (attrIndex == Integer.MAX_VALUE || attrIndex == -1) {
                    return;
                }
                target = (FlagAttr) source.getObjects(attrIndex)[0];
                groupType = 268435494;
                itemPos = 0;
                refKey = 16201;
            } else if (attrType == 458752) {
                if (attrIndex == Integer.MAX_VALUE || attrIndex == -1) {
                    return;
                }
                target = (PlaceholderAttr) source.getObjects(attrIndex)[0];
                groupType = 268435497;
                itemPos = 0;
                refKey = 16200;
            } else if (attrType == 524288) {
                if (attrIndex == Integer.MAX_VALUE || attrIndex == -1) {
                    return;
                }
                Object[] items = source.getObjects(attrIndex);
                itemPos = AttrHelper.binarySearchIndex(items, attrType, value);
                if (itemPos < 0) {
                    return;
                }
                target = (ScaleAttr) items[itemPos];
                groupType = 268435498;
                refKey = 16204;
            } else if (attrType == 655360) {
                if (attrIndex == Integer.MAX_VALUE || attrIndex == -1) {
                    return;
                }
                Object[] items = source.getObjects(attrIndex);
                itemPos = AttrHelper.binarySearchIndex(items, attrType, value);
                if (itemPos < 0) {
                    return;
                }
                target = (RotationAttr) items[itemPos];
                groupType = 268435499;
                refKey = 16203;
            } else if (attrType == 786432) {
                if (attrIndex == Integer.MAX_VALUE || attrIndex == -1) {
                    return;
                }
                Object[] items = source.getObjects(attrIndex);
                itemPos = AttrHelper.binarySearchIndex(items, attrType, value);
                if (itemPos < 0) {
                    return;
                }
                target = (OpacityAttr) items[itemPos];
                groupType = 268435496;
                refKey = 16202;
            } else if (attrType == 851968) {
                if (attrIndex == Integer.MAX_VALUE || attrIndex == -1) {
                    return;
                }
                Object[] items = source.getObjects(attrIndex);
                itemPos = AttrHelper.binarySearchIndex(items, attrType, value);
                if (itemPos < 0) {
                    return;
                }
                target = (LayerAttr) items[itemPos];
                groupType = 268435502;
                refKey = 16206;
            } else {
                return;
            }
            // attrIndex is the row that holds the item and itemPos is its slot. This lets
            // applyObjectAttr write the changed item back with setValue or test that slot's child
            // row.
            applyObjectAttr(source, target, style, hostIndex, valueAsRef, groupType, itemPos, subType, attrName,
                    attrIndex, refKey);
        }
    }

    /**
     * Adds value to object table 109 and records the returned reference under key type in the
     * others array of the style at row destId. A null value or a missing row changes nothing.
     */
    public static void setChartObject(DoorsRecord source, int destId, int subId, int type, Object value) {
        if (value == null) {
            return;
        }
        Object[] objs = source.getObjects(destId);
        if (objs == null) {
            return;
        }
        ShapeStyleAttr objInfo = (ShapeStyleAttr) objs[0];
        int ref = source.addObject(109, value);
        objInfo.setOthers(CellRangeUtils.setIntKeep(objInfo.getOthers(), type, ref, false));
    }

    /**
     * Replaces or deletes the text object (table 74) of one item of the 786432, 327680 or 851968
     * list. The branches differ only in the item class and the key that holds the text reference:
     * 32764, 32765 or 32763. An item without such a reference is left alone, because new
     * references are made only by setLinkedObject.
     */
    public static void updateText(DoorsRecord record, int chartIndex, int type, int value, String text, int textStyle) {
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, type);
        if (type == 786432) {
            if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
                Object[] items = record.getObjects(attrIndex);
                int itemPos = AttrHelper.binarySearchIndex(items, type, value);
                if (itemPos < 0) {
                    return;
                }
                OpacityAttr title = (OpacityAttr) items[itemPos];
                int textRef = CellRangeUtils.lookupRef(title.getOthers(), 32764);
                if (textRef != Integer.MAX_VALUE && textRef != -1) {
                    short[] others = title.getOthers();
                    short[] updated;
                    // Null text together with textStyle -1 means deletion: the object and its key
                    // are both removed. Any other combination builds a new TextLeafElement and
                    // puts it at the old reference.
                    if (text == null && textStyle == -1) {
                        record.removeObject(74, textRef);
                        updated = CellRangeUtils.removeRef(others, 32764);
                    } else {
                        updated = CellRangeUtils.setIntKeep(others, 32764,
                                record.putValue(74, textRef, new TextLeafElement(textStyle, text.toCharArray(), record)),
                                false);
                    }
                    title.setOthers(updated);
                    // The changed item is stored back in its slot, so that the row holds it with
                    // the updated others array.
                    record.setValue(attrIndex, itemPos, title);
                }
            }
            return;
        }
        if (type == 327680) {
            if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
                Object[] items = record.getObjects(attrIndex);
                int itemPos = AttrHelper.binarySearchIndex(items, type, value);
                if (itemPos < 0) {
                    return;
                }
                OffsetAttr bar = (OffsetAttr) items[itemPos];
                int textRef = CellRangeUtils.lookupRef(bar.getOthers(), 32765);
                if (textRef != Integer.MAX_VALUE && textRef != -1) {
                    short[] others = bar.getOthers();
                    short[] updated;
                    if (text == null && textStyle == -1) {
                        record.removeObject(74, textRef);
                        updated = CellRangeUtils.removeRef(others, 32765);
                    } else {
                        updated = CellRangeUtils.setIntKeep(others, 32765,
                                record.putValue(74, textRef, new TextLeafElement(textStyle, text.toCharArray(), record)),
                                false);
                    }
                    bar.setOthers(updated);
                    record.setValue(attrIndex, itemPos, bar);
                }
            }
            return;
        }
        if (type == 851968 && attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
            Object[] items = record.getObjects(attrIndex);
            int itemPos = AttrHelper.binarySearchIndex(items, type, value);
            if (itemPos < 0) {
                return;
            }
            LayerAttr line = (LayerAttr) items[itemPos];
            int textRef = CellRangeUtils.lookupRef(line.getOthers(), 32763);
            if (textRef != Integer.MAX_VALUE && textRef != -1) {
                short[] others = line.getOthers();
                short[] updated;
                if (text == null && textStyle == -1) {
                    record.removeObject(74, textRef);
                    updated = CellRangeUtils.removeRef(others, 32763);
                } else {
                    updated = CellRangeUtils.setIntKeep(others, 32763,
                            record.putValue(74, textRef, new TextLeafElement(textStyle, text.toCharArray(), record)),
                            false);
                }
                line.setOthers(updated);
                record.setValue(attrIndex, itemPos, line);
            }
        }
    }

    /**
     * Adds label as a new 720896 entry, together with a new RotationAttr in the 655360 list under
     * the same free value, and then reapplies the style. addSerie chooses the level whose first
     * series supplies the new entry's 16243 type and -180 value: level 0 when true, the last level
     * otherwise.
     */
    public static void updateSeriesAttr(DoorsRecord source, int chartIndex, LinkAttr label, boolean addSerie) {
        if (source.rowLength(chartIndex) == 0) {
            return;
        }
        ShapeStyleAttr attr = (ShapeStyleAttr) source.getObjects(chartIndex)[0];
        // 16208 and 16203 are the style keys that removeChartAttr drops for the 720896 and 655360
        // lists. A label list found here leads straight to reading the series row under 16203.
        int labelItem = CellRangeUtils.lookupRef(attr.getOthers(), 16208);
        if (labelItem != Integer.MAX_VALUE && labelItem != -1) {
            int seriesRef = CellRangeUtils.lookupRef(attr.getOthers(), 16203);
            Object[] linkItems = source.getObjects(labelItem);
            // Only the first countNonNull slots are copied, so non-null items are expected at the
            // front of each row.
            int labelCount = AttrHelper.countNonNull(linkItems);
            LinkAttr[] labelItems = new LinkAttr[labelCount];
            for (int i = 0; i < labelCount; i++) {
                labelItems[i] = (LinkAttr) linkItems[i];
            }
            Object[] xRanges = source.getObjects(seriesRef);
            int xRangeCount = AttrHelper.countNonNull(xRanges);
            RotationAttr[] xRangeItems = new RotationAttr[xRangeCount];
            for (int i = 0; i < xRangeCount; i++) {
                xRangeItems[i] = (RotationAttr) xRanges[i];
            }
            // first free value: a gap in the existing label values, or one past the last
            int value = labelItems[0].getValue();
            // The search expects label values in ascending order. If the first value is not 0,
            // then 0 is free. Otherwise it walks until a value is not one past its predecessor: 0,
            // 1, 3 gives 2, while 0, 1, 2 runs to the end with 2, and the check below raises that
            // to 3.
            if (value == 0) {
                for (int i = 1; i < labelCount; i++) {
                    if (value != labelItems[i].getValue() - 1) {
                        value++;
                        break;
                    }
                    value++;
                }
                if (value == labelItems[labelCount - 1].getValue()) {
                    value++;
                }
            } else {
                value = 0;
            }
            label.setValue(value);
            // The free value also equals the number of labels before it (2 in 0, 1, 3), and it is
            // passed as insertElement's position argument.
            Object[] newOds = AttrHelper.insertElement(labelItems, value, label);
            int odsCount = AttrHelper.countNonNull(newOds);
            LinkAttr[] finalLinkLabels = new LinkAttr[odsCount];
            for (int i = 0; i < odsCount; i++) {
                finalLinkLabels[i] = (LinkAttr) newOds[i];
            }
            RotationAttr xrange = new RotationAttr(value);
            // The new entry's 16244 order is odsCount - 1, which places it last. Three existing
            // labels give a count of 4 and an order of 3.
            xrange.setOthers(CellRangeUtils.setIntKeep(xrange.getOthers(), 16244, odsCount - 1, false));
            int baseLevel;
            if (!addSerie) {
                // countLevels - 1 is the last level; levels 0 and 1 give baseLevel 1. The first
                // series that getIndexesByFlagAt returns for that level supplies the type copied
                // under 16243 and the -180 value copied into the shared entry.
                baseLevel = AttrHelper.countLevels(source, chartIndex) - 1;
            } else {
                baseLevel = 0;
            }
            int[] indexes = getIndexesByFlagAt(source, chartIndex, baseLevel, false);
            int baseIndex = AttrHelper.getAttrOrDefault(source, chartIndex, indexes[0]);
            int flag = AttrHelper.getIntAttrDThird(source, chartIndex, 655360, indexes[0], -180);
            AttributeTable table = source.getStore().getAttributeTable();
            xrange.setSharedAttrIndex(table, table.setInt(268435499, xrange.getSharedAttrIndex(), -180, flag),
                    source.getSheetIndex(), source.getSheetIndex());
            xrange.setOthers(CellRangeUtils.setIntKeep(xrange.getOthers(), 16243, baseIndex, false));
            xrange.setOthers(CellRangeUtils.setIntKeep(xrange.getOthers(), 16242, baseLevel, false));
            // When the chart's 16209 value has 9 in its high half, the new entry also gets 1 for
            // -155 in subgroup 72 and 1 for -163 in subgroup 30 of its shared entry.
            if (AttrHelper.getIntAttrNoDefault(source, chartIndex, 196608, 16209) >> 16 == 9) {
                xrange.setSharedAttrIndex(table, table.setIntAt(268435499, xrange.getSharedAttrIndex(), 72, -155, 1),
                        source.getSheetIndex(), source.getSheetIndex());
                xrange.setSharedAttrIndex(table, table.setIntAt(268435499, xrange.getSharedAttrIndex(), 30, -163, 1),
                        source.getSheetIndex(), source.getSheetIndex());
            }
            Object[] newXRanges = AttrHelper.insertElement(xRangeItems, value, xrange);
            int ranges = AttrHelper.countNonNull(newXRanges);
            RotationAttr[] finalXRanges = new RotationAttr[ranges];
            for (int i = 0; i < ranges; i++) {
                finalXRanges[i] = (RotationAttr) newXRanges[i];
            }
            // Both style keys are set from the references that setRow returns for the rebuilt
            // series and label rows.
            attr.setOthers(CellRangeUtils.setIntKeep(attr.getOthers(), 16203, source.setRow(seriesRef, finalXRanges),
                    false));
            attr.setOthers(CellRangeUtils.setIntKeep(attr.getOthers(), 16208, source.setRow(labelItem, finalLinkLabels),
                    false));
        } else {
            // With no label list yet, the label and its series both get value 0 and order 0. Each
            // one goes into a new row from addObjects, and the returned reference becomes its
            // style key.
            label.setValue(0);
            RotationAttr xrange = new RotationAttr(0);
            xrange.setOthers(CellRangeUtils.setIntKeep(xrange.getOthers(), 16244, 0, false));
            LinkAttr[] newItem = {label};
            RotationAttr[] newXRange = {xrange};
            attr.setOthers(CellRangeUtils.setIntKeep(attr.getOthers(), 16208, source.addObjects(newItem), false));
            attr.setOthers(CellRangeUtils.setIntKeep(attr.getOthers(), 16203, source.addObjects(newXRange), false));
        }
        // Both paths end by reapplying the style with the workbook's main save object, as
        // removeChartAttr does after its changes.
        attr.applyStyle(source.getStore().getWorkbook().getMainSave(), source, chartIndex, 0, false, 0);
    }

    public static void resetChartAttrs(DoorsRecord source, int chartIndex, DoorsRecord sourceBase, int baseChartIndex) {
        // Seriesindex -1 makes applyAttrsToIndexes cover the chart row, every visible series and
        // every 327680 item.
        applyAttrsToIndexes(source, chartIndex, -1);
    }

    /**
     * Sets marks[offset] to true for the column offset of each text object of the chart. These
     * include stored texts of doors type 3670016 in the 786432, 851968 and 327680 lists, and texts
     * being edited in a VTitle, a trend line or a data label. They also include field contents of
     * type 7, searched down through type 22 children and type 21 containers. An editing solid
     * object stops the scan at once, and any exception ends it with the marks set so far.
     */
    public static void collectEditingOffsets(DoorsRecord chartRecord, ChartObject drawingState, boolean[] marks) {
        try {
            drawingState.prepare();
            Object container = drawingState.getSolidObject();
            if (container instanceof EditableObject && ((EditableObject) container).isEditing()) {
                return;
            }
            VChart chartObj = drawingState.getChart();
            int chartIdx = drawingState.getChartIndex();
            int idx = AttrHelper.findAttrIndex(chartRecord, chartIdx, 786432);
            // Only Integer.MAX_VALUE is taken as a missing 786432 list in this method.
            if (idx != Integer.MAX_VALUE) {
                Object[] attrs = AttrHelper.trimArray(chartRecord.getObjects(idx));
                if (attrs != null && attrs.length != 0) {
                    for (Object attr : attrs) {
                        DoorsBaseObject attrObject = getDoorsObjectAt(chartRecord, chartIdx, 786432,
                                ((OpacityAttr) attr).getValue());
                        if (attrObject != null && attrObject.getDoorsObjectType() == 3670016) {
                            // Only doors type 3670016 objects are cast to TextEditor; their
                            // range's column offset names the slot to mark.
                            int offset = ((TextEditor) attrObject).getRange().getOffsetCol();
                            // Offsets beyond the array are ignored, so marks may be shorter than
                            // the largest offset.
                            if (offset < marks.length) {
                                marks[offset] = true;
                            }
                        }
                    }
                    // The chart's current edit component adds the offset of its text object only
                    // while it is a VTitle in editing state.
                    ChartInteriorRegion detail = chartObj.getEditComponent();
                    if (detail instanceof VTitle) {
                        VTitle titleObj = (VTitle) detail;
                        if (titleObj.isEditing()) {
                            TextEditor obj = titleObj.getTextObj();
                            if (obj != null) {
                                int offset = obj.getRange().getOffsetCol();
                                if (offset < marks.length) {
                                    marks[offset] = true;
                                }
                            }
                        }
                    }
                }
            }
            idx = AttrHelper.findAttrIndex(chartRecord, chartIdx, 851968);
            if (idx != Integer.MAX_VALUE) {
                Object[] attrs = chartRecord.getObjects(idx);
                if (attrs != null && attrs.length != 0) {
                    // Trend lines in editing state come from the chart area, and the stored 851968
                    // texts come after them; both kinds mark their offsets.
                    for (VTrendLine line : chartObj.getChartArea().getTrendList()) {
                        if (line.isEditing()) {
                            TextEditor obj = line.getTextObject();
                            if (obj != null) {
                                int offset = obj.getRange().getOffsetCol();
                                if (offset < marks.length) {
                                    marks[offset] = true;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < attrs.length; i++) {
                        if (attrs[i] != null) {
                            DoorsBaseObject attrObject = getDoorsObjectAt(chartRecord, chartIdx, 851968,
                                    ((LayerAttr) attrs[i]).getValue());
                            if (attrObject != null && attrObject.getDoorsObjectType() == 3670016) {
                                int offset = ((TextEditor) attrObject).getRange().getOffsetCol();
                                if (offset < marks.length) {
                                    marks[offset] = true;
                                }
                            }
                        }
                    }
                }
            }
            idx = AttrHelper.findAttrIndex(chartRecord, chartIdx, 327680);
            if (idx != Integer.MAX_VALUE) {
                Object[] attrs = AttrHelper.trimArray(chartRecord.getObjects(idx));
                if (attrs != null && attrs.length != 0) {
                    for (Object attr : attrs) {
                        DoorsBaseObject attrObject = getDoorsObjectAt(chartRecord, chartIdx, 327680,
                                ((OffsetAttr) attr).getValue());
                        if (attrObject != null && attrObject.getDoorsObjectType() == 3670016) {
                            int offset = ((TextEditor) attrObject).getRange().getOffsetCol();
                            if (offset < marks.length) {
                                marks[offset] = true;
                            }
                        }
                    }
                    for (DataLabelBase display : chartObj.getChartArea().getChartDrawList()) {
                        if (display.isDirty()) {
                            // getDataIndex packs two numbers into the high and low 16 bits, and
                            // both are lowered by one before they are packed again. For example,
                            // 0x00020003 becomes 0x00010002, the key passed to getTextObject.
                            TextEditor obj = display.getTextObject(((chartObj.getDataIndex() >> 16) - 1 << 16)
                                    + ((chartObj.getDataIndex() & 0xffff) - 1));
                            if (obj != null) {
                                int offset = obj.getRange().getOffsetCol();
                                if (offset < marks.length) {
                                    marks[offset] = true;
                                }
                            }
                        }
                    }
                }
            }
            // A field of content type 7 gives its own offset. Type 22 objects are searched one
            // level down, and type 21 containers search their current objects and one more level
            // below any type 22 element.
            EditableObject[] containerArray = AttrHelper.getFieldArrayDefault(chartRecord, chartIdx);
            if (containerArray != null) {
                int count = containerArray.length;
                for (int i = 0; i < count; i++) {
                    SolidObjectEditor field = containerArray[i].getContentObject();
                    if (field != null && field.getContentType() == 7) {
                        int offset = ((TextEditor) field).getRange().getOffsetCol();
                        // Field offsets must lie between 0 and marks.length - 1.
                        if (offset >= 0 && offset < marks.length) {
                            marks[offset] = true;
                        }
                    } else if (containerArray[i].getObjectType() == 22) {
                        EditableObject[] elements = containerArray[i].getChildObjects();
                        if (elements != null) {
                            for (EditableObject element : elements) {
                                SolidObjectEditor childField = element.getContentObject();
                                if (childField != null && childField.getContentType() == 7) {
                                    int offset = ((TextEditor) childField).getRange().getOffsetCol();
                                    if (offset >= 0 && offset < marks.length) {
                                        marks[offset] = true;
                                    }
                                }
                            }
                        }
                    } else if (containerArray[i].getObjectType() == 21) {
                        EditableObject[] elements = ((ObjectContainer) containerArray[i]).getCurrentObjects();
                        if (elements != null) {
                            int size = elements.length;
                            for (int j = 0; j < size; j++) {
                                SolidObjectEditor childField = elements[j].getContentObject();
                                if (childField != null && childField.getContentType() == 7) {
                                    int offset = ((TextEditor) childField).getRange().getOffsetCol();
                                    if (offset >= 0 && offset < marks.length) {
                                        marks[offset] = true;
                                    }
                                } else if (elements[j].getObjectType() == 22) {
                                    EditableObject[] subelements = elements[j].getChildObjects();
                                    if (subelements != null) {
                                        for (EditableObject subelement : subelements) {
                                            SolidObjectEditor subField = subelement.getContentObject();
                                            if (subField != null && subField.getContentType() == 7) {
                                                int offset = ((TextEditor) subField).getRange().getOffsetCol();
                                                if (offset >= 0 && offset < marks.length) {
                                                    marks[offset] = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes type (nested under subType when it is not -1) from attrObject. With buildDifference
     * it leaves the shared entry of groupType; otherwise it leaves the others array. seriesIndex
     * is the list row and groupIndex the item's slot, as applyChartAttr passes them, and
     * shapeStyleType is the list's style key.
     */
    private static void applyObjectAttr(DoorsRecord source, DoorsBaseObject attrObject, ShapeStyleAttr style,
                                        int chartIndex, boolean buildDifference, int groupType, int groupIndex,
                                        int subType, int type, int seriesIndex, int shapeStyleType) {
        if (buildDifference) {
            int shared = attrObject.getSharedAttrIndex();
            int sharedAttr = subType != -1
                    ? source.getStore().getAttributeTable().removeNestedValue(groupType, shared, subType, type)
                    : source.getStore().getAttributeTable().removeValue(groupType, shared, type);
            attrObject.setSharedAttrIndex(source.getStore().getAttributeTable(), sharedAttr, source.getSheetIndex(),
                    source.getSheetIndex());
        } else {
            attrObject.setOthers(CellRangeUtils.removeRef(attrObject.getOthers(), type));
        }
        // An object left with no others and shared index -1 is not stored back. Only when the
        // child row at that slot is also empty is the list unlinked from the style and the style
        // reapplied.
        if (attrObject.getOthers() == null && attrObject.getSharedAttrIndex() == -1) {
            if (source.rowLength(source.getChildIndex(seriesIndex, groupIndex)) == 0) {
                style.setOthers(CellRangeUtils.removeRef(style.getOthers(), shapeStyleType));
                style.applyStyle(source.getStore().getWorkbook().getMainSave(), source, chartIndex, 0, false, 0);
            }
            return;
        }
        // Otherwise the changed object replaces the old one in its slot, keeping its new shared
        // index or others array.
        source.setValue(seriesIndex, groupIndex, attrObject);
    }

    /**
     * True for main types 10 to 13 with any subtype, and for the pairs (0, 3 to 6), (2, 6), (1, 3
     * to 5), (3, 1 or 3) and (5, 3 to 5). For example, (5, 2) is false and (5, 4) is true.
     */
    public static boolean isValidChartType(int i, int j) {
        return i == 10 || i == 11 || i == 12 || i == 13 || i == 0 && (j == 3 || j == 4 || j == 5 || j == 6)
                || i == 2 && j == 6 || i == 1 && (j == 3 || j == 4 || j == 5) || i == 3 && (j == 1 || j == 3)
                || i == 5 && j > 2 && j < 6;
    }

    /**
     * 0 when the chart's type has a depth (series) axis (getChartCategory's 0: types 0, 2, 10, 11,
     * 12 with subtype 6, type 5 with subtype 3, type 13; for the 3D types these are the ones
     * VChartArea shows the z axis for); non-zero otherwise.
     */
    public static int getDepthAxisState(DoorsRecord record, int chartIndex) {
        // The depth-axis cases give 0; getChartCategory tells the rest apart as 1 or 2.
        return getChartCategory(record, chartIndex);
    }

    public static boolean checkChartFlag(DoorsRecord source, int chartIndex, boolean isHorizontalAxis, int chartType) {
        // Subgroup 58 holds the horizontal-axis -458 value and 59 the other one.
        int flag = AttrHelper.getIntAttrAlt(source, chartIndex, 196608, isHorizontalAxis ? 58 : 59, -458);
        boolean result = false;
        // A -1 value gives true only for chartType 3 or 6, an explicit 1 always gives true, and
        // any other value gives false; for example, -1 with chartType 4 is false.
        if (flag == -1) {
            switch (chartType) {
                case 3:
                case 6:
                    result = true;
                    break;
            }
        } else if (flag == 1) {
            result = true;
        }
        return result;
    }

    public static int[] getVisibleSeriesIndexes(DoorsRecord record, int chartIndex) {
        // Values come in row order, with hidden series dropped. When the chart has no 655360 list,
        // collectIndexes reads the 720896 values instead, without the hidden test.
        return collectIndexes(record, chartIndex, 655360, true);
    }

    public static int[] getVisibleIndexesAt(DoorsRecord record, int chartIndex, int level) {
        // Same selection and order as getIndexesByFlagAt, with hidden series always dropped.
        return getIndexesByFlagAt(record, chartIndex, level, true);
    }

    // Series of one level, sorted by their order attribute
    public static int[] getIndexesByFlagAt(DoorsRecord record, int chartIndex, int level, boolean filterHidden) {
        // Keeps the 655360 entries whose 16242 level equals level. A missing level counts as 0,
        // and a level argument of -1 or MAX_VALUE means 0. It drops hidden entries when
        // filterHidden is set and sorts the values by their 16244 order. Null when the chart row
        // is empty, the list is missing or no entry is on that level.
        if (record.rowLength(chartIndex) == 0) {
            return null;
        }
        record.getObjects(chartIndex);
        int seriesRef = AttrHelper.findAttrIndex(record, chartIndex, 655360);
        if (seriesRef != Integer.MAX_VALUE && seriesRef != -1) {
            Object[] items = record.getObjects(seriesRef);
            int count = AttrHelper.countNonNull(items);
            int start = 0;
            if (level == -1 || level == Integer.MAX_VALUE) {
                level = 0;
            }
            Object[] matched = null;
            // Only the first count slots are read, so non-null items are expected at the front of
            // the row.
            for (int i = 0; i < count; i++) {
                RotationAttr series = (RotationAttr) items[i];
                int seriesLevel = CellRangeUtils.lookupRef(series.getOthers(), 16242);
                if (seriesLevel == Integer.MAX_VALUE) {
                    seriesLevel = 0;
                }
                if (seriesLevel == level) {
                    matched = ArrayUtil.append(matched, series);
                }
            }
            if (matched == null) {
                return null;
            }
            int length = matched.length;
            int[] orders = new int[length];
            int[] values = new int[length];
            for (int i = 0; i < length; i++) {
                RotationAttr series = (RotationAttr) matched[i];
                // A hidden entry is marked -1 in both arrays, so the next loop can take it out of
                // each at the same position.
                if (filterHidden && ChartDataUtil.isSeriesHidden(record, chartIndex, series.getValue())) {
                    orders[i] = -1;
                    values[i] = -1;
                } else {
                    orders[i] = CellRangeUtils.lookupRef(series.getOthers(), 16244);
                    values[i] = series.getValue();
                }
            }
            for (int i = 0; i < length; i++) {
                if (orders[i] == -1) {
                    orders = AttrHelper.removeAt(orders, i);
                    length = orders.length;
                }
                if (values[i] == -1) {
                    values = AttrHelper.removeAt(values, i);
                }
            }
            // Bubble sort from the back: each pass moves the smallest remaining order to position
            // start and swaps values with orders. For example, orders 2, 0, 1 with values 7, 5, 6
            // end as orders 0, 1, 2 and values 5, 6, 7.
            int last = orders.length - 1;
            for (; start < last; start++) {
                for (int k = last; k > start; k--) {
                    int current = orders[k];
                    int previous = k - 1;
                    if (current < orders[previous]) {
                        int tmpValue = values[previous];
                        values[previous] = values[k];
                        values[k] = tmpValue;
                        int tmpOrder = orders[previous];
                        orders[previous] = orders[k];
                        orders[k] = tmpOrder;
                    }
                }
            }
            return AttrHelper.cleanArray(values);
        }
        return null;
    }

    public static int[] getSeriesIndexes(DoorsRecord record, int chartIndex, boolean filterHidden) {
        // Values of the 655360 list in row order, unsorted; filterHidden drops hidden series.
        return collectIndexes(record, chartIndex, 655360, filterHidden);
    }

    // Series whose -180 attribute is non-zero when secondary is set, zero otherwise
    public static int[] getSeriesByAxisGroup(DoorsRecord record, int chartIndex, boolean secondary,
                                             boolean filterHidden, boolean allLevels) {
        int[] series;
        // With allLevels, the series come level by level and sorted by order from
        // getAllLevelIndexes; without it they come in row order.
        if (!allLevels) {
            series = getSeriesIndexes(record, chartIndex, filterHidden);
        } else {
            series = getAllLevelIndexes(record, chartIndex, filterHidden);
        }
        if (series == null) {
            return null;
        }
        int length = series.length;
        int[] selected = new int[length];
        for (int i = 0; i < length; i++) {
            // A -180 value of 0 keeps the series only when secondary is false, and any other value
            // keeps it only when secondary is true. The other slots stay -1 and are passed to
            // cleanArray with the kept values.
            int group = AttrHelper.getIntAttrFull(record, chartIndex, 655360, series[i], -1, -180, true, false);
            int value = -1;
            if (group == 0) {
                if (!secondary) {
                    value = series[i];
                }
                selected[i] = value;
            } else {
                if (secondary) {
                    value = series[i];
                }
                selected[i] = value;
            }
        }
        int[] result = AttrHelper.cleanArray(selected);
        return result;
    }

    /**
     * Sorts in place by item value, ascending, for the 655360 (RotationAttr), 720896 (LinkAttr)
     * and 851968 (LayerAttr) classes, and returns the same array. For other types no comparison
     * succeeds, so the order stays. Each pass compares slot start with every later slot from the
     * back: 3, 1, 2 becomes 2, 1, 3 and then 1, 2, 3.
     */
    public static Object[] sortByValue(Object[] items, int type) {
        int length = items.length;
        if (length > 1) {
            int start = 0;
            while (true) {
                int k = length - 1;
                if (start >= k) {
                    return items;
                }
                for (; k > start; k--) {
                    if (type == 655360 && ((RotationAttr) items[k]).getValue() < ((RotationAttr) items[start]).getValue()
                            || type == 720896 && ((LinkAttr) items[k]).getValue() < ((LinkAttr) items[start]).getValue()
                            || type == 851968 && ((LayerAttr) items[k]).getValue() < ((LayerAttr) items[start]).getValue()) {
                        Object tmp = items[start];
                        items[start] = items[k];
                        items[k] = tmp;
                    }
                }
                start++;
            }
        }
        return items;
    }

    /**
     * Returns the value of the first 655360 entry, in trimmed row order, whose others array holds
     * value under key. Returns -1 for an empty chart row, a missing list or no match.
     */
    public static int findSeriesByAttr(DoorsRecord record, int chartIndex, int key, int value) {
        if (record.rowLength(chartIndex) == 0) {
            return -1;
        }
        record.getObjects(chartIndex);
        int seriesRef = AttrHelper.findAttrIndex(record, chartIndex, 655360);
        if (seriesRef != Integer.MAX_VALUE && seriesRef != -1) {
            Object[] items = AttrHelper.trimArray(record.getObjects(seriesRef));
            int length = items.length;
            for (int i = 0; i < length; i++) {
                if (CellRangeUtils.lookupRef(((RotationAttr) items[i]).getOthers(), key) == value) {
                    return ((RotationAttr) items[i]).getValue();
                }
            }
        }
        return -1;
    }

    /**
     * Stores object as the text of one item of the 786432, 851968 or 327680 list. The object goes
     * into table 74 and is referenced under 32764, 32763 or 32765. The item, and if needed the
     * list, is created first; a new list row is then linked under style key 16202, 16206 or 16205.
     * A null object changes nothing in any branch.
     */
    public static void setLinkedObject(DoorsRecord record, int chartIndex, int type, int value, Object object) {
        ShapeStyleAttr style = (ShapeStyleAttr) record.getObjects(chartIndex)[0];
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, type);
        if (type == 786432) {
            Object[] items;
            int itemPos;
            // choice: a title item (kind 786432) is the OpacityAttr that AttrHelper creates for it, not a cell range ClipItemAttr
            OpacityAttr title;
            if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
                items = record.getObjects(attrIndex);
                itemPos = AttrHelper.binarySearchIndex(items, type, value);
                if (itemPos < 0) {
                    if (object == null) {
                        return;
                    }
                    title = new OpacityAttr(value);
                } else {
                    title = (OpacityAttr) items[itemPos];
                }
            } else {
                if (object == null) {
                    return;
                }
                title = new OpacityAttr(value);
                items = null;
                itemPos = -1;
            }
            if (object == null) {
                return;
            }
            int objectRef;
            int oldRef;
            // An old text reference is reused only for an item already in the list. A new item
            // always gets a new reference from addObject.
            if (itemPos >= 0 && (oldRef = CellRangeUtils.lookupRef(title.getOthers(), 32764)) != Integer.MAX_VALUE) {
                objectRef = record.putValue(74, oldRef, object);
            } else {
                objectRef = record.addObject(74, object);
            }
            title.setOthers(CellRangeUtils.setIntKeep(title.getOthers(), 32764, objectRef, false));
            int listRef;
            if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
                // An existing item is written back in its slot, and the method returns before
                // touching the style.
                if (itemPos >= 0) {
                    record.setValue(attrIndex, itemPos, title);
                    return;
                }
                // For a missing item, itemPos is the negative result of binarySearchIndex and is
                // handed to insertElement as it is. The reference that setRow returns becomes the
                // style's list key.
                listRef = record.setRow(attrIndex, AttrHelper.insertElement(items, itemPos, title));
            } else {
                // With no list yet, a one-item row is created and linked from the style.
                listRef = record.addObjects(AttrHelper.insertElement(null, 0, title));
            }
            style.setOthers(CellRangeUtils.setIntKeep(style.getOthers(), 16202, listRef, false));
        } else if (type == 851968) {
            Object[] items;
            int itemPos;
            LayerAttr line;
            if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
                items = record.getObjects(attrIndex);
                itemPos = AttrHelper.binarySearchIndex(items, type, value);
                if (itemPos < 0) {
                    if (object == null) {
                        return;
                    }
                    line = new LayerAttr(value);
                } else {
                    line = (LayerAttr) items[itemPos];
                }
            } else {
                if (object == null) {
                    return;
                }
                line = new LayerAttr(value);
                items = null;
                itemPos = -1;
            }
            if (object == null) {
                return;
            }
            int objectRef;
            int oldRef;
            if (itemPos >= 0 && (oldRef = CellRangeUtils.lookupRef(line.getOthers(), 32763)) != Integer.MAX_VALUE) {
                objectRef = record.putValue(74, oldRef, object);
            } else {
                objectRef = record.addObject(74, object);
            }
            line.setOthers(CellRangeUtils.setIntKeep(line.getOthers(), 32763, objectRef, false));
            int listRef;
            if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
                if (itemPos >= 0) {
                    record.setValue(attrIndex, itemPos, line);
                    return;
                }
                listRef = record.setRow(attrIndex, AttrHelper.insertElement(items, itemPos, line));
            } else {
                listRef = record.addObjects(AttrHelper.insertElement(null, 0, line));
            }
            style.setOthers(CellRangeUtils.setIntKeep(style.getOthers(), 16206, listRef, false));
        } else if (type == 327680) {
            Object[] items;
            int itemPos;
            OffsetAttr bar;
            if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
                items = record.getObjects(attrIndex);
                itemPos = AttrHelper.binarySearchIndex(items, type, value);
                if (itemPos < 0) {
                    if (object == null) {
                        return;
                    }
                    bar = new OffsetAttr(value);
                } else {
                    bar = (OffsetAttr) items[itemPos];
                }
            } else {
                if (object == null) {
                    return;
                }
                bar = new OffsetAttr(value);
                items = null;
                itemPos = -1;
            }
            if (object != null) {
                int objectRef;
                int oldRef;
                if (itemPos >= 0 && (oldRef = CellRangeUtils.lookupRef(bar.getOthers(), 32765)) != Integer.MAX_VALUE) {
                    objectRef = record.putValue(74, oldRef, object);
                } else {
                    objectRef = record.addObject(74, object);
                }
                bar.setOthers(CellRangeUtils.setIntKeep(bar.getOthers(), 32765, objectRef, false));
                int listRef;
                if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
                    if (itemPos >= 0) {
                        record.setValue(attrIndex, itemPos, bar);
                        return;
                    }
                    listRef = record.setRow(attrIndex, AttrHelper.insertElement(items, itemPos, bar));
                } else {
                    listRef = record.addObjects(AttrHelper.insertElement(null, 0, bar));
                }
                style.setOthers(CellRangeUtils.setIntKeep(style.getOthers(), 16205, listRef, false));
            }
        }
    }

    public static int[] getLabelIndexes(DoorsRecord record, int chartIndex) {
        // Values of the 720896 list, with labels that ChartDataUtil reports as hidden dropped.
        return collectIndexes(record, chartIndex, 720896, true);
    }

    /**
     * A 327680 value keeps its series in the high 16 bits. Series 2 keeps 0x20000 and 0x20005 but
     * not 0x30001. Null when the list is missing.
     */
    public static int[] getBarIndexesOfSeries(DoorsRecord record, int chartIndex, int series) {
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, 327680);
        if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
            Object[] items = AttrHelper.trimArray(record.getObjects(attrIndex));
            int length = items.length;
            int[] indexes = new int[length];
            for (int i = 0; i < length; i++) {
                int value = ((OffsetAttr) items[i]).getValue();
                if (value >> 16 == series) {
                    indexes[i] = value;
                } else {
                    indexes[i] = -1;
                }
            }
            return AttrHelper.cleanArray(indexes);
        }
        return null;
    }

    /**
     * Shared reader behind the index getters. It finds the list row (the chart row for 196608),
     * turns each of its first countNonNull items into its value, writes -1 for items to drop, and
     * returns the result of cleanArray. Type 786432 also brings item 0 in line with the chart on
     * the way, adding or removing it. Returns null for an empty chart row or a missing list,
     * except in the 786432 case at the end.
     */
    private static int[] collectIndexes(DoorsRecord source, int chartIndex, int type, boolean filterHidden) {
        if (source.rowLength(chartIndex) == 0) {
            return null;
        }
        source.getObjects(chartIndex);
        int idx;
        if (type != 196608) {
            idx = AttrHelper.findAttrIndex(source, chartIndex, type);
        } else {
            idx = chartIndex;
        }
        boolean markType;
        // The label-list fallback applies only to 655360; other types with no list go straight to
        // the end of the method.
        if (idx != Integer.MAX_VALUE && idx != -1 || type != 655360) {
            markType = false;
        } else {
            // no series list: fall back to the label list
            idx = AttrHelper.findAttrIndex(source, chartIndex, 720896);
            markType = true;
        }
        if (idx != Integer.MAX_VALUE && idx != -1) {
            Object[] objs = source.getObjects(idx);
            int count = AttrHelper.countNonNull(objs);
            int[] indexes = new int[count];
            for (int i = 0; i < count; i++) {
                if (type == 131072) {
                    indexes[i] = ((LinkIndexAttr) objs[i]).getValue();
                } else if (type == 327680) {
                    indexes[i] = ((OffsetAttr) objs[i]).getValue();
                } else if (type == 524288) {
                    indexes[i] = ((ScaleAttr) objs[i]).getValue();
                } else if (type == 655360) {
                    // In fallback mode the row holds LinkAttr items, whose values are taken
                    // without any hidden test.
                    if (markType) {
                        indexes[i] = ((LinkAttr) objs[i]).getValue();
                    } else {
                        RotationAttr series = (RotationAttr) objs[i];
                        if (filterHidden && ChartDataUtil.isSeriesHidden(source, chartIndex, series.getValue())) {
                            indexes[i] = -1;
                        } else {
                            indexes[i] = series.getValue();
                        }
                    }
                } else if (type == 720896) {
                    LinkAttr link = (LinkAttr) objs[i];
                    if (filterHidden && ChartDataUtil.isLabelHidden(source, chartIndex, link)) {
                        indexes[i] = -1;
                    } else {
                        indexes[i] = link.getValue();
                    }
                } else if (type == 786432) {
                    OpacityAttr clipItem = (OpacityAttr) objs[i];
                    // The -187 flags come from the item's shared entry in group 268435496. A
                    // missing value counts as 11, binary 1011, which has bit 0 set.
                    int attr = source.getStore().getAttributeTable().getShortValue(268435496, clipItem.getSharedAttrIndex(), -187);
                    if (attr == Integer.MAX_VALUE) {
                        attr = 11;
                    }
                    // Item 0 with bit 0 set depends on the chart. If the 16209 high half is not 3
                    // and countRows is not 1, the item is removed. Otherwise its text is rebuilt
                    // from the name that ChartDataUtil gives for the first series' label, and the
                    // item is removed when that name is empty.
                    if (clipItem.getValue() == 0 && AttrHelper.testBit(attr, 0)) {
                        if (AttrHelper.getIntAttrFull(source, chartIndex, 196608, -1, -1, 16209, false, false) >> 16 != 3
                                && AttrHelper.countRows(source, chartIndex) != 1) {
                            removeChartAttr(source, chartIndex, 786432, 0);
                            objs = source.getObjects(AttrHelper.findAttrIndex(source, chartIndex, type));
                            count = AttrHelper.countNonNull(objs);
                            // After a removal, the list and count are read again and the slot is
                            // taken out of indexes. i-- makes the loop read position i again in
                            // the shorter list.
                            indexes = AttrHelper.removeAt(indexes, i);
                            i--;
                        } else {
                            int[] editGroup = getSeriesIndexes(source, chartIndex, false);
                            if (editGroup == null) {
                                return null;
                            }
                            String writeText = ChartDataUtil.getSeriesName(source, chartIndex,
                                    getLabelAt(source, chartIndex, editGroup[0]).getValue(), 9);
                            if (writeText != null && writeText.length() != 0) {
                                DoorsBaseObject textObj = getDoorsObjectAt(source, chartIndex, 786432, 0);
                                if (textObj == null) {
                                    // New text takes the chart's 196608 value at 10 as its style,
                                    // or the record's default when that is -1. A newline is added,
                                    // so a name Sales is stored as Sales followed by a line break.
                                    int clTextKey = AttrHelper.getIntAttr(source, chartIndex, 196608, 10);
                                    if (clTextKey == -1) {
                                        clTextKey = AttrHelper.getDefaultAttr(source);
                                    }
                                    textObj = new TextLeafElement(clTextKey, writeText.concat("\n").toCharArray(), source);
                                } else if (textObj instanceof TextLeafElement) {
                                    ((TextLeafElement) textObj).setChars(writeText.concat("\n").toCharArray());
                                }
                                setLinkedObject(source, chartIndex, 786432, 0, textObj);
                                indexes[i] = clipItem.getValue();
                            } else {
                                removeChartAttr(source, chartIndex, 786432, 0);
                                objs = source.getObjects(AttrHelper.findAttrIndex(source, chartIndex, type));
                                count = AttrHelper.countNonNull(objs);
                                indexes = AttrHelper.removeAt(indexes, i);
                                i--;
                            }
                        }
                    } else if (getDoorsObjectAt(source, chartIndex, 786432, clipItem.getValue()) == null) {
                        indexes[i] = -1;
                    } else {
                        indexes[i] = clipItem.getValue();
                    }
                } else if (type == 851968) {
                    indexes[i] = ((LayerAttr) objs[i]).getValue();
                }
            }
            return AttrHelper.cleanArray(indexes);
        }
        // With no 786432 list, item 0 is created when the chart has one level, bit 0 of that
        // item's -187 flags is set, and the 16209 high half is 3 or countRows is 1. The result is
        // then the single value 0, or null when the series name is empty.
        if (type == 786432) {
            int flags = AttrHelper.getIntAttrDThird(source, chartIndex, 786432, 0, -187);
            if (AttrHelper.countLevels(source, chartIndex) == 1 && flags != Integer.MAX_VALUE && AttrHelper.testBit(flags, 0)
                    && (AttrHelper.getIntAttrFull(source, chartIndex, 196608, -1, -1, 16209, false, false) >> 16 == 3
                    || AttrHelper.countRows(source, chartIndex) == 1)) {
                int[] editGroup = getSeriesIndexes(source, chartIndex, false);
                if (editGroup == null) {
                    return null;
                }
                String writeText = ChartDataUtil.getSeriesName(source, chartIndex,
                        getLabelAt(source, chartIndex, editGroup[0]).getValue(), 9);
                if (writeText != null && writeText.length() != 0) {
                    DoorsBaseObject textObj = getDoorsObjectAt(source, chartIndex, 786432, 0);
                    if (textObj == null) {
                        int clTextKey = AttrHelper.getIntAttr(source, chartIndex, 196608, 10);
                        int textStyle = clTextKey == -1 ? AttrHelper.getDefaultAttr(source) : clTextKey;
                        textObj = new TextLeafElement(textStyle, writeText.concat("\n").toCharArray(), source);
                    } else {
                        ((TextLeafElement) textObj).setChars(writeText.concat("\n").toCharArray());
                    }
                    setLinkedObject(source, chartIndex, 786432, 0, textObj);
                    return new int[]{0};
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Takes the trend lines in their -171 order and splits them into two blocks by the -180 value
     * of each line's series. A value of 1, or no value, flags the line. Lines of the other kind
     * than the first line come first, and each block keeps its order.
     */
    public static int[] getSortedTrendLines(DoorsRecord record, int chartIndex, boolean reverse) {
        int[] lines = getOrderedTrendLines(record, chartIndex);
        if (lines != null && lines.length > 1) {
            int length = lines.length;
            AttributeTable table = record.getStore().getAttributeTable();
            boolean[] flags = new boolean[length];
            int pos = 0;
            for (int i = 0; i < length; i++) {
                RotationAttr series = (RotationAttr) getAttrObject(record, chartIndex, 655360,
                        ((LayerAttr) getAttrObject(record, chartIndex, 851968, lines[i])).getValue() >> 16);
                if (series != null) {
                    int group = table.getShortValue(268435499, series.getSharedAttrIndex(), -180);
                    flags[i] = group == Integer.MAX_VALUE || group == 1;
                }
            }
            int split = 0;
            for (int i = 0; i < length; i++) {
                if (flags[i]) {
                    split++;
                }
            }
            int[] grouped = new int[length];
            // Example: lines A, B, C flagged true, false, true give B, A, C. Lines A, B, C flagged
            // false, true, false also give B, A, C.
            if (flags[0]) {
                split = length - split;
                int moved = 0;
                for (int i = 0; i < length; i++) {
                    if (flags[i]) {
                        grouped[split + moved] = lines[i];
                        moved++;
                    } else {
                        grouped[i - moved] = lines[i];
                    }
                }
            } else {
                int moved = 0;
                for (int i = 0; i < length; i++) {
                    if (flags[i]) {
                        grouped[i - moved] = lines[i];
                    } else {
                        grouped[split + moved] = lines[i];
                        moved++;
                    }
                }
            }
            // With reverse, the first k slots of the grouped array and then the remaining slots
            // are each read backwards, where k is the number of flagged lines. Grouped B, A, C
            // with two flagged lines gives A, B, C.
            if (reverse) {
                int[] reversed = new int[length];
                if (flags[0]) {
                    int first = length - split;
                    for (int i = 0; i < first; i++) {
                        reversed[i] = grouped[first - i - 1];
                    }
                    for (; pos < split; pos++) {
                        reversed[pos + first] = grouped[first + split - pos - 1];
                    }
                } else {
                    for (int i = 0; i < split; i++) {
                        reversed[i] = grouped[split - i - 1];
                    }
                    int rest = length - split;
                    for (; pos < rest; pos++) {
                        reversed[pos + split] = grouped[rest + split - pos - 1];
                    }
                }
                return reversed;
            }
            return grouped;
        }
        return lines;
    }

    /**
     * Returns the raw item of one part: the chart style for 196608, or element 0 of the row for
     * 262144, 458752 and 393216, where value is ignored. List types return the item found by
     * value; for them a value of -1 returns null without any lookup. Null when the part or item is
     * missing.
     */
    public static Object getAttrObject(DoorsRecord record, int chartIndex, int type, int value) {
        if (type == 196608) {
            return record.getObjects(chartIndex)[0];
        }
        if (value == -1 && (type != 262144 && type != 458752 && type != 393216)) {
            return null;
        }
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, type);
        if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
            Object[] items = record.getObjects(attrIndex);
            if (items == null) {
                return null;
            }
            if (type != 262144 && type != 458752 && type != 393216) {
                int itemPos = AttrHelper.binarySearchIndex(items, type, value);
                if (itemPos >= 0) {
                    return items[itemPos];
                }
                return null;
            }
            return items[0];
        }
        return null;
    }

    public static int[] getTitleIndexes(DoorsRecord record, int chartIndex) {
        // Values of 786432 items that have a text object. collectIndexes may first add or remove
        // item 0 to match the chart, so this read can change the record.
        return collectIndexes(record, chartIndex, 786432, true);
    }

    /**
     * Keeps the 851968 values whose high 16 bits equal series; series 1 keeps 0x10000 and 0x10002.
     * Returns an empty array when lines exist but none match, and null when there are none.
     */
    public static int[] getTrendLinesOfSeries(DoorsRecord record, int chartIndex, int series) {
        int[] lines = collectIndexes(record, chartIndex, 851968, true);
        if (lines != null && lines.length != 0) {
            int[] result = new int[0];
            int length = lines.length;
            for (int i = 0; i < length; i++) {
                if (lines[i] >> 16 == series) {
                    result = ArrayUtil.appendInt(result, lines[i]);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Concatenates getIndexesByFlagAt for levels 0 to countLevels - 1, so all level-0 series,
     * sorted by order, come before level 1. Null for a negative level count or when no level
     * yields a series.
     */
    public static int[] getAllLevelIndexes(DoorsRecord record, int chartIndex, boolean filterHidden) {
        int levels = AttrHelper.countLevels(record, chartIndex);
        int[] result = null;
        if (levels < 0) {
            return null;
        }
        for (int level = 0; level < levels; level++) {
            int[] levelSeries = getIndexesByFlagAt(record, chartIndex, level, filterHidden);
            if (levelSeries != null) {
                for (int i = 0; i < levelSeries.length; i++) {
                    result = ArrayUtil.appendInt(result, levelSeries[i]);
                }
            }
        }
        return result;
    }

    /**
     * The 655360 item whose value equals series, or null.
     */
    public static RotationAttr getSeriesAttr(DoorsRecord record, int chartIndex, int series) {
        record.getObjects(chartIndex);
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, 655360);
        if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
            Object[] items = record.getObjects(attrIndex);
            int itemPos = AttrHelper.binarySearchIndex(items, 655360, series);
            if (itemPos >= 0) {
                return (RotationAttr) items[itemPos];
            }
        }
        return null;
    }

    /**
     * Returns the object stored for key in the chart style's others array as a Double, or null
     * when the chart row or the value is missing.
     */
    public static Double getDoubleAttr(DoorsRecord record, int chartIndex, int type, int key) {
        Object[] objs = record.getObjects(chartIndex);
        if (objs == null) {
            return null;
        }
        Object value = CellRangeUtils.getValue(((ShapeStyleAttr) objs[0]).getOthers(), key, record);
        if (value == null) {
            return null;
        }
        return (Double) value;
    }

    /**
     * True only when the 786432 list holds an item of value 0. Unlike getTitleIndexes, it neither
     * reads nor changes that item's text.
     */
    public static boolean hasTitle(DoorsRecord record, int chartIndex) {
        if (record.rowLength(chartIndex) == 0) {
            return false;
        }
        record.getObjects(chartIndex);
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, 786432);
        return attrIndex != Integer.MAX_VALUE && attrIndex != -1
                && AttrHelper.binarySearchIndex(record.getObjects(attrIndex), 786432, 0) >= 0;
    }

    /**
     * Places each 655360 value at the slot given by its 16244 order, or at its row position when
     * the order is -1. Values 4, 7, 9 with orders 2, 0, 1 give 7, 9, 4. The orders are used
     * directly as indexes, so they are expected to form 0 to n - 1. filterHidden then removes
     * hidden series, and pos-- checks the shifted slot again.
     */
    public static int[] getOrderedSeriesIndexes(DoorsRecord record, int chartIndex, boolean filterHidden) {
        int pos = 0;
        int[] series = collectIndexes(record, chartIndex, 655360, false);
        if (series != null && series.length != 0) {
            int length = series.length;
            int[] ordered = new int[length];
            int[] orders = new int[length];
            for (int i = 0; i < length; i++) {
                orders[i] = AttrHelper.getIntAttrFull(record, chartIndex, 655360, series[i], -1, 16244, false, true);
                if (orders[i] == -1) {
                    orders[i] = i;
                }
                ordered[orders[i]] = series[i];
            }
            if (filterHidden) {
                for (; pos < length; pos++) {
                    if (ChartDataUtil.isSeriesHidden(record, chartIndex, ordered[pos])) {
                        ordered = AttrHelper.removeAt(ordered, pos);
                        pos--;
                        length = ordered.length;
                    }
                }
            }
            return ordered;
        }
        return null;
    }

    /**
     * The 720896 item with the given value, or null.
     */
    public static LinkAttr getLabelAt(DoorsRecord record, int chartIndex, int value) {
        record.getObjects(chartIndex);
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, 720896);
        if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
            Object[] items = record.getObjects(attrIndex);
            int itemPos = AttrHelper.binarySearchIndex(items, 720896, value);
            if (itemPos >= 0) {
                return (LinkAttr) items[itemPos];
            }
        }
        return null;
    }

    /**
     * Resolves one item's text in object table 74 through key 32764 for 786432, 32762 for 524288,
     * 32763 for 851968 or 32765 for 327680. Any other type, or a missing item, gives null.
     */
    public static DoorsBaseObject getDoorsObjectAt(DoorsRecord record, int chartIndex, int type, int value) {
        if (record.getObjects(chartIndex) == null) {
            return null;
        }
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, type);
        if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
            Object[] items = record.getObjects(attrIndex);
            int itemPos = AttrHelper.binarySearchIndex(items, type, value);
            if (itemPos >= 0) {
                int textRef;
                if (type == 786432) {
                    textRef = CellRangeUtils.lookupRef(((OpacityAttr) items[itemPos]).getOthers(), 32764);
                } else if (type == 524288) {
                    textRef = CellRangeUtils.lookupRef(((ScaleAttr) items[itemPos]).getOthers(), 32762);
                } else if (type == 851968) {
                    textRef = CellRangeUtils.lookupRef(((LayerAttr) items[itemPos]).getOthers(), 32763);
                } else {
                    if (type != 327680) {
                        return null;
                    }
                    textRef = CellRangeUtils.lookupRef(((OffsetAttr) items[itemPos]).getOthers(), 32765);
                }
                return (DoorsBaseObject) record.getObject(74, textRef);
            }
        }
        return null;
    }

    public static int[] getAxisTitleIndexes(DoorsRecord record, int chartIndex) {
        // Values of the 524288 list. collectIndexes applies the hidden test only to 655360 and
        // 720896, so nothing is filtered here.
        return collectIndexes(record, chartIndex, 524288, true);
    }

    public static int[] getAxisGroupSeries(DoorsRecord record, int chartIndex, boolean secondary) {
        // Series of all levels with hidden ones dropped. Those with a non-zero -180 value are kept
        // when secondary is true, and those with zero when it is false.
        return getSeriesByAxisGroup(record, chartIndex, secondary, true, true);
    }

    // Assigns the level attribute (16242) of every series, grouped by series type and axis group
    public static void arrangeSeriesLevels(DoorsRecord record, int chartIndex, int order3And6, int order0And1) {
        // Groups the entries by type (the high half of their 16243 value, or of the chart's 16209)
        // and by whether -180 is 1. Non-empty groups then take levels 0, 1, 2 and so on, in this
        // sequence: types 3 and 6, 7, 5, types 0 and 1, 2, then 4, flagged before plain for each
        // type. Plain type 0 entries and a flagged type 2 entry, with nothing else, get levels 0
        // and 1.
        Object[] items = getAttrObjects(record, chartIndex, 655360);
        int chartType = AttrHelper.getIntAttrNoDefault(record, chartIndex, 196608, 16209) >> 16;
        int[] plainType2 = null;
        int[] plainType7 = null;
        int[] plainType4 = null;
        int[] flaggedType1 = null;
        int[] flaggedType4 = null;
        int[] plainType5 = null;
        int[] flaggedType2 = null;
        int[] flaggedType3 = null;
        int[] flaggedType5 = null;
        int[] plainType3 = null;
        int[] plainType6 = null;
        int[] flaggedType7 = null;
        int[] flaggedType6 = null;
        int[] plainType0 = null;
        int[] flaggedType0 = null;
        int[] plainType1 = null;
        for (int i = 0; i < items.length; i++) {
            RotationAttr series = (RotationAttr) items[i];
            int seriesType = CellRangeUtils.lookupRef(series.getOthers(), 16243);
            // seriesType >> 16 takes the type from the high 16 bits, so 0x20001 gives 2. Types
            // above 7 fall into no group and keep their level.
            int type = seriesType == Integer.MAX_VALUE ? chartType : seriesType >> 16;
            // Only a -180 value of exactly 1 counts as flagged; any other result puts the entry in
            // the plain group.
            boolean flagged = AttrHelper.getIntAttrDSecond(record, 268435499, series.getSharedAttrIndex(), -180) == 1;
            switch (type) {
                case 0:
                    if (flagged) {
                        flaggedType0 = ArrayUtil.appendInt(flaggedType0, series.getValue());
                        break;
                    }
                    plainType0 = ArrayUtil.appendInt(plainType0, series.getValue());
                    break;
                case 1:
                    if (flagged) {
                        flaggedType1 = ArrayUtil.appendInt(flaggedType1, series.getValue());
                        break;
                    }
                    plainType1 = ArrayUtil.appendInt(plainType1, series.getValue());
                    break;
                case 2: {
                    int value = series.getValue();
                    if (flagged) {
                        flaggedType2 = ArrayUtil.appendInt(flaggedType2, value);
                        break;
                    }
                    plainType2 = ArrayUtil.appendInt(plainType2, value);
                    break;
                }
                case 3: {
                    int value = series.getValue();
                    if (flagged) {
                        flaggedType3 = ArrayUtil.appendInt(flaggedType3, value);
                        break;
                    }
                    plainType3 = ArrayUtil.appendInt(plainType3, value);
                    break;
                }
                case 4: {
                    int value = series.getValue();
                    if (flagged) {
                        flaggedType4 = ArrayUtil.appendInt(flaggedType4, value);
                        break;
                    }
                    plainType4 = ArrayUtil.appendInt(plainType4, value);
                    break;
                }
                case 5: {
                    int value = series.getValue();
                    if (flagged) {
                        flaggedType5 = ArrayUtil.appendInt(flaggedType5, value);
                        break;
                    }
                    plainType5 = ArrayUtil.appendInt(plainType5, value);
                    break;
                }
                case 6: {
                    int value = series.getValue();
                    if (flagged) {
                        flaggedType6 = ArrayUtil.appendInt(flaggedType6, value);
                        break;
                    }
                    plainType6 = ArrayUtil.appendInt(plainType6, value);
                    break;
                }
                case 7: {
                    int value = series.getValue();
                    if (flagged) {
                        flaggedType7 = ArrayUtil.appendInt(flaggedType7, value);
                        break;
                    }
                    plainType7 = ArrayUtil.appendInt(plainType7, value);
                    break;
                }
                default:
                    break;
            }
        }
        int level;
        // An order3And6 of 1 numbers type 3 before type 6, and 0 the reverse. Any other value
        // skips both types, leaving their levels unchanged, and starts the count at 0.
        if (order3And6 == 1) {
            if (flaggedType3 != null) {
                for (int k = 0; k < flaggedType3.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType3[k], 16242, 0);
                }
                level = 1;
            } else {
                level = 0;
            }
            if (plainType3 != null) {
                for (int k = 0; k < plainType3.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType3[k], 16242, level);
                }
                level++;
            }
            if (flaggedType6 != null) {
                for (int k = 0; k < flaggedType6.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType6[k], 16242, level);
                }
                level++;
            }
            if (plainType6 != null) {
                for (int k = 0; k < plainType6.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType6[k], 16242, level);
                }
                level++;
            }
        } else if (order3And6 != 0) {
            level = 0;
        } else {
            if (flaggedType6 != null) {
                for (int k = 0; k < flaggedType6.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType6[k], 16242, 0);
                }
                level = 1;
            } else {
                level = 0;
            }
            if (plainType6 != null) {
                for (int k = 0; k < plainType6.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType6[k], 16242, level);
                }
                level++;
            }
            if (flaggedType3 != null) {
                for (int k = 0; k < flaggedType3.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType3[k], 16242, level);
                }
                level++;
            }
            if (plainType3 != null) {
                for (int k = 0; k < plainType3.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType3[k], 16242, level);
                }
                level++;
            }
        }
        if (flaggedType7 != null) {
            for (int k = 0; k < flaggedType7.length; k++) {
                AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType7[k], 16242, level);
            }
            level++;
        }
        if (plainType7 != null) {
            for (int k = 0; k < plainType7.length; k++) {
                AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType7[k], 16242, level);
            }
            level++;
        }
        if (flaggedType5 != null) {
            for (int k = 0; k < flaggedType5.length; k++) {
                AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType5[k], 16242, level);
            }
            level++;
        }
        if (plainType5 != null) {
            for (int k = 0; k < plainType5.length; k++) {
                AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType5[k], 16242, level);
            }
            level++;
        }
        // order0And1 works the same way for types 0 and 1: 1 puts 0 first, 0 puts 1 first, and any
        // other value leaves both unchanged.
        if (order0And1 == 1) {
            if (flaggedType0 != null) {
                for (int k = 0; k < flaggedType0.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType0[k], 16242, level);
                }
                level++;
            }
            if (plainType0 != null) {
                for (int k = 0; k < plainType0.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType0[k], 16242, level);
                }
                level++;
            }
            if (flaggedType1 != null) {
                for (int k = 0; k < flaggedType1.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType1[k], 16242, level);
                }
                level++;
            }
            if (plainType1 != null) {
                for (int k = 0; k < plainType1.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType1[k], 16242, level);
                }
                level++;
            }
        } else if (order0And1 == 0) {
            if (flaggedType1 != null) {
                for (int k = 0; k < flaggedType1.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType1[k], 16242, level);
                }
                level++;
            }
            if (plainType1 != null) {
                for (int k = 0; k < plainType1.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType1[k], 16242, level);
                }
                level++;
            }
            if (flaggedType0 != null) {
                for (int k = 0; k < flaggedType0.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType0[k], 16242, level);
                }
                level++;
            }
            if (plainType0 != null) {
                for (int k = 0; k < plainType0.length; k++) {
                    AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType0[k], 16242, level);
                }
                level++;
            }
        }
        if (flaggedType2 != null) {
            for (int k = 0; k < flaggedType2.length; k++) {
                AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType2[k], 16242, level);
            }
            level++;
        }
        if (plainType2 != null) {
            for (int k = 0; k < plainType2.length; k++) {
                AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType2[k], 16242, level);
            }
            level++;
        }
        if (flaggedType4 != null) {
            for (int k = 0; k < flaggedType4.length; k++) {
                AttrHelper.setAttrFFull(record, chartIndex, 655360, flaggedType4[k], 16242, level);
            }
            level++;
        }
        if (plainType4 != null) {
            for (int k = 0; k < plainType4.length; k++) {
                AttrHelper.setAttrFFull(record, chartIndex, 655360, plainType4[k], 16242, level);
            }
        }
    }

    public static int[] getBarIndexes(DoorsRecord record, int chartIndex) {
        // Values of the 327680 list, in row order.
        return collectIndexes(record, chartIndex, 327680, true);
    }

    /**
     * Trimmed items of the 327680, 655360 or 720896 list; null for any other type or a missing
     * list.
     */
    public static Object[] getAttrObjects(DoorsRecord record, int chartIndex, int type) {
        record.getObjects(chartIndex);
        int attrIndex = AttrHelper.findAttrIndex(record, chartIndex, type);
        if (attrIndex != Integer.MAX_VALUE && attrIndex != -1) {
            Object[] items = record.getObjects(attrIndex);
            if (type != 327680 && type != 655360 && type != 720896) {
                return null;
            }
            return AttrHelper.trimArray(items);
        }
        return null;
    }

    /**
     * Bits 0 to 3 of each label's 16240 value select keys 16236 to 16239, whose values index the
     * row named by the chart's 16210 value. Each selected source is appended, so flags 5 (bits 0
     * and 2) add the objects at 16236 and 16238. skipOthers keeps only bit 2. A label without
     * 16240 stops the scan and returns what has been gathered so far.
     */
    public static Object[] getLabelSources(DoorsRecord record, int chartIndex, boolean skipOthers) {
        Object[] labels = getAttrObjects(record, chartIndex, 720896);
        Object[] result = null;
        if (labels != null && labels.length != 0) {
            Object[] sources = record.getObjects(AttrHelper.getIntAttrNoDefault(record, chartIndex, 196608, 16210));
            int length = labels.length;
            for (int i = 0; i < length; i++) {
                LinkAttr label = (LinkAttr) labels[i];
                int flags = CellRangeUtils.lookupRef(label.getOthers(), 16240);
                if (flags == Integer.MAX_VALUE) {
                    return result;
                }
                if (!skipOthers && (flags & 1) == 1) {
                    result = ArrayUtil.append(result, sources[CellRangeUtils.lookupRef(label.getOthers(), 16236)]);
                }
                if (!skipOthers && (flags >> 1 & 1) == 1) {
                    result = ArrayUtil.append(result, sources[CellRangeUtils.lookupRef(label.getOthers(), 16237)]);
                }
                if ((flags >> 2 & 1) == 1) {
                    result = ArrayUtil.append(result, sources[CellRangeUtils.lookupRef(label.getOthers(), 16238)]);
                }
                if (!skipOthers && (flags >> 3 & 1) == 1) {
                    result = ArrayUtil.append(result, sources[CellRangeUtils.lookupRef(label.getOthers(), 16239)]);
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Builds a record of group 268435479 with first under -210 and second under -229. It adds
     * fixed values: -1 under -231 and -230, 1 under -233 and 0 under -232. It returns the index
     * that replaceInt yields for the record's sheet.
     */
    public static int createRangeAttr(DoorsRecord record, int first, int second) {
        AttributeTable table = record.getStore().getAttributeTable();
        int handle = table.allocShorts(6);
        table.setShortsAtX(handle, -231, -1);
        table.setShortsAtX(handle, -210, first);
        table.setShortsAtX(handle, -229, second);
        table.setShortsAtX(handle, -233, 1);
        table.setShortsAtX(handle, -230, -1);
        table.setShortsAtX(handle, -232, 0);
        return table.replaceInt(-1, -1, -1, 268435479, table.removeShorts(handle, 268435479, -1), record.getSheetIndex());
    }

    // Updates bits 4 to 7 of the chart's -197 attribute from the series types of both axis groups
    public static void updateAxisFlags(DoorsRecord record, int chartIndex, boolean enable) {
        // Bits 4 and 5 follow the type of the first series with a non-zero -180 value, and bits 6
        // and 7 follow the first series with -180 equal to 0. A bit that no case sets keeps its
        // old value. Nothing changes when no series has a non-zero -180 value.
        int[] groupSeries = getAxisGroupSeries(record, chartIndex, true);
        if (groupSeries != null && groupSeries.length != 0) {
            int chartType = AttrHelper.getIntAttrNoDefault(record, chartIndex, 196608, 16209) >> 16;
            ShapeStyleAttr style = (ShapeStyleAttr) record.getObjects(chartIndex)[0];
            AttributeTable table = record.getStore().getAttributeTable();
            int flags = table.getShortValue(268435492, style.getSharedAttrIndex(), -197);
            boolean bit4 = AttrHelper.testBit(flags, 4);
            boolean bit5 = AttrHelper.testBit(flags, 5);
            boolean bit6 = AttrHelper.testBit(flags, 6);
            boolean bit7 = AttrHelper.testBit(flags, 7);
            int seriesType = AttrHelper.getIntAttrC(record, chartIndex, 655360, groupSeries[0], 16243, false);
            int type = seriesType == Integer.MAX_VALUE ? chartType : seriesType >> 16;
            boolean hasOtherGroup = getAxisGroupSeries(record, chartIndex, false) != null;
            // Types 0, 1, 2, 4 and 5 set bits 4 and 5 only when no series has -180 equal to 0.
            // Types 3 and 6 clear bit 5 and, falling through, bit 4. Type 7 clears only bit 4.
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                    if (!hasOtherGroup) {
                        bit5 = true;
                        bit4 = true;
                    }
                    break;
                case 3:
                case 6:
                    bit5 = false;
                case 7:
                    bit4 = false;
                    break;
                default:
                    break;
            }
            int[] otherSeries = getAxisGroupSeries(record, chartIndex, false);
            if (otherSeries != null && otherSeries.length > 0) {
                int otherType = AttrHelper.getIntAttrC(record, chartIndex, 655360, otherSeries[0], 16243, false);
                // Types 0, 2, 4 and 5 set bits 6 and 7. Type 1 sets bit 7 and gives bit 6 the
                // enable argument. Types 3 and 6 clear both, and type 7 sets 7 and clears 6. With
                // no such series both bits are cleared.
                switch (otherType != Integer.MAX_VALUE ? otherType >> 16 : chartType) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                        bit7 = true;
                        bit6 = true;
                        break;
                    case 1:
                        bit6 = enable;
                        bit7 = true;
                        break;
                    case 3:
                    case 6:
                        bit7 = false;
                        bit6 = false;
                        break;
                    case 7:
                        bit7 = true;
                        bit6 = false;
                        break;
                    default:
                        break;
                }
            } else {
                bit7 = false;
                bit6 = false;
            }
            // The four bits are applied to the old flags in turn: old flags 0x0F with bits 4 and 5
            // set and bits 6 and 7 clear give 0x3F.
            int newFlags = AttrHelper.setFlagBit(AttrHelper.setFlagBit(AttrHelper.setFlagBit(
                    AttrHelper.setFlagBit(flags, bit4, 4), bit5, 5), bit6, 6), bit7, 7);
            // The setInt result goes through replaceInt for the record's sheet before the style
            // keeps the index.
            style.setSharedAttrIndex(table,
                    table.replaceInt(-1, -1, -1, 268435492,
                            table.setInt(268435492, style.getSharedAttrIndex(), -197, newFlags), record.getSheetIndex()),
                    record.getSheetIndex(), record.getSheetIndex());
            // A set bit 7 or bit 6 also sets bit 8 of -140 in subgroup 29 of 131072 item 2 or item
            // 3. This method never clears that bit.
            if (bit7) {
                AttrHelper.setIntAttrTwo(record, chartIndex, 131072, 2, 29, -140,
                        AttrHelper.setFlagBit(AttrHelper.getIntAttrB(record, chartIndex, 131072, 2, 29, -140), true, 8));
            }
            if (bit6) {
                AttrHelper.setIntAttrTwo(record, chartIndex, 131072, 3, 29, -140,
                        AttrHelper.setFlagBit(AttrHelper.getIntAttrB(record, chartIndex, 131072, 3, 29, -140), true, 8));
            }
        }
    }

    /**
     * Places each visible 851968 value at the slot given by its -171 order, or at its row position
     * when the order is -1. The orders are used as indexes, so they are expected to form 0 to n -
     * 1.
     */
    public static int[] getOrderedTrendLines(DoorsRecord record, int chartIndex) {
        int[] lines = collectIndexes(record, chartIndex, 851968, true);
        if (lines != null && lines.length != 0) {
            int length = lines.length;
            int[] ordered = new int[length];
            int[] orders = new int[length];
            for (int i = 0; i < length; i++) {
                orders[i] = AttrHelper.getIntAttrFull(record, chartIndex, 851968, lines[i], -1, -171, true, true);
                if (orders[i] == -1) {
                    orders[i] = i;
                }
                ordered[orders[i]] = lines[i];
            }
            return ordered;
        }
        return null;
    }

    // Normalizes the -134 flag bits of the chart, its series and its bars for the chart type
    public static void applyAttrsToIndexes(DoorsRecord source, int hostIndex, int seriesIndex) {
        // The chart row is handled only when seriesIndex is negative, which also selects all
        // visible series and all 327680 items. Otherwise only that series and the items of that
        // series are handled. Values reading MAX_VALUE are left alone.
        int[] seriesIndexes = seriesIndex < 0 ? getVisibleSeriesIndexes(source, hostIndex) : new int[]{seriesIndex};
        if (seriesIndexes != null && seriesIndexes.length != 0) {
            if (seriesIndex < 0) {
                int categoryType = AttrHelper.getIntAttrFull(source, hostIndex, 196608, -1, -1, 16209, false, true) >> 16;
                int indexFlag = AttrHelper.getIntAttrFull(source, hostIndex, 196608, -1, 31, -134, true, false);
                if (indexFlag != Integer.MAX_VALUE) {
                    int newFlag;
                    // The rule depends on the type. For types 3 and 6, a set bit 4 is replaced by
                    // bit 2. For type 8, a set bit 3 is replaced by bit 2. For other types, a set
                    // bit 3 or 4 clears both and sets bit 2. So 0x18 becomes 0x04 under type 1 and
                    // 0x0C under type 3.
                    if (categoryType != 3 && categoryType != 6) {
                        if (categoryType == 8) {
                            if ((indexFlag & 8) == 8) {
                                newFlag = AttrHelper.setFlagBit(AttrHelper.setFlagBit(indexFlag, true, 2), false, 3);
                                AttrHelper.applyIntAttr(source, hostIndex, 196608, -1, 31, -134, newFlag, true);
                            }
                        } else if ((indexFlag & 0x10) == 16 || (indexFlag & 8) == 8) {
                            newFlag = AttrHelper.setFlagBit(AttrHelper.setFlagBit(
                                    AttrHelper.setFlagBit(indexFlag, true, 2), false, 3), false, 4);
                            AttrHelper.applyIntAttr(source, hostIndex, 196608, -1, 31, -134, newFlag, true);
                        }
                    } else if ((indexFlag & 0x10) == 16) {
                        newFlag = AttrHelper.setFlagBit(AttrHelper.setFlagBit(indexFlag, true, 2), false, 4);
                        AttrHelper.applyIntAttr(source, hostIndex, 196608, -1, 31, -134, newFlag, true);
                    }
                }
            }
            for (int i = 0; i < seriesIndexes.length; i++) {
                // The high half of what AttrHelper.getAttrOrDefault gives for the series selects
                // the same rule as for the chart.
                int axisRangeType = AttrHelper.getAttrOrDefault(source, hostIndex, seriesIndexes[i]) >> 16;
                int indexFlag = AttrHelper.getIntAttrFull(source, hostIndex, 655360, seriesIndexes[i], 31, -134, true, false);
                if (indexFlag != Integer.MAX_VALUE) {
                    if (axisRangeType != 3 && axisRangeType != 6) {
                        if (axisRangeType == 8) {
                            if ((indexFlag & 8) == 8) {
                                int newFlag = AttrHelper.setFlagBit(AttrHelper.setFlagBit(indexFlag, true, 2), false, 3);
                                AttrHelper.applyIntAttr(source, hostIndex, 655360, seriesIndexes[i], 31, -134, newFlag, true);
                            }
                        } else if ((indexFlag & 0x10) == 16 || (indexFlag & 8) == 8) {
                            int newFlag = AttrHelper.setFlagBit(AttrHelper.setFlagBit(
                                    AttrHelper.setFlagBit(indexFlag, true, 2), false, 3), false, 4);
                            AttrHelper.applyIntAttr(source, hostIndex, 655360, seriesIndexes[i], 31, -134, newFlag, true);
                        }
                    } else if ((indexFlag & 0x10) == 16) {
                        int newFlag = AttrHelper.setFlagBit(AttrHelper.setFlagBit(indexFlag, true, 2), false, 4);
                        AttrHelper.applyIntAttr(source, hostIndex, 655360, seriesIndexes[i], 31, -134, newFlag, true);
                    }
                }
            }
            int[] typeIndexes = seriesIndex < 0 ? getBarIndexes(source, hostIndex)
                    : getBarIndexesOfSeries(source, hostIndex, seriesIndex);
            if (typeIndexes != null && typeIndexes.length != 0) {
                for (int i = 0; i < typeIndexes.length; i++) {
                    // An item's value >> 16 names its series, so each item follows its series'
                    // type.
                    int axisRangeType = AttrHelper.getAttrOrDefault(source, hostIndex, typeIndexes[i] >> 16) >> 16;
                    int indexFlag = AttrHelper.getIntAttrFull(source, hostIndex, 327680, typeIndexes[i], 31, -134, true, false);
                    if (indexFlag != Integer.MAX_VALUE) {
                        if (axisRangeType != 3 && axisRangeType != 6) {
                            if (axisRangeType == 8) {
                                if ((indexFlag & 8) == 8) {
                                    int newFlag = AttrHelper.setFlagBit(AttrHelper.setFlagBit(indexFlag, true, 2), false, 3);
                                    AttrHelper.applyIntAttr(source, hostIndex, 327680, typeIndexes[i], 31, -134, newFlag, true);
                                }
                            } else if ((indexFlag & 0x10) == 16 || (indexFlag & 8) == 8) {
                                int newFlag = AttrHelper.setFlagBit(AttrHelper.setFlagBit(
                                        AttrHelper.setFlagBit(indexFlag, true, 2), false, 3), false, 4);
                                AttrHelper.applyIntAttr(source, hostIndex, 327680, typeIndexes[i], 31, -134, newFlag, true);
                            }
                        } else if ((indexFlag & 0x10) == 16) {
                            int newFlag = AttrHelper.setFlagBit(AttrHelper.setFlagBit(indexFlag, true, 2), false, 4);
                            AttrHelper.applyIntAttr(source, hostIndex, 327680, typeIndexes[i], 31, -134, newFlag, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * For every series, removes 16243 and 16242 from the others array and -180 from the shared
     * entry. With force, or when hasMixedSeries is true, it also removes 72, 66 and 30 from the
     * shared entry. Items 2 and 3 of the 131072 list are removed at the end.
     */
    public static void resetSeriesAttrs(DoorsRecord record, int chartIndex, boolean force) {
        int[] series = getSeriesIndexes(record, chartIndex, false);
        if (series == null) {
            return;
        }
        // hasMixedSeries is evaluated once, before any series changes, so the removals below
        // cannot alter the choice.
        boolean resetFormats = force || hasMixedSeries(record, chartIndex);
        for (int i = 0; i < series.length; i++) {
            applyChartAttr(record, chartIndex, 655360, series[i], -1, 16243, false);
            applyChartAttr(record, chartIndex, 655360, series[i], -1, 16242, false);
            applyChartAttr(record, chartIndex, 655360, series[i], -1, -180, true);
            if (resetFormats) {
                applyChartAttr(record, chartIndex, 655360, series[i], -1, 72, true);
                applyChartAttr(record, chartIndex, 655360, series[i], -1, 66, true);
                applyChartAttr(record, chartIndex, 655360, series[i], -1, 30, true);
            }
        }
        removeChartAttr(record, chartIndex, 131072, 2);
        removeChartAttr(record, chartIndex, 131072, 3);
    }

    public static int[] getTextIndexes(DoorsRecord record, int chartIndex) {
        // Values of the 131072 list, in row order.
        return collectIndexes(record, chartIndex, 131072, true);
    }

    /**
     * The first series, in row order, whose type (the high half of AttrHelper.getAttrOrDefault)
     * equals type, or -1.
     */
    public static int findSeriesOfType(DoorsRecord record, int chartIndex, int type) {
        int pos = 0;
        int[] series = getSeriesIndexes(record, chartIndex, false);
        if (series == null) {
            return -1;
        }
        int length = series.length;
        for (; pos < length; pos++) {
            if (AttrHelper.getAttrOrDefault(record, chartIndex, series[pos]) >> 16 == type) {
                return series[pos];
            }
        }
        return -1;
    }

    public static int[] getOrderedVisibleSeries(DoorsRecord record, int chartIndex) {
        // Drawing order by 16244, with hidden series removed.
        return getOrderedSeriesIndexes(record, chartIndex, true);
    }

    /**
     * The series' 16243 value, or the chart's 16209 value when the series has none. Callers split
     * it with >> 16 and & 0xffff into main type and subtype.
     */
    public static int getAttrOrDefault(DoorsRecord rec, int chartIndex, int seriesIndex) {
        int idx = AttrHelper.getIntAttrC(rec, chartIndex, 655360, seriesIndex, 16243, false);
        return idx == Integer.MAX_VALUE ? AttrHelper.getIntAttrNoDefault(rec, chartIndex, 196608, 16209) : idx;
    }

    /**
     * Each label's 16240 bits 0, 1, 2 and 3 are tried in that order. The first set bit's key
     * (16236 to 16239) indexes the 589824 row, and the ClipItemAttr found there gives the text for
     * DocumentRegistry.findBinder and the index for getHeadObject. Labels with none of the bits
     * are skipped. A label without 16240, or no document found, gives null.
     */
    public static HeadObject getHeadObject(DoorsRecord source, int chartIndex) {
        Object[] ref = source.getObjects(AttrHelper.findAttrIndex(source, chartIndex, 589824));
        Object[] objs = getAttrObjects(source, chartIndex, 720896);
        if (objs != null && objs.length != 0) {
            int count = objs.length;
            int i = 0;
            while (i < count) {
                LinkAttr item = (LinkAttr) objs[i];
                int type = CellRangeUtils.lookupRef(item.getOthers(), 16240);
                if (type == Integer.MAX_VALUE) {
                    return null;
                }
                ClipItemAttr sourceRef;
                DoorsDocument doc;
                if ((type & 1) == 1) {
                    sourceRef = (ClipItemAttr) ref[CellRangeUtils.lookupRef(item.getOthers(), 16236)];
                    doc = DocumentRegistry.findBinder(sourceRef.getText());
                    if (doc == null) {
                        return null;
                    }
                } else if ((type >> 1 & 1) == 1) {
                    sourceRef = (ClipItemAttr) ref[CellRangeUtils.lookupRef(item.getOthers(), 16237)];
                    doc = DocumentRegistry.findBinder(sourceRef.getText());
                    if (doc == null) {
                        return null;
                    }
                } else if ((type >> 2 & 1) == 1) {
                    sourceRef = (ClipItemAttr) ref[CellRangeUtils.lookupRef(item.getOthers(), 16238)];
                    doc = DocumentRegistry.findBinder(sourceRef.getText());
                    if (doc == null) {
                        return null;
                    }
                } else {
                    if ((type >> 3 & 1) != 1) {
                        i++;
                        continue;
                    }
                    sourceRef = (ClipItemAttr) ref[CellRangeUtils.lookupRef(item.getOthers(), 16239)];
                    doc = DocumentRegistry.findBinder(sourceRef.getText());
                    if (doc == null) {
                        return null;
                    }
                }
                return doc.getHeadObject(sourceRef.getIndex());
            }
        }
        return null;
    }

    /**
     * Gathers the distinct pairs of -180 value and 16243 type among the visible series. For some
     * combinations of series count and pair count, it writes a new 16209 value to the chart and
     * sets the 16244 orders.
     */
    public static void adjustChartSubType(DoorsRecord record, int chartIndex) {
        int[] series = getVisibleSeriesIndexes(record, chartIndex);
        int count;
        if (series == null) {
            count = 0;
        } else {
            count = series.length;
        }
        // distinct (axis group, series type) pairs
        IntList pairs = new IntList();
        // pairs is flat: slot 2k holds the -180 value and 2k + 1 the type. Three series that all
        // read (0, 0x20001) give one pair, so pairCount is 1.
        for (int i = 0; i < count; i++) {
            int group = AttrHelper.getIntAttrDThird(record, chartIndex, 655360, series[i], -180);
            int type = AttrHelper.getIntAttrC(record, chartIndex, 655360, series[i], 16243, false);
            int size = pairs.getSize();
            boolean found = false;
            for (int k = 0; k < size; k += 2) {
                if (pairs.get(k) == group && pairs.get(k + 1) == type) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                pairs.add(group);
                pairs.add(type);
            }
        }
        int pairCount = pairs.getSize() / 2;
        int[] values = pairs.toArray();
        // Three series of one pair whose type has high half 2 and low half below 3, with a -121
        // value of 1 under 58, set 16209 to 589824. Four series of one pair with -120 equal to 1
        // set 589825. 589824 >> 16 is 9, the main type that getCommonSeriesType tests.
        if (count == 3) {
            if (pairCount == 1 && values[1] >> 16 == 2 && (values[1] & 0xffff) < 3
                    && AttrHelper.getIntAttrAlt(record, chartIndex, 196608, 58, -121) == 1) {
                AttrHelper.setAttrF(record, chartIndex, 196608, 16209, 589824);
            }
        } else if (count == 4 && pairCount == 1 && AttrHelper.getIntAttrAlt(record, chartIndex, 196608, 58, -120) == 1) {
            AttrHelper.setAttrF(record, chartIndex, 196608, 16209, 589825);
        }
        // Four or five series in two pairs, with -180 values 0 and 1 and types of high half 0 and
        // 2, qualify when -121 is 1. That value is read under 58 when the -180 0 pair has type 0,
        // and under 59 when it has type 2. Series values 0 to 3, and 4 for five series, then get
        // equal 16244 orders, and 16209 becomes 589826 or 589827.
        if ((count == 4 || count == 5) && pairCount == 2 && (values[0] == 0 && values[2] == 1
                ? values[1] >> 16 == 0 && values[3] >> 16 == 2
                ? AttrHelper.getIntAttrAlt(record, chartIndex, 196608, 58, -121) == 1
                : values[1] >> 16 == 2 && values[3] >> 16 == 0
                && AttrHelper.getIntAttrAlt(record, chartIndex, 196608, 59, -121) == 1
                : values[0] == 1 && values[2] == 0 && (values[1] >> 16 == 2 && values[3] >> 16 == 0
                ? AttrHelper.getIntAttrAlt(record, chartIndex, 196608, 58, -121) == 1
                : values[1] >> 16 == 0 && values[3] >> 16 == 2
                && AttrHelper.getIntAttrAlt(record, chartIndex, 196608, 59, -121) == 1))) {
            AttrHelper.setAttrFFull(record, chartIndex, 655360, 0, 16244, 0);
            AttrHelper.setAttrFFull(record, chartIndex, 655360, 1, 16244, 1);
            AttrHelper.setAttrFFull(record, chartIndex, 655360, 2, 16244, 2);
            AttrHelper.setAttrFFull(record, chartIndex, 655360, 3, 16244, 3);
            int subType;
            if (count == 4) {
                subType = 589826;
            } else {
                if (count != 5) {
                    return;
                }
                AttrHelper.setAttrFFull(record, chartIndex, 655360, 4, 16244, 4);
                subType = 589827;
            }
            AttrHelper.setAttrF(record, chartIndex, 196608, 16209, subType);
        }
    }

    /**
     * Drops key from the others array of every 327680 item, each through applyChartAttr with
     * valueAsRef false.
     */
    public static void clearBarAttr(DoorsRecord record, int chartIndex, int key) {
        int[] bars = getBarIndexes(record, chartIndex);
        if (bars != null) {
            for (int bar : bars) {
                applyChartAttr(record, chartIndex, 327680, bar, -1, key, false);
            }
        }
    }

    /**
     * False as soon as one series' type has a high half of 3, 4, 6, 7, 8 or 13, using its own
     * 16243 value or the chart's 16209. True when every series passes; false when the chart has no
     * series.
     */
    public static boolean isPlainChart(DoorsRecord r, int attrIndex) {
        int[] indexes = getSeriesIndexes(r, attrIndex, false);
        if (indexes == null) {
            return false;
        }
        int typeAll = AttrHelper.getIntAttrNoDefault(r, attrIndex, 196608, 16209);
        for (int i = 0; i < indexes.length; i++) {
            int labelType = AttrHelper.getIntAttrC(r, attrIndex, 655360, indexes[i], 16243, false);
            int xRangeType;
            if (labelType == Integer.MAX_VALUE) {
                xRangeType = typeAll >> 16;
            } else {
                xRangeType = labelType >> 16;
            }
            if (xRangeType == 4 || xRangeType == 3 || xRangeType >= 6 && xRangeType <= 8 || xRangeType == 13) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the value that AttrHelper.getAttrOrDefault gives for every series, or -1 when they
     * differ or there are none. For a 16209 value with high half 9, the series' own 16243 values
     * are checked first. Subtypes 0 and 1 need 131072 on every series; subtypes 2 and 3 need
     * 131072 on all but the last and 0 on the last.
     */
    public static int getCommonSeriesType(DoorsRecord record, int chartIndex) {
        int[] series = getSeriesIndexes(record, chartIndex, false);
        int chartType = AttrHelper.getIntAttrNoDefault(record, chartIndex, 196608, 16209);
        int pos = 1;
        if (chartType >> 16 == 9) {
            int subType = chartType & 0xffff;
            if (subType != 0 && subType != 1) {
                if (subType == 2 || subType == 3) {
                    if (AttrHelper.getIntAttrC(record, chartIndex, 655360, series[series.length - 1], 16243, false) != 0) {
                        return -1;
                    }
                    for (int i = 0; i < series.length - 1; i++) {
                        if (AttrHelper.getIntAttrC(record, chartIndex, 655360, series[i], 16243, false) != 131072) {
                            return -1;
                        }
                    }
                }
            } else {
                for (int i = 0; i < series.length; i++) {
                    if (AttrHelper.getIntAttrC(record, chartIndex, 655360, series[i], 16243, false) != 131072) {
                        return -1;
                    }
                }
            }
        }
        if (series != null) {
            int firstType = AttrHelper.getAttrOrDefault(record, chartIndex, series[0]);
            for (; pos < series.length; pos++) {
                if (firstType != AttrHelper.getAttrOrDefault(record, chartIndex, series[pos])) {
                    return -1;
                }
            }
            return firstType;
        }
        return -1;
    }

    /**
     * The value of the last 655360 entry in row order, or -1 when there are no series.
     */
    public static int getLastSeriesIndex(DoorsRecord record, int chartIndex) {
        int[] series = getSeriesIndexes(record, chartIndex, false);
        if (series != null) {
            return series[series.length - 1];
        }
        return -1;
    }

    /**
     * Splits the chart's 16209 value into its high and low halves for isValidChartType; 0x50004
     * gives (5, 4), which is accepted.
     */
    public static boolean isSpecialChartType(DoorsRecord record, int chartIndex) {
        int type = AttrHelper.getIntAttrFull(record, chartIndex, 196608, -1, -1, 16209, false, true);
        return isValidChartType(type >> 16, 0xffff & type);
    }

    /**
     * Returns 0 for the depth-axis combinations, and 1 when the main type is 10, 11 or 12 with
     * subtype 0, 1 or 2. Everything else gives 2. So (2, 6) gives 0, (10, 1) gives 1 and (1, 0)
     * gives 2.
     */
    public static int getChartCategory(DoorsRecord r, int attrIndex) {
        int attr = AttrHelper.getIntAttrFull(r, attrIndex, 196608, -1, -1, 16209, false, true);
        int subType = 0xffff & attr;
        int mainType = attr >> 16;
        if ((mainType != 0 && mainType != 2 && mainType != 10 && mainType != 11 && mainType != 12 || subType != 6)
                && (mainType != 5 || subType != 3) && mainType != 13) {
            if ((mainType == 0 && (subType == 3 || subType == 4 || subType == 5) || mainType == 10 || mainType == 11
                    || mainType == 12) && (subType == 0 || subType == 1 || subType == 2)) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * True when there are no series, when the first type's high half is 9, or when the 131072 list
     * is missing or has more than two items. It is also true when a later series differs in type
     * from the first or sits on level 1. False only when every series shares the first type and
     * none is on level 1.
     */
    private static boolean hasMixedSeries(DoorsRecord source, int baseIndex) {
        int[] seriesIndexes = getSeriesIndexes(source, baseIndex, false);
        if (seriesIndexes != null && seriesIndexes.length != 0) {
            int firstType = AttrHelper.getAttrOrDefault(source, baseIndex, seriesIndexes[0]);
            if (firstType >> 16 == 9) {
                return true;
            }
            int[] yaxis = getTextIndexes(source, baseIndex);
            if (yaxis != null && yaxis.length <= 2) {
                for (int i = 1; i < seriesIndexes.length; i++) {
                    if (AttrHelper.getAttrOrDefault(source, baseIndex, seriesIndexes[i]) != firstType) {
                        return true;
                    }
                    if (AttrHelper.getIntAttrFull(source, baseIndex, 655360, seriesIndexes[i], -1, 16242, false, true) == 1) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ the names the views use

    public static int[] getAllSeriesIndexes(DoorsRecord record, int chartIndex) {
        // Row order with hidden series included, the same as getSeriesIndexes with filterHidden
        // false.
        return getSeriesIndexes(record, chartIndex, false);
    }

    /** The series in their drawing order, hidden ones included. */
    public static int[] getSeriesIds(DoorsRecord record, int chartIndex) {
        return getOrderedSeriesIndexes(record, chartIndex, false);
    }

    /** The first object of the given part of the chart, or null when it has none. */
    public static Object findDoorsObject(DoorsRecord record, int chartIndex, int type) {
        // Only the 327680, 655360 and 720896 types can yield an object, because getAttrObjects
        // returns null for the rest.
        Object[] items = getAttrObjects(record, chartIndex, type);
        return items == null || items.length == 0 ? null : items[0];
    }

    /**
     * The text object of a chart element (a title): the object of kind 74 that the element's item
     * refers to under key 32764, or null.
     */
    public static DoorsBaseObject getElementText(DoorsRecord record, int chartIndex, int type, int index) {
        // Any item that is not an OpacityAttr, a missing 32764 key, or a stored object that is not
        // a DoorsBaseObject gives null.
        Object item = getAttrObject(record, chartIndex, type, index);
        if (!(item instanceof OpacityAttr)) {
            return null;
        }
        int ref = CellRangeUtils.lookupRef(((OpacityAttr) item).getOthers(), 32764);
        if (ref == Integer.MAX_VALUE) {
            return null;
        }
        Object text = record.getObject(74, ref);
        return text instanceof DoorsBaseObject ? (DoorsBaseObject) text : null;
    }

    // The forms ChartCommage and ApplicationUtil call: each drops one stored attribute (attrName)
    // of a chart part so that the part takes the default again, as applyChartAttr does.

    /** Drops the stored attributes of one data point (part 327680, key series << 16 | point). */
    public static void deletePointAttrs(DoorsRecord record, int chartIndex, int pointIndex) {
        // removeChartAttr clears the item, stores its row again in trimmed form, and unlinks the
        // 327680 list from the style once it is empty.
        removeChartAttr(record, chartIndex, 327680, pointIndex);
    }

    /** Every series of the chart, hidden ones included. */
    public static int[] getSeriesIndexes(DoorsRecord record, int chartIndex) {
        return getSeriesIndexes(record, chartIndex, false);
    }

    /** The visible series of one level (chart group), sorted by their order attribute. */
    public static int[] getSeriesIndexes(DoorsRecord record, int chartIndex, int level) {
        // A level of -1 or MAX_VALUE reads level 0, as getIndexesByFlagAt maps both.
        return getVisibleIndexesAt(record, chartIndex, level);
    }

    /** Removes the chart attribute value of the given type (see removeChartAttr). */
    public static void executeChartAction(DoorsRecord record, int chartIndex, int type, int value) {
        // Any type that removeChartAttr handles can be passed. 196608 resets the chart style
        // instead of removing a part.
        removeChartAttr(record, chartIndex, type, value);
    }

    /** Whether the chart shows one series in the given layout (see checkChartFlag). */
    public static boolean executeChartAction(DoorsRecord record, int chartIndex, boolean isHorizontalAxis, int chartType) {
        // True for an explicit 1 in the axis' -458 value, or for -1 when chartType is 3 or 6.
        return checkChartFlag(record, chartIndex, isHorizontalAxis, chartType);
    }

}
