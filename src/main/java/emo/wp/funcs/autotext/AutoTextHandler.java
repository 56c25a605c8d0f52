/*
 * Detects whether the text just before the caret starts an AutoText entry or the current date,
 * offers a tooltip for it, and expands chosen entries into document text and fields. getWordString
 * records the caret and the word before it in static fields, lastCaretOffset and lastWordString.
 * The tooltip and containment checks read those fields later, so isAutoTextEntry or
 * isListTextEntry must run before them. insert expands one entry at an offset into literal text
 * plus fields created through the FieldHandler. The static insert* helpers build tab-separated
 * header/footer lines, and the insertHF* methods replace the selection with a single field inside
 * an undoable compound edit.
 */
package emo.wp.funcs.autotext;

import emo.layout.TextUtils2;
import emo.commonkit.NumberUtil;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.resource.object.insert.FieldConstantsObj;
import emo.simpletext.table.TableHelper;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextControlUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.autocorrect.AutoCorrect;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.resource.common.LetterStrings;
import emo.resource.label.CommandLabels;
import emo.wp.fieldformat.FieldFormatTables;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WpTextUtils;

import java.util.Vector;

/**
 * Instances hold a document, its field handler and the active word for insertion. The detection
 * state and the date caches are static, so every instance and every static caller shares them.
 */
public class AutoTextHandler extends AbstractHandler {

    private FieldHandler fieldHandler;
    /**
     * Last field created by insert. It is kept so its start or end can be re-read after
     * neighbouring text shifts it.
     */
    private TextSegment field;
    /**
     * Page field created first in the multi-part insert branches. Later insertions go before and
     * after it, so its end offset is re-read rather than computed.
     */
    private TextSegment pageField;
    private Document2 doc;
    private STWord word;

    /**
     * Current date formatted with the date-only pattern. It is computed on first use by
     * isDefaultDate or isCurDate and kept afterwards.
     */
    private static String nowDate;

    /**
     * Current date formatted with the date-and-time pattern. It is filled lazily by isDefaultDate
     * only when hasTime is true.
     */
    private static String nowDetailDate;

    /**
     * Caret dot recorded by the last getWordString call. It stays -1 until that first call;
     * isNextCaret compares against it.
     */
    private static long lastCaretOffset = -1;

    /**
     * Word found before the caret on the last detection pass. It starts empty, so
     * isContainWordString returns false until a word has been recorded.
     */
    private static String lastWordString = "";

    private String formatedDate;

    private String formatedTime;

    private static Vector<String> content = null;

    private long offset;

    /**
     * Separator put between the parts of the header/footer layouts built by the static insert*
     * helpers.
     */
    private static String space = "\t";

    /**
     * Bold message that precessError inserts when the entry resolves to empty text.
     */
    private static final String AUTOTEXTERRORINFOR = "错误！未指定“自动图文集”词条。";

    /**
     * Bold message that precessError inserts when the entry text is non-empty but its index lookup
     * returns -1.
     */
    private static final String AUTOTEXTERRORINFOR1 = "错误！未定义“自动图文集”词条。";

    public String getLastWordString() {
        return lastWordString;
    }

    /**
     * The target is static, so setting it through any instance changes the word seen by all
     * detection and tooltip methods.
     */
    public void setLastWordString(String lastWordString) {
        this.lastWordString = lastWordString;
    }

    private static Vector<String> getEncodeContent() {
        return null;
    }

    /**
     * init runs here, so the field handler and active word are fetched once, when the handler is
     * built.
     */
    public AutoTextHandler(Document2 doc) {
        this.doc = doc;
        init();
    }

    /**
     * Both the format and the custom text are taken from the trimmed entry, so leading or trailing
     * blanks in the field value do not matter.
     */
    public static String autoTextResult(String autoText) {
        return FieldUtility.getFormatedText(FieldUtility.getTextFormat(autoText.trim()), FieldUtility.getCustomText(autoText.trim(), 64));
    }

    /**
     * Works from lastWordString, so it only reflects the word captured by the most recent
     * getWordString call. A date-and-time prefix is tried before a date-only one, so a 5-character
     * prefix of the detailed date yields the full date with time.
     */
    public static String getAutoTextToolTip(STWord word, boolean check) {
        String wordString = lastWordString;

        if (isDefaultDate(wordString, true)) {
            return AutoTextHandler.getNowDate(true);
        }

        if (isDefaultDate(wordString, false)) {
            return AutoTextHandler.getNowDate(false);
        }

        String toolTip = null;
        // Returns the first symbol entry whose leading characters equal the word. Entries later in
        // the list are ignored even when they also match.
        Vector<String> list = AutoCorrect.getSymbolList(false);
        for (int i = 0, length = list.size(); i < length; i++) {
            // Checking the length first keeps substring from throwing on entries shorter than the
            // word.
            if (list.get(i).toString().length() >= wordString.length() && wordString.equals(list.get(i).toString().substring(0, wordString.length()))) {
                toolTip = list.get(i).toString();
                break;
            }
        }

        if (toolTip == null) {
            return null;
        }

        return toolTip;
    }

