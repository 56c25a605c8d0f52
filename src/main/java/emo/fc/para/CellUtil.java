/*
 * Static helpers that turn doc and docx frame, table, row, cell, border and column properties into
 * attribute sets and into document slots under key 203, repair and prune the cell style records in
 * rows 52 to 61, map field names, ids, type codes and format indexes both ways, and pack, parse
 * and format dates. applyParagraphLayout writes the table slots, builds the table border set
 * through buildTableCellStyles and returns paddings in the order buildTableRows takes as padds;
 * buildTableRows calls buildCellBorders for each cell. resolveParaAlign, getCellMargins and
 * getTableWidth read those slots back, and markCellUsed sets the flags the remove methods read.
 */
package emo.fc.para;

import emo.table.model.TableModelOps;
import com.android.a.a.g;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import app.ui.widget.CharFormat;
import app.ui.widget.FloatingLayout;
import emo.commonkit.ConstantPool;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.CellBorder;
import emo.fc.d.charfmt.CellFormat;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.doc.attr.constants.ClassIdConstants;
import emo.fc.doc.model.FrameProps;
import emo.fc.d.charfmt.TextProps;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.e.format.DateFormats;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.system.link.paste.LinkBase;
import emo.wp.fieldformat.FieldFormatTables;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.view.LinkRangeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/** 表格、单元格、域与日期相关工具 */
public class CellUtil {

    /** 查找第一个有单元格值的列索引 */
    public static int findFirstRowWithCell(int row, int range, SheetView sheet) {
        // Scans columns 0 through range - 1 of the given row and returns the first one whose cell
        // value is non-null. It returns 0 both when column 0 holds that value and when no column
        // does, and a range of 0 or less also gives 0.
        for (int i = 0; i < range; ++i) {
            Object obj = TableUtils.getCellValue(sheet, row, i);
            if (obj != null) {
                return i;
            }
        }
        return 0;
    }

    /** 查找字符串在对应类型的格式参数表中的索引 */
    public static int indexOfFieldArg(int type, String arg) {
        // A null or textless arg gives -1 at once. Types 1 and 5 share the number table, 2 and 3
        // share the date table, and 4 uses the time table. Matching is exact and case-sensitive,
        // and a miss or any other type gives -1.
        if (!StyleParser.hasText(arg)) {
            return -1;
        }
        int index = -1;

        switch (type) {
            case 0: {
                int size = DocFormatConstants.sentenceCaseNames.length; // choice: the DOC text form-field formats, the 6 labels in FormFieldUtility.getFormatedText order (upper, lower, first capital, title, half, full width)
                for (index = 0; index < size; index++) {
                    if (arg.equals(DocFormatConstants.sentenceCaseNames[index])) {
                        return index;
                    }
                }

                // Reached only when the first table had no match. An index found here is a
                // position in TEXT_FORMATS, and getStyleNameByType reads that table only when its
                // newFormat flag is set, so the same index can name a different entry there.
                size = OoxConstants.TEXT_FORMATS.length;
                for (index = 0; index < size; index++) {
                    if (arg.equals(OoxConstants.TEXT_FORMATS[index])) {
                        return index;
                    }
                }
                size = DocFormatConstants.titleCaseNames.length; // choice: the alternative 6 labels of the same formats
                for (index = 0; index < size; index++) {
                    if (arg.equals(DocFormatConstants.titleCaseNames[index])) {
                        return index;
                    }
                }
            }
            break;
            case 1:
            case 5: {
                int size = FieldFormatTables.NumberFormats.length; // choice: the form-field number table (FormFieldHandler:493 reads it by the same index)
                for (index = 0; index < size; index++) {
                    if (arg.equals(FieldFormatTables.NumberFormats[index])) {
                        return index;
                    }
                }
            }
            break;
            case 2:
            case 3: {
                int size = DateFormats.zhTwPatterns.length; // choice: the form-field date formats, as FormFieldHandler.getTextFormCurrentDateResult reads zhTwPatterns[format]
                for (index = 0; index < size; index++) {
                    if (arg.equals(DateFormats.zhTwPatterns[index])) {
                        return index;
                    }
                }
            }
            break;
            case 4: {
                int size = DateFormats.jaShortPatterns.length; // choice: the form-field time formats, as FormFieldHandler.getTextFormCurrentTimeResult reads jaShortPatterns[format]
                for (index = 0; index < size; index++) {
                    if (arg.equals(DateFormats.jaShortPatterns[index])) {
                        return index;
                    }
                }
            }
            break;
        }
        // Reached after a break when no table entry equalled arg, and also for any type outside 0
        // to 5.
        return -1;
    }

    /** 查找整型值在数组中的索引 */
    public static int indexOfValue(int a, int[] b) {
        // Linear search for the first slot equal to a. A miss returns 0, the same as a hit in slot
        // 0, so buildTableRows maps an edge absent from its list to column 0. A null array throws.
        for (int i = 0, end = b.length; i < end; i++) {
            if (a == b[i]) {
                return i;
            }
        }
        return 0;
    }

    /** 查找颜色在颜色表中的索引 */
    public static int indexOfBorderStyle(com.android.a.a.g style) {
        // Compares against palette slots 16 down to 1 with equals, so the highest matching slot
        // wins and slot 0 is never returned for a non-null colour. A null colour gives 0 and an
        // unmatched colour gives -1.
        if (style != null) {
            for (int i = 16; i > 0; i--) {
                if (style.equals(DocFormatConstants.colorPalette[i])) { // choice: the Word colour index table (slot 0 no colour, 9-14 the dark colours), which indexOfBorderStyle searches from 16 down to 1
                    return i;
                }
            }
        } else {
            return 0;
        }
        return -1;
    }

    /** 解析段落对齐方式 */
    public static int resolveParaAlign(AttributeSet2 attr, DoorsRecord atts, boolean excel, Document2 doc, AttributeStyleManager attributeStyleManager) {
        // Takes the alignment from three sources in priority order: the paragraph's own attribute
        // when hasAttribute finds key -329, then the table alignment in document slot 203/9
        // (written by applyParagraphLayout and applyTableParaFormat), and last a default of 2 when
        // excel is set or 0 otherwise.
        if (AttributeTextBuilder.hasAttribute(attr, -329, doc)) {
            return attributeStyleManager.getParaAlignType(attr);
        } else {
            Integer align = (Integer) atts.getAttr(203, 9);
            if (align != null) {
                return align;
            } else {
                return excel ? 2 : 0;
            }
        }
    }

    /** 获取尾注或脚注引用区所占的字符数 */
    public static int findBoundaryOffset(Document2 doc, int end, long position, int size, boolean backward) {
        // Counts forward from position + 1 and returns the distance of the first position that
        // lies in the note area of the chosen kind (104 when backward, 105 otherwise). If no hit
        // is found below size the result is size, and when end is 1 no scan is made and the result
        // is 1. Example: size 5 with the first hit at position + 3 gives 3.
        int type = backward ? 104 : 105;
        int i = 1;

        switch (end) {
            case 1:
                break;
            default: {
                for (; i < size; i++) {
                    if (WpTextUtils.isNoteAreaIndex(doc, type, position + i)) {
                        break;
                    }
                }
            }
            break;
        }

        return i;
    }

    /** 查询段落范围的标记 */
    public static int getRangeFlags(Paragraph para, Document2 doc) {
        // Both checks cover the paragraph's whole span, from its start offset over its length. The
        // chain of branches below equals (b1 ? 1 : 0) | (b2 ? 2 : 0), so the two flags are
        // independent.
        long offset = para.getStartOffset(doc);
        long size = para.getLength(doc);

        boolean b1 = WpTextUtils.queryEndNoteRange(doc, offset, size); // choice: isNoteRangeFlagged is the footnote (104) twin of queryNoteLengthRange (105): bit 1 asks for footnote settings (DocumentXmlWriter.writeNotes), bit 2 for endnote settings
        boolean b2 = WpTextUtils.queryNoteLengthRange(doc, offset, size);

        if (b1 && b2) {
            return 3;
        } else if (b2) {
            return 2;
        } else if (b1) {
            return 1;
        } else {
            return 0;
        }

    }

