/*
 * Carries out text-editing commands for an STWord: pasting, cutting, copying, deleting, selecting
 * an area, character formatting, font sizing, symbol insertion, undo and redo, and hyperlink
 * checks. Many other WordActionHandler operations have empty bodies or return null or false. A
 * selection arrives as a long array with the range count at index 0 and start/end pairs from index
 * 2. When no complete pair list is present, a change goes into the word's input attributes instead
 * of the document. Formatting commands generally start a compound edit, pass actionBegin, build an
 * attribute set, apply it through setLeafAttributes, fire an undo label, then call actionEnd with
 * 4 for a caret or 15 for a selection. Document edits are bracketed by stopViewEvent and
 * startViewEvent, and deleteRange gives a merged paragraph back the attributes it captured before
 * the removal.
 */
package emo.simpletext.control;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.book.model.SheetObject;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import app.wp.control.TextObject;
import app.table.action.WordActionHandler;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.style.TableDefaults;
import emo.style2.ShapeStyle;
import app.ui.widget.BookmarkInfo;
import app.ui.widget.FormatAttributes;
import app.ui.widget.FormatUtil;
import emo.commonkit.font.FontSettings;
import emo.commonkit.font.FontNameUtil2; // choice: the first-commit class whose uncalled getPairedPunctuation pairs and mirrors the bracket as the symbol insert needs
import emo.commonkit.link.FileLink;
import emo.doors.undo.Edit;
import emo.ebeans.ThemeColors;
import emo.pg.ptext.PUtilities;
import emo.resource.label.CommandLabels;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.util.PositionUtil;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.wp.control.AttrApplier;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.model.AttributeStyleManager;

import java.util.Vector;

/**
 * Holds no fields, so each command reads all of its state from the STWord passed in. Subclasses
 * can override the protected hooks pasteFromClipboard, pasteClip, deleteRange and pasteSelected.
 */
public class SimpleTextEditActions implements WordActionHandler {
    /**
     * Maps clip type -1 to 0. A simple editor receives plain text from getClipString, and other
     * components receive the full clip from getClipItem. The item then goes to pasteClip, which
     * uses the word's current selection array.
     */
    protected void pasteFromClipboard(STWord target, int clipType) {
        if (clipType == -1) {
            clipType = 0;
        }
        ClipItem item;
        if (ContentTypeUtil.isSimpleEditor(target.getComponentType())) {
            item = ClipBoard.getClipString(clipType);
        } else {
            item = ClipBoard.getClipItem(clipType);
        }
        pasteClip(target, item);
    }

    protected void pasteClip(STWord target, ClipItem item) {
        long[] selectArr = target.getSelectionArray2();
        pasteClipRange(target, item, selectArr);
    }

    /**
     * Inserts the clip's text at the start of the first range, after any selected text has been
     * deleted. A null selection or a null item does nothing. The attributes come from the
     * input-attribute manager at that position.
     */
    public void pasteClipRange(STWord word, ClipItem item, long[] selectArr) {
        if (selectArr == null || item == null) {
            return;
        }

        // Drops the two header slots and keeps only the pairs; e.g. {2, 0, 3, 7, 9, 12} gives {3,
        // 7, 9, 12}, and pos becomes 3.
        long[] selArr = new long[(int) selectArr[0] * 2];
        for (int i = 0; i < selectArr[0] * 2; i++) {
            selArr[i] = selectArr[i + 2];
        }

        long pos = selArr[0];
        if (selArr[1] > selArr[0]) {
            // Passes the full array, header included, so deleteRange removes every listed range
            // and not only the first one.
            deleteRange(word, selectArr, false, false, true);
        }

        // An empty clip returns only after the deletion, so pasting nothing still clears the
        // selected text.
        String s = item.toString();
        if (s == null || s.length() == 0) {
            return;
        }
        char[] cc = s.toCharArray();
        StringBuffer sb = new StringBuffer(cc.length);
        // control characters are dropped, turned into spaces or into paragraph breaks
        for (int i = 0; i < cc.length; i++) {
            switch (cc[i]) {
                case 1:
                case 5:
                case 6:
                case 8:
                    break;
                case 2:
                    cc[i] = ' ';
                    sb.append(cc[i]);
                    break;
                // Example: "a\nb" becomes "a\rb", while a CR LF pair (0x0d then 0x0a) yields two
                // \r, so that line end produces an extra empty paragraph.
                case 0x0a:
                case 0x0b:
                case 0x0c:
                case 0x0d:
                case 0x0e:
                case 0x0f:
                    sb.append('\r');
                    break;
                default:
                    sb.append(cc[i]);
                    break;
            }
        }
        // A text made only of dropped characters leaves nothing to insert.
        if (sb.length() <= 0) {
            return;
        }

        // a single paragraph break that ends the text is not inserted
        int index2 = sb.indexOf(String.valueOf('\r'));
        // Example: "ab\r" has its first \r at index 2, the last index, so "ab" is inserted; in
        // "a\rb\r" the first \r sits at 1, not 3, so both breaks stay.
        if (index2 == sb.length() - 1) {
            sb.deleteCharAt(index2);
        }
        s = sb.toString();
        word.getDocument().insertString(pos, s, word.getInputAttrManager().getAttributesAt(pos));
        // The caret moves forward by the filtered buffer length, not by the raw clip length.
        word.getCaret().moveTo(pos + sb.length());
        word.startViewEvent();
    }

    /**
     * Only a String name is applied; any other object is ignored. The same font goes into both the
     * Asian and the Latin name, and the far-east script flag is set to true. With no complete
     * selection outside book content, the word's input attributes are changed. Otherwise a fresh
     * set is applied to the ranges.
     */
    public void setFontName(STWord target, Object name, boolean contextMenu) {
        if (name instanceof String) {
            String fontname = ((String) name);
            if (fontname == null) {
                return;
            }
            target.initActiveCompoundEdit();
            long[] selArr = target.getSelectionArray();
            boolean isBook = ContentTypeUtil.isBookContent(target.getDocument().getContentType());
            // A selection counts only when the array holds selArr[0] pairs after its two header
            // slots; e.g. {1, 0, 4, 9} has length 4 = 1*2+2 and qualifies.
            SimpleAttributeSet attr = (selArr == null || selArr.length < selArr[0] * 2 + 2) && !isBook ?
                    (SimpleAttributeSet) target.getInputAttributes() : new SimpleAttributeSet();

            if (!actionBegin(target, 1023)) {
                return;
            }

            STAttrStyleManager statMgr = target.getDocument().getAttributeStyleManager();
            statMgr.setAsiaName(attr, fontname);
            statMgr.setLatinName(attr, fontname);
            statMgr.setFarEastScript(attr, true);
            setLeafAttributes(target, selArr, attr, false);
            target.fireUndoableEditUpdate(CommandLabels.FONT_NAME);
            int type;
            // Type 4 sets only the status bit that actionEnd tests, while 15 also sets bit 8,
            // which refreshes the current attributes.
            if ((selArr == null || selArr.length < selArr[0] * 2 + 2)) {
                type = 4;
            } else {
                type = 15;
            }
            actionEnd(target, type);
        }
    }

    /**
     * Sets strike type 1 for true and 0 for false. Unlike setFontName, it has no book-content
     * check, so without a selection the input attributes are changed in a book too. The attribute
     * set is built before actionBegin, and actionEnd runs between AttrApplier.beginApply and
     * endApply.
     */
    public void setStrikethrough(STWord target, boolean value) {
        STAttrStyleManager statMgr = target.getDocument().getAttributeStyleManager();
        long[] selArr = target.getSelectionArray();
        SimpleAttributeSet attrs = selArr == null || selArr.length < selArr[0] * 2 + 2 ?
                (SimpleAttributeSet) target.getInputAttributes() : new SimpleAttributeSet();
        statMgr.setStrikeType(attrs, value ? 1 : 0);

        target.initActiveCompoundEdit();
        if (!actionBegin(target, 1023)) {
            return;
        }
        setLeafAttributes(target, target.getSelectionArray(), attrs, false);
        target.fireUndoableEditUpdate("\u5220\u9664\u7ebf");
        AttrApplier.beginApply(target);
        int type;
        if (selArr == null || selArr.length < selArr[0] * 2 + 2) {
            type = 4;
        } else {
            type = 15;
        }
        actionEnd(target, type);
        AttrApplier.endApply(target);
    }

