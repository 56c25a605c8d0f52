/*
 * Carries out the word-processor Go To command: wpGoto takes the start of the caret or selection,
 * records it and its area code in static fields, and dispatches on a target kind and a direction
 * code to one goto method. Each goto method builds candidate offsets for its kind (pages,
 * sections, lines, bookmarks, comments, notes, fields, tables, floating objects, styled
 * paragraphs) and picks one by absolute number or by a step from the current offset. A move ends
 * in setCurrentCaret, which collapses the selection at the target, records the new area, drops the
 * cached object list and scrolls the view. Because the state is static, the goto methods rely on
 * wpGoto having set currentOffset and currentArea first.
 */
package emo.wp.funcs.find;

import com.android.a.a.ae;
import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import app.table.view.node.FollowView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.TextRangeElement;
import emo.system.MessageDialog;
import app.wp.control.EWord;
import app.wp.control.ControlUtil;
import emo.drawing.shape.ShapeObject;
import emo.ole.embed.EmbeddedPicture;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.DocumentView;
import emo.wp.layout.ParaView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class WpGoto {
    /**
     * Offset the running command measures from; wpGoto sets it from getCurrentOffset, and several
     * relative methods overwrite it with its body offset from getRealOffset or with the target
     * they reach.
     */
    private static long currentOffset;
    /**
     * Target kind of the running command, stored by wpGoto and read only by its switch.
     */
    private static int gotoType;
    /**
     * Area code of the current position as ControlUtil.getAreaType reports it; checkArea compares
     * candidates against it, and the note methods branch on 3 (looked up as a footnote by
     * getRealOffset) and 4 (looked up as an endnote). setCurrentCaret replaces it with the area of
     * each new target.
     */
    private static long currentArea;
    public static int pageNumber = 1;
    /**
     * Cache of the document's objects with layout type 6, filled lazily by getAllSolidObject and
     * set back to null by both caret setters so the next command rebuilds it from the current
     * document.
     */
    public static EditableObject[] allObjects;

    /**
     * Splits area codes into two groups, {0, 3, 4} and {1, 2, 5}, and rejects an offset whose area
     * lies in the other group from currentArea; with currentArea 0 an offset in area 3 passes but
     * one in area 5 fails. A code outside both groups, on either side, always passes.
     */
    private static boolean checkArea(long offset) {
        int area = ControlUtil.getAreaType(offset);
        if (currentArea == 0 || currentArea == 3 || currentArea == 4) {
            if (area == 1 || area == 2 || area == 5) {
                return false;
            }
        }
        if (currentArea == 1 || currentArea == 2 ||
                currentArea == 5) {
            if (area == 0 || area == 3 ||
                    area == 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the offsets of cached objects whose type is 3 or 14 and that pass checkArea, sorted
     * ascending so the Abs and Relative object helpers can index them in document order.
     */
    private static long[] getAllChartPositions(STWord control) {
        Vector vector = new Vector(5);
        // Builds the cache on first use; the loop below relies on allObjects being non-null, which
        // getAllSolidObject ensures by storing an empty array when the document has no objects.
        if (allObjects == null) {
            getAllSolidObject(control);
        }
        for (int i = 0; i < allObjects.length; i++) {
            if (allObjects[i].getObjectType() == 3 || allObjects[i].getObjectType() == 14) {
                long offset = WPShapeUtil.getShapeOffset(control.getDocument(), allObjects[i]);
                if (checkArea(offset)) {
                    vector.add(offset);
                }
            }
        }
        long[] ofs = new long[vector.size()];
        for (int i = 0, len = ofs.length; i < len; i++) {
            // The vector holds Long values boxed by add, so each is unboxed back into the
            // primitive array before sorting.
            ofs[i] = (Long) vector.get(i);
        }
        Arrays.sort(ofs);
        return ofs;
    }

    private static long[] getAllEquationPositions(STWord control) {
        Vector vector = new Vector(5);
        if (allObjects == null) {
            getAllSolidObject(control);
        }
        long[] ofs = new long[vector.size()];
        for (int i = 0, len = ofs.length; i < len; i++) {
            ofs[i] = (Long) vector.get(i);
        }
        Arrays.sort(ofs);
        return ofs;
    }

    /**
     * Same as getAllChartPositions, but every cached object except type 20 is taken, giving the
     * candidates for the graphic target.
     */
    private static long[] getAllGraphicsPositions(STWord control) {
        Vector vector = new Vector(5);
        if (allObjects == null) {
            getAllSolidObject(control);
        }
        for (int i = 0; i < allObjects.length; i++) {
            if (allObjects[i].getObjectType() != 20) {
                long offset = WPShapeUtil.getShapeOffset(control.getDocument(), allObjects[i]);
                if (checkArea(offset)) {
                    vector.add(offset);
                }
            }
        }
        long[] ofs = new long[vector.size()];
        for (int i = 0, len = ofs.length; i < len; i++) {
            ofs[i] = (Long) vector.get(i);
        }
        Arrays.sort(ofs);
        return ofs;
    }

    /**
     * Returns the cached objects of type 17 that pass checkArea, ordered by ascending offset, for
     * gotoObjectRelative to scan in document order.
     */
    private static Object[] getAllOLEObject(STWord control) {
        // The table maps each offset back to its object so that, once the offsets are sorted, the
        // objects can be read out in that order; the vector keeps the offsets for sorting.
        Hashtable table = new Hashtable();
        Vector vector = new Vector(5);
        if (allObjects == null) {
            getAllSolidObject(control);
        }
        for (int i = 0; i < allObjects.length; i++) {
            if (allObjects[i].getObjectType() == 17) {
                long offset = WPShapeUtil.getShapeOffset(control.getDocument(), allObjects[i]);
                if (checkArea(offset)) {
                    table.put(offset, allObjects[i]);
                    vector.add(offset);
                }
            }
        }
        Object[] objs = new Object[table.size()];
        long[] ofs = new long[objs.length];
        for (int i = 0, len = ofs.length; i < len; i++) {
            ofs[i] = (Long) vector.get(i);
        }
        Arrays.sort(ofs);
        // Each sorted offset is looked up in the table, so objs[i] is the object at the i-th
        // smallest offset.
        for (int i = 0, len = ofs.length; i < len; i++) {
            objs[i] = table.get(ofs[i]);
        }
        return objs;
    }

    /**
     * Fills allObjects with the objects WPShapeUtil returns for the document that have layout type
     * 6, in the order returned; callers sort by offset themselves.
     */
    private static void getAllSolidObject(STWord control) {
        EditableObject[] obj = WPShapeUtil.getAllObjects(control.getDocument());
        // A null result becomes an empty array, so every later loop over allObjects runs zero
        // times and the cache still counts as filled.
        if (obj == null) {
            allObjects = new EditableObject[0];
            return;
        }
        Vector vector = new Vector(obj.length);
        for (int i = 0; i < obj.length; i++) {
            if (obj[i].getLayoutType() == 6) {
                vector.add(obj[i]);
            }
        }
        allObjects = new EditableObject[vector.size()];
        vector.toArray(allObjects);
    }

    /**
     * 获得当前全文的位置。
     *
     * @param control 全文视图。
     * @return 返回当前全文的位置。
     */
    private static long getCurrentOffset(STWord control) {
        long offset = 0;
        CommentHandler handler = (CommentHandler) control.getDocument().getHandler(3);
        // Without a comment handler the method reports offset 0, so the command starts from the
        // document start.
        if (handler == null) {
            return offset;
        }
        // While a comment shape is being edited, the start point is that comment's offset in the
        // document rather than the caret inside it.
        ShapeObject shapeObject = (ShapeObject) handler.getEditCommentShape(control);
        if (shapeObject != null) {
            offset = ControlUtil.getObjectOffset(control, shapeObject);
        } else {
            if (control.getMediator().getSelectedObjects() != null) {
                // 得到被选中的对象的数组。
                EditableObject[] obj = control.getMediator().getSelectedObjects();
                // For a selected object of type 7 that is being edited, the caret decides: mark is
                // returned when dot lies after it, otherwise control falls through to the dot
                // below, so the smaller of the two is used.
                if (obj[0].getObjectType() == 7 && obj[0].isEditing()) {
                    if (control.getCaret().getDot() > (control.getCaret().getMark())) {
                        return control.getCaret().getMark();
                    }
                } else {
                    // 得到选中的全文中的位置。
                    offset = ControlUtil.getObjectOffset(control, obj[0]);
                    control.getMediator().stopAll();
                    return offset;

                }
            } else if (control.getCaret().getDot() > (control.getCaret().getMark())) {
                return control.getCaret().getMark();
            }
            offset = control.getCaret().getDot();
        }
        return offset;
    }

    /**
     * 得到母栏及其子栏。
     *
     * @param control 全文视图。
     * @return 返回母栏及其子栏。
     */
    private static TextRangeElement[] getHeadingPara(STWord control) {
        Document2 doc = control.getDocument();
        ElementCursor cursor = doc.getParagraphPath(getRealOffset(control, currentOffset)); // choice: the body offset of currentOffset (note offsets mapped to their location), as this file's getRealOffset gives it at its other uses
        ArrayList vector = new ArrayList();
        Paragraph para = null;
        // Walks on from the cursor getParagraphPath returns and keeps each paragraph whose based
        // style number lies between 1 and 9, in cursor order; the heading methods index and scan
        // the array in that order.
        while (cursor != null) {
            para = cursor.getElement();
            int style = doc.getAttributeStyleManager().getBasedStyle(para.getAttributes());
            if (style >= 1 && style <= 9) {
                vector.add(para);
            }
            cursor = cursor.next();
        }
        TextRangeElement[] nodes = new TextRangeElement[vector.size()];
        vector.toArray(nodes);
        return nodes;
    }

    /**
     * 获得一个真实的位置，而不是脚注、尾注位置。
     */
    private static long getRealOffset(STWord control, long offset) {
        Paragraph para = null;
        // Area 3 offsets are looked up as footnotes and area 4 as endnotes; any other area, or a
        // lookup that finds no paragraph, returns the offset unchanged.
        if (ControlUtil.getAreaType(offset) == 3) {
            para = control.getDocument().getFootNote(offset);
        } else if (ControlUtil.getAreaType(offset) == 4) {
            para = control.getDocument().getEndNote(offset);
        }
        if (para != null) {
            // The offset getLocation reports for the note element replaces the position inside the
            // note, so relative moves compare body candidates against where the note sits.
            return ((ComposeElement) para).getLocation(control.getDocument());
        }
        return offset;
    }

    /**
     * 到某一书签。
     *
     * @param control 全文视图。
     * @param info    书签名。
     */
    private static void gotoBookmark(STWord control, String info) {
        // An empty name and a name that does not resolve both show the same message key.
        if (info.equals("")) {
            // 书签名不能为空
            MessageDialog.showOnUiThread("W10381");
        } else {
            BookmarkHandler handler = (BookmarkHandler) control.getDocument().getHandler(0);
            Bookmark bookmark = handler.getBookmark(info);
            if (bookmark != null) {
                // A bookmark counts only when its start lies in area 0 or 5; in any other area it
                // is treated as not found.
                if (!(ControlUtil.getAreaType(bookmark.getStart(control.getDocument())) == 0 ||
                        ControlUtil.getAreaType(bookmark.getStart(control.getDocument())) == 5)) {
                    bookmark = null;
                }
            }
            if (bookmark != null) {
                handler.gotoBookmark(control, info, true);
            } else {
                // 不存在该标签
                MessageDialog.showOnUiThread("W10381");
            }
        }
    }

    /**
     * 转到第几个指定的的图表。
     */
    private static void gotoChartAbs(STWord control, int no) {
        long[] offset = getAllChartPositions(control);
        if (offset != null) {
            gotoSolidObjectAbs(offset, control, no);
        }
    }

    /**
     * 向上（前）/向下（后）指定图表。
     */
    private static void gotoChartRelative(STWord control, boolean backward, int step) {
        long[] offset = getAllChartPositions(control);
        if (offset != null) {
            gotoSolidObjectRelative(offset, control, backward, step);
        }
    }

    /**
     * 转到第几个指定的的批注。
     *
     * @param control 全文视图。
     * @param no      指定的序号。
     */
    private static void gotoCommentAbs(STWord control, int no) {
        // Gathers the document offset of each comment's start position, sorts them and clamps no
        // into 1..count; with 3 comments, no 5 goes to the third and no 0 to the first.
        CommentHandler handler = (CommentHandler) control.getDocument().getHandler(3);
        int count = handler.getCommentCount();
        // With no comments nothing moves, which also keeps the array index below from being used
        // when count is 0.
        if (count == 0) {
            return;
        }
        long[] ofs = new long[count];
        for (int i = 0; i < count; i++) {
            ofs[i] = handler.getOffset(((ShapeObject) handler.getWordComment(i)).getStartPosition(), 0L);
        }
        Arrays.sort(ofs);
        if (no < 1) {
            no = 1;
        }
        // The clamped number is 1-based, hence the minus one when indexing the sorted offsets.
        setCurrentCaret(control, ofs[((no > count) ? count : no) - 1]);
    }

    /**
     * 按作者查找批注。
     *
     * @param control 全文主界面实例。
     * @param info    批注的提交者。
     * @param next    搜索方向。
     * @param count   遍历什么是连续批注点。
     */
    private static void gotoCommentByReviewer(STWord control, String info, boolean next, int count) {
        CommentHandler handler = (CommentHandler) control.getDocument().getHandler(3);
        int num = handler.getCommentCount();
        // Offsets are read in the order the handler numbers the comments, and both scans below
        // walk that same order.
        long[] ofs = new long[num];
        for (int i = 0; i < num; i++) {
            ShapeObject shape = (ShapeObject) handler.getWordComment(i);
            ofs[i] = handler.getOffset(shape.getStartPosition(), 0L);
        }
        // Maps a start inside a footnote or endnote to the note's location so it is compared with
        // body offsets.
        currentOffset = getRealOffset(control, currentOffset);
        // A true next scans forward for the first comment after the start whose author name equals
        // info; false scans from the end for the last such comment before it. No match leaves the
        // caret where it was.
        if (next) {
            for (int j = 0; j < num; j++) {
                if (currentOffset < ofs[j]) {
                    // The author is looked up through the comment's author index (setAuthorIndex, as
                    // the readers store it).
                    if (info.equals(handler.getAuthorName(((ShapeObject) handler.getWordComment(j)).getAuthorIndex()))) {
                        setCurrentCaret(control, ofs[j]);
                        return;
                    }
                }
            }
        } else {
            for (int j = num - 1; j >= 0; j--) {
                if (currentOffset > ofs[j]) {
                    if (info.equals(handler.getAuthorName(((ShapeObject) handler.getWordComment(j)).getAuthorIndex()))) {
                        setCurrentCaret(control, ofs[j]);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 向上（前）/向下（后）指定批注。
     */
    private static void gotoCommentRelative(STWord control, boolean backward, int step) {
        CommentHandler handler = (CommentHandler) control.getDocument().getHandler(3);
        int count = handler.getCommentCount();
        long[] ofs = new long[count];
        for (int i = 0; i < count; i++) {
            ofs[i] = handler.getOffset(((ShapeObject) handler.getWordComment(i)).getStartPosition(), 0L);
        }
        Arrays.sort(ofs);
        // A start inside a note is first replaced by the note's location, as in the other relative
        // moves.
        currentOffset = getRealOffset(control, currentOffset);
        // The flag named backward, true for direction 1, takes the first comment after the start;
        // false takes the last comment before it, so each call reaches the adjacent comment.
        if (backward) {
            for (int i = 0; i < count; i++) {
                if (currentOffset < ofs[i]) {
                    currentOffset = ofs[i];
                    setCurrentCaret(control, currentOffset);
                    return;
                }
            }
        } else {
            for (int i = count - 1; i >= 0; i--) {
                if (currentOffset > ofs[i]) {
                    currentOffset = ofs[i];
                    setCurrentCaret(control, currentOffset);
                    return;
                }
            }
        }
        // When no comment lies in the requested direction the caret is re-placed at the start
        // offset, which still collapses any selection and scrolls there.
        setCurrentCaret(control, currentOffset);
    }

    /**
     * 转到第几个指定尾注。
     */
    private static void gotoEndNoteAbs(STWord control, int no) {
        Document2 doc = control.getDocument();
        int count = doc.getEndNoteCount();
        // A number of 0 is treated as 1.
        if (no == 0) {
            no = 1;
        }
        // Inside an endnote the target is the start of the numbered endnote's own text: numbers up
        // to 1 give the first endnote and numbers past the count give the last.
        if (currentArea == 4) {
            int i = no - 1;
            Paragraph para = null;
            if (i < 1) {
                para = doc.getEndNoteElement(0);
            } else if (i < count) {
                para = doc.getEndNoteElement(i);
            } else if (i < count) {
                return;
            } else {
                para = doc.getEndNoteElement(count - 1);
            }
            // currentOffset is updated to the note start it moves to.
            currentOffset = ((ComposeElement) para).getStartOffset(doc);
            setCurrentCaret(control, currentOffset);
            return;
        }
        if (currentArea == 3) {
            Paragraph footnote = control.getDocument().getFootNote(currentOffset);
            if (footnote != null) {
                currentOffset = ((ComposeElement) footnote).getLocation(control.getDocument());
            }
        }
        // Outside the endnote area the candidates are the locations getLocation reports for each
        // endnote, in endnote index order, and no picks one by position; a number past the count
        // leaves the caret unmoved.
        long[] ofs = new long[count];
        for (int i = 0; i < count; i++) {
            ofs[i] = ((ComposeElement) doc.getEndNoteElement(i)).getLocation(doc);
        }
        int i = no - 1;
        if (i < count) {
            setCurrentCaret(control, ofs[i]);
        }
    }

    /**
     * 向上（前）/向下（后）指定尾注。
     */
    private static void gotoEndNoteRelative(STWord control, boolean backward, int step) {
        Document2 doc = control.getDocument();
        int count = doc.getEndNoteCount();
        // Inside an endnote the move is by endnote index: the flag true adds step and false
        // subtracts it, so index 2 with step 3 becomes 5 or -1, and -1 is raised to 0 below.
        if (currentArea == 4) {
            int i = control.getDocument().getEndNoteIndex(currentOffset);
            if (backward) {
                i = i + step;
            } else {
                i = i - step;
            }
            // The index is clamped to 0..count; an element lookup that returns null ends the
            // command without moving.
            if (i < 0) {
                i = 0;
            } else if (i > count) {
                i = count;
            }
            ComposeElement para = (ComposeElement) doc.getEndNoteElement(i);
            if (para == null) {
                return;
            }
            currentOffset = para.getStartOffset(doc);
            setCurrentCaret(control, currentOffset);
            return;
        }
        // From inside a footnote the start is replaced by the footnote's location so it can be
        // compared with the endnote locations below.
        if (currentArea == 3) {
            Paragraph footnote = control.getDocument().getFootNote(currentOffset);
            if (footnote != null) {
                currentOffset = ((ComposeElement) footnote).getLocation(control.getDocument());
            }
        }
        long[] ofs = new long[count];
        for (int i = 0; i < count; i++) {
            ofs[i] = ((ComposeElement) doc.getEndNoteElement(i)).getLocation(doc);
        }
        // Flag true finds the first endnote location after the start and moves step - 1 further;
        // with locations 100, 200, 300, start 150 and step 2, i is 1 and index 2 selects 300. The
        // index is clamped to the last endnote.
        if (backward) {
            for (int i = 0; i < count; i++) {
                if (currentOffset < ofs[i]) {
                    int index = i + step - 1;
                    if (index < 0) {
                        index = 0;
                    } else if (index >= count) {
                        index = count - 1;
                    }
                    setCurrentCaret(control, ofs[index]);
                    return;
                }
            }
        } else {
            // Flag false finds the last endnote before the start and moves step - 1 further back;
            // with the same locations, start 250 and step 2, i is 1 and index 0 selects 100. With
            // no endnote in the chosen direction nothing moves.
            for (int i = count - 1; i >= 0; i--) {
                if (currentOffset > ofs[i]) {
                    int index = i - (step - 1);
                    if (index < 0) {
                        index = 0;
                    } else if (index >= count) {
                        index = count - 1;
                    }
                    setCurrentCaret(control, ofs[index]);
                    return;
                }
            }
        }
    }

    /**
     * 转到第几个指定的公式。
     *
     * @param control 全文视图。
     * @param no      指的啊的公式序号。
     */
    private static void gotoEquationAbs(STWord control, int no) {
        long[] offset = getAllEquationPositions(control);
        if (offset != null) {
            gotoSolidObjectAbs(offset, control, no);
        }
    }

    /**
     * 向上（前）/向下（后）指定公式。
     */
    private static void gotoEquationRelative(STWord control, boolean backward, int step) {
        long[] offset = getAllEquationPositions(control);
        if (offset != null) {
            gotoSolidObjectRelative(offset, control, backward, step);
        }
    }

    /**
     * 转到几个指定的域。
     *
     * @param control  全文视图。
     * @param backward 搜索方向。
     * @param name     域名。
     */
    private static void gotoField(STWord control, boolean backward, String name) {
        // The search steps on a copy, so currentOffset stays at the command's start while the loop
        // moves from field to field.
        long offsetTemp = currentOffset;
        TextSegment segment = null;
        FieldHandler handler = (FieldHandler) control.getDocument().getHandler(4);
        if (handler != null) {
            if (backward) {
                // Flag true asks the handler for the next field after offsetTemp, false for the
                // previous one; an empty name stops at the first field found, a non-empty name
                // keeps stepping until getFieldName of the field's low flags equals it.
                do {
                    segment = handler.gotoNextField(offsetTemp);
                    if (name.equals("") || segment == null) {
                        break;
                    } else if (name.equals(FieldUtility.getFieldName(segment.getLowFlags()))) {
                        break;
                    }
                    // Stepping goes on only while the non-matching field lies in the same area
                    // group as currentArea; a field in the other group ends the search, and the
                    // check after the loop then leaves the caret unmoved.
                    if (checkArea(segment.getStartOffset(control.getDocument()))) {
                        offsetTemp = segment.getStartOffset(control.getDocument());
                        continue;
                    } else {
                        break;
                    }
                } while (true);
            } else {
                do {
                    segment = handler.gotoPreField(offsetTemp);
                    if (name.equals("") || segment == null) {
                        break;
                    } else if (name.equals(FieldUtility.getFieldName(segment.getLowFlags()))) {
                        break;
                    }
                    if (checkArea(segment.getStartOffset(control.getDocument()))) {
                        offsetTemp = segment.getStartOffset(control.getDocument());
                        continue;
                    } else {
                        break;
                    }
                } while (true);
            }
            // No field in the chosen direction, or no field handler, ends the command without
            // moving.
            if (segment == null) {
                return;
            }
            if (checkArea(segment.getStartOffset(control.getDocument()))) {
                setCurrentCaret(control, segment.getStartOffset(control.getDocument()));
            } else {
                return;
            }
        }
    }

    /**
     * 转到第几个指定的域。
     *
     * @param control 全文视图。
     * @param no      指定的第几个域。
     */
    private static void gotoFieldAbs(STWord control, int no) {
        int j = 1;
        Document2 doc = control.getDocument();
        FieldHandler handler = (FieldHandler) doc.getHandler(4);
        // Starts from the first field the handler reports near offset 0 and follows getNext no - 1
        // times; for no 3 the loop runs with j at 1 and 2 and stops on the third field. A shorter
        // chain stops on its last field, and numbers up to 1 keep the first.
        TextSegment segment = handler.getNearbyOutsideField(0L, true);
        if (segment != null) {
            TextSegment temp = segment.getNext(doc);
            while (temp != null && j < no) {
                segment = temp;
                temp = (temp.getNext(doc));
                j++;
            }
        }
        if (segment != null) {
            long offset = segment.getStartOffset(doc);
            // The field is reached only if it lies in the same area group as currentArea.
            if (checkArea(offset)) {
                setCurrentCaret(control, offset);
            } else {
                return;
            }
        } else {
            // A document with no field puts the caret at offset 0.
            setCurrentCaret(control, 0L);
        }
    }

    /**
     * 向上（前）/向下（后）指定域。
     */
    private static void gotoFieldRelative(STWord control, boolean backward, int step) {
        Document2 doc = control.getDocument();
        FieldHandler handler = (FieldHandler) doc.getHandler(4);
        // The field nearest currentOffset in the direction of the flag is the first step.
        TextSegment segment = handler.getNearbyOutsideField(currentOffset, backward);
        if (segment != null) {
            int no = step;
            int j = 0;
            // When that field starts exactly at currentOffset it is the one already reached, so
            // the counters are shifted by one more step; for flag true no becomes step + 1.
            if (segment.getStartOffset(doc) == currentOffset) {
                if (backward) {
                    no = step + 1;
                } else {
                    j = step;
                }
            }

            // Flag true follows getNext while j stays below no; with step 2 and the nearby field
            // not at the start, j goes from 1 to 2, so one getNext is taken and the second field
            // after the start is chosen. A chain that ends early stops on its last field.
            if (backward) {
                TextSegment temp = segment.getNext(doc);
                j++;
                while (temp != null && j < no) {
                    segment = temp;
                    temp = temp.getNext(doc);
                    j++;
                }
            } else {
                TextSegment temp = segment.getPrev(doc);
                j--;
                while ((temp != null) && (j > no)) {
                    segment = temp;
                    temp = temp.getPrev(doc);
                    j--;
                }
            }
        }
        // The chosen field is used only if it lies in the same area group as currentArea.
        if (segment != null) {
            long offset = segment.getStartOffset(doc);
            if (checkArea(offset)) {
                setCurrentCaret(control, offset);
            } else {
                return;
            }
        }
    }

    /**
     * 转到第几个指定脚注。
     */
    private static void gotoFootNoteAbs(STWord control, int no) {
        Document2 doc = control.getDocument();
        int count = doc.getFootNoteCount();
        if (no == 0) {
            no = 1;
        }
        // Inside a footnote the target is the start of the numbered footnote's own text, with
        // numbers up to 1 giving the first footnote and numbers past the count the last.
        if (currentArea == 3) {
            int i = no - 1;
            Paragraph para = null;
            if (i < 1) {
                para = doc.getFootNoteElement(0);
            } else if (i < count) {
                para = doc.getFootNoteElement(i);
            } else if (i < count) {
                return;
            } else {
                para = doc.getFootNoteElement(count - 1);
            }
            currentOffset = ((ComposeElement) para).getStartOffset(doc);
            setCurrentCaret(control, currentOffset);
            return;
        }
        if (currentArea == 4) {
            Paragraph endnote = control.getDocument().getEndNote(currentOffset);
            if (endnote != null) {
                currentOffset = ((ComposeElement) endnote).getLocation(control.getDocument());
            }
        }
        // Outside the footnote area the candidates are the footnote locations in index order; a
        // number past the count leaves the caret unmoved.
        long[] ofs = new long[count];
        for (int i = 0; i < count; i++) {
            ofs[i] = ((ComposeElement) doc.getFootNoteElement(i)).getLocation(doc);
        }
        int i = no - 1;
        if (i < count) {
            setCurrentCaret(control, ofs[i]);
        }
    }

    /**
     * 向上（前）/向下（后）指定脚注。
     */
    private static void gotoFootNoteRelative(STWord control, boolean backward, int step) {
        Document2 doc = control.getDocument();
        int count = doc.getFootNoteCount();
        // Inside a footnote the move is by the index WPDocument.getFootNoteIndex reports: flag
        // true adds step, false subtracts it, the result is clamped into 0..count, and a null
        // element for it ends the command.
        if (currentArea == 3) {
            int i = ((WPDocument) control.getDocument()).getFootNoteIndex(currentOffset);
            if (backward) {
                i = i + step;
            } else {
                i = i - step;
            }
            if (i < 0) {
                i = 0;
            } else if (i > count) {
                i = count;
            }
            ComposeElement para = (ComposeElement) doc.getFootNoteElement(i);
            if (para == null) {
                return;
            }
            currentOffset = para.getStartOffset(doc);
            setCurrentCaret(control, currentOffset);
            return;
        }
        // From inside an endnote the start is replaced by the endnote's location before it is
        // compared with footnote locations.
        if (currentArea == 4) {
            Paragraph endnote = control.getDocument().getEndNote(currentOffset);
            if (endnote != null) {
                currentOffset = ((ComposeElement) endnote).getLocation(control.getDocument());
            }
        }
        long[] ofs = new long[count];
        for (int i = 0; i < count; i++) {
            ofs[i] = ((ComposeElement) doc.getFootNoteElement(i)).getLocation(doc);
        }
        // Same scan as for endnotes: the first footnote location past the start plus step - 1, or
        // the last one before it minus step - 1, clamped into 0..count - 1; locations 50 and 80
        // with start 60 and step 1 give 80 for flag true and 50 for false.
        if (backward) {
            for (int i = 0; i < count; i++) {
                if (currentOffset < ofs[i]) {
                    int index = i + step - 1;
                    if (index < 0) {
                        index = 0;
                    } else if (index >= count) {
                        index = count - 1;
                    }
                    setCurrentCaret(control, ofs[index]);
                    return;
                }
            }
        } else {
            for (int i = count - 1; i >= 0; i--) {
                if (currentOffset > ofs[i]) {
                    int index = i - (step - 1);
                    if (index < 0) {
                        index = 0;
                    } else if (index >= count) {
                        index = count - 1;
                    }
                    setCurrentCaret(control, ofs[index]);
                    return;
                }
            }
        }
    }

    /**
     * 转到第几个指定的图形。
     *
     * @param control 文档主界面实例。
     * @param no      指定的图形索引。
     */
    private static void gotoGraphicAbs(STWord control, int no) {
        long[] offset = getAllGraphicsPositions(control);
        if (offset != null) {
            gotoSolidObjectAbs(offset, control, no);
        }
    }

    /**
     * 向上（前）/向下（后）指定图形。
     */
    private static void gotoGraphicRelative(STWord control, boolean backward, int step) {
        long[] offset = getAllGraphicsPositions(control);
        if (offset != null) {
            gotoSolidObjectRelative(offset, control, backward, step);
        }
    }

    /**
     * 转到第几个指定的母栏。
     *
     * @param control 全文视图。
     * @param no      指定的多个母栏。
     */
    private static void gotoHeadingAbs(STWord control, int no) {
        Document2 doc = control.getDocument();
        TextRangeElement[] nodes = getHeadingPara(control);
        int length = nodes.length;
        long offset = 0;
        // With no matching paragraph the caret is re-placed at the start offset.
        if (length < 1) {
            offset = currentOffset;
        } else {
            no = no - 1;
            // Numbers are 1-based; any number outside 1..length, including one past the end, goes
            // to the first paragraph, so with 4 paragraphs no 4 picks the fourth and no 5 the
            // first.
            if (no < 0 || no >= length) {
                no = 0;
            }
            offset = (nodes[no].getStartOffset(doc));
        }
        setCurrentCaret(control, offset);
    }

    /**
     * 向上（前）/向下（后）指定母栏。
     */
    private static void gotoHeadingRelative(STWord control, boolean backward, int step) {
        WPDocument doc = (WPDocument) control.getDocument();
        TextRangeElement[] nodes = getHeadingPara(control);
        int count = nodes.length;
        if (count < 1) {
            return;
        }
        // Flag true finds the first paragraph starting after currentOffset and moves step - 1
        // further: with starts 10, 40, 70, start 20 and step 2 it reaches 70. An index outside the
        // array re-places the caret at the start instead of clamping.
        if (backward) {
            for (int i = 0; i < count; i++) {
                if (nodes[i].getStartOffset(doc) > currentOffset) {
                    int index = i + step - 1;
                    if (index < count && index >= 0) {
                        currentOffset = (nodes[index].getStartOffset(doc));
                        setCurrentCaret(control, currentOffset);
                        return;
                    } else {
                        setCurrentCaret(control, currentOffset);
                        return;
                    }
                }
            }
        } else {
            // Flag false finds the last paragraph starting before currentOffset and moves step - 1
            // further back; with the same starts, start 75 and step 2 give i 2 and index 1, so 40.
            for (int i = count - 1; i >= 0; i--) {
                if (nodes[i].getStartOffset(doc) < currentOffset) {
                    int index = i - step + 1;
                    if (index < count && index >= 0) {
                        currentOffset = (nodes[index].getStartOffset(doc));
                        setCurrentCaret(control, currentOffset);
                        return;
                    } else {
                        setCurrentCaret(control, currentOffset);
                        return;
                    }
                }
            }
        }
        // Reached when no paragraph lies in the chosen direction; the caret is re-placed at the
        // start.
        setCurrentCaret(control, currentOffset);
    }

    /**
     * 转到第几行。
     *
     * @param control 全文视图。
     * @param no      指的的第几行。
     */
    private static void gotoLineAbs(STWord control, int no) {
        Document2 doc = control.getDocument();
        int count = 0;
        // Uses the root view of the type ViewUtil reports for this control and ends the command
        // when the layout manager has no root of that type.
        int areaType = ViewUtil.getRootViewType(control, 0);
        RootView root = ContentTypeUtil.getManager().getIRoot(doc, areaType);
        if (root == null || root.getType() != areaType) {
            return;
        }
        // Lines are counted through the page fragments: each top-level fragment and the chain
        // reached by getNextFrag add their line counts until the total reaches no, after which
        // count is set back to the lines before that fragment.
        FragmentSource frags = ((DocumentView) root).getPageFragments();
        ParaView frag = (ParaView) frags.getFragment(0);
        int index = 0;
        // Example: fragments of 3 and 4 lines with no 5: the total goes to 3, then to 7, which
        // reaches 5, so count returns to 3 and frag is the 4-line fragment; the child loop below
        // then counts 4 and 5 and stops on its second line.
        while (frag != null) {
            count = count + frag.getLineCount();
            if (count >= no) {
                count = count - frag.getLineCount();
                break;
            }
            boolean found = false;
            while (frag.getNextFrag() != null) {
                frag = (ParaView) frag.getNextFrag();
                count = count + frag.getLineCount();
                if (count >= no) {
                    count = count - frag.getLineCount();
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            // After a chain is used up, the next top-level fragment is taken, skipping hidden
            // ones.
            frag = (ParaView) frags.getFragment(++index);
            while (frag != null && frag.isHidden()) {
                frag = (ParaView) frags.getFragment(++index);
            }
            // Past the last fragment the number exceeds the line total: the code steps back to the
            // last non-hidden fragment, follows its chain to the end and puts the caret at the
            // start of its last child.
            if (frag == null) {
                frag = (ParaView) frags.getFragment(--index);
                while (frag != null && frag.isHidden() && index >= 0) {
                    frag = (ParaView) frags.getFragment(--index);
                }
                if (frag != null) {
                    while (frag.getNextFrag() != null) {
                        frag = (ParaView) frag.getNextFrag();
                    }
                    setCurrentCaret(control, (frag.getLastChild().getStartOffset(doc)));
                }
                return;
            }
        }
        LayoutView view = frag.getChildView();
        // In a fragment of type 4 a child counts as a line only when it has no previous follow
        // piece and its getType1 is not 31, so a piece following an earlier one is not counted
        // again.
        if (frag.getType() == 4) {
            while (view != null) {
                FollowView cellPara = (FollowView) view;
                if (cellPara.getPreFollow() == null && cellPara.getType1() != 31) {
                    count++;
                }
                if (count == no) {
                    break;
                }
                view = view.getNextView();
            }
        } else {
            // In other fragments each child view is one line.
            while (view != null) {
                count++;
                if (count == no) {
                    break;
                }
                view = view.getNextView();
            }
        }
        // If the children run out before count reaches no, the caret does not move.
        if (view != null) {
            setCurrentCaret(control, view.getStartOffset(doc));
        }
    }

    /**
     * 向上（前）/向下（后）指定行。
     */
    private static void gotoLineRelative(STWord control, boolean backward, int step) {
        // The start is mapped out of a note first, so line numbers come from the body position.
        currentOffset = getRealOffset(control, currentOffset);
        int no = ViewUtil.getIndexAt(control, currentOffset, control.getCaret().getBias());
        if (backward) {
            no = no + step;
        } else {
            no = no - step;
            if (no < 1) {
                no = 1;
            }
        }
        gotoLineAbs(control, no);
    }

    /**
     * 向上（前）/向下（后）指定对象。
     */
    private static void gotoObjectRelative(STWord control, boolean backward, String info) {
        Object[] obj = getAllOLEObject(control);
        if (obj == null) {
            return;
        }
        long offset = 0;
        // With an empty info, flag true goes to the first object whose offset is after
        // currentOffset and flag false to the last one before it; getAllOLEObject supplies the
        // objects sorted by offset.
        if (info.equals("")) {
            if (backward) {
                for (int i = 0; i < obj.length; i++) {
                    offset = WPShapeUtil.getShapeOffset(control.getDocument(), (ShapeObject) obj[i]);
                    if (offset > currentOffset) {
                        setCurrentCaret(control, offset);
                        break;
                    }
                }
            } else {
                // Scanning from the end makes the first hit the nearest object before the start.
                for (int i = obj.length; i > 0; i--) {
                    offset = WPShapeUtil.getShapeOffset(control.getDocument(), (ShapeObject) obj[i - 1]);
                    if (offset < currentOffset) {
                        setCurrentCaret(control, offset);
                        break;
                    }
                }
            }
        } else {
            // With a name, the same scans skip objects whose content, cast to EmbeddedPicture, has
            // a display name other than info. If no object qualifies the caret stays.
            if (backward) {
                for (int i = 0; i < obj.length; i++) {
                    offset = WPShapeUtil.getShapeOffset(control.getDocument(), (ShapeObject) obj[i]);
                    if (offset > currentOffset) {
                        if (info.equals(((EmbeddedPicture) ((ShapeObject) obj[i]).getContentObject()).getDisplayName())) {
                            setCurrentCaret(control, offset);
                            break;
                        }
                    }
                }
            } else {
                for (int i = obj.length; i > 0; i--) {
                    offset = WPShapeUtil.getShapeOffset(control.getDocument(), (ShapeObject) obj[i - 1]);
                    if (offset < currentOffset) {
                        if (info.equals(((EmbeddedPicture) ((ShapeObject) obj[i - 1]).getContentObject()).getDisplayName())) {
                            setCurrentCaret(control, offset);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 转到第几页。
     *
     * @param control 全文视图。
     * @param no      指定的页数。
     */
    private static void gotoPageAbs(STWord control, int no) {
        long offset = 0;
        // Numbers below 1 go to the first paragraph of page index 0, or to offset 0 when that page
        // has no paragraph view.
        if (no < 1) {
            ParagraphView para = ViewUtil.getParagraphView(control, 0, true);
            if (para != null) {
                offset = para.getStartOffset(control.getDocument());
            }
            setCurrentCaret(control, offset);
        } else {
            ParagraphView para = null;
            // When page no has no first paragraph, the caret goes to the last paragraph of page no
            // - 1. A start offset of -1 keeps the current position.
            // choice: no is the 1-based page number (FastPositioningDialog rejects 0; MainApp.gotoPage compares it
            // with PageView.getStartIndex, 1 for the first page), getParagraphView takes the 0-based page index, as
            // PageView2 passes getPageNumber() - 1 and gotoSectionAbs uses no - 1
            if (ViewUtil.getParagraphView(control, no - 1, false) == null) {
                para = ViewUtil.getParagraphView(control, no - 2, true);
            } else {
                para = ViewUtil.getParagraphView(control, no - 1, true);
            }
            // When neither lookup finds a paragraph view, offset stays 0 and the caret goes to the
            // document start.
            if (para != null) {
                offset = para.getStartOffset(control.getDocument());
            }
            if (offset == -1) {
                offset = currentOffset;
            }
            setCurrentCaret(control, offset);
        }
    }

    /**
     * 转到第几个指定的粘贴链接对象。
     */
    private static void gotoPasteLinkAbs(STWord control, int no) {
    }

    /**
     * 向上（前）/向下（后）指定粘贴链接对象。
     */
    private static void gotoPasteLinkRelative(STWord control, boolean backward, int step) {
    }

    /**
     * 转到第几节。
     *
     * @param control 全文视图。
     * @param no      指定的节数。
     */
    private static void gotoSectionAbs(STWord control, int no) {
        int sectionIndex = no - 1;
        WPDocument doc = (WPDocument) control.getDocument();
        int count = doc.getSectionCount();
        // Clamps the 1-based number into 0..count - 1: with 4 sections, no 0 gives index 0 and no
        // 7 gives index 3.
        if (sectionIndex < 0) {
            sectionIndex = 0;
        } else if (sectionIndex >= count) {
            sectionIndex = count - 1;
        }
        Paragraph section = doc.getSectionElement(sectionIndex);
        long offset = 0;
        // A missing section element sends the caret to offset 0.
        if (section == null) {
            offset = 0;
        } else {
            offset = section.getStartOffset(doc);
        }
        setCurrentCaret(control, offset);
    }

    /**
     * 向上（前）或向下（后）指定节。
     */
    private static void gotoSectionRelative(STWord control, boolean backward, int step) {
        WPDocument doc = (WPDocument) control.getDocument();
        // The start is mapped out of a note so the section index comes from the body position.
        currentOffset = getRealOffset(control, currentOffset);
        int no = doc.getSectionIndex(currentOffset);
        int count = doc.getSectionCount();
        // Flag true moves step sections toward higher indexes, false toward lower; the result is
        // clamped, so index 1 with step 5 in 3 sections ends at 2.
        if (backward) {
            no = no + step;
        } else {
            no = no - step;
        }
        if (no < 0) {
            no = 0;
        } else if (no >= count) {
            no = count - 1;
        }
        Paragraph section = doc.getSectionElement(no);
        long offset = 0;
        if (section == null) {
            offset = 0;
        } else {
            offset = section.getStartOffset(doc);
        }
        setCurrentCaret(control, offset);
    }

    /**
     * 转到第几个指定的图形。
     *
     * @param control 文档主界面实例。
     * @param no      指定的图形索引。
     */
    private static void gotoSolidObjectAbs(long[] offset, STWord control, int no) {
        // Number 0 counts as 1; numbers are 1-based positions in the sorted offset array.
        if (no == 0) {
            no = 1;
        }
        int i = no - 1;
        int count = offset.length;
        long temp = 0;
        // An empty array re-places the caret at the start offset.
        if (count < 1) {
            temp = currentOffset;
        } else {
            // An index past the end falls back to the last object, so no 9 with 4 objects picks
            // the fourth.
            if (i < 0 || i < count) {
            } else {
                i = count - 1;
            }
            temp = offset[i];
        }
        setCurrentCaret(control, temp);
    }

    /**
     * 向上（前）/向下（后）指定实体对象。
     */
    private static void gotoSolidObjectRelative(long[] ofs, STWord control, boolean backward, int step) {
        int i = 0;
        int count = ofs.length;
        if (count >= 1) {
            int offset = 0;
            boolean over = false;
            // Finds the first object offset not below currentOffset; over records that the start
            // sits exactly on that object, so one more step is taken when moving with flag true.
            for (offset = 0; offset < count; offset++) {
                if (currentOffset <= ofs[offset]) {
                    if (currentOffset == ofs[offset]) {
                        over = true;
                    }
                    break;
                }
            }
            // No object at or after the start is marked as -1.
            if (offset == count) {
                offset = -1;
            }
            // Past every object, flag true has nothing ahead and re-places the caret; flag false
            // counts step back from the end, so step 1 reaches the last object.
            if (offset == -1) {
                if (backward) {
                    setCurrentCaret(control, currentOffset);
                    return;
                } else {
                    i = count - step;
                }
            } else if (offset == 0) {
                if (backward) {
                    i = (over == false) ? step - 1 : step;
                } else {
                    setCurrentCaret(control, currentOffset);
                    return;
                }
            } else {
                // Example with offsets 10, 20, 30: start 25 gives offset 2 with over false, so
                // flag true with step 1 picks 30 and flag false picks 20; start 20 gives offset 1
                // with over true, so flag true picks 30 and flag false picks 10.
                if (backward) {
                    i = offset + ((over == false) ? (step - 1) : step);
                } else {
                    i = offset - step;
                }
            }
            // Clamps the index into the array.
            if (i < 0) {
                i = 0;
            } else if (i >= count) {
                i = count - 1;
            }
            // The target is used only in the same area group as currentArea; otherwise the caret
            // stays.
            if (checkArea(ofs[i])) {
                setCurrentCaret(control, ofs[i]);
            }
        } else {
            // No objects: the caret is re-placed at the start.
            setCurrentCaret(control, currentOffset);
        }
    }

    /**
     * 转到第几个指定的表格。
     */
    private static void gotoTableAbs(STWord control, int no) {
        ArrayList<TableModel> tables = TableUtils.getRootTables(control.getDocument());
        int tableNumber = tables.size();
        if (tables == null || tableNumber == 0) {
            return;
        }
        // Candidates are the start offsets of the root tables, sorted ascending.
        long[] offset = new long[tableNumber];
        for (int i = 0; i < tableNumber; i++) {
            offset[i] = tables.get(i).getStartOffset();
        }
        Arrays.sort(offset);
        no = no - 1;
        long temp = 0L;
        // Numbers up to 1 give the first table and numbers past the count the last; with 3 tables
        // no 2 gives the second and no 8 the third.
        if (no < 1) {
            temp = offset[0];
        } else if (no >= 1 && no < tableNumber) {
            temp = offset[no];
        } else if (no >= tableNumber) {
            temp = offset[tableNumber - 1];
        }
        // The table is reached only if it lies in the same area group as currentArea.
        if (checkArea(temp)) {
            setCurrentCaret(control, temp);
        }
    }

    /**
     * 向上（前）/向下（后）指定表格。
     */
    private static void gotoTableRelative(STWord control, boolean backward, int step) {
        ArrayList<TableModel> tables = TableUtils.getRootTables(control.getDocument());
        int tableNumber = tables.size();
        long[] offset = new long[tableNumber];
        for (int i = 0; i < tableNumber; i++) {
            offset[i] = tables.get(i).getStartOffset();
        }
        Arrays.sort(offset);
        // Without a table in the chosen direction the target stays the start offset.
        long temp = currentOffset;
        // Flag true takes the first table starting after the start and moves step - 1 further,
        // capped at the last table; with starts 10, 50, 90, start 20 and step 5, index 5 is capped
        // to 90.
        if (backward) {
            for (int i = 0; i < tableNumber; i++) {
                if (offset[i] > currentOffset) {
                    int index = i + step - 1;
                    if (index >= 0 && index < tableNumber) {
                        temp = offset[index];
                        break;
                    }
                    if (index >= tableNumber) {
                        temp = offset[tableNumber - 1];
                        break;
                    }
                    break;
                }
            }
        } else {
            // Flag false takes the last table before the start and moves step - 1 further back,
            // with a floor at the first table.
            for (int i = tableNumber - 1; i >= 0; i--) {
                if (offset[i] < currentOffset) {
                    int index = i - step + 1;
                    if (index >= 0 && index < tableNumber) {
                        temp = offset[index];
                        break;
                    } else if (index < 0) {
                        temp = offset[0];
                        break;
                    }
                    break;
                }
            }
        }
        // currentOffset takes the target even when checkArea then rejects it and the caret stays.
        currentOffset = temp;
        if (checkArea(currentOffset)) {
            setCurrentCaret(control, currentOffset);
        }
    }

    /**
     * 设置系统光标位置。
     *
     * @param control STWord实例。
     * @param offset  光标位置。
     */
    private static void setCurrentCaret(STWord control, long offset) {
        if (control.getMediator().getSelectedObjects() != null) {
            // 取消选中其它选中对象
            control.getMediator().deSelectAll();
        }
        // The area is recorded from the target so the next command compares candidates against
        // where the caret now is.
        currentArea = ControlUtil.getAreaType(offset);
        ae r2 = control.getVisibleRect();
        // Start and end are both offset, so the selection collapses to a caret there.
        ControlUtil.setSelection(control, offset, offset, false);
        // Dropping the cache makes the next object lookup rebuild it.
        allObjects = null;
        // For component type 25 the view is placed from the paragraph view's absolute bounds, with
        // y shifted up by half the value computeWidthAt gives and both scaled by zoom; no
        // paragraph view means no scrolling.
        if (control.getComponentType() == 25) {
            ParagraphView paraView = ViewUtil.getParagraphViewAt(control, offset, false);
            if (paraView != null) {
                float zoom = control.getZoom();
                ViewBounds rect = ViewUtil.getAbsoluteBounds(paraView, NodeFactory.getInstance());
                float docHeight = ViewUtil.computeWidthAt(control, r2.c, r2.d, zoom, (byte) 1); // choice: the first-commit ViewUtil member of this (STWord, int, int, float, byte) form
                int x = (int) ((rect.getX()) * zoom);
                int y = (int) ((rect.getY() - docHeight / 2) * zoom);
                control.adjustViewLocation(x, y);
            }
        } else {
            // Otherwise scrolling follows the caret's mark, which after the setSelection call
            // above equals offset.
            long docOffset = control.getCaret().getMark();
            ae caretRect = control.modelToView(docOffset, false);
            float zoom = control.getZoom();
            ae rect2 = new ae((int) (caretRect.a * zoom), (int) (caretRect.b * zoom),
                    (int) (caretRect.c * zoom), (int) (caretRect.d * zoom));
            // When the c and d values of the scaled result are both 0, nothing is scrolled.
            if (rect2.c == 0 && rect2.d == 0) {
                return;
            }
            //获取可视区域上边距与光标矩形的差。
            double y = control.getVisibleRect().b() - rect2.b();
            rect2.c = rect2.c <= 2 ? 2 : rect2.c;
            rect2.d = rect2.d <= 2 ? 2 : rect2.d;
            ParagraphView paraView = ViewUtil.getParagraphViewAt(control, docOffset, false);
            if (paraView != null) {
                float paraY = paraView.getY() * zoom;
                // With y from the visible top minus the caret's top and cellTop from this line,
                // the vertical shift passed is -y - cellTop; y of -160 and cellTop of 20 give 140.
                int cellTop = (int) (rect2.b - paraY);
                ((EWord) control).adjustViewPosition(0, (int) -y - cellTop);
            }
        }
    }

    /**
     * 设置文档树到此位置的视图。
     *
     * @param control 文档界面实例。
     * @param offset  查找内容的位置。
     */
    public static void setCurrentCaretForDocumentTree(STWord control, long offset) {
        // Public variant used for the document tree; it does the same steps as setCurrentCaret
        // except that the visible top is read through EWord.getVisibleRect(false).
        if (control.getMediator().getSelectedObjects() != null) {
            // 取消选中其它选中对象
            control.getMediator().deSelectAll();
        }
        // 得到光标所在的类型。
        currentArea = ControlUtil.getAreaType(offset);
        ae r2 = control.getVisibleRect();
        ControlUtil.setSelection(control, offset, offset, false);
        // 用于重新获得所有的浮动对象。
        allObjects = null;
        if (control.getComponentType() == 25) {
            ParagraphView paraView = ViewUtil.getParagraphViewAt(control, offset, false);
            if (paraView != null) {
                float zoom = control.getZoom();
                ViewBounds rect = ViewUtil.getAbsoluteBounds(paraView, NodeFactory.getInstance());
                float docHeight = ViewUtil.computeWidthAt(control, r2.c, r2.d, zoom, (byte) 1); // choice: the first-commit ViewUtil member of this (STWord, int, int, float, byte) form
                int x = (int) ((rect.getX()) * zoom);
                int y = (int) ((rect.getY() - docHeight / 2) * zoom);
                control.adjustViewLocation(x, y);
            }
        } else {
            long docOffset = control.getCaret().getMark();
            // 得到光标在模型中的矩形位置。
            ae caretRect = control.modelToView(docOffset, false);
            float zoom = control.getZoom();
            // 计算光标矩形位置
            ae rect2 = new ae((int) (caretRect.a * zoom), (int) (caretRect.b * zoom),
                    (int) (caretRect.c * zoom), (int) (caretRect.d * zoom));
            if (rect2.c == 0 && rect2.d == 0) {
                return;
            }
            //获取可视区域上边距与光标矩形的差。
            double y = ((EWord) control).getVisibleRect(false).b() - rect2.b();
            rect2.c = rect2.c <= 2 ? 2 : rect2.c;
            rect2.d = rect2.d <= 2 ? 2 : rect2.d;
            ParagraphView paraView = ViewUtil.getParagraphViewAt(control, docOffset, false);
            if (paraView != null) {
                float paraY = paraView.getY() * zoom;
                int cellTop = (int) (rect2.b - paraY);
                ((EWord) control).adjustViewPosition(0, (int) -y - cellTop);
            }
        }
    }

    /**
     * 全文中定位的起始函数。
     *
     * @param control 全文视图。
     * @param type    定位类型，共有15种。
     * @param dir     定位方向，共有3种。
     * @param no      用户输入的数值。
     * @param info    搜索的内容。
     */
    public static void wpGoto(STWord control, int type, int dir, int no, String info) {
        // A null control makes the call a no-op.
        if (control == null) {
            return;
        }
        gotoType = type;
        // The start offset and its area are fixed here before dispatch; every goto method reads
        // them from the static fields.
        currentOffset = getCurrentOffset(control);
        currentArea = ControlUtil.getAreaType(currentOffset);
        // In areas 1 and 2 no target kind is processed.
        if (currentArea == 1 || currentArea == 2) {
            // 光标在页眉页脚时直接跳转到文首。
            setCurrentCaret(control, 0L);
        } else {
            // Direction 0 passes false and direction 1 passes true as the flag named backward,
            // which the methods use to choose larger offsets when true; any other direction
            // selects the absolute method, which takes no as a 1-based number.
            switch (gotoType) {
                case 0:
                    gotoPageAbs(control, no);
                    break;
                case 1:
                    if (dir == 0) {
                        gotoSectionRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoSectionRelative(control, true, no);
                    } else {
                        gotoSectionAbs(control, no);
                    }
                    break;
                case 2:
                    if (dir == 0) {
                        gotoLineRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoLineRelative(control, true, no);
                    } else {
                        gotoLineAbs(control, no);
                    }
                    break;
                case 3:
                    // The bookmark target uses only info; dir and no are not read.
                    gotoBookmark(control, info);
                    break;
                case 4:
                    // For comments a non-empty info restricts relative moves to that author; the
                    // absolute form ignores info.
                    if (dir == 0) {
                        if (info.equals("")) {
                            gotoCommentRelative(control, false, no);
                        } else {
                            gotoCommentByReviewer(control, info, false, no);
                        }
                    } else if (dir == 1) {
                        if (info.equals("")) {
                            gotoCommentRelative(control, true, no);
                        } else {
                            gotoCommentByReviewer(control, info, true, no);
                        }
                    } else {
                        gotoCommentAbs(control, no);
                    }
                    break;
                case 5:
                    if (dir == 0) {
                        gotoFootNoteRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoFootNoteRelative(control, true, no);
                    } else {
                        gotoFootNoteAbs(control, no);
                    }
                    break;
                case 6:
                    if (dir == 0) {
                        gotoEndNoteRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoEndNoteRelative(control, true, no);
                    } else {
                        gotoEndNoteAbs(control, no);
                    }
                    break;
                // A non-empty info searches fields by name in directions 0 and 1 only; any other
                // direction with a name does nothing.
                case 7:
                    if (info.length() > 0) {
                        if (dir == 0) {
                            gotoField(control, false, info);
                        } else if (dir == 1) {
                            gotoField(control, true, info);
                        }
                    } else {
                        if (dir == 0) {
                            gotoFieldRelative(control, false, no);
                        } else if (dir == 1) {
                            gotoFieldRelative(control, true, no);
                        } else {
                            gotoFieldAbs(control, no);
                        }
                    }
                    break;
                case 8:
                    if (dir == 0) {
                        gotoTableRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoTableRelative(control, true, no);
                    } else {
                        gotoTableAbs(control, no);
                    }
                    break;
                case 9:
                    if (dir == 0) {
                        gotoGraphicRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoGraphicRelative(control, true, no);
                    } else {
                        gotoGraphicAbs(control, no);
                    }
                    break;
                case 10:
                    if (dir == 0) {
                        gotoHeadingRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoHeadingRelative(control, true, no);
                    } else {
                        gotoHeadingAbs(control, no);
                    }
                    break;
                // The object target has only relative moves: any direction other than 0 behaves as
                // 1.
                case 11:
                    if (dir == 0) {
                        gotoObjectRelative(control, false, info);
                    } else {
                        gotoObjectRelative(control, true, info);
                    }
                    break;
                case 12:
                    if (dir == 0) {
                        gotoPasteLinkRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoPasteLinkRelative(control, true, no);
                    } else {
                        gotoPasteLinkAbs(control, no);
                    }
                    break;
                case 13:
                    if (dir == 0) {
                        gotoChartRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoChartRelative(control, true, no);
                    } else {
                        gotoChartAbs(control, no);
                    }
                    break;
                case 14:
                    if (dir == 0) {
                        gotoEquationRelative(control, false, no);
                    } else if (dir == 1) {
                        gotoEquationRelative(control, true, no);
                    } else {
                        gotoEquationAbs(control, no);
                    }
                    break;
                // Unknown type codes do nothing.
                default:
                    break;
            }
        }
    }
}