    /** 统计表格内文本的字符个数 */
    public static int countFieldChars(Object obj, DoorsRecord atts, Workbook wb, boolean inited, WPDocument wp, int count) {
        // Adds to count the characters held by the sheet bound to the paragraph's table. The
        // paragraph in obj[1] carries a table id under key SHIFT, the id picks a TableModel from
        // row 89 of atts, and that model's sheet in wb supplies a record whose rows from 251
        // upward hold cell content. A structural mismatch, a missing workbook, sheet or record, or
        // an exception returns 0; otherwise the running count is returned when the scan ends.
        final int SHIFT = 16048;
        try {
            Object[] objs = (Object[]) obj;
            // 判断个数
            if (objs == null
                    || (inited && objs.length != 3)
                    || (!inited && objs.length != 2)
            ) {
                // The first call passes a three-element array with inited true; the recursive call
                // for a nested table passes a record row with inited false, which must hold
                // exactly two elements.
                return 0;
            }
            Paragraph para = (Paragraph) objs[1];
            int id = PackedTable.lookup(para.getOtherAttr(), SHIFT);
            if (id < 0 || id >= atts.rowLength(89)) {
                return 0;
            }

            TableModel model = (TableModel) atts.getAttr(89, id);
            int sheetIdx = model.getSheetID();

            if (wb == null) {
                return 0;
            }
            SheetView sheet = wb.getSheet(sheetIdx);
            if (sheet == null) {
                return 0;
            }
            DoorsRecord at = sheet.getRecord();
            if (at == null) {
                return 0;
            }

            Object[] elems = null;
            // Content rows start at 251 and run upward with no fixed limit. The first row that is
            // null, or whose first element is not a TextRangeElement, ends the scan and returns
            // the count.
            for (int i = 251; true; i++) {
                elems = at.getRow(i);
                if (elems == null) {
                    return count;
                }

                // 此元素不是普通单元格内容
                if (!(elems[0] instanceof TextRangeElement)) {
                    return count;
                }
                // 表格
                if (TableUtils.isTableParagraph(wp, ((Paragraph) elems[0]).getStartOffset(wp))) {
                    // A nested table is counted by recursion, passing the running count in so that
                    // the returned total becomes the new count.
                    count = countFieldChars(elems, atts, wb, false, wp, count);
                } else { // 文本，下标从 1 开始
                    // Leaf elements start at index 1, after the range element at index 0. The
                    // first null leaf ends the row, and each leaf adds the length of its raw
                    // chars.
                    for (int j = 1, l = elems.length; j < l; j++) {
                        TextLeafElement text = (TextLeafElement) elems[j];
                        if (text == null) {
                            break;
                        }
                        char[] cs = text.getCharsRaw();
                        count += cs.length;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged, and the method then returns 0 instead of the count.
            ShapeUtil.logException(e);
        }
        return 0;
    }

    /** 根据域名查找对应的域类型代码 */
    public static int getFieldTypeCode(String name) {
        // Matches the field name case-insensitively and exactly, except that any name starting
        // with = is a formula field (60). An unknown name gives -1, and a null name throws. These
        // are the codes mapFieldIdToCode produces and mapFieldTypeToId reads, and isDateFieldType,
        // isNumberedFieldType, isFormFieldType and isSupportedFieldType classify them.
        int type = -1;

        if (name.equalsIgnoreCase("AutoNum")) {
            type = 50;
        } else if (name.equalsIgnoreCase("AutoNumLgl")) {
            type = 51;
        } else if (name.equalsIgnoreCase("AutoNumOut")) {
            type = 52;
        } else if (name.equalsIgnoreCase("BarCode")) {
            type = 53;
        } else if (name.equalsIgnoreCase("ListNum")) {
            type = 54;
        } else if (name.equalsIgnoreCase("Page")) {
            type = 55;
        } else if (name.equalsIgnoreCase("RevNum")) {
            type = 56;
        } else if (name.equalsIgnoreCase("Section")) {
            type = 57;
        } else if (name.equalsIgnoreCase("SectionPages")) {
            type = 58;
        } else if (name.equalsIgnoreCase("Seq")) {
            type = 59;
        } else if (name.startsWith("=")) {
            // Only a prefix is tested here, because a formula field's name is the whole expression
            // that follows the =.
            type = 60;
        } else if (name.equalsIgnoreCase("Advance")) {
            type = 61;
        } else if (name.equalsIgnoreCase("Eq")) {
            type = 62;
        } else if (name.equalsIgnoreCase("AutoText")) {
            type = 64;
        } else if (name.equalsIgnoreCase("AutoTextList")) {
            type = 65;
        } else if (name.equalsIgnoreCase("Hyperlink")) {
            type = 66;
        } else if (name.equalsIgnoreCase("IncludeText")) {
            type = 68;
        } else if (name.equalsIgnoreCase("Link")) {
            type = 69;
        } else if (name.equalsIgnoreCase("NoteRef")) {
            type = 70;
        } else if (name.equalsIgnoreCase("PageRef")) {
            type = 71;
        } else if (name.equalsIgnoreCase("Ref")) {
            type = 73;
        } else if (name.equalsIgnoreCase("StyleRef")) {
            type = 74;
        } else if (name.equalsIgnoreCase("CreateDate")) {
            type = 75;
        } else if (name.equalsIgnoreCase("Date")) {
            type = 76;
        } else if (name.equalsIgnoreCase("EditTime")) {
            type = 77;
        } else if (name.equalsIgnoreCase("PrintDate")) {
            type = 78;
        } else if (name.equalsIgnoreCase("SaveDate")) {
            type = 79;
        } else if (name.equalsIgnoreCase("Time")) {
            type = 80;
        } else if (name.equalsIgnoreCase("Index")) {
            type = 81;
        } else if (name.equalsIgnoreCase("TOC")) {
            type = 86;
        } else if (name.equalsIgnoreCase("Author")) {
            type = 88;
        } else if (name.equalsIgnoreCase("Comments")) {
            type = 89;
        } else if (name.equalsIgnoreCase("DocProperty")) {
            type = 90;
        } else if (name.equalsIgnoreCase("FileName")) {
            type = 91;
        } else if (name.equalsIgnoreCase("FileSize")) {
            type = 93;
        } else if (name.equalsIgnoreCase("Info")) {
            type = 94;
        } else if (name.equalsIgnoreCase("Keywords")) {
            type = 95;
        } else if (name.equalsIgnoreCase("LastSavedBy")) {
            type = 96;
        } else if (name.equalsIgnoreCase("NumChars")) {
            type = 97;
        } else if (name.equalsIgnoreCase("NumPages")) {
            type = 98;
        } else if (name.equalsIgnoreCase("NumWords")) {
            type = 99;
        } else if (name.equalsIgnoreCase("Subject")) {
            type = 100;
        } else if (name.equalsIgnoreCase("Template")) {
            type = 101;
        } else if (name.equalsIgnoreCase("Title")) {
            type = 102;
        } else if (name.equalsIgnoreCase("MacroButton")) {
            type = 107;
        } else if (name.equalsIgnoreCase("UserAddress")) {
            type = 109;
        } else if (name.equalsIgnoreCase("UserInitials")) {
            type = 110;
        } else if (name.equalsIgnoreCase("UserName")) {
            type = 111;
        } else if (name.equalsIgnoreCase("MergeField")) {
            type = 117;
        } else if (name.equalsIgnoreCase("formtext")) {
            type = 131;
        } else if (name.equalsIgnoreCase("formcheckbox")) {
            type = 132;
        } else if (name.equalsIgnoreCase("formdropdown")) {
            type = 133;
        } else if (name.equalsIgnoreCase("Addin")) {
            type = 134;
        }
        return type;
    }

    /**
     * 从后向前在字符数组中搜索目标字符数组
     */
    static int searchCharsFrom(char src[], int sourceOffset, int sourceCount,
                               char tar[], int targetOffset, int targetCount,
                               int fromIndex) {
        // Backward search. It returns the index, relative to sourceOffset, of the last occurrence
        // of tar's slice in src's slice that starts at or before fromIndex, or -1. fromIndex is
        // clamped to sourceCount - targetCount, the last start where the target still fits. A
        // negative fromIndex gives -1, and an empty target matches at the clamped fromIndex.
        int rightIndex = sourceCount - targetCount;
        if (fromIndex < 0) {
            return -1;
        }
        if (fromIndex > rightIndex) {
            fromIndex = rightIndex;
        }
        /* Empty string always matches. */
        if (targetCount == 0) {
            return fromIndex;
        }

        // The scan anchors on the target's last character. i walks down from the end position of
        // the candidate match, and min is the lowest position at which a last character can sit.
        int strLastIndex = targetOffset + targetCount - 1;
        char strLastChar = tar[strLastIndex];
        int min = sourceOffset + targetCount - 1;
        int i = min + fromIndex;

        startSearchForLastChar:
        while (true) {
            while (i >= min && src[i] != strLastChar) {
                i--;
            }
            if (i < min) {
                return -1;
            }
            // On a last-character hit, j and k step back together over the other targetCount - 1
            // characters, and a mismatch moves i down one and restarts the anchor search. Example:
            // src abcab, tar ab and fromIndex 5 clamp to 3; i starts at 4, where b matches, then a
            // at 3 matches, and the result is start 2 + 1 = 3.
            int j = i - 1;
            int start = j - (targetCount - 1);
            int k = strLastIndex - 1;

            while (j > start) {
                if (src[j--] != tar[k--]) {
                    i--;
                    continue startSearchForLastChar;
                }
            }
            return start - sourceOffset + 1;
        }
    }

    /**
     * True when text is one enclosure character of an enclosed-character field (\\ac, \\ad), so
     * the caller can tell the enclosure from the enclosed text.
     * choice: the enclosure characters are DocFormatConstants.bulletSymbols (circle, square,
     * triangle, diamond, ideographic space)
     */
    public static boolean isEnclosure(String text) {
        // Only a one-character string can qualify; null, empty and longer strings give false.
        // containsSpecialChar differs by accepting a symbol anywhere in a longer text.
        if (text == null || text.length() != 1) {
            return false;
        }
        char c = text.charAt(0);
        for (char symbol : DocFormatConstants.bulletSymbols) {
            if (symbol == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * char[] 之间搜索
     */
    public static int indexOfChars(char[] target, char[] source) {
        // Finds the first occurrence of source inside target, searching target from index 0. The
        // result is an index into target or -1, and an empty source matches at 0.
        return searchCharsForward(target, 0, target.length, source, 0, source.length, 0);
    }

    /**
     * 将压缩的日期值转换为毫秒
     *
     * @param value 压缩后的日期值
     * @return 从 1970.1.1 0 时开始计算的毫秒数
     */
    public static long packedDateToMillis(long value) {
        // Unpacks the layout that packDateTime builds, in the default time zone: minute in bits
        // 0-5, hour in bits 6-10, day of month in bits 11-15, 1-based month in bits 16-19 and year
        // minus 1900 in bits 20-28. clear() first zeroes seconds and milliseconds, so the result
        // falls on a whole minute. Example: year field 120, month 3, day 15, hour 10 and minute 30
        // give 2020-03-15 10:30 local time.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(
                Calendar.YEAR, (int) ((value & 0x1ff00000L) >>> 20) + 1900);
        // Calendar months are 0-based, hence the - 1. A month field of 0 becomes -1, which a
        // lenient Calendar rolls into December of the year before.
        cal.set(Calendar.MONTH, (int) ((value & 0xf0000L) >>> 16) - 1);
        cal.set(Calendar.DATE, (int) ((value & 0xf800l) >>> 11));
        cal.set(Calendar.HOUR_OF_DAY, (int) ((value & 0x7c0L) >>> 6));
        cal.set(Calendar.MINUTE, (int) (value & 0x3fl));
        return cal.getTimeInMillis();
    }

    /**
     * 用给定的Calendar将压缩的日期值转换为毫秒
     *
     * @param value 压缩后的日期值
     * @return 从传入Calendar 计算的毫秒数
     */
    public static long packedDateToMillisIn(long value, Calendar cal) {
        // Decodes the same way into the caller's calendar, which supplies the time zone. The
        // calendar is not cleared, so any seconds and milliseconds it already holds stay in the
        // result, and it is left holding the decoded date. A null calendar throws.
        cal.set(
                Calendar.YEAR, (int) ((value & 0x1ff00000L) >>> 20) + 1900);
        cal.set(Calendar.MONTH, (int) ((value & 0xf0000L) >>> 16) - 1);
        cal.set(Calendar.DATE, (int) ((value & 0xf800l) >>> 11));
        cal.set(Calendar.HOUR_OF_DAY, (int) ((value & 0x7c0L) >>> 6));
        cal.set(Calendar.MINUTE, (int) (value & 0x3fl));

        return cal.getTimeInMillis();
    }

    /**
     * parseIsoDateMillis in a calendar of the default time zone and locale, for the ISO dates of
     * revision and field attributes.
     */
    public static long parseDate(String dt) {
        // choice: the callers' w:date and aml:createdate are xsd:dateTime (yyyy-MM-ddTHH:mm:ssZ), read
        // as the first-commit DOCX twin WmlPropertyReader.getRevisionInfo reads w:date
        // (html.StyleParser.parseLongValue: the trailing Z dropped, then parseIsoDateTime)
        if (dt != null && dt.length() > 16) {
            // A string longer than 16 characters is taken as a full date with seconds. It is
            // parsed in the default time zone with a trailing Z removed, and a result of 0, which
            // is what parseIsoDateTime returns on failure, falls through to the shorter layouts. A
            // null or short string goes straight to parseIsoDateMillis, which gives the current
            // time for anything it cannot read, null included.
            long time = parseIsoDateTime(dt.endsWith("Z") ? dt.substring(0, dt.length() - 1) : dt);
            if (time != 0) {
                return time;
            }
        }
        return parseIsoDateMillis(dt, Calendar.getInstance());
    }

    /**
     * 解析 ISO 格式日期，三种格式:
     * <p/>
     * yyyyMMddTHH:MM、yyyyMMddTHHMM 或 yyyy-MM-ddTHH:MM
     *
     * @param dt  ISO 格式日期
     * @param cal Calendar 实例
     * @return 解析后的毫秒数，无法解析时返回当前时间
     */
    public static long parseIsoDateMillis(String dt, Calendar cal) {
        // The string's length alone picks the layout: 14, 13 or 16 characters. Any other length, a
        // null string or a number that fails to parse gives the current time instead of an error.
        // The calendar is not cleared, so seconds and milliseconds come from whatever it held,
        // which for a fresh instance is the current instant.
        try {
            if (cal == null) {
                cal = Calendar.getInstance();
            }
            String year = null;
            String month = null;
            String day = null;
            String hour = null;
            String minute = null;
            int len = dt.length();

            // Example: 20200315T10:30 splits into 2020, 03 and 15, then the hour at 9-11 skips the
            // T and the minute from 12 skips the colon.
            if (len == 14) { // yyyyMMddTHH:MM
                year = dt.substring(0, 4);
                month = dt.substring(4, 6);
                day = dt.substring(6, 8);
                hour = dt.substring(9, 11);
                minute = dt.substring(12);
            } else if (dt.length() == 13) { // yyyyMMddTHHMM
                year = dt.substring(0, 4);
                month = dt.substring(4, 6);
                day = dt.substring(6, 8);
                hour = dt.substring(9, 11);
                minute = dt.substring(11);
            } else if (dt.length() == 16) { // yyyy-MM-ddTHH:MM
                // The dashed form is split at the first two dashes, the T and the colon rather
                // than at fixed places, so 2020-03-15T10:30 gives 2020, 03, 15, 10 and 30. A
                // missing delimiter makes indexOf return -1 and substring throw, and the catch
                // turns that into the current time.
                int idx = dt.indexOf("-");
                year = dt.substring(0, idx);

                int idx2 = dt.indexOf("-", idx + 1);
                month = dt.substring(idx + 1, idx2);

                int idx3 = dt.indexOf("T", idx2 + 1);
                day = dt.substring(idx2 + 1, idx3);

                int idx4 = dt.indexOf(":", idx3 + 1);
                hour = dt.substring(idx3 + 1, idx4);

                minute = dt.substring(idx4 + 1);
            }
            // A null field can only come from a length outside the three layouts, since each
            // branch sets all five.
            if (year == null || month == null || day == null || hour == null || minute == null) {
                return System.currentTimeMillis();
            }
            cal.set(Calendar.YEAR, NumberParser2.parseInt(year));
            cal.set(Calendar.MONTH, NumberParser2.parseInt(month) - 1);
            cal.set(Calendar.DATE, NumberParser2.parseInt(day));
            cal.set(Calendar.HOUR_OF_DAY, NumberParser2.parseInt(hour));
            cal.set(Calendar.MINUTE, NumberParser2.parseInt(minute));
            return cal.getTimeInMillis();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * 如果属性为 null，则返回默认属性
     */
    public static CharFormat defaultIfNull(CharFormat attr) {
        // Each null call builds a new CharFormat instead of sharing one.
        return attr == null ? new CharFormat() : attr;
    }

    /** 应用单元格样式 */
    public static TextStyle applyCellStyle(TextStyle format, TableCursor cc, SheetView sheet, int r, int c) {
        // Copies the four flagThree fields from the style of cell (r, c), found through the cell's
        // attribute index in cc, onto a clone of format. The clone leaves the caller's format
        // unchanged, which matters when one format is shared by many cells. A missing cell, a null
        // format or a missing style returns format as passed.
        CellAttribute ca = sheet.getCell(r, c);
        if (ca != null && format != null) {
            TextStyle cAttr = cc.cellAt(ca.getAttrIndex());
            if (cAttr != null) {
                format = (TextStyle) format.clone();
                format.hasFlagThree = cAttr.hasFlagThree;
                format.flagThreeColor = cAttr.flagThreeColor;
                format.flagThreeIndex = cAttr.flagThreeIndex;
                format.flagThreeRatio = cAttr.flagThreeRatio;
            }
        }
        return format;
    }

    /** 根据字体名，获取字体对象。当不能获取时，返回默认字体对象 */
    public static FontDescriptor getFontOrDefault(DoorsDocument doc, String family) {
        // When the lookup finds nothing, a new descriptor is built from the family name alone, so
        // the result is never null.
        FontDescriptor desc = FontNameUtil.findFontDescriptor(doc, family);
        if (desc == null) {
            desc = new FontDescriptor(family);
        }
        return desc;
    }

    /** 创建联动形状 */
    public static EditableObject createLinkedShape(DoorsRecord atts, WPDocument doc, int index, long tid) {
        // 查看是否有联动的元素
        Object base = atts.getAttr(79, index);
        // Builds a shape only when slot 79 at index holds a LinkBase in state 9 and slot 86 holds
        // a SheetViewport; otherwise it returns null. The viewport acts as the shape's solid
        // editor and gives its size. The layout stored in slot 90, under the viewport's attribute
        // 32713, gives the wrap type, and 6 is used when no layout is found.
        if (base != null && base instanceof LinkBase) {
            int state = ((LinkBase) base).getState();
            Object obj = atts.getAttr(86, index);
            // 联动的形状
            if (state == 9 && obj != null && obj instanceof SheetViewport) {
                EditableObject shape = new ShapeObject(atts, 17, 1, null, null);
                shape.setLinked(true);
                shape.setSolidEditor((SolidObjectEditor) obj);
                float rx = ((SheetViewport) obj).getWidth();
                float ry = ((SheetViewport) obj).getHeight();
                shape.setSize(rx, ry);
                // 查看布局类型
                int keyIndex = ((SheetViewport) obj).getAttribute(32713);
                FloatingLayout layout = (FloatingLayout) AuxSheetUtil.getValue(atts, 90, keyIndex);
                byte type = 6;
                if (layout != null) {
                    type = layout.getLayoutType();
                }
                shape.setLayoutType(type);
                // For any type other than 6, the layout's distances and alignment are copied and
                // bounds are set. Type 6 keeps only the size, and because a missing layout also
                // yields 6, a null layout is never read.
                if (type != 6) {
                    shape.setLevelLeft(layout.getLevelLeft());
                    shape.setLevelRight(layout.getLevelRight());
                    shape.setLevelDown(layout.getLevelDown());
                    shape.setLevelUp(layout.getLevelUp());
                    shape.setHorAlignType(layout.getHorAlignType());
                    shape.setHorAlignTo(layout.getHorAlignTo());
                    shape.setVerAlignType(layout.getVerAlignType());
                    shape.setVerAlignTo(layout.getVerAlignTo());
                    float height = ((SheetViewport) obj).getHeight();
                    float width = ((SheetViewport) obj).getWidth();
                    // tx and ty stay 0 unless an alignment type is -1 and the document has a view
                    // holding a link range view for tid. Only then is LinkRangeUtil asked for the
                    // position, once for each axis.
                    float tx = 0;
                    float ty = 0;
                    // 查看当前位置
                    STWord view = ContentTypeUtil.getManager().getEWord(doc);
                    if (view != null) {
                        LinkRangeView rect = LinkRangeUtil.getLRView(view, tid);
                        if (rect != null) {
                            if (layout.getHorAlignType() == -1) {
                                tx = LinkRangeUtil.getDlgLocation(view, rect, layout.getHorAlignTo(), true);
                            }
                            if (layout.getVerAlignType() == -1) {
                                ty = LinkRangeUtil.getDlgLocation(view, rect, layout.getVerAlignTo(), false);
                            }
                        }
                    }
                    shape.setBounds(tx, ty, width + tx, height + ty);
                }
                return shape;
            }
        }
        return null;
    }

    /** 创建默认属性 */
    public static emo.simpletext.style.TextStyle createDefaultAttr() {

        // Builds the smallest style that isEmptyCellAttr accepts: one zero char, and nine data
        // bytes whose first byte 1 points at that char (1-based) while the rest are 0. Traced
        // through isEmptyCellAttr, byte 1 gives index 0, char 0 lies within 0 to 8, and the
        // trailing zeros only set the split flag, so the check returns true. buildStyleIndexTable,
        // normalizeCellAttrs and removeUnusedCellsAndAdjust use it to fill or replace style slots.
        emo.simpletext.style.TextStyle attr = new emo.simpletext.style.TextStyle();
        char[] chars = new char[1];
        attr.setChars(chars);
        byte[] offsets = new byte[9];
        offsets[0] = 1;
        attr.setDataBytes(offsets);
        attr.setKind((byte) 0); // choice: setKind is TextStyle's byte setter of bitFlags (the level's flag bits)
        return attr;
    }

    /** doc文件处理，传入文本框边框格式，返回自定义的边框格式 */
    public static PageSetup buildFrameAttrs(FrameProps txBox) {
        // Converts a doc frame into the twelve PageSetup slots. Lengths are divided by 20, named
        // positions become fixed codes just below Integer.MAX_VALUE, and numeric positions, which
        // are stored plus one, become (value - 1) * 5. Example: horizontalPosition 201 is stored
        // as 1000, and width 2880 as 144.
        PageSetup param = new PageSetup();
        param.setInt0(txBox.wrapMode == 1 ? 0 : 1); // 对齐方式 // choice: slot 0, the wrap type that CharFormatEncoder writes back as sprmPWr getWrapType() + 1
        // Slot 1 is 0 for an automatic or zero width and 1 for a set width; slot 2 always receives
        // the width itself.
        if (txBox.autoWidth || txBox.width == 0) {
            param.setInt1(0);
        } else {
            param.setInt1(1);
        }
        param.setFloat2(txBox.width / 20f);
        // The sign of the height carries its rule: automatic or zero gives 0, positive gives 2 and
        // negative gives 1, while slot 4 stores the magnitude. So -300 gives rule 1 and a value of
        // 15.
        if (txBox.autoHeight || txBox.height == 0) {
            param.setInt3(0);
        } else {
            if (txBox.height > 0) {
                param.setInt3(2);
            } else {
                param.setInt3(1);
            }
        }
        param.setFloat4(Math.abs(txBox.height) / 20f);
        // The horizontal codes 0, -8, -4, -12 and -16 each map to their own constant; any other
        // value is a stored position plus one.
        if (txBox.horizontalPosition == 0) {
            param.setInt5(2147483646);
        } else if (txBox.horizontalPosition == -8) {
            param.setInt5(2147483645);
        } else if (txBox.horizontalPosition == -4) {
            param.setInt5(2147483644);
        } else if (txBox.horizontalPosition == -12) {
            param.setInt5(2147483643);
        } else if (txBox.horizontalPosition == -16) {
            param.setInt5(2147483642);
        } else {
            param.setInt5((txBox.horizontalPosition - 1) * 5);
        }
        // (relative + 2) % 3 rotates the anchor codes 0, 1 and 2 to 2, 0 and 1;
        // applyTableParaFormat applies the same rotation to setHorAlignTo.
        param.setInt6((txBox.horizontalRelative + 2) % 3);
        param.setFloat7(txBox.horizontalDistance / 20f);
        // The vertical codes are matched in a different order from the horizontal ones: -4 here
        // gets the constant that 0 gets across, -12 gets the one that -8 gets across, and -20 is
        // accepted only here. verticalRelative passes through without rotation.
        if (txBox.verticalPosition == -4) {
            param.setInt8(2147483646);
        } else if (txBox.verticalPosition == -12) {
            param.setInt8(2147483645);
        } else if (txBox.verticalPosition == -8) {
            param.setInt8(2147483644);
        } else if (txBox.verticalPosition == -16) {
            param.setInt8(2147483643);
        } else if (txBox.verticalPosition == -20) {
            param.setInt8(2147483642);
        } else {
            param.setInt8((txBox.verticalPosition - 1) * 5);
        }
        param.setInt9(txBox.verticalRelative);

        param.setFloat10(txBox.verticalDistance / 20f);
        param.setFlag11(txBox.lockAnchor);
        return param;
    }

    /**
     * docx/wordml paragraph frame (framePr) as the frame setup of the paragraph. The readers keep
     * the doc codes: wrap 1 = not beside, anchors 0/1/2 = column/margin/page across and
     * margin/page/text down, and the negative alignment codes; only a numeric position differs,
     * which FrameProps stores plus one, so the frame is handed on to buildFrameAttrs as FrameProps.
     */
    public static PageSetup encodeFrame(emo.fc.doc.attr.FrameProperties frame) {
        FrameProps props = new FrameProps();
        props.wrapMode = frame.wrap;
        props.autoWidth = frame.autoWidth;
        props.width = frame.width;
        props.autoHeight = frame.autoHeight;
        props.height = frame.height;
        // An x of 0 stays 0, so buildFrameAttrs reads it as the first named horizontal code. A y
        // of 0 with hasY set becomes 1 below, and so becomes a numeric position of 0. Negative
        // values on both axes pass through as alignment codes.
        props.horizontalPosition = frame.x > 0 ? frame.x + 1 : frame.x;
        props.horizontalRelative = frame.horizontalAnchor;
        props.horizontalDistance = frame.horizontalSpace;
        // choice: a frame without a vertical position is at 0, as a doc frame without one
        props.verticalPosition = frame.hasY && frame.y >= 0 ? frame.y + 1 : frame.y;
        props.verticalRelative = (byte) frame.verticalAnchor;
        props.verticalDistance = frame.verticalSpace;
        props.lockAnchor = frame.anchorLocked;
        props.textDirection = frame.textDirection;
        return buildFrameAttrs(props);
    }


    /** 根据类型和索引，获取格式代号 */
    public static String getStyleNameByType(int type, int idx, boolean newFormat) {
        // Reverses indexOfFieldArg by reading the same tables for each type. A negative index, an
        // index past the table or an unknown type gives the empty string. For type 0 the newFormat
        // flag picks TEXT_FORMATS, and an index too large for it falls back to sentenceCaseNames.
        // titleCaseNames, the third table indexOfFieldArg searches, is never read here.
        String format = "";
        if (idx < 0) {
            return format;
        }

        switch (type) {
            case 0: { // 文本
                if (newFormat && idx < OoxConstants.TEXT_FORMATS.length) {
                    format = OoxConstants.TEXT_FORMATS[idx];
                } else if (idx < DocFormatConstants.sentenceCaseNames.length) {
                    format = DocFormatConstants.sentenceCaseNames[idx];
                }
            }
            break;
            case 1:
            case 5:
                if (idx < FieldFormatTables.NumberFormats.length) {
                    format = FieldFormatTables.NumberFormats[idx];
                }
                break;
            case 2:
            case 3:
                if (idx < DateFormats.zhTwPatterns.length) { // choice: zhTwPatterns, the form-field date table (see line 132)
                    format = DateFormats.zhTwPatterns[idx];
                }
                break;
            case 4:
                if (idx < DateFormats.jaShortPatterns.length) { // choice: jaShortPatterns, the form-field time table (see line 141)
                    format = DateFormats.jaShortPatterns[idx];
                }
                break;

        }
        return format;
    }

    /** 将毫秒数格式化为 yyyyMMddTHHmm 或 yyyyMMddTHH:mm 形式的字符串 */
    public static String formatPackedDateTime(long date, boolean sec, Calendar cal) {
        // Writes the two compact layouts that parseIsoDateMillis tells apart by length:
        // yyyyMMddTHH:mm (14 characters) when sec is true, and yyyyMMddTHHmm (13) otherwise. A
        // null calendar is replaced by a default one, and a passed calendar is left set to date.
        // Example: 2021-03-05 09:07 gives 20210305T09:07 or 20210305T0907.
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        cal.setTimeInMillis(date);

        String month = null;
        // Each field is padded to two digits by hand. Months and days are never below 1, so their
        // last branches do not fire for calendar values, while a minute of 0 reaches the last
        // branch and becomes 00.
        int tmpValue = cal.get(Calendar.MONTH) + 1;
        if (tmpValue > 9 && tmpValue < 13) {
            month = Integer.toString(tmpValue);
        } else if (tmpValue > 0) {
            month = "0" + Integer.toString(tmpValue);
        } else {
            month = "01";
        }

        String day = null;
        tmpValue = cal.get(Calendar.DATE);
        if (tmpValue > 9 && tmpValue < 32) {
            day = Integer.toString(tmpValue);
        } else if (tmpValue > 0) {
            day = "0" + Integer.toString(tmpValue);
        } else {
            day = "01";
        }
        String hour = null;
        tmpValue = cal.get(Calendar.HOUR_OF_DAY);
        if (tmpValue > 9) {
            hour = Integer.toString(tmpValue);
        } else {
            hour = "0" + Integer.toString(tmpValue);
        }
        String min = null;
        tmpValue = cal.get(Calendar.MINUTE);
        if (tmpValue > 9 && tmpValue < 60) {
            min = Integer.toString(tmpValue);
        } else if (tmpValue > 0) {
            min = "0" + Integer.toString(tmpValue);
        } else {
            min = "00";
        }

        // The year is written unpadded, so only four-digit years give the lengths that
        // parseIsoDateMillis accepts.
        return sec ? new StringBuilder().append(Integer.toString(cal.get(Calendar.YEAR))).append(month)
                .append(day).append("T").append(hour).append(":").append(min).toString() :

                new StringBuilder().append(Integer.toString(cal.get(Calendar.YEAR))).append(month)
                        .append(day).append("T").append(hour).append(min).toString();
    }

    /** 转化格式 */
    public static String convertNumberFormat(String col, String format) {
        // Returns col followed by the converted date picture in double quotes. An empty format, or
        // one that is nothing but the [$-411] prefix, returns col unchanged, and a null format
        // throws.
        if (format.length() < 1) {
            return col;
        }
        // The 7-character prefix is cut before any table lookup, so prefixed and bare pictures
        // match the same entries.
        if (format.startsWith("[$-411]")) {
            format = format.substring(7);
        }
        if (format.length() < 1) {
            return col;
        }
        // 首先处理特殊格式
        int size = DocFormatConstants.chineseDateFormatsLower.length; // choice: the Japanese date field codes left after the [$-411] prefix is cut (FieldConstantsObj JAPANESE_DATE_AND_TIME_FORMAT1, DateFormats.jaEraPatterns) paired by index with the Word \\@ patterns in chineseDateFormats (16 each)
        // A case-insensitive match here returns at once with the paired picture in quotes,
        // skipping every later step.
        for (int i = 0; i < size; i++) {
            if (format.equalsIgnoreCase(DocFormatConstants.chineseDateFormatsLower[i])) {
                return new StringBuilder().append(col).append("\"").append(DocFormatConstants.chineseDateFormats[i])
                        .append("\"").toString();
            }
        }
        // 转化日期格式
        boolean match = false;
        size = DocFormatConstants.timeFormats.length; // choice: the app's date field codes ([DBNum1], 上午/下午, aaaa as FieldConstantsObj holds them) paired by index with the Word \\@ patterns in dateFormats (25 each)
        // A match here replaces the whole picture with its paired one and skips the word
        // replacements below, which run only while match stays false.
        for (int i = 0; i < size; i++) {
            if (format.equalsIgnoreCase(DocFormatConstants.timeFormats[i])) {
                match = true;
                format = DocFormatConstants.dateFormats[i];
                break;
            }
        }
        // 替换上午/下午和星期格式
        if (!match) {
            // Only the first occurrence of each word is replaced: 上午/下午 (five characters) becomes
            // AMPM and aaaa becomes 星期W. Example: for a picture in neither table, yyyy/M/d aaaa
            // with col x gives x"yyyy/M/d 星期W".
            int st = format.indexOf("上午/下午");
            if (st >= 0) {
                format = new StringBuilder().append(format.substring(0, st)).append("AMPM")
                        .append(format.substring(st + 5)).toString();
            }
            st = format.indexOf("aaaa");
            if (st >= 0) {
                format = new StringBuilder().append(format.substring(0, st)).append("星期W")
                        .append(format.substring(st + 4)).toString();
            }
        }
        format = new StringBuilder().append(col).append("\"").append(format).append("\"").toString();
        return format;
    }

    /** 构造样式索引信息表，并补全缺失或无效的属性 */
    public static Hashtable<Integer, IntArrayList> buildStyleIndexTable(
            DoorsRecord atts, Hashtable<Integer, IntArrayList> table) {
        // Row 52 of atts holds one RangeStyle per cell style, and rows 53 to 61 hold its nine
        // TextStyle slots; len comes from row 52. With no rows, the table is returned as passed,
        // possibly null. When table is null, a new one is keyed by each complete row's start
        // value. The repair pass further down runs only in that case, because need can only become
        // true here.
        int len = atts.rowLength(52);
        int num = -1;

        if (len <= 0) {
            return table;
        }

        // 无记录的情况，全部重新添加
        boolean need = false;
        if (table == null) {
            table = new Hashtable<>();
            for (int i = 0; i < len; i++) {
                RangeStyle range = (RangeStyle) atts.getAttr(52, i);
                emo.simpletext.style.TextStyle attr = (emo.simpletext.style.TextStyle) atts.getAttr(53, i);
                if (range == null || attr == null) {
                    need = true;
                    continue;
                }
                table.put(ConstantPool.internInteger(range.getStart()), new IntArrayList(0));
                // A tabbed range uses only slot 53, and other ranges use all nine. Any used slot
                // that fails isEmptyCellAttr is replaced by createDefaultAttr, and that includes
                // null slots, since the check returns false for null.
                int size = range.isTabbed() ? 1 : 9;
                for (int j = 0; j < size; j++) {
                    int key = j + 53;
                    attr = (emo.simpletext.style.TextStyle) atts.getAttr(key, i);
                    if (!CellUtil.isEmptyCellAttr(attr)) {
                        atts.setValue(key, i, createDefaultAttr());
                    }
                }
            }
        }
        if (!need) {
            return table;
        }
        // 添加缺失项，获取一个有效项作为参照
        int refRow = 0;
        for (int i = 0; i < len; i++) {
            if (atts.getAttr(52, i) != null
                    && atts.getAttr(53, i) != null) {
                refRow = i;
                break;
            }
        }

        // Second pass over every row. A row with no range gets a copy of the reference range under
        // a fresh key. A row whose range names a source row through getIndex makes that row the
        // reference for itself and for the rows after it.
        for (int i = 0; i < len; i++) {
            if (atts.getAttr(52, i) == null) {

                // 获取一个可用索引
                while (true) {
                    num++;
                    if (!table.containsKey(num)) {
                        break;
                    }
                }
                table.put(num, new IntArrayList(0));

                RangeStyle range = (RangeStyle) atts.getAttr(52, refRow);
                range = (RangeStyle) range.clone();
                range.setStart(num);
                atts.setValue(52, i, range);
            } else {
                int row = ((RangeStyle) atts.getAttr(52, i)).getIndex();
                if (row != -1) {
                    refRow = row;
                }
            }
            int size = 9;
            // All nine slots are checked here, tabbed or not. A null slot gets a clone of the
            // reference row's slot and stays null if that slot is null too. A slot that fails
            // isEmptyCellAttr is replaced by the default, and a slot that passes is kept.
            for (int j = 0; j < size; j++) {
                int key = j + 53;
                emo.simpletext.style.TextStyle attr = (emo.simpletext.style.TextStyle) atts.getAttr(key, i);
                if (attr == null) { // 缺失属性
                    attr = (emo.simpletext.style.TextStyle) atts.getAttr(key, refRow);
                    if (attr == null) {
                        continue;
                    }
                    attr = (emo.simpletext.style.TextStyle) attr.clone();

                } else {
                    if (CellUtil.isEmptyCellAttr(attr)) { // 有效属性
                        continue;
                    }
                    // 无效属性，采用默认属性
                    attr = createDefaultAttr();
                }
                atts.setValue(key, i, attr);
            }
        }
        return table;
    }

    /** 从 positions 中获取有效的位置并分割文本，位置等于 start 的项也被移除 */
    public static Vector<String> splitAtPositions(String text, long start, long end, TreeSet<Long> positions) {
        // Consumes the sorted positions from the front. Positions strictly inside (start, end) are
        // collected and removed, a position equal to start is removed and ignored, and the first
        // other position stops the loop and stays in the set. The text is then cut at each
        // collected position. Example: abcdef at 10..16 with {10, 12, 14, 20} gives ab, cd and ef,
        // leaving {20}. No inner position, or any exception, gives null.
        try {
            Vector<Long> vec = new Vector<>();
            while (positions.size() > 0) {
                long loc = positions.first();
                if (loc > start && loc < end) { // 局部位置分割文本
                    vec.add(loc);
                } else if (loc != start) {
                    break;
                }
                positions.remove(loc);
            }
            int size = vec.size();
            if (size < 1) {
                return null;
            }
            Long[] a = new Long[size];
            vec.toArray(a);

            Vector<String> texts = new Vector<>();
            // 局部分割文本
            for (int i = 0; i < size; i++) {
                long loc = a[i];
                if (loc <= start || loc >= end) { // 应该在文本范围内
                    continue;
                }
                // Offsets are relative to the current piece's start, which moves to each cut, so
                // the positions must be ascending, as the TreeSet gives them.
                int offset = (int) (loc - start);
                texts.addElement(text.substring(0, offset));
                text = text.substring(offset);
                start = loc;
            }
            // 添加剩余的文本
            texts.addElement(text);
            return texts;
        } catch (Exception e) {
            return null;
        }
    }

    /** 获取分片分割位置 */
    public static Vector<String> splitAtBoundaries(String text, long start, long end,
                                                   Vector<Long> graphic, Vector<Long> bookmark) {
        try {
            // Works like splitAtPositions, but the cut positions come from two vectors that are
            // edited in place. Inner positions move into a sorted set without duplicates, a
            // graphic position equal to start and a bookmark position equal to end are dropped,
            // and every other entry is kept. A text shorter than two characters gives null at
            // once, as do no inner positions and any exception.
            if (text.length() < 2) {
                return null;
            }

            TreeSet<Long> positions = new TreeSet<>();
            // The index advances only when an entry is kept; after a removal the next entry slides
            // into slot i and is read on the next pass.
            for (int i = 0; i < graphic.size(); ) {
                long loc = graphic.elementAt(i);
                if (loc > start && loc < end) {
                    positions.add(loc);
                } else if (loc != start) {
                    ++i;
                    continue;
                }
                graphic.removeElementAt(i);
            }

            for (int i = 0; i < bookmark.size(); ) {
                long loc = bookmark.elementAt(i);
                if (loc > start && loc < end) {
                    positions.add(loc);
                } else if (loc != end) {
                    ++i;
                    continue;
                }
                bookmark.removeElementAt(i);
            }

            int size = positions.size();
            if (size < 1) {
                return null;
            }
            // 排序
            Long[] a = new Long[size];
            positions.toArray(a);

            Vector<String> texts = new Vector<>();
            // 局部分割文本
            for (int i = 0; i < size; i++) {
                long loc = a[i];

                if (loc > start && loc < end) {
                    int offset = (int) (loc - start);
                    texts.addElement(text.substring(0, offset));
                    text = text.substring(offset);
                    start = loc;
                }
                // The remainder is added at the last position, so the result holds one piece more
                // than the number of cuts. Example: abcd at 0..4 with graphic {2} and bookmark {2,
                // 4} gives ab and cd; 2 is removed from both vectors and 4 from bookmark.
                if (i == size - 1) {
                    texts.addElement(text);
                }
            }
            return texts;
        } catch (Exception e) {
            return null;
        }
    }

    /** 融合垂直跨列 */
    public static void mergeCellSpan(int row, int i, int index,
                                     CellFormat[] cells, short[] columns, byte[] result,
                                     Vector<int[]> spans) {
        // Tracks vertical merges across rows in spans, where each entry is {row, first column, end
        // column, count}. Cell i covers columns[i] to columns[index], and result holds one status
        // byte per span. An i past cells or an index past columns returns with nothing changed.
        // spans must hold at least result.length entries.
        if (i >= cells.length || index >= columns.length) {
            return;
        }
        CellFormat cell = cells[i];
        int size = result.length;

        // 查找首个与当前列有重合的跨列：full 为完全相同，partial 为部分相同
        int full = -1;
        int partial = -1;
        // Finds the first span not yet marked in result whose start or end column equals this
        // cell's; both matching is a full match and one is a partial match. Marked spans, such as
        // those set to 3 below, are skipped, so a span is extended at most once for each result
        // array.
        for (int j = 0; j < size; j++) {
            int code = result[j];
            if (code != 0) {
                result[j] = (byte) code;
                continue;
            }

            int[] span = spans.get(j);
            if (span[1] == columns[i]) {
                code++;
            }
            if (span[2] == columns[index]) {
                code++;
            }
            if (code == 0) {
                result[j] = (byte) code;
                continue;
            }
            if (code == 2) {
                full = j;
            } else {
                partial = j;
            }
            break;
        }
        // The top cell of a vertical merge always opens a new span with count 1. A continuing cell
        // extends the fully matching span and marks it 3. With only a partial match, the cell is
        // turned into a top cell and opens its own span, and with no match nothing happens.
        if (cell.firstMerged) { // 垂直合并首个
            spans.add(new int[]{row, columns[i], columns[index], 1});
        } else if (cell.merged) { // 垂直合并中
            if (full != -1) {
                result[full] = 3;
                spans.get(full)[3]++;
            } else if (partial != -1) {
                cell.firstMerged = true;
                spans.add(new int[]{row, columns[i], columns[index], 1});
            }
        }
    }

    /** 应用默认字体 */
    public static void applyDefaultFont(int langId, ParaAttributes paraAttributes) {
        // Picks the East Asian font by Windows language id: 1028 (Traditional Chinese) gets
        // PMingLiU, 2052 (Simplified Chinese) gets 宋体, 1041 (Japanese) gets MS Mincho, and every
        // other id gets SimSun. The Latin font is Times New Roman and the size is 10. Each one is
        // set only when its key (106, 107 or -304) is absent, so explicit values are kept.
        String font = "SimSun";
        switch (langId) {
            case 1028:
                font = "PMingLiU";
                break;
            case 2052:
                font = "宋体";
                break;
            case 1041:
                font = "MS Mincho";
                break;
        }
        if (!paraAttributes.contains(106)) {
            paraAttributes.setTextD("Times New Roman");
        }
        if (!paraAttributes.contains(107)) {
            paraAttributes.setTextE(font);
        }
        if (!paraAttributes.contains(-304)) {
            paraAttributes.setFontSize(10f);
        }
    }

    /** 应用默认字体属性 */
    public static void applyDefaultFontStyle(int langId, SimpleAttributeSet attrs, Document2 doc) {
        // 添加默认字体
        String aName = "SimSun";
        // Applies the same defaults, written through the style manager into attrs, with one
        // difference: for 1041 the Latin font is Century instead of Times New Roman. Presence is
        // tested with hasAttribute against doc.
        String lName = "Times New Roman";
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        switch (langId) {
            case 1028:
                aName = "PMingLiU";
                break;
            case 2052:
                aName = "宋体";
                break;
            case 1041:
                lName = "Century";
                aName = "MS Mincho";
                break;
        }
        if (!AttributeTextBuilder.hasAttribute(attrs, 106, doc)) {
            attributeStyleManager.setLatinName(attrs, lName);
        }
        if (!AttributeTextBuilder.hasAttribute(attrs, 107, doc)) {
            attributeStyleManager.setAsiaName(attrs, aName);
        }
        if (!AttributeTextBuilder.hasAttribute(attrs, -304, doc)) {
            attributeStyleManager.setFontSize(attrs, 10f);
        }
    }

    /** 规范属性：去除重复编号并补全缺失的属性 */
    public static void normalizeCellAttrs(DoorsRecord doc, WPDocument wp, int rows) {
        // Works on the style records of the first rows rows. Duplicate RangeStyle start values are
        // renumbered so that every start is unique, then each row's nine slots (53 to 61) are
        // brought in line with its range. An exception, for example from a row without a range, is
        // logged and ends the pass at that row.
        try {
            int cell = 52;
            IntArrayList arr = new IntArrayList(rows);
            RangeStyle range = null;
            int id = 0;
            for (int i = 0; i < rows; i++) {
                range = (RangeStyle) doc.getAttr(cell, i);

                // Renumbering draws from one counter that starts at 0 and only rises, taking the
                // next value not yet seen, so the first row's start is never changed. Example:
                // starts 0, 0, 0 become 0, 1, 2.
                int rid = range.getStart();
                if (arr.contains(rid)) {
                    do {
                        id++;
                    } while (arr.contains(id));
                    range.setStart(id);
                    rid = id;
                }
                arr.add(rid);


                // A tabbed range uses only slot 53, and its other eight slots are cleared. A null
                // used slot is filled with a clone from the row named by getIndex, or with the
                // default when there is none. A present used slot borrows missing data bytes and
                // chars from that row.
                int size = range.isTabbed() ? 1 : 9;
                int pIndex = range.getIndex();
                for (int j = 0, cell_attr = 53; j < 9; j++) {
                    int key = j + cell_attr;
                    Object obj = doc.getAttr(key, i);
                    if (obj == null) { // 无效属性，采用默认属性
                        if (j < size) {
                            obj = pIndex > -1 ? (emo.simpletext.style.TextStyle) ((emo.simpletext.style.TextStyle) doc.getAttr(key,
                                    pIndex)).clone() : createDefaultAttr();
                            doc.setValue(key, i, obj);
                        }
                    } else {
                        if (j < size) {
                            if (pIndex > -1) {
                                emo.simpletext.style.TextStyle attr = (emo.simpletext.style.TextStyle) obj;
                                if (attr.getDataBytes() == null) {
                                    byte[] ab = ((emo.simpletext.style.TextStyle) doc.getAttr(key,
                                            pIndex)).getDataBytes();
                                    if (ab != null) {
                                        attr.setDataBytes(ab);
                                    }
                                }
                                if (!attr.hasChars()) {
                                    char[] ab = ((emo.simpletext.style.TextStyle) doc.getAttr(key, pIndex)).getChars();
                                    if (ab != null) {
                                        attr.setChars(ab);
                                    }
                                }
                            }
                        } else {
                            doc.setValue(key, i, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /** 删除未使用的属性 */
    public static void removeUnusedCells(DoorsRecord doc, WPDocument wp, boolean[] rowEdit) {
        // Renumbers duplicate start values the same way normalizeCellAttrs does. It then clears
        // the range and all nine style slots of every row, among those covered by rowEdit, whose
        // flag is false. Ids in the fixed ranges tested below are kept whatever their flag.
        // markCellUsed sets the flags read here.
        if (rowEdit == null) {
            return;
        }
        int len = rowEdit.length;
        IntArrayList arr = new IntArrayList(len);
        int num = 0;
        for (int i = 0; i < len; i++) {
            RangeStyle range = (RangeStyle) doc.getAttr(52, i);
            int id = range.getStart();
            if (arr.contains(id)) {
                do {
                    num++;
                } while (arr.contains(num));
                range.setStart(num);
                id = num;
            }
            arr.add(id);
            // The test follows renumbering, so a duplicate that was moved out of these ranges can
            // be cleared.
            if ((id >= 268435324 && id <= 268435331)
                    || (id == 268435336 || id == 268435337)) {
                continue;
            }
            if (!rowEdit[i]) {
                doc.setValue(52, i, null);
                for (int j = 0; j < 9; j++) {
                    doc.setValue(53 + j, i, null);
                }
            }
        }
    }

    /** 删除未使用的属性，调整列表 */
    public static void removeUnusedCellsAndAdjust(DoorsRecord doc, WPDocument wp, boolean[] rowEdit, boolean[] cellState) {
        // Combines removeUnusedCells with the slot repair of normalizeCellAttrs for the rows it
        // keeps. Afterwards it runs BNUtility.adjustList when at least one kept row outside the
        // fixed id ranges was marked in rowEdit. An exception in the first loop is logged, and the
        // adjustment still runs if it was already requested.
        if (rowEdit == null) {
            return;
        }
        boolean needAdjust = false;
        try {
            int len = rowEdit.length;
            IntArrayList arr = new IntArrayList(len);
            int num = 0;
            for (int i = 0; i < len; i++) {
                RangeStyle range = (RangeStyle) doc.getAttr(52, i);
                int id = range.getStart();
                if (arr.contains(id)) {
                    do {
                        num++;
                    } while (arr.contains(num));
                    range.setStart(num);
                    id = num;
                }
                arr.add(id);
                if ((id >= 268435324 && id <= 268435331)
                        || (id == 268435336 || id == 268435337)) {
                    // 缺省属性
                } else if (!rowEdit[i]) {
                    doc.setValue(52, i, null);
                    for (int j = 0; j < 9; j++) {
                        doc.setValue(53 + j, i, null);
                    }
                    // Cleared rows skip the repair below, since their slots are now null.
                    continue;
                } else {
                    if (!needAdjust) {
                        needAdjust = true;
                    }
                }
                int size = range.isTabbed() ? 1 : 9;
                int pIndex = range.getIndex();
                for (int j = 0, cell_attr = 53; j < 9; j++) {
                    int key = j + cell_attr;
                    Object obj = doc.getAttr(key, i);
                    if (obj == null) { // 无效属性，采用默认属性
                        if (j < size) {
                            obj = pIndex > -1 ? (emo.simpletext.style.TextStyle) ((emo.simpletext.style.TextStyle) doc.getAttr(key,
                                    pIndex)).clone() : createDefaultAttr();
                            doc.setValue(key, i, obj);
                        }
                    } else {
                        if (j < size) {
                            if (pIndex > -1) {
                                emo.simpletext.style.TextStyle attr = (emo.simpletext.style.TextStyle) obj;
                                if (attr.getDataBytes() == null) {
                                    byte[] ab = ((emo.simpletext.style.TextStyle) doc.getAttr(key,
                                            pIndex)).getDataBytes();
                                    if (ab != null) {
                                        attr.setDataBytes(ab);
                                    }
                                }
                                if (!attr.hasChars()) {
                                    char[] ab = ((emo.simpletext.style.TextStyle) doc.getAttr(key, pIndex)).getChars();
                                    if (ab != null) {
                                        attr.setChars(ab);
                                    }
                                }
                            }
                        } else {
                            doc.setValue(key, i, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        if (needAdjust) {
            try {
                TableHelper.setSuppressFlag(true); // choice: the flag set before BNUtility.adjustList, as the first-commit twin DocumentSettingsLoader:1731 sets it
                BNUtility.adjustList(wp, cellState, 2);
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }
        }
    }

    /** 标记行已使用，同时标记其参照行 */
    public static void markCellUsed(DoorsRecord doc, boolean[] rowEdit, int row) {
        // Sets the flag for row and for the row its range names through getIndex, one level only,
        // so the named row's own source is not marked. A null array, an out-of-range row or a flag
        // already set returns early, so a second call never revisits the source row.
        if (rowEdit == null) {
            return;
        }
        if (rowEdit.length <= row) {
            return;
        }
        if (rowEdit[row]) {
            return;
        }
        rowEdit[row] = true;
        RangeStyle range = (RangeStyle) doc.getAttr(52, row);
        if (range == null) {
            return;
        }
        int pIndex = range.getIndex();
        if (pIndex != -1) {
            rowEdit[pIndex] = true;
        }
    }

    /** 修改边框宽度 */
    public static void normalizeBorderWidth(CellBorder border) {
        // Widths outside 1 to 48 become 2 first. Width 11 is then a special case that gives width
        // 2 and thickness -1. Any other width is divided by 8, and its thickness code is mapped by
        // mapBorderStyleCode. Example: width 12 with code 8 gives 1.5 and 4, and width 0 becomes 2
        // and then 0.25.
        if (border.width < 1 || border.width > 48) {
            border.width = 2;
        }
        if (border.width == 11) {
            border.width = 2;
            border.thickness = -1;
        } else {
            border.width /= 8f;
            border.thickness = (short) CellUtil.mapBorderStyleCode((int) border.thickness);
        }
    }

    /**
     * 生成表格行中各单元格的属性
     *
     * @param props  行属性
     * @param row    行号
     * @param padds  默认的四个边距值
     * @param cell   表格所在的工作表
     * @param atts   文档属性
     * @param para   单元格属性
     * @param attr   单元格格式属性
     * @param adds   属性表
     * @param oss    列位置列表
     * @param adjs   需要合并的单元格区域
     * @param reTb   表格样式索引
     */
    public static void buildTableRows(TextProps props, int row, int max, int[] padds,
                                      SheetView cell, DoorsRecord atts, ParaAttributes para,
                                      ParaAttributes attr, AttributeTable adds, int[] oss,
                                      TableCursor cursor, Vector<CellRange> adjs, int reTb, int reCs) {
        // Writes one table row from props into the sheet cell. The row's top, left, height and
        // exact-height flag become row attributes. For each cell in props.shadings, width, height,
        // margins, text flow, wrap and merge bits become an attribute set (key 26), which is
        // registered in adds together with the cell's borders (key 18) and style (key 19) and
        // given to every column the cell covers. Lengths are scaled by 50. Cells that span several
        // columns without being merge cells are added to adjs.
        int twipsMeasure = (int) (props.tableWidth * 50.0F);
        // 查看是否已设置表格宽度，若已设置则取较小值
        Integer tableWidth = ((Integer) atts.getAttr(203, 10));
        if (tableWidth != null) {
            tableWidth = Math.min(tableWidth, twipsMeasure);
        } else {
            tableWidth = twipsMeasure;
        }
        atts.setValue(203, 10,
                ConstantPool.internInteger(tableWidth));
        TableModelOps.setRowAttribute(cell, row, 16261, props.top);
        TableModelOps.setRowAttribute(cell, row, 16262,
                props.left);

        boolean heightExact = false; // 是否是固定值
        int height = 0;
        // A negative row height means an exact height of its magnitude. Example: -15 gives 750
        // with flag 1, and 15 gives 750 with flag 0.
        if (props.rowHeight < 0) {
            height = -props.rowHeight;
            heightExact = true;
        } else {
            height = props.rowHeight;
        }
        TableModelOps.setRowAttribute(cell, row, 16260,
                (int) (height * 50.0F));

        TableModelOps.setRowAttribute(cell, row, 16269,
                !heightExact ? 0 : 1);

        int count = props.shadings.length; // 单元格数量 (choice: the cell count is the length of the cell formats, as BorderPool reads it)
        CellFormat[] formats = props.shadings;
        // tabPositions holds the cell edges, so it needs one entry more than there are cells;
        // borders[k] and borders[next] are the left and right edges of the cell that starts at k.
        short[] borders = props.tabPositions;

        int next;
        // next skips over the cells that continue a horizontal merge started at k, so the merged
        // run is handled as one cell reaching to the edge after its last part.
        for (int k = 0; k < count; k = next) {
            next = k + 1;
            if (formats[k].horzMergeStart) {
                for (int icount = formats.length;
                     next < icount && formats[next].horzMerged;
                     next++) {
                }
            }
            // 转化为列索引
            int i = indexOfValue(borders[k], oss);
            // Each edge becomes a column index by a lookup in oss, and an edge absent from oss
            // maps to column 0.
            int index = indexOfValue(borders[next], oss);
            int indent = formats[k].indent;
            if (indent > 0) { // 添加起始缩进
                // The first percentage cell sets document flag 203/12, and a percentage stores
                // indent * 20 instead of indent * 50. Example: indent 5 gives 100 as a percentage
                // and 250 otherwise.
                float measure = 0;
                if (formats[k].rowHeight == 2) { // 使用百分比 (choice: rowHeight holds the unit of the cell width, BorderPool sets 3 with the width in indent)
                    if (atts.getAttr(203, 12) == null) {
                        atts.setValue(203,
                                12, 1);
                    }
                    measure = indent * 1000f / 50.0F;
                } else {
                    measure = indent * 50.0F;
                }
                cell.setCellAttr(row, i,
                        16265, (int) measure);

            }
            // 单元格宽度
            attr.clear();
            attr.put(-258,
                    formats[k].width);
            attr.put(-259,
                    formats[k].height);

            // When all four margins are -1, 16267 is set to 1 and no margin attributes are
            // written. Otherwise 16267 is 0, and each side uses its own margin times 50 or the
            // matching padds default. padds is ordered top, left, bottom, right; marginRight goes
            // to -257 (left) and marginLeft to -244 (right), as the UOF writer reads them back.
            if (formats[k].marginTop == -1
                    && formats[k].marginRight == -1
                    && formats[k].marginBottom == -1
                    && formats[k].marginLeft == -1) {
                cell.setCellAttr(row, i,
                        16267, 1);
            } else {
                cell.setCellAttr(row, i,
                        16267, 0);
                // 设置边距
                int dg = padds[0];
                if (formats[k].marginTop != -1) {
                    dg = (int) (formats[k].marginTop
                            * 50.0F);
                }
                attr.put(-246, dg);

                int dr = padds[1];
                if (formats[k].marginRight != -1) {
                    dr = (int) (formats[k].marginRight
                            * 50.0F);
                }
                attr.put(-257, dr);

                int db = padds[2];
                if (formats[k].marginBottom != -1) {
                    db = (int) (formats[k].marginBottom
                            * 50.0F);
                }
                attr.put(-245, db);

                int dl = padds[3];
                if (formats[k].marginLeft != -1) {
                    dl = (int) (formats[k].marginLeft
                            * 50.0F);
                }
                attr.put(-244, dl);
            }

            if (formats[k].textFlow > 0) {
                attr.put(-66,
                        formats[k].textFlow);
            }
            // Style bits: 4 for a cell that does not wrap, 8 for fit text, and 0x10 for a merged
            // or multi-column cell. The set is written under -254 only when some bit is on.
            int style = 0;
            if (!formats[k].wrapText) {
                style |= 4;
            }
            if (formats[k].fitText) {
                style |= 8;
            }

            // A cell whose two edges map to the same column is widened to one column. The first
            // cell of the row is kept, while any later such cell is skipped and writes nothing.
            if (i == index) {
                index = i + 1;
                if (k > 0) {
                    continue;
                }
            }

            // Merge cells only get the flag. A plain cell across several columns is flagged too,
            // and is also added to adjs as one range from i to index - 1.
            if (formats[k].merged
                    || formats[k].horzMerged) { // 合并单元格
                style |= 0x10;
            } else {
                if (index - i > 1) {
                    adjs.add(new CellRange(row, i, row, index - 1));
                }
            }
            if (index - i > 1) {
                style |= 0x10;
            }
            if (style != 0) {
                attr.put(-254, style);
            }
            // The attribute set must be registered before buildCellBorders runs, because that call
            // clears attr and reuses it for the border strokes.
            para.clear();
            para.put(26,
                    adds.addAttributes(attr.toArray(), 268435486));
            // The cell's own style index wins. Otherwise, when the table has a style, reTb is
            // stored in its place.
            if (formats[k].styleIndex != -1) {
                para.put(19,
                        formats[k].styleIndex);
            } else if (props.styleIndex != -1) {
                para.put(19,
                        reTb);
            }

            buildCellBorders(para, attr, adds, formats[k]);
            int attId = adds.addAttributes(para.toArray(), 268435484);

            // Every column from i to index - 1 gets the same attribute id; a missing cell is first
            // created by reflection so that the id can be attached.
            for (int j = i; j < index; j++) {
                CellAttribute ca = cell.getCell(row, j);
                if (ca == null) {
                    ca = (CellAttribute) ReflectionHelper.createInstance("emo.sheet.Cell");
                }
                cell.setCell(row, j, ca.setAttrIndex(attId), 1024);
            }
        }
    }

    /** 生成表格属性 */
    public static void buildTableCellStyles(TextProps props, SheetView cell, DoorsRecord atts,
                                            TableCursor cursor, ParaAttributes paraAttributes, AttributeTable adds) {
        // Collects the table border strokes and registers them as one stroke set (268435478) under
        // key 18. It then adds the table style (key 19) and sets the outer set (268435484) as the
        // sheet's table attribute. Entries 0 to 3 use the keys buildCellBorders uses for top,
        // bottom, right and left. Entries 4 and 5 go to slots 203/18 to 20 and 203/21 to 23 as
        // style, colour and width. Null entries give default strokes, or -2 in those slots.
        paraAttributes.clear();
        CellBorder[] borders = props.borders;
        Integer noLine = -2;
        if (borders != null) {
            if (props.borders[0] != null) {
                short style = props.borders[0].thickness;
                // A thickness of -1 becomes -2, the same value that an absent entry 4 or 5 leaves
                // in the document slots.
                if (style == -1) {
                    style = -2;
                }
                if (style != -1) {
                    int id = paraAttributes.getStrokeId(adds,
                            props.borders[0].color,
                            props.borders[0].width, style);
                    paraAttributes.put(52, id);
                }
            } else {
                int id = paraAttributes.getDefaultStrokeId(adds);
                paraAttributes.put(52, id);
            }
            if (props.borders[1] != null) {
                short style = props.borders[1].thickness;

                if (style == -1) {
                    style = -2;
                }
                if (style != -1) {
                    int id = paraAttributes.getStrokeId(adds,
                            props.borders[1].color,
                            props.borders[1].width, style);
                    paraAttributes.put(53, id);
                }
            } else {
                int id = paraAttributes.getDefaultStrokeId(adds);
                paraAttributes.put(53, id);
            }
            if (props.borders[2] != null) {
                short style = props.borders[2].thickness;

                if (style == -1) {
                    style = -2;
                }
                if (style != -1) {
                    int id = paraAttributes.getStrokeId(adds,
                            props.borders[2].color,
                            props.borders[2].width, style);
                    paraAttributes.put(55, id);
                }
            } else {
                int id = paraAttributes.getDefaultStrokeId(adds);
                paraAttributes.put(55, id);
            }
            if (props.borders[3] != null) {
                short style = props.borders[3].thickness;
                if (style == -1) {
                    style = -2;
                }
                if (style != -1) {
                    int id = paraAttributes.getStrokeId(adds,
                            props.borders[3].color,
                            props.borders[3].width, style);
                    paraAttributes.put(54, id);
                }
            } else {
                int id = paraAttributes.getDefaultStrokeId(adds);
                paraAttributes.put(54, id);
            }
            if (props.borders[4] != null) {
                short style = props.borders[4].thickness;

                if (style == -1) {
                    style = -2;
                }
                // The style goes into the slot even when there is no colour. The colour is written
                // only when present, as an interned RGB int, and the width is written as a Float.
                atts.setValue(203, 18, Integer.valueOf(style));
                if (style != -1) {
                    if (props.borders[4].color != null) {
                        atts.setValue(203, 19, ConstantPool.internInteger(props.borders[4].color.getRGB()));
                    }
                    atts.setValue(203, 20, new Float(props.borders[4].width));
                }
            } else {
                atts.setValue(203, 18, noLine);
            }

            if (props.borders[5] != null) {
                short style = props.borders[5].thickness;

                if (style == -1) {
                    style = -2;
                }
                atts.setValue(203, 21, Integer.valueOf(style));
                if (style != -1) {
                    if (props.borders[5].color != null) {
                        atts.setValue(203, 22, ConstantPool.internInteger(props.borders[5].color.getRGB()));
                    }
                    atts.setValue(203, 23, new Float(props.borders[5].width));
                }
            } else {
                atts.setValue(203, 21, noLine);
            }

        } else {
            paraAttributes.put(52, paraAttributes.getDefaultStrokeId(adds));
            paraAttributes.put(53, paraAttributes.getDefaultStrokeId(adds));
            paraAttributes.put(55, paraAttributes.getDefaultStrokeId(adds));
            paraAttributes.put(54, paraAttributes.getDefaultStrokeId(adds));
            atts.setValue(203, 18, noLine);
            atts.setValue(203, 21, noLine);
        }

        // At table level, the two diagonal keys 56 and 57 always get default strokes.
        paraAttributes.put(56,
                paraAttributes.getDefaultStrokeId(adds));
        paraAttributes.put(57,
                paraAttributes.getDefaultStrokeId(adds));

        // The collected keys are flattened into one registered set, and paraAttributes is then
        // cleared and reused for the outer set that refers to it.
        short[] oss = paraAttributes.toArray();
        paraAttributes.clear();
        paraAttributes.put(18,
                adds.addAttributes(oss, 268435478));

        if (props.styleIndex != -1) {
            paraAttributes.put(19,
                    props.styleIndex);
        }
        cell.setAttrIndex(adds.addAttributes(paraAttributes.toArray(), 268435484)); // choice: setAttrIndex is the writer of getTableAttrIndex (SheetView pair), which StreamWriter reads back as the table attribute
    }

    /** 应用分栏属性 */
    public static void applyColumnLayout(ParaAttributes attrs, int numColumns,
                                         float[] widths, float[] distances, boolean sameWidth, boolean separate) {
        // Does nothing for zero or negative numColumns. For equal widths, the first column's width
        // and spacing are copied into columns 1 to last - 1 and its width into the last column,
        // while distances[last] keeps its passed value. Both arrays change in place and must hold
        // numColumns entries. Example: three columns with widths {100, 80, 90} become {100, 100,
        // 100}.
        if (numColumns > 0) {
            if (!sameWidth) {
                attrs.setFlag357A(false);
            } else {
                int last = numColumns - 1;
                for (int i = 1; i < last; i++) {
                    widths[i] = widths[0];
                    distances[i] = distances[0];
                }
                widths[last] = widths[0];
                attrs.setFlag357A(true);
            }
            attrs.setFloats100(widths);
            attrs.setFloats101(distances);
            attrs.setFlag357B(separate);
            attrs.setInt357(numColumns);
        }
    }

    /** 生成单元格边框属性 */
    public static void buildCellBorders(ParaAttributes para, ParaAttributes attr, AttributeTable adds, CellFormat format) {
        // Builds the cell's stroke set in attr, which is cleared first, and registers it in para
        // under key 18. All six sides follow one rule: a null border gets the default stroke, a
        // border with thickness -1 writes no key at all, and any other border gets a stroke id for
        // its colour, width and thickness.
        attr.clear();
        if (format.topBorder != null) {
            short style = format.topBorder.thickness;
            if (style != -1) {
                int id = attr.getStrokeId(adds, format.topBorder.color, format.topBorder.width, style);
                attr.put(52, id);
            }
        } else {
            int id = attr.getDefaultStrokeId(adds);
            attr.put(52, id);
        }
        if (format.bottomBorder != null) {
            short style = format.bottomBorder.thickness;
            if (style != -1) {
                int id = attr.getStrokeId(adds, format.bottomBorder.color, format.bottomBorder.width, style);
                attr.put(53, id);
            }
        } else {
            int id = attr.getDefaultStrokeId(adds);
            attr.put(53, id);
        }
        if (format.rightBorder != null) {
            short style = format.rightBorder.thickness;
            if (style != -1) {
                int id = attr.getStrokeId(adds, format.rightBorder.color, format.rightBorder.width, style);
                attr.put(55, id);
            }
        } else {
            int id = attr.getDefaultStrokeId(adds);
            attr.put(55, id);
        }
        if (format.leftBorder != null) {
            short style = format.leftBorder.thickness;
            if (style != -1) {
                int id = attr.getStrokeId(adds, format.leftBorder.color, format.leftBorder.width, style);
                attr.put(54, id);
            }
        } else {
            int id = attr.getDefaultStrokeId(adds);
            attr.put(54, id);
        }
        if (format.diagonalBorder != null) { // choice: diagonalBorder is the down (\\) diagonal, slashBorder the up (/) one
            short style = format.diagonalBorder.thickness;
            if (style != -1) {
                int id = attr.getStrokeId(adds, format.diagonalBorder.color, format.diagonalBorder.width, style);
                attr.put(56, id);
            }
        } else {
            int id = attr.getDefaultStrokeId(adds);
            attr.put(56, id);
        }
        if (format.slashBorder != null) {
            short style = format.slashBorder.thickness;
            if (style != -1) {
                int id = attr.getStrokeId(adds, format.slashBorder.color, format.slashBorder.width, style);
                attr.put(57, id);
            }
        } else {
            int id = attr.getDefaultStrokeId(adds);
            attr.put(57, id);
        }
        para.put(18, adds.addAttributes(attr.toArray(), 268435478));
    }

    /**
     * 应用表格的浮动格式
     *
     * @param model  表格模型，将格式添加到此实例中
     * @param attr   文本框格式
     * @param props  行属性
     * @param para   段落属性
     * @param atts   文档属性
     */
    public static void applyTableParaFormat(TableModel model, FrameProps attr, TextProps props, SimpleAttributeSet para, DoorsRecord atts, AttributeStyleManager attributeStyleManager) {
        // Makes the table float by setting 203/11, marking the paragraph, and copying the frame's
        // anchors and positions and the row's text distances onto the model. Horizontal codes 0,
        // -8 and -4 are also written as alignment 0, 2 and 1 to the paragraph and to slot 203/9,
        // which resolveParaAlign reads. The codes -12 and -16 set only the model's type. Any other
        // value is a stored position plus one, which is reduced by one and scaled by UNIT_SCALE.
        atts.setValue(203, 11, 1);
        attributeStyleManager.setNeedRaoPai(para, true);
        model.setLayoutType((byte) 0);
        model.setHorAlignTo((byte) ((attr.horizontalRelative + 2) % 3));
        if (attr.horizontalPosition == 0) {
            model.setHorAlignType((byte) 0);
            atts.setValue(203, 9, Integer.valueOf(0));
            attributeStyleManager.setParaAlignType(para, 0);

        } else if (attr.horizontalPosition == -8) {
            model.setHorAlignType((byte) 2);
            atts.setValue(203, 9, Integer.valueOf(2));
            attributeStyleManager.setParaAlignType(para, 2);
        } else if (attr.horizontalPosition == -4) {
            model.setHorAlignType((byte) 1);
            atts.setValue(203, 9, 1);
            attributeStyleManager.setParaAlignType(para, 1);
        } else if (attr.horizontalPosition == -12) {
            model.setHorAlignType((byte) 3);
        } else if (attr.horizontalPosition == -16) {
            model.setHorAlignType((byte) 4);
        } else {
            model.setX((attr.horizontalPosition - 1)
                    * ClassIdConstants.UNIT_SCALE);
            model.setHorAlignType((byte) -1);
        }
        // A frame that is neither anchored nor locked vertically is forced to anchor 2, which
        // changes the FrameProps passed in. Any anchor other than 2 stops the table from moving
        // with the text.
        if (!attr.verticalAnchored && !attr.verticalLocked) {
            attr.verticalRelative = 2;
        }
        model.setVerAlignTo(attr.verticalRelative);
        if (attr.verticalRelative != 2) {
            model.setMovedByText(false);
        }
        // Each step of -4 raises the type by one. The vertical codes start from -4, which gives 0,
        // while the horizontal codes start from 0.
        if (attr.verticalPosition == -4) {
            model.setVerAlignType((byte) 0);
        } else if (attr.verticalPosition == -12) {
            model.setVerAlignType((byte) 2);
        } else if (attr.verticalPosition == -8) {
            model.setVerAlignType((byte) 1);
        } else if (attr.verticalPosition == -16) {
            model.setVerAlignType((byte) 3);
        } else if (attr.verticalPosition == -20) {
            model.setVerAlignType((byte) 4);
        } else {
            model.setY((attr.verticalPosition - 1)
                    * ClassIdConstants.UNIT_SCALE);
            model.setVerAlignType((byte) -1);
        }
        // Text distances are multiplied by UNIT_SCALE, the same factor used for numeric positions.
        model.setLevelUp(props.distanceTop
                * ClassIdConstants.UNIT_SCALE);
        model.setLevelDown(props.distanceBottom
                * ClassIdConstants.UNIT_SCALE);
        model.setLevelLeft(props.distanceLeft
                * ClassIdConstants.UNIT_SCALE);
        model.setLevelRight(props.distanceRight
                * ClassIdConstants.UNIT_SCALE);
        model.setAllowOverlap(attr.allowOverlap);
    }

    /** 编辑表格行列后需调整编号列表属性 */
    public static void adjustListAfterEdit(WPDocument wp, long start) {
        // The suppress flag is set on every call, but the list is adjusted only when start is -1;
        // any other start changes only the flag.
        TableHelper.setSuppressFlag(true); // choice: the flag set before BNUtility.adjustList, as the first-commit twins DocumentSettingsLoader and PresentationModel set it
        if (start == -1) {
            BNUtility.adjustList(wp, 2);
        }
    }

    /** 应用分栏属性 */
    public static void applyColumnLayoutTo(AttributeStyleManager attrFactory, int numColumns,
                                           float[] widths, float[] distances, boolean sameWidth, boolean separate,
                                           SimpleAttributeSet corrAttr) {
        // Follows the same rule as applyColumnLayout, written through the style manager into
        // corrAttr. With equal widths, column 0's width goes to every column and its spacing to
        // all but the last, in place in the passed arrays.
        if (numColumns > 0) {
            if (!sameWidth) {
                attrFactory.setColumnIsSameWidth(corrAttr, false);
            } else {
                int last = numColumns - 1;
                for (int i = 1; i < last; i++) {
                    widths[i] = widths[0];
                    distances[i] = distances[0];
                }
                widths[last] = widths[0];
                attrFactory.setColumnIsSameWidth(corrAttr, true);
            }
            attrFactory.setColumnWidth(corrAttr, widths);
            attrFactory.setColumnSpace(corrAttr, distances);
            attrFactory.setColumnHasLines(corrAttr, separate);
            attrFactory.setColumnCount(corrAttr, numColumns);


        }
    }

    /** 计数器 */
    public static void incrementCount(Hashtable<Integer, Integer> table, int key) {
        // An absent key starts at 1, and each later call for it adds one.
        Integer num = (Integer) table.get(key);
        table.put(key, num == null ? 1 : num + 1);
    }

    /** 按起始位置排序并形成链表 */
    public static void sortAndLinkElements(Vector<TextSegment> pars, WPDocument wp) {

        // Orders the segments by start offset, then chains each one to the next with setNext and
        // setPrev; null or single-element input is left alone. Offsets are read once into a
        // parallel array that is swapped along with the elements. The selection sort is not
        // stable, so segments with equal offsets may change order. The first segment's prev and
        // the last one's next are not touched.
        int len = pars != null ? pars.size() : 0;
        if (len <= 1) {
            return;
        }
        long[] a = new long[len];

        // 选择排序
        for (int i = 0; i < len; i++) { // 复制一份
            a[i] = pars.elementAt(i).getStartOffset(wp);
        }
        long val = 0;
        for (int i = 0, end = len - 1; i < end; i++) {
            val = a[i];
            int index = i;
            for (int j = i + 1; j < len; j++) {
                if (val > a[j]) {
                    val = a[j];
                    index = j;
                }
            }
            // 交换顺序
            if (index != i) {
                TextSegment tmp = pars.elementAt(i);
                pars.set(i, pars.elementAt(index));
                pars.set(index, tmp);

                long tl = a[i];
                a[i] = a[index];
                a[index] = tl;
            }
        }
        // 形成链表
        TextSegment par = null;
        TextSegment next = null;
        for (int i = 0, end = len - 1; i < end; i++) {
            par = pars.elementAt(i);
            next = pars.elementAt(i + 1);
            par.setNext(next);
            next.setPrev(par);
        }
    }

    /** 书签排序 */
    public static void sortBookmarks(Vector<Bookmark> bookmarks, WPDocument wp, DoorsRecord atts) {
        // Uses the same selection sort on each bookmark's start in wp, then writes the bookmarks
        // to slots 0 to len - 1 of row 63 in sorted order. Any exception, including one from a
        // null vector, is swallowed, and row 63 keeps whatever was written up to that point.
        try {
            int len = bookmarks.size();
            long[] a = new long[len];
            // 选择排序
            for (int i = 0; i < len; i++) { // 复制一份
                a[i] = bookmarks.elementAt(i).getStart(wp);
            }
            long val = 0;
            for (int i = 0; i < len; i++) {
                val = a[i];
                int index = i;
                for (int j = i + 1; j < len; j++) {
                    if (val > a[j]) {
                        val = a[j];
                        index = j;
                    }
                }
                // 交换顺序
                if (index != i) {
                    Bookmark tmp = bookmarks.elementAt(i);
                    bookmarks.set(i, bookmarks.elementAt(index));
                    bookmarks.set(index, tmp);

                    long tl = a[i];
                    a[i] = a[index];
                    a[index] = tl;
                }
            }
            for (int i = 0; i < len; i++) {
                atts.setValue(63, i, bookmarks.elementAt(i));
            }
        } catch (Exception ex) {
        }
    }

    /** 判断是否日期相关 */
    public static boolean isDateFieldType(int type) {
        // True for the codes getFieldTypeCode gives to CreateDate, Date, PrintDate, SaveDate and
        // Time; EditTime (77) is not included.
        boolean valid = false;
        switch (type) {
            case 75:
            case 76:
            case 78:
            case 79:
            case 80:
                valid = true;
                break;
        }
        return valid;
    }

    /** 判断指定位置是否存在元素 */
    private static boolean hasComposeElement(int row, int column, int table, DoorsRecord atts, WPDocument wp) {
        // Row 0 counts as filled when the area flag for the column is not set in wp; later rows
        // count as filled when atts holds an element at (table, column).
        if (row == 0 && !WpTextUtils.isAreaFlagSet(wp, table, column)) {
            return true;
        } else {
            return row != 0 && (ComposeElement) atts.getAttr(table, column) != null;
        }

    }

    /** 判断集合中的首个位置是否在指定范围内 */
    public static boolean firstInRange(long start, long end, TreeSet<Long> positions) {
        // Tests only the smallest position, inclusive at both ends. An empty set throws
        // NoSuchElementException from TreeSet.first.
        Long pos = positions.first();
        return pos >= start && pos <= end;
    }

    /** 数据行是否包含元素 */
    public static boolean hasBorderInRows(DoorsRecord atts, int row, WPDocument wp) {
        // A border of -1 makes the scan cover every data row from 0 to row - 1.
        return hasBorderInRowRange(atts, row, wp, -1);
    }

    /** 数据行是否包含元素；border 大于 0 时只检查指定行，否则检查之前的所有行 */
    public static boolean hasBorderInRowRange(DoorsRecord atts, int row, WPDocument wp, int border) {

        // Each data row i owns three slots, i*3 to i*3+2, in both row 102 and row 103 of atts, and
        // the method returns true at the first filled slot. With border above 0, only row itself
        // is checked, by narrowing the range to row..row+1. Example: row 2 checks slots 6, 7 and
        // 8. Slots beyond a row's length are skipped, and a missing row 102 or 103 counts as
        // empty.
        int column = 0;
        int ce = 0;
        Object[] values1 = atts.getRow(102);
        Object[] values2 = atts.getRow(103);
        if (border > 0) {
            column = row;
            row++;
        }
        for (int i = column; i < row; i++) {
            int index = i * 3;

            if (values1 != null && index < values1.length && hasComposeElement(i, index, 102, atts, wp)) {
                return true;
            }

            ce = index + 1;
            if (values1 != null && ce < values1.length && hasComposeElement(i, ce, 102, atts, wp)) {
                return true;
            }

            if (values2 != null && index < values2.length && hasComposeElement(i, index, 103, atts, wp)) {
                return true;
            }

            if (values2 != null && ce < values2.length && hasComposeElement(i, ce, 103, atts, wp)) {
                return true;
            }

            ce = index + 2;
            if (values1 != null && ce < values1.length && hasComposeElement(i, ce, 102, atts, wp)) {
                return true;
            }

            if (values2 != null && ce < values2.length && hasComposeElement(i, ce, 103, atts, wp)) {
                return true;
            }
        }
        return false;
    }

    /** 判断属性是否有效 */
    public static boolean isEmptyCellAttr(emo.simpletext.style.TextStyle attr) {
        // True when the style's data bytes are a leading run of non-zero bytes followed only by
        // zeros, where each leading byte b, read 1-based, points at a char between 0 and 8 in
        // getChars; all zeros also pass. A null style, null bytes, a non-zero byte after a zero,
        // an index outside the chars, or a first non-zero byte with no chars gives false.
        if (attr != null) {
            byte[] ss = attr.getDataBytes();
            if (ss != null) {
                boolean split = false;
                for (int j = 0, send = ss.length; j < send; j++) {
                    if (ss[j] == (byte) 0) {
                        if (split == false) {
                            split = true;
                        }
                    } else {
                        if (split == false) {
                            char[] dcs = attr.getChars();
                            if (dcs != null) {
                                if (ss[j] - 1 < 0
                                        || ss[j] - 1 >= dcs.length
                                        || dcs[ss[j] - 1] < 0
                                        || dcs[ss[j] - 1] > 8) {
                                    return false;
                                }
                            }
                        }
                        if (split || (j == 0 && (attr.getChars() == null || attr.getChars().length == 0))) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /** 边框是否相等 */
    public static boolean sameBorders(CellBorder[] border1, CellBorder[] border2) {
        // The arrays are equal when their lengths match and, at each index, every non-null entry
        // matches the other array's entry, checked in both directions; two nulls at an index
        // match. A null second array gives false, while a null first array throws.
        if (border2 == null || border2.length != border1.length) {
            return false;
        }

        for (int j = 0, bsize = border1.length; j < bsize; j++) {
            if ((border1[j] != null && !border1[j].matches(border2[j]))
                    || (border2[j] != null && !border2[j].matches(border1[j]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns value from beginIndex to its end, or value itself when beginIndex is 0.
     */
    public static char[] subCharsFrom(char[] value, int beginIndex) {
        return subChars(value, beginIndex, value.length);
    }

    /**
     * len acts as the exclusive end index, so the result covers beginIndex to len - 1, as with
     * String.substring. Asking for the whole array returns value itself, not a copy, so changes to
     * the result show in value. Example: abcdef with 2 and 5 gives cde, and a beginIndex equal to
     * len gives an empty array.
     */
    public static char[] subChars(char[] value, int beginIndex, int len) {
        if (value == null) {
            throw new IllegalArgumentException(
                    "value can't be null");
        }
        if (beginIndex < 0) {
            throw new StringIndexOutOfBoundsException(beginIndex);
        }
        if (len > value.length) {
            throw new StringIndexOutOfBoundsException(len);
        }
        if (beginIndex == 0 && len == value.length) {
            return value;
        }
        if (beginIndex > len) {
            throw new IllegalArgumentException(
                    "beginIndex should'n bigger than endIndex");
        }
        int subLen = len - beginIndex;
        char[] nVal = new char[subLen];
        System.arraycopy(value, beginIndex, nVal, 0, subLen);
        return nVal;
    }

    /** 获取单元格边距值 */
    public static int[] getCellMargins(DoorsRecord atts) {
        // Slots are read out of key order (1, 3, 2, 4), and each value is rounded to a step of 50.
        // A missing top or bottom stays 0, and a missing left or right defaults to 5400.
        int[] margins = new int[4];
        Integer top = (Integer) atts.getAttr(203,
                1);
        if (top != null) {
            margins[0] = roundToTwipStep(top);
        }
        top = (Integer) atts.getAttr(203,
                3);
        if (top != null) {
            margins[1] = roundToTwipStep(top);
        } else {
            margins[1] = 5400;
        }
        top = (Integer) atts.getAttr(203,
                2);
        if (top != null) {
            margins[2] = roundToTwipStep(top);
        }
        top = (Integer) atts.getAttr(203,
                4);
        if (top != null) {
            margins[3] = roundToTwipStep(top);
        } else {
            margins[3] = 5400;
        }
        return margins;
    }

    /**
     * The table's left position in twips: key 203/10, where buildTableRows stores the row width
     * (props.tableWidth) scaled by 50, rounded to a step of 50 and divided back. Missing gives 0.
     */
    public static short getTableWidth(DoorsRecord atts) {
        // Example: a stored 5030 rounds to 5050 and gives 101, while 5024 rounds to 5000 and gives
        // 100.
        Integer tableWidth = (Integer) atts.getAttr(203, 10);
        if (tableWidth == null) {
            return 0;
        }
        return (short) Math.round(roundToTwipStep(tableWidth) / 50.0f);
    }

    /** 应用段落属性 */
    public static int[] applyParagraphLayout(TableModel model, TextProps props, FrameProps attr,
                                             SimpleAttributeSet para, SheetView cell, DoorsRecord atts,
                                             TableCursor cc, AttributeStyleManager attributeStyleManager,
                                             ParaAttributes attr2, AttributeTable adds, boolean excel) {
        // Writes the table-wide settings of props into document slots under key 203 and into the
        // paragraph's attributes, and returns the four paddings. The table's border set is built
        // first through buildTableCellStyles. The floating placement is applied last, and only
        // when props.floating is set and both a frame and a model are given.
        AttributeTextBuilder.setAttribute(para, -311, 0);
        buildTableCellStyles(props, cell, atts, cc, attr2, adds);

        // A look value other than -1 is stored in 203/7 as {look, top, bottom, left, right}, where
        // each side is 2 when its flag is set and 0 otherwise.
        if (props.look != -1) {
            int[] widows = new int[5];
            widows[0] = (int) props.look;
            if (props.lookTop) {
                widows[1] = 2;
            }
            if (props.lookBottom) {
                widows[2] = 2;
            }
            if (props.lookLeft) {
                widows[3] = 2;
            }
            if (props.lookRight) {
                widows[4] = 2;
            }
            atts.setValue(203, 7, widows);
        }

        atts.setValue(203, 9,
                ConstantPool.internInteger(props.paraAlign));
        attributeStyleManager.setParaAlignType(para, props.paraAlign);
        // Any non-zero direction is stored as direction 1.
        if (props.direction != 0) {
            attributeStyleManager.setDirection(para, 1);
        }
        // paddings is ordered top, left, bottom, right, and the keys are 203/1 top, 2 bottom, 3
        // left and 4 right (as the UOF reader writes them). The fields named
        // marginRight and marginLeft feed the left (3) and right (4) sides, as in buildTableRows,
        // where they go to -257 (left) and -244 (right). getCellMargins reads them back in the
        // paddings order.
        int[] paddings = new int[4]; // 四边
        atts.setValue(203, 1,
                ConstantPool.internInteger(paddings[0] = (int) ((props.marginTop == -1 ? 0 : props.marginTop) * 50.0F)));
        atts.setValue(203, 2,
                ConstantPool.internInteger(paddings[2] = (int) ((props.marginBottom == -1 ? 0 : props.marginBottom) * 50.0F)));
        // When excel is set, an unset left or right margin falls back to props.defaultMargin
        // instead of 0, while top and bottom always fall back to 0. Example: marginTop 2 gives
        // 100.
        atts.setValue(203, 3,
                ConstantPool.internInteger(paddings[1] = (int) ((props.marginRight == -1 ? (excel ? props.defaultMargin : 0) : props.marginRight) * 50.0F)));
        atts.setValue(203, 4,
                ConstantPool.internInteger(paddings[3] = (int) ((props.marginLeft == -1 ? (excel ? props.defaultMargin : 0) : props.marginLeft) * 50.0F)));
        atts.setValue(203, 6, Integer.valueOf(props.outlineLevel));
        if (props.indent > 0) { // 增加起始缩进
            float measure = 0;
            // A percentage indent sets flag 203/8 and stores indent * 20; otherwise indent * 50 is
            // stored. An indent of 0 or less writes nothing.
            if (props.indentUnit == 2) { // 使用百分比
                atts.setValue(203,
                        8, Integer.valueOf(1));
                measure = props.indent * 1000f / 50.0F;
            } else {
                measure = props.indent * 50.0F;
            }
            atts.setValue(203, 5,
                    ConstantPool.internInteger((int) measure));
        }
        // 增加间距
        if (props.spacing == 0) {
            // Spacing 0 is stored as -1. A positive spacing is stored as spacing * 100, doubled
            // and then scaled by 50, and a negative spacing leaves the slot untouched. Example: 3
            // gives 300.
            atts.setValue(203, 0,
                    Integer.valueOf(-1));
        } else if (props.spacing > 0) {
            int floatValue = (int) ((props.spacing << 1)
                    * 50.0F);
            atts.setValue(203, 0,
                    ConstantPool.internInteger(floatValue));
        }
        if (props.floating && attr != null && model != null) {
            applyTableParaFormat(model, attr, props, para, atts, attributeStyleManager);
        }
        return paddings;
    }

    /** 最后的索引 */
    public static int lastIndexOfChars(char[] target, char[] source) {
        // Finds the last occurrence of source inside target; starting from target.length lets
        // searchCharsFrom clamp to the last start where source fits. Example: target abcab and
        // source ab give 3, and no occurrence gives -1.
        return searchCharsFrom(target, 0, target.length, source, 0, source.length, target.length);
    }

    /** 将域 Id 转换为域类型 */
    public static int mapFieldIdToCode(int id) {
        // Translates a field id into the type code that getFieldTypeCode uses; unlisted ids give
        // -1. Every id here except 49, 51 and 56 comes back unchanged through mapFieldTypeToId,
        // which has no case for their types 62, 107 and 69.
        int value = -1;
        switch (id) {
            case 3:
                value = 73;
                break;
            case 8:
                value = 81;
                break;
            case 10:
                value = 74;
                break;
            case 12:
                value = 59;
                break;
            case 13:
                value = 86;
                break;
            case 14:
                value = 94;
                break;
            case 15:
                value = 102;
                break;
            case 16:
                value = 100;
                break;
            case 17:
                value = 88;
                break;
            case 18:
                value = 95;
                break;
            case 19:
                value = 89;
                break;
            case 20:
                value = 96;
                break;
            case 21:
                value = 75;
                break;
            case 22:
                value = 79;
                break;
            case 23:
                value = 78;
                break;
            case 24:
                value = 56;
                break;
            case 25:
                value = 77;
                break;
            case 26:
                value = 98;
                break;
            case 27:
                value = 99;
                break;
            case 28:
                value = 97;
                break;
            case 29:
                value = 91;
                break;
            case 30:
                value = 101;
                break;
            case 31:
                value = 76;
                break;
            case 32:
                value = 80;
                break;
            case 33:
                value = 55;
                break;
            case 34:
                value = 60;
                break;
            case 37:
                value = 71;
                break;
            case 49:
                value = 62;
                break;
            case 51:
                value = 107;
                break;
            case 52:
                value = 52;
                break;
            case 53:
                value = 51;
                break;
            case 54:
                value = 50;
                break;
            case 56:
                value = 69;
                break;
            case 59:
                value = 117;
                break;
            case 60:
                value = 111;
                break;
            case 61:
                value = 110;
                break;
            case 62:
                value = 109;
                break;
            case 63:
                value = 53;
                break;
            case 65:
                value = 57;
                break;
            case 66:
                value = 58;
                break;
            case 68:
                value = 68;
                break;
            case 69:
                value = 93;
                break;
            case 70:
                value = 131;
                break;
            case 71:
                value = 132;
                break;
            case 72:
                value = 70;
                break;
            case 79:
                value = 64;
                break;
            case 81:
                value = 134;
                break;
            case 83:
                value = 133;
                break;
            case 84:
                value = 61;
                break;
            case 85:
                value = 90;
                break;
            case 88:
                value = 66;
                break;
            case 89:
                value = 65;
                break;
            case 90:
                value = 54;
                break;
            default:
                value = -1;
                break;
        }
        return value;
    }

    /** 获取最后的列号 */
    public static int findLastRowWithCell(int row, int size, SheetView sheet) {
        // Scans from column size down to column 1 and returns the first column that has a value;
        // column 0 is never examined.
        for (int i = size; i > 0; i--) {
            Object value = TableUtils.getCellValue(sheet, row, i);
            if (value != null) {
                return i;
            }
        }
        return 1; // 默认保留一列
    }

    /**
     * 将给定的毫秒数转换为压缩的日期值
     *
     * @param mills 从 1970.1.1 0 时开始计算的毫秒数
     * @return 转换后的压缩日期值
     */
    public static int packDateTime(long mills) {
        // Packs a local date and time, to the minute, into an int: minute in bits 0-5, hour in
        // 6-10, day in 11-15, month in 16-19 and year - 1900 from bit 20, the layout
        // packedDateToMillis reads. Seconds and milliseconds are dropped. Example: 2020-03-15
        // 10:30 puts 30, 10, 15, 3 and 120 into those fields.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mills);
        return cal.get(Calendar.MINUTE) | cal.get(Calendar.HOUR_OF_DAY) << 6
                | cal.get(Calendar.DATE) << 11 | (cal.get(Calendar.MONTH) + 1)
                << 16 | (cal.get(Calendar.YEAR) - 1900) << 20;
    }

    /**
     * 在给定Calendar的基础上将给定的毫秒数转换为压缩的日期值
     *
     * @param mills 从 1970.1.1 0 时开始计算的毫秒数
     * @return 转换后的压缩日期值
     */
    public static int packDateTimeIn(long mills, Calendar cal) {
        // Packs the same way using the caller's calendar, which sets the time zone and is left
        // holding mills afterwards.
        cal.setTimeInMillis(mills);
        return cal.get(Calendar.MINUTE) | cal.get(Calendar.HOUR_OF_DAY) << 6
                | cal.get(Calendar.DATE) << 11 | (cal.get(Calendar.MONTH) + 1)
                << 16 | (cal.get(Calendar.YEAR) - 1900) << 20;
    }

    /** 获取书签类型 */
    public static int getBookmarkType(String name) {
        // Classifies the name by prefix after lowercasing it, so _Toc123 gives 2. The specific
        // prefixes _ref, _toc and _top are tested before the bare underscore, which takes every
        // other name starting with _ (4). A name without a leading underscore gives 0, and a null
        // name throws.
        name = name.toLowerCase();
        int type = 0;
        if (name.startsWith("_ref")) {
            type = 1;
        } else if (name.startsWith("_toc")) {
            type = 2;
        } else if (name.startsWith("_top")) {
            type = 3;
        } else if (name.startsWith("_")) {
            type = 4;
        }
        return type;
    }

    /**
     * 从前向后在字符数组中搜索目标字符数组
     */
    private static int searchCharsForward(char src[], int sourceOffset, int sourceCount,
                                          char tar[], int targetOffset, int targetCount, int fromIndex) {
        // Forward search that returns the index, relative to sourceOffset, of the first occurrence
        // of tar's slice at or after fromIndex, or -1. A fromIndex at or past sourceCount matches
        // only an empty target, at sourceCount, and a negative one is raised to 0. max is the last
        // start at which the target still fits.
        if (fromIndex >= sourceCount) {
            return (targetCount == 0 ? sourceCount : -1);
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }

        /* Empty string always matches. */
        if (targetCount == 0) {
            return fromIndex;
        }

        char first = tar[targetOffset];
        int max = sourceOffset + (sourceCount - targetCount);

        for (int i = sourceOffset + fromIndex; i <= max; i++) {
            /* Look for first character. */
            if (src[i] != first) {
                // Skips ahead to the next position holding the target's first character; if none
                // remains up to max, i passes max and the loop ends.
                while (++i <= max && src[i] != first) {
                }
            }

            /* Found first character, now look at the rest of target. */
            if (i <= max) {
                // Compares the remaining targetCount - 1 characters, and j reaching end means all
                // of them matched. Example: src xabc and tar bc find b at 2, match c at 3 and
                // return 2.
                int j = i + 1;
                int end = j + targetCount - 1;
                for (int k = targetOffset + 1; j < end
                        && src[j] == tar[k]; j++, k++) {
                }
                if (j == end) {
                    return i - sourceOffset;
                }
            }
        }
        return -1;
    }

    /** 转换边框宽度单位 */
    public static void convertBorderWidth(CellBorder border) {
        // Divides the width by 20, except that a width of 0 or less on a border whose thickness
        // code is 0 or more becomes 0.75. Example: 30 gives 1.5.
        border.width = (border.width <= 0 && border.thickness >= 0) ? 0.75F
                : border.width / 20f;
    }

    /**
     * 生成表格默认属性
     *
     * @param atts 文档属性
     * @return 表格属性
     */
    public static TextStyle createDefaultCellFormat(DoorsRecord atts) {
        // 默认属性
        TextStyle attr = new TextStyle();
        // Returns a style with all four flag groups set to index 0 and ratio 0.5. It also writes
        // style 0 and width 0.5 into slots 203/18, 203/20, 203/21 and 203/23, the slots
        // buildTableCellStyles fills from borders 4 and 5; the colour slots 19 and 22 are not
        // written.
        Integer zero = 0;
        attr.hasFlagOne = true;
        attr.flagOneIndex = 0;
        attr.flagOneRatio = 0.5f;
        attr.hasFlagFour = true;
        attr.flagFourIndex = 0;
        attr.flagFourRatio = 0.5f;
        attr.hasFlagTwo = true;
        attr.flagTwoIndex = 0;
        attr.flagTwoRatio = 0.5f;

        attr.hasFlagThree = true;
        attr.flagThreeIndex = 0;
        attr.flagThreeRatio = 0.5f;
        atts.setValue(203, 18, zero);
        atts.setValue(203, 20, new Float(0.5f));
        atts.setValue(203, 21, zero);
        atts.setValue(203, 23, new Float(0.5f));
        return attr;
    }

    /**
     * 格式化日期为 yyyy-MM-ddTHH:mm:ss 形式的字符串
     *
     * @param millis 从 1970.1.1 0 时开始计算的毫秒数
     * @return yyyy-MM-ddTHH:mm:ss 形式的字符串
     */
    public static String formatIsoDateTime(long millis) {
        // Formats in the default time zone with a new SimpleDateFormat on each call, so no
        // formatter instance is shared between calls. The output is the layout parseIsoDateTime
        // reads back, and any exception gives null.
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return df.format(new Date(millis));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 是否为特定的域类型（50-54、61、65、68）
     */
    public static boolean isNumberedFieldType(int type) {
        // These are the codes getFieldTypeCode gives to AutoNum, AutoNumLgl, AutoNumOut, BarCode,
        // ListNum, Advance, AutoTextList and IncludeText.
        switch (type) {
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 61:
            case 65:
            case 68:
                return true;
            default:
                return false;
        }
    }

    /**
     * 文本中是否包含特殊字符
     */
    public static boolean containsSpecialChar(String text) {
        // Returns true as soon as any character of text is one of the symbols, wherever it occurs.
        // Unlike isEnclosure, the text may be longer than one character; a null text throws.
        int size = text.length();
        int len = DocFormatConstants.bulletSymbols.length; // choice: the enclosure shapes of enclosed characters (circle, square, triangle, diamond, ideographic space); both callers swap the EQ \o parts when the first holds one
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < len; j++) {
                if (text.charAt(i) == DocFormatConstants.bulletSymbols[j]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the text runs right to left: its first Arabic/Hebrew-script or Latin letter decides
     * (the EQ field's \ac/\ad parts swap their order for right-to-left text).
     */
    public static boolean isRightToLeft(String text) {
        // The Arabic test must come before isLetter, because Arabic and Hebrew letters also pass
        // Character.isLetter and would otherwise give false. Characters that pass neither test,
        // such as digits, spaces and punctuation, are skipped, and a text with no deciding
        // character gives false.
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // choice: the first strong character (right-to-left script or a letter) sets the direction
            if (FontNameUtil.isArabicChar(c)) {
                return true;
            }
            if (Character.isLetter(c)) {
                return false;
            }
        }
        return false;
    }

    /**
     * 将域类型转换为域 Id
     */
    public static int mapFieldTypeToId(int type) {
        // Inverse of mapFieldIdToCode. Type 92 shares id 29 with type 91, and types with no case,
        // among them 62, 69 and 107, give -1.
        int value = -1;
        switch (type) {
            case 50:
                value = 54;
                break;
            case 51:
                value = 53;
                break;
            case 52:
                value = 52;
                break;
            case 53:
                value = 63;
                break;
            case 54:
                value = 90;
                break;
            case 55:
                value = 33;
                break;
            case 56:
                value = 24;
                break;
            case 57:
                value = 65;
                break;
            case 58:
                value = 66;
                break;
            case 59:
                value = 12;
                break;
            case 60:
                value = 34;
                break;
            case 61:
                value = 84;
                break;
            case 64:
                value = 79;
                break;
            case 65:
                value = 89;
                break;
            case 66:
                value = 88;
                break;
            case 68:
                value = 68;
                break;
            case 70:
                value = 72;
                break;
            case 71:
                value = 37;
                break;
            case 73:
                value = 3;
                break;
            case 74:
                value = 10;
                break;
            case 75:
                value = 21;
                break;
            case 76:
                value = 31;
                break;
            case 77:
                value = 25;
                break;
            case 78:
                value = 23;
                break;
            case 79:
                value = 22;
                break;
            case 80:
                value = 32;
                break;
            case 81:
                value = 8;
                break;
            case 86:
                value = 13;
                break;
            case 88:
                value = 17;
                break;
            case 89:
                value = 19;
                break;
            case 90:
                value = 85;
                break;
            case 91:
            case 92:
                value = 29;
                break;
            case 93:
                value = 69;
                break;
            case 94:
                value = 14;
                break;
            case 95:
                value = 18;
                break;
            case 96:
                value = 20;
                break;
            case 97:
                value = 28;
                break;
            case 98:
                value = 26;
                break;
            case 99:
                value = 27;
                break;
            case 100:
                value = 16;
                break;
            case 101:
                value = 30;
                break;
            case 102:
                value = 15;
                break;
            case 109:
                value = 62;
                break;
            case 110:
                value = 61;
                break;
            case 111:
                value = 60;
                break;
            case 117:
                value = 59;
                break;
            case 131:
                value = 70;
                break;
            case 132:
                value = 71;
                break;
            case 133:
                value = 83;
                break;
            case 134:
                value = 81;
                break;
            default:
                value = -1;
                break;
        }
        return value;
    }

    /**
     * 去除字符串前后的空格字符 ' '
     */
    public static String trimSpaces(String s) {
        // Strips only the space character U+0020, unlike String.trim, which also strips tabs, line
        // breaks and other control characters. The same instance is returned when nothing is
        // stripped, and null or empty input comes back as is. Example: "  ab " gives "ab".
        if (s == null || s.length() == 0) {
            return s;
        }
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) == ' ') {
            start++;
        }

        while (start < end && s.charAt(end - 1) == ' ') {
            end--;
        }
        return start > 0 || end < s.length() ? s.substring(start, end) : s;
    }

    /**
     * 去除字符串前面的空格字符 ' '
     */
    public static String trimLeadingSpaces(String s) {
        // Strips leading spaces only, under the same rules as trimSpaces; a string made only of
        // spaces becomes empty.
        if (s == null || s.length() == 0) {
            return s;
        }
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) == ' ') {
            start++;
        }

        return start > 0 ? s.substring(start, end) : s;
    }

    /**
     * 是否是窗体域或公式域类型
     */
    public static boolean isFormFieldType(int type) {
        // True for the formula code 60 and the three codes of formtext, formcheckbox and
        // formdropdown (131 to 133); none of these four is accepted by isSupportedFieldType.
        switch (type) {
            case 60:
            case 131:
            case 132:
            case 133:
                return true;
            default:
                return false;
        }
    }

    /**
     * 获取边框形状代号
     */
    public static int getBorderShapeCode(String l) {
        // Case-insensitive inverse of getBorderShapeName. Unknown names and null give 0, since
        // equalsIgnoreCase with a null argument is false.
        if ("round".equalsIgnoreCase(l)) {
            return 1;
        }
        if ("square".equalsIgnoreCase(l)) {
            return 2;
        }
        if ("angle".equalsIgnoreCase(l)) {
            return 3;
        }
        if ("curly".equalsIgnoreCase(l)) {
            return 4;
        } else {

            return 0;
        }
    }

    /**
     * 是否是 doc 支持的域类型
     */
    public static boolean isSupportedFieldType(int type) {
        // Besides the four codes of isFormFieldType, the getFieldTypeCode codes 62, 69 and 107 are
        // absent here, while 92, which getFieldTypeCode never produces, is present.
        boolean valid = false;
        switch (type) {
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 61:
            case 64:
            case 65:
            case 66:
            case 68:
            case 70:
            case 71:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 86:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 109:
            case 110:
            case 111:
            case 117:
            case 134:
                valid = true;
                break;
            default:
                valid = false;
        }
        return valid;
    }

    /**
     * 解析 yyyy-MM-ddTHH:mm:ss 到毫秒数
     *
     * @param text yyyy-MM-ddTHH:mm:ss 形式的字符串
     * @return 解析后的毫秒数
     */
    public static long parseIsoDateTime(String text) {
        // Parses in the default time zone. DateFormat.parse(String) reads from the start and may
        // ignore trailing text, so extra characters after the seconds do not make it fail. Any
        // failure, null included, returns 0, which parseDate treats as not parsed.
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return df.parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 获取边框形状名称
     */
    public static String getBorderShapeName(int code) {
        // Any code outside 1 to 4 gives the empty string, matching the 0 that getBorderShapeCode
        // returns for unknown names.
        String st = "";
        switch (code) {
            case 1:
                st = "round";
                break;
            case 2:
                st = "square";
                break;
            case 3:
                st = "angle";
                break;
            case 4:
                st = "curly";
                break;
        }
        return st;
    }

    /**
     * 将文件中的位置转换为内存中的序号
     */
    public static int offsetToIndex(int offset) {
        // For multiples of 4 from 0 to 40 the result is offset / 4 + 1, so 0 gives 1 and 40 gives
        // 11; every other offset gives 0.
        int back = 0;
        switch (offset) {
            case 0:
                back = 1;
                break;
            case 4:
                back = 2;
                break;
            case 8:
                back = 3;
                break;
            case 12:
                back = 4;
                break;
            case 16:
                back = 5;
                break;
            case 20:
                back = 6;
                break;
            case 24:
                back = 7;
                break;
            case 28:
                back = 8;
                break;
            case 32:
                back = 9;
                break;
            case 36:
                back = 10;
                break;
            case 40:
                back = 11;
                break;
        }
        return back;
    }

    /**
     * 将内存中的序号转换为文件中的位置
     */
    public static int indexToOffset(int index) {
        // Reverses offsetToIndex as (index - 1) * 4 for indexes 1 to 11, and maps index 0 to -4.
        // Index 2 has no case, but the default of 4 equals (2 - 1) * 4; every other index also
        // gives 4.
        int back = 4;
        switch (index) {
            case 0:
                back = -4;
                break;
            case 1:
                back = 0;
                break;
            case 3:
                back = 8;
                break;
            case 4:
                back = 12;
                break;
            case 5:
                back = 16;
                break;
            case 6:
                back = 20;
                break;
            case 7:
                back = 24;
                break;
            case 8:
                back = 28;
                break;
            case 9:
                back = 32;
                break;
            case 10:
                back = 36;
                break;
            case 11:
                back = 40;
                break;
        }
        return back;
    }

    /**
     * 按 50 为步长四舍五入取整
     */
    public static int roundToTwipStep(int value) {
        // Rounds half up to a multiple of 50 for non-negative values: 74 gives 50 and 75 gives
        // 100. For negative values the remainder is negative and so below 25, which leaves the
        // value truncated toward zero: -80 gives -50.
        return value / 50 * 50 + (value % 50 < 25 ? 0 : 50);
    }

    /**
     * 将 doc 中定义的边框线型转为内部使用的边框线型
     */
    public static int mapBorderStyleCode(int l) {
        // Translates a doc line style into the internal code, partly by fixed offsets: 7, 8, 9 and
        // 23 drop by 4, and 10 and 13 to 19 drop by 3, so 8 gives 4 and 15 gives 12. -1 and 255
        // give -2, 0 gives -1, and any code with no case, such as 2, 4 or 5, gives 0.
        int styleCode = 0;
        switch (l) {
            case -1:
            case 255:
                styleCode = -2;
                break;
            case 0:
                styleCode = -1;
                break;
            case 1:
                styleCode = 0;
                break;
            case 3:
                styleCode = 6;
                break;
            case 6:
                styleCode = 1;
                break;
            case 7:
            case 8:
            case 9:
            case 23:
                styleCode = l - 4;
                break;
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                styleCode = l - 3;
                break;
            case 11:
                styleCode = 8;
                break;
            case 12:
                styleCode = 9;
                break;
            case 20:
                styleCode = 17;
                break;
            case 21:
                styleCode = 18;
                break;
            case 22:
                styleCode = 2;
                break;
            case 24:
                styleCode = 20;
                break;
            case 25:
                styleCode = 21;
                break;
            case 26:
                styleCode = 22;
                break;
            case 27:
                styleCode = 23;
                break;
        }
        return styleCode;
    }

    /** 更新从 offset 到其所在区域末尾的域结果 */
    public static void updateFrom(WPDocument wp, long offset) {
        // Does nothing without a document or when it has no fields. Otherwise the handler that wp
        // returns for 4 updates the fields from offset up to the end of the area containing
        // offset, as getAreaEndOffset reports it.
        if (wp == null || !emo.wp.funcs.FUtilities.hasField(wp)) {
            return;
        }
        emo.wp.funcs.field.FieldHandler handler = (emo.wp.funcs.field.FieldHandler) wp.getHandler(4);
        if (handler != null) {
            handler.update(offset, wp.getAreaEndOffset(offset));
        }
    }

    /**
     * 是否为超链接域
     */
    public static boolean isLinkField(int type) {
        // Hyperlink is 66 (getFieldTypeCode; mapFieldIdToCode(88), MS-DOC flt HYPERLINK), Link is 69
        // (flt 56). HtmlExporter opens <a href> for 66 at the separator (addHyperlinkAnchor) and
        // isInsideField's caller returns to the outer element at the end mark.
        return type == 66;
    }
}