    /**
     * op selects the mode: 1 sets utype outright, 2 (or utype -1 with force) applies the color,
     * and any other value toggles utype. A null selection writes into the input attributes, or
     * into a fresh set in book content. Otherwise a new set is applied to every range. The undo
     * label is the underline-color label for op 2 and the font-underline label otherwise.
     */
    public void setUnderline(STWord target, int utype, com.android.a.a.g color, int op, boolean force) {
        target.initActiveCompoundEdit();
        if (!actionBegin(target, 1023)) {
            return;
        }
        long[] selArr = target.getSelectionArray();
        Document2 doc = target.getDocument();
        STAttrStyleManager statMgr = doc.getAttributeStyleManager();
        boolean isBook = ContentTypeUtil.isBookContent(doc.getContentType());
        SimpleAttributeSet attrs;
        if (selArr == null) {
            attrs = isBook ? new SimpleAttributeSet() : (SimpleAttributeSet) target.getInputAttributes();
            if (op == 1) {
                statMgr.setUnderlineType(attrs, utype);
            } else if (op == 2 || (utype == -1 && force)) {
                if (statMgr.getUnderlineType(attrs) == 0) {
                    statMgr.setUnderlineType(attrs, 2);
                }
                statMgr.setUnderlineColor(attrs, color);
            } else {
                // Toggle at the caret: a missing or different type is replaced by utype plus the
                // color, and the same type is cleared to 0. Example: utype 1 over type 1 clears;
                // utype 1 over type 3 sets 1.
                if (statMgr.getUnderlineType(attrs) == 0 ||
                        statMgr.getUnderlineType(attrs) != utype) {
                    statMgr.setUnderlineType(attrs, utype);
                    statMgr.setUnderlineColor(attrs, color);
                } else {
                    statMgr.setUnderlineType(attrs, 0);
                }
            }
        } else {
            attrs = null;
            if (op == 1) {
                attrs = new SimpleAttributeSet();
                statMgr.setUnderlineType(attrs, utype);
            } else if (op == 2 || (utype == -1 && force)) {
                // Walks the runs of each range, stepping with getLeafEndOffset, and stops at the
                // first underlined run; once bol is true, the outer loop stops as well.
                boolean bol = false;
                for (int i = 1; i <= (int) selArr[0]; i++) {
                    long start = selArr[2 * i];
                    long end = selArr[2 * i + 1];
                    Paragraph run = doc.getLeaf(start);
                    Paragraph para = doc.getParagraph(start);
                    do {
                        run = doc.getLeaf(start);
                        para = doc.getParagraph(start);
                        if (run != null && para != null) {
                            if (statMgr.getUnderlineType(run.getAttributes(), para.getAttributes()) != 0) {
                                bol = true;
                                break;
                            }
                            start = doc.getLeafEndOffset(start);
                        } else {
                            break;
                        }
                    } while (start < end);
                    if (bol) {
                        break;
                    }
                }
                // Type 2 is added only when no run in any range is underlined; otherwise the set
                // carries just the color, and existing underline types stay as they are.
                attrs = new SimpleAttributeSet();
                if (!bol) {
                    statMgr.setUnderlineType(attrs, 2);
                }
                statMgr.setUnderlineColor(attrs, color);
            } else {
                // Toggling over a selection looks only at the run and paragraph at the selection
                // start. A matching type clears all ranges to 0, and utype -1 also clears. Any
                // other value sets utype and the color. Example: the start is underlined with type
                // 2 and utype is 2, so the whole selection is cleared.
                long pos = target.getSelectionStart();
                Paragraph run = doc.getLeaf(pos);
                Paragraph para = doc.getParagraph(pos);
                attrs = new SimpleAttributeSet();
                if (statMgr.getUnderlineType(run.getAttributes(), para.getAttributes()) == utype) {
                    statMgr.setUnderlineType(attrs, 0);
                } else {
                    if (utype == -1) {
                        statMgr.setUnderlineType(attrs, 0);
                    } else {
                        statMgr.setUnderlineType(attrs, utype);
                        statMgr.setUnderlineColor(attrs, color);
                    }
                }
            }
        }
        setLeafAttributes(target, selArr, attrs, false);
        int type;
        // Here the type depends only on selArr being null, not on the length test used by the
        // other setters.
        if (selArr == null) {
            type = 4;
        } else {
            type = 15;
        }
        target.fireUndoableEditUpdate(op == 2 ? CommandLabels.UNDERLINE_COLOR : CommandLabels.FONT_UNDERLINE);
        actionEnd(target, type);
    }

    /**
     * Selects the whole area that contains pos. The selection is reset and the caret is moved to
     * the area start, then moveDot extends it to the area end. View events stay stopped during the
     * move, and actionEnd 15 refreshes both the attributes and the status.
     */
    public void selectArea(STWord target, long pos) {
        actionBegin(target, 1022);
        Document2 doc = target.getDocument();
        target.stopViewEvent();
        long end = doc.getAreaEndOffset(pos);
        long start = doc.getAreaStartOffset(pos);

        EditorControl caret = target.getCaret();
        caret.resetSelection();
        caret.moveCaretTo(start, false, false, false, false); // choice: five-flag caret move, twin ActionManager.9:691 area selection (clear, moveCaretTo(begin, false x4), extend to end)
        caret.moveDot(end);

        actionEnd(target, 15);
        target.startViewEvent();
    }

    @Override
    public void changeListLevel(STWord target, long[] ranges, byte level) {
    }

    @Override
    public void delete(STWord target, long[] ranges, boolean all) {
        deleteSelection(target, ranges, all, false);
    }

    /**
     * Passes all as true, so deleteRange reaches the CLEAR undo label unless it returns early.
     */
    @Override
    public void delete(STWord target, long[] ranges) {
        deleteRange(target, ranges, true, false, true);
    }

    /**
     * With replace true, deleteRange returns right after the removals, before the caret move, the
     * clean-up of the stored positions and the CLEAR label.
     */
    public void deleteSelection(STWord target, long[] ranges, boolean all, boolean replace) {
        deleteRange(target, ranges, all, replace, false);
    }

