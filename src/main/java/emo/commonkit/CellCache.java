/*
 * Shares cell and style objects: getCell and getCellWithAttr reuse a cached cell for an equal
 * cacheable value (and attribute index), and getStyle reuses a style for equal style values. Each
 * cache is a fixed array searched newest first. When an array is full, its newer half slides down
 * and its older half is dropped, and a hit in the lower half is copied to the top so it survives
 * the next halving. clearCaches empties all of them.
 */
package emo.commonkit;

import emo.api.chart.ChartElement;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.ValueWrapper;
import emo.simpletext.model.ComposeElement;
import emo.sheet.Cell;
import emo.sheet.MergeMarker;
import emo.book.model.CellStyle;

public class CellCache extends ConstantPool {

    /**
     *  样式缓存
     */
    private static CellStyle[] styleCache;

    private static int styleCount;

    /**
     *  普通单元格缓存
     */
    private static CellAttribute[] cellCache;

    private static int cellCount;

    /**
     *  带属性的单元格缓存
     */
    private static CellAttribute[] attrCellCache;

    private static int attrCellCount;

    /**
     *  短数据缓存
     */
    private static short[][] shortArrayCache;

    private static int shortArrayCount;

    /**
     * 获得已缓存的单元格的总数
     */
    public static final int getTotalCellCount() {
        // Counts slots, so a promoted cell whose older copy is still in the lower half counts
        // twice.
        return cellCount + attrCellCount;
    }

    /**
     * 从缓存中获取一个无属性的单元格
     * @param o 单元格的值
     * @return 单元格
     */
    public static synchronized CellAttribute getCell(final Object o) {
        boolean compare = false;
        int i;
        CellAttribute cell;
        Object object;
        // 如果不能使用缓存机制，就直接构造一个
        if (!isCacheable(o)) {
            // An uncacheable value gets a fresh cell on each call, and that cell is never stored.
            return new Cell(o);
        }

        if (cellCache == null) {
            cellCache = new CellAttribute[256];
        }

        // Strings match by equal content, with the hash checked first. Every other value, Long
        // included, matches only the identical instance, so a Long hits only if it came from
        // internLong or is the same object; null matches a cached null value.
        if (o instanceof String) {
            compare = true;
        } else {
            compare = false;
        }
        // 根据值的地址比较，热点两次交换法
        for (i = cellCount; --i >= 0;) {
            cell = cellCache[i];
            object = cell.getCellValue();
            if (o == object
                || (compare && object instanceof String && o.hashCode() == object.hashCode() && object.equals(o))) {
                // Example: with count 256 and a hit at index 10, the count halves to 128, slots
                // 128..255 move to 0..127, the cell goes to slot 128 and the count becomes 129.
                if (i < 128 && cellCount >= 128) {
                    if (cellCount >= cellCache.length) {
                        cellCount /= 2;
                        compactArray(cellCache, cellCount);
                    }
                    cellCache[cellCount++] = cell;
                }
                return cell; // 命中返回
            }
        }

        // 未命中，关键字数组已满，就压缩一下
        if (cellCount >= cellCache.length) {
            cellCount /= 2;
            compactArray(cellCache, cellCount);
        }

        // 关键字加入数组，并返回这个单元格
        cellCache[cellCount++] = new Cell(o);
        return cellCache[cellCount - 1];
    }