    /**
     * Collects every entry of the encoded content that starts with lastWordString, not just the
     * first. It returns null when that content is unavailable.
     */
    public static Vector getListAutoTextToolTip() {
        String wordString = lastWordString;

        Vector listToolTip = new Vector();

        Vector content = getEncodeContent();
        if (content == null) {
            return null;
        }

        for (int i = 0, length = content.size(); i < length; i++) {
            if (content.get(i).toString().length() >= wordString.length() && wordString.equals(content.get(i).toString().substring(0, wordString.length()))) {
                listToolTip.add(content.get(i).toString());
            }
        }

        return listToolTip;
    }

    /**
     * When hasTime is false the result uses the "yyyy-MM-dd" pattern, so its first four characters
     * are the year. When hasTime is true the pattern comes from the Chinese date/time format
     * table.
     */
    private static String getNowDate(boolean hasTime) {
        String format = "yyyy-MM-dd";
        if (hasTime) {
            format = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT[10];
        }

        // The current date is handled as a double and rendered through the table number formatter
        // with the chosen pattern.
        return TableHelper.formatNumber(NumberUtil.getCurrentDateObject(false).doubleValue(), format);
    }

    /**
     * Finds the word that ends at the caret and records both the caret and the word in the shared
     * static fields. Any exception is swallowed and yields null, so callers treat failures like a
     * missing word. The detail flag is not read here.
     */
    public static String getWordString(STWord word, boolean detail) {
        if (word == null) {
            return null;
        }

        try {
            long caret = word.getCaret().getDot();

            // The caret is stored before the word is read, so lastCaretOffset is updated even when
            // reading the text then fails.
            lastCaretOffset = caret;

            long start = TextUtils2.getWordStart(word.getDocument(), caret);

            // A one-character word may be the last character of a 5-character date-with-time
            // prefix. In that case the longer text is used instead of the single character.
            String wordString = isYearInChinse(word, start, caret);

            if (wordString == null) {
                wordString = word.getText(start, caret - start);
            }

            // The word stored here is what the tooltip, list and containment checks compare later.
            lastWordString = wordString;

            return wordString;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * The handler fetched from the document is cast to FieldHandler. If the document returns
     * another type, this cast fails with a ClassCastException while the constructor runs.
     */
    private void init() {
        fieldHandler = (FieldHandler) doc.getHandler(4);

        word = ContentTypeUtil.getActiveWord();
    }

    /**
     * Builds a tab, the created-by label and ": ", an author field, a space, a DATE field, a tab,
     * then the page-number block. View events are paused while these insertions run.
     */
    public static void insertAuthor_Date_Page(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        // Each literal insert is followed by adding its own length to offset, so the next piece
        // lands right after it.
        String sText = space + LetterStrings.createdByText + ": ";
        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        // A field's length is not known in advance, so the next position is taken from the new
        // field's end offset.
        TextSegment f = fieldHandler.insertField(offset, 88, FieldFormatTables.FieldCodeNames[38], new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        doc.insertString(offset, " ", new SimpleAttributeSet());
        offset = offset + 1;

        // The DATE field code gets its date pattern from entry 7 of the captions returned for type
        // -1.
        String value = "DATE \\@ " + TextControlUtil.getCaptionsByType(-1)[7];
        f = fieldHandler.insertField(offset, 76, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        sText = space;
        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();
        // The offset returned by the private insertPage is dropped, because nothing follows the
        // page block here.
        insertPage(doc, fieldHandler, offset);

        word.startViewEvent();
    }

    /**
     * Same parts as insertAuthor_Date_Page without the created-by label, ordered author field,
     * tab, page block, tab, then DATE field.
     */
    public static void insertAuthor_Page_Date(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        TextSegment f = fieldHandler.insertField(offset, 88, FieldFormatTables.FieldCodeNames[38], new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        String sText = space;
        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();
        // insertPage returns the position just past its trailing text, which is where the next tab
        // goes.
        offset = insertPage(doc, fieldHandler, offset);

        sText = space;
        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        String value = "DATE \\@ " + TextControlUtil.getCaptionsByType(-1)[7];
        // The end offset read here is not used further, because the DATE field is the last part.
        fieldHandler.insertField(offset, 76, value, new SimpleAttributeSet()).getEndOffset(doc);

        word.startViewEvent();
    }

    /**
     * Inserts a bold company-property field, a bold literal label followed by a tab, a DATE field,
     * a tab, then the page block.
     */
    public static void insertCompany_Date_Page(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();
        SimpleAttributeSet attr = new SimpleAttributeSet();

        // A separate attribute set is made bold for the field and for the label, so the date and
        // page parts that follow keep plain attributes.
        doc.getAttributeStyleManager().setBold(attr, true);
        String value = "DOCPROPERTY \"Company\"";
        TextSegment f = fieldHandler.insertField(offset, 90, value, attr);
        offset = f.getEndOffset(doc);

        attr = new SimpleAttributeSet();
        doc.getAttributeStyleManager().setBold(attr, true);

        // Inserted with the label in bold. Its length plus the tab is added to offset, so the DATE
        // field starts after the tab.
        String pre = " 机密  ";
        String sText = pre + space;
        doc.insertString(offset, sText, attr);
        offset = offset + sText.length();

        value = "DATE \\@ " + TextControlUtil.getCaptionsByType(-1)[7];
        f = fieldHandler.insertField(offset, 76, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        sText = space;
        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();
        insertPage(doc, fieldHandler, offset);

        word.startViewEvent();
    }

    /**
     * Wraps a FileName field between two tabs. The offset moves past the first tab before the
     * field is inserted, and the closing tab goes at the field's end.
     */
    public static void insertFileName(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        sText = space;

        String value = "FileName";
        offset = offset + sText.length();

        TextSegment f = fieldHandler.insertField(offset, 91, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        // sText still holds the tab here; it was reassigned to the same separator above.
        doc.insertString(offset, sText, new SimpleAttributeSet());
        word.startViewEvent();
    }

    /**
     * Puts a FilePath field and then a FileName field between two tabs. Each field starts at the
     * previous one's end offset, so the two render back to back.
     */
    public static void insertFilePath(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        sText = space;
        String value = "FilePath";
        offset = offset + sText.length();

        TextSegment f = fieldHandler.insertField(offset, 46, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        value = "FileName";

        f = fieldHandler.insertField(offset, 91, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        doc.insertString(offset, sText, new SimpleAttributeSet());
        word.startViewEvent();
    }

    /**
     * Inserts a tab, the FilePath and FileName fields, then a tab with the literal "Page " and the
     * page field from FieldCodeNames[5].
     */
    public static void insertFilePath_Page(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        String value = "FilePath";
        offset = offset + sText.length();

        TextSegment f = fieldHandler.insertField(offset, 46, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        value = "FileName";

        f = fieldHandler.insertField(offset, 91, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        // The page field goes after this combined text, so offset advances by its full length: one
        // tab plus five characters, six in all.
        sText = space + "Page ";
        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        fieldHandler.insertField(offset, 55, FieldFormatTables.FieldCodeNames[5], new SimpleAttributeSet());
        word.startViewEvent();
    }

    /**
     * Inserts the prefix text, a PAGE field and the suffix text, and returns the offset just past
     * the suffix. The fixed advances of 2 and 3 match the lengths of the two literal strings, so
     * editing either string requires changing the matching number.
     */
    private static long insertPage(Document2 doc, FieldHandler fieldHandler, long offset) {

        doc.insertString(offset, "第 ", new SimpleAttributeSet());
        // The prefix is two characters long: one CJK character and a space.
        offset = offset + 2;

        TextSegment f = fieldHandler.insertField(offset, 55, "PAGE", new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        doc.insertString(offset, " 页 ", new SimpleAttributeSet());
        // The suffix is three characters long: a space, one CJK character and a space.
        offset = offset + 3;

        return offset;
    }

    /**
     * Public variant for a bare page number: tab, page block, tab. It reuses the private helper's
     * returned offset to place the closing tab.
     */
    public static void insertPage(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        offset = insertPage(word.getDocument(), fieldHandler, offset);

        sText = space;
        doc.insertString(offset, sText, new SimpleAttributeSet());
        word.startViewEvent();
    }

    /**
     * Inserts a tab with "Page ", the page field, a tab, then the FilePath and FileName fields, in
     * that order.
     */
    public static void insertPage_FilePath(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space + "Page ";
        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        TextSegment f = fieldHandler.insertField(offset, 55, FieldFormatTables.FieldCodeNames[5], new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        sText = space;
        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        String value = "FilePath";

        f = fieldHandler.insertField(offset, 46, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        value = "FileName";

        fieldHandler.insertField(offset, 91, value, new SimpleAttributeSet()).getEndOffset(doc);
        word.startViewEvent();
    }

    /**
     * Inserts a tab, the page block, a literal separator, a total-pages field from
     * FieldCodeNames[48], then the suffix and a tab.
     */
    public static void insertPage_Pages(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        offset = insertPage(doc, fieldHandler, offset);

        // This separator is four characters long: a comma, a space, one CJK character and a space.
        // offset advances by sText.length(), so it stays in step with the text.
        sText = ", 共 ";
        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        TextSegment f = fieldHandler.insertField(offset, 98, FieldFormatTables.FieldCodeNames[48], new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        // Last piece, so offset is not advanced after inserting it.
        sText = " 页 " + space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        word.startViewEvent();
    }

    /**
     * Inserts a tab, the page block, a tab, then a FileName field.
     */
    public static void insertPage_WorkBookName(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        offset = insertPage(doc, fieldHandler, offset);

        sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        String value = "FileName";

        fieldHandler.insertField(offset, 91, value, new SimpleAttributeSet()).getEndOffset(doc);
        word.startViewEvent();
    }

    /**
     * Inserts a tab, the page block, a tab, then a WorksheetName field, with no trailing
     * separator.
     */
    public static void insertPage_sheetName(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        offset = insertPage(doc, fieldHandler, offset);

        sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        String value = "WorksheetName";

        fieldHandler.insertField(offset, 49, value, new SimpleAttributeSet());
        word.startViewEvent();
    }

    /**
     * Inserts a WorksheetName field between two tabs.
     */
    public static void insertSheetName(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        String value = "WorksheetName";

        TextSegment f = fieldHandler.insertField(offset, 49, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        word.startViewEvent();
    }

    /**
     * Inserts a WorksheetName field, a tab, a bold company-property field, the bold label with a
     * tab, then the page block. Unlike insertCompany_Date_Page, there is no DATE field.
     */
    public static void insertSheetName_Company_Page(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String value = "WorksheetName";

        TextSegment f = fieldHandler.insertField(offset, 49, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        SimpleAttributeSet attr = new SimpleAttributeSet();
        doc.getAttributeStyleManager().setBold(attr, true);
        value = "DOCPROPERTY \"Company\"";
        f = fieldHandler.insertField(offset, 90, value, attr);
        offset = f.getEndOffset(doc);

        attr = new SimpleAttributeSet();
        doc.getAttributeStyleManager().setBold(attr, true);
        String pre = " 机密  ";
        sText = pre + space;
        doc.insertString(offset, sText, attr);
        offset = offset + sText.length();
        insertPage(doc, fieldHandler, offset);
        word.startViewEvent();
    }

    /**
     * Inserts a tab, a WorksheetName field, a tab, then the page block.
     */
    public static void insertSheetName_Page(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        String value = "WorksheetName";

        TextSegment f = fieldHandler.insertField(offset, 49, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();
        insertPage(doc, fieldHandler, offset);
        word.startViewEvent();
    }

    /**
     * Inserts a tab, a FileName field, a tab, then the page block.
     */
    public static void insertWorkBookName_Page(STWord word, FieldHandler fieldHandler, long offset) {
        word.stopViewEvent();
        Document2 doc = word.getDocument();

        String sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();

        String value = "FileName";

        TextSegment f = fieldHandler.insertField(offset, 91, value, new SimpleAttributeSet());
        offset = f.getEndOffset(doc);

        sText = space;

        doc.insertString(offset, sText, new SimpleAttributeSet());
        offset = offset + sText.length();
        insertPage(doc, fieldHandler, offset);
        word.startViewEvent();
    }

    /**
     * Decides whether the word before the caret should trigger AutoText. As a side effect, the
     * call refreshes lastWordString and lastCaretOffset through getWordString. Any exception, such
     * as an empty word making charAt fail, results in false.
     */
    public static boolean isAutoTextEntry(STWord word, boolean isCheck) {
        if (word == null) {
            return false;
        }

        try {
            String wordString = getWordString(word, isCheck);

            if (wordString == null) {
                return false;
            }

            // Minimum lengths differ by first character. A word starting with an ASCII or
            // full-width digit or letter needs at least 4 characters; any other word needs at
            // least 2.
            char tempChar = wordString.charAt(0);
            boolean isDigitOrLetter = isDigit(tempChar) || isLetter(tempChar);
            // A 4-digit year typed as "yyyy" passes this check with length 4 and can then match
            // the date-only prefix below.
            if (isDigitOrLetter && wordString.length() < 4) {
                return false;
            } else if (!isDigitOrLetter && wordString.length() < 2) {
                return false;
            }

            // isDefaultDate matches only a word equal to the whole 5-character date-time prefix or
            // 4-character date prefix, not a shorter part of it.
            if (isDefaultDate(wordString, true)) {
                return true;
            }

            if (isDefaultDate(wordString, false)) {
                return true;
            }

            Vector<String> list = AutoCorrect.getSymbolList(false);

            for (int i = 0, size = list.size(); i < size; i++) {
                String sTemp = (String) list.get(i);
                // An entry matches when it starts with the word, is not the page label, and leaves
                // at least two characters still to type. For a 4-character word, a 6-character
                // entry passes (4 < 5) but a 5-character entry does not (4 < 4 is false).
                if (sTemp.length() >= wordString.length() && !sTemp.equals(LetterStrings.pageText) && wordString.equals(sTemp.substring(0, wordString.length())) && wordString.length() < sTemp.length() - 1) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Unlike isDefaultDate, this accepts any prefix of up to four characters. A 2-character word
     * is compared with the first two characters of the date-only string.
     */
    private boolean isCurDate(String word) {
        if (nowDate == null) {
            nowDate = getNowDate(false);
        }

        if (nowDate == null || nowDate.length() < 4) {
            return false;
        }

        // Math.min keeps a word shorter than four characters from being compared with the full
        // 4-character prefix. A word longer than four can never equal the prefix, so it fails.
        String tempStr = nowDate.substring(0, Math.min(4, word.length()));

        return word.equals(tempStr);
    }

    /**
     * Both date strings are computed once and then reused from the static caches. Only an exact
     * match with the first 4 characters (date only) or the first 5 (date and time) returns true.
     */
    private static boolean isDefaultDate(String word, boolean hasTime) {
        if (nowDate == null) {
            nowDate = getNowDate(false);
        }

        if (hasTime && nowDetailDate == null) {
            nowDetailDate = getNowDate(true);
        }

        String nowDate = (!hasTime) ? AutoTextHandler.nowDate : nowDetailDate;
        if (nowDate == null) {
            return false;
        }

        // The prefix length depends on hasTime: 4 for the date-only string, 5 for the date-time
        // string.
        String tempStr = nowDate.substring(0, ((!hasTime) ? 4 : 5));

        if (word.equals(tempStr)) {
            return true;
        }

        return false;
    }

    /**
     * Accepts both ASCII digits and their full-width forms.
     */
    private static boolean isDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= '０' && c <= '９');
    }

    /**
     * Accepts ASCII letters of both cases and the full-width Latin letter ranges.
     */
    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= 'ａ' && c <= 'ｚ') || (c >= 'Ａ' && c <= 'Ｚ');
    }

    /**
     * Like isAutoTextEntry, but it matches against the encoded content list, needs only 2
     * characters for any first character, and may shorten the word. The list is checked before
     * getWordString runs, so when the list is null or empty the shared word and caret are not
     * refreshed.
     */
    public static boolean isListTextEntry(STWord word, boolean isCheck) {
        if (word == null) {
            return false;
        }

        try {
            // When this list is null or empty the method returns false without reading the word.
            Vector list = getEncodeContent();
            if (list == null || list.size() <= 0) {
                return false;
            }

            String wordString = getWordString(word, isCheck);

            if (wordString == null) {
                return false;
            }

            char tempChar = wordString.charAt(0);
            boolean isDigitOrLetter = isDigit(tempChar) || isLetter(tempChar);
            // Both branches require at least two characters, so the digit/letter flag only matters
            // for the stripping loop below.
            if (isDigitOrLetter && wordString.length() < 2) {
                return false;
            } else if (!isDigitOrLetter && wordString.length() < 2) {
                return false;
            }

            boolean isExist = false;

            for (int i = 0, size = list.size(); i < size; i++) {
                String sTemp = (String) list.get(i);
                if (sTemp.length() >= wordString.length() && wordString.equals(sTemp.substring(0, wordString.length())) && wordString.length() < sTemp.length() - 1) {
                    isExist = true;
                    break;
                }
            }

            // For a word that starts with neither a digit nor a letter, leading characters are
            // dropped one by one until a match is found or one character remains. "#ab" is tried
            // as "#ab", then "ab"; the loop stops once "b" is reached. Each shorter form is
            // written to lastWordString, so tooltips use the trimmed word.
            while (wordString != null && !isExist && !isDigitOrLetter && wordString.length() > 1) {
                wordString = wordString.substring(1);
                lastWordString = wordString;
                for (int i = 0, size = list.size(); i < size; i++) {
                    String sTemp = (String) list.get(i);
                    if (sTemp.length() >= wordString.length() && wordString.equals(sTemp.substring(0, wordString.length())) && wordString.length() < sTemp.length() - 1) {
                        isExist = true;
                        break;
                    }
                }
            }

            return isExist;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Used by getWordString when the word before the caret is a single character. If the four
     * characters before it also form a word, it returns those five characters when they equal the
     * date-time prefix; otherwise it returns null. Exceptions yield null.
     */
    protected static String isYearInChinse(STWord word, long start, long end) {
        try {
            Document2 doc = word.getDocument();
            // Only a one-character span qualifies; longer words are handled by the normal word
            // text.
            if (end - start != 1) {
                return null;
            }

            Object root1 = doc.getRoot(start);
            Object root2 = doc.getRange(start);

            if (root1 == null || root2 == null) {
                return null;
            }

            long areaStart = doc.getAreaStartOffset(start);
            // At least four characters must exist between the area start and the word, so reading
            // five characters from wordStart stays inside the same area.
            if (start - areaStart < 4) {
                return null;
            }

            long wordStart = WpTextUtils.getWordStart(word, start);

            // The earlier word must start exactly four characters back, giving a 5-character
            // candidate that is compared with the 5-character date-time prefix.
            if (start - wordStart == 4) {
                String word1 = word.getText(wordStart, 5);
                boolean isDate = AutoTextHandler.isDefaultDate(word1, true);
                if (isDate) {
                    return word1;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Replaces the whole content of tipWord with the tooltip and an Enter hint. tipWord is left
     * untouched when no tooltip is found.
     */
    public static void putToolTipToTipWord(STWord word, long offset, STWord tipWord) {
        String tip = getAutoTextToolTip(word, false);

        if (tip == null) {
            return;
        }

        tip = tip + "  (按 Enter 插入)";

        Document2 doc = tipWord.getDocument();
        // The tip document is cleared before inserting, so an earlier tip never stays in front of
        // the new one.
        doc.remove(0, doc.getLength(0));

        tipWord.insert(tip, 0);
    }

    /**
     * Drops the instance references only; the static word, caret and date caches are kept.
     */
    @Override
    public void dispose() {
        this.formatedDate = null;
        this.formatedTime = null;
        this.doc = null;
        this.word = null;
        this.fieldHandler = null;
        this.field = null;
        this.pageField = null;
    }

    @Override
    public Document2 getDocument() {
        return null;
    }

    public int getHandlerType() {
        return 11;
    }

    public long getLastCaretOffset() {
        return lastCaretOffset;
    }

    /**
     * Writes the static field, so the change is seen through every instance and by isNextCaret.
     */
    public void setLastCaretOffset(long lastCaretOffset) {
        this.lastCaretOffset = lastCaretOffset;
    }

    /**
     * Expands one AutoText word at offset and returns the position just after everything it
     * inserted. Known labels (page, author, confidential, created-by/on, file name, file and path,
     * last printed, last saved, page X of Y, sheet name) become fields with surrounding text; any
     * other word is inserted as plain text. attr must be a SimpleAttributeSet, or the cast below
     * throws.
     */
    public long insert(long offset, String word, AttributeSet2 attr) {
        AWHandler awHandler = (AWHandler) this.doc.getHandler(21);
        // When the offset lies in an adjust-width run, the pre-edit state is recorded first and
        // attribute 16428 is stripped from attr. The run is then updated by handlerAfterPaste
        // after the insert.
        boolean isInAWLeaf = awHandler.isInAdjustWidthLeaf(offset) >0;
        if (isInAWLeaf) {
            awHandler.recordPreEidtingInfo(this.word, this.doc, offset, 0);
            if(attr instanceof SimpleAttributeSet) {
                ((SimpleAttributeSet)attr).removeAttr(16428);
            }
        }

        // Header and footer are looked up at the offset; only their sheets decide whether
        // headFootAttrSet gets tab stops.
        ComposeElement headerE = (ComposeElement) doc.getHeader(offset);
        ComposeElement footerE = (ComposeElement) doc.getFooter(offset);
        AttributeStyleManager styleManager = (AttributeStyleManager)this.doc.getAttributeStyleManager();
        // All literal text below uses attrSet, taken from attr after any adjust-width attribute
        // has been removed.
        SimpleAttributeSet attrSet = ((SimpleAttributeSet) attr).copy();

        // Tab stops at 207.65 and 415.35 are set only when the header's, or else the footer's,
        // sheet type is 265537; otherwise the set stays empty. The header is checked first.
        SimpleAttributeSet headFootAttrSet = new SimpleAttributeSet();
        if(headerE != null) {
            if(headerE.getSheet().resolveStyleId() == 265537) { // choice: 265537 is a sheet type; HeaderFooterBase.isEmptySlot tests ele.getSheet().getType() == 265537 on a header/footer element
                styleManager.setTabset(headFootAttrSet, AttributeTextBuilder.appendAttributes(AttributeTextBuilder.buildAttributes(207.65f, 1, 0), 415.35f,  2, 0));
            }
        } else if(footerE != null) {
            if(footerE.getSheet().resolveStyleId() == 265537) { // choice: as the header test above
                styleManager.setTabset(headFootAttrSet, AttributeTextBuilder.appendAttributes(AttributeTextBuilder.buildAttributes(207.65f, 1, 0), 415.35f,  2, 0));
            }
        }

        // Page label: inserts a page field, then adds "- " before it and " -" after it. The
        // returned offset is just past the closing " -".
        if (word.equalsIgnoreCase(LetterStrings.pageText)) {
            this.field = this.fieldHandler.insertField(offset, 55, FieldFormatTables.FieldCodeNames[5]);
            // The text before the field is inserted at the field's start, which shifts the field.
            // Its end is therefore re-read afterwards instead of reused.
            offset = this.field.getStartOffset(doc);

            String sText = "- ";
            this.doc.insertString(offset, sText, attrSet);
            sText = " -";
            // The end is read after the leading text is inserted, so it already includes that
            // shift.
            offset = this.field.getEndOffset(doc);
            this.doc.insertString(offset, sText, attrSet);
            offset = offset + sText.length();
        } else if (word.equalsIgnoreCase(LetterStrings.authorText)) {
            this.pageField = this.fieldHandler.insertField(offset, 55, FieldFormatTables.FieldCodeNames[5]);
            offset = this.pageField.getStartOffset(doc);

            // Inserting at the page field's start pushes the page field to the right; everything
            // up to the second tab is then placed between the two fields.
            this.field = this.fieldHandler.insertField(offset, 88, FieldFormatTables.FieldCodeNames[38]);
            offset = this.field.getEndOffset(doc);

            String sText = "\t";
            this.doc.insertString(offset, sText, attrSet);
            offset = offset + sText.length();
            sText = "第 ";
            this.doc.insertString(offset, sText, attrSet);
            offset = offset + 2;

            // This space sits between the prefix and the page field. offset is not advanced,
            // because the next position comes from the page field's end.
            sText = " ";
            this.doc.insertString(offset, sText, attrSet);

            // Re-read after all the insertions before the page field, which moved it.
            offset = this.pageField.getEndOffset(doc);
            sText = " ";
            this.doc.insertString(offset, sText, attrSet);
            offset = offset + 1;
            sText = " 页 ";
            this.doc.insertString(offset, sText, attrSet);
            offset = offset + 3;

            sText = "\t";
            // Tab stops for header/footer layouts are applied to the paragraph before the tab that
            // jumps to the date is inserted.
            doc.setParagraphAttributes(offset, 1, headFootAttrSet);
            this.doc.insertString(offset, sText, attrSet);
            offset = offset + 1;
            String value = "DATE \\@ " + ContentTypeUtil.getDateFormat(false);

            this.field = this.fieldHandler.insertField(offset, 76, value);
            offset = this.field.getEndOffset(doc);
        } else if (word.equalsIgnoreCase(LetterStrings.confidText)) {
            this.pageField = this.fieldHandler.insertField(offset, 55, FieldFormatTables.FieldCodeNames[5]);
            offset = this.pageField.getStartOffset(doc);

            String sText = "机密  ";
            this.doc.insertString(offset, sText, attrSet);
            // The label is four characters long (two CJK characters and two spaces), hence the
            // advance of 4.
            offset = offset + 4;

            sText = "\t";
            this.doc.insertString(offset, sText, attrSet);
            offset = offset + 1;
            sText = "第 ";
            StringBuffer sb = new StringBuffer();
            sb.append(sText);
            sb.append(" ");
            // offset is not advanced past this text, because the next step jumps to the page
            // field's re-read end.
            this.doc.insertString(offset, sb.toString(), attrSet);

            offset = this.pageField.getEndOffset(doc);
            sb = new StringBuffer();
            sb.append(" ");
            sb.append(" 页 ");
            this.doc.insertString(offset, sb.toString(), attrSet);
            // The text inserted here is four characters: a space, then a space, one CJK character
            // and a space.
            offset = offset + 4;

            sText = "\t";
            doc.setParagraphAttributes(offset, 1, headFootAttrSet);
            this.doc.insertString(offset, sText, attrSet);
            offset = offset + 1;
            String value = "DATE \\@ " + ContentTypeUtil.getDateFormat(false);

            this.field = this.fieldHandler.insertField(offset, 76, value);
            offset = this.field.getEndOffset(doc);
            // Paragraph attributes are applied again at the position after the DATE field, as well
            // as before the tab.
            doc.setParagraphAttributes(offset, 1, headFootAttrSet);
        } else if (word.equalsIgnoreCase(LetterStrings.createdByText)) {
            String sText = LetterStrings.createdByText + ":";
            this.doc.insertString(offset, sText + " ", attrSet);
            offset = offset + sText.length() + 1;
            this.field = this.fieldHandler.insertField(offset, 88, FieldFormatTables.FieldCodeNames[38]);
            offset = this.field.getEndOffset(doc);
        } else if (word.equalsIgnoreCase(LetterStrings.createdOnText)) {
            String sText = LetterStrings.createdOnText + ":";
            this.doc.insertString(offset, sText + " ", attrSet);
            offset = offset + sText.length() + 1;
            // The creation-date field carries a quoted date pattern, while the DATE fields in the
            // page branches use an unquoted one.
            String value = "CREATEDATE \\@ \"" + ContentTypeUtil.getDateFormat(true) + "\"";
            this.field = this.fieldHandler.insertField(offset, 75, value);
            offset = this.field.getEndOffset(doc);
        } else if (word.equalsIgnoreCase(LetterStrings.filenameText)) {
            this.field = this.fieldHandler.insertField(offset, 91, FieldFormatTables.FieldCodeNames[41]);
            offset = this.field.getEndOffset(doc);
        } else if (word.equalsIgnoreCase(LetterStrings.fAndPText)) {
            this.field = this.fieldHandler.insertField(offset, 92, FieldFormatTables.FieldCodeNames[42]);
            offset = this.field.getEndOffset(doc);
        } else if (word.equalsIgnoreCase(LetterStrings.lastPText)) {
            String sText = LetterStrings.lastPText + ":";
            this.doc.insertString(offset, sText + " ", attrSet);
            offset = offset + sText.length() + 1;
            String value = "PRINTDATE \\@ \"" + ContentTypeUtil.getDateFormat(true) + "\"";
            this.field = this.fieldHandler.insertField(offset, 78, value);
            offset = this.field.getEndOffset(doc);
        } else if (word.equalsIgnoreCase(LetterStrings.lastSText)) {
            String sText = LetterStrings.lastSText + ":";
            this.doc.insertString(offset, sText + " ", attrSet);
            offset = offset + sText.length() + 1;
            this.field = this.fieldHandler.insertField(offset, 96, FieldFormatTables.FieldCodeNames[46]);
            offset = this.field.getEndOffset(doc);
        } else if (word.equalsIgnoreCase(LetterStrings.pageXyText)) {
            String value = "第 ";
            this.pageField = this.fieldHandler.insertField(offset, 55, FieldFormatTables.FieldCodeNames[5]);
            offset = this.pageField.getStartOffset(doc);

            String sText = " ";
            StringBuffer sb = new StringBuffer();
            sb.append(value);
            sb.append(sText);

            // Placed at the page field's start, so the field moves right by the length of this
            // text.
            this.doc.insertString(offset, sb.toString(), attrSet);

            // Re-read after the prefix moved the field; the middle text goes at its current end.
            offset = this.pageField.getEndOffset(doc);

            sb = new StringBuffer();

            sb.append(sText);
            sb.append(" 页 ");
            sb.append(sText);
            sb.append(" 共 ");
            sb.append(sText);

            this.doc.insertString(offset, sb.toString(), attrSet);

            // offset advances by the exact length of the built text, so the total-pages field
            // follows it directly.
            offset = offset + sb.toString().length();
            this.field = this.fieldHandler.insertField(offset, 98, FieldFormatTables.FieldCodeNames[48]);
            offset = this.field.getEndOffset(doc);

            sb = new StringBuffer();

            sb.append(sText);
            sb.append(" 页 ");

            this.doc.insertString(offset, sb.toString(), attrSet);
            offset = offset + sb.toString().length();
        } else if (word.equalsIgnoreCase(LetterStrings.sheetNameText)) {
            String value = "WorksheetName";
            this.field = this.fieldHandler.insertField(offset, 49, value);
            offset = this.field.getEndOffset(doc);
        } else {
            // Words that match no label are inserted verbatim and offset advances by their length.
            this.doc.insertString(offset, word, attrSet);
            offset = offset + word.length();
        }

        // Completes the adjust-width handling started above, once every piece has been inserted.
        if (isInAWLeaf) {
            awHandler.handlerAfterPaste(this.word, 0);
        }

        // For plain text this is offset plus the word's length; for field branches it is the end
        // of the last inserted field or text.
        return offset;
    }

    /**
     * Replaces the selection with a DATE field built from formatedDate. Edits happen inside a
     * compound edit opened before view events stop, and are then reported as one undoable edit.
     */
    public void insertHFDate() {
        long startOffset = this.word.getCaret().getMark();
        long endOffset = this.word.getCaret().getDot();

        this.word.initActiveCompoundEdit();
        this.word.stopViewEvent();

        // Mark and dot can be in either order, so the lower one is the removal start and their
        // distance is its length. With mark 12 and dot 7, five characters from 7 are removed and
        // the field goes at 7.
        if (startOffset != endOffset) {
            this.doc.remove(Math.min(startOffset, endOffset), Math.abs(endOffset - startOffset));
            startOffset = Math.min(startOffset, endOffset);
        }

        // The field code is built from formatedDate, which this instance does not set itself.
        String value = "DATE \\@ " + this.formatedDate;

        this.fieldHandler.insertField(startOffset, 76, value);

        this.word.startViewEvent();
        this.word.fireUndoableEditUpdate(CommandLabels.DATA_FIELD);
    }

    /**
     * Same steps as insertHFDate, but it inserts the page field from FieldCodeNames[5] and reports
     * the page-number command label.
     */
    public void insertHFPage() {
        long startOffset = this.word.getCaret().getMark();
        long endOffset = this.word.getCaret().getDot();

        this.word.initActiveCompoundEdit();

        this.word.stopViewEvent();

        if (startOffset != endOffset) {
            this.doc.remove(Math.min(startOffset, endOffset), Math.abs(endOffset - startOffset));
            startOffset = Math.min(startOffset, endOffset);
        }

        this.fieldHandler.insertField(startOffset, 55, FieldFormatTables.FieldCodeNames[5]);

        this.word.startViewEvent();
        this.word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGE_NUMBER);
    }

    /**
     * Same steps as insertHFDate, but it inserts the total-pages field from FieldCodeNames[48].
     */
    public void insertHFPages() {
        long startOffset = this.word.getCaret().getMark();
        long endOffset = this.word.getCaret().getDot();

        this.word.initActiveCompoundEdit();

        this.word.stopViewEvent();

        if (startOffset != endOffset) {
            this.doc.remove(Math.min(startOffset, endOffset), Math.abs(endOffset - startOffset));
            startOffset = Math.min(startOffset, endOffset);
        }

        this.fieldHandler.insertField(startOffset, 98, FieldFormatTables.FieldCodeNames[48]);

        this.word.startViewEvent();
        this.word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGES_NUMBER);
    }

    /**
     * Same steps as insertHFDate, but it inserts a TIME field with the pattern held in
     * formatedTime.
     */
    public void insertHFTime() {
        long startOffset = this.word.getCaret().getMark();
        long endOffset = this.word.getCaret().getDot();

        this.word.initActiveCompoundEdit();
        this.word.stopViewEvent();

        if (startOffset != endOffset) {
            this.doc.remove(Math.min(startOffset, endOffset), Math.abs(endOffset - startOffset));
            startOffset = Math.min(startOffset, endOffset);
        }

        String value = "TIME \\@ " + this.formatedTime;

        this.fieldHandler.insertField(startOffset, 80, value);

        this.word.startViewEvent();
        this.word.fireUndoableEditUpdate(CommandLabels.TIME_FIELD);
    }

    /**
     * Checks whether lastWordString still begins the current date or any symbol entry. There is no
     * length rule or page-label exclusion here, so it is looser than isAutoTextEntry.
     */
    public boolean isContainWordString(STWord word) {
        if (lastWordString.equals("")) {
            return false;
        }

        if (isCurDate(lastWordString)) {
            return true;
        }

        Vector<String> list = AutoCorrect.getSymbolList(false);

        for (int i = 0, size = list.size(); i < size; i++) {
            String sTemp = (String) list.get(i);
            // startsWith already implies the length check; an entry equal to the word also counts.
            if (sTemp.length() >= lastWordString.length() && sTemp.startsWith(lastWordString)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the caret is exactly one position after the caret recorded by the last
     * getWordString call. For example, a recorded offset of 10 and a dot of 11 give true.
     */
    public boolean isNextCaret(STWord word) {
        long caret = word.getCaret().getDot();
        return caret - 1 == lastCaretOffset;
    }

    /**
     * Inserts at the field's start the AutoText result of value, or a bold error message when it
     * cannot be resolved. attrSet must be a SimpleAttributeSet, because it is cast for bolding and
     * again inside insert.
     */
    public void precessError(String value, AttributeSet2 attrSet, TextSegment field) {
        String autoText = autoTextResult(value);

        // An empty resolved text takes precedence; the index check runs only for non-empty text.
        if (autoText.equals("")) {
            this.doc.getAttributeStyleManager().setBold((SimpleAttributeSet) attrSet, true);
            autoText = AUTOTEXTERRORINFOR;
        } else if (FieldUtility.getAutoTextEntryIndex(value) == -1) {
            this.doc.getAttributeStyleManager().setBold((SimpleAttributeSet) attrSet, true);
            autoText = AUTOTEXTERRORINFOR1;
        }

        this.offset = field.getStartOffset(this.doc); // choice: the field's offset read as its start

        // A fresh handler for the same document is used, so insert runs with a newly fetched field
        // handler and the active word.
        new AutoTextHandler(this.doc).insert(offset, autoText, attrSet);
    }
}