    /**
     * With ranges null, removes one character forward at the caret. Otherwise removes each listed
     * range, walking from the last pair to the first. When a removal joins two paragraphs, the
     * surviving paragraph gets back the attributes captured before the removal. A range is skipped
     * when checkRemove returns 1. The CLEAR label fires only when all is true and the method runs
     * to its end.
     */
    protected void deleteRange(STWord target, long[] ranges, boolean all, boolean replace, boolean end) {
        Document2 doc = target.getDocument();
        target.stopViewEvent();

        long start;
        // start and end2 come from the first pair when one is present, and from the caret's dot
        // and mark otherwise; c, the area start, is the lowest position that stepping back may
        // reach.
        if (ranges != null && ranges.length >= 4) {
            start = Math.min(ranges[2], ranges[3]);
        } else {
            start = target.getCaret().getDot();
        }
        long end2;
        if (ranges != null && ranges.length >= 4) {
            end2 = Math.min(ranges[2], ranges[3]);
        } else {
            end2 = target.getCaret().getMark();
        }
        long areaEnd = doc.getAreaEndOffset(end2);
        long c = doc.getAreaStartOffset(end2);
        long p = ContentTypeUtil.getAreaType(start);
        // For this one area type reported by getAreaType, the lower bound c comes from the text
        // object's initial caret position instead of the area start.
        if (p == 5764607523034234880L) {
            app.table.action.TextEditor txtObj = target.getTextObject(); // choice: the word's text object as STWord keeps it (a TextEditor, which answers getInitCaretPosition)
            if (txtObj != null) {
                c = txtObj.getInitCaretPosition();
            }
        }

        if (ranges == null) {
            // last is the area's final mark, which a forward delete never removes.
            long last = areaEnd - 1;
            long d = start;
            boolean joined = false;
            SimpleAttributeSet upper2 = null;
            SimpleAttributeSet upper3 = null;
            SimpleAttributeSet lower2 = null;
            long pos3 = -1;

            // in an empty last paragraph the preceding paragraph mark is removed instead
            if (start == last && start == doc.getParagraph(start).getStartOffset(doc)
                    && target.getComponentType() != 12) {
                // Example: the area is [0,12) and its last paragraph is empty at 11. With the
                // caret at 11, d becomes 10, the previous paragraph's mark. The paragraph and leaf
                // attributes at 10 are captured when adjustOffset returns 10 unchanged.
                long prev = start - 1;
                if (prev >= c && start != doc.getSection(start).getStartOffset(doc)) {
                    d = prev;
                    joined = true;
                    if (prev == PositionUtil.adjustOffset(target, prev, false)) {
                        upper2 = new SimpleAttributeSet(doc.getParagraph(prev).getAttributes().getAttributes(doc));
                        upper3 = new SimpleAttributeSet(doc.getLeaf(prev).getAttributes(doc));
                        lower2 = new SimpleAttributeSet();
                        pos3 = prev;
                    }
                }
            }
            // A caret on the area's final mark has nothing to delete forward.
            if (d == last) {
                return;
            }
            if (d >= last) {
                return;
            }

            Paragraph para = doc.getParagraph(d);
            // When d is the mark of a non-empty paragraph, removing it joins this paragraph with
            // the next one. This paragraph's attributes are captured and reapplied to the joined
            // paragraph after the removal.
            if (d + 1 == para.getEndOffset(doc) && d != para.getStartOffset(doc)) {
                upper2 = new SimpleAttributeSet(doc.getParagraph(d).getAttributes().getAttributes(doc));
                if (joined && upper3 == null) {
                    upper3 = new SimpleAttributeSet(doc.getLeaf(d).getAttributes(doc));
                }
                lower2 = new SimpleAttributeSet();
                pos3 = d;
            }

            if (target.checkRemove(d, 1) == 1) {
                return;
            }

            target.remove(d, 1, true, false, false);

            if (upper2 != null && lower2 != null && pos3 != -1) {
                // Restore order: first the fixed short-array set, then the empty lower2, then
                // upper2, so upper2 is applied last; upper3 then goes onto the joined paragraph's
                // final character.
                doc.setParagraphAttributes(pos3, 1, new SimpleAttributeSet(new short[]{-9, 0, 0}));
                doc.setParagraphAttributes(pos3, 1, lower2);
                doc.setParagraphAttributes(pos3, 1, upper2);

                para = doc.getParagraph(pos3);
                if (upper3 != null && para != null && para.getEndOffset(doc) > 0) {
                    doc.setLeafAttributes(para.getEndOffset(doc) - 1, 1, upper3);
                }
            }

            target.startViewEvent();
            target.getCaret().setVisible(false);
            target.getCaret().moveTo(d);
            target.getCaret().setVisible(true);
            // With all false no undo label is fired here; callers such as cutSelection fire their
            // own.
            if (!all) {
                return;
            }
        } else {
            long end3 = doc.getAreaEndOffset(start);
            // The start position is stored through getPM2 and read back after all removals as
            // drawPos, the caret target; both stored indexes are removed at the end.
            int startIndex = doc.getPM2().storeValue(start, true);
            if (p == end3) {
                --p;
            }
            int endIndex = doc.getPM2().storeValue(p, true);
            int count2 = (int) ranges[0];
            boolean processed = false;
            boolean delete = false;
            // Walks the pairs from the last one (count2 = ranges[0]) down to the first.
            while (count2 > 0) {
                start = ranges[2 * count2];
                end2 = ranges[2 * count2 + 1];

                areaEnd = doc.getAreaEndOffset(start);
                c = doc.getAreaStartOffset(start);
                ContentTypeUtil.getAreaType(start);

                long pos3 = -1;
                SimpleAttributeSet upper2 = null;
                SimpleAttributeSet lower2 = null;
                SimpleAttributeSet upper3 = null;
                // A multi-character range that stops before the area end, ends on a paragraph mark
                // and starts mid-paragraph keeps that mark (end2 = last). This happens when the
                // range spans more than one paragraph or the next paragraph has a different attrs
                // ID. Example: [5,20) over paragraphs [0,20) and [20,30) with different IDs
                // becomes [5,19).
                if (end2 != areaEnd) {
                    long last = end2 - 1;
                    if (start + 1 != end2) {
                        if (last > c && end2 == doc.getParagraph(last).getEndOffset(doc)
                                && start != doc.getParagraph(start).getStartOffset(doc)) {
                            Paragraph para = doc.getParagraph(start);
                            if (para != doc.getParagraph(last) ||
                                    para.getAttrsID() != doc.getParagraph(end2).getAttrsID()) {
                                end2 = last;
                            }
                        }
                    } else if (start != doc.getSection(start).getStartOffset(doc)) {
                        Paragraph para = doc.getParagraph(start);
                        if (end2 == para.getEndOffset(doc) && start != para.getStartOffset(doc)) {
                            upper2 = new SimpleAttributeSet(doc.getParagraph(start).getAttributes()
                                    .getAttributes(doc));
                            pos3 = start;
                        }
                    }
                } else {
                    // the area end mark itself is never removed
                    long last = end2 - 1;
                    // delete records that some range reached the area end; it is used in the
                    // single-mark check after the loop.
                    delete = true;
                    // Example: area [0,20), last paragraph [15,20), range [15,20). end2 becomes
                    // 19, and the paragraph and leaf attributes at 14 are captured. start moves to
                    // 14, and [14,19) is removed, so the empty last paragraph is joined into the
                    // one before it.
                    if (start <= doc.getParagraph(last).getStartOffset(doc)
                            && start != doc.getSection(start).getStartOffset(doc)) {
                        long prev = start - 1;
                        if (prev >= c) {
                            Paragraph para = doc.getParagraph(prev);
                            upper2 = new SimpleAttributeSet(para.getAttributes().getAttributes(doc));
                            upper3 = start == doc.getParagraph(last).getStartOffset(doc)
                                    ? new SimpleAttributeSet(doc.getLeaf(prev).getAttributes(doc)) : null;
                            lower2 = new SimpleAttributeSet();
                            if (start == doc.getParagraph(start).getStartOffset(doc)) {
                                start = prev;
                            }
                            pos3 = prev;
                        }
                    }
                    end2 = last;
                }

                long len = end2 - start;
                // Only a range that checkRemove does not refuse with 1 counts as processed.
                if (target.checkRemove(start, len) != 1) {
                    target.remove(start, len, true, false, false);

                    if (upper2 != null && lower2 != null && pos3 != -1) {
                        doc.setParagraphAttributes(pos3, 1, new SimpleAttributeSet(new short[]{-9, 0, 0}));
                        doc.setParagraphAttributes(pos3, 1, lower2);
                        doc.setParagraphAttributes(pos3, 1, upper2);

                        Paragraph para = doc.getParagraph(pos3);
                        if (upper3 != null && para != null && para.getEndOffset(doc) > 0) {
                            doc.setLeafAttributes(para.getEndOffset(doc) - 1, 1, upper3);
                        }
                    }
                    processed = true;
                }

                count2--;
            }

            // When nothing was removed, or when replacing, the method returns here without moving
            // the caret.
            if (!processed || replace) {
                return;
            }

            long drawPos = doc.getPM2().getValue(startIndex);
            // When the area has shrunk to its single mark at c, the fixed short-array set is
            // applied to that mark's paragraph and leaf, except for component type 7.
            if (drawPos == c && doc.getAreaEndOffset(drawPos) == c + 1 && delete
                    && target.getComponentType() != 7) {
                SimpleAttributeSet s = new SimpleAttributeSet(new short[]{-9, 0, 0});
                doc.setParagraphAttributes(drawPos, 1, s);
                doc.setLeafAttributes(drawPos, 1, s);
            }

            doc.getPM2().removeValue(startIndex);
            doc.getPM2().removeValue(endIndex);
            target.startViewEvent();
            target.getCaret().setVisible(false);
            target.getCaret().moveTo(drawPos);
            target.getCaret().setVisible(true);
            if (!all) {
                return;
            }
        }
        target.fireUndoableEditUpdate(CommandLabels.CLEAR);
    }