    /**
     * 获取一个带属性的单元格
     * @param value 单元格的值
     * @param attrIndex 单元格的属性
     * @return 单元格
     */
    public static synchronized CellAttribute getCellWithAttr(final Object value, final int attrIndex) {
        boolean compare = false;
        int i;
        CellAttribute cell;
        Object object;
        // -1 means no attribute and falls back to getCell; any other index builds MergeMarker
        // cells.
        if (attrIndex == -1) {
            return getCell(value);
        }

        // 如果不能使用缓存机制，就直接构造一个
        if (!isCacheable(value)) {
            return new MergeMarker(value, attrIndex);
        }

        if (attrCellCache == null) {
            attrCellCache = new CellAttribute[256];
        }

        if (value instanceof String) {
            compare = true;
        } else {
            compare = false;
        }
        // 根据值的地址比较，热点两次交换法
        for (i = attrCellCount; --i >= 0;) {
            // Entries with another attribute index are skipped before the value test, so the same
            // value with two indexes gives two cells.
            if (attrIndex != attrCellCache[i].getAttrIndex()) {
                continue;
            }
            cell = attrCellCache[i];
            object = cell.getCellValue();
            if (value == object
                || (compare && object instanceof String && value.hashCode() == object.hashCode() && object
                    .equals(value))) {
                if (i < 128 && attrCellCount >= 128) {
                    if (attrCellCount >= attrCellCache.length) {
                        attrCellCount /= 2;
                        compactArray(attrCellCache, attrCellCount);
                    }
                    attrCellCache[attrCellCount++] = cell;
                }
                return cell;
            }
        }

        // 未命中，关键字数组已满，就压缩一下
        if (attrCellCount >= attrCellCache.length) {
            attrCellCount /= 2;
            compactArray(attrCellCache, attrCellCount);
        }

        // 关键字加入数组，并返回这个单元格
        attrCellCache[attrCellCount++] = new MergeMarker(value, attrIndex);
        return attrCellCache[attrCellCount - 1];
    }

    /**
     * 从缓存中根据参数构造一个CellStyle
     * @param color 颜色
     * @param format 格式
     * @param alignment 对齐方式
     * @param flag 标志
     * @return 样式
     */
    public static CellStyle getStyle(final int color, final int format, final int alignment,
        final int flag) {
        CellStyle style;
        int i;
        if (styleCache == null) {
            styleCache = new CellStyle[128];
        }
        for (i = styleCount; --i >= 0;) {
            style = styleCache[i];
            // A style matches when its getters return color, format as a byte, flag and alignment
            // as a byte, which are the values given to the constructor below. Because of the byte
            // casts, format 257 matches a style made with format 1. The array has 128 slots, with
            // promotion at 64.
            if (style != null && style.getColor() == color && style.getFontStyle() == (byte) format && style.getFontSize() == flag
                && style.getVerticalAlign() == (byte) alignment) {
                if (i < 64 && styleCount >= 64) {
                    if (styleCount >= styleCache.length) {
                        styleCount /= 2;
                        compactArray(styleCache, styleCount);
                    }
                    styleCache[styleCount++] = style;
                }
                return style;
            }
        }

        if (styleCount >= styleCache.length) {
            styleCount /= 2;
            compactArray(styleCache, styleCount);
        }

        styleCache[styleCount++] = new emo.sheet.data.CellAttribute(color, (byte) format, (byte) alignment, flag);
        return styleCache[styleCount - 1];
    }

    /**
     * 判断这个单元格是否为一个常量单元格
     * @param cell 一个单元格对象
     */
    public static boolean isConstantCell(CellAttribute cell) {
        // null counts as constant and type 2 never does; otherwise the value must be cacheable or
        // be a ComposeElement, ValueWrapper or ChartElement.
        if (cell == null) {
            return true;
        }
        if (cell.getType() == 2) {
            return false;
        }
        final Object o = cell.getCellValue();
        return (isCacheable(o) || o instanceof ComposeElement || o instanceof ValueWrapper || o instanceof ChartElement);
    }

    public static void clearCaches() {
        // Every slot is nulled before the array is dropped; the next get call allocates a fresh
        // array.
        clearArray(styleCache);
        styleCache = null;
        styleCount = 0;

        clearArray(cellCache);
        cellCache = null;
        cellCount = 0;

        clearArray(attrCellCache);
        attrCellCache = null;
        attrCellCount = 0;

        clearArray(shortArrayCache);
        shortArrayCache = null;
        shortArrayCount = 0;
    }
}
