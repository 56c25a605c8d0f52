/*
 * Static helpers that find, name and store the item rows a DoorsDocument exposes through
 * getCells(). Each row is an Object array: element 0 is an int array of ids and element 2 is the
 * item's name. findRow matches items to rows by those ids. isNameTaken and renameItem compare
 * names case-insensitively within one type, and makeUniqueName uses parseNumberedSuffix to build
 * "name(n)" variants until one is free. Row data is mirrored into column 6 of record 600001, three
 * values per row starting at offset 2 (setRow, renameItem).
 */
package emo.system;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.book.model.SheetView; // the sheet type (first commit: emo.sheet.SheetPanel, its resolveName() read on document sheets)
import emo.style.DoorRecord;
import emo.main.ApplicationPane;
import emo.main.MainApp;

import java.util.Vector;

/**
 * This class is for providing utility methods for <code>Sheet Object</code>.
 *
 */
    public class SheetObjectUtils {
    
    /**
     * Get application panes.
     * @param type unused.
     * @return Application panes.
     */
    public ApplicationPane[] getApplicationPanes(int type){
        // Only the main application's single pane is returned, whatever type is passed.
        return new ApplicationPane[]{MainApp.getInstance().getApplicationPane()};
    }
    
    /**
     * Takes the opened document as the file at the given path: a document read from a format that
     * is not written back is from then on kept under that path (the ".eio" name that the saver
     * offers), stored the way the saver stores a changed document path.
     */
    public void openAs(DoorsDocument doc, String path) {
        if (doc == null || path == null) {
            return;
        }
        doc.setFilePath(emo.autosave.DocumentSaver.toStoredName(path));
    }

    public void notifyChange(DoorsDocument item, String type) {

    }

    

    /**
     * 编号后象 "(<number>)" 的长度至少为 3
     * 
     */
    public static long parseNumberedSuffix(String source) {
        
        if (source != null) {
            int len = source.length();
            // Trailing spaces are ignored, so "Sheet(2) " is parsed like "Sheet(2)".
            while (len > 0 && source.charAt(len - 1) == ' ') {
                len--;
            }
            // len > 2 leaves room for at least "(", one digit and ")".
            if (len > 2 && source.charAt(len - 1) == ')') {
                int factor = 1;
                int number = 0;
                int position = len - 1;
                // Digits are read right to left, each multiplied by a growing power of ten. For
                // "Item(12)", '2' adds 2 and '1' adds 10, giving 12, and then '(' at position 4
                // ends the scan.
                while (position > 0) {
                    position = position - 1;
                    char cc = source.charAt(position);
                    if (cc >= '0' && cc <= '9') {
                        // factor runs 1, 10, ... up to 10^8 for accepted digits, so at most nine
                        // digits are taken and number stays within int range. A tenth digit stops
                        // parsing and yields 0.
                        if (factor < 1000000000) {
                            number += (cc - '0') * factor;
                            factor *= 10;
                        }
                        else {
                            break;
                        }
                    }
                    else if (cc == '(' && factor != 1) {
                        // The position of '(' goes into the high 32 bits and the number into the
                        // low 32, so "Item(12)" gives (4L << 32) + 12. factor != 1 requires at
                        // least one digit, so "()" is rejected.
                        return ((long) position << 32) + (long) number;
                    }
                    else {
                        break;
                    }
                }
            }
        }
        // 0 means no numbered suffix was found, and callers test for exactly that.
        return 0L;
    }

    public static boolean hasContent(DoorsDocument rootItem) {

        // True only for a non-null document whose item count is nonzero.
        return rootItem != null && rootItem.getItemCount() != 0;
    }

    /**
     * 判断名称是否已被同类型的其他项使用
     * 
     */
    public static boolean isNameTaken(DoorsDocument rootItem, int type, String name, Object except) {

        // Type 0 checks the sheet names from getSheets(), and any other type checks rows of that
        // type. except is skipped by identity, so an item never clashes with its own name. name
        // must be non-null.
        if (type == 0) {
            Vector sheets = rootItem.getSheets();
            int sheetCount = sheets.size();
            while (--sheetCount >= 0) {
                Object sheet = sheets.get(sheetCount);
                if (except != sheet && name.equalsIgnoreCase(((DoorsRecord) sheet).resolveName())) {
                    return true;
                }
            }
        }
        else {
            Object[][] detachments = rootItem.getCells();
            if (detachments != null) {
                int itemCount = detachments.length;
                while (--itemCount >= 0) {
                    Object[] item = detachments[itemCount];
                    if (except != item) {
                        // Element 1 of a row's id array holds its type, which is compared against
                        // the requested type.
                        int itemType = ((int[]) item[0])[1];
                        if (type == itemType) {
                            String itemName = (String) item[2];
                            if (name.equalsIgnoreCase(itemName)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean activateTarget(DoorsDocument rootItem, Object target) {

        if (rootItem == null) {
            return false;
        }
        // 数据表
        SheetView resultSheet = null;

        // A null target, a SheetView, or the document itself takes the sheet branch; anything else
        // is looked up as a row.
        if (target == null || target instanceof SheetView || rootItem == target) {

            if (target instanceof SheetView) {
                resultSheet = (SheetView) target;
            }

            DoorsRecord attRoot = getItemByIndex(rootItem, 0);

        }

        // 分离项
        else {
            Object[] item = findRow(rootItem, target);
            // 查找不到或非目标 根
            if (item == null || hasContent(rootItem)) {
                return false;
            }
            int itemType = ((int[]) item[0])[1];

        }

        // Action 397 is fired with the sheet's name only when the target was a SheetView and the
        // app type is 0. The method still returns true without it.
        if (resultSheet != null && MainApp.getInstance().getAppType() == 0) {
            MainApp.getInstance().actionEvent(397, resultSheet.getName());

        }

        return true;
    }

    public static Object[] findRow(DoorsDocument rootItem, Object item) {

        // An Object array is taken as the row itself, and a SheetView never has a row.
        if (item instanceof Object[]) {
            return (Object[]) item;
        }
        else if (item instanceof SheetView) {
            return null;
        }

        Object[][] list = rootItem.getCells();
        if (list != null) {
            int count = list.length;
            if (count != 0) {
                int itemTid;
                int itemCat;

                // A DoorRecord is matched on its index and group, and a DoorsRecord on its sheet
                // index with group 0.
                if (item instanceof DoorRecord) {
                    DoorRecord io = (DoorRecord) item;
                    itemTid = io.getIndex();
                    itemCat = io.getGroup();
                }
                else if (item instanceof DoorsRecord) {
                    itemTid = ((DoorsRecord) item).getSheetIndex();
                    itemCat = 0;
                }
                else {
                    return null;
                }

                for (int index = 0; index < count; index++) {
                    Object[] row = list[index];
                    int[] infos = (int[]) row[0];
                    // A row matches when element 2 of its id array equals the index and element 0
                    // equals the group. The first match in list order wins.
                    if (itemTid == infos[2] && itemCat == infos[0]) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    protected static int indexOfRow(DoorsDocument rootItem, Object row) {

        Object[][] list = rootItem.getCells();
        if (list != null) {
            int idx = list.length;
            // Matching is by identity, not equals, so only the very array held in the list is
            // found. -1 means absent or no list.
            while (--idx >= 0) {
                if (row == list[idx]) {
                    return idx;
                }
            }
        }
        return -1;
    }

    public static void refreshRow(DoorsDocument rootItem, Object item) {

        if (item == null || item instanceof Object[]) {
            return;
        }

        Object[] row = findRow(rootItem, item);
        if (row == null) {
            return;
        }

    }

    /**
     * 指定标题名
     * 
     */
    public static int renameItem(DoorsDocument rootItem, Object item, String name) {

        // Return codes: 2 for an empty or invalid name, 3 when the item has no row, 1 when another
        // row of the same type already uses the name ignoring case, and 0 on success.
        if (name == null || name.length() == 0 || !CellTextUtil.isValidName(name)) {
            return 2;
        }

        Object[] row = findRow(rootItem, item);
        if (row == null) {
            return 3;
        }

        Object[][] list = rootItem.getCells();
        int count = list != null ? list.length : 0;
        int[] infos = (int[]) row[0];

        int category = infos[1];
        for (int index = 0; index < count; index++) {
            Object[] clash = list[index];
            if (clash != row && category == ((int[]) clash[0])[1] && name.equalsIgnoreCase((String) clash[2])) {
                return 1;
            }
        }

        // The record named by element 2 takes the new name. When element 3 is positive, the single
        // cell at elements 4 and 5 of that sheet is repainted.
        DoorsRecord rover = getItemByIndex(rootItem, infos[2]);
        if (rover != null) {
            String itemName = (String) row[2];
            rover.setName(name);

            if (infos[3] > 0) {
                SheetView itemSheet = getSheetByIndex(rootItem, infos[3]);
                if (itemSheet != null) {
                    itemSheet.repaintRange(infos[4], infos[5], 1, 1);
                }
            }
        }
        // The row's own name is updated even when no record was found for it.
        row[2] = name;

        int where = indexOfRow(rootItem, row);
        if (where >= 0) {
            rootItem.markDirty();
            // The name is the third of the row's three values, so row 1's name goes to offset
            // 1*3+2+2 = 7. This is the same layout setRow writes.
            rootItem.setCellValue(600001, 6, where * 3 + 2 + 2, name);
        }

        final int sheet = infos[3];
        // Only a positive sheet index in element 3 leads to the workbook sheet getting flag
        // 16777216 set.
        if (sheet > 0) {
            final Workbook book = rootItem.getWorkBook();
            SheetView barda = book.getSheet(sheet);
            if (barda != null) {
                barda.setFlag(16777216L);
            }
        }

        refreshRow(rootItem, row);

        return 0;
    }

    /**
     * 为附件项指定更新标题名
     * 
     */
    public static void setRow(DoorsDocument rootItem, Object[][] list, int attIndex, Object[] item) {

        // A negative attIndex means the item is looked up in list by identity. If it isn't found,
        // slot 0 is used and overwritten.
        if (attIndex < 0) {
            if (list != null) {
                int count = list.length;
                while (--count >= 0) {
                    if (item == list[count]) {
                        attIndex = count;
                        break;
                    }
                }
            }
            if (attIndex < 0) {
                attIndex = 0;
            }
        }
        if (list != null) {
            // When list is given, attIndex must be within its length.
            list[attIndex] = item;
        }
        // Each row takes three consecutive values: element 0 at offset, element 1 at offset+1 and
        // the name at offset+2. For example, attIndex 2 writes offsets 8, 9 and 10. A null item
        // clears all three.
        int offset = attIndex * 3 + 2;

        DoorsRecord root = rootItem.getRecord(600001);

        root.setValue(6, offset + 2, (item != null) ? item[2] : null);
        root.setValue(6, offset, (item != null) ? item[0] : null);
        root.setValue(6, offset + 1, (item != null) ? item[1] : null);

    }

    /**
     * 判断文件扩展名是否受支持
     * 
     */
    public static boolean isSupportedFile(String fileName, int except) {

        if (fileName != null) {
            // The suffix starts at the last period and includes it, so "a.b.EIO" yields ".EIO". A
            // name with no period is rejected.
            int periodIndex = fileName.lastIndexOf('.');
            if (periodIndex >= 0) {
                String suffix = fileName.substring(periodIndex);
                // ".eio" always qualifies. Bit 0x01 of except admits ".eit", 0x02 admits ".htm"
                // and ".html", and 0x04 admits ".ebk". For example, except 3 accepts .eio, .eit,
                // .htm and .html but not .ebk.
                if (suffix.equalsIgnoreCase(".eio") || (except & 0x01) != 0 && suffix.equalsIgnoreCase(".eit") || (except & 0x02) != 0
                    && ((suffix.equalsIgnoreCase(".htm") || (suffix.equalsIgnoreCase(".html")))) || (except & 0x04) != 0
                    && suffix.equalsIgnoreCase(".ebk")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static int[] collectSheetIds(DoorsDocument rootItem) {

        Object[][] list = rootItem.getCells();
        int length = (list != null) ? list.length : 0;
        int[] sids = new int[length];
        int count = 0;

        for (int index = 0; index < length; index++) {
            // Element 2 of each row's id array is the index collected.
            int tabIndex = ((int[]) list[index][0])[2];
            for (int k = 1; k < count; k++) {
                if (tabIndex == sids[k]) {
                    tabIndex = 0;
                    break;
                }
            }
            // Zero or negative indexes are dropped, and the result is copied into an array of
            // exactly the kept count.
            if (tabIndex > 0) {
                sids[count++] = tabIndex;
            }
        }

        if (count <= length) {
            int[] buffer = new int[count];
            System.arraycopy(sids, 0, buffer, 0, count);
            sids = buffer;
        }

        return sids;
    }

    public static DoorsRecord getItemByIndex(DoorsDocument rootItem, int attIndex) {

        // Index 0, or one for which CellRangeUtils.findCategory returns 0, yields null without
        // reading the document.
        if (attIndex == 0 || CellRangeUtils.findCategory(attIndex) == 0) {
            return null;
        }
        return rootItem.getRecord(attIndex);
    }

    protected static SheetView getSheetByIndex(DoorsDocument rootItem, int sheetIndex) {

        final Workbook book = rootItem.getWorkBook();
        if (book == null) {
            return null;
        }

        // A negative index asks the workbook for getSheet() with no argument. A missing workbook
        // gives null.
        if (sheetIndex < 0) {
            return book.getSheet();
        }

        return book.getSheet(sheetIndex);
    }

    /**
     * 获取名称唯一对象标题名
     * 
     */
    public static String makeUniqueName(DoorsDocument rootItem, int objectType, String objectName, Object except) {

        // With no except, a numbered name is always produced even if objectName is free. Otherwise
        // only a name already taken is changed.
        if (except == null || isNameTaken(rootItem, objectType, objectName, except)) {
            String prefix = objectName;
            String title = objectName;
            int number = 1;
            // An existing "(n)" suffix is stripped and counting continues after n, so "Chart(3)"
            // tries "Chart(4)" first, while a plain "Chart" tries "Chart(2)".
            long pack = parseNumberedSuffix(prefix);
            if (pack != 0) {
                title = prefix.substring(0, ((int) (pack >> 32)));
                number = (int) pack;
            }
            while (++number != 0) {
                StringBuilder buffer = new StringBuilder(title);
                buffer.append('(').append(number).append(')');
                // 名称最长 31 个字符，超出时截短前缀
                int delta = buffer.length() - 31;
                // A 30-character title plus "(2)" is 33 characters, so delta 2 cuts the title's
                // last two characters and the result is 28 + 3 = 31.
                if (delta > 0) {
                    buffer.delete(title.length() - delta, title.length());
                }
                objectName = buffer.toString();
                if (!isNameTaken(rootItem, objectType, objectName, except)) {
                    break;
                }
            }
        }

        return objectName;
    }

}