    /**
     * A collapsed single range only updates the input attributes, plus the paragraph end
     * attributes when pos sits on a paragraph mark. Other selections may be split by
     * FloatView.getFloatPositions, and each range then gets newAttr, upper2 or lower2 according to
     * its point type. With no usable selection, newAttr is merged into the current input
     * attributes through AttributeUtils.applyAttributes. View events are stopped for the whole
     * call.
     */
    @Override
    public void setLeafAttributes(STWord target, long[] selArr, AttributeSet2 newAttr, boolean unify) {
        long[] preSelArr = selArr;
        target.stopViewEvent();
        Document2 doc = target.getDocument();
        if (selArr != null && selArr.length >= selArr[0] * 2 + 2) {
            if (selArr[0] == 1 && selArr[2] == selArr[3]) {
                long pos = selArr[2];
                target.setInputAttrbutes((SimpleAttributeSet) newAttr);
                // pos is a paragraph mark when the paragraph ends right after it.
                if (doc.getParagraph(pos).getEndOffset(doc) == 1 + pos) {
                    ContentTypeUtil.applyParagraphEndAttributes(target, pos, 1, newAttr);
                }
                target.startViewEvent();
                return;
            }
            // getFloatPositions may replace the ranges and attach a point type to each one. With no
            // split result, every range gets newAttr unchanged.
            long[][] endSels = emo.wp.model.FloatView.getFloatPositions(target, newAttr, selArr); // choice: twin WordControlAdapter:712 (same passage: FloatView.getFloatPositions, then createLeafAttributes and the 107/106/-58 removals)
            long[] pointTypes = null;
            if (endSels != null && endSels[0].length > 0) {
                preSelArr = endSels[0];
                pointTypes = endSels[1];
            }

            // upper2 and lower2 are both derived from newAttr through createLeafAttributes, each
            // with different attribute keys removed, and serve point types 1 and 2.
            SimpleAttributeSet upper2 = ContentTypeUtil.createLeafAttributes(doc, newAttr);
            SimpleAttributeSet lower2 = upper2.copy();
            upper2.removeAttribute(107);
            lower2.removeAttribute(106);
            lower2.removeAttribute(-58);

            long first = preSelArr[2];
            long last = preSelArr[(int) preSelArr[0] * 2 + 1];
            for (int i = (int) preSelArr[0]; i > 0; i--) {
                long start = preSelArr[i * 2];
                long end = preSelArr[i * 2 + 1];
                // a whole paragraph without its mark also gets the mark formatted
                if (!unify && end < doc.getAreaEndOffset(start)) {
                    Paragraph para = doc.getParagraph(end - 1);
                    // Example: paragraph [10,20) with its mark at 19 and a range [10,19) becomes
                    // [10,20); with unify true this widening is skipped.
                    if (start == para.getStartOffset(doc) && end == para.getEndOffset(doc) - 1) {
                        end++;
                    }
                }
                if (pointTypes == null || pointTypes[i - 1] == 0) {
                    doc.setLeafAttributes(start, end - start, newAttr);
                } else if (pointTypes[i - 1] == 1) {
                    doc.setLeafAttributes(start, end - start, upper2);
                } else if (pointTypes[i - 1] == 2) {
                    doc.setLeafAttributes(start, end - start, lower2);
                }
            }
            doc.getAreaEndOffset(first);
        } else {
            long pos = target.getSelectionStart();
            // Starts from the current input attributes so keys missing from newAttr keep their
            // values.
            SimpleAttributeSet attributes = new SimpleAttributeSet(target.getInputAttributes().getAttributes(doc));
            AttributeUtils.applyAttributes(attributes, newAttr, doc);
            target.setInputAttrbutes(attributes);
            if (doc.getParagraph(pos).getEndOffset(doc) == pos + 1) {
                ContentTypeUtil.applyParagraphEndAttributes(target, pos, 1, newAttr);
            }
        }
        target.startViewEvent();
    }

    @Override
    public void setParagraphAttributes(STWord word, long[] selArr, AttributeSet2 newAttr) {
    }

    @Override
    public EditorController getMeditor(STWord target) {
        return null;
    }

    @Override
    public void formatTextDirect(STWord target, int dir, EditableObject selObj) {
    }

    @Override
    public Edit formatTextDirectForSolidObjectLink(STWord target, int dir, EditableObject[] selObjs, boolean isAll) {
        return null;
    }

    @Override
    public void setSelectTextObject(View view, EditableObject[] newSelObjs, AttributeSet2 attrs, int type) {
    }

    @Override
    public void setExpandCollapse(STWord target, long[] selArr, boolean highLight) {
    }

    /**
     * type selects the effect: 1 hollow, 4 strike type 2, 5 and 6 script types 1 and 2, and 7
     * shadow. 8 and 9 set decorate types 4 and 8 with the theme decorate color, and 10 and 11 set
     * caps types 1 and 2. When b is false, 0 or false is written. Any other type applies the set
     * unchanged. Here actionBegin runs before the compound edit starts.
     */
    @Override
    public void setFontEffect(STWord target, int type, boolean b) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        target.initActiveCompoundEdit();

