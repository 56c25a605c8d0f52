/*
 * Builds, replaces and refreshes table-of-contents fields (fields of type 86) in a Document2.
 * insertToc uses getTocStartOffset to pick the insertion point. That step may ask the user, remove
 * the selection or remove an existing field. It then inserts an empty type-86 field at the start
 * of a paragraph. tocResult reads the field code, and createBookmarks walks the paragraphs of area
 * 0 to build a flat list of hidden bookmarks paired with style IDs. getEntry then turns each
 * bookmark into entry text, and all entries are inserted in one batch with their hyperlink and
 * page-reference child fields. setUpdateInfo records in the shared vec whether each field needs a
 * full rebuild (2) or only a page refresh (1). update reads and removes that record, so
 * setUpdateInfo must run first for type 1 to apply.
 */
package emo.wp.funcs.indexandtoc;

import emo.wp.funcs.wpshape.WPShapeUtil;
import com.android.a.a.x;

import app.ui.widget.CharFormat;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.interfacekit.table.TableUtils;
import emo.editor.control.EditableObject;
import emo.i.i.document.DocumentHolder;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.resource.error.IndexStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.edit.TextRun;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.wp.control.AttrApplier;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.layout.DocumentView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class TOCHandler implements DocumentHolder {

    /**
     * Document that every offset, bookmark and field in this handler refers to; dispose sets it to
     * null, after which every other method would fail.
     */
    private Document2 doc;
    /**
     * Shared scratch view context read by isHiddenForView2 and isHiddenRange; setDocAttr refills
     * it with the current view and markup mode before each walk that tests visibility.
     */
    private LayoutContext docAttr;
    /**
     * Scratch paragraph context used only by createBMForPara, which resets it and sets its draft
     * type just before calling isHiddenRange.
     */
    private ParagraphAttributes pageAttr;
    /**
     * Flat list of (TextSegment, Integer type) pairs written by setUpdateInfo and consumed pair by
     * pair by update; stays null until the first setUpdateInfo call.
     */
    private Vector vec;

    /**
     * 控制文档生成目录结构
     */
    public TOCHandler(Document2 doc) {
        this.doc = doc;
        docAttr = new LayoutContext();
        pageAttr = new ParagraphAttributes();
    }

    /**
     * Fallback used when the paragraph's own style did not match. It scans p's sibling leaves in
     * order, keeping st as the running offset of the current leaf from p's start. The range starts
     * at the first leaf whose based style name equals styleName and is extended to every later
     * matching leaf. It ends at the first visible, non-blank leaf of another style. Example:
     * leaves "  " (other style), "Intro" (matching), "x" (other style); the blank leaf is passed
     * over, "Intro" sets both ends, and "x" ends the scan.
     */
    private void createBMForLeaf(Paragraph p, Vector bmks, String styleName) {
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        Paragraph neighbours[] = ElementTreeUtil.siblingElements(doc, p);
        long startOffset = -1;
        long endOffset = -1;
        long st = 0;
        for (int i = 0; i < neighbours.length; i++) {
            // The null check makes an unnamed style count as a mismatch instead of throwing on
            // equals.
            if (styleManager.getStyleName(styleManager.getBasedStyle(neighbours[i].getAttributes())) != null
                    && styleManager.getStyleName(styleManager.getBasedStyle(neighbours[i].getAttributes())).equals(styleName)) {
                if (startOffset == -1) {
                    // The start is taken only from the first matching leaf, while the end is
                    // overwritten on each match, so the range reaches the end of the last matching
                    // leaf before the break.
                    startOffset = doc.getLeafStartOffset(p.getStartOffset(doc) + st);
                }
                endOffset = doc.getLeafEndOffset(p.getStartOffset(doc) + st);
            } else {
                // Hidden leaves and whitespace-only leaves of another style do not end the run, so
                // a heading split by a hidden or blank run still yields one range.
                if (!styleManager.isHiddenForView2(neighbours[i].getAttributes(), p.getAttributes(), docAttr, false)) {
                    String s = String.valueOf(((LeafElement) neighbours[i]).getChars());
                    if (s.trim().length() > 0) {
                        break;
                    }
                }
            }
            st += neighbours[i].getLength(doc);
        }
        // When nothing matched, no bookmark is added; createBookmarks compares the vector size to
        // decide whether to append a style ID, so the Bookmark/ID pairs stay aligned.
        if (startOffset != -1) {
            long ff = getStartBookmark(startOffset, endOffset);
            BookmarkHandler bmValue = (BookmarkHandler) doc.getHandler(0);
            bmks.add(bmValue.createHideBookmark(ff, endOffset, 2));
        }
    }

    /**
     * Adds one hidden bookmark for a whole paragraph. When the visible text is non-blank after
     * filterChar and trim, the range runs from the paragraph start to its end minus one, which
     * leaves out the final paragraph character. When the text is blank, a zero-length bookmark is
     * made at the first visible leaf, but only if the paragraph is not hidden and shows a list
     * number. A blank, unnumbered paragraph therefore produces no entry.
     */
    private void createBMForPara(Paragraph p, Vector bmks) {
        String s = getParagraphNotHiddenText(doc, p);
        char x[] = filterChar(s.toCharArray());
        s = new String(x);
        s = FUtilities.trim(s);
        long startOffset = -1;
        long endOffset = -1;
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        if (s.length() > 0) {
            startOffset = p.getStartOffset(doc);
            endOffset = p.getEndOffset(doc) - 1;
        } else {
            // isHiddenRange reads both docAttr and pageAttr, so both are refilled here before the
            // call.
            setDocAttr();
            pageAttr.reset();
            pageAttr.draftType = styleManager.getDraftType((AttributeSet2) doc);
            boolean isHidden = ViewUtil.isHiddenRange(doc, styleManager, docAttr, pageAttr, p);
            if (isHidden || styleManager.getShowBNIndex(p) < 0) {
                startOffset = -1;
                endOffset = -1;
            } else {
                // st adds up the lengths of the leading hidden leaves, so the empty bookmark sits
                // on the first visible one; example: hidden leaves of lengths 3 and 2 put it at
                // paragraph start + 5.
                long st = 0;
                Paragraph neighbours[] = ElementTreeUtil.siblingElements(doc, p);
                for (int i = 0; i < neighbours.length; i++) {
                    if (styleManager.isHiddenForView2(neighbours[i].getAttributes(), p.getAttributes(), docAttr, false)) {
                        st += neighbours[i].getLength(doc);
                    } else {
                        break;
                    }
                }
                startOffset = p.getStartOffset(doc) + st;
                endOffset = startOffset;
            }
        }
        if (startOffset != -1) {
            long ff = getStartBookmark(startOffset, endOffset);
            BookmarkHandler bmValue = (BookmarkHandler) doc.getHandler(0);
            bmks.add(bmValue.createHideBookmark(ff, endOffset, 2));
        }

    }

    /**
     * Returns a flat Vector that alternates Bookmark and Integer style ID (19 to 27 from
     * getTOCStyleID). tocResult reads size / 2 as the entry count and relies on this even/odd
     * layout. Paragraphs are visited in document order up to the end of area 0, so the entries
     * come out in that order.
     */
    private Vector createBookmarks(String fieldCode) {
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        Vector bmks = new Vector();
        int[] outline = FieldUtility.getStyle(fieldCode);
        String[][] otherStyle = FieldUtility.getOtherStyles(fieldCode);
        String styles[] = getStyles(outline, otherStyle, styleManager);
        // When hasOutline is true, paragraphs are matched by their outline level against the
        // outline array. Otherwise they are matched by based-style name against the name/level
        // pairs in styles. Either way, a paragraph that does not match falls through to the
        // leaf-level check below.
        boolean needLevelInfo = FieldUtility.hasOutline(fieldCode);
        setDocAttr();
        int level;
        long endOffset = doc.getAreaEndOffset(0);
        ElementCursor cursor = doc.getParagraphPath(0), startCursor;
        startCursor = cursor;
        // The cursor is advanced before p is processed. startCursor keeps the last non-null cursor
        // so it can be recycled after the loop ends.
        while (cursor != null && cursor.getStartOffset2() < endOffset) {
            Paragraph p = cursor.getElement();
            cursor = cursor.next();
            if (cursor != null) {
                startCursor = cursor;
            }
            // A one-character paragraph inside a spanning table cell is skipped entirely,
            // including the leaf fallback.
            if (p.getLength(doc) == 1 && TableUtils.isInSpanningCell(p.getStartOffset(doc), doc)) {
                continue;
            }
            AttributeSet2 attr = p.getAttributes(); // 获取段落属性集和
            level = styleManager.getParaLevel(p);
            String styleName = styleManager.getStyleName(styleManager.getBasedStyle(attr));
            boolean parDone = false;
            int index = 0;
            // oSize is captured before createBMForPara so that a style ID is appended only when a
            // bookmark was actually added, keeping each ID next to its Bookmark.
            int oSize = bmks.size();
            if (!needLevelInfo) {
                if ((index = searchStyle(styles, styleName)) >= 0) {
                    parDone = true;
                    createBMForPara(p, bmks);
                    if (oSize != bmks.size()) {
                        int i;
                        try {
                            // styles holds names at even indexes and level strings at the
                            // following odd index; a non-numeric level falls back to 1. Example: a
                            // match paired with "2" gives getTOCStyleID(2) = 20, while a pair with
                            // "x" gives 1 and so 19.
                            i = Integer.valueOf(styles[searchStyle(styles, styleName) + 1]).intValue();
                        } catch (NumberFormatException ex) {
                            i = 1;
                        }
                        bmks.add(new Integer(getTOCStyleID(i)));
                    }
                }
            } else {
                // Arrays.binarySearch requires outline in ascending order; a level not found in it
                // leaves parDone false, so the leaf check below still runs.
                if (outline == null || Arrays.binarySearch(outline, level) < 0) {
                    ;
                } else {
                    parDone = true;
                    createBMForPara(p, bmks);
                    if (oSize != bmks.size()) {
                        int tmp;
                        if (outline != null) {
                            tmp = outline[Arrays.binarySearch(outline, level)];
                        } else {
                            tmp = level;
                        }
                        bmks.add(new Integer(getTOCStyleID(tmp)));
                    }
                }
            }
            // The leaf fallback takes the style of the first visible non-blank leaf. st stays ""
            // when every leaf is hidden or blank.
            if (!parDone) {
                Paragraph leaves[] = ElementTreeUtil.siblingElements(doc, p);
                String st = "";
                for (int i = 0; i < leaves.length; i++) {
                    if (styleManager.isHiddenForView2(leaves[i].getAttributes(), p.getAttributes(), docAttr, false)) {
                        continue;
                    }
                    String s = String.valueOf(((LeafElement) leaves[i]).getChars());
                    if (s.trim().length() > 0) {
                        st = styleManager.getStyleName(styleManager.getBasedStyle(leaves[i].getAttributes()));
                        break;
                    }
                }
                index = searchStyle(styles, st);
                if (index >= 0) {
                    createBMForLeaf(p, bmks, st);
                    if (oSize != bmks.size()) {
                        int i;
                        try {
                            i = Integer.valueOf(styles[searchStyle(styles, st) + 1]).intValue();
                        } catch (NumberFormatException ex) {
                            i = 1;
                        }
                        bmks.add(new Integer(getTOCStyleID(i)));
                    }
                }
            }
        }
        // Only the last cursor reached is recycled; the loop ends when next() returns null or the
        // area end is passed.
        ElementCursor.recycle(startCursor);
        return bmks;
    }

    private char[] delFirstSpace(char[] x) {
        int i;
        for (i = 0; i < x.length; i++) {
            if (x[i] != ' ' && x[i] != '　') {
                break;
            }
        }
        if (i == x.length) {
            i = -1;
        }
        if (i != -1) {
            if (i != 0) {
                char[] result = new char[x.length - i];
                System.arraycopy(x, i, result, 0, result.length);
                return result;
            } else {
                return x;
            }
        } else {
            return new char[0];
        }
    }

    private String delLastSpace(String x) {
        int length;
        for (length = x.length(); length > 0; length--) {
            if (x.charAt(length - 1) != ' ' && x.charAt(length - 1) != '　') {
                break;
            }
        }
        if (length < x.length()) {
            return x.substring(0, length);
        } else {
            return x;
        }
    }

    private char[] delLastSpace(char[] x) {
        int i;
        for (i = x.length - 1; i >= 0; i--) {
            if (x[i] != ' ' && x[i] != '　') {
                break;
            }
        }
        if (i != -1) {
            if (i != x.length - 1) {
                char[] result = new char[i + 1];
                System.arraycopy(x, 0, result, 0, result.length);
                return result;
            } else {
                return x;
            }
        } else {
            return new char[0];
        }
    }

    /**
     * 过滤属性: 展开BasedOn样式, 去掉编号等属性及修订信息
     */
    private SimpleAttributeSet filterAttr(SimpleAttributeSet attr, AttributeSet2 pAttr) {
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        // The flattening runs only when attr has a based style. Each style reached by following
        // attribute -307 from attr is merged into s1 until getAttribute returns Integer.MIN_VALUE.
        // The merged style is then combined with attr's own attributes, and the based style is
        // cleared to -1. attr is changed in place and the same object is returned.
        int id = styleManager.getBasedStyle(attr);
        if (id >= 0) {
            short[] s1 = styleManager.getStyle(id);
            int id2 = styleManager.getAttribute(attr, -307);
            while (id2 != Integer.MIN_VALUE) {
                short[] s2 = styleManager.getStyle(id2);
                s1 = AttributeTextBuilder.merge(s2, s1);
                id2 = styleManager.getAttribute(s2, -307);
            }
            attr.setAttributes(AttributeTextBuilder.merge(s1, attr.getAttributes(doc)));
            styleManager.setBasedStyle(attr, -1);
        }
        // These six attribute keys are dropped so entry text carries none of them from the source
        // paragraph.
        attr.removeAttr(-304);
        attr.removeAttr(-303);
        attr.removeAttr(-301);
        attr.removeAttr(32728);
        attr.removeAttr(-294);
        attr.removeAttr(-306);
        // Clearing the revision also sets attribute 16362 to Integer.MIN_VALUE.
        if (styleManager.getRevision(attr) != null) {
            styleManager.setRevision(attr, null);
            AttributeTextBuilder.setAttribute(attr, 16362, Integer.MIN_VALUE);
        }
        return attr;
    }

    /**
     * Rewrites x in place. Vertical tab (0xB) and tab become a space. The characters \n, \r, 0x2,
     * \f, 0xE and 0xF are removed by shifting the tail left and writing 0 into the last slot. The
     * first 0 char then marks where the result is cut. Example: ['A', '\r', 'B'] shifts to ['A',
     * 'B', 0], and i-- rechecks 'B'. The 0 at index 2 ends the scan, giving ['A', 'B'].
     */
    private char[] filterChar(char[] x) {
        int i = 0;
        int end = -1;
        for (i = 0; i < x.length; i++) {
            switch (x[i]) {
                case 0xb:
                case 9:
                    x[i] = ' ';
                    break;
                case '\n':
                case '\r':
                case 0x2:
                case '\f':
                case 0xe:
                case 0xf:
                    // When the removed character is last there is nothing to shift; it is simply
                    // overwritten by the 0 pad.
                    if (i != x.length - 1) {
                        System.arraycopy(x, i + 1, x, i, x.length - 1 - i);
                    }
                    x[x.length - 1] = (char) 0;
                    // Steps back so the character just shifted into slot i is examined too;
                    // without this, two control characters in a row would leave the second one.
                    i--;
                    break;
                case 0:
                    end = i;
                    break;

            }
            if (end != -1) {
                break;
            }
        }
        // Only a copy cut at the first 0 is returned; an array with no removals and no 0 comes
        // back as the same array.
        if (end != -1) {
            char[] result = new char[end];
            System.arraycopy(x, 0, result, 0, end);
            return result;
        } else {
            return x;
        }
    }

    /**
     * Returns {list text, attributes} for the paragraph's shown list number, or null when it has
     * no number, the list text is null, or the text is an empty String. String text keeps the list
     * leaf attributes, passed through filterAttr.
     */
    private Object[] getBNStrAndAttr(Paragraph p) {
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        int index = styleManager.getShowBNIndex(p);
        if (index >= 0) {
            byte level = styleManager.getBNLevel(p);
            Object s = BNUtility.getListText(doc, index, level, styleManager.getParaListSequences(p, level));
            if (s != null) {
                Object[] result = new Object[2];
                if (s instanceof String) {
                    if (((String) s).length() > 0) {
                        result[0] = s;
                        result[1] = filterAttr(BNUtility.getListLeafAttr(doc, index, level, p), p.getAttributes());
                    } else {
                        return null;
                    }
                } else if (s instanceof x) {
                    result[0] = String.valueOf('l');
                    SimpleAttributeSet attr = new SimpleAttributeSet();
                    styleManager.setLatinName(attr, "Wingdings");
                    result[1] = attr;
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Marks attr as field text that is hidden; field code strings in tocResult use it, while
     * getResultAttr gives the visible counterpart.
     */
    private SimpleAttributeSet getCodeAttr(SimpleAttributeSet attr) {
        doc.getAttributeStyleManager().setIsField(attr, true);
        doc.getAttributeStyleManager().setFieldHidden(attr, true);
        return attr;
    }

    /**
     * 对某一个目录项的处理
     * @param startOffs 目录内容开始的原始偏转
     * @param bm 目录所对应的书签
     * @param texts 存放要增加到文档中的文本内容
     * @param attrs 存放与文本内容对应的文本属性
     * @return 目录内容的长度
     */
    private int getEntry(long startOffs, Bookmark bm, Vector texts, Vector attrs, Vector positions) {
        final STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        long startPos = doc.getPosition(bm.getStart());
        Paragraph p = doc.getParagraph(startPos);
        // children are the leaves covering the bookmark's range; the list number of the paragraph
        // at the bookmark start is emitted first.
        Paragraph children[] = ElementTreeUtil.getElementsInRange(doc, startPos, doc.getPosition(bm.getEnd()) - startPos);
        Object[] obj = getBNStrAndAttr(p);
        int length = 0;
        if (obj != null) {
            texts.add((String) obj[0]);
            attrs.add(getResultAttr((SimpleAttributeSet) obj[1]));
            length += ((String) obj[0]).length();
        }
        if (children != null) {
            setDocAttr();
            boolean paraEmpty = true;
            for (int j = 0; j < children.length; j++) {
                Paragraph e = children[j];
                boolean isHidden = styleManager.isHiddenForView2(e.getAttributes(), p, docAttr, false);
                int[] rInfo = styleManager.getRevision(e.getAttributes());
                // Hidden leaves and leaves whose first revision has type 2 are left out of the
                // entry.
                if (!isHidden && (rInfo == null || styleManager.getRevisionType(rInfo, 0) != 2)) {
                    int basedID = styleManager.getStyleID(styleManager.getStyle(styleManager.getBasedStyle(e)));
                    // Leaves whose based style has ID 38 or 42 are left out of the entry.
                    if (basedID != 38 && basedID != 42) {
                        EditableObject object = WPShapeUtil.getShapeByColumn(doc, styleManager.getAutoshape(e.getAttributes()));
                        // A shape with layout type 6 is not copied as text here. Its source
                        // position handle and its target offset in the new text are recorded as a
                        // pair, and tocResult copies it after the text is inserted. Any other
                        // shape is skipped.
                        if (object != null && object.getLayoutType() == 6) {
                            // The two-space gap between the list number and the first content is
                            // added only once, because paraEmpty turns false after the first piece
                            // of content.
                            if (paraEmpty && obj != null) {
                                texts.add("  ");
                                attrs.add(getResultAttr(new SimpleAttributeSet()));
                                length += 2;
                            }
                            paraEmpty = false;
                            // Rebuilds the source offset of child j by adding the lengths of the
                            // earlier children to the range start, clamped to the paragraph start.
                            long start = Math.max(startPos, p.getStartOffset(doc));
                            for (int k = 0; k < j; k++) {
                                start += children[k].getLength(doc);
                            }
                            positions.add(new Integer(doc.createPosition(start, true)));
                            // startOffs + length is where the shape will land inside the inserted
                            // entry text, counting everything this call has added so far.
                            positions.add(new Long(startOffs + length));
                            continue;
                        } else if (object != null) {
                            continue;
                        }
                        final char[] chars = filterChar(((LeafElement) e).getChars());
                        String s = new String(chars);
                        // Leading spaces are stripped only from the first piece of content, so
                        // spaces between later runs are kept.
                        if (paraEmpty && s.length() > 0) {
                            s = new String(delFirstSpace(chars));
                        }
                        if (s.length() > 0) {
                            if (paraEmpty && obj != null) {
                                texts.add("  ");
                                attrs.add(getResultAttr(new SimpleAttributeSet()));
                                length += 2;
                            }
                            paraEmpty = false;
                            SimpleAttributeSet attr = filterAttr(new SimpleAttributeSet(e.getAttributes(), doc), p);
                            TextRun textRun = doc.getAttributeStyleManager().getPinYin(attr);
                            if (textRun != null) {
                                // The pinyin run in the copied attributes is replaced by its
                                // clone, so the entry holds its own TextRun object.
                                TextRun copy = (TextRun) textRun.clone();
                                doc.getAttributeStyleManager().setPinYin(attr, copy);
                            }
                            texts.add(s);
                            attrs.add(getResultAttr(attr));
                            length += s.length();
                        }
                    }
                }
            }
        }
        // The returned length equals the total characters this call appended to texts; tocResult
        // adds it to its running offset, so the two must stay equal.
        return length;
    }

    /**
     * Returns the first type-86 field from the document, or null when there are none.
     */
    private TextSegment getFirstToc() {
        Vector vec = ((FieldHandler) doc.getHandler(4)).getSeriesFields(86, 0);
        return vec != null && vec.size() > 0 ? (TextSegment) vec.get(0) : null;
    }

    /**
     * Maps levels 1 to 9 to the name of the built-in style with the same ID, so level 3 looks up
     * style ID 3. Any other level returns "".
     */
    private String getHeadingName(int level, STAttrStyleManager styleManager) {
        int styleID;
        switch (level) {
            case 1:
                styleID = 1;
                break;
            case 2:
                styleID = 2;
                break;
            case 3:
                styleID = 3;
                break;
            case 4:
                styleID = 4;
                break;
            case 5:
                styleID = 5;
                break;
            case 6:
                styleID = 6;
                break;
            case 7:
                styleID = 7;
                break;
            case 8:
                styleID = 8;
                break;
            case 9:
                styleID = 9;
                break;
            default:
                return "";
        }
        return styleManager.getStyleName(styleManager.getStyleIndexByID(styleID));
    }

    /**
     * Formats the page found at the bookmark start with numberFormat. When charFormat includes
     * chapter numbering, PNUtility adds the chapter text to the number string.
     */
    private String getPageStr(STWord wpt, Bookmark bm, CharFormat charFormat, int numberFormat) {
        long offset = bm.getStart(doc);
        String s = FieldUtility.getFormatedNum(numberFormat, emo.wp.layout.LayoutUtil.getLineCountAtIndex(wpt, offset, false, 10)); // choice: page number at an offset, as IndexView.getPageCount calls it
        if (charFormat != null && charFormat.isIncludeChapter()) {
            s = PNUtility.getBNText(offset, charFormat, (AttributeStyleManager) doc.getAttributeStyleManager(), s, doc, null);
        }
        return s;
    }

    private static String getParagraphNotHiddenText(Document2 doc, Paragraph p) {
        String result = "";
        final STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        LayoutContext docAttr = new LayoutContext();
        // Uses its own LayoutContext so that this static helper leaves the shared docAttr
        // untouched.
        styleManager.fillDocAttrForView((AttributeSet2) doc, docAttr);
        long offset = p.getStartOffset(doc);
        Paragraph pp = doc.getRange(offset);
        final DoorsRecord sheet = pp.getSheet(doc);
        int sheetIndex = (int) pp.getChildIndex(doc, offset);
        final int childrenCount = AuxSheetUtil.getChildCount(sheet, sheetIndex);
        // Walks the paragraph's children from index 1. It keeps a leaf only if its first revision
        // is not type 2, it is not a shape other than layout type 6, and it is not hidden. The
        // kept leaves are concatenated in order.
        for (int j = 1; j < childrenCount; j++) {
            Paragraph e = AuxSheetUtil.getChild(sheet, sheetIndex, j);
            EditableObject object = WPShapeUtil.getShapeByColumn(doc, styleManager.getAutoshape(e.getAttributes()));
            int[] rInfo = styleManager.getRevision(e.getAttributes());
            if ((rInfo == null || styleManager.getRevisionType(rInfo, 0) != 2)
                    && (object == null || (object != null && object.getLayoutType() == 6))
                    && !styleManager.isHiddenForView2(e.getAttributes(), p.getAttributes(), docAttr, false)) {
                final String s = String.valueOf(((LeafElement) e).getChars());
                result = result.concat(s);
            }
        }
        return result;
    }

    /**
     * Marks attr as visible field-result text; used for entry text, separators and page numbers.
     */
    private SimpleAttributeSet getResultAttr(SimpleAttributeSet attr) {
        doc.getAttributeStyleManager().setIsField(attr, true);
        doc.getAttributeStyleManager().setFieldHidden(attr, false);
        return attr;
    }

    /**
     * 把bookmark起始位置往后移过段落等控制字符，但不能移过endOffset位置
     */
    private long getStartBookmark(long startOffset, long endOffset) {
        long ff = startOffset;
        // Example: start 10 and end 15, with '\n' at 10 and 'A' at 11, give 11. The loop stops at
        // endOffset, so a zero-length range keeps its start.
        while (ff < endOffset) {
            char currChar = doc.getChar(ff);
            if (currChar == '\n' || currChar == 0xB || currChar == '\f' || currChar == '\r' || currChar == 0xE || currChar == 0xF) {
                ff++;
            } else {
                break;
            }
        }
        return ff;
    }

    /**
     * 取得在生成TOC结果中需要识别的样式
     */
    private String[] getStyles(int[] oStyles, String[][] otherStyles, STAttrStyleManager styleManager) {
        // Returns a flat array of name/level-string pairs that searchStyle scans two at a time.
        // Outline levels add their heading names first. Every valid style whose based-on chain
        // reaches one of those names is added next with that heading's level. The other-styles
        // pairs follow, trimmed. When nothing was added at all, defaults for levels 1 to 9 are
        // used.
        Vector datum = new Vector();
        if (oStyles != null) {
            int length = oStyles.length;
            String[] styles = new String[length];
            for (int i = 0; i < oStyles.length; i++) {
                styles[i] = getHeadingName(oStyles[i], styleManager);
                datum.add(styles[i]);
                datum.add(String.valueOf(oStyles[i]));
            }
            if (styles != null && styles.length > 0) {
                String[] styleNames = styleManager.getValidStyleNames();
                for (int i = 0; i < styleNames.length; i++) {
                    int basedID = styleManager.getBasedStyle(new SimpleAttributeSet(styleManager.getStyle(styleNames[i])));
                    while (basedID >= 0) {
                        // Once an ancestor in the chain matches, the derived style gets the level
                        // paired with that ancestor and the walk up the chain stops.
                        if (Arrays.binarySearch(styles, styleManager.getStyleName(basedID)) >= 0) {
                            for (int j = 0; j < datum.size(); j += 2) {
                                if (((String) datum.get(j)).equals(styleManager.getStyleName(basedID))) {
                                    datum.add((styleNames[i]));
                                    datum.add((String) datum.get(j + 1));
                                    break;
                                }
                            }
                            break;
                        } else {
                            basedID = styleManager.getBasedStyle(new SimpleAttributeSet(styleManager.getStyle(basedID)));
                        }
                    }
                }
            }
        }
        if (otherStyles != null) {
            for (int i = 0; i < otherStyles.length; i++) {
                datum.add(otherStyles[i][0].trim());
                datum.add(otherStyles[i][1].trim());
            }
        }
        if (datum.size() < 1) {
            for (int i = 1; i <= 9; i++) {
                datum.add(getHeadingName(i, styleManager));
                datum.add(String.valueOf(i));
            }
        }
        // datum is never empty at this point (the defaults add 18 entries), so toArray returns an
        // array with exactly its entries.
        return (String[]) datum.toArray(new String[]{null});
    }

    /**
     * Maps a level to a style ID: 2 to 9 become 20 to 27, and anything else, 1 included, becomes
     * 19. Example: 5 gives 23. tocResult turns the ID into a style index with getStyleIndexByID.
     */
    private int getTOCStyleID(int i) {
        switch (i) {
            case 2:
                i = 20;
                break;
            case 3:
                i = 21;
                break;
            case 4:
                i = 22;
                break;
            case 5:
                i = 23;
                break;
            case 6:
                i = 24;
                break;
            case 7:
                i = 25;
                break;
            case 8:
                i = 26;
                break;
            case 9:
                i = 27;
                break;
            default:
                i = 19;
        }
        return i;
    }

    /**
     * Width used for the right-aligned tab in entries. A page setup on the paragraph wins when its
     * relevant int value is non-zero. Otherwise a multi-column section uses its first column
     * width. A single column uses paper width minus both side margins and the gutter. Example: 595
     * wide with margins 90 and 90 and no gutter gives 415.
     */
    private float getTabLength(long tocOffset) {
        AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        AttributeSet2 sectionAttrs = doc.getSection(tocOffset).getAttributes();
        Paragraph p = doc.getParagraph0(tocOffset);
        if (styleManager.getPageSetup(p) != null) {
            PageSetup pageSetup = styleManager.getPageSetup(p);
            int textDirection = styleManager.getTextDirection(p);
            // Only directions 0 and 4 consult int1/float2; int3/float4 is the fallback for every
            // direction.
            if (textDirection == 0 || textDirection == 4) {
                if (pageSetup.getInt1() != 0) {
                    return pageSetup.getFloat2();
                }
            }
            if (pageSetup.getInt3() != 0) {
                return pageSetup.getFloat4();
            }
        }
        int column = styleManager.getColumnCount(sectionAttrs);
        if (column > 1) {
            return styleManager.getColumnWidth(sectionAttrs)[0];
        } else {
            short[] paper = styleManager.getSectionPaper(sectionAttrs);
            int direction = styleManager.getTextDirection(sectionAttrs);
            float paperWidth;
            float rightMargin;
            float leftMargin;

            short[] margin = styleManager.getSectionMargin(sectionAttrs);
            float gutterMargin;
            // Directions other than 0 and 4 measure along the paper height and use the above/below
            // margins; the two margins are only summed, so their order does not matter.
            if (direction == 0 || direction == 4) {
                paperWidth = styleManager.getPaperWidth(paper);
                rightMargin = styleManager.getLeftMargin(margin);
                leftMargin = styleManager.getRightMargin(margin);
            } else {
                paperWidth = styleManager.getPaperHeight(paper);
                rightMargin = styleManager.getAboveMargin(margin);
                leftMargin = styleManager.getBelowMargin(margin);
            }
            gutterMargin = 0f;
            int bindingPosition = styleManager.getBindingLinePosition((AttributeSet2) doc);
            // The gutter is subtracted only when the binding line position is 0.
            if (bindingPosition == 0) {
                gutterMargin = styleManager.getBindingLine(margin);
            }
            return paperWidth - rightMargin - leftMargin - gutterMargin;
        }
    }

    /**
     * 取得目录开始位置
     */
    private long getTocStartOffset(long start, long end) {
        // Returns the offset for a new field, or -1 to cancel. A selection that starts inside a
        // field and ends before its end, or that covers a whole field, counts as hitting that
        // field. The dialog answers decide whether to replace a field, remove or replace the
        // selection, or restore the caret and cancel.
        STWord wpt = ContentTypeUtil.getCurrentWord();
        final WPCaretControl caret = (WPCaretControl) wpt.getCaret();
        final FieldHandler fields = (FieldHandler) doc.getHandler(4);
        Vector vec = fields.getSeriesFields(86, 0);
        TextSegment field;
        int flag = -1;
        long fieldStart, fieldEnd;
        //判断是否点在目录里面
        boolean isFalg = false;
        if (vec != null && vec.size() > 0) {
            for (int i = 0, size = vec.size(); i < size; i++) {
                field = (TextSegment) vec.get(i);
                fieldStart = field.getStartOffset(doc);
                fieldEnd = field.getEndOffset(doc);
                if ((fieldStart <= start && fieldStart < end && start < fieldEnd && end < fieldEnd)
                        || (start <= fieldStart && fieldEnd <= end)) {
                    isFalg = true;
                    flag = i;
                    break;
                }
            }
        }
        if (!isFalg) {
            if (vec != null && vec.size() != 0) {
                field = (TextSegment) vec.get(0);
                fieldStart = field.getStartOffset(doc);
                fieldEnd = field.getEndOffset(doc);
                caret.selectRange(fieldStart, fieldEnd, false);
                caret.refreshSelection();
                int result = MessageDialog.showOnUiThread("q60897");
                if (result == 0) {
                    // When the character at the field end is a paragraph mark, the removed length
                    // grows by one to include it.
                    boolean lastFlag = (doc.getChar(fieldEnd) == '\n' || doc.getChar(fieldEnd) == '\r');
                    fieldEnd = lastFlag ? (fieldEnd + 1) : fieldEnd;
                    replaceToc(fieldStart, fieldEnd - fieldStart, field, wpt);
                    start = fieldStart;
                } else if (result == 1) {
                    caret.selectRange(start, end, false);
                    wpt.remove(start, end - start);
                } else {
                    if (start != end) {
                        caret.selectRange(start, end, false);
                    } else {
                        caret.setCaretOffset(start);
                    }
                    start = -1;
                }
            } else {
                //删除选择的内容
                wpt.remove(start, end - start);
            }
        } else {
            field = (TextSegment) vec.get(flag);
            fieldStart = field.getStartOffset(doc);
            fieldEnd = field.getEndOffset(doc);
            caret.selectRange(fieldStart, fieldEnd, false);
            boolean lastFlag = (doc.getChar(fieldEnd) == '\n' || doc.getChar(fieldEnd) == '\r');
            fieldEnd = lastFlag ? (fieldEnd + 1) : fieldEnd;
            // The selection is compared with the field including its trailing mark. Only a
            // selection that reaches beyond the field gets the three-way dialog, and answer 1
            // there replaces just the selected range.
            if (!(fieldStart <= start && start < fieldEnd && end <= fieldEnd)) {
                int result = MessageDialog.showOnUiThread("q60897");
                if (result == 0) {
                    replaceToc(fieldStart, fieldEnd - fieldStart, field, wpt);
                    start = fieldStart;
                } else if (result == 1) {
                    caret.selectRange(start, end, false);
                    replaceToc(start, end - start, field, wpt);
                } else {
                    caret.selectRange(start, end, false);
                    start = -1;
                }
            } else {
                // A selection wholly inside the field offers only replacing the whole field
                // (answer 0) or cancelling.
                int result = MessageDialog.showOnUiThread("q50579");
                if (result == 0) {
                    replaceToc(fieldStart, fieldEnd - fieldStart, field, wpt);
                    start = fieldStart;
                } else {
                    if (start != end) {
                        caret.selectRange(start, end, false);
                    } else {
                        caret.setCaretOffset(start);
                    }
                    start = -1;
                }
            }
        }
        return start;
    }

    /**
     * With a collapsed caret, the field containing it is returned only when the caret is on the
     * field's boundary or on a direct child's boundary. In every other case, selections included,
     * the first field in the document is used.
     */
    private TextSegment getUpdateField(long start, long end) {
        TextSegment tocField = null;
        if (start == end) {
            tocField = getTocField(start, start);
            if (tocField != null) {
                if (tocField.getStartOffset(doc) == start || tocField.getEndOffset(doc) == start) {
                    return tocField;
                }
                TextSegment children;
                for (children = tocField.getFirstChild(doc); children != null; children = children.getNext(doc)) {
                    if (children.getStartOffset(doc) == start || children.getEndOffset(doc) == start) { //光标在子域边界
                        return tocField;
                    }
                }
            }
        }
        tocField = getFirstToc();
        return tocField;
    }

    /**
     * Depth-first search in document order: a child's descendants are searched before its next
     * sibling, and the first segment whose low flags equal type is returned, or null.
     */
    private TextSegment hasFieldChild(TextSegment field, int type) {
        TextSegment children = field.getFirstChild(doc);
        TextSegment c;
        while (children != null) {
            if (children.getLowFlags() == type) {
                return children;
            } else if (children.getFirstChild(doc) != null) {
                if ((c = hasFieldChild(children, type)) != null) {
                    return c;
                }
            }
            children = children.getNext(doc);
        }
        return null;
    }

    /**
     * Lays out until finished so that page numbers read afterwards reflect the text just inserted.
     */
    private void layoutPages() {
        STWord wpt = ContentTypeUtil.getCurrentWord();
        DocumentView root = (DocumentView) ContentTypeUtil.getManager().getIRoot(wpt.getDocument(), 10);
        while (!root.isLayoutFinished()) {
            root.layoutNow(); // choice: one layout pass per turn, as DocumentView's own layout loop runs it
        }
    }

    /**
     * 删除目录中超链接引用的书签, 再删除指定范围的内容
     */
    private void replaceToc(long start, long length, TextSegment field, STWord wpt) {
        // Only direct children are scanned; each hyperlink bookmark they name is deleted before
        // the text goes, so no bookmark is left behind for removed entries.
        TextSegment children = field.getFirstChild(doc);
        while (children != null) {
            String bmName = null;
            String fieldCode = FieldUtility.getFieldCode(doc, children);
            if (fieldCode != null && fieldCode.length() > 0) {
                bmName = FieldUtility.getHyperlinkBookmark(fieldCode);
            }
            if (bmName != null) {
                ((BookmarkHandler) doc.getHandler(0)).deleteBookMark(bmName);
            }
            children = children.getNext(doc);
        }
        SimpleAttributeSet paraAttr = null;
        // When start is inside a paragraph, that paragraph's attributes are copied before the
        // removal, because the removal can merge it with text that follows.
        if (start != doc.getParagraph(start).getStartOffset(doc)) {
            paraAttr = new SimpleAttributeSet(doc.getParagraph(start).getAttributes(), doc);
        }
        wpt.remove(start, length, true, false, false);
        // 起始位置不在段首时, 删除后恢复原段落属性
        if (paraAttr != null) {
            // The attributes are first reset with {-9, 0, 0} and then the saved copy is applied;
            // the reset must come first, or the saved values would be merged onto whatever the
            // merged paragraph carried.
            SimpleAttributeSet attr = new SimpleAttributeSet(new short[]{-9, 0, 0});
            doc.setParagraphAttributes(start, 1, attr);
            doc.setParagraphAttributes(start, 1, paraAttr);
        }
    }

    /**
     * Compares only even indexes (names), ignoring case, and returns the name's index so the
     * caller reads the level at index + 1. It returns -1 for no match, a null or empty array, or a
     * null name.
     */
    private int searchStyle(String[] styles, String name) {
        if (styles != null && styles.length > 0) {
            for (int i = 0; i < styles.length; i = i + 2) {
                if (styles[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Resets docAttr before filling it so values from an earlier walk cannot leak into visibility
     * checks.
     */
    private void setDocAttr() {
        docAttr.reset();
        docAttr.viewMode = AppSettings.getViewMode((WPDocument) doc);
        docAttr.revisionState = AppSettings.getMarkupMode((WPDocument) doc); // choice: the markup mode is the layout revision state that AttributeStyleManager.isRevisionVisibleIn reads
    }

    /**
     * Rebuilds the result of one field in place. The first paragraph of the body is stripped of
     * style, tabs, revision and numbering. Entries are then inserted in one call, their child
     * fields are created, paragraph styles and tabs are applied, and shapes are copied. Page
     * numbers are corrected after layout when needed. When del is false, the extra paragraph mark
     * inserted at the field end is removed again.
     */
    private void tocResult(final TextSegment field, boolean del) {
        final STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        long startPos = field.getBodyOffset(doc);
        SimpleAttributeSet normalAttr = getResultAttr(new SimpleAttributeSet());
        // The bold error text reuses the attributes of the leaf two characters after the field
        // start.
        SimpleAttributeSet boldAttr = getResultAttr(new SimpleAttributeSet(doc.getLeaf(field.getStartOffset(doc) + 2).getAttributes(), doc));
        // When the area mask of the body offset is non-zero, only the bold tocError text is
        // inserted and nothing else changes.
        if (WpTextUtils.getAreaMask(startPos) != 0) {
            styleManager.setBold(boldAttr, true);
            doc.insertString(startPos, IndexStrings.tocError, boldAttr);
            return;
        }
        // This extra paragraph mark is removed again further down when del is false, or in the
        // no-entry branch.
        doc.insertString(field.getEndOffset(doc), "\n", new SimpleAttributeSet());
        SimpleAttributeSet attr = new SimpleAttributeSet();
        styleManager.setWillDeletedTabset(attr, new float[]{Float.MIN_VALUE});
        styleManager.setBasedStyle(attr, Integer.MIN_VALUE);
        if (styleManager.getRevision(doc.getParagraph(startPos)) != null) {
            styleManager.setRevision(attr, null);
            AttributeTextBuilder.setAttribute(attr, 16362, Integer.MIN_VALUE);
        }

        ((WPDocument) doc).applyParagraphAttributesRange(startPos, 1, attr); //去掉段落关联样式
        attr = new SimpleAttributeSet();
        styleManager.setBNIndex(attr, -1);
        styleManager.setBNLevel(attr, (byte) -1);
        ((WPDocument) doc).applyParagraphAttributesRange(startPos, 1, attr); //去掉编号
        BNUtility.changeListSequences(doc.getParagraph(startPos), null, 8); //按非编号处理

        //创建bookmark
        Vector bmks = null;
        int bmLength = 0, textLength = 0;
        String fieldCode = FieldUtility.getFieldCode(doc, field);
        if (fieldCode != null) {
            bmks = createBookmarks(fieldCode);
            // Bookmarks and style IDs alternate, so half the vector size is the entry count.
            textLength = bmks.size();
            bmLength = textLength / 2;
        }
        if (bmLength > 0) { //根据bookmark数量处理插入的域
            boolean hasPage = FieldUtility.hasPage(fieldCode);
            boolean hasAdjustTab = FieldUtility.hasRightAlignTOC(fieldCode);
            STWord wpt = ContentTypeUtil.getCurrentWord();
            int numberFormat = -1;
            Bookmark nbm;
            CharFormat charFormat = null;
            AttributeSet2 lastSection = null;
            // Separator before the page number: a tab when right-aligned, a space when page
            // numbers are shown without right alignment, nothing when they are not shown.
            String tab = hasPage ? (hasAdjustTab ? "\t" : " ") : "";
            // Per entry, slots 0 to 2 hold hyperlink start, hyperlink body start and hyperlink
            // end. With page numbers, slots 3 to 5 hold page-ref start, page-ref body start and
            // page-ref end. Two entries with pages take 12 slots.
            long codes[] = new long[(hasPage ? 2 : 1) * 3 * bmLength];
            Vector pageList = new Vector();
            Vector positions = new Vector();
            Vector texts = new Vector();
            Vector attrs = new Vector();
            SimpleAttributeSet codeAttr = getCodeAttr(new SimpleAttributeSet());
            long offs = startPos;
            // Example with offs 100 and bookmark "B": "{Hyperlink \l "B"|" is 18 chars, so slot 1
            // is 118. Entry text of 5 chars gives 123, and "\t" makes slot 3 124. "{PageRef B \h|"
            // makes slot 4 138, page "7" gives 139, and one more for "}" makes slot 5 140. The
            // closing "}}" makes slot 2 141.
            for (int k = 0, offset = 0; k < textLength; k = k + 2) { //域插入
                nbm = (Bookmark) bmks.get(k);
                codes[offset] = offs;
                String code = "{Hyperlink \\l \"" + nbm.getName() + "\"|";
                offs += code.length();
                codes[offset + 1] = offs;
                texts.add(code);
                attrs.add(codeAttr);
                long ll = getEntry(offs, nbm, texts, attrs, positions);
                offs += ll;
                AttributeSet2 temp;
                if (hasPage) {
                    code = tab;
                    offs += code.length();
                    texts.add(code);
                    attrs.add(normalAttr);
                    codes[offset + 3] = offs;

                    code = "{PageRef " + nbm.getName() + " \\h|";
                    offs += code.length();
                    codes[offset + 4] = offs;
                    texts.add(code);
                    attrs.add(codeAttr);

                    temp = doc.getSection(nbm.getStart(doc)).getAttributes();
                    // The page number format is looked up for the first entry and whenever the
                    // section attributes object differs by identity from the previous entry's;
                    // otherwise the previous one is reused.
                    if (k != 0 && (lastSection == null || lastSection == temp)) {
                        temp = lastSection;
                    } else {
                        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
                        charFormat = attributeStyleManager.getPageNumberFormat(temp);
                        String pageFormat = charFormat.getFormat();
                        numberFormat = FieldUtility.getNumberFormat(pageFormat);
                    }
                    code = getPageStr(wpt, nbm, charFormat, numberFormat);
                    ll = code.length();
                    texts.add(code);
                    attrs.add(normalAttr);
                    // The first page strings are kept so that the second pass after layout can
                    // replace only those that changed.
                    pageList.add(code);
                    offs += ll;
                    // Counts the page-ref's closing brace; the brace counted below closes the
                    // hyperlink, so the page-ref field sits inside the hyperlink.
                    offs++;
                    codes[offset + 5] = offs;
                    code = "}";

                } else {
                    code = "";
                    temp = lastSection;
                }
                code = code + "}";
                offs++;
                codes[offset + 2] = offs;
                texts.add(code);
                attrs.add(codeAttr);
                offset = offset + (hasPage ? 6 : 3);
                // No paragraph mark follows the last entry.
                if (k != textLength - 2) {
                    texts.add("\n");
                    attrs.add(normalAttr);
                    offs++;
                }
                lastSection = temp;
            }

            String textsData[] = (String[]) texts.toArray(new String[0]);
            // All pieces go in with one insertString at codes[0], which equals startPos, with
            // parallel attribute runs; the offsets in codes assume exactly this text.
            doc.insertString(codes[0], textsData, WpTextUtils.joinStrings(textsData), (AttributeSet2[]) attrs.toArray(new SimpleAttributeSet[0]));
            // The returned fields are read further down as alternating hyperlink and page-ref
            // fields, so index k * 2 + 1 is entry k's page-ref.
            TextSegment fields[] = ((FieldHandler) doc.getHandler(4)).createFields(field, codes, hasPage ? new int[]{
                66, 71} : new int[]{
                66});
            //设置目录样式
            SimpleAttributeSet setTab = new SimpleAttributeSet();
            if (hasAdjustTab) {
                styleManager.setTabset(setTab, AttributeTextBuilder.createTabset(getTabLength(startPos),
                        2, FieldUtility.getTocLeader(fieldCode)));
            }
            int nbmID;
            // The style index comes from the ID stored at the odd slot and is applied at each
            // entry's first offset, slot 0 of its group of 3 or 6.
            for (int k = 0; k < bmLength; k++) {
                nbmID = doc.getAttributeStyleManager().getStyleIndexByID(((Integer) bmks.get(k * 2 + 1)).intValue());
                ((WPDocument) doc).applyParagraphStyle(codes[k * (hasPage ? 6 : 3)], 1, nbmID);
                if (hasAdjustTab) {
                    ((WPDocument) doc).applyParagraphAttributesRange(codes[k * (hasPage ? 6 : 3)], 1, setTab);
                }
            }

            int aSize = positions.size();
            // 插入图片尽量不影响目录文本属性
            if (aSize > 0) {
                // Target offsets become position handles before any paste. Each paste shifts later
                // text, so raw offsets would be stale for later shapes.
                for (int k = 1; k < aSize; k += 2) {
                    positions.set(k, new Integer(doc.createPosition(((Long) positions.get(k)).longValue(), true)));
                }
                for (int k = 0; k < aSize; k += 2) {
                    ClipItem object = ClipBoard.createClipItem();
                    doc.copy(doc.getPosition(((Integer) (positions.get(k))).intValue()), 1, object);
                    doc.paste(doc.getPosition(((Integer) (positions.get(k + 1))).intValue()), object);
                }
            }
            // 避免影响到其他段落，将最后那个‘+1’去掉
            if (!del) {
                // Removes the paragraph mark inserted after the field end, but only when another
                // character follows within the area.
                long fieldEnd = field.getEndOffset(doc);
                if (fieldEnd + 1 < doc.getAreaEndOffset(fieldEnd)) {
                    doc.remove(fieldEnd + 1, 1);
                }
            }
            // True when the last heading ends at or after the field start, that is, some headings
            // lie after the TOC. Only then are pages re-laid out and page numbers rechecked.
            boolean insideField = ((Bookmark) bmks.get((bmLength - 1) * 2)).getEnd(doc) < field.getStartOffset(doc) ? false : true;

            if (hasPage && insideField) {
                layoutPages();
                TextSegment c;
                for (int k = 0; k < bmLength; k++) {
                    nbm = (Bookmark) bmks.get(k * 2);
                    AttributeSet2 temp = doc.getSection(nbm.getStart(doc)).getAttributes();
                    // The format is recomputed for the first entry and on each section change,
                    // mirroring the first pass.
                    if (k == 0 || lastSection != null && lastSection != temp) {
                        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
                        charFormat = attributeStyleManager.getPageNumberFormat(temp);
                        String pageFormat = charFormat.getFormat();
                        numberFormat = FieldUtility.getNumberFormat(pageFormat);
                        lastSection = temp;
                    }
                    String code = getPageStr(wpt, nbm, charFormat, numberFormat);
                    String old = (String) pageList.get(k);
                    // Only the page-ref body whose text changed is replaced.
                    if (!old.equals(code)) {
                        c = fields[(k * 2 + 1)];
                        doc.replaceText(c.getBodyOffset(doc), old.length(), code);
                    }
                }
            }
        } else { //没有创建出bookmark的处理
            // No entry found: bold noTocEntryFoundError text, paragraph style 0, and the attribute
            // reset.
            styleManager.setBold(boldAttr, true);
            doc.insertString(startPos, IndexStrings.noTocEntryFoundError, boldAttr);
            doc.setParagraphStyle(startPos, 1, 0);
            // Removes the paragraph mark inserted after the field end earlier in this method.
            doc.remove(field.getEndOffset(doc), 1);
            attr = new SimpleAttributeSet(new short[]{-9, 0, 0});
            doc.setParagraphAttributes(startPos, 1, attr);
        }
    }

    /**
     * Updates the first child of each direct child field, in order; children without a child of
     * their own are skipped.
     */
    private void updatePage(TextSegment field) {
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        TextSegment children = field.getFirstChild(doc);
        while (children != null) {
            TextSegment firstFieldChoice = children.getFirstChild(doc);
            if (firstFieldChoice != null) {
                fieldHandler.update(firstFieldChoice);
            }
            children = children.getNext(doc);
        }
    }

    /**
     * Releases all references; the handler cannot be used afterwards.
     */
    @Override
    public void dispose() {
        this.vec = null;
        this.doc = null;
        this.docAttr = null;
        this.pageAttr = null;
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    /**
     * Type code reported by this handler.
     */
    public int getHandlerType() {
        return 13;
    }

    /**
     * Returns the code of the field found by getTocField, or an empty string when no field matches
     * the range.
     */
    public String getTocCode(long startOffset, long endOffset) {
        String fieldCode = "";
        TextSegment toc = getTocField(startOffset, endOffset);
        if (toc != null) {
            fieldCode = FieldUtility.getFieldCode(doc, toc);
        }
        return fieldCode;
    }

    /**
     * @param startOffset 开始位置
     * @param endOffset 结束位置
     * @return 得到选择框中的目录
     */
    public TextSegment getTocField(long startOffset, long endOffset) {
        // Returns the first type-86 field that contains the range or lies wholly inside it, with
        // both bounds inclusive; null when none matches.
        FieldHandler handler = (FieldHandler) doc.getHandler(4);
        Vector tocFields = handler.getSeriesFields(86, 0);
        TextSegment field;
        if (tocFields != null) {
            for (int i = 0, size = tocFields.size(); i < size; i++) {
                field = (TextSegment) tocFields.get(i);
                if (field.getStartOffset(doc) <= startOffset && field.getEndOffset(doc) >= endOffset || startOffset <= field.getStartOffset(doc) && endOffset >= field.getEndOffset(doc)) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Selects the whole first field by placing the caret at its start and extending to its end;
     * with no field only a message is shown.
     */
    public void gotoToc() {
        TextSegment toc = getFirstToc();
        if (toc != null) {
            STWord wpt = ContentTypeUtil.getCurrentWord();
            WPCaretControl caret = (WPCaretControl) wpt.getCaret();
            // 选中整个目录域
            caret.setCaretOffset(toc.getStartOffset(doc));
            caret.moveDot(toc.getEndOffset(doc), false); // choice: forward to the field's end
        } else {
            MessageDialog.showOnUiThread("c10901");
        }

    }

    /**
     * True when getSeriesFields finds a type-86 field in the range, or when the field enclosing
     * startOffset has type 86.
     */
    public boolean hasToc(long startOffset, long endOffset) {
        FieldHandler handler = (FieldHandler) doc.getHandler(4);
        Vector toc = handler.getSeriesFields(86, startOffset, endOffset);
        boolean result = false;
        if (toc != null && toc.size() >= 1) {
            result = true;
        }
        if (!result) {
            TextSegment outFieldSegment = handler.getOutsideField(startOffset);
            if (outFieldSegment != null && outFieldSegment.getLowFlags() == 86) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 插入目录域, 域代码取自列表的第二项
     */
    public TextSegment insertToc(long startOffset, long endOffset, Object obj) {
        // Index 1 of the list must hold the field code as a String.
        List list = ((List) obj);
        String code = (String) list.get(1);
        return insertToc(startOffset, endOffset, code);
    }

    /**
     * 插入目录域
     */
    public TextSegment insertToc(long startOffset, long endOffset, String fieldCode) {
        TextSegment field = null;
        // -1 from getTocStartOffset means the user cancelled, and null is returned without
        // inserting anything.
        startOffset = getTocStartOffset(startOffset, endOffset);
        if (startOffset != -1) {
            // A mid-paragraph start is split with a paragraph mark carrying the leaf's attributes,
            // so the field begins a paragraph. Example: start 50 in a paragraph starting at 40
            // puts the mark at 50 and the field at 51.
            if (startOffset != doc.getParagraph(startOffset).getStartOffset(doc)) {
                doc.insertString(startOffset, "\n", new SimpleAttributeSet(doc.getLeaf(startOffset).getAttributes(), doc));
                startOffset++;
            }
            FieldHandler handler = (FieldHandler) doc.getHandler(4);
            field = handler.insertField(startOffset, 86, fieldCode);
        }
        return field;
    }

    /**
     * Under protect mode 4, vec is left exactly as it was.
     */
    public void setUpdateInfo(TextSegment segLeaf, long start, long length) {
        final STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        if (styleManager.getDocProtectMode((AttributeSet2) doc) == 4) {
            return;
        }
        long s;
        int type;
        // vec is cleared on every call, so only the fields recorded by the latest call keep their
        // type.
        if (vec == null) {
            vec = new Vector();
        } else {
            vec.clear();
        }
        // Walks from segLeaf through its following siblings and stops at the first one starting at
        // or after start + length. Each type-86 field gets type 1 when its area mask is 0 and it
        // has a type-71 descendant, and type 2 otherwise.
        while (segLeaf != null) {
            if (segLeaf.getLowFlags() == 86) {
                s = WpTextUtils.getAreaMask(segLeaf.getStartOffset(doc));
                type = 2; //重新生成目录结果
                if (s == 0 && hasFieldChild(segLeaf, 71) != null) {
                    type = 1; //只更新页码等变化的域
                }
                vec.add(segLeaf);
                vec.add(new Integer(type));
            }
            segLeaf = segLeaf.getNext(doc);
            if (segLeaf == null || segLeaf.getStartOffset(doc) >= start + length) {
                break;
            }
        }
    }

    /**
     * 生成目录域结果
     */
    public void tocResult(TextSegment segLeaf) {
        // del is true, so the paragraph mark added after the field end is kept.
        tocResult(segLeaf, true);

    }

    /**
     * Looks up segLeaf's recorded type and removes that pair, so a second update without a new
     * setUpdateInfo defaults to a full rebuild (type 2).
     */
    public void update(TextSegment segLeaf) {
        final STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        if (styleManager.getDocProtectMode((AttributeSet2) doc) == 4) {
            return;
        }
        int type = 2;
        if (vec != null) {
            for (int i = 0; i < vec.size(); i = i + 2) {
                if (vec.get(i) == segLeaf) {
                    type = ((Integer) vec.get(i + 1)).intValue();
                    vec.remove(i);
                    vec.remove(i);
                    break;
                }
            }
        }

        if (type == 2) {
            // When the field's last character starts a paragraph, a paragraph mark is added after
            // the field first.
            if (doc.getParagraph(segLeaf.getEndOffset(doc) - 1).getStartOffset(doc) == segLeaf.getEndOffset(doc) - 1) {
                doc.insertString(segLeaf.getEndOffset(doc), "\n", new SimpleAttributeSet());
            }
            // Removes the body from the body offset up to, but not including, the last character
            // of the field, together with the bookmarks of its hyperlinks.
            replaceToc(segLeaf.getBodyOffset(doc), segLeaf.getEndOffset(doc) - 1 - segLeaf.getBodyOffset(doc), segLeaf, ContentTypeUtil.getCurrentWord());
            long segLeafSOffset = segLeaf.getStartOffset(doc);
            Paragraph p = doc.getParagraph(segLeafSOffset);
            // If the field no longer starts a paragraph, one is split off and its numbering is
            // cleared, as tocResult expects its body at a paragraph start.
            if (segLeafSOffset != p.getStartOffset(doc)) {
                doc.insertString(segLeafSOffset, "\n", new SimpleAttributeSet());
                SimpleAttributeSet attr = new SimpleAttributeSet();
                doc.getAttributeStyleManager().setBNIndex(attr, -1);
                doc.getAttributeStyleManager().setBNLevel(attr, (byte) -1);
                doc.setParagraphAttributes(segLeafSOffset, 1, attr);
                BNUtility.changeListSequences(p, null, 8);
            }
            tocResult(segLeaf, false);
        } else if (type == 1) {
            // Type 1 keeps the entry text: layout is refreshed first so the page fields read
            // current pages.
            STWord wpt = ContentTypeUtil.getCurrentWord();
            if (wpt != null) {
                AttrApplier.refreshLayout(wpt);
            }
            updatePage(segLeaf);
        }
    }

    /**
     * 更新目录
     */
    public void updateToc(long start, long end) {
        // The field is recorded over its own range before update, so update sees the type chosen
        // for it; with no field only a message is shown.
        TextSegment field = getUpdateField(start, end);
        if (field != null) {
            setUpdateInfo(field, field.getStartOffset(doc), field.getEndOffset(doc) - field.getStartOffset(doc));
            update(field);
        } else {
            MessageDialog.showOnUiThread("c10901");
        }
    }
}