        STAttrStyleManager asm = target.getDocument().getAttributeStyleManager();
        long[] selArr = target.getSelectionArray();
        SimpleAttributeSet attrs = selArr == null || selArr.length < selArr[0] * 2 + 2 ?
                (SimpleAttributeSet) target.getInputAttributes() : new SimpleAttributeSet();
        EditorControl caret = target.getCaret();
        boolean scriptChanged = false;
        switch (type) {
            case 1:
                asm.setHollow(attrs, b);
                break;
            case 4: {
                asm.setStrikeType(attrs, b ? 2 : 0);
                String text = CommandLabels.STRIKETHROUGH;
                break;
            }
            case 5:
                asm.setScriptType(attrs, b ? 1 : 0);
                scriptChanged = true;
                break;
            case 6:
                asm.setScriptType(attrs, b ? 2 : 0);
                scriptChanged = true;
                break;
            case 7:
                asm.setShadow(attrs, b);
                break;
            case 8:
                // Type 8 sets the color only when turning on and leaves it when turning off,
                // whereas type 9 clears it to null.
                if (b) {
                    asm.setFontColor(attrs, ThemeColors.decorateColor);
                }
                asm.setDecorateType(attrs, b ? 4 : 0);
                break;
            case 9:
                asm.setFontColor(attrs, b ? ThemeColors.decorateColor : null);
                asm.setDecorateType(attrs, b ? 8 : 0);
                break;
            case 10:
                asm.setCapsType(attrs, b ? 1 : 0);
                break;
            case 11:
                asm.setCapsType(attrs, b ? 2 : 0);
                break;
            default:
                break;
        }
        if (scriptChanged) {
            // widen the caret area so the raised or lowered text is repainted
            com.android.a.a.ae bounds = caret.getCaretBounds();
            // Example: a=100, b=50, c=10, d=20 becomes a=90, b=30, c=30, d=60.
            bounds.a -= bounds.c;
            bounds.b -= bounds.d;
            bounds.c += bounds.c * 2;
            bounds.d += bounds.d * 2;
            target.repaint(bounds);
        }
        setLeafAttributes(target, selArr, attrs, false);
    }

    /**
     * Copies only the first pair; a null array or a collapsed first range does nothing. The range
     * is copied into the clip's own document, and that copy becomes the clip's owner. When the
     * clip's content type is -1, the plain text is also stored as the "Unicode String" attribute
     * and placed on the Android system clipboard as text/plain. The clip is then marked exported
     * and added to ClipBoard.
     */
    public void copySelection(STWord target, long[] selArr) {
        if (selArr == null) {
            return;
        }
        // Example: {2, 0, 3, 7, 9, 12} copies only [3,7).
        long[] selArr1 = new long[(int) selArr[0] * 2];
        for (int i = 0; i < selArr[0] * 2; i++) {
            selArr1[i] = selArr[i + 2];
        }
        Document2 doc = target.getDocument();
        long start = selArr1[0];
        long end = selArr1[1];

        if (start == end) {
            return;
        }
        ClipItem clipBoard = new ClipItem(true);
        long size = end - start;
        clipBoard.setOwner(doc.copy(start, size, clipBoard.getDocument())); // choice: the copied content is the clip's owner, as WPDocument.buildClipboard and PModelUtil2 keep the copy built on clip.getDocument()
        boolean isUnicodeBoard = clipBoard.getContentType() == -1;
        if (isUnicodeBoard) {
            String text = doc.getTextString(start, size);
            clipBoard.putAttribute("Unicode String", text);

            final String[] MIME = {"text/plain"};
            ClipData clip = new ClipData(null, MIME, new ClipData.Item(text, null, null));
            // "clipboard" is the CLIPBOARD_SERVICE name, so the cast to ClipboardManager holds.
            ClipboardManager cm = (ClipboardManager) target.getContext().getSystemService("clipboard");
            cm.setPrimaryClip(clip);
        }
        clipBoard.setExported(true);
        ClipBoard.addClip(clipBoard);
    }

    /**
     * Copies first, then removes the ranges inside one compound edit with all false, so only the
     * CUT label is fired, not CLEAR. A null array does nothing.
     */
    public void cutSelection(STWord target, long[] selectArr) {
        if (selectArr == null) {
            return;
        } else {
            copySelection(target, selectArr);
        }
        target.initActiveCompoundEdit();
        deleteRange(target, selectArr, false, false, true);
        target.fireUndoableEditUpdate(CommandLabels.CUT);
    }

    /**
     * Sets both the font size and the complex-text size to the value returned by
     * FormatUtil.roundToHalf(size). barFontSize checks the range before calling this. With no
     * complete selection outside book content, the input attributes are changed.
     */
    private void applyFontSize(STWord target, float size) {
        target.initActiveCompoundEdit();
        Document2 doc = target.getDocument();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        long[] selArr = target.getSelectionArray();
        boolean isBook = ContentTypeUtil.isBookContent(doc.getContentType());
        SimpleAttributeSet attr = (selArr == null || selArr.length < selArr[0] * 2 + 2) && !isBook ?
                (SimpleAttributeSet) target.getInputAttributes() : new SimpleAttributeSet();

        float calcSize = FormatUtil.roundToHalf(size);

        asm.setFontSize(attr, calcSize);
        asm.setFontSizeComplexText(attr, calcSize);

        if (!actionBegin(target, 1023)) {
            return;
        }
        setLeafAttributes(target, target.getSelectionArray(), attr, false);
        target.fireUndoableEditUpdate(CommandLabels.FONT_SIZE);
        int type;
        if ((selArr == null || selArr.length < selArr[0] * 2 + 2)) {
            type = 4;
        } else {
            type = 15;
        }
        actionEnd(target, type);
    }

    /**
     * Without a selection, the caret's whole paragraph gets attr as paragraph attributes. The leaf
     * attributes include the mark only when the caret sits on it; e.g. for paragraph [10,20),
     * caret 19 gives a leaf size of 10 and caret 12 gives 9. A paragraph missing at the caret
     * makes the call return.
     */
    private void applyAttributesToRange(STWord target, long[] selArr, SimpleAttributeSet attr) {
        Document2 doc = target.getDocument();
        if (selArr == null) {
            long pos = target.getCaret().getDot();
            Paragraph p = doc.getParagraph(pos);
            if (p == null) {
                return;
            }
            long ps = p.getStartOffset(doc);
            long pe = p.getEndOffset(doc);
            long size = pe - ps;
            doc.setParagraphAttributes(ps, size, attr);
            doc.setLeafAttributes(ps, pos == pe - 1 ? size : size - 1, attr);
        } else {
            for (int i = 1; i <= selArr[0]; i++) {
                int id = i * 2;
                long start = selArr[id];
                long end = selArr[id + 1];
                Paragraph p = doc.getParagraph(start);
                p.getStartOffset(doc);
                // A range ending within its start paragraph gets leaf attributes only; a longer
                // range gets both leaf and paragraph attributes over its whole length.
                if (end <= p.getEndOffset(doc)) {
                    doc.setLeafAttributes(start, end - start, attr);
                } else {
                    long size = end - start;
                    doc.setLeafAttributes(start, size, attr);
                    doc.setParagraphAttributes(start, size, attr);
                }
            }
        }
    }

    /**
     * Always returns true here, so the actionBegin guards in this class never stop a command
     * unless a subclass overrides this method.
     */
    @Override
    public boolean actionBegin(STWord target, int type) {
        return true;
    }

    /**
     * Does nothing for an inactive word. Bit 8 refreshes the current input attributes and bit 4
     * fires a status event. So 4 fires only the status event, while 14 and 15 do both.
     */
    @Override
    public void actionEnd(STWord target, int type) {
        if (!target.isActive()) {
            return;
        }
        if ((type & 8) == 8) {
            target.getInputAttrManager().updateCurrentAttrs();
        }
        if ((type & 4) == 4) {
            target.fireStatusEvent();
        }
    }

    @Override
    public void barCollapse(STWord target) {
    }

    @Override
    public void barCollapseAll(STWord target) {
    }

    @Override
    public void barExpand(STWord target) {
    }

    @Override
    public void barExpandAll(STWord target) {
    }

    @Override
    public void barFactualPage(STWord target, boolean value) {
    }

    @Override
    public void barMoveUp(STWord target) {
    }

    @Override
    public void barMoveDown(STWord target) {
    }

    @Override
    public void barPromote(STWord target) {
    }

    @Override
    public void barShowEditSign(STWord target, boolean visible) {
    }

    @Override
    public void barZoom(STWord target, Object item) {
    }

    @Override
    public void barZoomOrder(STWord target, int order) {
    }

    @Override
    public void formatChangeCase(int itemID, STWord target, EditorController emocontroller) {
    }

    @Override
    public void barTrackChange(final STWord target, final boolean refuse) {
    }

    @Override
    public void barTrackChange(final STWord target) {
    }

    @Override
    public void barAcceptTrack(STWord target, long start, long end) {
    }

    @Override
    public void barAcceptTrack(STWord target) {
    }

    @Override
    public void barAcceptAll(STWord target) {
    }

    /**
     * Delegates to setTrackChanges with false; that method has an empty body in this class.
     */
    @Override
    public void barRefuseTrack(STWord target) {
        setTrackChanges(target, false);
    }

    @Override
    public void barRefuseAll(STWord target) {
    }

    @Override
    public void barForwardComment(STWord target) {
    }

    @Override
    public void barNextComment(STWord target) {
    }

    @Override
    public void barDeleteComment(STWord target) {
    }

    @Override
    public void barEditComment(STWord target) {
    }

    /**
     * Steps the size by 1.0. With no selection, the current size is read from the input attributes
     * when hasAttribute finds key -304 there, and otherwise from the leaf and paragraph at the
     * dot; e.g. 12 becomes 13 or 11. A result outside 1 to 1638 returns after the compound edit
     * has started. Each selected range goes through ContentTypeUtil.changeFontSize.
     */
    @Override
    public void barChangeFontSize(STWord target, boolean larger) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        target.initActiveCompoundEdit();
        Document2 doc = target.getDocument();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        long[] selArr = target.getSelectionArray();
        if (selArr == null || selArr.length < selArr[0] * 2 + 2) {
            SimpleAttributeSet attrs = (SimpleAttributeSet) target.getInputAttributes();
            float size;
            if (!AttributeUtils.hasAttribute(attrs, -304, doc)) {
                long dot = target.getCaret().getDot();
                size = asm.getFontSize(doc.getLeaf(dot).getAttributes(), doc.getParagraph(dot).getAttributes());
            } else {
                size = asm.getFontSize(attrs);
            }
            if (larger) {
                size += 1.0F;
            } else {
                size -= 1.0F;
            }
            if (size < 1 || size > 1638) {
                return;
            }
            asm.setFontSize(attrs, size);
            final long caretPos = target.getSelectionStart();
            // At a paragraph mark, the new size also goes into the paragraph end attributes.
            if (doc.getParagraph(caretPos).getEndOffset(doc) == 1 + caretPos) {
                ContentTypeUtil.applyParagraphEndAttributes(target, caretPos, 1, attrs);
            }
        } else {
            for (int i = 1; i <= (int) selArr[0]; i++) {
                int id = 2 * i;
                ContentTypeUtil.changeFontSize(
                        doc, selArr[id], selArr[id + 1], larger
                );
            }
        }

        target.fireUndoableEditUpdate(larger ? "\u5c06\u5b57\u4f53\u589e\u5927 1 \u78c5"
                : "\u5c06\u5b57\u4f53\u7f29\u5c0f 1 \u78c5");
        int type;
        if ((selArr == null || selArr.length < selArr[0] * 2 + 2)) {
            type = 4;
        } else {
            type = 15;
        }
        actionEnd(target, type);
        SimpleAttributeSet attr = new SimpleAttributeSet();
        long pos = target.getSelectionStart();
        asm.setFontSize(attr, asm.getFontSize(doc.getLeaf(pos).getAttributes(), doc.getParagraph(pos).getAttributes()));
    }

    @Override
    public void barAlignment(STWord target, int alignment) {
    }

    @Override
    public void barLineSpace(STWord target, int levels) {
    }

    @Override
    public void tableToText(STWord target, Object item) {
    }

    @Override
    public void tableProtity(STWord target, Object item) {
    }

    @Override
    public void selectFTTable(STWord target, int type) {
    }

    @Override
    public void formatList(STWord target, Object obj) {
    }

    @Override
    public void lockFields(STWord target, long start, long end, boolean lock) {
    }

    @Override
    public void unlinkFields(STWord target, long start, long end) {
    }

    @Override
    public void barPasteText(STWord target, int clipType, int type) {
    }

    @Override
    public void barPasteGoal(STWord target, int clipType, int type) {
    }

    @Override
    public void barPasteFountain(STWord target, int clipType, int type) {
    }

    @Override
    public void barFormatBrush(STWord target, int type) {
    }

    @Override
    public void fileMargine(STWord target, Object item) {
    }

    @Override
    public void formatWatermark(STWord objToWatermark, Object watermarkSettings) {
    }

    /**
     * Converts the dialog's FormatAttributes through CharStyleWriter.toAttributeSet. The result is
     * applied only when that set is non-empty, after FontNameUtil2.applyFontEffects has handled
     * the effects. The cast throws ClassCastException for any other non-null item.
     */
    @Override
    public void formatFont(STWord target, EditorController emocontroller, Object item) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        SimpleAttributeSet newAttr = new SimpleAttributeSet();
        target.stopViewEvent();
        target.initActiveCompoundEdit();
        STAttrStyleManager asm = target.getDocument().getAttributeStyleManager();
        FormatAttributes attrs = (FormatAttributes) item;
        SimpleAttributeSet attr = CharStyleWriter.toAttributeSet(asm, newAttr, attrs);
        if (attr.getAttributes(target.getDocument()).length > 0) {
            FontNameUtil2.applyFontEffects(attrs.getShape(), target, attr, target.getSelectionArray()); // choice: the dialog format keeps its text effects in its one TextAttributes (getShape), which the twin PGActionManager.formatFont reads for the effects (first commit: getTextAttributes)
            setLeafAttributes(target, target.getSelectionArray(), attr, false);
        }
        target.fireUndoableEditUpdate("\u8bbe\u7f6e\u5b57\u4f53\u683c\u5f0f");
        target.startViewEvent();
        // With hidden option 2 and a selection, the caret collapses to the smaller of dot and
        // mark. It steps back one more position when isAfterHiddenText reports hidden text before
        // that spot. Example: dot 8 and mark 3 move to 3, or to 2 after hidden text.
        if (target.getSelectionArray() != null && attrs.hasHiddenOption()) {
            int v = attrs.getHiddenOption();
            if (v == 2) {
                long start = target.getCaret().getDot();
                long end = target.getCaret().getMark();
                EditorControl caret = target.getCaret();
                long pos = start > end ? caret.getMark() : caret.getDot();
                target.initActiveCompoundEdit();
                pos = ContentTypeUtil.isAfterHiddenText(target, pos, true) ? pos - 1 : pos;
                target.getCaret().moveTo(pos);
            }
        }
        // A collapsed selection ends with a status event only; otherwise the attributes are
        // refreshed as well.
        if (target.getSelectionStart() == target.getSelectionEnd()) {
            actionEnd(target, 4);
        } else {
            actionEnd(target, 15);
        }
    }

    /**
     * Replaces the selection with the string from FontNameUtil2.getPairedPunctuation(symbol,
     * isBidi), inserted with the input attributes. isBidi is true when the input attributes' bidi
     * joint value is 1. The input attributes are changed in place: either the bidi joint is set or
     * key -145 is removed. The far-east flag becomes false for book content and
     * FontNameUtil.defaultFarEast otherwise. A failing checkInsert returns before anything
     * changes.
     */
    @Override
    public void barInsertSymbol(STWord target, String symbol) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        long pos = target.getSelectionStart();
        long end = target.getSelectionEnd();
        long size = end - pos;
        if (!target.checkInsert(pos, size)) {
            return;
        }
        FontNameUtil2.setSymbolMode(true);
        Document2 doc = target.getDocument();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        AttributeSet2 inputAttr = target.getInputAttributes();
        boolean isBidi = asm.getTextBidiJoint(inputAttr) == 1;
        String s = FontNameUtil2.getPairedPunctuation(symbol, isBidi); // choice: the symbol becomes its bracket/quote pair, reversed for right-to-left; the caret then lands inside it (moveTo(pos + 1) below)
        target.initActiveCompoundEdit();
        target.stopViewEvent();
        // The selection is removed only when checkRemove returns 0.
        if (pos != end && target.checkRemove(pos, size) == 0) {
            target.remove(pos, size);
        }
        SimpleAttributeSet attr = (SimpleAttributeSet) inputAttr;
        if (isBidi) {
            asm.setTextBidiJoint(attr, 1);
        } else {
            attr.removeAttribute(-145);
        }
        if (ContentTypeUtil.isBookContent(doc.getContentType())) {
            asm.setFarEastScript((SimpleAttributeSet) inputAttr, false);
        } else {
            asm.setFarEastScript((SimpleAttributeSet) inputAttr, emo.commonkit.font.FontNameUtil.defaultFarEast);
        }
        target.insertString(pos, s, inputAttr);
        target.startViewEvent();
        target.getCaret().moveTo(pos + 1);
        target.fireUndoableEditUpdate("\u7b26\u53f7");
        // 14 has bits 8 and 4 set, so actionEnd refreshes the attributes and fires a status event.
        actionEnd(target, 14);
    }

    /**
     * Writes bold and complex-text bold into the input attributes when there is no complete
     * selection outside book content, and into a new set otherwise. The set is built before the
     * compound edit and the actionBegin check.
     */
    @Override
    public void barBold(STWord target, boolean b) {
        Document2 doc = target.getDocument();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        long[] selArr = target.getSelectionArray();
        boolean isBook = ContentTypeUtil.isBookContent(doc.getContentType());
        AttributeSet2 inputAttr = (selArr == null || selArr.length < selArr[0] * 2 + 2) && !isBook ?
                target.getInputAttributes() : new SimpleAttributeSet();
        SimpleAttributeSet attr = (SimpleAttributeSet) inputAttr;
        asm.setBold(attr, b);
        asm.setBoldComplexText(attr, b);

        target.initActiveCompoundEdit();
        if (!actionBegin(target, 1023)) {
            return;
        }
        setLeafAttributes(target, target.getSelectionArray(), inputAttr, false);
        target.fireUndoableEditUpdate(CommandLabels.FONT_BOLD);
        int type;
        if ((selArr == null || selArr.length < selArr[0] * 2 + 2)) {
            type = 4;
        } else {
            type = 15;
        }
        actionEnd(target, type);
    }

    /**
     * Follows the barBold flow for italic, but first repaints the current caret bounds.
     */
    @Override
    public void barItalic(STWord target, boolean b) {
        target.initActiveCompoundEdit();
        target.repaint(target.getCaret().getCaretBounds());
        Document2 doc = target.getDocument();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        long[] selArr = target.getSelectionArray();
        boolean isBook = ContentTypeUtil.isBookContent(doc.getContentType());
        SimpleAttributeSet attr = (selArr == null || selArr.length < selArr[0] * 2 + 2) && !isBook ?
                (SimpleAttributeSet) target.getInputAttributes() : new SimpleAttributeSet();
        asm.setItalic(attr, b);
        asm.setItalicComplexText(attr, b);
        if (!actionBegin(target, 1023)) {
            return;
        }

        setLeafAttributes(target, target.getSelectionArray(), attr, false);
        target.fireUndoableEditUpdate(CommandLabels.FONT_ITALIC);
        int type;
        if ((selArr == null || selArr.length < selArr[0] * 2 + 2)) {
            type = 4;
        } else {
            type = 15;
        }
        actionEnd(target, type);
    }

    /**
     * Uses toggle mode (op 0) with b passed as force, so utype -1 together with b true switches to
     * color mode.
     */
    @Override
    public void barUnderLine(STWord target, int type, com.android.a.a.g color, boolean b) {
        setUnderline(target, type, color, 0, b);
    }

    /**
     * mod is passed as op: 1 sets the type, 2 applies the color, and any other value toggles.
     */
    @Override
    public void barUnderLine(STWord target, int type, com.android.a.a.g color, int mod) {
        setUnderline(target, type, color, mod, false);
    }

    @Override
    public void barHighLight(STWord target, com.android.a.a.g color, boolean highLight) {
    }

    /**
     * The parsed size must lie in 1 to 1638 inclusive; a parsed 0.5 or 2000 changes nothing.
     */
    @Override
    public void barFontSize(STWord target, String fontSize) {
        float size = ContentTypeUtil.parseFontSize(fontSize);
        if (size < 1 || size > 1638) {
            return;
        } else {
            applyFontSize(target, size);
        }
    }

    @Override
    public void barFontName(STWord target, Object item) {
        setFontName(target, item, true);
    }

    /**
     * Sets the font color on the input attributes or on a new set, following the same selection
     * test as the other setters. actionBegin is checked twice, first with 1023 and then with 322.
     */
    @Override
    public void barFontColor(STWord target, com.android.a.a.g color) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        target.initActiveCompoundEdit();
        STAttrStyleManager asm = target.getDocument().getAttributeStyleManager();
        long[] selArr = target.getSelectionArray();
        SimpleAttributeSet attr = (selArr == null || selArr.length < selArr[0] * 2 + 2) ?
                (SimpleAttributeSet) target.getInputAttributes() : new SimpleAttributeSet();
        asm.setFontColor(attr, color);
        if (!actionBegin(target, 322)) {
            return;
        }
        setLeafAttributes(target, selArr, attr, false);
        target.fireUndoableEditUpdate(CommandLabels.FONT_COLOR);
        int type;
        if ((selArr == null || selArr.length < selArr[0] * 2 + 2)) {
            type = 4;
        } else {
            type = 15;
        }
        actionEnd(target, type);
    }

    /**
     * Moves to the next entry of ContentTypeUtil.getFontSizes through nextFontSize instead of
     * stepping by one. A caret size at or beyond 1 or 1638 returns at once. The result is clamped
     * to 1..1638; e.g. v 0.5 becomes 1 and v 2000 becomes 1638. actionEnd goes through
     * target.getActionManager(), which need not be this object.
     */
    @Override
    public void barChangeFontSizeByList(STWord target, boolean larger) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        target.initActiveCompoundEdit();
        Document2 doc = target.getDocument();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        long[] selArr = target.getSelectionArray();
        if (selArr == null || selArr.length < selArr[0] * 2 + 2) {
            SimpleAttributeSet attrs = (SimpleAttributeSet) target.getInputAttributes();
            float size;
            if (!AttributeUtils.hasAttribute(attrs, -304, doc)) {
                long dot = target.getCaret().getDot();
                size = asm.getFontSize(doc.getLeaf(dot).getAttributes(), doc.getParagraph(dot).getAttributes());
            } else {
                size = asm.getFontSize(attrs);
            }
            if (size <= 1 || size >= 1638) {
                return;
            }
            float v = ContentTypeUtil.nextFontSize(size, ContentTypeUtil.getFontSizes(), larger);
            size = !(v < 1) ? v > 1638 ? 1638f : v : 1;
            asm.setFontSize(attrs, size);
        } else {
            for (int i = 1; i <= (int) selArr[0]; i++) {
                int id = 2 * i;
                ContentTypeUtil.changeFontSizeByList(
                        doc, selArr[id], selArr[id + 1], larger
                );
            }
        }
        target.fireUndoableEditUpdate(larger ? "\u589e\u5927\u5b57\u4f53" : "\u7f29\u5c0f\u5b57\u4f53");
        int type;
        if ((selArr == null || selArr.length < selArr[0] * 2 + 2)) {
            type = 4;
        } else {
            type = 15;
        }
        target.getActionManager().actionEnd(target, type);
        SimpleAttributeSet attr = new SimpleAttributeSet();
        long pos = target.getSelectionStart();
        asm.setFontSize(attr, asm.getFontSize(doc.getLeaf(pos).getAttributes(), doc.getParagraph(pos).getAttributes()));
    }

    @Override
    public void barHFInsertPageNumber(STWord target) {
    }

    @Override
    public void titleRepeatForFT(STWord target) {
    }

    @Override
    public void splitFTCell(STWord target, int row, int cell, boolean merge) {
    }

    @Override
    public void splitFTTable(STWord target, boolean before) {
    }

    @Override
    public void mergeFTCell(STWord target) {
    }

    @Override
    public void insertFTCell(STWord target, boolean before) {
    }

    @Override
    public void insertFTRow(STWord target, boolean before) {
    }

    @Override
    public void insertFTColumn(STWord target, boolean before) {
    }

    @Override
    public void insertFTTable(STWord target, TableDefaults tableDef, boolean flag) {
    }

    @Override
    public void removeFTCell(STWord target, boolean remove) {
    }

    @Override
    public void removeFTRow(STWord target) {
    }

    @Override
    public void removeFTColumn(STWord target) {
    }

    @Override
    public void removeFTTable(STWord target) {
    }

    @Override
    public void insertBookmarkForFormField(STWord target, BookmarkInfo bookmark) {
    }

    @Override
    public void insertDateAndTime(STWord target, Object item) {
    }

    /**
     * Reports whether a hyperlink starts between mark and dot, found through the document's
     * handler 18 cast to HyperlinkHandler, and whether the leaf at that start carries a hyperlink
     * attribute. Nothing is opened here.
     */
    @Override
    public boolean openWpHyperlink(STWord word, MotionEvent event) {
        long viePos = ((HyperlinkHandler) word.getDocument()
                .getHandler(18)).getAreaHyperlinkStart(word.getCaret().getMark(), word.getCaret().getDot());
        if (viePos >= 0) {
            Paragraph leaf = word.getDocument().getLeaf(viePos);
            STAttrStyleManager attrManager = word.getDocument().getAttributeStyleManager();
            if (attrManager.getHyperLink(leaf.getAttributes()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Narrows the span and then finds the hyperlink bounds with PUtilities. Returns true when both
     * bounds exist and the click action's FileLink has a link type of 0 or more. On the way, the
     * style is set read-only and the link is marked modified.
     */
    @Override
    public boolean openPGHyperlink(STWord word) {
        Document2 doc = word.getDocument();
        long start = word.getSelectionStart();
        long end = word.getSelectionEnd();
        AttributeStyleManager as = (AttributeStyleManager) doc.getAttributeStyleManager();
        if (start < end) {
            // Example: selection [5,10) in a paragraph ending at 10 gives pos 8, so end becomes 8;
            // [5,6) ending a paragraph gives pos 4, below start, so end becomes 5.
            long pos = end - 1;
            if (end == doc.getParagraph(pos).getEndOffset(doc)) {
                pos = end - 2;
            }
            if (pos < start) {
                end = start;
            } else {
                end = pos;
            }
        } else if (start == end) {
            // A caret on a character with no link, click action or move action looks one character
            // back, but not past the paragraph start.
            Paragraph leaf = doc.getLeaf(start);
            long ps = doc.getParagraph(start).getStartOffset(doc);
            if (as.getHyperLink(leaf) == null && as.getClickActionInfo(leaf) == null &&
                    as.getMoveActionInfo(leaf) == null && start > ps) {
                start = start - 1;
            }
        }
        long hyperStart = PUtilities.getHyperlinkstart(word, start);
        long hyperEnd = PUtilities.getHyperlinkend(word, start != end ? end - 1 : start);
        // When only the start is found and the selection runs past the start's leaf, the end is
        // searched again from that leaf's last character.
        if (hyperStart != -1 && hyperEnd == -1 && end > doc.getLeafEndOffset(hyperStart)) {
            hyperEnd = PUtilities.getHyperlinkend(word, doc.getLeafEndOffset(hyperStart) - 1);
        }
        boolean openHyperLink = false;
        if (hyperStart != -1 && hyperEnd != -1) {
            ShapeStyle ss = as.getClickActionInfo(doc.getLeaf(hyperStart).getAttributes());
            if (ss != null) {
                ss.setReadOnly(true);
                FileLink linkInfo = ss.getPaint();
                if (linkInfo != null) {
                    linkInfo.setModified(true);
                    if (linkInfo.getLinkType() >= 0) {
                        openHyperLink = true;
                    }
                }
            }
        }

        return openHyperLink;
    }

    public void setTrackChanges(STWord target, boolean enable) {
    }

    @Override
    public void replaceWordOrSentence(STWord target, String replaceText, int replaceType) {
    }

    @Override
    public void rejustTableSize(STWord target, float width, float height, float[] rowHeights, float[] columnWidths, TableModel tModel) {
    }

    @Override
    public void rejustCellsWidth(STWord target, TableModel tModel, ElementContainer[] e, float perWidth, boolean hMovingMove, boolean isAll) {
    }

    @Override
    public void rejustColumnWidth(STWord target, ElementContainer e, float perWidth, boolean hMovingMove, boolean isAll) {
    }

    @Override
    public void rejustRowHeight(STWord target, RowElement e, float perRowHeight) {
    }

    @Override
    public void insertCaption(STWord target, Object item) {
    }

    @Override
    public void insertHyperlink(STWord target, Object nameAndURL) {
    }

    @Override
    public void insertXE(STWord target, Object item) {
    }

    @Override
    public void formatLinkRange(STWord target, Object item) {
    }

    @Override
    public void removeHyperlink(STWord target) {
    }

    @Override
    public void openHyperlink(STWord target) {
    }

    @Override
    public void promoteDeomote(STWord target, boolean b) {
    }

    @Override
    public void switchView(STWord target, int type) {
    }

    @Override
    public void viewPageHeaderAndFooter(STWord target, boolean show) {
    }

    @Override
    public void viewPageHeaderAndFooter(STWord target, int part) {
    }

    @Override
    public SheetObject insertSSTable(STWord target, Object item) {
        return null;
    }

    @Override
    public void formatDropCap(STWord target, Object attrManager) {
    }

    @Override
    public void formatCircledChar(STWord target, Object item) {
    }

    @Override
    public void formatAdjustWidth(STWord target, Object data, boolean value) {
    }

    @Override
    public void formatLeftRight(STWord target, boolean leftRight) {
    }

    @Override
    public boolean changeOptionField(STWord target, long start, long end) {
        return false;
    }

    @Override
    public TextSegment insertField(STWord target, long pos, long size, int type, String part, boolean uiMode) {
        return null;
    }

    @Override
    public void formatBoderAndShading(STWord target, Object item) {
    }

    @Override
    public void formatBackground(STWord target, Object item) {
    }

    @Override
    public void formatColumnBreak(STWord target, Object numColumns) {
    }

    @Override
    public void jumpToNote(STWord target, boolean isEndnote) {
    }

    @Override
    public void insertBreakSign(STWord target, Object sign) {
    }

    @Override
    public void editLink(STWord target) {
    }

    @Override
    public void editHyperlink(STWord target) {
    }

    /**
     * Applies the fixed short-array set through applyAttributesToRange, either to the caret's
     * paragraph or to each range, inside one compound edit.
     */
    @Override
    public void editClearFormat(STWord target) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        target.stopViewEvent();
        target.initActiveCompoundEdit();
        SimpleAttributeSet attr = new SimpleAttributeSet(new short[]{-9, 0, 0});
        applyAttributesToRange(target, target.getSelectionArray(), attr);
        target.startViewEvent();
        target.fireUndoableEditUpdate("\u6e05\u9664\u683c\u5f0f");
        actionEnd(target, 15);
    }

    @Override
    public void editClearTableContent(STWord target) {
    }

    @Override
    public void clearParagraphFormat(STWord target, long[] attrInfo) {
    }

    @Override
    public void clearFontFormat(STWord target, long[] attrInfo) {
    }

    @Override
    public void barDeomote(STWord target) {
    }

    /**
     * The two-argument delete passes all as true, so the CLEAR label lands inside this compound
     * edit.
     */
    @Override
    public void editClearContent(STWord target) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        target.initActiveCompoundEdit();
        delete(target, target.getSelectionArray());
        actionEnd(target, 15);
    }

    @Override
    public void editCopy(STWord target) {
        copySelection(target, target.getSelectionArray());
    }

    @Override
    public void editCut(STWord target) {
        cutSelection(target, target.getSelectionArray());
    }

    /**
     * A word without an undo manager skips the redo but still runs actionEnd 15; the undo
     * overloads behave the same way, the counted one through compoundUndo.
     */
    @Override
    public void editRedo(STWord target) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        if (target.getUndoManager() != null) {
            target.getUndoManager().redo();
        }
        actionEnd(target, 15);
    }

    /**
     * Selects the whole area around the selection start through selectArea.
     */
    @Override
    public void editSelectAll(STWord target) {
        selectArea(target, target.getSelectionStart());
    }

    @Override
    public void editUndo(STWord target) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        if (target.getUndoManager() != null) {
            target.getUndoManager().undo();
        }
        actionEnd(target, 15);
    }

    @Override
    public void editUndo(STWord target, int count) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        if (target.getUndoManager() != null) {
            target.getUndoManager().compoundUndo(count);
        }
        actionEnd(target, 15);
    }

    @Override
    public void formatTab(STWord target, Object attrManager) {
    }

    @Override
    public void formatPara(STWord target, EditorController emocontroller, Object item) {
    }

    @Override
    public void increaseIndent(STWord target, long[] selArr, boolean value, boolean all) {
    }

    @Override
    public void reduceIndent(STWord target, long[] selArr, boolean value, boolean all) {
    }

    @Override
    public void insertNumMode(STWord target, Object sign) {
    }

    @Override
    public void insertChart(STWord target, int[] index) {
    }

    @Override
    public void showLevel(STWord target, int level) {
    }

    @Override
    public void showReviewStat(STWord target, int state) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void barSortFTTable(STWord target, boolean b) {
    }

    @Override
    public void contentManager(STWord target, String key) {
    }

    /**
     * data must be a Vector whose first element is an Integer, or a ClassCastException is thrown.
     * pasteSelected returns false in this class, so the label fires only when an override reports
     * a paste.
     */
    @Override
    public void editSelectedPaste(STWord target, EditorController controller, Object data) {
        if (!actionBegin(target, 1023)) {
            return;
        }
        Vector item = (Vector) data;
        ((Integer) item.get(0)).intValue();
        target.initActiveCompoundEdit();
        if (pasteSelected(target, controller, item)) {
            target.fireUndoableEditUpdate("\u9009\u62e9\u6027\u7c98\u8d34");
        }
        actionEnd(target, 15);
    }

    protected boolean pasteSelected(STWord target, EditorController controller, Vector item) {
        return false;
    }

    /**
     * Pastes from the clipboard in one compound edit; a clipType of -1 is read as clip 0 in
     * pasteFromClipboard.
     */
    @Override
    public void editPaste(STWord target, int clipType) {
        actionBegin(target, 1023);
        target.initActiveCompoundEdit();
        pasteFromClipboard(target, clipType);
        target.fireUndoableEditUpdate(CommandLabels.PASTE);
        actionEnd(target, 15);
    }

    /**
     * Pastes the given clip over the given ranges inside one compound edit, without calling
     * actionBegin.
     */
    @Override
    public void editPaste(STWord target, ClipItem item, long[] selArr) {
        target.initActiveCompoundEdit();
        pasteClipRange(target, item, selArr);
        target.fireUndoableEditUpdate(CommandLabels.PASTE);
        actionEnd(target, 15);
    }

    @Override
    public void editPasteReference(STWord target, Object data) {
    }
}
